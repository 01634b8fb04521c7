package org.melmevik.notification.error;

import javax.inject.Inject;

import org.melmevik.notification.config.ApplicationServerConfig;
import org.melmevik.notification.email.Email;
import org.melmevik.notification.email.EmailSender;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Mails alerts to the technical support address at once, without a queue.
 */
public class ErrorNotifier {

    private static final Logger LOG = LoggerFactory.getLogger(ErrorNotifier.class);

    @Inject
    private EmailSender emailSender;

    @Inject
    private ApplicationServerConfig configurationClient;

    /**
     * A failure to send is logged, not thrown, so the caller's own error handling goes on.
     */
    public void notifyAlert(final String subject, final String body) {
        try {
            this.emailSender.sendEmailNow(new Email(subject, body, this.configurationClient.getTechnicalSupportEmailAddress()));
        } catch (final Exception e) {
            LOG.error("Could not send alert: " + subject, e);
        }
    }
}
