/*
 * Exchanges document-delivery records with a messaging agent, using a CA card held by one observer
 * per card number. The request methods for send, receive, withdraw, reset, reject and the status
 * checks call initObserver first. initObserver checks the form's organization unit, center code,
 * license and card, then reuses or registers a listener and an observer for that card in
 * DigitalRecordMessenger. Each request then issues a JAgentCommands call at once when the observer
 * is connected, or queues command names on the observer and starts a sign-in. The update methods
 * write outcomes back through the delivery DAOs and broadcast state-count changes over a
 * websocket. The map of active organizations is built from delivery centers and shared through the
 * object cache under one configured key.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.license.LicenseKey;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.app.Application;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Doc;
import com.fenmetia.tm.data.DocDelivery;
import com.fenmetia.tm.data.DocDeliveryAttachment;
import com.fenmetia.tm.data.LogUtil;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.DocDeliveryCenterDaoIF;
import com.fenmetia.tm.data.dao.DocDeliveryDaoIF;
import com.fenmetia.tm.server.digitalRecord.CACard;
import com.fenmetia.tm.server.digitalRecord.DigitalRecord;
import com.fenmetia.tm.server.digitalRecord.DigitalRecordListener;
import com.fenmetia.tm.server.digitalRecord.DigitalRecordMessenger;
import com.fenmetia.tm.server.digitalRecord.DigitalRecordObserver;
import com.fenmetia.tm.server.digitalRecord.DigitalRecordOrganization;
import com.fenmetia.tm.server.digitalRecord.DigitalRecordProcess;
import com.fenmetia.tm.server.digitalRecord.JAgentCommands;
import com.fenmetia.tm.server.digitalRecord.docBuilder.DiFileBuilder;
import com.fenmetia.tm.server.digitalRecord.docBuilder.SwFileBuilder;
import com.fenmetia.tm.server.digitalRecord.util.ZipUtil;
import com.fenmetia.tm.websocket.DocDeliveryStatusWebSocket;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.jms.JMSException;

import org.dom4j.Document;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.lang.Nullable;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class DigitalRecordIFImpl implements DigitalRecordIF {
    private static final Logger _cat = LoggerFactory.getLogger(DigitalRecordIFImpl.class);

    /**
     * 3 minutes expressed in milliseconds: 3 * 60 * 1000 = 180000 ms. checkReceiveTimeout passes
     * it to the observer to decide whether a pending receive has gone unanswered.
     */
    private static final long RECEIVE_RESPONSE_TIMEOUT = 3 * 60 * 1000L;

    @Autowired
    private Application app;
    @Autowired
    private CompanyIF companyIF;
    @Autowired
    private ObjIF objIF;
    @Autowired
    private DocDeliveryIF docDeliveryIF;
    @Autowired
    private DocDeliveryDaoIF docDeliveryDaoIF;
    @Autowired
    private DocDeliveryCenterDaoIF docDeliveryCenterDaoIF;
    @Autowired
    private SearchIF searchIF;
    @Autowired
    private LicenseIF licenseIF;

    /**
     * Stores the organization map in the shared object cache. Both keys come from the parsed
     * digital-record object key, so only one cache slot holds this map.
     */
    private void cacheActiveOrg(int companyKey, int objKey, HashMap<String, DigitalRecordOrganization> digitalRecordOrganizationHashMap) {
        // A null map is not cached, which leaves any earlier cached value in place.
        if (digitalRecordOrganizationHashMap == null) {
            return;
        }
        objIF.cacheObject(companyKey, objKey, digitalRecordOrganizationHashMap);
    }

    /**
     * Reads the cached object back and returns it only if it is a HashMap whose first value is a
     * DigitalRecordOrganization. Any other object, or null, yields null.
     */
    @Override
    public HashMap<String, DigitalRecordOrganization> getCachedActiveOrg(int companyKey, int objKey) {
        Object obj = objIF.getCachedObject(companyKey, objKey);
        try {
            // Only the first value is inspected, as a type probe. For an empty map,
            // iterator().next() throws NoSuchElementException, so the catch below logs an error
            // and returns null. Callers therefore see an empty cached map as null.
            if (!(obj instanceof HashMap) ||
                !(((HashMap<?, ?>) obj).values().iterator().next() instanceof DigitalRecordOrganization)) {
                return null;
            }
            return (HashMap<String, DigitalRecordOrganization>) obj;
        }
        catch (Exception e) {
            _cat.error("fail to get cached active org", e);
            return null;
        }
    }

    /**
     * Clears the cache slot. refreshActiveOrg calls it before a reload so a stale map cannot be
     * returned.
     */
    public void removeCachedActiveOrg(int companyKey, int objKey) {
        objIF.removeCachedObject(companyKey, objKey);
    }

    /**
     * Validates the selected deliveries, then builds a DI and an SW XML document for each one. It
     * writes them as <sendTOSerial>.DI and .SW into the observer's send-out directory and zips the
     * selected attachments. It returns the records prepared so far. The caller must check ve,
     * because validation failures return early with a message rather than throwing.
     */
    public LinkedList<DigitalRecord> prepareSendOutDoc(Company company,
                                                       CACard card,
                                                       DigitalRecordObserver observer,
                                                       List<Integer> sendOutList,
                                                       List<Integer> attachmentKeys,
                                                       HashMap<String, DigitalRecordOrganization> digitalRecordOrganizationHashMap,
                                                       ValidationException ve) throws Exception {
        LinkedList<DigitalRecord> toSend = new LinkedList<>();
        // An empty selection adds the "select a delivery" message and returns an empty list,
        // before any lookup or file write.
        if (sendOutList.isEmpty()) {
            ve.addMessage("msg.error.doc_delivery.select_doc_delivery_to_send");
            return toSend;
        }
        List<DocDelivery> docDeliveryList = new ArrayList<>();
        //status 1 is "Waiting for Send"
        String requireState = Integer.toString(1);
        // The first pass loads every selected delivery and checks its state before anything is
        // written. A single delivery outside the waiting state aborts the whole batch with an
        // empty list.
        for (int docDeliveryKey : sendOutList) {
            DocDelivery doc = docDeliveryIF.getDocDeliveryByDocDeliveryKey(company.getCompanyKey(), docDeliveryKey);
            if (!requireState.equals(doc.getState())) {
                ve.addMessage("msg.error.doc_delivery.select_doc_delivery_to_send");
                return toSend;
            }
            docDeliveryList.add(doc);
        }
        // The second pass requires each delivery's organization to match the observer's card. A
        // mismatch returns the records built so far, but their DI/SW files have already been
        // written.
        for (DocDelivery doc : docDeliveryList) {
            if (!doc.getOrgId().equals(observer.getCACard().getOrgUnitId())) {
                ve.addMessage("msg.error.doc_delivery.inconsistency");
                return toSend;
            }
            // Appends one space per previous send to the description. For example, sentCount 3
            // adds three trailing spaces. Math.max keeps a negative count at zero, because
            // String.repeat throws on a negative argument.
            doc.setDescription(doc.getDescription() + " ".repeat(Math.max(0, doc.getSentCount())));
            // Only attachments whose object key was selected in the form are kept. Building a set
            // makes each contains check constant time.
            Set<Integer> attachmentKeySet = new HashSet<>(attachmentKeys);
            List<DocDeliveryAttachment> docAttachments =
                docDeliveryIF.loadDocDeliveryAttachments(company.getCompanyKey(),
                                                         doc.getProjObjKey(),
                                                         doc.getObjKey(),
                                                         false)
                             .stream()
                             .filter(attachment ->
                                         attachmentKeySet.contains(attachment.getAttachObjKey()))
                             .collect(Collectors.toList());

            DigitalRecord digitalRecord = new DigitalRecord(doc, docAttachments);
            FormSetting fs = new FormSetting();
            // The attachment mapping's "handwrittenAttachments" entry is cast to String and passed
            // to the DI builder through a fresh FormSetting.
            fs.put("handwrittenAttachments", (String) docDeliveryIF.getAttachmentMapping(company.getCompanyKey(),
                doc.getProjObjKey(),
                doc.getDocDeliveryKey()).get("handwrittenAttachments"));
            // Both builders receive ve and may add messages to it. ve.hasMessage() is checked
            // after the loop for this reason.
            Document di = DiFileBuilder.create(digitalRecord, card, digitalRecordOrganizationHashMap, app.getMiddlewareURL(), ve, fs, app.getDigitalRecordAttachmentDownloadTimeLimit());
            Document sw = SwFileBuilder.create(digitalRecord, digitalRecordOrganizationHashMap, ve);
            // A null DI ends the loop with break, so this delivery and every later one are
            // skipped, while earlier records stay in toSend.
            if (di == null) { //when create DI failed,
                break;
            }

            // The directory is created on demand. If mkdirs fails nothing is logged here, and the
            // FileWriter below fails with an IOException that is only logged.
            File sendOutDir = new File(observer.getSendOutDir());
            if (!sendOutDir.exists()) {
                if (sendOutDir.mkdirs()) {
                    _cat.info(sendOutDir.getAbsolutePath() + " is created");
                }
            }

            // The UTF-8 writer is closed by try-with-resources. The XMLWriter is closed explicitly
            // as well so its buffered pretty-printed output is flushed. A write failure is logged,
            // and the record is still added to toSend.
            try (FileWriter fileWriter = new FileWriter(observer.getSendOutDir() + File.separator + doc.getSendTOSerial() + ".DI", StandardCharsets.UTF_8)) {
                XMLWriter writer = new XMLWriter(fileWriter, OutputFormat.createPrettyPrint());
                writer.write(di);
                writer.close();
            }
            catch (IOException e) {
                _cat.error(e.getMessage(), e);
            }
            // The SW file shares the serial-number base name with the DI, so both files for a
            // delivery sit side by side in the send-out directory.
            try (FileWriter fileWriter = new FileWriter(observer.getSendOutDir() + File.separator + doc.getSendTOSerial() + ".SW", StandardCharsets.UTF_8)) {
                XMLWriter writer = new XMLWriter(fileWriter, OutputFormat.createPrettyPrint());
                writer.write(sw);
                writer.close();
            }
            catch (IOException e) {
                _cat.error(e.getMessage(), e);
            }
            toSend.add(digitalRecord);
        }

        // Messages added by the builders, or present in ve on entry, skip zipping. The records are
        // still returned, so the caller must consult ve.
        if (ve.hasMessage()) {
            return toSend;
        }

        // Attachments are zipped only after every DI/SW file of the batch has been written.
        ZipUtil.zipAttachments(observer, toSend);

        return toSend;
    }

    /**
     * Returns null, with one message in ve, when a check fails. The checks run in order: center
     * code, license present, organization authorized by the license, DocX license not expired at
     * the current time, and card number non-empty. Otherwise it returns the observer registered
     * for the card number, creating it or updating its card as needed.
     */
    @Nullable
    public DigitalRecordObserver initObserver(Company company, User user, FormSetting<?> fs, ValidationException ve) throws JMSException {

        // An empty organization map from the cache triggers a second call that forces a reload
        // from the delivery centers.
        HashMap<String, DigitalRecordOrganization> organizationHashMap = getAllDigitalOrgHashMap(company, false);
        if (organizationHashMap.isEmpty()) {
            organizationHashMap = getAllDigitalOrgHashMap(company, true);
        }
        String orgUnitId = fs.getValue("org_unit_id");
        _cat.info("org unit id: {}", orgUnitId);
        // The organization unit from the form must map to a delivery center. A null or empty
        // center code fails with no_center_code_for_org_id.
        String centerCode = docDeliveryCenterDaoIF.findDocDeliveryCenter(orgUnitId);
        if (centerCode == null || centerCode.isEmpty()) {
            ve.addMessage("msg.error.doc_delivery.no_center_code_for_org_id");
            return null;
        }
        _cat.info("centerCode: {}", centerCode);
        // The card is assembled from raw form values and carries the organization map, so later DI
        // building can resolve names from it.
        CACard caCard = new CACard(orgUnitId,
                                   centerCode,
                                   fs.getValue("card_number"),
                                   fs.getValue("pin"),
                                   fs.getValue("digitalSignature"),
                                   fs.getValue("keyAndDataEncipherment"),
                                   organizationHashMap);

        // An exception while fetching the license is logged and treated like a missing license, so
        // both cases end with invalid_license.
        LicenseKey licenseKey = null;
        try {
            licenseKey = licenseIF.getLicenseKey(company);
        } catch (Exception e) {
            _cat.error("fail to get license key for company", e);
        }
        if (licenseKey == null) {
            ve.addMessage("msg.error.doc_delivery.invalid_license");
            return null;
        }
        if (!licenseKey.isAuthorizedOrgId(orgUnitId)) {
            ve.addMessage("msg.error.doc_delivery.invalid_org_id");
            return null;
        }
        // Expiry is checked against the current time on every call, not once per observer.
        if (licenseKey.isDocXExpired(new Date())) {
            ve.addMessage("msg.error.doc_delivery.docx_license_expired");
            return null;
        }
        if (caCard.getCardNum().isEmpty()) {
            ve.addMessage("msg.error.doc_delivery.invalid_ca_card");
            return null;
        }

        // One listener exists per card number. If none is registered yet, one is created for the
        // platform identifier and the result and pull-file queues from the application settings.
        DigitalRecordListener records = DigitalRecordMessenger.getDigitalRecordListener(caCard.getCardNum());
        if (records == null) {
            DigitalRecordMessenger.setMessageListener(app.getPlatformIdentifier(),
                                                      caCard.getCardNum(),
                                                      app.getDocXResultQueue(),
                                                      app.getDocXPullFileQueue());

        }
        // Observers are also keyed by card number. A new observer takes the current company, user
        // and card, and a failure to register it is reported to the user as a messaging connection
        // error.
        DigitalRecordObserver observer = DigitalRecordMessenger.getDigitalRecordObserver(caCard.getCardNum());
        if (observer == null) {
            _cat.info("Create new Observer");
            observer = new DigitalRecordObserver(app.getPlatformIdentifier(), company, user, caCard, ve);
            try {
                DigitalRecordMessenger.setDigitalRecordObserver(observer);
            }
            catch (Exception e) {
                _cat.error("fail to setDigitalRecordObserver", e);
                ve.addMessage("msg.error.doc_delivery.activemq_connection_error");
                return null;
            }
        }
        else {
            // An existing observer that was created for another organization unit or card number
            // gets the new card, and its session is marked as not established. The next command
            // then signs in again.
            if (!caCard.getOrgUnitId().equals(observer.getCACard().getOrgUnitId()) ||
                !caCard.getCardNum().equals(observer.getCACard().getCardNum())) {
                _cat.info("update caCard unit id: {}, {}", caCard.getOrgUnitId(), caCard.getCardNum());
                observer.setCACard(caCard);
                observer.setSessionStatus(false);
            }
            // If the agent session is no longer alive, the session flag is cleared even when the
            // card is unchanged.
            if (!observer.isJAgentSessionAlive()) {
                observer.setSessionStatus(false);
            }
        }
        return observer;
    }

    /**
     * Builds a DI for each selected outbound delivery into the company's temporary directory,
     * without attachments, addressed to the given recipient. It returns the file of the last DI
     * built, or null when the selection is empty, nothing was built, or any exception occurs.
     */
    @Override
    public File createDIByOutboundDocDelivery(Company company,
                                          User user,
                                          FormSetting<?> fs,
                                          ValidationException ve,
                                          String recipient) {

        try {
            List<Integer> sendOutList = fs.getIntegers("sendOutList");
            if (sendOutList.isEmpty()) {
                ve.addMessage("msg.error.doc_delivery.select_doc_delivery_to_send");
                return null;
            }

            // The same fallback as in initObserver: an empty cached map forces a reload.
            HashMap<String, DigitalRecordOrganization> organizationHashMap = getAllDigitalOrgHashMap(company, false);
            if (organizationHashMap.isEmpty()) {
                organizationHashMap = getAllDigitalOrgHashMap(company, true);
            }

            DigitalRecordObserver observer = null;
            // An observer is initialized only when all four credential fields are present. It gets
            // a throwaway ValidationException, so its failures stay silent and fall through to the
            // credential-less card below.
            if (fs.containsKey("card_number") &&
                fs.containsKey("pin") &&
                fs.containsKey("digitalSignature") &&
                fs.containsKey("keyAndDataEncipherment")) {
                observer = initObserver(company, user, fs, new ValidationException());
            }
            CACard caCard;
            if (observer != null) {
                caCard = observer.getCACard();
            }
            else {
                // Without an observer, the card carries only the form's org_unit_id and empty
                // strings for the center code and credentials.
                String empty = "";
                caCard = new CACard(fs.getValue("org_unit_id", empty),
                                    empty,
                                    empty,
                                    empty,
                                    empty,
                                    empty,
                                    organizationHashMap);
                // If the organization map gives no name for the unit, the form's issuer value is
                // used as the name.
                if (caCard.getOrgUnitName().isEmpty()) {
                    caCard.setOrgUnitName(fs.getValue("issuer", empty));
                }
            }

            String tmpDIPath = "";
            List<DigitalRecord> toSend = new LinkedList<>();

            File tmpDir = new File(companyIF.getTmpDir(company));
            if (!tmpDir.exists()) {
                if (tmpDir.mkdirs()) {
                    _cat.info("tmp folder created");
                }
            }

            // All deliveries are loaded first, then each is checked against the card's
            // organization. A mismatch returns null even if earlier DI files were already written.
            for (DocDelivery docDelivery: sendOutList.stream()
                .map(docDeliveryKey -> docDeliveryIF.getDocDeliveryByDocDeliveryKey(company.getCompanyKey(), docDeliveryKey))
                .collect(Collectors.toList())) {
                if (!docDelivery.getOrgId().equals(caCard.getOrgUnitId())) {
                    ve.addMessage("msg.error.doc_delivery.inconsistency");
                    return null;
                }
                docDelivery.setDescription(docDelivery.getDescription() + " ".repeat(Math.max(0, docDelivery.getSentCount())));
                // The empty attachment list means the DI built here lists no attachment entries
                // from this record.
                DigitalRecord digitalRecord = new DigitalRecord(docDelivery, new ArrayList<>());
                // A null or blank recipient is passed as an empty string, so the builder never
                // receives null.
                Document di = DiFileBuilder.createByRecipient(digitalRecord,
                                                              caCard,
                                                              organizationHashMap,
                                                              app.getMiddlewareURL(),
                                                              ve,
                                                              recipient == null || recipient.isBlank() ? "" : recipient,
                                                              fs,
                                                              app.getDigitalRecordAttachmentDownloadTimeLimit());
                // As in prepareSendOutDoc, a failed DI build stops the loop, keeping whatever was
                // produced before.
                if (di == null) { //when create DI failed,
                    break;
                }
                // Each iteration overwrites the path, so with several deliveries only the last DI
                // file is returned, although all are written.
                tmpDIPath = tmpDir.getAbsolutePath() + File.separator + docDelivery.getSendTOSerial() + ".DI";
                try (FileWriter fileWriter = new FileWriter(tmpDIPath, StandardCharsets.UTF_8)) {
                    XMLWriter writer = new XMLWriter(fileWriter, OutputFormat.createPrettyPrint());
                    writer.write(di);
                    writer.close();
                }
                catch (IOException e) {
                    _cat.error(e.getMessage(), e);
                }
                toSend.add(digitalRecord);
            }

            // Null is returned when no record was built or no path was set, for example when the
            // first DI failed.
            if (toSend.size() == 0 || tmpDIPath.isBlank()) return null;
            else return new File(tmpDIPath);


        } catch (Exception e) {
            _cat.error("Unable to create DI", e);
            return null;
        }
    }

    /**
     * Sends the selected deliveries. It initializes the observer, prepares the DI/SW files, hands
     * the records to the observer, and then either starts the send process or queues it behind a
     * sign-in.
     */
    @Override
    public void sendDocument(Company company,
                             User user,
                             FormSetting<?> fs,
                             ValidationException ve) throws JMSException {
        // The list is read before the try block, so a failure parsing the form's integers
        // propagates to the caller instead of becoming a server_error message.
        List<Integer> sendOutList = fs.getIntegers("sendOutList");

        try {
            // initObserver has already put the reason in ve when it returns null, so the method
            // just returns.
            DigitalRecordObserver observer = initObserver(company, user, fs, ve);
            if (observer == null) {
                return;
            }
            HashMap<String, DigitalRecordOrganization> organizationHashMap = getAllDigitalOrgHashMap(company, false);
            if (organizationHashMap.isEmpty()) {
                organizationHashMap = getAllDigitalOrgHashMap(company, true);
            }

            List<Integer> attachmentKeys = fs.getIntegers("docDeliveryAttachmentKeys");
            // The card passed in is the observer's own, so the organization check inside
            // prepareSendOutDoc compares against the same card.
            LinkedList<DigitalRecord> toSend = prepareSendOutDoc(company, observer.getCACard(), observer, sendOutList, attachmentKeys, organizationHashMap, ve);
            // Any validation message stops the send before the observer's document list is
            // replaced.
            if (ve.hasMessage()) {
                return;
            }
            // The records must be stored on the observer before any command runs, because the send
            // process takes its documents from the observer.
            observer.setDocumentToSend(toSend);
            // Waits for the websocket session so that the connection state checked next and the
            // notifications sent afterwards reach the current browser session.
            observer.waitForWebSocketSession();
            if (observer.isConnected()) {
                User observerUser = observer.getUser();
                // A reused observer may belong to another user. If the key, ID or company differs,
                // the observer is switched to the caller so notifications and logs go to them.
                if (observerUser.getUserKey() != user.getUserKey() ||
                    !observerUser.getUserID().equals(user.getUserID()) ||
                    observerUser.getCompanyKey() != user.getCompanyKey()) {
                    observer.setUser(user);
                }
                // Pushes the session status to the client before the send process starts.
                DigitalRecordListener.notifyObserverSessionStatus(observer);
                JAgentCommands.SendDocumentProcess(observer);
            }
            else {
                // When not connected, the command name is queued on the observer and a sign-in is
                // started instead of sending at once.
                observer.addToCommandQueue("SendDocument#Process");
                JAgentCommands.InitExchangeSignIn(observer);
            }

        } catch (Exception e) {
            _cat.error("sendDocument Exception!", e);
            ve.addMessage("v9.error.server_error");
        }
    }

    /**
     * Loads the deliveries waiting to be received for the observer's company and organization
     * unit. It resets the observer's document-ID-to-password data and starts receiving the first
     * one.
     */
    @Override
    public void startReceiveDocument(DigitalRecordObserver observer) throws JMSException {
        List<DocDelivery> docDeliveryList = getDigitalDocDeliveriesToBeReceived(observer.getCompany().getCompanyKey(),
                                                                                observer.getCACard().getOrgUnitId());
        // With nothing to receive, the client gets a "received_empty" notification and no agent
        // command is issued.
        if (docDeliveryList.isEmpty()) {
            DigitalRecordListener.notifyObserver(observer, "received_empty", "");
            return;
        }
        _cat.info("DocDelivery items to be received: {}", docDeliveryList.size());
        // initDocumentIdToPsw runs before the new list is set so that per-document data from an
        // earlier batch is not carried over.
        observer.initDocumentIdToPsw();
        observer.setDocsToReceive(docDeliveryList);
        DigitalRecordListener.notifyObserverSessionStatus(observer);
        JAgentCommands.ReceiveDocumentStartNext(observer);
    }

    /**
     * Requests incoming documents from the agent. Unlike sendDocument, a failure is only logged
     * and no message is added to ve.
     */
    @Override
    public void receiveDocument(Company company,
                                User user,
                                FormSetting<?> fs,
                                ValidationException ve) throws JMSException {

        try {
            DigitalRecordObserver observer = initObserver(company, user, fs, ve);

            if (observer != null) {
                observer.waitForWebSocketSession();
                if (observer.isConnected()) {
                    // When connected, MSRequestAgent is queued before the request command is sent.
                    observer.addToCommandQueue("ReceiveDocument#MSRequestAgent");
                    JAgentCommands.ReceiveDocumentRequest(observer);
                } else {
                    // When not connected, Request and then MSRequestAgent are queued in this order
                    // before sign-in.
                    observer.addToCommandQueue("ReceiveDocument#Request");
                    observer.addToCommandQueue("ReceiveDocument#MSRequestAgent");
                    JAgentCommands.InitExchangeSignIn(observer);
                }
            }
        } catch (Exception e) {
            _cat.error("receivedDocument Exception!", e);
        }
    }

    /**
     * Withdraws one sent delivery, identified by the form's docDeliveryKey. It is only allowed
     * when the delivery belongs to the observer's organization unit.
     */
    @Override
    public void withdrawDocument(Company company, User user, FormSetting<?> fs, ValidationException ve) throws JMSException {
        try {
            CtuResourceBundle rb = user.getResourceBundle();
            DigitalRecordObserver observer = initObserver(company, user, fs, ve);

            if (observer != null) {
                // A missing docDeliveryKey defaults to 0.
                DocDelivery toWithdraw = docDeliveryDaoIF.loadDocDelivery(company.getCompanyKey(), fs.getInt("docDeliveryKey", 0));
                observer.waitForWebSocketSession();

                // The organization check runs after waiting for the websocket session. A mismatch
                // adds the already resolved message text from the user's resource bundle, not the
                // key.
                if (observer.getCACard().getOrgUnitId().equals(toWithdraw.getOrgId())) {
                    observer.setDocToWithdraw(toWithdraw);
                if (observer.isConnected()) {
                    // StopDocument is queued before the withdraw request is sent. When a sign-in
                    // is needed, the withdraw request is queued first, then StopDocument.
                    observer.addToCommandQueue("SendDocument#StopDocument");
                    JAgentCommands.WithdrawDocumentRequest(observer);
                }
                else {
                    observer.addToCommandQueue("WithdrawDocument#Request");
                    observer.addToCommandQueue("SendDocument#StopDocument");
                    JAgentCommands.InitExchangeSignIn(observer);
                }
                } else {
                    ve.addMessage(rb.getString("msg.error.doc_delivery.fail_to_reject_incorrect_org"));
                }
            }
        } catch (Exception e) {
            _cat.error("withdrawDocument Exception!", e);
        }
    }

    /**
     * Runs a background receive check for every observer of every registered listener.
     * Synchronizing on this service stops two overlapping runs from interleaving.
     */
    @Override
    public void startBackgroundRequest() {
        // backgroundRequest catches its own exceptions, so one observer's failure does not stop
        // the rest of the iteration.
        synchronized (this) {
            DigitalRecordMessenger.getAllDigitalRecordListener().forEach(drl -> drl.getAllObserver().forEach(this::backgroundRequest));
        }
    }

    /**
     * If the pending receive has had no response within RECEIVE_RESPONSE_TIMEOUT (180000 ms),
     * marks that delivery with state "12" and asks the agent to reset it when connected.
     */
    private void checkReceiveTimeout(DigitalRecordObserver observer) {
        if (!observer.isPendingReceiveTimeout(RECEIVE_RESPONSE_TIMEOUT)) return;
        // The pending marker is cleared right after the timeout is detected, so each timeout is
        // handled once even if the steps below fail.
        String documentId = observer.getPendingReceiveDocumentId();
        observer.clearPendingReceive();
        _cat.warn("no ReceiveDocument#Receive response for documentId={} in {} ms", documentId, RECEIVE_RESPONSE_TIMEOUT);
        DocDelivery timedOut = observer.getCurrentDocToReceive();
        // Nothing is updated when no document is being received or when the current document is
        // not the one that timed out, for example after the observer moved on to the next
        // document.
        if (timedOut == null || !documentId.equals(timedOut.getDocumentId())) return;
        try {
            // Changes the state through the delivery service. The reset command below is sent only
            // if the observer is connected at this moment.
            docDeliveryIF.updateDocDeliveryState(timedOut.getCompanyKey(),
                                                 timedOut.getDocDeliveryKey(),
                                                 "12");
            if (observer.isConnected()) {
                observer.setDocToReset(timedOut);
                JAgentCommands.ReceiveDocumentReset(observer);
            }
        }
        catch (Exception e) {
            _cat.error("fail to reset timed out receiving doc delivery", e);
        }
    }

    /**
     * Runs one background cycle for an observer: handle any receive timeout, then send a receive
     * request if the observer allows a new background request. Exceptions are logged, not thrown.
     */
    @Override
    public void backgroundRequest(DigitalRecordObserver observer) {
        try {
            if (observer == null) {
                return;
            }
            // The timeout check runs before the gate, so a stalled receive is cleared even when a
            // new request cannot start yet.
            checkReceiveTimeout(observer);
            if (!observer.canStartBackgroundRequest()) {
                return;
            }
            _cat.info("Background request: CompanyId={}, userId={} CardNumber={}, orgUnitId={}, CenterCode={}",
                      observer.getCompany().getCompanyId(),
                      observer.getUser().getUserID(),
                      observer.getCACard().getCardNum(),
                      observer.getCACard().getOrgUnitId(),
                      observer.getCACard().getCenterCode());
            JAgentCommands.ReceiveDocumentRequest(observer);
        } catch (Exception e) {

            _cat.error("Background Request Exception!", e);
        }

    }

    /**
     * Asks the agent to reset one received delivery, loaded from the form's docDeliveryKey with 0
     * as the default. No organization check is made here.
     */
    @Override
    public void resetReceiveDoc(Company company, User user, FormSetting<?> fs, ValidationException ve) {
        try {
            DigitalRecordObserver observer = initObserver(company, user, fs, ve);

            if (observer != null) {
                DocDelivery toReset = docDeliveryDaoIF.loadDocDelivery(company.getCompanyKey(), fs.getInt("docDeliveryKey", 0));
                // The pre-receive reset flag is cleared before the target delivery is set, so the
                // observer treats this as a user-requested reset.
                observer.setPreReceiveReset(false);
                observer.setDocToReset(toReset);

                if (observer.isConnected())  {
                    JAgentCommands.ReceiveDocumentReset(observer);
                }
                else {
                    observer.addToCommandQueue("ReceiveDocument#Reset");
                    JAgentCommands.InitExchangeSignIn(observer);
                }
            }
        } catch (Exception e) {
            _cat.error("reset received doc delivery fail", e);
        }
    }

    /**
     * Asks the agent to reject one received delivery, but only when it belongs to the observer's
     * organization unit. Otherwise, or on any exception, a localized message is added to ve.
     */
    @Override
    public void rejectReceiveDoc(Company company, User user, FormSetting<?> fs, ValidationException ve) {
        CtuResourceBundle rb = user.getResourceBundle();
        try {
            DigitalRecordObserver observer = initObserver(company, user, fs, ve);

            if (observer != null) {
                DocDelivery toReject = docDeliveryDaoIF.loadDocDelivery(company.getCompanyKey(), fs.getInt("docDeliveryKey", 0));
                // The delivery's organization must equal the card's organization unit. A mismatch
                // adds the resolved text of fail_to_reject_incorrect_org.
                if (observer.getCACard().getOrgUnitId().equals(toReject.getOrgId())) {
                    observer.setDocToReject(toReject);
                    if (observer.isConnected()) {
                    JAgentCommands.ReceiveDocumentRejectRequest(observer);
                } else {
                    observer.addToCommandQueue("ReceiveDocument#RejectRequest");
                        JAgentCommands.InitExchangeSignIn(observer);
                    }
                } else {
                    ve.addMessage(rb.getString("msg.error.doc_delivery.fail_to_reject_incorrect_org"));
                }
            }
        } catch (Exception e) {
            ve.addMessage(rb.getString("msg.error.doc_delivery.fail_to_reject"));
            _cat.error("reject received doc delivery fail", e);

        }
    }

    /**
     * Returns the active organizations as a new list. It reuses the cached map unless that map is
     * missing, empty or a refresh is forced. A failed rebuild adds a message to ve and returns an
     * empty list.
     */
    @Override
    public List<DigitalRecordOrganization> refreshActiveOrg(Company company, boolean isForceRefresh, ValidationException ve) throws Exception {
        // The configured object key is parsed as a base-10 int and used as both cache keys. A
        // non-numeric setting throws NumberFormatException to the caller.
        int recordObjKey = Integer.parseInt(app.getDigitalRecordObjKey(), 10);

        HashMap<String, DigitalRecordOrganization> cacheOrganizationHashMap = getCachedActiveOrg(recordObjKey, recordObjKey);
        boolean needForceUpdate = cacheOrganizationHashMap == null || cacheOrganizationHashMap.isEmpty() || isForceRefresh;

        if (needForceUpdate) {
            // Removing the cache first means getAllDigitalOrgHashMap finds an empty cache. It then
            // reloads even when isForceRefresh is false.
            removeCachedActiveOrg(recordObjKey, recordObjKey);
            try {
                cacheOrganizationHashMap = getAllDigitalOrgHashMap(company, isForceRefresh);
                return new ArrayList<>(cacheOrganizationHashMap.values());
            } catch (Exception e) {
                _cat.error("Parse digital record active organization csv to object failed", e);
                ve.addMessage("Parse digital record active organization csv to object failed");
                return new ArrayList<>();
            }
        } else {
            return new ArrayList<>(cacheOrganizationHashMap.values());
        }
    }

    /**
     * Returns the cached organization map unless it is empty or a refresh is forced. Otherwise it
     * rebuilds the map from all delivery centers and caches it. The map is keyed by organization
     * ID plus unit ID.
     */
    @Override
    public HashMap<String, DigitalRecordOrganization> getAllDigitalOrgHashMap(Company company, boolean isForceRefresh) {
        int recordObjKey = Integer.parseInt(app.getDigitalRecordObjKey(), 10);
        HashMap<String, DigitalRecordOrganization> cachedActiveOrg = getCachedActiveOrg(recordObjKey, recordObjKey);
        if (cachedActiveOrg == null) {
            cachedActiveOrg = new HashMap<>();
        }
        // An empty cached map is never returned from here, so every call on an empty cache queries
        // the delivery centers again.
        if (!cachedActiveOrg.isEmpty() && !isForceRefresh) {
            return cachedActiveOrg;
        }

        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Maps center active-status codes to single-letter flags: 0 to "D", 1 to "T", -1 to "F".
        HashMap<Integer, String> statusCodeMapping = new HashMap<>() {
            {
                put(0, "D");
                put(1, "T");
                put(-1, "F");
            }
        };
        HashMap<String, DigitalRecordOrganization> organizationHashMap =
            new HashMap<>(docDeliveryCenterDaoIF.loadDocDeliveryCenters().stream()
                .map(dc-> {
                    // The key joins organization ID and unit ID with nulls turned into "". For
                    // example, org "A1" and unit null give "A1".
                    String orgUnitId = Objects.toString(dc.getOrgId(), "") + Objects.toString(dc.getUnitId(), "");
                    return new DigitalRecordOrganization(orgUnitId,
                                                         dc.getOrgUnitName(),
                                                         statusCodeMapping.computeIfAbsent(dc.getActiveStatus(), k -> "T"),
                                                         df.format(dc.getModifiedTime()));
                })
                .collect(Collectors.toMap(
                    DigitalRecordOrganization::getOrgId,
                    Function.identity(),
                    (orgId1, orgId2) -> orgId1
                )));
        // The new map replaces the cache contents, so later calls without a forced refresh reuse
        // it.
        cacheActiveOrg(recordObjKey, recordObjKey, organizationHashMap);
        return organizationHashMap;
    }

    /**
     * Writes each of the observer's sent processes back to the recipient process table. With
     * writeLog, it also records a modification log with the localized sent state. A status code
     * that maps to no state gives an empty state name in the log.
     */
    @SuppressWarnings("UnusedReturnValue")
    @Override
    public void updateSentProcesses(DigitalRecordObserver observer, boolean writeLog) {
        int companyKey = observer.getCompany().getCompanyKey();
        User user = observer.getUser();
        CtuResourceBundle rb = user.getResourceBundle();
        Map<String, DigitalRecordProcess> sentProcesses = observer.getSentProcesses();
        // Each process updates its own delivery and process ID. Log keys come from the delivery
        // service's key generator, one per log entry.
        for (String processId: sentProcesses.keySet()) {
            DigitalRecordProcess process = sentProcesses.get(processId);
            int docDeliveryKey = process.getDocDeliveryKey();
            String statusCode = process.getStatusCode();
            docDeliveryDaoIF.updateDocDeliveryRecipientProcessIdStatus(companyKey,
                                                                       docDeliveryKey,
                                                                       processId,
                                                                       statusCode,
                                                                       process.getModifiedAt());
            // When it is called from updateSendOutDigitalRecords, this runs inside that method's
            // transaction, because it is a plain internal call.
            if (writeLog) {
                StringBuilder log = new StringBuilder();
                LogUtil.makeEventLog(log, rb.getString("wm.label.send"), "電子公文");
                LogUtil.addLogMsg(log, String.format("%s: %s",
                                                     rb.getString("wm.label.sent_state"),
                                                     getDocDeliveryStateName(getDocDeliveryState(statusCode), rb)));
                docDeliveryDaoIF.createDigitalRecordModLog(companyKey,
                                                           docDeliveryIF.genDocDeliveryKey(),
                                                           docDeliveryKey,
                                                           user.getUserKey(),
                                                           log.toString(),
                                                           processId,
                                                           statusCode);
            }
        }
    }

    /**
     * Marks the observer's current sent record as state "2". Deliveries with delivery mode "5"
     * also store the document ID, increment the sent count and optionally set a wait-until time.
     * It broadcasts the outbound count change and then records every sent process.
     */
    @Override
    @Transactional
    public void updateSendOutDigitalRecords(DigitalRecordObserver observer) {
        int companyKey = observer.getCompany().getCompanyKey();
        CtuDate d = new CtuDate(new Date());
        // The sent state written here. getDocDeliveryStateName maps "2" to the outbound "sent"
        // label.
        String state = "2";
        DigitalRecord sent = observer.getCurrentDigitalRecordToSend();
        if (sent == null) {
            _cat.warn("no document sent");
            return;
        }
        DocDelivery docDelivery = sent.getDocDelivery();
        int docDeliveryKey = docDelivery.getDocDeliveryKey();
        // The issue date is written only the first time. An issuedAt of 0 gets today's date as a
        // yyyyMMdd integer, while a resend keeps the original date.
        if (docDelivery.getIssuedAt() != 0) {
            docDeliveryIF.updateDocDeliveryState(companyKey, docDeliveryKey, state);
        } else {
            docDeliveryIF.updateDocDeliveryStateAndIssuedAt(companyKey, docDeliveryKey, state, d.getYYYYMMDD());
        }
        if (String.valueOf(5).equals(docDelivery.getDelivery())) {
            String documentId = docDelivery.getDocumentId();
            docDeliveryIF.updateDocumentId(companyKey, docDeliveryKey, documentId);
            // The stored sent count becomes the in-memory count plus one. For example, a first
            // send goes from 0 to 1, and that count drives the description padding on the next
            // send.
            docDeliveryIF.updateSentCountByCompanyKeyAndDocDeliveryKey(companyKey,
                                                                       docDeliveryKey,
                                                                       docDelivery.getSentCount() + 1);

            // With grading enabled, the delivery's speed sets the wait-until time. An unexpected
            // speed makes generateTimestamp throw, which propagates out of this transactional
            // method.
            if (observer.isEnableExchangeGradingMechanism()) {
                String speed = docDelivery.getSpeed();
                Timestamp waitUntil = generateTimestamp(speed);
                _cat.debug("docDeliveryKey: {}, speed is {}, should wait until {}", docDeliveryKey, speed, waitUntil);
                docDeliveryIF.updateWaitUntilByCompanyKeyAndDocDeliveryKey(companyKey, docDeliveryKey, waitUntil);
            }

        }

        // Moves one count from the previous state to "2" under the outbound key "O". Map.of
        // rejects null and duplicate keys, so this relies on the previous state being non-null and
        // different from "2".
        DocDeliveryStatusWebSocket.broadcastStateUpdate(observer.getCompany().getCompanyId(),
                                                        "O",
                                                        Map.of(docDelivery.getState(), -1L, state, 1L));
        updateSentProcesses(observer, true);
    }

    /**
     * Returns the current time plus a delay chosen by speed: "0" adds 30 minutes, "1" adds 20 and
     * "2" adds 10. For example, speed "1" at 10:00 gives 10:20. Any other value throws
     * IllegalArgumentException, and a null speed throws NullPointerException from the String
     * switch.
     */
    private Timestamp generateTimestamp(String speed) {
        ZonedDateTime now = ZonedDateTime.now();
        ZonedDateTime futureTime;

        switch (speed) {
            case "0":
                futureTime = now.plusMinutes(30);
                break;
            case "1":
                futureTime = now.plusMinutes(20);
                break;
            case "2":
                futureTime = now.plusMinutes(10);
                break;
            default:
                throw new IllegalArgumentException("Invalid speed value: " + speed);
        }

        return Timestamp.from(futureTime.toInstant());
    }

    /**
     * Sends a system logout for every observer the messenger holds for this company and user ID. A
     * failure for one observer adds a server error message and moves on to the next.
     */
    @Override
    public void logOutCACard(Company company, User user, ValidationException ve) {
        CtuResourceBundle rb = user.getResourceBundle();
        List<DigitalRecordObserver> observers = DigitalRecordMessenger.getDigitalRecordObservers(company.getCompanyKey(), user.getUserID());
        for (DigitalRecordObserver observer : observers) {
            try {
                JAgentCommands.SystemLogout(observer);
            } catch (Exception e) {
                _cat.error("Log out CA card fail", e);
                ve.addMessage(rb.getString("v9.error.server_error"));
            }
        }
    }

    /**
     * Requests the list of documents to receive. An empty session ID is taken to mean that a
     * sign-in is needed first, with the request queued behind it.
     */
    @Override
    public void checkToBeReceived(Company company, User user, FormSetting<?> fs, ValidationException ve) {
        CtuResourceBundle rb = user.getResourceBundle();
        try {
            DigitalRecordObserver observer = initObserver(company, user, fs, ve);

            if (observer != null) {
                observer.waitForWebSocketSession();
                // This method uses the session ID rather than isConnected to choose between
                // signing in and sending directly.
                if (observer.getSessionId().isEmpty()) {
                    observer.addToCommandQueue("ReceiveDocument#Request");
                    JAgentCommands.InitExchangeSignIn(observer);
                } else {
                    JAgentCommands.ReceiveDocumentRequest(observer);
                }
            }
        } catch (Exception e) {
            _cat.error("Check to be received doc fail", e);
            ve.addMessage(rb.getString("v9.error.server_error"));
        }

    }

    /**
     * Translates an agent status code into a delivery state: "0x11" to "2", "0x12" to "6", "0x13"
     * to "7", "0x93" to "8". Unknown codes give null, which callers treat as "no state change". A
     * null code throws NullPointerException from the switch.
     */
    @Override
    public String getDocDeliveryState(String statusCode) {
        return switch (statusCode) {
            case "0x11" -> "2";
            case "0x12" -> "6";
            case "0x13" -> "7";
            case "0x93" -> "8";
            default -> null;
        };
    }

    /**
     * Resolves a delivery state to its localized outbound label. A null state and any state not
     * listed, such as "3", give an empty string.
     */
    @Override
    public String getDocDeliveryStateName(String state, CtuResourceBundle rb) {
        if (state == null) return "";
        return switch(state) {
        case "1" -> rb.getString("wm.label.doc_delivery_outbound_state_waiting");
        case "2" -> rb.getString("wm.label.doc_delivery_outbound_state_sent");
        case "5" -> rb.getString("wm.label.doc_delivery_outbound_state_editing");
        case "6" -> rb.getString("wm.label.doc_delivery_outbound_state_system_confirmed");
        case "7" -> rb.getString("wm.label.doc_delivery_outbound_state_receiver_confirmed");
        case "8" -> rb.getString("wm.label.doc_delivery_outbound_state_receiver_rejected");
        default -> "";
        };
    }

    /**
     * Loads every recorded process of the company into the observer and asks the agent for their
     * status. With no processes, it reports success to the client without contacting the agent.
     */
    @Override
    public void checkSentDocDeliveryStatus(Company company, User user, FormSetting<?> fs, ValidationException ve) {

        try {
            DigitalRecordObserver observer = initObserver(company, user, fs, ve);
            if (observer != null) {
                // Processes are keyed by process ID, and the first one wins when IDs repeat,
                // because Collectors.toMap would otherwise throw.
                Map<String, DigitalRecordProcess> sentProcesses =
                    docDeliveryDaoIF.loadDigitalRecordProcess(company.getCompanyKey())
                                    .stream()
                                    .collect(Collectors.toMap(
                                        DigitalRecordProcess::getProcessId,
                                        p -> p,
                                        (a, b) -> a
                                    ));
                // The processes are stored on the observer before waiting and querying, since the
                // query works from the observer's copy.
                observer.setSentProcesses(sentProcesses);
                observer.waitForWebSocketSession();
                if (!sentProcesses.isEmpty()) {
                    if (observer.getSessionId().isEmpty()) {
                        observer.addToCommandQueue("SendDocument#Query");
                        JAgentCommands.InitExchangeSignIn(observer);
                    } else {
                        JAgentCommands.SendDocumentQuery(observer);
                    }
                } else {
                    // Nothing to check, so the client is told the check succeeded at once.
                    DigitalRecordListener.notifyObserver(observer, "check_sent_doc_delivery_status_successful", "");
                }
            }
        } catch (Exception e) {
            _cat.error("sendDocument Exception!", e);
        }
    }

    /**
     * Applies status results from the agent inside one transaction. Each known status updates its
     * recipient process row, and a row that actually changed gets a modification log naming the
     * new state and the recipient.
     */
    @Override
    @Transactional
    public void updateSentDocDeliveryStatus(Company company, User user, List<DigitalRecordProcess> processes) {
        CtuResourceBundle rb = user.getResourceBundle();
        int companyKey = company.getCompanyKey();
        int userKey = user.getUserKey();
        for (DigitalRecordProcess process: processes) {
            String statusCode = process.getStatusCode();
            String state = getDocDeliveryState(statusCode);
            // Processes whose code has no state mapping are skipped entirely, with no update and
            // no log.
            if (state == null) continue;
            String statusName = getDocDeliveryStateName(state, rb);
            String processId = process.getProcessId();
            int docDeliveryKey = process.getDocDeliveryKey();
            int updated = docDeliveryDaoIF.updateDocDeliveryRecipientProcessIdStatus(companyKey,
                                                                                     docDeliveryKey,
                                                                                     processId,
                                                                                     statusCode,
                                                                                     process.getModifiedAt());
            // The log is written only when the update touched at least one row, so a status that
            // matches no recipient row leaves no log entry.
            if (updated > 0) {
                StringBuilder log = new StringBuilder();
                LogUtil.addLogMsg(log, String.format("%s: %s-%s", rb.getString("wm.label_doc_delivery_status"), statusName, process.getRecipientName()));
                int modLogKey = docDeliveryIF.genDocDeliveryKey();
                docDeliveryDaoIF.createDigitalRecordModLog(companyKey,
                                                           modLogKey,
                                                           docDeliveryKey,
                                                           userKey,
                                                           log.toString(),
                                                           processId,
                                                           statusCode);
            }
        }
    }

    /**
     * Looks up an organization name by ID in the active-organization list. An ID that is not found
     * gives "", and so does any exception, including a null receptorName.
     */
    @Override
    public String getReceptorNameInDigitalRecordOrganization(Company company, String receptorName) {
        ValidationException ve = new ValidationException();
        try {
            List<DigitalRecordOrganization> digitalRecordOrganizationList = refreshActiveOrg(company, false, ve);
            for(DigitalRecordOrganization dro : digitalRecordOrganizationList) {
                if (receptorName.equals(dro.getOrgId())) {
                    return dro.getOrgName();
                }
            }
            return "";
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Links an agent process ID to the sent record's recipient, stamped with the current time.
     */
    @Override
    public void addDigitalRecordProcessId(DigitalRecord sent, String receptorName, String processId) {
        docDeliveryDaoIF.addDocDeliveryRecipientProcessId(sent.getDocDelivery().getCompanyKey(),
                                                          sent.getDigitalRecordObjKey(),
                                                          receptorName,
                                                          processId,
                                                          new Timestamp(System.currentTimeMillis()));
    }

    @Override
    public Map<String, BigDecimal> countDigitalDocDeliveriesToBeReceived(int companyKey) {
        return docDeliveryDaoIF.countDocDeliveriesToBeReceived(companyKey);
    }

    /**
     * Returns the deliveries waiting to be received for one organization. startReceiveDocument
     * uses this list to drive a receive batch.
     */
    @Override
    public List<DocDelivery> getDigitalDocDeliveriesToBeReceived(int companyKey, String orgId) {
        return docDeliveryDaoIF.loadDocDeliveriesToBeReceived(companyKey, orgId);
    }

    /**
     * Returns the CC names that are not active organization IDs, which the caller stores as
     * manually entered names. Any exception yields null.
     */
    @Override
    public List<String> filterManualIssuedCCNames(Company company, DocDelivery docDelivery) {
        ValidationException ve = new ValidationException();
        try {
            List<String> docIssuedCCNames = docDelivery.getIssuedCcNamesList();
            // removeAll is applied to the list returned by the delivery, and that list is
            // returned.
            docIssuedCCNames.removeAll(refreshActiveOrg(company, false, ve)
                                          .stream()
                                          .map(DigitalRecordOrganization::getOrgId)
                                          .collect(Collectors.toList()));
            return docIssuedCCNames;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns the CC names that are active organization IDs, in their original order, or null on
     * any exception.
     */
    @Override
    public List<String> filterAddressIssuedCCNames(Company company, DocDelivery docDelivery) {
        ValidationException ve = new ValidationException();
        try {
            List<String> allIds = new ArrayList<>();
            for (String docIssuedCCName : docDelivery.getIssuedCcNamesList()){
                // The organization list is fetched again for every CC name. A name repeated in the
                // CC list is added once per occurrence.
                for(DigitalRecordOrganization dro : refreshActiveOrg(company, false, ve)) {
                    if (docIssuedCCName.equals(dro.getOrgId())) {
                        allIds.add(docIssuedCCName);
                    }
                }
            }
            return allIds;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Same rule as filterManualIssuedCCNames, applied to the issued-to names.
     */
    @Override
    public List<String> filterManualIssuedToNames(Company company, DocDelivery docDelivery) {
        ValidationException ve = new ValidationException();
        try {
            List<String> docIssuedToNames = docDelivery.getIssuedToNamesList();
            docIssuedToNames.removeAll(refreshActiveOrg(company, false, ve)
                                           .stream()
                                           .map(DigitalRecordOrganization::getOrgId)
                                           .collect(Collectors.toList()));
            return docIssuedToNames;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Same rule as filterAddressIssuedCCNames, applied to the issued-to names.
     */
    @Override
    public List<String> filterAddressIssuedToNames(Company company, DocDelivery docDelivery) {
        ValidationException ve = new ValidationException();
        try {
            List<String> allIds = new ArrayList<>();
            for (String docIssuedToName : docDelivery.getIssuedToNamesList()){
                for(DigitalRecordOrganization dro : refreshActiveOrg(company, false, ve)) {
                    if (docIssuedToName.equals(dro.getOrgId())) {
                        allIds.add(docIssuedToName);
                    }
                }
            }
            return allIds;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Splits the delivery's recipients into address-book names, joined with commas, and manual
     * names, joined with newlines, for both the to and CC lists. If any filter returns null,
     * String.join throws NullPointerException.
     */
    @Override
    public void injectDocDeliveryIssuedToNames(Company company, DocDelivery docDelivery) {
        docDelivery.setAddressIssuedToNames(String.join(",", filterAddressIssuedToNames(company, docDelivery)));
        docDelivery.setManualIssuedToNames(String.join("\n", filterManualIssuedToNames(company, docDelivery)));
        docDelivery.setAddressIssuedCCNames(String.join(",", filterAddressIssuedCCNames(company, docDelivery)));
        docDelivery.setManualIssuedCCNames(String.join("\n", filterManualIssuedCCNames(company, docDelivery)));
    }

    /**
     * Reports whether an ID is among the active organizations. An ID that is not found, or any
     * exception, gives false.
     */
    @Override
    public boolean isReceptorNameInDigitalRecordOrganization(Company company, String receptorName) {
        ValidationException ve = new ValidationException();
        try {
            List<DigitalRecordOrganization> digitalRecordOrganizationList = refreshActiveOrg(company, false, ve);
            for(DigitalRecordOrganization dro : digitalRecordOrganizationList) {
                if (receptorName.equals(dro.getOrgId())) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }


    /**
     * Records the agent's result for an incoming document inside one transaction. A result
     * starting with "0000" gives state 11, anything else state 12. A known document ID updates the
     * existing delivery, and an unknown one creates a new inbound delivery with creation logs.
     */
    @Override
    @Transactional
    public void saveDigitalDocDeliveryToBeReceived(DigitalRecordObserver observer, String senderOrgUnitId, String senderName, String applicationId, String receiverOrgUnitId, String processResult, String documentId) {
        // For example, "0000 OK" gives state 11, while "E001" gives state 12.
        int state = processResult.startsWith("0000") ? 11 : 12;
        Company company = observer.getCompany();
        User user = observer.getUser();
        // Deliveries are matched by company and document ID, so receiving the same document again
        // updates the existing row instead of creating another one.
        Optional<DocDelivery> result = docDeliveryDaoIF.findDocDeliveryByDocumentId(company.getCompanyKey(), documentId);
        int issuedAt = new CtuDate(new Date()).getYYYYMMDD();
        if (result.isPresent()) {
            DocDelivery d = result.get();
            _cat.info("found {} update state from {} to {}", documentId, d.getState(), state);
            // The issued date is overwritten with today's yyyyMMdd integer on every call, even
            // when the state is unchanged.
            docDeliveryIF.updateDocDeliveryStateAndIssuedAt(d.getCompanyKey(),
                                            d.getDocDeliveryKey(),
                                            Integer.toString(state),
                                            issuedAt);
            // The broadcast runs only when the state changed, which keeps the two Map.of keys
            // distinct. Its failure is logged so it cannot abort the transaction.
            if (!String.valueOf(state).equals(d.getState())) {
                try {
                    DocDeliveryStatusWebSocket.broadcastStateUpdate(observer.getCompany().getCompanyId(),
                                                                    "I",
                                                                    Map.of(Integer.toString(state), 1L, d.getState(), -1L));
                }
                catch (Exception e) {
                    _cat.error("fail to broadcast", e);
                }
            }
        }
        else {
            // The key comes from the shared key generator, and the same generator also supplies
            // the two log keys below.
            int docDeliveryKey = docDeliveryIF.genDocDeliveryKey();
            _cat.info("create new entry for {}", documentId);
            _cat.info("senderOrgUnitId: {}", senderOrgUnitId);
            // Creates an inbound ("I") delivery with delivery mode "5". It carries the next
            // formatted serial number, the computed state, the sender name, today's date, the
            // application ID, the receiving organization unit and the document ID. Every other
            // field is empty or zero.
            docDeliveryDaoIF.createDocDelivery(company.getCompanyKey(),
                                               0,
                                               docDeliveryKey,
                                               0,
                                               "I",
                                               user.getUserKey(),
                                               docDeliveryIF.getNextFormattedSerialNumber(company.getCompanyKey(),
                                                                                          0,
                                                                                          false),
                                               "",
                                               "",
                                               "",
                                               "",
                                               "",
                                               "",
                                               "",
                                               "",
                                               "",
                                               "",
                                               "",
                                               Integer.toString(state),
                                               "",
                                               senderName,
                                               issuedAt,
                                               "",
                                               "5",
                                               "第" + applicationId + "號",
                                               "",
                                               "",
                                               "",
                                               "",
                                               0,
                                               "",
                                               "",
                                               "N",
                                               "",
                                               "",
                                               "",
                                               "",
                                               "",
                                               "",
                                               "",
                                               "",
                                               "",
                                               "",
                                               "",
                                               "",
                                               "",
                                               "",
                                               "",
                                               0,
                                               -1,
                                               0,
                                               receiverOrgUnitId,
                                                documentId,
                                                "N",
                                                "N",
                                                "",
                                                "",
                                                0);
            // A new row adds one to the count of its state, and no count is decremented.
            DocDeliveryStatusWebSocket.broadcastStateUpdate(observer.getCompany().getCompanyId(),
                                                            "I",
                                                            Map.of(Integer.toString(state), 1L));
            CtuResourceBundle rb = user.getResourceBundle();

            // Two logs are written in order: the object-created label first, then the raw process
            // result text.
            int modLogKey = docDeliveryIF.genDocDeliveryKey();
            docDeliveryDaoIF.createDocDeliveryModLog(company.getCompanyKey(),
                                                     modLogKey,
                                                     docDeliveryKey,
                                                     user.getUserKey(),
                                              rb.getString("wm.label.object_created"));
            modLogKey = docDeliveryIF.genDocDeliveryKey();
            docDeliveryDaoIF.createDocDeliveryModLog(company.getCompanyKey(),
                                                     modLogKey,
                                                     docDeliveryKey,
                                                     user.getUserKey(),
                                              processResult);
            // Only a failed result, state 12, sends the JSON summary of the document and the
            // parties to customer service through the observer.
            if (state == 12) {
                JSONObject message = new JSONObject();
                message.put("documentId", documentId);
                message.put("processResult", processResult);
                message.put("applicationId", applicationId);
                message.put("receiverOrgUnitId", receiverOrgUnitId);
                message.put("senderOrgUnitId", senderOrgUnitId);
                message.put("senderName", senderName);
                observer.notifyCustomerService(message);
            }
        }
    }

    /**
     * Completes a received delivery inside one transaction. It sets state "3", takes the issue
     * date from the DI file and the organization name from the SW file, stores the attachments,
     * broadcasts the count change, and rebuilds the delivery's search index.
     */
    @Override
    @Transactional
    public void updateDigitalDocDelivery(DigitalRecordObserver observer, DocDelivery docToReceive, Map<String, Path> attachmentPaths) {

        Company company = observer.getCompany();
        User user = observer.getUser();
        String state = "3";
        // The issue date is read from the DI saved under the company's digital-record directory
        // for this document ID.
        int issuedAt = DiFileBuilder.getIssueDateFromDI(companyIF.getDigitalRecordDir(company), docToReceive.getDocumentId());
        int receivedAt = new CtuDate(new Date()).getYYYYMMDD();
        // The SW content maps organization IDs to names. A missing SW gives null, and the name
        // then falls back to "".
        Map<String, String> swContent = SwFileBuilder.readSW(companyIF.getDigitalRecordDir(company), docToReceive.getDocumentId(), false);
        String orgName = swContent == null ? "" : swContent.getOrDefault(docToReceive.getOrgId(), "");
        // Rewrites the whole row from the in-memory delivery, changing only the direction "I", the
        // state, the issue date, the organization name, the received date and the attachment flag.
        // The flag is "Y" when any attachment path was supplied, even before the files are
        // checked.
        docDeliveryDaoIF.updateDocDelivery(company.getCompanyKey(),
                                           docToReceive.getProjObjKey(),
                                           docToReceive.getDocDeliveryKey(),
                                           docToReceive.getRelatedProjObjKey(),
                                           "I",
                                           docToReceive.getCreatedBy(),
                                           docToReceive.getSerialNumber(),
                                           docToReceive.getSpeed(),
                                           docToReceive.getClassification(),
                                           docToReceive.getSubject(),
                                           docToReceive.getDescription(),
                                           docToReceive.getIssuedToNames(),
                                           docToReceive.getIssuedCcNames(),
                                           docToReceive.getAuthorizedTo(),
                                           docToReceive.getContactPerson(),
                                           docToReceive.getContactPhone(),
                                           docToReceive.getContactFax(),
                                           docToReceive.getContactEmail(),
                                           state,
                                           docToReceive.getIssuedBy(),
                                           docToReceive.getIssuedByOrg(),
                                           issuedAt,
                                           docToReceive.getInChargeOrg(),
                                           docToReceive.getDelivery(),
                                           docToReceive.getIssuingID(),
                                           docToReceive.getRecipient(),
                                           docToReceive.getReceivingID(),
                                           docToReceive.getReplyingID(),
                                           docToReceive.getOriIssuingID(),
                                           docToReceive.getReceivedAtByRecipient(),
                                           docToReceive.getDueTo(),
                                           docToReceive.getNote(),
                                           docToReceive.getKnowledgeObjKeys(),
                                           docToReceive.getIsAbandonedFlag(),
                                           docToReceive.getAttachments(),
                                           docToReceive.getIssuer(),
                                           docToReceive.getSignature(),
                                           docToReceive.getRefUnit(),
                                           docToReceive.getCoUnit(),
                                           docToReceive.getCanBeAccessedByOrgStaffsFlag(),
                                           docToReceive.getUserGroupAccessList(),
                                           docToReceive.getOrgAccessList(),
                                           docToReceive.getIssuerAddress(),
                                           docToReceive.getRecipientPostcode(),
                                           docToReceive.getRecipientAddress(),
                                           docToReceive.getDepartmentTitleExt(),
                                           docToReceive.getDocSummary(),
                                           attachmentPaths.isEmpty() ? "N" : "Y",
                                           "N",
                                           docToReceive.getDocType(),
                                           docToReceive.getDocTypeCode(),
                                           docToReceive.getOrgId(),
                                           docToReceive.getProgenitorStatus(),
                                           orgName,
                                           receivedAt
        );
        // 建立失敗時忽略，繼續處理附件
        try {
            docDeliveryDaoIF.createDocDeliveryDocumentId(docToReceive.getCompanyKey(),
                                                         docToReceive.getDocDeliveryKey(),
                                                         docToReceive.getDocumentId());
        } catch (Exception ignore) {}
        // Each attachment gets its own key from the generator, and that key is also the file name
        // under the company's delivery file directory.
        for (String attachmentName : attachmentPaths.keySet()) {
            int docDeliveryAttachmentKey = docDeliveryIF.genDocDeliveryKey();
            Path p = attachmentPaths.get(attachmentName);
            String fileName = p.getFileName().toString();
            Path targetPath = Paths.get(companyIF.getDocDeliveryFileDir(company), Integer.toString(docDeliveryAttachmentKey));
            try {
                // A path whose file no longer exists is skipped without a record or a log.
                if (p.toFile().exists()) {
                    String appShortData = Doc.encodeFileInfo(false,
                                                             "application/zip",
                                                             fileName,
                                                             "");
                    // The record is created before the copy. The size is the file length cast to
                    // int, and the file info is encoded as a zip with its original file name.
                    docDeliveryDaoIF.createDocDeliveryAttachment(company.getCompanyKey(),
                                                                 docDeliveryAttachmentKey,
                                                                 0,
                                                                 docToReceive.getDocDeliveryKey(),
                                                                 user.getUserKey(),
                                                                 (int) Files.size(p),
                                                                 fileName,
                                                                 appShortData);
                    // Files.copy throws FileAlreadyExistsException if the target exists. That
                    // IOException is caught below and logged, while the attachment record has
                    // already been created.
                    Files.copy(p, targetPath);
                }
            } catch (IOException e) {
                _cat.error("fail to create attachment for doc delivery", e);
            }
        }
        // Moves one count from the delivery's previous state to "3". Map.of needs the previous
        // state to be non-null and different from "3".
        DocDeliveryStatusWebSocket.broadcastStateUpdate(observer.getCompany().getCompanyId(),
                                                        "I",
                                                        Map.of(docToReceive.getState(), -1L, state, 1L));
        // The delivery is reloaded after the updates so the search index is built from the stored
        // values, not from the stale in-memory object.
        DocDelivery docDelivery = docDeliveryIF.getDocDeliveryByDocDeliveryKey(company.getCompanyKey(), docToReceive.getDocDeliveryKey());
        CtuDate _cDate = new CtuDate();
        _cDate.setToToday();
        docDelivery.setAttributeData(docDeliveryIF.getSearchIndexData(docDelivery, user.getResourceBundle(), null));
        // Today's date is passed for both date arguments of the index entry.
        searchIF.createSearchIndex(company,
                                   16,
                                   docDelivery,
                                   _cDate.getYYYYMMDD(),
                                   _cDate.getYYYYMMDD());

    }

}
