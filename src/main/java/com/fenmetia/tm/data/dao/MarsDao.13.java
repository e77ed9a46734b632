package com.fenmetia.tm.data.dao;

import com.fenmetia.framework.common.DaoBase;
import java.util.Objects;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.stereotype.Repository;

/**
 * Spring repository that writes meeting, meeting-minutes, report and notification rows, with one
 * SQL statement per method. Values are bound by name, so the order of the addValue calls never
 * matters. Each :name in the SQL still needs a matching addValue key, or Spring rejects the call
 * before the statement runs. Every fragment starts with a space so appended pieces never run
 * together. The "\n" breaks only make the statement readable when logged.
 */
@Repository
public class MarsDao extends DaoBase implements MarsDaoIF {

	/**
	 * Records that a reminder for one meeting instance went to sentTo. Nothing here looks for an
	 * earlier row with the same values, so a repeated call writes a second row unless the table
	 * refuses it.
	 */
	@Override
	public void createMeetingRemindingLog(int companyKey, int meetingInstanceID, int logObjKey, String sentTo){
		StringBuilder _sql = new StringBuilder();
		_sql.append(" INSERT INTO meeting_reminding_log( \n");
		_sql.append("     company_key, \n");
		_sql.append("     meeting_instance_id, \n");
		_sql.append("     log_obj_key, \n");
		_sql.append("     sent_to \n");
		_sql.append(" ) VALUES ( \n");
		_sql.append("     :companyKey, \n");
		_sql.append("     :meetingInstanceID, \n");
		_sql.append("     :logObjKey, \n");
		_sql.append("     :sentTo \n");
		_sql.append(" )");
		SqlParameterSource params = new MapSqlParameterSource()
				.addValue("companyKey", companyKey)
				.addValue("meetingInstanceID", meetingInstanceID)
				.addValue("logObjKey", logObjKey)
				.addValue("sentTo", sentTo);
		// The affected-row count is discarded, so callers learn of a failure only through a thrown
		// exception.
		getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}

	/**
	 * The attendant ID is supplied by the caller; nothing here generates a key or reads one back.
	 * The int arguments always bind a number, so these columns can never receive NULL through this
	 * method.
	 */
	@Override
	public void createMeetingAttendants(int meetingAttendantID, int meetingObjKey, int meetingInstanceID,  int mmObjKey, int userKey, String mode) {
		StringBuilder _sql = new StringBuilder();
		
		_sql.append(" INSERT INTO meeting_attendants( \n");
		_sql.append("     meeting_attendant_id, \n");		
		_sql.append("     meeting_obj_key, \n");
		_sql.append("     meeting_instance_id, \n");
		_sql.append("     mm_obj_key, \n");		
		_sql.append("     user_key, \n");
		_sql.append("     mode ) \n");
		_sql.append(" VALUES( \n");
		_sql.append("     :meetingAttendantID, \n");				
		_sql.append("     :meetingObjKey, \n");
		_sql.append("     :meetingInstanceID, \n");
		_sql.append("     :mmObjKey, \n");		
		_sql.append("     :userKey, \n");		
		_sql.append("     :mode \n");
		_sql.append(" )");
		
		SqlParameterSource params = new MapSqlParameterSource()		
				.addValue("meetingAttendantID", meetingAttendantID)						
				.addValue("meetingObjKey", meetingObjKey)
				.addValue("meetingInstanceID", meetingInstanceID)
				.addValue("mmObjKey", mmObjKey)				
				.addValue("userKey", userKey)	
				.addValue("mode", mode);
		
		getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}

	/**
	 * External attendants go to their own table, which holds contact details and identifiedID
	 * instead of a user key. Any String field may be null and is then stored as SQL NULL. The int
	 * fields always bind a number.
	 */
	@Override
	public void createExternalMeetingAttendants(int meetingAttendantID, int meetingObjKey, int meetingInstanceID, int mmObjKey, int identifiedID, String name, String company, String title, String email, String workPhone, String workPhoneExt, String mobilePhone, String mode) {
		StringBuilder _sql = new StringBuilder();
		
		_sql.append(" INSERT INTO ext_meeting_attendants( \n");
		_sql.append("     meeting_attendant_id, \n");
		_sql.append("     meeting_obj_key, \n");
		_sql.append("     meeting_instance_id, \n");
		_sql.append("     mm_obj_key, \n");				
		_sql.append("     identified_id, \n");
		_sql.append("     name, \n");
		_sql.append("     company, \n");
		_sql.append("     title, \n");
		_sql.append("     email, \n");
		_sql.append("     work_phone, \n");
		_sql.append("     work_phone_ext, \n");
		_sql.append("     mobile_phone, \n");
		_sql.append("     mode) \n");
		_sql.append(" VALUES( \n");
		_sql.append("     :meetingAttendantID, \n");
		_sql.append("     :meetingObjKey, \n");
		_sql.append("     :meetingInstanceID, \n");
		_sql.append("     :mmObjKey, \n");
		_sql.append("     :identifiedID, \n");
		_sql.append("     :name, \n");
		_sql.append("     :company, \n");
		_sql.append("     :title, \n");
		_sql.append("     :email, \n");
		_sql.append("     :workPhone, \n");
		_sql.append("     :workPhoneExt, \n");
		_sql.append("     :mobilePhone, \n");
		_sql.append("     :mode \n");
		_sql.append(" )");

		
		SqlParameterSource params = new MapSqlParameterSource()				
				.addValue("meetingAttendantID", meetingAttendantID)
				.addValue("meetingObjKey", meetingObjKey)
				.addValue("meetingInstanceID", meetingInstanceID)
				.addValue("mmObjKey", mmObjKey)
				.addValue("identifiedID", identifiedID)
				.addValue("name", name)
				.addValue("company", company)
				.addValue("title", title)
				.addValue("email", email)
				.addValue("workPhone", workPhone)
				.addValue("workPhoneExt", workPhoneExt)
				.addValue("mobilePhone", mobilePhone)
				.addValue("mode", mode);
		
		getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}

	/**
	 * issueModLogKeys, resolution and note are stored verbatim; nothing here splits, trims or
	 * checks them.
	 */
	@Override
	public void createMeetingDiscussions(int meetingDiscussionID, int meetingObjKey, int meetingInstanceID, int mmObjKey, int issueObjKey, String mode, String resolution, String note, String issueModLogKeys) {
		StringBuilder _sql = new StringBuilder();
		
		_sql.append(" INSERT INTO meeting_discussions( \n");
		_sql.append("     meeting_discussion_id, \n");
		_sql.append("     meeting_obj_key, \n");
		_sql.append("     meeting_instance_id, \n");
		_sql.append("     mm_obj_key, \n");		
		_sql.append("     issue_obj_key, \n");
		_sql.append("     mode, \n");
		_sql.append("     resolution, \n");
		_sql.append("     note, \n");
		_sql.append("     issue_mod_log_keys \n");
		_sql.append(" ) VALUES( \n");
		_sql.append("     :meetingDiscussionID, \n");		
		_sql.append("     :meetingObjKey, \n");
		_sql.append("     :meetingInstanceID, \n");
		_sql.append("     :mmObjKey, \n");		
		_sql.append("     :issueObjKey, \n");		
		_sql.append("     :mode, \n");
		_sql.append("     :resolution, \n");
		_sql.append("     :note, \n");
		_sql.append("     :issueModLogKeys \n");
		_sql.append(" )");
		
		SqlParameterSource params = new MapSqlParameterSource()
				.addValue("meetingDiscussionID", meetingDiscussionID)				
				.addValue("meetingObjKey", meetingObjKey)
				.addValue("meetingInstanceID", meetingInstanceID)				
				.addValue("mmObjKey", mmObjKey)
				.addValue("issueObjKey", issueObjKey)				
				.addValue("mode", mode)
				.addValue("resolution", resolution)
				.addValue("note", note)
				.addValue("issueModLogKeys", issueModLogKeys);
		
		getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}

	@Override
	public void createMeetingMinutes(int mmObjKey, int meetingObjKey, int meetingInstanceID, String meetingSummary, int createdBy, int meetingDate, int startTime, int duration, int meetingRoomKey, String otherLocation, int host, int recorder, int version, String versionType, String note, String discussionsRecord, int projObjKey) {
		StringBuilder _sql = new StringBuilder();
		
		_sql.append(" INSERT INTO meeting_minutes( \n");
		_sql.append("     meeting_obj_key, \n");
		_sql.append("     meeting_instance_id, \n");
		_sql.append("     mm_obj_key, \n");
		_sql.append("     meeting_summary, \n");
		_sql.append("     created_by, \n");
		_sql.append("     meeting_date, \n");
		_sql.append("     start_time, \n");
		_sql.append("     duration, \n");
		_sql.append("     meeting_room_key, \n");
		_sql.append("     other_location, \n");
		_sql.append("     host, \n");
		_sql.append("     recorder, \n");
		_sql.append("     version, \n");		
		_sql.append("     version_type, \n");
		_sql.append("     note, \n");
		_sql.append("     discussions_record, \n");
		_sql.append("     proj_obj_key \n");		
		// INSERT pairs the column list and the VALUES list by position, so these two lists must
		// stay in the same order as each other. Both differ from the signature order (mmObjKey is
		// third here, first in the signature). That difference is harmless because binding is by
		// name.
		_sql.append(" ) VALUES ( \n");		
		_sql.append("     :meetingObjKey, \n");
		_sql.append("     :meetingInstanceID, \n");
		_sql.append("     :mmObjKey, \n");
		_sql.append("     :meetingSummary, \n");
		_sql.append("     :createdBy, \n");
		_sql.append("     :meetingDate, \n");
		_sql.append("     :startTime, \n");
		_sql.append("     :duration, \n");
		_sql.append("     :meetingRoomKey, \n");
		_sql.append("     :otherLocation, \n");
		_sql.append("     :host, \n");
		_sql.append("     :recorder, \n");
		_sql.append("     :version, \n");
		_sql.append("     :versionType, \n");
		_sql.append("     :note, \n");
		_sql.append("     :discussionsRecord, \n");
		_sql.append("     :projObjKey \n");
		_sql.append(" )");
		
		SqlParameterSource params = new MapSqlParameterSource()
				.addValue("mmObjKey", mmObjKey)				
				.addValue("meetingObjKey", meetingObjKey)
				.addValue("meetingInstanceID", meetingInstanceID)
				.addValue("meetingSummary", meetingSummary)
				.addValue("createdBy", createdBy)
				.addValue("meetingDate", meetingDate)
				.addValue("startTime", startTime)
				.addValue("duration", duration)
				.addValue("meetingRoomKey", meetingRoomKey)
				.addValue("otherLocation", otherLocation)
				.addValue("host", host)
				.addValue("recorder", recorder)
				.addValue("version", version)
				.addValue("versionType", versionType)				
				.addValue("note", note)
				.addValue("discussionsRecord", discussionsRecord)
				.addValue("projObjKey", projObjKey);		
		
		getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}

	/**
	 * All twenty columns go in one INSERT. The query string, the attribute strings and emailList
	 * are kept as opaque text. showOnHomepageFlag is already a String, so unlike the booleans in
	 * createMarsNotification the caller supplies the stored flag value directly.
	 */
	@Override
	public void createMarsReport(int companyKey, int userKey, int reportKey, int issueType, int reportType, String reportName, String query, String issueAttrs, String actionAttrs, String format, String groupingAttrs, String sortingAttrs, String showOnHomepageFlag, int emailTime, int repeatType, String repeatModifier, String emailTo, String emailList, int relatedIssueType, String relatedIssueAttrs) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(" INSERT INTO mars_report ( \n");
		_sql.append("     company_key, \n");
		_sql.append("     user_key, \n");
		_sql.append("     report_key, \n");
		_sql.append("     issue_type, \n");
		_sql.append("     report_type, \n");
		_sql.append("     report_name, \n");
		_sql.append("     query, \n");
		_sql.append("     issue_attrs, \n");
		_sql.append("     action_attrs, \n");
		_sql.append("     format, \n");
		_sql.append("     grouping_attrs, \n");
		_sql.append("     sorting_attrs, \n");
		_sql.append("     show_on_homepage_flag, \n");
		_sql.append("     email_time, \n");
		_sql.append("     repeat_type, \n");
		_sql.append("     repeat_modifier, \n");
		_sql.append("     email_to, \n");
		_sql.append("     email_list, \n");
		_sql.append("     related_issue_type, \n");
		_sql.append("     related_issue_attrs \n");
		_sql.append(" ) VALUES ( \n");
		_sql.append("     :companyKey, \n");
		_sql.append("     :userKey, \n");
		_sql.append("     :reportKey, \n");
		_sql.append("     :issueType, \n");
		_sql.append("     :reportType, \n");
		_sql.append("     :reportName, \n");
		_sql.append("     :query, \n");
		_sql.append("     :issueAttrs, \n");
		_sql.append("     :actionAttrs, \n");		
		_sql.append("     :format, \n");
		_sql.append("     :groupingAttrs, \n");
		_sql.append("     :sortingAttrs, \n");
		_sql.append("     :showOnHomepageFlag, \n");
		_sql.append("     :emailTime, \n");
		_sql.append("     :repeatType, \n");
		_sql.append("     :repeatModifier, \n");
		_sql.append("     :emailTo, \n");
		_sql.append("     :emailList, \n");
		_sql.append("     :relatedIssueType, \n");
		_sql.append("     :relatedIssueAttrs \n");
		_sql.append(" )");
		SqlParameterSource params = new MapSqlParameterSource()
				.addValue("companyKey", companyKey)
				.addValue("userKey", userKey)
				.addValue("reportKey", reportKey)
				.addValue("issueType", issueType)
				.addValue("reportType", reportType)
				.addValue("reportName", reportName)
				.addValue("query", query)
				.addValue("issueAttrs", issueAttrs)
				.addValue("actionAttrs", actionAttrs)
				.addValue("format", format)
				.addValue("groupingAttrs", groupingAttrs)
				.addValue("sortingAttrs", sortingAttrs)
				.addValue("showOnHomepageFlag", showOnHomepageFlag)
				.addValue("emailTime", emailTime)
				.addValue("repeatType", repeatType)
				.addValue("repeatModifier", repeatModifier)
				.addValue("emailTo", emailTo)
				.addValue("emailList", emailList)
				.addValue("relatedIssueType", relatedIssueType)
				.addValue("relatedIssueAttrs", relatedIssueAttrs);

		getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}

	/**
	 * Several Java names differ from the column they fill. sendAsOutlook fills
	 * send_as_outlook_event_flag and hiddenExtraEmailTo fills hidden_extra_email_list. enableEmail
	 * and enablePushNotification fill email_flag and push_notification_flag. Renaming a parameter
	 * key means editing the matching :name in the SQL as well.
	 */
	@Override
	public void createMarsNotification(int companyKey, int notificationObjKey, String notificationName, int issueType, String notificationType, int threshold, String subject, String emailTo, String emailList, String isActivatedFlag, String sendAsOutlook, String sendRepeat, String hiddenExtraEmailTo, int udaRefNoDateCond, String actualFinishDateEmptyCond, String statusKeyCond, boolean enableEmail, boolean enablePushNotification, String pushNotificationKeys, String pushNotificationNames) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(" INSERT INTO mars_notification( \n");
		_sql.append("     company_key, \n");
		_sql.append("     notification_obj_key, \n");
		_sql.append("     notification_name, \n");
		_sql.append("     issue_type, \n");
		_sql.append("     notification_type, \n");
		_sql.append("     threshold, \n");
		_sql.append("     subject, \n");
		_sql.append("     email_to, \n");
		_sql.append("     email_list, \n");
		_sql.append("     is_activated_flag, \n");
		_sql.append("     send_as_outlook_event_flag, \n");
		_sql.append("     send_repeat, \n");
		_sql.append("     hidden_extra_email_list, \n");
		_sql.append("     uda_ref_no_date_cond, \n");
		_sql.append("     actual_finish_date_empty_cond, \n");
		_sql.append("     status_key_cond, \n");
		_sql.append("     email_flag, \n");
		_sql.append("     push_notification_flag, \n");
		_sql.append("     push_notification_keys, \n");
		_sql.append("     push_notification_names \n");
		_sql.append(" ) VALUES ( \n");
		_sql.append("     :companyKey, \n");
		_sql.append("     :notificationObjKey, \n");
		_sql.append("     :notificationName, \n");
		_sql.append("     :issueType, \n");
		_sql.append("     :notificationType, \n");
		_sql.append("     :threshold, \n");
		_sql.append("     :subject, \n");
		_sql.append("     :emailTo, \n");
		_sql.append("     :emailList, \n");
		_sql.append("     :isActivatedFlag, \n");
		_sql.append("     :sendAsOutlook, \n");
		_sql.append("     :sendRepeat, \n");
		_sql.append("     :hiddenExtraEmailTo, \n");
		_sql.append("     :udaRefNoDateCond, \n");
		_sql.append("     :actualFinishDateEmptyCond, \n");
		_sql.append("     :statusKeyCond, \n");
		_sql.append("     :emailFlag, \n");
		_sql.append("     :pushNotificationFlag, \n");
		_sql.append("     :pushNotificationKeys, \n");
		_sql.append("     :pushNotificationNames \n");
		_sql.append(" )");

		// The two booleans are stored as "Y" or "N". For example, enableEmail=true with
		// enablePushNotification=false gives email_flag "Y" and push_notification_flag "N". The
		// other flag arguments are Strings written unchanged.
		SqlParameterSource params = new MapSqlParameterSource()
				.addValue("companyKey", companyKey)
				.addValue("notificationObjKey", notificationObjKey)
				.addValue("notificationName", notificationName)
				.addValue("issueType", issueType)
				.addValue("notificationType", notificationType)
				.addValue("threshold", threshold)
				.addValue("subject", subject)
				.addValue("emailTo", emailTo)
				.addValue("emailList", emailList)
				.addValue("isActivatedFlag", isActivatedFlag)
				.addValue("sendAsOutlook", sendAsOutlook)
				.addValue("sendRepeat", sendRepeat)
				.addValue("hiddenExtraEmailTo", hiddenExtraEmailTo)
				.addValue("udaRefNoDateCond", udaRefNoDateCond)
				.addValue("actualFinishDateEmptyCond", actualFinishDateEmptyCond)
				.addValue("statusKeyCond", statusKeyCond)
				.addValue("emailFlag", enableEmail?"Y":"N")
				.addValue("pushNotificationFlag", enablePushNotification?"Y":"N")
				.addValue("pushNotificationKeys", pushNotificationKeys)
				.addValue("pushNotificationNames", pushNotificationNames);

		// If no template is available, this throws NullPointerException before any SQL is sent.
		// The other methods fail with the same exception type at their update call.
		Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(_sql.toString(), params);
	}

	/**
	 * Logs one sent notification for objKey. sentAt is an int passed through without conversion.
	 */
	@Override
	public void createMarsNotificationRecord(int companyKey, int notificationObjKey, int objKey, int sentAt) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(" INSERT INTO mars_notification_record( \n");
		_sql.append("     company_key, \n");
		_sql.append("     notification_obj_key, \n");
		_sql.append("     obj_key, \n");
		_sql.append("     sent_at \n");
		_sql.append(" ) VALUES ( \n");
		_sql.append("     :companyKey, \n");
		_sql.append("     :notificationObjKey, \n");
		_sql.append("     :objKey, \n");
		_sql.append("     :sentAt \n");
		_sql.append(" )");
		SqlParameterSource params = new MapSqlParameterSource()
				.addValue("companyKey", companyKey)
				.addValue("notificationObjKey", notificationObjKey)
				.addValue("objKey", objKey)
				.addValue("sentAt", sentAt);
		
		getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}

	/**
	 * Writes one rule row for a report and UDA reference number. The four do* strings are stored
	 * as given, with no conversion to a boolean or a flag.
	 */
	@Override
	public void createMarsReportRule(int reportKey, int udaRefNo, String doSum, String doAvg, String doMin, String doMax) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(" INSERT INTO mars_report_rule ( \n");
		_sql.append("     report_key, \n");
		_sql.append("     uda_ref_no, \n");
		_sql.append("     do_sum, \n");
		_sql.append("     do_avg, \n");
		_sql.append("     do_min, \n");
		_sql.append("     do_max) \n");
		_sql.append(" VALUES ( \n");
		_sql.append("     :reportKey, \n");
		_sql.append("     :udaRefNo, \n");
		_sql.append("     :doSum, \n");
		_sql.append("     :doAvg, \n");
		_sql.append("     :doMin, \n");
		_sql.append("     :doMax)");
		SqlParameterSource params = new MapSqlParameterSource()
				.addValue("reportKey", reportKey)
				.addValue("udaRefNo", udaRefNo)
				.addValue("doSum", doSum)
				.addValue("doAvg", doAvg)
				.addValue("doMin", doMin)
				.addValue("doMax", doMax);
		
		getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}
	
	/**
	 * Overwrites every editable column of the meeting. Any String the caller passes as null
	 * becomes NULL instead of keeping the old value. Use updateMeetingAlarm or updateMeetingNote
	 * to change only part of the row.
	 */
	@Override
	public void updateMeeting(int meetingObjKey, String summary, int classificationKey, int meetingRoomKey, String otherLocation, int host, int manager, int contact, int recorder, int meetingDate,	int startTime, int duration, int repeatType, int repeatGap, int repeatEndDate, String repeatModifier, String agenda, String note) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(" UPDATE meeting SET \n");
		_sql.append("     summary = :summary, \n");
		_sql.append("     classification_key = :classificationKey, \n");
		_sql.append("     meeting_room_key = :meetingRoomKey, \n");
		_sql.append("     other_location = :otherLocation, \n");
		_sql.append("     host = :host, \n");
		_sql.append("     manager = :manager, \n");
		_sql.append("     contact = :contact, \n");
		_sql.append("     recorder = :recorder, \n");
		_sql.append("     meeting_date = :meetingDate, \n");
		_sql.append("     start_time = :startTime, \n");
		_sql.append("     duration = :duration, \n");
		_sql.append("     repeat_type = :repeatType, \n");
		_sql.append("     repeat_gap = :repeatGap, \n");
		_sql.append("     repeat_end_date = :repeatEndDate, \n");
		_sql.append("     repeat_modifier = :repeatModifier, \n");
		_sql.append("     agenda = :agenda, \n");
		// The timestamp comes from the database clock, not the application. Only this update sets
		// it; the alarm and note updates leave last_modified_at as it was.
		_sql.append("     last_modified_at = now(), \n");
		_sql.append("     note = :note \n");
		// An unknown meetingObjKey matches no row, and the call completes without error.
		_sql.append(" WHERE meeting_obj_key = :meetingObjKey");
		SqlParameterSource params = new MapSqlParameterSource()
				.addValue("meetingObjKey", meetingObjKey)
				.addValue("summary", summary)
				.addValue("classificationKey", classificationKey)
				.addValue("meetingRoomKey", meetingRoomKey)
				.addValue("otherLocation", otherLocation)
				.addValue("host", host)
				.addValue("manager", manager)
				.addValue("contact", contact)
				.addValue("recorder", recorder)
				.addValue("meetingDate", meetingDate)
				.addValue("startTime", startTime)
				.addValue("duration", duration)
				.addValue("repeatType", repeatType)
				.addValue("repeatGap", repeatGap)
				.addValue("repeatEndDate", repeatEndDate)
				.addValue("repeatModifier", repeatModifier)
				.addValue("agenda", agenda)
				.addValue("note", note);
		
		getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}

	/**
	 * Touches only the four alarm columns. The rest of the meeting row, including
	 * last_modified_at, stays as it was.
	 */
	@Override
	public void updateMeetingAlarm(int meetingObjKey, String meetingAlarmFlag, String meetingAlarmWhen, String meetingAlarmTo, String meetingAlarmEmailList) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(" UPDATE meeting SET \n");
		_sql.append("     meeting_alarm_flag = :meetingAlarmFlag, \n");
		_sql.append("     meeting_alarm_when = :meetingAlarmWhen, \n");		
		_sql.append("     meeting_alarm_to = :meetingAlarmTo, \n");	
		_sql.append("     meeting_alarm_email_list = :meetingAlarmEmailList \n");	
		_sql.append(" WHERE meeting_obj_key = :meetingObjKey");
		SqlParameterSource params = new MapSqlParameterSource()	
				.addValue("meetingObjKey", meetingObjKey)
				.addValue("meetingAlarmFlag", meetingAlarmFlag)
				.addValue("meetingAlarmWhen", meetingAlarmWhen)
				.addValue("meetingAlarmTo", meetingAlarmTo)
				.addValue("meetingAlarmEmailList", meetingAlarmEmailList);		
		
		getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}
	
	/**
	 * A null note is stored as NULL, which clears any existing note.
	 */
	@Override
	public void updateMeetingNote(int meetingObjKey, String note) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(" UPDATE meeting SET \n");
		_sql.append("     note = :note \n");
		_sql.append(" WHERE meeting_obj_key = :meetingObjKey");
		SqlParameterSource params = new MapSqlParameterSource()	
				.addValue("meetingObjKey", meetingObjKey)
				.addValue("note", note);
		
		getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}


}
