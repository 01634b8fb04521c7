/*
 * Unit of work run against a JMS Session, returning a typed result.
 */
package org.melmevik.notification.jms.outgoing;

import javax.jms.Session;

public interface JmsCallback<T> {

    T doInJmsSession(Session session) throws Exception;
}
