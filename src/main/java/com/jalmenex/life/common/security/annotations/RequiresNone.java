package com.jalmenex.life.common.security.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Platform metadata: every caller may call.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface RequiresNone {
}
