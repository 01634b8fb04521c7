package org.melmevik.notification.jms.incoming;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.messaging.ConnectionConfiguration;
import com.sun.messaging.ConnectionFactory;
import com.sun.messaging.jms.Connection;
import com.sun.messaging.jms.notification.ConnectionReconnectFailedEvent;
import com.sun.messaging.jms.notification.ConnectionReconnectedEvent;

import java.io.Serializable;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import javax.annotation.PostConstruct;
import javax.inject.Inject;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageProducer;
import javax.jms.Queue;
import javax.jms.Session;
import javax.jms.TextMessage;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.melmevik.notification.error.ErrorNotifier;
import org.melmevik.notification.jms.JmsDestination;
import org.melmevik.notification.jms.JmsMessage;
import org.melmevik.notification.utils.Generics;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base class for consuming java jms messages from an external JMS broker (e.g. GlassFish).
 */

public abstract class AbstractJmsQueuePoller<T extends Serializable> {

    private static final Logger LOG = LoggerFactory.getLogger(AbstractJmsQueuePoller.class);

    private static final int MAX_CONSECUTIVE_ERRORS = 5;

    private final AtomicBoolean isAlive = new AtomicBoolean(false);
    private final AtomicLong consecutiveErrors = new AtomicLong(0);
    private Connection connection;

    @Inject
    protected ErrorNotifier errorNotifier;

    /**
     * Sub-class should provide the host and queue name of the JMS destination to poll.
     *
     * @return JMS destination to read messages from
     */
    protected abstract JmsDestination getInJmsDestination();

    /**
     * Sub-class should provide the JMS destination for placing messages that generate exceptions
     * when being processed. Generally a call to this method returns a different destination than
     * the {@link #getInJmsDestination()} destination.
     *
     * @return JMS destination for placing messages that generate exceptions
     */
    protected abstract JmsDestination getErrorQueueJmsDestination();

    protected abstract void afterReadingMessage(T jmsObject) throws Exception;

    /**
     * Connects to the JMS broker and registers a listener on the incoming queue.
     */
    @PostConstruct
    public void init() {
        try {
            ConnectionFactory cf = new ConnectionFactory();
            cf.setProperty(ConnectionConfiguration.imqAddressList, getInJmsDestination().getHost());
            connection = (Connection) cf.createConnection();
            connection.setExceptionListener(exception -> {
                LOG.error("Exception occured in JMS Broker. Message Details:{}", exception.toString());
                isAlive.set(false);
            });
            connection.setEventListener(connEvent -> {
                String eventCode = connEvent.getEventCode();
                String eventMessage = connEvent.getEventMessage();
                if (StringUtils.isNotBlank(eventCode)) {
                    if (eventCode.startsWith("E2") || eventCode.equals(ConnectionReconnectFailedEvent.CONNECTION_RECONNECT_FAILED)) {
                        LOG.error("JMS broker is DISCONNECTED.");
                        isAlive.set(false);
                    } else if (eventCode.equals(ConnectionReconnectedEvent.CONNECTION_RECONNECTED)) {
                        LOG.info("CONNECTED successfully to JMS broker.");
                        isAlive.set(true);
                    }
                }
                LOG.info("Received JMS notification event. EventCode={}, EventMessage={}. JMS Connection={}",
                        eventCode, eventMessage, isAlive() ? "Connected" : "Disconnected");
            });
            connection.start();
            Session session = connection.createSession(true, Session.SESSION_TRANSACTED);
            String queueName = getInJmsDestination().getQueueName();
            Queue queue = session.createQueue(queueName);
            MessageConsumer consumer = session.createConsumer(queue);
            consumer.setMessageListener(message -> {
                LOG.info("Processing JMS message {}, queuename:{}", message.toString(), queueName);
                onMessageArrive(session, message);
            });
            isAlive.set(true);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Parses the incoming jms message and verifies its fingerprint before building the payload object.
     *
     * @param message jms message with a text payload
     *
     * @return an object built from the incoming jms message
     */
    private T beforeReadingMessage(Message message) throws Exception {
        TextMessage textMessage = (TextMessage) message;
        ObjectMapper objectMapper = new ObjectMapper();
        JmsMessage jmsMessage = objectMapper.readValue(textMessage.getText(), JmsMessage.class);
        if (DigestUtils.sha512Hex(jmsMessage.getMessage()).equals(jmsMessage.getFingerPrint())) {
            return (T) objectMapper.readValue(jmsMessage.getMessage(), Generics.getTypeParameter(getClass()));
        } else {
            throw new JMSException("Invalid fingerprint of the jms message. Please make sure the jms message is not altered.");
        }
    }

    /**
     * Processes a jms message that has arrived.
     * <p>
     * Failed messages are moved to the error queue; the transacted session is committed in every case
     * and rolled back if the commit fails. A message that the error queue does not take is rolled back
     * before the commit, so it stays on the incoming queue.
     *
     * @param session jms session
     * @param message incoming message
     */
    private final void onMessageArrive(Session session, Message message) {
        try {
            try {
                T jmsObject = beforeReadingMessage(message);
                afterReadingMessage(jmsObject);
                consecutiveErrors.set(0);
            } catch (Exception e) {
                sendToErrorQueue(session, message, e);
                LOG.warn("Ignored: Exception while processing message: " + message.toString(), e);
                LOG.warn("Consecutive error count = {}, max = {}.", consecutiveErrors.incrementAndGet(), MAX_CONSECUTIVE_ERRORS);
                if (consecutiveErrors.get() % MAX_CONSECUTIVE_ERRORS == 0) {
                    notifyMaxConsecutiveErrorsReached(message, e);
                }
            }
        } finally {
            try {
                session.commit();
            } catch (JMSException e) {
                LOG.warn("Exception occured while commiting session. Message Details:" + message.toString(), e);
                rollbackLogException(session);
            }
        }
    }

    public boolean isAlive() {
        return isAlive.get();
    }

    public void shutdown() {
        isAlive.set(false);
        try {
            connection.close();
        } catch (JMSException e) {
            LOG.warn("Exception while closing JMS connection.", e);
        }
    }

    private void notifyMaxConsecutiveErrorsReached(Message message, Exception e) {
        LOG.info("Attempting to send mail.");
        StringBuilder sb = new StringBuilder();
        sb.append("Exception occured for the given JMS message. Please investigate.");
        sb.append(message.toString());
        sb.append(" Exception is: ");
        sb.append(ExceptionUtils.getStackTrace(e));
        String emailBody = sb.toString();
        errorNotifier.notifyAlert("Max consecutive errors reached: " + consecutiveErrors.get(), emailBody);
    }

    /**
     * Sends an alert about the failed message and then places it on the error queue,
     * even if sending the alert fails.
     */
    private void sendToErrorQueue(Session session, Message message, Exception e) {
        LOG.info("Attempting to send mail before placing message on error queue.");
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("Could not process a jms message from queue:" + getInJmsDestination().toString());
            sb.append(" Exception is: ");
            sb.append(e.toString());
            sb.append("\nThe message will be moved to the error queue.\n");
            sb.append("JMS Message:").append(message.toString());
            sb.append("\n\n");
            sb.append("Stack trace is:\n");
            sb.append(ExceptionUtils.getStackTrace(e));
            String emailMessage = sb.toString();
            errorNotifier.notifyAlert("Message placed on error queue.", emailMessage);
        } finally {
            sendToErrorQueue(session, message);
        }
    }

    private void sendToErrorQueue(Session session, Message message) {
        String errorQueue = getErrorQueueJmsDestination().getQueueName();
        Queue queue = null;
        MessageProducer producer = null;
        try {
            queue = session.createQueue(errorQueue);
            producer = session.createProducer(queue);
            LOG.info("Sending JMS message to error queue {}. Message: {}", errorQueue, message.toString());
            producer.send(message);
            LOG.info("JMS message id: '{}' successfully sent to error queue {}.", message.getJMSMessageID(), errorQueue);
        } catch (JMSException e) {
            LOG.warn("Exception while sending message to error queue.", e);
            rollbackLogException(session);
        } finally {
            if (producer != null) {
                try {
                    producer.close();
                    LOG.info("JMS producer closed.");
                } catch (JMSException e) {
                    LOG.warn("Exception while closing producer.", e);
                }
            }
        }
    }

    private static void rollbackLogException(Session session) {
        try {
            LOG.info("Rolling back session.");
            session.rollback();
        } catch (JMSException e) {
            LOG.warn("Exception while rolling back session.", e);
        }
    }
}
