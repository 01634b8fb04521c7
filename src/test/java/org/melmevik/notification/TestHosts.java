package org.melmevik.notification;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import javax.jms.Connection;
import javax.jms.Session;

import org.apache.commons.io.FileUtils;
import org.jboss.weld.environment.se.Weld;
import org.jboss.weld.environment.se.WeldContainer;
import org.melmevik.jms.common.utils.OpenMqTools;
import org.melmevik.notification.jms.JmsMessage;
import org.melmevik.notification.jms.outgoing.JmsCallbacks;

/**
 * Starts, once a JVM, the hosts that the tests and the example run against: the real OpenMQ
 * broker in a process of its own, a GreenMail SMTP server that the SMTP settings point at, and a
 * Weld SE container of the project's beans; all three stop when the JVM ends.
 */
public final class TestHosts {

    public static final GreenMail SMTP = new GreenMail(ServerSetupTest.SMTP);
    public static final WeldContainer CONTAINER;

    static {
        try {
            final Process broker = startBroker();
            SMTP.start();
            System.setProperty("system.smtp.properties.filepath", "test.smtp.properties");
            CONTAINER = new Weld().addBeanClass(EmailQueuePoller.class).initialize();
            // Weld shuts its container down by a shutdown hook of its own.
            Runtime.getRuntime().addShutdownHook(new Thread(() -> {
                broker.destroy();
                SMTP.stop();
            }));
        } catch (final Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private TestHosts() {
    }

    public static <T> T bean(final Class<T> type) {
        return CONTAINER.select(type).get();
    }

    /**
     * Waits up to a second for one message on the queue, as a caller of JmsCallbacks does.
     */
    public static JmsMessage receive(final String queueName) throws Exception {
        try (Connection connection = OpenMqTools.createConnection()) {
            connection.start();
            return JmsCallbacks.createMessageQueueReceiver(queueName).doInJmsSession(connection.createSession(false, Session.AUTO_ACKNOWLEDGE));
        }
    }

    /**
     * Runs the broker from this classpath, with the broker settings kept with the tests and an
     * empty store, and waits until it says that it is ready.
     */
    private static Process startBroker() throws Exception {
        final File varHome = new File("target/imqvar");
        FileUtils.deleteDirectory(varHome);
        varHome.mkdirs();
        final File log = new File(varHome, "broker.out");
        final Process broker = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "--add-exports", "java.base/sun.security.action=ALL-UNNAMED",
                "-Dimq.home=" + new File(TestHosts.class.getResource("/imq").toURI()),
                "-Dimq.varhome=" + varHome.getAbsolutePath(),
                "-cp", System.getProperty("java.class.path"),
                "com.sun.messaging.jmq.jmsserver.Broker")
                .redirectErrorStream(true).redirectOutput(log).start();
        for (int i = 0; i < 240 && broker.isAlive(); i++) {
            if (FileUtils.readFileToString(log, StandardCharsets.UTF_8).contains("ready.")) {
                return broker;
            }
            TimeUnit.MILLISECONDS.sleep(250);
        }
        broker.destroy();
        throw new IllegalStateException("The OpenMQ broker did not start; see " + log);
    }
}
