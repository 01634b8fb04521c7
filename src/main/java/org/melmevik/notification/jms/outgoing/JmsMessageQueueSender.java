/*
 * Runs inside a session that the caller opens and owns, and opens and closes only its own
 * producer. Messages go out in array order, each given a new fingerprint, and an empty array sends
 * nothing. createDestination is the one hook, which JmsMessageTopicSender overrides. Void.class
 * stands as the result because the callback type requires a value.
 */
package org.melmevik.notification.jms.outgoing;

import com.fasterxml.jackson.databind.ObjectMapper;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.MessageProducer;
import javax.jms.Session;

import org.melmevik.notification.jms.JmsMessage;

/**
 * Sends each message, wrapped in a fingerprinted {@link JmsMessage}, as a JSON text message to a
 * queue.
 */
class JmsMessageQueueSender implements JmsCallback<Class<Void>> {

    private final String destinationName;
    private final String[] messages;

    JmsMessageQueueSender(final String destinationName, final String... messages) {
        this.destinationName = destinationName;
        this.messages = messages;
    }

    protected Destination createDestination(final Session session, final String name) throws JMSException {
        return session.createQueue(name);
    }

    @Override
    public Class<Void> doInJmsSession(final Session session) throws Exception {
        final ObjectMapper objectMapper = new ObjectMapper();
        final MessageProducer producer = session.createProducer(createDestination(session, this.destinationName));
        try {
            for (final String message : this.messages) {
                producer.send(session.createTextMessage(objectMapper.writeValueAsString(new JmsMessage(message))));
            }
        } finally {
            // Runs even when serializing or sending fails part-way; in a non-transacted session,
            // messages already sent are not taken back.
            producer.close();
        }
        return Void.class;
    }
}
