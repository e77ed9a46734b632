/*
 * Reads and writes event rows through Spring's NamedParameterJdbcTemplate, binding keys, dates and
 * field values as named parameters. The one exception is the extra clause passed to findEventList.
 * Each read builds its SQL in a fresh StringBuilder and maps rows with EventRowMapper. Every
 * SELECT and UNION branch therefore yields the same 32 columns in one order, with constants such
 * as '', -1 and 'N' filling slots a branch cannot supply. The list queries differ in which paths
 * expose an event to a user: project membership or ownership, proj_type 'P' projects, personal
 * events, issue and meeting links, and tm_calendar holidays. All methods but loadEventForIssue
 * filter on one company key.
 */
package com.fenmetia.tm.data.dao;

import com.fenmetia.framework.common.DaoBase;
import com.fenmetia.framework.common.Literal;
import com.fenmetia.tm.data.Event;
import com.fenmetia.tm.data.dao.mapper.EventRowMapper;

import java.util.List;
import java.util.Objects;

import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.stereotype.Repository;

@Repository
public class EventDao extends DaoBase implements EventDaoIF {

    /**
     * Loads one event by key within a company. The row carries its project name and status, the
     * project's state flags, and the creator's user_id and user_name. Columns are given aliases
     * such as proj_status and created_by_id, while the list queries further down leave the same
     * columns unaliased.
     */
    @Override
    public Event loadEvent(int pEventObjKey, int pCompanyKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append("SELECT e.event_obj_key, \n");
        _sql.append("    e.proj_obj_key, \n");
        _sql.append("    p.proj_name, \n");
        _sql.append("    p.status as proj_status, \n");
        _sql.append("    psi.is_finished_state_flag as proj_is_finished_state_flag, \n");
        _sql.append("    psi.is_rejected_state_flag as proj_is_rejected_state_flag, \n");
        _sql.append("    e.parent_obj_key, \n");
        _sql.append("    e.created_at, \n");
        _sql.append("    e.last_modified_at, \n");
        _sql.append("    e.created_by, \n");
        _sql.append("    u.user_id as created_by_id, \n");
        _sql.append("    u.user_name as created_by_name, \n");
        _sql.append("    e.event_summary, \n");
        _sql.append("    e.event_desc, \n");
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
        _sql.append("    e.event_alarm_to, \n");
        _sql.append("    e.event_alarm_email_list, \n");
        _sql.append("    e.event_alarm_flag_app, \n");
        _sql.append("    e.event_alarm_when_app, \n");
        _sql.append("    e.event_alarm_to_app, \n");
        _sql.append("    e.push_notification_to_keys, \n");
        _sql.append("    e.push_notification_to_names, \n");
        // The cancelled flag is not read from any table here, so every event loaded this way
        // reports 'N'. The meeting branches of the list queries take this slot from
        // meeting_instance instead.
        _sql.append("    'N' as is_cancelled_flag\n");
        // tm_user is joined through the comma list and tied to the event in the WHERE clause,
        // which makes it an inner join: an event whose created_by has no tm_user row is not found.
        // Project and state_instance are outer joins. An event with no matching project still
        // comes back, with project name, status and both state flags null. A project without a
        // state instance leaves only the flags null.
        _sql.append("FROM tm_user u, event e \n");
        _sql.append("LEFT OUTER JOIN project p \n");
        _sql.append("    ON (p.proj_obj_key=e.proj_obj_key) \n");
        _sql.append("LEFT OUTER JOIN state_instance psi \n");
        _sql.append("    ON (psi.state_instance_key = p.state_instance_key) \n");
        _sql.append("WHERE e.company_key = :companyKey \n");
        _sql.append("    AND e.event_obj_key = :eventObjKey \n");
        _sql.append("    AND e.created_by = u.user_key");
        // queryForObject demands exactly one row. No match raises EmptyResultDataAccessException,
        // and more than one raises IncorrectResultSizeDataAccessException. A caller passing an
        // unknown key, or a key from another company, must expect the first. The names given to
        // MapSqlParameterSource must match :companyKey and :eventObjKey exactly.
        return getNamedParameterJdbcTemplate().queryForObject(_sql.toString(),
                (new MapSqlParameterSource("companyKey", pCompanyKey)).addValue("eventObjKey", pEventObjKey),
                new EventRowMapper());
    }

    /**
     * Lists every event of a company whose occurrence span overlaps the day window, whoever
     * created it and whatever project it sits in, with the same joins and aliases as loadEvent.
     * pDay1 and pDay2 are compared as plain integers with event_date and repeat_end_date, so they
     * must use the same integer encoding as those columns.
     */
    @Override
    public List<Event> loadEventsByCompany(int pCompanyKey, int pDay1, int pDay2) {
        StringBuilder _sql = new StringBuilder();
        _sql.append("SELECT e.event_obj_key, \n");
        _sql.append("    e.proj_obj_key, \n");
        _sql.append("    p.proj_name, \n");
        _sql.append("    p.status as proj_status, \n");
        _sql.append("    psi.is_finished_state_flag as proj_is_finished_state_flag, \n");
        _sql.append("    psi.is_rejected_state_flag as proj_is_rejected_state_flag, \n");
        _sql.append("    e.parent_obj_key, \n");
        _sql.append("    e.created_at, \n");
        _sql.append("    e.last_modified_at, \n");
        _sql.append("    e.created_by, \n");
        _sql.append("    u.user_id as created_by_id, \n");
        _sql.append("    u.user_name as created_by_name, \n");
        _sql.append("    e.event_summary, \n");
        _sql.append("    e.event_desc, \n");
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
        _sql.append("    e.event_alarm_to, \n");
        _sql.append("    e.event_alarm_email_list, \n");
        _sql.append("    e.event_alarm_flag_app, \n");
        _sql.append("    e.event_alarm_when_app, \n");
        _sql.append("    e.event_alarm_to_app, \n");
        _sql.append("    e.push_notification_to_keys, \n");
        _sql.append("    e.push_notification_to_names, \n");
        _sql.append("    'N' as is_cancelled_flag\n");
        _sql.append("FROM tm_user u, event e \n");
        _sql.append("LEFT OUTER JOIN project p \n");
        _sql.append("    ON p.proj_obj_key=e.proj_obj_key \n");
        _sql.append("LEFT OUTER JOIN state_instance psi \n");
        _sql.append("    ON (psi.state_instance_key = p.state_instance_key) \n");
        _sql.append("WHERE e.company_key = :companyKey \n");
        _sql.append("    AND e.created_by = u.user_key \n");
        // The two conditions keep an event when its span from event_date to repeat_end_date
        // overlaps [day1, day2]. With day1 = 100 and day2 = 130: event_date 90 with
        // repeat_end_date 105 is kept (105 >= 100 and 90 <= 130). An event_date of 131 is dropped,
        // and so is a repeat_end_date of 99.
        _sql.append("    AND e.repeat_end_date >= :day1 \n");
        _sql.append("    AND e.event_date <= :day2 \n");
        // Rows are sorted by event_date, then start_time. ASC is written only on start_time, but
        // event_date also sorts ascending by default.
        _sql.append("ORDER BY event_date, start_time ASC");
        return getNamedParameterJdbcTemplate().query(_sql.toString(), (new MapSqlParameterSource("companyKey", pCompanyKey))
                .addValue("day1", pDay1).addValue("day2", pDay2), new EventRowMapper());
    }

    /**
     * Lists the events one user created in a company, sorted by date and start time, and
     * optionally narrowed by a caller-built SQL fragment. No date window applies, so the fragment
     * is the only further limit on how many rows come back.
     */
    @Override
    public List<Event> findEventList(int pCompanyKey, int pUserKey, Literal pExtraWhere) {
        StringBuilder _sql = new StringBuilder();
        _sql.append("SELECT e.event_obj_key, \n");
        _sql.append("    e.proj_obj_key, \n");
        _sql.append("    p.proj_name, \n");
        _sql.append("    p.status as proj_status, \n");
        _sql.append("    psi.is_finished_state_flag as proj_is_finished_state_flag, \n");
        _sql.append("    psi.is_rejected_state_flag as proj_is_rejected_state_flag, \n");
        _sql.append("    e.parent_obj_key, \n");
        _sql.append("    e.created_at, \n");
        _sql.append("    e.last_modified_at, \n");
        _sql.append("    e.created_by, \n");
        _sql.append("    u.user_id as created_by_id, \n");
        _sql.append("    u.user_name as created_by_name, \n");
        _sql.append("    e.event_summary, \n");
        _sql.append("    e.event_desc, \n");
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
        _sql.append("    e.event_alarm_to, \n");
        _sql.append("    e.event_alarm_email_list, \n");
        _sql.append("    e.event_alarm_flag_app, \n");
        _sql.append("    e.event_alarm_when_app, \n");
        _sql.append("    e.event_alarm_to_app, \n");
        _sql.append("    e.push_notification_to_keys, \n");
        _sql.append("    e.push_notification_to_names, \n");
        _sql.append("    'N' as is_cancelled_flag\n");
        _sql.append("FROM tm_user u, event e \n");
        _sql.append("LEFT OUTER JOIN project p \n");
        _sql.append("    ON p.proj_obj_key=e.proj_obj_key \n");
        _sql.append("LEFT OUTER JOIN state_instance psi \n");
        _sql.append("    ON (psi.state_instance_key = p.state_instance_key) \n");
        _sql.append("WHERE e.company_key = :companyKey \n");
        // Only events the user created are returned; project membership plays no part here. The
        // tm_user join then supplies that same user's id and name on every row.
        _sql.append("    AND e.created_by = :userKey \n");
        _sql.append("    AND u.user_key = e.created_by \n");
        // The fragment's toString() is pasted verbatim after the fixed conditions. It must
        // therefore start with a connective such as AND and may use the aliases e, u, p and psi.
        // It must not carry its own ORDER BY, because one is appended next. A null fragment adds
        // nothing and the base query runs unchanged.
        if (pExtraWhere != null) {
            _sql.append(" ");
            _sql.append(pExtraWhere.toString());
            _sql.append("\n");
        }

        _sql.append("ORDER BY event_date, start_time ASC");
        // Only :companyKey and :userKey are bound. A named placeholder inside pExtraWhere would
        // have no value, and NamedParameterJdbcTemplate rejects SQL whose placeholders lack
        // values. Any values in the fragment must therefore already be written into its text.
        return getNamedParameterJdbcTemplate().query(_sql.toString(), (new MapSqlParameterSource("companyKey", pCompanyKey))
                .addValue("userKey", pUserKey), new EventRowMapper());
    }

    /**
     * Lists one project's events within the day window. It adds holiday entries from tm_calendar
     * that belong to the project or have proj_obj_key 0, reshaped into the event column set. The
     * parameter source is filled in a different order from the placeholders, which does no harm
     * because binding is by name.
     */
    @Override
    public List<Event> loadEventsByProject(int pProjObjKey, int pCompanyKey, int pDay1, int pDay2) {
        StringBuilder _sql = new StringBuilder();
        _sql.append("SELECT e.event_obj_key, \n");
        _sql.append("    e.proj_obj_key, \n");
        _sql.append("    p.proj_name, \n");
        _sql.append("    p.status as proj_status, \n");
        _sql.append("    psi.is_finished_state_flag as proj_is_finished_state_flag, \n");
        _sql.append("    psi.is_rejected_state_flag as proj_is_rejected_state_flag, \n");
        _sql.append("    e.parent_obj_key, \n");
        _sql.append("    e.created_at, \n");
        _sql.append("    e.last_modified_at, \n");
        _sql.append("    e.created_by, \n");
        _sql.append("    u.user_id as created_by_id, \n");
        _sql.append("    u.user_name as created_by_name, \n");
        _sql.append("    e.event_summary, \n");
        _sql.append("    e.event_desc, \n");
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
        _sql.append("    e.event_alarm_to, \n");
        _sql.append("    e.event_alarm_email_list, \n");
        _sql.append("    e.event_alarm_flag_app, \n");
        _sql.append("    e.event_alarm_when_app, \n");
        _sql.append("    e.event_alarm_to_app, \n");
        _sql.append("    e.push_notification_to_keys, \n");
        _sql.append("    e.push_notification_to_names, \n");
        _sql.append("    'N' as is_cancelled_flag\n");
        // Here project is an inner comma join, matched by the e.proj_obj_key = p.proj_obj_key
        // condition below, so an event appears only if its project row exists. state_instance
        // stays an outer join, leaving both state flags null for a project without a state
        // instance.
        _sql.append("FROM event e, tm_user u, project p \n");
        _sql.append("LEFT OUTER JOIN state_instance psi \n");
        _sql.append("    ON (psi.state_instance_key = p.state_instance_key) \n");
        _sql.append("WHERE e.company_key = :companyKey \n");
        _sql.append("    AND e.proj_obj_key = :projObjKey \n");
        _sql.append("    AND e.created_by = u.user_key \n");
        _sql.append("    AND e.proj_obj_key = p.proj_obj_key \n");
        _sql.append("    AND e.repeat_end_date >= :day1 \n");
        _sql.append("    AND e.event_date <= :day2 \n");
        // UNION matches columns by position, and the result takes its column names from the first
        // SELECT. Each later branch must therefore list exactly 32 expressions in the same order,
        // with compatible types. UNION also removes rows that are identical in every column.
        _sql.append("UNION \n");
        _sql.append("    SELECT c.cal_obj_key, \n");
        _sql.append("        c.proj_obj_key, \n");
        // Holiday rows carry no project data. proj_name and both state flags become '', status
        // becomes -1, parent_obj_key becomes 0, and both timestamps become null, so these fixed
        // values plus the summary text below mark a row as coming from tm_calendar.
        _sql.append("        '',\n");
        _sql.append("        -1, \n");
        _sql.append("        '',\n");
        _sql.append("        '',\n");
        _sql.append("        0, \n");
        _sql.append("        null,\n");
        _sql.append("        null,\n");
        _sql.append("        c.created_by, \n");
        _sql.append("        u.user_id, \n");
        _sql.append("        u.user_name, \n");
        // 'tm_holiday' fills the event_summary slot and the calendar text goes into event_desc.
        // event_type is forced to 'E', and start_time and duration are both 0. Every alarm and
        // push slot further down is 'N' or ''.
        _sql.append("        'tm_holiday', \n");
        _sql.append("        c.cal_desc, \n");
        _sql.append("        'E', \n");
        _sql.append("        c.cal_date, \n");
        _sql.append("        0,\n");
        _sql.append("        0,\n");
        _sql.append("        c.repeat_type, \n");
        _sql.append("        c.repeat_gap, \n");
        _sql.append("        c.repeat_end_date, \n");
        _sql.append("        c.repeat_modifier, \n");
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
        _sql.append("    WHERE c.company_key = :companyKey \n");
        // A calendar entry qualifies when it belongs to this project or has proj_obj_key 0. The
        // tm_user join supplies the creator's id and name, and it drops entries whose creator has
        // no user row.
        _sql.append("        AND (c.proj_obj_key = :projObjKey OR c.proj_obj_key =0) \n");
        _sql.append("        AND u.user_key = c.created_by \n");
        // Only cal_type 'H' rows are read. This branch carries no day1/day2 condition, so each
        // matching holiday entry is returned whatever window is passed.
        _sql.append("        AND c.cal_type='H' \n");
        // The ORDER BY applies to the combined result and uses the first branch's column names.
        // Within one event_date, rows are ordered by proj_obj_key, so entries with key 0 sort
        // ahead of any with a positive project key. start_time breaks the remaining ties.
        _sql.append("ORDER BY event_date, proj_obj_key, start_time ASC");
        return getNamedParameterJdbcTemplate().query(_sql.toString(), (new MapSqlParameterSource("projObjKey", pProjObjKey))
                .addValue("companyKey", pCompanyKey).addValue("day1", pDay1).addValue("day2", pDay2), new EventRowMapper());
    }

    /**
     * Lists every event a user may see in a company, with no date window. It is a UNION of five
     * paths: project membership, project ownership, proj_type 'P' projects, the user's own
     * project-less 'E' events, and meeting events. isSuperUser changes only the last path. It
     * widens that path from project-less meetings that pass the classification rules to every 'M'
     * event of the company.
     */
    @Override
    public List<Event> loadEventsByUser(int pUserKey, int pCompanyKey, boolean isSuperUser) {
        StringBuilder _sql = new StringBuilder();
        _sql.append("SELECT e.event_obj_key, \n");
        _sql.append("    e.proj_obj_key, \n");
        _sql.append("    p.proj_name, \n");
        // This first branch selects without aliases, so the union's columns are named status,
        // is_finished_state_flag, user_id and so on. loadEvent uses proj_status and created_by_id
        // for the same positions. The constant in the cancelled slot gets no explicit name from
        // this branch.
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
        _sql.append("    e.event_desc, \n");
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
        _sql.append("    e.event_alarm_to, \n");
        _sql.append("    e.event_alarm_email_list, \n");
        _sql.append("    e.event_alarm_flag_app, \n");
        _sql.append("    e.event_alarm_when_app, \n");
        _sql.append("    e.event_alarm_to_app, \n");
        _sql.append("    e.push_notification_to_keys, \n");
        _sql.append("    e.push_notification_to_names, \n");
        _sql.append("    'N' \n");
        _sql.append("FROM project p \n");
        _sql.append("LEFT OUTER JOIN state_instance psi \n");
        _sql.append("    ON (psi.state_instance_key = p.state_instance_key) \n");
        // The comma after the outer join continues the FROM list. proj_member, tm_user and event
        // are thus cross-joined with the project/state pair and narrowed only by the WHERE
        // conditions below.
        _sql.append("    , proj_member  pm, \n");
        _sql.append("    tm_user  u, event  e \n");
        _sql.append("WHERE e.company_key = :companyKey \n");
        _sql.append("    AND pm.proj_obj_key = e.proj_obj_key \n");
        // Membership counts when a proj_member row names the user directly, or names any group_key
        // the user belongs to in group_member. A user reached both ways matches several
        // proj_member rows, but UNION removes the resulting identical rows.
        _sql.append("    AND (pm.user_key = :userKey \n");
        _sql.append("        OR pm.user_key IN (SELECT group_key FROM group_member WHERE user_key = :userKey) \n");
        _sql.append("        ) \n");
        _sql.append("    AND p.proj_obj_key = e.proj_obj_key \n");
        _sql.append("    AND e.created_by = u.user_key \n");
        // Each later branch repeats the 32-column shape. An event reached by several paths with
        // identical column values is returned once.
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
        _sql.append("        e.event_desc, \n");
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
        _sql.append("        e.event_alarm_to, \n");
        _sql.append("        e.event_alarm_email_list, \n");
        _sql.append("        e.event_alarm_flag_app, \n");
        _sql.append("        e.event_alarm_when_app, \n");
        _sql.append("        e.event_alarm_to_app, \n");
        _sql.append("        e.push_notification_to_keys, \n");
        _sql.append("        e.push_notification_to_names, \n");
        _sql.append("        'N' \n");
        _sql.append("    FROM project  p \n");
        _sql.append("    LEFT OUTER JOIN state_instance psi \n");
        _sql.append("        ON (psi.state_instance_key = p.state_instance_key) \n");
        _sql.append("    , tm_user  u, event  e \n");
        _sql.append("    WHERE e.company_key = :companyKey \n");
        // Second path: events of any project whose proj_owner_key is the user, even when no
        // proj_member row names them.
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
        _sql.append("        e.event_desc, \n");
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
        _sql.append("        e.event_alarm_to, \n");
        _sql.append("        e.event_alarm_email_list, \n");
        _sql.append("        e.event_alarm_flag_app, \n");
        _sql.append("        e.event_alarm_when_app, \n");
        _sql.append("        e.event_alarm_to_app, \n");
        _sql.append("        e.push_notification_to_keys, \n");
        _sql.append("        e.push_notification_to_names, \n");
        _sql.append("        'N' \n");
        _sql.append("    FROM project  p \n");
        _sql.append("    LEFT OUTER JOIN state_instance psi \n");
        _sql.append("        ON (psi.state_instance_key = p.state_instance_key) \n");
        // Third path: tm_user appears twice. u supplies the creator's name, while u2 only tests
        // the requesting user. If that user exists with user_type other than 3, every event of a
        // proj_type 'P' project in the company is included. Otherwise the cross join with u2 is
        // empty and this branch adds nothing.
        _sql.append("    , tm_user  u, tm_user  u2, event  e \n");
        _sql.append("    WHERE e.company_key = :companyKey \n");
        _sql.append("        AND p.proj_obj_key = e.proj_obj_key \n");
        _sql.append("        AND p.proj_type = 'P' \n");
        _sql.append("        AND u2.user_key = :userKey \n");
        _sql.append("        AND u2.user_type != 3 \n");
        _sql.append("        AND e.created_by = u.user_key \n");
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
        _sql.append("        e.event_desc, \n");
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
        _sql.append("        e.event_alarm_to, \n");
        _sql.append("        e.event_alarm_email_list, \n");
        _sql.append("        e.event_alarm_flag_app, \n");
        _sql.append("        e.event_alarm_when_app, \n");
        _sql.append("        e.event_alarm_to_app, \n");
        _sql.append("        e.push_notification_to_keys, \n");
        _sql.append("        e.push_notification_to_names, \n");
        _sql.append("        'N' \n");
        // Fourth path: events with proj_obj_key 0 and type 'E' that the user created. The project
        // slots are constants because no project is joined.
        _sql.append("    FROM tm_user u, event e \n");
        _sql.append("    WHERE e.company_key = :companyKey \n");
        _sql.append("        AND e.proj_obj_key = 0 \n");
        _sql.append("        AND e.event_type='E' \n");
        _sql.append("        AND e.created_by = :userKey \n");
        _sql.append("        AND e.created_by = u.user_key \n");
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
        _sql.append("        e.event_desc,  \n");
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
        _sql.append("        e.event_alarm_to,  \n");
        _sql.append("        e.event_alarm_email_list,  \n");
        _sql.append("        e.event_alarm_flag_app, \n");
        _sql.append("        e.event_alarm_when_app, \n");
        _sql.append("        e.event_alarm_to_app, \n");
        _sql.append("        e.push_notification_to_keys, \n");
        _sql.append("        e.push_notification_to_names, \n");
        _sql.append("        mi.is_cancelled_flag \n");
        // Fifth path: 'M' events linked to a meeting_instance row through event_obj_key. The inner
        // joins drop events without a meeting instance or without a meeting_classification row.
        // This branch returns the instance's own is_cancelled_flag instead of 'N'.
        _sql.append("        FROM event e \n");
        _sql.append("        JOIN meeting_instance mi ON e.event_obj_key = mi.event_obj_key \n");
        _sql.append("        JOIN meeting_classification mc ON mi.classification_key = mc.classification_key \n");
        // An outer join, so meetings without formal minutes survive. When no minutes row matches,
        // the mm columns are null and the conditions on mm.host and mm.recorder cannot hold.
        _sql.append("        LEFT JOIN meeting_minutes mm ON mi.formal_mm_obj_key = mm.mm_obj_key \n"); // for Formal MM
        _sql.append("        LEFT JOIN project p ON p.proj_obj_key = e.proj_obj_key \n");
        _sql.append("        LEFT JOIN state_instance psi ON (psi.state_instance_key = p.state_instance_key) \n");
        _sql.append("        JOIN tm_user u ON u.user_key = e.created_by \n");
        _sql.append("        WHERE e.event_type = 'M' AND e.company_key = :companyKey \n");
        // Super users skip this whole block and see every 'M' event of the company, including
        // those inside projects. Other users see only meetings whose proj_obj_key is zero and
        // which pass the classification rules.
        if(!isSuperUser){
            _sql.append("        AND e.proj_obj_key = '0' \n");
            // Classification ids 0 and 1 pass with no further check. Id 2 requires the user to
            // hold one of the roles listed below. Any other id never passes for a non-super user.
            _sql.append("                AND ( mc.classification_id in (0,1)  \n");
            _sql.append("                    OR (mc.classification_id = 2  \n");
            _sql.append("                        AND (  \n");
            // Host and recorder are taken from meeting_instance when formal_mm_obj_key is 0 or
            // null, and from the formal meeting_minutes row when it is positive. Example: user 42,
            // formal_mm_obj_key 7, mi.host 42, mm.host 15. The first test fails because the key is
            // positive, and the second fails because 15 is not 42. The user then needs the
            // manager, contact, recorder or attendant route.
            _sql.append("                            ( mi.host = :userKey AND (mi.formal_mm_obj_key =0 OR mi.formal_mm_obj_key is null )) \n");
            _sql.append("                            OR ( mm.host = :userKey AND mi.formal_mm_obj_key > 0 ) \n");
            _sql.append("                            OR mi.manager = :userKey \n");
            _sql.append("                            OR mi.contact = :userKey \n");
            _sql.append("                            OR ( mi.recorder = :userKey AND (mi.formal_mm_obj_key =0 OR mi.formal_mm_obj_key is null )) \n");
            _sql.append("                            OR ( mm.recorder = :userKey AND mi.formal_mm_obj_key > 0 ) \n");
            // Attendance counts when a meeting_attendants row for the same meeting_obj_key names
            // the user and matches one of three cases. It may be meeting-wide (meeting_instance_id
            // 0), or tied to this instance with mm_obj_key 0. It may also be tied to the
            // instance's formal minutes when formal_mm_obj_key is positive.
            _sql.append("                            OR EXISTS (  \n");
            _sql.append("                                SELECT 1  \n");
            _sql.append("                                FROM meeting_attendants ma  \n");
            _sql.append("                                WHERE mi.meeting_obj_key = ma.meeting_obj_key \n");
            _sql.append("                                    AND ( ma.meeting_instance_id = 0 \n");
            _sql.append("                                          OR ( ma.meeting_instance_id = mi.meeting_instance_id AND ma.mm_obj_key=0)    \n");
            _sql.append("                                          OR ( mi.formal_mm_obj_key > 0 AND ma.mm_obj_key = mi.formal_mm_obj_key ) \n"); //for Formal MM
            _sql.append("                                        ) \n");
            _sql.append("                                    AND ma.user_key = :userKey  \n");
            _sql.append("                                ) \n");
            _sql.append("                            ) \n");
            _sql.append("                        ) \n");
            _sql.append("                    ) \n");
        }
        // Unlike loadEventsByPeriod, this query does not sort by proj_obj_key, so all five paths
        // interleave by date and start time.
        _sql.append("        ORDER BY event_date, start_time ASC");
        // Only :userKey and :companyKey are bound. The super-user form still uses :userKey in the
        // first four paths, so the same value is needed either way.
        return getNamedParameterJdbcTemplate().query(_sql.toString(),
                (new MapSqlParameterSource("userKey", pUserKey)).addValue("companyKey", pCompanyKey),
                new EventRowMapper());
    }

    /**
     * Lists what a user may see within the day window, as a UNION of eight paths. They are:
     * project membership, ownership, proj_type 'P' projects, the user's own 'E' and 'I' events,
     * issue events under worksheet_app roots, issue events linked to meeting_instance_v2,
     * project-less meetings passing the classification rules, and holidays. Each path applies the
     * window to its own rows.
     */
    @Override
    public List<Event> loadEventsByPeriod(int pUserKey, int pCompanyKey, int pDay1, int pDay2) {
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
        _sql.append("    e.event_desc, \n");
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
        _sql.append("    e.event_alarm_to, \n");
        _sql.append("    e.event_alarm_email_list, \n");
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
        _sql.append("WHERE e.company_key = :companyKey \n");
        _sql.append("    AND pm.proj_obj_key = e.proj_obj_key \n");
        _sql.append("    AND (pm.user_key = :userKey \n");
        // Group membership here requires member_type 'G'. Org membership requires member_type 'O'
        // and a proj_member key equal to the user's org_obj_key in tm_user. A direct match on
        // pm.user_key applies whatever the member_type.
        _sql.append(
                "        OR (pm.user_key IN (SELECT group_key FROM group_member WHERE user_key = :userKey) AND pm.member_type = 'G') \n");
        // A proj_member row of type 'G' keyed -88888 or -99999 matches whichever user is asking. A
        // project carrying either entry exposes its window events to every caller of this method
        // in the company.
        _sql.append(
                "        OR (pm.user_key IN (-88888, -99999) AND pm.member_type = 'G') \n");
        // The subquery reads org_obj_key from the requesting user's own tm_user row, so a user
        // without that row never matches through this condition.
        _sql.append(
                "        OR (pm.user_key IN (SELECT org_obj_key FROM tm_user tu WHERE tu.user_key = :userKey) AND pm.member_type = 'O') \n");
        _sql.append("        ) \n");
        _sql.append("    AND p.proj_obj_key = e.proj_obj_key \n");
        _sql.append("    AND e.created_by = u.user_key \n");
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
        _sql.append("        e.event_desc, \n");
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
        _sql.append("        e.event_alarm_to, \n");
        _sql.append("        e.event_alarm_email_list, \n");
        _sql.append("        e.event_alarm_flag_app, \n");
        _sql.append("        e.event_alarm_when_app, \n");
        _sql.append("        e.event_alarm_to_app, \n");
        _sql.append("        e.push_notification_to_keys, \n");
        _sql.append("        e.push_notification_to_names, \n");
        _sql.append("        'N' \n");
        _sql.append("    FROM project p \n");
        _sql.append("    LEFT OUTER JOIN state_instance psi \n");
        _sql.append("        ON (psi.state_instance_key = p.state_instance_key) \n");
        _sql.append("        , tm_user u, event e \n");
        _sql.append("    WHERE e.company_key = :companyKey \n");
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
        _sql.append("        e.event_desc, \n");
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
        _sql.append("        e.event_alarm_to, \n");
        _sql.append("        e.event_alarm_email_list, \n");
        _sql.append("        e.event_alarm_flag_app, \n");
        _sql.append("        e.event_alarm_when_app, \n");
        _sql.append("        e.event_alarm_to_app, \n");
        _sql.append("        e.push_notification_to_keys, \n");
        _sql.append("        e.push_notification_to_names, \n");
        _sql.append("        'N' \n");
        _sql.append("    FROM project  p \n");
        _sql.append("    LEFT OUTER JOIN state_instance psi \n");
        _sql.append("        ON (psi.state_instance_key = p.state_instance_key) \n");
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
        _sql.append("        e.event_desc, \n");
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
        _sql.append("        e.event_alarm_to, \n");
        _sql.append("        e.event_alarm_email_list, \n");
        _sql.append("        e.event_alarm_flag_app, \n");
        _sql.append("        e.event_alarm_when_app, \n");
        _sql.append("        e.event_alarm_to_app, \n");
        _sql.append("        e.push_notification_to_keys, \n");
        _sql.append("        e.push_notification_to_names, \n");
        _sql.append("        'N' \n");
        _sql.append("    FROM tm_user  u, event  e \n");
        _sql.append("    WHERE e.company_key = :companyKey \n");
        _sql.append("        AND e.proj_obj_key = 0 \n");
        // Fourth path: the user's own project-less events of type 'E' or 'I'; loadEventsByUser
        // accepts only 'E'.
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
        _sql.append("        e.event_desc, \n");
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
        _sql.append("        e.event_alarm_to, \n");
        _sql.append("        e.event_alarm_email_list, \n");
        _sql.append("        e.event_alarm_flag_app, \n");
        _sql.append("        e.event_alarm_when_app, \n");
        _sql.append("        e.event_alarm_to_app, \n");
        _sql.append("        e.push_notification_to_keys, \n");
        _sql.append("        e.push_notification_to_names, \n");
        _sql.append("        'N' \n");
        // Fifth path: project-less 'I' events whose parent_obj_key is an issue. The issue's
        // root_obj_key must be a worksheet_app of the same company. The creator's name comes from
        // an inner join to tm_user.
        _sql.append("    FROM event e \n");
        _sql.append("    JOIN issue i ON i.issue_obj_key = e.parent_obj_key \n");
        _sql.append("    JOIN proj_member pm ON pm.proj_obj_key = i.root_obj_key \n");
        _sql.append("    JOIN tm_user u ON u.user_key = e.created_by \n");
        _sql.append("    WHERE e.company_key = :companyKey \n");
        _sql.append("        AND e.proj_obj_key = 0 \n");
        _sql.append("        AND e.event_type = 'I' \n");
        _sql.append("        AND i.company_key = :companyKey \n");
        // EXISTS tests the root without joining worksheet_app, so several worksheet_app rows
        // cannot multiply the output. Several matching proj_member rows can, but UNION collapses
        // the identical rows they produce.
        _sql.append("        AND EXISTS (SELECT 1 FROM worksheet_app wsa WHERE wsa.wsa_obj_key = i.root_obj_key AND wsa.company_key = :companyKey) \n");
        // The same four membership rules as the first path, applied to proj_member rows keyed by
        // the issue's root_obj_key instead of the event's project.
        _sql.append("        AND (pm.user_key = :userKey \n");
        _sql.append(
                "            OR (pm.user_key IN (SELECT group_key FROM group_member WHERE user_key = :userKey) AND pm.member_type = 'G') \n");
        _sql.append(
                "            OR (pm.user_key IN (-88888, -99999) AND pm.member_type = 'G') \n");
        _sql.append(
                "            OR (pm.user_key IN (SELECT org_obj_key FROM tm_user tu WHERE tu.user_key = :userKey) AND pm.member_type = 'O') \n");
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
        _sql.append("        e.event_desc, \n");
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
        _sql.append("        e.event_alarm_to, \n");
        _sql.append("        e.event_alarm_email_list, \n");
        _sql.append("        e.event_alarm_flag_app, \n");
        _sql.append("        e.event_alarm_when_app, \n");
        _sql.append("        e.event_alarm_to_app, \n");
        _sql.append("        e.push_notification_to_keys, \n");
        _sql.append("        e.push_notification_to_names, \n");
        _sql.append("        'N' \n");
        // Sixth path: project-less 'I' events whose issue carries a meeting_instance_key of a
        // meeting_instance_v2 in the company. The user qualifies as host, as recorder or as a
        // listed attendee. When is_public is 'Y', a user whose tm_user row has user_type other
        // than 3 also qualifies.
        _sql.append("    FROM event e \n");
        _sql.append("    JOIN issue i ON i.issue_obj_key = e.parent_obj_key \n");
        _sql.append("    JOIN meeting_instance_v2 mi2 ON mi2.meeting_instance_key = i.meeting_instance_key \n");
        _sql.append("    JOIN tm_user u ON u.user_key = e.created_by \n");
        _sql.append("    WHERE e.company_key = :companyKey \n");
        _sql.append("        AND e.proj_obj_key = 0 \n");
        _sql.append("        AND e.event_type = 'I' \n");
        _sql.append("        AND i.company_key = :companyKey \n");
        _sql.append("        AND mi2.company_key = :companyKey \n");
        _sql.append("        AND ( mi2.host_user_key = :userKey \n");
        _sql.append("            OR mi2.recorder_user_key = :userKey \n");
        _sql.append("            OR EXISTS (SELECT 1 FROM meeting_instance_attendee_v2 mia WHERE mia.meeting_instance_key = mi2.meeting_instance_key AND mia.attendee_user_key = :userKey) \n");
        _sql.append("            OR (mi2.is_public = 'Y' AND EXISTS (SELECT 1 FROM tm_user tu WHERE tu.user_key = :userKey AND tu.user_type != 3)) \n");
        _sql.append("            ) \n");
        _sql.append("        AND e.repeat_end_date >= :day1 \n");
        _sql.append("        AND e.event_date <= :day2 \n");
        _sql.append("UNION \n");
        // Seventh path: project-less events linked to a meeting_instance, using the same
        // classification and role rules as in loadEventsByUser. This branch has no tm_user join
        // and no event_type test, so user_id and user_name come back as ''. Any event type with a
        // meeting instance qualifies.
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
        _sql.append("        '',  \n");
        _sql.append("        '',  \n");
        _sql.append("        e.event_summary,  \n");
        _sql.append("        e.event_desc,  \n");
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
        _sql.append("        e.event_alarm_to,  \n");
        _sql.append("        e.event_alarm_email_list,  \n");
        _sql.append("        e.event_alarm_flag_app, \n");
        _sql.append("        e.event_alarm_when_app, \n");
        _sql.append("        e.event_alarm_to_app, \n");
        _sql.append("        e.push_notification_to_keys, \n");
        _sql.append("        e.push_notification_to_names, \n");
        _sql.append("        mi.is_cancelled_flag \n");
        _sql.append("    FROM event e \n");
        _sql.append("    JOIN meeting_instance mi ON e.event_obj_key = mi.event_obj_key \n");
        _sql.append("    JOIN meeting_classification mc ON mi.classification_key = mc.classification_key \n");
        _sql.append(
                "    LEFT JOIN meeting_minutes mm ON mi.formal_mm_obj_key = mm.mm_obj_key \n");
        _sql.append("    WHERE e.company_key = :companyKey and e.proj_obj_key = 0  \n");
        _sql.append("        AND e.repeat_end_date >= :day1  \n");
        _sql.append("        AND e.event_date <= :day2  \n");
        // Classification ids 0 and 1 pass for everyone. Id 2 needs one of the roles below, checked
        // as in loadEventsByUser. Any other id never passes.
        _sql.append("        AND ( mc.classification_id in (0,1)  \n");
        _sql.append("            OR (mc.classification_id = 2  \n");
        _sql.append("                AND (  \n");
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
        _sql.append("                            AND ( ma.meeting_instance_id = 0 \n");
        _sql.append("                                OR ( ma.meeting_instance_id = mi.meeting_instance_id AND ma.mm_obj_key=0)    \n");
        _sql.append("                                OR ( mi.formal_mm_obj_key > 0 AND ma.mm_obj_key = mi.formal_mm_obj_key ) \n"); // Formal MM
        _sql.append("                            ) \n");
        _sql.append("                            AND ma.user_key = :userKey  \n");
        _sql.append("                    ) \n");
        _sql.append("                ) \n");
        _sql.append("            ) \n");
        _sql.append("        ) \n");

        _sql.append("UNION \n");
        // Eighth path: holiday entries from tm_calendar within the window, reshaped as in
        // loadEventsByProject.
        _sql.append("    SELECT c.cal_obj_key, \n");
        _sql.append("        c.proj_obj_key, \n");
        _sql.append("        pp.proj_name,\n");
        _sql.append("        -1, \n");
        _sql.append("        '', \n");
        _sql.append("        '', \n");
        _sql.append("        0, \n");
        _sql.append("        null,\n");
        _sql.append("        null,\n");
        _sql.append("        c.created_by, \n");
        _sql.append("        u.user_id, \n");
        _sql.append("        u.user_name, \n");
        _sql.append("        'tm_holiday', \n");
        _sql.append("        c.cal_desc, \n");
        _sql.append("        'E', \n");
        _sql.append("        c.cal_date, \n");
        _sql.append("        0,\n");
        _sql.append("        0,\n");
        _sql.append("        c.repeat_type, \n");
        _sql.append("        c.repeat_gap, \n");
        _sql.append("        c.repeat_end_date, \n");
        _sql.append("        c.repeat_modifier, \n");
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
        _sql.append("    FROM tm_user u, tm_calendar c \n");
        // The outer join fills proj_name from the entry's project and leaves it null when no
        // project row has that key. Project holidays therefore show a name here, where
        // loadEventsByProject returns ''.
        _sql.append("    LEFT JOIN project pp ON c.proj_obj_key = pp.proj_obj_key \n");
        _sql.append("    WHERE c.company_key = :companyKey \n");
        _sql.append("        AND (c.proj_obj_key = 0 \n");
        // An entry qualifies if its key is 0 or if its project passes the subquery. The subquery
        // lists projects of type 'P', plus those where the user is a direct member, the owner, or
        // a member through a 'G' group or an 'O' org_obj_key entry. The subquery has no company
        // condition of its own, but the outer c.company_key test still applies.
        _sql.append("            OR c.proj_obj_key IN ( \n");
        _sql.append("               SELECT p.proj_obj_key \n");
        _sql.append("               FROM project p \n");
        _sql.append("               LEFT JOIN proj_member pm ON p.proj_obj_key = pm.proj_obj_key \n");
        // The LEFT JOIN keeps projects that have no proj_member rows, so an owned or type 'P'
        // project still qualifies without any members.
        _sql.append("               WHERE proj_type='P' \n");
        _sql.append("                   OR pm.user_key = :userKey \n");
        _sql.append("                   OR p.proj_owner_key = :userKey \n");
        _sql.append("                   OR (pm.member_type = 'G' AND pm.user_key IN (SELECT group_key FROM group_member WHERE user_key = :userKey)) \n");
        _sql.append("                   OR (pm.member_type = 'O' AND pm.user_key IN (SELECT org_obj_key FROM tm_user WHERE user_key = :userKey)) \n");
        _sql.append("            ) \n");
        _sql.append("        ) \n");
        _sql.append("        AND u.user_key = c.created_by \n");
        _sql.append("        AND c.cal_type='H' \n");
        // Holidays get the same overlap test as events, using cal_date as the start and
        // repeat_end_date as the end of the span.
        _sql.append("        AND c.repeat_end_date >= :day1 \n");
        _sql.append("        AND c.cal_date <= :day2 \n");
        // Sorting by proj_obj_key first keeps each project's rows together. All key-0 rows
        // (personal events, project-less meetings and company-wide holidays) come before any
        // positive project key. Each group is then ordered by date and start time.
        _sql.append("ORDER BY proj_obj_key, event_date, start_time ASC");
        // Every path uses :companyKey, :userKey and both window values, so all four must be bound
        // even though each path reads them differently.
        return getNamedParameterJdbcTemplate().query(_sql.toString(),
                (new MapSqlParameterSource("userKey", pUserKey)).addValue("companyKey", pCompanyKey)
                        .addValue("day1", pDay1).addValue("day2", pDay2),
                new EventRowMapper());
    }

    /**
     * Lists window events for a super user as a UNION of six paths. Compared with
     * loadEventsByPeriod, the membership, ownership, role and classification checks are gone. It
     * returns every project event, worksheet_app issue event, meeting_instance_v2 issue event and
     * meeting_instance event of the company in the window. pUserKey still limits the
     * personal-event path and feeds the holiday subquery.
     */
    @Override
    public List<Event> loadEventsBySuperUser(int pUserKey, int pCompanyKey, int pDay1, int pDay2) {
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
        _sql.append("    e.event_desc, \n");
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
        _sql.append("    e.event_alarm_to, \n");
        _sql.append("    e.event_alarm_email_list, \n");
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
        // First path: every event attached to an existing project in the company, with no
        // proj_member, owner or proj_type test.
        _sql.append("WHERE e.company_key = :companyKey \n");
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
        _sql.append("        e.event_desc, \n");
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
        _sql.append("        e.event_alarm_to, \n");
        _sql.append("        e.event_alarm_email_list, \n");
        _sql.append("        e.event_alarm_flag_app, \n");
        _sql.append("        e.event_alarm_when_app, \n");
        _sql.append("        e.event_alarm_to_app, \n");
        _sql.append("        e.push_notification_to_keys, \n");
        _sql.append("        e.push_notification_to_names, \n");
        _sql.append("        'N' \n");
        // Second path: this path lists only the super user's own project-less 'E' and 'I' events;
        // pUserKey is compared with created_by here.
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
        _sql.append("        e.event_desc, \n");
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
        _sql.append("        e.event_alarm_to, \n");
        _sql.append("        e.event_alarm_email_list, \n");
        _sql.append("        e.event_alarm_flag_app, \n");
        _sql.append("        e.event_alarm_when_app, \n");
        _sql.append("        e.event_alarm_to_app, \n");
        _sql.append("        e.push_notification_to_keys, \n");
        _sql.append("        e.push_notification_to_names, \n");
        _sql.append("        'N' \n");
        // Third path: project-less 'I' events whose issue's root is a worksheet_app of the
        // company, with no proj_member test.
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
        _sql.append("        e.event_desc, \n");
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
        _sql.append("        e.event_alarm_to, \n");
        _sql.append("        e.event_alarm_email_list, \n");
        _sql.append("        e.event_alarm_flag_app, \n");
        _sql.append("        e.event_alarm_when_app, \n");
        _sql.append("        e.event_alarm_to_app, \n");
        _sql.append("        e.push_notification_to_keys, \n");
        _sql.append("        e.push_notification_to_names, \n");
        _sql.append("        'N' \n");
        // Fourth path: project-less 'I' events linked to any meeting_instance_v2 of the company,
        // without the host, recorder, attendee or is_public tests. An event matching both issue
        // paths yields identical rows, which UNION merges into one.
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
        _sql.append("        e.event_desc,  \n");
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
        _sql.append("        e.event_alarm_to,  \n");
        _sql.append("        e.event_alarm_email_list,  \n");
        _sql.append("        e.event_alarm_flag_app, \n");
        _sql.append("        e.event_alarm_when_app, \n");
        _sql.append("        e.event_alarm_to_app, \n");
        _sql.append("        e.push_notification_to_keys, \n");
        _sql.append("        e.push_notification_to_names, \n");
        _sql.append("        mi.is_cancelled_flag \n");
        // Fifth path: every event with a meeting_instance in the window, in any project, with no
        // event_type or classification test. The joins to meeting_classification and
        // meeting_minutes add no condition of their own. The inner classification join still drops
        // instances whose classification_key has no row.
        _sql.append("    FROM event e \n");
        _sql.append("    JOIN meeting_instance mi ON e.event_obj_key = mi.event_obj_key \n");
        _sql.append("    JOIN meeting_classification mc ON mi.classification_key = mc.classification_key \n");
        _sql.append(
                "    LEFT JOIN meeting_minutes mm ON mi.formal_mm_obj_key = mm.mm_obj_key \n");
        _sql.append("    LEFT JOIN project p ON p.proj_obj_key = e.proj_obj_key \n");
        _sql.append("    LEFT JOIN state_instance psi ON (psi.state_instance_key = p.state_instance_key) \n");
        _sql.append("    JOIN tm_user u ON u.user_key = e.created_by \n");
        _sql.append("    WHERE   e.company_key = :companyKey \n");
        _sql.append("        AND e.repeat_end_date >= :day1  \n");
        _sql.append("        AND e.event_date <= :day2  \n");

        _sql.append("UNION \n");
        // Sixth path: the same holiday selection as loadEventsByPeriod, still limited by the super
        // user's project visibility through :userKey.
        _sql.append("    SELECT c.cal_obj_key, \n");
        _sql.append("        c.proj_obj_key, \n");
        _sql.append("        pp.proj_name,\n");
        _sql.append("        -1, \n");
        _sql.append("        '', \n");
        _sql.append("        '', \n");
        _sql.append("        0, \n");
        _sql.append("        null,\n");
        _sql.append("        null,\n");
        _sql.append("        c.created_by, \n");
        _sql.append("        u.user_id, \n");
        _sql.append("        u.user_name, \n");
        _sql.append("        'tm_holiday', \n");
        _sql.append("        c.cal_desc, \n");
        _sql.append("        'E', \n");
        _sql.append("        c.cal_date, \n");
        _sql.append("        0,\n");
        _sql.append("        0,\n");
        _sql.append("        c.repeat_type, \n");
        _sql.append("        c.repeat_gap, \n");
        _sql.append("        c.repeat_end_date, \n");
        _sql.append("        c.repeat_modifier, \n");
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
        _sql.append("            OR c.proj_obj_key IN ( \n");
        _sql.append("               SELECT p.proj_obj_key \n");
        _sql.append("               FROM project p \n");
        _sql.append("               LEFT JOIN proj_member pm ON p.proj_obj_key = pm.proj_obj_key  \n");
        _sql.append("               WHERE proj_type='P'  \n");
        _sql.append("                   OR pm.user_key = :userKey \n");
        _sql.append("                   OR p.proj_owner_key = :userKey \n");
        _sql.append("                   OR (pm.member_type = 'G' AND pm.user_key IN (SELECT group_key FROM group_member WHERE user_key = :userKey)) \n");
        _sql.append("                   OR (pm.member_type = 'O' AND pm.user_key IN (SELECT org_obj_key FROM tm_user WHERE user_key = :userKey)) \n");
        _sql.append("            ) \n");
        _sql.append("        ) \n");
        _sql.append("        AND u.user_key = c.created_by \n");
        _sql.append("        AND c.cal_type='H' \n");
        _sql.append("        AND c.repeat_end_date >= :day1 \n");
        _sql.append("        AND c.cal_date <= :day2 \n");


        // Sorted as in loadEventsByPeriod: project key first, then date and start time.
        _sql.append("ORDER BY proj_obj_key, event_date, start_time ASC");
        // Four values are bound by name. :userKey is read only by the personal path and the
        // holiday subquery.
        return getNamedParameterJdbcTemplate().query(_sql.toString(),
                (new MapSqlParameterSource("userKey", pUserKey)).addValue("companyKey", pCompanyKey)
                        .addValue("day1", pDay1).addValue("day2", pDay2),
                new EventRowMapper());
    }

    /**
     * Inserts one event row with a caller-chosen event_obj_key; nothing here generates a key, so
     * the caller must supply an unused one. Null strings are bound as SQL NULL. The parameter
     * order differs from updateEvent's: here createdBy comes before the summary, while there it
     * follows the description. Positional arguments must therefore be checked at each call site.
     */
    @Override
    public void createEvent(int pEventObjKey, int pCompanyKey, int pProjObjKey, int pParentObjKey, int pCreatedBy, String pEventSummary, String pEventDesc, String pEventType, int pEventDate, int pStartTime, int pDuration, int pRepeatType, int pRepeatGap, int pRepeatEndDate, String pRepeatModifier, String pEventAlarmFlag, String pEventAlarmWhen, String pEventAlarmTo, String pEventAlarmEmailList, String pEventAlarmFlagApp, String pEventAlarmWhenApp, String pEventAlarmToApp, String pPushNotificationToKeys, String pPushNotificationToNames) {
        StringBuilder _sql = new StringBuilder();
        // created_at and last_modified_at are not listed, so the insert leaves them to the table's
        // own definition. updateEvent is what sets last_modified_at.
        _sql.append("INSERT INTO Event( \n");
        _sql.append("    event_obj_key, \n");
        _sql.append("    company_key, \n");
        _sql.append("    proj_obj_key, \n");
        _sql.append("    parent_obj_key, \n");
        _sql.append("    created_by, \n");
        _sql.append("    event_summary, \n");
        _sql.append("    event_desc, \n");
        _sql.append("    event_type, \n");
        _sql.append("    event_date, \n");
        _sql.append("    start_time, \n");
        _sql.append("    duration, \n");
        _sql.append("    repeat_type, \n");
        _sql.append("    repeat_gap, \n");
        _sql.append("    repeat_end_date, \n");
        _sql.append("    repeat_modifier, \n");
        _sql.append("    event_alarm_flag, \n");
        _sql.append("    event_alarm_when, \n");
        _sql.append("    event_alarm_to, \n");
        _sql.append("    event_alarm_email_list, \n");
        _sql.append("    event_alarm_flag_app, \n");
        _sql.append("    event_alarm_when_app, \n");
        _sql.append("    event_alarm_to_app, \n");
        _sql.append("    push_notification_to_keys, \n");
        _sql.append("    push_notification_to_names \n");
        _sql.append("    ) \n");
        _sql.append("    VALUES(\n");
        _sql.append("        :eventObjKey, \n");
        _sql.append("        :companyKey, \n");
        _sql.append("        :projObjKey, \n");
        _sql.append("        :parentObjKey, \n");
        _sql.append("        :createdBy, \n");
        _sql.append("        :eventSummary, \n");
        _sql.append("        :eventDesc, \n");
        _sql.append("        :eventType, \n");
        _sql.append("        :eventDate, \n");
        _sql.append("        :startTime, \n");
        _sql.append("        :duration, \n");
        _sql.append("        :repeatType, \n");
        _sql.append("        :repeatGap, \n");
        _sql.append("        :repeatEndDate, \n");
        _sql.append("        :repeatModifier, \n");
        _sql.append("        :eventAlarmFlag, \n");
        _sql.append("        :eventAlarmWhen, \n");
        _sql.append("        :eventAlarmTo, \n");
        _sql.append("        :eventAlarmEmailList, \n");
        _sql.append("        :eventAlarmFlagApp, \n");
        _sql.append("        :eventAlarmWhenApp, \n");
        _sql.append("        :eventAlarmToApp, \n");
        _sql.append("        :pushNotificationToKeys, \n");
        _sql.append("        :pushNotificationToNames \n");
        _sql.append("        )");
        // Each addValue name must match a placeholder above. A misspelt name leaves its
        // placeholder without a value, and the template rejects the statement before it runs.
        SqlParameterSource params = (new MapSqlParameterSource("eventObjKey", pEventObjKey))
                .addValue("companyKey", pCompanyKey).addValue("projObjKey", pProjObjKey)
                .addValue("parentObjKey", pParentObjKey).addValue("createdBy", pCreatedBy)
                .addValue("eventSummary", pEventSummary).addValue("eventDesc", pEventDesc)
                .addValue("eventType", pEventType).addValue("eventDate", pEventDate).addValue("startTime", pStartTime)
                .addValue("duration", pDuration).addValue("repeatType", pRepeatType).addValue("repeatGap", pRepeatGap)
                .addValue("repeatEndDate", pRepeatEndDate).addValue("repeatModifier", pRepeatModifier)
                .addValue("eventAlarmFlag", pEventAlarmFlag).addValue("eventAlarmWhen", pEventAlarmWhen)
                .addValue("eventAlarmTo", pEventAlarmTo).addValue("eventAlarmEmailList", pEventAlarmEmailList)
                .addValue("eventAlarmFlagApp", pEventAlarmFlagApp).addValue("eventAlarmWhenApp", pEventAlarmWhenApp)
                .addValue("eventAlarmToApp", pEventAlarmToApp)
                .addValue("pushNotificationToKeys", pPushNotificationToKeys)
                .addValue("pushNotificationToNames", pPushNotificationToNames);
        // The affected-row count is discarded. A failing insert surfaces only as the
        // DataAccessException thrown by the template.
        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Overwrites the editable columns of one event identified by key and company. event_type,
     * company_key and created_at are not in the SET list, so this method cannot change an event's
     * type, company or creation time.
     */
    @Override
    public void updateEvent(int pEventObjKey, int pCompanyKey, int pProjObjKey, int pParentObjKey, String pEventSummary, String pEventDesc, int pCreatedBy, int pEventDate, int pStartTime, int pDuration, int pRepeatType, int pRepeatGap, int pRepeatEndDate, String pRepeatModifier, String pEventAlarmFlag, String pEventAlarmWhen, String pEventAlarmTo, String pEventAlarmEmailList, String pEventAlarmFlagApp, String pEventAlarmWhenApp, String pEventAlarmToApp, String pPushNotificationToKeys, String pPushNotificationToNames) {
        StringBuilder _sql = new StringBuilder();
        _sql.append("UPDATE event SET \n");
        _sql.append("    proj_obj_key = :projObjKey, \n");
        _sql.append("    parent_obj_key = :parentObjKey, \n");
        _sql.append("    event_summary = :eventSummary, \n");
        _sql.append("    event_desc = :eventDesc, \n");
        // created_by is rewritten from the argument, so callers must pass the existing creator
        // unless they mean to reassign it. The list queries join tm_user on this column and drop
        // rows whose creator has no user row.
        _sql.append("    created_by = :createdBy, \n");
        // now() is evaluated by the database, so the stored time follows the database clock rather
        // than the application's.
        _sql.append("    last_modified_at = now(), \n");
        _sql.append("    event_date = :eventDate, \n");
        _sql.append("    start_time = :startTime, \n");
        _sql.append("    duration = :duration, \n");
        _sql.append("    repeat_type = :repeatType, \n");
        _sql.append("    repeat_gap = :repeatGap, \n");
        _sql.append("    repeat_end_date = :repeatEndDate, \n");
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
        // Matching on company_key as well means a key from another company updates nothing. The
        // returned count is dropped, so such a call returns without any signal.
        _sql.append("WHERE event_obj_key = :eventObjKey AND company_key = :companyKey");
        SqlParameterSource params = (new MapSqlParameterSource("eventObjKey", pEventObjKey))
                .addValue("companyKey", pCompanyKey).addValue("projObjKey", pProjObjKey)
                .addValue("parentObjKey", pParentObjKey).addValue("eventSummary", pEventSummary)
                .addValue("eventDesc", pEventDesc).addValue("createdBy", pCreatedBy).addValue("eventDate", pEventDate)
                .addValue("startTime", pStartTime).addValue("duration", pDuration).addValue("repeatType", pRepeatType)
                .addValue("repeatGap", pRepeatGap).addValue("repeatEndDate", pRepeatEndDate)
                .addValue("repeatModifier", pRepeatModifier).addValue("eventAlarmFlag", pEventAlarmFlag)
                .addValue("eventAlarmWhen", pEventAlarmWhen).addValue("eventAlarmTo", pEventAlarmTo)
                .addValue("eventAlarmEmailList", pEventAlarmEmailList).addValue("eventAlarmFlagApp", pEventAlarmFlagApp)
                .addValue("eventAlarmWhenApp", pEventAlarmWhenApp).addValue("eventAlarmToApp", pEventAlarmToApp)
                .addValue("pushNotificationToKeys", pPushNotificationToKeys)
                .addValue("pushNotificationToNames", pPushNotificationToNames);
        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Deletes one event scoped by key and company. An unknown key, or one from another company,
     * deletes nothing and raises no error, because the count returned by update is ignored.
     */
    @Override
    public void deleteEvent(int pEventObjKey, int pCompanyKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append("DELETE FROM event \n");
        _sql.append("    WHERE event_obj_key = :eventObjKey AND company_key = :companyKey");
        SqlParameterSource params = (new MapSqlParameterSource("eventObjKey", pEventObjKey))
                .addValue("companyKey", pCompanyKey);
        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Finds the single 'I' event whose parent_obj_key is the given issue key. Project and state
     * are outer-joined, and the creator is joined through tm_user.
     */
    @Override
    public Event loadEventForIssue(int pIssueObjKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append("SELECT e.event_obj_key,  \n");
        _sql.append("    e.proj_obj_key,  \n");
        _sql.append("    p.proj_name,  \n");
        _sql.append("    p.status,  \n");
        _sql.append("    psi.is_finished_state_flag, \n");
        _sql.append("    psi.is_rejected_state_flag, \n");
        _sql.append("    e.parent_obj_key,  \n");
        _sql.append("    e.created_at,  \n");
        _sql.append("    e.last_modified_at,  \n");
        _sql.append("    e.created_by,  \n");
        _sql.append("    u.user_id,  \n");
        _sql.append("    u.user_name,  \n");
        _sql.append("    e.event_summary,  \n");
        _sql.append("    e.event_desc,  \n");
        _sql.append("    e.event_type,  \n");
        _sql.append("    e.event_date,  \n");
        _sql.append("    e.start_time,  \n");
        _sql.append("    e.duration,  \n");
        _sql.append("    e.repeat_type, \n");
        _sql.append("    e.repeat_gap,  \n");
        _sql.append("    e.repeat_end_date, \n");
        _sql.append("    e.repeat_modifier,  \n");
        _sql.append("    e.event_alarm_flag,  \n");
        _sql.append("    e.event_alarm_when,  \n");
        _sql.append("    e.event_alarm_to,  \n");
        _sql.append("    e.event_alarm_email_list,  \n");
        _sql.append("    e.event_alarm_flag_app, \n");
        _sql.append("    e.event_alarm_when_app, \n");
        _sql.append("    e.event_alarm_to_app, \n");
        _sql.append("    e.push_notification_to_keys, \n");
        _sql.append("    e.push_notification_to_names, \n");
        _sql.append("    'N' \n");
        _sql.append(" FROM event e \n");
        _sql.append(" LEFT JOIN project p ON p.proj_obj_key = e.proj_obj_key \n");
        _sql.append(" LEFT JOIN state_instance psi ON (psi.state_instance_key = p.state_instance_key) \n");
        // An inner join: an event whose creator has no tm_user row is not found, and
        // queryForObject then reports an empty result.
        _sql.append(" JOIN tm_user u ON u.user_key = e.created_by \n");
        // No company condition appears, so the issue key alone must identify the event. Two 'I'
        // events under one issue would make queryForObject throw
        // IncorrectResultSizeDataAccessException.
        _sql.append("WHERE e.parent_obj_key = :issueObjKey \n");
        _sql.append("  AND e.event_type = :eventType \n");
        // The event type is bound as a parameter with the fixed value "I" rather than written into
        // the SQL. The source starts empty, and both values are added by name.
        SqlParameterSource params = (new MapSqlParameterSource())
                .addValue("issueObjKey", pIssueObjKey).addValue("eventType", "I");
        // Objects.requireNonNull throws NullPointerException if the inherited template is null.
        // queryForObject then requires exactly one row, throwing EmptyResultDataAccessException
        // when the issue has no event of type 'I'.
        return (Event) Objects.requireNonNull(getNamedParameterJdbcTemplate()).queryForObject(_sql.toString(), params, new EventRowMapper());
    }

}
