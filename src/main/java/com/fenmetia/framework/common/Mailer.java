/*
 * Sends HTML email over SMTP and builds iCalendar meeting invitations as text/calendar body parts.
 * The overloads that take no server settings read host, connection mode, port, credentials and the
 * send-partial flag from the Application singleton and forward to a full overload. Each full SMTP
 * overload starts a new thread that builds a Session with getSession and sets sender, recipients
 * and subject with prepareHeader. The thread then assembles the body, sends it and logs any
 * failure instead of passing it back. The calendar methods build an ical4j Calendar in
 * createMarsIcalendarInvitation or createIcalendarInvitation, serialise it to bytes and wrap it as
 * a body part. Shared state is the Application instance captured when the class loads and a static
 * map from image extension to MIME type.
 */
package com.fenmetia.framework.common;

import com.fenmetia.tm.app.AppConstants;
import com.fenmetia.tm.app.Application;
import com.fenmetia.tm.data.mail.MailAttributes;
import com.fenmetia.tm.data.mail.MailRecipientInfo;

import jakarta.activation.DataHandler;
import jakarta.activation.FileDataSource;
import jakarta.mail.Authenticator;
import jakarta.mail.Message;
import jakarta.mail.MessagingException;
import jakarta.mail.Multipart;
import jakarta.mail.PasswordAuthentication;
import jakarta.mail.Session;
import jakarta.mail.Transport;
import jakarta.mail.internet.AddressException;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;
import jakarta.mail.internet.MimeUtility;
import jakarta.mail.util.ByteArrayDataSource;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.sql.Timestamp;
import java.time.Duration;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;

import net.fortuna.ical4j.data.CalendarOutputter;
import net.fortuna.ical4j.model.Calendar;
import net.fortuna.ical4j.model.TimeZoneRegistry;
import net.fortuna.ical4j.model.TimeZoneRegistryFactory;
import net.fortuna.ical4j.model.component.VEvent;
import net.fortuna.ical4j.model.component.VTimeZone;
import net.fortuna.ical4j.model.property.Attendee;
import net.fortuna.ical4j.model.property.Description;
import net.fortuna.ical4j.model.property.Organizer;
import net.fortuna.ical4j.model.property.ProdId;
import net.fortuna.ical4j.model.property.immutable.ImmutableCalScale;
import net.fortuna.ical4j.model.property.immutable.ImmutableMethod;
import net.fortuna.ical4j.model.property.immutable.ImmutableVersion;
import net.fortuna.ical4j.util.CompatibilityHints;
import net.fortuna.ical4j.util.FixedUidGenerator;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Every member is static and there are no instance fields, so callers use the class directly
 * without creating an instance.
 */
public class Mailer {
    private final static Logger logger = LoggerFactory.getLogger(Mailer.class);

    /**
     * Zero acts as a sentinel: getSession replaces it with the default port of the chosen
     * connection mode, which is 25, 465 or 587.
     */
    public static final int SMTP_CONN_PORT_DEFAULT = 0;
    public static final int SMTP_CONN_PORT_REGULAR = 25;
    public static final int SMTP_CONN_PORT_SSL = 465;
    public static final int SMTP_CONN_PORT_STARTTLS = 587;

    /**
     * getSession picks its properties by this value; anything other than SSL or STARTTLS,
     * including null, takes the unencrypted branch.
     */
    public enum SMTP_CONN_MODE {Unencrypted, SSL, STARTTLS}

    /**
     * Fixed length of every event built by sendMarsOutlookNotification; it is public and not
     * final, so reassigning it changes the duration of later invitations.
     */
    public static Duration EVENT_DURATION_OF_MARS = Duration.ofHours(1);
    /**
     * Content type of the calendar body parts; its method=REQUEST parameter is kept in step with
     * the METHOD:REQUEST that both calendar builders set.
     */
    private static String DATA_SOURCE_TYPE = "text/calendar;method=REQUEST;charset=\"UTF-8\"";

    /**
     * Read once when the class loads. prepareHeader and makeIcsFile check it for null before
     * reading the sender setting, while the overloads without server settings read the SMTP
     * settings from it directly.
     */
    private static Application _app = Application.getInstance();

    /**
     * Used as the content type of every HTML body part and, in sendHtmlMail, also as the explicit
     * Content-Type header.
     */
    private static String EMAIL_MIME_CONTENT_TYPE = "text/html; charset=\"utf-8\"";
    /**
     * Charset used for the sender's personal name in prepareHeader.
     */
    private static String EMAIL_ADDR_ENCODE = AppConstants.FILE_ENCODE_UTF8;

    /**
     * Consulted only for the images map in sendHtmlMailWithEmbeddedAttachments, where a missing
     * extension falls back to image/png.
     */
    private static final HashMap<String, String> KNOWN_MIME_TYPES = new HashMap<>(9);

    static {
        // Image MIME types by upper-case file extension
        KNOWN_MIME_TYPES.put("PNG", "image/png");
        KNOWN_MIME_TYPES.put("JPG", "image/jpeg");
        KNOWN_MIME_TYPES.put("JPEG", "image/jpeg");
        KNOWN_MIME_TYPES.put("GIF", "image/gif");
        KNOWN_MIME_TYPES.put("TIF", "image/tiff");
        KNOWN_MIME_TYPES.put("TIFF", "image/tiff");
        KNOWN_MIME_TYPES.put("WEBP", "image/webp");
        KNOWN_MIME_TYPES.put("SVG", "image/svg+xml");
        KNOWN_MIME_TYPES.put("BMP", "image/bmp");
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////

    /*
     *  Making 'InternetAddress[]' from email id
     */
    private static InternetAddress[] makeAddresses(String data) throws AddressException {
        // A null list yields null rather than an empty array, so every caller checks for null
        // before adding recipients.
        if (data == null) return null;
        Vector<InternetAddress> v = new Vector<InternetAddress>();
        StringTokenizer st = new StringTokenizer(data, ",");
        while (st.hasMoreTokens()) {
            String id = st.nextToken().trim();
            if (id.length() != 0) {
                // An address that fails to parse throws AddressException, which abandons the whole
                // list instead of skipping that one entry.
                InternetAddress addr = new InternetAddress(id);
                v.add(addr);
            }
        }

        // A string made only of commas and spaces also reaches this point with no addresses and
        // returns null, the same as null input.
        if (v.size() == 0) return null;
        InternetAddress[] addrs = new InternetAddress[v.size()];
        for (int i = 0; i < v.size(); ++i) addrs[i] = v.get(i);
        return addrs;
    }

    /*
     *  Preparing email header
     */
    public static Message prepareHeader(Session session, String from, String fromPersonalName,
                                        MailRecipientInfo recipientInfo, String subject)
            throws IOException, AddressException, MessagingException {
        InternetAddress fromAddr = null;

        //replace from address with system email id if that setting is enabled
        if(_app != null && _app.isSystemEmailIdAsAllEmailSenderEnabled()) {
            from = _app.getSystemEmailID();
            // Clearing the personal name sends the code below down the single-argument
            // constructor, so the system id goes out without the caller's display name.
            fromPersonalName = "";
        }

        // With a personal name the address is built with EMAIL_ADDR_ENCODE, so a non-ASCII display
        // name is encoded for the header.
        if (!StringUtil.isBlank(fromPersonalName)) {
            fromAddr = new InternetAddress(from, fromPersonalName, EMAIL_ADDR_ENCODE);
        } else {
            fromAddr = new InternetAddress(from);
        }

        Message msg = new MimeMessage(session);
        // Each of TO, CC and BCC is added only when its string produced at least one address, so
        // any of them may be absent from the message.
        InternetAddress[] toAddrs = makeAddresses(recipientInfo.getAppendedTo());
        if (toAddrs != null) msg.addRecipients(Message.RecipientType.TO, toAddrs);

        InternetAddress[] ccAddrs = makeAddresses(recipientInfo.getAppendedCc());
        if (ccAddrs != null) msg.addRecipients(Message.RecipientType.CC, ccAddrs);

        InternetAddress[] bccAddrs = makeAddresses(recipientInfo.getAppendedBcc());
        if (bccAddrs != null) msg.addRecipients(Message.RecipientType.BCC, bccAddrs);

        msg.setFrom(fromAddr);
        // B-encoding in UTF-8 lets a subject with non-ASCII characters travel in a header;
        // encodeText returns a pure ASCII subject unchanged.
        msg.setSubject(MimeUtility.encodeText(subject, "utf-8", "B"));

        // The returned message has headers only; each caller sets its own body and sends it.
        return msg;
    }

    /**
     * Get email session object created with jakarta library. This session use the default smtp settings of the application.
     *
     * @return the Session object for carry email info
     */
    public static Session getSession() {
        // All values are read from Application on each call, so a settings change applies to the
        // next session created.
        return Mailer.getSession(_app.getSMTPHost(), _app.getSMTPConnMode(), _app.getSMTPPort(),
            _app.getSMTPUsername(), _app.getSMTPPassword(), _app.doesSMTPSendPartial());
    }

    /**
     * Get email session object created with jakarta library. It will used the passed in smtp server setting.
     *
     * @param smtpHost - The smtp server you want to connect to
     * @param smtpConnMode - The smtp server connection mode: Unencrypted, SSL, STARTTLS
     * @param smtpPort - The smtp server connection port you want to connect to, = 0 means the default port of the connection mode
     * @param smtpUsername - The smtp server authentication username
     * @param smtpUserPassword - The smtp server authentication password
     * @param doesSMTPSendPartial - Set as "mail.smtp.sendpartial" property, Will send email even if failed in sending to some address
     *
     * @return the Session object for carry email info
     */
    public static Session getSession(String smtpHost, SMTP_CONN_MODE smtpConnMode, int smtpPort,
                                     final String smtpUsername, final String smtpUserPassword,
                                     boolean doesSMTPSendPartial) {
        // The password appears only as asterisks here, and it is held only by the Authenticator
        // and never put into the Properties, so the debug log below does not carry it.
        String logPrefix = String.format("getSession(smtpHost=[%s], smtpConnMode=[%s], smtpPort=[%s], smtpUsername=[%s], smtpUserPassword=[%s])",
                smtpHost, smtpConnMode, smtpPort, smtpUsername, "*****");

        Properties props = new Properties();
        props.put("mail.smtp.host", smtpHost);

        // Port defaulting example: STARTTLS with port 0 gives 587, while STARTTLS with port 2525
        // keeps 2525. The same pattern gives 465 for SSL and 25 for unencrypted.
        if(smtpConnMode == SMTP_CONN_MODE.STARTTLS) {
            smtpPort = (smtpPort == 0) ? Mailer.SMTP_CONN_PORT_STARTTLS : smtpPort;
            // Starts on a plain connection and upgrades it with the STARTTLS command.
            props.put("mail.smtp.starttls.enable", "true");
        } else
        if (smtpConnMode == SMTP_CONN_MODE.SSL) {
            smtpPort = (smtpPort == 0) ? Mailer.SMTP_CONN_PORT_SSL : smtpPort;
            // The SSL socket factory is bound to the same resolved port, so TLS starts from the
            // first byte on that port.
            props.put("mail.smtp.socketFactory.port", "" + smtpPort);
            props.put("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
        } else { //SMTP_CONN_MODE.Unencrypted
            smtpPort = (smtpPort == 0) ? Mailer.SMTP_CONN_PORT_REGULAR : smtpPort;
        }

        // Set after the branch so it carries the resolved port, e.g. 587 rather than 0 for
        // STARTTLS with the default.
        props.put("mail.smtp.port", "" + smtpPort);

        final Authenticator authenticator;
        // A null or blank username means no authentication: mail.smtp.auth stays unset and the
        // session gets no authenticator.
        if (smtpUsername == null || smtpUsername.isBlank()) {
            authenticator = null;
        } else { //needs to do authentication
            props.put("mail.smtp.auth", "true");

            authenticator = new Authenticator() {
                //override the getPasswordAuthentication method
                protected PasswordAuthentication getPasswordAuthentication() {
                    // Username and password are trimmed when the server asks for them; a null
                    // password is sent as an empty string.
                    return new PasswordAuthentication(smtpUsername.trim(), (smtpUserPassword == null) ? "" : smtpUserPassword.trim());
                }
            };
        }

        // When on, a message with some rejected recipients is still delivered to the accepted ones
        // instead of failing as a whole.
        if (doesSMTPSendPartial) {
            props.setProperty("mail.smtp.sendpartial", "true");
        }

        logger.debug(logPrefix + "\nProperties is " + props + "\nauthenticator is " + authenticator);
        // A new session is created for each call, so the host, port, mode and credentials passed
        // here are the ones used.
        Session session = Session.getInstance(props, authenticator);

        return session;
    }

    /**
     * Returns as soon as the send thread has started; the application's SMTP settings are read
     * now, on the caller's thread.
     */
    public static void sendHtmlMail(String from, String fromPersonalName, MailRecipientInfo recipientInfo,
                                    String subject, String message) throws IOException, MessagingException {
        sendHtmlMail(_app.getSMTPHost(), _app.getSMTPConnMode(), _app.getSMTPPort(),
            _app.getSMTPUsername(), _app.getSMTPPassword(), _app.doesSMTPSendPartial(),
            from, fromPersonalName, recipientInfo, subject, message);
    }

    public static void sendHtmlMail(String smtp_host, SMTP_CONN_MODE smtpConnMode, int smtpPort,
                                     final String smtpUsername, final String smtpUserPassword,
                                     boolean doesSMTPSendPartial, String from, String fromPersonalName,
                                    MailRecipientInfo recipientInfo, String subject, String message)
                                    throws IOException, MessagingException {
        // The work runs on a new thread, so this method returns before the mail is sent and a send
        // failure never reaches the caller; it only goes to the log.
        new Thread(() -> {
            try {
                Session session = Mailer.getSession(smtp_host, smtpConnMode, smtpPort, smtpUsername,
                    smtpUserPassword, doesSMTPSendPartial);

                Message msg = prepareHeader(session, from, fromPersonalName, recipientInfo, subject);
                // The whole body is the HTML string, with no plain-text alternative part.
                msg.setContent(message, EMAIL_MIME_CONTENT_TYPE);
                msg.setHeader("Content-Type", EMAIL_MIME_CONTENT_TYPE);
                msg.setHeader("Content-Transfer-Encoding", "quoted-printable");

                // Connecting explicitly uses the host, port and authenticator from this session;
                // close sits in finally so the connection is released even when sending fails.
                Transport t = session.getTransport("smtp");
                try {
                    t.connect();
                    t.sendMessage(msg, msg.getAllRecipients());
                } finally {
                    t.close();
                }

            } catch (Exception e) {
                logger.error("Exception happened", e);
            }
        }).start();
    }

    public static void sendHtmlMailWithAttachments(String from, String fromPersonalName,
                                                   MailRecipientInfo recipientInfo, String subject, String message,
                                                   Vector<File> attach)
                                                   throws IOException, MessagingException {
        sendHtmlMailWithAttachments(_app.getSMTPHost(), _app.getSMTPConnMode(), _app.getSMTPPort(),
                _app.getSMTPUsername(), _app.getSMTPPassword(), _app.doesSMTPSendPartial(),
                from, fromPersonalName, recipientInfo, subject, message, attach);
    }

    /**
     * The body is a multipart: the HTML part first, then one part per file in the order of attach.
     */
    public static void sendHtmlMailWithAttachments(String smtp_host, SMTP_CONN_MODE smtpConnMode, int smtpPort,
                                                   final String smtpUsername, final String smtpUserPassword,
                                                   boolean doesSMTPSendPartial, String from, String fromPersonalName,
                                                   MailRecipientInfo recipientInfo, String subject, String message,
                                                   Vector<File> attach)
                                                   throws IOException, MessagingException {
        new Thread(() -> {
            try {
                Session session = Mailer.getSession(smtp_host, smtpConnMode, smtpPort, smtpUsername,
                        smtpUserPassword, doesSMTPSendPartial);

                Message msg = prepareHeader(session, from, fromPersonalName, recipientInfo, subject);

                // MimeMultipart defaults to the mixed subtype, so the HTML and the files are
                // separate parts in order.
                MimeMultipart mp = new MimeMultipart();

                MimeBodyPart text = new MimeBodyPart();
                // Marks the HTML as the displayed body, apart from the attachment parts that
                // follow.
                text.setDisposition("inline");
                text.setContent(message, EMAIL_MIME_CONTENT_TYPE);
                mp.addBodyPart(text);

                // An empty vector sends just the HTML part inside the multipart.
                int len = attach.size();

                for (int i = 0; i < len; ++i) {
                    MimeBodyPart f = new MimeBodyPart();

                    File file = attach.elementAt(i);
                    // The file contents are read when the message is written out, so a missing
                    // file shows up as an exception in the log rather than here.
                    FileDataSource fd = new FileDataSource(file);
                    DataHandler dh = new DataHandler(fd);
                    String fileName = file.getName();
                    // The file's own name is used unencoded as the attachment name.
                    f.setFileName(fileName);
                    f.setDisposition("attachment");
                    f.setDescription("Attached file: " + fileName);
                    f.setDataHandler(dh);

                    mp.addBodyPart(f);
                }

                // Setting the multipart replaces any earlier content and makes the message
                // multipart.
                msg.setContent(mp);

                Transport t = session.getTransport("smtp");
                t.connect();
                t.sendMessage(msg, msg.getAllRecipients());
                t.close();

            } catch (Exception e) {
                logger.error("Exception happened", e);
            }
        }).start();
    }

    /**
     * Uses the application's SMTP settings; postProcess runs on the send thread once the attempt
     * ends.
     */
    public static void sendHtmlMailWithEmbeddedAttachments(String from, String fromPersonalName,
                                                           MailRecipientInfo recipientInfo, String subject, String message,
                                                           Vector<File> attach, Map<String, String> fileNameMap,
                                                           Map<String, File> signatures,
                                                           Map<String, File> images, Map<String, String> inlineImages,
                                                           Runnable postProcess)
                                                           throws IOException, MessagingException {
        sendHtmlMailWithEmbeddedAttachments(_app.getSMTPHost(), _app.getSMTPConnMode(), _app.getSMTPPort(),
            _app.getSMTPUsername(), _app.getSMTPPassword(), _app.doesSMTPSendPartial(), from, fromPersonalName,
            recipientInfo, subject, message, attach, fileNameMap,
            signatures, images, inlineImages, postProcess);
    }

    /**
     * Builds one multipart in a fixed order: HTML body, attach files, signatures, images, then
     * inlineImages. Keys of the last three maps become Content-IDs the HTML can reference as
     * cid:key.
     */
    public static void sendHtmlMailWithEmbeddedAttachments(String smtp_host, SMTP_CONN_MODE smtpConnMode, int smtpPort,
                                                           String smtpUsername, String smtpUserPassword,
                                                           boolean doesSMTPSendPartial, String from, String fromPersonalName,
                                                           MailRecipientInfo recipientInfo, String subject, String message,
                                                           Vector<File> attach, Map<String, String> fileNameMap,
                                                           Map<String, File> signatures,
                                                           Map<String, File> images, Map<String, String> inlineImages,
                                                           Runnable postProcess)
                                                           throws IOException, MessagingException {
        new Thread(() -> {
            try {
                Session session = Mailer.getSession(smtp_host, smtpConnMode, smtpPort, smtpUsername,
                      smtpUserPassword, doesSMTPSendPartial);

                Message msg = prepareHeader(session, from, fromPersonalName, recipientInfo, subject);

                MimeMultipart mp = new MimeMultipart();

                MimeBodyPart text = new MimeBodyPart();
                text.setDisposition("inline");
                text.setContent(message, EMAIL_MIME_CONTENT_TYPE);
                // Quoted-printable is declared on the HTML part only; the other parts keep their
                // default encoding.
                text.setHeader("Content-Transfer-Encoding", "quoted-printable");
                mp.addBodyPart(text);

                for (int i = 0; i < attach.size(); ++i) {
                    MimeBodyPart mimeBodyPart = new MimeBodyPart();

                    File file = attach.elementAt(i);
                    FileDataSource fileDataSource = new FileDataSource(file);
                    DataHandler dataHandler = new DataHandler(fileDataSource);
                    String fileName = file.getName();

                    // fileNameMap is keyed by the on-disk name: a stored "a1b2.tmp" mapped to
                    // "Report.pdf" is sent as Report.pdf, and unmapped names pass through
                    // unchanged.
                    if (fileNameMap != null && fileNameMap.containsKey(fileName)) {
                        fileName = fileNameMap.get(fileName);
                    }

                    // The final name is B-encoded in UTF-8 so non-ASCII names survive in the MIME
                    // header; the description below carries the encoded form too.
                    fileName = MimeUtility.encodeText(fileName, "utf-8", "B");
                    mimeBodyPart.setFileName(fileName);
                    mimeBodyPart.setDescription("Attached file: " + fileName);
                    mimeBodyPart.setDataHandler(dataHandler);
                    mp.addBodyPart(mimeBodyPart);
                }

                // Each signature gets Content-ID <hash> and a fixed image/png type, whatever its
                // file extension.
                for (String hash : signatures.keySet()) {
                    File file = signatures.get(hash);

                    MimeBodyPart mimeBodyPart = new MimeBodyPart();
                    FileDataSource fileDataSource = new FileDataSource(file);
                    DataHandler dataHandler = new DataHandler(fileDataSource);
                    String fileName = file.getName();
                    fileName = MimeUtility.encodeText(fileName, "utf-8", "B");
                    mimeBodyPart.setFileName(fileName);
                    mimeBodyPart.setDataHandler(dataHandler);
                    mimeBodyPart.setHeader("Content-ID", "<" + hash + ">");
                    mimeBodyPart.setHeader("Content-Type", "image/png");

                    mp.addBodyPart(mimeBodyPart);
                }

                // Handled like signatures, except that the Content-Type follows the file extension
                // through KNOWN_MIME_TYPES.
                for (String fileIndex : images.keySet()) {
                    File file = images.get(fileIndex);
                    MimeBodyPart mimeBodyPart = new MimeBodyPart();

                    FileDataSource fileDataSource = new FileDataSource(file);
                    DataHandler dataHandler = new DataHandler(fileDataSource);
                    String fileName = file.getName();
                    // Takes the piece after the last dot. "logo.v2.jpg" gives "JPG". A name with
                    // no dot uses the whole name, which falls back to image/png.
                    String extension = fileName.substring(fileName.lastIndexOf('.') + 1).toUpperCase();
                    // The extension was taken from the raw name before this encoding, so encoding
                    // does not affect the MIME type chosen.
                    fileName = MimeUtility.encodeText(fileName, "utf-8", "B");
                    mimeBodyPart.setFileName(fileName);
                    mimeBodyPart.setDataHandler(dataHandler);
                    mimeBodyPart.setHeader("Content-ID", "<" + fileIndex + ">");

                    // Unknown extensions, e.g. "scan.heic" giving "HEIC", fall back to image/png.
                    String mimeType = KNOWN_MIME_TYPES.get(extension);
                    if (mimeType == null) {
                        mimeType = "image/png";
                    }

                    mimeBodyPart.setHeader("Content-Type", mimeType);

                    mp.addBodyPart(mimeBodyPart);
                }

                // Values are data URLs. For "data:image/png;base64,AAAA" the payload is the piece
                // after the last comma, the meta is "data:image/png;base64", and the media type
                // between ':' and ';' is image/png.
                for (String hash : inlineImages.keySet()) {
                    String[] content = inlineImages.get(hash).split(",");
                    String data = content[content.length - 1];
                    String meta = content[0];
                    // A meta piece without ';' makes indexOf return -1 and substring throw, which
                    // ends this send attempt in the catch below.
                    String mediaType = meta.substring(meta.indexOf(':') + 1, meta.indexOf(';'));

                    // Invalid Base64 throws IllegalArgumentException, which is also caught and
                    // logged, so the mail is not sent.
                    byte[] dataBytes = Base64.getDecoder().decode(data);
                    ByteArrayDataSource source = new ByteArrayDataSource(dataBytes, mediaType);
                    DataHandler handler = new DataHandler(source);
                    MimeBodyPart mimeBodyPart = new MimeBodyPart();

                    // These parts carry no file name, only the Content-ID that the HTML refers to.
                    mimeBodyPart.setDataHandler(handler);
                    mimeBodyPart.setHeader("Content-ID", "<" + hash + ">");
                    mp.addBodyPart(mimeBodyPart);
                }

                msg.setContent(mp);

                Transport t = session.getTransport("smtp");
                try {
                    t.connect();
                    t.sendMessage(msg, msg.getAllRecipients());
                } finally {
                    t.close();
                }
            } catch (Exception e) {
                logger.error("Exception happened", e);
            } finally {
                // Runs after success and after failure alike, on the send thread, so follow-up
                // work runs once the attempt ends either way.
                postProcess.run();
            }
        }).start();
    }

    public static void sendProjectDocumentHtmlEmailWithAttachments(String from, String fromPersonalName,
                                                                   MailRecipientInfo recipientInfo,
                                                                   String subject, String message, Vector<File> attach,
                                                                   Map<String, String> fileNameMap)
                                                                   throws IOException, AddressException, MessagingException {
        // Passes an empty Runnable so the full overload's finally block has something to run.
        sendProjectDocumentHtmlEmailWithAttachments(_app.getSMTPHost(), _app.getSMTPConnMode(), _app.getSMTPPort(),
              _app.getSMTPUsername(), _app.getSMTPPassword(), _app.doesSMTPSendPartial(), from, fromPersonalName,
            recipientInfo, subject, message, attach, fileNameMap, () -> {
            });
    }

    public static void sendProjectDocumentHtmlEmailWithAttachments(String from, String fromPersonalName,
                                                                   MailRecipientInfo recipientInfo,
                                                                   String subject, String message, Vector<File> attach,
                                                                   Map<String, String> fileNameMap, Runnable postProcess)
                                                       throws IOException, AddressException, MessagingException {
        sendProjectDocumentHtmlEmailWithAttachments(_app.getSMTPHost(), _app.getSMTPConnMode(), _app.getSMTPPort(),
            _app.getSMTPUsername(), _app.getSMTPPassword(), _app.doesSMTPSendPartial(), from, fromPersonalName,
            recipientInfo, subject, message, attach, fileNameMap, postProcess);
    }

    /**
     * Works like sendHtmlMailWithAttachments, but attachment names can be remapped through
     * fileNameMap and postProcess runs when the attempt ends.
     */
    public static void sendProjectDocumentHtmlEmailWithAttachments(String smtp_host, SMTP_CONN_MODE smtpConnMode, int smtpPort,
                                                                   String smtpUsername, String smtpUserPassword,
                                                                   boolean doesSMTPSendPartial, String from, String fromPersonalName,
                                                                   MailRecipientInfo recipientInfo, String subject,
                                                                   String message, Vector<File> attach, Map<String, String> fileNameMap,
                                                                   Runnable postProcess)
                                                                  throws IOException, AddressException, MessagingException {
        new Thread(() -> {
            try {
                Session session = Mailer.getSession(smtp_host, smtpConnMode, smtpPort, smtpUsername,
                        smtpUserPassword, doesSMTPSendPartial);

                Message msg = prepareHeader(session, from, fromPersonalName, recipientInfo, subject);
                MimeMultipart mp = new MimeMultipart();

                MimeBodyPart text = new MimeBodyPart();
                text.setDisposition("inline");
                text.setContent(message, EMAIL_MIME_CONTENT_TYPE);
                text.setHeader("Content-Transfer-Encoding", "quoted-printable");
                mp.addBodyPart(text);

                int len = attach.size();

                for (int i = 0; i < len; ++i) {
                    MimeBodyPart mimeBodyPart = new MimeBodyPart();
                    File file = attach.elementAt(i);
                    FileDataSource fileDataSource = new FileDataSource(file);
                    DataHandler dataHandler = new DataHandler(fileDataSource);
                    String fileName = file.getName();

                    if (fileNameMap != null && fileNameMap.containsKey(fileName)) {
                        fileName = fileNameMap.get(fileName);
                    }
                    // The mapped name is set as is, without the B-encoding the embedded-attachment
                    // method applies.
                    mimeBodyPart.setFileName(fileName);
                    mimeBodyPart.setDescription("Attached file: " + fileName);
                    mimeBodyPart.setDataHandler(dataHandler);
                    mp.addBodyPart(mimeBodyPart);
                }

                msg.setContent(mp);
                Transport t = session.getTransport("smtp");
                t.connect();
                t.sendMessage(msg, msg.getAllRecipients());
                t.close();
            } catch (Exception e) {
                logger.error("Exception happened", e);
            } finally {
                // Runs whether or not the send succeeded.
                postProcess.run();
            }
        }).start();
    }

    public static void sendMail(MailRecipientInfo recipientInfo, MailAttributes mailAttributes)
                                throws IOException, AddressException, MessagingException  {
        sendMail(_app.getSMTPHost(), _app.getSMTPConnMode(), _app.getSMTPPort(), _app.getSMTPUsername(),
                _app.getSMTPPassword(), _app.doesSMTPSendPartial(), recipientInfo, mailAttributes);

    }

    /**
     * Sender, display name, subject, HTML and extra parts all come from mailAttributes; only the
     * recipients come from recipientInfo.
     */
    public static void sendMail(String smtp_host, SMTP_CONN_MODE smtpConnMode, int smtpPort, String smtpUsername,
                                String smtpUserPassword, boolean doesSMTPSendPartial,
                                MailRecipientInfo recipientInfo, MailAttributes mailAttributes)
            throws IOException, AddressException, MessagingException {
        new Thread(() -> {
            try {
                Session session = Mailer.getSession(smtp_host, smtpConnMode, smtpPort, smtpUsername,
                        smtpUserPassword, doesSMTPSendPartial);
                Message msg = prepareHeader(session,
                        mailAttributes.getFromEmailAddress(),
                        mailAttributes.getFromName(),
                        recipientInfo,
                        mailAttributes.getSubject());

                MimeMultipart mp = new MimeMultipart();

                MimeBodyPart text = new MimeBodyPart();
                text.setDisposition("inline");
                text.setContent(mailAttributes.getHtmlContent(), EMAIL_MIME_CONTENT_TYPE);
                text.setHeader("Content-Transfer-Encoding", "quoted-printable");
                mp.addBodyPart(text);

                // The calendar part is added only when isOutlook() is true, right after the HTML
                // body and before any attachments.
                if (mailAttributes.isOutlook()) {
                    mp.addBodyPart(mailAttributes.getIcsAttachment());
                }

                // Attachments arrive as finished body parts and are appended unchanged, in the
                // order given.
                if (mailAttributes.hasAttachments()) {
                    for (MimeBodyPart attachment : mailAttributes.getAttachment()) {
                        mp.addBodyPart(attachment);
                    }
                }

                msg.setContent(mp);
                Transport t = session.getTransport("smtp");
                try {
                    t.connect();
                    t.sendMessage(msg, msg.getAllRecipients());
                } finally {
                    t.close();
                }
            } catch (Exception e) {
                // Logs with the exception's own message, where the other send methods use fixed
                // text.
                logger.error(e.getMessage(), e);
            }
        }).start();
    }

    /**
     * Replaces the whole content of the given message with a multipart that holds only the
     * invitation, then sends it.
     */
    public static void sendMarsOutlookNotification(MimeMessage mimeMessage, String systemMailId,
                                                   Timestamp eventStartTimestamp, String eventDescription, String eventTitle, TimeZone tz)
            throws Exception {
        // Returns at once; errors from building or sending stay on the new thread and go to the
        // log.
        new Thread(() -> {
            try {
                Multipart multipart = new MimeMultipart();

                // systemMailId becomes the organizer unless makeIcsFile swaps in the configured
                // system id; the event lasts EVENT_DURATION_OF_MARS.
                MimeBodyPart iCalAttachment = makeIcsFile(systemMailId, eventStartTimestamp,
                        EVENT_DURATION_OF_MARS, eventDescription, eventTitle, tz);
                multipart.addBodyPart(iCalAttachment);
                mimeMessage.setContent(multipart);
                // Transport.send uses the session the MimeMessage was created with, so the server
                // settings come from the caller and not from getSession.
                Transport.send(mimeMessage);
            } catch (Exception e) {
                logger.error(e.getMessage(), e);
            }
        }).start();
    }

    /**
     * Builds a text/calendar body part for the event. If building fails, the error is logged and
     * rethrown. The sender is replaced by the system email id when
     * that setting is on, matching prepareHeader.
     */
    public static MimeBodyPart makeIcsFile(String mailFrom, Timestamp eventStartTimestamp, Duration duration,
                                           String eventDescription, String eventTitle, TimeZone tz) throws Exception {
        ByteArrayInputStream bos = null;
        MimeBodyPart iCalAttachment = new MimeBodyPart();

        if(_app != null && _app.isSystemEmailIdAsAllEmailSenderEnabled()) {
            mailFrom = _app.getSystemEmailID();
        }
        try {
            // The instant is kept and expressed in the JVM's default zone; tz is used separately
            // to pick the calendar's time zone component.
            ZonedDateTime startDateTime = eventStartTimestamp.toInstant()
                    .atZone(ZoneId.systemDefault());
            byte[] invite = createMarsIcalendarInvitation(eventTitle, startDateTime, duration, eventDescription,
                    tz, mailFrom);
            bos = new ByteArrayInputStream(invite);
            // ByteArrayDataSource reads the whole stream here, so closing the stream in finally
            // does not affect the attachment.
            DataHandler dh = new DataHandler(new ByteArrayDataSource(bos,
                    DATA_SOURCE_TYPE));
            iCalAttachment.setDataHandler(dh);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            // Rethrown so the thread in sendMarsOutlookNotification stops before sending and logs
            // the error a second time.
            throw e;
        } finally {
            IOUtils.closeQuietly(bos);
        }

        return iCalAttachment;
    }

    /**
     * Like sendMarsOutlookNotification, but with an explicit start and optional end date, no
     * system-id swap for the organizer, and the body part built inline instead of through
     * makeIcsFile.
     */
    public static void sendProjOutlookNotification(MimeMessage mimeMessage, String systemMailId,
                                                   Date eventStartDate, Date eventEndDate, String eventDescription, String eventTitle,
                                                   TimeZone tz) throws Exception {
        new Thread(() -> {
            // Declared outside the try so the finally block can close it whichever step fails.
            ByteArrayInputStream bos = null;
            try {
                Multipart multipart = new MimeMultipart();
                MimeBodyPart iCalAttachment = new MimeBodyPart();
                // A null end date gives an event with only a start.
                byte[] invitation = createIcalendarInvitation(eventTitle, eventStartDate, eventEndDate, eventDescription, tz,
                        systemMailId);
                bos = new ByteArrayInputStream(invitation);
                DataHandler dataHandler = new DataHandler(new ByteArrayDataSource(bos, DATA_SOURCE_TYPE));
                iCalAttachment.setDataHandler(dataHandler);
                multipart.addBodyPart(iCalAttachment);
                mimeMessage.setContent(multipart);
                Transport.send(mimeMessage);
            } catch (Exception e) {
                logger.error(e.getMessage(), e);
            } finally {
                IOUtils.closeQuietly(bos);
            }
        }).start();
    }

    private static byte[] createMarsIcalendarInvitation(String eventSummary, ZonedDateTime eventStartDateTime,
                                                        Duration duration,
                                                        String eventDescription, TimeZone tz, String organizerEmailId)
            throws Exception {
        // Resolve the time zone, falling back to the system default
        TimeZoneRegistry registry = TimeZoneRegistryFactory.getInstance().createRegistry();
        // The id is trimmed before lookup; an id the registry does not know returns null and falls
        // back to the JVM's default zone.
        net.fortuna.ical4j.model.TimeZone timeZone = registry.getTimeZone(tz.getID().trim());
        if(timeZone == null) {
            timeZone = registry.getTimeZone(TimeZone.getDefault().getID());
        }
        // This VTIMEZONE is added to the calendar below, and its TZID is attached to the event.
        VTimeZone vtz = timeZone.getVTimeZone();

        // Sets a process-wide ical4j hint, so it also applies to any later calendar handling in
        // the same JVM.
        CompatibilityHints.setHintEnabled("ical4j.compatibility.outlook", true);

        // Create the event
        VEvent event = new VEvent(eventStartDateTime, duration, eventSummary);
        // adding timezone info
        event.add(vtz.getTimeZoneId().get());
        event.add(new Description(eventDescription));
        event.add(new Attendee());
        // Adding organizer email
        event.add(new Organizer("MAILTO:" + organizerEmailId));
        // add UID
        event.add(new FixedUidGenerator("marsCalendarEventUID").generateUid());

        // The VTIMEZONE resolved above goes into the calendar so the TZID set on the event has a
        // matching definition.
        Calendar cal = new Calendar();
        // add timezone info to calendar
        cal.add(vtz);
        cal.add(new ProdId("-//Example//iCal4j 1.0//EN"));
        cal.add(ImmutableVersion.VERSION_2_0);
        cal.add(ImmutableCalScale.GREGORIAN);
        // METHOD:REQUEST matches the method parameter in DATA_SOURCE_TYPE.
        cal.add(ImmutableMethod.REQUEST);
        cal.add(event);
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        try {
            // Output the calendar
            CalendarOutputter o = new CalendarOutputter();
            // Serialises the calendar as iCalendar text into the byte buffer.
            o.output(cal, bout);
        } finally {
            // Closing a ByteArrayOutputStream keeps its buffer, so toByteArray below still returns
            // the written bytes.
            IOUtils.closeQuietly(bout);
        }
        return bout.toByteArray();
    }

    /**
     * Same layout as createMarsIcalendarInvitation, except that the event is bounded by dates, no
     * TZID property is added to the event, and the UID generator is given a different string.
     */
    private static byte[] createIcalendarInvitation(String eventSummary, Date eventStartDate, Date eventEndDate,
                                                    String eventDescription, TimeZone tz, String organizerEmailId)
            throws Exception {
        // Resolve the time zone, falling back to the system default
        TimeZoneRegistry registry = TimeZoneRegistryFactory.getInstance
                ().createRegistry();
        net.fortuna.ical4j.model.TimeZone timeZone = registry.getTimeZone(tz.getID()
                .trim());
        if(timeZone == null) {
            timeZone = registry.getTimeZone(TimeZone.getDefault().getID());
        }
        VTimeZone vtz = timeZone.getVTimeZone();

        CompatibilityHints.setHintEnabled("ical4j.compatibility.outlook", true);

        // Create the event
        VEvent event = null;

        // With an end date the event gets DTSTART and DTEND; without one, only DTSTART. Both dates
        // are placed in the JVM default zone, as in makeIcsFile.
        if (eventEndDate != null) {
            event = new VEvent(eventStartDate.toInstant().atZone(ZoneId.systemDefault()),
                    eventEndDate.toInstant().atZone(ZoneId.systemDefault()), eventSummary);
        } else {
            event = new VEvent(eventStartDate.toInstant().atZone(ZoneId.systemDefault()), eventSummary);
        }

        event.add(new Description(eventDescription));

        // add UID
        event.add(new FixedUidGenerator("projectCalendarEventUID").generateUid());
        // Adds an Attendee with no address value, as the other builder does.
        event.add(new Attendee());
        // Adding organizer email
        event.add(new Organizer("MAILTO:" + organizerEmailId));
        Calendar cal = new Calendar();
        cal.getComponents().add(vtz);

        cal.add(new ProdId("-//Example//iCal4j 1.0//EN"));
        cal.add(ImmutableVersion.VERSION_2_0);
        cal.add(ImmutableCalScale.GREGORIAN);
        cal.add(ImmutableMethod.REQUEST);
        cal.getComponents().add(event);
        ByteArrayOutputStream bout = new ByteArrayOutputStream();

        try {
            // Output the calendar
            CalendarOutputter o = new CalendarOutputter();
            o.output(cal, bout);
        } finally {
            IOUtils.closeQuietly(bout);
        }

        return bout.toByteArray();
    }

    ////////////////////////////////////////////////////////////////////////

    /*
     *  manual test routine
     */
    public static void main(String[] args) {
        // Parses a comma list with stray spaces and prints each address, which shows the trimming
        // done by makeAddresses.
        try {
            InternetAddress[] addrs = makeAddresses("user.one@mail.example , user.two@mail.example, user.three@mail.example ");
            for(int i = 0; i < addrs.length; ++i) {
                System.out.println("addr[" + i + "] is " + addrs[i].toString());
            }
        } catch (AddressException e) {
            e.printStackTrace();
        }

        String smtpHost = "smtp.mailhost.example";
        SMTP_CONN_MODE smtpConnMode = SMTP_CONN_MODE.STARTTLS;
        // Zero lets getSession pick 587 for STARTTLS.
        int smtpPort = SMTP_CONN_PORT_DEFAULT;
        String from = "sender@sender.example";
        String fromPersonalName = "Administrator";
        String smtpUsername = "smtp-user";
        String smtpUserPassword = "<SMTP_PASSWORD>";
        boolean doesSMTPSendPartial = false;

        String to = "user.one@mail.example, user.two@mail.example";
        String cc = "user.one@mail.example, user.two@mail.example";
        String bcc = "user.one@mail.example, user.two@mail.example";

        // Optional arguments override, in order, the SMTP host, the sender and the TO list; CC and
        // BCC stay fixed.
        if (args.length > 0)
            smtpHost = args[0];

        if (args.length > 1)
            from = args[1];

        if (args.length > 2) to = args[2];

        // The getAppended values printed below are the strings that prepareHeader passes to
        // makeAddresses.
        MailRecipientInfo recipientInfo = new MailRecipientInfo(to, cc, bcc);

        try {
            System.out.println("host: " + smtpHost);
            System.out.println("from: " + from);
            System.out.println("to: " + recipientInfo.getAppendedTo());
            System.out.println("cc: " + recipientInfo.getAppendedCc());
            System.out.println("bcc: " + recipientInfo.getAppendedBcc());
            // Returns once the send thread starts; that thread is not a daemon, so the JVM stays
            // up until the attempt ends, and a failure is logged there rather than caught below.
            // The subject mixes ASCII and non-ASCII text, which exercises the B-encoding in
            // prepareHeader.
            sendHtmlMail(smtpHost, smtpConnMode, smtpPort, smtpUsername, smtpUserPassword, doesSMTPSendPartial,
                    from, fromPersonalName, recipientInfo,
                    "This is to test 木 人 in subject." , "<html><head><title>title</title><head><body> <p>how are you </body></html>");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
