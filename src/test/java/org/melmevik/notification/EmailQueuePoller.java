/*
 * Plugs e-mail into the generic JMS poller. It names the incoming and error queues at the broker
 * address from OpenMqTools, and hands each Email it reads to EmailSender for immediate SMTP
 * delivery. Both destinations are built anew on each call from the current system properties, so
 * EmailQueuePollerTest can point the error queue elsewhere while the poller runs.
 */
package org.melmevik.notification;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.melmevik.jms.common.utils.OpenMqTools;
import org.melmevik.notification.config.ApplicationServerConfig;
import org.melmevik.notification.email.Email;
import org.melmevik.notification.email.EmailSender;
import org.melmevik.notification.jms.JmsDestination;
import org.melmevik.notification.jms.incoming.AbstractJmsQueuePoller;

/**
 * Reads the e-mails that NotificationManager queues and sends each one over SMTP.
 */
@Singleton
public class EmailQueuePoller extends AbstractJmsQueuePoller<Email> {

    @Inject
    private ApplicationServerConfig config;

    @Inject
    private EmailSender emailSender;

    @Override
    protected JmsDestination getInJmsDestination() {
        return new JmsDestination(OpenMqTools.getJmsUrl(), this.config.getEmailIncomingJmsQueue());
    }

    @Override
    protected JmsDestination getErrorQueueJmsDestination() {
        return new JmsDestination(OpenMqTools.getJmsUrl(), this.config.getEmailErrorJmsQueue());
    }

    @Override
    protected void afterReadingMessage(final Email email) throws Exception {
        this.emailSender.sendEmailNow(email);
    }
}
