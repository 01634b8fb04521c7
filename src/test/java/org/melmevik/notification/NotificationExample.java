package org.melmevik.notification;

import com.icegreen.greenmail.util.GreenMailUtil;

import javax.mail.internet.MimeMessage;

/**
 * Queues one e-mail, given as subject, body and address on the command line, through
 * NotificationManager; EmailQueuePoller reads it off the queue and sends it to the SMTP server
 * on this machine, and what that server received is printed.
 */
public final class NotificationExample {

    private NotificationExample() {
    }

    public static void main(final String[] args) throws Exception {
        System.setProperty("application.send.notifications", "true");
        System.setProperty("application.enable.email.notifications", "true");
        TestHosts.bean(EmailQueuePoller.class);
        TestHosts.bean(NotificationManager.class).sendEmail(args[0], args[1], args[2]);
        if (!TestHosts.SMTP.waitForIncomingEmail(30000, 1)) {
            System.err.println("No mail reached the SMTP server.");
            System.exit(1);
        }
        for (final MimeMessage message : TestHosts.SMTP.getReceivedMessages()) {
            System.out.println(GreenMailUtil.getWholeMessage(message));
        }
        System.exit(0);
    }
}
