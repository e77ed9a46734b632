/*
 * Builds and sends HTML email notifications about an issue on a worksheet, in two variants that
 * differ in how the subject and the middle body section are built. Each variant fills a WebMacro
 * context, checks permission, collects attachments into a file vector and a name map, and computes
 * the recipient list. It then assembles the message from a sender header, a body section and an
 * issue preview, and can add a generated .doc file. It sends either a plain HTML mail or one with
 * embedded attachments, whose callback deletes temporary files, and records a notification log. A
 * nested listener forwards scheduled alarm entries to this service's handleAlarm.
 */
package com.fenmetia.tm.server;

import com.aspose.words.Document;
import com.fenmetia.framework.common.Mailer;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.StringUtil;
import com.fenmetia.tm.data.Alarm;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.WorkSheet;
import com.fenmetia.tm.data.mail.MailRecipientInfo;
import com.daldator.jdring.AlarmEntry;
import com.daldator.jdring.AlarmListener;
import java.io.File;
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

/**
 * Per-call data lives only in locals, so concurrent calls share nothing but the two injected
 * services and the static logger.
 */
@Service
public class NotifierIFImpl implements NotifierIF {
    /**
     * Static so that the nested ProcessAlarm class can log through NotifierIFImpl.log without
     * holding its own logger.
     */
    private static final Logger log = LoggerFactory.getLogger(NotifierIFImpl.class);

    /**
     * Supplies the issue preview HTML, the signature and image file maps, and the notification log
     * entry after a send.
     */
    @Autowired
    private MarsIF marsIF;

    /**
     * Used only when a caller asks for a Word attachment, to render the issue and save it as a
     * .doc file.
     */
    @Autowired
    private AsposeLibraryIF asposeLibraryIF;

    /**
     * Preview or Word generation failures are logged and the mail is still sent with whatever was
     * built; only a failure inside the send block becomes a ServerException.
     */
    @Transactional
    public void emailWorksheetIssueNotifier(Company company, User user, Issue issue, WorkSheet workSheet, String memo,
            String mailTypeText, String emailTo, String extraEmailTo, String emailSubject, String emailContents,
            boolean containAttachmentFlag, String hiddenExtraEmailTo, boolean attachWordFile) throws ServerException {
        // The context is created first because the permission check and every later put read or
        // write this same object.
        Context cont = this.prepareBasicIssueEmailContext(company, user);

        //check worksheet issue email permission
        this.checkWorkSheetIssuePermission(cont, issue, workSheet);

        // The returned attribute list is kept because the signature and image file maps are
        // derived from it further down.
        List marsIssueAttrList = this.prepareBasicIssueEmailContext(cont, issue);
        cont.put("emailContents", emailContents);
        cont.put("memo", memo);
        cont.put("workSheet", workSheet);

        List issueAttachmentList = new ArrayList<>();
        Vector<File> attachmentVector = new Vector<File>();
        Map<String, String> fileNameMap = new HashMap<String, String>();
        // The three collections are filled in place: the list feeds the template, and the vector
        // and map go to the mailer.
        this.prepareIssueAttachmentVector(company, issue, issueAttachmentList, attachmentVector, fileNameMap,
                containAttachmentFlag);
        if (!issueAttachmentList.isEmpty()) {
            cont.put("issueAttachmentList", issueAttachmentList);
        }

        String emailToList = this.computeMarsIssueChangedEmailEmailToList(company, user, issue, emailTo,
                extraEmailTo, hiddenExtraEmailTo);
        String subject = emailSubject;
        // A null or blank caller subject falls back to type and summary; for example, text
        // "Report", type "Bug" and summary "Crash" give "Report:Bug/Crash".
        if (subject == null || subject.trim().length() == 0) {
            subject = mailTypeText + ":" + issue.getIssueType() + "/" + issue.getSummary();
        }

        String message = "";
        String wordFileContent = "";
        Map<String, String> inlineImageData = new HashMap<String, String>();
        // Each concatenation is assigned only if it succeeds, so when a later step throws, message
        // keeps the parts that were already built.
        try {
            message = addEmailSenderInformationAndViewIssueInSystemLink(user, subject, "worksheet", cont,
                    company, issue);
            message = message + htmlNotifierMailContents(user, emailContents);
            message = message + marsIF.prepareIssuePreviewForEmail(company, user, issue, emailContents,
                    inlineImageData);
        } catch (Exception e) {
            log.error("fail to prepare issue preview", e);
        }
        // The context gets the subject before computeEmailSubject rewrites it, while the mailer
        // and logs use the rewritten value.
        cont.put("subject", subject);
        subject = computeEmailSubject(subject, "Issue Report Notification");
        Map<String, File> signatureFiles = marsIF.prepareSignatureFile(company, issue, marsIssueAttrList);
        Map<String, File> imageFiles = marsIF.prepareImageFile(company, issue, marsIssueAttrList);

        File msDocFile = null;
        // The random UUID file name keeps concurrent sends from overwriting each other's file, and
        // the map pairs that stored name with the issue summary plus .doc.
        if (attachWordFile) {
            try {
                Document doc = asposeLibraryIF.printIssueToMSWord(company, user, issue);
                msDocFile = asposeLibraryIF.saveAsDOC(company, doc, UUID.randomUUID() + ".doc");
                fileNameMap.put(msDocFile.getName(), issue.getSummary() + ".doc");
                attachmentVector.add(msDocFile);
            } catch (Exception e) {
                log.error("Fail to save Word", e);
            }
        }

        // The sender address is computed first because prepareHTMLMailMessage takes it as an
        // argument.
        String from = getSenderEmail(user);
        message = prepareHTMLMailMessage(message, user.getResourceBundle(), from);

        // The whole computed list is passed as the third constructor argument, and the first two
        // are left null.
        MailRecipientInfo receiverInfo = new MailRecipientInfo(null, null, emailToList);
        log.info("Email Issue Suggestion notification subject => {}", subject);
        log.info("Email Issue Suggestion notification, to => {} ; cc => {} ; bcc => {} ; from => {}",
                new Object[]{receiverInfo.getAppendedTo(), receiverInfo.getAppendedCc(),
                        receiverInfo.getAppendedBcc(), from});
        log.debug("mail message body => {}", message);

        // msDocFile is reassigned above, so the lambda needs this effectively final copy to
        // capture it.
        final File deletedFile = msDocFile;
        try {
            // The plain path is taken only when nothing at all is attached; then no image files
            // exist and no .doc was made, so no cleanup is needed.
            if (attachmentVector.isEmpty() && signatureFiles.size() <= 0 && imageFiles.size() <= 0 && inlineImageData.size() <= 0) {
                Mailer.sendHtmlMail(from, user.getUserName(), receiverInfo,
                        StringUtil.toHTMLAscii(subject), StringUtil.toHTMLAscii(message));
            } else {
                // temporary image and Word files are removed once the mail has been sent
                Mailer.sendHtmlMailWithEmbeddedAttachments(from, user.getUserName(), receiverInfo, StringUtil.toHTMLAscii(subject),
                        StringUtil.toHTMLAscii(message), attachmentVector, fileNameMap,
                        signatureFiles, imageFiles, inlineImageData, () -> {
                            // The loop runs inside the mailer's callback, so the image files stay
                            // on disk until the mailer runs it.
                            for (File tempImageFile : imageFiles.values()) {
                                tempImageFile.delete();
                            }
                            if (deletedFile != null && deletedFile.exists()) {
                                if (deletedFile.delete()) {
                                    log.info("worksheet issue ms doc deleted {}", deletedFile.getPath());
                                }
                            }
                        });
            }

            // Reached only if the send call returned normally, so a failed send leaves no log
            // entry.
            marsIF.addNotificationLog(user, issue, emailToList);

        } catch (Exception e) {
            log.error("Notifier failed to email WorkSheet Issue Notifier", e);
            // The cause is logged on the line above but not chained, so callers see only this
            // fixed message.
            throw new ServerException("Notifier failed to email Issue Report or Suggestion "); //I18N
        }
    }

    /**
     * Same pipeline as emailWorksheetIssueNotifier; emailSubject is accepted but ignored, and the
     * body section is the counter-sign response built from the issue.
     */
    @Transactional
    public void emailWorksheetIssueNotifierWithCounterSignResponse(Company company, User user, Issue issue,
            WorkSheet workSheet, String memo, String mailTypeText, String emailTo, String extraEmailTo,
            String emailSubject, String emailContents, boolean containAttachmentFlag, String hiddenExtraEmailTo,
            boolean attachWordFile) throws ServerException {
        Context cont = this.prepareBasicIssueEmailContext(company, user);

        //check worksheet issue email permission
        this.checkWorkSheetIssuePermission(cont, issue, workSheet);

        List marsIssueAttrList = this.prepareBasicIssueEmailContext(cont, issue);
        cont.put("emailContents", emailContents);
        cont.put("memo", memo);
        cont.put("workSheet", workSheet);

        List issueAttachmentList = new ArrayList<>();
        Vector<File> attachmentVector = new Vector<File>();
        Map<String, String> fileNameMap = new HashMap<String, String>();
        this.prepareIssueAttachmentVector(company, issue, issueAttachmentList, attachmentVector, fileNameMap,
                containAttachmentFlag);
        if (!issueAttachmentList.isEmpty()) {
            cont.put("issueAttachmentList", issueAttachmentList);
        }

        String emailToList = this.computeMarsIssueChangedEmailEmailToList(company, user, issue, emailTo,
                extraEmailTo, hiddenExtraEmailTo);
        // The subject is always built from type text and summary, for example "Sign:Crash", and it
        // has no issue-type part.
        String subject = mailTypeText + ":" + issue.getSummary();

        String message = "";
        Map<String, String> inlineImageData = new HashMap<String, String>();
        try {
            message = addEmailSenderInformationAndViewIssueInSystemLink(user, subject, "worksheet", cont,
                    company, issue);
            // The counter-sign response section replaces the plain notifier contents used by the
            // other method.
            message = message + htmlCounterSignResponseMailBody(user, emailContents, issue);
            message = message + marsIF.prepareIssuePreviewForEmail(company, user, issue, emailContents,
                    inlineImageData);
        } catch (Exception e) {
            log.error("fail to prepare issue preview", e);
        }
        cont.put("subject", subject);
        subject = computeEmailSubject(subject, "Issue Report Notification");
        Map<String, File> signatureFiles = marsIF.prepareSignatureFile(company, issue, marsIssueAttrList);
        Map<String, File> imageFiles = marsIF.prepareImageFile(company, issue, marsIssueAttrList);

        File msDocFile = null;
        if (attachWordFile) {
            try {
                Document doc = asposeLibraryIF.printIssueToMSWord(company, user, issue);
                msDocFile = asposeLibraryIF.saveAsDOC(company, doc, UUID.randomUUID() + ".doc");
                fileNameMap.put(msDocFile.getName(), issue.getSummary() + ".doc");
                attachmentVector.add(msDocFile);
            } catch (Exception e) {
                log.error("Fail to save Word", e);
            }
        }

        String from = getSenderEmail(user);
        message = prepareHTMLMailMessage(message, user.getResourceBundle(), from);

        MailRecipientInfo receiverInfo = new MailRecipientInfo(null, null, emailToList);
        log.info("Email Issue Suggestion notification subject => {}", subject);
        log.info("Email Issue Suggestion notification, to => {} ; cc => {} ; bcc => {} ; from => {}",
                new Object[]{receiverInfo.getAppendedTo(), receiverInfo.getAppendedCc(),
                        receiverInfo.getAppendedBcc(), from});
        log.debug("mail message body => {}", message);

        final File deletedFile = msDocFile;
        try {
            // The same rule as in the first method applies: the embedded-attachment path is taken
            // if any of the four collections is non-empty.
            if (attachmentVector.isEmpty() && signatureFiles.size() <= 0 && imageFiles.size() <= 0 && inlineImageData.size() <= 0) {
                Mailer.sendHtmlMail(from, user.getUserName(), receiverInfo,
                        StringUtil.toHTMLAscii(subject), StringUtil.toHTMLAscii(message));
            } else {
                // temporary image and Word files are removed once the mail has been sent
                Mailer.sendHtmlMailWithEmbeddedAttachments(from, user.getUserName(), receiverInfo, StringUtil.toHTMLAscii(subject),
                        StringUtil.toHTMLAscii(message), attachmentVector, fileNameMap,
                        signatureFiles, imageFiles, inlineImageData, () -> {
                            for (File tempImageFile : imageFiles.values()) {
                                tempImageFile.delete();
                            }
                            // The exists check lets the callback run harmlessly when Word
                            // generation failed or the file is already gone.
                            if (deletedFile != null && deletedFile.exists()) {
                                if (deletedFile.delete()) {
                                    log.info("worksheet issue without counterSign ms doc {} deleted", deletedFile.getPath());
                                }
                            }
                        });
            }

            marsIF.addNotificationLog(user, issue, emailToList);

        } catch (Exception e) {
            log.error("Notifier failed to email WorkSheet Issue Notifier", e);
            throw new ServerException("Notifier failed to email Issue Report or Suggestion "); //I18N
        }
    }

    /**
     * Adapts one Alarm to the scheduler's listener interface, so each scheduled entry is routed
     * back to this service.
     */
    protected static class ProcessAlarm implements AlarmListener {
        private final NotifierIFImpl _notifierIF;
        private final Alarm _alarm;

        /**
         * Both references are final, so a listener stays bound to one service and one alarm for
         * its lifetime.
         */
        public ProcessAlarm(NotifierIFImpl notifierIF, Alarm alarm) {
            _notifierIF = notifierIF;
            _alarm = alarm;
        }

        @Override
        public void handleAlarm(AlarmEntry entry) {
            try {
                // ServerException is caught and logged with the alarm id so it does not reach the
                // scheduler thread; unchecked exceptions still propagate.
                _notifierIF.handleAlarm(_alarm, entry);
            } catch (ServerException e) {
                NotifierIFImpl.log.warn("handle alarm exception for " + _alarm.getAlarmID(), e);
            }
        }

        @Override
        public String toString() {
            // Delegates to the alarm so that listings of scheduled entries show the alarm rather
            // than the listener.
            return _alarm.toString();
        }
    }

}
