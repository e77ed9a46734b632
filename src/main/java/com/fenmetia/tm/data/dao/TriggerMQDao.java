/*
 * Repository variant of TriggerDao that sets database type 1 and replaces createTriggerLog so that
 * a log row's triggered_at comes from the database's getdate() function.
 */
package com.fenmetia.tm.data.dao;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.stereotype.Repository;

@Repository
public class TriggerMQDao extends TriggerDao {
	private static Logger _cat = LoggerFactory.getLogger(TriggerMQDao.class);

	public TriggerMQDao() {
		super();
		// TriggerOQDao passes 2 here; the value goes to the inherited setter.
		this.setDbType(1);
	}
	
	/**
	 * Inserts one trigger_log row; the last argument, named notes in TriggerDaoIF, fills the
	 * action column.
	 */
	@Override
	public void createTriggerLog(int triggerLogKey,
			int companyKey, int objKey, int triggeredBy, String action) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(" INSERT INTO trigger_log(trigger_log_key, \n");
		_sql.append("     company_key, \n");
		_sql.append("     obj_key, \n");
		_sql.append("     triggered_at, \n");
		_sql.append("     triggered_by, \n");
		_sql.append("     action \n");
		_sql.append(" ) VALUES (:triggerLogKey, \n");
		_sql.append("     :companyKey, \n");
		_sql.append("     :objKey, \n");
		// getdate() is dialect-specific SQL; the type-2 subclass writes current_timestamp here and
		// nothing else in the statement differs.
		_sql.append("     getdate(), \n");
		_sql.append("     :triggeredBy, \n");
		_sql.append("     :action \n");
		_sql.append(" )");
		SqlParameterSource params = new MapSqlParameterSource("triggerLogKey", triggerLogKey)
				.addValue("companyKey", companyKey)
				.addValue("objKey", objKey)
				.addValue("triggeredBy", triggeredBy)
				.addValue("action", action);
		getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}
}
