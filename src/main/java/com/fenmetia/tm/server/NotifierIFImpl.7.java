package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.FileUtil;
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
import com.fenmetia.tm.data.Doc;
import com.fenmetia.tm.data.Domain;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.StateInstance;
import com.fenmetia.tm.data.Task;
import com.fenmetia.tm.data.Topic;
import com.fenmetia.tm.data.Transmittal;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.mail.MailRecipientInfo;
import com.fenmetia.tm.servlet.TMWMUtil;
import com.fenmetia.tm.util.WebMacroHelper;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.webmacro.Context;
import org.webmacro.WebMacro;

/**
 * Spring service that renders WebMacro templates into HTML notification mail for a single doc, a
 * list of docs and a transmittal, and sends it through Mailer from the acting user.
 */
@Service
public class NotifierIFImpl implements NotifierIF {
    private static final Logger log = LoggerFactory.getLogger(NotifierIFImpl.class);

    private AppConstants _appConstants = AppConstants.getInstance();
    @Autowired
    private Application _app;

    @Autowired
    private DomainIF domainIF = null;

    private AppUtil _appUtil = AppUtil.getInstance();
    private final WebMacroHelper wmHelper = new WebMacroHelper();

    @Autowired
    private FileUtil fileUtil;

    @Autowired
    private ObjIF objIF;
    @Autowired
    private TaskFlowIF taskFlowIF;
    @Autowired
    private TaskIF taskIF;
    @Autowired
    private TopicIF topicIF;
    private WebMacro _wm = CtuWMUtil.createWm();

    @Override
    public void emailDocThree(Company company, User user, Project proj, Doc doc, String emailTo, String emailSubject, String emailContents, String extraEmailTo, int sendCondition, String hiddenExtraEmailTo, HttpLanguage language) throws ServerException {

        if (user == null)
            throw new ServerException("emailDoc: invalid user ");

        extraEmailTo = expandEmailTo(extraEmailTo, hiddenExtraEmailTo, company, user, 0);

        List ownerEmailsList = new ArrayList();
        Set userKeys = new HashSet();
        computeOwnerEmailList(proj.getProjBase(), company, 5, proj.getProjObjKey(), doc.getDocObjKey(), ownerEmailsList, userKeys);
        String emailToList = computeEmailToLists(company, proj, user, emailTo, extraEmailTo, doc.getDocObjKey(), 5,
                doc.getProcessInstanceKey(), null);

        // The method returns before any domain, template or task flow work when there is nobody to
        // mail.
        if (emailToList.trim().equals("")) {
            log.info("email emailDoc in email notification: no mail sent! email List is empty.");
            return;
        }
        int stateInstanceKey = doc.getStateInstanceKey();
        // Document may be in a workflow, then we need to use task flow
        if (stateInstanceKey > 0 && proj.getProjBase().isTaskFlowEnabled(5)) {
            StateInstance stateInstance = taskFlowIF.loadStateInstance(company.getCompanyKey(), stateInstanceKey);
            emailToTaskflowChange(user, company, proj.getProjBase(), doc.getDocObjKey(), stateInstance, emailToList, emailSubject, emailContents, sendCondition);
            return;
        }

        Context cont = _wm.getContext();
        Domain domain = domainIF.getDomainByDomainID(company.getDomainId());
        CtuResourceBundle rb = user.getResourceBundle();


        cont.put("Application", _app);
        cont.put("AppConstants", _appConstants);
        cont.put("AppUtil", _appUtil);
        cont.put("WMHelper", wmHelper);

        String http = computeHttpUrl(domain);
        cont.put("HTTP", http);
        String https = computeHttpsUrl(domain);
        cont.put("HTTPS", https);
        TMWMUtil.setUser(cont, user);
        TMWMUtil.setResourceBundle(cont, rb);
        TMWMUtil.setCompany(cont, company);
        TMWMUtil.setLanguage(cont, language);
        TMWMUtil.setFormSetting(cont, new FormSetting<>());

        cont.put("File", fileUtil);
        cont.put("Doc", doc);
        cont.put("Project", proj);
        cont.put("sendCondition", sendCondition);
        cont.put("emailContents", emailContents);

        int docParentKey = doc.getParentObjKey();
        Topic topic = null;
        Task task = null;
        int projObjKey = proj.getProjObjKey();

        // A doc placed directly under the project leaves both task and topic null, and the
        // template receives them as null.
        if (docParentKey != projObjKey) {
            // doc is in a folder in project doc,
            // topic maybe in a topic in project doc
            task = taskIF.getTask(company, docParentKey);
            // A task found under docParentKey must carry that same key; on a mismatch the method
            // logs and returns without sending any mail.
            if (task != null) {
                if (docParentKey != task.getTaskObjKey()) {
                    log.warn("doc " + doc.getDocObjKey() + " has a parent " + docParentKey + " other than task " + task.getTaskObjKey());
                    return;
                }
                // take grandparent for emailing topic
                int pKey = task.getTaskBase().getParentObjKey();
                if (pKey != projObjKey) {
                    topic = topicIF.getTopic(company, pKey);
                }
            } else {
                // file not inside a task.
                // it maybe inside topic instead
                topic = (Topic) objIF.getObject(company, docParentKey);
                // As with tasks, a topic whose key differs from docParentKey stops the
                // notification silently; nothing is sent.
                if (docParentKey != topic.getTopicObjKey()) {
                    log.info("doc " + doc.getDocObjKey() + " has a parent " + docParentKey + " other than topic " + topic.getTopicObjKey());
                    return;
                }
            }
        }


        String topicLabel = proj.getProjBase().getTopicLabel();
        if (topicLabel == null || topicLabel.length() == 0)
            topicLabel = rb.getString("wm.label.topic");

        cont.put("Topic", topic);
        String strTopicLabel = topicLabel;
        String strTopicSummary = "";
        if (topic != null)
            strTopicSummary = topic.getTopicBase().getTopicSummary();
        if (topic != null && topic.getTopicBase().isDocHolder()) {
            strTopicLabel = rb.getString("wm.label.project_directory");
            // A doc-holder topic with seqNo 999 or the summary DOC_HOLDER_ROOT shows the generic
            // doc-holder label instead of its own summary.
            if (topic.getTopicBase().getSeqNo() != 999 && !topic.getTopicBase().getTopicSummary().equals("DOC_HOLDER_ROOT"))
                strTopicSummary = topic.getTopicBase().getTopicSummary();
            else
                strTopicSummary = rb.getString("wm.label.project_doc_holder");
        }
        cont.put("TopicCaption", strTopicLabel);
        cont.put("TopicSummary", strTopicSummary);

        String taskLabel = proj.getProjBase().getTaskLabel();
        if (taskLabel == null || taskLabel.length() == 0)
            taskLabel = rb.getString("wm.label.task");

        cont.put("Task", task);
        cont.put("TaskLabel", taskLabel);

        // Taiwan and China joins the subject words with no separator; every other language puts a
        // single space between them.
        String space = (language.isTaiwan() || language.isChina()) ? "" : " ";
        String subject = "";
        // emailSubject must be non-null; an empty one makes the subject be built from
        // sendCondition. For example, 1 gives msg.doc, space, msg.notify.update, space,
        // msg.notify, then " (ProjName)". A value outside 0 to 3 leaves the prefix empty, so the
        // subject starts with the separator.
        if (emailSubject.length() == 0) {
            switch (sendCondition) {
                case 0:
                    subject = rb.getString("msg.notify.new") + space + rb.getString("msg.doc");
                    break;
                case 1:
                    subject = rb.getString("msg.doc") + space + rb.getString("msg.notify.update");
                    break;
                case 2:
                    subject = rb.getString("msg.doc") + space + rb.getString("msg.notify.reload");
                    break;
                case 3:
                    subject = rb.getString("msg.doc");
                    break;
            }
            boolean isDocHolder = proj.getProjBase().isDocHolder();
            String projName = isDocHolder ? rb.getString("wm.label.doc_base") : proj.getProjBase().getProjName();
            subject += space + rb.getString("msg.notify") + " (" + projName + ")";
        } else
            subject = emailSubject;

        String defaultSubject = "";
        // This English fallback goes to computeEmailSubject along with the built subject. 1 and 2
        // share the same text, and any other sendCondition passes an empty default.
        switch (sendCondition) {
            case 0:
                defaultSubject = "New Documentation";
                break;
            case 1:
                defaultSubject = "Documentation Updated";
                break;
            case 2:
                defaultSubject = "Documentation Updated";
                break;
            case 3:
                defaultSubject = "Documentation Notification";
                break;
        }
        subject = computeEmailSubject(subject, defaultSubject);

        // The template is rendered only after every context entry above has been set; entries
        // added later would not reach it.
        String message = writeTemplateToString("mail/doc.wm", cont);

        final String from = getSenderEmail(user);

        // The rendered body is passed through prepareHTMLMailMessage with the sender address
        // before it is logged and sent.
        message = prepareHTMLMailMessage(message, rb, from);

        MailRecipientInfo receiverInfo = new MailRecipientInfo(user.getActiveEmail(), null, emailToList);
        mailDebugLog(receiverInfo, "sending doc notification mail", from, subject, message);
        try {
            // toHTMLAscii is applied only here, so the debug log above shows the subject and body
            // before that conversion.
            Mailer.sendHtmlMail(
                    from,
                    user.getUserName(),
                    receiverInfo,
                    StringUtil.toHTMLAscii(subject),
                    StringUtil.toHTMLAscii(message));
        } catch (Exception e) {
            // Only the log keeps the underlying exception; the ServerException thrown to the
            // caller carries just the message.
            log.warn("Notifier failed to email doc due to ", e);
            throw new ServerException("Notifier failed to email doc");
        }
    }

    @Override
    public void emailDocsList(Company company, User user, Project proj, List docList, String emailTo, String emailSubject, String emailContents, String extraEmailTo, int sendCondition, String hiddenExtraEmailTo, HttpLanguage language) throws ServerException {

        // Unlike emailDocThree, this path checks for a missing project before touching it.
        if (proj == null) {
            log.warn("emailDoc:  has no project ");
            throw new ServerException("doc  has no project ");
        }
        if (user == null)
            throw new ServerException("emailDoc: invalid user ");

        extraEmailTo = expandEmailTo(extraEmailTo, hiddenExtraEmailTo, company, user, 0);

        List ownerEmailsList = new ArrayList();
        Set userKeys = new HashSet();
        // ownerEmailsList and userKeys are shared by all iterations, so owners of every doc go
        // into one list. A null or empty docList adds no owners.
        if (docList != null && docList.size() > 0) {
            Iterator docIte = docList.iterator();
            while (docIte.hasNext()) {
                Doc doc = (Doc) docIte.next();
                computeOwnerEmailList(proj.getProjBase(), company, 5, proj.getProjObjKey(), doc.getDocObjKey(), ownerEmailsList, userKeys);
            }

        }

        // The docs-list path appends ",4" to the comma-separated emailTo and passes the owner
        // emails gathered from every doc in the list.
        String emailToList = computeEmailToList(company, proj, user, emailTo + ",4", extraEmailTo, false, ownerEmailsList);

        if (emailToList.trim().isEmpty()) {
            log.info("email emailDocsList in email notification: no mail sent! email List is empty.");
            return;
        }

        Context cont = _wm.getContext();
        Domain domain = domainIF.getDomainByDomainID(company.getDomainId());
        CtuResourceBundle rb = user.getResourceBundle();

        cont.put("Application", _app);
        cont.put("AppConstants", _appConstants);
        cont.put("AppUtil", _appUtil);
        cont.put("WMHelper", wmHelper);

        String http = computeHttpUrl(domain);
        cont.put("HTTP", http);
        String https = computeHttpsUrl(domain);
        cont.put("HTTPS", https);

        TMWMUtil.setUser(cont, user);
        TMWMUtil.setResourceBundle(cont, rb);
        TMWMUtil.setCompany(cont, company);
        TMWMUtil.setLanguage(cont, language);
        TMWMUtil.setFormSetting(cont, new FormSetting<>());

        cont.put("File", fileUtil);
        cont.put("DocList", docList);
        cont.put("UserName", user.getUserName());

        // Doc is set only when the list has entries, yet isMutipleDoc is always true, so doc.wm
        // must handle a missing Doc.
        if (docList != null && docList.size() > 0)
            cont.put("Doc", docList.get(0));
        cont.put("isMutipleDoc", true);

        cont.put("Project", proj);
        cont.put("sendCondition", sendCondition);
        cont.put("emailContents", emailContents);
        // No parent lookup is done for a list, so Topic and Task are always null and TopicSummary
        // is always empty.
        Topic topic = null;
        Task task = null;

        String topicLabel = proj.getProjBase().getTopicLabel();
        if (topicLabel == null || topicLabel.length() == 0)
            topicLabel = rb.getString("wm.label.topic");

        cont.put("Topic", topic);
        String strTopicLabel = topicLabel;
        String strTopicSummary = "";

        cont.put("TopicCaption", strTopicLabel);
        cont.put("TopicSummary", strTopicSummary);

        String taskLabel = proj.getProjBase().getTaskLabel();
        if (taskLabel == null || taskLabel.length() == 0)
            taskLabel = rb.getString("wm.label.task");

        cont.put("Task", task);
        cont.put("TaskLabel", taskLabel);

        String space = (language.isTaiwan() || language.isChina()) ? "" : " ";
        String subject = "";
        if (emailSubject.length() == 0) {
            switch (sendCondition) {
                case 0:
                    subject = rb.getString("msg.notify.new") + space + rb.getString("msg.doc");
                    break;
                case 1:
                    subject = rb.getString("msg.doc") + space + rb.getString("msg.notify.update");
                    break;
                case 2:
                    subject = rb.getString("msg.doc") + space + rb.getString("msg.notify.reload");
                    break;
                case 3:
                    subject = rb.getString("msg.doc");
                    break;
            }
            boolean isDocHolder = proj.getProjBase().isDocHolder();
            String projName = isDocHolder ? rb.getString("wm.label.doc_base") : proj.getProjBase().getProjName();
            subject += space + rb.getString("msg.notify") + " (" + projName + ")";
        } else
            subject = emailSubject;

        String defaultSubject = "";
        switch (sendCondition) {
            case 0:
                defaultSubject = "New Documentation";
                break;
            case 1:
                defaultSubject = "Documentation Updated";
                break;
            case 2:
                defaultSubject = "Documentation Updated";
                break;
            case 3:
                defaultSubject = "Documentation Notification";
                break;
        }
        subject = computeEmailSubject(subject, defaultSubject);

        String message = writeTemplateToString("mail/doc.wm", cont);

        final String from = getSenderEmail(user);

        message = prepareHTMLMailMessage(message, rb, from);

        MailRecipientInfo receiverInfo = new MailRecipientInfo(user.getActiveEmail(), null, emailToList);

        mailDebugLog(receiverInfo, "sending docs list notification mail", from, subject, message);

        try {
            Mailer.sendHtmlMail(
                    from,
                    user.getUserName(),
                    receiverInfo,
                    StringUtil.toHTMLAscii(subject),
                    StringUtil.toHTMLAscii(message));
        } catch (Exception e) {
            log.warn("Notifier failed to email docs list due to ", e);
            throw new ServerException("Notifier failed to email doc");
        }
    }

    @Override
    public void emailTransmittal(Company company, User user, ProjectPath pp, Transmittal ts, String emailTo, String emailSubject, String emailContents, String extraEmailTo, int sendCondition, String hiddenExtraEmailTo, HttpLanguage language) throws ServerException {
        Project proj = null;
        if (pp != null)
            proj = pp.getProject();
        String msg;
        // proj stays null when pp is null, so this check also covers a null pp before canBrowse is
        // called. The message needs ts to be non-null.
        if (proj == null) {
            msg = "email transmittal: transmittalKey " + ts.getReportKey() + " has no project ";
            log.warn(msg);
            throw new ServerException(msg);

        }
        if (user == null) {
            msg = "email transmittal: invalid user";
            log.warn(msg);
            throw new ServerException(msg);
        }
        // This runs after the null checks because it needs pp, proj and user. A user who can no
        // longer browse the project gets an exception, not a silent skip.
        if (!pp.canBrowse()) {
            msg = "user " + user.getUserKey() + " is no longer a worker in project " + proj.getProjObjKey();
            log.warn(msg);
            throw new ServerException(msg);
        }
        extraEmailTo = expandEmailTo(extraEmailTo, hiddenExtraEmailTo, company, user, 0);

        String emailToList = computeEmailToList(company, proj, user, emailTo + ",4", extraEmailTo, false, new LinkedList());
        // Only one leading comma is removed; the emptiness check then runs on the stripped list.
        if (emailToList.startsWith(",")) {
            emailToList = emailToList.substring(1, emailToList.length());
        }
        if (emailToList.trim().isEmpty()) {
            log.info("email transmittal notification: no mail sent! email List is empty.");
            return;
        }
        Domain domain = domainIF.getDomainByDomainID(company.getDomainId());

        CtuResourceBundle rb = (user != null) ? user.getResourceBundle() : company.getResourceBundle();
        Context cont = _wm.getContext();
        cont.put("sendCondition", sendCondition);
        cont.put("Application", _app);
        cont.put("AppConstants", _appConstants);
        cont.put("AppUtil", _appUtil);
        cont.put("WMHelper", wmHelper);
        String http = computeHttpUrl(domain);
        cont.put("HTTP", http);
        String https = computeHttpsUrl(domain);
        cont.put("HTTPS", https);
        TMWMUtil.setUser(cont, user);
        TMWMUtil.setResourceBundle(cont, rb);
        TMWMUtil.setCompany(cont, company);
        TMWMUtil.setLanguage(cont, language);
        TMWMUtil.setFormSetting(cont, new FormSetting<>());

        cont.put("Transmittal", ts);
        cont.put("ProjectPath", pp);
        cont.put("Project", proj);
        cont.put("emailContents", emailContents);

        String space = (language.isTaiwan() || language.isChina()) ? "" : " ";
        String subject = "";
        if (emailSubject.length() == 0) {
            // Every sendCondition takes the default branch, so the auto subject is always the
            // serial number label, a colon and the serial number (sn 12 gives "label:12"), then
            // the notify text and the project name.
            switch (sendCondition) {
                default:
                    subject = rb.getString("wm.label.transmittal.serial_number") + ":" + ts.getSn();
                    subject += space + rb.getString("msg.notify") + " (" + proj.getProjBase().getProjName() + ")";
                    break;
            }
        } else
            subject = emailSubject;

        // "Transmittal Notification" is the fallback subject passed with the built or supplied
        // subject.
        subject = computeEmailSubject(subject, "Transmittal Notification");

        String message = writeTemplateToString("mail/transmittal.wm", cont);

        final String from = getSenderEmail(user);

        message = prepareHTMLMailMessage(message, rb, from);


        MailRecipientInfo receiverInfo = new MailRecipientInfo(user.getActiveEmail(), null, emailToList);

        mailDebugLog(receiverInfo, "sending transmittal notification mail", from, subject, message);

        try {
            Mailer.sendHtmlMail(
                    from,
                    user.getUserName(),
                    receiverInfo,
                    StringUtil.toHTMLAscii(subject),
                    StringUtil.toHTMLAscii(message));
        } catch (Exception e) {
            log.warn("Notifier failed to email transmittal due to ", e);
            throw new ServerException("Notifier failed to email transmittal");
        }
    }

}
