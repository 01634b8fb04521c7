/*
 * Stand-in for the config-client library's Configurable, which no package registry serves: only
 * the members this project calls, written from its callers.
 */
package org.melmevik.configclient;

/**
 * A setting known by its property name. Each implementation overrides one of the two first
 * methods; the other is derived from it.
 */
public interface Configurable {

    default String getPropertyName() {
        return getConfiguration().getPropertyName();
    }

    default Configuration getConfiguration() {
        return getConfiguration(getPropertyName(), null, null, false);
    }

    /**
     * The description and the flag are accepted for the callers' sake; this stand-in keeps
     * neither.
     */
    default Configuration getConfiguration(String propertyName, String defaultValue, String description, boolean flag) {
        return getConfiguration(propertyName, defaultValue, description, flag, false);
    }

    default Configuration getConfiguration(String propertyName, String defaultValue, String description, boolean flag, boolean mandatory) {
        return new Configuration(propertyName, defaultValue);
    }
}
