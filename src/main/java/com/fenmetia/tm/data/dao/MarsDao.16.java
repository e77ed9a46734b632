package com.fenmetia.tm.data.dao;
import com.fenmetia.framework.common.DaoBase;
import java.util.Objects;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.stereotype.Repository;

/**
 * Spring repository; every statement binds its values as named parameters. Some "delete" methods
 * only set is_archived_flag = 'Y' and keep the row: issue, action, mars_attachment,
 * mars_notification. Others physically remove rows. Void methods discard the affected-row count,
 * so a key that matches nothing goes unnoticed.
 */
@Repository
public class MarsDao extends DaoBase implements MarsDaoIF {

    /**
     * Overwrites every listed column of the one notification matched by company and key. A null
     * string argument writes NULL, so callers must pass all current values, not only the changed
     * ones. No matching row means no change and no error.
     */
    @Override
    public void updateMarsNotification(
            int companyKey,
            int notificationObjKey,
            String notificationName,
            int issueType,
            String notificationType,
            int threshold,
            String subject,
            String emailTo,
            String emailList,
            String isActivatedFlag,
            String sendAsOutlook,
            String sendRepeat, // Y/N
            String hiddenExtraEmailTo,
            int udaRefNoDateCond,
            String actualFinishDateEmptyCond,
            String statusKeyCond,
            boolean enableEmail,
            boolean enablePushNotification,
            String pushNotificationKeys,
            String pushNotificationNames
    ) {
        StringBuilder _sql = new StringBuilder();

        _sql.append(" UPDATE mars_notification \n");
        _sql.append(" SET notification_name = :notificationName, \n");
        _sql.append("     issue_type = :issueType, \n");
        _sql.append("     notification_type = :notificationType, \n");
        _sql.append("     threshold = :threshold, \n");
        _sql.append("     subject = :subject, \n");
        _sql.append("     email_to = :emailTo, \n");
        _sql.append("     email_list = :emailList, \n");
        _sql.append("     is_activated_flag = :isActivatedFlag, \n");
        _sql.append("     send_as_outlook_event_flag = :sendAsOutlook, \n");
        _sql.append("     send_repeat = :sendRepeat, \n");
        _sql.append("     hidden_extra_email_list = :hiddenExtraEmailTo, \n");
        _sql.append("     uda_ref_no_date_cond = :udaRefNoDateCond, \n");
        _sql.append("     actual_finish_date_empty_cond = :actualFinishDateEmptyCond, \n");
        _sql.append("     status_key_cond = :statusKeyCond, \n");
        _sql.append("     email_flag = :emailFlag, \n");
        _sql.append("     push_notification_flag = :pushNotificationFlag, \n");
        _sql.append("     push_notification_keys = :pushNotificationKeys, \n");
        _sql.append("     push_notification_names = :pushNotificationNames \n");
        _sql.append(" WHERE company_key = :companyKey \n");
        _sql.append("    AND notification_obj_key = :notificationObjKey");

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
                .addValue("actualFinishDateEmptyCond",
                        actualFinishDateEmptyCond)
                .addValue("statusKeyCond", statusKeyCond)
                .addValue("emailFlag", enableEmail ? "Y" : "N")
                .addValue("pushNotificationFlag", enablePushNotification ? "Y" : "N")
                .addValue("pushNotificationKeys", pushNotificationKeys)
                .addValue("pushNotificationNames", pushNotificationNames);

        // requireNonNull makes a missing template fail here with a NullPointerException, before
        // the update is attempted.
        Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(_sql.toString(), params);
    }

    /**
     * Updates only an existing rule row; when no row has this report and UDA number, nothing is
     * inserted.
     */
    @Override
    public void updateMarsReportRule(int reportKey, int udaRefNo, String doSum, String doAvg, String doMin, String doMax) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE mars_report_rule \n");
        _sql.append(" SET do_sum = :doSum, \n");
        _sql.append("     do_avg = :doAvg, \n");
        _sql.append("     do_min = :doMin, \n");
        _sql.append("     do_max = :doMax \n");
        _sql.append(" WHERE report_key = :reportKey \n");
        _sql.append("     AND uda_ref_no = :udaRefNo");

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
     * Only archives the issue itself. Its actions need deleteActionsByIssueKey separately.
     */
    @Override
    public void deleteIssue(int issueObjKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE issue SET is_archived_flag='Y' \n");
        _sql.append(" WHERE issue_obj_key = :issueObjKey");

        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("issueObjKey", issueObjKey);
        
        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    @Override
    public void deleteAction(int actionObjKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE action SET is_archived_flag='Y' \n");
        _sql.append(" WHERE action_obj_key = :actionObjKey");

        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("actionObjKey", actionObjKey);
        
        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }
    
    /**
     * Archives every action of the issue within the given company, including ones already
     * archived.
     */
    @Override
    public void deleteActionsByIssueKey(int companyKey, int issueObjKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE action SET is_archived_flag='Y' \n");
        _sql.append(" WHERE company_key = :companyKey \n");
        _sql.append("    AND issue_obj_key = :issueObjKey");

        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("issueObjKey", issueObjKey);
        
        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    @Override
    public void deleteIssueProcess(int projObjKey, int issueTypeKey,
            int processKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" DELETE FROM issue_process \n");
        _sql.append(" WHERE proj_obj_key = :projObjKey \n");
        _sql.append("    AND issue_type_key = :issueTypeKey \n");
        _sql.append("    AND process_key = :processKey");

        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("projObjKey", projObjKey)
                .addValue("issueTypeKey", issueTypeKey)
                .addValue("processKey", processKey);
        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Removes every process of this issue type in the project, unlike deleteIssueProcess, which
     * removes a single process.
     */
    @Override
    public void deleteIssueProcessByProjObjKey(int projObjKey, int issueTypeKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" DELETE FROM issue_process \n");
        _sql.append(" WHERE issue_type_key = :issueTypeKey \n");
        _sql.append("    AND proj_obj_key = :projObjKey");

        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("projObjKey", projObjKey)
                .addValue("issueTypeKey", issueTypeKey);
        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Removes the processes of all issue types of the project.
     */
    @Override
    public void deleteIssueProcessByProject(int projObjKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" DELETE FROM issue_process \n");
        _sql.append(" WHERE proj_obj_key = :projObjKey");

        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("projObjKey", projObjKey);
        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Soft delete. Returns the affected-row count: 0 means no attachment has this key.
     */
    @Override
    public int deleteMarsAttachement(int attachObjKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE mars_attachment \n");
        _sql.append(" SET is_archived_flag = 'Y' \n");
        _sql.append(" WHERE attach_obj_key = :attachObjKey");

        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("attachObjKey", attachObjKey);
        return getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }
    
    /**
     * Stores one direction only. The pair (B, A) is a separate row, and deleteRelatedIssues must
     * be called with the same order used here. Returns the inserted-row count.
     */
    @Override
    public int createRelatedIssues(int issueObjKey, int relatedIssueObjKey, String note) {
        String _sql = " INSERT INTO related_issues_of_issue( \n"
                    + "            issue_obj_key, \n"
                    + "            related_issue_obj_key, \n"
                    + "            note \n"
                    + "        ) VALUES( \n"
                    + "            :issueObjKey, \n"
                    + "            :relatedIssueObjKey, \n"
                    + "            :note \n"
                    + "        )";

        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("issueObjKey", issueObjKey)
                .addValue("relatedIssueObjKey", relatedIssueObjKey)
                .addValue("note", note);

       return getNamedParameterJdbcTemplate().update(_sql, params);
    }
    
    /**
     * Matches the pair in the order given. Returns 0 when that ordered pair is absent.
     */
    @Override
    public int deleteRelatedIssues(int issueObjKey, int relatedIssueObjKey) {
        String sql = " DELETE FROM related_issues_of_issue \n"
                   + "    WHERE issue_obj_key = :issueObjKey \n"
                   + "    AND related_issue_obj_key = :relatedIssueObjKey";        

        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("issueObjKey", issueObjKey)
                .addValue("relatedIssueObjKey", relatedIssueObjKey);
       
       return getNamedParameterJdbcTemplate().update(sql, params);
    }

    /**
     * All three columns are overwritten; passing null clears a column.
     */
    @Override
    public void updateMeetingResolution(int meetingDiscussionID,
            String resolution, String note, String issueModLogKeys) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE meeting_discussions \n");
        _sql.append(" SET resolution = :resolution, \n");
        _sql.append("     note = :note, \n");
        _sql.append("     issue_mod_log_keys = :issueModLogKeys \n");
        _sql.append(" WHERE meeting_discussion_id = :meetingDiscussionID");

        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("meetingDiscussionID", meetingDiscussionID)
                .addValue("resolution", resolution)
                .addValue("note", note)
                .addValue("issueModLogKeys", issueModLogKeys);

        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Returns 0 without touching the database when the name is rejected, the same value as when no
     * rows match, so callers cannot tell the two apart. For example "uda_1" passes, while "uda-1"
     * or "my col" returns 0. The pattern only checks the form of the name; a well-formed name that
     * is not a column of issue still reaches the database and fails there.
     */
    @Override
    public int clearUda(int companyKey, int issueTypeKey, String uda) {
        // the column name is put into the SQL text, so only plain identifiers are accepted
        if (uda == null || !uda.matches("[A-Za-z_][A-Za-z0-9_]*")) {
            return 0;
        }
        StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE issue \n");
        // The name is put into the SQL text because JDBC parameters can bind values but not column
        // names. Keep the pattern check above in front of this line.
        _sql.append(" SET " + uda + " = null \n");
        _sql.append(" WHERE company_key = :companyKey \n");
        _sql.append("     AND issue_type = :issueTypeKey");

        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("issueTypeKey", issueTypeKey);
        return getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    @Override
    public void moveIssue(int issueObjKey, int parentObjKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE issue \n");
        _sql.append(" SET parent_obj_key = :parentObjKey \n");
        _sql.append(" WHERE issue_obj_key = :issueObjKey");

        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("issueObjKey", issueObjKey)
                .addValue("parentObjKey", parentObjKey);

        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Only flags the instance; its row, event and attendants remain.
     */
    @Override
    public void cancelMeetingInstance(int meetingObjKey, int meetingInstanceID) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE meeting_instance \n");
        _sql.append(" SET is_cancelled_flag = 'Y' \n");
        _sql.append(" WHERE meeting_obj_key = :meetingObjKey \n");
        _sql.append("     AND meeting_instance_id = :meetingInstanceID");

        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("meetingObjKey", meetingObjKey)
                .addValue("meetingInstanceID", meetingInstanceID);

        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Flags the meeting row only; its instances keep their own is_cancelled_flag.
     */
    @Override
    public void cancelMeeting(int meetingObjKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE meeting \n");
        _sql.append(" SET is_cancelled_flag = 'Y' \n");
        _sql.append(" WHERE meeting_obj_key = :meetingObjKey");

        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("meetingObjKey", meetingObjKey);

        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    @Override
    public void deleteMeetingAttendant(int meetingAttendantID) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" DELETE FROM meeting_attendants \n");
        _sql.append(" WHERE meeting_attendant_id = :meetingAttendantID");

        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("meetingAttendantID", meetingAttendantID);

        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }
	
	@Override
    public void deleteExternalMeetingAttendant(int meetingAttendantID) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" DELETE FROM ext_meeting_attendants \n");
        _sql.append(" WHERE meeting_attendant_id = :meetingAttendantID");

        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("meetingAttendantID", meetingAttendantID);

        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }
	
    @Override
    public void deleteMeetingDiscussions(int meetingDiscussionID) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" DELETE FROM meeting_discussions \n");
        _sql.append(" WHERE meeting_discussion_id = :meetingDiscussionID");

        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("meetingDiscussionID", meetingDiscussionID);

        getNamedParameterJdbcTemplate().update(_sql.toString(), params);        
    }

    /**
     * Strict ">" keeps instances whose event falls on currentDate or earlier. This should run
     * after the event, alarm, attendant and discussion deletes that look instances up.
     */
    @Override
    public void deleteMeetingInstancesByMeeting(int meetingObjKey,
            int currentDate) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" DELETE FROM meeting_instance \n");
        _sql.append(" WHERE meeting_obj_key = :meetingObjKey \n");
        _sql.append("     AND event_obj_key IN ( \n");
        _sql.append("          SELECT event_obj_key FROM event WHERE event_date > :currentDate \n");
        _sql.append("     )");

        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("meetingObjKey", meetingObjKey)
                .addValue("currentDate", currentDate);

        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    @Override
    public void deleteMeetingInstances(int meetingInstanceId) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" DELETE FROM meeting_instance \n");
        _sql.append(" WHERE meeting_instance_id = :meetingInstanceId");

        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("meetingInstanceId", meetingInstanceId);

        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Finds events through meeting_instance, so run it before deleteMeetingInstancesByMeeting.
     * Once the instances are gone this subquery matches nothing and the future events stay. Only
     * events strictly after currentDate go; an event on currentDate is kept.
     */
    @Override
    public void deleteEventsByMeeting(int meetingObjKey, int currentDate) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" DELETE FROM event \n");
        _sql.append(" WHERE event_obj_key IN ( \n");
        _sql.append("          SELECT event_obj_key FROM meeting_instance \n");
        _sql.append("               WHERE meeting_obj_key = :meetingObjKey \n");
        _sql.append("     ) \n");
        _sql.append("     AND event_date > :currentDate");

        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("meetingObjKey", meetingObjKey)
                .addValue("currentDate", currentDate);

        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Reaches alarms through both event and meeting_instance, so run it before
     * deleteEventsByMeeting and deleteMeetingInstancesByMeeting. After either has run, the alarms
     * for those events are no longer found.
     */
    @Override
    public void deleteAlarmsByMeeting(int meetingObjKey, int currentDate) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" DELETE FROM tm_alarm \n");
        _sql.append(" WHERE obj_key IN ( \n");
        _sql.append("     SELECT event_obj_key FROM event \n");
        _sql.append("          WHERE event_obj_key IN ( \n");
        _sql.append("               SELECT event_obj_key FROM meeting_instance \n");
        _sql.append("                    WHERE meeting_obj_key = :meetingObjKey \n");
        _sql.append("          ) \n");
        _sql.append("          AND event_date > :currentDate \n");
        _sql.append("     )");

        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("meetingObjKey", meetingObjKey)
                .addValue("currentDate", currentDate);

        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }
	
    /**
     * Also selects through meeting_instance and event, so run it while the future instances and
     * events still exist. Null name, email or company binds SQL NULL, and "= NULL" is never true,
     * so nothing is deleted.
     */
    @Override
    public void deleteExternalMeetingAttendantsByMeeting(int meetingObjKey, String name, String email, String company,
            int currentDate) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" DELETE FROM ext_meeting_attendants \n");
        _sql.append(" WHERE meeting_obj_key = :meetingObjKey \n");
		_sql.append("     AND name = :name \n");
		_sql.append("     AND email = :email \n");
		_sql.append("     AND company = :company \n");
        // Only rows with a positive mm_obj_key are removed. Rows with zero, a negative or a NULL
        // value are kept, because NULL > 0 is not true.
        _sql.append("     AND mm_obj_key > 0 \n");
        _sql.append("     AND meeting_instance_id IN ( \n");
        _sql.append("          SELECT meeting_instance_id FROM meeting_instance WHERE \n");
        _sql.append("               meeting_obj_key = :meetingObjKey \n");
        _sql.append("               AND event_obj_key IN ( \n");
        _sql.append("                    SELECT event_obj_key FROM event WHERE event_date > :currentDate \n");
        _sql.append("               ) \n");
        _sql.append("     )");

        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("meetingObjKey", meetingObjKey)
				.addValue("name", name)
				.addValue("email", email)
				.addValue("company", company)
                .addValue("currentDate", currentDate);

        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Same ordering rule as the attendant delete. Discussions of future instances are only found
     * while meeting_instance and event still hold them.
     */
    @Override
    public void deleteMeetingDiscussionsByMeeting(int meetingObjKey,
            int currentDate) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" DELETE FROM meeting_discussions \n");
        _sql.append(" WHERE meeting_obj_key = :meetingObjKey \n");
        // Same filter as for attendants: NULL, zero and negative mm_obj_key rows survive.
        _sql.append("     AND mm_obj_key > 0 \n");
        _sql.append("     AND meeting_instance_id IN ( \n");
        _sql.append("          SELECT meeting_instance_id FROM meeting_instance WHERE \n");
        _sql.append("               meeting_obj_key = :meetingObjKey \n");
        _sql.append("               AND event_obj_key IN ( \n");
        _sql.append("                    SELECT event_obj_key FROM event WHERE event_date > :currentDate \n");
        _sql.append("               ) \n");
        _sql.append("     )");

        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("meetingObjKey", meetingObjKey)
                .addValue("currentDate", currentDate);

        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Hard delete of the report row only; mars_report_rule rows with this report_key are not
     * removed here.
     */
    @Override
    public void deleteMarsReport(int reportKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" DELETE FROM mars_report \n");
        _sql.append(" WHERE report_key = :reportKey");

        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("reportKey", reportKey);

        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Soft delete. Its mars_notification_record rows stay until deleteMarsNotificationRecord
     * removes them.
     */
    @Override
    public void deleteMarsNotification(int companyKey, int notificationObjKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE mars_notification SET is_archived_flag = 'Y' \n");
        _sql.append(" WHERE company_key = :companyKey \n");
        _sql.append("    AND notification_obj_key = :notificationObjKey");

        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("notificationObjKey", notificationObjKey);

        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Sets the same is_activated_flag column that updateMarsNotification writes, so a later full
     * update overrides this.
     */
    @Override
    public void enableMarsNotification(int companyKey, int notificationObjKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE mars_notification SET is_activated_flag = 'Y' \n");
        _sql.append(" WHERE company_key = :companyKey \n");
        _sql.append("    AND notification_obj_key = :notificationObjKey");

        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("notificationObjKey", notificationObjKey);

        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Counterpart of enableMarsNotification; the row and its settings are kept.
     */
    @Override
    public void suspendMarsNotification(int companyKey, int notificationObjKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE mars_notification SET is_activated_flag = 'N' \n");
        _sql.append(" WHERE company_key = :companyKey \n");
        _sql.append("    AND notification_obj_key = :notificationObjKey");

        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("notificationObjKey", notificationObjKey);

        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    @Override
    public void deleteMarsNotificationRecord(int companyKey,
            int notificationObjKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" DELETE FROM mars_notification_record \n");
        _sql.append(" WHERE company_key = :companyKey \n");
        _sql.append("    AND notification_obj_key = :notificationObjKey");

        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("notificationObjKey", notificationObjKey);

        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Not scoped to a company: it affects every notification with send_repeat 'Y'. For example,
     * with sentAt 5, records with sent_at 4 or 6 are deleted and those with 5 stay. Records with
     * NULL sent_at also stay, since "<> NULL" is not true. Records of non-repeating notifications
     * are never touched.
     */
    @Override
    public void deleteMarsNotificationRecordNotSentAt(int sentAt) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" DELETE FROM mars_notification_record \n");
        _sql.append(" WHERE sent_at <> :sentAt \n");
        _sql.append("    AND notification_obj_key IN (SELECT notification_obj_key FROM mars_notification WHERE send_repeat= 'Y')");

        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("sentAt", sentAt);

        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    @Override
    public void deleteCertainMarsNotificationRecord(int objectKey,
            int notificationObjKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" DELETE FROM mars_notification_record \n");
        _sql.append(" WHERE obj_key = :objectKey \n");
        _sql.append(" AND notification_obj_key = :notificationObjKey \n");
        // "::int" is PostgreSQL cast syntax, so this statement only runs on PostgreSQL. The
        // subquery does not filter is_archived_flag, so records of archived notifications are
        // still deleted. Records whose notification row no longer exists are kept.
        _sql.append("    AND notification_obj_key::int IN (SELECT notification_obj_key FROM mars_notification)");

        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("objectKey", objectKey)
                .addValue("notificationObjKey", notificationObjKey);

        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

}
