/*
 * Gives typed access to the notification settings: four on/off switches, and seven strings that
 * name queues, the SMTP properties file and two e-mail addresses. Every getter goes through get,
 * so a System.setProperty made in a test changes the answer of the next call without a restart.
 */
package org.melmevik.notification.config;

import javax.inject.Singleton;

import org.melmevik.configclient.Configuration;

/**
 * Reads each {@link MelmevikConfigurations} setting from the JVM's system properties, by its
 * property name, on every call; a setting that is not set takes its default value.
 */
@Singleton
public class ApplicationServerConfig {

    /**
     * Boolean.parseBoolean gives true only for "true" in any letter case; any other text, or a
     * null default, reads as off.
     */
    public boolean isNotificationsEnabled() {
        return Boolean.parseBoolean(get(MelmevikConfigurations.ENABLE_NOTIFICATIONS));
    }

    public boolean isEmailNotificationsEnabled() {
        return Boolean.parseBoolean(get(MelmevikConfigurations.ENABLE_EMAIL_NOTIFICATIONS));
    }

    public boolean isSmsNotificationsEnabled() {
        return Boolean.parseBoolean(get(MelmevikConfigurations.ENABLE_SMS_NOTIFICATIONS));
    }

    public boolean isTwitterNotificationsEnabled() {
        return Boolean.parseBoolean(get(MelmevikConfigurations.ENABLE_TWITTER_NOTIFICATIONS));
    }

    public String getEmailIncomingJmsQueue() {
        return get(MelmevikConfigurations.EMAIL_INCOMING_QUEUE);
    }

    public String getEmailErrorJmsQueue() {
        return get(MelmevikConfigurations.EMAIL_ERROR_QUEUE);
    }

    public String getSmsIncomingJmsQueue() {
        return get(MelmevikConfigurations.SMS_INCOMING_QUEUE);
    }

    public String getTwitterIncomingJmsQueue() {
        return get(MelmevikConfigurations.TWITTER_INCOMING_QUEUE);
    }

    public String getSmtpPropertiesFilePath() {
        return get(MelmevikConfigurations.STSTEM_SMTP_PROPERTIES_FILE_PATH);
    }

    public String getSystemEmailAddress() {
        return get(MelmevikConfigurations.SYSTEM_EMAIL_ADDRESS);
    }

    public String getTechnicalSupportEmailAddress() {
        return get(MelmevikConfigurations.STSTEM_TECHNICAL_SUPPORT_EMAIL_ADDRESS);
    }

    /**
     * The setting's Configuration supplies both the key and the fallback; when that fallback is
     * null and the property is unset, the string getters return null.
     */
    private static String get(MelmevikConfigurations setting) {
        Configuration configuration = setting.getConfiguration();
        return System.getProperty(configuration.getPropertyName(), configuration.getDefaultValue());
    }
}
