/*
 * Gives each application setting a fixed property key string, which getPropertyName exposes for
 * the Configurable interface. getConfigurations gathers every key, in declaration order, into one
 * read-only list.
 */
package org.melmevik.notification.config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.melmevik.configclient.Configurable;

public enum Configurations implements Configurable {
	
	/**
	 * Each key is passed as written and is not derived from the constant's name; for example,
	 * ENABLE_NOTIFICATIONS maps to "application.send.notifications".
	 */
	ENABLE_NOTIFICATIONS("application.send.notifications"),
	ENABLE_SMS_NOTIFICATIONS("application.enable.sms.notifications"),
	ENABLE_EMAIL_NOTIFICATIONS("application.enable.email.notifications"),
	ENABLE_TWITTER_NOTIFICATIONS("application.enable.twitter.notifications"),
	
	SMTP_HOST("mail.smtp.host"),
	MAX_EMAIL_ATTEMPTS("mail.maxattempts"),
	MAX_SMS_ATTEMPTS("sms.maxattempts"),
	SYSTEM_EMAIL_ADDRESS("system.email.address"),
	STSTEM_EMAIL_PASSWORD("system.email.password"),
	STSTEM_TECHNICAL_SUPPORT_EMAIL_ADDRESS("system.technical.support.email.address"),
	SMTP_PORT("application.smtp.port"),
	SYSTEM_SMS_NUMBER("system.sms.number"),
	JMS_URL("system.jms.url"),
	EMAIL_INCOMING_QUEUE("system.email.incoming.queue"),
	EMAIL_ERROR_QUEUE("system.email.error.queue"),
	SMS_INCOMING_QUEUE("system.sms.incoming.queue"),
	SMS_ERROR_QUEUE("system.sms.error.queue"),
	TWITTER_INCOMING_QUEUE("system.twitter.incoming.queue"),
	TWITTER_ERROR_QUEUE("system.twitter.error.queue");
	
	private final String propertyName;
	
	Configurations(String name) {
		this.propertyName = name;
	}

	@Override
	public String getPropertyName() {
		return propertyName;
	}
	
	/**
	 * Builds a fresh list on every call by walking values(), so the keys follow constant
	 * declaration order, nineteen entries here.
	 */
	public static List<String> getConfigurations() {
		List<String> configurations = new ArrayList<String>();
		for (Configurations config : Configurations.values()) {
			configurations.add(config.getPropertyName());
		}
		// Callers receive a read-only view, so calling add or remove on the result throws
		// UnsupportedOperationException.
		return Collections.unmodifiableList(configurations);
	}
}
