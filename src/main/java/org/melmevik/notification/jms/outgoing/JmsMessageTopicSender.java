/*
 * Resolves the same name as a topic instead of a queue. A non-durable subscriber gets only what is
 * sent after it subscribes, so JmsCallbacksTest subscribes first.
 */
package org.melmevik.notification.jms.outgoing;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Session;

/**
 * Sends as {@link JmsMessageQueueSender} does, to a topic.
 */
class JmsMessageTopicSender extends JmsMessageQueueSender {

    JmsMessageTopicSender(final String topicName, final String... messages) {
        super(topicName, messages);
    }

    @Override
    protected Destination createDestination(final Session session, final String name) throws JMSException {
        return session.createTopic(name);
    }
}
