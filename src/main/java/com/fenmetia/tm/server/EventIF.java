/*
 * Declares the server-side event and calendar contract: looking events up by company, project,
 * user or owner, creating, updating and deleting them, expanding them into dated instances, and
 * computing their alarms. It is also a cache manager that maps string keys to lists of event
 * instances, with removeCachedEventInstanceList as the removal entry point keyed by company and
 * project. Most of the mutating methods take both the acting user and the company.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CacheManager;
import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Alarm;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Event;
import com.fenmetia.tm.data.EventInstance;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.MeetingBase;
import com.fenmetia.tm.data.MeetingInstance;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.User;

import java.text.ParseException;
import java.util.List;
import java.util.Set;

public abstract interface EventIF
  extends IFServer, CacheManager<String, List<EventInstance>>
{
  public abstract void removeCachedEventInstanceList(int pCompanyKey, int pProjKey);
  
  public abstract Event getEvent(Company pCompany, int pEventKey);
  
  public abstract List<Event> getProjEventList(Company pCompany, int pProjKey);
  
  public abstract List<Event> getEventListByProjKey(Company pCompany, int pUserKey, int pProjKey, int pAcsLevel);
  
  /**
   * Among the lookups that return List<Event>, this is the only one that declares ServerException.
   */
  public abstract List<Event> getAllEventListByUserKey(Company pCompany, int pUserKey)
    throws ServerException;
  
  public abstract List<Event> getEventListByUserKey(Company pCompany, int pUserKey, int pEventOwnerType, int pEventOwnerKey);
  
  public abstract List<Event> getEventListBySuperUser(Company pCompany, int pUserKey, int pEventOwnerType, int pEventOwnerKey);
  
  /**
   * Returns a raw List, so callers cast the elements themselves.
   */
  public abstract List getTodayEventInstanceListByProjKey(Company pCompany, int pProjKey)
    throws ServerException;
  
  /**
   * Takes both a user key and a User object.
   */
  public abstract List getTodayEventInstanceListByUserKey(Company pCompany, int pUserKey, User pUser)
    throws ServerException;
  
  /**
   * The return type is a nested type of EventIFImpl, which ties this interface to that class, and
   * the method can also throw the checked ParseException.
   */
  public abstract EventIFImpl.EventConfiguration checkRepeatSetting(User pUser, FormSetting pFormSettings)
    throws ValidationException, ServerException, ParseException;
  
  /**
   * Paired with the overload below, which omits the Project; both read form settings and return an
   * int.
   */
  public abstract int createEvent(User pUser, Company pCompany, Project pProject, FormSetting pFormSettings)
    throws ValidationException, ServerException;
  
  public abstract int createEvent(User pUser, Company pCompany, FormSetting pFormSettings)
    throws ValidationException, ServerException;
  
  /**
   * Date, start time and duration are plain ints here, and unlike createEvent this method declares
   * no checked exceptions.
   */
  public abstract void createEventForMeetingInstance(User pUser, Company pCompany, MeetingBase pMeetingBase, int pEventObjKey, int pParentObjKey, int pDate, int pStartTime, int pDuration, String pSummary, String pDesc);
  
  public abstract void deleteEvent(User pUser, Company pCompany, Event pEvent);
  
  public abstract void updateEvent(User pUser, Company pCompany, Project pProject, Event pEvent, FormSetting pFormSettings)
    throws ValidationException, ServerException;
  
  public abstract void updateEvent(User pUser, Company pCompany, Event pEvent, FormSetting pFormSettings)
    throws ValidationException, ServerException;
  
  /**
   * Builds instances for a whole event list between two dates, while computeEventInstanceList
   * works on a single event, takes a caller-supplied list, and takes an extra int code.
   */
  public abstract List<EventInstance> generateEventInstanceList(List<Event> pEventList, CtuDate pStartDate, CtuDate pEndDate)
    throws ServerException;
  
  public abstract void computeEventInstanceList(List<EventInstance> pList, Event pEvent, CtuDate pStartDate, CtuDate pEndDate, int pVcCode)
    throws ServerException;
  
  public abstract Alarm computeAlarm(Company pCompany, Event event)
    throws ServerException;
  
  /**
   * Separate variant of computeAlarm for app alarms; both return an Alarm for one event.
   */
  public abstract Alarm computeAlarmForApp(Company pCompany, Event event)
    throws ServerException;
  
  public abstract int createTMCalendar(User pUser, Company pCompany, Project pProject, FormSetting pFormSetting)
    throws ValidationException, ServerException;
  
  /**
   * The new time is passed as separate day, hour, minute and length ints.
   */
  public abstract void updateEventSummaryAndTime(Company pCompany, User pUser, Event pEvent, String pSummary, int pDay, int pHour, int pMinute, int pLen);
  
  public abstract void updateEventAlarmByMeetingInstance(User pUser, Company pCompany, FormSetting pFormSetting, MeetingInstance pMeetingInstance)
    throws ServerException;
  
  /**
   * Takes four alarm settings as strings, one each for email, pop-up, SMS and app.
   */
  public abstract void updateEventAlarm(Company pCompany, Event pEvent, String pEmailAlarm, String pPop_upAlarm, String pSmsAlarm, String pAppAlarm);
  
  /**
   * The boolean flags batch syncing, and assign types come as a set of integer ids.
   */
  public abstract void scheduleIssueEventSync(Company pCompany, User pUser, List<Issue> pIssueList, Set<Integer> pAssignTypeIds, boolean pBatchSync);
  
  public abstract boolean canOpenIssueDetail(Company pCompany, User pUser, Event pEvent)
    throws ServerException;
}
