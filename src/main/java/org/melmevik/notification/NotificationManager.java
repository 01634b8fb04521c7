/*
 * Turns requests for email, SMS and Twitter notifications into JSON and puts each one on a JMS
 * queue; it does not deliver anything itself. Every public method follows the same path. It checks
 * the global switch and the channel's switch in the injected ApplicationServerConfig, then builds
 * the payload object and serializes it with a fresh Jackson ObjectMapper. Last, it passes the
 * string and the channel's queue name to OpenMqTools.sendJmsMessage. When a switch is off, the
 * call returns before the payload is built, so even invalid arguments raise nothing.
 */
package org.melmevik.notification;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.melmevik.jms.common.utils.OpenMqTools;
import org.melmevik.notification.config.ApplicationServerConfig;
import org.melmevik.notification.email.Email;
import org.melmevik.notification.email.EmailAttachment;
import org.melmevik.notification.sms.Sms;
import org.melmevik.notification.twitter.Tweet;

/**
 * Manages all the outgoing notifications. Converts the notification to JSON
 * string and puts it in JMS queue.
 *
 */
@Singleton
public final class NotificationManager {

    /**
     * The injected config supplies both the on/off switches and the queue names; the class keeps
     * no other state between calls.
     */
    @Inject
    private ApplicationServerConfig commonNotificationsApplicationConfig;

    public void sendEmail(final String subject, final String message, final String... toAddresses) throws Exception {
        if (!this.isEmailNotificationsEnabled()) {
            return;
        }

        final Email email = new Email(subject, message, toAddresses);
        final ObjectMapper objectMapper = new ObjectMapper();
        final String emailJson = objectMapper.writeValueAsString(email);
        OpenMqTools.sendJmsMessage(this.commonNotificationsApplicationConfig.getEmailIncomingJmsQueue(), emailJson);
    }

    /**
     * This overload goes through the Email constructor that demands at least one attachment, so it
     * cannot send a plain message. Jackson writes each attachment's byte array as base64 text in
     * the JSON.
     */
    public void sendEmail(final String subject, final String message, final List<String> toAddresses, final EmailAttachment... attachments) throws Exception {
        if (!this.isEmailNotificationsEnabled()) {
            return;
        }
        
        final Email email = new Email(toAddresses, subject, message, attachments);
        final ObjectMapper objectMapper = new ObjectMapper();
        final String emailJson = objectMapper.writeValueAsString(email);
        OpenMqTools.sendJmsMessage(this.commonNotificationsApplicationConfig.getEmailIncomingJmsQueue(), emailJson);
    }

    public void sendSms(final String destinationMsisdn, final String message) throws Exception {
        if (!this.isSmsNotificationsEnabled()) {
            return;
        }

        // Sms takes the message first and the number second, the reverse of this method's
        // parameter order.
        final Sms sms = new Sms(message, destinationMsisdn);
        final ObjectMapper objectMapper = new ObjectMapper();
        final String smsJson = objectMapper.writeValueAsString(sms);
        OpenMqTools.sendJmsMessage(this.commonNotificationsApplicationConfig.getSmsIncomingJmsQueue(), smsJson);
    }

    public void tweet(final String to, final String message) throws Exception {
        if (!this.isTwitterNotificationsEnabled()) {
            return;
        }

        final Tweet tweet = new Tweet(to, message);
        final ObjectMapper objectMapper = new ObjectMapper();
        final String tweetJson = objectMapper.writeValueAsString(tweet);
        OpenMqTools.sendJmsMessage(this.commonNotificationsApplicationConfig.getTwitterIncomingJmsQueue(), tweetJson);
    }

    /**
     * A channel is on only when both the master flag and its own flag are true. With the master
     * flag false, all three channels stay off whatever their own flags say.
     */
    private boolean isEmailNotificationsEnabled() {
        return this.commonNotificationsApplicationConfig.isNotificationsEnabled() && this.commonNotificationsApplicationConfig.isEmailNotificationsEnabled();
    }

    private boolean isSmsNotificationsEnabled() {
        return this.commonNotificationsApplicationConfig.isNotificationsEnabled() && this.commonNotificationsApplicationConfig.isSmsNotificationsEnabled();
    }

    private boolean isTwitterNotificationsEnabled() {
        return this.commonNotificationsApplicationConfig.isNotificationsEnabled() && this.commonNotificationsApplicationConfig.isTwitterNotificationsEnabled();
    }

}
