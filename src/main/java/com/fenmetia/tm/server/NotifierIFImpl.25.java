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
import com.fenmetia.tm.data.Attachment;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Domain;
import com.fenmetia.tm.data.MeetingAttachmentV2;
import com.fenmetia.tm.data.MeetingAttendant;
import com.fenmetia.tm.data.MeetingAttendeeV2;
import com.fenmetia.tm.data.MeetingDiscussion;
import com.fenmetia.tm.data.MeetingInstance;
import com.fenmetia.tm.data.MeetingInstanceBase;
import com.fenmetia.tm.data.MeetingInstanceV2;
import com.fenmetia.tm.data.SimpleMeetingAttachmentV2;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.MeetingDaoIF;
import com.fenmetia.tm.data.mail.MailAttributes;
import com.fenmetia.tm.data.mail.MailRecipientInfo;
import com.fenmetia.tm.servlet.TMWMUtil;
import com.fenmetia.tm.util.WebMacroHelper;

import jakarta.activation.DataHandler;
import jakarta.activation.FileDataSource;
import jakarta.mail.MessagingException;
import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeUtility;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.file.Paths;
import java.sql.Timestamp;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.webmacro.Context;
import org.webmacro.WebMacro;

/**
 * Spring service that renders meeting notification mail through a WebMacro template and sends it
 * with Mailer, attaching either the meeting minutes or a generated ics invitation.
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
    private AppUtil _appUtil = AppUtil.getInstance();
    private final WebMacroHelper wmHelper = new WebMacroHelper();
    @Autowired
    private FileUtil fileUtil;

    @Autowired
    private MeetingDaoIF meetingDao;

    private WebMacro _wm = CtuWMUtil.createWm();

    /**
     * Send mail (v2) and add attachment to meeting or meeting instance.
     * Attachments include ics attachment (when no minutes exists) or minutes attachment (when minutes exists).
     *
     * @param company,       company
     * @param user,          user
     * @param emailToList,   email recipients
     * @param emailSubject,  email subject
     * @param emailContents, email contents
     * @param meeting,       meeting instance
     * @throws ServerException
     */
    @Override
    public void emailMeetingV2(Company company, User user, String emailToList, String emailSubject, String emailContents,
                               MeetingInstanceV2 meeting, JSONArray attachmentArray) throws ServerException {
        int companyKey = company.getCompanyKey();
        // A fresh context is taken for every call; the language stored in it is used when present,
        // and the company language is the fallback.
        Context cont = _wm.getContext();
        HttpLanguage language = TMWMUtil.getLanguage(cont);
        if (language == null) {
            language = company.getHttpLanguage();
        }
        Domain domain = domainIF.getDomainByDomainID(company.getDomainId());

        String http = computeHttpUrl(domain);
        String https = computeHttpsUrl(domain);
        // Labels come from the user's bundle when a user is given, otherwise from the company's
        // bundle.
        CtuResourceBundle rb = user != null ? user.getResourceBundle() : company.getResourceBundle();
        MeetingAttachmentV2 minutes = null;
        // Minutes are only looked up for a meeting instance. For a non-instance meeting this stays
        // null, so the mail always gets an ics invitation instead of minutes.
        if (meeting.isInstance()) {
            minutes = meetingDao.loadMeetingInstanceMinutes(companyKey, meeting.getMeetingInstanceKey());
        }

        cont.put("Application", _app);
        cont.put("AppConstants", _appConstants);
        cont.put("AppUtil", _appUtil);
        cont.put("WMHelper", wmHelper);
        cont.put("HTTP", http);
        cont.put("HTTPS", https);
        TMWMUtil.setUser(cont, user);
        TMWMUtil.setResourceBundle(cont, rb);
        TMWMUtil.setCompany(cont, company);
        TMWMUtil.setLanguage(cont, language);
        TMWMUtil.setFormSetting(cont, new FormSetting<>());
        cont.put("File", fileUtil);
        cont.put("emailContents", emailContents);
        cont.put("meeting", meeting);
        if (meeting.isInstance()) {
            int key = meeting.getMeetingInstanceKey();
            List active = meetingDao.loadMeetingInstanceAttendees(companyKey, key);
            List ext = meetingDao.loadMeetingInstanceAttendeeExts(companyKey, key);
            // The template receives a single attendee list: the regular attendees first, with the
            // external attendees appended after them.
            active.addAll(ext);
            cont.put("attendees", active);
        } else {
            int key = meeting.getMeetingKey();
            List active = meetingDao.loadMeetingAttendees(companyKey, key);
            List ext = meetingDao.loadMeetingAttendeeExts(companyKey, key);
            active.addAll(ext);
            cont.put("attendees", active);
        }
        // emailSubject must not be null. A blank or whitespace-only subject is replaced by a
        // localized prefix followed by the meeting summary; the minutes prefix ends with ":".
        if (emailSubject.trim().isEmpty()) {
            emailSubject = (minutes == null) ? rb.getString("wm.label.mars_meeting_notify") : rb.getString("label.meeting_minutes") + ":";
            emailSubject += meeting.getSummary();
        }

        // attachmentArray must not be null. Every template variable has to be in the context
        // before the template is rendered on the next step.
        List meetingAttachmentList = parseAttachmentArrayToList(attachmentArray, company.getDomainId(), rb);
        cont.put("meetingAttachmentList", meetingAttachmentList);

        String message = writeTemplateToString("mail/meeting_v2.wm", cont);

        String from = _app.getSystemEmailID();
        // The sender defaults to the system address and switches to the user's address only when
        // the user has an active email. The personal name is still the user's name when the system
        // address is used.
        String fromPersonalName = "";
        if (user != null) {
            if (user.hasActiveEmail()) {
                from = user.getActiveEmail();
            }
            fromPersonalName = user.getUserName();
        }
        message = prepareHTMLMailMessage(message, rb, from);

        // The first argument is an empty string when there is no user.
        MailRecipientInfo recipientInfo = new MailRecipientInfo(user == null ? "" : user.getActiveEmail(), null, emailToList);
        MailAttributes mailAttributes = new MailAttributes(fromPersonalName, from);
        mailAttributes.setSubject(emailSubject);
        mailAttributes.setHtmlContent(message);

        // The minutes file is read from the company attachment directory, under a file named after
        // its attachment key. If the part cannot be built, only a warning is logged and the mail
        // goes out without it.
        if (minutes != null) {
            String dir = companyIF.getCompanyMeetingAttachmentDir(company);
            File file = Paths.get(dir, String.valueOf(minutes.getAttachmentKey())).toFile();
            try {
                MimeBodyPart attachment = new MimeBodyPart();
                // Base64 "B" encoding keeps non-ASCII file names intact in the MIME header.
                String fileName = MimeUtility.encodeText(minutes.getFileName(), "utf-8", "B");
                attachment.setFileName(fileName);
                attachment.setDescription("Attached file: " + fileName);
                attachment.setDataHandler(new DataHandler(new FileDataSource(file)));
                mailAttributes.addAttachment(attachment);
            } catch (MessagingException | UnsupportedEncodingException e) {
                log.warn("add attachment to meeting notification failed", e);
            }
        } else {
            // This reads the sender and subject back from mailAttributes, so it must run after
            // they are set above. A null result means the ics could not be built, and the mail is
            // sent without it.
            MimeBodyPart icsAttachment = getMeetingV2IcsFile(company, meeting, mailAttributes.getFromEmailAddress(), mailAttributes.getSubject(), rb);
            if (icsAttachment != null) {
                mailAttributes.setIcsAttachment(icsAttachment);
            }
        }

        mailDebugLog(recipientInfo, "email meeting notification", from, emailSubject, message);

        try {
            // emailToList must not be null. When it is empty, nothing is sent, although the
            // template has still been rendered and the ics built.
            if (!emailToList.isEmpty()) {
                // Mail with attachments, or mail marked for Outlook, takes the multipart path.
                // Everything else is sent as plain HTML with the message passed through
                // toHTMLAscii.
                if (mailAttributes.hasAttachments() || mailAttributes.isOutlook()) {
                    Mailer.sendMail(recipientInfo, mailAttributes);
                } else {
                    Mailer.sendHtmlMail(from, fromPersonalName, recipientInfo, emailSubject, StringUtil.toHTMLAscii(message));
                }
            }
        } catch (Exception e) {
            log.warn("Notifier failed to email mars meeting notification", e);
            throw new ServerException("Notifier failed to email mars meeting notification");
        }
    }

    private List<SimpleMeetingAttachmentV2> parseAttachmentArrayToList(JSONArray attachmentArray, String domainId, CtuResourceBundle rb) {
        List resultList = new ArrayList();
        String baseUrl = _app.isHTTPSEnabled() ? "https://" + _app.getCommonServerName() + _app.getHttpsPortPath() :
                "http://" + _app.getCommonServerName() + _app.getHttpPortPath();

        baseUrl += "/" + domainId;

        String contentUrl = "";
        String target = "";
        String displayName = "";
        for (int i = 0; i < attachmentArray.length(); i++) {
            try {
                JSONObject attachmentObject = attachmentArray.getJSONObject(i);
                SimpleMeetingAttachmentV2 simpleMeetingAttachmentV2 = new SimpleMeetingAttachmentV2();
                // A missing type reads as -1. Entries whose type is zero or negative are skipped.
                int type = attachmentObject.optInt("type", -1);
                if (type > 0) {
                    int attachmentKey = attachmentObject.optInt("attachmentKey");
                    String attachmentName = attachmentObject.optString("attachmentName");
                    String fileName = attachmentObject.optString("fileName");
                    if (type == 1) {
                        // Type 1 is a stored attachment, linked through the download endpoint by
                        // its key (0 when the key is absent). Type 2 carries its own URL, which is
                        // used as is.
                        contentUrl = baseUrl + "/meeting_attachment_download_attachment?attachmentKey=" + attachmentKey;
                    } else if (type == 2) {
                        contentUrl = attachmentObject.optString("contentUrl");
                    }
                    // The link opens in a new window only when the entry has an attachment name.
                    target = attachmentName.isEmpty() ? "" : "_blank";
                    // The display name is chosen in order: fileName, then attachmentName, then the
                    // URL itself.
                    displayName = !fileName.isEmpty() ? fileName : (!attachmentName.isEmpty() ? attachmentName : contentUrl);

                    simpleMeetingAttachmentV2.setContentUrl(contentUrl);
                    simpleMeetingAttachmentV2.setTarget(target);
                    simpleMeetingAttachmentV2.setDisplayName(displayName);
                    resultList.add(simpleMeetingAttachmentV2);
                }
            } catch (Exception e) {
                log.error("parseAttachmentArrayToList error due to ", e);
            }
        }

        return resultList;
    }

    /**
     * Get an ics file of a certain meeting instance
     *
     * @param company,         company
     * @param meetingInstance, meeting instance
     * @param fromEmailAddress
     * @return an ics file of a certain meeting instance, null if error occurred.
     */
    private MimeBodyPart getMeetingInstanceIcsFile(Company company, MeetingInstance meetingInstance, String fromEmailAddress, String subject, CtuResourceBundle rb, Map<Integer, List<Attachment>> issueKeyToAttachments) {
        MeetingInstanceBase miBase = meetingInstance.getMeetingInstanceBase();
        StringBuilder desc = new StringBuilder();
        if (miBase.isProjectMeeting()) {
            desc.append(String.format("%s : %s \n"
                    , rb.getString("wm.label.project")
                    , miBase.getProjName()));
        }
        desc.append(String.format("%s : %s \n"
                , rb.getString("wm.label.mars_meeting_subject")
                , miBase.getSummary()));

        String isCancelled = rb.getString("wm.label.no");
        if (miBase.isCancelled()) {
            isCancelled = rb.getString("wm.label.yes");
        }
        desc.append(String.format("%s : %s \n"
                , rb.getString("wm.label.mars_cancel_meeting")
                , isCancelled));

        desc.append(String.format("%s : %s \n"
                , rb.getString("wm.label.mars_meeting_time")
                , miBase.getMeetingTimeDisplay(rb)));

        String location = miBase.getMeetingRoom();
        // A room key of 0 means no booked room, so the free-text location is shown instead.
        if (miBase.getMeetingRoomKey() == 0) {
            location = miBase.getOtherLocation();
        }
        desc.append(String.format("%s : %s \n"
                , rb.getString("wm.label.mars_meeting_meeting_room")
                , location));

        desc.append(String.format("%s : %s \n"
                , rb.getString("wm.label.mars.meeting_security_level")
                , miBase.getClassification()));

        desc.append(String.format("%s : %s \n"
                , rb.getString("wm.label.mars_meeting_hosted_by")
                , miBase.getHostName()));

        desc.append(String.format("%s : %s \n"
                , rb.getString("wm.label.mars_meeting_recorder")
                , miBase.getRecorderName()));

        desc.append(String.format("%s : %s \n"
                , rb.getString("wm.label.mars_meeting_attendant")
                , rb.getString("wm.label.mars_meeting_invitee")));
        StringBuilder sb = new StringBuilder();
        for (MeetingAttendant attendant : meetingInstance.getAttendants()) {
            sb.append(",").append(String.format("%s (%s)", attendant.getUserName(), attendant.getOrg()));
        }
        // Each name is written with a leading comma, and replaceFirst removes only the first one.
        // For example, A and B give "A (x),B (y)"; an empty list gives "".
        String attendantList = sb.toString().replaceFirst(",", "");
        desc.append(String.format("\t %s \n"
                , attendantList));

        desc.append(String.format("%s : %s \n"
                , rb.getString("wm.label.mars_meeting_agenda")
                , miBase.getAgenda()));

        // The issue table is written only when the AM or PM module is enabled. The project column
        // appears in both the header and the rows only with PM.
        if (company.hasAMModule() || company.hasPMModule()) {
            desc.append(String.format("%s : \n"
                    , rb.getString("wm.label.mars_meeting_issue")));
            sb = new StringBuilder();
            sb.append(rb.getString("wm.label.mars_meeting_issue_no")).append("\t");
            sb.append(rb.getString("wm.label.mars_issue")).append("\t");
            if (company.hasPMModule()) {
                sb.append(rb.getString("wm.label.proj_name")).append("\t");
            }
            sb.append(rb.getString("wm.label.mars_issue_type")).append("\t");
            sb.append(rb.getString("wm.label.mars_issue_owner")).append("\t");
            sb.append(rb.getString("wm.label.mars_issue_priority")).append("\t");
            sb.append(rb.getString("wm.label.mars.state")).append("\t");
            sb.append(rb.getString("wm.label.mars_issue_plan_finish")).append("\t");
            sb.append(rb.getString("wm.label.mars_issue_attachment"));
            desc.append(String.format("\t %s \n"
                    , sb.toString()));
            // Issue rows are numbered from 1 in discussion order.
            int no = 1;
            for (MeetingDiscussion discussion : meetingInstance.getDiscussions()) {
                sb = new StringBuilder();
                sb.append(no++).append("\t");
                sb.append(discussion.getSummary()).append("\t");
                if (company.hasPMModule()) {
                    sb.append(discussion.getProjName()).append("\t");
                }
                sb.append(discussion.getOwnerName()).append("\t");
                sb.append(discussion.getPriority()).append("\t");
                sb.append(discussion.getStateName()).append("\t");
                sb.append(discussion.getPlanFinish()).append("\t");
                StringBuilder attString = new StringBuilder();
                // Issues with no entry in the map get an empty attachment cell. With the ", "
                // separator, [a, b] becomes " a, b" once the first comma is removed.
                List<Attachment> issueAttachments = issueKeyToAttachments.get(discussion.getIssueObjKey());
                if (issueAttachments != null) {
                    for (Attachment a : issueAttachments) {
                        attString.append(", ").append(a.getAttachmentName());
                    }
                }
                sb.append(attString.toString().replaceFirst(",", "")).append("\t");
                desc.append(String.format("\t %s \n"
                        , sb.toString()));
            }
        }

        desc.append(String.format("%s : %s \n"
                , rb.getString("wm.label.mars_meeting_note")
                , miBase.getNote()));

        desc.append(String.format("%s \n"
                , rb.getString("wm.label.mars_meeting_attachment")));
        sb = new StringBuilder();
        sb.append(rb.getString("wm.label.attachment.name")).append("\t");
        sb.append(rb.getString("wm.label.attachment.created_by")).append("\t");
        sb.append(rb.getString("wm.label.attachment.created_at")).append("\t");
        sb.append(rb.getString("wm.label.attachment.size"));
        desc.append(String.format("\t %s \n"
                , sb.toString()));
        for (Attachment att : meetingInstance.getAttachments()) {
            sb = new StringBuilder();
            sb.append(att.getAttachmentName()).append("\t");

            sb.append(att.getCreatedAt().toString()).append("\t");

            sb.append(att.getCreatedByName()).append("\t");
            sb.append(att.getAttachmentSize()).append("\t");
            desc.append(String.format("\t %s \n"
                    , sb.toString()));
        }

        // The start time is taken in the company time zone, with seconds always 0.
        Timestamp meetingTime = miBase.getMeetingCtuDate().toTimestamp( miBase.getStartTimeHour(), miBase.getStartTimeMinute(), 0, company.getTimeZone());
        // The 60L forces long arithmetic. For example, 1 h 30 min gives 90 minutes.
        Duration duration = Duration.ofMinutes(miBase.getDurationHour() * 60L + miBase.getDurationMinute());
        try {
            return Mailer.makeIcsFile(fromEmailAddress, meetingTime, duration, desc.toString(), subject, company.getTimeZone());
        } catch (Exception e) {
            log.warn("make ics file of meeting instance notification failed!", e);
        }
        return null;
    }

    private MimeBodyPart getMeetingV2IcsFile(Company company, MeetingInstanceV2 meeting, String fromEmailAddress, String subject, CtuResourceBundle rb) {
        int companyKey = company.getCompanyKey();

        StringBuilder desc = new StringBuilder();
        appendAttr(desc, rb, "label.meeting_summary", meeting.getSummary());
        // This resolves to the key "wm.label.yes" or "wm.label.no".
        appendAttr(desc, rb, "wm.label.mars_cancel_meeting", rb.getString("wm.label." + (meeting.isCancelled() ? "yes" : "no")));
        appendAttr(desc, rb, "label.meeting_time", meeting.getStartDateTimeString() + " ~ " + meeting.getEndDateTimeString());
        // The room line is written only for a booked room (key > 0), and the online URL line only
        // when the URL is non-empty.
        if (meeting.getMeetingRoomKey() > 0) {
            appendAttr(desc, rb, "label.meeting_room", meeting.getMeetingRoomSummary());
        }

        if (!meeting.getOnlineMeetingUrl().isEmpty()) {
            appendAttr(desc, rb, "label.meeting_onlineMeetingUrl", meeting.getOnlineMeetingUrl());
        }
        // The bundle needs a key for every value that getIsPublic can return.
        appendAttr(desc, rb, "label.meeting_isPublic", rb.getString("label.meeting_isPublic." + meeting.getIsPublic()));
        appendAttr(desc, rb, "label.meeting_host", meeting.getHostUserName());
        // The recorder line is written only when a recorder is set (key > 0).
        if (meeting.getRecorderUserKey() > 0) {
            appendAttr(desc, rb, "label.meeting_recorder", meeting.getRecorderUserName());
        }

        // An instance uses its own attendees; otherwise the meeting's attendees are used. In both
        // cases the external attendees are appended after them.
        List attendees = meeting.isInstance() ? meetingDao.loadMeetingInstanceAttendees(companyKey, meeting.getMeetingInstanceKey()) : meetingDao.loadMeetingAttendees(companyKey, meeting.getMeetingKey());
        attendees.addAll(meeting.isInstance() ? meetingDao.loadMeetingInstanceAttendeeExts(companyKey, meeting.getMeetingInstanceKey()) : meetingDao.loadMeetingAttendeeExts(companyKey, meeting.getMeetingKey()));
        StringBuilder sb = new StringBuilder();
        for (MeetingAttendeeV2 attendee : (List<MeetingAttendeeV2>) attendees) {
            sb.append(",").append(String.format("%s (%s)", attendee.getName(), attendee.getCompany()));
        }
        String attendeeList = sb.toString().replaceFirst(",", "");
        appendAttr(desc, rb, "label.meeting_attendee", attendeeList);

        desc.append(String.format("%s \n", rb.getString("v9.label.attach")));
        sb = new StringBuilder();
        sb.append(rb.getString("wm.label.attachment.name")).append("\t");
        sb.append(rb.getString("wm.label.attachment.created_by")).append("\t");
        sb.append(rb.getString("wm.label.attachment.created_at")).append("\t");
        sb.append(rb.getString("wm.label.attachment.size"));
        desc.append(String.format("\t %s \n", sb));
        // Only instances list attachments. A non-instance meeting gets just the header row.
        List attaches = meeting.isInstance() ?
                meetingDao.loadMeetingInstanceAttachments(companyKey, meeting.getMeetingInstanceKey()) : new ArrayList<>();
        for (MeetingAttachmentV2 attach : (List<MeetingAttachmentV2>) attaches) {
            sb = new StringBuilder();
            sb.append(attach.getAttachmentName()).append("\t");
            sb.append(attach.getCreateAt().toString()).append("\t");
            sb.append(attach.getCreateByName()).append("\t");
            sb.append(attach.getFileSize()).append("\t");
            desc.append(String.format("\t %s \n", sb));
        }

        Timestamp meetingTime = meeting.getStartCtuDate().toTimestamp(meeting.getStartTimeHour(), meeting.getStartTimeMinute(), 0, company.getTimeZone());
        // The day difference counts 1440 minutes per day. The hour and minute differences may be
        // negative and are offset by it. For example, if daysBetween gives 1 for a meeting from
        // 23:30 to 00:15 the next day: 1440 + (0 - 23) * 60 + (15 - 30) = 45.
        int minutes = meeting.getEndCtuDate().daysBetween(meeting.getStartCtuDate()) * 24 * 60;
        minutes += (meeting.getEndTimeHour() - meeting.getStartTimeHour()) * 60;
        minutes += meeting.getEndTimeMinute() - meeting.getStartTimeMinute();
        Duration duration = Duration.ofMinutes(minutes);
        try {
            return Mailer.makeIcsFile(fromEmailAddress, meetingTime, duration, desc.toString(), subject, company.getTimeZone());
        } catch (Exception e) {
            log.warn("make ics file of meeting instance notification failed!", e);
        }
        return null;
    }

    /**
     * Writes one line in the form "label : value \n", with a space before the newline.
     */
    private void appendAttr(StringBuilder ret, CtuResourceBundle rb, String label, String value) {
        ret.append(String.format("%s : %s \n", rb.getString(label), value));
    }
}
