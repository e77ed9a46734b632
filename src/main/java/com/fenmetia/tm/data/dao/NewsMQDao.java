package com.fenmetia.tm.data.dao;

import com.fenmetia.tm.data.News;
import com.fenmetia.tm.data.WorkSheetNews;
import com.fenmetia.tm.data.dao.mapper.BeanPropertyRowMapper;
import com.fenmetia.tm.data.dao.mapper.WorkSheetNewsRowMapper;

import java.sql.Timestamp;
import java.util.List;

import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.stereotype.Repository;

/**
 * News data access for database type 1. Every query is limited to one company by company_key, and
 * the SQL reads the database clock through getdate().
 */
@Repository
public class NewsMQDao extends NewsDao {

	public NewsMQDao() {
		setDbType(1);
	}
	
	/** 
	 * Get all unexpired news attached to a parent object
	 * 
	 * @param parentObjKey the parent object key 
	 * @param companyKey the company key
	 * @return news
	 */
	public List<News> loadNewsListByParentKey(int parentObjKey, int companyKey) {
		// Only items unexpired at query time are returned, newest first. An unknown parent key
		// gives an empty list rather than an error.
		StringBuilder _sql = new StringBuilder();
		
		_sql.append(" SELECT news_obj_key, \n");
		_sql.append("     proj_obj_key, \n");
		_sql.append("     parent_obj_key, \n");
		_sql.append("     created_at, \n");
		_sql.append("     last_modified_at, \n");
		_sql.append("     expiration_date, \n");
		_sql.append("     created_by, \n");
		// The two empty literals keep the select list at twelve columns. news_desc is never read
		// here, so listed items carry no description.
		_sql.append("     '', \n");
		_sql.append("     is_archived_flag, \n");
		_sql.append("     news_summary, \n");
		_sql.append("     '', \n");
		_sql.append("     news_is_html \n");
		_sql.append(" FROM News \n");
		_sql.append(" WHERE parent_obj_key = :parentObjKey AND company_key = :companyKey \n");
		// A NULL expiration date means the item never expires. An item expiring exactly now is
		// still included because the test is >=.
		_sql.append(" AND (expiration_date >= getdate() OR expiration_date is null) \n");
		_sql.append(" ORDER BY created_at DESC");
		
		return getNamedParameterJdbcTemplate().query(
				_sql.toString(), 
				new MapSqlParameterSource("companyKey", companyKey)
					.addValue("parentObjKey", parentObjKey),
				BeanPropertyRowMapper.newInstance(News.class));
	}
		
	/**
	* Get all unexpired news for a given project key
	* @param projObjKey the project object key
	* @param companyKey the company key
	* @return news
	*/
	public List<News> loadNewsListByProjKey(int projObjKey, int companyKey) {
		// Same columns, filter and ordering as loadNewsListByParentKey, selected by project
		// instead of parent. Keep the two queries in step.
		StringBuilder _sql = new StringBuilder();
		
		_sql.append(" SELECT news_obj_key, \n");
		_sql.append("     proj_obj_key, \n");
		_sql.append("     parent_obj_key, \n");
		_sql.append("     created_at, \n");
		_sql.append("     last_modified_at, \n");
		_sql.append("     expiration_date, \n");
		_sql.append("     created_by, \n");
		_sql.append("     '', \n");
		_sql.append("     is_archived_flag, \n");
		_sql.append("     news_summary, \n");
		_sql.append("     '', \n");
		_sql.append("     news_is_html \n");
		_sql.append(" FROM News \n");
		_sql.append(" WHERE proj_obj_key = :projObjKey AND company_key = :companyKey \n");
		_sql.append(" AND (expiration_date >= getdate() OR expiration_date is null) \n");
		_sql.append(" ORDER BY created_at DESC");
		
		return getNamedParameterJdbcTemplate().query(
				_sql.toString(), 
				new MapSqlParameterSource("companyKey", companyKey)
					.addValue("projObjKey", projObjKey),
				BeanPropertyRowMapper.newInstance(News.class));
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
		// created_at and proj_obj_key are left untouched. A null expirationDate clears the expiry,
		// so the item then never drops out of the unexpired lists.
		StringBuilder _sql = new StringBuilder();
		
		_sql.append(" UPDATE News SET \n");
		_sql.append("     parent_obj_key = :parentObjKey, \n");
		_sql.append("     expiration_date = :expirationDate, \n");
		_sql.append("     is_archived_flag = :isArchivedFlag, \n");
		_sql.append("     news_summary = :newsSummary, \n");
		_sql.append("     news_desc = :newsDesc, \n");
		_sql.append("     news_is_html = :newsIsHtml, \n");
		// The modification time comes from the database clock, not from the caller.
		_sql.append("     last_modified_at = getdate() \n");
		// A key from another company matches no row, and the statement then changes nothing.
		_sql.append(" WHERE news_obj_key = :newsObjKey AND company_key = :companyKey");
		
		SqlParameterSource params = new MapSqlParameterSource("newsObjKey", newsObjKey)
			.addValue("companyKey", companyKey)
			.addValue("parentObjKey", parentObjKey)
			.addValue("expirationDate", expirationDate)
			.addValue("isArchivedFlag", isArchivedFlag)
			.addValue("newsSummary", newsSummary)
			.addValue("newsDesc", newsDesc)
			.addValue("newsIsHtml", newsIsHtml);

		// The affected-row count is discarded, so an update that matched nothing returns normally.
		getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}
	
	/**
	 * Load a list of unexpired work sheet news by the workSheetObjKey
	 * 
	 * @param workSheetObjKey - the work sheet key
	 * @param companyKey - the company key
	 * @return - work sheet news list
	 */	
	public List<WorkSheetNews>  loadNewsListByWorkSheetObjKey(int workSheetObjKey, int companyKey) {
		// The INNER JOIN drops any work sheet news whose created_by has no tm_user row, so such
		// items never appear even when unexpired.
		StringBuilder _sql = new StringBuilder();
		
		_sql.append(" SELECT WSN.wsa_news_obj_key, \n");
		_sql.append("     WSN.company_key, \n");
		_sql.append("     WSN.wsa_obj_key, \n");
		_sql.append("     WSN.parent_obj_key, \n");
		_sql.append("     WSN.created_at, \n");
		_sql.append("     tm_user.user_name, \n");
		_sql.append("     WSN.last_modified_at, \n");
		_sql.append("     WSN.created_by, \n");
		_sql.append("     WSN.is_archived_flag, \n");
		_sql.append("     WSN.wsa_news_summary, \n");
		_sql.append("     WSN.wsa_news_desc, \n");
		_sql.append("     WSN.wsa_news_is_html, \n");
		_sql.append("     WSN.expiration_date \n");
		_sql.append(" FROM wsa_news WSN \n");
		_sql.append(" INNER JOIN tm_user ON WSN.created_by = tm_user.user_key \n");
		_sql.append(" WHERE WSN.wsa_obj_key = :workSheetObjKey AND WSN.company_key = :companyKey \n");
		// Same expiry rule as the news lists: NULL never expires, and equality with the current
		// time still counts as unexpired.
		_sql.append(" AND (WSN.expiration_date >= getdate() OR WSN.expiration_date is null) \n");
		_sql.append(" ORDER BY WSN.created_at DESC");
		
		return getNamedParameterJdbcTemplate().query(
				_sql.toString(), 
				new MapSqlParameterSource("companyKey", companyKey)
					.addValue("workSheetObjKey", workSheetObjKey),
				new WorkSheetNewsRowMapper());
	}
	
	/**
	 * Get unexpired work sheet news by work sheet news key.
	 * 
	 * @param newsKey - the news key
	 * @param companyKey - the company key
	 * @return - work sheet news list
	 */
	public List<WorkSheetNews> loadWorkSheetNewsByNewsKey(int newsKey, int companyKey) {
		
		// The list holds only the items with this key. It is empty when the item is expired,
		// belongs to another company, or its creator has no tm_user row.
		StringBuilder _sql = new StringBuilder();

		_sql.append(" SELECT WSN.wsa_news_obj_key, \n");
		_sql.append("     WSN.company_key, \n");
		_sql.append("     WSN.wsa_obj_key, \n");
		_sql.append("     WSN.parent_obj_key, \n");
		_sql.append("     WSN.created_at, \n");
		_sql.append("     tm_user.user_name, \n");
		_sql.append("     WSN.last_modified_at, \n");
		_sql.append("     WSN.created_by, \n");
		_sql.append("     WSN.is_archived_flag, \n");
		_sql.append("     WSN.wsa_news_summary, \n");
		_sql.append("     WSN.wsa_news_desc, \n");
		_sql.append("     WSN.wsa_news_is_html, \n");
		_sql.append("     WSN.expiration_date \n");
		_sql.append(" FROM wsa_news WSN \n");
		_sql.append(" INNER JOIN tm_user ON WSN.created_by = tm_user.user_key \n");
		_sql.append(" WHERE WSN.wsa_news_obj_key = :newsKey AND WSN.company_key = :companyKey \n");
		_sql.append(" AND (WSN.expiration_date >= getdate() OR WSN.expiration_date is null) \n");
		_sql.append(" ORDER BY WSN.wsa_news_obj_key DESC");
		
		return getNamedParameterJdbcTemplate().query(
				_sql.toString(), 
				new MapSqlParameterSource("companyKey", companyKey)
					.addValue("newsKey", newsKey),
				new WorkSheetNewsRowMapper());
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
		
		// Mirrors updateNews for wsa_news. The same company check applies, and a miss is silent
		// because the count is dropped.
		StringBuilder _sql = new StringBuilder();
		
		_sql.append(" UPDATE wsa_news SET \n");
		_sql.append("     parent_obj_key = :parentObjKey, \n");
		_sql.append("     expiration_date = :expirationDate, \n");
		_sql.append("     is_archived_flag = :isArchivedFlag, \n");
		_sql.append("     wsa_news_summary = :workSheetNewsSummary, \n");
		_sql.append("     wsa_news_desc = :workSheetNewsDesc, \n");
		_sql.append("     wsa_news_is_html = :workSheetNewsIsHtml, \n");
		_sql.append("     last_modified_at = getdate()  \n");
		_sql.append(" WHERE wsa_news_obj_key = :oldWorkSheetNews AND company_key = :companyKey");
		
		SqlParameterSource params = new MapSqlParameterSource("oldWorkSheetNews", oldWorkSheetNews)
			.addValue("companyKey", companyKey)
			.addValue("parentObjKey", parentObjKey)
			.addValue("expirationDate", expirationDate)
			.addValue("isArchivedFlag", isArchivedFlag)
			.addValue("workSheetNewsSummary", workSheetNewsSummary)
			.addValue("workSheetNewsDesc", workSheetNewsDesc)
			.addValue("workSheetNewsIsHtml", workSheetNewsIsHtml);

		getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}
}
