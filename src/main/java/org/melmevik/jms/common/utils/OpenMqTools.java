/*
 * Builds OpenMQ connections and sends one-off queue messages. When the broker-address property is
 * unset, the address falls back to localhost:7676. The address is read again for each new
 * connection, so a property change takes effect on the next call.
 */
package org.melmevik.jms.common.utils;

import com.sun.messaging.ConnectionConfiguration;
import com.sun.messaging.ConnectionFactory;

import javax.jms.Connection;
import javax.jms.JMSException;
import javax.jms.Session;

import org.melmevik.notification.config.Configurations;
import org.melmevik.notification.jms.outgoing.JmsCallbacks;

/**
 * The link to the OpenMQ broker whose address the system property {@code system.jms.url} gives.
 */
public final class OpenMqTools {

    private static final String DEFAULT_JMS_URL = "localhost:7676";

    private OpenMqTools() {
    }

    public static String getJmsUrl() {
        return System.getProperty(Configurations.JMS_URL.getPropertyName(), DEFAULT_JMS_URL);
    }

    public static Connection createConnection() throws JMSException {
        final ConnectionFactory connectionFactory = new ConnectionFactory();
        connectionFactory.setProperty(ConnectionConfiguration.imqAddressList, getJmsUrl());
        return connectionFactory.createConnection();
    }

    /**
     * Sends the message, as a fingerprinted JmsMessage, to the named queue.
     */
    public static void sendJmsMessage(final String queueName, final String message) throws Exception {
        // The connection is never started, because sending does not need that. Try-with-resources
        // closes the connection, and with it the session, even when the send throws.
        try (Connection connection = createConnection()) {
            final Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
            JmsCallbacks.createJmsMessageQueueSender(queueName, message).doInJmsSession(session);
        }
    }
}
