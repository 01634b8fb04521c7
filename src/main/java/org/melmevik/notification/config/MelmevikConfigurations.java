/*
 * Lists the configuration properties the notification code reads, with one Configuration held by
 * each enum constant and built once when the enum class loads. Each constant pairs a property key
 * with a default string. Most constants mark themselves mandatory through the three-argument
 * constructor. The Configuration objects come from the getConfiguration overloads supplied through
 * Configurable.
 */
package org.melmevik.notification.config;

import org.melmevik.configclient.Configurable;
import org.melmevik.configclient.Configuration;

public enum MelmevikConfigurations implements Configurable {

    /**
     * Defaults are given as text here, so the four switches start as the string false and the
     * attempt limits as the string 3.
     */
    ENABLE_NOTIFICATIONS("application.send.notifications", "false", true),
    ENABLE_SMS_NOTIFICATIONS("application.enable.sms.notifications", "false", true),
    ENABLE_EMAIL_NOTIFICATIONS("application.enable.email.notifications", "false", true),
    ENABLE_TWITTER_NOTIFICATIONS("application.enable.twitter.notifications", "false", true),
    MAX_EMAIL_ATTEMPTS("mail.maxattempts", "3", true),
    MAX_SMS_ATTEMPTS("sms.maxattempts", "3", true),
    SYSTEM_EMAIL_ADDRESS("system.email.address", "no-reply@mailer.example", true),
    STSTEM_TECHNICAL_SUPPORT_EMAIL_ADDRESS("system.technical.support.email.address", "tech-support@mailer.example", true),
    /**
     * The only constant with neither a default nor the mandatory flag: it passes a null default
     * and does not go through the mandatory overload.
     */
    SYSTEM_SMS_NUMBER("system.sms.number"),
    EMAIL_INCOMING_QUEUE("system.email.incoming.queue", "EmailIncomingJmsQueue", true),
    EMAIL_ERROR_QUEUE("system.email.error.queue", "EmailIncomingJmsErrorQueue", true),
    SMS_INCOMING_QUEUE("system.sms.incoming.queue", "SmsIncomingJmsQueue", true),
    SMS_ERROR_QUEUE("system.sms.error.queue", "SmsIncomingJmsErrorQueue", true),
    TWITTER_INCOMING_QUEUE("system.twitter.incoming.queue", "TwitterIncomingJmsQueue", true),
    TWITTER_ERROR_QUEUE("system.twitter.error.queue", "TwitterIncomingJmsErrorQueue", true),
    STSTEM_SMTP_PROPERTIES_FILE_PATH("system.smtp.properties.filepath", "system.smtp.properties", true);

    private final Configuration configuration;

    /**
     * Only this constructor forwards the mandatory flag; the other constructors call the
     * four-argument getConfiguration, which takes no such flag.
     */
    private MelmevikConfigurations(String propertyName, String defaultValue, boolean mandatory) {
        this.configuration = getConfiguration(propertyName, defaultValue, null, false, mandatory);
    }

    private MelmevikConfigurations(String propertyName, String defaultValue, String desc) {
        this.configuration = getConfiguration(propertyName, defaultValue, desc, false);
    }

    private MelmevikConfigurations(String propertyName) {
        this.configuration = getConfiguration(propertyName, null, null, false);
    }

    private MelmevikConfigurations(String propertyName, String defaultValue) {
        this.configuration = getConfiguration(propertyName, defaultValue, null, false);
    }

    @Override
    public Configuration getConfiguration() {
        return this.configuration;
    }

}
