/*
 * Receives JMS replies from the agent and drives each card's digital document exchange: sign-in,
 * sending, receiving, reset, reject and withdraw. Observers sit in a map keyed by card serial
 * number. onMessage picks the observer named by a text message's cardSN property, handles an error
 * array if one is present, then dispatches on the command name. The target is either a handler or
 * a direct JAgentCommands call, so each reply triggers the next request in its sequence. Received
 * zips arrive as separate byte messages saved under their SHA-256 name, and whichever of a zip and
 * its Receive reply comes second triggers doConfirm.
 */
package com.fenmetia.tm.server.digitalRecord;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.ExceptionPrinter;
import com.fenmetia.tm.app.Application;
import com.fenmetia.tm.data.DocDelivery;
import com.fenmetia.tm.server.DigitalRecordIF;
import com.fenmetia.tm.server.DocDeliveryIF;
import com.fenmetia.tm.server.digitalRecord.docParser.DiFileParser;
import com.fenmetia.tm.server.digitalRecord.util.CertUtil;
import com.fenmetia.tm.server.digitalRecord.util.HashUtil;
import com.fenmetia.tm.server.digitalRecord.util.ZipUtil;
import com.fenmetia.tm.websocket.ReceivedDigitalDocDeliveryWebSocket;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.jms.BytesMessage;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.TextMessage;
import javax.websocket.Session;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowire;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Configurable;

@Configurable(autowire = Autowire.BY_TYPE)
public class DigitalRecordListener implements MessageListener, DigitalRecordListenerIF {
    /**
     * Supplies the content root; received zips are written to its digitalRecordReceivedFiles
     * folder.
     */
    @Autowired
    private Application app;

    /**
     * Persists process ids, sent statuses and received deliveries for an observer.
     */
    @Autowired
    private DigitalRecordIF digitalRecordIF;
    /**
     * Sets delivery state codes and wait-until times for withdraw, reject, reset and expiry.
     */
    @Autowired
    private DocDeliveryIF docDeliveryIF;

    /**
     * Action names handed to DigitalRecordObserver.update through notifyObserver, or queued with
     * addWebSocketMessageToSend and sent later.
     */
    public static final String SKEY_SIGNATURE_REQUEST = "skey_signature_request";
    public static final String SKEY_SIGNATURE_RESPONSE = "skey_signature_response";
    public static final String SKEY_SIGNATURE_RECEIVED = "skey_signature_received";
    public static final String DECRYPT_TOKEN_REQUEST = "decrypt_token_request";
    public static final String DECRYPT_TOKEN_RESPONSE = "decrypt_token_response";
    public static final String DECRYPT_TOKEN_RECEIVED = "decrypt_token_received";
    public static final String TOKEN_SIGNATURE_REQUEST = "token_signature_request";
    public static final String TOKEN_SIGNATURE_RESPONSE = "token_signature_response";
    public static final String TOKEN_SIGNATURE_RECEIVED = "token_signature_received";
    public static final String FILE_SIGNATURE_REQUEST = "file_signature_request";
    public static final String FILE_SIGNATURE_RESPONSE = "file_signature_response";
    public static final String FILE_SIGNATURE_RECEIVED = "file_signature_received";
    public static final String DECRYPT_PSW_REQUEST = "decrypt_psw_request";
    public static final String DECRYPT_PSW_RESPONSE = "decrypt_psw_response";
    public static final String DECRYPT_PSW_RECEIVED = "decrypt_psw_received";
    public static final String CONFIRM_SIGNATURE_REQUEST = "confirm_signature_request";
    public static final String CONFIRM_SIGNATURE_RESPONSE = "confirm_signature_response";
    public static final String CONFIRM_SIGNATURE_RECEIVED = "confirm_signature_received";
    public static final String REJECT_SIGNATURE_REQUEST = "reject_signature_request";
    public static final String REJECT_SIGNATURE_RESPONSE = "reject_signature_response";
    public static final String REJECT_SIGNATURE_RECEIVED = "reject_signature_received";
    public static final String SEND_OUT_DOC_SUCCESSFUL = "send_out_doc_successful";
    public static final String RECEIVE_DOC_SUCCESSFUL = "receive_doc_successful";
    public static final String LOGOUT_SUCCESSFUL = "logout_successful";
    public static final String RESET_SUCCESSFUL = "reset_successful";
    public static final String REJECT_SUCCESSFUL = "reject_successful";
    public static final String RECEIVED_EMPTY = "received_empty";
    public static final String RECEIVED_COUNT = "received_count";
    public static final String SESSION_CONFIRM = "session_confirm";
    public static final String TARGET_SERIAL_NUMBER = "target_serial_number";
    public static final String JAGENT_ERR_RECEIVED = "jagent_err_received";
    public static final String HICOS_ERR_RECEIVED = "hicos_err_received";
    public static final String CHECK_SENT_DOC_DELIVERY_STATUS_SUCCESSFUL = "check_sent_doc_delivery_status_successful";
    public static final String PROCESS_RESULT_0505 = "process_result_0505";
    public static final String WITHDRAW_SUCCESSFUL = "withdraw_successful";
    public static final String WITHDRAW_FAILED = "withdraw_failed";

    /**
     * key: cardSerialNumber
     * value: DigitalRecordObserver object
     */
    private final Map<String, DigitalRecordObserver> observerHashMap = Collections.synchronizedMap(new HashMap<>());
    /**
     * Maps a received zip's SHA-256 name to the ReceiveDocument#Receive result that names it. An
     * entry stays until doConfirm finishes, which pairs the reply with its byte message whichever
     * arrives first. It is shared by all observers because the hash alone is the key.
     */
    private final Map<String, JSONObject> receivedDocZipHashMap = Collections.synchronizedMap(new HashMap<>());

    private static final Logger _cat = LoggerFactory.getLogger(DigitalRecordListener.class);

    /**
     * Keys the observer by its card number; a second observer with the same card number replaces
     * the first without closing the first one's websocket.
     */
    @Override
    public void registerObserver(DigitalRecordObserver digitalRecordObserver) {
        _cat.info("Register Observer");
        observerHashMap.put(digitalRecordObserver.getCACard().getCardNum(), digitalRecordObserver);
    }

    /**
     * Returns false for null, for a card number that is not registered, or when any step throws,
     * such as a missing CA card. Otherwise it closes the websocket first, logging and ignoring a
     * close failure, then drops the map entry. Lookup and removal go by card number only, so the
     * entry removed is whichever observer is registered under that number.
     */
    @Override
    public boolean removeObserver(DigitalRecordObserver digitalRecordObserver) {
        _cat.info("Remove Observer");
        if (digitalRecordObserver == null) {
            return false;
        }
        try {
            String key = digitalRecordObserver.getCACard().getCardNum();
            if (!observerHashMap.containsKey(key)) {
                return false;
            }
            if (digitalRecordObserver.getWebSocketSession() != null) {
                try {
                    digitalRecordObserver.getWebSocketSession().close();
                } catch (Exception e) {
                    _cat.error("fail to close websocket connected to this observer", e);
                }
            }
            observerHashMap.remove(digitalRecordObserver.getCACard().getCardNum());
            return true;
        } catch (Exception e) {
            _cat.error("fail to remove observer", e);
            return false;
        }
    }

    /**
     * @param cardSerialNumber cardSerialNumber
     * @return digitalRecordObserver
     */
    @Override
    public DigitalRecordObserver getObserver(String cardSerialNumber) {
        // Logs the whole map, so every registered observer's toString is written on each incoming
        // text message.
        _cat.info("current observer: {}\ncard serial number: {}", observerHashMap, cardSerialNumber);
        return observerHashMap.get(cardSerialNumber);
    }

    /**
     * Same lookup as getObserver without the log line; returns null when no observer holds that
     * card.
     */
    public DigitalRecordObserver getObserverByCardSerialNumber(String cardSerialNumber) {
        return observerHashMap.get(cardSerialNumber);
    }

    /**
     * Returns a copy, so callers can iterate it without the map's lock, and later registrations or
     * removals do not change it.
     */
    @Override
    public List<DigitalRecordObserver> getAllObserver() {
        return new ArrayList<>(this.observerHashMap.values());
    }

    /**
     * Matches by reference identity and returns null when no observer owns the session.
     */
    @Override
    public DigitalRecordObserver getObserverByWebSocketSession(Session websocketSession) {
        // Iterating a synchronizedMap view requires holding the map's own lock by hand, hence this
        // block.
        synchronized (this.observerHashMap) {
            for (DigitalRecordObserver drOb : this.observerHashMap.values()) {
                if (drOb.getWebSocketSession() == websocketSession) {
                    return drOb;
                }
            }
        }
        return null;
    }

    /**
     * Static wrapper over update so handlers and the static session helper share one call point;
     * aciton is the action constant and extraMsg its payload text.
     */
    public static void notifyObserver(final DigitalRecordObserver digitalRecordObserver, final String aciton, final String extraMsg) {
        digitalRecordObserver.update(aciton, extraMsg);
    }

    /**
     * First sign-in step. It clears any earlier skey signature, stores the signHash form of the
     * agent's skeyHash and asks the client for a signature. The listener thread then blocks in
     * waitForSKeySignature, and only after that returns is InitExchange#Confirm sent.
     */
    public void handleInitExchangeSignIn(JSONObject result, DigitalRecordObserver targetObserver) throws IOException, InterruptedException, JMSException {
        String skeyHash = result.getString("skeyHash");
        targetObserver.setSkeySignature(null);

        targetObserver.setSkeyHash(CertUtil.signHash(skeyHash));
        notifyObserver(targetObserver, SKEY_SIGNATURE_REQUEST, "");
        targetObserver.waitForSKeySignature();
        JAgentCommands.InitExchangeConfirm(targetObserver);
    }

    /**
     * Second sign-in step. It stores the signed token hash, session id, decrypted token and
     * expiry, then asks the client to decrypt and sign and waits for both. Finally it marks the
     * session up, reports the expiry through SESSION_CONFIRM and releases the command queue.
     */
    public void handleInitExchangeConfirm(JSONObject result, DigitalRecordObserver targetObserver) throws Exception {
        String tokenHash = result.getString("tokenHash");
        String sessionId = result.getString("sessionId");
        String encryptedToken = result.getString("encryptedToken");
        String expireTime = result.getString("expireTime");

        targetObserver.setTokenSignature(null);

        targetObserver.setTokenHash(CertUtil.signHash(tokenHash));
        targetObserver.setSessionId(sessionId);
        // The decrypted token kept here is what doConfirm later passes to ZipUtil.unzip for each
        // received zip.
        targetObserver.setEncryptedToken(CertUtil.decrypt(encryptedToken));
        targetObserver.setExpireTime(expireTime);
        notifyObserver(targetObserver, DECRYPT_TOKEN_REQUEST, "");
        // wait for the decrypted token and the token signature
        targetObserver.waitForDecryptTokenAndTokenSignature();

        // The session is marked up only after both waits return; an exception before this point
        // reaches onMessage's catch and removes the observer.
        targetObserver.setSessionStatus(true);
        notifyObserverSessionStatus(targetObserver);
        // mark current Command has been done, start checking queue for next command.
        targetObserver.consumeCommand();
    }

    /**
     * Records the agent's per-recipient process ids for the document just sent, then either starts
     * the next queued document or ends with a status query.
     */
    public void handleSendDocumentSendOut(JSONObject result, DigitalRecordObserver targetObserver) throws Exception {
        DigitalRecord sent = targetObserver.getCurrentDigitalRecordToSend();
        Map<String, DigitalRecordProcess> sentProcesses = new HashMap<>();
        // With no current document the map stays empty, but it is still stored on the observer and
        // persisted below.
        if (sent != null) {
            // One entry per recipient, each becoming a process with status 0x11 stamped now and
            // keyed by processId; a repeated processId keeps only its last recipient.
            JSONArray processIds = result.getJSONArray("processIds");
            for (int i = 0; i < processIds.length(); i++) {
                String receiverName = processIds.getJSONObject(i).getString("receiverName");
                String processId = processIds.getJSONObject(i).getString("processId");
                digitalRecordIF.addDigitalRecordProcessId(sent, receiverName, processId);

                DigitalRecordProcess process = new DigitalRecordProcess();
                process.setProcessId(processId);
                process.setRecipientName(receiverName);
                process.setDocDeliveryKey(sent.getDigitalRecordObjKey());
                process.setStatusCode("0x11");
                process.setModifiedAt(new Timestamp(System.currentTimeMillis()));

                sentProcesses.put(processId, process);
            }
        }
        targetObserver.setSentProcesses(sentProcesses);
        digitalRecordIF.updateSendOutDigitalRecords(targetObserver);
        // Advances the send cursor; a non-null next document restarts the chain at
        // SendDocument#Process.
        targetObserver.nextDocumentToSend();
        DigitalRecord nextDocument = targetObserver.getCurrentDigitalRecordToSend();
        if (nextDocument != null) {
            JAgentCommands.SendDocumentProcess(targetObserver);
        } else {
            // Queued rather than sent now; handleSendDocumentQuery delivers it once the query
            // reply arrives.
            targetObserver.addWebSocketMessageToSend(SEND_OUT_DOC_SUCCESSFUL);
            JAgentCommands.SendDocumentQuery(targetObserver);
        }
    }

    /**
     * Applies the agent's status to each sent process, persists them, and tells the client which
     * kind of update finished.
     */
    public void handleSendDocumentQuery(JSONObject result, DigitalRecordObserver targetObserver) {
        _cat.info("update doc delivery status by user...");
        String webSocketMessage;
        JSONArray sendResults = result.getJSONArray("sendResults");
        for (int i = 0; i < sendResults.length(); i++) {
            // Each entry is updated on its own. A missing field, or an actionTime that
            // Timestamp.valueOf cannot parse (it expects yyyy-[m]m-[d]d hh:mm:ss), is logged and
            // skipped without stopping the rest.
            try {
                JSONObject entry = sendResults.getJSONObject(i);
                targetObserver.updateSentProcess(entry.getString("processId"), entry.getString("statusCode"), Timestamp.valueOf(entry.getString("actionTime")));
            } catch (Exception e) {
                _cat.error("fail to update send process", e);
            }
        }
        digitalRecordIF.updateSentProcesses(targetObserver, false);
        // A message queued by the send chain takes priority, and
        // CHECK_SENT_DOC_DELIVERY_STATUS_SUCCESSFUL is used when nothing is queued. This expects
        // an empty string rather than null in that case, since isEmpty is called directly.
        webSocketMessage = targetObserver.getNextWebSocketMessageToSend();
        if (webSocketMessage.isEmpty()) {
            webSocketMessage = CHECK_SENT_DOC_DELIVERY_STATUS_SUCCESSFUL;
        }
        notifyObserver(targetObserver, webSocketMessage, "");
    }

    /**
     * Handles a successful withdraw. It puts the delivery from getDocToWithdraw into state 16
     * through updateDocDeliveryStateAndWaitUntil and sends WITHDRAW_SUCCESSFUL with the localized
     * text. Failures are only logged, so they never reach onMessage's catch and the observer stays
     * registered.
     */
    public void handleSendDocumentStopDocument(DigitalRecordObserver targetObserver) {
        _cat.info("withdraw doc delivery by user...");
        try {
            DocDelivery toWithdraw = targetObserver.getDocToWithdraw();
            if (toWithdraw != null) {
                docDeliveryIF.updateDocDeliveryStateAndWaitUntil(targetObserver.getCompany().getCompanyKey(), toWithdraw.getDocDeliveryKey(), targetObserver.getUser(), "16");
            }
            CtuResourceBundle rb = targetObserver.getUser().getResourceBundle();
            notifyObserver(targetObserver, WITHDRAW_SUCCESSFUL, rb.getString("msg.success.doc_delivery.withdraw_doc"));
        } catch (Exception e) {
            _cat.info("handleSendDocumentStopDocument failed due to ", e);
        }
    }

    /**
     * Called from onMessage for error code 0x035c, whatever the command name. It sets the
     * delivery's wait-until to now without changing its state, then forwards the agent's
     * errorMessage as WITHDRAW_FAILED.
     */
    public void handleSendDocumentStopDocumentError(JSONObject error, DigitalRecordObserver targetObserver) {
        _cat.info("withdraw failed with error : {}", error);
        try {
            DocDelivery toWithdraw = targetObserver.getDocToWithdraw();
            if (toWithdraw != null) {
                docDeliveryIF.updateWaitUntilByCompanyKeyAndDocDeliveryKey(targetObserver.getCompany().getCompanyKey(), toWithdraw.getDocDeliveryKey(), new Timestamp(System.currentTimeMillis()));
            }
            String errorMessage = error.getString("errorMessage");
            notifyObserver(targetObserver, WITHDRAW_FAILED, errorMessage);
        } catch (Exception e) {
            _cat.info("handleSendDocumentStopDocumentError failed due to ", e);
        }
    }

    /**
     * Notification errors are swallowed, so a logout reply always leads to removeObserver and the
     * websocket being closed.
     */
    public void handleSystemLogout(JSONObject result, DigitalRecordObserver targetObserver) {
        try {
            notifyObserver(targetObserver, LOGOUT_SUCCESSFUL, result.toString());
        } catch (Exception e) {
        }
        removeObserver(targetObserver);
    }

    /**
     * Reconciles the agent's list of documents waiting to be received with the deliveries already
     * stored for this company and org unit. Unknown document ids are saved, stored ones the agent
     * no longer lists may expire, and the received count is broadcast.
     */
    public void handleReceivedDocumentRequest(JSONObject result, DigitalRecordObserver targetObserver) throws Exception {
        JSONArray receivedDocs = result.getJSONArray("receivedDocs");

        // Keyed by documentId; Collectors.toMap throws IllegalStateException if two stored
        // deliveries share a documentId, and that ends in onMessage's catch.
        Map<String, DocDelivery> waitingDocs = this.digitalRecordIF.getDigitalDocDeliveriesToBeReceived(targetObserver.getCompany().getCompanyKey(), targetObserver.getCACard().getOrgUnitId()).stream().collect(Collectors.toMap(DocDelivery::getDocumentId, d -> d));

        Set<String> documentIds = new HashSet<>();
        // Every listed id is collected so the second loop can find stored deliveries that
        // disappeared; ids already stored are not saved again.
        for (int i = 0; i < receivedDocs.length(); i++) {
            JSONObject waitingDoc = receivedDocs.getJSONObject(i);
            String documentId = waitingDoc.getString("documentId");
            documentIds.add(documentId);
            if (!waitingDocs.containsKey(documentId)) {
                digitalRecordIF.saveDigitalDocDeliveryToBeReceived(targetObserver, waitingDoc.getString("senderOrgUnitId"), waitingDoc.getString("senderName"), waitingDoc.getString("applicationId"), waitingDoc.getString("receiverOrgUnitId"), waitingDoc.getString("processResult"), documentId);
            }
        }
        for (String existedId : waitingDocs.keySet()) {
            if (!documentIds.contains(existedId)) {
                // documents no longer listed as waiting are marked expired once older than 14 days
                DocDelivery d = waitingDocs.get(existedId);
                Calendar c = Calendar.getInstance();
                // Calendar is lenient, so day 3 minus 14 becomes day -11, which normalizes to 14
                // days earlier in the previous month at the current time of day. A delivery
                // created before that cutoff gets state 14, and one with no creation time is left
                // alone.
                c.set(Calendar.DAY_OF_MONTH, c.get(Calendar.DAY_OF_MONTH) - 14);
                if ((d.getCreatedAt() != null) && d.getCreatedAt().before(new Timestamp(c.getTimeInMillis()))) {
                    _cat.warn("{} doc delivery has expired (no longer found from ReceiveDocument#Request)", d.getSerialNumber());
                    docDeliveryIF.updateDocDeliveryState(d.getCompanyKey(), d.getDocDeliveryKey(), "14");
                }
            }
        }
        ReceivedDigitalDocDeliveryWebSocket.broadcastReceivedCount(targetObserver.getCompany().getCompanyKey(), targetObserver.getUser().getUserID());
        // Releases the command queue only when another command is waiting.
        if (targetObserver.hasNextCommand()) {
            targetObserver.consumeCommand();
        }
    }

    /**
     * Decrypts the per-document password from the agent, stores it under the document id on the
     * observer, and sends the next command through JAgentCommands.ReceiveDocumentMSDecryptedAgent.
     */
    public void handleReceiveDocumentMSRequestAgent(JSONObject result, DigitalRecordObserver targetObserver) throws Exception {
        String documentId = result.getString("documentId");
        String encryptedPsw = result.getString("encryptedPsw");
        targetObserver.setDocumentIdToPsw(documentId, CertUtil.decrypt(encryptedPsw));
        JAgentCommands.ReceiveDocumentMSDecryptedAgent(result, targetObserver);
    }

    /**
     * Records the reply naming a received zip by hash; the zip bytes come in a separate
     * BytesMessage. If the zip is already on disk, the confirm runs now and the zip is deleted;
     * otherwise onMessage's bytes branch runs doConfirm when the file lands.
     */
    public void handleReceivedDocumentReceive(JSONObject result, DigitalRecordObserver targetObserver, String cardSerialNumber) throws Exception {
        String docZipHash = result.getString("docZipHash");
        // Checked before the hash is stored or used in a path, so a value such as ../x throws
        // IOException and nothing is recorded.
        checkInside(app.getContentRootDir() + File.separator + "digitalRecordReceivedFiles", docZipHash);
        receivedDocZipHashMap.put(docZipHash, result);
        targetObserver.clearPendingReceive();
        File docZip = new File(app.getContentRootDir() + File.separator + "digitalRecordReceivedFiles" + File.separator + docZipHash);
        if (docZip.exists()) {
            doConfirm(docZipHash, cardSerialNumber);
            // file hash exists first then receive current process completed, delete received file.
            if (docZip.delete()) {
                _cat.info("{} deleted", docZip.getPath());
            }
        }
    }

    /**
     * Runs after the agent confirms a received document. It parses the document with DiFileParser,
     * stores it with its attachment paths, then advances to the next document.
     */
    public void handleReceiveDocumentConfirm(JSONObject result, DigitalRecordObserver targetObserver) throws JMSException {
        // confirm message returned.
        String documentId = result.getString("documentId");
        String confirmResult = result.getString("confirmResult");
        String processId = result.getString("processId");
        _cat.info("processId={}, documentId={}, confirmResult={}", processId, documentId, confirmResult);
        // Parse or save failures are only logged, so the cursor still advances and the remaining
        // documents are still fetched.
        try {
            Map<String, java.nio.file.Path> attachmentPaths = new HashMap<>();
            DocDelivery currentDoc = targetObserver.getCurrentDocToReceive();
            if (currentDoc != null) {
                DiFileParser.process(targetObserver, currentDoc, attachmentPaths);
                digitalRecordIF.updateDigitalDocDelivery(targetObserver, currentDoc, attachmentPaths);
            }
        } catch (Exception e) {
            _cat.error("fail to update received digital doc delivery", e);
        }
        targetObserver.receivedNextDoc();
        // When every document is received, the client gets RECEIVE_DOC_SUCCESSFUL with the confirm
        // result and the count is broadcast; otherwise the next document's receive chain starts.
        if (targetObserver.isAllDocsReceived()) {
            notifyObserver(targetObserver, RECEIVE_DOC_SUCCESSFUL, confirmResult);
            ReceivedDigitalDocDeliveryWebSocket.broadcastReceivedCount(targetObserver.getCompany().getCompanyKey(), targetObserver.getUser().getUserID());
        } else {
            JAgentCommands.ReceiveDocumentStartNext(targetObserver);
        }
    }

    /**
     * Signs the agent's rejectHash, asks the client for a reject signature and sends
     * ReceiveDocument#Reject straight away; unlike the sign-in handlers, this one does not wait
     * for the signature itself.
     */
    public void handleReceiveDocumentRejectRequest(JSONObject result, DigitalRecordObserver targetObserver) throws IOException, JMSException, InterruptedException {
        String documentId = result.getString("documentId");
        String rejectHash = result.getString("rejectHash");
        targetObserver.setRejectSignature(null);
        targetObserver.setRejectHash(CertUtil.signHash(rejectHash));
        notifyObserver(targetObserver, REJECT_SIGNATURE_REQUEST, "");
        JAgentCommands.ReceiveDocumentReject(documentId, targetObserver);
    }

    /**
     * Serves two cases. A reset issued before receiving clears its flag and starts the receive
     * chain. Otherwise it follows handleReceiveDocumentCommandError: the document held in
     * docToReset, already in state 12, moves to state 11, the client is told, and receiving
     * continues.
     */
    public void handleReceiveDocumentReset(DigitalRecordObserver targetObserver) throws JMSException {
        // pre-receive reset finished, start to receive documents after resetting.
        if (targetObserver.isPreReceiveReset()) {
            targetObserver.setPreReceiveReset(false);
            JAgentCommands.ReceiveDocumentMSRequestAgent(targetObserver);
            return;
        }

        CtuResourceBundle rb = targetObserver.getUser().getResourceBundle();
        DocDelivery target = targetObserver.getDocToReset();
        if (target != null) {
            String message = String.format("%s: %s", target.getSerialNumber(), rb.getString("msg.success.doc_delivery.reset_doc"));
            notifyObserver(targetObserver, RESET_SUCCESSFUL, message);

            String state = "11";
            docDeliveryIF.updateDocDeliveryState(target.getCompanyKey(), target.getDocDeliveryKey(), state);
        }
        // The cursor advances even when there is no target, so the failed document is skipped;
        // when it was the last one, nothing further is sent.
        targetObserver.receivedNextDoc();
        if (!targetObserver.isAllDocsReceived()) {
            JAgentCommands.ReceiveDocumentStartNext(targetObserver);
        }
    }

    /**
     * Puts the document from getDocToReject into state 13 and sends REJECT_SUCCESSFUL; errors are
     * logged without reaching onMessage, so the observer stays registered.
     */
    public void handleReceiveDocumentReject(DigitalRecordObserver targetObserver) {
        try {
            DocDelivery toReject = targetObserver.getDocToReject();
            if (toReject != null) {
                docDeliveryIF.updateDocDeliveryState(targetObserver.getCompany().getCompanyKey(), toReject.getDocDeliveryKey(), "13");
            }
            CtuResourceBundle rb = targetObserver.getUser().getResourceBundle();
            notifyObserver(targetObserver, REJECT_SUCCESSFUL, rb.getString("msg.success.doc_delivery.reject_doc"));
        } catch (Exception e) {
            _cat.error("handleReceiveDocumentReject failed due to ", e);
        }
    }

    /**
     * The session counts as up only if every listed server reports connected; the first other
     * status ends the scan, and an empty list leaves it true.
     */
    public void handleSystemSessionStatus(JSONObject result, DigitalRecordObserver targetObserver) {
        JSONArray sessionsStatus = result.getJSONArray("sessionsStatus");
        boolean isConnected = true;
        for (int i = 0; i < sessionsStatus.length(); i++) {
            JSONObject status = sessionsStatus.getJSONObject(i);
            String serverName = status.getString("serverName");
            String sessionStatus = status.getString("sessionStatus");
            _cat.info("{} server status: {}", serverName, sessionStatus);
            if (!"connected".equals(sessionStatus)) {
                isConnected = false;
                break;
            }
        }
        targetObserver.setSessionStatus(isConnected);
    }

    /**
     * Recovery for an error on any command in RECEIVE_DOCUMENT_COMMANDS. It reports the agent
     * error, drops the pending receive, puts the current document in state 12 and keeps it as
     * docToReset. It then asks the agent to reset.
     */
    public void handleReceiveDocumentCommandError(DigitalRecordObserver targetObserver, String errorMsg) throws JMSException {
        notifyObserver(targetObserver, JAGENT_ERR_RECEIVED, errorMsg);
        // Cleared so the coming Reset reply is not taken for a pre-receive reset and instead takes
        // the state-11-and-advance path.
        targetObserver.setPreReceiveReset(false);
        targetObserver.clearPendingReceive();
        DocDelivery toReset = targetObserver.getCurrentDocToReceive();
        targetObserver.setDocToReset(toReset);
        if (toReset != null) {
            String state = "12";
            docDeliveryIF.updateDocDeliveryState(toReset.getCompanyKey(), toReset.getDocDeliveryKey(), state);
        }
        JAgentCommands.ReceiveDocumentReset(targetObserver);
    }

    /**
     * Commands whose errors go through handleReceiveDocumentCommandError; errors on Reset,
     * RejectRequest and Reject are not in this set and are only reported to the client.
     */
    private static final Set<String> RECEIVE_DOCUMENT_COMMANDS = Set.of("ReceiveDocument#Request", "ReceiveDocument#MSRequestAgent", "ReceiveDocument#MSDecryptedAgent", "ReceiveDocument#Receive", "ReceiveDocument#Confirm");

    /**
     * Entry point for every JMS reply. Text messages carry JSON with a command name, an optional
     * error array and a result object, plus a cardSN property that selects the observer; byte
     * messages carry a received zip. An exception reaching the outer catch removes the current
     * observer. That observer is still null before lookup and on the bytes path, where removal
     * returns false and only a log line results.
     */
    @Override
    public void onMessage(Message message) {
        DigitalRecordObserver targetObserver = null;
        try {
            if (message instanceof TextMessage msg) {
                JSONObject resultJSONObject = new JSONObject(msg.getText());
                _cat.info("Message received:\n{}", msg.getText());
                String commandName = resultJSONObject.getString("name");
                String cardSerialNumber = msg.getStringProperty("cardSN");
                targetObserver = getObserver(cardSerialNumber);
                // Throwing sends an unknown card to the outer catch, where removing a null
                // observer returns false.
                if (targetObserver == null) {
                    throw new RuntimeException();
                } else {
                    try {
                        // getJSONArray throws JSONException when there is no error array, and
                        // getJSONObject(0) does the same on an empty one. Both are caught below
                        // and processing continues with the result.
                        JSONArray error = resultJSONObject.getJSONArray("error");
                        JSONObject errorJO = error.getJSONObject(0);
                        _cat.info("errorJO: {}", errorJO);
                        String errorMsg = "";
                        String errorCode = "";
                        // errorCode is read only after errorMessage succeeds. A missing
                        // errorMessage leaves errorCode blank, skips the reset and receive-error
                        // branches, and uses a fixed fallback text instead.
                        try {
                            errorMsg = errorJO.getString("errorMessage");
                            errorCode = errorJO.has("errorCode") ? errorJO.getString("errorCode") : "";
                            // pre-receive reset failed, but still keep going to receive
                            if (commandName.equals("ReceiveDocument#Reset") && targetObserver.isPreReceiveReset()) {
                                _cat.warn("pre-receive reset failed, keep receiving: {}", errorMsg);
                                targetObserver.setPreReceiveReset(false);
                                JAgentCommands.ReceiveDocumentMSRequestAgent(targetObserver);
                                return;
                            }
                            if (RECEIVE_DOCUMENT_COMMANDS.contains(commandName)) {
                                handleReceiveDocumentCommandError(targetObserver, errorMsg);
                                return;
                            }
                        } catch (JSONException je) {
                            errorMsg = "未知的錯誤或未定代碼之訊息";
                        }

                        // Code 0x035c goes to the withdraw-failure handler whatever the command
                        // name.
                        if (errorCode.equals("0x035c")) {
                            handleSendDocumentStopDocumentError(errorJO, targetObserver);
                            return;
                        }
                        // Any other error is sent to the client, and an error on
                        // InitExchange#Confirm also removes the observer and closes its websocket.
                        // An empty errorMessage falls through, and the result is processed as if
                        // there were no error.
                        if (!errorMsg.isEmpty()) {
                            notifyObserver(targetObserver, JAGENT_ERR_RECEIVED, errorMsg);
                            if (commandName.equals("InitExchange#Confirm")) {
                                removeObserver(targetObserver);
                            }
                            return;
                        }
                    } catch (JSONException e) {
                        // continue to handle below.
                    }

                    // A missing result throws JSONException into the outer catch, which removes
                    // the observer.
                    JSONObject result = resultJSONObject.getJSONObject("result");

                    // Some steps only forward the result to the next JAgentCommands call. For
                    // sending, Process leads to MSRequestAgent, then MSEncryptedAgent, then
                    // SendOut; for receiving, MSDecryptedAgent leads to Receive.
                    switch (commandName) {
                        case "InitExchange#SignIn" -> {
                            handleInitExchangeSignIn(result, targetObserver);
                        }
                        case "InitExchange#Confirm" -> {
                            handleInitExchangeConfirm(result, targetObserver);
                        }
                        case "SendDocument#Process" -> {
                            JAgentCommands.SendDocumentMSRequestAgent(result, targetObserver);
                        }
                        case "SendDocument#MSRequestAgent" -> {
                            JAgentCommands.SendDocumentMSEncryptedAgent(result, targetObserver);
                        }
                        case "SendDocument#MSEncryptedAgent" -> {
                            JAgentCommands.SendDocumentSendOut(result, targetObserver);
                        }
                        case "SendDocument#SendOut" -> {
                            handleSendDocumentSendOut(result, targetObserver);
                        }
                        case "SendDocument#Query" -> {
                            handleSendDocumentQuery(result, targetObserver);
                        }
                        case "SendDocument#StopDocument" -> {
                            handleSendDocumentStopDocument(targetObserver);
                        }
                        case "ReceiveDocument#Request" -> {
                            handleReceivedDocumentRequest(result, targetObserver);
                        }
                        case "ReceiveDocument#MSRequestAgent" -> {
                            handleReceiveDocumentMSRequestAgent(result, targetObserver);
                        }
                        case "ReceiveDocument#MSDecryptedAgent" -> {
                            JAgentCommands.ReceiveDocumentReceive(result, targetObserver);
                        }
                        case "ReceiveDocument#Receive" -> {
                            handleReceivedDocumentReceive(result, targetObserver, cardSerialNumber);
                        }
                        case "ReceiveDocument#Confirm" -> {
                            handleReceiveDocumentConfirm(result, targetObserver);
                        }
                        case "ReceiveDocument#Reset" -> {
                            handleReceiveDocumentReset(targetObserver);
                        }
                        case "ReceiveDocument#RejectRequest" -> {
                            handleReceiveDocumentRejectRequest(result, targetObserver);
                        }
                        case "ReceiveDocument#Reject" -> {
                            handleReceiveDocumentReject(targetObserver);
                        }
                        case "System#SessionsStatus" -> {
                            handleSystemSessionStatus(result, targetObserver);
                        }
                        case "System#Logout" -> {
                            handleSystemLogout(result, targetObserver);
                        }
                        // Unknown commands are logged and otherwise ignored; the observer stays
                        // registered.
                        default -> {
                            _cat.warn("unsupported command {}", commandName);
                            _cat.warn("msg: {}", msg.getText());
                        }
                    }
                }
            } else if (message instanceof BytesMessage msg) {
                // The whole body is read into one array before it is hashed and written.
                byte[] contents = new byte[(int) msg.getBodyLength()];
                msg.readBytes(contents);
                File dir = new File(app.getContentRootDir() + File.separator + "digitalRecordReceivedFiles");
                if (!dir.exists()) {
                    if (dir.mkdirs()) {
                        _cat.info("create directory: {}", dir.getName());
                    }
                }
                // The file is named by the SHA-256 of its bytes; it pairs with a Receive reply
                // only when that reply's docZipHash equals this value.
                String sha256File = HashUtil.encrypt("SHA-256", contents);
                FileOutputStream output = new FileOutputStream(app.getContentRootDir() + File.separator + "digitalRecordReceivedFiles" + File.separator + sha256File);

                IOUtils.write(contents, output);
                output.close();
                _cat.info("Received file: {}", sha256File);
                // If the Receive reply already arrived, its entry is waiting and the confirm runs
                // now; otherwise handleReceivedDocumentReceive will find the file on disk later.
                if (receivedDocZipHashMap.containsKey(sha256File)) {
                    _cat.info("Received Msg first");
                    doConfirm(sha256File, message.getStringProperty("cardSN"));
                } else {
                    _cat.info("Received File first, do nothing");
                }
            } else {
                throw new RuntimeException();
            }
        } catch (Exception ex) {
            boolean result = removeObserver(targetObserver);
            _cat.info("Listener Exception : {} \nremove connection... result: {} ", ExceptionPrinter.print(ex), result);
        }
    }

    /**
     * Sends SESSION_CONFIRM with a JSON body whose only field is the observer's expireTime.
     */
    public static void notifyObserverSessionStatus(final DigitalRecordObserver digitalRecordObserver) {
        JSONObject sessionStatus = new JSONObject();
        sessionStatus.put("expireTime", digitalRecordObserver.getExpireTime());
        notifyObserver(digitalRecordObserver, SESSION_CONFIRM, sessionStatus.toString());
    }

    /**
     * Runs once both the Receive reply and its zip are present. It unzips into a documentId folder
     * under the observer's received dir using the decrypted token from sign-in, signs confirmHash,
     * asks the client for the confirm signature and sends ReceiveDocument#Confirm. The map entry
     * is removed only after all of that succeeds, so a failure leaves it in place.
     */
    private void doConfirm(String fileHash, String cardSerialNumber) throws Exception {
        // Precondition: an entry for fileHash exists; without one, result is null and the next
        // line throws.
        JSONObject result = receivedDocZipHashMap.get(fileHash);
        _cat.info("do confirm : " + result);
        String documentId = result.getString("documentId");
        String confirmHash = result.getString("confirmHash");
        // Looked up through DigitalRecordMessenger by the card serial number of whichever message
        // completed the pair.
        DigitalRecordObserver observer = DigitalRecordMessenger.getDigitalRecordObserver(cardSerialNumber);

        File folder = new File(observer.getReceivedDir());
        if (!folder.exists()) {
            if (folder.mkdirs()) {
                _cat.info("create directory: {}", folder.getName());
            }
        }

        // Both names come from the agent's JSON, so each is checked to resolve strictly inside its
        // folder before unzip writes anything.
        checkInside(app.getContentRootDir() + File.separator + "digitalRecordReceivedFiles", fileHash);
        checkInside(observer.getReceivedDir(), documentId);
        ZipUtil.unzip(observer.getDecryptedToken(), app.getContentRootDir() + File.separator + "digitalRecordReceivedFiles" + File.separator + fileHash, observer.getReceivedDir() + File.separator + documentId);

        observer.setConfirmSignature(null);
        observer.setConfirmHash(CertUtil.signHash(confirmHash));
        notifyObserver(observer, CONFIRM_SIGNATURE_REQUEST, "");
        JAgentCommands.ReceiveDocumentConfirm(result, observer);
        receivedDocZipHashMap.remove(fileHash);
    }

    /**
     * Resolves both paths canonically, following .. and symbolic links, and throws IOException
     * unless name lands strictly below baseDir. For base /r, name ../etc resolves to /etc and
     * fails the prefix test, and name . resolves to /r and fails the equality test.
     * Path.startsWith compares whole name elements, so /rx is not counted as under /r.
     */
    private static void checkInside(String baseDir, String name) throws IOException {
        File base = new File(baseDir).getCanonicalFile();
        File target = new File(base, name).getCanonicalFile();
        if (target.equals(base) || !target.toPath().startsWith(base.toPath())) {
            throw new IOException("invalid file name: " + name);
        }
    }
}
