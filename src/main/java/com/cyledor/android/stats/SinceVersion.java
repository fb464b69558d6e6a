/*
 * Runtime-retained annotation for fields or types holding one double version number, readable by
 * reflection.
 */
package com.cyledor.android.stats;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.TYPE})
public @interface SinceVersion {
    double value();
}
