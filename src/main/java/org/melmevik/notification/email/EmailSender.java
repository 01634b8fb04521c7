/*
 * Sends an Email directly over SMTP with JavaMail. Each send reads the SMTP properties resource
 * named in the injected config and opens a new Session. It then builds a MimeMessage from the
 * configured system address, and when attachments exist it writes each one to a temporary file
 * that backs a multipart body part. The message goes out through a Transport that is closed
 * afterward, and the temporary files are deleted in a finally block whether or not sending worked.
 * The only state kept across calls is the counter used for temp file names.
 */
package org.melmevik.notification.email;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicLong;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.inject.Inject;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.melmevik.configclient.utils.IoTools;
import org.melmevik.notification.config.ApplicationServerConfig;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class EmailSender {

    private static final Logger LOG = LoggerFactory.getLogger(EmailSender.class);
    /**
     * The counter is per instance and feeds temp file prefixes after "attachment", since a prefix
     * needs three characters. incrementAndGet means the first file uses 2.
     */
    private final AtomicLong counter = new AtomicLong(1);

    /**
     * Falls back to a newline when the line.separator property is absent; this is used to join the
     * names of attachments that failed.
     */
    public static final String LF = System.getProperty("line.separator", "\n");

    @Inject
    private ApplicationServerConfig configurationClient;

    public void sendEmailNow(final Email email) throws Exception {
        sendEmailUsingJavaMail(email.getToAddresses(), email.getSubject(), email.getMessageBody(), email.getAttachments());
    }

    /**
     * These checks reject null or empty recipients, subject and body before any I/O. notEmpty
     * accepts a whitespace-only subject, which the Email constructors reject.
     */
    private void sendEmailUsingJavaMail(final List<String> toAddresses, final String subject, final String messageBody, final List<EmailAttachment> aAttachments) throws Exception {
        Validate.notEmpty(toAddresses, "To email address is mandatory.");
        Validate.notEmpty(subject, "Subject is mandatory.");
        Validate.notEmpty(messageBody, "Email messageBody is mandatory.");

        final Properties mailServerProperties = new Properties();
        // The properties are read anew on every send, so the Session follows the resource's
        // current contents. Try-with-resources closes the stream even if load fails.
        try (InputStream smtpProperties = IoTools.getResourceAsStream(this.configurationClient.getSmtpPropertiesFilePath())) {
            mailServerProperties.load(smtpProperties);
        }
        final Session mailSession = Session.getInstance(mailServerProperties);
        // The configured system address is used as both sender and reply-to, so replies go back to
        // it.
        final String aFromAddress = this.configurationClient.getSystemEmailAddress();

        // Stays null unless addAttachments returns, so the finally block deletes only the files it
        // returned.
        List<File> tempAttachmentFiles = null;
        try {
            EmailSender.LOG.debug("Building email message...");
            final MimeMessage mimeMessage = new MimeMessage(mailSession);
            mimeMessage.setFrom(new InternetAddress(aFromAddress));
            mimeMessage.setReplyTo(new InternetAddress[]{new InternetAddress(aFromAddress)});
            // A malformed address throws AddressException, which is a MessagingException, before
            // anything is sent, so one bad entry stops the whole message.
            final List<InternetAddress> address = EmailSender.convertEmailAddressesToInterNetAddresses(toAddresses);
            mimeMessage.setRecipients(Message.RecipientType.TO, address.toArray(new InternetAddress[0]));
            mimeMessage.setSubject(subject);
            mimeMessage.setSentDate(new Date());
            // Sets a plain-text body. When attachments follow, addAttachments replaces this
            // content with a multipart whose first part carries the same text.
            mimeMessage.setText(messageBody);

            if (CollectionUtils.isNotEmpty(aAttachments)) {
                tempAttachmentFiles = this.addAttachments(aAttachments, mimeMessage, messageBody);
            }

            // With no protocol argument, getTransport picks the protocol from the loaded
            // properties, and connect() with no arguments also relies on those properties.
            final Transport transport = mailSession.getTransport();
            try {
                transport.connect();
                // Only TO recipients were set, so getAllRecipients returns exactly the converted
                // address list.
                transport.sendMessage(mimeMessage, mimeMessage.getAllRecipients());
            } finally {
                if (transport != null) {
                    transport.close();
                }
            }
            EmailSender.LOG.info("Message sent successfully!");
        } catch (final MessagingException mex) {
            EmailSender.LOG.error("Could not send messages to all recepients.", mex);
            throw mex;
        } finally {
            // Deletion runs after both success and failure of the send.
            if (tempAttachmentFiles != null) {
                for (final File file : tempAttachmentFiles) {
                    file.delete();
                }
            }
        }
    }

    /**
     * Returns the temporary files it created, in attachment order, so the caller can delete them.
     * The multipart holds the body text first, then one part for each non-null attachment.
     */
    private List<File> addAttachments(final List<EmailAttachment> emailAttachments, final Message aMsg, final String aMessageBody) throws Exception {
        final List<File> temperoryAttachmentFiles = new ArrayList<>();

        if (emailAttachments == null) {
            return temperoryAttachmentFiles;
        }

        String attachmentErrorStr = "";
        // This part is kept in a variable so its text can be rewritten after the loop. The
        // multipart holds the same object, so the change shows up in the sent message.
        final BodyPart messageBodyPart = new MimeBodyPart();
        messageBodyPart.setText(aMessageBody);
        final Multipart multipart = new MimeMultipart();
        multipart.addBodyPart(messageBodyPart);

        for (final EmailAttachment emailAttachment : emailAttachments) {
            if (emailAttachment != null) {
                final String attachmentName = emailAttachment.getAttachmentName();

                // The empty suffix gives the temp file no extension; the name recipients see comes
                // from setFileName below.
                final File fileToAttach = File.createTempFile("attachment" + this.counter.incrementAndGet(), "");
                temperoryAttachmentFiles.add(fileToAttach);
                FileUtils.writeByteArrayToFile(fileToAttach, emailAttachment.getByteAttay());

                // A file missing after the write stops all attachment handling with a
                // RuntimeException, instead of being noted in the body like the failures caught
                // below.
                if (!fileToAttach.exists()) {
                    throw new RuntimeException("Could not able to create attachment file at: " + fileToAttach.getParent());
                }

                try {
                    final BodyPart mimeBodyPart = new MimeBodyPart();
                    final DataSource source = new FileDataSource(fileToAttach);
                    mimeBodyPart.setDataHandler(new DataHandler(source));
                    mimeBodyPart.setFileName(attachmentName);
                    multipart.addBodyPart(mimeBodyPart);
                } catch (final MessagingException attachmentEx) {
                    attachmentErrorStr = attachmentErrorStr + EmailSender.LF + attachmentName;
                    EmailSender.LOG.warn("Failed to attach: " + attachmentName, attachmentEx);
                }
            }
        }

        // For example, if attachments a.pdf and b.txt both fail, attachmentErrorStr is LF a.pdf LF
        // b.txt. The body then becomes the original text, a line break, the failure notice, and
        // each name on its own line.
        if (!StringUtils.isEmpty(attachmentErrorStr)) {
            messageBodyPart.setText(aMessageBody + EmailSender.LF + "Faild to attach the following files: " + attachmentErrorStr);
        }

        // saveChanges updates the MIME headers to match the new multipart content before the
        // message is sent.
        aMsg.setContent(multipart);
        aMsg.saveChanges();

        return temperoryAttachmentFiles;
    }

    /**
     * Keeps the input order. new InternetAddress parses each string and throws AddressException at
     * the first malformed one.
     */
    private static List<InternetAddress> convertEmailAddressesToInterNetAddresses(final List<String> aToAddresses) throws AddressException {
        Validate.notEmpty(aToAddresses, "To email address is mandatory.");

        final List<InternetAddress> result = new ArrayList<>();
        for (final String toAddress : aToAddresses) {
            result.add(new InternetAddress(toAddress));
        }
        return result;
    }

}
