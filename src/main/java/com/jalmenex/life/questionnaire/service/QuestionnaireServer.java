/*
 * Boots a remotable embedded EJB container, then joins the main thread on itself so the process
 * never exits.
 */
package com.jalmenex.life.questionnaire.service;

import java.util.Map;

import javax.ejb.embeddable.EJBContainer;

public class QuestionnaireServer {

    public static void main(String[] args) throws InterruptedException {
        EJBContainer.createEJBContainer(Map.of("openejb.embedded.remotable", "true"));
        Thread.currentThread().join();
    }
}
