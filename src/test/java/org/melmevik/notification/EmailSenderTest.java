/*
 * Sends mail through EmailSender straight to GreenMail, with no queue, and checks what arrives:
 * recipients, sender, subject, and a two-part body with its attachment. It also checks that a
 * malformed address fails the call with nothing delivered.
 */
package org.melmevik.notification;

import static java.nio.charset.StandardCharsets.UTF_8;
import static java.util.Arrays.asList;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.mail.Address;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.apache.commons.io.IOUtils;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.melmevik.notification.email.Email;
import org.melmevik.notification.email.EmailAttachment;
import org.melmevik.notification.email.EmailSender;

class EmailSenderTest {

    /**
     * Loading TestHosts on first use starts the broker, GreenMail and the container for the whole
     * JVM.
     */
    private final EmailSender sender = TestHosts.bean(EmailSender.class);

    @BeforeEach
    void emptyMailboxes() throws Exception {
        TestHosts.SMTP.purgeEmailFromAllMailboxes();
    }

    @Test
    void sendsEmailWithAttachmentOverSmtp() throws Exception {
        this.sender.sendEmailNow(new Email(asList("a@example.com", "b@example.com"), "Report", "See the file.",
                new EmailAttachment("report.txt", "data".getBytes(UTF_8))));

        // GreenMail keeps one copy per recipient, so two addresses give two messages; index 0 is
        // either copy, and both carry the full To list.
        assertTrue(TestHosts.SMTP.waitForIncomingEmail(5000, 2));
        final MimeMessage message = TestHosts.SMTP.getReceivedMessages()[0];
        assertArrayEquals(new Address[] {new InternetAddress("a@example.com"), new InternetAddress("b@example.com")},
                message.getRecipients(Message.RecipientType.TO));
        assertEquals("no-reply@mailer.example", message.getFrom()[0].toString());
        assertEquals("Report", message.getSubject());
        // The body text is part 0 and the attachment is part 1.
        final MimeMultipart parts = (MimeMultipart) message.getContent();
        assertEquals("See the file.", parts.getBodyPart(0).getContent());
        final BodyPart attachment = parts.getBodyPart(1);
        assertEquals("report.txt", attachment.getFileName());
        assertEquals("data", IOUtils.toString(attachment.getInputStream(), UTF_8));
    }

    @Test
    void malformedAddressSendsNothing() throws Exception {
        assertThrows(AddressException.class, () -> this.sender.sendEmailNow(new Email("Subject", "Body", "a@example.com", "not an address")));
        // Not even the valid first address got mail, so the test requires every address to be
        // parsed before anything is sent.
        assertEquals(0, TestHosts.SMTP.getReceivedMessages().length);
    }
}
