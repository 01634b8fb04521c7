/*
 * Stand-in for the config-client library's Configuration, which no package registry serves: only
 * the members this project calls, written from its callers.
 */
package org.melmevik.configclient;

/**
 * A setting's property name and the value it takes while the property is not set.
 */
public final class Configuration {

    private final String propertyName;
    private final String defaultValue;

    public Configuration(String propertyName, String defaultValue) {
        this.propertyName = propertyName;
        this.defaultValue = defaultValue;
    }

    public String getPropertyName() {
        return propertyName;
    }

    public String getDefaultValue() {
        return defaultValue;
    }
}
