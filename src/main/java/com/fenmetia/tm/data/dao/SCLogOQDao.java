/*
 * Variant of SCLogDao that sets db type 2 and redefines createSCLog so the insert stamps
 * created_at with current_timestamp. The loaders and the attachment insert are inherited
 * unchanged.
 */
package com.fenmetia.tm.data.dao;

import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.stereotype.Repository;

@Repository
public class SCLogOQDao extends SCLogDao
{
	/**
	 * Sets db type 2 during construction, before any method of the bean can run.
	 */
	public SCLogOQDao()
	{
		setDbType(2);
	}

	/**
	 * Uses the same statement, columns and parameter names as the parent insert apart from the
	 * timestamp, so a column added to one must be added to the other.
	 */
	@Override
	public void createSCLog(int companyKey, int projObjKey, int draftKey,
			int processInstanceKey, int scLogKey, int createdBy, String scLogType,
			String logShortData, String logLongData)
	{
		StringBuilder _sql = new StringBuilder();

		_sql.append(" INSERT INTO sc_log(\n");
		_sql.append("     sc_log_key, \n");
		_sql.append("     company_key, \n");
		_sql.append("     proj_obj_key, \n");
		_sql.append("     draft_key, \n");
		_sql.append("     process_instance_key, \n");
		_sql.append("     created_at, \n");
		_sql.append("     created_by, \n");
		_sql.append("     sc_log_type, \n");
		_sql.append("     log_short_data, \n");
		_sql.append("     log_long_data) \n");
		_sql.append(" VALUES( \n");
		_sql.append("     :scLogKey, \n");
		_sql.append("     :companyKey, \n");
		_sql.append("     :projObjKey, \n");
		_sql.append("     :draftKey, \n");
		_sql.append("     :processInstanceKey, \n");
		// current_timestamp, the SQL-standard form, takes the place of now() and reads the
		// database clock at insert.
		_sql.append("     current_timestamp, \n");
		_sql.append("     :createdBy, \n");
		_sql.append("     :scLogType, \n");
		_sql.append("     :logShortData, \n");
		_sql.append("     :logLongData \n");
		_sql.append(" )");

		SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey)
			.addValue("projObjKey", projObjKey)
			.addValue("draftKey", draftKey)
			.addValue("processInstanceKey", processInstanceKey)
			.addValue("scLogKey", scLogKey)
			.addValue("createdBy", createdBy)
			.addValue("scLogType", scLogType)
			.addValue("logShortData", logShortData)
			.addValue("logLongData", logLongData);

		getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}
}
