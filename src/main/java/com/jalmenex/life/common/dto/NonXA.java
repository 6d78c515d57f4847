package com.jalmenex.life.common.dto;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Platform metadata: the method runs outside XA transactions.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface NonXA {
}
