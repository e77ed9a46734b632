package com.fenmetia.tm.data.dao;
import com.fenmetia.framework.common.DaoBase;
import com.fenmetia.framework.common.Literal;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.RelatedIssue;
import com.fenmetia.tm.data.RelatedWorkItem;
import com.fenmetia.tm.data.dao.mapper.BeanPropertyRowMapper;
import com.fenmetia.tm.data.dao.mapper.IssueRowMapper;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import org.springframework.jdbc.core.SingleColumnRowMapper;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.stereotype.Repository;

/**
 * Read-only queries over issues and their relation tables. Most SQL is built as text, and key
 * lists for IN clauses are joined straight into it rather than bound.
 */
@Repository
public class MarsDao extends DaoBase implements MarsDaoIF {
    /**
     * Spliced into the middle of the SELECT lists of two queries, with more columns after it. Its
     * text must therefore end with a trailing comma, as the neighbouring column lines do.
     */
    protected static final String UDAs_SQL;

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
}
