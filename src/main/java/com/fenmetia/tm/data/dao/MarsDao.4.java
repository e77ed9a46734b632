package com.fenmetia.tm.data.dao;
import com.fenmetia.framework.common.DaoBase;
import com.fenmetia.framework.common.Literal;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.dao.mapper.IssueRowMapper;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.stereotype.Repository;

/**
 * Repository that gathers every issue a user may see in one company. It runs four separate queries
 * and merges them into one list, with one entry per issue_obj_key.
 */
@Repository
public class MarsDao extends DaoBase implements MarsDaoIF {
    /**
     * SQL fragment of extra select columns shared by every issue query in this class. It must be a
     * complete column list ending with a comma.
     */
    protected final static String UDAs_SQL;

    /**
     * Returns the issues visible to userKey in companyKey. These are non-project public issues,
     * issues in projects the user can reach, issues the user owns, manages or has an action on,
     * and issues in worksheet apps enabled for this feature. extraWhere applies to the first three
     * queries and workSheetExtraWhere only to the worksheet query. An empty result gives an empty
     * list.
     */
    @Override
    public List<Issue> findIssuesByUser(int companyKey, int userKey, Literal extraWhere,
                                        Literal workSheetExtraWhere, String latest) {
        StringBuilder _sql = new StringBuilder();
        // Timing starts before the SQL is built, so the logged time covers all four queries and
        // the merge.
        long start = System.currentTimeMillis();
        String latestSQL = "";
        // "-1" means no time filter. Any other value, including null, goes through
        // generateStartDate and is bound as :latest. The parameter is always bound even when the
        // SQL does not use it, which named-parameter binding allows.
        if (!"-1".equals(latest)) {
            latest = this.dbUtil.generateStartDate(latest);
            latestSQL = " AND isu.last_modified_at >= :latest ";
        }

        // params
        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("userKey", userKey)
                .addValue("latest", latest);

        // issues outside any project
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
        // UDAs_SQL is spliced into the middle of the select list, so it must end with a comma. The
        // same select list is repeated in the queries below and read by one IssueRowMapper, so any
        // column change must be made in all copies, keeping the same order.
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
        // An issue with no process instance reports 'N' rather than NULL.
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
        // These are inner joins, unlike the LEFT JOINs on organization in the later queries. So a
        // row survives here only when both the owner and the manager resolve to an organization.
        _sql.append(" JOIN organization ouorg ON (ouorg.company_key = isu.company_key AND \n");
        _sql.append("     ouorg.org_obj_key = ou.org_obj_key AND ouorg.type = ou.org_type \n");
        _sql.append("     ) \n");
        _sql.append(" JOIN organization muorg ON (muorg.company_key = isu.company_key AND \n");
        _sql.append("     muorg.org_obj_key = mu.org_obj_key AND muorg.type = mu.org_type \n");
        _sql.append("     ) \n");

        // The creator and issue type are inner joins, so an issue whose creator or type row is
        // missing is dropped from every query.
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
        _sql.append(" LEFT JOIN task k on k.task_obj_key = isu.parent_obj_key \n");
        _sql.append(" LEFT JOIN (select obj_type, obj_key from obj_ref) o on (o.obj_key = isu.parent_obj_key) \n");
        _sql.append(" LEFT JOIN meeting_instance_v2 mi ON mi.meeting_instance_key = isu.meeting_instance_key \n");
        _sql.append(" WHERE isu.company_key = :companyKey \n");
        // root_obj_key 0 marks an issue outside any project. Only public ('P') issues of this kind
        // are returned here.
        _sql.append("     AND isu.root_obj_key = 0 \n");
        // The whole non-project query returns rows only when the requesting user's org_type is 0.
        // If the user row is missing, the subquery is NULL, the comparison is never true, and the
        // query returns no rows.
        _sql.append("     AND ((SELECT org_type FROM tm_user WHERE company_key = :companyKey AND user_key = :userKey) = 0) \n");

        _sql.append("     AND isu.visibility = 'P' \n");

        // where
        if (extraWhere != null) {
            // extraWhere and latestSQL are appended as raw SQL after the fixed WHERE conditions,
            // so each must begin with AND. The :latest condition is added only inside this branch.
            _sql.append(" ").append(extraWhere).append(latestSQL).append(" ");
        }
        // All queries share one params source, so each query may use any of companyKey, userKey
        // and latest.
        List<Issue> list1 = this.getNamedParameterJdbcTemplate().query(_sql.toString(), params, new IssueRowMapper());

        // user projects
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
        _sql.append(" LEFT JOIN task k on k.task_obj_key = isu.parent_obj_key \n");
        _sql.append(" LEFT JOIN (select obj_type, obj_key from obj_ref) o on (o.obj_key = isu.parent_obj_key) \n");
        _sql.append(" LEFT JOIN meeting_instance_v2 mi ON mi.meeting_instance_key = isu.meeting_instance_key \n");
        _sql.append(" WHERE isu.company_key = :companyKey \n");
        _sql.append("     AND isu.root_obj_key IN ( \n");
        // A project qualifies if its proj_type is 'P' or the user owns it. It also qualifies
        // through proj_member if the user is a direct member ('U'), belongs to a member group
        // ('G') or sits in a member organisation ('O'). UNION drops duplicate project keys.
        _sql.append(" SELECT proj_obj_key FROM project WHERE proj_type = 'P' OR proj_owner_key = :userKey \n");
        _sql.append(" UNION \n");
        _sql.append(" SELECT proj_obj_key FROM proj_member WHERE (user_key = :userKey and member_type = 'U') \n");
        _sql.append("     OR \n");
        _sql.append("         (member_type = 'G' AND user_key IN (SELECT group_key FROM group_member WHERE user_key = :userKey)) \n");
        _sql.append("     OR \n");
        _sql.append("          (member_type = 'O' AND user_key IN (SELECT org_obj_key FROM tm_user WHERE user_key = :userKey)) \n");
        _sql.append("     ) \n");
        // where
        if (extraWhere != null) {
            _sql.append(" ").append(extraWhere).append(latestSQL).append(" ");
        }
        // This clause follows the caller's extraWhere. So extraWhere must be only AND-prefixed
        // conditions, with no ORDER BY, GROUP BY or trailing clause, or the SQL breaks.
        _sql.append("AND( \n");
        // wsa_obj_key must not hold NULL. Under SQL NOT IN, one NULL makes the test unknown for
        // every row, and this query would return nothing.
        _sql.append("    isu.root_obj_key not in( \n");
        _sql.append("        SELECT wsa_obj_key FROM worksheet_app \n");
        _sql.append("    )\n");
        _sql.append(")\n");
        List<Issue> list2 = this.getNamedParameterJdbcTemplate().query(_sql.toString(), params, new IssueRowMapper());

        // my issues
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
        _sql.append(" LEFT JOIN task k on k.task_obj_key = isu.parent_obj_key \n");
        _sql.append(" LEFT JOIN (select obj_type, obj_key from obj_ref) o on (o.obj_key = isu.parent_obj_key) \n");
        _sql.append(" LEFT JOIN action a ON a.issue_obj_key = isu.issue_obj_key \n");
        _sql.append(" LEFT JOIN meeting_instance_v2 mi ON mi.meeting_instance_key = isu.meeting_instance_key \n");
        _sql.append(" WHERE isu.company_key = :companyKey \n");
        // An issue is "mine" if the user is its owner or manager, or owns any action on it.
        // Project membership is not checked in this query.
        _sql.append("     AND (isu.owner = :userKey OR isu.manager = :userKey OR a.owner = :userKey) \n");
        // where
        if (extraWhere != null) {
            _sql.append(" ").append(extraWhere).append(latestSQL).append(" ");
        }
        _sql.append("AND( \n");
        _sql.append("    isu.root_obj_key not in( \n");
        _sql.append("        SELECT wsa_obj_key FROM worksheet_app \n");
        _sql.append("    )\n");
        _sql.append(")\n");
        List<Issue> list3 = this.getNamedParameterJdbcTemplate().query(_sql.toString(), params, new IssueRowMapper());

        // worksheet app
        _sql = new StringBuilder();
        // The worksheet query takes its select and joins from generateWorkSheetIssueQueryStringV2.
        // Only its WHERE is built here, and it limits issues to worksheet apps whose
        // mars_enabled_flag is 'Y'. These are the only worksheet issues returned, because the
        // project and my-issue queries exclude every worksheet-app root.
        _sql.append(generateWorkSheetIssueQueryStringV2());
        _sql.append("  WHERE (isu.company_key = :companyKey \n");
        _sql.append("    AND isu.root_obj_key IN (SELECT wsa_obj_key \n");
        _sql.append("      FROM worksheet_app\n");
        _sql.append("      WHERE mars_enabled_flag = 'Y') \n");
        _sql.append("        ) \n");
        // where
        if (workSheetExtraWhere != null) {
            // The worksheet filter is appended after the closing parenthesis of the company
            // condition, so it must also begin with AND.
            _sql.append(" ").append(workSheetExtraWhere).append(" \n");
        }
        List<Issue> list4 = this.getNamedParameterJdbcTemplate().query(_sql.toString(), params, new IssueRowMapper());

        // merge
        List<Issue> allIssues = new ArrayList<>();
        // Concatenation order matters: the merge below lets later lists overwrite earlier ones.
        allIssues.addAll(list1);
        allIssues.addAll(list2);
        allIssues.addAll(list3);
        allIssues.addAll(list4);

        // dedup
        Map<Integer, Issue> issues = allIssues.stream().collect(Collectors.toMap(Issue::getIssueObjKey, i -> i, (i1, i2) -> i2));

        long end = System.currentTimeMillis();
        // The logged count is taken after duplicates are removed, not from the raw row counts.
        _cat.info("findIssuesByUser query {} issues in {} ms", issues.size(), (end - start));
        return new ArrayList<>(issues.values());
    }
}
