package com.fenmetia.tm.data.dao;
import com.fenmetia.framework.common.DaoBase;
import com.fenmetia.framework.common.Literal;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.IssueQuery;
import com.fenmetia.tm.data.dao.mapper.IssueRowMapper;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.stereotype.Repository;

/**
 * Every loader except findIssuesByCompany appends its WHERE clause to generateIssueSQL.
 * findIssuesByCompany keeps its own copy of the select so it can add the action joins.
 */
@Repository
public class MarsDao extends DaoBase implements MarsDaoIF {
    /**
     * Spliced into the column list of both issue selects.
     */
    protected static final String UDAs_SQL;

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
            // The date filter rides on extraWhere: when extraWhere is null, latestSQL is dropped
            // here, yet :latest is still bound below whenever latest is not "-1". extraWhere must
            // begin with a conjunction such as AND, because it follows the company condition
            // directly.
            _sql.append(" ").append(extraWhere).append(latestSQL).append(" ");
        }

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
}
