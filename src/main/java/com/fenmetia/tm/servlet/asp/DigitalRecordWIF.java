/*
 * Serves the digital record and doc delivery web requests: at startup a handler is registered per
 * request name on the ASP dispatch manager, and each handler reads the company and user from the
 * WebContext, parses request fields through FormSetting, calls the digital record or doc delivery
 * services and answers through TMWMUtil. Most handlers reply with JSON, usually built from a
 * ValidationException that gathers problems; a few render a template or stream a PDF. The
 * VirtualSession is the shared state, giving the cached project path and holding per-project doc
 * delivery lists that toggling finished state evicts.
 */
package com.fenmetia.tm.servlet.asp;

import com.fenmetia.framework.common.AccessViolationServerException;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.ExceptionPrinter;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormBean;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.ProcessRequest;
import com.fenmetia.framework.servlet.RequestDispatchManager;
import com.fenmetia.framework.servlet.SkipTemplateException;
import com.fenmetia.framework.servlet.VirtualSession;
import com.fenmetia.tm.app.Application;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.DocDelivery;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.server.CompanyIF;
import com.fenmetia.tm.server.DigitalRecordIF;
import com.fenmetia.tm.server.DocDeliveryIF;
import com.fenmetia.tm.server.NotifierIF;
import com.fenmetia.tm.server.ProjectPath;
import com.fenmetia.tm.server.TMServerUtil;
import com.fenmetia.tm.server.UserIF;
import com.fenmetia.tm.server.digitalRecord.DigitalRecordMessenger;
import com.fenmetia.tm.server.digitalRecord.DigitalRecordObserver;
import com.fenmetia.tm.server.digitalRecord.DigitalRecordOrganization;
import com.fenmetia.tm.servlet.TMWMUtil;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Controller;
import org.webmacro.servlet.WebContext;

@Controller
public class DigitalRecordWIF {
    // Logger
    private static final Logger _cat = LoggerFactory.getLogger(DigitalRecordWIF.class);

    /**
     * Supplies the org id white list and the test and production include flags that filter
     * refreshed organizations.
     */
    @Autowired
    private Application app;
    /**
     * Shared session used for the cached project path and for the doc delivery list cache evicted
     * after toggling finished state.
     */
    @Autowired
    private VirtualSession session;
    /**
     * The dispatch manager qualified as ASP; every request name in registerRequests is registered
     * on it.
     */
    @Autowired @Qualifier("ASP")
    private RequestDispatchManager rm;
    @Autowired
    private CompanyIF companyIF;
    @Autowired
    private DigitalRecordIF digitalRecordIF;
    @Autowired
    private DocDeliveryIF docDeliveryIF;
    @Autowired
    private UserIF userIF;
    @Autowired
    private NotifierIF notifierIF;

    /**
     * Runs once after the fields are injected, so rm is set before use; anonymous ProcessRequest
     * classes and method references register the same way, each taking the request's WebContext.
     */
    @PostConstruct
    private void registerRequests() {
        rm.registerProcessRequest("ic_card_checker", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                cardChecker(cont);
            }
        });
        rm.registerProcessRequest("send_out_digital_record", this::sendOutDigitalRecord);
        rm.registerProcessRequest("receive_digital_record", this::receiveDigitalRecord);
        rm.registerProcessRequest("withdraw_digital_record", this::withdrawDigitalRecord);
        rm.registerProcessRequest("log_out_ca_card", this::logOutCACard);
        rm.registerProcessRequest("refresh_active_org", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws ServerException, SkipTemplateException {
                refreshDigitalRecordActiveOrg(cont);
            }
        });
        rm.registerProcessRequest("refresh_company_authorized_org", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws ServerException, SkipTemplateException {
                refreshCompanyAuthorizedOrg(cont);
            }
        });
        rm.registerProcessRequest("toggle_doc_delivery_finished", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws ServerException, SkipTemplateException {
                toggleDocDeliveryFinished(cont);
            }
        });
        rm.registerProcessRequest("received_digital_record_pdf", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws ServerException, SkipTemplateException {
                printReceivedPDF(cont);
            }
        });
        rm.registerProcessRequest("check_to_be_received_digital_record", this::checkToBeReceived);
        rm.registerProcessRequest("check_sent_doc_delivery_status", this::checkSentDocDeliveryStatus);
        rm.registerProcessRequest("assign_doc_delivery", this::assignDocDelivery);
        rm.registerProcessRequest("digital_record_signature_key_info", this::digitalRecordSignatureKeyInfo);
        rm.registerProcessRequest("doc_delivery_count_digital_to_received", this::countDigitalDocDeliveryToReceive);
        rm.registerProcessRequest("doc_delivery_reset_doc", this::resetDigitalDocDelivery);
        rm.registerProcessRequest("doc_delivery_reject_doc", this::rejectDigitalDocDelivery);
    }

    /**
     * Sets Printable in the context before choosing the ic_card_checker template, so the template
     * can read the flag.
     */
    private void cardChecker(WebContext cont) throws ServerException, SkipTemplateException{
        cont.put("Printable", true);
        TMWMUtil.setDisplay(cont, null, null, "ic_card_checker");
    }

    /**
     * Exceptions from the service are logged and answered with the server error, after the
     * messages added before the failure.
     */
    private void sendOutDigitalRecord(WebContext cont) throws ServerException, SkipTemplateException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        FormSetting<?> fs = new FormSetting<>(cont.getRequest());
        ValidationException ve = new ValidationException();
        try {
            // The service adds its validation messages to ve, and the same ve becomes the JSON
            // response whether or not it holds messages.
            digitalRecordIF.sendDocument(company, user, fs, ve);
        } catch (Exception e) {
            _cat.error("send out digital record failed", e);
            ve.addMessage("v9.error.server_error");
        }
        TMWMUtil.setResponseDataToJSONType(cont, ve);
    }

    /**
     * Unlike sending, an exception here is only logged, so the response carries just the messages
     * the service added before failing.
     */
    private void receiveDigitalRecord(WebContext cont) throws ServerException, SkipTemplateException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        FormSetting<?> fs = new FormSetting<>(cont.getRequest());
        ValidationException ve = new ValidationException();
        try {
            digitalRecordIF.receiveDocument(company, user, fs, ve);
        } catch (Exception e) {
            _cat.error("Receive digital record initial failed", e);
        }
        TMWMUtil.setResponseDataToJSONType(cont, ve);
    }

    /**
     * Same flow as receiving: an exception is logged but adds no message to the JSON response.
     */
    private void withdrawDigitalRecord(WebContext cont) throws ServerException, SkipTemplateException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        FormSetting<?> fs = new FormSetting<>(cont.getRequest());
        ValidationException ve = new ValidationException();
        try {
            digitalRecordIF.withdrawDocument(company, user, fs, ve);
        } catch (Exception e) {
            _cat.error("Withdraw digital record initial failed", e);
        }
        TMWMUtil.setResponseDataToJSONType(cont, ve);
    }

    /**
     * Needs no form data; a failure is logged at info level and the response shows only messages
     * already in ve.
     */
    private void logOutCACard(WebContext cont) throws ServerException, SkipTemplateException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        ValidationException ve = new ValidationException();
        try {
            digitalRecordIF.logOutCACard(company, user, ve);
        } catch (Exception e) {
            _cat.info("Log out digital ic card Failed", e);
        }
        TMWMUtil.setResponseDataToJSONType(cont, ve);
    }

    private void refreshDigitalRecordActiveOrg(WebContext cont) throws ServerException, SkipTemplateException{
        Company company = TMWMUtil.getCompany(cont);
        FormSetting<FormBean> fs = new FormSetting<>(cont.getRequest());
        ValidationException ve = new ValidationException();
        JSONObject jsonObject = new JSONObject();
        try {
            // The force_refresh request flag is passed straight to the service.
            boolean isForceRefresh = fs.getBool("force_refresh");
            List<DigitalRecordOrganization> result = digitalRecordIF.refreshActiveOrg(company, isForceRefresh, ve)
                .stream().filter(o->{
                    // A white-listed org id passes before the test and production flags are
                    // consulted; e.g. a white-listed test org is kept even when includeTestOrgId
                    // is false.
                    if (app.whiteListOrgId().contains(o.getOrgId())) {
                        return true;
                    }
                    // A test org is decided by the test flag alone, so the production check is
                    // never reached for it.
                    if (o.isTestOrg()) {
                        return app.includeTestOrgId();
                    }
                    if (o.isProductionOrg()) {
                        return app.includeProductionOrgId();
                    }
                    // all other cases not included
                    return false;
                }).collect(Collectors.toList());
            // The filtered list goes under digitalRecordOrg; after a failure the key is absent and
            // ve carries the error message.
            jsonObject.put("digitalRecordOrg", result);
        } catch (Exception e){
            e.printStackTrace();
            _cat.info("refresh digital record organization failed\n" + ExceptionPrinter.print(e));
            ve.addMessage("refresh digital record organization failed");
        }
        TMWMUtil.setResponseDataToJSONType(cont, ve, false, jsonObject);
    }

    private void refreshCompanyAuthorizedOrg(WebContext cont) throws ServerException, SkipTemplateException{
        Company company = TMWMUtil.getCompany(cont);
        new FormSetting<>(cont.getRequest());
        ValidationException ve = new ValidationException();
        JSONObject jsonObject = new JSONObject();
        try {
            // Uses the unforced refresh, then keeps only orgs whose id is in the company's
            // comma-separated authorized list.
            List<DigitalRecordOrganization> allOrg = digitalRecordIF.refreshActiveOrg(company, false, ve);
            List<DigitalRecordOrganization> companyAuthorizedOrg = new ArrayList<>();
            // Entries are not trimmed, so "A, B" yields "A" and " B"; if the list is null, split
            // throws and the catch reports the failure.
            String[] orgIds = company.getAuthorizedOrgIds().split(",");
            _cat.info("company authorized orgIds: {}", Arrays.toString(orgIds));
            // The result follows the order of the authorized ids, not of allOrg, and the break
            // adds at most one org per id; e.g. ids "B,A" over orgs [A, B] give [B, A], while
            // "A,A" adds A twice.
            for (int i = 0; i < orgIds.length; i++) {
                for (DigitalRecordOrganization org:allOrg){
                    if (orgIds[i].equals(org.getOrgId())){
                        companyAuthorizedOrg.add(org);
                        break;
                    }
                }
            }
            jsonObject.put("companyAuthorizedOrg", companyAuthorizedOrg);
        } catch (Exception e){
            e.printStackTrace();
            _cat.info("refresh company authorized organization failed\n" + ExceptionPrinter.print(e));
            ve.addMessage("refresh company authorized organization failed");
        }
        TMWMUtil.setResponseDataToJSONType(cont, ve, false, jsonObject);
    }

    private void toggleDocDeliveryFinished(WebContext cont) throws ServerException, SkipTemplateException{
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        FormSetting fs = new FormSetting<>(cont.getRequest());
        ValidationException ve = new ValidationException();
        // pp may be null here; the cache key below falls back to 0 in that case.
        ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, false);
        List<Integer> docs = fs.getIntegers("finishedList");
        boolean isFinished = fs.getBool("isFinished");
        List<DocDelivery> docDeliveryList = docDeliveryIF.loadDocDeliveryByObjKey(company, user, docs);
        // Every loaded delivery is checked before any update, so one wrong state blocks the whole
        // batch; each mismatch adds a message naming its subject.
        for (DocDelivery docDelivery : docDeliveryList) {
            // Marking finished requires state 5, and unmarking requires state 1.
            if (isFinished) {
                if (!docDelivery.getState().equals("5")) {
                    ve.addMessageWithArgs("公文狀態必須為編輯中, 主旨: {0}", docDelivery.getSubject());
                }
            } else {
                if (!docDelivery.getState().equals("1")) {
                    ve.addMessageWithArgs("公文狀態必須為待發文, 主旨: {0}", docDelivery.getSubject());
                }
            }
        }
        if (!ve.hasMessage()) {
            // Only reached when every delivery passed the check: isFinished true moves each from 5
            // to 1, false moves each from 1 back to 5.
            String targetState = isFinished ? "1" : "5";
            for (DocDelivery docDelivery : docDeliveryList) {
                docDeliveryIF.updateDocDeliveryState(company.getCompanyKey(), docDelivery.getObjKey(), targetState);
            }
        }
        // The cached lists are evicted whether or not the update ran. Each key is the project
        // objKey, or 0 with no cached project, and the delivery's project company id.
        for (DocDelivery docDelivery : docDeliveryList) {
            session.removeAttribute(cont, company.getDomainId(), "DocDelivery_list" + (pp != null ? pp.getProjObjKey() : 0) + "-" + docDelivery.getProjCompanyId());
        }
        TMWMUtil.setResponseDataToJSONType(cont, ve);
    }

    private void printReceivedPDF(WebContext cont) throws ServerException, SkipTemplateException{
        Company company = TMWMUtil.getCompany(cont);
        TMWMUtil.getUser(cont);
        FormSetting fs = new FormSetting<>(cont.getRequest());
        // A missing documentId defaults to empty, which resolves to print.pdf directly inside the
        // received directory.
        String documentId=fs.getValue("documentId", "");
        String receivedDir = companyIF.getDigitalRecordDir(company)+File.separator+"received";
        File pdf = new File(receivedDir+File.separator+documentId+File.separator+"print.pdf");
        // Both paths are made absolute and normalized before the prefix check, so a documentId
        // such as ../x resolves outside received and the request ends with no output.
        Path receivedPath = Path.of(receivedDir).toAbsolutePath().normalize();
        Path pdfPath = Path.of(pdf.getPath()).toAbsolutePath().normalize();
        // Path.startsWith compares whole name elements, so a sibling directory such as received2
        // does not pass.
        if (!pdfPath.startsWith(receivedPath)) {
            _cat.info("Received pdf path is outside the received directory: {}", documentId);
            return;
        }
        try {
            // Reads the whole file into memory and hands the bytes to TMServerUtil for the
            // response; a missing file raises an IOException, which is only logged.
            TMServerUtil.exportByteArrayToPdf(cont.getResponse(), Files.readAllBytes(Path.of(pdf.getPath())));
        } catch (IOException ioe) {
            _cat.info("Read pdf byte array failed "+ExceptionPrinter.print(ioe));
        }
    }

    /**
     * Failures are only logged; the response reflects whatever messages the service put in ve.
     */
    private void checkToBeReceived(WebContext cont) throws ServerException, SkipTemplateException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        FormSetting fs = new FormSetting<>(cont.getRequest());
        ValidationException ve = new ValidationException();
        try {
            digitalRecordIF.checkToBeReceived(company, user, fs, ve);
        } catch (Exception e) {
            _cat.info("Check to be received digital record Failed", e);
        }
        TMWMUtil.setResponseDataToJSONType(cont, ve);
    }

    /**
     * Unlike checkToBeReceived, a failure also adds a generic message so the client sees an error.
     */
    private void checkSentDocDeliveryStatus(WebContext cont) throws ServerException, SkipTemplateException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        FormSetting<?> fs = new FormSetting<>(cont.getRequest());
        ValidationException ve = new ValidationException();
        try {
            digitalRecordIF.checkSentDocDeliveryStatus(company, user, fs, ve);
        } catch (Exception e) {
            _cat.info("Check sent doc delivery status Failed", e);
            ve.addMessage("check sent doc delivery status failed");
        }
        TMWMUtil.setResponseDataToJSONType(cont, ve);
    }

    public void assignDocDelivery(WebContext cont) throws ServerException, SkipTemplateException{
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        FormSetting<?> fs = new FormSetting<>(cont.getRequest());
        // projObjKey defaults to 0 and type to "I" when absent.
        int projObjKey = fs.getInt("projObjKey", 0);
        String type = fs.getValue("type", "I");
        // Collected into a set so a key repeated in the request counts once.
        Set<Integer> sendOutList = new HashSet<>(fs.getIntegers("sendOutList"));
        List<DocDelivery> selected = docDeliveryIF.getDocDeliveryByDocDeliveryKeys(company.getCompanyKey(), sendOutList);
        List<DocDelivery> valid = selected.stream()
        .filter(d -> d.getState() != null)
        .filter(d -> {
            if (!type.equals(d.getType())) {
                return false;
            }
            if ("O".equals(type)) {
            }
            return true;
        })
        .collect(Collectors.toList());
        ValidationException ve = new ValidationException();
        Set<Integer> validKeys = valid.stream().map(DocDelivery::getDocDeliveryKey).collect(Collectors.toSet());
        // Any requested key missing from valid is reported, including keys the lookup found
        // nothing for; e.g. requesting {1, 2, 3} where 2 has another type and 3 is not found gives
        // notValid [2, 3].
        List<Integer> notValid = sendOutList.stream().filter(key -> !validKeys.contains(key)).collect(Collectors.toList());
        CtuResourceBundle rb = user.getResourceBundle();
        if (!notValid.isEmpty()) {
            // Serial numbers come only from loaded deliveries, so in that example only key 2's
            // serial number appears in the message, while notValid still lists both keys.
            String notValidSerialNumbers = selected.stream()
                .filter(d -> !validKeys.contains(d.getDocDeliveryKey()))
                .map(DocDelivery::getSerialNumber)
                .collect(Collectors.joining(","));
            ve.addMessage(String.format("%s: %s", rb.getString("msg.error.doc_delivery.not_valid_doc_to_assign"), notValidSerialNumbers));
            JSONObject extraMessage = new JSONObject();
            extraMessage.put("notValid", notValid);
            // Any invalid key refuses the whole request, and nothing is assigned.
            TMWMUtil.setResponseDataToJSONType(cont, ve, false, extraMessage);
            return;
        }
        try {
            // Assignment runs only after every key passed; a failure here adds the error key
            // without serial numbers and returns before any email is sent.
            docDeliveryIF.assignDocDelivery(company, user, projObjKey, validKeys, type);
        } catch(Exception e) {
            _cat.error("fail to assign received doc delivery", e);
            ve.addMessage("msg.error.doc_delivery.not_valid_doc_to_assign");
            TMWMUtil.setResponseDataToJSONType(cont, ve, false, null);
            return;
        }
        try {
            // An email failure is logged but does not change the success reply, since the
            // assignment has already been made.
            notifierIF.emailDocDeliveryAssignment(company, user, projObjKey, valid, type);
        } catch (Exception e) {
            _cat.error("fail to send email for doc delivery assignment", e);
        }
        JSONObject extraResponseData = new JSONObject();
        extraResponseData.put("type", type);
        // The success reply has no ve and echoes the requested type.
        TMWMUtil.setResponseDataToJSONType(cont, null, false, extraResponseData);
    }

    private void digitalRecordSignatureKeyInfo(WebContext cont) throws ServerException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        // Only admins, super users or holders of the doc_delivery_admin role pass; anyone else is
        // logged and gets an AccessViolationServerException.
        if (!user.isAdmin() && !user.isSuperUser() && !user.hasRole("doc_delivery_admin")) {
            _cat.info("user {} is not authorized to access digitalRecordSignatureKeyInfo", user.getUserKey());
            throw new AccessViolationServerException("user "+ user.getUserKey() + " is not authorized to access digitalRecordSignatureKeyInfo");
        }
        // Observers are looked up by company key and user id, and the list is handed to the
        // template.
        List<DigitalRecordObserver> observers = DigitalRecordMessenger.getDigitalRecordObservers(company.getCompanyKey(), user.getUserID());
        cont.put("digitalRecordObservers", observers);
        TMWMUtil.setDisplay(cont, null, "digital_record_signature_key_info" , "digital_record_signature_key_info");
    }

    private void countDigitalDocDeliveryToReceive(WebContext cont) throws ServerException, SkipTemplateException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        JSONObject extraResponse = new JSONObject();
        // count starts at 0 and is replaced by the total once every observer has been summed.
        extraResponse.put("count", 0);
        List<DigitalRecordObserver> observers = DigitalRecordMessenger.getDigitalRecordObservers(company.getCompanyKey(), user.getUserID());
        int total = 0;
        // Adds up the deliveries waiting for each observer's CA card org unit; e.g. units holding
        // 3 and 2 deliveries give 5, and two observers on the same unit count its deliveries
        // twice.
        for (DigitalRecordObserver observer : observers) {
            List<DocDelivery> docDeliveryList = 
            digitalRecordIF.getDigitalDocDeliveriesToBeReceived(company.getCompanyKey(), observer.getCACard().getOrgUnitId());
            total += docDeliveryList.size();
        }
        CtuResourceBundle rb = user.getResourceBundle();
        // The bundle text is a format pattern that receives the total as its only argument.
        String message = String.format(rb.getString("msg.success.doc_delivery.number_of_doc_to_receive"), total);
        extraResponse.put("countMessage", message);
        extraResponse.put("count", total);
        TMWMUtil.setResponseDataToJSONType(cont, null, false, extraResponse);
    }

    private void resetDigitalDocDelivery(WebContext cont) throws ServerException, SkipTemplateException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        FormSetting<?> fs = new FormSetting<>(cont.getRequest());
        ValidationException ve = new ValidationException();
        // No catch here, so an exception from the service leaves this handler and no JSON response
        // is written by it.
        digitalRecordIF.resetReceiveDoc(company, user, fs, ve);
        TMWMUtil.setResponseDataToJSONType(cont, ve);
    }

    private void rejectDigitalDocDelivery(WebContext cont) throws ServerException, SkipTemplateException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        FormSetting<?> fs = new FormSetting<>(cont.getRequest());
        ValidationException ve = new ValidationException();
        // Same shape as resetting, with rejectReceiveDoc as the service call; an exception
        // likewise leaves without a JSON reply.
        digitalRecordIF.rejectReceiveDoc(company, user, fs, ve);
        TMWMUtil.setResponseDataToJSONType(cont, ve);
    }

}
