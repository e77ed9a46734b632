package com.fenmetia.tm.server;
import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.Mailer;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.StringUtil;
import com.fenmetia.framework.license.LicenseKey;
import com.fenmetia.framework.servlet.CtuWMUtil;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.HttpLanguage;
import com.fenmetia.tm.app.AppConstants;
import com.fenmetia.tm.app.AppUtil;
import com.fenmetia.tm.app.Application;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Department;
import com.fenmetia.tm.data.Doc;
import com.fenmetia.tm.data.DocDelivery;
import com.fenmetia.tm.data.Domain;
import com.fenmetia.tm.data.HandoverItem;
import com.fenmetia.tm.data.OBSRoot;
import com.fenmetia.tm.data.Organization;
import com.fenmetia.tm.data.ProjUda;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.ScheduleDraft;
import com.fenmetia.tm.data.SdaDef;
import com.fenmetia.tm.data.StateInstance;
import com.fenmetia.tm.data.Task;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.Topic;
import com.fenmetia.tm.data.TopicBase;
import com.fenmetia.tm.data.UdaDef;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.UserBrief;
import com.fenmetia.tm.data.mail.MailRecipientInfo;
import com.fenmetia.tm.servlet.TMWMUtil;
import com.fenmetia.tm.util.WebMacroHelper;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.webmacro.Context;
import org.webmacro.WebMacro;

@Service
public class NotifierIFImpl implements NotifierIF {
    private final static Logger log = LoggerFactory.getLogger(NotifierIFImpl.class);;
    private AppConstants _appConstants = AppConstants.getInstance();;
    @Autowired
    private Application _app;
    @Autowired
    private DomainIF domainIF = null;
    @Autowired
    private DocIF docIF;
    private AppUtil _appUtil = AppUtil.getInstance();
    private final WebMacroHelper wmHelper = new WebMacroHelper();
    @Autowired
    private ObjIF objIF;
    @Autowired
    private ProjectIF projectIF;
    @Autowired
    private ResourceIF resourceIF;
    @Autowired
    private UserIF userIF;
    @Autowired
    private TaskFlowIF taskFlowIF;
    @Autowired
    private TaskIF taskIF;
    @Autowired
    private UdaIF udaIF;
    private WebMacro _wm = CtuWMUtil.createWm();

    /*
     * (non-Javadoc)
     *
     * @see com.fenmetia.tm.server.NotifierIF#emailDocDeliveryInNotify(com.fenmetia.tm.data.
     * Company, com.fenmetia.tm.data.DocDelivery)
     */
    @Override
    public void emailDocDeliveryInNotify(Company company, DocDelivery docDelivery) {
        try {
            HttpLanguage language = company.getHttpLanguage();
            CtuResourceBundle rb = company.getResourceBundle();
            // A project key of 0 marks a delivery across projects. It switches both the recipient
            // rules and the subject wording.
            boolean isAcrossProj = docDelivery.getProjObjKey() == 0;
            log.info("email docDelivery in email notification: " + docDelivery.getIssuingID());
            CtuDate today = new CtuDate();
            today.setToToday();
            CtuDate dueDate = null;
            // A due date that fails to parse leaves dueDate null, which ends the method below
            // without mail.
            try {
                dueDate = new CtuDate(docDelivery.getDueTo());
            } catch (Exception e) {
            }
            // Sends only when the state is not "4" and the due date parses. While today is older
            // than the due date, it sends only when daysBetween is exactly 3. Otherwise every call
            // sends. A due date 5 days ahead therefore sends nothing, and 3 days ahead sends.
            if (String.valueOf(4).equals(docDelivery.getState()) || dueDate == null
                    || (today.isOlder(dueDate) && today.daysBetween(dueDate) != 3)) {
                log.info(" docDeilvery in notify does not send. docDeliveryKey:" + docDelivery.getDocDeliveryKey());
                return;
            }
            // Get the user of the docDeliveryIn Creator
            User user = userIF.getUserByUserKey(company, docDelivery.getCreatedBy());
            // Get Project
            Project project = projectIF.getProject(company, docDelivery.getProjObjKey());
            // Execution continues. For an in-project delivery with no project, the recipient list
            // adds nobody, so the method returns at the empty-list check below.
            if (!isAcrossProj && project == null) {
                log.warn("~accident~ projet not exist when docDelivery is in project , projKey :"
                        + docDelivery.getProjObjKey());
            }
            // Get OBS tree
            OBSRoot obsRoot = resourceIF.getOBSTree(company.getCompanyKey(), 0);

            String emailToList = computeInstantEmailToList(company, user, project, docDelivery, obsRoot, today);
            if (emailToList.trim().isEmpty()) {
                log.info("email docDelivery in email notification: no mail sent! email List is empty.");
                return;
            }
            // Set context
            Context cont = _wm.getContext();
            // get Domain
            Domain domain = domainIF.getDomainByDomainID(company.getDomainId());
            // populate context
            cont.put("Application", _app);
            cont.put("AppConstants", _appConstants);
            cont.put("AppUtil", _appUtil);
            cont.put("WMHelper", wmHelper);
            String http = computeHttpUrl(domain);
            cont.put("HTTP", http);
            String https = computeHttpsUrl(domain);
            cont.put("HTTPS", https);
            if (user != null) {
                TMWMUtil.setUser(cont, user);
            }
            TMWMUtil.setCompany(cont, company);
            TMWMUtil.setResourceBundle(cont, rb);
            TMWMUtil.setCompany(cont, company);
            TMWMUtil.setLanguage(cont, language);
            TMWMUtil.setFormSetting(cont, new FormSetting<Object>());
            log.info("flow of email docDelivery notify: set cont OK");
            cont.put("ObsRoot", obsRoot);
            cont.put("docDelivery", docDelivery);
            cont.put("project", project);
            // set email Subject
            String subject = rb.getString("wm.label.doc_delivery.inbound") + docDelivery.getIssuingID()
                    + (isAcrossProj ? rb.getString("msg.desc.need_unit_sign")
                    : rb.getString("msg.desc.need_persion_deal_with"))
                    + (isAcrossProj ? "" : "(" + project.getProjBase().getProjName() + ")");
            subject = computeEmailSubject(subject, "Notify of DocDelivery In");
            log.info("flow of email docDelivery notify: set email subject OK");
            // set email body
            String message = writeTemplateToString("mail/doc_delivery_in_notify.wm", cont);
            message = prepareHTMLMailMessage(message, rb, _app.getSystemEmailID());
            log.info("flow of email docDelivery notify: set email body OK");

            subject = StringUtil.toHTMLAscii(subject);
            // send mail
            MailRecipientInfo receiverInfo = new MailRecipientInfo((user == null) ? "" : user.getActiveEmail(), null,
                    emailToList);
            mailDebugLog(receiverInfo, "email doc delivery notification", _app.getSystemEmailID(), subject, message);
            try {
                Mailer.sendHtmlMail(_app.getSystemEmailID(), "", receiverInfo, StringUtil.toHTMLAscii(subject), StringUtil.toHTMLAscii(message));
            } catch (Exception e) {
                log.warn("send doc delivery notification failed! ", e);
            }
        } catch (Exception e) {
            log.warn("send doc delivery notification failed! ", e);
        }
        // Logged after a send or a caught failure, but not after the early returns.
        log.info("flow of email docDelivery notify: normal email out");
    }

    /**
     * compute InstantEmailToList
     *
     * @return the comma separated email list
     * @throws ServerException
     */
    protected String computeInstantEmailToList(Company company, User user, Project project, DocDelivery docDelivery,
            OBSRoot obsRoot, CtuDate today) throws ServerException {
        boolean isAcrossProj = docDelivery.getProjObjKey() == 0;
        Set<String> emailSet = new HashSet<>();
        if (isAcrossProj) {
            // Keys that are not numbers or are not in the OBS tree are skipped silently.
            List<String> inChargeOrgKeyList = CtuUtil.makeTokens(docDelivery.getInChargeOrg(), ",");
            for (String inChargeOrgKey : inChargeOrgKeyList) {
                Organization org1 = null;
                try {
                    org1 = obsRoot.getOrganization(Integer.parseInt(inChargeOrgKey));
                } catch (Exception e1) {
                }
                if (org1 != null) {
                    String bossKeysStr = null;
                    // Only an internal organization, read as a Department, provides bosses through
                    // its directed-by list. Others add nobody.
                    if (org1.getOrgBase().isInternal()) {
                        bossKeysStr = ((Department) org1.getOrgBase()).getDirectedByList();
                    }
                    // get bosses of the org, find their email on internal org
                    if (bossKeysStr != null && bossKeysStr.trim().length() > 0) {
                        List bossKeyList = CtuUtil.makeTokens(bossKeysStr, ",");
                        List<UserBrief> userBriefList = userIF.getUserBriefListByUserKeyList(company.getCompanyKey(), bossKeyList);
                        for (UserBrief brief : userBriefList) {
                            // Suspended users and blank emails are skipped. Emails are trimmed so
                            // duplicates collapse in the set.
                            if (brief.isSuspended()) {
                                continue;
                            }
                            if (brief.getEmail() != null && brief.getEmail().trim().length() > 0) {
                                emailSet.add(brief.getEmail().trim());
                            }
                        }
                    }
                }
            }
            // once the due date has come, add the emails of the access groups
            CtuDate dueDate = null;
            try {
                dueDate = new CtuDate(docDelivery.getDueTo());
            } catch (Exception e) {
            }
            // Access groups are added only once the due date is on or before today. Before that,
            // only bosses are mailed.
            if (dueDate != null && !dueDate.isEmpty() && dueDate.isOlderOrEqual(today)) {
                List userGroupKeyList = CtuUtil.makeTokens(docDelivery.getUserGroupAccessList(), ",");
                for (String userGroupkeyStr : (List<String>) userGroupKeyList) {
                    List userListByGroup = null;
                    try {
                        // A group key that fails to parse or load is skipped, and the loop
                        // continues.
                        userListByGroup = userIF.getUsersByGroupKey(company, Integer.parseInt(userGroupkeyStr));
                    } catch (Exception e) {
                    }
                    if (userListByGroup != null) {
                        for (User u : (List<User>) userListByGroup) {
                            if (u.isSuspended()) {
                                continue;
                            }
                            if (u.getEmail() != null && u.getEmail().trim().length() > 0) {
                                emailSet.add(u.getEmail().trim());
                            }
                        }
                    }
                }
            }
        } else {
            if (project == null) {
                log.warn("~accident~ Project of DocDelivery in is exist , docDeliverKey:" + docDelivery.getDocDeliveryKey());
            } else {
                // Inside a project, the recipients are only team members who can manage and have
                // an active email.
                for (User u : project.getProjTeam().getCanManageMembers()) {
                    if (u.hasActiveEmail()) {
                        emailSet.add(u.getActiveEmail());
                    }
                }
            }
        }
        log.info("emailTable of docDelivery:" + emailSet);
        StringBuilder emailToList = new StringBuilder();
        // Joined with ", ". The order follows the HashSet and is not fixed.
        for (Iterator it = emailSet.iterator(); it.hasNext(); ) {
            String email = (String) it.next();
            emailToList.append(email);
            if (it.hasNext()) {
                emailToList.append(", ");
            }
            if (log.isDebugEnabled()) {
                log.debug("add email " + email);
            }
        }
        if (log.isDebugEnabled()) {
            log.debug("basic email list " + emailToList.toString()); //$NON-NLS-1$
        }
        return emailToList.toString();
    }

    /**
     * Build the email path of a doc/topic/task/schedule draft and put the
     * matching objects into the context
     *
     * @throws ServerException
     */
    protected void genEamilPath(int objKey, ProjectBase projBase, Company company, StringBuilder path,
            CtuResourceBundle rb, Context cont) throws ServerException {
        // Builds the path recursively through parent keys. A project (type 1) or a schedule draft
        // ends the recursion. A doc adds no segment of its own, only its parents' segments.
        boolean isScheduleDraft = false;
        int objType = -1;
        Object obj = null;
        try {
            obj = objIF.getObject(company, objKey);
            objType = ObjIFImpl.getObjType(obj);
        } catch (Exception e) {
        }
        // The schedule draft lookup runs only when the object lookup failed or gave an unknown
        // type (-1).
        if (objType == -1) {
            ScheduleDraft sd = taskIF.getScheduleDraft(company.getCompanyKey(),
                    projBase.getProjObjKey(), objKey, true);
            isScheduleDraft = (sd != null);
        }

        int projObjKey = projBase.getProjObjKey();
        // check to see what the obj key refers to
        switch (objType) {
            case 1:
                path.append(projBase.isDocHolder() ? rb.getString("wm.label.doc_base") : projBase.getProjName());
                break;
            case 2:
                TopicBase upperTopicBase = ((Topic) obj).getTopicBase();
                // These keys are put before recursing to the parent, so with nested topics the
                // topmost ancestor's values overwrite the lower ones and are what remain in the
                // context.
                cont.put("Topic", obj);
                if ("DOC_HOLDER_ROOT".equals(upperTopicBase.getTopicSummary())) {
                    cont.put("TopicSummary", rb.getString("wm.label.project_doc_holder"));
                } else {
                    cont.put("TopicSummary", upperTopicBase.getTopicSummary());
                }
                String topicLevel = projBase.getTopicLabel();
                if (topicLevel == null || topicLevel.length() < 1) {
                    topicLevel = rb.getString("wm.label.view_topic_title");
                }
                cont.put("TopicCaption", topicLevel);
                upperTopicBase.getParentObjKey();
                genEamilPath(upperTopicBase.getParentObjKey(), projBase, company, path, rb, cont);
                path.append(" / ");
                if ("DOC_HOLDER_ROOT".equals(upperTopicBase.getTopicSummary())) {
                    path.append(rb.getString("wm.label.project_doc_holder"));
                } else {
                    path.append(upperTopicBase.getTopicSummary());
                }
                break;
            case 3:
                TaskBase taskBase = ((Task) obj).getTaskBase();
                String taskNasme = taskBase.getTaskId();
                int udaSet = taskBase.getUdaSet();
                int taskIndex = projBase.getTaskKeyIndex(udaSet);
                String taskLevel = projBase.getTaskLabel(udaSet);
                if (taskLevel == null || taskLevel.length() < 1) {
                    taskLevel = rb.getString("wm.label.work_class_task");
                }
                // An index of 10000 or more selects an SDA, offset by 10000. For example, 10003
                // reads SDA 3. The reduced index is the one later stored as task_index_key.
                if (taskIndex >= 10000) {
                    taskIndex -= 10000;
                    SdaDef sdadef = udaIF.getSdaDef(company, projObjKey, taskIndex, udaSet);
                    taskNasme = sdadef.formatSda(taskBase.getSdaValue(taskIndex));
                } else {
                    // A lower index formats a UDA only when it refers to a UDA of this udaSet.
                    // Otherwise the path shows the task id.
                    if (ProjUda.isUdaRefNo4UdaSet(taskIndex, udaSet)) {
                        UdaDef udadef = udaIF.getUdaDef(projObjKey, udaSet, taskIndex);
                        taskNasme = udadef.formatUda(taskBase.getUdaValue(taskIndex));
                    }
                }
                // The parent is resolved before " / " and this task's name are appended, so the
                // path reads from the root down to the object.
                genEamilPath(taskBase.getParentObjKey(), projBase, company, path, rb, cont);
                // These keys are put after recursing, so the task this call started from is the
                // last writer and its values remain in the context.
                cont.put("Task", obj);
                cont.put("TaskLabel", taskLevel);
                cont.put("task_index_key", taskIndex);
                path.append(" / ");
                path.append(taskNasme);
                break;
            default:
                if (isScheduleDraft) {
                    path.append(projBase.getProjName());
                    break;
                }
                // An unknown key only logs and stops, so the path may end up partial or empty.
                Doc doc = docIF.getDoc(company, objKey);
                if (doc == null) {
                    log.warn("objKey is Not true:" + String.valueOf(objKey));
                    break;
                }
                cont.put("docType", doc.getDocType());
                genEamilPath(doc.getParentObjKey(), projBase, company, path, rb, cont);
                break;
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see com.fenmetia.tm.server.NotifierIF#emailProject(com.fenmetia.tm.data.Company,
     * com.fenmetia.tm.data.User, com.fenmetia.tm.server.ProjectPath,
     * com.fenmetia.framework.license.LicenseKey, java.util.List, java.lang.String,
     * java.lang.String, java.lang.String, java.lang.String, int, java.lang.String,
     * int, com.fenmetia.framework.servlet.HttpLanguage)
     */
    @Override
    public void emailProject(Company company, User user, ProjectPath pp, LicenseKey _licenseKey, List stateDefs,
            String emailTo, String emailSubject, String emailContents, String extraEmailTo, int sendCondition,
            String hiddenExtraEmailTo, int udaSet, HttpLanguage language) throws ServerException {
        Project proj = null;
        if (pp != null) {
            proj = pp.getProject();
        }

        if (user == null) {
            throw new ServerException("emailTask: invalid user ");
        }

        if (!pp.canBrowse()) {
            log.info("user " + user.getUserKey() + " is no longer a worker in project " + proj.getProjObjKey());
            return;
        }
        extraEmailTo = expandEmailTo(extraEmailTo, hiddenExtraEmailTo, company, user, 0);
        List ownerEmailsList = new LinkedList();
        if (proj.getProjBase().getProjOwnerKey() > 0) {
            // get user and email by key
            int userKey = proj.getProjBase().getProjOwnerKey();
            User projUser = this.userIF.getUserByUserKey(company, userKey);
            ownerEmailsList.add(projUser.getEmail());
        }
        // The project key is passed as the object key, with udaSet -1.
        String emailToList = computeEmailToLists(company, proj, user, emailTo, extraEmailTo, proj.getProjObjKey(), -1,
                proj.getProjBase().getProcessInstanceKey(), null);

        if (emailToList.trim().isEmpty()) {
            log.info("email Project in email notification: no mail sent! email List is empty.");
            return;
        }
        // if the project has a state instance, send the task flow change mail instead
        int stateInstanceKey = proj.getProjBase().getStateInstanceKey();
        // A project with a state instance gets the task flow change mail instead, and the project
        // template is never rendered.
        if (stateInstanceKey > 0) {
            StateInstance stateInstance = taskFlowIF.loadStateInstance(company.getCompanyKey(), stateInstanceKey);
            emailToTaskflowChange(user,company, proj.getProjBase(),proj.getProjBase().getProjObjKey(), stateInstance, emailToList, emailSubject, emailContents, sendCondition);
            return;
        }
        Context cont = this._wm.getContext();

        Domain domain = this.domainIF.getDomainByDomainID(company.getDomainId());
        CtuResourceBundle rb = user.getResourceBundle();
        cont.put("Application", this._app);
        cont.put("AppConstants", this._appConstants);
        cont.put("AppUtil", this._appUtil);
        cont.put("WMHelper", this.wmHelper);
        String http = computeHttpUrl(domain);
        cont.put("HTTP", http);
        String https = computeHttpsUrl(domain);
        cont.put("HTTPS", https);

        TMWMUtil.setUser(cont, user);
        TMWMUtil.setResourceBundle(cont, rb);
        TMWMUtil.setCompany(cont, company);
        TMWMUtil.setLanguage(cont, language);
        TMWMUtil.setFormSetting(cont, new FormSetting<Object>());
        cont.put("ProjectPath", pp);
        cont.put("Project", proj);
        cont.put("sendCondition", Integer.valueOf(sendCondition));
        cont.put("LicenseKey", _licenseKey);
        cont.put("StateDefs", stateDefs);
        cont.put("emailContents", emailContents);
        cont.put("udaset", Integer.valueOf(udaSet));

        // Taiwan and China languages join subject words with no space.
        String space = language.isTaiwan() || language.isChina() ? "" : " ";
        String topicLabel = proj.getProjBase().getTopicLabel();
        if (topicLabel == null || topicLabel.length() == 0) {
            topicLabel = rb.getString("wm.label.topic");
        }
        cont.put("TopicLabel", topicLabel);
        String projectLabel = rb.getString("wm.label.task_in_project");
        cont.put("TaskLabel", projectLabel);
        String subject = "";
        // A non-empty caller subject is used as given. Otherwise it is built, e.g. condition 0
        // gives "<new> <project label> <notify> (<project name>)".
        if (emailSubject.length() == 0) {
            switch (sendCondition) {
                case 0:
                    subject = rb.getString("msg.notify.new") + space + projectLabel;
                    break;
                case 1:
                    subject = projectLabel + space + rb.getString("msg.notify.update");
                    break;
                default:
                    subject = projectLabel;
                    break;
            }

            subject = subject + space + rb.getString("msg.notify") + " (" + proj.getProjBase().getProjName() + ")";
        } else {
            subject = emailSubject;
        }
        // A fixed English subject passed to computeEmailSubject. Condition 1 needs no break
        // because it is the last case.
        String defaultSubject = "Project Notification";
        switch (sendCondition) {
            case 0:
                defaultSubject = "New Project";
                break;
            case 1:
                defaultSubject = "Project Updated";
        }

        subject = computeEmailSubject(subject, defaultSubject);

        String message = writeTemplateToString("mail/project.wm", cont);

        String from = getSenderEmail(user);

        message = prepareHTMLMailMessage(message, rb, from);

        // There is no primary recipient, so every address comes from the computed list.
        MailRecipientInfo receiverInfo = new MailRecipientInfo(null, null, emailToList);
        mailDebugLog(receiverInfo, "email project notification", from, subject, message);
        try {
            Mailer.sendHtmlMail(from, user.getUserName(), receiverInfo, StringUtil.toHTMLAscii(subject), StringUtil.toHTMLAscii(message));
        } catch (Exception e) {
            // Unlike the doc delivery mail, a send failure here is rethrown to the caller as a
            // ServerException.
            log.warn("Notifier failed to email project due to ", e);
            throw new ServerException("Notifier failed to email project");
        }
    }

    /**
     * Defaults to isFlowEnable false and isNeedSelf true.
     */
    protected String computeEmailToLists(Company company, Project project, User user, String emailTo, String extraEmailList, int objKey, int udaSet, int processInstanceKey, StateInstance stateInstance) throws ServerException {
        return computeEmailToLists(company, project, user, emailTo, extraEmailList, objKey, udaSet, processInstanceKey, stateInstance,false, true);
    }

    protected String computeEmailToLists(Company company, Project project, User user, String emailTo, String extraEmailList, int objKey, int udaSet, int processInstanceKey, StateInstance stateInstance, boolean isFlowEnable) throws ServerException {
        return computeEmailToLists(company, project, user, emailTo, extraEmailList, objKey, udaSet, processInstanceKey, stateInstance,isFlowEnable, true);
    }

    protected String computeEmailToLists(Company company, Project project, User user, String emailTo, String extraEmailList, int objKey, int udaSet, int processInstanceKey, StateInstance stateInstance, boolean isFlowEnable, boolean isNeedSelf) throws ServerException {
        HashSet emails = new HashSet<>();
        HashSet userKeys = new HashSet<>();

        computeEmailToLists(company, project, user, emailTo, extraEmailList
                , objKey, udaSet, processInstanceKey, stateInstance, isFlowEnable, isNeedSelf, emails, userKeys);

        // Joined with "," and no space, in HashSet order.
        return String.join(",", emails);
    }

    /**
     * Adds to the caller's emails and userKeys sets rather than returning a list, so several calls
     * can share and deduplicate one set.
     */
    @Override
    public void computeEmailToLists(Company company, Project project, User user, String emailTo, String extraEmailList, int objKey, int udaSet, int processInstanceKey, StateInstance stateInstance, boolean isFlowEnable, boolean isNeedSelf, Set<String> emails, Set<Integer> userKeys) throws ServerException {
        List ownerEmailsList = new LinkedList();
        ProjectBase pb = project == null ? null : project.getProjBase();
        // A null project gives a null base and a project key of 0.
        int projectKey = project == null ? 0 : project.getProjObjKey();
        HashSet ownerUserKeys = new HashSet();
        computeOwnerEmailList(pb, company, udaSet, projectKey, objKey, ownerEmailsList, ownerUserKeys);
        // With isNeedSelf, the token 4 is appended to the emailTo list that this step reads.
        if (isNeedSelf) {
            computeEmailToList(company, project, user, emailTo + ",4", extraEmailList, false, ownerEmailsList, isFlowEnable, emails, userKeys);
        } else {
            computeEmailToList(company, project, user, emailTo, extraEmailList, false, ownerEmailsList, isFlowEnable, emails, userKeys);
        }

        // Task flow recipients are read from the emailTo the caller passed, without the appended
        // token.
        computeTaskFlowChangeEmailByEmailTo(company, projectKey, "0", processInstanceKey, objKey, udaSet, emailTo, emails, userKeys);

        // Recipients from a state instance are added only when one is given.
        if (stateInstance != null) {
            computeTaskFlowChangeRecipient(company, projectKey, objKey, udaSet, stateInstance, emails, userKeys);
        }
    }

    /* (non-Javadoc)
     * @see com.fenmetia.tm.server.NotifierIF#emailHandoverOwner(com.fenmetia.tm.data.Company, com.fenmetia.tm.data.User, java.util.Map, int, int, java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.util.Map, com.fenmetia.framework.servlet.HttpLanguage)
     */
    @Override
    public void emailHandoverOwner(Company company, User user, Map<Integer, List<HandoverItem>> handoverData, int fromUserKey, int type, String emailTo, String emailSubject, String emailContents, String extraEmailTo, Map userNameMap, HttpLanguage language) throws ServerException {
        User fromUser = this.userIF.getUserByUserKey(company, fromUserKey);

        // The extra list is split once, and the same list goes to all three senders.
        List extraEmailToList = CtuUtil.makeTokens(extraEmailTo, ",");

        // Mail goes out in this order: extra recipients, project managers, then members or
        // supervisors. Only the last receives emailTo.
        emailHandoverOwnerToExtra(company, user, handoverData, fromUser, type, emailSubject, emailContents, extraEmailToList, userNameMap, language);

        emailHandoverOwnerToProjManager(company, user, handoverData, fromUser, type, emailSubject, emailContents, extraEmailToList, userNameMap, language);

        emailHandoverOwnerToMemberOrSupervisor(company, user, handoverData, fromUser, type, emailTo, emailSubject, emailContents, extraEmailToList, userNameMap, language);
    }
}
