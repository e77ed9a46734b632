/*
 * Maintains the doc_delivery_center table, which maps an org and unit to a delivery center. It
 * reads every row, looks up one center by the joined org and unit ids, and replaces the whole
 * table from a list. Queries use positional ? parameters through the plain JdbcTemplate, and the
 * MQ subclass replaces only the lookup.
 */
package com.fenmetia.tm.data.dao;

import com.fenmetia.framework.common.DaoBase;
import com.fenmetia.tm.data.DocDeliveryCenter;
import com.fenmetia.tm.data.dao.mapper.BeanPropertyRowMapper;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;

import org.springframework.jdbc.core.BatchPreparedStatementSetter;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.stereotype.Repository;

@Repository
public class DocDeliveryCenterDao extends DaoBase implements DocDeliveryCenterDaoIF {

	@Override
	public List<DocDeliveryCenter> loadDocDeliveryCenters() {
		String sql = "SELECT * FROM doc_delivery_center"; 
		return getJdbcTemplate().query(sql, new BeanPropertyRowMapper(DocDeliveryCenter.class));
	}

	@Override
	public String findDocDeliveryCenter(final String orgId) {
		// || joins org_id and unit_id, so orgId must be both ids written back to back. The
		// extractor returns the first row's center_id, or null when nothing matches; with no ORDER
		// BY, which match comes first is not fixed.
		String sql = "SELECT center_id FROM doc_delivery_center WHERE org_id || unit_id = ?";
		return getJdbcTemplate().query(sql, ps -> ps.setString(1, orgId), (ResultSetExtractor<String>) rs -> {
			if (rs.next()) {return rs.getString(1);}
			return null;
		});
	}

	/**
	 * The delete runs before the inserts, so an empty list leaves the table empty. The returned
	 * count is the number of statements in the batch, which equals the list size, not a sum of
	 * affected rows.
	 */
	@Override
	public int saveDocDeliveryCenters(final List<DocDeliveryCenter> docDeliveryCenterList) {
		//delete doc_delivery_center table, insert docDeliveryCenterList into db. 
		getJdbcTemplate().update("DELETE FROM doc_delivery_center");
		
		// Use PreparedStatement to insert rows in batches.
		StringBuilder sql = new StringBuilder();

		sql.append("INSERT INTO doc_delivery_center(center_id, org_id, unit_id, org_unit_name, active_status, related_org_unit_id, related_attribute, crypto_type, modified_time) ");
		sql.append("VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?)");

		int[] result = getJdbcTemplate().batchUpdate(sql.toString(), new BatchPreparedStatementSetter(){
			@Override
			public void setValues(PreparedStatement preparedStatement, int index) throws SQLException {

				DocDeliveryCenter docDeliveryCenter = docDeliveryCenterList.get(index);

				preparedStatement.setString(1, docDeliveryCenter.getCenterId());
				preparedStatement.setString(2, docDeliveryCenter.getOrgId());
				preparedStatement.setString(3, docDeliveryCenter.getUnitId());
				preparedStatement.setString(4, docDeliveryCenter.getOrgUnitName());
				preparedStatement.setInt(5, docDeliveryCenter.getActiveStatus());
				preparedStatement.setString(6, docDeliveryCenter.getRelatedOrgUnitId());
				preparedStatement.setString(7, docDeliveryCenter.getRelatedAttribute());
				preparedStatement.setString(8, docDeliveryCenter.getCryptoType());
				preparedStatement.setTimestamp(9, docDeliveryCenter.getModifiedTime());
			}

			@Override
			public int getBatchSize() {
				return docDeliveryCenterList.size();
			}
		});
		return result.length;
	}

}
