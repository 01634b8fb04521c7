package org.melmevik.notification.jms;

/**
 * A queue on a JMS broker: the broker's address (host:port) and the queue's name.
 */
public final class JmsDestination {

    private final String host;
    private final String queueName;

    public JmsDestination(final String host, final String queueName) {
        this.host = host;
        this.queueName = queueName;
    }

    public String getHost() {
        return this.host;
    }

    public String getQueueName() {
        return this.queueName;
    }

    @Override
    public String toString() {
        return this.queueName + "@" + this.host;
    }
}
