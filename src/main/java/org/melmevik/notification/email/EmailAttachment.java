/*
 * Pairs a file name with its raw bytes so an attachment can travel inside an Email, either through
 * Java serialization or as JSON through the getters. The constructor stores the array reference as
 * given and checks neither the name nor the bytes.
 */
package org.melmevik.notification.email;

import java.io.Serializable;

public class EmailAttachment implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String attachmentName;
    private final byte[] byteAttay;

    // This no-argument constructor exists for deserializers, which set the final fields.
    private EmailAttachment() {
        this.attachmentName = null;
        this.byteAttay = null;
    }

    public EmailAttachment(final String attachmentName, final byte[] byteAttay) {
        this.attachmentName = attachmentName;
        this.byteAttay = byteAttay;
    }

    public String getAttachmentName() {
        return this.attachmentName;
    }

    public byte[] getByteAttay() {
        return this.byteAttay;
    }

}
