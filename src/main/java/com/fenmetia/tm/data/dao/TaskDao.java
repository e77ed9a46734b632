/*
 * Reads and writes task rows and the schedule, dependency, constraint and draft rows tied to them.
 * Each SQL statement is built in a StringBuilder and run through the named-parameter JDBC template
 * that DaoBase supplies. Full task loads copy the BASE_SQL column list, append one chain of joins
 * plus a WHERE and ORDER BY, and hand the rows to TaskBaseRowMapper, which depends on column
 * order. The schedule-activity loaders rebuild that list with draft values in the same positions.
 * Writes are single statements whose row counts are discarded, and no method opens a transaction.
 * Some methods splice caller text or UDA numbers straight into the SQL.
 */
package com.fenmetia.tm.data.dao;

import com.fenmetia.framework.common.DaoBase;
import com.fenmetia.framework.common.Literal;
import com.fenmetia.tm.data.TaskBase;
import java.util.List;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import com.fenmetia.tm.data.MppTaskMapping;
import com.fenmetia.tm.data.ProjUda;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ScheduleDraft;
import com.fenmetia.tm.data.TaskConstraint;
import com.fenmetia.tm.data.TaskDependency;
import com.fenmetia.tm.data.TreeNode;
import com.fenmetia.tm.data.UdaDef;
import com.fenmetia.tm.data.WorkPackage;
import com.fenmetia.tm.data.dao.mapper.BeanPropertyRowMapper;
import com.fenmetia.tm.data.dao.mapper.TaskBaseRowMapper;
import java.math.BigDecimal;
import java.util.Objects;
import java.util.stream.Collectors;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.stereotype.Repository;

/**
 * The class keeps no mutable fields. Each method builds its own SQL string and parameter source on
 * every call, so calls share no state through this object apart from the read-only BASE_SQL text.
 */
@Repository
public class TaskDao extends DaoBase implements TaskDaoIF {

    /**
     * Every column below is listed in the order the row mapper sees it. user_id and user_name each
     * appear twice (u2 first, then u), so reading them by column label is ambiguous and reordering
     * shifts which user lands where.
     *
     * Prefix of the loadTask query. The joins appended to it refer to the task through the alias
     * t.
     *
     * Each method appends joins that name alias t right after this prefix, so it must end in a
     * FROM clause that gives the task table that alias.
     */
    private static final String BASE_SQL;
    static {
        // Built once when the class is loaded and only read afterwards. Every loader starts a
        // fresh StringBuilder from it, so appending joins never alters the shared text. The same
        // prefix serves loadTask, both loadTasks overloads, loadAllTasksByProject and all three
        // findTasks overloads.
        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT t.task_obj_key, \n");
        _sql.append("    t.company_key, \n");
        _sql.append("    t.proj_obj_key, \n");
        _sql.append("    t.parent_obj_key, \n");
        // obj_type comes from obj_ref, which every caller matches on the task's parent key. It
        // therefore describes the parent object rather than the task itself.
        _sql.append("    oref.obj_type, \n");
        _sql.append("    t.seq_no, \n");
        _sql.append("    t.state_key, \n");
        _sql.append("    t.task_owner_key, \n");
        _sql.append("    pr.proj_name, \n");
        _sql.append("    s.display, \n");
        // u2 is later joined on t.task_owner_key and u on t.created_by. This first user pair
        // therefore belongs to the owner, and the pair read after created_by belongs to the
        // creator.
        _sql.append("    u2.user_id, \n");
        _sql.append("    u2.user_name, \n");
        _sql.append("    t.process_key, \n");
        _sql.append("    pro.process_id, \n");
        _sql.append("    pro.process_name, \n");
        _sql.append("    t.process_instance_key, \n");
        _sql.append("    t.state_instance_key, \n");
        // deadline comes from the to_do join keyed by process instance. When more than one to_do
        // row of the listed types matches, the same task comes back once for each matching row.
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
        // Only this column is renamed. The alias gives it the label locked_flag, while every other
        // column keeps its own name as its label.
        _sql.append("    t.locked AS locked_flag, \n");
        _sql.append("    t.locked_by, \n");
        _sql.append("    pr.status, \n");
        // psi is joined on the project's state instance. These two flags therefore describe the
        // project's state, not the task's state instance, which is read through s.
        _sql.append("    psi.is_finished_state_flag, \n");
        _sql.append("    psi.is_rejected_state_flag, \n");
        _sql.append("    t.uda_set, \n");
        _sql.append("    t.sda_set, \n");
        _sql.append("    ts.early_start, \n");
        _sql.append("    ts.early_finish, \n");
        _sql.append("    ts.late_start, \n");
        _sql.append("    ts.late_finish, \n");
        _sql.append("    ts.actual_start, \n");
        _sql.append("    ts.actual_finish, \n");
        _sql.append("    ts.planned_start, \n");
        _sql.append("    ts.planned_finish, \n");
        // These two dates, and sa.duration further down, are NULL for a task that has no
        // schedule_activity row in the draft chosen by the join condition each loader appends.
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
        // Both values come from proj_performance joined on the task key. The schedule-activity
        // loaders further down put the draft's own sa.sp in the sp position instead.
        _sql.append("    pp.sp, \n");
        _sql.append("    pp.pp, \n");
        _sql.append("    t.percentage_est_method, \n");
        _sql.append("    t.weight, \n");
        _sql.append("    t.abs_weight, \n");
        // pc is limited to the percent_completion row whose committed_flag is 'N', while pcv reads
        // the view with no such filter. The two columns can therefore differ for the same task.
        _sql.append("    pc.percentage, \n");
        _sql.append("    pcv.percent_completion, \n");
        // The UDA columns jump from uda19 to uda60. The insert and update statements below list
        // the same sda0 to sda19, uda0 to uda19 and uda60 to uda79 ranges, so a column outside
        // those ranges is never touched by these fixed column lists.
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
        _sql.append("    t.is_milestone_flag, \n");
        _sql.append("    t.has_task, \n");
        _sql.append("    t.on_cp_flag, \n");
        _sql.append("    t.mpp_task_unique_id, \n");
        _sql.append("    t.created_from_mpp_flag, \n");
        _sql.append("    t.locked_columns_ref_numbers, \n");
        _sql.append("    t.contain_tasks, \n");
        _sql.append("    tc.constraint_type, \n");
        _sql.append("    tc.constraint_date, \n");
        // A correlated count for each task row, covering attachments whose parent_obj_key is the
        // task and whose parent_type is 3. It is 0, never NULL, when the task has no attachments.
        _sql.append("    (SELECT count(*) FROM attachment a1 WHERE t.task_obj_key = a1.parent_obj_key AND a1.parent_type = 3) AS attachment_number \n");
        _sql.append(" FROM task t \n");
        BASE_SQL = _sql.toString();
    }
    
    /**
     * Counts every task under one parent within one project and UDA set, archived ones included.
     * COUNT always yields exactly one row, so queryForObject returns 0 rather than throwing when
     * nothing matches, and the Integer unboxes without a null.
     */
    @Override
    public int countTaskByParent(int projObjKey, int parentObjKey, int udaSet) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT COUNT(1) \n");
        _sql.append(" FROM task \n");
        _sql.append(" WHERE proj_obj_key = :projObjKey AND \n");
        _sql.append("     uda_set = :udaSet AND \n");
        _sql.append("     parent_obj_key = :parentObjKey");

        MapSqlParameterSource _namedParameters = new MapSqlParameterSource("projObjKey", projObjKey)
                .addValue("parentObjKey", parentObjKey)
                .addValue("udaSet", udaSet);

        return getNamedParameterJdbcTemplate().queryForObject(_sql.toString(), _namedParameters, Integer.class);
    }

    /**
     * Works like countTaskByParent but across every parent in the project, archived tasks
     * included. An empty project or set gives 0.
     */
    @Override
    public int countTaskByUdaSet(int projObjKey, int udaSet) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT COUNT(1) \n");
        _sql.append(" FROM task \n");
        _sql.append(" WHERE proj_obj_key = :projObjKey AND \n");
        _sql.append("     uda_set = :udaSet");

        MapSqlParameterSource _namedParameters = new MapSqlParameterSource("projObjKey", projObjKey)
                .addValue("udaSet", udaSet);

        return getNamedParameterJdbcTemplate().queryForObject(_sql.toString(), _namedParameters, Integer.class);
    }
    
    /**
     * Only rows whose is_archived_flag is exactly 'N' are counted, so a task with NULL or any
     * other value drops out along with the archived ones. Example: three children flagged 'N', 'Y'
     * and 'N' give 2.
     */
    @Override
    public int countActiveTaskByParent(int projObjKey, int parentObjKey, int udaSet) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT COUNT(1) \n");
        _sql.append(" FROM task \n");
        _sql.append(" WHERE proj_obj_key = :projObjKey AND \n");
        _sql.append("     uda_set = :udaSet AND \n");
        _sql.append("     parent_obj_key = :parentObjKey AND \n");
        _sql.append("     is_archived_flag = 'N'");
        
        MapSqlParameterSource _namedParameters = new MapSqlParameterSource("projObjKey", projObjKey)
                .addValue("parentObjKey", parentObjKey)
                .addValue("udaSet", udaSet);
        
        return getNamedParameterJdbcTemplate().queryForObject(_sql.toString(), _namedParameters, Integer.class);
    }

    /**
     * Loads one task with its owner, creator, process, state, schedule, constraint, progress and
     * to-do owner data. The task must exist in the given company and have a creator user, a
     * project row and an obj_ref row for its parent. If any of these inner matches fails, no row
     * comes back and queryForObject throws EmptyResultDataAccessException.
     */
    @Override
    public TaskBase loadTask(int taskObjKey, int companyKey) {
        // The builder is seeded with a copy of the shared prefix, so the joins below extend the
        // FROM task t clause that BASE_SQL ends with.
        StringBuilder _sql = new StringBuilder(BASE_SQL);
        _sql.append(" LEFT JOIN topic p ON t.parent_obj_key = p.topic_obj_key ").append("\n");
        // The WHERE clause tests t columns, so any row a FULL OUTER JOIN would add without a task
        // is dropped again. In effect these joins keep every matching task and fill in NULLs where
        // the other side is missing.
        _sql.append(" FULL OUTER JOIN tm_user u2 ON (t.task_owner_key = u2.user_key) ").append("\n");
        _sql.append(" FULL OUTER JOIN to_do td ON (td.process_instance_key = t.process_instance_key ").append("\n");
        // The to_do types are appended as literal numbers, not bound parameters. Changing the set
        // means editing this list in every loader that repeats it, including the schedule-activity
        // queries further down.
        _sql.append(" AND td.to_do_type IN ( ").append("\n");
        _sql.append(1).append(", ").append("\n");
        _sql.append(12).append(", ").append("\n");
        _sql.append(13).append(", ").append("\n");
        _sql.append(14).append(", ").append("\n");
        _sql.append(16).append(", ").append("\n");
        _sql.append(17).append(", ").append("\n");
        _sql.append(18).append(" ").append("\n");
        _sql.append("    ) ").append("\n");
        _sql.append(" ) ").append("\n");
        _sql.append(" FULL OUTER JOIN todo_owner tow ON (tow.company_key = t.company_key ").append("\n");
        _sql.append("    AND tow.obj_type = ").append(3).append("  AND tow.obj_key = t.task_obj_key) ").append("\n");
        // The > 0 guard keeps a task whose process_instance_key is 0 from matching issues that
        // also carry 0 in that column.
        _sql.append(" LEFT JOIN issue isu ON (t.process_instance_key = isu.process_instance_key AND t.process_instance_key > 0) ").append("\n");
        // tow2 refers to isu, so this join has to come after the issue join. When no issue
        // matches, isu.issue_obj_key is NULL and tow2 stays empty, leaving the COALESCE with the
        // task's own owner row.
        _sql.append(" LEFT JOIN todo_owner tow2 ON (tow2.company_key = t.company_key ").append("\n");
        _sql.append("    AND tow2.obj_type = ").append(10).append(" AND tow2.obj_key = isu.issue_obj_key) ").append("\n");
        _sql.append(" FULL OUTER JOIN process pro ON pro.company_key = t.company_key ").append("\n");
        _sql.append("    AND pro.process_key = t.process_key ").append("\n");
        _sql.append(" FULL OUTER JOIN state_instance s ON t.state_instance_key = s.state_instance_key ").append("\n");
        _sql.append(" FULL OUTER JOIN task_schedule ts ON ts.task_obj_key = t.task_obj_key ").append("\n");
        _sql.append(" FULL OUTER JOIN task_constraint tc ON tc.task_obj_key = t.task_obj_key ").append("\n");
        _sql.append(" FULL OUTER JOIN percent_completion pc ON (pc.obj_key = t.task_obj_key ").append("\n");
        // committed_flag is not qualified with pc, so it resolves to the one joined table that has
        // such a column. Adding a column of that name to another table in this join chain would
        // make the reference ambiguous.
        _sql.append("    AND committed_flag='N') ").append("\n");
        _sql.append(" FULL OUTER JOIN percent_completion_view pcv ON pcv.obj_key = t.task_obj_key ").append("\n");
        _sql.append(" FULL OUTER JOIN proj_performance pp ON pp.task_obj_key = t.task_obj_key ").append("\n");
        // The subquery picks the highest draft_key among the project's 'B' drafts. Example: 'B'
        // drafts 5 and 9 plus a 'C' draft 12 give draft 9, so only that draft's activity row is
        // joined. With no 'B' draft the comparison is against NULL and sa stays empty.
        _sql.append(" FULL OUTER JOIN schedule_activity sa ON (sa.task_obj_key = t.task_obj_key ").append("\n");
        _sql.append("    AND sa.draft_key = (SELECT max(draft_key) FROM schedule_draft WHERE ").append("\n");
        _sql.append("       proj_obj_key = t.proj_obj_key AND version_type = 'B') ").append("\n");
        _sql.append("    ) ").append("\n");
        // The comma starts further FROM items. The LEFT OUTER JOIN that follows binds to project
        // pr alone, which is why pr has to come last in this list: psi's ON clause refers to it.
        _sql.append("    , tm_user u, obj_ref oref, project pr ").append("\n");
        _sql.append(" LEFT OUTER JOIN state_instance psi ON ( ").append("\n");
        _sql.append("    psi.state_instance_key = pr.state_instance_key ").append("\n");
        _sql.append("    ) ").append("\n");
        // These conditions turn the comma-listed tables into inner joins. The creator user, the
        // parent's obj_ref row and the project row must all exist for the task to be returned.
        _sql.append(" WHERE t.company_key = :companyKey ").append("\n");
        _sql.append("    AND t.task_obj_key = :taskObjKey ").append("\n");
        _sql.append("    AND t.created_by = u.user_key ").append("\n");
        _sql.append("    AND pr.proj_obj_key = t.proj_obj_key ").append("\n");
        _sql.append("    AND oref.obj_key = t.parent_obj_key");

        return this.getNamedParameterJdbcTemplate().queryForObject(_sql.toString(),
                new MapSqlParameterSource("taskObjKey", taskObjKey)
                        .addValue("companyKey", companyKey),
                new TaskBaseRowMapper());
    }

    /**
     * Loads the direct children of one parent across every UDA set and archive state. It uses the
     * same joins as loadTask but no company filter, so the parent key alone selects the rows.
     */
    @Override
    public List<TaskBase> loadTasks(int parentObjKey) {
		StringBuilder _sql = new StringBuilder(BASE_SQL);
		// pcv is joined before pc here, the reverse of loadTask. Both join on the task key only,
		// so the rows and the column positions the mapper reads are unchanged.
		_sql.append(" LEFT JOIN topic  p ON t.parent_obj_key = p.topic_obj_key \n")
				.append(" FULL OUTER JOIN tm_user u2 ON t.task_owner_key = u2.user_key \n")
				.append(" FULL OUTER JOIN to_do td ON (td.process_instance_key = t.process_instance_key \n")
				.append(" AND td.to_do_type IN ( \n")
				.append(1).append(", \n")
				.append(12).append(", \n")
				.append(13).append(", \n")
				.append(14).append(", \n")
				.append(16).append(", \n")
				.append(17).append(", \n")
				.append(18).append(" \n")
				.append("    ) \n").append(" ) \n")
				.append(" FULL OUTER JOIN todo_owner tow ON (tow.company_key = t.company_key \n")
				.append("    AND tow.obj_type = " + 3 + " " + " AND tow.obj_key = t.task_obj_key) \n")
				.append(" LEFT JOIN issue isu ON (t.process_instance_key = isu.process_instance_key AND t.process_instance_key > 0) \n")
				.append(" LEFT JOIN todo_owner tow2 ON (tow2.company_key = t.company_key \n")
				.append("    AND tow2.obj_type = " + 10 + " AND tow2.obj_key = isu.issue_obj_key) \n")
				.append(" FULL OUTER JOIN process pro ON pro.company_key = t.company_key \n")
				.append("    AND pro.process_key = t.process_key \n")
				.append(" FULL OUTER JOIN state_instance s ON t.state_instance_key = s.state_instance_key \n")
				.append(" FULL OUTER JOIN task_schedule ts ON ts.task_obj_key = t.task_obj_key \n")
				.append(" FULL OUTER JOIN task_constraint tc ON tc.task_obj_key = t.task_obj_key \n")
				.append(" FULL OUTER JOIN percent_completion_view pcv ON pcv.obj_key = t.task_obj_key \n")
				.append(" FULL OUTER JOIN percent_completion pc ON (pc.obj_key = t.task_obj_key \n")
				.append("    AND committed_flag='N') \n")
				.append(" FULL OUTER JOIN proj_performance pp ON pp.task_obj_key = t.task_obj_key \n")
				.append(" FULL OUTER JOIN schedule_activity sa ON (sa.task_obj_key = t.task_obj_key \n")
				.append("    AND sa.draft_key = (SELECT max(draft_key) FROM schedule_draft WHERE \n")
				.append("       proj_obj_key = t.proj_obj_key AND version_type = 'B') \n")
				.append("    ) \n")
				.append("    ,tm_user  u, obj_ref oref , project pr \n")
				.append(" LEFT OUTER JOIN state_instance psi ON ( \n")
				.append("     psi.state_instance_key = pr.state_instance_key \n")
				.append("    ) \n")
				.append(" WHERE t.parent_obj_key = :parentObjKey \n")
				.append("    AND t.created_by = u.user_key \n")
				.append("    AND pr.proj_obj_key = t.proj_obj_key \n")
				.append("    AND oref.obj_key = t.parent_obj_key \n")
				.append(" ORDER BY seq_no ASC, task_obj_key ASC");
		// Ordering by seq_no and then task_obj_key keeps the order stable when siblings share a
		// sequence number. An empty list, not an exception, comes back when the parent has no
		// children.
		return this.getNamedParameterJdbcTemplate().query(_sql.toString(), new MapSqlParameterSource("parentObjKey", parentObjKey), new TaskBaseRowMapper());
    }

    /**
	 * Loads the tasks under the given parent that belong to the given UDA set.
	 */
    @Override
    public List<TaskBase> loadTasks(int parentObjKey, int udaObjKey) {
		// Uses the same joins and ordering as loadTasks(int), narrowed by t.uda_set. The udaObjKey
		// argument is what gets bound to the udaSet placeholder.
		StringBuilder _sql = new StringBuilder(BASE_SQL);
		_sql.append(" LEFT JOIN topic p ON t.parent_obj_key = p.topic_obj_key \n")
				.append(" FULL OUTER JOIN tm_user u2 ON t.task_owner_key = u2.user_key \n")
				.append(" FULL OUTER JOIN to_do td ON (td.process_instance_key = t.process_instance_key \n")
				.append(" AND td.to_do_type IN ( \n").append(1).append(", \n").append(12).append(", \n")
				.append(13).append(", \n").append(14).append(", \n")
				.append(16).append(", \n").append(17).append(", \n").append(18).append(" \n")
				.append("    ) \n").append(" ) \n")
				.append(" FULL OUTER JOIN todo_owner tow ON (tow.company_key = t.company_key \n")
				.append("    AND tow.obj_type = " + 3 + " " + " AND tow.obj_key = t.task_obj_key) \n")
				.append(" LEFT JOIN issue isu ON (t.process_instance_key = isu.process_instance_key AND t.process_instance_key > 0) \n")
				.append(" LEFT JOIN todo_owner tow2 ON (tow2.company_key = t.company_key \n")
				.append("    AND tow2.obj_type = " + 10 + " AND tow2.obj_key = isu.issue_obj_key) \n")
				.append(" FULL OUTER JOIN process pro ON pro.company_key = t.company_key \n").append("    AND pro.process_key = t.process_key \n")
				.append(" FULL OUTER JOIN state_instance s ON t.state_instance_key = s.state_instance_key \n")
				.append(" FULL OUTER JOIN task_schedule ts ON ts.task_obj_key = t.task_obj_key \n")
				.append(" FULL OUTER JOIN task_constraint tc ON tc.task_obj_key = t.task_obj_key \n")
				.append(" FULL OUTER JOIN percent_completion pc ON (pc.obj_key = t.task_obj_key \n").append("    AND committed_flag='N') \n")
				.append(" FULL OUTER JOIN percent_completion_view pcv ON pcv.obj_key = t.task_obj_key \n")
				.append(" FULL OUTER JOIN proj_performance pp ON pp.task_obj_key = t.task_obj_key \n")
				.append(" FULL OUTER JOIN schedule_activity sa ON (sa.task_obj_key = t.task_obj_key \n")
				.append("    AND sa.draft_key = (SELECT max(draft_key) FROM schedule_draft WHERE \n").append("       proj_obj_key = t.proj_obj_key AND version_type = 'B') \n")
				.append("    ) \n").append("    , tm_user  u, obj_ref oref , project pr \n")
				.append(" LEFT OUTER JOIN state_instance psi ON ( \n").append("    psi.state_instance_key = pr.state_instance_key \n").append("    ) \n")
				.append(" WHERE t.parent_obj_key = :parentObjKey \n").append("    AND t.uda_set = :udaSet \n").append("    AND t.created_by = u.user_key \n")
				.append("    AND pr.proj_obj_key = t.proj_obj_key \n").append("    AND oref.obj_key = t.parent_obj_key \n")
				.append(" ORDER BY seq_no ASC, task_obj_key ASC");
		return this.getNamedParameterJdbcTemplate().query(_sql.toString(), new MapSqlParameterSource("parentObjKey", parentObjKey).addValue("udaSet", udaObjKey),
				new TaskBaseRowMapper());
    }
    
    /**
	 * Loads all tasks of a project for the given UDA set, ordered by parent and sequence.
	 */
    @Override
    public List<TaskBase> loadAllTasksByProject(int projObjKey, int udaObjKey) {
		// Returns every task of a project for one UDA set, archived ones included, sorted by
		// parent key and then by sequence so that siblings come back next to each other and in
		// order. Tasks whose parent lacks an obj_ref row, or whose creator lacks a user row, are
		// left out by the inner conditions.
		StringBuilder _sql = new StringBuilder(BASE_SQL);
		_sql.append(" LEFT JOIN topic  p ON t.parent_obj_key = p.topic_obj_key \n")
				.append(" FULL OUTER JOIN tm_user  u2 ON t.task_owner_key = u2.user_key \n")
				.append(" FULL OUTER JOIN to_do td ON (td.process_instance_key = t.process_instance_key \n")
				.append(" AND td.to_do_type IN ( \n").append(1).append(", \n").append(12).append(", \n")
				.append(13).append(", \n").append(14).append(", \n")
				.append(16).append(", \n").append(17).append(", \n").append(18).append(" \n")
				.append("    ) \n").append(" ) \n")
				.append(" FULL OUTER JOIN todo_owner tow ON (tow.company_key = t.company_key \n")
				.append("    AND tow.obj_type = " + 3 + " " + " AND tow.obj_key = t.task_obj_key) \n")
				.append(" LEFT JOIN issue isu ON (t.process_instance_key = isu.process_instance_key AND t.process_instance_key > 0) \n")
				.append(" LEFT JOIN todo_owner tow2 ON (tow2.company_key = t.company_key \n")
				.append("    AND tow2.obj_type = " + 10 + " AND tow2.obj_key = isu.issue_obj_key) \n")
				.append(" FULL OUTER JOIN process pro ON pro.company_key = t.company_key \n").append("    AND pro.process_key = t.process_key \n")
				.append(" FULL OUTER JOIN state_instance s ON t.state_instance_key = s.state_instance_key \n")
				.append(" FULL OUTER JOIN task_schedule ts ON ts.task_obj_key = t.task_obj_key \n")
				.append(" FULL OUTER JOIN task_constraint tc ON tc.task_obj_key = t.task_obj_key \n")
				.append(" FULL OUTER JOIN percent_completion pc ON (pc.obj_key = t.task_obj_key \n").append("    AND committed_flag='N') \n")
				.append(" FULL OUTER JOIN percent_completion_view pcv ON pcv.obj_key = t.task_obj_key \n")
				.append(" FULL OUTER JOIN proj_performance pp ON pp.task_obj_key = t.task_obj_key \n")
				.append(" FULL OUTER JOIN schedule_activity sa ON (sa.task_obj_key = t.task_obj_key \n")
				.append("    AND sa.draft_key = (SELECT max(draft_key) FROM schedule_draft WHERE \n").append("       proj_obj_key = t.proj_obj_key AND version_type = 'B') \n")
				.append("    ) \n")
				.append("    , tm_user  u, obj_ref oref , project pr \n")
				.append(" LEFT OUTER JOIN state_instance psi ON ( \n").append("    psi.state_instance_key = pr.state_instance_key \n").append(" ) \n")
				.append(" WHERE t.proj_obj_key = :projObjKey \n").append("    AND t.uda_set = :udaSet \n").append("    AND t.created_by = u.user_key \n")
				.append("    AND pr.proj_obj_key = t.proj_obj_key \n").append("    AND oref.obj_key = t.parent_obj_key \n").append(" ORDER BY t.parent_obj_key ASC,")
				.append("t.seq_no ASC, task_obj_key ASC");
		return this.getNamedParameterJdbcTemplate().query(_sql.toString(),
				new MapSqlParameterSource("projObjKey", projObjKey).addValue("udaSet", udaObjKey), new TaskBaseRowMapper());
    }

    /**
     * This deprecated variant splices its two Literal arguments in verbatim. The first lands after
     * the psi join and before WHERE, so it can add FROM items or joins. The second lands after the
     * fixed WHERE conditions, so it must begin with a connective such as AND. Either may be null
     * to leave that spot empty.
     */
    @Deprecated
    @Override
    public List<TaskBase> findTasks(int projObjKey, Literal additionalFromClause, Literal additionalJoinClauses) {
		StringBuilder _sql = new StringBuilder(BASE_SQL);
		_sql.append(" LEFT JOIN topic p ON t.parent_obj_key = p.topic_obj_key \n")
				.append(" FULL OUTER JOIN tm_user u2 ON t.task_owner_key = u2.user_key \n")
				.append(" FULL OUTER JOIN to_do td ON (td.process_instance_key = t.process_instance_key \n")
				.append(" AND td.to_do_type IN ( \n")
				.append(1).append(", \n")
				.append(12).append(", \n")
				.append(13).append(", \n")
				.append(14).append(", \n")
				.append(16).append(", \n")
				.append(17).append(", \n")
				.append(18).append(" \n")
				.append("    ) \n")
				.append(" ) \n")
				.append(" FULL OUTER JOIN todo_owner tow ON (tow.company_key = t.company_key \n")
				.append("    AND tow.obj_type = " + 3 + " " + " AND tow.obj_key = t.task_obj_key) \n")
				.append(" LEFT JOIN issue isu ON (t.process_instance_key = isu.process_instance_key AND t.process_instance_key > 0) \n")
				.append(" LEFT JOIN todo_owner tow2 ON (tow2.company_key = t.company_key \n")
				.append("    AND tow2.obj_type = " + 10 + " AND tow2.obj_key = isu.issue_obj_key) \n")
				.append(" FULL OUTER JOIN process pro ON pro.company_key = t.company_key \n")
				.append("    AND pro.process_key = t.process_key \n")
				.append(" FULL OUTER JOIN state_instance s ON t.state_instance_key = s.state_instance_key \n")
				.append(" FULL OUTER JOIN task_schedule ts ON ts.task_obj_key = t.task_obj_key \n")
				.append(" FULL OUTER JOIN task_constraint tc ON tc.task_obj_key = t.task_obj_key \n")
				.append(" FULL OUTER JOIN percent_completion pc ON (pc.obj_key = t.task_obj_key \n")
				.append("    AND committed_flag='N') \n")
				.append(" FULL OUTER JOIN percent_completion_view pcv ON pcv.obj_key = t.task_obj_key \n")
				.append(" FULL OUTER JOIN proj_performance pp ON pp.task_obj_key = t.task_obj_key \n")
				.append(" FULL OUTER JOIN schedule_activity sa ON (sa.task_obj_key = t.task_obj_key \n")
				.append("    AND sa.draft_key = (SELECT max(draft_key) FROM schedule_draft WHERE \n")
				.append("       proj_obj_key = t.proj_obj_key AND version_type = 'B') \n")
				.append("    ) \n")
				.append("    , tm_user  u , obj_ref oref , project pr \n")
				.append(" LEFT OUTER JOIN state_instance psi ON ( \n")
				.append("    psi.state_instance_key = pr.state_instance_key \n")
				.append("    ) \n");

		if (additionalFromClause != null) {
			_sql.append(" ").append(additionalFromClause.toString()).append("\n");
		}

		_sql.append(" WHERE t.proj_obj_key = :projObjKey AND t.created_by = u.user_key \n")
				.append("    AND pr.proj_obj_key = t.proj_obj_key \n").append("    AND oref.obj_key = t.parent_obj_key \n");

		if (additionalJoinClauses != null) {
			_sql.append(" ").append(additionalJoinClauses.toString()).append("\n");
		}

		_sql.append(" ORDER BY seq_no ASC, task_obj_key ASC");

		// Only projObjKey is bound. A named placeholder written inside either Literal would have
		// no value, and Spring would throw when preparing the statement.
		return this.getNamedParameterJdbcTemplate().query(_sql.toString(), new MapSqlParameterSource("projObjKey", projObjKey), new TaskBaseRowMapper());
    }

    /**
     * Returns the tasks of one project, with optional caller-supplied joins, extra WHERE text and
     * ORDER BY text, each spliced in verbatim. The raw List holds the TaskBase objects produced by
     * TaskBaseRowMapper.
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
        _sql.append("       proj_obj_key = t.proj_obj_key AND version_type = 'B') \n");
        _sql.append("    ) \n");
        _sql.append("    , tm_user  u , obj_ref oref , project pr \n");
        _sql.append(" LEFT OUTER JOIN state_instance psi ON ( \n");
        _sql.append("    psi.state_instance_key = pr.state_instance_key \n");
        _sql.append("    ) \n");

        // Appended after the psi join and before WHERE, so the text must be complete join or
        // FROM-list syntax, for example a leading comma before an extra table.
        if (pTableNamesForJoin != null) {
            _sql.append(" ").append(pTableNamesForJoin.toString()).append("\n");
        }

        _sql.append(" WHERE t.proj_obj_key = :projObjKey AND t.created_by = u.user_key \n");
        _sql.append("    AND pr.proj_obj_key = t.proj_obj_key \n");
        _sql.append("    AND oref.obj_key = t.parent_obj_key \n");
        // Placed after the three fixed conditions with only a space before it, so it must start
        // with AND. If it starts with OR, operator precedence makes it an alternative to all the
        // fixed conditions together rather than an extra filter.
        if (pWhereClause != null) {
            _sql.append(" ").append(pWhereClause.toString()).append("\n");
        }
        // A null or empty order clause falls back to seq_no and task_obj_key. Any other text
        // replaces that default entirely, so the caller's text must include a tie-breaker if a
        // stable order is wanted.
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

        // The list is returned as built by the template. When no task matches it is empty, not
        // null.
        return _taskList;
    }

    /**
     * Searches a whole company rather than one project, with caller-supplied WHERE text appended
     * after the fixed conditions. The order is always sequence then key, because this overload
     * accepts no order clause.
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

        _sql.append(" WHERE t.company_key = :companyKey \n");
        _sql.append("    AND t.created_by = u.user_key \n");
        _sql.append("    AND pr.proj_obj_key = t.proj_obj_key \n");
        _sql.append("    AND oref.obj_key = t.parent_obj_key \n");
        // The text follows the fixed AND chain directly, so it has to open with its own
        // connective. A null clause adds nothing, and every task of the company that passes the
        // inner conditions is returned.
        if (pWhereClause != null) {
            _sql.append(" ").append(pWhereClause.toString()).append(" \n");
        }
        _sql.append(" ORDER BY t.seq_no ASC, t.task_obj_key ASC");

        // Execute query
        SqlParameterSource _namedParameters = new MapSqlParameterSource("companyKey", pCompanyKey);
        // companyKey is the only bound parameter, so any values inside the caller's WHERE text
        // must be written inline.
        List _taskList =
                this.getNamedParameterJdbcTemplate().query(_sql.toString(), _namedParameters,
                        new TaskBaseRowMapper());

        return _taskList;
    }

    /**
     * Chooses between insert and update from isPersistedInDb and always goes through the MPP
     * variants. The update path passes no project, creator, task id or MPP unique id, so those
     * columns keep their stored values. The update writes the task's on-critical-path flag, while
     * the insert always stores 'N' there.
     */
    @Override
    public void saveTask(TaskBase task) {
        if (task.isPersistedInDb()) {
            updateTaskByMpp(task.getTaskObjKey(),
                            task.getCompanyKey(),
                            task.getParentObjKey(),
                            task.getSeqNo(),
                            task.getProcessKey(),
                            task.getProcessInstanceKey(),
                            task.getStateKey(),
                            task.getStateInstanceKey(),
                            task.getTaskOwnerKey(),
                            task.getIsArchivedFlag(),
                            task.getTaskDesc(),
                            task.getAccessList(),
                            task.getUserGroupAccessList(),
                            task.getSubTeamAccessList(),
                            task.getOrgAccessList(),
                            task.getUdaSet(),
                            task.getSdaSet(),
                            task.getPercentageEstMethod(),
                            task.getWeight(),
                            task.getAbsWeight(),
                            task.getSda0(), task.getSda1(), task.getSda2(), task.getSda3(), task.getSda4(), 
                            task.getSda5(), task.getSda6(), task.getSda7(), task.getSda8(), task.getSda9(), 
                            task.getSda10(), task.getSda11(), task.getSda12(), task.getSda13(), task.getSda14(), 
                            task.getSda15(), task.getSda16(), task.getSda17(), task.getSda18(), task.getSda19(), 
                            task.getUda0(), task.getUda1(), task.getUda2(), task.getUda3(), task.getUda4(), 
                            task.getUda5(), task.getUda6(), task.getUda7(), task.getUda8(), task.getUda9(), 
                            task.getUda10(), task.getUda11(), task.getUda12(), task.getUda13(), task.getUda14(), 
                            task.getUda15(), task.getUda16(), task.getUda17(), task.getUda18(), task.getUda19(), 
                            task.getUda60(), task.getUda61(), task.getUda62(), task.getUda63(), task.getUda64(), 
                            task.getUda65(), task.getUda66(), task.getUda67(), task.getUda68(), task.getUda69(), 
                            task.getUda70(), task.getUda71(), task.getUda72(), task.getUda73(), task.getUda74(), 
                            task.getUda75(), task.getUda76(), task.getUda77(), task.getUda78(), task.getUda79(),
                            task.getKnowledgeTypes(),
                            task.getIsMilestoneFlag(),
                            task.getHasTaskFlag(),
                            task.getIsOnCPFlag(),
                            task.getLockedColumnsRefNumbers(),
                            task.getContainSubTaskFlag());
        } else {
            // Argument order matters in this call. createTaskByMpp takes hasTaskFlag and
            // containSubTaskFlag after lockedColumnsRefNumbers, while updateTaskByMpp takes
            // hasTaskFlag, isOnCpFlag, lockedColumnsRefNumbers and containSubTaskFlag in that
            // order. They are all Strings, so a swap still compiles.
            createTaskByMpp(task.getTaskObjKey(),
                            task.getCompanyKey(),
                            task.getProjObjKey(),
                            task.getParentObjKey(),
                            task.getSeqNo(),
                            task.getProcessKey(),
                            task.getStateKey(),
                            task.getTaskOwnerKey(),
                            task.getCreatedBy(),
                            task.getTaskId(),
                            task.getTaskDesc(),
                            task.getAccessList(),
                            task.getUserGroupAccessList(),
                            task.getSubTeamAccessList(),
                            task.getOrgAccessList(),
                            task.getUdaSet(),
                            task.getSdaSet(),
                            task.getPercentageEstMethod(),
                            task.getWeight(),
                            task.getAbsWeight(),
                            task.getSda0(), task.getSda1(), task.getSda2(), task.getSda3(), task.getSda4(), 
                            task.getSda5(), task.getSda6(), task.getSda7(), task.getSda8(), task.getSda9(), 
                            task.getSda10(), task.getSda11(), task.getSda12(), task.getSda13(), task.getSda14(), 
                            task.getSda15(), task.getSda16(), task.getSda17(), task.getSda18(), task.getSda19(), 
                            task.getUda0(), task.getUda1(), task.getUda2(), task.getUda3(), task.getUda4(), 
                            task.getUda5(), task.getUda6(), task.getUda7(), task.getUda8(), task.getUda9(), 
                            task.getUda10(), task.getUda11(), task.getUda12(), task.getUda13(), task.getUda14(), 
                            task.getUda15(), task.getUda16(), task.getUda17(), task.getUda18(), task.getUda19(), 
                            task.getUda60(), task.getUda61(), task.getUda62(), task.getUda63(), task.getUda64(), 
                            task.getUda65(), task.getUda66(), task.getUda67(), task.getUda68(), task.getUda69(), 
                            task.getUda70(), task.getUda71(), task.getUda72(), task.getUda73(), task.getUda74(), 
                            task.getUda75(), task.getUda76(), task.getUda77(), task.getUda78(), task.getUda79(),
                            task.getKnowledgeTypes(),
                            task.getIsMilestoneFlag(),
                            task.getMppTaskUniqueID(),
                            task.getCreatedFromMPPFlag(),
                            task.getLockedColumnsRefNumbers(),
                            task.getHasTaskFlag(),
                            task.getContainSubTaskFlag());
        }
    }


    /**
     * Inserts one task row from explicit values. created_at, last_modified_at, locked, locked_by,
     * has_doc and the has_uda_set flags are not listed, so they receive whatever the table
     * supplies for omitted columns.
     */
    @Override
    public void createTask(int taskObjKey, int companyKey, int projObjKey, int parentObjKey, int seqNo, int processKey, int stateKey, int taskOwnerKey, int createdBy, String taskID, String taskDesc, String accessList, String userGroupAccessList, String subTeamAccessList, String orgAccessList, int udaSet, int sdaSet, int percentageEstMethod, int weight, int absWeight, String sda0, String sda1, String sda2, String sda3, String sda4, String sda5, String sda6, String sda7, String sda8, String sda9, String sda10, String sda11, String sda12, String sda13, String sda14, String sda15, String sda16, String sda17, String sda18, String sda19, String uda0, String uda1, String uda2, String uda3, String uda4, String uda5, String uda6, String uda7, String uda8, String uda9, String uda10, String uda11, String uda12, String uda13, String uda14, String uda15, String uda16, String uda17, String uda18, String uda19, String uda60, String uda61, String uda62, String uda63, String uda64, String uda65, String uda66, String uda67, String uda68, String uda69, String uda70, String uda71, String uda72, String uda73, String uda74, String uda75, String uda76, String uda77, String uda78, String uda79, String knowledgeType, String isMilestoneFlag, int mppTaskUniqueID, String createdFromMPPFlag, String lockedColumnsRefNumbers) {
        StringBuilder _sql = new StringBuilder();
        _sql.append( " INSERT INTO Task( \n" );
        _sql.append( "    task_obj_key, \n" );
        _sql.append( "    company_key, \n" );
        _sql.append( "    proj_obj_key, \n" );
        _sql.append( "    parent_obj_key, \n" );
        _sql.append( "    seq_no, \n" );
        _sql.append( "    process_key, \n" );
        _sql.append( "    state_key, \n" );
        _sql.append( "    task_owner_key, \n" );
        _sql.append( "    created_by, \n" );
        _sql.append( "    task_id, \n" );
        _sql.append( "    task_desc, \n" );
        _sql.append( "    access_list, \n" );
        _sql.append( "    user_group_access_list, \n" );
        _sql.append( "    subteam_access_list, \n" );
        _sql.append( "    org_access_list, \n" );
        _sql.append( "    uda_set, \n" );
        _sql.append( "    sda_set, \n" );
        _sql.append( "    percentage_est_method, \n" );
        _sql.append( "    weight, \n" );
        _sql.append( "    abs_weight, \n" );
        _sql.append( "    sda0, sda1, sda2, sda3, sda4, \n" );
        _sql.append( "    sda5, sda6, sda7, sda8, sda9, \n" );
        _sql.append( "    sda10, sda11, sda12, sda13, sda14, \n" );
        _sql.append( "    sda15, sda16, sda17, sda18, sda19, \n" );
        _sql.append( "    uda0, uda1, uda2, uda3, uda4, \n" );
        _sql.append( "    uda5, uda6, uda7, uda8, uda9, \n" );
        _sql.append( "    uda10, uda11, uda12, uda13, uda14, \n" );
        _sql.append( "    uda15, uda16, uda17, uda18, uda19, \n" );
        _sql.append( "    uda60, uda61, uda62, uda63, uda64, \n" );
        _sql.append( "    uda65, uda66, uda67, uda68, uda69, \n" );
        _sql.append( "    uda70, uda71, uda72, uda73, uda74, \n" );
        _sql.append( "    uda75, uda76, uda77, uda78, uda79, \n" );
        _sql.append( "    knowledge_type, \n" );
        _sql.append( "    is_milestone_flag, \n" );
        _sql.append( "    has_task, \n" );
        _sql.append( "    on_cp_flag, \n" );
        _sql.append( "    mpp_task_unique_id, \n" );
        _sql.append( "    created_from_mpp_flag, \n" );
        _sql.append( "    locked_columns_ref_numbers, \n" );
        _sql.append( "    contain_tasks \n" );
        _sql.append( "    ) \n" );
        _sql.append( " VALUES(\n" );
        _sql.append( "    :taskObjKey, \n" );
        _sql.append( "    :companyKey, \n" );
        _sql.append( "    :projObjKey, \n" );
        _sql.append( "    :parentObjKey, \n" );
        _sql.append( "    :seqNo, \n" );
        _sql.append( "    :processKey, \n" );
        _sql.append( "    :stateKey, \n" );
        _sql.append( "    :taskOwnerKey, \n" );
        _sql.append( "    :createdBy, \n" );
        _sql.append( "    :taskID, \n" );
        _sql.append( "    :taskDesc, \n" );
        _sql.append( "    :accessList, \n" );
        _sql.append( "    :userGroupAccessList, \n" );
        _sql.append( "    :subTeamAccessList, \n" );
        _sql.append( "    :orgAccessList, \n" );
        _sql.append( "    :udaSet, \n" );
        _sql.append( "    :sdaSet, \n" );
        _sql.append( "    :percentageEstMethod, \n" );
        _sql.append( "    :weight, \n" );
        _sql.append( "    :absWeight, \n" );
        _sql.append( "    :sda0, :sda1, :sda2, :sda3, :sda4, \n" );
        _sql.append( "    :sda5, :sda6, :sda7, :sda8, :sda9, \n" );
        _sql.append( "    :sda10, :sda11, :sda12, :sda13, :sda14, \n" );
        _sql.append( "    :sda15, :sda16, :sda17, :sda18, :sda19, \n" );
        _sql.append( "    :uda0, :uda1, :uda2, :uda3, :uda4, \n" );
        _sql.append( "    :uda5, :uda6, :uda7, :uda8, :uda9, \n" );
        _sql.append( "    :uda10, :uda11, :uda12, :uda13, :uda14, \n" );
        _sql.append( "    :uda15, :uda16, :uda17, :uda18, :uda19, \n" );
        _sql.append( "    :uda60, :uda61, :uda62, :uda63, :uda64, \n" );
        _sql.append( "    :uda65, :uda66, :uda67, :uda68, :uda69, \n" );
        _sql.append( "    :uda70, :uda71, :uda72, :uda73, :uda74, \n" );
        _sql.append( "    :uda75, :uda76, :uda77, :uda78, :uda79, \n" );
        _sql.append( "    :knowledgeType, :isMilestoneFlag, \n" );
        // has_task, on_cp_flag and contain_tasks are fixed at 'N', so a new task starts as a leaf,
        // off the critical path and not marked as a container. setHasTaskFlag,
        // markedAsOnCriticalPath and markTaskAsSubTaskContainer change them later.
        _sql.append( "    'N', \n" );
        _sql.append( "    'N', \n" );
        _sql.append( "    :mppTaskUniqueID, \n" );
        _sql.append( "    :createdFromMPPFlag, \n" );
        _sql.append( "    :lockedColumnsRefNumbers, \n" );
        _sql.append( "    'N' \n" );
        _sql.append( " )" );

        // Every placeholder name must match an addValue key exactly, including case: :taskID is
        // bound under taskID, not taskId. If a key is missing, Spring throws when it expands the
        // named parameters, before anything reaches the database.
        SqlParameterSource params = new MapSqlParameterSource("taskObjKey",taskObjKey)
                .addValue("companyKey",companyKey)
                .addValue("projObjKey",projObjKey)
                .addValue("parentObjKey",parentObjKey)
                .addValue("seqNo",seqNo)
                .addValue("processKey",processKey)
                .addValue("stateKey",stateKey)
                .addValue("taskOwnerKey",taskOwnerKey)
                .addValue("createdBy",createdBy)
                .addValue("taskID",taskID)
                .addValue("taskDesc",taskDesc)
                .addValue("accessList",accessList)
                .addValue("userGroupAccessList",userGroupAccessList)
                .addValue("subTeamAccessList",subTeamAccessList)
                .addValue("orgAccessList",orgAccessList)
                .addValue("udaSet",udaSet)
                .addValue("sdaSet",sdaSet)
                .addValue("percentageEstMethod",percentageEstMethod)
                .addValue("weight",weight)
                .addValue("absWeight",absWeight)
                .addValue("sda0",sda0)
                .addValue("sda1",sda1)
                .addValue("sda2",sda2)
                .addValue("sda3",sda3)
                .addValue("sda4",sda4)
                .addValue("sda5",sda5)
                .addValue("sda6",sda6)
                .addValue("sda7",sda7)
                .addValue("sda8",sda8)
                .addValue("sda9",sda9)
                .addValue("sda10",sda10)
                .addValue("sda11",sda11)
                .addValue("sda12",sda12)
                .addValue("sda13",sda13)
                .addValue("sda14",sda14)
                .addValue("sda15",sda15)
                .addValue("sda16",sda16)
                .addValue("sda17",sda17)
                .addValue("sda18",sda18)
                .addValue("sda19",sda19)
                .addValue("uda0",uda0)
                .addValue("uda1",uda1)
                .addValue("uda2",uda2)
                .addValue("uda3",uda3)
                .addValue("uda4",uda4)
                .addValue("uda5",uda5)
                .addValue("uda6",uda6)
                .addValue("uda7",uda7)
                .addValue("uda8",uda8)
                .addValue("uda9",uda9)
                .addValue("uda10",uda10)
                .addValue("uda11",uda11)
                .addValue("uda12",uda12)
                .addValue("uda13",uda13)
                .addValue("uda14",uda14)
                .addValue("uda15",uda15)
                .addValue("uda16",uda16)
                .addValue("uda17",uda17)
                .addValue("uda18",uda18)
                .addValue("uda19",uda19)
                .addValue("uda60",uda60)
                .addValue("uda61",uda61)
                .addValue("uda62",uda62)
                .addValue("uda63",uda63)
                .addValue("uda64",uda64)
                .addValue("uda65",uda65)
                .addValue("uda66",uda66)
                .addValue("uda67",uda67)
                .addValue("uda68",uda68)
                .addValue("uda69",uda69)
                .addValue("uda70",uda70)
                .addValue("uda71",uda71)
                .addValue("uda72",uda72)
                .addValue("uda73",uda73)
                .addValue("uda74",uda74)
                .addValue("uda75",uda75)
                .addValue("uda76",uda76)
                .addValue("uda77",uda77)
                .addValue("uda78",uda78)
                .addValue("uda79",uda79)
                .addValue("knowledgeType",knowledgeType)
                .addValue("isMilestoneFlag" ,isMilestoneFlag)
                .addValue("mppTaskUniqueID",mppTaskUniqueID)
                .addValue("createdFromMPPFlag", createdFromMPPFlag)
                .addValue("lockedColumnsRefNumbers",lockedColumnsRefNumbers);



        // The row count returned by update is ignored, so success is signalled only by the absence
        // of an exception.
        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Rewrites almost every editable column of an existing task, scoped by company. seq_no,
     * proj_obj_key, task_id, created_by and the MPP columns are not in the SET list, so they keep
     * their values. updateTaskByMpp is the variant that also writes seq_no.
     */
    @Override
    public void updateTask(int taskObjKey, int companyKey, int parentObjKey, int processKey, int processInstanceKey, int stateKey, int stateInstanceKey, int taskOwnerKey, String isArchivedFlag, String taskDesc, String accessList, String userGroupAccessList, String subTeamAccessList, String orgAccessList, int udaSet, int sdaSet, int percentageEstMethod, int weight, int absWeight, String sda0, String sda1, String sda2, String sda3, String sda4, String sda5, String sda6, String sda7, String sda8, String sda9, String sda10, String sda11, String sda12, String sda13, String sda14, String sda15, String sda16, String sda17, String sda18, String sda19, String uda0, String uda1, String uda2, String uda3, String uda4, String uda5, String uda6, String uda7, String uda8, String uda9, String uda10, String uda11, String uda12, String uda13, String uda14, String uda15, String uda16, String uda17, String uda18, String uda19, String uda60, String uda61, String uda62, String uda63, String uda64, String uda65, String uda66, String uda67, String uda68, String uda69, String uda70, String uda71, String uda72, String uda73, String uda74, String uda75, String uda76, String uda77, String uda78, String uda79, String knowledgeType, String isMilestoneFlag, String hasTaskFlag, String isOnCpFlag, String lockedColumnsRefNumbers, String containSubTaskFlag) {
        StringBuilder _sql = new StringBuilder();
        _sql.append( " UPDATE task SET \n" );
        _sql.append( "    parent_obj_key = :parentObjKey, \n" );
        _sql.append( "    process_key = :processKey, \n" );
        _sql.append( "    process_instance_key = :processInstanceKey, \n" );
        _sql.append( "    state_key = :stateKey, \n" );
        _sql.append( "    state_instance_key = :stateInstanceKey, \n" );
        _sql.append( "    task_owner_key = :taskOwnerKey, \n" );
        _sql.append( "    is_archived_flag = :isArchivedFlag, \n" );
        _sql.append( "    task_desc = :taskDesc, \n" );
        _sql.append( "    access_list = :accessList, \n" );
        _sql.append( "    user_group_access_list = :userGroupAccessList, \n" );
        _sql.append( "    subteam_access_list =:subTeamAccessList, \n" );
        _sql.append( "    org_access_list =:orgAccessList, \n" );
        // last_modified_at takes the database clock, not an argument, so it records the server's
        // time when the statement runs.
        _sql.append( "    last_modified_at = now(), \n" );
        _sql.append( "    uda_set = :udaSet, \n" );
        _sql.append( "    sda_set = :sdaSet, \n" );
        _sql.append( "    percentage_est_method = :percentageEstMethod, \n" );
        _sql.append( "    weight = :weight, \n" );
        _sql.append( "    abs_weight = :absWeight, \n" );
        _sql.append( "    sda0 = :sda0, \n" );
        _sql.append( "    sda1 = :sda1, \n" );
        _sql.append( "    sda2 = :sda2, \n" );
        _sql.append( "    sda3 = :sda3, \n" );
        _sql.append( "    sda4 = :sda4, \n" );
        _sql.append( "    sda5 = :sda5, \n" );
        _sql.append( "    sda6 = :sda6, \n" );
        _sql.append( "    sda7 = :sda7, \n" );
        _sql.append( "    sda8 = :sda8, \n" );
        _sql.append( "    sda9 = :sda9, \n" );
        _sql.append( "    sda10 = :sda10, \n" );
        _sql.append( "    sda11 = :sda11, \n" );
        _sql.append( "    sda12 = :sda12, \n" );
        _sql.append( "    sda13 = :sda13, \n" );
        _sql.append( "    sda14 = :sda14, \n" );
        _sql.append( "    sda15 = :sda15, \n" );
        _sql.append( "    sda16 = :sda16, \n" );
        _sql.append( "    sda17 = :sda17, \n" );
        _sql.append( "    sda18 = :sda18, \n" );
        _sql.append( "    sda19 = :sda19, \n" );
        _sql.append( "    uda0 = :uda0, \n" );
        _sql.append( "    uda1 = :uda1, \n" );
        _sql.append( "    uda2 = :uda2, \n" );
        _sql.append( "    uda3 = :uda3, \n" );
        _sql.append( "    uda4 = :uda4, \n" );
        _sql.append( "    uda5 = :uda5, \n" );
        _sql.append( "    uda6 = :uda6, \n" );
        _sql.append( "    uda7 = :uda7, \n" );
        _sql.append( "    uda8 = :uda8, \n" );
        _sql.append( "    uda9 = :uda9, \n" );
        _sql.append( "    uda10 = :uda10, \n" );
        _sql.append( "    uda11 = :uda11, \n" );
        _sql.append( "    uda12 = :uda12, \n" );
        _sql.append( "    uda13 = :uda13, \n" );
        _sql.append( "    uda14 = :uda14, \n" );
        _sql.append( "    uda15 = :uda15, \n" );
        _sql.append( "    uda16 = :uda16, \n" );
        _sql.append( "    uda17 = :uda17, \n" );
        _sql.append( "    uda18 = :uda18, \n" );
        _sql.append( "    uda19 = :uda19, \n" );
        _sql.append( "    uda60 = :uda60, \n" );
        _sql.append( "    uda61 = :uda61, \n" );
        _sql.append( "    uda62 = :uda62, \n" );
        _sql.append( "    uda63 = :uda63, \n" );
        _sql.append( "    uda64 = :uda64, \n" );
        _sql.append( "    uda65 = :uda65, \n" );
        _sql.append( "    uda66 = :uda66, \n" );
        _sql.append( "    uda67 = :uda67, \n" );
        _sql.append( "    uda68 = :uda68, \n" );
        _sql.append( "    uda69 = :uda69, \n" );
        _sql.append( "    uda70 = :uda70, \n" );
        _sql.append( "    uda71 = :uda71, \n" );
        _sql.append( "    uda72 = :uda72, \n" );
        _sql.append( "    uda73 = :uda73, \n" );
        _sql.append( "    uda74 = :uda74, \n" );
        _sql.append( "    uda75 = :uda75, \n" );
        _sql.append( "    uda76 = :uda76, \n" );
        _sql.append( "    uda77 = :uda77, \n" );
        _sql.append( "    uda78 = :uda78, \n" );
        _sql.append( "    uda79 = :uda79, \n" );
        _sql.append( "    knowledge_type = :knowledgeType, \n" );
        _sql.append( "    is_milestone_flag = :isMilestoneFlag, \n" );
        _sql.append( "    has_task = :hasTaskFlag,\n" );
        _sql.append( "    on_cp_flag = :isOnCpFlag, \n" );
        _sql.append( "    locked_columns_ref_numbers = :lockedColumnsRefNumbers, \n" );
        _sql.append( "    contain_tasks = :containSubTaskFlag \n" );
        // The company condition means a task key from another company matches no row. Because the
        // row count is discarded, that case changes nothing and raises nothing.
        _sql.append( " WHERE task_obj_key = :taskObjKey AND company_key = :companyKey" );


        SqlParameterSource params = new MapSqlParameterSource("taskObjKey",taskObjKey)
                                    .addValue("companyKey",companyKey)
                                    .addValue("parentObjKey",parentObjKey)
                                    .addValue("processKey",processKey)
                                    .addValue("processInstanceKey",processInstanceKey)
                                    .addValue("stateKey",stateKey)
                                    .addValue("stateInstanceKey",stateInstanceKey)
                                    .addValue("taskOwnerKey",taskOwnerKey)
                                    .addValue("isArchivedFlag",isArchivedFlag)
                                    .addValue("taskDesc",taskDesc)
                                    .addValue("accessList",accessList)
                                    .addValue("userGroupAccessList",userGroupAccessList)
                                    .addValue("subTeamAccessList",subTeamAccessList)
                                    .addValue("orgAccessList",orgAccessList)
                                    .addValue("udaSet",udaSet)
                                    .addValue("sdaSet",sdaSet)
                                    .addValue("percentageEstMethod",percentageEstMethod)
                                    .addValue("weight",weight)
                                    .addValue("absWeight",absWeight)
                                    .addValue("sda0",sda0)
                                    .addValue("sda1",sda1)
                                    .addValue("sda2",sda2)
                                    .addValue("sda3",sda3)
                                    .addValue("sda4",sda4)
                                    .addValue("sda5",sda5)
                                    .addValue("sda6",sda6)
                                    .addValue("sda7",sda7)
                                    .addValue("sda8",sda8)
                                    .addValue("sda9",sda9)
                                    .addValue("sda10",sda10)
                                    .addValue("sda11",sda11)
                                    .addValue("sda12",sda12)
                                    .addValue("sda13",sda13)
                                    .addValue("sda14",sda14)
                                    .addValue("sda15",sda15)
                                    .addValue("sda16",sda16)
                                    .addValue("sda17",sda17)
                                    .addValue("sda18",sda18)
                                    .addValue("sda19",sda19)
                                    .addValue("uda0",uda0)
                                    .addValue("uda1",uda1)
                                    .addValue("uda2",uda2)
                                    .addValue("uda3",uda3)
                                    .addValue("uda4",uda4)
                                    .addValue("uda5",uda5)
                                    .addValue("uda6",uda6)
                                    .addValue("uda7",uda7)
                                    .addValue("uda8",uda8)
                                    .addValue("uda9",uda9)
                                    .addValue("uda10",uda10)
                                    .addValue("uda11",uda11)
                                    .addValue("uda12",uda12)
                                    .addValue("uda13",uda13)
                                    .addValue("uda14",uda14)
                                    .addValue("uda15",uda15)
                                    .addValue("uda16",uda16)
                                    .addValue("uda17",uda17)
                                    .addValue("uda18",uda18)
                                    .addValue("uda19",uda19)
                                    .addValue("uda60",uda60)
                                    .addValue("uda61",uda61)
                                    .addValue("uda62",uda62)
                                    .addValue("uda63",uda63)
                                    .addValue("uda64",uda64)
                                    .addValue("uda65",uda65)
                                    .addValue("uda66",uda66)
                                    .addValue("uda67",uda67)
                                    .addValue("uda68",uda68)
                                    .addValue("uda69",uda69)
                                    .addValue("uda70",uda70)
                                    .addValue("uda71",uda71)
                                    .addValue("uda72",uda72)
                                    .addValue("uda73",uda73)
                                    .addValue("uda74",uda74)
                                    .addValue("uda75",uda75)
                                    .addValue("uda76",uda76)
                                    .addValue("uda77",uda77)
                                    .addValue("uda78",uda78)
                                    .addValue("uda79",uda79)
                                    .addValue("knowledgeType",knowledgeType)
                                    .addValue("isMilestoneFlag",isMilestoneFlag)
                                    .addValue("hasTaskFlag",hasTaskFlag)
                                    .addValue("isOnCpFlag",isOnCpFlag)
                                    .addValue("lockedColumnsRefNumbers",lockedColumnsRefNumbers)
                                    .addValue("containSubTaskFlag",containSubTaskFlag)
                                    ;

        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

	
	/**
	 * Calculation UDA by sql <br><br>
	 * 
	 * For example: <br>
	 * UPDATE task SET uda61 = CASE <br>
	 * WHEN 1 <> 1 OR uda60 = '' OR uda60 IS NULL OR uda61 = '' OR uda61 IS NULL THEN NULL <br>
	 * ELSE <br>
	 * CAST(NULLIF(uda60, '') AS decimal)/CAST(NULLIF(uda61, '') AS decimal) <br>
	 * END <br>
	 * WHERE proj_obj_key = :projObjKey <br>
	 * 
	 * 
	 * If set ref no A or B to -1, the constant number is used instead of A or B in Calculation <br><br>
	 * 
	 * For example: <br>
	 * UPDATE task SET uda61 = CASE WHEN 1 <> 1 
	 * OR uda10 = '' OR uda10 IS NULL 
	 * THEN NULL ELSE <br>
	 * CAST(NULLIF(uda10, '') AS decimal)/50.0 
	 * END <br>
	 * WHERE proj_obj_key = :projObjKey <br>
	 * 
	 * @param projObjKey Project Object key
	 * @param uda UDA definition
	 */
	@Override
	public void calculationUdaBySql(int projObjKey, UdaDef uda) {
		// The target column name comes from the UDA's reference number, so the whole statement is
		// assembled as text and only the project key is bound. Trace with target 62, operands
		// uda60 and uda61, operation 0: SET uda62 = CASE WHEN 1 <> 1 OR uda60 = '' OR uda60 IS
		// NULL OR uda61 = '' OR uda61 IS NULL THEN NULL ELSE CAST(NULLIF(uda60, '') AS
		// decimal)+CAST(NULLIF(uda61, '') AS decimal) END.
		StringBuilder _sql = new StringBuilder();
		_sql.append("UPDATE task SET uda").append(uda.getRefNo()).append(" = ");
		
		int refNo1 = uda.getCalculationRefNo1();
		int refNo2 = uda.getCalculationRefNo2();
		// The seed condition is always false and adds nothing by itself; it lets every operand
		// check below begin with OR. When both operands are constants, no check is added and every
		// row receives the same constant result.
		_sql.append("CASE WHEN 1 <> 1"); // default condition operator is OR
		
		// Only a column operand gets the blank-or-NULL guard, and a constant operand adds no
		// condition. A row is set to NULL only when one of its own operand columns is blank or
		// NULL.
		if (refNo1 != -1) {
			_sql.append(String.format(" OR uda%d = '' OR uda%d IS NULL", refNo1, refNo1));
		}
		if (refNo2 != -1) {
			_sql.append(String.format(" OR uda%d = '' OR uda%d IS NULL", refNo2, refNo2));
		}
		
		// Blank or NULL operand columns short-circuit to NULL, so the arithmetic only sees rows
		// whose operand columns hold text. Text that is not a number still reaches the CAST and
		// makes the whole UPDATE fail.
		_sql.append(" THEN NULL ELSE \n");
		
		// column value or constant number
		_sql.append((refNo1 != -1)
				? "CAST(NULLIF(uda" + refNo1 + ", '') AS decimal)"
				: uda.getCalculationRefNo1Num());

		// Operation codes 0 to 3 append +, -, * and / in that order. The spaces around the minus
		// keep a negative second constant from forming --, which SQL reads as the start of a
		// comment: 10 - -5 rather than 10--5.
		switch (uda.getCalculationOperation()) {
		case 0: _sql.append("+"); break;
		case 1: _sql.append(" - "); break;
		case 2: _sql.append("*"); break;
		case 3: _sql.append("/"); break;	
		}

		// column value or constant number
		String operand2 = String.valueOf((refNo2 != -1)
				? "CAST(NULLIF(uda" + refNo2 + ", '') AS decimal)"
				: uda.getCalculationRefNo2Num());
		// A zero divisor gives NULL for that row rather than failing the whole statement.
		_sql.append(uda.getCalculationOperation() == 3 ? "NULLIF(" + operand2 + ", 0)" : operand2);

		// Every task of the project is updated, whatever its UDA set, so the computed column is
		// rewritten for all of them in one statement. Example with uda10 = '20' and a second
		// constant of 50.0: 20 / NULLIF(50.0, 0) gives 0.4.
		_sql.append(" END \n")
			.append("WHERE proj_obj_key = :projObjKey");

		Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(_sql.toString(),
				new MapSqlParameterSource("projObjKey", projObjKey));
	}

	/**
	 * Update aggregate UDA into task by summing the values of the children
	 * 
	 * @param nodes List of work package nodes whose children are aggregated
	 * @param udaListSetByAggregation List of aggregate UDA to set value in task table
	 * 
	 */
	@Override
	public void aggregateUdaBySql(List<TreeNode<WorkPackage>> nodes, List<UdaDef> udaListSetByAggregation) {

		// Builds one MERGE that sets each listed UDA column on each listed parent to the sum of
		// its children's values. Example: parents 101 and 102, UDA 70, children of 101 holding '2'
		// and '3', children of 102 holding '4' and '': 101 gets 5, while 102 gets NULL because one
		// child value is blank.
		StringBuilder _sql = new StringBuilder();   	      
		_sql.append("MERGE INTO task \n");
        _sql.append("USING (SELECT parent_obj_key, \n");
        
		StringBuilder _sql2 = new StringBuilder();
        
		// Both builders get a separator before every entry except the first, so the subquery's
		// select list and the SET list line up one to one. With UDAs 70 and 71 the SET list reads
		// uda70 = sub.uda70 , uda71 = sub.uda71.
		for (int i = 0; i < udaListSetByAggregation.size(); i++) {
			
			if (i != 0) { 
				_sql.append(" ,\n");
				_sql2.append(" ,\n");
			}
			
			// The reference number is the column suffix, so a UDA with ref number 70 is read as
			// uda70 in the subquery and written to uda70 on the parent.
			int refNo = udaListSetByAggregation.get(i).getRefNo();
			
			_sql2.append(String.format("uda%d = sub.uda%d", refNo, refNo));
			
			// COUNT(*) counts every child, while COUNT(NULLIF(...)) skips blank and NULL values.
			// Any missing child value therefore makes the parent NULL instead of a partial sum.
			// Non-numeric child text makes the CAST, and the whole MERGE, fail.
			_sql.append(String.format("  CASE WHEN COUNT(*) <> COUNT(NULLIF(uda%d, '')) THEN NULL \n", refNo))
				.append(String.format("  ELSE SUM(CAST(NULLIF(uda%d, '') AS decimal)) END AS uda%d", refNo, refNo));
		}

	    _sql.append(" FROM task \n");
	    _sql.append("WHERE parent_obj_key IN ( ");
    	// Parent keys are written into the IN list as integers rather than bound. The statement is
    	// valid SQL only when both the node list and the UDA list hold at least one element.
    	_sql.append(nodes.stream().map(x -> String.valueOf(x.getValue().getKey())).collect(Collectors.joining(", "))).append(") \n");
        // Children are matched to parents through task_obj_key. A parent key that is not itself a
        // task row, or that has no children, yields no source or target match and is left
        // unchanged. Children of every UDA set and archive state are summed.
        _sql.append("GROUP BY parent_obj_key) sub ON (task_obj_key = sub.parent_obj_key) \n");
        
	    _sql.append("WHEN MATCHED THEN UPDATE SET ").append(_sql2).append(" \n");
        
	    // An empty parameter source is passed because every value is already written into the
	    // text.
	    Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(_sql.toString(), new MapSqlParameterSource());
	}

	/**
	 * 
	 * refresh calculation uda after input task
	 * 
	 * @param companyKey company key
	 * @param proj project object
	 * @param node current edit task
	 * @param udaListForCalculation calculation uda list to update
	 * @param udaSetForCalculation uda list needed for calculation
	 */
	@Override
	public void refreshCalculationUda(int companyKey, Project proj, TreeNode<WorkPackage> node, List<UdaDef> udaListForCalculation, List<UdaDef> udaSetForCalculation) {
		
		// Writes freshly computed calculation UDAs for one task. The SET list has one uda<n> =
		// :uda<n> entry per UDA in udaListForCalculation, and the parameter loop walks the same
		// list, so the placeholders and the bound values stay aligned.
		StringBuilder _sql = new StringBuilder();
		
	    _sql.append("UPDATE task SET \n");
	    
	    // With ref numbers 61 and 62 the clause reads uda61 = :uda61 , uda62 = :uda62. The list
	    // must not be empty, otherwise SET is followed directly by WHERE.
	    _sql.append(udaListForCalculation.stream()
	    								 .map(uda -> String.format("uda%d = :uda%d ", uda.getRefNo(), uda.getRefNo()))
	    								 .collect(Collectors.joining(", \n")));

	    _sql.append(" WHERE task_obj_key = :taskObjKey AND company_key = :companyKey");
	    
	    // The node's value is cast to TaskBase, so the tree passed in must hold TaskBase
	    // instances. Any other WorkPackage throws ClassCastException before any SQL runs.
	    TaskBase task = (TaskBase) node.getValue();
		
		// The returned array is indexed by ProjUda's zero-based sequence for each reference
		// number, not by position in udaListForCalculation. The loop below maps each UDA through
		// udaLevelRefNo_2_SeqBasedOnZero to find its slot.
		BigDecimal[] udaValues = proj.getProjUda().processUdaInputValuesByCalculation(task, 40, udaListForCalculation, udaSetForCalculation);

		MapSqlParameterSource params = new MapSqlParameterSource();
		
		// create parameters
		for (UdaDef uda : udaListForCalculation) {
			// Values are bound as BigDecimal. A null slot in the array binds SQL NULL, which
			// clears that column on the task.
			params.addValue("uda" + uda.getRefNo(), udaValues[ProjUda.udaLevelRefNo_2_SeqBasedOnZero(uda.getRefNo())]);
		}
		
		// The task key comes from the node and companyKey from the argument. Both must belong to
		// the same task for the update to match a row.
		params.addValue("taskObjKey", task.getTaskObjKey());
		params.addValue("companyKey", companyKey);

		Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(_sql.toString(), params);

	}

	
	/***
	 * Update task by MPP import.
	 */
	@Override
	public void updateTaskByMpp(int taskObjKey, int companyKey, int parentObjKey,
			int seqNo, int processKey, int processInstanceKey, int stateKey,
			int stateInstanceKey, int taskOwnerKey, String isArchivedFlag,
			String taskDesc, String accessList, String userGroupAccessList,
			String subTeamAccessList, String orgAccessList, int udaSet, int sdaSet,
			int percentageEstMethod, int weight, int absWeight,
			String sda0, String sda1, String sda2, String sda3, String sda4,
			String sda5, String sda6, String sda7, String sda8, String sda9,
			String sda10, String sda11, String sda12, String sda13,
			String sda14, String sda15, String sda16, String sda17,
			String sda18, String sda19, String uda0, String uda1, String uda2,
			String uda3, String uda4, String uda5, String uda6, String uda7,
			String uda8, String uda9, String uda10, String uda11, String uda12,
			String uda13, String uda14, String uda15, String uda16,
			String uda17, String uda18, String uda19, String uda60,
			String uda61, String uda62, String uda63, String uda64,
			String uda65, String uda66, String uda67, String uda68,
			String uda69, String uda70, String uda71, String uda72,
			String uda73, String uda74, String uda75, String uda76,
			String uda77, String uda78, String uda79, String knowledgeType, String isMilestoneFlag,
			String hasTaskFlag, String isOnCpFlag, String lockedColumnsRefNumbers, String containSubTaskFlag) {
		
		// Has the same SET list as updateTask plus seq_no, so saving through saveTask also
		// rewrites the task's position among its siblings. seq_No has a capital N, but unquoted
		// SQL identifiers ignore case, so it writes seq_no.
		StringBuilder _sql = new StringBuilder();
		_sql.append(" UPDATE task SET \n");
		_sql.append("    parent_obj_key = :parentObjKey, \n");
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
		_sql.append("    last_modified_at = now(), \n");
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
		_sql.append(" WHERE task_obj_key = :taskObjKey AND company_key = :companyKey");
	    
		SqlParameterSource params = new MapSqlParameterSource(
				"taskObjKey", taskObjKey).addValue("companyKey", companyKey)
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

		getNamedParameterJdbcTemplate().update(_sql.toString(), params);
		
	}

    /*
 * Inserts, updates and locks task rows and sets task flags.
 */
	@Override
	public void createTaskByMpp(int taskObjKey, int companyKey, int projObjKey, 
			int parentObjKey, int seqNo, int processKey, int stateKey,
			int taskOwnerKey,int createdBy, String taskID, String taskDesc, 
			String accessList, String userGroupAccessList, String subTeamAccessList, String orgAccessList, 
			int udaSet, int sdaSet, int percentageEstMethod, int weight, int absWeight, 
			String sda0, String sda1, String sda2, String sda3, String sda4, 
			String sda5, String sda6, String sda7, String sda8, String sda9,
			String sda10, String sda11, String sda12, String sda13, String sda14,
			String sda15, String sda16, String sda17, String sda18, String sda19,
			String uda0, String uda1, String uda2, String uda3, String uda4, 
			String uda5, String uda6, String uda7, String uda8, String uda9,
			String uda10, String uda11, String uda12, String uda13, String uda14,
			String uda15, String uda16, String uda17, String uda18, String uda19,
			
			String uda60, String uda61, String uda62, String uda63, String uda64, 
			String uda65, String uda66, String uda67, String uda68, String uda69,
			String uda70, String uda71, String uda72, String uda73, String uda74, 
			String uda75, String uda76, String uda77, String uda78, String uda79,
			
			String knowledgeType, String isMilestoneFlag,
			int mppTaskUniqueID, String createdFromMPPFlag, String lockedColumnsRefNumbers, 
			String hasTaskFlag, String containSubTaskFlag) {
		// Inserts a task the way createTask does, except that has_task and contain_tasks come from
		// the caller instead of being fixed at 'N'. on_cp_flag is still always 'N'. Apart from
		// that, only the parameter order in the tail differs from createTask.
		StringBuilder _sql = new StringBuilder();
		
		_sql.append(" INSERT INTO Task( \n");
		_sql.append("    task_obj_key, \n");
		_sql.append("    company_key, \n");
		_sql.append("    proj_obj_key, \n");
		_sql.append("    parent_obj_key, \n");
		_sql.append("    seq_no, \n");
		_sql.append("    process_key, \n");
		_sql.append("    state_key, \n");
		_sql.append("    task_owner_key, \n");
		_sql.append("    created_by, \n");
		_sql.append("    task_id, \n");
		_sql.append("    task_desc, \n");
		_sql.append("    access_list, \n");
		_sql.append("    user_group_access_list, \n");
		_sql.append("    subteam_access_list, \n");
		_sql.append("    org_access_list, \n");
		_sql.append("    uda_set, \n");
		_sql.append("    sda_set, \n");
		_sql.append("    percentage_est_method, \n");
		_sql.append("    weight, \n");
		_sql.append("    abs_weight, \n");
		_sql.append("    sda0, sda1, sda2, sda3, sda4, \n");		
		_sql.append("    sda5, sda6, sda7, sda8, sda9, \n");
		_sql.append("    sda10, sda11, sda12, sda13, sda14, \n");
		_sql.append("    sda15, sda16, sda17, sda18, sda19, \n");
		_sql.append("    uda0, uda1, uda2, uda3, uda4, \n");		
		_sql.append("    uda5, uda6, uda7, uda8, uda9, \n");
		_sql.append("    uda10, uda11, uda12, uda13, uda14, \n");
		_sql.append("    uda15, uda16, uda17, uda18, uda19, \n");
		
		_sql.append("    uda60, uda61, uda62, uda63, uda64, \n");
		_sql.append("    uda65, uda66, uda67, uda68, uda69, \n");
		_sql.append("    uda70, uda71, uda72, uda73, uda74, \n");
		_sql.append("    uda75, uda76, uda77, uda78, uda79, \n");
		
		_sql.append("    knowledge_type, \n");
		_sql.append("    is_milestone_flag, \n");
		_sql.append("    has_task, \n");
		_sql.append("    on_cp_flag, \n");
		_sql.append("    mpp_task_unique_id, \n");
		_sql.append("    created_from_mpp_flag, \n");
		_sql.append("    locked_columns_ref_numbers, \n"); 
		_sql.append("    contain_tasks \n");
		_sql.append("    ) \n");
		
		_sql.append(" VALUES(\n");
		_sql.append("    :taskObjKey, \n");
		_sql.append("    :companyKey, \n");
		_sql.append("    :projObjKey, \n");
		_sql.append("    :parentObjKey, \n");
		_sql.append("    :seqNo, \n");
		_sql.append("    :processKey, \n");
		_sql.append("    :stateKey, \n");
		_sql.append("    :taskOwnerKey, \n");
		_sql.append("    :createdBy, \n");
		_sql.append("    :taskID, \n");
		_sql.append("    :taskDesc, \n");
		_sql.append("    :accessList, \n");
		_sql.append("    :userGroupAccessList, \n");
		_sql.append("    :subTeamAccessList, \n");
		_sql.append("    :orgAccessList, \n");
		_sql.append("    :udaSet, \n");
		_sql.append("    :sdaSet, \n");
		_sql.append("    :percentageEstMethod, \n");
		_sql.append("    :weight, \n");
		_sql.append("    :absWeight, \n");
		_sql.append("    :sda0, :sda1, :sda2, :sda3, :sda4, \n");		
		_sql.append("    :sda5, :sda6, :sda7, :sda8, :sda9, \n");
		_sql.append("    :sda10, :sda11, :sda12, :sda13, :sda14, \n");
		_sql.append("    :sda15, :sda16, :sda17, :sda18, :sda19, \n");
		_sql.append("    :uda0, :uda1, :uda2, :uda3, :uda4, \n");		
		_sql.append("    :uda5, :uda6, :uda7, :uda8, :uda9, \n");
		_sql.append("    :uda10, :uda11, :uda12, :uda13, :uda14, \n");
		_sql.append("    :uda15, :uda16, :uda17, :uda18, :uda19, \n");
		_sql.append("    :uda60, :uda61, :uda62, :uda63, :uda64, \n");
		_sql.append("    :uda65, :uda66, :uda67, :uda68, :uda69, \n");
		_sql.append("    :uda70, :uda71, :uda72, :uda73, :uda74, \n");
		_sql.append("    :uda75, :uda76, :uda77, :uda78, :uda79, \n");
		_sql.append("    :knowledgeType, :isMilestoneFlag, \n");		
		// The VALUES list is paired with the column list by position. :hasTaskFlag fills has_task,
		// the literal 'N' fills on_cp_flag, and :containSubTaskFlag fills contain_tasks, so both
		// lists must keep the same order.
		_sql.append("    :hasTaskFlag, \n");
		_sql.append("    'N', \n");
		_sql.append("    :mppTaskUniqueID, \n");
		_sql.append("    :createdFromMPPFlag, \n");
		_sql.append("    :lockedColumnsRefNumbers, \n");
		_sql.append("    :containSubTaskFlag \n");
		_sql.append(" )");			
		
		SqlParameterSource params = new MapSqlParameterSource("taskObjKey", taskObjKey)
										.addValue("companyKey", companyKey)
										.addValue("projObjKey", projObjKey)
										.addValue("parentObjKey", parentObjKey)
										.addValue("seqNo", seqNo)
										.addValue("processKey", processKey)
										.addValue("stateKey", stateKey)
										.addValue("taskOwnerKey", taskOwnerKey)
										.addValue("createdBy", createdBy)
										.addValue("taskID", taskID)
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
										.addValue("mppTaskUniqueID", mppTaskUniqueID)
										.addValue("createdFromMPPFlag", createdFromMPPFlag)
										.addValue("lockedColumnsRefNumbers", lockedColumnsRefNumbers)
										.addValue("hasTaskFlag", hasTaskFlag)
										.addValue("containSubTaskFlag", containSubTaskFlag);
										
		getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}
	
	/**
	 * Applies the fields of a single imported task: parent, position, owner, and the name, which
	 * is stored in sda9. It matches on the task key alone, with no company or project condition,
	 * and leaves last_modified_at untouched.
	 */
	@Override
	public void updateTaskByMppTask( int taskObjKey, int parentObjKey, int seqNo, String name, 
									int taskOwnerKey) {
		StringBuilder _sql = new StringBuilder();
		
		_sql.append(" UPDATE task SET \n");
		_sql.append("    parent_obj_key = :parentObjKey, \n");
		_sql.append("    seq_no = :seqNo, \n");
		_sql.append("    sda9 = :name, \n");
		_sql.append("    task_owner_key = :taskOwnerKey \n");		
		_sql.append(" WHERE task_obj_key = :taskObjKey");
		
		SqlParameterSource params = new MapSqlParameterSource("taskObjKey", taskObjKey)
				.addValue("parentObjKey", parentObjKey)
				.addValue("seqNo", seqNo)
				.addValue("name", name)
				.addValue("taskOwnerKey", taskOwnerKey);
		
		getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}

	/**
	 * Marks the task as locked by userKey without checking any current lock. Calling it for a task
	 * already locked by someone else replaces locked_by with the new user. last_modified_at also
	 * moves to the server time.
	 */
	@Override
	public void lockTask(int taskObjKey, int companyKey, int userKey) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(" UPDATE task SET \n");
		_sql.append("    locked = 'Y', \n");
		_sql.append("    locked_by = :userKey, \n");
		_sql.append("    last_modified_at = now() \n");
		_sql.append(" WHERE task_obj_key = :taskObjKey \n");
		_sql.append("    AND company_key = :companyKey");
		
		SqlParameterSource params = new MapSqlParameterSource("taskObjKey", taskObjKey)
										.addValue("companyKey", companyKey)
										.addValue("userKey", userKey);
		getNamedParameterJdbcTemplate().update(_sql.toString(), params);
		
	}

	/**
	 * Clears the lock whoever holds it, setting locked_by to 0 rather than NULL, so loaders read 0
	 * for an unlocked task.
	 */
	@Override
	public void unlockTask(int taskObjKey, int companyKey) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(" UPDATE task SET \n");
		_sql.append("    locked = 'N', \n");
		_sql.append("    locked_by = 0, \n");
		_sql.append("    last_modified_at = now() \n");
		_sql.append(" WHERE task_obj_key = :taskObjKey \n");
		_sql.append("    AND company_key = :companyKey");
		
		SqlParameterSource params = new MapSqlParameterSource("taskObjKey", taskObjKey)
										.addValue("companyKey", companyKey);
		
		getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}
	
	/**
	 * Looks a task up by task id within a project, across every UDA set and archive state. No
	 * match raises EmptyResultDataAccessException and two matches raise
	 * IncorrectResultSizeDataAccessException, because queryForObject needs exactly one row.
	 */
	@Override
	public int getTaskObjKey(int projObjKey, String taskID) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(" SELECT task_obj_key FROM task \n");
		_sql.append(" WHERE proj_obj_key = :projObjKey \n");
		_sql.append("    AND task_id = :taskId");
		
		return getNamedParameterJdbcTemplate().queryForObject(_sql.toString(), 
				new MapSqlParameterSource("projObjKey", projObjKey)
				.addValue("taskId", taskID),
				Integer.class);
	}

	/**
	 * Rewrites only the description and the modification time. The company scope means a key from
	 * another company changes nothing.
	 */
	@Override
	public void updateTaskDesc(int taskObjKey, int companyKey, String taskDesc) {		
		StringBuilder _sql = new StringBuilder();
		_sql.append(" UPDATE task SET \n");
		_sql.append("    task_desc = :taskDesc, \n");
		_sql.append("    last_modified_at = now() \n");
		_sql.append(" WHERE task_obj_key = :taskObjKey AND company_key = :companyKey");
		
		SqlParameterSource params = new MapSqlParameterSource("taskObjKey", taskObjKey)
											.addValue("companyKey", companyKey)
											.addValue("taskDesc", taskDesc);
		getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}

	/**
	 * Changes state_key alone. state_instance_key and last_modified_at keep their values, unlike
	 * in the full updates above.
	 */
	@Override
	public void updateTaskState(int taskObjKey, int companyKey, int stateKey) {
		
		StringBuilder _sql = new StringBuilder();
		_sql.append(" UPDATE task SET \n");
		_sql.append("    state_key = :stateKey \n");
		_sql.append(" WHERE task_obj_key = :taskObjKey AND company_key = :companyKey");
		
		SqlParameterSource params = new MapSqlParameterSource("taskObjKey", taskObjKey)
									.addValue("companyKey", companyKey)
									.addValue("stateKey", stateKey);
		getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}

	/**
	 * Sets one task's sequence number inside the given project without shifting its siblings. Two
	 * tasks can therefore share a seq_no, and the loaders then order them by task_obj_key.
	 */
	@Override
	public void updateTaskSeqNo(int projObjKey, int taskObjKey, int seqNo) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(" UPDATE task SET \n");
		_sql.append("    seq_no = :seqNo \n");
		_sql.append(" WHERE proj_obj_key = :projObjKey \n");
		_sql.append("    AND task_obj_key = :taskObjKey");
		
		SqlParameterSource params = new MapSqlParameterSource("projObjKey", projObjKey)
										.addValue("taskObjKey", taskObjKey)
										.addValue("seqNo", seqNo);
		getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}

	/**
	 * Replaces task_owner_key. The loaders read the owner's id and name through the u2 join on
	 * this column, so the new owner shows up on the next load.
	 */
	@Override
	public void updateTaskOwner(int taskObjKey, int companyKey, int ownerKey) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(" UPDATE task SET \n");
		_sql.append("    task_owner_key = :ownerKey \n");
		_sql.append(" WHERE task_obj_key = :taskObjKey AND company_key = :companyKey");
		
		SqlParameterSource params = new MapSqlParameterSource("taskObjKey", taskObjKey)
										.addValue("companyKey", companyKey)
										.addValue("ownerKey", ownerKey);
		
		getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}

	/**
	 * Writes the caller's flag string as given, with no check of its value and no company
	 * condition. The loaders read it back as t.has_doc.
	 */
	@Override
	public void setHasDocFlag(int taskObjKey, String flag) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(" UPDATE task \n");
		_sql.append(" SET has_doc = :flag \n");
		_sql.append(" WHERE task_obj_key = :taskObjKey");
		
		SqlParameterSource params = new MapSqlParameterSource("taskObjKey", taskObjKey)
										.addValue("flag", flag);
		getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}

	/**
	 * Follows the same pattern as setHasDocFlag for has_uda_set2_task. The setters for sets 3, 4,
	 * 6 and 7 below differ only in the column they write.
	 */
	@Override
	public void setHasUdaSet2TaskFlag(int taskObjKey, String flag) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(" UPDATE task \n");
		_sql.append(" SET has_uda_set2_task = :flag \n");
		_sql.append(" WHERE task_obj_key = :taskObjKey");
		
		SqlParameterSource params = new MapSqlParameterSource("taskObjKey", taskObjKey)
										.addValue("flag", flag);
		getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}

	/**
	 * Writes has_uda_set3_task for one task, keyed by the task alone.
	 */
	@Override
	public void setHasUdaSet3TaskFlag(int taskObjKey, String flag) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(" UPDATE task \n");
		_sql.append(" SET has_uda_set3_task = :flag \n");
		_sql.append(" WHERE task_obj_key = :taskObjKey");
		
		SqlParameterSource params = new MapSqlParameterSource("taskObjKey", taskObjKey)
										.addValue("flag", flag);
		getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}

	/**
	 * Writes has_uda_set4_task for one task, keyed by the task alone.
	 */
	@Override
	public void setHasUdaSet4TaskFlag(int taskObjKey, String flag) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(" UPDATE task \n");
		_sql.append(" SET has_uda_set4_task = :flag \n");
		_sql.append(" WHERE task_obj_key = :taskObjKey");
		
		SqlParameterSource params = new MapSqlParameterSource("taskObjKey", taskObjKey)
										.addValue("flag", flag);
		getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}

	/**
	 * Writes has_uda_set6_task for one task, keyed by the task alone.
	 */
	@Override
	public void setHasUdaSet6TaskFlag(int taskObjKey, String flag) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(" UPDATE task \n");
		_sql.append(" SET has_uda_set6_task = :flag \n");
		_sql.append(" WHERE task_obj_key = :taskObjKey");
		
		SqlParameterSource params = new MapSqlParameterSource("taskObjKey", taskObjKey)
				.addValue("flag", flag);
		getNamedParameterJdbcTemplate().update(_sql.toString(), params);
		
	}
	/**
	 * Writes has_uda_set7_task, the last of the per-set flags that BASE_SQL reads back.
	 */
	@Override
	public void setHasUdaSet7TaskFlag(int taskObjKey, String flag) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(" UPDATE task \n");
		_sql.append(" SET has_uda_set7_task = :flag \n");
		_sql.append(" WHERE task_obj_key = :taskObjKey");
		
		SqlParameterSource params = new MapSqlParameterSource("taskObjKey", taskObjKey)
				.addValue("flag", flag);
		getNamedParameterJdbcTemplate().update(_sql.toString(), params);
		
	}

	/**
	 * Writes has_issue as given. No check ties it to the issue rows that the loaders join through
	 * the process instance.
	 */
	@Override
	public void setHasIssueFlag(int taskObjKey, String flag) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(" UPDATE task \n");
		_sql.append(" SET has_issue = :flag \n");
		_sql.append(" WHERE task_obj_key = :taskObjKey");
		
		SqlParameterSource params = new MapSqlParameterSource("taskObjKey", taskObjKey)
										.addValue("flag", flag);
		getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}

	/**
	 * Sets one UDA column to NULL for every task of one UDA set in a project. The column name
	 * comes from the Literal and is spliced into the SET clause, so it must be a bare column name
	 * such as uda12. Only the three keys are bound.
	 */
	@Override
	public void clearUda(int projObjKey, int companyKey, int udaSet, Literal uda) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(" UPDATE task SET ");
		_sql.append(" " + uda.toString() + " = null ");
		_sql.append(" \n");
		_sql.append(" WHERE proj_obj_key = :projObjKey \n");
		_sql.append("    AND company_key = :companyKey \n");
		_sql.append("    AND uda_set = :udaSet");
		
		SqlParameterSource params = new MapSqlParameterSource("projObjKey", projObjKey)
									.addValue("companyKey", companyKey)									
									.addValue("udaSet", udaSet);
		
		getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}

    /**
 * A {@link TaskDaoIF} implementation, using Spring's named-parameter JDBC template for JDBC access.<br>
 * @see TaskDaoIF
 *
 */

    @Override
    public List<Integer> getTaskObjKeys(final int parentObjKey, final int udaSet) {
        // Returns the child keys of one parent in one UDA set, in the loaders' order of sequence
        // then key. Archived children are included, and an empty list means there are no such
        // children.
        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT task_obj_key \n");
        _sql.append("    FROM task \n");
        _sql.append(" WHERE parent_obj_key = :parentObjKey \n");
        _sql.append("    and uda_set = :udaSet \n");
        _sql.append(" ORDER BY seq_no ASC, task_obj_key ASC");
        return getNamedParameterJdbcTemplate().queryForList(_sql.toString(),
                new MapSqlParameterSource("parentObjKey", parentObjKey).addValue("udaSet", udaSet),
                Integer.class);
    }

    /**
     * Reparents a task and sets its sequence in one statement, matching on the task key alone.
     * Siblings under the old and new parent are not renumbered, and neither project nor company is
     * checked.
     */
    @Override
    public void moveTask(final int taskObjKey, final int parentObjKey, final int seqNo) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE task \n");
        _sql.append(" SET parent_obj_key = :parentObjKey, \n");
        _sql.append("    seq_no = :seqNo \n");
        _sql.append(" WHERE task_obj_key = :taskObjKey");
        SqlParameterSource params = new MapSqlParameterSource("taskObjKey",
                Integer.valueOf(taskObjKey)).addValue("parentObjKey",
                        Integer.valueOf(parentObjKey)).addValue("seqNo", Integer.valueOf(seqNo));
        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }
    
    /**
     * Sets the flag that countActiveTaskByParent, the dependency loader and the attendance queries
     * compare with 'N'. The full task loaders do not filter on it, so an archived task still comes
     * back from them.
     */
    @Override
    public void archiveTask(final int taskObjKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE task \n");
        _sql.append(" SET is_archived_flag = 'Y' \n");
        _sql.append(" WHERE task_obj_key = :taskObjKey");
        SqlParameterSource params = new MapSqlParameterSource("taskObjKey",
                Integer.valueOf(taskObjKey));
        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }
    
    /**
     * Restores the 'N' value that the live-task queries look for, keyed by the task alone.
     */
    @Override
    public void unarchiveTask(final int taskObjKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE task \n");
        _sql.append(" SET is_archived_flag = 'N' \n");
        _sql.append(" WHERE task_obj_key = :taskObjKey");
        SqlParameterSource params = new MapSqlParameterSource("taskObjKey",
                Integer.valueOf(taskObjKey));
        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Attaches new process and state instances while keeping the task's process_key and state_key.
     * The six-argument overload below also replaces those two keys.
     */
    @Override
    public void adoptProcess(final int projObjKey, final int taskObjKey, final int processInstanceKey, final int stateInstanceKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE task SET \n");
        _sql.append("    process_instance_key = :processInstanceKey, \n");
        _sql.append("    state_instance_key = :stateInstanceKey \n");
        _sql.append(" WHERE proj_obj_key = :projObjKey \n");
        _sql.append("    AND task_obj_key = :taskObjKey");
        SqlParameterSource params = new MapSqlParameterSource("projObjKey",
                Integer.valueOf(projObjKey)).addValue("taskObjKey", 
                        Integer.valueOf(taskObjKey)).addValue("processInstanceKey",
                                Integer.valueOf(processInstanceKey)).addValue("stateInstanceKey", 
                                        Integer.valueOf(stateInstanceKey));
        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Replaces the definition keys and the instance keys together, so all four process and state
     * columns move at once. The loaders join pro on process_key and s on state_instance_key, so
     * both halves change what those joins return.
     */
    @Override
    public void adoptProcess(final int projObjKey, final int taskObjKey, final int processKey, final int stateKey,
            final int processInstanceKey, final int stateInstanceKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE task SET \n");
        _sql.append("    process_key = :processKey, \n");
        _sql.append("    state_key = :stateKey, \n");
        _sql.append("    process_instance_key = :processInstanceKey, \n");
        _sql.append("    state_instance_key = :stateInstanceKey \n");
        _sql.append(" WHERE proj_obj_key = :projObjKey \n");
        _sql.append("    AND task_obj_key = :taskObjKey");
        SqlParameterSource params = new MapSqlParameterSource("projObjKey",
                Integer.valueOf(projObjKey)).addValue("taskObjKey",
                        Integer.valueOf(taskObjKey)).addValue("processKey", Integer.valueOf(processKey)).addValue("stateKey",
                                Integer.valueOf(stateKey)).addValue("processInstanceKey", Integer.valueOf(processInstanceKey))
                    .addValue("stateInstanceKey", Integer.valueOf(stateInstanceKey));
        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Sets has_task to 'Y' and leaves contain_tasks alone. clearHasTaskFlag resets both columns.
     */
    @Override
    public void setHasTaskFlag(final int taskObjKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE task \n");
        _sql.append("    SET has_task= 'Y' \n");
        _sql.append(" WHERE task_obj_key = :taskObjKey");
        SqlParameterSource params = new MapSqlParameterSource("taskObjKey",
                Integer.valueOf(taskObjKey));
        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Resetting has_task also resets contain_tasks, so a task that loses its children no longer
     * reads as a sub-task container either.
     */
    @Override
    public void clearHasTaskFlag(final int taskObjKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE task \n");
        _sql.append("    SET has_task= 'N',contain_tasks= 'N' \n");
        _sql.append(" WHERE task_obj_key = :taskObjKey");
        SqlParameterSource params = new MapSqlParameterSource("taskObjKey",
                Integer.valueOf(taskObjKey));
        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Writes contain_tasks 'N', the same value createTask stores. Of the methods shown, only
     * markTaskAsSubTaskContainer writes 'Y'.
     */
    @Override
    public void markTaskAsTaskContainer(final int taskObjKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE task \n");
        _sql.append("    SET contain_tasks = 'N' \n");
        _sql.append(" WHERE task_obj_key = :taskObjKey");
        SqlParameterSource params = new MapSqlParameterSource("taskObjKey",
                Integer.valueOf(taskObjKey));
        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Sets contain_tasks to 'Y'. The insert methods and clearHasTaskFlag are the other writers of
     * this column.
     */
    @Override
    public void markTaskAsSubTaskContainer(final int taskObjKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE task \n");
        _sql.append("    SET contain_tasks = 'Y' \n");
        _sql.append(" WHERE task_obj_key = :taskObjKey");
        SqlParameterSource params = new MapSqlParameterSource("taskObjKey",
                Integer.valueOf(taskObjKey));
        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

	/**
	 * Replaces all four access lists together, so a caller changing one must pass the current
	 * values of the other three, and a null argument writes NULL. There is no company check and no
	 * modification time.
	 */
	@Override
	public void updateTaskAccessLists(final int taskObjKey, final String accessList, final String userGroupAccessList,
			final String subTeamAccessList, final String orgAccessList) {
		
        StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE task SET \n");
        _sql.append("    access_list = :accessList, \n");
        _sql.append("    user_group_access_list = :userGroupAccessList, \n");
        _sql.append("    subteam_access_list = :subTeamAccessList, \n");
        _sql.append("    org_access_list = :orgAccessList \n");
        _sql.append(" WHERE task_obj_key = :taskObjKey");
        SqlParameterSource params = new MapSqlParameterSource("taskObjKey",
                Integer.valueOf(taskObjKey)).addValue("accessList", accessList).addValue("userGroupAccessList", userGroupAccessList)
                                        .addValue("subTeamAccessList", subTeamAccessList).addValue("orgAccessList", orgAccessList);
        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}

    /**
     * Loads the children of one parent with dates from a chosen schedule draft instead of
     * task_schedule. The select list keeps BASE_SQL's positions column for column so
     * TaskBaseRowMapper reads it the same way, with 0 in the positions that have no draft value.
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
        // The draft's start and finish fill the early_start and early_finish positions, and again
        // the two positions that BASE_SQL fills from sa. Late, actual and planned start and finish
        // come back as 0.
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
        // These five zeros occupy BASE_SQL's estimated_finish, remaining_duration,
        // original_duration, duration_at_completion and actual_duration positions. The three after
        // sa.duration occupy total_float and the two variances.
        _sql.append("    0, \n");
        _sql.append("    0, \n");
        _sql.append("    0, \n");
        _sql.append("    0, \n");
        _sql.append("    0, \n");
        _sql.append("    sa.duration, \n");
        _sql.append("    0, \n");
        _sql.append("    0, \n");
        _sql.append("    0, \n");
        // sa.sp takes the position that BASE_SQL fills from pp.sp, so the draft's own scheduled
        // progress reaches the mapper there. pp.pp still comes from proj_performance.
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
        // The milestone flag is read from the draft activity, not from the task, so a task can
        // show as a milestone in one draft and not in another.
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
        // The activity join is a LEFT JOIN bound to the requested draft and project. A task with
        // no activity in that draft still appears, with NULL dates and duration.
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
        _sql.append("    , tm_user  u, obj_ref oref , project pr \n");
        _sql.append(" LEFT OUTER JOIN state_instance psi ON ( \n");
        _sql.append("    psi.state_instance_key = pr.state_instance_key \n");
        _sql.append("    ) \n");
        _sql.append(" WHERE t.parent_obj_key = :parentObjKey \n");
        _sql.append("    AND t.created_by = u.user_key \n");
        _sql.append("    AND pr.proj_obj_key = t.proj_obj_key \n");

        _sql.append("    AND oref.obj_key = t.parent_obj_key \n");
        // Only UDA set 0 tasks are returned, archived ones included, ordered by sequence then key.
        _sql.append("    AND t.uda_set = 0 \n");
        _sql.append(" ORDER BY seq_no ASC, task_obj_key ASC");

        // Execute query
        SqlParameterSource _namedParameters = new MapSqlParameterSource("parentObjKey", pParentObjKey).addValue("draftKey", pDraftKey);
        // The raw List holds TaskBase objects and is empty when the parent has no UDA set 0
        // children.
        List _taskList = this.getNamedParameterJdbcTemplate().query(_sql.toString(), _namedParameters, new TaskBaseRowMapper());
        return _taskList;
    }

    /**
 * SQL queries that load the schedule activities of a project and the advice
 * wrappers that post-process their results.
 */
    @Override
    public List<TaskBase> loadScheduleActivitiesByProject(final int projObjKey, final int draftKey) {

		// The project-wide form of loadScheduleActivitiesByParent, with an identical select list
		// and joins, filtered by t.proj_obj_key instead of by parent.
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
		_sql.append("    , tm_user  u, obj_ref oref , project pr \n");
		_sql.append(" LEFT OUTER JOIN state_instance psi ON ( \n");
		_sql.append("    psi.state_instance_key = pr.state_instance_key \n");
		_sql.append("    ) \n");
		_sql.append(" WHERE t.proj_obj_key = :projObjKey \n");
		_sql.append("    AND t.created_by = u.user_key \n");
		_sql.append("    AND pr.proj_obj_key = t.proj_obj_key \n");
		_sql.append("    AND oref.obj_key = t.parent_obj_key \n");
		_sql.append("    AND t.uda_set = 0 \n");
		_sql.append(" ORDER BY seq_no ASC, task_obj_key ASC");

		return this.getNamedParameterJdbcTemplate().query(_sql.toString(),
				new MapSqlParameterSource("projObjKey", projObjKey).addValue("draftKey", draftKey), new TaskBaseRowMapper());
    }

    /**
     * Adds caller text after the fixed conditions of the project-wide schedule query. A null
     * extraWhere returns the same rows as loadScheduleActivitiesByProject.
     */
    @Override
    public List<TaskBase> findScheduleActivities(final int projObjKey, final int draftKey, final Literal extraWhere) {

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
		_sql.append("    , tm_user  u, obj_ref oref , project pr \n");
		_sql.append(" LEFT OUTER JOIN state_instance psi ON ( \n");
		_sql.append("    psi.state_instance_key = pr.state_instance_key \n");
		_sql.append("    ) \n");
		_sql.append(" WHERE t.proj_obj_key = :projObjKey \n");
		_sql.append("    AND t.created_by = u.user_key \n");
		_sql.append("    AND pr.proj_obj_key = t.proj_obj_key \n");
		_sql.append("    AND oref.obj_key = t.parent_obj_key \n");
		_sql.append("    AND t.uda_set = 0 \n");

		// The text follows the uda_set condition directly, so it must start with AND. Only
		// projObjKey and draftKey are bound, so any values in it must be written inline.
		if (extraWhere != null) {
			_sql.append(" ");
			_sql.append(extraWhere.toString());
			_sql.append(" \n");
		}

		_sql.append(" ORDER BY seq_no ASC, task_obj_key ASC");
		return this.getNamedParameterJdbcTemplate().query(_sql.toString(),
				new MapSqlParameterSource("projObjKey", projObjKey).addValue("draftKey", draftKey), new TaskBaseRowMapper());
    }

    /**
     * Reads one draft with its to-do deadline, state display and to-do owner. The variance is the
     * draft's version minus the project's highest 'B' version: version 3 against a highest 'B' of
     * 5 gives -2, and a project with no 'B' draft gives NULL.
     */
    @Override
    public ScheduleDraft loadScheduleDraft(final int companyKey, final int projObjKey,
            final int draftKey) {
        StringBuilder _sql = new StringBuilder();
        // The state display is labelled state_name here and in loadScheduleDrafts, but keeps the
        // plain label display in the two-argument loadScheduleDraft, so the mapper sees different
        // labels for the same value.
        _sql
                .append(" SELECT sd.company_key, \n").append(
                        "    sd.proj_obj_key, \n").append("    sd.draft_key, \n").append(
                        "    sd.version, \n").append("    sd.version_type, \n").append(
                        "    sd.proj_start, \n").append("    sd.proj_finish, \n").append(
                        "    sd.status_day, \n").append("    sd.process_instance_key, \n")
                .append("    sd.state_instance_key, \n")
                .append("    sd.created_at, \n")
                .append("    td.deadline, \n")
                .append("    sd.being_verified_flag, \n")
                .append("    sd.is_archived_flag, \n")
                .append("    si.display as state_name, \n")
                .append("    si.is_multi_decision_flag, \n")
                .append(
                        "    (sd.version - (SELECT MAX(version) \n").append(
                        " FROM schedule_draft \n").append(
                        " WHERE company_key = :companyKey \n").append("    AND proj_obj_key = :projObjKey \n").append("    AND version_type= 'B' \n")
                        .append("    )) as varianceFromLatestFundamentalVersion, \n")
                .append("    sd.sp, \n")
                .append("    tow.todo_owner \n")
                .append(" FROM schedule_draft sd \n")
                .append(
                        " FULL OUTER JOIN to_do td ON (td.obj_key = sd.draft_key AND \n")
                .append("    td.process_instance_key = sd.process_instance_key) \n")
                .append(" FULL OUTER JOIN todo_owner tow ON (tow.obj_key = sd.draft_key \n")
                .append("    AND tow.obj_type = 8 \n")
                .append("    ) \n")
                .append(" FULL OUTER JOIN state_instance si ON si.state_instance_key = sd.state_instance_key \n")
                .append(" WHERE sd.company_key = :companyKey \n")
                .append("    AND sd.proj_obj_key = :projObjKey \n")
                .append("    AND sd.draft_key = :draftKey");

        return (ScheduleDraft) getNamedParameterJdbcTemplate().queryForObject(
                _sql.toString(), 
                new MapSqlParameterSource("projObjKey", Integer.valueOf(projObjKey)).addValue(
                        "draftKey", Integer.valueOf(draftKey)).addValue("companyKey",
                                Integer.valueOf(companyKey)), BeanPropertyRowMapper.newInstance(ScheduleDraft.class));
    }

    /**
     * Finds a draft by company and draft key alone and takes the project from the row itself.
     * Every fragment after the first starts with spaces, so adjacent fragments do not run together
     * even though no newlines are appended.
     */
    @Override
    public ScheduleDraft loadScheduleDraft(final int companyKey, final int draftKey) {
        // load draft by company key and draft key
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT sd.company_key,");
        sql.append("  sd.proj_obj_key,");
        sql.append("  sd.draft_key,");
        sql.append("  sd.version,");
        sql.append("  sd.version_type,");
        sql.append("  sd.proj_start,");
        sql.append("  sd.proj_finish,");
        sql.append("  sd.status_day,");
        sql.append("  sd.process_instance_key,");
        sql.append("  sd.state_instance_key,");
        sql.append("  sd.created_at,");
        sql.append("  td.deadline,");
        sql.append("  sd.being_verified_flag,");
        sql.append("  sd.is_archived_flag,");
        // si.display has no alias here, unlike the state_name label used by loadScheduleDrafts and
        // the three-argument loader.
        sql.append("  si.display,");
        sql.append("  si.is_multi_decision_flag,");
        // The MAX runs over the 'B' drafts of this draft's own project, so the variance is
        // measured against that project's highest 'B' version.
        sql.append("    (sd.version - (SELECT MAX(version)");
        sql.append("                   FROM schedule_draft");
        sql.append("                   WHERE company_key = :companyKey AND proj_obj_key = sd.proj_obj_key AND version_type= 'B')");
        sql.append("    ) as varianceFromLatestFundamentalVersion,");
        sql.append("    sd.sp,");
        sql.append("    tow.todo_owner");
        sql.append("  FROM schedule_draft sd");
        sql.append("  FULL OUTER JOIN to_do td ON (td.obj_key = sd.draft_key AND td.process_instance_key = sd.process_instance_key)");
        sql.append("  FULL OUTER JOIN todo_owner tow ON (tow.obj_key = sd.draft_key AND tow.obj_type = 8)"); 
        sql.append("  FULL OUTER JOIN state_instance si ON si.state_instance_key = sd.state_instance_key");
        sql.append("  WHERE sd.company_key = :companyKey");
        sql.append("    AND sd.draft_key = :draftKey");
        
        final SqlParameterSource params = new MapSqlParameterSource("draftKey", Integer.valueOf(draftKey)).addValue("companyKey", companyKey);
        
        ScheduleDraft scheduleDraft = getNamedParameterJdbcTemplate().queryForObject(sql.toString(), params, BeanPropertyRowMapper.newInstance(ScheduleDraft.class));
        
        return scheduleDraft;
    }
    
    /**
     * Lists every draft of a project, archived ones included. Sorting version_type ascending puts
     * 'B' drafts before 'C' drafts, and within each type the highest draft_key comes first: keys
     * B3, B7, C5, C9 come back as B7, B3, C9, C5.
     */
    @Override
    public List<ScheduleDraft> loadScheduleDrafts(final int companyKey, final int projObjKey) {
        StringBuilder _sql = new StringBuilder();
        _sql
                .append(" SELECT sd.company_key, \n").append(
                        "    sd.proj_obj_key, \n").append("    sd.draft_key, \n").append(
                        "    sd.version, \n").append("    sd.version_type, \n").append(
                        "    sd.proj_start, \n").append("    sd.proj_finish, \n").append(
                        "    sd.status_day, \n").append("    sd.process_instance_key, \n")
                .append("    sd.state_instance_key, \n")
                .append("    sd.created_at, \n")
                .append("    td.deadline, \n")
                .append("    sd.being_verified_flag, \n")
                .append("    sd.is_archived_flag, \n")
                .append("    si.display as state_name, \n")
                .append("    si.is_multi_decision_flag, \n")
                .append(
                        "    (sd.version - (SELECT MAX(version) \n").append(
                        " FROM schedule_draft \n").append(
                        " WHERE company_key = :companyKey \n").append("    AND proj_obj_key = :projObjKey \n").append("    AND version_type='B' \n")
                        .append("    )) as varianceFromLatestFundamentalVersion, \n")
                .append("    sd.sp, \n")
                .append("    tow.todo_owner \n")
                .append(" FROM schedule_draft sd \n")
                .append(
                        " FULL OUTER JOIN to_do td ON (td.obj_key = sd.draft_key AND \n")
                .append("    td.process_instance_key = sd.process_instance_key) \n")
                .append(" FULL OUTER JOIN todo_owner tow ON (tow.obj_key = sd.draft_key \n")
                .append("    AND tow.obj_type = 8 \n")
                .append("    ) \n")
                .append(" FULL OUTER JOIN state_instance si ON si.state_instance_key = sd.state_instance_key \n")
                .append(" WHERE sd.company_key = :companyKey \n")
                .append("    AND sd.proj_obj_key = :projObjKey \n")
                .append(" ORDER BY sd.version_type ASC, sd.draft_key DESC");

        return getNamedParameterJdbcTemplate().query(_sql.toString(),
            new MapSqlParameterSource("companyKey", Integer.valueOf(companyKey)).addValue("projObjKey", Integer.valueOf(projObjKey)),
                BeanPropertyRowMapper.newInstance(ScheduleDraft.class));
    }
    
    @Override
    public ScheduleDraft getCurrentScheduleDraft(final int companyKey, final int projObjKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT sd.company_key, \n")
        .append("    sd.proj_obj_key, \n")
        .append("    sd.draft_key, \n")
        .append("    sd.version, \n")
        .append("    sd.version_type, \n")
        .append("    sd.proj_start, \n")
        .append("    sd.proj_finish, \n")
        .append("    sd.status_day, \n")
        .append("    sd.process_instance_key, \n")
        .append("    sd.state_instance_key, \n")
        .append("    sd.created_at, \n")
        .append("    td.deadline, \n")
        .append("    sd.being_verified_flag, \n")
        .append("    sd.is_archived_flag, \n")
        .append("    si.display as state_name, \n")
        .append("    si.is_multi_decision_flag, \n")
        .append("    (sd.version - (SELECT MAX(version) \n")
        .append(" FROM schedule_draft \n")
        .append(" WHERE company_key = :companyKey \n")
        .append("    AND proj_obj_key = :projObjKey \n")
        .append("    AND version_type='C' \n")
        .append("    )) as varianceFromLatestFundamentalVersion, \n")
        .append("    sd.sp as schedulePercentage, \n")
        .append("    tow.todo_owner as nextInCharge \n")
        .append(" FROM schedule_draft sd \n")
        .append(" FULL OUTER JOIN to_do td ON (td.obj_key = sd.draft_key AND \n")
        .append("    td.process_instance_key = sd.process_instance_key) \n")
        .append(" FULL OUTER JOIN todo_owner tow ON (tow.obj_key = sd.draft_key \n")
        .append("    AND tow.obj_type = 8 \n")
        .append("    ) \n")
        .append(" FULL OUTER JOIN state_instance si ON si.state_instance_key = sd.state_instance_key \n")
        .append(" WHERE sd.company_key = :companyKey \n")
        .append("    AND sd.proj_obj_key = :projObjKey \n")
        .append("    AND sd.version_type = 'C' \n")
        .append("    AND sd.draft_key = (SELECT MAX(draft_key) \n")
        .append(" FROM schedule_draft \n")
        .append(" WHERE company_key = :companyKey \n")
        .append("    AND proj_obj_key = :projObjKey \n")
        .append("    AND version_type='C' \n")
        .append("    ) \n")
        .append(" ORDER BY sd.version_type ASC, sd.draft_key DESC");
        // queryForObject demands exactly one row. Only the 'C' draft with the highest draft_key
        // is read; no 'C' draft, or several to-do or owner rows joined to it, raise an exception
        // instead of returning.
        return (ScheduleDraft) getNamedParameterJdbcTemplate().queryForObject(_sql.toString(),
        				new MapSqlParameterSource("companyKey", Integer.valueOf(companyKey)).addValue("projObjKey", Integer.valueOf(projObjKey)),
        				BeanPropertyRowMapper.newInstance(ScheduleDraft.class));
    }


    /**
     * Returns only dependencies whose two ends are both unarchived UDA set 0 tasks of the project.
     * A link to an archived task, or to a task of another set, is left out.
     */
    @Override
    public List<TaskDependency> loadTaskDependenciesByProj(int projObjKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT task_obj_key, \n");
        _sql.append("    dependant_obj_key, \n");
        _sql.append("    constraint_type, \n");
        _sql.append("    lag \n");

        _sql.append(" FROM task_dependency \n");
        _sql.append(" WHERE task_obj_key IN (\n");
        _sql.append("    SELECT task_obj_key FROM task \n");
        _sql.append("       WHERE proj_obj_key = :projObjKey \n");
        _sql.append("          AND uda_set = 0 \n");
        _sql.append("          AND is_archived_flag = 'N' \n");
        _sql.append("    ) \n");
        _sql.append("    AND dependant_obj_key IN (\n");
        _sql.append("       SELECT task_obj_key FROM task \n");
        _sql.append("       WHERE proj_obj_key = :projObjKey \n");
        _sql.append("          AND uda_set = 0 \n");
        _sql.append("          AND is_archived_flag = 'N' \n");
        _sql.append("    )");

        return getNamedParameterJdbcTemplate().query(_sql.toString(),
                new MapSqlParameterSource("projObjKey", projObjKey),
                BeanPropertyRowMapper.newInstance(TaskDependency.class));
    }

    /**
     * Returns the links stored with this task as task_obj_key, with no archive or project filter.
     * Links where the task appears only as dependant_obj_key are not included.
     */
    @Override
    public List<TaskDependency> loadTaskDependencies(int taskObjKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT task_obj_key, \n");
        _sql.append("    dependant_obj_key, \n");
        _sql.append("    constraint_type, \n");
        _sql.append("    lag \n");

        _sql.append(" FROM task_dependency \n");
        _sql.append(" WHERE task_obj_key = :taskObjKey");

        return getNamedParameterJdbcTemplate().query(_sql.toString(),
                new MapSqlParameterSource("taskObjKey", taskObjKey),
                BeanPropertyRowMapper.newInstance(TaskDependency.class));
    }

    /**
     * Pairs each task of the project, any UDA set and archived ones included, with its MPP unique
     * id. The labels mpp_task_unique_i_d and tm_task_obj_key are what the row mapper receives, so
     * they must stay spelled exactly as written.
     */
    @Override
    public List<MppTaskMapping> loadMppTaskMappings(int projObjKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT mpp_task_unique_id AS mpp_task_unique_i_d, \n");
        _sql.append("    task_obj_key AS tm_task_obj_key \n");

        _sql.append(" FROM task \n");
        _sql.append(" WHERE proj_obj_key = :projObjKey");

        return getNamedParameterJdbcTemplate().query(_sql.toString(),
                new MapSqlParameterSource("projObjKey", projObjKey),
                BeanPropertyRowMapper.newInstance(MppTaskMapping.class));
    }

    /**
     * Only UDA set 0 tasks are considered. When archived tasks are included, the ternary emits an
     * empty string, leaving a blank line in the subquery that changes nothing.
     */
    @Override
    public List<TaskConstraint> loadTaskConstraintsByProj(int projObjKey, boolean includesArchived) {
        // Archived tasks are left out unless includesArchived is set
        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT task_obj_key, \n");
        _sql.append("    constraint_type, \n");
        _sql.append("    constraint_date \n");

        _sql.append(" FROM task_constraint \n");
        _sql.append(" WHERE task_obj_key IN ( \n");
        _sql.append("    SELECT task_obj_key FROM task \n");
        _sql.append("    WHERE proj_obj_key = :projObjKey \n");
        _sql.append("       AND uda_set = 0 \n");
        _sql.append("       " + (includesArchived ? "" : "AND is_archived_flag = 'N'") + " \n");
        _sql.append("    )");

        return getNamedParameterJdbcTemplate().query(_sql.toString(),
                new MapSqlParameterSource("projObjKey", projObjKey),
                BeanPropertyRowMapper.newInstance(TaskConstraint.class));
    }

    /**
     * queryForObject needs exactly one constraint row. A task with no constraint raises
     * EmptyResultDataAccessException instead of returning null, whereas loadTaskConstraintsByProj
     * simply leaves such a task out of its list.
     */
    @Override
    public TaskConstraint loadTaskConstraint(int taskObjKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT task_obj_key, \n");
        _sql.append("    constraint_type, \n");
        _sql.append("    constraint_date \n");

        _sql.append(" FROM task_constraint \n");
        _sql.append(" WHERE task_obj_key = :taskObjKey");

        return getNamedParameterJdbcTemplate().queryForObject(_sql.toString(),
                new MapSqlParameterSource("taskObjKey", taskObjKey),
                BeanPropertyRowMapper.newInstance(TaskConstraint.class));
    }

    /**
     * Inserts the computed schedule figures for one task, every date and duration as an int.
     * loadTask reads them back through the ts join on task_obj_key and expects at most one such
     * row per task; a second row would multiply its result.
     */
    @Override
    public void createTaskSchedule(int companyKey, int projObjKey, int taskObjKey, int earlyStart,
                                   int earlyFinish, int lateStart, int lateFinish, int actualStart,
                                   int actualFinish, int plannedStart, int plannedFinish,
                                   int estimatedFinish, int remainingDuration, int originalDuration,
                                   int durationAtCompletion, int actualDuration,
                                   int totalFloat, int startDateVariance, int finishDateVariance) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" INSERT INTO task_schedule (\n");
        _sql.append("    company_key, \n");
        _sql.append("    proj_obj_key, \n");
        _sql.append("    task_obj_key, \n");
        _sql.append("    early_start, \n");
        _sql.append("    early_finish, \n");
        _sql.append("    late_start, \n");
        _sql.append("    late_finish, \n");
        _sql.append("    actual_start, \n");
        _sql.append("    actual_finish, \n");
        _sql.append("    planned_start, \n");
        _sql.append("    planned_finish, \n");
        _sql.append("    estimated_finish, \n");
        _sql.append("    remaining_duration, \n");
        _sql.append("    original_duration, \n");
        _sql.append("    duration_at_completion, \n");
        _sql.append("    actual_duration, \n");
        _sql.append("    total_float, \n");
        _sql.append("    start_date_variance, \n");
        _sql.append("    finish_date_variance \n");
        _sql.append("    ) VALUES (\n");
        _sql.append("    :companyKey, \n");
        _sql.append("    :projObjKey, \n");
        _sql.append("    :taskObjKey, \n");
        _sql.append("    :earlyStart, \n");
        _sql.append("    :earlyFinish, \n");
        _sql.append("    :lateStart, \n");
        _sql.append("    :lateFinish, \n");
        _sql.append("    :actualStart, \n");
        _sql.append("    :actualFinish, \n");
        _sql.append("    :plannedStart, \n");
        _sql.append("    :plannedFinish, \n");
        _sql.append("    :estimatedFinish, \n");
        _sql.append("    :remainingDuration, \n");
        _sql.append("    :originalDuration, \n");
        _sql.append("    :durationAtCompletion, \n");
        _sql.append("    :actualDuration, \n");
        _sql.append("    :totalFloat, \n");
        _sql.append("    :startDateVariance, \n");
        _sql.append("    :finishDateVariance \n");
        _sql.append("    )");

        SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey)
                .addValue("projObjKey", projObjKey)
                .addValue("taskObjKey", taskObjKey)
                .addValue("earlyStart", earlyStart)
                .addValue("earlyFinish", earlyFinish)
                .addValue("lateStart", lateStart)
                .addValue("lateFinish", lateFinish)
                .addValue("actualStart", actualStart)
                .addValue("actualFinish", actualFinish)
                .addValue("plannedStart", plannedStart)
                .addValue("plannedFinish", plannedFinish)
                .addValue("estimatedFinish", estimatedFinish)
                .addValue("remainingDuration", remainingDuration)
                .addValue("originalDuration", originalDuration)
                .addValue("durationAtCompletion", durationAtCompletion)
                .addValue("actualDuration", actualDuration)
                .addValue("totalFloat", totalFloat)
                .addValue("startDateVariance", startDateVariance)
                .addValue("finishDateVariance", finishDateVariance);

        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Builds the same parameter set as createTaskSchedule without running anything. The names
     * match that INSERT's placeholders, so the returned source can be bound to the same SQL.
     */
    @Override
    public SqlParameterSource createTaskScheduleParams(int companyKey, int projObjKey, int taskObjKey, int earlyStart,
                                                       int earlyFinish, int lateStart, int lateFinish, int actualStart,
                                                       int actualFinish, int plannedStart, int plannedFinish,
                                                       int estimatedFinish, int remainingDuration, int originalDuration,
                                                       int durationAtCompletion, int actualDuration,
                                                       int totalFloat, int startDateVariance, int finishDateVariance) {
        SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey)
                .addValue("projObjKey", projObjKey)
                .addValue("taskObjKey", taskObjKey)
                .addValue("earlyStart", earlyStart)
                .addValue("earlyFinish", earlyFinish)
                .addValue("lateStart", lateStart)
                .addValue("lateFinish", lateFinish)
                .addValue("actualStart", actualStart)
                .addValue("actualFinish", actualFinish)
                .addValue("plannedStart", plannedStart)
                .addValue("plannedFinish", plannedFinish)
                .addValue("estimatedFinish", estimatedFinish)
                .addValue("remainingDuration", remainingDuration)
                .addValue("originalDuration", originalDuration)
                .addValue("durationAtCompletion", durationAtCompletion)
                .addValue("actualDuration", actualDuration)
                .addValue("totalFloat", totalFloat)
                .addValue("startDateVariance", startDateVariance)
                .addValue("finishDateVariance", finishDateVariance);

        return params;
    }

    /**
     * Overwrites every schedule figure of one task, keyed only by task_obj_key. When the task has
     * no task_schedule row, nothing is written and no error is raised.
     */
    @Override
    public void updateTaskSchedule(int taskObjKey, int earlyStart, int earlyFinish, int lateStart,
                                   int lateFinish, int actualStart, int actualFinish, int plannedStart,
                                   int plannedFinish, int estimatedFinish, int remainingDuration,
                                   int originalDuration, int durationAtCompletion, int actualDuration,
                                   int totalFloat, int startDateVariance, int finishDateVariance) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE task_schedule SET \n");
        _sql.append("    early_start = :earlyStart , \n");
        _sql.append("    early_finish = :earlyFinish , \n");
        _sql.append("    late_start = :lateStart , \n");
        _sql.append("    late_finish = :lateFinish , \n");
        _sql.append("    actual_start = :actualStart , \n");
        _sql.append("    actual_finish = :actualFinish , \n");
        _sql.append("    planned_start = :plannedStart , \n");
        _sql.append("    planned_finish = :plannedFinish , \n");
        _sql.append("    estimated_finish = :estimatedFinish , \n");
        _sql.append("    remaining_duration = :remainingDuration , \n");
        _sql.append("    original_duration = :originalDuration,  \n");
        _sql.append("    duration_at_completion = :durationAtCompletion,  \n");
        _sql.append("    actual_duration = :actualDuration,  \n");
        _sql.append("    total_float = :totalFloat,  \n");
        _sql.append("    start_date_variance = :startDateVariance,  \n");
        _sql.append("    finish_date_variance = :finishDateVariance  \n");
        _sql.append(" WHERE task_obj_key = :taskObjKey");

        SqlParameterSource params = new MapSqlParameterSource("taskObjKey", taskObjKey)
                .addValue("earlyStart", earlyStart)
                .addValue("earlyFinish", earlyFinish)
                .addValue("lateStart", lateStart)
                .addValue("lateFinish", lateFinish)
                .addValue("actualStart", actualStart)
                .addValue("actualFinish", actualFinish)
                .addValue("plannedStart", plannedStart)
                .addValue("plannedFinish", plannedFinish)
                .addValue("estimatedFinish", estimatedFinish)
                .addValue("remainingDuration", remainingDuration)
                .addValue("originalDuration", originalDuration)
                .addValue("durationAtCompletion", durationAtCompletion)
                .addValue("actualDuration", actualDuration)
                .addValue("totalFloat", totalFloat)
                .addValue("startDateVariance", startDateVariance)
                .addValue("finishDateVariance", finishDateVariance);

        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Counts the task_schedule rows of one task, where 0 means none exists yet. COUNT always
     * yields a row, so unboxing never meets a null.
     */
    @Override
    public int countTaskSchedule(int taskObjKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT COUNT(task_obj_key) FROM task_schedule \n");
        _sql.append(" WHERE task_obj_key = :taskObjKey");

        Integer count = getNamedParameterJdbcTemplate().queryForObject(_sql.toString(),
                new MapSqlParameterSource("taskObjKey", taskObjKey), Integer.class);

        return count;
    }

    /**
     * Counts every task_schedule row of a project, whatever its planned start.
     */
    @Override
    public int countTaskScheduleByProj(int projObjKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT COUNT(proj_obj_key) FROM task_schedule \n");
        _sql.append("    WHERE proj_obj_key = :projObjKey");

        Integer count = getNamedParameterJdbcTemplate().queryForObject(_sql.toString(),
                new MapSqlParameterSource("projObjKey", projObjKey), Integer.class);

        return count;
    }

    /**
     * Counts only rows whose planned_start is above 0, so rows holding 0 there are left out.
     * Planned starts of 0, 12 and 30 give 2.
     */
    @Override
    public int countAvailableTaskScheduleByProj(int projObjKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT COUNT(proj_obj_key) FROM task_schedule \n");
        _sql.append("    WHERE proj_obj_key = :projObjKey AND planned_start > 0");

        Integer count = getNamedParameterJdbcTemplate().queryForObject(_sql.toString(),
                new MapSqlParameterSource("projObjKey", projObjKey), Integer.class);

        return count;
    }

    /**
     * Inserts a new draft with created_at from the database clock and is_archived_flag 'N'. The
     * draft key and version come from the caller, and getNextVersionOfScheduleDraft supplies the
     * next version for a type.
     */
    @Override
    public void createScheduleDraft(int companyKey, int projObjKey, int draftKey, int version,
                                    String versionType, int projStart, int projFinish, int statusDay,
                                    int processInstanceKey, int stateInstanceKey, String beingVerifiedFlag) {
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
        _sql.append("    now(), \n");
        _sql.append("    :beingVerifiedFlag, \n");
        _sql.append("    'N' \n");
        _sql.append("    )");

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

        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Stores one link from taskObjKey to dependantObjKey with its constraint type and lag.
     * deleteTaskDependency and updateTaskDependency find it again through the same two keys.
     */
    @Override
    public void createTaskDependency(int taskObjKey, int dependantObjKey, int constraintType, int lag) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" INSERT INTO task_dependency (\n");
        _sql.append("    task_obj_key, \n");
        _sql.append("    dependant_obj_key, \n");
        _sql.append("    constraint_type, \n");
        _sql.append("    lag \n");
        _sql.append("    ) VALUES (\n");
        _sql.append("    :taskObjKey, \n");
        _sql.append("    :dependantObjKey, \n");
        _sql.append("    :constraintType, \n");
        _sql.append("    :lag \n");
        _sql.append("    )");

        SqlParameterSource params = new MapSqlParameterSource("taskObjKey", taskObjKey)
                .addValue("dependantObjKey", dependantObjKey)
                .addValue("constraintType", constraintType)
                .addValue("lag", lag);

        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Adds a constraint row for one task. The loaders join task_constraint on task_obj_key, so
     * more than one row per task would repeat the task in their results.
     */
    @Override
    public void createTaskConstraint(int taskObjKey, int constraintType, int constraintDate) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" INSERT INTO task_constraint (\n");
        _sql.append("    task_obj_key, \n");
        _sql.append("    constraint_type, \n");
        _sql.append("    constraint_date \n");
        _sql.append("    ) VALUES (\n");
        _sql.append("    :taskObjKey, \n");
        _sql.append("    :constraintType, \n");
        _sql.append("    :constraintDate \n");
        _sql.append("    )");

        SqlParameterSource params = new MapSqlParameterSource("taskObjKey", taskObjKey)
                .addValue("constraintType", constraintType)
                .addValue("constraintDate", constraintDate);

        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Removes the link stored under exactly this pair. A link in the other direction, stored with
     * the keys swapped, remains.
     */
    @Override
    public void deleteTaskDependency(int taskObjKey, int dependantObjKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" DELETE FROM task_dependency \n");
        _sql.append("    WHERE task_obj_key = :taskObjKey \n");
        _sql.append("       AND dependant_obj_key = :dependantObjKey");

        SqlParameterSource params = new MapSqlParameterSource("taskObjKey", taskObjKey)
                .addValue("dependantObjKey", dependantObjKey);

        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Removes every link stored under this task as task_obj_key. Rows where it appears as
     * dependant_obj_key are left in place.
     */
    @Override
    public void deleteTaskDependencyByTask(int taskObjKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" DELETE FROM task_dependency \n");
        _sql.append("    WHERE task_obj_key = :taskObjKey \n");

        SqlParameterSource params = new MapSqlParameterSource("taskObjKey", taskObjKey);

        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Changes the type and lag of an existing link. If the pair is absent nothing is updated, so
     * this never creates a link.
     */
    @Override
    public void updateTaskDependency(int taskObjKey, int dependantObjKey, int constraintType, int lag) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE task_dependency \n");
        _sql.append(" SET constraint_type = :constraintType, \n");
        _sql.append("    lag = :lag \n");
        _sql.append("    WHERE task_obj_key = :taskObjKey \n");
        _sql.append("       AND dependant_obj_key = :dependantObjKey");

        SqlParameterSource params = new MapSqlParameterSource("taskObjKey", taskObjKey)
                .addValue("dependantObjKey", dependantObjKey)
                .addValue("constraintType", constraintType)
                .addValue("lag", lag);

        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Deletes by task_obj_key only, for UDA set 0 tasks of the project, archived ones included. A
     * link stored under a task of another set is kept even if its dependant belongs to this
     * project.
     */
    @Override
    public void deleteTaskDependencies(int projObjKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" DELETE FROM task_dependency \n");
        _sql.append(" WHERE task_obj_key IN ( \n");
        _sql.append("    SELECT task_obj_key FROM task \n");
        _sql.append("    WHERE proj_obj_key = :projObjKey \n");
        _sql.append("       AND uda_set = 0 \n");
        _sql.append("    )");

        SqlParameterSource params = new MapSqlParameterSource("projObjKey", projObjKey);

        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

	/**
	 * Rewrites the constraint of one task. With no existing row nothing changes, so
	 * createTaskConstraint must have run first.
	 */
	@Override
	public void updateTaskConstraint(int taskObjKey, int constraintType, int constraintDate) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(" UPDATE task_constraint SET \n");
		_sql.append("    constraint_type = :constraintType, \n");
		_sql.append("    constraint_date = :constraintDate \n");
		_sql.append(" WHERE task_obj_key = :taskObjKey");

		SqlParameterSource params = new MapSqlParameterSource("taskObjKey", taskObjKey)
				.addValue("constraintType", constraintType)
				.addValue("constraintDate", constraintDate);

		getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}

	/**
	 * Removes the task's constraint rows. Deleting when none exists is not an error.
	 */
	@Override
	public void deleteTaskConstraint(int taskObjKey) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(" DELETE FROM task_constraint \n");
		_sql.append(" WHERE task_obj_key = :taskObjKey");

		SqlParameterSource params = new MapSqlParameterSource("taskObjKey", taskObjKey);

		getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}

	/**
	 * Computes one more than the highest version of the given type in the project. COALESCE turns
	 * an empty set into 0, so the first draft of a type gets version 1; with versions 1, 2 and 4
	 * stored, the next is 5.
	 */
	@Override
	public int getNextVersionOfScheduleDraft(int companyKey, int projObjKey, String versionType) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(" SELECT COALESCE(MAX(version), 0)+1 FROM schedule_draft \n");
		_sql.append(" WHERE (company_key = :companyKey AND \n");
		_sql.append("    proj_obj_key = :projObjKey AND \n");
		_sql.append("    version_type = :versionType)");

		return getNamedParameterJdbcTemplate().queryForObject(_sql.toString(),
				new MapSqlParameterSource("companyKey", companyKey)
						.addValue("projObjKey", projObjKey)
						.addValue("versionType", versionType), Integer.class);
	}

	/**
	 * Moves a draft to new process and state instances and sets its verification flag. Version,
	 * dates and progress are left unchanged.
	 */
	@Override
	public void updateScheduleDraft(int companyKey, int projObjKey, int draftKey,
									int processInstanceKey, int stateInstanceKey,
									String beingVerifiedFlag) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(" UPDATE schedule_draft SET \n");
		_sql.append("    process_instance_key = :processInstanceKey, \n");
		_sql.append("    state_instance_key = :stateInstanceKey, \n");
		_sql.append("    being_verified_flag = :beingVerifiedFlag \n");
		_sql.append(" WHERE company_key = :companyKey \n");
		_sql.append("    AND proj_obj_key = :projObjKey \n");
		_sql.append("    AND draft_key = :draftKey");

		SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey)
				.addValue("projObjKey", projObjKey).addValue("draftKey", draftKey)
				.addValue("processInstanceKey", processInstanceKey)
				.addValue("stateInstanceKey", stateInstanceKey)
				.addValue("beingVerifiedFlag", beingVerifiedFlag);

		getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}

	/**
	 * Deletes only the draft row. Its schedule_activity rows, which the schedule loaders match by
	 * draft_key, are not removed here.
	 */
	@Override
	public void deleteScheduleDraft(int companyKey, int projObjKey, int draftKey) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(" DELETE FROM schedule_draft \n");
		_sql.append(" WHERE company_key = :companyKey \n");
		_sql.append("    AND proj_obj_key = :projObjKey \n");
		_sql.append("    AND draft_key = :draftKey");

		SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey)
				.addValue("projObjKey", projObjKey).addValue("draftKey", draftKey);

		getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}

	/**
	 * Stores a draft's copy of one task's dates, duration and milestone flag. sp is not set here;
	 * setActivityScheduledProgress and updateScheduleActivity write it.
	 */
	@Override
	public void createScheduleActivity(int companyKey, int projObjKey, int taskObjKey,
									   int draftKey, int start, int finish, int duration,
									   String isMilestoneFlag) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(" INSERT INTO schedule_activity (\n");
		_sql.append("    company_key, \n");
		_sql.append("    proj_obj_key, \n");
		_sql.append("    task_obj_key, \n");
		_sql.append("    draft_key,\n");
		_sql.append("    start_date, \n");
		_sql.append("    finish_date, \n");
		_sql.append("    duration, \n");
		_sql.append("    is_milestone_flag \n");
		_sql.append("    ) VALUES (\n");
		_sql.append("    :companyKey ,\n");
		_sql.append("    :projObjKey ,\n");
		_sql.append("    :taskObjKey ,\n");
		_sql.append("    :draftKey ,\n");
		_sql.append("    :start ,\n");
		_sql.append("    :finish ,\n");
		_sql.append("    :duration, \n");
		_sql.append("    :isMilestoneFlag\n");
		_sql.append("    )");

		SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey)
				.addValue("projObjKey", projObjKey).addValue("taskObjKey", taskObjKey)
				.addValue("draftKey", draftKey).addValue("start", start).addValue("finish", finish)
				.addValue("duration", duration).addValue("isMilestoneFlag", isMilestoneFlag);

		getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}

	/**
	 * Archives a draft by flag only. loadScheduleDrafts still lists it, and the 'B' subqueries in
	 * the task loaders still consider it when it is a 'B' draft.
	 */
	@Override
	public void archiveScheduleDraft(int companyKey, int projObjKey, int draftKey) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(" UPDATE schedule_draft \n");
		_sql.append("    SET is_archived_flag = 'Y' \n");
		_sql.append(" WHERE company_key = :companyKey \n");
		_sql.append("    AND proj_obj_key = :projObjKey \n");
		_sql.append("    AND draft_key = :draftKey");

		SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey)
				.addValue("projObjKey", projObjKey).addValue("draftKey", draftKey);

		getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}

	/**
	 * Stores the project-level scheduled progress on the draft row. The draft loaders return it as
	 * sd.sp.
	 */
	@Override
	public void setScheduleDraftScheduledProgress(int companyKey, int projObjKey, int draftKey,
												  float sp) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(" UPDATE schedule_draft \n");
		_sql.append("    SET sp = :sp \n");
		_sql.append(" WHERE company_key = :companyKey AND \n");
		_sql.append("    proj_obj_key = :projObjKey AND \n");
		_sql.append("    draft_key = :draftKey");

		SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey)
				.addValue("projObjKey", projObjKey).addValue("draftKey", draftKey)
				.addValue("sp", sp);

		getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}

	/**
	 * Writes three SDA columns together and forces sda_set to 0, replacing whatever SDA set the
	 * task had.
	 */
	@Override
	public void setTaskScheduleForPlanning(int taskObjKey, String sda0, String sda1, String sda6) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(" UPDATE task \n");
		_sql.append("    SET sda0 = :sda0 ,\n");
		_sql.append("    sda1 = :sda1 ,\n");
		_sql.append("    sda6 = :sda6, \n");
		_sql.append("    sda_set = 0 \n");
		_sql.append(" WHERE task_obj_key = :taskObjKey");

		SqlParameterSource params = new MapSqlParameterSource("taskObjKey", taskObjKey)
				.addValue("sda0", sda0).addValue("sda1", sda1).addValue("sda6", sda6);

		getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}

	/**
	 * Removes the task's task_schedule row, after which the ts columns read by the task loaders
	 * are NULL for that task.
	 */
	@Override
	public void deleteTaskSchedule(int taskObjKey) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(" DELETE FROM task_schedule \n");
		_sql.append(" WHERE task_obj_key = :taskObjKey");

		SqlParameterSource params = new MapSqlParameterSource("taskObjKey", taskObjKey);

		getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}

	/**
	 * This method writes ',N,' and markTaskWithoutPredecessor writes ',Y,'. Code that tests sda5
	 * must compare against these exact strings, commas included.
	 */
	@Override
	public void markTaskWithPredecessor(int taskObjKey) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(" UPDATE task \n");
		_sql.append("    SET sda5 = ',N,' \n");
		_sql.append(" WHERE task_obj_key = :taskObjKey");

		SqlParameterSource params = new MapSqlParameterSource("taskObjKey", taskObjKey);

		getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}

	/**
	 * Counterpart of markTaskWithPredecessor, writing ',Y,' with the same comma wrapping and keyed
	 * by the task alone.
	 */
	@Override
	public void markTaskWithoutPredecessor(int taskObjKey) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(" UPDATE task \n");
		_sql.append("    SET sda5 = ',Y,' \n");
		_sql.append(" WHERE task_obj_key = :taskObjKey");

		SqlParameterSource params = new MapSqlParameterSource("taskObjKey", taskObjKey);

		getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}

	/**
	 * Sets the scheduled progress of one task's activity in one draft. This is the value the
	 * schedule loaders place in the sp position.
	 */
	@Override
	public void setActivityScheduledProgress(int draftKey, int objKey, float sp) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(" UPDATE schedule_activity \n");
		_sql.append("    SET sp = :sp \n");
		_sql.append(" WHERE task_obj_key = :objKey AND \n");
		_sql.append("    draft_key = :draftKey");

		SqlParameterSource params = new MapSqlParameterSource("draftKey", draftKey)
				.addValue("objKey", objKey).addValue("sp", sp);

		getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}

	/**
	 * Rewrites a draft activity in full, matched on company, project, task and draft.
	 * createScheduleActivity must already have inserted the row, since a missing one is not
	 * created here.
	 */
	@Override
	public void updateScheduleActivity(int companyKey, int projObjKey, int taskObjKey, int draftKey,
									   String isMilestoneFlag, int startDate, int finishDate,
									   int duration, float sp) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(" UPDATE schedule_activity \n");
		_sql.append("    SET is_milestone_flag = :isMilestoneFlag ,\n");
		_sql.append("    start_date = :startDate ,\n");
		_sql.append("    finish_date = :finishDate, \n");
		_sql.append("    duration = :duration, \n");
		_sql.append("    sp = :sp \n");
		_sql.append(" WHERE company_key = :companyKey AND proj_obj_key = :projObjKey \n");
		_sql.append(" AND task_obj_key = :taskObjKey AND draft_key = :draftKey");

		SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey)
				.addValue("projObjKey", projObjKey).addValue("taskObjKey", taskObjKey)
				.addValue("draftKey", draftKey).addValue("isMilestoneFlag", isMilestoneFlag)
				.addValue("startDate", startDate).addValue("finishDate", finishDate)
				.addValue("duration", duration).addValue("sp", sp);

		getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}

	/**
	 * Sets one task's critical-path flag. resetOnCriticalPathFlag clears every task of the
	 * project, so running the reset first and then the marks leaves only the newly marked tasks
	 * flagged.
	 */
	@Override
	public void markedAsOnCriticalPath(int taskObjKey) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(" UPDATE task \n");
		_sql.append("    SET on_cp_flag = 'Y' \n");
		_sql.append(" WHERE task_obj_key = :taskObjKey");

		SqlParameterSource params = new MapSqlParameterSource("taskObjKey", taskObjKey);

		getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}

	/**
	 * Clears the flag for every task of the project, all UDA sets and archived tasks included.
	 */
	@Override
	public void resetOnCriticalPathFlag(int projObjKey) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(" UPDATE task \n");
		_sql.append("    SET on_cp_flag = 'N' \n");
		_sql.append(" WHERE proj_obj_key = :projObjKey");

		SqlParameterSource params = new MapSqlParameterSource("projObjKey", projObjKey);

		getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}

	/**
	 * Writes the progress-estimation method, both weights and the milestone flag of a task in one
	 * statement, without touching the schedule tables.
	 */
	@Override
	public void updateTaskScheduleParams(int taskObjKey, int percentageEstMethod, int weight,
										 int absWeight, String isMilestoneFlag) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(" UPDATE task \n");
		_sql.append("    SET percentage_est_method = :percentageEstMethod, \n");
		_sql.append("    weight = :weight, \n");
		_sql.append("    abs_weight = :absWeight, \n");
		_sql.append("    is_milestone_flag = :isMilestoneFlag \n");
		_sql.append(" WHERE task_obj_key = :taskObjKey");

		SqlParameterSource params = new MapSqlParameterSource("taskObjKey", taskObjKey)
				.addValue("percentageEstMethod", percentageEstMethod).addValue("weight", weight)
				.addValue("absWeight", absWeight).addValue("isMilestoneFlag", isMilestoneFlag);

		getNamedParameterJdbcTemplate().update(_sql.toString(), params);

	}

	/**
	 * Writes only the task's own milestone flag. The draft copy in schedule_activity, which the
	 * schedule loaders read instead, is a separate column.
	 */
	@Override
	public void updateIsMilestoneFlag(int taskObjKey, String isMilestoneFlag) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(" UPDATE task \n");
		_sql.append("    SET is_milestone_flag = :isMilestoneFlag \n");
		_sql.append(" WHERE task_obj_key = :taskObjKey");

		SqlParameterSource params = new MapSqlParameterSource("taskObjKey", taskObjKey)
				.addValue("isMilestoneFlag", isMilestoneFlag);

		getNamedParameterJdbcTemplate().update(_sql.toString(), params);

	}

	/**
	 * Returns the highest sequence number among a parent's children in one UDA set, or 0 when
	 * there are none, so adding 1 gives 1 for a first child. Archived children count too.
	 */
	@Override
	public int getTasksMaxSeqNoByParentObjKey(int projObjKey, int parentObjKey, int udaSet) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(" SELECT COALESCE(MAX(seq_no), 0) \n");
		_sql.append(" FROM task \n");
		_sql.append(" WHERE proj_obj_key = :projObjKey AND \n");
		_sql.append("     uda_set = :udaSet AND \n");
		_sql.append("     parent_obj_key = :parentObjKey");

		return getNamedParameterJdbcTemplate().queryForObject(_sql.toString(),
				new MapSqlParameterSource("projObjKey", projObjKey)
						.addValue("parentObjKey", parentObjKey).addValue("udaSet", udaSet),
				Integer.class);
	}

	/**
	 * Returns the keys of unarchived tasks in one project and UDA set, narrowed by caller text
	 * appended after the fixed conditions. The text must start with AND and carry its values
	 * inline.
	 */
	@Override
	public List<Integer> getTaskObjKeyByFieldValue(int companyKey, int projObjKey, int udaSet,
												   String extraCondition) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(" SELECT task_obj_key \n");
		_sql.append("    FROM task \n");
		_sql.append("    WHERE company_key = :companyKey    \n");
		_sql.append("      AND proj_obj_key = :projObjKey   \n");
		_sql.append("      AND uda_set = :udaSet            \n");
		_sql.append("      AND is_archived_flag = 'N'       \n");

		if (extraCondition != null) {
			_sql.append(" ");
			_sql.append(extraCondition.toString());
			_sql.append("\n");
		}
		// Ordering is by task_id alone, so tasks sharing an id come back in no defined order
		// relative to each other.
		_sql.append("ORDER BY task_id ASC");

		return getNamedParameterJdbcTemplate().queryForList(_sql.toString(),
				new MapSqlParameterSource("companyKey", companyKey)
						.addValue("projObjKey", projObjKey).addValue("udaSet", udaSet),
				Integer.class);
	}

	/**
	 * Finds one unarchived task by task id within a project and UDA set. An archived task with
	 * that id is not found, and no match raises EmptyResultDataAccessException.
	 */
	@Override
	public int getTaskObjKeyByTaskId(int companyKey, int projObjKey, int udaSet, String taskId) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(" SELECT task_obj_key \n");
		_sql.append("    FROM task \n");
		_sql.append("    WHERE company_key = :companyKey    \n");
		_sql.append("      AND proj_obj_key = :projObjKey   \n");
		_sql.append("      AND uda_set = :udaSet            \n");
		_sql.append("      AND task_id = :taskId            \n");
		_sql.append("      AND is_archived_flag = 'N'       \n");
		_sql.append("ORDER BY task_id ASC");

		return getNamedParameterJdbcTemplate().queryForObject(_sql.toString(),
				new MapSqlParameterSource("companyKey", companyKey)
						.addValue("projObjKey", projObjKey).addValue("udaSet", udaSet)
						.addValue("taskId", taskId),
				Integer.class);
	}

	/**
	 * Walks up the parent chain of a task until it reaches an archived ancestor or the project.
	 * Examples in project 10: task 50 under 40 (flag 'N') under 30 (flag 'Y') returns 30; task 50
	 * under 40 (flag 'N') under 10 returns 40; a task directly under the project returns itself.
	 */
	@Override
	public int getParentObjKeyByTaskObjKey(int companyKey, int projObjKey, int taskObjKey) {
		Integer parentTempKey = taskObjKey;
		Integer tempKey = taskObjKey;
		String archivedStr = "";

		do {
			StringBuilder _sql = new StringBuilder();
			_sql.append(" SELECT parent_obj_key \n");
			_sql.append(" FROM task \n");
			_sql.append(" WHERE company_key = :companyKey       \n");
			_sql.append("     AND proj_obj_key = :projObjKey    \n");
			_sql.append("     AND task_obj_key = :tempKey       \n");
			// Each step runs its own query. If a key has no row in this company and project,
			// queryForObject throws and the walk ends there.
			parentTempKey = getNamedParameterJdbcTemplate().queryForObject(_sql.toString(),
					new MapSqlParameterSource("companyKey", companyKey)
							.addValue("projObjKey", projObjKey).addValue("tempKey", tempKey),
					Integer.class);
			// Reaching the project key skips the flag read, so archivedStr keeps the empty value
			// left by the previous step and the loop returns the last task it reached.
			if (parentTempKey.intValue() != projObjKey)
				archivedStr = loadTaskArchivedFlag(companyKey, projObjKey, parentTempKey);

			// trim and the case-insensitive match accept 'y' and a padded 'Y '. The archived
			// parent itself is the value returned.
			if (archivedStr.trim().equalsIgnoreCase("Y")) {
				tempKey = parentTempKey;
			} else if (archivedStr != "") {
				// A flag such as 'N' means the parent is live: the walk moves up one level and the
				// flag is cleared so the next step starts fresh.
				archivedStr = "";
				tempKey = parentTempKey;
				continue;
			}
			return tempKey;
		} while (true);
	}

	/**
	 * Returns the raw flag text, leaving the comparison to the caller. A missing row raises
	 * EmptyResultDataAccessException.
	 */
	@Override
	public String loadTaskArchivedFlag(int companyKey, int projObjKey, int taskObjKey) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(" SELECT is_archived_flag \n");
		_sql.append(" FROM task \n");
		_sql.append(" WHERE company_key = :companyKey       \n");
		_sql.append("     AND proj_obj_key = :projObjKey    \n");
		_sql.append("     AND task_obj_key = :taskObjKey    \n");
		return getNamedParameterJdbcTemplate().queryForObject(_sql.toString(),
				new MapSqlParameterSource("companyKey", companyKey)
						.addValue("projObjKey", projObjKey).addValue("taskObjKey", taskObjKey),
				String.class);
	}

	/**
	 * Reads has_task for a task in a project. setHasTaskFlag writes 'Y', clearHasTaskFlag and
	 * createTask write 'N', and createTaskByMpp writes whatever the caller passed.
	 */
	@Override
	public String loadHasTask(int projObjKey, int taskObjKey) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(" SELECT has_task \n");
		_sql.append(" FROM task \n");
		_sql.append(" WHERE proj_obj_key = :projObjKey  \n");
		_sql.append("     AND task_obj_key = :taskObjKey    \n");
		return getNamedParameterJdbcTemplate().queryForObject(_sql.toString(),
				new MapSqlParameterSource("projObjKey", projObjKey)
						.addValue("taskObjKey", taskObjKey),
				String.class);
	}

	/**
	 * Lists each parent key that has at least one task of the UDA set anywhere in the company,
	 * once each and in ascending order.
	 */
	@Override
	public List<Integer> getParentObjKey(int companyKey, int udaSet) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(" SELECT DISTINCT parent_obj_key \n");
		_sql.append("    FROM task \n");
		_sql.append("    WHERE company_key = :companyKey    \n");
		_sql.append("      AND uda_set = :udaSet            \n");
		_sql.append("ORDER BY parent_obj_key ASC");

		return getNamedParameterJdbcTemplate().queryForList(_sql.toString(),
				new MapSqlParameterSource("companyKey", companyKey).addValue("udaSet", udaSet),
				Integer.class);
	}

    /**
     * Unlike updateTaskSeqNo, this matches on the task key alone, with no project condition.
     */
    @Override
    public void updateAllTaskSeqNo(int taskObjKey, int seqNo) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE task SET ").append("\n");
        _sql.append("    seq_no = :seqNo ").append("\n");
        _sql.append(" WHERE task_obj_key = :taskObjKey ").append("\n");

        SqlParameterSource params = new MapSqlParameterSource("taskObjKey", taskObjKey).addValue("seqNo", seqNo);
        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Returns a count, not a key: how many unarchived tasks of the project and UDA set hold value1
     * in the named column. Example: field1 'uda3', value1 'A' and two unarchived matches give 2.
     */
    @Override
    public int findTaskObjKetByUdaOrSda(
            int projObjKey,
            int udaSet,
            String field1,
            String value1) {

        // Column names are concatenated into the SQL, so only plain identifiers are accepted
        for (String field : new String[] {field1}) {
            // The pattern \w+ admits only letters, digits and underscores, so 'uda3' passes and
            // 'uda3 desc' throws before any SQL is built. A null field skips the check.
            if (field != null && !field.matches("\\w+")) {
                throw new IllegalArgumentException("Invalid column name: " + field);
            }
        }

        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT count(task_obj_key) ").append("\n");
        _sql.append(" FROM task ").append("\n");
        _sql.append(" WHERE proj_obj_key = :projObjKey  ").append("\n");
        _sql.append("     AND uda_set = :udaSet ").append("\n");
        _sql.append("     AND " + field1 + " = :value1  ").append("\n");
        _sql.append("     AND is_archived_flag= 'N' ").append("\n");

        return getNamedParameterJdbcTemplate().queryForObject(_sql.toString(),
                new MapSqlParameterSource("projObjKey", projObjKey)
                        .addValue("udaSet", udaSet)
                        .addValue("field1", field1)
                        .addValue("value1", value1), Integer.class);
    }


    /**
     * The two-column form counts a task only when both named columns equal their values on that
     * same task.
     */
    @Override
    public int findTaskObjKetByUdaOrSda(
            int projObjKey,
            int udaSet,
            String field1,
            String value1,
            String field2,
            String value2) {

        // Column names are concatenated into the SQL, so only plain identifiers are accepted
        for (String field : new String[] {field1, field2}) {
            if (field != null && !field.matches("\\w+")) {
                throw new IllegalArgumentException("Invalid column name: " + field);
            }
        }

        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT count(task_obj_key) ").append("\n");
        _sql.append(" FROM task ").append("\n");
        _sql.append(" WHERE proj_obj_key = :projObjKey  ").append("\n");
        _sql.append("     AND uda_set = :udaSet ").append("\n");
        _sql.append("     AND " + field1 + " = :value1  ").append("\n");
        _sql.append("     AND " + field2 + " = :value2  ").append("\n");
        _sql.append("     AND is_archived_flag= 'N' ").append("\n");

        return getNamedParameterJdbcTemplate().queryForObject(_sql.toString(),
                new MapSqlParameterSource("projObjKey", projObjKey)
                        .addValue("udaSet", udaSet)
                        .addValue("value1", value1)
                        .addValue("value2", value2), Integer.class);
    }

    /**
     * The three-column form checks each field against the identifier pattern before building the
     * SQL, then requires all three equalities on the same task.
     */
    @Override
    public int findTaskObjKetByUdaOrSda(
            int projObjKey,
            int udaSet,
            String field1,
            String value1,
            String field2,
            String value2,
            String field3,
            String value3) {

        // Column names are concatenated into the SQL, so only plain identifiers are accepted
        for (String field : new String[] {field1, field2, field3}) {
            if (field != null && !field.matches("\\w+")) {
                throw new IllegalArgumentException("Invalid column name: " + field);
            }
        }

        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT count(task_obj_key) ").append("\n");
        _sql.append(" FROM task ").append("\n");
        _sql.append(" WHERE proj_obj_key = :projObjKey  ").append("\n");
        _sql.append("     AND uda_set = :udaSet ").append("\n");
        _sql.append("     AND " + field1 + " = :value1  ").append("\n");
        _sql.append("     AND " + field2 + " = :value2  ").append("\n");
        _sql.append("     AND " + field3 + " = :value3  ").append("\n");
        _sql.append("     AND is_archived_flag= 'N' ").append("\n");

        return getNamedParameterJdbcTemplate().queryForObject(_sql.toString(),
                new MapSqlParameterSource("projObjKey", projObjKey)
                        .addValue("udaSet", udaSet)
                        .addValue("value1", value1)
                        .addValue("value2", value2)
                        .addValue("value3", value3), Integer.class);
    }

    /**
     * Records a punch-in on a task, keyed by project and task: uda0 gets the attendance date, uda5
     * the time and uda6 the IP, all stored as text.
     */
    @Override
    public void updateTaskPunchInTimeAndIP(int projObjKey, int taskObjKey, String attendDate, String timeIn, String ipIn) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE task SET ").append("\n");
        _sql.append("    uda0 = :attendDate, ").append("\n");
        _sql.append("    uda5 = :timeIn, ").append("\n");
        _sql.append("    uda6 = :ipIn ").append("\n");
        _sql.append(" WHERE proj_obj_key = :projObjKey ").append("\n");
        _sql.append(" AND task_obj_key = :taskObjKey ").append("\n");


        SqlParameterSource params = new MapSqlParameterSource("projObjKey", projObjKey)
                .addValue("taskObjKey", taskObjKey)
                .addValue("attendDate", attendDate)
                .addValue("timeIn", timeIn)
                .addValue("ipIn", ipIn);

        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Writes the given text into uda13 of one task, scoped by project. getPwRecord reads uda2, a
     * different column.
     */
    @Override
    public void updatePw(int projObjKey, int taskObjKey, String timeIn) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE task SET ").append("\n");
        _sql.append("    uda13 = :timeIn ").append("\n");
        _sql.append(" WHERE proj_obj_key = :projObjKey ").append("\n");
        _sql.append(" AND task_obj_key = :taskObjKey ").append("\n");


        SqlParameterSource params = new MapSqlParameterSource("projObjKey", projObjKey)
                .addValue("taskObjKey", taskObjKey)
                .addValue("timeIn", timeIn);

        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }
    /**
     * Writes the given text into uda14 of one task, scoped by project. getCwRecord reads uda4.
     */
    @Override
    public void updateCw(int projObjKey, int taskObjKey, String timeIn) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE task SET ").append("\n");
        _sql.append("    uda14 = :timeIn ").append("\n");
        _sql.append(" WHERE proj_obj_key = :projObjKey ").append("\n");
        _sql.append(" AND task_obj_key = :taskObjKey ").append("\n");


        SqlParameterSource params = new MapSqlParameterSource("projObjKey", projObjKey)
                .addValue("taskObjKey", taskObjKey)
                .addValue("timeIn", timeIn);

        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Records the punch-out side in uda9 and uda10, leaving the columns written by
     * updateTaskPunchInTimeAndIP as they are.
     */
    @Override
    public void updateTaskPunchOutTimeAndIP(int projObjKey, int taskObjKey, String timeOut, String ipOut) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE task SET ").append("\n");
        _sql.append("    uda9 = :timeOut, ").append("\n");
        _sql.append("    uda10 = :ipOut ").append("\n");
        _sql.append(" WHERE proj_obj_key = :projObjKey ").append("\n");
        _sql.append(" AND task_obj_key = :taskObjKey ").append("\n");

        SqlParameterSource params = new MapSqlParameterSource("projObjKey", projObjKey)
                .addValue("taskObjKey", taskObjKey)
                .addValue("timeOut", timeOut)
                .addValue("ipOut", ipOut);

        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Finds the single unarchived task of the UDA set created on a given calendar day by the user
     * passed as taskOwnerKey. That key is compared with created_by, not task_owner_key. No match
     * or several matches make queryForObject throw.
     */
    @Override
    public int getTaskObjKeyByCreatedAt(
            int projObjKey,
            String date,
            int udaSet,
            int taskOwnerKey) {

        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT task_obj_key ").append("\n");
        _sql.append(" FROM task ").append("\n");
        _sql.append(" WHERE proj_obj_key = :projObjKey  ").append("\n");
        // Both sides are cast to DATE, so the time of creation is ignored, and the bound string
        // must be text the database can cast to a date.
        _sql.append("     AND cast(created_at as DATE) = cast( :date as DATE)   ").append("\n");
        _sql.append("     AND uda_set  = :udaSet        ").append("\n");
        _sql.append("     AND created_by  = :taskOwnerKey   ").append("\n");
        _sql.append("     AND is_archived_flag  = 'N'   ").append("\n");


        SqlParameterSource params = new MapSqlParameterSource("projObjKey", projObjKey)
                .addValue("date", date)
                .addValue("udaSet", udaSet)
                .addValue("taskOwnerKey", taskOwnerKey);

        return getNamedParameterJdbcTemplate().queryForObject(_sql.toString(), params, Integer.class);
    }

    /**
     * An attendance lookup fixed to UDA set 3 that returns the earliest unarchived task a user
     * created on the given day.
     */
    @Override
    public int getTaskObjKeyOfAttendanceRecord(
            int projObjKey,
            int userKey,
            String attendDate) {

        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT task_obj_key ").append("\n");
        _sql.append(" FROM task ").append("\n");
        _sql.append(" WHERE proj_obj_key = :projObjKey  ").append("\n");
        _sql.append("     AND cast(created_at as DATE) = cast( :attendDate as DATE) ").append("\n");
        _sql.append("     AND uda_set = 3       ").append("\n");
        _sql.append("     AND created_by  = :userKey    ").append("\n");
        _sql.append("     AND is_archived_flag  = 'N'   ").append("\n");
        // Ordering by created_at and fetching one row returns the day's first record when several
        // exist, so only a day with no record makes queryForObject throw.
        _sql.append("     ORDER BY created_at ASC ").append("\n");
        _sql.append("     FETCH FIRST 1 ROWS ONLY ").append("\n");

        SqlParameterSource params = new MapSqlParameterSource("projObjKey", projObjKey)
                .addValue("attendDate", attendDate)
                .addValue("userKey", userKey);

        return getNamedParameterJdbcTemplate().queryForObject(_sql.toString(), params, Integer.class);
    }

    /**
     * Sets the archived flag to any caller value, scoped by project. archiveTask and unarchiveTask
     * write only 'Y' or 'N' and have no project check.
     */
    @Override
    public void updateTaskAttendanceRecordFlag(int projObjKey, int taskObjKey, String isArchivedFlag) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE task SET ").append("\n");
        _sql.append("    is_archived_flag = :isArchivedFlag ").append("\n");
        _sql.append(" WHERE proj_obj_key = :projObjKey ").append("\n");
        _sql.append(" AND task_obj_key = :taskObjKey ").append("\n");

        SqlParameterSource params = new MapSqlParameterSource("projObjKey", projObjKey)
                .addValue("taskObjKey", taskObjKey)
                .addValue("isArchivedFlag", isArchivedFlag);

        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Returns uda2 of one task as text. A NULL column comes back as null, and a missing task
     * raises EmptyResultDataAccessException.
     */
    @Override
    public String getPwRecord(int projObjKey, int taskObjKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT uda2 ").append("\n");
        _sql.append(" FROM task ").append("\n");
        _sql.append(" WHERE proj_obj_key = :projObjKey  ").append("\n");
        _sql.append("     AND task_obj_key = :taskObjKey    ").append("\n");

        return getNamedParameterJdbcTemplate().queryForObject(_sql.toString(),
                new MapSqlParameterSource("projObjKey", projObjKey)
                        .addValue("taskObjKey", taskObjKey),String.class);
    }

    /**
     * Returns uda4 of one task as text, with the same null and missing-row behaviour as
     * getPwRecord.
     */
    @Override
    public String getCwRecord(int projObjKey, int taskObjKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT uda4 ").append("\n");
        _sql.append(" FROM task ").append("\n");
        _sql.append(" WHERE proj_obj_key = :projObjKey  ").append("\n");
        _sql.append("     AND task_obj_key = :taskObjKey    ").append("\n");

        return getNamedParameterJdbcTemplate().queryForObject(_sql.toString(),
                new MapSqlParameterSource("projObjKey", projObjKey)
                        .addValue("taskObjKey", taskObjKey),String.class);
    }

    /**
     * Performs the same read as loadTaskArchivedFlag but keyed by project and task only, with no
     * company condition.
     */
    @Override
    public String getTaskObjKeyIsArchivedFlag(int projObjKey, int taskObjKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT is_archived_flag ").append("\n");
        _sql.append(" FROM task ").append("\n");
        _sql.append(" WHERE proj_obj_key = :projObjKey  ").append("\n");
        _sql.append("     AND task_obj_key = :taskObjKey    ").append("\n");

        return getNamedParameterJdbcTemplate().queryForObject(_sql.toString(),
                new MapSqlParameterSource("projObjKey", projObjKey)
                        .addValue("taskObjKey", taskObjKey),
                        String.class);
    }

    /**
     * Returns the keys of every archived task in the project, any UDA set, or an empty list when
     * there are none.
     */
    @Override
    public List<Integer> getArchivedTaskObjKeyInProject(int projObjKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT task_obj_key ").append("\n");
        _sql.append(" FROM task ").append("\n");
        _sql.append(" WHERE proj_obj_key = :projObjKey  ").append("\n");
        _sql.append("     AND is_archived_flag = 'Y'    ").append("\n");

        return getNamedParameterJdbcTemplate().queryForList(_sql.toString(),
                new MapSqlParameterSource("projObjKey", projObjKey)
                        .addValue("projObjKey", projObjKey),
                Integer.class);
    }


    /**
     * Always writes 'N' as the milestone flag, bound as a parameter rather than taken from the
     * caller. Company, project and task must all match.
     */
    @Override
    public void updateTaskBaseMilestoneData(int companyKey, int projObjKey, int taskObjKey) {
        // The separator comes from the JVM's line.separator property, so the SQL text differs
        // between platforms; SQL treats either form as whitespace.
        String newLine = System.getProperty("line.separator");
        StringBuilder sql = new StringBuilder();
        sql.append("UPDATE task").append(newLine);
        sql.append("SET is_milestone_flag = :isMilestoneFlag").append(newLine);
        sql.append("WHERE (company_key = :companyKey AND proj_obj_key = :projObjKey AND task_obj_key = :taskObjKey)").append(newLine);

        MapSqlParameterSource sqlParameter = new MapSqlParameterSource();
        sqlParameter.addValue("isMilestoneFlag", "N");
        sqlParameter.addValue("companyKey", companyKey);
        sqlParameter.addValue("projObjKey", projObjKey);
        sqlParameter.addValue("taskObjKey", taskObjKey);

        getNamedParameterJdbcTemplate().update(sql.toString(), sqlParameter);
    }

    /**
     * Changes only the uncommitted percent_completion row, the same row the task loaders join as
     * pc. Committed rows keep their values.
     */
    @Override
    public void updatePercentCompletionInPeriod(int projObjKey, int taskObjKey, float percentage) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE percent_completion SET ").append("\n");
        _sql.append("   percentage = :percentage ").append("\n");
        _sql.append(" WHERE proj_obj_key = :projObjKey AND obj_key = :taskObjKey AND committed_flag = 'N'");

        SqlParameterSource params = new MapSqlParameterSource("projObjKey", projObjKey)
                .addValue("taskObjKey", taskObjKey)
                .addValue("percentage", percentage);

        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Queues a solve request with the database's CURRENT_TIMESTAMP as queued_at. None of the
     * methods shown reads or removes rows from temp_schedule_solve_cmd.
     */
    @Override
    public void insertTempScheduleSolveCmd(int processInstanceKey, String userId) {
        String sql = "INSERT INTO temp_schedule_solve_cmd (process_instance_key, user_id, queued_at) "
                + "VALUES (:processInstanceKey, :userId, CURRENT_TIMESTAMP)";
        SqlParameterSource params = new MapSqlParameterSource("processInstanceKey", processInstanceKey)
                .addValue("userId", userId);
        getNamedParameterJdbcTemplate().update(sql, params);
    }
}
