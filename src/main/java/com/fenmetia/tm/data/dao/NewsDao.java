/*
 * Reads and writes news entries in two tables, News and wsa_news, through Spring's
 * NamedParameterJdbcTemplate obtained from DaoBase. Every method takes a company key, and every
 * query, insert and update is limited to that company. Each method builds its SQL in a
 * StringBuilder, binds named parameters with a MapSqlParameterSource and runs it in one template
 * call, so calls share no state and need no order. Most list queries come in pairs: the plain
 * variant hides expired entries and the "All" variant returns them too. News rows map to News and
 * wsa_news rows to WorkSheetNews, while findNewsList can merge both tables into News objects.
 */
package com.fenmetia.tm.data.dao;

import com.fenmetia.framework.common.DaoBase;
import com.fenmetia.framework.common.Literal;
import com.fenmetia.tm.data.News;
import com.fenmetia.tm.data.WorkSheetNews;
import com.fenmetia.tm.data.dao.mapper.BeanPropertyRowMapper;
import com.fenmetia.tm.data.dao.mapper.WorkSheetNewsRowMapper;

import java.sql.Timestamp;
import java.util.List;

import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.stereotype.Repository;

//@formatter:off
@Repository
public class NewsDao extends DaoBase implements NewsDaoIF {
	/**
	 * Returns exactly one entry, with its creator's user name under the alias createdByName.
	 * Because of the inner comma join, an entry whose created_by has no tm_user row is not found.
	 * queryForObject throws when no row matches and also when more than one row matches, so this
	 * method never returns null.
	 */
	@Override
	public News loadNews(final int newsObjKey, final int companyKey) {
		StringBuilder _sql = new StringBuilder();

		_sql.append(" SELECT n.news_obj_key, \n");
		_sql.append("     n.proj_obj_key, \n");
		_sql.append("     n.parent_obj_key, \n");
		_sql.append("     n.created_at, \n");
		_sql.append("     n.last_modified_at, \n");
		_sql.append("     n.expiration_date, \n");
		_sql.append("     n.created_by, \n");
		_sql.append("     u.user_name AS createdByName, \n");
		_sql.append("     n.is_archived_flag, \n");
		_sql.append("     n.news_summary, \n");
		_sql.append("     n.news_desc, \n");
		_sql.append("     n.news_is_html \n");
		_sql.append(" FROM news  n, tm_user  u \n");
		_sql.append(" WHERE n.company_key = :companyKey AND n.news_obj_key = :newsObjKey \n");
		_sql.append("     AND n.created_by = u.user_key");

		return getNamedParameterJdbcTemplate().queryForObject(_sql.toString(),
				new MapSqlParameterSource("companyKey", companyKey).addValue("newsObjKey", newsObjKey),
				BeanPropertyRowMapper.newInstance(News.class));
	}
	
	/**
	 * Lists the unexpired entries under one parent, newest first. An empty list comes back when
	 * nothing matches.
	 */
	@Override
	public List<News> loadNewsListByParentKey(final int parentObjKey, final int companyKey){
		StringBuilder _sql = new StringBuilder();
		_sql.append(" SELECT news_obj_key, \n");
		_sql.append("     proj_obj_key, \n");
		_sql.append("     parent_obj_key, \n");
		_sql.append("     created_at, \n");
		_sql.append("     last_modified_at, \n");
		_sql.append("     expiration_date, \n");
		_sql.append("     created_by, \n");
		// The creator-name slot here and the description slot below are filled with empty string
		// literals. This keeps the column positions of loadNews without joining tm_user or reading
		// news_desc.
		_sql.append("     '', \n");
		_sql.append("     is_archived_flag, \n");
		_sql.append("     news_summary, \n");
		_sql.append("     '', \n");
		_sql.append("     news_is_html \n");
		_sql.append(" FROM News \n");
		_sql.append(" WHERE parent_obj_key = :parentObjKey AND company_key = :companyKey \n");
		// An entry that expires today still appears, because the comparison is >= current_date. A
		// null expiration date means the entry never drops out.
		_sql.append(" AND (expiration_date >= current_date OR expiration_date is null) \n");
		_sql.append(" ORDER BY created_at DESC");

		return getNamedParameterJdbcTemplate().query(_sql.toString(),
				new MapSqlParameterSource("companyKey", companyKey).addValue("parentObjKey", parentObjKey),
				BeanPropertyRowMapper.newInstance(News.class));
	}
	
	/**
	 * Same columns and order as loadNewsListByParentKey, but with no expiration filter, so expired
	 * entries are included.
	 */
	@Override
	public List<News> loadAllNewsListByParentKey(final int parentObjKey, final int companyKey){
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
		_sql.append(" WHERE parent_obj_key = :parentObjKey AND company_key = :companyKey \n");
		_sql.append(" ORDER BY created_at DESC");

		return getNamedParameterJdbcTemplate().query(_sql.toString(),
				new MapSqlParameterSource("companyKey", companyKey).addValue("parentObjKey", parentObjKey),
				BeanPropertyRowMapper.newInstance(News.class));
	}

	/**
	 * Lists a project's unexpired entries, newest first, matching on proj_obj_key instead of
	 * parent_obj_key.
	 */
	@Override
	public List<News> loadNewsListByProjKey(final int projObjKey, final int companyKey) {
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
		_sql.append(" AND (expiration_date >= current_date OR expiration_date is null) \n");
		_sql.append(" ORDER BY created_at DESC");

		return getNamedParameterJdbcTemplate().query(_sql.toString(),
				new MapSqlParameterSource("companyKey", companyKey).addValue("projObjKey", projObjKey),
				BeanPropertyRowMapper.newInstance(News.class));
	}
	
	/**
	 * Project-level counterpart of loadAllNewsListByParentKey: same columns and order, with no
	 * expiration filter.
	 */
	@Override
	public List<News> loadAllNewsListByProjKey(final int projObjKey, final int companyKey) {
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
		_sql.append(" ORDER BY created_at DESC");

		return getNamedParameterJdbcTemplate().query(_sql.toString(),
				new MapSqlParameterSource("companyKey", companyKey).addValue("projObjKey", projObjKey),
				BeanPropertyRowMapper.newInstance(News.class));
	}

	/**
	 * Searches one company's entries and can add its worksheet entries. Only :companyKey is bound,
	 * so neither Literal fragment can use any other named parameter. Each fragment is appended as
	 * raw text right after its branch's company condition, so it must continue that WHERE clause,
	 * for instance by starting with AND. A null fragment adds nothing.
	 */
	@Override
	public List<News> findNewsList(final int companyKey, final Literal extraWhere, final boolean hasWorkSheet, final Literal workSheetExtraWhere) {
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
		_sql.append(" WHERE company_key = :companyKey \n");
		if (extraWhere != null) {
			_sql.append(" ").append(extraWhere.toString()).append("\n");
		}

		// UNION ALL keeps duplicate rows and requires both SELECTs to have the same number of
		// columns in the same order. For that reason the worksheet branch renames its columns to
		// the News names and repeats the two empty placeholders at the same positions.
		if (hasWorkSheet) {
			_sql.append(" UNION ALL \n");
			_sql.append(" SELECT WSN.wsa_news_obj_key AS news_obj_key, \n");
			_sql.append("     WSN.wsa_obj_key AS proj_obj_key, \n");
			_sql.append("     WSN.parent_obj_key AS parent_obj_key, \n");
			_sql.append("     WSN.created_at AS created_at, \n");
			_sql.append("     WSN.last_modified_at AS last_modified_at, \n");
			_sql.append("     WSN.expiration_date AS expiration_date, \n");
			_sql.append("     WSN.created_by AS created_by, \n");
			_sql.append("     '', \n");
			_sql.append("     WSN.is_archived_flag AS is_archived_flag, \n");
			_sql.append("     WSN.wsa_news_summary AS news_summary, \n");
			_sql.append("     '', \n");
			_sql.append("     WSN.wsa_news_is_html AS news_is_html \n");
			_sql.append(" FROM wsa_news WSN \n");
			_sql.append(" WHERE WSN.company_key = :companyKey \n");

			// workSheetExtraWhere filters only the wsa_news branch and has no effect when
			// hasWorkSheet is false.
			if (workSheetExtraWhere != null) {
				_sql.append(" ").append(workSheetExtraWhere.toString()).append("\n");
			}
		}

		// Appended after the whole union, this ORDER BY sorts the combined rows, so News and
		// worksheet entries interleave by created_at. For example, a worksheet entry created after
		// every News row comes out first.
		_sql.append(" ORDER BY created_at DESC");

		return getNamedParameterJdbcTemplate().query(_sql.toString(), new MapSqlParameterSource("companyKey", companyKey),
				BeanPropertyRowMapper.newInstance(News.class));
	}

	/**
	 * Inserts one entry under a key chosen by the caller. created_at, last_modified_at and
	 * is_archived_flag are not listed, so they get whatever the table gives omitted columns. If a
	 * null expirationDate is stored, the list filters treat the entry as never expiring.
	 */
	@Override
	public void createNews(final int newsObjKey, final int companyKey, final int projObjKey, final int parentObjKey, final int createdBy, final Timestamp expirationDate,
			final String newsSummary, final String newsDesc, final String newsIsHtml) {
		StringBuilder _sql = new StringBuilder();

		_sql.append(" INSERT INTO News( \n");
		_sql.append("     news_obj_key, \n");
		_sql.append("     company_key, \n");
		_sql.append("     proj_obj_key, \n");
		_sql.append("     parent_obj_key, \n");
		_sql.append("     expiration_date, \n");
		_sql.append("     created_by, \n");
		_sql.append("     news_summary, \n");
		_sql.append("     news_desc, \n");
		_sql.append("     news_is_html) \n");
		_sql.append("     VALUES(\n");
		_sql.append("         :newsObjKey, \n");
		_sql.append("         :companyKey, \n");
		_sql.append("         :projObjKey, \n");
		_sql.append("         :parentObjKey, \n");
		_sql.append("         :expirationDate, \n");
		_sql.append("         :createdBy, \n");
		_sql.append("         :newsSummary, \n");
		_sql.append("         :newsDesc, \n");
		_sql.append("         :newsIsHtml \n");
		_sql.append("         )");

		// Each key must match a placeholder name in the SQL above. If a placeholder has no value,
		// the template throws while binding.
		SqlParameterSource params = new MapSqlParameterSource("newsObjKey", newsObjKey).addValue("companyKey", companyKey)
				.addValue("projObjKey", projObjKey).addValue("parentObjKey", parentObjKey).addValue("expirationDate", expirationDate)
				.addValue("createdBy", createdBy).addValue("newsSummary", newsSummary).addValue("newsDesc", newsDesc).addValue("newsIsHtml", newsIsHtml);

		getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}

	/**
	 * Overwrites the editable columns and stamps last_modified_at with the database's now();
	 * proj_obj_key, created_by and created_at are left as they are. Because the WHERE clause also
	 * checks company_key, a key from another company updates no row. The affected-row count
	 * returned by update is discarded, so that case passes without error.
	 */
	@Override
	public void updateNews(final int newsObjKey, final int companyKey, final int parentObjKey, final Timestamp expirationDate, final String isArchivedFlag,
			final String newsSummary, final String newsDesc, final String newsIsHtml) {
		StringBuilder _sql = new StringBuilder();

		_sql.append(" UPDATE News SET \n");
		_sql.append("     parent_obj_key = :parentObjKey, \n");
		_sql.append("     expiration_date = :expirationDate, \n");
		_sql.append("     is_archived_flag = :isArchivedFlag, \n");
		_sql.append("     news_summary = :newsSummary, \n");
		_sql.append("     news_desc = :newsDesc, \n");
		_sql.append("     news_is_html = :newsIsHtml, \n");
		_sql.append("     last_modified_at = now() \n");
		_sql.append(" WHERE news_obj_key = :newsObjKey AND company_key = :companyKey");

		SqlParameterSource params = new MapSqlParameterSource("newsObjKey", newsObjKey).addValue("companyKey", companyKey)
				.addValue("parentObjKey", parentObjKey).addValue("expirationDate", expirationDate).addValue("isArchivedFlag", isArchivedFlag)
				.addValue("newsSummary", newsSummary).addValue("newsDesc", newsDesc).addValue("newsIsHtml", newsIsHtml);

		getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}
	
	/**
	 * Worksheet counterpart of loadNews: loads one wsa_news row with its creator's user_name and
	 * maps it with WorkSheetNewsRowMapper. queryForObject throws unless exactly one row matches,
	 * including when the creator has no tm_user row.
	 */
	@Override
	public WorkSheetNews loadWorkSheetNews(final int workSheetNewsObjKey, final int companyKey) {
		StringBuilder _sql = new StringBuilder();

		_sql.append(" SELECT WSN.wsa_news_obj_key, \n");
		_sql.append("     WSN.company_key, \n");
		_sql.append("     WSN.wsa_obj_key, \n");
		_sql.append("     WSN.parent_obj_key, \n");
		_sql.append("     WSN.created_at, \n");
		_sql.append("     u.user_name, \n");
		_sql.append("     WSN.last_modified_at, \n");
		_sql.append("     WSN.created_by, \n");
		_sql.append("     WSN.is_archived_flag, \n");
		_sql.append("     WSN.wsa_news_summary, \n");
		_sql.append("     WSN.wsa_news_desc, \n");
		_sql.append("     WSN.wsa_news_is_html, \n");
		_sql.append("     WSN.expiration_date \n");
		_sql.append(" FROM wsa_news WSN, tm_user  u \n");
		_sql.append(" WHERE WSN.company_key = :companyKey AND WSN.wsa_news_obj_key = :workSheetNewsObjKey \n");
		_sql.append("     AND WSN.created_by = u.user_key");

		return getNamedParameterJdbcTemplate().queryForObject(_sql.toString(),
				new MapSqlParameterSource("companyKey", companyKey).addValue("workSheetNewsObjKey", workSheetNewsObjKey),
				new WorkSheetNewsRowMapper());
	}


	/**
	 * Lists a worksheet's unexpired entries, newest first. The INNER JOIN drops any entry whose
	 * created_by has no matching tm_user row.
	 */
	@Override
	public List<WorkSheetNews> loadNewsListByWorkSheetObjKey(final int workSheetObjKey, final int companyKey) {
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
		_sql.append(" AND (WSN.expiration_date >= current_date OR WSN.expiration_date is null) \n");
		_sql.append(" ORDER BY WSN.created_at DESC");

		return getNamedParameterJdbcTemplate().query(_sql.toString(),
				new MapSqlParameterSource("companyKey", companyKey).addValue("workSheetObjKey", workSheetObjKey),
				new WorkSheetNewsRowMapper());
	}

	/**
	 * Same as loadNewsListByWorkSheetObjKey, but with no expiration filter. An empty literal takes
	 * the place of wsa_news_desc, so descriptions are not read.
	 */
	@Override
	public List<WorkSheetNews> loadAllNewsListByWorkSheetObjKey(final int workSheetObjKey, final int companyKey){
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
		_sql.append("     '', \n");
		_sql.append("     WSN.wsa_news_is_html, \n");
		_sql.append("     WSN.expiration_date \n");
		_sql.append(" FROM wsa_news WSN \n");
		_sql.append(" INNER JOIN tm_user ON WSN.created_by = tm_user.user_key \n");
		_sql.append(" WHERE WSN.wsa_obj_key = :workSheetObjKey AND WSN.company_key = :companyKey \n");
		_sql.append(" ORDER BY WSN.created_at DESC");

		return getNamedParameterJdbcTemplate().query(_sql.toString(),
				new MapSqlParameterSource("companyKey", companyKey).addValue("workSheetObjKey", workSheetObjKey),
				new WorkSheetNewsRowMapper());
	}
	
	
	/**
	 * Matches on the entry key rather than the worksheet key. It returns a list, which is empty
	 * when the entry is missing, expired or belongs to another company, instead of throwing as
	 * loadWorkSheetNews does.
	 */
	@Override
	public List<WorkSheetNews> loadWorkSheetNewsByNewsKey(final int newsKey, final int companyKey) {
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
		_sql.append(" AND (WSN.expiration_date >= current_date OR WSN.expiration_date is null) \n");
		_sql.append(" ORDER BY WSN.wsa_news_obj_key DESC");

		return getNamedParameterJdbcTemplate().query(_sql.toString(),
				new MapSqlParameterSource("companyKey", companyKey).addValue("newsKey", newsKey),
				new WorkSheetNewsRowMapper());
	}

	/**
	 * Inserts one wsa_news row under a caller-chosen key. The parameter order differs from the
	 * column order, but values are bound by name, so only the placeholder names have to line up.
	 */
	@Override
	public void createWorkSheetNews(final int workSheetNewsObjKey, final int companyKey, final int workSheetObjKey, final int parentObjKey, final int createdBy, final Timestamp expirationDate,
			final String workSheetNewsSummary, final String workSheetNewsDesc, final String workSheetNewsIsHtml) {
		StringBuilder _sql = new StringBuilder();

		_sql.append(" INSERT INTO wsa_news( \n");
		_sql.append("     wsa_news_obj_key, \n");
		_sql.append("     company_key, \n");
		_sql.append("     wsa_obj_key, \n");
		_sql.append("     parent_obj_key, \n");
		_sql.append("     created_by, \n");
		_sql.append("     wsa_news_summary, \n");
		_sql.append("     wsa_news_desc, \n");
		_sql.append("     wsa_news_is_html, \n");
		_sql.append("     expiration_date) \n");
		_sql.append("     VALUES(\n");
		_sql.append("         :workSheetNewsObjKey, \n");
		_sql.append("         :companyKey, \n");
		_sql.append("         :workSheetObjKey, \n");
		_sql.append("         :parentObjKey, \n");
		_sql.append("         :createdBy, \n");
		_sql.append("         :workSheetNewsSummary, \n");
		_sql.append("         :workSheetNewsDesc, \n");
		_sql.append("         :workSheetNewsIsHtml, \n");
		_sql.append("         :expirationDate \n");
		_sql.append("         )");

		SqlParameterSource params = new MapSqlParameterSource("workSheetNewsObjKey", workSheetNewsObjKey).addValue("companyKey", companyKey)
				.addValue("workSheetObjKey", workSheetObjKey).addValue("parentObjKey", parentObjKey).addValue("createdBy", createdBy)
				.addValue("workSheetNewsSummary", workSheetNewsSummary).addValue("workSheetNewsDesc", workSheetNewsDesc).addValue("workSheetNewsIsHtml", workSheetNewsIsHtml)
				.addValue("expirationDate", expirationDate);

		getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}

	/**
	 * oldWorkSheetNews is the wsa_news_obj_key of the row to change. Like updateNews, it rewrites
	 * the editable columns, stamps last_modified_at and ignores how many rows were affected.
	 */
	@Override
	public void updateWorkSheetNews(final int oldWorkSheetNews, final int companyKey, final int parentObjKey, final Timestamp expirationDate,
			final String isArchivedFlag, final String workSheetNewsSummary, final String workSheetNewsDesc, final String workSheetNewsIsHtml) {
		StringBuilder _sql = new StringBuilder();

		_sql.append(" UPDATE wsa_news SET \n");
		_sql.append("     parent_obj_key = :parentObjKey, \n");
		_sql.append("     expiration_date = :expirationDate, \n");
		_sql.append("     is_archived_flag = :isArchivedFlag, \n");
		_sql.append("     wsa_news_summary = :workSheetNewsSummary, \n");
		_sql.append("     wsa_news_desc = :workSheetNewsDesc, \n");
		_sql.append("     wsa_news_is_html = :workSheetNewsIsHtml, \n");
		_sql.append("     last_modified_at = now() \n");
		_sql.append(" WHERE wsa_news_obj_key = :oldWorkSheetNews AND company_key = :companyKey");

		SqlParameterSource params = new MapSqlParameterSource("oldWorkSheetNews", oldWorkSheetNews).addValue("companyKey", companyKey)
				.addValue("parentObjKey", parentObjKey).addValue("expirationDate", expirationDate).addValue("isArchivedFlag", isArchivedFlag)
				.addValue("workSheetNewsSummary", workSheetNewsSummary).addValue("workSheetNewsDesc", workSheetNewsDesc).addValue("workSheetNewsIsHtml", workSheetNewsIsHtml);

		getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}

}
//@formatter:on
