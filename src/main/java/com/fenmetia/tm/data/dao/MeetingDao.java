/*
 * Stores and reads meetings, their dated instances, attendees, attachments, change logs and
 * meeting rooms through Spring's JDBC templates. Two SELECT prefixes are built once when the class
 * loads: one for meetings and one for instances. The finder methods copy a prefix, append WHERE
 * clauses and let BeanPropertyRowMapper turn the snake_case columns into the entity beans.
 * Meeting, instance, room and attachment inserts take a key from GenKey and write it back onto the
 * bean before binding that bean's own parameter map, and external attendee batches take a block of
 * keys from genNewKeys. Cancelling meetings or instances and archiving rooms only change flag
 * columns, while attendee and attachment rows are deleted outright.
 */
package com.fenmetia.tm.data.dao;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.DaoBase;
import com.fenmetia.tm.data.MeetingAttachmentV2;
import com.fenmetia.tm.data.MeetingAttendeeV2;
import com.fenmetia.tm.data.MeetingInstanceV2;
import com.fenmetia.tm.data.MeetingLogV2;
import com.fenmetia.tm.data.MeetingRoomV2;
import com.fenmetia.tm.data.MeetingV2;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.db.GenKey;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.Instant;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.BatchPreparedStatementSetter;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Repository;

/**
 * Repository bean implementing MeetingDaoIF. It calls inherited template getters and wraps each
 * one in Objects.requireNonNull, so a missing template fails with a NullPointerException before
 * any SQL runs.
 */
@Repository
public class MeetingDao extends DaoBase implements MeetingDaoIF {

  /**
   * Key generator for single-row inserts of meetings, instances, rooms and attachments. The
   * returned key is set on the bean before its parameter map is built.
   */
  @Autowired
  protected GenKey genKey;

  /**
   * Meeting SELECT prefix, assigned once by the static initializer. It ends after its JOIN
   * clauses, so each finder copies it into a new StringBuilder and appends its own WHERE clause
   * without changing the shared string.
   */
  public static String BaseSql;

  /**
   * Instance SELECT prefix, also built once. The four repeat columns come from the parent meeting
   * through the meeting_key join; the other schedule columns come from the instance row.
   */
  public static String BaseInstanceSql;

  /**
   * Names handed to genKey and genNewKeys to choose a key series. genNewKeys appends _seq to the
   * name to form the sequence it reads.
   */
  protected static final String MEETING_GEN_KEY = "meeting_v2";
  protected static final String MEETING_ROOM_GEN_KEY = "meeting_room_v2";
  protected static final String MEETING_ATTENDEE_GEN_KEY = "meeting_attendee_v2";
  protected static final String MEETING_ATTACHMENT_GEN_KEY = "meeting_attachment_v2";

  static {
    // One builder serves both prefixes. toString captures each result as an independent string, so
    // the later setLength(0) clears the builder without altering BaseSql.
    StringBuilder _sql = new StringBuilder();
    _sql.append("SELECT \n");
    _sql.append("  m.company_key, \n");
    _sql.append("  m.meeting_key, \n");
    _sql.append("  m.summary, \n");
    _sql.append("  m.is_public, \n");
    _sql.append("  m.meeting_room_key, \n");
    // Room columns get a meeting_room_ prefix so they map to their own bean properties instead of
    // clashing with the meeting's summary. Because the room is LEFT JOINed, a meeting with no
    // matching room still appears, with these three columns null.
    _sql.append("  mr.summary meeting_room_summary, \n");
    _sql.append("  mr.description meeting_room_description, \n");
    _sql.append("  mr.is_archived meeting_room_is_archived, \n");
    _sql.append("  m.external_meeting_location, \n");
    _sql.append("  m.online_meeting_url, \n");
    _sql.append("  m.create_at, \n");
    _sql.append("  m.last_modified_at, \n");
    _sql.append("  m.create_by, \n");
    _sql.append("  m.host_user_key, \n");
    // Host and recorder come from two separate joins on tm_user, aliased u1 and u2, so one row can
    // carry both people. A missing user leaves only that person's name and id null.
    _sql.append("  u1.user_name host_user_name, \n");
    _sql.append("  u1.user_id host_user_id, \n");
    _sql.append("  m.recorder_user_key, \n");
    _sql.append("  u2.user_name recorder_user_name, \n");
    _sql.append("  u2.user_id recorder_user_id, \n");
    _sql.append("  m.is_cancelled, \n");
    _sql.append("  m.is_cancelled, \n");
    _sql.append("  m.start_date, \n");
    _sql.append("  m.start_time, \n");
    _sql.append("  m.end_date, \n");
    _sql.append("  m.end_time, \n");
    _sql.append("  m.repeat_type, \n");
    _sql.append("  m.repeat_interval, \n");
    _sql.append("  m.repeat_end_date, \n");
    _sql.append("  m.repeat_modifier, \n");
    _sql.append("  m.is_alarmed, \n");
    _sql.append("  m.alarm_when, \n");
    _sql.append("  m.alarm_to, \n");
    _sql.append("  m.alarm_email_list \n");
    _sql.append("FROM meeting_v2 m \n");
    _sql.append("LEFT JOIN tm_user u1 ON m.host_user_key = u1.user_key \n");
    _sql.append("LEFT JOIN tm_user u2 ON m.recorder_user_key = u2.user_key \n");
    _sql.append("LEFT JOIN meeting_room_v2 mr ON mr.meeting_room_key = m.meeting_room_key \n");

    BaseSql = _sql.toString();

    // Clearing the builder here means the instance query starts from an empty buffer and does not
    // inherit the meeting text.
    _sql.setLength(0);
    _sql.append("SELECT \n");
    _sql.append("  mi.company_key, \n");
    _sql.append("  mi.meeting_key, \n");
    _sql.append("  mi.meeting_instance_key, \n");
    _sql.append("  mi.summary, \n");
    _sql.append("  mi.is_public, \n");
    _sql.append("  mi.meeting_room_key, \n");
    _sql.append("  mr.summary meeting_room_summary, \n");
    _sql.append("  mr.description meeting_room_description, \n");
    _sql.append("  mr.is_archived meeting_room_is_archived, \n");
    _sql.append("  mi.external_meeting_location, \n");
    _sql.append("  mi.online_meeting_url, \n");
    _sql.append("  mi.create_at, \n");
    _sql.append("  mi.last_modified_at, \n");
    _sql.append("  mi.create_by, \n");
    _sql.append("  mi.host_user_key, \n");
    _sql.append("  u1.user_name host_user_name, \n");
    _sql.append("  u1.user_id host_user_id, \n");
    _sql.append("  mi.recorder_user_key, \n");
    _sql.append("  u2.user_name recorder_user_name, \n");
    _sql.append("  u2.user_id recorder_user_id, \n");
    _sql.append("  mi.is_cancelled, \n");
    // Minutes key and minutes content exist only on instance rows, so BaseSql has no matching
    // columns.
    _sql.append("  mi.meeting_minutes_key, \n");
    _sql.append("  mi.minutes_content, \n");
    _sql.append("  mi.is_cancelled, \n");
    _sql.append("  mi.start_date, \n");
    _sql.append("  mi.start_time, \n");
    _sql.append("  mi.end_date, \n");
    _sql.append("  mi.end_time, \n");
    // seq_no is also read on its own by loadMeetingInstanceSeqSet.
    _sql.append("  mi.seq_no, \n");
    _sql.append("  m.repeat_type, \n");
    _sql.append("  m.repeat_interval, \n");
    _sql.append("  m.repeat_end_date, \n");
    _sql.append("  m.repeat_modifier, \n");
    _sql.append("  mi.is_alarmed, \n");
    _sql.append("  mi.alarm_when, \n");
    _sql.append("  mi.alarm_to, \n");
    _sql.append("  mi.alarm_email_list \n");
    _sql.append("FROM meeting_instance_v2 mi \n");
    // Because this is a LEFT JOIN to the parent meeting, an instance whose meeting row is absent
    // is still returned, with the four repeat columns null.
    _sql.append("LEFT JOIN meeting_v2 m ON mi.meeting_key = m.meeting_key \n");
    _sql.append("LEFT JOIN tm_user u1 ON mi.host_user_key = u1.user_key \n");
    _sql.append("LEFT JOIN tm_user u2 ON mi.recorder_user_key = u2.user_key \n");
    _sql.append("LEFT JOIN meeting_room_v2 mr ON mr.meeting_room_key = mi.meeting_room_key \n");

    BaseInstanceSql = _sql.toString();
  }

  /**
   * Fetches one meeting by company and key. No is_cancelled filter is added, so cancelled meetings
   * are returned too. findFirst reduces the result list, so no match yields null rather than an
   * exception.
   */
  @Override
  public MeetingV2 loadMeeting(int companyKey, int meetingKey) {
    // The copy keeps BaseSql intact, and the appended WHERE works because the prefix ends right
    // after its last JOIN line.
    StringBuilder _sql = new StringBuilder(BaseSql);
    _sql.append("WHERE m.company_key = :companyKey \n");
    _sql.append("  AND m.meeting_key = :meetingKey \n");

    MapSqlParameterSource params = new MapSqlParameterSource();
    params.addValue("companyKey", companyKey);
    params.addValue("meetingKey", meetingKey);

    // The query returns a list even for a lookup by key; taking the first element lets a missing
    // row become null here instead of an EmptyResultDataAccessException.
    return Objects.requireNonNull(getNamedParameterJdbcTemplate())
      .query(_sql.toString(), params, new BeanPropertyRowMapper<>(MeetingV2.class))
      .stream().findFirst().orElse(null);
  }

  /**
   * Returns every non-cancelled meeting of the company, with no date or visibility filter, as an
   * empty list when none match.
   */
  @Override
  public List<MeetingV2> loadMeetings(int companyKey) {
    StringBuilder _sql = new StringBuilder(BaseSql);
    _sql.append("WHERE m.company_key = :companyKey \n");
    _sql.append("  AND m.is_cancelled = 'N' \n");

    MapSqlParameterSource params = new MapSqlParameterSource();
    params.addValue("companyKey", companyKey);

    return Objects.requireNonNull(getNamedParameterJdbcTemplate())
      .query(_sql.toString(), params, new BeanPropertyRowMapper<>(MeetingV2.class));
  }

  /**
   * Searches the meetings a user may see. A null keyword, date1 or date2 drops that filter. The
   * SQL text and the bound parameters are built under the same null checks, so every placeholder
   * in the text has a value.
   */
  @Override
  public List<MeetingV2> loadMeetingsWithCondition(int companyKey, int userKey, String keyword, CtuDate date1, CtuDate date2, boolean isMeetingAdmin) {
    StringBuilder _sql = new StringBuilder(BaseSql);
    _sql.append("WHERE m.company_key = :companyKey \n");
    _sql.append("  AND m.is_cancelled = 'N' \n");

    // Non-admins see only meetings that are public or that they host, record or created, or where
    // they are listed in meeting_attendee_v2. Admins skip this block and see every non-cancelled
    // meeting. userKey is bound below either way, and a named parameter the SQL never references
    // is simply not used.
    if (!isMeetingAdmin) {
      _sql.append("  AND (m.is_public = 'Y' \n");
      _sql.append("   OR m.host_user_key = :userKey\n");
      _sql.append("   OR m.recorder_user_key = :userKey \n");
      _sql.append("   OR m.create_by = :userKey \n");
      _sql.append("   OR EXISTS (SELECT 1 FROM meeting_attendee_v2 ma WHERE m.meeting_key = ma.meeting_key AND ma.attendee_user_key = :userKey))\n");
    }

    if (keyword != null) {
      // The keyword filters the meeting summary through the LIKE fragment built by dbUtil. An
      // empty string is not null, so it still adds the condition.
      _sql.append("  AND").append(dbUtil.genLIKECondition("m.summary", keyword));
    }
    // The date window is an overlap test: a meeting qualifies when its series ends on or after
    // date1 and starts on or before date2. Example: a series running from day 10 to day 30 against
    // a window of day 20 to 25 gives 30 >= 20 and 10 <= 25, so it matches. A series ending on day
    // 15 fails the first test.
    if (date1 != null) {
      _sql.append("  AND m.repeat_end_date >= :date1 \n");
    }
    if (date2 != null) {
      _sql.append("  AND m.start_date <= :date2 \n");
    }

    MapSqlParameterSource params = new MapSqlParameterSource();
    params.addValue("companyKey", companyKey);
    params.addValue("userKey", userKey);
    // getYYYYMMDD produces the value compared against the date columns. It is called only inside
    // the null checks, so an open bound raises no exception.
    if (date1 != null) {
      params.addValue("date1", date1.getYYYYMMDD());
    }
    if (date2 != null) {
      params.addValue("date2", date2.getYYYYMMDD());
    }

    return Objects.requireNonNull(getNamedParameterJdbcTemplate())
      .query(_sql.toString(), params, new BeanPropertyRowMapper<>(MeetingV2.class));
  }

  /**
   * Meetings a user takes part in as host, recorder or attendee whose series overlaps the window.
   * Unlike the condition search, public meetings and meetings the user only created are not
   * included. Both dates are dereferenced without checks, so a null for either throws a
   * NullPointerException.
   */
  @Override
  public List<MeetingV2> loadMeetingsByUserKey(int companyKey, int userKey, CtuDate date1, CtuDate date2) {
    StringBuilder _sql = new StringBuilder(BaseSql);
    _sql.append("WHERE m.company_key = :companyKey \n");
    _sql.append("  AND m.is_cancelled = 'N' \n");
    _sql.append("  AND (m.host_user_key = :userKey\n");
    _sql.append("   OR m.recorder_user_key = :userKey \n");
    _sql.append("   OR EXISTS (SELECT 1 FROM meeting_attendee_v2 ma WHERE m.meeting_key = ma.meeting_key AND ma.attendee_user_key = :userKey))\n");
    _sql.append("  AND m.repeat_end_date >= :date1 \n");
    _sql.append("  AND m.start_date <= :date2 \n");

    MapSqlParameterSource params = new MapSqlParameterSource();
    params.addValue("companyKey", companyKey);
    params.addValue("userKey", userKey);
    params.addValue("date1", date1.getYYYYMMDD());
    params.addValue("date2", date2.getYYYYMMDD());

    return Objects.requireNonNull(getNamedParameterJdbcTemplate())
      .query(_sql.toString(), params, new BeanPropertyRowMapper<>(MeetingV2.class));
  }

  /**
   * Non-cancelled meetings booked in one room whose series overlaps the window, using the same
   * repeat_end_date and start_date test as the other meeting finders. Both dates are required.
   * Rooms are not filtered by their archive flag here; the flag is only selected.
   */
  @Override
  public List<MeetingV2> loadMeetingsByMeetingRoomKey(int companyKey, int meetingRoomKey, CtuDate date1, CtuDate date2) {
    StringBuilder _sql = new StringBuilder(BaseSql);
    _sql.append("WHERE m.company_key = :companyKey \n");
    _sql.append("  AND m.meeting_room_key = :meetingRoomKey \n");
    _sql.append("  AND m.is_cancelled = 'N' \n");
    _sql.append("  AND m.repeat_end_date >= :date1 \n");
    _sql.append("  AND m.start_date <= :date2 \n");

    MapSqlParameterSource params = new MapSqlParameterSource();
    params.addValue("companyKey", companyKey);
    params.addValue("meetingRoomKey", meetingRoomKey);
    params.addValue("date1", date1.getYYYYMMDD());
    params.addValue("date2", date2.getYYYYMMDD());

    return Objects.requireNonNull(getNamedParameterJdbcTemplate())
      .query(_sql.toString(), params, new BeanPropertyRowMapper<>(MeetingV2.class));
  }

  /**
   * Loads one instance by company and instance key, cancelled or not, together with the parent's
   * repeat settings. Returns null when nothing matches.
   */
  @Override
  public MeetingInstanceV2 loadMeetingInstance(int companyKey, int meetingInstanceKey) {
    StringBuilder _sql = new StringBuilder(BaseInstanceSql);
    _sql.append("WHERE mi.company_key = :companyKey \n");
    _sql.append("  AND mi.meeting_instance_key = :meetingInstanceKey \n");

    MapSqlParameterSource params = new MapSqlParameterSource();
    params.addValue("companyKey", companyKey);
    params.addValue("meetingInstanceKey", meetingInstanceKey);

    return Objects.requireNonNull(getNamedParameterJdbcTemplate())
      .query(_sql.toString(), params, new BeanPropertyRowMapper<>(MeetingInstanceV2.class))
      .stream().findFirst().orElse(null);
  }

  /**
   * Lists one meeting's non-cancelled instances starting on or after date1. The dates are plain
   * ints compared directly with start_date. A null user or a meeting admin skips the visibility
   * clause. Otherwise the user sees public instances, instances they host or record, and instances
   * that list them as an attendee.
   */
  @Override
  public List<MeetingInstanceV2> loadMeetingInstancesInPeriod(int companyKey, int meetingKey, int date1, int date2, User user) {
    StringBuilder _sql = new StringBuilder(BaseInstanceSql);
    _sql.append("WHERE mi.company_key = :companyKey \n");
    _sql.append("  AND mi.meeting_key = :meetingKey \n");
    _sql.append("  AND mi.is_cancelled = 'N' \n");
    _sql.append("  AND mi.start_date >= :date1 \n");

    // Attendance here is checked against the per-instance attendee table, not the meeting-level
    // one, so each instance is judged on its own attendee list.
    if (user != null && !user.isMeetingAdmin()) {
      _sql.append("  AND (mi.is_public = 'Y' \n");
      _sql.append("   OR mi.host_user_key = :userKey\n");
      _sql.append("   OR mi.recorder_user_key = :userKey \n");
      _sql.append("   OR EXISTS (SELECT 1 FROM meeting_instance_attendee_v2 ma WHERE mi.meeting_instance_key = ma.meeting_instance_key AND ma.attendee_user_key = :userKey))\n");
    }
    // A date2 of 0 means no upper bound. Example: date1 = 100 and date2 = 0 produce only
    // start_date >= 100, so every later instance is returned. date2 is still bound below but goes
    // unused when this clause is omitted.
    if (date2 != 0) {
      _sql.append("  AND mi.start_date <= :date2 \n");
    }
    // Instances come back in start date order, with ties broken by start time.
    _sql.append("ORDER BY mi.start_date, start_time \n");

    MapSqlParameterSource params = new MapSqlParameterSource();
    params.addValue("companyKey", companyKey);
    params.addValue("meetingKey", meetingKey);
    params.addValue("date1", date1);
    params.addValue("date2", date2);
    // userKey is bound only when a user exists, which is the only case in which the visibility
    // clause can reference it.
    if (user != null) {
      params.addValue("userKey", user.getUserKey());
    }

    return Objects.requireNonNull(getNamedParameterJdbcTemplate())
      .query(_sql.toString(), params, new BeanPropertyRowMapper<>(MeetingInstanceV2.class));
  }

  /**
   * Collects the seq_no values already stored for a meeting, cancelled instances included, into a
   * HashSet for constant-time contains checks. Duplicates collapse to one entry, and the set is
   * empty when the meeting has no instances.
   */
  @Override
  public Set<Integer> loadMeetingInstanceSeqSet(int companyKey, int meetingKey) {
    StringBuilder _sql = new StringBuilder();
    _sql.append("SELECT seq_no \n");
    _sql.append("FROM meeting_instance_v2 \n");
    _sql.append("WHERE company_key = :companyKey \n");
    _sql.append("  AND meeting_key = :meetingKey \n");

    MapSqlParameterSource params = new MapSqlParameterSource();
    params.addValue("companyKey", companyKey);
    params.addValue("meetingKey", meetingKey);

    // queryForList with Integer.class maps the single seq_no column of each row, and the HashSet
    // copy then drops repeats.
    return new HashSet<>(Objects.requireNonNull(getNamedParameterJdbcTemplate())
      .queryForList(_sql.toString(), params, Integer.class));
  }

  @Override
  public List<MeetingInstanceV2> loadMeetingInstancesWithCondition(int companyKey, int userKey, String keyword, CtuDate date1, CtuDate date2, int toDoIssueTypeKey, boolean isMeetingAdmin) {
    StringBuilder _sql = new StringBuilder(BaseInstanceSql);
    _sql.append("WHERE mi.company_key = :companyKey \n");
    _sql.append("  AND mi.is_cancelled = 'N' \n");

    if (!isMeetingAdmin) {
      _sql.append("  AND (mi.is_public = 'Y' \n");
      _sql.append("   OR mi.host_user_key = :userKey \n");
      _sql.append("   OR mi.recorder_user_key = :userKey \n");
      _sql.append("   OR mi.create_by = :userKey \n");
      _sql.append("   OR EXISTS (SELECT 1 FROM meeting_instance_attendee_v2 mia WHERE mi.meeting_instance_key = mia.meeting_instance_key AND mia.attendee_user_key = :userKey)\n");
      _sql.append("   OR EXISTS (SELECT 1 FROM issue isu WHERE isu.issue_type = :toDoIssueTypeKey AND mi.meeting_instance_key = isu.meeting_instance_key AND (isu.owner = :userKey OR isu.manager = :userKey)))");
    }

    if (keyword != null) {
      _sql.append("  AND").append(dbUtil.genLIKECondition("mi.summary", keyword));
    }
    // Both bounds are inclusive. When date1 and date2 give the same value, only instances starting
    // on that day are returned.
    if (date1 != null) {
      _sql.append("  AND mi.start_date >= :date1 \n");
    }
    if (date2 != null) {
      _sql.append("  AND mi.start_date <= :date2 \n");
    }

    MapSqlParameterSource params = new MapSqlParameterSource();
    params.addValue("companyKey", companyKey);
    params.addValue("userKey", userKey);
    params.addValue("toDoIssueTypeKey", toDoIssueTypeKey);
    if (date1 != null) {
      params.addValue("date1", date1.getYYYYMMDD());
    }
    if (date2 != null) {
      params.addValue("date2", date2.getYYYYMMDD());
    }

    return Objects.requireNonNull(getNamedParameterJdbcTemplate())
      .query(_sql.toString(), params, new BeanPropertyRowMapper<>(MeetingInstanceV2.class));
  }

  /**
   * Instances inside the inclusive window where the user is host, recorder or an instance
   * attendee. Creator and public visibility do not count here, and both dates must be non-null.
   */
  @Override
  public List<MeetingInstanceV2> loadMeetingInstancesByUserKey(int companyKey, int userKey, CtuDate date1, CtuDate date2) {
    StringBuilder _sql = new StringBuilder(BaseInstanceSql);
    _sql.append("WHERE mi.company_key = :companyKey \n");
    _sql.append("  AND mi.is_cancelled = 'N' \n");
    _sql.append("  AND (mi.host_user_key = :userKey\n");
    _sql.append("   OR mi.recorder_user_key = :userKey \n");
    _sql.append("   OR EXISTS (SELECT 1 FROM meeting_instance_attendee_v2 mia WHERE mi.meeting_instance_key = mia.meeting_instance_key AND mia.attendee_user_key = :userKey))\n");
    _sql.append("  AND mi.start_date >= :date1 \n");
    _sql.append("  AND mi.start_date <= :date2 \n");

    MapSqlParameterSource params = new MapSqlParameterSource();
    params.addValue("companyKey", companyKey);
    params.addValue("userKey", userKey);
    params.addValue("date1", date1.getYYYYMMDD());
    params.addValue("date2", date2.getYYYYMMDD());

    return Objects.requireNonNull(getNamedParameterJdbcTemplate())
      .query(_sql.toString(), params, new BeanPropertyRowMapper<>(MeetingInstanceV2.class));
  }

  /**
   * Room schedule at instance level: non-cancelled instances held in the room that start inside
   * the inclusive window. Each instance stores its own meeting_room_key, so the result can differ
   * from loadMeetingsByMeetingRoomKey for the same room.
   */
  @Override
  public List<MeetingInstanceV2> loadMeetingInstancesByMeetingRoomKey(int companyKey, int meetingRoomKey, CtuDate date1, CtuDate date2) {
    StringBuilder _sql = new StringBuilder(BaseInstanceSql);
    _sql.append("WHERE mi.company_key = :companyKey \n");
    _sql.append("  AND mi.meeting_room_key = :meetingRoomKey \n");
    _sql.append("  AND mi.is_cancelled = 'N' \n");
    _sql.append("  AND mi.start_date >= :date1 \n");
    _sql.append("  AND mi.start_date <= :date2 \n");

    MapSqlParameterSource params = new MapSqlParameterSource();
    params.addValue("companyKey", companyKey);
    params.addValue("meetingRoomKey", meetingRoomKey);
    params.addValue("date1", date1.getYYYYMMDD());
    params.addValue("date2", date2.getYYYYMMDD());

    return Objects.requireNonNull(getNamedParameterJdbcTemplate())
      .query(_sql.toString(), params, new BeanPropertyRowMapper<>(MeetingInstanceV2.class));
  }

  /**
   * Inserts a meeting row. The new key from genKey is stored on the bean first, so the caller can
   * read the generated key from the same object after the call.
   */
  @Override
  public void createMeeting(MeetingV2 meeting) {
    StringBuilder _sql = new StringBuilder();
    _sql.append("INSERT INTO meeting_v2( \n");
    _sql.append("  company_key, \n");
    _sql.append("  meeting_key, \n");
    _sql.append("  summary, \n");
    _sql.append("  is_public, \n");
    _sql.append("  meeting_room_key, \n");
    _sql.append("  external_meeting_location, \n");
    _sql.append("  online_meeting_url, \n");
    _sql.append("  create_at, \n");
    _sql.append("  last_modified_at, \n");
    _sql.append("  create_by, \n");
    _sql.append("  host_user_key, \n");
    _sql.append("  recorder_user_key, \n");
    _sql.append("  start_date, \n");
    _sql.append("  start_time, \n");
    _sql.append("  end_date, \n");
    _sql.append("  end_time, \n");
    _sql.append("  repeat_type, \n");
    _sql.append("  repeat_interval, \n");
    _sql.append("  repeat_end_date, \n");
    _sql.append("  repeat_modifier, \n");
    _sql.append("  is_alarmed, \n");
    _sql.append("  alarm_when, \n");
    _sql.append("  alarm_to, \n");
    _sql.append("  alarm_email_list \n");
    _sql.append(") VALUES(\n");
    _sql.append("  :companyKey, \n");
    _sql.append("  :meetingKey, \n");
    _sql.append("  :summary, \n");
    _sql.append("  :isPublic, \n");
    _sql.append("  :meetingRoomKey, \n");
    _sql.append("  :externalMeetingLocation, \n");
    _sql.append("  :onlineMeetingUrl, \n");
    _sql.append("  :createAt, \n");
    _sql.append("  :lastModifiedAt, \n");
    _sql.append("  :createBy, \n");
    _sql.append("  :hostUserKey, \n");
    _sql.append("  :recorderUserKey, \n");
    _sql.append("  :startDate, \n");
    _sql.append("  :startTime, \n");
    _sql.append("  :endDate, \n");
    _sql.append("  :endTime, \n");
    _sql.append("  :repeatType, \n");
    _sql.append("  :repeatInterval, \n");
    _sql.append("  :repeatEndDate, \n");
    _sql.append("  :repeatModifier, \n");
    _sql.append("  :isAlarmed, \n");
    _sql.append("  :alarmWhen, \n");
    _sql.append("  :alarmTo, \n");
    _sql.append("  :alarmEmailList \n");
    _sql.append(" )");

    meeting.setMeetingKey(genKey.genKey(MEETING_GEN_KEY));
    // toSqlParams builds the parameter map from the bean after its key was set; the timestamps
    // below are then added to that map.
    MapSqlParameterSource params = meeting.toSqlParams();

    // Creation and modification times come from the current instant and override any values the
    // map held under these names. They come from two separate now() calls, so they can differ by a
    // tiny amount.
    params.addValue("createAt", Timestamp.from(Instant.now()));
    params.addValue("lastModifiedAt", Timestamp.from(Instant.now()));

    Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(_sql.toString(), params);
  }

  /**
   * Overwrites every editable meeting column on the row matching both meeting key and company key.
   * create_at, create_by and is_cancelled are not in the SET list, so they keep their stored
   * values. A bean whose keys match no row updates zero rows without error.
   */
  @Override
  public void updateMeeting(MeetingV2 meeting) {
    StringBuilder _sql = new StringBuilder();
    _sql.append("UPDATE meeting_v2 SET \n");
    _sql.append("  summary = :summary, \n");
    _sql.append("  is_public = :isPublic, \n");
    _sql.append("  meeting_room_key = :meetingRoomKey, \n");
    _sql.append("  external_meeting_location = :externalMeetingLocation, \n");
    _sql.append("  online_meeting_url = :onlineMeetingUrl, \n");
    _sql.append("  last_modified_at = :lastModifiedAt, \n");
    _sql.append("  host_user_key = :hostUserKey, \n");
    _sql.append("  recorder_user_key = :recorderUserKey, \n");
    _sql.append("  start_date = :startDate, \n");
    _sql.append("  start_time = :startTime, \n");
    _sql.append("  end_date = :endDate, \n");
    _sql.append("  end_time = :endTime, \n");
    _sql.append("  repeat_type = :repeatType, \n");
    _sql.append("  repeat_interval = :repeatInterval, \n");
    _sql.append("  repeat_end_date = :repeatEndDate, \n");
    _sql.append("  repeat_modifier = :repeatModifier, \n");
    _sql.append("  is_alarmed = :isAlarmed, \n");
    _sql.append("  alarm_when = :alarmWhen, \n");
    _sql.append("  alarm_to = :alarmTo, \n");
    _sql.append("  alarm_email_list = :alarmEmailList \n");
    _sql.append("WHERE meeting_key = :meetingKey AND company_key = :companyKey");

    MapSqlParameterSource params = meeting.toSqlParams();
    // Only the modification time is refreshed; the creation time stays as inserted.
    params.addValue("lastModifiedAt", Timestamp.from(Instant.now()));
    Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(_sql.toString(), params);
  }

  /**
   * Changes only the series end date and stamps the modification time. Lowering the end date drops
   * the meeting from any later window, because the finders require repeat_end_date >= date1.
   */
  @Override
  public void updateMeetingRepeatEndDate(int companyKey, int meetingKey, int date) {
    StringBuilder _sql = new StringBuilder();
    _sql.append("UPDATE meeting_v2 SET \n");
    _sql.append("  repeat_end_date = :date, \n");
    _sql.append("  last_modified_at = :lastModifiedAt \n");
    _sql.append("WHERE meeting_key = :meetingKey AND company_key = :companyKey");

    MapSqlParameterSource params = new MapSqlParameterSource();
    params.addValue("companyKey", companyKey);
    params.addValue("meetingKey", meetingKey);
    params.addValue("date", date);
    params.addValue("lastModifiedAt", Timestamp.from(Instant.now()));

    Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(_sql.toString(), params);
  }

  /**
   * Soft-cancels a meeting by setting is_cancelled to 'Y'. That hides it from every finder
   * filtering on 'N', while loadMeeting still returns it. Instance rows and last_modified_at are
   * left unchanged; cancelMeetingInstances updates the instances.
   */
  @Override
  public void cancelMeeting(int companyKey, int meetingKey) {
    StringBuilder _sql = new StringBuilder();
    _sql.append("UPDATE meeting_v2 SET \n");
    _sql.append("  is_cancelled = 'Y' \n");
    _sql.append("WHERE company_key = :companyKey AND meeting_key = :meetingKey");

    MapSqlParameterSource params = new MapSqlParameterSource();
    params.addValue("companyKey", companyKey);
    params.addValue("meetingKey", meetingKey);

    Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(_sql.toString(), params);
  }

  /**
   * Inserts one instance row after writing a generated instance key onto the bean. Unlike
   * createMeeting, the insert takes is_cancelled, the minutes columns and seq_no from the bean.
   * Repeat settings are not stored per instance; they are read from the parent meeting on load.
   */
  @Override
  public void createMeetingInstance(MeetingInstanceV2 meeting) {
    StringBuilder _sql = new StringBuilder();
    _sql.append("INSERT INTO meeting_instance_v2( \n");
    _sql.append("  company_key, \n");
    _sql.append("  meeting_key, \n");
    _sql.append("  meeting_instance_key, \n");
    _sql.append("  summary, \n");
    _sql.append("  is_public, \n");
    _sql.append("  meeting_room_key, \n");
    _sql.append("  external_meeting_location, \n");
    _sql.append("  online_meeting_url, \n");
    _sql.append("  create_at, \n");
    _sql.append("  last_modified_at, \n");
    _sql.append("  create_by, \n");
    _sql.append("  host_user_key, \n");
    _sql.append("  recorder_user_key, \n");
    _sql.append("  is_cancelled, \n");
    _sql.append("  meeting_minutes_key, \n");
    _sql.append("  minutes_content, \n");
    _sql.append("  start_date, \n");
    _sql.append("  start_time, \n");
    _sql.append("  end_date, \n");
    _sql.append("  end_time, \n");
    _sql.append("  seq_no, \n");
    _sql.append("  is_alarmed, \n");
    _sql.append("  alarm_when, \n");
    _sql.append("  alarm_to, \n");
    _sql.append("  alarm_email_list \n");
    _sql.append(") VALUES(\n");
    _sql.append("  :companyKey, \n");
    _sql.append("  :meetingKey, \n");
    _sql.append("  :meetingInstanceKey, \n");
    _sql.append("  :summary, \n");
    _sql.append("  :isPublic, \n");
    _sql.append("  :meetingRoomKey, \n");
    _sql.append("  :externalMeetingLocation, \n");
    _sql.append("  :onlineMeetingUrl, \n");
    _sql.append("  :createAt, \n");
    _sql.append("  :lastModifiedAt, \n");
    _sql.append("  :createBy, \n");
    _sql.append("  :hostUserKey, \n");
    _sql.append("  :recorderUserKey, \n");
    _sql.append("  :isCancelled, \n");
    _sql.append("  :meetingMinutesKey, \n");
    _sql.append("  :minutesContent, \n");
    _sql.append("  :startDate, \n");
    _sql.append("  :startTime, \n");
    _sql.append("  :endDate, \n");
    _sql.append("  :endTime, \n");
    _sql.append("  :seqNo, \n");
    _sql.append("  :isAlarmed, \n");
    _sql.append("  :alarmWhen, \n");
    _sql.append("  :alarmTo, \n");
    _sql.append("  :alarmEmailList \n");
    _sql.append(" )");

    meeting.setMeetingInstanceKey(genKey.genKey(MEETING_GEN_KEY));
    MapSqlParameterSource params = meeting.toSqlParams();

    // Fresh timestamps replace anything toSqlParams supplied under these names.
    params.addValue("createAt", Timestamp.from(Instant.now()));
    params.addValue("lastModifiedAt", Timestamp.from(Instant.now()));

    Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(_sql.toString(), params);
  }

  /**
   * Rewrites all instance columns, including its parent meeting key and seq_no, on the row
   * matching company and instance key. It sets is_cancelled to 'N' in the same statement, while
   * create_at and create_by keep their stored values.
   */
  @Override
  public void updateMeetingInstance(MeetingInstanceV2 meeting) {
    StringBuilder _sql = new StringBuilder();
    _sql.append("UPDATE meeting_instance_v2 SET \n");
    _sql.append("  meeting_key = :meetingKey, \n");
    _sql.append("  summary = :summary, \n");
    _sql.append("  is_public = :isPublic, \n");
    _sql.append("  meeting_room_key = :meetingRoomKey, \n");
    _sql.append("  external_meeting_location = :externalMeetingLocation, \n");
    _sql.append("  online_meeting_url = :onlineMeetingUrl, \n");
    _sql.append("  last_modified_at = :lastModifiedAt, \n");
    _sql.append("  host_user_key = :hostUserKey, \n");
    _sql.append("  recorder_user_key = :recorderUserKey, \n");
    _sql.append("  meeting_minutes_key = :meetingMinutesKey, \n");
    _sql.append("  minutes_content = :minutesContent, \n");
    _sql.append("  start_date = :startDate, \n");
    _sql.append("  start_time = :startTime, \n");
    _sql.append("  end_date = :endDate, \n");
    _sql.append("  end_time = :endTime, \n");
    _sql.append("  seq_no = :seqNo, \n");
    _sql.append("  is_alarmed = :isAlarmed, \n");
    _sql.append("  alarm_when = :alarmWhen, \n");
    _sql.append("  alarm_to = :alarmTo, \n");
    _sql.append("  alarm_email_list = :alarmEmailList, \n");
    _sql.append("  is_cancelled = 'N' \n"); // un-cancel the instance if invoked
    _sql.append("WHERE company_key = :companyKey AND meeting_instance_key = :meetingInstanceKey");

    MapSqlParameterSource params = meeting.toSqlParams();
    params.addValue("lastModifiedAt", Timestamp.from(Instant.now()));
    Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(_sql.toString(), params);
  }

  /**
   * Links a minutes record to an instance and refreshes last_modified_at. The row is matched on
   * instance key alone, without a company key.
   */
  @Override
  public void updateMeetingInstanceWithMinutesKey(int meetingInstanceKey, int minutesKey) {
    StringBuilder _sql = new StringBuilder();
    _sql.append("UPDATE meeting_instance_v2 SET \n");
    _sql.append("  meeting_minutes_key = :meetingMinutesKey, \n");
    _sql.append("  last_modified_at = :lastModifiedAt \n");
    _sql.append("WHERE meeting_instance_key = :meetingInstanceKey");

    MapSqlParameterSource params = new MapSqlParameterSource();
    params.addValue("meetingInstanceKey", meetingInstanceKey);
    params.addValue("meetingMinutesKey", minutesKey);
    params.addValue("lastModifiedAt", Timestamp.from(Instant.now()));

    Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(_sql.toString(), params);
  }
  
  /**
   * Builds the guard appended to all three instance cancel methods. It begins with AND, so it must
   * follow a WHERE clause. It names meeting_instance_v2 without an alias, so the outer UPDATE must
   * use the bare table name for these correlations to resolve.
   */
  private String genMeetingInstanceCancelRestrictSQL() {
    StringBuilder _sql = new StringBuilder();
    // NULL and the empty string both count as no minutes. Any other text, even whitespace, keeps
    // the instance from being cancelled.
    _sql.append("  AND (minutes_content IS NULL OR minutes_content = '') \n");
    // The issue_type join is written as LEFT, but the WHERE requires isu.issue_type to equal
    // it.issue_type_key. So only a linked issue whose type belongs to the same company with
    // feature_type 'T' blocks cancellation. Issues with meeting_instance_key 0 never match.
    _sql.append("  AND NOT EXISTS (SELECT 1 FROM issue isu \n");
    _sql.append("              LEFT JOIN issue_type it ON it.company_key = meeting_instance_v2.company_key AND it.feature_type = 'T' \n");
    _sql.append("              WHERE isu.meeting_instance_key = meeting_instance_v2.meeting_instance_key \n");
    _sql.append("                AND isu.company_key = meeting_instance_v2.company_key \n");
    _sql.append("                AND isu.issue_type = it.issue_type_key \n");
    _sql.append("                AND isu.meeting_instance_key <> 0) \n");
    return _sql.toString();
  }

  /**
   * Cancels one instance unless the guard finds minutes or a blocking issue. In that case zero
   * rows change and no error is raised. The row count is not returned, so callers cannot tell
   * which happened.
   */
  @Override
  public void cancelMeetingInstance(int companyKey, int meetingInstanceKey) {
    StringBuilder _sql = new StringBuilder();
    _sql.append("UPDATE meeting_instance_v2 SET \n");
    _sql.append("  is_cancelled = 'Y' \n");
    _sql.append("WHERE company_key = :companyKey AND meeting_instance_key = :meetingInstanceKey \n");
    // A newline ends the WHERE line above, so the guard's leading AND starts on a fresh line of
    // the same clause.
    _sql.append(genMeetingInstanceCancelRestrictSQL());
    MapSqlParameterSource params = new MapSqlParameterSource();
    params.addValue("companyKey", companyKey);
    params.addValue("meetingInstanceKey", meetingInstanceKey);

    Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(_sql.toString(), params);
  }

  /**
   * Cancels every instance of a meeting in one statement. Each row is tested against the guard, so
   * instances with minutes or blocking issues stay active while the rest change to 'Y'.
   */
  @Override
  public void cancelMeetingInstances(int companyKey, int meetingKey) {
    StringBuilder _sql = new StringBuilder();
    _sql.append("UPDATE meeting_instance_v2 SET \n");
    _sql.append("  is_cancelled = 'Y' \n");
    _sql.append("WHERE company_key = :companyKey AND meeting_key = :meetingKey \n");
    _sql.append(genMeetingInstanceCancelRestrictSQL());

    MapSqlParameterSource params = new MapSqlParameterSource();
    params.addValue("companyKey", companyKey);
    params.addValue("meetingKey", meetingKey);

    Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(_sql.toString(), params);
  }

  /**
   * Cancels a meeting's instances starting on or after startDate, again skipping guarded rows.
   * Instances starting earlier keep their current state.
   */
  @Override
  public void cancelMeetingInstancesAfterDate(int companyKey, int meetingKey, int startDate) {
    StringBuilder _sql = new StringBuilder();
    _sql.append("UPDATE meeting_instance_v2 SET \n");
    _sql.append("  is_cancelled = 'Y' \n");
    _sql.append("WHERE company_key = :companyKey AND meeting_key = :meetingKey \n");
    _sql.append("  AND start_date >= :startDate \n");
    _sql.append(genMeetingInstanceCancelRestrictSQL());

    MapSqlParameterSource params = new MapSqlParameterSource();
    params.addValue("companyKey", companyKey);
    params.addValue("meetingKey", meetingKey);
    params.addValue("startDate", startDate);

    Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(_sql.toString(), params);
  }

  /**
   * Internal attendees of a meeting. Each meeting_attendee_v2 row is joined to its user and the
   * user's organization, and the aliases name, id and company let internal and external attendees
   * fill the same MeetingAttendeeV2 fields.
   */
  @Override
  public List<MeetingAttendeeV2> loadMeetingAttendees(int companyKey, int meetingKey) {
    StringBuilder _sql = new StringBuilder();
    _sql.append("SELECT \n");
    _sql.append(" ma.meeting_key, \n");
    _sql.append(" ma.attendee_user_key, \n");
    _sql.append(" u.user_name AS name, \n");
    _sql.append(" u.user_id AS id, \n");
    _sql.append(" o.org_name AS company, \n");
    _sql.append(" u.title, \n");
    _sql.append(" u.email, \n");
    _sql.append(" u.work_phone, \n");
    _sql.append(" u.work_phone_ext, \n");
    _sql.append(" u.mobile_phone \n");
    _sql.append("FROM meeting_attendee_v2 ma \n");
    _sql.append("LEFT JOIN tm_user u on ma.attendee_user_key = u.user_key \n");
    // The organization match needs company, org object key and type together. A user without a
    // matching organization still appears, with company null.
    _sql.append("LEFT JOIN organization o ON (o.company_key = u.company_key \n");
    _sql.append("  AND o.org_obj_key = u.org_obj_key AND o.type = u.org_type) \n");
    _sql.append("WHERE ma.meeting_key = :meetingKey \n");

    MapSqlParameterSource params = new MapSqlParameterSource();
    params.addValue("meetingKey", meetingKey);

    return Objects.requireNonNull(getNamedParameterJdbcTemplate())
      .query(_sql.toString(), params, new BeanPropertyRowMapper<>(MeetingAttendeeV2.class));
  }

  /**
   * External attendees of a meeting, stored with their own contact columns and identified by
   * attendee_ext_key instead of a user key, so no join is needed.
   */
  @Override
  public List<MeetingAttendeeV2> loadMeetingAttendeeExts(int companyKey, int meetingKey) {
    StringBuilder _sql = new StringBuilder();
    _sql.append("SELECT \n");
    _sql.append(" ma.meeting_key, \n");
    _sql.append(" ma.attendee_ext_key, \n");
    _sql.append(" ma.name, \n");
    _sql.append(" ma.company, \n");
    _sql.append(" ma.title, \n");
    _sql.append(" ma.email, \n");
    _sql.append(" ma.work_phone, \n");
    _sql.append(" ma.work_phone_ext, \n");
    _sql.append(" ma.mobile_phone \n");
    _sql.append("FROM meeting_attendee_ext_v2 ma \n");
    _sql.append("WHERE ma.meeting_key = :meetingKey \n");

    MapSqlParameterSource params = new MapSqlParameterSource();
    params.addValue("meetingKey", meetingKey);

    return Objects.requireNonNull(getNamedParameterJdbcTemplate())
      .query(_sql.toString(), params, new BeanPropertyRowMapper<>(MeetingAttendeeV2.class));
  }

  /**
   * Instance-level version of loadMeetingAttendees: it reads meeting_instance_attendee_v2 by
   * instance key with the same user and organization joins and aliases.
   */
  @Override
  public List<MeetingAttendeeV2> loadMeetingInstanceAttendees(int companyKey, int meetingInstanceKey) {
    StringBuilder _sql = new StringBuilder();
    _sql.append("SELECT \n");
    _sql.append(" ma.meeting_instance_key, \n");
    _sql.append(" ma.attendee_user_key, \n");
    _sql.append(" u.user_name AS name, \n");
    _sql.append(" u.user_id AS id, \n");
    _sql.append(" o.org_name AS company, \n");
    _sql.append(" u.title, \n");
    _sql.append(" u.email, \n");
    _sql.append(" u.work_phone, \n");
    _sql.append(" u.work_phone_ext, \n");
    _sql.append(" u.mobile_phone \n");
    _sql.append("FROM meeting_instance_attendee_v2 ma \n");
    _sql.append("LEFT JOIN tm_user u on ma.attendee_user_key = u.user_key  \n");
    _sql.append("LEFT JOIN organization o ON (o.company_key = u.company_key \n");
    _sql.append("  AND o.org_obj_key = u.org_obj_key AND o.type = u.org_type) \n");
    _sql.append("WHERE ma.meeting_instance_key = :meetingInstanceKey \n");

    MapSqlParameterSource params = new MapSqlParameterSource();
    params.addValue("meetingInstanceKey", meetingInstanceKey);

    return Objects.requireNonNull(getNamedParameterJdbcTemplate())
      .query(_sql.toString(), params, new BeanPropertyRowMapper<>(MeetingAttendeeV2.class));
  }

  /**
   * External attendees of one instance, read into the same bean type as internal ones.
   */
  @Override
  public List<MeetingAttendeeV2> loadMeetingInstanceAttendeeExts(int companyKey, int meetingInstanceKey) {
    StringBuilder _sql = new StringBuilder();
    _sql.append("SELECT \n");
    _sql.append(" ma.meeting_instance_key, \n");
    _sql.append(" ma.attendee_ext_key, \n");
    _sql.append(" ma.name, \n");
    _sql.append(" ma.company, \n");
    _sql.append(" ma.title, \n");
    _sql.append(" ma.email, \n");
    _sql.append(" ma.work_phone, \n");
    _sql.append(" ma.work_phone_ext, \n");
    _sql.append(" ma.mobile_phone \n");
    _sql.append("FROM meeting_instance_attendee_ext_v2 ma \n");
    _sql.append("WHERE ma.meeting_instance_key = :meetingInstanceKey \n");

    MapSqlParameterSource params = new MapSqlParameterSource();
    params.addValue("meetingInstanceKey", meetingInstanceKey);

    return Objects.requireNonNull(getNamedParameterJdbcTemplate())
      .query(_sql.toString(), params, new BeanPropertyRowMapper<>(MeetingAttendeeV2.class));
  }

  /**
   * Inserts one meeting_attendee_v2 row per list element. Rows are added alongside any existing
   * ones, so replacing a meeting's list needs deleteMeetingAttendee first.
   */
  @Override
  public void batchCreateMeetingAttendee(List<MeetingAttendeeV2> attendees, final int meetingKey) {
    StringBuilder _sql = new StringBuilder();
    _sql.append("INSERT INTO meeting_attendee_v2 ( \n");
    _sql.append("  meeting_key, \n");
    _sql.append("  attendee_user_key \n");
    _sql.append(") VALUES ( ?,? ) \n");

    // Spring calls setValues for each index from 0 to getBatchSize() minus 1. Each row binds the
    // shared meetingKey and that element's user key to the two positional placeholders in order.
    BatchPreparedStatementSetter setter = new BatchPreparedStatementSetter() {

      @Override
      public void setValues(PreparedStatement ps, int i) throws SQLException {
        ps.setInt(1, meetingKey);
        ps.setInt(2, attendees.get(i).getAttendeeUserKey());
      }

      @Override
      public int getBatchSize() {
        return attendees.size();
      }
    };

    // This uses the plain JdbcTemplate because the statement has positional question marks, not
    // named parameters.
    Objects.requireNonNull(getJdbcTemplate()).batchUpdate(_sql.toString(), setter);
  }

  /**
   * Inserts external attendees for a meeting, each with a newly generated attendee_ext_key.
   */
  @Override
  public void batchCreateMeetingAttendeeExt(List<MeetingAttendeeV2> attendees, final int meetingKey) {
    // Returning on an empty list avoids both the key query and the batch.
    if (attendees.isEmpty()) {
      return;
    }
    
    StringBuilder _sql = new StringBuilder();
    _sql.append("INSERT INTO meeting_attendee_ext_v2 ( \n");
    _sql.append("  meeting_key, \n");
    _sql.append("  attendee_ext_key, \n");
    _sql.append("  name, \n");
    _sql.append("  company, \n");
    _sql.append("  title, \n");
    _sql.append("  email, \n");
    _sql.append("  work_phone, \n");
    _sql.append("  work_phone_ext, \n");
    _sql.append("  mobile_phone \n");
    _sql.append(") VALUES ( ?,?,?,?,?,?,?,?,? ) \n");

    // All keys are fetched in one query before the batch starts, one per attendee, so
    // newKeys.get(i) pairs with attendees.get(i). Example: three attendees request
    // generate_series(1,3) and receive three sequence values, one for each row.
    List<Integer> newKeys = genNewKeys(MEETING_ATTENDEE_GEN_KEY, attendees.size());

    BatchPreparedStatementSetter setter = new BatchPreparedStatementSetter() {

      @Override
      public void setValues(PreparedStatement ps, int i) throws SQLException {
        // Bind positions follow the column order of the INSERT; string fields go through
        // setString, so a null getter result is sent as SQL NULL.
        MeetingAttendeeV2 cur = attendees.get(i);
        ps.setInt(1, meetingKey);
        ps.setInt(2, newKeys.get(i));
        ps.setString(3, cur.getName());
        ps.setString(4, cur.getCompany());
        ps.setString(5, cur.getTitle());
        ps.setString(6, cur.getEmail());
        ps.setString(7, cur.getWorkPhone());
        ps.setString(8, cur.getWorkPhoneExt());
        ps.setString(9, cur.getMobilePhone());
      }

      @Override
      public int getBatchSize() {
        return attendees.size();
      }
    };

    Objects.requireNonNull(getJdbcTemplate()).batchUpdate(_sql.toString(), setter);
  }

  /**
   * Inserts internal attendees for one instance, one row per element, with the same index-based
   * setter as the meeting version; existing rows are kept.
   */
  @Override
  public void batchCreateMeetingInstanceAttendee(List<MeetingAttendeeV2> attendees, final int meetingInstanceKey) {
    StringBuilder _sql = new StringBuilder();
    _sql.append("INSERT INTO meeting_instance_attendee_v2 ( \n");
    _sql.append("  meeting_instance_key, \n");
    _sql.append("  attendee_user_key \n");
    _sql.append(") VALUES ( ?,? ) \n");

    BatchPreparedStatementSetter setter = new BatchPreparedStatementSetter() {

      @Override
      public void setValues(PreparedStatement ps, int i) throws SQLException {
        ps.setInt(1, meetingInstanceKey);
        ps.setInt(2, attendees.get(i).getAttendeeUserKey());
      }

      @Override
      public int getBatchSize() {
        return attendees.size();
      }
    };

    Objects.requireNonNull(getJdbcTemplate()).batchUpdate(_sql.toString(), setter);
  }

  /**
   * External attendees for an instance. Keys come from the same series name as meeting-level
   * external attendees, and an empty list returns before any query.
   */
  @Override
  public void batchCreateMeetingInstanceAttendeeExt(List<MeetingAttendeeV2> attendees, final int meetingInstanceKey) {
    if (attendees.isEmpty()) {
      return;
    }
    
    StringBuilder _sql = new StringBuilder();
    _sql.append("INSERT INTO meeting_instance_attendee_ext_v2 ( \n");
    _sql.append("  meeting_instance_key, \n");
    _sql.append("  attendee_ext_key, \n");
    _sql.append("  name, \n");
    _sql.append("  company, \n");
    _sql.append("  title, \n");
    _sql.append("  email, \n");
    _sql.append("  work_phone, \n");
    _sql.append("  work_phone_ext, \n");
    _sql.append("  mobile_phone \n");
    _sql.append(") VALUES ( ?,?,?,?,?,?,?,?,? ) \n");

    List<Integer> newKeys = genNewKeys(MEETING_ATTENDEE_GEN_KEY, attendees.size());

    BatchPreparedStatementSetter setter = new BatchPreparedStatementSetter() {

      @Override
      public void setValues(PreparedStatement ps, int i) throws SQLException {
        MeetingAttendeeV2 cur = attendees.get(i);
        ps.setInt(1, meetingInstanceKey);
        ps.setInt(2, newKeys.get(i));
        ps.setString(3, cur.getName());
        ps.setString(4, cur.getCompany());
        ps.setString(5, cur.getTitle());
        ps.setString(6, cur.getEmail());
        ps.setString(7, cur.getWorkPhone());
        ps.setString(8, cur.getWorkPhoneExt());
        ps.setString(9, cur.getMobilePhone());
      }

      @Override
      public int getBatchSize() {
        return attendees.size();
      }
    };

    Objects.requireNonNull(getJdbcTemplate()).batchUpdate(_sql.toString(), setter);
  }

  /**
   * Removes all internal attendee rows of a meeting. External attendees live in a separate table
   * and are removed by deleteMeetingAttendeeExt.
   */
  @Override
  public void deleteMeetingAttendee(int meetingKey) {
    StringBuilder _sql = new StringBuilder();
    _sql.append("DELETE FROM meeting_attendee_v2 \n");
    _sql.append("WHERE meeting_key = :meetingKey");

    MapSqlParameterSource params = new MapSqlParameterSource();
    params.addValue("meetingKey", meetingKey);

    Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(_sql.toString(), params);
  }

  /**
   * Removes all external attendee rows of a meeting, matched by meeting key only.
   */
  @Override
  public void deleteMeetingAttendeeExt(int meetingKey) {
    StringBuilder _sql = new StringBuilder();
    _sql.append("DELETE FROM meeting_attendee_ext_v2 \n");
    _sql.append("WHERE meeting_key = :meetingKey");

    MapSqlParameterSource params = new MapSqlParameterSource();
    params.addValue("meetingKey", meetingKey);

    Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(_sql.toString(), params);
  }

  /**
   * Removes all internal attendee rows of one instance; the meeting-level attendee table is not
   * touched.
   */
  @Override
  public void deleteMeetingInstanceAttendee(int meetingInstanceKey) {
    StringBuilder _sql = new StringBuilder();
    _sql.append("DELETE FROM meeting_instance_attendee_v2 \n");
    _sql.append("WHERE meeting_instance_key = :meetingInstanceKey");

    MapSqlParameterSource params = new MapSqlParameterSource();
    params.addValue("meetingInstanceKey", meetingInstanceKey);

    Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(_sql.toString(), params);
  }

  /**
   * Removes all external attendee rows of one instance, matched by instance key only.
   */
  @Override
  public void deleteMeetingInstanceAttendeeExt(int meetingInstanceKey) {
    StringBuilder _sql = new StringBuilder();
    _sql.append("DELETE FROM meeting_instance_attendee_ext_v2 \n");
    _sql.append("WHERE meeting_instance_key = :meetingInstanceKey");

    MapSqlParameterSource params = new MapSqlParameterSource();
    params.addValue("meetingInstanceKey", meetingInstanceKey);

    Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(_sql.toString(), params);
  }

  /**
   * Loads one attachment with the uploader's name and id from the user join. Returns null when
   * company and key match no row.
   */
  @Override
  public MeetingAttachmentV2 loadMeetingAttachment(int companyKey, int attachmentKey) {
    StringBuilder _sql = new StringBuilder();
    _sql.append("SELECT \n");
    _sql.append(" ma.company_key, \n");
    _sql.append(" ma.meeting_key, \n");
    _sql.append(" ma.meeting_instance_key, \n");
    _sql.append(" ma.attachment_key, \n");
    _sql.append(" ma.create_by, \n");
    _sql.append(" u.user_name create_by_name, \n");
    _sql.append(" u.user_id create_by_id, \n");
    _sql.append(" ma.create_at, \n");
    _sql.append(" ma.last_modified_at, \n");
    _sql.append(" ma.attachment_name, \n");
    _sql.append(" ma.file_name, \n");
    _sql.append(" ma.file_type, \n");
    _sql.append(" ma.file_size, \n");
    _sql.append(" ma.mime_type, \n");
    _sql.append(" ma.content_url, \n");
    _sql.append(" ma.type \n");
    _sql.append("FROM meeting_attachment_v2 ma \n");
    _sql.append("LEFT JOIN tm_user u on ma.create_by = u.user_key \n");
    _sql.append("WHERE ma.company_key = :companyKey AND ma.attachment_key = :attachmentKey \n");

    MapSqlParameterSource params = new MapSqlParameterSource();
    params.addValue("companyKey", companyKey);
    params.addValue("attachmentKey", attachmentKey);

    return Objects.requireNonNull(getNamedParameterJdbcTemplate())
      .query(_sql.toString(), params, new BeanPropertyRowMapper<>(MeetingAttachmentV2.class))
      .stream().findFirst().orElse(null);
  }

  /**
   * Attachments carrying this meeting key, whatever their meeting_instance_key, newest first by
   * create_at.
   */
  @Override
  public List<MeetingAttachmentV2> loadMeetingAttachments(int companyKey, int meetingKey) {
    StringBuilder _sql = new StringBuilder();
    _sql.append("SELECT \n");
    _sql.append(" ma.company_key, \n");
    _sql.append(" ma.meeting_key, \n");
    _sql.append(" ma.meeting_instance_key, \n");
    _sql.append(" ma.attachment_key, \n");
    _sql.append(" ma.create_by, \n");
    _sql.append(" u.user_name create_by_name, \n");
    _sql.append(" u.user_id create_by_id, \n");
    _sql.append(" ma.create_at, \n");
    _sql.append(" ma.last_modified_at, \n");
    _sql.append(" ma.attachment_name, \n");
    _sql.append(" ma.file_name, \n");
    _sql.append(" ma.file_type, \n");
    _sql.append(" ma.file_size, \n");
    _sql.append(" ma.mime_type, \n");
    _sql.append(" ma.content_url, \n");
    _sql.append(" ma.type \n");
    _sql.append("FROM meeting_attachment_v2 ma \n");
    _sql.append("LEFT JOIN tm_user u on ma.create_by = u.user_key \n");
    _sql.append("WHERE ma.company_key = :companyKey AND ma.meeting_key = :meetingKey \n");
    _sql.append("ORDER BY ma.create_at DESC \n");


    MapSqlParameterSource params = new MapSqlParameterSource();
    params.addValue("companyKey", companyKey);
    params.addValue("meetingKey", meetingKey);

    return Objects.requireNonNull(getNamedParameterJdbcTemplate())
      .query(_sql.toString(), params, new BeanPropertyRowMapper<>(MeetingAttachmentV2.class));
  }

  @Override
  public Map<Integer, MeetingAttachmentV2> loadMeetingAttachmentsMap(int companyKey, int meetingKey) {
    // Collectors.toMap builds a HashMap, so the newest-first order of the list is lost. A repeated
    // attachment key would throw IllegalStateException.
    return loadMeetingAttachments(companyKey, meetingKey).stream()
      .collect(Collectors.toMap(MeetingAttachmentV2::getAttachmentKey, a -> a));
  }

  /**
   * Attachments of one instance, newest first.
   */
  @Override
  public List<MeetingAttachmentV2> loadMeetingInstanceAttachments(int companyKey, int meetingInstanceKey) {
    StringBuilder _sql = new StringBuilder();
    _sql.append("SELECT \n");
    _sql.append(" ma.company_key, \n");
    _sql.append(" ma.meeting_key, \n");
    _sql.append(" ma.meeting_instance_key, \n");
    _sql.append(" ma.attachment_key, \n");
    _sql.append(" ma.create_by, \n");
    _sql.append(" u.user_name create_by_name, \n");
    _sql.append(" u.user_id create_by_id, \n");
    _sql.append(" ma.create_at, \n");
    _sql.append(" ma.last_modified_at, \n");
    _sql.append(" ma.attachment_name, \n");
    _sql.append(" ma.file_name, \n");
    _sql.append(" ma.file_type, \n");
    _sql.append(" ma.file_size, \n");
    _sql.append(" ma.mime_type, \n");
    _sql.append(" ma.content_url, \n");
    _sql.append(" ma.type \n");
    _sql.append("FROM meeting_attachment_v2 ma \n");
    _sql.append("LEFT JOIN tm_user u on ma.create_by = u.user_key \n");
    _sql.append("WHERE ma.company_key = :companyKey AND ma.meeting_instance_key = :meetingInstanceKey \n");
    _sql.append("ORDER BY ma.create_at DESC \n");

    MapSqlParameterSource params = new MapSqlParameterSource();
    params.addValue("companyKey", companyKey);
    params.addValue("meetingInstanceKey", meetingInstanceKey);

    return Objects.requireNonNull(getNamedParameterJdbcTemplate())
      .query(_sql.toString(), params, new BeanPropertyRowMapper<>(MeetingAttachmentV2.class));
  }

  /**
   * Re-keys the instance attachments by attachment key. The list order is lost, and a repeated key
   * would make toMap throw IllegalStateException.
   */
  @Override
  public Map<Integer, MeetingAttachmentV2> loadMeetingInstanceAttachmentsMap(int companyKey, int meetingInstanceKey) {
    return loadMeetingInstanceAttachments(companyKey, meetingInstanceKey).stream()
      .collect(Collectors.toMap(MeetingAttachmentV2::getAttachmentKey, a -> a));
  }

  /**
   * Returns one attachment of the instance whose type column is 0, or null when there is none.
   */
  @Override
  public MeetingAttachmentV2 loadMeetingInstanceMinutes(int companyKey, int meetingInstanceKey) {
    StringBuilder _sql = new StringBuilder();
    _sql.append("SELECT \n");
    _sql.append(" ma.company_key, \n");
    _sql.append(" ma.meeting_key, \n");
    _sql.append(" ma.meeting_instance_key, \n");
    _sql.append(" ma.attachment_key, \n");
    _sql.append(" ma.create_by, \n");
    _sql.append(" u.user_name create_by_name, \n");
    _sql.append(" u.user_id create_by_id, \n");
    _sql.append(" ma.create_at, \n");
    _sql.append(" ma.last_modified_at, \n");
    _sql.append(" ma.attachment_name, \n");
    _sql.append(" ma.file_name, \n");
    _sql.append(" ma.file_type, \n");
    _sql.append(" ma.file_size, \n");
    _sql.append(" ma.mime_type, \n");
    _sql.append(" ma.content_url, \n");
    _sql.append(" ma.type \n");
    _sql.append("FROM meeting_attachment_v2 ma \n");
    _sql.append("LEFT JOIN tm_user u on ma.create_by = u.user_key \n");
    _sql.append("WHERE ma.company_key = :companyKey AND ma.meeting_instance_key = :meetingInstanceKey \n");
    // The constant 0 is written into the SQL text rather than bound. No ORDER BY is given, so when
    // several rows match, findFirst takes whichever row the database returns first.
    _sql.append(" AND ma.type = ").append(0).append("\n");

    MapSqlParameterSource params = new MapSqlParameterSource();
    params.addValue("companyKey", companyKey);
    params.addValue("meetingInstanceKey", meetingInstanceKey);

    return Objects.requireNonNull(getNamedParameterJdbcTemplate())
      .query(_sql.toString(), params, new BeanPropertyRowMapper<>(MeetingAttachmentV2.class))
      .stream().findFirst().orElse(null);
  }

  /**
   * Inserts an attachment after setting a new attachment key on the bean, with creation and
   * modification times taken from the current instant.
   */
  @Override
  public void createMeetingAttachment(MeetingAttachmentV2 attachment) {
    StringBuilder _sql = new StringBuilder();
    _sql.append("INSERT INTO meeting_attachment_v2( \n");
    _sql.append("  company_key, \n");
    _sql.append("  meeting_key, \n");
    _sql.append("  meeting_instance_key, \n");
    _sql.append("  attachment_key, \n");
    _sql.append("  create_by, \n");
    _sql.append("  create_at, \n");
    _sql.append("  last_modified_at, \n");
    _sql.append("  attachment_name, \n");
    _sql.append("  file_name, \n");
    _sql.append("  file_type, \n");
    _sql.append("  file_size, \n");
    _sql.append("  mime_type, \n");
    _sql.append("  content_url, \n");
    _sql.append("  type \n");
    _sql.append(") VALUES(\n");
    _sql.append("  :companyKey, \n");
    _sql.append("  :meetingKey, \n");
    _sql.append("  :meetingInstanceKey, \n");
    _sql.append("  :attachmentKey, \n");
    _sql.append("  :createBy, \n");
    _sql.append("  :createAt, \n");
    _sql.append("  :lastModifiedAt, \n");
    _sql.append("  :attachmentName, \n");
    _sql.append("  :fileName, \n");
    _sql.append("  :fileType, \n");
    _sql.append("  :fileSize, \n");
    _sql.append("  :mimeType, \n");
    _sql.append("  :contentUrl, \n");
    _sql.append("  :type \n");
    _sql.append(" )");

    attachment.setAttachmentKey(genKey.genKey(MEETING_ATTACHMENT_GEN_KEY));
    MapSqlParameterSource params = attachment.toSqlParams();

    params.addValue("createAt", Timestamp.from(Instant.now()));
    params.addValue("lastModifiedAt", Timestamp.from(Instant.now()));

    Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(_sql.toString(), params);
  }

  /**
   * Deletes the attachment row outright. This statement does not touch anything referenced by
   * content_url.
   */
  @Override
  public void deleteMeetingAttachment(int companyKey, int attachmentKey) {
    StringBuilder _sql = new StringBuilder();
    _sql.append("DELETE FROM meeting_attachment_v2 \n");
    _sql.append("WHERE company_key = :companyKey AND attachment_key = :attachmentKey");

    MapSqlParameterSource params = new MapSqlParameterSource();
    params.addValue("companyKey", companyKey);
    params.addValue("attachmentKey", attachmentKey);

    Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(_sql.toString(), params);
  }

  /**
   * Change log entries for one object key, newest first. obj_key is not typed, so the key to pass
   * is the one the entries were written under.
   */
  @Override
  public List<MeetingLogV2> loadLogs(int companyKey, int objKey) {
    StringBuilder _sql = new StringBuilder();
    _sql.append("SELECT \n");
    _sql.append(" company_key, \n");
    _sql.append(" obj_key, \n");
    _sql.append(" modified_at, \n");
    _sql.append(" modified_by, \n");
    _sql.append(" reason \n");
    _sql.append("FROM meeting_log_v2 \n");
    _sql.append("WHERE company_key = :companyKey AND obj_key = :objKey \n");
    _sql.append("ORDER BY modified_at DESC \n");
    MapSqlParameterSource params = new MapSqlParameterSource();
    params.addValue("companyKey", companyKey);
    params.addValue("objKey", objKey);

    return Objects.requireNonNull(getNamedParameterJdbcTemplate()).query(_sql.toString(), params, new BeanPropertyRowMapper<>(MeetingLogV2.class));
  }

  /**
   * Appends a log row with the current instant as modified_at and the acting user as modified_by.
   * No key is generated, so repeated calls add further rows.
   */
  @Override
  public void createLog(int companyKey, int objKey, int userKey, String reason) {
    StringBuilder _sql = new StringBuilder();
    _sql.append("INSERT INTO meeting_log_v2 ( \n");
    _sql.append("  company_key, \n");
    _sql.append("  obj_key, \n");
    _sql.append("  modified_at, \n");
    _sql.append("  modified_by, \n");
    _sql.append("  reason \n");
    _sql.append(") VALUES(\n");
    _sql.append("  :companyKey, \n");
    _sql.append("  :objKey, \n");
    _sql.append("  :modifiedAt, \n");
    _sql.append("  :modifiedBy, \n");
    _sql.append("  :reason \n");
    _sql.append(" )");

    MapSqlParameterSource params = new MapSqlParameterSource();
    params.addValue("companyKey", companyKey);
    params.addValue("objKey", objKey);
    params.addValue("modifiedBy", userKey);
    params.addValue("modifiedAt", Timestamp.from(Instant.now()));
    params.addValue("reason", reason);

    Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(_sql.toString(), params);
  }

  /**
   * Active rooms only, because archived rooms are filtered out; loadMeetingRoomsMap is built from
   * this list.
   */
  @Override
  public List<MeetingRoomV2> loadMeetingRooms(int companyKey) {
    StringBuilder _sql = new StringBuilder();
    _sql.append("SELECT \n");
    _sql.append("  m.company_key, \n");
    _sql.append("  m.meeting_room_key, \n");
    _sql.append("  m.summary, \n");
    _sql.append("  m.description, \n");
    _sql.append("  m.is_archived \n");
    _sql.append("FROM meeting_room_v2 m \n");
    _sql.append("WHERE m.company_key = :companyKey AND m.is_archived = 'N' \n");

    MapSqlParameterSource params = new MapSqlParameterSource();
    params.addValue("companyKey", companyKey);

    return Objects.requireNonNull(getNamedParameterJdbcTemplate())
      .query(_sql.toString(), params, new BeanPropertyRowMapper<>(MeetingRoomV2.class));
  }

  /**
   * Every room of the company, archived ones included. Unlike loadMeetingRooms, this list can
   * resolve a room key that refers to an archived room.
   */
  @Override
  public List<MeetingRoomV2> loadAllMeetingRooms(int companyKey) {
    StringBuilder _sql = new StringBuilder();
    _sql.append("SELECT \n");
    _sql.append("  m.company_key, \n");
    _sql.append("  m.meeting_room_key, \n");
    _sql.append("  m.summary, \n");
    _sql.append("  m.description, \n");
    _sql.append("  m.is_archived \n");
    _sql.append("FROM meeting_room_v2 m \n");
    _sql.append("WHERE m.company_key = :companyKey \n");

    MapSqlParameterSource params = new MapSqlParameterSource();
    params.addValue("companyKey", companyKey);

    return Objects.requireNonNull(getNamedParameterJdbcTemplate())
      .query(_sql.toString(), params, new BeanPropertyRowMapper<>(MeetingRoomV2.class));
  }

  @Override
  public Map<Integer, MeetingRoomV2> loadMeetingRoomsMap(int companyKey) {
    // Built from active rooms only, so looking up an archived room's key returns null. A repeated
    // key would make toMap throw IllegalStateException.
    return loadMeetingRooms(companyKey).stream()
      .collect(Collectors.toMap(MeetingRoomV2::getMeetingRoomKey, m -> m));
  }

  /**
   * Inserts a room with a key from genKey written back onto the bean. is_archived comes from the
   * bean, not a fixed value.
   */
  @Override
  public void createMeetingRoom(MeetingRoomV2 room) {
    StringBuilder _sql = new StringBuilder();
    _sql.append("INSERT INTO meeting_room_v2( \n");
    _sql.append("  company_key, \n");
    _sql.append("  meeting_room_key, \n");
    _sql.append("  summary, \n");
    _sql.append("  description, \n");
    _sql.append("  is_archived \n");
    _sql.append(") VALUES(\n");
    _sql.append("  :companyKey, \n");
    _sql.append("  :meetingRoomKey, \n");
    _sql.append("  :summary, \n");
    _sql.append("  :description, \n");
    _sql.append("  :isArchived \n");
    _sql.append(" )");

    room.setMeetingRoomKey(genKey.genKey(MEETING_ROOM_GEN_KEY));
    MapSqlParameterSource params = room.toSqlParams();
    Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(_sql.toString(), params);
  }

  /**
   * Only summary and description change. Archive state changes only through deleteMeetingRoom and
   * undeleteMeetingRoom.
   */
  @Override
  public void updateMeetingRoom(MeetingRoomV2 room) {
    StringBuilder _sql = new StringBuilder();
    _sql.append("UPDATE meeting_room_v2 SET \n");
    _sql.append("  summary = :summary, \n");
    _sql.append("  description = :description \n");
    _sql.append("WHERE company_key = :companyKey AND meeting_room_key = :meetingRoomKey");

    MapSqlParameterSource params = room.toSqlParams();
    Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(_sql.toString(), params);
  }

  /**
   * Archives rather than deletes, by setting is_archived to 'Y'. Meetings that reference the room
   * still join to it and report meeting_room_is_archived.
   */
  @Override
  public void deleteMeetingRoom(int companyKey, int meetingRoomKey) {
    StringBuilder _sql = new StringBuilder();
    _sql.append("UPDATE meeting_room_v2 SET \n");
    _sql.append("  is_archived = 'Y' \n");
    _sql.append("WHERE company_key = :companyKey AND meeting_room_key = :meetingRoomKey");

    MapSqlParameterSource params = new MapSqlParameterSource();
    params.addValue("companyKey", companyKey);
    params.addValue("meetingRoomKey", meetingRoomKey);

    Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(_sql.toString(), params);
  }

  /**
   * Reverses deleteMeetingRoom by setting is_archived back to 'N', so the room reappears in
   * loadMeetingRooms and loadMeetingRoomsMap.
   */
  @Override
  public void undeleteMeetingRoom(int companyKey, int meetingRoomKey) {
    StringBuilder _sql = new StringBuilder();
    _sql.append("UPDATE meeting_room_v2 SET \n");
    _sql.append("  is_archived = 'N' \n");
    _sql.append("WHERE company_key = :companyKey AND meeting_room_key = :meetingRoomKey");

    MapSqlParameterSource params = new MapSqlParameterSource();
    params.addValue("companyKey", companyKey);
    params.addValue("meetingRoomKey", meetingRoomKey);

    Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(_sql.toString(), params);
  }

  /**
   * Reserves size keys in one round trip by running PostgreSQL's nextval once for each row that
   * generate_series produces.
   */
  @Override
  public List<Integer> genNewKeys(String keyName, int size) {
    // The sequence name is keyName plus _seq. For MEETING_ATTENDEE_GEN_KEY and size 2 this gives
    // SELECT nextval('meeting_attendee_v2_seq') FROM generate_series(1,2), which returns two
    // values. A size of 0 yields an empty list.
    String sql = String.format("SELECT nextval('%s_seq') FROM generate_series(1,%d)", keyName, size);
    return Objects.requireNonNull(getJdbcTemplate()).queryForList(sql, Integer.class);
  }

  /**
   * Personal calendar of meeting series: non-cancelled meetings the user hosts, records or attends
   * that overlap the window under the repeat_end_date >= date1 and start_date <= date2 test. The
   * filters match loadMeetingsByUserKey, and both dates must be non-null.
   */
  @Override
  public List<MeetingV2> loadMeetingsForMyEvent(int companyKey, int userKey, CtuDate date1, CtuDate date2) {
    StringBuilder _sql = new StringBuilder(BaseSql);
    _sql.append("WHERE m.company_key = :companyKey \n");
    _sql.append("  AND m.is_cancelled = 'N' \n");
    _sql.append("  AND (m.host_user_key = :userKey\n");
    _sql.append("   OR m.recorder_user_key = :userKey \n");
    _sql.append("   OR EXISTS (SELECT 1 FROM meeting_attendee_v2 ma WHERE m.meeting_key = ma.meeting_key AND ma.attendee_user_key = :userKey))\n");
    _sql.append("  AND m.repeat_end_date >= :date1 \n");
    _sql.append("  AND m.start_date <= :date2 \n");

    MapSqlParameterSource params = new MapSqlParameterSource();
    params.addValue("companyKey", companyKey);
    params.addValue("userKey", userKey);
    // Both bounds are converted here without null checks, so an open window is not supported by
    // this method.
    params.addValue("date1", date1.getYYYYMMDD());
    params.addValue("date2", date2.getYYYYMMDD());

    return Objects.requireNonNull(getNamedParameterJdbcTemplate())
      .query(_sql.toString(), params, new BeanPropertyRowMapper<>(MeetingV2.class));
  }

  /**
   * Instance-level calendar for the same user: non-cancelled instances starting within the
   * inclusive window where the user is host, recorder or an instance attendee. Both dates must be
   * non-null.
   */
  @Override
  public List<MeetingInstanceV2> loadMeetingInstancesForMyEvent(int companyKey, int userKey, CtuDate date1, CtuDate date2) {
    StringBuilder _sql = new StringBuilder(BaseInstanceSql);
    _sql.append("WHERE mi.company_key = :companyKey \n");
    _sql.append("  AND mi.is_cancelled = 'N' \n");
    _sql.append("  AND (mi.host_user_key = :userKey \n");
    _sql.append("   OR mi.recorder_user_key = :userKey \n");
    _sql.append("   OR EXISTS (SELECT 1 FROM meeting_instance_attendee_v2 mia WHERE mi.meeting_instance_key = mia.meeting_instance_key AND mia.attendee_user_key = :userKey))\n");
    _sql.append("  AND mi.start_date >= :date1 \n");
    _sql.append("  AND mi.start_date <= :date2 \n");

    MapSqlParameterSource params = new MapSqlParameterSource();
    params.addValue("companyKey", companyKey);
    params.addValue("userKey", userKey);
    params.addValue("date1", date1.getYYYYMMDD());
    params.addValue("date2", date2.getYYYYMMDD());

    return Objects.requireNonNull(getNamedParameterJdbcTemplate())
      .query(_sql.toString(), params, new BeanPropertyRowMapper<>(MeetingInstanceV2.class));
  }
}
