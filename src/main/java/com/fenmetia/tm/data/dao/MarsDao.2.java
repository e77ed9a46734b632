package com.fenmetia.tm.data.dao;

import com.fenmetia.framework.common.DaoBase;
import com.fenmetia.framework.common.Literal;
import com.fenmetia.tm.data.MeetingInstanceBase;
import com.fenmetia.tm.data.MeetingMinutes;
import com.fenmetia.tm.data.dao.mapper.BeanPropertyRowMapper;
import com.fenmetia.tm.data.dao.mapper.MeetingInstanceBaseRowMapper;
import java.util.List;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.stereotype.Repository;

/**
 * Meeting instance and minutes queries; every value is bound through a named parameter, while the
 * optional extraWhere fragment is appended as text.
 */
@Repository
public class MarsDao extends DaoBase implements MarsDaoIF
{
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
}
