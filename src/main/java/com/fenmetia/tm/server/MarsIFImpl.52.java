/*
 * Updates meetings and single meeting instances from user edits, and records each change in a
 * modification log. Each public operation has two static bodies: one opens a transaction through
 * AnnotationTransactionAspect, and the other does the real work. The work writes through MarsDao,
 * adjusts the linked event and its alarm, and builds a before/after change text. It then passes
 * that text to createMarsModLogs through TransRetryAspect, so every log write also runs under
 * retry advice. The createMarsModLogs_aroundBody methods are the plain bodies that the retry join
 * points stand for, and each simply calls createMarsModLogs on the given target.
 */
package com.fenmetia.tm.server;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.TimestampedObjectCacheManager;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.spring.transRetry.TransRetryAspect;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Event;
import com.fenmetia.tm.data.LogUtil;
import com.fenmetia.tm.data.MarsModule;
import com.fenmetia.tm.data.MeetingBase;
import com.fenmetia.tm.data.MeetingInstance;
import com.fenmetia.tm.data.MeetingInstanceBase;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.MarsDaoIF;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.aspectj.ConfigurableObject;
import org.springframework.stereotype.Service;
import org.springframework.transaction.aspectj.AbstractTransactionAspect;
import org.springframework.transaction.aspectj.AnnotationTransactionAspect;

/**
 * Spring service that caches MarsModule values by Integer key through
 * TimestampedObjectCacheManager. The userIF, notifierIF, eventIF, companyIF and MarsDao fields are
 * injected, and every static body below reaches them through the marsImpl argument rather than
 * through this.
 */
@Service
public class MarsIFImpl extends TimestampedObjectCacheManager<Integer,MarsModule> implements MarsIF,
		ConfigurableObject {
	/**
	 * Static logger; in the code shown it is used only to warn when the JSON reply for an instance
	 * update cannot be filled.
	 */
	static final Logger LOGGER;
	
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

	/**
	 * Static join point parts handed to the advice. 200, 204, 205, 207, 209 and 210 describe the
	 * createMarsModLogs calls, and 201, 206, 208 and 211 describe the transactional update
	 * methods.
	 */
	private static JoinPoint.StaticPart ajc$tjp_200;
	private static JoinPoint.StaticPart ajc$tjp_201;
	private static JoinPoint.StaticPart ajc$tjp_204;
	private static JoinPoint.StaticPart ajc$tjp_205;
	private static JoinPoint.StaticPart ajc$tjp_206;
	private static JoinPoint.StaticPart ajc$tjp_207;
	private static JoinPoint.StaticPart ajc$tjp_208;
	private static JoinPoint.StaticPart ajc$tjp_209;
	private static JoinPoint.StaticPart ajc$tjp_210;
	private static JoinPoint.StaticPart ajc$tjp_211;

	// body of updateSingleMeetingInstanceInfo, run inside the transaction advice
	static final MeetingInstance updateSingleMeetingInstanceInfo_aroundBody568(MarsIFImpl marsImpl, FormSetting fs,
			Company company, User user, MeetingInstanceBase oldMeetingInstanceBase,
			EventIFImpl.EventConfiguration timeConf, JSONObject reMap, JoinPoint joinPoint) {
		// Every Throwable in the body, checked or not, is passed to rethrow$ in the catch below,
		// so one failure anywhere rolls the whole update out through the transaction advice.
		try {
			// The event is fetched before any write, so the alarm decision further down works on
			// this same object, which was also passed to updateEventSummaryAndTime.
			Event oldEvent = marsImpl.eventIF.getEvent(company, oldMeetingInstanceBase.getEventObjKey());
			
			int meetingObjKey = oldMeetingInstanceBase.getMeetingObjKey();
			int instanceID = oldMeetingInstanceBase.getInstanceID();
			int eventObjKey = oldMeetingInstanceBase.getEventObjKey();
			
			// Each form field falls back to the stored instance value. A request that sends only
			// "summary" keeps the old room, people, agenda and note unchanged.
			String summary = fs.getValue("summary", oldMeetingInstanceBase.getSummary());
			int classificationKey = fs.getInt("classification_key", oldMeetingInstanceBase.getClassificationKey());
			int meetingRoomKey = fs.getInt("meeting_room_key", oldMeetingInstanceBase.getMeetingRoomKey());
			String otherLocation = fs.getValue("other_location", oldMeetingInstanceBase.getOtherLocation());
			int host = fs.getInt("host", oldMeetingInstanceBase.getHost());
			int manager = fs.getInt("manager", oldMeetingInstanceBase.getManager());
			int contact = fs.getInt("contact", oldMeetingInstanceBase.getContact());
			int recorder = fs.getInt("recorder", oldMeetingInstanceBase.getRecorder());
			String agenda = fs.getValue("agenda", oldMeetingInstanceBase.getAgenda());
			String note = fs.getValue("note", oldMeetingInstanceBase.getNote());
			
			//update meeting
			marsImpl.MarsDao.updateMeeting(meetingObjKey, summary, classificationKey, meetingRoomKey, otherLocation, host,
					manager, contact, recorder, timeConf.eventDate, timeConf.startTime, timeConf.duration, 
					timeConf.repeatType, timeConf.repeatGap, timeConf.repeatEndDate, timeConf.repeatModifier, 
					agenda, note);
			//update event of meeting
			marsImpl.eventIF.updateEventSummaryAndTime(company, user, oldEvent, summary, timeConf.eventDate, timeConf.startTime,
					timeConf.duration, timeConf.repeatEndDate);
				
			//update meeting instance info
			marsImpl.MarsDao.updateMeetingInstance(meetingObjKey, instanceID, classificationKey, meetingRoomKey, otherLocation,
					host, manager, contact, recorder, agenda, note, oldMeetingInstanceBase.getFormalMMObjKey(), oldMeetingInstanceBase
							.getDraftMMObjKey());

			//update alarm
			if (oldEvent.needToAlarm()){
				marsImpl.notifierIF.addAlarm(company, 0, eventObjKey, 0); 
			}
			else {
				marsImpl.notifierIF.removeAlarm(0, eventObjKey, 0);
			}
			
			// Reloads the instance after the writes so the index, the JSON reply and the change
			// log all see the stored result and not the form values.
			MeetingInstance newMeetingInstance = marsImpl.getMeetingInstance(instanceID, company);
			
			//update MeetingInstance in indexes
			MeetingInstanceBase newMeetingInstanceBase = newMeetingInstance.getMeetingInstanceBase();
			marsImpl.createMeetingInstanceLuceneIndexes(company, newMeetingInstanceBase);
			
			//return JSON info
			try {
				reMap.put("summary", newMeetingInstanceBase.getSummary());
				reMap.put("time", marsImpl.makeMeetingInstanceDateTime(newMeetingInstanceBase, user.getResourceBundle()));
				reMap.put("repeatTime", marsImpl.makeMeetingInstanceDateTime(newMeetingInstanceBase, user.getResourceBundle()));
				reMap.put("meetingRoom", marsImpl.makeMeetingRoomString(
						newMeetingInstanceBase.getMeetingRoomKey(), 
						newMeetingInstanceBase.getMeetingRoom(),
						newMeetingInstanceBase.getOtherLocation()));
				reMap.put("classification", newMeetingInstanceBase.getClassification());
				// Each person field is rendered through userIF.getUserDisplayName from the stored
				// name and ID.
				reMap.put("manager", marsImpl.userIF.getUserDisplayName(
						newMeetingInstanceBase.getManagerName(), 
						newMeetingInstanceBase.getManagerID()));
				reMap.put("host", marsImpl.userIF.getUserDisplayName(
						newMeetingInstanceBase.getHostName(), 
						newMeetingInstanceBase.getHostID()));
				reMap.put("contact", marsImpl.userIF.getUserDisplayName(
						newMeetingInstanceBase.getContactName(), 
						newMeetingInstanceBase.getContactID()));
				reMap.put("recorder", marsImpl.userIF.getUserDisplayName(
						newMeetingInstanceBase.getRecorderName(), 
						newMeetingInstanceBase.getRecorderID()));
				reMap.put("agenda", newMeetingInstanceBase.getAgenda());
			} catch (JSONException e){
				LOGGER.warn("updateSingleMeetingInstanceInfo failed!", e);
			}
			
			//mars log
			StringBuilder logs = marsImpl.makeMarsMeetingInstanceModLogs(company, user, oldMeetingInstanceBase, newMeetingInstance.getMeetingInstanceBase());
			int companyKey = company.getCompanyKey();
			int userKey = user.getUserKey();
			// createMarsModLogs is called through the retry advice
			JoinPoint logJoinPoint = Factory.makeJP(ajc$tjp_200, marsImpl, marsImpl, new Object[] {
					Conversions.intObject(companyKey), Conversions.intObject(userKey),
					Conversions.intObject(meetingObjKey), logs });
			// Runs the log write under TransRetryAspect's advice; the int it returns is unboxed
			// and then dropped. The closure array repeats marsImpl as both caller and target, then
			// the arguments, then the join point.
			Conversions.intValue(TransRetryAspect.aspectOf().annoteAboveMethod(new MarsIFImpl$AjcClosure567(new Object[] {
					marsImpl, marsImpl, Conversions.intObject(companyKey), Conversions.intObject(userKey),
					Conversions.intObject(meetingObjKey), logs, logJoinPoint }).linkClosureAndJoinPoint(4112)));
			
			// The returned instance is the reloaded one, so it matches what was written and
			// indexed.
			return newMeetingInstance;
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}

	// runs updateSingleMeetingInstanceInfo inside a transaction
	static final MeetingInstance updateSingleMeetingInstanceInfo_aroundBody570(MarsIFImpl marsImpl, FormSetting fs,
			Company company, User user, MeetingInstanceBase oldMeetingInstanceBase,
			EventIFImpl.EventConfiguration timeConf, JSONObject reMap, JoinPoint joinPoint) {
		// Packs the arguments in the same order as the body method's parameters and lets the
		// transaction advice run them through the closure, tagged with ajc$tjp_201. The result
		// comes back as Object and is cast to MeetingInstance.
		AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
		Object[] args = new Object[] { marsImpl, fs, company, user, oldMeetingInstanceBase, timeConf, reMap, joinPoint };
		return (MeetingInstance) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(marsImpl,
				new MarsIFImpl$AjcClosure569(args), ajc$tjp_201);
	}

	static final int createMarsModLogs_aroundBody572(MarsIFImpl marsImpl, MarsIFImpl target, int companyKey, int userKey,
			int marsObjKey, CharSequence reason, JoinPoint joinPoint) {
		// Calls createMarsModLogs on target directly. This is what the retry advice finally runs
		// for join point ajc$tjp_200.
		return target.createMarsModLogs(companyKey, userKey, marsObjKey, reason);
	}

	static final int createMarsModLogs_aroundBody574(MarsIFImpl marsImpl, MarsIFImpl target, int companyKey, int userKey,
			int marsObjKey, CharSequence reason, JoinPoint joinPoint) {
		return target.createMarsModLogs(companyKey, userKey, marsObjKey, reason);
	}

	static final int createMarsModLogs_aroundBody576(MarsIFImpl marsImpl, MarsIFImpl target, int companyKey, int userKey,
			int marsObjKey, CharSequence reason, JoinPoint joinPoint) {
		return target.createMarsModLogs(companyKey, userKey, marsObjKey, reason);
	}

	static final int createMarsModLogs_aroundBody578(MarsIFImpl marsImpl, MarsIFImpl target, int companyKey, int userKey,
			int marsObjKey, CharSequence reason, JoinPoint joinPoint) {
		return target.createMarsModLogs(companyKey, userKey, marsObjKey, reason);
	}

	// body of updateMeetingAgenda, run inside the transaction advice
	static final void updateMeetingAgenda_aroundBody580(MarsIFImpl marsImpl, Company company, User user,
			MeetingBase oldMeetingBase, int instanceID, String agenda, JoinPoint joinPoint) {
		try {
			// The user's resource bundle supplies the localized label and the value text used in
			// the change log.
			CtuResourceBundle rb = user.getResourceBundle();
			
			int meetingObjKey = oldMeetingBase.getMeetingObjKey();
			
			// A repeat type of 0 marks a meeting that does not repeat.
			boolean noRepeatMeeting = (oldMeetingBase.getRepeatType() == 0);
			// For a repeating meeting, the instance update gets today's company date as a YYYYMMDD
			// integer. A non-repeating meeting gets 0 instead, and that 0 is passed on to
			// updateMeetingInstancesAgendaByMeeting.
			int startDate = marsImpl.companyIF.getToday(company).getYYYYMMDD();
			if (noRepeatMeeting){
				startDate = 0;
			}

			//update meeting
			marsImpl.MarsDao.updateMeetingAgenda(meetingObjKey, agenda);
			//update meeting instances
			marsImpl.MarsDao.updateMeetingInstancesAgendaByMeeting(meetingObjKey, startDate);

			//mars log
			StringBuilder logs = new StringBuilder();
			// Builds one change entry for the agenda label from the old meeting agenda to the new
			// one. The same StringBuilder is later reused for the instance log.
			LogUtil.makeChangeLog(logs, rb.getString("wm.label.mars_meeting_agenda"), oldMeetingBase.getAgenda(), agenda, rb, true);
			int companyKey = company.getCompanyKey();
			int userKey = user.getUserKey();
			// The first log entry is filed under meetingObjKey, under retry advice, and its int
			// result is discarded.
			JoinPoint logJoinPoint = Factory.makeJP(ajc$tjp_204, marsImpl, marsImpl, new Object[] {
					Conversions.intObject(companyKey), Conversions.intObject(userKey),
					Conversions.intObject(meetingObjKey), logs });
			Conversions.intValue(TransRetryAspect.aspectOf().annoteAboveMethod(new MarsIFImpl$AjcClosure577(new Object[] {
					marsImpl, marsImpl, Conversions.intObject(companyKey), Conversions.intObject(userKey),
					Conversions.intObject(meetingObjKey), logs, logJoinPoint }).linkClosureAndJoinPoint(4112)));
			
			//meeting instance
			if (instanceID > 0){
				int instanceCompanyKey = company.getCompanyKey();
				int instanceUserKey = user.getUserKey();
				JoinPoint instanceJoinPoint = Factory.makeJP(ajc$tjp_205, marsImpl, marsImpl, new Object[] {
						Conversions.intObject(instanceCompanyKey), Conversions.intObject(instanceUserKey),
						Conversions.intObject(instanceID), logs });
				Conversions.intValue(TransRetryAspect.aspectOf().annoteAboveMethod(new MarsIFImpl$AjcClosure579(new Object[] {
						marsImpl, marsImpl, Conversions.intObject(instanceCompanyKey), Conversions.intObject(instanceUserKey),
						Conversions.intObject(instanceID), logs, instanceJoinPoint }).linkClosureAndJoinPoint(4112)));
			}
		} catch (Throwable thrown) {
			// Any failure, including one from the log writes, goes through rethrow$ and so leaves
			// the enclosing transaction advice.
			throw rethrow$(thrown);
		}
	}

	// runs updateMeetingAgenda inside a transaction
	static final void updateMeetingAgenda_aroundBody582(MarsIFImpl marsImpl, Company company, User user,
			MeetingBase oldMeetingBase, int instanceID, String agenda, JoinPoint joinPoint) {
		AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
		// The int instanceID is boxed so that all arguments fit the Object[] handed to closure 581
		// under join point ajc$tjp_206; the advice's return value is ignored because the method is
		// void.
		Object[] args = new Object[] { marsImpl, company, user, oldMeetingBase, Conversions.intObject(instanceID), agenda,
				joinPoint };
		aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(marsImpl,
				new MarsIFImpl$AjcClosure581(args), ajc$tjp_206);
	}

	static final int createMarsModLogs_aroundBody584(MarsIFImpl marsImpl, MarsIFImpl target, int companyKey, int userKey,
			int marsObjKey, CharSequence reason, JoinPoint joinPoint) {
		// Direct call to createMarsModLogs for one of the agenda log join points.
		return target.createMarsModLogs(companyKey, userKey, marsObjKey, reason);
	}

	// body of updateMeetingInstanceAgenda, run inside the transaction advice
	static final void updateMeetingInstanceAgenda_aroundBody586(MarsIFImpl marsImpl, Company company, User user,
			int meetingObjKey, int instanceID, String agenda, JoinPoint joinPoint) {
		try {
			CtuResourceBundle rb = user.getResourceBundle();
			
			// The old agenda is read before the DAO write, so the change log shows the real before
			// and after. Calling it after updateMeetingInstanceAgenda would log the new value
			// twice.
			String oldAgenda = marsImpl.getMeetingInstanceBase(instanceID).getAgenda();
			
			// Only this instance's agenda is written; the parent meeting and its other instances
			// are left as they are.
			marsImpl.MarsDao.updateMeetingInstanceAgenda(meetingObjKey, instanceID, agenda);

			//mars log
			StringBuilder logs = new StringBuilder();
			LogUtil.makeChangeLog(logs, rb.getString("wm.label.mars_meeting_agenda"), oldAgenda, agenda, rb, true);
			int companyKey = company.getCompanyKey();
			int userKey = user.getUserKey();
			// The entry is filed under meetingObjKey rather than instanceID, unlike the instance
			// entry in updateMeetingAgenda.
			JoinPoint logJoinPoint = Factory.makeJP(ajc$tjp_207, marsImpl, marsImpl, new Object[] {
					Conversions.intObject(companyKey), Conversions.intObject(userKey),
					Conversions.intObject(meetingObjKey), logs });
			Conversions.intValue(TransRetryAspect.aspectOf().annoteAboveMethod(new MarsIFImpl$AjcClosure585(new Object[] {
					marsImpl, marsImpl, Conversions.intObject(companyKey), Conversions.intObject(userKey),
					Conversions.intObject(meetingObjKey), logs, logJoinPoint }).linkClosureAndJoinPoint(4112)));
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}

	// runs updateMeetingInstanceAgenda inside a transaction
	static final void updateMeetingInstanceAgenda_aroundBody588(MarsIFImpl marsImpl, Company company, User user,
			int meetingObjKey, int instanceID, String agenda, JoinPoint joinPoint) {
		// Wraps the instance agenda body in a transaction under ajc$tjp_208, boxing both int keys
		// for the argument array.
		AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
		Object[] args = new Object[] { marsImpl, company, user, Conversions.intObject(meetingObjKey),
				Conversions.intObject(instanceID), agenda, joinPoint };
		aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(marsImpl,
				new MarsIFImpl$AjcClosure587(args), ajc$tjp_208);
	}

	static final int createMarsModLogs_aroundBody590(MarsIFImpl marsImpl, MarsIFImpl target, int companyKey, int userKey,
			int marsObjKey, CharSequence reason, JoinPoint joinPoint) {
		// Direct call to createMarsModLogs, reached through the retry advice for the instance
		// agenda log.
		return target.createMarsModLogs(companyKey, userKey, marsObjKey, reason);
	}

	static final int createMarsModLogs_aroundBody592(MarsIFImpl marsImpl, MarsIFImpl target, int companyKey, int userKey,
			int marsObjKey, CharSequence reason, JoinPoint joinPoint) {
		// Direct call to createMarsModLogs, reached through the retry advice for the meeting note
		// log.
		return target.createMarsModLogs(companyKey, userKey, marsObjKey, reason);
	}

	// body of updateMeetingNote, run inside the transaction advice
	static final void updateMeetingNote_aroundBody594(MarsIFImpl marsImpl, Company company, User user,
			MeetingBase oldMeetingBase, int instanceID, String note, JoinPoint joinPoint) {
		try {
			// Mirrors updateMeetingAgenda with the note field. The meeting is written, its
			// instances are updated from a start date, and the change is logged under the meeting
			// and, if needed, under the instance.
			CtuResourceBundle rb = user.getResourceBundle();
			
			int meetingObjKey = oldMeetingBase.getMeetingObjKey();
			
			// As with the agenda, a repeat type of 0 replaces today's YYYYMMDD value with 0 before
			// the instances are updated.
			boolean noRepeatMeeting = (oldMeetingBase.getRepeatType() == 0);
			int startDate = marsImpl.companyIF.getToday(company).getYYYYMMDD();
			if (noRepeatMeeting){
				startDate = 0;
			}

			//update meeting
			marsImpl.MarsDao.updateMeetingNote(meetingObjKey, note);
			//update meeting instances
			marsImpl.MarsDao.updateMeetingInstancesNoteByMeeting(meetingObjKey, startDate);

			//mars log
			StringBuilder logs = new StringBuilder();
			// The label key is the note label, so the log entry reads as a note change from the
			// old meeting note to the new one.
			LogUtil.makeChangeLog(logs, rb.getString("wm.label.mars_meeting_note"), oldMeetingBase.getNote(), note, rb, true);
			int companyKey = company.getCompanyKey();
			int userKey = user.getUserKey();
			// The meeting-level note log uses join point ajc$tjp_209 and is retried by
			// TransRetryAspect.
			JoinPoint logJoinPoint = Factory.makeJP(ajc$tjp_209, marsImpl, marsImpl, new Object[] {
					Conversions.intObject(companyKey), Conversions.intObject(userKey),
					Conversions.intObject(meetingObjKey), logs });
			Conversions.intValue(TransRetryAspect.aspectOf().annoteAboveMethod(new MarsIFImpl$AjcClosure591(new Object[] {
					marsImpl, marsImpl, Conversions.intObject(companyKey), Conversions.intObject(userKey),
					Conversions.intObject(meetingObjKey), logs, logJoinPoint }).linkClosureAndJoinPoint(4112)));
			
			//meeting instance
			if (instanceID > 0){
				int instanceCompanyKey = company.getCompanyKey();
				int instanceUserKey = user.getUserKey();
				JoinPoint instanceJoinPoint = Factory.makeJP(ajc$tjp_210, marsImpl, marsImpl, new Object[] {
						Conversions.intObject(instanceCompanyKey), Conversions.intObject(instanceUserKey),
						Conversions.intObject(instanceID), logs });
				Conversions.intValue(TransRetryAspect.aspectOf().annoteAboveMethod(new MarsIFImpl$AjcClosure593(new Object[] {
						marsImpl, marsImpl, Conversions.intObject(instanceCompanyKey), Conversions.intObject(instanceUserKey),
						Conversions.intObject(instanceID), logs, instanceJoinPoint }).linkClosureAndJoinPoint(4112)));
			}
		} catch (Throwable thrown) {
			// Failures are rethrown through rethrow$ so that the transaction advice sees them.
			throw rethrow$(thrown);
		}
	}

	// runs updateMeetingNote inside a transaction
	static final void updateMeetingNote_aroundBody596(MarsIFImpl marsImpl, Company company, User user,
			MeetingBase oldMeetingBase, int instanceID, String note, JoinPoint joinPoint) {
		// Runs the note body in a transaction under ajc$tjp_211 with the same argument layout as
		// updateMeetingAgenda.
		AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
		Object[] args = new Object[] { marsImpl, company, user, oldMeetingBase, Conversions.intObject(instanceID), note,
				joinPoint };
		aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(marsImpl,
				new MarsIFImpl$AjcClosure595(args), ajc$tjp_211);
	}

	static final int createMarsModLogs_aroundBody598(MarsIFImpl marsImpl, MarsIFImpl target, int companyKey, int userKey,
			int marsObjKey, CharSequence reason, JoinPoint joinPoint) {
		// Direct call to createMarsModLogs, reached through the retry advice for the note log.
		return target.createMarsModLogs(companyKey, userKey, marsObjKey, reason);
	}
}
