package com.jalmenex.life.common.security.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Platform metadata: callers need one of these roles.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface RequiresAny {

    String[] value();
}
