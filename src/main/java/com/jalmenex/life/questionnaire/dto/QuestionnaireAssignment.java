package com.jalmenex.life.questionnaire.dto;

import java.io.Serializable;

public class QuestionnaireAssignment implements Serializable {

    private QuestionnaireTrigger trigger;
    private String organizationId;

    public QuestionnaireTrigger getTrigger() {
        return trigger;
    }

    public void setTrigger(QuestionnaireTrigger trigger) {
        this.trigger = trigger;
    }

    public String getOrganizationId() {
        return organizationId;
    }

    public void setOrganizationId(String organizationId) {
        this.organizationId = organizationId;
    }
}
