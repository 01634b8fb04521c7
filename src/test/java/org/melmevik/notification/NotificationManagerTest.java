/*
 * Calls NotificationManager against the real broker and reads back what it queued. It checks that
 * each envelope's fingerprint is the SHA-512 hex of its text, and that the JSON text turns back
 * into the same Email, Sms or Tweet. Every test starts with all switches on, and ends with them
 * and the e-mail queue override cleared; EmailQueuePollerTest reuses switchAll.
 */
package org.melmevik.notification;

import static java.util.Arrays.asList;
import static java.util.Collections.singletonList;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.ObjectMapper;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.melmevik.notification.email.Email;
import org.melmevik.notification.email.EmailAttachment;
import org.melmevik.notification.jms.JmsMessage;
import org.melmevik.notification.sms.Sms;
import org.melmevik.notification.twitter.Tweet;

class NotificationManagerTest {

    /**
     * The master switch comes first, then one switch per channel.
     */
    private static final String[] SWITCHES = {"application.send.notifications", "application.enable.email.notifications",
        "application.enable.sms.notifications", "application.enable.twitter.notifications"};

    private final NotificationManager manager = TestHosts.bean(NotificationManager.class);

    /**
     * Turns all four switches on, or clears them back to their default, off.
     */
    static void switchAll(final boolean on) {
        for (final String key : SWITCHES) {
            if (on) {
                System.setProperty(key, "true");
            } else {
                System.clearProperty(key);
            }
        }
    }

    @BeforeEach
    void switchOn() {
        switchAll(true);
    }

    @AfterEach
    void switchOff() {
        switchAll(false);
        // systemPropertyOverridesDefaultQueue sets this property, and later tests expect the
        // default e-mail queue.
        System.clearProperty("system.email.incoming.queue");
    }

    /**
     * TestHosts.receive yields null when nothing arrives within its wait; getMessage then throws
     * NullPointerException, which fails the test.
     */
    private static <T> T read(final String queueName, final Class<T> type) throws Exception {
        final JmsMessage jmsMessage = TestHosts.receive(queueName);
        assertEquals(DigestUtils.sha512Hex(jmsMessage.getMessage()), jmsMessage.getFingerPrint());
        return new ObjectMapper().readValue(jmsMessage.getMessage(), type);
    }

    @Test
    void queuesPlainEmail() throws Exception {
        this.manager.sendEmail("Subject", "Body", "a@example.com", "b@example.com");
        // With the override unset, the manager uses the queue name EmailIncomingJmsQueue.
        final Email email = read("EmailIncomingJmsQueue", Email.class);
        assertEquals(asList("a@example.com", "b@example.com"), email.getToAddresses());
        assertEquals("Subject", email.getSubject());
        assertEquals("Body", email.getMessageBody());
        assertTrue(email.getAttachments().isEmpty());
    }

    @Test
    void queuesEmailWithAttachment() throws Exception {
        final byte[] bytes = {1, 2, 3};
        this.manager.sendEmail("Subject", "Body", singletonList("a@example.com"), new EmailAttachment("report.pdf", bytes));
        final EmailAttachment attachment = read("EmailIncomingJmsQueue", Email.class).getAttachments().get(0);
        assertEquals("report.pdf", attachment.getAttachmentName());
        // Jackson carries a byte array through JSON as Base64, so the bytes come back equal.
        assertArrayEquals(bytes, attachment.getByteAttay());
    }

    @Test
    void queuesSms() throws Exception {
        this.manager.sendSms("+4712345678", "Hello");
        final Sms sms = read("SmsIncomingJmsQueue", Sms.class);
        // A single number is queued as a one-element list.
        assertEquals(singletonList("+4712345678"), sms.getToNumbers());
        assertEquals("Hello", sms.getMessageBody());
    }

    @Test
    void queuesTweet() throws Exception {
        this.manager.tweet("@someone", "Hello");
        final Tweet tweet = read("TwitterIncomingJmsQueue", Tweet.class);
        assertEquals("@someone", tweet.getTo());
        assertEquals("Hello", tweet.getMessage());
    }

    @Test
    void switchesDecideWhatIsQueued() throws Exception {
        // With the master switch off, no e-mail is queued even though the e-mail switch is on; the
        // receive gives null after its wait.
        System.setProperty("application.send.notifications", "false");
        this.manager.sendEmail("Subject", "Body", "a@example.com");
        assertNull(TestHosts.receive("EmailIncomingJmsQueue"));

        System.setProperty("application.send.notifications", "true");
        // With the master switch on and the SMS switch off, no SMS is queued.
        System.setProperty("application.enable.sms.notifications", "false");
        this.manager.sendSms("+4712345678", "Hello");
        assertNull(TestHosts.receive("SmsIncomingJmsQueue"));

        System.setProperty("application.enable.email.notifications", "false");
        // With e-mail switched off, a blank subject raises nothing, so input is checked only once
        // the channel is on; the same call throws when it is.
        this.manager.sendEmail(" ", "Body", "a@example.com");
        System.setProperty("application.enable.email.notifications", "true");
        assertThrows(IllegalArgumentException.class, () -> this.manager.sendEmail(" ", "Body", "a@example.com"));
    }

    @Test
    void systemPropertyOverridesDefaultQueue() throws Exception {
        System.setProperty("system.email.incoming.queue", "OtherEmailQueue");
        this.manager.sendEmail("Subject", "Body", "a@example.com");
        assertEquals("Subject", read("OtherEmailQueue", Email.class).getSubject());
    }
}
