/*
 * Builds and runs SQL Server statements (TOP, getdate, TRY_CONVERT, NVARCHAR casts) through the
 * inherited named-parameter JDBC template. They read and update issues, actions, meeting
 * discussions, meetings and leave-record data for the base MarsDao. Issue reads assemble one long
 * column list (fixed issue fields, the 200 columns uda0 to uda199, then text, flag and meeting
 * fields), join it to users, organizations, workflow state and project or worksheet tables, and
 * map each row with IssueRowMapper. Query builders return text that stops after the joins, so
 * callers append WHERE, optional caller-supplied Literal fragments and ORDER BY in that order.
 * Per-user reads run several queries or UNION branches, one for each way a user can reach a
 * record, and merge the results; most updates overwrite one row by key and append to memo columns.
 */
package com.fenmetia.tm.data.dao;

import com.fenmetia.framework.common.Literal;
import com.fenmetia.tm.data.Action;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.MarsUdaDef;
import com.fenmetia.tm.data.MeetingDiscussion;
import com.fenmetia.tm.data.dao.mapper.ActionRowMapper;
import com.fenmetia.tm.data.dao.mapper.IssueRowMapper;
import com.fenmetia.tm.data.dao.mapper.MeetingDiscussionRowMapper;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.RowCallbackHandler;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.stereotype.Repository;

@Repository
public class MarsMQDao extends MarsDao {

    /**
     * Select-list fragment naming isu.uda0 through isu.uda199, one per line, each ending in a
     * comma, so whatever follows it must be another column; generateIssueSQL follows it with
     * isu.description. It is built once when the class loads and is then only read, so every call
     * to generateIssueSQL shares the same text.
     */
    private static final String UDAs_SQL;

    static {
        // The loop runs i from 0 to 199, appending for example "     isu.uda0, \n" on the first
        // pass and "     isu.uda199, \n" on the last, 200 lines in all. Unlike the per-query loops
        // elsewhere in this class, these columns are not cast, which matches generateIssueSQL
        // having no DISTINCT.
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < 200; i++) {
            s.append("     isu.uda").append(i).append(", \n");
        }
        UDAs_SQL = s.toString();
    }

    /**
     * Passes 1 to the inherited setDbType when the repository is constructed, so the setting is in
     * place before any query method of this instance runs.
     */
    public MarsMQDao() {
        setDbType(1);
    }

    /**
     * Base-class entry point that asks for no row limit by delegating with needTop false, so the
     * text begins " SELECT isu.company_key".
     */
    @Override
    public String generateIssueSQL() {
        return generateIssueSQL(false, 0);
    }

    /**
     * Returns the issue SELECT with all its joins and no WHERE clause; the caller appends any
     * further joins, then WHERE, then ORDER BY, as the leave-record lookups below do. TOP is
     * written only when needTop is true and topAmount is positive: (true, 1) gives " SELECT TOP 1
     * isu.company_key", while (true, 0), (true, -3) and (false, 5) give no limit. topAmount is an
     * int, so only its digits reach the SQL text.
     */
    public String generateIssueSQL(boolean needTop, int topAmount) {
        StringBuilder sql = new StringBuilder();
        // Get issue values
        if (needTop && topAmount > 0) {
            sql.append(" SELECT TOP " + topAmount + " isu.company_key, \n");
        } else {
            sql.append(" SELECT isu.company_key, \n");
        }
        sql.append("     c.language, \n");
        sql.append("     c.timezone_id, \n");
        sql.append("     isu.issue_obj_key, \n");
        sql.append("     isu.root_obj_key, \n");
        sql.append("     rp.proj_name, \n");
        sql.append("     isu.parent_obj_key, \n");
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
        sql.append("     td.deadline, \n");
        sql.append("     tow.todo_owner, \n");
        sql.append("     isu.priority, \n");
        sql.append("     ip.summary, \n");
        sql.append("     isu.summary, \n");
        sql.append("     isu.owner, \n");
        sql.append("     ou.user_id, \n");
        sql.append("     ou.user_name, \n");
        sql.append("     ou.org_obj_key, \n");
        sql.append("     ouorg.org_name, \n");
        sql.append("     isu.manager, \n");
        // The aliases managerID and manager_name set the manager's columns apart from the owner's
        // user_id and user_name. The creator's cu.user_id and cu.user_name stay unaliased, so
        // those column names occur twice in the result set, as summary does with ip, isu and mi.
        sql.append("     mu.user_id AS managerID, \n");
        sql.append("     mu.user_name AS manager_name, \n");
        sql.append("     mu.org_obj_key, \n");
        sql.append("     muorg.org_name, \n");
        sql.append("     isu.created_by, \n");
        sql.append("     cu.user_id, \n");
        sql.append("     cu.user_name, \n");
        sql.append("     isu.created_at, \n");
        sql.append("     o.obj_type, \n");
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
        // The 200 uda columns sit between knowledge_type and description. The other issue queries
        // in this class build the same 200 columns in this same slot with their own loops, so a
        // column added or moved here must be matched in each of them.
        sql.append(UDAs_SQL);
        sql.append("     isu.description, \n");
        sql.append("     isu.solution, \n");
        sql.append("     isu.memo, \n");
        sql.append("     rp.taskflow_enabled_flag, \n");
        sql.append("     pou.org_obj_key,  \n");
        sql.append("     rp.is_archived_flag,   \n");
        sql.append("     isu.is_archived_flag, \n");
        // Correlated scalar subquery that counts attachment rows whose parent_obj_key is this
        // issue and whose parent_type is 10. It yields 0, not NULL, when there are none, and being
        // scalar it adds no rows to the join.
        sql.append("     (SELECT count(*) FROM attachment a1 WHERE isu.issue_obj_key = a1.parent_obj_key AND a1.parent_type = 10) AS attachment_number, \n");
        sql.append("     isu.last_modified_at, \n");
        sql.append("     isu.originator_key, \n");
        sql.append("     isu.originator_type, \n");
        sql.append("     it.show_attachment_flag, \n");
        // COALESCE turns a missing process_instance row, or a NULL flag on a present one, into
        // 'N', so this column is never NULL.
        sql.append("     COALESCE(pi.is_applied_signature_flag, 'N') AS is_applied_signature_flag, \n");
        sql.append("     isu.error_code, \n");
        sql.append("     isu.error_message, \n");
        sql.append("     mi.meeting_instance_key, \n");
        sql.append("     mi.summary, \n");
        sql.append("     mi.start_date, \n");
        sql.append("     mi.start_time, \n");
        sql.append("     it.show_signature_record_flag \n");
        sql.append(" FROM issue isu \n");
        // company here, and the creator (cu) and issue type (it) below, are inner joins that drop
        // any issue whose matching row is absent. Every other table is a LEFT JOIN, so its columns
        // come back NULL when no row matches and the issue still appears.
        sql.append(" JOIN company c ON c.company_key = isu.company_key \n");
        sql.append(" LEFT JOIN tm_user ou ON (ou.user_key = isu.owner) \n");
        sql.append(" LEFT JOIN tm_user mu ON (mu.user_key = isu.manager) \n");
        // Organization rows are matched on company, org key and type together, with the type taken
        // from the user's org_type. The owner (ou) and manager (mu) joins must come before these,
        // because these ON clauses read their columns.
        sql.append(" LEFT JOIN organization ouorg ON (ouorg.company_key = isu.company_key \n");
        sql.append("          AND ouorg.org_obj_key = ou.org_obj_key AND ouorg.type = ou.org_type \n");
        sql.append("     ) \n");
        sql.append(" LEFT JOIN organization muorg ON (muorg.company_key = isu.company_key \n");
        sql.append("          AND muorg.org_obj_key = mu.org_obj_key AND muorg.type = mu.org_type \n");
        sql.append("     ) \n");
        sql.append(" JOIN tm_user cu ON (cu.user_key = isu.created_by) \n");
        sql.append(" JOIN issue_type it ON (it.issue_type_key = isu.issue_type) \n");
        sql.append(" LEFT JOIN issue_state_def isd ON (isd.company_key = isu.company_key AND isd.state_key = isu.issue_state_key) \n");
        // to_do is matched on both the issue key and the issue's current process_instance_key, so
        // a to_do row left from another process instance supplies no deadline.
        sql.append(" LEFT JOIN to_do td ON (td.obj_key = isu.issue_obj_key AND td.process_instance_key = isu.process_instance_key) \n");
        sql.append(" LEFT JOIN todo_owner tow ON (tow.company_key = isu.company_key AND tow.obj_type = 10 AND tow.obj_key = isu.issue_obj_key) \n");
        sql.append(" LEFT JOIN process pro ON (pro.company_key = isu.company_key AND pro.process_key = isu.process_key) \n");
        sql.append(" LEFT JOIN process_instance pi ON (pi.company_key = isu.company_key AND pi.process_instance_key = isu.process_instance_key) \n");
        sql.append(" LEFT JOIN state_instance s ON (s.state_instance_key = isu.workflow_state_instance_key) \n");
        sql.append(" LEFT JOIN issue_priority ip ON (ip.company_key = isu.company_key AND ip.priority_key = isu.priority) \n");
        // The project table is joined twice. rp, by root_obj_key, supplies the name and the
        // taskflow and archived flags. p, by parent_obj_key, supplies the owner key and, through
        // pou, the owner's org key. topic, task and obj_ref are also probed with parent_obj_key,
        // and each returns NULLs when the parent is not in its table.
        sql.append(" LEFT JOIN project rp ON rp.proj_obj_key = isu.root_obj_key \n");
        sql.append(" LEFT JOIN project p ON p.proj_obj_key = isu.parent_obj_key \n");
        sql.append(" LEFT JOIN tm_user pou ON pou.user_key=p.proj_owner_key \n");
        sql.append(" LEFT JOIN topic t ON t.topic_obj_key = isu.parent_obj_key \n");
        sql.append(" LEFT JOIN (select task_owner_key, task_obj_key from task) k on (k.task_obj_key = isu.parent_obj_key) \n");
        sql.append(" LEFT JOIN (select obj_type, obj_key from obj_ref) o on (o.obj_key = isu.parent_obj_key) \n");
        sql.append(" LEFT JOIN meeting_instance_v2 mi ON mi.meeting_instance_key = isu.meeting_instance_key \n");

        // The text ends after the last join with a newline, so a clause appended by the caller
        // starts on a fresh line.
        return sql.toString();
    }

    /**
     * Returns the issues of one company, narrowed by an optional caller fragment and, unless
     * latest is "-1", by last_modified_at. The single query uses DISTINCT because the action join
     * can repeat an issue once per action; since no action column is selected, those repeats are
     * identical and collapse into one row. The size of the list is logged at info level before it
     * is returned.
     */
    @Override
    public List<Issue> findIssuesByCompany(int companyKey, Literal extraWhere, final String latest) {
        StringBuilder _sql = new StringBuilder();
        String latestSQL = "";
        // start keeps latest as it is and is bound as latestStart in every case. When latest is
        // "-1" the statement never names :latestStart, so the unused value does no harm. A null
        // latest does not equal "-1" and is passed to generateStartDate.
        String start = latest;
        if (!"-1".equals(latest)) {
            start = dbUtil.generateStartDate(latest);
            latestSQL = " AND isu.last_modified_at >= :latestStart ";
        }
        _sql.append(" SELECT DISTINCT \n");
        _sql.append("     isu.company_key, \n");
        _sql.append("     c.language, \n");
        _sql.append("     c.timezone_id, \n");
        _sql.append("     isu.issue_obj_key, \n");
        _sql.append("     isu.root_obj_key, \n");
        // In this query the shorter text columns are cast to NVARCHAR(4000) and the uda,
        // description, solution and memo columns to NVARCHAR(MAX). The values DISTINCT compares
        // are therefore plain NVARCHAR, whereas generateIssueSQL uses neither DISTINCT nor casts.
        _sql.append("     CAST(rp.proj_name AS NVARCHAR(4000)), \n");
        _sql.append("     isu.parent_obj_key, \n");
        _sql.append("     isu.process_key, \n");
        _sql.append("     isu.process_instance_key, \n");
        _sql.append("     isu.workflow_state_key, \n");
        _sql.append("     isu.workflow_state_instance_key, \n");
        _sql.append("     isu.issue_state_key, \n");
        _sql.append("     CAST(isd.state_name AS NVARCHAR(4000)), \n");
        _sql.append("     CAST(pro.process_id AS NVARCHAR(4000)), \n");
        _sql.append("     CAST(pro.process_name AS NVARCHAR(4000)), \n");
        _sql.append("     CAST(s.display AS NVARCHAR(4000)), \n");
        _sql.append("     s.is_multi_decision_flag, \n");
        _sql.append("     isd.is_finish_state_flag, \n");
        _sql.append("     isd.is_terminate_state_flag, \n");
        _sql.append("     s.is_finished_state_flag, \n");
        _sql.append("     s.is_rejected_state_flag, \n");
        _sql.append("     td.deadline, \n");
        _sql.append("     CAST(tow.todo_owner AS NVARCHAR(4000)), \n");
        _sql.append("     isu.priority, \n");
        _sql.append("     ip.summary, \n");
        _sql.append("     isu.summary, \n");
        _sql.append("     isu.owner, \n");
        _sql.append("     ou.user_id, \n");
        _sql.append("     CAST(ou.user_name AS NVARCHAR(4000)), \n");
        _sql.append("     ou.org_obj_key, \n");
        _sql.append("     CAST(ouorg.org_name AS NVARCHAR(4000)), \n");
        _sql.append("     isu.manager, \n");
        _sql.append("     mu.user_id AS managerID, \n");
        _sql.append("     CAST(mu.user_name AS NVARCHAR(4000)) AS manager_name, \n");
        _sql.append("     mu.org_obj_key, \n");
        _sql.append("     CAST(muorg.org_name AS NVARCHAR(4000)), \n");
        _sql.append("     isu.created_by, \n");
        _sql.append("     cu.user_id, \n");
        _sql.append("     CAST(cu.user_name AS NVARCHAR(4000)), \n");
        _sql.append("     isu.created_at, \n");
        _sql.append("     o.obj_type, \n");
        // This query takes the owner key from rp, the root project, where generateIssueSQL takes
        // it from p, the parent project. The owner's org key column (pou) is likewise reached
        // through rp's owner here.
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
        // Builds the same 200 uda columns as UDAs_SQL but with a cast each: i from 0 to 199 gives
        // "     CAST(isu.uda0 AS NVARCHAR(MAX)), \n" through the uda199 line.
        for (int i = 0; i < 200; i++) {
            _sql.append("     CAST(isu.uda").append(i).append(" AS NVARCHAR(MAX)), \n");
        }
        _sql.append("     CAST(isu.description AS NVARCHAR(MAX)), \n");
        _sql.append("     CAST(isu.solution AS NVARCHAR(MAX)), \n");
        _sql.append("     CAST(isu.memo AS NVARCHAR(MAX)), \n");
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
        // The action and its owner's user and organization (a, aou, aouorg) are joined but none of
        // their columns is selected. Only an extraWhere fragment that names these aliases can use
        // them, and their only other effect is the row repetition that DISTINCT removes.
        _sql.append(" LEFT JOIN action a ON a.issue_obj_key = isu.issue_obj_key \n");
        // Most joins here are FULL JOINs, but the WHERE clause requires isu.company_key to equal
        // the parameter. A row with no issue side cannot satisfy that, so every returned row is
        // built from an issue.
        _sql.append(" FULL JOIN tm_user ou ON (ou.user_key = isu.owner) \n");
        _sql.append(" FULL JOIN tm_user mu ON (mu.user_key = isu.manager) \n");
        _sql.append(" FULL JOIN tm_user aou ON (aou.user_key = a.owner) \n");
        _sql.append(" LEFT JOIN organization ouorg ON (ouorg.company_key = isu.company_key AND \n");
        _sql.append("     ouorg.org_obj_key = ou.org_obj_key AND ouorg.type = ou.org_type \n");
        _sql.append(" ) \n");
        _sql.append(" LEFT JOIN organization muorg ON (muorg.company_key = isu.company_key AND \n");
        _sql.append("     muorg.org_obj_key = mu.org_obj_key AND muorg.type = mu.org_type \n");
        _sql.append(" ) \n");
        _sql.append(" LEFT JOIN organization aouorg ON (aouorg.company_key = isu.company_key AND \n");
        _sql.append("     aouorg.org_obj_key = aou.org_obj_key AND aouorg.type = aou.org_type \n");
        _sql.append(" ) \n");
        _sql.append(" FULL JOIN tm_user cu ON (cu.user_key = isu.created_by) \n");
        _sql.append(" FULL JOIN issue_type it ON (it.issue_type_key = isu.issue_type) \n");
        _sql.append(" FULL JOIN issue_state_def isd ON (isd.company_key = isu.company_key AND isd.state_key = isu.issue_state_key) \n");
        _sql.append(" FULL JOIN to_do td ON (td.obj_key = isu.issue_obj_key AND td.process_instance_key = isu.process_instance_key) \n");
        _sql.append(" FULL JOIN todo_owner tow ON (tow.company_key = isu.company_key AND tow.obj_type = 10 AND tow.obj_key = isu.issue_obj_key) \n");
        _sql.append(" FULL JOIN process pro ON (pro.company_key = isu.company_key AND pro.process_key = isu.process_key) \n");
        _sql.append(" LEFT JOIN process_instance pi ON (pi.company_key = isu.company_key AND pi.process_instance_key = isu.process_instance_key) \n");
        _sql.append(" FULL JOIN state_instance s ON (s.state_instance_key = isu.workflow_state_instance_key) \n");
        _sql.append(" FULL JOIN issue_priority ip ON (ip.company_key = isu.company_key AND ip.priority_key = isu.priority) \n");
        _sql.append(" FULL JOIN project rp ON rp.proj_obj_key = isu.root_obj_key \n");
        _sql.append(" FULL JOIN tm_user pou ON pou.user_key = rp.proj_owner_key \n");
        _sql.append(" FULL JOIN topic t ON t.topic_obj_key = isu.parent_obj_key \n");
        _sql.append(" FULL JOIN task k ON k.task_obj_key = isu.parent_obj_key \n");
        _sql.append(" FULL JOIN obj_ref o ON o.obj_key = isu.parent_obj_key \n");
        _sql.append(" LEFT JOIN meeting_instance_v2 mi ON mi.meeting_instance_key = isu.meeting_instance_key \n");
        _sql.append(" WHERE isu.company_key = :companyKey \n");
        // The last-modified bound is added whether or not extraWhere is given. extraWhere must
        // start with a connective such as AND.
        if (extraWhere != null) {
            // extraWhere is written into the statement as text, not bound as a value. It must
            // therefore already be valid SQL over this query's aliases, and it must end with a
            // complete expression, because latestSQL or nothing follows it.
            _sql.append(" ").append(extraWhere);
        }
        // latestSQL is either empty or " AND isu.last_modified_at >= :latestStart ", and it is
        // appended last, so it always follows the caller fragment.
        _sql.append(latestSQL).append(" ");

        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("latestStart", start);
        // A company with no matching issues gives an empty list, which is logged as 0.
        List<Issue> issues = getNamedParameterJdbcTemplate().query(_sql.toString(), params, new IssueRowMapper());
        _cat.info("findIssuesByCompany query {} issues", issues.size());
        return issues;
    }

    /**
     * Collects the issues one user can reach in a company with four separate queries: issues with
     * root_obj_key 0 and visibility 'P', issues of projects the user leads or belongs to, issues
     * the user owns or manages, and issues of worksheets whose mars_enabled_flag is 'Y'. The
     * results are merged by issue key. extraWhere, together with the last-modified bound, applies
     * to the first three queries; workSheetExtraWhere alone applies to the fourth.
     */
    @Override
    public List<Issue> findIssuesByUser(int companyKey, int userKey, Literal extraWhere, Literal workSheetExtraWhere,
                                        final String latest) {
        StringBuilder _sql = new StringBuilder();
        String latestSQL = "";
        String start = latest;
        // Same rule as findIssuesByCompany: "-1" leaves latestSQL empty, and any other value is
        // converted by dbUtil.generateStartDate and bound as latestStart.
        if (!"-1".equals(latest)) {
            start = dbUtil.generateStartDate(latest);
            latestSQL = " AND isu.last_modified_at >= :latestStart ";
        }
        // One parameter source is built up front and reused by all four queries.
        // NamedParameterJdbcTemplate binds only the names a statement contains, so an entry such
        // as latestStart, which the worksheet query never names, is ignored there.
        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("userKey", userKey)
                .addValue("latestStart", start);

        _sql.append(" SELECT \n");
        _sql.append("     isu.company_key, \n");
        _sql.append("     c.language, \n");
        _sql.append("     c.timezone_id, \n");
        _sql.append("     isu.issue_obj_key, \n");
        _sql.append("     isu.root_obj_key, \n");
        _sql.append("     CAST(rp.proj_name AS NVARCHAR(4000)), \n");
        _sql.append("     isu.parent_obj_key, \n");
        _sql.append("     isu.process_key, \n");
        _sql.append("     isu.process_instance_key, \n");
        _sql.append("     isu.workflow_state_key, \n");
        _sql.append("     isu.workflow_state_instance_key, \n");
        _sql.append("     isu.issue_state_key, \n");
        _sql.append("     CAST(isd.state_name AS NVARCHAR(4000)), \n");
        _sql.append("     CAST(pro.process_id AS NVARCHAR(4000)), \n");
        _sql.append("     CAST(pro.process_name AS NVARCHAR(4000)), \n");
        _sql.append("     CAST(s.display AS NVARCHAR(4000)), \n");
        _sql.append("     s.is_multi_decision_flag, \n");
        _sql.append("     isd.is_finish_state_flag, \n");
        _sql.append("     isd.is_terminate_state_flag, \n");
        _sql.append("     s.is_finished_state_flag, \n");
        _sql.append("     s.is_rejected_state_flag, \n");
        _sql.append("     td.deadline, \n");
        _sql.append("     CAST(tow.todo_owner AS NVARCHAR(4000)), \n");
        _sql.append("     isu.priority, \n");
        _sql.append("     ip.summary, \n");
        _sql.append("     isu.summary, \n");
        _sql.append("     isu.owner, \n");
        _sql.append("     ou.user_id, \n");
        _sql.append("     CAST(ou.user_name AS NVARCHAR(4000)), \n");
        _sql.append("     ou.org_obj_key, \n");
        _sql.append("     CAST(ouorg.org_name AS NVARCHAR(4000)), \n");
        _sql.append("     isu.manager, \n");
        _sql.append("     mu.user_id AS managerID, \n");
        _sql.append("     CAST(mu.user_name AS NVARCHAR(4000)) AS manager_name, \n");
        _sql.append("     mu.org_obj_key, \n");
        _sql.append("     CAST(muorg.org_name AS NVARCHAR(4000)), \n");
        _sql.append("     isu.created_by, \n");
        _sql.append("     cu.user_id, \n");
        _sql.append("     CAST(cu.user_name AS NVARCHAR(4000)), \n");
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
        for (int i = 0; i < 200; i++) {
            _sql.append("     CAST(isu.uda").append(i).append(" AS NVARCHAR(MAX)), \n");
        }
        _sql.append("     CAST(isu.description AS NVARCHAR(MAX)), \n");
        _sql.append("     CAST(isu.solution AS NVARCHAR(MAX)), \n");
        _sql.append("     CAST(isu.memo AS NVARCHAR(MAX)), \n");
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
        _sql.append(" FULL JOIN tm_user ou ON (ou.user_key = isu.owner) \n");
        _sql.append(" FULL JOIN tm_user mu ON (mu.user_key = isu.manager) \n");
        _sql.append(" LEFT JOIN organization ouorg ON (ouorg.company_key = isu.company_key AND \n");
        _sql.append("     ouorg.org_obj_key = ou.org_obj_key AND ouorg.type = ou.org_type \n");
        _sql.append(" ) \n");
        _sql.append(" LEFT JOIN organization muorg ON (muorg.company_key = isu.company_key AND \n");
        _sql.append("     muorg.org_obj_key = mu.org_obj_key AND muorg.type = mu.org_type \n");
        _sql.append(" ) \n");
        _sql.append(" FULL JOIN tm_user cu ON (cu.user_key = isu.created_by) \n");
        _sql.append(" FULL JOIN issue_type it ON (it.issue_type_key = isu.issue_type) \n");
        _sql.append(" FULL JOIN issue_state_def isd ON (isd.company_key = isu.company_key AND isd.state_key = isu.issue_state_key) \n");
        _sql.append(" FULL JOIN to_do td ON (td.obj_key = isu.issue_obj_key AND td.process_instance_key = isu.process_instance_key) \n");
        _sql.append(" FULL JOIN todo_owner tow ON (tow.company_key = isu.company_key AND tow.obj_type = 10 AND tow.obj_key = isu.issue_obj_key) \n");
        _sql.append(" FULL JOIN process pro ON (pro.company_key = isu.company_key AND pro.process_key = isu.process_key) \n");
        _sql.append(" LEFT JOIN process_instance pi ON (pi.company_key = isu.company_key AND pi.process_instance_key = isu.process_instance_key) \n");
        _sql.append(" FULL JOIN state_instance s ON (s.state_instance_key = isu.workflow_state_instance_key) \n");
        _sql.append(" FULL JOIN issue_priority ip ON (ip.company_key = isu.company_key AND ip.priority_key = isu.priority) \n");
        _sql.append(" FULL JOIN project rp ON rp.proj_obj_key = isu.root_obj_key \n");
        _sql.append(" FULL JOIN tm_user pou ON pou.user_key = rp.proj_owner_key \n");
        _sql.append(" FULL JOIN topic t ON t.topic_obj_key = isu.parent_obj_key \n");
        _sql.append(" FULL JOIN task k ON k.task_obj_key = isu.parent_obj_key \n");
        _sql.append(" FULL JOIN obj_ref o ON o.obj_key = isu.parent_obj_key \n");
        _sql.append(" LEFT JOIN meeting_instance_v2 mi ON mi.meeting_instance_key = isu.meeting_instance_key \n");
        // Watcher only
        _sql.append(" WHERE isu.company_key = :companyKey \n");
        // Only issues with root_obj_key 0 and visibility 'P' qualify, and only when the user's own
        // tm_user row has org_type 0. That scalar subquery is NULL when the user has no row in the
        // company, and the comparison then fails. Because it gives the same verdict for every
        // issue, it switches the whole query on or off for this user.
        _sql.append("     AND isu.root_obj_key = 0 \n");
        _sql.append("     AND ((SELECT org_type FROM tm_user WHERE company_key = :companyKey AND user_key = :userKey) = 0) \n");
        _sql.append("     AND isu.visibility = 'P' \n");
        // In the first three queries latestSQL is appended together with extraWhere. When
        // extraWhere is null, neither the caller filter nor the last-modified bound is added to
        // that query.
        if (extraWhere != null) {
            _sql.append(" ").append(extraWhere).append(latestSQL).append(" \n");
        }
        // Each query makes its own round trip, and an empty list from one query does not affect
        // the others.
        List<Issue> list1 = getNamedParameterJdbcTemplate().query(_sql.toString(), params, new IssueRowMapper());

        // Project Leader and Project Team
        _sql = new StringBuilder();
        _sql.append(" SELECT \n");
        _sql.append("     isu.company_key, \n");
        _sql.append("     c.language, \n");
        _sql.append("     c.timezone_id, \n");
        _sql.append("     isu.issue_obj_key, \n");
        _sql.append("     isu.root_obj_key, \n");
        _sql.append("     CAST(rp.proj_name AS NVARCHAR(4000)), \n");
        _sql.append("     isu.parent_obj_key, \n");
        _sql.append("     isu.process_key, \n");
        _sql.append("     isu.process_instance_key, \n");
        _sql.append("     isu.workflow_state_key, \n");
        _sql.append("     isu.workflow_state_instance_key, \n");
        _sql.append("     isu.issue_state_key, \n");
        _sql.append("     CAST(isd.state_name AS NVARCHAR(4000)), \n");
        _sql.append("     CAST(pro.process_id AS NVARCHAR(4000)), \n");
        _sql.append("     CAST(pro.process_name AS NVARCHAR(4000)), \n");
        _sql.append("     CAST(s.display AS NVARCHAR(4000)), \n");
        _sql.append("     s.is_multi_decision_flag, \n");
        _sql.append("     isd.is_finish_state_flag, \n");
        _sql.append("     isd.is_terminate_state_flag, \n");
        _sql.append("     s.is_finished_state_flag, \n");
        _sql.append("     s.is_rejected_state_flag, \n");
        _sql.append("     td.deadline, \n");
        _sql.append("     CAST(tow.todo_owner AS NVARCHAR(4000)), \n");
        _sql.append("     isu.priority, \n");
        _sql.append("     ip.summary, \n");
        _sql.append("     isu.summary, \n");
        _sql.append("     isu.owner, \n");
        _sql.append("     ou.user_id, \n");
        _sql.append("     CAST(ou.user_name AS NVARCHAR(4000)), \n");
        _sql.append("     ou.org_obj_key, \n");
        _sql.append("     CAST(ouorg.org_name AS NVARCHAR(4000)), \n");
        _sql.append("     isu.manager, \n");
        _sql.append("     mu.user_id AS managerID, \n");
        _sql.append("     CAST(mu.user_name AS NVARCHAR(4000)) AS manager_name, \n");
        _sql.append("     mu.org_obj_key, \n");
        _sql.append("     CAST(muorg.org_name AS NVARCHAR(4000)), \n");
        _sql.append("     isu.created_by, \n");
        _sql.append("     cu.user_id, \n");
        _sql.append("     CAST(cu.user_name AS NVARCHAR(4000)), \n");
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
        for (int i = 0; i < 200; i++) {
            _sql.append("     CAST(isu.uda").append(i).append(" AS NVARCHAR(MAX)), \n");
        }
        _sql.append("     CAST(isu.description AS NVARCHAR(MAX)), \n");
        _sql.append("     CAST(isu.solution AS NVARCHAR(MAX)), \n");
        _sql.append("     CAST(isu.memo AS NVARCHAR(MAX)), \n");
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
        _sql.append(" FULL JOIN tm_user ou ON (ou.user_key = isu.owner) \n");
        _sql.append(" FULL JOIN tm_user mu ON (mu.user_key = isu.manager) \n");
        _sql.append(" LEFT JOIN organization ouorg ON (ouorg.company_key = isu.company_key AND \n");
        _sql.append("     ouorg.org_obj_key = ou.org_obj_key AND ouorg.type = ou.org_type \n");
        _sql.append(" ) \n");
        _sql.append(" LEFT JOIN organization muorg ON (muorg.company_key = isu.company_key AND \n");
        _sql.append("     muorg.org_obj_key = mu.org_obj_key AND muorg.type = mu.org_type \n");
        _sql.append(" ) \n");
        _sql.append(" FULL JOIN tm_user cu ON (cu.user_key = isu.created_by) \n");
        _sql.append(" FULL JOIN issue_type it ON (it.issue_type_key = isu.issue_type) \n");
        _sql.append(" FULL JOIN issue_state_def isd ON (isd.company_key = isu.company_key AND isd.state_key = isu.issue_state_key) \n");
        _sql.append(" FULL JOIN to_do td ON (td.obj_key = isu.issue_obj_key AND td.process_instance_key = isu.process_instance_key) \n");
        _sql.append(" FULL JOIN todo_owner tow ON (tow.company_key = isu.company_key AND tow.obj_type = 10 AND tow.obj_key = isu.issue_obj_key) \n");
        _sql.append(" FULL JOIN process pro ON (pro.company_key = isu.company_key AND pro.process_key = isu.process_key) \n");
        _sql.append(" LEFT JOIN process_instance pi ON (pi.company_key = isu.company_key AND pi.process_instance_key = isu.process_instance_key) \n");
        _sql.append(" FULL JOIN state_instance s ON (s.state_instance_key = isu.workflow_state_instance_key) \n");
        _sql.append(" FULL JOIN issue_priority ip ON (ip.company_key = isu.company_key AND ip.priority_key = isu.priority) \n");
        _sql.append(" FULL JOIN project rp ON rp.proj_obj_key = isu.root_obj_key \n");
        _sql.append(" FULL JOIN tm_user pou ON pou.user_key = rp.proj_owner_key \n");
        _sql.append(" FULL JOIN topic t ON t.topic_obj_key = isu.parent_obj_key \n");
        _sql.append(" FULL JOIN task k ON k.task_obj_key = isu.parent_obj_key \n");
        _sql.append(" FULL JOIN obj_ref o ON o.obj_key = isu.parent_obj_key \n");
        _sql.append(" LEFT JOIN meeting_instance_v2 mi ON mi.meeting_instance_key = isu.meeting_instance_key \n");
        // by project participants or leaders
        _sql.append(" WHERE isu.company_key = :companyKey \n");
        // The project test is an IN over a UNION of project keys. It takes every project whose
        // proj_type is 'P' or whose owner is the user, plus projects listed in proj_member:
        // directly for member_type 'U', through a group the user belongs to for 'G', or through
        // the user's org_obj_key for 'O'.
        _sql.append("     AND root_obj_key IN ( \n");
        _sql.append("          SELECT proj_obj_key FROM project WHERE proj_type = 'P' OR proj_owner_key = :userKey \n");
        _sql.append("          UNION \n");
        _sql.append("          SELECT proj_obj_key FROM proj_member WHERE (user_key = :userKey and member_type = 'U') \n");
        _sql.append("               OR \n");
        _sql.append("                    (member_type = 'G' AND user_key IN (SELECT group_key FROM group_member WHERE user_key = :userKey)) \n");
        _sql.append("               OR \n");
        _sql.append("                    (member_type = 'O' AND user_key IN (SELECT org_obj_key FROM tm_user WHERE user_key = :userKey)) \n");
        _sql.append("     ) \n");
        if (extraWhere != null) {
            _sql.append(" ").append(extraWhere).append(latestSQL).append(" \n");
        }
        // This exclusion is appended after extraWhere, so extraWhere must be a complete chain of
        // AND terms. The NOT IN keeps issues whose root is a worksheet_app key out of this list;
        // worksheet issues come only from the fourth query.
        _sql.append("AND( \n");
        _sql.append("    isu.root_obj_key not in( \n");
        _sql.append("        SELECT wsa_obj_key FROM worksheet_app \n");
        _sql.append("    )\n");
        _sql.append(")\n");
        List<Issue> list2 = getNamedParameterJdbcTemplate().query(_sql.toString(), params, new IssueRowMapper());

        // Owner and Manager
        _sql = new StringBuilder();
        _sql.append(" SELECT \n");
        _sql.append("     isu.company_key, \n");
        _sql.append("     c.language, \n");
        _sql.append("     c.timezone_id, \n");
        _sql.append("     isu.issue_obj_key, \n");
        _sql.append("     isu.root_obj_key, \n");
        _sql.append("     CAST(rp.proj_name AS NVARCHAR(4000)), \n");
        _sql.append("     isu.parent_obj_key, \n");
        _sql.append("     isu.process_key, \n");
        _sql.append("     isu.process_instance_key, \n");
        _sql.append("     isu.workflow_state_key, \n");
        _sql.append("     isu.workflow_state_instance_key, \n");
        _sql.append("     isu.issue_state_key, \n");
        _sql.append("     CAST(isd.state_name AS NVARCHAR(4000)), \n");
        _sql.append("     CAST(pro.process_id AS NVARCHAR(4000)), \n");
        _sql.append("     CAST(pro.process_name AS NVARCHAR(4000)), \n");
        _sql.append("     CAST(s.display AS NVARCHAR(4000)), \n");
        _sql.append("     s.is_multi_decision_flag, \n");
        _sql.append("     isd.is_finish_state_flag, \n");
        _sql.append("     isd.is_terminate_state_flag, \n");
        _sql.append("     s.is_finished_state_flag, \n");
        _sql.append("     s.is_rejected_state_flag, \n");
        _sql.append("     td.deadline, \n");
        _sql.append("     CAST(tow.todo_owner AS NVARCHAR(4000)), \n");
        _sql.append("     isu.priority, \n");
        _sql.append("     ip.summary, \n");
        _sql.append("     isu.summary, \n");
        _sql.append("     isu.owner, \n");
        _sql.append("     ou.user_id, \n");
        _sql.append("     CAST(ou.user_name AS NVARCHAR(4000)), \n");
        _sql.append("     ou.org_obj_key, \n");
        _sql.append("     CAST(ouorg.org_name AS NVARCHAR(4000)), \n");
        _sql.append("     isu.manager, \n");
        _sql.append("     mu.user_id AS managerID, \n");
        _sql.append("     CAST(mu.user_name AS NVARCHAR(4000)) AS manager_name, \n");
        _sql.append("     mu.org_obj_key, \n");
        _sql.append("     CAST(muorg.org_name AS NVARCHAR(4000)), \n");
        _sql.append("     isu.created_by, \n");
        _sql.append("     cu.user_id, \n");
        _sql.append("     CAST(cu.user_name AS NVARCHAR(4000)), \n");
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
        for (int i = 0; i < 200; i++) {
            _sql.append("     CAST(isu.uda").append(i).append(" AS NVARCHAR(MAX)), \n");
        }
        _sql.append("     CAST(isu.description AS NVARCHAR(MAX)), \n");
        _sql.append("     CAST(isu.solution AS NVARCHAR(MAX)), \n");
        _sql.append("     CAST(isu.memo AS NVARCHAR(MAX)), \n");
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
        _sql.append(" FULL JOIN tm_user ou ON (ou.user_key = isu.owner) \n");
        _sql.append(" FULL JOIN tm_user mu ON (mu.user_key = isu.manager) \n");
        _sql.append(" LEFT JOIN organization ouorg ON (ouorg.company_key = isu.company_key AND \n");
        _sql.append("     ouorg.org_obj_key = ou.org_obj_key AND ouorg.type = ou.org_type \n");
        _sql.append(" ) \n");
        _sql.append(" LEFT JOIN organization muorg ON (muorg.company_key = isu.company_key AND \n");
        _sql.append("     muorg.org_obj_key = mu.org_obj_key AND muorg.type = mu.org_type \n");
        _sql.append(" ) \n");
        _sql.append(" FULL JOIN tm_user cu ON (cu.user_key = isu.created_by) \n");
        _sql.append(" FULL JOIN issue_type it ON (it.issue_type_key = isu.issue_type) \n");
        _sql.append(" FULL JOIN issue_state_def isd ON (isd.company_key = isu.company_key AND isd.state_key = isu.issue_state_key) \n");
        _sql.append(" FULL JOIN to_do td ON (td.obj_key = isu.issue_obj_key AND td.process_instance_key = isu.process_instance_key) \n");
        _sql.append(" FULL JOIN todo_owner tow ON (tow.company_key = isu.company_key AND tow.obj_type = 10 AND tow.obj_key = isu.issue_obj_key) \n");
        _sql.append(" FULL JOIN process pro ON (pro.company_key = isu.company_key AND pro.process_key = isu.process_key) \n");
        _sql.append(" LEFT JOIN process_instance pi ON (pi.company_key = isu.company_key AND pi.process_instance_key = isu.process_instance_key) \n");
        _sql.append(" FULL JOIN state_instance s ON (s.state_instance_key = isu.workflow_state_instance_key) \n");
        _sql.append(" FULL JOIN issue_priority ip ON (ip.company_key = isu.company_key AND ip.priority_key = isu.priority) \n");
        _sql.append(" FULL JOIN project rp ON rp.proj_obj_key = isu.root_obj_key \n");
        _sql.append(" FULL JOIN tm_user pou ON pou.user_key = rp.proj_owner_key \n");
        _sql.append(" FULL JOIN topic t ON t.topic_obj_key = isu.parent_obj_key \n");
        _sql.append(" FULL JOIN task k ON k.task_obj_key = isu.parent_obj_key \n");
        _sql.append(" FULL JOIN obj_ref o ON o.obj_key = isu.parent_obj_key \n");
        _sql.append(" LEFT JOIN meeting_instance_v2 mi ON mi.meeting_instance_key = isu.meeting_instance_key \n");
        // Owner or Manager
        _sql.append(" WHERE isu.company_key = :companyKey \n");
        // The user matches as either the issue's owner or its manager, with no visibility or
        // project test.
        _sql.append("     AND (isu.owner = :userKey OR isu.manager = :userKey) \n");
        if (extraWhere != null) {
            _sql.append(" ").append(extraWhere).append(latestSQL).append(" ");
        }
        // The same worksheet exclusion as in the project query, again placed after the optional
        // caller text.
        _sql.append("AND( \n");
        _sql.append("    isu.root_obj_key not in( \n");
        _sql.append("        SELECT wsa_obj_key FROM worksheet_app \n");
        _sql.append("    )\n");
        _sql.append(")\n");
        List<Issue> list3 = getNamedParameterJdbcTemplate().query(_sql.toString(), params, new IssueRowMapper());

        // Worksheet
        _sql = new StringBuilder();
        // The worksheet query starts from the V2 worksheet builder, whose text ends after its
        // joins. The parenthesis opened on the WHERE line is closed a few lines below, so
        // workSheetExtraWhere lands outside it as a further term.
        _sql.append(generateWorkSheetIssueQueryStringV2());
        _sql.append("  WHERE (isu.company_key = :companyKey \n");
        _sql.append("    AND isu.root_obj_key IN (SELECT wsa_obj_key \n");
        _sql.append("      FROM worksheet_app\n");
        // Only worksheets with mars_enabled_flag 'Y' contribute. Issues under other worksheets are
        // excluded here, and the NOT IN tests keep them out of the project and owner queries as
        // well.
        _sql.append("      WHERE mars_enabled_flag = 'Y') \n");
        _sql.append("        ) \n");

        // workSheetExtraWhere is appended alone. Neither extraWhere nor latestSQL touches this
        // query, so the worksheet list ignores latest, and userKey and latestStart go unused
        // unless the fragment names them.
        if (workSheetExtraWhere != null) {
            _sql.append(" ").append(workSheetExtraWhere).append(" \n");
        }

        List<Issue> list4 = getNamedParameterJdbcTemplate().query(_sql.toString(), params, new IssueRowMapper());

        // The lists are concatenated in query order: watcher, project, owner or manager,
        // worksheet. toMap then keys them by getIssueObjKey, and its merge function keeps the
        // later element. For example, an issue with key 42 found by both the project and the owner
        // queries ends up as the owner-query object, and an issue found by the worksheet query
        // always keeps that copy.
        List<Issue> allIssues = new ArrayList<>();
        allIssues.addAll(list1);
        allIssues.addAll(list2);
        allIssues.addAll(list3);
        allIssues.addAll(list4);

        // Remove duplicated issue
        Map<Integer, Issue> issues = allIssues.stream().collect(Collectors.toMap(Issue::getIssueObjKey, i -> i, (i1, i2) -> i2));
        // The logged count is taken after duplicates are removed, so it can be smaller than the
        // sum of the four list sizes.
        _cat.info("findIssuesByUser query {} issues", issues.size());
        // toMap gives no ordering guarantee for its map, so the returned list need not follow
        // query order; sort it where order matters. The list is a new ArrayList that the caller
        // may change.
        return new ArrayList<>(issues.values());
    }

    /**
     * Returns the unarchived actions a user can reach in a company, using one statement of four
     * SELECT branches joined by UNION. The branches cover actions the user owns, actions of issues
     * the user owns or manages, actions of issues that pass the watcher test of findIssuesByUser,
     * and actions of issues in projects the user leads or belongs to. UNION removes rows that are
     * identical in every column, so an action reached several ways appears once. Rows are mapped
     * with ActionRowMapper.
     */
    @Override
    public List<Action> findActionsByUser(int companyKey, int userKey, Literal extraWhere) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT isu.company_key, \n");
        _sql.append("     c.language, \n");
        _sql.append("     c.timezone_id, \n");
        _sql.append("     isu.root_obj_key, \n");
        _sql.append("     CAST(rp.proj_name AS NVARCHAR(4000)), \n");
        _sql.append("     a.issue_obj_key, \n");
        _sql.append("     a.action_obj_key, \n");
        _sql.append("     a.summary, \n");
        // Text columns are cast in every branch, and all four branches list the same columns in
        // the same order. UNION requires matching column counts, so a column change must be made
        // in all four.
        _sql.append("     CAST(a.description AS NVARCHAR(MAX)), \n");
        _sql.append("     a.action_state_key, \n");
        _sql.append("     a.created_by, \n");
        _sql.append("     CAST(cu.user_id AS NVARCHAR(4000)), \n");
        _sql.append("     CAST(cu.user_name AS NVARCHAR(4000)), \n");
        _sql.append("     a.owner, \n");
        _sql.append("     CAST(ou.user_id AS NVARCHAR(4000)), \n");
        _sql.append("     CAST(ou.user_name AS NVARCHAR(4000)), \n");
        _sql.append("     ou.org_obj_key, \n");
        _sql.append("     CAST(ouorg.org_name AS NVARCHAR(4000)), \n");
        _sql.append("     a.created_at, \n");
        _sql.append("     a.plan_start, \n");
        _sql.append("     a.plan_finish, \n");
        _sql.append("     a.actual_finish, \n");
        _sql.append("     CAST(a.memo AS NVARCHAR(MAX)), \n");
        _sql.append("     isu.owner, \n");
        _sql.append("     a.process_key, \n");
        _sql.append("     a.process_instance_key, \n");
        _sql.append("     a.workflow_state_key, \n");
        _sql.append("     a.workflow_state_instance_key, \n");
        _sql.append("     CAST(pro.process_id AS NVARCHAR(4000)), \n");
        _sql.append("     CAST(pro.process_name AS NVARCHAR(4000)), \n");
        _sql.append("     CAST(s.display AS NVARCHAR(4000)), \n");
        _sql.append("     s.is_multi_decision_flag, \n");
        _sql.append("     asd.is_finish_flag, \n");
        _sql.append("     asd.is_terminate_flag, \n");
        _sql.append("     s.is_finished_state_flag, \n");
        _sql.append("     s.is_rejected_state_flag, \n");
        _sql.append("     td.deadline, \n");
        _sql.append("     CAST(tow.todo_owner AS NVARCHAR(4000)), \n");
        _sql.append("     a.is_archived_flag, \n");
        _sql.append("     asd.state_name, \n");
        _sql.append("     it.action_processing_mode \n");
        _sql.append(" FROM action a \n");
        _sql.append(" JOIN company c ON c.company_key = a.company_key \n");
        _sql.append(" FULL JOIN tm_user cu ON cu.user_key = a.created_by \n");
        _sql.append(" FULL JOIN tm_user ou ON ou.user_key = a.owner \n");
        // This organization join is an inner JOIN, where the issue queries use LEFT JOINs for
        // owners. An action whose owner has no organization row with the same company, org key and
        // type is therefore left out of every branch.
        _sql.append(" JOIN organization ouorg ON (ouorg.company_key = ou.company_key AND \n");
        _sql.append("     ouorg.org_obj_key = ou.org_obj_key AND ouorg.type = ou.org_type \n");
        _sql.append(" ) \n");
        _sql.append(" FULL JOIN issue isu ON isu.issue_obj_key = a.issue_obj_key \n");
        _sql.append(" FULL JOIN project rp ON rp.proj_obj_key = isu.root_obj_key \n");
        _sql.append(" FULL JOIN to_do td ON (td.obj_key = a.action_obj_key AND td.process_instance_key = a.process_instance_key) \n");
        _sql.append(" FULL JOIN todo_owner tow ON (tow.company_key = a.company_key AND tow.obj_type = 11 AND tow.obj_key = a.action_obj_key) \n");
        _sql.append(" FULL JOIN process pro ON (pro.company_key = a.company_key AND pro.process_key = a.process_key) \n");
        _sql.append(" FULL JOIN state_instance s ON (s.state_instance_key = a.workflow_state_instance_key) \n");
        _sql.append(" FULL JOIN action_state_def asd ON (asd.state_key = a.action_state_key) \n");
        _sql.append(" FULL JOIN issue_type it ON (it.issue_type_key = isu.issue_type) \n");
        // For the action's owner
        _sql.append(" WHERE a.company_key = :companyKey \n");
        _sql.append("     AND a.owner = :userKey \n");
        _sql.append("     AND a.is_archived_flag = 'N' \n");
        // extraWhere is repeated in each of the four branches, so it must be valid against the
        // aliases every branch shares (a, isu, c, cu, ou, ouorg, rp, td, tow, pro, s, asd, it).
        // Without it, each branch still filters on company, its own access rule and
        // is_archived_flag 'N'.
        if (extraWhere != null) {
            _sql.append(" ").append(extraWhere).append(" \n");
        }

        // Second branch: the IN subquery lists the issues the user owns or manages. The DISTINCT
        // inside the IN does not change which actions match.
        _sql.append(" UNION \n");
        _sql.append(" SELECT isu.company_key, \n");
        _sql.append("     c.language, \n");
        _sql.append("     c.timezone_id, \n");
        _sql.append("     isu.root_obj_key, \n");
        _sql.append("     CAST(rp.proj_name AS NVARCHAR(4000)), \n");
        _sql.append("     a.issue_obj_key, \n");
        _sql.append("     a.action_obj_key, \n");
        _sql.append("     a.summary, \n");
        _sql.append("     CAST(a.description AS NVARCHAR(MAX)), \n");
        _sql.append("     a.action_state_key, \n");
        _sql.append("     a.created_by, \n");
        _sql.append("     CAST(cu.user_id AS NVARCHAR(4000)), \n");
        _sql.append("     CAST(cu.user_name AS NVARCHAR(4000)), \n");
        _sql.append("     a.owner, \n");
        _sql.append("     CAST(ou.user_id AS NVARCHAR(4000)), \n");
        _sql.append("     CAST(ou.user_name AS NVARCHAR(4000)), \n");
        _sql.append("     ou.org_obj_key, \n");
        _sql.append("     CAST(ouorg.org_name AS NVARCHAR(4000)), \n");
        _sql.append("     a.created_at, \n");
        _sql.append("     a.plan_start, \n");
        _sql.append("     a.plan_finish, \n");
        _sql.append("     a.actual_finish, \n");
        _sql.append("     CAST(a.memo AS NVARCHAR(MAX)), \n");
        _sql.append("     isu.owner, \n");
        _sql.append("     a.process_key, \n");
        _sql.append("     a.process_instance_key, \n");
        _sql.append("     a.workflow_state_key, \n");
        _sql.append("     a.workflow_state_instance_key, \n");
        _sql.append("     CAST(pro.process_id AS NVARCHAR(4000)), \n");
        _sql.append("     CAST(pro.process_name AS NVARCHAR(4000)), \n");
        _sql.append("     CAST(s.display AS NVARCHAR(4000)), \n");
        _sql.append("     s.is_multi_decision_flag, \n");
        _sql.append("     asd.is_finish_flag, \n");
        _sql.append("     asd.is_terminate_flag, \n");
        _sql.append("     s.is_finished_state_flag, \n");
        _sql.append("     s.is_rejected_state_flag, \n");
        _sql.append("     td.deadline, \n");
        _sql.append("     CAST(tow.todo_owner AS NVARCHAR(4000)), \n");
        _sql.append("     a.is_archived_flag, \n");
        _sql.append("     asd.state_name, \n");
        _sql.append("     it.action_processing_mode \n");
        _sql.append(" FROM action a \n");
        _sql.append(" JOIN company c ON c.company_key = a.company_key \n");
        _sql.append(" FULL JOIN tm_user cu ON cu.user_key = a.created_by \n");
        _sql.append(" FULL JOIN tm_user ou ON ou.user_key = a.owner \n");
        _sql.append(" JOIN organization ouorg ON (ouorg.company_key = ou.company_key AND \n");
        _sql.append("     ouorg.org_obj_key = ou.org_obj_key AND ouorg.type = ou.org_type \n");
        _sql.append(" ) \n");
        _sql.append(" FULL JOIN issue isu ON isu.issue_obj_key = a.issue_obj_key \n");
        _sql.append(" FULL JOIN project rp ON rp.proj_obj_key = isu.root_obj_key \n");
        _sql.append(" FULL JOIN to_do td ON (td.obj_key = a.action_obj_key AND td.process_instance_key = a.process_instance_key) \n");
        _sql.append(" FULL JOIN todo_owner tow ON (tow.company_key = a.company_key AND tow.obj_type = 11 AND tow.obj_key = a.action_obj_key) \n");
        _sql.append(" FULL JOIN process pro ON (pro.company_key = a.company_key AND pro.process_key = a.process_key) \n");
        _sql.append(" FULL JOIN state_instance s ON (s.state_instance_key = a.workflow_state_instance_key) \n");
        _sql.append(" FULL JOIN action_state_def asd ON (asd.state_key = a.action_state_key) \n");
        _sql.append(" FULL JOIN issue_type it ON (it.issue_type_key = isu.issue_type) \n");
        _sql.append(" WHERE a.company_key = :companyKey \n");
        _sql.append("     AND a.issue_obj_key IN ( \n");
        _sql.append("          SELECT DISTINCT issue_obj_key FROM issue WHERE owner = :userKey \n");
        _sql.append("               OR manager = :userKey \n");
        _sql.append("     ) \n");
        _sql.append("     AND a.is_archived_flag = 'N' \n");
        if (extraWhere != null) {
            _sql.append(" ").append(extraWhere).append(" \n");
        }

        _sql.append(" UNION \n");
        _sql.append(" SELECT isu.company_key, \n");
        _sql.append("     c.language, \n");
        _sql.append("     c.timezone_id, \n");
        _sql.append("     isu.root_obj_key, \n");
        _sql.append("     CAST(rp.proj_name AS NVARCHAR(4000)), \n");
        _sql.append("     a.issue_obj_key, \n");
        _sql.append("     a.action_obj_key, \n");
        _sql.append("     a.summary, \n");
        _sql.append("     CAST(a.description AS NVARCHAR(MAX)), \n");
        _sql.append("     a.action_state_key, \n");
        _sql.append("     a.created_by, \n");
        _sql.append("     CAST(cu.user_id AS NVARCHAR(4000)), \n");
        _sql.append("     CAST(cu.user_name AS NVARCHAR(4000)), \n");
        _sql.append("     a.owner, \n");
        _sql.append("     CAST(ou.user_id AS NVARCHAR(4000)), \n");
        _sql.append("     CAST(ou.user_name AS NVARCHAR(4000)), \n");
        _sql.append("     ou.org_obj_key, \n");
        _sql.append("     CAST(ouorg.org_name AS NVARCHAR(4000)), \n");
        _sql.append("     a.created_at, \n");
        _sql.append("     a.plan_start, \n");
        _sql.append("     a.plan_finish, \n");
        _sql.append("     a.actual_finish, \n");
        _sql.append("     CAST(a.memo AS NVARCHAR(MAX)), \n");
        _sql.append("     isu.owner, \n");
        _sql.append("     a.process_key, \n");
        _sql.append("     a.process_instance_key, \n");
        _sql.append("     a.workflow_state_key, \n");
        _sql.append("     a.workflow_state_instance_key, \n");
        _sql.append("     CAST(pro.process_id AS NVARCHAR(4000)), \n");
        _sql.append("     CAST(pro.process_name AS NVARCHAR(4000)), \n");
        _sql.append("     CAST(s.display AS NVARCHAR(4000)), \n");
        _sql.append("     s.is_multi_decision_flag, \n");
        _sql.append("     asd.is_finish_flag, \n");
        _sql.append("     asd.is_terminate_flag, \n");
        _sql.append("     s.is_finished_state_flag, \n");
        _sql.append("     s.is_rejected_state_flag, \n");
        _sql.append("     td.deadline, \n");
        _sql.append("     CAST(tow.todo_owner AS NVARCHAR(4000)), \n");
        _sql.append("     a.is_archived_flag, \n");
        _sql.append("     asd.state_name, \n");
        _sql.append("     it.action_processing_mode \n");
        _sql.append(" FROM action a \n");
        _sql.append(" JOIN company c ON c.company_key = a.company_key \n");
        _sql.append(" FULL JOIN tm_user cu ON cu.user_key = a.created_by \n");
        _sql.append(" FULL JOIN tm_user ou ON ou.user_key = a.owner \n");
        _sql.append(" JOIN organization ouorg ON (ouorg.company_key = ou.company_key AND \n");
        _sql.append("     ouorg.org_obj_key = ou.org_obj_key AND ouorg.type = ou.org_type \n");
        _sql.append(" ) \n");
        _sql.append(" FULL JOIN issue isu ON isu.issue_obj_key = a.issue_obj_key \n");
        _sql.append(" FULL JOIN project rp ON rp.proj_obj_key = isu.root_obj_key \n");
        _sql.append(" FULL JOIN to_do td ON (td.obj_key = a.action_obj_key AND td.process_instance_key = a.process_instance_key) \n");
        _sql.append(" FULL JOIN todo_owner tow ON (tow.company_key = a.company_key AND tow.obj_type = 11 AND tow.obj_key = a.action_obj_key) \n");
        _sql.append(" FULL JOIN process pro ON (pro.company_key = a.company_key AND pro.process_key = a.process_key) \n");
        _sql.append(" FULL JOIN state_instance s ON (s.state_instance_key = a.workflow_state_instance_key) \n");
        _sql.append(" FULL JOIN action_state_def asd ON (asd.state_key = a.action_state_key) \n");
        _sql.append(" FULL JOIN issue_type it ON (it.issue_type_key = isu.issue_type) \n");
        // for Action by watcher only
        _sql.append(" WHERE a.company_key = :companyKey \n");
        // The watcher branch repeats, inside IN, the issue test of findIssuesByUser's first query,
        // including the org_type check on the user's own row. For a user whose org_type is not 0,
        // or who has no row, this branch contributes nothing.
        _sql.append("     AND a.issue_obj_key IN ( \n");
        _sql.append("          SELECT DISTINCT issue_obj_key FROM issue WHERE company_key = :companyKey \n");
        _sql.append("               AND root_obj_key = 0 \n");
        _sql.append("               AND ((SELECT org_type FROM tm_user WHERE company_key = :companyKey AND user_key = :userKey) = 0) \n");
        _sql.append("               AND visibility = 'P' \n");
        _sql.append("     ) \n");
        _sql.append("     AND a.is_archived_flag = 'N' \n");
        if (extraWhere != null) {
            _sql.append(" ").append(extraWhere).append(" \n");
        }

        _sql.append(" UNION \n");
        _sql.append(" SELECT isu.company_key, \n");
        _sql.append("     c.language, \n");
        _sql.append("     c.timezone_id, \n");
        _sql.append("     isu.root_obj_key, \n");
        _sql.append("     CAST(rp.proj_name AS NVARCHAR(4000)), \n");
        _sql.append("     a.issue_obj_key, \n");
        _sql.append("     a.action_obj_key, \n");
        _sql.append("     a.summary, \n");
        _sql.append("     CAST(a.description AS NVARCHAR(MAX)), \n");
        _sql.append("     a.action_state_key, \n");
        _sql.append("     a.created_by, \n");
        _sql.append("     CAST(cu.user_id AS NVARCHAR(4000)), \n");
        _sql.append("     CAST(cu.user_name AS NVARCHAR(4000)), \n");
        _sql.append("     a.owner, \n");
        _sql.append("     CAST(ou.user_id AS NVARCHAR(4000)), \n");
        _sql.append("     CAST(ou.user_name AS NVARCHAR(4000)), \n");
        _sql.append("     ou.org_obj_key, \n");
        _sql.append("     CAST(ouorg.org_name AS NVARCHAR(4000)), \n");
        _sql.append("     a.created_at, \n");
        _sql.append("     a.plan_start, \n");
        _sql.append("     a.plan_finish, \n");
        _sql.append("     a.actual_finish, \n");
        _sql.append("     CAST(a.memo AS NVARCHAR(MAX)), \n");
        _sql.append("     isu.owner, \n");
        _sql.append("     a.process_key, \n");
        _sql.append("     a.process_instance_key, \n");
        _sql.append("     a.workflow_state_key, \n");
        _sql.append("     a.workflow_state_instance_key, \n");
        _sql.append("     CAST(pro.process_id AS NVARCHAR(4000)), \n");
        _sql.append("     CAST(pro.process_name AS NVARCHAR(4000)), \n");
        _sql.append("     CAST(s.display AS NVARCHAR(4000)), \n");
        _sql.append("     s.is_multi_decision_flag, \n");
        _sql.append("     asd.is_finish_flag, \n");
        _sql.append("     asd.is_terminate_flag, \n");
        _sql.append("     s.is_finished_state_flag, \n");
        _sql.append("     s.is_rejected_state_flag, \n");
        _sql.append("     td.deadline, \n");
        _sql.append("     CAST(tow.todo_owner AS NVARCHAR(4000)), \n");
        _sql.append("     a.is_archived_flag, \n");
        _sql.append("     asd.state_name, \n");
        _sql.append("     it.action_processing_mode \n");
        _sql.append(" FROM action a \n");
        _sql.append(" JOIN company c ON c.company_key = a.company_key \n");
        _sql.append(" FULL JOIN tm_user cu ON cu.user_key = a.created_by \n");
        _sql.append(" FULL JOIN tm_user ou ON ou.user_key = a.owner \n");
        _sql.append(" JOIN organization ouorg ON (ouorg.company_key = ou.company_key AND \n");
        _sql.append("     ouorg.org_obj_key = ou.org_obj_key AND ouorg.type = ou.org_type \n");
        _sql.append(" ) \n");
        _sql.append(" FULL JOIN issue isu ON isu.issue_obj_key = a.issue_obj_key \n");
        _sql.append(" FULL JOIN project rp ON rp.proj_obj_key = isu.root_obj_key \n");
        _sql.append(" FULL JOIN to_do td ON (td.obj_key = a.action_obj_key AND td.process_instance_key = a.process_instance_key) \n");
        _sql.append(" FULL JOIN todo_owner tow ON (tow.company_key = a.company_key AND tow.obj_type = 11 AND tow.obj_key = a.action_obj_key) \n");
        _sql.append(" FULL JOIN process pro ON (pro.company_key = a.company_key AND pro.process_key = a.process_key) \n");
        _sql.append(" FULL JOIN state_instance s ON (s.state_instance_key = a.workflow_state_instance_key) \n");
        _sql.append(" FULL JOIN action_state_def asd ON (asd.state_key = a.action_state_key) \n");
        _sql.append(" FULL JOIN issue_type it ON (it.issue_type_key = isu.issue_type) \n");
        // Issue's project participants or leaders
        _sql.append(" WHERE a.company_key = :companyKey \n");
        // Project branch: the nested UNION follows the project test of findIssuesByUser. Here the
        // project half of the UNION is also limited to the company, as are the issues it selects.
        _sql.append("     AND a.issue_obj_key IN ( \n");
        _sql.append("          SELECT DISTINCT issue_obj_key FROM issue WHERE company_key = :companyKey \n");
        _sql.append("               AND root_obj_key IN ( \n");
        _sql.append("                    SELECT DISTINCT proj_obj_key FROM project WHERE company_key = :companyKey \n");
        _sql.append("                         AND (proj_type = 'P' OR proj_owner_key = :userKey) \n");
        _sql.append("                    UNION \n");
        _sql.append("                    SELECT proj_obj_key FROM proj_member WHERE (user_key = :userKey and member_type = 'U') \n");
        _sql.append("                         OR \n");
        _sql.append("                              (member_type = 'G' AND user_key IN (SELECT group_key FROM group_member WHERE user_key = :userKey)) \n");
        _sql.append("                         OR \n");
        _sql.append("                              (member_type = 'O' AND user_key IN (SELECT org_obj_key FROM tm_user WHERE user_key = :userKey)) \n");
        _sql.append("               ) \n");
        _sql.append("     ) \n");
        _sql.append("     AND a.is_archived_flag = 'N' \n");
        if (extraWhere != null) {
            _sql.append(" ").append(extraWhere).append(" ");
        }

        // Only companyKey and userKey are bound. An extraWhere fragment cannot name any other
        // parameter, so it must carry its values as literals.
        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("userKey", userKey);
        // A user with no reachable actions gets an empty list.
        return getNamedParameterJdbcTemplate().query(_sql.toString(), params, new ActionRowMapper());
    }

    /**
     * Returns the discussion records of one issue from two UNION branches. The first branch takes
     * records with meeting_instance_id 0 and mm_obj_key 0. The second takes records whose meeting
     * key, instance id and mm_obj_key match a meeting_instance row's meeting_obj_key,
     * meeting_instance_id and formal_mm_obj_key. Records that fit neither rule are not returned.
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
        _sql.append("     md.mode, \n");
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
        _sql.append("     CAST(md.resolution AS NVARCHAR(MAX)), \n");
        _sql.append("     CAST(md.note AS NVARCHAR(MAX)), \n");
        _sql.append("     md.issue_mod_log_keys, \n");
        _sql.append("     rp.proj_name, \n");
        _sql.append("     rp.taskflow_enabled_flag, \n");
        _sql.append("     isu.plan_finish, \n");
        _sql.append("     CAST(isu.solution AS NVARCHAR(MAX)) \n");
        _sql.append(" FROM meeting_discussions md \n");
        // The issue join is inner, so a discussion whose issue row is missing is dropped. The
        // other joins are FULL, but the WHERE tests on md columns keep only rows that have a
        // discussion.
        _sql.append(" JOIN issue isu ON (md.issue_obj_key = isu.issue_obj_key) \n");
        _sql.append(" FULL JOIN project rp ON rp.proj_obj_key = isu.root_obj_key \n");
        _sql.append(" FULL JOIN tm_user ou ON (ou.user_key = isu.owner) \n");
        _sql.append(" FULL JOIN tm_user mu ON (mu.user_key = isu.manager) \n");
        _sql.append(" FULL JOIN issue_type it ON (it.issue_type_key = isu.issue_type) \n");
        _sql.append(" FULL JOIN issue_state_def isd ON (isd.company_key = isu.company_key AND isd.state_key = isu.issue_state_key) \n");
        _sql.append(" FULL JOIN issue_priority ip ON (ip.company_key = isu.company_key AND ip.priority_key = isu.priority) \n");
        // state_def supplies the workflow state's display text and is matched on state_key alone,
        // without a company condition.
        _sql.append(" FULL JOIN state_def sd ON (sd.state_key = isu.workflow_state_key) \n");
        // from md
        _sql.append(" WHERE md.meeting_instance_id = 0 \n");
        _sql.append("     AND md.mm_obj_key = 0 \n");
        _sql.append("     AND md.issue_obj_key = :issueObjKey \n");

        // UNION also removes a record that both branches return. That can happen only when the
        // matching meeting_instance row itself has meeting_instance_id 0 and formal_mm_obj_key 0.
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
        _sql.append("     md.mode, \n");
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
        _sql.append("     CAST(md.resolution AS NVARCHAR(MAX)), \n");
        _sql.append("     CAST(md.note AS NVARCHAR(MAX)), \n");
        _sql.append("     md.issue_mod_log_keys, \n");
        _sql.append("     rp.proj_name, \n");
        _sql.append("     rp.taskflow_enabled_flag, \n");
        _sql.append("     isu.plan_finish, \n");
        _sql.append("     CAST(isu.solution AS NVARCHAR(MAX)) \n");
        _sql.append(" FROM meeting_discussions md \n");
        _sql.append(" JOIN issue isu ON (md.issue_obj_key = isu.issue_obj_key) \n");
        _sql.append(" FULL JOIN project rp ON rp.proj_obj_key = isu.root_obj_key \n");
        _sql.append(" FULL JOIN tm_user ou ON (ou.user_key = isu.owner) \n");
        _sql.append(" FULL JOIN tm_user mu ON (mu.user_key = isu.manager) \n");
        _sql.append(" FULL JOIN issue_type it ON (it.issue_type_key = isu.issue_type) \n");
        _sql.append(" FULL JOIN issue_state_def isd ON (isd.company_key = isu.company_key AND isd.state_key = isu.issue_state_key) \n");
        _sql.append(" FULL JOIN issue_priority ip ON (ip.company_key = isu.company_key AND ip.priority_key = isu.priority) \n");
        _sql.append(" FULL JOIN state_def sd ON (sd.state_key = isu.workflow_state_key) \n");
        // from md and meeting instance
        _sql.append("     , meeting_instance m \n");
        _sql.append(" WHERE md.meeting_obj_key = m.meeting_obj_key \n");
        _sql.append("     AND md.meeting_instance_id = m.meeting_instance_id \n");
        _sql.append("     AND md.mm_obj_key = m.formal_mm_obj_key \n");
        _sql.append("     AND md.issue_obj_key = :issueObjKey \n");
        // ORDER BY 2 sorts the whole UNION result by its second column, meeting_instance_id,
        // ascending, so instance-0 records come first. Ties have no defined order.
        _sql.append(" ORDER BY 2 ASC");

        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("issueObjKey", issueObjKey);
        return getNamedParameterJdbcTemplate().query(_sql.toString(), params, new MeetingDiscussionRowMapper());
    }

    /**
     * Returns the records of one meeting whose mm_obj_key is 0 and whose meeting_instance_id is 0
     * or the requested id, sorted by that id. For example, meetingObjKey 7 and meetingInstanceID 3
     * return the id-0 records followed by the id-3 records. With meetingInstanceID 0 both branches
     * pick the same rows, and UNION keeps one copy of each.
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
        _sql.append("     md.mode, \n");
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
        _sql.append("     CAST(md.resolution AS NVARCHAR(MAX)), \n");
        _sql.append("     CAST(md.note AS NVARCHAR(MAX)), \n");
        _sql.append("     md.issue_mod_log_keys, \n");
        _sql.append("     rp.proj_name, \n");
        _sql.append("     rp.taskflow_enabled_flag, \n");
        _sql.append("     isu.plan_finish, \n");
        _sql.append("     CAST(isu.solution AS NVARCHAR(MAX)) \n");
        _sql.append(" FROM meeting_discussions md \n");
        _sql.append(" JOIN issue isu ON (md.issue_obj_key = isu.issue_obj_key) \n");
        _sql.append(" FULL JOIN project rp ON rp.proj_obj_key = isu.root_obj_key \n");
        _sql.append(" FULL JOIN tm_user ou ON (ou.user_key = isu.owner) \n");
        _sql.append(" FULL JOIN tm_user mu ON (mu.user_key = isu.manager) \n");
        _sql.append(" FULL JOIN issue_type it ON (it.issue_type_key = isu.issue_type) \n");
        _sql.append(" FULL JOIN issue_state_def isd ON (isd.company_key = isu.company_key AND isd.state_key = isu.issue_state_key) \n");
        _sql.append(" FULL JOIN issue_priority ip ON (ip.company_key = isu.company_key AND ip.priority_key = isu.priority) \n");
        _sql.append(" FULL JOIN state_def sd ON (sd.state_key = isu.workflow_state_key) \n");
        // from md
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
        _sql.append("     md.mode, \n");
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
        _sql.append("     CAST(md.resolution AS NVARCHAR(MAX)), \n");
        _sql.append("     CAST(md.note AS NVARCHAR(MAX)), \n");
        _sql.append("     md.issue_mod_log_keys, \n");
        _sql.append("     rp.proj_name, \n");
        _sql.append("     rp.taskflow_enabled_flag, \n");
        _sql.append("     isu.plan_finish, \n");
        _sql.append("     CAST(isu.solution AS NVARCHAR(MAX)) \n");
        _sql.append(" FROM meeting_discussions md \n");
        _sql.append(" JOIN issue isu ON (md.issue_obj_key = isu.issue_obj_key) \n");
        _sql.append(" FULL JOIN project rp ON rp.proj_obj_key = isu.root_obj_key \n");
        _sql.append(" FULL JOIN tm_user ou ON (ou.user_key = isu.owner) \n");
        _sql.append(" FULL JOIN tm_user mu ON (mu.user_key = isu.manager) \n");
        _sql.append(" FULL JOIN issue_type it ON (it.issue_type_key = isu.issue_type) \n");
        _sql.append(" FULL JOIN issue_state_def isd ON (isd.company_key = isu.company_key AND isd.state_key = isu.issue_state_key) \n");
        _sql.append(" FULL JOIN issue_priority ip ON (ip.company_key = isu.company_key AND ip.priority_key = isu.priority) \n");
        _sql.append(" FULL JOIN state_def sd ON (sd.state_key = isu.workflow_state_key) \n");
        // from md
        _sql.append(" WHERE md.meeting_obj_key = :meetingObjKey \n");
        _sql.append("     AND md.meeting_instance_id = :meetingInstanceID \n");
        _sql.append("     AND md.mm_obj_key = 0 \n");
        _sql.append(" ORDER BY 2 ASC");

        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("meetingObjKey", meetingObjKey)
                .addValue("meetingInstanceID", meetingInstanceID);
        return getNamedParameterJdbcTemplate().query(_sql.toString(), params, new MeetingDiscussionRowMapper());
    }

    /**
     * Overwrites one issue's editable columns by issue_obj_key, all 200 uda columns included, and
     * appends to memo rather than replacing it. udaValues must hold at least 200 entries, with
     * uda0 taking udaValues[0] and so on. A shorter array throws ArrayIndexOutOfBoundsException in
     * the binding loop before anything is sent, and a null entry writes NULL. A key with no row
     * changes nothing.
     */
    @Override
    public void updateIssue(int issueObjKey, int priority, String summary, int ownerKey, int managerKey, Timestamp planStart, Timestamp planFinish,
                            Timestamp actualFinish, int type, String visibility, String knowledgeType, int processKey, int issueStateKey,
                            String[] udaValues, String description, String solution, String memo) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE issue \n");
        _sql.append(" SET priority = :priority, \n");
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
        for (int i = 0; i < 200; i++) {
            // Produces "     uda0= :uda0, \n" up to the uda199 line, each ending in a comma
            // because description follows.
            _sql.append("     uda").append(i).append("= :uda").append(i).append(", \n");
        }
        _sql.append("     description = :description, \n");
        _sql.append("     solution = :solution, \n");
        // The stored memo is cast to NVARCHAR(MAX) and :memo is added to its end. Under SQL
        // Server's default CONCAT_NULL_YIELDS_NULL setting, a NULL stored memo or a null memo
        // argument makes the whole memo NULL; an empty string adds nothing and keeps the stored
        // text.
        _sql.append("     memo = CAST(memo AS NVARCHAR(MAX)) + :memo \n");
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
        // The uda parameters are bound by name to match the placeholders built in the first loop,
        // so both loops must run over the same range.
        for (int i = 0; i < 200; i++) {
            params.addValue("uda" + i, udaValues[i]);
        }
        getNamedParameterJdbcTemplate().update(_sql.toString(), params);

    }

    /**
     * Overwrites one action's summary, description, state, owner, dates and archived flag by
     * action_obj_key, and appends memo to the stored text. A key with no row changes nothing.
     */
    @Override
    public void updateAction(int actionObjKey, String summary, String description, int actionStateKey,
                             int owner, Timestamp planStart, Timestamp planFinish, Timestamp actualFinish, String memo, String isArchivedFlag) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE action \n");
        _sql.append(" SET summary = :summary, \n");
        _sql.append("     description = :description, \n");
        _sql.append("     action_state_key = :actionStateKey, \n");
        _sql.append("     owner = :owner, \n");
        _sql.append("     plan_start = :planStart, \n");
        _sql.append("     plan_finish = :planFinish, \n");
        _sql.append("     actual_finish = :actualFinish, \n");
        // The stored memo is cast to NVARCHAR(MAX) before the new text is added, so all of it
        // takes part in the result. The same NULL rule as the issue memo applies:
        // a NULL on either side gives a NULL memo.
        _sql.append("     memo = CAST(memo AS NVARCHAR(MAX)) + :memo, \n");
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
        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Moves an issue to a new workflow state instance and issue state, and appends message to its
     * memo, in one UPDATE. The state change and its note are therefore written together, and the
     * other columns are left as they are.
     */
    @Override
    public void reportIssueProgress(int issueObjKey, int workflowStateInstanceKey, int issueStateKey, String message) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE issue \n");
        _sql.append(" SET workflow_state_instance_key = :workflowStateInstanceKey, \n");
        _sql.append("     issue_state_key = :issueStateKey, \n");
        // message follows the same NULL rule as updateIssue's memo: a NULL on either side leaves
        // memo NULL.
        _sql.append("     memo = CAST(memo AS NVARCHAR(MAX)) + :message \n");
        _sql.append(" WHERE issue_obj_key = :issueObjKey");

        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("issueObjKey", issueObjKey)
                .addValue("workflowStateInstanceKey", workflowStateInstanceKey)
                .addValue("issueStateKey", issueStateKey)
                .addValue("message", message);
        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Sets one minutes record's version_type to 'F' and stamps published_at with the database
     * server's clock. Nothing checks the current version_type, so calling it again on the same key
     * stamps published_at again.
     */
    @Override
    public void publishMeetingMinutes(int mmObjKey) {
        // Change draft to formal
        StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE meeting_minutes \n");
        _sql.append(" SET version_type = 'F', \n");
        _sql.append("     published_at = getdate() \n");
        _sql.append(" WHERE mm_obj_key = :mmObjKey");

        SqlParameterSource params = new MapSqlParameterSource().addValue("mmObjKey", mmObjKey);
        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Overwrites every listed meeting column by meeting_obj_key. The date, time, duration and
     * repeat values are stored as the ints given, with no conversion here, and null strings write
     * NULL.
     */
    @Override
    public void updateMeeting(int meetingObjKey, String summary, int classificationKey, int meetingRoomKey, String otherLocation,
                              int host, int manager, int contact, int recorder,
                              int meetingDate, int startTime, int duration,
                              int repeatType, int repeatGap, int repeatEndDate, String repeatModifier,
                              String agenda, String note) {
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
        // last_modified_at comes from the database server's getdate(), not from the application
        // clock.
        _sql.append("     last_modified_at = getdate(), \n");
        _sql.append("     note = :note \n");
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
     * Builds the worksheet form of the issue select, with DISTINCT and no action join;
     * findIssuesByUser uses it for its fourth query and appends the WHERE. Worksheet tables fill
     * the slots the project queries fill: wsa_name takes the project name slot, wsa_owner_key the
     * project owner slot and wsam_owner_key the task owner slot. wou's org key and
     * wsa_enabled_flag take the owner-org and project archived-flag slots.
     */
    @Override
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
        _sql.append("    CAST(isd.state_name AS NVARCHAR(4000)), \n");
        _sql.append("    CAST(pro.process_id AS NVARCHAR(4000)), \n");
        _sql.append("    CAST(pro.process_name AS NVARCHAR(4000)), \n");
        _sql.append("    CAST(s.display AS NVARCHAR(4000)), \n");
        _sql.append("    s.is_multi_decision_flag, \n");
        _sql.append("    isd.is_finish_state_flag, \n");
        _sql.append("    isd.is_terminate_state_flag, \n");
        _sql.append("    s.is_finished_state_flag, \n");
        _sql.append("    s.is_rejected_state_flag, \n");
        _sql.append("    td.deadline, \n");
        _sql.append("    CAST(tow.todo_owner AS NVARCHAR(4000)), \n");
        _sql.append("    isu.priority, \n");
        _sql.append("    ip.summary, \n");
        _sql.append("    isu.summary, \n");
        _sql.append("    isu.owner, \n");
        _sql.append("    ou.user_id, \n");
        _sql.append("    CAST(ou.user_name AS NVARCHAR(4000)), \n");
        _sql.append("    ou.org_obj_key, \n");
        _sql.append("    CAST(ouorg.org_name AS NVARCHAR(4000)), \n");
        _sql.append("    isu.manager, \n");
        _sql.append("    mu.user_id AS managerID, \n");
        _sql.append("    CAST(mu.user_name AS NVARCHAR(4000)) AS manager_name, \n");
        _sql.append("    mu.org_obj_key, \n");
        _sql.append("    CAST(muorg.org_name AS NVARCHAR(4000)), \n");
        _sql.append("    isu.created_by, \n");
        _sql.append("    cu.user_id, \n");
        _sql.append("    CAST(cu.user_name AS NVARCHAR(4000)), \n");
        _sql.append("    isu.created_at, \n");
        _sql.append("    o.obj_type, \n");
        _sql.append("    wsa.wsa_owner_key, \n");
        // The literal 0 keeps the column count and positions equal to the project queries, where
        // topic_owner_key sits; no topic table is joined here.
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
        for (int i = 0; i < 200; i++) {
            _sql.append("    CAST(isu.uda").append(i).append(" AS NVARCHAR(MAX)), \n");
        }
        _sql.append("    CAST(isu.description AS NVARCHAR(MAX)), \n");
        _sql.append("    CAST(isu.solution AS NVARCHAR(MAX)), \n");
        _sql.append("    CAST(isu.memo AS NVARCHAR(MAX)), \n");
        _sql.append("    wsa.taskflow_enabled_flag, \n");
        _sql.append("    wou.org_obj_key, \n");
        _sql.append("    wsa.wsa_enabled_flag,   \n");
        _sql.append("    isu.is_archived_flag, \n");
        _sql.append("    (SELECT count(*) FROM attachment a1 WHERE isu.issue_obj_key = a1.parent_obj_key AND a1.parent_type = 10) AS attachment_number, \n");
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
        // worksheet_app is matched on the issue's root key, and wsa_master, through the derived
        // table, on its parent key. Both are LEFT JOINs, so an issue outside any worksheet still
        // appears with NULLs in those columns, and the caller's WHERE decides which issues count.
        _sql.append(" LEFT JOIN worksheet_app wsa ON wsa.wsa_obj_key = isu.root_obj_key \n");
        _sql.append(" LEFT JOIN tm_user wou ON wou.user_key = wsa.wsa_owner_key \n");
        _sql.append(" LEFT JOIN (select wsam_owner_key, wsam_obj_key from wsa_master) wsam on (wsam.wsam_obj_key = isu.parent_obj_key) \n");
        _sql.append(" LEFT JOIN (select obj_type, obj_key from obj_ref) o on (o.obj_key = isu.parent_obj_key) \n");
        _sql.append(" LEFT JOIN meeting_instance_v2 mi ON mi.meeting_instance_key = isu.meeting_instance_key \n");

        return _sql.toString();
    }

    /**
     * Builds the same worksheet select as the V2 builder, adding the action joins (a, aou, aouorg)
     * only when withAction is true. DISTINCT is written exactly when those joins are, because they
     * repeat an issue once per matching action while no action column is selected.
     */
    @Override
    protected String generateWorkSheetIssueQueryString(boolean withAction) {
        StringBuilder sql = new StringBuilder();
        sql.append(withAction ? "SELECT DISTINCT \n" : "SELECT \n");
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
        sql.append("    CAST(isd.state_name AS NVARCHAR(4000)), \n");
        sql.append("    CAST(pro.process_id AS NVARCHAR(4000)), \n");
        sql.append("    CAST(pro.process_name AS NVARCHAR(4000)), \n");
        sql.append("    CAST(s.display AS NVARCHAR(4000)), \n");
        sql.append("    s.is_multi_decision_flag, \n");
        sql.append("    isd.is_finish_state_flag, \n");
        sql.append("    isd.is_terminate_state_flag, \n");
        sql.append("    s.is_finished_state_flag, \n");
        sql.append("    s.is_rejected_state_flag, \n");
        sql.append("    td.deadline, \n");
        sql.append("    CAST(tow.todo_owner AS NVARCHAR(4000)), \n");
        sql.append("    isu.priority, \n");
        sql.append("    ip.summary, \n");
        sql.append("    isu.summary, \n");
        sql.append("    isu.owner, \n");
        sql.append("    ou.user_id, \n");
        sql.append("    CAST(ou.user_name AS NVARCHAR(4000)), \n");
        sql.append("    ou.org_obj_key, \n");
        sql.append("    CAST(ouorg.org_name AS NVARCHAR(4000)), \n");
        sql.append("    isu.manager, \n");
        sql.append("    mu.user_id AS managerID, \n");
        sql.append("    CAST(mu.user_name AS NVARCHAR(4000)) AS manager_name, \n");
        sql.append("    mu.org_obj_key, \n");
        sql.append("    CAST(muorg.org_name AS NVARCHAR(4000)), \n");
        sql.append("    isu.created_by, \n");
        sql.append("    cu.user_id, \n");
        sql.append("    CAST(cu.user_name AS NVARCHAR(4000)), \n");
        sql.append("    isu.created_at, \n");
        sql.append("    o.obj_type, \n");
        sql.append("    wsa.wsa_owner_key, \n");
        sql.append("    0, \n");
        sql.append("    wsam.wsam_owner_key, \n");
        sql.append("    isu.plan_start, \n");
        sql.append("    isu.plan_finish, \n");
        sql.append("    isu.actual_finish, \n");
        sql.append("    isu.issue_type, \n");
        sql.append("    it.issue_type_name, \n");
        sql.append("    it.processing_mode, \n");
        sql.append("    isu.visibility, \n");
        sql.append("    isu.knowledge_type, \n");
        for (int i = 0; i < 200; i++) {
            sql.append("    CAST(isu.uda").append(i).append(" AS NVARCHAR(MAX)), \n");
        }
        sql.append("    CAST(isu.description AS NVARCHAR(MAX)), \n");
        sql.append("    CAST(isu.solution AS NVARCHAR(MAX)), \n");
        sql.append("    CAST(isu.memo AS NVARCHAR(MAX)), \n");
        sql.append("    wsa.taskflow_enabled_flag, \n");
        sql.append("    wou.org_obj_key, \n");
        sql.append("    wsa.wsa_enabled_flag,   \n");
        sql.append("    isu.is_archived_flag, \n");
        sql.append("    (SELECT count(*) FROM attachment a1 WHERE isu.issue_obj_key = a1.parent_obj_key AND a1.parent_type = 10) AS attachment_number, \n");
        sql.append("     isu.last_modified_at, \n");
        sql.append("     isu.originator_key, \n");
        sql.append("     isu.originator_type, \n");
        sql.append("     it.show_attachment_flag, \n");
        sql.append("     COALESCE(pi.is_applied_signature_flag, 'N') AS is_applied_signature_flag, \n");
        sql.append("     isu.error_code, \n");
        sql.append("     isu.error_message, \n");
        sql.append("     mi.meeting_instance_key, \n");
        sql.append("     mi.summary, \n");
        sql.append("     mi.start_date, \n");
        sql.append("     mi.start_time, \n");
        sql.append("     it.show_signature_record_flag \n");
        sql.append(" FROM issue isu \n");
        sql.append(" JOIN company c ON c.company_key = isu.company_key \n");
        if (withAction) {
            sql.append(" LEFT JOIN action a ON a.issue_obj_key = isu.issue_obj_key \n");
        }

        sql.append(" LEFT JOIN tm_user ou ON (ou.user_key = isu.owner) \n");
        sql.append(" LEFT JOIN tm_user mu ON (mu.user_key = isu.manager) \n");
        if (withAction) {
            // This fragment ends without a newline, but the next append starts with a space, so
            // the tokens stay apart. The aou join must come before aouorg, whose ON clause reads
            // aou.
            sql.append(" LEFT JOIN tm_user aou ON (aou.user_key = a.owner)");
        }

        sql.append(" LEFT JOIN organization ouorg ON (ouorg.company_key = isu.company_key \n");
        sql.append("                                  AND ouorg.org_obj_key = ou.org_obj_key \n");
        sql.append("                                  AND ouorg.type = ou.org_type) \n");
        sql.append(" LEFT JOIN organization muorg ON (muorg.company_key = isu.company_key \n");
        sql.append("                                  AND muorg.org_obj_key = mu.org_obj_key \n");
        sql.append("                                  AND muorg.type = mu.org_type) \n");
        if (withAction) {
            sql.append(" LEFT JOIN organization aouorg ON (aouorg.company_key = isu.company_key \n");
            sql.append("                                   AND aouorg.org_obj_key = aou.org_obj_key \n");
            sql.append("                                   AND aouorg.type = aou.org_type)");
        }

        sql.append(" JOIN tm_user cu ON (cu.user_key = isu.created_by) \n");
        sql.append(" JOIN issue_type it ON (it.issue_type_key = isu.issue_type) \n");
        sql.append(" LEFT JOIN issue_state_def isd ON (isd.company_key = isu.company_key \n");
        sql.append("                                   AND isd.state_key = isu.issue_state_key) \n");
        sql.append(" LEFT JOIN to_do td ON (td.obj_key = isu.issue_obj_key \n");
        sql.append("                        AND td.process_instance_key = isu.process_instance_key) \n");
        sql.append(" LEFT JOIN todo_owner tow ON (tow.company_key = isu.company_key \n");
        sql.append("                              AND tow.obj_type = 10 \n");
        sql.append("                              AND tow.obj_key = isu.issue_obj_key) \n");
        sql.append(" LEFT JOIN process pro ON (pro.company_key = isu.company_key \n");
        sql.append("                           AND pro.process_key = isu.process_key) \n");
        sql.append(" LEFT JOIN process_instance pi ON (pi.company_key = isu.company_key AND pi.process_instance_key = isu.process_instance_key) \n");
        sql.append(" LEFT JOIN state_instance s ON (s.state_instance_key = isu.workflow_state_instance_key) \n");
        sql.append(" LEFT JOIN issue_priority ip ON (ip.company_key = isu.company_key \n");
        sql.append("                                 AND ip.priority_key = isu.priority) \n");
        sql.append(" LEFT JOIN worksheet_app wsa ON wsa.wsa_obj_key = isu.root_obj_key \n");
        sql.append(" LEFT JOIN tm_user wou ON wou.user_key = wsa.wsa_owner_key \n");
        sql.append(" LEFT JOIN (select wsam_owner_key, wsam_obj_key from wsa_master) wsam on (wsam.wsam_obj_key = isu.parent_obj_key) \n");
        sql.append(" LEFT JOIN (select obj_type, obj_key from obj_ref) o on (o.obj_key = isu.parent_obj_key) \n");
        sql.append(" LEFT JOIN meeting_instance_v2 mi ON mi.meeting_instance_key = isu.meeting_instance_key \n");

        return sql.toString();
    }

    /**
     * Reports whether any issue of the given leave-record type, worksheet and parent has a uda10
     * value from leaveStartDate to leaveEndDate, both ends included. The LEFT JOIN to
     * leave_manage_issue_type filters nothing and may repeat an issue, but only whether the count
     * is above zero is used.
     */
    @Override
    public boolean isLeaveRecordIssueInSettlementHasOverInSettlement(int companyKey, int wsaKey, int leaveRecordIssueType,
                                                                     String leaveStartDate, String leaveEndDate, int masterKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT COUNT(isu.issue_obj_key)  \n");
        _sql.append(" FROM issue isu  \n");
        _sql.append(" LEFT JOIN leave_manage_issue_type lmit ON lmit.company_key = isu.company_key AND lmit.leave_record_issue_type=isu.issue_type AND isu.root_obj_key=lmit.wsa_obj_key  \n");
        _sql.append(" WHERE isu.company_key = :companyKey      \n");
        _sql.append("     AND isu.root_obj_key = :wsaKey   \n");
        _sql.append("     AND isu.issue_type= :leaveRecordIssueType \n");
        // Both bounds are compared as NVARCHAR text. The test follows chronological order only
        // when uda10 and both arguments share one fixed-width format that puts the most
        // significant part first.
        _sql.append("     AND CAST(isu.uda10 AS NVARCHAR(MAX)) >= :leaveStartDate \n");
        _sql.append("     AND CAST(isu.uda10 AS NVARCHAR(MAX)) <= :leaveEndDate \n");
        _sql.append(" AND isu.parent_obj_key = :masterKey \n");

        // COUNT always yields exactly one non-NULL row, so queryForObject gets a single value and
        // unboxing it to int cannot meet null.
        int resultCount = getNamedParameterJdbcTemplate().queryForObject(_sql.toString(),
                new MapSqlParameterSource("companyKey", companyKey)
                        .addValue("wsaKey", wsaKey).addValue("leaveRecordIssueType", leaveRecordIssueType)
                        .addValue("leaveStartDate", leaveStartDate).addValue("leaveEndDate", leaveEndDate)
                        .addValue("masterKey", masterKey),
                Integer.class);
        if (resultCount > 0) {
            return true;
        }

        return false;
    }

    /**
     * Returns the issue of one leave-record type, worksheet and parent whose uda0 matches the
     * given year, or null when none does. The base select comes from generateIssueSQL(true, 1), so
     * it carries TOP 1 and queryForObject never sees more than one row. When no row comes back,
     * Spring's EmptyResultDataAccessException is caught and null is returned.
     */
    @Override
    public Issue getLeaveRecordIssueOfYear(int companyKey, String year, int leaveRecordIssueType, int wsaKey, int masterKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(generateIssueSQL(true, 1));
        // This extra LEFT JOIN goes after the shared joins and before WHERE. It neither filters
        // nor selects anything, and repeated rows would belong to the same issue, so with TOP 1 it
        // does not change which issue is returned.
        _sql.append(" LEFT JOIN leave_manage_issue_type lmit ON (lmit.leave_record_issue_type= isu.issue_type AND lmit.wsa_obj_key= isu.root_obj_key AND lmit.company_key = isu.company_key) \n");
        _sql.append(" WHERE isu.company_key = :companyKey \n");
        _sql.append(" AND isu.issue_type = :leaveRecordIssueType \n");
        _sql.append(" AND isu.root_obj_key = :wsaKey \n");
        // uda0 holds the year; it is matched with the year wrapped in commas
        _sql.append(" AND isu.uda0 LIKE :year \n");
        _sql.append(" AND isu.parent_obj_key = :masterKey \n");
        // With TOP 1 this ordering picks the row: the lowest uda0 text first, then the lowest
        // issue_obj_key. Several matching issues therefore resolve to the one with the smallest
        // key.
        _sql.append("     ORDER BY CAST(isu.uda0 AS NVARCHAR(MAX)) , isu.issue_obj_key ASC \n");

        try {
            // The pattern has no % or _ of its own, so LIKE matches only a uda0 exactly equal to
            // the comma-wrapped text. A year argument containing % or _ would widen the match.
            return getNamedParameterJdbcTemplate().queryForObject(_sql.toString(),
                    new MapSqlParameterSource("companyKey", companyKey)
                            .addValue("year", "," + year + ",").addValue("wsaKey", wsaKey)
                            .addValue("leaveRecordIssueType", leaveRecordIssueType).addValue("masterKey", masterKey),
                    new IssueRowMapper());
        } catch (EmptyResultDataAccessException e) {
            return null;
        }
    }

    /**
     * Writes three pairs of leave balances into one issue, matched by issue key and company. uda3
     * and uda2 take the special-holiday can-use and used values, uda6 and uda5 the sick pair, and
     * uda9 and uda8 the personal pair, each read from holidayMap under the six key names shown. A
     * null holidayMap throws NullPointerException before any SQL runs.
     */
    @Override
    public void updateCanUseHolidayForLeaveManage(Map<String, Float> holidayMap, int companyKey, int updateRecordIssueKey) {
        StringBuilder sql = new StringBuilder();
        sql.append(" UPDATE issue SET");
        // 特休
        sql.append(" uda3=:specialHolidayCanUse, \n");
        sql.append(" uda2=:specialHolidayUsed, \n");
        // 病假
        sql.append(" uda6=:sickHolidayCanUse, \n");
        sql.append(" uda5=:sickHolidayUsed, \n");
        // 事假
        sql.append(" uda9=:personalHolidayCanUse, \n");
        sql.append(" uda8=:personalHolidayUsed \n");
        sql.append(" WHERE issue_obj_key = :updateRecordIssueKey \n");
        // Requiring company_key as well means an issue key from another company matches no row,
        // and nothing changes.
        sql.append("     AND company_key = :companyKey");

        // Each value is bound as text through String.valueOf, so 7.5f is stored as "7.5". A
        // missing map key gives a null Float, and String.valueOf(Object) turns it into the
        // four-letter text "null", not SQL NULL.
        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("updateRecordIssueKey", updateRecordIssueKey)
                .addValue("companyKey", companyKey)
                .addValue("specialHolidayCanUse", String.valueOf(holidayMap.get("specialHolidayCanUse")))
                .addValue("specialHolidayUsed", String.valueOf(holidayMap.get("specialHolidayUsed")))
                .addValue("sickHolidayCanUse", String.valueOf(holidayMap.get("sickHolidayCanUse")))
                .addValue("sickHolidayUsed", String.valueOf(holidayMap.get("sickHolidayUsed")))
                .addValue("personalHolidayCanUse", String.valueOf(holidayMap.get("personalHolidayCanUse")))
                .addValue("personalHolidayUsed", String.valueOf(holidayMap.get("personalHolidayUsed")));
        getNamedParameterJdbcTemplate().update(sql.toString(), params);
    }

    /**
     * Returns one issue of the type, worksheet and parent whose uda10 text is at or after
     * leaveEndDate, or null when there is none. Like getLeaveRecordIssueOfYear, it relies on TOP 1
     * from generateIssueSQL(true, 1) and orders by uda0 text, then by issue key. The lowest uda0
     * among qualifying issues wins.
     */
    @Override
    public Issue getLeaveRecordIssueInSettlement(int companyKey, int leaveRecordIssueType, String leaveEndDate, int wsaKey, int masterKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(generateIssueSQL(true, 1));
        _sql.append(" LEFT JOIN leave_manage_issue_type lmit ON (lmit.leave_record_issue_type= isu.issue_type AND lmit.wsa_obj_key= isu.root_obj_key AND lmit.company_key = isu.company_key) \n");
        _sql.append(" WHERE isu.company_key = :companyKey \n");
        _sql.append(" AND isu.issue_type = :leaveRecordIssueType \n");
        // uda10 is compared as text, so the same format rule as in
        // isLeaveRecordIssueInSettlementHasOverInSettlement decides whether this follows date
        // order.
        _sql.append(" AND CAST(isu.uda10 AS NVARCHAR(MAX)) >= :leaveEndDate \n");
        _sql.append(" AND isu.root_obj_key = :wsaKey \n");
        _sql.append(" AND isu.parent_obj_key = :masterKey \n");
        _sql.append("     ORDER BY CAST(isu.uda0 AS NVARCHAR(MAX)) , isu.issue_obj_key ASC \n");

        try {
            return getNamedParameterJdbcTemplate().queryForObject(_sql.toString(),
                    new MapSqlParameterSource("companyKey", companyKey)
                            .addValue("leaveRecordIssueType", leaveRecordIssueType).addValue("leaveEndDate", leaveEndDate).addValue("wsaKey", wsaKey)
                            .addValue("masterKey", masterKey),
                    new IssueRowMapper());
        } catch (EmptyResultDataAccessException e) {
            return null;
        }
    }

    /**
     * Returns the highest issue_type_seq_no among one project's proj_mars_enabled rows that match
     * four conditions: they belong to the given issue type group, carry the given archived flag,
     * are not issueTypeKey itself, and have an unarchived issue type. It returns 0 when none
     * qualify. The group table is joined on company only, and the WHERE plus the relation join tie
     * it to the group.
     */
    @Override
    public int getSeqNoDescInGroupWithArchivedFlag(int companyKey, int projKey, String archivedFlag, int newGroupKey, int issueTypeKey) {
        StringBuilder _countSql = new StringBuilder();
        _countSql.append(" SELECT COUNT(p.issue_type_seq_no) \n");
        _countSql.append(" FROM proj_mars_enabled p \n");
        _countSql.append(" INNER JOIN issue_type it ON it.company_key = p.company_key AND it.issue_type_key = p.issue_type_key \n");
        _countSql.append(" INNER JOIN issue_type_group itg ON itg.company_key = p.company_key  \n");
        _countSql.append(" INNER JOIN issue_type_group_relation itgr ON itgr.issue_type_group_key = itg.issue_type_group_key AND itgr.issue_type_key = p.issue_type_key \n");
        _countSql.append(" WHERE itg.issue_type_group_key = :newGroupKey \n");
        _countSql.append("     AND p.company_key = :companyKey   \n");
        _countSql.append("     AND p.proj_obj_key = :projKey \n");
        _countSql.append("     AND p.is_archived_flag = :archivedFlag \n");
        // Leaving out issueTypeKey's own row keeps its current seq number out of both the count
        // and the maximum.
        _countSql.append("     AND p.issue_type_key!= :issueTypeKey \n");
        _countSql.append("     AND it.is_archived_flag='N' \n");
        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("newGroupKey", newGroupKey)
                .addValue("companyKey", companyKey)
                .addValue("projKey", projKey)
                .addValue("archivedFlag", archivedFlag)
                .addValue("issueTypeKey", issueTypeKey);

        // The count runs first because queryForObject on the TOP 1 query would throw
        // EmptyResultDataAccessException when no row qualifies. COUNT of a column counts only
        // non-NULL seq numbers, so 0 is also returned when every matching row has a NULL seq
        // number.
        int countResult = getNamedParameterJdbcTemplate().queryForObject(_countSql.toString(), params, Integer.class);
        if (countResult == 0) {
            return 0;
        }

        // When the count is positive, at least one non-NULL seq number exists, and SQL Server
        // sorts NULLs lowest. With DESC, the TOP 1 row therefore holds the largest non-NULL value;
        // for seq numbers 3, 7 and 5 it returns 7. The same parameter source serves both queries.
        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT TOP 1 p.issue_type_seq_no \n");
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

        int result = getNamedParameterJdbcTemplate().queryForObject(_sql.toString(), params, Integer.class);

        return result;
    }

    /**
     * Maps each issue of one type in a company to the text of the single uda column chosen by
     * udaRefNo; for example, 12 reads uda12. The map is empty when the type has no issues, and a
     * NULL column value is stored as a null map value.
     */
    @Override
    public Map<Integer, String> loadMapOfIssueForTableUda(int companyKey, int issueTypeKey, int udaRefNo) {
        Map<Integer, String> result = new HashMap<>();
        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT issue_obj_key, \n");
        // The column name is concatenated into the SQL rather than bound, since a column name
        // cannot be a parameter. udaRefNo is an int, so only a number reaches the text.
        _sql.append(" CAST(uda").append(udaRefNo).append(" AS NVARCHAR(MAX)) \n");
        _sql.append(" FROM issue \n");
        _sql.append(" WHERE company_key = :companyKey \n");
        _sql.append(" AND issue_type = :issueTypeKey \n");

        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("issueTypeKey", issueTypeKey);
        // The cast column has no alias, so it is read by position 2 while the key is read by name.
        // The RowCallbackHandler cast chooses that overload over ResultSetExtractor, which also
        // takes one ResultSet. The lambda then fills result row by row, and the query call itself
        // returns nothing.
        getNamedParameterJdbcTemplate().query(_sql.toString(), params,
                (RowCallbackHandler) rs -> result.put(rs.getInt("issue_obj_key"), rs.getString(2)));

        return result;
    }

    /**
     * Recomputes one uda column for every issue of issueTypeKey in a single UPDATE, combining two
     * operands with the definition's operation. Each operand is another uda column, named by its
     * ref number, or, when that ref number is -1, a constant from the definition bound as text.
     * The stored result is the decimal value converted to nvarchar(4000), or NULL when an operand
     * is blank, NULL or not a number.
     */
    @Override
    public void calculationUdaBySql(int issueTypeKey, MarsUdaDef uda) {
        StringBuilder _sql = new StringBuilder();
        // The target column name comes from uda.getRefNo(), and the whole CASE is wrapped in
        // CONVERT(nvarchar(4000), ...), so the numeric result is stored as text.
        _sql.append("UPDATE issue SET uda").append(uda.getRefNo()).append(" = CONVERT(nvarchar(4000), (");

        int refNo1 = uda.getCalculationRefNo1();
        int refNo2 = uda.getCalculationRefNo2();

        // 1 <> 1 is always false and only seeds the condition, so each column operand can add its
        // " OR ... IS NULL" test the same way. When both operands are constants, no test is added
        // and the CASE always takes the ELSE branch.
        _sql.append("CASE WHEN 1 <> 1");

        if (refNo1 != -1) {
            // LTRIM, RTRIM and NULLIF turn blank or whitespace-only text into NULL, so a column
            // holding only spaces counts as empty and the row's result becomes NULL.
            _sql.append(String.format(" OR NULLIF(LTRIM(RTRIM(CONVERT(nvarchar(4000), uda%d))), '') IS NULL", refNo1));
        }
        if (refNo2 != -1) {
            _sql.append(String.format(" OR NULLIF(LTRIM(RTRIM(CONVERT(nvarchar(4000), uda%d))), '') IS NULL", refNo2));
        }

        _sql.append(" THEN NULL ELSE \n");

        // A column operand is trimmed and passed to TRY_CONVERT as decimal(18,6). Text that is not
        // a number becomes NULL instead of failing the update, and NULL arithmetic then makes that
        // row's result NULL. A constant operand goes through the same conversion.
        _sql.append(refNo1 != -1 ? "TRY_CONVERT(decimal(18,6), NULLIF(LTRIM(RTRIM(CONVERT(nvarchar(4000), uda" + refNo1 + "))), ''))" : "TRY_CONVERT(decimal(18,6), :calculationRefNo1Num)");
        // Only operations 0 to 3 put an operator between the operands. Any other value leaves the
        // two TRY_CONVERT calls side by side, and the statement fails to parse. For division,
        // NULLIF turns a zero second operand into NULL, so that row gets NULL instead of the
        // whole update failing on a divide-by-zero error.
        switch (uda.getCalculationOperation()) {
            case 0: // +
                _sql.append("+");
                break;
            case 1: // -
                _sql.append("-");
                break;
            case 2: // *
                _sql.append("*");
                break;
            case 3: // /
                _sql.append("/NULLIF(");
                break;
            default:
                break;
        }
        _sql.append(refNo2 != -1 ? "TRY_CONVERT(decimal(18,6), NULLIF(LTRIM(RTRIM(CONVERT(nvarchar(4000), uda" + refNo2 + "))), ''))" : "TRY_CONVERT(decimal(18,6), :calculationRefNo2Num)");
        // Closes the NULLIF opened for division. For example, refNo 5, refNo1 2, refNo2 -1 and
        // operation 3 give "UPDATE issue SET uda5 = CONVERT(nvarchar(4000), (CASE WHEN 1 <> 1 OR
        // NULLIF(LTRIM(RTRIM(CONVERT(nvarchar(4000), uda2))), '') IS NULL THEN NULL ELSE
        // TRY_CONVERT(decimal(18,6), NULLIF(LTRIM(RTRIM(CONVERT(nvarchar(4000), uda2))),
        // ''))/NULLIF(TRY_CONVERT(decimal(18,6), :calculationRefNo2Num), 0) END))".
        if (uda.getCalculationOperation() == 3) {
            _sql.append(", 0)");
        }
        // The WHERE matches on issue type alone, with no company condition, so every issue
        // carrying issueTypeKey is rewritten.
        _sql.append(" END)) \n")
                .append("WHERE issue_type = :issueTypeKey");

        // A constant-operand parameter is bound only when its placeholder was written, that is,
        // when the matching ref number is -1. Its value is String.valueOf of the definition's
        // number, which TRY_CONVERT parses on the database side.
        MapSqlParameterSource params = new MapSqlParameterSource("issueTypeKey", issueTypeKey);
        if (refNo1 == -1) {
            params.addValue("calculationRefNo1Num", String.valueOf(uda.getCalculationRefNo1Num()));
        }
        if (refNo2 == -1) {
            params.addValue("calculationRefNo2Num", String.valueOf(uda.getCalculationRefNo2Num()));
        }
        // requireNonNull makes a missing template fail here with NullPointerException. The
        // returned row count is not used.
        Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(_sql.toString(), params);
    }

}
