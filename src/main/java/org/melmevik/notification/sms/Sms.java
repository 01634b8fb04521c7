/*
 * Holds one SMS body and its recipient numbers, built through the checking constructor and mapped
 * to and from XML by JAXB through its fields, with the numbers written ahead of the body.
 */
package org.melmevik.notification.sms;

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

@XmlRootElement(name = "Sms")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Sms", propOrder = { "toNumbers", "messageBody" })
public class Sms implements Serializable
{
    private static final long serialVersionUID = 1L;

    @XmlElementWrapper(name = "toNumbers")
    @XmlElement(name = "toNumber")
    private final List<String> toNumbers = new ArrayList<String>();

    private final String messageBody;

    // Required by JAXB for unmarshalling
    @SuppressWarnings("unused")
    private Sms()
    {
        // A final field must be assigned in every constructor, so null is set here.
        this.messageBody = null;
    }

    public Sms(String messageBody, String... toNumbers)
    {
        // Both checks run before any state is set: null input throws NullPointerException, and an
        // empty array or blank body throws IllegalArgumentException.
        Validate.notEmpty(toNumbers, "No toNumber is provided.");
        Validate.notBlank(messageBody, "No message is provided.");

        // Copies the numbers into this object's list, so later changes to the caller's array do
        // not reach it.
        this.toNumbers.addAll(Arrays.asList(toNumbers));
        this.messageBody = messageBody;
    }

    public List<String> getToNumbers()
    {
        // Returns the live list, so changes made through it alter this message's recipients.
        return toNumbers;
    }

    public String getMessageBody()
    {
        return messageBody;
    }
}
