/*
 * Drives the singleton EmailQueuePoller against the real broker and GreenMail from TestHosts. It
 * checks four things: queued mail arrives by SMTP, envelopes with a stale fingerprint go to the
 * error queue with a support alert each, a message stays queued while its move fails, and a
 * shut-down instance consumes nothing. All tests share one poller and its consecutive error count.
 */
package org.melmevik.notification;

import static java.util.Collections.nCopies;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.List;

import javax.enterprise.inject.spi.Unmanaged;
import javax.jms.Connection;
import javax.jms.MessageProducer;
import javax.jms.Session;
import javax.mail.internet.MimeMessage;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.melmevik.jms.common.utils.OpenMqTools;
import org.melmevik.notification.email.Email;
import org.melmevik.notification.jms.JmsMessage;

/**
 * Runs AbstractJmsQueuePoller through EmailQueuePoller, on queues of this test's own.
 */
class EmailQueuePollerTest {

    @BeforeAll
    static void startPoller() {
        // Set before TestHosts.bean first creates the singleton, so the poller works on this
        // test's queues rather than the defaults.
        System.setProperty("system.email.incoming.queue", "PollerTestQueue");
        System.setProperty("system.email.error.queue", "PollerTestErrorQueue");
        // Fetched only to make the container create the poller; the reference is dropped.
        TestHosts.bean(EmailQueuePoller.class);
    }

    @AfterAll
    static void clearQueueNames() {
        // Clearing restores the default queue names for test classes that run later in the same
        // JVM.
        System.clearProperty("system.email.incoming.queue");
        System.clearProperty("system.email.error.queue");
    }

    @BeforeEach
    void emptyMailboxes() throws Exception {
        TestHosts.SMTP.purgeEmailFromAllMailboxes();
    }

    @Test
    void queuedEmailReachesAfterReadingMessage() throws Exception {
        NotificationManagerTest.switchAll(true);
        try {
            TestHosts.bean(NotificationManager.class).sendEmail("Polled", "Body", "a@example.com");
        } finally {
            // Switched off in finally, so a failing send does not leave notifications on for other
            // tests.
            NotificationManagerTest.switchAll(false);
        }
        assertTrue(TestHosts.SMTP.waitForIncomingEmail(10000, 1));
        assertEquals("Polled", TestHosts.SMTP.getReceivedMessages()[0].getSubject());
    }

    /**
     * Puts e-mails on the poller's queue whose text was altered after its fingerprint was taken.
     */
    private static void sendAlteredEmails(final int count) throws Exception {
        final ObjectMapper objectMapper = new ObjectMapper();
        // Serializes the Email, wraps that JSON in a JmsMessage whose fingerprint is its SHA-512
        // hex, and then serializes the envelope.
        final String envelope = objectMapper.writeValueAsString(new JmsMessage(objectMapper.writeValueAsString(new Email("Original", "Body", "a@example.com"))));
        try (Connection connection = OpenMqTools.createConnection()) {
            final Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
            final MessageProducer producer = session.createProducer(session.createQueue("PollerTestQueue"));
            for (int i = 0; i < count; i++) {
                // The digest is hex, so "Original" occurs only in the message text; the
                // replacement changes the text and leaves the fingerprint stale. Sending the raw
                // text bypasses JmsMessageQueueSender, which would compute a new fingerprint.
                producer.send(session.createTextMessage(envelope.replace("Original", "Altered")));
            }
        }
    }

    @Test
    void alteredMessagesGoToErrorQueueWithAlerts() throws Exception {
        sendAlteredEmails(5);

        assertTrue(TestHosts.receive("PollerTestErrorQueue").getMessage().contains("Altered"));
        // Six mails are expected: one alert for each of the five altered messages, plus one when
        // the consecutive error limit is hit.
        assertTrue(TestHosts.SMTP.waitForIncomingEmail(30000, 6));
        final List<String> subjects = new ArrayList<>();
        for (final MimeMessage alert : TestHosts.SMTP.getReceivedMessages()) {
            assertEquals("tech-support@mailer.example", alert.getAllRecipients()[0].toString());
            subjects.add(alert.getSubject());
        }
        final List<String> expected = new ArrayList<>(nCopies(5, "Message placed on error queue."));
        expected.add("Max consecutive errors reached: 5");
        // The limit alert must come after all five error-queue alerts.
        assertEquals(expected, subjects);
    }

    @Test
    void messageStaysQueuedWhileErrorQueueRefusesIt() throws Exception {
        // The poller's move to the error queue fails while this name is set; the one awaited mail
        // shows that the failure was handled before the name is restored.
        System.setProperty("system.email.error.queue", "Not a queue name");
        try {
            sendAlteredEmails(1);
            assertTrue(TestHosts.SMTP.waitForIncomingEmail(10000, 1));
        } finally {
            System.setProperty("system.email.error.queue", "PollerTestErrorQueue");
        }
        // Once the name is restored, the message, still on the incoming queue, is read again and
        // moved.
        assertTrue(TestHosts.receive("PollerTestErrorQueue").getMessage().contains("Altered"));
        // A message that goes through sets the consecutive error count back to 0 for the other tests.
        TestHosts.SMTP.purgeEmailFromAllMailboxes();
        OpenMqTools.sendJmsMessage("PollerTestQueue", new ObjectMapper().writeValueAsString(new Email("Good", "Body", "a@example.com")));
        assertTrue(TestHosts.SMTP.waitForIncomingEmail(10000, 1));
    }

    @Test
    void shutdownStopsConsuming() throws Exception {
        System.setProperty("system.email.incoming.queue", "ShutdownTestQueue");
        try {
            // A separate, non-singleton poller on ShutdownTestQueue is created, injected,
            // post-constructed and shut down at once; the property is then reset for the shared
            // poller.
            new Unmanaged<>(TestHosts.CONTAINER.getBeanManager(), EmailQueuePoller.class).newInstance().produce().inject().postConstruct().get().shutdown();
        } finally {
            System.setProperty("system.email.incoming.queue", "PollerTestQueue");
        }
        OpenMqTools.sendJmsMessage("ShutdownTestQueue", new ObjectMapper().writeValueAsString(new Email("Kept", "Body", "a@example.com")));
        assertNotNull(TestHosts.receive("ShutdownTestQueue"));
    }
}
