package com.fenmetia.tm.data.dao;

import com.fenmetia.framework.common.DaoBase;
import com.fenmetia.framework.common.Literal;
import com.fenmetia.tm.data.dao.mapper.TaskBaseRowMapper;
import java.util.List;

import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.stereotype.Repository;

/**
 * Repository for task rows. Every query starts from BASE_SQL, adds the same join chain and maps
 * rows with TaskBaseRowMapper.
 */
@Repository
public class TaskDao extends DaoBase implements TaskDaoIF {

	/**
	 * Each method appends joins that name alias t right after this prefix, so it must end in a
	 * FROM clause that gives the task table that alias.
	 */
	private final static String BASE_SQL;

	/**
	 * Loads the tasks directly under one parent, ordered by seq_no with task_obj_key breaking
	 * ties.
	 */
	@Override
	public List loadTasks(int parentObjKey) {
		StringBuilder _sql = new StringBuilder(BASE_SQL);
		// The psi join follows the comma list, so it attaches to pr only and can only reference
		// pr. The comma joins to u, oref and pr are matched in the WHERE clause.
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
		return this.getNamedParameterJdbcTemplate().query(_sql.toString(), new MapSqlParameterSource("parentObjKey", parentObjKey), new TaskBaseRowMapper());
	}

	/**
	 * Loads the tasks under the given parent that belong to the given UDA set.
	 */
	@Override
	public List loadTasks(int parentObjKey, int udaObjKey) {
		StringBuilder _sql = new StringBuilder(BASE_SQL);
		// An issue and its tow2 owner are joined only when the task's process_instance_key is
		// above zero. Tasks with zero there get null issue columns.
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
		// udaObjKey is bound as udaSet and compared with t.uda_set, so tasks with another set, or
		// none, are left out.
		return this.getNamedParameterJdbcTemplate().query(_sql.toString(), new MapSqlParameterSource("parentObjKey", parentObjKey).addValue("udaSet", udaObjKey),
				new TaskBaseRowMapper());
	}

	/**
	 * Loads all tasks of a project for the given UDA set, ordered by parent and sequence.
	 */
	@Override
	public List loadAllTasksByProject(int projObjKey, int udaObjKey) {
		StringBuilder _sql = new StringBuilder(BASE_SQL);
		// sa matches only the highest draft_key among the project's 'B' drafts. If the project has
		// none, the subquery yields null and sa stays empty for that task.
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
		// Sorting on parent first groups siblings, so each parent's children come out as one run
		// in seq_no order.
		return this.getNamedParameterJdbcTemplate().query(_sql.toString(),
				new MapSqlParameterSource("projObjKey", projObjKey).addValue("udaSet", udaObjKey), new TaskBaseRowMapper());
	}

	/**
	 * Builds the shared task query for a project and splices two optional fragments into it as raw
	 * SQL text, not as bound parameters. A null fragment is skipped.
	 */
	@Override
	public List findTasks(int projObjKey, Literal additionalFromClause, Literal additionalJoinClauses) {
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

		// This fragment lands after the last join and before WHERE, so it must be a further FROM
		// item or join that starts with its own keyword or comma.
		if (additionalFromClause != null) {
			_sql.append(" ").append(additionalFromClause.toString()).append("\n");
		}

		// Every t column compared here is null on the task-less rows a FULL OUTER JOIN can add, so
		// those rows are dropped and each result row has a task.
		_sql.append(" WHERE t.proj_obj_key = :projObjKey AND t.created_by = u.user_key \n")
				.append("    AND pr.proj_obj_key = t.proj_obj_key \n").append("    AND oref.obj_key = t.parent_obj_key \n");

		// This fragment is appended after the fixed WHERE conditions, so it has to begin with a
		// connector such as AND.
		if (additionalJoinClauses != null) {
			_sql.append(" ").append(additionalJoinClauses.toString()).append("\n");
		}

		_sql.append(" ORDER BY seq_no ASC, task_obj_key ASC");

		// Only projObjKey is bound here. Any parameter named inside the fragments has no value and
		// makes the query fail.
		return this.getNamedParameterJdbcTemplate().query(_sql.toString(), new MapSqlParameterSource("projObjKey", projObjKey), new TaskBaseRowMapper());
	}
}
