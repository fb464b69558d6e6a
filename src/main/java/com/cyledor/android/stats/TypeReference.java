package com.cyledor.android.stats;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * A type token: subclass it anonymously, e.g. new TypeReference&lt;List&lt;String&gt;&gt;() {}, to
 * keep the full generic type at runtime.
 */
public abstract class TypeReference<T> {
    private final Type type;

    protected TypeReference() {
        type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }

    public Type getType() {
        return type;
    }
}
