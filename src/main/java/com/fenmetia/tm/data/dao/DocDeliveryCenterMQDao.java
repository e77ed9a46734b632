/*
 * Delivery-center DAO that sets db type 1 and replaces only the lookup, joining org_id and unit_id
 * with CONCAT instead of the || operator. Loading and saving are inherited.
 */
package com.fenmetia.tm.data.dao;

import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.stereotype.Repository;

@Repository
public class DocDeliveryCenterMQDao extends DocDeliveryCenterDao {

	public DocDeliveryCenterMQDao() {
		setDbType(1);
	}

	@Override
	public String findDocDeliveryCenter(final String orgId) {
		String sql = "SELECT center_id FROM doc_delivery_center WHERE CONCAT(org_id, unit_id) = ?";
		return getJdbcTemplate().query(sql, ps -> ps.setString(1, orgId), (ResultSetExtractor<String>) rs -> {
			if (rs.next()) {return rs.getString(1);}
			return null;
		});
	}
}
