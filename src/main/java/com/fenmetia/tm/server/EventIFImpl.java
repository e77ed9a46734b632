/*
 * Manages calendar events: it validates event forms into an EventConfiguration, writes events and
 * their alarm rows through the DAOs, keeps the search index and two caches in step, and expands
 * stored repeat rules into dated EventInstance objects. The create and update methods share one
 * pipeline. The process* helpers fill the configuration and collect user errors into a
 * ValidationException, which is thrown before anything is written, while malformed fields throw
 * InvalidParameterServerException at once. computeEventInstanceList dispatches on repeat type to
 * the day, week and month expanders, and computeAlarm and computeAlarmForApp reuse it to find the
 * next one or two occurrences and pick an alarm time. The inherited cache holds instance lists
 * under the key company#parent, and the form-driven writes clear the keys they touch, while events
 * tied to issues are created or synchronised only after the surrounding transaction commits, on a
 * separate thread.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.InvalidParameterServerException;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.TimestampedObjectCacheManager;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.app.AppConstants;
import com.fenmetia.tm.data.Alarm;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Event;
import com.fenmetia.tm.data.EventInstance;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.MarsBiaDef;
import com.fenmetia.tm.data.MeetingBase;
import com.fenmetia.tm.data.MeetingHandler;
import com.fenmetia.tm.data.MeetingInstance;
import com.fenmetia.tm.data.MeetingInstanceV2;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.UserBrief;
import com.fenmetia.tm.data.UserProjRole;
import com.fenmetia.tm.data.dao.AlarmDaoIF;
import com.fenmetia.tm.data.dao.EventDaoIF;
import com.fenmetia.tm.data.dao.MarsBiaDefDaoIF;
import com.fenmetia.tm.data.dao.MeetingDaoIF;
import com.fenmetia.tm.data.dao.TMCalendarDaoIF;
import com.fenmetia.tm.db.GenKey;
import com.fenmetia.tm.server.calendar.CalendarHelper;

import java.text.ParseException;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.support.TransactionSynchronization;
import org.springframework.transaction.support.TransactionSynchronizationManager;

/**
 * The inherited TimestampedObjectCacheManager stores instance lists under String keys built by the
 * cache helpers below, so this bean is both the event service and the owner of that cache.
 */
@Service
public class EventIFImpl extends TimestampedObjectCacheManager<String, List<EventInstance>> implements EventIF {
	// Logger
	private Logger log = LoggerFactory.getLogger(this.getClass());

	/**
	 * Field injection runs after the constructor, so the null set here is replaced by the injected
	 * UserIF before any service method runs.
	 */
	public EventIFImpl() {
		userIF = null;
	}

	/**
	 * Required overrides with no work to do; the cache needs no startup or shutdown steps here.
	 */
	@Override
	public void start() {
	}

	@Override
	public void stop() {
	}

	/**
	 * Alarm rows are keyed by a type number and the event key: this class uses type 0 for the
	 * email alarm fields and type 11 for the app alarm fields.
	 */
	@Autowired
	private AlarmDaoIF AlarmDao;
	@Autowired
	private EventDaoIF EventDao;
	@Autowired
	private TMCalendarDaoIF TMCalendarDao;
	@Autowired
	private GenKey genKey;

	// dependencies
	@Autowired
	private CompanyIF companyIF;
	@Autowired
	private NotifierIF notifierIF;
	@Autowired
	private ObjIF objIF;
	@Autowired
	private ProjectIF projectIF;
	@Autowired
	private SearchIF searchIF;
	@Autowired
	private UserIF userIF;
	@Autowired
	private MarsBiaDefDaoIF marsBiaDefDaoIF;
	@Autowired
	private MarsIF marsIF;
	@Autowired
	private MeetingDaoIF meetingDaoIF;

	/**
	 * Scratch holder filled by the process* helpers from one form submission and then passed field
	 * by field to the DAO; it is not stored. Dates and times are packed integers rather than date
	 * objects.
	 */
	public class EventConfiguration {
		/**
		 * Packed as YYYYMMDD, for example the year times 10000 plus the month times 100 plus the
		 * day; 0 means no valid date was read.
		 */
		int eventDate = 0;
		/**
		 * Packed as hour * 100 + minute, so 9:30 is stored as 930.
		 */
		int startTime = 0;
		/**
		 * Packed the same way as startTime, so 1 hour 45 minutes is 145; the hour part is at most
		 * 12.
		 */
		int duration = 0;
		/**
		 * 0 means no repeat, 1 repeats by days, 2 by weeks and 3 by months; any other form value
		 * is rejected in processEventRepeatInfo.
		 */
		int repeatType = 0;
		/**
		 * Number of days, weeks or months between repeats, depending on repeatType; 0 for a
		 * one-off event.
		 */
		int repeatGap = 0;
		/**
		 * For weekly repeats, the weekday list as entered (values 1 to 7). For monthly repeats it
		 * holds a code: 1 to 31 is a day of month, 32 is the last day, and week * 100 + weekday
		 * selects a weekday within a week.
		 */
		String repeatModifier = "";
		/**
		 * YYYYMMDD of the last day repeats may occur. 99999999 means no end, and for a one-off
		 * event it equals eventDate.
		 */
		int repeatEndDate = 0;
		/**
		 * These stay null until processEventAlarmInfo runs; the create and update paths call
		 * equals on the flags afterwards, so that helper must run first.
		 */
		String eventAlarmFlag;
		String eventAlarmWhen;
		String eventAlarmTo;
		String eventAlarmEmailList;
		/**
		 * Same roles as the email alarm fields above, but for the app alarm, which is written as
		 * alarm type 11.
		 */
		String eventAlarmFlagApp;
		String eventAlarmWhenApp;
		String eventAlarmToApp;
		/**
		 * Raw item_keys and item_display form values naming extra push targets; both are cleared
		 * when the app alarm is off.
		 */
		String pushNotificationToKeys;
		String pushNotificationToNames;
	}

	//
	// cache methods
	//
	private void cacheEventInstanceList(int companyKey, int parentObjKey, List<EventInstance> EventInstanceList) {
		// Key format is company key, a hash sign, then the parent key, for example company 12 and
		// project 345 give "12#345". Parent 0 is the slot the per-user listing methods clear.
		String key = companyKey + "#" + parentObjKey;
		this.put(key, EventInstanceList);
	}

	private List<EventInstance> getCachedEventInstanceList(int companyKey, int parentObjKey) {
		String key = companyKey + "#" + parentObjKey;
		return this.get(key);
	}

	/**
	 * Public so other services can drop a stale list after changing events of that parent.
	 */
	@Override
	public void removeCachedEventInstanceList(int companyKey, int parentObjKey) {
		String key = companyKey + "#" + parentObjKey;
		this.remove(key);
	}

	//
	// get methods
	//
	@Override
	public Event getEvent(Company company, int eventObjKey) {
		// Loads a single event scoped to the company, so a key from another company does not
		// match.
		return EventDao.loadEvent(eventObjKey, company.getCompanyKey());
	}

	@Override
	public List<Event> getProjEventList(Company company, int projObjKey) {
		// The range 0 to 99999999 spans every packed YYYYMMDD value, so this returns all events of
		// the project regardless of date.
		return EventDao.loadEventsByProject(projObjKey, company.getCompanyKey(), 0, 99999999);
	}

	@Override
	public List<Event> getEventListByProjKey(Company company, int projObjKey, int date1, int date2) {
		// The two bounds may arrive in either order; they are swapped so the DAO always gets the
		// lower date first. The same swap is repeated in the two user-based variants below.
		int d1, d2;
		if (date1 <= date2) {
			d1 = date1;
			d2 = date2;
		} else {
			d1 = date2;
			d2 = date1;
		}
		return EventDao.loadEventsByProject(projObjKey, company.getCompanyKey(), d1, d2);
	}

	@Override
	public List<Event> getAllEventListByUserKey(Company company, int userKey)
			throws ServerException {
		// The super_user role widens the DAO query; the flag is taken from the stored user record,
		// not from the caller.
		User user = userIF.getUserByUserKey(company, userKey);
		boolean isSuperUser = user.hasRole("super_user");

		List<Event> eventList = EventDao.loadEventsByUser(userKey, company.getCompanyKey(), isSuperUser);
		
		// Matches are gathered first and removed afterwards, because removing from eventList
		// inside the for-each loop would throw ConcurrentModificationException.
		List<Event> eventToRemove = new ArrayList<>();
		for (Event e : eventList) {
			if (e.isProjectClosedOrTerminated()) {
				eventToRemove.add(e);
			}
		}
		if (!eventToRemove.isEmpty()) {
			eventList.removeAll(eventToRemove);
		}
		
		// make sure the event instances will be freshly computed
		this.removeCachedEventInstanceList(company.getCompanyKey(), 0);
		return eventList;
	}

	@Override
	public List<Event> getEventListByUserKey(Company company, int userKey, int date1,
			int date2) {
		int d1, d2;
		if (date1 <= date2) {
			d1 = date1;
			d2 = date2;
		} else {
			d1 = date2;
			d2 = date1;
		}
		// Events of closed or terminated projects come back from the DAO and are filtered out in
		// memory on the next line.
		List<Event> eventList = EventDao.loadEventsByPeriod(userKey, company.getCompanyKey(), d1, d2);
		
		// drop events of closed or terminated projects
		eventList.removeIf(Event::isProjectClosedOrTerminated);
		
		// clear the cached event instances so they get recomputed
		this.removeCachedEventInstanceList(company.getCompanyKey(), 0);
		return eventList;
	}
	
	@Override
	public List<Event> getEventListBySuperUser(Company company, int userKey, int date1, int date2) {
		int d1, d2;
		if (date1 <= date2) {
			d1 = date1;
			d2 = date2;
		} else {
			d1 = date2;
			d2 = date1;
		}
		// Like getEventListByUserKey, but the DAO call is the super-user variant, which takes the
		// user key and date range without a role flag.
		List<Event> eventList = EventDao.loadEventsBySuperUser(userKey, company.getCompanyKey(),d1,d2);
		eventList.removeIf(Event::isProjectClosedOrTerminated);
		
		// clear the cached event instances so they get recomputed
		this.removeCachedEventInstanceList(company.getCompanyKey(), 0);
		return eventList;
	}

	/**
	 * Serves today's instances from the cache when present; otherwise it expands the project's
	 * events for the single day and caches the result under the project key. The write paths for
	 * that project clear this entry.
	 */
	@Override
	public List getTodayEventInstanceListByProjKey(Company company, int projObjKey) throws ServerException {
		int companyKey = company.getCompanyKey();
		List<EventInstance> eventInstanceList = getCachedEventInstanceList(companyKey, projObjKey);
		if (eventInstanceList != null) {
			return eventInstanceList;
		}
		// Today is taken from the company, so the day boundary follows the company's setting
		// rather than the server clock.
		CtuDate date1 = companyIF.getToday(company);
		// A clone gives the same day as an independent end bound, so the expanders can treat the
		// window as one day without sharing the start object.
		CtuDate date2 = date1.clone();
		List<Event> eventList = getEventListByProjKey(company, projObjKey, date1.getYYYYMMDD(), date2.getYYYYMMDD());

		eventInstanceList = generateEventInstanceList(eventList, date1, date2);
		cacheEventInstanceList(companyKey, projObjKey, eventInstanceList);
		return eventInstanceList;
	}
	
	/**
	 * The projObjKey argument is not read; the list is built from the user's events plus, when
	 * enabled, meetings. The result is not cached, and getEventListByUserKey clears the company#0
	 * entry on the way.
	 */
	@Override
	public List getTodayEventInstanceListByUserKey(Company company, int projObjKey, User user) throws ServerException {
		int companyKey = company.getCompanyKey();
		
		CtuDate date1 = companyIF.getToday(company);
		CtuDate date2 = date1.clone();
		List<Event> eventList = getEventListByUserKey(company, user.getUserKey(), date1.getYYYYMMDD(), date2.getYYYYMMDD());
		
		List<EventInstance> meetingInstances = null;
		if (company.hasMeetingModule()) {
			final Map<Integer, UserBrief> userMap = userIF.getUserBriefMapByUserKey(company.getCompanyKey());
			// Each meeting found for today is converted to an EventInstance using the brief of the
			// user who created it; userMap is final so the lambda can capture it.
			meetingInstances = new MeetingHandler().searchInConditionForEvent(company, user, "", date1.toString(), date2.toString())
					.stream().map(m -> m.convertToEventInstance(company, userMap.get(m.getCreateBy()))).collect(Collectors.toList());
		}
		
		// generateEventInstanceList sorts only the expanded events; the meeting instances are
		// appended after that sort, so they follow the events rather than being merged into date
		// order.
		List<EventInstance> eventInstanceList = generateEventInstanceList(eventList, date1, date2);
		// if module activated, then add events from meeting
		if (meetingInstances != null) {
			eventInstanceList.addAll(meetingInstances);
		}

		return eventInstanceList;
	}

	//
	// create method
	//

	/**
	 * check repeat setting
	 * @return EventConfiguration
	 *
	 */
	@Override
	public EventConfiguration checkRepeatSetting(User user, FormSetting fs)
			throws ValidationException, ServerException, ParseException {
		
		CtuResourceBundle rb = user.getResourceBundle();
		ValidationException ve = new ValidationException();
		EventConfiguration conf = new EventConfiguration();
		processMeetingDate(conf, fs, ve);
		processEventStartTime(conf, fs, ve);
		processEventDuration(conf, fs, ve);
		processEventRepeatInfo(conf, fs, ve);
		processEventAlarmInfo(conf, fs, ve);
		int years = 1;
		// Rejects repeats that run more than one year past the start. Adding 10000 to a packed
		// YYYYMMDD moves it one year on, so an end in the same month one day later in the
		// following year differs by 10001 and fails, while exactly one year differs by 10000 and
		// passes. A one-off event has repeatEndDate equal to eventDate and passes. A repeat with
		// no end (99999999) always fails once eventDate is set.
		if (conf.eventDate > 0 && (conf.repeatEndDate - conf.eventDate) > (years * 10000)) {
			String msg = rb.getString("msg.validation.meeting_end_date_out_of_range");
			// The message shows the latest allowed end date, the start plus one year, formatted by
			// CtuDate.
			String max = new CtuDate(conf.eventDate + (years * 10000)).toDBValue();
			ve.addMessage(String.format(msg, max));
		}
		if (ve.hasMessage()) {
			throw ve;
		}
		return conf;
	}
	
	/**
	 * Creates an event under the given project. It validates the form, inserts the event row,
	 * creates alarm rows and in-memory alarms for each enabled channel, clears the project's
	 * caches and indexes the new event. Any validation error is thrown before the key is generated
	 * or anything is written.
	 */
	@Override
	@Transactional
	public int createEvent(User user, Company company, Project project,
			FormSetting fs) throws ValidationException, ServerException {
		int companyKey = company.getCompanyKey();
		int projObjKey = project.getProjObjKey();
		int parentObjKey = projObjKey;
		ValidationException ve = new ValidationException();
		EventConfiguration conf = new EventConfiguration();

		// Summary presence is checked first so its message is collected alongside the date, time,
		// repeat and alarm messages; all of them are reported together.
		BasicValidation.validateEmpty(fs, "event_summary", false, ve);
		String summary = fs.getValue("event_summary");
		String desc = fs.getValue("event_desc");

		processEventDate(conf, fs, ve);
		processEventStartTime(conf, fs, ve);
		processEventDuration(conf, fs, ve);
		processEventRepeatInfo(conf, fs, ve);

		String extra_email_list = fs.getValue("extra_email_list");
		// The visible and hidden email lists are merged and written back into the form, because
		// processEventAlarmEmailList reads extra_email_list. This must happen before
		// processEventAlarmInfo runs.
		String combinedMail = notifierIF.expandEmailTo(extra_email_list, fs.getValue("hidden_extra_email_list"), company, user, 1);
		fs.put("extra_email_list", combinedMail);

		processEventAlarmInfo(conf, fs, ve);

		// On failure, the form is prepared for redisplay: the project name goes back into
		// txtProjects and the user's original email text replaces the merged list written above.
		if (ve.hasMessage()) {
			// put back the projects
			ProjectBase projBase = null;
			if (projObjKey > 0 && (projBase = projectIF.getProjectBase(companyKey, projObjKey)) != null) {
				fs.put("txtProjects", projBase.getProjName());
			}
			fs.put("extra_email_list", extra_email_list);
			throw ve;
		}

		//
		// create event and alarm
		//

		boolean doAlarm = conf.eventAlarmFlag.equals("Y");
		boolean doAlarmApp = conf.eventAlarmFlagApp.equals("Y");
		// The key is generated only after validation passes, so rejected forms do not use up keys.
		int eventObjKey = genKey.genKey("obj_key");
		// The "E" type marks a form-created event; "M" and "I" are used for meeting and issue
		// events elsewhere in this class.
		EventDao.createEvent(eventObjKey, companyKey, projObjKey, parentObjKey, user.getUserKey(),
		summary, desc, "E", conf.eventDate, conf.startTime, conf.duration,
		conf.repeatType, conf.repeatGap, conf.repeatEndDate, conf.repeatModifier,
		conf.eventAlarmFlag, conf.eventAlarmWhen, conf.eventAlarmTo, conf.eventAlarmEmailList, conf.eventAlarmFlagApp, conf.eventAlarmWhenApp, conf.eventAlarmToApp, conf.pushNotificationToKeys, conf.pushNotificationToNames);

		// The alarm row for each enabled channel is stored with the event; scheduling the actual
		// alarm is done separately at the end.
		if (doAlarm) {
			notifierIF.createAlarmInDB(companyKey, 0, eventObjKey);
		}
		if (doAlarmApp) {
			notifierIF.createAlarmInDB(companyKey, 11, eventObjKey);
		}

		// Both the cached object of the parent project and its cached instance list are cleared,
		// so the next read picks up the new event.
		objIF.removeCachedObject(companyKey, parentObjKey);
		this.removeCachedEventInstanceList(companyKey, parentObjKey);

		CtuDate _cDate = new CtuDate();
		_cDate.setToToday();
		// The event is reloaded from the DAO so the search index is built from the stored row;
		// created and modified dates are both today.
		Event event = getEvent(company, eventObjKey);
		searchIF.createSearchIndex(company, 10,
				event, _cDate.getYYYYMMDD(), _cDate.getYYYYMMDD());

		// Alarm scheduling runs last, after the row, caches and index are in place.
		if (doAlarm) {
			notifierIF.addAlarm(company, 0, eventObjKey, 0);
		}
		if (doAlarmApp) {
			notifierIF.addAlarm(company, 11, eventObjKey, 0);
		}
		return eventObjKey;
	}

	/**
	 * Same pipeline as the project overload, but the project comes from the keyProjects form
	 * field; 0 when absent, in which case the event has no project and parent 0.
	 */
	@Override
	@Transactional
	public int createEvent(User user, Company company, FormSetting fs)
			throws ValidationException, ServerException {
		int companyKey = company.getCompanyKey();
		ValidationException ve = new ValidationException();
		EventConfiguration conf = new EventConfiguration();

		BasicValidation.validateEmpty(fs, "event_summary", false, ve);
		String summary = fs.getValue("event_summary");
		String desc = fs.getValue("event_desc");
		// keyProjects also serves as the parent key, so caches are cleared under that key, or
		// under 0 when no project was chosen.
		int projObjKey = fs.getInt("keyProjects", 0);
		int parentObjKey = projObjKey;

		processEventDate(conf, fs, ve);
		processEventStartTime(conf, fs, ve);
		processEventDuration(conf, fs, ve);
		processEventRepeatInfo(conf, fs, ve);

		String extra_email_list = fs.getValue("extra_email_list");
		String combinedMail = notifierIF.expandEmailTo(extra_email_list, fs.getValue("hidden_extra_email_list"), company, user, 1);
		fs.put("extra_email_list", combinedMail);

		processEventAlarmInfo(conf, fs, ve);

		if (ve.hasMessage()) {
			// put back the projects
			ProjectBase projBase = null;
			if (projObjKey > 0 && (projBase = projectIF.getProjectBase(companyKey, projObjKey)) != null) {
				fs.put("txtProjects", projBase.getProjName());
			}
			fs.put("extra_email_list", extra_email_list);
			throw ve;
		}

		//
		// create the event and alarm
		//

		boolean doAlarm = conf.eventAlarmFlag.equals("Y");
		boolean doAlarmApp = conf.eventAlarmFlagApp.equals("Y");
		int eventObjKey = genKey.genKey("obj_key");
		EventDao.createEvent(eventObjKey, companyKey, projObjKey, parentObjKey, user.getUserKey(),
		summary, desc, "E", conf.eventDate, conf.startTime, conf.duration,
		conf.repeatType, conf.repeatGap, conf.repeatEndDate, conf.repeatModifier,
		conf.eventAlarmFlag, conf.eventAlarmWhen, conf.eventAlarmTo, conf.eventAlarmEmailList, conf.eventAlarmFlagApp, conf.eventAlarmWhenApp, conf.eventAlarmToApp, conf.pushNotificationToKeys, conf.pushNotificationToNames);

		if (doAlarm) {
			notifierIF.createAlarmInDB(companyKey, 0, eventObjKey);
		}
		if (doAlarmApp) {
			notifierIF.createAlarmInDB(companyKey, 11, eventObjKey);
		}

		objIF.removeCachedObject(companyKey, parentObjKey);
		this.removeCachedEventInstanceList(companyKey, parentObjKey);

		CtuDate _cDate = new CtuDate();
		_cDate.setToToday();
		Event event = getEvent(company, eventObjKey);
		searchIF.createSearchIndex(company, 10,
				event, _cDate.getYYYYMMDD(), _cDate.getYYYYMMDD());

		if (doAlarm) {
			notifierIF.addAlarm(company, 0, eventObjKey, 0);
		}
		if (doAlarmApp) {
			notifierIF.addAlarm(company, 11, eventObjKey, 0);
		}

		return eventObjKey;
	}

	/**
	 * Writes a one-off "M" event copied from a meeting, with the caller-supplied key, date, time
	 * and duration. Repeat fields are 0 and the end date equals the date. Only the email alarm
	 * settings are copied; the app alarm is off.
	 */
	@Override
	@Transactional
	public void createEventForMeetingInstance(User user, Company company, MeetingBase oldMeetingBase, int eventObjKey, int parentObjKey,
																						int date, int startTime, int duration, String summary, String desc) {

		EventDao.createEvent(eventObjKey, company.getCompanyKey(), oldMeetingBase.getProjObjKey(), parentObjKey, 
												 user.getUserKey(), summary, desc, "M", date, startTime, duration,
												 0, 0, date, "", 
												(oldMeetingBase != null ? oldMeetingBase.getMeetingAlarmFlag() : "N"), 
												(oldMeetingBase != null ? oldMeetingBase.getMeetingAlarmWhen() : ""), 
												(oldMeetingBase != null ? oldMeetingBase.getMeetingAlarmTo() : ""), 
												(oldMeetingBase != null ? oldMeetingBase.getMeetingAlarmEmailList() : ""), 
												"N", "", "", "", "");

		// Only the type 0 alarm row is created, and no in-memory alarm is scheduled here.
		if (oldMeetingBase != null && oldMeetingBase.getMeetingAlarmFlag().equals("Y")) {
			AlarmDao.createAlarm(0, eventObjKey, 0, 0, company.getCompanyKey());
		}
	}

	/**
	 * Removes the event row, both alarm rows, the parent's caches, the search index entry and both
	 * scheduled alarms. The Event object only supplies the keys.
	 */
	@Override
	@Transactional
	public void deleteEvent(User user, Company company, Event event) {
		int companyKey = company.getCompanyKey();
		int eventObjKey = event.getEventObjKey();
		int parentObjKey = event.getParentObjKey();
		//
		// delete the event, alarm, and search index
		//
		EventDao.deleteEvent(eventObjKey, companyKey);
		// Both alarm types are deleted whether or not they were enabled.
		AlarmDao.deleteAlarm(0, eventObjKey);
		AlarmDao.deleteAlarm(11, eventObjKey);
		objIF.removeCachedObject(companyKey, parentObjKey);
		this.removeCachedEventInstanceList(companyKey, parentObjKey);
		searchIF.deleteSearchIndex(company, eventObjKey, 10);

		//
		// delete the alarm scheduled for system
		//
		notifierIF.removeAlarm(0, eventObjKey, 0);
		// The type 11 (app) scheduled alarm is removed alongside type 0.
		notifierIF.removeAlarm(11, eventObjKey, 0);
	}

	/**
	 * Updates a project event from the form. It can also change the owner, if the new user can
	 * work in the project. The project and parent stay at the event's current project key; alarm
	 * rows are recreated and alarms rescheduled or removed to match the new flags.
	 */
	@Override
	@Transactional
	public void updateEvent(User user, Company company, Project proj,
			Event oldEvent, FormSetting fs) throws ValidationException, ServerException {
		int companyKey = company.getCompanyKey();
		int eventObjKey = oldEvent.getEventObjKey();
		int projObjKey = oldEvent.getProjObjKey();
		int oldParentObjKey = oldEvent.getParentObjKey();

		ValidationException ve = new ValidationException();
		// The new project and parent are taken from the stored event, not from the form, so this
		// overload cannot move an event to another project.
		int newProjObjKey = projObjKey;
		int newParentObjKey = newProjObjKey;

		BasicValidation.validateEmpty(fs, "event_summary", false, ve);

		EventConfiguration conf = new EventConfiguration();

		String summary = fs.getValue("event_summary");
		String desc = fs.getValue("event_desc");
		String oldOwnerID = oldEvent.getCreatedById();
		// An absent created_by_id falls back to the current owner's ID, so a form without the
		// field leaves the owner unchanged.
		String ownerID = fs.getValue("created_by_id", oldOwnerID).trim();
		int ownerKey = oldEvent.getCreatedBy();
		// An owner lookup is done only when the ID differs. An unknown ID or a user whose project
		// role cannot work adds a message and keeps the old owner key.
		if (!ownerID.equals(oldOwnerID)) {
			User newOwner = userIF.getUserByUserID(company, ownerID);
			if (newOwner == null) {
				ve.addMessage("msg.validation.invalid_login_info");
				fs.markLabel("created_by_id");
			} else {
				UserProjRole prole = projectIF.computeUserProjRole(proj, newOwner);
				log.debug("user " + ownerID + " proj role is " + prole);
				// The role is computed against the proj argument, which may differ from the
				// event's stored project.
				if (prole.canWork() == false) {
					ve.addMessage("msg.validation.invalid_event_owner");
					fs.markLabel("created_by_id");
				} else {
					ownerKey = newOwner.getUserKey();
				}
			}
		}

		processEventDate(conf, fs, ve);
		processEventStartTime(conf, fs, ve);
		processEventDuration(conf, fs, ve);
		processEventRepeatInfo(conf, fs, ve);

		String extra_email_list = fs.getValue("extra_email_list");
		String combinedMail = notifierIF.expandEmailTo(extra_email_list, fs.getValue("hidden_extra_email_list"), company, user, 1);
		fs.put("extra_email_list", combinedMail);

		processEventAlarmInfo(conf, fs, ve);

		if (ve.hasMessage()) {
			// put back the projects
			ProjectBase projBase = null;

			// restore the project name
			if (projObjKey > 0 && (projBase = projectIF.getProjectBase(companyKey, projObjKey)) != null) {
				fs.put("txtProjects", projBase.getProjName());
			}
			fs.put("extra_email_list", extra_email_list);
			throw ve;
		}

		//
		// update the event and alarm
		//

		boolean doAlarm = conf.eventAlarmFlag.equals("Y");
		boolean doAlarmApp = conf.eventAlarmFlagApp.equals("Y");
		// The owner key goes to the DAO, so a valid owner change is saved in the same update as
		// the other fields.
		EventDao.updateEvent(eventObjKey, companyKey, newProjObjKey, newParentObjKey,
		summary, desc, ownerKey, conf.eventDate, conf.startTime, conf.duration,
		conf.repeatType, conf.repeatGap, conf.repeatEndDate,
		conf.repeatModifier, conf.eventAlarmFlag, conf.eventAlarmWhen, conf.eventAlarmTo, conf.eventAlarmEmailList, conf.eventAlarmFlagApp, conf.eventAlarmWhenApp, conf.eventAlarmToApp, conf.pushNotificationToKeys, conf.pushNotificationToNames);
		// Both alarm rows are deleted and then recreated for each enabled channel, so a disabled
		// channel ends up with no row.
		AlarmDao.deleteAlarm(0, eventObjKey);
		AlarmDao.deleteAlarm(11, eventObjKey);
		if (doAlarm) {
			AlarmDao.createAlarm(0, eventObjKey, 0, 0, companyKey);
		}
		if (doAlarmApp) {
			AlarmDao.createAlarm(11, eventObjKey, 0, 0, companyKey);
		}
		// The old parent's cache is cleared, and the new parent's too when the keys differ; here
		// both are the project key, so usually only one entry is touched.
		objIF.removeCachedObject(companyKey, oldParentObjKey);
		if (newProjObjKey != oldParentObjKey) {
			objIF.removeCachedObject(companyKey, newParentObjKey);
		}
		this.removeCachedEventInstanceList(companyKey, oldParentObjKey);
		if (newParentObjKey != oldParentObjKey) {
			this.removeCachedEventInstanceList(companyKey, newParentObjKey);
		}

		// The search index keeps the original creation day. If the stored creation time cannot be
		// converted, today is used instead, and the modification day is today in both cases.
		CtuDate _cDate = null;
		try {
			_cDate = new CtuDate(oldEvent.getCreatedAt(), company.getTimeZone());
		} catch (Exception ex) {
			_cDate = new CtuDate();
			_cDate.setToToday();
		}

		CtuDate _mDate = new CtuDate();
		_mDate.setToToday();
		searchIF.createSearchIndex(company, AppConstants.SEARCH_TYPE_EVENT, getEvent(company, eventObjKey),
		_cDate.getYYYYMMDD(), _mDate.getYYYYMMDD());
		// Unlike create, update also removes the scheduled alarm when a channel is now off, so
		// turning an alarm off takes effect.
		if (doAlarm) {
			notifierIF.addAlarm(company, 0, eventObjKey, 0);
		} else {
			notifierIF.removeAlarm(0, eventObjKey, 0);
		}
		if (doAlarmApp) {
			notifierIF.addAlarm(company, 11, eventObjKey, 0);
		} else {
			notifierIF.removeAlarm(11, eventObjKey, 0);
		}
	}

	/**
	 * Update without a project argument. The project comes from keyProjects, and the owner is
	 * never changed. Issue events keep their old parent so they stay linked to the issue, while
	 * other events get the chosen project as parent.
	 */
	@Override
	@Transactional
	public void updateEvent(User user, Company company,
			Event oldEvent, FormSetting fs) throws ValidationException, ServerException {
		int companyKey = company.getCompanyKey();
		int eventObjKey = oldEvent.getEventObjKey();
		int oldParentObjKey = oldEvent.getParentObjKey();

		ValidationException ve = new ValidationException();
		BasicValidation.validateEmpty(fs, "event_summary", false, ve);

		EventConfiguration conf = new EventConfiguration();

		String summary = fs.getValue("event_summary");
		String desc = fs.getValue("event_desc");
		int projObjKey = fs.getInt("keyProjects", 0);
		// For an issue event the parent key is the issue key, not a project key; replacing it with
		// keyProjects would unlink the event from its issue.
		int parentObjKey = oldEvent.isIssue() ? oldParentObjKey : projObjKey;
	    int ownerKey = oldEvent.getCreatedBy();

		processEventDate(conf, fs, ve);
		processEventStartTime(conf, fs, ve);
		processEventDuration(conf, fs, ve);
		processEventRepeatInfo(conf, fs, ve);

		String extra_email_list = fs.getValue("extra_email_list");
		String combinedMail = notifierIF.expandEmailTo(extra_email_list, fs.getValue("hidden_extra_email_list"), company, user, 1);
		fs.put("extra_email_list", combinedMail);

		processEventAlarmInfo(conf, fs, ve);

		if (ve.hasMessage()) {
			// put back the projects
			ProjectBase projBase = null;

			// restore the project name
			if (projObjKey > 0 && (projBase = projectIF.getProjectBase(companyKey, projObjKey)) != null) {
				fs.put("txtProjects", projBase.getProjName());
			}
			fs.put("extra_email_list", extra_email_list);
			throw ve;
		}

		//
		// update the event and alarm
		//

		boolean doAlarm = conf.eventAlarmFlag.equals("Y");
		boolean doAlarmApp = conf.eventAlarmFlagApp.equals("Y");
		EventDao.updateEvent(eventObjKey, companyKey, projObjKey, parentObjKey,
		summary, desc, ownerKey, conf.eventDate, conf.startTime, conf.duration,
		conf.repeatType, conf.repeatGap, conf.repeatEndDate,
		conf.repeatModifier, conf.eventAlarmFlag, conf.eventAlarmWhen, conf.eventAlarmTo, conf.eventAlarmEmailList, conf.eventAlarmFlagApp, conf.eventAlarmWhenApp, conf.eventAlarmToApp, conf.pushNotificationToKeys, conf.pushNotificationToNames);
		AlarmDao.deleteAlarm(0, eventObjKey);
		AlarmDao.deleteAlarm(11, eventObjKey);
		if (doAlarm) {
			AlarmDao.createAlarm(0, eventObjKey, 0, 0, companyKey);
		}
		if (doAlarmApp) {
			AlarmDao.createAlarm(11, eventObjKey, 0, 0, companyKey);
		}
		// Both old and new parent entries are cleared unconditionally; when they are equal the
		// second call just repeats the first.
		objIF.removeCachedObject(companyKey, parentObjKey);
		objIF.removeCachedObject(companyKey, oldParentObjKey);
		this.removeCachedEventInstanceList(companyKey, oldParentObjKey);
		this.removeCachedEventInstanceList(companyKey, parentObjKey);

		CtuDate _cDate = null;
		try {
			_cDate = new CtuDate(oldEvent.getCreatedAt(), company.getTimeZone());
		} catch (Exception ex) {
			_cDate = new CtuDate();
			_cDate.setToToday();
		}

		CtuDate _mDate = new CtuDate();
		_mDate.setToToday();
		searchIF.createSearchIndex(company, AppConstants.SEARCH_TYPE_EVENT, getEvent(company, eventObjKey),
		_cDate.getYYYYMMDD(), _mDate.getYYYYMMDD());
		if (doAlarm) {
			notifierIF.addAlarm(company, 0, eventObjKey, 0);
		} else {
			notifierIF.removeAlarm(0, eventObjKey, 0);
		}
		if (doAlarmApp) {
			notifierIF.addAlarm(company, 11, eventObjKey, 0);
		} else {
			notifierIF.removeAlarm(11, eventObjKey, 0);
		}
	}

	/**
	 * Fills conf.eventDate from event_date. An empty value or a format that CtuDate rejects with
	 * IllegalArgumentException adds a message and leaves eventDate at 0, so later checks that test
	 * eventDate > 0 skip themselves.
	 */
	private void processEventDate(EventConfiguration conf, FormSetting fs, ValidationException ve) throws ServerException {
		try {
 			CtuDate date = new CtuDate();
			date.setDate(fs.getValue("event_date"));
			if (date.isEmpty()) {
				fs.markLabel("event_date");
				ve.addMessage("event_date", "msg.validation.value_required");
			} else {
				conf.eventDate = date.getYYYYMMDD();
			}
		} catch (IllegalArgumentException iae) {
			fs.markLabel("event_date");
			ve.addMessage("event_date", "msg.validation.bad_date_format");
		}
	}

	/**
	 * Same as processEventDate but reads meeting_date, and files messages under mars_meeting_time;
	 * only checkRepeatSetting uses it.
	 */
	private void processMeetingDate(EventConfiguration conf, FormSetting fs, ValidationException ve) throws ServerException {
		try {
 			CtuDate date = new CtuDate();
			date.setDate(fs.getValue("meeting_date"));
			if (date.isEmpty()) {
				fs.markLabel("meeting_date");
				ve.addMessage("mars_meeting_time", "msg.validation.value_required");
			} else {
				conf.eventDate = date.getYYYYMMDD();
			}
		} catch (IllegalArgumentException iae) {
			fs.markLabel("meeting_date");
			ve.addMessage("mars_meeting_time", "msg.validation.bad_date_format");
		}
	}
	
	/**
	 * Out-of-range or missing hour and minute throw at once instead of adding a message, which
	 * ends validation before the remaining fields are checked. A missing field reads as -1 and
	 * fails the range test.
	 */
	private void processEventStartTime(EventConfiguration conf, FormSetting fs, ValidationException ve) throws ServerException {
		int startTimeHour = fs.getInt("start_time_hh", -1);
		if (startTimeHour < 0 || startTimeHour > 23) {
			throw new InvalidParameterServerException("invalid start hour  : " + startTimeHour);
		}
		int startTimeMinute = fs.getInt("start_time_mm", -1);
		if (startTimeMinute < 0 || startTimeMinute >= 60) {
			throw new InvalidParameterServerException("invalid start minute : " + startTimeMinute);
		}
		// For example, 14 and 5 become 1405.
		conf.startTime = startTimeHour * 100 + startTimeMinute;
	}

	/**
	 * Duration hours may be 0 to 12 and minutes 0 to 59, so the largest stored value is 1259; a
	 * missing field reads as -1 and throws.
	 */
	private void processEventDuration(EventConfiguration conf, FormSetting fs, ValidationException ve) throws ServerException {
		int durationHour = fs.getInt("duration_hh", -1);
		if (durationHour < 0 || durationHour > 12) {
			throw new InvalidParameterServerException("invalid event duration hour");
		}
		int durationMinute = fs.getInt("duration_mm", -1);
		if (durationMinute < 0 || durationMinute >= 60) {
			throw new InvalidParameterServerException("invalid event duration minute");
		}
		conf.duration = durationHour * 100 + durationMinute;
	}

	/**
	 * Reads repeat_type and fills the gap, modifier and end date for it. A missing repeat_type
	 * reads as -1 and throws. The end date is read only for repeating events, and a one-off event
	 * ends on its own date.
	 */
	private void processEventRepeatInfo(EventConfiguration conf, FormSetting fs, ValidationException ve) throws ServerException {
		conf.repeatType = fs.getInt("repeat_type", -1);
		switch (conf.repeatType) {
			case 0: {
				// nothing, just keep the default values
				break;
			}
			case 1: {
				conf.repeatGap = processRepeatGap(fs, ve, "repeat_gap_days",
						"repeat_gap_days_display_name");
				break;
			}
			case 2: {
				conf.repeatGap = processRepeatGap(fs, ve, "repeat_gap_weeks",
						"repeat_gap_weeks_display_name");
				conf.repeatModifier = processRepeatByWeeks(fs, ve);
				if (log.isDebugEnabled()) {
					log.debug("processEventRepeatInfo: by weeks: " + conf.repeatModifier);
				}
				break;
			}
			case 3: {
				conf.repeatGap = processRepeatGap(fs, ve, "repeat_gap_months",
						"repeat_gap_months_display_name");
				if (log.isDebugEnabled()) {
					log.debug("processEventRepeatInfo: by months: " + conf.repeatModifier);
				}
				processRepeatByMonths(conf, fs, ve);
				break;
			}
			default: {
				throw new InvalidParameterServerException("invalid repeat type");
			}
		}
		// A one-off event's end date equals its start, which later clamps the expansion window to
		// that single day.
		if (conf.repeatType != 0) {
			processRepeatEndDate(conf, fs, ve);
		} else {
			conf.repeatEndDate = conf.eventDate;
		}
	}

	/**
	 * Returns the gap from the named field, or 0 when it is empty or not a number. A zero or
	 * negative number is returned as parsed, with a message, so the caller relies on the
	 * ValidationException rather than the return value.
	 */
	private int processRepeatGap(FormSetting fs, ValidationException ve, String fieldName, String displayName) {
		String value = fs.getValue(fieldName).trim();
		if (value.length() == 0) {
			if (log.isDebugEnabled()) {
				log.debug("missing value of " + displayName);
			}
			// the overloaded addMessage carries the display name into the main ValidationException
			ve.addMessage(fieldName, displayName, true, "msg.validation.value_required");
			fs.markLabel(fieldName);
			return 0;
		} else {
			int n = 0;
			try {
				n = Integer.parseInt(value);
				// With a display name and true, the overloaded addMessage carries the field's
				// display name into the message.
				if (n <= 0) {
					// overloaded addMessage
					ve.addMessage(fieldName, displayName, true, "msg.validation.value_must_be_positive");
					fs.markLabel(fieldName);
				}
			} catch (NumberFormatException nfe) {
				// overloaded addMessage
				ve.addMessage(fieldName, displayName, true, "msg.validation.value_must_be_int");
				fs.markLabel(fieldName);
			}
			return n;
		}
  }

	/**
	 * Checks that repeat_weekday lists at least one value from 1 to 7, separated by commas or
	 * spaces. It returns the text as entered rather than a rebuilt list, so "2, 4" is stored with
	 * its space. Any value out of range or not a number throws.
	 */
	private String processRepeatByWeeks(FormSetting fs, ValidationException ve) throws ServerException {
		String repeatByWeeks = fs.getValue("repeat_weekday");
		if (log.isDebugEnabled()) {
			log.debug("processRepeatByWeeks: repeatByWeeks: " + repeatByWeeks);
		}
		StringTokenizer st = new StringTokenizer(repeatByWeeks, ", ");
		int count = 0;
		while (st.hasMoreTokens()) {
			String token = st.nextToken();
			if (token.length() > 0) {
				try {
					int value = Integer.parseInt(token);
					if (value < 1 || value > 7) {
						throw new InvalidParameterServerException("invalid repeat weekdays");
					}
					count++;
				} catch (NumberFormatException nfe) {
					throw new InvalidParameterServerException("invalid repeat weekdays");
				}
			}
		}
		// Only blanks or separators count as a user error here; a bad token has already thrown.
		if (count == 0) {
			ve.addMessage("repeat_weekday", "wm.validation.need_repeat_weekday");
			fs.markLabel("repeat_weekday");
		}
		return repeatByWeeks;
	}

	/**
	 * Encodes the monthly rule into repeatModifier. Type 0 stores the day of month (1 to 31), type
	 * 1 stores 32 for the last day, and type 2 stores week * 100 + weekday, so the third weekday 2
	 * is 302. A missing type adds a message and stores "0", which the month expander treats as
	 * having no days.
	 */
	private void processRepeatByMonths(EventConfiguration conf, FormSetting fs, ValidationException ve) throws ServerException {
		int repeatMonthType = fs.getInt("repeat_month_type", -1);
		int day = 0;
		switch (repeatMonthType) {
			case 0: {
				BasicValidation.validatePositiveInteger(fs, "repeat_month_day",
						false, ve, false, "msg.validation.value_required",
						"msg.validation.value_must_be_positive", "msg.validation.value_must_be_int");
				
				// The default of 1 only matters when the value is absent, in which case
				// validatePositiveInteger above has already added a message.
				day = fs.getInt("repeat_month_day", 1);
				if (day < 1 || day > 31) {
					fs.markLabel("repeat_month_day");
					ve.addMessage("repeat_month_day", "msg.validation.repeat_month_day_out_of_range");
				}
				break;
			}
			case 1: {
				day = 32;
				break;
			}
			case 2: {
				int repeatMonthWeek = fs.getInt("repeat_month_week", -1);
				int repeatMonthWeekday = fs.getInt("repeat_month_weekday", -1);
				// Week 1 to 5 and weekday 1 to 7; a bad pair throws rather than adding a message.
				if (repeatMonthWeek > 0 && repeatMonthWeek <= 5 && repeatMonthWeekday > 0 && repeatMonthWeekday <= 7) {
					day = repeatMonthWeek * 100 + repeatMonthWeekday;
				} else {
					throw new InvalidParameterServerException("invalid repeate month week data");
				}
				break;
			}
			default: {
				ve.addMessage("repeat_month_type", "msg.validation.need_repeat_month_type");
				fs.markLabel("repeat_month_type");
				break;
			}
		}
		if (log.isDebugEnabled()) {
			log.debug("processRepeatByMonths: day is : " + day);
		}
		conf.repeatModifier = Integer.toString(day);
	}

	/**
	 * Flag 0 means no end and stores 99999999, which is above any packed date. Flag 1 reads
	 * repeat_until_date, and a missing or other flag throws.
	 */
	private void processRepeatEndDate(EventConfiguration conf, FormSetting fs, ValidationException ve) throws ServerException {
		int repeatUntilFlag = fs.getInt("repeat_until_flag", -1);
    switch (repeatUntilFlag) {
			case 0: {
				conf.repeatEndDate = 99999999;
				break;
			}
			case 1: {
				try {
					CtuDate date = new CtuDate();
					date.setDate(fs.getValue("repeat_until_date"));
					if (date.isEmpty()) {
						ve.addMessage("repeat_until_date", "msg.validation.value_required");
						fs.markLabel("repeat_until_date");
					} else {
						conf.repeatEndDate = date.getYYYYMMDD();
					}
				} catch (IllegalArgumentException iae) {
					ve.addMessage("repeat_until_date", "msg.validation.bad_date_format");
					fs.markLabel("repeat_until_date");
				}
				break;
			}
			default: {
				throw new InvalidParameterServerException("invalid repeat until flag ");
			}
		}
	}

	/**
	 * Normalises both alarm flags and fills their fields. When a channel is on, at least one
	 * recipient source is required: for email, a role list or an address list, and for the app, a
	 * role list or push item keys. The email part reads extra_email_list, so the caller must merge
	 * the email lists into the form first.
	 */
	private void processEventAlarmInfo(EventConfiguration conf, FormSetting fs, ValidationException ve) throws ServerException {
		conf.eventAlarmFlag = CtuUtil.normalizeYesNo(fs.getValue("event_alarm_flag"), "N");
		conf.eventAlarmFlagApp = CtuUtil.normalizeYesNo(fs.getValue("event_alarm_flag_app"), "N");
			if (conf.eventAlarmFlag.equals("N")) {
				// if not alarm, then alarmWhen, alarmTo and extra EmailList are empty
				conf.eventAlarmWhen = "";
				conf.eventAlarmTo = "";
				conf.eventAlarmEmailList = "";
			} else {
				conf.eventAlarmWhen = processEventAlarmWhen(fs, ve);
				conf.eventAlarmTo = processEventAlarmTo(fs, ve);
				conf.eventAlarmEmailList = processEventAlarmEmailList(fs, ve);
				// Turning the email alarm on with no roles and no addresses adds a message, since
				// such an alarm would have no recipients.
				if (conf.eventAlarmTo.length() == 0 && conf.eventAlarmEmailList.length() == 0) {
					ve.addMessage("msg.validation.need_event_alarm_to");
					fs.markLabel("event_alarm_to");
				}
			}
			if (conf.eventAlarmFlagApp.equals("N")) {
				// if not alarm, then alarmWhen, alarmTo and push notification targets are empty
				conf.eventAlarmWhenApp = "";
				conf.eventAlarmToApp = "";
				conf.pushNotificationToKeys = "";
				conf.pushNotificationToNames = "";
			} else {
				conf.eventAlarmWhenApp = processEventAlarmWhenApp(fs, ve);
				conf.eventAlarmToApp = processEventAlarmToApp(fs, ve);
				String itemKeys = fs.getValue("item_keys");
				conf.pushNotificationToKeys = itemKeys;
				conf.pushNotificationToNames = fs.getValue("item_display");
				// itemKeys comes straight from the form and is compared with isEmpty, so this
				// relies on getValue returning a non-null string for an absent field.
				if (conf.eventAlarmToApp.isEmpty() && itemKeys.isEmpty()) {
					ve.addMessage("msg.validation.need_event_alarm_to_app");
				}
			}
	}

	/**
	 * Accepts a comma- or space-separated list of codes 0 to 5, the codes getAlarmWhenMinutes
	 * later turns into lead times. Any other value throws, and an empty list adds a message. The
	 * input string is returned unchanged.
	 */
	private String processEventAlarmWhen(FormSetting fs, ValidationException ve) throws ServerException {
		String eventAlarmWhen = fs.getValue("event_alarm_when");
		StringTokenizer st = new StringTokenizer(eventAlarmWhen, ", ");
		int count = 0;
		while (st.hasMoreTokens()) {
			String token = st.nextToken();
			if (token.length() > 0) {
				try {
					int value = Integer.parseInt(token);
					switch (value) {
						case 0:
						case 1:
						case 2:
						case 3:
						case 4:
						case 5: {
							count++;
							break;
						}
						default: {
							throw new InvalidParameterServerException("invalid event alarm when value");
						}
					}
				} catch (NumberFormatException nfe) {
					throw new InvalidParameterServerException("invalid event alarm when value");
				}
			}
		}
		if (count == 0) {
			ve.addMessage("msg.validation.need_event_alarm_when");
			fs.markLabel("event_alarm_when");
		}
		return eventAlarmWhen;
	}

	/**
	 * Same checks as processEventAlarmWhen for the app alarm field, with its own message and
	 * label.
	 */
	private String processEventAlarmWhenApp(FormSetting fs, ValidationException ve) throws ServerException {
		String eventAlarmWhenApp = fs.getValue("event_alarm_when_app");
		StringTokenizer st = new StringTokenizer(eventAlarmWhenApp, ", ");
		int count = 0;
		while (st.hasMoreTokens()) {
			String token = st.nextToken();
			if (token.length() > 0) {
				try {
					int value = Integer.parseInt(token);
					switch (value) {
						case 0:
						case 1:
						case 2:
						case 3:
						case 4:
						case 5: {
							count++;
							break;
						}
						default: {
							throw new InvalidParameterServerException("invalid event alarm when value");
						}
					}
				} catch (NumberFormatException nfe) {
					throw new InvalidParameterServerException("invalid event alarm when value");
				}
			}
		}
		if (count == 0) {
			ve.addMessage("msg.validation.need_event_alarm_when_app");
			fs.markLabel("event_alarm_when_app");
		}
		return eventAlarmWhenApp;
	}

	/**
	 * Turns event_alarm_to into a canonical list of role codes 0 to 3, each at most once and in
	 * ascending order, each followed by a comma. For example, "3, 0, 0" becomes "0,3,". Numbers
	 * outside 0 to 3 are dropped silently, and text that is not a number throws. An empty result
	 * is "".
	 */
	private String processEventAlarmTo(FormSetting fs, ValidationException ve) throws ServerException {
		String eventAlarmTo = fs.getValue("event_alarm_to");
		StringTokenizer st = new StringTokenizer(eventAlarmTo, ", ");
		boolean toMgmtTeam = false;
		boolean toWorkTeam = false;
		boolean toProjOwner = false;
		boolean toEventOwner = false;
		while (st.hasMoreTokens()) {
			String token = st.nextToken();
			if (token.length() > 0) {
				try {
					int value = Integer.parseInt(token);
					switch (value) {
						case 0: {
							toMgmtTeam = true;
							break;
						}
						case 1: {
							toWorkTeam = true;
							break;
						}
						case 2: {
							toProjOwner = true;
							break;
						}
						case 3: {
							toEventOwner = true;
							break;
						}
					}
				} catch (NumberFormatException nfe) {
					throw new InvalidParameterServerException("invalid event alarm to value");
				}
			}
		}
		// The input is discarded and the string is rebuilt from the flags, which removes
		// duplicates and fixes the order.
		eventAlarmTo = "";
		if (toMgmtTeam) {
			eventAlarmTo = "0,";
		}
		if (toWorkTeam) {
			eventAlarmTo += "1,";
		}
		if (toProjOwner) {
			eventAlarmTo += "2,";
		}
		if (toEventOwner) {
			eventAlarmTo += "3,";
		}
		return eventAlarmTo;
	}

	/**
	 * Same canonical rebuild as processEventAlarmTo for the app field. It also drops the last
	 * comma, so "3, 0" becomes "0,3".
	 */
	private String processEventAlarmToApp(FormSetting fs, ValidationException ve) throws ServerException {
		String eventAlarmTo = fs.getValue("event_alarm_to_app");
		StringTokenizer st = new StringTokenizer(eventAlarmTo, ", ");
		boolean toMgmtTeam = false;
		boolean toWorkTeam = false;
		boolean toProjOwner = false;
		boolean toEventOwner = false;
		while (st.hasMoreTokens()) {
			String token = st.nextToken();
			if (token.length() > 0) {
				try {
					int value = Integer.parseInt(token);
					switch (value) {
						case 0: {
							toMgmtTeam = true;
							break;
						}
						case 1: {
							toWorkTeam = true;
							break;
						}
						case 2: {
							toProjOwner = true;
							break;
						}
						case 3: {
							toEventOwner = true;
							break;
						}
					}
				} catch (NumberFormatException nfe) {
					throw new InvalidParameterServerException("invalid event alarm to app value");
				}
			}
		}
		eventAlarmTo = "";
		if (toMgmtTeam) {
			eventAlarmTo = "0,";
		}
		if (toWorkTeam) {
			eventAlarmTo += "1,";
		}
		if (toProjOwner) {
			eventAlarmTo += "2,";
		}
		if (toEventOwner) {
			eventAlarmTo += "3,";
		}
		// The guard avoids substring(0, -1) on an empty result when no role was selected.
		if (!eventAlarmTo.isEmpty()) {
			eventAlarmTo = eventAlarmTo.substring(0, eventAlarmTo.length() - 1);
		}
		return eventAlarmTo;
	}

	/**
	 * Splits extra_email_list on commas, spaces and newlines and joins the parts back with ", ".
	 * Each address that fails validation adds a message but is still kept in the returned list, so
	 * the form can show it.
	 */
	private String processEventAlarmEmailList(FormSetting fs, ValidationException ve) throws ServerException {
		String eventAlarmEmailList = fs.getValue("extra_email_list");
		StringTokenizer st = new StringTokenizer(eventAlarmEmailList, ", \n");
		StringBuilder buf = new StringBuilder();
		while (st.hasMoreTokens()) {
			String token = st.nextToken();
			if (token.length() > 0) {
				if (!BasicValidation.validateEmailID(token)) {
					fs.markLabel("extra_email_list");
					ve.addMessage("extra_email_list", token, false, "msg.validation.bad_event_alarm_email_id");
				}
				if (buf.length() > 0) {
					buf.append(", ");
				}
				buf.append(token);
			}
		}
		return buf.toString();
	}

	//
	// compute occurrences of events
	//
	@Override
	public List<EventInstance> generateEventInstanceList(List<Event> eventList, CtuDate date1, CtuDate date2) throws ServerException {
		// A null event list gives null rather than an empty list.
		if (eventList == null) {
			return null;
		}
		List<EventInstance> eventInstanceList = new ArrayList<EventInstance>();
		for (Event ev : eventList) {
			computeEventInstanceList(eventInstanceList, ev, date1, date2, 0);
		}
		// Instances of all events are sorted together once, after every event has been expanded,
		// using EventInstance's natural order.
		Collections.sort(eventInstanceList);
		return eventInstanceList;
	}

	/**
	 * Appends the occurrences of ev that fall in the window from date1 to date2 into
	 * eventInstanceList. maxCount 0 means no limit, and a positive value stops the day and week
	 * expanders after that many. The list is appended to, not cleared, so callers can gather
	 * several events into one list.
	 */
	@Override
	public void computeEventInstanceList(List<EventInstance> eventInstanceList, Event ev, CtuDate date1, CtuDate date2, int maxCount) throws ServerException {
		// The window end is pulled back to the repeat end date. This only reassigns the local
		// reference, so the caller's date2 is not modified.
		if (ev.getRepeatCtuEndDate().isOlder(date2))
			date2 = ev.getRepeatCtuEndDate();
		// Nothing is produced when the clamped window is empty or ends before the event's first
		// date.
		if (date2.isOlder(date1) || date2.isOlder(ev.getEventCtuDate()))
			return;

		switch (ev.getRepeatType()) {
			case 0: {
				// a non-repeating event yields one instance on its event date
				eventInstanceList.add(new EventInstance(ev.getEventCtuDate(), ev));
				break;
			}
			case 1: {
				computeEventInstanceListForRepeatDays(eventInstanceList, ev, date1, date2, maxCount);
				break;
			}
			case 2: {
				computeEventInstanceListForRepeatWeeks(eventInstanceList, ev, date1, date2, maxCount);
				break;
			}
			case 3: {
				computeEventInstanceListForRepeatMonths(eventInstanceList, ev, date1, date2, maxCount);
				break;
			}
		}
	}

	/**
	 * Emits the first occurrence on or after date1, then steps forward by repeatGap days while the
	 * date is not after date2. Each instance gets its own clone, because eventDate is advanced in
	 * place.
	 */
	private void computeEventInstanceListForRepeatDays(List<EventInstance> eventInstanceList, Event ev, CtuDate date1, CtuDate date2, int maxCount) {
		int eventCount = 0;
		int repeatGap = ev.getRepeatGap();
		if (log.isDebugEnabled()) {
			log.debug("computeEventInstanceListForRepeatDays: key=" + ev.getEventObjKey() + ", start=" + ev.getEventCtuDate() + ", date1=" + date1 + ", date2=" + date2 + "\nrepeat gap: " + repeatGap);
		}

		// The returned date may be date1 or the event's own start date, so it is cloned before the
		// loop advances it.
		CtuDate eventDate = computeEventDateForRepeatDays(ev, date1);
		eventDate = eventDate.clone(); // we do not modify a parameter (eventDate)
		while (eventDate.isOlderOrEqual(date2)) {
			if (log.isDebugEnabled()) {
				log.debug("add event instance: " + eventDate);
			}
			eventInstanceList.add(new EventInstance(eventDate.clone(), ev));
			eventCount++; // we've got one!
			// Stops once maxCount instances have been added; computeAlarm passes 2 so only the
			// next two occurrences are built.
			if (maxCount != 0 && eventCount >= maxCount) {
				// exit function as soon as max number of events found
				return;
			}
			eventDate.addDays(repeatGap);
		}
	}
	
	/**
	 * Finds the first occurrence on or after date1 for a day-based repeat. When the start is
	 * before date1, it moves date1 forward to the next multiple of the gap counted from the start.
	 * For gap 3 and date1 ten days after the start, the remainder is 1, so it moves 2 days to day
	 * 12, which is a multiple of 3.
	 */
	private CtuDate computeEventDateForRepeatDays(Event ev, CtuDate date1) {
	    // event date occurs between date1 and date2 as [start, (next=start+r1), (next=start+r2) ... ]
	    // date1 might occur after start
	    boolean debug = log.isDebugEnabled();
	    CtuDate startDate = ev.getEventCtuDate();
	    int repeatGap = ev.getRepeatGap();
	    CtuDate eventDate;

	    // With a gap of 1 every day matches, so no remainder is needed; larger gaps need the
	    // alignment below.
	    if (repeatGap > 1) {
	        if (startDate.isOlder(date1)) {
	            // Calculate the number of days between startDate and date1
	            int daysBeforeDay1 = startDate.daysBetween(date1);
	            if (debug) {
	                log.debug("daysBeforeDay1 is " + daysBeforeDay1);
	            }

	            // Calculate remaining days to reach the next event
	            int remainder = daysBeforeDay1 % repeatGap;
	            
	            int remainingDaysToMove;

	            // A remainder of 0 means date1 itself is an occurrence; otherwise the gap minus
	            // the remainder reaches the next one.
	            if (remainder == 0) {
	                remainingDaysToMove = 0;
	            } else {
	                remainingDaysToMove = repeatGap - remainder;
	            }
	            

	            // Update eventDate starting from date1
	            eventDate = date1.clone();
	            eventDate.addDays(remainingDaysToMove);

	            if (debug) {
	                log.debug("set event date: " + eventDate);
	            }
	        } else {
	            eventDate = startDate;
	            if (debug) {
	                log.debug("set event date using start date: " + eventDate);
	            }
	        }
	    } else {
	        // For repeat gap of 1, just use the latest date between startDate and date1
	        if (startDate.isOlder(date1)) {
	            eventDate = date1;
	        } else {
	            eventDate = startDate;
	        }
	        if (debug) {
	            log.debug("set event date (gap 1): " + eventDate);
	        }
	    }
	    return eventDate;
	}

	/**
	 * Expands weekly repeats. Each cycle is repeatGap weeks, measured from the Sunday of the start
	 * week, and only the first week of each cycle produces instances, on the selected weekdays. A
	 * gap of 0 or less throws, and an empty weekday selection produces nothing.
	 */
	private void computeEventInstanceListForRepeatWeeks(List<EventInstance> eventInstanceList, Event ev, CtuDate date1, CtuDate date2, int maxCount) throws ServerException {
		final int DAYS_IN_WEEK = 7;
		CtuDate startDate = ev.getEventCtuDate();

		int repeatGap = ev.getRepeatGap();
		if (repeatGap <= 0) {
			throw new InvalidParameterServerException("repeatGap must be > 0");
		}
		if (log.isDebugEnabled()) {
			log.debug("computeEventInstanceListForRepeatWeeks: key=" + ev.getEventObjKey() + ", start=" + startDate + ", date1=" + date1 + ", date2=" + date2 + "\nrepeat gap: " + repeatGap);
		}

		// Weekday value v from the modifier maps to index v - 1, which is compared with
		// day-of-week positions where 0 is the Sunday position, so value 1 is the first day of
		// each week.
		boolean weekdays[] = new boolean[7];
		for (int i=0; i<7; i++) {
			weekdays[i] = false;
		}
		int count = 0;
		// Only values 1 to 7 set a flag; others are skipped quietly, while text that is not a
		// number throws.
		StringTokenizer st = new StringTokenizer(ev.getRepeatModifier(), ",");
		while (st.hasMoreTokens()) {
			String token = st.nextToken();
			if (token.length() > 0) {
				try {
					int value = Integer.parseInt(token);
					if (value >= 1 && value <= 7) {
						weekdays[value - 1] = true;
						count++;
					}
				} catch (NumberFormatException nfe) {
					throw new InvalidParameterServerException("invalid repeat weekdays");
				}
			}
		}
		if (count == 0) {
			return; // no weekday selected
		}

		//
		// Find the first event date on or after date1
		//
		int startDateDOW;
		int eventDOW;
		CtuDate eventDate;
		startDateDOW = startDate.getDayOfWeek(); // 0 (sunday) .. 6 (saturday)
		// number of days in a cycle
		int cycleDays = repeatGap * DAYS_IN_WEEK;

		// eventDate is between date1-weekday and date2
		if (startDate.isOlder(date1)) {
			// Counts days from the Sunday of the start week to date1, so the remainder modulo
			// cycleDays is date1's position in the cycle. Positions 0 to 6 lie in the active first
			// week. For example, with a gap of 2 and a start on position 3, date1 twenty days
			// later gives 23, and 23 modulo 14 is 9, which falls in the idle week.
			int days = (startDate.daysBetween(date1) + startDateDOW);
			eventDOW = days % cycleDays; // position within the cycle
			// In the active week, scanning starts from date1's own weekday, so days before date1
			// in that week are skipped.
			if (eventDOW < 7) {
				eventDate = date1;
				if (log.isDebugEnabled()) {
					log.debug("date in event week " + eventDate);
				}
			} else {
				// In an idle week, moving by cycleDays minus the position reaches the Sunday that
				// opens the next active week; in the example, 14 - 9 moves 5 days. Scanning then
				// starts at position 0.
				eventDate = date1.clone();
				eventDate.addDays(cycleDays - eventDOW);
				eventDOW = 0;
				if (log.isDebugEnabled()) {
					log.debug("first event week " + eventDate);
				}
			}
		} else {
			// When the event starts on or after date1, scanning begins at the start date's own
			// weekday.
			eventDOW = startDateDOW;
			eventDate = startDate;
			if (log.isDebugEnabled()) {
				log.debug("start date as event date " + eventDate);
			}
		}

		int date2YYYYMMDD = date2.getYYYYMMDD();
		int startDOW = eventDOW;

		// find the defined weekday.
		eventDate = eventDate.clone(); // we do not modify a parameter (eventDate)
		int eventCount = 0;
		for ( ; ; ) {
			// Scans from startDOW to the end of the week; each selected weekday is the current
			// date plus the distance from startDOW.
			for (int i = startDOW; i < DAYS_IN_WEEK; i++) {
				if (weekdays[i]) {
					// this is defined week day.
					CtuDate date = eventDate.clone();
					date.addDays(i - startDOW);
					if (log.isDebugEnabled()) {
						log.debug("possible new event instance " + date);
					}
					// Candidates come in ascending date order, so the first one past date2 ends
					// the whole expansion.
					if (date.getYYYYMMDD() > date2YYYYMMDD) {
						// date is beyond date2, need to stop.
						return;
					}
					if (log.isDebugEnabled()) {
						log.debug("add new event instance " + date);
					}

					// add date to event list.
					eventInstanceList.add(new EventInstance(date, ev));
					eventCount++; // we've got one!
					if (maxCount != 0 && eventCount >= maxCount) {
						// exit function as soon as max number of events found
						return;
					}
				}
			}
			// Moves from position startDOW to the Sunday of the next active week; later rounds
			// begin at Sunday, which is why startDOW is reset.
			eventDate.addDays(cycleDays - startDOW);
			if (log.isDebugEnabled()) {
				log.debug("move to next event sunday " + eventDate);
			}

			// on the first week, we need to start from startDOW
			// on all other weeks, we always starts from sunday.
			// that's why we change startDOW to 0 for the next round.
			startDOW = 0;
		}
	}

	/**
	 * Expands monthly repeats. Starting from the first cycle month that reaches begin, it examines
	 * every monthCycle-th month until the month start passes end. It adds the day the modifier
	 * code selects when that day is not before the examined date and lies within begin and end. A
	 * gap of 0 or less produces nothing.
	 */
	private void computeEventInstanceListForRepeatMonths(List<EventInstance> eventInstanceList, Event ev, CtuDate begin, CtuDate end, int maxCount) {
		int monthCycle = ev.getRepeatGap();
		if (monthCycle <= 0) {
			return;
		}
		CtuDate eventStartDate = ev.getEventCtuDate();
		
		// For last-day events the start is moved to the last day of its month, then the next month
		// of the cycle is found from there. It calls a mutator on the date returned by
		// getEventCtuDate.
		if (ev.isHappenInLastDayOfTheMonth()) {
			eventStartDate.setToLastDayOfMonthsLater(0);
		}

		CtuDate nextMonthOfEventHappen;

		// CalendarHelper finds the first month of the cycle on or after begin. When the event
		// starts within the window, the start date itself is the first month examined.
		if (eventStartDate.isOlder(begin)) {
			nextMonthOfEventHappen = CalendarHelper.getNextMonthOfMonthlyEvent(eventStartDate, begin, monthCycle);
		} else {
			nextMonthOfEventHappen = eventStartDate;
		}
		int eventCount = 0;
		
		while (nextMonthOfEventHappen.isOlderOrEqual(end)) {
			// >=100 is for week X
			// <32 monthly days data
			// >31 Last Day of the Month if value is 32
			// <1 no monthly days
			int day = Integer.parseInt(ev.getRepeatModifier());
			// The modifier is parsed on each pass; text that is not a number throws
			// NumberFormatException, and a value of 0 or less matches none of the branches, so no
			// instance is added.
			if (day >= 100) {
				// we store week info
				int week = day / 100;
				// For example, 302 splits into week 3 and weekday 2; a bad pair ends the expansion
				// rather than skipping one month.
				int weekday = day % 100;
				if (week < 1 || week > 5 || weekday < 1 || weekday > 7) {
					return;
				}
				int daysInMonth = nextMonthOfEventHappen.getDaysInMonth();
				int firstDOW = CtuDate.getDayOfWeek(nextMonthOfEventHappen.getYear(), nextMonthOfEventHappen.getMonth(), 1);
				// Gives the day number of the first matching weekday, with weekday w standing for
				// day-of-week w - 1 as numbered by getDayOfWeek. If the month starts on
				// day-of-week 3 and w is 2, the result is (2 - 3 + 6) % 7 + 1 = 6.
				int d = ((weekday - firstDOW + 6) % 7) + 1; // 1=first monday
				d += (week - 1) * 7;
				// A fifth week that overflows the month falls back one week to the last matching
				// weekday, for example day 34 becomes 27 in a 31-day month.
				if (d > daysInMonth) {
					d -= 7;
				}
				// found one
				if (d >= nextMonthOfEventHappen.getDay()) {
					// add it to instance list
					CtuDate date = nextMonthOfEventHappen.clone();
					// The examined date may be mid-month in the first pass, so the instance is
					// placed by offset from its current day; the check above keeps it from landing
					// before the start.
					date.addDays(d - nextMonthOfEventHappen.getDay());
					// Occurrences before begin or after end are skipped but do not end the loop,
					// since a later month may still fall in the window.
					if (date.isYoungerOrEqual(begin) && date.isOlderOrEqual(end)) {
						eventInstanceList.add(new EventInstance(date, ev));
						eventCount++;
						if (maxCount != 0 && eventCount > maxCount) {
							return;
						}
					}
				}
			} else if (day >= 32) {
				// last day of month
				CtuDate date = nextMonthOfEventHappen.clone();
				// The last day of the examined month is used for the 32 code, so a shorter month
				// still gets an instance.
				date.setToLastDayOfMonthsLater(0);
				if (date.isYoungerOrEqual(begin) && date.isOlderOrEqual(end)) {
					eventInstanceList.add(new EventInstance(date, ev));
					eventCount++;
					if (maxCount != 0 && eventCount > maxCount) {
						return;
					}
				}
			} else if (day > 0) {
				// day of month
				int eventDay = nextMonthOfEventHappen.getDay();
				int daysInMonth = nextMonthOfEventHappen.getDaysInMonth();
				// A day past the month's end is clamped to its last day, so day 31 falls on the
				// 30th in a 30-day month.
				if (day > daysInMonth) {
					day = daysInMonth;
				}
				// Skips the first month's day when it lies before the event's start day.
				if (day >= eventDay) {
					// add it to instance list
					CtuDate date = nextMonthOfEventHappen.clone();
					date.setDay(day);
					if (date.isYoungerOrEqual(begin) && date.isOlderOrEqual(end)) {
						eventInstanceList.add(new EventInstance(date, ev));
						eventCount++;
						if (maxCount != 0 && eventCount > maxCount) {
							return;
						}
					}
				}
			}
			
			// Later months are examined from their first day, so the day checks above accept any
			// day in them.
			nextMonthOfEventHappen.setToFirstDayOfMonthsLater(monthCycle);
		}
	}

	/**
	 * Builds the next email alarm (type 0) for an event that has one enabled, or returns null. It
	 * expands at most two occurrences from today and tries the first. If all of its lead times are
	 * already past, it tries the second. The chosen time is converted to server time and packed as
	 * YYYYMMDD and HHMM.
	 */
	@Override
	public Alarm computeAlarm(Company company, Event ev) throws ServerException {
		if (!ev.needToAlarm()) {
			return null;
		}
		CtuDate today = companyIF.getToday(company);
		CtuDate endDate = ev.getRepeatCtuEndDate();

		List<EventInstance> list = new LinkedList<EventInstance>();
		// Only two occurrences are needed: if every lead time before the first has passed, the
		// second is the next candidate.
		computeEventInstanceList(list, ev, today, endDate, 2);

		EventInstance evInstance1 = null;
		EventInstance evInstance2 = null;
		int size = list.size();
		if (size == 0) {
			log.debug("computeAlarmInfo finds no future event instances");
			return null;
		}
		evInstance1 = list.get(0);
		if (size >= 2) {
			evInstance2 = list.get(1);
		}
		// Lead times are in minutes in the order the codes are stored; computeAlarmTime takes the
		// first one that is still in the future.
		int[] alarmValues = getAlarmWhenMinutes(ev);

		TimeZone tz = company.getTimeZone();
		Calendar now = Calendar.getInstance(tz);
		// One minute is added so that an alarm due right now is treated as past and is not
		// scheduled for a moment already gone.
		now.add(Calendar.MINUTE, 1); // so that alarm does not happen in the past
		
		Calendar eventTime = Calendar.getInstance(tz);
		CtuDate eventDate = evInstance1.getDate();
		// Calendar months are zero-based, hence the month minus 1; the event's hour and minute
		// come from its packed start time.
		eventTime.set(eventDate.getYear(), eventDate.getMonth() - 1, eventDate.getDay(),
				ev.getStartTimeHour(), ev.getStartTimeMinute());
		Calendar alarmWhen = computeAlarmTime(alarmValues, eventTime, now);
		// When the first occurrence has no usable lead time, the same lead times are tried against
		// the second occurrence.
		if (alarmWhen == null && evInstance2 != null) {
			eventDate = evInstance2.getDate();
			eventTime.set(eventDate.getYear(), eventDate.getMonth() - 1, eventDate.getDay(),
					ev.getStartTimeHour(), ev.getStartTimeMinute());
			alarmWhen = computeAlarmTime(alarmValues, eventTime, now);
		}

		if (log.isDebugEnabled()) {
			if (alarmWhen != null) {
				log.debug("computeAlarmInfo generate alarm " + alarmWhen.getTime());
			} else {
				log.debug("ERROR? : computeAlarmInfo finds no alarm");
			}
		}
		if (alarmWhen == null) {
			return null;
		}

		// convert calendar to date
		alarmWhen.setTimeZone(TimeZone.getDefault());
		// The calendar was switched to the server's default time zone just above, so the packed
		// date and time are server local time, not company local time.
		int alarmYYYYMMDD = CtuDate.getYYYYMMDD(alarmWhen);
		int alarmHHMM = alarmWhen.get(Calendar.HOUR_OF_DAY) * 100 + alarmWhen.get(Calendar.MINUTE);

		// Type 0 matches the email alarm rows created by the create and update methods.
		Alarm alarm = new Alarm(company.getCompanyKey(), 0,
		ev.getEventObjKey(), 0, 0, company.getCompanyId(), company.getDomainId(), alarmYYYYMMDD, alarmHHMM, 0);
		return alarm;
	}

	/**
	 * Same as computeAlarm but gated on the app alarm and using its lead times; the result is an
	 * alarm of type 11.
	 */
	@Override
	public Alarm computeAlarmForApp(Company company, Event ev) throws ServerException {
		if (!ev.needToAlarmApp()) {
			return null;
		}
		CtuDate today = companyIF.getToday(company);
		CtuDate endDate = ev.getRepeatCtuEndDate();

		List<EventInstance> list = new LinkedList<EventInstance>();
		computeEventInstanceList(list, ev, today, endDate, 2);

		EventInstance evInstance1 = null;
		EventInstance evInstance2 = null;
		int size = list.size();
		if (size == 0) {
			log.debug("computeAlarmInfo finds no future event instances");
			return null;
		}
		evInstance1 = list.get(0);
		if (size >= 2) {
			evInstance2 = list.get(1);
		}
		int[] alarmValues = this.getAlarmWhenMinutesApp(ev);

		TimeZone tz = company.getTimeZone();
		Calendar now = Calendar.getInstance(tz);
		now.add(Calendar.MINUTE, 1); // so that alarm does not happen in the past

		Calendar eventTime = Calendar.getInstance(tz);
		CtuDate eventDate = evInstance1.getDate();
		eventTime.set(eventDate.getYear(), eventDate.getMonth() - 1, eventDate.getDay(),
				ev.getStartTimeHour(), ev.getStartTimeMinute());
		Calendar alarmWhen = computeAlarmTime(alarmValues, eventTime, now);
		if (alarmWhen == null && evInstance2 != null) {
			eventDate = evInstance2.getDate();
			eventTime.set(eventDate.getYear(), eventDate.getMonth() - 1, eventDate.getDay(),
					ev.getStartTimeHour(), ev.getStartTimeMinute());
			alarmWhen = computeAlarmTime(alarmValues, eventTime, now);
		}

		if (log.isDebugEnabled()) {
			if (alarmWhen != null) {
				log.debug("computeAlarmInfo generate alarm " + alarmWhen.getTime());
			} else {
				log.debug("ERROR? : computeAlarmInfo finds no alarm");
			}
		}
		if (alarmWhen == null) {
			return null;
		}

		// convert calendar to date
		alarmWhen.setTimeZone(TimeZone.getDefault());
		int alarmYYYYMMDD = CtuDate.getYYYYMMDD(alarmWhen);
		int alarmHHMM = alarmWhen.get(Calendar.HOUR_OF_DAY) * 100 + alarmWhen.get(Calendar.MINUTE);

		// Type 11 matches the app alarm rows created by the create and update methods.
		Alarm alarm = new Alarm(company.getCompanyKey(), 11,
		ev.getEventObjKey(), 0, 0, company.getCompanyId(), company.getDomainId(), alarmYYYYMMDD, alarmHHMM, 0);
		return alarm;
	}

	// Returns the first alarm time, in list order, that is not before now;
	// null if there is none.
	private Calendar computeAlarmTime(int[] alarmValues, Calendar eventTime, Calendar now) {
		if (log.isDebugEnabled()) {
			log.debug("computeAlarmTime: event Time is " + eventTime.getTime());
			log.debug("computeAlarmTime: now is " + now.getTime());
		}
		for (int i = 0; i < alarmValues.length; i++) {
			int minutes = alarmValues[i];
			// A lead time of 0 comes from a code outside 0 to 5 and is skipped rather than firing
			// at the event time.
			if (minutes != 0) {
				Calendar time = (Calendar) eventTime.clone();
				time.add(Calendar.MINUTE, -minutes);
				if (log.isDebugEnabled()) {
					log.debug("computeAlarmTime: compute alarm is " + time.getTime());
				}
				// Lead times are checked in stored order, not sorted, so the first future one wins
				// even if a later entry would be closer to now.
				if (time.getTime().compareTo(now.getTime()) >= 0) {
					log.debug("computeAlarmTime: found good alarm");
					return time;
				}
			}
		}
		log.debug("computeAlarmTime: found no alarm");
		return null;
	}

	/**
	 * Maps each stored code to minutes before the event, for example code 1 gives 60 and code 5
	 * gives 10080. Unknown codes leave 0 at that position.
	 */
	private int[] getAlarmWhenMinutes(Event ev) {
		List alarmWhenList = ev.getEventAlarmWhenList();
		int size = alarmWhenList.size();
		int[] values = new int[size];
		Iterator it = alarmWhenList.iterator();
		int index = 0;
		while (it.hasNext()) {
			int value = (Integer) it.next();
			switch (value) {
				case 0: values[index] = 10; break; // 10 mins
				case 1: values[index] = 60; break; // 1 hour
				case 2: values[index] = 1440; break; // 1 day
				case 3: values[index] = 2880; break; // 2 days
				case 4: values[index] = 4320; break; // 3 days
				case 5: values[index] = 10080; break; // 7 days
			}
			index++;
		}
		return values;
	}

	/**
	 * Same mapping as getAlarmWhenMinutes, applied to the app alarm's list.
	 */
	private int[] getAlarmWhenMinutesApp(Event ev) {
		List alarmWhenList = ev.getEventAlarmAppWhenList();
		int size = alarmWhenList.size();
		int[] values = new int[size];
		Iterator it = alarmWhenList.iterator();
		int index = 0;
		while (it.hasNext()) {
			int value = (Integer) it.next();
			switch (value) {
				case 0: values[index] = 10; break; // 10 mins
				case 1: values[index] = 60; break; // 1 hour
				case 2: values[index] = 1440; break; // 1 day
				case 3: values[index] = 2880; break; // 2 days
				case 4: values[index] = 4320; break; // 3 days
				case 5: values[index] = 10080; break; // 7 days
			}
			index++;
		}
		return values;
	}

	/**
	 * Creates a calendar entry (not an event) from event_desc, the date and the repeat rule. A
	 * one-off entry may span duration_days of up to 30. When it spans more than one day, one
	 * non-repeating row is written per day, each with its own key. The returned key is not used
	 * for any row in that case.
	 */
	@Override
	@Transactional
	public int createTMCalendar(User user, Company company, Project project,
			FormSetting fs) throws ValidationException, ServerException {
		int companyKey = company.getCompanyKey();
		// A null project gives project key 0.
		int projObjKey = project == null ? 0 : project.getProjObjKey();
		ValidationException ve = new ValidationException();
		BasicValidation.validateEmpty(fs, "event_desc", false, ve);
		EventConfiguration conf = new EventConfiguration();

		processEventDate(conf, fs, ve);
		processEventRepeatInfo(conf, fs, ve);
		boolean setContinuedDays = false;
		List<String> dayList = new LinkedList<String>();
		// -1 when absent; only one-off entries read it, and repeating entries ignore it.
		int continuedDays = fs.getInt("duration_days", -1);
		if (conf.repeatType == 0) {
			BasicValidation.validatePositiveInteger(fs, "duration_days",
					true, ve, false, "msg.validation.no_value",
					"msg.validation.non_negative_int", "msg.validation.non_negative_int");
			// More than 30 days adds a message; with no messages, a value of 2 or more expands
			// into separate days.
			if (continuedDays > 30) {
				ve.addMessage("duration_days", "msg.validation.exceed_holiday_duration_max");
				fs.markLabel("duration_days");
			}
			if (!ve.hasMessage()) {
				// Re-parses event_date and adds one day at a time, so 3 days starting on a month's
				// last day continue into the next month.
				if (continuedDays > 1) {
					CtuDate cdate = new CtuDate(fs.getValue("event_date"));
					dayList.add("" + cdate.getYYYYMMDD());
					for (int i=1; i<continuedDays; i++) {
						cdate.addDays(1);
						dayList.add("" + cdate.getYYYYMMDD());
					}
					setContinuedDays = true;
				}
			}
		}

		if (ve.hasMessage()) {
			throw ve;
		}
		// The key is generated before the branch, so it is spent even when the per-day rows take
		// their own keys.
		int calObjKey = genKey.genKey("obj_key");
		if (setContinuedDays) {
			for (Iterator it = dayList.iterator(); it.hasNext(); ) {
				final int eventDate = Integer.parseInt((String) it.next());
				TMCalendarDao.createTMCalendar(genKey.genKey("obj_key"), companyKey, projObjKey,
						fs.getValue("event_desc"), user.getUserKey(), eventDate,
						0, 0, eventDate, "");
			}
			// calObjKey is not an authentic obj key
		} else {
			// A single row keeps the repeat settings read from the form.
			TMCalendarDao.createTMCalendar(calObjKey, companyKey, projObjKey,
					fs.getValue("event_desc"), user.getUserKey(), conf.eventDate,
					conf.repeatType, conf.repeatGap,
					conf.repeatEndDate, conf.repeatModifier);
		}
		return calObjKey;
	}

	/**
	 * Rewrites only the summary, date, start time, duration and repeat end date, copying every
	 * other field from oldEvent. It then recreates the alarm rows from oldEvent's alarm flags and
	 * clears the company#0 cache entry. No alarm is scheduled or removed here, and the parent's
	 * own cache entry is not cleared.
	 */
	@Override
	@Transactional
	public void updateEventSummaryAndTime(Company company, User user, Event oldEvent, String newSummary,
																			int newEventDate, int newStartTime, int newDuration, int newRepeatEndDate) {
		EventDao.updateEvent(oldEvent.getEventObjKey(), company.getCompanyKey(), oldEvent.getProjObjKey(),
												 oldEvent.getParentObjKey(), newSummary, oldEvent.getEventDesc(), 
												 oldEvent.getCreatedBy(), newEventDate, newStartTime, newDuration,
												 oldEvent.getRepeatType(), oldEvent.getRepeatGap(), newRepeatEndDate,
												 oldEvent.getRepeatModifier(), oldEvent.getEventAlarmFlag(), 
												 oldEvent.getEventAlarmWhen(), oldEvent.getEventAlarmTo(), 
												 oldEvent.getEventAlarmEmailList(), oldEvent.getEventAlarmFlagApp(), 
												 oldEvent.getEventAlarmWhenApp(), oldEvent.getEventAlarmToApp(), 
												 oldEvent.getPushNotificationToKeys(), oldEvent.getPushNotificationToNames());
		// Rows are deleted and recreated so they match the flags stored on oldEvent.
		AlarmDao.deleteAlarm(0, oldEvent.getEventObjKey());
		AlarmDao.deleteAlarm(11, oldEvent.getEventObjKey());
		if (oldEvent.needToAlarm()) {
			AlarmDao.createAlarm(0, oldEvent.getEventObjKey(), 0, 0, company.getCompanyKey());
		}
		if (oldEvent.needToAlarmApp()) {
			AlarmDao.createAlarm(11, oldEvent.getEventObjKey(), 0, 0, company.getCompanyKey());
		}
		this.removeCachedEventInstanceList(company.getCompanyKey(), 0);
	}

	/**
	 * Applies the meeting form's email alarm settings to the event behind a meeting instance. It
	 * merges the email lists, blanks everything when the flag is N, writes through
	 * updateEventAlarm and then schedules or removes the type 0 alarm.
	 */
	@Override
	@Transactional
	public void updateEventAlarmByMeetingInstance(User user, Company company, FormSetting fs, MeetingInstance mi) throws ServerException{
		String eventAlarmFlag = fs.getValue("meeting_alarm_flag", "N").trim();
		String eventAlarmWhen = fs.getValue("meeting_alarm_when").trim();
		String eventAlarmTo = fs.getValue("meeting_alarm_to").trim();
		String eventAlarmEmailList = fs.getValue("meeting_alarm_email_list").trim();
		String eventExtraEmailList = fs.getValue("hidden_extra_email_list").trim();
		// The visible and hidden lists are merged the same way as in the event forms before being
		// stored.
		String allEmailList = notifierIF.expandEmailTo(eventAlarmEmailList, eventExtraEmailList, company, user, 1);
		int eventObjKey = mi.getMeetingInstanceBase().getEventObjKey();

		// A flag of N clears the timing, roles and addresses, so no stale settings remain on a
		// disabled alarm.
		if (eventAlarmFlag.equals("N")) {
			eventAlarmWhen = ""; eventAlarmTo = ""; allEmailList = "";
		}

		// The event is loaded by the key stored on the meeting instance, so the instance must
		// already be linked to an event.
		Event oldEvent = getEvent(company, eventObjKey);
		this.updateEventAlarm(company, oldEvent, eventAlarmFlag, eventAlarmWhen, eventAlarmTo, allEmailList);
		if (eventAlarmFlag.equals("Y")) {
			notifierIF.addAlarm(company, 0, eventObjKey, 0);
		} else {
			notifierIF.removeAlarm(0, eventObjKey, 0);
			}
	}

	/**
	 * Writes new email alarm settings onto an event, keeping its schedule and text. The app alarm
	 * fields are stored as off and empty. Only the type 0 alarm row is deleted and recreated, and
	 * only the company#0 cache entry is cleared.
	 */
	@Override
	@Transactional
	public void updateEventAlarm(Company company, Event oldEvent, String eventAlarmFlag,
																					 String eventAlarmWhen, String eventAlarmTo, String eventAlarmEmailList) {
		int eventObjKey = oldEvent.getEventObjKey();
		// Every field except the email alarm ones is copied from oldEvent; the last five arguments
		// set the app alarm off.
		EventDao.updateEvent(eventObjKey, company.getCompanyKey(), oldEvent.getProjObjKey(),
						oldEvent.getParentObjKey(), oldEvent.getEventSummary(), oldEvent.getEventDesc(),
						oldEvent.getCreatedBy(), oldEvent.getEventDate(), oldEvent.getStartTime(), oldEvent.getDuration(),
						oldEvent.getRepeatType(), oldEvent.getRepeatGap(), oldEvent.getRepeatEndDate(),
						oldEvent.getRepeatModifier(), eventAlarmFlag, eventAlarmWhen, 
						eventAlarmTo, eventAlarmEmailList, "N", "", "", "", "");

		AlarmDao.deleteAlarm(0, eventObjKey);
		if (eventAlarmFlag.equals("Y")) {
			AlarmDao.createAlarm(0, eventObjKey, 0, 0, company.getCompanyKey());
		}
		this.removeCachedEventInstanceList(company.getCompanyKey(), 0);
	}

	
	
	// util
	
	private void createEventForIssue(Company company, Issue issue,
			boolean isOwnerActivated, boolean isPlanFinishActivated, boolean isProjIssue)
	{
		// an event is only created when owner and plan finish are both activated and set
		if (isOwnerActivated && issue.getOwnerKey() != 0
				&& isPlanFinishActivated && issue.getPlanFinish() != null) {
			// Calendar.getInstance uses the JVM default time zone, so the event's date and time
			// are the plan finish time as seen in server local time.
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(issue.getPlanFinish().getTime());

			// yyyyMMdd and HHmm from planFinish
			int eventDate = cal.get(Calendar.YEAR) * 10000
					+ (cal.get(Calendar.MONTH) + 1) * 100
					+ cal.get(Calendar.DATE);

			// Packed as HHMM, so 17:45 gives 1745.
			int startTime = cal.get(Calendar.HOUR_OF_DAY) * 100
					+ cal.get(Calendar.MINUTE);

			int eventObjKey = genKey.genKey("obj_key");
			
			// The event is type "I" with the issue as parent and the issue owner as creator. The
			// project key is the root key only for project issues whose root key is above 100,
			// otherwise 0. It has no repeat and no alarms, and a duration of 5 in the same
			// encoding processEventDuration writes.
			EventDao.createEvent(eventObjKey, company.getCompanyKey(),
					(isProjIssue && issue.getRootObjKey() > 100) ? issue.getRootObjKey() : 0,
					issue.getIssueObjKey(), issue.getOwnerKey(), issue.getSummary(), "", "I", eventDate,
					startTime, 5, 0, 0, eventDate, "",
					"N", "", "", "", "N","", "", "","");
			//add to search index
			CtuDate today = new CtuDate();
		    today.setToToday();
			Event event = getEvent(company, eventObjKey);
			searchIF.createSearchIndex(company, 10, event,
					today.getYYYYMMDD(), today.getYYYYMMDD());
		} 
	}
	
	/**
	 * Brings an issue's event in line with the issue after a change. With no event yet it
	 * delegates to createEventForIssue; if the owner or plan finish was cleared it deletes the
	 * event and its index entry. Otherwise it rewrites the event when the summary, plan finish (to
	 * the minute), owner or root key differ, or when no old copy is given.
	 */
	private void syncEventForIssue(Company company, Issue oldIssue, Issue newIssue,
								   boolean isOwnerActivated, boolean isPlanFinishActivated, boolean isProjIssue) {
		Event existingEvent;
		try {
			// The DAO signals a missing event by throwing EmptyResultDataAccessException, which is
			// how the create path is chosen.
			existingEvent = EventDao.loadEventForIssue(newIssue.getIssueObjKey());
		} catch (EmptyResultDataAccessException e) {
			// No event exists yet, create one
			this.createEventForIssue(company, newIssue, isOwnerActivated, isPlanFinishActivated, isProjIssue);
			return;
		}
		// Event exists
		if (newIssue.getOwnerKey() == 0 || newIssue.getPlanFinish() == null) {
			// owner or planFinish removed — delete the event and index
			EventDao.deleteEvent(existingEvent.getEventObjKey(), company.getCompanyKey());
			searchIF.deleteSearchIndex(company, existingEvent.getEventObjKey(), 10);
			return;
		}
		// Compare fields to avoid unnecessary updates
		LocalDateTime oldPlanFinish = null;
		// With no old issue or no old plan finish, oldPlanFinish stays null and the plan finish
		// counts as changed.
		if (oldIssue != null && oldIssue.getPlanFinish() != null) {
			oldPlanFinish = oldIssue.getPlanFinish().toLocalDateTime();
		}
		boolean summaryChanged = oldIssue == null || !Objects.equals(oldIssue.getSummary(), newIssue.getSummary());
		// Both times are truncated to minutes because the event stores only hours and minutes; a
		// change in seconds alone does not trigger a rewrite.
		boolean planFinishChanged = oldPlanFinish == null
				|| !oldPlanFinish.truncatedTo(ChronoUnit.MINUTES)
				.isEqual(newIssue.getPlanFinish().toLocalDateTime().truncatedTo(ChronoUnit.MINUTES));
		boolean ownerChanged = oldIssue == null || oldIssue.getOwnerKey() != newIssue.getOwnerKey();
		boolean rootObjKeyChanged = oldIssue == null || oldIssue.getRootObjKey() != newIssue.getRootObjKey();
		if (summaryChanged || planFinishChanged || ownerChanged || rootObjKeyChanged) {
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(newIssue.getPlanFinish().getTime());
			int eventDate = cal.get(Calendar.YEAR) * 10000
					+ (cal.get(Calendar.MONTH) + 1) * 100
					+ cal.get(Calendar.DATE);
			int startTime = cal.get(Calendar.HOUR_OF_DAY) * 100
					+ cal.get(Calendar.MINUTE);
			// Prefers the issue owner; the existing creator is kept otherwise.
			int newCreatedBy = (newIssue.getOwnerKey() > 0)
					? newIssue.getOwnerKey()
					: existingEvent.getCreatedBy();
			// The description is reset to empty and the end date set to the new event date, while
			// repeat and alarm settings are carried over from the existing event.
			EventDao.updateEvent(existingEvent.getEventObjKey(), company.getCompanyKey(),
					(isProjIssue && newIssue.getRootObjKey() > 100) ? newIssue.getRootObjKey() : 0,
					newIssue.getIssueObjKey(), newIssue.getSummary(), "",
					newCreatedBy, eventDate, startTime, 5,
					existingEvent.getRepeatType(), existingEvent.getRepeatGap(), eventDate,
					existingEvent.getRepeatModifier(), existingEvent.getEventAlarmFlag(),
					existingEvent.getEventAlarmWhen(), existingEvent.getEventAlarmTo(),
					existingEvent.getEventAlarmEmailList(), existingEvent.getEventAlarmFlagApp(),
					existingEvent.getEventAlarmWhenApp(), existingEvent.getEventAlarmToApp(),
					existingEvent.getPushNotificationToKeys(), existingEvent.getPushNotificationToNames());
			CtuDate today = new CtuDate();
			today.setToToday();
			Event updatedEvent = getEvent(company, existingEvent.getEventObjKey());
			searchIF.createSearchIndex(company, 10, updatedEvent,
					today.getYYYYMMDD(), today.getYYYYMMDD());
		}
	}

	/**
	 * Defers issue event work until the current transaction commits, then runs it on a new
	 * single-thread executor. Spring's registerSynchronization throws IllegalStateException when
	 * no transaction synchronization is active, so this must be called inside a transaction. With
	 * oldIssues null every new key goes through the create path; otherwise each old issue is
	 * synced with its fresh copy.
	 */
	@Override
	public void scheduleIssueEventSync(Company company, User user, List<Issue> oldIssues, Set<Integer> newIssueKeys, boolean isProjIssue) {
		// Null or empty keys mean there is nothing to do, and no synchronization is registered.
		if (newIssueKeys == null || newIssueKeys.isEmpty()) return;
		TransactionSynchronizationManager.registerSynchronization(
			new TransactionSynchronization() {
				@Override
				public void afterCommit() {
					// The task runs on another thread, outside the committed transaction; each DAO
					// call there runs without this method's transaction.
					ExecutorService executor = Executors.newSingleThreadExecutor();
					executor.submit(() -> {
						// Re-fetch the issues after commit
						final Map<Integer, Issue> freshMap = marsIF
								.findIssuesByIssueObjKeys(company.getCompanyKey(), newIssueKeys)
								.stream()
								.collect(Collectors.toMap(Issue::getIssueObjKey, i -> i));
						// The issues are reloaded because only after commit are their new values
						// readable; issues not found are skipped below.
						if (freshMap.isEmpty()) return;
						// Field activation is read once, using the issue type of one issue from
						// the map, and applied to every issue in the batch.
						final List<MarsBiaDef> biaOrder = marsBiaDefDaoIF.loadDefaultMarsBiaDefs(
								company.getCompanyKey(),
								freshMap.values().iterator().next().getIssueTypeKey(),
								1);
						// The two flags test whether definitions with reference numbers 6003 and
						// 6011 are present in the loaded list; they gate createEventForIssue.
						final boolean isOwnerActivated = biaOrder.stream()
								.anyMatch(m -> m.getBiaRefNo() == 6003);
						final boolean isPlanFinishActivated = biaOrder.stream()
								.anyMatch(m -> m.getBiaRefNo() == 6011);
						// A failure on one issue is logged with its key and the loop moves on, so
						// one bad issue does not stop the rest.
						if (oldIssues == null) {
							for (Integer key : newIssueKeys) {
								final Issue fresh = freshMap.get(key);
								if (fresh == null) continue;
								try {
									createEventForIssue(company, fresh, isOwnerActivated, isPlanFinishActivated, isProjIssue);
								} catch (Exception e) {
									log.error("createEventForIssue failed for issueObjKey={}", key, e);
								}
							}
						} else {
							// Keys in newIssueKeys that have no old copy are not visited on this
							// path.
							for (Issue oldIssue : oldIssues) {
								final Issue fresh = freshMap.get(oldIssue.getIssueObjKey());
								if (fresh == null) continue;
								try {
									syncEventForIssue(company, oldIssue, fresh, isOwnerActivated, isPlanFinishActivated, isProjIssue);
								} catch (Exception e) {
									log.error("syncEventForIssue failed for issueObjKey={}", oldIssue.getIssueObjKey(), e);
								}
							}
						}
					});
					// shutdown lets the submitted task finish and then ends the executor's thread,
					// so a thread is not left running after each commit.
					executor.shutdown();
				}
			}
		);
	}
	/**
	 * Decides whether the user may open the issue behind an issue event. Non-issue events are
	 * refused and super users are allowed. For a meeting to-do issue access follows the meeting's
	 * view rule, and otherwise the issue must pass the project filter.
	 */
	@Override
	public boolean canOpenIssueDetail(Company company, User user, Event event) throws ServerException {
		if (!event.isIssue()) return false;
		if (user.isSuperUser()) return true;
		// The event's parent key is the issue key, as set when issue events are created.
		Issue issue = marsIF.getIssue(event.getParentObjKey());
		if (issue.isMeetingToDoIssue()) {
			MeetingInstanceV2 meeting = meetingDaoIF.loadMeetingInstance(
					company.getCompanyKey(), issue.getMeetingInstanceKey());
			return meeting != null && meeting.canView(user);
		} else {
			// The filter returns the visible subset of the one-issue list, so a non-empty result
			// means access is allowed.
			List<Issue> allowed = marsIF.filterIssueByProject(company, user, Collections.singletonList(issue));
			return allowed != null && !allowed.isEmpty();
		}
	}
	
}
