package com.fenmetia.tm.data.dao;

import java.sql.Timestamp;

import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.stereotype.Repository;

/**
 * News updates for database type 2. They set last_modified_at from current_timestamp rather than
 * getdate().
 */
@Repository
public class NewsOQDao extends NewsDao {

	public NewsOQDao() {
		setDbType(2);
	}
	
	/**
	 * Updates a news item
	 * 
	 * @param newsObjKey		News object key
	 * @param companyKey		Company Key
	 * @param parentObjKey		Parent Object Key 
	 * @param expirationDate	Expiration date
	 * @param isArchivedFlag	Is Archived Flag
	 * @param newsSummary       Summary information for a news item
	 * @param newsDesc			Description of a news item
	 * @param newsIsHtml        Whether the news item is HTML
	 */	
	public void updateNews(
			int newsObjKey, 
			int companyKey, 
			int parentObjKey, 
			Timestamp expirationDate, 
			String isArchivedFlag, 
			String newsSummary,
			String newsDesc,
			String newsIsHtml) {
			// The arguments handed to getJdbcTemplate below follow the order in which the
			// placeholders appear here: the six SET values, then newsObjKey and companyKey.
			// Changing the statement order means changing the argument order too.
			StringBuilder _sql = new StringBuilder();
			
			_sql.append(" UPDATE News SET \n");
			_sql.append("     parent_obj_key = ?, \n");
			_sql.append("     expiration_date = ?, \n");
			_sql.append("     is_archived_flag = ?, \n");
			_sql.append("     news_summary = ?, \n");
			_sql.append("     news_desc = ?, \n");
			_sql.append("     news_is_html = ?, \n");
			// The modification time comes from the database clock; created_at is not touched.
			_sql.append("     last_modified_at = current_timestamp \n");
			_sql.append(" WHERE news_obj_key = ? AND company_key = ?");
			
			// values are bound by position
			getJdbcTemplate().update(_sql.toString(),
				parentObjKey,
				expirationDate,
				isArchivedFlag,
				newsSummary,
				newsDesc,
				newsIsHtml,
				newsObjKey,
				companyKey);
	}
	
	/**
	 * Updates a work sheet news item
	 * 
	 * @param oldWorkSheetNews		Work sheet news object key
	 * @param companyKey		Company Key
	 * @param parentObjKey		Parent Object Key 
	 * @param expirationDate	Expiration date
	 * @param isArchivedFlag	Is Archived Flag
	 * @param workSheetNewsSummary       Summary information for a news item
	 * @param workSheetNewsDesc			Description of a news item
	 * @param workSheetNewsIsHtml        Whether the news item is HTML
	 */	
	public void updateWorkSheetNews(
			int oldWorkSheetNews, 
			int companyKey, 
			int parentObjKey, 
			Timestamp expirationDate, 
			String isArchivedFlag, 
			String workSheetNewsSummary,
			String workSheetNewsDesc,
			String workSheetNewsIsHtml) {
			// Unlike updateNews in this class, this method binds parameters by name, so their
			// order in the map does not matter.
			StringBuilder _sql = new StringBuilder();
			
			_sql.append(" UPDATE wsa_news SET \n");
			_sql.append("     parent_obj_key = :parentObjKey, \n");
			_sql.append("     expiration_date = :expirationDate, \n");
			_sql.append("     is_archived_flag = :isArchivedFlag, \n");
			_sql.append("     wsa_news_summary = :workSheetNewsSummary, \n");
			_sql.append("     wsa_news_desc = :workSheetNewsDesc, \n");
			_sql.append("     wsa_news_is_html = :workSheetNewsIsHtml, \n");
			_sql.append("     last_modified_at = current_timestamp \n");
			_sql.append(" WHERE wsa_news_obj_key = :oldWorkSheetNews AND company_key = :companyKey");
			
			SqlParameterSource params = new MapSqlParameterSource("oldWorkSheetNews", oldWorkSheetNews)
			.addValue("companyKey", companyKey)
			.addValue("parentObjKey", parentObjKey)
			.addValue("expirationDate", expirationDate)
			.addValue("isArchivedFlag", isArchivedFlag)
			.addValue("workSheetNewsSummary", workSheetNewsSummary)
			.addValue("workSheetNewsDesc", workSheetNewsDesc)
			.addValue("workSheetNewsIsHtml", workSheetNewsIsHtml);

		// The affected-row count is dropped, so a key outside the company goes unnoticed.
		getNamedParameterJdbcTemplate().update(_sql.toString(), params);
		}
}
