/*
 * Exposes meeting scheduling over JAX-RS. It covers searching and viewing meetings, creating,
 * updating and cancelling them, reading attendees, attachments and logs, downloading files,
 * sending notifications, managing meeting rooms, and linking to-do issues to meeting occurrences.
 * Most endpoints resolve the path's company and user keys through companyIF and userIF, then
 * delegate to meetingDao, meetingIF or a fresh MeetingHandler. They reply with a JSON string whose
 * "isOK" starts as "N", turns "Y" only after the work succeeds, and carries failures under "msg".
 * Domain objects travel as JSON through Jackson's ObjectMapper and are re-parsed into org.json
 * objects. A meeting is either a stored series (isInstance false) or a stored single occurrence,
 * and most handlers choose between the meeting key and the instance key on that flag.
 */
package com.fenmetia.tm.ws.rest;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.common.ValidationMessage;
import com.fenmetia.tm.app.AppConstants;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.IssueBean;
import com.fenmetia.tm.data.MeetingAttachmentV2;
import com.fenmetia.tm.data.MeetingAttendeeV2;
import com.fenmetia.tm.data.MeetingHandler;
import com.fenmetia.tm.data.MeetingInstanceV2;
import com.fenmetia.tm.data.MeetingRoomV2;
import com.fenmetia.tm.data.MeetingV2;
import com.fenmetia.tm.data.NotificationInfo;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.UserBrief;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import dev.langchain4j.data.message.SystemMessage;
import dev.langchain4j.data.message.UserMessage;
import dev.langchain4j.model.chat.response.ChatResponse;
import dev.langchain4j.model.openai.OpenAiChatModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.inject.Singleton;
import javax.ws.rs.Consumes;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.commons.io.IOUtils;
import org.glassfish.jersey.media.multipart.FormDataBodyPart;
import org.glassfish.jersey.media.multipart.FormDataParam;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Configurable;

@Path("/")
@Singleton
@Produces(MediaType.APPLICATION_JSON)
@Configurable
public class MeetingResource extends ResourceBase {

    /**
     * The logger is named after the runtime class, so a subclass logs under its own name rather
     * than this one.
     */
    private final Logger _cat;
    public MeetingResource() { this._cat = LoggerFactory.getLogger(this.getClass()); }

    /**
     * Searches meetings from a JSON body. defaultMode defaults to "Y", week to 0, and keyword,
     * startDate and endDate to empty strings.
     */
    @POST
    @Path("/{company_key: [0-9]+}/{user_key: [0-9]+}/meeting/search")
    public String viewMeetingList(@PathParam("company_key") int companyKey, @PathParam("user_key") int userKey, String jsonBody) {
        JSONObject response = new JSONObject();
        response.put("isOK", "N");
        try{
            JSONObject request = new JSONObject(jsonBody);
            String defaultMode = request.optString("defaultMode", "Y");
            int week = request.optInt("week", 0);
            String keyword = request.optString("keyword", "");
            String startDate = request.optString("startDate", "");
            String endDate = request.optString("endDate", "");

            Company company = companyIF.findCompany(companyKey);
            User user = userIF.getUserByUserKey(company, userKey);

            List<MeetingInstanceV2> ret;
            MeetingHandler handler = new MeetingHandler();
            // Only the exact string "Y" selects the week-based search, and that search ignores
            // keyword and dates. Any other value, such as "N", runs the keyword and date-range
            // search instead.
            if ("Y".equals(defaultMode)) {
                ret = handler.searchInDefaultMode(company, user, week);
            } else {
                ret = handler.searchInCondition(company, user, keyword, startDate, endDate);
            }
            response.put("isOK", "Y");
            // The list is written by Jackson and re-parsed as a JSONArray, so it nests as
            // structured JSON instead of being embedded as one quoted string.
            response.put("data", new JSONArray(new ObjectMapper().writeValueAsString(ret)));
        } catch (Exception e) {
            response.put("msg", e);
        }
        return response.toString();
    }

    /**
     * Returns one meeting for viewing, addressed either by a stored instance key or by a series
     * key plus the date of the wanted occurrence.
     */
    @POST
    @Path("/{company_key: [0-9]+}/{user_key: [0-9]+}/meeting")
    public String viewMeeting(@PathParam("company_key") int companyKey, @PathParam("user_key") int userKey, @DefaultValue("0") @QueryParam("meetingKey") int meetingKey, @DefaultValue("0") @QueryParam("meetingInstanceKey") int meetingInstanceKey,@DefaultValue("") @QueryParam("startDate") String startDate) {
        JSONObject response = new JSONObject();
        response.put("isOK", "N");
        try{
            Company company = companyIF.findCompany(companyKey);
            User user = userIF.getUserByUserKey(company, userKey);

            MeetingInstanceV2 ret;
            MeetingHandler handler = new MeetingHandler();
            // A nonzero instance key takes precedence, and meetingKey and startDate are then
            // ignored.
            if (meetingInstanceKey != 0) {
                ret = meetingDao.loadMeetingInstance(companyKey, meetingInstanceKey);
            } else {
                // Without an instance key, the series is expanded over the one-day window
                // startDate to startDate. The code takes any generated occurrence not flagged as a
                // stored instance. If the window yields no such occurrence, ret stays null.
                List<MeetingInstanceV2> list = new ArrayList<>();
                MeetingV2 meeting = meetingDao.loadMeeting(companyKey, meetingKey);
                CtuDate date = new CtuDate(startDate);
                handler.genMeetingInstances(list, meeting, user, date, date);
                ret = list.stream().filter(m -> !m.isInstance()).findAny().orElse(null);
            }

            // A missing meeting and a refused view get the same access-denied text, so the caller
            // cannot tell them apart.
            if ((ret != null) && ret.canView(user)) {
                response.put("isOK", "Y");
                response.put("data", new JSONObject(new ObjectMapper().writeValueAsString(ret)));
            } else {
                response.put("msg", company.getResourceBundle().getString("error.msg.access_deny"));
            }
        } catch (Exception e) {
            response.put("msg", e);
        }
        return response.toString();
    }

    @POST
    @Path("/{company_key: [0-9]+}/{user_key: [0-9]+}/meeting/create")
    @Consumes(MediaType.MULTIPART_FORM_DATA)
    public String createMeeting(
            @PathParam("company_key") int companyKey,
            @PathParam("user_key") int userKey,
            @FormDataParam("meeting") String meetingJSONObject,
            @DefaultValue("[]") @FormDataParam("attendee") String attendeeJSONArray,
            @DefaultValue("[]") @FormDataParam("attachment") String attachmentJSONArray,
            @FormDataParam("file") List<FormDataBodyPart> files,
            @FormDataParam("minutes") FormDataBodyPart minutes,
            @DefaultValue("[]") @FormDataParam("toDoIssues") String toDoIssueJSONOArray) {
        JSONObject response = new JSONObject();
        response.put("isOK", "N");
        try {
            Company company = companyIF.findCompany(companyKey);
            User user = userIF.getUserByUserKey(company, userKey);

            MeetingInstanceV2 newMeeting = new ObjectMapper().readValue(meetingJSONObject, MeetingInstanceV2.class);
            // The company key from the path overrides whatever the meeting JSON carried.
            newMeeting.setCompanyKey(companyKey);
            StringBuilder msg = new StringBuilder();
            // Validation collects every problem into msg. Any message aborts the request before
            // attendees, attachments or issues are touched or stored.
            validateMeeting(newMeeting, toDoIssueJSONOArray,user, msg);
            if (msg.length() != 0) {
                response.put("msg", msg);
                return response.toString();
            }

            // Attendees are split by isActive into two lists, which are passed to storage
            // separately.
            List<MeetingAttendeeV2> active = new ArrayList<>();
            List<MeetingAttendeeV2> ext = new ArrayList<>();
            List<MeetingAttendeeV2> meetingAttendeeV2List = new ObjectMapper().readValue(attendeeJSONArray, new TypeReference<List<MeetingAttendeeV2>>(){});
            for (MeetingAttendeeV2 meetingAttendeeV2 : meetingAttendeeV2List) {
                if (meetingAttendeeV2.isActive()) {
                    active.add(meetingAttendeeV2);
                } else {
                    ext.add(meetingAttendeeV2);
                }
            }

            // In a create request every listed attachment is new. Each is stamped with the
            // company, the creating user and type 2 before being handed on with the uploaded
            // files.
            List<MeetingAttachmentV2> newURLs = new ArrayList<>();
            List<MeetingAttachmentV2> attachments = new ObjectMapper().readValue(attachmentJSONArray, new TypeReference<List<MeetingAttachmentV2>>(){});
            for (MeetingAttachmentV2 attachmentV2 : attachments) {
                attachmentV2.setCompanyKey(companyKey);
                attachmentV2.setCreateBy(userKey);
                attachmentV2.setType(2);
                newURLs.add(attachmentV2);
            }


            // The to-do array is parsed a second time here; validateMeeting already parsed it
            // once. An element that is not a JSON object makes toList throw, which ends in the
            // catch block.
            JSONArray toDoIssueArray = new JSONArray(toDoIssueJSONOArray);
            List<JSONObject> toDoIssueList = toList(toDoIssueArray);

            // The meeting returned by createMeeting replaces the parsed one, so the response
            // reflects what meetingIF produced.
            newMeeting = meetingIF.createMeeting(company, user, newMeeting, active, ext, newURLs, files, minutes, toDoIssueList);

            response.put("isOK", "Y");
            response.put("data", new JSONObject(new ObjectMapper().writeValueAsString(newMeeting)));
        } catch (Exception e) {
            response.put("msg", e);
        }
        return response.toString();
    }

    /**
     * Updates a meeting or one occurrence. It takes the same parts as create plus "mode", which
     * selects between the branch for a single meeting or occurrence (0) and the branch that
     * rebuilds a series (1).
     */
    @POST
    @Path("/{company_key: [0-9]+}/{user_key: [0-9]+}/meeting/update")
    public String updateMeeting(
            @PathParam("company_key") int companyKey,
            @PathParam("user_key") int userKey,
            @FormDataParam("mode") int mode,
            @FormDataParam("meeting") String meetingJSONObject,
            @DefaultValue("[]") @FormDataParam("attendee") String attendeeJSONArray,
            @DefaultValue("[]") @FormDataParam("attachment") String attachmentJSONArray,
            @FormDataParam("file") List<FormDataBodyPart> files,
            @FormDataParam("minutes") FormDataBodyPart minutes,
            @DefaultValue("[]") @FormDataParam("toDoIssues") String toDoIssueJSONOArray) {
        JSONObject response = new JSONObject();
        response.put("isOK", "N");
        try {
            Company company = companyIF.findCompany(companyKey);
            User user = userIF.getUserByUserKey(company, userKey);

            MeetingInstanceV2 newMeeting = new ObjectMapper().readValue(meetingJSONObject, MeetingInstanceV2.class);
            StringBuilder msg = new StringBuilder();
            validateMeeting(newMeeting, toDoIssueJSONOArray, user, msg);
            if (msg.length() != 0) {
                response.put("msg", msg);
                return response.toString();
            }

            List<MeetingAttendeeV2> active = new ArrayList<>();
            List<MeetingAttendeeV2> ext = new ArrayList<>();
            List<MeetingAttendeeV2> meetingAttendeeV2List = new ObjectMapper().readValue(attendeeJSONArray, new TypeReference<List<MeetingAttendeeV2>>(){});
            for (MeetingAttendeeV2 meetingAttendeeV2 : meetingAttendeeV2List) {
                if (meetingAttendeeV2.isActive()) {
                    active.add(meetingAttendeeV2);
                } else {
                    ext.add(meetingAttendeeV2);
                }
            }

            List<MeetingAttachmentV2> newURLs = new ArrayList<>();
            // The currently stored attachments are loaded by series key or instance key, depending
            // on whether the edited object is a stored instance.
            Map<Integer, MeetingAttachmentV2> oldAttachMap = (!newMeeting.isInstance()) ? meetingDao.loadMeetingAttachmentsMap(companyKey, newMeeting.getMeetingKey()) : meetingDao.loadMeetingInstanceAttachmentsMap(companyKey, newMeeting.getMeetingInstanceKey());
            List<MeetingAttachmentV2> attachments = new ObjectMapper().readValue(attachmentJSONArray, new TypeReference<List<MeetingAttachmentV2>>(){});
            // An attachment key of 0 marks a new link. A nonzero key marks a stored attachment the
            // client kept, and it is removed from oldAttachMap. For example, if attachments 5 and
            // 7 are stored and the request lists 5 and a new link, newURLs gets the link and the
            // map keeps only 7. That leftover map goes to the ProcessOldFile calls below.
            for (MeetingAttachmentV2 attachmentV2 : attachments) {
                if (attachmentV2.getAttachmentKey() == 0) {
                    attachmentV2.setCompanyKey(companyKey);
                    attachmentV2.setCreateBy(userKey);
                    attachmentV2.setType(2);
                    newURLs.add(attachmentV2);
                } else {
                    oldAttachMap.remove(attachmentV2.getAttachmentKey());
                }
            }

            JSONArray toDoIssueArray = new JSONArray(toDoIssueJSONOArray);
            List<JSONObject> toDoIssueList = toList(toDoIssueArray);

            // Edit rights are checked against the stored meeting, not the client's JSON. The check
            // runs before any write, so a refused user changes nothing.
            MeetingInstanceV2 oldMeeting = (!newMeeting.isInstance()) ? new MeetingInstanceV2(meetingDao.loadMeeting(companyKey, newMeeting.getMeetingKey())) : meetingDao.loadMeetingInstance(companyKey, newMeeting.getMeetingInstanceKey());
            if ((oldMeeting == null) || !oldMeeting.canEdit(user)) {
                response.put("msg", company.getResourceBundle().getString("error.msg.access_deny"));
                return response.toString();
            }
            // Mode 0 on a series changes the series row only when the stored repeat type is 0. A
            // new occurrence is then created from the request in both cases.
            if (mode == 0) {
                if (!newMeeting.isInstance()) {
                    if (oldMeeting.getRepeatType() == 0) {
                        meetingDao.updateMeeting(newMeeting);
                        // Both internal and external attendee rows are deleted before
                        // createMeetingAttendee runs, so the request's attendee lists replace the
                        // stored ones rather than merging with them.
                        meetingDao.deleteMeetingAttendee(newMeeting.getMeetingKey());
                        meetingDao.deleteMeetingAttendeeExt(newMeeting.getMeetingKey());
                        meetingIF.createMeetingAttendee(newMeeting, active, ext);
                    }
                    newMeeting = meetingIF.createMeetingInstance(company, user, newMeeting, active, ext, newURLs, files, minutes, toDoIssueList);
                } else {
                    // Editing a stored occurrence passes both the old and new versions plus the
                    // leftover attachment map, so meetingIF sees the before and after state.
                    newMeeting = meetingIF.updateMeetingInstanceAndProcessOldFile(company, user, oldMeeting, newMeeting, active, ext, newURLs, oldAttachMap, files, minutes, toDoIssueList);
                }
            } else if (mode == 1) {
                // The condition is false only when exactly one repeat type is 0. Old 1 with new 3,
                // or old 0 with new 0, cancel from the date on and rebuild with final argument 2.
                // Old 0 with new 2 cancels the whole old meeting and rebuilds with argument 1.
                int oldType = oldMeeting.getRepeatType();
                int newType = newMeeting.getRepeatType();
                if ((oldType != 0 && newType != 0) || (oldType == newType)) {
                    meetingIF.cancelMeetingsAfterDate(company, user, newMeeting);
                    newMeeting = meetingIF.createMeetingAndProcessOldFile(company, user, oldMeeting, newMeeting, active, ext, newURLs, oldAttachMap, files, minutes, toDoIssueList, 2);
                } else {
                    meetingIF.cancelMeetings(company, oldMeeting);
                    newMeeting = meetingIF.createMeetingAndProcessOldFile(company, user, oldMeeting, newMeeting, active, ext, newURLs, oldAttachMap, files, minutes, toDoIssueList, 1);
                }
                // The old-instance reconciliation runs after either rebuild, so it always sees a
                // new meeting that already exists.
                new MeetingHandler().processOldMeetingInstances(company, user, oldMeeting, newMeeting);
            }

            // A mode other than 0 or 1 writes nothing but still reports success and echoes the
            // parsed meeting.
            response.put("isOK", "Y");
            response.put("data", new JSONObject(new ObjectMapper().writeValueAsString(newMeeting)));
        } catch (Exception e) {
            // Unlike most handlers here, this one also logs the exception before returning it in
            // msg.
            _cat.error("updateMeeting error", e);
            response.put("msg", e);
        }
        return response.toString();
    }

    /**
     * Validates a meeting and appends localized messages from the user's resource bundle into sb,
     * separated by newlines. The caller treats an empty sb as valid. Nothing is thrown for
     * ordinary rule failures.
     */
    public void validateMeeting(MeetingInstanceV2 instance, String toDoIssueJSONOArray, User user, StringBuilder sb) {
        CtuResourceBundle rb = user.getResourceBundle();
        MeetingHandler meetingHandler = new MeetingHandler();
        if (instance.getSummary().isEmpty()) {
            // A newline is added only when a message is already present, so the text never starts
            // with a separator.
            if (sb.length() != 0)
                sb.append("\n");
            sb.append(rb.getString("msg.error.blank.summary"));
        }

        if ((instance.getStartDate() == 0) || (instance.getEndDate() == 0)) {
            if (sb.length() != 0)
                sb.append("\n");
            sb.append(rb.getString("msg.error.blank.meeting_date_and_time"));
        }

        // The duration in minutes is built from the day difference times 1440, plus the hour
        // difference times 60, plus the minute difference. When the day difference is zero, 09:30
        // to 10:15 gives 60 - 15 = 45, which is accepted. A result of zero or less is rejected, so
        // equal start and end times fail too.
        int minutes = instance.getEndCtuDate().daysBetween(instance.getStartCtuDate()) * 24 * 60;
        minutes += (instance.getEndTimeHour() - instance.getStartTimeHour()) * 60;
        minutes += instance.getEndTimeMinute() - instance.getStartTimeMinute();
        if (minutes <= 0) {
            if (sb.length() != 0)
                sb.append("\n");
            sb.append(rb.getString("msg.error.start_greater_than_end"));
        }

        if (instance.getHostUserKey() == 0) {
            if (sb.length() != 0)
                sb.append("\n");
            sb.append(rb.getString("msg.error.blank.host"));
        }

        // At least one location is required: a meeting room key, an online meeting URL, or an
        // external location.
        if ((instance.getMeetingRoomKey() == 0) && instance.getOnlineMeetingUrl().isEmpty() && instance.getExternalMeetingLocation().isEmpty()) {
            if (sb.length() != 0)
                sb.append("\n");
            sb.append(rb.getString("msg.error.blank.meeting_room_external_and_url"));
        }

        // Room availability is left to MeetingHandler and is checked even when no room key is set.
        // Whether that passes depends on the handler.
        if (!meetingHandler.checkMeetingRoomEnable(instance, user)) {
            if (sb.length() != 0)
                sb.append("\n");
            sb.append(rb.getString("msg.error.blank.meeting_room_unable"));
        }

        // The loop stops at the first to-do missing an ownerKey or a managerKey (absent or 0), so
        // at most one such message is added however many items lack them.
        JSONArray todoList = new JSONArray(toDoIssueJSONOArray);
        for (Object obj : todoList) {
            // Each element must be a JSON object. Otherwise the cast throws into the calling
            // endpoint's catch block.
            JSONObject todo = (JSONObject)obj;
            if (todo.optInt("ownerKey", 0) == 0) {
                sb.append(rb.getString("msg.error.blank.owner_or_manager"));
                break;
            }

            if (todo.optInt("managerKey", 0) == 0) {
                sb.append(rb.getString("msg.error.blank.owner_or_manager"));
                break;
            }
        }
    }

    /**
     * Cancels meetings based on the body's "meeting" object and integer "mode". A missing field
     * makes getInt or getJSONObject throw, and the reply is then "N".
     */
    @POST
    @Path("/{company_key: [0-9]+}/{user_key: [0-9]+}/meeting/cancel")
    public String cancelMeeting(@PathParam("company_key") int companyKey, @PathParam("user_key") int userKey, String jsonBody) {
        JSONObject response = new JSONObject();
        response.put("isOK", "N");
        try {
            JSONObject request = new JSONObject(jsonBody);
            Company company = companyIF.findCompany(companyKey);
            User user = userIF.getUserByUserKey(company, userKey);

            MeetingInstanceV2 meeting = new ObjectMapper().readValue(request.getJSONObject("meeting").toString(), new TypeReference<MeetingInstanceV2>(){});
            // Permission is checked on the stored copy, loaded by series key or instance key,
            // never on the client-supplied meeting.
            MeetingInstanceV2 stored = (!meeting.isInstance()) ? new MeetingInstanceV2(meetingDao.loadMeeting(companyKey, meeting.getMeetingKey())) : meetingDao.loadMeetingInstance(companyKey, meeting.getMeetingInstanceKey());
            if ((stored == null) || !stored.canEdit(user)) {
                response.put("msg", company.getResourceBundle().getString("error.msg.access_deny"));
                return response.toString();
            }
            int mode = request.getInt("mode");
            // With mode 0, a series gets a cancelled occurrence created through meetingIF, while a
            // stored instance is cancelled directly by its key. Mode 1 cancels from the meeting's
            // date on. Any other mode cancels nothing yet still reports success.
            if (mode == 0) {
                if (!meeting.isInstance()) {
                    meetingIF.createCancelledMeetingInstance(company, user, meeting);
                } else {
                    meetingDao.cancelMeetingInstance(companyKey, meeting.getMeetingInstanceKey());
                }
            } else if (mode == 1) {
                meetingIF.cancelMeetingsAfterDate(company, user, meeting);
            }
            response.put("isOK", "Y");
        } catch (Exception e) {
            response.put("msg", e);
        }
        return response.toString();
    }

    /**
     * Lists a meeting's attendees. Internal attendees pass through validateMeetingAttendees with
     * the meeting and current user. External ones are appended afterwards unchanged, so they
     * always follow the internal entries.
     */
    @POST
    @Path("/{company_key: [0-9]+}/{user_key: [0-9]+}/meeting/attendees")
    public String getMeetingAttendees(@PathParam("company_key") int companyKey, @PathParam("user_key") int userKey, String jsonBody) {
        JSONObject response = new JSONObject();
        response.put("isOK", "N");
        try {
            Company company = companyIF.findCompany(companyKey);
            User user = userIF.getUserByUserKey(company, userKey);

            MeetingInstanceV2 meeting = new ObjectMapper().readValue(jsonBody, MeetingInstanceV2.class);

            List<MeetingAttendeeV2> ret;
            MeetingHandler meetingHandler = new MeetingHandler();
            if (meeting.isInstance()) {
                int meetingInstanceKey = meeting.getMeetingInstanceKey();
                ret = meetingHandler.validateMeetingAttendees(meeting, meetingDao.loadMeetingInstanceAttendees(companyKey, meetingInstanceKey), user);
                ret.addAll(meetingDao.loadMeetingInstanceAttendeeExts(companyKey, meetingInstanceKey));
            } else {
                int meetingKey = meeting.getMeetingKey();
                ret = meetingHandler.validateMeetingAttendees(meeting, meetingDao.loadMeetingAttendees(companyKey, meeting.getMeetingKey()), user);
                ret.addAll(meetingDao.loadMeetingAttendeeExts(companyKey, meetingKey));
            }
            response.put("isOK", "Y");
            response.put("data", new JSONArray(new ObjectMapper().writeValueAsString(ret)));
        } catch (Exception e) {
            response.put("msg", e);
        }
        return response.toString();
    }

    /**
     * Lists attachments. A present, nonzero meetingInstanceKey selects the occurrence. Otherwise
     * meetingKey is required, and its absence makes getInt throw, which yields "N".
     */
    @POST
    @Path("/{company_key: [0-9]+}/{user_key: [0-9]+}/meeting/attachments")
    public String getMeetingAttachments(@PathParam("company_key") int companyKey, @PathParam("user_key") int userKey, String jsonBody) {
        JSONObject response = new JSONObject();
        response.put("isOK", "N");
        try {
            JSONObject request = new JSONObject(jsonBody);

            List<MeetingAttachmentV2> ret;
            if (request.has("meetingInstanceKey") && request.getInt("meetingInstanceKey") != 0) {
                int meetingInstanceKey = request.getInt("meetingInstanceKey");
                ret = meetingDao.loadMeetingInstanceAttachments(companyKey, meetingInstanceKey);
            } else {
                int meetingKey = request.getInt("meetingKey");
                ret = meetingDao.loadMeetingAttachments(companyKey, meetingKey);
            }
            response.put("isOK", "Y");
            response.put("data", new JSONArray(new ObjectMapper().writeValueAsString(ret)));
        } catch (Exception e) {
            response.put("msg", e);
        }
        return response.toString();
    }

    /**
     * Loads logs for the occurrence when meetingInstanceKey is positive, otherwise for meetingKey.
     * Both kinds of key go to the same loadLogs parameter.
     */
    @POST
    @Path("/{company_key: [0-9]+}/{user_key: [0-9]+}/meeting/logs")
    public String getMeetingLogs(@PathParam("company_key") int companyKey, @PathParam("user_key") int userKey, String jsonBody) {
        JSONObject response = new JSONObject();
        response.put("isOK", "N");
        try {
            JSONObject request = new JSONObject(jsonBody);

            int objKey = request.optInt("meetingInstanceKey", 0) > 0 ? request.getInt("meetingInstanceKey") : request.getInt("meetingKey");
            List<?> ret = meetingDao.loadLogs(companyKey, objKey);
            response.put("isOK", "Y");
            response.put("data", new JSONArray(new ObjectMapper().writeValueAsString(ret)));
        } catch (Exception e) {
            response.put("msg", e);
        }
        return response.toString();
    }

    /**
     * Streams an attachment's bytes rather than JSON, after checking that the user may view the
     * meeting that owns it.
     */
    @GET
    @Path("/{company_key: [0-9]+}/{user_key: [0-9]+}/meeting/attachment/download")
    public Response downloadAttachment(@PathParam("company_key") int companyKey, @PathParam("user_key") int userKey, @QueryParam("attachmentKey") int attachmentKey) {
        try {
            Company company = companyIF.findCompany(companyKey);
            User user = userIF.getUserByUserKey(company, userKey);

            MeetingAttachmentV2 attachment = meetingIF.getAttachment(company, attachmentKey);
            // The owner is the stored occurrence when the attachment carries an instance key, and
            // otherwise the series wrapped as an instance.
            MeetingInstanceV2 meeting = (attachment.getMeetingInstanceKey() != 0) ? meetingDao.loadMeetingInstance(companyKey, attachment.getMeetingInstanceKey()) : new MeetingInstanceV2(meetingDao.loadMeeting(companyKey, attachment.getMeetingKey()));
            if (!meeting.canView(user)) {
                // A refused download answers 400 with localized text instead of the JSON envelope
                // used elsewhere.
                Response.ResponseBuilder response = Response.status(Response.Status.BAD_REQUEST);
                response.entity(company.getResourceBundle().getString("msg.error.can_not_download"));
                return response.build();
            }

            File file = meetingIF.getAttachmentFile(company, attachmentKey);
            if (file.exists()) {
                StringBuilder sb = new StringBuilder();
                // A stored MIME type that MediaType cannot parse throws here, and the request ends
                // in the empty 200 response below.
                MediaType mediaType = MediaType.valueOf(attachment.getMimeType());
                // URLEncoder turns spaces into "+", which is rewritten to "%20". For example, "a
                // b.pdf" becomes "a+b.pdf" and then "a%20b.pdf".
                String encodedName = URLEncoder.encode(attachment.getFileName(), StandardCharsets.UTF_8)
                        .replace("+", "%20");
                // The header carries both a plain filename and an RFC 5987 filename* parameter
                // with the same encoded name, so clients that understand either form get the file
                // name.
                sb.append("attachment; filename=\"").append(encodedName)
                        .append("\"; filename*=UTF-8''").append(encodedName);
                // The whole file is read into memory before the response is built.
                byte[] data = Files.readAllBytes(file.toPath());
                Response.ResponseBuilder response = Response.ok(data);
                response.header("Content-Disposition", sb.toString()).type(mediaType);
                return response.build();
            }
        } catch (Exception e) {
            _cat.info("Fail to get attachment", e);
        }
        // Reached when the file does not exist or any step threw. The client gets an empty 200
        // body, and the exception is only logged at info level.
        Response.ResponseBuilder response = Response.ok();
        return response.build();
    }

    /**
     * Sends notifications for a meeting. The meeting comes from the "meeting" field, while
     * NotificationInfo is parsed from the whole body as a map, so its settings sit at the top
     * level beside "meeting".
     */
    @POST
    @Path("/{company_key: [0-9]+}/{user_key: [0-9]+}/meeting/notify")
    public String notifyMeeting(@PathParam("company_key") int companyKey, @PathParam("user_key") int userKey, String jsonBody) {
        JSONObject response = new JSONObject();
        response.put("isOK", "N");
        try {
            JSONObject request = new JSONObject(jsonBody);

            Company company = companyIF.findCompany(companyKey);
            User user = userIF.getUserByUserKey(company, userKey);

            ObjectMapper om = new ObjectMapper();
            MeetingInstanceV2 meeting = om.readValue(request.getJSONObject("meeting").toString(), new TypeReference<MeetingInstanceV2>(){});
            NotificationInfo info = NotificationInfo.parseFromJson(new ObjectMapper().readValue(jsonBody, new TypeReference<Map<String, Object>>(){}));
            // The regular notification is sent before the push notification. If the first throws,
            // the push is skipped and the reply is "N".
            meetingIF.sendMeetingNotification(company, user, meeting, info);
            meetingIF.sendMeetingPushNotification(company, user, meeting, info);
            response.put("isOK", "Y");
        } catch (Exception e) {
            response.put("msg", e);
        }
        return response.toString();
    }

    @POST
    @Path("/{company_key: [0-9]+}/{user_key: [0-9]+}/meeting/rooms/unused")
    public String getUnusedMeetingRooms(@PathParam("company_key") int companyKey, @PathParam("user_key") int userKey, String jsonBody) {
        JSONObject response = new JSONObject();
        response.put("isOK", "N");
        try {
            Company company = companyIF.findCompany(companyKey);
            User user = userIF.getUserByUserKey(company, userKey);

            // The body is the meeting itself, and the path's company key is set on it before
            // MeetingHandler searches for rooms free at its time.
            MeetingInstanceV2 meeting = new ObjectMapper().readValue(jsonBody, new TypeReference<MeetingInstanceV2>(){});
            meeting.setCompanyKey(companyKey);
            List<MeetingRoomV2> ret = new MeetingHandler().getUnusedMeetingRooms(meeting, user);
            response.put("isOK", "Y");
            response.put("data", new JSONArray(new ObjectMapper().writeValueAsString(ret)));
        } catch (Exception e) {
            response.put("msg", e);
        }
        return response.toString();
    }

    /**
     * Checks proposed attendees. The body holds "meeting" and an "attendeeUserKey" array of user
     * keys.
     */
    @POST
    @Path("/{company_key: [0-9]+}/{user_key: [0-9]+}/meeting/attendee/check")
    public String checkMeetingAttendee(@PathParam("company_key") int companyKey, @PathParam("user_key") int userKey, String jsonBody) {
        JSONObject response = new JSONObject();
        response.put("isOK", "N");
        try {
            JSONObject request = new JSONObject(jsonBody);

            Company company = companyIF.findCompany(companyKey);
            User user = userIF.getUserByUserKey(company, userKey);

            ObjectMapper om = new ObjectMapper();
            MeetingInstanceV2 meeting = om.readValue(request.getJSONObject("meeting").toString(), new TypeReference<MeetingInstanceV2>(){});
            meeting.setCompanyKey(companyKey);

            // The company's user briefs are loaded once as a map keyed by user key, and each
            // requested key is looked up in it to build an attendee.
            Map<Integer, UserBrief> userMap = userIF.getUserBriefMapByUserKey(companyKey);
            JSONArray userArr = request.getJSONArray("attendeeUserKey");
            List<MeetingAttendeeV2> attendees = new ArrayList<>();
            for (int i = 0; i < userArr.length(); i++) {
                attendees.add(new MeetingAttendeeV2(userMap.get(userArr.getInt(i))));
            }

            // The reply is the list as returned by validateMeetingAttendees for this meeting and
            // user.
            List<MeetingAttendeeV2> ret = new MeetingHandler().validateMeetingAttendees(meeting, attendees, user);
            response.put("isOK", "Y");
            response.put("data", new JSONArray(om.writeValueAsString(ret)));
        } catch (Exception e) {
            response.put("msg", e);
        }
        return response.toString();
    }

    /**
     * Extracts the text of an uploaded minutes file sent as the multipart "file" part. Validation
     * failures are reported as joined messages rather than as the exception.
     */
    @POST
    @Path("/{company_key: [0-9]+}/{user_key: [0-9]+}/meeting/minutes/content")
    public String getMinutesContent(@PathParam("company_key") int companyKey, @PathParam("user_key") int userKey, @FormDataParam("file") FormDataBodyPart file) {
        JSONObject response = new JSONObject();
        response.put("isOK", "N");
        try {
            Company company = companyIF.findCompany(companyKey);
            User user = userIF.getUserByUserKey(company, userKey);
            CtuResourceBundle rb = user.getResourceBundle();

            if ((file == null) || (file.getValueAs(InputStream.class) == null)) {
                throw new ValidationException(rb.getString("msg.error.file_is_empty"));
            }

            final String mediaType = file.getMediaType().toString();
            // Uses contains rather than equality, so a type with parameters such as "text/plain;
            // charset=UTF-8" still matches. Only PDF, plain text, OpenDocument text and Word types
            // pass.
            if (!mediaType.contains("application/pdf") &&
                    !mediaType.contains(MediaType.TEXT_PLAIN) &&
                    !mediaType.contains("application/vnd.oasis.opendocument.text") &&
                    !mediaType.contains("application/msword") &&
                    !mediaType.contains("application/vnd.openxmlformats-officedocument.wordprocessingml.document")) {
                throw new ValidationException(rb.getString("msg.error.can_read_type_of_file"));
            }

            InputStream inputStream = file.getValueAs(InputStream.class);
            // The upload is copied into a temporary file in the company image directory, and the
            // input stream is closed in the finally block whether or not the copy succeeds.
            File temp = File.createTempFile("minutes", ".temp", new File(companyIF.getCompanyImgDir(company) + File.separator));
            try (FileOutputStream fos = new FileOutputStream(temp)) {
                IOUtils.copy(inputStream, fos);
            } finally {
                IOUtils.closeQuietly(inputStream);
            }
            response.put("isOK", "Y");
            // docIF reads the temporary file using the media type and UTF-8. The file is deleted
            // only after the text is in the response.
            response.put("data", docIF.getFileContent(mediaType, temp, AppConstants.FILE_ENCODE_UTF8));
            Files.deleteIfExists(temp.toPath());
        } catch (ValidationException e) {
            // A ValidationException may carry several messages, and they are joined with newlines
            // into msg.
            response.put("msg", Arrays.stream(e.getMessages()).map(ValidationMessage::getMessage).collect(Collectors.joining("\n")));
        } catch (Exception e) {
            response.put("msg", e);
        }
        return response.toString();
    }

    @GET
    @Path("/{company_key: [0-9]+}/{user_key: [0-9]+}/meeting/rooms")
    public String getMeetingRooms(@PathParam("company_key") int companyKey, @PathParam("user_key") int userKey) {
        JSONObject response = new JSONObject();
        response.put("isOK", "N");
        try{
            // Returns every meeting room of the company as a JSON array.
            List<MeetingRoomV2> ret = meetingDao.loadAllMeetingRooms(companyKey);
            response.put("isOK", "Y");
            response.put("data", new JSONArray(new ObjectMapper().writeValueAsString(ret)));
        } catch (Exception e) {
            response.put("msg", e);
        }
        return response.toString();
    }
    /**
     * Creates a room from the JSON body and returns the room object that meetingIF gives back, not
     * the one parsed from the request.
     */
    @POST
    @Path("/{company_key: [0-9]+}/{user_key: [0-9]+}/meeting/room/create")
    public String createMeetingRoom(@PathParam("company_key") int companyKey, @PathParam("user_key") int userKey, String jsonBody) {
        JSONObject response = new JSONObject();
        response.put("isOK", "N");
        try{
            Company company = companyIF.findCompany(companyKey);

            ObjectMapper om = new ObjectMapper();
            MeetingRoomV2 room = om.readValue(jsonBody, new TypeReference<MeetingRoomV2>(){});
            room = meetingIF.createMeetingRoom(company, room);

            response.put("isOK", "Y");
            response.put("data", new JSONObject(om.writeValueAsString(room)));
        } catch (Exception e) {
            response.put("msg", e);
        }
        return response.toString();
    }
    /**
     * Updates a room from the JSON body and returns the object that meetingIF gives back.
     */
    @POST
    @Path("/{company_key: [0-9]+}/{user_key: [0-9]+}/meeting/room/update")
    public String updateMeetingRoom(@PathParam("company_key") int companyKey, @PathParam("user_key") int userKey, String jsonBody) {
        JSONObject response = new JSONObject();
        response.put("isOK", "N");
        try{
            Company company = companyIF.findCompany(companyKey);

            ObjectMapper om = new ObjectMapper();
            MeetingRoomV2 room = om.readValue(jsonBody, new TypeReference<MeetingRoomV2>(){});
            room = meetingIF.updateMeetingRoom(company, room);

            response.put("isOK", "Y");
            response.put("data", new JSONObject(om.writeValueAsString(room)));
        } catch (Exception e) {
            response.put("msg", e);
        }
        return response.toString();
    }
    /**
     * Deletes a room by "meetingRoomKey". Without that key nothing happens, and the reply stays
     * "N" with no msg.
     */
    @POST
    @Path("/{company_key: [0-9]+}/{user_key: [0-9]+}/meeting/room/delete")
    public String deleteMeetingRoom(@PathParam("company_key") int companyKey, @PathParam("user_key") int userKey, String jsonBody) {
        JSONObject response = new JSONObject();
        response.put("isOK", "N");
        try{
            JSONObject request = new JSONObject(jsonBody);
            if (request.has("meetingRoomKey")) {
                meetingDao.deleteMeetingRoom(companyKey, request.getInt("meetingRoomKey"));
                response.put("isOK", "Y");
            }
        } catch (Exception e) {
            response.put("msg", e);
        }
        return response.toString();
    }
    /**
     * Undeletes a room by "meetingRoomKey", with the same rule as delete when the key is missing.
     */
    @POST
    @Path("/{company_key: [0-9]+}/{user_key: [0-9]+}/meeting/room/undelete")
    public String undeleteMeetingRoom(@PathParam("company_key") int companyKey, @PathParam("user_key") int userKey, String jsonBody) {
        JSONObject response = new JSONObject();
        response.put("isOK", "N");
        try{
            JSONObject request = new JSONObject(jsonBody);
            if (request.has("meetingRoomKey")) {
                meetingDao.undeleteMeetingRoom(companyKey, request.getInt("meetingRoomKey"));
                response.put("isOK", "Y");
            }
        } catch (Exception e) {
            response.put("msg", e);
        }
        return response.toString();
    }

    /**
     * Generates meeting tasks with an OpenAI chat model through LangChain4j. The body needs
     * "queryContent" and "date".
     */
    @POST
    @Path("/createMeetingTasksWithAI/{company_key: [0-9]+}/{user_key: [0-9]+}")
    public String genMeetingTasks(@PathParam("company_key") int companyKey, @PathParam("user_key") int userKey, String jsonBody) {
        JSONObject response = new JSONObject();
        response.put("isOK", "N");

        try{
            JSONObject request = new JSONObject(jsonBody);

            Company company = companyIF.findCompany(companyKey);
            User user = userIF.getUserByUserKey(company,userKey);
            // The API key comes from the company, while the model name, response format, system
            // message, temperature and base URL come from app settings.
            String apiKey = company.getApiKey();
            String modelName = app.getModelName();
            String responseFormat = app.getResponseFormat();
            String systemMessage = app.getSystemMessage();
            Double temperature = app.getTemperature();

            // Missing configuration and incomplete input both return "N" with no msg. The reason
            // is only logged.
            if(apiKey.isEmpty() || systemMessage.isEmpty() || modelName.isEmpty() || responseFormat.isEmpty()){
                _cat.error("apiKey || systemMessage || modelName || responseFormat not found");
                return response.toString();
            }
            if(request.optString("queryContent", "").isEmpty() || request.optString("date","").isEmpty() || companyKey == 0 || userKey == 0) {
                _cat.warn("front end data not complete");
                return response.toString();
            }

            // meetingIF turns the raw content, the user and the date into the prompt text sent as
            // the user message.
            String queryContent = meetingIF.preprocessGPTData(request.getString("queryContent"),user,request.getString("date"));
            // A new model client is built on every call from the current settings.
            OpenAiChatModel model = OpenAiChatModel.builder()
                    .baseUrl(app.getGPTBaseUrl())
                    .modelName(modelName)
                    .apiKey(apiKey)
                    .responseFormat(responseFormat)
                    .temperature(temperature)
                    .build();

            ChatResponse answer = model.chat(SystemMessage.from(systemMessage),
                    UserMessage.from(queryContent));
            // The reply text must parse as a JSON object holding a "tasks" array. Otherwise a
            // JSONException leads to the catch block and "N".
            JSONObject gptResponse = new JSONObject(answer.aiMessage().text());
            JSONArray tasks = gptResponse.getJSONArray("tasks");

            // The tasks go to processGPTData before the same array is echoed back under "answer".
            meetingIF.processGPTData(tasks,company);

            _cat.info("gpt answer: {} ", gptResponse);
            response.put("isOK", "Y");
            response.put("answer", tasks);
        }catch (Exception ex){
            _cat.info("parse request json error: " , ex);
            response.put("msg", ex);
        }

        return response.toString();
    }

    /**
     * Reports "Y" only when the company has a non-empty API key. The default of -1 is treated as
     * an invalid company.
     */
    @GET
    @Path("/{company_key: [0-9]+}/meeting/checkLicence")
    public String checkAPIKey(@DefaultValue("-1") @PathParam("company_key") int companyKey){
        JSONObject response = new JSONObject();
        response.put("isOK", "N");

        if(companyKey == -1){
            response.put("msg", "companyKey not valid") ;
            return response.toString();
        }

        try{
            Company company = companyIF.findCompany(companyKey);
            String apiKey = company.getApiKey();
            if(apiKey.isEmpty()){
                response.put("msg", "no money no talk");
                return response.toString();
            }

            response.put("isOK", "Y");
            return response.toString();
        }catch (Exception e){
            _cat.error("get apiKey fail ",e);
            response.put("msg",e);
            return response.toString();
        }
    }

    /**
     * Copies a JSONArray into a list of JSONObjects in index order. An empty array gives an empty
     * list, and a non-object element throws JSONException.
     */
    public List<JSONObject> toList(JSONArray request){
        List<JSONObject> data = new ArrayList<>();
        for (int i = 0; i < request.length(); i++) {
            data.add(request.getJSONObject(i));
        }
        return data;
    }

    /**
     * Returns the company's to-do issue type key as given by marsIF, with -1 treated as an invalid
     * company.
     */
    @GET
    @Path("/meeting/{company_key: [0-9]+}/toDoIssueTypeKey")
    public String getToDoIssueTypeKeyByCompanyKey(@DefaultValue("-1") @PathParam("company_key") int companyKey) {
        JSONObject response = new JSONObject();
        response.put("isOK", "N");
        if(companyKey == -1){
            response.put("msg", "companyKey not valid") ;
            return response.toString();
        }
        try{
            int toDoIssueTypeKey = marsIF.getToDoIssueTypeKeyByCompanyKey(companyKey);
            response.put("toDoIssueTypeKey", toDoIssueTypeKey);
            response.put("isOK", "Y");
            return response.toString();
        }catch (Exception e){
            _cat.error("get sueTypeKey fail ",e);
            response.put("msg",e);
            return response.toString();
        }
    }

    /**
     * Returns to-do issues from meetings the user can reach, as a bare list rather than the JSON
     * envelope. Every failure, including an invalid key, yields an empty list, so an empty result
     * can also mean an error.
     */
    @POST
    @Path("/meeting/{company_key: [0-9]+}/{user_key: [0-9]+}/issues/search")
    public List<IssueBean> getMeetingIssuesByUserKey(@DefaultValue("-1") @PathParam("company_key") int companyKey, @DefaultValue("-1") @PathParam("user_key") int userKey, String queryString) {
        List<IssueBean> issueBeanList = new ArrayList<>();
        if(companyKey == -1 || userKey == -1){
            return issueBeanList;
        }

        try{
            Company company = companyIF.findCompany(companyKey);
            User user = userIF.getUserByUserKey(company, userKey);
            int toDoIssueTypeKey = marsIF.getToDoIssueTypeKeyByCompanyKey(companyKey);
            // Issues are loaded only when the type key lookup returns a non-negative value.
            if(toDoIssueTypeKey > -1) {
                JSONObject query = new JSONObject();
                // The optional body is a JSON filter. A blank or unparsable body falls back to an
                // empty filter, and the unparsable case is logged.
                if(queryString != null && !queryString.isBlank()) {
                    try {
                        query = new JSONObject(queryString);
                    }catch (JSONException e) {
                        _cat.error("invalid queryString : {}" ,queryString);
                        query = new JSONObject();
                    }
                }
                // Meeting instances are loaded for the user, widened by the meeting-admin flag,
                // and their instance keys select which to-do issues marsIF returns.
                List<MeetingInstanceV2> meetingInstances = meetingIF.loadMeetingInstancesByUserKey(companyKey, userKey, toDoIssueTypeKey, user.isMeetingAdmin());
                List<Integer> meetingInstanceKeys = meetingInstances.stream().map(MeetingInstanceV2::getMeetingInstanceKey).collect(Collectors.toList());
                List<? extends Issue> issueList = marsIF.loadToDoIssueTypesByMeetingInstanceKeys(companyKey, toDoIssueTypeKey, meetingInstanceKeys,query);
                for (Issue issue : issueList) {
                    issueBeanList.add(issue.getIssueBean());
                }
            }
            return issueBeanList;
        }catch (Exception e){
            _cat.error("load meeting issues fail ",e);
            return issueBeanList;
        }
    }

    /**
     * Returns a bare list of to-do issues for one meeting instance. Issues are loaded only when
     * the type key is non-negative and the instance key positive, and every other case returns an
     * empty list.
     */
    @GET
    @Path("/meeting/{company_key: [0-9]+}/issues/search/{meeting_instance_key: [0-9]+}")
    public List<IssueBean> getMeetingIssuesByMeetingInstanceKey(@DefaultValue("-1") @PathParam("company_key") int companyKey, @DefaultValue("-1") @PathParam("meeting_instance_key") int meetingInstanceKey) {
        List<IssueBean> issueBeanList = new ArrayList<>();
        if(companyKey == -1){
            return issueBeanList;
        }
        if(meetingInstanceKey == -1){
            return issueBeanList;
        }
        try{
            int toDoIssueTypeKey = marsIF.getToDoIssueTypeKeyByCompanyKey(companyKey);
            if(toDoIssueTypeKey > -1 && meetingInstanceKey > 0) {

                List<? extends Issue> issueList = marsIF.loadToDoIssueTypesByMeetingInstanceKey(companyKey, toDoIssueTypeKey, meetingInstanceKey);
                for (Issue issue : issueList) {
                    issueBeanList.add(issue.getIssueBean());
                }
            }
            return issueBeanList;
        }catch (Exception e){
            _cat.error("load meeting issues fail ",e);
            return issueBeanList;
        }
    }

    /**
     * Lists the user's open projects for selection. Closed or terminated projects are filtered
     * out, the rest are sorted in place by projectIF, and each contributes five fields.
     */
    @GET
    @Path("/meeting/choice_projects/{company_key: [0-9]+}/{user_key: [0-9]+}")
    public String getChoiceProjects(@DefaultValue("-1") @PathParam("company_key") int companyKey, @DefaultValue("-1") @PathParam("user_key") int userKey) {
        JSONObject response = new JSONObject();
        response.put("isOK", "N");
        if(companyKey == -1){
            response.put("msg", "companyKey not valid") ;
            return response.toString();
        }

        if(userKey == -1){
            response.put("msg", "userKey not valid") ;
            return response.toString();
        }

        try{

            Company company = companyIF.findCompany(companyKey);
            User user = userIF.getUserByUserKey(company, userKey);
            List<ProjectBase> originalProjList = projectIF.getProjectsByUser(companyKey, user)
                    .stream().filter(pb -> !pb.isClosedOrTerminated()).collect(Collectors.toList());

            projectIF.sortProjList(true, 20000, originalProjList, user, company);
            JSONArray data = new JSONArray("[]");

            for (ProjectBase pb : originalProjList) {
                JSONObject obj = new JSONObject() ;
                obj.put("projObjKey", pb.getProjObjKey());
                obj.put("projName", pb.getProjName());
                obj.put("projID", pb.getProjID());
                obj.put("projOwnerName", pb.getProjOwnerName());
                obj.put("projOwnerID", pb.getProjOwnerID());
                data.put(obj) ;
            }

            response.put("data", data);
            response.put("isOK", "Y");
        } catch (Exception e) {
            response.put("msg", e);
        }
        return response.toString();
    }

    /**
     * Reports how much of a to-do issue the user may edit. Meeting admins and users who may edit
     * the meeting or manage the issue get full rights. The issue owner gets multi-field editing
     * only. Everyone else can only add messages.
     */
    @GET
    @Path("/meeting/editableInfo/{company_key: [0-9]+}/{user_key: [0-9]+}/{issue_obj_key: [0-9]+}")
    public String getEditableInfo(@DefaultValue("-1") @PathParam("company_key") int companyKey, @DefaultValue("-1") @PathParam("user_key") int userKey, @DefaultValue("-1") @PathParam("issue_obj_key") int issueObjKey){
        JSONObject response = new JSONObject();
        response.put("isOK", "N");
        if(companyKey == -1){
            response.put("msg", "companyKey not valid") ;
            return response.toString();
        }

        if(userKey == -1){
            response.put("msg", "userKey not valid") ;
            return response.toString();
        }

        if(issueObjKey == -1){
            response.put("msg", "issueObjKey not valid") ;
            return response.toString();
        }

        try {
            Company company = companyIF.findCompany(companyKey);
            User user = userIF.getUserByUserKey(company, userKey);

            // Admins return before the issue or meeting is loaded at all.
            if(user.isMeetingAdmin()){
                return processEditableInfo(response ,true, true).toString();
            }

            // The issue's meeting instance key locates the meeting whose edit rights decide the
            // result.
            Issue issue = marsIF.getIssue(issueObjKey);
            int meetingInstanceKey = issue.getMeetingInstanceKey();
            MeetingInstanceV2 meetingInstanceV2 = meetingDao.loadMeetingInstance(companyKey , meetingInstanceKey);

            boolean isManager = userKey == issue.getManagerKey();
            boolean isOwner = userKey == issue.getOwnerKey();
            if(meetingInstanceV2.canEdit(user) || isManager){
                return processEditableInfo(response ,true, true).toString();
            } else {
                if(isOwner){
                    //只能編輯部分欄位
                    return processEditableInfo(response ,false, true).toString();
                }

                return processEditableInfo(response ,false, false).toString();
            }

        } catch (Exception e) {
            response.put("msg",e);
            return response.toString();
        }
    }

    /**
     * Writes the three permission flags and "isOK" into the given object and returns that same
     * object. canEditMessageOnly is always "Y".
     */
    private JSONObject processEditableInfo(JSONObject jsonObject, boolean canEditAll, boolean canEditMultiField) {
        jsonObject.put("canEditAll", canEditAll? "Y" : "N");
        jsonObject.put("canEditMultiField", canEditMultiField? "Y" : "N");
        jsonObject.put("canEditMessageOnly", "Y");
        jsonObject.put("isOK", "Y");
        return jsonObject;
    }

    /**
     * Reports whether the user may edit or view the meeting occurrence linked to an issue. The
     * flags are JSON booleans, not "Y"/"N" strings.
     */
    @GET
    @Path("/{company_key: [0-9]+}/{user_key: [0-9]+}/meeting/access/{issue_obj_key: [0-9]+}")
    public String canAccessMeeting(@DefaultValue("-1") @PathParam("company_key") int companyKey, @DefaultValue("-1") @PathParam("user_key") int userKey, @DefaultValue("-1") @PathParam("issue_obj_key") int issueObjKey) {
        JSONObject response = new JSONObject();
        response.put("isOK", "N");
        if(companyKey == -1){
            response.put("msg", "companyKey not valid");
            return response.toString();
        }

        if(userKey == -1){
            response.put("msg", "userKey not valid");
            return response.toString();
        }

        if(issueObjKey == -1){
            response.put("msg", "issueObjKey not valid");
            return response.toString();
        }

        try{
            Company company = companyIF.findCompany(companyKey);
            User user = userIF.getUserByUserKey(company, userKey);

            Issue issue = marsIF.getIssue(issueObjKey);
            int meetingInstanceKey = issue.getMeetingInstanceKey();
            MeetingInstanceV2 instance = meetingDao.loadMeetingInstance(companyKey , meetingInstanceKey);
            boolean canEdit = instance.canEdit(user);
            boolean canView = instance.canView(user);
            response.put("canEdit" , canEdit);
            response.put("canView" , canView);
            response.put("isOK", "Y");
            return response.toString();
        }catch (Exception e){
            response.put("msg", e);
            return response.toString();
        }
    }

    /**
     * Reports edit and view rights for a meeting resolved the same way as in viewMeeting, either
     * by instance key or by series key plus startDate. A request with both keys 0 is rejected
     * before any lookup.
     */
    @GET
    @Path("/{company_key: [0-9]+}/{user_key: [0-9]+}/meeting/access")
    public String getMeetingAccess(@DefaultValue("-1") @PathParam("company_key") int companyKey,
                                   @DefaultValue("-1") @PathParam("user_key") int userKey,
                                   @DefaultValue("0") @QueryParam("meetingKey") int meetingKey,
                                   @DefaultValue("0") @QueryParam("meetingInstanceKey") int meetingInstanceKey,
                                   @DefaultValue("") @QueryParam("startDate") String startDate) {
        JSONObject response = new JSONObject();
        response.put("isOK", "N");

        if (companyKey == -1) {
            response.put("msg", "companyKey not valid");
            return response.toString();
        }

        if (userKey == -1) {
            response.put("msg", "userKey not valid");
            return response.toString();
        }

        if (meetingKey == 0 && meetingInstanceKey == 0) {
            response.put("msg", "meeting not valid");
            return response.toString();
        }

        try {
            Company company = companyIF.findCompany(companyKey);
            User user = userIF.getUserByUserKey(company, userKey);

            MeetingInstanceV2 ret = null;
            if (meetingInstanceKey != 0) {
                ret = meetingDao.loadMeetingInstance(companyKey, meetingInstanceKey);
            } else {
                List<MeetingInstanceV2> list = new ArrayList<>();
                MeetingV2 meeting = meetingDao.loadMeeting(companyKey, meetingKey);
                CtuDate date = new CtuDate(startDate);
                MeetingHandler handler = new MeetingHandler();
                handler.genMeetingInstances(list, meeting, user, date, date);
                ret = list.stream().filter(m -> !m.isInstance()).findAny().orElse(null);
            }

            // If no occurrence could be resolved, the reply stays "N" with no msg.
            if (ret != null) {
                boolean canEdit = ret.canEdit(user);
                boolean canView = ret.canView(user);
                response.put("canEdit", canEdit);
                response.put("canView", canView);
                response.put("isOK", "Y");
            }
        } catch (Exception e) {
            response.put("msg", e);
        }
        return response.toString();
    }
}
