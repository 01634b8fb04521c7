package org.melmevik.notification.jms.outgoing;

import com.fasterxml.jackson.databind.ObjectMapper;

import javax.jms.MessageConsumer;
import javax.jms.Session;
import javax.jms.TextMessage;

import org.melmevik.notification.jms.JmsMessage;

/**
 * Waits up to its timeout for one message on a queue of a started connection and returns its
 * {@link JmsMessage}, or null when none came.
 */
class JmsMessageQueueReceiver implements JmsCallback<JmsMessage> {

    private final String queueName;
    private final long timeoutMillis;

    JmsMessageQueueReceiver(final String queueName, final long timeoutMillis) {
        this.queueName = queueName;
        this.timeoutMillis = timeoutMillis;
    }

    @Override
    public JmsMessage doInJmsSession(final Session session) throws Exception {
        final MessageConsumer consumer = session.createConsumer(session.createQueue(this.queueName));
        try {
            final TextMessage message = (TextMessage) consumer.receive(this.timeoutMillis);
            return message == null ? null : new ObjectMapper().readValue(message.getText(), JmsMessage.class);
        } finally {
            consumer.close();
        }
    }
}
