package com.fenmetia.tm.data.dao;
import com.fenmetia.framework.common.DaoBase;
import com.fenmetia.tm.data.IssueType;
import java.sql.Timestamp;
import java.util.Objects;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.stereotype.Repository;

/**
 * Inserts and updates issue types, meetings, actions and related rows through the inherited
 * named-parameter JDBC template. Values are always bound through placeholders and never
 * concatenated into the SQL text. The newlines inside the strings do not change the statements.
 */
@Repository
public class MarsDao extends DaoBase implements MarsDaoIF
{
	/**
	 * Inserts one issue type, then links it to the company's projects and worksheet apps that have
	 * mars_enabled_flag 'Y'. The three statements run in this order as separate updates.
	 */
	@Override
	public void createIssueType(IssueType issueType)
	{
		StringBuilder _sql = new StringBuilder();
		_sql.append(" INSERT INTO issue_type( \n");
		_sql.append("     company_key, \n");
		_sql.append("     issue_type_key, \n");
		_sql.append("     issue_type_name, \n");
		_sql.append("     description, \n");
		_sql.append("     seq_no, \n");
		_sql.append("     is_archived_flag, \n");
		_sql.append("     can_be_deleted_flag, \n");
		_sql.append("     processing_mode, \n");
		_sql.append("     action_processing_mode, \n");
		_sql.append("     issue_type_coding_no, \n");
		_sql.append("     record_time_sheet, \n");
		_sql.append("     process_substitution, \n");
		_sql.append("     property, \n");
		_sql.append("     feature_type \n");
		_sql.append(" ) VALUES ( \n");
		_sql.append("     :companyKey, \n");
		_sql.append("     :issueTypeKey, \n");
		_sql.append("     :issueTypeName, \n");
		_sql.append("     :description, \n");
		_sql.append("     :seqNo, \n");
		_sql.append("     :isArchivedFlag, \n");
		_sql.append("     :canBeDeletedFlag, \n");
		_sql.append("     :processingMode, \n");
		_sql.append("     :actionProcessingMode, \n");
		_sql.append("     :issueTypeCodingNo, \n");
		_sql.append("     :recordTimeSheet, \n");
		_sql.append("     :processSubstitution, \n");
		_sql.append("     :property, \n");
		_sql.append("     :featureType \n");
		_sql.append(" ) \n");

		// Every placeholder in the statement must be supplied by name from these params. If a name
		// is missing, the update fails before the row is written.
		SqlParameterSource params = getIssueTypeSqlParams(issueType);

		// requireNonNull throws NullPointerException before any row is written if no template is
		// set. The later calls in this method fetch the template again without that check.
		Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(_sql.toString(), params);

		// The issue type is inserted first, and only then is it linked to every project of the
		// same company whose mars_enabled_flag is 'Y'. A company with no such project gets zero
		// links and no error. Projects enabled after this call are not linked here.
		_sql = new StringBuilder();
		_sql.append(" INSERT INTO proj_mars_enabled( \n");
		_sql.append("   company_key, \n");
		_sql.append("   proj_obj_key, \n");
		_sql.append("   issue_type_key \n");
		_sql.append(" ) \n");
		// company_key comes from each project row, and the WHERE clause makes it equal to
		// :companyKey. Example: three enabled projects for the company give three rows that share
		// one issue_type_key.
		_sql.append(" SELECT company_key, \n");
		_sql.append("   proj_obj_key, \n");
		_sql.append("   :issueTypeKey \n");
		_sql.append(" FROM project \n");
		_sql.append(" WHERE company_key = :companyKey \n");
		_sql.append(" AND project.mars_enabled_flag = 'Y' ");

		params = new MapSqlParameterSource()
						.addValue("companyKey", issueType.getCompanyKey())
						.addValue("issueTypeKey", issueType.getIssueTypeKey());

		getNamedParameterJdbcTemplate().update(_sql.toString(), params);

		// This is the same fan-out for worksheet apps. Only rows with mars_enabled_flag exactly
		// 'Y' are matched, and the issue type key is copied into each new row.
		_sql = new StringBuilder();
		_sql.append(" INSERT INTO wsa_mars_enabled( \n");
		_sql.append("   company_key, \n");
		_sql.append("   wsa_obj_key, \n");
		_sql.append("   issue_type_key \n");
		_sql.append(" ) \n");
		_sql.append(" SELECT company_key, \n");
		_sql.append("   wsa_obj_key, \n");
		_sql.append("   :issueTypeKey \n");
		_sql.append(" FROM worksheet_app \n");
		_sql.append(" WHERE company_key = :companyKey \n");
		_sql.append(" AND worksheet_app.mars_enabled_flag = 'Y'");

		params = new MapSqlParameterSource()
						.addValue("companyKey", issueType.getCompanyKey())
						.addValue("issueTypeKey", issueType.getIssueTypeKey());

		getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}

	/**
	 * This writes the wider column set used when importing from XML: security level, related
	 * types, sort settings, app field lists and print and paper settings. Unlike createIssueType,
	 * it does not write process_substitution, so the database decides that column's value. It then
	 * makes the same project and worksheet-app links.
	 */
	@Override
	public void createIssueTypeFromXML(IssueType issueType)
	{
		StringBuilder _sql = new StringBuilder();
		_sql.append(" INSERT INTO issue_type( \n");
		_sql.append("     company_key, \n");
		_sql.append("     issue_type_key, \n");
		_sql.append("     issue_type_name, \n");
		_sql.append("     description, \n");
		_sql.append("     seq_no, \n");
		_sql.append("     is_archived_flag, \n");
		_sql.append("     can_be_deleted_flag, \n");
		_sql.append("     processing_mode, \n");
		_sql.append("     action_processing_mode, \n");
		_sql.append("     default_security_level, \n");
		_sql.append("     related_issue_types, \n");
		_sql.append("     sort_field, \n");
		_sql.append("     sort_order, \n");
		_sql.append("     app_field_list1, \n");
		_sql.append("     app_field_list2, \n");
		_sql.append("     app_field_list3, \n");
		_sql.append("     issue_print_setting, \n");
		_sql.append("     paper_size_setting, \n");
		_sql.append("     issue_type_coding_no, \n");
		_sql.append("     record_time_sheet, \n");
		_sql.append("     property, \n");
		_sql.append("     feature_type \n");
		_sql.append(" ) VALUES ( \n");
		_sql.append("     :companyKey, \n");
		_sql.append("     :issueTypeKey, \n");
		_sql.append("     :issueTypeName, \n");
		_sql.append("     :description, \n");
		_sql.append("     :seqNo, \n");
		_sql.append("     :isArchivedFlag, \n");
		_sql.append("     :canBeDeletedFlag, \n");
		_sql.append("     :processingMode, \n");
		_sql.append("     :actionProcessingMode, \n");
		_sql.append("     :defaultSecurityLevel, \n");
		_sql.append("     :relatedIssueTypes, \n");
		_sql.append("     :sortField, \n");
		_sql.append("     :sortOrder, \n");
		_sql.append("     :appFieldList1, \n");
		_sql.append("     :appFieldList2, \n");
		_sql.append("     :appFieldList3, \n");
		_sql.append("     :issuePrintSetting, \n");
		_sql.append("     :paperSizeSetting, \n");
		_sql.append("     :issueTypeCodingNo, \n");
		_sql.append("     :recordTimeSheet, \n");
		_sql.append("     :property, \n");
		_sql.append("     :featureType \n");
		_sql.append(" ) \n");

		// This shares the same parameter builder as createIssueType, so the builder must supply
		// this method's extra names, such as sortField and appFieldList1. It may also supply names
		// that this statement does not use.
		SqlParameterSource params = getIssueTypeSqlParams(issueType);

		Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(_sql.toString(), params);

		_sql = new StringBuilder();
		_sql.append(" INSERT INTO proj_mars_enabled( \n");
		_sql.append("   company_key, \n");
		_sql.append("   proj_obj_key, \n");
		_sql.append("   issue_type_key \n");
		_sql.append(" ) \n");
		_sql.append(" SELECT company_key, \n");
		_sql.append("   proj_obj_key, \n");
		_sql.append("   :issueTypeKey \n");
		_sql.append(" FROM project \n");
		_sql.append(" WHERE company_key = :companyKey \n");
		_sql.append(" AND project.mars_enabled_flag = 'Y' ");

		params = new MapSqlParameterSource()
						.addValue("companyKey", issueType.getCompanyKey())
						.addValue("issueTypeKey", issueType.getIssueTypeKey());

		getNamedParameterJdbcTemplate().update(_sql.toString(), params);

		_sql = new StringBuilder();
		_sql.append(" INSERT INTO wsa_mars_enabled( \n");
		_sql.append("   company_key, \n");
		_sql.append("   wsa_obj_key, \n");
		_sql.append("   issue_type_key \n");
		_sql.append(" ) \n");
		_sql.append(" SELECT company_key, \n");
		_sql.append("   wsa_obj_key, \n");
		_sql.append("   :issueTypeKey \n");
		_sql.append(" FROM worksheet_app \n");
		_sql.append(" WHERE company_key = :companyKey \n");
		_sql.append(" AND worksheet_app.mars_enabled_flag = 'Y'");

		params = new MapSqlParameterSource()
						.addValue("companyKey", issueType.getCompanyKey())
						.addValue("issueTypeKey", issueType.getIssueTypeKey());

		getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}

	/**
	 * Adds one process to an issue type within one project. The row is keyed by project and has no
	 * company_key column. The two flag strings are stored as given and may be null.
	 */
	@Override
	public void createIssueProcess(
					int projObjKey,
					int issueTypeKey,
					int processKey,
					String isDefaultProcessFlag,
					String sendEmailNotifyFlag)
	{
		StringBuilder _sql = new StringBuilder();
		_sql.append(" INSERT INTO issue_process( \n");
		_sql.append("     proj_obj_key, \n");
		_sql.append("     issue_type_key, \n");
		_sql.append("     process_key, \n");
		_sql.append("     is_default_process_flag, \n");
		_sql.append("     send_email_notify_flag \n");
		_sql.append(" ) VALUES ( \n");
		_sql.append("     :projObjKey, \n");
		_sql.append("     :issueTypeKey, \n");
		_sql.append("     :processKey, \n");
		_sql.append("     :isDefaultProcessFlag, \n");
		_sql.append("     :sendEmailNotifyFlag \n");
		_sql.append(" )");

		SqlParameterSource params = new MapSqlParameterSource()
						.addValue("projObjKey", projObjKey)
						.addValue("issueTypeKey", issueTypeKey)
						.addValue("processKey", processKey)
						.addValue("isDefaultProcessFlag", isDefaultProcessFlag)
						.addValue("sendEmailNotifyFlag", sendEmailNotifyFlag);

		getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}

	/**
	 * Adds one state to the issue type of the given company. The finish and terminate flags are
	 * stored as given, with no check that they are consistent with each other.
	 */
	@Override
	public void createIssueStateDef(
					int companyKey,
					int issueTypeKey,
					int stateKey,
					String stateName,
					String description,
					String isFinishStateFlag,
					String isTerminateStateFlag)
	{
		StringBuilder _sql = new StringBuilder();
		_sql.append(" INSERT INTO issue_state_def( \n");
		_sql.append("     company_key, \n");
		_sql.append("     issue_type_key, \n");
		_sql.append("     state_key, \n");
		_sql.append("     state_name, \n");
		_sql.append("     description, \n");
		_sql.append("     is_finish_state_flag, \n");
		_sql.append("     is_terminate_state_flag \n");
		_sql.append(" ) VALUES ( \n");
		_sql.append("     :companyKey, \n");
		_sql.append("     :issueTypeKey, \n");
		_sql.append("     :stateKey, \n");
		_sql.append("     :stateName, \n");
		_sql.append("     :description, \n");
		_sql.append("     :isFinishStateFlag, \n");
		_sql.append("     :isTerminateStateFlag \n");
		_sql.append(" )");

		SqlParameterSource params = new MapSqlParameterSource()
						.addValue("companyKey", companyKey)
						.addValue("issueTypeKey", issueTypeKey)
						.addValue("stateKey", stateKey)
						.addValue("stateName", stateName)
						.addValue("description", description)
						.addValue("isFinishStateFlag", isFinishStateFlag)
						.addValue("isTerminateStateFlag", isTerminateStateFlag);

		getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}

	/**
	 * Adds one meeting room for the company. summary and description may be null and are then
	 * stored as NULL.
	 */
	@Override
	public void createMeetingRoom(
					int companyKey,
					int meetingRoomKey,
					String summary,
					String description)
	{
		StringBuilder _sql = new StringBuilder();
		_sql.append(" INSERT INTO meeting_room( \n");
		_sql.append("     company_key, \n");
		_sql.append("     meeting_room_key, \n");
		_sql.append("     summary, \n");
		_sql.append("     description) \n");
		_sql.append(" VALUES( \n");
		_sql.append("     :companyKey, \n");
		_sql.append("     :meetingRoomKey, \n");
		_sql.append("     :summary, \n");
		_sql.append("     :description \n");
		_sql.append(" )");

		SqlParameterSource params = new MapSqlParameterSource()
						.addValue("companyKey", companyKey)
						.addValue("meetingRoomKey", meetingRoomKey)
						.addValue("summary", summary)
						.addValue("description", description);

		getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}

	/**
	 * Adds one meeting classification. classificationKey and classificationID are separate
	 * columns, and both are stored as given.
	 */
	@Override
	public void createMeetingClassification(
					int companyKey,
					int classificationKey,
					int classificationID,
					String summary,
					String description)
	{
		StringBuilder _sql = new StringBuilder();
		_sql.append(" INSERT INTO meeting_classification( \n");
		_sql.append("     company_key, \n");
		_sql.append("     classification_key, \n");
		_sql.append("     classification_id, \n");
		_sql.append("     summary, \n");
		_sql.append("     description \n");
		_sql.append(" ) VALUES ( \n");
		_sql.append("     :companyKey, \n");
		_sql.append("     :classificationKey, \n");
		_sql.append("     :classificationID, \n");
		_sql.append("     :summary, \n");
		_sql.append("     :description \n");
		_sql.append(" )");

		SqlParameterSource params = new MapSqlParameterSource()
						.addValue("companyKey", companyKey)
						.addValue("classificationKey", classificationKey)
						.addValue("classificationID", classificationID)
						.addValue("summary", summary)
						.addValue("description", description);

		getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}

	/**
	 * Writes one modification log row for the object with marsObjKey, recording the user in
	 * modifiedBy and the reason text.
	 */
	@Override
	public void createMarsModLog(
					int companyKey,
					int modLogKey,
					int marsObjKey,
					int modifiedBy,
					String reason)
	{
		StringBuilder _sql = new StringBuilder();
		_sql.append(" INSERT INTO mars_mod_log( \n");
		_sql.append("     company_key, \n");
		_sql.append("     mod_log_key, \n");
		_sql.append("     mars_obj_key, \n");
		_sql.append("     modified_by, \n");
		_sql.append("     reason \n");
		_sql.append(" ) VALUES ( \n");
		_sql.append("     :companyKey, \n");
		_sql.append("     :modLogKey, \n");
		_sql.append("     :marsObjKey, \n");
		_sql.append("     :modifiedBy, \n");
		_sql.append("     :reason \n");
		_sql.append(" )");

		SqlParameterSource params = new MapSqlParameterSource()
						.addValue("companyKey", companyKey)
						.addValue("modLogKey", modLogKey)
						.addValue("marsObjKey", marsObjKey)
						.addValue("modifiedBy", modifiedBy)
						.addValue("reason", reason);

		getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}

	/**
	 * Sets last_modified_at on the issue row whose issue_obj_key equals marsObjKey. If no row
	 * matches, nothing changes and no error is raised, because the update count is not checked.
	 */
	@Override
	public void updateLastModifiedAt(int marsObjKey, Timestamp currTime)
	{
		StringBuilder _sql = new StringBuilder();
		_sql.append(" UPDATE issue SET last_modified_at=:currTime \n");
		_sql.append(" WHERE issue_obj_key=:marsObjKey \n");

		SqlParameterSource params = new MapSqlParameterSource()
						.addValue("marsObjKey", marsObjKey)
						.addValue("currTime", currTime);

		getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}

	/**
	 * Inserts the meeting definition with its repeat and alarm settings. meetingDate, startTime,
	 * duration, repeatEndDate and the repeat fields are ints, stored unchanged with no conversion.
	 * Alarm and repeat modifier strings may be null.
	 */
	@Override
	public void createMeeting(
					int companyKey,
					int meetingObjKey,
					int createdBy,
					String summary,
					int classificationKey,
					int meetingRoomKey,
					String otherLocation,
					int host,
					int manager,
					int contact,
					int recorder,
					int meetingDate,
					int startTime,
					int duration,
					int repeatType,
					int repeatGap,
					int repeatEndDate,
					String repeatModifier,
					String meetingAlarmFlag,
					String meetingAlarmWhen,
					String meetingAlarmTo,
					String meetingAlarmEmailList,
					String agenda,
					String note,
					int projObjKey)
	{
		StringBuilder _sql = new StringBuilder();
		_sql.append(" INSERT INTO meeting( \n");
		_sql.append("     company_key, \n");
		_sql.append("     meeting_obj_key, \n");
		_sql.append("     summary, \n");
		_sql.append("     classification_key, \n");
		_sql.append("     meeting_room_key, \n");
		_sql.append("     other_location, \n");
		_sql.append("     created_by, \n");
		_sql.append("     host, \n");
		_sql.append("     manager, \n");
		_sql.append("     contact, \n");
		_sql.append("     recorder, \n");
		_sql.append("     meeting_date, \n");
		_sql.append("     start_time, \n");
		_sql.append("     duration, \n");
		_sql.append("     repeat_type, \n");
		_sql.append("     repeat_gap, \n");
		_sql.append("     repeat_end_date, \n");
		_sql.append("     repeat_modifier, \n");
		_sql.append("     meeting_alarm_flag, \n");
		_sql.append("     meeting_alarm_when, \n");
		_sql.append("     meeting_alarm_to, \n");
		_sql.append("     meeting_alarm_email_list, \n");
		_sql.append("     agenda, \n");
		_sql.append("     note, \n");
		_sql.append("     proj_obj_key \n");
		_sql.append(" ) VALUES ( \n");
		_sql.append("     :companyKey, \n");
		_sql.append("     :meetingObjKey, \n");
		_sql.append("     :summary, \n");
		_sql.append("     :classificationKey, \n");
		_sql.append("     :meetingRoomKey, \n");
		_sql.append("     :otherLocation, \n");
		_sql.append("     :createdBy, \n");
		_sql.append("     :host, \n");
		_sql.append("     :manager, \n");
		_sql.append("     :contact, \n");
		_sql.append("     :recorder, \n");
		_sql.append("     :meetingDate, \n");
		_sql.append("     :startTime, \n");
		_sql.append("     :duration, \n");
		_sql.append("     :repeatType, \n");
		_sql.append("     :repeatGap, \n");
		_sql.append("     :repeatEndDate, \n");
		_sql.append("     :repeatModifier, \n");
		_sql.append("     :meetingAlarmFlag, \n");
		_sql.append("     :meetingAlarmWhen, \n");
		_sql.append("     :meetingAlarmTo, \n");
		_sql.append("     :meetingAlarmEmailList, \n");
		_sql.append("     :agenda, \n");
		_sql.append("     :note, \n");
		_sql.append("     :projObjKey \n");
		_sql.append(" )");

		SqlParameterSource params = new MapSqlParameterSource()
						.addValue("companyKey", companyKey)
						.addValue("meetingObjKey", meetingObjKey)
						.addValue("createdBy", createdBy)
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
						.addValue("meetingAlarmFlag", meetingAlarmFlag)
						.addValue("meetingAlarmWhen", meetingAlarmWhen)
						.addValue("meetingAlarmTo", meetingAlarmTo)
						.addValue("meetingAlarmEmailList", meetingAlarmEmailList)
						.addValue("agenda", agenda)
						.addValue("note", note)
						.addValue("projObjKey", projObjKey);

		getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}

	/**
	 * Inserts one occurrence of a meeting, identified by meetingObjKey and meetingInstanceID. It
	 * repeats the location, roles, agenda and note, so an instance can differ from its meeting
	 * definition.
	 */
	@Override
	public void createMeetingInstance(
					int companyKey,
					int meetingObjKey,
					int meetingInstanceID,
					int eventObjKey,
					int classificationKey,
					int meetingRoomKey,
					String otherLocation,
					int host,
					int manager,
					int contact,
					int recorder,
					String agenda,
					String note,
					int projObjKey)
	{
		StringBuilder _sql = new StringBuilder();
		_sql.append(" INSERT INTO meeting_instance( \n");
		_sql.append("     company_key, \n");
		_sql.append("     meeting_obj_key, \n");
		_sql.append("     meeting_instance_id, \n");
		_sql.append("     event_obj_key, \n");
		_sql.append("     classification_key, \n");
		_sql.append("     meeting_room_key, \n");
		_sql.append("     other_location, \n");
		_sql.append("     host, \n");
		_sql.append("     manager, \n");
		_sql.append("     contact, \n");
		_sql.append("     recorder, \n");
		_sql.append("     agenda, \n");
		_sql.append("     note, \n");
		_sql.append("     proj_obj_key \n");
		_sql.append(" ) VALUES ( \n");
		_sql.append("     :companyKey, \n");
		_sql.append("     :meetingObjKey, \n");
		_sql.append("     :meetingInstanceID, \n");
		_sql.append("     :eventObjKey, \n");
		_sql.append("     :classificationKey, \n");
		_sql.append("     :meetingRoomKey, \n");
		_sql.append("     :otherLocation, \n");
		_sql.append("     :host, \n");
		_sql.append("     :manager, \n");
		_sql.append("     :contact, \n");
		_sql.append("     :recorder, \n");
		_sql.append("     :agenda, \n");
		_sql.append("     :note, \n");
		_sql.append("     :projObjKey \n");
		_sql.append(" )");

		SqlParameterSource params = new MapSqlParameterSource()
						.addValue("companyKey", companyKey)
						.addValue("meetingObjKey", meetingObjKey)
						.addValue("meetingInstanceID", meetingInstanceID)
						.addValue("eventObjKey", eventObjKey)
						.addValue("classificationKey", classificationKey)
						.addValue("meetingRoomKey", meetingRoomKey)
						.addValue("otherLocation", otherLocation)
						.addValue("host", host)
						.addValue("manager", manager)
						.addValue("contact", contact)
						.addValue("recorder", recorder)
						.addValue("agenda", agenda)
						.addValue("note", note)
						.addValue("projObjKey", projObjKey);

		getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}

	/**
	 * Inserts one action under the issue with issueObjKey. A null planStart, planFinish,
	 * actualFinish or String argument is bound as SQL NULL. The int keys always store a number, so
	 * an absent reference has to be expressed as some int value.
	 */
	@Override
	public void createAction(
					int companyKey,
					int issueObjKey,
					int actionObjKey,
					String summary,
					String description,
					int actionStateKey,
					int processKey,
					int createdBy,
					int owner,
					Timestamp planStart,
					Timestamp planFinish,
					Timestamp actualFinish,
					String memo)
	{
		StringBuilder _sql = new StringBuilder();
		_sql.append(" INSERT INTO action( \n");
		_sql.append("     company_key, \n");
		_sql.append("     issue_obj_key, \n");
		_sql.append("     action_obj_key, \n");
		_sql.append("     summary, \n");
		_sql.append("     description, \n");
		_sql.append("     action_state_key, \n");
		_sql.append("     created_by, \n");
		_sql.append("     owner, \n");
		_sql.append("     plan_start, \n");
		_sql.append("     plan_finish, \n");
		_sql.append("     actual_finish, \n");
		_sql.append("     memo, \n");
		_sql.append("     process_key \n");
		_sql.append(" ) VALUES ( \n");
		_sql.append("     :companyKey, \n");
		_sql.append("     :issueObjKey, \n");
		_sql.append("     :actionObjKey, \n");
		_sql.append("     :summary, \n");
		_sql.append("     :description, \n");
		_sql.append("     :actionStateKey, \n");
		_sql.append("     :createdBy, \n");
		_sql.append("     :owner, \n");
		_sql.append("     :planStart, \n");
		_sql.append("     :planFinish, \n");
		_sql.append("     :actualFinish, \n");
		_sql.append("     :memo, \n");
		_sql.append("     :processKey \n");
		_sql.append("    )");

		// Placeholders are bound by name, so the order of addValue calls does not have to follow
		// the column list. Here processKey is added before createdBy, while process_key is the
		// last column.
		SqlParameterSource params = new MapSqlParameterSource()
						.addValue("companyKey", companyKey)
						.addValue("issueObjKey", issueObjKey)
						.addValue("actionObjKey", actionObjKey)
						.addValue("summary", summary)
						.addValue("description", description)
						.addValue("actionStateKey", actionStateKey)
						.addValue("processKey", processKey)
						.addValue("createdBy", createdBy)
						.addValue("owner", owner)
						.addValue("planStart", planStart)
						.addValue("planFinish", planFinish)
						.addValue("actualFinish", actualFinish)
						.addValue("memo", memo);

		getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}

}
