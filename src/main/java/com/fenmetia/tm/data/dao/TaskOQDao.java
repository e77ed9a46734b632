/*
 * Reads and writes task rows and schedule drafts through the inherited NamedParameterJdbcTemplate,
 * building each SQL statement as text and binding values by name. The general task reads copy the
 * shared BASE_SQL select list and append one fixed chain of joins: topic, owner, to-do, to-do
 * owners, issue, process, state, schedule, constraint, completion, performance, latest-baseline
 * activity, creator, parent reference, project and project state. They differ only in their WHERE
 * filter and ordering, and each result row becomes a TaskBase through TaskBaseRowMapper. The
 * schedule-activity reads rebuild the same select list by hand, filling the schedule slots from
 * one draft's schedule_activity rows and literal zeros. Draft reads return ScheduleDraft beans,
 * and the writes are single UPDATE or INSERT statements keyed by task or draft and company.
 */
package com.fenmetia.tm.data.dao;

import com.fenmetia.framework.common.Literal;
import com.fenmetia.tm.data.ScheduleDraft;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.dao.mapper.BeanPropertyRowMapper;
import com.fenmetia.tm.data.dao.mapper.TaskBaseRowMapper;

import java.util.List;

import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.stereotype.Repository;

/**
 * data access object for task
 */
@Repository
public class TaskOQDao extends TaskDao {

    /**
     * Shared SELECT list and FROM clause for loadTask, both loadTasks, loadAllTasksByProject and
     * the three findTasks overloads. The text stops right after "FROM task t", so it is never run
     * alone. Every alias it names (oref, pr, s, u2, pro, td, tow, tow2, p, u, psi, ts, sa, pp, pc,
     * pcv, tc) must be defined by the joins each caller appends, or the database rejects the
     * statement.
     */
    private static final String BASE_SQL;

    static {
        // Runs once when the class is loaded. The final field holds a single immutable string, and
        // every method that uses it copies the string into its own StringBuilder, so concurrent
        // calls on this repository never share a mutable builder.
        StringBuilder _sql = new StringBuilder();
        // The order of columns here is rebuilt position by position in
        // loadScheduleActivitiesByParent, loadScheduleActivitiesByProject and
        // findScheduleActivities. All four lists feed the same TaskBaseRowMapper. Adding, removing
        // or moving a column here needs the same change in those three lists to keep them aligned.
        _sql.append(" SELECT t.task_obj_key, \n");
        _sql.append("    t.company_key, \n");
        _sql.append("    t.proj_obj_key, \n");
        _sql.append("    t.parent_obj_key, \n");
        // Comes from the obj_ref row whose obj_key equals the task's parent_obj_key, a condition
        // that each caller places in its WHERE clause. It gives the type recorded for the task's
        // parent object, and a task whose parent has no obj_ref row drops out of the result.
        _sql.append("    oref.obj_type, \n");
        _sql.append("    t.seq_no, \n");
        _sql.append("    t.state_key, \n");
        _sql.append("    t.task_owner_key, \n");
        // The project name comes from the project row matched in the WHERE clause by proj_obj_key.
        // That row is an inner condition, so it is present on every returned row.
        _sql.append("    pr.proj_name, \n");
        _sql.append("    s.display, \n");
        // u2 is the task owner, joined on task_owner_key. Further down, u is the creator, joined
        // on created_by. Both supply user_id and user_name, so the result carries two columns with
        // each of those names, with the owner pair first and the creator pair second.
        _sql.append("    u2.user_id, \n");
        _sql.append("    u2.user_name, \n");
        _sql.append("    t.process_key, \n");
        _sql.append("    pro.process_id, \n");
        _sql.append("    pro.process_name, \n");
        _sql.append("    t.process_instance_key, \n");
        _sql.append("    t.state_instance_key, \n");
        // One value per matching to_do row. When several to_do rows share the task's process
        // instance and fall within the listed types, the task is returned once for each of those
        // rows.
        _sql.append("    td.deadline, \n");
        // Takes the owner recorded against the task's own key (tow) first. Only when that is null
        // does it fall back to the owner recorded against the issue that shares the task's process
        // instance (tow2). When neither join finds a row, the value is null.
        _sql.append("    COALESCE(tow.todo_owner, tow2.todo_owner) as todo_owner, \n");
        _sql.append("    p.topic_summary, \n");
        _sql.append("    t.created_at, \n");
        _sql.append("    t.last_modified_at, \n");
        _sql.append("    t.created_by, \n");
        _sql.append("    u.user_id, \n");
        _sql.append("    u.user_name, \n");
        _sql.append("    t.is_archived_flag, \n");
        // Read from the task's own state instance (alias s), not from the project's state instance
        // (psi), which supplies the finished and rejected flags further down.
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
        // The alias locked_flag renames the locked column in the result. The write methods below
        // still use the column name locked, which lockTask and unlockTask set to 'Y' or 'N'.
        _sql.append("    t.locked AS locked_flag, \n");
        _sql.append("    t.locked_by, \n");
        // Project-level values: the project's status, plus the finished and rejected flags of the
        // project's state instance through psi, not of the task's state.
        _sql.append("    pr.status, \n");
        _sql.append("    psi.is_finished_state_flag, \n");
        _sql.append("    psi.is_rejected_state_flag, \n");
        _sql.append("    t.uda_set, \n");
        _sql.append("    t.sda_set, \n");
        // Schedule figures from task_schedule. It is a left join, so all ts columns are null for a
        // task without a task_schedule row. The schedule-activity queries put schedule_activity
        // values or zeros in these slots instead.
        _sql.append("    ts.early_start, \n");
        _sql.append("    ts.early_finish, \n");
        _sql.append("    ts.late_start, \n");
        _sql.append("    ts.late_finish, \n");
        _sql.append("    ts.actual_start, \n");
        _sql.append("    ts.actual_finish, \n");
        _sql.append("    ts.planned_start, \n");
        _sql.append("    ts.planned_finish, \n");
        // Dates and duration from the task's activity in the project's latest baseline draft. They
        // are null when the project has no baseline row in proj_latest_baseline_view, or when that
        // baseline has no activity for the task.
        _sql.append("    sa.start_date, \n");
        _sql.append("    sa.finish_date, \n");
        _sql.append("    ts.estimated_finish, \n");
        _sql.append("    ts.remaining_duration, \n");
        _sql.append("    ts.original_duration, \n");
        _sql.append("    ts.duration_at_completion, \n");
        _sql.append("    ts.actual_duration, \n");
        _sql.append("    sa.duration, \n");
        _sql.append("    ts.total_float, \n");
        _sql.append("    ts.start_date_variance, \n");
        _sql.append("    ts.finish_date_variance, \n");
        // Both values come from the task's proj_performance row and are null without one. The
        // schedule-activity queries replace the first of them with schedule_activity's sp for
        // their draft.
        _sql.append("    pp.sp, \n");
        _sql.append("    pp.pp, \n");
        _sql.append("    t.percentage_est_method, \n");
        _sql.append("    t.weight, \n");
        _sql.append("    t.abs_weight, \n");
        // pc.percentage comes only from an uncommitted percent_completion row (committed_flag
        // 'N'). pcv.percent_completion comes from percent_completion_view. Either is null when its
        // row is absent.
        _sql.append("    pc.percentage, \n");
        _sql.append("    pcv.percent_completion, \n");
        // Twenty sda columns (0–19) and forty uda columns (0–19 and 60–79). updateTask and
        // updateTaskByMpp write exactly these sixty names, so any attribute column added here also
        // has to be added to both UPDATE statements and their parameter maps.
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
        // Most of these come straight from the task row. mpp_task_unique_id and
        // created_from_mpp_flag are read here, but neither update method writes them.
        _sql.append("    t.knowledge_type, \n");
        _sql.append("    t.is_milestone_flag, \n");
        _sql.append("    t.has_task, \n");
        _sql.append("    t.on_cp_flag, \n");
        _sql.append("    t.mpp_task_unique_id, \n");
        _sql.append("    t.created_from_mpp_flag, \n");
        _sql.append("    t.locked_columns_ref_numbers, \n");
        _sql.append("    t.contain_tasks, \n");
        // Constraint type and date from task_constraint. They are null for a task without a
        // constraint row, and a task with several constraint rows appears once per row.
        _sql.append("    tc.constraint_type, \n");
        _sql.append("    tc.constraint_date, \n");
        // A correlated subquery that counts attachment rows whose parent_obj_key is this task and
        // whose parent_type is 3. COUNT returns 0 rather than null when there are none, so
        // attachment_number is never null.
        _sql.append("    (SELECT count(*) FROM attachment a1 WHERE t.task_obj_key = a1.parent_obj_key AND a1.parent_type = 3) AS attachment_number \n");
        // The FROM clause ends here with the task alias t. Each caller must append its joins next,
        // and the comma-joined tables before its WHERE clause.
        _sql.append(" FROM task t \n");
        BASE_SQL = _sql.toString();
    }

    /**
     * Passes 2 to the inherited setDbType once per instance. This happens in the constructor, so
     * it is set before any method of the instance runs.
     */
    public TaskOQDao() {
        setDbType(2);
    }

    /**
     * Returns the one task with the given key inside the given company. queryForObject needs
     * exactly one row. With no match it throws EmptyResultDataAccessException, for example for
     * another company's key, or a task lacking its creator user, parent obj_ref row or project
     * row, which are inner conditions. When the joins produce several rows for the task, such as
     * two matching to_do rows, it throws IncorrectResultSizeDataAccessException.
     */
    @Override
    public TaskBase loadTask(int taskObjKey, int companyKey) {
        // Copies BASE_SQL into a new builder so the appends below leave the shared string
        // untouched.
        StringBuilder _sql = new StringBuilder(BASE_SQL);
        // Supplies p.topic_summary only when the parent key matches a topic row; otherwise p's
        // columns are null.
        _sql.append(" LEFT JOIN topic  p ON t.parent_obj_key = p.topic_obj_key \n");
        _sql.append(" LEFT OUTER JOIN tm_user u2 ON t.task_owner_key = u2.user_key \n");
        // Rows are matched on the process instance and a fixed list of to_do types. Because this
        // is a FULL OUTER JOIN, to_do rows with no matching task produce rows whose t columns are
        // null. The WHERE conditions on t drop those rows, so what comes back is the same as a
        // left join.
        _sql.append(" FULL OUTER JOIN to_do td ON (td.process_instance_key = t.process_instance_key \n");
        _sql.append(" AND td.to_do_type IN ( \n");
        // The to_do type codes are written into the SQL text as integers rather than bound as
        // parameters. The result reads "IN ( 1, 12, 13, 14, 16, 17, 18 )" with line breaks in
        // between.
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
        _sql.append("    AND tow.obj_type = ").append(3);
        _sql.append("  AND tow.obj_key = t.task_obj_key) \n");
        // The key > 0 condition keeps tasks whose process_instance_key is 0 or negative from
        // matching any issue. For example, a task with process_instance_key 0 gets no isu row, and
        // so no tow2 fallback owner, even if an issue also has 0.
        _sql.append(" LEFT JOIN issue isu ON (t.process_instance_key = isu.process_instance_key AND t.process_instance_key > 0) \n");
        _sql.append(" LEFT JOIN todo_owner tow2 ON (tow2.company_key = t.company_key \n");
        _sql.append("    AND tow2.obj_type = ").append(10).append(" AND tow2.obj_key = isu.issue_obj_key) \n");
        // The process is matched on both company and key. process_id and process_name are null
        // when the task's company has no process with that key.
        _sql.append(" LEFT OUTER JOIN process pro ON pro.company_key = t.company_key \n");
        _sql.append("    AND pro.process_key = t.process_key \n");
        _sql.append(" LEFT OUTER JOIN state_instance s ON t.state_instance_key = s.state_instance_key \n");

        // left join for schedule info
        _sql.append(" LEFT OUTER JOIN task_schedule ts ON ts.task_obj_key = t.task_obj_key \n");
        // A FULL OUTER JOIN like the to_do one. Constraint rows without a matching task are
        // dropped by the WHERE conditions on t, so the effect is that of a left join on
        // task_obj_key.
        _sql.append(" FULL OUTER JOIN task_constraint tc ON tc.task_obj_key = t.task_obj_key \n");
        _sql.append(" LEFT OUTER JOIN percent_completion pc ON (pc.obj_key = t.task_obj_key \n");
        _sql.append("    AND committed_flag='N') \n");
        _sql.append(" LEFT OUTER JOIN percent_completion_view pcv ON pcv.obj_key = t.task_obj_key \n");
        _sql.append(" LEFT OUTER JOIN proj_performance pp ON pp.task_obj_key = t.task_obj_key \n");

        // The view gives the latest baseline key per project. Its only role here is to select
        // which schedule_activity row (sa) is joined next.
        _sql.append(" LEFT OUTER JOIN proj_latest_baseline_view plbv ON plbv.proj_obj_key = t.proj_obj_key \n");
        // Matches the task's activity in that latest baseline draft. If the view has no row for
        // the project, latest_baseline_key is null and no activity matches, which leaves the sa
        // columns null.
        _sql.append(" LEFT OUTER JOIN schedule_activity sa ON ( \n");
        _sql.append("    sa.task_obj_key = t.task_obj_key AND \n");
        _sql.append("    sa.draft_key = plbv.latest_baseline_key \n");
        _sql.append("    ) \n");
        // Comma-joined tables form a cross product that the WHERE clause narrows, which makes
        // creator, parent reference and project inner conditions. Comma binds more loosely than
        // JOIN, so the following psi join can refer only to pr and not to t or any earlier alias.
        _sql.append("    , tm_user  u, obj_ref oref, project pr \n");
        // Attaches the project's state instance, the source of the finished and rejected flags. It
        // is null when the project has no state instance with that key.
        _sql.append(" LEFT OUTER JOIN state_instance psi ON ( \n");
        _sql.append("    psi.state_instance_key = pr.state_instance_key \n");
        _sql.append("    ) \n");

        // The company condition means a task key from another company matches nothing. The last
        // three conditions tie the comma-joined tables to the task: creator user, project and
        // parent obj_ref.
        _sql.append(" WHERE t.company_key = :companyKey AND \n");
        _sql.append("    t.task_obj_key = :taskObjKey AND \n");
        _sql.append("    t.created_by = u.user_key AND \n");
        _sql.append("    pr.proj_obj_key = t.proj_obj_key AND \n");
        _sql.append("    oref.obj_key = t.parent_obj_key");

        // Binds taskObjKey and companyKey by name. Any extra placeholder added to the text above
        // would also need a value here.
        return this.getNamedParameterJdbcTemplate().queryForObject(_sql.toString(),
                new MapSqlParameterSource("taskObjKey", taskObjKey).addValue(
                        "companyKey", companyKey), new TaskBaseRowMapper());
    }

    /**
     * Returns the tasks directly under one parent, ordered by seq_no and then by task key. The
     * filter uses the parent key only, with no company condition. When no task matches, query
     * returns an empty list rather than throwing. A task can appear more than once when several
     * to_do or constraint rows match it.
     */
    @Override
    public List<TaskBase> loadTasks(int parentObjKey) {
        // Same copy of BASE_SQL and the same join chain as loadTask. Only the WHERE clause and the
        // ORDER BY differ.
        StringBuilder _sql = new StringBuilder(BASE_SQL);
        _sql.append(" LEFT JOIN topic p ON t.parent_obj_key = p.topic_obj_key \n");
        _sql.append(" LEFT OUTER JOIN tm_user u2 ON t.task_owner_key = u2.user_key \n");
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
        _sql.append("    AND tow.obj_type = ").append(3);
        _sql.append("  AND tow.obj_key = t.task_obj_key) \n");
        _sql.append(" LEFT JOIN issue isu ON (t.process_instance_key = isu.process_instance_key AND t.process_instance_key > 0) \n");
        _sql.append(" LEFT JOIN todo_owner tow2 ON (tow2.company_key = t.company_key \n");
        _sql.append("    AND tow2.obj_type = ").append(10).append(" AND tow2.obj_key = isu.issue_obj_key) \n");
        _sql.append(" LEFT OUTER JOIN process pro ON pro.company_key = t.company_key \n");
        _sql.append("    AND pro.process_key = t.process_key \n");
        _sql.append(" LEFT OUTER JOIN state_instance s ON t.state_instance_key = s.state_instance_key \n");
        _sql.append(" LEFT OUTER JOIN task_schedule ts ON ts.task_obj_key = t.task_obj_key \n");
        _sql.append(" FULL OUTER JOIN task_constraint tc ON tc.task_obj_key = t.task_obj_key \n");
        // Here pcv is joined before pc, unlike the other methods. Both join only on t, so the
        // order does not change the rows or values returned.
        _sql.append(" LEFT OUTER JOIN percent_completion_view pcv ON pcv.obj_key = t.task_obj_key \n");

        _sql.append(" LEFT OUTER JOIN percent_completion pc ON (pc.obj_key = t.task_obj_key \n");
        _sql.append("    AND committed_flag='N') \n");
        _sql.append(" LEFT OUTER JOIN proj_performance pp ON pp.task_obj_key = t.task_obj_key \n");

        _sql.append(" LEFT OUTER JOIN proj_latest_baseline_view plbv ON plbv.proj_obj_key = t.proj_obj_key \n");
        _sql.append(" LEFT OUTER JOIN schedule_activity sa ON ( \n");
        _sql.append("    sa.task_obj_key = t.task_obj_key AND \n");
        _sql.append("    sa.draft_key = plbv.latest_baseline_key \n");
        _sql.append("    ) \n");
        _sql.append("    ,tm_user  u, obj_ref oref, project pr \n");
        _sql.append(" LEFT OUTER JOIN state_instance psi ON ( \n");
        _sql.append("    psi.state_instance_key = pr.state_instance_key \n");
        _sql.append("    ) \n");

        // Only the parent key is bound. The remaining conditions are the same inner ties to
        // creator, project and parent obj_ref used by every BASE_SQL read.
        _sql.append(" WHERE t.parent_obj_key = :parentObjKey \n");
        _sql.append("    AND t.created_by = u.user_key \n");
        _sql.append("    AND pr.proj_obj_key = t.proj_obj_key \n");
        _sql.append("    AND oref.obj_key = t.parent_obj_key \n");
        // seq_no sets sibling order, and task_obj_key breaks ties. For example, rows with (seq_no,
        // key) of (2,10), (1,40) and (1,35) come back as 35, 40, 10.
        _sql.append(" ORDER BY seq_no ASC, task_obj_key ASC");

        // A single named parameter. The type codes and obj_type values in the joins are literal
        // text, not bound values.
        return this.getNamedParameterJdbcTemplate().query(_sql.toString(),
                new MapSqlParameterSource("parentObjKey", parentObjKey),
                new TaskBaseRowMapper());
    }

    /**
     * Same as the single-argument loadTasks, but restricted to tasks whose uda_set equals the
     * given value exactly. An empty list comes back when the parent has no task in that set.
     */
    @Override
    public List<TaskBase> loadTasks(int parentObjKey, int udaSet) {
        StringBuilder _sql = new StringBuilder(BASE_SQL);
        _sql.append(" LEFT JOIN topic p ON t.parent_obj_key = p.topic_obj_key \n");
        _sql.append(" LEFT OUTER JOIN tm_user u2 ON t.task_owner_key = u2.user_key \n");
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
        _sql.append("    AND tow.obj_type = ").append(3);
        _sql.append("  AND tow.obj_key = t.task_obj_key) \n");
        _sql.append(" LEFT JOIN issue isu ON (t.process_instance_key = isu.process_instance_key AND t.process_instance_key > 0) \n");
        _sql.append(" LEFT JOIN todo_owner tow2 ON (tow2.company_key = t.company_key \n");
        _sql.append("    AND tow2.obj_type = ").append(10).append(" AND tow2.obj_key = isu.issue_obj_key) \n");
        _sql.append(" LEFT OUTER JOIN process pro ON pro.company_key = t.company_key \n");
        _sql.append("    AND pro.process_key = t.process_key \n");
        _sql.append(" LEFT OUTER JOIN state_instance s ON t.state_instance_key = s.state_instance_key \n");
        _sql.append(" LEFT OUTER JOIN task_schedule ts ON ts.task_obj_key = t.task_obj_key \n");
        _sql.append(" FULL OUTER JOIN task_constraint tc ON tc.task_obj_key = t.task_obj_key \n");
        _sql.append(" LEFT OUTER JOIN percent_completion pc ON (pc.obj_key = t.task_obj_key \n");
        _sql.append("    AND committed_flag='N') \n");
        _sql.append(" LEFT OUTER JOIN percent_completion_view pcv ON pcv.obj_key = t.task_obj_key \n");
        _sql.append(" LEFT OUTER JOIN proj_performance pp ON pp.task_obj_key = t.task_obj_key \n");

        _sql.append(" LEFT OUTER JOIN proj_latest_baseline_view plbv ON plbv.proj_obj_key = t.proj_obj_key \n");
        _sql.append(" LEFT OUTER JOIN schedule_activity sa ON ( \n");
        _sql.append("    sa.task_obj_key = t.task_obj_key AND \n");
        _sql.append("    sa.draft_key = plbv.latest_baseline_key \n");
        _sql.append("    ) \n");
        _sql.append("    , tm_user  u, obj_ref oref, project pr \n");
        _sql.append(" LEFT OUTER JOIN state_instance psi ON ( \n");
        _sql.append("    psi.state_instance_key = pr.state_instance_key \n");
        _sql.append("    ) \n");

        // Both conditions must hold. A child of this parent whose uda_set differs is left out even
        // though the parent matches.
        _sql.append(" WHERE t.parent_obj_key = :parentObjKey \n");
        _sql.append("    AND t.uda_set = :udaSet \n");
        _sql.append("    AND t.created_by = u.user_key \n");
        _sql.append("    AND pr.proj_obj_key = t.proj_obj_key \n");
        _sql.append("    AND oref.obj_key = t.parent_obj_key \n");
        // The ordering is unchanged from the single-argument version: seq_no first, then task key
        // as the tie-breaker.
        _sql.append(" ORDER BY seq_no ASC, task_obj_key ASC");

        // Binds parentObjKey and udaSet. Both names must match the placeholders exactly.
        return this.getNamedParameterJdbcTemplate().query(_sql.toString(),
                new MapSqlParameterSource("parentObjKey", parentObjKey).addValue(
                        "udaSet", udaSet), new TaskBaseRowMapper());
    }

    /**
     * Returns every task of one project in the given uda set, whatever its parent. Rows are
     * ordered by parent key, then seq_no, then task key, so each parent's children come back
     * together and in sibling order.
     */
    @Override
    public List<TaskBase> loadAllTasksByProject(int projObjKey, int udaSet) {
        StringBuilder _sql = new StringBuilder(BASE_SQL);
        _sql.append(" LEFT JOIN topic p ON t.parent_obj_key = p.topic_obj_key \n");
        _sql.append(" LEFT OUTER JOIN tm_user u2 ON t.task_owner_key = u2.user_key \n");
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
        _sql.append("    AND tow.obj_type = ").append(3);
        _sql.append("  AND tow.obj_key = t.task_obj_key) \n");
        _sql.append(" LEFT JOIN issue isu ON (t.process_instance_key = isu.process_instance_key AND t.process_instance_key > 0) \n");
        _sql.append(" LEFT JOIN todo_owner tow2 ON (tow2.company_key = t.company_key \n");
        _sql.append("    AND tow2.obj_type = ").append(10).append(" AND tow2.obj_key = isu.issue_obj_key) \n");
        _sql.append(" LEFT OUTER JOIN process pro ON pro.company_key = t.company_key \n");
        _sql.append("    AND pro.process_key = t.process_key \n");
        _sql.append(" LEFT OUTER JOIN state_instance s ON t.state_instance_key = s.state_instance_key \n");
        _sql.append(" LEFT OUTER JOIN task_schedule ts ON ts.task_obj_key = t.task_obj_key \n");
        _sql.append(" FULL OUTER JOIN task_constraint tc ON tc.task_obj_key = t.task_obj_key \n");
        _sql.append(" LEFT OUTER JOIN percent_completion pc ON (pc.obj_key = t.task_obj_key \n");
        _sql.append("    AND committed_flag='N') \n");
        _sql.append(" LEFT OUTER JOIN percent_completion_view pcv ON pcv.obj_key = t.task_obj_key \n");
        _sql.append(" LEFT OUTER JOIN proj_performance pp ON pp.task_obj_key = t.task_obj_key \n");

        _sql.append(" LEFT OUTER JOIN proj_latest_baseline_view plbv ON plbv.proj_obj_key = t.proj_obj_key \n");
        _sql.append(" LEFT OUTER JOIN schedule_activity sa ON ( \n");
        _sql.append("    sa.task_obj_key = t.task_obj_key AND \n");
        _sql.append("    sa.draft_key = plbv.latest_baseline_key \n");
        _sql.append("    ) \n");
        _sql.append("    , tm_user  u, obj_ref oref, project pr \n");
        _sql.append(" LEFT OUTER JOIN state_instance psi ON ( \n");
        _sql.append("    psi.state_instance_key = pr.state_instance_key \n");
        _sql.append("    ) \n");

        // This filters on the task's own proj_obj_key. The pr condition below repeats the same key
        // against the project table, so only tasks whose project row exists are returned.
        _sql.append(" WHERE   t.proj_obj_key = :projObjKey \n");
        _sql.append("    AND t.uda_set = :udaSet \n");
        _sql.append("    AND t.created_by = u.user_key \n");
        _sql.append("    AND pr.proj_obj_key = t.proj_obj_key \n");
        _sql.append("    AND oref.obj_key = t.parent_obj_key \n");
        // Example of the ordering: rows (parent, seq, key) of (9,1,50), (7,2,20) and (7,1,30)
        // return as 30, 20, 50, because parent 7 sorts before parent 9 and seq 1 before seq 2
        // within parent 7.
        _sql.append(" ORDER BY t.parent_obj_key ASC,t.seq_no ASC, task_obj_key ASC");

        // Binds projObjKey and udaSet for the project and set filters.
        return this.getNamedParameterJdbcTemplate().query(_sql.toString(),
                new MapSqlParameterSource("projObjKey", projObjKey).addValue(
                        "udaSet", udaSet), new TaskBaseRowMapper());
    }

    /**
     * Project-scoped search whose join and condition text can be extended by the caller. extraFrom
     * is placed after the fixed joins and before WHERE, so it has to read as a join or
     * comma-joined fragment. extraWhere is placed after the fixed conditions, so it has to start
     * with a connector such as AND. Either may be null, and is then left out.
     */
    @Override
    public List<TaskBase> findTasks(int projObjKey, Literal extraFrom, Literal extraWhere) {
        StringBuilder _sql = new StringBuilder(BASE_SQL);
        _sql.append(" LEFT JOIN topic p ON t.parent_obj_key = p.topic_obj_key \n");
        _sql.append(" LEFT OUTER JOIN tm_user u2 ON t.task_owner_key = u2.user_key \n");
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
        _sql.append("    AND tow.obj_type = ").append(3);
        _sql.append("  AND tow.obj_key = t.task_obj_key) \n");
        _sql.append(" LEFT JOIN issue isu ON (t.process_instance_key = isu.process_instance_key AND t.process_instance_key > 0) \n");
        _sql.append(" LEFT JOIN todo_owner tow2 ON (tow2.company_key = t.company_key \n");
        _sql.append("    AND tow2.obj_type = ").append(10).append(" AND tow2.obj_key = isu.issue_obj_key) \n");
        _sql.append(" LEFT OUTER JOIN process pro ON pro.company_key = t.company_key \n");
        _sql.append("    AND pro.process_key = t.process_key \n");
        _sql.append(" LEFT OUTER JOIN state_instance s ON t.state_instance_key = s.state_instance_key \n");
        _sql.append(" LEFT OUTER JOIN task_schedule ts ON ts.task_obj_key = t.task_obj_key \n");
        _sql.append(" FULL OUTER JOIN task_constraint tc ON tc.task_obj_key = t.task_obj_key \n");
        _sql.append(" LEFT OUTER JOIN percent_completion pc ON (pc.obj_key = t.task_obj_key \n");
        _sql.append("    AND committed_flag='N') \n");
        _sql.append(" LEFT OUTER JOIN percent_completion_view pcv ON pcv.obj_key = t.task_obj_key \n");
        _sql.append(" LEFT OUTER JOIN proj_performance pp ON pp.task_obj_key = t.task_obj_key \n");

        _sql.append(" LEFT OUTER JOIN proj_latest_baseline_view plbv ON plbv.proj_obj_key = t.proj_obj_key \n");
        _sql.append(" LEFT OUTER JOIN schedule_activity sa ON ( \n");
        _sql.append("    sa.task_obj_key = t.task_obj_key AND \n");
        _sql.append("    sa.draft_key = plbv.latest_baseline_key \n");
        _sql.append("    ) \n");
        _sql.append("    , tm_user  u , obj_ref oref, project pr \n");
        _sql.append(" LEFT OUTER JOIN state_instance psi ON ( \n");
        _sql.append("    psi.state_instance_key = pr.state_instance_key \n");
        _sql.append("    ) \n");
        // The fragment comes after the psi join. A comma-joined table added here has to be tied to
        // t through extraWhere, or it multiplies the result rows.
        if (extraFrom != null) {
            _sql.append(" ").append(extraFrom.toString()).append("\n");
        }
        _sql.append(" WHERE t.proj_obj_key = :projObjKey AND t.created_by = u.user_key \n");
        _sql.append("    AND pr.proj_obj_key = t.proj_obj_key \n");
        _sql.append("    AND oref.obj_key = t.parent_obj_key \n");
        // Appended as raw text after "oref.obj_key = t.parent_obj_key". For example, an extraWhere
        // of "AND t.uda_set = 0" becomes one more condition, while a fragment without a leading
        // AND or OR produces invalid SQL.
        if (extraWhere != null) {
            _sql.append(" ").append(extraWhere.toString()).append("\n");
        }
        _sql.append(" ORDER BY seq_no ASC, task_obj_key ASC");

        // Only projObjKey gets a bound value. A named placeholder inside either fragment would
        // have no value to bind.
        return this.getNamedParameterJdbcTemplate().query(_sql.toString(),
                new MapSqlParameterSource("projObjKey", projObjKey),
                new TaskBaseRowMapper());
    }

    /**
     * Company-wide search. The tasks of a company are narrowed only by the caller's extraWhere,
     * which follows the fixed conditions and must start with a connector such as AND. When it is
     * null, every task of the company that passes the inner creator, project and parent conditions
     * is returned.
     */
    @Override
    public List<TaskBase> findTasks(int companyKey, Literal extraWhere) {
        StringBuilder _sql = new StringBuilder(BASE_SQL);
        _sql.append(" LEFT JOIN topic  p ON t.parent_obj_key = p.topic_obj_key \n");
        _sql.append(" LEFT OUTER JOIN tm_user  u2 ON t.task_owner_key = u2.user_key \n");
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
        _sql.append("    AND tow.obj_type = ").append(3);
        _sql.append("  AND tow.obj_key = t.task_obj_key) \n");
        _sql.append(" LEFT JOIN issue isu ON (t.process_instance_key = isu.process_instance_key AND t.process_instance_key > 0) \n");
        _sql.append(" LEFT JOIN todo_owner tow2 ON (tow2.company_key = t.company_key \n");
        _sql.append("    AND tow2.obj_type = ").append(10).append(" AND tow2.obj_key = isu.issue_obj_key) \n");
        _sql.append(" LEFT OUTER JOIN process pro ON pro.company_key = t.company_key \n");
        _sql.append("    AND pro.process_key = t.process_key \n");
        _sql.append(" LEFT OUTER JOIN state_instance s ON t.state_instance_key = s.state_instance_key \n");
        _sql.append(" LEFT OUTER JOIN task_schedule ts ON ts.task_obj_key = t.task_obj_key \n");
        _sql.append(" FULL OUTER JOIN task_constraint tc ON tc.task_obj_key = t.task_obj_key \n");
        _sql.append(" LEFT OUTER JOIN percent_completion pc ON (pc.obj_key = t.task_obj_key \n");
        _sql.append("    AND committed_flag='N') \n");
        _sql.append(" LEFT OUTER JOIN percent_completion_view pcv ON pcv.obj_key = t.task_obj_key \n");
        _sql.append(" LEFT OUTER JOIN proj_performance pp ON pp.task_obj_key = t.task_obj_key \n");

        _sql.append(" LEFT OUTER JOIN proj_latest_baseline_view plbv ON plbv.proj_obj_key = t.proj_obj_key \n");
        _sql.append(" LEFT OUTER JOIN schedule_activity sa ON ( \n");
        _sql.append("    sa.task_obj_key = t.task_obj_key AND \n");
        _sql.append("    sa.draft_key = plbv.latest_baseline_key \n");
        _sql.append("    ) \n");
        _sql.append("    , tm_user  u, obj_ref oref, project pr \n");
        _sql.append(" LEFT OUTER JOIN state_instance psi ON ( \n");
        _sql.append("    psi.state_instance_key = pr.state_instance_key \n");
        _sql.append("    ) \n");

        // Unlike the project searches, the scope here is the company key on the task row.
        _sql.append(" WHERE t.company_key = :companyKey \n");
        _sql.append("    AND t.created_by = u.user_key \n");
        _sql.append("    AND pr.proj_obj_key = t.proj_obj_key \n");
        _sql.append("    AND oref.obj_key = t.parent_obj_key \n");
        // Inserted before ORDER BY, with a trailing space and line break so the fixed ordering
        // text that follows stays separate.
        if (extraWhere != null) {
            _sql.append(" ").append(extraWhere.toString()).append(" \n");
        }
        _sql.append(" ORDER BY seq_no ASC, task_obj_key ASC");

        // Only companyKey is bound. Any value the caller needs must already be written into
        // extraWhere's text.
        return this.getNamedParameterJdbcTemplate().query(_sql.toString(),
                new MapSqlParameterSource("companyKey", companyKey),
                new TaskBaseRowMapper());
    }

    /**
     * Like the three-argument project search, but the caller can also replace the ordering. The
     * fragment is inserted after "ORDER BY" and must therefore be a plain list of sort keys.
     */
    @Override
    public List<TaskBase> findTasks(int projObjKey, Literal extraFrom, Literal extraWhere, Literal extraOrder) {
        StringBuilder _sql = new StringBuilder(BASE_SQL);
        _sql.append(" LEFT JOIN topic p ON t.parent_obj_key = p.topic_obj_key \n");
        _sql.append(" LEFT OUTER JOIN tm_user u2 ON t.task_owner_key = u2.user_key \n");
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
        _sql.append("    AND tow.obj_type = ").append(3);
        _sql.append("  AND tow.obj_key = t.task_obj_key) \n");
        _sql.append(" LEFT JOIN issue isu ON (t.process_instance_key = isu.process_instance_key AND t.process_instance_key > 0) \n");
        _sql.append(" LEFT JOIN todo_owner tow2 ON (tow2.company_key = t.company_key \n");
        _sql.append("    AND tow2.obj_type = ").append(10).append(" AND tow2.obj_key = isu.issue_obj_key) \n");
        _sql.append(" LEFT OUTER JOIN process pro ON pro.company_key = t.company_key \n");
        _sql.append("    AND pro.process_key = t.process_key \n");
        _sql.append(" LEFT OUTER JOIN state_instance s ON t.state_instance_key = s.state_instance_key \n");
        _sql.append(" LEFT OUTER JOIN task_schedule ts ON ts.task_obj_key = t.task_obj_key \n");
        _sql.append(" FULL OUTER JOIN task_constraint tc ON tc.task_obj_key = t.task_obj_key \n");
        _sql.append(" LEFT OUTER JOIN percent_completion pc ON (pc.obj_key = t.task_obj_key \n");
        _sql.append("    AND committed_flag='N') \n");
        _sql.append(" LEFT OUTER JOIN percent_completion_view pcv ON pcv.obj_key = t.task_obj_key \n");
        _sql.append(" LEFT OUTER JOIN proj_performance pp ON pp.task_obj_key = t.task_obj_key \n");

        _sql.append(" LEFT OUTER JOIN proj_latest_baseline_view plbv ON plbv.proj_obj_key = t.proj_obj_key \n");
        _sql.append(" LEFT OUTER JOIN schedule_activity sa ON ( \n");
        _sql.append("    sa.task_obj_key = t.task_obj_key AND \n");
        _sql.append("    sa.draft_key = plbv.latest_baseline_key \n");
        _sql.append("    ) \n");
        _sql.append("    , tm_user  u , obj_ref oref, project pr \n");
        _sql.append(" LEFT OUTER JOIN state_instance psi ON ( \n");
        _sql.append("    psi.state_instance_key = pr.state_instance_key \n");
        _sql.append("    ) \n");
        // Placed before WHERE, as in the three-argument overload, so it must be a join fragment.
        if (extraFrom != null) {
            _sql.append(" ").append(extraFrom.toString()).append("\n");
        }
        _sql.append(" WHERE t.proj_obj_key = :projObjKey AND t.created_by = u.user_key \n");
        _sql.append("    AND pr.proj_obj_key = t.proj_obj_key \n");
        _sql.append("    AND oref.obj_key = t.parent_obj_key \n");
        // Appended after the fixed project, creator, project-row and parent-reference conditions.
        if (extraWhere != null) {
            _sql.append(" ").append(extraWhere.toString()).append("\n");
        }
        // Both null and an empty string fall back to the default order. Any other text replaces
        // the default completely, including its task-key tie-breaker. For example, "t.task_id
        // DESC" yields "ORDER BY t.task_id DESC", and ties are then left in the database's order.
        if (extraOrder != null && extraOrder.toString().length() != 0) {
            _sql.append(" ORDER BY ").append(extraOrder.toString()).append("\n");
        } else {
            _sql.append(" ORDER BY seq_no ASC, task_obj_key ASC");
        }

        // As in the other overloads, projObjKey is the only bound value.
        return this.getNamedParameterJdbcTemplate().query(_sql.toString(),
                new MapSqlParameterSource("projObjKey", projObjKey),
                new TaskBaseRowMapper());
    }

    /**
     * update task that is not created from MPP
     */
    @Override
    public void updateTask(int taskObjKey, int companyKey, int parentObjKey, int processKey, int processInstanceKey, int stateKey, 
            int stateInstanceKey, int taskOwnerKey, String isArchivedFlag, String taskDesc, 
            String accessList, String userGroupAccessList, String subTeamAccessList, String orgAccessList, int udaSet, 
            int sdaSet, int percentageEstMethod, int weight, int absWeight, 
            String sda0, String sda1, String sda2, String sda3, String sda4, String sda5, String sda6, String sda7, String sda8, String sda9, 
            String sda10, String sda11, String sda12, String sda13, String sda14, String sda15, String sda16, String sda17, String sda18, String sda19, 
            String uda0, String uda1, String uda2, String uda3, String uda4, String uda5, String uda6, String uda7, String uda8, String uda9, 
            String uda10, String uda11, String uda12, String uda13, String uda14, String uda15, String uda16, String uda17, String uda18, String uda19, 
            String uda60, String uda61, String uda62, String uda63, String uda64, String uda65, String uda66, String uda67, String uda68, String uda69,
            String uda70, String uda71, String uda72, String uda73, String uda74, String uda75, String uda76, String uda77, String uda78, String uda79,
            String knowledgeType, String isMilestoneFlag, String hasTaskFlag,
            String isOnCpFlag, String lockedColumnsRefNumbers, String containSubTaskFlag) {
        // Rewrites all editable task columns in one statement, keyed by task and company. The
        // columns left out (proj_obj_key, seq_no, task_id, created_at, created_by, locked,
        // locked_by and the MPP and has_* columns) keep their stored values, and seq_no is written
        // only by updateTaskByMpp.
        StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE task SET \n");
        _sql.append("    parent_obj_key = :parentObjKey, \n");
        _sql.append("    process_key = :processKey, \n");
        _sql.append("    process_instance_key = :processInstanceKey, \n");
        _sql.append("    state_key = :stateKey, \n");
        _sql.append("    state_instance_key = :stateInstanceKey, \n");
        _sql.append("    task_owner_key = :taskOwnerKey, \n");
        _sql.append("    is_archived_flag = :isArchivedFlag, \n");
        _sql.append("    task_desc = :taskDesc, \n");
        _sql.append("    access_list = :accessList, \n");
        _sql.append("    user_group_access_list = :userGroupAccessList, \n");
        _sql.append("    subteam_access_list =:subTeamAccessList, \n");
        _sql.append("    org_access_list =:orgAccessList, \n");
        // The database's own clock sets last_modified_at, so no timestamp parameter is passed in.
        _sql.append("    last_modified_at = current_timestamp, \n");
        _sql.append("    uda_set = :udaSet, \n");
        _sql.append("    sda_set = :sdaSet, \n");
        _sql.append("    percentage_est_method = :percentageEstMethod, \n");
        _sql.append("    weight = :weight, \n");
        _sql.append("    abs_weight = :absWeight, \n");
        // The sixty attribute columns match the names read in BASE_SQL: sda0–19, uda0–19 and
        // uda60–79. Each of them is overwritten, so a caller that wants to keep a value has to
        // pass the current one back in.
        _sql.append("    sda0 = :sda0, \n");
        _sql.append("    sda1 = :sda1, \n");
        _sql.append("    sda2 = :sda2, \n");
        _sql.append("    sda3 = :sda3, \n");
        _sql.append("    sda4 = :sda4, \n");
        _sql.append("    sda5 = :sda5, \n");
        _sql.append("    sda6 = :sda6, \n");
        _sql.append("    sda7 = :sda7, \n");
        _sql.append("    sda8 = :sda8, \n");
        _sql.append("    sda9 = :sda9, \n");
        _sql.append("    sda10 = :sda10, \n");
        _sql.append("    sda11 = :sda11, \n");
        _sql.append("    sda12 = :sda12, \n");
        _sql.append("    sda13 = :sda13, \n");
        _sql.append("    sda14 = :sda14, \n");
        _sql.append("    sda15 = :sda15, \n");
        _sql.append("    sda16 = :sda16, \n");
        _sql.append("    sda17 = :sda17, \n");
        _sql.append("    sda18 = :sda18, \n");
        _sql.append("    sda19 = :sda19, \n");
        _sql.append("    uda0 = :uda0, \n");
        _sql.append("    uda1 = :uda1, \n");
        _sql.append("    uda2 = :uda2, \n");
        _sql.append("    uda3 = :uda3, \n");
        _sql.append("    uda4 = :uda4, \n");
        _sql.append("    uda5 = :uda5, \n");
        _sql.append("    uda6 = :uda6, \n");
        _sql.append("    uda7 = :uda7, \n");
        _sql.append("    uda8 = :uda8, \n");
        _sql.append("    uda9 = :uda9, \n");
        _sql.append("    uda10 = :uda10, \n");
        _sql.append("    uda11 = :uda11, \n");
        _sql.append("    uda12 = :uda12, \n");
        _sql.append("    uda13 = :uda13, \n");
        _sql.append("    uda14 = :uda14, \n");
        _sql.append("    uda15 = :uda15, \n");
        _sql.append("    uda16 = :uda16, \n");
        _sql.append("    uda17 = :uda17, \n");
        _sql.append("    uda18 = :uda18, \n");
        _sql.append("    uda19 = :uda19, \n");
        _sql.append("    uda60 = :uda60, \n");
        _sql.append("    uda61 = :uda61, \n");
        _sql.append("    uda62 = :uda62, \n");
        _sql.append("    uda63 = :uda63, \n");
        _sql.append("    uda64 = :uda64, \n");
        _sql.append("    uda65 = :uda65, \n");
        _sql.append("    uda66 = :uda66, \n");
        _sql.append("    uda67 = :uda67, \n");
        _sql.append("    uda68 = :uda68, \n");
        _sql.append("    uda69 = :uda69, \n");
        _sql.append("    uda70 = :uda70, \n");
        _sql.append("    uda71 = :uda71, \n");
        _sql.append("    uda72 = :uda72, \n");
        _sql.append("    uda73 = :uda73, \n");
        _sql.append("    uda74 = :uda74, \n");
        _sql.append("    uda75 = :uda75, \n");
        _sql.append("    uda76 = :uda76, \n");
        _sql.append("    uda77 = :uda77, \n");
        _sql.append("    uda78 = :uda78, \n");
        _sql.append("    uda79 = :uda79, \n");
        _sql.append("    knowledge_type = :knowledgeType, \n");
        _sql.append("    is_milestone_flag = :isMilestoneFlag, \n");
        _sql.append("    has_task = :hasTaskFlag,\n");
        _sql.append("    on_cp_flag = :isOnCpFlag, \n");
        _sql.append("    locked_columns_ref_numbers = :lockedColumnsRefNumbers, \n");
        _sql.append("    contain_tasks = :containSubTaskFlag \n");
        // The company condition means a task key combined with the wrong company updates no row.
        _sql.append(" WHERE task_obj_key = :taskObjKey AND company_key = :companyKey");

        // Every placeholder in the statement has one entry here, and the names must match case for
        // case, for example subTeamAccessList with a capital T. A null String binds as SQL NULL,
        // and int values cannot be null.
        SqlParameterSource params = new MapSqlParameterSource("taskObjKey", taskObjKey)
                .addValue("companyKey", companyKey)
                .addValue("parentObjKey", parentObjKey)
                .addValue("processKey", processKey)
                .addValue("processInstanceKey", processInstanceKey)
                .addValue("stateKey", stateKey)
                .addValue("stateInstanceKey", stateInstanceKey)
                .addValue("taskOwnerKey", taskOwnerKey)
                .addValue("isArchivedFlag", isArchivedFlag)
                .addValue("taskDesc", taskDesc)
                .addValue("accessList", accessList)
                .addValue("userGroupAccessList", userGroupAccessList)
                .addValue("subTeamAccessList", subTeamAccessList)
                .addValue("orgAccessList", orgAccessList)
                .addValue("udaSet", udaSet)
                .addValue("sdaSet", sdaSet)
                .addValue("percentageEstMethod", percentageEstMethod)
                .addValue("weight", weight)
                .addValue("absWeight", absWeight)
                .addValue("sda0", sda0)
                .addValue("sda1", sda1)
                .addValue("sda2", sda2)
                .addValue("sda3", sda3)
                .addValue("sda4", sda4)
                .addValue("sda5", sda5)
                .addValue("sda6", sda6)
                .addValue("sda7", sda7)
                .addValue("sda8", sda8)
                .addValue("sda9", sda9)
                .addValue("sda10", sda10)
                .addValue("sda11", sda11)
                .addValue("sda12", sda12)
                .addValue("sda13", sda13)
                .addValue("sda14", sda14)
                .addValue("sda15", sda15)
                .addValue("sda16", sda16)
                .addValue("sda17", sda17)
                .addValue("sda18", sda18)
                .addValue("sda19", sda19)
                .addValue("uda0", uda0)
                .addValue("uda1", uda1)
                .addValue("uda2", uda2)
                .addValue("uda3", uda3)
                .addValue("uda4", uda4)
                .addValue("uda5", uda5)
                .addValue("uda6", uda6)
                .addValue("uda7", uda7)
                .addValue("uda8", uda8)
                .addValue("uda9", uda9)
                .addValue("uda10", uda10)
                .addValue("uda11", uda11)
                .addValue("uda12", uda12)
                .addValue("uda13", uda13)
                .addValue("uda14", uda14)
                .addValue("uda15", uda15)
                .addValue("uda16", uda16)
                .addValue("uda17", uda17)
                .addValue("uda18", uda18)
                .addValue("uda19", uda19)
                .addValue("uda60", uda60)
                .addValue("uda61", uda61)
                .addValue("uda62", uda62)
                .addValue("uda63", uda63)
                .addValue("uda64", uda64)
                .addValue("uda65", uda65)
                .addValue("uda66", uda66)
                .addValue("uda67", uda67)
                .addValue("uda68", uda68)
                .addValue("uda69", uda69)
                .addValue("uda70", uda70)
                .addValue("uda71", uda71)
                .addValue("uda72", uda72)
                .addValue("uda73", uda73)
                .addValue("uda74", uda74)
                .addValue("uda75", uda75)
                .addValue("uda76", uda76)
                .addValue("uda77", uda77)
                .addValue("uda78", uda78)
                .addValue("uda79", uda79)
                .addValue("knowledgeType", knowledgeType)
                .addValue("isMilestoneFlag", isMilestoneFlag)
                .addValue("hasTaskFlag", hasTaskFlag)
                .addValue("isOnCpFlag", isOnCpFlag)
                .addValue("lockedColumnsRefNumbers", lockedColumnsRefNumbers)
                .addValue("containSubTaskFlag", containSubTaskFlag);

        // The affected-row count that update returns is not used. A key and company pair that
        // matches nothing completes without any sign that nothing changed.
        this.getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * another updateTask for tasks created from MPP
     *
     * Extra field: seqNo
     */
    @Override
    public void updateTaskByMpp(int taskObjKey, int companyKey, int parentObjKey, 
            int seqNo, int processKey, int processInstanceKey, int stateKey, 
            int stateInstanceKey, int taskOwnerKey, String isArchivedFlag, 
            String taskDesc, String accessList, String userGroupAccessList, String subTeamAccessList, String orgAccessList, int udaSet, 
            int sdaSet, int percentageEstMethod, int weight, int absWeight, 
            String sda0, String sda1, String sda2, String sda3, String sda4, String sda5, String sda6, String sda7, String sda8, String sda9, 
            String sda10, String sda11, String sda12, String sda13, String sda14, String sda15, String sda16, String sda17, String sda18, String sda19, 
            String uda0, String uda1, String uda2, String uda3, String uda4, String uda5, String uda6, String uda7, String uda8, String uda9, 
            String uda10, String uda11, String uda12, String uda13, String uda14, String uda15, String uda16, String uda17, String uda18, String uda19, 
            String uda60, String uda61, String uda62, String uda63, String uda64, String uda65, String uda66, String uda67, String uda68, String uda69,
            String uda70, String uda71, String uda72, String uda73, String uda74, String uda75, String uda76, String uda77, String uda78, String uda79,
            String knowledgeType, String isMilestoneFlag, String hasTaskFlag,
            String isOnCpFlag, String lockedColumnsRefNumbers, String containSubTaskFlag) {
        // Same statement as updateTask plus seq_no, so an imported task's position among its
        // siblings is written together with its other fields in one update.
        StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE task SET \n");
        _sql.append("    parent_obj_key = :parentObjKey, \n");
        // The column is written seq_No. Unquoted SQL identifiers are not case-sensitive, so this
        // names the same seq_no column that the read queries sort by.
        _sql.append("    seq_No = :seqNo, \n");
        _sql.append("    process_key = :processKey, \n");
        _sql.append("    process_instance_key = :processInstanceKey, \n");
        _sql.append("    state_key = :stateKey, \n");
        _sql.append("    state_instance_key = :stateInstanceKey, \n");
        _sql.append("    task_owner_key = :taskOwnerKey, \n");
        _sql.append("    is_archived_flag = :isArchivedFlag, \n");
        _sql.append("    task_desc = :taskDesc, \n");
        _sql.append("    access_list = :accessList, \n");
        _sql.append("    user_group_access_list = :userGroupAccessList, \n");
        _sql.append("    subteam_access_list =:subTeamAccessList, \n");
        _sql.append("    org_access_list =:orgAccessList, \n");
        _sql.append("    last_modified_at = current_timestamp, \n");
        _sql.append("    uda_set = :udaSet, \n");
        _sql.append("    sda_set = :sdaSet, \n");
        _sql.append("    percentage_est_method = :percentageEstMethod, \n");
        _sql.append("    weight = :weight, \n");
        _sql.append("    abs_weight = :absWeight, \n");
        _sql.append("    sda0 = :sda0, \n");
        _sql.append("    sda1 = :sda1, \n");
        _sql.append("    sda2 = :sda2, \n");
        _sql.append("    sda3 = :sda3, \n");
        _sql.append("    sda4 = :sda4, \n");
        _sql.append("    sda5 = :sda5, \n");
        _sql.append("    sda6 = :sda6, \n");
        _sql.append("    sda7 = :sda7, \n");
        _sql.append("    sda8 = :sda8, \n");
        _sql.append("    sda9 = :sda9, \n");
        _sql.append("    sda10 = :sda10, \n");
        _sql.append("    sda11 = :sda11, \n");
        _sql.append("    sda12 = :sda12, \n");
        _sql.append("    sda13 = :sda13, \n");
        _sql.append("    sda14 = :sda14, \n");
        _sql.append("    sda15 = :sda15, \n");
        _sql.append("    sda16 = :sda16, \n");
        _sql.append("    sda17 = :sda17, \n");
        _sql.append("    sda18 = :sda18, \n");
        _sql.append("    sda19 = :sda19, \n");
        _sql.append("    uda0 = :uda0, \n");
        _sql.append("    uda1 = :uda1, \n");
        _sql.append("    uda2 = :uda2, \n");
        _sql.append("    uda3 = :uda3, \n");
        _sql.append("    uda4 = :uda4, \n");
        _sql.append("    uda5 = :uda5, \n");
        _sql.append("    uda6 = :uda6, \n");
        _sql.append("    uda7 = :uda7, \n");
        _sql.append("    uda8 = :uda8, \n");
        _sql.append("    uda9 = :uda9, \n");
        _sql.append("    uda10 = :uda10, \n");
        _sql.append("    uda11 = :uda11, \n");
        _sql.append("    uda12 = :uda12, \n");
        _sql.append("    uda13 = :uda13, \n");
        _sql.append("    uda14 = :uda14, \n");
        _sql.append("    uda15 = :uda15, \n");
        _sql.append("    uda16 = :uda16, \n");
        _sql.append("    uda17 = :uda17, \n");
        _sql.append("    uda18 = :uda18, \n");
        _sql.append("    uda19 = :uda19, \n");
        _sql.append("    uda60 = :uda60, \n");
        _sql.append("    uda61 = :uda61, \n");
        _sql.append("    uda62 = :uda62, \n");
        _sql.append("    uda63 = :uda63, \n");
        _sql.append("    uda64 = :uda64, \n");
        _sql.append("    uda65 = :uda65, \n");
        _sql.append("    uda66 = :uda66, \n");
        _sql.append("    uda67 = :uda67, \n");
        _sql.append("    uda68 = :uda68, \n");
        _sql.append("    uda69 = :uda69, \n");
        _sql.append("    uda70 = :uda70, \n");
        _sql.append("    uda71 = :uda71, \n");
        _sql.append("    uda72 = :uda72, \n");
        _sql.append("    uda73 = :uda73, \n");
        _sql.append("    uda74 = :uda74, \n");
        _sql.append("    uda75 = :uda75, \n");
        _sql.append("    uda76 = :uda76, \n");
        _sql.append("    uda77 = :uda77, \n");
        _sql.append("    uda78 = :uda78, \n");
        _sql.append("    uda79 = :uda79, \n");
        _sql.append("    knowledge_type = :knowledgeType, \n");
        _sql.append("    is_milestone_flag = :isMilestoneFlag, \n");
        _sql.append("    has_task = :hasTaskFlag,\n");
        _sql.append("    on_cp_flag = :isOnCpFlag, \n");
        _sql.append("    locked_columns_ref_numbers = :lockedColumnsRefNumbers, \n");
        _sql.append("    contain_tasks = :containSubTaskFlag \n");
        // The same task and company key condition as updateTask. A wrong company means no row is
        // changed.
        _sql.append(" WHERE task_obj_key = :taskObjKey AND company_key = :companyKey");

        // Identical to updateTask's parameter map apart from the added seqNo entry.
        SqlParameterSource params = new MapSqlParameterSource("taskObjKey", taskObjKey)
                .addValue("companyKey", companyKey)
                .addValue("parentObjKey", parentObjKey)
                .addValue("seqNo", seqNo)
                .addValue("processKey", processKey)
                .addValue("processInstanceKey", processInstanceKey)
                .addValue("stateKey", stateKey)
                .addValue("stateInstanceKey", stateInstanceKey)
                .addValue("taskOwnerKey", taskOwnerKey)
                .addValue("isArchivedFlag", isArchivedFlag)
                .addValue("taskDesc", taskDesc)
                .addValue("accessList", accessList)
                .addValue("userGroupAccessList", userGroupAccessList)
                .addValue("subTeamAccessList", subTeamAccessList)
                .addValue("orgAccessList", orgAccessList)
                .addValue("udaSet", udaSet)
                .addValue("sdaSet", sdaSet)
                .addValue("percentageEstMethod", percentageEstMethod)
                .addValue("weight", weight)
                .addValue("absWeight", absWeight)
                .addValue("sda0", sda0)
                .addValue("sda1", sda1)
                .addValue("sda2", sda2)
                .addValue("sda3", sda3)
                .addValue("sda4", sda4)
                .addValue("sda5", sda5)
                .addValue("sda6", sda6)
                .addValue("sda7", sda7)
                .addValue("sda8", sda8)
                .addValue("sda9", sda9)
                .addValue("sda10", sda10)
                .addValue("sda11", sda11)
                .addValue("sda12", sda12)
                .addValue("sda13", sda13)
                .addValue("sda14", sda14)
                .addValue("sda15", sda15)
                .addValue("sda16", sda16)
                .addValue("sda17", sda17)
                .addValue("sda18", sda18)
                .addValue("sda19", sda19)
                .addValue("uda0", uda0)
                .addValue("uda1", uda1)
                .addValue("uda2", uda2)
                .addValue("uda3", uda3)
                .addValue("uda4", uda4)
                .addValue("uda5", uda5)
                .addValue("uda6", uda6)
                .addValue("uda7", uda7)
                .addValue("uda8", uda8)
                .addValue("uda9", uda9)
                .addValue("uda10", uda10)
                .addValue("uda11", uda11)
                .addValue("uda12", uda12)
                .addValue("uda13", uda13)
                .addValue("uda14", uda14)
                .addValue("uda15", uda15)
                .addValue("uda16", uda16)
                .addValue("uda17", uda17)
                .addValue("uda18", uda18)
                .addValue("uda19", uda19)
                .addValue("uda60", uda60)
                .addValue("uda61", uda61)
                .addValue("uda62", uda62)
                .addValue("uda63", uda63)
                .addValue("uda64", uda64)
                .addValue("uda65", uda65)
                .addValue("uda66", uda66)
                .addValue("uda67", uda67)
                .addValue("uda68", uda68)
                .addValue("uda69", uda69)
                .addValue("uda70", uda70)
                .addValue("uda71", uda71)
                .addValue("uda72", uda72)
                .addValue("uda73", uda73)
                .addValue("uda74", uda74)
                .addValue("uda75", uda75)
                .addValue("uda76", uda76)
                .addValue("uda77", uda77)
                .addValue("uda78", uda78)
                .addValue("uda79", uda79)
                .addValue("knowledgeType", knowledgeType)
                .addValue("isMilestoneFlag", isMilestoneFlag)
                .addValue("hasTaskFlag", hasTaskFlag)
                .addValue("isOnCpFlag", isOnCpFlag)
                .addValue("lockedColumnsRefNumbers", lockedColumnsRefNumbers)
                .addValue("containSubTaskFlag", containSubTaskFlag);

        // As in updateTask, the update count is not used.
        this.getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }


    /**
     * Returns the tasks under one parent in uda_set 0, with schedule values from the given draft's
     * schedule_activity rows in place of task_schedule. Slots with no activity source hold literal
     * 0. A task without an activity row in that draft is still returned, with its sa columns null.
     * Rows are ordered by seq_no and then task key.
     */
    @Override
    public List<TaskBase> loadScheduleActivitiesByParent(int parentObjKey, int draftKey) {
        // Built from scratch rather than from BASE_SQL, because the schedule slots, the milestone
        // flag and the first performance value are taken from schedule_activity instead of
        // task_schedule, proj_performance and task.
        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT t.task_obj_key, \n");
        _sql.append("            t.company_key, \n");
        _sql.append("            t.proj_obj_key, \n");
        _sql.append("            t.parent_obj_key, \n");
        _sql.append("            oref.obj_type, \n");
        _sql.append("            t.seq_no, \n");
        _sql.append("            t.state_key, \n");
        _sql.append("            t.task_owner_key, \n");
        _sql.append("            pr.proj_name, \n");
        _sql.append("            s.display, \n");
        _sql.append("            u2.user_id, \n");
        _sql.append("            u2.user_name, \n");
        _sql.append("            t.process_key, \n");
        _sql.append("            pro.process_id, \n");
        _sql.append("            pro.process_name, \n");
        _sql.append("            t.process_instance_key, \n");
        _sql.append("            t.state_instance_key, \n");
        _sql.append("            td.deadline, \n");
        _sql.append("            COALESCE(tow.todo_owner, tow2.todo_owner) as todo_owner, \n");
        _sql.append("            p.topic_summary, \n");
        _sql.append("            t.created_at, \n");
        _sql.append("            t.last_modified_at, \n");
        _sql.append("            t.created_by, \n");
        _sql.append("            u.user_id, \n");
        _sql.append("            u.user_name, \n");
        _sql.append("            t.is_archived_flag, \n");
        _sql.append("            s.is_multi_decision_flag, \n");
        _sql.append("            t.task_id, \n");
        _sql.append("            t.task_desc, \n");
        _sql.append("            t.access_list, \n");
        _sql.append("            t.user_group_access_list, \n");
        _sql.append("            t.subteam_access_list, \n");
        _sql.append("            t.org_access_list, \n");
        _sql.append("            t.has_doc, \n");
        _sql.append("            t.has_uda_set2_task, \n");
        _sql.append("            t.has_uda_set3_task, \n");
        _sql.append("            t.has_uda_set4_task, \n");
        _sql.append("            t.has_uda_set6_task, \n");
        _sql.append("            t.has_uda_set7_task, \n");
        _sql.append("            t.has_issue, \n");
        _sql.append("            t.locked AS locked_flag, \n");
        _sql.append("            t.locked_by, \n");
        _sql.append("            pr.status, \n");
        _sql.append("            psi.is_finished_state_flag, \n");
        _sql.append("            psi.is_rejected_state_flag, \n");
        _sql.append("            t.uda_set, \n");
        _sql.append("            t.sda_set, \n");
        // These two take the place of BASE_SQL's early_start and early_finish. The same pair is
        // repeated below in the slots of the latest-baseline start_date and finish_date.
        _sql.append("            sa.start_date, \n");
        _sql.append("            sa.finish_date, \n");
        // The six zeros fill the late, actual and planned start and finish slots, keeping every
        // later column at the same position as in BASE_SQL.
        _sql.append("            0, \n");
        _sql.append("            0, \n");
        _sql.append("            0, \n");
        _sql.append("            0, \n");
        _sql.append("            0, \n");
        _sql.append("            0, \n");
        _sql.append("            sa.start_date, \n");
        _sql.append("            sa.finish_date, \n");
        // The five zeros fill estimated_finish, remaining_duration, original_duration,
        // duration_at_completion and actual_duration. sa.duration follows in the baseline duration
        // slot.
        _sql.append("            0, \n");
        _sql.append("            0, \n");
        _sql.append("            0, \n");
        _sql.append("            0, \n");
        _sql.append("            0, \n");
        _sql.append("            sa.duration, \n");
        // The three zeros fill total_float and the start and finish variances.
        _sql.append("            0, \n");
        _sql.append("            0, \n");
        _sql.append("            0, \n");
        // The draft activity's sp takes the place of proj_performance's sp. pp.pp still comes from
        // proj_performance.
        _sql.append("            sa.sp, \n");
        _sql.append("            pp.pp, \n");
        _sql.append("            t.percentage_est_method, \n");
        _sql.append("            t.weight, \n");
        _sql.append("            t.abs_weight, \n");
        _sql.append("            pc.percentage, \n");
        _sql.append("            pcv.percent_completion, \n");
        _sql.append("            t.sda0, t.sda1, t.sda2, t.sda3, t.sda4, \n");
        _sql.append("            t.sda5, t.sda6, t.sda7, t.sda8, t.sda9, \n");
        _sql.append("            t.sda10, t.sda11, t.sda12, t.sda13, t.sda14, \n");
        _sql.append("            t.sda15, t.sda16, t.sda17, t.sda18, t.sda19, \n");
        _sql.append("            t.uda0, t.uda1, t.uda2, t.uda3, t.uda4, \n");
        _sql.append("            t.uda5, t.uda6, t.uda7, t.uda8, t.uda9, \n");
        _sql.append("            t.uda10, t.uda11, t.uda12, t.uda13, t.uda14, \n");
        _sql.append("            t.uda15, t.uda16, t.uda17, t.uda18, t.uda19, \n");
        _sql.append("            t.uda60, t.uda61, t.uda62, t.uda63, t.uda64, \n");
        _sql.append("            t.uda65, t.uda66, t.uda67, t.uda68, t.uda69, \n");
        _sql.append("            t.uda70, t.uda71, t.uda72, t.uda73, t.uda74, \n");
        _sql.append("            t.uda75, t.uda76, t.uda77, t.uda78, t.uda79, \n");
        _sql.append("            t.knowledge_type, \n");
        // Taken from the draft activity rather than the task, so it is null for a task with no
        // activity row in this draft.
        _sql.append("            sa.is_milestone_flag, \n");
        _sql.append("            t.has_task, \n");
        _sql.append("            t.on_cp_flag, \n");
        _sql.append("            t.mpp_task_unique_id, \n");
        _sql.append("            t.created_from_mpp_flag, \n");
        _sql.append("            t.locked_columns_ref_numbers, \n");
        _sql.append("            t.contain_tasks, \n");
        // The tab characters in these strings are only whitespace inside the SQL and do not change
        // the statement.
        _sql.append("    \t\t tc.constraint_type, \n");
        _sql.append("    \t\t tc.constraint_date, \n");
        _sql.append("    \t\t (SELECT count(*) FROM attachment a1 WHERE t.task_obj_key = a1.parent_obj_key AND a1.parent_type = 3) AS attachment_number \n");
        _sql.append("        FROM task  t \n");
        _sql.append("            LEFT JOIN topic p ON t.parent_obj_key = p.topic_obj_key \n");
        // Matches the activity by project, task and the bound draftKey. It is a left join, so a
        // task missing from the draft is kept with null sa columns.
        _sql.append("            LEFT JOIN schedule_activity sa ON (sa.proj_obj_key = t.proj_obj_key \n");
        _sql.append("                AND sa.task_obj_key = t.task_obj_key \n");
        _sql.append("                AND sa.draft_key = :draftKey ) \n");
        _sql.append("            LEFT OUTER JOIN tm_user u2 ON t.task_owner_key = u2.user_key \n");
        _sql.append(" \t\t\t FULL OUTER JOIN to_do td ON (td.process_instance_key = t.process_instance_key \n");
        _sql.append(" \t\t\t     AND td.to_do_type IN ( \n");
        _sql.append(1).append(", \n");
        _sql.append(12).append(", \n");
        _sql.append(13).append(", \n");
        _sql.append(14).append(", \n");
        _sql.append(16).append(", \n");
        _sql.append(17).append(", \n");
        _sql.append(18).append(" \n");
        _sql.append("    ) \n");
        _sql.append(" ) \n");
        _sql.append(" \t\t\t FULL OUTER JOIN todo_owner tow ON (tow.company_key = t.company_key \n");
        _sql.append(" \t\t\t    AND tow.obj_type = ").append(3);
        _sql.append("  AND tow.obj_key = t.task_obj_key) \n");
        _sql.append(" \t\t\t LEFT JOIN issue isu ON (t.process_instance_key = isu.process_instance_key AND t.process_instance_key > 0) \n");
        _sql.append(" \t\t\t LEFT JOIN todo_owner tow2 ON (tow2.company_key = t.company_key \n");
        _sql.append(" \t\t\t    AND tow2.obj_type = ").append(10).append(" AND tow2.obj_key = isu.issue_obj_key) \n");
        // Here the constraint join is a plain left outer join instead of the FULL OUTER JOIN used
        // with BASE_SQL. The rows returned are the same, because the WHERE conditions on t would
        // drop unmatched constraint rows anyway.
        _sql.append(" \t\t\t LEFT OUTER JOIN task_constraint tc ON tc.task_obj_key = t.task_obj_key \n");
        _sql.append("            LEFT OUTER JOIN process pro ON (pro.company_key = t.company_key \n");
        _sql.append("                AND pro.process_key = t.process_key) \n");
        _sql.append("            LEFT OUTER JOIN state_instance s ON t.state_instance_key = s.state_instance_key \n");
        _sql.append("            LEFT OUTER JOIN percent_completion pc ON (pc.obj_key = t.task_obj_key \n");
        _sql.append("                 AND committed_flag='N') \n");
        _sql.append("            LEFT OUTER JOIN percent_completion_view pcv ON pcv.obj_key = t.task_obj_key \n");
        _sql.append("            LEFT OUTER JOIN proj_performance pp ON pp.task_obj_key = t.task_obj_key \n");
        // Creator, parent reference and project are comma-joined inner conditions here as well,
        // and psi can again refer only to pr.
        _sql.append("            , tm_user  u, obj_ref oref, project pr \n");
        _sql.append("            LEFT OUTER JOIN state_instance psi ON ( \n");
        _sql.append("                psi.state_instance_key = pr.state_instance_key \n");
        _sql.append("            ) \n");
        _sql.append("        WHERE t.parent_obj_key = :parentObjKey \n");
        _sql.append("            AND t.created_by = u.user_key \n");
        _sql.append("            AND pr.proj_obj_key = t.proj_obj_key \n");
        _sql.append("            AND oref.obj_key = t.parent_obj_key \n");
        // The set is fixed at 0 in the text instead of being bound, so tasks in any other uda_set
        // never appear in this result.
        _sql.append("            AND t.uda_set = 0 \n");
        _sql.append("        ORDER BY seq_no ASC, task_obj_key ASC");

        // draftKey is used only in the schedule_activity join condition, and parentObjKey only in
        // the WHERE clause.
        return this.getNamedParameterJdbcTemplate().query(_sql.toString(),
                new MapSqlParameterSource("parentObjKey", parentObjKey).addValue(
                        "draftKey", draftKey), new TaskBaseRowMapper());
    }

    /**
     * Same as loadScheduleActivitiesByParent but scoped to a whole project. It returns the uda_set
     * 0 tasks of the project with the given draft's activity values, ordered by seq_no and then
     * task key, without grouping by parent.
     */
    @Override
    public List<TaskBase> loadScheduleActivitiesByProject(int projObjKey, int draftKey) {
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
        _sql.append("    t.locked AS locked_flag, \n");
        _sql.append("    t.locked_by, \n");
        _sql.append("    pr.status, \n");
        _sql.append("    psi.is_finished_state_flag, \n");
        _sql.append("    psi.is_rejected_state_flag, \n");
        _sql.append("    t.uda_set, \n");
        _sql.append("    t.sda_set, \n");
        // Worked mapping: an activity with start 100, finish 130 and duration 30 fills the early
        // and baseline start and finish slots with 100 and 130 and the baseline duration slot with
        // 30. Every other schedule slot reads 0.
        _sql.append("    sa.start_date, \n");
        _sql.append("    sa.finish_date, \n");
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
        _sql.append("    (SELECT count(*) FROM attachment a1 WHERE t.task_obj_key = a1.parent_obj_key AND a1.parent_type = 3) AS attachment_number \n");
        _sql.append(" FROM task t \n");
        _sql.append(" LEFT JOIN topic p ON t.parent_obj_key = p.topic_obj_key \n");
        // The draft condition sits inside the join, not in WHERE. Tasks without an activity in the
        // draft therefore remain in the result with null sa values instead of being dropped.
        _sql.append(" LEFT JOIN schedule_activity sa ON (sa.proj_obj_key = t.proj_obj_key \n");
        _sql.append("    AND sa.task_obj_key = t.task_obj_key \n");
        _sql.append("    AND sa.draft_key = :draftKey ) \n");
        _sql.append(" LEFT OUTER JOIN tm_user u2 ON t.task_owner_key = u2.user_key \n");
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
        _sql.append("    AND tow.obj_type = ").append(3);
        _sql.append("  AND tow.obj_key = t.task_obj_key) \n");
        _sql.append(" LEFT JOIN issue isu ON (t.process_instance_key = isu.process_instance_key AND t.process_instance_key > 0) \n");
        _sql.append(" LEFT JOIN todo_owner tow2 ON (tow2.company_key = t.company_key \n");
        _sql.append("    AND tow2.obj_type = ").append(10).append(" AND tow2.obj_key = isu.issue_obj_key) \n");
        _sql.append(" LEFT OUTER JOIN process pro ON (pro.company_key = t.company_key \n");
        _sql.append("    AND pro.process_key = t.process_key) \n");
        _sql.append(" LEFT OUTER JOIN state_instance s ON t.state_instance_key = s.state_instance_key \n");
        _sql.append(" LEFT OUTER JOIN percent_completion pc ON (pc.obj_key = t.task_obj_key \n");
        _sql.append("    AND committed_flag='N') \n");
        // A plain left join for constraints, as in the parent-scoped version.
        _sql.append(" LEFT OUTER JOIN task_constraint tc ON tc.task_obj_key = t.task_obj_key \n");
        _sql.append(" LEFT OUTER JOIN percent_completion_view pcv ON pcv.obj_key = t.task_obj_key \n");
        _sql.append(" LEFT OUTER JOIN proj_performance pp ON pp.task_obj_key = t.task_obj_key \n");
        _sql.append("    , tm_user  u, obj_ref oref, project pr \n");
        _sql.append(" LEFT OUTER JOIN state_instance psi ON ( \n");
        _sql.append("    psi.state_instance_key = pr.state_instance_key \n");
        _sql.append("    ) \n");
        // The project key is applied to the task, and the pr condition further ties the project
        // row. A project key with no tasks gives an empty list.
        _sql.append(" WHERE t.proj_obj_key = :projObjKey \n");
        _sql.append("    AND t.created_by = u.user_key \n");
        _sql.append("    AND pr.proj_obj_key = t.proj_obj_key \n");
        _sql.append("    AND oref.obj_key = t.parent_obj_key \n");
        // Literal 0 again, so this method cannot return tasks from other uda sets.
        _sql.append("    AND t.uda_set = 0 \n");
        _sql.append(" ORDER BY seq_no ASC, task_obj_key ASC");

        // Binds projObjKey for the WHERE clause and draftKey for the activity join.
        return this.getNamedParameterJdbcTemplate().query(_sql.toString(),
                new MapSqlParameterSource("projObjKey", projObjKey).addValue(
                        "draftKey", draftKey), new TaskBaseRowMapper());
    }

    /**
     * finds the schedule activities of a project in the given draft
     * @param projObjKey
     * @param draftKey
     * @param extraWhere - extra condition appended to the WHERE clause, may be null
     * @return
     */
    @Override
    public List<TaskBase> findScheduleActivities(int projObjKey, int draftKey, Literal extraWhere) {
        // Same select list, joins and fixed conditions as loadScheduleActivitiesByProject. The
        // only addition is the optional raw condition, placed before the ordering.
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
        _sql.append("    t.locked AS locked_flag, \n");
        _sql.append("    t.locked_by, \n");
        _sql.append("    pr.status, \n");
        _sql.append("    psi.is_finished_state_flag, \n");
        _sql.append("    psi.is_rejected_state_flag, \n");
        _sql.append("    t.uda_set, \n");
        _sql.append("    t.sda_set, \n");
        // These fill BASE_SQL's early start and finish positions. The inline notes below name the
        // task_schedule columns that each zero stands in for.
        _sql.append("    sa.start_date, \n");
        _sql.append("    sa.finish_date, \n");
        _sql.append("    0, \n"); // late_start
        _sql.append("    0, \n"); // late_finish
        _sql.append("    0, \n"); // actual_start
        _sql.append("    0, \n"); // actual_finish
        _sql.append("    0, \n"); // planned_start
        _sql.append("    0, \n"); // planned_finish
        _sql.append("    sa.start_date, \n");
        _sql.append("    sa.finish_date, \n");
        _sql.append("    0, \n"); // estimated_finish
        _sql.append("    0, \n"); // remaining_duration
        _sql.append("    0, \n"); // original_duration
        _sql.append("    0, \n"); // duration_at_completion
        _sql.append("    0, \n"); // actual_duration
        _sql.append("    sa.duration, \n");
        _sql.append("    0, \n"); // total_float
        _sql.append("    0, \n"); // start_date_variance
        _sql.append("    0, \n"); // finish_date_variance
        // The draft activity's sp is used in the slot where BASE_SQL has proj_performance's sp.
        _sql.append("    sa.sp, \n");
        _sql.append("    pp.pp, \n");
        _sql.append("    t.percentage_est_method, \n");
        _sql.append("    t.weight, \n");
        _sql.append("    t.abs_weight, \n");
        _sql.append("    pc.percentage, \n");
        _sql.append("    pcv.percent_completion, \n");
        _sql.append("    t.sda0, t.sda1 , t.sda2, t.sda3, t.sda4, \n");
        _sql.append("    t.sda5, t.sda6 , t.sda7, t.sda8, t.sda9, \n");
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
        // The milestone flag comes from the activity in this draft, not from the task row.
        _sql.append("    sa.is_milestone_flag, \n");
        _sql.append("    t.has_task, \n");
        _sql.append("    t.on_cp_flag, \n");
        _sql.append("    t.mpp_task_unique_id, \n");
        _sql.append("    t.created_from_mpp_flag, \n");
        _sql.append("    t.locked_columns_ref_numbers, \n");
        _sql.append("    t.contain_tasks, \n");
        _sql.append("    tc.constraint_type, \n");
        _sql.append("    tc.constraint_date, \n");
        _sql.append("    (SELECT count(*) FROM attachment a1 WHERE t.task_obj_key = a1.parent_obj_key AND a1.parent_type = 3) AS attachment_number \n");
        _sql.append(" FROM task t \n");
        _sql.append(" LEFT JOIN topic p ON t.parent_obj_key = p.topic_obj_key \n");
        // The draft is chosen inside the join, so tasks outside the draft stay in the result with
        // null activity values unless extraWhere excludes them.
        _sql.append(" LEFT JOIN schedule_activity sa ON (sa.proj_obj_key = t.proj_obj_key \n");
        _sql.append("    AND sa.task_obj_key = t.task_obj_key \n");
        _sql.append("    AND sa.draft_key = :draftKey ) \n");
        _sql.append(" LEFT OUTER JOIN tm_user u2 ON t.task_owner_key = u2.user_key \n");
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
        _sql.append("    AND tow.obj_type = ").append(3);
        _sql.append("  AND tow.obj_key = t.task_obj_key) \n");
        _sql.append(" LEFT JOIN issue isu ON (t.process_instance_key = isu.process_instance_key AND t.process_instance_key > 0) \n");
        _sql.append(" LEFT JOIN todo_owner tow2 ON (tow2.company_key = t.company_key \n");
        _sql.append("    AND tow2.obj_type = ").append(10).append(" AND tow2.obj_key = isu.issue_obj_key) \n");
        _sql.append(" LEFT OUTER JOIN task_constraint tc ON tc.task_obj_key = t.task_obj_key \n");
        _sql.append(" LEFT OUTER JOIN process pro ON (pro.company_key = t.company_key \n");
        _sql.append("    AND pro.process_key = t.process_key) \n");
        _sql.append(" LEFT OUTER JOIN state_instance s ON t.state_instance_key = s.state_instance_key \n");
        _sql.append(" LEFT OUTER JOIN percent_completion pc ON (pc.obj_key = t.task_obj_key \n");
        _sql.append("    AND committed_flag='N') \n");
        _sql.append(" LEFT OUTER JOIN percent_completion_view pcv ON pcv.obj_key = t.task_obj_key \n");
        _sql.append(" LEFT OUTER JOIN proj_performance pp ON pp.task_obj_key = t.task_obj_key \n");
        _sql.append("    , tm_user  u, obj_ref oref, project pr \n");
        _sql.append(" LEFT OUTER JOIN state_instance psi ON ( \n");
        _sql.append("    psi.state_instance_key = pr.state_instance_key \n");
        _sql.append("    ) \n");
        _sql.append(" WHERE t.proj_obj_key = :projObjKey \n");
        _sql.append("    AND t.created_by = u.user_key \n");
        _sql.append("    AND pr.proj_obj_key = t.proj_obj_key \n");
        _sql.append("    AND oref.obj_key = t.parent_obj_key \n");
        _sql.append("    AND t.uda_set = 0 \n");
        // Appended after "t.uda_set = 0", so the fragment must start with a connector such as AND.
        // Only projObjKey and draftKey have bound values.
        if (extraWhere != null) {
            _sql.append(" ").append(extraWhere.toString()).append(" \n");
        }

        // The fixed order is kept whatever extraWhere contains: seq_no, then task key.
        _sql.append(" ORDER BY seq_no ASC, task_obj_key ASC");

        // Same two bindings as loadScheduleActivitiesByProject.
        return this.getNamedParameterJdbcTemplate().query(_sql.toString(),
                new MapSqlParameterSource("projObjKey", projObjKey).addValue(
                        "draftKey", draftKey), new TaskBaseRowMapper());
    }

    /**
     * Returns one draft of a project, with its to-do deadline, state display, multi-decision flag,
     * draft owner and its version offset from the newest 'B' draft. queryForObject throws when no
     * draft matches the three keys, and also when the joins give more than one row, for example
     * two matching to_do rows.
     */
    @Override
    public ScheduleDraft loadScheduleDraft(int companyKey, int projObjKey, int draftKey) {
        // The draft rows are read into ScheduleDraft through the mapper package's
        // BeanPropertyRowMapper, not through TaskBaseRowMapper.
        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT sd.company_key, \n");
        _sql.append("    sd.proj_obj_key, \n");
        _sql.append("    sd.draft_key, \n");
        _sql.append("    sd.version, \n");
        _sql.append("    sd.version_type, \n");
        _sql.append("    sd.proj_start, \n");
        _sql.append("    sd.proj_finish, \n");
        _sql.append("    sd.status_day, \n");
        _sql.append("    sd.process_instance_key, \n");
        _sql.append("    sd.state_instance_key, \n");
        _sql.append("    sd.created_at, \n");
        // Deadline of a to_do row whose obj_key is the draft key and whose process instance is the
        // draft's. The join does not restrict the to_do type.
        _sql.append("    td.deadline, \n");
        _sql.append("    sd.being_verified_flag, \n");
        _sql.append("    sd.is_archived_flag, \n");
        _sql.append("    si.display, \n");
        _sql.append("    si.is_multi_decision_flag, \n");
        // Difference between this draft's version and the highest version among the project's 'B'
        // drafts. For example, with 'B' versions 3, 4 and 5, a draft at version 4 gives -1 and one
        // at version 5 gives 0. With no 'B' draft, MAX returns NULL and the difference is NULL.
        // The expression has no alias.
        _sql.append("    (sd.version - (SELECT MAX(version) \n");
        _sql.append(" FROM schedule_draft \n");
        _sql.append(" WHERE company_key = :companyKey \n");
        _sql.append("    AND proj_obj_key = :projObjKey \n");
        _sql.append("    AND version_type='B' \n");
        _sql.append("    )), \n");
        // sp is read from the draft row itself. createScheduleDraft does not insert this column.
        _sql.append("    sd.sp, \n");
        _sql.append("    tow.todo_owner \n");
        _sql.append(" FROM schedule_draft sd \n");
        // Left join: a draft without a matching to_do row still comes back, with a null deadline.
        _sql.append(" LEFT OUTER JOIN to_do td ON (td.obj_key = sd.draft_key AND \n");
        _sql.append("    td.process_instance_key = sd.process_instance_key) \n");
        // Owner rows are matched by draft key and obj_type 8 alone, with no company condition in
        // the join.
        _sql.append(" LEFT OUTER JOIN todo_owner tow ON (tow.obj_key = sd.draft_key \n");
        _sql.append("    AND tow.obj_type = 8 \n");
        _sql.append("    ) \n");
        // Supplies display and is_multi_decision_flag from the draft's state instance. Both are
        // null when the state instance has no row.
        _sql.append(" LEFT OUTER JOIN state_instance si ON si.state_instance_key = sd.state_instance_key \n");
        // All three keys must match. A draft key that belongs to another project or company
        // returns no row, so queryForObject throws.
        _sql.append(" WHERE sd.company_key = :companyKey \n");
        _sql.append("    AND sd.proj_obj_key = :projObjKey \n");
        _sql.append("    AND sd.draft_key = :draftKey");

        // companyKey and projObjKey are used twice, in the outer WHERE and in the MAX subquery. A
        // named parameter is bound once and used at every occurrence.
        return this.getNamedParameterJdbcTemplate().queryForObject(
                _sql.toString(),
                new MapSqlParameterSource("projObjKey", projObjKey).addValue(
                        "draftKey", draftKey).addValue("companyKey", companyKey),
                BeanPropertyRowMapper.newInstance(ScheduleDraft.class)
        );
    }

    /**
     * Lists every draft of one project in the given company. Each draft has the same columns and
     * 'B' version offset as loadScheduleDraft, and the result is an empty list when the project
     * has none.
     */
    @Override
    public List<ScheduleDraft> loadScheduleDrafts(int companyKey, int projObjKey) {
        // Same SELECT and joins as loadScheduleDraft. Only the draft-key condition is gone and an
        // ordering is added.
        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT sd.company_key, \n");
        _sql.append("    sd.proj_obj_key, \n");
        _sql.append("    sd.draft_key, \n");
        _sql.append("    sd.version, \n");
        _sql.append("    sd.version_type, \n");
        _sql.append("    sd.proj_start, \n");
        _sql.append("    sd.proj_finish, \n");
        _sql.append("    sd.status_day, \n");
        _sql.append("    sd.process_instance_key, \n");
        _sql.append("    sd.state_instance_key, \n");
        _sql.append("    sd.created_at, \n");
        _sql.append("    td.deadline, \n");
        _sql.append("    sd.being_verified_flag, \n");
        _sql.append("    sd.is_archived_flag, \n");
        _sql.append("    si.display, \n");
        _sql.append("    si.is_multi_decision_flag, \n");
        // The offset is measured against the newest 'B' version for every row, 'C' drafts
        // included. For example, with 'B' version 5, a 'C' draft at version 7 shows 2.
        _sql.append("    (sd.version - (SELECT MAX(version) \n");
        _sql.append(" FROM schedule_draft \n");
        _sql.append(" WHERE company_key = :companyKey \n");
        _sql.append("    AND proj_obj_key = :projObjKey \n");
        _sql.append("    AND version_type='B' \n");
        _sql.append("    )), \n");
        _sql.append("    sd.sp, \n");
        _sql.append("    tow.todo_owner \n");
        _sql.append(" FROM schedule_draft sd \n");
        _sql.append(" LEFT OUTER JOIN to_do td ON (td.obj_key = sd.draft_key AND \n");
        _sql.append("    td.process_instance_key = sd.process_instance_key) \n");
        _sql.append(" LEFT OUTER JOIN todo_owner tow ON (tow.obj_key = sd.draft_key \n");
        _sql.append("    AND tow.obj_type = 8 \n");
        _sql.append("    ) \n");
        _sql.append(" LEFT OUTER JOIN state_instance si ON si.state_instance_key = sd.state_instance_key \n");
        _sql.append(" WHERE sd.company_key = :companyKey \n");
        _sql.append("    AND sd.proj_obj_key = :projObjKey \n");
        // 'B' drafts sort before 'C' drafts, and within each type the highest draft_key comes
        // first. For example, keys B3, C9, B5 and C7 return as B5, B3, C9, C7.
        _sql.append(" ORDER BY sd.version_type ASC, sd.draft_key DESC");
        // Binds companyKey and projObjKey, which the WHERE clause and the MAX subquery share.
        return this.getNamedParameterJdbcTemplate().query(_sql.toString(),
                new MapSqlParameterSource("companyKey", companyKey).addValue(
                        "projObjKey", projObjKey),
                BeanPropertyRowMapper.newInstance(ScheduleDraft.class));
    }

    /**
     * Returns the 'C' draft with the highest draft_key for the project, with the same columns as
     * loadScheduleDraft. Here, though, the version offset is measured against the highest 'C'
     * version instead of the highest 'B' version.
     */
    @Override
    public ScheduleDraft getCurrentScheduleDraft(int companyKey, int projObjKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT sd.company_key, \n");
        _sql.append("    sd.proj_obj_key, \n");
        _sql.append("    sd.draft_key, \n");
        _sql.append("    sd.version, \n");
        _sql.append("    sd.version_type, \n");
        _sql.append("    sd.proj_start, \n");
        _sql.append("    sd.proj_finish, \n");
        _sql.append("    sd.status_day, \n");
        _sql.append("    sd.process_instance_key, \n");
        _sql.append("    sd.state_instance_key, \n");
        _sql.append("    sd.created_at, \n");
        _sql.append("    td.deadline, \n");
        _sql.append("    sd.being_verified_flag, \n");
        _sql.append("    sd.is_archived_flag, \n");
        _sql.append("    si.display, \n");
        _sql.append("    si.is_multi_decision_flag, \n");
        // For 'C' drafts (key 7, version 2) and (key 9, version 3), draft 9 is chosen and its
        // offset is 3 − 3 = 0. Draft selection goes by draft_key and the offset by version, so the
        // offset is 0 only when the highest-key draft also has the highest version.
        _sql.append("    (sd.version - (SELECT MAX(version) \n");
        _sql.append(" FROM schedule_draft \n");
        _sql.append(" WHERE company_key = :companyKey \n");
        _sql.append("    AND proj_obj_key = :projObjKey \n");
        _sql.append("    AND version_type='C' \n");
        _sql.append("    )), \n");
        _sql.append("    sd.sp, \n");
        _sql.append("    tow.todo_owner \n");
        _sql.append(" FROM schedule_draft sd \n");
        _sql.append(" LEFT OUTER JOIN to_do td ON (td.obj_key = sd.draft_key AND \n");
        _sql.append("    td.process_instance_key = sd.process_instance_key) \n");
        _sql.append(" LEFT OUTER JOIN todo_owner tow ON (tow.obj_key = sd.draft_key \n");
        _sql.append("    AND tow.obj_type = 8 \n");
        _sql.append("    ) \n");
        _sql.append(" LEFT OUTER JOIN state_instance si ON si.state_instance_key = sd.state_instance_key \n");
        _sql.append(" WHERE sd.company_key = :companyKey \n");
        _sql.append("    AND sd.proj_obj_key = :projObjKey \n");
        _sql.append("    AND sd.version_type = 'C' \n");
        // Chooses the draft by largest draft_key, not by largest version. Together with the 'C'
        // condition above, at most one draft row can qualify before the joins are applied.
        _sql.append("    AND sd.draft_key = (SELECT MAX(draft_key) \n");
        _sql.append(" FROM schedule_draft \n");
        _sql.append(" WHERE company_key = :companyKey \n");
        _sql.append("    AND proj_obj_key = :projObjKey \n");
        _sql.append("    AND version_type='C' \n");
        _sql.append("    ) \n");
        _sql.append(" ORDER BY sd.version_type ASC, sd.draft_key DESC");
        // queryForObject throws unless exactly one row matches. Only the 'C' draft with the
        // highest draft_key is selected, and with no 'C' draft it throws.
        return this.getNamedParameterJdbcTemplate().queryForObject(
                _sql.toString(),
                new MapSqlParameterSource("companyKey", companyKey)
                        .addValue("projObjKey", projObjKey),
                BeanPropertyRowMapper.newInstance(ScheduleDraft.class)
        );
    }

    /**
     * Inserts one draft row with the keys, version and dates the caller supplies. is_archived_flag
     * is fixed to 'N' and created_at is set by the database. The draft key is not generated here,
     * so the caller must supply one that the schedule_draft table accepts.
     */
    @Override
    public void createScheduleDraft(int companyKey, int projObjKey, int draftKey,
                                    int version, String versionType, int projStart,
                                    int projFinish, int statusDay, int processInstanceKey,
                                    int stateInstanceKey, String beingVerifiedFlag) {
        // Thirteen columns are listed, and the VALUES list below must follow the same order.
        // Eleven of them are bound parameters and two are fixed expressions.
        StringBuilder _sql = new StringBuilder();
        _sql.append(" INSERT INTO schedule_draft (\n");
        _sql.append("    company_key, \n");
        _sql.append("    proj_obj_key, \n");
        _sql.append("    draft_key, \n");
        _sql.append("    version, \n");
        _sql.append("    version_type, \n");
        _sql.append("    proj_start, \n");
        _sql.append("    proj_finish, \n");
        _sql.append("    status_day, \n");
        _sql.append("    process_instance_key, \n");
        _sql.append("    state_instance_key, \n");
        _sql.append("    created_at, \n");
        _sql.append("    being_verified_flag, \n");
        _sql.append("    is_archived_flag \n");
        _sql.append("    ) VALUES (\n");
        _sql.append("    :companyKey ,\n");
        _sql.append("    :projObjKey ,\n");
        _sql.append("    :draftKey ,\n");
        _sql.append("    :version, \n");
        _sql.append("    :versionType, \n");
        _sql.append("    :projStart, \n");
        _sql.append("    :projFinish, \n");
        _sql.append("    :statusDay, \n");
        _sql.append("    :processInstanceKey, \n");
        _sql.append("    :stateInstanceKey, \n");
        // The database clock sets created_at, in the same way as last_modified_at in the task
        // updates.
        _sql.append("    current_timestamp, \n");
        _sql.append("    :beingVerifiedFlag, \n");
        // New drafts always start unarchived. Only is_archived_flag is fixed here;
        // being_verified_flag is taken from the caller.
        _sql.append("    'N' \n");
        _sql.append("    )");

        // One entry for each of the eleven placeholders. A null versionType or beingVerifiedFlag
        // binds as SQL NULL.
        SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey)
                .addValue("projObjKey", projObjKey)
                .addValue("draftKey", draftKey)
                .addValue("version", version)
                .addValue("versionType", versionType)
                .addValue("projStart", projStart)
                .addValue("projFinish", projFinish)
                .addValue("statusDay", statusDay)
                .addValue("processInstanceKey", processInstanceKey)
                .addValue("stateInstanceKey", stateInstanceKey)
                .addValue("beingVerifiedFlag", beingVerifiedFlag);

        // As with the other writes, the affected-row count returned by update is not used.
        this.getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Marks the task locked by the given user and refreshes last_modified_at. The update has no
     * condition on the current lock, so a task already locked by someone else is taken over by the
     * new user. The company condition keeps a key from another company from changing anything.
     */
    @Override
    public void lockTask(int taskObjKey, int companyKey, int userKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE task SET \n");
        // The locked column is what BASE_SQL reads back as locked_flag. 'Y' here and 'N' in
        // unlockTask are the two values these methods write.
        _sql.append("    locked = 'Y', \n");
        _sql.append("    locked_by = :userKey, \n");
        _sql.append("    last_modified_at = current_timestamp \n");
        _sql.append(" WHERE task_obj_key = :taskObjKey \n");
        _sql.append("    AND company_key = :companyKey");

        SqlParameterSource params = new MapSqlParameterSource("taskObjKey", taskObjKey)
                .addValue("companyKey", companyKey)
                .addValue("userKey", userKey);

        // The row count is not used, so locking a task that does not exist completes silently.
        this.getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Clears the lock whoever holds it: locked goes to 'N' and locked_by to 0, with
     * last_modified_at refreshed. It makes no check on the current holder.
     */
    @Override
    public void unlockTask(int taskObjKey, int companyKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE task SET \n");
        _sql.append("    locked = 'N', \n");
        // unlockTask writes 0 here, while lockTask writes the locking user's key.
        _sql.append("    locked_by = 0, \n");
        _sql.append("    last_modified_at = current_timestamp \n");
        _sql.append(" WHERE task_obj_key = :taskObjKey \n");
        _sql.append("    AND company_key = :companyKey");

        SqlParameterSource params = new MapSqlParameterSource("taskObjKey", taskObjKey)
                .addValue("companyKey", companyKey);

        this.getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Changes only the description and last_modified_at. Every other column keeps its value,
     * unlike updateTask, which rewrites them all.
     */
    @Override
    public void updateTaskDesc(int taskObjKey, int companyKey, String taskDesc) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE task SET \n");
        _sql.append("    task_desc = :taskDesc, \n");
        _sql.append("    last_modified_at = current_timestamp \n");
        // The task and company keys must both match, as in the other task writes. Otherwise no row
        // is changed.
        _sql.append(" WHERE task_obj_key = :taskObjKey AND company_key = :companyKey");

        SqlParameterSource params = new MapSqlParameterSource("taskObjKey", taskObjKey)
                .addValue("companyKey", companyKey)
                .addValue("taskDesc", taskDesc);

        // A null taskDesc binds as SQL NULL, and the affected-row count is not used.
        this.getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }
}
