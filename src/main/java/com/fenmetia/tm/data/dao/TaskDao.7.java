package com.fenmetia.tm.data.dao;

import com.fenmetia.framework.common.DaoBase;
import java.util.List;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.stereotype.Repository;

@Repository
public class TaskDao extends DaoBase implements TaskDaoIF {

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

	@Override
	public void deleteTaskConstraint(int taskObjKey) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(" DELETE FROM task_constraint \n");
		_sql.append(" WHERE task_obj_key = :taskObjKey");

		SqlParameterSource params = new MapSqlParameterSource("taskObjKey", taskObjKey);

		getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}

	@Override
	public int getNextVersionOfScheduleDraft(int companyKey, int projObjKey, String versionType) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(" SELECT COUNT(version)+1 FROM schedule_draft \n");
		_sql.append(" WHERE (company_key = :companyKey AND \n");
		_sql.append("    proj_obj_key = :projObjKey AND \n");
		_sql.append("    version_type = :versionType)");

		return getNamedParameterJdbcTemplate().queryForObject(_sql.toString(),
				new MapSqlParameterSource("companyKey", companyKey)
						.addValue("projObjKey", projObjKey)
						.addValue("versionType", versionType), Integer.class);
	}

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

	@Override
	public void deleteTaskSchedule(int taskObjKey) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(" DELETE FROM task_schedule \n");
		_sql.append(" WHERE task_obj_key = :taskObjKey");

		SqlParameterSource params = new MapSqlParameterSource("taskObjKey", taskObjKey);

		getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}

	@Override
	public void markTaskWithPredecessor(int taskObjKey) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(" UPDATE task \n");
		_sql.append("    SET sda5 = ',N,' \n");
		_sql.append(" WHERE task_obj_key = :taskObjKey");

		SqlParameterSource params = new MapSqlParameterSource("taskObjKey", taskObjKey);

		getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}

	@Override
	public void markTaskWithoutPredecessor(int taskObjKey) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(" UPDATE task \n");
		_sql.append("    SET sda5 = ',Y,' \n");
		_sql.append(" WHERE task_obj_key = :taskObjKey");

		SqlParameterSource params = new MapSqlParameterSource("taskObjKey", taskObjKey);

		getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}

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

	@Override
	public void markedAsOnCriticalPath(int taskObjKey) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(" UPDATE task \n");
		_sql.append("    SET on_cp_flag = 'Y' \n");
		_sql.append(" WHERE task_obj_key = :taskObjKey");

		SqlParameterSource params = new MapSqlParameterSource("taskObjKey", taskObjKey);

		getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}

	@Override
	public void resetOnCriticalPathFlag(int projObjKey) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(" UPDATE task \n");
		_sql.append("    SET on_cp_flag = 'N' \n");
		_sql.append(" WHERE proj_obj_key = :projObjKey");

		SqlParameterSource params = new MapSqlParameterSource("projObjKey", projObjKey);

		getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}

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
		_sql.append("ORDER BY task_id ASC");

		return getNamedParameterJdbcTemplate().queryForList(_sql.toString(),
				new MapSqlParameterSource("companyKey", companyKey)
						.addValue("projObjKey", projObjKey).addValue("udaSet", udaSet),
				Integer.class);
	}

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
			parentTempKey = getNamedParameterJdbcTemplate().queryForObject(_sql.toString(),
					new MapSqlParameterSource("companyKey", companyKey)
							.addValue("projObjKey", projObjKey).addValue("tempKey", tempKey),
					Integer.class);
			if (parentTempKey.intValue() != projObjKey)
				archivedStr = loadTaskArchivedFlag(companyKey, projObjKey, parentTempKey);

			if (archivedStr.trim().equalsIgnoreCase("Y")) {
				tempKey = parentTempKey;
			} else if (archivedStr != "") {
				archivedStr = "";
				tempKey = parentTempKey;
				continue;
			}
			return tempKey;
		} while (true);
	}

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
}
