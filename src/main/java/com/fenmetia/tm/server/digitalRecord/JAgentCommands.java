/*
 * Builds and sends the JSON command messages for a document-exchange session, covering sign-in,
 * sending, querying, receiving, rejecting and logout. Every method reads its state from a
 * DigitalRecordObserver, puts a command name, usually the session id and token signature, and a
 * parameters object into a JSONObject, and hands the text to DigitalRecordMessenger.send along
 * with the platform id and the card's center code and card number. File-carrying steps first zip
 * and encrypt files, push them, and then send their SHA-256 hash. Signing steps ask the observer
 * for a signature through DigitalRecordListener.notifyObserver and then poll the observer each
 * second for up to 60 seconds, throwing a RuntimeException on timeout.
 */
package com.fenmetia.tm.server.digitalRecord;

import com.fenmetia.tm.data.DocDelivery;
import com.fenmetia.tm.server.digitalRecord.util.CertUtil;
import com.fenmetia.tm.server.digitalRecord.util.HashUtil;
import com.fenmetia.tm.server.digitalRecord.util.ZipUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.jms.JMSException;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stateless holder of static command builders; all per-session data such as session id, token
 * signature, card and pending documents lives in the observer passed to each method, so callers
 * must fill the observer before calling.
 */
public class JAgentCommands {

    /**
     * Shared logger for every command; it records progress, skipped commands and signature waits.
     */
    private static final Logger _cat = LoggerFactory.getLogger(JAgentCommands.class);

    /**
     * Command names follow a "Group#Action" pattern and are written into the "name" field of each
     * outgoing message.
     */
    public final static String COMMAND_INIT_EXCHANGE_SIGN_IN = "InitExchange#SignIn";

    public final static String COMMAND_INIT_EXCHANGE_CONFIRM = "InitExchange#Confirm";

    public final static String COMMAND_SEND_DOCUMENT_PROCESS = "SendDocument#Process";

    public final static String COMMAND_SEND_DOCUMENT_MS_REQUEST_AGENT = "SendDocument#MSRequestAgent";

    public final static String COMMAND_SEND_DOCUMENT_MS_ENCRYPTED_AGENT = "SendDocument#MSEncryptedAgent";

    public final static String COMMAND_SEND_DOCUMENT_SEND_OUT = "SendDocument#SendOut";

    public final static String COMMAND_SEND_DOCUMENT_QUERY = "SendDocument#Query";

    /**
     * Sent by WithdrawDocumentRequest, not by a method that carries the StopDocument name.
     */
    public final static String COMMAND_SEND_DOCUMENT_STOP_DOCUMENT = "SendDocument#StopDocument";

    public final static String COMMAND_RECEIVE_DOCUMENT_REQUEST = "ReceiveDocument#Request";

    public final static String COMMAND_RECEIVE_DOCUMENT_MS_REQUEST_AGENT = "ReceiveDocument#MSRequestAgent";

    public final static String COMMAND_RECEIVE_DOCUMENT_MS_DECRYPTED_AGENT = "ReceiveDocument#MSDecryptedAgent";

    public final static String COMMAND_RECEIVE_DOCUMENT_RECEIVE = "ReceiveDocument#Receive";

    public final static String COMMAND_RECEIVE_DOCUMENT_CONFIRM = "ReceiveDocument#Confirm";

    public final static String COMMAND_RECEIVE_DOCUMENT_REJECT_REQUEST = "ReceiveDocument#RejectRequest";

    public final static String COMMAND_RECEIVE_DOCUMENT_REJECT = "ReceiveDocument#Reject";

    public final static String COMMAND_RECEIVE_DOCUMENT_RESET = "ReceiveDocument#Reset";

    public final static String COMMAND_SYSTEM_SESSION_STATUS = "System#SessionsStatus";

    public final static String COMMAND_SYSTEM_LOGOUT = "System#Logout";

    /**
     * Opens the exchange with only the card's identity, so unlike later commands no sessionId or
     * tokenSig is included.
     */
    public static void InitExchangeSignIn(DigitalRecordObserver observer) throws JMSException {
        CACard cardInfo = observer.getCACard();

        JSONObject jo = new JSONObject();
        jo.put("name", COMMAND_INIT_EXCHANGE_SIGN_IN);
        HashMap<String, String> params = new HashMap<>();
        params.put("orgUnitId", cardInfo.getOrgUnitId());
        params.put("centerCode", cardInfo.getCenterCode());
        params.put("cardNum", cardInfo.getCardNum());
        jo.put("parameters", params);
        // The card is read again for routing; it is the same getter as cardInfo above, so both
        // give the same identity.
        CACard card = observer.getCACard();
        DigitalRecordMessenger.send(jo.toString(), observer.getPlatformId(), card.getCenterCode(), card.getCardNum());
    }

    /**
     * Second step of the exchange start: it sends the signed session key together with the card's
     * signature and encryption certificates, so the observer's skey signature must be set before
     * this runs.
     */
    public static void InitExchangeConfirm(DigitalRecordObserver observer) throws JMSException
    {
        CACard cardInfo = observer.getCACard();

        JSONObject jo = new JSONObject();
        jo.put("name", COMMAND_INIT_EXCHANGE_CONFIRM);
        HashMap<String, String> params = new HashMap<>();
        params.put("orgUnitId", cardInfo.getOrgUnitId());
        params.put("cardNum", cardInfo.getCardNum());
        // Only the observer's session-key signature is taken from the observer itself; the other
        // values come from the CA card.
        params.put("skeySig", observer.getSkeySignature());
        params.put("signatureCert", cardInfo.getDigitalSignature());
        params.put("encryptionCert", cardInfo.getKeyAndDataEncipherment());

        jo.put("parameters", params);
        CACard card = observer.getCACard();
        DigitalRecordMessenger.send(jo.toString(), observer.getPlatformId(), card.getCenterCode(), card.getCardNum());
    }

    /**
     * Packs the current outgoing record into one encrypted zip, pushes it, then sends the zip's
     * SHA-256 hash so the far side can check the pushed file. Returns after only a warning when no
     * record is waiting.
     */
    public static void SendDocumentProcess(DigitalRecordObserver observer) throws Exception {
        DigitalRecord toSend = observer.getCurrentDigitalRecordToSend();
        if (toSend==null)
        {
            _cat.warn("No more digital record to send out!");
            return;
        }
        CACard card = observer.getCACard();
        List<File> files = new ArrayList<>();

        _cat.info("targetID: " + toSend.getId());
        _cat.info("target's Doc serial number: " + toSend.getDocDelivery().getSerialNumber());
        _cat.info("target's Doc Issuing ID: " + toSend.getDocDelivery().getIssuingID());
        // The .DI and .SW files are named by the delivery's send-to serial and must already exist
        // in the send-out directory.
        files.add(new File(observer.getSendOutDir() + File.separator + toSend.getDocDelivery().getSendTOSerial() + ".DI"));
        files.add(new File(observer.getSendOutDir() + File.separator + toSend.getDocDelivery().getSendTOSerial() + ".SW"));

        if (toSend.getAttachments().size() > 0) {
            // Attachments over the 20MB limit are pushed on their own, keyed by the record id, and
            // left out of the zip; smaller attachment zips travel inside the main zip.
            if (toSend.isAttachmentSizeGreaterThan20MB())
            {
                File attachment = new File(observer.getSendOutDir() + File.separator + toSend.getAttachmentZipName());
                DigitalRecordMessenger.pushAttachment(attachment, toSend.getId(), observer.getPlatformId(), card.getCenterCode(), card.getCardNum());
            }
            else
                files.add(new File(observer.getSendOutDir() + File.separator + toSend.getAttachmentZipName()));
        }

        // The returned zip is what gets pushed, hashed and then deleted, so all three steps use
        // the same file.
        File zip =  ZipUtil.zipFilesAndEncrypt(observer, files);
        DigitalRecordMessenger.pushFile(zip, observer.getPlatformId(), card.getCenterCode(), card.getCardNum());

        JSONObject jo = new JSONObject();
        jo.put("name", COMMAND_SEND_DOCUMENT_PROCESS);
        jo.put("sessionId", observer.getSessionId());
        jo.put("tokenSig", observer.getTokenSignature());
        HashMap<String, String> params = new HashMap<>();
        // The hash is read from the zip before it is deleted below; reversing these steps would
        // leave nothing to hash.
        try (FileInputStream zipIn = new FileInputStream(zip)) {
            // HashUtil.encrypt is called with the "SHA-256" algorithm name over the whole zip read
            // into memory.
            params.put("fileHash", HashUtil.encrypt("SHA-256", IOUtils.toByteArray(zipIn)));
        }
        jo.put("parameters", params);

        // The zip is deleted before the command is sent, since only its hash goes into the
        // message.
        if (zip.delete()) _cat.info("zip file {} deleted", zip.getName());

        DigitalRecordMessenger.send(jo.toString(), observer.getPlatformId(), card.getCenterCode(), card.getCardNum());
    }

    /**
     * Answers the server's reply by echoing its documentId back as the MSRequestAgent command,
     * then records that id on the current outgoing record so later steps such as withdrawal can
     * refer to it.
     */
    public static void SendDocumentMSRequestAgent(JSONObject result, DigitalRecordObserver observer) throws JMSException
    {
        String documentId = result.getString("documentId");
        JSONObject jo = new JSONObject();
        jo.put("name", COMMAND_SEND_DOCUMENT_MS_REQUEST_AGENT);
        jo.put("sessionId", observer.getSessionId());
        jo.put("tokenSig", observer.getTokenSignature());

        HashMap<String, String> params = new HashMap<>();
        params.put("documentId", documentId);
        jo.put("parameters", params);
        CACard card = observer.getCACard();
        DigitalRecordMessenger.send(jo.toString(), observer.getPlatformId(), card.getCenterCode(), card.getCardNum());
        // The id is stored only after the message has been sent, and only when a record is still
        // current.
        DigitalRecord toSend = observer.getCurrentDigitalRecordToSend();
        if (toSend != null)
            toSend.setDocumentId(documentId);

        JSONObject jsonObject = new JSONObject();
        // Tells the observer which delivery serial number this document belongs to, using the
        // "target_serial_number" event.
        jsonObject.put("targetSerialNumber", observer.getCurrentDigitalRecordToSend().getDocDelivery().getSerialNumber());
        DigitalRecordListener.notifyObserver(observer, "target_serial_number", jsonObject.toString());
    }

    /**
     * Signs each file hash listed by the server and returns them in one MSEncryptedAgent command.
     * For each entry it asks the observer side for a signature and blocks until one arrives, so
     * files are signed strictly one after another.
     */
    public static void SendDocumentMSEncryptedAgent(JSONObject result, DigitalRecordObserver observer) throws IOException, InterruptedException, JMSException {
        String documentId = result.getString("documentId");
        JSONArray signingFiles = result.getJSONArray("signingFiles");

        JSONObject jo = new JSONObject();
        jo.put("name", COMMAND_SEND_DOCUMENT_MS_ENCRYPTED_AGENT);
        jo.put("sessionId", observer.getSessionId());
        jo.put("tokenSig", observer.getTokenSignature());

        HashMap<String, Object> params = new HashMap<>();
        params.put("documentId", documentId);
        JSONArray signedFiles = new JSONArray();

        for (int i=0; i<signingFiles.length(); i++)
        {
            JSONObject file = signingFiles.getJSONObject(i);
            JSONObject fileParam = new JSONObject();
            fileParam.put("fileName", file.get("fileName"));
            // Clears the previous file's signature so the wait below cannot be ended by a value
            // left from the earlier file.
            observer.setFileSignature(null);
            // The hash from the server is passed through CertUtil.signHash before being stored as
            // the hash to be signed.
            observer.setFileHash(CertUtil.signHash(file.getString("fileHash")));
            // The empty payload only signals that a signature is wanted; the hash itself is read
            // from the observer.
            DigitalRecordListener.notifyObserver(observer, "file_signature_request", "");
            long start = System.currentTimeMillis();
            // The deadline is start plus 60000 ms; with one-second sleeps that allows about sixty
            // checks before the timeout.
            long end = start + 60000; // 60 seconds

            // Unlike the other waits in this class, this loop ends only on the deadline and does
            // not check the WebSocket connection.
            while (observer.getFileSignature().isEmpty())
            {
                if (System.currentTimeMillis() > end)
                {
                    _cat.info("Fetching file signature timeout!");
                    // Thrown with no message, so the log line above is the only record of which
                    // wait timed out.
                    throw new RuntimeException();
                }
                _cat.info("Sign file signature not completed, Thread sleep... ");
                Thread.sleep(1000);
            }

            // Each entry pairs the server's fileName with the signature, keeping the order of the
            // server's signingFiles array.
            fileParam.put("fileSig", observer.getFileSignature());
            signedFiles.put(fileParam);
        }
        params.put("signedFiles", signedFiles);
        jo.put("parameters", params);

        CACard card = observer.getCACard();
        DigitalRecordMessenger.send(jo.toString(), observer.getPlatformId(), card.getCenterCode(), card.getCardNum());
    }

    /**
     * Same per-file signing flow as SendDocumentMSEncryptedAgent, but sent as SendOut, with the
     * optional ignoreStop flag, and the wait also stops when the WebSocket is disconnected.
     */
    public static void SendDocumentSendOut(JSONObject result, DigitalRecordObserver observer) throws InterruptedException, IOException, JMSException {
        String documentId = result.getString("documentId");
        JSONArray signingFiles = result.getJSONArray("signingFiles");

        JSONObject jo = new JSONObject();
        jo.put("name", COMMAND_SEND_DOCUMENT_SEND_OUT);
        jo.put("sessionId", observer.getSessionId());
        jo.put("tokenSig", observer.getTokenSignature());

        HashMap<String, Object> params = new HashMap<>();
        params.put("documentId", documentId);

        // 未啟動交換評量機制時加上ignoreStop
        if (!observer.isEnableExchangeGradingMechanism())
        {
            // The flag is sent as the string "true", not a JSON boolean, and the key is absent
            // when the mechanism is enabled.
            params.put("ignoreStop", "true");
        }
        JSONArray signedFiles = new JSONArray();

        for (int i=0; i<signingFiles.length(); i++)
        {
            JSONObject file = signingFiles.getJSONObject(i);
            JSONObject fileParam = new JSONObject();
            fileParam.put("fileName", file.get("fileName"));
            observer.setFileSignature(null);
            observer.setFileHash(CertUtil.signHash(file.getString("fileHash")));
            DigitalRecordListener.notifyObserver(observer, "file_signature_request", "");
            long start = System.currentTimeMillis();
            long end = start + 60000; // 60 seconds

            while (observer.getFileSignature().isEmpty())
            {
                // A lost WebSocket ends the wait at once instead of after the full 60 seconds,
                // since no signature can arrive through it.
                if (System.currentTimeMillis() > end || !observer.isWebSocketConnected())
                {
                    _cat.info("Fetching file signature timeout!");
                    throw new RuntimeException();
                }
                _cat.info("Sign file signature not completed, Thread sleep... ");
                Thread.sleep(1000);
            }

            fileParam.put("fileSig", observer.getFileSignature());
            signedFiles.put(fileParam);
        }
        params.put("signedFiles", signedFiles);
        jo.put("parameters", params);

        CACard card = observer.getCACard();
        DigitalRecordMessenger.send(jo.toString(), observer.getPlatformId(), card.getCenterCode(), card.getCardNum());
    }

    /**
     * Asks for detailed status of every process recorded as sent; with an empty map nothing is
     * sent and only a warning is logged.
     */
    public static void SendDocumentQuery(DigitalRecordObserver observer) throws Exception
    {
        Set<String> processIds =  observer.getSentProcesses().keySet();
        if (processIds.size() == 0) {
            _cat.warn("no processIds to SendDocument#Query");
            return;
        }
        JSONObject request = new JSONObject();
        request.put("name", COMMAND_SEND_DOCUMENT_QUERY);
        request.put("sessionId", observer.getSessionId());
        request.put("tokenSig", observer.getTokenSignature());
        JSONObject params = new JSONObject();
        // The key set is put directly, so org.json writes it as a JSON array of process ids.
        params.put("processIds", observer.getSentProcesses().keySet());
        params.put("version", "detail");
        request.put("parameters", params);
        CACard card = observer.getCACard();
        DigitalRecordMessenger.send(request.toString(), observer.getPlatformId(), card.getCenterCode(), card.getCardNum());
    }

    /**
     * Asks the server for documents waiting to be received, in detail form; it needs only a valid
     * session and token signature.
     */
    public static void ReceiveDocumentRequest(DigitalRecordObserver observer) throws JMSException
    {
        JSONObject jo = new JSONObject();
        jo.put("name", COMMAND_RECEIVE_DOCUMENT_REQUEST);

        jo.put("sessionId", observer.getSessionId());
        jo.put("tokenSig", observer.getTokenSignature());
        HashMap<String, String> params = new HashMap<>();
        params.put("version", "detail");
        jo.put("parameters", params);
        CACard card = observer.getCACard();
        DigitalRecordMessenger.send(jo.toString(), observer.getPlatformId(), card.getCenterCode(), card.getCardNum());
    }

    /**
     * Asks the server to stop a document already sent, identified by the document id on the
     * observer's doc-to-withdraw, so that id must have been set, as SendDocumentMSRequestAgent
     * does.
     */
    public static void WithdrawDocumentRequest(DigitalRecordObserver observer) throws JMSException
    {
        if (observer.getDocToWithdraw() == null)
        {
            _cat.warn("doc to withdraw is null");
            return;
        }
        JSONObject jo = new JSONObject();
        jo.put("name", COMMAND_SEND_DOCUMENT_STOP_DOCUMENT);
        jo.put("sessionId", observer.getSessionId());
        jo.put("tokenSig", observer.getTokenSignature());
        HashMap<String, String> params = new HashMap<>();
        params.put("documentId", observer.getDocToWithdraw().getDocumentId());
        jo.put("parameters", params);
        CACard card = observer.getCACard();
        DigitalRecordMessenger.send(jo.toString(), observer.getPlatformId(), card.getCenterCode(), card.getCardNum());
    }

    /**
     * Moves on from the current incoming document by marking a pre-receive reset and resetting it.
     * The document must be stored as doc-to-reset before ReceiveDocumentReset is called, because
     * that method reads it from the observer.
     */
    public static void ReceiveDocumentStartNext(DigitalRecordObserver observer) throws JMSException {
        DocDelivery currentDoc = observer.getCurrentDocToReceive();
        if (currentDoc == null)
        {
            _cat.warn("current doc to receive is null");
            return;
        }
        observer.setPreReceiveReset(true);
        observer.setDocToReset(currentDoc);
        ReceiveDocumentReset(observer);
    }

    /**
     * Starts decryption handling for the document currently being received by sending its document
     * id; returns with a warning when there is no current document.
     */
    public static void ReceiveDocumentMSRequestAgent(DigitalRecordObserver observer) throws JMSException {
        DocDelivery currentDoc = observer.getCurrentDocToReceive();
        if (currentDoc == null)
        {
            _cat.warn("current doc to receive is null");
            return;
        }

        JSONObject jo = new JSONObject();
        jo.put("sessionId", observer.getSessionId());
        jo.put("tokenSig", observer.getTokenSignature());
        jo.put("name", COMMAND_RECEIVE_DOCUMENT_MS_REQUEST_AGENT);

        HashMap<String, String> params = new HashMap<>();
        params.put("documentId", currentDoc.getDocumentId());
        jo.put("parameters", params);
        CACard card = observer.getCACard();
        DigitalRecordMessenger.send(jo.toString(), observer.getPlatformId(), card.getCenterCode(), card.getCardNum());
    }

    /**
     * For each encrypted password stored for the server's documentId, it asks the observer side to
     * decrypt it, waits for the result, and sends the decrypted password back inside an encrypted
     * zip with its SHA-256 hash. One zip push and one command are sent for every encrypted
     * password, in map order.
     */
    public static void ReceiveDocumentMSDecryptedAgent(JSONObject result, DigitalRecordObserver observer) throws Exception {
        HashMap<String, HashMap<String, String>> documentIdToPsw = observer.getDocumentIdToPsw();
        String documentId = result.getString("documentId");
        // The map of encrypted to decrypted passwords for this document must have been stored on
        // the observer before this reply arrives.
        HashMap<String, String> encrytedPswToDecryptedPsw = documentIdToPsw.get(documentId);

        for (String encryptedPsw : encrytedPswToDecryptedPsw.keySet())
        {
            JSONObject obj = new JSONObject();
            obj.put("documentId", documentId);
            obj.put("encyptedPsw", encryptedPsw);
            // The request carries the document id and the encrypted password so the answering side
            // can match its reply to this entry.
            DigitalRecordListener.notifyObserver(observer, "decrypt_psw_request", obj.toString());

            long start = System.currentTimeMillis();
            long end = start + 60000; // 60 seconds
            String decryptedPsw = "";

            // Polls the observer with the same document id and encrypted password, so a reply for
            // another entry does not end this wait.
            while ((decryptedPsw = observer.getDecryptedPsw(documentId, encryptedPsw)).isEmpty())
            {
                if (System.currentTimeMillis() > end || !observer.isWebSocketConnected())
                {
                    _cat.info("Fetching decrypt psw timeout!");
                    throw new RuntimeException();
                }
                _cat.info("decrypt psw not completed, Thread sleep... ");
                Thread.sleep(1000);
            }

            _cat.info("Encrypt key text received");
            // key.txt has a fixed name, so each loop pass overwrites the previous password before
            // it is zipped.
            try (FileOutputStream keyOut = new FileOutputStream(observer.getDigitalRecordDir() + File.separator + "key.txt")) {
                IOUtils.write(decryptedPsw, keyOut, "UTF-8");
            }

            List<File> files = new ArrayList<>();
            files.add(new File(observer.getDigitalRecordDir() + File.separator + "key.txt"));

            // The encrypted zip holds only key.txt; the file is read from disk, so the write above
            // must finish first.
            File zip =  ZipUtil.zipFilesAndEncrypt(observer, files);

            CACard card = observer.getCACard();
            DigitalRecordMessenger.pushFile(zip, observer.getPlatformId(), card.getCenterCode(), card.getCardNum());

            JSONObject jo = new JSONObject();
            jo.put("name", COMMAND_RECEIVE_DOCUMENT_MS_DECRYPTED_AGENT);
            jo.put("sessionId", observer.getSessionId());
            jo.put("tokenSig", observer.getTokenSignature());

            HashMap<String, Object> params = new HashMap<>();
            params.put("documentId", documentId);
            String fileHash;
            // As in SendDocumentProcess, the hash is taken before the zip is deleted further down.
            try (FileInputStream zipIn = new FileInputStream(zip)) {
                fileHash = HashUtil.encrypt("SHA-256", IOUtils.toByteArray(zipIn));
            }
            params.put("fileHash", fileHash);
            jo.put("parameters", params);

            DigitalRecordMessenger.send(jo.toString(), observer.getPlatformId(), card.getCenterCode(), card.getCardNum());

            // Here the zip is deleted after sending, the reverse of SendDocumentProcess; either
            // order works because the hash is already computed.
            if (zip.delete()) _cat.info("zip file {} deleted", zip.getName());
        }

    }

    /**
     * Acknowledges that a document was decrypted by sending Receive for its id, then marks the
     * receive as sent on the observer so it is tracked. The decrypted result is only logged, not
     * forwarded.
     */
    public static void ReceiveDocumentReceive(JSONObject result, DigitalRecordObserver observer) throws JMSException
    {
        String documentId = result.getString("documentId");
        String decryptedResult = result.getString("decryptedResult");
        _cat.info("decrypted result: {}", decryptedResult);
        JSONObject jo = new JSONObject();
        jo.put("name", COMMAND_RECEIVE_DOCUMENT_RECEIVE);
        jo.put("sessionId", observer.getSessionId());
        jo.put("tokenSig", observer.getTokenSignature());
        Map<String, Object> params = new HashMap<>();
        params.put("documentId", documentId);
        jo.put("parameters", params);
        CACard card = observer.getCACard();
        DigitalRecordMessenger.send(jo.toString(), observer.getPlatformId(), card.getCenterCode(), card.getCardNum());
        observer.markReceiveSent(documentId);
    }

    /**
     * Waits up to 60 seconds, or until the WebSocket drops, for the confirm signature, then sends
     * Confirm with it. The signature is not cleared here, so any non-empty value already held by
     * the observer ends the wait at once.
     */
    public static void ReceiveDocumentConfirm(JSONObject result, DigitalRecordObserver observer) throws InterruptedException, JMSException {
        long start = System.currentTimeMillis();
        long end = start + 60000; // 60 seconds

        while (observer.getConfirmSignature().isEmpty())
        {
            if (System.currentTimeMillis() > end || !observer.isWebSocketConnected())
            {
                _cat.info("Fetching confirm signature timeout!");
                throw new RuntimeException();
            }
            _cat.info("confirm signature not completed, Thread sleep... ");
            Thread.sleep(1000);
        }

        JSONObject jo = new JSONObject();
        jo.put("name", COMMAND_RECEIVE_DOCUMENT_CONFIRM);
        jo.put("sessionId", observer.getSessionId());
        jo.put("tokenSig", observer.getTokenSignature());
        Map<String, Object> params = new HashMap<>();
        // The document id comes from the server's reply, not from the observer.
        params.put("documentId", result.getString("documentId"));
        params.put("confirmSig", observer.getConfirmSignature());
        jo.put("parameters", params);

        CACard card = observer.getCACard();
        DigitalRecordMessenger.send(jo.toString(), observer.getPlatformId(), card.getCenterCode(), card.getCardNum());
    }

    /**
     * Resets the observer's doc-to-reset on the server; returns with a warning when none is set.
     * Used both directly and through ReceiveDocumentStartNext.
     */
    public static void ReceiveDocumentReset(DigitalRecordObserver observer) throws JMSException
    {
        if (observer.getDocToReset() == null)
        {
            _cat.warn("doc to reset is null");
            return;
        }
        JSONObject jo = new JSONObject();
        jo.put("name", COMMAND_RECEIVE_DOCUMENT_RESET);
        jo.put("sessionId", observer.getSessionId());
        jo.put("tokenSig", observer.getTokenSignature());
        Map<String, Object> params = new HashMap<>();
        params.put("documentId", observer.getDocToReset().getDocumentId());
        jo.put("parameters", params);
        CACard card = observer.getCACard();
        DigitalRecordMessenger.send(jo.toString(), observer.getPlatformId(), card.getCenterCode(), card.getCardNum());
    }

    /**
     * Starts rejecting the observer's doc-to-reject, sending a fixed reject note with its document
     * id; returns with a warning when none is set.
     */
    public static void ReceiveDocumentRejectRequest(DigitalRecordObserver observer) throws JMSException {
        if (observer.getDocToReject() == null)
        {
            _cat.warn("doc to reject is null");
            return;
        }
        JSONObject jo = new JSONObject();
        jo.put("name", COMMAND_RECEIVE_DOCUMENT_REJECT_REQUEST);
        jo.put("sessionId", observer.getSessionId());
        jo.put("tokenSig", observer.getTokenSignature());
        Map<String, String> params = new HashMap<>();
        params.put("rejectNote", "退文");
        params.put("documentId", observer.getDocToReject().getDocumentId());
        jo.put("parameters", params);
        CACard card = observer.getCACard();
        DigitalRecordMessenger.send(jo.toString(), observer.getPlatformId(), card.getCenterCode(), card.getCardNum());
    }

    /**
     * Completes a rejection after the request: it waits for the reject signature as
     * ReceiveDocumentConfirm does, then sends it. The document id is passed in by the caller
     * rather than read from doc-to-reject.
     */
    public static void ReceiveDocumentReject(String documentId, DigitalRecordObserver observer) throws InterruptedException, JMSException {
        long start = System.currentTimeMillis();
        long end = start + 60000; // 60 seconds

        while (observer.getRejectSignature().isEmpty())
        {
            if (System.currentTimeMillis() > end || !observer.isWebSocketConnected())
            {
                _cat.info("Fetching reject signature timeout!");
                throw new RuntimeException();
            }
            _cat.info("reject signature not completed, Thread sleep... ");
            Thread.sleep(1000);
        }

        JSONObject jo = new JSONObject();
        jo.put("name", COMMAND_RECEIVE_DOCUMENT_REJECT);
        jo.put("sessionId", observer.getSessionId());
        jo.put("tokenSig", observer.getTokenSignature());
        Map<String, Object> params = new HashMap<>();
        params.put("documentId", documentId);
        params.put("rejectSig", observer.getRejectSignature());
        jo.put("parameters", params);

        CACard card = observer.getCACard();
        DigitalRecordMessenger.send(jo.toString(), observer.getPlatformId(), card.getCenterCode(), card.getCardNum());
    }

    /**
     * Asks for the status of the sessions; the parameters map is empty, so the message carries an
     * empty JSON object.
     */
    public static void SystemSessionsStatus(DigitalRecordObserver observer) throws JMSException {
        JSONObject jo = new JSONObject();
        jo.put("name", COMMAND_SYSTEM_SESSION_STATUS);
        jo.put("sessionId", observer.getSessionId());
        jo.put("tokenSig", observer.getTokenSignature());
        Map<String, String> params = new HashMap<>();
        jo.put("parameters", params);
        CACard card = observer.getCACard();
        DigitalRecordMessenger.send(jo.toString(), observer.getPlatformId(), card.getCenterCode(), card.getCardNum());
    }

    /**
     * Ends the session; it sends an empty parameters object, the same content the status command
     * produces from an empty map.
     */
    public static void SystemLogout(DigitalRecordObserver observer) throws JMSException {
        JSONObject jo = new JSONObject();
        jo.put("name", COMMAND_SYSTEM_LOGOUT);
        jo.put("sessionId", observer.getSessionId());
        jo.put("tokenSig", observer.getTokenSignature());
        jo.put("parameters", new JSONObject());
        CACard card = observer.getCACard();
        DigitalRecordMessenger.send(jo.toString(), observer.getPlatformId(), card.getCenterCode(), card.getCardNum());
    }
}
