package com.fenmetia.tm.server;
import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.Mailer;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.StringUtil;
import com.fenmetia.framework.license.LicenseKey;
import com.fenmetia.framework.servlet.CtuWMUtil;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.HttpLanguage;
import com.fenmetia.framework.servlet.VirtualSession;
import com.fenmetia.tm.app.AppConstants;
import com.fenmetia.tm.app.AppUtil;
import com.fenmetia.tm.app.Application;
import com.fenmetia.tm.data.Action;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Domain;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.IssueStateDef;
import com.fenmetia.tm.data.MarsNotification;
import com.fenmetia.tm.data.MarsUdaDef;
import com.fenmetia.tm.data.mail.MailRecipientInfo;
import com.fenmetia.tm.servlet.TMWMUtil;
import com.fenmetia.tm.util.WebMacroHelper;
import jakarta.mail.Session;
import jakarta.mail.internet.MimeMessage;
import java.text.ParseException;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import org.apache.commons.lang3.ArrayUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.webmacro.Context;
import org.webmacro.WebMacro;

@Service
public class NotifierIFImpl implements NotifierIF
{

    private static final Logger log = LoggerFactory.getLogger(NotifierIFImpl.class);

    private AppConstants _appConstants = AppConstants.getInstance();

    @Autowired
    private Application _app;

    @Autowired
    private DomainIF domainIF = null;

    @Autowired
    private LicenseIF licenseIF;

    private AppUtil _appUtil = AppUtil.getInstance();

    /**
     * The WebMacroHelper is created here for the email template writter
     */
    private final WebMacroHelper         wmHelper             = new WebMacroHelper();

    @Autowired
    private MarsIF marsIF;

    @Autowired
    private UdaIF udaIF;

    @Autowired
    private VirtualSession session;

    private WebMacro _wm = CtuWMUtil.createWm();


    /**
     * Builds the condition text for an issue notice: a due-date sentence, then optional "actual
     * finish date is blank" and status clauses, each later clause prefixed with "<br>". It returns
     * an empty string when no part applies.
     */
    private String processNoticeDesc(Map<String, String> notificationCond, CtuDate today, CtuResourceBundle rb, Issue issue,MarsNotification notification,Company company)
            throws ServerException
    {

        Locale locale = rb.getLocale();
        boolean isUS = false;
        // Locale.ROOT has the language tag "und", so isUS is true only when the bundle carries no
        // language at all.
        if(locale.toLanguageTag().equals("und")){
            isUS = true;
        }
        StringBuilder msg = new StringBuilder();
        String udaDateVal =  notificationCond.get("udaDateVal");
        String statusKeyCond = notificationCond.get("statusKeyCond");
        // This key must be present and numeric, or parseInt throws NumberFormatException.
        int udaRefNoDateCond = Integer.parseInt(notificationCond.get("udaRefNoDateCond"));
        // An empty date value becomes 0. The due-date sentence is appended only when the resulting
        // CtuDate is not empty.
        int intUdaValue = (udaDateVal.equals("")) ? 0: Integer.parseInt(udaDateVal);
        CtuDate ctuDateUdaValue = new CtuDate(intUdaValue);
        if (!ctuDateUdaValue.isEmpty())
        {

            // Keys listed in ORDERED_MARS_ISSUE_BIAS are built-in fields whose labels come from
            // the resource bundle. Any other key is loaded as a UDA definition of the issue's
            // type.
            boolean isMarsIssueBiaRefNo = ArrayUtils.contains(AppConstants.ORDERED_MARS_ISSUE_BIAS, udaRefNoDateCond);
            String udaRefNoDateCondName = "";
            if (isMarsIssueBiaRefNo)
            {
                udaRefNoDateCondName = rb.getString("wm.label.mars.bia_" + udaRefNoDateCond);
            }
            else
            {
                // get uda definition
                MarsUdaDef udaDef = udaIF.loadMarsUdaDef(company, issue.getIssueTypeKey(), udaRefNoDateCond);
                udaRefNoDateCondName = udaDef.getName();
            }
            String udaDateDesc = "";
            // This is computed before the branch. Only the future and expire formats use it; the
            // equal format takes just two arguments.
            int dayBetween = today.daysBetween(ctuDateUdaValue);
            if (today.isOlder(ctuDateUdaValue))
            {
                // furture , put days
                if(isUS){

                    udaDateDesc = String.format(rb.getString("wm.label.mail_mars_issue_duedate_notice_desc_future"), udaRefNoDateCondName, issue.getSummary(), dayBetween);

                }else{

                    udaDateDesc = String.format(rb.getString("wm.label.mail_mars_issue_duedate_notice_desc_future"), issue.getSummary(),udaRefNoDateCondName, dayBetween);

                }

            }
            else if (today.isEqual(ctuDateUdaValue))
            {
                // today
                if(isUS){

                    udaDateDesc = String.format(rb.getString("wm.label.mail_mars_issue_duedate_notice_desc_equal"), udaRefNoDateCondName, issue.getSummary());

                }else{

                    udaDateDesc = String.format(rb.getString("wm.label.mail_mars_issue_duedate_notice_desc_equal"),issue.getSummary(), udaRefNoDateCondName);

                }


            }
            else
            {
                // expire , put days

                if(isUS){

                    udaDateDesc = String.format(rb.getString("wm.label.mail_mars_issue_duedate_notice_desc_expire"), udaRefNoDateCondName, issue.getSummary(), dayBetween);

                }else{

                    udaDateDesc = String.format(rb.getString("wm.label.mail_mars_issue_duedate_notice_desc_expire"), issue.getSummary(),udaRefNoDateCondName, dayBetween);

                }

            }
            msg.append(udaDateDesc);
        }


        // Only the exact value "Y" adds the blank actual-finish-date clause.
        if(notification.getActualFinishDateEmptyCond().equals("Y")){
            String actualFinishDateDesc = String.format("%s%s %s %s %s","<br>",rb.getString("wm.label.trigger.and"),rb.getString("wm.label.mars.bia_6012"),
                    rb.getString("wm.label.trigger.equals"),rb.getString("wm.label.trigger.blank_data"));
            msg.append(actualFinishDateDesc);
        }

        // The value is a comma-separated list of state keys. Each entry must parse as an int. Keys
        // with no matching state are skipped, and matches appear in the order the condition lists
        // them.
        if(!statusKeyCond.equals("")){
            List stateList = marsIF.getIssueStates(issue.getIssueTypeKey());
            String[] statusKeyCondArr = statusKeyCond.split(",");
            String statusKeyDesc = "";
            boolean firstLoop = true;
            for (String sk : statusKeyCondArr) {
                for (Object o : stateList) {
                    IssueStateDef state = (IssueStateDef) o;
                    int stateKey = state.getStateKey();
                    String stateName = state.getStateName();
                    if (Integer.parseInt(sk) == stateKey) {
                        // The "and status equals" prefix is written once, before the first match.
                        // Later matches are joined with ", ". For example, "3,5" matching states
                        // Open and Closed gives "<br>and Status equals Open, Closed".
                        if (firstLoop) {
                            statusKeyDesc = String.format("%s%s %s %s ", "<br>", rb.getString("wm.label.trigger.and"), rb.getString("wm.label.mars.status"), rb.getString("wm.label.trigger.equals"));
                            firstLoop = false;
                        } else {
                            statusKeyDesc += ", ";
                        }
                        statusKeyDesc += stateName;
                    }
                }
            }
            msg.append(statusKeyDesc);
        }



        return  msg.toString();
    }
    /**
     * Builds the calendar-event body for an issue notice. The condition text goes into the event
     * description, followed by a link to the issue.
     */
    @Override
    public String computeIssuesEmailNotifyBody(Company company, Issue issue, MarsNotification marsNotification, String noticeCondDesc, CtuResourceBundle rb)
            throws ServerException {
        String protocol = null;
        String portNmum = null;
        HttpLanguage language = company.getHttpLanguage();
        if (_app.isHTTPSEnabled()) {
            protocol = "https://";
            portNmum = _app.getHttpsPortPath();
        } else {
            protocol = "http://";
            portNmum = _app.getHttpPortPath();
        }
        int projObjKey = issue.getRootObjKey();
        String marsURL = null;
        // A root object key of 0 means the issue is outside any project, so the link points to the
        // checkout detail page with pkey=0. Otherwise it points to the project issue view.
        if(projObjKey == 0){
            marsURL = protocol + _app.getCommonServerName() + portNmum + "/" + company.getDomainId() + "/mars_checkout_issue_detail?pkey=" + projObjKey + "&objKey=" + issue.getIssueObjKey();
        }else{
            marsURL = protocol + _app.getCommonServerName() + portNmum + "/" + company.getDomainId() + "/p_view_mars_issue?objKey=" + issue.getIssueObjKey();
        }

        Context cont = _wm.getContext();

        cont.put("RB", rb);
        cont.put("Language", company.getHttpLanguage());
        cont.put("summary", issue.getSummary());
        cont.put("userName", issue.getOwnerName());
        cont.put("marsOutlookMailFlag",true);


        String outlookSummary_issueType = String.format("%s:%s\n", rb.getString("wm.label.mars_issue_issue_type"), issue.getIssueType());
        String outlookSummary_issue = String.format("%s:%s\n", rb.getString("menu.mars_issue"), issue.getSummary());
        String outlookSummary_state = String.format("%s:%s\n", rb.getString("wm.label.states"), issue.getStateName() + "(" + rb.getString("wm.label.mail_mars_issue_duedate_notice_not_finished") + ")");
        String outlookSummary_owner = String.format("%s:%s\n", rb.getString("wm.label.mars_issue_owner"), issue.getOwnerName());
        String outlookSummary_planStart = String.format("%s:%s\n", rb.getString("wm.label.planned_start_date"), (FormSetting.formatDateTime(issue.getPlanStart(), language.getLocale(), company.getTimeZone())));
        String outlookSummary_planFinish = String.format("%s:%s\n", rb.getString("wm.label.planned_finish_date"), (FormSetting.formatDateTime(issue.getPlanFinish(), language.getLocale(), company.getTimeZone())));
        String outlookSummary_message = String.format("%s%s(%s)%s\n", rb.getString("wm.label.mail_mars_issue_duedate_notice_please"), rb.getString("wm.label.mars_issue_owner"), issue.getOwnerName(), rb.getString("wm.label.mail_mars_issue_duedate_notice_startwork"));


        // The project-name line and isProjIssueFlag are set only for issues that belong to a
        // project.
        if(projObjKey !=0 ){
            String outlookSummary_projName = String.format("%s:%s\n", rb.getString("wm.label.project_name"), issue.getProjName());
            cont.put("outlookSummary_projName",outlookSummary_projName);
            cont.put("isProjIssueFlag",true);

        }

        cont.put("outlookSummary_issueType",outlookSummary_issueType);
        cont.put("outlookSummary_issue",outlookSummary_issue);
        cont.put("outlookSummary_state",outlookSummary_state);
        cont.put("outlookSummary_owner",outlookSummary_owner);
        cont.put("outlookSummary_planStart",outlookSummary_planStart);
        cont.put("outlookSummary_planFinish",outlookSummary_planFinish);
        cont.put("outlookSummary_message",outlookSummary_message);
        StringBuilder outlookDescription = new StringBuilder();
        // The event description is plain text. Each "<br>" from the condition text becomes a
        // newline plus four spaces, which matches the indent placed before the URL.
        noticeCondDesc = noticeCondDesc.replace("<br>","\n    ");

        outlookDescription.append(noticeCondDesc);
        outlookDescription.append("\n");
        outlookDescription.append("\n");
        outlookDescription.append("    ");
        outlookDescription.append(marsURL);

        cont.put("outlookDescription",outlookDescription.toString());
        // The same template serves issues and actions. marsOutlookMailFlag and
        // actionOutlookMailFlag tell them apart.
        String body = writeTemplateToString("mail/trigger_assigned_notice_outlook.wm", cont);
        return body;
    }

    /**
     * Action variant of the calendar-event body. Its description holds only the link to the
     * action.
     */
    @Override
    public String computeActionsEmailNotifyBody(Company company, Action action, MarsNotification marsNotification,  CtuResourceBundle rb)
            throws ServerException {
        String protocol = null;
        String portNmum = null;
        if (_app.isHTTPSEnabled()) {
            protocol = "https://";
            portNmum = _app.getHttpsPortPath();
        } else {
            protocol = "http://";
            portNmum = _app.getHttpPortPath();
        }
        int projObjKey = action.getRootObjKey();
        String marsURL = null;
        if(projObjKey == 0){
            // Actions outside a project link to the action page. Project actions open the issue
            // view with selectedTab=2 and the action preselected.
            marsURL = protocol + _app.getCommonServerName() + portNmum + "/" + company.getDomainId() + "/mars_issue_action?objKey=" + action.getIssueObjKey() + "&actionObjKey=" + action.getActionObjKey();
        }else{
            marsURL = protocol + _app.getCommonServerName() + portNmum + "/" + company.getDomainId() + "/p_view_mars_issue?objKey=" + action.getIssueObjKey() + "&selectedTab=2&actionObjKey=" + action.getActionObjKey();
        }


        Context cont = _wm.getContext();

        cont.put("RB", rb);
        cont.put("Language", company.getHttpLanguage());
        cont.put("summary", action.getSummary());
        cont.put("userName", action.getOwnerName());
        cont.put("actionOutlookMailFlag",true);



        String outlookSummary_action = String.format("%s:%s\n", rb.getString("menu.mars_issue_action"), action.getSummary());
        String state = null;
        if(action.isCloseState() || action.isFinishState() || action.isTerminateState()){
            state = rb.getString("wm.label.mail_mars_issue_duedate_notice_not_finished");
        }else{
            // For an open action, the state shown is the parent issue's state name, which costs an
            // extra issue lookup.
            state = marsIF.getIssue(action.getIssueObjKey()).getStateName();
        }
        String outlookSummary_state = String.format("%s:%s\n", rb.getString("wm.label.states"), state);
        String outlookSummary_owner = String.format("%s:%s\n", rb.getString("wm.label.mars_issue_owner"), action.getOwnerName());
        String outlookSummary_planStart = String.format("%s:%s\n", rb.getString("wm.label.planned_start_date"), action.getPlanStart().toString());
        String outlookSummary_planFinish = String.format("%s:%s\n", rb.getString("wm.label.planned_finish_date"), action.getPlanFinish().toString());
        String outlookSummary_message = String.format("%s%s(%s)%s\n", rb.getString("wm.label.mail_mars_issue_duedate_notice_please"), rb.getString("wm.label.mars_issue_owner"), action.getOwnerName(), rb.getString("wm.label.mail_mars_issue_duedate_notice_startwork"));

        if(projObjKey !=0 ){
            // The issue is loaded again here to read its project name.
            String outlookSummary_projName = String.format("%s:%s\n", rb.getString("wm.label.project_name"), marsIF.getIssue(action.getIssueObjKey()).getProjName());
            cont.put("outlookSummary_projName",outlookSummary_projName);
            cont.put("isProjIssueFlag",true);

        }

        cont.put("outlookSummary_action",outlookSummary_action);
        cont.put("outlookSummary_state",outlookSummary_state);
        cont.put("outlookSummary_owner",outlookSummary_owner);
        cont.put("outlookSummary_planStart",outlookSummary_planStart);
        cont.put("outlookSummary_planFinish",outlookSummary_planFinish);
        cont.put("outlookSummary_message",outlookSummary_message);
        StringBuilder outlookDescription = new StringBuilder();
        outlookDescription.append(marsURL);

        cont.put("outlookDescription",outlookDescription.toString());
        String body = writeTemplateToString("mail/trigger_assigned_notice_outlook.wm", cont);
        return body;
    }


    /**
     * Sends a due-date notice for one action, either as a calendar event or as HTML mail. It
     * returns false, sending nothing, when the issue, action, plan finish or recipient list is
     * missing, or when the action is closed. A failed calendar send is only logged and still
     * returns true. A failed HTML send throws ServerException.
     */
    @Override
    public boolean emailMarsActionDueDateNotification(Company company,
                                                      Issue parentIssue, Action action, String emailToList,MarsNotification marsNotification)
            throws ServerException, ParseException
    {
        CtuResourceBundle rb = company.getResourceBundle();
        if (parentIssue == null || action == null || action.getPlanFinish() == null
                || action.isCloseState() ||
                emailToList == null || emailToList.length() == 0)
        {

            return false;
        }

        // Today is taken in the company's time zone, so the future, today and expired checks
        // follow the company's calendar day.
        CtuDate today = new CtuDate();
        today.setToToday(company.getTimeZone());

        String subject = marsNotification.getSubject();
        // A null or empty configured subject falls back to the localized title containing the
        // action summary.
        if(subject == null || subject.length() == 0){
            subject = String.format(rb.getString("wm.label.mail_mars_action_duedate_notice_title"), action.getSummary());
        }

        String noticeDesc = "";
        // Any failure while building the description is swallowed, and the mail goes out with an
        // empty description.
        try
        {
            CtuDate planFinish = new CtuDate(action.getPlanFinish());
            if (planFinish != null && !planFinish.isEmpty())
            {
                int dayBetween = today.daysBetween(planFinish);
                if (today.isOlder(planFinish))
                {
                    // furture , put days
                    noticeDesc = String.format(rb.getString("wm.label.mail_mars_action_duedate_notice_desc_future"), parentIssue.getSummary(), action.getSummary(), dayBetween);
                }
                else if (today.isEqual(planFinish))
                {
                    // today
                    noticeDesc = String.format(rb.getString("wm.label.mail_mars_action_duedate_notice_desc_equal"), parentIssue.getSummary(), action.getSummary());
                }
                else
                {
                    // expire , put days
                    noticeDesc = String.format(rb.getString("wm.label.mail_mars_action_duedate_notice_desc_expire"), parentIssue.getSummary(), action.getSummary(), dayBetween);

                }
            }
        }
        catch (Exception ignore)
        {
            // the notice description stays empty when it can't be built
        }
        MailRecipientInfo receiverInfo = new MailRecipientInfo(null, null, emailToList);

        if (marsNotification.isSentAsOutlookEvent() && action.getPlanFinish() != null) {
            String description = computeActionsEmailNotifyBody(company, action, marsNotification, rb);
            String mailSubject = String.format("[%s]%s:%s",rb.getString("menu.mars_issue_action"), rb.getString("wm.label.mars.notification_rule_duedate"), action.getSummary());

            log.debug("email mars action duedate notification as outlook calender, to => " + receiverInfo.getAppendedTo() + " ; cc => " + receiverInfo.getAppendedCc()
                    + " ; bcc => " + receiverInfo.getAppendedBcc() + " ; from =>" + _app.getSystemEmailID()
                    + " with subject => " + mailSubject);

            log.debug("mail message body => " + description);

        try {

            // This writes the SMTP host into the JVM-wide system properties, so every other reader
            // in the process sees the same value.
            Properties props = System.getProperties();
            props.put("mail.smtp.host", _app.getSMTPHost());
            Session session = Mailer.getSession();

            // create a message
            MimeMessage mimeMessage = (MimeMessage) Mailer.prepareHeader(session, _app.getSystemEmailID(), "", receiverInfo, mailSubject);
            // The calendar content type with method=REQUEST makes mail clients show the message as
            // a meeting request.
            mimeMessage.addHeader("Content-Type",
                    "text/calendar; method=REQUEST; charset=\"UTF-8\"");
            Mailer.sendMarsOutlookNotification(mimeMessage, _app.getSystemEmailID(), action.getPlanFinish(), description, mailSubject, company.getTimeZone());
        } catch (Exception me) {
            log.warn("send mars action duedate notification as outlook calender event failed! ", me);
        }

    } else {


            if (action.getPlanFinish() == null) {
                log.debug("action has empty planfinish, althought marsNotification.isSentAsOutlookEvent() is true, system will sent normal html mail!");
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
            cont.put("parentIssue", parentIssue);
            cont.put("action", action);
            cont.put("noticeTitle", subject);
            cont.put("noticeDesc", noticeDesc);
            cont.put("actionPlanStart", FormSetting.formatDateTime(action.getPlanStart(), language.getLocale(),
                    company.getTimeZone()));

            cont.put("actionPlanFinish", FormSetting.formatDateTime(action.getPlanFinish(), language.getLocale(), company.getTimeZone()));


            TMWMUtil.setCompany(cont, company);
            TMWMUtil.setLanguage(cont, language);
            TMWMUtil.setResourceBundle(cont, rb);

            // A FormSetting is added only if the context does not already hold one under "FS".
            if (!cont.containsKey("FS"))
            {
                TMWMUtil.setFormSetting(cont, new FormSetting<>());
            }

            subject = computeEmailSubject(subject, "Mars Action DueDate Notification");
            String message = writeTemplateToString("mail/mars_action_duedate_notice.wm", cont);
            message = prepareHTMLMailMessage(message, rb, _app.getSystemEmailID());

            mailDebugLog(receiverInfo, "email mars action duedate notification", _app.getSystemEmailID(), subject, message);
            try
            {
                // Subject and body are both passed through toHTMLAscii before sending.
                Mailer.sendHtmlMail(_app.getSystemEmailID(), "", receiverInfo, StringUtil.toHTMLAscii(subject),
                        StringUtil.toHTMLAscii(message));
            }
            catch (Exception e)
            {
                log.warn("Notifier failed to email mars action duedate notification", e);
                // Only the message is passed on; the original exception appears in the log above.
                throw new ServerException("Notifier failed to email mars action duedate notification");
            }

        }
        return true;
    }

}
