/*
 * Serves the calendar endpoints under /calendar and returns each result as a JSON string. The
 * endpoints list the events around a date, read one event or holiday, list the caller's open
 * projects, create, update and delete events, and delete holidays. Every handler first resolves
 * the Company from the company key and then the User from the user key, calls companyIF, userIF,
 * eventIF, calendarIF, projectIF or notifierIF, and fills a JSONObject whose status flag starts at
 * "N" and is set to "Y" only once the work has succeeded. Exceptions do not reach the HTTP layer:
 * they are logged, and the exception is stored under "msg". The write handlers copy the request
 * body into a FormSetting for eventIF, and processErrorMessage turns validation failures into one
 * localized string.
 */
package com.fenmetia.tm.ws.rest;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.common.ValidationMessage;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.DayInMonth;
import com.fenmetia.tm.data.Event;
import com.fenmetia.tm.data.EventInstance;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.TMCalendar;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.UserProjRole;
import com.fenmetia.tm.server.CalendarInfo;
import com.fenmetia.tm.server.CalendarParams;
import com.fenmetia.tm.server.ProjectPath;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Singleton;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implement the REST API in calendar scope.
 * 
 */
@Path("/calendar")
@Produces(MediaType.APPLICATION_JSON)
@Singleton
public class CalendarResource extends ResourceBase {

    /**
     * The only static state in this singleton resource. It is written to only from the catch
     * blocks, so validation and permission refusals return a message without being logged.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(CalendarResource.class);

    /**
     * Get the events around the given date, excluding meetings.
     * 
     * @param companyKey
     *        user company key
     * @param userKey
     *        user key
     * @param date
     *        the reference date
     * @return a list of event detail information
     */
    @GET
    @Path("/event/{company_key: [0-9]+}/{user_key: [0-9]+}")
    public final String getEvents(@PathParam("company_key") int companyKey, @PathParam("user_key") int userKey,
                    @DefaultValue("-1") @QueryParam("date") int date) {
        // The read endpoints use the key "isOk", while addEvent, updateEvent, deleteEvent and
        // deleteHoliday use "isOK", so clients must check the key that matches the endpoint.
        JSONObject result = new JSONObject();
        // The flag is set to "N" first, so every early return and every caught exception below
        // reports failure without extra work.
        result.put("isOk", "N");

        // -1 is the @DefaultValue, so both a missing date query parameter and an explicit date=-1
        // stop here before any lookup is done.
        if (date == -1) {
            result.put("msg", "need date param");
            return result.toString();
        }

        try {
            // If the company or user lookup throws, control goes to the catch block and the
            // response keeps isOk "N".
            Company company = companyIF.findCompany(companyKey);
            User user = userIF.getUserByUserKey(company, userKey);

            com.fenmetia.framework.common.CtuResourceBundle rb = user.getResourceBundle();

            List<EventInstance> resultList;
            resultList = new ArrayList<>();
            // The integer from the query string is handed to CtuDate unchanged, and that CtuDate
            // also supplies the month test and the year-shifted dates below.
            CtuDate rptDate = new CtuDate(date);
            // 1. events computed for the reference date
            CalendarParams currPrms = new CalendarParams(3, rptDate);
            CalendarInfo currInfo = calendarIF.computeCalendarInfoByUserKey(company, userKey, currPrms);
            List<com.fenmetia.tm.data.EventInstance> currEventList = currInfo.getEventInstanceList();
            // 2. add the events of the same day last year (first half of the year) or next year (second half)
            if (rptDate.getMonth() < 7) {
                CtuDate lastDate = new CtuDate(rptDate.getTodayOfLastYear());
                CalendarParams lastPrms = new CalendarParams(3, lastDate);
                CalendarInfo lastInfo = calendarIF.computeCalendarInfoByUserKey(company, userKey, lastPrms);
                List<EventInstance> lastEventList = lastInfo.getEventInstanceList();

                // The earlier year's instances are added before the later year's, so the combined
                // list runs from the earlier year to the later one, each part in the order the
                // calendar computation returned it.
                resultList.addAll(lastEventList);
                resultList.addAll(currEventList);
            } else {
                CtuDate nextDate = new CtuDate(rptDate.getTodayOfNextYear());
                CalendarParams nextPrms = new CalendarParams(3, nextDate);
                CalendarInfo nextInfo = calendarIF.computeCalendarInfoByUserKey(company, userKey, nextPrms);
                List<EventInstance> nextEventList = nextInfo.getEventInstanceList();

                resultList.addAll(currEventList);
                resultList.addAll(nextEventList);
            }

            // filter out meeting
            resultList = resultList.stream().filter(x -> !x.getEvent().isMeeting()).collect(Collectors.toList());
            // 3. output json formatted string
            JSONArray dataArray = new JSONArray();
            // Every field except "date" comes from the shared Event, so the instances of one
            // repeating event differ in the output only by their instance date.
            for (EventInstance eventInst : resultList) {
                JSONObject eventObj = new JSONObject();
                Event event = eventInst.getEvent();
                eventObj.put("eventObjKey", event.getEventObjKey());
                eventObj.put("eventSummary", event.getEventSummary());
                eventObj.put("eventDesc", event.getEventDesc());
                eventObj.put("projName", event.getProjName());
                eventObj.put("isGlobal", event.isGlobal());
                eventObj.put("isCancelled", event.isCancelled());
                eventObj.put("duration", event.getDuration());
                eventObj.put("startTimeHour", event.getStartTimeHour());
                eventObj.put("startTimeMinute", event.getStartTimeMinute());
                eventObj.put("date", eventInst.getDate());
                eventObj.put("isMeeting", event.isMeetingV2());
                eventObj.put("isInstance", event.isInstance());
                eventObj.put("parentObjKey", event.getParentObjKey());

                dataArray.put(eventObj);
            }

            // "isAdmin" is added only on success, so clients can rely on it only when isOk is "Y".
            result.put("dataArray", dataArray);
            result.put("isAdmin", user.isAdmin());
            // The flag is set last, so a failure while building any entry leaves "N" and no
            // half-filled dataArray is reported as a success.
            result.put("isOk", "Y");
        } catch (Exception e) {
            // The exception object itself goes into "msg", not a localized text. The stack trace
            // goes only to the log.
            result.put("msg", e);
            LOGGER.error("Fail to get events", e);
        }
        return result.toString();
    }

    /**
     * Get event detail.
     * 
     * @param companyKey
     *        user company key
     * @param userKey
     *        user key
     * @param eventKey
     *        event key
     * @return the detail information of the event
     */
    @GET
    @Path("/event/{company_key: [0-9]+}/{user_key: [0-9]+}/{event_key: [0-9]+}")
    public final String getSingleEvent(@PathParam("company_key") int companyKey, @PathParam("user_key") int userKey,
                    @DefaultValue("-1") @PathParam("event_key") int eventKey) {
        JSONObject result = new JSONObject();
        result.put("isOk", "N");

        // Because the route pattern accepts only digits, this branch runs only when the path
        // supplies the literal value -1 through the default.
        if (eventKey == -1) {
            result.put("msg", "need eventKey param");
            return result.toString();
        }

        try {
            Company company = companyIF.findCompany(companyKey);
            User user = userIF.getUserByUserKey(company, userKey);

            CtuResourceBundle rb = user.getResourceBundle();

            // A missing event is reported as a normal JSON failure with the fixed text "event is
            // null", not as an exception.
            Event event = eventIF.getEvent(company, eventKey);
            if (event == null) {
                result.put("msg", "event is null");
                return result.toString();
            }
            JSONObject eventObj = new JSONObject();
            // 1. Project Event Overview
            eventObj.put("eventObjKey", event.getEventObjKey());
            eventObj.put("eventSummary", event.getEventSummary());
            eventObj.put("eventDesc", event.getEventDesc());
            eventObj.put("projName", event.getProjName());
            eventObj.put("projObjKey", event.getProjObjKey());
            eventObj.put("isGlobal", event.isGlobal());
            eventObj.put("isCancelled", event.isCancelled());
            StringBuilder sb = new StringBuilder();
            // The creator is shown as name followed by id in parentheses, for example name "N" and
            // id "7" give "N(7)". The bare id is also sent separately as "createdById" for
            // comparisons.
            sb.append(event.getCreatedByName()).append("(").append(event.getCreatedById()).append(")");
            eventObj.put("createdBy", sb);
            eventObj.put("createdById", event.getCreatedById());
            // 2. Event Date Time
            StringBuilder eventDate = new StringBuilder();
            CtuDate ctuDate = event.getEventCtuDate();
            // getDayOfWeek() is shifted by one to build the resource key suffix. A value of 0
            // looks up "wm.label.weekday.1", so the bundle must hold keys for each shifted value.
            int dayOfWeek = ctuDate.getDayOfWeek() + 1;
            eventDate.append(ctuDate.toString()).append("(");
            eventDate.append(rb.getString("wm.label.weekday." + dayOfWeek)).append(")");
            // The localized text is "date(weekday)", built from CtuDate.toString(). The raw
            // CtuDate follows under "eventCtuDate" for clients that need the date itself.
            eventObj.put("eventDate", eventDate);
            eventObj.put("eventCtuDate", ctuDate);
            eventObj.put("startTimeHour", event.getStartTimeHour());
            eventObj.put("startTimeMinute", event.getStartTimeMinute());
            eventObj.put("duration", event.getDuration());
            eventObj.put("durationHour", event.getDurationHour());
            eventObj.put("durationMinute", event.getDurationMinute());
            // 3.Repeat Settings
            eventObj.put("isRepeatingEvent", event.isRepeatingEvent());
            eventObj.put("repeatHasNoEndDate", event.repeatHasNoEndDate());
            eventObj.put("repeatCtuEndDate", event.getRepeatCtuEndDate());
            eventObj.put("repeatType", event.getRepeatType());
            eventObj.put("repeatGap", event.getRepeatGap());
            // "weekdaysNo" is simply the size of this list, so an empty repeat modifier gives an
            // empty array and 0.
            List<String> weekdayList = event.getRepeatModifierAsList();
            eventObj.put("weekdays", weekdayList);
            eventObj.put("weekdaysNo", weekdayList.size());

            DayInMonth dayInMonth = event.getDayInMonth();
            // The four repeatMonth fields are written only when the event has a DayInMonth. When
            // it is null the keys are absent, so clients must treat them as optional.
            if (dayInMonth != null) {
                eventObj.put("repeatMonthType", dayInMonth.getDayInMonthType());
                eventObj.put("repeatMonthWeek", dayInMonth.getWeek());
                eventObj.put("repeatMonthWeekday", dayInMonth.getWeekday());
                eventObj.put("repeatMonthDay", dayInMonth.getDay());
            }
            // 4. Email Notification
            eventObj.put("needToAlarm", event.needToAlarm());
            eventObj.put("eventAlarmWhenList", event.getEventAlarmWhenList());
            eventObj.put("eventAlarmToList", event.getEventAlarmToList());
            // The stored alarm email list passes through notifierIF.processSaveMail, with null as
            // the second argument, before it is sent back.
            eventObj.put("emailList", notifierIF.processSaveMail(event.getEventAlarmEmailList(), null));

            // 5. App Push Notification
            eventObj.put("needToAlarmApp", event.needToAlarmApp());
            eventObj.put("eventAlarmAppWhenList", event.getEventAlarmAppWhenList());
            eventObj.put("eventAlarmAppToList", event.getEventAlarmAppToList());
            eventObj.put("pushNotificationToKeys", event.getPushNotificationToKeys());
            eventObj.put("pushNotificationList", event.getPushNotificationToNames());

            // 6. Issue
            eventObj.put("isIssue", event.isIssue());
            eventObj.put("parentObjKey", event.getParentObjKey());
            // Whether the issue detail may be opened is decided by eventIF for this specific user,
            // so the same event can give different values to different callers.
            boolean canOpenIssueDetail = eventIF.canOpenIssueDetail(company, user, event);
            eventObj.put("canOpenIssueDetail", canOpenIssueDetail);

            result.put("data", eventObj);
            result.put("isAdmin", user.isAdmin());
            result.put("isOk", "Y");
        } catch (Exception e) {
            // The earlier successful puts stay in the result object, but "data" is added only at
            // the end, so a failure never returns a partial event under "data".
            result.put("msg", e);
            LOGGER.error("Fail to get single event", e);
        }
        return result.toString();
    }

    /**
     * Get the user's projects which are neither closed nor terminated
     *
     * @param companyKey
     *        user company key
     * @param userKey
     *        user key
     * @return the user's open projects with the user's role in each
     */
    @GET
    @Path("/selectProjects/{company_key: [0-9]+}/{user_key: [0-9]+}")
    public final String selectProjects(@PathParam("company_key") int companyKey, @PathParam("user_key") int userKey) {
        JSONObject result = new JSONObject();
        result.put("isOk", "N");

        try {
            Company company = companyIF.findCompany(companyKey);
            User user = userIF.getUserByUserKey(company, userKey);

            CtuResourceBundle rb = user.getResourceBundle();
            // All of the user's projects in the company are fetched first, and the closed or
            // terminated ones are then removed in memory.
            List<com.fenmetia.tm.data.ProjectBase> originalProjList = projectIF
                            .getProjectsByUser(company.getCompanyKey(), user);
            originalProjList = originalProjList.stream().filter(projBase -> !projBase.isClosedOrTerminated())
                            .collect(Collectors.toList());
            JSONArray dataArray = new JSONArray();

            // Each project costs one computeUserProjRole call, so the work grows with the number
            // of open projects.
            for (ProjectBase proj : originalProjList) {
                JSONObject projObj = new JSONObject();
                projObj.put("projObjKey", proj.getProjObjKey());
                projObj.put("projName", proj.getProjName());
                projObj.put("projID", proj.getProjID());
                UserProjRole role = projectIF.computeUserProjRole(company, proj, user);

                // The constant comes first in the comparison, so a null management type counts as
                // non-agile and cannot throw.
                boolean isAgile = ("agile").equals(proj.getManagementType());
                // Ownership is matched by user ID against the project owner ID. When it matches,
                // the owner label replaces any role label.
                boolean isOwner = user.getUserID().equals(proj.getProjOwnerID());
                // The returned text is localized through the user's bundle and may be empty when
                // the role matches none of the checked capabilities.
                String userProjRoleStr = getUserProjRoleString(role, rb, isAgile, isOwner);
                projObj.put("userProjRole", userProjRoleStr);

                StringBuilder sb = new StringBuilder();
                sb.append(proj.getProjOwnerName()).append("(").append(proj.getProjOwnerID()).append(")");
                // The owner is formatted as name(id), like the event creator, but here it is
                // turned into a String before it is stored.
                projObj.put("projOwnerName", sb.toString());

                dataArray.put(projObj);
            }

            result.put("dataArray", dataArray);
            result.put("isOk", "Y");
        } catch (Exception e) {
            result.put("msg", e);
            LOGGER.error("Fail to select projects", e);
        }
        return result.toString();
    }

    // Agile projects use the v9 role labels.
    private String getUserProjRoleString(UserProjRole role, com.fenmetia.framework.common.CtuResourceBundle rb,
                    boolean isAgile, boolean isOwner) {

        // The checks run in a fixed order: owner first, then manage-only, work-only and
        // browse-only, and the first match wins. For example, a non-owner with manage-only rights
        // on an agile project gets "v9.wm.label.proj_mgmt_team", and on another project type gets
        // "wm.label.proj_manager".
        if (isOwner) {
            String ownerLabel = isAgile ? "v9.wm.label.proj_owner" : "wm.label.proj_owner";
            return rb.getString(ownerLabel);
        } else if (role.canManageOnly()) {
            String teamLabel = isAgile ? "v9.wm.label.proj_mgmt_team" : "wm.label.proj_manager";
            return rb.getString(teamLabel);
        } else if (role.canWorkOnly()) {
            // The work-team label is the same for every management type. On agile projects,
            // browse-only users also get a work-team label, the v9 one.
            return rb.getString("wm.label.proj_work_team");
        } else if (role.canBrowseOnly()) {
            String teamLabel = isAgile ? "v9.wm.label.proj_work_team" : "wm.label.proj_guest_team";
            return rb.getString(teamLabel);
        }

        // None of the four checks matched, so an empty string is returned instead of a label. The
        // role must not be null once the owner check fails.
        return "";
    }

    /**
     * Add new Event
     * 
     * @param companyKey
     *        user company key
     * @param userKey
     *        user key
     * @param jsonBody
     *        the json content in the request body
     * @return the result of adding new Event
     */
    @POST
    @Path("/event/{company_key: [0-9]+}/{user_key: [0-9]+}")
    @Consumes(MediaType.APPLICATION_JSON)
    public final String addEvent(@PathParam("company_key") int companyKey, @PathParam("user_key") int userKey,
                    String jsonBody) {
        JSONObject result = new JSONObject();
        // Write endpoints report status under "isOK". It stays "N" on parse errors, lookup errors
        // and validation failures.
        result.put("isOK", "N");

        try {
            // 0 . get html form values
            JSONObject formObject = new JSONObject(jsonBody);
            String event_summary = formObject.getString("event_summary");
            String event_desc = formObject.getString("event_desc");
            String keyProjects = formObject.getString("keyProjects");
            String event_date = formObject.getString("event_date");
            String start_time_hh = formObject.getString("start_time_hh");
            String start_time_mm = formObject.getString("start_time_mm");
            String duration_hh = formObject.getString("duration_hh");
            String duration_mm = formObject.getString("duration_mm");
            String repeat_type = formObject.getString("repeat_type");
            String repeat_gap_days = formObject.getString("repeat_gap_days");
            String repeat_gap_weeks = formObject.getString("repeat_gap_weeks");
            String repeat_weekday = formObject.getString("repeat_weekday");
            String repeat_gap_months = formObject.getString("repeat_gap_months");
            String repeat_month_type = formObject.getString("repeat_month_type");
            String repeat_month_day = formObject.getString("repeat_month_day");
            String repeat_month_week = formObject.getString("repeat_month_week");
            String repeat_month_weekday = formObject.getString("repeat_month_weekday");
            String repeat_until_flag = formObject.getString("repeat_until_flag");
            String repeat_until_date = formObject.getString("repeat_until_date");
            String event_alarm_flag = formObject.getString("event_alarm_flag");
            String event_alarm_when = formObject.getString("event_alarm_when");
            String event_alarm_to = formObject.getString("event_alarm_to");
            String mail_form_name = formObject.getString("mail_form_name");
            String extra_email_list = formObject.getString("extra_email_list");
            String hidden_extra_email_list = formObject.getString("hidden_extra_email_list");
            String event_alarm_flag_app = formObject.getString("event_alarm_flag_app");
            String event_alarm_when_app = formObject.getString("event_alarm_when_app");
            String event_alarm_to_app = formObject.getString("event_alarm_to_app");
            String item_keys = formObject.getString("item_keys");
            String item_display = formObject.getString("item_display");
            // 1. set html form values into Form setting
            FormSetting fs = new FormSetting<>();
            // first page
            fs.put("event_summary", event_summary);
            fs.put("event_desc", event_desc);
            fs.put("keyProjects", keyProjects);
            fs.put("event_date", event_date);
            fs.put("start_time_hh", start_time_hh);
            fs.put("start_time_mm", start_time_mm);
            fs.put("duration_hh", duration_hh);
            fs.put("duration_mm", duration_mm);
            // repeat section
            fs.put("repeat_type", repeat_type);
            fs.put("repeat_gap_days", repeat_gap_days);
            fs.put("repeat_gap_weeks", repeat_gap_weeks);
            fs.put("repeat_weekday", repeat_weekday);
            fs.put("repeat_gap_months", repeat_gap_months);
            fs.put("repeat_month_type", repeat_month_type);
            fs.put("repeat_month_day", repeat_month_day);
            fs.put("repeat_month_week", repeat_month_week);
            fs.put("repeat_month_weekday", repeat_month_weekday);
            fs.put("repeat_until_flag", repeat_until_flag);
            fs.put("repeat_until_date", repeat_until_date);
            // mail notification section
            fs.put("event_alarm_flag", event_alarm_flag);
            fs.put("event_alarm_when", event_alarm_when);
            fs.put("event_alarm_to", event_alarm_to);
            fs.put("mail_form_name", mail_form_name);
            fs.put("extra_email_list", extra_email_list);
            fs.put("hidden_extra_email_list", hidden_extra_email_list);
            // push notification section
            fs.put("event_alarm_flag_app", event_alarm_flag_app);
            fs.put("event_alarm_when_app", event_alarm_when_app);
            fs.put("event_alarm_to_app", event_alarm_to_app);
            // issue section
            fs.put("item_keys", item_keys);
            fs.put("item_display", item_display);
            // 2. get user and create event via Event IF
            Company company = companyIF.findCompany(companyKey);
            User user = userIF.getUserByUserKey(company, userKey);
            // The inner try keeps validation failures apart from other errors. A
            // ValidationException becomes a localized message and is not logged, and any other
            // exception falls through to the outer catch and is logged.
            try {
                eventIF.createEvent(user, company, fs);
                result.put("isOK", "Y");
            } catch (ValidationException ve) {
                CtuResourceBundle rb = user.getResourceBundle();
                ValidationMessage[] messages = ve.getMessages();
                // error msg
                String errorMsg = processErrorMessage(rb, messages);
                result.put("msg", errorMsg);
                return result.toString();
            }
        } catch (Exception e) {
            result.put("msg", e);
            LOGGER.error("Fail to add event", e);
        }
        return result.toString();
    }

    /**
     * Update an existing event
     * 
     * @param companyKey
     *        user company key
     * @param userKey
     *        user key
     * @param eventKey
     *        the event key
     * @param jsonBody
     *        the json content in the request body
     * @return result of updating an existing event
     */
    @PUT
    @Path("/event/{company_key: [0-9]+}/{user_key: [0-9]+}/{event_key: [0-9]+}")
    @Consumes(MediaType.APPLICATION_JSON)
    public final String updateEvent(@PathParam("company_key") int companyKey, @PathParam("user_key") int userKey,
                    @DefaultValue("-1") @PathParam("event_key") int eventKey, String jsonBody) {
        JSONObject result = new JSONObject();
        result.put("isOK", "N");

        // As in getSingleEvent, the digit-only route means this runs only for the literal default
        // -1.
        if (eventKey == -1) {
            result.put("msg", "need eventKey param");
            return result.toString();
        }

        try {
            // 0. get html form values
            JSONObject formObject = new JSONObject(jsonBody);

            String event_summary = formObject.getString("event_summary");
            String event_desc = formObject.getString("event_desc");
            String keyProjects = formObject.getString("keyProjects");
            String event_date = formObject.getString("event_date");
            String start_time_hh = formObject.getString("start_time_hh");
            String start_time_mm = formObject.getString("start_time_mm");
            String duration_hh = formObject.getString("duration_hh");
            String duration_mm = formObject.getString("duration_mm");
            // repeat section
            String repeat_type = formObject.getString("repeat_type");
            String repeat_gap_days = formObject.getString("repeat_gap_days");
            String repeat_gap_weeks = formObject.getString("repeat_gap_weeks");
            String repeat_weekday = formObject.getString("repeat_weekday");
            String repeat_gap_months = formObject.getString("repeat_gap_months");
            String repeat_month_type = formObject.getString("repeat_month_type");
            String repeat_month_day = formObject.getString("repeat_month_day");
            String repeat_month_week = formObject.getString("repeat_month_week");
            String repeat_month_weekday = formObject.getString("repeat_month_weekday");
            String repeat_until_flag = formObject.getString("repeat_until_flag");
            String repeat_until_date = formObject.getString("repeat_until_date");
            // mail alarm section
            String event_alarm_flag = formObject.getString("event_alarm_flag");
            String event_alarm_when = formObject.getString("event_alarm_when");
            String event_alarm_to = formObject.getString("event_alarm_to");
            String mail_form_name = formObject.getString("mail_form_name");
            String extra_email_list = formObject.getString("extra_email_list");
            String hidden_extra_email_list = formObject.getString("hidden_extra_email_list");
            // push notification section
            String event_alarm_flag_app = formObject.getString("event_alarm_flag_app");
            String event_alarm_when_app = formObject.getString("event_alarm_when_app");
            String event_alarm_to_app = formObject.getString("event_alarm_to_app");
            // issue section
            String item_keys = formObject.getString("item_keys");
            String item_display = formObject.getString("item_display");
            // Unlike addEvent, the update form also requires created_by_id, which goes into the
            // FormSetting together with the path's event key.
            String created_by_id = formObject.getString("created_by_id");

            // 1. set html form values into Form Setting
            FormSetting fs = new FormSetting<>();
            // first page
            fs.put("event_summary", event_summary);
            fs.put("event_desc", event_desc);
            fs.put("keyProjects", keyProjects);
            fs.put("event_date", event_date);
            fs.put("start_time_hh", start_time_hh);
            fs.put("start_time_mm", start_time_mm);
            fs.put("duration_hh", duration_hh);
            fs.put("duration_mm", duration_mm);
            // repeat section
            fs.put("repeat_type", repeat_type);
            fs.put("repeat_gap_days", repeat_gap_days);
            fs.put("repeat_gap_weeks", repeat_gap_weeks);
            fs.put("repeat_weekday", repeat_weekday);
            fs.put("repeat_gap_months", repeat_gap_months);
            fs.put("repeat_month_type", repeat_month_type);
            fs.put("repeat_month_day", repeat_month_day);
            fs.put("repeat_month_week", repeat_month_week);
            fs.put("repeat_month_weekday", repeat_month_weekday);
            fs.put("repeat_until_flag", repeat_until_flag);
            fs.put("repeat_until_date", repeat_until_date);
            // mail alarm section
            fs.put("event_alarm_flag", event_alarm_flag);
            fs.put("event_alarm_when", event_alarm_when);
            fs.put("event_alarm_to", event_alarm_to);
            fs.put("mail_form_name", mail_form_name);
            fs.put("extra_email_list", extra_email_list);
            fs.put("hidden_extra_email_list", hidden_extra_email_list);
            // push notification section
            fs.put("event_alarm_flag_app", event_alarm_flag_app);
            fs.put("event_alarm_when_app", event_alarm_when_app);
            fs.put("event_alarm_to_app", event_alarm_to_app);
            // issue section
            fs.put("item_keys", item_keys);
            fs.put("item_display", item_display);
            // The event key from the path is copied into the form as text, so the form passed to
            // updateEvent carries the same key as the event object fetched below.
            fs.put("event_key", String.valueOf(eventKey));
            fs.put("created_by_id", created_by_id);
            // 2. get user and update event via Event IF
            Company company = companyIF.findCompany(companyKey);
            User user = userIF.getUserByUserKey(company, userKey);
            // only event creator can update event
            Event event = eventIF.getEvent(company, eventKey);
            if (event == null) {
                result.put("msg", "event is null");
                return result.toString();
            }
            // Only the creator may update: the creator key stored on the event must equal the
            // caller's user key. There is no manager or admin exception here, unlike deleteEvent.
            if (event.getCreatedBy() != user.getUserKey()) {
                // The refusal goes out as an ordinary failure message with isOK "N" and is not
                // logged.
                result.put("msg", "user " + user.getUserKey() + " cannot update event" + event.getEventObjKey());
                return result.toString();
            }

            try {
                // Validation happens inside eventIF.updateEvent, so the permission check above
                // always runs first, and a non-creator never sees validation messages.
                eventIF.updateEvent(user, company, event, fs);
                result.put("isOK", "Y");
            } catch (ValidationException ve) {
                CtuResourceBundle rb = user.getResourceBundle();
                ValidationMessage[] messages = ve.getMessages();
                // error msg
                String errorMsg = processErrorMessage(rb, messages);
                result.put("msg", errorMsg);
            }
        } catch (Exception e) {
            result.put("msg", e);
            LOGGER.error("Fail to update event", e);
        }
        return result.toString();
    }

    /**
     * Builds one display string from the validation messages, in array order. Each entry is either
     * "field: message" or just "message", and entries are separated by ", ".
     */
    private String processErrorMessage(com.fenmetia.framework.common.CtuResourceBundle rb,
                    ValidationMessage[] messages) {
        StringBuilder errorMsgBuffer = new StringBuilder();
        // For example, a message with display name "Date" and text "required" followed by one with
        // no name and text "bad time" gives "Date: required, bad time".
        for (ValidationMessage errorMsg : messages) {
            String fieldName = errorMsg.computeDisplayName(rb);
            String message = null;
            // Messages that have arguments are formatted through the bundle with those arguments.
            // Otherwise the message itself is used as a bundle key.
            if (errorMsg.hasArguments()) {
                message = rb.getStringWithArgs(errorMsg.getMessage(), errorMsg.getArguments());
            } else {
                message = rb.getString(errorMsg.getMessage());
            }
            // A null or blank display name leaves out the "name: " prefix, so messages that are
            // not tied to a field print only their text.
            if (fieldName != null && !fieldName.isBlank()) {
                errorMsgBuffer.append(fieldName).append(": ").append(message);
            } else {
                errorMsgBuffer.append(message);
            }
            errorMsgBuffer.append(", ");
        }
        // drop the trailing separator
        if (errorMsgBuffer.length() > 0) {
            errorMsgBuffer.setLength(errorMsgBuffer.length() - 2);
        }
        return errorMsgBuffer.toString();
    }

    /**
     * Remove event by the selection.
     * 
     * @param companyKey
     *        user company key
     * @param userKey
     *        user key
     * @param eventKey
     *        the event key
     * @return result of deleting an existing event
     */
    @DELETE
    @Path("/event/{company_key: [0-9]+}/{user_key: [0-9]+}/{event_key: [0-9]+}")
    @Consumes(MediaType.APPLICATION_JSON)
    public final String deleteEvent(@PathParam("company_key") int companyKey, @PathParam("user_key") int userKey,
                    @DefaultValue("-1") @PathParam("event_key") int eventKey) {
        JSONObject result = new JSONObject();
        result.put("isOK", "N");

        // Same digit-only route guard as the other event-key endpoints.
        if (eventKey == -1) {
            result.put("msg", "need eventKey param");
            return result.toString();
        }

        try {
            Company company = companyIF.findCompany(companyKey);
            User user = userIF.getUserByUserKey(company, userKey);
            Event event = eventIF.getEvent(company, eventKey);
            if (event == null) {
                result.put("msg", "event is null");
                return result.toString();
            }
            // project event->[1]event creator [2]manager of this cal, single instance:[1]event creator
            if (event.getProjObjKey() != 0) {
                // The ProjectPath is built from the event's parent object key rather than from its
                // project key, and the rights come from that path.
                ProjectPath pp = new ProjectPath(company, user, event.getParentObjKey());
                if ((event.getCreatedBy() != user.getUserKey()) && !pp.canManage()) {
                    result.put("msg",
                                    "user " + user.getUserKey() + " cannot delete project event"
                                                    + event.getEventObjKey());
                    return result.toString();
                }
            } else if (event.getCreatedBy() != user.getUserKey()) {
                result.put("msg", "user " + user.getUserKey() + " cannot delete event " + event.getEventObjKey());
                return result.toString();
            }

            // Deletion is reached only after a successful lookup and permission check, and isOK
            // turns "Y" only if eventIF.deleteEvent returns without throwing.
            eventIF.deleteEvent(user, company, event);
            result.put("isOK", "Y");
        } catch (Exception e) {
            result.put("msg", e);
            LOGGER.error("Fail to delete event", e);
        }

        return result.toString();
    }

    /**
     * Get holiday detail.
     * 
     * @param companyKey
     *        user company key
     * @param userKey
     *        user key
     * @param calObjKey
     *        holiday key
     * @return the detail information of the holiday
     */
    @GET
    @Path("/holiday/{company_key: [0-9]+}/{user_key: [0-9]+}/{cal_obj_key: [0-9]+}")
    public final String getSingleHoliday(@PathParam("company_key") int companyKey, @PathParam("user_key") int userKey,
                    @DefaultValue("-1") @PathParam("cal_obj_key") int calObjKey) {
        JSONObject result = new JSONObject();
        result.put("isOk", "N");

        if (calObjKey == -1) {
            result.put("msg", "need calObjKey param");
            return result.toString();
        }

        try {
            Company company = companyIF.findCompany(companyKey);
            User user = userIF.getUserByUserKey(company, userKey);

            CtuResourceBundle rb = user.getResourceBundle();

            // The holiday is looked up by its calendar object key. A null result is returned as an
            // ordinary failure message.
            TMCalendar holiday = calendarIF.getTMCalendar(company, calObjKey);
            if (holiday == null) {
                result.put("msg", "holiday is null");
                return result.toString();
            }

            // project holiday( manager or guest )/ global holiday( admin only )
            if (holiday.isGlobal()) {
                if (!user.isAdmin()) {
                    result.put("msg", "user " + user.getUserKey() + " cannot view this holiday setting");
                    return result.toString();
                }
            } else {
                // A holiday whose project key does not resolve is refused, and the unresolved key
                // is echoed in the message.
                Project proj = projectIF.getProject(company, holiday.getProjObjKey());
                if (proj == null) {
                    result.put("msg", "invalid proj obj key " + holiday.getProjObjKey());
                    return result.toString();
                }
                ProjectPath pp = new ProjectPath(company, user, proj);
                // "canManage" is written before the browse check, so even a refused response
                // carries the caller's manage flag at the top level, not inside "data".
                result.put("canManage", pp.canManage());
                if (!pp.canBrowse()) {
                    result.put("msg", "user " + user.getUserKey() + " cannot view this holiday setting");
                    return result.toString();
                }
            }

            JSONObject holidayObj = new JSONObject();
            holidayObj.put("isGlobal", holiday.isGlobal());
            holidayObj.put("calObjKey", holiday.getCalObjKey());
            holidayObj.put("calDesc", holiday.getCalDesc());
            // 1. Event Date Time
            StringBuilder eventDate = new StringBuilder();
            CtuDate ctuDate = holiday.getCalCtuDate();
            // The weekday label uses the same shifted key scheme as getSingleEvent: getDayOfWeek()
            // 0 gives "wm.label.weekday.1".
            int dayOfWeek = ctuDate.getDayOfWeek() + 1;
            eventDate.append(ctuDate.toString()).append("(");
            eventDate.append(rb.getString("wm.label.weekday." + dayOfWeek)).append(")");
            holidayObj.put("eventDate", eventDate);
            holidayObj.put("calCtuDate", ctuDate);
            // 2.Repeat Settings
            holidayObj.put("repeatType", holiday.getRepeatType());
            holidayObj.put("repeatGap", holiday.getRepeatGap());
            holidayObj.put("repeatHasNoEndDate", holiday.repeatHasNoEndDate());
            holidayObj.put("repeatCtuEndDate", holiday.getRepeatCtuEndDate());
            // As for events, "weekdaysNo" is just the size of the repeat modifier list.
            List<String> weekdayList = holiday.getRepeatModifierAsList();
            holidayObj.put("weekdays", weekdayList);
            holidayObj.put("weekdaysNo", weekdayList.size());

            result.put("data", holidayObj);
            // "isAdmin" goes at the top level next to "data", not inside the holiday object.
            result.put("isAdmin", user.isAdmin());
            result.put("isOk", "Y");
        } catch (Exception e) {
            result.put("msg", e);
            LOGGER.error("Fail to get holiday", e);
        }
        return result.toString();
    }

    /**
     * delete an existing holiday
     * 
     * @param companyKey
     *        user company key
     * @param userKey
     *        user key
     * @param calObjKey
     *        holiday key
     * @return result of deleting an existing holiday
     */
    @DELETE
    @Path("/holiday/{company_key: [0-9]+}/{user_key: [0-9]+}/{cal_obj_key: [0-9]+}")
    @Consumes(MediaType.APPLICATION_JSON)
    public final String deleteHoliday(@PathParam("company_key") int companyKey, @PathParam("user_key") int userKey,
                    @DefaultValue("-1") @PathParam("cal_obj_key") int calObjKey) {
        JSONObject result = new JSONObject();
        result.put("isOK", "N");

        // Same digit-only route guard as for holiday lookup.
        if (calObjKey == -1) {
            result.put("msg", "need calObjKey param");
            return result.toString();
        }

        try {
            Company company = companyIF.findCompany(companyKey);
            User user = userIF.getUserByUserKey(company, userKey);
            TMCalendar holiday = calendarIF.getTMCalendar(company, calObjKey);
            if (holiday == null) {
                result.put("msg", "holiday is null");
                return result.toString();
            }

            // project holiday( manager only )/ global holiday( admin only )
            if (holiday.isGlobal()) {
                if (!user.isAdmin()) {
                    result.put("msg", "user " + user.getUserKey() + " cannot delete this holiday setting");
                    return result.toString();
                }
            } else {
                Project proj = projectIF.getProject(company, holiday.getProjObjKey());
                if (proj == null) {
                    result.put("msg", "invalid proj obj key " + holiday.getProjObjKey());
                    return result.toString();
                }
                ProjectPath pp = new ProjectPath(company, user, proj);
                if (!pp.canManage()) {
                    result.put("msg", "user " + user.getUserKey() + " cannot delete this holiday setting");
                    return result.toString();
                }
            }

            // The delete is done by calendar key through calendarIF only after the holiday has
            // been fetched and the permission check has passed.
            calendarIF.deleteTMCalendar(company, calObjKey);
            result.put("isOK", "Y");
        } catch (Exception e) {
            // A failed delete is logged, and the exception is returned under "msg" with isOK still
            // "N".
            result.put("msg", e);
            LOGGER.error("Fail to delete holiday", e);
        }
        return result.toString();
    }
}
