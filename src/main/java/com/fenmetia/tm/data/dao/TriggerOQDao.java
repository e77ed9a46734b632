/*
 * Repository variant of TriggerDao that sets database type 2 and replaces createTriggerLog so that
 * a log row's triggered_at comes from the SQL-standard current_timestamp.
 */
package com.fenmetia.tm.data.dao;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.stereotype.Repository;

@Repository 
public class TriggerOQDao extends TriggerDao {
	private static Logger _cat = LoggerFactory.getLogger(TriggerOQDao.class);
	
	public TriggerOQDao() {
        super();
        // TriggerMQDao passes 1 here; the value goes to the inherited setter.
        this.setDbType(2);
    }

	/**
	 * Same insert as TriggerMQDao apart from the timestamp expression; the five values besides
	 * triggered_at are bound by name.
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
		// Evaluated by the database at insert time, so the stored time follows the server clock
		// rather than the caller's.
		_sql.append("     current_timestamp, \n");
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
