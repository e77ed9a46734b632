package com.fenmetia.tm.data.dao;
import com.fenmetia.framework.common.DaoBase;
import com.fenmetia.tm.data.MarsSetting;
import com.fenmetia.tm.data.MeetingBase;
import com.fenmetia.tm.data.MeetingInstanceBase;
import com.fenmetia.tm.data.dao.mapper.BeanPropertyRowMapper;
import com.fenmetia.tm.data.dao.mapper.MeetingInstanceBaseRowMapper;
import com.fenmetia.tm.server.MarsIF;
import java.util.List;
import java.util.Objects;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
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
}
