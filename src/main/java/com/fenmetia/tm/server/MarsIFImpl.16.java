/*
 * Spring service that applies meeting edits. It rebuilds meetings and their instances from
 * submitted form values through CalendarMapper, composes localized change logs with LogUtil and
 * the user's resource bundle, and persists them through a MeetingDAO created per call. The series
 * update follows a fixed order: reload the old meeting, build the new one, build the logs, then
 * work out a change level that decides whether other instances are updated or cancelled, and
 * finish with one DAO write. The single-instance update first checks which instances are affected,
 * writes the fields, and only then writes the logs, audit trail and modification logs. The agenda
 * and note methods write through the DAO first and add a log entry only when LogUtil produced
 * text; the attendant methods delegate straight to the DAO.
 */
package com.fenmetia.tm.server;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuRuntimeException;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.TimestampedObjectCacheManager;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.FormValues;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.LogUtil;
import com.fenmetia.tm.data.MarsModule;
import com.fenmetia.tm.data.MeetingBase;
import com.fenmetia.tm.data.MeetingInstance;
import com.fenmetia.tm.data.MeetingInstanceBase;
import com.fenmetia.tm.data.User;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import org.json.JSONObject;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Each method creates its own CalendarMapper and MeetingDAO, and none of the shown methods stores
 * anything in fields, so no state passes between calls through this class's own code.
 */
@Service
public class MarsIFImpl extends TimestampedObjectCacheManager<Integer, MarsModule> implements MarsIF {	
	
	/**
	 * Updates a meeting instance and, where the change level requires it, its other instances.
	 * @param fs the form setting holding the submitted values
	 * @param company the company of the meeting
	 * @param user the user updating the meeting
	 * @param oldMeetingInstanceBase the old meeting instance values of the master record
	 * @param timeConf the event time configuration
	 * @param reMap this contains logs of changes made to recurrence or reminder
	 * @return the new meeting instance
	 * @throws ServerException 
	 */
	@Override
	@Transactional
	public MeetingInstance updateMeetingInstanceInfo(
		FormSetting fs, Company company, 
		User user, MeetingInstanceBase oldMeetingInstanceBase, 
		EventIFImpl.EventConfiguration timeConf, JSONObject reMap) throws ServerException {
		
		// Both mapper calls below read the submitted values from this same FormValues.
		FormValues fv = fs.getValues();		
		MeetingInstance newMeetingInstance = null;
		CalendarMapper calendarMapper = new CalendarMapper();
		// The DAO is bound to the company, and the company is also passed to it explicitly on the
		// write.
		MeetingDAO dao = new MeetingDAO(company);
		MeetingBase oldMeeting = null;
		MeetingBase newMeeting = null;
		int meetingObjKey = 0;
		int instanceID = 0;
		int typeID = MarsIF.TYPE_MEETING;
		Collection<MeetingInstance> meetingInstanceList = null;
		// Stays null unless the change level exceeds the old basic instance ID, so the final DAO
		// call then receives null here.
		Collection<MeetingInstance> modifiedMeetingInstanceList = null;
		CtuResourceBundle rb = user.getResourceBundle();
		
		try {
			meetingObjKey = oldMeetingInstanceBase.getMeetingObjKey();
			instanceID = oldMeetingInstanceBase.getInstanceID();
			// The meeting is reloaded by instance ID rather than built from the passed base; its
			// own instance ID is the threshold that the change level is compared with.
			oldMeeting = calendarMapper.getMeetingInfo(instanceID, company);
			int oldMeetingBasicInstanceID = oldMeeting.getInstanceID();
			// When makeMeetingInfo returns null, nothing is built, logged or written, and the
			// method returns null.
			newMeeting = calendarMapper.makeMeetingInfo(user, fv, timeConf, oldMeeting);
			
			if (newMeeting != null) {
				// Built with the editing user's key, unlike the key-0 instance used for comparison
				// in the single-instance update.
				newMeetingInstance = calendarMapper.makeMeetingInstance(
						user.getUserKey(), fv, timeConf);
			}
			
			//Make change logs if newMeeting is not null
			if (newMeeting != null) {				
				//Build the change logs of the meeting
				StringBuilder meetingLogs = new StringBuilder();
				// Log order is common field changes, then the recurrence-rule text from reMap,
				// then whatever makeUpdateCRLogs appends to the same builder. reMap must contain
				// "reRuleLogs"; otherwise org.json getString throws JSONException, which is not
				// one of the caught types.
				meetingLogs.append(makeCommonChangeLogs(rb, oldMeetingInstanceBase, newMeetingInstance, 
					true/*currentModule*/)).append(reMap.getString("reRuleLogs"));
				
				calendarMapper.makeUpdateCRLogs(meetingLogs, reMap, rb, true);
					
				//Get the level of the original meeting
				int level = oldMeetingInstanceBase.determineChangeLevel(reMap);
				
				//Process the other meetingInstances if level > oldMeetingBasicInstanceID
				if (level > oldMeetingBasicInstanceID) {
					// Loaded only in this branch; the same list feeds both the future-instance
					// update and the cancellation search.
					meetingInstanceList = getMeetingInstances(
						company, meetingObjKey, oldMeetingBasicInstanceID);
					
					List<MeetingInstance> meetingInstanceForCancellation ;
					String cancelledLog = null;
					
					// The returned collection is what the DAO receives as the modified instances.
					modifiedMeetingInstanceList = calendarMapper.updateFutureInstances(
						meetingObjKey, oldMeetingInstanceBase, 
						meetingInstanceList, reMap, newMeeting);
					
					// Example: with a basic instance ID of 3 and a level of 5, this branch runs
					// and the mapper picks cancellations from the loaded list using both numbers;
					// with a level of 3 or less, the branch is skipped.
					meetingInstanceForCancellation = calendarMapper
						.getCancelledMeetingInstanceList(meetingInstanceList, oldMeetingBasicInstanceID, level);
					// A cancelled-instance log is built only when there are cancellations and
					// reMap has the "reRuleChgRE" key; has() checks only that the key is present,
					// not its value.
					if (!meetingInstanceForCancellation.isEmpty() && reMap.has("reRuleChgRE")) {
						cancelledLog = calendarMapper.reSetMeetingCancelledList(
							rb, meetingInstanceForCancellation);
						
						// An empty cancelled log adds nothing, so no recalculation header appears
						// without details.
						if (!cancelledLog.isEmpty()) {
							meetingLogs.append(LogUtil.makeLog(
								rb.getString("mc.recurrence_pattern_recalculated_detected"),
								cancelledLog));
						}
					}					
				}
				
				// One DAO call receives the old and new records, the accumulated logs and the
				// modified-instance list, so the meeting and its instances are written together.
				dao.updateMeetingInstanceInfo(
					oldMeetingInstanceBase, oldMeeting, company, user, newMeeting, 
					newMeetingInstance, meetingLogs, typeID, modifiedMeetingInstanceList);
			}
			
		} catch (CtuRuntimeException dEx) {
			// Wrapped with the form setting and logger so callers only handle ServerException.
			throw new ServerException(fs, dEx, logger);
		} catch (NullPointerException ex) {
			// For example, a null oldMeeting would fail at getInstanceID and be reported here in
			// the same wrapped form.
			throw new ServerException(fs, ex, logger);
		}
		
		// Null when makeMeetingInfo returned null.
		return newMeetingInstance;
	}

	/**
	 * Updates a single meeting instance.
	 * @param fs the form setting holding the submitted values
	 * @param company the company of the meeting
	 * @param user the user updating the meeting
	 * @param oldMeetingInstanceBase the old meeting instance values of the master record
	 * @param timeConf the event time configuration
	 * @param reMap this contains logs of changes made to recurrence or reminder
	 * @return the new meeting instance
	 * @throws ServerException 
	 */
	@Override
	@Transactional
	public MeetingInstance updateSingleMeetingInstanceInfo (
		FormSetting fs, Company company,
		User user, MeetingInstanceBase oldMeetingInstanceBase,
		EventIFImpl.EventConfiguration timeConf, JSONObject reMap) throws ServerException {
		
		FormValues fv = fs.getValues();
		// Starts as an empty instance, so the caller gets a non-null result even when newMeeting
		// turns out null.
		MeetingInstance newMeetingInstance = new MeetingInstance();
		CalendarMapper calendarMapper = new CalendarMapper();
		MeetingDAO dao = new MeetingDAO(company);
		MeetingBase oldMeeting = null;
		MeetingBase newMeeting = null;
		int instanceID = 0;
		int typeID = MarsIF.TYPE_MEETING;
		ArrayList<MeetingInstance> modifiedMeetingInstanceList = null;
		CtuResourceBundle rb = user.getResourceBundle();
		String logs = null;
		//Flags
		boolean oldMeetingExists = false;
		boolean newMeetingExists = false;
		
		try {
			// The comparison instance is built with user key 0; the instance that is actually
			// saved is built later with the editor's key.
			compareMeetingInstances(
				oldMeetingInstanceBase, calendarMapper.makeMeetingInstance(
					0, fv, timeConf));
			
			//Create MIS master record if it does not exist in table master_instance_separation
			dao.createMISMasterRecordIfNotExists(
				company, oldMeetingInstanceBase.getMeetingObjKey(), oldMeetingInstanceBase.getInstanceID());
			
			//Get the affected meeting instances
			modifiedMeetingInstanceList = dao.checkMeetingInstance(company, oldMeetingInstanceBase, reMap);
			
			
			// get(0) needs a non-empty list. Example: two instances whose first has ID 1 set only
			// oldMeetingExists and processing continues; two instances whose first has ID 2 set
			// neither flag, so the time-mismatch exception is thrown.
			if (modifiedMeetingInstanceList.get(0).getInstanceID() == 1) { 
				oldMeetingExists = true;
			}
			if (modifiedMeetingInstanceList.size() == 1 ) { 
				newMeetingExists = true;
			}
			
			// At least one flag must be set before anything is written.
			if (!oldMeetingExists && !newMeetingExists) {//check time match
				throw new CronofyException("mn.cronofy.meeting_time_mismacth");
			}
			
			// Unlike the series update, the old meeting comes from the passed base rather than
			// from a reload.
			oldMeeting = calendarMapper.turnMeetInstanceBtoM(oldMeetingInstanceBase);			
			instanceID = oldMeeting.getInstanceID();
			newMeeting = calendarMapper.makeMeetingInfo(user, fv, timeConf, oldMeeting);
			
			// Fields are written before any log is built; with a null newMeeting nothing is
			// written and the empty instance is returned.
			if (newMeeting != null) {
				newMeetingInstance = calendarMapper.makeMeetingInstance(
					user.getUserKey(), fv, timeConf);
				
				//Update the meeting instance fields
				dao.updateMeetingInstanceFields(
					oldMeetingInstanceBase, oldMeeting, company, user, newMeeting, 
					newMeetingInstance, typeID);
			}			
			
			if (newMeeting != null) {
				//Common change logs
				logs = makeCommonChangeLogs(
					rb, oldMeetingInstanceBase, newMeetingInstance, true/*currentModule*/);				

				//New recurrence info
				StringBuilder crLogs = new StringBuilder(logs);
				calendarMapper.makeUpdateCRLogs(crLogs, reMap, rb, true);
				logs = crLogs.toString();
				
				//Make change logs if agenda is different
				if (!Objects.equals(
					oldMeetingInstanceBase.getAgenda(), newMeetingInstance.getAgenda())) {
					
					
					// makeBasicChangeLog returns a new string built on the current logs, so the
					// agenda entry is combined with the earlier ones; Objects.equals treats two
					// null agendas as equal and logs nothing.
					logs = LogUtil.makeBasicChangeLog(rb, 
						rb.getString("wm.label.mars_meeting_agenda"), 
						oldMeetingInstanceBase.getAgenda(), 
						newMeetingInstance.getAgenda(), 
						logs, 
						true/*makeDetailedLog*/);					
				}
				
				// Order: the instance rows with their logs, then the audit trail, then the
				// meeting's modification logs, all inside the same transactional call.
				dao.updateMeetingInstance(oldMeetingInstanceBase, user.getUserKey(), logs, modifiedMeetingInstanceList);
				
				//Make change logs and audit trail
				dao.auditTrailSingleMeeting(oldMeeting, newMeeting, company, user, UserLogConstants.MY_CALENDAR_CHANGE);
				
				//Update the modification logs
				dao.updateModLogs(newMeeting, user, logs);
			}
		}  catch (CronofyException ex) {
			// Passes an extra true flag to ServerException, unlike the other two catches.
			throw new ServerException(fs, ex, true, logger);
		}   catch (CtuRuntimeException dEx) {
			throw new ServerException(fs, dEx, logger);
		} catch (NullPointerException ex) {
			throw new ServerException(fs, ex, logger);
		}
		
		return newMeetingInstance;
	}

	/**
	 * Builds one buffer in a fixed field order (subject, time, room, security level, host,
	 * recorder, agenda) and writes it only when at least one entry was added.
	 */
	private void makeMarsMeetingModLogs(
		Company company, User user, MeetingBase oldMeeting, MeetingBase newMeeting) throws ServerException {
		
		CtuResourceBundle rb = user.getResourceBundle();
		StringBuilder logs = new StringBuilder();
		
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.mars_meeting_subject"),  
				oldMeeting.getSummary(), newMeeting.getSummary(), rb, true);
		
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.mars_meeting_time"), 
				makeMeetingDateTime(rb, oldMeeting), 
				makeMeetingDateTime(rb, newMeeting), rb, true);
		
		makeChangeMeetingRoomLog(logs, oldMeeting, newMeeting, rb, true);
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.mars.meeting_security_level"), 
				oldMeeting.getClassification(), newMeeting.getClassification(), rb, true);
		
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.mars_meeting_hosted_by"), 
				makeMeetingParticipantLog(oldMeeting.getHostName(), oldMeeting.getHostID()),
				makeMeetingParticipantLog(newMeeting.getHostName(), newMeeting.getHostID()), 
				rb, true);
		
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.mars_meeting_recorder"), 
				makeMeetingParticipantLog(oldMeeting.getRecorderName(), oldMeeting.getRecorderID()),
				makeMeetingParticipantLog(newMeeting.getRecorderName(), newMeeting.getRecorderID()),
				rb, true);
		
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.mars_meeting_agenda"), 			
				oldMeeting.getAgenda(), newMeeting.getAgenda(), rb, true);
			
		if (logs.length() > 0) {
			updateMeetingModLogs(company.getCompanyKey(), user.getUserKey(), newMeeting.getMeetingObjKey(), logs);
		}
		
	}	
	
	/**
	 * Appends the ID in parentheses only when it is non-empty. Example: "Host" with "42" gives
	 * "Host(42)", and with "" gives "Host".
	 */
	private String makeMeetingParticipantLog(String participantName, String participantId) {
		String log = participantName;
		
		if (!participantId.isEmpty()) {
			log += String.format("(%s)", participantId);
		}
		return log;
	}

	/**
	 * Room values are first turned into one display string from key, room name and other location,
	 * so a change to any of the three shows as a single room change.
	 */
	private void makeChangeMeetingRoomLog(StringBuilder logs, MeetingBase oldMeeting, MeetingBase newMeeting,
			CtuResourceBundle rb, boolean logDetails) {
		
		String oldMeetingRoom = makeMeetingRoomString(
			oldMeeting.getMeetingRoomKey(), oldMeeting.getMeetingRoom(), oldMeeting.getOtherLocation());
		String newMeetingRoom = makeMeetingRoomString(
				newMeeting.getMeetingRoomKey(), newMeeting.getMeetingRoom(), newMeeting.getOtherLocation());
		
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.mars_meeting_meeting_room"), 
			oldMeetingRoom, newMeetingRoom, rb, logDetails);
	}
	
	/**
	 * Overload for instance bases, used by the instance log builder.
	 */
	private void makeChangeMeetingRoomLog(
		StringBuilder logs, MeetingInstanceBase oldMeetingInstanceBase,
		MeetingInstanceBase newMeetingInstanceBase, CtuResourceBundle rb, boolean logDetails) {
		
		String oldMeetingRoom = makeMeetingRoomString(
			oldMeetingInstanceBase.getMeetingRoomKey(), 
			oldMeetingInstanceBase.getMeetingRoom(), oldMeetingInstanceBase.getOtherLocation());
		String newMeetingRoom = makeMeetingRoomString(
			newMeetingInstanceBase.getMeetingRoomKey(), 
			newMeetingInstanceBase.getMeetingRoom(), newMeetingInstanceBase.getOtherLocation());
		
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.mars_meeting_meeting_room"), 
			oldMeetingRoom, newMeetingRoom, rb, logDetails);
	}
	
	/**
	 * Unlike the meeting variant, host and recorder are always formatted as "name(id)", so an
	 * empty ID yields "Host()". The buffer is returned whether or not it was written.
	 */
	private StringBuilder makeMarsMeetingInstanceModLogs(
		Company company, User user, MeetingInstanceBase oldMeetingInstance, 
		MeetingInstanceBase newMeetingInstance) 
		throws ServerException {
		
		CtuResourceBundle rb = user.getResourceBundle();
		StringBuilder logs = new StringBuilder();
		
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.mars_meeting_subject"), 
			oldMeetingInstance.getSummary(), newMeetingInstance.getSummary(), rb, true);		
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.mars_meeting_time"), 
			makeMeetingInstanceDateTime(oldMeetingInstance, rb), 
			makeMeetingInstanceDateTime(newMeetingInstance, rb), rb, true);
		makeChangeMeetingRoomLog(logs, oldMeetingInstance, newMeetingInstance, rb, true);		
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.mars.meeting_security_level"), 
			oldMeetingInstance.getClassification(), newMeetingInstance.getClassification(), rb, true);
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.mars_meeting_hosted_by"), 
			String.format("%s(%s)", oldMeetingInstance.getHostName(), oldMeetingInstance.getHostID()),
			String.format("%s(%s)", newMeetingInstance.getHostName(), newMeetingInstance.getHostID()), rb, true);
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.mars_meeting_recorder"), 
			String.format("%s(%s)", oldMeetingInstance.getRecorderName(), oldMeetingInstance.getRecorderID()),
			String.format("%s(%s)", newMeetingInstance.getRecorderName(), newMeetingInstance.getRecorderID()), rb, true);
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.mars_meeting_agenda"), 			
				oldMeetingInstance.getAgenda(), newMeetingInstance.getAgenda(), rb, true);
		
		if (logs.length() > 0) {
			updateMeetingInstanceModLogs(company.getCompanyKey(), user.getUserKey(),
				newMeetingInstance.getInstanceID(), logs);
		}
		
		return logs;
	}	
	
	/**
	 * Caller supplies the old values, so the log compares against the passed meeting rather than
	 * the stored row.
	 */
	@Override
	@Transactional
	public void updateMeetingAgenda(
		Company company, User user, MeetingBase oldMeetingBase, int meetingInstanceID, String newAgenda) {
	
		MeetingDAO dao = new MeetingDAO(company);
		
		// The write happens before the log; a failed write throws before any log is made.
		dao.updateMeetingAgenda(user, meetingInstanceID, oldMeetingBase.getMeetingObjKey(), newAgenda);		
		
		CtuResourceBundle rb = user.getResourceBundle();
		StringBuilder logs = new StringBuilder();		
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.mars_meeting_agenda"), 			
				oldMeetingBase.getAgenda(), newAgenda, rb, true);
			
		if (logs.length() > 0) {
			updateMeetingModLogs(company.getCompanyKey(), user.getUserKey(), oldMeetingBase.getMeetingObjKey(), logs);
		}
	}
	
	@Override
	@Transactional
	public void updateMeetingInstanceAgenda(
		Company company, User user, int meetingObjKey, int meetingInstanceID, String newAgenda) {
		
		MeetingDAO dao = new MeetingDAO(company);
		// Loaded before the write so the log compares the agenda as it was before this update.
		MeetingInstanceBase oldMeetingInstanceBase = dao.getMeetingInstanceBase(meetingObjKey, meetingInstanceID);
		
		dao.updateMeetingInstanceAgenda(user, meetingInstanceID, meetingObjKey, newAgenda);		
		
		CtuResourceBundle rb = user.getResourceBundle();
		StringBuilder logs = new StringBuilder();		
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.mars_meeting_agenda"), 			
				oldMeetingInstanceBase.getAgenda(), newAgenda, rb, true);
			
		if (logs.length() > 0) {
			updateMeetingInstanceModLogs(company.getCompanyKey(), user.getUserKey(), meetingInstanceID, logs);
		}
	}
	
	@Override
	@Transactional
	public void updateMeetingNote(
		Company company, User user, MeetingBase oldMeetingBase, int meetingInstanceID, String newNote) {
	
		// Same pattern as the agenda update, but compares and writes the note.
		MeetingDAO dao = new MeetingDAO(company);
		
		dao.updateMeetingNote(user, meetingInstanceID, oldMeetingBase.getMeetingObjKey(), newNote);		
		
		CtuResourceBundle rb = user.getResourceBundle();
		StringBuilder logs = new StringBuilder();		
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.mars_meeting_agenda"), 			
				oldMeetingBase.getNote(), newNote, rb, true);
			
		if (logs.length() > 0) {
			updateMeetingModLogs(company.getCompanyKey(), user.getUserKey(), oldMeetingBase.getMeetingObjKey(), logs);
		}
	}
	
	@Override
	@Transactional
	public void updateMeetingInstanceNote(
		Company company, User user, int meetingObjKey, int meetingInstanceID, String newNote) {
		
		MeetingDAO dao = new MeetingDAO(company);
		// Must run before updateMeetingInstanceNote, otherwise the log would compare the new note
		// with itself and record nothing.
		MeetingInstanceBase oldMeetingInstanceBase = dao.getMeetingInstanceBase(meetingObjKey, meetingInstanceID);
		
		dao.updateMeetingInstanceNote(user, meetingInstanceID, meetingObjKey, newNote);		
		
		CtuResourceBundle rb = user.getResourceBundle();
		StringBuilder logs = new StringBuilder();		
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.mars_meeting_agenda"), 			
				oldMeetingInstanceBase.getNote(), newNote, rb, true);
			
		if (logs.length() > 0) {
			updateMeetingInstanceModLogs(company.getCompanyKey(), user.getUserKey(), meetingInstanceID, logs);
		}
	}
	
	@Override
	@Transactional
	public int createMeetingAttendant(
		int meetingObjKey, int meetingInstanceID, int mmObjKey, int userKey, String mode) {
		
		// Uses a MeetingDAO that is not bound to a company and returns the int the DAO reports.
		return new MeetingDAO().createMeetingAttendant(
			meetingObjKey, meetingInstanceID, mmObjKey, userKey, mode);
	}
	
	@Override
	@Transactional
	public void deleteMeetingAttendant(int meetingAttendantID) {
		// Delegates directly with no change log.
		new MeetingDAO().deleteMeetingAttendant(meetingAttendantID);
	}

	@Override
	@Transactional
	public int createMeetingExtAttendant(int meetingObjKey, int meetingInstanceID, int mmObjKey, Integer identifiedID,
			String name, String company, String title, String email, String workPhone, String workPhoneExt,
			String mobilePhone, String mode) {
		
		// Pass-through of every field; identifiedID is a boxed Integer, so the signature allows
		// null.
		return new MeetingDAO().createMeetingExtAttendant(
			meetingObjKey, meetingInstanceID, mmObjKey, identifiedID, name, company,
			title, email, workPhone, workPhoneExt, mobilePhone, mode);
	}
}
