/*
 * Reads and writes task-level and project-level performance figures, plus the warning and
 * reminding thresholds in spi_params and cpi_params, as plain SQL run through the
 * NamedParameterJdbcTemplate that DaoBase supplies. Every method builds its statement in a
 * StringBuilder, binds named values with a MapSqlParameterSource and maps rows with row mappers
 * from the mapper package. The class keeps no fields, so the database is the only shared state.
 * Task rows live in proj_performance and project rows in proj_performance_master. The update
 * methods change only rows that a create method has already inserted. A settings row whose
 * proj_obj_key is 0 serves as the per-company default.
 */
package com.fenmetia.tm.data.dao;

import com.fenmetia.framework.common.DaoBase;
import com.fenmetia.framework.common.Literal;
import com.fenmetia.tm.data.MyWorkItem;
import com.fenmetia.tm.data.ProjStatistics;
import com.fenmetia.tm.data.ScheduleStatistics;
import com.fenmetia.tm.data.SpiSetting;
import com.fenmetia.tm.data.TaskStatistics;
import com.fenmetia.tm.data.TaskTrace;
import com.fenmetia.tm.data.dao.mapper.BeanPropertyRowMapper;
import com.fenmetia.tm.data.dao.mapper.MyWorkItemRowMapper;
import com.fenmetia.tm.data.dao.mapper.TaskTraceRowMapper;

import java.util.List;

import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.stereotype.Repository;

/**
 * Spring registers this class as a repository bean. It inherits access to the JDBC template from
 * DaoBase and declares no fields, so one instance can serve concurrent callers; each call sees
 * only its own local StringBuilder and parameter source.
 */
@Repository
public class StatisticsDao extends DaoBase implements StatisticsDaoIF {

    /**
     * The constructor does nothing; the template it needs is reached through the inherited
     * getNamedParameterJdbcTemplate at call time.
     */
    public StatisticsDao() {
    }

    /**
     * Returns one TaskTrace per task of a project, read from proj_task_view and limited to the
     * given company so keys from another company never match. An empty list, not an exception,
     * comes back when the project has no tasks in the view.
     */
    @Override
    public List<TaskTrace> loadAllTaskTracesByProj(int companyKey, int projObjKey) {

        // Each fragment ends in a newline, so adjacent column names and keywords never run
        // together when the pieces are concatenated.
        StringBuilder _sql = new StringBuilder();
        _sql.append("SELECT company_key, \n");
        _sql.append("    proj_obj_key, \n");
        _sql.append("    parent_obj_key, \n");
        _sql.append("    task_obj_key, \n");
        _sql.append("    ownerID, \n");
        _sql.append("    ownerKey, \n");
        _sql.append("    normal_weight, \n");
        _sql.append("    abs_weight, \n");
        _sql.append("    percentage_est_method, \n");
        _sql.append("    percent_completion_in_period, \n");
        _sql.append("    percent_completion_to_date, \n");
        _sql.append("    baseline_start, \n");
        _sql.append("    baseline_finish, \n");
        _sql.append("    baseline_duration, \n");
        _sql.append("    actual_start, \n");
        _sql.append("    actual_finish, \n");
        _sql.append("    planned_start, \n");
        _sql.append("    planned_finish \n");
        // proj_task_view already carries the baseline, actual and planned dates, so no joins are
        // needed here; the column list must stay in step with what TaskTraceRowMapper reads.
        _sql.append("FROM proj_task_view \n");
        _sql.append("WHERE company_key = :companyKey \n");
        _sql.append("    AND proj_obj_key = :projObjKey \n");
        // Sorting by task_obj_key gives callers a stable ascending order. For example, tasks keyed
        // 7, 3 and 12 come back as 3, 7, 12.
        _sql.append("ORDER BY task_obj_key");

        // Both named parameters in the SQL are bound here; a name added to the SQL without a
        // matching addValue makes the template throw before the statement runs.
        return getNamedParameterJdbcTemplate().query(_sql.toString(),
                new MapSqlParameterSource("companyKey", companyKey).
                addValue("projObjKey", projObjKey),
                new TaskTraceRowMapper());
    }

    /**
     * Loads the trace of a single task with the same column list as loadAllTaskTracesByProj,
     * narrowed by task_obj_key as well as company and project.
     */
    @Override
    public TaskTrace loadTaskTrace(int companyKey, int projObjKey, int taskObjKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append("SELECT company_key, \n");
        _sql.append("    proj_obj_key, \n");
        _sql.append("    parent_obj_key, \n");
        _sql.append("    task_obj_key, \n");
        _sql.append("    ownerID, \n");
        _sql.append("    ownerKey, \n");
        _sql.append("    normal_weight, \n");
        _sql.append("    abs_weight, \n");
        _sql.append("    percentage_est_method, \n");
        _sql.append("    percent_completion_in_period, \n");
        _sql.append("    percent_completion_to_date, \n");
        _sql.append("    baseline_start, \n");
        _sql.append("    baseline_finish, \n");
        _sql.append("    baseline_duration, \n");
        _sql.append("    actual_start, \n");
        _sql.append("    actual_finish, \n");
        _sql.append("    planned_start, \n");
        _sql.append("    planned_finish \n");
        _sql.append("FROM proj_task_view \n");
        _sql.append("WHERE company_key = :companyKey \n");
        _sql.append("    AND proj_obj_key = :projObjKey \n");
        _sql.append("    AND task_obj_key = :taskObjKey");
        // queryForObject expects exactly one row. No matching task raises
        // EmptyResultDataAccessException and more than one raises
        // IncorrectResultSizeDataAccessException, so callers must handle a missing task
        // themselves.
        return (TaskTrace) getNamedParameterJdbcTemplate().queryForObject(_sql.toString(),
                new MapSqlParameterSource("companyKey", companyKey).
                addValue("projObjKey", projObjKey).
                addValue("taskObjKey", taskObjKey),
                new TaskTraceRowMapper());
    }

    /**
     * Returns every proj_performance row of a project, parent and leaf tasks alike, enriched with
     * weights and flags from task and dates from task_schedule. The Sub variants below use the
     * same column list with an extra filter, so a column added here must be added to all of them
     * for the shared mapper to see it.
     */
    @Override
    public List<TaskStatistics> loadAllTaskStatisticsByProj(int companyKey, int projObjKey) {

        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT p.company_key, \n");
        _sql.append("    p.proj_obj_key, \n");
        _sql.append("    p.task_obj_key, \n");
        _sql.append("    p.task_owner_key, \n");
        _sql.append("    p.state, \n");
        _sql.append("    p.worker_state, \n");
        _sql.append("    p.pv, \n");
        _sql.append("    p.ev, \n");
        _sql.append("    p.ac, \n");
        _sql.append("    p.sp, \n");
        _sql.append("    p.pp, \n");
        // The alias gives this column the label normal_weight, the same label proj_task_view uses,
        // so TaskStatistics and TaskTrace see one name for the weight.
        _sql.append("    t.weight as normal_weight, \n");
        _sql.append("    t.abs_weight, \n");
        _sql.append("    t.percentage_est_method, \n");
        _sql.append("    ts.actual_start, \n");
        _sql.append("    ts.actual_finish, \n");
        _sql.append("    ts.planned_start, \n");
        _sql.append("    ts.planned_finish, \n");
        _sql.append("    t.task_summary, \n");
        _sql.append("    t.is_milestone_flag, \n");
        _sql.append("    p.is_parent_task_flag \n");
        // proj_performance (alias p) drives the query; the other tables only add detail.
        _sql.append("FROM proj_performance p \n");
        // The outer joins keep a proj_performance row even when its task or schedule row is
        // missing; in that case the task and schedule columns arrive as null.
        _sql.append("    LEFT OUTER JOIN task t on t.task_obj_key = p.task_obj_key \n");
        _sql.append("    LEFT OUTER JOIN task_schedule ts ON ts.task_obj_key = p.task_obj_key \n");
        _sql.append("WHERE p.company_key = :companyKey \n");
        _sql.append("    AND p.proj_obj_key = :projObjKey \n");
        _sql.append("ORDER BY p.task_obj_key");

        // The result is one bean per row, in task-key order, and an empty list when the project
        // has no statistics rows.
        return (List<TaskStatistics>) getNamedParameterJdbcTemplate().query(_sql.toString(),
                new MapSqlParameterSource("companyKey", companyKey).
                addValue("projObjKey", projObjKey),
                BeanPropertyRowMapper.newInstance(
                TaskStatistics.class));
    }

    /**
     * Same as loadAllTaskStatisticsByProj but restricted to leaf tasks. For example, with parent A
     * flagged 'Y' and children B and C flagged 'N', only B and C are returned.
     */
    @Override
    public List<TaskStatistics> loadAllSubTaskStatisticsByProj(int companyKey, int projObjKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append("SELECT p.company_key, \n");
        _sql.append("    p.proj_obj_key, \n");
        _sql.append("    p.task_obj_key, \n");
        _sql.append("    p.task_owner_key, \n");
        _sql.append("    p.state, \n");
        _sql.append("    p.worker_state, \n");
        _sql.append("    p.pv, \n");
        _sql.append("    p.ev, \n");
        _sql.append("    p.ac, \n");
        _sql.append("    p.sp, \n");
        _sql.append("    p.pp, \n");
        _sql.append("    t.weight as normal_weight, \n");
        _sql.append("    t.abs_weight, \n");
        _sql.append("    t.percentage_est_method, \n");
        _sql.append("    ts.actual_start, \n");
        _sql.append("    ts.actual_finish, \n");
        _sql.append("    ts.planned_start, \n");
        _sql.append("    ts.planned_finish, \n");
        _sql.append("    t.task_summary, \n");
        _sql.append("    t.is_milestone_flag, \n");
        _sql.append("    p.is_parent_task_flag \n");
        _sql.append("FROM proj_performance p \n");
        _sql.append("    LEFT OUTER JOIN task t on t.task_obj_key = p.task_obj_key \n");
        _sql.append("    LEFT OUTER JOIN task_schedule ts ON ts.task_obj_key = p.task_obj_key \n");
        _sql.append("WHERE p.company_key = :companyKey \n");
        _sql.append("    AND p.proj_obj_key = :projObjKey \n");
        // Only rows whose flag equals 'N' pass; rows flagged 'Y' and rows with a null flag are
        // both excluded, since a comparison with null is never true.
        _sql.append("    AND p.is_parent_task_flag = 'N' \n");
        _sql.append("ORDER BY p.task_obj_key");

        return (List<TaskStatistics>) getNamedParameterJdbcTemplate().query(_sql.toString(),
                new MapSqlParameterSource("companyKey", companyKey).
                addValue("projObjKey", projObjKey),
                BeanPropertyRowMapper.newInstance(
                TaskStatistics.class));
    }

    /**
     * Company-wide version of the leaf-task query: no project filter, so rows from every project
     * of the company come back together, still ordered only by task key rather than grouped by
     * project.
     */
    @Override
    public List<TaskStatistics> loadAllSubTaskStatistics(int companyKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append("SELECT p.company_key, \n");
        _sql.append("    p.proj_obj_key, \n");
        _sql.append("    p.task_obj_key, \n");
        _sql.append("    p.task_owner_key, \n");
        _sql.append("    p.state, \n");
        _sql.append("    p.worker_state, \n");
        _sql.append("    p.pv, \n");
        _sql.append("    p.ev, \n");
        _sql.append("    p.ac, \n");
        _sql.append("    p.sp, \n");
        _sql.append("    p.pp, \n");
        _sql.append("    t.weight as normal_weight, \n");
        _sql.append("    t.abs_weight, \n");
        _sql.append("    t.percentage_est_method, \n");
        _sql.append("    ts.actual_start, \n");
        _sql.append("    ts.actual_finish, \n");
        _sql.append("    ts.planned_start, \n");
        _sql.append("    ts.planned_finish, \n");
        _sql.append("    t.task_summary, \n");
        _sql.append("    t.is_milestone_flag, \n");
        _sql.append("    p.is_parent_task_flag \n");
        _sql.append("FROM proj_performance p \n");
        _sql.append("    LEFT OUTER JOIN task t on t.task_obj_key = p.task_obj_key \n");
        _sql.append("    LEFT OUTER JOIN task_schedule ts ON ts.task_obj_key = p.task_obj_key \n");
        // Without a proj_obj_key condition the result size grows with the whole company's task
        // count.
        _sql.append("WHERE p.company_key = :companyKey \n");
        _sql.append("    AND p.is_parent_task_flag = 'N' \n");
        _sql.append("ORDER BY p.task_obj_key");

        return (List<TaskStatistics>) getNamedParameterJdbcTemplate().query(_sql.toString(),
                new MapSqlParameterSource("companyKey", companyKey),
                BeanPropertyRowMapper.newInstance(
                TaskStatistics.class));
    }

    /**
     * Project-wide task statistics narrowed to one state value; the value is compared as given, so
     * any int that matches no stored state simply yields an empty list.
     */
    @Override
    public List<TaskStatistics> loadAllTaskStatisticsByProjAndState(int companyKey,
            int projObjKey, int state) {

        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT p.company_key, \n");
        _sql.append("    p.proj_obj_key, \n");
        _sql.append("    p.task_obj_key, \n");
        _sql.append("    p.task_owner_key, \n");
        _sql.append("    p.state, \n");
        _sql.append("    p.worker_state, \n");
        _sql.append("    p.pv, \n");
        _sql.append("    p.ev, \n");
        _sql.append("    p.ac, \n");
        _sql.append("    p.sp, \n");
        _sql.append("    p.pp, \n");
        _sql.append("    t.weight as normal_weight, \n");
        _sql.append("    t.abs_weight, \n");
        _sql.append("    t.percentage_est_method, \n");
        _sql.append("    ts.actual_start, \n");
        _sql.append("    ts.actual_finish, \n");
        _sql.append("    ts.planned_start, \n");
        _sql.append("    ts.planned_finish, \n");
        _sql.append("    t.task_summary, \n");
        _sql.append("    t.is_milestone_flag, \n");
        _sql.append("    p.is_parent_task_flag \n");
        _sql.append("FROM proj_performance p \n");
        _sql.append("    LEFT OUTER JOIN task t on t.task_obj_key = p.task_obj_key \n");
        _sql.append("    LEFT OUTER JOIN task_schedule ts ON ts.task_obj_key = p.task_obj_key \n");
        _sql.append("WHERE p.company_key = :companyKey \n");
        _sql.append("    AND p.proj_obj_key = :projObjKey \n");
        // The state test is applied to proj_performance.state, not to any column of task or
        // task_schedule.
        _sql.append("    AND p.state = :state \n");
        _sql.append("ORDER BY p.task_obj_key");


        return (List<TaskStatistics>) getNamedParameterJdbcTemplate().query(_sql.toString(),
                new MapSqlParameterSource("companyKey", companyKey).
                addValue("projObjKey", projObjKey).
                addValue("state", state),
                BeanPropertyRowMapper.newInstance(
                TaskStatistics.class));
    }

    /**
     * Combines the project, state and leaf-task filters; a row appears only when all three
     * conditions hold.
     */
    @Override
    public List<TaskStatistics> loadAllSubTaskStatisticsByProjAndState(int companyKey,
            int projObjKey, int state) {
        StringBuilder _sql = new StringBuilder();
        _sql.append("SELECT p.company_key, \n");
        _sql.append("    p.proj_obj_key, \n");
        _sql.append("    p.task_obj_key, \n");
        _sql.append("    p.task_owner_key, \n");
        _sql.append("    p.state, \n");
        _sql.append("    p.worker_state, \n");
        _sql.append("    p.pv, \n");
        _sql.append("    p.ev, \n");
        _sql.append("    p.ac, \n");
        _sql.append("    p.sp, \n");
        _sql.append("    p.pp, \n");
        _sql.append("    t.weight as normal_weight, \n");
        _sql.append("    t.abs_weight, \n");
        _sql.append("    t.percentage_est_method, \n");
        _sql.append("    ts.actual_start, \n");
        _sql.append("    ts.actual_finish, \n");
        _sql.append("    ts.planned_start, \n");
        _sql.append("    ts.planned_finish, \n");
        _sql.append("    t.task_summary, \n");
        _sql.append("    t.is_milestone_flag, \n");
        _sql.append("    p.is_parent_task_flag \n");
        _sql.append("FROM proj_performance p \n");
        _sql.append("    LEFT OUTER JOIN task t on t.task_obj_key = p.task_obj_key \n");
        _sql.append("    LEFT OUTER JOIN task_schedule ts ON ts.task_obj_key = p.task_obj_key \n");
        _sql.append("WHERE p.company_key = :companyKey \n");
        _sql.append("    AND p.proj_obj_key = :projObjKey \n");
        _sql.append("    AND p.state = :state \n");
        _sql.append("    AND p.is_parent_task_flag = 'N' \n");
        _sql.append("ORDER BY p.task_obj_key");

        return (List<TaskStatistics>) getNamedParameterJdbcTemplate().query(_sql.toString(),
                new MapSqlParameterSource("companyKey", companyKey).
                addValue("projObjKey", projObjKey).
                addValue("state", state),
                BeanPropertyRowMapper.newInstance(
                TaskStatistics.class));
    }

    /**
     * Collects the statistics rows owned by one user across all projects of the company, including
     * parent tasks.
     */
    @Override
    public List<TaskStatistics> loadAllTaskStatisticsByUser(int companyKey, int userKey) {

        StringBuilder _sql = new StringBuilder();
        _sql.append("SELECT p.company_key, \n");
        _sql.append("    p.proj_obj_key, \n");
        _sql.append("    p.task_obj_key, \n");
        _sql.append("    p.task_owner_key, \n");
        _sql.append("    p.state, \n");
        _sql.append("    p.worker_state, \n");
        _sql.append("    p.pv, \n");
        _sql.append("    p.ev, \n");
        _sql.append("    p.ac, \n");
        _sql.append("    p.sp, \n");
        _sql.append("    p.pp, \n");
        _sql.append("    t.weight as normal_weight, \n");
        _sql.append("    t.abs_weight, \n");
        _sql.append("    t.percentage_est_method, \n");
        _sql.append("    ts.actual_start, \n");
        _sql.append("    ts.actual_finish, \n");
        _sql.append("    ts.planned_start, \n");
        _sql.append("    ts.planned_finish, \n");
        _sql.append("    t.task_summary, \n");
        _sql.append("    t.is_milestone_flag, \n");
        _sql.append("    p.is_parent_task_flag \n");
        _sql.append("FROM proj_performance p \n");
        _sql.append("    LEFT OUTER JOIN task t on t.task_obj_key = p.task_obj_key \n");
        _sql.append("    LEFT OUTER JOIN task_schedule ts ON ts.task_obj_key = p.task_obj_key \n");
        _sql.append("WHERE p.company_key = :companyKey \n");
        // Ownership is decided by task_owner_key stored in proj_performance, which updateTaskOwner
        // and the update methods keep in step; task.task_owner_key is not consulted.
        _sql.append("    AND p.task_owner_key = :userKey \n");
        _sql.append("ORDER BY p.task_obj_key");

        return getNamedParameterJdbcTemplate().query(_sql.toString(),
                new MapSqlParameterSource("companyKey", companyKey).
                addValue("userKey", userKey),
                BeanPropertyRowMapper.newInstance(
                TaskStatistics.class));
    }

    /**
     * Leaf-task subset of loadAllTaskStatisticsByUser, using the same 'N' flag test as the other
     * Sub queries.
     */
    @Override
    public List<TaskStatistics> loadAllSubTaskStatisticsByUser(int companyKey, int userKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append("SELECT p.company_key, \n");
        _sql.append("    p.proj_obj_key, \n");
        _sql.append("    p.task_obj_key, \n");
        _sql.append("    p.task_owner_key, \n");
        _sql.append("    p.state, \n");
        _sql.append("    p.worker_state, \n");
        _sql.append("    p.pv, \n");
        _sql.append("    p.ev, \n");
        _sql.append("    p.ac, \n");
        _sql.append("    p.sp, \n");
        _sql.append("    p.pp, \n");
        _sql.append("    t.weight as normal_weight, \n");
        _sql.append("    t.abs_weight, \n");
        _sql.append("    t.percentage_est_method, \n");
        _sql.append("    ts.actual_start, \n");
        _sql.append("    ts.actual_finish, \n");
        _sql.append("    ts.planned_start, \n");
        _sql.append("    ts.planned_finish, \n");
        _sql.append("    t.task_summary, \n");
        _sql.append("    t.is_milestone_flag, \n");
        _sql.append("    p.is_parent_task_flag \n");
        _sql.append("FROM proj_performance p \n");
        _sql.append("    LEFT OUTER JOIN task t on t.task_obj_key = p.task_obj_key \n");
        _sql.append("    LEFT OUTER JOIN task_schedule ts ON ts.task_obj_key = p.task_obj_key \n");
        _sql.append("WHERE p.company_key = :companyKey \n");
        _sql.append("    AND p.task_owner_key = :userKey \n");
        _sql.append("    AND p.is_parent_task_flag = 'N' \n");
        _sql.append("ORDER BY p.task_obj_key");

        return getNamedParameterJdbcTemplate().query(_sql.toString(),
                new MapSqlParameterSource("companyKey", companyKey).
                addValue("userKey", userKey),
                BeanPropertyRowMapper.newInstance(
                TaskStatistics.class));
    }

    /**
     * Lists the open work items assigned to a user, each with its iteration's planned dates and
     * its project name. A work item is returned only when its status is not completed, its
     * iteration and the item itself are not archived, and its project is either without a process
     * instance or sits in a state instance that is neither finished nor rejected.
     */
    @Override
    public List<MyWorkItem> loadAllWorkitemStatisticsByUser(int companyKey, int userKey) {

        // Unlike the other queries these fragments carry no newlines, so each one begins with
        // spaces to keep words from joining; removing a leading space would merge tokens such as a
        // column name and FROM.
        StringBuilder statement = new StringBuilder();
        statement.append("SELECT");
        statement.append("  workitem.workitem_obj_key,");
        statement.append("  workitem.company_key,");
        statement.append("  workitem.proj_obj_key,");
        statement.append("  workitem.parent_obj_key,");
        statement.append("  workitem.status_obj_key,");
        statement.append("  workitem.priority,");
        statement.append("  workitem.created_at,");
        statement.append("  workitem.created_by,");
        statement.append("  workitem.last_modified_at,");
        statement.append("  workitem.is_archived_flag,");
        statement.append("  workitem.id,");
        statement.append("  workitem.summary,");
        statement.append("  workitem.description,");
        statement.append("  workitem.owner,");
        statement.append("  workitem.hours_planned,");
        statement.append("  workitem.hours_spent,");
        statement.append("  workitem.version,");
        statement.append("  iteration.planned_start,");
        statement.append("  iteration.planned_finish,");
        statement.append("  project.proj_name");
        // The inner join to status drops any work item whose status row is flagged completed, and
        // also any item whose status key has no status row at all.
        statement.append("  FROM (((workitem INNER JOIN status ON workitem.status_obj_key = status.status_obj_key AND status.is_completed_flag = 'N')");
        // The iteration join both supplies planned_start and planned_finish and drops items whose
        // parent iteration is archived.
        statement.append("  INNER JOIN iteration ON workitem.parent_obj_key = iteration.iteration_obj_key AND iteration.is_archived_flag = 'N') ");
        // Joining project adds proj_name; an item whose project row is missing is dropped by this
        // inner join.
        statement.append("  INNER JOIN project ON workitem.proj_obj_key = project.proj_obj_key ) ");
       // Three nested IN subqueries walk from iteration to project to state_instance. The three
       // ORs sit inside the project subquery, so a project with a null or zero
       // process_instance_key qualifies whatever its state instance; otherwise its state instance
       // must be open.
       statement.append("  WHERE workitem.parent_obj_key "
                + "        IN(select iteration_obj_key FROM iteration WHERE iteration.proj_obj_key "
                + "        IN(select proj_obj_key FROM project WHERE project.process_instance_key is null or project.process_instance_key = 0 or project.state_instance_key "
                + "        IN(select state_instance_key FROM state_instance WHERE ");
        // The three closing parentheses end the state_instance, project and iteration subqueries
        // in turn, after which the plain conditions on workitem follow.
        statement.append(" is_finished_state_flag = 'N' AND is_rejected_state_flag = 'N'))) AND");
        statement.append("        workitem.is_archived_flag = 'N' AND");
        statement.append("        workitem.company_key = :companyKey AND");
        // The owner column is compared with the user key, bound under the name ownerObjKey.
        statement.append("        workitem.owner = :ownerObjKey ");


         // MyWorkItemRowMapper turns each row into a MyWorkItem. The SQL has no ORDER BY, so the
         // order of the list is whatever the database returns.
         return getNamedParameterJdbcTemplate().query(statement.toString(),
                new MapSqlParameterSource("companyKey", companyKey).
                addValue("ownerObjKey", userKey),
                new MyWorkItemRowMapper());
       
    }

    /**
     * Single-row counterpart of loadAllTaskStatisticsByProj; queryForObject throws when the task
     * has no proj_performance row in that company and project, or when the joins produce several
     * rows for it.
     */
    @Override
    public TaskStatistics loadTaskStatistics(int companyKey, int projObjKey, int taskObjKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append("SELECT p.company_key, \n");
        _sql.append("    p.proj_obj_key, \n");
        _sql.append("    p.task_obj_key, \n");
        _sql.append("    p.task_owner_key, \n");
        _sql.append("    p.state, \n");
        _sql.append("    p.worker_state, \n");
        _sql.append("    p.pv, \n");
        _sql.append("    p.ev, \n");
        _sql.append("    p.ac, \n");
        _sql.append("    p.sp, \n");
        _sql.append("    p.pp, \n");
        _sql.append("    t.weight as normal_weight, \n");
        _sql.append("    t.abs_weight, \n");
        _sql.append("    t.percentage_est_method, \n");
        _sql.append("    ts.actual_start, \n");
        _sql.append("    ts.actual_finish, \n");
        _sql.append("    ts.planned_start, \n");
        _sql.append("    ts.planned_finish, \n");
        _sql.append("    t.task_summary, \n");
        _sql.append("    t.is_milestone_flag, \n");
        _sql.append("    p.is_parent_task_flag \n");
        _sql.append("FROM proj_performance p \n");
        _sql.append("    LEFT OUTER JOIN task t on t.task_obj_key = p.task_obj_key \n");
        _sql.append("    LEFT OUTER JOIN task_schedule ts ON ts.task_obj_key = p.task_obj_key \n");
        _sql.append("WHERE p.company_key = :companyKey \n");
        _sql.append("    AND p.proj_obj_key = :projObjKey \n");
        _sql.append("    AND p.task_obj_key = :taskObjKey");
        return (TaskStatistics) getNamedParameterJdbcTemplate().queryForObject(_sql.toString(),
                new MapSqlParameterSource("companyKey", companyKey).
                addValue("projObjKey", projObjKey).
                addValue("taskObjKey", taskObjKey),
                BeanPropertyRowMapper.newInstance(
                TaskStatistics.class));
    }

    /**
     * Loads the summary of one project by combining proj_performance_master (alias m) with the
     * project, its owner's user row, its state instance and its status days. Several figures are
     * renamed with aliases such as tasks and finished_tasks so they line up with the
     * ProjStatistics property names.
     */
    @Override
    public ProjStatistics loadProjStatisticsByProj(int companyKey, int projObjKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append("SELECT m.company_key, \n");
        _sql.append("    m.proj_obj_key, \n");
        _sql.append("    p.proj_name, \n");
        _sql.append("    p.proj_owner_id, \n");
        // The owner's display name comes from tm_user; the project itself stores only
        // proj_owner_id.
        _sql.append("    u.user_name as proj_owner_name, \n");
        _sql.append("    p.status as state_key, \n");
        _sql.append("    si.display as state_name, \n");
        _sql.append("    p.start_date, \n");
        _sql.append("    p.end_date, \n");
        _sql.append("    m.actual_begin_date, \n");
        _sql.append("    m.actual_end_date, \n");
        _sql.append("    m.spi, \n");
        _sql.append("    m.spi_status, \n");
        _sql.append("    sd.status_day, \n");
        _sql.append("    m.planned_progress_percentage, \n");
        _sql.append("    m.actual_progress_percentage, \n");
        _sql.append("    m.remaining_days, \n");
        _sql.append("    m.milestones, \n");
        // how_many_task and its siblings are renamed to shorter labels; the write methods further
        // down still use the how_many_ column names.
        _sql.append("    m.how_many_task as tasks, \n");
        _sql.append("    m.how_many_finished_task as finished_tasks, \n");
        _sql.append("    m.finished_overdue_task as finished_but_overdue_tasks, \n");
        _sql.append("    m.how_many_unfinished_task as unfinished_tasks, \n");
        _sql.append("    m.how_many_unbegun_task as unbegun_tasks, \n");
        _sql.append("    m.how_many_running_task as running_tasks, \n");
        _sql.append("    m.how_many_future_task as future_tasks, \n");
        _sql.append("    p.gantt_enabled_flag \n");
        // Comma joins and LEFT JOINs are mixed. Only state_instance and proj_status_days are
        // optional; master, project and tm_user must all match through the WHERE conditions below.
        _sql.append("FROM proj_performance_master m , \n");
        _sql.append("    project p LEFT JOIN state_instance si ON (\n");
        _sql.append("    si.state_instance_key = p.state_instance_key) \n");
        _sql.append("    LEFT JOIN proj_status_days sd ON (\n");
        _sql.append("    sd.proj_obj_key = p.proj_obj_key) \n");
        // tm_user is joined through the WHERE clause, so a project whose owner has no user row in
        // the same company yields no row at all.
        _sql.append("    ,tm_user u \n");
        _sql.append("WHERE m.company_key = :companyKey \n");
        _sql.append("    AND m.proj_obj_key = :projObjKey \n");
        _sql.append("    AND (p.company_key = m.company_key AND \n");
        _sql.append("    p.proj_obj_key = m.proj_obj_key) \n");
        // The user is matched by company and user_id against the project's owner id.
        _sql.append("    AND (u.company_key = m.company_key AND \n");
        _sql.append("    u.user_id = p.proj_owner_id)");


        // With one master row, one project and one owner, this gives a single row. A missing
        // master row or owner raises EmptyResultDataAccessException, and several proj_status_days
        // rows for the project raise IncorrectResultSizeDataAccessException.
        return (ProjStatistics) getNamedParameterJdbcTemplate().queryForObject(_sql.toString(),
                new MapSqlParameterSource("companyKey", companyKey).
                addValue("projObjKey", projObjKey),
                BeanPropertyRowMapper.newInstance(
                ProjStatistics.class));

    }

    /**
     * Multi-project form of loadProjStatisticsByProj with the same columns and joins. Instead of a
     * project key it accepts an optional extra condition that narrows which projects of the
     * company are returned.
     */
    @Override
    public List<ProjStatistics> loadProjStatistics(int companyKey, Literal extraWhere) {
        StringBuilder _sql = new StringBuilder();
        _sql.append("SELECT m.company_key, \n");
        _sql.append("    m.proj_obj_key, \n");
        _sql.append("    p.proj_name, \n");
        _sql.append("    p.proj_owner_id, \n");
        _sql.append("    u.user_name as proj_owner_name, \n");
        _sql.append("    p.status as state_key, \n");
        _sql.append("    si.display as state_name, \n");
        _sql.append("    p.start_date, \n");
        _sql.append("    p.end_date, \n");
        _sql.append("    m.actual_begin_date, \n");
        _sql.append("    m.actual_end_date, \n");
        _sql.append("    m.spi, \n");
        _sql.append("    m.spi_status, \n");
        _sql.append("    sd.status_day, \n");
        _sql.append("    m.planned_progress_percentage, \n");
        _sql.append("    m.actual_progress_percentage, \n");
        _sql.append("    m.remaining_days, \n");
        _sql.append("    m.milestones, \n");
        _sql.append("    m.how_many_task as tasks, \n");
        _sql.append("    m.how_many_finished_task as finished_tasks, \n");
        _sql.append("    m.finished_overdue_task as finished_but_overdue_tasks, \n");
        _sql.append("    m.how_many_unfinished_task as unfinished_tasks, \n");
        _sql.append("    m.how_many_unbegun_task as unbegun_tasks, \n");
        _sql.append("    m.how_many_running_task as running_tasks, \n");
        _sql.append("    m.how_many_future_task as future_tasks, \n");
        _sql.append("    p.gantt_enabled_flag \n");
        _sql.append("FROM proj_performance_master m , \n");
        _sql.append("    project p LEFT JOIN state_instance si ON (\n");
        _sql.append("    si.state_instance_key = p.state_instance_key) \n");
        _sql.append("    LEFT JOIN proj_status_days sd ON (\n");
        _sql.append("    sd.proj_obj_key = p.proj_obj_key) \n");
        _sql.append("    ,tm_user u \n");
        _sql.append("WHERE m.company_key = :companyKey \n");
        // The Literal's text is inserted into the SQL as written, after an AND, so it must be a
        // complete predicate over the aliases m, p, u, si or sd. For example, text
        // m.remaining_days < 0 yields WHERE m.company_key = :companyKey AND m.remaining_days < 0
        // before the join conditions. A null Literal adds nothing, and every project of the
        // company is returned.
        if (extraWhere != null) {
            _sql.append(" AND ").append(extraWhere.toString()).append("\n");
        }
        // These join conditions follow the extra predicate. Because every condition is joined by
        // AND, their position does not change which rows match.
        _sql.append("    AND (p.company_key = m.company_key AND \n");
        _sql.append("        p.proj_obj_key = m.proj_obj_key) \n");
        _sql.append("    AND (u.company_key = m.company_key AND \n");
        _sql.append("        u.user_id = p.proj_owner_id)");


        // The result is an unordered list of ProjStatistics, empty when no project of the company
        // passes the filters.
        return (List<ProjStatistics>) getNamedParameterJdbcTemplate().query(_sql.toString(),
                new MapSqlParameterSource("companyKey", companyKey).addValue("extraWhere", extraWhere),
                BeanPropertyRowMapper.newInstance(
                ProjStatistics.class));
    }

    /**
     * Produces one row per milestone task of each project of the company, with the milestone
     * owner, the owner's organization and the milestone's estimated, baseline, planned and actual
     * finish dates, together with the project's sda columns. A project with no milestones still
     * appears once, with null task columns.
     */
    @Override
    public List<ScheduleStatistics> loadScheduleStatistics(int companyKey, Literal extraWhere) {
        StringBuilder _sql = new StringBuilder();
        _sql.append("SELECT p.proj_obj_key, \n");
        _sql.append("    p.proj_name, \n");
        _sql.append("    p.sda0, \n");
        _sql.append("    p.sda1, \n");
        _sql.append("    p.proj_owner_id, \n");
        _sql.append("    t.is_milestone_flag, \n");
        _sql.append("    o.org_name, \n");
        _sql.append("    tu.user_id, \n");
        _sql.append("    tu.user_name, \n");
        // The task's sda9 column is returned under the label task_name; p.sda9 further down keeps
        // its own name, so the two do not clash.
        _sql.append("    t.sda9 as task_name, \n");
        _sql.append("    ts.estimated_finish, \n");
        // The baseline finish comes from schedule_activity, not from task_schedule, and is
        // labelled baseline_finish.
        _sql.append("    sa.finish_date as baseline_finish , \n");
        _sql.append("    ts.planned_finish, \n");
        _sql.append("    ts.actual_finish, \n");
        _sql.append("    t.task_obj_key, \n");
        _sql.append("    p.proj_id, \n");
        _sql.append("    p.is_three_tier, \n");
        _sql.append("    p.sda2, \n");
        _sql.append("    p.sda3, \n");
        _sql.append("    p.sda4, \n");
        _sql.append("    p.sda5, \n");
        _sql.append("    p.sda6, \n");
        _sql.append("    p.sda7, \n");
        _sql.append("    p.sda8, \n");
        _sql.append("    p.sda9, \n");
        _sql.append("    p.sda10, \n");
        _sql.append("    p.sda11, \n");
        _sql.append("    p.sda12, \n");
        _sql.append("    p.sda13, \n");
        _sql.append("    p.sda14, \n");
        _sql.append("    p.sda15, \n");
        _sql.append("    p.sda16, \n");
        _sql.append("    p.sda17, \n");
        _sql.append("    p.sda18, \n");
        _sql.append("    p.sda19 \n");
        _sql.append("FROM project p  \n");
        // Only tasks flagged as milestones are joined, and the flag test sits in the ON clause
        // rather than the WHERE clause; that is what keeps projects without milestones in the
        // result.
        _sql.append("    left join task t  on (\n");
        _sql.append("    p.proj_obj_key = t.proj_obj_key \n");
        _sql.append("    and t.is_milestone_flag = 'Y') \n");
        _sql.append("    left join task_schedule ts on (\n");
        _sql.append("    t.task_obj_key = ts.task_obj_key) \n");
        // The owner lookup uses task.task_owner_key; an unowned milestone leaves user and
        // organization columns null.
        _sql.append("    left join tm_user tu on (\n");
        _sql.append("    tu.user_key = t.task_owner_key) \n");
        // An organization matches only when company, org type and org key all agree with the
        // user's row.
        _sql.append("    left join organization o on (\n");
        _sql.append("    tu.company_key=o.company_key AND tu.org_type=o.type AND tu.org_obj_key = o.org_obj_key) \n");
        // The full outer join can also produce schedule_activity rows with no matching task, but
        // those carry a null p.company_key and are removed by the WHERE test below, so in effect
        // it behaves like a left join.
        _sql.append("    FULL OUTER JOIN schedule_activity sa ON (sa.task_obj_key = t.task_obj_key  \n");
        // Only activities from the newest baseline draft of the task's project count. For example,
        // with baseline drafts 4 and 9 only draft 9 supplies baseline_finish; drafts of other
        // version types are ignored.
        _sql.append("    AND sa.draft_key = (SELECT max(draft_key) FROM schedule_draft WHERE \n");
        _sql.append("    proj_obj_key = t.proj_obj_key AND version_type = 'B') \n");
        _sql.append("    ) \n");
        // Besides scoping by company, this condition drops the unmatched schedule_activity rows
        // described above, because comparing null with the key is never true.
        _sql.append("WHERE p.company_key = :companyKey \n");

        // As in loadProjStatistics, the Literal is inserted as raw SQL after an AND and may refer
        // to the aliases p, t, ts, tu, o or sa; a null Literal leaves the company filter alone.
        if (extraWhere != null) {
            _sql.append(" AND ").append(extraWhere.toString()).append("\n");
        }

        // Rows are grouped by project key, but the milestones within a project come in no fixed
        // order.
        _sql.append("        order by p.proj_obj_key ");

        // The mapper fills one ScheduleStatistics per row, so a project with three milestones
        // contributes three entries.
        return (List<ScheduleStatistics>) getNamedParameterJdbcTemplate().query(_sql.toString(),
                new MapSqlParameterSource("companyKey", companyKey).addValue("extraWhere", extraWhere),
                BeanPropertyRowMapper.newInstance(
                ScheduleStatistics.class));
    }

    /**
     * Inserts the first statistics row for a task. The two updateTaskStatistics overloads only
     * change an existing row, so this must have run once for the task before they have any effect.
     */
    @Override
    public void createTaskStatistics(int companyKey, int projObjKey, int taskObjKey,
            int taskOwnerKey, int state, int workerState, float pv, float ev,
            float ac, float sp, float pp, String isParentTaskFlag) {

        StringBuilder _sql = new StringBuilder();
        _sql.append("INSERT INTO proj_performance (\n");
        _sql.append("    company_key, \n");
        _sql.append("    proj_obj_key, \n");
        _sql.append("    task_obj_key, \n");
        _sql.append("    task_owner_key, \n");
        _sql.append("    state, \n");
        _sql.append("    worker_state, \n");
        _sql.append("    pv, \n");
        _sql.append("    ev, \n");
        _sql.append("    ac, \n");
        _sql.append("    sp, \n");
        _sql.append("    pp, \n");
        _sql.append("    is_parent_task_flag \n");
        // Values bind by name, so the order of the addValue calls below need not follow the column
        // order here.
        _sql.append(")VALUES(\n");
        _sql.append("    :companyKey, \n");
        _sql.append("    :projObjKey, \n");
        _sql.append("    :taskObjKey, \n");
        _sql.append("    :taskOwnerKey, \n");
        _sql.append("    :state, \n");
        _sql.append("    :workerState, \n");
        _sql.append("    :pv, \n");
        _sql.append("    :ev, \n");
        _sql.append("    :ac, \n");
        _sql.append("    :sp, \n");
        _sql.append("    :pp, \n");
        _sql.append("    :isParentTaskFlag \n");
        _sql.append(")");

        // Each placeholder in the VALUES list has exactly one named value here; the float figures
        // and the flag string are passed through without conversion.
        SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey).
                addValue("projObjKey", projObjKey).
                addValue("taskObjKey", taskObjKey).
                addValue("taskOwnerKey", taskOwnerKey).
                addValue("state", state).
                addValue("workerState", workerState).
                addValue("pv", pv).
                addValue("ev", ev).
                addValue("ac", ac).
                addValue("sp", sp).
                addValue("pp", pp).
                addValue("isParentTaskFlag", isParentTaskFlag);
        // The update count returned by the template is not used, so the method reports nothing
        // beyond any exception the insert raises.
        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Overwrites every mutable column of one task's row, the parent flag included, keyed by
     * company, project and task. When no such row exists no row changes and no error is raised, so
     * a caller that may meet a new task has to call createTaskStatistics instead.
     */
    @Override
    public void updateTaskStatistics(int companyKey, int projObjKey, int taskObjKey,
            int taskOwnerKey, int state, int workerState, float pv, float ev,
            float ac, float sp, float pp, String isParentTaskFlag) {
        StringBuilder _sql = new StringBuilder();
        _sql.append("UPDATE proj_performance \n");
        _sql.append("SET task_owner_key = :taskOwnerKey, \n");
        _sql.append("    state = :state, \n");
        _sql.append("    worker_state = :workerState, \n");
        _sql.append("    pv = :pv, \n");
        _sql.append("    ev = :ev, \n");
        _sql.append("    ac = :ac, \n");
        _sql.append("    sp = :sp, \n");
        _sql.append("    pp = :pp, \n");
        _sql.append("    is_parent_task_flag = :isParentTaskFlag \n");
        // All three key columns must match, so a task key under the wrong project or company
        // updates nothing.
        _sql.append("WHERE company_key = :companyKey \n");
        _sql.append("AND proj_obj_key = :projObjKey \n");
        _sql.append("AND task_obj_key = :taskObjKey");

        SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey).
                addValue("projObjKey", projObjKey).
                addValue("taskObjKey", taskObjKey).
                addValue("taskOwnerKey", taskOwnerKey).
                addValue("state", state).
                addValue("workerState", workerState).
                addValue("pv", pv).
                addValue("ev", ev).
                addValue("ac", ac).
                addValue("sp", sp).
                addValue("pp", pp).
                addValue("isParentTaskFlag", isParentTaskFlag);
        // The number of affected rows is not checked, so a zero-row update cannot be told apart
        // from a successful one.
        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Same as the previous overload except that is_parent_task_flag is left as stored; callers
     * that must not disturb the leaf/parent flag used by the Sub queries should use this form.
     */
    @Override
    public void updateTaskStatistics(int companyKey, int projObjKey, int taskObjKey,
            int taskOwnerKey, int state, int workerState, float pv, float ev, float ac,
            float sp, float pp) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE proj_performance \n");
        _sql.append("                SET task_owner_key = :taskOwnerKey, \n");
        _sql.append("                state = :state, \n");
        _sql.append("                worker_state = :workerState, \n");
        _sql.append("                pv = :pv, \n");
        _sql.append("                ev = :ev, \n");
        _sql.append("                ac = :ac, \n");
        _sql.append("                sp = :sp, \n");
        _sql.append("                pp = :pp \n");
        _sql.append("                WHERE company_key = :companyKey \n");
        _sql.append("                AND proj_obj_key = :projObjKey \n");
        _sql.append("                AND task_obj_key = :taskObjKey");

        SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey).
                addValue("projObjKey", projObjKey).
                addValue("taskObjKey", taskObjKey).
                addValue("taskOwnerKey", taskOwnerKey).
                addValue("state", state).
                addValue("workerState", workerState).
                addValue("pv", pv).
                addValue("ev", ev).
                addValue("ac", ac).
                addValue("sp", sp).
                addValue("pp", pp);
        // As with the other overload, an absent row is silently left absent.
        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Reassigns ownership of a task's statistics row, which changes the results of the ByUser
     * queries.
     */
    @Override
    public void updateTaskOwner(int taskObjKey, int newOwnerKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append("UPDATE proj_performance \n");
        _sql.append("SET task_owner_key = :newOwnerKey \n");
        // The filter uses only task_obj_key, so every proj_performance row with that key changes,
        // in whatever company or project it is stored.
        _sql.append("WHERE task_obj_key = :taskObjKey");

        SqlParameterSource params = new MapSqlParameterSource("taskObjKey", taskObjKey).
                addValue("newOwnerKey", newOwnerKey);
        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Removes the statistics of one task; like updateTaskOwner it matches on task_obj_key alone,
     * and deleting a key with no row has no effect.
     */
    @Override
    public void deleteTaskStatistic(int taskObjKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append("DELETE FROM proj_performance \n");
        _sql.append("WHERE task_obj_key = :taskObjKey");

        SqlParameterSource params = new MapSqlParameterSource("taskObjKey", taskObjKey);
        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Clears all task statistics of a project in one statement, for example before they are
     * rebuilt with createTaskStatistics.
     */
    @Override
    public void deleteTaskStatisticByProj(int companyKey, int projObjKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append("DELETE FROM proj_performance \n");
        _sql.append("WHERE company_key = :companyKey AND proj_obj_key = :projObjKey");
        SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey).
                addValue("projObjKey", projObjKey);
        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Deletes the statistics rows of a project whose tasks no longer appear in proj_task_view. For
     * example, if proj_performance holds tasks 10, 11 and 12 for the project and the view lists 10
     * and 12, only the row for 11 is removed; if the view lists none, all of the project's rows
     * go.
     */
    @Override
    public void deleteNonexistentTaskStatisticByProj(int projObjKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append("DELETE FROM proj_performance \n");
        // The same :projObjKey value is bound in both the outer statement and the subquery, so the
        // comparison is always against tasks of the same project; no company condition is applied
        // in either place.
        _sql.append("WHERE proj_obj_key = :projObjKey AND task_obj_key NOT IN ( \n");
        _sql.append("    SELECT task_obj_key FROM proj_task_view \n");
        _sql.append("    WHERE proj_obj_key = :projObjKey \n");
        _sql.append(")");
        SqlParameterSource params = new MapSqlParameterSource("projObjKey", projObjKey);
        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Inserts the single summary row of a project into proj_performance_master, which the
     * ProjStatistics loaders read back. updateProjStatistics changes only an existing row, so this
     * insert has to come first for each project.
     */
    @Override
    public void createProjStatistics(int companyKey, int projObjKey, int actualBeginDate,
            int actualEndDate, float spi, int spiStatus, float plannedProgressPercentage,
            float actualProgressPercentage, int remainingDays, String milestones,
            int howManyTask, int howManyFinishedTask, int howManyFinishedButOverdueTask,
            int howManyUnfinishedTask, int howManyUnbegunTask, int howManyRunningTask,
            int howManyFutureTask) {
        StringBuilder _sql = new StringBuilder();
        _sql.append("INSERT INTO proj_performance_master ( \n");
        _sql.append("    company_key, \n");
        _sql.append("    proj_obj_key, \n");
        _sql.append("    actual_begin_date, \n");
        _sql.append("    actual_end_date, \n");
        _sql.append("    spi, \n");
        _sql.append("    spi_status, \n");
        _sql.append("    planned_progress_percentage, \n");
        _sql.append("    actual_progress_percentage, \n");
        _sql.append("    remaining_days, \n");
        _sql.append("    milestones, \n");
        _sql.append("    how_many_task, \n");
        _sql.append("    how_many_finished_task, \n");
        // The value for finished-but-overdue tasks is written to finished_overdue_task; the
        // loaders read it back under the label finished_but_overdue_tasks.
        _sql.append("    finished_overdue_task, \n");
        _sql.append("    how_many_unfinished_task, \n");
        _sql.append("    how_many_unbegun_task, \n");
        _sql.append("    how_many_running_task, \n");
        _sql.append("    how_many_future_task \n");
        _sql.append(") VALUES ( \n");
        _sql.append("    :companyKey, \n");
        _sql.append("    :projObjKey, \n");
        _sql.append("    :actualBeginDate, \n");
        _sql.append("    :actualEndDate, \n");
        _sql.append("    :spi, \n");
        _sql.append("    :spiStatus, \n");
        _sql.append("    :plannedProgressPercentage, \n");
        _sql.append("    :actualProgressPercentage, \n");
        _sql.append("    :remainingDays, \n");
        _sql.append("    :milestones, \n");
        _sql.append("    :howManyTask, \n");
        _sql.append("    :howManyFinishedTask, \n");
        _sql.append("    :howManyFinishedButOverdueTask, \n");
        _sql.append("    :howManyUnfinishedTask, \n");
        _sql.append("    :howManyUnbegunTask, \n");
        _sql.append("    :howManyRunningTask, \n");
        _sql.append("    :howManyFutureTask \n");
        _sql.append(")");

        // The milestones string is stored as given, null included; every other argument is a
        // primitive and cannot be null.
        SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey).
                addValue("projObjKey", projObjKey).
                addValue("actualBeginDate", actualBeginDate).
                addValue("actualEndDate", actualEndDate).
                addValue("spi", spi).
                addValue("spiStatus", spiStatus).
                addValue("plannedProgressPercentage", plannedProgressPercentage).
                addValue("actualProgressPercentage", actualProgressPercentage).
                addValue("remainingDays", remainingDays).
                addValue("milestones", milestones).
                addValue("howManyTask", howManyTask).
                addValue("howManyFinishedTask", howManyFinishedTask).
                addValue("howManyFinishedButOverdueTask", howManyFinishedButOverdueTask).
                addValue("howManyUnfinishedTask", howManyUnfinishedTask).
                addValue("howManyUnbegunTask", howManyUnbegunTask).
                addValue("howManyRunningTask", howManyRunningTask).
                addValue("howManyFutureTask", howManyFutureTask);
        // The row count from the insert is ignored; a failing insert shows up only as the
        // template's exception.
        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Overwrites every figure in a project's summary row keyed by company and project; with no
     * existing row it changes nothing and reports nothing.
     */
    @Override
    public void updateProjStatistics(int companyKey, int projObjKey, int actualBeginDate,
            int actualEndDate, float spi, int spiStatus, float plannedProgressPercentage,
            float actualProgressPercentage, int remainingDays, String milestones,
            int howManyTask, int howManyFinishedTask, int howManyFinishedButOverdueTask,
            int howManyUnfinishedTask, int howManyUnbegunTask, int howManyRunningTask,
            int howManyFutureTask) {
        StringBuilder _sql = new StringBuilder();
        _sql.append("UPDATE proj_performance_master \n");
        _sql.append("SET actual_begin_date = :actualBeginDate, \n");
        _sql.append("    actual_end_date = :actualEndDate, \n");
        _sql.append("    spi = :spi, \n");
        _sql.append("    spi_status = :spiStatus, \n");
        _sql.append("    planned_progress_percentage = :plannedProgressPercentage, \n");
        _sql.append("    actual_progress_percentage = :actualProgressPercentage, \n");
        _sql.append("    remaining_days = :remainingDays, \n");
        _sql.append("    milestones = :milestones, \n");
        _sql.append("    how_many_task = :howManyTask, \n");
        _sql.append("    how_many_finished_task = :howManyFinishedTask, \n");
        _sql.append("    finished_overdue_task = :howManyFinishedButOverdueTask, \n");
        _sql.append("    how_many_unfinished_task = :howManyUnfinishedTask, \n");
        _sql.append("    how_many_unbegun_task = :howManyUnbegunTask, \n");
        _sql.append("    how_many_running_task = :howManyRunningTask, \n");
        _sql.append("    how_many_future_task = :howManyFutureTask \n");
        // company_key and proj_obj_key together select the row, matching the pair that
        // createProjStatistics inserted.
        _sql.append("WHERE company_key = :companyKey \n");
        _sql.append("    AND proj_obj_key = :projObjKey");

        SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey).
                addValue("projObjKey", projObjKey).
                addValue("actualBeginDate", actualBeginDate).
                addValue("actualEndDate", actualEndDate).
                addValue("spi", spi).
                addValue("spiStatus", spiStatus).
                addValue("plannedProgressPercentage", plannedProgressPercentage).
                addValue("actualProgressPercentage", actualProgressPercentage).
                addValue("remainingDays", remainingDays).
                addValue("milestones", milestones).
                addValue("howManyTask", howManyTask).
                addValue("howManyFinishedTask", howManyFinishedTask).
                addValue("howManyFinishedButOverdueTask", howManyFinishedButOverdueTask).
                addValue("howManyUnfinishedTask", howManyUnfinishedTask).
                addValue("howManyUnbegunTask", howManyUnbegunTask).
                addValue("howManyRunningTask", howManyRunningTask).
                addValue("howManyFutureTask", howManyFutureTask);
        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Removes the project's summary row; after this the loadProjStatistics queries no longer
     * return the project, since they need a master row.
     */
    @Override
    public void deleteProjStatistic(int companyKey, int projObjKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append("DELETE FROM proj_performance_master \n");
        _sql.append("WHERE company_key = :companyKey AND proj_obj_key = :projObjKey");
        SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey).
                addValue("projObjKey", projObjKey);
        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Changes the warning and reminding thresholds and the option of one spi_params row, which may
     * be the company default row with proj_obj_key 0; with no matching row nothing is written.
     */
    @Override
    public void updateSPISetting(int companyKey, int projObjKey, int option, float warning, float reminding) {
        StringBuilder _sql = new StringBuilder();
        _sql.append("UPDATE spi_params SET \n");
        _sql.append("    warning = :warning, \n");
        _sql.append("    reminding = :reminding, \n");
        // The Java parameter named option is written to the spi_option column.
        _sql.append("    spi_option = :option \n");
        _sql.append("WHERE company_key = :companyKey \n");
        _sql.append("AND proj_obj_key = :projObjKey");
        SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey).
                addValue("projObjKey", projObjKey).
                addValue("option", option).
                addValue("warning", warning).
                addValue("reminding", reminding);
        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Creates the company's default settings row by inserting project key 0; only the two key
     * columns are named, so the other columns take whatever the table supplies for omitted
     * columns.
     */
    @Override
    public void createSPISetting(int companyKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append("INSERT INTO spi_params ( \n");
        _sql.append("    company_key, \n");
        _sql.append("    proj_obj_key) VALUES ( \n");
        _sql.append("    :companyKey, \n");
        // Project key 0 marks the default row, which loadDefaultSPISetting reads back.
        _sql.append("    0)");
        SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey);
        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Reads the company default row created by createSPISetting(int). queryForObject throws when
     * that row was never created or exists more than once.
     */
    @Override
    public SpiSetting loadDefaultSPISetting(int companyKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append("SELECT company_key, \n");
        _sql.append("    proj_obj_key, \n");
        _sql.append("    warning, \n");
        _sql.append("    reminding, \n");
        _sql.append("    spi_option \n");
        _sql.append("FROM spi_params \n");
        _sql.append("WHERE company_key = :companyKey \n");
        // The literal 0 here must match the key written by createSPISetting(int) for the default
        // to be found.
        _sql.append("AND proj_obj_key = 0");
        return (SpiSetting) getNamedParameterJdbcTemplate().queryForObject(_sql.toString(),
                new MapSqlParameterSource("companyKey", companyKey).
                addValue("companyKey", companyKey), BeanPropertyRowMapper.newInstance(SpiSetting.class));
    }

    /**
     * Adds a project-specific settings row with the given thresholds and a fixed option value, in
     * contrast to createSPISetting with five arguments, which takes the option from its caller.
     */
    @Override
    public void createSPISettingForSPProj(int companyKey, int projObjKey, float warning, float reminding) {
        StringBuilder _sql = new StringBuilder();
        // There is no column list, so values go into spi_params columns by table position; this
        // depends on the table holding exactly these five columns in the order company key,
        // project key, warning, reminding, option.
        _sql.append(" INSERT INTO spi_params VALUES ( \n");

        _sql.append("                :companyKey, \n");
        _sql.append("                :projObjKey, \n");
        _sql.append("                :warning, \n");
        _sql.append("                :reminding, \n");
        // The fifth value is the constant 2 rather than a bound parameter.
        _sql.append("                2 \n");
        _sql.append("                )");
        SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey).
                addValue("projObjKey", projObjKey).
                addValue("warning", warning).
                addValue("reminding", reminding);
        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Same positional insert as createSPISettingForSPProj but with the option supplied by the
     * caller, so the five values must keep their order.
     */
    @Override
    public void createSPISetting(int companyKey, int projObjKey, float warning, float reminding, int spiOption) {
        StringBuilder _sql = new StringBuilder();
        _sql.append("INSERT INTO spi_params VALUES ( \n");
        _sql.append("    :companyKey, \n");
        _sql.append("    :projObjKey, \n");
        _sql.append("    :warning, \n");
        _sql.append("    :reminding, \n");
        _sql.append("    :spiOption \n");
        _sql.append(")");
        SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey).
                addValue("projObjKey", projObjKey).
                addValue("warning", warning).
                addValue("reminding", reminding).
                addValue("spiOption", spiOption);
        getNamedParameterJdbcTemplate().update(_sql.toString(), params);

    }

    /**
     * Updates the two thresholds of one cpi_params row; unlike spi_params there is no option
     * column to set, and a missing row is left missing.
     */
    @Override
    public void updateCPISetting(int companyKey, int projObjKey, float warning, float reminding) {
        StringBuilder _sql = new StringBuilder();
        _sql.append("UPDATE cpi_params SET \n");
        _sql.append("    warning = :warning, \n");
        _sql.append("    reminding = :reminding \n");
        _sql.append("WHERE company_key = :companyKey \n");
        _sql.append("AND proj_obj_key = :projObjKey");
        SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey).
                addValue("projObjKey", projObjKey).
                addValue("warning", warning).
                addValue("reminding", reminding);
        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Inserts the company default cpi_params row with project key 0, mirroring
     * createSPISetting(int); the remaining columns are left to the table.
     */
    @Override
    public void createCPISetting(int companyKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append("INSERT INTO cpi_params ( \n");
        _sql.append("    company_key, \n");
        _sql.append("    proj_obj_key) VALUES ( \n");
        _sql.append("    :companyKey, \n");
        _sql.append("    0)");
        SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey);
        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Inserts a project-specific cpi_params row by position with no column list, so it depends on
     * the table having exactly these four columns in this order.
     */
    @Override
    public void createCPISetting(int companyKey, int projObjKey, float warning, float reminding) {
        StringBuilder _sql = new StringBuilder();
        _sql.append("INSERT INTO cpi_params VALUES ( \n");
        _sql.append("    :companyKey, \n");
        _sql.append("    :projObjKey, \n");
        _sql.append("    :warning, \n");
        _sql.append("    :reminding \n");
        _sql.append(")");
        SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey).
                addValue("projObjKey", projObjKey).
                addValue("warning", warning).
                addValue("reminding", reminding);
        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }
}
