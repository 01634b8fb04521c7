/*
 * Checks that the topic sender reaches a live subscriber, and that the queue receiver returns null
 * when nothing arrives.
 */
package org.melmevik.notification;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.fasterxml.jackson.databind.ObjectMapper;

import javax.jms.Connection;
import javax.jms.MessageConsumer;
import javax.jms.Session;
import javax.jms.TextMessage;

import org.junit.jupiter.api.Test;
import org.melmevik.jms.common.utils.OpenMqTools;
import org.melmevik.notification.jms.JmsMessage;
import org.melmevik.notification.jms.outgoing.JmsCallbacks;

class JmsCallbacksTest {

    @Test
    void topicSenderReachesSubscriber() throws Exception {
        try (Connection connection = OpenMqTools.createConnection()) {
            final Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
            final MessageConsumer subscriber = session.createConsumer(session.createTopic("TestTopic"));
            // The subscriber exists and the connection is started before sending. A non-durable
            // topic subscriber misses earlier messages, and receive gets nothing on a stopped
            // connection.
            connection.start();
            JmsCallbacks.createJmsMessageTopicSender("TestTopic", "Hello").doInJmsSession(session);
            final TextMessage received = (TextMessage) subscriber.receive(5000);
            assertEquals("Hello", new ObjectMapper().readValue(received.getText(), JmsMessage.class).getMessage());
        }
    }

    @Test
    void queueReceiverGivesNullWhenNothingCame() throws Exception {
        // No test sends to EmptyTestQueue, so the receive times out and yields null.
        assertNull(TestHosts.receive("EmptyTestQueue"));
    }
}
