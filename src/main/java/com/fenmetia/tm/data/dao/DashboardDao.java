/*
 * Writes and reads dashboard statistics with named-parameter SQL: milestone history snapshots,
 * manager-to-staff user relations, and per-project human-resource totals. Each kind has a delete
 * paired with an insert, and the inserts never check for existing rows, so refreshing a set means
 * deleting it first or rows pile up. Milestone history is cleared by project and belong_date, user
 * relations by company, and project human resources by company and project.
 * createMilestoneHistoryRecord stamps recorded_at with the database's now(); the MQ and OQ
 * subclasses override only that method to use their own time function.
 */
package com.fenmetia.tm.data.dao;

import com.fenmetia.framework.common.DaoBase;
import com.fenmetia.framework.common.Literal;
import com.fenmetia.tm.data.MilestoneHistory;
import com.fenmetia.tm.data.dao.mapper.BeanPropertyRowMapper;

import java.util.List;

import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.stereotype.Repository;

/**
 * The Dao for Dashboard and report view page.
 */
@Repository
public class DashboardDao extends DaoBase implements DashboardDaoIF {

	/**
	 * Adds one row per call, so two calls for the same task and date give two rows. recorded_at
	 * comes from the database clock, not the application's.
	 */
	@Override
	public void createMilestoneHistoryRecord(int projObjKey, int taskObjKey, int planFinish, int belongDate) {
		StringBuilder _sql = new StringBuilder();

		_sql.append(" INSERT INTO milestone_history(\n");
		_sql.append("     proj_obj_key, \n");
		_sql.append("     task_obj_key, \n");
		_sql.append("     plan_finish, \n");
		_sql.append("     recorded_at, \n");
		_sql.append("     belong_date) \n");
		_sql.append(" VALUES( \n");
		_sql.append("     :projObjKey, \n");
		_sql.append("     :taskObjKey, \n");
		_sql.append("     :planFinish, \n");
		_sql.append("     now(), \n");
		_sql.append("     :belongDate \n");
		_sql.append(" )");

		SqlParameterSource params = new MapSqlParameterSource("projObjKey", projObjKey)
			.addValue("taskObjKey", taskObjKey)
			.addValue("planFinish", planFinish)
			.addValue("belongDate", belongDate);

		getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}
	
	/**
	 * The LEFT JOIN keeps milestones that have no task_schedule row, leaving actual_finish_date
	 * null; a task with several schedule rows repeats the milestone once per schedule row. Sorting
	 * by task, then belong_date, keeps each task's history together in date order.
	 */
	@Override
	public List<MilestoneHistory> getMilestoneHistoryRecordByProjObjKey(int projObjKey) {
		StringBuilder _sql = new StringBuilder();

		_sql.append(" SELECT mh.proj_obj_key, \n");
		_sql.append("     mh.task_obj_key, \n");
		_sql.append("     mh.plan_finish AS plan_finish_date, \n");
		_sql.append("     mh.belong_date, \n");
		_sql.append("     ts.actual_finish AS actual_finish_date \n");
		_sql.append(" FROM milestone_history mh \n");
		_sql.append(" LEFT JOIN task_schedule ts \n");
		_sql.append("        ON (ts.task_obj_key = mh.task_obj_key) \n");
		_sql.append(" WHERE mh.proj_obj_key = :projObjKey \n");
		_sql.append(" ORDER BY mh.task_obj_key, mh.belong_date");

		return  getNamedParameterJdbcTemplate().query(_sql.toString(), new MapSqlParameterSource("projObjKey", projObjKey),
				BeanPropertyRowMapper.newInstance(MilestoneHistory.class));
	}
	
	/**
	 * Clears every task's history for the project on one belong_date and leaves other dates
	 * untouched.
	 */
	@Override
	public void deleteMilestoneHistoryRecord(int projObjKey, int belongDate) {
		StringBuilder _sql = new StringBuilder();

		_sql.append(" DELETE FROM milestone_history \n");
		_sql.append("    WHERE proj_obj_key = :projObjKey \n");
		_sql.append("    AND belong_date = :belongDate");

		SqlParameterSource params = new MapSqlParameterSource("projObjKey", projObjKey)
			.addValue("belongDate", belongDate);
		getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}

	/**
	 * Removes all of the company's relations, whatever the manager. createUserRelations only adds
	 * rows, so calling it twice for one manager duplicates them unless this runs in between.
	 */
	@Override
	public void deleteUserRelations(int companyKey) {
		StringBuilder _sql = new StringBuilder();

		_sql.append(" DELETE FROM user_relations \n");
		_sql.append("    WHERE company_key = :companyKey");

		getNamedParameterJdbcTemplate().update(_sql.toString(), new MapSqlParameterSource("companyKey", companyKey));
	}

	@Override
	public void createUserRelations(int managerKey, int companyKey, Literal canManageOrgKeys) {
		StringBuilder _sql = new StringBuilder();

		_sql.append(" INSERT INTO user_relations( \n");
		_sql.append("        company_key, \n");
		_sql.append("        user_key, \n");
		_sql.append("        staff_user_key, \n");
		_sql.append("        staff_org_obj_key) \n");
		// Inserts one row per tm_user of the company whose org is in the list, with managerKey as
		// user_key and that user's key and org as the staff columns. A manager who is in a listed
		// org therefore gets a row pointing at themselves.
		_sql.append("    SELECT company_key, :managerKey , user_key , org_obj_key \n");
		_sql.append("        FROM tm_user \n");
		_sql.append("        WHERE company_key = :companyKey \n");
		_sql.append("        AND org_obj_key IN (");

		// The Literal's text goes into the IN list as is, not as a bound parameter, so it must be
		// a key list in SQL form. Null or empty text gives a list holding only NULL, which matches
		// no row.
		if (canManageOrgKeys != null && !canManageOrgKeys.toString().isEmpty()) {_sql.append(canManageOrgKeys.toString());} else {_sql.append("NULL");}
		_sql.append(")");

		getNamedParameterJdbcTemplate().update(_sql.toString(),
				new MapSqlParameterSource()
				.addValue("managerKey", managerKey)
				.addValue("companyKey", companyKey));
	}

	@Override
	public void deleteProjectHumanResource(int companyKey, int projObjKey) {
		StringBuilder _sql = new StringBuilder();

		_sql.append(" DELETE FROM proj_human_resource \n");
		_sql.append("    WHERE company_key = :companyKey \n");
		_sql.append("    AND proj_obj_key = :projObjKey");

		getNamedParameterJdbcTemplate().update(_sql.toString(), new MapSqlParameterSource("companyKey", companyKey)
				.addValue("projObjKey", projObjKey));
	}

	/**
	 * The interface names the seventh and eleventh parameters usedWorkhours and usedCost. Java
	 * passes arguments by position, so they arrive here as untilTodayReservedWorkhours and
	 * untilTodayReservedCost and fill the until_today_reserved columns.
	 */
	@Override
	public void createProjHumanResourceStatistics(int companyKey, int projObjKey, int rcObjKey, int slObjKey, double estimateWorkhours, double reservedWorkhours,
			double untilTodayReservedWorkhours, double actualWorkhours, double estimateCost, double reservedCost, double untilTodayReservedCost, double actualCost) {
		StringBuilder _sql = new StringBuilder();

		_sql.append(" INSERT INTO proj_human_resource(\n");
		_sql.append("     company_key, \n");
		_sql.append("     proj_obj_key, \n");
		_sql.append("     rc_obj_key, \n");
		_sql.append("     sl_obj_key, \n");
		_sql.append("     estimate_hour, \n");
		_sql.append("     estimate_cost, \n");
		_sql.append("     reserved_hour, \n");
		_sql.append("     reserved_cost, \n");
		_sql.append("     until_today_reserved_hour, \n");
		_sql.append("     until_today_reserved_cost, \n");
		_sql.append("     actual_hour, \n");
		_sql.append("     actual_cost) \n");
		_sql.append(" VALUES( \n");
		_sql.append("     :companyKey, \n");
		_sql.append("     :projObjKey, \n");
		_sql.append("     :rcObjKey, \n");
		_sql.append("     :slObjKey, \n");
		_sql.append("     :estimateWorkhours, \n");
		_sql.append("     :estimateCost, \n");
		_sql.append("     :reservedWorkhours, \n");
		_sql.append("     :reservedCost, \n");
		_sql.append("     :untilTodayReservedWorkhours, \n");
		_sql.append("     :untilTodayReservedCost, \n");
		_sql.append("     :actualWorkhours, \n");
		_sql.append("     :actualCost \n");
		_sql.append(" )");

		// Values bind by name, so the addValue order need not follow the column list. Each name
		// must match a placeholder exactly, or the update fails for want of a value.
		SqlParameterSource params = new MapSqlParameterSource("projObjKey", projObjKey)
			.addValue("rcObjKey", rcObjKey)
			.addValue("slObjKey", slObjKey)
			.addValue("estimateWorkhours", estimateWorkhours)
			.addValue("reservedWorkhours", reservedWorkhours)
			.addValue("untilTodayReservedWorkhours", untilTodayReservedWorkhours)
			.addValue("actualWorkhours", actualWorkhours)
			.addValue("estimateCost", estimateCost)
			.addValue("reservedCost", reservedCost)
			.addValue("untilTodayReservedCost", untilTodayReservedCost)
			.addValue("actualCost", actualCost)
			.addValue("companyKey", companyKey);
		getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}
}
