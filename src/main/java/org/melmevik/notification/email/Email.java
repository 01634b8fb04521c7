/*
 * Holds one email request: recipients, subject, body and optional attachments. These are checked
 * once at construction, and the class has no setters. The JAXB annotations read the private fields
 * directly and fix the XML element order as recipients, subject, body, attachments, with each list
 * wrapped in a parent element. The getters give Jackson the same four properties for JSON. Both
 * public constructors copy the caller's elements into the instance's own lists.
 */
package org.melmevik.notification.email;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import org.apache.commons.lang3.Validate;

@XmlRootElement(name = "Email")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Email", propOrder = {"toAddresses", "subject", "messageBody", "attachments"})
public class Email implements Serializable {

    private static final long serialVersionUID = 1L;

    @XmlElementWrapper(name = "toAddresses")
    @XmlElement(name = "toAddress")
    private final List<String> toAddresses = new ArrayList<>();
    private final String subject;
    private final String messageBody;
    @XmlElementWrapper(name = "attachments")
    @XmlElement(name = "attachment")
    private final List<EmailAttachment> attachments = new ArrayList<>();

    // JAXB needs a no-argument constructor to create an instance before it fills the fields; the
    // two lists still start empty through their initializers.
    private Email() {
        this.subject = null;
        this.messageBody = null;
    }

    // Subject and body must contain non-whitespace text, and at least one address is required.
    // Validate throws NullPointerException for null and IllegalArgumentException for blank or
    // empty values. Attachments stay an empty list, and the addresses themselves are not checked
    // here.
    public Email(final String subject, final String messageBody, final String... toAddresses) {
        Validate.notBlank(subject, "Missing subject for email.");
        Validate.notBlank(messageBody, "Missing email message body.");
        Validate.notEmpty(toAddresses, "Missing email addresses.");

        this.toAddresses.addAll(Arrays.asList(toAddresses));
        this.subject = subject;
        this.messageBody = messageBody;
    }

    public Email(final List<String> toAddresses, final String subject, final String messageBody, final EmailAttachment... attachments) {
        Validate.notBlank(subject, "Missing subject for email.");
        Validate.notBlank(messageBody, "Missing email message body.");
        Validate.notNull(toAddresses, "Missing email addresses.");
        // The null check above runs first, so toArray cannot fail here, and an empty list is
        // rejected with the same message.
        Validate.notEmpty(toAddresses.toArray(), "Missing email addresses.");
        // Attachments are mandatory in this constructor: calling it with none throws
        // IllegalArgumentException, so a message without attachments has to use the other
        // constructor.
        Validate.notEmpty(attachments, "Missing email attachment.");

        this.toAddresses.addAll(toAddresses);
        this.subject = subject;
        this.messageBody = messageBody;
        this.attachments.addAll(Arrays.asList(attachments));
    }

    // Returns the internal list itself, so a caller that changes it also changes this Email.
    public List<String> getToAddresses() {
        return this.toAddresses;
    }

    public String getSubject() {
        return this.subject;
    }

    public String getMessageBody() {
        return this.messageBody;
    }

    public List<EmailAttachment> getAttachments() {
        return this.attachments;
    }

}
