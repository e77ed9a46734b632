package com.fenmetia.tm.data.dao;
import com.fenmetia.framework.common.DaoBase;
import com.fenmetia.tm.data.MarsSetting;
import com.fenmetia.tm.data.MeetingBase;
import com.fenmetia.tm.data.MeetingInstanceBase;
import com.fenmetia.tm.data.dao.mapper.BeanPropertyRowMapper;
import com.fenmetia.tm.data.dao.mapper.MeetingInstanceBaseRowMapper;
import com.fenmetia.tm.data.dao.mapper.MeetingAttendantRowMapper;
import com.fenmetia.tm.data.MeetingAttendant;
import com.fenmetia.tm.data.MeetingRemindingLog;
import com.fenmetia.tm.server.MarsIF;
import java.util.List;
import java.util.Objects;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.Literal;
import com.fenmetia.tm.data.Action;
import com.fenmetia.tm.data.ActionProcess;
import com.fenmetia.tm.data.ActionStateDef;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.IssuePriority;
import com.fenmetia.tm.data.IssueProcess;
import com.fenmetia.tm.data.IssueQuery;
import com.fenmetia.tm.data.IssueQueryV2;
import com.fenmetia.tm.data.IssueStateDef;
import com.fenmetia.tm.data.IssueType;
import com.fenmetia.tm.data.IssueTypeGroup;
import com.fenmetia.tm.data.IssueTypeMenuGroup;
import com.fenmetia.tm.data.IssueTypeTagFile;
import com.fenmetia.tm.data.MarsAttributePermission;
import com.fenmetia.tm.data.MarsModLog;
import com.fenmetia.tm.data.MarsNotification;
import com.fenmetia.tm.data.MarsReport;
import com.fenmetia.tm.data.MarsReportRule;
import com.fenmetia.tm.data.MarsUdaDef;
import com.fenmetia.tm.data.MeetingClassification;
import com.fenmetia.tm.data.MeetingDiscussion;
import com.fenmetia.tm.data.MeetingMinutes;
import com.fenmetia.tm.data.MeetingRoom;
import com.fenmetia.tm.data.ProjIssueType;
import com.fenmetia.tm.data.RelatedIssue;
import com.fenmetia.tm.data.RelatedWorkItem;
import com.fenmetia.tm.data.TaskFlowLogObject;
import com.fenmetia.tm.data.TaskFlowLogSourceType;
import com.fenmetia.tm.data.ToDoIssue;
import com.fenmetia.tm.data.dao.mapper.ActionRowMapper;
import com.fenmetia.tm.data.dao.mapper.IssueRowMapper;
import com.fenmetia.tm.data.dao.mapper.MarsNotificationRowMapper;
import com.fenmetia.tm.data.dao.mapper.MeetingDiscussionRowMapper;
import com.fenmetia.tm.data.dao.mapper.ToDoIssueRowMapper;
import com.fenmetia.tm.server.migration.mars_uda_def_add_showTotalOnSummary.MarsUdaDefMigration;
import com.fenmetia.tm.server.migration.mars_uda_def_add_showTotalOnSummary.MarsUdaDefMigrationRowMapper;
import com.google.common.base.CaseFormat;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.BatchPreparedStatementSetter;
import org.springframework.jdbc.core.RowCallbackHandler;
import org.springframework.jdbc.core.SingleColumnRowMapper;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Repository;

/**
 * Data access for Mars settings, meetings and meeting instances through named-parameter JDBC.
 * Every query binds its keys as parameters rather than concatenating them into the SQL.
 */
@Repository
public class MarsDao extends DaoBase implements MarsDaoIF {
    @Autowired
    private MarsIF marsIF;
    /**
     * Built once when the class loads and shared by every instance, so it must not depend on
     * runtime state.
     *
     * Spliced into the column list of both issue selects.
     *
     * SQL fragment of extra select columns shared by every issue query in this class. It must be a
     * complete column list ending with a comma.
     *
     * Spliced into the middle of the SELECT lists of two queries, with more columns after it. Its
     * text must therefore end with a trailing comma, as the neighbouring column lines do.
     *
     * This text is appended verbatim into the SELECT list of findReferencedIssues, between
     * "isu.knowledge_type, " and "isu.description". It must therefore be a run of column
     * expressions, each followed by a comma, or the statement will not parse.
     */
    protected static final String UDAs_SQL;

    // Select-list fragment for the columns isu.uda0 to isu.uda199
    static {
        StringBuilder s = new StringBuilder();
        // Each of the 200 entries ends with a comma, including uda199. The fragment therefore
        // needs at least one more column after it, and an isu alias in the enclosing FROM.
        for (int i = 0; i < 200; i++) {
            s.append("     isu.uda").append(i).append(", \n");
        }
        UDAs_SQL = s.toString();
    }

    /**
     * Reads the company's setting row fixed at issue_type_key 0. queryForObject throws when there
     * is no such row and also when more than one row matches. requireNonNull turns a missing
     * template into a NullPointerException at this call.
     */
    @Override
    public MarsSetting loadMarsSetting(int companyKey) {
        // 设置SQL语句及参数
        String _sql =
                "SELECT company_key,\n" +
                "notify_issue_owner_flag,\n" +
                "notify_issue_manager_flag,\n" +
                "push_issue_owner_flag,\n" +
                "push_issue_manager_flag,\n" +
                "issue_type_key\n" +
                "FROM mars_setting\n" +
                "WHERE company_key = :companyKey AND issue_type_key = 0";
        // 执行SQL返回查询结果
        return Objects.requireNonNull(getNamedParameterJdbcTemplate())
                .queryForObject(_sql,
                                new MapSqlParameterSource("companyKey", companyKey),
                                BeanPropertyRowMapper.newInstance(MarsSetting.class));
    }

    /**
     * Same columns as the single-argument overload, but for one issue type. Passing 0 selects the
     * same row as that overload.
     */
    @Override
    public MarsSetting loadMarsSetting(int companyKey, int issueTypeKey) {
        // 设置SQL语句及参数
        String _sql =
                "SELECT company_key,\n" +
                "notify_issue_owner_flag,\n" +
                "notify_issue_manager_flag,\n" +
                "push_issue_owner_flag,\n" +
                "push_issue_manager_flag,\n" +
                "issue_type_key\n" +
                "FROM mars_setting\n" +
                "WHERE company_key = :companyKey AND issue_type_key = :issueTypeKey";
        // 执行SQL返回查询结果
        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("issueTypeKey", issueTypeKey);
        // The same queryForObject rules apply: zero or several matching rows throw instead of
        // returning null.
        return getNamedParameterJdbcTemplate().queryForObject(_sql, params, BeanPropertyRowMapper.newInstance(MarsSetting.class));
    }

    /**
     * Loads one meeting row with user, room, classification and project details resolved. It
     * throws if the key matches no row.
     */
    @Override
    public MeetingBase loadMeeting(int meetingObjKey) {
        // 设置SQL语句及参数
        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT m.company_key, \n");
        _sql.append("     m.meeting_obj_key, \n");
        _sql.append("     m.created_by, \n");
        _sql.append("     cru.user_id AS createdByID, \n");
        _sql.append("     cru.user_name AS created_by_name, \n");
        _sql.append("     m.created_at, \n");
        _sql.append("     m.summary, \n");
        _sql.append("     m.classification_key, \n");
        _sql.append("     cls.classification_id AS classificationID, \n");
        _sql.append("     cls.summary AS classification, \n");
        _sql.append("     m.meeting_room_key, \n");
        _sql.append("     mr.summary AS meetingRoom, \n");
        _sql.append("     m.other_location, \n");
        _sql.append("     m.host, \n");
        _sql.append("     hu.user_id AS hostID, \n");
        _sql.append("     hu.user_name AS host_name, \n");
        _sql.append("     m.manager, \n");
        _sql.append("     mu.user_id AS managerID, \n");
        _sql.append("     mu.user_name AS manager_name, \n");
        _sql.append("     m.contact, \n");
        _sql.append("     cu.user_id AS contactID, \n");
        _sql.append("     cu.user_name AS contact_name, \n");
        _sql.append("     m.recorder, \n");
        _sql.append("     ru.user_id AS recorderID, \n");
        _sql.append("     ru.user_name AS recorder_name, \n");
        _sql.append("     m.meeting_date, \n");
        _sql.append("     m.start_time, \n");
        _sql.append("     m.duration, \n");
        _sql.append("     m.repeat_type, \n");
        _sql.append("     m.repeat_gap, \n");
        _sql.append("     m.repeat_end_date, \n");
        _sql.append("     m.repeat_modifier, \n");
        _sql.append("     m.meeting_alarm_flag, \n");
        _sql.append("     m.meeting_alarm_when, \n");
        _sql.append("     m.meeting_alarm_to, \n");
        _sql.append("     m.meeting_alarm_email_list, \n");
        _sql.append("     m.agenda, \n");
        _sql.append("     m.note, \n");
        _sql.append("     m.is_cancelled_flag, \n");
        _sql.append("     proj.proj_obj_key, \n");
        // The last select column has no trailing comma, so any column appended after it needs one.
        _sql.append("     proj.proj_name \n");
        _sql.append(" FROM meeting m \n");
        _sql.append(" LEFT JOIN meeting_room mr ON mr.meeting_room_key = m.meeting_room_key \n");
        // The creator join is inner, unlike the others, so a meeting whose created_by has no
        // tm_user row is not found at all.
        _sql.append(" JOIN tm_user cru ON cru.user_key = m.created_by \n");
        _sql.append(" LEFT JOIN tm_user hu ON hu.user_key = m.host \n");
        _sql.append(" LEFT JOIN tm_user mu ON mu.user_key = m.manager \n");
        _sql.append(" LEFT JOIN tm_user cu ON cu.user_key = m.contact \n");
        _sql.append(" LEFT JOIN tm_user ru ON ru.user_key = m.recorder \n");
        _sql.append(" LEFT JOIN meeting_classification cls ON cls.classification_key = m.classification_key \n");
        _sql.append(" LEFT JOIN project proj ON proj.proj_obj_key = m.proj_obj_key \n");
        _sql.append(" WHERE m.meeting_obj_key = :meetingObjKey");
        // 执行SQL返回查询结果
        return getNamedParameterJdbcTemplate()
                .queryForObject(_sql.toString(), new MapSqlParameterSource("meetingObjKey", meetingObjKey),
                                BeanPropertyRowMapper.newInstance(MeetingBase.class));
    }

    /**
     * Returns a single instance whose timing, alarm and summary come from its event row, with
     * creator and repeat type from the parent meeting. Spring's queryForObject throws
     * EmptyResultDataAccessException when no row matches.
     */
    @Override
    public MeetingInstanceBase loadMeetingInstance(int instanceID) {
        // 设置SQL语句及参数
        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT m.meeting_obj_key, \n");
        _sql.append("     m.meeting_instance_id AS instanceID, \n");
        _sql.append("     m.event_obj_key, \n");
        _sql.append("     ev.event_summary AS summary, \n");
        _sql.append("     me.created_by, \n");
        _sql.append("     cru.user_id AS createdByID, \n");
        _sql.append("     cru.user_name AS created_by_name, \n");
        _sql.append("     me.created_at, \n");
        _sql.append("     m.classification_key, \n");
        _sql.append("     cls.classification_id AS classificationID, \n");
        _sql.append("     cls.summary AS classification, \n");
        _sql.append("     m.meeting_room_key, \n");
        _sql.append("     mr.summary AS meetingRoom, \n");
        _sql.append("     m.other_location, \n");
        _sql.append("     m.host, \n");
        _sql.append("     hu.user_id AS hostID, \n");
        _sql.append("     hu.user_name AS host_name, \n");
        _sql.append("     m.manager, \n");
        _sql.append("     mu.user_id AS managerID, \n");
        _sql.append("     mu.user_name AS manager_name, \n");
        _sql.append("     m.contact, \n");
        _sql.append("     cu.user_id AS contactID, \n");
        _sql.append("     cu.user_name AS contact_name, \n");
        _sql.append("     m.recorder, \n");
        _sql.append("     ru.user_id AS recorderID, \n");
        _sql.append("     ru.user_name AS recorder_name, \n");
        _sql.append("     me.repeat_type, \n");
        // Event columns are aliased to the meeting_* names so instances fill the same fields as a
        // meeting. Changing an alias changes the column label the row mapper receives.
        _sql.append("     ev.event_date AS meeting_date, \n");
        _sql.append("     ev.start_time, \n");
        _sql.append("     ev.duration, \n");
        _sql.append("     ev.event_alarm_flag AS meeting_alarm_flag, \n");
        _sql.append("     ev.event_alarm_when AS meeting_alarm_when, \n");
        _sql.append("     ev.event_alarm_to AS meeting_alarm_to, \n");
        _sql.append("     ev.event_alarm_email_list AS meeting_alarm_email_list, \n");
        _sql.append("     m.agenda, \n");
        _sql.append("     m.note, \n");
        _sql.append("     m.formal_mm_obj_key, \n");
        _sql.append("     m.draft_mm_obj_key, \n");
        _sql.append("     m.is_cancelled_flag, \n");
        _sql.append("     proj.proj_obj_key, \n");
        _sql.append("     proj.proj_name, \n");
        // Minutes attachments count from at most one minutes object: the formal one when its key
        // is above 0, otherwise the draft, otherwise none. The instance (type 17) and meeting
        // (type 16) counts are always added. For example, with formal key 5 and draft key 7, the
        // draft's type-18 attachments are ignored. With 1 on the formal minutes, 2 on the instance
        // and 3 on the meeting, the total is 6.
        _sql.append("     CASE \n");
        _sql.append("         WHEN m.formal_mm_obj_key > 0 \n");
        _sql.append("             THEN (SELECT count(*) FROM attachment a3 WHERE m.formal_mm_obj_key = a3.parent_obj_key AND a3.parent_type = 18) + \n");
        _sql.append("                     (SELECT count(*) FROM attachment a2 WHERE m.meeting_instance_id = a2.parent_obj_key AND a2.parent_type = 17) + \n");
        _sql.append("                     (SELECT count(*) FROM attachment a1 WHERE m.meeting_obj_key = a1.parent_obj_key AND a1.parent_type = 16) \n");
        _sql.append("         WHEN m.draft_mm_obj_key > 0 \n");
        _sql.append("             THEN (SELECT count(*) FROM attachment a4 WHERE m.draft_mm_obj_key = a4.parent_obj_key AND a4.parent_type = 18) + \n");
        _sql.append("                     (SELECT count(*) FROM attachment a2 WHERE m.meeting_instance_id = a2.parent_obj_key AND a2.parent_type = 17) + \n");
        _sql.append("                     (SELECT count(*) FROM attachment a1 WHERE m.meeting_obj_key = a1.parent_obj_key AND a1.parent_type = 16) \n");
        _sql.append("         ELSE \n");
        _sql.append("             (SELECT count(*) FROM attachment a2 WHERE m.meeting_instance_id = a2.parent_obj_key AND a2.parent_type = 17) + \n");
        _sql.append("             (SELECT count(*) FROM attachment a1 WHERE m.meeting_obj_key = a1.parent_obj_key AND a1.parent_type = 16) \n");
        _sql.append("     END AS latest_attachment_number \n");
        _sql.append(" FROM meeting_instance m \n");
        // The joins to meeting, to the creator in tm_user and to event are inner joins. An
        // instance missing any of them yields no row, which throws here and is silently skipped in
        // the list query. The other joins are LEFT, so missing room, people, classification or
        // project leave those columns null.
        _sql.append(" JOIN meeting me ON me.meeting_obj_key = m.meeting_obj_key \n");
        _sql.append(" JOIN tm_user cru ON cru.user_key = me.created_by \n");
        _sql.append(" LEFT JOIN meeting_room mr ON mr.meeting_room_key = m.meeting_room_key \n");
        _sql.append(" LEFT JOIN tm_user hu ON hu.user_key = m.host \n");
        _sql.append(" LEFT JOIN tm_user mu ON mu.user_key = m.manager \n");
        _sql.append(" LEFT JOIN tm_user cu ON cu.user_key = m.contact \n");
        _sql.append(" LEFT JOIN tm_user ru ON ru.user_key = m.recorder \n");
        _sql.append(" JOIN event ev ON ev.event_obj_key = m.event_obj_key \n");
        _sql.append(" LEFT JOIN meeting_classification cls ON cls.classification_key = m.classification_key \n");
        _sql.append(" LEFT JOIN project proj ON proj.proj_obj_key = m.proj_obj_key \n");
        _sql.append(" WHERE m.meeting_instance_id = :instanceID");
        // 执行SQL返回查询结果
        return getNamedParameterJdbcTemplate()
                .queryForObject(_sql.toString(), new MapSqlParameterSource("instanceID", instanceID), new MeetingInstanceBaseRowMapper());
    }

    /**
     * Returns every instance whose host is the given user, in no defined order. Manager, contact
     * and recorder roles do not match. When nothing matches, the result is an empty list rather
     * than an exception.
     */
    @Override
    public List<MeetingInstanceBase> loadMeetingInstanceByUserKey(int userKey) {
        // 设置SQL语句及参数
        StringBuilder _sql = new StringBuilder();
        // This select list and CASE repeat the ones in loadMeetingInstance, and both feed
        // MeetingInstanceBaseRowMapper. A column added or renamed in one must be changed in the
        // other as well.
        _sql.append(" SELECT m.meeting_obj_key, \n");
        _sql.append("     m.meeting_instance_id AS instanceID, \n");
        _sql.append("     m.event_obj_key, \n");
        _sql.append("     ev.event_summary AS summary, \n");
        _sql.append("     me.created_by, \n");
        _sql.append("     cru.user_id AS createdByID, \n");
        _sql.append("     cru.user_name AS created_by_name, \n");
        _sql.append("     me.created_at, \n");
        _sql.append("     m.classification_key, \n");
        _sql.append("     cls.classification_id AS classificationID, \n");
        _sql.append("     cls.summary AS classification, \n");
        _sql.append("     m.meeting_room_key, \n");
        _sql.append("     mr.summary AS meetingRoom, \n");
        _sql.append("     m.other_location, \n");
        _sql.append("     m.host, \n");
        _sql.append("     hu.user_id AS hostID, \n");
        _sql.append("     hu.user_name AS host_name, \n");
        _sql.append("     m.manager, \n");
        _sql.append("     mu.user_id AS managerID, \n");
        _sql.append("     mu.user_name AS manager_name, \n");
        _sql.append("     m.contact, \n");
        _sql.append("     cu.user_id AS contactID, \n");
        _sql.append("     cu.user_name AS contact_name, \n");
        _sql.append("     m.recorder, \n");
        _sql.append("     ru.user_id AS recorderID, \n");
        _sql.append("     ru.user_name AS recorder_name, \n");
        _sql.append("     me.repeat_type, \n");
        _sql.append("     ev.event_date AS meeting_date, \n");
        _sql.append("     ev.start_time, \n");
        _sql.append("     ev.duration, \n");
        _sql.append("     ev.event_alarm_flag AS meeting_alarm_flag, \n");
        _sql.append("     ev.event_alarm_when AS meeting_alarm_when, \n");
        _sql.append("     ev.event_alarm_to AS meeting_alarm_to, \n");
        _sql.append("     ev.event_alarm_email_list AS meeting_alarm_email_list, \n");
        _sql.append("     m.agenda, \n");
        _sql.append("     m.note, \n");
        _sql.append("     m.formal_mm_obj_key, \n");
        _sql.append("     m.draft_mm_obj_key, \n");
        _sql.append("     m.is_cancelled_flag, \n");
        _sql.append("     proj.proj_obj_key, \n");
        _sql.append("     proj.proj_name, \n");
        _sql.append("     CASE \n");
        _sql.append("         WHEN m.formal_mm_obj_key > 0 \n");
        _sql.append("             THEN (SELECT count(*) FROM attachment a3 WHERE m.formal_mm_obj_key = a3.parent_obj_key AND a3.parent_type = 18) + \n");
        _sql.append("                     (SELECT count(*) FROM attachment a2 WHERE m.meeting_instance_id = a2.parent_obj_key AND a2.parent_type = 17) + \n");
        _sql.append("                     (SELECT count(*) FROM attachment a1 WHERE m.meeting_obj_key = a1.parent_obj_key AND a1.parent_type = 16) \n");
        _sql.append("         WHEN m.draft_mm_obj_key > 0 \n");
        _sql.append("             THEN (SELECT count(*) FROM attachment a4 WHERE m.draft_mm_obj_key = a4.parent_obj_key AND a4.parent_type = 18) + \n");
        _sql.append("                     (SELECT count(*) FROM attachment a2 WHERE m.meeting_instance_id = a2.parent_obj_key AND a2.parent_type = 17) + \n");
        _sql.append("                     (SELECT count(*) FROM attachment a1 WHERE m.meeting_obj_key = a1.parent_obj_key AND a1.parent_type = 16) \n");
        _sql.append("         ELSE \n");
        _sql.append("             (SELECT count(*) FROM attachment a2 WHERE m.meeting_instance_id = a2.parent_obj_key AND a2.parent_type = 17) + \n");
        _sql.append("             (SELECT count(*) FROM attachment a1 WHERE m.meeting_obj_key = a1.parent_obj_key AND a1.parent_type = 16) \n");
        _sql.append("     END AS latest_attachment_number \n");
        _sql.append(" FROM meeting_instance m \n");
        _sql.append(" JOIN meeting me ON me.meeting_obj_key = m.meeting_obj_key \n");
        _sql.append(" JOIN tm_user cru ON cru.user_key = me.created_by \n");
        _sql.append(" LEFT JOIN meeting_room mr ON mr.meeting_room_key = m.meeting_room_key \n");
        _sql.append(" LEFT JOIN tm_user hu ON hu.user_key = m.host \n");
        _sql.append(" LEFT JOIN tm_user mu ON mu.user_key = m.manager \n");
        _sql.append(" LEFT JOIN tm_user cu ON cu.user_key = m.contact \n");
        _sql.append(" LEFT JOIN tm_user ru ON ru.user_key = m.recorder \n");
        _sql.append(" JOIN event ev ON ev.event_obj_key = m.event_obj_key \n");
        _sql.append(" LEFT JOIN meeting_classification cls ON cls.classification_key = m.classification_key \n");
        _sql.append(" LEFT JOIN project proj ON proj.proj_obj_key = m.proj_obj_key \n");
        // Filters on the instance's host, not the parent meeting's host.
        _sql.append(" WHERE m.host = :userKey");
        // 执行SQL返回查询结果
        SqlParameterSource params = new MapSqlParameterSource().addValue("userKey", userKey);
        return getNamedParameterJdbcTemplate().query(_sql.toString(), params, new MeetingInstanceBaseRowMapper());
    }

    /**
 * Meeting instance and minutes queries; every value is bound through a named parameter, while the
 * optional extraWhere fragment is appended as text.
 */
  /**
   * Lists a company's meeting instances with joined names and an attachment count, ordered by
   * date, start time and then meeting key so that ties come back in a stable order.
   */
  @Override
  public List<MeetingInstanceBase> findMeetingInstances(int companyKey, Literal extraWhere)
  {
    StringBuilder _sql = new StringBuilder();
    
    _sql.append(" SELECT m.meeting_obj_key, \n");
    _sql.append("     m.meeting_instance_id AS instanceID, \n");
    _sql.append("     m.event_obj_key, \n");
    _sql.append("     ev.event_summary AS summary, \n");
    _sql.append("     me.created_by, \n");
    _sql.append("     cru.user_id AS createdByID, \n");
    _sql.append("     cru.user_name AS created_by_name, \n");
    _sql.append("     me.created_at, \n");
    _sql.append("     m.classification_key, \n");
    _sql.append("     cls.classification_id AS classificationID, \n");
    _sql.append("     cls.summary AS classification, \n");
    _sql.append("     m.meeting_room_key, \n");
    _sql.append("     mr.summary AS meetingRoom, \n");
    _sql.append("     m.other_location, \n");
    _sql.append("     m.host, \n");
    _sql.append("     hu.user_id AS hostID, \n");
    _sql.append("     hu.user_name AS host_name, \n");
    _sql.append("     m.manager, \n");
    _sql.append("     mu.user_id AS managerID, \n");
    _sql.append("     mu.user_name AS manager_name, \n");
    _sql.append("     m.contact, \n");
    _sql.append("     cu.user_id AS contactID, \n");
    _sql.append("     cu.user_name AS contact_name, \n");
    _sql.append("     m.recorder, \n");
    _sql.append("     ru.user_id AS recorderID, \n");
    _sql.append("     ru.user_name AS recorder_name, \n");
    _sql.append("     me.repeat_type, \n");
    _sql.append("     ev.event_date AS meeting_date, \n");
    _sql.append("     ev.start_time, \n");
    _sql.append("     ev.duration, \n");
    _sql.append("     ev.event_alarm_flag AS meeting_alarm_flag, \n");
    _sql.append("     ev.event_alarm_when AS meeting_alarm_when, \n");
    _sql.append("     ev.event_alarm_to AS meeting_alarm_to, \n");
    _sql.append("     ev.event_alarm_email_list AS meeting_alarm_email_list, \n");
    _sql.append("     m.agenda, \n");
    _sql.append("     m.note, \n");
    _sql.append("     m.formal_mm_obj_key, \n");
    _sql.append("     m.draft_mm_obj_key, \n");
    _sql.append("     m.is_cancelled_flag, \n");
    _sql.append("     proj.proj_obj_key, \n");
    _sql.append("     proj.proj_name, \n");
    _sql.append("     CASE \n");
    _sql.append("         WHEN m.formal_mm_obj_key > 0 \n");
    // Formal minutes take precedence over a draft: with formal 5 carrying 2 type-18 rows, the
    // instance 1 type-17 row and the meeting 3 type-16 rows, the count is 6, and the draft's rows
    // are not counted.
    _sql.append("             THEN (SELECT count(*) FROM attachment a3 WHERE m.formal_mm_obj_key = a3.parent_obj_key AND a3.parent_type = 18) + \n");
    _sql.append("                     (SELECT count(*) FROM attachment a2 WHERE m.meeting_instance_id = a2.parent_obj_key AND a2.parent_type = 17) + \n");
    _sql.append("                     (SELECT count(*) FROM attachment a1 WHERE m.meeting_obj_key = a1.parent_obj_key AND a1.parent_type = 16) \n");
    _sql.append("         WHEN m.draft_mm_obj_key > 0 \n");
    _sql.append("             THEN (SELECT count(*) FROM attachment a4 WHERE m.draft_mm_obj_key = a4.parent_obj_key AND a4.parent_type = 18) + \n");
    _sql.append("                     (SELECT count(*) FROM attachment a2 WHERE m.meeting_instance_id = a2.parent_obj_key AND a2.parent_type = 17) + \n");
    _sql.append("                     (SELECT count(*) FROM attachment a1 WHERE m.meeting_obj_key = a1.parent_obj_key AND a1.parent_type = 16) \n");
    _sql.append("         ELSE \n");
    _sql.append("             (SELECT count(*) FROM attachment a2 WHERE m.meeting_instance_id = a2.parent_obj_key AND a2.parent_type = 17) + \n");
    _sql.append("             (SELECT count(*) FROM attachment a1 WHERE m.meeting_obj_key = a1.parent_obj_key AND a1.parent_type = 16) \n");
    _sql.append("     END AS latest_attachment_number \n");
    _sql.append(" FROM meeting_instance m \n");
    // Inner joins drop any instance whose meeting, creator, event or classification row is
    // missing; the remaining lookups are left joins and yield nulls instead.
    _sql.append(" JOIN meeting me ON me.meeting_obj_key = m.meeting_obj_key \n");
    _sql.append(" JOIN tm_user cru ON cru.user_key = me.created_by \n");
    _sql.append(" LEFT JOIN meeting_minutes mm ON m.formal_mm_obj_key = mm.mm_obj_key \n");
    _sql.append(" LEFT JOIN meeting_room mr ON mr.meeting_room_key = m.meeting_room_key \n");
    // hostID and host_name come from the formal minutes' host when that row has one, and otherwise
    // from the instance's host; m.host above is always the instance's own value.
    _sql.append(" LEFT JOIN tm_user hu ON ( ( mm.host is null AND hu.user_key = m.host) OR ( m.formal_mm_obj_key >0 AND hu.user_key = mm.host ) ) \n");
    _sql.append(" LEFT JOIN tm_user mu ON mu.user_key = m.manager \n");
    _sql.append(" LEFT JOIN tm_user cu ON cu.user_key = m.contact \n");
    _sql.append(" LEFT JOIN tm_user ru ON ru.user_key = m.recorder \n");
    _sql.append(" JOIN event ev ON ev.event_obj_key = m.event_obj_key \n");
    _sql.append(" JOIN meeting_classification cls ON cls.classification_key = m.classification_key \n");
    _sql.append(" LEFT JOIN project proj ON proj.proj_obj_key = m.proj_obj_key \n");
    _sql.append(" WHERE m.company_key = :companyKey \n");
    // extraWhere is appended verbatim after the company filter, so it must begin with a connective
    // such as AND; any OR inside it needs its own parentheses or it escapes the company filter.
    if (extraWhere != null)
    {
      _sql.append(" ").append(extraWhere.toString());
    }
    _sql.append(" ORDER BY ev.event_date, ev.start_time, m.meeting_obj_key");

    SqlParameterSource params = new MapSqlParameterSource()
        .addValue("companyKey", companyKey);

    return getNamedParameterJdbcTemplate().query(_sql.toString(), params, new MeetingInstanceBaseRowMapper());
  }
  
  /**
   * Returns the ids of instances the user may find in search, after the company filter and
   * extraWhere are applied.
   */
  @Override
  public List<Integer> findCanSearchMeetingInstanceIdList(int companyKey, int userKey, Literal extraWhere)
  {
    StringBuilder _sql = new StringBuilder();
    
    _sql.append(" SELECT mi.meeting_instance_id \n");
    _sql.append(" FROM meeting_instance mi \n");
    _sql.append(" LEFT JOIN meeting_minutes mm ON mm.mm_obj_key = mi.formal_mm_obj_key \n");
    _sql.append(" JOIN meeting_classification mc ON mc.classification_key = mi.classification_key \n");
    _sql.append(" WHERE mi.company_key = :companyKey \n");
    // extraWhere lands between the company filter and the permission block, so it must be a
    // complete AND-prefixed clause; an unparenthesised OR here would also bypass the permission
    // check.
    if (extraWhere != null)
    {
      _sql.append(" ").append(extraWhere.toString());
    }
    // Classification ids 0 and 1 are searchable by anyone in the company; id 2 only by the
    // participants listed below, including the contact.
    _sql.append("     AND ( mc.classification_id in (0,1) \n");
    _sql.append("          OR (mc.classification_id = 2 \n");
    _sql.append("               AND ( \n");
    // Once formal minutes exist, the host and recorder named on those minutes replace the
    // instance's own host and recorder; a null mm.meeting_obj_key means no formal minutes row was
    // joined.
    _sql.append("                    ( mi.host = :userKey AND mm.meeting_obj_key is null ) \n");
    _sql.append("                    OR ( mm.host = :userKey AND mi.formal_mm_obj_key > 0 ) \n");
    _sql.append("                    OR mi.manager = :userKey \n");
    _sql.append("                    OR mi.contact = :userKey \n");
    _sql.append("                    OR ( mi.recorder = :userKey AND mm.meeting_obj_key is null ) \n");
    _sql.append("                    OR ( mm.recorder = :userKey AND mi.formal_mm_obj_key > 0 ) \n");
    _sql.append("                    OR EXISTS ( \n");
    _sql.append("                         SELECT 1 \n");
    _sql.append("                         FROM meeting_attendants ma \n");
    _sql.append("                         WHERE mi.meeting_obj_key = ma.meeting_obj_key \n");
    // An attendant row with instance id 0 matches every instance of the meeting; an instance-level
    // row counts only with mm_obj_key 0; a row tied to the formal minutes counts only when the
    // instance has formal minutes.
    _sql.append("                              AND ( ma.meeting_instance_id = 0 \n");
    _sql.append("                                   OR ( ma.meeting_instance_id = mi.meeting_instance_id AND ma.mm_obj_key=0)   \n");
    _sql.append("                                   OR ( mi.formal_mm_obj_key > 0 AND ma.mm_obj_key = mi.formal_mm_obj_key ) \n");
    _sql.append("                              ) \n");
    _sql.append("                              AND ma.user_key = :userKey \n");
    _sql.append("                    ) \n");
    _sql.append("               ) \n");
    _sql.append("          ) \n");
    _sql.append("     )");

    SqlParameterSource params = new MapSqlParameterSource()
        .addValue("companyKey", companyKey)
        .addValue("userKey", userKey);
    return getNamedParameterJdbcTemplate().queryForList(_sql.toString(), params, Integer.class);
  }
  
  /**
   * Returns the ids of instances whose minutes the user may view.
   */
  @Override
  public List<Integer> findCanViewMeetingMinuteInstanceIdList(int companyKey, int userKey, Literal extraWhere)
  {
    StringBuilder _sql = new StringBuilder();

    _sql.append(" SELECT mi.meeting_instance_id \n");
    _sql.append(" FROM meeting_instance mi \n");
    _sql.append(" LEFT JOIN meeting_minutes mm ON mm.mm_obj_key = mi.formal_mm_obj_key \n");
    _sql.append(" JOIN meeting_classification mc ON mc.classification_key = mi.classification_key \n");
    _sql.append(" WHERE mi.company_key = :companyKey \n");
    if (extraWhere != null)
    {
      _sql.append(" ").append(extraWhere.toString());
    }
    // For viewing minutes only classification id 0 is open; ids 1 and 2 need participation, and
    // unlike search the contact alone does not qualify.
    _sql.append("     AND ( mc.classification_id = 0 \n");
    _sql.append("          OR (mc.classification_id in (1,2) \n");
    _sql.append("               AND ( \n");
    _sql.append("                    ( mi.host = :userKey AND mm.meeting_obj_key is null ) \n");
    _sql.append("                    OR ( mm.host = :userKey AND mi.formal_mm_obj_key > 0 ) \n");
    _sql.append("                    OR mi.manager = :userKey \n");
    _sql.append("                    OR ( mi.recorder = :userKey AND mm.meeting_obj_key is null ) \n");
    _sql.append("                    OR ( mm.recorder = :userKey AND mi.formal_mm_obj_key > 0 ) \n");
    _sql.append("                    OR EXISTS ( \n");
    _sql.append("                         SELECT 1 \n");
    _sql.append("                         FROM meeting_attendants ma \n");
    _sql.append("                         WHERE mi.meeting_obj_key = ma.meeting_obj_key \n");
    _sql.append("                              AND ( ma.meeting_instance_id = 0 \n");
    _sql.append("                                   OR ( ma.meeting_instance_id = mi.meeting_instance_id AND ma.mm_obj_key=0)   \n");
    _sql.append("                                   OR ( mi.formal_mm_obj_key > 0 AND ma.mm_obj_key = mi.formal_mm_obj_key ) \n");
    _sql.append("                              ) \n");
    _sql.append("                              AND ma.user_key = :userKey \n");
    _sql.append("                    ) \n");
    _sql.append("               ) \n");
    _sql.append("          ) \n");
    _sql.append("     )");

    SqlParameterSource params = new MapSqlParameterSource()
        .addValue("companyKey", companyKey)
        .addValue("userKey", userKey);
    return getNamedParameterJdbcTemplate().queryForList(_sql.toString(), params, Integer.class);
  }

  /**
   * Returns the ids of instances the user may edit.
   */
  @Override
  public List<Integer> findCanEditMeetingInstanceIdList(int companyKey, int userKey, Literal extraWhere)
  {
    StringBuilder _sql = new StringBuilder();

    _sql.append(" SELECT mi.meeting_instance_id \n");
    _sql.append(" FROM meeting_instance mi \n");
    _sql.append(" LEFT JOIN meeting_minutes mm ON mm.mm_obj_key = mi.formal_mm_obj_key \n");
    _sql.append(" JOIN meeting_classification mc ON mc.classification_key = mi.classification_key \n");
    _sql.append(" WHERE mi.company_key = :companyKey \n");
    if (extraWhere != null)
    {
      // Same rule as above: the permission block that follows starts with AND, so extraWhere must
      // be a complete clause that ends before it.
      _sql.append(" ").append(extraWhere.toString());
    }
    // Edit rights ignore classification and attendants: only the effective host or recorder, or
    // the manager, qualify, and neither the contact nor an attendant does.
    _sql.append("     AND ( ( mi.host = :userKey AND mm.meeting_obj_key is null ) \n");
    _sql.append("          OR ( mm.host = :userKey AND mi.formal_mm_obj_key > 0 ) \n");
    _sql.append("          OR mi.manager = :userKey \n");
    _sql.append("          OR ( mi.recorder = :userKey AND mm.meeting_obj_key is null ) \n");
    _sql.append("          OR ( mm.recorder = :userKey AND mi.formal_mm_obj_key > 0 ) \n");
    _sql.append("     )");

    SqlParameterSource params = new MapSqlParameterSource()
        .addValue("companyKey", companyKey)
        .addValue("userKey", userKey);
    return getNamedParameterJdbcTemplate().queryForList(_sql.toString(), params, Integer.class);
  }

  /**
   * Loads one minutes record by its key; queryForObject expects exactly one row, so a missing key
   * raises an exception instead of returning null.
   */
  @Override
  public MeetingMinutes loadMeetingMinutes(int mmObjKey)
  {
    StringBuilder _sql = new StringBuilder();
    
    _sql.append(" SELECT m.meeting_obj_key, \n");
    _sql.append("     m.meeting_instance_id AS instanceID, \n");
    _sql.append("     m.mm_obj_key, \n");
    _sql.append("     m.meeting_summary, \n");
    _sql.append("     m.created_by, \n");
    _sql.append("     cru.user_id AS createdByID, \n");
    _sql.append("     cru.user_name AS created_by_name, \n");
    _sql.append("     m.created_at, \n");
    _sql.append("     m.published_at, \n");
    _sql.append("     m.meeting_room_key, \n");
    _sql.append("     mr.summary AS meetingRoom, \n");
    _sql.append("     m.other_location, \n");
    _sql.append("     m.host, \n");
    _sql.append("     hu.user_id AS hostID, \n");
    _sql.append("     hu.user_name AS host_name, \n");
    _sql.append("     m.recorder, \n");
    _sql.append("     ru.user_id AS recorderID, \n");
    _sql.append("     ru.user_name AS recorder_name, \n");
    _sql.append("     m.meeting_date, \n");
    _sql.append("     m.start_time, \n");
    _sql.append("     m.duration, \n");
    _sql.append("     m.version, \n");
    _sql.append("     m.version_type, \n");
    _sql.append("     m.note, \n");
    _sql.append("     m.discussions_record, \n");
    _sql.append("     proj.proj_obj_key, \n");
    _sql.append("     proj.proj_name \n");
    _sql.append(" FROM meeting_minutes m \n");
    // The inner join on the creator means minutes whose creator has no tm_user row are not found
    // at all.
    _sql.append(" JOIN tm_user cru ON cru.user_key = m.created_by \n");
    _sql.append(" LEFT JOIN meeting_room mr ON mr.meeting_room_key = m.meeting_room_key \n");
    _sql.append(" LEFT JOIN tm_user hu ON hu.user_key = m.host \n");
    _sql.append(" LEFT JOIN tm_user ru ON ru.user_key = m.recorder \n");
    _sql.append(" LEFT JOIN project proj ON proj.proj_obj_key = m.proj_obj_key \n");
    _sql.append(" WHERE m.mm_obj_key = :mmObjKey");

    SqlParameterSource params = new MapSqlParameterSource()
        .addValue("mmObjKey", mmObjKey);
    
    return getNamedParameterJdbcTemplate().queryForObject(_sql.toString(), params, BeanPropertyRowMapper.newInstance(MeetingMinutes.class));
  }
  
  /**
   * Returns every minutes record of one instance, oldest key first; an instance with no minutes
   * gives an empty list.
   */
  @Override
  public List<MeetingMinutes> loadMeetingMinutesByMeetingInstance(int meetingInstanceID)
  {
    StringBuilder _sql = new StringBuilder();
    
    _sql.append(" SELECT m.meeting_obj_key, \n");
    _sql.append("     m.meeting_instance_id AS instanceID, \n");
    _sql.append("     m.mm_obj_key, \n");
    _sql.append("     m.meeting_summary, \n");
    _sql.append("     m.created_by, \n");
    _sql.append("     cru.user_id AS createdByID, \n");
    _sql.append("     cru.user_name AS created_by_name, \n");
    _sql.append("     m.created_at, \n");
    _sql.append("     m.published_at, \n");
    _sql.append("     m.meeting_room_key, \n");
    _sql.append("     mr.summary AS meetingRoom, \n");
    _sql.append("     m.other_location, \n");
    _sql.append("     m.host, \n");
    _sql.append("     hu.user_id AS hostID, \n");
    _sql.append("     hu.user_name AS host_name, \n");
    _sql.append("     m.recorder, \n");
    _sql.append("     ru.user_id AS recorderID, \n");
    _sql.append("     ru.user_name AS recorder_name, \n");
    _sql.append("     m.meeting_date, \n");
    _sql.append("     m.start_time, \n");
    _sql.append("     m.duration, \n");
    _sql.append("     m.version, \n");
    _sql.append("     m.version_type, \n");
    _sql.append("     m.note, \n");
    _sql.append("     m.discussions_record, \n");
    _sql.append("     proj.proj_obj_key, \n");
    _sql.append("     proj.proj_name \n");
    _sql.append(" FROM meeting_minutes m \n");
    _sql.append(" JOIN tm_user cru ON cru.user_key = m.created_by \n");
    _sql.append(" LEFT JOIN meeting_room mr ON mr.meeting_room_key = m.meeting_room_key \n");
    _sql.append(" LEFT JOIN tm_user hu ON hu.user_key = m.host \n");
    _sql.append(" LEFT JOIN tm_user ru ON ru.user_key = m.recorder \n");
    _sql.append(" LEFT JOIN project proj ON proj.proj_obj_key = m.proj_obj_key \n");
    _sql.append(" WHERE m.meeting_instance_id = :meetingInstanceID \n");
    _sql.append(" ORDER BY m.mm_obj_key ASC");

    SqlParameterSource params = new MapSqlParameterSource()
        .addValue("meetingInstanceID", meetingInstanceID);
    
    return getNamedParameterJdbcTemplate().query(_sql.toString(), params, BeanPropertyRowMapper.newInstance(MeetingMinutes.class));
  }

    /**
 * Every loader except findIssuesByCompany appends its WHERE clause to generateIssueSQL.
 * findIssuesByCompany keeps its own copy of the select so it can add the action joins.
 */

    @Override
    public String generateIssueSQL() {
        StringBuilder sql = new StringBuilder();

        // Several column names repeat (user_id, org_obj_key, org_name, summary, is_archived_flag)
        // and both selects feed IssueRowMapper. Keep this list and the one in findIssuesByCompany
        // in the same order, and change them together.
        sql.append(" SELECT isu.company_key, \n");

        // COMPANY
        sql.append("     c.language, \n");
        sql.append("     c.timezone_id, \n");

        // ISSUE
        sql.append("     isu.issue_obj_key, \n");
        sql.append("     isu.root_obj_key, \n");

        // PROJECT
        sql.append("     rp.proj_name, \n");

        sql.append("     isu.parent_obj_key, \n");

        // PROCESS
        sql.append("     isu.process_key, \n");
        sql.append("     isu.process_instance_key, \n");

        sql.append("     isu.workflow_state_key, \n");
        sql.append("     isu.workflow_state_instance_key, \n");

        sql.append("     isu.issue_state_key, \n");
        sql.append("     isd.state_name, \n");
        sql.append("     pro.process_id, \n");

        sql.append("     pro.process_name, \n");
        sql.append("     s.display, \n");

        sql.append("     s.is_multi_decision_flag, \n");
        sql.append("     isd.is_finish_state_flag, \n");
        sql.append("     isd.is_terminate_state_flag, \n");
        sql.append("     s.is_finished_state_flag, \n");

        sql.append("     s.is_rejected_state_flag, \n");

        // TODO
        sql.append("     td.deadline, \n");
        sql.append("     tow.todo_owner, \n");

        sql.append("     isu.priority, \n");
        sql.append("     ip.summary, \n");

        sql.append("     isu.summary, \n");

        // OWNER
        sql.append("     isu.owner, \n");
        sql.append("     ou.user_id, \n");
        sql.append("     ou.user_name, \n");
        sql.append("     ou.org_obj_key, \n");
        sql.append("     ouorg.org_name, \n");

        // MANAGER
        sql.append("     isu.manager, \n");
        sql.append("     mu.user_id AS managerID, \n");
        sql.append("     mu.user_name AS manager_name, \n");
        sql.append("     mu.org_obj_key, \n");
        sql.append("     muorg.org_name, \n");

        sql.append("     isu.created_by, \n");
        sql.append("     cu.user_id, \n");
        sql.append("     cu.user_name, \n");

        sql.append("     isu.created_at, \n");

        sql.append("     o.obj_type, \n");


        // The owner keys come from whichever of project, topic or task has parent_obj_key as its
        // key. The others stay null.
        sql.append("     p.proj_owner_key, \n");
        sql.append("     t.topic_owner_key, \n");
        sql.append("     k.task_owner_key, \n");

        sql.append("     isu.plan_start, \n");
        sql.append("     isu.plan_finish, \n");
        sql.append("     isu.actual_finish, \n");

        sql.append("     isu.issue_type, \n");
        sql.append("     it.issue_type_name, \n");
        sql.append("     it.processing_mode, \n");

        sql.append("     isu.visibility, \n");
        sql.append("     isu.knowledge_type, \n");

        // The fragment sits between columns that each end in a comma, so it must itself leave the
        // list ready for the next column.
        sql.append(UDAs_SQL);

        sql.append("     isu.description, \n");
        sql.append("     isu.solution, \n");
        sql.append("     isu.memo, \n");
        sql.append("     rp.taskflow_enabled_flag, \n");
        sql.append("     pou.org_obj_key,  \n");
        sql.append("     rp.is_archived_flag,   \n");
        sql.append("     isu.is_archived_flag, \n");
        // Counts attachments per issue in a correlated subquery, so the count is not multiplied by
        // the joined rows.
        sql.append("     (SELECT count(*) FROM attachment a1 WHERE isu.issue_obj_key = a1.parent_obj_key AND a1.parent_type = 10) AS attachment_number, \n");
        sql.append("     isu.last_modified_at, \n");
        sql.append("     isu.originator_key, \n");
        sql.append("     isu.originator_type, \n");
        sql.append("     it.show_attachment_flag, \n");
        // Shows 'N' when the issue has no process instance row or the flag is null.
        sql.append("     COALESCE(pi.is_applied_signature_flag, 'N') AS is_applied_signature_flag, \n");
        sql.append("     isu.error_code, \n");
        sql.append("     isu.error_message, \n");
        sql.append("     mi.meeting_instance_key, \n");
        sql.append("     mi.summary, \n");
        sql.append("     mi.start_date, \n");
        sql.append("     mi.start_time, \n");
        // Last column, so no trailing comma before FROM.
        sql.append("     it.show_signature_record_flag \n");

        sql.append(" FROM issue isu \n");

        // COMPANY
        sql.append(" JOIN company c ON c.company_key = isu.company_key \n");

        // OWNER
        sql.append(" LEFT JOIN tm_user ou ON (ou.user_key = isu.owner) \n");
        // MANAGER
        sql.append(" LEFT JOIN tm_user mu ON (mu.user_key = isu.manager) \n");

        // OWNER'S ORGANIZATION
        sql.append(" LEFT JOIN organization ouorg ON (ouorg.company_key = isu.company_key \n");
        sql.append("          AND ouorg.org_obj_key = ou.org_obj_key AND ouorg.type = ou.org_type \n");
        sql.append("     ) \n");
        // MANAGER'S ORGANIZATION
        sql.append(" LEFT JOIN organization muorg ON (muorg.company_key = isu.company_key \n");
        sql.append("          AND muorg.org_obj_key = mu.org_obj_key AND muorg.type = mu.org_type \n");
        sql.append("     ) \n");

        // CREATOR
        sql.append(" JOIN tm_user cu ON (cu.user_key = isu.created_by) \n");

        sql.append(" JOIN issue_type it ON (it.issue_type_key = isu.issue_type) \n");

        // ISSUE_STATE_DEF
        sql.append(" LEFT JOIN issue_state_def isd ON (isd.company_key = isu.company_key AND isd.state_key = isu.issue_state_key) \n");

        // TO_DO
        sql.append(" LEFT JOIN to_do td ON (td.obj_key = isu.issue_obj_key AND td.process_instance_key = isu.process_instance_key) \n");

        // TODO_OWNER
        sql.append(" LEFT JOIN todo_owner tow ON (tow.company_key = isu.company_key AND tow.obj_type = 10 AND tow.obj_key = isu.issue_obj_key) \n");

        // PROCESS
        sql.append(" LEFT JOIN process pro ON (pro.company_key = isu.company_key AND pro.process_key = isu.process_key) \n");
        sql.append(" LEFT JOIN process_instance pi ON (pi.company_key = isu.company_key AND pi.process_instance_key = isu.process_instance_key) \n");
        // state_instance is matched by key alone, without the company condition used on the
        // neighbouring joins.
        sql.append(" LEFT JOIN state_instance s ON (s.state_instance_key = isu.workflow_state_instance_key) \n");

        // ISSUE_PRIORITY
        sql.append(" LEFT JOIN issue_priority ip ON (ip.company_key = isu.company_key AND ip.priority_key = isu.priority) \n");

        // RP
        sql.append(" LEFT JOIN project rp ON rp.proj_obj_key = isu.root_obj_key \n");

        /*******************************************************
         * PROJ_OWNER_KEY 조회용
         *******************************************************/
        // FOR IF - P
        sql.append(" LEFT JOIN project p ON p.proj_obj_key = isu.parent_obj_key \n");
        sql.append(" LEFT JOIN tm_user pou ON pou.user_key=p.proj_owner_key \n");
        // FOR IF - T
        sql.append(" LEFT JOIN topic t ON t.topic_obj_key = isu.parent_obj_key \n");
        // FOR IF - K
        sql.append(" LEFT JOIN (select task_owner_key, task_obj_key from task) k on (k.task_obj_key = isu.parent_obj_key) \n");

        // OBJECT
        sql.append(" LEFT JOIN (select obj_type, obj_key from obj_ref) o on (o.obj_key = isu.parent_obj_key) \n");

        sql.append(" LEFT JOIN meeting_instance_v2 mi ON mi.meeting_instance_key = isu.meeting_instance_key \n");
        return sql.toString();
    }

    @Override
    public Issue loadIssue(int issueObjKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(generateIssueSQL());
        _sql.append(" WHERE isu.issue_obj_key = :issueObjKey ");
        // queryForObject throws when the query returns no row or more than one row, rather than
        // returning null.
        return getNamedParameterJdbcTemplate().queryForObject(_sql.toString(),
                new MapSqlParameterSource("issueObjKey", issueObjKey), new IssueRowMapper());
    }

    @Override
    public List<Issue> loadIssuesByParentKey(int rootObjKey, int parentObjKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(generateIssueSQL());
        // Archived issues are excluded here, and results are ordered by issue key.
        _sql.append(" WHERE isu.root_obj_key = :rootObjKey \n");
        _sql.append("     AND isu.parent_obj_key = :parentObjKey \n");
        _sql.append("     AND isu.is_archived_flag = 'N' \n");
        _sql.append(" ORDER BY isu.issue_obj_key ASC");

        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("rootObjKey", rootObjKey)
                .addValue("parentObjKey", parentObjKey);

        return getNamedParameterJdbcTemplate().query(_sql.toString(), params, new IssueRowMapper());
    }

    /**
     * Unlike the two-argument overload, archived issues are not filtered out here unless
     * extraWhere does so. Its text is inserted verbatim after the parent condition, so it must
     * start with AND or similar. Only :rootObjKey and :parentObjKey are bound.
     */
    @Override
    public List<Issue> loadIssuesByParentKey(int rootObjKey, int parentObjKey, Literal extraWhere) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(generateIssueSQL());
        _sql.append(" WHERE isu.root_obj_key = :rootObjKey \n");
        _sql.append("     AND isu.parent_obj_key = :parentObjKey \n");

        if (extraWhere != null) {
            _sql.append(" ").append(extraWhere.toString()).append(" ");
        }
        _sql.append(" ORDER BY isu.issue_obj_key ASC");

        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("rootObjKey", rootObjKey)
                .addValue("parentObjKey", parentObjKey);

        return getNamedParameterJdbcTemplate().query(_sql.toString(), params, new IssueRowMapper());
    }

    @Override
    public List<Issue> loadIssuesByRootKey(int rootObjKey) {
        // No archive filter here, so archived issues are included.
        var _sql = generateIssueSQL() + " WHERE isu.root_obj_key = :rootObjKey  ORDER BY isu.issue_obj_key ASC";
        SqlParameterSource params = new MapSqlParameterSource().addValue("rootObjKey", rootObjKey);

        return Objects.requireNonNull(getNamedParameterJdbcTemplate()).query(_sql, params, new IssueRowMapper());
    }

    @Override
    public List<Issue> loadIssues(Set<Integer> issueObjKeys) {
        // Returns early because an empty set would render "IN ()", which is not valid SQL. A null
        // set throws NullPointerException.
        if (issueObjKeys.size() == 0) return new ArrayList<>();

        // Keys are inlined, not bound. Only Integer values reach the text, for example {3, 7}
        // gives "IN (3,7)". Set iteration order does not matter because ORDER BY fixes the row
        // order.
        var _sql = generateIssueSQL() + " WHERE isu.issue_obj_key IN (" +
                issueObjKeys.stream().map(String::valueOf).collect(Collectors.joining(",")) +
                ") ORDER BY isu.issue_obj_key ASC";

        return Objects.requireNonNull(getNamedParameterJdbcTemplate()).query(_sql, new IssueRowMapper());
    }

    @Override
    public List<Issue> loadProjIssueByRootObjKeys(int companyKey, Set<Integer> projObjKeys) {
        // Same early return as loadIssues. An empty IN list would not parse.
        if (projObjKeys.isEmpty()) return new ArrayList<>();

        // Root keys are inlined from Integers, while the company key is bound. Both conditions
        // must hold, so projects of another company return nothing.
        var _sql = generateIssueSQL() + " WHERE isu.root_obj_key IN (" +
                projObjKeys.stream()
                        .map(String::valueOf)
                        .collect(Collectors.joining(",")) +
                ")\n" +
                "AND isu.company_key = :companyKey\n" +
                "ORDER BY isu.issue_obj_key ASC";

        var params = new MapSqlParameterSource("companyKey", companyKey);

        return Objects.requireNonNull(getNamedParameterJdbcTemplate()).query(_sql, params, new IssueRowMapper());
    }

    @Override
    public List<Issue> findIssues(int companyKey, IssueQuery query) {
        // The text from toSQL follows the company condition directly, so it must begin with AND,
        // ORDER BY or similar. Only :companyKey is bound.
        final String sql = generateIssueSQL() + " WHERE isu.company_key = :companyKey " + toSQL(query);
        final var params = new MapSqlParameterSource("companyKey", companyKey);

        return Objects.requireNonNull(getNamedParameterJdbcTemplate()).query(sql, params, new IssueRowMapper());
    }

    @Override
    public List<Issue> findIssuesByProjectKey(int companyKey, int projectKey) {
        // No ORDER BY, so the order of the returned issues is left to the database. Archived
        // issues are excluded.
        String sql = generateIssueSQL()
                + " WHERE isu.company_key = :companyKey AND isu.root_obj_key = :projectKey AND isu.is_archived_flag = 'N'";

        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("projectKey", projectKey);

        return Objects.requireNonNull(getNamedParameterJdbcTemplate()).query(sql, params, new IssueRowMapper());
    }

    @Override
    public List<Issue> findIssuesByCompany(int companyKey, Literal extraWhere , String latest) {
        final StringBuilder _sql = new StringBuilder();

        // Timing starts before the SQL is built and ends after mapping, so the logged milliseconds
        // cover the build, the query and the row mapping.
        long start = System.currentTimeMillis();

        String latestSQL = "";
        // "-1" means no lower bound on last_modified_at; any other value is first rewritten by
        // dbUtil.generateStartDate and then bound as :latest.
        if (!"-1".equals(latest)) {
            latest = dbUtil.generateStartDate(latest);
            latestSQL = " AND isu.last_modified_at >= :latest ";
        }

        // DISTINCT is needed because the action join gives one row per action of an issue. No a,
        // aou or aouorg column is selected, so those rows come out identical and collapse to one.
        // Those aliases are there for extraWhere to filter on.
        _sql.append(" SELECT DISTINCT \n");
        _sql.append("     isu.company_key, \n");

        // COMPANY
        _sql.append("     c.language, \n");
        _sql.append("     c.timezone_id, \n");

        // ISSUE
        _sql.append("     isu.issue_obj_key, \n");
        _sql.append("     isu.root_obj_key, \n");

        // PROJECT
        _sql.append("     rp.proj_name, \n");

        _sql.append("     isu.parent_obj_key, \n");

        // PROCESS
        _sql.append("     isu.process_key, \n");
        _sql.append("     isu.process_instance_key, \n");

        _sql.append("     isu.workflow_state_key, \n");
        _sql.append("     isu.workflow_state_instance_key, \n");

        _sql.append("     isu.issue_state_key, \n");
        _sql.append("     isd.state_name, \n");
        _sql.append("     pro.process_id, \n");

        _sql.append("     pro.process_name, \n");
        _sql.append("     s.display, \n");

        _sql.append("     s.is_multi_decision_flag, \n");
        _sql.append("     isd.is_finish_state_flag, \n");
        _sql.append("     isd.is_terminate_state_flag, \n");
        _sql.append("     s.is_finished_state_flag, \n");

        _sql.append("     s.is_rejected_state_flag, \n");

        // TODO
        _sql.append("     td.deadline, \n");
        _sql.append("     tow.todo_owner, \n");

        _sql.append("     isu.priority, \n");
        _sql.append("     ip.summary, \n");

        _sql.append("     isu.summary, \n");

        // OWNER
        _sql.append("     isu.owner, \n");
        _sql.append("     ou.user_id, \n");
        _sql.append("     ou.user_name, \n");
        _sql.append("     ou.org_obj_key, \n");
        _sql.append("     ouorg.org_name, \n");

        // MANAGER
        _sql.append("     isu.manager, \n");
        _sql.append("     mu.user_id AS managerID, \n");
        _sql.append("     mu.user_name AS manager_name, \n");
        _sql.append("     mu.org_obj_key, \n");
        _sql.append("     muorg.org_name, \n");

        _sql.append("     isu.created_by, \n");
        _sql.append("     cu.user_id, \n");
        _sql.append("     cu.user_name, \n");

        _sql.append("     isu.created_at, \n");

        _sql.append("     o.obj_type, \n");

        // Unlike generateIssueSQL, the owner key and pou come from the root project (rp), not from
        // a project that is the direct parent.
        _sql.append("     rp.proj_owner_key, \n");
        _sql.append("     t.topic_owner_key, \n");
        _sql.append("     k.task_owner_key, \n");

        _sql.append("     isu.plan_start, \n");
        _sql.append("     isu.plan_finish, \n");
        _sql.append("     isu.actual_finish, \n");

        _sql.append("     isu.issue_type, \n");
        _sql.append("     it.issue_type_name, \n");
        _sql.append("     it.processing_mode, \n");

        _sql.append("     isu.visibility, \n");
        _sql.append("     isu.knowledge_type, \n");

        _sql.append(UDAs_SQL);

        _sql.append("     isu.description, \n");
        _sql.append("     isu.solution, \n");
        _sql.append("     isu.memo, \n");
        _sql.append("     rp.taskflow_enabled_flag, \n");
        _sql.append("     pou.org_obj_key,  \n");
        _sql.append("     rp.is_archived_flag, \n");
        _sql.append("     isu.is_archived_flag, \n");
        _sql.append("     (SELECT count(*) FROM attachment a1 WHERE isu.issue_obj_key = a1.parent_obj_key AND a1.parent_type = 10) AS attachment_number, \n");
        _sql.append("     isu.last_modified_at, \n");
        _sql.append("     isu.originator_key, \n");
        _sql.append("     isu.originator_type, \n");
        _sql.append("     it.show_attachment_flag, \n");
        _sql.append("     COALESCE(pi.is_applied_signature_flag, 'N') AS is_applied_signature_flag, \n");
        _sql.append("     isu.error_code, \n");
        _sql.append("     isu.error_message, \n");
        _sql.append("     mi.meeting_instance_key, \n");
        _sql.append("     mi.summary, \n");
        _sql.append("     mi.start_date, \n");
        _sql.append("     mi.start_time, \n");
        _sql.append("     it.show_signature_record_flag \n");

        _sql.append(" FROM issue isu \n");

        // COMPANY
        _sql.append(" JOIN company c ON c.company_key = isu.company_key \n");

        // action
        _sql.append(" LEFT JOIN action a ON a.issue_obj_key = isu.issue_obj_key \n");

        // OWNER
        _sql.append(" LEFT JOIN tm_user ou ON (ou.user_key = isu.owner) \n");
        // MANAGER
        _sql.append(" LEFT JOIN tm_user mu ON (mu.user_key = isu.manager) \n");

        // ACTION OWNER
        _sql.append(" LEFT JOIN tm_user aou ON (aou.user_key = a.owner) \n");

        // OWNER'S ORGANIZATION
        _sql.append(" LEFT JOIN organization ouorg ON (ouorg.company_key = isu.company_key AND \n");
        _sql.append("     ouorg.org_obj_key = ou.org_obj_key AND ouorg.type = ou.org_type \n");
        _sql.append("     ) \n");
        // MANAGER'S ORGANIZATION
        _sql.append(" LEFT JOIN organization muorg ON (muorg.company_key = isu.company_key AND \n");
        _sql.append("     muorg.org_obj_key = mu.org_obj_key AND muorg.type = mu.org_type \n");
        _sql.append("     ) \n");

        // ACTION OWNER'S ORGANIZATION
        _sql.append(" LEFT JOIN organization aouorg ON (aouorg.company_key = isu.company_key AND \n");
        _sql.append("     aouorg.org_obj_key = aou.org_obj_key AND aouorg.type = aou.org_type \n");
        _sql.append("     ) \n");

        // CREATOR
        _sql.append(" JOIN tm_user cu ON (cu.user_key = isu.created_by) \n");

        _sql.append(" JOIN issue_type it ON (it.issue_type_key = isu.issue_type) \n");

        // ISSUE_STATE_DEF
        _sql.append(" LEFT JOIN issue_state_def isd ON (isd.company_key = isu.company_key AND isd.state_key = isu.issue_state_key) \n");

        // TO_DO
        _sql.append(" LEFT JOIN to_do td ON (td.obj_key = isu.issue_obj_key AND td.process_instance_key = isu.process_instance_key) \n");

        // TODO_OWNER
        _sql.append(" LEFT JOIN todo_owner tow ON (tow.company_key = isu.company_key AND tow.obj_type = 10 AND tow.obj_key = isu.issue_obj_key) \n");

        // PROCESS
        _sql.append(" LEFT JOIN process pro ON (pro.company_key = isu.company_key AND pro.process_key = isu.process_key) \n");
        _sql.append(" LEFT JOIN process_instance pi ON (pi.company_key = isu.company_key AND pi.process_instance_key = isu.process_instance_key) \n");
        _sql.append(" LEFT JOIN state_instance s ON (s.state_instance_key = isu.workflow_state_instance_key) \n");

        // ISSUE_PRIORITY
        _sql.append(" LEFT JOIN issue_priority ip ON (ip.company_key = isu.company_key AND ip.priority_key = isu.priority) \n");

        // RP
        _sql.append(" LEFT JOIN project rp ON rp.proj_obj_key = isu.root_obj_key \n");
        _sql.append(" LEFT JOIN tm_user pou ON pou.user_key = rp.proj_owner_key \n");

        /*******************************************************
         * PROJ_OWNER_KEY 조회용
         *******************************************************/
        // FOR IF - T
        _sql.append(" LEFT JOIN topic t ON t.topic_obj_key = isu.parent_obj_key \n");
        // FOR IF - K
        _sql.append(" LEFT JOIN (select task_owner_key, task_obj_key from task) k on (k.task_obj_key = isu.parent_obj_key) \n");

        // OBJECT
        _sql.append(" LEFT JOIN (select obj_type, obj_key from obj_ref) o on (o.obj_key = isu.parent_obj_key) \n");

        _sql.append(" LEFT JOIN meeting_instance_v2 mi ON mi.meeting_instance_key = isu.meeting_instance_key \n");

        _sql.append(" WHERE isu.company_key = :companyKey \n");

        // extra SQL for searching
        if (extraWhere != null) {
            // extraWhere must begin with a conjunction such as AND, because it follows the company
            // condition directly.
            _sql.append(" ").append(extraWhere);
        }
        // The date filter applies whether or not extraWhere is given.
        _sql.append(latestSQL).append(" ");

        MapSqlParameterSource params = new MapSqlParameterSource().addValue("companyKey", companyKey);
        // :latest is bound only when a date bound was requested, matching the check above.
        if (!latestSQL.isEmpty()) {
            params.addValue("latest", latest);
        }

        List<Issue> issues = getNamedParameterJdbcTemplate().query(
                _sql.toString(), params, new IssueRowMapper());

        long end = System.currentTimeMillis();
        _cat.info("findIssuesByCompany query {} issues in {} ms", issues.size(), (end - start));

        return issues;
    }

    /**
 * Repository that gathers every issue a user may see in one company. It runs four separate queries
 * and merges them into one list, with one entry per issue_obj_key.
 */

    /**
     * Returns the issues visible to userKey in companyKey. These are non-project public issues,
     * issues in projects the user can reach, issues the user owns, manages or has an action on,
     * and issues in worksheet apps enabled for this feature. extraWhere applies to the first three
     * queries and workSheetExtraWhere only to the worksheet query. An empty result gives an empty
     * list.
     */
    @Override
    public List<Issue> findIssuesByUser(int companyKey, int userKey, Literal extraWhere,
                                        Literal workSheetExtraWhere, String latest) {
        StringBuilder _sql = new StringBuilder();
        // Timing starts before the SQL is built, so the logged time covers all four queries and
        // the merge.
        long start = System.currentTimeMillis();
        String latestSQL = "";
        // "-1" means no time filter. Any other value, including null, goes through
        // generateStartDate and is bound as :latest. The parameter is always bound even when the
        // SQL does not use it, which named-parameter binding allows.
        if (!"-1".equals(latest)) {
            latest = this.dbUtil.generateStartDate(latest);
            latestSQL = " AND isu.last_modified_at >= :latest ";
        }

        // params
        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("userKey", userKey)
                .addValue("latest", latest);

        // issues outside any project
        _sql.append(" SELECT \n");
        _sql.append("     isu.company_key, \n");
        _sql.append("     c.language, \n");
        _sql.append("     c.timezone_id, \n");
        _sql.append("     isu.issue_obj_key, \n");
        _sql.append("     isu.root_obj_key, \n");
        _sql.append("     rp.proj_name, \n");
        _sql.append("     isu.parent_obj_key, \n");
        _sql.append("     isu.process_key, \n");
        _sql.append("     isu.process_instance_key, \n");
        _sql.append("     isu.workflow_state_key, \n");
        _sql.append("     isu.workflow_state_instance_key, \n");
        _sql.append("     isu.issue_state_key, \n");
        _sql.append("     isd.state_name, \n");
        _sql.append("     pro.process_id, \n");
        _sql.append("     pro.process_name, \n");
        _sql.append("     s.display, \n");
        _sql.append("     s.is_multi_decision_flag, \n");
        _sql.append("     isd.is_finish_state_flag, \n");
        _sql.append("     isd.is_terminate_state_flag, \n");
        _sql.append("     s.is_finished_state_flag, \n");
        _sql.append("     s.is_rejected_state_flag, \n");
        _sql.append("     td.deadline, \n");
        _sql.append("     tow.todo_owner, \n");
        _sql.append("     isu.priority, \n");
        _sql.append("     ip.summary, \n");
        _sql.append("     isu.summary, \n");
        _sql.append("     isu.owner, \n");
        _sql.append("     ou.user_id, \n");
        _sql.append("     ou.user_name, \n");
        _sql.append("     ou.org_obj_key, \n");
        _sql.append("     ouorg.org_name, \n");
        _sql.append("     isu.manager, \n");
        _sql.append("     mu.user_id AS managerID, \n");
        _sql.append("     mu.user_name AS manager_name, \n");
        _sql.append("     mu.org_obj_key, \n");
        _sql.append("     muorg.org_name, \n");
        _sql.append("     isu.created_by, \n");
        _sql.append("     cu.user_id, \n");
        _sql.append("     cu.user_name, \n");
        _sql.append("     isu.created_at, \n");
        _sql.append("     o.obj_type, \n");
        _sql.append("     rp.proj_owner_key, \n");
        _sql.append("     t.topic_owner_key, \n");
        _sql.append("     k.task_owner_key, \n");
        _sql.append("     isu.plan_start, \n");
        _sql.append("     isu.plan_finish, \n");
        _sql.append("     isu.actual_finish, \n");
        _sql.append("     isu.issue_type, \n");
        _sql.append("     it.issue_type_name, \n");
        _sql.append("     it.processing_mode, \n");
        _sql.append("     isu.visibility, \n");
        _sql.append("     isu.knowledge_type, \n");
        // UDAs_SQL is spliced into the middle of the select list, so it must end with a comma. The
        // same select list is repeated in the queries below and read by one IssueRowMapper, so any
        // column change must be made in all copies, keeping the same order.
        _sql.append(UDAs_SQL);
        _sql.append("     isu.description, \n");
        _sql.append("     isu.solution, \n");
        _sql.append("     isu.memo, \n");
        _sql.append("     rp.taskflow_enabled_flag, \n");
        _sql.append("     pou.org_obj_key,  \n");
        _sql.append("     rp.is_archived_flag, \n");
        _sql.append("     isu.is_archived_flag, \n");
        _sql.append("     (SELECT count(*) FROM attachment a1 WHERE isu.issue_obj_key = a1.parent_obj_key AND a1.parent_type = 10) AS attachment_number, \n");
        _sql.append("     isu.last_modified_at, \n");
        _sql.append("     isu.originator_key, \n");
        _sql.append("     isu.originator_type, \n");
        _sql.append("     it.show_attachment_flag, \n");
        // An issue with no process instance reports 'N' rather than NULL.
        _sql.append("     COALESCE(pi.is_applied_signature_flag, 'N') AS is_applied_signature_flag, \n");
        _sql.append("     isu.error_code, \n");
        _sql.append("     isu.error_message, \n");
        _sql.append("     mi.meeting_instance_key, \n");
        _sql.append("     mi.summary, \n");
        _sql.append("     mi.start_date, \n");
        _sql.append("     mi.start_time, \n");
        _sql.append("     it.show_signature_record_flag \n");
        _sql.append(" FROM issue isu \n");
        _sql.append(" JOIN company c ON c.company_key = isu.company_key \n");
        _sql.append(" LEFT JOIN tm_user ou ON (ou.user_key = isu.owner) \n");
        _sql.append(" LEFT JOIN tm_user mu ON (mu.user_key = isu.manager) \n");
        // Left joins, as in the later queries, so an issue without a manager or whose owner or
        // manager has no organization row is still listed.
        _sql.append(" LEFT JOIN organization ouorg ON (ouorg.company_key = isu.company_key AND \n");
        _sql.append("     ouorg.org_obj_key = ou.org_obj_key AND ouorg.type = ou.org_type \n");
        _sql.append("     ) \n");
        _sql.append(" LEFT JOIN organization muorg ON (muorg.company_key = isu.company_key AND \n");
        _sql.append("     muorg.org_obj_key = mu.org_obj_key AND muorg.type = mu.org_type \n");
        _sql.append("     ) \n");

        // The creator and issue type are inner joins, so an issue whose creator or type row is
        // missing is dropped from every query.
        _sql.append(" JOIN tm_user cu ON (cu.user_key = isu.created_by) \n");
        _sql.append(" JOIN issue_type it ON (it.issue_type_key = isu.issue_type) \n");
        _sql.append(" LEFT JOIN issue_state_def isd ON (isd.company_key = isu.company_key AND isd.state_key = isu.issue_state_key) \n");
        _sql.append(" LEFT JOIN to_do td ON (td.obj_key = isu.issue_obj_key AND td.process_instance_key = isu.process_instance_key) \n");
        _sql.append(" LEFT JOIN todo_owner tow ON (tow.company_key = isu.company_key AND tow.obj_type = 10 AND tow.obj_key = isu.issue_obj_key) \n");
        _sql.append(" LEFT JOIN process pro ON (pro.company_key = isu.company_key AND pro.process_key = isu.process_key) \n");
        _sql.append(" LEFT JOIN process_instance pi ON (pi.company_key = isu.company_key AND pi.process_instance_key = isu.process_instance_key) \n");
        _sql.append(" LEFT JOIN state_instance s ON (s.state_instance_key = isu.workflow_state_instance_key) \n");
        _sql.append(" LEFT JOIN issue_priority ip ON (ip.company_key = isu.company_key AND ip.priority_key = isu.priority) \n");
        _sql.append(" LEFT JOIN project rp ON rp.proj_obj_key = isu.root_obj_key \n");
        _sql.append(" LEFT JOIN tm_user pou ON pou.user_key=rp.proj_owner_key \n");
        _sql.append(" LEFT JOIN topic t ON t.topic_obj_key = isu.parent_obj_key \n");
        _sql.append(" LEFT JOIN task k on k.task_obj_key = isu.parent_obj_key \n");
        _sql.append(" LEFT JOIN (select obj_type, obj_key from obj_ref) o on (o.obj_key = isu.parent_obj_key) \n");
        _sql.append(" LEFT JOIN meeting_instance_v2 mi ON mi.meeting_instance_key = isu.meeting_instance_key \n");
        _sql.append(" WHERE isu.company_key = :companyKey \n");
        // root_obj_key 0 marks an issue outside any project. Only public ('P') issues of this kind
        // are returned here.
        _sql.append("     AND isu.root_obj_key = 0 \n");
        // The whole non-project query returns rows only when the requesting user's org_type is 0.
        // If the user row is missing, the subquery is NULL, the comparison is never true, and the
        // query returns no rows.
        _sql.append("     AND ((SELECT org_type FROM tm_user WHERE company_key = :companyKey AND user_key = :userKey) = 0) \n");

        _sql.append("     AND isu.visibility = 'P' \n");

        // where
        if (extraWhere != null) {
            // extraWhere and latestSQL are appended as raw SQL after the fixed WHERE conditions,
            // so each must begin with AND. The :latest condition is added only inside this branch.
            _sql.append(" ").append(extraWhere).append(latestSQL).append(" ");
        }
        // All queries share one params source, so each query may use any of companyKey, userKey
        // and latest.
        List<Issue> list1 = this.getNamedParameterJdbcTemplate().query(_sql.toString(), params, new IssueRowMapper());

        // user projects
        _sql = new StringBuilder();
        _sql.append(" SELECT \n");
        _sql.append("     isu.company_key, \n");
        _sql.append("     c.language, \n");
        _sql.append("     c.timezone_id, \n");
        _sql.append("     isu.issue_obj_key, \n");
        _sql.append("     isu.root_obj_key, \n");
        _sql.append("     rp.proj_name, \n");
        _sql.append("     isu.parent_obj_key, \n");
        _sql.append("     isu.process_key, \n");
        _sql.append("     isu.process_instance_key, \n");
        _sql.append("     isu.workflow_state_key, \n");
        _sql.append("     isu.workflow_state_instance_key, \n");
        _sql.append("     isu.issue_state_key, \n");
        _sql.append("     isd.state_name, \n");
        _sql.append("     pro.process_id, \n");
        _sql.append("     pro.process_name, \n");
        _sql.append("     s.display, \n");
        _sql.append("     s.is_multi_decision_flag, \n");
        _sql.append("     isd.is_finish_state_flag, \n");
        _sql.append("     isd.is_terminate_state_flag, \n");
        _sql.append("     s.is_finished_state_flag, \n");
        _sql.append("     s.is_rejected_state_flag, \n");
        _sql.append("     td.deadline, \n");
        _sql.append("     tow.todo_owner, \n");
        _sql.append("     isu.priority, \n");
        _sql.append("     ip.summary, \n");
        _sql.append("     isu.summary, \n");
        _sql.append("     isu.owner, \n");
        _sql.append("     ou.user_id, \n");
        _sql.append("     ou.user_name, \n");
        _sql.append("     ou.org_obj_key, \n");
        _sql.append("     ouorg.org_name, \n");
        _sql.append("     isu.manager, \n");
        _sql.append("     mu.user_id AS managerID, \n");
        _sql.append("     mu.user_name AS manager_name, \n");
        _sql.append("     mu.org_obj_key, \n");
        _sql.append("     muorg.org_name, \n");
        _sql.append("     isu.created_by, \n");
        _sql.append("     cu.user_id, \n");
        _sql.append("     cu.user_name, \n");
        _sql.append("     isu.created_at, \n");
        _sql.append("     o.obj_type, \n");
        _sql.append("     rp.proj_owner_key, \n");
        _sql.append("     t.topic_owner_key, \n");
        _sql.append("     k.task_owner_key, \n");
        _sql.append("     isu.plan_start, \n");
        _sql.append("     isu.plan_finish, \n");
        _sql.append("     isu.actual_finish, \n");
        _sql.append("     isu.issue_type, \n");
        _sql.append("     it.issue_type_name, \n");
        _sql.append("     it.processing_mode, \n");
        _sql.append("     isu.visibility, \n");
        _sql.append("     isu.knowledge_type, \n");
        _sql.append(UDAs_SQL);
        _sql.append("     isu.description, \n");
        _sql.append("     isu.solution, \n");
        _sql.append("     isu.memo, \n");
        _sql.append("     rp.taskflow_enabled_flag, \n");
        _sql.append("     pou.org_obj_key,  \n");
        _sql.append("     rp.is_archived_flag, \n");
        _sql.append("     isu.is_archived_flag, \n");
        _sql.append("     (SELECT count(*) FROM attachment a1 WHERE isu.issue_obj_key = a1.parent_obj_key AND a1.parent_type = 10) AS attachment_number, \n");
        _sql.append("     isu.last_modified_at, \n");
        _sql.append("     isu.originator_key, \n");
        _sql.append("     isu.originator_type, \n");
        _sql.append("     it.show_attachment_flag, \n");
        _sql.append("     COALESCE(pi.is_applied_signature_flag, 'N') AS is_applied_signature_flag, \n");
        _sql.append("     isu.error_code, \n");
        _sql.append("     isu.error_message, \n");
        _sql.append("     mi.meeting_instance_key, \n");
        _sql.append("     mi.summary, \n");
        _sql.append("     mi.start_date, \n");
        _sql.append("     mi.start_time, \n");
        _sql.append("     it.show_signature_record_flag \n");
        _sql.append(" FROM issue isu \n");
        _sql.append(" JOIN company c ON c.company_key = isu.company_key \n");
        _sql.append(" LEFT JOIN tm_user ou ON (ou.user_key = isu.owner) \n");
        _sql.append(" LEFT JOIN tm_user mu ON (mu.user_key = isu.manager) \n");
        _sql.append(" LEFT JOIN organization ouorg ON (ouorg.company_key = isu.company_key AND \n");
        _sql.append("     ouorg.org_obj_key = ou.org_obj_key AND ouorg.type = ou.org_type \n");
        _sql.append("     ) \n");
        _sql.append(" LEFT JOIN organization muorg ON (muorg.company_key = isu.company_key AND \n");
        _sql.append("     muorg.org_obj_key = mu.org_obj_key AND muorg.type = mu.org_type \n");
        _sql.append("     ) \n");

        _sql.append(" JOIN tm_user cu ON (cu.user_key = isu.created_by) \n");
        _sql.append(" JOIN issue_type it ON (it.issue_type_key = isu.issue_type) \n");
        _sql.append(" LEFT JOIN issue_state_def isd ON (isd.company_key = isu.company_key AND isd.state_key = isu.issue_state_key) \n");
        _sql.append(" LEFT JOIN to_do td ON (td.obj_key = isu.issue_obj_key AND td.process_instance_key = isu.process_instance_key) \n");
        _sql.append(" LEFT JOIN todo_owner tow ON (tow.company_key = isu.company_key AND tow.obj_type = 10 AND tow.obj_key = isu.issue_obj_key) \n");
        _sql.append(" LEFT JOIN process pro ON (pro.company_key = isu.company_key AND pro.process_key = isu.process_key) \n");
        _sql.append(" LEFT JOIN process_instance pi ON (pi.company_key = isu.company_key AND pi.process_instance_key = isu.process_instance_key) \n");
        _sql.append(" LEFT JOIN state_instance s ON (s.state_instance_key = isu.workflow_state_instance_key) \n");
        _sql.append(" LEFT JOIN issue_priority ip ON (ip.company_key = isu.company_key AND ip.priority_key = isu.priority) \n");
        _sql.append(" LEFT JOIN project rp ON rp.proj_obj_key = isu.root_obj_key \n");
        _sql.append(" LEFT JOIN tm_user pou ON pou.user_key = rp.proj_owner_key \n");
        _sql.append(" LEFT JOIN topic t ON t.topic_obj_key = isu.parent_obj_key \n");
        _sql.append(" LEFT JOIN task k on k.task_obj_key = isu.parent_obj_key \n");
        _sql.append(" LEFT JOIN (select obj_type, obj_key from obj_ref) o on (o.obj_key = isu.parent_obj_key) \n");
        _sql.append(" LEFT JOIN meeting_instance_v2 mi ON mi.meeting_instance_key = isu.meeting_instance_key \n");
        _sql.append(" WHERE isu.company_key = :companyKey \n");
        _sql.append("     AND isu.root_obj_key IN ( \n");
        // A project qualifies if its proj_type is 'P' or the user owns it. It also qualifies
        // through proj_member if the user is a direct member ('U'), belongs to a member group
        // ('G') or sits in a member organisation ('O'). UNION drops duplicate project keys.
        _sql.append(" SELECT proj_obj_key FROM project WHERE proj_type = 'P' OR proj_owner_key = :userKey \n");
        _sql.append(" UNION \n");
        _sql.append(" SELECT proj_obj_key FROM proj_member WHERE (user_key = :userKey and member_type = 'U') \n");
        _sql.append("     OR \n");
        _sql.append("         (member_type = 'G' AND user_key IN (SELECT group_key FROM group_member WHERE user_key = :userKey)) \n");
        _sql.append("     OR \n");
        _sql.append("          (member_type = 'O' AND user_key IN (SELECT org_obj_key FROM tm_user WHERE user_key = :userKey)) \n");
        _sql.append("     ) \n");
        // where
        if (extraWhere != null) {
            _sql.append(" ").append(extraWhere).append(latestSQL).append(" ");
        }
        // This clause follows the caller's extraWhere. So extraWhere must be only AND-prefixed
        // conditions, with no ORDER BY, GROUP BY or trailing clause, or the SQL breaks.
        _sql.append("AND( \n");
        // wsa_obj_key must not hold NULL. Under SQL NOT IN, one NULL makes the test unknown for
        // every row, and this query would return nothing.
        _sql.append("    isu.root_obj_key not in( \n");
        _sql.append("        SELECT wsa_obj_key FROM worksheet_app \n");
        _sql.append("    )\n");
        _sql.append(")\n");
        List<Issue> list2 = this.getNamedParameterJdbcTemplate().query(_sql.toString(), params, new IssueRowMapper());

        // my issues
        _sql = new StringBuilder();
        _sql.append(" SELECT \n");
        _sql.append("     isu.company_key, \n");
        _sql.append("     c.language, \n");
        _sql.append("     c.timezone_id, \n");
        _sql.append("     isu.issue_obj_key, \n");
        _sql.append("     isu.root_obj_key, \n");
        _sql.append("     rp.proj_name, \n");
        _sql.append("     isu.parent_obj_key, \n");
        _sql.append("     isu.process_key, \n");
        _sql.append("     isu.process_instance_key, \n");
        _sql.append("     isu.workflow_state_key, \n");
        _sql.append("     isu.workflow_state_instance_key, \n");
        _sql.append("     isu.issue_state_key, \n");
        _sql.append("     isd.state_name, \n");
        _sql.append("     pro.process_id, \n");
        _sql.append("     pro.process_name, \n");
        _sql.append("     s.display, \n");
        _sql.append("     s.is_multi_decision_flag, \n");
        _sql.append("     isd.is_finish_state_flag, \n");
        _sql.append("     isd.is_terminate_state_flag, \n");
        _sql.append("     s.is_finished_state_flag, \n");
        _sql.append("     s.is_rejected_state_flag, \n");
        _sql.append("     td.deadline, \n");
        _sql.append("     tow.todo_owner, \n");
        _sql.append("     isu.priority, \n");
        _sql.append("     ip.summary, \n");
        _sql.append("     isu.summary, \n");
        _sql.append("     isu.owner, \n");
        _sql.append("     ou.user_id, \n");
        _sql.append("     ou.user_name, \n");
        _sql.append("     ou.org_obj_key, \n");
        _sql.append("     ouorg.org_name, \n");
        _sql.append("     isu.manager, \n");
        _sql.append("     mu.user_id AS managerID, \n");
        _sql.append("     mu.user_name AS manager_name, \n");
        _sql.append("     mu.org_obj_key, \n");
        _sql.append("     muorg.org_name, \n");
        _sql.append("     isu.created_by, \n");
        _sql.append("     cu.user_id, \n");
        _sql.append("     cu.user_name, \n");
        _sql.append("     isu.created_at, \n");
        _sql.append("     o.obj_type, \n");
        _sql.append("     rp.proj_owner_key, \n");
        _sql.append("     t.topic_owner_key, \n");
        _sql.append("     k.task_owner_key, \n");
        _sql.append("     isu.plan_start, \n");
        _sql.append("     isu.plan_finish, \n");
        _sql.append("     isu.actual_finish, \n");
        _sql.append("     isu.issue_type, \n");
        _sql.append("     it.issue_type_name, \n");
        _sql.append("     it.processing_mode, \n");
        _sql.append("     isu.visibility, \n");
        _sql.append("     isu.knowledge_type, \n");
        _sql.append(UDAs_SQL);
        _sql.append("     isu.description, \n");
        _sql.append("     isu.solution, \n");
        _sql.append("     isu.memo, \n");
        _sql.append("     rp.taskflow_enabled_flag, \n");
        _sql.append("     pou.org_obj_key,  \n");
        _sql.append("     rp.is_archived_flag, \n");
        _sql.append("     isu.is_archived_flag, \n");
        _sql.append("     (SELECT count(*) FROM attachment a1 WHERE isu.issue_obj_key = a1.parent_obj_key AND a1.parent_type = 10) AS attachment_number, \n");
        _sql.append("     isu.last_modified_at, \n");
        _sql.append("     isu.originator_key, \n");
        _sql.append("     isu.originator_type, \n");
        _sql.append("     it.show_attachment_flag, \n");
        _sql.append("     COALESCE(pi.is_applied_signature_flag, 'N') AS is_applied_signature_flag, \n");
        _sql.append("     isu.error_code, \n");
        _sql.append("     isu.error_message, \n");
        _sql.append("     mi.meeting_instance_key, \n");
        _sql.append("     mi.summary, \n");
        _sql.append("     mi.start_date, \n");
        _sql.append("     mi.start_time, \n");
        _sql.append("     it.show_signature_record_flag \n");
        _sql.append(" FROM issue isu \n");
        _sql.append(" ");
        _sql.append(" JOIN company c ON c.company_key = isu.company_key \n");
        _sql.append(" LEFT JOIN tm_user ou ON (ou.user_key = isu.owner) \n");
        _sql.append(" LEFT JOIN tm_user mu ON (mu.user_key = isu.manager) \n");
        _sql.append(" LEFT JOIN organization ouorg ON (ouorg.company_key = isu.company_key AND \n");
        _sql.append("     ouorg.org_obj_key = ou.org_obj_key AND ouorg.type = ou.org_type \n");
        _sql.append("     ) \n");
        _sql.append(" LEFT JOIN organization muorg ON (muorg.company_key = isu.company_key AND \n");
        _sql.append("     muorg.org_obj_key = mu.org_obj_key AND muorg.type = mu.org_type \n");
        _sql.append("     ) \n");
        _sql.append(" JOIN tm_user cu ON (cu.user_key = isu.created_by) \n");
        _sql.append(" JOIN issue_type it ON (it.issue_type_key = isu.issue_type) \n");
        _sql.append(" LEFT JOIN issue_state_def isd ON (isd.company_key = isu.company_key AND isd.state_key = isu.issue_state_key) \n");
        _sql.append(" LEFT JOIN to_do td ON (td.obj_key = isu.issue_obj_key AND td.process_instance_key = isu.process_instance_key) \n");
        _sql.append(" LEFT JOIN todo_owner tow ON (tow.company_key = isu.company_key AND tow.obj_type = 10 AND tow.obj_key = isu.issue_obj_key) \n");
        _sql.append(" LEFT JOIN process pro ON (pro.company_key = isu.company_key AND pro.process_key = isu.process_key) \n");
        _sql.append(" LEFT JOIN process_instance pi ON (pi.company_key = isu.company_key AND pi.process_instance_key = isu.process_instance_key) \n");
        _sql.append(" LEFT JOIN state_instance s ON (s.state_instance_key = isu.workflow_state_instance_key) \n");
        _sql.append(" LEFT JOIN issue_priority ip ON (ip.company_key = isu.company_key AND ip.priority_key = isu.priority) \n");
        _sql.append(" LEFT JOIN project rp ON rp.proj_obj_key = isu.root_obj_key \n");
        _sql.append(" LEFT JOIN tm_user pou ON pou.user_key = rp.proj_owner_key \n");
        _sql.append(" LEFT JOIN topic t ON t.topic_obj_key = isu.parent_obj_key \n");
        _sql.append(" LEFT JOIN task k on k.task_obj_key = isu.parent_obj_key \n");
        _sql.append(" LEFT JOIN (select obj_type, obj_key from obj_ref) o on (o.obj_key = isu.parent_obj_key) \n");
        _sql.append(" LEFT JOIN action a ON a.issue_obj_key = isu.issue_obj_key \n");
        _sql.append(" LEFT JOIN meeting_instance_v2 mi ON mi.meeting_instance_key = isu.meeting_instance_key \n");
        _sql.append(" WHERE isu.company_key = :companyKey \n");
        // An issue is "mine" if the user is its owner or manager, or owns any action on it.
        // Project membership is not checked in this query.
        _sql.append("     AND (isu.owner = :userKey OR isu.manager = :userKey OR a.owner = :userKey) \n");
        // where
        if (extraWhere != null) {
            _sql.append(" ").append(extraWhere).append(latestSQL).append(" ");
        }
        _sql.append("AND( \n");
        _sql.append("    isu.root_obj_key not in( \n");
        _sql.append("        SELECT wsa_obj_key FROM worksheet_app \n");
        _sql.append("    )\n");
        _sql.append(")\n");
        List<Issue> list3 = this.getNamedParameterJdbcTemplate().query(_sql.toString(), params, new IssueRowMapper());

        // worksheet app
        _sql = new StringBuilder();
        // The worksheet query takes its select and joins from generateWorkSheetIssueQueryStringV2.
        // Only its WHERE is built here, and it limits issues to worksheet apps whose
        // mars_enabled_flag is 'Y'. These are the only worksheet issues returned, because the
        // project and my-issue queries exclude every worksheet-app root.
        _sql.append(generateWorkSheetIssueQueryStringV2());
        _sql.append("  WHERE (isu.company_key = :companyKey \n");
        _sql.append("    AND isu.root_obj_key IN (SELECT wsa_obj_key \n");
        _sql.append("      FROM worksheet_app\n");
        _sql.append("      WHERE mars_enabled_flag = 'Y') \n");
        _sql.append("        ) \n");
        // where
        if (workSheetExtraWhere != null) {
            // The worksheet filter is appended after the closing parenthesis of the company
            // condition, so it must also begin with AND.
            _sql.append(" ").append(workSheetExtraWhere).append(" \n");
        }
        List<Issue> list4 = this.getNamedParameterJdbcTemplate().query(_sql.toString(), params, new IssueRowMapper());

        // merge
        List<Issue> allIssues = new ArrayList<>();
        // Concatenation order matters: the merge below lets later lists overwrite earlier ones.
        allIssues.addAll(list1);
        allIssues.addAll(list2);
        allIssues.addAll(list3);
        allIssues.addAll(list4);

        // dedup
        Map<Integer, Issue> issues = allIssues.stream().collect(Collectors.toMap(Issue::getIssueObjKey, i -> i, (i1, i2) -> i2));

        long end = System.currentTimeMillis();
        // The logged count is taken after duplicates are removed, not from the raw row counts.
        _cat.info("findIssuesByUser query {} issues in {} ms", issues.size(), (end - start));
        return new ArrayList<>(issues.values());
    }

    /**
 * Read-only queries over issues and their relation tables. Most SQL is built as text, and key
 * lists for IN clauses are joined straight into it rather than bound.
 */

    @Override
    public List<Issue> getAllMeetingToDoIssuesByUser(int companyKey, int userKey, Literal extraWhereForMeetingToDoIssue) {
        StringBuilder _sql = new StringBuilder();
        SqlParameterSource params = new MapSqlParameterSource().addValue("companyKey", companyKey)
                .addValue("userKey", userKey);

        _sql.append(" SELECT \n");
        _sql.append("     isu.company_key, \n");
        _sql.append("     c.language, \n");
        _sql.append("     c.timezone_id, \n");
        _sql.append("     isu.issue_obj_key, \n");
        _sql.append("     isu.root_obj_key, \n");
        _sql.append("     rp.proj_name, \n");
        _sql.append("     isu.parent_obj_key, \n");
        _sql.append("     isu.process_key, \n");
        _sql.append("     isu.process_instance_key, \n");
        _sql.append("     isu.workflow_state_key, \n");
        _sql.append("     isu.workflow_state_instance_key, \n");
        _sql.append("     isu.issue_state_key, \n");
        _sql.append("     isd.state_name, \n");
        _sql.append("     pro.process_id, \n");
        _sql.append("     pro.process_name, \n");
        _sql.append("     s.display, \n");
        _sql.append("     s.is_multi_decision_flag, \n");
        _sql.append("     isd.is_finish_state_flag, \n");
        _sql.append("     isd.is_terminate_state_flag, \n");
        _sql.append("     s.is_finished_state_flag, \n");
        _sql.append("     s.is_rejected_state_flag, \n");
        _sql.append("     td.deadline, \n");
        _sql.append("     tow.todo_owner, \n");
        _sql.append("     isu.priority, \n");
        _sql.append("     ip.summary, \n");
        _sql.append("     isu.summary, \n");
        _sql.append("     isu.owner, \n");
        _sql.append("     ou.user_id, \n");
        _sql.append("     ou.user_name, \n");
        _sql.append("     ou.org_obj_key, \n");
        _sql.append("     ouorg.org_name, \n");
        _sql.append("     isu.manager, \n");
        _sql.append("     mu.user_id AS managerID, \n");
        _sql.append("     mu.user_name AS manager_name, \n");
        _sql.append("     mu.org_obj_key, \n");
        _sql.append("     muorg.org_name, \n");
        _sql.append("     isu.created_by, \n");
        _sql.append("     cu.user_id, \n");
        _sql.append("     cu.user_name, \n");
        _sql.append("     isu.created_at, \n");
        _sql.append("     o.obj_type, \n");
        _sql.append("     rp.proj_owner_key, \n");
        _sql.append("     t.topic_owner_key, \n");
        _sql.append("     k.task_owner_key, \n");
        _sql.append("     isu.plan_start, \n");
        _sql.append("     isu.plan_finish, \n");
        _sql.append("     isu.actual_finish, \n");
        _sql.append("     isu.issue_type, \n");
        _sql.append("     it.issue_type_name, \n");
        _sql.append("     it.processing_mode, \n");
        _sql.append("     isu.visibility, \n");
        _sql.append("     isu.knowledge_type, \n");
        _sql.append(UDAs_SQL);
        _sql.append("     isu.description, \n");
        _sql.append("     isu.solution, \n");
        _sql.append("     isu.memo, \n");
        _sql.append("     rp.taskflow_enabled_flag, \n");
        _sql.append("     pou.org_obj_key,  \n");
        _sql.append("     rp.is_archived_flag, \n");
        _sql.append("     isu.is_archived_flag, \n");
        // Counts attachments per issue as a correlated subquery, so it does not multiply rows the
        // way a join would. The result is 0 when there are none.
        _sql.append("     (SELECT count(*) FROM attachment a1 WHERE isu.issue_obj_key = a1.parent_obj_key AND a1.parent_type = 10) AS attachment_number, \n");
        _sql.append("     isu.last_modified_at, \n");
        _sql.append("     isu.originator_key, \n");
        _sql.append("     isu.originator_type, \n");
        _sql.append("     it.show_attachment_flag, \n");
        // Issues without a matching process instance get 'N' here instead of null.
        _sql.append("     COALESCE(pi.is_applied_signature_flag, 'N') AS is_applied_signature_flag, \n");
        _sql.append("     isu.error_code, \n");
        _sql.append("     isu.error_message, \n");
        _sql.append("     mi.meeting_instance_key, \n");
        _sql.append("     mi.summary, \n");
        _sql.append("     mi.start_date, \n");
        _sql.append("     mi.start_time, \n");
        _sql.append("     it.show_signature_record_flag \n");
        _sql.append(" FROM issue isu \n");
        _sql.append(" ");
        _sql.append(" JOIN company c ON c.company_key = isu.company_key \n");
        _sql.append(" LEFT JOIN tm_user ou ON (ou.user_key = isu.owner) \n");
        _sql.append(" LEFT JOIN tm_user mu ON (mu.user_key = isu.manager) \n");
        _sql.append(" LEFT JOIN organization ouorg ON (ouorg.company_key = isu.company_key AND \n");
        _sql.append("     ouorg.org_obj_key = ou.org_obj_key AND ouorg.type = ou.org_type \n");
        _sql.append("     ) \n");
        _sql.append(" LEFT JOIN organization muorg ON (muorg.company_key = isu.company_key AND \n");
        _sql.append("     muorg.org_obj_key = mu.org_obj_key AND muorg.type = mu.org_type \n");
        _sql.append("     ) \n");
        // These two are inner joins. An issue whose created_by or issue_type has no matching row
        // is left out of the result.
        _sql.append(" JOIN tm_user cu ON (cu.user_key = isu.created_by) \n");
        _sql.append(" JOIN issue_type it ON (it.issue_type_key = isu.issue_type) \n");
        _sql.append(" LEFT JOIN issue_state_def isd ON (isd.company_key = isu.company_key AND isd.state_key = isu.issue_state_key) \n");
        _sql.append(" LEFT JOIN to_do td ON (td.obj_key = isu.issue_obj_key AND td.process_instance_key = isu.process_instance_key) \n");
        _sql.append(" LEFT JOIN todo_owner tow ON (tow.company_key = isu.company_key AND tow.obj_type = 10 AND tow.obj_key = isu.issue_obj_key) \n");
        _sql.append(" LEFT JOIN process pro ON (pro.company_key = isu.company_key AND pro.process_key = isu.process_key) \n");
        _sql.append(" LEFT JOIN process_instance pi ON (pi.company_key = isu.company_key AND pi.process_instance_key = isu.process_instance_key) \n");
        _sql.append(" LEFT JOIN state_instance s ON (s.state_instance_key = isu.workflow_state_instance_key) \n");
        _sql.append(" LEFT JOIN issue_priority ip ON (ip.company_key = isu.company_key AND ip.priority_key = isu.priority) \n");
        _sql.append(" LEFT JOIN project rp ON rp.proj_obj_key = isu.root_obj_key \n");
        _sql.append(" LEFT JOIN tm_user pou ON pou.user_key = rp.proj_owner_key \n");
        _sql.append(" LEFT JOIN topic t ON t.topic_obj_key = isu.parent_obj_key \n");
        _sql.append(" LEFT JOIN task k on k.task_obj_key = isu.parent_obj_key \n");
        _sql.append(" LEFT JOIN (select obj_type, obj_key from obj_ref) o on (o.obj_key = isu.parent_obj_key) \n");

        _sql.append(" LEFT JOIN meeting_instance_v2 mi ON mi.meeting_instance_key = isu.meeting_instance_key \n");

        _sql.append(" WHERE isu.company_key = :companyKey \n");

        // The fragment is appended verbatim after the company filter and before the closing AND.
        // It must start with its own AND/OR and form a complete predicate. A null fragment adds
        // nothing.
        if (extraWhereForMeetingToDoIssue != null) {
            _sql.append(" ").append(extraWhereForMeetingToDoIssue).append(" ");
        }

        // Drops issues whose root object is a worksheet app.
        _sql.append("AND( \n");
            _sql.append("    isu.root_obj_key not in( \n");
                _sql.append("        SELECT wsa_obj_key FROM worksheet_app \n");
            _sql.append("    )\n");
        _sql.append(")\n");

        return getNamedParameterJdbcTemplate().query(_sql.toString(), params, new IssueRowMapper());
    }

    @Override
    public List<Issue> findIssuesByIssueTypeKeys(int companyKey, int rootObjKey, Set<Integer> issueTypeKeys, boolean isWorkSheet) {
        // Returns early because an empty set would render "IN ()", which is not valid SQL. The
        // returned list is a new mutable list.
        if (issueTypeKeys.isEmpty()) {
            return new ArrayList<>();
        }

        // The WHERE is appended with no leading space, so both base query strings must end in
        // whitespace. Example: keys {3, 7} render "isu.issue_type IN (3,7)". Set iteration order
        // does not affect the match.
        String sql =
                (isWorkSheet ? this.generateWorkSheetIssueQueryString(false) : this.generateIssueSQL()) +
                        "WHERE isu.company_key = :companyKey\n" +
                        "AND isu.root_obj_key = :rootObjKey\n" +
                        "AND isu.issue_type IN (" + issueTypeKeys.stream().map(String::valueOf).collect(Collectors.joining(",")) + ")\n" +
                        "ORDER BY isu.issue_obj_key";

        MapSqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("rootObjKey", rootObjKey);

        // Fails fast with NullPointerException if no template is available.
        return Objects.requireNonNull(getNamedParameterJdbcTemplate()).query(sql, params, new IssueRowMapper());
    }

    @Override
    public List<Integer> loadStandaloneIssuesByUser(int companyKey, int userKey) {
        StringBuilder _sql = new StringBuilder();

        _sql.append(" SELECT isu.issue_obj_key \n");
        _sql.append(" FROM issue isu \n");
        _sql.append(" WHERE isu.company_key = :companyKey \n");
        _sql.append("     AND isu.root_obj_key = 0 \n");
        // If the user row is missing, the subquery yields NULL, the comparison is not true, and
        // this branch returns nothing.
        _sql.append("     AND ((SELECT org_type FROM tm_user WHERE company_key = :companyKey AND user_key = :userKey) = 0) \n");
        _sql.append("     AND isu.visibility = 'P' \n");
        // UNION removes duplicates, so an issue that is both public and owned by the user appears
        // once.
        _sql.append(" UNION \n");
        _sql.append(" SELECT isu.issue_obj_key \n");
        _sql.append(" FROM issue isu \n");
        _sql.append(" WHERE isu.company_key = :companyKey \n");
        _sql.append("     AND isu.root_obj_key = 0 \n");
        _sql.append("     AND (isu.owner = :userKey OR isu.manager = :userKey)");

        SqlParameterSource params = new MapSqlParameterSource().addValue("companyKey", companyKey)
                .addValue("userKey", userKey);

        return getNamedParameterJdbcTemplate().queryForList(_sql.toString(), params, Integer.class);
    }

    @Override
    public List<RelatedWorkItem> loadRelatedWorkItems(int issueObjKey) {
        StringBuilder _sql = new StringBuilder();

        _sql.append(" SELECT riow.obj_key, \n");
        _sql.append("     riow.related_issue_obj_key, \n");
        _sql.append("     riow.note AS relationNote, \n");
        _sql.append("     riow.created_at, \n");
        _sql.append("     o.obj_type, \n");
        _sql.append("     riow.root_obj_key, \n");
        _sql.append("     rp.proj_name, \n");
        _sql.append("     rpou.user_id AS projOwnerID, \n");
        _sql.append("     rpou.user_name AS projOwnerName, \n");
        _sql.append("     p.proj_name AS pseduObjNameForProject, \n");
        _sql.append("     t.topic_summary AS pseduObjNameForTopic, \n");
        _sql.append("     k.task_summary AS pseduObjNameForTask, \n");
        _sql.append("     pou.user_id AS pseduObjOwnerIDForProject, \n");
        _sql.append("     tou.user_id AS pseduObjOwnerIDForTopic, \n");
        _sql.append("     kou.user_id AS pseduObjOwnerIDForTask, \n");
        _sql.append("     pou.user_name AS pseduObjOwnerNameForProject, \n");
        _sql.append("     tou.user_name AS pseduObjOwnerNameForTopic, \n");
        _sql.append("     kou.user_name AS pseduObjOwnerNameForTask \n");
        _sql.append(" FROM related_issues_of_workitem riow \n");
        _sql.append(" JOIN obj_ref o ON o.obj_key = riow.obj_key \n");
        _sql.append(" LEFT JOIN project rp ON rp.proj_obj_key = riow.root_obj_key \n");
        // Project, topic and task are all joined on the same obj_key. Columns from tables with no
        // matching row come back null.
        _sql.append(" LEFT JOIN project p ON p.proj_obj_key = riow.obj_key \n");
        _sql.append(" LEFT JOIN topic t ON t.topic_obj_key = riow.obj_key \n");
        _sql.append(" LEFT JOIN task k ON k.task_obj_key = riow.obj_key \n");
        _sql.append(" LEFT JOIN tm_user rpou ON rpou.user_key = rp.proj_owner_key \n");
        _sql.append(" LEFT JOIN tm_user pou ON pou.user_key = p.proj_owner_key \n");
        _sql.append(" LEFT JOIN tm_user tou ON tou.user_key = t.topic_owner_key \n");
        _sql.append(" LEFT JOIN tm_user kou ON kou.user_key = k.task_owner_key \n");
        _sql.append(" WHERE riow.related_issue_obj_key = :issueObjKey \n");
        _sql.append(" ORDER BY riow.created_at ASC");

        SqlParameterSource params = new MapSqlParameterSource().addValue("issueObjKey", issueObjKey);

        return getNamedParameterJdbcTemplate().query(_sql.toString(), params,
                BeanPropertyRowMapper.newInstance(RelatedWorkItem.class));
    }

    @Override
    public List<RelatedIssue> loadRelatedIssues(int issueObjKey, boolean showArchived) {
        // Defaults to the forward direction.
        return this.loadRelatedIssues(Collections.singletonList(issueObjKey), showArchived, false);
    }

    @Override
    public List<RelatedIssue> loadRelatedIssues(int issueObjKey, boolean showArchived, boolean isReverse) {
        return this.loadRelatedIssues(Collections.singletonList(issueObjKey), showArchived, isReverse);
    }

    @Override
    public List<RelatedIssue> loadRelatedIssues(List<Integer> issueObjKeys, boolean showArchived, boolean isReverse) {
        if (issueObjKeys.isEmpty()) {
            return new ArrayList<>();
        }

        StringBuilder _sql = new StringBuilder();

        _sql.append(" SELECT isu.company_key, \n");
        _sql.append("     c.language AS companyLanguage, \n");
        _sql.append("     c.timezone_id AS companyTimezoneId, \n");
        _sql.append("     isu.root_obj_key, \n");

        // The name comes from the project when the root's obj_type is 1 and from the worksheet app
        // when it is 21. Any other type gives an empty string, not null.
        _sql.append("     (CASE\n")
                .append(" WHEN ro.obj_type = ").append(1).append(" THEN rp.proj_name\n")
                .append(" WHEN ro.obj_type = ").append(21).append(" THEN rw.wsa_name\n")
                .append(" ELSE ''\n")
                .append(" END) as proj_name,\n");

        _sql.append("     isu.issue_obj_key AS issueObjKey, \n");
        _sql.append("     isu.summary, \n");
        _sql.append("     isu.solution, \n");
        if (isReverse) {
            _sql.append(" rioi.related_issue_obj_key as relatingIssueObjKey, \n");
        } else {
            _sql.append(" rioi.issue_obj_key as relatingIssueObjKey, \n");
        }
        _sql.append("     rioi.note AS relationNote, \n");
        _sql.append("     rioi.created_at, \n");
        _sql.append("     u.user_id AS ownerID, \n");
        _sql.append("     u.user_name AS ownerName, \n");
        _sql.append("     isu.process_key, \n");
        _sql.append("     isu.process_instance_key, \n");
        _sql.append("     isu.workflow_state_key, \n");
        _sql.append("     isu.workflow_state_instance_key, \n");
        _sql.append("     isu.issue_state_key, \n");
        _sql.append("     isd.state_name AS issueStateName, \n");
        _sql.append("     s.display AS workflowStateName, \n");
        _sql.append("     isu.issue_type AS issueTypeKey, \n");
        _sql.append("     it.issue_type_name AS issueType, \n");
        // Same branching as proj_name. Other root types yield an empty string.
        _sql.append("     (CASE\n")
                .append("  WHEN ro.obj_type = ").append(1).append("  THEN rp.taskflow_enabled_flag\n")
                .append("  WHEN ro.obj_type = ").append(21).append("  THEN rw.taskflow_enabled_flag\n")
                .append("  ELSE ''\n")
                .append("  END) as isTaskFlowEnabledFlag,\n");
        _sql.append("     isu.manager AS managerKey, \n");
        _sql.append("     isu.owner AS ownerKey, \n");
        _sql.append("     isu.visibility, \n");
        _sql.append("     isu.priority, \n");
        _sql.append("     ip.summary AS priorityName, \n");
        _sql.append("     (SELECT count(*) FROM attachment a1 WHERE isu.issue_obj_key = a1.parent_obj_key AND a1.parent_type = 10) AS attachmentNumber, \n");
        _sql.append("     mu.user_name AS managerName, \n");
        _sql.append("     muorg.org_name AS managerOrgName, \n");
        _sql.append("     isu.created_by, \n");
        _sql.append("     cu.user_name AS created_by_name, \n");
        _sql.append("     isu.plan_start, \n");
        _sql.append("     isu.plan_finish, \n");
        _sql.append("     isu.actual_finish, \n");
        _sql.append("     isu.knowledge_type, \n");
        _sql.append("     isu.last_modified_at, \n");
        _sql.append("     isu.error_code, \n");
        _sql.append("     isu.error_message, \n");
        _sql.append("     it.processing_mode AS issueTypeProcessingMode, \n");
        _sql.append("     mu.user_id AS managerID, \n");
        _sql.append("     isd.is_finish_state_flag AS isIssueFinishedStateFlag, \n");
        _sql.append("     isd.is_terminate_state_flag AS isIssueRejectedStateFlag, \n");
        _sql.append("     s.is_finished_state_flag AS isWorkflowFinishedStateFlag, \n");
        _sql.append("     s.is_rejected_state_flag AS isWorkflowRejectedStateFlag, \n");
        _sql.append("     mu.org_obj_key AS managerOrgKey, \n");
        _sql.append(UDAs_SQL);
        _sql.append("     ou.org_obj_key AS ownerOrgKey, \n");
        _sql.append("     o.obj_type AS parentObjType, \n");
        _sql.append("     isu.parent_obj_key AS parentObjKey \n");

        // The relatingIssueObjKey column above, the join below and the WHERE clause all switch on
        // isReverse. They must flip together, or rows would pair with the wrong side of the
        // relation.
        _sql.append(" FROM related_issues_of_issue rioi \n");

        if (isReverse) {
            _sql.append(" JOIN issue isu ON isu.issue_obj_key = rioi.issue_obj_key \n");
        } else {
            _sql.append(" JOIN issue isu ON isu.issue_obj_key = rioi.related_issue_obj_key \n");
        }

        _sql.append(" LEFT JOIN company c ON c.company_key = isu.company_key \n");
        _sql.append(" LEFT JOIN tm_user u ON u.user_key = isu.owner \n");
        _sql.append(" LEFT JOIN tm_user ou ON (ou.user_key = isu.owner) \n");
        _sql.append(" LEFT JOIN tm_user mu ON (mu.user_key = isu.manager) \n");
        _sql.append(" LEFT JOIN tm_user cu ON cu.user_key = isu.created_by \n");
        _sql.append(" LEFT JOIN issue_state_def isd ON ( \n");
        _sql.append("     isd.company_key = isu.company_key \n");
        _sql.append("     AND isd.state_key = isu.issue_state_key \n");
        _sql.append("     ) \n");
        _sql.append(" LEFT JOIN state_instance s ON (s.state_instance_key = isu.workflow_state_instance_key) \n");
        // Inner join: related issues without an issue_type row are dropped.
        _sql.append(" JOIN issue_type it ON (it.issue_type_key = isu.issue_type) \n");
        _sql.append(" LEFT JOIN project rp ON rp.proj_obj_key = isu.root_obj_key \n");
        _sql.append(" LEFT JOIN issue_priority ip ON ip.company_key = isu.company_key AND ip.priority_key = isu.priority \n");
        _sql.append(" LEFT JOIN organization muorg ON muorg.company_key = isu.company_key AND muorg.org_obj_key = mu.org_obj_key AND muorg.type = mu.org_type \n");
        _sql.append(" LEFT JOIN worksheet_app rw ON rw.wsa_obj_key = isu.root_obj_key \n");
        _sql.append(" LEFT JOIN obj_ref o ON o.obj_key = isu.parent_obj_key \n");
        _sql.append(" LEFT JOIN obj_ref ro ON ro.obj_key = isu.root_obj_key \n");

        // Example: keys [5, 9] become "5,9". The list was checked non-empty above, so the IN
        // clause is never empty. No named parameters are used, so the query is run without a
        // parameter source.
        String issueObjKeysText = issueObjKeys.stream().map(String::valueOf).collect(Collectors.joining(","));
        if (isReverse) {
            _sql.append(" WHERE rioi.related_issue_obj_key IN (").append(issueObjKeysText).append(")\n");
        } else {
            _sql.append(" WHERE rioi.issue_obj_key IN (").append(issueObjKeysText).append(")\n");
        }

        // Archived issues are excluded unless showArchived is set.
        if (!showArchived) {
            _sql.append(" AND isu.is_archived_flag = 'N' \n");
        }
        _sql.append(" ORDER BY rioi.created_at ASC");

        List<RelatedIssue> resultList = Objects.requireNonNull(getNamedParameterJdbcTemplate())
                .query(_sql.toString(), BeanPropertyRowMapper.newInstance(RelatedIssue.class));

        // Each row receives this DAO before computeWBSLocation is called on it.
        for (RelatedIssue ri : resultList) {
            ri.setMarsDaoIF(this);
            ri.computeWBSLocation();
        }

        return resultList;
    }

    @Override
    public boolean hasRelatedIssues(int issueObjKey, boolean isReverse) {
        StringBuilder _sql = new StringBuilder();

        // The outer SELECT has no FROM clause. It returns exactly one row when a match exists and
        // none otherwise.
        _sql.append("SELECT 1 WHERE EXISTS( \n");
        _sql.append(" SELECT 1 FROM related_issues_of_issue rioi \n");
        _sql.append(isReverse ?
                " JOIN issue isu ON isu.issue_obj_key = rioi.issue_obj_key \n" :
                " JOIN issue isu ON isu.issue_obj_key = rioi.related_issue_obj_key \n");
        _sql.append(" WHERE isu.is_archived_flag = 'N' \n");
        _sql.append(isReverse ?
                " AND rioi.related_issue_obj_key = :issueObjKey \n" :
                " AND rioi.issue_obj_key = :issueObjKey \n");
        _sql.append(" )");

        SqlParameterSource params = new MapSqlParameterSource().addValue("issueObjKey", issueObjKey);
        List<Integer> results = getNamedParameterJdbcTemplate().query(
                _sql.toString(), params, new SingleColumnRowMapper<>());

        // An empty or null result means no unarchived related issue was found.
        return (results != null && results.size() > 0);
    }

    /**
 * Repository for issues linked to work items and for the actions under an issue. Every query is
 * built as a string, and only the :name placeholders are bound as parameters.
 */

  /**
   * Returns the related issues of every work item whose relation row carries this project key,
   * oldest link first. No match gives an empty list.
   */
  @Override
  public List<RelatedIssue> loadAllReferencedIssuesByProj(int projObjKey) {
    // This SELECT/FROM is the same as in loadReferencedIssues, and only the WHERE differs. Edit
    // both together so both lists carry the same RelatedIssue fields.
    StringBuilder _sql = new StringBuilder();
    _sql.append(" SELECT isu.company_key, \n");
    _sql.append("     c.language AS companyLanguage, \n");
    _sql.append("     c.timezone_id AS companyTimezoneId, \n");
    _sql.append("     isu.root_obj_key, \n");
    _sql.append("     rp.proj_name, \n");
    _sql.append("     riow.related_issue_obj_key AS issueObjKey, \n");
    _sql.append("     isu.summary, \n");
    _sql.append("     isu.solution, \n");
    _sql.append("     riow.note AS relationNote, \n");
    _sql.append("     riow.created_at, \n");
    _sql.append("     u.user_id AS ownerID, \n");
    _sql.append("     u.user_name AS ownerName, \n");
    _sql.append("     isu.process_key, \n");
    _sql.append("     isu.process_instance_key, \n");
    _sql.append("     isu.workflow_state_key, \n");
    _sql.append("     isu.workflow_state_instance_key, \n");
    _sql.append("     isu.issue_state_key, \n");
    _sql.append("     isd.state_name AS issueStateName, \n");
    _sql.append("     s.display AS workflowStateName, \n");
    _sql.append("     isu.issue_type AS issueTypeKey, \n");
    _sql.append("     it.issue_type_name AS issueType, \n");
    _sql.append("     rp.taskflow_enabled_flag AS isTaskFlowEnabledFlag \n");
    _sql.append(" FROM related_issues_of_workitem riow \n");
    _sql.append(" JOIN issue isu ON isu.issue_obj_key = riow.related_issue_obj_key \n");
    _sql.append(" JOIN company c ON c.company_key = isu.company_key \n");
    // The owner and issue type joins are inner joins. An issue with a missing owner or type is
    // left out, while a missing state, workflow state or project only nulls those columns.
    _sql.append(" JOIN tm_user u ON u.user_key = isu.owner \n");
    _sql.append(" LEFT JOIN issue_state_def isd ON ( \n");
    _sql.append("     isd.company_key = isu.company_key \n");
    _sql.append("     AND isd.state_key = isu.issue_state_key \n");
    _sql.append("     ) \n");
    _sql.append(" LEFT JOIN state_instance s ON (s.state_instance_key = isu.workflow_state_instance_key) \n"); // workflow_state_key 有可能是空的
    _sql.append(" JOIN issue_type it ON (it.issue_type_key = isu.issue_type) \n");
    _sql.append(" LEFT JOIN project rp ON rp.proj_obj_key = isu.root_obj_key \n"); // isu.root_obj_key 有可能是空的
    _sql.append(" WHERE riow.root_obj_key = :projObjKey \n");
    _sql.append(" ORDER BY riow.created_at ASC");

    SqlParameterSource params = new MapSqlParameterSource()
        .addValue("projObjKey", projObjKey);

    // The aliases above (issueObjKey, relationNote, ownerID, isTaskFlowEnabledFlag and so on) are
    // the labels the mapper receives. Renaming one changes which RelatedIssue value it fills.
    return getNamedParameterJdbcTemplate().query(_sql.toString(), params,
        BeanPropertyRowMapper.newInstance(RelatedIssue.class));
  }

  /**
   * Returns the issues linked to one work item (riow.obj_key), oldest link first. No match gives
   * an empty list.
   */
  @Override
  public List<RelatedIssue> loadReferencedIssues(int objKey) {
    StringBuilder _sql = new StringBuilder();
    _sql.append(" SELECT isu.company_key, \n");
    _sql.append("     c.language AS companyLanguage, \n");
    _sql.append("     c.timezone_id AS companyTimezoneId, \n");
    _sql.append("     isu.root_obj_key, \n");
    _sql.append("     rp.proj_name, \n");
    _sql.append("     riow.related_issue_obj_key AS issueObjKey, \n");
    _sql.append("     isu.summary, \n");
    _sql.append("     isu.solution, \n");
    _sql.append("     riow.note AS relationNote, \n");
    _sql.append("     riow.created_at, \n");
    _sql.append("     u.user_id AS ownerID, \n");
    _sql.append("     u.user_name AS ownerName, \n");
    _sql.append("     isu.process_key, \n");
    _sql.append("     isu.process_instance_key, \n");
    _sql.append("     isu.workflow_state_key, \n");
    _sql.append("     isu.workflow_state_instance_key, \n");
    _sql.append("     isu.issue_state_key, \n");
    _sql.append("     isd.state_name AS issueStateName, \n");
    _sql.append("     s.display AS workflowStateName, \n");
    _sql.append("     isu.issue_type AS issueTypeKey, \n");
    _sql.append("     it.issue_type_name AS issueType, \n");
    _sql.append("     rp.taskflow_enabled_flag AS isTaskFlowEnabledFlag \n");
    _sql.append(" FROM related_issues_of_workitem riow \n");
    _sql.append(" JOIN issue isu ON isu.issue_obj_key = riow.related_issue_obj_key \n");
    _sql.append(" JOIN company c ON c.company_key = isu.company_key \n");
    // As in loadAllReferencedIssuesByProj, a missing owner or issue type drops the issue. A
    // missing state or project only nulls those columns.
    _sql.append(" JOIN tm_user u ON u.user_key = isu.owner \n");
    _sql.append(" LEFT JOIN issue_state_def isd ON ( \n");
    _sql.append("     isd.company_key = isu.company_key \n");
    _sql.append("     AND isd.state_key = isu.issue_state_key \n");
    _sql.append("     ) \n");
    _sql.append(" LEFT JOIN state_instance s ON (s.state_instance_key = isu.workflow_state_instance_key) \n"); // workflow_state_key 有可能是空的
    _sql.append(" JOIN issue_type it ON (it.issue_type_key = isu.issue_type) \n");
    _sql.append(" LEFT JOIN project rp ON rp.proj_obj_key = isu.root_obj_key \n"); // isu.root_obj_key 有可能是空的
    _sql.append(" WHERE riow.obj_key = :objKey \n");
    _sql.append(" ORDER BY riow.created_at ASC");

    SqlParameterSource params = new MapSqlParameterSource()
        .addValue("objKey", objKey);

    return getNamedParameterJdbcTemplate().query(_sql.toString(), params,
        BeanPropertyRowMapper.newInstance(RelatedIssue.class));
  }

  /**
   * Loads full issue rows for related-issue links filtered only by extraWhere, in link creation
   * order. The same issue appears once per link row that passes the filter.
   */
  @Override
  public List<Issue> findReferencedIssues(Literal extraWhere) {
    StringBuilder _sql = new StringBuilder();
    _sql.append(" SELECT \n");
    _sql.append("     isu.company_key, \n");
    _sql.append("     c.language, \n");
    _sql.append("     c.timezone_id, \n");
    _sql.append("     isu.issue_obj_key, \n");
    _sql.append("     isu.root_obj_key, \n");
    _sql.append("     rp.proj_name, \n");
    _sql.append("     isu.parent_obj_key, \n");
    _sql.append("     isu.process_key, \n");
    _sql.append("     isu.process_instance_key, \n");
    _sql.append("     isu.workflow_state_key, \n");
    _sql.append("     isu.workflow_state_instance_key, \n");
    _sql.append("     isu.issue_state_key, \n");
    _sql.append("     isd.state_name, \n");
    _sql.append("     pro.process_id, \n");
    _sql.append("     pro.process_name, \n");
    _sql.append("     s.display, \n");
    _sql.append("     s.is_multi_decision_flag, \n");
    _sql.append("     isd.is_finish_state_flag, \n"); // 是否完成
    _sql.append("     isd.is_terminate_state_flag, \n"); // 是否中止
    _sql.append("     s.is_finished_state_flag, \n");
    _sql.append("     s.is_rejected_state_flag, \n");
    _sql.append("     td.deadline, \n");
    _sql.append("     tow.todo_owner, \n");
    _sql.append("     isu.priority, \n");
    // Several labels repeat in this list: summary three times, and user_id, user_name,
    // org_obj_key, org_name and is_archived_flag more than once. Only column position tells these
    // apart, so keep the order when adding or moving columns.
    _sql.append("     ip.summary, \n");
    _sql.append("     isu.summary, \n");
    _sql.append("     isu.owner, \n");
    _sql.append("     ou.user_id, \n");
    _sql.append("     ou.user_name, \n");
    _sql.append("     ou.org_obj_key, \n");
    _sql.append("     ouorg.org_name, \n");
    _sql.append("     isu.manager, \n");
    _sql.append("     mu.user_id AS managerID, \n");
    _sql.append("     mu.user_name AS manager_name, \n");
    _sql.append("     mu.org_obj_key, \n");
    _sql.append("     muorg.org_name, \n");
    _sql.append("     isu.created_by, \n");
    _sql.append("     cu.user_id, \n");
    _sql.append("     cu.user_name, \n");
    _sql.append("     isu.created_at, \n");
    _sql.append("     o.obj_type, \n"); // 要確認是哪一種父單據
    _sql.append("     rp.proj_owner_key, \n"); // 專案負責人
    _sql.append("     t.topic_owner_key, \n"); // 議題負責人
    _sql.append("     k.task_owner_key, \n"); // 任務負責人
    _sql.append("     isu.plan_start, \n");
    _sql.append("     isu.plan_finish, \n");
    _sql.append("     isu.actual_finish, \n");
    _sql.append("     isu.issue_type, \n");
    _sql.append("     it.issue_type_name, \n");
    _sql.append("     it.processing_mode, \n");
    _sql.append("     isu.visibility, \n");
    _sql.append("     isu.knowledge_type, \n");
    _sql.append(UDAs_SQL);
    _sql.append("     isu.description, \n");
    _sql.append("     isu.solution, \n");
    _sql.append("     isu.memo, \n");
    _sql.append("     rp.taskflow_enabled_flag, \n");
    _sql.append("     pou.org_obj_key,  \n"); // 專案負責人的組織
    _sql.append("     rp.is_archived_flag, \n");
    _sql.append("     isu.is_archived_flag, \n");
    _sql.append("     (SELECT count(*) FROM attachment a1 WHERE isu.issue_obj_key = a1.parent_obj_key AND a1.parent_type = 10) AS attachment_number, \n"); // 要確認有無附件
    _sql.append("     isu.last_modified_at, \n");
    _sql.append("     isu.originator_key, \n");
    _sql.append("     isu.originator_type, \n");
    _sql.append("     it.show_attachment_flag, \n");
    // An issue without a process instance reports 'N' rather than NULL.
    _sql.append("     COALESCE(pi.is_applied_signature_flag, 'N') AS is_applied_signature_flag, \n");
    _sql.append("     isu.error_code, \n");
    _sql.append("     isu.error_message, \n");
    _sql.append("     mi.meeting_instance_key, \n");
    _sql.append("     mi.summary, \n");
    _sql.append("     mi.start_date, \n");
    _sql.append("     mi.start_time, \n");
    _sql.append("     it.show_signature_record_flag \n"); // 是否顯示簽核記錄
    _sql.append(" FROM related_issues_of_workitem riow \n");
    _sql.append(" JOIN issue isu ON (riow.related_issue_obj_key = isu.issue_obj_key) \n");
    _sql.append(" JOIN company c ON c.company_key = isu.company_key \n");
    _sql.append(" LEFT JOIN tm_user ou ON (ou.user_key = isu.owner) \n");
    _sql.append(" LEFT JOIN tm_user mu ON (mu.user_key = isu.manager) \n");
    // The organization must match the user's company, org key and org type. A null or unmatched
    // owner or manager leaves the org columns NULL but keeps the issue.
    _sql.append(" LEFT JOIN organization ouorg ON (ouorg.company_key = isu.company_key AND \n");
    _sql.append("     ouorg.org_obj_key = ou.org_obj_key AND ouorg.type = ou.org_type \n");
    _sql.append("    ) \n");
    _sql.append(" LEFT JOIN organization muorg ON (muorg.company_key = isu.company_key AND \n");
    _sql.append("     muorg.org_obj_key = mu.org_obj_key AND muorg.type = mu.org_type \n");
    _sql.append("    ) \n");
    // The creator and issue type are inner joins, unlike owner and manager. An issue whose creator
    // or type row is missing is dropped from the result.
    _sql.append(" JOIN tm_user cu ON (cu.user_key = isu.created_by) \n");
    _sql.append(" JOIN issue_type it ON (it.issue_type_key = isu.issue_type) \n");
    _sql.append(" LEFT JOIN issue_state_def isd ON (isd.company_key = isu.company_key AND isd.state_key = isu.issue_state_key) \n");
    // Each LEFT JOIN here must yield at most one row per issue. Otherwise the same issue comes
    // back once per extra match.
    _sql.append(" LEFT JOIN to_do td ON (td.obj_key = isu.issue_obj_key AND td.process_instance_key = isu.process_instance_key) \n");
    _sql.append(" LEFT JOIN todo_owner tow ON (tow.company_key = isu.company_key AND tow.obj_type = 10 AND tow.obj_key = isu.issue_obj_key) \n");
    _sql.append(" LEFT JOIN process pro ON (pro.company_key = isu.company_key AND pro.process_key = isu.process_key) \n");
    _sql.append(" LEFT JOIN process_instance pi ON (pi.company_key = isu.company_key AND pi.process_instance_key = isu.process_instance_key) \n");
    _sql.append(" LEFT JOIN state_instance s ON (s.state_instance_key = isu.workflow_state_instance_key) \n");
    _sql.append(" LEFT JOIN issue_priority ip ON (ip.company_key = isu.company_key AND ip.priority_key = isu.priority) \n");
    _sql.append(" LEFT JOIN project rp ON rp.proj_obj_key = isu.root_obj_key \n");
    _sql.append(" LEFT JOIN tm_user pou ON pou.user_key = rp.proj_owner_key \n"); // 專案負責人的組織
    _sql.append(" LEFT JOIN topic t ON t.topic_obj_key = isu.parent_obj_key \n"); // 議題
    // The topic, task and obj_ref joins all test parent_obj_key, and obj_type shows which kind of
    // parent it is.
    _sql.append(" LEFT JOIN (select task_owner_key, task_obj_key from task) k on (k.task_obj_key = isu.parent_obj_key) \n"); // 任務
    _sql.append(" LEFT JOIN (select obj_type, obj_key from obj_ref) o on (o.obj_key = isu.parent_obj_key) \n");
    _sql.append(" LEFT JOIN meeting_instance_v2 mi ON mi.meeting_instance_key = isu.meeting_instance_key \n");
    _sql.append(" WHERE 1=1 \n");

    // The extraWhere text is spliced in raw after "WHERE 1=1". The 1=1 lets it start with AND, and
    // it must contain only predicates, since ORDER BY is appended next. The params map is empty,
    // so any :name placeholder in it has no value to bind and the query fails. A null extraWhere
    // returns every related-issue row.
    if (extraWhere != null) {
      _sql.append(" ").append(extraWhere.toString()).append(" ");
    }
    // Link creation order, oldest first. Rows with equal created_at have no defined order between
    // them.
    _sql.append(" ORDER BY riow.created_at ASC");

    SqlParameterSource params = new MapSqlParameterSource();

    return getNamedParameterJdbcTemplate().query(_sql.toString(), params, new IssueRowMapper());
  }

  /**
   * Loads one non-archived action with its issue, project, workflow and to-do data.
   */
  @Override
  public Action loadAction(int actionObjKey) {
    StringBuilder _sql = new StringBuilder();
    _sql.append(" SELECT isu.company_key, \n");
    _sql.append("     c.language, \n");
    _sql.append("     c.timezone_id, \n");
    _sql.append("     isu.root_obj_key, \n");
    _sql.append("     rp.proj_name, \n");
    _sql.append("     a.issue_obj_key, \n");
    _sql.append("     a.action_obj_key, \n");
    _sql.append("     a.summary, \n");
    _sql.append("     a.description, \n");
    _sql.append("     a.action_state_key, \n");
    _sql.append("     a.created_by, \n");
    _sql.append("     cu.user_id, \n");
    _sql.append("     cu.user_name, \n");
    _sql.append("     a.owner, \n");
    _sql.append("     ou.user_id, \n");
    _sql.append("     ou.user_name, \n");
    _sql.append("     ou.org_obj_key, \n");
    _sql.append("     ouorg.org_name, \n");
    _sql.append("     a.created_at, \n");
    _sql.append("     a.plan_start, \n");
    _sql.append("     a.plan_finish, \n");
    _sql.append("     a.actual_finish, \n");
    _sql.append("     a.memo, \n");
    _sql.append("     isu.owner, \n");
    _sql.append("     a.process_key, \n");
    _sql.append("     a.process_instance_key, \n");
    _sql.append("     a.workflow_state_key, \n");
    _sql.append("     a.workflow_state_instance_key, \n");
    _sql.append("     pro.process_id, \n");
    _sql.append("     pro.process_name, \n");
    _sql.append("     s.display, \n");
    _sql.append("     s.is_multi_decision_flag, \n");
    _sql.append("     asd.is_finish_flag, \n"); // 是否完成
    _sql.append("     asd.is_terminate_flag, \n"); // 是否中止
    _sql.append("     s.is_finished_state_flag, \n");
    _sql.append("     s.is_rejected_state_flag, \n");
    _sql.append("     td.deadline, \n");
    _sql.append("     tow.todo_owner, \n");
    _sql.append("     a.is_archived_flag, \n");
    _sql.append("     asd.state_name, \n");
    _sql.append("     it.action_processing_mode \n");
    _sql.append(" FROM action a \n");
    // 為了取得時區，必須 join company
    _sql.append(" JOIN company c ON c.company_key = a.company_key \n");
    // 為了確認建立者存不存在。
    _sql.append(" JOIN tm_user cu ON cu.user_key = a.created_by \n");
    // 為了確認被授權人存不存在。
    _sql.append(" JOIN tm_user ou ON ou.user_key = a.owner \n");
    // 為了取得被授權人的組織資訊，被授權人與組織必須是同一家公司/租戶，其相對應的組織(部門)也一定要存在。
    _sql.append(" JOIN organization ouorg ON (ouorg.company_key = ou.company_key \n");
    _sql.append("     AND ouorg.org_obj_key = ou.org_obj_key AND ouorg.type = ou.org_type \n");
    _sql.append("     ) \n");
    // Inner join: an action whose issue row is gone is not returned.
    _sql.append(" JOIN issue isu ON isu.issue_obj_key = a.issue_obj_key \n");
    _sql.append(" LEFT JOIN project rp ON rp.proj_obj_key = isu.root_obj_key \n");
    _sql.append(" LEFT JOIN to_do td ON (td.obj_key = a.action_obj_key AND td.process_instance_key = a.process_instance_key) \n");
    // Code 11 goes with action keys here, as 10 goes with issue keys in findReferencedIssues.
    _sql.append(" LEFT JOIN todo_owner tow ON (tow.company_key = a.company_key AND tow.obj_type = 11 AND tow.obj_key = a.action_obj_key) \n");
    _sql.append(" LEFT JOIN process pro ON (pro.company_key = a.company_key AND pro.process_key = a.process_key) \n");
    _sql.append(" LEFT JOIN state_instance s ON (s.state_instance_key = a.workflow_state_instance_key) \n");
    _sql.append(" LEFT JOIN action_state_def asd ON (asd.state_key = a.action_state_key) \n");
    // The action row also needs its issue's type to exist, or it is excluded.
    _sql.append(" JOIN issue_type it ON (it.issue_type_key = isu.issue_type) \n");
    _sql.append(" WHERE a.action_obj_key = :actionObjKey \n");
    // Archived actions are never loaded, even by exact key.
    _sql.append("     AND a.is_archived_flag = 'N'");

    SqlParameterSource params = new MapSqlParameterSource()
        .addValue("actionObjKey", actionObjKey);

    // queryForObject needs exactly one row. If the action is archived, its owner has no matching
    // organization, or its issue or issue type is missing, no row comes back and Spring throws
    // instead of returning null. More than one joined row also throws.
    return getNamedParameterJdbcTemplate().queryForObject(_sql.toString(), params,
        new ActionRowMapper());
  }

  /**
   * Loads the non-archived actions of one issue, with the same joins and exclusions as loadAction.
   */
  @Override
  public List<Action> loadActionsByIssue(int issueObjKey) {
    StringBuilder _sql = new StringBuilder();
    _sql.append(" SELECT isu.company_key, \n");
    _sql.append("     c.language, \n");
    _sql.append("     c.timezone_id, \n");
    _sql.append("     isu.root_obj_key, \n");
    _sql.append("     rp.proj_name, \n");
    _sql.append("     a.issue_obj_key, \n");
    _sql.append("     a.action_obj_key, \n");
    _sql.append("     a.summary, \n");
    _sql.append("     a.description, \n");
    _sql.append("     a.action_state_key, \n");
    _sql.append("     a.created_by, \n");
    _sql.append("     cu.user_id, \n");
    _sql.append("     cu.user_name, \n");
    _sql.append("     a.owner, \n");
    _sql.append("     ou.user_id, \n");
    _sql.append("     ou.user_name, \n");
    _sql.append("     ou.org_obj_key, \n");
    _sql.append("     ouorg.org_name, \n");
    _sql.append("     a.created_at, \n");
    _sql.append("     a.plan_start, \n");
    _sql.append("     a.plan_finish, \n");
    _sql.append("     a.actual_finish, \n");
    _sql.append("     a.memo, \n");
    _sql.append("     isu.owner, \n");
    _sql.append("     a.process_key, \n");
    _sql.append("     a.process_instance_key, \n");
    _sql.append("     a.workflow_state_key, \n");
    _sql.append("     a.workflow_state_instance_key, \n");
    _sql.append("     pro.process_id, \n");
    _sql.append("     pro.process_name, \n");
    _sql.append("     s.display, \n");
    _sql.append("     s.is_multi_decision_flag, \n");
    _sql.append("     asd.is_finish_flag, \n"); // 是否完成
    _sql.append("     asd.is_terminate_flag, \n"); // 是否中止
    _sql.append("     s.is_finished_state_flag, \n");
    _sql.append("     s.is_rejected_state_flag, \n");
    _sql.append("     td.deadline, \n");
    _sql.append("     tow.todo_owner, \n");
    _sql.append("     a.is_archived_flag, \n");
    _sql.append("     asd.state_name, \n");
    _sql.append("     it.action_processing_mode \n");
    _sql.append(" FROM action a \n");
    // 為了取得時區，必須 join company
    _sql.append(" JOIN company c ON c.company_key = a.company_key \n");
    // 為了確認建立者存不存在。
    _sql.append(" JOIN tm_user cu ON cu.user_key = a.created_by \n");
    // 為了確認被授權人存不存在。
    _sql.append(" JOIN tm_user ou ON ou.user_key = a.owner \n");
    // 為了取得被授權人的組織資訊，被授權人與組織必須是同一家公司/租戶，其相對應的組織(部門)也一定要存在。
    _sql.append(" JOIN organization ouorg ON (ouorg.company_key = ou.company_key AND \n");
    _sql.append("     ouorg.org_obj_key = ou.org_obj_key AND ouorg.type = ou.org_type \n");
    _sql.append("     ) \n");
    // Inner join: an action whose issue row is gone is not returned.
    _sql.append(" JOIN issue isu ON isu.issue_obj_key = a.issue_obj_key \n");
    _sql.append(" LEFT JOIN project rp ON rp.proj_obj_key = isu.root_obj_key \n");
    _sql.append(" LEFT JOIN to_do td ON (td.obj_key = a.action_obj_key AND td.process_instance_key = a.process_instance_key) \n");
    _sql.append(" LEFT JOIN todo_owner tow ON (tow.company_key = a.company_key AND tow.obj_type = 11 AND tow.obj_key = a.action_obj_key) \n");
    _sql.append(" LEFT JOIN process pro ON (pro.company_key = a.company_key AND pro.process_key = a.process_key) \n");
    _sql.append(" LEFT JOIN state_instance s ON (s.state_instance_key = a.workflow_state_instance_key) \n");
    _sql.append(" LEFT JOIN action_state_def asd ON (asd.state_key = a.action_state_key) \n");
    _sql.append(" JOIN issue_type it ON (it.issue_type_key = isu.issue_type) \n");
    _sql.append(" WHERE a.issue_obj_key = :issueObjKey \n");
    // Archived actions are left out. An issue with no live actions yields an empty list.
    _sql.append("     AND a.is_archived_flag = 'N' \n");
    // Ascending key order gives a stable list order for callers.
    _sql.append(" ORDER BY action_obj_key ASC");

    SqlParameterSource params = new MapSqlParameterSource()
        .addValue("issueObjKey", issueObjKey);

    return getNamedParameterJdbcTemplate().query(_sql.toString(), params, new ActionRowMapper());
  }

    /**
 * Loads actions, each joined with its company, creator, owner, owner's organization, issue,
 * project, process, workflow state and to-do data; archived actions are never returned.
 */
	@Override
	public Map<Integer,List<Action>> loadActionsByIssueObjKeys(Set<Integer> issueObjKeys) {
		Map<Integer,List<Action>> result = new HashMap<>();
		
		// An empty set returns an empty map without querying, since "IN ()" is not valid SQL; a
		// null set throws NullPointerException here.
		if(issueObjKeys.size() == 0) return result;
		
		// comma-separated list of the integer keys for the IN clause
		StringBuilder keys = new StringBuilder();
		// Each element is unboxed, so a null key throws; the list holds only digits, minus signs
		// and commas, e.g. {3, 7} gives "3,7" in the set's iteration order.
		for(int issueObjKey : issueObjKeys) {
			if(keys.length() > 0) keys.append(",");
			keys.append(issueObjKey);
		}
		
		StringBuilder _sql = new StringBuilder();
		
		// Both methods use this select list and ActionRowMapper, so any column change must be made
		// in both queries and kept in step with the mapper.
		_sql.append(" SELECT isu.company_key, \n");
		_sql.append("     c.language, \n");
		_sql.append("     c.timezone_id, \n");
		_sql.append("     isu.root_obj_key, \n");
		_sql.append("     rp.proj_name, \n");
		_sql.append("     a.issue_obj_key, \n");
		_sql.append("     a.action_obj_key, \n");
		_sql.append("     a.summary, \n");
		_sql.append("     a.description, \n");
		_sql.append("     a.action_state_key, \n");
		_sql.append("     a.created_by, \n");
		_sql.append("     cu.user_id, \n");
		_sql.append("     cu.user_name, \n");
		_sql.append("     a.owner, \n");
		_sql.append("     ou.user_id, \n");
		_sql.append("     ou.user_name, \n");
		_sql.append("     ou.org_obj_key, \n");
		_sql.append("     ouorg.org_name, \n");
		_sql.append("     a.created_at, \n");
		_sql.append("     a.plan_start, \n");
		_sql.append("     a.plan_finish, \n");
		_sql.append("     a.actual_finish, \n");
		_sql.append("     a.memo, \n");
		_sql.append("     isu.owner, \n");
		_sql.append("     a.process_key, \n");
		_sql.append("     a.process_instance_key, \n");
		_sql.append("     a.workflow_state_key, \n");
		_sql.append("     a.workflow_state_instance_key, \n");
		_sql.append("     pro.process_id, \n");
		_sql.append("     pro.process_name, \n");
		_sql.append("     s.display, \n");
		_sql.append("     s.is_multi_decision_flag, \n");
		_sql.append("     asd.is_finish_flag, \n");
		_sql.append("     asd.is_terminate_flag, \n");
		_sql.append("     s.is_finished_state_flag, \n");
		_sql.append("     s.is_rejected_state_flag, \n");
		_sql.append("     td.deadline, \n");
		_sql.append("     tow.todo_owner, \n");
		_sql.append("     a.is_archived_flag, \n");
		_sql.append("     asd.state_name, \n");
		_sql.append("     it.action_processing_mode \n");
		_sql.append(" FROM action a \n");
		// The inner joins drop any action whose company, creator, owner, owner's organization,
		// issue or issue type row is missing.
		_sql.append(" JOIN company c ON c.company_key = a.company_key \n");
		_sql.append(" JOIN tm_user cu ON cu.user_key = a.created_by \n");
		_sql.append(" JOIN tm_user ou ON ou.user_key = a.owner \n");
		_sql.append(" JOIN organization ouorg ON (ouorg.company_key = ou.company_key AND \n");
		_sql.append("     ouorg.org_obj_key = ou.org_obj_key AND ouorg.type = ou.org_type \n");
		_sql.append("     ) \n");
		_sql.append(" JOIN issue isu ON isu.issue_obj_key = a.issue_obj_key \n");
		_sql.append(" LEFT JOIN project rp ON rp.proj_obj_key = isu.root_obj_key \n");
		_sql.append(" LEFT JOIN to_do td ON (td.obj_key = a.action_obj_key AND td.process_instance_key = a.process_instance_key) \n");
		_sql.append(" LEFT JOIN todo_owner tow ON (tow.company_key = a.company_key AND tow.obj_type = 11 AND tow.obj_key = a.action_obj_key) \n");
		_sql.append(" LEFT JOIN process pro ON (pro.company_key = a.company_key AND pro.process_key = a.process_key) \n");
		_sql.append(" LEFT JOIN state_instance s ON (s.state_instance_key = a.workflow_state_instance_key) \n");
		_sql.append(" LEFT JOIN action_state_def asd ON (asd.state_key = a.action_state_key) \n");
		_sql.append(" JOIN issue_type it ON (it.issue_type_key = isu.issue_type) \n");
		_sql.append(" WHERE a.issue_obj_key in (" + keys + ") \n");
		_sql.append("     AND a.is_archived_flag = 'N' \n");
		// Grouping below keeps row order, so each issue's list is sorted by ascending
		// action_obj_key.
		_sql.append(" ORDER BY action_obj_key ASC");
		
		// No parameter source is passed because the keys are already written into the IN clause.
		List<Action> queryResult = this.getNamedParameterJdbcTemplate().query(_sql.toString(), new ActionRowMapper());
		
		// Issues with no unarchived actions get no map entry at all, not an empty list.
		for(Action action : queryResult) {
			if(!result.containsKey(action.getIssueObjKey())) {
				result.put(action.getIssueObjKey(), new ArrayList<>());
			}
			
			result.get(action.getIssueObjKey()).add(action);
		}
		
		return result;
	}

	@Override
	public List<Action> findActionsByCompany(int companyKey, final Literal extraWhere) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(" SELECT isu.company_key, \n");
		_sql.append("     c.language, \n");
		_sql.append("     c.timezone_id, \n");
		_sql.append("     isu.root_obj_key, \n");
		_sql.append("     rp.proj_name, \n");
		_sql.append("     a.issue_obj_key, \n");
		_sql.append("     a.action_obj_key, \n");
		_sql.append("     a.summary, \n");
		_sql.append("     a.description, \n");
		_sql.append("     a.action_state_key, \n");
		_sql.append("     a.created_by, \n");
		_sql.append("     cu.user_id, \n");
		_sql.append("     cu.user_name, \n");
		_sql.append("     a.owner, \n");
		_sql.append("     ou.user_id, \n");
		_sql.append("     ou.user_name, \n");
		_sql.append("     ou.org_obj_key, \n");
		_sql.append("     ouorg.org_name, \n");
		_sql.append("     a.created_at, \n");
		_sql.append("     a.plan_start, \n");
		_sql.append("     a.plan_finish, \n");
		_sql.append("     a.actual_finish, \n");
		_sql.append("     a.memo, \n");
		_sql.append("     isu.owner, \n");
		_sql.append("     a.process_key, \n");
		_sql.append("     a.process_instance_key, \n");
		_sql.append("     a.workflow_state_key, \n");
		_sql.append("     a.workflow_state_instance_key, \n");
		_sql.append("     pro.process_id, \n");
		_sql.append("     pro.process_name, \n");
		_sql.append("     s.display, \n");
		_sql.append("     s.is_multi_decision_flag, \n");
		_sql.append("     asd.is_finish_flag, \n");
		_sql.append("     asd.is_terminate_flag, \n");
		_sql.append("     s.is_finished_state_flag, \n");
		_sql.append("     s.is_rejected_state_flag, \n");
		_sql.append("     td.deadline, \n");
		_sql.append("     tow.todo_owner, \n");
		_sql.append("     a.is_archived_flag, \n");
		_sql.append("     asd.state_name, \n");
		_sql.append("     it.action_processing_mode \n");
		_sql.append(" FROM action a \n");
		_sql.append(" JOIN company c ON c.company_key = a.company_key \n");
		_sql.append(" JOIN tm_user cu ON cu.user_key = a.created_by \n");
		_sql.append(" JOIN tm_user ou ON ou.user_key = a.owner \n");
		_sql.append(" JOIN organization ouorg ON (ouorg.company_key = ou.company_key \n");
		_sql.append("     AND ouorg.org_obj_key = ou.org_obj_key AND ouorg.type = ou.org_type \n");
		_sql.append("     ) \n");
		_sql.append(" JOIN issue isu ON isu.issue_obj_key = a.issue_obj_key \n");
		_sql.append(" LEFT JOIN project rp ON rp.proj_obj_key = isu.root_obj_key \n");
		_sql.append(" LEFT JOIN to_do td ON (td.obj_key = a.action_obj_key AND td.process_instance_key = a.process_instance_key) \n");
		_sql.append(" LEFT JOIN todo_owner tow ON (tow.company_key = a.company_key AND tow.obj_type = 11 AND tow.obj_key = a.action_obj_key) \n");
		_sql.append(" LEFT JOIN process pro ON (pro.company_key = a.company_key AND pro.process_key = a.process_key) \n");
		_sql.append(" LEFT JOIN state_instance s ON (s.state_instance_key = a.workflow_state_instance_key) \n");
		_sql.append(" LEFT JOIN action_state_def asd ON (asd.state_key = a.action_state_key) \n");
		_sql.append(" JOIN issue_type it ON (it.issue_type_key = isu.issue_type) \n");
		_sql.append(" WHERE a.company_key = :companyKey \n");
		_sql.append("     AND a.is_archived_flag = 'N' \n");
		// Appended as written after the archived condition, so the text must begin with its own
		// connector such as AND; the result has no defined order unless it adds an ORDER BY.
		if(extraWhere != null) {
			_sql.append(" " + extraWhere.toString() + " ");
		}
		
		SqlParameterSource params = new MapSqlParameterSource().addValue("companyKey", companyKey);
		
		return this.getNamedParameterJdbcTemplate().query(_sql.toString(), params, new ActionRowMapper());
	}

    /**
 * Spring repository whose queries all go through the named-parameter template obtained from
 * DaoBase.
 */

	/**
	 * Lists the company's non-archived actions visible to the user, as the union of four branches.
	 * When extraWhere is not null, it narrows every branch.
	 */
	@Override
	public List<Action> findActionsByUser(int companyKey, int userKey, Literal extraWhere) {
		StringBuilder _sql = new StringBuilder();

		// All four branches must select the same columns in the same order, since UNION pairs
		// columns by position. user_id and user_name appear twice (creator, action owner), as does
		// owner (action, issue). A change here must be made in every branch and match what
		// ActionRowMapper reads.
		_sql.append(" SELECT isu.company_key, 									\n");
		_sql.append("     c.language, 											\n");
		_sql.append("     c.timezone_id, 										\n");
		_sql.append("     isu.root_obj_key, 									\n");
		_sql.append("     rp.proj_name, 										\n");
		_sql.append("     a.issue_obj_key, 										\n");
		_sql.append("     a.action_obj_key, 									\n");
		_sql.append("     a.summary, 											\n");
		_sql.append("     a.description, 										\n");
		_sql.append("     a.action_state_key, 									\n");
		_sql.append("     a.created_by, 										\n");
		_sql.append("     cu.user_id, 											\n");
		_sql.append("     cu.user_name, 										\n");
		_sql.append("     a.owner, 												\n");
		_sql.append("     ou.user_id, 											\n");
		_sql.append("     ou.user_name, 										\n");
		_sql.append("     ou.org_obj_key, 										\n");
		_sql.append("     ouorg.org_name, 										\n");
		_sql.append("     a.created_at, 										\n");
		_sql.append("     a.plan_start, 										\n");
		_sql.append("     a.plan_finish, 										\n");
		_sql.append("     a.actual_finish, 										\n");
		_sql.append("     a.memo, 												\n");
		_sql.append("     isu.owner, 											\n");
		_sql.append("     a.process_key, 										\n");
		_sql.append("     a.process_instance_key, 								\n");
		_sql.append("     a.workflow_state_key, 								\n");
		_sql.append("     a.workflow_state_instance_key, 						\n");
		_sql.append("     pro.process_id, 										\n");
		_sql.append("     pro.process_name, 									\n");
		_sql.append("     s.display, 											\n");
		_sql.append("     s.is_multi_decision_flag, 							\n");
		_sql.append("     asd.is_finish_flag, 									\n");
		_sql.append("     asd.is_terminate_flag, 								\n");
		_sql.append("     s.is_finished_state_flag, 							\n");
		_sql.append("     s.is_rejected_state_flag, 							\n");
		_sql.append("     td.deadline, 											\n");
		_sql.append("     tow.todo_owner, 										\n");
		_sql.append("     a.is_archived_flag, 									\n");
		_sql.append("     asd.state_name, 										\n");
		_sql.append("     it.action_processing_mode 							\n");

		_sql.append(" FROM action a 											\n");
		_sql.append(" JOIN company c ON c.company_key = a.company_key 			\n");
		_sql.append(" JOIN tm_user cu ON cu.user_key = a.created_by 			\n");
		_sql.append(" JOIN tm_user ou ON ou.user_key = a.owner 					\n");
		_sql.append(" JOIN organization ouorg ON (ouorg.company_key = ou.company_key AND \n");
		_sql.append("     ouorg.org_obj_key = ou.org_obj_key AND ouorg.type = ou.org_type \n");
		_sql.append("     ) 													\n");
		_sql.append(" JOIN issue isu ON isu.issue_obj_key = a.issue_obj_key 	\n");
		_sql.append(" LEFT JOIN project rp ON rp.proj_obj_key = isu.root_obj_key \n");
		_sql.append(" LEFT JOIN to_do td ON (td.obj_key = a.action_obj_key AND td.process_instance_key = a.process_instance_key) \n");
		_sql.append(" LEFT JOIN todo_owner tow ON (tow.company_key = a.company_key AND tow.obj_type = 11 AND tow.obj_key = a.action_obj_key) \n");
		_sql.append(" LEFT JOIN process pro ON (pro.company_key = a.company_key AND pro.process_key = a.process_key) \n");
		_sql.append(" LEFT JOIN state_instance s ON (s.state_instance_key = a.workflow_state_instance_key) \n");
		_sql.append(" LEFT JOIN action_state_def asd ON (asd.state_key = a.action_state_key) \n");
		_sql.append(" JOIN issue_type it ON (it.issue_type_key = isu.issue_type) \n");
		_sql.append(" WHERE a.company_key = :companyKey 						\n");
		// First branch: actions the user owns directly.
		_sql.append("     AND a.owner = :userKey 								\n");
		_sql.append("     AND a.is_archived_flag = 'N' 							\n");

		// 				Add extra where clause if necessary
		if (extraWhere != null) {
			// extraWhere.toString() is appended as text right after the last fixed condition. It
			// must therefore begin with its own connector such as AND, and may only use aliases
			// joined in every branch. The same fragment is added to each of the four branches.
			_sql.append(" ").append(extraWhere.toString()).append(" ");
		}

		_sql.append(" UNION 													\n");
		_sql.append(" SELECT isu.company_key, 									\n");
		_sql.append("     c.language, 											\n");
		_sql.append("     c.timezone_id, 										\n");
		_sql.append("     isu.root_obj_key, 									\n");
		_sql.append("     rp.proj_name, 										\n");
		_sql.append("     a.issue_obj_key, 										\n");
		_sql.append("     a.action_obj_key, 									\n");
		_sql.append("     a.summary, 											\n");
		_sql.append("     a.description, 										\n");
		_sql.append("     a.action_state_key, 									\n");
		_sql.append("     a.created_by, 										\n");
		_sql.append("     cu.user_id, 											\n");
		_sql.append("     cu.user_name, 										\n");
		_sql.append("     a.owner, 												\n");
		_sql.append("     ou.user_id, 											\n");
		_sql.append("     ou.user_name, 										\n");
		_sql.append("     ou.org_obj_key, 										\n");
		_sql.append("     ouorg.org_name, 										\n");
		_sql.append("     a.created_at, 										\n");
		_sql.append("     a.plan_start, 										\n");
		_sql.append("     a.plan_finish, 										\n");
		_sql.append("     a.actual_finish, 										\n");
		_sql.append("     a.memo, 												\n");
		_sql.append("     isu.owner, 											\n");
		_sql.append("     a.process_key, 										\n");
		_sql.append("     a.process_instance_key, 								\n");
		_sql.append("     a.workflow_state_key, 								\n");
		_sql.append("     a.workflow_state_instance_key, 						\n");
		_sql.append("     pro.process_id, 										\n");
		_sql.append("     pro.process_name, 									\n");
		_sql.append("     s.display, 											\n");
		_sql.append("     s.is_multi_decision_flag, 							\n");
		_sql.append("     asd.is_finish_flag, 									\n");
		_sql.append("     asd.is_terminate_flag, 								\n");
		_sql.append("     s.is_finished_state_flag, 							\n");
		_sql.append("     s.is_rejected_state_flag, 							\n");
		_sql.append("     td.deadline, 											\n");
		_sql.append("     tow.todo_owner, 										\n");
		_sql.append("     a.is_archived_flag, 									\n");
		_sql.append("     asd.state_name, 										\n");
		_sql.append("     it.action_processing_mode 							\n");

		_sql.append(" FROM action a 											\n");
		_sql.append(" JOIN company c ON c.company_key = a.company_key 			\n");
		_sql.append(" JOIN tm_user cu ON cu.user_key = a.created_by 			\n");
		_sql.append(" JOIN tm_user ou ON ou.user_key = a.owner 					\n");
		_sql.append(" JOIN organization ouorg ON (ouorg.company_key = ou.company_key  \n");
		_sql.append("     AND ouorg.org_obj_key = ou.org_obj_key AND ouorg.type = ou.org_type \n");
		_sql.append("     ) 													\n");
		_sql.append(" JOIN issue isu ON isu.issue_obj_key = a.issue_obj_key 	\n");
		_sql.append(" LEFT JOIN project rp ON rp.proj_obj_key = isu.root_obj_key \n");
		_sql.append(" LEFT JOIN to_do td ON (td.obj_key = a.action_obj_key AND td.process_instance_key = a.process_instance_key) \n");
		_sql.append(" LEFT JOIN todo_owner tow ON (tow.company_key = a.company_key AND tow.obj_type = 11 AND tow.obj_key = a.action_obj_key) \n");
		_sql.append(" LEFT JOIN process pro ON (pro.company_key = a.company_key AND pro.process_key = a.process_key) \n");
		_sql.append(" LEFT JOIN state_instance s ON (s.state_instance_key = a.workflow_state_instance_key) \n");
		_sql.append(" LEFT JOIN action_state_def asd ON (asd.state_key = a.action_state_key) \n");
		_sql.append(" JOIN issue_type it ON (it.issue_type_key = isu.issue_type) \n");
		_sql.append(" WHERE a.company_key = :companyKey 						\n");
		// Second branch: actions on issues the user owns or manages, whoever owns the action
		// itself.
		_sql.append("     AND a.issue_obj_key IN ( 								\n");
		_sql.append("          SELECT DISTINCT issue_obj_key FROM issue WHERE owner = :userKey \n");
		_sql.append("               OR manager = :userKey 						\n");
		_sql.append("     ) 													\n");
		_sql.append("     AND a.is_archived_flag = 'N' 							\n");
		//				Add extra where clause if necessary
		if (extraWhere != null) {
			_sql.append(" ").append(extraWhere.toString()).append(" ");
		}

		_sql.append(" UNION 													\n");
		_sql.append(" SELECT isu.company_key, 									\n");
		_sql.append("     c.language, 											\n");
		_sql.append("     c.timezone_id, 										\n");
		_sql.append("     isu.root_obj_key, 									\n");
		_sql.append("     rp.proj_name, 										\n");
		_sql.append("     a.issue_obj_key, 										\n");
		_sql.append("     a.action_obj_key, 									\n");
		_sql.append("     a.summary, 											\n");
		_sql.append("     a.description, 										\n");
		_sql.append("     a.action_state_key, 									\n");
		_sql.append("     a.created_by, 										\n");
		_sql.append("     cu.user_id, 											\n");
		_sql.append("     cu.user_name, 										\n");
		_sql.append("     a.owner, 												\n");
		_sql.append("     ou.user_id, 											\n");
		_sql.append("     ou.user_name, 										\n");
		_sql.append("     ou.org_obj_key, 										\n");
		_sql.append("     ouorg.org_name, 										\n");
		_sql.append("     a.created_at, 										\n");
		_sql.append("     a.plan_start, 										\n");
		_sql.append("     a.plan_finish, 										\n");
		_sql.append("     a.actual_finish, 										\n");
		_sql.append("     a.memo, 												\n");
		_sql.append("     isu.owner, 											\n");
		_sql.append("     a.process_key, 										\n");
		_sql.append("     a.process_instance_key, 								\n");
		_sql.append("     a.workflow_state_key, 								\n");
		_sql.append("     a.workflow_state_instance_key, 						\n");
		_sql.append("     pro.process_id, 										\n");
		_sql.append("     pro.process_name, 									\n");
		_sql.append("     s.display, 											\n");
		_sql.append("     s.is_multi_decision_flag, 							\n");
		_sql.append("     asd.is_finish_flag, 									\n");
		_sql.append("     asd.is_terminate_flag, 								\n");
		_sql.append("     s.is_finished_state_flag, 							\n");
		_sql.append("     s.is_rejected_state_flag, 							\n");
		_sql.append("     td.deadline, 											\n");
		_sql.append("     tow.todo_owner, 										\n");
		_sql.append("     a.is_archived_flag, 									\n");
		_sql.append("     asd.state_name, 										\n");
		_sql.append("     it.action_processing_mode 							\n");

		_sql.append(" FROM action a 											\n");
		_sql.append(" JOIN company c ON c.company_key = a.company_key 			\n");
		_sql.append(" JOIN tm_user cu ON cu.user_key = a.created_by 			\n");
		_sql.append(" JOIN tm_user ou ON ou.user_key = a.owner 					\n");
		_sql.append(" JOIN organization ouorg ON (ouorg.company_key = ou.company_key \n");
		_sql.append("     AND ouorg.org_obj_key = ou.org_obj_key AND ouorg.type = ou.org_type \n");
		_sql.append("     ) 													\n");
		_sql.append(" JOIN issue isu ON isu.issue_obj_key = a.issue_obj_key 	\n");
		_sql.append(" LEFT JOIN project rp ON rp.proj_obj_key = isu.root_obj_key \n");
		_sql.append(" LEFT JOIN to_do td ON (td.obj_key = a.action_obj_key AND td.process_instance_key = a.process_instance_key) \n");
		_sql.append(" LEFT JOIN todo_owner tow ON (tow.company_key = a.company_key AND tow.obj_type = 11 AND tow.obj_key = a.action_obj_key) \n");
		_sql.append(" LEFT JOIN process pro ON (pro.company_key = a.company_key AND pro.process_key = a.process_key) \n");
		_sql.append(" LEFT JOIN state_instance s ON (s.state_instance_key = a.workflow_state_instance_key) \n");
		_sql.append(" LEFT JOIN action_state_def asd ON (asd.state_key = a.action_state_key) \n");
		_sql.append(" JOIN issue_type it ON (it.issue_type_key = isu.issue_type) \n");
		_sql.append(" WHERE a.company_key = :companyKey 						\n");
		_sql.append("     AND a.issue_obj_key IN ( 								\n");
		// Third branch: actions on the company's issues that have root_obj_key 0 and visibility
		// 'P'.
		_sql.append("          SELECT DISTINCT issue_obj_key FROM issue WHERE company_key = :companyKey \n");
		_sql.append("               AND root_obj_key = 0 							\n");
		// This scalar subquery gates the whole branch, which contributes rows only when the user's
		// org_type is 0. If no tm_user row matches, the subquery yields NULL, the comparison is
		// not true and the branch returns nothing.
		_sql.append("               AND ((SELECT org_type FROM tm_user WHERE company_key = :companyKey AND user_key = :userKey) = 0) \n");
		_sql.append("               AND visibility = 'P' 							\n");
		_sql.append("     ) 													\n");
		_sql.append("     AND a.is_archived_flag = 'N' 							\n");
		//				Add extra where clause if necessary
		if (extraWhere != null) {
			_sql.append(" ").append(extraWhere.toString()).append(" ");
		}

		_sql.append(" UNION 													\n");
		_sql.append(" SELECT isu.company_key, 									\n");
		_sql.append("     c.language, 											\n");
		_sql.append("     c.timezone_id, 										\n");
		_sql.append("     isu.root_obj_key, 									\n");
		_sql.append("     rp.proj_name, 										\n");
		_sql.append("     a.issue_obj_key, 										\n");
		_sql.append("     a.action_obj_key, 									\n");
		_sql.append("     a.summary, 											\n");
		_sql.append("     a.description, 										\n");
		_sql.append("     a.action_state_key, 									\n");
		_sql.append("     a.created_by, 										\n");
		_sql.append("     cu.user_id, 											\n");
		_sql.append("     cu.user_name, 										\n");
		_sql.append("     a.owner, 												\n");
		_sql.append("     ou.user_id, 											\n");
		_sql.append("     ou.user_name, 										\n");
		_sql.append("     ou.org_obj_key, 										\n");
		_sql.append("     ouorg.org_name, 										\n");
		_sql.append("     a.created_at, 										\n");
		_sql.append("     a.plan_start, 										\n");
		_sql.append("     a.plan_finish, 										\n");
		_sql.append("     a.actual_finish, 										\n");
		_sql.append("     a.memo, 												\n");
		_sql.append("     isu.owner, 											\n");
		_sql.append("     a.process_key, 										\n");
		_sql.append("     a.process_instance_key, 								\n");
		_sql.append("     a.workflow_state_key, 								\n");
		_sql.append("     a.workflow_state_instance_key, 						\n");
		_sql.append("     pro.process_id, 										\n");
		_sql.append("     pro.process_name, 									\n");
		_sql.append("     s.display, 											\n");
		_sql.append("     s.is_multi_decision_flag, 							\n");
		_sql.append("     asd.is_finish_flag, 									\n");
		_sql.append("     asd.is_terminate_flag, 								\n");
		_sql.append("     s.is_finished_state_flag, 							\n");
		_sql.append("     s.is_rejected_state_flag, 							\n");
		_sql.append("     td.deadline, 											\n");
		_sql.append("     tow.todo_owner, 										\n");
		_sql.append("     a.is_archived_flag, 									\n");
		_sql.append("     asd.state_name, 										\n");
		_sql.append("     it.action_processing_mode 							\n");

		_sql.append(" FROM action a 											\n");
		_sql.append(" JOIN company c ON c.company_key = a.company_key 			\n");
		_sql.append(" JOIN tm_user cu ON cu.user_key = a.created_by 			\n");
		_sql.append(" JOIN tm_user ou ON ou.user_key = a.owner 					\n");
		_sql.append(" JOIN organization ouorg ON (ouorg.company_key = ou.company_key \n");
		_sql.append("     AND ouorg.org_obj_key = ou.org_obj_key AND ouorg.type = ou.org_type \n");
		_sql.append("     ) 													\n");
		_sql.append(" JOIN issue isu ON isu.issue_obj_key = a.issue_obj_key 	\n");
		_sql.append(" LEFT JOIN project rp ON rp.proj_obj_key = isu.root_obj_key \n");
		_sql.append(" LEFT JOIN to_do td ON (td.obj_key = a.action_obj_key AND td.process_instance_key = a.process_instance_key) \n");
		_sql.append(" LEFT JOIN todo_owner tow ON (tow.company_key = a.company_key AND tow.obj_type = 11 AND tow.obj_key = a.action_obj_key) \n");
		_sql.append(" LEFT JOIN process pro ON (pro.company_key = a.company_key AND pro.process_key = a.process_key) \n");
		_sql.append(" LEFT JOIN state_instance s ON (s.state_instance_key = a.workflow_state_instance_key) \n");
		_sql.append(" LEFT JOIN action_state_def asd ON (asd.state_key = a.action_state_key) \n");
		_sql.append(" JOIN issue_type it ON (it.issue_type_key = isu.issue_type) \n");
		_sql.append(" WHERE a.company_key = :companyKey 						\n");
		_sql.append("     AND a.issue_obj_key IN ( 								\n");
		_sql.append("          SELECT DISTINCT issue_obj_key FROM issue WHERE company_key = :companyKey \n");
		// Fourth branch: actions on issues whose root project has proj_type 'P' or is owned by the
		// user. It also covers projects listing the user as a member directly ('U'), through a
		// group the user belongs to ('G'), or through the user's org_obj_key ('O').
		_sql.append("               AND root_obj_key IN ( 						\n");
		_sql.append("                    SELECT DISTINCT proj_obj_key FROM project WHERE company_key = :companyKey \n");
		_sql.append("                         AND (proj_type = 'P' OR proj_owner_key = :userKey) \n");
		_sql.append("                    UNION 									\n");
		_sql.append("                    SELECT proj_obj_key FROM proj_member WHERE (user_key = :userKey and member_type = 'U') \n");
		_sql.append("                         OR 								\n");
		_sql.append("                              (member_type = 'G' AND user_key IN (SELECT group_key FROM group_member WHERE user_key = :userKey)) \n");
		_sql.append("                         OR 								\n");
		_sql.append("                              (member_type = 'O' AND user_key IN (SELECT org_obj_key FROM tm_user WHERE user_key = :userKey)) \n");
		_sql.append("               ) 											\n");
		_sql.append("     ) 													\n");
		_sql.append("     AND a.is_archived_flag = 'N' 							\n");

		//				Add extra where clause if necessary
		if (extraWhere != null) {
			_sql.append(" ").append(extraWhere.toString()).append(" ");
		}

		// Each named parameter is bound once and fills every occurrence of :companyKey and
		// :userKey across all four branches.
		SqlParameterSource namedParameters = new MapSqlParameterSource()
			.addValue("companyKey", companyKey)
			.addValue("userKey", userKey);
		// Returns an empty list when no branch matches.
		return getNamedParameterJdbcTemplate().query(_sql.toString(), namedParameters, new ActionRowMapper());
	}

	/**
	 * Returns the key of every non-archived action owned by ownerKey in the company. Nothing else
	 * narrows the set, and an empty list comes back when there are none.
	 */
	@Override
	public List<Integer> loadStandAloneActionsByActionOwner(int companyKey, int ownerKey) {
		StringBuilder _sql = new StringBuilder();

		_sql.append(" SELECT a.action_obj_key 									\n");
		_sql.append(" FROM action a 											\n");
		_sql.append(" WHERE a.company_key = :companyKey 						\n");
		_sql.append("     AND a.owner = :ownerKey 								\n");
		_sql.append("     AND a.is_archived_flag = 'N'");

		SqlParameterSource namedParameters = new MapSqlParameterSource()
			.addValue("companyKey", companyKey)
			.addValue("ownerKey", ownerKey);
		return getNamedParameterJdbcTemplate().queryForList(_sql.toString(), namedParameters, Integer.class);
	}

	/**
	 * Ends at the FROM clause with a trailing newline so callers can append a WHERE directly. The
	 * column names selected here are what BeanPropertyRowMapper receives to fill IssueType.
	 */
	protected String generateIssueTypeSQL() {
		return "SELECT company_key,\n" +
			"issue_type_key,\n" +
			"issue_type_name,\n" +
			"description,\n" +
			"seq_no,\n" +
			"is_archived_flag,\n" +
			"can_be_deleted_flag,\n" +
			"processing_mode,\n" +
			"action_processing_mode,\n" +
			"default_security_level,\n" +
			"related_issue_types,\n" +
			"sort_field,\n" +
			"sort_order,\n" +
			"app_field_list1,\n" +
			"app_field_list2,\n" +
			"app_field_list3,\n" +
			"issue_print_setting,\n" +
			"paper_size_setting,\n" +
			"issue_type_coding_no,\n" +
			"record_time_sheet,\n" +
			"process_substitution,\n" +
			"show_attachment_flag,\n" +
			"property,\n" +
			"feature_type,\n" +
			"show_signature_record_flag\n" +
			"FROM issue_type\n";
	}

	/**
	 * Looks up by issue_type_key alone, with no company filter. Spring's queryForObject throws
	 * EmptyResultDataAccessException when no row matches and
	 * IncorrectResultSizeDataAccessException when more than one does. requireNonNull throws if no
	 * template is available.
	 */
	@Override
	public IssueType loadIssueType(final int issueTypeKey) {
		final var sql = generateIssueTypeSQL() + "WHERE issue_type_key = :issueTypeKey";
		final var params = new MapSqlParameterSource().addValue("issueTypeKey", issueTypeKey);
		return Objects.requireNonNull(getNamedParameterJdbcTemplate()).queryForObject(
			sql,
			params,
			BeanPropertyRowMapper.newInstance(IssueType.class));
	}

	/**
	 * Uses query plus findFirst rather than queryForObject, so no match gives an empty Optional
	 * instead of an exception. If several types are flagged, there is no ORDER BY, so which one is
	 * returned is not fixed.
	 */
	@Override
	public Optional<IssueType> findProcessSubstitutionIssueType(int companyKey) {
		final var sql = generateIssueTypeSQL() + "WHERE company_key = :companyKey AND process_substitution = 'Y'\n";
		final var params = new MapSqlParameterSource().addValue("companyKey", companyKey);
		return Objects.requireNonNull(getNamedParameterJdbcTemplate()).query(
			sql,
			params,
			BeanPropertyRowMapper.newInstance(IssueType.class)).stream().findFirst();
	}

	/**
	 * The inner join keeps only issue types that have a proj_mars_enabled row. The archive flags,
	 * issue_type_seq_no and menu_group_key come from that per-project row, the rest from
	 * issue_type. Ends with a newline so a WHERE can follow.
	 */
	protected String generateProjIssueTypeSQL() {
		return "SELECT i.company_key,\n" +
			"p.proj_obj_key,\n" +
			"i.issue_type_key,\n" +
			"p.issue_type_seq_no,\n" +
			"i.issue_type_name,\n" +
			"i.description,\n" +
			"p.is_archived_flag,\n" +
			"p.is_archived_app_flag,\n" +
			"p.menu_group_key,\n" +
			"i.can_be_deleted_flag,\n" +
			"i.processing_mode,\n" +
			"i.action_processing_mode,\n" +
			"i.default_security_level,\n" +
			"i.related_issue_types,\n" +
			"i.sort_field,\n" +
			"i.sort_order,\n" +
			"i.app_field_list1,\n" +
			"i.app_field_list2,\n" +
			"i.app_field_list3,\n" +
			"i.issue_print_setting,\n" +
			"i.paper_size_setting,\n" +
			"i.issue_type_coding_no,\n" +
			"i.record_time_sheet,\n" +
			"i.process_substitution,\n" +
			"i.show_attachment_flag,\n" +
			"i.property,\n" +
			"i.feature_type,\n" +
			"i.show_signature_record_flag\n" +
			"FROM issue_type i\n" +
			"INNER JOIN proj_mars_enabled p ON p.issue_type_key = i.issue_type_key\n";
	}

	/**
	 * Exactly one matching row is expected; zero or several make queryForObject throw. The
	 * argument order (project first) differs from the order the parameters are added, which does
	 * not matter because binding is by name.
	 */
	@Override
	public ProjIssueType loadProjIssueType(int projObjKey, int issueTypeKey) {
		StringBuilder _sql = new StringBuilder();

		_sql.append(generateProjIssueTypeSQL());
		_sql.append(" WHERE i.issue_type_key = :issueTypeKey");
		_sql.append(" AND p.proj_obj_key = :projObjKey");

		SqlParameterSource namedParameters = new MapSqlParameterSource()
			.addValue("issueTypeKey", issueTypeKey)
			.addValue("projObjKey", projObjKey);
		return getNamedParameterJdbcTemplate().queryForObject(_sql.toString(),
			namedParameters, BeanPropertyRowMapper.newInstance(ProjIssueType.class));

	}

    /**
 * Spring repository for issue types, priorities, processes, state definitions, meeting lookups and
 * modification logs. Every key argument is bound as a named parameter. The only SQL text built
 * from arguments is the extraWhere fragment and the conditions the wrapper methods assemble.
 */

    /**
     * Loads tag files for one project. A file is returned only when the project link and the issue
     * type are both unarchived and quality_issue_type is 0.
     */
    @Override
    public List<IssueTypeTagFile> loadProjIssueTypeTagFiles(int companyKey, int projObjKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT p.company_key, \n");
        _sql.append("     t.tag_file_obj_key, \n");
        _sql.append("     t.app_long_data, \n");
        _sql.append("     i.issue_type_name, \n");
        _sql.append("     p.proj_obj_key, \n");
        _sql.append("     p.issue_type_key \n");       
        _sql.append("     FROM quality_issue_file t \n");
        _sql.append("     INNER JOIN proj_mars_enabled p \n");
        _sql.append("     ON p.issue_type_key = t.issue_type_key \n");
        _sql.append("     INNER JOIN issue_type i \n");
        _sql.append("     ON i.issue_type_key = t.issue_type_key \n");
        _sql.append("     AND i.is_archived_flag = 'N' \n");
        _sql.append("     WHERE p.proj_obj_key = :projObjKey \n");
        _sql.append(" AND p.is_archived_flag = 'N' \n");
        _sql.append(" AND t.quality_issue_type = 0 \n");
        _sql.append(" AND p.company_key = :companyKey \n");
        // Ordered by the project's issue type sequence, with ties broken by tag file key, so
        // repeated calls return the same order.
        _sql.append(" ORDER BY p.issue_type_seq_no ASC, t.tag_file_obj_key ASC");
        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("projObjKey", projObjKey)
                .addValue("companyKey", companyKey);
        return this.getNamedParameterJdbcTemplate()
                .query(_sql.toString(), params,
                        BeanPropertyRowMapper.newInstance(IssueTypeTagFile.class));
    }

    /**
     * Base query for company issue types. extraWhere is appended verbatim after the company
     * condition and before ORDER BY. It must be null or begin with AND to keep the WHERE clause
     * valid.
     */
    @Override
    public List<IssueType> loadAllIssueTypes(int companyKey, Literal extraWhere) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(generateIssueTypeSQL());
        _sql.append("WHERE company_key = :companyKey \n");
        // A null fragment adds no filtering, so archived types are included.
        if (extraWhere != null) {
            _sql.append(" ").append(extraWhere.toString()).append(" \n");
        }
        _sql.append(" ORDER BY seq_no ASC");
        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey);
        return this.getNamedParameterJdbcTemplate()
                .query(_sql.toString(), params,
                        BeanPropertyRowMapper.newInstance(IssueType.class));
    }

    /**
     * Fragments here qualify columns with the i and p aliases that generateProjIssueTypeSQL
     * defines.
     */
    @Override
    public List<ProjIssueType> loadAllProjIssueTypes(int companyKey, int projObjKey, Literal extraWhere) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(generateProjIssueTypeSQL());
        _sql.append(" WHERE i.company_key = :companyKey \n");
        _sql.append(" AND p.proj_obj_key = :projObjKey \n");
        if (extraWhere != null) {
            _sql.append(" ").append(extraWhere.toString()).append(" \n");
        }
        // 'N' sorts before 'Y', so unarchived project links come first, each group in project
        // sequence order.
        _sql.append(" ORDER BY p.is_archived_flag ASC, p.issue_type_seq_no ASC");
        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("projObjKey", projObjKey);
        return this.getNamedParameterJdbcTemplate()
                .query(_sql.toString(), params,
                        BeanPropertyRowMapper.newInstance(ProjIssueType.class));
    }

    /**
     * Same SQL as loadAllProjIssueTypes; only the bean type differs. A filter change in one
     * usually belongs in the other too.
     */
    @Override
    public List<IssueType> loadAllProjectIssueTypes(int companyKey, int projObjKey, Literal extraWhere) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(generateProjIssueTypeSQL());
        _sql.append(" WHERE i.company_key = :companyKey \n");
        _sql.append(" AND p.proj_obj_key = :projObjKey \n");
        if (extraWhere != null) {
            _sql.append(" ").append(extraWhere.toString()).append(" \n");
        }
        _sql.append(" ORDER BY p.is_archived_flag ASC, p.issue_type_seq_no ASC");
        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("projObjKey", projObjKey);
        return this.getNamedParameterJdbcTemplate()
                .query(_sql.toString(), params,
                        BeanPropertyRowMapper.newInstance(IssueType.class));
    }

    /**
     * Returns the number of deleted rows. With a null extraWhere, every proj_mars_enabled row for
     * the company and project is removed. A fragment must begin with AND.
     */
    @Override
    public int deleteIssueTypesByProject(int companyKey, int projObjKey, Literal extraWhere) {
        StringBuilder sql = new StringBuilder();
        sql.append(" DELETE FROM proj_mars_enabled \n");
        sql.append(" WHERE company_key = :companyKey \n");
        sql.append(" AND proj_obj_key = :projObjKey \n");
        if (extraWhere != null) {
            sql.append(" ").append(extraWhere.toString()).append(" \n");
        }
        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("projObjKey", projObjKey);
        return this.getNamedParameterJdbcTemplate().update(sql.toString(), params);
    }

    /**
     * No archived condition is passed, so archived types are included.
     */
    @Override
    public List<IssueType> loadIssueTypesContainArchived(int companyKey) {
        return loadAllIssueTypes(companyKey, new Literal(""));
    }

    @Override
    public List<IssueType> loadIssueTypes(int companyKey) {
        return loadAllIssueTypes(companyKey, new Literal(" AND is_archived_flag = 'N' "));
    }

    /**
     * An empty set returns an empty list without querying, since "IN ()" is not valid SQL. A null
     * set throws NullPointerException.
     */
    @Override
    public List<IssueType> loadIssueTypes(int companyKey, Set<Integer> issueTypeKeys) {
        if (issueTypeKeys.isEmpty()) {
            return new ArrayList<IssueType>();
        } else {
            // Keys are integers joined as text, e.g. {3, 7} gives " AND issue_type_key IN (3,7)".
            // The order inside the list follows the set and does not change the result.
            String where = " AND issue_type_key IN ("
                    + issueTypeKeys.stream().map(String::valueOf).collect(Collectors.joining(",")) + ")";
            return loadAllIssueTypes(companyKey, new Literal(where));
        }
    }

    @Override
    public List<ProjIssueType> loadProjIssueTypes(int companyKey, int projObjKey) {
        return loadAllProjIssueTypes(companyKey, projObjKey, new Literal(" AND i.is_archived_flag = 'N' "));
    }

    @Override
    public List<ProjIssueType> loadProjIssueTypesContainArchived(int companyKey, int projObjKey) {
        return loadAllProjIssueTypes(companyKey, projObjKey, new Literal(""));
    }

    /**
     * Archived types are kept. In SQL, != 'P' is not true for a NULL processing_mode, so those
     * rows are excluded as well.
     */
    @Override
    public List<ProjIssueType> loadProjIssueTypesContainArchivedWithoutProcessType(int companyKey, int projObjKey) {
        return loadAllProjIssueTypes(companyKey, projObjKey,
                new Literal(" AND i.processing_mode != 'P' "));
    }

    /**
     * Both the issue type and its project link must be unarchived.
     */
    @Override
    public List<IssueType> loadUnarchivedProjIssueTypes(int companyKey, int projObjKey) {
        return loadAllProjectIssueTypes(companyKey, projObjKey, new Literal(" AND i.is_archived_flag = 'N' " +
                "AND p.is_archived_flag = 'N' "
        ));
    }

    @Override
    public List<IssueType> loadUnarchivedProjIssueTypesWithProcessType(int companyKey, int projObjKey) {
        return loadAllProjectIssueTypes(companyKey, projObjKey, new Literal(" AND i.is_archived_flag = 'N' " +
                "AND p.is_archived_flag = 'N' " +
                "AND i.processing_mode = 'P' "));
    }

    /**
     * Rows with a NULL processing_mode fail != 'P' and are excluded along with 'P'.
     */
    @Override
    public List<IssueType> loadIssueTypesWithoutProcessType(int companyKey) {
        return loadAllIssueTypes(companyKey,
                new Literal(" AND is_archived_flag = 'N' AND processing_mode != 'P' "));
    }

    @Override
    public List<ProjIssueType> loadProjIssueTypesWithoutProcessType(int companyKey, int projObjKey) {
        return loadAllProjIssueTypes(companyKey, projObjKey, new Literal(" AND i.is_archived_flag = 'N' " + 
                "AND processing_mode != 'P' "));
    }

    @Override
    public List<IssueType> loadUnarchivedProjIssueTypesWithoutProcessType(int companyKey, int projObjKey) {
        return loadAllProjectIssueTypes(companyKey, projObjKey, new Literal(" AND i.is_archived_flag = 'N' " + 
                "AND p.is_archived_flag = 'N' " +
                "AND " + "processing_mode != 'P' "));
    }

    /**
     * Each non-null argument adds one condition. isArchived true matches 'Y' and false matches
     * 'N'.
     */
    @Override
    public List<IssueType> loadIssueTypesWithConditions(int companyKey, Boolean isArchived, String processingMode) {
        StringBuilder sb = new StringBuilder();
        if (isArchived != null) {
            sb.append("AND is_archived_flag = '").append(isArchived ? "Y" : "N").append("' ");
        }
        if (processingMode != null) {
            // the value is inlined into the SQL text, so single quotes are escaped
            sb.append("AND processing_mode = '").append(processingMode.replace("'", "''")).append("' ");
        }
        return loadAllIssueTypes(companyKey, new Literal(sb.toString()));
    }

    @Override
    public List<IssueType> loadArchivedIssueTypes(int companyKey) {
        return loadAllIssueTypes(companyKey, new Literal(" AND is_archived_flag = 'Y' "));
    }

    /**
     * queryForObject throws EmptyResultDataAccessException when the key is absent rather than
     * returning null. Unlike the list loaders, this query also selects issue_type_key.
     */
    @Override
    public IssuePriority loadIssuePriority(int issuePriorityKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT priority_key, \n");
        _sql.append("     summary, \n");
        _sql.append("     description, \n");
        _sql.append("     is_archived_flag, \n");
        _sql.append("     issue_type_key \n");
        _sql.append(" FROM issue_priority \n");
        _sql.append(" WHERE priority_key = :issuePriorityKey");
        SqlParameterSource params = new MapSqlParameterSource().addValue("issuePriorityKey", issuePriorityKey);
        return this.getNamedParameterJdbcTemplate()
                .queryForObject(_sql.toString(), params, BeanPropertyRowMapper.newInstance(IssuePriority.class));
    }

    /**
     * Returns only unarchived priorities of the given issue type, in key order. issue_type_key is
     * not selected, so that property is not filled from this query.
     */
    @Override
    public List<IssuePriority> loadIssuePriorities(int companyKey, int issueTypeKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT priority_key, \n");
        _sql.append("     summary, \n");
        _sql.append("     description, \n");
        _sql.append("     is_archived_flag \n");
        _sql.append(" FROM issue_priority \n");
        _sql.append(" WHERE company_key = :companyKey \n");
        _sql.append("     AND issue_type_key = :issueTypeKey \n");
        _sql.append("     AND is_archived_flag = 'N' \n");
        _sql.append(" ORDER BY priority_key ASC");
        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("issueTypeKey", issueTypeKey);
        return this.getNamedParameterJdbcTemplate()
                .query(_sql.toString(), params,
                        BeanPropertyRowMapper.newInstance(IssuePriority.class));
    }

    /**
     * Same as loadIssuePriorities(companyKey, issueTypeKey) but keeps archived priorities.
     */
    @Override
    public List<IssuePriority> loadIssuePrioritiesIncludeArchived(int companyKey, int issueTypeKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT priority_key, \n");
        _sql.append("     summary, \n");
        _sql.append("     description, \n");
        _sql.append("     is_archived_flag \n");
        _sql.append(" FROM issue_priority \n");
        _sql.append(" WHERE company_key = :companyKey \n");
        _sql.append("     AND issue_type_key = :issueTypeKey \n");
        _sql.append(" ORDER BY priority_key ASC");
        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("issueTypeKey", issueTypeKey);
        return this.getNamedParameterJdbcTemplate()
                .query(_sql.toString(), params,
                        BeanPropertyRowMapper.newInstance(IssuePriority.class));
    }

    /**
     * Returns only priorities stored with issue_type_key 0, archived ones included.
     */
    @Override
    public List<IssuePriority> loadIssuePriorities(int companyKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT priority_key, \n");
        _sql.append("     summary, \n");
        _sql.append("     description, \n");
        _sql.append("     is_archived_flag \n");
        _sql.append(" FROM issue_priority \n");
        _sql.append(" WHERE company_key = :companyKey \n");
        _sql.append("     AND issue_type_key = 0 \n");
        _sql.append(" ORDER BY priority_key ASC");
        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey);
        return this.getNamedParameterJdbcTemplate()
                .query(_sql.toString(), params,
                        BeanPropertyRowMapper.newInstance(IssuePriority.class));
    }

    /**
     * Returns the highest priority key for the company and issue type; e.g. keys 1, 2 and 5 give
     * 5.
     */
    @Override
    public int loadMaxPriorityKey(int companyKey, int issueTypeKey) {
        StringBuilder _sql = new StringBuilder();
        // COALESCE turns the no-row case into 0 instead of NULL.
        _sql.append(" SELECT COALESCE(MAX(priority_key), 0) \n");
        _sql.append(" FROM issue_priority \n");
        _sql.append(" WHERE company_key = :companyKey \n");
        _sql.append("     AND issue_type_key = :issueTypeKey ");
        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("issueTypeKey", issueTypeKey);
        Integer maxKey = this.getNamedParameterJdbcTemplate()
                .queryForObject(_sql.toString(), params, Integer.class);
        // Guards the unboxing should the driver still return null.
        return maxKey == null ? 0 : maxKey;
    }

    /**
     * Returns the UNION of two row sets. The first holds positive process keys joined to process
     * for the name and flags. The second holds rows with process_key -999, which are not joined
     * and get an empty name, 'C' and 'N' as constants. UNION drops duplicate rows, and there is no
     * ORDER BY, so row order is unspecified.
     */
    @Override
    public List<IssueProcess> loadIssueProcesses(int projObjKey, int issueTypeKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT i.issue_type_key, \n");
        _sql.append("     i.process_key, \n");
        _sql.append("     p.process_name, \n");
        _sql.append("     p.is_applied_for_flag, \n");
        _sql.append("     i.is_default_process_flag, \n");
        _sql.append("     i.send_email_notify_flag, \n");
        _sql.append("     p.is_applied_signature_flag \n");
        _sql.append(" FROM issue_process i, process p \n");
        _sql.append(" WHERE i.proj_obj_key = :projObjKey AND \n");
        _sql.append("     i.issue_type_key = :issueTypeKey \n");
        _sql.append("     AND i.process_key > 0 \n");
        _sql.append("     AND p.process_key = i.process_key \n");
        // Both branches must keep the same column count and order. Result column names come from
        // the first SELECT.
        _sql.append(" UNION \n");
        _sql.append(" SELECT issue_type_key, \n");
        _sql.append("     process_key, \n");
        _sql.append("     '', \n");
        _sql.append("     'C' as is_applied_for_flag, \n");
        _sql.append("     is_default_process_flag, \n");
        _sql.append("     send_email_notify_flag, \n");
        _sql.append("     'N' as is_applied_signature_flag \n");
        _sql.append(" FROM issue_process \n");
        _sql.append(" WHERE proj_obj_key = :projObjKey \n");
        _sql.append("     AND issue_type_key = :issueTypeKey \n");
        _sql.append("     AND process_key = -999");
        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("projObjKey", projObjKey)
                .addValue("issueTypeKey", issueTypeKey);
        return this.getNamedParameterJdbcTemplate().query(_sql.toString(), params,
                BeanPropertyRowMapper.newInstance(IssueProcess.class));
    }

    /**
     * Same UNION as the two-argument overload, but across every issue type of the project. Keep
     * the two in step when a branch changes.
     */
    @Override
    public List<IssueProcess> loadIssueProcesses(int projObjKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT i.issue_type_key, \n");
        _sql.append("     i.process_key, \n");
        _sql.append("     p.process_name, \n");
        _sql.append("     p.is_applied_for_flag, \n");
        _sql.append("     i.is_default_process_flag, \n");
        _sql.append("     i.send_email_notify_flag, \n");
        _sql.append("     p.is_applied_signature_flag \n");
        _sql.append(" FROM issue_process i, process p \n");
        _sql.append(" WHERE i.proj_obj_key = :projObjKey \n");
        _sql.append("     AND i.process_key > 0 \n");
        _sql.append("     AND p.process_key = i.process_key \n");
        _sql.append(" UNION \n");
        _sql.append(" SELECT issue_type_key, \n");
        _sql.append("     process_key, \n");
        _sql.append("     '', \n");
        _sql.append("     'C' as is_applied_for_flag, \n");
        _sql.append("     is_default_process_flag, \n");
        _sql.append("     send_email_notify_flag, \n");
        _sql.append("     'N' as is_applied_signature_flag \n");
        _sql.append(" FROM issue_process \n");
        _sql.append(" WHERE proj_obj_key = :projObjKey \n");
        _sql.append("     AND process_key = -999");
        SqlParameterSource params = new MapSqlParameterSource().addValue("projObjKey", projObjKey);
        return this.getNamedParameterJdbcTemplate().query(_sql.toString(), params,
                BeanPropertyRowMapper.newInstance(IssueProcess.class));
    }

    /**
     * queryForObject throws EmptyResultDataAccessException when no default is flagged. It throws
     * IncorrectResultSizeDataAccessException when more than one row is flagged 'Y'. The -999 rows
     * never appear here because only positive keys are joined.
     */
    @Override
    public IssueProcess loadDefaultIssueProcess(int projObjKey, int issueTypeKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT i.issue_type_key, \n");
        _sql.append("     i.process_key, \n");
        _sql.append("     p.process_name, \n");
        _sql.append("     p.is_applied_for_flag, \n");
        _sql.append("     i.is_default_process_flag, \n");
        _sql.append("     i.send_email_notify_flag, \n");
        _sql.append("     p.is_applied_signature_flag \n");
        _sql.append(" FROM issue_process i, process p \n");
        _sql.append(" WHERE i.proj_obj_key = :projObjKey \n");
        _sql.append("     AND i.issue_type_key = :issueTypeKey \n");
        _sql.append("     AND i.is_default_process_flag = 'Y' \n");
        _sql.append("     AND i.process_key > 0 \n");
        _sql.append("     AND p.process_key = i.process_key");
        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("projObjKey", projObjKey)
                .addValue("issueTypeKey", issueTypeKey);
        return this.getNamedParameterJdbcTemplate()
                .queryForObject(_sql.toString(), params,
                        BeanPropertyRowMapper.newInstance(IssueProcess.class));
    }

    /**
     * Returns unarchived states only, in state key order. The issue type key alone scopes the
     * query; there is no company filter.
     */
    @Override
    public List<IssueStateDef> loadIssueStateDefs(int issueTypeKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT issue_type_key, \n");
        _sql.append("     state_key, \n");
        _sql.append("     state_name, \n");
        _sql.append("     description, \n");
        _sql.append("     is_finish_state_flag, \n");
        _sql.append("     is_terminate_state_flag, \n");
        _sql.append("     is_archived_flag \n");
        _sql.append(" FROM issue_state_def \n");
        _sql.append(" WHERE issue_type_key = :issueTypeKey \n");
        _sql.append("     AND is_archived_flag = 'N' \n");
        _sql.append(" ORDER BY state_key ASC");
        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("issueTypeKey", issueTypeKey);
        return this.getNamedParameterJdbcTemplate()
                .query(_sql.toString(), params,
                        BeanPropertyRowMapper.newInstance(IssueStateDef.class));
    }

    /**
     * Looks up by state key alone and includes archived states. Throws
     * EmptyResultDataAccessException when the key is absent.
     */
    @Override
    public IssueStateDef loadIssueStateDef(int issueStateKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT issue_type_key, \n");
        _sql.append("     state_key, \n");
        _sql.append("     state_name, \n");
        _sql.append("     description, \n");
        _sql.append("     is_finish_state_flag, \n");
        _sql.append("     is_terminate_state_flag, \n");
        _sql.append("     is_archived_flag \n");
        _sql.append(" FROM issue_state_def \n");
        _sql.append(" WHERE state_key = :issueStateKey");
        SqlParameterSource params = new MapSqlParameterSource().addValue("issueStateKey", issueStateKey);
        return this.getNamedParameterJdbcTemplate()
                .queryForObject(_sql.toString(), params,
                        BeanPropertyRowMapper.newInstance(IssueStateDef.class));
    }
    @Override
    public List<MeetingClassification> loadMeetingClassifications(int companyKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT classification_key, \n");
        // The alias gives the column the exact property name classificationID for the row mapper.
        _sql.append("     classification_id AS classificationID, \n");
        _sql.append("     summary, \n");
        _sql.append("     description \n");
        _sql.append(" FROM meeting_classification \n");
        _sql.append(" WHERE company_key = :companyKey \n");
        // Sorted by classification id descending; archived status is not filtered.
        _sql.append(" ORDER BY classification_id DESC");
        SqlParameterSource params = new MapSqlParameterSource().addValue("companyKey", companyKey);
        return this.getNamedParameterJdbcTemplate().query(_sql.toString(), params,
                BeanPropertyRowMapper.newInstance(MeetingClassification.class));
    }

    /**
     * There is no ORDER BY, so row order is whatever the database returns.
     */
    @Override
    public List<MeetingRoom> loadMeetingRooms(int companyKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT meeting_room_key, \n");
        _sql.append("     summary, \n");
        _sql.append("     description \n");
        _sql.append(" FROM meeting_room \n");
        _sql.append(" WHERE company_key = :companyKey \n");
        _sql.append("     AND is_archived_flag = 'N'");
        SqlParameterSource params = new MapSqlParameterSource().addValue("companyKey", companyKey);
        return this.getNamedParameterJdbcTemplate().query(_sql.toString(), params,
                BeanPropertyRowMapper.newInstance(MeetingRoom.class));
    }

    /**
     * The comma join is an inner join, so a log whose modified_by has no tm_user row is left out.
     */
    @Override
    public List<MarsModLog> loadMarsModLogs(int marsObjKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT m.mod_log_key, \n");
        _sql.append("     m.mars_obj_key, \n");
        _sql.append("     m.modified_at, \n");
        _sql.append("     m.modified_by, \n");
        // These aliases match the bean properties for the modifier's name and id.
        _sql.append("     u.user_name AS modifiedByName, \n");
        _sql.append("     u.user_id AS modifiedById, \n");
        _sql.append("     m.reason \n");
        _sql.append(" FROM mars_mod_log m, tm_user u \n");
        _sql.append(" WHERE m.mars_obj_key = :marsObjKey AND m.modified_by = u.user_key \n");
        // Newest modification first.
        _sql.append(" ORDER BY m.modified_at DESC");
        SqlParameterSource params = new MapSqlParameterSource().addValue("marsObjKey", marsObjKey);
        return this.getNamedParameterJdbcTemplate().query(_sql.toString(), params,
                BeanPropertyRowMapper.newInstance(MarsModLog.class));
    }

    /**
 * Read-only queries that load meeting discussions with their issue, project, user, state and
 * priority details. Every load method selects the same twenty-nine columns in the same order and
 * maps rows with MeetingDiscussionRowMapper. A change to one select list must therefore be
 * repeated in all of them, and in both halves of each UNION.
 */

    /**
     * Loads the discussions that match the caller's extra WHERE text (appended after "WHERE 1=1",
     * so it starts with AND), with the same columns and joins as the other loaders.
     */
    @Override
    public List<MeetingDiscussion> findMeetingDiscussion(Literal extraWhere) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT md.meeting_obj_key, "                          + "\n");
        _sql.append("     md.meeting_instance_id, "                         + "\n");
        _sql.append("     md.mm_obj_key, "                                  + "\n");
        _sql.append("     isu.root_obj_key, "                               + "\n");
        _sql.append("     md.issue_obj_key, "                               + "\n");
        _sql.append("     md.meeting_discussion_id, "                       + "\n");
        _sql.append("     isu.summary, "                                    + "\n");
        _sql.append("     isu.issue_type, "                                 + "\n");
        _sql.append("     it.issue_type_name, "                             + "\n");
        _sql.append("     md.mode, "                                        + "\n");
        // This column is also named summary, like isu.summary above; the two differ only by their
        // position in the result.
        _sql.append("     ip.summary, "                                     + "\n"); // priority
        _sql.append("     isu.workflow_state_key, "                         + "\n");
        _sql.append("     isu.workflow_state_instance_key, "                + "\n");
        _sql.append("     isu.issue_state_key, "                            + "\n");
        _sql.append("     sd.display, "                                     + "\n"); // Workflow state name
        _sql.append("     isd.state_name, "                                 + "\n"); // Issue state name
        _sql.append("     isu.owner, "                                      + "\n");
        _sql.append("     ou.user_id, "                                     + "\n"); // Owner ID
        _sql.append("     ou.user_name, "                                   + "\n"); // Owner's user name
        _sql.append("     isu.manager, "                                    + "\n");
        _sql.append("     mu.user_id AS managerID, "                        + "\n"); // Manager ID
        _sql.append("     mu.user_name AS manager_name, "                   + "\n");
        _sql.append("     md.resolution, "                                  + "\n");
        _sql.append("     md.note, "                                        + "\n");
        _sql.append("     md.issue_mod_log_keys, "                          + "\n");
        _sql.append("     rp.proj_name, "                                   + "\n");
        _sql.append("     rp.taskflow_enabled_flag, "                       + "\n");
        _sql.append("     isu.plan_finish, "                                + "\n");
        _sql.append("     isu.solution "                                    + "\n");
        _sql.append(" FROM meeting_discussions md "                         + "\n");
        // These are inner joins. A discussion whose issue row is missing, or whose issue type has
        // no issue_type row, is dropped from the result. The LEFT JOINs below keep the row and
        // yield null for a missing project, owner, manager, state name or priority.
        _sql.append(" JOIN issue isu ON (md.issue_obj_key = isu.issue_obj_key) "+ "\n");
        _sql.append(" LEFT JOIN project rp ON rp.proj_obj_key = isu.root_obj_key "+ "\n");
        _sql.append(" LEFT JOIN tm_user ou ON (ou.user_key = isu.owner) "  + "\n"); // owner
        _sql.append(" LEFT JOIN tm_user mu ON (mu.user_key = isu.manager) "+ "\n"); // manager
        _sql.append(" JOIN issue_type it ON (it.issue_type_key = isu.issue_type) "+"\n"); // issue type
        // Issue state and priority definitions are looked up per company, so the company key is
        // part of the match. state_def is matched on its key alone.
        _sql.append(" LEFT JOIN issue_state_def isd ON (isd.company_key = isu.company_key AND isd.state_key = isu.issue_state_key) " + "\n"); // issue state name
        _sql.append(" LEFT JOIN issue_priority ip ON (ip.company_key = isu.company_key AND ip.priority_key = isu.priority) " + "\n"); // issue priority name
        _sql.append(" LEFT JOIN state_def sd ON (sd.state_key = isu.workflow_state_key) " + "\n"); // workflow state name
        _sql.append(" WHERE 1=1 "                                           + "\n");
        if (extraWhere != null) {
            _sql.append(" ").append(extraWhere.toString()).append(" \n");
        }

        return this.getNamedParameterJdbcTemplate().query(_sql.toString(), new MapSqlParameterSource(), new MeetingDiscussionRowMapper());
    }

    /**
     * Loads one discussion by its id, with the same columns and joins as the list loaders. Throws
     * EmptyResultDataAccessException when no discussion (or no issue of it) matches.
     */
    @Override
    public MeetingDiscussion loadMeetingDiscussion(int meetingDiscussionID) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT md.meeting_obj_key, "                          + "\n");
        _sql.append("     md.meeting_instance_id, "                         + "\n");
        _sql.append("     md.mm_obj_key, "                                  + "\n");
        _sql.append("     isu.root_obj_key, "                               + "\n");
        _sql.append("     md.issue_obj_key, "                               + "\n");
        _sql.append("     md.meeting_discussion_id, "                       + "\n");
        _sql.append("     isu.summary, "                                    + "\n");
        _sql.append("     isu.issue_type, "                                 + "\n");
        _sql.append("     it.issue_type_name, "                             + "\n");
        _sql.append("     md.mode, "                                        + "\n");
        // This column is also named summary, like isu.summary above; the two differ only by their
        // position in the result.
        _sql.append("     ip.summary, "                                     + "\n"); // priority
        _sql.append("     isu.workflow_state_key, "                         + "\n");
        _sql.append("     isu.workflow_state_instance_key, "                + "\n");
        _sql.append("     isu.issue_state_key, "                            + "\n");
        _sql.append("     sd.display, "                                     + "\n"); // Workflow state name
        _sql.append("     isd.state_name, "                                 + "\n"); // Issue state name
        _sql.append("     isu.owner, "                                      + "\n");
        _sql.append("     ou.user_id, "                                     + "\n"); // Owner ID
        _sql.append("     ou.user_name, "                                   + "\n"); // Owner's user name
        _sql.append("     isu.manager, "                                    + "\n");
        _sql.append("     mu.user_id AS managerID, "                        + "\n"); // Manager ID
        _sql.append("     mu.user_name AS manager_name, "                   + "\n");
        _sql.append("     md.resolution, "                                  + "\n");
        _sql.append("     md.note, "                                        + "\n");
        _sql.append("     md.issue_mod_log_keys, "                          + "\n");
        _sql.append("     rp.proj_name, "                                   + "\n");
        _sql.append("     rp.taskflow_enabled_flag, "                       + "\n");
        _sql.append("     isu.plan_finish, "                                + "\n");
        _sql.append("     isu.solution "                                    + "\n");
        _sql.append(" FROM meeting_discussions md "                         + "\n");
        // These are inner joins. A discussion whose issue row is missing, or whose issue type has
        // no issue_type row, is dropped from the result. The LEFT JOINs below keep the row and
        // yield null for a missing project, owner, manager, state name or priority.
        _sql.append(" JOIN issue isu ON (md.issue_obj_key = isu.issue_obj_key) "+ "\n");
        _sql.append(" LEFT JOIN project rp ON rp.proj_obj_key = isu.root_obj_key "+ "\n");
        _sql.append(" LEFT JOIN tm_user ou ON (ou.user_key = isu.owner) "  + "\n"); // owner
        _sql.append(" LEFT JOIN tm_user mu ON (mu.user_key = isu.manager) "+ "\n"); // manager
        _sql.append(" JOIN issue_type it ON (it.issue_type_key = isu.issue_type) "+"\n"); // issue type
        // Issue state and priority definitions are looked up per company, so the company key is
        // part of the match. state_def is matched on its key alone.
        _sql.append(" LEFT JOIN issue_state_def isd ON (isd.company_key = isu.company_key AND isd.state_key = isu.issue_state_key) " + "\n"); // issue state name
        _sql.append(" LEFT JOIN issue_priority ip ON (ip.company_key = isu.company_key AND ip.priority_key = isu.priority) " + "\n"); // issue priority name
        _sql.append(" LEFT JOIN state_def sd ON (sd.state_key = isu.workflow_state_key) " + "\n"); // workflow state name
        _sql.append(" WHERE md.meeting_discussion_id = :meetingDiscussionID");

        SqlParameterSource params = new MapSqlParameterSource()
            .addValue("meetingDiscussionID", meetingDiscussionID);

        return this.getNamedParameterJdbcTemplate().queryForObject(_sql.toString(), params, new MeetingDiscussionRowMapper());
    }

    /**
     * Loads every discussion whose issue belongs to the given company, at meeting, instance and
     * minutes level alike. When nothing matches, the result is an empty list, not null.
     */
    @Override
    public List<MeetingDiscussion> loadMeetingDiscussionsByCompany(int companyKey) {
        StringBuilder _sql = new StringBuilder();
        // Each fragment ends in a space and newline so the appended pieces never run together into
        // one token; keep that when adding columns. Column 6 must stay md.meeting_discussion_id,
        // which the positional ORDER BY at the end relies on.
        _sql.append(" SELECT md.meeting_obj_key, "                          + "\n");
        _sql.append("     md.meeting_instance_id, "                         + "\n");
        _sql.append("     md.mm_obj_key, "                                  + "\n");
        _sql.append("     isu.root_obj_key, "                               + "\n");
        _sql.append("     md.issue_obj_key, "                               + "\n");
        _sql.append("     md.meeting_discussion_id, "                       + "\n");
        _sql.append("     isu.summary, "                                    + "\n");
        _sql.append("     isu.issue_type, "                                 + "\n");
        _sql.append("     it.issue_type_name, "                             + "\n");
        _sql.append("     md.mode, "                                        + "\n");
        // This column is also named summary, like isu.summary above; the two differ only by their
        // position in the result.
        _sql.append("     ip.summary, "                                     + "\n"); // priority
        _sql.append("     isu.workflow_state_key, "                         + "\n");
        _sql.append("     isu.workflow_state_instance_key, "                + "\n");
        _sql.append("     isu.issue_state_key, "                            + "\n");
        _sql.append("     sd.display, "                                     + "\n"); // Workflow state name
        _sql.append("     isd.state_name, "                                 + "\n"); // Issue state name
        _sql.append("     isu.owner, "                                      + "\n");
        _sql.append("     ou.user_id, "                                     + "\n"); // Owner ID
        _sql.append("     ou.user_name, "                                   + "\n"); // Owner's user name
        _sql.append("     isu.manager, "                                    + "\n");
        _sql.append("     mu.user_id AS managerID, "                        + "\n"); // Manager ID
        _sql.append("     mu.user_name AS manager_name, "                   + "\n");
        _sql.append("     md.resolution, "                                  + "\n");
        _sql.append("     md.note, "                                        + "\n");
        _sql.append("     md.issue_mod_log_keys, "                          + "\n");
        _sql.append("     rp.proj_name, "                                   + "\n");
        _sql.append("     rp.taskflow_enabled_flag, "                       + "\n");
        _sql.append("     isu.plan_finish, "                                + "\n");
        _sql.append("     isu.solution "                                    + "\n");
        _sql.append(" FROM meeting_discussions md "                         + "\n");
        // These are inner joins. A discussion whose issue row is missing, or whose issue type has
        // no issue_type row, is dropped from the result. The LEFT JOINs below keep the row and
        // yield null for a missing project, owner, manager, state name or priority.
        _sql.append(" JOIN issue isu ON (md.issue_obj_key = isu.issue_obj_key) "+ "\n");
        _sql.append(" LEFT JOIN project rp ON rp.proj_obj_key = isu.root_obj_key "+ "\n");
        _sql.append(" LEFT JOIN tm_user ou ON (ou.user_key = isu.owner) "  + "\n"); // owner
        _sql.append(" LEFT JOIN tm_user mu ON (mu.user_key = isu.manager) "+ "\n"); // manager
        _sql.append(" JOIN issue_type it ON (it.issue_type_key = isu.issue_type) "+"\n"); // issue type
        // Issue state and priority definitions are looked up per company, so the company key is
        // part of the match. state_def is matched on its key alone.
        _sql.append(" LEFT JOIN issue_state_def isd ON (isd.company_key = isu.company_key AND isd.state_key = isu.issue_state_key) " + "\n"); // issue state name
        _sql.append(" LEFT JOIN issue_priority ip ON (ip.company_key = isu.company_key AND ip.priority_key = isu.priority) " + "\n"); // issue priority name
        _sql.append(" LEFT JOIN state_def sd ON (sd.state_key = isu.workflow_state_key) " + "\n"); // workflow state name
        // The company is taken from the issue table, not from the discussion row. DISTINCT does
        // not change which rows an IN list matches.
        _sql.append(" WHERE md.issue_obj_key IN ( "                         + "\n"); // filter by company
        _sql.append("          SELECT DISTINCT issue_obj_key FROM issue WHERE company_key = "+":companyKey " + "\n");
        _sql.append("     ) "                                               + "\n");
        // Position 6 is md.meeting_discussion_id. Inserting or reordering select columns before it
        // silently changes the sort.
        _sql.append(" ORDER BY 6 ASC"                                       );

        // The name given here must match the :companyKey placeholder. The value is bound as a
        // parameter, not spliced into the SQL text.
        SqlParameterSource params = new MapSqlParameterSource()
            .addValue("companyKey", companyKey);

        return this.getNamedParameterJdbcTemplate().query(_sql.toString(), params, new MeetingDiscussionRowMapper());
    }

    /**
     * Loads the discussions of one issue: those held outside any meeting instance, plus those
     * recorded in a meeting instance's formal minutes. Discussions on other minutes of the same
     * instance are left out.
     */
    @Override
    public List<MeetingDiscussion> loadMeetingDiscussionsByIssue(int issueObjKey) {

        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT md.meeting_obj_key, "                          + "\n");
        _sql.append("     md.meeting_instance_id, "                         + "\n");
        _sql.append("     md.mm_obj_key, "                                  + "\n");
        _sql.append("     isu.root_obj_key, "                               + "\n");
        _sql.append("     md.issue_obj_key, "                               + "\n");
        _sql.append("     md.meeting_discussion_id, "                       + "\n");
        _sql.append("     isu.summary, "                                    + "\n");
        _sql.append("     isu.issue_type, "                                 + "\n");
        _sql.append("     it.issue_type_name, "                             + "\n");
        _sql.append("     md.mode, "                                        + "\n");
        _sql.append("     ip.summary, "                                     + "\n"); // priority
        _sql.append("     isu.workflow_state_key, "                         + "\n");
        _sql.append("     isu.workflow_state_instance_key, "                + "\n");
        _sql.append("     isu.issue_state_key, "                            + "\n");
        _sql.append("     sd.display, "                                     + "\n"); // Workflow state name
        _sql.append("     isd.state_name, "                                 + "\n"); // Issue state name
        _sql.append("     isu.owner, "                                      + "\n");
        _sql.append("     ou.user_id, "                                     + "\n"); // Owner ID
        _sql.append("     ou.user_name, "                                   + "\n"); // Owner's user name
        _sql.append("     isu.manager, "                                    + "\n");
        _sql.append("     mu.user_id AS managerID, "                        + "\n"); // Manager ID
        _sql.append("     mu.user_name AS manager_name, "                   + "\n");
        _sql.append("     md.resolution, "                                  + "\n");
        _sql.append("     md.note, "                                        + "\n");
        _sql.append("     md.issue_mod_log_keys, "                          + "\n");
        _sql.append("     rp.proj_name, "                                   + "\n");
        _sql.append("     rp.taskflow_enabled_flag, "                       + "\n");
        _sql.append("     isu.plan_finish, "                                + "\n");
        _sql.append("     isu.solution "                                    + "\n");
        _sql.append(" FROM meeting_discussions md "                         + "\n");
        _sql.append(" JOIN issue isu ON (md.issue_obj_key = isu.issue_obj_key) "+ "\n");
        _sql.append(" LEFT JOIN project rp ON rp.proj_obj_key = isu.root_obj_key "+ "\n");
        _sql.append(" LEFT JOIN tm_user ou ON (ou.user_key = isu.owner) "  + "\n"); // owner
        _sql.append(" LEFT JOIN tm_user mu ON (mu.user_key = isu.manager) "+ "\n"); // manager
        _sql.append(" JOIN issue_type it ON (it.issue_type_key = isu.issue_type) "+"\n"); // issue type
        _sql.append(" LEFT JOIN issue_state_def isd ON (isd.company_key = isu.company_key AND isd.state_key = isu.issue_state_key) " + "\n"); // issue state name
        _sql.append(" LEFT JOIN issue_priority ip ON (ip.company_key = isu.company_key AND ip.priority_key = isu.priority) " + "\n"); // issue priority name
        _sql.append(" LEFT JOIN state_def sd ON (sd.state_key = isu.workflow_state_key) " + "\n"); // workflow state name
        // Zero in both columns marks a discussion held at meeting level, outside any instance and
        // any minutes.
        _sql.append(" WHERE md.meeting_instance_id = 0 "                    + "\n"); // not tied to a meeting instance
        _sql.append("     AND md.mm_obj_key = 0 "                           + "\n");
        _sql.append("     AND md.issue_obj_key = "+":issueObjKey "          + "\n");
        // UNION drops duplicate rows, so a discussion matching both halves appears once. Both
        // halves must keep the same number, order and types of columns.
        _sql.append(" UNION "                                               + "\n"); // plus discussions in the formal meeting minutes
        _sql.append(" SELECT md.meeting_obj_key, "                          + "\n");
        _sql.append("     md.meeting_instance_id, "                         + "\n");
        _sql.append("     md.mm_obj_key, "                                  + "\n");
        _sql.append("     isu.root_obj_key, "                               + "\n");
        _sql.append("     md.issue_obj_key, "                               + "\n");
        _sql.append("     md.meeting_discussion_id, "                       + "\n");
        _sql.append("     isu.summary, "                                    + "\n");
        _sql.append("     isu.issue_type, "                                 + "\n");
        _sql.append("     it.issue_type_name, "                             + "\n");
        _sql.append("     md.mode, "                                        + "\n");
        _sql.append("     ip.summary, "                                     + "\n"); // priority
        _sql.append("     isu.workflow_state_key, "                         + "\n");
        _sql.append("     isu.workflow_state_instance_key, "                + "\n");
        _sql.append("     isu.issue_state_key, "                            + "\n");
        _sql.append("     sd.display, "                                     + "\n"); // Workflow state name
        _sql.append("     isd.state_name, "                                 + "\n"); // Issue state name
        _sql.append("     isu.owner, "                                      + "\n");
        _sql.append("     ou.user_id, "                                     + "\n"); // Owner ID
        _sql.append("     ou.user_name, "                                   + "\n"); // Owner's user name
        _sql.append("     isu.manager, "                                    + "\n");
        _sql.append("     mu.user_id AS managerID, "                        + "\n"); // Manager ID
        _sql.append("     mu.user_name AS manager_name, "                   + "\n");
        _sql.append("     md.resolution, "                                  + "\n");
        _sql.append("     md.note, "                                        + "\n");
        _sql.append("     md.issue_mod_log_keys, "                          + "\n");
        _sql.append("     rp.proj_name, "                                   + "\n");
        _sql.append("     rp.taskflow_enabled_flag, "                       + "\n");
        _sql.append("     isu.plan_finish, "                                + "\n");
        _sql.append("     isu.solution "                                    + "\n");
        _sql.append(" FROM meeting_discussions md "                         + "\n");
        _sql.append(" JOIN issue isu ON (md.issue_obj_key = isu.issue_obj_key) "+ "\n");
        _sql.append(" LEFT JOIN project rp ON rp.proj_obj_key = isu.root_obj_key "+ "\n");
        _sql.append(" LEFT JOIN tm_user ou ON (ou.user_key = isu.owner) "  + "\n"); // owner
        _sql.append(" LEFT JOIN tm_user mu ON (mu.user_key = isu.manager) "+ "\n"); // manager
        _sql.append(" JOIN issue_type it ON (it.issue_type_key = isu.issue_type) "+"\n"); // issue type
        _sql.append(" LEFT JOIN issue_state_def isd ON (isd.company_key = isu.company_key AND isd.state_key = isu.issue_state_key) " + "\n"); // issue state name
        _sql.append(" LEFT JOIN issue_priority ip ON (ip.company_key = isu.company_key AND ip.priority_key = isu.priority) " + "\n"); // issue priority name
        _sql.append(" LEFT JOIN state_def sd ON (sd.state_key = isu.workflow_state_key) " + "\n"); // workflow state name
        // meeting_instance is added with a comma, so its join conditions live in the WHERE clause.
        // The explicit joins above bind before the comma, so their ON clauses cannot refer to m.
        _sql.append("     , meeting_instance m "                            + "\n");
        _sql.append(" WHERE md.meeting_obj_key = m.meeting_obj_key "        + "\n");
        _sql.append("     AND md.meeting_instance_id = m.meeting_instance_id " + "\n");
        // Only the minutes named as the instance's formal minutes count here. A discussion on any
        // other minutes of that instance does not match.
        _sql.append("     AND md.mm_obj_key = m.formal_mm_obj_key "         + "\n");
        _sql.append("     AND md.issue_obj_key = "+":issueObjKey "          + "\n");
        // In a UNION the ORDER BY sorts the combined result, and the position refers to
        // md.meeting_discussion_id in both halves.
        _sql.append(" ORDER BY 6 ASC"                                       );

        SqlParameterSource params = new MapSqlParameterSource()
            .addValue("issueObjKey", issueObjKey);

        return this.getNamedParameterJdbcTemplate().query(_sql.toString(), params, new MeetingDiscussionRowMapper());
    }

    /**
     * Loads only the meeting-level discussions of one meeting, those with no instance and no
     * minutes, ordered by discussion id.
     */
    @Override
    public List<MeetingDiscussion> loadMeetingDiscussionsByMeeting(int meetingObjKey) {

        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT md.meeting_obj_key, "                          + "\n");
        _sql.append("     md.meeting_instance_id, "                         + "\n");
        _sql.append("     md.mm_obj_key, "                                  + "\n");
        _sql.append("     isu.root_obj_key, "                               + "\n");
        _sql.append("     md.issue_obj_key, "                               + "\n");
        _sql.append("     md.meeting_discussion_id, "                       + "\n");
        _sql.append("     isu.summary, "                                    + "\n");
        _sql.append("     isu.issue_type, "                                 + "\n");
        _sql.append("     it.issue_type_name, "                             + "\n");
        _sql.append("     md.mode, "                                        + "\n");
        _sql.append("     ip.summary, "                                     + "\n"); // priority
        _sql.append("     isu.workflow_state_key, "                         + "\n");
        _sql.append("     isu.workflow_state_instance_key, "                + "\n");
        _sql.append("     isu.issue_state_key, "                            + "\n");
        _sql.append("     sd.display, "                                     + "\n"); // Workflow state name
        _sql.append("     isd.state_name, "                                 + "\n"); // Issue state name
        _sql.append("     isu.owner, "                                      + "\n");
        _sql.append("     ou.user_id, "                                     + "\n"); // Owner ID
        _sql.append("     ou.user_name, "                                   + "\n"); // Owner's user name
        _sql.append("     isu.manager, "                                    + "\n");
        _sql.append("     mu.user_id AS managerID, "                        + "\n"); // Manager ID
        _sql.append("     mu.user_name AS manager_name, "                   + "\n");
        _sql.append("     md.resolution, "                                  + "\n");
        _sql.append("     md.note, "                                        + "\n");
        _sql.append("     md.issue_mod_log_keys, "                          + "\n");
        _sql.append("     rp.proj_name, "                                   + "\n");
        _sql.append("     rp.taskflow_enabled_flag, "                       + "\n");
        _sql.append("     isu.plan_finish, "                                + "\n");
        _sql.append("     isu.solution "                                    + "\n");
        _sql.append(" FROM meeting_discussions md "                         + "\n");
        _sql.append(" JOIN issue isu ON (md.issue_obj_key = isu.issue_obj_key) "+ "\n");
        _sql.append(" LEFT JOIN project rp ON rp.proj_obj_key = isu.root_obj_key "+ "\n");
        _sql.append(" LEFT JOIN tm_user ou ON (ou.user_key = isu.owner) "  + "\n"); // owner
        _sql.append(" LEFT JOIN tm_user mu ON (mu.user_key = isu.manager) "+ "\n"); // manager
        _sql.append(" JOIN issue_type it ON (it.issue_type_key = isu.issue_type) "+"\n"); // issue type
        _sql.append(" LEFT JOIN issue_state_def isd ON (isd.company_key = isu.company_key AND isd.state_key = isu.issue_state_key) " + "\n"); // issue state name
        _sql.append(" LEFT JOIN issue_priority ip ON (ip.company_key = isu.company_key AND ip.priority_key = isu.priority) " + "\n"); // issue priority name
        _sql.append(" LEFT JOIN state_def sd ON (sd.state_key = isu.workflow_state_key) " + "\n"); // workflow state name
        _sql.append(" WHERE md.meeting_obj_key = "+":meetingObjKey "      + "\n");
        _sql.append("     AND md.meeting_instance_id = 0 "                  + "\n"); // not tied to a meeting instance
        _sql.append("     AND md.mm_obj_key = 0 "                           + "\n");
        // There is no UNION here, so the sort column can be named directly.
        _sql.append(" ORDER BY md.meeting_discussion_id ASC"                );

        SqlParameterSource params = new MapSqlParameterSource()
            .addValue("meetingObjKey", meetingObjKey);

        return this.getNamedParameterJdbcTemplate().query(_sql.toString(), params, new MeetingDiscussionRowMapper());
    }

    /**
     * Loads the discussions visible in one meeting instance: the meeting-level ones of the meeting
     * plus those recorded against this instance, but not those on its minutes. Both kinds come
     * back interleaved by discussion id. With meetingInstanceID 0 both halves select the same
     * rows, and UNION collapses them to the same result as loadMeetingDiscussionsByMeeting.
     */
    @Override
    public List<MeetingDiscussion> loadMeetingDiscussionsByMeetingInstance(int meetingObjKey, int meetingInstanceID) {

        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT md.meeting_obj_key, "                          + "\n");
        _sql.append("     md.meeting_instance_id, "                         + "\n");
        _sql.append("     md.mm_obj_key, "                                  + "\n");
        _sql.append("     isu.root_obj_key, "                               + "\n");
        _sql.append("     md.issue_obj_key, "                               + "\n");
        _sql.append("     md.meeting_discussion_id, "                       + "\n");
        _sql.append("     isu.summary, "                                    + "\n");
        _sql.append("     isu.issue_type, "                                 + "\n");
        _sql.append("     it.issue_type_name, "                             + "\n");
        _sql.append("     md.mode, "                                        + "\n");
        _sql.append("     ip.summary, "                                     + "\n"); // priority
        _sql.append("     isu.workflow_state_key, "                         + "\n");
        _sql.append("     isu.workflow_state_instance_key, "                + "\n");
        _sql.append("     isu.issue_state_key, "                            + "\n");
        _sql.append("     sd.display, "                                     + "\n"); // Workflow state name
        _sql.append("     isd.state_name, "                                 + "\n"); // Issue state name
        _sql.append("     isu.owner, "                                      + "\n");
        _sql.append("     ou.user_id, "                                     + "\n"); // Owner ID
        _sql.append("     ou.user_name, "                                   + "\n"); // Owner's user name
        _sql.append("     isu.manager, "                                    + "\n");
        _sql.append("     mu.user_id AS managerID, "                        + "\n"); // Manager ID
        _sql.append("     mu.user_name AS manager_name, "                   + "\n");
        _sql.append("     md.resolution, "                                  + "\n");
        _sql.append("     md.note, "                                        + "\n");
        _sql.append("     md.issue_mod_log_keys, "                          + "\n");
        _sql.append("     rp.proj_name, "                                   + "\n");
        _sql.append("     rp.taskflow_enabled_flag, "                       + "\n");
        _sql.append("     isu.plan_finish, "                                + "\n");
        _sql.append("     isu.solution "                                    + "\n");
        _sql.append(" FROM meeting_discussions md "                         + "\n");
        _sql.append(" JOIN issue isu ON (md.issue_obj_key = isu.issue_obj_key) "+ "\n");
        _sql.append(" LEFT JOIN project rp ON rp.proj_obj_key = isu.root_obj_key "+ "\n");
        _sql.append(" LEFT JOIN tm_user ou ON (ou.user_key = isu.owner) "  + "\n"); // owner
        _sql.append(" LEFT JOIN tm_user mu ON (mu.user_key = isu.manager) "+ "\n"); // manager
        _sql.append(" JOIN issue_type it ON (it.issue_type_key = isu.issue_type) "+"\n"); // issue type
        _sql.append(" LEFT JOIN issue_state_def isd ON (isd.company_key = isu.company_key AND isd.state_key = isu.issue_state_key) " + "\n"); // issue state name
        _sql.append(" LEFT JOIN issue_priority ip ON (ip.company_key = isu.company_key AND ip.priority_key = isu.priority) " + "\n"); // issue priority name
        _sql.append(" LEFT JOIN state_def sd ON (sd.state_key = isu.workflow_state_key) " + "\n"); // workflow state name
        _sql.append(" WHERE md.meeting_obj_key = "+":meetingObjKey "      + "\n");
        _sql.append("     AND md.meeting_instance_id = 0 "                  + "\n"); // not tied to a meeting instance
        _sql.append("     AND md.mm_obj_key = 0 "                           + "\n");
        _sql.append(" UNION "                                               + "\n");

        _sql.append(" SELECT md.meeting_obj_key, "                          + "\n");
        _sql.append("     md.meeting_instance_id, "                         + "\n");
        _sql.append("     md.mm_obj_key, "                                  + "\n");
        _sql.append("     isu.root_obj_key, "                               + "\n");
        _sql.append("     md.issue_obj_key, "                               + "\n");
        _sql.append("     md.meeting_discussion_id, "                       + "\n");
        _sql.append("     isu.summary, "                                    + "\n");
        _sql.append("     isu.issue_type, "                                 + "\n");
        _sql.append("     it.issue_type_name, "                             + "\n");
        _sql.append("     md.mode, "                                        + "\n");
        _sql.append("     ip.summary, "                                     + "\n"); // priority
        _sql.append("     isu.workflow_state_key, "                         + "\n");
        _sql.append("     isu.workflow_state_instance_key, "                + "\n");
        _sql.append("     isu.issue_state_key, "                            + "\n");
        _sql.append("     sd.display, "                                     + "\n"); // Workflow state name
        _sql.append("     isd.state_name, "                                 + "\n"); // Issue state name
        _sql.append("     isu.owner, "                                      + "\n");
        _sql.append("     ou.user_id, "                                     + "\n"); // Owner ID
        _sql.append("     ou.user_name, "                                   + "\n"); // Owner's user name
        _sql.append("     isu.manager, "                                    + "\n");
        _sql.append("     mu.user_id AS managerID, "                        + "\n"); // Manager ID
        _sql.append("     mu.user_name AS manager_name, "                   + "\n");
        _sql.append("     md.resolution, "                                  + "\n");
        _sql.append("     md.note, "                                        + "\n");
        _sql.append("     md.issue_mod_log_keys, "                          + "\n");
        _sql.append("     rp.proj_name, "                                   + "\n");
        _sql.append("     rp.taskflow_enabled_flag, "                       + "\n");
        _sql.append("     isu.plan_finish, "                                + "\n");
        _sql.append("     isu.solution "                                    + "\n");
        _sql.append(" FROM meeting_discussions md "                         + "\n");
        _sql.append(" JOIN issue isu ON (md.issue_obj_key = isu.issue_obj_key) "+ "\n");
        _sql.append(" LEFT JOIN project rp ON rp.proj_obj_key = isu.root_obj_key "+ "\n");
        _sql.append(" LEFT JOIN tm_user ou ON (ou.user_key = isu.owner) "  + "\n"); // owner
        _sql.append(" LEFT JOIN tm_user mu ON (mu.user_key = isu.manager) "+ "\n"); // manager
        _sql.append(" JOIN issue_type it ON (it.issue_type_key = isu.issue_type) "+"\n"); // issue type
        _sql.append(" LEFT JOIN issue_state_def isd ON (isd.company_key = isu.company_key AND isd.state_key = isu.issue_state_key) " + "\n"); // issue state name
        _sql.append(" LEFT JOIN issue_priority ip ON (ip.company_key = isu.company_key AND ip.priority_key = isu.priority) " + "\n"); // issue priority name
        _sql.append(" LEFT JOIN state_def sd ON (sd.state_key = isu.workflow_state_key) " + "\n"); // workflow state name
        _sql.append(" WHERE md.meeting_obj_key = "+":meetingObjKey "      + "\n");
        _sql.append("     AND md.meeting_instance_id = "+":meetingInstanceID "+ "\n"); // the given meeting instance
        // Discussions attached to minutes of this instance have a nonzero mm_obj_key and are left
        // out.
        _sql.append("     AND md.mm_obj_key = 0 "                           + "\n");
        _sql.append(" ORDER BY 6 ASC"                                       );

        // Both names must match their placeholders. The one meetingObjKey value fills both
        // occurrences of :meetingObjKey, one in each half of the UNION.
        SqlParameterSource params = new MapSqlParameterSource()
            .addValue("meetingObjKey", meetingObjKey)
            .addValue("meetingInstanceID", meetingInstanceID);

        return this.getNamedParameterJdbcTemplate().query(_sql.toString(), params, new MeetingDiscussionRowMapper());
    }

    /**
     * Loads the discussions recorded against one set of minutes, matched on all three keys. Zero
     * keys select the lower levels. With mmObjKey 0 it returns the instance-level discussions of
     * that instance. With meetingInstanceID 0 and mmObjKey 0 it returns the meeting-level ones.
     */
    @Override
    public List<MeetingDiscussion> loadMeetingDiscussionsByMeetingMinutes(int meetingObjKey, int meetingInstanceID, int mmObjKey ) {

        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT md.meeting_obj_key, "                          + "\n");
        _sql.append("     md.meeting_instance_id, "                         + "\n");
        _sql.append("     md.mm_obj_key, "                                  + "\n");
        _sql.append("     isu.root_obj_key, "                               + "\n");
        _sql.append("     md.issue_obj_key, "                               + "\n");
        _sql.append("     md.meeting_discussion_id, "                       + "\n");
        _sql.append("     isu.summary, "                                    + "\n");
        _sql.append("     isu.issue_type, "                                 + "\n");
        _sql.append("     it.issue_type_name, "                             + "\n");
        _sql.append("     md.mode, "                                        + "\n");
        _sql.append("     ip.summary, "                                     + "\n"); // priority
        _sql.append("     isu.workflow_state_key, "                         + "\n");
        _sql.append("     isu.workflow_state_instance_key, "                + "\n");
        _sql.append("     isu.issue_state_key, "                            + "\n");
        _sql.append("     sd.display, "                                     + "\n"); // Workflow state name
        _sql.append("     isd.state_name, "                                 + "\n"); // Issue state name
        _sql.append("     isu.owner, "                                      + "\n");
        _sql.append("     ou.user_id, "                                     + "\n"); // Owner ID
        _sql.append("     ou.user_name, "                                   + "\n"); // Owner's user name
        _sql.append("     isu.manager, "                                    + "\n");
        _sql.append("     mu.user_id AS managerID, "                        + "\n"); // Manager ID
        _sql.append("     mu.user_name AS manager_name, "                   + "\n");
        _sql.append("     md.resolution, "                                  + "\n");
        _sql.append("     md.note, "                                        + "\n");
        _sql.append("     md.issue_mod_log_keys, "                          + "\n");
        _sql.append("     rp.proj_name, "                                   + "\n");
        _sql.append("     rp.taskflow_enabled_flag, "                       + "\n");
        _sql.append("     isu.plan_finish, "                                + "\n");
        _sql.append("     isu.solution "                                    + "\n");
        _sql.append(" FROM meeting_discussions md "                         + "\n");
        _sql.append(" JOIN issue isu ON (md.issue_obj_key = isu.issue_obj_key) "+ "\n");
        _sql.append(" LEFT JOIN project rp ON rp.proj_obj_key = isu.root_obj_key "+ "\n");
        _sql.append(" LEFT JOIN tm_user ou ON (ou.user_key = isu.owner) "  + "\n"); // owner
        _sql.append(" LEFT JOIN tm_user mu ON (mu.user_key = isu.manager) "+ "\n"); // manager
        _sql.append(" JOIN issue_type it ON (it.issue_type_key = isu.issue_type) "+"\n"); // issue type
        _sql.append(" LEFT JOIN issue_state_def isd ON (isd.company_key = isu.company_key AND isd.state_key = isu.issue_state_key) " + "\n"); // issue state name
        _sql.append(" LEFT JOIN issue_priority ip ON (ip.company_key = isu.company_key AND ip.priority_key = isu.priority) " + "\n"); // issue priority name
        _sql.append(" LEFT JOIN state_def sd ON (sd.state_key = isu.workflow_state_key) " + "\n"); // workflow state name
        _sql.append(" WHERE md.meeting_obj_key = "+":meetingObjKey "      + "\n");
        _sql.append("     AND md.meeting_instance_id = "+":meetingInstanceID "+ "\n");
        _sql.append("     AND md.mm_obj_key = "+":mmObjKey "                + "\n");
        _sql.append(" ORDER BY md.meeting_discussion_id ASC"                );

        SqlParameterSource params = new MapSqlParameterSource()
            .addValue("meetingObjKey", meetingObjKey)
            .addValue("meetingInstanceID", meetingInstanceID)
            .addValue("mmObjKey", mmObjKey);

        return this.getNamedParameterJdbcTemplate().query(_sql.toString(), params, new MeetingDiscussionRowMapper());
    }

    /**
     * Builds, but does not run, a select of these columns over all rows of mars_report. It has no
     * WHERE or ORDER BY. The text ends with a newline, so a caller can append such clauses
     * directly.
     */
    public String generateMarsReportSQL() {
        String _sql =
            "SELECT company_key,\n"
        +   "user_key,\n"
        +   "report_key,\n"
        +   "issue_type,\n"
        +   "report_type,\n"
        +   "report_name,\n"
        +   "query,\n"
        +   "issue_attrs,\n"
        +   "action_attrs,\n"
        +   "format,\n"
        +   "grouping_attrs,\n"
        +   "sorting_attrs,\n"
        +   "show_on_homepage_flag,\n"
        +   "email_time,\n"
        +   "repeat_type,\n"
        +   "repeat_modifier,\n"
        +   "email_to,\n"
        +   "email_list,\n"
        +   "related_issue_type,\n"
        +   "related_issue_attrs\n"
        +   "FROM mars_report\n";

        return( _sql );
    }

    /**
 * Data access for the report, notification, setting, issue and issue priority tables, all through
 * named-parameter JDBC. Most queries are scoped by company_key.
 */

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
    public List<String> loadAllAttendantsEmailByMeeting(final int meetingObjkey, final List<Integer> instancIdList) {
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

    /**
 * Inserts and updates issue types, meetings, actions and related rows through the inherited
 * named-parameter JDBC template. Values are always bound through placeholders and never
 * concatenated into the SQL text. The newlines inside the strings do not change the statements.
 */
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

    /**
 * Spring repository that writes meeting, meeting-minutes, report and notification rows, with one
 * SQL statement per method. Values are bound by name, so the order of the addValue calls never
 * matters. Each :name in the SQL still needs a matching addValue key, or Spring rejects the call
 * before the statement runs. Every fragment starts with a space so appended pieces never run
 * together. The "\n" breaks only make the statement readable when logged.
 */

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
	 * The reminders logged for one meeting instance (the key createMeetingRemindingLog stored),
	 * oldest first, in the column order the MeetingRemindingLog constructor reads.
	 */
	@Override
	public List<MeetingRemindingLog> loadMeetingRemindingLogs(int meetingInstanceID) {
		String _sql = " SELECT meeting_instance_id, log_obj_key, sent_at, sent_to \n"
				+ " FROM meeting_reminding_log \n"
				+ " WHERE meeting_instance_id = :meetingInstanceID \n"
				+ " ORDER BY sent_at, log_obj_key";
		SqlParameterSource params = new MapSqlParameterSource().addValue("meetingInstanceID", meetingInstanceID);
		return getNamedParameterJdbcTemplate().query(_sql, params, (rs, rowNum) -> new MeetingRemindingLog(rs));
	}

	/**
	 * One UNION pair of the meeting attendant queries: the users and the external attendants
	 * listed at the given meeting instance and minutes level (0 stands for the meeting itself).
	 * Both levels are literals or parameter names, never values.
	 */
	private static String meetingAttendantsSQL(String meetingInstanceID, String mmObjKey) {
		return " SELECT ma.meeting_obj_key, ma.meeting_instance_id, ma.mm_obj_key, ma.meeting_attendant_id, ma.meeting_attendant_id, \n"
				+ "     ma.user_key, u.org_obj_key, u.org_type, o.org_name, u.user_id AS USER_ID, u.user_name, u.title, \n"
				+ "     u.user_status, u.user_type, u.user_roles, u.work_phone, u.work_phone_ext, u.home_phone, u.mobile_phone, \n"
				+ "     u.fax, u.email, u.mobile_email, u.is_archived_flag, 'N', ma.attendant_mode \n"
				+ " FROM meeting_attendants ma \n"
				+ " JOIN tm_user u ON u.user_key = ma.user_key \n"
				+ " LEFT JOIN organization o ON (o.company_key = u.company_key AND o.org_obj_key = u.org_obj_key AND o.type = u.org_type) \n"
				+ " WHERE ma.meeting_obj_key = :meetingObjKey AND ma.meeting_instance_id = " + meetingInstanceID + " AND ma.mm_obj_key = " + mmObjKey + " \n"
				+ " UNION \n"
				+ " SELECT meeting_obj_key, meeting_instance_id, mm_obj_key, meeting_attendant_id, identified_id, 0, 0, 0, company, '', \n"
				+ "     name, title, 'A', 0, '', work_phone, work_phone_ext, '', mobile_phone, '', email, '', '', 'Y', attendant_mode \n"
				+ " FROM ext_meeting_attendants \n"
				+ " WHERE meeting_obj_key = :meetingObjKey AND meeting_instance_id = " + meetingInstanceID + " AND mm_obj_key = " + mmObjKey + " \n";
	}

	/** Attendants of the meeting itself (instance and minutes level 0). */
	@Override
	public List<MeetingAttendant> loadMeetingAttendantsByMeeting(int meetingObjKey) {
		SqlParameterSource params = new MapSqlParameterSource().addValue("meetingObjKey", meetingObjKey);
		return getNamedParameterJdbcTemplate().query(meetingAttendantsSQL("0", "0") + " ORDER BY 5 ASC", params, new MeetingAttendantRowMapper());
	}

	/** Attendants of the meeting plus those added to the one instance. */
	@Override
	public List<MeetingAttendant> loadMeetingAttendantsByMeetingInstance(int meetingObjKey, int meetingInstanceID) {
		SqlParameterSource params = new MapSqlParameterSource().addValue("meetingObjKey", meetingObjKey)
				.addValue("meetingInstanceID", meetingInstanceID);
		return getNamedParameterJdbcTemplate().query(meetingAttendantsSQL("0", "0") + " UNION \n"
				+ meetingAttendantsSQL(":meetingInstanceID", "0") + " ORDER BY 5 ASC", params, new MeetingAttendantRowMapper());
	}

	/** Attendants recorded on one set of meeting minutes of an instance. */
	@Override
	public List<MeetingAttendant> loadMeetingAttendantsByMeetingMinutes(int meetingObjKey, int meetingInstanceID, int mmObjKey) {
		SqlParameterSource params = new MapSqlParameterSource().addValue("meetingObjKey", meetingObjKey)
				.addValue("meetingInstanceID", meetingInstanceID).addValue("mmObjKey", mmObjKey);
		return getNamedParameterJdbcTemplate().query(meetingAttendantsSQL(":meetingInstanceID", ":mmObjKey") + " ORDER BY 5 ASC",
				params, new MeetingAttendantRowMapper());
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

    /**
 * Update statements for meetings, meeting minutes, issues, actions and settings. Values are always
 * passed as named parameters, never concatenated into the SQL. Most methods return void, so a key
 * that matches no row passes without any error.
 */
    /**
     * Changes the agenda on the meeting row only. Its instances keep their agenda until
     * updateMeetingInstancesAgendaByMeeting copies it to them.
     */
    @Override
    public void updateMeetingAgenda(int meetingObjKey, String agenda) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE meeting SET \n");
        _sql.append("     agenda = :agenda \n");
        _sql.append(" WHERE meeting_obj_key = :meetingObjKey");

        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("meetingObjKey", meetingObjKey)
                .addValue("agenda", agenda);

        // The affected-row count is discarded, so callers cannot tell whether a row existed.
        this.getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    @Override
    public int updateMarsSetting(int companyKey,
                                  boolean notifyIssueOwner,
                                  boolean notifyIssueManager,
                                  boolean pushNotifyIssueOwner,
                                  boolean pushNotifyIssueManager) {
        // This overload only touches the company's row with issue_type_key 0; rows for other issue
        // types are left as they are. The flags are stored as "Y"/"N" strings, not booleans. The
        // method returns the number of rows changed, which is 0 when the company has no such row.
        String sql = "UPDATE mars_setting SET\n" +
                "notify_issue_owner_flag = :notifyIssueOwnerFlag,\n" +
                "notify_issue_manager_flag = :notifyIssueManagerFlag,\n" +
                "push_issue_owner_flag = :pushIssueOwnerFlag,\n" +
                "push_issue_manager_flag = :pushIssueManagerFlag\n" +
                "WHERE company_key = :companyKey AND issue_type_key = 0";

        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("notifyIssueOwnerFlag", notifyIssueOwner ? "Y" : "N")
                .addValue("notifyIssueManagerFlag", notifyIssueManager ? "Y" : "N")
                .addValue("pushIssueOwnerFlag", pushNotifyIssueOwner ? "Y" : "N")
                .addValue("pushIssueManagerFlag", pushNotifyIssueManager ? "Y" : "N");

        // Fails fast with NullPointerException if no template is available, instead of failing on
        // the update call.
        return Objects.requireNonNull(this.getNamedParameterJdbcTemplate()).update(sql, params);
    }

    @Override
    public int updateMarsSetting(int companyKey,
                                  boolean notifyIssueOwner,
                                  boolean notifyIssueManager,
                                  boolean pushNotifyIssueOwner,
                                  boolean pushNotifyIssueManager,
                                  int issueTypeKey) {
        // The issue_type_key column is assigned the same value it is matched on, so the key of the
        // matched row stays the same. Only the row for that company and issue type is changed. If
        // no such row exists, nothing is inserted and the method returns 0.
        String sql = "UPDATE mars_setting SET\n" +
                "notify_issue_owner_flag = :notifyIssueOwnerFlag,\n" +
                "notify_issue_manager_flag = :notifyIssueManagerFlag,\n" +
                "push_issue_owner_flag = :pushIssueOwnerFlag,\n" +
                "push_issue_manager_flag = :pushIssueManagerFlag,\n" +
                "issue_type_key = :issueTypeKey\n" +
                "WHERE company_key = :companyKey AND issue_type_key= :issueTypeKey";

        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("notifyIssueOwnerFlag", notifyIssueOwner ? "Y" : "N")
                .addValue("notifyIssueManagerFlag", notifyIssueManager ? "Y" : "N")
                .addValue("pushIssueOwnerFlag", pushNotifyIssueOwner ? "Y" : "N")
                .addValue("pushIssueManagerFlag", pushNotifyIssueManager ? "Y" : "N")
                .addValue("issueTypeKey", issueTypeKey);

        return Objects.requireNonNull(this.getNamedParameterJdbcTemplate()).update(sql, params);
    }

    /**
     * Every column except the two key columns is overwritten. Null strings clear otherLocation,
     * agenda or note. A row is changed only when both meetingObjKey and meetingInstanceID match.
     */
    @Override
    public void updateMeetingInstance(int meetingObjKey, int meetingInstanceID,
                                      int classificationKey, int meetingRoomKey, String otherLocation, int host,
                                      int manager, int contact, int recorder, String agenda, String note, int formalMmObjKey, int draftMmObjKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE meeting_instance SET \n");
        _sql.append("     classification_key = :classificationKey, \n");
        _sql.append("     meeting_room_key = :meetingRoomKey, \n");
        _sql.append("     other_location = :otherLocation, \n");
        _sql.append("     host = :host, \n");
        _sql.append("     manager = :manager, \n");
        _sql.append("     contact = :contact, \n");
        _sql.append("     recorder = :recorder, \n");
        _sql.append("     agenda = :agenda, \n");
        _sql.append("     note = :note, \n");
        _sql.append("     formal_mm_obj_key = :formalMmObjKey, \n");
        _sql.append("     draft_mm_obj_key = :draftMmObjKey \n");
        _sql.append(" WHERE meeting_obj_key = :meetingObjKey \n");
        _sql.append("     AND meeting_instance_id = :meetingInstanceID");

        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("meetingObjKey", meetingObjKey)
                .addValue("meetingInstanceID", meetingInstanceID)
                .addValue("classificationKey", classificationKey)
                .addValue("meetingRoomKey", meetingRoomKey)
                .addValue("otherLocation", otherLocation)
                .addValue("host", host)
                .addValue("manager", manager)
                .addValue("contact", contact)
                .addValue("recorder", recorder)
                .addValue("agenda", agenda)
                .addValue("note", note)
                .addValue("formalMmObjKey", formalMmObjKey)
                .addValue("draftMmObjKey", draftMmObjKey);

        this.getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Changes only the agenda of one instance. The meeting's own agenda is updated separately by
     * updateMeetingAgenda.
     */
    @Override
    public void updateMeetingInstanceAgenda(int meetingObjKey, int meetingInstanceID, String agenda) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE meeting_instance \n");
        _sql.append(" SET agenda = :agenda \n");
        _sql.append(" WHERE meeting_obj_key = :meetingObjKey \n");
        _sql.append("     AND meeting_instance_id = :meetingInstanceID");

        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("meetingObjKey", meetingObjKey)
                .addValue("meetingInstanceID", meetingInstanceID)
                .addValue("agenda", agenda);

        this.getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Changes only the note of one instance; the other columns are left as they are.
     */
    @Override
    public void updateMeetingInstanceNote(int meetingObjKey, int meetingInstanceID, String note) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE meeting_instance SET \n");
        _sql.append("     note = :note \n");
        _sql.append(" WHERE meeting_obj_key = :meetingObjKey \n");
        _sql.append("     AND meeting_instance_id = :meetingInstanceID");

        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("meetingObjKey", meetingObjKey)
                .addValue("meetingInstanceID", meetingInstanceID)
                .addValue("note", note);

        this.getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Copies the location and people fields from the meeting onto its instances. Only instances
     * whose event_date is strictly later than currentDate are changed; an event on currentDate
     * itself keeps its values, as do all past events.
     */
    @Override
    public void updateMeetingInstancesByMeeting(int meetingObjKey, int currentDate) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE meeting_instance \n");
        _sql.append(" SET \n");
        // Each correlated subquery reads the parent meeting row. If that row is missing, every
        // copied column is set to NULL.
        _sql.append("     meeting_room_key=(SELECT meeting_room_key FROM meeting \n");
        _sql.append("          WHERE meeting_obj_key=meeting_instance.meeting_obj_key), \n");
        _sql.append("     classification_key=(SELECT classification_key FROM meeting \n");
        _sql.append("           WHERE meeting_obj_key=meeting_instance.meeting_obj_key), \n");
        _sql.append("     other_location=(SELECT other_location FROM meeting \n");
        _sql.append("           WHERE meeting_obj_key=meeting_instance.meeting_obj_key), \n");
        _sql.append("     host=(SELECT host FROM meeting \n");
        _sql.append("           WHERE meeting_obj_key=meeting_instance.meeting_obj_key), \n");
        _sql.append("     manager=(SELECT manager FROM meeting \n");
        _sql.append("           WHERE meeting_obj_key=meeting_instance.meeting_obj_key), \n");
        _sql.append("     contact=(SELECT contact FROM meeting \n");
        _sql.append("           WHERE meeting_obj_key=meeting_instance.meeting_obj_key), \n");
        _sql.append("     recorder=(SELECT recorder FROM meeting \n");
        _sql.append("           WHERE meeting_obj_key=meeting_instance.meeting_obj_key) \n");
        _sql.append(" WHERE meeting_obj_key = :meetingObjKey \n");
        _sql.append("     AND event_obj_key IN ( \n");
        _sql.append("           SELECT event_obj_key FROM event WHERE event_date > :currentDate \n");
        _sql.append("     )");

        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("meetingObjKey", meetingObjKey)
                .addValue("currentDate", currentDate);

        this.getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Updates event rows, not meeting_instance rows. It uses the same strictly-later cutoff on
     * event_date as the instance updates, so past events keep their summary.
     */
    @Override
    public void updateEventsSummaryByMeeting(int meetingObjKey, int currentDate) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE event SET \n");
        // This subquery is keyed on the parameter, not on a column of the row being updated, so
        // every matched event gets the same summary.
        _sql.append("     event_summary=(SELECT summary FROM meeting \n");
        _sql.append("          WHERE meeting_obj_key= :meetingObjKey ) \n");
        _sql.append(" WHERE event_obj_key IN ( \n");
        _sql.append("          SELECT event_obj_key FROM meeting_instance \n");
        _sql.append("               WHERE meeting_obj_key = :meetingObjKey \n");
        _sql.append("          ) \n");
        _sql.append("     AND event_date > :currentDate");

        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("meetingObjKey", meetingObjKey)
                .addValue("currentDate", currentDate);

        this.getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Copies the meeting's four alarm settings onto its future events. The cutoff is the same as
     * in updateEventsSummaryByMeeting, and each value comes from its own subquery on the meeting
     * row.
     */
    @Override
    public void updateEventsAlarmByMeeting(int meetingObjKey, int currentDate) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE event SET \n");
        _sql.append("     event_alarm_flag=(SELECT meeting_alarm_flag FROM meeting WHERE meeting_obj_key= :meetingObjKey ), \n");
        _sql.append("     event_alarm_when=(SELECT meeting_alarm_when FROM meeting WHERE meeting_obj_key= :meetingObjKey ), \n");
        _sql.append("     event_alarm_to=(SELECT meeting_alarm_to FROM meeting WHERE meeting_obj_key= :meetingObjKey ), \n");
        _sql.append("     event_alarm_email_list=(SELECT meeting_alarm_email_list FROM meeting WHERE meeting_obj_key= :meetingObjKey ) \n");
        _sql.append(" WHERE event_obj_key IN ( \n");
        _sql.append("          SELECT event_obj_key FROM meeting_instance \n");
        _sql.append("          WHERE meeting_obj_key = :meetingObjKey \n");
        _sql.append("     ) \n");
        _sql.append("     AND event_date > :currentDate");

        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("meetingObjKey", meetingObjKey)
                .addValue("currentDate", currentDate);

        this.getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Only the note is refreshed from the meeting, and only for instances with an event strictly
     * later than currentDate.
     */
    @Override
    public void updateMeetingInstancesNoteByMeeting(int meetingObjKey, int currentDate) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE meeting_instance \n");
        _sql.append(" SET note=(SELECT note FROM meeting \n");
        _sql.append("          WHERE meeting_obj_key=meeting_instance.meeting_obj_key) \n");
        _sql.append(" WHERE meeting_obj_key = :meetingObjKey \n");
        _sql.append("     AND event_obj_key IN ( \n");
        _sql.append("          SELECT event_obj_key FROM event WHERE event_date > :currentDate \n");
        _sql.append("     )");

        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("meetingObjKey", meetingObjKey)
                .addValue("currentDate", currentDate);

        this.getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Only the agenda is refreshed from the meeting, with the same future-only cutoff as the other
     * by-meeting updates.
     */
    @Override
    public void updateMeetingInstancesAgendaByMeeting(int meetingObjKey, int currentDate) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE meeting_instance SET \n");
        _sql.append("     agenda=(SELECT agenda FROM meeting \n");
        _sql.append("          WHERE meeting_obj_key=meeting_instance.meeting_obj_key) \n");
        _sql.append(" WHERE meeting_obj_key = :meetingObjKey \n");
        _sql.append("     AND event_obj_key IN ( \n");
        _sql.append("          SELECT event_obj_key FROM event WHERE event_date > :currentDate \n");
        _sql.append("     )");

        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("meetingObjKey", meetingObjKey)
                .addValue("currentDate", currentDate);

        this.getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * A row is matched only when all three keys agree. Every listed column is overwritten, so a
     * null string clears that column. versionType is stored as given here; publishMeetingMinutes
     * is what sets 'F'.
     */
    @Override
    public void updateMeetingMinutes(int meetingObjKey, int meetingInstanceID, int mmObjKey,
                                     String meetingSummary, int meetingDate, int startTime, int duration,
                                     int meetingRoomKey, String otherLocation, int host, int recorder,
                                     int version, String versionType, String note, String discussionsRecord) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE meeting_minutes SET \n");
        _sql.append("     meeting_summary = :meetingSummary, \n");
        _sql.append("     meeting_date = :meetingDate, \n");
        _sql.append("     start_time = :startTime, \n");
        _sql.append("     duration = :duration, \n");
        _sql.append("     meeting_room_key = :meetingRoomKey, \n");
        _sql.append("     other_location = :otherLocation, \n");
        _sql.append("     host = :host, \n");
        _sql.append("     recorder = :recorder, \n");
        _sql.append("     version = :version, \n");
        _sql.append("     version_type = :versionType, \n");
        _sql.append("     note = :note, \n");
        _sql.append("     discussions_record = :discussionsRecord \n");
        _sql.append(" WHERE meeting_obj_key = :meetingObjKey \n");
        _sql.append("     AND meeting_instance_id = :meetingInstanceID \n");
        _sql.append("     AND mm_obj_key = :mmObjKey");

        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("meetingObjKey", meetingObjKey)
                .addValue("meetingInstanceID", meetingInstanceID)
                .addValue("mmObjKey", mmObjKey)
                .addValue("meetingSummary", meetingSummary)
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
                .addValue("discussionsRecord", discussionsRecord);

        this.getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Marks a minutes row as version type 'F' and stamps published_at from the database clock.
     * Calling it again overwrites the earlier timestamp.
     */
    @Override
    public void publishMeetingMinutes(int mmObjKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE meeting_minutes SET \n");
        _sql.append("     version_type = 'F', \n");
        _sql.append("     published_at = now() \n");
        _sql.append(" WHERE mm_obj_key = :mmObjKey");

        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("mmObjKey", mmObjKey);

        this.getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Overwrites every listed issue column with the arguments given. A null Timestamp or string
     * clears the stored value; only memo is appended.
     */
    @Override
    public void updateIssue(int issueObjKey, int priority, String summary,
                            int ownerKey, int managerKey,
                            Timestamp planStart, Timestamp planFinish, Timestamp actualFinish,
                            int type, String visibility, String knowledgeType, int processKey,
                            int issueStateKey, String[] udaValues,
                            String description, String solution, String memo) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE issue SET \n");
        _sql.append("     priority = :priority, \n");
        _sql.append("     summary = :summary, \n");
        _sql.append("     owner = :ownerKey, \n");
        _sql.append("     manager = :managerKey, \n");
        _sql.append("     plan_start = :planStart, \n");
        _sql.append("     plan_finish = :planFinish, \n");
        _sql.append("     actual_finish = :actualFinish, \n");
        _sql.append("     issue_type = :type, \n");
        _sql.append("     visibility = :visibility, \n");
        _sql.append("     knowledge_type = :knowledgeType, \n");
        _sql.append("     process_key = :processKey, \n");
        _sql.append("     issue_state_key = :issueStateKey, \n");
        // Each of the 200 uda columns gets its own placeholder, uda0 to uda199. The trailing comma
        // after each one is needed because description follows. The count here must match the loop
        // that binds the values below.
        for (int i = 0; i < 200; i++) {
            _sql.append("     uda").append(i).append("= :uda").append(i).append(", \n");
        }
        _sql.append("     description = :description, \n");
        _sql.append("     solution = :solution, \n");
        // The memo is appended to the stored text rather than replaced, so each call adds to the
        // existing memo.
        _sql.append("     memo = memo || :memo \n");
        _sql.append(" WHERE issue_obj_key = :issueObjKey");

        MapSqlParameterSource params = new MapSqlParameterSource()
                .addValue("issueObjKey", issueObjKey)
                .addValue("priority", priority)
                .addValue("summary", summary)
                .addValue("ownerKey", ownerKey)
                .addValue("managerKey", managerKey)
                .addValue("planStart", planStart)
                .addValue("planFinish", planFinish)
                .addValue("actualFinish", actualFinish)
                .addValue("type", type)
                .addValue("visibility", visibility)
                .addValue("knowledgeType", knowledgeType)
                .addValue("processKey", processKey)
                .addValue("issueStateKey", issueStateKey)
                .addValue("description", description)
                .addValue("solution", solution)
                .addValue("memo", memo);

        // udaValues must hold at least 200 entries. A shorter array throws
        // ArrayIndexOutOfBoundsException and a null array throws NullPointerException, both before
        // any SQL runs. Entries past index 199 are ignored, and a null entry is bound as SQL NULL
        // for that column.
        for (int i = 0; i < 200; i++) {
            params.addValue("uda" + i, udaValues[i]);
        }

        this.getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * stateKey is written to workflow_state_key, not to issue_state_key, so the issue's own state
     * is left unchanged.
     */
    @Override
    public void adoptIssueProcess(int issueObjKey, int processKey, int stateKey,
                                  int processInstanceKey, int stateInstanceKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE issue SET \n");
        _sql.append("     process_key = :processKey, \n");
        _sql.append("     process_instance_key = :processInstanceKey, \n");
        _sql.append("     workflow_state_key = :stateKey, \n");
        _sql.append("     workflow_state_instance_key = :stateInstanceKey \n");
        _sql.append(" WHERE issue_obj_key = :issueObjKey");

        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("issueObjKey", issueObjKey)
                .addValue("processKey", processKey)
                .addValue("stateKey", stateKey)
                .addValue("processInstanceKey", processInstanceKey)
                .addValue("stateInstanceKey", stateInstanceKey);

        this.getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * This works like adoptIssueProcess but on the action table; action_state_key is left
     * unchanged.
     */
    @Override
    public void adoptActionProcess(int actionObjKey, int processKey, int stateKey,
                                   int processInstanceKey, int stateInstanceKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE action SET \n");
        _sql.append("     process_key = :processKey, \n");
        _sql.append("     process_instance_key = :processInstanceKey, \n");
        _sql.append("     workflow_state_key = :stateKey, \n");
        _sql.append("     workflow_state_instance_key = :stateInstanceKey \n");
        _sql.append(" WHERE action_obj_key = :actionObjKey");

        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("actionObjKey", actionObjKey)
                .addValue("processKey", processKey)
                .addValue("stateKey", stateKey)
                .addValue("processInstanceKey", processInstanceKey)
                .addValue("stateInstanceKey", stateInstanceKey);

        this.getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Every listed column is overwritten, the memo is appended, and a null Timestamp clears the
     * stored date.
     */
    @Override
    public void updateAction(int actionObjKey, String summary, String description,
                             int actionStateKey, int owner, Timestamp planStart, Timestamp planFinish,
                             Timestamp actualFinish, String memo, String isArchivedFlag) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE action SET \n");
        _sql.append("     summary = :summary, \n");
        _sql.append("     description = :description, \n");
        _sql.append("     action_state_key = :actionStateKey, \n");
        _sql.append("     owner = :owner, \n");
        _sql.append("     plan_start = :planStart, \n");
        _sql.append("     plan_finish = :planFinish, \n");
        _sql.append("     actual_finish = :actualFinish, \n");
        _sql.append("     memo = memo || :memo, \n");
        _sql.append("     is_archived_flag = :isArchivedFlag \n");
        _sql.append(" WHERE action_obj_key = :actionObjKey");

        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("actionObjKey", actionObjKey)
                .addValue("summary", summary)
                .addValue("description", description)
                .addValue("actionStateKey", actionStateKey)
                .addValue("owner", owner)
                .addValue("planStart", planStart)
                .addValue("planFinish", planFinish)
                .addValue("actualFinish", actualFinish)
                .addValue("memo", memo)
                .addValue("isArchivedFlag", isArchivedFlag);

        this.getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Advances the workflow state instance and the issue state together in one statement.
     */
    @Override
    public void reportIssueProgress(int issueObjKey, int workflowStateInstanceKey,
                                    int issueStateKey, String message) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE issue SET \n");
        _sql.append("     workflow_state_instance_key = :workflowStateInstanceKey, \n");
        _sql.append("     issue_state_key = :issueStateKey, \n");
        // The progress message is appended to the stored memo, in the same way updateIssue and
        // updateAction append theirs.
        _sql.append("     memo = memo || :message \n");
        _sql.append(" WHERE issue_obj_key = :issueObjKey");

        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("issueObjKey", issueObjKey)
                .addValue("workflowStateInstanceKey", workflowStateInstanceKey)
                .addValue("issueStateKey", issueStateKey)
                .addValue("message", message);

        this.getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Only summary and description change; the classification key itself is never changed.
     */
    @Override
    public void updateMeetingClassification(int classificationKey, String summary, String description) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE meeting_classification SET \n");
        _sql.append("     summary = :summary, \n");
        _sql.append("     description = :description \n");
        _sql.append(" WHERE classification_key = :classificationKey");

        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("classificationKey", classificationKey)
                .addValue("summary", summary)
                .addValue("description", description);

        this.getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * The archived flag is stored as the string passed in; no value is checked here.
     */
    @Override
    public void updateMeetingRoom(int meetingRoomKey, String summary, String description, String isArchivedFlag) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE meeting_room SET \n");
        _sql.append("     summary = :summary, \n");
        _sql.append("     description = :description, \n");
        _sql.append("     is_archived_flag = :isArchivedFlag \n");
        _sql.append(" WHERE meeting_room_key = :meetingRoomKey");

        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("meetingRoomKey", meetingRoomKey)
                .addValue("summary", summary)
                .addValue("description", description)
                .addValue("isArchivedFlag", isArchivedFlag);

        this.getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
 * Repository of write statements for issue types, the per-project rows in proj_mars_enabled,
 * priorities, issues, processes, state definitions and mars_report rows. Every method binds values
 * as named parameters through the template from DaoBase. No method opens its own transaction, so a
 * method that runs two statements depends on the caller for atomicity.
 */

    /**
     * Returns the number of rows updated, 0 when issueTypeKey does not exist. All four columns are
     * written, so a null getter value stores NULL.
     */
    @Override
    public int updateIssueType(IssueType issueType) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE issue_type SET \n");
        _sql.append("     issue_type_name = :issueTypeName, \n");
        _sql.append("     description = :description, \n");
        _sql.append("     is_archived_flag = :isArchivedFlag, \n");
        _sql.append("     related_issue_types = :relatedIssueTypes \n");
        _sql.append(" WHERE issue_type_key = :issueTypeKey");
        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("issueTypeKey", issueType.getIssueTypeKey())
                .addValue("issueTypeName", issueType.getIssueTypeName())
                .addValue("description", issueType.getDescription())
                .addValue("isArchivedFlag", issueType.getIsArchivedFlag())
                .addValue("relatedIssueTypes", issueType.getRelatedIssueTypes());

        return getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }


    /**
     * Writes issue_type_coding_no instead of related_issue_types. It returns nothing, so a missing
     * key goes unnoticed by the caller.
     */
    @Override
    public void updateIssueType(int issueTypeKey, String issueTypeName, String description, String isArchivedFlag, String codingNo) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE issue_type SET \n");
        _sql.append("     issue_type_name = :issueTypeName, \n");
        _sql.append("     description = :description, \n");
        _sql.append("     is_archived_flag = :isArchivedFlag, \n");
        _sql.append("     issue_type_coding_no = :codingNo \n");
        _sql.append(" WHERE issue_type_key = :issueTypeKey");
        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("issueTypeKey", issueTypeKey)
                .addValue("issueTypeName", issueTypeName)
                .addValue("description", description)
                .addValue("isArchivedFlag", isArchivedFlag)
                .addValue("codingNo", codingNo);
        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Same as the five-argument overload but leaves is_archived_flag as it is.
     */
    @Override
    public void updateIssueType(int issueTypeKey, String issueTypeName, String description, String codingNo) {
        String _sql = " UPDATE issue_type SET \n"
                + "     issue_type_name = :issueTypeName, \n"
                + "     description = :description, \n"
                + "     issue_type_coding_no = :codingNo \n"
                + " WHERE issue_type_key = :issueTypeKey";
        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("issueTypeKey", issueTypeKey)
                .addValue("issueTypeName", issueTypeName)
                .addValue("description", description)
                .addValue("codingNo", codingNo);
        getNamedParameterJdbcTemplate().update(_sql, params);
    }

    /**
     * Stores the list sort column and order of the issue type (read back by
     * getSortFieldAndSortOrder) and its three app field lists.
     */
    @Override
    public void updateSortFieldAndSortOrder(int issueTypeKey, String sortField, String sortOrder,
            String appFieldList1, String appFieldList2, String appFieldList3) {
        String _sql = " UPDATE issue_type SET \n"
                + "     sort_field = :sortField, \n"
                + "     sort_order = :sortOrder, \n"
                + "     app_field_list1 = :appFieldList1, \n"
                + "     app_field_list2 = :appFieldList2, \n"
                + "     app_field_list3 = :appFieldList3 \n"
                + " WHERE issue_type_key = :issueTypeKey";
        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("issueTypeKey", issueTypeKey)
                .addValue("sortField", sortField)
                .addValue("sortOrder", sortOrder)
                .addValue("appFieldList1", appFieldList1)
                .addValue("appFieldList2", appFieldList2)
                .addValue("appFieldList3", appFieldList3);
        getNamedParameterJdbcTemplate().update(_sql, params);
    }

    /**
     * Sets the owner mail and push flags of the company's mars_setting row for one issue type
     * (issue type 0 is the company default). The manager flags stay as they are.
     */
    @Override
    public void setAssignedOwnerSendMail(int companyKey, boolean notifyIssueOwner, boolean pushNotifyIssueOwner, int issueTypeKey) {
        String _sql = "UPDATE mars_setting SET\n"
                + "notify_issue_owner_flag = :notifyIssueOwnerFlag,\n"
                + "push_issue_owner_flag = :pushIssueOwnerFlag\n"
                + "WHERE company_key = :companyKey AND issue_type_key = :issueTypeKey";
        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("issueTypeKey", issueTypeKey)
                .addValue("notifyIssueOwnerFlag", notifyIssueOwner ? "Y" : "N")
                .addValue("pushIssueOwnerFlag", pushNotifyIssueOwner ? "Y" : "N");
        getNamedParameterJdbcTemplate().update(_sql, params);
    }

    @Override
    public void setAssignedManagerSendMail(int companyKey, boolean notifyIssueManager, boolean pushNotifyIssueManager, int issueTypeKey) {
        String _sql = "UPDATE mars_setting SET\n"
                + "notify_issue_manager_flag = :notifyIssueManagerFlag,\n"
                + "push_issue_manager_flag = :pushIssueManagerFlag\n"
                + "WHERE company_key = :companyKey AND issue_type_key = :issueTypeKey";
        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("issueTypeKey", issueTypeKey)
                .addValue("notifyIssueManagerFlag", notifyIssueManager ? "Y" : "N")
                .addValue("pushIssueManagerFlag", pushNotifyIssueManager ? "Y" : "N");
        getNamedParameterJdbcTemplate().update(_sql, params);
    }

    /**
     * Makes defaultProcessKey the only default process of the issue type in the project: its row
     * gets 'Y' and the notify flag, every other process of the pair gets 'N' and keeps its flag.
     */
    @Override
    public void setDefaultIssueProcess(int projObjKey, int issueTypeKey, int defaultProcessKey, String sendEmailNotifyFlag) {
        String _sql = " UPDATE issue_process SET \n"
                + "     is_default_process_flag = CASE WHEN process_key = :processKey THEN 'Y' ELSE 'N' END, \n"
                + "     send_email_notify_flag = CASE WHEN process_key = :processKey THEN :sendEmailNotifyFlag \n"
                + "         ELSE send_email_notify_flag END \n"
                + " WHERE issue_type_key = :issueTypeKey \n"
                + "    AND proj_obj_key = :projObjKey";
        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("projObjKey", projObjKey)
                .addValue("issueTypeKey", issueTypeKey)
                .addValue("processKey", defaultProcessKey)
                .addValue("sendEmailNotifyFlag", sendEmailNotifyFlag);
        getNamedParameterJdbcTemplate().update(_sql, params);
    }

    /**
     * Despite the name, this also overwrites issue_type_name and description. It then runs a
     * second statement, so the two writes happen in this order on every call.
     */
    @Override
    public void updateIssueTypeIsArchivedFlag(int issueTypeKey, String issueTypeName, String description, String isArchivedFlag) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE issue_type SET \n");
        _sql.append("     issue_type_name = :issueTypeName, \n");
        _sql.append("     description = :description, \n");
        _sql.append("     is_archived_flag = :isArchivedFlag \n");
        _sql.append(" WHERE issue_type_key = :issueTypeKey \n");
        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("issueTypeKey", issueTypeKey)
                .addValue("issueTypeName", issueTypeName)
                .addValue("description", description)
                .addValue("isArchivedFlag", isArchivedFlag);
        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
        // Runs only after the issue_type row is written, and passes the same archive flag value
        // for all three flag arguments.
        updateIssueTypeIsEnabledFlag(issueTypeKey, isArchivedFlag, isArchivedFlag, isArchivedFlag);
    }

    /**
     * Writing the archive flag also forces issue_type_seq_no to 999. This happens whether the row
     * is being archived or restored, so any earlier ordering of the row is lost.
     */
    @Override
    public void updateProjIssueTypeIsArchivedFlag(int projObjKey, int issueTypeKey, String isArchivedFlag) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE proj_mars_enabled SET \n");
        // Fixed value, not a parameter: every call overwrites the stored sequence number.
        _sql.append("     issue_type_seq_no = 999, \n");
        _sql.append("     is_archived_flag = :isArchivedFlag \n");
        _sql.append(" WHERE proj_obj_key = :projObjKey \n");
        _sql.append(" AND issue_type_key = :issueTypeKey");
        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("projObjKey", projObjKey)
                .addValue("issueTypeKey", issueTypeKey)
                .addValue("isArchivedFlag", isArchivedFlag);
        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Same as the three-argument overload, and it also moves the row to menuGroupKey in the same
     * statement.
     */
    @Override
    public void updateProjIssueTypeIsArchivedFlag(int projObjKey, int issueTypeKey, String isArchivedFlag, int menuGroupKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE proj_mars_enabled SET \n");
        _sql.append("     issue_type_seq_no = 999, \n");
        _sql.append("     is_archived_flag = :isArchivedFlag, \n");
        _sql.append("     menu_group_key = :menuGroupKey \n");
        _sql.append(" WHERE proj_obj_key = :projObjKey \n");
        _sql.append(" AND issue_type_key = :issueTypeKey");
        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("projObjKey", projObjKey)
                .addValue("issueTypeKey", issueTypeKey)
                .addValue("isArchivedFlag", isArchivedFlag)
                .addValue("menuGroupKey", menuGroupKey);
        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Targets is_archived_app_flag, a separate column from is_archived_flag. Like the other
     * archive writers, it resets issue_type_seq_no to 999.
     */
    @Override
    public void updateProjIssueAppTypeIsArchivedFlag(int projObjKey, int issueTypeKey, String isArchivedFlag) {
        StringBuilder _sql = new StringBuilder();
        // The separator only keeps the clauses apart. SQL reads it as whitespace, so the
        // platform's value does not change the statement.
        String newLine = System.getProperty("line.separator");
        _sql.append("UPDATE proj_mars_enabled SET" +
                newLine);
        _sql.append("    issue_type_seq_no = 999, " +
                newLine);
        _sql.append("    is_archived_app_flag = :isArchivedFlag " +
                newLine);
        _sql.append("WHERE proj_obj_key = :projObjKey " +
                newLine);
        _sql.append("AND issue_type_key = :issueTypeKey " +
                newLine);
        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("isArchivedFlag", isArchivedFlag)
                .addValue("projObjKey", projObjKey)
                .addValue("issueTypeKey", issueTypeKey);
        getNamedParameterJdbcTemplate().update(_sql.toString(), params);

    }

    @Override
    public void updateProjIssueTypeSeqNo(int projObjKey, int issueTypeKey, int issueTypeSeqNo) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE proj_mars_enabled SET \n");
        _sql.append("     issue_type_seq_no = :issueTypeSeqNo \n");
        _sql.append(" WHERE proj_obj_key = :projObjKey \n");
        _sql.append(" AND issue_type_key = :issueTypeKey");
        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("projObjKey", projObjKey)
                .addValue("issueTypeKey", issueTypeKey)
                .addValue("issueTypeSeqNo", issueTypeSeqNo);
        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * The project key comes from the argument, not from projIssueType. This overwrites sequence,
     * archive flag, related types and menu group, and leaves is_archived_app_flag untouched.
     */
    @Override
    public void updateNewProjectIssueType(int projObjKey, ProjIssueType projIssueType) {
        String sql =
                " UPDATE proj_mars_enabled SET \n" +
                        "     issue_type_seq_no = :issueTypeSeqNo, \n" +
                        "     is_archived_flag = :isArchivedFlag, \n" +
                        "     related_issue_types = :relatedIssueTypes, \n" +
                        "     menu_group_key = :menuGroupKey \n" +
                        " WHERE proj_obj_key = :projObjKey \n" +
                        " AND issue_type_key = :issueTypeKey;";
        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("projObjKey", projObjKey)
                .addValue("issueTypeKey", projIssueType.getIssueTypeKey())
                .addValue("issueTypeSeqNo", projIssueType.getIssueTypeSeqNo())
                .addValue("isArchivedFlag", projIssueType.getIsArchivedFlag())
                .addValue("relatedIssueTypes", projIssueType.getRelatedIssueTypes())
                .addValue("menuGroupKey", projIssueType.getMenuGroupKey());
        getNamedParameterJdbcTemplate().update(sql, params);
    }

    /**
     * Unlike updateNewProjectIssueType, the project key comes from obj and menu_group_key is not
     * written. Returns the affected row count, which is 0 when no row matches the pair.
     */
    @Override
    public int updateProjectIssueType(ProjIssueType obj) {
        String sql =
                " UPDATE proj_mars_enabled SET \n" +
                        "     issue_type_seq_no = :issueTypeSeqNo, \n" +
                        "     is_archived_flag = :isArchivedFlag, \n" +
                        "     related_issue_types = :relatedIssueTypes \n" +
                        " WHERE proj_obj_key = :projObjKey \n" +
                        " AND issue_type_key = :issueTypeKey;";

        SqlParameterSource params = new MapSqlParameterSource("projObjKey", obj.getProjObjKey())
                .addValue("issueTypeKey", obj.getIssueTypeKey())
                .addValue("issueTypeSeqNo", obj.getIssueTypeSeqNo())
                .addValue("relatedIssueTypes", obj.getRelatedIssueTypes())
                .addValue("isArchivedFlag", obj.getIsArchivedFlag());
        return getNamedParameterJdbcTemplate().update(sql, params);
    }

    /**
     * Copies every proj_mars_enabled row of oldParentObjKey within companyKey to newParentObjKey
     * in one INSERT ... SELECT. If the source has no rows, nothing is inserted. Existing rows for
     * the new key are not checked, so a second call inserts the set again unless the table itself
     * rejects duplicates.
     */
    @Override
    public void cloneProjectIssueTypes(int companyKey, int oldParentObjKey, int newParentObjKey) {
        StringBuilder sql = new StringBuilder();
        sql.append("INSERT INTO proj_mars_enabled(");
        sql.append("  company_key,");
        sql.append("  proj_obj_key,");
        sql.append("  issue_type_key,");
        sql.append("  issue_type_seq_no,");
        sql.append("  is_archived_flag,");
        sql.append("  related_issue_types,");
        sql.append("  is_archived_app_flag,");
        sql.append("  menu_group_key)");
        sql.append("  SELECT company_key,");
        // Only the project key is replaced; company_key, sequence, flags, related types and menu
        // group are carried over as stored.
        sql.append("    :newParentObjKey,");
        sql.append("    issue_type_key,");
        sql.append("    issue_type_seq_no,");
        sql.append("    is_archived_flag,");
        sql.append("    related_issue_types,");
        sql.append("    is_archived_app_flag,");
        sql.append("    menu_group_key");
        sql.append("  FROM proj_mars_enabled");
        // The company filter matters: the same proj_obj_key under another company is not copied.
        sql.append("  WHERE company_key = :companyKey AND");
        sql.append("        proj_obj_key = :oldParentObjKey");

        SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey)
                .addValue("oldParentObjKey", oldParentObjKey)
                .addValue("newParentObjKey", newParentObjKey);

        getNamedParameterJdbcTemplate().update(sql.toString(), params);
    }

    /**
     * The current processing_mode is not checked; the given value is written as is.
     */
    @Override
    public void updateIssueTypeProcessingModeOnlyForN(int issueTypeKey, String processingMode) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE issue_type SET \n");
        _sql.append("     processing_mode = :processingMode \n");
        _sql.append(" WHERE issue_type_key = :issueTypeKey");

        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("issueTypeKey", issueTypeKey)
                .addValue("processingMode", processingMode);
        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    @Override
    public void updateIssueTypeDefaultSecurityLevel(int issueTypeKey, String defaultSecurityLevel) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE issue_type SET \n");
        _sql.append("     default_security_level = :defaultSecurityLevel \n");
        _sql.append(" WHERE issue_type_key = :issueTypeKey");

        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("issueTypeKey", issueTypeKey)
                .addValue("defaultSecurityLevel", defaultSecurityLevel);
        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    @Override
    public void updateIssueTypeRecordTimeSheet(int issueTypeKey, boolean enabled) {
        // record_time_sheet holds 'Y'/'N', not a boolean. The flag is mapped before binding.
        String sql = "UPDATE issue_type SET record_time_sheet = :enabled WHERE issue_type_key = :issueTypeKey";
        MapSqlParameterSource params = new MapSqlParameterSource()
                .addValue("issueTypeKey", issueTypeKey)
                .addValue("enabled", enabled ? "Y" : "N");
        // Fails with NullPointerException before running if the template is not set.
        Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(sql, params);
    }

    @Override
    public void archiveDefaultIssuePriority(int priorityKey, String isArchivedFlag) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE issue_priority SET \n");
        _sql.append("     is_archived_flag = :isArchivedFlag \n");
        _sql.append(" WHERE priority_key = :priorityKey \n");
        // Only rows with issue_type_key 0 are affected. archiveIssueTypePriority below matches on
        // priority_key alone, whatever the type key.
        _sql.append("    AND issue_type_key=0");
        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("priorityKey", priorityKey)
                .addValue("isArchivedFlag", isArchivedFlag);
        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    @Override
    public void archiveIssueTypePriority(int priorityKey, String isArchivedFlag) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE issue_priority SET \n");
        _sql.append("     is_archived_flag = :isArchivedFlag \n");
        _sql.append(" WHERE priority_key = :priorityKey");
        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("priorityKey", priorityKey)
                .addValue("isArchivedFlag", isArchivedFlag);
        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    @Override
    public void updateIssuePriority(int priorityKey, String summary, String description) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE issue_priority SET \n");
        _sql.append("     summary = :summary, \n");
        _sql.append("     description = :description \n");
        _sql.append(" WHERE priority_key = :priorityKey");
        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("priorityKey", priorityKey)
                .addValue("summary", summary)
                .addValue("description", description);
        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Bulk update for every issue of one type in one state within the company.
     */
    @Override
    public void updateIssueActualFinish(int companyKey, int issueTypeKey, int issueStateKey, Timestamp actualFinish) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE issue SET \n");
        _sql.append("     actual_finish = :actualFinish \n");
        _sql.append(" WHERE company_key = :companyKey \n");
        _sql.append("    AND issue_type = :issueTypeKey \n");
        _sql.append("    AND issue_state_key = :issueStateKey \n");
        // Archived issues are skipped, and issues that already have a finish time keep it. Running
        // the call a second time updates nothing.
        _sql.append("    AND is_archived_flag = 'N' \n");
        _sql.append("    AND actual_finish IS NULL");

        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("issueTypeKey", issueTypeKey)
                .addValue("issueStateKey", issueStateKey)
                .addValue("actualFinish", actualFinish);
        getNamedParameterJdbcTemplate().update(_sql.toString(), params);

    }

    /**
     * Single-issue variant with no guards: it overwrites an existing actual_finish, and a null
     * timestamp clears it. Returns the row count, 0 when the key is unknown.
     */
    @Override
    public int updateIssueActualFinish(int issueObjKey, Timestamp actualFinish) {
        StringBuilder sql = new StringBuilder();
        sql.append("UPDATE issue SET");
        sql.append("  actual_finish = :actualFinish");
        sql.append("  WHERE issue_obj_key = :issueObjKey");
        SqlParameterSource params = new MapSqlParameterSource("issueObjKey", issueObjKey)
                .addValue("actualFinish", actualFinish);
        return getNamedParameterJdbcTemplate().update(sql.toString(), params);
    }

    @Override
    public void updateIssueProcess(int issueTypeKey, int processKey, int projObjKey, String isDefaultProcessFlag, String sendEmailNotifyFlag) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE issue_process \n");
        _sql.append(" SET is_default_process_flag = :isDefaultProcessFlag, \n");
        _sql.append("     send_email_notify_flag = :sendEmailNotifyFlag \n");
        _sql.append(" WHERE issue_type_key = :issueTypeKey \n");
        _sql.append("    AND process_key = :processKey \n");
        _sql.append("    AND proj_obj_key = :projObjKey");
        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("issueTypeKey", issueTypeKey)
                .addValue("processKey", processKey)
                .addValue("projObjKey", projObjKey)
                .addValue("isDefaultProcessFlag", isDefaultProcessFlag)
                .addValue("sendEmailNotifyFlag", sendEmailNotifyFlag);
        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Without a process key, this sets both flags on every process of the issue type in the
     * project. For example, 'Y' for isDefaultProcessFlag marks all of them as default.
     */
    @Override
    public void updateIssueProcess(int issueTypeKey, int projObjKey, String isDefaultProcessFlag, String sendEmailNotifyFlag) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE issue_process \n");
        _sql.append(" SET is_default_process_flag = :isDefaultProcessFlag, \n");
        _sql.append("     send_email_notify_flag = :sendEmailNotifyFlag \n");
        _sql.append(" WHERE issue_type_key = :issueTypeKey \n");
        _sql.append("    AND proj_obj_key = :projObjKey");
        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("issueTypeKey", issueTypeKey)
                .addValue("projObjKey", projObjKey)
                .addValue("isDefaultProcessFlag", isDefaultProcessFlag)
                .addValue("sendEmailNotifyFlag", sendEmailNotifyFlag);
        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Every column is written, so null arguments store NULL rather than keeping the old value.
     */
    @Override
    public void updateIssueStateDef(int stateKey, String stateName, String description, String isFinishStateFlag, String isTerminateStateFlag, String isArchivedFlag) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE issue_state_def \n");
        _sql.append(" SET state_name = :stateName, \n");
        _sql.append("     description = :description, \n");
        _sql.append("     is_finish_state_flag = :isFinishStateFlag, \n");
        _sql.append("     is_terminate_state_flag = :isTerminateStateFlag, \n");
        _sql.append("     is_archived_flag = :isArchivedFlag \n");
        _sql.append(" WHERE state_key = :stateKey");
        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("stateKey", stateKey)
                .addValue("stateName", stateName)
                .addValue("description", description)
                .addValue("isFinishStateFlag", isFinishStateFlag)
                .addValue("isTerminateStateFlag", isTerminateStateFlag)
                .addValue("isArchivedFlag", isArchivedFlag);
        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Full overwrite of the report row: every listed column takes the argument value, nulls
     * included.
     */
    @Override
    public void updateMarsReport(int reportKey, int issueType, String reportName, String query, String issueAttrs, String actionAttrs, String format,
                                 String groupingAttrs, String sortingAttrs, String showOnHomepageFlag, int emailTime, int repeatType,
                                 String repeatModifier, String emailTo, String emailList, int relatedIssueType, String relatedIssueAttrs) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE mars_report \n");
        _sql.append(" SET issue_type = :issueType, \n");
        _sql.append("     report_name = :reportName, \n");
        _sql.append("     query = :query, \n");
        _sql.append("     issue_attrs = :issueAttrs, \n");
        _sql.append("     action_attrs = :actionAttrs, \n");
        _sql.append("     format = :format, \n");
        _sql.append("     grouping_attrs = :groupingAttrs, \n");
        _sql.append("     sorting_attrs = :sortingAttrs, \n");
        _sql.append("     show_on_homepage_flag = :showOnHomepageFlag, \n");
        _sql.append("     email_time = :emailTime, \n");
        _sql.append("     repeat_type = :repeatType, \n");
        _sql.append("     repeat_modifier = :repeatModifier, \n");
        _sql.append("     email_to = :emailTo, \n");
        _sql.append("     email_list = :emailList, \n");
        _sql.append("     related_issue_type = :relatedIssueType, \n");
        _sql.append("     related_issue_attrs = :relatedIssueAttrs \n");
        _sql.append(" WHERE report_key = :reportKey");
        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("reportKey", reportKey)
                .addValue("issueType", issueType)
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
     * Scoped by company and user as well as report key. A report belonging to another user or
     * company is left unchanged, and nothing reports that zero rows matched.
     */
    @Override
    public void updateMarsReportEmailInfo(int companyKey, int userKey, int reportKey, int emailTime, int repeatType,
                                          String repeatModifier, String emailTo, String emailList) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE mars_report \n");
        _sql.append(" SET email_time = :emailTime, \n");
        _sql.append("     repeat_type = :repeatType, \n");
        _sql.append("     repeat_modifier = :repeatModifier, \n");
        _sql.append("     email_to = :emailTo, \n");
        _sql.append("     email_list = :emailList \n");
        _sql.append(" WHERE \n");
        _sql.append("     company_key = :companyKey \n");
        _sql.append("     AND user_key = :userKey \n");
        _sql.append("     AND report_key = :reportKey");
        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("userKey", userKey)
                .addValue("reportKey", reportKey)
                .addValue("emailTime", emailTime)
                .addValue("repeatType", repeatType)
                .addValue("repeatModifier", repeatModifier)
                .addValue("emailTo", emailTo)
                .addValue("emailList", emailList);
        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
 * Spring repository; every statement binds its values as named parameters. Some "delete" methods
 * only set is_archived_flag = 'Y' and keep the row: issue, action, mars_attachment,
 * mars_notification. Others physically remove rows. Void methods discard the affected-row count,
 * so a key that matches nothing goes unnoticed.
 */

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

	@Override
	public void deleteMarsReportRules(int reportKey) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(" DELETE FROM mars_report_rule WHERE report_key = :reportKey");
		
		SqlParameterSource params = new MapSqlParameterSource().addValue("reportKey", reportKey);
		
		getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}

	@Override
	public void deleteMarsReportRule(int reportKey, int udaRefNo) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(" DELETE FROM mars_report_rule \n");
		_sql.append(" WHERE report_key = :reportKey AND uda_ref_no = :udaRefNo");
		
		SqlParameterSource params = new MapSqlParameterSource()
		.addValue("reportKey", reportKey)
		.addValue("udaRefNo", udaRefNo);

		getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}

	@Override
	public ActionStateDef loadActionStateDef(int stateKey) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(" SELECT \n");
		_sql.append("     issue_type_key, \n");
		_sql.append("     state_key, \n");
		_sql.append("     state_name AS name, \n");
		_sql.append("     description, \n");
		_sql.append("     is_finish_flag AS finishFlag, \n");
		_sql.append("     is_terminate_flag AS terminateFlag, \n");
		_sql.append("     is_archived_flag AS archiveFlag \n");
		_sql.append(" FROM action_state_def \n");
		_sql.append(" WHERE state_key = :stateKey");
		
		SqlParameterSource params = new MapSqlParameterSource().addValue("stateKey", stateKey); 
		
		return getNamedParameterJdbcTemplate().queryForObject(_sql.toString(), params, BeanPropertyRowMapper.newInstance(ActionStateDef.class));
	}
	
	@Override
	public List<ActionStateDef> loadActionStateDefs(int issueTypeKey) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(" SELECT \n");
		_sql.append("     issue_type_key, \n");
		_sql.append("     state_key, \n");
		_sql.append("     state_name AS name, \n");
		_sql.append("     description, \n");
		_sql.append("     is_finish_flag AS finishFlag, \n");
		_sql.append("     is_terminate_flag AS terminateFlag, \n");
		_sql.append("     is_archived_flag AS archiveFlag \n");
		_sql.append(" FROM action_state_def \n");
		_sql.append(" WHERE is_archived_flag = 'N' \n");
		_sql.append("     AND issue_type_key = :issueTypeKey \n");
		_sql.append(" ORDER BY state_key ASC");
		
		SqlParameterSource params = new MapSqlParameterSource().addValue("issueTypeKey", issueTypeKey); 
		
		return getNamedParameterJdbcTemplate().query(_sql.toString(), params, BeanPropertyRowMapper.newInstance(ActionStateDef.class));
	}
	
	@Override
	public void createActionStateDef(int issueTypeKey, int stateKey, String name, String description, String finishFlag, String terminateFlag, String archiveFlag) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(" INSERT INTO action_state_def (\n");
		_sql.append("     issue_type_key, \n");
		_sql.append("     state_key, \n");
		_sql.append("     state_name, \n");
		_sql.append("     description, \n");
		_sql.append("     is_finish_flag, \n");
		_sql.append("     is_terminate_flag, \n");
		_sql.append("     is_archived_flag ) \n");
		_sql.append(" VALUES ( \n");
		_sql.append("     :issueTypeKey, \n");
		_sql.append("     :stateKey, \n");
		_sql.append("     :name, \n");
		_sql.append("     :description, \n");
		_sql.append("     :finishFlag, \n");
		_sql.append("     :terminateFlag, \n");
		_sql.append("     :archiveFlag)");
		
		SqlParameterSource params = new MapSqlParameterSource()
		.addValue("issueTypeKey", issueTypeKey)
		.addValue("stateKey", stateKey)
		.addValue("name", name)
		.addValue("description", description)
		.addValue("finishFlag", finishFlag)
		.addValue("terminateFlag", terminateFlag)
		.addValue("archiveFlag", archiveFlag);
		
		getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}

	@Override
	public void updateActionStateDef(int stateKey, String name, String description, String finishFlag, String terminateFlag, String archiveFlag) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(" UPDATE action_state_def \n");
		_sql.append(" SET state_name = :name, \n");
		_sql.append("     description = :description, \n");
		_sql.append("     is_finish_flag = :finishFlag, \n");
		_sql.append("     is_terminate_flag = :terminateFlag, \n");
		_sql.append("     is_archived_flag = :archiveFlag \n");
		_sql.append(" WHERE \n");
		_sql.append("     state_key = :stateKey");
		
		SqlParameterSource params = new MapSqlParameterSource()
		.addValue("stateKey", stateKey)
		.addValue("name", name)
		.addValue("description", description)
		.addValue("finishFlag", finishFlag)
		.addValue("terminateFlag", terminateFlag)
		.addValue("archiveFlag", archiveFlag);
		
		getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}

	@Override
	public List<ActionProcess> loadActionProcesses(int issueTypeKey) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(" SELECT \n");
		_sql.append("     ap.issue_type_key, \n");
		_sql.append("     ap.process_key, \n");
		_sql.append("     p.process_name, \n");
		_sql.append("     ap.is_default_process_flag AS defaultFlag \n");
		_sql.append(" FROM action_process ap, process p \n");
		_sql.append(" WHERE ap.process_key = p.process_key \n");
		_sql.append("     AND ap.issue_type_key = :issueTypeKey \n");
		_sql.append(" UNION \n");
		_sql.append(" SELECT \n");
		_sql.append("     issue_type_key, \n");
		_sql.append("     process_key, \n");
		_sql.append("     '', \n");
		_sql.append("     is_default_process_flag \n");
		_sql.append(" FROM action_process \n");
		_sql.append(" WHERE process_key = -999 \n");
		_sql.append("     AND issue_type_key = :issueTypeKey");
		
		SqlParameterSource params = new MapSqlParameterSource().addValue("issueTypeKey", issueTypeKey); 

		return getNamedParameterJdbcTemplate().query(_sql.toString(), params, BeanPropertyRowMapper.newInstance(ActionProcess.class));
	}

	@Override
	public void createActionProcess(int issueTypeKey, int processKey, String defaultFlag) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(" INSERT INTO action_process \n");
		_sql.append(" VALUES (\n");
		_sql.append("     :issueTypeKey, \n");
		_sql.append("     :processKey, \n");
		_sql.append("     :defaultFlag)");
		
		SqlParameterSource params = new MapSqlParameterSource()
			.addValue("issueTypeKey", issueTypeKey)
			.addValue("processKey", processKey)
			.addValue("defaultFlag", defaultFlag);
		
		getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}

	@Override
	public void deleteActionProcess(int issueTypeKey, int processKey) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(" DELETE FROM action_process \n");
		_sql.append(" WHERE issue_type_key = :issueTypeKey \n");
		_sql.append("     AND process_key = :processKey");
		
		SqlParameterSource params = new MapSqlParameterSource()
		.addValue("issueTypeKey", issueTypeKey)
		.addValue("processKey", processKey);
		
		getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}
	
	@Override
	public void updateActionProcess(int issueTypeKey, int processKey, String defaultFlag) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(" UPDATE action_process \n");
		_sql.append(" SET is_default_process_flag = :defaultFlag \n");
		_sql.append(" WHERE issue_type_key = :issueTypeKey \n");
		_sql.append("     AND process_key = :processKey");
		
		SqlParameterSource params = new MapSqlParameterSource()
		.addValue("issueTypeKey", issueTypeKey)
		.addValue("processKey", processKey)
		.addValue("defaultFlag", defaultFlag);
		
		getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}

	@Override
	public void updateIssueTypeIsEnabledFlag(int issueTypeKey, String issueTypeName, String description, String isArchivedFlag) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(" UPDATE proj_mars_enabled SET \n");
		_sql.append("     issue_type_seq_no = 999 \n");
		_sql.append(" WHERE issue_type_key = :issueTypeKey");

		SqlParameterSource params = new MapSqlParameterSource()
		.addValue("issueTypeKey", issueTypeKey);

		getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}
	
	@Override
	public List<Integer> getIssueObjKeyByFieldValue(int companyKey, int rootObjKey, int issueType, String extraCondition) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(" SELECT i.issue_obj_key \n");
		_sql.append("    FROM issue i \n");
		_sql.append("    WHERE i.company_key = :companyKey  \n");
		_sql.append("      AND i.root_obj_key = :rootObjKey \n");
		_sql.append("      AND i.issue_type = :issueType    \n");
		_sql.append("      AND i.is_archived_flag = 'N'     \n");
		if(extraCondition != null) {
			_sql.append(" ");
			_sql.append(extraCondition.toString());
			_sql.append("\n");
		}
		_sql.append("ORDER BY i.issue_obj_key ASC");

		List<Integer> issueObjKeys = getNamedParameterJdbcTemplate().queryForList(
			_sql.toString(), 
			new MapSqlParameterSource("companyKey", companyKey).addValue("rootObjKey",rootObjKey).addValue("issueType", issueType),
			Integer.class
		);
		
		return issueObjKeys;
	}

	@Override
	public int getParentObjKeyByIssueObjKey(int companyKey, int rootObjKey, int issueObjKey) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(" SELECT i.parent_obj_key \n");
		_sql.append(" FROM issue i \n");
		_sql.append(" WHERE i.company_key = :companyKey      \n");
		_sql.append("     AND i.root_obj_key = :rootObjKey   \n");
		_sql.append("     AND i.issue_obj_key = :issueObjKey \n");
		
		int parentObjKey = getNamedParameterJdbcTemplate().queryForObject(
			_sql.toString(), 
			new MapSqlParameterSource("companyKey", companyKey).addValue("rootObjKey", rootObjKey).addValue("issueObjKey", issueObjKey), 
			Integer.class
		);
		
		return parentObjKey;
	}

	@Override
	public void archiveIssue(int issueObjKey) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(" UPDATE issue \n");
		_sql.append(" SET is_archived_flag = 'Y' \n");
		_sql.append(" WHERE issue_obj_key = :issueObjKey");
		
		SqlParameterSource params = new MapSqlParameterSource("issueObjKey", issueObjKey);
		
		getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}

	@Override
	public void unarchiveIssue(int issueObjKey) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(" UPDATE issue \n");
		_sql.append(" SET is_archived_flag = 'N' \n");
		_sql.append(" WHERE issue_obj_key = :issueObjKey");
		
		SqlParameterSource params = new MapSqlParameterSource("issueObjKey", issueObjKey);
		
		getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}

	@Override
	public void saveIssueTypeAttribute(String orderSelect, String sortOption, String appSelectId1, String appSelectId2, String appSelectId3, int issueTypeKey) {
		StringBuilder _sql = new StringBuilder();
		String newLine = System.getProperty("line.separator"); //$NON-NLS-1$
		
		_sql.append("UPDATE issue_type" + newLine);
		_sql.append("SET sort_field = :orderSelect," + newLine);
		_sql.append("sort_order = :sortOption," + newLine);
		_sql.append("app_field_list1 = :appSelectId1," + newLine);
		_sql.append("app_field_list2 = :appSelectId2," + newLine);
		_sql.append("app_field_list3 = :appSelectId3" + newLine);
		_sql.append("WHERE issue_type_key = :issueTypeKey" + newLine);
		
		SqlParameterSource params = new MapSqlParameterSource("orderSelect", orderSelect)
			.addValue("sortOption", sortOption)
			.addValue("appSelectId1", appSelectId1)
			.addValue("appSelectId2", appSelectId2)
			.addValue("appSelectId3", appSelectId3)
			.addValue("issueTypeKey", issueTypeKey);
		
		getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}

	@Override
	public String[] getSortFieldAndSortOrder(int issueTypeKey) {

		String[] result = new String[2];
		StringBuilder _sql = new StringBuilder();
		String newLine = System.getProperty("line.separator"); //$NON-NLS-1$
		
		_sql.append("SELECT sort_field, sort_order" + newLine);
		_sql.append("FROM issue_type" + newLine);
		_sql.append("WHERE issue_type_key = :issueTypeKey" + newLine);
		
		IssueType issueType = getNamedParameterJdbcTemplate()
				.queryForObject(_sql.toString(),new MapSqlParameterSource("issueTypeKey", issueTypeKey),BeanPropertyRowMapper.newInstance(IssueType.class));
		
		result[0] = issueType.getSortField();
		result[1] = issueType.getSortOrder();
		
		return result;
	}
	
	@Override
	public String getExtraWorkSheetIssueQuery(String worksheetsExtraWhere) {
		StringBuilder stb = new StringBuilder();
		stb.append("AND( \n");
		stb.append("    isu.root_obj_key not in( \n");
  		stb.append("        SELECT wsa_obj_key FROM worksheet_app \n");
		stb.append("    ) \n");
		stb.append(") \n");
 		stb.append(" UNION \n");
 		stb.append(this.generateWorkSheetIssueQueryStringV2() );
  		stb.append("  WHERE (isu.company_key = :companyKey \n");
  		stb.append("    AND isu.root_obj_key IN (SELECT wsa_obj_key \n");
		stb.append("      FROM worksheet_app \n");
  		stb.append("      WHERE mars_enabled_flag = 'Y') \n");
		stb.append("        ) \n");
		stb.append(worksheetsExtraWhere);
  		return stb.toString();
	}

	protected String generateWorkSheetIssueQueryStringV2() {
		StringBuilder _sql = new StringBuilder();
		_sql.append("SELECT DISTINCT \n");
		_sql.append("    isu.company_key, \n");
		_sql.append("    c.language, \n");
		_sql.append("    c.timezone_id, \n");
		_sql.append("    isu.issue_obj_key, \n");
		_sql.append("    isu.root_obj_key, \n");
		_sql.append("    wsa.wsa_name, \n");
		_sql.append("    isu.parent_obj_key, \n");
		_sql.append("    isu.process_key, \n");
		_sql.append("    isu.process_instance_key, \n");
		_sql.append("    isu.workflow_state_key, \n");
		_sql.append("    isu.workflow_state_instance_key, \n");
		_sql.append("    isu.issue_state_key, \n");
		_sql.append("    isd.state_name, \n");
		_sql.append("    pro.process_id, \n");
		_sql.append("    pro.process_name, \n");
		_sql.append("    s.display, \n");
		_sql.append("    s.is_multi_decision_flag, \n");
		_sql.append("    isd.is_finish_state_flag, \n");
		_sql.append("    isd.is_terminate_state_flag, \n");
		_sql.append("    s.is_finished_state_flag, \n");
		_sql.append("    s.is_rejected_state_flag, \n");
		_sql.append("    td.deadline, \n");
		_sql.append("    tow.todo_owner, \n");
		_sql.append("    isu.priority, \n");
		_sql.append("    ip.summary, \n");
		_sql.append("    isu.summary, \n");
		_sql.append("    isu.owner, \n");
		_sql.append("    ou.user_id, \n");
		_sql.append("    ou.user_name, \n");
		_sql.append("    ou.org_obj_key, \n");
		_sql.append("    ouorg.org_name, \n");
		_sql.append("    isu.manager, \n");
		_sql.append("    mu.user_id AS managerID, \n");
		_sql.append("    mu.user_name AS manager_name, \n");
		_sql.append("    mu.org_obj_key, \n");
		_sql.append("    muorg.org_name, \n");
		_sql.append("    isu.created_by, \n");
		_sql.append("    cu.user_id, \n");
		_sql.append("    cu.user_name, \n");
		_sql.append("    isu.created_at, \n");
		_sql.append("    o.obj_type, \n");
		_sql.append("    wsa.wsa_owner_key, \n");
		_sql.append("    0, \n");
		_sql.append("    wsam.wsam_owner_key, \n");
		_sql.append("    isu.plan_start, \n");
		_sql.append("    isu.plan_finish, \n");
		_sql.append("    isu.actual_finish, \n");
		_sql.append("    isu.issue_type, \n");
		_sql.append("    it.issue_type_name, \n");
		_sql.append("    it.processing_mode, \n");
		_sql.append("    isu.visibility, \n");
		_sql.append("    isu.knowledge_type, \n");
		_sql.append(UDAs_SQL);
		_sql.append("     isu.description, \n");
		_sql.append("     isu.solution, \n");
		_sql.append("     isu.memo, \n");
		_sql.append("     wsa.taskflow_enabled_flag, \n");
		_sql.append("     wou.org_obj_key, \n");
		_sql.append("     wsa.wsa_enabled_flag,   \n");
		_sql.append("     isu.is_archived_flag, \n");
		_sql.append("     (SELECT count(*) FROM attachment a1 WHERE isu.issue_obj_key = a1.parent_obj_key AND a1.parent_type = 10) AS attachment_number, \n");
		_sql.append("     isu.last_modified_at, \n");
		_sql.append("     isu.originator_key, \n");
		_sql.append("     isu.originator_type, \n");
		_sql.append("     it.show_attachment_flag, \n");
		_sql.append("     COALESCE(pi.is_applied_signature_flag, 'N') AS is_applied_signature_flag, \n");
		_sql.append("     isu.error_code, \n");
		_sql.append("     isu.error_message, \n");
		_sql.append("     mi.meeting_instance_key, \n");
		_sql.append("     mi.summary, \n");
		_sql.append("     mi.start_date, \n");
		_sql.append("     mi.start_time, \n");
		_sql.append("     it.show_signature_record_flag \n");
		_sql.append(" FROM issue isu \n");
		_sql.append(" JOIN company c ON c.company_key = isu.company_key \n"); 
		_sql.append(" LEFT JOIN tm_user ou ON (ou.user_key = isu.owner) \n");
		_sql.append(" LEFT JOIN tm_user mu ON (mu.user_key = isu.manager) \n");
		_sql.append(" LEFT JOIN organization ouorg ON (ouorg.company_key = isu.company_key \n");
		_sql.append("                                  AND ouorg.org_obj_key = ou.org_obj_key \n");
		_sql.append("                                  AND ouorg.type = ou.org_type) \n");
		_sql.append(" LEFT JOIN organization muorg ON (muorg.company_key = isu.company_key \n");
		_sql.append("                                  AND muorg.org_obj_key = mu.org_obj_key \n");
		_sql.append("                                  AND muorg.type = mu.org_type) \n");
		_sql.append(" JOIN tm_user cu ON (cu.user_key = isu.created_by) \n");
		_sql.append(" JOIN issue_type it ON (it.issue_type_key = isu.issue_type) \n");
		_sql.append(" LEFT JOIN issue_state_def isd ON (isd.company_key = isu.company_key \n");
		_sql.append("                                   AND isd.state_key = isu.issue_state_key) \n");
		_sql.append(" LEFT JOIN to_do td ON (td.obj_key = isu.issue_obj_key \n");
		_sql.append("                        AND td.process_instance_key = isu.process_instance_key) \n");
		_sql.append(" LEFT JOIN todo_owner tow ON (tow.company_key = isu.company_key \n");
		_sql.append("                              AND tow.obj_type = 10 \n");
		_sql.append("                              AND tow.obj_key = isu.issue_obj_key) \n");
		_sql.append(" LEFT JOIN process pro ON (pro.company_key = isu.company_key \n");
		_sql.append("                           AND pro.process_key = isu.process_key) \n");
		_sql.append(" LEFT JOIN process_instance pi ON (pi.company_key = isu.company_key AND pi.process_instance_key = isu.process_instance_key) \n");
		_sql.append(" LEFT JOIN state_instance s ON (s.state_instance_key = isu.workflow_state_instance_key) \n");
		_sql.append(" LEFT JOIN issue_priority ip ON (ip.company_key = isu.company_key \n");
		_sql.append("                                 AND ip.priority_key = isu.priority) \n");
		_sql.append(" LEFT JOIN worksheet_app wsa ON wsa.wsa_obj_key = isu.root_obj_key \n");
		_sql.append(" LEFT JOIN tm_user wou ON wou.user_key = wsa.wsa_owner_key \n");
		_sql.append(" LEFT JOIN wsa_master wsam on wsam.wsam_obj_key = isu.parent_obj_key \n");
		_sql.append(" LEFT JOIN (select obj_type, obj_key from obj_ref) o on (o.obj_key = isu.parent_obj_key) \n");
		_sql.append(" LEFT JOIN meeting_instance_v2 mi ON mi.meeting_instance_key = isu.meeting_instance_key \n");

		return _sql.toString();
	}

    /**
 * Repository for worksheet issues. Every reader shares one SELECT built by
 * generateWorkSheetIssueQueryString, and each method appends its own WHERE clause. Every result
 * row is mapped by IssueRowMapper.
 */

    protected String generateWorkSheetIssueQueryString(boolean withAction) {
        StringBuilder sql = new StringBuilder();
        // Selected columns never come from the action table, so the extra rows produced by the
        // action join repeat existing rows. DISTINCT collapses those repeats back to one row per
        // issue.
        if (withAction)
            sql.append("SELECT DISTINCT \n");
        else
            sql.append("SELECT \n");

        sql.append("    isu.company_key, \n");
        sql.append("    c.language, \n");
        sql.append("    c.timezone_id, \n");
        sql.append("    isu.issue_obj_key, \n");
        sql.append("    isu.root_obj_key, \n");
        sql.append("    wsa.wsa_name, \n");
        sql.append("    isu.parent_obj_key, \n");
        sql.append("    isu.process_key, \n");
        sql.append("    isu.process_instance_key, \n");
        sql.append("    isu.workflow_state_key, \n");
        sql.append("    isu.workflow_state_instance_key, \n");
        sql.append("    isu.issue_state_key, \n");
        sql.append("    isd.state_name, \n");
        sql.append("    pro.process_id, \n");
        sql.append("    pro.process_name, \n");
        sql.append("    s.display, \n");
        sql.append("    s.is_multi_decision_flag, \n");
        sql.append("    isd.is_finish_state_flag, \n");
        sql.append("    isd.is_terminate_state_flag, \n");
        sql.append("    s.is_finished_state_flag, \n");
        sql.append("    s.is_rejected_state_flag, \n");
        sql.append("    td.deadline, \n");
        sql.append("    tow.todo_owner, \n");
        sql.append("    isu.priority, \n");
        sql.append("    ip.summary, \n");
        sql.append("    isu.summary, \n");

        // Owner
        sql.append("    isu.owner, \n");
        sql.append("    ou.user_id, \n");
        sql.append("    ou.user_name, \n");
        sql.append("    ou.org_obj_key, \n");
        sql.append("    ouorg.org_name, \n");

        // Manager
        sql.append("    isu.manager, \n");
        sql.append("    mu.user_id AS managerID, \n");
        sql.append("    mu.user_name AS manager_name, \n");
        sql.append("    mu.org_obj_key, \n");
        sql.append("    muorg.org_name, \n");

        // Creator
        sql.append("    isu.created_by, \n");
        sql.append("    cu.user_id, \n");
        sql.append("    cu.user_name, \n");
        sql.append("    isu.created_at, \n");

        sql.append("    o.obj_type, \n");

        // WorkSheet Manager
        sql.append("    wsa.wsa_owner_key, \n");
        // This constant keeps a column slot between the worksheet owner key and the group owner
        // key, so later column positions stay fixed.
        sql.append("    0, \n");
        sql.append("    wsam.wsam_owner_key, \n");

        // Time
        sql.append("    isu.plan_start, \n");
        sql.append("    isu.plan_finish, \n");
        sql.append("    isu.actual_finish, \n");
        sql.append("    isu.issue_type, \n");
        sql.append("    it.issue_type_name, \n");

        sql.append("    it.processing_mode, \n");
        sql.append("    isu.visibility, \n");
        sql.append("    isu.knowledge_type, \n");
        // UDAs_SQL is pasted into the select list as is, so it must end with a trailing comma.
        // Several output columns share a name (summary, user_id, org_obj_key, org_name), so they
        // can only be told apart by position. Adding, removing or reordering any column shifts
        // every column after it.
        sql.append(MarsDao.UDAs_SQL);

        sql.append("     isu.description, \n");
        sql.append("     isu.solution, \n");
        sql.append("     isu.memo, \n");
        sql.append("     wsa.taskflow_enabled_flag, \n");
        sql.append("     wou.org_obj_key, \n"); // org of worksheet manager
        sql.append("     wsa.wsa_enabled_flag,   \n");

        sql.append("     isu.is_archived_flag, \n");

        sql.append("     (SELECT count(*) FROM attachment a1 WHERE isu.issue_obj_key = a1.parent_obj_key AND a1.parent_type = 10) AS attachment_number, \n");

        sql.append("     isu.last_modified_at, \n");
        sql.append("     isu.originator_key, \n");
        sql.append("     isu.originator_type, \n");
        sql.append("     it.show_attachment_flag, \n");

        // An issue with no matching process instance reads as 'N' here instead of null.
        sql.append("     COALESCE(pi.is_applied_signature_flag, 'N') AS is_applied_signature_flag, \n");

        // operation error info
        sql.append("     isu.error_code, \n");
        sql.append("     isu.error_message, \n");

        sql.append("     mi.meeting_instance_key, \n");
        sql.append("     mi.summary, \n");
        sql.append("     mi.start_date, \n");
        sql.append("     mi.start_time, \n");
        sql.append("     it.show_signature_record_flag \n");
        sql.append(" FROM issue isu \n");

        // Join company for language
        sql.append(" JOIN company c ON c.company_key = isu.company_key \n");

        if (withAction)
            sql.append(" LEFT JOIN action a ON a.issue_obj_key = isu.issue_obj_key \n");

        // Join owner and user org
        sql.append(" LEFT JOIN tm_user ou ON (ou.user_key = isu.owner) \n");
        sql.append(" LEFT JOIN tm_user mu ON (mu.user_key = isu.manager) \n");

        if (withAction)
            sql.append(" LEFT JOIN tm_user aou ON (aou.user_key = a.owner)");

        sql.append(" LEFT JOIN organization ouorg ON (ouorg.company_key = isu.company_key \n");
        sql.append("                                  AND ouorg.org_obj_key = ou.org_obj_key \n");
        sql.append("                                  AND ouorg.type = ou.org_type) \n");

        sql.append(" LEFT JOIN organization muorg ON (muorg.company_key = isu.company_key \n");
        sql.append("                                  AND muorg.org_obj_key = mu.org_obj_key \n");
        sql.append("                                  AND muorg.type = mu.org_type) \n");

        // The aou and aouorg aliases exist only when withAction is true. The org filter that toSQL
        // adds whenever allChildOrgKeyList is non-empty refers to aouorg, so that filter needs the
        // withAction form of the query.
        if (withAction) {
            sql.append(" LEFT JOIN organization aouorg ON (aouorg.company_key = isu.company_key \n");
            sql.append("                                   AND aouorg.org_obj_key = aou.org_obj_key \n");
            sql.append("                                   AND aouorg.type = aou.org_type)");
        }
        // Join creator
        sql.append(" JOIN tm_user cu ON (cu.user_key = isu.created_by) \n");

        // Join issue type
        sql.append(" JOIN issue_type it ON (it.issue_type_key = isu.issue_type) \n");

        // Join issue_state_def
        sql.append(" LEFT JOIN issue_state_def isd ON (isd.company_key = isu.company_key \n");
        sql.append("                                   AND isd.state_key = isu.issue_state_key) \n");

        // Join To-do
        sql.append(" LEFT JOIN to_do td ON (td.obj_key = isu.issue_obj_key \n");
        sql.append("                        AND td.process_instance_key = isu.process_instance_key) \n");

        // Join TODOOwner
        sql.append(" LEFT JOIN todo_owner tow ON (tow.company_key = isu.company_key \n");
        sql.append("                              AND tow.obj_type = 10 \n");
        sql.append("                              AND tow.obj_key = isu.issue_obj_key) \n");

        // Join process for workflow
        sql.append(" LEFT JOIN process pro ON (pro.company_key = isu.company_key \n");
        sql.append("                           AND pro.process_key = isu.process_key) \n");

        // Join process_instance
        sql.append(" LEFT JOIN process_instance pi ON (pi.company_key = isu.company_key AND pi.process_instance_key = isu.process_instance_key) \n");

        // Join state_instance
        sql.append(" LEFT JOIN state_instance s ON (s.state_instance_key = isu.workflow_state_instance_key) \n");

        // Join issue priority
        sql.append(" LEFT JOIN issue_priority ip ON (ip.company_key = isu.company_key \n");
        sql.append("                                 AND ip.priority_key = isu.priority) \n");

        // Join worksheet app
        sql.append(" LEFT JOIN worksheet_app wsa ON wsa.wsa_obj_key = isu.root_obj_key \n");
        sql.append(" LEFT JOIN tm_user wou ON wou.user_key = wsa.wsa_owner_key \n");

        // Join worksheet app group
        sql.append(" LEFT JOIN (select wsam_owner_key, wsam_obj_key from wsa_master) wsam on (wsam.wsam_obj_key = isu.parent_obj_key) \n");

        // Join obj_ref
        sql.append(" LEFT JOIN (select obj_type, obj_key from obj_ref) o on (o.obj_key = isu.parent_obj_key) \n");

        sql.append(" LEFT JOIN meeting_instance_v2 mi ON mi.meeting_instance_key = isu.meeting_instance_key \n");

        return sql.toString();
    }

    /*
    Only display the issue in latest days.

    -1 Denote View All items.
    0  Denote View today's items.
    */
    public String computeQueryNewestRange(int latest) {

        // A negative value, such as -1, adds no date filter at all.
        if (latest < 0)
            return "";

        // Digits and colons are not SimpleDateFormat pattern letters, so the time part is printed
        // literally. Every bound therefore falls on midnight or on 23:59:59 of a day in the JVM
        // default time zone.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd 00:00:00");// 2011-09-30 00:00:00
        SimpleDateFormat formatter2 = new SimpleDateFormat("yyyy-MM-dd 23:59:59");// 2011-09-30 23:59:59

        String currentDateStr = formatter2.format(new java.util.Date());

        // Partial (latest > 0)
        final long DAY_IN_MS = 1000l * 60l * 60l * 24l;

        // latest is widened to long before the multiply, so large day counts do not overflow int.
        // For example, latest = 0 covers today from 00:00:00 to 23:59:59. latest = 3 starts at
        // midnight three days before today and ends at today's 23:59:59.
        java.util.Date latestDate = new java.util.Date(System.currentTimeMillis() - (latest * DAY_IN_MS));
        String latestDateStr = formatter.format(latestDate);

        return String.format(" AND isu.last_modified_at BETWEEN '%s' AND '%s'", latestDateStr, currentDateStr);
    }

    public String computeLastModifiedQueryV2(IssueQueryV2 q) {

        SimpleDateFormat fromFormat = new SimpleDateFormat("yyyy-MM-dd 00:00:00");
        SimpleDateFormat toFormat = new SimpleDateFormat("yyyy-MM-dd 23:59:59");

        // Both values are epoch milliseconds, and 0 or below means "not set". Each bound is
        // widened to the whole day: from 00:00:00 on the from-day through 23:59:59 on the to-day.
        if (q.lastModifiedTo > 0 && q.lastModifiedFrom > 0)
            return String.format(" AND isu.last_modified_at BETWEEN '%s' AND '%s'", fromFormat.format(new Timestamp(q.lastModifiedFrom)), toFormat.format(new Timestamp(q.lastModifiedTo)));
        else if (q.lastModifiedFrom > 0)
            return String.format(" AND isu.last_modified_at >= '%s' ", fromFormat.format(new Timestamp(q.lastModifiedFrom)));
        else if (q.lastModifiedTo > 0)
            return String.format(" AND isu.last_modified_at <= '%s' ", toFormat.format(new Timestamp(q.lastModifiedTo)));
        else
            return "";
    }

    @Override
    public String toSQL(IssueQuery query) {

        // Every clause begins with " AND", so the result can only be appended after an existing
        // WHERE condition.
        StringBuilder extraWhere = new StringBuilder();

        // Compulsory. No doubt!
        extraWhere.append(" AND isu.issue_type = ").append(query.issueTypeKey);

        // Root obj key is compulsory no doubt.
        extraWhere.append (String.format(" AND (isu.root_obj_key = %d) \n", query.rootObjKey));

        // Optional
        if (query.parentObjKey > 0)
            extraWhere.append(String.format(" AND (isu.parent_obj_key = %d) \n", query.parentObjKey));

        // This reuses the day window from computeQueryNewestRange; a negative latest leaves it
        // out.
        extraWhere.append(computeQueryNewestRange(query.latest));

        // Issue Visibility
        if (query.excludeClassified)
            extraWhere.append(" AND isu.visibility <> 'C' \n");

        if (query.allChildOrgKeyList != null && !query.allChildOrgKeyList.isEmpty())
            extraWhere.append(String.format(
                    " AND (ouorg.org_obj_key IN (%1$s) OR muorg.org_obj_key IN (%1$s) OR aouorg.org_obj_key IN (%1$s)) \n",
                    CtuUtil.joinTokens(query.allChildOrgKeyList, ",")));

        // Only IssueQueryV2 carries the explicit last-modified bounds. A plain IssueQuery gets the
        // day window alone.
        if (query instanceof IssueQueryV2 qv2)
            extraWhere.append(computeLastModifiedQueryV2(qv2));

        return extraWhere.toString();
    }

    @Override
    public List<Issue> findWorkSheetIssuesByCompany(final int companyKey, IssueQuery query) {

        String workSheetIssueSql = generateWorkSheetIssueQueryString(true);// true: with action

        String sql = workSheetIssueSql + " WHERE isu.company_key = :companyKey \n " + toSQL(query);
        final SqlParameterSource params = new MapSqlParameterSource().addValue("companyKey", companyKey);

        final IssueRowMapper rowMapper = new IssueRowMapper();
        // requireNonNull fails here with a NullPointerException if no template is configured,
        // instead of at some later call.
        List<Issue> issueList = Objects.requireNonNull(getNamedParameterJdbcTemplate()).query(sql, params, rowMapper);

        return issueList;
    }

    @Override
    public List<Issue> findWorkSheetIssuesByUser(final int companyKey, final int userKey, IssueQuery query) {
        String workSheetIssueSql = generateWorkSheetIssueQueryString(false);// false: without action

        String sql = workSheetIssueSql + " WHERE isu.company_key = :companyKey \n " + toSQL(query);

        final SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey);

        final IssueRowMapper rowMapper = new IssueRowMapper();
        return Objects.requireNonNull(getNamedParameterJdbcTemplate()).query(sql, params, rowMapper);
    }

    @Override
    public List<Issue> findWorkSheetIssuesByIssueType(final int companyKey, final int workSheetObjKey, final int issueTypeKey) {
        String workSheetIssueSql = generateWorkSheetIssueQueryString(false);// false: without action
        String sql = workSheetIssueSql //
                + " WHERE isu.company_key = :companyKey \n" //
                + "   AND isu.root_obj_key = :workSheetObjKey \n" //
                + "   AND isu.issue_type = :issueTypeKey";

        final SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey) //
                .addValue("workSheetObjKey", workSheetObjKey) //
                .addValue("issueTypeKey", issueTypeKey);

        final IssueRowMapper rowMapper = new IssueRowMapper();

        return Objects.requireNonNull(getNamedParameterJdbcTemplate()).query(sql, params, rowMapper);
    }

    // get multi issue from obj_key(s).
    @Override
    public List<Issue> findWorkSheetIssuesByIssueObjKeys(final int companyKey, final Set<Integer> issueObjKeys) {

        // An empty set returns at once, because "IN ()" is not valid SQL. The same guard appears
        // in every method below that builds an IN list.
        if (issueObjKeys.size() == 0)
            return new ArrayList<>();

        String workSheetIssueSql = generateWorkSheetIssueQueryString(false);// false: no action
        final StringBuilder sql = new StringBuilder();
        sql.append(workSheetIssueSql);
        sql.append(" WHERE isu.company_key = :companyKey \n");
        sql.append("     AND isu.issue_obj_key IN (")
                .append(issueObjKeys.stream().map(String::valueOf).collect(Collectors.joining(",")))
                .append(")");

        final SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey);

        final IssueRowMapper rowMapper = new IssueRowMapper();
        return Objects.requireNonNull(getNamedParameterJdbcTemplate()).query(sql.toString(), params, rowMapper);
    }

    @Override
    public List<Issue> findWorkSheetIssuesByRootObjKeys(final int companyKey, final Set<Integer> rootObjKeys) {
        if (rootObjKeys.size() == 0)
            return new ArrayList<>();

        final String sql = generateWorkSheetIssueQueryString(false) +//
                " WHERE isu.company_key = :companyKey \n" +//
                "     AND isu.root_obj_key IN (" +//
                rootObjKeys.stream().map(String::valueOf).collect(Collectors.joining(",")) +//
                ")";

        final SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey);

        final IssueRowMapper rowMapper = new IssueRowMapper();
        return Objects.requireNonNull(getNamedParameterJdbcTemplate()).query(sql, params, rowMapper);
    }

    // create new issue from user input.
    @Override
    public int createIssue(final int companyKey, final int issueObjKey, final int rootObjKey, final int parentObjKey, final int priority, final String summary, final int ownerKey, final int managerKey, final int createdBy, final Timestamp planStart, final Timestamp planFinish, final Timestamp actualFinish, final int type, final String visibility, final String knowledgeType, final int processKey, final int issueStateKey, final String[] udaValues, final String description, final String solution, final String memo) {

        final StringBuilder sql = new StringBuilder();
        sql.append(" INSERT INTO issue( \n");
        sql.append("     company_key, \n");
        sql.append("     issue_obj_key, \n");
        sql.append("     root_obj_key, \n");
        sql.append("     parent_obj_key, \n");
        sql.append("     priority, \n");
        sql.append("     summary, \n");
        sql.append("     owner, \n");
        sql.append("     manager, \n");
        sql.append("     created_by, \n");
        sql.append("     plan_start, \n");
        sql.append("     plan_finish, \n");
        sql.append("     actual_finish, \n");
        sql.append("     issue_type, \n");
        sql.append("     visibility, \n");
        sql.append("     knowledge_type, \n");
        sql.append("     process_key, \n");
        sql.append("     issue_state_key, \n");
        // The column list and the placeholder list must keep the same order: fixed columns, uda0
        // to uda199, then description, solution and memo.
        for (int i = 0; i < 200; ++i)
            sql.append("     uda").append(i).append(", \n");
        sql.append("     description, \n");
        sql.append("     solution, \n");
        sql.append("     memo \n");
        sql.append(" ) VALUES ( \n");
        sql.append("     :companyKey, \n");
        sql.append("     :issueObjKey, \n");
        sql.append("     :rootObjKey, \n");
        sql.append("     :parentObjKey, \n");
        sql.append("     :priority, \n");
        sql.append("     :summary, \n");
        sql.append("     :ownerKey, \n");
        sql.append("     :managerKey, \n");
        sql.append("     :createdBy, \n");
        sql.append("     :planStart, \n");
        sql.append("     :planFinish, \n");
        sql.append("     :actualFinish, \n");
        sql.append("     :type, \n");
        sql.append("     :visibility, \n");
        sql.append("     :knowledgeType, \n");
        sql.append("     :processKey, \n");
        sql.append("     :issueStateKey, \n");
        for (int i = 0; i < 200; ++i)
            sql.append("     :uda").append(i).append(", \n");
        sql.append("     :description, \n");
        sql.append("     :solution, \n");
        sql.append("     :memo \n");
        sql.append(" )");

        MapSqlParameterSource params = new MapSqlParameterSource() //
                .addValue("companyKey", companyKey) //
                .addValue("issueObjKey", issueObjKey) //
                .addValue("rootObjKey", rootObjKey) //
                .addValue("parentObjKey", parentObjKey) //
                .addValue("priority", priority) //
                .addValue("summary", summary) //
                .addValue("ownerKey", ownerKey) //
                .addValue("managerKey", managerKey) //
                .addValue("createdBy", createdBy) //
                .addValue("planStart", planStart) //
                .addValue("planFinish", planFinish) //
                .addValue("actualFinish", actualFinish) //
                .addValue("type", type) //
                .addValue("visibility", visibility) //
                .addValue("knowledgeType", knowledgeType) //
                .addValue("processKey", processKey) //
                .addValue("issueStateKey", issueStateKey) //
                .addValue("description", description) //
                .addValue("solution", solution) //
                .addValue("memo", memo);

        // udaValues needs at least 200 elements, or this loop throws
        // ArrayIndexOutOfBoundsException. Elements past index 199 are ignored.
        for (int i = 0; i < 200; ++i)
            params.addValue("uda" + i, udaValues[i]);

        // Returns the number of rows inserted.
        return getNamedParameterJdbcTemplate().update(sql.toString(), params);
    }

    @Override
    public Issue loadWorkSheetIssue(final int issueObjKey) {

        StringBuilder sql = new StringBuilder();
        sql.append(generateWorkSheetIssueQueryString(false));// false: no action
        sql.append(" WHERE isu.issue_obj_key = :issueObjKey");

        SqlParameterSource params = new MapSqlParameterSource("issueObjKey", issueObjKey);

        // Spring's queryForObject throws if the query returns no row or more than one row, rather
        // than returning null.
        return getNamedParameterJdbcTemplate().queryForObject(sql.toString(), params, new IssueRowMapper());
    }

    @Override
    public int setIssuesArchiveFlag(final Set<Integer> issueObjKeys, final boolean archived) {

        if (issueObjKeys.size() == 0)
            return 0;

        final StringBuilder sql = new StringBuilder();
        sql.append(" UPDATE issue \n");
        sql.append(" SET is_archived_flag = :isArchivedFlag \n");
        sql.append(" WHERE issue_obj_key IN (")
                .append(issueObjKeys.stream().map(String::valueOf).collect(Collectors.joining(",")))
                .append(")");

        // The flag is stored as 'Y' or 'N'.
        final SqlParameterSource params = new MapSqlParameterSource("isArchivedFlag", archived ? "Y" : "N");

        // Returns how many issues were updated. This update has no company filter.
        return getNamedParameterJdbcTemplate().update(sql.toString(), params);
    }

    @Override
    public int updateWorkSheetIssueProcessKey(int companyKey, int issueObjKey, int processKey) {

        StringBuilder sql = new StringBuilder();
        sql.append(" UPDATE issue \n");
        sql.append(" SET process_key = :processKey \n");
        sql.append(" WHERE company_key = :companyKey");
        sql.append("   AND issue_obj_key = :issueObjKey");

        SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey) //
                .addValue("issueObjKey", issueObjKey) //
                .addValue("processKey", processKey);

        return getNamedParameterJdbcTemplate().update(sql.toString(), params);
    }

    @Override
    public Map<Integer, Integer> getParentObjKeys(final int companyKey, Set<Integer> issueObjKeys) {

        final Map<Integer, Integer> result = new HashMap<>();
        if (issueObjKeys.size() == 0)
            return result;

        StringBuilder sql = new StringBuilder();
        sql.append("SELECT issue_obj_key, parent_obj_key FROM issue \n");
        sql.append("WHERE company_key = :companyKey \n");
        sql.append("  AND issue_obj_key IN (")
                .append(issueObjKeys.stream().map(String::valueOf).collect(Collectors.joining(",")))
                .append(")");

        SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey);
        // The row mapper fills the map directly and returns null, so the list that query returns
        // is discarded. An issue key with no matching row is simply absent from the map.
        getNamedParameterJdbcTemplate().query(sql.toString(), params, (rs, i) -> {
            result.put(rs.getInt(1), rs.getInt(2));
            return null;
        });

        return result;
    }

    @Override
    public Map<Integer, Integer> getWorkSheetIssueCount(final int companyKey, Set<Integer> parentObjKeys) {

        final Map<Integer, Integer> result = new HashMap<>();
        if (parentObjKeys.size() == 0)
            return result;

        StringBuilder sql = new StringBuilder();
        sql.append("SELECT parent_obj_key, COUNT(issue_obj_key) FROM issue \n");
        sql.append("WHERE company_key = :companyKey \n");
        sql.append("  AND parent_obj_key IN (")
                .append(parentObjKeys.stream().map(String::valueOf).collect(Collectors.joining(",")))
                .append(")");
        sql.append("GROUP BY parent_obj_key \n");

        final SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey);

        // A parent with no issues gets no row from GROUP BY, so it is absent from the map rather
        // than mapped to 0.
        getNamedParameterJdbcTemplate().query(sql.toString(), params, (rs, i) -> {
            result.put(rs.getInt(1), rs.getInt(2));
            return null;
        });

        return result;
    }

    @Override
    public int moveWorkSheetIssue(int companyKey, Set<Integer> issueObjKeys, int parentObjKey) {

        if (issueObjKeys.size() == 0)
            return 0;

        final StringBuilder sql = new StringBuilder();
        sql.append("UPDATE issue \n");
        sql.append("SET parent_obj_key = :parentObjKey \n");
        sql.append("WHERE company_key = :companyKey");
        sql.append("  AND issue_obj_key IN (")
                .append(issueObjKeys.stream().map(String::valueOf).collect(Collectors.joining(",")))
                .append(")");

        final SqlParameterSource params = new MapSqlParameterSource() //
                .addValue("companyKey", companyKey) //
                .addValue("parentObjKey", parentObjKey);

        // Returns how many issues were moved. Keys that do not belong to companyKey are left
        // unchanged.
        return getNamedParameterJdbcTemplate().update(sql.toString(), params);
    }

    @Override
    public Set<Integer> filterIssueObjKeysByParentType(Set<Integer> issueObjKeys, int objType) {
        // An empty set returns early, because an empty IN () list is not valid SQL. A null set
        // throws NullPointerException.
        if (issueObjKeys.size() == 0) {
            return new HashSet<>();
        }
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT i.issue_obj_key FROM issue i\n");
        sql.append("INNER JOIN obj_ref o ON i.root_obj_key = o.obj_key AND o.obj_type = :objType \n");
        // The keys are written into the SQL as integer text; objType is bound.
        sql.append("WHERE i.issue_obj_key IN (").append(issueObjKeys.stream().map(String::valueOf).collect(Collectors.joining(","))).append(")");
        SqlParameterSource params = new MapSqlParameterSource("objType", objType);
        List<Integer> result = getNamedParameterJdbcTemplate().queryForList(sql.toString(), params, Integer.class);
        return new HashSet<Integer>(result);
    }

    @Override
    public Set<Integer> getIssueRootObjKeys(int companyKey, Set<Integer> issueObjKeys) {
        if (issueObjKeys.size() == 0) {
            return new HashSet<>();
        }
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT i.root_obj_key FROM issue i\n");
        sql.append("WHERE i.company_key = :companyKey");
        sql.append("  AND  i.issue_obj_key IN (").append(issueObjKeys.stream().map(String::valueOf).collect(Collectors.joining(","))).append(")");
        SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey);
        List<Integer> result = getNamedParameterJdbcTemplate().queryForList(sql.toString(), params, Integer.class);
        return new HashSet<>(result);
    }

    @Override
    public int updateWorkSheetIssueSolution(int companyKey, int issueObjKey, String solution) {
        StringBuilder sql = new StringBuilder();
        sql.append("UPDATE issue SET solution = :solution \n");
        sql.append("WHERE issue_obj_key = :issueObjKey \n");
        sql.append("    AND company_key = :companyKey \n");
        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("issueObjKey", issueObjKey)
                .addValue("solution", solution);
        // Returns 0 when no issue of that key belongs to companyKey.
        int result = getNamedParameterJdbcTemplate().update(sql.toString(), params);
        return result;
    }

    @Override
    public List<Map<String, Object>> getIssueTypeByIssueObjKeys(int companyKey, Set<Integer> issueObjKeys) {
        if (issueObjKeys.size() == 0) {
            return new ArrayList<>();
        }
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT i.issue_obj_key, it.issue_type_key, it.issue_type_name, it.app_field_list1, it.app_field_list2, it.app_field_list3 \n");
        sql.append("    FROM issue i \n");
        // LEFT JOIN keeps issues whose type has no issue_type row.
        sql.append("    LEFT JOIN issue_type it ON i.issue_type = it.issue_type_key \n");
        sql.append("    WHERE i.company_key = :companyKey AND \n");
        sql.append("        i.issue_obj_key IN (").append(issueObjKeys.stream().map(Object::toString).collect(Collectors.joining(","))).append(")");
        SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey);

        // Column names are lower-cased; values may be null because of the LEFT JOIN
        return Objects.requireNonNull(getNamedParameterJdbcTemplate()).queryForList(sql.toString(), params).stream()
                .map(item -> {
                    Map<String, Object> row = new HashMap<>();
                    // Callers can use lower-case keys such as "issue_type_name" whatever case the
                    // driver reports.
                    item.forEach((key, value) -> row.put(key.toLowerCase(), value));
                    return row;
                }).collect(Collectors.toList());
    }

    @Override
    public int updateIssueRootObjKey(int companyKey, Set<Integer> issueObjKeys, int rootObjKey) {
        if (issueObjKeys.size() == 0) {
            return 0;
        }
        StringBuilder sql = new StringBuilder();
        // Root and parent are set to the same key, so the issues hang directly under rootObjKey.
        // Returns the number of rows changed.
        sql.append("UPDATE issue SET root_obj_key = :rootObjKey, parent_obj_key = :rootObjKey \n");
        sql.append("    WHERE company_key = :companyKey \n");
        sql.append("        AND issue_obj_key IN (").append(issueObjKeys.stream().map(Object::toString).collect(Collectors.joining(","))).append(")");
        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("rootObjKey", rootObjKey);
        int result = getNamedParameterJdbcTemplate().update(sql.toString(), params);
        return result;
    }

    @Override
    public Map<String, Object> getIssuePrintSettingByIssueTypeKey(int companyKey, int issueTypeKey) {
        Map<String, Object> result = new HashMap<>();
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT it.issue_print_setting, it.paper_size_setting FROM issue_Type it\n");
        sql.append("WHERE it.company_key = :companyKey");
        sql.append("  AND  it.issue_type_key = :issueTypeKey");
        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("issueTypeKey", issueTypeKey);
        // The row callback fills the outer map and returns null, so the list the query builds is
        // thrown away. With no matching row the map stays empty. With several rows, the last one
        // read wins.
        getNamedParameterJdbcTemplate().query(sql.toString(), params, (rs, i) -> {
            result.put("issue_print_setting", rs.getString(1));
            result.put("paper_size_setting", rs.getString(2));
            return null;
        });
        return result;
    }

    @Override
    public void updateIssuePrintSettingByIssueTypeKey(int companyKey, int issueTypeKey, String printSettingContent,
                                                      String paperSizeSetting, String showAttachmentFlag, String showSignatureRecordFlag) {
        StringBuilder sql = new StringBuilder();
        sql.append("UPDATE issue_Type SET ");
        sql.append(" issue_print_setting = :printSettingContent, ");
        sql.append(" paper_size_setting = :paperSizeSetting, \n");
        sql.append(" show_attachment_flag = :showAttachmentFlag,  \n");
        sql.append(" show_signature_record_flag = :showSignatureRecordFlag  \n");
        sql.append("WHERE company_key = :companyKey \n");
        sql.append(" AND issue_type_key = :issueTypeKey");
        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("issueTypeKey", issueTypeKey)
                .addValue("printSettingContent", printSettingContent)
                .addValue("paperSizeSetting", paperSizeSetting)
                .addValue("showAttachmentFlag", showAttachmentFlag)
                .addValue("showSignatureRecordFlag", showSignatureRecordFlag);
        // The update count is discarded, so a missing issue type changes nothing and raises no
        // error.
        getNamedParameterJdbcTemplate().update(sql.toString(), params);
    }

    @Override
    public int getIssueTypeKeyByIssueName(int companyKey, String issueTypeName) {
        StringBuilder sql = new StringBuilder();
        sql.append(" SELECT issue_type_key \n");
        sql.append(" FROM issue_type \n");
        sql.append(" WHERE company_key = :companyKey");
        sql.append("   AND issue_type_name = :issueTypeName ");
        SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey)
                .addValue("companyKey", companyKey)
                .addValue("issueTypeName", issueTypeName);
        // queryForObject needs exactly one row; with none or several it throws. The int cast
        // unboxes the result.
        return (int) getNamedParameterJdbcTemplate().queryForObject(sql.toString(), params, Integer.class);
    }

    @Override
    public void updateIssueUdaSign(int companyKey, int issueObjKey, String udaNo, String signContent) {
        // The column name cannot be a bind parameter, so udaNo is spliced into the SQL text. Only
        // an identifier shape (a letter or underscore, then letters, digits or underscores) gets
        // past this check. Null, or a name such as "a-b", throws before any SQL is built.
        if (udaNo == null || !udaNo.matches("[A-Za-z_][A-Za-z0-9_]*")) {
            throw new IllegalArgumentException("Invalid column name: " + udaNo);
        }
        StringBuilder sql = new StringBuilder();
        sql.append("UPDATE issue SET " + udaNo + " = ");
        sql.append(":signContent");
        sql.append(" \n");
        sql.append("    WHERE company_key = :companyKey \n");
        sql.append("        AND issue_obj_key = :issueObjKey");
        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("issueObjKey", issueObjKey)
                .addValue("signContent", signContent);
        // The row count is discarded; an unmatched issue is not reported.
        getNamedParameterJdbcTemplate().update(sql.toString(), params);
    }

    @Override
    public void updateImagePathWithIssueObjKey(int companyKey, int issueObjKey, String udaNo, String imagePath) {
        // The image path is the value of the issue's uda column udaNo.
        updateIssueUdaSign(companyKey, issueObjKey, udaNo, imagePath);
    }

    @Override
    public void insertIntoSign(int userKey, int companyKey, int issueObjKey, String udaLabel, String signContent,
            String udaNo, String action, String obsolescenceName) {
        StringBuilder sql = new StringBuilder();
        sql.append("INSERT INTO issue_uda_sign (company_key, issue_obj_key, user_key, uda_no, uda_label, \n");
        sql.append("    sign_content, action, obsolescence_name, created_at) \n");
        sql.append("VALUES (:companyKey, :issueObjKey, :userKey, :udaNo, :udaLabel, \n");
        sql.append("    :signContent, :action, :obsolescenceName, CURRENT_TIMESTAMP)");
        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("issueObjKey", issueObjKey)
                .addValue("userKey", userKey)
                .addValue("udaNo", udaNo)
                .addValue("udaLabel", udaLabel)
                .addValue("signContent", signContent)
                .addValue("action", action)
                .addValue("obsolescenceName", obsolescenceName);
        getNamedParameterJdbcTemplate().update(sql.toString(), params);
    }

    @Override
    public List<IssueTypeGroup> loadIssueTypesGroupByCompany(int companyKey) {
        // The ORDER BY is passed in as extraWhere. It works because extraWhere is added as the
        // last clause of the query.
        return loadAllIssueTypeGroups(companyKey, new Literal(" ORDER BY group_sort_order ASC, issue_type_group_key ASC "));
    }

    @Override
    public List<IssueTypeGroup> loadAllIssueTypeGroups(int companyKey, Literal extraWhere) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT company_key, \n");
        _sql.append("     issue_type_group_key, \n");
        _sql.append("     issue_type_group_name, \n");
        _sql.append("     is_enable, \n");
        _sql.append("     group_sort_order \n");
        _sql.append(" FROM issue_type_group \n");
        _sql.append(" WHERE company_key = :companyKey \n");
        // With null, no clause is added and rows come back in database order.
        if(null != extraWhere){
            _sql.append(" ").append(extraWhere.toString()).append(" \n");
        }
        SqlParameterSource params = new MapSqlParameterSource().addValue("companyKey", companyKey);
        return this.getNamedParameterJdbcTemplate().query(_sql.toString(), params,
                BeanPropertyRowMapper.newInstance( IssueTypeGroup.class ));
    }

    @Override
    public List<String> loadIssueTypesByIssueTypesGroupKey(int companyKey, int issueTypesGroupKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT it.issue_type_name \n");
        _sql.append(" FROM issue_type it \n");
        _sql.append(" left join issue_type_group_relation itgr on itgr.issue_type_key = it.issue_type_key \n");
        _sql.append(" left join issue_type_group itg ON itg.issue_type_group_key = itgr.issue_type_group_key \n");
        // Filtering on itg columns drops rows where the left joins found no group, so only types
        // in the given group are returned.
        _sql.append(" WHERE itg.company_key = :companyKey  \n");
        _sql.append(" AND itg.issue_type_group_key = :issueTypesGroupKey \n");
        _sql.append(" ORDER BY itg.group_sort_order ASC, it.issue_type_coding_no ASC, it.issue_type_key ASC \n");

        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("issueTypesGroupKey", issueTypesGroupKey);

        return this.getNamedParameterJdbcTemplate().queryForList(_sql.toString(), params, String.class);
    }

    @Override
    public void insertIssueTypeGroup(int companyKey, String issueTypeGroupName) {
        // is_enable is always 'Y' and group_sort_order is not set; the overload below also stores
        // a sort order.
        StringBuilder _sql = new StringBuilder();
        _sql.append(" INSERT INTO issue_type_group( \n");
        _sql.append("     company_key, \n");
        _sql.append("     issue_type_group_name, \n");
        _sql.append("     is_enable \n");
        _sql.append(" ) VALUES ( \n");
        _sql.append("     :companyKey, \n");
        _sql.append("     :issueTypeGroupName, \n");
        _sql.append("     :isEnable \n");
        _sql.append(" )");
        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("issueTypeGroupName", issueTypeGroupName)
                .addValue("isEnable", "Y");
        this.getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    @Override
    public int getNextIssueTypeGroupSortOrder(int companyKey) {
        // COALESCE makes the first group of a company get 1. If the highest order is 4, the next
        // is 5.
        String sql = "SELECT COALESCE(MAX(group_sort_order), 0) + 1 FROM issue_type_group WHERE company_key = :companyKey";
        MapSqlParameterSource param = new MapSqlParameterSource("companyKey", companyKey);
        return getNamedParameterJdbcTemplate().queryForObject(sql, param, Integer.class);
    }

    @Override
    public void insertIssueTypeGroup(int companyKey, String groupName, int sortOrder) {
        String sql = "INSERT INTO issue_type_group (company_key, issue_type_group_name, is_enable, group_sort_order) " +
                "VALUES (:companyKey, :groupName, 'Y', :sortOrder)";
        MapSqlParameterSource param = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("groupName", groupName)
                .addValue("sortOrder", sortOrder);
        getNamedParameterJdbcTemplate().update(sql, param);
    }

    @Override
    public int getIssueTypeGroupIDByGroupName(int companyKey, String issueTypeGroupName) {
        StringBuilder sql = new StringBuilder();
        sql.append(" SELECT issue_type_group_key \n");
        sql.append(" FROM issue_type_group \n");
        sql.append("    WHERE company_key = :companyKey \n");
        sql.append("        AND issue_type_group_name = :issueTypeGroupName \n");
        sql.append("   ORDER BY group_sort_order ASC");
        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("issueTypeGroupName", issueTypeGroupName);
        // Exactly one group must have this name for the company; otherwise queryForObject throws.
        // The ORDER BY does not choose between duplicates.
        return this.getNamedParameterJdbcTemplate().queryForObject(sql.toString(), params, Integer.class);
    }

    @Override
    public void deleteIssueTypeGroup(int companyKey, int issueTypeGroupKey) {
        // Only the group row is deleted here; its issue_type_group_relation rows are left as they
        // are.
        StringBuilder _sql = new StringBuilder();
        _sql.append(" DELETE FROM issue_type_group \n");
        _sql.append(" WHERE company_key = :companyKey \n");
        _sql.append(" AND issue_type_group_key = :issueTypeGroupKey \n");

        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("issueTypeGroupKey", issueTypeGroupKey);
        this.getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    @Override
    public List<IssueType> getIssueTypesByGroup(int companyKey, int issueTypeGroupKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT it.* \n");
        _sql.append(" FROM issue_type it \n");
        _sql.append(" LEFT JOIN issue_type_group_relation itgr ON itgr.issue_type_key=it.issue_type_key \n");
        _sql.append(" WHERE it.company_key = :companyKey \n");
        // Filtering on itgr drops types with no relation row, so in effect this is an inner join.
        _sql.append(" AND itgr.issue_type_group_key = :issueTypeGroupKey \n");
        _sql.append(" ORDER BY it.issue_type_coding_no ASC, it.issue_type_key ASC \n");

        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("issueTypeGroupKey", issueTypeGroupKey);
       return this.getNamedParameterJdbcTemplate().query(_sql.toString(), params,
                BeanPropertyRowMapper.newInstance( IssueType.class ));
    }

    @Override
    public Map<String, Object> getIssueTypesGroupByGroupKey(int companyKey, int issueTypeGroupKey) {
        Map<String, Object> result = new HashMap<>();
        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT * \n");
        _sql.append(" FROM issue_type_group \n");
        _sql.append(" WHERE company_key = :companyKey \n");
        _sql.append(" AND issue_type_group_key = :issueTypeGroupKey \n");
        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("issueTypeGroupKey", issueTypeGroupKey);
        // Columns are read by position from SELECT *, so this relies on issue_type_group listing
        // company_key, issue_type_group_key, issue_type_group_name and is_enable as its first four
        // columns. If no group matches, the empty map is returned.
        getNamedParameterJdbcTemplate().query(_sql.toString(), params, (rs, i) -> {
            result.put("companyKey", rs.getInt(1));
            result.put("issueTypeGroupKey", rs.getInt(2));
            String issueTypeGroupName = "";
            // A null name and an empty name both come back as "".
            if(rs.getString(3) != null && rs.getString(3).length() > 0){
                issueTypeGroupName = rs.getString(3);
            }
            result.put("issueTypeGroupName", issueTypeGroupName);
            result.put("isEnable", rs.getString(4));
            return null;
        });
        return result;
    }

    @Override
    public void updateIssueTypeGroupName(int companyKey, int issueTypeGroupKey, String issueTypeGroupName) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE issue_type_group \n");
        _sql.append(" SET issue_type_group_name = :issueTypeGroupName \n");
        _sql.append(" WHERE company_key = :companyKey \n");
        _sql.append(" AND issue_type_group_key = :issueTypeGroupKey \n");
        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("issueTypeGroupKey", issueTypeGroupKey)
                .addValue("issueTypeGroupName", issueTypeGroupName);
        this.getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    @Override
    public void updateIssueTypeGroupSortOrder(int companyKey, List<Map<String, Object>> sortList) {
        NamedParameterJdbcTemplate jdbc = getNamedParameterJdbcTemplate();
        
        String sql = "UPDATE issue_type_group SET group_sort_order = :sortOrder " +
                    "WHERE company_key = :companyKey AND issue_type_group_key = :groupKey";
        
        // One UPDATE is run per entry. Entries not matching a group of this company change
        // nothing.
        for (Map<String, Object> map : sortList) {
            // Both values must be Integer; another number type throws ClassCastException. A
            // missing key binds null.
            Integer groupKey = (Integer) map.get("groupKey");
            Integer sortOrder = (Integer) map.get("sortOrder");
            
            MapSqlParameterSource param = new MapSqlParameterSource()
            .addValue("companyKey", companyKey)
            .addValue("groupKey", groupKey)
            .addValue("sortOrder", sortOrder);
                    
            jdbc.update(sql, param);
        }
    }

    @Override
    public void insertNewIssueTypeToGroup(int companyKey, int issueTypeGroupKey, int issueTypeKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" INSERT INTO issue_type_group_relation( \n");
        _sql.append("     issue_type_group_key, \n");
        _sql.append("     issue_type_key \n");
        _sql.append(" ) VALUES ( \n");
        _sql.append("     :issueTypeGroupKey, \n");
        _sql.append("     :issueTypeKey \n");
        _sql.append(" )");
        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("issueTypeGroupKey", issueTypeGroupKey)
                .addValue("issueTypeKey", issueTypeKey);
        this.getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * The relation table carries no company key, so a row is found by origin group and type alone.
     * If the type is not in the origin group, nothing changes.
     */
    @Override
    public void updateIssueTypeGroupRelationMoveType(int originIssueTypeGroupKey, int moveToIssueTypeGroupKey, int issueTypeKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE issue_type_group_relation  \n");
        _sql.append(" SET issue_type_group_key = :moveToIssueTypeGroupKey \n");
        _sql.append(" WHERE issue_type_group_key = :originIssueTypeGroupKey  \n");
        _sql.append(" AND issue_type_key = :issueTypeKey \n");
        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("moveToIssueTypeGroupKey", moveToIssueTypeGroupKey)
                .addValue("originIssueTypeGroupKey", originIssueTypeGroupKey)
                .addValue("issueTypeKey", issueTypeKey);
        this.getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    @Override
    public List<ProjIssueType> loadAllProjIssueTypesByGroupKey(int companyKey, int projObjKey, int groupKey, String extraWhere) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(this.generateProjIssueTypeSQL());
        // Joining groups by company only, then the relation on both group and type, keeps just the
        // project types that belong to groupKey.
        _sql.append(" INNER JOIN issue_type_group itg ON itg.company_key = p.company_key \n");
        _sql.append(" INNER JOIN issue_type_group_relation itgr ON itgr.issue_type_group_key = itg.issue_type_group_key AND itgr.issue_type_key = p.issue_type_key  \n");
        _sql.append(" WHERE i.company_key = :companyKey \n");
        _sql.append(" AND p.proj_obj_key = :projObjKey \n");
        _sql.append(" AND itg.issue_type_group_key = :groupKey \n");
        // extraWhere is added after the WHERE conditions and before ORDER BY, so it has to
        // continue the condition, e.g. " AND ...".
        if(null != extraWhere){
            _sql.append(" ").append(extraWhere.toString()).append(" \n");
        }
        // Within each ordering level, lower is_archived_flag values come first.
        _sql.append(" ORDER BY p.is_archived_flag ASC, p.issue_type_seq_no ASC, i.issue_type_coding_no ASC, i.issue_type_key ASC");
        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("projObjKey", projObjKey)
                .addValue("groupKey", groupKey);
        return this.getNamedParameterJdbcTemplate().query(_sql.toString(), params,
                BeanPropertyRowMapper.newInstance( ProjIssueType.class ));
    }

    @Override
    public List<ProjIssueType> getIssueTypeInAllProj(int companyKey, int issueTypeKey) {
        StringBuilder _sql = new StringBuilder();
        // All proj_mars_enabled columns are returned, one row per project that enables this type.
        _sql.append(" SELECT p.* \n");
        _sql.append(" FROM proj_mars_enabled p \n");
        _sql.append(" WHERE p.issue_type_key=:issueTypeKey \n");
        _sql.append(" AND p.company_key=:companyKey \n");

        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("issueTypeKey", issueTypeKey)
                .addValue("companyKey", companyKey);


        return this.getNamedParameterJdbcTemplate().query(_sql.toString(), params,
                BeanPropertyRowMapper.newInstance( ProjIssueType.class ));

    }

    @Override
    public List<ProjIssueType> getProjOfIssueTypeList(int companyKey, List<Integer> issueTypeKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT p.proj_obj_key \n");
        _sql.append(" FROM proj_mars_enabled p \n");
        // The list is bound as one named parameter. NamedParameterJdbcTemplate expands a
        // collection into one placeholder per element.
        _sql.append(" WHERE p.issue_type_key IN (:issueTypeKey) \n");
        _sql.append(" AND p.company_key=:companyKey \n");
        // Grouping gives one row per project, so each returned ProjIssueType holds only
        // proj_obj_key.
        _sql.append(" group by p.proj_obj_key \n");

        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("issueTypeKey", issueTypeKey)
                .addValue("companyKey", companyKey);

        return this.getNamedParameterJdbcTemplate().query(_sql.toString(), params,
                BeanPropertyRowMapper.newInstance( ProjIssueType.class ));
    }

	/**
	 * Returns the highest issue_type_seq_no among the project's issue types in newGroupKey with
	 * the given archive flag, leaving out issueTypeKey itself and archived issue types. Returns 0
	 * when none match.
	 */
	@Override
	public int getSeqNoDescInGroupWithArchivedFlag(
			final int companyKey,
			final int projKey,
			final String archivedFlag,
			final int newGroupKey, 
			final int issueTypeKey) {
		
		StringBuilder _countSql = new StringBuilder();
		_countSql.append(" SELECT COUNT(p.issue_type_seq_no) \n");
		_countSql.append(" FROM proj_mars_enabled p \n");
		_countSql.append(" INNER JOIN issue_type it ON it.company_key = p.company_key AND it.issue_type_key = p.issue_type_key \n");
		// This join links groups by company only. The relation join and the newGroupKey filter are
		// what narrow it to a single group.
		_countSql.append(" INNER JOIN issue_type_group itg ON itg.company_key = p.company_key  \n");
		_countSql.append(" INNER JOIN issue_type_group_relation itgr ON itgr.issue_type_group_key = itg.issue_type_group_key AND itgr.issue_type_key = p.issue_type_key \n");
		_countSql.append(" WHERE itg.issue_type_group_key = :newGroupKey \n");
		_countSql.append("     AND p.company_key = :companyKey   \n");
		_countSql.append("     AND p.proj_obj_key = :projKey \n");
		_countSql.append("     AND p.is_archived_flag = :archivedFlag \n");
		_countSql.append("     AND p.issue_type_key!= :issueTypeKey \n");
		_countSql.append("     AND it.is_archived_flag='N' \n");
		
		SqlParameterSource params = new MapSqlParameterSource()
				.addValue("newGroupKey", newGroupKey)
				.addValue("companyKey", companyKey)
				.addValue("projKey", projKey)
				.addValue("archivedFlag", archivedFlag)
				.addValue("issueTypeKey", issueTypeKey);
		
		// Spring's queryForObject throws when a query returns no rows, so the count runs first and
		// the fetch below only runs when at least one row qualifies. COUNT of the column skips
		// rows whose issue_type_seq_no is null.
		int countResult = this.getNamedParameterJdbcTemplate().queryForObject(_countSql.toString(), params, Integer.class);
		// No other unarchived issue type of this group has a sequence number in the project, so 0
		// is returned. For example, a caller adding 1 would then get 1.
		if(countResult == 0) {
			return 0;
		}
		// The WHERE clause must stay identical to the count query above. If they differ, the count
		// can pass while this query finds no rows and throws.
		StringBuilder _sql = new StringBuilder();
		_sql.append(" SELECT p.issue_type_seq_no \n");
		_sql.append(" FROM proj_mars_enabled p \n");
		_sql.append(" INNER JOIN issue_type it ON it.company_key = p.company_key AND it.issue_type_key = p.issue_type_key \n");
		_sql.append(" INNER JOIN issue_type_group itg ON itg.company_key = p.company_key  \n");
		_sql.append(" INNER JOIN issue_type_group_relation itgr ON itgr.issue_type_group_key = itg.issue_type_group_key AND itgr.issue_type_key = p.issue_type_key \n");
		_sql.append(" WHERE itg.issue_type_group_key = :newGroupKey \n");
		_sql.append("     AND p.company_key = :companyKey   \n");
		_sql.append("     AND p.proj_obj_key = :projKey \n");
		_sql.append("     AND p.is_archived_flag = :archivedFlag \n");
		_sql.append("     AND p.issue_type_key!= :issueTypeKey \n");
		_sql.append("     AND it.is_archived_flag='N' \n");
		_sql.append("     ORDER BY p.issue_type_seq_no DESC \n");
		_sql.append(" FETCH FIRST 1 ROWS ONLY \n");
		int result = this.getNamedParameterJdbcTemplate().queryForObject(_sql.toString(), params, Integer.class);
		return result;
	}
	
	/**
	 * Sets the sequence number whatever the archive flag of the row.
	 */
	@Override
	public void updateIssueTypeSeqInProj(final int companyKey, final int projKey, final int issueTypeKey, final int newSeqNo) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(" UPDATE proj_mars_enabled  \n");
		_sql.append(" SET issue_type_seq_no = :newSeqNo \n");
		_sql.append(" WHERE company_key = :companyKey  \n");
		_sql.append(" AND issue_type_key = :issueTypeKey \n");
		_sql.append(" AND proj_obj_key = :projKey \n");
		SqlParameterSource params = new MapSqlParameterSource()
				.addValue("companyKey", companyKey)
				.addValue("projKey", projKey)
				.addValue("issueTypeKey", issueTypeKey)
				.addValue("newSeqNo", newSeqNo);
		
		this.getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}

	// ---- IssueTypeMenuGroup CRUD ----

	@Override
	public List<IssueTypeMenuGroup> loadIssueTypeMenuGroups(int companyKey, int projObjKey) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(" SELECT company_key, proj_obj_key, menu_group_key, menu_group_name, sort_order \n");
		_sql.append(" FROM proj_issue_type_menu_group \n");
		_sql.append(" WHERE company_key = :companyKey \n");
		_sql.append(" AND proj_obj_key = :projObjKey \n");
		_sql.append(" ORDER BY sort_order ASC, menu_group_key ASC");

		SqlParameterSource params = new MapSqlParameterSource()
				.addValue("companyKey", companyKey)
				.addValue("projObjKey", projObjKey);
		List<IssueTypeMenuGroup> menuGroups = this.getNamedParameterJdbcTemplate().query(
				_sql.toString(), params, BeanPropertyRowMapper.newInstance(IssueTypeMenuGroup.class));
		// Set isDefaultFlag: first key by convention (key=1) is default
		for (IssueTypeMenuGroup menuGroup : menuGroups) {
			// The default group is chosen by key, not by sort order. Key 1 is the key that
			// insertDefaultIssueTypeMenuGroupIfAbsent creates and that cloneIssueTypeMenuGroups
			// copies unchanged.
			menuGroup.setIsDefaultFlag(menuGroup.getMenuGroupKey() == 1 ? "Y" : "N");
		}
		return menuGroups;
	}

	@Override
	public int insertIssueTypeMenuGroup(int companyKey, int projObjKey, String menuGroupName) {
		SqlParameterSource keyParams = new MapSqlParameterSource()
				.addValue("companyKey", companyKey)
				.addValue("projObjKey", projObjKey);

		// computes the next available menu group key (max + 1) to avoid collisions
		String keySql = " SELECT COALESCE(MAX(menu_group_key), 0) + 1 FROM proj_issue_type_menu_group \n" +
				" WHERE company_key = :companyKey AND proj_obj_key = :projObjKey";
		// The key is one more than the project's highest key, and the first key is 1. For example,
		// keys 1, 2 and 5 give 6. The key and sort_order are computed separately, because
		// reordering can make them differ.
		int newMenuGroupKey = this.getNamedParameterJdbcTemplate().queryForObject(keySql, keyParams, Integer.class);

		// computes the next sort_order (max + 1) to place the new group at the end
		String seqSql = " SELECT COALESCE(MAX(sort_order), 0) + 1 FROM proj_issue_type_menu_group \n" +
				" WHERE company_key = :companyKey AND proj_obj_key = :projObjKey";
		// The new group goes after the current highest sort_order. For example, sort orders 1 and
		// 3 give 4, and an empty project gives 1.
		int newSeqNo = this.getNamedParameterJdbcTemplate().queryForObject(seqSql, keyParams, Integer.class);

		StringBuilder _sql = new StringBuilder();
		_sql.append(" INSERT INTO proj_issue_type_menu_group ( \n");
		_sql.append("     company_key, proj_obj_key, menu_group_key, menu_group_name, sort_order \n");
		_sql.append(" ) VALUES ( \n");
		_sql.append("     :companyKey, :projObjKey, :menuGroupKey, :menuGroupName, :groupSeqNo \n");
		_sql.append(" )");

		SqlParameterSource params = new MapSqlParameterSource()
				.addValue("companyKey", companyKey)
				.addValue("projObjKey", projObjKey)
				.addValue("menuGroupKey", newMenuGroupKey)
				.addValue("menuGroupName", menuGroupName)
				.addValue("groupSeqNo", newSeqNo);
		this.getNamedParameterJdbcTemplate().update(_sql.toString(), params);
		// Returns the generated key so the caller can refer to the new group.
		return newMenuGroupKey;
	}

	@Override
	public void createIssueTypeMenuGroup(int companyKey, int projObjKey, int menuGroupKey, String menuGroupName, int sortOrder) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(" INSERT INTO proj_issue_type_menu_group ( \n");
		_sql.append("     company_key, proj_obj_key, menu_group_key, menu_group_name, sort_order \n");
		_sql.append(" ) VALUES ( \n");
		_sql.append("     :companyKey, :projObjKey, :menuGroupKey, :menuGroupName, :sortOrder \n");
		_sql.append(" )");

		SqlParameterSource params = new MapSqlParameterSource()
				.addValue("companyKey", companyKey)
				.addValue("projObjKey", projObjKey)
				.addValue("menuGroupKey", menuGroupKey)
				.addValue("menuGroupName", (menuGroupName == null || menuGroupName.isEmpty()) ? null : menuGroupName)
				.addValue("sortOrder", sortOrder);
		this.getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}

	@Override
	public void updateIssueTypeMenuGroupName(int companyKey, int projObjKey, int menuGroupKey, String menuGroupName) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(" UPDATE proj_issue_type_menu_group \n");
		_sql.append(" SET menu_group_name = :menuGroupName \n");
		_sql.append(" WHERE company_key = :companyKey \n");
		_sql.append(" AND proj_obj_key = :projObjKey \n");
		_sql.append(" AND menu_group_key = :menuGroupKey");

		SqlParameterSource params = new MapSqlParameterSource()
				.addValue("companyKey", companyKey)
				.addValue("projObjKey", projObjKey)
				.addValue("menuGroupKey", menuGroupKey)
				.addValue("menuGroupName", menuGroupName);
		// Unlike createIssueTypeMenuGroup, this stores an empty name as an empty string rather
		// than null.
		this.getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}

	@Override
	public void updateIssueTypeMenuGroupSortOrder(int companyKey, int projObjKey, List<Map<String, Object>> sortList) {
		String sql = " UPDATE proj_issue_type_menu_group \n" +
				" SET sort_order = :seqNo \n" +
				" WHERE company_key = :companyKey \n" +
				" AND proj_obj_key = :projObjKey \n" +
				" AND menu_group_key = :menuGroupKey";
		// Each entry needs "menuGroupKey" and "seqNo". A missing entry binds null. Groups not
		// listed keep their sort_order, and an empty list changes nothing.
		for (Map<String, Object> sortObj : sortList) {
			SqlParameterSource params = new MapSqlParameterSource()
					.addValue("companyKey", companyKey)
					.addValue("projObjKey", projObjKey)
					.addValue("menuGroupKey", sortObj.get("menuGroupKey"))
					.addValue("seqNo", sortObj.get("seqNo"));
			this.getNamedParameterJdbcTemplate().update(sql, params);
		}
	}

	@Override
	public void deleteIssueTypeMenuGroup(int companyKey, int projObjKey, int menuGroupKey) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(" DELETE FROM proj_issue_type_menu_group \n");
		_sql.append(" WHERE company_key = :companyKey \n");
		_sql.append(" AND proj_obj_key = :projObjKey \n");
		_sql.append(" AND menu_group_key = :menuGroupKey");

		SqlParameterSource params = new MapSqlParameterSource()
				.addValue("companyKey", companyKey)
				.addValue("projObjKey", projObjKey)
				.addValue("menuGroupKey", menuGroupKey);
		// Rows in proj_mars_enabled that still point at this menu_group_key are left as they are.
		// countEnabledIssueTypesInMenuGroup reports how many unarchived ones remain.
		this.getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}

	@Override
	public void deleteAllIssueTypeMenuGroups(int companyKey, int projObjKey) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(" DELETE FROM proj_issue_type_menu_group \n");
		_sql.append(" WHERE company_key = :companyKey \n");
		_sql.append(" AND proj_obj_key = :projObjKey");

		SqlParameterSource params = new MapSqlParameterSource()
				.addValue("companyKey", companyKey)
				.addValue("projObjKey", projObjKey);
		this.getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}

	@Override
	public int countIssueTypeMenuGroups(int companyKey, int projObjKey) {
		String sql = " SELECT COUNT(*) FROM proj_issue_type_menu_group \n" +
				" WHERE company_key = :companyKey AND proj_obj_key = :projObjKey";
		SqlParameterSource params = new MapSqlParameterSource()
				.addValue("companyKey", companyKey)
				.addValue("projObjKey", projObjKey);
		return this.getNamedParameterJdbcTemplate().queryForObject(sql, params, Integer.class);
	}

	@Override
	public int countEnabledIssueTypesInMenuGroup(int companyKey, int projObjKey, int menuGroupKey) {
		String sql = " SELECT COUNT(*) FROM proj_mars_enabled \n" +
				" WHERE company_key = :companyKey \n" +
				" AND proj_obj_key = :projObjKey \n" +
				" AND menu_group_key = :menuGroupKey \n" +
				" AND is_archived_flag = 'N'";
		SqlParameterSource params = new MapSqlParameterSource()
				.addValue("companyKey", companyKey)
				.addValue("projObjKey", projObjKey)
				.addValue("menuGroupKey", menuGroupKey);
		return this.getNamedParameterJdbcTemplate().queryForObject(sql, params, Integer.class);
	}

	@Override
	public Integer getEnabledMenuGroupKeyOfIssueType(int companyKey, int projObjKey, int issueTypeKey) {
		String sql = " SELECT menu_group_key FROM proj_mars_enabled \n" +
				" WHERE company_key = :companyKey \n" +
				" AND proj_obj_key = :projObjKey \n" +
				" AND issue_type_key = :issueTypeKey \n" +
				" AND is_archived_flag = 'N'";
		SqlParameterSource params = new MapSqlParameterSource()
				.addValue("companyKey", companyKey)
				.addValue("projObjKey", projObjKey)
				.addValue("issueTypeKey", issueTypeKey);
		// queryForList is used instead of queryForObject so that a missing row returns null
		// instead of throwing. With no ORDER BY, the row picked when several match is not fixed.
		List<Integer> keys = this.getNamedParameterJdbcTemplate().queryForList(sql, params, Integer.class);
		return keys.isEmpty() ? null : keys.get(0);
	}

	@Override
	public void insertDefaultIssueTypeMenuGroupIfAbsent(int companyKey, int projObjKey) {
		// If any group exists, even one that is not key 1, nothing is inserted.
		if (countIssueTypeMenuGroups(companyKey, projObjKey) > 0) {
			return;
		}
		String sql = " INSERT INTO proj_issue_type_menu_group ( \n" +
				"     company_key, proj_obj_key, menu_group_key, sort_order \n" +
				" ) VALUES ( \n" +
				"     :companyKey, :projObjKey, 1, 1 \n" +
				" )";
		SqlParameterSource params = new MapSqlParameterSource()
				.addValue("companyKey", companyKey)
				.addValue("projObjKey", projObjKey);
		this.getNamedParameterJdbcTemplate().update(sql, params);
	}

	/**
	 * Copies every menu group of oldParentObjKey to newParentObjKey with the same keys and sort
	 * orders, so key 1 stays the default. If the old parent has no groups, nothing is inserted.
	 */
	@Override
	public void cloneIssueTypeMenuGroups(int companyKey, int oldParentObjKey, int newParentObjKey) {
		StringBuilder sql = new StringBuilder();
		sql.append("INSERT INTO proj_issue_type_menu_group(");
		sql.append("  company_key,");
		sql.append("  proj_obj_key,");
		sql.append("  menu_group_key,");
		sql.append("  menu_group_name,");
		sql.append("  sort_order)");
		sql.append("  SELECT company_key,");
		sql.append("    :newParentObjKey,");
		sql.append("    menu_group_key,");
		sql.append("    menu_group_name,");
		sql.append("    sort_order");
		sql.append("  FROM proj_issue_type_menu_group");
		sql.append("  WHERE company_key = :companyKey AND");
		sql.append("        proj_obj_key = :oldParentObjKey");

		SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey)
				.addValue("oldParentObjKey", oldParentObjKey)
				.addValue("newParentObjKey", newParentObjKey);
		this.getNamedParameterJdbcTemplate().update(sql.toString(), params);
	}

	@Override
	public IssueTypeGroup getIssueTypeGroupByIssueTypeKey(final int companyKey, final int issueTypeKey) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(" SELECT itg.* \n");
		_sql.append(" FROM issue_type_group itg \n");
		// The WHERE filter on itgr.issue_type_key drops unmatched rows, so this behaves like an
		// inner join.
		_sql.append(" LEFT JOIN issue_type_group_relation itgr ON itgr.issue_type_group_key = itg.issue_type_group_key \n");
		_sql.append(" WHERE itg.company_key = :companyKey \n");
		_sql.append(" AND itgr.issue_type_key = :issueTypeKey \n");

		SqlParameterSource params	 = new MapSqlParameterSource()
				.addValue("companyKey", companyKey)
				.addValue("issueTypeKey", issueTypeKey);
		// queryForObject throws unless exactly one group matches. Neither an unlinked issue type
		// nor one in several groups returns a value.
		return this.getNamedParameterJdbcTemplate().queryForObject(
				_sql.toString(),
				params,
				BeanPropertyRowMapper.newInstance(IssueTypeGroup.class));
	}



	@Override
	public List<IssueTypeGroup> loadUnarchivedProjIssueTypeGroups(final int companyKey, final int projObjKey) {
		// These aliases must match those used in loadAllProjectIssueTypeGroups.
		Literal literal = new Literal(" AND i.is_archived_flag = 'N' AND p.is_archived_flag = 'N' ");
		return loadAllProjectIssueTypeGroups(companyKey, projObjKey, literal);
	}

	@Override
	public List<IssueTypeGroup> loadUnarchivedProjIssueTypeGroupWithProcessType(final int companyKey, final int projObjKey) {
		// Excludes issue types with processing mode 'P'
		Literal literal = new Literal(" AND i.is_archived_flag = 'N' AND p.is_archived_flag = 'N' AND i.processing_mode != 'P' ");
		return loadAllProjectIssueTypeGroups(companyKey, projObjKey, literal);
	}

	/**
	 * loads task issue type groups for task/project
	 * @param companyKey
	 * @param projObjKey
	 * @param extraWhere
	 * @return
	 */
	@Override
	public List<IssueTypeGroup> loadAllProjectIssueTypeGroups(final int companyKey, final int projObjKey, final Literal extraWhere) {
		// Build SQL
		StringBuilder _sql = new StringBuilder();

		// Select Issue Type Group
		_sql.append(" SELECT itg.issue_type_group_key, itg.issue_type_group_name, itg.group_sort_order \n");
		_sql.append(" FROM issue_type i \n");
		_sql.append(" INNER JOIN proj_mars_enabled p ON p.issue_type_key = i.issue_type_key \n");
		_sql.append(" INNER JOIN issue_type_group itg ON itg.company_key = p.company_key \n");
		_sql.append(" INNER JOIN issue_type_group_relation itgr ON itgr.issue_type_group_key = itg.issue_type_group_key AND itgr.issue_type_key = p.issue_type_key \n");
		_sql.append(" WHERE i.company_key = :companyKey \n");
		_sql.append(" AND p.proj_obj_key = :projObjKey \n");

		// Extra conditions (e.g. processing_mode, archived state)
		if (extraWhere != null) {
			// extraWhere is pasted into the SQL as raw text. It must start with AND and may use
			// only the aliases i, p, itg and itgr. A null value adds no filter, so archived rows
			// are included.
			_sql.append(" ").append(extraWhere.toString()).append(" \n");
		}

		// A group appears once per enabled issue type, so GROUP BY folds those rows into one row
		// per group.
		_sql.append(" GROUP BY itg.issue_type_group_key, itg.issue_type_group_name, itg.group_sort_order \n");
		_sql.append(" ORDER BY itg.group_sort_order ASC, itg.issue_type_group_key ASC");

		SqlParameterSource params = new MapSqlParameterSource()
				.addValue("companyKey", companyKey)
				.addValue("projObjKey", projObjKey);
		return this.getNamedParameterJdbcTemplate().query(_sql.toString(), params, BeanPropertyRowMapper.newInstance(IssueTypeGroup.class));
	}

	/**
	 * gets issue type list from task obj key
	 * @param companyKey
	 * @param projObjKey
	 * @param taskObjKey
	 * @param isTaskFlowEnabled
	 * @return
	 */
	@Override
	public List<IssueType> getIssueTypeByProjParentObjKey(final int companyKey, final int projObjKey, final int taskObjKey,  final boolean isTaskFlowEnabled) {
		// Combines issue types of unarchived issues directly under the task with issue types set
		// to be shown for that task. Both parts require the issue type to be unarchived and
		// enabled for the project.
		StringBuilder _sql = new StringBuilder();

		// L1: get issue types of the issues under the task
		_sql.append(" SELECT it.issue_type_key, it.issue_type_name, it.processing_mode FROM \n");
		_sql.append(" ( \n");
		_sql.append(" SELECT it.issue_type_key, it.issue_type_name, it.processing_mode \n");
		_sql.append(" FROM issue i \n");
		_sql.append(" INNER JOIN issue_type it ON i.issue_type=it.issue_type_key \n");
		_sql.append(" INNER JOIN proj_mars_enabled pme ON pme.issue_type_key = i.issue_type AND pme.company_key = i.company_key AND pme.proj_obj_key = i.root_obj_key \n");
		_sql.append(" WHERE i.root_obj_key=:projObjKey \n");
		_sql.append(" AND i.company_key=:companyKey \n");
		_sql.append(" AND i.parent_obj_key=:taskKey \n");
		_sql.append(" AND pme.is_archived_flag='N' \n");
		_sql.append(" AND it.is_archived_flag='N' \n");
		_sql.append(" AND i.is_archived_flag='N' \n");

		// The 'S' filter is added to each branch of the UNION separately. Both must change
		// together, or the other branch lets other modes through.
		if (!isTaskFlowEnabled) {
			_sql.append(" AND it.processing_mode='S' \n");
		}

		// L2: union with get issue type from task setting and split by parent obj key
		_sql.append(" UNION \n");
		_sql.append(" SELECT it.issue_type_key, it.issue_type_name, it.processing_mode \n");
		_sql.append(" FROM issue_type it \n");
		_sql.append(" INNER JOIN proj_mars_enabled pme ON pme.issue_type_key = it.issue_type_key AND pme.company_key = it.company_key \n");
		_sql.append(" INNER JOIN proj_task_show_setting ptss ON ptss.company_key = pme.company_key AND ptss.issue_type_key = pme.issue_type_key AND ptss.proj_obj_key = pme.proj_obj_key \n");
		_sql.append(" WHERE pme.proj_obj_key=:projObjKey \n");
		_sql.append(" AND pme.company_key=:companyKey \n");
		_sql.append(" AND pme.is_archived_flag='N' \n");
		_sql.append(" AND it.is_archived_flag='N' \n");
		_sql.append(" AND ptss.task_obj_key=:taskKey \n");
		_sql.append(" AND ptss.is_show_task='Y' \n");

		if (!isTaskFlowEnabled) {
			_sql.append(" AND it.processing_mode='S' \n");
		}

		_sql.append(" ) it \n");
		// Ordering applies to the combined result, not to each branch.
		_sql.append(" ORDER BY it.issue_type_key  \n");

		SqlParameterSource params= new MapSqlParameterSource()
				.addValue("companyKey", companyKey)
				.addValue("taskKey", taskObjKey)
				.addValue("projObjKey", projObjKey);

		List<IssueType> issueTypeList = this.getNamedParameterJdbcTemplate().query(_sql.toString(), params,
				BeanPropertyRowMapper.newInstance(IssueType.class));

		return issueTypeList;
	}

	/**
	 * Updates data for a row in proj_task_show_setting table
	 * @param companyKey
	 * @param projObjKey
	 * @param issueTypeKey
	 * @param isShowTask
	 * @param taskKey
	 */
	@Override
	public void updateIsShowTask(final int companyKey, final int projObjKey, final int issueTypeKey, final String isShowTask, final int taskKey) {
		// Only an existing row is changed. If no row matches, nothing is updated, no row is
		// inserted and no error is raised.
		StringBuilder _sql = new StringBuilder();
		_sql.append(" UPDATE proj_task_show_setting  \n");
		_sql.append(" SET is_show_task = :isShowTask \n");
		_sql.append(" WHERE company_key = :companyKey  \n");
		_sql.append(" AND issue_type_key = :issueTypeKey \n");
		_sql.append(" AND proj_obj_key = :projKey \n");
		_sql.append(" AND task_obj_key = :taskKey \n");

		SqlParameterSource params = new MapSqlParameterSource()
				.addValue("companyKey", companyKey)
				.addValue("projKey", projObjKey)
				.addValue("issueTypeKey", issueTypeKey)
				.addValue("taskKey", taskKey)
				.addValue("isShowTask", isShowTask);

		this.getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}

    /**
 * Data access for issue types, issue states, show settings, related-issue auto-fill settings and
 * leave records. Queries go through the shared JDBC templates from DaoBase.
 */

	@Override
	public List<IssueType> getProjIssueTypeByGroup(int companyKey, int projObjKey, int groupKey, boolean isTaskFlowEnabled, String extraWhere) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(" SELECT it.* \n");
		_sql.append(" FROM issue_type it  \n");
		_sql.append(" INNER JOIN issue_type_group itg ON itg.company_key = it.company_key \n");
		_sql.append(" INNER JOIN issue_type_group_relation itgr ON itgr.issue_type_group_key = itg.issue_type_group_key AND itgr.issue_type_key = it.issue_type_key \n");
		_sql.append(" INNER JOIN proj_mars_enabled pme ON pme.issue_type_key = it.issue_type_key AND pme.company_key = it.company_key \n");
		_sql.append(" WHERE pme.proj_obj_key= :projObjKey \n");
		_sql.append(" AND pme.company_key= :companyKey \n");
		_sql.append(" AND itg.issue_type_group_key= :groupKey \n");

		// Without task flow, only issue types with processing_mode 'S' are listed.
		if (!isTaskFlowEnabled)
			_sql.append(" AND it.processing_mode='S' \n");

		// extraWhere is appended as-is after the fixed conditions and before ORDER BY, so it must
		// begin with its own connector such as AND. Null adds nothing.
		if (extraWhere != null)
			_sql.append(" ").append(extraWhere).append(" \n");

		_sql.append(" ORDER BY it.issue_type_key \n");

		SqlParameterSource params = new MapSqlParameterSource()
				.addValue("companyKey", companyKey)
				.addValue("projObjKey", projObjKey)
				.addValue("groupKey", groupKey);

		List<IssueType> issueTypeList = this.getNamedParameterJdbcTemplate().query(_sql.toString(), params, BeanPropertyRowMapper.newInstance(IssueType.class));
		return issueTypeList;
	}


	@Override
	public void insertIsShowTask(int companyKey, int projObjKey, int issueTypeKey, String isShowTask, int taskKey) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(" INSERT INTO proj_task_show_setting( \n");
		_sql.append("     company_key, \n");
		_sql.append("     proj_obj_key, \n");
		_sql.append("     task_obj_key, \n");
		_sql.append("     issue_type_key, \n");
		_sql.append("     is_show_task \n");
		_sql.append(" ) VALUES ( \n");
		_sql.append("     :companyKey, \n");
		_sql.append("     :projObjKey, \n");
		_sql.append("     :taskKey, \n");
		_sql.append("     :issueTypeKey, \n");
		_sql.append("     :isShowTask \n");
		_sql.append(" )");

		SqlParameterSource params = new MapSqlParameterSource()
				.addValue("companyKey", companyKey)
				.addValue("projObjKey", projObjKey)
				.addValue("taskKey", taskKey)
				.addValue("issueTypeKey", issueTypeKey)
				.addValue("isShowTask", isShowTask);

		this.getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}


	@Override
	public List<ProjIssueType> getSeqOrderByIssueTypeListInProj(int companyKey, int projObjKey, List<Integer> issueTypeKeyList) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(" SELECT p.* \n");
		_sql.append(" FROM proj_mars_enabled p  \n");
		_sql.append(" INNER JOIN issue_type it ON it.issue_type_key = p.issue_type_key  \n");
		// The list is expanded into one bind placeholder per element.
		_sql.append(" WHERE p.issue_type_key IN (:issueTypeKeyList)  \n");
		_sql.append(" AND p.company_key=:companyKey \n");
		_sql.append(" AND p.proj_obj_key=:projObjKey \n");
		// issue_type_key is the last sort key, which gives a fixed order when sequence and coding
		// numbers tie.
		_sql.append(" ORDER BY p.issue_type_seq_no ASC, it.issue_type_coding_no ASC, it.issue_type_key ASC \n");

		SqlParameterSource params = new MapSqlParameterSource()
				.addValue("companyKey", companyKey)
				.addValue("projObjKey", projObjKey)
				.addValue("issueTypeKeyList", issueTypeKeyList);

		return this.getNamedParameterJdbcTemplate().query(_sql.toString(), params, BeanPropertyRowMapper.newInstance(ProjIssueType.class));
	}


	@Override
	public int getProjIssueTypeCountOfShowSetting(int companyKey, int projObjKey, int issueTypeKey, String isShowTask, int taskKey) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(" SELECT COUNT(ptss.issue_type_key) \n");
		_sql.append(" FROM proj_task_show_setting ptss \n");
		_sql.append(" WHERE ptss.company_key = :companyKey   \n");
		_sql.append("     AND ptss.proj_obj_key= :projObjKey \n");
		_sql.append("     AND ptss.task_obj_key= :taskKey   \n");
		_sql.append("     AND ptss.issue_type_key = :issueTypeKey \n");
		_sql.append("     AND ptss.is_show_task = :isShowTask \n");

		SqlParameterSource params = new MapSqlParameterSource()
				.addValue("companyKey", companyKey)
				.addValue("projObjKey", projObjKey)
				.addValue("taskKey", taskKey)
				.addValue("issueTypeKey", issueTypeKey)
				.addValue("isShowTask", isShowTask);

		// COUNT always yields exactly one row, so queryForObject never sees an empty result here.
		return (Integer) this.getNamedParameterJdbcTemplate().queryForObject(_sql.toString(), params, Integer.class);
	}


	@Override
	public List<Issue> getProjIssueByIssueTypeKey(int companyKey, int projObjKey, int taskObjKey, int issueTypeKey, String extraWhere) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(" SELECT i.issue_obj_key, i.last_modified_at, i.plan_finish, i.issue_state_key, i.is_archived_flag \n");
		_sql.append(" FROM issue i \n");
		_sql.append(" WHERE i.is_archived_flag='N'      \n");
		_sql.append("     AND i.company_key = :companyKey   \n");
		_sql.append("     AND i.root_obj_key = :projObjKey \n");
		_sql.append("     AND i.parent_obj_key = :taskObjKey   \n");
		_sql.append("     AND i.issue_type = :issueTypeKey \n");
		// extraWhere must come before the ORDER BY line, because appending it after ORDER BY would
		// put conditions inside the sort clause.
		if (extraWhere != null)
			_sql.append(" ").append(extraWhere).append(" \n");
		_sql.append("     ORDER BY i.last_modified_at DESC \n");

		SqlParameterSource params = new MapSqlParameterSource()
				.addValue("companyKey", companyKey)
				.addValue("projObjKey", projObjKey)
				.addValue("taskObjKey", taskObjKey)
				.addValue("issueTypeKey", issueTypeKey);

		return this.getNamedParameterJdbcTemplate().query(_sql.toString(), params, BeanPropertyRowMapper.newInstance(Issue.class));

	}


	@Override
	public List<IssueStateDef> loadIssueStateDefsOrderByDefine(int issueTypeKey, String extraWhere) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(" SELECT issue_type_key, \n");
		_sql.append("     state_key, \n");
		_sql.append("     state_name, \n");
		_sql.append("     description, \n");
		_sql.append("     is_finish_state_flag, \n");
		_sql.append("     is_terminate_state_flag, \n");
		_sql.append("     is_archived_flag \n");
		_sql.append(" FROM issue_state_def \n");
		_sql.append(" WHERE issue_type_key = :issueTypeKey \n");
		_sql.append("     AND is_archived_flag = 'N' \n");
		// extraWhere is added after the archived filter. This query has no ORDER BY, so rows come
		// back in whatever order the database gives.
		if (extraWhere != null)
			_sql.append(" ").append(extraWhere).append(" \n");

		SqlParameterSource params = new MapSqlParameterSource()
				.addValue("issueTypeKey", issueTypeKey);

		return this.getNamedParameterJdbcTemplate().query(_sql.toString(), params, BeanPropertyRowMapper.newInstance(IssueStateDef.class));
	}


	@Override
	public int getProjIssueTypeCountOfStatusKey(int companyKey, int projObjKey, int taskKey, int issueTypeKey, int stateKey) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(" SELECT COUNT(isd.issue_type_key) \n");
		_sql.append(" FROM issue_state_def isd \n");
		// An issue counts only when its type, company and current state match a non-archived state
		// definition.
		_sql.append(" INNER JOIN issue i ON i.issue_type= isd.issue_type_key AND i.company_key = isd.company_key AND i.issue_state_key=isd.state_key \n");
		_sql.append(" WHERE isd.is_archived_flag = 'N'   \n");
		_sql.append("     AND i.is_archived_flag = 'N' \n");
		_sql.append("     AND i.company_key= :companyKey \n");
		_sql.append("     AND i.root_obj_key= :projObjKey \n");
		_sql.append("     AND i.parent_obj_key= :taskKey   \n");
		_sql.append("     AND i.issue_type = :issueTypeKey \n");
		_sql.append("     AND i.issue_state_key = :stateKey \n");

		SqlParameterSource params = new MapSqlParameterSource()
				.addValue("companyKey", companyKey)
				.addValue("projObjKey", projObjKey)
				.addValue("taskKey", taskKey)
				.addValue("issueTypeKey", issueTypeKey)
				.addValue("stateKey", stateKey);

		return (Integer) this.getNamedParameterJdbcTemplate().queryForObject(_sql.toString(), params, Integer.class);
	}


	@Override
	public int getIssueStateDefCount(int issueStateKey) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(" SELECT COUNT(isd.issue_type_key) \n");
		_sql.append(" FROM issue_state_def isd \n");
		// This count covers every issue type and company, and includes archived definitions.
		_sql.append(" WHERE isd.state_key = :issueStateKey");

		SqlParameterSource params = new MapSqlParameterSource()
				.addValue("issueStateKey", issueStateKey);

		return (Integer) this.getNamedParameterJdbcTemplate().queryForObject(_sql.toString(), params, Integer.class);
	}


	protected List<Map<String, Integer>> getRelatedIssueAutoFilledFields(String where) {
		// The where text is appended after a newline and must start with its own WHERE keyword.
		String sql = "SELECT * FROM related_issue_autofilled\n" + where;
		List<String> fields = List.of("issue_type_from", "issue_type_to", "uda_ref_no_from", "uda_ref_no_to");

		// Each row is returned keyed by the camel-case form of its column name
		return Objects.requireNonNull(this.getNamedParameterJdbcTemplate()).query(sql, (rs, rowNum) -> {
			Map<String, Integer> row = new HashMap<>();

			for (String f : fields) {
				// The key "uda_ref_no_from" becomes "udaRefNoFrom", the same keys the save method
				// reads. getInt returns 0 for a SQL NULL column.
				row.put(CaseFormat.LOWER_UNDERSCORE.to(CaseFormat.LOWER_CAMEL, f), rs.getInt(f));
			}

			return row;
		});
	}


	@Override
	public List<Map<String, Integer>> getRelatedIssueAutoFilledFields(int companyKey, int issueTypeKeyFrom, int issueTypeKeyTo) {
		String where = "WHERE company_key = " + companyKey + " AND issue_type_from = " + issueTypeKeyFrom + " AND issue_type_to = " + issueTypeKeyTo;
		return getRelatedIssueAutoFilledFields(where);
	}


	@Override
	public List<Map<String, Integer>> getRelatedIssueAutoFilledFieldsTo(int companyKey, int issueTypeKeyTo) {
		String where = "WHERE company_key = " + companyKey + " AND issue_type_to = " + issueTypeKeyTo;
		return getRelatedIssueAutoFilledFields(where);
	}


	@Override
	public void saveRelatedIssueAutoFilledFields(int companyKey, int issueTypeKeyFrom, int issueTypeKeyTo, List<Map<String, Integer>> autoFilledFields) {
		// Replace the existing settings of this issue type pair with the given rows
		String sql = "DELETE FROM related_issue_autofilled\n" +
				"WHERE company_key = :companyKey AND issue_type_from = :issueTypeKeyFrom AND issue_type_to = :issueTypeKeyTo";

		SqlParameterSource params = new MapSqlParameterSource()
				.addValue("companyKey", companyKey)
				.addValue("issueTypeKeyFrom", issueTypeKeyFrom)
				.addValue("issueTypeKeyTo", issueTypeKeyTo);

		Objects.requireNonNull(this.getNamedParameterJdbcTemplate()).update(sql, params);

		// This positional insert relies on the table's column order matching the fields list
		// below: company key, from type, to type, from ref no, to ref no.
		sql = "INSERT INTO related_issue_autofilled VALUES(?, ?, ?, ?, ?)";

		// This writes the pair keys into the caller's maps, so the maps must be mutable, and
		// callers see the added entries afterwards.
		autoFilledFields.forEach(row -> {
			row.put("companyKey", companyKey);
			row.put("issueTypeFrom", issueTypeKeyFrom);
			row.put("issueTypeTo", issueTypeKeyTo);
		});

		List<String> fields = List.of("companyKey", "issueTypeFrom", "issueTypeTo", "udaRefNoFrom", "udaRefNoTo");

		this.getJdbcTemplate().batchUpdate(sql, new BatchPreparedStatementSetter() {
			@Override
			public void setValues(PreparedStatement ps, int i) throws SQLException {
				for (int k = 0; k < fields.size(); k++) {
					// Each row needs Integer values for udaRefNoFrom and udaRefNoTo. A missing key
					// gives null, and unboxing it for setInt throws NullPointerException.
					ps.setInt(k + 1, autoFilledFields.get(i).get(fields.get(k)));
				}
			}

			@Override
			public int getBatchSize() {
				return autoFilledFields.size();
			}
		});
	}


	@Override
	public int deleteAutoFilledSetting(int companyKey, int issueTypeKey, int refNo) {
		String sql = "DELETE FROM related_issue_autofilled\n" +
				"WHERE company_key = :companyKey AND (\n" +
				"(issue_type_from = :issueTypeKey AND uda_ref_no_from = :refNo) OR \n" +
				"(issue_type_to = :issueTypeKey AND uda_ref_no_to = :refNo))";

		SqlParameterSource params = new MapSqlParameterSource()
				.addValue("companyKey", companyKey)
				.addValue("issueTypeKey", issueTypeKey)
				.addValue("refNo", refNo);

		// Removes a setting where the field appears on either side, from or to. Returns the number
		// of rows removed.
		return Objects.requireNonNull(this.getNamedParameterJdbcTemplate()).update(sql, params);
	}


	@Override
	public int setIssueOriginator(int issueObjKey, int originatorKey, int originatorType) {
		String sql = "UPDATE issue SET originator_key = :originatorKey, originator_type = :originatorType\n"
				+ "WHERE issue_obj_key = :issueObjKey";

		SqlParameterSource params = new MapSqlParameterSource()
				.addValue("issueObjKey", issueObjKey)
				.addValue("originatorKey", originatorKey)
				.addValue("originatorType", originatorType);

		// Returns the number of rows updated, which is 0 when no issue has that key.
		return Objects.requireNonNull(this.getNamedParameterJdbcTemplate()).update(sql, params);
	}


	@Override
	public Optional<Issue> findIssueWithProcessInstance(int companyKey, int processInstanceKey) {
		String sql = generateIssueSQL() + "WHERE isu.company_key = :companyKey AND isu.process_instance_key = :processInstanceKey";
		MapSqlParameterSource params = new MapSqlParameterSource()
				.addValue("companyKey", companyKey)
				.addValue("processInstanceKey", processInstanceKey);

		return Objects.requireNonNull(this.getNamedParameterJdbcTemplate())
				.query(sql, params, new IssueRowMapper())
				.stream()
				.peek(i -> {
					// Every issue returned by this lookup is reported with task flow enabled.
					// Document delivery issues are also reported as belonging to a project that is
					// not archived.
					i.setIsTaskFlowEnabledFlag("Y");
					if (i.isDocDeliveryIssue())
						i.setIsProjArchivedFlag("N");
				})
				.findAny();
	}


	@Override
	public List<Issue> findAllIssueWithOriginator(int companyKey, int originatorKey, int originatorType) {
		String sql = generateIssueSQL() + "WHERE isu.company_key = :companyKey AND isu.originator_key = :originatorKey AND isu.originator_type = :originatorType";
		MapSqlParameterSource params = new MapSqlParameterSource()
				.addValue("companyKey", companyKey)
				.addValue("originatorKey", originatorKey)
				.addValue("originatorType", originatorType);

		return Objects.requireNonNull(this.getNamedParameterJdbcTemplate())
				.query(sql, params, new IssueRowMapper());
	}


	@Override
	public Issue getLeaveRecordIssueOfYear(int companyKey, String year, int leaveRecordIssueType, int wsaKey, int masterKey) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(generateIssueSQL());
		_sql.append(" LEFT JOIN leave_manage_issue_type lmit ON (lmit.leave_record_issue_type= isu.issue_type AND lmit.wsa_obj_key= isu.root_obj_key AND lmit.company_key = isu.company_key) \n");
		_sql.append(" WHERE isu.company_key = :companyKey \n");
		_sql.append(" AND isu.issue_type = :leaveRecordIssueType \n");
		_sql.append(" AND isu.root_obj_key = :wsaKey \n");
		_sql.append(" AND isu.uda0 = :year \n");
		_sql.append(" AND isu.parent_obj_key = :masterKey \n");
		_sql.append(" AND isu.is_archived_flag = 'N' \n");
		// LIMIT 1 keeps queryForObject from failing when several open records match. The record
		// kept is the one with the smallest uda0, then the smallest issue_obj_key.
		_sql.append("     ORDER BY isu.uda0, isu.issue_obj_key ASC LIMIT 1 \n");
		try {
			// uda0 is compared for equality with the year wrapped in commas, so a year "Y" is
			// bound as ",Y,". The stored value must carry those commas too. If nothing matches,
			// the exception below turns the empty result into null.
			return this.getNamedParameterJdbcTemplate().queryForObject(_sql.toString(), new MapSqlParameterSource("companyKey", companyKey).addValue("year", "," + year + ",").addValue("wsaKey", wsaKey).addValue("leaveRecordIssueType", leaveRecordIssueType).addValue("masterKey", masterKey), new IssueRowMapper());
		} catch (EmptyResultDataAccessException e) {
			return null;
		}
	}


	@Override
	public void updateCanUseHolidayForLeaveManage(Map<String, Float> holidayMap, int companyKey, int updateRecordIssueKey) {
		StringBuilder sql = new StringBuilder();
		sql.append(" UPDATE issue SET");
		sql.append(" uda3=:specialHolidayCanUse, \n");
		sql.append(" uda2=:specialHolidayUsed, \n");
		sql.append(" uda6=:sickHolidayCanUse, \n");
		sql.append(" uda5=:sickHolidayUsed, \n");
		sql.append(" uda9=:personalHolidayCanUse, \n");
		sql.append(" uda8=:personalHolidayUsed \n");
		sql.append(" WHERE issue_obj_key = :updateRecordIssueKey \n");
		sql.append("     AND company_key = :companyKey");

		// Map.get returns null for an absent key, so a missing entry sets that uda column to NULL.
		SqlParameterSource params = new MapSqlParameterSource()
				.addValue("updateRecordIssueKey", updateRecordIssueKey)
				.addValue("companyKey", companyKey)
				.addValue("specialHolidayCanUse", holidayMap.get("specialHolidayCanUse"))
				.addValue("specialHolidayUsed", holidayMap.get("specialHolidayUsed"))
				.addValue("sickHolidayCanUse", holidayMap.get("sickHolidayCanUse"))
				.addValue("sickHolidayUsed", holidayMap.get("sickHolidayUsed"))
				.addValue("personalHolidayCanUse", holidayMap.get("personalHolidayCanUse"))
				.addValue("personalHolidayUsed", holidayMap.get("personalHolidayUsed"));

		this.getNamedParameterJdbcTemplate().update(sql.toString(), params);
	}


	@Override
	public Issue getLeaveRecordIssueInSettlement(int companyKey, int leaveRecordIssueType, String leaveEndDate, int wsaKey, int masterKey) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(generateIssueSQL());
		_sql.append(" LEFT JOIN leave_manage_issue_type lmit ON (lmit.leave_record_issue_type= isu.issue_type AND lmit.wsa_obj_key= isu.root_obj_key AND lmit.company_key = isu.company_key) \n");
		_sql.append(" WHERE isu.company_key = :companyKey \n");
		_sql.append(" AND isu.issue_type = :leaveRecordIssueType \n");
		// leaveEndDate is bound as a string, so this comparison follows the column's string
		// ordering.
		_sql.append(" AND isu.uda10 >= :leaveEndDate \n");
		_sql.append(" AND isu.root_obj_key = :wsaKey \n");
		_sql.append(" AND isu.parent_obj_key = :masterKey \n");
		_sql.append(" AND isu.is_archived_flag = 'N' \n");
		_sql.append("     ORDER BY isu.uda0, isu.issue_obj_key ASC LIMIT 1 \n");
		try {
			return this.getNamedParameterJdbcTemplate().queryForObject(_sql.toString(), new MapSqlParameterSource("companyKey", companyKey).addValue("leaveRecordIssueType", leaveRecordIssueType).addValue("leaveEndDate", leaveEndDate).addValue("wsaKey", wsaKey).addValue("masterKey", masterKey), new IssueRowMapper());
		} catch (EmptyResultDataAccessException e) {
			return null;
		}
	}


	@Override
	public boolean isLeaveRecordIssueInSettlementHasOverInSettlement(int companyKey, int wsaKey, int leaveRecordIssueType, String leaveStartDate, String leaveEndDate, int masterKey) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(" SELECT COUNT(isu.issue_obj_key)  \n");
		_sql.append(" FROM issue isu  \n");
		_sql.append(" LEFT JOIN leave_manage_issue_type lmit ON lmit.company_key = isu.company_key AND lmit.leave_record_issue_type=isu.issue_type AND isu.root_obj_key=lmit.wsa_obj_key  \n");
		_sql.append(" WHERE isu.company_key = :companyKey      \n");
		_sql.append("     AND isu.root_obj_key = :wsaKey   \n");
		_sql.append("     AND isu.issue_type= :leaveRecordIssueType \n");
		_sql.append("     AND isu.uda10 >= :leaveStartDate \n");
		_sql.append("     AND isu.uda10 <= :leaveEndDate \n");
		_sql.append(" AND isu.parent_obj_key = :masterKey \n");

		// COUNT never returns null, so unboxing into int cannot fail.
		int resultCount = this.getNamedParameterJdbcTemplate().queryForObject(_sql.toString(), new MapSqlParameterSource("companyKey", companyKey).addValue("wsaKey", wsaKey).addValue("leaveRecordIssueType", leaveRecordIssueType).addValue("leaveStartDate", leaveStartDate).addValue("leaveEndDate", leaveEndDate).addValue("masterKey", masterKey), Integer.class);
		if (resultCount > 0)
			return true;
		return false;
	}
    
    @Override
    public List<Map<String, String>> getIssueProjectWorkSheetInfo(int companyKey, Set<Integer> issueObjKeys) {
        if (issueObjKeys.size() == 0) { return new ArrayList<>(); }

        String sql = "SELECT i.issue_obj_key, i.root_obj_key, p.proj_name, w.wsa_name\n" +
                "FROM issue i\n" +
                "LEFT JOIN project p ON p.proj_obj_key = i.root_obj_key\n" +
                "LEFT JOIN worksheet_app w ON w.wsa_obj_key = i.root_obj_key\n" +
                "WHERE i.company_key = :companyKey\n" +
                "AND i.issue_obj_key IN (" + issueObjKeys.stream().map(String::valueOf).collect(Collectors.joining(",")) + ")\n";
        MapSqlParameterSource param = new MapSqlParameterSource("companyKey", companyKey);

        return Objects.requireNonNull(getNamedParameterJdbcTemplate()).queryForList(sql, param).stream().<Map<String, String>>map(entry -> {
            HashMap<String, String> newEntry = new HashMap<>();
            for (String key: entry.keySet()) {
                String newKey = CaseFormat.LOWER_UNDERSCORE.to(CaseFormat.LOWER_CAMEL, key.toLowerCase());
                Object val = entry.get(key);
                newEntry.put(newKey, val == null ? null: val.toString());
            }
            return newEntry;
        }).collect(Collectors.toList());
    }

    //
    // Mars Attribute Permission
    //

    @Override
    public void insertMarsPermission(int companyKey, int issueTypeKey, int refNo, int attrSet, String action, String permission, String role) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" INSERT INTO mars_attribute_permission( company_key, \n");
        _sql.append("     issue_type_key, \n");
        _sql.append("     attribute_set, \n");
        _sql.append("     attribute_ref_no, \n");
        _sql.append("     action, \n");
        _sql.append("     permission, \n");
        _sql.append("     role \n");
        _sql.append(" ) VALUES ( \n");
        _sql.append("     :companyKey, \n");
        _sql.append("     :issueTypeKey, \n");
        _sql.append("     :attrSet, \n");
        _sql.append("     :refNo, \n");
        _sql.append("     :action, \n");
        _sql.append("     :permission, \n");
        _sql.append("     :role \n");
        _sql.append(" )");

        SqlParameterSource params = new MapSqlParameterSource()
            .addValue("companyKey", companyKey)
            .addValue("issueTypeKey", issueTypeKey)
            .addValue("attrSet", attrSet)
            .addValue("refNo", refNo)
            .addValue("action", action)
            .addValue("permission", permission)
            .addValue("role", role);

        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }
    
    @Override
    public List<MarsAttributePermission> getMarsPermissionByCompany(int companyKey, int issueTypeKey, String extraWhere) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT company_key, \n");
        _sql.append("     issue_type_key, \n");
        _sql.append("     attribute_set, \n");
        _sql.append("     attribute_ref_no, \n");
        _sql.append("     action, \n");
        _sql.append("     permission, \n");
        _sql.append("     role \n");
        _sql.append(" FROM mars_attribute_permission \n");
        _sql.append(" WHERE company_key = :companyKey \n");
        _sql.append(" AND issue_type_key = :issueTypeKey \n");
        if(extraWhere != null) {_sql.append(" ").append(extraWhere.toString()).append(" \n");}

        SqlParameterSource params = new MapSqlParameterSource()
            .addValue("companyKey", companyKey)
            .addValue("issueTypeKey", issueTypeKey);

        try {
            return getNamedParameterJdbcTemplate().query(_sql.toString(), params, BeanPropertyRowMapper.newInstance(MarsAttributePermission.class));
        } catch (EmptyResultDataAccessException e) {
            return new ArrayList<>();
        }
    }

    @Override
    public void deleteMarsPermissionByCompanyAndRole(int companyKey, int issueTypeKey, String role) {
        StringBuilder sql = new StringBuilder();
        sql.append(" DELETE FROM mars_attribute_permission \n");
        sql.append(" WHERE company_key = :companyKey \n");
        sql.append(" AND issue_type_key = :issueTypeKey \n");
        sql.append(" AND role = :role \n");

        SqlParameterSource params = new MapSqlParameterSource()
            .addValue("companyKey", companyKey)
            .addValue("issueTypeKey", issueTypeKey)
            .addValue("role", role);

        getNamedParameterJdbcTemplate().update(sql.toString(), params);
    }

    @Override
    public void deleteMarsPermissionByCompanyAndRef(int companyKey, int issueTypeKey, int attrSet, int udaRef) {
        StringBuilder sql = new StringBuilder();
        sql.append(" DELETE FROM mars_attribute_permission \n");
        sql.append(" WHERE company_key = :companyKey \n");
        sql.append(" AND issue_type_key = :issueTypeKey \n");
        sql.append(" AND attribute_set = :attrSet \n");
        sql.append(" AND attribute_ref_no = :udaRef \n");

        SqlParameterSource params = new MapSqlParameterSource()
            .addValue("companyKey", companyKey)
            .addValue("issueTypeKey", issueTypeKey)
            .addValue("udaRef", udaRef)
            .addValue("attrSet", attrSet);

        getNamedParameterJdbcTemplate().update(sql.toString(), params);
    }

    //
    // Taskflow
    //

    @Override
    public List<Map<String, Object>> getMyTaskflowIssue(int companyKey, int userKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT  \n");
        _sql.append(" i.issue_obj_key, i.summary, i.plan_finish, i.plan_start, i.originator_key, i.originator_type, \n");
        _sql.append(" p.process_key, p.process_name , \n");
        _sql.append(" sd.state_key, sd.state_name, td.deadline, td.to_do_type, td.created_at, \n");
        _sql.append(" dd.doc_delivery_key, dd.delivery_type, t.task_obj_key, d.doc_obj_key  \n");
        _sql.append(" FROM process_instance pi  \n");
        _sql.append(" RIGHT JOIN ( SELECT MAX(process_instance_key) process_instance_key  \n");
        _sql.append("               FROM process_instance  \n");
        _sql.append("               GROUP BY obj_key, created_by) pi2 on pi2.process_instance_key = pi.process_instance_key  \n");
        _sql.append(" LEFT JOIN process p ON p.process_key = pi.process_key AND p.company_key = pi.company_key  \n");
        _sql.append(" LEFT JOIN issue i ON i.issue_obj_key=pi.obj_key AND i.company_key = pi.company_key  \n");
        _sql.append(" LEFT JOIN issue_type it ON it.issue_type_key=i.issue_type AND it.company_key = i.company_key  \n");
        _sql.append(" LEFT JOIN state_def sd ON i.workflow_state_key = sd.state_key AND sd.company_key = i.company_key  \n");
        _sql.append(" LEFT JOIN to_do td ON i.issue_obj_key = td.obj_key and td.process_instance_key = pi.process_instance_key  \n");
        _sql.append(" LEFT JOIN doc_delivery dd ON dd.process_instance_key = pi.process_instance_key  \n");
        _sql.append(" LEFT JOIN task t ON t.process_instance_key = pi.process_instance_key  \n");
        _sql.append(" LEFT JOIN tm_doc d ON d.process_instance_key = pi.process_instance_key  \n");
        _sql.append(" WHERE pi.created_by = :userKey \n");
        _sql.append(" AND pi.company_key = :companyKey \n");
        _sql.append(" AND i.issue_obj_key > 0 \n");
        _sql.append(" AND it.processing_mode= :processingMode \n");
        _sql.append(" ORDER BY i.plan_start ASC, td.deadline ASC, i.plan_finish ASC, i.summary ASC \n");

        SqlParameterSource params = new MapSqlParameterSource()
            .addValue("companyKey", companyKey)
            .addValue("userKey", userKey)
            .addValue("processingMode", "P");

        List<Map<String, Object>> result = Objects.requireNonNull(getNamedParameterJdbcTemplate())
            .queryForList(_sql.toString(), params).stream()
            .map(row ->{
                Map<String, Object> newRow = new HashMap<>();
                for (String key: row.keySet()) {
                    Object value = row.get(key);
                    newRow.put(
                        CaseFormat.LOWER_UNDERSCORE.to(CaseFormat.LOWER_CAMEL, key), 
                        value != null ? value : null
                    );
                }
                return newRow;
            }).collect(Collectors.toList());
        
        return result;
    }

    @Override
    public boolean isStateFinished(int stateKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT  \n");
        _sql.append(" is_finish_state_flag  \n");
        _sql.append(" FROM  \n");
        _sql.append(" issue_state_def  \n");
        _sql.append(" WHERE  \n");
        _sql.append(" state_key = :stateKey  \n");

        SqlParameterSource params = new MapSqlParameterSource()
            .addValue("stateKey", stateKey);
        String result = getNamedParameterJdbcTemplate().queryForObject(_sql.toString(), params, String.class);
        return "Y".equalsIgnoreCase(result);
    }

    @Override
    public List<Integer> queryActiveIssueTypesByRoot(int companyKey, int rootObjKey) {
        String sql =
            "SELECT e1.issue_type_key FROM proj_mars_enabled e1\n" +
            "WHERE e1.company_key = :companyKey AND e1.proj_obj_key = :rootObjKey AND e1.is_archived_flag = 'N'\n" +
            "UNION\n" +
            "SELECT e2.issue_type_key FROM wsa_mars_enabled e2\n" +
            "WHERE e2.company_key = :companyKey AND e2.wsa_obj_key = :rootObjKey AND e2.is_archived_flag = 'N'";
        MapSqlParameterSource params = new MapSqlParameterSource()
            .addValue("companyKey", companyKey)
            .addValue("rootObjKey", rootObjKey);

        return Objects.requireNonNull(getNamedParameterJdbcTemplate()).queryForList(sql, params, Integer.class);
    }

    @Override
    public List<Issue> getDocDeliveryProcessRecordList(int companyKey, int docDeliveryKey, String deliveryType) {

        StringBuilder _sql = new StringBuilder();

        int rootObjKey = -1;
        if (deliveryType.equals("I")) {
            rootObjKey = 99;
        } else if (deliveryType.equals("O")) {
            rootObjKey = 98;
        }

        _sql.append("SELECT i.issue_obj_key, \n");
        _sql.append("i.root_obj_key, \n");
        _sql.append("i.parent_obj_key, \n");
        _sql.append("i.process_instance_key, \n");
        _sql.append("i.workflow_state_instance_key, \n");
        _sql.append("i.summary, \n");
    	_sql.append("i.created_at, \n");
    	_sql.append("i.created_by, \n");
    	_sql.append("i.last_modified_at, \n");
        _sql.append("i.originator_key, \n");
        _sql.append("i.originator_type \n");
        _sql.append("FROM issue i \n");
        _sql.append("LEFT JOIN doc_delivery dd ON dd.doc_delivery_key=i.originator_key and dd.company_key = i.company_key \n");
        _sql.append("WHERE i.company_key=:companyKey \n");
        _sql.append("AND i.root_obj_key=:rootObjKey \n");
        _sql.append("AND dd.doc_delivery_key=:docDeliveryKey \n");
        _sql.append("AND i.originator_type=:originatorType \n");
        _sql.append("ORDER BY i.created_at desc \n");

        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("rootObjKey", rootObjKey)
                .addValue("docDeliveryKey", docDeliveryKey)
                .addValue("originatorType", 24);
        try {
            return getNamedParameterJdbcTemplate().query(_sql.toString(), params , BeanPropertyRowMapper.newInstance(Issue.class));
        } catch (EmptyResultDataAccessException e) {
            return new ArrayList<>();
        }
    }

    @Override
    public List<Issue> getProjDocProcessRecordList(int companyKey, Set<Integer> docObjKey, int projObjKey) {
        // an empty IN () list is not valid SQL
        if (docObjKey.isEmpty()) { return new ArrayList<>(); }

        StringBuilder _sql = new StringBuilder();
        _sql.append("SELECT i.issue_obj_key, \n");
        _sql.append("i.issue_obj_key, \n");
        _sql.append("i.root_obj_key, \n");
        _sql.append("i.parent_obj_key, \n");
        _sql.append("i.issue_obj_key, \n");
        _sql.append("i.process_instance_key, \n");
        _sql.append("i.workflow_state_instance_key, \n");
        _sql.append("i.summary, \n");
    	_sql.append("i.created_at, \n");
    	_sql.append("i.created_by, \n");
    	_sql.append("i.last_modified_at, \n");
        _sql.append("i.originator_key, \n");
        _sql.append("i.originator_type \n");
        _sql.append("FROM issue i \n");
        _sql.append("LEFT JOIN tm_doc td ON td.doc_obj_key=i.originator_key AND td.company_key = i.company_key AND td.root_obj_key = i.root_obj_key \n");
        _sql.append("WHERE i.company_key=:companyKey \n");
        _sql.append("AND i.root_obj_key=:projObjKey \n");
        _sql.append("AND td.doc_obj_key  IN (").append(docObjKey.stream().map(String::valueOf).collect(Collectors.joining(","))).append(") \n");
        _sql.append("AND i.originator_type=:originatorType \n");
        _sql.append("ORDER BY i.created_at desc \n");

        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("projObjKey", projObjKey)
                .addValue("originatorType", 6);
        try {
            return getNamedParameterJdbcTemplate().query(_sql.toString(), params , BeanPropertyRowMapper.newInstance(Issue.class));
        } catch (EmptyResultDataAccessException e) {
            return new ArrayList<>();
        }
    }

    //
    // Report
    //
    
    @Override
    public List<MarsReport> loadMarsReportsByReportType(int companyKey, int userKey, int reportType) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(generateMarsReportSQL());
        _sql.append(" WHERE company_key = :companyKey \n");
        _sql.append("     AND user_key = :userKey \n");
        _sql.append("     AND report_type = :reportType \n");
        _sql.append(" ORDER BY report_key ASC");

        SqlParameterSource params = new MapSqlParameterSource()
            .addValue("companyKey", companyKey)
            .addValue("userKey", userKey)
            .addValue("reportType", reportType);
        
        return getNamedParameterJdbcTemplate().query(_sql.toString(), params, BeanPropertyRowMapper.newInstance(MarsReport.class));
    }
    

    @Override
    public void batchUpdateMarsReport(int companyKey, int userKey, int targetUserKey, List<Integer> reportKeysForUpdateMarsReport) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE mars_report SET \n");
        _sql.append(" user_key = ? \n");
        _sql.append(" WHERE company_key = ? AND \n");
        _sql.append(" user_key = ? AND \n");
        _sql.append(" report_key = ? \n");

        BatchPreparedStatementSetter setter = new BatchPreparedStatementSetter() {
            public void setValues(PreparedStatement ps, int i) throws SQLException {
                ps.setInt(1, targetUserKey);
                ps.setInt(2, companyKey);
                ps.setInt(3, userKey);
                ps.setInt(4, reportKeysForUpdateMarsReport.get(i));
            }

            public int getBatchSize() {
                return reportKeysForUpdateMarsReport.size();
            }
        };

        getJdbcTemplate().batchUpdate(_sql.toString(), setter);
    }
    

    @Override
    public List<Issue> getTaskProcessRecordList(int companyKey, int projObjKey, int taskObjKey) {

        StringBuilder _sql = new StringBuilder();
        _sql.append("SELECT i.issue_obj_key, \n");
        _sql.append("i.issue_obj_key, \n");
        _sql.append("i.root_obj_key, \n");
        _sql.append("i.parent_obj_key, \n");
        _sql.append("i.issue_obj_key, \n");
        _sql.append("i.process_instance_key, \n");
        _sql.append("i.workflow_state_instance_key, \n");
        _sql.append("i.summary, \n");
    	_sql.append("i.created_at, \n");
    	_sql.append("i.created_by, \n");
    	_sql.append("i.last_modified_at, \n");
        _sql.append("i.originator_key, \n");
        _sql.append("i.originator_type \n");
        _sql.append("FROM issue i \n");
        _sql.append("LEFT JOIN task t ON t.task_obj_key=i.originator_key AND t.company_key = i.company_key AND t.proj_obj_key = i.root_obj_key \n");
        _sql.append("WHERE i.company_key = :companyKey \n");
        _sql.append("AND i.root_obj_key = :projObjKey \n");
        _sql.append("AND t.task_obj_key = :taskObjKey \n");
        _sql.append("AND i.originator_type = :originatorType \n");
        _sql.append("ORDER BY i.created_at desc \n");

        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("projObjKey", projObjKey)
                .addValue("taskObjKey", taskObjKey)
                .addValue("originatorType", 3); // Task
        try {
            return getNamedParameterJdbcTemplate().query(_sql.toString(), params , BeanPropertyRowMapper.newInstance(Issue.class));
        } catch (EmptyResultDataAccessException e) {
            return new ArrayList<>();
        }
    }

    @Override
    public Map<Integer, String> loadMapOfIssueForTableUda(int companyKey, int issueTypeKey, int udaRefNo) {
        Map<Integer, String> result = new HashMap<>();
        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT issue_obj_key, \n");
        _sql.append(" uda").append(udaRefNo).append(" \n");
        _sql.append(" FROM issue \n");
        _sql.append(" WHERE company_key = :companyKey \n");
        _sql.append(" AND issue_type = :issueTypeKey \n");

        SqlParameterSource params = new MapSqlParameterSource()
            .addValue("companyKey", companyKey)
            .addValue("issueTypeKey", issueTypeKey);

        getNamedParameterJdbcTemplate().query(_sql.toString(), params, (RowCallbackHandler) rs -> {
            result.put(rs.getInt("issue_obj_key"), rs.getString(2));
        });
        return result;
    }

    @Override
    public void updateIssueForTableUda(int udaRefNo, Map<Integer, String> updateMapForTableUda) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE issue SET \n");
        _sql.append(" uda").append(udaRefNo).append(" = ? \n");
        _sql.append(" WHERE issue_obj_key = ? \n");

        BatchPreparedStatementSetter setter = new BatchPreparedStatementSetter() {
            private final Iterator<Map.Entry<Integer, String>> iterator = updateMapForTableUda.entrySet().iterator();
            
            public void setValues(PreparedStatement ps, int i) throws SQLException {
                Map.Entry<Integer, String> entry = iterator.next();
                ps.setString(1, entry.getValue());
                ps.setInt(2, entry.getKey());
            }

            public int getBatchSize() {
                return updateMapForTableUda.size();
            }
        };

        Objects.requireNonNull(getJdbcTemplate()).batchUpdate(_sql.toString(), setter);
    }

    @Override
    public List<Integer> findIssueObjKeysWithMultiLayerUda(int companyKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT issue_obj_key \n");
        _sql.append(" FROM issue \n");
        _sql.append(" WHERE issue_type IN ( \n");
        _sql.append("     SELECT issue_type_key \n");
        _sql.append("     FROM issue_type \n");
        _sql.append("     WHERE issue_type_key IN ( \n");
        _sql.append("         SELECT DISTINCT parent_obj_key \n");
        _sql.append("         FROM mars_uda_def \n");
        _sql.append("         WHERE uda_type = :udaType \n");
        _sql.append("             AND company_key = :companyKey \n");
        _sql.append("     ) \n");
        _sql.append(" )");

        SqlParameterSource params = new MapSqlParameterSource()
            .addValue("udaType", 17)
            .addValue("companyKey", companyKey);

        return Objects.requireNonNull(getNamedParameterJdbcTemplate()).queryForList(_sql.toString(), params, Integer.class);
    }

    @Override
    public void updateIssueError(int issueObjKey, String errorMsg) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE issue SET \n");
        _sql.append(" error_code = 1, \n");
        _sql.append(" error_message = :errorMsg \n");
        _sql.append(" WHERE issue_obj_key = :issueObjKey \n");

        SqlParameterSource params = new MapSqlParameterSource()
            .addValue("errorMsg", errorMsg)
            .addValue("issueObjKey", issueObjKey);

        Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(_sql.toString(), params);
    }
    
    @Override
    public void resetIssueErrorCode(int issueObjKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE issue SET \n");
        _sql.append(" error_code = 0, \n");
        _sql.append(" error_message = '' \n");
        _sql.append(" WHERE issue_obj_key = :issueObjKey \n");

        SqlParameterSource params = new MapSqlParameterSource()
            .addValue("issueObjKey", issueObjKey);

        Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(_sql.toString(), params);
    }

    @Override
    public Optional<IssueType> findToDoIssueType(int companyKey) {

        StringBuilder _sql = new StringBuilder();

        _sql.append(generateIssueTypeSQL());
        _sql.append("WHERE company_key = :companyKey \n");
        _sql.append("AND feature_type = '").append("T").append("'\n");

        SqlParameterSource params = new MapSqlParameterSource().addValue("companyKey", companyKey);

        return Objects.requireNonNull(getNamedParameterJdbcTemplate()).query(_sql.toString(), params, BeanPropertyRowMapper.newInstance(IssueType.class))
                .stream()
                .findFirst();
    }

    @Override
    public List<ToDoIssue> loadToDoIssueTypesByCompanyKey(int companyKey, int toDoIssueTypeKey, Map<String, String> queryMap) {

        StringBuilder _sql = new StringBuilder();

        _sql.append(generateIssueSQL());
        _sql.append(" WHERE isu.company_key = :companyKey \n");
        _sql.append("     AND isu.issue_type = :toDoIssueTypeKey \n");
        _sql.append("     AND isu.meeting_instance_key <> 0 \n");

        String queryString = queryMap.get("queryString");
        if (!queryString.isBlank()) {
            _sql.append(queryString);
        }

        MapSqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("toDoIssueTypeKey", toDoIssueTypeKey);

        _sql.append(genTimeStampRangeCondition("     ",
                "isu.plan_finish",
                queryMap.getOrDefault("planFinishStart", ""),
                queryMap.getOrDefault("planFinishEnd", ""),
                params));

        _sql.append(" ORDER BY isu.last_modified_at DESC");

        return Objects.requireNonNull(getNamedParameterJdbcTemplate()).query(_sql.toString(), params, new ToDoIssueRowMapper());

    }

    @Override
    public List<ToDoIssue> loadToDoIssueTypesByUserKey(int companyKey, int userKey, int toDoIssueTypeKey, Map<String, String> queryMap) {

        StringBuilder _sql = new StringBuilder();

        _sql.append(generateIssueSQL());
        _sql.append(" WHERE isu.company_key = :companyKey \n");
        _sql.append("     AND (isu.owner = :userKey OR isu.manager = :userKey) \n");
        _sql.append("     AND isu.issue_type = :toDoIssueTypeKey \n");
        _sql.append("     AND isu.meeting_instance_key <> 0 \n");

        String queryString = queryMap.get("queryString");
        if (!queryString.isBlank()) {
            _sql.append(queryString);
        }

        MapSqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("userKey", userKey)
                .addValue("toDoIssueTypeKey", toDoIssueTypeKey);

        _sql.append(genTimeStampRangeCondition("     ",
                "isu.plan_finish",
                queryMap.getOrDefault("planFinishStart", ""),
                queryMap.getOrDefault("planFinishEnd", ""),
                params));

        _sql.append(" ORDER BY isu.last_modified_at DESC");

        return Objects.requireNonNull(getNamedParameterJdbcTemplate()).query(_sql.toString(), params, new ToDoIssueRowMapper());
    }

    @Override
    public List<ToDoIssue> loadToDoIssueTypesByMeetingInstanceKeys(int companyKey, int toDoIssueTypeKey, List<Integer> meetingInstanceKeys, Map<String, String> queryMap) {

        StringBuilder _sql = new StringBuilder();

        _sql.append(generateIssueSQL());
        _sql.append(" WHERE isu.company_key = :companyKey \n");
        _sql.append("     AND isu.issue_type = :toDoIssueTypeKey \n");
        _sql.append("     AND isu.meeting_instance_key IN (:meetingInstanceKeys) \n");
        _sql.append("     AND isu.meeting_instance_key <> 0 \n");

        String queryString = queryMap.get("queryString");
        if (!queryString.isBlank()) {
            _sql.append(queryString);
        }

        MapSqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("toDoIssueTypeKey", toDoIssueTypeKey)
                .addValue("meetingInstanceKeys", meetingInstanceKeys);

        _sql.append(genTimeStampRangeCondition("     ",
                "isu.plan_finish",
                queryMap.getOrDefault("planFinishStart", ""),
                queryMap.getOrDefault("planFinishEnd", ""),
                params));

        _sql.append(" ORDER BY isu.last_modified_at DESC");

        return Objects.requireNonNull(getNamedParameterJdbcTemplate()).query(_sql.toString(), params, new ToDoIssueRowMapper());

    }

    @Override
    public String genTimeStampQueryRange(String prefix,
                                         String columnName,
                                         String start,
                                         String end) {
        if (!start.isBlank() && !end.isBlank()) {
            return String.format("%sAND %s BETWEEN '%s 00:00:00' AND '%s 23:59:59' \n", prefix, columnName, start, end);
        }
        if (!start.isBlank()) {
            return String.format("%sAND %s >= '%s 00:00:00' \n", prefix, columnName, start);
        }
        if (!end.isBlank()) {
            return String.format("%sAND %s <= '%s 23:59:59' \n", prefix, columnName, end);
        }
        return "";
    }

    private String genTimeStampRangeCondition(String prefix,
                                              String columnName,
                                              String start,
                                              String end,
                                              MapSqlParameterSource params) {
        if (!start.isBlank()) {
            params.addValue("rangeStart", start + " 00:00:00");
        }
        if (!end.isBlank()) {
            params.addValue("rangeEnd", end + " 23:59:59");
        }
        if (!start.isBlank() && !end.isBlank()) {
            return String.format("%sAND %s BETWEEN :rangeStart AND :rangeEnd \n", prefix, columnName);
        }
        if (!start.isBlank()) {
            return String.format("%sAND %s >= :rangeStart \n", prefix, columnName);
        }
        if (!end.isBlank()) {
            return String.format("%sAND %s <= :rangeEnd \n", prefix, columnName);
        }
        return "";
    }

    public List<ToDoIssue> loadToDoIssueTypesByCompanyKey(int companyKey,
                                                          int toDoIssueTypeKey) {
        StringBuilder _sql = new StringBuilder();

        _sql.append(generateIssueSQL());
        _sql.append(" WHERE isu.company_key = :companyKey \n");
        _sql.append("     AND isu.issue_type = :toDoIssueTypeKey \n");
        _sql.append("     AND isu.meeting_instance_key <> 0 \n");
        _sql.append(" ORDER BY isu.last_modified_at DESC");

        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("toDoIssueTypeKey", toDoIssueTypeKey);

        return Objects.requireNonNull(getNamedParameterJdbcTemplate()).query(_sql.toString(), params, new ToDoIssueRowMapper());
    }

    @Override
    public List<ToDoIssue> loadToDoIssueTypesByUserKeys(int companyKey,
                                                        List<Integer> userKeys,
                                                        int toDoIssueTypeKey) {
        StringBuilder _sql = new StringBuilder();

        _sql.append(generateIssueSQL());
        _sql.append(" WHERE isu.company_key = :companyKey \n");
        _sql.append("     AND isu.owner IN (:userKeys) \n");
        _sql.append("     AND isu.issue_type = :toDoIssueTypeKey \n");
        _sql.append("     AND isu.meeting_instance_key <> 0 \n");
        _sql.append(" ORDER BY isu.last_modified_at DESC");

        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("userKeys", userKeys)
                .addValue("toDoIssueTypeKey", toDoIssueTypeKey);

        return Objects.requireNonNull(getNamedParameterJdbcTemplate()).query(_sql.toString(), params, new ToDoIssueRowMapper());
    }

    @Override
    public List<ToDoIssue> loadToDoIssueTypesByMeetingInstanceKey(int companyKey,
                                                                  int toDoIssueTypeKey,
                                                                  int meetingInstanceKey) {
        StringBuilder _sql = new StringBuilder();

        _sql.append(generateIssueSQL());
        _sql.append(" WHERE isu.company_key = :companyKey \n");
        _sql.append("     AND isu.issue_type = :toDoIssueTypeKey \n");
        _sql.append("     AND isu.meeting_instance_key = :meetingInstanceKey \n");
        _sql.append("     AND isu.meeting_instance_key <> 0 \n");
        _sql.append(" ORDER BY isu.last_modified_at DESC");

        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("toDoIssueTypeKey", toDoIssueTypeKey)
                .addValue("meetingInstanceKey", meetingInstanceKey);

        return Objects.requireNonNull(getNamedParameterJdbcTemplate()).query(_sql.toString(), params, new ToDoIssueRowMapper());
    }

    @Override
    public void updateMarsIssueMeetingInstanceKey(int companyKey,
                                                  Collection<Integer> issueObjKeyList,
                                                  int meetingInstanceKey) {

        StringBuilder _sql = new StringBuilder();

        _sql.append(" UPDATE issue SET meeting_instance_key = :meetingInstanceKey \n");
        _sql.append(" WHERE issue_obj_key IN (:issueObjKeyList) \n");
        _sql.append(" AND company_key = :companyKey \n");

        MapSqlParameterSource params = new MapSqlParameterSource();

        params.addValue("issueObjKeyList", issueObjKeyList);
        params.addValue("meetingInstanceKey", meetingInstanceKey);
        params.addValue("companyKey", companyKey);

        Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(_sql.toString(), params);
    }

    @Override
    public String genExecutedAtRange(String start, String end) {
        if (!start.isBlank() && !end.isBlank()) {
            return String.format(" AND executed_at BETWEEN '%s 00:00:00' AND '%s 23:59:59' \n", start, end);
        }
        if (!start.isBlank()) {
            return String.format(" AND executed_at >= '%s 00:00:00' \n", start);
        }
        if (!end.isBlank()) {
            return String.format(" AND executed_at <= '%s 23:59:59' \n", end);
        }
        return "";
    }

    /*
     * Groups the process instances of the company's task flow logs by source type; each entry maps
     * a process instance key to the originator type of its issue (null when there is no issue).
     */
    @Override
    public Map<Integer, List<Map<Integer, Integer>>> loadAllTaskFlowLogMappingsWithRange(int companyKey,
                                                                                         String start,
                                                                                         String end) {
        Map<Integer, List<Map<Integer, Integer>>> result = new HashMap<>();

        StringBuilder _sql = new StringBuilder();

        _sql.append(" SELECT pi.process_instance_key, pi.source_type, issue.originator_type \n");
        _sql.append(" FROM taskflow_log tfl \n");
        _sql.append(" LEFT JOIN process_instance pi ON pi.process_instance_key = tfl.process_instance_key \n");
        _sql.append(" LEFT JOIN issue ON issue.process_instance_key = tfl.process_instance_key \n");
        _sql.append(" WHERE tfl.state_instance_key = 0 \n");
        _sql.append(" AND tfl.company_key = :companyKey \n");
        _sql.append(" AND pi.source_type > 0 \n");
        MapSqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey);

        _sql.append(genTimeStampRangeCondition(" ", "executed_at", start, end, params));
        _sql.append(" ORDER BY tfl.log_key ASC");

        getNamedParameterJdbcTemplate().query(_sql.toString(), params, (RowCallbackHandler) rs -> {
            int processInstanceKey = rs.getInt("process_instance_key");
            int sourceType = rs.getInt("source_type");
            Integer originatorType = rs.getObject("originator_type", Integer.class);

            Map<Integer, Integer> processInstanceOriginatorMap = new HashMap<>();
            processInstanceOriginatorMap.put(processInstanceKey, originatorType);

            result.computeIfAbsent(sourceType, k -> new ArrayList<>()).add(processInstanceOriginatorMap);
        });

        return result;
    }

    /*
     * Loads the task flow logs of projects, tasks or documents (by objType) and groups them by
     * process instance key, keeping the query order.
     */
    @Override
    public Map<Integer, List<TaskFlowLogObject>> generateTaskFlowReportMapForProjectByType(int companyKey,
                                                                                          int objType,
                                                                                          List<Integer> projObjKeys,
                                                                                          List<Integer> processInstanceKeys) {
        StringBuilder _sql = new StringBuilder();

        _sql.append("SELECT \n");
        _sql.append(generateSelectClauseForProject(objType));
        _sql.append("    u.user_name, \n");
        _sql.append("    u.user_id, \n");
        _sql.append("    tfl.process_instance_key, \n");
        _sql.append("    tfl.executed_at, \n");
        _sql.append("    si.state_instance_name AS state_after_execute_action, \n");
        _sql.append("    si.is_finished_state_flag, \n");
        _sql.append("    si.is_rejected_state_flag, \n");
        _sql.append("    sti.action, \n");
        _sql.append("    sti.direction_flag, \n");
        _sql.append("    si_current.electors AS current_state_electors, \n");
        _sql.append("    si_current.is_multi_decision_flag AS current_state_is_multi_decision_flag, \n");
        _sql.append("    si_current.state_instance_key AS current_state_instance_key, \n");
        _sql.append("    si_current.state_instance_name AS current_state, \n");
        _sql.append("    tow.todo_owner \n");
        _sql.append("FROM taskflow_log tfl \n");
        _sql.append("JOIN process_instance pi ON tfl.process_instance_key = pi.process_instance_key \n");
        _sql.append(generateJoinClauseForProject(objType));
        _sql.append("JOIN tm_user u ON tfl.executed_by = u.user_key \n");
        _sql.append("JOIN state_transition_instance sti ON sti.state_transition_instance_key = tfl.state_transition_instance_key \n");
        _sql.append("JOIN state_instance si ON si.state_instance_key = sti.state_instance2_key \n");
        _sql.append("LEFT JOIN state_instance si_current ON si_current.state_instance_key = tfl.state_instance_key \n");
        _sql.append("LEFT JOIN to_do td ON td.process_instance_key = tfl.process_instance_key AND td.obj_type = :objType \n");
        _sql.append("LEFT JOIN todo_owner tow ON tow.obj_key = td.obj_key \n");
        _sql.append("WHERE tfl.company_key = :companyKey \n");
        _sql.append(dbUtil.generateInClauseForIntegerList(processInstanceKeys, "tfl.process_instance_key", ""));
        _sql.append("AND p.proj_obj_key IN (:projObjKeys) \n");
        _sql.append("ORDER BY tfl.process_instance_key ASC, tfl.log_key ASC");

        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("objType", objType)
                .addValue("projObjKeys", projObjKeys);

        List<TaskFlowLogObject> logs = getNamedParameterJdbcTemplate().query(_sql.toString(), params, (rs, rowNum) -> {
            TaskFlowLogObject obj = new TaskFlowLogObject();
            obj.setSourceType(rs.getString("source_type"));
            obj.setType(rs.getString("type"));
            obj.setRootObjKey(rs.getInt("root_obj_key"));
            obj.setSourceObjKey(rs.getInt("source_obj_key"));
            obj.setSummary(rs.getString("summary"));
            obj.setSource(rs.getString("source"));
            obj.setUserName(rs.getString("user_name"));
            obj.setUserId(rs.getString("user_id"));
            obj.setProcessInstanceKey(rs.getInt("process_instance_key"));
            obj.setExecutedAt(rs.getTimestamp("executed_at"));
            obj.setStateAfterExecuteAction(rs.getString("state_after_execute_action"));
            obj.setNextStateIsFinishedStateFlag(rs.getString("is_finished_state_flag"));
            obj.setNextStateIsRejectedStateFlag(rs.getString("is_rejected_state_flag"));
            obj.setAction(rs.getString("action"));
            obj.setDirectionFlag(rs.getString("direction_flag"));
            obj.setCurrentStateElectors(rs.getInt("current_state_electors"));
            obj.setCurrentStateIsMultiDecisionFlag(rs.getString("current_state_is_multi_decision_flag"));
            obj.setCurrentStateInstanceKey(rs.getInt("current_state_instance_key"));
            obj.setCurrentState(rs.getString("current_state"));
            obj.setTodoOwner(rs.getString("todo_owner"));
            return obj;
        });

        return logs.stream()
                .collect(Collectors.groupingBy(TaskFlowLogObject::getProcessInstanceKey,
                        LinkedHashMap::new,
                        Collectors.toList()));
    }

    private String generateSelectClauseForProject(int objType) {
        switch (objType) {
            case 1:
                return "    '" + TaskFlowLogSourceType.PROJECT + "' AS source_type, \n    '" + TaskFlowLogSourceType.PROJECT
                        + "' AS type, \n    p.proj_obj_key AS root_obj_key, \n    p.proj_obj_key AS source_obj_key, \n    p.proj_name AS summary, \n    p.proj_name AS source, \n";
            case 3:
                return "    '" + TaskFlowLogSourceType.TASK + "' AS source_type, \n    '" + TaskFlowLogSourceType.TASK
                        + "' AS type, \n    p.proj_obj_key AS root_obj_key, \n    p.proj_obj_key AS source_obj_key, \n    t.sda9 AS summary, \n    p.proj_name AS source, \n";
            case 6:
                return "    '" + TaskFlowLogSourceType.DOC + "' AS source_type, \n    '" + TaskFlowLogSourceType.DOC
                        + "' AS type, \n    p.proj_obj_key AS root_obj_key, \n    p.proj_obj_key AS source_obj_key, \n    tmd.doc_summary AS summary, \n    p.proj_name AS source, \n";
            default:
                throw new IllegalArgumentException("Unsupported objType: " + objType);
        }
    }

    private String generateJoinClauseForProject(int objType) {
        switch (objType) {
            case 1:
                return "JOIN project p ON p.proj_obj_key = pi.obj_key AND p.company_key = tfl.company_key \n";
            case 3:
                return "JOIN task t ON t.task_obj_key = pi.obj_key \n"
                        + "JOIN project p ON p.proj_obj_key = t.proj_obj_key AND p.company_key = tfl.company_key \n";
            case 6:
                return "JOIN tm_doc tmd ON tmd.doc_obj_key = pi.obj_key \n"
                        + "JOIN project p ON p.proj_obj_key = tmd.parent_obj_key AND p.company_key = tfl.company_key \n";
            default:
                throw new IllegalArgumentException("Unsupported objType: " + objType);
        }
    }

  /**
   * Loads taskflow log rows for one source type and groups them by process instance key. The
   * select, join, where and order-by helpers must agree on table aliases (i, it, p, wsa, tmd, dd),
   * because each clause refers to tables that only the matching join clause brings in. An empty
   * projObjKeys or issueTypeKeys list becomes an empty IN list for the source types that use it.
   */
  @Override
  public Map<Integer, List<TaskFlowLogObject>> generateTaskFlowReportMapForIssueByType(int companyKey, TaskFlowLogSourceType sourceType, int objType,
      List<Integer> projObjKeys,
      List<Integer> processInstanceKeys,
      List<Integer> issueTypeKeys) {

    // generate sql
    StringBuilder _sql = new StringBuilder();
    _sql.append("SELECT \n");
    // Each select fragment ends with a comma, so the fixed columns below follow it directly.
    _sql.append(generateSelectClauseForIssue(sourceType));
    _sql.append("    u.user_name, \n");
    _sql.append("    u.user_id, \n");
    _sql.append("    tfl.process_instance_key, \n");
    _sql.append("    tfl.executed_at, \n");
    _sql.append("    si.state_instance_name AS state_after_execute_action, \n");
    _sql.append("    si.is_finished_state_flag, \n");
    _sql.append("    si.is_rejected_state_flag, \n");
    _sql.append("    sti.action, \n");
    _sql.append("    sti.direction_flag, \n");
    _sql.append("    si_current.electors AS current_state_electors, \n");
    _sql.append("    si_current.is_multi_decision_flag AS current_state_is_multi_decision_flag, \n");
    _sql.append("    si_current.state_instance_key AS current_state_instance_key, \n");
    _sql.append("    si_current.state_instance_name AS current_state, \n");
    _sql.append("    tow.todo_owner \n");
    _sql.append("FROM taskflow_log tfl \n");
    _sql.append("JOIN process_instance pi ON tfl.process_instance_key = pi.process_instance_key \n");
    _sql.append(generateJoinClauseForIssue(sourceType));
    _sql.append("JOIN tm_user u ON tfl.executed_by = u.user_key \n");
    _sql.append("JOIN state_transition_instance sti ON sti.state_transition_instance_key = tfl.state_transition_instance_key \n");
    _sql.append("JOIN state_instance si ON si.state_instance_key = sti.state_instance2_key \n");
    // This is a LEFT JOIN, so a log row with no current state is still returned. The
    // current_state_* columns are then null.
    _sql.append("LEFT JOIN state_instance si_current ON si_current.state_instance_key = tfl.state_instance_key \n");
    _sql.append("LEFT JOIN to_do td ON td.process_instance_key = tfl.process_instance_key AND td.obj_type = 10 \n");
    _sql.append("LEFT JOIN todo_owner tow ON tow.obj_key = td.obj_key \n");
    _sql.append(generateWhereClauseForIssue(sourceType, processInstanceKeys));
    _sql.append(generateOrderByClauseForIssue(sourceType));

    // bind parameters
    SqlParameterSource params = new MapSqlParameterSource()
        .addValue("companyKey", companyKey)
        .addValue("objType", objType)
        .addValue("projObjKeys", projObjKeys)
        .addValue("issueTypeKeys", issueTypeKeys);

    // execute sql
    List<TaskFlowLogObject> logs = getNamedParameterJdbcTemplate()
        .query(_sql.toString(), params, (rs, rowNum) -> {
          // Columns are read by alias, so every select fragment must produce source_type, type,
          // root_obj_key, source_obj_key, summary and source. getInt turns a SQL NULL into 0.
          TaskFlowLogObject obj = new TaskFlowLogObject();
          obj.setSourceType(rs.getString("source_type"));
          obj.setType(rs.getString("type"));
          obj.setRootObjKey(rs.getInt("root_obj_key"));
          obj.setSourceObjKey(rs.getInt("source_obj_key"));
          obj.setSummary(rs.getString("summary"));
          obj.setSource(rs.getString("source"));
          obj.setUserName(rs.getString("user_name"));
          obj.setUserId(rs.getString("user_id"));
          obj.setProcessInstanceKey(rs.getInt("process_instance_key"));
          obj.setExecutedAt(rs.getTimestamp("executed_at"));
          obj.setStateAfterExecuteAction(rs.getString("state_after_execute_action"));
          obj.setNextStateIsFinishedStateFlag(rs.getString("is_finished_state_flag"));
          obj.setNextStateIsRejectedStateFlag(rs.getString("is_rejected_state_flag"));
          obj.setAction(rs.getString("action"));
          obj.setDirectionFlag(rs.getString("direction_flag"));
          obj.setCurrentStateElectors(rs.getInt("current_state_electors"));
          obj.setCurrentStateIsMultiDecisionFlag(rs.getString("current_state_is_multi_decision_flag"));
          obj.setCurrentStateInstanceKey(rs.getInt("current_state_instance_key"));
          obj.setCurrentState(rs.getString("current_state"));
          obj.setTodoOwner(rs.getString("todo_owner"));
          return obj;
        });

    // LinkedHashMap keeps the keys in the order the ORDER BY first returns them. Each list keeps
    // log_key order within its process instance.
    return logs.stream().collect(Collectors.groupingBy(TaskFlowLogObject::getProcessInstanceKey, LinkedHashMap::new, Collectors.toList()));
  }

  /**
   * Every branch yields the same six aliases the row mapper reads. Only the expressions behind
   * them differ per source type. The constant's text is inlined as a quoted string literal.
   */
  private String generateSelectClauseForIssue(TaskFlowLogSourceType sourceType) {
    switch (sourceType) {
      case TASK_WITH_ISSUE:
        return "    '" + sourceType + "' AS source_type, \n"
            + "    '" + sourceType + "' AS type, \n"
            + "    p.proj_obj_key AS root_obj_key, \n"
            + "    i.issue_obj_key AS source_obj_key, \n"
            + "    i.summary AS summary, \n"
            + "    p.proj_name AS source, \n";
      case DOC_WITH_ISSUE:
        return "    '" + sourceType + "' AS source_type, \n"
            + "    '" + sourceType + "' AS type, \n"
            + "    p.proj_obj_key AS root_obj_key, \n"
            + "    i.issue_obj_key AS source_obj_key, \n"
            + "    i.summary AS summary, \n"
            + "    p.proj_name AS source, \n";
      case DOC_DELIVERY_IN_FROM_PROJ:
      case DOC_DELIVERY_OUT_FROM_PROJ:
        return "    '" + sourceType + "' AS source_type, \n"
            + "    '" + sourceType + "' AS type, \n"
            + "    p.proj_obj_key AS root_obj_key, \n"
            + "    i.issue_obj_key AS source_obj_key, \n"
            + "    i.summary AS summary, \n"
            + "    p.proj_name AS source, \n";
      case ISSUE_FROM_PROJECT:
        return "    '" + sourceType + "' AS source_type, \n"
            + "    it.issue_type_name AS type, \n"
            + "    p.proj_obj_key AS root_obj_key, \n"
            + "    i.issue_obj_key AS source_obj_key, \n"
            + "    i.summary AS summary, \n"
            + "    p.proj_name AS source, \n";
      case ISSUE_FROM_WORKSHEET_APP:
        return "    '" + sourceType + "' AS source_type, \n"
            + "    it.issue_type_name AS type, \n"
            + "    wsa.wsa_obj_key AS root_obj_key, \n"
            + "    i.issue_obj_key AS source_obj_key, \n"
            + "    i.summary AS summary, \n"
            + "    wsa.wsa_name AS source, \n";
      case DOC_FROM_DOC_CENTER:
        return "    '" + sourceType + "' AS source_type, \n"
            + "    '" + sourceType + "' AS type, \n"
            + "    p.proj_obj_key AS root_obj_key, \n"
            + "    p.proj_obj_key AS source_obj_key, \n"
            + "    tmd.doc_summary AS summary, \n"
            + "    p.proj_name AS source, \n";
      case DOC_FROM_DOC_CENTER_WITH_ISSUE:
        return "    '" + sourceType + "' AS source_type, \n"
            + "    '" + sourceType + "' AS type, \n"
            + "    p.proj_obj_key AS root_obj_key, \n"
            + "    i.issue_obj_key AS source_obj_key, \n"
            + "    i.summary AS summary, \n"
            + "    p.proj_name AS source, \n";
      case DOC_DELIVERY_IN_FROM_DOC_DELIVERY_CENTER:
      case DOC_DELIVERY_OUT_FROM_DOC_DELIVERY_CENTER:
        return "    '" + sourceType + "' AS source_type, \n"
            + "    '" + sourceType + "' AS type, \n"
            + "    i.root_obj_key AS root_obj_key, \n"
            + "    i.issue_obj_key AS source_obj_key, \n"
            + "    i.summary AS summary, \n"
            + "    'doc_delivery_center' AS source, \n";
      // A null sourceType throws NullPointerException at the switch and never reaches this branch.
      default:
        throw new IllegalArgumentException("Unsupported sourceType: " + sourceType);
    }
  }

  private String generateJoinClauseForIssue(TaskFlowLogSourceType sourceType) {
    switch (sourceType) {
      case TASK_WITH_ISSUE:
        return "JOIN issue i ON i.issue_obj_key = pi.obj_key \n"
            + "JOIN issue_type it ON it.issue_type_key = i.issue_type \n"
            + "JOIN task t ON t.task_obj_key = i.originator_key AND i.originator_type = :objType \n"
            + "JOIN project p ON p.proj_obj_key = i.root_obj_key AND p.company_key = tfl.company_key \n";
      case DOC_WITH_ISSUE:
        return "JOIN issue i ON i.issue_obj_key = pi.obj_key \n"
            + "JOIN issue_type it ON it.issue_type_key = i.issue_type \n"
            + "JOIN tm_doc tmd ON tmd.doc_obj_key = i.originator_key AND i.originator_type = :objType \n"
            + "JOIN project p ON p.proj_obj_key = i.root_obj_key AND p.company_key = tfl.company_key \n";
      case DOC_DELIVERY_IN_FROM_PROJ:
      case DOC_DELIVERY_OUT_FROM_PROJ:
        return "JOIN issue i ON i.issue_obj_key = pi.obj_key \n"
            + "JOIN issue_type it ON it.issue_type_key = i.issue_type \n"
            + "JOIN doc_delivery dd ON dd.doc_delivery_key = i.originator_key AND dd.delivery_type = " + (sourceType.name().contains("IN") ? "'I'" : "'O'")
            + " AND i.originator_type = :objType \n"
            + "JOIN project p ON p.proj_obj_key = dd.proj_obj_key AND p.company_key = tfl.company_key \n";
      case ISSUE_FROM_PROJECT:
        return "JOIN issue i ON i.issue_obj_key = pi.obj_key \n"
            + "JOIN issue_type it ON it.issue_type_key = i.issue_type \n"
            + "JOIN project p ON p.proj_obj_key = i.root_obj_key AND p.company_key = tfl.company_key \n";
      case ISSUE_FROM_WORKSHEET_APP:
        return "JOIN issue i ON i.issue_obj_key = pi.obj_key \n"
            + "JOIN issue_type it ON it.issue_type_key = i.issue_type \n"
            + "JOIN worksheet_app wsa ON wsa.wsa_obj_key = i.root_obj_key AND wsa.company_key = tfl.company_key \n";
      case DOC_FROM_DOC_CENTER:
        return "JOIN tm_doc tmd ON tmd.doc_obj_key = pi.obj_key \n"
            + "JOIN project p ON p.proj_obj_key = tmd.parent_obj_key AND p.company_key = tfl.company_key \n";
      case DOC_FROM_DOC_CENTER_WITH_ISSUE:
        return "JOIN issue i ON i.issue_obj_key = pi.obj_key \n"
            + "JOIN tm_doc tmd ON tmd.doc_obj_key = i.originator_key AND i.originator_type = :objType \n"
            + "JOIN project p ON p.proj_obj_key = i.root_obj_key AND p.company_key = tfl.company_key \n";
      // Doc delivery center rows have no project join. The root comes from the issue itself and
      // the source is a fixed label.
      case DOC_DELIVERY_IN_FROM_DOC_DELIVERY_CENTER:
      case DOC_DELIVERY_OUT_FROM_DOC_DELIVERY_CENTER:
        return "JOIN issue i ON i.issue_obj_key = pi.obj_key \n"
            + "JOIN doc_delivery dd ON dd.doc_delivery_key = i.originator_key AND dd.delivery_type = " + (sourceType.name().contains("IN") ? "'I'" : "'O'")
            + " AND i.originator_type = :objType \n";
      default:
        throw new IllegalArgumentException("Unsupported sourceType: " + sourceType);
    }
  }

  private String generateWhereClauseForIssue(TaskFlowLogSourceType sourceType, List<Integer> pickedObjKeys) {
    StringBuilder whereClause = new StringBuilder();
    whereClause.append("WHERE tfl.company_key = :companyKey \n");
    // The parameter receives the process instance keys and restricts tfl.process_instance_key.
    whereClause.append(dbUtil.generateInClauseForIntegerList(pickedObjKeys, "tfl.process_instance_key", ""));
    switch (sourceType) {
      case TASK_WITH_ISSUE:
      case DOC_WITH_ISSUE:
      case DOC_DELIVERY_IN_FROM_PROJ:
      case DOC_DELIVERY_OUT_FROM_PROJ:
      case ISSUE_FROM_PROJECT:
        whereClause.append("AND p.proj_obj_key IN (:projObjKeys) \n");
        whereClause.append("AND it.issue_type_key IN (:issueTypeKeys) \n");
        break;
      case ISSUE_FROM_WORKSHEET_APP:
        whereClause.append("AND wsa.wsa_obj_key IN (:projObjKeys) \n");
        whereClause.append("AND it.issue_type_key IN (:issueTypeKeys) \n");
        break;
      case DOC_FROM_DOC_CENTER:
      case DOC_FROM_DOC_CENTER_WITH_ISSUE:
        // The "=" subquery expects at most one doc holder project per company. If there is none,
        // the comparison is with NULL and no rows match.
        whereClause.append("AND p.proj_obj_key = (SELECT proj_obj_key FROM project WHERE is_doc_holder_flag = 'Y' AND company_key = :companyKey) \n");
        break;
      case DOC_DELIVERY_IN_FROM_DOC_DELIVERY_CENTER:
      case DOC_DELIVERY_OUT_FROM_DOC_DELIVERY_CENTER:
        whereClause.append("AND dd.proj_obj_key = 0 \n");
        break;
      default:
        throw new IllegalArgumentException("Unsupported sourceType: " + sourceType);
    }
    return whereClause.toString();
  }

  private String generateOrderByClauseForIssue(TaskFlowLogSourceType sourceType) {
    // Only the ISSUE_* source types join issue_type under a name that varies per row. Their groups
    // come out sorted by issue type name first.
    return sourceType.name().startsWith("ISSUE")
        ? "ORDER BY it.issue_type_name ASC, tfl.process_instance_key ASC, tfl.log_key ASC"
        : "ORDER BY tfl.process_instance_key ASC, tfl.log_key ASC";
  }

  /**
   * Rewrites one issue type key inside a comma-separated list column. Four passes cover a key in
   * the middle, at the end, at the start, or as the whole value.
   */
  @Override
  public void fixRelatedIssueType(String tableName, String columnName, int oldIssueTypeKey, int newIssueTypeKey) throws SQLException {
    _cat.info("fix related issue type for {}...", tableName);

    // oldValues, newValues and likes are read by the same index, so all three lists must stay in
    // the same order. Example for 5 -> 12: "3,5,7" matches "%,5,%" and ",5," becomes ",12,",
    // giving "3,12,7". A plain "5" only matches the last pattern, which has no wildcard.
    List<String> oldValues = List.of("," + oldIssueTypeKey + ",", "," + oldIssueTypeKey + "$", "^" + oldIssueTypeKey + ",", "^" + oldIssueTypeKey + "$");
    List<String> newValues = List.of("," + newIssueTypeKey + ",", "," + newIssueTypeKey, newIssueTypeKey + ",", "" + newIssueTypeKey);
    List<String> likes = List.of("%," + oldIssueTypeKey + ",%", "%," + oldIssueTypeKey, oldIssueTypeKey + ",%", "" + oldIssueTypeKey);

    int updated = 0;
    for (int i = 0; i < 4; i++) {
      String oldValue = oldValues.get(i);
      String newValue = newValues.get(i);
      String like = likes.get(i);
      _cat.info("{}: {} -> {}", columnName, oldValue, newValue);
      String sql = "UPDATE " + tableName +
          " SET " + columnName + " = REGEXP_REPLACE(" + columnName + ", :oldValue, :newValue) \nWHERE " + columnName + " LIKE :like";
      // Each pass is its own UPDATE, so a row changed in more than one pass is counted more than
      // once in updated.
      updated += Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(sql,
          new MapSqlParameterSource()
              .addValue("oldValue", oldValue)
              .addValue("newValue", newValue)
              .addValue("like", like));
    }
    _cat.info("update {} rows", updated);
  }

  /**
   * Sets uda<refNo> on every issue of this issue type to the result of operand, operator, operand.
   * An operand ref of -1 means the constant from getCalculationRefNoXNum is used instead of a
   * column.
   */
  @Override
  public void calculationUdaBySql(int issueTypeKey, MarsUdaDef uda) {
    StringBuilder _sql = new StringBuilder();
    _sql.append("UPDATE issue SET uda")
        .append(uda.getRefNo())
        .append(" = ");

    int refNo1 = uda.getCalculationRefNo1();
    int refNo2 = uda.getCalculationRefNo2();
    // "1 <> 1" is always false. It seeds the condition so each empty-or-null check can be appended
    // as an OR. With both refs at -1, the ELSE branch is always taken.
    _sql.append("CASE WHEN 1 <> 1");
    if (refNo1 != -1) {
      _sql.append(String.format(" OR uda%d = '' OR uda%d IS NULL", refNo1, refNo1));
    }
    if (refNo2 != -1) {
      _sql.append(String.format(" OR uda%d = '' OR uda%d IS NULL", refNo2, refNo2));
    }
    _sql.append(" THEN NULL ELSE ").append("\n");

    // Example with refNo1 = 3, operation 2 and refNo2 = -1 with constant 1.5: "CAST(NULLIF(uda3,
    // '') AS decimal)*1.5". A column operand that is '' or NULL makes the whole result NULL
    // through the CASE above.
    _sql.append(refNo1 != -1 ? (Object) ("CAST(NULLIF(uda" + refNo1 + ", '') AS decimal)") : (Object) Double.valueOf(uda.getCalculationRefNo1Num()));
    // Codes 0 to 3 map to + - * /. Any other code appends no operator.
    switch (uda.getCalculationOperation()) {
      case 0:
        _sql.append("+");
        break;
      case 1:
        _sql.append(" - ");
        break;
      case 2:
        _sql.append("*");
        break;
      case 3:
        _sql.append("/NULLIF(");
        break;
      default:
        break;
    }
    _sql.append(refNo2 != -1 ? (Object) ("CAST(NULLIF(uda" + refNo2 + ", '') AS decimal)") : (Object) Double.valueOf(uda.getCalculationRefNo2Num()));
    // A zero divisor gives NULL for that row rather than failing the whole statement.
    if (uda.getCalculationOperation() == 3) {
      _sql.append(", 0)");
    }
    _sql.append(" END \n");
    _sql.append("WHERE issue_type = :issueTypeKey");
    Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(_sql.toString(), new MapSqlParameterSource("issueTypeKey", issueTypeKey));
  }

  @Override
  public List<ProjIssueType> loadProjIssueTypeByName(int companyKey, int projObjKey, String issueTypeName) {
    return this.loadAllProjIssueTypes(companyKey,
        projObjKey,
        new Literal(" AND i.processing_mode != 'P' "));
  }

  /**
   * This method is a preparation for database upgrade.
   * <p>
   * Load defs of type TABLE.
   */
  @Override
  public List<MarsUdaDefMigration> loadTableUdaDefsForMigration() {
    final String sql = "SELECT company_key," +
        " parent_obj_key," +
        " uda_ref_no," +
        " uda_set," +
        " uda_setting " +
        "FROM mars_uda_def " +
        "WHERE uda_type = 18";

    return getJdbcTemplate().query(sql, new MarsUdaDefMigrationRowMapper());
  }

  /**
   * This method is a preparation for database upgrade.
   */
  @Override
  public void updateUdaSetting(int companyKey,
                               int parentObjKey,
                               int udaRefNo,
                               int udaSet,
                               String newJson) {
    // Rows are matched by the same four key columns that loadTableUdaDefsForMigration reads.
    // Passing a loaded def's fields back unchanged rewrites exactly that def's setting.
    final String sql =
        " UPDATE mars_uda_def " +
            "   SET uda_setting = ? " +
            " WHERE company_key = ? " +
            "   AND parent_obj_key = ? " +
            "   AND uda_ref_no = ? " +
            "   AND uda_set = ?";

    getJdbcTemplate().update(sql, newJson, companyKey, parentObjKey, udaRefNo, udaSet);
  }
}
