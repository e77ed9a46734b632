package com.fenmetia.tm.server;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.Mailer;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.StringUtil;
import com.fenmetia.framework.servlet.CtuWMUtil;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.HttpLanguage;
import com.fenmetia.tm.app.AppConstants;
import com.fenmetia.tm.app.AppUtil;
import com.fenmetia.tm.app.Application;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.DocDelivery;
import com.fenmetia.tm.data.Domain;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.IssueProcess;
import com.fenmetia.tm.data.ProcessCounterSign;
import com.fenmetia.tm.data.ProcessInstance;
import com.fenmetia.tm.data.ProjProcess;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.StateInstance;
import com.fenmetia.tm.data.ToDo;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.UserBrief;
import com.fenmetia.tm.data.mail.MailRecipientInfo;
import com.fenmetia.tm.servlet.TMWMUtil;
import com.fenmetia.tm.util.WebMacroHelper;
import jakarta.mail.MessagingException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.json.JSONArray;
import org.slf4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.lang.Nullable;
import org.springframework.stereotype.Service;
import org.webmacro.Context;
import org.webmacro.WebMacro;

@Service
public class NotifierIFImpl implements NotifierIF{
    private static final Logger log;

    private AppConstants _appConstants = AppConstants.getInstance();
    @Autowired
    private Application _app;

    @Autowired
    private DomainIF domainIF = null;
    @Autowired
    private DocDeliveryIF docDeliveryIF;

    private AppUtil _appUtil = AppUtil.getInstance();
    private final WebMacroHelper wmHelper = new WebMacroHelper();

    @Autowired
    private MarsIF marsIF;

    @Autowired
    private ProjectIF projectIF;

    @Autowired
    private UserIF userIF;

    @Autowired
    private TaskFlowIF taskFlowIF;

    private WebMacro _wm = CtuWMUtil.createWm();

    @Override
    public void emailToDo(Company company, @Nullable ProjectBase proj, int objKey,
                          ToDo toDo, boolean needToSendToDo, Set<String> emailToSet) throws ServerException{
        CtuResourceBundle rb = company.getResourceBundle();
        HttpLanguage language = company.getHttpLanguage();
        int udaSet = AppUtil.convertToDoTypeToUdaSet(toDo.getToDoType());
        boolean isIssue = 18 == toDo.getToDoType();
        boolean isProject = false;
        int projObjKey = proj != null ? proj.getProjObjKey() : 0;
        Issue issue =null;
        if(isIssue){
            issue = marsIF.getIssue(objKey);
            List issueProcessList =marsIF.getIssueProcesses(projObjKey, issue.getIssueTypeKey());
            if(issueProcessList != null && !issueProcessList.isEmpty()){
                // Every issue process whose key matches the issue's process is checked. Any one
                // that disables notification stops the whole call before recipients are looked up.
                for(IssueProcess ip : (List<IssueProcess>)issueProcessList){
                    if(ip.getProcessKey() == issue.getProcessKey()){
                        if(!ip.sendEmailNotify()) {
                            log.warn("issue process disable send email notify");
                            return;
                        }
                    }
                }
            }
        }else{
            ProcessInstance processInstance = taskFlowIF.loadProcessInstance(
                    company.getCompanyKey(), toDo.getProcessInstanceKey());
            List projProcessList = taskFlowIF.loadProjProcesses(company.getCompanyKey(), projObjKey, udaSet);
            if(projProcessList != null && projProcessList.size() > 0){
                // Only the first project process is checked. If its process key differs from the
                // instance's, no setting applies and the mail goes out.
                ProjProcess projProcess = (ProjProcess)projProcessList.get(0);
                if(projProcess.getProcessKey() == processInstance.getProcessKey()){
                    if(!projProcess.needToSendEmailNotification()) {
                        log.warn("issue process no send email notify");
                        return;
                    }
                }
            }
        }

        // Recipients come from the to-do owners only when the caller gave none. Owner addresses
        // are trimmed, blanks are dropped, and the set removes duplicates.
        Set emailToList = new HashSet();
        if (emailToSet.isEmpty()) {
            List toDoOwnerList = taskFlowIF.getTodoOwnersByObjKey(company.getCompanyKey(), objKey, toDo.getObjType());
            for (UserBrief toDoOwner : (List<UserBrief>) toDoOwnerList) {
                String email = toDoOwner.getEmail();
                if (email != null) {
                    email = email.trim();
                    if (!email.isEmpty()) {
                        emailToList.add(email);
                    }
                }
            }
        } else {
            // A non-empty caller set is used as given, without trimming or copying, so blank
            // entries reach the join below. `emailToSet` must not be null, since `isEmpty()` is
            // called on it first.
            emailToList = emailToSet;
        }

        if(emailToList.isEmpty()) return;

        // Join order follows set iteration, not owner order. For example, {"a@x", "b@y"} may
        // become "b@y, a@x".
        StringBuilder emailTo = new StringBuilder();

        // join the addresses with ", "
        Iterator emailToListIt = emailToList.iterator();
        while (emailToListIt.hasNext()) {
            String email = (String) emailToListIt.next();
            emailTo.append(email);

            if (emailToListIt.hasNext())
                emailTo.append(", ");
        }

        // This can still be blank when the caller's set holds only whitespace, e.g. {" "} joins to
        // " ". Returning here keeps a mail with no usable recipient from being rendered or sent.
        if (emailTo.toString().trim().isEmpty()) {
            log.info("email emailToDo in email notification: no mail sent! email List is empty.");
            return;
        }

        HashMap processParams = getProcessDataForToDo(toDo, company);
        Context cont = _wm.getContext();

        Domain domain = domainIF.getDomainByDomainID(company.getDomainId());

        cont.put("Application", _app);
        cont.put("AppConstants", _appConstants);
        cont.put("AppUtil",_appUtil);
        cont.put("WMHelper",wmHelper);

        String http = computeHttpUrl(domain);
        cont.put("HTTP", http);

        String https = computeHttpsUrl(domain);
        cont.put("HTTPS",https);

        cont.put("ToDoUser",processParams.get("ToDoUser"));
        cont.put("Action",processParams.get("Action"));
        cont.put("CurrentState",processParams.get("CurrentState"));
        cont.put("deadline",processParams.get("deadline"));
        cont.put("task", processParams.get("task"));
        cont.put("topic", processParams.get("topic"));
        cont.put("doc", processParams.get("doc"));
        cont.put("issue", processParams.get("issue"));
        cont.put("marsAction", processParams.get("marsAction"));
        cont.put("scheduleDraft", processParams.get("scheduleDraft"));
        cont.put("earliestScLog", processParams.get("earliestScLog"));
        cont.put("processInstance", processParams.get("processInstance"));

        if(isIssue){
            cont.put("parentObjInfo",getIssueParentObjInfo("issue", company.getCompanyKey(), objKey, rb));
            JSONArray signatureRecords = taskFlowIF.getSignatureRecordByIssueObjKey(issue.getIssueObjKey(),company);
            cont.put("SignatureRecords", signatureRecords);
        }

        TMWMUtil.setResourceBundle(cont, rb);
        TMWMUtil.setCompany(cont, company);
        TMWMUtil.setLanguage(cont, language);
        TMWMUtil.setFormSetting(cont, new FormSetting<>());

        cont.put("Project", proj);
        cont.put("toDo", toDo);

        // Taiwan and China languages use no separator between words in the template. Other
        // languages use a single space.
        String space = language.isTaiwan()||language.isChina()? "":" ";
        cont.put("space",space);

        String showToDoType = "";
        List projectBaseList = new LinkedList();
        projectBaseList.add(proj);
        // Keys are "<projObjKey>_<n>": with project key 42, type 12 reads "42_2" and type 17 reads
        // "42_7". Types 1 and 26 (task) both read "42_1".
        HashMap projToTaskLabelMap = projectIF.makeProjKeyAndUdaSetToUdaLabelMap(projectBaseList, rb);
        Map counterSignObj = new HashMap();
        boolean isCounterSign = false;
        // Types 1, 12, 13, 14, 16, 17 and the task branch of 26 dereference `proj`, so `proj` must
        // be non-null for those to-do types even though the parameter is nullable.
        if (1 == toDo.getToDoType()) {
            showToDoType = (String) projToTaskLabelMap.get(proj.getProjObjKey() + "_1");
        } else if (12 == toDo.getToDoType()) {
            showToDoType = (String) projToTaskLabelMap.get(proj.getProjObjKey() + "_2");
        } else if (13 == toDo.getToDoType()) {
            showToDoType = (String) projToTaskLabelMap.get(proj.getProjObjKey() + "_3");
        } else if (14 == toDo.getToDoType()) {
            showToDoType = (String) projToTaskLabelMap.get(proj.getProjObjKey() + "_4");
        } else if (16 == toDo.getToDoType()) {
            showToDoType = (String) projToTaskLabelMap.get(proj.getProjObjKey() + "_6");
        } else if (17 == toDo.getToDoType()) {
            showToDoType = (String) projToTaskLabelMap.get(proj.getProjObjKey() + "_7");
        } else if (4 == toDo.getToDoType()) {
            showToDoType = rb.getString("wm.label.to_do_personal");
        } else if (5 == toDo.getToDoType()) {
            showToDoType = rb.getString("msg.doc");
        } else if (6 == toDo.getToDoType()) {
            showToDoType = rb.getString("wm.label.topic");
        } else if (7 == toDo.getToDoType()) {
            isProject = true;
            showToDoType = rb.getString("wm.label.event_project");
        } else if (8 == toDo.getToDoType()) {
            ProcessInstance pi = taskFlowIF.loadProcessInstance(company.getCompanyKey(), toDo.getProcessInstanceKey());
            showToDoType = pi.getProcessName();
        } else if (9 == toDo.getToDoType()) {
            showToDoType = rb.getString("wm.label.baseline");
        } else if (10 == toDo.getToDoType()) {
            showToDoType = rb.getString("wm.label.email_schedule_check");
        } else if (18 == toDo.getToDoType()) {
            // This uses the issue loaded at the top for type 18. Originator type 24 also loads its
            // doc delivery to choose inbound ("I") or outbound.
            switch (issue.getOriginatorType()) {
                case 3:
                    showToDoType = rb.getString("wm.label.task");
                    break;
                case 6:
                    showToDoType = rb.getString("wm.label.document");
                    break;
                case 24:
                    DocDelivery docDelivery = docDeliveryIF.getDocDeliveryByDocDeliveryKey(company.getCompanyKey(), issue.getOriginatorKey());
                    if (docDelivery.getType().equals("I"))
                        showToDoType = rb.getString("wm.label.doc_delivery.inbound");
                    else
                        showToDoType = rb.getString("wm.label.doc_delivery.outbound");
                    break;
                default:
                    showToDoType = rb.getString("wm.label.mars_issue");
            }


        } else if (23 == toDo.getToDoType()) {
            showToDoType = rb.getString("wm.label.issue_action");
        } else if (27 == toDo.getToDoType()) {
            showToDoType = rb.getString("wm.label.doc_delivery.inbound");
        } else if (28 == toDo.getToDoType()) {
            showToDoType = rb.getString("wm.label.doc_delivery.outbound");
        } else if (26 == toDo.getToDoType()) {
            isCounterSign = true;
            // The to-do's own object key is used as the counter-sign key. If none is found, the
            // label stays empty and falls back to the task label below.
            ProcessCounterSign processCounterSign= taskFlowIF.getProcessCounterSignByCounterSignKey(company.getCompanyKey(),toDo.getObjKey(),"");
            if(processCounterSign != null){
                String objType = "";
                if(processCounterSign.getCounterSignObjType().equals("T")){
                    objType = "task";
                    showToDoType = (String) projToTaskLabelMap.get(proj.getProjObjKey() + "_1");
                    counterSignObj.put("type", "T");
                    counterSignObj.put("showType", rb.getString("wm.label.task_level_1"));
                    counterSignObj.put("objKey", String.valueOf(processCounterSign.getCounterSignObjKey()));
                }else if(processCounterSign.getCounterSignObjType().equals("I")){
                    objType = "issue";
                    counterSignObj.put("showType", rb.getString("label.issue"));
                    counterSignObj.put("type", "I");
                    counterSignObj.put("objKey", String.valueOf(processCounterSign.getCounterSignObjKey()));
                    // `issue` is replaced by the counter-sign target issue. From here on the label
                    // and signature records describe that target, not `objKey`.
                    issue = marsIF.getIssue(processCounterSign.getTargetObjKey());
                    switch (issue.getOriginatorType()) {
                        case 3:
                            showToDoType = rb.getString("wm.label.task");
                            break;
                        case 6:
                            showToDoType = rb.getString("wm.label.document");
                            break;
                        case 24:
                            DocDelivery docDelivery = docDeliveryIF.getDocDeliveryByDocDeliveryKey(company.getCompanyKey(), issue.getOriginatorKey());
                            if (docDelivery.getType().equals("I"))
                                showToDoType = rb.getString("wm.label.doc_delivery.inbound");
                            else
                                showToDoType = rb.getString("wm.label.doc_delivery.outbound");
                            break;
                        default:
                            showToDoType = rb.getString("wm.label.mars_issue");
                    }

                    JSONArray signatureRecords = taskFlowIF.getSignatureRecordByIssueObjKey(issue.getIssueObjKey(),company);
                    cont.put("SignatureRecords", signatureRecords);
                }
                String originObjExecutor = "";
                // `parentObjInfo` and the original executor are set only when a to-do exists for
                // the target object. For a counter-sign type other than "T" or "I", `objType`
                // stays "".
                ToDo parentObjToDo = taskFlowIF.getToDoByProjObj(projObjKey, processCounterSign.getTargetObjKey(),processCounterSign.getTargetProcessInstanceKey(),processCounterSign.getTargetStateInstanceKey(),"");
                if(parentObjToDo != null) {
                    originObjExecutor = parentObjToDo.getNextInCharge();
                    counterSignObj.put("originObjExecutor", originObjExecutor);
                    cont.put("parentObjInfo",getIssueParentObjInfo(objType, company.getCompanyKey(), processCounterSign.getTargetObjKey(), rb));
                }

                String counterSignList = taskFlowIF.getCounterSignDisplay(processCounterSign.getCounterSignObjKey());
                cont.put("counterSignList", counterSignList);
            }

        }
        // This is the fallback for types whose lookup yielded nothing. It labels the mail as a
        // task and logs the whole label map for diagnosis. Types 4 and 5 are excluded from the
        // fallback.
        if ((4 != toDo.getToDoType()) && (5 != toDo.getToDoType()) && showToDoType.length() == 0) {
            showToDoType = rb.getString("wm.label.task");
            log.warn("~accident~ getToDoType failed ! projToTaskLabelMap:" + projToTaskLabelMap);
        }
        cont.put("isCounterSign", isCounterSign);
        cont.put("counterSignObjMap",counterSignObj);
        String projName = "";
        if (proj != null) {
            // Documents outside a project show the doc-base label as the project name. The to-do
            // object itself is changed, so the caller sees the new name too.
            if (proj.isDocHolder()) {
                projName = rb.getString("wm.label.doc_base");
                toDo.setProjName(rb.getString("wm.label.doc_base"));
                cont.put("toDo", toDo);
            } else {
                projName = proj.getProjName();
            }
        }

        String value1 = showToDoType;
        String value2 = projName;
        String value3 = toDo.getSummary();
        String value4 = (String) processParams.get("CurrentState");

        // This only shapes the subject line. Type 7 drops the summary, and types 9 and 10 replace
        // it with fixed labels.
        switch (toDo.getToDoType()) {
            case 5:
                if (proj != null && proj.isDocHolder()) {
                    value2 = rb.getString("wm.label.doc_base");
                }
                break;
            case 7:
                value3 = "";
                break;
            case 9:
                value3 = rb.getString("wm.label.base_line_check");
                break;
            case 10:
                value3 = rb.getString("wm.label.email_schedule_check");
                break;
            default:
                break;
        }

        String subject = computeEmailSubject(
                ToDoSubjectUtil.getToDoSubject(rb, value1, value2, value3, value4, isProject, isCounterSign),
                "Notification");
        putBiaTitle(cont, company, rb);
        String message = writeTemplateToString("mail/to_do.wm", cont);
        // The body is rendered even when `needToSendToDo` is false. Only the sending step below is
        // gated by that flag.
        message = prepareHTMLMailMessage(message, rb, _app.getSystemEmailID());

        try {
            if (needToSendToDo && emailTo.length() > 0) {
                // All addresses go as one comma-separated string in the third field, with the
                // first field left empty.
                MailRecipientInfo receiverInfo = new MailRecipientInfo("", null, emailTo.toString());
                mailDebugLog(receiverInfo, "email ToDo notification", _app.getSystemEmailID(), subject, message);

                // Only the subject is converted with `toHTMLAscii` here. The body is already HTML
                // from the template.
                Mailer.sendHtmlMail(_app.getSystemEmailID(), "",
                        receiverInfo, StringUtil.toHTMLAscii(subject), message);
            }
        } catch (Exception e) {
            // Any failure, including a render-free mail error, is logged with its cause and
            // rethrown as a `ServerException` that carries only the message.
            log.warn("Notifier failed to email ToDo due to ", e);
            throw new ServerException("Notifier failed to email ToDo");
        }
    }

    @Override
    public void emailForgetPassword(Company company, User userForgotPassword, String newPassword,boolean isHttps)
            throws ServerException, MessagingException {

        if (!userForgotPassword.hasActiveEmail()) {
            String msg = "User:" + userForgotPassword.getUserID() + " has no active email!";
            log.warn(msg);
            throw new ServerException(msg);
        }
        Domain domain = domainIF.getDomainByDomainID(company.getDomainId());
        HttpLanguage language = userForgotPassword.getLanguage();
        CtuResourceBundle rb = userForgotPassword.getResourceBundle();
        computeHttpUrl(domain);
        String https =computeHttpsUrl(domain);

        Context cont = _wm.getContext();
        TMWMUtil.setDomain(cont, domain);
        TMWMUtil.setCompany(cont, company);
        TMWMUtil.setLanguage(cont, language);
        TMWMUtil.setFormSetting(cont, new FormSetting<>());
        TMWMUtil.setResourceBundle(cont, rb);
        cont.put("Application", _app);
        cont.put("AppConstants", _appConstants);
        cont.put("AppUtil",_appUtil);
        cont.put("WMHelper",wmHelper);
        TMWMUtil.setCHTTP(cont, https);
        cont.put("NewPassword", newPassword);
        log.debug("Forget Password: new password generated");

        String message = writeTemplateToString("mail/forget_password.wm", cont);
        message = prepareHTMLMailMessage(message, rb, _app.getSystemEmailID());
        String title = "";
        // The subject is prefixed with the company header, or with the company name when the
        // header is empty.
        if(!company.getCompanyHeader().equals("")){
            title = company.getCompanyHeader();
        }else{
            title = company.getCompanyName();
        }
        String subject = computeEmailSubject(title+" "+rb.getString("wm.label.login_forget_password.mail_subject"),
                "EZ Teamwork Password Change Notice");

        try {
            MailRecipientInfo receiverInfo = new MailRecipientInfo(
                    userForgotPassword.getActiveEmail(), null,null);

            mailDebugLog(receiverInfo, "email forget password notification", _app.getSystemEmailID(), subject, message);
            Mailer.sendHtmlMail(_app.getSystemEmailID(), "",
                    receiverInfo, StringUtil.toHTMLAscii(subject), StringUtil.toHTMLAscii(message));
        } catch (Exception e) {
            log.warn("Notifier forget password failed to email post due to ", e);
            // A `MessagingException` is rethrown unchanged so callers can tell mail-transport
            // failures apart. Anything else is wrapped with its cause.
            if (e instanceof MessagingException) {
                throw (MessagingException) e;
            } else {
                throw new ServerException(e);
            }
        }

    }


    @Override
    public void computeTaskFlowChangeRecipient(Company company,int projectKey, int objKey,int udaSet,StateInstance stateInstance, Set<String> emails, Set<Integer> userKeys)
            throws ServerException {

        if (stateInstance == null)
            return;

        Issue issue = null;

        // Only uda set 103 loads an issue. The manager, supervisor and related-owner rules below
        // apply only when an issue is loaded.
        if (udaSet == 103){
            issue = marsIF.getIssue(objKey);
        }
        if(stateInstance.toNotifyProjManagers()
                || stateInstance.toNotifyProjWorkers()
                || stateInstance.toNotifyProjBrowsers())  {
            computeChangeTaskFlowStateForProjectTeam(company,projectKey, stateInstance, emails, userKeys);
        }

        if (stateInstance.toNotifyOwner() || stateInstance.toNotifyProjOwner())
            computeChangeTaskFlowStateByOwner(company, projectKey, objKey, udaSet, stateInstance.toNotifyProjOwner(), stateInstance.toNotifyOwner(), emails, userKeys);

        if(stateInstance.toNotifyOrgSupervisor()) {
            computeChangeTaskFlowStateDirectorAndExtDirectorOfOrg(company, stateInstance.getOrgObjKeysForOrgSupervisors(), emails, userKeys);
        }

        if (stateInstance.toNotifyStateStarter() || stateInstance.toNotifyAllExecutor()) {
            computeChangeTaskFlowStateExecutor(company, stateInstance.getProcessInstanceKey(),
                    stateInstance.toNotifyAllExecutor(), stateInstance.toNotifyStateStarter(), emails, userKeys);
        }
        if(stateInstance.toNotifyManager() && issue != null){
            User manager=userIF.getUserByUserKey(company, issue.getManagerKey());
            if(manager != null){
                if(manager.hasActiveEmail())
                    emails.add(manager.getActiveEmail());

                // The manager's key is recorded even when the manager has no active email.
                userKeys.add(manager.getUserKey());
            }
        }
        if(stateInstance.toNotifyManagerSupervisor() && issue!=null){//Issue manager's supervisors.
            addUserSupervisorsMailToEmailList(company, issue.getManagerKey(), emails, userKeys);
        }
        if(stateInstance.toNotifyOwnerSupervisor() && issue!=null) {//Issue owner's supervisors.
            addUserSupervisorsMailToEmailList(company, issue.getOwnerKey(), emails, userKeys);
        }
        if(stateInstance.toNotifyRelatedProjectItemOwner() && issue!=null) {//notify related project item owner
            // This defaults to the issue manager. For project issues it uses the parent object's
            // owner instead, and keys of 0 or less are skipped.
            int ownerKey = issue.getManagerKey();
            if(issue.isProjIssue()){
                ownerKey = issue.getParentObjOwnerKey();
            }
            if(ownerKey > 0){
                User owner = userIF.getUserByUserKey(company, ownerKey);
                // Unlike the manager, this owner's key is recorded only when the owner has an
                // active email.
                if(owner!=null && owner.hasActiveEmail()){
                    if(owner.hasActiveEmail())
                        emails.add(owner.getActiveEmail());

                    userKeys.add(owner.getUserKey());
                }
            }
        }
        // Org-member and doc-admin notification are chosen by the letters "q" and "z" in the
        // state's `emailTo` string, not by dedicated flags.
        boolean toNotifyOrgMember = emailToContains(stateInstance.getEmailTo(),"q");
        boolean toNotifyDocAdmin = emailToContains(stateInstance.getEmailTo(),"z");

        if(toNotifyOrgMember){
            computeChangeTaskFlowStateByMemberOfOrg(company, stateInstance.getOrgObjKeysForOrgMembers(), emails, userKeys);
        }

        if(toNotifyDocAdmin){
            computeChangeTaskFlowStateByDocAdmin(company, emails, userKeys);
        }
    }
}
