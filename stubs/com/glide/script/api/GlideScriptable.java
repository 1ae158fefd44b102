/*
 * Stand-in for the host platform's script-API annotation. The platform that loads this code
 * hands in the real one; this copy only lets the project compile and run without it.
 */
package com.glide.script.api;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface GlideScriptable {

    String name() default "";
}
