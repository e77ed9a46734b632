/*
 * Reads and writes doc_delivery_proj_company rows, the per-project delivery categories. Each row
 * carries a name, an order_no and two comma-joined lists stored in user_list and browser_list.
 * Rows are addressed by company_key, proj_obj_key and id. Deletes and reads use named parameters,
 * while the batch insert and update use positional ? markers set index by index from the caller's
 * list. Reads return rows sorted by order_no, and the with-count read also attaches how many
 * doc_delivery rows point at each category through proj_company_id.
 */
package com.fenmetia.tm.data.dao;

import com.fenmetia.framework.common.DaoBase;
import com.fenmetia.tm.data.DocDeliveryProjCompany;
import com.fenmetia.tm.data.DocDeliveryProjCompanyWithCount;
import com.fenmetia.tm.data.dao.mapper.DocDeliveryDataWithCountRowMapper;
import com.fenmetia.tm.data.dao.mapper.DocDeliveryProjCompanyRowMapper;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.jdbc.core.BatchPreparedStatementSetter;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.stereotype.Repository;

@Repository
public class DocDeliveryProjCompanyDao extends DaoBase implements DocDeliveryProjCompanyDaoIF {

	/*
	 * 刪除特定專案、特定id的收發函分類用戶列表
	 */
	@Override
	public int deleteDocDeliveryProjCompany(int companyKey, int projObjKey, int id) {

		StringBuilder sql = new StringBuilder();
		sql.append("DELETE FROM doc_delivery_proj_company \n");
		// The id argument binds to :projCompanyId, which is compared with the id column.
		sql.append("WHERE (company_key = :companyKey AND proj_obj_key =:projObjKey AND id = :projCompanyId) \n");

		SqlParameterSource sqlParameter = new MapSqlParameterSource()
				.addValue("companyKey", companyKey)
				.addValue("projObjKey", projObjKey)
				.addValue("projCompanyId", id);

		// Returns the number of rows deleted, which is 0 when no row matched all three keys.
		return getNamedParameterJdbcTemplate().update(sql.toString(), sqlParameter);
	}

	/*
	 * 新增特定專案的收發函分類用戶列表
	 */
	@Override
	public int[] addDocDeliveryProjCompany(List<DocDeliveryProjCompany> projCompanyList) {
		StringBuilder sql = new StringBuilder();
		sql.append("INSERT INTO doc_delivery_proj_company (id, company_key, proj_obj_key, company_name, user_list, order_no, browser_list) \n");
		sql.append("VALUES(?, ?, ?, ?, ?, ?, ?) ");

		// getBatchSize equals the list size, so setValues runs once per element with index 0 to
		// size-1. The returned array holds one update count per element, in list order.
		return getJdbcTemplate().batchUpdate(sql.toString(), new BatchPreparedStatementSetter() {

			public void setValues(PreparedStatement preparedStatement, int index) throws SQLException {
				DocDeliveryProjCompany projCompany = projCompanyList.get(index);
				preparedStatement.setInt(1, projCompany.getId());
				preparedStatement.setInt(2, projCompany.getCompanyKey());
				preparedStatement.setInt(3, projCompany.getProjObjKey());
				preparedStatement.setString(4, projCompany.getCompanyName());
				
				// 將 userList 轉換成以逗號分隔的字符串
				String managerList = projCompany.getManagerList()
	                    .stream()
	                    .collect(Collectors.joining(","));
				preparedStatement.setString(5, managerList);
				
				// order_no is the column the read queries sort by.
				preparedStatement.setInt(6, projCompany.getOrderNo());
				
				// 將 browserList 轉換成以逗號分隔的字符串
				String browserList = projCompany.getBrowserList()
	                    .stream()
	                    .collect(Collectors.joining(","));
				preparedStatement.setString(7, browserList);
			}

			public int getBatchSize() {
				return projCompanyList.size();
			}
		});
	}

	/*
	 * 更新特定項目的收發函分類用戶列表
	 */
	@Override
	public int[] updateDocDeliveryProjCompany(List<DocDeliveryProjCompany> projCompanyList) {

		StringBuilder sql = new StringBuilder();
		sql.append("UPDATE doc_delivery_proj_company \n");
		sql.append("SET company_name = ?, \n");
		sql.append("    user_list = ?, \n");
		sql.append("    order_no = ?, \n");
		sql.append("    browser_list = ? \n");
		// Rows are matched by id, company_key and proj_obj_key, bound as parameters 5 to 7 after
		// the four SET values. An element with no matching row leaves 0 in the returned array and
		// is not inserted.
		sql.append("WHERE id = ? AND company_key = ? AND proj_obj_key = ?");

		return getJdbcTemplate().batchUpdate(sql.toString(), new BatchPreparedStatementSetter() {

			public void setValues(PreparedStatement preparedStatement, int index) throws SQLException {
				DocDeliveryProjCompany projCompany = projCompanyList.get(index);
				preparedStatement.setString(1, projCompany.getCompanyName());
				
				// 將 userList 轉換成以逗號分隔的字符串
				String managerList = projCompany.getManagerList()
	                    .stream()
	                    .collect(Collectors.joining(","));
				preparedStatement.setString(2, managerList);
				
				preparedStatement.setInt(3, projCompany.getOrderNo());
				
				// 將 browserList 轉換成以逗號分隔的字符串
				String browserList = projCompany.getBrowserList()
	                    .stream()
	                    .collect(Collectors.joining(","));
				preparedStatement.setString(4, browserList);
				preparedStatement.setInt(5, projCompany.getId());
				preparedStatement.setInt(6, projCompany.getCompanyKey());
				preparedStatement.setInt(7, projCompany.getProjObjKey());
			}

			public int getBatchSize() {
				return projCompanyList.size();
			}
		});
	}

	/*
	 * 取得特定項目的收發函分類用戶列表
	 */
	@Override
	public List<DocDeliveryProjCompany> getDocDeliveryProjCompanies(int companyKey, int projObjKey) {

		StringBuilder sql = new StringBuilder();
		sql.append("SELECT ddd.id, ddd.company_key, ddd.proj_obj_key, ddd.company_name, ddd.user_list, ddd.order_no, ddd.browser_list \n");
		sql.append("FROM doc_delivery_proj_company ddd \n");
		sql.append("WHERE (company_key = :companyKey AND proj_obj_key = :projObjKey) \n");
		// Rows that share an order_no come back in no guaranteed order.
		sql.append("ORDER BY order_no ASC");

		SqlParameterSource sqlParameter = new MapSqlParameterSource()
			.addValue("companyKey", companyKey)
			.addValue("projObjKey", projObjKey);

		return getNamedParameterJdbcTemplate().query(sql.toString(), sqlParameter, new DocDeliveryProjCompanyRowMapper());
	}

	/*
	 * 取得特定項目的收發函分類用戶列表及關聯的收發函數量
	 * @param companyKey: int
	 * @param projObjKey: int
	 */
	@Override
	public List<DocDeliveryProjCompanyWithCount> getDocDeliveryProjCompaniesWithCount(int companyKey, int projObjKey) {
		
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT ddd.id, ddd.company_key, ddd.proj_obj_key, ddd.company_name, ddd.user_list, ddd.order_no, ddd.browser_list, dc.doc_count \n");
		sql.append("FROM doc_delivery_proj_company ddd \n");
		// The subquery counts doc_delivery rows per proj_company_id, proj_obj_key and company_key
		// over the whole table. The outer WHERE then keeps only the requested company and project.
		sql.append("LEFT JOIN ( \n");
		sql.append("   SELECT count(doc_delivery_key) as doc_count, proj_company_id, company_key, proj_obj_key FROM doc_delivery \n");
		sql.append("   GROUP BY proj_company_id, proj_obj_key, company_key \n");
		sql.append(") dc \n");
		// The LEFT JOIN keeps categories that have no deliveries, with doc_count NULL in the SQL
		// result. For example, category 3 with five deliveries gets 5, and category 4 with none
		// gets NULL.
		sql.append("ON ddd.id = dc.proj_company_id AND ddd.company_key = dc.company_key AND ddd.proj_obj_key = dc.proj_obj_key \n");
		sql.append("WHERE (ddd.company_key = :companyKey AND ddd.proj_obj_key = :projObjKey) \n");
		sql.append("ORDER BY order_no ASC");
		
		SqlParameterSource sqlParameter = new MapSqlParameterSource()
			.addValue("companyKey", companyKey)
			.addValue("projObjKey", projObjKey);
		
		return getNamedParameterJdbcTemplate().query(sql.toString(), sqlParameter, new DocDeliveryDataWithCountRowMapper());
	}

	/*
	 * 取得特定項目的預設收發函分類用戶設定
	 */
	@Override
	public DocDeliveryProjCompany getDefaultDocDeliveryProjCompany(int companyKey, int projObjKey) {

		StringBuilder sql = new StringBuilder();
		sql.append("SELECT ddd.id, ddd.company_key, ddd.proj_obj_key, ddd.company_name, ddd.user_list, ddd.order_no, ddd.browser_list \n");
		sql.append("FROM doc_delivery_proj_company ddd \n");
		sql.append("WHERE (company_key = :companyKey AND proj_obj_key = :projObjKey) \n");
		// The default setting is the row whose id is 0.
		sql.append("   AND ddd.id = 0 \n");
		sql.append("ORDER BY order_no ASC \n");

		SqlParameterSource sqlParameter = new MapSqlParameterSource()
				.addValue("companyKey", companyKey)
				.addValue("projObjKey", projObjKey);

		// queryForObject needs exactly one row. No row raises EmptyResultDataAccessException and
		// more than one raises IncorrectResultSizeDataAccessException, so a project without an
		// id-0 row makes this throw.
		return getNamedParameterJdbcTemplate().queryForObject(sql.toString(), sqlParameter, new DocDeliveryProjCompanyRowMapper());
	}

	/*
	 * 取得特定項目特定id的收發函分類用戶設定
	 */
	@Override
	public DocDeliveryProjCompany getDocDeliveryProjCompany(int companyKey, int projObjKey, int id) {

		StringBuilder sql = new StringBuilder();
		sql.append("SELECT ddd.id, ddd.company_key, ddd.proj_obj_key, ddd.company_name, ddd.user_list, ddd.order_no, ddd.browser_list \n");
		sql.append("FROM doc_delivery_proj_company ddd \n");
		sql.append("WHERE (company_key = :companyKey AND proj_obj_key = :projObjKey AND id = :projCompanyId) \n");

		SqlParameterSource sqlParameter = new MapSqlParameterSource()
				.addValue("companyKey", companyKey)
				.addValue("projObjKey", projObjKey)
				.addValue("projCompanyId", id);

		// The same single-row rule applies here: an unknown id throws rather than returning null.
		return getNamedParameterJdbcTemplate().queryForObject(sql.toString(), sqlParameter, new DocDeliveryProjCompanyRowMapper());
	}
}
