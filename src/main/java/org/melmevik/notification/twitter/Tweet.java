/*
 * Immutable recipient and text of a tweet, which JAXB maps field by field to a Tweet element, with
 * to before message.
 */
package org.melmevik.notification.twitter;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import org.apache.commons.lang3.Validate;

@XmlRootElement(name = "Tweet")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Tweet", propOrder = { "to", "message" })
public class Tweet implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final String to;

    private final String message;

    // Required by JAXB and Jackson for unmarshalling
    @SuppressWarnings("unused")
    private Tweet()
    {
        this.to = null;
        this.message = null;
    }

    public Tweet(String to, String message)
    {
        // Validate.notBlank throws NullPointerException for a null message and
        // IllegalArgumentException for an empty or all-whitespace one; the recipient is not
        // checked and may be null.
        Validate.notBlank(message, "No message is provided.");

        this.to = to;
        this.message = message;
    }

    public String getTo()
    {
        return to;
    }

    public String getMessage()
    {
        return message;
    }
}
