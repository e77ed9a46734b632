/*
 * Changes meeting alarm settings, cancels whole meetings or single meeting instances, writes
 * meeting reminder logs and stores reports. Each operation is a static body method paired with a
 * wrapper that packs the body's arguments into an Object array and passes them to the Spring
 * AspectJ transaction aspect. The bodies read their collaborators from the MarsIFImpl passed in.
 * They send row changes through MarsDao and AlarmDao and keep the notifier's alarms in step. Log
 * writes, key generation and report storing run through TransRetryAspect. The static
 * JoinPoint.StaticPart fields are shared by all these methods, each used at a single call.
 */
package com.fenmetia.tm.server;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.Literal;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.TimestampedObjectCacheManager;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.spring.transRetry.TransRetryAspect;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Event;
import com.fenmetia.tm.data.MarsModule;
import com.fenmetia.tm.data.MarsReport;
import com.fenmetia.tm.data.Meeting;
import com.fenmetia.tm.data.MeetingBase;
import com.fenmetia.tm.data.MeetingInstance;
import com.fenmetia.tm.data.MeetingInstanceBase;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.AlarmDaoIF;
import com.fenmetia.tm.data.dao.MarsDaoIF;
import java.util.ArrayList;
import java.util.List;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.slf4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.aspectj.ConfigurableObject;
import org.springframework.stereotype.Service;
import org.springframework.transaction.aspectj.AbstractTransactionAspect;
import org.springframework.transaction.aspectj.AnnotationTransactionAspect;

/**
 * Spring service behind MarsIF that also extends TimestampedObjectCacheManager with Integer keys
 * and MarsModule values; the injected fields below are only reached through the instance handed to
 * the static methods.
 */
@Service
public class MarsIFImpl extends TimestampedObjectCacheManager<Integer, MarsModule>
		implements MarsIF, ConfigurableObject {

	/**
	 * Package-private, unlike the other collaborators; expands email lists, adds and removes
	 * alarms, and sends the cancel emails.
	 */
	@Autowired
	NotifierIF notifierIF;
	@Autowired
	private EventIF eventIF;
	@Autowired
	private CompanyIF companyIF;
	/**
	 * Meeting, instance, event-alarm and reminder-log rows are all written through this DAO.
	 */
	@Autowired
	private MarsDaoIF MarsDao;
	/**
	 * Creates and deletes alarm rows keyed by event object key; every call here passes 0 as the
	 * first argument.
	 */
	@Autowired
	private AlarmDaoIF AlarmDao;
	/**
	 * Only used to warn when adding a notifier alarm fails for one instance during a whole-meeting
	 * alarm update.
	 */
	static final Logger LOGGER;
	/**
	 * Static join point parts. Numbers 226, 227, 230, 233, 235 and 237 go to the transaction
	 * aspect; 228, 229, 231, 232, 234 and 236 go to Factory.makeJP for the retry-aspect calls.
	 */
	private static JoinPoint.StaticPart ajc$tjp_226;
	private static JoinPoint.StaticPart ajc$tjp_227;
	private static JoinPoint.StaticPart ajc$tjp_228;
	private static JoinPoint.StaticPart ajc$tjp_229;
	private static JoinPoint.StaticPart ajc$tjp_230;
	private static JoinPoint.StaticPart ajc$tjp_231;
	private static JoinPoint.StaticPart ajc$tjp_232;
	private static JoinPoint.StaticPart ajc$tjp_233;
	private static JoinPoint.StaticPart ajc$tjp_234;
	private static JoinPoint.StaticPart ajc$tjp_235;
	private static JoinPoint.StaticPart ajc$tjp_236;
	private static JoinPoint.StaticPart ajc$tjp_237;

	// ------------------------------
	// ASPECT PART
	// ------------------------------
	static final void updateMeetingAlarm_aroundBody644(MarsIFImpl aMarsIFImpl, User aUser, Company aCompany,
			FormSetting aFormSetting, Meeting aMeeting, JoinPoint jp) {
		try {
			// A missing flag counts as "N"; the other four form values are trimmed as read.
			String alarmFlag = aFormSetting.getValue("meeting_alarm_flag", "N").trim();
			String alarmWhen = aFormSetting.getValue("meeting_alarm_when").trim();
			String alarmTo = aFormSetting.getValue("meeting_alarm_to").trim();
			String alarmMailTo = aFormSetting.getValue("meeting_alarm_email_list").trim();
			String extraEmailList = aFormSetting.getValue("hidden_extra_email_list").trim();

			int meetingObjKey = aMeeting.getMeetingBase().getMeetingObjKey();
			// current is today's company date as a YYYYMMDD int and is used both as the event-date
			// filter and as the start for updateEventsAlarmByMeeting.
			int current = aMarsIFImpl.companyIF.getToday(aCompany).getYYYYMMDD();
			// For a non-repeating meeting current becomes 0, so the filter event_date > 0 takes in
			// past events as well as future ones.
			if (aMeeting.getMeetingBase().getRepeatType() == 0)
				current = 0;
			// The email list is always expanded, even when the flag turns out to be "N" and the
			// result is cleared just below.
			alarmMailTo = aMarsIFImpl.notifierIF.expandEmailTo(alarmMailTo, extraEmailList, aCompany, aUser, 1);
			// Only an exact "N" clears the alarm columns; any other value keeps them, but alarms
			// are created and added below only for "Y".
			if (alarmFlag.equals("N")){
				alarmWhen = "";
				alarmTo = "";
				alarmMailTo = "";
			}
			List instList = null;
			{
				StringBuilder sb = new StringBuilder();
				// Subquery fragment limiting instances to events dated after current; current goes
				// in through %d, so only an int's digits reach the SQL text.
				sb.append(" AND m.event_obj_key IN ( \n ");
				sb.append(String.format(" SELECT event_obj_key FROM event WHERE event_date > %d \n", current));
				sb.append(" )");
				// The instance list is read before any alarm rows change and is then reused by
				// both loops below.
				instList = aMarsIFImpl.MarsDao.findMeetingInstances(aCompany.getCompanyKey(), new Literal(sb.toString()));
			}
			// The meeting's alarm columns are written first, then the alarms of its events dated
			// from current on.
			aMarsIFImpl.MarsDao.updateMeetingAlarm(meetingObjKey, alarmFlag, alarmWhen, alarmTo, alarmMailTo);
			aMarsIFImpl.MarsDao.updateEventsAlarmByMeeting(meetingObjKey, current);
			// For each instance the old alarm row is deleted, and a new one is created only when
			// the flag is "Y"; any other flag leaves the event without an alarm row.
			for (MeetingInstanceBase anInstance: (List<MeetingInstanceBase>)instList) {
				int eventObjKey = anInstance.getEventObjKey();
				aMarsIFImpl.AlarmDao.deleteAlarm(0, eventObjKey);
				if (alarmFlag.equals("Y"))
					aMarsIFImpl.AlarmDao.createAlarm(0, eventObjKey, 0, 0, aCompany.getCompanyKey());
			}
			// The cached event instance list for the company is dropped after the alarm rows
			// change, before the notifier is updated.
			aMarsIFImpl.eventIF.removeCachedEventInstanceList(aCompany.getCompanyKey(), 0);
			for (MeetingInstanceBase anInstance: (List<MeetingInstanceBase>)instList) {
				if (alarmFlag.equals("Y")) {
					// A ServerException from addAlarm is logged and skipped, so the loop and the
					// transaction go on for the other instances.
					try {
						aMarsIFImpl.notifierIF.addAlarm(aCompany, 0, anInstance.getEventObjKey(), 0);
					} catch(ServerException e) {
						LOGGER.warn("add alarm failed", e);
					}
				}else{
					// removeAlarm has no local catch, so any failure from it reaches the outer
					// handler and ends the update.
					aMarsIFImpl.notifierIF.removeAlarm(0, anInstance.getEventObjKey(), 0);
				}
			}
		} catch (Throwable undeclared) {
			// Every Throwable, checked ones included, goes through rethrow$, and the result is
			// thrown from this void method.
			throw rethrow$(undeclared);
		}
	}

	// Runs updateMeetingAlarm_aroundBody644 inside the transaction aspect.
	static final void updateMeetingAlarm_aroundBody646(MarsIFImpl aMarsIFImpl, User aUser, Company aCompany,
			FormSetting aFormSetting, Meeting aMeeting, JoinPoint jp) {
		// The array holds the body's arguments in its parameter order with jp last; ajc$tjp_226
		// names the join point for the transaction aspect.
		AbstractTransactionAspect aspectOf = AnnotationTransactionAspect.aspectOf();
		Object inner[] = new Object[6];
		inner[0] = aMarsIFImpl;
		inner[1] = aUser;
		inner[2] = aCompany;
		inner[3] = aFormSetting;
		inner[4] = aMeeting;
		inner[5] = jp;
		aspectOf.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(
				aMarsIFImpl, new MarsIFImpl$AjcClosure645(inner), ajc$tjp_226);
	}

	/**
	 * Single-instance variant: it writes the meeting's alarm columns but changes the event alarm
	 * of this instance only, not of the whole series.
	 */
	static final void updateMeetingAlarmByMeetingInstance_aroundBody648(MarsIFImpl aMarsIFImpl, User aUser,
			Company aCompany, FormSetting aFormSetting, MeetingInstance aMeetingInstance, JoinPoint jp) {
		try {
			String alarmFlag = aFormSetting.getValue("meeting_alarm_flag", "N").trim();
			String alarmWhen = aFormSetting.getValue("meeting_alarm_when").trim();
			String alarmTo = aFormSetting.getValue("meeting_alarm_to").trim();
			String alarmMailTo = aFormSetting.getValue("meeting_alarm_email_list").trim();
			String extraEmailList = aFormSetting.getValue("hidden_extra_email_list").trim();

			// Expansion happens before the flag check, as in the whole-meeting variant.
			alarmMailTo = aMarsIFImpl.notifierIF.expandEmailTo(alarmMailTo, extraEmailList, aCompany, aUser, 1);
			int eventObjKey = aMeetingInstance.getMeetingInstanceBase().getEventObjKey();
			int meetingObjKey = aMeetingInstance.getMeetingInstanceBase().getMeetingObjKey();

			if (alarmFlag.equals("N")){
				alarmWhen = "";
				alarmTo = "";
				alarmMailTo = "";
			}

			// The event is read before any rows change, and that old state is what
			// updateEventAlarm receives.
			Event aOldEvent = aMarsIFImpl.eventIF.getEvent(aCompany, eventObjKey);
			aMarsIFImpl.MarsDao.updateMeetingAlarm(meetingObjKey, alarmFlag, alarmWhen, alarmTo, alarmMailTo);
			aMarsIFImpl.eventIF.updateEventAlarm(aCompany, aOldEvent, alarmFlag, alarmWhen, alarmTo, alarmMailTo);
			// There is no local catch here, so a failing addAlarm reaches rethrow$ and aborts,
			// unlike the per-instance loop of the whole-meeting variant.
			if (alarmFlag.equals("Y"))
				aMarsIFImpl.notifierIF.addAlarm(aCompany, 0, eventObjKey, 0);
			else
				aMarsIFImpl.notifierIF.removeAlarm(0, eventObjKey, 0);
		} catch (Throwable undeclared) {
			// Same rethrow path as the other bodies.
			throw rethrow$(undeclared);
		}
	}

	// Runs updateMeetingAlarmByMeetingInstance_aroundBody648 inside the transaction aspect.
	static final void updateMeetingAlarmByMeetingInstance_aroundBody650(MarsIFImpl aMarsIFImpl, User aUser,
			Company aCompany, FormSetting aFormSetting, MeetingInstance aMeetingInstance, JoinPoint jp) {
		// Same packing as the other transaction wrappers, with ajc$tjp_227 as the join point.
		AbstractTransactionAspect aspectOf = AnnotationTransactionAspect.aspectOf();
		Object inner[] = new Object[6];
		inner[0] = aMarsIFImpl;
		inner[1] = aUser;
		inner[2] = aCompany;
		inner[3] = aFormSetting;
		inner[4] = aMeetingInstance;
		inner[5] = jp;
		aspectOf.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(
				aMarsIFImpl, new MarsIFImpl$AjcClosure649(inner), ajc$tjp_227);
	}

	/**
	 * Calls createMarsModLogs directly on aOther and returns its result; aMarsIFImpl and jp are
	 * not used.
	 */
	static final int createMarsModLogs_aroundBody652(MarsIFImpl aMarsIFImpl, MarsIFImpl aOther, int aCompanyKey,
			int aUserKey, int aMarsObjKey, CharSequence aReason, JoinPoint jp) {
		return aOther.createMarsModLogs(aCompanyKey, aUserKey, aMarsObjKey, aReason);
	}

	/**
	 * Identical to the body above.
	 */
	static final int createMarsModLogs_aroundBody654(MarsIFImpl aMarsIFImpl, MarsIFImpl aOther, int aCompanyKey,
			int aUserKey, int aMarsObjKey, CharSequence aReason, JoinPoint jp) {
		return aOther.createMarsModLogs(aCompanyKey, aUserKey, aMarsObjKey, aReason);
	}

	/**
	 * Cancels one meeting instance, drops its alarm, logs the change and may email participants.
	 */
	static final void cancelMeetingInstace_aroundBody656(MarsIFImpl aMarsIFImpl, FormSetting aFormSetting,
			Company aCompany, User aUser, int aMeetingInstanceID, JoinPoint jp) {
		try {
			CtuResourceBundle rsb = aUser.getResourceBundle();
			// The instance row is read first because its meeting key, event key and
			// single-instance flag drive every later step.
			MeetingInstanceBase instanceBase = aMarsIFImpl.getMeetingInstanceBase(aMeetingInstanceID);
			int meetingObjKey = instanceBase.getMeetingObjKey();
			int eventObjKey = instanceBase.getEventObjKey();

			// When the instance is the meeting's only one, the meeting itself is cancelled as
			// well.
			aMarsIFImpl.MarsDao.cancelMeetingInstance(meetingObjKey, aMeetingInstanceID);
			if (instanceBase.isSingleInstance())
				aMarsIFImpl.MarsDao.cancelMeeting(meetingObjKey);

			// The alarm row is deleted and the notifier's alarm removed for the instance's event.
			aMarsIFImpl.AlarmDao.deleteAlarm(0, eventObjKey);
			aMarsIFImpl.notifierIF.removeAlarm(0, eventObjKey, 0);

			StringBuilder sb = new StringBuilder();
			// The log reason is a label from the acting user's resource bundle, so its text
			// follows that user's locale.
			sb.append(rsb.getString("wm.label.mars_cancel_meeting"));

			// createMarsModLogs(companyKey, userKey, meetingInstanceID, sb) through the retry aspect
			int companyKey = aCompany.getCompanyKey();
			int userKey = aUser.getUserKey();
			// logArgs boxes the ints for the join point; the closure array repeats them after two
			// references to this instance and ends with that join point.
			Object logArgs[] = new Object[4];
			logArgs[0] = Conversions.intObject(companyKey);
			logArgs[1] = Conversions.intObject(userKey);
			logArgs[2] = Conversions.intObject(aMeetingInstanceID);
			logArgs[3] = sb;
			JoinPoint logJp = Factory.makeJP(ajc$tjp_228, aMarsIFImpl, aMarsIFImpl, logArgs);
			TransRetryAspect transaspectOf = TransRetryAspect.aspectOf();
			Object tmpAroundClosure[] = new Object[7];
			tmpAroundClosure[0] = aMarsIFImpl;
			tmpAroundClosure[1] = aMarsIFImpl;
			tmpAroundClosure[2] = Conversions.intObject(companyKey);
			tmpAroundClosure[3] = Conversions.intObject(userKey);
			tmpAroundClosure[4] = Conversions.intObject(aMeetingInstanceID);
			tmpAroundClosure[5] = sb;
			tmpAroundClosure[6] = logJp;
			// The int returned by the retry aspect is unboxed and discarded.
			Conversions.intValue(transaspectOf.annoteAboveMethod(
					((AroundClosure) new MarsIFImpl$AjcClosure653(tmpAroundClosure)).linkClosureAndJoinPoint(4112)));

			// Only for a single-instance meeting is a second log written, this time against the
			// meeting key, with the same reason text.
			if (instanceBase.isSingleInstance()){
				// createMarsModLogs(companyKey, userKey, meetingObjKey, sb) through the retry aspect
				companyKey = aCompany.getCompanyKey();
				userKey = aUser.getUserKey();
				Object logArgs2[] = new Object[4];
				logArgs2[0] = Conversions.intObject(companyKey);
				logArgs2[1] = Conversions.intObject(userKey);
				logArgs2[2] = Conversions.intObject(meetingObjKey);
				logArgs2[3] = sb;
				JoinPoint logJp2 = Factory.makeJP(ajc$tjp_229, aMarsIFImpl, aMarsIFImpl, logArgs2);
				TransRetryAspect transaspectOf2 = TransRetryAspect.aspectOf();
				Object tmpAroundClosure2[] = new Object[7];
				tmpAroundClosure2[0] = aMarsIFImpl;
				tmpAroundClosure2[1] = aMarsIFImpl;
				tmpAroundClosure2[2] = Conversions.intObject(companyKey);
				tmpAroundClosure2[3] = Conversions.intObject(userKey);
				tmpAroundClosure2[4] = Conversions.intObject(meetingObjKey);
				tmpAroundClosure2[5] = sb;
				tmpAroundClosure2[6] = logJp2;
				Conversions.intValue(transaspectOf2.annoteAboveMethod(
						((AroundClosure) new MarsIFImpl$AjcClosure655(tmpAroundClosure2)).linkClosureAndJoinPoint(4112)));
			}

			// An email goes out only when notification_flag is exactly "Y"; a missing value counts
			// as "N".
			String notification_email_flag = aFormSetting.getValue("notification_flag", "N");
			if (notification_email_flag.equals("Y"))
				aMarsIFImpl.notifierIF.emailCancelMeetingInstance(aFormSetting, aCompany, aUser, instanceBase);
		} catch (Throwable undeclared) {
			throw rethrow$(undeclared);
		}
	}

	// Runs cancelMeetingInstace_aroundBody656 inside the transaction aspect.
	static final void cancelMeetingInstace_aroundBody658(MarsIFImpl aMarsIFImpl, FormSetting aFormSetting,
			Company aCompany, User aUser, int aMeetingInstanceID, JoinPoint jp) {
		// Wrapper packs the instance ID boxed, then jp, with ajc$tjp_230.
		AbstractTransactionAspect aspectOf = AnnotationTransactionAspect.aspectOf();
		Object inner[] = new Object[6];
		inner[0] = aMarsIFImpl;
		inner[1] = aFormSetting;
		inner[2] = aCompany;
		inner[3] = aUser;
		inner[4] = Conversions.intObject(aMeetingInstanceID);
		inner[5] = jp;
		aspectOf.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(
				aMarsIFImpl, new MarsIFImpl$AjcClosure657(inner), ajc$tjp_230);
	}

	/**
	 * Identical to the other createMarsModLogs bodies.
	 */
	static final int createMarsModLogs_aroundBody660(MarsIFImpl aMarsIFImpl, MarsIFImpl aOther, int aCompanyKey,
			int aUserKey, int aMarsObjKey, CharSequence aReason, JoinPoint jp) {
		return aOther.createMarsModLogs(aCompanyKey, aUserKey, aMarsObjKey, aReason);
	}

	/**
	 * Identical to the other createMarsModLogs bodies.
	 */
	static final int createMarsModLogs_aroundBody662(MarsIFImpl aMarsIFImpl, MarsIFImpl aOther, int aCompanyKey,
			int aUserKey, int aMarsObjKey, CharSequence aReason, JoinPoint jp) {
		return aOther.createMarsModLogs(aCompanyKey, aUserKey, aMarsObjKey, aReason);
	}

	/**
	 * Cancels a meeting, then cancels those instances that have neither passed nor have minutes,
	 * and logs and optionally emails about them.
	 */
	static final void cancelMeeting_aroundBody664(MarsIFImpl aMarsIFImpl, FormSetting aFormSetting, Company aCompany,
			User aUser, int aMeetingObjKey, JoinPoint jp) {
		try {
			CtuResourceBundle rsb = aUser.getResourceBundle();
			// Today's company date as a YYYYMMDD int, compared with each instance's meeting date.
			int current = aMarsIFImpl.companyIF.getToday(aCompany).getYYYYMMDD();

			MeetingBase meetingBase = aMarsIFImpl.getMeetingBase(aMeetingObjKey);
			List instoceBaseList = aMarsIFImpl.getMeetingInstanceBasesByMeeting(aCompany, aMeetingObjKey);
			List cancelInstanceList = new ArrayList();
			// Repeat type 0 marks a single meeting, whose instances are cancelled even when dated
			// today or earlier.
			boolean isSingleMeeting = (meetingBase.getRepeatType() == 0);

			// The meeting row is cancelled before the loop, even if every instance ends up kept.
			aMarsIFImpl.MarsDao.cancelMeeting(aMeetingObjKey);
			// Example: for a repeating meeting with current equal to an instance's date, the <=
			// test keeps that instance; for a single meeting a past instance is cancelled unless a
			// formal or draft minutes key is nonzero.
			for (MeetingInstanceBase anInstance: (List<MeetingInstanceBase>)instoceBaseList) {
				// past instances of repeating meetings and instances with minutes are kept
				if (((anInstance.getMeetingDate() <= current) && (!isSingleMeeting)) ||
						(anInstance.getFormalMMObjKey() != 0) ||
						(anInstance.getDraftMMObjKey() != 0))
					continue;
				aMarsIFImpl.MarsDao.cancelMeetingInstance(aMeetingObjKey, anInstance.getInstanceID());
				aMarsIFImpl.AlarmDao.deleteAlarm(0, anInstance.getEventObjKey());
				aMarsIFImpl.notifierIF.removeAlarm(0, anInstance.getEventObjKey(), 0);

				// Only cancelled instances are collected; this list feeds the per-instance logs
				// and the email.
				cancelInstanceList.add(anInstance);
			}

			StringBuilder sb = new StringBuilder();
			sb.append(rsb.getString("wm.label.mars_cancel_meeting"));

			// createMarsModLogs(companyKey, userKey, meetingObjKey, sb) through the retry aspect
			int companyKey = aCompany.getCompanyKey();
			int userKey = aUser.getUserKey();
			Object logArgs[] = new Object[4];
			logArgs[0] = Conversions.intObject(companyKey);
			logArgs[1] = Conversions.intObject(userKey);
			logArgs[2] = Conversions.intObject(aMeetingObjKey);
			logArgs[3] = sb;
			JoinPoint logJp = Factory.makeJP(ajc$tjp_231, aMarsIFImpl, aMarsIFImpl, logArgs);
			TransRetryAspect transaspectOf = TransRetryAspect.aspectOf();
			Object tmpAroundClosure[] = new Object[7];
			tmpAroundClosure[0] = aMarsIFImpl;
			tmpAroundClosure[1] = aMarsIFImpl;
			tmpAroundClosure[2] = Conversions.intObject(companyKey);
			tmpAroundClosure[3] = Conversions.intObject(userKey);
			tmpAroundClosure[4] = Conversions.intObject(aMeetingObjKey);
			tmpAroundClosure[5] = sb;
			tmpAroundClosure[6] = logJp;
			Conversions.intValue(transaspectOf.annoteAboveMethod(
					((AroundClosure) new MarsIFImpl$AjcClosure661(tmpAroundClosure)).linkClosureAndJoinPoint(4112)));

			// Each cancelled instance gets its own join point and retry-aspect call, built from
			// ajc$tjp_232.
			for (MeetingInstanceBase ins : (List<MeetingInstanceBase>)cancelInstanceList) {
				// createMarsModLogs(companyKey, userKey, instanceID, sb) through the retry aspect
				int insCompanyKey = aCompany.getCompanyKey();
				int insUserKey = aUser.getUserKey();
				int instanceID = ins.getInstanceID();
				Object logArgs2[] = new Object[4];
				logArgs2[0] = Conversions.intObject(insCompanyKey);
				logArgs2[1] = Conversions.intObject(insUserKey);
				logArgs2[2] = Conversions.intObject(instanceID);
				logArgs2[3] = sb;
				JoinPoint logJp2 = Factory.makeJP(ajc$tjp_232, aMarsIFImpl, aMarsIFImpl, logArgs2);
				TransRetryAspect transaspectOf2 = TransRetryAspect.aspectOf();
				Object tmpAroundClosure2[] = new Object[7];
				tmpAroundClosure2[0] = aMarsIFImpl;
				tmpAroundClosure2[1] = aMarsIFImpl;
				tmpAroundClosure2[2] = Conversions.intObject(insCompanyKey);
				tmpAroundClosure2[3] = Conversions.intObject(insUserKey);
				tmpAroundClosure2[4] = Conversions.intObject(instanceID);
				tmpAroundClosure2[5] = sb;
				tmpAroundClosure2[6] = logJp2;
				Conversions.intValue(transaspectOf2.annoteAboveMethod(
						((AroundClosure) new MarsIFImpl$AjcClosure663(tmpAroundClosure2)).linkClosureAndJoinPoint(4112)));
			}

			// The email receives the meeting and only the instances that were cancelled.
			String notification_email_flag = aFormSetting.getValue("notification_flag", "N");
			if (notification_email_flag.equals("Y"))
				aMarsIFImpl.notifierIF.emailCancelMeeting(aFormSetting, aCompany, aUser, meetingBase, cancelInstanceList);
		} catch (Throwable undeclared) {
			throw rethrow$(undeclared);
		}
	}

	// Runs cancelMeeting_aroundBody664 inside the transaction aspect.
	static final void cancelMeeting_aroundBody666(MarsIFImpl aMarsIFImpl, FormSetting aFormSetting, Company aCompany,
			User aUser, int aMeetingObjKey, JoinPoint jp) {
		// Wrapper packs the meeting key boxed, then jp, with ajc$tjp_233.
		AbstractTransactionAspect aspectOf = AnnotationTransactionAspect.aspectOf();
		Object inner[] = new Object[6];
		inner[0] = aMarsIFImpl;
		inner[1] = aFormSetting;
		inner[2] = aCompany;
		inner[3] = aUser;
		inner[4] = Conversions.intObject(aMeetingObjKey);
		inner[5] = jp;
		aspectOf.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(
				aMarsIFImpl, new MarsIFImpl$AjcClosure665(inner), ajc$tjp_233);
	}

	/**
	 * Returns aOther.genMarsKey() directly; aMarsIFImpl and jp are not used.
	 */
	static final int genMarsKey_aroundBody668(MarsIFImpl aMarsIFImpl, MarsIFImpl aOther, JoinPoint jp) {
		return aOther.genMarsKey();
	}

	/**
	 * Writes a reminder-log row whose key is generated first by genMarsKey through the retry
	 * aspect.
	 */
	static final void addMeetingRemindingLog_aroundBody670(MarsIFImpl aMarsIFImpl, int aCompanyKey,
			int aMeetingInstanceObjKey, String aSendTo, JoinPoint jp) {
		try {
			MarsDaoIF marsDaoIF = aMarsIFImpl.MarsDao;
			// the new log key comes from genMarsKey() through the retry aspect
			JoinPoint keyJp = Factory.makeJP(ajc$tjp_234, aMarsIFImpl, aMarsIFImpl);
			TransRetryAspect transaspectOf = TransRetryAspect.aspectOf();
			Object tmpAroundClosure[] = new Object[3];
			tmpAroundClosure[0] = aMarsIFImpl;
			tmpAroundClosure[1] = aMarsIFImpl;
			tmpAroundClosure[2] = keyJp;
			// The generated key is unboxed and passed as the third argument, between the instance
			// key and the recipients.
			marsDaoIF.createMeetingRemindingLog(aCompanyKey, aMeetingInstanceObjKey,
					Conversions.intValue(transaspectOf.annoteAboveMethod(
							((AroundClosure) new MarsIFImpl$AjcClosure669(tmpAroundClosure)).linkClosureAndJoinPoint(4112))),
					aSendTo);
		} catch (Throwable undeclared) {
			throw rethrow$(undeclared);
		}
	}

	// Runs addMeetingRemindingLog_aroundBody670 inside the transaction aspect.
	static final void addMeetingRemindingLog_aroundBody672(MarsIFImpl aMarsIFImpl, int aCompanyKey,
			int aMeetingInstanceObjKey, String aSendTo, JoinPoint jp) {
		// Array of five: this instance, both boxed keys, the recipients and jp, with ajc$tjp_235.
		AbstractTransactionAspect aspectOf = AnnotationTransactionAspect.aspectOf();
		Object inner[] = new Object[5];
		inner[0] = aMarsIFImpl;
		inner[1] = Conversions.intObject(aCompanyKey);
		inner[2] = Conversions.intObject(aMeetingInstanceObjKey);
		inner[3] = aSendTo;
		inner[4] = jp;
		aspectOf.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(
				aMarsIFImpl, new MarsIFImpl$AjcClosure671(inner), ajc$tjp_235);
	}

	/**
	 * Calls store on the report itself; aMarsIFImpl and jp are not used.
	 */
	static final void store_aroundBody674(MarsIFImpl aMarsIFImpl, MarsReport aMarsReport, Company aCompany, User aUser,
			JoinPoint jp) {
		aMarsReport.store(aCompany, aUser);
	}

	/**
	 * Stores the report through the retry aspect and then stores its report rule, both inside the
	 * outer transaction.
	 */
	static final MarsReport storeMarsReport_aroundBody676(MarsIFImpl aMarsIFImpl, MarsReport aMarsReport,
			Company aCompany, User aUser, JoinPoint jp) {
		try {
			// aMarsReport.store(aCompany, aUser) through the retry aspect
			JoinPoint storeJp = Factory.makeJP(ajc$tjp_236, aMarsIFImpl, aMarsReport, aCompany, aUser);
			TransRetryAspect transaspectOf = TransRetryAspect.aspectOf();
			Object tmpAroundClosure[] = new Object[5];
			tmpAroundClosure[0] = aMarsIFImpl;
			tmpAroundClosure[1] = aMarsReport;
			tmpAroundClosure[2] = aCompany;
			tmpAroundClosure[3] = aUser;
			tmpAroundClosure[4] = storeJp;
			// The value returned by the retry aspect is ignored, since store returns nothing used
			// here.
			transaspectOf.annoteAboveMethod(
					((AroundClosure) new MarsIFImpl$AjcClosure675(tmpAroundClosure)).linkClosureAndJoinPoint(4112));
			// The rule store runs after the report store and outside the retry aspect.
			aMarsReport.getMarsReportHandler(aCompany, aUser).storeMarsReportRule();
			// Returns the same report object that was passed in.
			return aMarsReport;
		} catch (Throwable undeclared) {
			throw rethrow$(undeclared);
		}
	}

	// Runs storeMarsReport_aroundBody676 inside the transaction aspect.
	static final MarsReport storeMarsReport_aroundBody678(MarsIFImpl aMarsIFImpl, MarsReport aMarsReport,
			Company aCompany, User aUser, JoinPoint jp) {
		AbstractTransactionAspect aspectOf = AnnotationTransactionAspect.aspectOf();
		Object inner[] = new Object[5];
		inner[0] = aMarsIFImpl;
		inner[1] = aMarsReport;
		inner[2] = aCompany;
		inner[3] = aUser;
		inner[4] = jp;
		// The transaction aspect's Object result is cast back to the MarsReport the body returns.
		return (MarsReport) aspectOf.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(
				aMarsIFImpl, new MarsIFImpl$AjcClosure677(inner), ajc$tjp_237);
	}

}
