/*
 * Loads and updates task rows through Spring's NamedParameterJdbcTemplate in T-SQL, overriding
 * TaskDao's methods. Six reads copy BASE_SQL, the SELECT list built once by the static
 * initializer, append one fixed chain of joins plus their own WHERE and ORDER BY, and map rows
 * with TaskBaseRowMapper. Three schedule-activity reads build a parallel SELECT of equal width
 * that takes dates from a caller-chosen schedule draft. Updates change the task matched on
 * task_obj_key and company_key, except calculationUdaBySql, which rewrites one uda column across a
 * project; createScheduleDraft inserts. Count queries splice column names in through quoteColumn
 * and bind every value.
 */
package com.fenmetia.tm.data.dao;

import com.fenmetia.framework.common.Literal;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.UdaDef;
import com.fenmetia.tm.data.dao.mapper.TaskBaseRowMapper;

import java.util.List;
import java.util.Objects;

import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.stereotype.Repository;

/**
 * Spring creates this class as a bean through component scanning. Each method fetches the template
 * through the inherited getNamedParameterJdbcTemplate() at call time, and the class declares no
 * mutable fields of its own, so one bean instance can serve concurrent callers without sharing
 * per-call state.
 */
@Repository
public class TaskMQDao extends TaskDao {

	/**
	 * Passes the fixed database type code 1 to the inherited setDbType during construction, so the
	 * value is in place before Spring hands the bean to any caller.
	 */
	public TaskMQDao() {
		super.setDbType(1);
	}
	/**
	 * Shared head of the six BASE_SQL reads: the full SELECT list ending with FROM task t. It
	 * names the aliases t, oref, pr, s, u2, pro, td, tow, tow2, p, u, psi, ts, sa, pp, pc, pcv and
	 * tc, and each method must join every one of them. It is final and assigned once in the static
	 * initializer at the end of the class. Each method copies it into a new StringBuilder, so
	 * appending never alters the shared text.
	 */
	private static final String BASE_SQL;

	/**
	 * Returns the single task with the given key inside the given company, with owner, creator,
	 * project, state, process, schedule, constraint, completion and performance data joined in.
	 * queryForObject needs exactly one result row. If nothing matches, Spring throws
	 * EmptyResultDataAccessException. If the joins yield several rows for the task, it throws
	 * IncorrectResultSizeDataAccessException. It never returns null for a missing task.
	 */
	@Override
	public TaskBase loadTask(int taskObjKey, int companyKey) {
		StringBuilder _sql = new StringBuilder(BASE_SQL);
		// p is a LEFT JOIN, so a task whose parent is not a topic keeps its row with a NULL
		// topic_summary.
		_sql.append(" LEFT JOIN topic p ON t.parent_obj_key = p.topic_obj_key \n");
		_sql.append(" FULL OUTER JOIN tm_user u2 ON t.task_owner_key = u2.user_key \n");
		// to_do rows are matched on the task's process instance, but only for the seven listed
		// to_do_type codes. The codes are written into the SQL text as literals, not bound. The
		// same list is repeated in each of the nine joined reads of this class, so a change to it
		// has to be made in all of them.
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
		_sql.append(
				" LEFT JOIN issue isu ON (t.process_instance_key = isu.process_instance_key AND t.process_instance_key > 0) \n");
		// tow2 references isu, so this join has to follow the issue join. When no issue matched,
		// isu.issue_obj_key is NULL, no tow2 row qualifies, and tow2 contributes NULL.
		_sql.append(" LEFT JOIN todo_owner tow2 ON (tow2.company_key = t.company_key \n");
		_sql.append("    AND tow2.obj_type = ").append(10).append(" AND tow2.obj_key = isu.issue_obj_key) \n");
		// The process is matched on both company_key and process_key, so a process with the same
		// process_key in another company is not joined in.
		_sql.append(" FULL OUTER JOIN process pro ON pro.company_key = t.company_key \n");
		_sql.append("    AND pro.process_key = t.process_key \n");
		_sql.append(" FULL OUTER JOIN state_instance s ON t.state_instance_key = s.state_instance_key \n");
		_sql.append(" FULL OUTER JOIN task_schedule ts ON ts.task_obj_key = t.task_obj_key \n");
		_sql.append(" FULL OUTER JOIN task_constraint tc ON tc.task_obj_key = t.task_obj_key \n");
		// The committed_flag='N' test sits in the ON clause, so a task with no uncommitted
		// percent_completion row still appears, with pc.[percentage] NULL. In the WHERE clause the
		// same test would drop such tasks.
		_sql.append(" FULL OUTER JOIN percent_completion pc ON (pc.obj_key = t.task_obj_key \n");
		_sql.append("    AND committed_flag='N') \n");
		_sql.append(" FULL OUTER JOIN percent_completion_view pcv ON pcv.obj_key = t.task_obj_key \n");
		_sql.append(" FULL OUTER JOIN proj_performance pp ON pp.task_obj_key = t.task_obj_key \n");
		// sa is tied to one draft per project: the subquery takes the largest draft_key among the
		// project's schedule_draft rows with version_type 'B'. For example, drafts 3 and 5 of type
		// 'B' plus draft 8 of another type give draft_key 5. With no 'B' draft the subquery is
		// NULL, no sa row matches, and start_date, finish_date and duration come back NULL.
		_sql.append(" FULL OUTER JOIN schedule_activity sa ON (sa.task_obj_key = t.task_obj_key \n");
		_sql.append("    AND sa.draft_key = (SELECT max(draft_key) FROM schedule_draft WHERE \n");
		_sql.append("       proj_obj_key = t.proj_obj_key AND version_type = 'B') \n");
		_sql.append("    ) \n");
		// The comma brings in tm_user u, obj_ref oref and project pr as plain cross-joined tables.
		// The WHERE clause supplies their links to the creator, the project and the parent
		// reference, so a task lacking any of these three rows is left out of the result.
		_sql.append("     , tm_user  u, obj_ref oref, project pr \n");
		// psi is joined to pr only and has to follow project pr directly, because after the comma
		// an ON clause can refer only to tables in its own join chain. As a LEFT OUTER JOIN, it
		// keeps a project without a state instance, and psi's finished and rejected flags are then
		// NULL.
		_sql.append(" LEFT OUTER JOIN state_instance psi ON ( \n");
		_sql.append("    psi.state_instance_key = pr.state_instance_key \n");
		_sql.append("    ) \n");
		// Tests on t columns also discard any row the FULL OUTER JOINs produce without a task,
		// because a NULL key never equals a bound value. In this query each FULL OUTER JOIN
		// therefore behaves like a left join from task.
		_sql.append(" WHERE t.company_key = :companyKey AND \n");
		_sql.append("    t.task_obj_key = :taskObjKey AND \n");
		_sql.append("    t.created_by = u.user_key AND \n");
		_sql.append("    pr.proj_obj_key = t.proj_obj_key AND \n");
		_sql.append("    oref.obj_key = t.parent_obj_key");
		return getNamedParameterJdbcTemplate().queryForObject(_sql.toString(), new MapSqlParameterSource(
				"taskObjKey", taskObjKey).addValue("companyKey", companyKey), new TaskBaseRowMapper());
	}

	/**
	 * Lists the tasks directly under one parent object, across all uda sets, with the same joins
	 * as loadTask. Rows are selected by parent_obj_key alone, with no company_key condition. An
	 * unknown parent gives an empty list rather than an exception, since query returns whatever
	 * rows the statement yields.
	 */
	@Override
	public List<TaskBase> loadTasks(int parentObjKey) {
		StringBuilder _sql = new StringBuilder(BASE_SQL);
		_sql.append(" LEFT JOIN topic  p ON t.parent_obj_key = p.topic_obj_key \n");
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
		_sql.append(
				" LEFT JOIN issue isu ON (t.process_instance_key = isu.process_instance_key AND t.process_instance_key > 0) \n");
		_sql.append(" LEFT JOIN todo_owner tow2 ON (tow2.company_key = t.company_key \n");
		_sql.append("    AND tow2.obj_type = ").append(10).append(" AND tow2.obj_key = isu.issue_obj_key) \n");
		_sql.append(" FULL OUTER JOIN process pro ON pro.company_key = t.company_key \n");
		_sql.append("    AND pro.process_key = t.process_key \n");
		_sql.append(" FULL OUTER JOIN state_instance s ON t.state_instance_key = s.state_instance_key \n");
		_sql.append(" FULL OUTER JOIN task_schedule ts ON ts.task_obj_key = t.task_obj_key \n");
		_sql.append(" FULL OUTER JOIN task_constraint tc ON tc.task_obj_key = t.task_obj_key \n");
		_sql.append(" FULL OUTER JOIN percent_completion_view pcv ON pcv.obj_key = t.task_obj_key \n");
		_sql.append(" FULL OUTER JOIN percent_completion pc ON (pc.obj_key = t.task_obj_key \n");
		_sql.append("    AND committed_flag='N') \n");
		_sql.append(" FULL OUTER JOIN proj_performance pp ON pp.task_obj_key = t.task_obj_key \n");
		_sql.append(" FULL OUTER JOIN schedule_activity sa ON (sa.task_obj_key = t.task_obj_key \n");
		_sql.append("    AND sa.draft_key = (SELECT max(draft_key) FROM schedule_draft WHERE \n");
		_sql.append("       proj_obj_key = t.proj_obj_key AND version_type = 'B') \n");
		_sql.append("    ) \n");
		_sql.append("    ,tm_user  u, obj_ref oref, project pr \n");
		_sql.append(" LEFT OUTER JOIN state_instance psi ON ( \n");
		_sql.append("    psi.state_instance_key = pr.state_instance_key \n");
		_sql.append("    ) \n");
		_sql.append(" WHERE t.parent_obj_key = :parentObjKey \n");
		_sql.append("    AND t.created_by = u.user_key \n");
		_sql.append("    AND pr.proj_obj_key = t.proj_obj_key \n");
		_sql.append("    AND oref.obj_key = t.parent_obj_key \n");
		// Ties on seq_no are broken by task_obj_key. For example, seq 2/key 40, seq 1/key 55 and
		// seq 2/key 31 come out as 55, 31, 40.
		_sql.append(" ORDER BY t.seq_no ASC, t.task_obj_key ASC");
		return getNamedParameterJdbcTemplate().query(_sql.toString(), new MapSqlParameterSource(
				"parentObjKey", parentObjKey), new TaskBaseRowMapper());
	}

	/**
	 * Same as the one-argument loadTasks, but keeps only children whose uda_set equals udaSet,
	 * bound as a named parameter next to parentObjKey.
	 */
	@Override
	public List<TaskBase> loadTasks(int parentObjKey, int udaSet) {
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
		_sql.append(
				" LEFT JOIN issue isu ON (t.process_instance_key = isu.process_instance_key AND t.process_instance_key > 0) \n");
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
		_sql.append("    proj_obj_key = t.proj_obj_key AND version_type = 'B') \n");
		_sql.append("    ) \n");
		_sql.append("    , tm_user  u, obj_ref oref, project pr \n");
		_sql.append(" LEFT OUTER JOIN state_instance psi ON ( \n");
		_sql.append("    psi.state_instance_key = pr.state_instance_key \n");
		_sql.append("    ) \n");
		_sql.append(" WHERE t.parent_obj_key = :parentObjKey \n");
		_sql.append("    AND t.uda_set = :udaSet \n");
		_sql.append("    AND t.created_by = u.user_key \n");
		_sql.append("    AND pr.proj_obj_key = t.proj_obj_key \n");
		_sql.append("    AND oref.obj_key = t.parent_obj_key \n");
		_sql.append(" ORDER BY t.seq_no ASC, t.task_obj_key ASC");
		return getNamedParameterJdbcTemplate().query(_sql.toString(),
				new MapSqlParameterSource("parentObjKey", parentObjKey).addValue("udaSet", udaSet),
				new TaskBaseRowMapper());
	}

	/**
	 * Returns all tasks of a project in the given uda set, whatever their parent. The project, not
	 * the parent, selects the rows. The other conditions and joins match loadTasks.
	 */
	@Override
	public List<TaskBase> loadAllTasksByProject(int projObjKey, int udaSet) {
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
		_sql.append(
				" LEFT JOIN issue isu ON (t.process_instance_key = isu.process_instance_key AND t.process_instance_key > 0) \n");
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
		_sql.append("    , tm_user  u, obj_ref oref, project pr \n");
		_sql.append(" LEFT OUTER JOIN state_instance psi ON ( \n");
		_sql.append("    psi.state_instance_key = pr.state_instance_key \n");
		_sql.append("    ) \n");
		_sql.append(" WHERE   t.proj_obj_key = :projObjKey \n");
		_sql.append("    AND t.uda_set = :udaSet \n");
		_sql.append("    AND t.created_by = u.user_key \n");
		_sql.append("    AND pr.proj_obj_key = t.proj_obj_key \n");
		_sql.append("    AND oref.obj_key = t.parent_obj_key \n");
		// Sorting by parent_obj_key first groups siblings together before the usual seq_no and key
		// order. For example, (parent 10, seq 1) and (parent 5, seq 9) come out with parent 5
		// first, so a caller can walk the result parent by parent.
		_sql.append(" ORDER BY t.parent_obj_key ASC,t.seq_no ASC, t.task_obj_key ASC");
		return getNamedParameterJdbcTemplate().query(_sql.toString(), new MapSqlParameterSource(
				"projObjKey", projObjKey).addValue("udaSet", udaSet), new TaskBaseRowMapper());
	}

	/**
	 * Runs the BASE_SQL query for one project with optional SQL fragments from the caller. Both
	 * fragments go in as text through Literal.toString(). Only :projObjKey is bound, so a fragment
	 * that names any other parameter has no value and the call fails in
	 * NamedParameterJdbcTemplate.
	 */
	@Override
	public List<TaskBase> findTasks(int projObjKey, Literal extraFrom, Literal extraWhere) {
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
		_sql.append(
				" LEFT JOIN issue isu ON (t.process_instance_key = isu.process_instance_key AND t.process_instance_key > 0) \n");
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
		_sql.append("    , tm_user  u , obj_ref oref, project pr \n");
		_sql.append(" LEFT OUTER JOIN state_instance psi ON ( \n");
		_sql.append("    psi.state_instance_key = pr.state_instance_key \n");
		_sql.append("    ) \n");
		// extraFrom lands after the psi join and before WHERE, so it can add comma tables or
		// further JOIN clauses. A null value skips it. The surrounding space and newline keep it
		// apart from the text on either side.
		if (extraFrom != null)
			_sql.append(" ").append(extraFrom.toString()).append("\n");
		_sql.append(" WHERE t.proj_obj_key = :projObjKey AND t.created_by = u.user_key \n");
		_sql.append("    AND pr.proj_obj_key = t.proj_obj_key \n");
		_sql.append("    AND oref.obj_key = t.parent_obj_key \n");
		// extraWhere is appended after the last fixed condition and before ORDER BY, so it has to
		// begin with its own connector. For example, "AND t.uda_set = 0" narrows the result, while
		// a fragment without a leading AND or OR breaks the statement.
		if (extraWhere != null)
			_sql.append(" ").append(extraWhere.toString()).append("\n");
		_sql.append(" ORDER BY t.seq_no ASC, t.task_obj_key ASC");
		return getNamedParameterJdbcTemplate().query(_sql.toString(),
				new MapSqlParameterSource("projObjKey", projObjKey), new TaskBaseRowMapper());
	}

	/**
	 * Company-wide variant: all tasks whose company_key matches, across projects, narrowed by the
	 * optional extraWhere fragment placed after the fixed conditions as in the project variant.
	 * There is no extraFrom here, so the fragment can use only the aliases already in this query,
	 * and only :companyKey is bound.
	 */
	@Override
	public List<TaskBase> findTasks(int companyKey, Literal extraWhere) {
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
		_sql.append(
				" LEFT JOIN issue isu ON (t.process_instance_key = isu.process_instance_key AND t.process_instance_key > 0) \n");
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
		_sql.append("    , tm_user  u, obj_ref oref , project pr \n");
		_sql.append(" LEFT OUTER JOIN state_instance psi ON ( \n");
		_sql.append("    psi.state_instance_key = pr.state_instance_key \n");
		_sql.append("    ) \n");
		_sql.append(" WHERE t.company_key = :companyKey \n");
		_sql.append("    AND t.created_by = u.user_key \n");
		_sql.append("    AND pr.proj_obj_key = t.proj_obj_key \n");
		_sql.append("    AND oref.obj_key = t.parent_obj_key \n");
		if (extraWhere != null)
			_sql.append(" ").append(extraWhere.toString()).append(" \n");
		_sql.append(" ORDER BY t.seq_no ASC, t.task_obj_key ASC");
		return getNamedParameterJdbcTemplate().query(_sql.toString(),
				new MapSqlParameterSource("companyKey", companyKey), new TaskBaseRowMapper());
	}

	/**
	 * Overwrites the editable columns of one task, matched on task_obj_key and company_key, and
	 * stamps last_modified_at. Every listed column is written, so a caller changing one field must
	 * pass the current values of all the others. A null String argument stores NULL. Columns
	 * outside the SET list, such as proj_obj_key, seq_no, task_id, created_by, created_at, locked
	 * and locked_by, keep their values.
	 */
	@Override
	public void updateTask(
			int taskObjKey,
			int companyKey,
			int parentObjKey,
			int processKey,
			int processInstanceKey,
			int stateKey,
			int stateInstanceKey,
			int taskOwnerKey,
			String isArchivedFlag,
			String taskDesc,
			String accessList,
			String userGroupAccessList,
			String subTeamAccessList,
			String orgAccessList,
			int udaSet,
			int sdaSet,
			int percentageEstMethod,
			int weight,
			int absWeight,
			String sda0,
			String sda1,
			String sda2,
			String sda3,
			String sda4,
			String sda5,
			String sda6,
			String sda7,
			String sda8,
			String sda9,
			String sda10,
			String sda11,
			String sda12,
			String sda13,
			String sda14,
			String sda15,
			String sda16,
			String sda17,
			String sda18,
			String sda19,
			String uda0,
			String uda1,
			String uda2,
			String uda3,
			String uda4,
			String uda5,
			String uda6,
			String uda7,
			String uda8,
			String uda9,
			String uda10,
			String uda11,
			String uda12,
			String uda13,
			String uda14,
			String uda15,
			String uda16,
			String uda17,
			String uda18,
			String uda19,
			String uda60,
			String uda61,
			String uda62,
			String uda63,
			String uda64,
			String uda65,
			String uda66,
			String uda67,
			String uda68,
			String uda69,
			String uda70,
			String uda71,
			String uda72,
			String uda73,
			String uda74,
			String uda75,
			String uda76,
			String uda77,
			String uda78,
			String uda79,
			String knowledgeType,
			String isMilestoneFlag,
			String hasTaskFlag,
			String isOnCpFlag,
			String lockedColumnsRefNumbers,
			String containSubTaskFlag) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(" UPDATE task SET \n");
		// The :placeholder, not the column name, links each column to its argument, and several
		// differ. subTeamAccessList feeds subteam_access_list, hasTaskFlag feeds has_task,
		// isOnCpFlag feeds on_cp_flag, and containSubTaskFlag feeds contain_tasks. Each
		// placeholder needs a same-named addValue below.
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
		_sql.append("    org_access_list = :orgAccessList, \n");
		// getdate() takes the time from the database server clock, not from a Java value, so it
		// needs no parameter.
		_sql.append("    last_modified_at = getdate(), \n");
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
		// The uda list jumps from uda19 to uda60. Only uda0–uda19 and uda60–uda79 are written by
		// this statement, and any other uda column of task keeps its value.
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
		// Both keys are required to match, so a task key paired with another company changes
		// nothing.
		_sql.append(" WHERE task_obj_key = :taskObjKey AND company_key = :companyKey");

		// The map holds one entry per placeholder above. NamedParameterJdbcTemplate rejects the
		// statement when a placeholder has no entry, so adding a column means adding both a SET
		// line and an addValue.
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
		// The affected-row count from update is discarded, so a key pair that matches no task is
		// not reported to the caller.
		getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}

	/**
	 * Same full overwrite as updateTask, plus seq_no taken from seqNo. This lets the caller move
	 * the task among its siblings in the same statement. The list reads order siblings by that
	 * seq_no.
	 */
	@Override
	public void updateTaskByMpp(
			int taskObjKey,
			int companyKey,
			int parentObjKey,
			int seqNo,
			int processKey,
			int processInstanceKey,
			int stateKey,
			int stateInstanceKey,
			int taskOwnerKey,
			String isArchivedFlag,
			String taskDesc,
			String accessList,
			String userGroupAccessList,
			String subTeamAccessList,
			String orgAccessList,
			int udaSet,
			int sdaSet,
			int percentageEstMethod,
			int weight,
			int absWeight,
			String sda0,
			String sda1,
			String sda2,
			String sda3,
			String sda4,
			String sda5,
			String sda6,
			String sda7,
			String sda8,
			String sda9,
			String sda10,
			String sda11,
			String sda12,
			String sda13,
			String sda14,
			String sda15,
			String sda16,
			String sda17,
			String sda18,
			String sda19,
			String uda0,
			String uda1,
			String uda2,
			String uda3,
			String uda4,
			String uda5,
			String uda6,
			String uda7,
			String uda8,
			String uda9,
			String uda10,
			String uda11,
			String uda12,
			String uda13,
			String uda14,
			String uda15,
			String uda16,
			String uda17,
			String uda18,
			String uda19,
			String uda60,
			String uda61,
			String uda62,
			String uda63,
			String uda64,
			String uda65,
			String uda66,
			String uda67,
			String uda68,
			String uda69,
			String uda70,
			String uda71,
			String uda72,
			String uda73,
			String uda74,
			String uda75,
			String uda76,
			String uda77,
			String uda78,
			String uda79,
			String knowledgeType,
			String isMilestoneFlag,
			String hasTaskFlag,
			String isOnCpFlag,
			String lockedColumnsRefNumbers,
			String containSubTaskFlag) {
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
		_sql.append("    org_access_list = :orgAccessList, \n");
		_sql.append("    last_modified_at = getdate(), \n");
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

		// seqNo is the only entry beyond those of updateTask. As there, every placeholder in the
		// SET list needs its entry here.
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
		getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}

	/**
	 * Lists the uda set 0 tasks under one parent, with their dates read from one chosen schedule
	 * draft. Unlike the BASE_SQL reads, the draft is the caller's draftKey rather than the latest
	 * 'B' draft, and task_schedule is not joined at all.
	 */
	@Override
	public List<TaskBase> loadScheduleActivitiesByParent(int parentObjKey, int draftKey) {
		// The SELECT is written out here instead of copying BASE_SQL because its schedule columns
		// differ. The 21 entries from the first sa.start_date through pp.pp line up one for one
		// with BASE_SQL's ts.early_start through pp.pp. The result therefore keeps the same column
		// count and order, and TaskBaseRowMapper is reused.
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
		// sa.start_date and sa.finish_date stand in the early_start and early_finish places here,
		// and appear again further down in their own places.
		_sql.append("    sa.start_date, \n");
		_sql.append("    sa.finish_date, \n");
		// Literal 0 fills the places of late_start, late_finish, actual_start, actual_finish,
		// planned_start and planned_finish, which this query does not read.
		_sql.append("    0, \n");
		_sql.append("    0, \n");
		_sql.append("    0, \n");
		_sql.append("    0, \n");
		_sql.append("    0, \n");
		_sql.append("    0, \n");
		_sql.append("    sa.start_date, \n");
		_sql.append("    sa.finish_date, \n");
		// Zeros in the places of estimated_finish, remaining_duration, original_duration,
		// duration_at_completion and actual_duration.
		_sql.append("    0, \n");
		_sql.append("    0, \n");
		_sql.append("    0, \n");
		_sql.append("    0, \n");
		_sql.append("    0, \n");
		_sql.append("    sa.duration, \n");
		// Zeros in the places of total_float, start_date_variance and finish_date_variance.
		_sql.append("    0, \n");
		_sql.append("    0, \n");
		_sql.append("    0, \n");
		// sa.sp takes the place that BASE_SQL fills with pp.sp, so this value comes from the
		// chosen draft's activity instead of proj_performance.
		_sql.append("    sa.sp, \n");
		_sql.append("    pp.pp, \n");
		_sql.append("    t.percentage_est_method, \n");
		_sql.append("    t.weight, \n");
		_sql.append("    t.abs_weight, \n");
		_sql.append("    pc.[percentage], \n");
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
		// The milestone flag comes from the draft activity rather than from the task as in
		// BASE_SQL, so it is NULL when the task has no activity in this draft.
		_sql.append("    sa.is_milestone_flag, \n");
		_sql.append("    t.has_task, \n");
		_sql.append("    t.on_cp_flag, \n");
		_sql.append("    t.mpp_task_unique_id, \n");
		_sql.append("    t.created_from_mpp_flag, \n");
		_sql.append("    t.locked_columns_ref_numbers, \n");
		_sql.append("    t.contain_tasks, \n");
		_sql.append("    tc.constraint_type, \n");
		_sql.append("    tc.constraint_date, \n");
		_sql.append(
				"    (SELECT count(*) FROM attachment a1 WHERE t.task_obj_key = a1.parent_obj_key AND a1.parent_type = 3) AS attachment_number \n");
		_sql.append(" FROM task t \n");
		_sql.append(" LEFT JOIN topic p ON t.parent_obj_key = p.topic_obj_key \n");
		// sa is joined right after topic as a LEFT JOIN on project, task and the bound draftKey.
		// Tasks with no activity in that draft stay in the list, with NULL dates, duration and sp.
		_sql.append(" LEFT JOIN schedule_activity sa ON (sa.proj_obj_key = t.proj_obj_key \n");
		_sql.append("    AND sa.task_obj_key = t.task_obj_key \n");
		_sql.append("    AND sa.draft_key = :draftKey ) \n");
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
		_sql.append(
				" LEFT JOIN issue isu ON (t.process_instance_key = isu.process_instance_key AND t.process_instance_key > 0) \n");
		_sql.append(" LEFT JOIN todo_owner tow2 ON (tow2.company_key = t.company_key \n");
		_sql.append("    AND tow2.obj_type = ").append(10).append(" AND tow2.obj_key = isu.issue_obj_key) \n");
		_sql.append(" FULL OUTER JOIN task_constraint tc ON tc.task_obj_key = t.task_obj_key \n");
		_sql.append(" FULL OUTER JOIN process pro ON (pro.company_key = t.company_key \n");
		_sql.append("    AND pro.process_key = t.process_key) \n");
		_sql.append(" FULL OUTER JOIN state_instance s ON t.state_instance_key = s.state_instance_key \n");
		_sql.append(" FULL OUTER JOIN percent_completion pc ON (pc.obj_key = t.task_obj_key \n");
		_sql.append("    AND committed_flag='N') \n");
		_sql.append(" FULL OUTER JOIN percent_completion_view pcv ON pcv.obj_key = t.task_obj_key \n");
		_sql.append(" FULL OUTER JOIN proj_performance pp ON pp.task_obj_key = t.task_obj_key \n");
		_sql.append("    , tm_user  u, obj_ref oref, project pr \n");
		_sql.append(" LEFT OUTER JOIN state_instance psi ON ( \n");
		_sql.append("    psi.state_instance_key = pr.state_instance_key \n");
		_sql.append("    ) \n");
		_sql.append(" WHERE t.parent_obj_key = :parentObjKey \n");
		_sql.append("    AND t.created_by = u.user_key \n");
		_sql.append("    AND pr.proj_obj_key = t.proj_obj_key \n");
		_sql.append("    AND oref.obj_key = t.parent_obj_key \n");
		// uda_set 0 is fixed in the text, so tasks of other uda sets under the same parent are
		// left out.
		_sql.append("    AND t.uda_set = 0 \n");
		_sql.append(" ORDER BY t.seq_no ASC, t.task_obj_key ASC");
		return getNamedParameterJdbcTemplate().query(_sql.toString(),
				new MapSqlParameterSource("parentObjKey", parentObjKey).addValue("draftKey", draftKey),
				new TaskBaseRowMapper());
	}

	/**
	 * Project-wide form of loadScheduleActivitiesByParent, with the same columns and joins. The
	 * filter moves from parent_obj_key to proj_obj_key. The order stays seq_no then task_obj_key,
	 * so tasks of different parents are interleaved by seq_no rather than grouped as in
	 * loadAllTasksByProject.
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
		_sql.append("    pc.[percentage], \n");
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
		_sql.append(
				"    (SELECT count(*) FROM attachment a1 WHERE t.task_obj_key = a1.parent_obj_key AND a1.parent_type = 3) AS attachment_number \n");
		_sql.append(" FROM task t \n");
		_sql.append(" LEFT JOIN topic p ON t.parent_obj_key = p.topic_obj_key \n");
		_sql.append(" LEFT JOIN schedule_activity sa ON (sa.proj_obj_key = t.proj_obj_key \n");
		_sql.append("    AND sa.task_obj_key = t.task_obj_key \n");
		_sql.append("    AND sa.draft_key = :draftKey ) \n");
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
		_sql.append(
				" LEFT JOIN issue isu ON (t.process_instance_key = isu.process_instance_key AND t.process_instance_key > 0) \n");
		_sql.append(" LEFT JOIN todo_owner tow2 ON (tow2.company_key = t.company_key \n");
		_sql.append("    AND tow2.obj_type = ").append(10).append(" AND tow2.obj_key = isu.issue_obj_key) \n");
		_sql.append(" FULL OUTER JOIN process pro ON (pro.company_key = t.company_key \n");
		_sql.append("    AND pro.process_key = t.process_key) \n");
		_sql.append(" FULL OUTER JOIN task_constraint tc ON tc.task_obj_key = t.task_obj_key \n");
		_sql.append(" FULL OUTER JOIN state_instance s ON t.state_instance_key = s.state_instance_key \n");
		_sql.append(" FULL OUTER JOIN percent_completion pc ON (pc.obj_key = t.task_obj_key \n");
		_sql.append("    AND committed_flag='N') \n");
		_sql.append(" FULL OUTER JOIN percent_completion_view pcv ON pcv.obj_key = t.task_obj_key \n");
		_sql.append(" FULL OUTER JOIN proj_performance pp ON pp.task_obj_key = t.task_obj_key \n");
		_sql.append("    , tm_user  u, obj_ref oref, project pr \n");
		_sql.append(" LEFT OUTER JOIN state_instance psi ON ( \n");
		_sql.append("    psi.state_instance_key = pr.state_instance_key \n");
		_sql.append("    ) \n");
		_sql.append(" WHERE t.proj_obj_key = :projObjKey \n");
		_sql.append("    AND t.created_by = u.user_key \n");
		_sql.append("    AND pr.proj_obj_key = t.proj_obj_key \n");
		_sql.append("    AND oref.obj_key = t.parent_obj_key \n");
		_sql.append("    AND t.uda_set = 0 \n");
		_sql.append(" ORDER BY t.seq_no ASC, t.task_obj_key ASC");
		return getNamedParameterJdbcTemplate().query(_sql.toString(), new MapSqlParameterSource(
				"projObjKey", projObjKey).addValue("draftKey", draftKey), new TaskBaseRowMapper());
	}

	/**
	 * Project-wide schedule-activity read for one draft, narrowed by an optional extraWhere
	 * fragment appended after the fixed uda_set 0 condition. As in findTasks, the fragment is SQL
	 * text that has to start with its own connector. Only projObjKey and draftKey are bound.
	 */
	@Override
	public List<TaskBase> findScheduleActivities(int projObjKey, int draftKey, Literal extraWhere) {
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
		_sql.append("    pc.[percentage], \n");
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
		_sql.append(
				"    (SELECT count(*) FROM attachment a1 WHERE t.task_obj_key = a1.parent_obj_key AND a1.parent_type = 3) AS attachment_number \n");
		_sql.append(" FROM task t \n");
		_sql.append(" LEFT JOIN topic p ON t.parent_obj_key = p.topic_obj_key \n");
		_sql.append(" LEFT JOIN schedule_activity sa ON (sa.proj_obj_key = t.proj_obj_key \n");
		_sql.append("    AND sa.task_obj_key = t.task_obj_key \n");
		_sql.append("    AND sa.draft_key = :draftKey ) \n");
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
		_sql.append(
				" LEFT JOIN issue isu ON (t.process_instance_key = isu.process_instance_key AND t.process_instance_key > 0) \n");
		_sql.append(" LEFT JOIN todo_owner tow2 ON (tow2.company_key = t.company_key \n");
		_sql.append("    AND tow2.obj_type = ").append(10).append(" AND tow2.obj_key = isu.issue_obj_key) \n");
		_sql.append(" FULL OUTER JOIN task_constraint tc ON tc.task_obj_key = t.task_obj_key \n");
		_sql.append(" FULL OUTER JOIN process pro ON (pro.company_key = t.company_key \n");
		_sql.append("    AND pro.process_key = t.process_key) \n");
		_sql.append(" FULL OUTER JOIN state_instance s ON t.state_instance_key = s.state_instance_key \n");
		_sql.append(" FULL OUTER JOIN percent_completion pc ON (pc.obj_key = t.task_obj_key \n");
		_sql.append("    AND committed_flag='N') \n");
		_sql.append(" FULL OUTER JOIN percent_completion_view pcv ON pcv.obj_key = t.task_obj_key \n");
		_sql.append(" FULL OUTER JOIN proj_performance pp ON pp.task_obj_key = t.task_obj_key \n");
		_sql.append("    , tm_user  u, obj_ref oref, project pr \n");
		_sql.append(" LEFT OUTER JOIN state_instance psi ON ( \n");
		_sql.append("    psi.state_instance_key = pr.state_instance_key \n");
		_sql.append("    ) \n");
		_sql.append(" WHERE t.proj_obj_key = :projObjKey \n");
		_sql.append("    AND t.created_by = u.user_key \n");
		_sql.append("    AND pr.proj_obj_key = t.proj_obj_key \n");
		_sql.append("    AND oref.obj_key = t.parent_obj_key \n");
		_sql.append("    AND t.uda_set = 0 \n");

		if (extraWhere != null)
			_sql.append(" ").append(extraWhere.toString()).append(" \n");
		_sql.append(" ORDER BY seq_no ASC, task_obj_key ASC");
		return getNamedParameterJdbcTemplate().query(_sql.toString(), new MapSqlParameterSource(
				"projObjKey", projObjKey).addValue("draftKey", draftKey), new TaskBaseRowMapper());
	}

	/**
	 * Inserts one schedule_draft row whose draft_key is exactly the caller's draftKey; no key is
	 * generated here. If the row has version_type 'B' and a draft_key above every other 'B' draft
	 * of the project, the BASE_SQL reads join through it from then on. The schedule-activity reads
	 * use it only when passed its draftKey.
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
		// created_at is stamped by the server clock and is_archived_flag starts as 'N'; neither
		// comes from a parameter.
		_sql.append("    getdate(), \n");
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

	static {
		// Runs once when the class is loaded, before any instance exists, and is the only
		// assignment of the final BASE_SQL. The text stops at FROM task t, so each method using it
		// has to append joins for every alias the list names, or the statement fails.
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
		// locked is returned under the alias locked_flag. lockTask and unlockTask set it to 'Y' or
		// 'N' and set locked_by with it.
		_sql.append("    t.locked AS locked_flag, \n");
		_sql.append("    t.locked_by, \n");
		_sql.append("    pr.status, \n");
		_sql.append("    psi.is_finished_state_flag, \n");
		_sql.append("    psi.is_rejected_state_flag, \n");
		_sql.append("    t.uda_set, \n");
		_sql.append("    t.sda_set, \n");
		// The early, late, actual and planned dates come from task_schedule. The start_date,
		// finish_date and duration in the middle of the block come from the latest 'B' draft
		// through sa, so one row carries both sets of values.
		_sql.append("    ts.early_start, \n");
		_sql.append("    ts.early_finish, \n");
		_sql.append("    ts.late_start, \n");
		_sql.append("    ts.late_finish, \n");
		_sql.append("    ts.actual_start, \n");
		_sql.append("    ts.actual_finish, \n");
		_sql.append("    ts.planned_start, \n");
		_sql.append("    ts.planned_finish, \n");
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
		// proj_performance supplies both sp and pp here; the schedule-activity reads take sp from
		// sa instead.
		_sql.append("    pp.sp, \n");
		_sql.append("    pp.pp, \n");
		_sql.append("    t.percentage_est_method, \n");
		_sql.append("    t.weight, \n");
		_sql.append("    t.abs_weight, \n");
		// pc.[percentage] is the uncommitted entry picked by the committed_flag='N' join, and
		// pcv.percent_completion is the value from the view, so both arrive side by side in one
		// row.
		_sql.append("    pc.[percentage], \n");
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
		_sql.append("    t.is_milestone_flag, \n");
		_sql.append("    t.has_task, \n");
		_sql.append("    t.on_cp_flag, \n");
		_sql.append("    t.mpp_task_unique_id, \n");
		_sql.append("    t.created_from_mpp_flag, \n");
		_sql.append("    t.locked_columns_ref_numbers, \n");
		_sql.append("    t.contain_tasks, \n");
		_sql.append("    tc.constraint_type, \n");
		_sql.append("    tc.constraint_date, \n");
		// A correlated subquery counts attachment rows with parent_type 3 whose parent is this
		// task. count(*) gives 0, not NULL, when there are none.
		_sql.append(
				"    (SELECT count(*) FROM attachment a1 WHERE t.task_obj_key = a1.parent_obj_key AND a1.parent_type = 3) AS attachment_number \n");
		_sql.append(" FROM task t \n");
		BASE_SQL = _sql.toString();
	}

	/**
	 * Marks a task as locked by userKey and refreshes last_modified_at. The statement has no
	 * condition on the current locked value, so on a task already locked by another user it
	 * replaces locked_by with userKey rather than refusing.
	 */
	@Override
	public void lockTask(int taskObjKey, int companyKey, int userKey) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(" UPDATE task SET \n");
		_sql.append("    locked = 'Y', \n");
		_sql.append("    locked_by = :userKey, \n");
		_sql.append("    last_modified_at = getdate() \n");
		_sql.append(" WHERE task_obj_key = :taskObjKey \n");
		_sql.append("    AND company_key = :companyKey");

		SqlParameterSource params = new MapSqlParameterSource("taskObjKey", taskObjKey).addValue("companyKey",
				companyKey).addValue("userKey", userKey);
		getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}

	/**
	 * Clears the lock by writing 'N' and locked_by 0, whoever holds it. On an already unlocked
	 * task it just rewrites the same values and the modification time.
	 */
	@Override
	public void unlockTask(int taskObjKey, int companyKey) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(" UPDATE task SET \n");
		_sql.append("    locked = 'N', \n");
		_sql.append("    locked_by = 0, \n");
		_sql.append("    last_modified_at = getdate() \n");
		_sql.append(" WHERE task_obj_key = :taskObjKey \n");
		_sql.append("    AND company_key = :companyKey");

		SqlParameterSource params = new MapSqlParameterSource("taskObjKey", taskObjKey).addValue("companyKey",
				companyKey);
		getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}

	/**
	 * Changes only task_desc and last_modified_at for the task matched on key and company, leaving
	 * the other columns that updateTask would overwrite untouched. A null taskDesc stores NULL.
	 */
	@Override
	public void updateTaskDesc(int taskObjKey, int companyKey, String taskDesc) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(" UPDATE task SET \n");
		_sql.append("    task_desc = :taskDesc, \n");
		_sql.append("    last_modified_at = getdate() \n");
		_sql.append(" WHERE task_obj_key = :taskObjKey AND company_key = :companyKey");

		SqlParameterSource params = new MapSqlParameterSource("taskObjKey", taskObjKey).addValue("companyKey",
				companyKey).addValue("taskDesc", taskDesc);
		getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}

	/**
	 * Counts the tasks of one project and uda set whose field1 column equals value1. count always
	 * yields exactly one row, so the result is 0 when nothing matches and queryForObject never
	 * sees an empty result. A null value1 compares as unknown in SQL and matches no task. A null
	 * field1 makes quoteColumn throw NullPointerException before any SQL runs.
	 */
	@Override
	public int findTaskObjKetByUdaOrSda(int projObjKey, int udaSet, String field1,
			String value1) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(" SELECT count(task_obj_key) \n");
		_sql.append(" FROM task \n");
		_sql.append(" WHERE proj_obj_key = :projObjKey\t\n");
		_sql.append("     AND uda_set = :udaSet\t\n");
		// The column name goes into the SQL text through quoteColumn, because identifiers cannot
		// be bound; the value is bound as :value1. Casting the column to nvarchar lets one text
		// value be compared with numeric or text columns.
		_sql.append("     AND cast(" + quoteColumn(field1) + " as nvarchar(max)) = :value1\t\n");
		// Example: projObjKey 12, udaSet 0, field1 "uda5" and value1 "A-01" count the tasks of
		// project 12, set 0, where cast([uda5] as nvarchar(max)) = 'A-01'. Three such tasks give
		// 3.
		return getNamedParameterJdbcTemplate().queryForObject(_sql.toString(),
				new MapSqlParameterSource("projObjKey", projObjKey).addValue("udaSet", udaSet)
						.addValue("field1", field1).addValue("value1", value1), Integer.class);

	}

	/**
	 * Two-column form. The conditions are joined with AND, so a task is counted only when field1
	 * equals value1 and field2 equals value2. The same column named twice with different values
	 * gives 0.
	 */
	@Override
	public int findTaskObjKetByUdaOrSda(int projObjKey, int udaSet, String field1,
			String value1, String field2, String value2) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(" SELECT count(task_obj_key) \n");
		_sql.append(" FROM task \n");
		_sql.append(" WHERE proj_obj_key = :projObjKey\t\n");
		_sql.append("     AND uda_set = :udaSet\t\n");
		_sql.append("     AND cast(" + quoteColumn(field1) + " as nvarchar(max)) = :value1\t\n");
		_sql.append("     AND cast(" + quoteColumn(field2) + " as nvarchar(max)) = :value2\t\n");
		return getNamedParameterJdbcTemplate().queryForObject(_sql.toString(),
				new MapSqlParameterSource("projObjKey", projObjKey).addValue("udaSet", udaSet)
				.addValue("value1", value1).addValue("value2", value2), Integer.class);
	}

	/**
	 * Wraps a column name in T-SQL brackets and doubles any ] inside, so the whole string is read
	 * as one identifier. For example, "uda5" becomes [uda5] and "a]b" becomes [a]]b]. It does not
	 * check that the column exists: an unknown name makes the database reject the statement, and a
	 * null name throws NullPointerException from replace.
	 */
	private static String quoteColumn(String name) {
		return "[" + name.replace("]", "]]") + "]";
	}

	/**
	 * Three-column form with the same AND semantics. Each value is bound under its own name,
	 * value1 to value3, so none of the values enters the SQL text.
	 */
	@Override
	public int findTaskObjKetByUdaOrSda(int projObjKey, int udaSet, String field1,
			String value1, String field2, String value2, String field3,
			String value3) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(" SELECT count(task_obj_key) \n");
		_sql.append(" FROM task \n");
		_sql.append(" WHERE proj_obj_key = :projObjKey\t\n");
		_sql.append("     AND uda_set = :udaSet\t\n");
		_sql.append("     AND cast(" + quoteColumn(field1) + " as nvarchar(max)) = :value1\t\n");
		_sql.append("     AND cast(" + quoteColumn(field2) + " as nvarchar(max)) = :value2\t\n");
		_sql.append("     AND cast(" + quoteColumn(field3) + " as nvarchar(max)) = :value3\t\n");
		return getNamedParameterJdbcTemplate().queryForObject(_sql.toString(),
				new MapSqlParameterSource("projObjKey", projObjKey).addValue("udaSet", udaSet)
				.addValue("value1", value1).addValue("value2", value2).addValue("value3", value3),
				Integer.class);
	}

	/**
	 * Returns the key of the earliest-created unarchived task in uda set 3 that userKey created in
	 * the project on the day given by attendDate. TOP 1 with ORDER BY created_at ASC picks the
	 * first of several such tasks. When there is none, queryForObject throws
	 * EmptyResultDataAccessException rather than returning 0.
	 */
	@Override
	public int getTaskObjKeyOfAttendanceRecord(int projObjKey, int userKey, String attendDate) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(" SELECT TOP 1 task_obj_key \n");
		_sql.append(" FROM task \n");
		_sql.append(" WHERE proj_obj_key = :projObjKey  \n");
		// Both sides are cast to DATE, so the time of day is dropped and a task created at any
		// hour of that day matches. attendDate is bound as a string and converted by the database,
		// so it has to be in a form the DATE conversion accepts, or the query fails.
		_sql.append("     AND cast(created_at as DATE) = cast( :attendDate as DATE) \n");
		_sql.append("     AND uda_set = 3       \n");
		_sql.append("     AND created_by  = :userKey    \n");
		_sql.append("     AND is_archived_flag  = 'N'   \n");
		_sql.append("     ORDER BY created_at ASC \n");
		return getNamedParameterJdbcTemplate().queryForObject(_sql.toString(),
				new MapSqlParameterSource("projObjKey", projObjKey).addValue("attendDate", attendDate)
						.addValue("userKey", userKey), Integer.class);
	}

	/**
	 * Recomputes the uda column numbered uda.getRefNo() for all tasks of the project as operand1
	 * op operand2, in a single UPDATE. Each operand is either another uda column, trimmed and
	 * converted with TRY_CONVERT to decimal(18,6), or the constant from the UdaDef written into
	 * the text. The result is converted back to nvarchar(4000) for storage.
	 */
	@Override
	public void calculationUdaBySql(int projObjKey, UdaDef uda) {
		StringBuilder _sql = new StringBuilder();
		// Example: refNo 7, refNo1 3, refNo2 4 and operation 3 build SET uda7 =
		// CONVERT(nvarchar(4000), (CASE WHEN 1 <> 1 OR <uda3 blank> OR <uda4 blank> THEN NULL ELSE
		// <uda3 as decimal>/NULLIF(<uda4 as decimal>, 0) END)). With uda3 ' 12 ' and uda4 '3', the
		// task gets the quotient 4 in text form.
		_sql.append("UPDATE task SET uda").append(uda.getRefNo()).append(" = CONVERT(nvarchar(4000), (");
		int refNo1 = uda.getCalculationRefNo1();
		int refNo2 = uda.getCalculationRefNo2();
		// A blank referenced column makes the computed value NULL
		_sql.append("CASE WHEN 1 <> 1");
		if (refNo1 != -1) {
			// LTRIM(RTRIM(...)) strips surrounding spaces, and NULLIF turns the resulting empty
			// string into NULL. A column holding only spaces therefore counts as blank, just like
			// one holding NULL.
			_sql.append(String.format(" OR NULLIF(LTRIM(RTRIM(CONVERT(nvarchar(4000), uda%d))), '') IS NULL", refNo1));
		}
		if (refNo2 != -1) {
			_sql.append(String.format(" OR NULLIF(LTRIM(RTRIM(CONVERT(nvarchar(4000), uda%d))), '') IS NULL", refNo2));
		}
		_sql.append(" THEN NULL ELSE \n");
		// Each operand is either a referenced column (refNo != -1) or a fixed number
		_sql.append(refNo1 != -1 ? "TRY_CONVERT(decimal(18,6), NULLIF(LTRIM(RTRIM(CONVERT(nvarchar(4000), uda"
				+ refNo1 + "))), ''))" : uda.getCalculationRefNo1Num());
		// Codes 0 to 3 write +, -, * or the start of a division. The operator lands between the
		// two operand texts, so the order of these appends is the order of the arithmetic.
		switch (uda.getCalculationOperation()) {
			case 0:
				_sql.append("+");
				break;
			case 1:
				_sql.append(" - ");
				break;
			case 2:
				_sql.append("*");
				break;
			case 3:
				// The divisor is wrapped in NULLIF(..., 0), so a zero divisor yields NULL for that
				// task instead of a divide-by-zero error that would abort the whole UPDATE. For
				// example, uda3 '12' with uda4 '0' stores NULL.
				_sql.append("/NULLIF(");
				break;
			default:
		}
		// A column operand holding non-numeric text such as 'abc' becomes NULL through TRY_CONVERT
		// rather than failing the statement, so the stored value for that task is NULL.
		_sql.append(refNo2 != -1 ? "TRY_CONVERT(decimal(18,6), NULLIF(LTRIM(RTRIM(CONVERT(nvarchar(4000), uda"
				+ refNo2 + "))), ''))" : uda.getCalculationRefNo2Num());
		// Closes the NULLIF opened for division. It must follow the second operand, so it is
		// appended only after that text and only for operation 3.
		if (uda.getCalculationOperation() == 3) {
			_sql.append(", 0)");
		}
		// Closes the CASE and both parentheses opened in the first append. The WHERE has no
		// uda_set condition, so tasks of the project in every uda set are rewritten.
		_sql.append(" END)) \n");
		_sql.append("WHERE proj_obj_key = :projObjKey");
		// Objects.requireNonNull makes a missing template fail with NullPointerException at this
		// call. The affected-row count is not returned to the caller.
		Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(_sql.toString(),
				new MapSqlParameterSource("projObjKey", projObjKey));
	}
}
