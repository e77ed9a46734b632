/*
 * Sends HTML notification mails about an issue, viewed either from a project or from a worksheet,
 * with or without a counter-sign reply block. Each sender follows one path: build a template
 * Context, run a permission check on it, add issue data, related issues and attachments,
 * optionally render the issue to a temporary Word file, assemble subject and body, then pick
 * between a plain send and a send with attachments whose callback deletes the temporary files. The
 * HTML fragment helpers pass user text through escapeHtml before splicing it into markup. Only the
 * two project senders record a notification log after the send call returns.
 */
package com.fenmetia.tm.server;

import com.aspose.words.Document;
import com.fenmetia.framework.common.AccessViolationServerException;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.Mailer;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.StringUtil;
import com.fenmetia.tm.data.Action;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.IssueType;
import com.fenmetia.tm.data.OBSRoot;
import com.fenmetia.tm.data.ProjIssueType;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.UserBrief;
import com.fenmetia.tm.data.WorkSheet;
import com.fenmetia.tm.data.WorkSheetIssueAuthorizer;
import com.fenmetia.tm.data.mail.MailRecipientInfo;
import com.fenmetia.tm.servlet.TMWMUtil;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.Vector;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.webmacro.Context;

@Service
public class NotifierIFImpl implements NotifierIF {
    private static final Logger log = LoggerFactory.getLogger(NotifierIFImpl.class);

    /**
     * Used here only as a collaborator handed to WorkSheetIssueAuthorizer in the worksheet
     * permission check.
     */
    @Autowired
    private CompanyIF companyIF;
    /**
     * Source of issue types, related issues, preview HTML, signature and image files and the
     * notification log; it is also handed to the worksheet authorizer.
     */
    @Autowired
    private MarsIF marsIF;
    /**
     * Supplies the OBS tree used by the worksheet permission check.
     */
    @Autowired
    private ResourceIF resourceIF;
    /**
     * Supplies the to-do owners of an issue for the worksheet permission check.
     */
    @Autowired
    private TaskFlowIF taskFlowIF;
    /**
     * Renders an issue to a Word document and saves it as a .doc file when attachWordFile is set.
     */
    @Autowired
    private AsposeLibraryIF asposeLibraryIF;

    /**
     * Mails an issue report seen from a project; preActionTodoOwners is only passed on to the
     * project permission check. Failures while building the Word file or the body are logged and
     * the mail still goes out, while failures in the send or the notification log are rethrown as
     * ServerException.
     */
    @Override
    public void emailMarsIssueNotifier(Company company, User user, Issue issue, Project project, String memo, String mailTypeText, String emailTo, String extraEmailTo, String emailSubject, String emailContents, boolean containAttachmentFlag, String hiddenExtraEmailTo, boolean attachWordFile, List<UserBrief> preActionTodoOwners) throws ServerException {
        // Built first because the permission check and every later step write into this same
        // context.
        Context cont = this.prepareBasicIssueEmailContext(company, user);
        boolean isDocDeliveryIssue = issue.isDocDeliveryIssue();
        // Runs right after the context is built, before any issue data, attachments or Word file
        // are prepared.
        this.checkProjectIssuePermission(cont, issue, project, preActionTodoOwners);
        // The second overload fills issue fields into the context and returns the attribute list
        // that later drives prepareSignatureFile and prepareImageFile.
        List marsIssueAttrList = this.prepareBasicIssueEmailContext(cont, issue);
        cont.put((Object)"emailContents", (Object)emailContents);
        cont.put((Object)"memo", (Object)memo);
        cont.put((Object)"project", (Object)project);
        cont.put((Object)"viewProject", (Object)project);
        // Doc-delivery issues get an empty list instead of a lookup, so the reverseRelatedIssues
        // key is set in both cases.
        if (!isDocDeliveryIssue) {
            cont.put((Object)"reverseRelatedIssues", (Object)marsIF.getReverseRelatedIssues(company, user, issue.getIssueObjKey(), false));
        } else {
            cont.put((Object)"reverseRelatedIssues", (Object)new ArrayList<>());
        }
        // These three are filled in place by prepareIssueAttachmentVector: a list for the
        // template, the files to attach, and a map from on-disk file names to display names.
        List issueAttachmentList = new ArrayList<>();
        Vector<File> attachmentVector = new Vector<>();
        Map fileNameMap = new HashMap();
        this.prepareIssueAttachmentVector(company, issue, issueAttachmentList, attachmentVector, fileNameMap, containAttachmentFlag);
        File msDocFile = null;
        // The Word file is saved under a random UUID name so each send writes its own file, and
        // fileNameMap pairs that name with the summary plus .doc, e.g. a summary of Leak gives
        // Leak.doc. If any step throws, the error is logged and the mail is sent without the Word
        // file.
        if (attachWordFile) {
            try {
                Document document = asposeLibraryIF.printIssueToMSWord(company, user, issue);
                msDocFile = asposeLibraryIF.saveAsDOC(company, document, UUID.randomUUID() + ".doc");
                fileNameMap.put(msDocFile.getName(), issue.getSummary() + ".doc");
                attachmentVector.add(msDocFile);
            } catch (Exception e) {
                log.error("Fail to load word", e);
            }
        }
        // Set only when there are attachments, so the key is absent rather than empty otherwise.
        if (!issueAttachmentList.isEmpty()) {
            cont.put((Object)"issueAttachmentList", (Object)issueAttachmentList);
        }
        // relatedIssues is set only when the issue's type has unarchived related types, using the
        // project-specific type for project issues and the global type otherwise; in every other
        // case the key stays unset.
        if (issue.isProjIssue()) {
            ProjIssueType projIssueType = this.marsIF.getProjIssueType(issue.getRootObjKey(), issue.getIssueTypeKey());
            if (!this.marsIF.getUnarchivedReltedProjIssueTypes(projIssueType).isEmpty()) {
                cont.put((Object)"relatedIssues", (Object)this.marsIF.getRelatedIssues(company, user, issue.getIssueObjKey(), false));
            }
        } else {
            IssueType issueType = this.marsIF.getIssueType(issue.getIssueTypeKey());
            if (!this.marsIF.getUnarchivedReltedIssueTypes(issueType).isEmpty()) {
                cont.put((Object)"relatedIssues", (Object)this.marsIF.getRelatedIssues(company, user, issue.getIssueObjKey(), false));
            }
        }
        // Resolved once and reused both as the recipient list and for the notification log after
        // sending.
        String emailToList = this.computeMarsIssueChangedEmailEmailToList(company, user, issue, emailTo, extraEmailTo, hiddenExtraEmailTo);
        String subject = emailSubject;
        // A null or blank subject falls back to type text, issue type and summary, e.g. Notice,
        // Defect and Leak give Notice:Defect/Leak.
        if (subject == null || subject.trim().isEmpty()) {
            subject = mailTypeText + ":" + issue.getIssueType() + "/" + issue.getSummary();
        }
        String message = "";
        Map<String, File> inlineImageData = new HashMap<>();
        // The body is three appended parts: sender information with a link to the issue, the
        // escaped free-text block and the issue preview, which also fills inlineImageData. An
        // exception keeps the parts appended before it, leaving an empty body if the first part
        // fails.
        try {
            message = this.addEmailSenderInformationAndViewIssueInSystemLink(user, subject, "project", cont, company, issue);
            message = message + htmlNotifierMailContents(user, emailContents);
            message = message + marsIF.prepareIssuePreviewForEmail(company, user, issue, emailContents, inlineImageData);
        } catch (Exception e) {
            log.error("fail to prepare issue preview", e);
        }
        // The context gets the subject before computeEmailSubject replaces the local copy, so it
        // holds the subject chosen above, not the computed one.
        cont.put((Object)"subject", (Object)subject);
        subject = this.computeEmailSubject(subject, "Issue Report Notification");
        Map<String, File> signatureFiles = marsIF.prepareSignatureFile(company, issue, marsIssueAttrList);
        Map<String, File> imageFiles = marsIF.prepareImageFile(company, issue, marsIssueAttrList);
        String from = this.getSenderEmail(user);
        // Runs after the body is complete, since nothing is appended to message past this point.
        message = this.prepareHTMLMailMessage(message, user.getResourceBundle(), from);
        MailRecipientInfo receiverInfo = new MailRecipientInfo(null, null, emailToList);
        // The to, cc and bcc lists are logged from the recipient info built out of emailToList.
        log.info("Email Issue Suggestion notification subject => {}", (Object)subject);
        log.info("Email Issue Suggestion notification, to => {} ; cc => {} ; bcc => {} ; from => {}", new Object[]{receiverInfo.getAppendedTo(), receiverInfo.getAppendedCc(), receiverInfo.getAppendedBcc(), from});
        log.debug("mail message body => {}", (Object)message);
        // A separate copy is needed because msDocFile is reassigned inside the try above and so is
        // not effectively final, which a lambda capture requires.
        File deletedFile = msDocFile;
        try {
            // Any attachment, signature, image or inline image selects the attachment path. The
            // Word file is added to attachmentVector right after it is saved, so the plain path
            // runs only when no Word file was attached and no temporary image file exists.
            if (attachmentVector.isEmpty() && signatureFiles.isEmpty() && imageFiles.isEmpty() && inlineImageData.isEmpty()) {
                Mailer.sendHtmlMail(from, user.getUserName(), receiverInfo, StringUtil.toHTMLAscii(subject), StringUtil.toHTMLAscii(message));
            } else {
                // The callback deletes the temporary image files and then the Word file; it is
                // handed to Mailer, so when it runs is up to Mailer. Image deletions are not
                // checked, while the Word file is logged only when its deletion succeeds.
                Mailer.sendHtmlMailWithEmbeddedAttachments(from, user.getUserName(), receiverInfo, StringUtil.toHTMLAscii(subject), StringUtil.toHTMLAscii(message), attachmentVector, fileNameMap, signatureFiles, imageFiles, inlineImageData, () -> {
                    for (File tempImageFile : imageFiles.values()) {
                        tempImageFile.delete();
                    }
                    if (deletedFile != null && deletedFile.exists() && deletedFile.delete()) {
                        log.info("mars issue ms doc deleted {}", (Object)deletedFile.getPath());
                    }
                });
            }
            // Written only after the send call returns without throwing. A failure in either step
            // is logged and rethrown as a ServerException with a fixed message that does not chain
            // the caught exception.
            this.marsIF.addNotificationLog(user, issue, emailToList);
        } catch (Exception e) {
            log.error("Notifier failed to email Issue Report or Suggestion ", (Throwable)e);
            throw new ServerException("Notifier failed to email Issue Report or Suggestion ");
        }
    }

    /**
     * Mails a project issue with a counter-sign reply. It follows the steps of
     * emailMarsIssueNotifier, but the permission check gets no to-do owner list, the default
     * subject leaves out the issue type, and the middle body part is the counter-sign block built
     * from memo rather than the free-text contents.
     */
    @Override
    public void emailMarsIssueNotifierWithCounterSignResponse(Company company, User user, Issue issue, Project project, String memo, String mailTypeText, String emailTo, String extraEmailTo, String emailSubject, String emailContents, boolean containAttachmentFlag, String hiddenExtraEmailTo, boolean attachWordFile) throws ServerException {
        Context cont = this.prepareBasicIssueEmailContext(company, user);
        boolean isDocDeliveryIssue = issue.isDocDeliveryIssue();
        // This overload takes no pre-action to-do owners.
        this.checkProjectIssuePermission(cont, issue, project);
        List marsIssueAttrList = this.prepareBasicIssueEmailContext(cont, issue);
        cont.put((Object)"emailContents", (Object)emailContents);
        cont.put((Object)"memo", (Object)memo);
        cont.put((Object)"project", (Object)project);
        cont.put((Object)"viewProject", (Object)project);
        if (!isDocDeliveryIssue) {
            cont.put((Object)"reverseRelatedIssues", (Object)marsIF.getReverseRelatedIssues(company, user, issue.getIssueObjKey(), false));
        } else {
            cont.put((Object)"reverseRelatedIssues", (Object)new ArrayList<>());
        }
        List issueAttachmentList = new ArrayList<>();
        Vector<File> attachmentVector = new Vector<>();
        Map fileNameMap = new HashMap();
        // Filled in place as in the plain project sender; the Word file below is appended to the
        // same vector and map.
        this.prepareIssueAttachmentVector(company, issue, issueAttachmentList, attachmentVector, fileNameMap, containAttachmentFlag);
        File msDocFile = null;
        if (attachWordFile) {
            try {
                Document document = asposeLibraryIF.printIssueToMSWord(company, user, issue);
                msDocFile = asposeLibraryIF.saveAsDOC(company, document, UUID.randomUUID() + ".doc");
                fileNameMap.put(msDocFile.getName(), issue.getSummary() + ".doc");
                attachmentVector.add(msDocFile);
            } catch (Exception e) {
                log.error("Fail to load word", e);
            }
        }
        if (!issueAttachmentList.isEmpty()) {
            cont.put((Object)"issueAttachmentList", (Object)issueAttachmentList);
        }
        if (issue.isProjIssue()) {
            ProjIssueType projIssueType = this.marsIF.getProjIssueType(issue.getRootObjKey(), issue.getIssueTypeKey());
            if (!this.marsIF.getUnarchivedReltedProjIssueTypes(projIssueType).isEmpty()) {
                cont.put((Object)"relatedIssues", (Object)this.marsIF.getRelatedIssues(company, user, issue.getIssueObjKey(), false));
            }
        } else {
            IssueType issueType = this.marsIF.getIssueType(issue.getIssueTypeKey());
            if (!this.marsIF.getUnarchivedReltedIssueTypes(issueType).isEmpty()) {
                cont.put((Object)"relatedIssues", (Object)this.marsIF.getRelatedIssues(company, user, issue.getIssueObjKey(), false));
            }
        }
        String emailToList = this.computeMarsIssueChangedEmailEmailToList(company, user, issue, emailTo, extraEmailTo, hiddenExtraEmailTo);
        String subject = emailSubject;
        if (subject == null || subject.trim().isEmpty()) {
            // The default subject here is type text and summary only, e.g. Notice and Leak give
            // Notice:Leak.
            subject = mailTypeText + ":" + issue.getSummary();
        }
        String message = "";
        Map<String, File> inlineImageData = new HashMap<>();
        try {
            message = this.addEmailSenderInformationAndViewIssueInSystemLink(user, subject, "project", cont, company, issue);
            // memo fills the reply block, while emailContents still reaches the preview call
            // below.
            message = message + htmlCounterSignResponseMailBody(user, memo, issue);
            message = message + marsIF.prepareIssuePreviewForEmail(company, user, issue, emailContents, inlineImageData);
        } catch (Exception e) {
            log.error("fail to prepare issue preview", e);
        }
        cont.put((Object)"subject", (Object)subject);
        subject = this.computeEmailSubject(subject, "Issue Report Notification");
        Map<String, File> signatureFiles = marsIF.prepareSignatureFile(company, issue, marsIssueAttrList);
        Map<String, File> imageFiles = marsIF.prepareImageFile(company, issue, marsIssueAttrList);
        String from = this.getSenderEmail(user);
        message = this.prepareHTMLMailMessage(message, user.getResourceBundle(), from);
        MailRecipientInfo receiverInfo = new MailRecipientInfo(null, null, emailToList);
        log.info("Email Issue Suggestion notification subject => {}", (Object)subject);
        log.info("Email Issue Suggestion notification, to => {} ; cc => {} ; bcc => {} ; from => {}", new Object[]{receiverInfo.getAppendedTo(), receiverInfo.getAppendedCc(), receiverInfo.getAppendedBcc(), from});
        log.debug("mail message body => {}", (Object)message);
        // Effectively-final copy of msDocFile for the cleanup lambda.
        File deletedFile = msDocFile;
        try {
            if (attachmentVector.isEmpty() && signatureFiles.isEmpty() && imageFiles.isEmpty() && inlineImageData.isEmpty()) {
                Mailer.sendHtmlMail(from, user.getUserName(), receiverInfo, StringUtil.toHTMLAscii(subject), StringUtil.toHTMLAscii(message));
            } else {
                Mailer.sendHtmlMailWithEmbeddedAttachments(from, user.getUserName(), receiverInfo, StringUtil.toHTMLAscii(subject), StringUtil.toHTMLAscii(message), attachmentVector, fileNameMap, signatureFiles, imageFiles, inlineImageData, () -> {
                    for (File tempImageFile : imageFiles.values()) {
                        tempImageFile.delete();
                    }
                    if (deletedFile != null && deletedFile.exists() && deletedFile.delete()) {
                        log.info("mars issue without counterSign ms doc deleted {}", (Object)deletedFile.getPath());
                    }
                });
            }
            // As in the plain project sender, the notification log follows a send that did not
            // throw.
            this.marsIF.addNotificationLog(user, issue, emailToList);
        } catch (Exception e) {
            log.error("Notifier failed to email Issue Report or Suggestion ", (Throwable)e);
            throw new ServerException("Notifier failed to email Issue Report or Suggestion ");
        }
    }

    /**
     * Builds three labelled rows: the sender's user name as the counter-sign party, the memo as
     * the reply, and the issue's last-modified time as the reply time in year-month-day
     * hour:minute form. Name and memo go through escapeHtml, while the labels come from the
     * sender's resource bundle unescaped.
     */
    public String htmlCounterSignResponseMailBody(User emailSender, String memo, Issue issue) {
        CtuResourceBundle rb = emailSender.getResourceBundle();
        String result = "<div style='width: 400px'><span>%s:</span><span>%s</span></div>" +
                "<div style='width: 400px; display: flex'><span style='white-space: nowrap'>%s:</span><span style='display: inline-block'>%s</span></div>" +
                "<div style='width: 400px'><span>%s:</span><span>%s</span></div>";
        return String.format(result,
                rb.getString("wm.label.process.countersign.object"), escapeHtml(emailSender.getUserName()),
                rb.getString("wm.label.process.reply"), escapeHtml(memo),
                rb.getString("wm.label.process.countersign.reply_time"),
                new SimpleDateFormat("yyyy-MM-dd HH:mm").format(issue.getLastModifiedAt().getTime()));
    }

    /**
     * Returns an empty string when the trimmed contents are empty, so no labelled block is added
     * for a mail without free text.
     */
    public String htmlNotifierMailContents(User emailSender, String emailContents) {
        CtuResourceBundle rb = emailSender.getResourceBundle();
        // Escaping has to happen before newlines become <br/>, or the inserted tags would be
        // escaped too. For example "a<b\nc" becomes "a&lt;b<br/>c".
        emailContents = escapeHtml(emailContents.trim()).replaceAll("\n", "<br/>");
        return emailContents.isEmpty() ? "" : String.format("<div style='display: flex'><span style='white-space: nowrap'>%s:</span><span style='display: inline-block'>%s</span></div>", rb.getString("wm.label.mail_contents"), emailContents);
    }

    /**
     * Replaces the five characters &, <, >, double quote and single quote with entities and copies
     * every other character. Each input character is handled once, so the & inside an emitted
     * entity is never escaped again, e.g. a<b&c becomes a&lt;b&amp;c. Null comes back as null.
     */
    private static String escapeHtml(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Stores a WorkSheetIssueAuthorizer in the context under issueAuthorizer when the user may
     * view the issue from the worksheet, and throws AccessViolationServerException otherwise.
     * Company and user are taken from the context rather than from parameters, so the context must
     * be prepared before this call.
     */
    public void checkWorkSheetIssuePermission(Context cont, Issue issue, WorkSheet workSheet) throws ServerException {
        // True only for a context value of Y in either case; a missing value turns into the string
        // null and so counts as false.
        boolean isLdap = "Y".equalsIgnoreCase(String.valueOf(cont.get((Object) "isLdap")));
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        OBSRoot obsRoot = this.resourceIF.getOBSTree(company.getCompanyKey(), user.getOrgType(), isLdap);
        // The to-do owners are looked up by the issue's object key and passed to the authorizer
        // together with the OBS tree.
        List<UserBrief> issueToDoOwners = this.taskFlowIF.getTodoOwnersByObjKey(company.getCompanyKey(), issue.getIssueObjKey(), 10);
        WorkSheetIssueAuthorizer issueAuthorizer = WorkSheetIssueAuthorizer.getInstance(issue, user, obsRoot, workSheet, issueToDoOwners, marsIF, companyIF);
        if (!issueAuthorizer.canView()) {
            throw new AccessViolationServerException("Access deny, user " + user.getUserKey() + " can't view issue");
        }
        cont.put((Object) "issueAuthorizer", (Object) issueAuthorizer);
    }

    /**
     * Mails an issue seen from a worksheet inside a transaction. It differs from the project
     * sender in that the worksheet permission check replaces the project one, related issues are
     * looked up only when a worksheet is given, the issue preview is appended only when
     * attachWordFile is set, and no notification log is written after sending.
     */
    @Override
    @Transactional
    public void emailWorksheetIssueNotifier(Company company, User user, Issue issue, WorkSheet workSheet, String memo, String mailTypeText, String emailTo,
                                            String extraEmailTo, String emailSubject, String emailContents, boolean containAttachmentFlag, String hiddenExtraEmailTo, boolean attachWordFile)
            throws ServerException {
        Context cont = this.prepareBasicIssueEmailContext(company, user);
        this.checkWorkSheetIssuePermission(cont, issue, workSheet);
        List marsIssueAttrList = this.prepareBasicIssueEmailContext(cont, issue);
        cont.put("emailContents", emailContents);
        cont.put("memo", memo);
        cont.put("workSheet", (Object)workSheet);
        cont.put("viewWorkSheet", (Object)workSheet);
        List issueAttachmentList = new ArrayList();
        Vector<File> attachmentVector = new Vector<>();
        Map fileNameMap = new HashMap();
        this.prepareIssueAttachmentVector(company, issue, issueAttachmentList, attachmentVector, fileNameMap, containAttachmentFlag);
        File msDocFile = null;
        if (attachWordFile) {
            try {
                Document document = asposeLibraryIF.printIssueToMSWord(company, user, issue);
                msDocFile = asposeLibraryIF.saveAsDOC(company, document, UUID.randomUUID() + ".doc");
                fileNameMap.put(msDocFile.getName(), issue.getSummary() + ".doc");
                attachmentVector.add(msDocFile);
            } catch (Exception e) {
                log.error("Fail to load word", e);
            }
        }
        if (!issueAttachmentList.isEmpty()) {
            cont.put((Object)"issueAttachmentList", (Object)issueAttachmentList);
        }
        // With a null worksheet neither branch runs and relatedIssues stays unset.
        if (issue.isProjIssue() && workSheet != null) {
            ProjIssueType projIssueType = this.marsIF.getProjIssueType(issue.getRootObjKey(), issue.getIssueTypeKey());
            if (!this.marsIF.getUnarchivedReltedProjIssueTypes(projIssueType).isEmpty()) {
                cont.put("relatedIssues", this.marsIF.getRelatedIssues(company, user, issue.getIssueObjKey(), false));
            }
        } else if (!issue.isProjIssue() && workSheet != null) {
            IssueType issueType = this.marsIF.getIssueType(issue.getIssueTypeKey());
            if (!this.marsIF.getUnarchivedReltedIssueTypes(issueType).isEmpty()) {
                cont.put("relatedIssues", this.marsIF.getRelatedIssues(company, user, issue.getIssueObjKey(), false));
            }
        }
        String emailToList = this.computeMarsIssueChangedEmailEmailToList(company, user, issue, emailTo, extraEmailTo, hiddenExtraEmailTo);
        String subject = emailSubject;
        if (subject == null || subject.trim().isEmpty()) {
            subject = mailTypeText + ":" + issue.getIssueType() + "/" + issue.getSummary();
        }
        String message = "";
        Map<String, File> inlineImageData = new HashMap<>();
        try {
            message = this.addEmailSenderInformationAndViewIssueInSystemLink(user, subject, "worksheet", cont, company, issue);
            message = message + htmlNotifierMailContents(user, emailContents);
            // Here the preview, and with it inlineImageData, depends on attachWordFile, so without
            // that flag the mail can take the plain path.
            if (attachWordFile) {
                message = message + marsIF.prepareIssuePreviewForEmail(company, user, issue, emailContents, inlineImageData);
            }
        } catch (Exception e) {
            log.error("fail to prepare issue preview", e);
        }
        cont.put("subject", subject);
        subject = this.computeEmailSubject(subject, "Issue Report Notification");
        // mail attachment
        Map<String, File> signatureFiles = marsIF.prepareSignatureFile(company, issue, marsIssueAttrList);
        Map<String, File> imageFiles = marsIF.prepareImageFile(company, issue, marsIssueAttrList);
        String from = this.getSenderEmail(user);
        message = this.prepareHTMLMailMessage(message, user.getResourceBundle(), from);
        MailRecipientInfo receiverInfo = new MailRecipientInfo(null, null, emailToList);
        log.info("Email Issue Suggestion notification subject => {}", subject);
        log.info("Email Issue Suggestion notification, to => {} ; cc => {} ; bcc => {} ; from => {}", receiverInfo.getAppendedTo(), receiverInfo.getAppendedCc(), receiverInfo.getAppendedBcc(), from);
        log.debug("mail message body => {}", message);
        // Copy for the cleanup lambda, since msDocFile is not effectively final.
        File deletedFile = msDocFile;
        try {
            // As in the project sender, any file or inline image selects the attachment path with
            // its cleanup callback.
            if (attachmentVector.isEmpty() && signatureFiles.isEmpty() && imageFiles.isEmpty() && inlineImageData.isEmpty()) {
                Mailer.sendHtmlMail(from, user.getUserName(), receiverInfo, StringUtil.toHTMLAscii(subject), StringUtil.toHTMLAscii(message));
            } else {
                Mailer.sendHtmlMailWithEmbeddedAttachments(from, user.getUserName(), receiverInfo, StringUtil.toHTMLAscii(subject),
                        StringUtil.toHTMLAscii(message), attachmentVector, fileNameMap, signatureFiles, imageFiles, inlineImageData, () -> {
                            for (File tempImageFile : imageFiles.values()) {
                                tempImageFile.delete();
                            }
                            if (deletedFile != null && deletedFile.exists() && deletedFile.delete()) {
                                log.info("mars issue ms doc deleted {}", deletedFile.getPath());
                            }
                        });
            }
        } catch (Exception e) {
            // Send failures are logged and rethrown without the caught exception as cause.
            log.error("Notifier failed to email Issue Report or Suggestion ", (Throwable)e);
            throw new ServerException("Notifier failed to email Issue Report or Suggestion ");
        }
    }

    /**
     * Worksheet form of the counter-sign sender: worksheet permission check, related issues only
     * with a worksheet, preview only with attachWordFile, default subject without issue type, and
     * no notification log after sending.
     */
    @Override
    @Transactional
    public void emailWorksheetIssueNotifierWithCounterSignResponse(Company company, User user, Issue issue, WorkSheet workSheet, String memo, String mailTypeText, String emailTo, String extraEmailTo, String emailSubject, String emailContents, boolean containAttachmentFlag, String hiddenExtraEmailTo, boolean attachWordFile) throws ServerException {
        Context cont = this.prepareBasicIssueEmailContext(company, user);
        this.checkWorkSheetIssuePermission(cont, issue, workSheet);
        List marsIssueAttrList = this.prepareBasicIssueEmailContext(cont, issue);
        cont.put((Object)"emailContents", (Object)emailContents);
        cont.put((Object)"memo", (Object)memo);
        cont.put((Object)"workSheet", (Object)workSheet);
        cont.put((Object)"viewWorkSheet", (Object)workSheet);
        List issueAttachmentList = new ArrayList<>();
        Vector<File> attachmentVector = new Vector<>();
        Map fileNameMap = new HashMap();
        this.prepareIssueAttachmentVector(company, issue, issueAttachmentList, attachmentVector, fileNameMap, containAttachmentFlag);
        File msDocFile = null;
        if (attachWordFile) {
            try {
                Document document = asposeLibraryIF.printIssueToMSWord(company, user, issue);
                msDocFile = asposeLibraryIF.saveAsDOC(company, document, UUID.randomUUID() + ".doc");
                fileNameMap.put(msDocFile.getName(), issue.getSummary() + ".doc");
                attachmentVector.add(msDocFile);
            } catch (Exception e) {
                log.error("Fail to load word", e);
            }
        }
        if (!issueAttachmentList.isEmpty()) {
            cont.put((Object)"issueAttachmentList", (Object)issueAttachmentList);
        }
        // Both branches require a worksheet; with none, relatedIssues stays unset.
        if (issue.isProjIssue() && workSheet != null) {
            ProjIssueType projIssueType = this.marsIF.getProjIssueType(issue.getRootObjKey(), issue.getIssueTypeKey());
            if (!this.marsIF.getUnarchivedReltedProjIssueTypes(projIssueType).isEmpty()) {
                cont.put((Object)"relatedIssues", (Object)this.marsIF.getRelatedIssues(company, user, issue.getIssueObjKey(), false));
            }
        } else if (!issue.isProjIssue() && workSheet != null) {
            IssueType issueType = this.marsIF.getIssueType(issue.getIssueTypeKey());
            if (!this.marsIF.getUnarchivedReltedIssueTypes(issueType).isEmpty()) {
                cont.put((Object)"relatedIssues", (Object)this.marsIF.getRelatedIssues(company, user, issue.getIssueObjKey(), false));
            }
        }
        String emailToList = this.computeMarsIssueChangedEmailEmailToList(company, user, issue, emailTo, extraEmailTo, hiddenExtraEmailTo);
        String subject = emailSubject;
        if (subject == null || subject.trim().isEmpty()) {
            // e.g. Notice and Leak give Notice:Leak.
            subject = mailTypeText + ":" + issue.getSummary();
        }
        String message = "";
        Map<String, File> inlineImageData = new HashMap<>();
        try {
            message = this.addEmailSenderInformationAndViewIssueInSystemLink(user, subject, "worksheet", cont, company, issue);
            // The counter-sign block takes its reply text from memo, not from emailContents.
            message = message + htmlCounterSignResponseMailBody(user, memo, issue);
            if (attachWordFile) {
                message = message + marsIF.prepareIssuePreviewForEmail(company, user, issue, emailContents, inlineImageData);
            }
        } catch (Exception e) {
            log.error("fail to prepare issue preview", e);
        }
        cont.put((Object)"subject", (Object)subject);
        subject = this.computeEmailSubject(subject, "Issue Report Notification");
        // mail attachment
        Map<String, File> signatureFiles = marsIF.prepareSignatureFile(company, issue, marsIssueAttrList);
        Map<String, File> imageFiles = marsIF.prepareImageFile(company, issue, marsIssueAttrList);
        String from = this.getSenderEmail(user);
        message = this.prepareHTMLMailMessage(message, user.getResourceBundle(), from);
        MailRecipientInfo receiverInfo = new MailRecipientInfo(null, null, emailToList);
        log.info("Email Issue Suggestion notification subject => {}", (Object)subject);
        log.info("Email Issue Suggestion notification, to => {} ; cc => {} ; bcc => {} ; from => {}", new Object[]{receiverInfo.getAppendedTo(), receiverInfo.getAppendedCc(), receiverInfo.getAppendedBcc(), from});
        log.debug("mail message body => {}", (Object)message);
        // Captured by the cleanup lambda below, which deletes the Word file after the image files.
        File deletedFile = msDocFile;
        try {
            if (attachmentVector.isEmpty() && signatureFiles.isEmpty() && imageFiles.isEmpty() && inlineImageData.isEmpty()) {
                Mailer.sendHtmlMail(from, user.getUserName(), receiverInfo, StringUtil.toHTMLAscii(subject), StringUtil.toHTMLAscii(message));
            } else {
                Mailer.sendHtmlMailWithEmbeddedAttachments(from, user.getUserName(), receiverInfo, StringUtil.toHTMLAscii(subject), StringUtil.toHTMLAscii(message), attachmentVector, fileNameMap, signatureFiles, imageFiles, inlineImageData, () -> {
                    for (File tempImageFile : imageFiles.values()) {
                        tempImageFile.delete();
                    }
                    if (deletedFile != null && deletedFile.exists() && deletedFile.delete()) {
                        log.info("mars issue with counterSign ms doc deleted {}", (Object)deletedFile.getPath());
                    }
                });
            }
        } catch (Exception e) {
            log.error("Notifier failed to email Issue Report or Suggestion ", (Throwable)e);
            throw new ServerException("Notifier failed to email Issue Report or Suggestion ");
        }
    }

    /**
     * Takes the action-notification arguments and returns at once, sending nothing and changing no
     * state.
     */
    @Override
    public void emailMarsActionNotifier(Company company, User user, Issue issue, Action action, Project project, String memo, String mailTypeText, String emailSubject, String emailContents, String emailToList) throws ServerException {}
}
