/*
 * Declares how events are stored and read: single and list loads of Event records, plus create,
 * update and delete by event key. Every method except the issue lookup takes a company key, and
 * most list loads also take a user key.
 */
package com.fenmetia.tm.data.dao;

import com.fenmetia.framework.common.Literal;
import com.fenmetia.tm.data.Event;

import java.util.List;

public interface EventDaoIF {

    Event loadEvent(int companyKey, int eventObjKey);
    
    List<Event> loadEventsByCompany(int companyKey, int userKey, int maxEvent);

    List<Event> findEventList(int companyKey, int userKey, Literal query);
    
    List<Event> loadEventsByProject(int companyKey, int projObjKey, int userKey, int maxEvent);
    
    List<Event> loadEventsByUser(int companyKey, int userKey, boolean recRoot);

    List<Event> loadEventsByPeriod(int companyKey, int userKey, int startDate, int endDate);
    
    List<Event> loadEventsBySuperUser(int companyKey, int userKey, int startDate, int endDate);

    /**
     * createEvent and updateEvent share most fields, but their parameter order differs. Here
     * createdBy comes before the summary and eventAlarmFlag before the date, and a trailing
     * eventAlarmFlag1 has no match in updateEvent. Callers must therefore place arguments
     * separately for each method.
     */
    void createEvent(int eventObjKey, int companyKey, int projObjKey, int parentObjKey, int createdBy, String eventSummary, String eventDesc, String eventAlarmFlag, int eventDate, int startTime, int duration, int repeatType, int repeatGap, int repeatEndDate, String repeatModifier, String eventAlarmWhen, String eventAlarmTo, String eventAlarmEmailList, String eventAlarmFlagApp, String eventAlarmWhenApp, String eventAlarmToApp, String pushNotificationToKeys, String pushNotificationToNames, String eventAlarmFlag1);

    void updateEvent(int eventObjKey, int companyKey, int projObjKey, int parentObjKey, String eventSummary, String eventDesc, int createdBy, int eventDate, int startTime, int duration, int repeatType, int repeatGap, int repeatEndDate, String repeatModifier, String eventAlarmFlag, String eventAlarmWhen, String eventAlarmTo, String eventAlarmEmailList, String eventAlarmFlagApp, String eventAlarmWhenApp, String eventAlarmToApp, String pushNotificationToKeys, String pushNotificationToNames);

    void deleteEvent(int companyKey, int eventObjKey);
    
    /**
     * The only lookup here with no company key; the event is found through the issue key alone.
     */
    Event loadEventForIssue(int issueObjKey);
}
