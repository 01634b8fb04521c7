package org.melmevik.notification.utils;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public final class Generics {

    private Generics() {
    }

    /**
     * Returns the class given as the first type argument to the nearest generic superclass of the
     * given class, as in {@code class EmailPoller extends AbstractJmsQueuePoller<Email>}.
     */
    public static Class<?> getTypeParameter(final Class<?> clazz) {
        Type type = clazz.getGenericSuperclass();
        while (!(type instanceof ParameterizedType)) {
            if (!(type instanceof Class)) {
                throw new IllegalArgumentException(clazz + " has no generic superclass with a type argument.");
            }
            type = ((Class<?>) type).getGenericSuperclass();
        }
        return (Class<?>) ((ParameterizedType) type).getActualTypeArguments()[0];
    }
}
