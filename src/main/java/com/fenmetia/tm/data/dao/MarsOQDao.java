/*
 * Reads and writes issue, meeting-attendant and meeting-discussion rows through the inherited
 * named-parameter JDBC template. Each method builds its statement as text in a StringBuilder and
 * binds keys as named parameters. Issue reads share one wide select list, and meeting reads share
 * one list per row mapper. UNION reads stitch meeting-level rows (instance ID 0, minutes key 0) to
 * instance- or minutes-level rows, so both halves must keep their columns in the same order. Write
 * methods insert or update single rows using IDs the caller supplies. The last few methods return
 * date-range WHERE fragments, built with TO_TIMESTAMP, that callers append to their own SQL.
 */
package com.fenmetia.tm.data.dao;

import com.fenmetia.framework.common.Literal;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.IssueQueryV2;
import com.fenmetia.tm.data.MeetingAttendant;
import com.fenmetia.tm.data.MeetingDiscussion;
import com.fenmetia.tm.data.dao.mapper.IssueRowMapper;
import com.fenmetia.tm.data.dao.mapper.MeetingAttendantRowMapper;
import com.fenmetia.tm.data.dao.mapper.MeetingDiscussionRowMapper;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.SingleColumnRowMapper;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.stereotype.Repository;

/**
 * Spring repository bean that builds on MarsDao. From it come the named-parameter template, the
 * _cat logger, dbUtil, the UDAs_SQL fragment and the two SQL generators (generateIssueSQL,
 * generateWorkSheetIssueQueryStringV2) that the query methods here call.
 */
@Repository
public class MarsOQDao extends MarsDao {
    /**
     * Sets the database type once, at construction, so the value is already in place before Spring
     * hands the bean to any caller; 2 is passed to the inherited setter as it stands.
     */
    public MarsOQDao() {
        setDbType(2);
    }

    /**
     * Returns the issues of one company, optionally narrowed by a caller filter and by a
     * last-modified lower bound, in a single query. A latest of "-1" means no time bound. Any
     * other value is converted by dbUtil.generateStartDate and spliced into the SQL as text, so
     * the converted value must already be a valid SQL expression. Only companyKey is bound as a
     * parameter; both filters travel as text. An empty match gives an empty list.
     */
    @Override
    public List<Issue> findIssuesByCompany(int companyKey, Literal extraWhere, String latest) {
        StringBuilder _sql = new StringBuilder();
        // Stays empty when latest is "-1", so appending it at the end of the query then adds
        // nothing.
        String latestSQL = "";
        if (!"-1".equals(latest)) {
            // The parameter is overwritten with the converted value; the caller's original string
            // is not used after this line.
            latest = this.dbUtil.generateStartDate(latest);
            // Leading and trailing spaces let this fragment be concatenated straight after any
            // other condition without running tokens together.
            latestSQL = " AND isu.last_modified_at >= " + latest + " ";
        }

        _sql.append(" SELECT DISTINCT \n");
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
        // Inserts the inherited UDA column fragment between knowledge_type and description. The
        // line before ends with a comma, so a non-empty fragment must end with its own comma for
        // the select list to stay valid.
        _sql.append(this.UDAs_SQL);
        _sql.append("     isu.description, \n");
        _sql.append("     isu.solution, \n");
        _sql.append("     isu.memo, \n");
        _sql.append("     rp.taskflow_enabled_flag, \n");
        _sql.append("     pou.org_obj_key,  \n");
        _sql.append("     rp.is_archived_flag, \n");
        _sql.append("     isu.is_archived_flag, \n");
        // Correlated count of attachment rows whose parent is this issue and whose parent_type is
        // 10. count(*) gives 0 rather than null for an issue with no attachments.
        _sql.append("     (SELECT count(*) FROM attachment a1 WHERE isu.issue_obj_key = a1.parent_obj_key AND a1.parent_type = 10) AS attachment_number, \n");
        _sql.append("     isu.last_modified_at, \n");
        _sql.append("     isu.originator_key, \n");
        _sql.append("     isu.originator_type, \n");
        _sql.append("     it.show_attachment_flag, \n");
        // COALESCE maps both a missing process instance (the LEFT JOIN found no row) and a null
        // flag to 'N', so the mapper always receives a value here.
        _sql.append("     COALESCE(pi.is_applied_signature_flag, 'N') AS is_applied_signature_flag, \n");
        _sql.append("     isu.error_code, \n");
        _sql.append("     isu.error_message, \n");
        _sql.append("     mi.meeting_instance_key, \n");
        _sql.append("     mi.summary, \n");
        _sql.append("     mi.start_date, \n");
        _sql.append("     mi.start_time, \n");
        _sql.append("     it.show_signature_record_flag \n");
        // The FROM issue alias isu is what every join, condition and caller filter in this method
        // refers to, so extraWhere must use isu for issue columns.
        _sql.append(" FROM issue isu \n");
        // The company, creator (cu) and issue_type joins are inner joins and drop any issue
        // lacking one of those rows; every other lookup is a LEFT JOIN and yields nulls instead.
        _sql.append(" JOIN company c ON c.company_key = isu.company_key \n");
        // Action rows are joined only to reach their owners through aou and aouorg; none of their
        // columns are selected, so this join only adds rows that DISTINCT then folds.
        _sql.append(" LEFT JOIN action a ON a.issue_obj_key = isu.issue_obj_key \n");
        _sql.append(" LEFT JOIN tm_user ou ON (ou.user_key = isu.owner) \n");
        _sql.append(" LEFT JOIN tm_user mu ON (mu.user_key = isu.manager) \n");
        _sql.append(" LEFT JOIN tm_user aou ON (aou.user_key = a.owner) \n");
        _sql.append(" LEFT JOIN organization ouorg ON (ouorg.company_key = isu.company_key AND \n");
        _sql.append("     ouorg.org_obj_key = ou.org_obj_key AND ouorg.type = ou.org_type \n");
        _sql.append("     ) \n");
        _sql.append(" LEFT JOIN organization muorg ON (muorg.company_key = isu.company_key AND \n");
        _sql.append("     muorg.org_obj_key = mu.org_obj_key AND muorg.type = mu.org_type \n");
        _sql.append("     ) \n");
        _sql.append(" LEFT JOIN organization aouorg ON (aouorg.company_key = isu.company_key AND \n");
        _sql.append("     aouorg.org_obj_key = aou.org_obj_key AND aouorg.type = aou.org_type \n");
        _sql.append("     ) \n");
        _sql.append(" JOIN tm_user cu ON (cu.user_key = isu.created_by) \n");
        _sql.append(" JOIN issue_type it ON (it.issue_type_key = isu.issue_type) \n");
        // State definitions are matched per company, so the same state_key can mean different
        // states in different companies.
        _sql.append(" LEFT JOIN issue_state_def isd ON (isd.company_key = isu.company_key AND isd.state_key = isu.issue_state_key) \n");
        // Matching on both the issue and its current process_instance_key skips to-do rows left
        // from earlier process instances of the same issue.
        _sql.append(" LEFT JOIN to_do td ON (td.obj_key = isu.issue_obj_key AND td.process_instance_key = isu.process_instance_key) \n");
        _sql.append(" LEFT JOIN todo_owner tow ON (tow.company_key = isu.company_key AND tow.obj_type = 10 AND tow.obj_key = isu.issue_obj_key) \n");
        _sql.append(" LEFT JOIN process pro ON (pro.company_key = isu.company_key AND pro.process_key = isu.process_key) \n");
        _sql.append(" LEFT JOIN process_instance pi ON (pi.company_key = isu.company_key AND pi.process_instance_key = isu.process_instance_key) \n");
        _sql.append(" LEFT JOIN state_instance s ON (s.state_instance_key = isu.workflow_state_instance_key) \n");
        _sql.append(" LEFT JOIN issue_priority ip ON (ip.company_key = isu.company_key AND ip.priority_key = isu.priority) \n");
        _sql.append(" LEFT JOIN project rp ON rp.proj_obj_key = isu.root_obj_key \n");
        _sql.append(" LEFT JOIN tm_user pou ON pou.user_key = rp.proj_owner_key \n");
        _sql.append(" LEFT JOIN topic t ON t.topic_obj_key = isu.parent_obj_key \n");
        // Task, topic and obj_ref are all matched on parent_obj_key, so a parent key present in
        // more than one of them fills several owner columns at once.
        _sql.append(" LEFT JOIN (select task_owner_key, task_obj_key from task) k on (k.task_obj_key = isu.parent_obj_key) \n");
        _sql.append(" LEFT JOIN (select obj_type, obj_key from obj_ref) o on (o.obj_key = isu.parent_obj_key) \n");
        // Issues without a meeting instance keep their row, with the mi columns null.
        _sql.append(" LEFT JOIN meeting_instance_v2 mi ON mi.meeting_instance_key = isu.meeting_instance_key \n");
        // companyKey is the only bound parameter; extraWhere and latestSQL are plain text joined
        // on after this condition.
        _sql.append(" WHERE isu.company_key = :companyKey \n");
        // The Literal is appended through its string form right after the company condition, so it
        // must begin with AND or OR.
        if (extraWhere != null) {
            _sql.append(" ").append(extraWhere);
        }
        // Unlike in findIssuesByUser, the last-modified bound is added here whether or not
        // extraWhere was given.
        _sql.append(latestSQL).append(" ");

        SqlParameterSource params = (new MapSqlParameterSource()).addValue("companyKey", companyKey);
        // Each row becomes an Issue through IssueRowMapper; no rows yields an empty list, not
        // null.
        List<Issue> issues = this.getNamedParameterJdbcTemplate().query(_sql.toString(), params, new IssueRowMapper());
        // Logs the number of mapped rows before returning them.
        this._cat.info("findIssuesByCompany query {} issues", issues.size());
        return issues;
    }

    /**
     * Collects the issues one user may see by running four queries with the same parameters and
     * merging them by issue key. The first takes top-level public issues (root_obj_key 0,
     * visibility 'P') when the user's org_type is 0. The second takes issues in projects that are
     * of type 'P', owned by the user, or that the user belongs to directly, through a group or
     * through an org. The third takes issues the user owns, manages or owns an action on. The
     * fourth takes issues under worksheet apps flagged mars_enabled_flag 'Y'.
     */
    @Override
    public List<Issue> findIssuesByUser(int companyKey, int userKey, Literal extraWhere, Literal workSheetExtraWhere, String latest) {
        StringBuilder _sql = new StringBuilder();
        // One parameter source serves all four queries; a query that never names :userKey simply
        // leaves that value unused.
        SqlParameterSource params = (new MapSqlParameterSource()).addValue("companyKey", companyKey).addValue("userKey", userKey);
        String latestSQL = "";
        // Same "-1" rule as findIssuesByCompany, but the resulting fragment is only appended
        // inside the extraWhere branches of the first three queries.
        if (!"-1".equals(latest)) {
            latest = this.dbUtil.generateStartDate(latest);
            latestSQL = " AND isu.last_modified_at >= " + latest + " ";
        }

        // No DISTINCT in these queries; duplicate rows for one issue are folded later by the
        // key-based merge.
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
        _sql.append(this.UDAs_SQL);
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
        _sql.append(" LEFT JOIN tm_user pou ON pou.user_key=rp.proj_owner_key \n");
        _sql.append(" LEFT JOIN topic t ON t.topic_obj_key = isu.parent_obj_key \n");
        _sql.append(" LEFT JOIN (select task_owner_key, task_obj_key from task) k on (k.task_obj_key = isu.parent_obj_key) \n");
        _sql.append(" LEFT JOIN (select obj_type, obj_key from obj_ref) o on (o.obj_key = isu.parent_obj_key) \n");
        _sql.append(" LEFT JOIN meeting_instance_v2 mi ON mi.meeting_instance_key = isu.meeting_instance_key \n");
        _sql.append(" WHERE isu.company_key = :companyKey \n");
        // root_obj_key 0 restricts this first query to issues not under any project.
        _sql.append("     AND isu.root_obj_key = 0 \n");
        // Scalar subquery reads the user's org_type. If no such user row exists it yields null,
        // the comparison is not true, and this query returns nothing.
        _sql.append("     AND ((SELECT org_type FROM tm_user WHERE company_key = :companyKey AND user_key = :userKey) = 0) \n");
        // Only issues with visibility 'P' pass this first query; other top-level issues can still
        // arrive through the ownership query.
        _sql.append("     AND isu.visibility = 'P' \n");
        // latestSQL is chained onto extraWhere, so when extraWhere is null no last-modified bound
        // applies to this query; the same holds for the next two queries.
        if (extraWhere != null) {
            _sql.append(" ").append(extraWhere).append(latestSQL).append(" ");
        }

        // First list: top-level public issues.
        List<Issue> list1 = this.getNamedParameterJdbcTemplate().query(_sql.toString(), params, new IssueRowMapper());
        // A fresh builder for the second query; the parameter source from above is reused.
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
        _sql.append(this.UDAs_SQL);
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
        _sql.append(" LEFT JOIN (select task_owner_key, task_obj_key from task) k on (k.task_obj_key = isu.parent_obj_key) \n");
        _sql.append(" LEFT JOIN (select obj_type, obj_key from obj_ref) o on (o.obj_key = isu.parent_obj_key) \n");
        _sql.append(" LEFT JOIN meeting_instance_v2 mi ON mi.meeting_instance_key = isu.meeting_instance_key \n");
        _sql.append(" WHERE isu.company_key = :companyKey \n");
        // Project membership check: the subquery yields the set of project keys the user may see,
        // and UNION removes repeated keys before the IN test.
        _sql.append("     AND isu.root_obj_key IN ( \n");
        // The OR spans the whole condition, so every project with proj_type 'P' qualifies no
        // matter who owns it, along with every project the user owns.
        _sql.append(" SELECT proj_obj_key FROM project WHERE proj_type = 'P' OR proj_owner_key = :userKey \n");
        _sql.append(" UNION \n");
        // member_type 'U' rows hold a user key directly in user_key.
        _sql.append(" SELECT proj_obj_key FROM proj_member WHERE (user_key = :userKey and member_type = 'U') \n");
        _sql.append("     OR \n");
        // member_type 'G' rows hold a group key in user_key, matched against the groups the user
        // belongs to in group_member.
        _sql.append("         (member_type = 'G' AND user_key IN (SELECT group_key FROM group_member WHERE user_key = :userKey)) \n");
        _sql.append("     OR \n");
        // member_type 'O' rows hold an org key in user_key, matched against the user's own
        // org_obj_key.
        _sql.append("          (member_type = 'O' AND user_key IN (SELECT org_obj_key FROM tm_user WHERE user_key = :userKey)) \n");
        _sql.append("     ) \n");
        // Filter and time bound are appended before the worksheet exclusion below; both need
        // leading AND or OR.
        if (extraWhere != null) {
            _sql.append(" ").append(extraWhere).append(latestSQL).append(" ");
        }

        // Appended whether or not a filter was given. The leading AND is valid because the WHERE
        // clause already has conditions. It keeps worksheet-app issues out of this list, since the
        // fourth query handles those.
        _sql.append("AND( \n");
        _sql.append("    isu.root_obj_key not in( \n");
        _sql.append("        SELECT wsa_obj_key FROM worksheet_app \n");
        _sql.append("    )\n");
        _sql.append(")\n");
        // Second list: issues in projects visible to the user.
        List<Issue> list2 = this.getNamedParameterJdbcTemplate().query(_sql.toString(), params, new IssueRowMapper());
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
        _sql.append(this.UDAs_SQL);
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
        // A lone space; it changes nothing in the statement.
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
        _sql.append(" LEFT JOIN (select task_owner_key, task_obj_key from task) k on (k.task_obj_key = isu.parent_obj_key) \n");
        _sql.append(" LEFT JOIN (select obj_type, obj_key from obj_ref) o on (o.obj_key = isu.parent_obj_key) \n");
        // The action join sits after the other joins because its owner column is tested in the
        // WHERE clause. An issue with several actions yields one row per action, and these rows
        // are folded by the later merge.
        _sql.append(" LEFT JOIN action a ON a.issue_obj_key = isu.issue_obj_key \n");
        _sql.append(" LEFT JOIN meeting_instance_v2 mi ON mi.meeting_instance_key = isu.meeting_instance_key \n");
        _sql.append(" WHERE isu.company_key = :companyKey \n");
        // Matches the user as issue owner, as issue manager, or as owner of any action on the
        // issue; issues with no actions can still match on owner or manager because the action
        // join is a LEFT JOIN.
        _sql.append("     AND (isu.owner = :userKey OR isu.manager = :userKey OR a.owner = :userKey) \n");
        if (extraWhere != null) {
            _sql.append(" ").append(extraWhere).append(latestSQL).append(" ");
        }

        // Same worksheet-app exclusion as the second query, for the same reason.
        _sql.append("AND( \n");
        _sql.append("    isu.root_obj_key not in( \n");
        _sql.append("        SELECT wsa_obj_key FROM worksheet_app \n");
        _sql.append("    )\n");
        _sql.append(")\n");
        // Third list: issues the user owns, manages or acts on.
        List<Issue> list3 = this.getNamedParameterJdbcTemplate().query(_sql.toString(), params, new IssueRowMapper());
        _sql = new StringBuilder();
        // The fourth query starts from the inherited select-and-join text, which must end where a
        // WHERE clause can follow and must use the alias isu.
        _sql.append(this.generateWorkSheetIssueQueryStringV2());
        // The outer parentheses group the company and worksheet conditions, so a
        // workSheetExtraWhere starting with OR widens the result only alongside both.
        _sql.append("  WHERE (isu.company_key = :companyKey \n");
        _sql.append("    AND isu.root_obj_key IN (SELECT wsa_obj_key \n");
        _sql.append("      FROM worksheet_app\n");
        // Only worksheet apps with mars_enabled_flag 'Y' contribute issues; others are excluded
        // here and by the NOT IN tests of the second and third queries.
        _sql.append("      WHERE mars_enabled_flag = 'Y') \n");
        _sql.append("        ) \n");
        // This query takes its own filter, workSheetExtraWhere, and never receives latestSQL, so
        // the last-modified bound does not narrow worksheet issues.
        if (workSheetExtraWhere != null) {
            _sql.append(" ").append(workSheetExtraWhere).append(" \n");
        }

        // Fourth list: issues of enabled worksheet apps.
        List<Issue> list4 = this.getNamedParameterJdbcTemplate().query(_sql.toString(), params, new IssueRowMapper());
        // Lists are added in query order, and that order decides which copy survives the merge
        // below.
        List<Issue> allIssues = new ArrayList();
        allIssues.addAll(list1);
        allIssues.addAll(list2);
        allIssues.addAll(list3);
        allIssues.addAll(list4);
        // toMap keys each issue by its object key, and the merge function keeps the later copy, so
        // the copy from the highest-numbered list wins. For example, an issue found by both the
        // project query and the ownership query is kept as the ownership query's row. Repeated
        // rows within a single list collapse the same way.
        Map<Integer, Issue> issues = (Map) allIssues.stream().collect(Collectors.toMap(Issue::getIssueObjKey, (i) -> {
            return i;
        }, (i1, i2) -> {
            return i2;
        }));
        // The logged count is the number of distinct issue keys after merging, not the total
        // number of rows fetched.
        this._cat.info("findIssuesByUser query {} issues", issues.size());
        // Values come out in HashMap iteration order, not in query or key order, so callers that
        // need an order must sort.
        return new ArrayList(issues.values());
    }

    /**
     * Tells whether an issue has at least one non-archived link in related_issues_of_issue. With
     * isReverse false, it looks at rows where the issue is the source and checks the target's
     * archive flag. With isReverse true, it looks at rows where the issue is the target and checks
     * the source's flag. For example, a row (5, 9) makes the call with 5 and false return true
     * when issue 9 has is_archived_flag 'N'. It makes the call with 9 and true return true when
     * issue 5 has that flag.
     */
    @Override
    public boolean hasRelatedIssues(int issueObjKey, boolean isReverse) {
        StringBuilder _sql = new StringBuilder();
        // SELECT 1 FROM dual WHERE EXISTS returns at most one row, so the database can stop at the
        // first matching link instead of counting them.
        _sql.append("SELECT 1 FROM dual WHERE EXISTS( \n");
        _sql.append(" SELECT 1 FROM related_issues_of_issue rioi \n");
        // This join and the filter two lines down are switched by the same flag and must stay
        // paired; swapping only one would test the wrong issue's archive flag.
        _sql.append(isReverse ? " JOIN issue isu ON isu.issue_obj_key = rioi.issue_obj_key \n" : " JOIN issue isu ON isu.issue_obj_key = rioi.related_issue_obj_key \n");
        _sql.append(" WHERE isu.is_archived_flag = 'N' \n");
        _sql.append(isReverse ? " AND rioi.related_issue_obj_key = :issueObjKey \n" : " AND rioi.issue_obj_key = :issueObjKey \n");
        _sql.append(" )");
        SqlParameterSource params = (new MapSqlParameterSource()).addValue("issueObjKey", issueObjKey);
        // Only the presence of a row matters; the selected value itself is never read.
        List<Integer> results = this.getNamedParameterJdbcTemplate().query(_sql.toString(), params, new SingleColumnRowMapper());
        // Zero rows, or a null list, both mean no live related issue.
        return results != null && results.size() > 0;
    }

    /**
     * Lists the attendants set at the meeting level (instance ID 0, minutes key 0), combining
     * registered users with external attendants. Both halves of the UNION produce 25 columns in
     * the same order, so MeetingAttendantRowMapper sees one row shape. External rows fill
     * user-only columns with constants and carry 'Y' in the flag column where user rows carry 'N'.
     */
    @Override
    public List<MeetingAttendant> loadMeetingAttendantsByMeeting(int meetingObjKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT ma.meeting_obj_key, \n");
        _sql.append("     ma.meeting_instance_id, \n");
        _sql.append("     ma.mm_obj_key, \n");
        _sql.append("     ma.meeting_attendant_id, \n");
        // meeting_attendant_id is selected twice so that the fifth column lines up with
        // identified_id in the external half; the ORDER BY sorts on that fifth column.
        _sql.append("     ma.meeting_attendant_id, \n");
        _sql.append("     ma.user_key, \n");
        _sql.append("     u.org_obj_key, \n");
        _sql.append("     u.org_type, \n");
        _sql.append("     o.org_name, \n");
        _sql.append("     u.user_id AS USER_ID, \n");
        _sql.append("     u.user_name, \n");
        _sql.append("     u.title, \n");
        _sql.append("     u.user_status, \n");
        _sql.append("     u.user_type, \n");
        _sql.append("     u.user_roles, \n");
        _sql.append("     u.work_phone, \n");
        _sql.append("     u.work_phone_ext , \n");
        _sql.append("     u.home_phone, \n");
        _sql.append("     u.mobile_phone, \n");
        _sql.append("     u.fax, \n");
        _sql.append("     u.email, \n");
        _sql.append("     u.mobile_email, \n");
        _sql.append("     u.is_archived_flag, \n");
        // Constant 'N' in the 24th column marks rows that come from registered users.
        _sql.append("     'N', \n");
        _sql.append("     ma.attendant_mode \n");
        _sql.append(" FROM meeting_attendants ma \n");
        // Inner join: an attendant row whose user_key has no tm_user row is dropped from the list.
        _sql.append(" JOIN tm_user u ON u.user_key = ma.user_key \n");
        _sql.append(" LEFT JOIN organization o ON ( \n");
        _sql.append("     o.company_key = u.company_key \n");
        _sql.append("     AND o.org_obj_key = u.org_obj_key \n");
        _sql.append("     AND o.type = u.org_type \n");
        _sql.append(" ) \n");
        _sql.append(" WHERE ma.meeting_obj_key = :meetingObjKey \n");
        _sql.append("     AND ma.meeting_instance_id = 0 \n");
        _sql.append("     AND ma.mm_obj_key = 0 \n");
        // UNION, not UNION ALL, so two rows equal in all 25 columns come back once.
        _sql.append(" UNION \n");
        _sql.append(" SELECT meeting_obj_key, \n");
        _sql.append("     meeting_instance_id, \n");
        _sql.append("     mm_obj_key, \n");
        _sql.append("     meeting_attendant_id, \n");
        _sql.append("     identified_id, \n");
        // External attendants have no user record, so user_key, org_obj_key and org_type are
        // filled with 0; their company text takes the org_name slot and their name the user_name
        // slot.
        _sql.append("     0, \n");
        _sql.append("     0, \n");
        _sql.append("     0, \n");
        _sql.append("     company, \n");
        _sql.append("     '', \n");
        _sql.append("     name, \n");
        _sql.append("     title, \n");
        // 'A' fills the user_status slot and 0 the user_type slot for every external row.
        _sql.append("     'A', \n");
        _sql.append("     0, \n");
        _sql.append("     '', \n");
        _sql.append("     work_phone, \n");
        _sql.append("     work_phone_ext , \n");
        _sql.append("     '', \n");
        _sql.append("     mobile_phone, \n");
        _sql.append("     '', \n");
        _sql.append("     email, \n");
        _sql.append("     '', \n");
        _sql.append("     '', \n");
        // Constant 'Y' in the same 24th column marks external attendants.
        _sql.append("     'Y', \n");
        _sql.append("     attendant_mode \n");
        _sql.append(" FROM ext_meeting_attendants \n");
        _sql.append(" WHERE meeting_obj_key = :meetingObjKey \n");
        _sql.append("     AND meeting_instance_id = 0 \n");
        _sql.append("     AND mm_obj_key = 0 \n");
        // ORDER BY 5 sorts on the fifth column, which is meeting_attendant_id for user rows and
        // identified_id for external rows, so the two kinds interleave by those numbers.
        _sql.append(" ORDER BY 5 ASC");
        SqlParameterSource params = (new MapSqlParameterSource()).addValue("meetingObjKey", meetingObjKey);
        // Binds only the meeting key; instance and minutes keys are fixed at 0 in the SQL text.
        return this.getNamedParameterJdbcTemplate().query(_sql.toString(), params, new MeetingAttendantRowMapper());
    }

    /**
     * A four-part UNION. The first two parts are the meeting-level user and external attendants
     * (instance ID 0); the last two are the same pair for the given instance. All four parts keep
     * minutes key 0. Passing meetingInstanceID 0 makes the last two parts repeat the first two,
     * UNION folds them, and the result matches loadMeetingAttendantsByMeeting.
     */
    @Override
    public List<MeetingAttendant> loadMeetingAttendantsByMeetingInstance(int meetingObjKey, int meetingInstanceID) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT ma.meeting_obj_key, \n");
        _sql.append("     ma.meeting_instance_id, \n");
        _sql.append("     ma.mm_obj_key, \n");
        _sql.append("     ma.meeting_attendant_id, \n");
        _sql.append("     ma.meeting_attendant_id, \n");
        _sql.append("     ma.user_key, \n");
        _sql.append("     u.org_obj_key, \n");
        _sql.append("     u.org_type, \n");
        _sql.append("     o.org_name, \n");
        _sql.append("     u.user_id AS USER_ID, \n");
        _sql.append("     u.user_name, \n");
        _sql.append("     u.title, \n");
        _sql.append("     u.user_status, \n");
        _sql.append("     u.user_type, \n");
        _sql.append("     u.user_roles, \n");
        _sql.append("     u.work_phone, \n");
        _sql.append("     u.work_phone_ext , \n");
        _sql.append("     u.home_phone, \n");
        _sql.append("     u.mobile_phone, \n");
        _sql.append("     u.fax, \n");
        _sql.append("     u.email, \n");
        _sql.append("     u.mobile_email, \n");
        _sql.append("     u.is_archived_flag, \n");
        _sql.append("     'N', \n");
        _sql.append("     ma.attendant_mode \n");
        _sql.append(" FROM meeting_attendants ma \n");
        _sql.append(" JOIN tm_user u ON u.user_key = ma.user_key \n");
        _sql.append(" LEFT JOIN organization o ON ( \n");
        _sql.append("     o.company_key = u.company_key AND \n");
        _sql.append("     o.org_obj_key = u.org_obj_key AND \n");
        _sql.append("     o.type = u.org_type \n");
        _sql.append(" ) \n");
        _sql.append(" WHERE ma.meeting_obj_key = :meetingObjKey \n");
        _sql.append("     AND ma.meeting_instance_id = 0 \n");
        _sql.append("     AND ma.mm_obj_key = 0 \n");
        _sql.append(" UNION \n");
        _sql.append(" SELECT meeting_obj_key, \n");
        _sql.append("     meeting_instance_id, \n");
        _sql.append("     mm_obj_key, \n");
        _sql.append("     meeting_attendant_id, \n");
        _sql.append("     identified_id, \n");
        _sql.append("     0, \n");
        _sql.append("     0, \n");
        _sql.append("     0, \n");
        _sql.append("     company, \n");
        _sql.append("     '', \n");
        _sql.append("     name, \n");
        _sql.append("     title, \n");
        _sql.append("     'A', \n");
        _sql.append("     0, \n");
        _sql.append("     '', \n");
        _sql.append("     work_phone, \n");
        _sql.append("     work_phone_ext , \n");
        _sql.append("     '', \n");
        _sql.append("     mobile_phone, \n");
        _sql.append("     '', \n");
        _sql.append("     email, \n");
        _sql.append("     '', \n");
        _sql.append("     '', \n");
        _sql.append("     'Y', \n");
        _sql.append("     attendant_mode \n");
        _sql.append(" FROM ext_meeting_attendants \n");
        _sql.append(" WHERE meeting_obj_key = :meetingObjKey \n");
        _sql.append("     AND meeting_instance_id = 0 \n");
        _sql.append("     AND mm_obj_key = 0 \n");
        // The instance-level parts start here; they differ from the first two only in binding
        // :meetingInstanceID instead of the constant 0.
        _sql.append(" UNION \n");
        _sql.append(" SELECT ma.meeting_obj_key, \n");
        _sql.append("     ma.meeting_instance_id, \n");
        _sql.append("     ma.mm_obj_key, \n");
        _sql.append("     ma.meeting_attendant_id, \n");
        _sql.append("     ma.meeting_attendant_id, \n");
        _sql.append("     ma.user_key, \n");
        _sql.append("     u.org_obj_key, \n");
        _sql.append("     u.org_type, \n");
        _sql.append("     o.org_name, \n");
        _sql.append("     u.user_id AS USER_ID, \n");
        _sql.append("     u.user_name, \n");
        _sql.append("     u.title, \n");
        _sql.append("     u.user_status, \n");
        _sql.append("     u.user_type, \n");
        _sql.append("     u.user_roles, \n");
        _sql.append("     u.work_phone, \n");
        _sql.append("     u.work_phone_ext , \n");
        _sql.append("     u.home_phone, \n");
        _sql.append("     u.mobile_phone, \n");
        _sql.append("     u.fax, \n");
        _sql.append("     u.email, \n");
        _sql.append("     u.mobile_email, \n");
        _sql.append("     u.is_archived_flag, \n");
        _sql.append("     'N', \n");
        _sql.append("     ma.attendant_mode \n");
        _sql.append(" FROM meeting_attendants ma \n");
        _sql.append(" JOIN tm_user u ON u.user_key = ma.user_key \n");
        _sql.append(" LEFT JOIN organization o ON ( \n");
        _sql.append("     o.company_key = u.company_key AND \n");
        _sql.append("     o.org_obj_key = u.org_obj_key AND \n");
        _sql.append("     o.type = u.org_type \n");
        _sql.append("     ) \n");
        _sql.append(" WHERE ma.meeting_obj_key = :meetingObjKey \n");
        _sql.append("     AND ma.meeting_instance_id = :meetingInstanceID \n");
        _sql.append("     AND ma.mm_obj_key = 0 \n");
        _sql.append(" UNION \n");
        _sql.append(" SELECT meeting_obj_key, \n");
        _sql.append("     meeting_instance_id, \n");
        _sql.append("     mm_obj_key, \n");
        _sql.append("     meeting_attendant_id, \n");
        _sql.append("     identified_id, \n");
        _sql.append("     0, \n");
        _sql.append("     0, \n");
        _sql.append("     0, \n");
        _sql.append("     company, \n");
        _sql.append("     '', \n");
        _sql.append("     name, \n");
        _sql.append("     title, \n");
        _sql.append("     'A', \n");
        _sql.append("     0, \n");
        _sql.append("     '', \n");
        _sql.append("     work_phone, \n");
        _sql.append("     work_phone_ext , \n");
        _sql.append("     '', \n");
        _sql.append("     mobile_phone, \n");
        _sql.append("     '', \n");
        _sql.append("     email, \n");
        _sql.append("     '', \n");
        _sql.append("     '', \n");
        _sql.append("     'Y', \n");
        _sql.append("     attendant_mode \n");
        _sql.append(" FROM ext_meeting_attendants \n");
        _sql.append(" WHERE meeting_obj_key = :meetingObjKey \n");
        _sql.append("     AND meeting_instance_id = :meetingInstanceID \n");
        _sql.append("     AND mm_obj_key = 0 \n");
        // One ORDER BY applies to the whole four-part UNION, sorting on the fifth column as in the
        // meeting-level method.
        _sql.append(" ORDER BY 5 ASC");
        // meetingInstanceID is bound once and used by both instance-level parts.
        SqlParameterSource params = (new MapSqlParameterSource()).addValue("meetingObjKey", meetingObjKey).addValue("meetingInstanceID", meetingInstanceID);
        return this.getNamedParameterJdbcTemplate().query(_sql.toString(), params, new MeetingAttendantRowMapper());
    }

    /**
     * Matches all three keys exactly and, unlike the two methods above, merges in no meeting-level
     * rows. Passing 0 for both instance and minutes keys returns the same rows as
     * loadMeetingAttendantsByMeeting.
     */
    @Override
    public List<MeetingAttendant> loadMeetingAttendantsByMeetingMinutes(int meetingObjKey, int meetingInstanceID, int mmObjKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT ma.meeting_obj_key, \n");
        _sql.append("     ma.meeting_instance_id, \n");
        _sql.append("     ma.mm_obj_key, \n");
        _sql.append("     ma.meeting_attendant_id, \n");
        _sql.append("     ma.meeting_attendant_id, \n");
        _sql.append("     ma.user_key, \n");
        _sql.append("     u.org_obj_key, \n");
        _sql.append("     u.org_type, \n");
        _sql.append("     o.org_name, \n");
        _sql.append("     u.user_id AS USER_ID, \n");
        _sql.append("     u.user_name, \n");
        _sql.append("     u.title, \n");
        _sql.append("     u.user_status, \n");
        _sql.append("     u.user_type, \n");
        _sql.append("     u.user_roles, \n");
        _sql.append("     u.work_phone, \n");
        _sql.append("     u.work_phone_ext , \n");
        _sql.append("     u.home_phone, \n");
        _sql.append("     u.mobile_phone, \n");
        _sql.append("     u.fax, \n");
        _sql.append("     u.email, \n");
        _sql.append("     u.mobile_email, \n");
        _sql.append("     u.is_archived_flag, \n");
        _sql.append("     'N', \n");
        _sql.append("     ma.attendant_mode \n");
        _sql.append(" FROM meeting_attendants ma \n");
        _sql.append(" JOIN tm_user u ON u.user_key = ma.user_key \n");
        _sql.append(" LEFT JOIN organization o ON ( \n");
        _sql.append("     o.company_key = u.company_key AND \n");
        _sql.append("     o.org_obj_key = u.org_obj_key AND \n");
        _sql.append("     o.type = u.org_type \n");
        _sql.append("     ) \n");
        _sql.append(" WHERE ma.meeting_obj_key = :meetingObjKey \n");
        _sql.append("     AND ma.meeting_instance_id = :meetingInstanceID \n");
        _sql.append("     AND ma.mm_obj_key = :mmObjKey \n");
        _sql.append(" UNION \n");
        _sql.append(" SELECT meeting_obj_key, \n");
        _sql.append("     meeting_instance_id, \n");
        _sql.append("     mm_obj_key, \n");
        _sql.append("     meeting_attendant_id, \n");
        _sql.append("     identified_id, \n");
        _sql.append("     0, \n");
        _sql.append("     0, \n");
        _sql.append("     0, \n");
        _sql.append("     company, \n");
        _sql.append("     '', \n");
        _sql.append("     name, \n");
        _sql.append("     title, \n");
        _sql.append("     'A', \n");
        _sql.append("     0, \n");
        _sql.append("     '', \n");
        _sql.append("     work_phone, \n");
        _sql.append("     work_phone_ext , \n");
        _sql.append("     '', \n");
        _sql.append("     mobile_phone, \n");
        _sql.append("     '', \n");
        _sql.append("     email, \n");
        _sql.append("     '', \n");
        _sql.append("     '', \n");
        _sql.append("     'Y', \n");
        _sql.append("     attendant_mode \n");
        _sql.append(" FROM ext_meeting_attendants \n");
        _sql.append(" WHERE meeting_obj_key = :meetingObjKey \n");
        // Same UNION layout and column slots as above, with all three keys bound as parameters in
        // each half.
        _sql.append("     AND meeting_instance_id =:meetingInstanceID \n");
        _sql.append("     AND mm_obj_key = :mmObjKey \n");
        _sql.append(" ORDER BY 5 ASC");
        SqlParameterSource params = (new MapSqlParameterSource()).addValue("meetingObjKey", meetingObjKey).addValue("meetingInstanceID", meetingInstanceID).addValue("mmObjKey", mmObjKey);
        return this.getNamedParameterJdbcTemplate().query(_sql.toString(), params, new MeetingAttendantRowMapper());
    }

    /**
     * Runs the shared 29-column discussion select with a caller-supplied filter. WHERE 1=1 lets
     * extraWhere begin with AND. The parameter source is empty, so the filter cannot contain named
     * placeholders, because the template would have no value to bind. With extraWhere null every
     * discussion whose issue exists is returned, in no set order.
     */
    @Override
    public List<MeetingDiscussion> findMeetingDiscussion(Literal extraWhere) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT md.meeting_obj_key, \n");
        _sql.append("     md.meeting_instance_id, \n");
        _sql.append("     md.mm_obj_key, \n");
        _sql.append("     isu.root_obj_key, \n");
        _sql.append("     md.issue_obj_key, \n");
        _sql.append("     md.meeting_discussion_id, \n");
        _sql.append("     isu.summary, \n");
        _sql.append("     isu.issue_type, \n");
        _sql.append("     it.issue_type_name, \n");
        _sql.append("     md.discussion_mode, \n");
        _sql.append("     ip.summary, \n");
        _sql.append("     isu.workflow_state_key, \n");
        _sql.append("     isu.workflow_state_instance_key, \n");
        _sql.append("     isu.issue_state_key, \n");
        _sql.append("     sd.display, \n");
        _sql.append("     isd.state_name, \n");
        _sql.append("     isu.owner, \n");
        _sql.append("     ou.user_id, \n");
        _sql.append("     ou.user_name, \n");
        _sql.append("     isu.manager, \n");
        _sql.append("     mu.user_id AS managerID, \n");
        _sql.append("     mu.user_name AS manager_name, \n");
        _sql.append("     md.resolution, \n");
        _sql.append("     md.note, \n");
        _sql.append("     md.issue_mod_log_keys, \n");
        _sql.append("     rp.proj_name, \n");
        _sql.append("     rp.taskflow_enabled_flag, \n");
        _sql.append("     isu.plan_finish, \n");
        _sql.append("     isu.solution \n");
        _sql.append(" FROM meeting_discussions md \n");
        // Inner join: discussion rows whose issue row no longer exists are left out; every other
        // lookup is a LEFT JOIN.
        _sql.append(" JOIN issue isu ON (md.issue_obj_key = isu.issue_obj_key) \n");
        _sql.append(" LEFT JOIN project rp ON rp.proj_obj_key = isu.root_obj_key \n");
        _sql.append(" LEFT JOIN tm_user ou ON (ou.user_key = isu.owner) \n");
        _sql.append(" LEFT JOIN tm_user mu ON (mu.user_key = isu.manager) \n");
        _sql.append(" LEFT JOIN issue_type it ON (it.issue_type_key = isu.issue_type) \n");
        _sql.append(" LEFT JOIN issue_state_def isd ON (isd.company_key = isu.company_key AND isd.state_key = isu.issue_state_key) \n");
        _sql.append(" LEFT JOIN issue_priority ip ON (ip.company_key = isu.company_key AND ip.priority_key = isu.priority) \n");
        // The display text comes from state_def by workflow_state_key, whereas the issue queries
        // read it from state_instance by instance key.
        _sql.append(" LEFT JOIN state_def sd ON (sd.state_key = isu.workflow_state_key) \n");
        // Always-true anchor so an appended filter can start with AND regardless of whether it is
        // present.
        _sql.append(" WHERE 1=1 \n");
        if (extraWhere != null) {
            _sql.append(" ").append(extraWhere.toString()).append(" \n");
        }

        // Empty on purpose: the whole condition comes from extraWhere as text.
        SqlParameterSource params = new MapSqlParameterSource();
        return this.getNamedParameterJdbcTemplate().query(_sql.toString(), params, new MeetingDiscussionRowMapper());
    }

    /**
     * Loads one discussion by its ID. queryForObject demands exactly one row. No row surfaces to
     * the caller as EmptyResultDataAccessException, and more than one as
     * IncorrectResultSizeDataAccessException; neither is caught here.
     */
    @Override
    public MeetingDiscussion loadMeetingDiscussion(int meetingDiscussionID) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT md.meeting_obj_key, \n");
        _sql.append("     md.meeting_instance_id, \n");
        _sql.append("     md.mm_obj_key, \n");
        _sql.append("     isu.root_obj_key, \n");
        _sql.append("     md.issue_obj_key, \n");
        _sql.append("     md.meeting_discussion_id, \n");
        _sql.append("     isu.summary, \n");
        _sql.append("     isu.issue_type, \n");
        _sql.append("     it.issue_type_name, \n");
        _sql.append("     md.discussion_mode, \n");
        _sql.append("     ip.summary, \n");
        _sql.append("     isu.workflow_state_key, \n");
        _sql.append("     isu.workflow_state_instance_key, \n");
        _sql.append("     isu.issue_state_key, \n");
        _sql.append("     sd.display, \n");
        _sql.append("     isd.state_name, \n");
        _sql.append("     isu.owner, \n");
        _sql.append("     ou.user_id, \n");
        _sql.append("     ou.user_name, \n");
        _sql.append("     isu.manager, \n");
        _sql.append("     mu.user_id AS managerID, \n");
        _sql.append("     mu.user_name AS manager_name, \n");
        _sql.append("     md.resolution, \n");
        _sql.append("     md.note, \n");
        _sql.append("     md.issue_mod_log_keys, \n");
        _sql.append("     rp.proj_name, \n");
        _sql.append("     rp.taskflow_enabled_flag, \n");
        _sql.append("     isu.plan_finish, \n");
        _sql.append("     isu.solution \n");
        _sql.append(" FROM meeting_discussions md \n");
        _sql.append(" JOIN issue isu ON (md.issue_obj_key = isu.issue_obj_key) \n");
        _sql.append(" LEFT JOIN project rp ON rp.proj_obj_key = isu.root_obj_key \n");
        _sql.append(" LEFT JOIN tm_user ou ON (ou.user_key = isu.owner) \n");
        _sql.append(" LEFT JOIN tm_user mu ON (mu.user_key = isu.manager) \n");
        _sql.append(" LEFT JOIN issue_type it ON (it.issue_type_key = isu.issue_type) \n");
        _sql.append(" LEFT JOIN issue_state_def isd ON (isd.company_key = isu.company_key AND isd.state_key = isu.issue_state_key) \n");
        _sql.append(" LEFT JOIN issue_priority ip ON (ip.company_key = isu.company_key AND ip.priority_key = isu.priority) \n");
        _sql.append(" LEFT JOIN state_def sd ON (sd.state_key = isu.workflow_state_key) \n");
        _sql.append(" WHERE md.meeting_discussion_id = :meetingDiscussionID");
        SqlParameterSource params = (new MapSqlParameterSource()).addValue("meetingDiscussionID", meetingDiscussionID);
        return (MeetingDiscussion) this.getNamedParameterJdbcTemplate().queryForObject(_sql.toString(), params, new MeetingDiscussionRowMapper());
    }

    /**
     * Returns every discussion, at all meeting, instance and minutes levels, whose issue belongs
     * to the given company. The IN subquery picks that company's issue keys, and ORDER BY 6 sorts
     * on the sixth column, meeting_discussion_id.
     */
    @Override
    public List<MeetingDiscussion> loadMeetingDiscussionsByCompany(int companyKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT md.meeting_obj_key, \n");
        _sql.append("     md.meeting_instance_id, \n");
        _sql.append("     md.mm_obj_key, \n");
        _sql.append("     isu.root_obj_key, \n");
        _sql.append("     md.issue_obj_key, \n");
        _sql.append("     md.meeting_discussion_id, \n");
        _sql.append("     isu.summary, \n");
        _sql.append("     isu.issue_type, \n");
        _sql.append("     it.issue_type_name, \n");
        _sql.append("     md.discussion_mode, \n");
        _sql.append("     ip.summary, \n");
        _sql.append("     isu.workflow_state_key, \n");
        _sql.append("     isu.workflow_state_instance_key, \n");
        _sql.append("     isu.issue_state_key, \n");
        _sql.append("     sd.display, \n");
        _sql.append("     isd.state_name, \n");
        _sql.append("     isu.owner, \n");
        _sql.append("     ou.user_id, \n");
        _sql.append("     ou.user_name, \n");
        _sql.append("     isu.manager, \n");
        _sql.append("     mu.user_id AS managerID, \n");
        _sql.append("     mu.user_name AS manager_name, \n");
        _sql.append("     md.resolution, \n");
        _sql.append("     md.note, \n");
        _sql.append("     md.issue_mod_log_keys, \n");
        _sql.append("     rp.proj_name, \n");
        _sql.append("     rp.taskflow_enabled_flag, \n");
        _sql.append("     isu.plan_finish, \n");
        _sql.append("     isu.solution \n");
        _sql.append(" FROM meeting_discussions md \n");
        _sql.append(" JOIN issue isu ON (md.issue_obj_key = isu.issue_obj_key) \n");
        _sql.append(" LEFT JOIN project rp ON rp.proj_obj_key = isu.root_obj_key \n");
        _sql.append(" LEFT JOIN tm_user ou ON (ou.user_key = isu.owner) \n");
        _sql.append(" LEFT JOIN tm_user mu ON (mu.user_key = isu.manager) \n");
        _sql.append(" LEFT JOIN issue_type it ON (it.issue_type_key = isu.issue_type) \n");
        _sql.append(" LEFT JOIN issue_state_def isd ON (isd.company_key = isu.company_key AND isd.state_key = isu.issue_state_key) \n");
        _sql.append(" LEFT JOIN issue_priority ip ON (ip.company_key = isu.company_key AND ip.priority_key = isu.priority) \n");
        _sql.append(" LEFT JOIN state_def sd ON (sd.state_key = isu.workflow_state_key) \n");
        _sql.append(" WHERE md.issue_obj_key IN ( \n");
        _sql.append("          SELECT DISTINCT issue_obj_key FROM issue WHERE company_key = :companyKey \n");
        _sql.append("     ) \n");
        _sql.append(" ORDER BY 6 ASC");
        SqlParameterSource params = (new MapSqlParameterSource()).addValue("companyKey", companyKey);
        return this.getNamedParameterJdbcTemplate().query(_sql.toString(), params, new MeetingDiscussionRowMapper());
    }

    /**
     * Returns an issue's discussions from two places. The first is meeting-level rows (instance ID
     * 0, minutes key 0). The second is rows recorded under the minutes that meeting_instance marks
     * as formal for their instance. Discussions under any other minutes of an instance are not
     * returned.
     */
    @Override
    public List<MeetingDiscussion> loadMeetingDiscussionsByIssue(int issueObjKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT md.meeting_obj_key, \n");
        _sql.append("     md.meeting_instance_id, \n");
        _sql.append("     md.mm_obj_key, \n");
        _sql.append("     isu.root_obj_key, \n");
        _sql.append("     md.issue_obj_key, \n");
        _sql.append("     md.meeting_discussion_id, \n");
        _sql.append("     isu.summary, \n");
        _sql.append("     isu.issue_type, \n");
        _sql.append("     it.issue_type_name, \n");
        _sql.append("     md.discussion_mode, \n");
        _sql.append("     ip.summary, \n");
        _sql.append("     isu.workflow_state_key, \n");
        _sql.append("     isu.workflow_state_instance_key, \n");
        _sql.append("     isu.issue_state_key, \n");
        _sql.append("     sd.display, \n");
        _sql.append("     isd.state_name, \n");
        _sql.append("     isu.owner, \n");
        _sql.append("     ou.user_id, \n");
        _sql.append("     ou.user_name, \n");
        _sql.append("     isu.manager, \n");
        _sql.append("     mu.user_id AS managerID, \n");
        _sql.append("     mu.user_name AS manager_name, \n");
        // dbms_lob.substr returns the first 4000 characters of resolution and note as plain text,
        // so longer text is cut. Both halves use the same expressions so their columns match for
        // the UNION's duplicate comparison.
        _sql.append("     dbms_lob.substr(md.resolution, 4000), \n");
        _sql.append("     dbms_lob.substr(md.note, 4000), \n");
        _sql.append("     md.issue_mod_log_keys, \n");
        _sql.append("     rp.proj_name, \n");
        _sql.append("     rp.taskflow_enabled_flag, \n");
        _sql.append("     isu.plan_finish, \n");
        _sql.append("     isu.solution \n");
        _sql.append(" FROM meeting_discussions md \n");
        _sql.append(" JOIN issue isu ON (md.issue_obj_key = isu.issue_obj_key) \n");
        _sql.append(" LEFT JOIN project rp ON rp.proj_obj_key = isu.root_obj_key \n");
        _sql.append(" LEFT JOIN tm_user ou ON (ou.user_key = isu.owner) \n");
        _sql.append(" LEFT JOIN tm_user mu ON (mu.user_key = isu.manager) \n");
        _sql.append(" LEFT JOIN issue_type it ON (it.issue_type_key = isu.issue_type) \n");
        _sql.append(" LEFT JOIN issue_state_def isd ON (isd.company_key = isu.company_key AND isd.state_key = isu.issue_state_key) \n");
        _sql.append(" LEFT JOIN issue_priority ip ON (ip.company_key = isu.company_key AND ip.priority_key = isu.priority) \n");
        _sql.append(" LEFT JOIN state_def sd ON (sd.state_key = isu.workflow_state_key) \n");
        _sql.append(" WHERE md.meeting_instance_id = 0 \n");
        _sql.append("     AND md.mm_obj_key = 0 \n");
        _sql.append("     AND md.issue_obj_key = :issueObjKey \n");
        // UNION folds rows equal in all 29 columns, which can happen when a meeting-level row also
        // satisfies the formal-minutes branch.
        _sql.append(" UNION \n");
        _sql.append(" SELECT md.meeting_obj_key, \n");
        _sql.append("     md.meeting_instance_id, \n");
        _sql.append("     md.mm_obj_key, \n");
        _sql.append("     isu.root_obj_key, \n");
        _sql.append("     md.issue_obj_key, \n");
        _sql.append("     md.meeting_discussion_id, \n");
        _sql.append("     isu.summary, \n");
        _sql.append("     isu.issue_type, \n");
        _sql.append("     it.issue_type_name, \n");
        _sql.append("     md.discussion_mode, \n");
        _sql.append("     ip.summary, \n");
        _sql.append("     isu.workflow_state_key, \n");
        _sql.append("     isu.workflow_state_instance_key, \n");
        _sql.append("     isu.issue_state_key, \n");
        _sql.append("     sd.display, \n");
        _sql.append("     isd.state_name, \n");
        _sql.append("     isu.owner, \n");
        _sql.append("     ou.user_id, \n");
        _sql.append("     ou.user_name, \n");
        _sql.append("     isu.manager, \n");
        _sql.append("     mu.user_id AS managerID, \n");
        _sql.append("     mu.user_name AS manager_name, \n");
        _sql.append("     dbms_lob.substr(md.resolution, 4000), \n");
        _sql.append("     dbms_lob.substr(md.note, 4000), \n");
        _sql.append("     md.issue_mod_log_keys, \n");
        _sql.append("     rp.proj_name, \n");
        _sql.append("     rp.taskflow_enabled_flag, \n");
        _sql.append("     isu.plan_finish, \n");
        _sql.append("     isu.solution \n");
        _sql.append(" FROM meeting_discussions md \n");
        _sql.append(" JOIN issue isu ON (md.issue_obj_key = isu.issue_obj_key) \n");
        _sql.append(" LEFT JOIN project rp ON rp.proj_obj_key = isu.root_obj_key \n");
        _sql.append(" LEFT JOIN tm_user ou ON (ou.user_key = isu.owner) \n");
        _sql.append(" LEFT JOIN tm_user mu ON (mu.user_key = isu.manager) \n");
        _sql.append(" LEFT JOIN issue_type it ON (it.issue_type_key = isu.issue_type) \n");
        _sql.append(" LEFT JOIN issue_state_def isd ON (isd.company_key = isu.company_key AND isd.state_key = isu.issue_state_key) \n");
        _sql.append(" LEFT JOIN issue_priority ip ON (ip.company_key = isu.company_key AND ip.priority_key = isu.priority) \n");
        _sql.append(" LEFT JOIN state_def sd ON (sd.state_key = isu.workflow_state_key) \n");
        // Comma join to meeting_instance; together with the three WHERE equalities below it acts
        // as an inner join on meeting key, instance ID and formal minutes key.
        _sql.append("     , meeting_instance m \n");
        _sql.append(" WHERE md.meeting_obj_key = m.meeting_obj_key \n");
        _sql.append("     AND md.meeting_instance_id = m.meeting_instance_id \n");
        // Ties each discussion to its instance's formal minutes. If formal_mm_obj_key is 0 for an
        // instance, that instance's rows with minutes key 0 match instead.
        _sql.append("     AND md.mm_obj_key = m.formal_mm_obj_key \n");
        _sql.append("     AND md.issue_obj_key = :issueObjKey \n");
        // ORDER BY 6 sorts both halves together on meeting_discussion_id.
        _sql.append(" ORDER BY 6 ASC");
        SqlParameterSource params = (new MapSqlParameterSource()).addValue("issueObjKey", issueObjKey);
        return this.getNamedParameterJdbcTemplate().query(_sql.toString(), params, new MeetingDiscussionRowMapper());
    }

    /**
     * Returns only the meeting-level discussions (instance ID 0, minutes key 0) of one meeting,
     * sorted by discussion ID. With no UNION here, resolution and note come back whole rather than
     * cut to 4000 characters.
     */
    @Override
    public List<MeetingDiscussion> loadMeetingDiscussionsByMeeting(int meetingObjKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT md.meeting_obj_key, \n");
        _sql.append("     md.meeting_instance_id, \n");
        _sql.append("     md.mm_obj_key, \n");
        _sql.append("     isu.root_obj_key, \n");
        _sql.append("     md.issue_obj_key, \n");
        _sql.append("     md.meeting_discussion_id, \n");
        _sql.append("     isu.summary, \n");
        _sql.append("     isu.issue_type, \n");
        _sql.append("     it.issue_type_name, \n");
        _sql.append("     md.discussion_mode, \n");
        _sql.append("     ip.summary, \n");
        _sql.append("     isu.workflow_state_key, \n");
        _sql.append("     isu.workflow_state_instance_key, \n");
        _sql.append("     isu.issue_state_key, \n");
        _sql.append("     sd.display, \n");
        _sql.append("     isd.state_name, \n");
        _sql.append("     isu.owner, \n");
        _sql.append("     ou.user_id, \n");
        _sql.append("     ou.user_name, \n");
        _sql.append("     isu.manager, \n");
        _sql.append("     mu.user_id AS managerID, \n");
        _sql.append("     mu.user_name AS manager_name, \n");
        _sql.append("     md.resolution, \n");
        _sql.append("     md.note, \n");
        _sql.append("     md.issue_mod_log_keys, \n");
        _sql.append("     rp.proj_name, \n");
        _sql.append("     rp.taskflow_enabled_flag, \n");
        _sql.append("     isu.plan_finish, \n");
        _sql.append("     isu.solution \n");
        _sql.append(" FROM meeting_discussions md \n");
        _sql.append(" JOIN issue isu ON (md.issue_obj_key = isu.issue_obj_key) \n");
        _sql.append(" LEFT JOIN project rp ON rp.proj_obj_key = isu.root_obj_key \n");
        _sql.append(" LEFT JOIN tm_user ou ON (ou.user_key = isu.owner) \n");
        _sql.append(" LEFT JOIN tm_user mu ON (mu.user_key = isu.manager) \n");
        _sql.append(" LEFT JOIN issue_type it ON (it.issue_type_key = isu.issue_type) \n");
        _sql.append(" LEFT JOIN issue_state_def isd ON (isd.company_key = isu.company_key AND isd.state_key = isu.issue_state_key) \n");
        _sql.append(" LEFT JOIN issue_priority ip ON (ip.company_key = isu.company_key AND ip.priority_key = isu.priority) \n");
        _sql.append(" LEFT JOIN state_def sd ON (sd.state_key = isu.workflow_state_key) \n");
        _sql.append(" WHERE md.meeting_obj_key = :meetingObjKey \n");
        _sql.append("     AND md.meeting_instance_id = 0 \n");
        _sql.append("     AND md.mm_obj_key = 0 \n");
        _sql.append(" ORDER BY md.meeting_discussion_id ASC");
        SqlParameterSource params = (new MapSqlParameterSource()).addValue("meetingObjKey", meetingObjKey);
        return this.getNamedParameterJdbcTemplate().query(_sql.toString(), params, new MeetingDiscussionRowMapper());
    }

    /**
     * Returns the meeting-level discussions plus those set for the given instance with minutes key
     * 0, sorted by discussion ID (column 6). Passing meetingInstanceID 0 makes both halves match
     * the same rows, so the result equals loadMeetingDiscussionsByMeeting except that long
     * resolution and note text is cut to 4000 characters.
     */
    @Override
    public List<MeetingDiscussion> loadMeetingDiscussionsByMeetingInstance(int meetingObjKey, int meetingInstanceID) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT md.meeting_obj_key, \n");
        _sql.append("     md.meeting_instance_id, \n");
        _sql.append("     md.mm_obj_key, \n");
        _sql.append("     isu.root_obj_key, \n");
        _sql.append("     md.issue_obj_key, \n");
        _sql.append("     md.meeting_discussion_id, \n");
        _sql.append("     isu.summary, \n");
        _sql.append("     isu.issue_type, \n");
        _sql.append("     it.issue_type_name, \n");
        _sql.append("     md.discussion_mode, \n");
        _sql.append("     ip.summary, \n");
        _sql.append("     isu.workflow_state_key, \n");
        _sql.append("     isu.workflow_state_instance_key, \n");
        _sql.append("     isu.issue_state_key, \n");
        _sql.append("     sd.display, \n");
        _sql.append("     isd.state_name, \n");
        _sql.append("     isu.owner, \n");
        _sql.append("     ou.user_id, \n");
        _sql.append("     ou.user_name, \n");
        _sql.append("     isu.manager, \n");
        _sql.append("     mu.user_id AS managerID, \n");
        _sql.append("     mu.user_name AS manager_name, \n");
        _sql.append("     dbms_lob.substr(md.resolution, 4000), \n");
        _sql.append("     dbms_lob.substr(md.note, 4000), \n");
        _sql.append("     md.issue_mod_log_keys, \n");
        _sql.append("     rp.proj_name, \n");
        _sql.append("     rp.taskflow_enabled_flag, \n");
        _sql.append("     isu.plan_finish, \n");
        _sql.append("     isu.solution \n");
        _sql.append(" FROM meeting_discussions md \n");
        _sql.append(" JOIN issue isu ON (md.issue_obj_key = isu.issue_obj_key) \n");
        _sql.append(" LEFT JOIN project rp ON rp.proj_obj_key = isu.root_obj_key \n");
        _sql.append(" LEFT JOIN tm_user ou ON (ou.user_key = isu.owner) \n");
        _sql.append(" LEFT JOIN tm_user mu ON (mu.user_key = isu.manager) \n");
        _sql.append(" LEFT JOIN issue_type it ON (it.issue_type_key = isu.issue_type) \n");
        _sql.append(" LEFT JOIN issue_state_def isd ON (isd.company_key = isu.company_key AND isd.state_key = isu.issue_state_key) \n");
        _sql.append(" LEFT JOIN issue_priority ip ON (ip.company_key = isu.company_key AND ip.priority_key = isu.priority) \n");
        _sql.append(" LEFT JOIN state_def sd ON (sd.state_key = isu.workflow_state_key) \n");
        _sql.append(" WHERE md.meeting_obj_key = :meetingObjKey \n");
        _sql.append("     AND md.meeting_instance_id = 0 \n");
        _sql.append("     AND md.mm_obj_key = 0 \n");
        _sql.append(" UNION \n");
        _sql.append(" SELECT md.meeting_obj_key, \n");
        _sql.append("     md.meeting_instance_id, \n");
        _sql.append("     md.mm_obj_key, \n");
        _sql.append("     isu.root_obj_key, \n");
        _sql.append("     md.issue_obj_key, \n");
        _sql.append("     md.meeting_discussion_id, \n");
        _sql.append("     isu.summary, \n");
        _sql.append("     isu.issue_type, \n");
        _sql.append("     it.issue_type_name, \n");
        _sql.append("     md.discussion_mode, \n");
        _sql.append("     ip.summary, \n");
        _sql.append("     isu.workflow_state_key, \n");
        _sql.append("     isu.workflow_state_instance_key, \n");
        _sql.append("     isu.issue_state_key, \n");
        _sql.append("     sd.display, \n");
        _sql.append("     isd.state_name, \n");
        _sql.append("     isu.owner, \n");
        _sql.append("     ou.user_id, \n");
        _sql.append("     ou.user_name, \n");
        _sql.append("     isu.manager, \n");
        _sql.append("     mu.user_id AS managerID, \n");
        _sql.append("     mu.user_name AS manager_name, \n");
        _sql.append("     dbms_lob.substr(md.resolution, 4000), \n");
        _sql.append("     dbms_lob.substr(md.note, 4000), \n");
        _sql.append("     md.issue_mod_log_keys, \n");
        _sql.append("     rp.proj_name, \n");
        _sql.append("     rp.taskflow_enabled_flag, \n");
        _sql.append("     isu.plan_finish, \n");
        _sql.append("     isu.solution \n");
        _sql.append(" FROM meeting_discussions md \n");
        _sql.append(" JOIN issue isu ON (md.issue_obj_key = isu.issue_obj_key) \n");
        _sql.append(" LEFT JOIN project rp ON rp.proj_obj_key = isu.root_obj_key \n");
        _sql.append(" LEFT JOIN tm_user ou ON (ou.user_key = isu.owner) \n");
        _sql.append(" LEFT JOIN tm_user mu ON (mu.user_key = isu.manager) \n");
        _sql.append(" LEFT JOIN issue_type it ON (it.issue_type_key = isu.issue_type) \n");
        _sql.append(" LEFT JOIN issue_state_def isd ON (isd.company_key = isu.company_key AND isd.state_key = isu.issue_state_key) \n");
        _sql.append(" LEFT JOIN issue_priority ip ON (ip.company_key = isu.company_key AND ip.priority_key = isu.priority) \n");
        _sql.append(" LEFT JOIN state_def sd ON (sd.state_key = isu.workflow_state_key) \n");
        _sql.append(" WHERE md.meeting_obj_key = :meetingObjKey \n");
        // The instance half keeps minutes key 0, so discussions recorded under any minutes of the
        // instance are not included.
        _sql.append("     AND md.meeting_instance_id = :meetingInstanceID \n");
        _sql.append("     AND md.mm_obj_key = 0 \n");
        _sql.append(" ORDER BY 6 ASC");
        SqlParameterSource params = (new MapSqlParameterSource()).addValue("meetingObjKey", meetingObjKey).addValue("meetingInstanceID", meetingInstanceID);
        return this.getNamedParameterJdbcTemplate().query(_sql.toString(), params, new MeetingDiscussionRowMapper());
    }

    /**
     * Matches meeting, instance and minutes keys exactly, with no meeting-level rows merged in,
     * and returns resolution and note in full, sorted by discussion ID.
     */
    @Override
    public List<MeetingDiscussion> loadMeetingDiscussionsByMeetingMinutes(int meetingObjKey, int meetingInstanceID, int mmObjKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT md.meeting_obj_key, \n");
        _sql.append("     md.meeting_instance_id, \n");
        _sql.append("     md.mm_obj_key, \n");
        _sql.append("     isu.root_obj_key, \n");
        _sql.append("     md.issue_obj_key, \n");
        _sql.append("     md.meeting_discussion_id, \n");
        _sql.append("     isu.summary, \n");
        _sql.append("     isu.issue_type, \n");
        _sql.append("     it.issue_type_name, \n");
        _sql.append("     md.discussion_mode, \n");
        _sql.append("     ip.summary, \n");
        _sql.append("     isu.workflow_state_key, \n");
        _sql.append("     isu.workflow_state_instance_key, \n");
        _sql.append("     isu.issue_state_key, \n");
        _sql.append("     sd.display, \n");
        _sql.append("     isd.state_name, \n");
        _sql.append("     isu.owner, \n");
        _sql.append("     ou.user_id, \n");
        _sql.append("     ou.user_name, \n");
        _sql.append("     isu.manager, \n");
        _sql.append("     mu.user_id AS managerID, \n");
        _sql.append("     mu.user_name AS manager_name, \n");
        _sql.append("     md.resolution, \n");
        _sql.append("     md.note, \n");
        _sql.append("     md.issue_mod_log_keys, \n");
        _sql.append("     rp.proj_name, \n");
        _sql.append("     rp.taskflow_enabled_flag, \n");
        _sql.append("     isu.plan_finish, \n");
        _sql.append("     isu.solution \n");
        _sql.append(" FROM meeting_discussions md \n");
        _sql.append(" JOIN issue isu ON (md.issue_obj_key = isu.issue_obj_key) \n");
        _sql.append(" LEFT JOIN project rp ON rp.proj_obj_key = isu.root_obj_key \n");
        _sql.append(" LEFT JOIN tm_user ou ON (ou.user_key = isu.owner) \n");
        _sql.append(" LEFT JOIN tm_user mu ON (mu.user_key = isu.manager) \n");
        _sql.append(" LEFT JOIN issue_type it ON (it.issue_type_key = isu.issue_type) \n");
        _sql.append(" LEFT JOIN issue_state_def isd ON (isd.company_key = isu.company_key AND isd.state_key = isu.issue_state_key) \n");
        _sql.append(" LEFT JOIN issue_priority ip ON (ip.company_key = isu.company_key AND ip.priority_key = isu.priority) \n");
        _sql.append(" LEFT JOIN state_def sd ON (sd.state_key = isu.workflow_state_key) \n");
        _sql.append(" WHERE md.meeting_obj_key = :meetingObjKey \n");
        _sql.append("     AND md.meeting_instance_id = :meetingInstanceID \n");
        _sql.append("     AND md.mm_obj_key = :mmObjKey \n");
        _sql.append(" ORDER BY md.meeting_discussion_id ASC");
        SqlParameterSource params = (new MapSqlParameterSource()).addValue("meetingObjKey", meetingObjKey).addValue("meetingInstanceID", meetingInstanceID).addValue("mmObjKey", mmObjKey);
        return this.getNamedParameterJdbcTemplate().query(_sql.toString(), params, new MeetingDiscussionRowMapper());
    }

    /**
     * Inserts one registered-user attendant with a caller-chosen ID; no key is generated here.
     * Passing 0 for meetingInstanceID and mmObjKey creates a meeting-level row, which the meeting
     * and instance readers both return. Non-zero values tie the row to one instance or one set of
     * minutes. A failing insert surfaces as a Spring DataAccessException, and the update count is
     * not checked.
     */
    @Override
    public void createMeetingAttendants(int meetingAttendantID, int meetingObjKey, int meetingInstanceID, int mmObjKey, int userKey, String mode) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" INSERT INTO meeting_attendants( \n");
        _sql.append("     meeting_attendant_id, \n");
        _sql.append("     meeting_obj_key, \n");
        _sql.append("     meeting_instance_id, \n");
        _sql.append("     mm_obj_key, \n");
        _sql.append("     user_key, \n");
        _sql.append("     attendant_mode ) \n");
        _sql.append(" VALUES( \n");
        _sql.append("     :meetingAttendantID, \n");
        _sql.append("     :meetingObjKey, \n");
        _sql.append("     :meetingInstanceID, \n");
        _sql.append("     :mmObjKey, \n");
        _sql.append("     :userKey, \n");
        _sql.append("     :mode \n");
        _sql.append(" )");
        // Each named placeholder in the VALUES list must have a matching addValue entry here, or
        // the template cannot bind the statement.
        SqlParameterSource params = (new MapSqlParameterSource()).addValue("meetingAttendantID", meetingAttendantID).addValue("meetingObjKey", meetingObjKey).addValue("meetingInstanceID", meetingInstanceID).addValue("mmObjKey", mmObjKey).addValue("userKey", userKey).addValue("mode", mode);
        this.getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Inserts one external attendant with a caller-chosen ID. When read back through the attendant
     * UNIONs, company fills the org_name slot, name the user_name slot, and identifiedID the fifth
     * column that the readers sort on. Use 0 for instance and minutes keys to make the row
     * meeting-level.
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
        _sql.append("     attendant_mode) \n");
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
        // String arguments passed as null are bound as SQL nulls.
        SqlParameterSource params = (new MapSqlParameterSource()).addValue("meetingAttendantID", meetingAttendantID).addValue("meetingObjKey", meetingObjKey).addValue("meetingInstanceID", meetingInstanceID).addValue("mmObjKey", mmObjKey).addValue("identifiedID", identifiedID).addValue("name", name).addValue("company", company).addValue("title", title).addValue("email", email).addValue("workPhone", workPhone).addValue("workPhoneExt", workPhoneExt).addValue("mobilePhone", mobilePhone).addValue("mode", mode);
        this.getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Inserts one discussion row with a caller-chosen ID, linking an issue to a meeting, instance
     * or minutes by the same 0-means-meeting-level rule. resolution and note are stored whole; the
     * UNION-based readers later return only their first 4000 characters.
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
        _sql.append("     discussion_mode, \n");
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
        SqlParameterSource params = (new MapSqlParameterSource()).addValue("meetingDiscussionID", meetingDiscussionID).addValue("meetingObjKey", meetingObjKey).addValue("meetingInstanceID", meetingInstanceID).addValue("mmObjKey", mmObjKey).addValue("issueObjKey", issueObjKey).addValue("mode", mode).addValue("resolution", resolution).addValue("note", note).addValue("issueModLogKeys", issueModLogKeys);
        this.getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Marks one set of minutes with version_type 'F' and stamps published_at with the database's
     * CURRENT_TIMESTAMP, not the JVM clock. An unknown key updates nothing and raises no error,
     * since the row count is ignored. Calling it again moves published_at forward.
     */
    @Override
    public void publishMeetingMinutes(int mmObjKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE meeting_minutes \n");
        _sql.append(" SET version_type = 'F', \n");
        _sql.append("     published_at = CURRENT_TIMESTAMP \n");
        _sql.append(" WHERE mm_obj_key = :mmObjKey");
        SqlParameterSource params = (new MapSqlParameterSource()).addValue("mmObjKey", mmObjKey);
        this.getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Overwrites every listed column of one meeting with the given values, so callers must pass
     * the current value for fields they do not mean to change. last_modified_at takes the
     * database's clock. An unknown meeting key updates nothing and raises no error.
     */
    @Override
    public void updateMeeting(int meetingObjKey, String summary, int classificationKey, int meetingRoomKey, String otherLocation, int host, int manager, int contact, int recorder, int meetingDate, int startTime, int duration, int repeatType, int repeatGap, int repeatEndDate, String repeatModifier, String agenda, String note) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE meeting \n");
        _sql.append(" SET summary = :summary, \n");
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
        _sql.append("     last_modified_at = CURRENT_TIMESTAMP, \n");
        _sql.append("     note = :note \n");
        _sql.append(" WHERE meeting_obj_key = :meetingObjKey");
        // The numeric arguments are stored as given; no conversion of date, time or repeat values
        // happens here.
        SqlParameterSource params = (new MapSqlParameterSource()).addValue("meetingObjKey", meetingObjKey).addValue("summary", summary).addValue("classificationKey", classificationKey).addValue("meetingRoomKey", meetingRoomKey).addValue("otherLocation", otherLocation).addValue("host", host).addValue("manager", manager).addValue("contact", contact).addValue("recorder", recorder).addValue("meetingDate", meetingDate).addValue("startTime", startTime).addValue("duration", duration).addValue("repeatType", repeatType).addValue("repeatGap", repeatGap).addValue("repeatEndDate", repeatEndDate).addValue("repeatModifier", repeatModifier).addValue("agenda", agenda).addValue("note", note);
        this.getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Finds the leave-record issue for one year under a given worksheet app and master issue, by
     * matching uda0 exactly. The year is wrapped in commas before binding, so year text N matches
     * only a uda0 of exactly ",N,". When several issues match, the one with the smallest uda0,
     * then smallest issue key, is returned; null means none matched.
     */
    @Override
    public Issue getLeaveRecordIssueOfYear(int companyKey, String year, int leaveRecordIssueType, int wsaKey, int masterKey) {
        StringBuilder _sql = new StringBuilder();
        // The inherited issue select must end where a JOIN can follow and must use the alias isu,
        // since the next line joins against it.
        _sql.append(this.generateIssueSQL());
        _sql.append(" LEFT JOIN leave_manage_issue_type lmit ON (lmit.leave_record_issue_type= isu.issue_type AND lmit.wsa_obj_key= isu.root_obj_key AND lmit.company_key = isu.company_key) \n");
        _sql.append(" WHERE isu.company_key = :companyKey \n");
        _sql.append(" AND isu.issue_type = :leaveRecordIssueType \n");
        _sql.append(" AND isu.root_obj_key = :wsaKey \n");
        _sql.append(" AND isu.uda0 = :year \n");
        _sql.append(" AND isu.parent_obj_key = :masterKey \n");
        // The ordering decides which issue list.get(0) returns when more than one matches.
        _sql.append("     ORDER BY isu.uda0, isu.issue_obj_key ASC \n");

        try {
            // query() returns an empty list for no rows, which the isEmpty check turns into null.
            List<Issue> list = this.getNamedParameterJdbcTemplate().query(_sql.toString(), (new MapSqlParameterSource("companyKey", companyKey)).addValue("year", "," + year + ",").addValue("wsaKey", wsaKey).addValue("leaveRecordIssueType", leaveRecordIssueType).addValue("masterKey", masterKey), new IssueRowMapper());
            return list.isEmpty() ? null : list.get(0);
        } catch (EmptyResultDataAccessException e) {
            return null;
        }
    }

    /**
     * Finds the first leave-record issue under a worksheet app and master issue whose uda10 is at
     * or after leaveEndDate, ordered by uda0 then issue key. leaveEndDate is bound as a String, so
     * the comparison follows the database's rules for uda10's column type. Returns null when
     * nothing matches.
     */
    @Override
    public Issue getLeaveRecordIssueInSettlement(int companyKey, int leaveRecordIssueType, String leaveEndDate, int wsaKey, int masterKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(this.generateIssueSQL());
        _sql.append(" LEFT JOIN leave_manage_issue_type lmit ON (lmit.leave_record_issue_type= isu.issue_type AND lmit.wsa_obj_key= isu.root_obj_key AND lmit.company_key = isu.company_key) \n");
        _sql.append(" WHERE isu.company_key = :companyKey \n");
        _sql.append(" AND isu.issue_type = :leaveRecordIssueType \n");
        _sql.append(" AND isu.uda10 >= :leaveEndDate \n");
        _sql.append(" AND isu.root_obj_key = :wsaKey \n");
        _sql.append(" AND isu.parent_obj_key = :masterKey \n");
        _sql.append("     ORDER BY isu.uda0, isu.issue_obj_key ASC \n");

        try {
            List<Issue> list = this.getNamedParameterJdbcTemplate().query(_sql.toString(), (new MapSqlParameterSource("companyKey", companyKey)).addValue("leaveRecordIssueType", leaveRecordIssueType).addValue("leaveEndDate", leaveEndDate).addValue("wsaKey", wsaKey).addValue("masterKey", masterKey), new IssueRowMapper());
            // Returns only the first match after ordering; later matches are discarded.
            return list.isEmpty() ? null : list.get(0);
        } catch (EmptyResultDataAccessException e) {
            return null;
        }
    }

    /**
     * Builds a last-modified range covering the last latest days, from midnight latest days ago to
     * 23:59:59 today. A negative value returns an empty string. For example, latest 0 gives today
     * 00:00:00 to today 23:59:59, and latest 7 starts at midnight seven days back. Dates are
     * computed in the JVM's default time zone.
     */
    @Override
    public String computeQueryNewestRange(int latest) {
        if (latest < 0) {
            return "";
        } else {
            // Digits and colons are not SimpleDateFormat pattern letters, so "00:00:00" and
            // "23:59:59" are copied literally after the date. New formatters are made per call,
            // because SimpleDateFormat instances are not thread-safe.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd 00:00:00");
            SimpleDateFormat formatter2 = new SimpleDateFormat("yyyy-MM-dd 23:59:59");
            String currentDateStr = formatter2.format(new Date());
            long DAY_IN_MS = 86400000L;
            // latest is widened to long before multiplying. Thirty days is 2,592,000,000 ms, which
            // would exceed the int maximum of 2,147,483,647.
            Date latestDate = new Date(System.currentTimeMillis() - (long) latest * DAY_IN_MS);
            String latestDateStr = formatter.format(latestDate);
            // BETWEEN includes both ends, and the masks match the text produced by the formatters
            // above.
            return String.format(" AND isu.last_modified_at BETWEEN TO_TIMESTAMP('%s', 'YYYY-MM-DD HH24:MI:SS') AND TO_TIMESTAMP('%s', 'YYYY-MM-DD HH24:MI:SS')", latestDateStr, currentDateStr);
        }
    }

    /**
     * Turns the query's lastModifiedFrom and lastModifiedTo epoch-millisecond fields into a
     * last-modified condition. A value of 0 or less counts as unset. Both set gives a BETWEEN,
     * only one set gives a one-sided bound, and neither gives an empty string. Each bound is
     * widened to whole days: a From at any moment of a day starts at 00:00:00, and a To extends to
     * 23:59:59 of its day, in the JVM's default time zone.
     */
    @Override
    public String computeLastModifiedQueryV2(IssueQueryV2 q) {
        SimpleDateFormat fromFormat = new SimpleDateFormat("yyyy-MM-dd 00:00:00");
        SimpleDateFormat toFormat = new SimpleDateFormat("yyyy-MM-dd 23:59:59");
        if (q.lastModifiedTo > 0L && q.lastModifiedFrom > 0L) {
            // Timestamp is a java.util.Date, so the formatters accept it directly.
            return String.format(" AND isu.last_modified_at BETWEEN TO_TIMESTAMP('%s', 'YYYY-MM-DD HH24:MI:SS') AND TO_TIMESTAMP('%s', 'YYYY-MM-DD HH24:MI:SS')", fromFormat.format(new Timestamp(q.lastModifiedFrom)), toFormat.format(new Timestamp(q.lastModifiedTo)));
        } else if (q.lastModifiedFrom > 0L) {
            return String.format(" AND isu.last_modified_at >= TO_TIMESTAMP('%s', 'YYYY-MM-DD HH24:MI:SS') ", fromFormat.format(new Timestamp(q.lastModifiedFrom)));
        } else {
            return q.lastModifiedTo > 0L ? String.format(" AND isu.last_modified_at <= TO_TIMESTAMP('%s', 'YYYY-MM-DD HH24:MI:SS') ", toFormat.format(new Timestamp(q.lastModifiedTo))) : "";
        }
    }

    /**
     * Builds a condition on an unqualified executed_at column from date strings, so the outer
     * query must have exactly one executed_at in scope. Blank strings mean unset, and a null
     * string throws from isBlank. The masks expect each date as YYYY-MM-DD, followed by the
     * appended time. For example, start "S" and a blank end give " AND executed_at >=
     * TO_TIMESTAMP('S 00:00:00', ...)".
     */
    @Override
    public String genExecutedAtRange(String start, String end) {
        if (!start.isBlank() && !end.isBlank()) {
            // Quotes are doubled before the values are placed inside the single-quoted literals,
            // so a quote in the input cannot end the literal early.
            start = escapeLiteral(start);
            end = escapeLiteral(end);
            return String.format(" AND executed_at BETWEEN TO_TIMESTAMP('%s 00:00:00', 'YYYY-MM-DD HH24:MI:SS') AND TO_TIMESTAMP('%s 23:59:59', 'YYYY-MM-DD HH24:MI:SS') \n", start, end);
        } else if (!start.isBlank()) {
            return String.format(" AND executed_at >= TO_TIMESTAMP('%s 00:00:00', 'YYYY-MM-DD HH24:MI:SS') \n", escapeLiteral(start));
        } else {
            return !end.isBlank() ? String.format(" AND executed_at <= TO_TIMESTAMP('%s 23:59:59', 'YYYY-MM-DD HH24:MI:SS') \n", escapeLiteral(end)) : "";
        }
    }

    /**
     * Same rules as genExecutedAtRange, but for any column. prefix is placed directly before AND
     * with no space added, so the caller supplies any spacing. columnName is inserted as given;
     * only start and end pass through escapeLiteral. For example, prefix " ", column
     * "x.created_at" and end "E" alone give " AND x.created_at <= TO_TIMESTAMP('E 23:59:59',
     * ...)".
     */
    @Override
    public String genTimeStampQueryRange(String prefix, String columnName, String start, String end) {
        if (!start.isBlank() && !end.isBlank()) {
            start = escapeLiteral(start);
            end = escapeLiteral(end);
            return String.format("%sAND %s BETWEEN TO_TIMESTAMP('%s 00:00:00', 'YYYY-MM-DD HH24:MI:SS') AND TO_TIMESTAMP('%s 23:59:59', 'YYYY-MM-DD HH24:MI:SS') \n", prefix, columnName, start, end);
        } else if (!start.isBlank()) {
            return String.format("%sAND %s >= TO_TIMESTAMP('%s 00:00:00', 'YYYY-MM-DD HH24:MI:SS') \n", prefix, columnName, escapeLiteral(start));
        } else {
            // Both blank returns an empty string, so callers can append the result
            // unconditionally.
            return !end.isBlank() ? String.format("%sAND %s <= TO_TIMESTAMP('%s 23:59:59', 'YYYY-MM-DD HH24:MI:SS') \n", prefix, columnName, escapeLiteral(end)) : "";
        }
    }

    /**
     * Doubles every single quote, which is how standard SQL writes a quote inside a string
     * literal; for example, "a'b" becomes "a''b". A null value throws from replace.
     */
    private static String escapeLiteral(String value) {
        return value.replace("'", "''");
    }
}
