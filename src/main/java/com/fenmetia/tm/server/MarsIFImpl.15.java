/*
 * Formats meeting times, dates, repeat rules, rooms and issue state names into localized display
 * strings, and sends meeting and meeting-minute updates through TransRetryAspect. The date-time
 * builders call formatMarsTime for the start and end times. makeMeetingDateTime hands
 * non-repeating meetings to makeMeetingDateTimeNoRepeat. The change-log builder compares old and
 * new minutes field by field, using these same formatters and LogUtil.makeChangeLog, and writes a
 * record only when something differed. Each transactional update packs its arguments into a
 * JoinPoint built from one of the static join-point parts, passes a closure to the aspect, returns
 * the aspect's result, and hands any Throwable to rethrow$.
 */
package com.fenmetia.tm.server;
import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.Literal;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.TimestampedObjectCacheManager;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.spring.transRetry.TransRetryAspect;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.EventInstance;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.LogUtil;
import com.fenmetia.tm.data.MarsModule;
import com.fenmetia.tm.data.Meeting;
import com.fenmetia.tm.data.MeetingBase;
import com.fenmetia.tm.data.MeetingDiscussion;
import com.fenmetia.tm.data.MeetingInstanceBase;
import com.fenmetia.tm.data.MeetingMinutes;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.MarsDaoIF;
import java.util.List;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.aspectj.ConfigurableObject;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class MarsIFImpl  extends TimestampedObjectCacheManager<Integer, MarsModule> implements MarsIF,
		ConfigurableObject {
	
	/**
	 * Supplies display names for the host and recorder when the modification log compares old and
	 * new minutes.
	 */
	@Autowired
	private UserIF userIF;
	
	/**
	 * The data access object behind the meeting-instance lookups; the company key and filter are
	 * passed straight through to it.
	 */
	@Autowired
	private MarsDaoIF MarsDao;

	/**
	 * Each static part is used by exactly one method below to build that method's JoinPoint, so
	 * the aspect can tell the calls apart. The static block below builds them once.
	 */
	private static JoinPoint.StaticPart ajc$tjp_191;
	private static JoinPoint.StaticPart ajc$tjp_192;
	private static JoinPoint.StaticPart ajc$tjp_195;
	private static JoinPoint.StaticPart ajc$tjp_196;
	private static JoinPoint.StaticPart ajc$tjp_198;

	static {
		Factory factory = new Factory("MarsIFImpl.java", MarsIFImpl.class);
		ajc$tjp_191 = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "updateMeetingMinute", "com.fenmetia.tm.server.MarsIFImpl",
				"com.fenmetia.tm.data.Company:com.fenmetia.tm.data.User:com.fenmetia.framework.servlet.FormSetting:com.fenmetia.tm.data.MeetingMinutes:com.fenmetia.framework.common.ValidationException",
				"company:user:fs:oldMeetingMinutes:ve", "com.fenmetia.framework.common.ValidationException",
				"com.fenmetia.tm.data.MeetingMinutes"), 7916);
		ajc$tjp_192 = factory.makeSJP("method-call",
				factory.makeMethodSig("1", "createMarsModLogs", "com.fenmetia.tm.server.MarsIFImpl",
				"int:int:int:java.lang.CharSequence", "companyKey:userKey:marsObjKey:logChanges", "", "int"), 8399);
		ajc$tjp_195 = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "updateMeetingInfo", "com.fenmetia.tm.server.MarsIFImpl",
				"com.fenmetia.framework.servlet.FormSetting:com.fenmetia.tm.data.Company:com.fenmetia.tm.data.User:com.fenmetia.tm.data.MeetingBase:com.fenmetia.tm.server.EventIFImpl$EventConfiguration:org.json.JSONObject",
				"fs:company:user:oldMeetingBase:timeConf:reMap",
				"com.fenmetia.framework.common.ServerException:com.fenmetia.framework.common.ValidationException:org.json.JSONException",
				"com.fenmetia.tm.data.Meeting"), 8413);
		ajc$tjp_196 = factory.makeSJP("method-execution",
				factory.makeMethodSig("2", "updateMeetingInfoNoChangeRepeatSetting",
				"com.fenmetia.tm.server.MarsIFImpl",
				"com.fenmetia.framework.servlet.FormSetting:com.fenmetia.tm.data.Company:com.fenmetia.tm.data.User:com.fenmetia.tm.data.MeetingBase:com.fenmetia.tm.server.EventIFImpl$EventConfiguration",
				"fs:company:user:oldMeetingBase:timeConf", "com.fenmetia.framework.common.ServerException",
				"void"), 8478);
		ajc$tjp_198 = factory.makeSJP("method-execution",
				factory.makeMethodSig("2", "updateMeetingInfoChangeRepeat", "com.fenmetia.tm.server.MarsIFImpl",
				"com.fenmetia.framework.servlet.FormSetting:com.fenmetia.tm.data.Company:com.fenmetia.tm.data.User:com.fenmetia.tm.data.MeetingBase:com.fenmetia.tm.server.EventIFImpl$EventConfiguration:java.util.List",
				"fs:company:user:oldMeetingBase:timeConf:eventDateList", "", "void"), 8583);
	}

	/**
	 * The result comes from the aspect call and is cast to MeetingMinutes. Any Throwable, checked
	 * or not, is passed to rethrow$.
	 */
	@Override
	@Transactional
	public MeetingMinutes updateMeetingMinute(Company company, User user, FormSetting fs, MeetingMinutes oldMeetingMinutes, ValidationException ve) throws ValidationException 
	{		
		try {
			// Update meeting minute info through the transaction retry aspect
			Object[] args = new Object[] { company, user, fs, oldMeetingMinutes, ve };
			// The args array must keep the parameter order of the method signature, because the
			// JoinPoint exposes these values to the aspect.
			JoinPoint joinPoint = Factory.makeJP(ajc$tjp_191, this, this, args);
			TransRetryAspect aspect = TransRetryAspect.aspectOf();
			// The closure gets the same values with this first and the JoinPoint last, so it can
			// run the update on this instance.
			Object[] closureArgs = new Object[] { this, company, user, fs, oldMeetingMinutes, ve, joinPoint };
			return (MeetingMinutes) aspect.annoteAboveMethod(
					new MarsIFImpl$AjcClosure541(closureArgs).linkClosureAndJoinPoint(69648));
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}

	/**
	 * Returns a leading space, the am or pm label, another space, then h:mm on a 12-hour clock.
	 * For example, (13, 5) gives " pm 1:05" with the bundle's labels, and (0, 7) gives " am
	 * 12:07".
	 */
	@Override
	public String formatMarsTime(int hour, int minute, CtuResourceBundle rb) {
		StringBuilder result = new StringBuilder();
		// This carries one overflowing hour into the next, so callers can pass start plus duration
		// without normalizing it. For example, (23, 75) becomes hour 24, minute 15, and the next
		// check wraps that to hour 0.
		if (minute >= 60) {
			hour++;
			minute -= 60;
		}
		if (hour >= 24) {
			hour = hour - 24;
		}
		int test_hour = hour;
		int hh = hour;
		// Midnight shows as 12, and noon keeps hour 12 but is labelled pm because test_hour is 12.
		if (hour == 0) {
			hh = 12;
		} else if (hour > 12) {
			hh = test_hour - 12;
		}
		// am or pm is decided from the 24-hour value kept in test_hour, not from the 12-hour hh.
		if (test_hour < 12) {
			result.append(" ");
			result.append(rb.getString("wm.label.date_format_am"));
			result.append(" ");
		} else {
			result.append(" ");
			result.append(rb.getString("wm.label.date_format_pm"));
			result.append(" ");
		}
		// Pads single-digit minutes with a zero, so 5 prints as "05".
		if (minute < 10) {
			result.append(hh);
			result.append(":");
			result.append(0);
			result.append(minute);
		} else {
			result.append(hh);
			result.append(":");
			result.append(minute);
		}
		return result.toString();
	}
	
	/**
	 * The difference is packed as hours times 100 plus minutes. For example, 9:30 to 11:15 is 105
	 * minutes, formatted as "0145", which parses to 145.
	 */
	@Override
	public int calculateMarsDateDuration(int startHour, int startMinute, int endHour, int endMinute) {
		int totalMinute = endHour * 60 + endMinute
				 - (startHour * 60 + startMinute);
		return Integer.parseInt(String.format("%02d%02d", totalMinute / 60, totalMinute % 60));
	}
	
	/**
	 * Returns an empty string for a null issue. An explicit issue state takes precedence over a
	 * workflow state.
	 */
	@Override
	public String makeMarsIssueStateName(Company company, Issue issue) {
		String ret = "";
		if (issue != null) {
			// The workflow state counts only if the company has the workflow module, and the issue
			// is either a root (root key 0) or has task flow enabled.
			boolean isTaskFlowEnabled = company.hasWorkflowModule()
					&& (issue.getRootObjKey() == 0 || issue.isTaskFlowEnabled());
			if (issue.getIssueStateKey() > 0) {
				ret = issue.getIssueStateName();
			} else if (issue.getWorkflowStateInstanceKey() > 0 && isTaskFlowEnabled) {
				ret = issue.getWorkflowStateName();
			}
		}
		return ret;
	}
	
	/**
	 * Uses the same rule as makeMarsIssueStateName, applied to the getters of a meeting
	 * discussion.
	 */
	@Override
	public String makeMarsMeetingDiscussionStateName(Company company, MeetingDiscussion issue) {
		String ret = "";
		if (issue != null) {
			boolean isTaskFlowEnabled = company.hasWorkflowModule()
					&& (issue.getRootObjKey() == 0 || issue.isTaskFlowEnabled());
			if (issue.getIssueStateKey() > 0) {
				ret = issue.getIssueStateName();
			} else if (issue.getWorkflowStateInstanceKey() > 0 && isTaskFlowEnabled) {
				ret = issue.getWorkflowStateName();
			}
		}
		return ret;
	}

	/**
	 * The result is the start date, the formatted start time and, when the duration is positive, "
	 * - " and the end time. A null argument gives an empty string.
	 */
	@Override
	public String makeMeetingMinuteDateTime(MeetingMinutes meetingMinutes,
											CtuResourceBundle rb) {
		StringBuilder result = new StringBuilder();
		if (meetingMinutes != null) {
			CtuDate startDate = meetingMinutes.getMeetingCtuDate();
			result.append(startDate.toString());
			result.append(" ");
			result.append(formatMarsTime(meetingMinutes.getStartTimeHour(), meetingMinutes.getStartTimeMinute(),
					rb));
			if (meetingMinutes.getDuration() > 0) {
				// The hour and minute are added without normalizing; formatMarsTime later carries
				// extra minutes into the hour and wraps 24 to 0.
				int hh = meetingMinutes.getStartTimeHour()
						+ meetingMinutes.getDurationHour();
				int mm = meetingMinutes.getStartTimeMinute()
						+ meetingMinutes.getDurationMinute();
				result.append(" - ");
				// Detects an end on the next day, either an hour of 24 or more, or hour 23 with
				// minutes that overflow. For example, a start at 22:30 with a duration of 1:45
				// gives 23 and 75, so the date one day later is printed before " am 12:15".
				if (hh >= 24 || (mm >= 60 && hh == 23)) {
					// The base date is cloned before addDays, so the object held by the meeting
					// minutes is not changed.
					CtuDate endDate = meetingMinutes.getEventCtuDate().clone();
					endDate.addDays(1);
					result.append(endDate.toString());
					result.append(" ");
				}
				result.append(formatMarsTime(hh, mm, rb));
			}
		}
		return result.toString();
	}

	/**
	 * Builds the same layout as makeMeetingMinuteDateTime, from a meeting instance.
	 */
	@Override
	public String makeMeetingInstanceDateTime(MeetingInstanceBase meetingInstanceBase,
											  CtuResourceBundle rb) {
		StringBuilder result = new StringBuilder();
		if (meetingInstanceBase != null) {
			CtuDate startDate = meetingInstanceBase.getMeetingCtuDate();
			result.append(startDate.toString());
			result.append(" ");
			result.append(formatMarsTime(meetingInstanceBase.getStartTimeHour(), meetingInstanceBase.getStartTimeMinute(),
					rb));
			if (meetingInstanceBase.getDuration() > 0) {
				int hh = meetingInstanceBase.getStartTimeHour()
						+ meetingInstanceBase.getDurationHour();
				int mm = meetingInstanceBase.getStartTimeMinute()
						+ meetingInstanceBase.getDurationMinute();
				result.append(" - ");
				if (hh >= 24 || (mm >= 60 && hh == 23)) {
					CtuDate endDate = meetingInstanceBase.getEventCtuDate().clone();
					endDate.addDays(1);
					result.append(endDate.toString());
					result.append(" ");
				}
				result.append(formatMarsTime(hh, mm, rb));
			}
		}
		return result.toString();
	}

	/**
	 * Builds a single-occurrence time range. The next-day end date is taken from the meeting date.
	 */
	@Override
	public String makeMeetingDateTimeNoRepeat(MeetingBase meetingBase,
			CtuResourceBundle rb) {
		StringBuilder result = new StringBuilder();
		if (meetingBase != null) {
			CtuDate startDate = meetingBase.getMeetingCtuDate();
			result.append(startDate.toString());
			result.append(" ");
			result.append(formatMarsTime(meetingBase.getStartTimeHour(),
					meetingBase.getStartTimeMinute(), rb));
			if (meetingBase.getDuration() > 0) {
				int hh = meetingBase.getStartTimeHour()
						+ meetingBase.getDurationHour();
				int mm = meetingBase.getStartTimeMinute()
						+ meetingBase.getDurationMinute();
				result.append(" - ");
				if (hh >= 24 || (mm >= 60 && hh == 23)) {
					CtuDate endDate = meetingBase.getMeetingCtuDate().clone();
					endDate.addDays(1);
					result.append(endDate.toString());
					result.append(" ");
				}
				result.append(formatMarsTime(hh, mm, rb));
			}
		}
		return result.toString();
	}
	
	/**
	 * A repeating meeting reads: from-label, start date, start-label, every-label, the optional
	 * gap, the unit and its details, the time range, then ", until" and the repeat end date.
	 */
	@Override
	public String makeMeetingDateTime(CtuResourceBundle rb,
			MeetingBase meetingBase) {
		StringBuilder result = new StringBuilder();
		if (meetingBase != null) {
			// Repeat type 0 means no repetition; that string is returned directly, and the repeat
			// wording below is skipped.
			if (meetingBase.getRepeatType() == 0) {
				return makeMeetingDateTimeNoRepeat(meetingBase, rb);
			}
			result
					.append(rb.getString("wm.label.mars_meeting_repeat_info_from"))
					.append(" ");
			result.append(meetingBase.getMeetingCtuDate().toString())
					.append(" ");
			result.append(
							rb.getString("wm.label.mars_meeting_repeat_info_start"))
					.append(" ");
			result.append(
							rb.getString("wm.label.mars_meeting_repeat_info_every"))
					.append(" ");
			// A gap of 1 prints no number, giving "every week"; a gap of 3 gives "every 3 weeks".
			if (meetingBase.getRepeatGap() > 1) {
				result.append(meetingBase.getRepeatGap());
			}
			int repeatType = meetingBase.getRepeatType();
			if (repeatType == 1) {
				result.append(rb.getString("wm.label.event_repeat_type_days"));
			} else if (repeatType == 2) {
				result.append(rb.getString("wm.label.event_repeat_type_weeks"))
						.append(" ");
				List weekdays = meetingBase
						.getRepeatModifierAsList();
				// Weekday keys are joined with the comma label, and the "and" label goes before
				// the last one. For example, [mon, wed, fri] gives "mon , wed and fri " with
				// localized names.
				for (int i = 0; i < weekdays.size(); i++) {
					String wd = (String) weekdays.get(i);
					if (i != 0) {
						if (i == weekdays.size() - 1) {
							result.append(rb.getString("wm.label.and")).append(" ");
						} else {
							result.append(rb.getString("wm.label.comma"));
						}
					}
					result.append(
									rb.getString("wm.label.weekday_long." + wd))
							.append(" ");
				}
			} else if (repeatType == 3) {
				// For monthly repeats, type 2 means an nth weekday, type 1 the last day, and any
				// other value a numbered day of the month.
				int repeat_month_type = meetingBase
						.getDayInMonth().getDayInMonthType();
				result.append(rb.getString("wm.label.event_repeat_type_months"));
				if (repeat_month_type == 2) {
					result.append(rb
							.getString(
									"wm.label.repeat_month_week."
											+ meetingBase.getDayInMonth()
													.getWeek()));
					result.append(
							rb.getString("wm.label.weekday_long."
									+ meetingBase.getDayInMonth()
											.getWeekday()));
				} else if (repeat_month_type == 1) {
					result.append(rb
							.getString("wm.label.repeat_month_on_last_day"));
				} else {
					result.append(rb
							.getString("wm.label.n_th_day_prefix"));
					result.append(rb
							.getString("wm.label.n_th_day."
									+ meetingBase.getDayInMonth()
											.getDay()));
					result.append(rb
							.getString("wm.label.n_th_day_suffix"));
				}
			}
			result.append(" ");
			result.append(formatMarsTime(meetingBase.getStartTimeHour(),
					meetingBase.getStartTimeMinute(), rb));

			// The end-time logic matches makeMeetingDateTimeNoRepeat, including the next-day date
			// taken from the meeting date.
			if (meetingBase.getDuration() > 0) {
				int hh = meetingBase.getStartTimeHour()
						+ meetingBase.getDurationHour();
				int mm = meetingBase.getStartTimeMinute()
						+ meetingBase.getDurationMinute();
				result.append(" - ");
				if (hh >= 24 || (mm >= 60 && hh == 23)) {
					CtuDate endDate = meetingBase.getMeetingCtuDate().clone();
					endDate.addDays(1);
					result.append(endDate.toString());
					result.append(" ");
				}
				result.append(formatMarsTime(hh, mm, rb));
			}
			result.append(", ");
			result.append(rb.getString("wm.label.until")).append(" ");
			result.append(meetingBase.getRepeatCtuEndDate().toString());
		}

		return result.toString();
	}

	@Override
	public String makeMeetingMinuteRoomString(MeetingMinutes meetingMinutes) {
		String result = "";
		if (meetingMinutes != null) {
			result = makeMeetingRoomString(
					meetingMinutes.getMeetingRoomKey(),
					meetingMinutes.getMeetingRoom(),
					meetingMinutes.getOtherLocation());
		}
		return result;
	}

	/**
	 * A room key of 0 means no booked room, so the free-text other location is shown instead.
	 */
	@Override
	public String makeMeetingRoomString(int meetingRoomKey,
			String meetingRoom, String otherLocation) {
		if(meetingRoomKey == 0)
			return otherLocation;
		else 
			return meetingRoom;
	}

	/**
	 * Retrieve logs for meeting minute information.
	 * @param company
	 * @param user
	 * @param oldMeetingMinutes The meeting minute object before change
	 * @param newMeetingMinutes The meeting minute object after change
	 */
	private void makeMarsMeetingMinuteModLogs(Company company,
																		User user,
																		MeetingMinutes oldMeetingMinutes,
																		MeetingMinutes newMeetingMinutes) {
		// The resource bundle is read from user before the null check below, so user must not be
		// null even when the check returns early.
		CtuResourceBundle rb = user.getResourceBundle();
		
		// With either side missing there is nothing to compare, so no log is written.
		if (oldMeetingMinutes == null || newMeetingMinutes == null) {
			return;
		}

		StringBuilder logs = new StringBuilder();

		// Each makeChangeLog call compares one field's old and new values and appends to logs, so
		// logs stays empty when nothing changed.
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.mars_meeting_subject"), 
			oldMeetingMinutes.getMeetingSummary(), newMeetingMinutes.getMeetingSummary(), rb, true);
		LogUtil.makeChangeLog(
				logs,
				rb.getString("wm.label.mars_meeting_time"),
				makeMeetingMinuteDateTime(oldMeetingMinutes, rb),
				makeMeetingMinuteDateTime(newMeetingMinutes, rb), rb, true);
		LogUtil.makeChangeLog(
				logs,
				rb.getString("wm.label.mars_meeting_meeting_room"),
				makeMeetingMinuteRoomString(oldMeetingMinutes),
				makeMeetingMinuteRoomString(newMeetingMinutes), rb, true);
		// Host and recorder are compared by display name, built from the stored name and ID, not
		// by raw ID.
		LogUtil.makeChangeLog(logs,
				rb.getString("wm.label.mars_meeting_hosted_by"), userIF
						.getUserDisplayName(oldMeetingMinutes.getHostName(),
								oldMeetingMinutes.getHostID()), userIF
						.getUserDisplayName(newMeetingMinutes.getHostName(),
								newMeetingMinutes.getHostID()), rb, true);

		LogUtil.makeChangeLog(logs,
				rb.getString("wm.label.mars_meeting_recorder"), userIF
						.getUserDisplayName(oldMeetingMinutes.getRecorderName(),
								oldMeetingMinutes.getRecorderID()), userIF
						.getUserDisplayName(newMeetingMinutes.getRecorderName(),
								newMeetingMinutes.getRecorderID()), rb, true);

		LogUtil.makeChangeLog(logs,
				rb.getString("wm.label.mars_discussions_record"),
				oldMeetingMinutes.getDiscussionsRecord(),
				newMeetingMinutes.getDiscussionsRecord(), rb, true);

		// The record is written only when at least one field produced a log entry.
		if (logs.length() > 0) {
			int companyKey = company.getCompanyKey();
			int userKey = user.getUserKey();
			// The record is keyed by the object key of the new minutes.
			int mmObjKey = newMeetingMinutes.getMmObjKey();
			
			try {
				// Write the mod log record through the transaction retry aspect
				Object[] args = new Object[] { Conversions.intObject(companyKey), Conversions.intObject(userKey),
						Conversions.intObject(mmObjKey), logs };
				JoinPoint joinPoint = Factory.makeJP(ajc$tjp_192, this, this, args);
				TransRetryAspect aspect = TransRetryAspect.aspectOf();
				Object[] closureArgs = new Object[] { this, this, Conversions.intObject(companyKey),
						Conversions.intObject(userKey), Conversions.intObject(mmObjKey), logs, joinPoint };
				Conversions.intValue(aspect.annoteAboveMethod(
						new MarsIFImpl$AjcClosure543(closureArgs).linkClosureAndJoinPoint(4112)));
			} catch (Throwable thrown) {
				throw rethrow$(thrown);
			}
		}
	}
	
	/**
	 * Returns the Meeting produced by the aspect call. Errors from it are passed to rethrow$.
	 */
	@Override
	@Transactional
	public Meeting updateMeetingInfo(FormSetting fs, Company company, User user, MeetingBase oldMeetingBase, EventIFImpl.EventConfiguration timeConf, JSONObject reMap) throws ServerException, ValidationException, JSONException 
	{
		try {
			// Update meeting info through the transaction retry aspect
			Object[] args = new Object[] { fs, company, user, oldMeetingBase, timeConf, reMap };
			JoinPoint joinPoint = Factory.makeJP(ajc$tjp_195, this, this, args);
			TransRetryAspect aspect = TransRetryAspect.aspectOf();
			Object[] closureArgs = new Object[] { this, fs, company, user, oldMeetingBase, timeConf, reMap, joinPoint };
			return (Meeting) aspect.annoteAboveMethod(
					new MarsIFImpl$AjcClosure551(closureArgs).linkClosureAndJoinPoint(69648));
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}
	
	/**
	 * Runs a meeting update that takes no event-date list, through its own join-point part and
	 * closure. Nothing is returned.
	 */
	@Transactional
	private void updateMeetingInfoNoChangeRepeatSetting(FormSetting fs, Company company, User user, MeetingBase oldMeetingBase, EventIFImpl.EventConfiguration timeConf) throws ServerException 
	{			
		try {
			// Update meeting base only, through the transaction retry aspect
			Object[] args = new Object[] { fs, company, user, oldMeetingBase, timeConf };
			JoinPoint joinPoint = Factory.makeJP(ajc$tjp_196, this, this, args);
			TransRetryAspect aspect = TransRetryAspect.aspectOf();
			Object[] closureArgs = new Object[] { this, fs, company, user, oldMeetingBase, timeConf, joinPoint };
			aspect.annoteAboveMethod(
					new MarsIFImpl$AjcClosure555(closureArgs).linkClosureAndJoinPoint(69648));
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}
	
	@Override
	public List<MeetingInstanceBase> getMeetingInstanceBasesByMeeting(
			Company company, int meetingObjKey) throws ServerException {
		// The meeting key is formatted with %d, so only an integer can reach the Literal filter
		// appended to the query.
		return MarsDao.findMeetingInstances(company.getCompanyKey(), new Literal(String.format(" AND m.meeting_obj_key = %d \n", meetingObjKey)));
	}

	@Override
	public List<MeetingInstanceBase> getMeetingInstanceBasesByUserKey(
		int userKey) {
		return MarsDao.loadMeetingInstanceByUserKey(userKey);
	}
	
	/**
	 * Like updateMeetingInfoNoChangeRepeatSetting, but also passes eventDateList to the aspect
	 * closure.
	 */
	@Transactional
	private void updateMeetingInfoChangeRepeat(FormSetting fs, Company company, User user, MeetingBase oldMeetingBase, EventIFImpl.EventConfiguration timeConf, List<EventInstance> eventDateList) {
		try {
			// Update meeting with changed repeat setting through the transaction retry aspect
			Object[] args = new Object[] { fs, company, user, oldMeetingBase, timeConf, eventDateList };
			JoinPoint joinPoint = Factory.makeJP(ajc$tjp_198, this, this, args);
			TransRetryAspect aspect = TransRetryAspect.aspectOf();
			Object[] closureArgs = new Object[] { this, fs, company, user, oldMeetingBase, timeConf, eventDateList,
					joinPoint };
			aspect.annoteAboveMethod(
					new MarsIFImpl$AjcClosure561(closureArgs).linkClosureAndJoinPoint(69648));
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}
	
	/**
	 * Reports a change if the repeat type, gap, modifier, meeting date or repeat end date differs
	 * from the new configuration.
	 */
	@Override
	public boolean isMeetingRepeatSettingChanged(MeetingBase oldMeetingBase, EventIFImpl.EventConfiguration timeConf) {
		boolean hasChange = (oldMeetingBase.getRepeatType() != timeConf.repeatType)
				|| (oldMeetingBase.getRepeatGap() != timeConf.repeatGap)
				|| (oldMeetingBase.getRepeatModifier() != timeConf.repeatModifier)
				|| (oldMeetingBase.getMeetingDate() != timeConf.eventDate)
				|| (oldMeetingBase.getRepeatEndDate() != timeConf.repeatEndDate);

		// When both the old and the new settings are non-repeating, differences in date or repeat
		// fields still count as no repeat change.
		if(oldMeetingBase.getRepeatType() == 0 && timeConf.repeatType == 0) {
			hasChange = false;
		}
		
		return hasChange;
	}
}
