package com.fenmetia.tm.data.dao;

import com.fenmetia.framework.common.DaoBase;
import com.fenmetia.framework.common.Literal;
import com.fenmetia.tm.data.IssueType;
import com.fenmetia.tm.data.MarsNotification;
import com.fenmetia.tm.data.MarsReport;
import com.fenmetia.tm.data.MarsReportRule;
import com.fenmetia.tm.data.dao.mapper.BeanPropertyRowMapper;
import com.fenmetia.tm.data.dao.mapper.MarsNotificationRowMapper;
import java.sql.Timestamp;
import java.util.List;
import java.util.Objects;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.stereotype.Repository;

/**
 * Data access for the report, notification, setting, issue and issue priority tables, all through
 * named-parameter JDBC. Most queries are scoped by company_key.
 */
@Repository
public class MarsDao extends DaoBase implements MarsDaoIF {

    @Override
    public MarsReport loadMarsReport(final int reportKey) {
        final StringBuilder _sql = new StringBuilder();
        _sql.append(generateMarsReportSQL())
                .append(" WHERE report_key = :reportKey");

        final SqlParameterSource params = new MapSqlParameterSource()
                .addValue("reportKey", reportKey);

        // queryForObject needs exactly one row. Spring throws EmptyResultDataAccessException when
        // no report has this key and IncorrectResultSizeDataAccessException when more than one
        // does.
        return this.getNamedParameterJdbcTemplate().queryForObject(_sql.toString(), params,
                BeanPropertyRowMapper.newInstance(MarsReport.class));
    }

    @Override
    public List<MarsReport> loadMarsReportsByUser(final int companyKey, final int userKey) {
        final StringBuilder _sql = new StringBuilder();
        // Orders by report_type first, so reports of one type come together, then by key within
        // each type.
        _sql.append(generateMarsReportSQL())
                .append(" WHERE company_key = :companyKey \n")
                .append("     AND user_key = :userKey \n")
                .append(" ORDER BY report_type , report_key");

        final SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("userKey", userKey);

        return this.getNamedParameterJdbcTemplate().query(_sql.toString(), params,
                BeanPropertyRowMapper.newInstance(MarsReport.class));
    }

    @Override
    public List<MarsReport> loadMarsReportsByType(final int companyKey,
            final int userKey,
            final int reportType) {
        final StringBuilder _sql = new StringBuilder();
        _sql.append(generateMarsReportSQL())
                .append(" WHERE company_key = :companyKey \n")
                .append("     AND user_key = :userKey \n")
                .append("     AND report_type = :reportType \n")
                .append(" ORDER BY report_key");

        final SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("userKey", userKey)
                .addValue("reportType", reportType);

        return this.getNamedParameterJdbcTemplate().query(_sql.toString(), params,
                BeanPropertyRowMapper.newInstance(MarsReport.class));
    }
    /**
     * Base SELECT for notifications with no WHERE clause. Callers append their own clause, each
     * starting with a space. Renaming an aliased column here changes the column label every
     * consumer of this query sees.
     */
    public String generateMarsNotificationSQL() {
        return "SELECT mn.company_key,\n"
                + "mn.notification_obj_key,\n"
                + "mn.notification_name,\n"
                + "mn.issue_type AS issueTypeKey,\n"
                + "it.issue_type_name AS issueType,\n"
                + "mn.notification_type,\n"
                + "mn.threshold,\n"
                + "mn.subject,\n"
                + "mn.email_to,\n"
                + "mn.email_list,\n"
                + "mn.is_activated_flag,\n"
                + "mn.send_as_outlook_event_flag,\n"
                + "mn.send_repeat AS sendRepeatFlag,\n"
                + "mn.hidden_extra_email_list,\n"
                + "mn.uda_ref_no_date_cond,\n"
                + "mn.actual_finish_date_empty_cond,\n"
                + "mn.status_key_cond,\n"
                + "mn.email_flag,\n"
                + "mn.push_notification_flag,\n"
                + "mn.push_notification_keys,\n"
                + "mn.push_notification_names\n"
                + "FROM mars_notification mn\n"
                + "LEFT JOIN issue_type it ON (it.issue_type_key = mn.issue_type)\n";
    }

    @Override
    public List<MarsNotification> loadMarsNotifications(final int companyKey) {
        final StringBuilder _sql = new StringBuilder();
        _sql.append(generateMarsNotificationSQL())
                .append(" WHERE mn.company_key = :companyKey \n")
                .append("     AND mn.is_archived_flag = 'N' \n")
                .append(" ORDER BY mn.notification_obj_key ASC");

        final SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey);

        return this.getNamedParameterJdbcTemplate().query(_sql.toString(), params,
                new MarsNotificationRowMapper());
    }

    @Override
    public MarsNotification loadMarsNotification(final int companyKey, final int notificationObjKey) {
        final StringBuilder _sql = new StringBuilder();
        _sql.append(generateMarsNotificationSQL())
                .append(" WHERE mn.company_key = :companyKey \n")
                .append("     AND mn.notification_obj_key = :notificationObjKey");

        final SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("notificationObjKey", notificationObjKey);

        // Unlike loadMarsNotifications this lookup does not filter on is_archived_flag, so
        // archived notifications are returned too. No match throws EmptyResultDataAccessException.
        return this.getNamedParameterJdbcTemplate().queryForObject(_sql.toString(), params,
                new MarsNotificationRowMapper());
    }
    
    /**
     * Returns keys of non-archived notifications whose uda_ref_no_date_cond equals the given uda
     * number, for one company. An empty list means none use it.
     */
    @Override
    public List<Integer> udaInMarsNotification(final int companyKey, final int uda) {
        final StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT notification_obj_key \n")
                .append(" FROM mars_notification mn \n")
                .append(" WHERE mn.company_key = :companyKey \n")
                .append(" AND mn.is_archived_flag = 'N' ")
                .append(" AND mn.uda_ref_no_date_cond = :uda ");

        final SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("uda", uda);

        return this.getNamedParameterJdbcTemplate().queryForList(_sql.toString(), params,
                Integer.class);
    }

    /**
     * Returns obj_key of every record for one notification, whatever its sent_at. The overload
     * below narrows to one sent_at value.
     */
    @Override
    public List<Integer> loadMarsNotificationRecord(final int companyKey, final int notificationObjKey) {
        final StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT obj_key \n")
                .append(" FROM mars_notification_record \n")
                .append(" WHERE company_key = :companyKey \n")
                .append("     AND notification_obj_key = :notificationObjKey");

        final SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("notificationObjKey", notificationObjKey);

        return this.getNamedParameterJdbcTemplate().queryForList(_sql.toString(), params,
                Integer.class);
    }

    @Override
    public List<Integer> loadMarsNotificationRecord(final int companyKey, final int notificationObjKey, final int sentAt) {
        final StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT obj_key \n")
                .append(" FROM mars_notification_record \n")
                .append(" WHERE company_key = :companyKey \n")
                .append("     AND notification_obj_key = :notificationObjKey \n")
                .append("     AND sent_at = :sentAt");

        final SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("notificationObjKey", notificationObjKey)
                .addValue("sentAt", sentAt);

        return this.getNamedParameterJdbcTemplate().queryForList(_sql.toString(), params,
                Integer.class);
    }
    
    /**
     * Gathers the distinct non-empty email addresses for a meeting from four sources: internal
     * attendants, external attendants, the meeting's host and recorder, and the host and recorder
     * of the listed instances.
     */
    @Override
    public List<String> loadAllAttendantsEmailByMeeting(final int meetingObjkey, final Literal instancIdList) {
        final StringBuilder _sqlEmployees = new StringBuilder();
        // UNION, not UNION ALL, so an address found in several sources appears once. With no ORDER
        // BY the order of the list is not defined.
        _sqlEmployees.append(" SELECT u.email \n")
                .append(" FROM meeting_attendants m \n")
                .append(" JOIN tm_user u on m.user_key = u.user_key AND u.email != '' \n")
                .append(" WHERE m.meeting_obj_key = :meetingObjKey AND m.meeting_instance_id IN ( :instancIdList ) \n")
                .append(" UNION \n")
                .append(" SELECT m.email \n")
                .append(" FROM ext_meeting_attendants m \n")
                .append(" WHERE m.email !='' AND m.meeting_obj_key = :meetingObjKey \n")
                .append("     AND m.meeting_instance_id IN ( :instancIdList ) \n")
                .append(" UNION \n")
                .append(" SELECT u.email \n")
                .append(" FROM meeting m \n")
                .append(" JOIN tm_user u ON (m.host = u.user_key OR m.recorder = u.user_key) AND u.email != '' \n")
                .append(" WHERE m.meeting_obj_key = :meetingObjKey \n")
                .append(" UNION \n")
                .append(" SELECT u.email \n")
                .append(" FROM meeting_instance m \n")
                .append(" JOIN tm_user u ON (m.host = u.user_key OR m.recorder = u.user_key) AND u.email != '' \n")
                .append(" WHERE m.meeting_obj_key = :meetingObjKey AND m.meeting_instance_id IN ( :instancIdList )");

        final SqlParameterSource params = new MapSqlParameterSource()
                .addValue("meetingObjKey", meetingObjkey)
                .addValue("instancIdList", instancIdList);

        return this.getNamedParameterJdbcTemplate().queryForList(_sqlEmployees.toString(), params,
                String.class);
    }

    @Override
    public List<MarsReportRule> loadMarsReportRules(final int reportKey) {
        final StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT report_key, \n")
                .append("     uda_ref_no, \n")
                .append("     do_sum, \n")
                .append("     do_avg, \n")
                .append("     do_min, \n")
                .append("     do_max \n")
                .append(" FROM mars_report_rule \n")
                .append(" WHERE report_key = :reportKey");

        final SqlParameterSource params = new MapSqlParameterSource()
                .addValue("reportKey", reportKey);

        return this.getNamedParameterJdbcTemplate().query(_sql.toString(), params,
                BeanPropertyRowMapper.newInstance(MarsReportRule.class));
    }

    @Override
    public MarsReportRule loadMarsReportRule(final int reportKey, final int udaRefNo) {
        final StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT report_key, \n")
                .append("     uda_ref_no, \n")
                .append("     do_sum, \n")
                .append("     do_avg, \n")
                .append("     do_min, \n")
                .append("     do_max \n")
                .append(" FROM mars_report_rule \n")
                .append(" WHERE report_key = :reportKey \n")
                .append("     AND uda_ref_no = :udaRefNo");

        final SqlParameterSource params = new MapSqlParameterSource()
                .addValue("reportKey", reportKey)
                .addValue("udaRefNo", udaRefNo);

        // Exactly one rule per report key and uda number is expected; zero or several rows make
        // queryForObject throw.
        return this.getNamedParameterJdbcTemplate().queryForObject(_sql.toString(), params,
                BeanPropertyRowMapper.newInstance(MarsReportRule.class));
    }

    @Override
    public int createMarsSetting(final int companyKey,
            final boolean notifyIssueOwner,
            final boolean notifyIssueManager,
            final boolean pushNotifyIssueOwner,
            final boolean pushNotifyIssueManager) {
        // This overload always stores issue_type_key as 0. Use the other overload to bind a
        // specific issue type.
        final String _sql = "INSERT INTO mars_setting("
                + "company_key,\n"
                + "notify_issue_owner_flag,\n"
                + "notify_issue_manager_flag,\n"
                + "push_issue_owner_flag,\n"
                + "push_issue_manager_flag,\n"
                + "issue_type_key) VALUES (\n"
                + ":companyKey,\n"
                + ":notifyIssueOwnerFlag,\n"
                + ":notifyIssueManagerFlag,\n"
                + ":pushIssueOwnerFlag,\n"
                + ":pushIssueManagerFlag,\n"
                + "0)";

        final SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("notifyIssueOwnerFlag", notifyIssueOwner ? "Y" : "N")
                .addValue("notifyIssueManagerFlag", notifyIssueManager ? "Y" : "N")
                .addValue("pushIssueOwnerFlag", pushNotifyIssueOwner ? "Y" : "N")
                .addValue("pushIssueManagerFlag", pushNotifyIssueManager ? "Y" : "N");

        // requireNonNull fails with a NullPointerException up front if no template is available.
        // The return value is the row count reported by update, 1 for this single-row insert.
        return Objects.requireNonNull(this.getNamedParameterJdbcTemplate()).update(_sql, params);
    }

    @Override
    public int createMarsSetting(final int companyKey,
            final boolean notifyIssueOwner,
            final boolean notifyIssueManager,
            final boolean pushNotifyIssueOwner,
            final boolean pushNotifyIssueManager,
            final int issueTypeKey) {
        final String _sql = "INSERT INTO mars_setting("
                + "company_key,\n"
                + "notify_issue_owner_flag,\n"
                + "notify_issue_manager_flag,\n"
                + "push_issue_owner_flag,\n"
                + "push_issue_manager_flag,\n"
                + "issue_type_key) VALUES (\n"
                + ":companyKey,\n"
                + ":notifyIssueOwnerFlag,\n"
                + ":notifyIssueManagerFlag,\n"
                + ":pushIssueOwnerFlag,\n"
                + ":pushIssueManagerFlag,\n"
                + ":issueTypeKey)";

        final SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("notifyIssueOwnerFlag", notifyIssueOwner ? "Y" : "N")
                .addValue("notifyIssueManagerFlag", notifyIssueManager ? "Y" : "N")
                .addValue("pushIssueOwnerFlag", pushNotifyIssueOwner ? "Y" : "N")
                .addValue("pushIssueManagerFlag", pushNotifyIssueManager ? "Y" : "N")
                .addValue("issueTypeKey", issueTypeKey);

        return Objects.requireNonNull(this.getNamedParameterJdbcTemplate()).update(_sql, params);
    }
    /**
     * Inserts one issue row with all 200 uda columns set in a single statement.
     */
    @Override
    public void createIssue(final int companyKey,
            final int issueObjKey,
            final int rootObjKey,
            final int parentObjKey,
            final int priority,
            final String summary,
            final int ownerKey,
            final int managerKey,
            final int createdBy,
            final Timestamp planStart,
            final Timestamp planFinish,
            final int type,
            final String visibility,
            final String knowledgeType,
            final int processKey,
            final int issueStateKey,
            final String[] udaValues,
            final String description,
            final String solution,
            final String memo) {
        final StringBuilder _sql = new StringBuilder();

        // The column list, the placeholder list and the parameter map must stay in step: 16 fixed
        // columns, then uda0..uda199, then description, solution and memo, 219 in all. Adding or
        // moving a column means changing all three places.
        _sql.append(" INSERT INTO issue( \n")
                .append("     company_key, \n")
                .append("     issue_obj_key, \n")
                .append("     root_obj_key, \n")
                .append("     parent_obj_key, \n")
                .append("     priority, \n")
                .append("     summary, \n")
                .append("     owner, \n")
                .append("     manager, \n")
                .append("     created_by, \n")
                .append("     plan_start, \n")
                .append("     plan_finish, \n")
                .append("     issue_type, \n")
                .append("     visibility, \n")
                .append("     knowledge_type, \n")
                .append("     process_key, \n")
                .append("     issue_state_key, \n");
        // columns uda0 .. uda199
        for (int i = 0; i < 200; i++) {
            // Each uda column ends with a comma because description always follows, so the last
            // one, uda199, needs no special case.
            _sql.append("     uda").append(i).append(", \n");
        }


        _sql.append("     description, \n")
                .append("     solution, \n")
                .append("     memo \n")
                .append(" ) VALUES ( \n")
                .append("     :companyKey, \n")
                .append("     :issueObjKey, \n")
                .append("     :rootObjKey, \n")
                .append("     :parentObjKey, \n")
                .append("     :priority, \n")
                .append("     :summary, \n")
                .append("     :ownerKey, \n")
                .append("     :managerKey, \n")
                .append("     :createdBy, \n")
                .append("     :planStart, \n")
                .append("     :planFinish, \n")
                .append("     :type, \n")
                .append("     :visibility, \n")
                .append("     :knowledgeType, \n")
                .append("     :processKey, \n")
                .append("     :issueStateKey, \n");


        // This loop sits right after :issueStateKey to match the column list above, where
        // uda0..uda199 follow issue_state_key. Changing the order here shifts every value into the
        // wrong column.
        for (int i = 0; i < 200; i++) {
            _sql.append("     :uda").append(i).append(", \n");
        }

        _sql.append("     :description, \n")
                .append("     :solution, \n")
                .append("     :memo \n")
                .append(" )");

        // Parameter names differ from some column names (ownerKey binds owner, managerKey binds
        // manager, type binds issue_type). Only the placeholder text has to match these keys.
        MapSqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("issueObjKey", issueObjKey)
                .addValue("rootObjKey", rootObjKey)
                .addValue("parentObjKey", parentObjKey)
                .addValue("priority", priority)
                .addValue("summary", summary)
                .addValue("ownerKey", ownerKey)
                .addValue("managerKey", managerKey)
                .addValue("createdBy", createdBy)
                .addValue("planStart", planStart)
                .addValue("planFinish", planFinish)
                .addValue("type", type)
                .addValue("visibility", visibility)
                .addValue("knowledgeType", knowledgeType)
                .addValue("processKey", processKey)
                .addValue("issueStateKey", issueStateKey)
                .addValue("description", description)
                .addValue("solution", solution)
                .addValue("memo", memo);

        // udaValues must hold at least 200 entries or this throws ArrayIndexOutOfBoundsException
        // after the SQL is built; entries past index 199 are ignored, and a null entry is bound as
        // SQL NULL.
        for (int i = 0; i < 200; i++) {
            params.addValue("uda" + i, udaValues[i]);
        }

        this.getNamedParameterJdbcTemplate().update(_sql.toString(), params);

    }

    /**
     * Omits issue_type_key, so that column gets whatever the table supplies when it is not listed.
     * createIssuePriorityForIssueType sets it explicitly.
     */
    @Override
    public void createIssuePriority(final int companyKey,
            final int priorityKey,
            final String summary,
            final String description,
            final String isArchivedFlag) {

        final StringBuilder _sql = new StringBuilder();

        _sql.append(" INSERT INTO issue_priority( \n")
                .append("     company_key, \n")
                .append("     priority_key, \n")
                .append("     summary, \n")
                .append("     description, \n")
                .append("     is_archived_flag \n")
                .append(" ) VALUES ( \n")
                .append("     :companyKey, \n")
                .append("     :priorityKey, \n")
                .append("     :summary, \n")
                .append("     :description, \n")
                .append("     :isArchivedFlag \n")
                .append(" )");

        final SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("priorityKey", priorityKey)
                .addValue("summary", summary)
                .addValue("description", description)
                .addValue("isArchivedFlag", isArchivedFlag);

        this.getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    @Override
    public void createIssuePriorityForIssueType(final int companyKey,
            final int priorityKey,
            final int issueTypeKey,
            final String summary,
            final String description,
            final String isArchivedFlag) {

        final StringBuilder _sql = new StringBuilder();

        _sql.append(" INSERT INTO issue_priority( \n")
                .append("     company_key, \n")
                .append("     priority_key, \n")
                .append("     issue_type_key, \n")
                .append("     summary, \n")
                .append("     description, \n")
                .append("     is_archived_flag \n")
                .append(" ) VALUES ( \n")
                .append("     :companyKey, \n")
                .append("     :priorityKey, \n")
                .append("     :issueTypeKey, \n")
                .append("     :summary, \n")
                .append("     :description, \n")
                .append("     :isArchivedFlag \n")
                .append(" )");

        final SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("priorityKey", priorityKey)
                .addValue("issueTypeKey", issueTypeKey)
                .addValue("summary", summary)
                .addValue("description", description)
                .addValue("isArchivedFlag", isArchivedFlag);

        this.getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }
    /**
     * Builds the named parameters for issue type statements. The keys must match the placeholder
     * names in the SQL that uses them, for example seqNo for the issue type sequence number. A
     * null coding number stays null; only an empty one is turned into null.
     */
    protected MapSqlParameterSource getIssueTypeSqlParams(final IssueType issueType) {
        // an empty coding number is stored as null
        final MapSqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", issueType.getCompanyKey())
                .addValue("issueTypeKey", issueType.getIssueTypeKey())
                .addValue("issueTypeName", issueType.getIssueTypeName())
                .addValue("description", issueType.getDescription())
                .addValue("seqNo", issueType.getIssueTypeSeqNo())
                .addValue("isArchivedFlag", issueType.getIsArchivedFlag())
                .addValue("canBeDeletedFlag", issueType.getCanBeDeletedFlag())
                .addValue("processingMode", issueType.getProcessingMode())
                .addValue("actionProcessingMode", issueType.getActionProcessingMode())
                .addValue("defaultSecurityLevel", issueType.getDefaultSecurityLevel())
                .addValue("relatedIssueTypes", issueType.getRelatedIssueTypes())
                .addValue("sortField", issueType.getSortField())
                .addValue("sortOrder", issueType.getSortOrder())
                .addValue("appFieldList1", issueType.getAppFieldList1())
                .addValue("appFieldList2", issueType.getAppFieldList2())
                .addValue("appFieldList3", issueType.getAppFieldList3())
                .addValue("issuePrintSetting", issueType.getIssuePrintSetting())
                .addValue("paperSizeSetting", issueType.getPaperSizeSetting())
                .addValue("issueTypeCodingNo", issueType.getIssueTypeCodingNo() != null
                        && issueType.getIssueTypeCodingNo().length() == 0 ? null : issueType.getIssueTypeCodingNo())
                .addValue("recordTimeSheet", issueType.getRecordTimeSheet())
                .addValue("processSubstitution", issueType.getProcessSubstitution())
                .addValue("property", issueType.getProperty())
                .addValue("featureType", issueType.getFeatureType());

        return (params);
    }

}
