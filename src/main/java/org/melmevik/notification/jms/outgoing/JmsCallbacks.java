/*
 * Static factories that return JmsCallback instances for sending text messages to a queue or topic
 * and for receiving one message from a queue.
 */
package org.melmevik.notification.jms.outgoing;

import org.melmevik.notification.jms.JmsMessage;

public final class JmsCallbacks {

    /**
     * Varargs allow zero messages, which are passed on as an empty array.
     */
    public static JmsCallback<Class<Void>> createJmsMessageQueueSender(String queueName, String... messages) {
        return new JmsMessageQueueSender(queueName, messages);
    }

    public static JmsCallback<Class<Void>> createJmsMessageTopicSender(String topicName, String... messages) {
        return new JmsMessageTopicSender(topicName, messages);
    }

    public static JmsCallback<JmsMessage> createMessageQueueReceiver(String queueName) {
        // The receiver always gets the fixed value 1000L.
        return new JmsMessageQueueReceiver(queueName, 1000L);
    }
}
