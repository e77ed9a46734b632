/*
 * Holds the state of one company user's digital record exchange with a JAgent client reached over
 * a WebSocket. That state covers handshake hashes and signatures, per-document passwords, queues
 * of documents to send and receive, queued background commands and outgoing messages. String
 * getters return "" for unset values, and the wait methods rely on that: they poll until the
 * values are non-empty. Server flows push states to the client through update, which sends a JSON
 * object with a "state" field and sometimes a "msg" field. When sending fails, update removes the
 * observer from DigitalRecordMessenger. consumeCommand runs queued command names through
 * JAgentCommands or DigitalRecordIF, while canStartBackgroundRequest checks that the session is
 * ready for such requests.
 */
package com.fenmetia.tm.server.digitalRecord;

import com.fenmetia.framework.common.ExceptionPrinter;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.DocDelivery;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.server.CompanyIF;
import com.fenmetia.tm.server.DigitalRecordIF;
import com.fenmetia.tm.server.NotifierIF;

import java.io.File;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.validation.constraints.NotNull;
import javax.websocket.Session;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowire;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Configurable;
import org.springframework.lang.Nullable;

@Configurable(autowire = Autowire.BY_TYPE)
public class DigitalRecordObserver implements DigitalRecordObserverIF {

    private static final Logger _cat = LoggerFactory.getLogger(DigitalRecordObserver.class);

    @Autowired
    private CompanyIF companyIF;

    @Autowired
    private DigitalRecordIF digitalRecordIF;

    @Autowired
    private NotifierIF notifierIF;

    // platform identifier
    private final String platformId;
    // current company
    private Company company;
    // current TM login user
    private User user;
    // CA card belongs to current user
    private CACard caCard;
    // SessionId get from JAgent
    private String sessionId;
    // Hash of SKey from TM
    private String skeyHash;
    // Signature of skeyHash from JAgent
    private String skeySignature;
    // Hash of Token from TM
    private String tokenHash;
    // Signature of tokenHash
    private String tokenSignature;
    // Encrypted TokenKey get from JAgent
    private String encryptedToken;
    // Decrypted TokenKey get from JAgent
    private String decryptedToken;
    /**
     * Hash of the file to be signed and its signature; update sends fileHash on a
     * file_signature_request, and both are cleared when the session is marked disconnected.
     */
    private String fileHash;
    private String fileSignature;
    // documentId -> (encrypted password -> decrypted password)
    private HashMap<String, HashMap<String, String>> documentIdToPsw;
    /**
     * Hash and signature pairs for confirming and rejecting a received document; update sends
     * confirmHash or rejectHash for confirm_signature_request and reject_signature_request.
     */
    private String confirmHash;
    private String confirmSignature;
    private String rejectHash;
    private String rejectSignature;
    /**
     * Expiry text in yyyy-MM-dd HH:mm:ss form read by isJAgentSessionAlive; a null or unparsable
     * value counts as not alive.
     */
    private String expireTime;
    /**
     * Changed only through setSessionStatus; canStartBackgroundRequest requires it to be true.
     */
    private boolean isConnected;

    /**
     * Documents queued for sending.
     */
    private final List<DigitalRecord> toSend;
    private Session webSocketSession;
    /**
     * Handed in by the constructor and returned by getVe; this class neither replaces nor throws
     * it.
     */
    private ValidationException ve;
    private final List<DocDelivery> docsToReceive;
    private DocDelivery docToReset;
    private DocDelivery docToReject;
    private DocDelivery docToWithdraw;
    private boolean preReceiveReset;

    // Pending receive marker: document id and the time the receive was sent
    private String pendingReceiveDocumentId;
    /**
     * Epoch millis from markReceiveSent, 0 when nothing is pending; isPendingReceiveTimeout looks
     * at it only while pendingReceiveDocumentId is set.
     */
    private long pendingReceiveSince;
    // Send out processes, keyed by process id
    private Map<String, DigitalRecordProcess> sentProcesses;
    // Commands are saved here for background sending
    private final List<String> commandQueue;
    // Web socket messages waiting to be sent
    private final List<String> messageQueue;

    /**
     * The document, command and message queues are synchronized lists, so each single add, get or
     * remove on them is synchronized. sentProcesses and documentIdToPsw are plain maps.
     */
    public DigitalRecordObserver(String platformId, Company company, User user, CACard caCard, ValidationException ve) {
        this.toSend = Collections.synchronizedList(new LinkedList<>());
        this.docsToReceive = Collections.synchronizedList(new LinkedList<>());
        this.documentIdToPsw = new HashMap<>();
        this.preReceiveReset = false;
        this.sentProcesses = new HashMap<>(); // Key: ProcessId, Value: Digital Record Process
        this.commandQueue = Collections.synchronizedList(new LinkedList<>());
        this.messageQueue = Collections.synchronizedList(new LinkedList<>());
        this.isConnected = false;

        this.platformId = platformId;
        this.company = company;
        this.user = user;
        this.caCard = caCard;
        this.ve = ve;
    }

    public String getPlatformId() {
        return platformId;
    }

    public Company getCompany() {
        return this.company;
    }

    public void setCompany(Company company) {
        this.company = company;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public CACard getCACard() {
        return caCard;
    }

    public void setCACard(CACard CACard) {
        caCard = CACard;
    }

    /**
     * Delegates to company, so company must be non-null before this or the three grading methods
     * below are called.
     */
    public String getCompanyId() {
        return this.company.getCompanyId();
    }

    public String getEnableExchangeGradingMechanism() {
        return this.company.getEnableExchangeGradingMechanism();
    }

    public void setEnableExchangeGradingMechanism(String enableExchangeGradingMechanism) {
        this.company.setEnableExchangeGradingMechanism(enableExchangeGradingMechanism);
    }

    public boolean isEnableExchangeGradingMechanism() {
        return this.company.isEnableExchangeGradingMechanism();
    }

    /**
     * Returns "" instead of null so callers can test isEmpty; the hash, signature and token
     * getters keep the same rule through StringUtils.defaultString.
     */
    public String getSessionId() {
        if (sessionId == null) {
            return "";
        } else {
            return sessionId;
        }
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getSkeyHash() {
        if (skeyHash == null) {
            return "";
        } else {
            return StringUtils.defaultString(skeyHash);
        }
    }

    public void setSkeyHash(String skeyHash) {
        this.skeyHash = skeyHash;
    }

    public String getSkeySignature() {
        return StringUtils.defaultString(skeySignature);
    }

    public void setSkeySignature(String skeySignature) {
        this.skeySignature = skeySignature;
    }

    /**
     * Both conditions are needed: a null or closed session counts as disconnected, which also ends
     * the wait loops early with an exception.
     */
    public boolean isWebSocketConnected() {
        return webSocketSession != null && webSocketSession.isOpen();
    }

    /**
     * Polls once per second until the skey signature is non-empty. It throws RuntimeException once
     * 20000 ms have passed since the call, or as soon as the WebSocket is found closed. A
     * signature arriving 3.5 s in is seen at the check near 4 s, after four sleeps.
     */
    public void waitForSKeySignature() throws InterruptedException, RuntimeException {
        long start = System.currentTimeMillis();
        long less20Seconds = start + 20000;
        while (this.getSkeySignature().isEmpty()) {
            if (System.currentTimeMillis() > less20Seconds || !isWebSocketConnected()) {
                _cat.info("Fetching signature timeout!");
                throw new RuntimeException();
            }
            _cat.info("#SignIn Signature is empty, Thread sleep ");
            Thread.sleep(1000);
        }
    }

    public String getTokenHash() {
        return StringUtils.defaultString(tokenHash);
    }

    public void setTokenHash(String tokenHash) {
        this.tokenHash = tokenHash;
    }

    public String getTokenSignature() {
        return StringUtils.defaultString(tokenSignature);
    }

    public void setTokenSignature(String tokenSignature) {
        this.tokenSignature = tokenSignature;
    }

    public String getEncryptedToken() {
        return StringUtils.defaultString(encryptedToken);
    }

    public void setEncryptedToken(String encryptedToken) {
        this.encryptedToken = encryptedToken;
    }

    public String getDecryptedToken() {
        return StringUtils.defaultString(decryptedToken);
    }

    public void setDecryptedToken(String decryptedToken) {
        this.decryptedToken = decryptedToken;
    }

    /**
     * Same polling as waitForSKeySignature but with a 120000 ms limit, and it waits until both the
     * decrypted token and the token signature are non-empty; one of them alone does not end the
     * loop.
     */
    public void waitForDecryptTokenAndTokenSignature() throws InterruptedException {
        long start = System.currentTimeMillis();
        long less120Seconds = start + 120000;
        while (this.getDecryptedToken().isEmpty() || this.getTokenSignature().isEmpty()) {
            if (System.currentTimeMillis() > less120Seconds || !isWebSocketConnected()) {
                _cat.info("Fetching decrypt token and signature timeout!");
                throw new RuntimeException();
            }
            _cat.info("decrypt token and signature not completed, Thread sleep... ");
            Thread.sleep(1000);
        }
    }

    public String getFileHash() {
        return StringUtils.defaultString(fileHash);
    }

    public void setFileHash(String fileHash) {
        this.fileHash = fileHash;
    }

    public String getFileSignature() {
        return StringUtils.defaultString(fileSignature);
    }

    public void setFileSignature(String fileSignature) {
        this.fileSignature = fileSignature;
    }

    public HashMap<String, HashMap<String, String>> getDocumentIdToPsw() {
        return documentIdToPsw;
    }

    /**
     * Registers one encrypted password for a document with an empty decrypted value, replacing any
     * earlier entry for that document, so each document holds a single encrypted password at a
     * time.
     */
    public void setDocumentIdToPsw(String documentId, String encryptedPsw) {
        HashMap<String, String> encryptedPswToDecryptedPsw = new HashMap<>();
        encryptedPswToDecryptedPsw.put(encryptedPsw, "");
        this.documentIdToPsw.put(documentId, encryptedPswToDecryptedPsw);
    }

    /**
     * Fills in the decrypted value for the document's encrypted password. The document must have
     * been registered with setDocumentIdToPsw first: a missing entry makes get return null and the
     * loop throw NullPointerException.
     */
    public void updateDocumentIdToPsw(String documentId, String decryptedPsw) {
        HashMap<String, String> encryptedPswToDecryptedPsw = this.documentIdToPsw.get(documentId);
        for (String encryptedPsw : encryptedPswToDecryptedPsw.keySet()) {
            encryptedPswToDecryptedPsw.put(encryptedPsw, decryptedPsw);
        }
    }

    /**
     * Drops all document passwords by swapping in a new map; a map obtained earlier from
     * getDocumentIdToPsw keeps the old entries.
     */
    public void initDocumentIdToPsw() {
        documentIdToPsw = new HashMap<>();
    }

    /**
     * An unknown documentId throws inside the try and yields "". A known document asked with a
     * different encryptedPsw yields null. A registered password not yet decrypted yields "".
     */
    public String getDecryptedPsw(String documentId, String encryptedPsw) {
        try {
            return documentIdToPsw.get(documentId).get(encryptedPsw);
        } catch (Exception e) {
            return "";
        }
    }

    public String getConfirmHash() {
        return StringUtils.defaultString(confirmHash);
    }

    public void setConfirmHash(String confirmHash) {
        this.confirmHash = confirmHash;
    }

    public String getConfirmSignature() {
        return StringUtils.defaultString(confirmSignature);
    }

    public void setConfirmSignature(String confirmSignature) {
        this.confirmSignature = confirmSignature;
    }

    public String getRejectHash() {
        return StringUtils.defaultString(rejectHash);
    }

    public void setRejectHash(String rejectHash) {
        this.rejectHash = rejectHash;
    }

    public String getRejectSignature() {
        return StringUtils.defaultString(rejectSignature);
    }

    public void setRejectSignature(String rejectSignature) {
        this.rejectSignature = rejectSignature;
    }

    public String getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(String expireTime) {
        this.expireTime = expireTime;
    }

    public boolean isConnected() {
        return this.isConnected;
    }

    /**
     * Marking the session disconnected wipes every handshake value, the expiry, the pre-receive
     * reset flag and the pending receive marker, so the wait loops and canStartBackgroundRequest
     * start from empty on the next connection. Queues, the password map, the WebSocket session and
     * the pending documents are left unchanged. A null argument fails on unboxing in the
     * assignment, before the try.
     */
    public void setSessionStatus(Boolean isConnected) {
        this.isConnected = isConnected;
        try {
            if (!isConnected) {
                this.sessionId = null;
                this.skeyHash = null;
                this.skeySignature = null;
                this.tokenHash = null;
                this.tokenSignature = null;
                this.encryptedToken = null;
                this.decryptedToken = null;
                this.fileHash = null;
                this.fileSignature = null;
                this.confirmHash = null;
                this.confirmSignature = null;
                this.rejectHash = null;
                this.rejectSignature = null;
                this.expireTime = null;
                this.preReceiveReset = false;
                clearPendingReceive();
            }
        } catch (NullPointerException np) {
            _cat.info("Observer session status have been reset");
        }
    }

    /**
     * Returns the first queued document, or null if none is left.
     */
    @Nullable
    public DigitalRecord getCurrentDigitalRecordToSend() {
        // Peeks without removing; nextDocumentToSend advances the queue, so the two are used as a
        // pair.
        if (toSend.isEmpty()) {
            _cat.warn("no document to send");
            return null;
        }
        return toSend.get(0);
    }

    public void nextDocumentToSend() {
        if (!toSend.isEmpty()) {
            toSend.remove(0);
        }
    }

    /**
     * Copies the given records into the existing synchronized list and drops anything still
     * queued; the caller's list itself is not kept.
     */
    public void setDocumentToSend(@NotNull LinkedList<DigitalRecord> toSend) {
        this.toSend.clear();
        this.toSend.addAll(toSend);
    }

    public Session getWebSocketSession() {
        return webSocketSession;
    }

    /**
     * Null is accepted and clears the session, after which isWebSocketConnected returns false and
     * update fails into its catch.
     */
    public void setWebSocketSession(Session webSocketSession) {
        if (webSocketSession != null) { // avoid NPE
            _cat.info("Observer set WebSocket session === " + webSocketSession.getId());
        }
        this.webSocketSession = webSocketSession;
    }

    /**
     * Checks up to 60 times with a 500 ms sleep after each failed check, so it gives up with a
     * RuntimeException after about 30 s; an already open session returns at once.
     */
    public void waitForWebSocketSession() throws InterruptedException {
        int retry = 0;
        do {
            if (getWebSocketSession() != null && getWebSocketSession().isOpen()) { // retry 60, sleep 500ms
                return;
            } else {
                _cat.info("Waiting websocket connecting...");
            }
            Thread.sleep(500);
            retry++;
        } while (retry != 60);
        _cat.info("Websocket conncted failed!");
        throw new RuntimeException();
    }

    public ValidationException getVe() {
        return ve;
    }

    /**
     * Replaces the whole receive queue with the given documents, in their order.
     */
    public void setDocsToReceive(List<DocDelivery> docsToReceive) {
        this.docsToReceive.clear();
        this.docsToReceive.addAll(docsToReceive);
    }

    @Nullable
    public DocDelivery getDocToReset() {
        return docToReset;
    }

    public void setDocToReset(DocDelivery docToReset) {
        this.docToReset = docToReset;
    }

    public boolean isPreReceiveReset() {
        return preReceiveReset;
    }

    public void setPreReceiveReset(boolean preReceiveReset) {
        this.preReceiveReset = preReceiveReset;
    }

    /**
     * Records which document a receive was sent for and when; a second call replaces the marker
     * and restarts the clock.
     */
    public void markReceiveSent(String documentId) {
        this.pendingReceiveDocumentId = documentId;
        this.pendingReceiveSince = System.currentTimeMillis();
    }

    public void clearPendingReceive() {
        this.pendingReceiveDocumentId = null;
        this.pendingReceiveSince = 0L;
    }

    @Nullable
    public String getPendingReceiveDocumentId() {
        return pendingReceiveDocumentId;
    }

    /**
     * True only while a receive is pending and strictly more than timeoutMillis have passed. With
     * timeoutMillis 30000 and a mark at time t, it first returns true at t + 30001 ms.
     */
    public boolean isPendingReceiveTimeout(long timeoutMillis) {
        return pendingReceiveDocumentId != null
                && (System.currentTimeMillis() - pendingReceiveSince) > timeoutMillis;
    }

    @Nullable
    public DocDelivery getDocToReject() {
        return docToReject;
    }

    public void setDocToReject(DocDelivery docToReject) {
        this.docToReject = docToReject;
    }

    @Nullable
    public DocDelivery getDocToWithdraw() {
        return docToWithdraw;
    }

    public void setDocToWithdraw(DocDelivery docToWithdraw) {
        this.docToWithdraw = docToWithdraw;
    }

    public String getDigitalRecordDir() {
        return companyIF.getDigitalRecordDir(company);
    }

    public String getSendOutDir() {
        // Appends the separator and "send" to the company's base directory; getReceivedDir does
        // the same with "received".
        return this.getDigitalRecordDir() + File.separator + "send";
    }

    public String getReceivedDir() {
        return this.getDigitalRecordDir() + File.separator + "received";
    }

    public String getDocDeliveryFileDir() {
        return companyIF.getDocDeliveryFileDir(company);
    }

    /**
     * Observer (Web Socket Client) implementation, upload state to Web Socket Client
     */
    @Override
    public void update(String action, String extraMsg) {
        // Every message carries state set to the action. msg is added only for actions in the
        // second and third groups, and an unknown action is logged but still sent with state
        // alone.
        JSONObject response = new JSONObject();
        try {
            // -1. Check Connection
            if (webSocketSession == null || !webSocketSession.isOpen()) {
                throw new RuntimeException();
            }

            // 0. Check cases
            switch (action) {
                case "connect_response":
                case "skey_signature_received":
                case "decrypt_token_received":
                case "token_signature_received":
                case "file_signature_received":
                case "decrypt_psw_received":
                case "confirm_signature_received":
                case "reject_signature_received":// skip
                case "send_out_doc_successful":
                case "hicos_err_received":
                    break;
                case "decrypt_psw_request":
                case "session_confirm":
                case "target_serial_number":
                case "receive_doc_successful":
                case "logout_successful":
                case "jagent_err_received":
                case "received_count":
                case "process_result_0505":
                case "reset_successful":
                case "reject_successful":
                case "withdraw_successful":
                case "withdraw_failed": //response TM
                    response.put("msg", extraMsg);
                    break;
                case "skey_signature_request":
                    response.put("msg", getSkeyHash());
                    break;
                case "decrypt_token_request":
                    response.put("msg", getEncryptedToken());
                    break;
                case "token_signature_request":
                    response.put("msg", getTokenHash());
                    break;
                case "file_signature_request":
                    response.put("msg", getFileHash());
                    break;
                case "confirm_signature_request":
                    response.put("msg", getConfirmHash());
                    break;
                case "reject_signature_request":
                    response.put("msg", getRejectHash());
                    break;
                default:
                    _cat.info("Send Message to observer Failed! action: " + action);
                    break;
            }

            // 1. Build JSONObject
            response.put("state", action);

            // 2. Send JSONObject
            webSocketSession.getBasicRemote().sendText(response.toString());

            _cat.info("Web Socket message to Send :\n" + response + "\n");
        } catch (Exception e) {
            // Any failure, including a failed send, unregisters this observer; result reports what
            // the removal returned.
            boolean result = DigitalRecordMessenger.removeDigitalRecordObserver(this);
            _cat.info("Send Message to Observer Failed! {}\nremove connection... result: {}", ExceptionPrinter.print(e), result);
        }
    }

    /**
     * Stores the given map itself, not a copy, so updateSentProcess changes entries the caller can
     * also see.
     */
    public void setSentProcesses(Map<String, DigitalRecordProcess> sentProcesses) {
        this.sentProcesses = sentProcesses;
    }

    /**
     * Unknown process ids are ignored; a known process gets the new status code and modification
     * time.
     */
    public void updateSentProcess(String processId, String statusCode, Timestamp actionTime) {
        if (sentProcesses.containsKey(processId)) {
            sentProcesses.get(processId).setStatusCode(statusCode);
            sentProcesses.get(processId).setModifiedAt(actionTime);
        }
    }

    public Map<String, DigitalRecordProcess> getSentProcesses() {
        return sentProcesses;
    }

    public boolean isAllDocsReceived() {
        return docsToReceive.size() == 0;
    }

    /**
     * Pops the head of docsToReceive that getCurrentDocToReceive peeks; on an empty queue this
     * does nothing and the peek returns null.
     */
    public void receivedNextDoc() {
        if (!isAllDocsReceived()) {
            docsToReceive.remove(0);
        }
    }

    @Nullable
    public DocDelivery getCurrentDocToReceive() {
        if (!isAllDocsReceived()) {
            return docsToReceive.get(0);
        }
        return null;
    }

    /**
     * Builds an HTML body from a fixed heading plus one paragraph for each listed key present in
     * receivedDoc, in the order of keys. It then emails the body from a separate thread, so the
     * caller does not wait for mail delivery.
     */
    public void notifyCustomerService(JSONObject receivedDoc) {
        try {
            StringBuilder message = new StringBuilder();
            message.append("<p>");
            message.append("客戶電子公文 退文");
            message.append("</p>");

            String[] keys = new String[]{
                    "documentId",
                    "processResult",
                    "cryptoType",
                    "exchangeId",
                    "processId",
                    "applicationId",
                    "receiverOrgUnitId",
                    "receiverName",
                    "senderOrgUnitId",
                    "senderName"
            };

            for (String key : keys) { // skip if key not exist
                if (receivedDoc.has(key)) {
                    message.append("<p>");
                    message.append(key).append(": ").append(receivedDoc.getString(key));
                    message.append("</p>");
                }
            }

            // A new executor is created per call; the submitted task still runs after shutdown,
            // and its own catch logs mail failures that would otherwise stay inside the unread
            // Future.
            ExecutorService executorService = Executors.newSingleThreadExecutor();
            executorService.submit(() -> {
                try {
                    notifierIF.emailCustomerService("通知 客戶電子公文 退文", message.toString());
                } catch (Exception e) {
                    _cat.error("fail to email customer service", e);
                }
            });
            // let the worker thread end once the mail task is done
            executorService.shutdown();
        } catch (Exception e) {
            _cat.error("fail to email customer service", e);
        }

    }

    /**
     * Parses expireTime and requires it to lie more than five minutes (300000 ms) ahead of now.
     * For example, expiry 10:00:00 checked at 09:56:00 leaves 240000 ms and returns false. A null
     * or unparsable expireTime leaves exp null and returns false.
     */
    public boolean isJAgentSessionAlive() {
        Date exp = null;
        try {
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            exp = df.parse(this.expireTime);
        } catch (Exception e) {
            // do nothing, exp will be null, return false
        }

        final long BUFFER_TIME = 5 * 60 * 1000L;

        return exp != null && exp.getTime() > (System.currentTimeMillis() + BUFFER_TIME);
    }

    /**
     * Needs a non-empty sessionId, token signature and token hash, a connected status and a JAgent
     * session valid for more than five further minutes; any one missing returns false.
     */
    public boolean canStartBackgroundRequest() {
        return this.sessionId != null && !this.sessionId.isEmpty()
                && this.tokenSignature != null && !this.tokenSignature.isEmpty()
                && this.tokenHash != null && !this.tokenHash.isEmpty()
                && this.isConnected && isJAgentSessionAlive();
    }

    public void addToCommandQueue(String command) {
        this.commandQueue.add(command);
    }

    public boolean hasNextCommand() {
        return !commandQueue.isEmpty();
    }

    /**
     * Takes the oldest command off the queue before running it, so a command that throws is not
     * retried and its exception reaches the caller. Names not matched in the switch are dropped
     * without action.
     */
    public void consumeCommand() throws Exception {
        if (commandQueue.isEmpty()) {
            _cat.warn("no more command for observer: {}", this.getCACard());
            return;
        }

        String command = commandQueue.get(0);
        commandQueue.remove(0);

        switch (command) {
            case "SendDocument#Process":
                JAgentCommands.SendDocumentProcess(this);
                break;
            case "ReceiveDocument#MSRequestAgent":
                digitalRecordIF.startReceiveDocument(this);
                break;
            case "ReceiveDocument#Request":
                JAgentCommands.ReceiveDocumentRequest(this);
                break;
            case "WithdrawDocument#Request":
                JAgentCommands.WithdrawDocumentRequest(this);
                break;
            case "ReceiveDocument#Reset":
                JAgentCommands.ReceiveDocumentReset(this);
                break;
            case "ReceiveDocument#RejectRequest":
                JAgentCommands.ReceiveDocumentRejectRequest(this);
                break;
            case "SendDocument#Query":
                JAgentCommands.SendDocumentQuery(this);
                break;
        }
    }

    /**
     * First-in, first-out queue of outgoing WebSocket text, drained by
     * getNextWebSocketMessageToSend.
     */
    public void addWebSocketMessageToSend(@NotNull String message) {
        messageQueue.add(message);
    }

    @NotNull
    public String getNextWebSocketMessageToSend() {
        // Returns "" rather than null when the queue is empty, so callers test isEmpty.
        if (messageQueue.isEmpty()) {
            return "";
        }

        String message = messageQueue.get(0);
        messageQueue.remove(0);
        return message;
    }
}
