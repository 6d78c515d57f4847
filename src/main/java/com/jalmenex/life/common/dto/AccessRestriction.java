package com.jalmenex.life.common.dto;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Platform metadata: rest = false keeps the method off REST.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface AccessRestriction {

    boolean rest() default true;
}
