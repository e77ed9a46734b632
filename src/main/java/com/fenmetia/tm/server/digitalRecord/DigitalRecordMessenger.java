/*
 * Connects the server to an ActiveMQ broker. start opens one connection and one session, then
 * builds three non-persistent producers for command text, pushed files and attachments. send,
 * pushFile and pushAttachment tag each message with platform, center and card properties.
 * setMessageListener attaches a result consumer and a pull-file consumer, filtered on platform and
 * card, that share one listener stored per card serial number. The lookup methods walk every
 * stored listener to find observers, and start must finish before any other method touches the
 * shared session.
 */
package com.fenmetia.tm.server.digitalRecord;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.jms.BytesMessage;
import javax.jms.Connection;
import javax.jms.DeliveryMode;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageProducer;
import javax.jms.Session;
import javax.jms.TextMessage;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DigitalRecordMessenger {

    private final static Logger _cat = LoggerFactory.getLogger(DigitalRecordMessenger.class);

    private static MessageProducer producerForCommand;
    private static MessageProducer producerForPushFile;
    private static MessageProducer producerForAttachment;
    private static Session session;
    private static Connection connection;

    /**
     * Keyed by card serial number; a later put for the same card replaces the stored listener, and
     * nothing here closes the consumers bound to the old one.
     */
    private final static Map<String, DigitalRecordListener> digitalRecordListeners = Collections.synchronizedMap(new HashMap<String, DigitalRecordListener>());
    /**
     * Holds each card's result consumer and pull-file consumer, in that order; a repeat call for
     * the card overwrites the array without closing the earlier consumers.
     */
    private final static Map<String, MessageConsumer[]> messageConsumers = Collections
            .synchronizedMap(new HashMap<String, MessageConsumer[]>());

    /**
     * Both consumers deliver to one listener, so it receives result and pull-file messages for
     * this platform and card alike, for example with the selector platformId = 'P1' AND cardSN =
     * 'C9'.
     */
    public static void setMessageListener(String platformId, String cardSerialNumber, String docXResultQueue,
            String docXPullFileQueue) throws JMSException {
        // single quotes are doubled so the values stay string literals inside the selector
        String selector = String.format("platformId = '%s' AND cardSN = '%s'", escapeSelectorValue(platformId),
                escapeSelectorValue(cardSerialNumber));
        Destination dstForResult = session.createQueue(docXResultQueue);
        Destination dstForPullFile = session.createQueue(docXPullFileQueue);
        MessageConsumer consumerForResult = session.createConsumer(dstForResult, selector);
        MessageConsumer consumerForPullFile = session.createConsumer(dstForPullFile, selector);
        // set listener
        _cat.info("create new listener for {} with selector: {}", cardSerialNumber, selector);
        // The connection was already started in start, so messages can reach this listener as soon
        // as each setMessageListener call returns, even before it is stored in the maps.
        DigitalRecordListener listener = new DigitalRecordListener();
        consumerForResult.setMessageListener(listener);
        consumerForPullFile.setMessageListener(listener);
        setDigitalRecordListener(cardSerialNumber, listener);
        messageConsumers.put(cardSerialNumber, new MessageConsumer[] {consumerForResult, consumerForPullFile});
    }

    /**
     * Doubling quotes turns O'Brien into O''Brien, which the selector grammar reads back as
     * O'Brien; null passes through and String.format then writes the text null into the selector.
     */
    private static String escapeSelectorValue(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * A JMSException is logged and swallowed, so the caller cannot tell that start failed; fields
     * assigned before the failure keep their values and the rest stay null.
     */
    public static void start(String brokerURL, String docXCommandQueue, String docXPushFileQueue, String docXAttachmentQueue) {

        try {
            // Create a ConnectionFactory
            ActiveMQConnectionFactory connectionFactory = new ActiveMQConnectionFactory(brokerURL);
            // Create a Connection
            connection = connectionFactory.createConnection();
            // Delivery starts here, before any consumer exists, so consumers added later begin
            // receiving at once.
            connection.start();
            // Create a Session
            session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
            // For docX Command
            Destination dstForDocXCommand = session.createQueue(docXCommandQueue);
            // For docX Push File
            Destination dstForDocXPushFile = session.createQueue(docXPushFileQueue);
            // For docX Push File(Attachment)
            Destination dstForAttachment = session.createQueue(docXAttachmentQueue);
            // Create a MessageProducer from the Session to the Queue
            producerForCommand = session.createProducer(dstForDocXCommand);
            // Non-persistent messages are not written to the broker's store and can be lost if the
            // broker restarts.
            producerForCommand.setDeliveryMode(DeliveryMode.NON_PERSISTENT);

            producerForPushFile = session.createProducer(dstForDocXPushFile);
            producerForPushFile.setDeliveryMode(DeliveryMode.NON_PERSISTENT);

            producerForAttachment = session.createProducer(dstForAttachment);
            producerForAttachment.setDeliveryMode(DeliveryMode.NON_PERSISTENT);

        } catch (JMSException e) {
            _cat.error("fail to start activeMQ connection", e);
        }
    }

    /**
     * Closing the connection also closes its session, producers and consumers, but the static
     * fields and both maps keep those closed objects, so start must run again before further
     * sends.
     */
    public static void stop() {
        try {
            if (connection != null) {
                _cat.info("closing activeMQ connection...");
                connection.close();
            }
        } catch (JMSException e) {
            _cat.error("fail to close activeMQ connection", e);
        }
    }

    /**
     * The setMessageListener selectors filter on platformId and cardSN; centerCode is carried
     * along but nothing shown here filters on it.
     */
    public static void prepareMessage(Message message, String platformId, String centerCode,
            String cardSerialNumber) throws JMSException {

        message.setStringProperty("platformId", platformId);
        message.setStringProperty("centerCode", centerCode);
        message.setStringProperty("cardSN", cardSerialNumber);
    }

    /**
     * Send message
     * @param toSend
     * @throws JMSException 
     */
    public static void send(String toSend, String platformId, String centerCode, String cardSerialNumber) throws JMSException {
        TextMessage message = session.createTextMessage(toSend);
        prepareMessage(message, platformId, centerCode, cardSerialNumber);
        // Tell the producer to send the message
        _cat.info("Message to send:\n {}", toSend);
        producerForCommand.send(message);
    }

    public static void pushFile(File file, String platformId, String centerCode, String cardSerialNumber)
            throws JMSException, IOException {
        BytesMessage message = session.createBytesMessage();
        // transfer file content to byte[]
        byte[] content;
        // The whole file is read into memory first; try-with-resources closes the stream even when
        // reading fails, and a missing file throws before anything is sent.
        try (FileInputStream input = new FileInputStream(file)) {
            content = IOUtils.toByteArray(input);
        }
        // The message is new, so its body is exactly the file's bytes.
        message.writeBytes(content);
        prepareMessage(message, platformId, centerCode, cardSerialNumber);
        _cat.info("Len of BytesMessage to send: {}", content.length);
        producerForPushFile.send(message);
    }

    public static void pushAttachment(File file, String messageId, String platformId, String centerCode,
            String cardSerialNumber) throws JMSException, IOException {
        BytesMessage message = session.createBytesMessage();
        // transfer file content to byte[]
        byte[] content;
        try (FileInputStream input = new FileInputStream(file)) {
            content = IOUtils.toByteArray(input);
        }
        message.writeBytes(content);
        // fileName is only the last path segment; the receiver gets no directory.
        message.setStringProperty("messageId", messageId);
        message.setStringProperty("fileName", file.getName());
        prepareMessage(message, platformId, centerCode, cardSerialNumber);
        _cat.info("Len of BytesMessage to send(attachment): {}", content.length);
        producerForAttachment.send(message);
    }

    public static DigitalRecordListener getDigitalRecordListener(String cardSerialNumber) {
        return digitalRecordListeners.get(cardSerialNumber);
    }

    /**
     * Returns the first match in the order of the copied list, which follows HashMap order and is
     * not defined; returns null when no listener knows the session.
     */
    public static DigitalRecordObserver getDigitalRecordObserverByWebSocketSession(javax.websocket.Session session) {

        for (DigitalRecordListener listener : getAllDigitalRecordListener()) {
            DigitalRecordObserver observer = listener.getObserverByWebSocketSession(session);
            if (observer != null) {
                return observer;
            }
        }
        return null;
    }

    public static List<DigitalRecordListener> getAllDigitalRecordListener() {
        // Copying the values lets callers iterate without holding the synchronized map's lock and
        // without failing when another thread puts a listener meanwhile.
        return new ArrayList<DigitalRecordListener>(digitalRecordListeners.values());
    }

    public static void setDigitalRecordListener(String cardSerialNumber,
            DigitalRecordListener digitalRecordListener) {
        digitalRecordListeners.put(cardSerialNumber, digitalRecordListener);
    }

    /**
     * Throws NullPointerException when no listener is stored under the card number, that is, when
     * setMessageListener has not yet run for that card.
     */
    public static void setDigitalRecordObserver(DigitalRecordObserver observer) throws Exception {
        CACard card = observer.getCACard();
        digitalRecordListeners.get(card.getCardNum()).registerObserver(observer);
    }

    public static DigitalRecordObserver getDigitalRecordObserver(String cardSerialNumber) {
        DigitalRecordListener listener = digitalRecordListeners.get(cardSerialNumber);
        if (listener == null)
            return null;
        return listener.getObserverByCardSerialNumber(cardSerialNumber);
    }

    /**
     * Returns connected observers of this company and user; matches that are no longer connected
     * are removed from their listener instead of being returned.
     */
    public static List<DigitalRecordObserver> getDigitalRecordObservers(int companyKey, String userId) {

        List<DigitalRecordObserver> observers = new ArrayList<DigitalRecordObserver>();

        for (DigitalRecordListener listener : getAllDigitalRecordListener()) {
            for (DigitalRecordObserver observer : listener.getAllObserver()) {

                if (observer.getCompany().getCompanyKey() == companyKey &&
                        observer.getUser().getUserID().equals(userId)) {

                    if (observer.isConnected()) {
                        observers.add(observer);
                    } else {
                        listener.removeObserver(observer);
                    }
                }
            }
        }

        // The pattern must match the text of getExpireTime exactly, or parsing fails and the
        // fallback below applies.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        observers.sort((o1, o2) -> {

            // A null or unparseable expiry is treated as 0, the epoch, so such observers sort
            // after all others.
            long t1 = 0;
            try {
                t1 = df.parse(o1.getExpireTime()).getTime();
            } catch (Exception e) {
            }

            long t2 = 0;
            try {
                t2 = df.parse(o2.getExpireTime()).getTime();
            } catch (Exception e) {
            }

            // The arguments are swapped to sort descending: with t1 = 1000 and t2 = 5000 the
            // result is positive, so o2, the later expiry, comes first.
            return Long.compare(t2, t1);
        });
        return observers;
    }

    /**
     * Only connected observers of the matching domain and company get the new value; disconnected
     * ones are skipped and left registered, unlike in getDigitalRecordObservers.
     */
    public static void updateEnableExchangeGradingMechanism(String domainId, String companyId,
            String enableExchangeGradingMechanism) {
        for (DigitalRecordListener listener : getAllDigitalRecordListener()) {
            for (DigitalRecordObserver observer : listener.getAllObserver()) {
                if (observer.getCompany().getDomainId().equals(domainId) &&
                        observer.getCompany().getCompanyId().equals(companyId)) {
                    if (observer.isConnected())
                        observer.setEnableExchangeGradingMechanism(enableExchangeGradingMechanism);
                }

            }
        }
    }

	public static void removeObserverWebSocketConnection(javax.websocket.Session session) {
        try {
            // Every listener is checked, so close is called once per matching observer; the first
            // exception ends the loop and is only logged, so any later listeners are not visited.
            for (DigitalRecordListener listener : getAllDigitalRecordListener()) {
                DigitalRecordObserver observer = listener.getObserverByWebSocketSession(session);
                if (observer != null) {
                    // Clearing the observer's session first means later lookups by this websocket
                    // session no longer find it.
                    observer.setWebSocketSession(null);
                    session.close();
                    _cat.info("Close observer {} websocket session id === {}", observer.getUser().getUserKey(), session.getId());
                }
            }
        } catch (Exception e) {
            _cat.error("Remove observer websocket connection fail: ", e);
        }
    }

    public static boolean removeDigitalRecordObserver(DigitalRecordObserver digitalRecordObserver) {
        String domainId = digitalRecordObserver.getCompany().getDomainId();
        // Throws NullPointerException when no listener is stored under the observer's domain id.
        return digitalRecordListeners.get(domainId).removeObserver(digitalRecordObserver);
    }
}
