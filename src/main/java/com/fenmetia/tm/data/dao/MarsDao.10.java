package com.fenmetia.tm.data.dao;

import com.fenmetia.framework.common.DaoBase;
import com.fenmetia.tm.data.MeetingDiscussion;
import com.fenmetia.tm.data.dao.mapper.MeetingDiscussionRowMapper;
import java.util.List;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.stereotype.Repository;

/**
 * Read-only queries that load meeting discussions with their issue, project, user, state and
 * priority details. Every load method selects the same twenty-nine columns in the same order and
 * maps rows with MeetingDiscussionRowMapper. A change to one select list must therefore be
 * repeated in all of them, and in both halves of each UNION.
 */
@Repository
public class MarsDao extends DaoBase implements MarsDaoIF {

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
}
