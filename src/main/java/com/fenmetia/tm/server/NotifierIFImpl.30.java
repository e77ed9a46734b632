package com.fenmetia.tm.server;
import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.FileUtil;
import com.fenmetia.framework.common.InvalidLicenseServerException;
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
import com.fenmetia.tm.data.Action;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.DailyReport;
import com.fenmetia.tm.data.DailyReportContractor;
import com.fenmetia.tm.data.Domain;
import com.fenmetia.tm.data.HandoverItem;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.ProjTeam;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.StateInstance;
import com.fenmetia.tm.data.StateInstanceEmailRule;
import com.fenmetia.tm.data.TaskStatistics;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.UserBrief;
import com.fenmetia.tm.data.WorkSheet;
import com.fenmetia.tm.data.mail.MailRecipientInfo;
import com.fenmetia.tm.servlet.TMWMUtil;
import com.fenmetia.tm.util.WebMacroHelper;
import jakarta.mail.internet.MimeUtility;
import java.io.UnsupportedEncodingException;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.webmacro.Context;
import org.webmacro.WebMacro;
import org.webmacro.servlet.WebContext;

/**
 * Sends the application's notification mails and builds the WebMacro contexts their templates
 * render with. Send failures are logged and swallowed or rethrown as ServerException, depending on
 * the method.
 */
@Service
public class NotifierIFImpl implements NotifierIF {
    private static final Logger log = LoggerFactory.getLogger(NotifierIFImpl.class.getName());

    private AppConstants _appConstants = AppConstants.getInstance();

    @Autowired
    private Application _app;

    @Autowired
    private DomainIF domainIF = null;

    @Autowired
    private LicenseIF licenseIF;

    private AppUtil _appUtil = AppUtil.getInstance();

    private final WebMacroHelper wmHelper = new WebMacroHelper();

    @Autowired
    private DailyReportIF dailyReportIF;

    @Autowired
    private FileUtil fileUtil;

    @Autowired
    private MarsIF marsIF;

    @Autowired
    private ObjIF objIF;

    @Autowired
    private ProjectIF projectIF;

    @Autowired
    private UserIF userIF;

    @Autowired
    private TaskFlowIF taskFlowIF;

    @Autowired
    private WorkSheetIF workSheetIF;

    @Autowired
    private IssuePushNotificationIF issuePushNotificationIF;

    @Autowired
    private NotificationTargetIF notificationTargetIF;

    private WebMacro _wm = CtuWMUtil.createWm();

    /**
     * Returns false when nothing is sent. This covers a null user, a missing or empty valid-until
     * day, a day already before today in the company time zone, or no recipient with an active
     * email.
     */
    @Override
    public boolean emailUserExpiredInNotify(Company company, User user)
            throws ServerException {
        CtuResourceBundle rb = company.getResourceBundle();
        CtuDate today = new CtuDate();
        today.setToToday(company.getTimeZone());
        CtuDate validDay = null;
        // validDay is assigned inside the condition, so after this check it is non-null, non-empty
        // and not older than today.
        if (user == null || (validDay = user.getValidDurationDay()) == null || validDay.isEmpty() || validDay.isOlder(today)) {
            return false;
        }
        // A set, so the user, the admin-by user and "admin" get one copy even when they share an
        // address.
        Set<String> emailToList = new HashSet<>();
        if (user != null && user.hasActiveEmail()) {
            emailToList.add(user.getActiveEmail());
        }
        if (user.getAdminByKey() > 0) {
            User adminBy = userIF.getUserByUserKey(company, user.getAdminByKey());
            if (adminBy != null && adminBy.hasActiveEmail()) {
                emailToList.add(adminBy.getActiveEmail());
            }
        }
        //always send mail to admin
        User admin = userIF.getUserByUserID(company, "admin");
        if (admin != null && admin.hasActiveEmail()) {
            emailToList.add(admin.getActiveEmail());
        }
        if (emailToList.size() == 0) {
            return false;
        }
        Context cont = _wm.getContext();
        LicenseIF _licenseIF = licenseIF;
        LicenseKey _licenseKey = _licenseIF.getLicenseKey(company);
        HttpLanguage language = company.getHttpLanguage();
        Domain domain = domainIF.getDomainByDomainID(company.getDomainId());
        String http = computeHttpUrl(domain);
        String https = computeHttpsUrl(domain);
        cont.put("Application", _app);
        cont.put("AppConstants", _appConstants);
        cont.put("AppUtil", _appUtil);
        cont.put("WMHelper", wmHelper);
        cont.put("HTTP", http);
        cont.put("HTTPS", https);
        cont.put("LicenseKey", _licenseKey);
        String subject = rb.getString("wm.label.mail_user_expired_notice_title");
        String noticeDesc = String.format(rb.getString("wm.label.mail_user_expired_notice_desc"), user.getDisplayName(),
                FormSetting.formatDate(validDay.toDate(), language.getLocale(), company.getTimeZone()));
        // The plain subject goes into the template before it is MIME-encoded below.
        cont.put("noticeTitle", subject);
        cont.put("noticeDesc", noticeDesc);

        TMWMUtil.setCompany(cont, company);
        TMWMUtil.setLanguage(cont, language);
        TMWMUtil.setResourceBundle(cont, rb);
        // A FormSetting already in the context is kept; only a missing one is filled in.
        if (!cont.containsKey("FS")) {
            TMWMUtil.setFormSetting(cont, new FormSetting());
        }

        subject = computeEmailSubject(subject, "User Expired In Notification");
        String message = writeTemplateToString("mail/user_expired_in_notify.wm", cont);
        message = prepareHTMLMailMessage(message, rb, _app.getSystemEmailID());

        MailRecipientInfo receiverInfo = new MailRecipientInfo(CtuUtil.joinTokens(emailToList, ","), null, null);
        mailDebugLog(receiverInfo, "email user expired notification", _app.getSystemEmailID(), subject, message);

        try {
            Mailer.sendHtmlMail(_app.getSystemEmailID(), "", receiverInfo, StringUtil.toHTMLAscii(subject),
                    StringUtil.toHTMLAscii(message));
        } catch (Exception e) {
            log.warn("Notifier failed to email user expired notification", e);
            // The cause is logged but not chained, so callers see only the message.
            throw new ServerException("Notifier failed to email user expired notification");
        }
        return true;
    }

    /**
     * 從 StateInstanceEmailRule 計算郵件通知收件人與 userKeys（供 PN 過濾跳過完成審核者）
     */
    public void getNotificationTargetsFromStateInstanceEmailRule(Company company, StateInstanceEmailRule rule,
                                                                  Set<String> emails, Set<Integer> userKeys) {
        // If this lookup fails, the set stays empty and nobody is filtered out, so every listed
        // user is notified.
        Set<Integer> finishedUserKeys;
        try {
            finishedUserKeys = taskFlowIF.getFinishedApprovalUserKeys(company.getCompanyKey(),
                    rule.getStateInstanceKey(), rule.getObjKey(), rule.getUdaSet());
        } catch (Exception e) {
            log.error("fail to load users who finished approval, send to all recipients, stateInstanceKey={}", rule.getStateInstanceKey(), e);
            finishedUserKeys = Collections.emptySet();
        }
        // Blank tokens are skipped, e.g. "a,,b". An id that fails to resolve drops only that
        // recipient.
        for (String userId : rule.getEmailToUserId().split(",")) {
            if (!userId.trim().isEmpty()) {
                try {
                    UserBrief u = userIF.getUserBrief(company.getCompanyKey(), userId);
                    // Users who finished approval get no email and are also left out of userKeys,
                    // so push notifications skip them too.
                    if (finishedUserKeys.contains(u.getUserKey())) {
                        log.info("skip state instance notification for user who finished approval, userId={}, stateInstanceKey={}", userId, rule.getStateInstanceKey());
                        continue;
                    }
                    if (u.getEmail() != null && !u.getEmail().trim().isEmpty()) {
                        emails.add(u.getEmail());
                    }
                    // Collected even without a usable email, because userKeys also feeds push
                    // notifications.
                    userKeys.add(u.getUserKey());
                } catch (Exception e) {
                    log.warn("skip state instance notification recipient, fail to resolve user, userId={}, stateInstanceKey={}", userId, rule.getStateInstanceKey(), e);
                }
            }
        }
        // These extra addresses are not checked against finishedUserKeys. Both sets are only added
        // to, never cleared.
        emails.addAll(notificationTargetIF.computeEmailList(company, rule.getPushNotificationKeys(),
                rule.getExtraEmailTo()));
    }

    @Override
    public void emailStateInstanceNotification(Company company, StateInstanceEmailRule rule) throws ServerException {
        // Every failure ends in the log, so this method never actually throws ServerException.
        try {
            User user = userIF.getUserByUserKey(company, rule.getExecutedBy());
            int objType = objIF.getObjType(company.getCompanyKey(), rule.getProjObjKey());
            // 21: work sheet, 1: project
            Project root = objType == 21 ? workSheetIF.getWorkSheet(company, rule.getProjObjKey())
                    : (objType == 1 ? projectIF.getProject(company, rule.getProjObjKey()) : null);
            StateInstance stateInstance =
                    taskFlowIF.loadStateInstance(company.getCompanyKey(), rule.getStateInstanceKey());

            Set<String> emails = new HashSet<>();
            Set<Integer> userKeys = new HashSet<>();
            getNotificationTargetsFromStateInstanceEmailRule(company, rule, emails, userKeys);
            String emailToList = String.join(",", emails);

            log.info("send state instance notification to emailToList: {}", emailToList);

            // The executor's email is blanked while the send calls run, so the callees see an
            // empty address for them. It is restored in finally, so the shared User keeps its
            // address even if sending throws.
            String userEmail = user.getEmail();
            user.setEmail("");
            try {
                // Always empty here; the callees receive no custom body text.
                String emailContents = "";
                if (rule.getUdaSet() == 103) {
                    if (root != null) {
                        if (root instanceof WorkSheet) {
                            if (rule.isEmailEnabled()) {
                                emailToWorkSheetIssueflowChange(user, company,
                                        rule.getObjKey(), stateInstance, emailToList, rule.getSubject(), emailContents);
                            }
                        } else {
                            if (rule.isEmailEnabled()) {
                                emailToIssueflowChange(user, company,
                                        rule.getObjKey(), stateInstance, emailToList, rule.getSubject(), emailContents);
                            }
                        }
                    } else {
                        if (rule.isEmailEnabled()) {
                            emailToIssueflowChange(user, company,
                                    rule.getObjKey(), stateInstance, emailToList, rule.getSubject(), emailContents);
                        }
                    }
                    // Push notifications depend only on their own flag, not on isEmailEnabled.
                    if (rule.isPushNotificationEnabled()) {
                        //send push notification
                        issuePushNotificationIF.sendIssueStateInstancePushNotification(company, user, rule, root, userKeys);
                    }
                } else if (rule.getUdaSet() != 104) { //Task
                    emailToTaskflowChange(user, company, root.getProjBase(), rule.getObjKey(), stateInstance, emailToList,
                            rule.getSubject(), emailContents, 3, rule.getUdaSet(), null, "", true);
                }
            } catch (Exception e) {
                log.error("fail to send state instance notification", e);
            } finally {
                user.setEmail(userEmail);
            }
        } catch (Exception e) {
            log.error("fail to emailStateInstanceNotification", e);
        }
    }

    @Override
    public void handoverMsgMail(WebContext cont, FormSetting fs, User user, Company company,
                                int type, Map<Integer, List<HandoverItem>> handoverData, int fromUserKey) {
        List<String> keyAndNameData = CtuUtil.makeTokens(fs.getValue("handoverItemKeyAndName"), ",");
        Map<Integer, String> usrNameMap = new HashMap<>();
        for (String item : keyAndNameData) {
            // Tokens look like "key-name" and are split at the first '-', so "12-Amy-Lee" maps 12
            // to "Amy-Lee". A token without a leading integer and a '-' throws before the try
            // below.
            int userKey = Integer.parseInt(item.substring(0,item.indexOf("-")));
            String name = item.substring(item.indexOf("-")+1);
            usrNameMap.put(userKey, name);
        }
        // Mail goes out only when the flag is exactly "Y". A missing flag counts as "N".
        String notify = fs.getValue("notification_flag", "N");
        if (notify.equals("Y")) {
            try {
                String emailTo = fs.getValue("mail_to", "");
                String extraEmailTo = fs.getValue("extra_email_list", "");
                String emailSubject = fs.getValue("email_subject", "");
                String emailContents = fs.getValue("email_contents", "");
                String hiddenExtraEmailTo = fs.getValue("hidden_extra_email_list", "");
                extraEmailTo = expandEmailTo(extraEmailTo, hiddenExtraEmailTo, company, user, 0);

                emailHandoverOwner(company, user, handoverData, fromUserKey, type,
                        emailTo, emailSubject, emailContents, extraEmailTo, usrNameMap, TMWMUtil.getLanguage(cont));
            } catch(Exception e){
                // Send failures are logged only; the handover itself is not affected.
                log.warn("fail to send email notification for Batch Change Owner : ", e);
            }
        }
    }

    protected void emailToActionFlowChange(User user, Company company,
                                           int actionObjKey, StateInstance stateInstance,
                                           String emailToList,
                                           String emailSubject, String emailContents)
            throws ServerException {
        HttpLanguage language = company.getHttpLanguage();
        CtuResourceBundle rb = company.getResourceBundle();
        // Chinese text takes no spaces between words, so labels are joined with "" for Taiwan and
        // China and with " " otherwise.
        String space = (language.isTaiwan() || language.isChina()) ? "" : " ";

        Action action = marsIF.getAction(actionObjKey);
        Project project = null;
        if (action.isInProject()) {
            project = projectIF.getProject(company, action.getRootObjKey());
        }
        // The caller's emailSubject and emailContents are overwritten here, so the values passed
        // in are never used.
        emailSubject = rb.getString("wm.label.mars_action") + space + rb.getString("wm.label.mars.action.flow.change.email") + ":" + space +
                action.getSummary() +
                space + rb.getString("wm.label.email_do_now") + ":" + space + "[" + action.getStateName() + "]";

        emailContents =
                action.getSummary() + space + rb.getString("wm.label.now_state_is") + space + action.getStateName()
                + space + rb.getString("wm.label.please_consult_page_info_detail")
                + rb.getString("wm.label.click_link") + space + rb.getString("wm.label.mars_action") + space + rb.getString("wm.label.page");
        Issue issue = marsIF.getIssue(action.getIssueObjKey());
        // Only the send is guarded. Failures loading the action, project or issue propagate to the
        // caller.
        try {
            emailMarsActionNotifier(company, user, issue, action, project, "", "",
                    emailSubject, emailContents, emailToList);
        } catch (Exception e) {
            log.warn("send Action Flow Change Email Notifier failed! ", e);
        }
    }

    @Override
    public Context createBasicWebMacroContext(Company company) throws InvalidLicenseServerException {
        // Each call builds a new context with a new FormSetting. Callers may replace entries such
        // as the resource bundle afterwards.
        Context cont = _wm.getContext();
        LicenseKey _licenseKey = licenseIF.getLicenseKey(company);
        HttpLanguage language = company.getHttpLanguage();
        Domain domain = domainIF.getDomainByDomainID(company.getDomainId());
        String http = computeHttpUrl(domain);
        String basHttps = computeBasHttpsUrl(domain);
        String https = computeHttpsUrl(domain);
        cont.put("HTTP", http);
        cont.put("HTTPS", https);
        cont.put("BasHTTPS", basHttps);
        TMWMUtil.setCHTTP(cont, https);
        cont.put("Application", _app);
        cont.put("AppConstants", _appConstants);
        cont.put("File", fileUtil);
        cont.put("AppUtil", _appUtil);
        cont.put("WMHelper", wmHelper);
        cont.put("LicenseKey", _licenseKey);
        TMWMUtil.setAppRoles(cont, _app.getAppRoles());
        TMWMUtil.setDomain(cont, domain);
        TMWMUtil.setCompany(cont, company);
        TMWMUtil.setLanguage(cont, language);
        TMWMUtil.setResourceBundle(cont, company.getResourceBundle());
        TMWMUtil.setFormSetting(cont, new FormSetting());
        return cont;
    }

    @Override
    public String computeEmailSubject(String emailSubject, String defaultSubject) {
        try {
            // Produces an RFC 2047 encoded word, so non-ASCII subjects survive in the mail header,
            // e.g. "Hi" becomes "=?UTF-8?B?SGk=?=".
            return MimeUtility.encodeWord(emailSubject, "UTF-8", "B");
        } catch (UnsupportedEncodingException e) {
            //ignore
        }
        // Used only when the UTF-8 encoding is rejected.
        return defaultSubject;
    }

    @Override
    public void sendEmail(String emailFrom, String emailFromUserName, String emailTo, String cc, String bcc, String subject, String mailBody,
                          CtuResourceBundle rb) throws ServerException {
        // Returns without error when to, cc and bcc are all null or empty.
        if ((emailTo == null || emailTo.isEmpty()) && (cc == null || cc.isEmpty()) && (bcc == null || bcc.isEmpty())) {
            return;
        }
        if (log.isDebugEnabled()) {
            log.debug(String.format("to send email to %s from %s with subject %s", emailTo, _app.getSystemEmailID(), subject));
            log.debug("message body " + mailBody);
        }
        // A null or blank sender falls back to the system address.
        if (emailFrom == null || emailFrom.trim().length() == 0) {
            emailFrom = _app.getSystemEmailID();
        }
        mailBody = prepareHTMLMailMessage(mailBody, rb, emailFrom);
        MailRecipientInfo receiverInfo = new MailRecipientInfo(emailTo, cc, bcc);
        mailDebugLog(receiverInfo, "email notification", emailFrom, subject, mailBody);

        try {
            // Subject and body go through toHTMLAscii after the body has been wrapped by
            // prepareHTMLMailMessage.
            Mailer.sendHtmlMail(emailFrom, emailFromUserName, receiverInfo, StringUtil.toHTMLAscii(subject), StringUtil.toHTMLAscii(mailBody));
        } catch (Exception e) {
            log.warn("Notifier failed to send email!", e);
            throw new ServerException(e);
        }
    }

    /**
     * Unlike the overload above, this one skips HTML preparation and the toHTMLAscii conversion,
     * and it never throws.
     */
    @Override
    public void sendEmail(String emailFrom, String emailFromUserName, String emailTo, String subject, String mailBody)
    {
        try {
            MailRecipientInfo receiverInfo = new MailRecipientInfo(emailTo, "", "");
            Mailer.sendHtmlMail(emailFrom, emailFromUserName, receiverInfo, subject, mailBody);
        } catch (Exception e) {
            log.warn("Notifier failed to send email!", e);
        }
    }

    @Override
    public void sendProjDailyReportEmailNotification(FormSetting fs, Company company, User user,
                                                     DailyReport dailyReport) throws ServerException {
        // Only "Y" sends. A null report returns before any lookup.
        if (!fs.getValue("notification_flag").equals("Y") || dailyReport == null) {
            return;
        }

        int projObjKey = dailyReport.getRootObjKey();

        // The sender's own active address is always included; the set removes duplicates across
        // all sources.
        Set<String> emailList = new HashSet<>();
        if (user.hasActiveEmail()) {
            emailList.add(user.getActiveEmail());
        }

        List<String> mailToFlags = CtuUtil.makeTokens(fs.getValue("mail_to"));
        // Flags "i" and "c" both add the report's creator; "7" adds every team member who can
        // manage the project.
        if (mailToFlags.contains("i") || mailToFlags.contains("c")) {
            User createdBy = userIF.getUserByUserKey(company, dailyReport.getCreatedBy());
            if (createdBy != null && createdBy.hasActiveEmail()) {
                emailList.add(createdBy.getActiveEmail());
            }
        }
        if (mailToFlags.contains("7")) {
            ProjTeam team = projectIF.getProjTeam(company, projObjKey);
            for (User u : team.getCanManageMembers()) {
                if (u.hasActiveEmail()) {
                    emailList.add(u.getActiveEmail());
                }
            }
        }

        String extraEmailTo = fs.getValue("extra_email_list");
        String hiddenExtraEmailTo = fs.getValue("hidden_extra_email_list");
        List<String> extraMailList = CtuUtil.makeTokens(expandEmailTo(extraEmailTo, hiddenExtraEmailTo, company, user, 0), ",");

        emailList.addAll(extraMailList);

        // No recipients is a normal outcome, not an error.
        if (emailList.isEmpty()) {
            // 找不到收件者時不必報錯，直接結束
            return;
        }

        CtuResourceBundle rb = user.getResourceBundle();

        ProjectBase projBase = projectIF.getProjectBase(company.getCompanyKey(), projObjKey);

        Context cont = createBasicWebMacroContext(company);
        TMWMUtil.setUser(cont, user);
        // Replaces the company bundle set by createBasicWebMacroContext, so the template renders
        // in the sender's language.
        TMWMUtil.setResourceBundle(cont, rb);
        cont.put("projBase", projBase);
        cont.put("dailyReport", dailyReport);

        DailyReportContractor contractor = dailyReportIF.getDailyReportContractor(company, projObjKey,
                dailyReport.getOrgObjKey(), true).get();
        cont.put("contractor", contractor);

        CtuDate now = new CtuDate();
        now.setToToday();
        // The default subject fills {0} with today's date, e.g. a label "Daily report {0}" gives
        // "Daily report " followed by the date.
        String subject = fs.getValue("subject", MessageFormat.format(rb.getString("wm.label.daily_report_email_notification"), now.toString()));
        // The template sees the plain subject; only the header copy is encoded below.
        cont.put("emailSubject", subject);
        cont.put("emailContents", fs.getValue("email_contents"));

        String emailTo = CtuUtil.joinTokens(emailList, ",");
        subject = computeEmailSubject(subject, "Daily Report Notification");
        String mailBody = writeTemplateToString("mail/daily_report.wm", cont);
        // The mail comes from the user's own address; when that is blank, sendEmail falls back to
        // the system address.
        sendEmail(user.getActiveEmail(), user.getUserName(), emailTo, null, null, subject, mailBody, rb);
    }


    // removes the tasks whose check state was not selected by the user
    private void filterTasksByUserDefineCondition(List<TaskStatistics> tasks, boolean ordinary,
            boolean late, boolean delay, boolean complete, boolean future) {
        Iterator<TaskStatistics> it = tasks.iterator();
        while(it.hasNext()) {
            TaskStatistics task=it.next();
            int state = task.getState();
            if ((!ordinary && state == 4) ||
                (!late && state == 3) ||
                (!delay && state == 2) ||
                (!complete && (state == 0 || state == 5)) ||
                (!future && state == 1)
            ) {
                // Removing through the iterator avoids a ConcurrentModificationException during
                // the loop.
                it.remove();
            }
        }
    }
}
