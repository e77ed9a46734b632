package com.fenmetia.tm.server;
import com.fenmetia.framework.common.CtuDate;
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
import com.fenmetia.tm.data.Alarm;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Domain;
import com.fenmetia.tm.data.Event;
import com.fenmetia.tm.data.EventInstance;
import com.fenmetia.tm.data.MarsReport;
import com.fenmetia.tm.data.MeetingAttendeeV2;
import com.fenmetia.tm.data.MeetingInstanceV2;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.UserProjRole;
import com.fenmetia.tm.data.dao.MeetingDaoIF;
import com.fenmetia.tm.data.mail.MailRecipientInfo;
import com.fenmetia.tm.servlet.TMWMUtil;
import com.fenmetia.tm.util.WebMacroHelper;
import java.io.File;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.stream.Collectors;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.webmacro.Context;
import org.webmacro.WebMacro;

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
    private EventIF eventIF = null;

    @Autowired
    private LicenseIF licenseIF;

    private AppUtil _appUtil = AppUtil.getInstance();

    private final WebMacroHelper wmHelper = new WebMacroHelper();

    @Autowired
    private ProjectIF projectIF;

    @Autowired
    private UserIF userIF;

    @Autowired
    private PushNotificationIF pushNotificationIF;

    @Autowired
    private NotificationTargetIF notificationTargetIF;

    @Autowired
    private IssueTimeSheetIF issueTimeSheetIF;

    @Autowired
    private MeetingDaoIF meetingDao;

    private WebMacro _wm = CtuWMUtil.createWm();

    /**
     * Mails a report to its recipient list. When the list is empty it logs and returns without
     * sending. Types 5 and 8 try to attach an Excel export; other types send the summary message
     * only.
     */
    protected void emailMarsReport(Company company, MarsReport report, Alarm alarm) throws ServerException {
        Context cont = _wm.getContext();

        Domain domain = domainIF.getDomainByDomainID(company.getDomainId());
        FormSetting fs = new FormSetting();

        User user = userIF.getUserByUserKey(company, report.getUserKey());
        // The report's user is the sender and the context user. Without them nothing can be sent,
        // so this fails instead of skipping.
        if (user == null) {
            throw new ServerException("Invalid userKey " + report.getUserKey() + " for sending mars report notification mail");
        }

        String expandEmail = expandEmailTo("", report.getEmailList(), company, null, 0);
        List ownerEmailsList = new LinkedList();
        String emailToList = computeEmailToList(company, null, user, report.getEmailTo(), expandEmail, true, ownerEmailsList);
        if (emailToList.trim().isEmpty()) {
            log.info("Recipient mail list is empty when sending mars report notification");
            return;
        }

        CtuResourceBundle rb = company.getResourceBundle();
        cont.put("Application", _app);
        cont.put("AppConstants", _appConstants);
        cont.put("AppUtil", _appUtil);
        cont.put("WMHelper", wmHelper);

        String http = computeHttpUrl(domain);
        cont.put("HTTP", http);

        String https = computeHttpsUrl(domain);
        cont.put("HTTPS", https);

        TMWMUtil.setCHTTP(cont, https);
        TMWMUtil.setUser(cont, user);
        TMWMUtil.setResourceBundle(cont, rb);
        TMWMUtil.setCompany(cont, company);
        TMWMUtil.setLanguage(cont, company.getHttpLanguage());
        cont.put("LicenseKey", licenseIF.getLicenseKey(company));
        cont.put("MarsReport", report);
        cont.put("isEmail", "Y");

        String subject = rb.getString("msg.alarm.task_report_subject");

        subject = subject + ": " + report.getReportName();
        String wmName = "";

        Vector attachmentVector = new Vector();
        Map fileNameMap = new HashMap();

        FormSetting queryFs = new FormSetting();
        User reportOwner = userIF.getUserByUserKey(company, report.getUserKey());
        // A report with no issue type takes one from its own query settings. Only a positive value
        // is accepted, and it is written back onto the report object.
        if (report.getIssueType() <= 0) {
            FormSetting qFs = new FormSetting();
            report.toFormSetting(qFs, new FormSetting(), new FormSetting(), company, reportOwner);
            int alternativeIssueTypeKey = qFs.getInt("issue_type", -1);
            if (alternativeIssueTypeKey > 0) {
                report.setIssueType(alternativeIssueTypeKey);
            }
        }
        // The export query is filled only when an issue type is known. Otherwise the export
        // receives an empty query setting.
        if (report.getIssueType() > 0) {
            queryFs.put("report_key", new int[]{report.getReportKey()});
            queryFs.put("report_name", report.getReportName());
            queryFs.put("issue_type", new int[]{report.getIssueType()});
            queryFs.put("related_issue_type", new int[]{report.getRelatedIssueType()});
        }
        File tmpExcel = null;

        if (report.getReportType() == 5) {
            wmName = "mr_view_new";
            List groupList = report.getMarsReportHandler4CustomizeReport(company, user).query(true);

            fs.put("report_name", report.getReportName());
            cont.put("groupList", groupList);
            cont.put("report", report);

            cont.put("Printable", true);

            // A failed export is logged and the mail still goes out, just without the attachment.
            try {
                tmpExcel = report.getMarsReportHandler(company, reportOwner).exportXlsToTmpFolder(company, user, reportOwner, report, queryFs).toFile();
            } catch (Exception e) {
                log.error("Unable to export excel to tmp folder", e);
            }

            // Only a non-empty regular file is attached. The recipient sees the report name plus
            // ".xls" instead of the temporary file name.
            if (tmpExcel != null && tmpExcel.isFile() && tmpExcel.length() > 0) {
                attachmentVector.add(tmpExcel);
                fileNameMap.put(tmpExcel.getName(), report.getReportName() + ".xls");
            }

        } else if (report.getReportType() == 6 || report.getReportType() == 7) {
            wmName = "mars_issue_time_sheet_report";
            StringBuilder html = new StringBuilder();
            boolean hasData = issueTimeSheetIF.reportHTML(company, user, report, new Date(), html);
            fs.put("report_name", report.getReportName());
            cont.put("reportContent", html.toString());
            cont.put("report", report);
            cont.put("hasData", hasData);
            cont.put("doNotShowButtons", true);
        } else if (report.getReportType() == 8) {
            report.getMarsReportHandler4TaskflowReport(company, user).queryForTaskFlowReport(report.getQueryJSON());

            fs.put("report_name", report.getReportName());

            // A failed export is logged and the mail still goes out, just without the attachment.
            try {
                tmpExcel = report.getMarsReportHandler(company, reportOwner).exportXlsToTmpFolder(company, user, reportOwner, report, queryFs).toFile();
            } catch (Exception e) {
                log.error("Unable to export excel to tmp folder", e);
            }

            // Only a non-empty regular file is attached. The recipient sees the report name plus
            // ".xls" instead of the temporary file name.
            if (tmpExcel != null && tmpExcel.isFile() && tmpExcel.length() > 0) {
                attachmentVector.add(tmpExcel);
                fileNameMap.put(tmpExcel.getName(), report.getReportName() + ".xls");
            }

        }
        TMWMUtil.setFormSetting(cont, fs);
        cont.put("autoSendResourceReport", true);
        subject = computeEmailSubject(subject, "Mars Report");
        cont.put("subject", subject);

        String from = getSenderEmail(user);

        // The timestamp uses the server's default time zone, not the company's.
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
        String currentTime = LocalDateTime.now().format(formatter);

        // The body is a plain summary: report name, preparer and generation time, joined with HTML
        // line breaks.
        String message = rb.getString("wm.label.topic_summary") + " : " + fs.getValue("report_name") + "<br>" + rb.getString("wm.label.rpt_prepared_by") + " : " + user.getDisplayName() + "<br>" + rb.getString("wm.label.rpt_generation_time") + " : " + currentTime;

        MailRecipientInfo receiverInfo = new MailRecipientInfo(user.getActiveEmail(), null, emailToList);
        mailDebugLog(receiverInfo, "sending mars report notification mail", from, subject, message);
        try {
            if (!attachmentVector.isEmpty()) {
                // The callback deletes the temporary exports after sending. A file that cannot be
                // deleted is logged and left in place.
                Mailer.sendProjectDocumentHtmlEmailWithAttachments(from, user.getUserName(), receiverInfo,
                        StringUtil.toHTMLAscii(subject), StringUtil.toHTMLAscii(message), attachmentVector, fileNameMap,
                        () -> {for (File file : (Vector<File>) attachmentVector) {if (!file.delete()) {log.error("Unable to delete excel in tmp folder, {}", file.getAbsolutePath());}}});
            } else {
                Mailer.sendHtmlMail(from, user.getUserName(), receiverInfo, StringUtil.toHTMLAscii(subject), StringUtil.toHTMLAscii(message));
            }
        } catch (Exception e) {
            log.warn("Notifier failed to email mars report due to ", e);
            throw new ServerException("Notifier failed to email mars report");
        }
    }

    /**
     * Mails an event reminder to the roles selected on the event plus its extra address list, from
     * the system address.
     */
    protected void emailEventAlarm(Company company, Event event, Alarm eventAlarm) throws ServerException {
        HttpLanguage language = company.getHttpLanguage();
        Project proj = null;
        boolean toOwner = true;
        boolean toMgmtTeam = false;
        boolean toWorkTeam = false;

        if (event.getProjObjKey() != 0) {
            proj = projectIF.getProject(company, event.getProjObjKey());
            if (proj == null) {
                log.info("sending event alarm mail occur event:" + event.getEventObjKey() + " has no project!");
                throw new ServerException("sending event alarm mail occur event:" + event.getEventObjKey() + " has no project!");
            }
            // Flag 0 means management team, 1 work team, 2 project owner and 3 event creator.
            // Without a project only flag 3 and the explicit email list apply, because the owner
            // and team blocks need a project.
            toMgmtTeam = event.eventAlarmToContains(0);
            toWorkTeam = event.eventAlarmToContains(1);
            toOwner = event.eventAlarmToContains(2);
        }
        boolean toEventOwner = event.eventAlarmToContains(3);
        // The set removes duplicate addresses for a user in several roles. HashSet iteration order
        // is unspecified, so recipient order can differ between runs.
        HashSet emailSet = new HashSet();
        String email = null;

        if (proj != null) {
            int projOwnerKey = proj.getProjBase().getProjOwnerKey();

            if (toOwner) {
                User owner = userIF.getUserByUserKey(company, projOwnerKey);
                // The owner is added only when an active address exists.
                email = owner.getActiveEmail();
                if (email != null) {
                    if (log.isDebugEnabled()) log.debug("to owner: " + email);
                    emailSet.add(email);
                }
            }
        }
        User eventOwner;
        int eventOwnerKey = event.getCreatedBy();
        if (toEventOwner) {
            eventOwner = userIF.getUserByUserKey(company, eventOwnerKey);

            if (event.getProjObjKey() != 0) {
                // In a project event the creator is mailed only while their role in that project
                // can work. A creator who left the project is skipped.
                UserProjRole upr = projectIF.computeUserProjRole(proj, eventOwner);

                email = eventOwner.getActiveEmail();
                if (upr.canWork() && email != null) {
                    if (log.isDebugEnabled()) log.debug("to event owner: " + email);
                    emailSet.add(email);
                }
            } else {
                email = eventOwner.getActiveEmail();
                if (email != null) {
                    if (log.isDebugEnabled()) log.debug("to event owner: " + email);
                    emailSet.add(email);
                }
            }
        }

        if (proj != null) {
            User u;

            if (toMgmtTeam) {
                for (Iterator i = proj.getProjTeam().getUsersByPRole("m").iterator(); i.hasNext(); ) {
                    u = (User) i.next();
                    if (u.hasActiveEmail()) emailSet.add(u.getActiveEmail());
                }
            }

            if (toWorkTeam) {
                for (Iterator i = proj.getProjTeam().getUsersByPRole("w").iterator(); i.hasNext(); ) {
                    u = (User) i.next();
                    if (u.hasActiveEmail()) emailSet.add(u.getActiveEmail());
                }
            }
        }

        StringBuilder emailToList = new StringBuilder();

        for (Iterator i = emailSet.iterator(); i.hasNext(); ) {
            if (emailToList.length() != 0) {
                emailToList.append(", ");
            }
            emailToList.append((String) i.next());
        }
        // The extra list is appended after the set is joined and is not checked against the set's
        // addresses.
        String extraTo = expandEmailTo("", event.getEventAlarmEmailList(), company, null, 0);
        if (extraTo != null && extraTo.trim().length() > 0) {
            if (emailToList.length() != 0) {
                emailToList.append(", ");
            }
            emailToList.append(",").append(extraTo);
        }
        String emailTo = emailToList.toString();
        // Returns before any template work when no recipient is left.
        if (emailTo.length() == 0) {
            log.info("emailEventAlarm in email notification: no mail sent! email List is empty.");
            return;
        }
        Context cont = _wm.getContext();

        Domain domain = domainIF.getDomainByDomainID(company.getDomainId());

        CtuResourceBundle rb = company.getResourceBundle();
        cont.put("Application", _app);
        cont.put("AppConstants", _appConstants);
        cont.put("AppUtil", _appUtil);
        cont.put("WMHelper", wmHelper);

        String http = computeHttpUrl(domain);
        cont.put("HTTP", http);

        String https = computeHttpsUrl(domain);
        cont.put("HTTPS", https);

        // No user is put in the context; the reminder template renders without a viewing user.
        TMWMUtil.setUser(cont, null);
        TMWMUtil.setResourceBundle(cont, rb);
        TMWMUtil.setCompany(cont, company);
        TMWMUtil.setLanguage(cont, language);
        TMWMUtil.setFormSetting(cont, new FormSetting());
        cont.put("Event", event);
        cont.put("Alarm", eventAlarm);
        cont.put("Project", proj);

        String subject = rb.getString("msg.event.alarm_subject");
        subject = computeEmailSubject(subject, "Event Reminder");
        CtuDate calDate = companyIF.getToday(company);
        // The alarm's own date replaces today when it parses. A parse failure silently keeps today
        // as the search start.
        try {
            calDate = new CtuDate(eventAlarm.getAlarmYYYYMMDD());
        } catch (Exception e) {
        }
        CtuDate endDate = event.getRepeatCtuEndDate();
        List list = new LinkedList();
        // Asks for at most one occurrence between the start date and the repeat end. The first
        // entry is the next occurrence reported in the mail.
        eventIF.computeEventInstanceList(list, event, calDate, endDate, 1);

        EventInstance evInstance1 = null;
        int size = list.size();
        if (size > 0) {
            evInstance1 = (EventInstance) list.get(0);
        } else {
            if (log.isDebugEnabled()) log.debug("computeAlarmInfo finds no future event instances");
        }

        CtuDate nextEventDate = evInstance1.getDate();

        cont.put("NextEventDate", nextEventDate);
        String message = writeTemplateToString("mail/event_notify.wm", cont);

        // Wraps the rendered template into the final HTML mail, using the system address.
        message = prepareHTMLMailMessage(message, rb, _app.getSystemEmailID());

        try {
            MailRecipientInfo receiverInfo = new MailRecipientInfo(null, null, emailTo);
            mailDebugLog(receiverInfo, "sending event alarm mail", _app.getSystemEmailID(), subject, message);

            // Sent from the system address with an empty sender name, since no single user owns
            // the reminder.
            Mailer.sendHtmlMail(_app.getSystemEmailID(), "", receiverInfo, StringUtil.toHTMLAscii(subject), StringUtil.toHTMLAscii(message));
        } catch (Exception e) {
            log.warn("fail to sending event alarm mail due to ", e);
            throw new ServerException("fail to sending event alarm mail");
        }

    }

    /*
       Push notification
    */
    private void pushNotificationEventAlarm(Company company, Event event, Alarm eventAlarm) throws ServerException {
        if (log.isDebugEnabled()) log.debug("pushNotificationEventAlarm...");

        Project proj = null;
        boolean toOwner = true;
        boolean toMgmtTeam = false;
        boolean toWorkTeam = false;

        if (event.getProjObjKey() != 0) {
            proj = projectIF.getProject(company, event.getProjObjKey());
            if (proj == null) {
                log.info("sending event alarm push notification occur event:" + event.getEventObjKey() + " has no project!");
                throw new ServerException("sending event alarm push notification occur event:" + event.getEventObjKey() + " has no project!");
            }
            // Flag 0 means management team, 1 work team, 2 project owner and 3 event creator. Only
            // flag 3 is read for an event without a project, so such events reach only their
            // creator and the explicit target keys.
            toMgmtTeam = event.eventAlarmToAppContains(0);
            toWorkTeam = event.eventAlarmToAppContains(1);
            toOwner = event.eventAlarmToAppContains(2);
        }
        boolean toEventOwner = event.eventAlarmToAppContains(3);
        Set alarmToAppUserKeySet = new HashSet();
        int userKey;

        if (proj != null) {
            int projOwnerKey = proj.getProjBase().getProjOwnerKey();

            if (toOwner) {
                alarmToAppUserKeySet.add(projOwnerKey);
            }
        }
        User eventOwner;
        int eventOwnerKey = event.getCreatedBy();
        if (toEventOwner) {
            eventOwner = userIF.getUserByUserKey(company, eventOwnerKey);
            if (event.getProjObjKey() != 0) {
                UserProjRole upr = projectIF.computeUserProjRole(proj, eventOwner);

                userKey = eventOwner.getUserKey();
                // Only a positive user key is added.
                if (upr.canWork() && userKey > 0) {
                    if (log.isDebugEnabled()) log.debug("to event owner: " + userKey);
                    alarmToAppUserKeySet.add(userKey);
                }
            } else {
                userKey = eventOwner.getUserKey();
                if (userKey > 0) {
                    if (log.isDebugEnabled()) log.debug("to event owner: " + userKey);
                    alarmToAppUserKeySet.add(userKey);
                }
            }
        }

        if (proj != null) {
            User u;

            if (toMgmtTeam) {
                for (Iterator i = proj.getProjTeam().getUsersByPRole("m").iterator(); i.hasNext(); ) {
                    u = (User) i.next();
                    alarmToAppUserKeySet.add(u.getUserKey());
                }
            }

            if (toWorkTeam) {
                for (Iterator i = proj.getProjTeam().getUsersByPRole("w").iterator(); i.hasNext(); ) {
                    u = (User) i.next();
                    alarmToAppUserKeySet.add(u.getUserKey());
                }
            }
        }

        // The alarm's own date replaces today when it parses. A parse failure silently keeps today
        // as the search start.
        CtuDate calDate = companyIF.getToday(company);
        try {
            calDate = new CtuDate(eventAlarm.getAlarmYYYYMMDD());
        } catch (Exception e) {
        }
        CtuDate endDate = event.getRepeatCtuEndDate();
        List list = new LinkedList();
        eventIF.computeEventInstanceList(list, event, calDate, endDate, 1);

        EventInstance evInstance1 = null;
        int size = list.size();
        if (size > 0) {
            evInstance1 = (EventInstance) list.get(0);
        } else {
            if (log.isDebugEnabled()) log.debug("computeAlarmInfo finds no future event instances");
        }

        CtuDate nextEventDate = evInstance1.getDate();

        CtuResourceBundle rb = company.getResourceBundle();

        StringBuilder eventTime = new StringBuilder();
        int startTimeHour = event.getStartTimeHour();
        int startTimeMinute = event.getStartTimeMinute();
        eventTime.append(formatTime(startTimeHour, startTimeMinute, rb));
        // The end time is the raw sum of the start and duration fields. formatTime does the carry
        // and wrap, so the sum may exceed 59 minutes or 23 hours here.
        if (event.getDuration() > 0) {
            startTimeHour += event.getDurationHour();
            startTimeMinute += event.getDurationMinute();
            eventTime.append(" - ");
            eventTime.append(formatTime(startTimeHour, startTimeMinute, rb));
        }

        // Targets are a comma-separated key string. They are resolved to user keys and then merged
        // with the role-based keys. The set keeps a user who qualifies both ways from being
        // notified twice.
        List pushNotificationToKeys = Arrays.stream(event.getPushNotificationToKeys().split(",")).collect(Collectors.toList());
        Set userKeys = notificationTargetIF.computeUserKeys(company, pushNotificationToKeys);
        userKeys.addAll(alarmToAppUserKeySet);
        log.info("userKeys for sendEventPushNotification is {}", userKeys);

        pushNotificationIF.sendEventPushNotification(company, event, nextEventDate, eventTime.toString(), userKeys);
    }

    /**
     * Pushes a meeting reminder to the host, the recorder and every attendee.
     */
    private void pushNotificationMeetingAlarm(Company company, MeetingInstanceV2 meeting) {
        if (log.isDebugEnabled()) log.debug("pushNotificationMeetingAlarm...");

        int companyKey = company.getCompanyKey();

        // An instance loads its own attendee list; otherwise the attendees of the whole meeting
        // are used.
        List<MeetingAttendeeV2> actives = meeting.isInstance() ? meetingDao.loadMeetingInstanceAttendees(companyKey, meeting.getMeetingInstanceKey()) : meetingDao.loadMeetingAttendees(companyKey, meeting.getMeetingKey());

        Set userKeys = new HashSet();
        // Host and recorder are added only when a positive key is set. Attendee keys are added as
        // they are. The set removes a host or recorder who is also listed as an attendee.
        if (meeting.getHostUserKey() > 0) {
            userKeys.add(meeting.getHostUserKey());
        }
        if (meeting.getRecorderUserKey() > 0) {
            userKeys.add(meeting.getRecorderUserKey());
        }
        for (MeetingAttendeeV2 active : actives) {
            userKeys.add(active.getAttendeeUserKey());
        }
        log.info("userKeys for sendMeetingPushNotification is {}", userKeys);
        // Push failures are logged and swallowed, so this method never throws to its caller.
        try {
            pushNotificationIF.sendMeetingPushNotification(company, meeting, userKeys, _app.getEztwPackageName());
        } catch (Exception e) {
            log.error("fail to send issue push notification", e);
        }
    }

    /**
     * Converts a 24-hour time to the bundle's AM/PM label plus a 12-hour clock, carrying minute
     * overflow into hours and wrapping past midnight. For example, 10:45 plus 1h30 arrives as
     * 11:75, becomes 12:15 and prints as the PM label followed by "12:15". 23:90 becomes 24:30,
     * wraps to 0:30 and prints as the AM label followed by "12:30".
     */
    private String formatTime(int hour, int minute, CtuResourceBundle rb) {
        if (minute >= 60) {
            hour += minute / 60;
            minute = minute % 60;
        }

        // Wraps whole days so an end time past midnight still yields an hour in 0..23.
        if (hour >= 24) {
            hour %= 24;
        }
        String period = hour < 12 ? rb.getString("wm.label.date_format_am") : rb.getString("wm.label.date_format_pm");
        int displayHour = hour % 12;
        // Hour 0 and hour 12 both display as 12, never 0.
        if (displayHour == 0) {
            displayHour = 12;
        }
        String formattedMinute = minute < 10 ? "0" + minute : String.valueOf(minute);

        return period + " " + displayHour + ":" + formattedMinute;
    }

}
