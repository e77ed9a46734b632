package com.fenmetia.tm.data.dao;

import com.fenmetia.framework.common.DaoBase;
import com.fenmetia.framework.common.Literal;
import com.fenmetia.tm.data.dao.mapper.TaskBaseRowMapper;
import java.util.List;

import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.stereotype.Repository;

/**
 * Builds task queries from the shared BASE_SQL prefix plus a fixed chain of joins. Every result
 * row is mapped by TaskBaseRowMapper and returned as a raw List.
 */
@Repository
public class TaskDao extends DaoBase implements TaskDaoIF {

    private static final String BASE_SQL;

    /**
     * Returns the tasks of one project. pTableNamesForJoin, pWhereClause and pOrderByClause are
     * raw SQL text pasted into the statement, and each is optional. Only the project key is passed
     * as a bound parameter.
     */
    @Override
    public List findTasks(
            final int pProjObjKey,
            final Literal pTableNamesForJoin,
            final Literal pWhereClause,
            final Literal pOrderByClause) {
        StringBuilder _sql = new StringBuilder(BASE_SQL);
        _sql.append(" LEFT JOIN topic p ON t.parent_obj_key = p.topic_obj_key \n");
        _sql.append(" FULL OUTER JOIN tm_user u2 ON t.task_owner_key = u2.user_key \n");
        _sql.append(" FULL OUTER JOIN to_do td ON (td.process_instance_key = t.process_instance_key \n");
        _sql.append(" AND td.to_do_type IN ( \n");
        // The to_do_type list is written out literally here and again in the other two queries. A
        // change to the list must be made in all three places.
        _sql.append(1).append(", \n");
        _sql.append(12).append(", \n");
        _sql.append(13).append(", \n");
        _sql.append(14).append(", \n");
        _sql.append(16).append(", \n");
        _sql.append(17).append(", \n");
        _sql.append(18).append(" \n");
        _sql.append("    ) \n");
        _sql.append(" ) \n");
        _sql.append(" FULL OUTER JOIN todo_owner tow ON (tow.company_key = t.company_key \n");
        _sql.append("    AND tow.obj_type = ").append(3).append("  AND tow.obj_key = t.task_obj_key) \n");
        // An issue is joined only when the task's process instance key is positive. Tasks with 0
        // or a negative key get no isu row, so the tow2 join finds nothing for them either.
        _sql.append(" LEFT JOIN issue isu ON (t.process_instance_key = isu.process_instance_key AND t.process_instance_key > 0) \n");
        _sql.append(" LEFT JOIN todo_owner tow2 ON (tow2.company_key = t.company_key \n");
        _sql.append("    AND tow2.obj_type = ").append(10).append(" AND tow2.obj_key = isu.issue_obj_key) \n");
        _sql.append(" FULL OUTER JOIN process pro ON pro.company_key = t.company_key \n");
        _sql.append("    AND pro.process_key = t.process_key \n");
        _sql.append(" FULL OUTER JOIN state_instance s ON t.state_instance_key = s.state_instance_key \n");
        _sql.append(" FULL OUTER JOIN task_schedule ts ON ts.task_obj_key = t.task_obj_key \n");
        _sql.append(" FULL OUTER JOIN task_constraint tc ON tc.task_obj_key = t.task_obj_key \n");
        _sql.append(" FULL OUTER JOIN percent_completion pc ON (pc.obj_key = t.task_obj_key \n");
        _sql.append("    AND committed_flag='N') \n");
        _sql.append(" FULL OUTER JOIN percent_completion_view pcv ON pcv.obj_key = t.task_obj_key \n");
        _sql.append(" FULL OUTER JOIN proj_performance pp ON pp.task_obj_key = t.task_obj_key \n");
        _sql.append(" FULL OUTER JOIN schedule_activity sa ON (sa.task_obj_key = t.task_obj_key \n");
        // Uses the baseline draft with the highest draft_key for the task's project. If the
        // project has no 'B' draft, max() is NULL, the equality never holds, and every sa column
        // comes back null.
        _sql.append("    AND sa.draft_key = (SELECT max(draft_key) FROM schedule_draft WHERE \n");
        _sql.append("       proj_obj_key = t.proj_obj_key AND version_type = 'B') \n");
        _sql.append("    ) \n");
        // After this comma, u, oref and pr are joined only by the WHERE predicates. An explicit
        // JOIN binds tighter than a comma, so the psi join below attaches to pr alone. It must
        // stay directly after pr because its ON clause refers to pr.
        _sql.append("    , tm_user  u , obj_ref oref , project pr \n");
        _sql.append(" LEFT OUTER JOIN state_instance psi ON ( \n");
        _sql.append("    psi.state_instance_key = pr.state_instance_key \n");
        _sql.append("    ) \n");

        // Inserted after the fixed joins and before WHERE. The text must carry its own JOIN
        // keyword or leading comma. A null value adds nothing.
        if (pTableNamesForJoin != null) {
            _sql.append(" ").append(pTableNamesForJoin.toString()).append("\n");
        }

        // A row whose t is null fails these predicates, so the FULL OUTER joins above act like
        // left joins from task. Tasks with no matching creator, project or obj_ref row are
        // dropped.
        _sql.append(" WHERE t.proj_obj_key = :projObjKey AND t.created_by = u.user_key \n");
        _sql.append("    AND pr.proj_obj_key = t.proj_obj_key \n");
        _sql.append("    AND oref.obj_key = t.parent_obj_key \n");
        // Added straight after the fixed predicates with no connector in between. The fragment
        // must therefore begin with its own AND or OR.
        if (pWhereClause != null) {
            _sql.append(" ").append(pWhereClause.toString()).append("\n");
        }
        // A null or empty order clause falls back to sequence order, with the task key breaking
        // ties.
        if ((pOrderByClause != null) && (pOrderByClause.toString().length() != 0)) {
            _sql.append(" ORDER BY ").append(pOrderByClause.toString()).append("\n");
        } else {
            _sql.append(" ORDER BY seq_no ASC, task_obj_key ASC");
        }

        // Execute query
        SqlParameterSource _namedParameters = new MapSqlParameterSource("projObjKey", pProjObjKey);
        List _taskList =
                this.getNamedParameterJdbcTemplate().query(_sql.toString(), _namedParameters,
                        new TaskBaseRowMapper());

        return _taskList;
    }

    /**
     * Returns the tasks of one company, always in sequence order. The optional pWhereClause must
     * begin with its own AND or OR, just as in the project variant.
     */
    @Override
    public List findTasks(
            final int pCompanyKey,
            final Literal pWhereClause) {

        StringBuilder _sql = new StringBuilder(BASE_SQL);
        _sql.append(" LEFT JOIN topic  p ON t.parent_obj_key = p.topic_obj_key \n");
        _sql.append(" FULL OUTER JOIN tm_user  u2 ON t.task_owner_key = u2.user_key \n");
        _sql.append(" FULL OUTER JOIN to_do td ON (td.process_instance_key = t.process_instance_key \n");
        _sql.append(" AND td.to_do_type IN ( \n");
        _sql.append(1).append(", \n");
        _sql.append(12).append(", \n");
        _sql.append(13).append(", \n");
        _sql.append(14).append(", \n");
        _sql.append(16).append(", \n");
        _sql.append(17).append(", \n");
        _sql.append(18).append(" \n");
        _sql.append("    ) \n");
        _sql.append(" ) \n");
        _sql.append(" FULL OUTER JOIN todo_owner tow ON (tow.company_key = t.company_key \n");
        _sql.append("    AND tow.obj_type = ").append(3).append("  AND tow.obj_key = t.task_obj_key) \n");
        _sql.append(" LEFT JOIN issue isu ON (t.process_instance_key = isu.process_instance_key AND t.process_instance_key > 0) \n");
        _sql.append(" LEFT JOIN todo_owner tow2 ON (tow2.company_key = t.company_key \n");
        _sql.append("    AND tow2.obj_type = ").append(10).append(" AND tow2.obj_key = isu.issue_obj_key) \n");
        _sql.append(" FULL OUTER JOIN process pro ON pro.company_key = t.company_key \n");
        _sql.append("    AND pro.process_key = t.process_key \n");
        _sql.append(" FULL OUTER JOIN state_instance s ON t.state_instance_key = s.state_instance_key \n");
        _sql.append(" FULL OUTER JOIN task_schedule ts ON ts.task_obj_key = t.task_obj_key \n");
        _sql.append(" FULL OUTER JOIN task_constraint tc ON tc.task_obj_key = t.task_obj_key \n");
        _sql.append(" FULL OUTER JOIN percent_completion pc ON (pc.obj_key = t.task_obj_key \n");
        _sql.append("    AND committed_flag='N') \n");
        _sql.append(" FULL OUTER JOIN percent_completion_view pcv ON pcv.obj_key = t.task_obj_key \n");
        _sql.append(" FULL OUTER JOIN proj_performance pp ON pp.task_obj_key = t.task_obj_key \n");
        _sql.append(" FULL OUTER JOIN schedule_activity sa ON (sa.task_obj_key = t.task_obj_key \n");
        _sql.append("    AND sa.draft_key = (SELECT max(draft_key) FROM schedule_draft WHERE \n");
        _sql.append("         proj_obj_key = t.proj_obj_key AND version_type = 'B') \n");
        _sql.append("    ) \n");
        _sql.append("    , tm_user  u, obj_ref oref , project pr \n");
        _sql.append(" LEFT OUTER JOIN state_instance psi ON ( \n");
        _sql.append("    psi.state_instance_key = pr.state_instance_key \n");
        _sql.append("    ) \n");

        // Filtering on t.company_key drops the rows the FULL OUTER joins add when no task matches,
        // as in the project query.
        _sql.append(" WHERE t.company_key = :companyKey \n");
        _sql.append("    AND t.created_by = u.user_key \n");
        _sql.append("    AND pr.proj_obj_key = t.proj_obj_key \n");
        _sql.append("    AND oref.obj_key = t.parent_obj_key \n");
        if (pWhereClause != null) {
            _sql.append(" ").append(pWhereClause.toString()).append(" \n");
        }
        _sql.append(" ORDER BY t.seq_no ASC, t.task_obj_key ASC");

        // Execute query
        SqlParameterSource _namedParameters = new MapSqlParameterSource("companyKey", pCompanyKey);
        List _taskList =
                this.getNamedParameterJdbcTemplate().query(_sql.toString(), _namedParameters,
                        new TaskBaseRowMapper());

        return _taskList;
    }

    /**
     * Returns the tasks directly under one parent, with schedule dates taken from the given draft.
     * Only tasks whose uda_set is 0 are included. This method has its own select list and does not
     * use BASE_SQL.
     */
    @Override
    public List loadScheduleActivitiesByParent(
            final int pParentObjKey,
            final int pDraftKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT t.task_obj_key, \n");
        _sql.append("    t.company_key, \n");
        _sql.append("    t.proj_obj_key, \n");
        _sql.append("    t.parent_obj_key, \n");
        _sql.append("    oref.obj_type, \n");
        _sql.append("    t.seq_no, \n");
        _sql.append("    t.state_key, \n");
        _sql.append("    t.task_owner_key, \n");
        _sql.append("    pr.proj_name, \n");
        _sql.append("    s.display, \n");
        _sql.append("    u2.user_id, \n");
        _sql.append("    u2.user_name, \n");
        _sql.append("    t.process_key, \n");
        _sql.append("    pro.process_id, \n");
        _sql.append("    pro.process_name, \n");
        _sql.append("    t.process_instance_key, \n");
        _sql.append("    t.state_instance_key, \n");
        _sql.append("    td.deadline, \n");
        // The owner recorded on the task itself wins. The owner on the task's issue is used only
        // when the task has none.
        _sql.append("    COALESCE(tow.todo_owner, tow2.todo_owner) as todo_owner, \n");
        _sql.append("    p.topic_summary, \n");
        _sql.append("    t.created_at, \n");
        _sql.append("    t.last_modified_at, \n");
        _sql.append("    t.created_by, \n");
        _sql.append("    u.user_id, \n");
        _sql.append("    u.user_name, \n");
        _sql.append("    t.is_archived_flag, \n");
        _sql.append("    s.is_multi_decision_flag, \n");
        _sql.append("    t.task_id, \n");
        _sql.append("    t.task_desc, \n");
        _sql.append("    t.access_list, \n");
        _sql.append("    t.user_group_access_list, \n");
        _sql.append("    t.subteam_access_list, \n");
        _sql.append("    t.org_access_list, \n");
        _sql.append("    t.has_doc, \n");
        _sql.append("    t.has_uda_set2_task, \n");
        _sql.append("    t.has_uda_set3_task, \n");
        _sql.append("    t.has_uda_set4_task, \n");
        _sql.append("    t.has_uda_set6_task, \n");
        _sql.append("    t.has_uda_set7_task, \n");
        _sql.append("    t.has_issue, \n");
        // The column is renamed so the row mapper can read it as locked_flag.
        _sql.append("    t.locked AS locked_flag, \n");
        _sql.append("    t.locked_by, \n");
        _sql.append("    pr.status, \n");
        _sql.append("    psi.is_finished_state_flag, \n");
        _sql.append("    psi.is_rejected_state_flag, \n");
        _sql.append("    t.uda_set, \n");
        _sql.append("    t.sda_set, \n");
        _sql.append("    sa.start_date, \n");
        _sql.append("    sa.finish_date, \n");
        // These constant zeros and repeated sa dates fill fixed slots in the select list. This
        // result is read by the same TaskBaseRowMapper as the BASE_SQL queries, so adding or
        // removing a column here must be kept in step with the mapper.
        _sql.append("    0, \n");
        _sql.append("    0, \n");
        _sql.append("    0, \n");
        _sql.append("    0, \n");
        _sql.append("    0, \n");
        _sql.append("    0, \n");
        _sql.append("    sa.start_date, \n");
        _sql.append("    sa.finish_date, \n");
        _sql.append("    0, \n");
        _sql.append("    0, \n");
        _sql.append("    0, \n");
        _sql.append("    0, \n");
        _sql.append("    0, \n");
        _sql.append("    sa.duration, \n");
        _sql.append("    0, \n");
        _sql.append("    0, \n");
        _sql.append("    0, \n");
        _sql.append("    sa.sp, \n");
        _sql.append("    pp.pp, \n");
        _sql.append("    t.percentage_est_method, \n");
        _sql.append("    t.weight, \n");
        _sql.append("    t.abs_weight, \n");
        _sql.append("    pc.percentage, \n");
        _sql.append("    pcv.percent_completion, \n");
        _sql.append("    t.sda0, t.sda1, t.sda2, t.sda3, t.sda4, \n");
        _sql.append("    t.sda5, t.sda6, t.sda7, t.sda8, t.sda9, \n");
        _sql.append("    t.sda10, t.sda11, t.sda12, t.sda13, t.sda14, \n");
        _sql.append("    t.sda15, t.sda16, t.sda17, t.sda18, t.sda19, \n");
        _sql.append("    t.uda0, t.uda1, t.uda2, t.uda3, t.uda4, \n");
        _sql.append("    t.uda5, t.uda6, t.uda7, t.uda8, t.uda9, \n");
        _sql.append("    t.uda10, t.uda11, t.uda12, t.uda13, t.uda14, \n");
        _sql.append("    t.uda15, t.uda16, t.uda17, t.uda18, t.uda19, \n");
        _sql.append("    t.uda60, t.uda61, t.uda62, t.uda63, t.uda64, \n");
        _sql.append("    t.uda65, t.uda66, t.uda67, t.uda68, t.uda69, \n");
        _sql.append("    t.uda70, t.uda71, t.uda72, t.uda73, t.uda74, \n");
        _sql.append("    t.uda75, t.uda76, t.uda77, t.uda78, t.uda79, \n");
        _sql.append("    t.knowledge_type, \n");
        _sql.append("    sa.is_milestone_flag, \n");
        _sql.append("    t.has_task, \n");
        _sql.append("    t.on_cp_flag, \n");
        _sql.append("    t.mpp_task_unique_id, \n");
        _sql.append("    t.created_from_mpp_flag, \n");
        _sql.append("    t.locked_columns_ref_numbers, \n");
        _sql.append("    t.contain_tasks, \n");
        _sql.append("    tc.constraint_type, \n");
        _sql.append("    tc.constraint_date, \n");
        // Correlated count, so a task with no attachments gets 0, not null.
        _sql.append("    (SELECT count(*) FROM attachment a1 WHERE t.task_obj_key = a1.parent_obj_key AND a1.parent_type = 3) AS attachment_number \n");
        _sql.append(" FROM task t \n");
        _sql.append(" LEFT JOIN topic p ON t.parent_obj_key = p.topic_obj_key \n");
        // Unlike the BASE_SQL queries, the schedule row comes from the caller's draft and must
        // also belong to the task's project. A task with no activity in that draft still appears,
        // with null schedule columns.
        _sql.append(" LEFT JOIN schedule_activity sa ON (sa.proj_obj_key = t.proj_obj_key \n");
        _sql.append("    AND sa.task_obj_key = t.task_obj_key \n");
        _sql.append("    AND sa.draft_key = :draftKey ) \n");
        _sql.append(" FULL OUTER JOIN task_constraint tc ON tc.task_obj_key = t.task_obj_key \n");
        _sql.append(" FULL OUTER JOIN tm_user u2 ON t.task_owner_key = u2.user_key \n");
        _sql.append(" FULL OUTER JOIN to_do td ON (td.process_instance_key = t.process_instance_key \n");
        _sql.append(" AND td.to_do_type IN ( \n");
        _sql.append(1).append(", \n");
        _sql.append(12).append(", \n");
        _sql.append(13).append(", \n");
        _sql.append(14).append(", \n");
        _sql.append(16).append(", \n");
        _sql.append(17).append(", \n");
        _sql.append(18).append(" \n");
        _sql.append("    ) \n");
        _sql.append(" ) \n");
        _sql.append(" FULL OUTER JOIN todo_owner tow ON (tow.company_key = t.company_key \n");
        _sql.append("    AND tow.obj_type = ").append(3).append("  AND tow.obj_key = t.task_obj_key) \n");
        _sql.append(" LEFT JOIN issue isu ON (t.process_instance_key = isu.process_instance_key AND t.process_instance_key > 0) \n");
        _sql.append(" LEFT JOIN todo_owner tow2 ON (tow2.company_key = t.company_key \n");
        _sql.append("    AND tow2.obj_type = ").append(10).append(" AND tow2.obj_key = isu.issue_obj_key) \n");
        _sql.append(" FULL OUTER JOIN process pro ON (pro.company_key = t.company_key \n");
        _sql.append("    AND pro.process_key = t.process_key) \n");
        _sql.append(" FULL OUTER JOIN state_instance s ON t.state_instance_key = s.state_instance_key \n");
        _sql.append(" FULL OUTER JOIN percent_completion pc ON (pc.obj_key = t.task_obj_key \n");
        _sql.append("    AND committed_flag='N') \n");
        _sql.append(" FULL OUTER JOIN percent_completion_view pcv ON pcv.obj_key = t.task_obj_key \n");
        _sql.append(" FULL OUTER JOIN proj_performance pp ON pp.task_obj_key = t.task_obj_key \n");
        // As above, the comma ends the outer-join chain. The psi join binds to pr and must follow
        // it.
        _sql.append("    , tm_user  u, obj_ref oref , project pr \n");
        _sql.append(" LEFT OUTER JOIN state_instance psi ON ( \n");
        _sql.append("    psi.state_instance_key = pr.state_instance_key \n");
        _sql.append("    ) \n");
        _sql.append(" WHERE t.parent_obj_key = :parentObjKey \n");
        _sql.append("    AND t.created_by = u.user_key \n");
        _sql.append("    AND pr.proj_obj_key = t.proj_obj_key \n");

        _sql.append("    AND oref.obj_key = t.parent_obj_key \n");
        // Restricts the result to tasks whose uda_set is 0.
        _sql.append("    AND t.uda_set = 0 \n");
        _sql.append(" ORDER BY seq_no ASC, task_obj_key ASC");

        // Execute query
        SqlParameterSource _namedParameters = new MapSqlParameterSource("parentObjKey", pParentObjKey).addValue("draftKey", pDraftKey);
        List _taskList = this.getNamedParameterJdbcTemplate().query(_sql.toString(), _namedParameters, new TaskBaseRowMapper());
        return _taskList;
    }

}
