/*
 * This is a DocDeliveryDao variant that passes 1 to setDbType and overrides the five-argument
 * mod-log insert so that modified_at is filled by the database; all other behavior is inherited.
 */
package com.fenmetia.tm.data.dao;

import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.stereotype.Repository;

@Repository
public class DocDeliveryMQDao extends DocDeliveryDao {

	public DocDeliveryMQDao() {
		super();
		setDbType(1);
	}
	
	@Override
	public void createDocDeliveryModLog(int companyKey, int modLogKey, int objKey, int modifiedBy, String remark) {
		
		StringBuilder _sql = new StringBuilder();
		
		_sql.append("INSERT INTO doc_delivery_mod_log (\n");
		_sql.append("    company_key, \n");
		_sql.append("    mod_log_key, \n");
		_sql.append("    obj_key, \n");
		_sql.append("    modified_at, \n");
		_sql.append("    modified_by, \n");
		_sql.append("    reason \n");
		_sql.append(") VALUES (\n");
		_sql.append("    :companyKey, \n");
		_sql.append("    :modLogKey, \n");
		_sql.append("    :objKey, \n");
		// The database evaluates getdate() at insert time, so no timestamp is bound from Java.
		_sql.append("    getdate(), \n");
		_sql.append("    :modifiedBy, \n");
		_sql.append("    :reason \n");
		_sql.append(")");
		
		SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey)
										.addValue("modLogKey", modLogKey)
										.addValue("objKey", objKey)
										.addValue("modifiedBy", modifiedBy)
										.addValue("reason", remark);
		
		// This inserts one row and discards the update count, so a failed insert surfaces only as
		// an exception from the template.
		getNamedParameterJdbcTemplate().update(_sql.toString(), params);
		
	}

}
