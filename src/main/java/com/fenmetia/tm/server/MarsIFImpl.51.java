/*
 * Applies form edits to a meeting series or to one meeting occurrence and keeps the linked
 * calendar events, alarms, search indexes and a JSON result map in step with the stored data.
 * updateMeetingInfo picks one of two paths: when the repeat setting changes, every occurrence
 * dated after the company's today is deleted and rebuilt from the newly matched dates; otherwise
 * the meeting row and its later occurrences are updated in place. Each form field falls back to
 * the value already stored, so a partial form leaves the other fields unchanged.
 * updateMeetingInstanceInfo does the same for one occurrence and its event. Any failure inside
 * these methods is rethrown, so the surrounding transaction sees it.
 */
package com.fenmetia.tm.server;
import com.fenmetia.framework.common.Literal;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.TimestampedObjectCacheManager;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Event;
import com.fenmetia.tm.data.EventInstance;
import com.fenmetia.tm.data.MarsModule;
import com.fenmetia.tm.data.Meeting;
import com.fenmetia.tm.data.MeetingBase;
import com.fenmetia.tm.data.MeetingInstance;
import com.fenmetia.tm.data.MeetingInstanceBase;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.MarsDaoIF;
import com.fenmetia.tm.db.GenKey;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class MarsIFImpl extends TimestampedObjectCacheManager<Integer, MarsModule> implements MarsIF {
	@Autowired
	private UserIF userIF;
	@Autowired
	NotifierIF notifierIF;
	@Autowired
	private EventIF eventIF;

	@Autowired
	private CompanyIF companyIF;

	@Autowired
	private MarsDaoIF MarsDao;

	@Autowired
	private GenKey genKey;

	static final Logger LOGGER = LoggerFactory.getLogger(MarsIFImpl.class);

	/**
	 * Updates a whole meeting, rebuilds the search index for all of its instances, then fills
	 * reMap with display strings read back from storage. A failed reMap.put reaches the outer
	 * catch and is rethrown, so the whole update fails with it.
	 */
	@Transactional
	public Meeting updateMeetingInfo(FormSetting fs, Company company, User user,
			MeetingBase oldMeetingBase, EventIFImpl.EventConfiguration timeConf, JSONObject reMap) {
		try {
			// check if the meeting repeat setting is changed
			boolean isRepeatSettingChanged = isMeetingRepeatSettingChanged(oldMeetingBase, timeConf);

			// if changed, replace the future meeting instances and events by the new repeat setting.
			if (isRepeatSettingChanged) {
				// check if the meeting date is valid
				List<EventInstance> matchedDateList = getDateList(timeConf);
				// Rejecting an empty match here, before anything is deleted, stops a repeat change
				// from wiping future occurrences without creating any replacements.
				if (matchedDateList == null || matchedDateList.size() == 0) {
					ValidationException ve = new ValidationException();
					ve.addMessage("msg.validation.no_match_date");
					throw ve;
				}

				// delete the future instances and create new ones by the new repeat setting
				updateMeetingInfoChangeRepeat(fs, company, user, oldMeetingBase, timeConf,
						matchedDateList);
			}
			else {
				// if not changed, just update this meeting and its corresponding meeting instances and events.
				updateMeetingInfoNoChangeRepeatSetting(fs, company, user, oldMeetingBase, timeConf);
			}

			// re-index the meeting and lucene meeting instances.
			List<MeetingInstanceBase> instances = getMeetingInstanceBasesByMeeting(company,
					oldMeetingBase.getMeetingObjKey());
			// Indexes are rebuilt for every instance returned for the meeting, past ones included,
			// not only those that were rewritten.
			for (MeetingInstanceBase instance : instances) {
				createMeetingInstanceLuceneIndexes(company, instance);
			}
			// The meeting is read again so that reMap and the change log show the stored values
			// rather than the raw form input.
			Meeting newMeeting = getMeeting(oldMeetingBase.getMeetingObjKey(), company);
			MeetingBase newBase = newMeeting.getMeetingBase();
			reMap.put("summary", newBase.getSummary());
			reMap.put("time", makeMeetingDateTime(user.getResourceBundle(), newBase));
			reMap.put("meetingRoom", makeMeetingRoomString(newBase.getMeetingRoomKey(),
					newBase.getMeetingRoom(), newBase.getOtherLocation()));
			reMap.put("classification", newBase.getClassification());
			reMap.put("manager", userIF.getUserDisplayName(newBase.getManagerName(), newBase.getManagerID()));
			reMap.put("host", userIF.getUserDisplayName(newBase.getHostName(), newBase.getHostID()));
			reMap.put("contact", userIF.getUserDisplayName(newBase.getContactName(), newBase.getContactID()));
			reMap.put("recorder",
					userIF.getUserDisplayName(newBase.getRecorderName(), newBase.getRecorderID()));
			reMap.put("agenda", newBase.getAgenda());
			makeMarsMeetingModLogs(company, user, oldMeetingBase, newMeeting.getMeetingBase());
			return newMeeting;
		}
		catch (Throwable thrown) {
			// checked exceptions are passed on undeclared
			throw rethrow$(thrown);
		}
	}

	/**
	 * In-place update used when the repeat setting is the same; occurrence rows keep their
	 * identities and only their data and the meeting row change.
	 */
	@Transactional
	protected void updateMeetingInfoNoChangeRepeatSetting(FormSetting fs, Company company,
			User user, MeetingBase oldMeetingBase, EventIFImpl.EventConfiguration timeConf) {
		try {
			// Dates are compared as YYYYMMDD integers, whose numeric order is the calendar order,
			// so ">" means strictly later than today.
			int today = companyIF.getToday(company).getYYYYMMDD();

			int meetingObjKey = oldMeetingBase.getMeetingObjKey();
			String summary = fs.getValue("summary", oldMeetingBase.getSummary());
			int classificationKey = fs.getInt("classification_key", oldMeetingBase
					.getClassificationKey());
			int meetingRoomKey = fs.getInt("meeting_room_key", oldMeetingBase.getMeetingRoomKey());
			String otherLocation = fs.getValue("other_location", oldMeetingBase.getOtherLocation());
			int hostKey = fs.getInt("host", oldMeetingBase.getHost());
			int managerKey = fs.getInt("manager", oldMeetingBase.getManager());
			int contactKey = fs.getInt("contact", oldMeetingBase.getContact());
			int recorderKey = fs.getInt("recorder", oldMeetingBase.getRecorder());
			String agenda = fs.getValue("agenda", oldMeetingBase.getAgenda());
			String note = fs.getValue("note", oldMeetingBase.getNote());

			Event singleEvent = null; // only for non-repeat meeting
			// meeting is single meeting and
			// the date or start time or duration has been changed
			boolean isSingleMeetingAndChangeTime = oldMeetingBase.getRepeatType() == 0
					&& (oldMeetingBase.getMeetingDate() != timeConf.eventDate
							|| oldMeetingBase.getStartTime() != timeConf.startTime || oldMeetingBase
							.getDuration() != timeConf.duration);
			if (isSingleMeetingAndChangeTime) {
				// the event of an instance which is not finished yet is the target object.
				List<MeetingInstanceBase> instances = getMeetingInstanceBasesByMeeting(company,
						meetingObjKey);
				// The loop does not stop early, so the last instance in list order that is dated
				// after today is the one kept; an instance dated today counts as not yet future.
				for (MeetingInstanceBase instance : instances) {
					if (instance.getMeetingDate() > today) {
						singleEvent = eventIF.getEvent(company, instance.getEventObjKey());
					}
				}
				// Fallback to the last instance in the list when no instance is dated after today.
				if (singleEvent == null) {
					// those code go into here, represent all instances have been finished.
					singleEvent = eventIF.getEvent(company, instances.get(instances.size() - 1)
							.getEventObjKey());
				}
			}

			// The meeting row takes the new time settings even on this path, since only the repeat
			// setting is known to be unchanged.
			MarsDao.updateMeeting(meetingObjKey, summary, classificationKey, meetingRoomKey,
					otherLocation, hostKey, managerKey, contactKey, recorderKey, timeConf.eventDate,
					timeConf.startTime, timeConf.duration, timeConf.repeatType, timeConf.repeatGap,
					timeConf.repeatEndDate, timeConf.repeatModifier, agenda, note);

			// Both bulk updates get today as their cutoff, the same value the repeat-change path
			// uses for its deletions.
			MarsDao.updateMeetingInstancesByMeeting(meetingObjKey, today);
			MarsDao.updateEventsSummaryByMeeting(meetingObjKey, today);

			// if the date or start time or duration has been changed, update both the associating
			// event.
			if (isSingleMeetingAndChangeTime) {
				// singleEvent was read before the DAO writes, and the same object is passed here
				// and then asked about its alarm below.
				eventIF.updateEventSummaryAndTime(company, user, singleEvent, summary,
						timeConf.eventDate, timeConf.startTime, timeConf.duration,
						timeConf.repeatEndDate);
			}

			if (isSingleMeetingAndChangeTime) {
				// The alarm is added or removed according to the event after its time change, so
				// an event moved into the past or out of alarm range loses its alarm.
				if (singleEvent.needToAlarm()) {
					notifierIF.addAlarm(company, 0, singleEvent.getEventObjKey(), 0);
				}
				else {
					notifierIF.removeAlarm(0, singleEvent.getEventObjKey(), 0);
				}
			}
		}
		catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}

	/**
	 * Replaces the occurrences dated after today with new ones built from matchList; past
	 * occurrences and today's are left untouched.
	 */
	@Transactional
	protected void updateMeetingInfoChangeRepeat(FormSetting fs, Company company, User user,
			MeetingBase oldMeetingBase, EventIFImpl.EventConfiguration timeConf, List<EventInstance> matchList) {
		try {
			int today = companyIF.getToday(company).getYYYYMMDD();

			int meetingObjKey = oldMeetingBase.getMeetingObjKey();
			String summary = fs.getValue("summary", oldMeetingBase.getSummary());
			int classificationKey = fs.getInt("classification_key", oldMeetingBase
					.getClassificationKey());
			int meetingRoomKey = fs.getInt("meeting_room_key", oldMeetingBase.getMeetingRoomKey());
			String otherLocation = fs.getValue("other_location", oldMeetingBase.getOtherLocation());
			int hostKey = fs.getInt("host", oldMeetingBase.getHost());
			int managerKey = fs.getInt("manager", oldMeetingBase.getManager());
			int contactKey = fs.getInt("contact", oldMeetingBase.getContact());
			int recorderKey = fs.getInt("recorder", oldMeetingBase.getRecorder());
			String agenda = fs.getValue("agenda", oldMeetingBase.getAgenda());
			String note = fs.getValue("note", oldMeetingBase.getNote());
			int projKey = oldMeetingBase.getProjObjKey();

			// calc the new eventObjkeys for set alarms after update.
			List<Integer> newEventObjKeys = new ArrayList<Integer>();

			// Step:1, deletes all the meeting instances whose event date is after today.
			StringBuilder where = new StringBuilder();
			where.append(" AND m.meeting_obj_key = ").append(meetingObjKey).append(" \n ");
			where.append(" AND m.event_obj_key IN ( \n ");
			where.append(String.format(" SELECT event_obj_key FROM event WHERE event_date > %d \n",
					today));
			where.append(" )");
			// These instances are collected before deleteEventsByMeeting runs, because the
			// subquery selects them through the event table; once the events are deleted it would
			// return nothing.
			List<MeetingInstanceBase> meetingInstances = MarsDao.findMeetingInstances(company
					.getCompanyKey(), new Literal(where.toString()));

			// Alarms, events and instances are all deleted with the same today cutoff, and each
			// deleted instance's alarm is also removed from the notifier.
			MarsDao.deleteAlarmsByMeeting(meetingObjKey, today);
			MarsDao.deleteEventsByMeeting(meetingObjKey, today);
			for (MeetingInstanceBase meetingInstanceBase : meetingInstances) {
				MarsDao.deleteMeetingInstances(meetingInstanceBase.getInstanceID());
				notifierIF.removeAlarm(0, meetingInstanceBase.getEventObjKey(), 0);
			}

			// Step:2, updates the meeting record
			MarsDao.updateMeeting(meetingObjKey, summary, classificationKey, meetingRoomKey,
					otherLocation, hostKey, managerKey, contactKey, recorderKey, timeConf.eventDate,
					timeConf.startTime, timeConf.duration, timeConf.repeatType, timeConf.repeatGap,
					timeConf.repeatEndDate, timeConf.repeatModifier, agenda, note);

			// Step:3, creates new meeting instances for this meeting. Those meeting instances is
			// generated
			// in the period conforming to the new repeat settings.
			for (EventInstance temp : matchList) {
				int date = temp.getDate().getYYYYMMDD();
				// Only dates strictly after today get new instances, which matches the deletion
				// cutoff, so today's surviving instance is never duplicated.
				if (date > today) {
					// get new meeting instance
					int eventObjKey = genKey.genKey("obj_key");
					// The event key and the instance ID come from two separate key sources and are
					// then linked through createEventForMeetingInstance and createMeetingInstance.
					int instanceID = genMarsKey();

					// create corresponds event.
					eventIF.createEventForMeetingInstance(user, company, oldMeetingBase, eventObjKey,
							instanceID, date, timeConf.startTime, timeConf.duration, summary, agenda);

					// create new instance
					MarsDao.createMeetingInstance(company.getCompanyKey(), meetingObjKey, instanceID,
							eventObjKey, classificationKey, meetingRoomKey, otherLocation, hostKey,
							managerKey, contactKey, recorderKey, agenda, note, projKey);
					// Kept so that Step 5 can add alarms only for the instances created here.
					newEventObjKeys.add(eventObjKey);
				}
			}

			// Step:4, clear the cached event list
			eventIF.removeCachedEventInstanceList(company.getCompanyKey(), 0);

			// Step:5, adds alarm for new meeting instances
			if (oldMeetingBase.getMeetingAlarmFlag().equals("Y")) {
				// Each alarm failure is logged and skipped, so one failing alarm neither stops the
				// rest nor rolls back the rebuilt instances.
				for (int eventObjKey : newEventObjKeys) {
					try {
						notifierIF.addAlarm(company, 0, eventObjKey, 0);
					}
					catch (ServerException se) {
						// alarm failed case
						LOGGER.warn("add alarm failed", se);
					}
				}
			}
		}
		catch (Throwable thrown) {
			throw rethrow$(thrown);
		}

	}

	/**
	 * Updates one occurrence and its event, re-indexes it and fills reMap with display values; the
	 * parent meeting row is not touched.
	 */
	@Transactional
	public MeetingInstance updateMeetingInstanceInfo(FormSetting fs, Company company, User user,
			MeetingInstanceBase oldMeetingInstanceBase, EventIFImpl.EventConfiguration timeConf,
			JSONObject reMap) {
		try {
			// The event is loaded first because its object is both changed by
			// updateEventSummaryAndTime and checked afterwards for whether it needs an alarm.
			Event event = eventIF.getEvent(company, oldMeetingInstanceBase.getEventObjKey());

			String summary = fs.getValue("summary", oldMeetingInstanceBase.getSummary());
			int classificationKey = fs.getInt("classification_key", oldMeetingInstanceBase
					.getClassificationKey());
			int meetingRoomKey = fs.getInt("meeting_room_key", oldMeetingInstanceBase
					.getMeetingRoomKey());
			String otherLocation = fs.getValue("other_location", oldMeetingInstanceBase
					.getOtherLocation());
			int hostKey = fs.getInt("host", oldMeetingInstanceBase.getHost());
			int managerKey = fs.getInt("manager", oldMeetingInstanceBase.getManager());
			int contactKey = fs.getInt("contact", oldMeetingInstanceBase.getContact());
			int recorderKey = fs.getInt("recorder", oldMeetingInstanceBase.getRecorder());
			String agenda = fs.getValue("agenda", oldMeetingInstanceBase.getAgenda());
			String note = fs.getValue("note", oldMeetingInstanceBase.getNote());

			eventIF.updateEventSummaryAndTime(company, user, event, summary, timeConf.eventDate,
					timeConf.startTime, timeConf.duration, timeConf.repeatEndDate);

			// The formal and draft MM object keys are passed on from the old base unchanged, since
			// the form cannot edit them.
			MarsDao.updateMeetingInstance(oldMeetingInstanceBase.getMeetingObjKey(),
					oldMeetingInstanceBase.getInstanceID(), classificationKey, meetingRoomKey,
					otherLocation, hostKey, managerKey, contactKey, recorderKey, agenda, note,
					oldMeetingInstanceBase.getFormalMMObjKey(), oldMeetingInstanceBase
							.getDraftMMObjKey());

			// if alarm can't be set, can throw exception to rollback this transaction.
			if (event.needToAlarm()) {
				notifierIF.addAlarm(company, 0, event.getEventObjKey(), 0);
			}
			else {
				notifierIF.removeAlarm(0, event.getEventObjKey(), 0);
			}

			// request again and re-index
			MeetingInstance returnMeetingInstance = getMeetingInstance(oldMeetingInstanceBase
					.getInstanceID(), company);
			MeetingInstanceBase newInstanceBase = returnMeetingInstance.getMeetingInstanceBase();
			createMeetingInstanceLuceneIndexes(company, newInstanceBase);
			// Unlike updateMeetingInfo, a JSON error here is only logged, so the update still
			// commits and the occurrence is returned with a partly filled reMap.
			try {
				reMap.put("summary", newInstanceBase.getSummary());
				reMap.put("time", makeMeetingInstanceDateTime(newInstanceBase, user.getResourceBundle()));
				reMap.put("meetingRoom", makeMeetingRoomString(newInstanceBase.getMeetingRoomKey(),
						newInstanceBase.getMeetingRoom(), newInstanceBase.getOtherLocation()));
				reMap.put("classification", newInstanceBase.getClassification());
				reMap.put("manager", userIF.getUserDisplayName(newInstanceBase.getManagerName(),
						newInstanceBase.getManagerID()));
				reMap.put("host", userIF.getUserDisplayName(newInstanceBase.getHostName(),
						newInstanceBase.getHostID()));
				reMap.put("contact", userIF.getUserDisplayName(newInstanceBase.getContactName(),
						newInstanceBase.getContactID()));
				reMap.put("recorder", userIF.getUserDisplayName(newInstanceBase.getRecorderName(),
						newInstanceBase.getRecorderID()));
				reMap.put("agenda", newInstanceBase.getAgenda());
			}
			catch (JSONException e) {
				LOGGER.warn("updateMeetingInstanceInfo failed!", e);
			}
			// The change log compares the base passed in before the update with the one read back
			// afterwards.
			makeMarsMeetingInstanceModLogs(company, user, oldMeetingInstanceBase, returnMeetingInstance
					.getMeetingInstanceBase());
			return returnMeetingInstance;
		}
		catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}

}
