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
import com.fenmetia.tm.data.Folder;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.StateInstance;
import com.fenmetia.tm.data.Task;
import com.fenmetia.tm.data.Topic;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.mail.MailRecipientInfo;
import com.fenmetia.tm.servlet.TMWMUtil;
import com.fenmetia.tm.util.WebMacroHelper;
import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.webmacro.Context;
import org.webmacro.WebMacro;

/**
 * Sends document notification mails rendered from the "mail/doc.wm" WebMacro template, with the
 * doc's parent object, links and labels placed in the template context.
 */
@Service
public class NotifierIFImpl implements NotifierIF {
	private static final Logger log = LoggerFactory.getLogger(NotifierIFImpl.class);
    private AppConstants _appConstants = AppConstants.getInstance();

    @Autowired
    private Application _app;

    @Autowired
    private CompanyIF companyIF;

    @Autowired
    private DomainIF domainIF = null;
    
    @Autowired
    private DocIF docIF;
    private AppUtil _appUtil = AppUtil.getInstance();

    private final WebMacroHelper wmHelper = new WebMacroHelper();

    @Autowired
    private FileUtil fileUtil;

    @Autowired
    private ObjIF objIF;

    @Autowired
    private ProjectIF projectIF;

    @Autowired
    private TaskFlowIF taskFlowIF;

    @Autowired
    private UdaIF udaIF;

    private WebMacro _wm = CtuWMUtil.createWm();

    /**
	 * <p>emailDoc.</p>
	 *
	 * @param company a {@link com.fenmetia.tm.data.Company} object.
	 * @param user a {@link com.fenmetia.tm.data.User} object.
	 * @param pp a {@link com.fenmetia.tm.server.ProjectPath} object.
	 * @param doc a {@link com.fenmetia.tm.data.Doc} object.
	 * @param emailTo a {@link java.lang.String} object.
	 * @param emailSubject a {@link java.lang.String} object.
	 * @param emailContents a {@link java.lang.String} object.
	 * @param extraEmailTo a {@link java.lang.String} object.
	 * @param sendCondition a int.
	 * @param hiddenExtraEmailTo a {@link java.lang.String} object.
	 * @param language a {@link com.fenmetia.framework.servlet.HttpLanguage} object.
	 * @param emailFileType a {@link java.lang.String} object.
	 * @throws com.fenmetia.framework.common.ServerException if any.
	 */
    @Override
    public void emailDoc(Company company, User user, ProjectPath pp,
                         Doc doc, String emailTo, String emailSubject, String emailContents, String extraEmailTo, int sendCondition, String hiddenExtraEmailTo,
                         HttpLanguage language, String emailFileType, String bccEmail, String ccEmail, String hiddenBccEmailList, String hiddenCcEmailList) throws ServerException
    {

        // Sends a single mail to the combined To, Cc and Bcc lists, attaching the stored file when
        // emailFileType is 1.
        Project proj = pp.getProject();
        if (proj == null) {
            throw new ServerException(String.format("Doc %d has no project ", doc.getDocObjKey()));
        }
        if (user == null) {
            throw new ServerException("emailDoc: invalid user ");
        }
        // Browsing rights are checked before any address expansion. A user who lost access gets no
        // mail and no error.
        if (!pp.canBrowse()) {
         // User is no longer a worker in project, stop mail sending
            log.info(String.format("User %d is no longer a worker in project %d, stop email", user.getUserKey(), proj.getProjObjKey()));
            return;
        }
        
        // Expand e-mail addresses
        extraEmailTo = expandEmailTo(extraEmailTo, hiddenExtraEmailTo, company, user, 0);
        String extraBccEmail = expandEmailTo(bccEmail, hiddenBccEmailList, company, user, 0);
        String extraCcEmail = expandEmailTo(ccEmail, hiddenCcEmailList, company, user, 0);
        // All three lists are computed with the same emailTo; only the expanded extra addresses
        // differ between them.
        String emailToList = computeEmailToLists(company, proj, user, emailTo, extraEmailTo,
                doc.getDocObjKey(), 5, doc.getProcessInstanceKey(), null, false, false);
        
        String bccEmailToList = computeEmailToLists(company, proj, user, emailTo, extraBccEmail,
                doc.getDocObjKey(), 5, doc.getProcessInstanceKey(), null, false, false);
        
        String ccEmailToList = computeEmailToLists(company, proj, user, emailTo, extraCcEmail,
                doc.getDocObjKey(), 5, doc.getProcessInstanceKey(), null, false, false);

        // Stop when no recipient list has an address
        if (emailToList.trim().isEmpty() && ccEmailToList.trim().isEmpty() && bccEmailToList.trim().isEmpty()) {
            log.info("No email address availiable when sending email for Doc");
            return;
        }

        int stateInstanceKey = doc.getStateInstanceKey();
        // A doc with a state instance, in a project with task flow enabled, and sendCondition 4
        // takes the separate task flow mail path and returns here. None of the template context
        // below is built for it.
        if (stateInstanceKey > 0 && proj.getProjBase().isTaskFlowEnabled(5) && sendCondition == 4) {
            StateInstance stateInstance = taskFlowIF.loadStateInstance(company.getCompanyKey(), stateInstanceKey);
            emailToTaskflowChange(user, company, proj.getProjBase(), doc.getDocObjKey(), stateInstance, emailToList,
                    emailSubject, emailContents, sendCondition);
            return;
        }
        Context cont = _wm.getContext();
        
        List sdaDefs = udaIF.getSdaDefsBySdaSet(company, 0, 3);
        
        cont.put("sda_order", sdaDefs);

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
        cont.put("sendCondition", sendCondition);
        cont.put("emailContents", emailContents);
        cont.put("emailFileType", emailFileType);

        int parentObjKey = doc.getParentObjKey();
        Object parent = objIF.getObject(company, parentObjKey);

        int parentObjType = ObjIFImpl.getObjType(parent);
        // This is reached only after the recipient lists are computed, but nothing has been logged
        // or sent yet when it throws.
        if (parent == null) {
            throw new ServerException(String.format("Doc %d has no parent %d availiable",
                    doc.getDocObjKey(), doc.getParentObjKey()));
        }

        // Parent types other than 1 to 4 leave Project, Topic, Task and Folder out of the context.
        if (parentObjType == 1) {
            Project project = (Project)parent;
            cont.put("Project", project);
        } else if (parentObjType == 2) {
            Topic topic = (Topic)parent;
            int projObjKey = topic.getTopicBase().getProjObjKey();

            Project project = projectIF.getProject(company, projObjKey);
            // get topic label
            String topicLabel = project.getProjBase().getTopicLabel();
            if (topicLabel.isEmpty()) topicLabel = rb.getString("wm.label.topic");
            // get topic summary: doc_holder root topic should use project_doc_holder
            String topicSummary = topic.getTopicBase().getTopicSummary();

            // Any doc holder topic shows the project directory label. The summary is replaced only
            // for the root, recognised by sequence number 999 or the summary "DOC_HOLDER_ROOT".
            if (topic.getTopicBase().isDocHolder()) {
                topicLabel = rb.getString("wm.label.project_directory");
                if (topic.getTopicBase().getSeqNo() == 999
                        || topic.getTopicBase().getTopicSummary().equals("DOC_HOLDER_ROOT")) {
                    topicSummary = rb.getString("wm.label.project_doc_holder");
                }
            }

            cont.put("Project", project);
            cont.put("Topic", topic);
            cont.put("TopicCaption", topicLabel);
            cont.put("TopicSummary", topicSummary);
        } else if (parentObjType == 3) {
            Task task = (Task)parent;
            int projObjKey = task.getTaskBase().getProjObjKey();
            int udaSet = task.getTaskBase().getUdaSet();

            Project project = projectIF.getProject(company, projObjKey);
            String taskLabel = project.getProjBase().getTaskLabel(udaSet);
            // The fallback key is built from the uda set, e.g. uda set 2 gives
            // "wm.label.task_level_2".
            if (taskLabel.isEmpty()) taskLabel = rb.getString("wm.label.task_level_" + udaSet);

            cont.put("Project", project);
            cont.put("Task", task);
            cont.put("TaskLabel", taskLabel);
        } else if (parentObjType == 4) {
            Folder folder = (Folder)parent;
            Project project = projectIF.getProject(company, folder.getProjObjKey());

            cont.put("Project", project);
            cont.put("Folder", folder);
        }

        // Attach the document file when the user asked for it
        Vector attachmentVector = new Vector();
        Map fileNameMap = new HashMap();
        // A null or non-numeric emailFileType throws NumberFormatException here, outside the try
        // below, so it is not turned into a ServerException. Only the value 1 requests an
        // attachment.
        if(Integer.valueOf(emailFileType).intValue() == 1) {            
            int docObjKey = doc.getDocObjKey();
            // The stored file is named by the doc key, e.g. key 1234 gives "<project doc
            // dir>/1234", and the name map links that key to the original file name. When the file
            // does not exist the mail is still sent, without an attachment.
            String filePath = companyIF.getProjectDocDir(company, proj.getProjObjKey()) + "/" + docObjKey;
            File file = new File(filePath);
            log.info("ZA FILE PATH HE:" + filePath);
            log.info("DOC GET NOW:" + doc.getObjKey());
            log.info("MAP KEY:" + docObjKey + ", Map Value:" + doc.getDocSummary());
            log.info("NEW MAP VALUE:" + doc.getOriginalFileName());
            if(file != null && file.exists()) {            
                fileNameMap.put(String.valueOf(docObjKey), doc.getOriginalFileName());
                attachmentVector.add(file);
            }
        }

        String space = " ";
        // For Taiwan and China languages the subject parts are joined without spaces.
        if ((language.isTaiwan() ) || (language.isChina() )) {
            space = "";
        }

        String subject = "";
        // emailSubject must not be null. When it is empty, the subject is built from bundle
        // strings. For example, sendCondition 1 gives the doc label, the update label, the notify
        // label and "(project name)", separated by spaces. A sendCondition outside 0 to 3 leaves
        // the first part empty, so the subject starts with the separator.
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
            // Doc holder projects show the doc base label in place of the project name.
            boolean isDocHolder = proj.getProjBase().isDocHolder();
            String projName = isDocHolder ?
                    rb.getString("wm.label.doc_base") : proj.getProjBase().getProjName();
            subject += space + rb.getString("msg.notify") + " (" + projName + ")";
        } else {
            subject = emailSubject;
        }

        // Default subject passed on to computeEmailSubject
        String defaultSubject = "";
        // Only conditions 0 to 3 set a default. Conditions 1 and 2 share the same text, and any
        // other value leaves it empty.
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
        String from = getSenderEmail(user);

        message = prepareHTMLMailMessage(message, rb, from);
        MailRecipientInfo mailRecipientInfo = new MailRecipientInfo(emailToList, ccEmailToList, bccEmailToList);
        String sendEmailStr = rb.getString("wm.label.send_mail_history");
        // The mail log is written before sending, so an entry exists even when the send below
        // throws.
        docIF.createDocMailLogBySendToAndCarbonCopyAndBlindCarbonCopy(rb, company.getCompanyKey(), doc.getDocObjKey(), user.getUserKey(), sendEmailStr, mailRecipientInfo);

        mailDebugLog(mailRecipientInfo, "sending doc notification mail", from, subject, message);
        // Any failure from the mailer is logged with its cause and rethrown as a ServerException
        // without it.
        try {
        	
            // Subject and message pass through toHTMLAscii only at send time, so the debug log
            // above records them unconverted.
            if (Integer.valueOf(emailFileType).intValue() == 1) {
            	Mailer.sendProjectDocumentHtmlEmailWithAttachments(from, user.getUserName(),  mailRecipientInfo, StringUtil.toHTMLAscii(subject), StringUtil.toHTMLAscii(message), attachmentVector, fileNameMap);
            } else {
                Mailer.sendHtmlMail(from, user.getUserName(), mailRecipientInfo, StringUtil.toHTMLAscii(subject), StringUtil.toHTMLAscii(message));
            }
            
        } catch (Exception e) {
            log.warn("Notifier failed to email doc due to ", e);
            throw new ServerException("Notifier failed to email doc");
        }
    }

    /**
	 * <p>emailDocTwo.</p>
	 *
	 * @param company a {@link com.fenmetia.tm.data.Company} object.
	 * @param user a {@link com.fenmetia.tm.data.User} object.
	 * @param pp a {@link com.fenmetia.tm.server.ProjectPath} object.
	 * @param doc a {@link com.fenmetia.tm.data.Doc} object.
	 * @param emailTo a {@link java.lang.String} object.
	 * @param emailSubject a {@link java.lang.String} object.
	 * @param emailContents a {@link java.lang.String} object.
	 * @param extraEmailTo a {@link java.lang.String} object.
	 * @param sendCondition a int.
	 * @param hiddenExtraEmailTo a {@link java.lang.String} object.
	 * @param language a {@link com.fenmetia.framework.servlet.HttpLanguage} object.
	 * @param emailFileType a {@link java.lang.String} object.
	 * @throws com.fenmetia.framework.common.ServerException if any.
	 */
    @Override
    public void emailDocTwo(Company company, User user, ProjectPath pp,
                         Doc doc, String emailTo, String emailSubject, String emailContents, String extraEmailTo, int sendCondition, String hiddenExtraEmailTo,
                         HttpLanguage language, String emailFileType) throws ServerException
    {

        // Sends a separate mail to each To address, attaching the stored file when emailFileType
        // is 1.
        Project proj = pp.getProject();
        if (proj == null) {
            throw new ServerException(String.format("Doc %d has no project ", doc.getDocObjKey()));
        }
        if (user == null) {
            throw new ServerException("emailDoc: invalid user ");
        }
        if (!pp.canBrowse()) {
            // User is no longer a worker in project, stop mail sending
            log.info(String.format("User %d is no longer a worker in project %d, stop email", user.getUserKey(), proj.getProjObjKey()));
            return;
        }
        
        // Expand e-mail addresses
        extraEmailTo = expandEmailTo(extraEmailTo, hiddenExtraEmailTo, company, user, 0);
        // This overload takes no Cc or Bcc extras; only the To list is computed.
        String emailToList = computeEmailToLists(company, proj, user, emailTo, extraEmailTo,
                doc.getDocObjKey(), 5, doc.getProcessInstanceKey(), null);
        // Stop when the recipient list has no address
        if (emailToList.trim().isEmpty()) {
            log.info("No email address availiable when sending email for Doc");
            return;
        }

        int stateInstanceKey = doc.getStateInstanceKey();
        if (stateInstanceKey > 0 && proj.getProjBase().isTaskFlowEnabled(5) && sendCondition == 4) {
            StateInstance stateInstance = taskFlowIF.loadStateInstance(company.getCompanyKey(), stateInstanceKey);
            emailToTaskflowChange(user, company, proj.getProjBase(), doc.getDocObjKey(), stateInstance, emailToList,
                    emailSubject, emailContents, sendCondition);
            return;
        }

        Context cont = _wm.getContext();
        
        List sdaDefs = udaIF.getSdaDefsBySdaSet(company, 0, 3);
        
        cont.put("sda_order", sdaDefs);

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
        cont.put("sendCondition", sendCondition);
        cont.put("emailContents", emailContents);
        cont.put("emailFileType", emailFileType);

        int parentObjKey = doc.getParentObjKey();
        Object parent = objIF.getObject(company, parentObjKey);

        int parentObjType = ObjIFImpl.getObjType(parent);
        if (parent == null) {
            throw new ServerException(String.format("Doc %d has no parent %d availiable",
                    doc.getDocObjKey(), doc.getParentObjKey()));
        }

        if (parentObjType == 1) {
            Project project = (Project)parent;
            cont.put("Project", project);
        } else if (parentObjType == 2) {
            Topic topic = (Topic)parent;
            int projObjKey = topic.getTopicBase().getProjObjKey();

            Project project = projectIF.getProject(company, projObjKey);
            // get topic label
            String topicLabel = project.getProjBase().getTopicLabel();
            if (topicLabel.isEmpty()) topicLabel = rb.getString("wm.label.topic");
            // get topic summary: doc_holder root topic should use project_doc_holder
            String topicSummary = topic.getTopicBase().getTopicSummary();

            if (topic.getTopicBase().isDocHolder()) {
                topicLabel = rb.getString("wm.label.project_directory");
                if (topic.getTopicBase().getSeqNo() == 999
                        || topic.getTopicBase().getTopicSummary().equals("DOC_HOLDER_ROOT")) {
                    topicSummary = rb.getString("wm.label.project_doc_holder");
                }
            }

            cont.put("Project", project);
            cont.put("Topic", topic);
            cont.put("TopicCaption", topicLabel);
            cont.put("TopicSummary", topicSummary);
        } else if (parentObjType == 3) {
            Task task = (Task)parent;
            int projObjKey = task.getTaskBase().getProjObjKey();
            int udaSet = task.getTaskBase().getUdaSet();

            Project project = projectIF.getProject(company, projObjKey);
            String taskLabel = project.getProjBase().getTaskLabel(udaSet);
            if (taskLabel.isEmpty()) taskLabel = rb.getString("wm.label.task_level_" + udaSet);

            cont.put("Project", project);
            cont.put("Task", task);
            cont.put("TaskLabel", taskLabel);
        } else if (parentObjType == 4) {
            Folder folder = (Folder)parent;
            Project project = projectIF.getProject(company, folder.getProjObjKey());

            cont.put("Project", project);
            cont.put("Folder", folder);
        }

        // Attach the document file when the user asked for it
        Vector attachmentVector = new Vector();
        Map fileNameMap = new HashMap();
        if(Integer.valueOf(emailFileType).intValue() == 1) {            
            int docObjKey = doc.getDocObjKey();
            String filePath = companyIF.getProjectDocDir(company, proj.getProjObjKey()) + "/" + docObjKey;
            File file = new File(filePath);
            if(file != null && file.exists()) {            
                // Unlike emailDoc, the attachment's display name here is the doc summary rather
                // than the original file name.
                fileNameMap.put(String.valueOf(docObjKey), doc.getDocSummary());
                attachmentVector.add(file);
            }
        }

        String space = " ";
        if ((language.isTaiwan() ) || (language.isChina() )) {
            space = "";
        }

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
            String projName = isDocHolder ?
                    rb.getString("wm.label.doc_base") : proj.getProjBase().getProjName();
            subject += space + rb.getString("msg.notify") + " (" + projName + ")";
        } else {
            subject = emailSubject;
        }

        // Default subject passed on to computeEmailSubject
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
        String from = getSenderEmail(user);
        // One mail entry per recipient address
        HashMap<Integer, MailRecipientInfo> mailRecipientInfoMap = splitEachEmailIntoMap(emailToList, from);

        String sendEmailStr = rb.getString("wm.label.send_mail_history");
        // The mail log records the whole address list once and is written before any send, so the
        // entry exists even if sending later fails.
        docIF.createDocMailLog(rb, company.getCompanyKey(), doc.getDocObjKey(), user.getUserKey(), sendEmailStr, emailToList);
        message = prepareHTMLMailMessage(message, rb, from);
                
        // This combined entry only feeds the debug log; the mails themselves use the per-address
        // entries.
        MailRecipientInfo receiverInfo = new MailRecipientInfo(emailToList, from, emailToList);
        mailDebugLog(receiverInfo, "sending doc notification mail", from, subject, message);
        try {
            if (Integer.valueOf(emailFileType).intValue() == 1) {
                // from, fromName, to, subject, html, attachmentFileVector, fileNameHashMap
            	for(int i = 0; i < mailRecipientInfoMap.size(); i++) {
            		Mailer.sendProjectDocumentHtmlEmailWithAttachments(from, user.getUserName(), mailRecipientInfoMap.get(i), 
	        		StringUtil.toHTMLAscii(subject), StringUtil.toHTMLAscii(message), attachmentVector, fileNameMap);
            	}
            } else {
               	for(int i = 0; i < mailRecipientInfoMap.size(); i++) {
            		Mailer.sendHtmlMail(from, user.getUserName(), mailRecipientInfoMap.get(i), 
	        		StringUtil.toHTMLAscii(subject), StringUtil.toHTMLAscii(message));
            	}
            }
        } catch (Exception e) {
            log.warn("Notifier failed to email doc due to ", e);
            throw new ServerException("Notifier failed to email doc");
        }
    }
    
    /**
     * Builds one recipient entry per address, keyed 0 to n-1 in split order, so callers can loop
     * with get(i). Going by the constructor's argument order in emailDoc, each entry has the
     * address as To and Bcc and the sender as Cc.
     */
    private static HashMap<Integer, MailRecipientInfo> splitEachEmailIntoMap(String recipients, String sender) {
        recipients = recipients.replaceAll("\\s", "");
        String[] emailArray =recipients.split(",");
        HashMap receiverInfoMap = new HashMap<>();
        for(int i = 0; i < emailArray.length; i++) {
        	MailRecipientInfo receiverInfo = new MailRecipientInfo(emailArray[i], sender, emailArray[i]);
        	receiverInfoMap.put(i, receiverInfo);
        }
        return receiverInfoMap;
    }

}
