/*
 * Reads and updates rows of the event table for calendar views. Each read method builds one large
 * UNION query whose branches all return the same 32 columns in the same order, and each row is
 * turned into an Event by a fresh EventRowMapper. The branches cover ordinary project events,
 * personal events with project key 0, issue-linked events, meeting events and holiday rows from
 * tm_calendar; the holiday rows are padded with constants to fit the event shape. The branches
 * differ in which rows a user may see: by membership, ownership, project type, creator or meeting
 * role. Every statement runs through the NamedParameterJdbcTemplate inherited from EventDao, with
 * all values bound by name.
 */
package com.fenmetia.tm.data.dao;

import com.fenmetia.tm.data.Event;
import com.fenmetia.tm.data.dao.mapper.EventRowMapper;

import java.util.List;

import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.stereotype.Repository;

/**
 * Registered as a Spring repository bean. The EventDao base class supplies the JDBC template and
 * the database-type setter used below, and each public method here is marked as overriding a base
 * method with the same signature.
 */
@Repository
public class EventMQDao extends EventDao
{	
	/**
	 * The EventDao constructor runs first, then database type 1 is stored through the inherited
	 * setter, so the value is set before any query method can be called on the instance.
	 */
	public EventMQDao()
	{
		super();
        this.setDbType(1);
	}	

	/**
	 * loads public events of a specified project 
	 * @return
	 */
	@Override
	public List<Event> loadEventsByProject(int projObjKey, int companyKey, int day1, int day2 )
	{
		// Builds two UNION branches. The first returns this project's own events inside the day
		// window, joined to the creator and the project. The second returns holiday rows (cal_type
		// 'H') from tm_calendar that belong to this project or carry project key 0. Both branches
		// are scoped by companyKey, and an empty result comes back as an empty list.
		StringBuilder _sql = new StringBuilder();
	    // The first SELECT fixes the result column names of the whole UNION. Later branches only
	    // have to match this list by position and compatible type, so adding or moving a column
	    // here means changing every branch in the same way.
	    _sql.append("SELECT e.event_obj_key, \n");
	    _sql.append("    e.proj_obj_key, \n");
	    _sql.append("    p.proj_name, \n");
	    _sql.append("    p.status, \n");
	    // Aliases are given only in this branch, and they become the result column names. Columns
	    // from state_instance are NULL for a project with no state row, because of the outer join
	    // below.
	    _sql.append("    psi.is_finished_state_flag as proj_is_finished_state_flag, \n");
	    _sql.append("    psi.is_rejected_state_flag as proj_is_rejected_state_flag, \n");
	    _sql.append("    e.parent_obj_key, \n");
	    _sql.append("    e.created_at, \n");
	    _sql.append("    e.last_modified_at, \n");
	    _sql.append("    e.created_by, \n");
	    _sql.append("    u.user_id as created_by_id, \n");
	    _sql.append("    u.user_name as created_by_name, \n");
	    _sql.append("    e.event_summary, \n");
	    // Text columns are cast to NVARCHAR(MAX) here and in the same position of the holiday
	    // branch, so each column position has one type across the UNION.
	    _sql.append("    CAST(e.event_desc AS NVARCHAR(MAX)), \n");
	    _sql.append("    e.event_type, \n");
	    _sql.append("    e.event_date, \n");
	    _sql.append("    e.start_time, \n");
	    _sql.append("    e.duration, \n");
	    _sql.append("    e.repeat_type, \n");
	    _sql.append("    e.repeat_gap, \n");
	    _sql.append("    e.repeat_end_date, \n");
	    _sql.append("    e.repeat_modifier, \n");
	    _sql.append("    e.event_alarm_flag, \n");
	    _sql.append("    e.event_alarm_when, \n");
	    _sql.append("    CAST(e.event_alarm_to AS NVARCHAR(MAX)), \n");
	    _sql.append("    CAST(e.event_alarm_email_list AS NVARCHAR(MAX)), \n");
	    _sql.append("    e.event_alarm_flag_app, \n");
	    _sql.append("    e.event_alarm_when_app, \n");
	    _sql.append("    e.event_alarm_to_app, \n");
	    _sql.append("    e.push_notification_to_keys, \n");
	    _sql.append("    e.push_notification_to_names, \n");
	    // Plain events have no cancellation source in this query, so the last column is the
	    // constant 'N'. The holiday branch puts 'N' in the same slot.
	    _sql.append("    'N' as is_cancelled_flag \n");
	    // Comma joins are mixed with an explicit LEFT OUTER JOIN. The outer join attaches to
	    // project p, the table written just before it, so its ON clause refers only to p. The
	    // event-to-user and event-to-project links are made in the WHERE clause.
	    _sql.append("FROM event e, tm_user u, project p \n");
	    _sql.append("LEFT OUTER JOIN state_instance psi \n");
	    _sql.append("    ON (psi.state_instance_key = p.state_instance_key) \n");
	    // The same named parameter appears in both branches, and the template binds every
	    // occurrence of :companyKey and :projObjKey to the single value supplied.
	    _sql.append("WHERE e.company_key = :companyKey \n");
	    _sql.append("    AND e.proj_obj_key = :projObjKey \n");
	    // The creator must exist in tm_user because this is an inner link. An event whose
	    // created_by has no user row is not returned.
	    _sql.append("    AND e.created_by = u.user_key \n");
	    _sql.append("    AND e.proj_obj_key = p.proj_obj_key \n");
        // Window test: a row is kept when it starts no later than day2 and its repeat_end_date is
        // no earlier than day1. With day1 = 100 and day2 = 130, an event dated 90 with repeat end
        // 110 is kept. One dated 90 with repeat end 95 is dropped, and one dated 140 is dropped
        // whatever its end.
        _sql.append("    AND e.repeat_end_date >= :day1 \n");
	    _sql.append("    AND e.event_date <= :day2 \n");

		// add tm_calendar which can be shown in the project event
		_sql.append("UNION \n");
		// Holiday rows are reshaped into the event layout. cal_obj_key fills the event key slot,
		// and the project name and both state flags are blanked. Status is -1 and the parent key
		// is 0. Both timestamps are typed NULLs, and the summary is the constant 'tm_holiday'. The
		// event type is 'E', start time and duration are 0, and every alarm and push column is 'N'
		// or empty.
		_sql.append("    SELECT c.cal_obj_key, \n");
        _sql.append("        c.proj_obj_key, \n");
        _sql.append("        '',\n");
		_sql.append("        -1, \n");
		_sql.append("        '',\n");
		_sql.append("        '',\n");
		_sql.append("        0, \n");
		// NULL is cast to DATETIME so these two positions keep the same type as created_at and
		// last_modified_at in the event branch.
		_sql.append("        CAST(NULL AS DATETIME),\n");
		_sql.append("        CAST(NULL AS DATETIME),\n");
        _sql.append("         c.created_by, \n");
        _sql.append("        u.user_id, \n");
        _sql.append("        u.user_name, \n");
        // These rows also carry event_type 'E'. The constant summary, the -1 status and the NULL
        // timestamps are what set them apart from ordinary events in the mapped list.
        _sql.append("        'tm_holiday', \n");
        _sql.append("        CAST( c.cal_desc as NVARCHAR(MAX)), \n");
        _sql.append("        'E', \n");
        _sql.append("        c.cal_date, \n");
        _sql.append("        0,\n");
        _sql.append("        0,\n");
        _sql.append("        c.repeat_type, \n");
        _sql.append("        c.repeat_gap, \n");
	    _sql.append("        c.repeat_end_date, \n");
	    // repeat_modifier is cast here but read raw in the event branch, and the UNION resolves
	    // the two into one column type.
	    _sql.append("        CAST(c.repeat_modifier as NVARCHAR(MAX)), \n");
	    _sql.append("        'N',\n");
	    _sql.append("        '',\n");
	    _sql.append("        '',\n");
	    _sql.append("        '', \n");
	    _sql.append("        'N',\n");
	    _sql.append("        '',\n");
	    _sql.append("        '',\n");
	    _sql.append("        '',\n");
	    _sql.append("        '', \n");
	    _sql.append("        'N' \n");
        // Only the creating user is joined here. There is no project join, so the project name
        // stays blank even for a holiday tied to this project.
        _sql.append("    FROM     tm_user u, \n");
        _sql.append("        tm_calendar c\n");
        _sql.append("    WHERE   c.company_key = :companyKey \n");
        // Project key 0 marks calendar entries shared by the whole company, so these are returned
        // together with this project's own holidays. No day1 or day2 condition is applied in this
        // branch.
        _sql.append("       AND (c.proj_obj_key = :projObjKey OR c.proj_obj_key =0) \n");
        _sql.append("       AND u.user_key = c.created_by \n");
        _sql.append("       AND c.cal_type='H' \n");
		// The ORDER BY sorts the whole UNION result, not only the last branch. Rows are ordered by
		// event_date, then project, then start_time, all ascending, so a holiday with start time 0
		// sorts ahead of events with a positive start time on the same date and project.
		_sql.append("ORDER BY event_date, e.proj_obj_key, start_time ASC");

		// Four named values are bound. Each result row is mapped by a new EventRowMapper, and a
		// database error reaches the caller as Spring's unchecked DataAccessException.
		return this.getNamedParameterJdbcTemplate().query(_sql.toString(),
				new MapSqlParameterSource("projObjKey",projObjKey).addValue("companyKey",companyKey)
	    		.addValue("day1",day1).addValue("day2", day2),
				new EventRowMapper());
	}

	/**
	 * Collects every event one user may see, with no date window, as five UNION branches. They
	 * are: events of projects the user belongs to directly or through a group, events of projects
	 * the user owns, events of projects of type 'P' when the user's user_type is not 3, the user's
	 * own project-less 'E' events, and meeting events. Only the meeting branch changes with
	 * isSuperUser.
	 */
	@Override
	public List<Event> loadEventsByUser(int userKey, int companyKey, boolean isSuperUser)
	{
		StringBuilder _sql = new StringBuilder();
		_sql.append("SELECT e.event_obj_key, \n");
		_sql.append("    e.proj_obj_key, \n");
		_sql.append("    p.proj_name, \n");
		_sql.append("    p.status, \n");
		// Without aliases, the result columns take these source names, and the branches after this
		// one line up only by position.
		_sql.append("    psi.is_finished_state_flag, \n");
		_sql.append("    psi.is_rejected_state_flag, \n");
		_sql.append("    e.parent_obj_key, \n");
		_sql.append("    e.created_at, \n");
		_sql.append("    e.last_modified_at, \n");
		_sql.append("    e.created_by, \n");
		_sql.append("    u.user_id, \n");
		_sql.append("    u.user_name, \n");
		_sql.append("    e.event_summary, \n");
		_sql.append("    CAST(e.event_desc AS NVARCHAR(MAX)), \n");
		_sql.append("    e.event_type, \n");
		_sql.append("    e.event_date, \n");
		_sql.append("    e.start_time, \n");
		_sql.append("    e.duration, \n");
		_sql.append("    e.repeat_type, \n");
		_sql.append("    e.repeat_gap, \n");
		_sql.append("    e.repeat_end_date, \n");
		_sql.append("    e.repeat_modifier, \n");
		_sql.append("    e.event_alarm_flag, \n");
		_sql.append("    e.event_alarm_when, \n");
		_sql.append("    CAST(e.event_alarm_to AS NVARCHAR(MAX)), \n");
		_sql.append("    CAST(e.event_alarm_email_list AS NVARCHAR(MAX)), \n");
		_sql.append("    e.event_alarm_flag_app, \n");
		_sql.append("    e.event_alarm_when_app, \n");
		_sql.append("    e.event_alarm_to_app, \n");
		_sql.append("    e.push_notification_to_keys, \n");
		_sql.append("    e.push_notification_to_names, \n");
		// Every non-meeting branch returns the constant 'N' in the last column. Only the meeting
		// branch reads mi.is_cancelled_flag.
		_sql.append("    'N' \n");
		_sql.append("FROM project  p \n");
		_sql.append("LEFT OUTER JOIN state_instance psi \n");
		_sql.append("    ON (psi.state_instance_key = p.state_instance_key) \n");
		// The comma after the ON clause continues the FROM list with proj_member, tm_user and
		// event. Their links are all set in WHERE, and removing one of those conditions would
		// multiply the rows.
		_sql.append("    , proj_member  pm, \n");
		_sql.append("    tm_user  u, event  e \n");
		_sql.append("WHERE e.company_key = :companyKey \n");
		_sql.append("    AND pm.proj_obj_key = e.proj_obj_key \n");
		_sql.append("    AND (pm.user_key = :userKey \n");
		// Membership counts when the proj_member row holds the user key itself, or the key of any
		// group in which the user has a group_member row; member_type is not tested here. A user
		// matching several member rows of one project produces repeated rows, and UNION merges
		// rows that are identical in every column.
		_sql.append("        OR pm.user_key IN (SELECT group_key FROM group_member WHERE user_key = :userKey) \n");
		_sql.append("        ) \n");
		_sql.append("    AND p.proj_obj_key = e.proj_obj_key \n");
		_sql.append("    AND e.created_by = u.user_key \n");
		// Second branch: events of every project whose proj_owner_key is the user. The owner does
		// not need a proj_member row.
		_sql.append("UNION \n");
		_sql.append("    SELECT e.event_obj_key, \n");
		_sql.append("        e.proj_obj_key, \n");
		_sql.append("        p.proj_name, \n");
		_sql.append("        p.status, \n");
		_sql.append("        psi.is_finished_state_flag, \n");
		_sql.append("        psi.is_rejected_state_flag, \n");
		_sql.append("        e.parent_obj_key, \n");
		_sql.append("        e.created_at, \n");
		_sql.append("        e.last_modified_at, \n");
		_sql.append("        e.created_by, \n");
		_sql.append("        u.user_id, \n");
		_sql.append("        u.user_name, \n");
		_sql.append("        e.event_summary, \n");
		_sql.append("        CAST(e.event_desc AS NVARCHAR(MAX)), \n");
		_sql.append("        e.event_type, \n");
		_sql.append("        e.event_date, \n");
		_sql.append("        e.start_time, \n");
		_sql.append("        e.duration, \n");
		_sql.append("        e.repeat_type, \n");
		_sql.append("        e.repeat_gap, \n");
		_sql.append("        e.repeat_end_date, \n");
		_sql.append("        e.repeat_modifier, \n");
		_sql.append("        e.event_alarm_flag, \n");
		_sql.append("        e.event_alarm_when, \n");
		_sql.append("        CAST(e.event_alarm_to AS NVARCHAR(MAX)), \n");
		_sql.append("        CAST(e.event_alarm_email_list AS NVARCHAR(MAX)), \n");
		_sql.append("        e.event_alarm_flag_app, \n");
		_sql.append("        e.event_alarm_when_app, \n");
		_sql.append("        e.event_alarm_to_app, \n");
		_sql.append("        e.push_notification_to_keys, \n");
		_sql.append("        e.push_notification_to_names, \n");
		_sql.append("        'N' \n");
		_sql.append("    FROM     project  p \n");
		_sql.append("    LEFT OUTER JOIN state_instance psi \n");
		_sql.append("        ON (psi.state_instance_key = p.state_instance_key) \n");
		_sql.append("        , \n");
		_sql.append("        tm_user  u, event  e \n");
		_sql.append("    WHERE     e.company_key = :companyKey \n");
		_sql.append("        AND p.proj_owner_key = :userKey \n");
		_sql.append("        AND p.proj_obj_key = e.proj_obj_key \n");
		_sql.append("        AND e.created_by = u.user_key \n");
		_sql.append("UNION \n");
		_sql.append("    SELECT e.event_obj_key, \n");
		_sql.append("        e.proj_obj_key, \n");
		_sql.append("        p.proj_name, \n");
		_sql.append("        p.status, \n");
		_sql.append("        psi.is_finished_state_flag, \n");
		_sql.append("        psi.is_rejected_state_flag, \n");
		_sql.append("        e.parent_obj_key, \n");
		_sql.append("        e.created_at, \n");
		_sql.append("        e.last_modified_at, \n");
		_sql.append("        e.created_by, \n");
		_sql.append("        u.user_id, \n");
		_sql.append("        u.user_name, \n");
		_sql.append("        e.event_summary, \n");
		_sql.append("        CAST(e.event_desc AS NVARCHAR(MAX)), \n");
		_sql.append("        e.event_type, \n");
		_sql.append("        e.event_date, \n");
		_sql.append("        e.start_time, \n");
		_sql.append("        e.duration, \n");
		_sql.append("        e.repeat_type, \n");
		_sql.append("        e.repeat_gap, \n");
		_sql.append("        e.repeat_end_date, \n");
		_sql.append("        e.repeat_modifier, \n");
		_sql.append("        e.event_alarm_flag, \n");
		_sql.append("        e.event_alarm_when, \n");
		_sql.append("        CAST(e.event_alarm_to AS NVARCHAR(MAX)), \n");
		_sql.append("        CAST(e.event_alarm_email_list AS NVARCHAR(MAX)), \n");
		_sql.append("        e.event_alarm_flag_app, \n");
		_sql.append("        e.event_alarm_when_app, \n");
		_sql.append("        e.event_alarm_to_app, \n");
		_sql.append("        e.push_notification_to_keys, \n");
		_sql.append("        e.push_notification_to_names, \n");
		_sql.append("        'N' \n");
		_sql.append("    FROM     project  p \n");
		_sql.append("    LEFT OUTER JOIN state_instance psi \n");
		_sql.append("        ON (psi.state_instance_key = p.state_instance_key) \n");
		// tm_user is used twice. u resolves the event creator, while u2 is tied to :userKey only
		// so that user's user_type can be tested; u2 adds no columns. If userKey matches no
		// tm_user row, or that user's type is 3, this branch yields nothing.
		_sql.append("        , tm_user  u, tm_user  u2, event  e \n");
		_sql.append("    WHERE e.company_key = :companyKey \n");
		_sql.append("        AND p.proj_obj_key = e.proj_obj_key \n");
		// Events of every company project with proj_type 'P' are included here regardless of
		// membership, as long as the u2 check passes.
		_sql.append("        AND p.proj_type = 'P' \n");
		_sql.append("        AND u2.user_key = :userKey \n");
		_sql.append("        AND u2.user_type != 3 \n");
		_sql.append("        AND e.created_by = u.user_key \n");
		_sql.append("UNION \n");
		_sql.append("    SELECT e.event_obj_key, \n");
		_sql.append("        e.proj_obj_key, \n");
		// Personal events have project key 0 and are not joined to project. The project columns
		// are filled with blanks and status -1, the same layout the holiday rows use.
		_sql.append("        '', \n");
		_sql.append("        -1, \n");
		_sql.append("        '', \n");
		_sql.append("        '', \n");
		_sql.append("        e.parent_obj_key, \n");
		_sql.append("        e.created_at, \n");
		_sql.append("        e.last_modified_at, \n");
		_sql.append("        e.created_by, \n");
		_sql.append("        u.user_id, \n");
		_sql.append("        u.user_name, \n");
		_sql.append("        e.event_summary, \n");
		_sql.append("        CAST(e.event_desc AS NVARCHAR(MAX)), \n");
		_sql.append("        e.event_type, \n");
		_sql.append("        e.event_date, \n");
		_sql.append("        e.start_time, \n");
		_sql.append("        e.duration, \n");
		_sql.append("        e.repeat_type, \n");
		_sql.append("        e.repeat_gap, \n");
		_sql.append("        e.repeat_end_date, \n");
		_sql.append("        e.repeat_modifier, \n");
		_sql.append("        e.event_alarm_flag, \n");
		_sql.append("        e.event_alarm_when, \n");
		_sql.append("        CAST(e.event_alarm_to AS NVARCHAR(MAX)), \n");
		_sql.append("        CAST(e.event_alarm_email_list AS NVARCHAR(MAX)), \n");
		_sql.append("        e.event_alarm_flag_app, \n");
		_sql.append("        e.event_alarm_when_app, \n");
		_sql.append("        e.event_alarm_to_app, \n");
		_sql.append("        e.push_notification_to_keys, \n");
		_sql.append("        e.push_notification_to_names, \n");
		_sql.append("        'N' \n");
		_sql.append("    FROM     tm_user  u, event  e \n");
		_sql.append("    WHERE     e.company_key = :companyKey \n");
		// Only the user's own events with project key 0 are taken, and only those of type 'E'.
		_sql.append("        AND e.proj_obj_key = 0 \n");
		_sql.append("        AND e.event_type='E' \n");
		_sql.append("        AND e.created_by = :userKey \n");
		_sql.append("        AND e.created_by = u.user_key \n");
        // Meeting branch: each event of type 'M' is joined to its meeting_instance row and its
        // classification. meeting_minutes, project and state_instance are left joins, so a meeting
        // with no formal minutes or no project still qualifies. An instance without a
        // classification row drops the event.
        _sql.append("UNION \n");
        _sql.append("    SELECT e.event_obj_key,  \n");
        _sql.append("        e.proj_obj_key,  \n");
        _sql.append("        p.proj_name,  \n");
        _sql.append("        p.status,  \n");
        _sql.append("        psi.is_finished_state_flag, \n");
        _sql.append("        psi.is_rejected_state_flag, \n");
        _sql.append("        e.parent_obj_key,  \n");
        _sql.append("        e.created_at,  \n");
        _sql.append("        e.last_modified_at,  \n");
        _sql.append("        e.created_by,  \n");
        _sql.append("        u.user_id,  \n");
        _sql.append("        u.user_name,  \n");
        _sql.append("        e.event_summary,  \n");
        _sql.append("        CAST(e.event_desc AS NVARCHAR(MAX)),  \n");
        _sql.append("        e.event_type,  \n");
        _sql.append("        e.event_date,  \n");
        _sql.append("        e.start_time,  \n");
        _sql.append("        e.duration,  \n");
        _sql.append("        e.repeat_type, \n");
        _sql.append("        e.repeat_gap,  \n");
        _sql.append("        e.repeat_end_date, \n");
        _sql.append("        e.repeat_modifier,  \n");
        _sql.append("        e.event_alarm_flag,  \n");
        _sql.append("        e.event_alarm_when,  \n");
        _sql.append("        CAST(e.event_alarm_to AS NVARCHAR(MAX)),  \n");
        _sql.append("        CAST(e.event_alarm_email_list AS NVARCHAR(MAX)),  \n");
        _sql.append("        e.event_alarm_flag_app, \n");
        _sql.append("        e.event_alarm_when_app, \n");
        _sql.append("        e.event_alarm_to_app, \n");
        _sql.append("        e.push_notification_to_keys, \n");
        _sql.append("        e.push_notification_to_names, \n");
        // Only this branch reads the real cancellation flag from meeting_instance.
        _sql.append("        mi.is_cancelled_flag \n");
        _sql.append("    FROM event e \n");
        _sql.append("    JOIN meeting_instance mi ON e.event_obj_key = mi.event_obj_key \n");
        _sql.append("    JOIN meeting_classification mc ON mi.classification_key = mc.classification_key \n");
        _sql.append("    LEFT JOIN meeting_minutes mm ON mi.formal_mm_obj_key = mm.mm_obj_key \n");
        _sql.append("    LEFT JOIN project p ON p.proj_obj_key = e.proj_obj_key \n");
        _sql.append("    LEFT JOIN state_instance psi ON (psi.state_instance_key = p.state_instance_key) \n");
        _sql.append("    JOIN tm_user u ON u.user_key = e.created_by \n");
        _sql.append("    WHERE e.event_type = 'M' AND e.company_key = :companyKey \n");
        // isSuperUser decides only whether this visibility filter is appended. A super user
        // receives every meeting event of the company, including meetings attached to projects.
        // The appended text opens and closes its own parentheses, so leaving it out keeps the
        // query balanced, and the ORDER BY is appended in both cases.
        if (!isSuperUser) {
            // The quoted '0' is compared with proj_obj_key and keeps only meetings whose project
            // key is 0.
            _sql.append("        AND e.proj_obj_key = '0' \n");
            // Meetings classified 0 or 1 are visible to every user. Classification 2 is visible
            // only when the user holds one of the roles tested below.
            _sql.append("        AND ( mc.classification_id in (0,1)  \n");
            _sql.append("            OR (mc.classification_id = 2  \n");
            _sql.append("                AND (  \n");
            // Host and recorder are read from the instance while it has no formal minutes
            // (formal_mm_obj_key is 0 or NULL), and from the linked meeting_minutes row once it
            // has. Manager and contact always come from the instance. For example, with
            // formal_mm_obj_key 57 the user qualifies as host only when mm.host equals userKey,
            // even if mi.host also does.
            _sql.append("                    ( mi.host = :userKey AND (mi.formal_mm_obj_key =0 OR mi.formal_mm_obj_key is null )) \n");
            _sql.append("                    OR ( mm.host = :userKey AND mi.formal_mm_obj_key > 0 ) \n");
            _sql.append("                    OR mi.manager = :userKey \n");
            _sql.append("                    OR mi.contact = :userKey \n");
            _sql.append("                    OR ( mi.recorder = :userKey AND (mi.formal_mm_obj_key =0 OR mi.formal_mm_obj_key is null )) \n");
            _sql.append("                    OR ( mm.recorder = :userKey AND mi.formal_mm_obj_key > 0 ) \n");
            // An attendant row grants access when it has the same meeting object and one of three
            // holds: its meeting_instance_id is 0, which matches every instance of that meeting;
            // it names this instance with mm_obj_key 0; or it points at the instance's formal
            // minutes. EXISTS stops at the first match, so several attendant rows for one user do
            // not multiply the event.
            _sql.append("                    OR EXISTS (  \n");
            _sql.append("                        SELECT 1  \n");
            _sql.append("                        FROM meeting_attendants ma  \n");
            _sql.append("                        WHERE mi.meeting_obj_key = ma.meeting_obj_key \n");
            _sql.append("                            AND ( ma.meeting_instance_id = 0 \n");
            _sql.append("                                OR ( ma.meeting_instance_id = mi.meeting_instance_id AND ma.mm_obj_key=0)    \n");
            _sql.append("                                OR ( mi.formal_mm_obj_key > 0 AND ma.mm_obj_key = mi.formal_mm_obj_key ) \n");
            _sql.append("                            ) \n");
            _sql.append("                            AND ma.user_key = :userKey  \n");
            _sql.append("                    ) \n");
            _sql.append("                ) \n");
            _sql.append("            ) \n");
            _sql.append("        ) \n");
        }
		// Sorts the whole UNION by date, then by start time. Rows with the same date and time have
		// no further defined order.
		_sql.append("ORDER BY e.event_date, start_time ASC");
		
		// Only userKey and companyKey are bound. isSuperUser has already shaped the SQL text, so
		// the statement differs between the two cases.
		return this.getNamedParameterJdbcTemplate().query(_sql.toString(),
		    	new MapSqlParameterSource("userKey",userKey).addValue("companyKey", companyKey), new EventRowMapper());
	}
	
	/**
	 * loads user's private calendars or shared calendars (shared by another person or share to another person)
	 * @param userKey
	 * @param companyKey
	 * @param day1
	 * @param day2
	 * @return
	 */
	@Override
	public List<Event> loadEventsByPeriod(int userKey, int companyKey, int day1, int day2)
	{
		// Builds one user's calendar between day1 and day2 as eight UNION branches. They cover
		// project events by membership, by ownership and by project type 'P'; personal events;
		// issue events reached through project membership; issue events reached through a meeting;
		// meetings; and holidays. Every branch applies the same window, so a row starting after
		// day2 or ending its repeats before day1 never appears.
		StringBuilder _sql = new StringBuilder();
	    _sql.append("SELECT e.event_obj_key, \n");
	    _sql.append("    e.proj_obj_key, \n");
	    _sql.append("    p.proj_name, \n");
	    _sql.append("    p.status, \n");
	    _sql.append("    psi.is_finished_state_flag, \n");
	    _sql.append("    psi.is_rejected_state_flag, \n");
	    _sql.append("    e.parent_obj_key, \n");
	    _sql.append("    e.created_at, \n");
	    _sql.append("    e.last_modified_at, \n");
	    _sql.append("    e.created_by, \n");
	    _sql.append("    u.user_id, \n");
	    _sql.append("    u.user_name, \n");
	    _sql.append("    e.event_summary, \n");
	    _sql.append("    CAST(e.event_desc AS NVARCHAR(MAX)), \n");
	    _sql.append("    e.event_type, \n");
	    _sql.append("    e.event_date, \n");
	    _sql.append("    e.start_time, \n");
	    _sql.append("    e.duration, \n");
	    _sql.append("    e.repeat_type, \n");
	    _sql.append("    e.repeat_gap, \n");
	    _sql.append("    e.repeat_end_date, \n");
	    _sql.append("    e.repeat_modifier, \n");
	    _sql.append("    e.event_alarm_flag, \n");
	    _sql.append("    e.event_alarm_when, \n");
	    _sql.append("    CAST(e.event_alarm_to AS NVARCHAR(MAX)), \n");
	    _sql.append("    CAST(e.event_alarm_email_list AS NVARCHAR(MAX)), \n");
	    _sql.append("    e.event_alarm_flag_app, \n");
	    _sql.append("    e.event_alarm_when_app, \n");
	    _sql.append("    e.event_alarm_to_app, \n");
	    _sql.append("    e.push_notification_to_keys, \n");
	    _sql.append("    e.push_notification_to_names, \n");
        _sql.append("    'N' \n");
        _sql.append("FROM project  p \n");
        _sql.append("LEFT OUTER JOIN state_instance psi \n");
        _sql.append("    ON (psi.state_instance_key = p.state_instance_key) \n");
        _sql.append("    , proj_member  pm, \n");
        _sql.append("    tm_user  u, event  e \n");
        // The first branch returns events of projects where the user qualifies as a member under
        // the rules below.
        _sql.append("WHERE e.company_key = :companyKey \n");
        _sql.append("    AND pm.proj_obj_key = e.proj_obj_key \n");
        _sql.append("    AND (pm.user_key = :userKey \n");
        // Five rules admit a proj_member row: a direct member row for the user; a group row
        // (member_type 'G') for any group the user is in; a group row for the fixed keys -88888 or
        // -99999, which matches every user because it does not depend on userKey; or an
        // organisation row (member_type 'O') whose key equals the user's org_obj_key.
        _sql.append("        OR (pm.user_key IN (SELECT group_key FROM group_member WHERE user_key = :userKey) AND pm.member_type = 'G') \n");
        _sql.append("        OR (pm.user_key = -88888 AND pm.member_type = 'G') \n");
        _sql.append("        OR (pm.user_key = -99999 AND pm.member_type = 'G') \n");
        // If the user's org_obj_key is NULL, this IN test finds no match, and only the other rules
        // can admit the row.
        _sql.append("        OR (pm.user_key IN (SELECT org_obj_key FROM tm_user tu WHERE tu.user_key = :userKey) AND pm.member_type = 'O') \n");
        _sql.append("        ) \n");
        _sql.append("    AND p.proj_obj_key = e.proj_obj_key \n");
        _sql.append("    AND e.created_by = u.user_key \n");
        // With day1 = 200 and day2 = 230, a repeating event dated 180 with repeat end 260 is
        // returned. The stored row comes back once, not once per occurrence inside the window.
        _sql.append("    AND e.repeat_end_date >= :day1 \n");
        _sql.append("    AND e.event_date <= :day2 \n");
        _sql.append("UNION \n");
        _sql.append("    SELECT e.event_obj_key, \n");
        _sql.append("        e.proj_obj_key, \n");
        _sql.append("        p.proj_name, \n");
        _sql.append("        p.status, \n");
        _sql.append("        psi.is_finished_state_flag, \n");
        _sql.append("        psi.is_rejected_state_flag, \n");
        _sql.append("        e.parent_obj_key, \n");
        _sql.append("        e.created_at, \n");
        _sql.append("        e.last_modified_at, \n");
        _sql.append("        e.created_by, \n");
        _sql.append("        u.user_id, \n");
        _sql.append("        u.user_name, \n");
        _sql.append("        e.event_summary, \n");
        _sql.append("        CAST(e.event_desc AS NVARCHAR(MAX)), \n");
        _sql.append("        e.event_type, \n");
        _sql.append("        e.event_date, \n");
        _sql.append("        e.start_time, \n");
        _sql.append("        e.duration, \n");
        _sql.append("        e.repeat_type, \n");
        _sql.append("        e.repeat_gap, \n");
        _sql.append("        e.repeat_end_date, \n");
        _sql.append("        e.repeat_modifier, \n");
        _sql.append("        e.event_alarm_flag, \n");
        _sql.append("        e.event_alarm_when, \n");
        _sql.append("        CAST(e.event_alarm_to AS NVARCHAR(MAX)), \n");
        _sql.append("        CAST(e.event_alarm_email_list AS NVARCHAR(MAX)), \n");
        _sql.append("        e.event_alarm_flag_app, \n");
        _sql.append("        e.event_alarm_when_app, \n");
        _sql.append("        e.event_alarm_to_app, \n");
        _sql.append("        e.push_notification_to_keys, \n");
        _sql.append("        e.push_notification_to_names, \n");
        _sql.append("        'N' \n");
        _sql.append("    FROM project  p \n");
        _sql.append("    LEFT OUTER JOIN state_instance psi \n");
        _sql.append("        ON (psi.state_instance_key = p.state_instance_key) \n");
        _sql.append("        , tm_user  u, event  e \n");
        _sql.append("    WHERE e.company_key = :companyKey \n");
        // Owner branch: events of projects whose proj_owner_key is the user, with the same window.
        _sql.append("        AND p.proj_owner_key = :userKey \n");
        _sql.append("        AND p.proj_obj_key = e.proj_obj_key \n");
        _sql.append("        AND e.created_by = u.user_key \n");
        _sql.append("        AND e.repeat_end_date >= :day1 \n");
        _sql.append("        AND e.event_date <= :day2 \n");
        _sql.append("UNION \n");
        _sql.append("    SELECT e.event_obj_key, \n");
        _sql.append("        e.proj_obj_key, \n");
        _sql.append("        p.proj_name, \n");
        _sql.append("        p.status, \n");
        _sql.append("        psi.is_finished_state_flag, \n");
        _sql.append("        psi.is_rejected_state_flag, \n");
        _sql.append("        e.parent_obj_key, \n");
        _sql.append("        e.created_at, \n");
        _sql.append("        e.last_modified_at, \n");
        _sql.append("        e.created_by, \n");
        _sql.append("        u.user_id, \n");
        _sql.append("        u.user_name, \n");
        _sql.append("        e.event_summary, \n");
        _sql.append("        CAST(e.event_desc AS NVARCHAR(MAX)), \n");
        _sql.append("        e.event_type, \n");
        _sql.append("        e.event_date, \n");
        _sql.append("        e.start_time, \n");
        _sql.append("        e.duration, \n");
        _sql.append("        e.repeat_type, \n");
        _sql.append("        e.repeat_gap, \n");
        _sql.append("        e.repeat_end_date, \n");
        _sql.append("        e.repeat_modifier, \n");
        _sql.append("        e.event_alarm_flag, \n");
        _sql.append("        e.event_alarm_when, \n");
        _sql.append("        CAST(e.event_alarm_to AS NVARCHAR(MAX)), \n");
        _sql.append("        CAST(e.event_alarm_email_list AS NVARCHAR(MAX)), \n");
        _sql.append("        e.event_alarm_flag_app, \n");
        _sql.append("        e.event_alarm_when_app, \n");
        _sql.append("        e.event_alarm_to_app, \n");
        _sql.append("        e.push_notification_to_keys, \n");
        _sql.append("        e.push_notification_to_names, \n");
        _sql.append("        'N' \n");
        _sql.append("    FROM project  p \n");
        _sql.append("    LEFT OUTER JOIN state_instance psi \n");
        _sql.append("        ON (psi.state_instance_key = p.state_instance_key) \n");
        // u2 only looks up the requesting user and rejects user_type 3. If userKey matches no
        // tm_user row, this branch returns nothing.
        _sql.append("        , tm_user  u, tm_user  u2, event  e \n");
        _sql.append("    WHERE     e.company_key = :companyKey \n");
        _sql.append("        AND p.proj_obj_key = e.proj_obj_key \n");
        _sql.append("        AND p.proj_type = 'P' \n");
        _sql.append("        AND u2.user_key = :userKey \n");
        _sql.append("        AND u2.user_type != 3 \n");
        _sql.append("        AND e.created_by = u.user_key \n");
        _sql.append("        AND e.repeat_end_date >= :day1 \n");
        _sql.append("        AND e.event_date <= :day2 \n");
		_sql.append("UNION \n");
        _sql.append("    SELECT e.event_obj_key, \n");
        _sql.append("        e.proj_obj_key, \n");
		_sql.append("        '', \n");
        _sql.append("        -1, \n");
		_sql.append("        '', \n");
		_sql.append("        '', \n");
        _sql.append("        e.parent_obj_key, \n");
        _sql.append("        e.created_at, \n");
        _sql.append("        e.last_modified_at, \n");
        _sql.append("        e.created_by, \n");
        _sql.append("        u.user_id, \n");
        _sql.append("        u.user_name, \n");
        _sql.append("        e.event_summary, \n");
        _sql.append("        CAST(e.event_desc AS NVARCHAR(MAX)), \n");
        _sql.append("        e.event_type, \n");
        _sql.append("        e.event_date, \n");
        _sql.append("        e.start_time, \n");
        _sql.append("        e.duration, \n");
        _sql.append("        e.repeat_type, \n");
        _sql.append("        e.repeat_gap, \n");
        _sql.append("        e.repeat_end_date, \n");
        _sql.append("        e.repeat_modifier, \n");
        _sql.append("        e.event_alarm_flag, \n");
        _sql.append("        e.event_alarm_when, \n");
        _sql.append("        CAST(e.event_alarm_to AS NVARCHAR(MAX)), \n");
        _sql.append("        CAST(e.event_alarm_email_list AS NVARCHAR(MAX)), \n");
        _sql.append("        e.event_alarm_flag_app, \n");
        _sql.append("        e.event_alarm_when_app, \n");
        _sql.append("        e.event_alarm_to_app, \n");
        _sql.append("        e.push_notification_to_keys, \n");
        _sql.append("        e.push_notification_to_names, \n");
        _sql.append("        'N' \n");
        _sql.append("    FROM     tm_user  u, event  e \n");
		_sql.append("    WHERE e.company_key = :companyKey \n");
		_sql.append("        AND e.proj_obj_key = 0 \n");
		// The user's own project-less events of both type 'E' and type 'I' are included. If an
		// issue branch below returns the same event, the two rows match in every column and UNION
		// keeps one.
		_sql.append("        AND (e.event_type='E' OR e.event_type='I') \n");
        _sql.append("        AND e.created_by = :userKey \n");
        _sql.append("        AND e.created_by = u.user_key \n");
        _sql.append("        AND e.repeat_end_date >= :day1 \n");
        _sql.append("        AND e.event_date <= :day2 \n");
        _sql.append("UNION \n");
        _sql.append("    SELECT e.event_obj_key, \n");
        _sql.append("        e.proj_obj_key, \n");
        _sql.append("        '', \n");
        _sql.append("        -1, \n");
        _sql.append("        '', \n");
        _sql.append("        '', \n");
        _sql.append("        e.parent_obj_key, \n");
        _sql.append("        e.created_at, \n");
        _sql.append("        e.last_modified_at, \n");
        _sql.append("        e.created_by, \n");
        _sql.append("        u.user_id, \n");
        _sql.append("        u.user_name, \n");
        _sql.append("        e.event_summary, \n");
        _sql.append("        CAST(e.event_desc AS NVARCHAR(MAX)), \n");
        _sql.append("        e.event_type, \n");
        _sql.append("        e.event_date, \n");
        _sql.append("        e.start_time, \n");
        _sql.append("        e.duration, \n");
        _sql.append("        e.repeat_type, \n");
        _sql.append("        e.repeat_gap, \n");
        _sql.append("        e.repeat_end_date, \n");
        _sql.append("        e.repeat_modifier, \n");
        _sql.append("        e.event_alarm_flag, \n");
        _sql.append("        e.event_alarm_when, \n");
        _sql.append("        CAST(e.event_alarm_to AS NVARCHAR(MAX)), \n");
        _sql.append("        CAST(e.event_alarm_email_list AS NVARCHAR(MAX)), \n");
        _sql.append("        e.event_alarm_flag_app, \n");
        _sql.append("        e.event_alarm_when_app, \n");
        _sql.append("        e.event_alarm_to_app, \n");
        _sql.append("        e.push_notification_to_keys, \n");
        _sql.append("        e.push_notification_to_names, \n");
        _sql.append("        'N' \n");
        // Issue-linked events: the event's parent_obj_key names an issue, and the issue's
        // root_obj_key is matched both to a worksheet_app of the company and to the proj_member
        // rows tested below. Several matching member rows give identical rows, which UNION merges.
        _sql.append("    FROM event e \n");
        _sql.append("    JOIN issue i ON i.issue_obj_key = e.parent_obj_key \n");
        _sql.append("    JOIN proj_member pm ON pm.proj_obj_key = i.root_obj_key \n");
        _sql.append("    JOIN tm_user u ON u.user_key = e.created_by \n");
        _sql.append("    WHERE e.company_key = :companyKey \n");
        _sql.append("        AND e.proj_obj_key = 0 \n");
        _sql.append("        AND e.event_type = 'I' \n");
        _sql.append("        AND i.company_key = :companyKey \n");
        // Only issues whose root object is a worksheet_app of the same company are kept. An issue
        // rooted anywhere else is not reached through this branch, even when membership matches.
        _sql.append("        AND EXISTS (SELECT 1 FROM worksheet_app wsa WHERE wsa.wsa_obj_key = i.root_obj_key AND wsa.company_key = :companyKey) \n");
        // These are the same five membership rules as in the first branch, applied to the issue's
        // root object instead of the event's project.
        _sql.append("        AND (pm.user_key = :userKey \n");
        _sql.append("            OR (pm.user_key IN (SELECT group_key FROM group_member WHERE user_key = :userKey) AND pm.member_type = 'G') \n");
        _sql.append("            OR (pm.user_key = -88888 AND pm.member_type = 'G') \n");
        _sql.append("            OR (pm.user_key = -99999 AND pm.member_type = 'G') \n");
        _sql.append("            OR (pm.user_key IN (SELECT org_obj_key FROM tm_user tu WHERE tu.user_key = :userKey) AND pm.member_type = 'O') \n");
        _sql.append("            ) \n");
        _sql.append("        AND e.repeat_end_date >= :day1 \n");
        _sql.append("        AND e.event_date <= :day2 \n");
        _sql.append("UNION \n");
        _sql.append("    SELECT e.event_obj_key, \n");
        _sql.append("        e.proj_obj_key, \n");
        _sql.append("        '', \n");
        _sql.append("        -1, \n");
        _sql.append("        '', \n");
        _sql.append("        '', \n");
        _sql.append("        e.parent_obj_key, \n");
        _sql.append("        e.created_at, \n");
        _sql.append("        e.last_modified_at, \n");
        _sql.append("        e.created_by, \n");
        _sql.append("        u.user_id, \n");
        _sql.append("        u.user_name, \n");
        _sql.append("        e.event_summary, \n");
        _sql.append("        CAST(e.event_desc AS NVARCHAR(MAX)), \n");
        _sql.append("        e.event_type, \n");
        _sql.append("        e.event_date, \n");
        _sql.append("        e.start_time, \n");
        _sql.append("        e.duration, \n");
        _sql.append("        e.repeat_type, \n");
        _sql.append("        e.repeat_gap, \n");
        _sql.append("        e.repeat_end_date, \n");
        _sql.append("        e.repeat_modifier, \n");
        _sql.append("        e.event_alarm_flag, \n");
        _sql.append("        e.event_alarm_when, \n");
        _sql.append("        CAST(e.event_alarm_to AS NVARCHAR(MAX)), \n");
        _sql.append("        CAST(e.event_alarm_email_list AS NVARCHAR(MAX)), \n");
        _sql.append("        e.event_alarm_flag_app, \n");
        _sql.append("        e.event_alarm_when_app, \n");
        _sql.append("        e.event_alarm_to_app, \n");
        _sql.append("        e.push_notification_to_keys, \n");
        _sql.append("        e.push_notification_to_names, \n");
        _sql.append("        'N' \n");
        // Second issue route: the issue references a meeting_instance_v2 row, and access comes
        // from that meeting rather than from project membership. company_key is checked on the
        // event, the issue and the meeting.
        _sql.append("    FROM event e \n");
        _sql.append("    JOIN issue i ON i.issue_obj_key = e.parent_obj_key \n");
        _sql.append("    JOIN meeting_instance_v2 mi2 ON mi2.meeting_instance_key = i.meeting_instance_key \n");
        _sql.append("    JOIN tm_user u ON u.user_key = e.created_by \n");
        _sql.append("    WHERE e.company_key = :companyKey \n");
        _sql.append("        AND e.proj_obj_key = 0 \n");
        _sql.append("        AND e.event_type = 'I' \n");
        _sql.append("        AND i.company_key = :companyKey \n");
        _sql.append("        AND mi2.company_key = :companyKey \n");
        // The user sees the event as host, recorder or listed attendee of the meeting. When the
        // meeting's is_public is 'Y', any user whose user_type is not 3 also sees it. A type-3
        // user listed as an attendee still qualifies through the attendee test.
        _sql.append("        AND ( mi2.host_user_key = :userKey \n");
        _sql.append("            OR mi2.recorder_user_key = :userKey \n");
        _sql.append("            OR EXISTS (SELECT 1 FROM meeting_instance_attendee_v2 mia WHERE mia.meeting_instance_key = mi2.meeting_instance_key AND mia.attendee_user_key = :userKey) \n");
        _sql.append("            OR (mi2.is_public = 'Y' AND EXISTS (SELECT 1 FROM tm_user tu WHERE tu.user_key = :userKey AND tu.user_type != 3)) \n");
        _sql.append("            ) \n");
        _sql.append("        AND e.repeat_end_date >= :day1 \n");
        _sql.append("        AND e.event_date <= :day2 \n");
        // add meetings
        _sql.append("UNION \n");
        // Meetings here are limited to project key 0 and use the same classification and role
        // rules as the non-super-user filter of loadEventsByUser, plus the day window. No
        // event_type test is made, because the inner join to meeting_instance decides which events
        // count.
        _sql.append("    SELECT e.event_obj_key,  \n");
        _sql.append("        e.proj_obj_key,  \n");
        _sql.append("        '',  \n");
        _sql.append("        -1,  \n");
        _sql.append("        '', \n");
        _sql.append("        '', \n");
        _sql.append("        e.parent_obj_key,  \n");
        _sql.append("        e.created_at,  \n");
        _sql.append("        e.last_modified_at,  \n");
        _sql.append("        e.created_by,  \n");
        // Creator id and name are blank because tm_user is not joined. A meeting is therefore kept
        // even when its creator has no tm_user row.
        _sql.append("        '',  \n");
        _sql.append("        '',  \n");
        _sql.append("        e.event_summary,  \n");
        _sql.append("        CAST(e.event_desc AS NVARCHAR(MAX)),  \n");
        _sql.append("        e.event_type,  \n");
        _sql.append("        e.event_date,  \n");
        _sql.append("        e.start_time,  \n");
        _sql.append("        e.duration,  \n");
        _sql.append("        e.repeat_type, \n");
        _sql.append("        e.repeat_gap,  \n");
        _sql.append("        e.repeat_end_date, \n");
        _sql.append("        e.repeat_modifier,  \n");
        _sql.append("        e.event_alarm_flag,  \n");
        _sql.append("        e.event_alarm_when,  \n");
        _sql.append("        CAST(e.event_alarm_to AS NVARCHAR(MAX)), \n");
        _sql.append("        CAST(e.event_alarm_email_list AS NVARCHAR(MAX)), \n");
        _sql.append("        e.event_alarm_flag_app, \n");
        _sql.append("        e.event_alarm_when_app, \n");
        _sql.append("        e.event_alarm_to_app, \n");
        _sql.append("        e.push_notification_to_keys, \n");
        _sql.append("        e.push_notification_to_names, \n");
        // This is the only branch in this method that returns a real cancellation flag; all the
        // others return 'N'.
        _sql.append("        mi.is_cancelled_flag \n");
        _sql.append("    FROM event e \n");
        _sql.append("    JOIN meeting_instance mi ON e.event_obj_key = mi.event_obj_key \n");
        _sql.append("    JOIN meeting_classification mc ON mi.classification_key = mc.classification_key \n");
        _sql.append("    LEFT JOIN meeting_minutes mm ON mi.formal_mm_obj_key = mm.mm_obj_key \n");
        _sql.append("    WHERE e.company_key = :companyKey AND e.proj_obj_key = '0' \n");
        _sql.append("        AND e.repeat_end_date >= :day1  \n");
        _sql.append("        AND e.event_date <= :day2  \n");
        _sql.append("        AND ( mc.classification_id in (0,1)  \n");
        _sql.append("            OR (mc.classification_id = 2  \n");
        _sql.append("                AND (  \n");
        // Host and recorder change source once formal minutes exist: the instance columns are used
        // while formal_mm_obj_key is 0 or NULL, and the meeting_minutes columns when it is
        // positive.
        _sql.append("                    ( mi.host = :userKey AND (mi.formal_mm_obj_key =0 OR mi.formal_mm_obj_key is null )) \n");
        _sql.append("                    OR ( mm.host = :userKey AND mi.formal_mm_obj_key > 0 ) \n");
        _sql.append("                    OR mi.manager = :userKey \n");
        _sql.append("                    OR mi.contact = :userKey \n");
        _sql.append("                    OR ( mi.recorder = :userKey AND (mi.formal_mm_obj_key =0 OR mi.formal_mm_obj_key is null )) \n");
        _sql.append("                    OR ( mm.recorder = :userKey AND mi.formal_mm_obj_key > 0 ) \n");
        _sql.append("                    OR EXISTS (  \n");
        _sql.append("                        SELECT 1  \n");
        _sql.append("                        FROM meeting_attendants ma  \n");
        _sql.append("                        WHERE mi.meeting_obj_key = ma.meeting_obj_key \n");
        // An attendant row with meeting_instance_id 0 matches every instance of the meeting
        // object. A non-zero id matches only its own instance and only when mm_obj_key is 0. Any
        // row naming the formal minutes matches once minutes exist.
        _sql.append("                            AND ( ma.meeting_instance_id = 0 \n");
        _sql.append("                                OR ( ma.meeting_instance_id = mi.meeting_instance_id AND ma.mm_obj_key=0)    \n");
        _sql.append("                                OR ( mi.formal_mm_obj_key > 0 AND ma.mm_obj_key = mi.formal_mm_obj_key ) \n");
        _sql.append("                            ) \n");
        _sql.append("                            AND ma.user_key = :userKey  \n");
        _sql.append("                    ) \n");
        _sql.append("                ) \n");
        _sql.append("            ) \n");
        _sql.append("        ) \n");
	    // add holidays from tm_calendar of the company and of the user's projects
		_sql.append("UNION \n");
		// Holidays left-join project pp, so entries with project key 0 still appear, with a NULL
		// project name, while project holidays carry their project's name. The other columns take
		// the same constants as the holiday branch of loadEventsByProject.
		_sql.append("    SELECT c.cal_obj_key, \n");
        _sql.append("        c.proj_obj_key, \n");
        _sql.append("        pp.proj_name,\n");
		_sql.append("        -1, \n");
		_sql.append("        '', \n");
		_sql.append("        '', \n");
		_sql.append("        0, \n");
        _sql.append("        CAST(NULL AS DATETIME), \n");
        _sql.append("        CAST(NULL AS DATETIME), \n");
        _sql.append("        c.created_by, \n");
        _sql.append("        u.user_id, \n");
        _sql.append("        u.user_name, \n");
        _sql.append("        'tm_holiday', \n");
        _sql.append("        CAST( c.cal_desc  AS NVARCHAR(MAX)), \n");
        _sql.append("        'E', \n");
        _sql.append("        c.cal_date, \n");
        _sql.append("        0,\n");
        _sql.append("        0,\n");
        _sql.append("        c.repeat_type, \n");
        _sql.append("        c.repeat_gap, \n");
	    _sql.append("        c.repeat_end_date, \n");
	    _sql.append("        CAST(c.repeat_modifier AS NVARCHAR(MAX)), \n");
	    _sql.append("        'N',\n");
	    _sql.append("        '',\n");
	    _sql.append("        '',\n");
	    _sql.append("        '', \n");
	    _sql.append("        'N',\n");
	    _sql.append("        '',\n");
	    _sql.append("        '',\n");
	    _sql.append("        '',\n");
	    _sql.append("        '', \n");
	    _sql.append("        'N' \n");
        _sql.append("    FROM tm_user u, \n");
        _sql.append("         tm_calendar c\n");
        _sql.append("    LEFT JOIN project pp ON c.proj_obj_key = pp.proj_obj_key \n");
        _sql.append("    WHERE c.company_key = :companyKey \n");
		_sql.append("        AND (c.proj_obj_key = 0 \n");
		// The subquery lists projects of type 'P' plus projects where the user is a direct member,
		// the owner, or a member through a group. The left join lets an owned project with no
		// member rows qualify, and duplicate keys in the list do not change the IN result.
		_sql.append("            OR c.proj_obj_key IN (SELECT p.proj_obj_key \n");
		_sql.append("                FROM project p \n");
		_sql.append("                LEFT JOIN proj_member pm ON p.proj_obj_key = pm.proj_obj_key  \n");
		_sql.append("                WHERE proj_type='P'  \n");
		_sql.append("                    OR (pm.user_key = :userKey OR p.proj_owner_key = :userKey \n");
		_sql.append("                        OR pm.user_key IN  \n");
		_sql.append("                        (SELECT group_key FROM group_member WHERE user_key = :userKey) \n");
		_sql.append("                    )  \n");
		_sql.append("            ) \n");
		_sql.append("        ) \n");
        _sql.append("        AND u.user_key = c.created_by \n");
        _sql.append("        AND c.cal_type='H' \n");
        // The window uses cal_date as the start date, in the place event_date has in the event
        // branches.
        _sql.append("        AND c.repeat_end_date >= :day1 \n");
        _sql.append("        AND c.cal_date <= :day2 \n");
		// Ordered by project key first, so rows with key 0 come before those with any positive
		// key. Within each project, rows are ordered by date and then start time.
		_sql.append("ORDER BY proj_obj_key, event_date, start_time ASC");

		// Four named values cover every :userKey, :companyKey, :day1 and :day2 occurrence in all
		// eight branches.
		return this.getNamedParameterJdbcTemplate().query(_sql.toString(),
		    	new MapSqlParameterSource("userKey",userKey).addValue("companyKey", companyKey)
    		    .addValue("day1",day1).addValue("day2", day2),
		    	new EventRowMapper());
	}

	/**
	 * loads events of superuser (include all default/private user's events, calendars)
	 * @param companyKey
	 * @param day1
	 * @param day2
	 * @return
	 */
	@Override
	public List<Event> loadEventsBySuperUser(int userKey, int companyKey, int day1, int day2)
	{
		// Returns a super user's calendar between day1 and day2 in six UNION branches. Project
		// events, issue events and meeting events are taken for the whole company, with no
		// membership or role test. userKey still limits personal events to the caller's own and
		// decides which project holidays appear.
		StringBuilder _sql = new StringBuilder();
	    _sql.append("SELECT e.event_obj_key, \n");
	    _sql.append("    e.proj_obj_key, \n");
	    _sql.append("    p.proj_name, \n");
	    _sql.append("    p.status, \n");
	    _sql.append("    psi.is_finished_state_flag, \n");
	    _sql.append("    psi.is_rejected_state_flag, \n");
	    _sql.append("    e.parent_obj_key, \n");
	    _sql.append("    e.created_at, \n");
	    _sql.append("    e.last_modified_at, \n");
	    _sql.append("    e.created_by, \n");
	    _sql.append("    u.user_id, \n");
	    _sql.append("    u.user_name, \n");
	    _sql.append("    e.event_summary, \n");
	    _sql.append("    CAST(e.event_desc AS NVARCHAR(MAX)), \n");
	    _sql.append("    e.event_type, \n");
	    _sql.append("    e.event_date, \n");
	    _sql.append("    e.start_time, \n");
	    _sql.append("    e.duration, \n");
	    _sql.append("    e.repeat_type, \n");
	    _sql.append("    e.repeat_gap, \n");
	    _sql.append("    e.repeat_end_date, \n");
	    _sql.append("    e.repeat_modifier, \n");
	    _sql.append("    e.event_alarm_flag, \n");
	    _sql.append("    e.event_alarm_when, \n");
	    _sql.append("    CAST(e.event_alarm_to AS NVARCHAR(MAX)), \n");
	    _sql.append("    CAST(e.event_alarm_email_list AS NVARCHAR(MAX)), \n");
	    _sql.append("    e.event_alarm_flag_app, \n");
	    _sql.append("    e.event_alarm_when_app, \n");
	    _sql.append("    e.event_alarm_to_app, \n");
	    _sql.append("    e.push_notification_to_keys, \n");
	    _sql.append("    e.push_notification_to_names, \n");
        _sql.append("    'N' \n");
        _sql.append("FROM project  p \n");
        _sql.append("LEFT OUTER JOIN state_instance psi \n");
        _sql.append("    ON (psi.state_instance_key = p.state_instance_key) \n");
        _sql.append("    , tm_user  u, event  e \n");
        // Every event of the company that links to a project row and falls in the window is
        // included. Events whose proj_obj_key has no project row are not returned by this branch.
        _sql.append("WHERE     e.company_key = :companyKey \n");
        _sql.append("    AND p.proj_obj_key = e.proj_obj_key \n");
        _sql.append("    AND e.created_by = u.user_key \n");
        _sql.append("    AND e.repeat_end_date >= :day1 \n");
        _sql.append("    AND e.event_date <= :day2 \n");
        _sql.append("UNION \n");
        _sql.append("    SELECT e.event_obj_key, \n");
        _sql.append("        e.proj_obj_key, \n");
        _sql.append("        '', \n");
        _sql.append("        -1, \n");
        _sql.append("        '', \n");
        _sql.append("        '', \n");
        _sql.append("        e.parent_obj_key, \n");
        _sql.append("        e.created_at, \n");
        _sql.append("        e.last_modified_at, \n");
        _sql.append("        e.created_by, \n");
        _sql.append("        u.user_id, \n");
        _sql.append("        u.user_name, \n");
        _sql.append("        e.event_summary, \n");
        _sql.append("        CAST(e.event_desc AS NVARCHAR(MAX)), \n");
        _sql.append("        e.event_type, \n");
        _sql.append("        e.event_date, \n");
        _sql.append("        e.start_time, \n");
        _sql.append("        e.duration, \n");
        _sql.append("        e.repeat_type, \n");
        _sql.append("        e.repeat_gap, \n");
        _sql.append("        e.repeat_end_date, \n");
        _sql.append("        e.repeat_modifier, \n");
        _sql.append("        e.event_alarm_flag, \n");
        _sql.append("        e.event_alarm_when, \n");
        _sql.append("        CAST(e.event_alarm_to AS NVARCHAR(MAX)), \n");
        _sql.append("        CAST(e.event_alarm_email_list AS NVARCHAR(MAX)), \n");
        _sql.append("        e.event_alarm_flag_app, \n");
        _sql.append("        e.event_alarm_when_app, \n");
        _sql.append("        e.event_alarm_to_app, \n");
        _sql.append("        e.push_notification_to_keys, \n");
        _sql.append("        e.push_notification_to_names, \n");
        _sql.append("        'N' \n");
        // Personal events stay limited to the super user's own. Other users' project-less events
        // do not come through this branch.
        _sql.append("    FROM tm_user  u, event  e \n");
		_sql.append("    WHERE e.company_key = :companyKey \n");
		_sql.append("        AND e.proj_obj_key = 0 \n");
		_sql.append("        AND (e.event_type='E' OR e.event_type='I') \n");
        _sql.append("        AND e.created_by = :userKey \n");
        _sql.append("        AND e.created_by = u.user_key \n");
        _sql.append("        AND e.repeat_end_date >= :day1 \n");
        _sql.append("        AND e.event_date <= :day2 \n");
        _sql.append("UNION \n");
        _sql.append("    SELECT e.event_obj_key, \n");
        _sql.append("        e.proj_obj_key, \n");
        _sql.append("        '', \n");
        _sql.append("        -1, \n");
        _sql.append("        '', \n");
        _sql.append("        '', \n");
        _sql.append("        e.parent_obj_key, \n");
        _sql.append("        e.created_at, \n");
        _sql.append("        e.last_modified_at, \n");
        _sql.append("        e.created_by, \n");
        _sql.append("        u.user_id, \n");
        _sql.append("        u.user_name, \n");
        _sql.append("        e.event_summary, \n");
        _sql.append("        CAST(e.event_desc AS NVARCHAR(MAX)), \n");
        _sql.append("        e.event_type, \n");
        _sql.append("        e.event_date, \n");
        _sql.append("        e.start_time, \n");
        _sql.append("        e.duration, \n");
        _sql.append("        e.repeat_type, \n");
        _sql.append("        e.repeat_gap, \n");
        _sql.append("        e.repeat_end_date, \n");
        _sql.append("        e.repeat_modifier, \n");
        _sql.append("        e.event_alarm_flag, \n");
        _sql.append("        e.event_alarm_when, \n");
        _sql.append("        CAST(e.event_alarm_to AS NVARCHAR(MAX)), \n");
        _sql.append("        CAST(e.event_alarm_email_list AS NVARCHAR(MAX)), \n");
        _sql.append("        e.event_alarm_flag_app, \n");
        _sql.append("        e.event_alarm_when_app, \n");
        _sql.append("        e.event_alarm_to_app, \n");
        _sql.append("        e.push_notification_to_keys, \n");
        _sql.append("        e.push_notification_to_names, \n");
        _sql.append("        'N' \n");
        // Returns every issue event whose issue is rooted in a worksheet_app of the company, with
        // no proj_member check.
        _sql.append("    FROM event e \n");
        _sql.append("    JOIN issue i ON i.issue_obj_key = e.parent_obj_key \n");
        _sql.append("    JOIN tm_user u ON u.user_key = e.created_by \n");
        _sql.append("    WHERE e.company_key = :companyKey \n");
        _sql.append("        AND e.proj_obj_key = 0 \n");
        _sql.append("        AND e.event_type = 'I' \n");
        _sql.append("        AND i.company_key = :companyKey \n");
        _sql.append("        AND EXISTS (SELECT 1 FROM worksheet_app wsa WHERE wsa.wsa_obj_key = i.root_obj_key AND wsa.company_key = :companyKey) \n");
        _sql.append("        AND e.repeat_end_date >= :day1 \n");
        _sql.append("        AND e.event_date <= :day2 \n");
        _sql.append("UNION \n");
        _sql.append("    SELECT e.event_obj_key, \n");
        _sql.append("        e.proj_obj_key, \n");
        _sql.append("        '', \n");
        _sql.append("        -1, \n");
        _sql.append("        '', \n");
        _sql.append("        '', \n");
        _sql.append("        e.parent_obj_key, \n");
        _sql.append("        e.created_at, \n");
        _sql.append("        e.last_modified_at, \n");
        _sql.append("        e.created_by, \n");
        _sql.append("        u.user_id, \n");
        _sql.append("        u.user_name, \n");
        _sql.append("        e.event_summary, \n");
        _sql.append("        CAST(e.event_desc AS NVARCHAR(MAX)), \n");
        _sql.append("        e.event_type, \n");
        _sql.append("        e.event_date, \n");
        _sql.append("        e.start_time, \n");
        _sql.append("        e.duration, \n");
        _sql.append("        e.repeat_type, \n");
        _sql.append("        e.repeat_gap, \n");
        _sql.append("        e.repeat_end_date, \n");
        _sql.append("        e.repeat_modifier, \n");
        _sql.append("        e.event_alarm_flag, \n");
        _sql.append("        e.event_alarm_when, \n");
        _sql.append("        CAST(e.event_alarm_to AS NVARCHAR(MAX)), \n");
        _sql.append("        CAST(e.event_alarm_email_list AS NVARCHAR(MAX)), \n");
        _sql.append("        e.event_alarm_flag_app, \n");
        _sql.append("        e.event_alarm_when_app, \n");
        _sql.append("        e.event_alarm_to_app, \n");
        _sql.append("        e.push_notification_to_keys, \n");
        _sql.append("        e.push_notification_to_names, \n");
        _sql.append("        'N' \n");
        // Returns every issue event tied to a meeting_instance_v2 of the company, with no host,
        // attendee or is_public test.
        _sql.append("    FROM event e \n");
        _sql.append("    JOIN issue i ON i.issue_obj_key = e.parent_obj_key \n");
        _sql.append("    JOIN meeting_instance_v2 mi2 ON mi2.meeting_instance_key = i.meeting_instance_key \n");
        _sql.append("    JOIN tm_user u ON u.user_key = e.created_by \n");
        _sql.append("    WHERE e.company_key = :companyKey \n");
        _sql.append("        AND e.proj_obj_key = 0 \n");
        _sql.append("        AND e.event_type = 'I' \n");
        _sql.append("        AND i.company_key = :companyKey \n");
        _sql.append("        AND mi2.company_key = :companyKey \n");
        _sql.append("        AND e.repeat_end_date >= :day1 \n");
        _sql.append("        AND e.event_date <= :day2 \n");
        // add meetings
        _sql.append("UNION \n");
        // Returns every event of the company in the window that has a meeting_instance row with a
        // classification, whether or not it has a project. Project name and state come from the
        // left joins, so a meeting without a project has NULL project columns.
        _sql.append("    SELECT e.event_obj_key,  \n");
        _sql.append("        e.proj_obj_key,  \n");
        _sql.append("        p.proj_name,  \n");
        _sql.append("        p.status,  \n");
        _sql.append("        psi.is_finished_state_flag, \n");
        _sql.append("        psi.is_rejected_state_flag, \n");
        _sql.append("        e.parent_obj_key,  \n");
        _sql.append("        e.created_at,  \n");
        _sql.append("        e.last_modified_at,  \n");
        _sql.append("        e.created_by,  \n");
        _sql.append("        u.user_id,  \n");
        _sql.append("        u.user_name,  \n");
        _sql.append("        e.event_summary,  \n");
        _sql.append("        CAST(e.event_desc AS NVARCHAR(MAX)),  \n");
        _sql.append("        e.event_type,  \n");
        _sql.append("        e.event_date,  \n");
        _sql.append("        e.start_time,  \n");
        _sql.append("        e.duration,  \n");
        _sql.append("        e.repeat_type, \n");
        _sql.append("        e.repeat_gap,  \n");
        _sql.append("        e.repeat_end_date, \n");
        _sql.append("        e.repeat_modifier,  \n");
        _sql.append("        e.event_alarm_flag,  \n");
        _sql.append("        e.event_alarm_when,  \n");
        _sql.append("        CAST(e.event_alarm_to AS NVARCHAR(MAX)), \n");
        _sql.append("        CAST(e.event_alarm_email_list AS NVARCHAR(MAX)), \n");
        _sql.append("        e.event_alarm_flag_app, \n");
        _sql.append("        e.event_alarm_when_app, \n");
        _sql.append("        e.event_alarm_to_app, \n");
        _sql.append("        e.push_notification_to_keys, \n");
        _sql.append("        e.push_notification_to_names, \n");
        _sql.append("        mi.is_cancelled_flag \n");
        _sql.append("    FROM event e \n");
        _sql.append("    JOIN meeting_instance mi ON e.event_obj_key = mi.event_obj_key \n");
        _sql.append("    JOIN meeting_classification mc ON mi.classification_key = mc.classification_key \n");
        _sql.append("    LEFT JOIN meeting_minutes mm ON mi.formal_mm_obj_key = mm.mm_obj_key \n");
        _sql.append("    LEFT JOIN project p ON p.proj_obj_key = e.proj_obj_key \n");
        _sql.append("    LEFT JOIN state_instance psi ON (psi.state_instance_key = p.state_instance_key) \n");
        _sql.append("    JOIN tm_user u ON u.user_key = e.created_by \n");
        // Unlike the role-filtered meeting branches, only the company and the window restrict this
        // one.
        _sql.append("    WHERE e.company_key = :companyKey \n");
        _sql.append("        AND e.repeat_end_date >= :day1  \n");
        _sql.append("        AND e.event_date <= :day2  \n");
	    // add holidays from tm_calendar of the company and of the user's projects
		_sql.append("UNION \n");
		// Holiday rows take the same shape and the same project filter as in loadEventsByPeriod.
		// The super user sees company-wide holidays, holidays of type 'P' projects, and holidays
		// of projects the super user belongs to or owns.
		_sql.append("    SELECT c.cal_obj_key, \n");
        _sql.append("        c.proj_obj_key, \n");
        _sql.append("        pp.proj_name,\n");
		_sql.append("        -1, \n");
		_sql.append("        '', \n");
		_sql.append("        '', \n");
		_sql.append("        0, \n");
        _sql.append("        CAST(NULL AS DATETIME), \n");
        _sql.append("        CAST(NULL AS DATETIME), \n");
        _sql.append("        c.created_by, \n");
        _sql.append("        u.user_id, \n");
        _sql.append("        u.user_name, \n");
        _sql.append("        'tm_holiday', \n");
        _sql.append("        CAST( c.cal_desc  AS NVARCHAR(MAX)), \n");
        _sql.append("        'E', \n");
        _sql.append("        c.cal_date, \n");
        _sql.append("        0,\n");
        _sql.append("        0,\n");
        _sql.append("        c.repeat_type, \n");
        _sql.append("        c.repeat_gap, \n");
	    _sql.append("        c.repeat_end_date, \n");
	    _sql.append("        CAST(c.repeat_modifier AS NVARCHAR(MAX)), \n");
	    _sql.append("        'N',\n");
	    _sql.append("        '',\n");
	    _sql.append("        '',\n");
	    _sql.append("        '', \n");
	    _sql.append("        'N',\n");
	    _sql.append("        '',\n");
	    _sql.append("        '',\n");
	    _sql.append("        '',\n");
	    _sql.append("        '', \n");
	    _sql.append("        'N' \n");
        _sql.append("    FROM tm_user u, \n");
        _sql.append("        tm_calendar c\n");
        _sql.append("    LEFT JOIN project pp ON c.proj_obj_key = pp.proj_obj_key \n");
        _sql.append("    WHERE c.company_key = :companyKey \n");
		_sql.append("        AND (c.proj_obj_key = 0 \n");
		_sql.append("            OR c.proj_obj_key IN (SELECT p.proj_obj_key \n");
		_sql.append("                FROM project p \n");
		_sql.append("                LEFT JOIN proj_member pm ON p.proj_obj_key = pm.proj_obj_key  \n");
		_sql.append("                WHERE proj_type='P'  \n");
		_sql.append("                    OR (pm.user_key = :userKey OR p.proj_owner_key = :userKey \n");
		_sql.append("                        OR pm.user_key IN  \n");
		_sql.append("                            (SELECT group_key FROM group_member WHERE user_key = :userKey) \n");
		_sql.append("                    )  \n");
		_sql.append("                ) \n");
		_sql.append("        ) \n");
        _sql.append("        AND u.user_key = c.created_by \n");
        _sql.append("        AND c.cal_type='H' \n");
        _sql.append("        AND c.repeat_end_date >= :day1 \n");
        _sql.append("        AND c.cal_date <= :day2 \n");
		// Ordering matches loadEventsByPeriod: project key, then date, then start time, all
		// ascending.
		_sql.append("ORDER BY proj_obj_key, event_date, start_time ASC");

		return this.getNamedParameterJdbcTemplate().query(_sql.toString(),
		    	new MapSqlParameterSource("userKey",userKey).addValue("companyKey", companyKey)
	    		.addValue("day1",day1).addValue("day2", day2),
		    	new EventRowMapper());
	}	
	
	/**
	 * 
	 * @param eventObjKey
	 * @param companyKey
	 * @param projObjKey
	 * @param parentObjKey
	 * @param eventSummary
	 * @param eventDesc
	 * @param createdBy
	 * @param eventDate
	 * @param startTime
	 * @param duration
	 * @param repeatType
	 * @param repeatGap
	 * @param repeatEndDate
	 * @param repeatModifier
	 * @param eventAlarmFlag
	 * @param eventAlarmWhen
	 * @param eventAlarmTo
	 * @param eventAlarmEmailList
	 * @param eventAlarmFlagApp
	 * @param eventAlarmWhenApp
	 * @param eventAlarmToApp
	 * @param pushNotificationToKeys
	 * @param pushNotificationToNames
	 */
	@Override
	public void updateEvent(int eventObjKey, int companyKey, int projObjKey,
			int parentObjKey, String eventSummary, String eventDesc, int createdBy, int eventDate,
			int startTime, int duration, int repeatType, int repeatGap,
			int repeatEndDate, String repeatModifier, String eventAlarmFlag, String eventAlarmWhen, String eventAlarmTo, 
			String eventAlarmEmailList, String eventAlarmFlagApp, String eventAlarmWhenApp, String eventAlarmToApp, 
			String pushNotificationToKeys, String pushNotificationToNames)
	{
		// Overwrites every editable column of one event in a single UPDATE, including proj_obj_key
		// and created_by. last_modified_at is stamped with the database clock. event_type,
		// created_at and company_key are not in the SET list and keep their stored values. The
		// WHERE clause pairs the key with companyKey, so a key belonging to another company
		// updates zero rows.
		StringBuilder _sql = new StringBuilder();
		_sql.append("UPDATE event SET \n");
		_sql.append("    proj_obj_key = :projObjKey, \n");
		_sql.append("    parent_obj_key = :parentObjKey, \n");
		_sql.append("    event_summary = :eventSummary, \n");
		_sql.append("    event_desc = :eventDesc, \n");
		_sql.append("    created_by = :createdBy, \n");
		// getdate() is evaluated on the database server, so the timestamp follows the server
		// clock, not the JVM's.
		_sql.append("    last_modified_at = getdate(), \n");
		_sql.append("    event_date = :eventDate, \n");
		_sql.append("    start_time = :startTime, \n");
		_sql.append("    duration = :duration, \n");
		_sql.append("    repeat_type = :repeatType, \n");
		_sql.append("    repeat_gap = :repeatGap, \n");
		_sql.append("    repeat_end_date = :repeatEndDate, \n");
		// String arguments are written as given, and a null argument binds SQL NULL to its column.
		_sql.append("    repeat_modifier = :repeatModifier, \n");
		_sql.append("    event_alarm_flag = :eventAlarmFlag, \n");
		_sql.append("    event_alarm_when = :eventAlarmWhen, \n");
		_sql.append("    event_alarm_to = :eventAlarmTo, \n");
		_sql.append("    event_alarm_email_list = :eventAlarmEmailList, \n");
		_sql.append("    event_alarm_flag_app = :eventAlarmFlagApp, \n");
		_sql.append("    event_alarm_when_app = :eventAlarmWhenApp, \n");
		_sql.append("    event_alarm_to_app = :eventAlarmToApp, \n");
		_sql.append("    push_notification_to_keys = :pushNotificationToKeys, \n");
		_sql.append("    push_notification_to_names = :pushNotificationToNames \n");
		_sql.append("WHERE event_obj_key = :eventObjKey AND company_key = :companyKey");

		// Every placeholder in the SQL text needs a value in this source. A name used in the SQL
		// but missing here makes the template throw before the statement runs.
		SqlParameterSource params =	new MapSqlParameterSource("eventObjKey", eventObjKey).addValue("companyKey", companyKey)
                .addValue("projObjKey", projObjKey).addValue("parentObjKey", parentObjKey)
                .addValue("eventSummary", eventSummary).addValue("eventDesc", eventDesc).addValue("createdBy", createdBy)
				.addValue("eventDate", eventDate).addValue("startTime", startTime).addValue("duration", duration)
		        .addValue("repeatType", repeatType).addValue("repeatGap", repeatGap).addValue("repeatEndDate", repeatEndDate)
				.addValue("repeatModifier", repeatModifier).addValue("eventAlarmFlag", eventAlarmFlag).addValue("eventAlarmWhen", eventAlarmWhen)
				.addValue("eventAlarmTo", eventAlarmTo).addValue("eventAlarmEmailList", eventAlarmEmailList).addValue("eventAlarmFlagApp", eventAlarmFlagApp)
				.addValue("eventAlarmWhenApp", eventAlarmWhenApp).addValue("eventAlarmToApp", eventAlarmToApp).addValue("pushNotificationToKeys", pushNotificationToKeys)
				.addValue("pushNotificationToNames", pushNotificationToNames);
		
		// The affected-row count returned by update is discarded, so an update that matches no row
		// returns normally.
		this.getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}
	
}
