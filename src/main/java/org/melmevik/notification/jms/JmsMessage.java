package org.melmevik.notification.jms;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * The envelope sent as JSON on the queues: the message text and its fingerprint, the SHA-512 hex
 * of the text, by which a reader can tell that the text was not altered.
 */
public final class JmsMessage {

    private final String message;
    private final String fingerPrint;

    // For deserializers, which set the final fields.
    private JmsMessage() {
        this.message = null;
        this.fingerPrint = null;
    }

    public JmsMessage(final String message) {
        this.message = message;
        this.fingerPrint = DigestUtils.sha512Hex(message);
    }

    public String getMessage() {
        return this.message;
    }

    public String getFingerPrint() {
        return this.fingerPrint;
    }
}
