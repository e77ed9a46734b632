/*
 * Serves calendar data for one user of one company as JSON strings with a numeric status: 0 with
 * data on success, 1 with a message when the token fails checkSecurity, and 2 when any step
 * throws. Both public methods load the events that eventIF lists for the user between the two
 * yyyymmdd bounds and expand them into dated instances through generateEventInstanceList.
 * getHolidays keeps only the instances whose summary is the holiday marker and groups them by day.
 * getEvents emits every instance through serialize, the helper that maps the Event fields.
 */
package com.fenmetia.tm.ws.soap;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Event;
import com.fenmetia.tm.data.EventInstance;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.server.EventIF;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class EventWSIF extends WSIFBase {
    /**
     * Instance logger named after the runtime class, set in the constructor.
     */
    private Logger _cat;

    /**
     * Injected by Spring, so it stays null if the object is created with new outside the
     * container.
     */
    @Autowired
    private EventIF eventIF;


    public EventWSIF() {
        super();
        _cat = LoggerFactory.getLogger(this.getClass());
    }

    public String getHolidays(String securityToken, int companyKey, int userKey,
                              int startDate, int endDate) throws Exception {
        JSONObject resp = new JSONObject();
        int rc = checkSecurity(securityToken);
        if (rc < 0) {
            _cat.warn("check Security is failed");
            resp.put("status", 1);
            resp.put("msg", "security check failed");
            return resp.toString();
        } else {
            try {
                // The integer bounds are wrapped as CtuDate for the event service, but the raw
                // integers are reused below for the day filter.
                CtuDate start = new CtuDate(startDate);
                CtuDate end = new CtuDate(endDate);

                Company company = companyIF.findCompany(companyKey);
                // If getUserByUserKey returns null, u.getUserKey() throws and the catch answers
                // with status 2.
                User u = userIF.getUserByUserKey(company, userKey);

                List<Event> data = eventIF.getEventListBySuperUser(company, u.getUserKey(), start.getYYYYMMDD(), end.getYYYYMMDD());
                List<EventInstance> eventInstances = eventIF.generateEventInstanceList(data, start, end);

                // Maps a yyyymmdd day to the holiday instances falling on it, so several holiday
                // events on one day become a single output entry.
                HashMap<Integer, List<EventInstance>> holidays = new HashMap<>();
                for (Object o : eventInstances) {
                    EventInstance eventInstance = (EventInstance)o;
                    Event e = eventInstance.getEvent();
                    CtuDate d = eventInstance.getDate();

                    if ("tm_holiday".equals(e.getSummary())) {
                        // Both bounds are inclusive and compared as yyyymmdd integers, which sort
                        // in calendar order. Instances the expansion produced outside the range
                        // are dropped.
                        if (d.getYYYYMMDD() >= startDate && d.getYYYYMMDD() <= endDate) {
                            if (holidays.containsKey(d.getYYYYMMDD()))
                                holidays.get(d.getYYYYMMDD()).add(eventInstance);
                            else {
                                List<EventInstance> xx = new ArrayList<>();
                                xx.add(eventInstance);
                                holidays.put(d.getYYYYMMDD(), xx);
                            }
                        }
                    }
                }

                JSONArray hol = new JSONArray();
                // HashMap iteration order is unspecified, so the holiday entries are not
                // guaranteed to come out sorted by date.
                for (int holKey: holidays.keySet()) {
                    JSONObject x = new JSONObject();
                    List<EventInstance> xx = holidays.get(holKey);

                    HashSet<Integer> projObjKeys = new HashSet<>();

                    for (EventInstance e: xx) {
                        // Every instance in the group shares the same day, so the first one
                        // supplies the date.
                        if (!x.has("date")) {
                            x.put("date", e.getDate().toDate());
                        }
                        // The set removes repeats, so two holiday events of the same project on
                        // one day list its key once.
                        projObjKeys.add(e.getEvent().getProjObjKey());
                    }

                    // org.json turns the collection into a JSON array.
                    x.put("projObjKeys", projObjKeys);
                    hol.put(x);
                }

                resp.put("status", 0);
                resp.put("data", hol);
                return resp.toString();
            } catch (Exception ex) {
                _cat.error("getHolidays failed", ex);
                // Failures carry no message; the cause goes only to the log.
                resp.put("status", 2);
                return resp.toString();
            }
        }
    }

    /**
     * Copies the Event's own fields into a new JSON object. It holds no per-instance date, which
     * getEvents adds separately, so the instances of one event serialize identically apart from
     * that field.
     */
    private JSONObject serialize(Event e) throws JSONException {
        JSONObject x = new JSONObject();

        x.put("eventObjKey", e.getEventObjKey());
        x.put("projObjKey", e.getProjObjKey());
        x.put("projName", e.getProjName());
        x.put("projStatus", e.getProjStatus());
        x.put("projIsFinishedStateFlag", e.getProjIsFinishedStateFlag());
        x.put("projIsRejectedStateFlag", e.getProjIsRejectedStateFlag());

        x.put("parentObjKey", e.getParentObjKey());

        x.put("createdAt", e.getCreatedAt());
        x.put("lastModifiedAt", e.getLastModifiedAt());

        x.put("createdBy", e.getCreatedBy());
        x.put("createdById", e.getCreatedById());
        x.put("createdByName", e.getCreatedByName());

        x.put("eventSummary", e.getEventSummary());
        x.put("eventDesc", e.getEventDesc());
        x.put("eventType", e.getEventType());

        x.put("eventDate", e.getEventDate());
        x.put("startTime", e.getStartTime());
        x.put("duration", e.getDuration());

        x.put("repeatType", e.getRepeatType());
        x.put("repeatGap", e.getRepeatGap());
        x.put("repeatEndDate", e.getRepeatEndDate());
        x.put("repeatModifier", e.getRepeatModifier());

        x.put("eventAlarmFlag", e.getEventAlarmFlag());
        x.put("eventAlarmWhen", e.getEventAlarmWhen());
        x.put("eventAlarmTo", e.getEventAlarmTo());
        x.put("eventAlarmEmailList", e.getEventAlarmEmailList());

        x.put("isCancelledFlag", e.getIsCancelledFlag());
        return x;
    }

    public String getEvents(String securityToken, int companyKey, int userKey,
                            int startDate, int endDate) throws JSONException {
        JSONObject resp = new JSONObject();
        int rc = checkSecurity(securityToken);
        if (rc < 0) {
            _cat.warn("check Security is failed");
            resp.put("status", 1);
            resp.put("msg", "security check failed");
            return resp.toString();
        } else {
            try {
                CtuDate start = new CtuDate(startDate);
                CtuDate end = new CtuDate(endDate);

                Company company = companyIF.findCompany(companyKey);
                User u = userIF.getUserByUserKey(company, userKey);

                List<Event> data = eventIF.getEventListBySuperUser(company, u.getUserKey(), start.getYYYYMMDD(),
                        end.getYYYYMMDD());
                List<EventInstance> eventInstances = eventIF.generateEventInstanceList(data, start, end);

                JSONArray events = new JSONArray();
                // Unlike getHolidays, this outputs every instance with no summary or range filter,
                // one JSON object per instance.
                for (Object o : eventInstances) {
                    EventInstance eventInstance = (EventInstance)o;
                    Event e = eventInstance.getEvent();

                    JSONObject x = serialize(e);
                    x.put("eventInstanceDate", eventInstance.getDate().toDate());
                    events.put(x);
                }

                resp.put("status", 0);
                resp.put("data", events);
                return resp.toString();
            } catch (Exception ex) {
                _cat.error("getEvents failed", ex);
                resp.put("status", 2);
                return resp.toString();
            }
        }
    }

}
