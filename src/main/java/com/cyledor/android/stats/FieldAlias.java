/*
 * Runtime-retained field annotation holding one string, so code can read it by reflection.
 */
package com.cyledor.android.stats;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface FieldAlias {
    String value();
}
