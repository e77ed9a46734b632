/*
 * This is a DocDeliveryDao variant that passes 2 to setDbType, stamps mod-log rows with
 * current_timestamp, and supplies its own SQL for counting and loading digital inbound deliveries
 * waiting to be received. The count and load queries apply the same company, delivery_type,
 * document_id and state filters. As a result, the count reported for an org_id matches the rows
 * loaded for that orgId.
 */
package com.fenmetia.tm.data.dao;

import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.stereotype.Repository;

@Repository
public class DocDeliveryOQDao extends DocDeliveryDao {

	public DocDeliveryOQDao() {
		super();
		setDbType(2);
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
		// The database evaluates current_timestamp at insert, so modified_at follows the database
		// clock rather than the JVM's.
		_sql.append("    current_timestamp, \n");
		_sql.append("    :modifiedBy, \n");
		_sql.append("    :reason \n");
		_sql.append(")");
		
		SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey)
										.addValue("modLogKey", modLogKey)
										.addValue("objKey", objKey)
										.addValue("modifiedBy", modifiedBy)
										.addValue("reason", remark);
		
		getNamedParameterJdbcTemplate().update(_sql.toString(), params);
		
	}
	
	@Override
	protected String getCountDigitalDocDeliveryToBeReceivedSQL() {
		StringBuilder _sql = new StringBuilder();
		
		// An org with no matching rows forms no group, so it is absent from the result rather than
		// counted as zero.
		_sql.append("SELECT d.org_id, COUNT(d.doc_delivery_key) as doc_count FROM doc_delivery d\n");
		_sql.append("WHERE d.company_key = :companyKey\n");
		_sql.append("AND d.delivery_type = 'I'\n");
		_sql.append("AND d.document_id IS NOT NULL\n");
		_sql.append("AND d.state = '11'\n");
		_sql.append("GROUP BY d.org_id\n");
		
		return _sql.toString();
	}
	
	@Override
	protected String getLoadDigitalDocDeliveriesToBeReceivedSQL() {
		// The WHERE clauses below refer to alias d, so the SQL from generateDocDeliverySQL must
		// define that alias.
		StringBuilder _sql = new StringBuilder(generateDocDeliverySQL());
		_sql.append("WHERE d.company_key = :companyKey\n");
		_sql.append("AND d.delivery_type = 'I'\n");
		_sql.append("AND d.org_id = :orgId\n");
		_sql.append("AND d.document_id IS NOT NULL\n");
		_sql.append("AND d.state = '11'\n");
		return _sql.toString();
	}

}
