/*
 * Dashboard DAO variant that sets db type 2 and overrides only the milestone insert. It fills
 * recorded_at with current_timestamp(6), the current time with six fractional-second digits.
 */
package com.fenmetia.tm.data.dao;

import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.stereotype.Repository;

/**
 * The Dao for Dashboard and report view page.
 */
@Repository
public class DashboardOQDao extends DashboardDao {

	public DashboardOQDao() {
		setDbType(2);
	}
	
	/**
	 * Mirrors the base insert apart from the timestamp function. Keep its column and parameter
	 * lists in step with DashboardDao and DashboardMQDao.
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
		_sql.append("     current_timestamp(6), \n");
		_sql.append("     :belongDate \n");
		_sql.append(" )");

		SqlParameterSource params = new MapSqlParameterSource("projObjKey", projObjKey)
			.addValue("taskObjKey", taskObjKey)
			.addValue("planFinish", planFinish)
			.addValue("belongDate", belongDate);

		getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}

}
