/*
 * Counts a company's records of many kinds and lists some of its keys in ascending order. Every
 * query looks up the company's numeric key from its string id with a subquery, binds only
 * companyId, and runs through the inherited named-parameter JDBC template. The methods share no
 * state besides that template and can be called in any order. If no company has the given id, the
 * subquery yields null, the equality matches nothing, and counts come out 0 while lists are empty.
 */
package com.fenmetia.tm.data.dao;

import com.fenmetia.framework.common.DaoBase;
import com.fenmetia.framework.common.Literal;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.stereotype.Repository;

@Repository
public class ReindexDao extends DaoBase implements ReindexDaoIF {

	@SuppressWarnings("unused")
	private static Logger _cat = LoggerFactory.getLogger(ReindexDao.class);

	/**
	 * Counts only projects that are enabled and not flagged as doc holders.
	 */
	@Override
	public int getNumberOfTotalProjects(String companyId) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(" SELECT count(*) FROM project \n");
		_sql.append("   WHERE company_key = (\n");
		_sql.append("     SELECT company_key FROM company WHERE company_id = :companyId) \n");
		_sql.append("   AND is_doc_holder_flag = 'N' \n");
		_sql.append("   AND is_enabled_flag = 'Y'");

		return this.getNamedParameterJdbcTemplate().queryForObject(_sql.toString(),
				new MapSqlParameterSource("companyId", companyId), Integer.class);
	}

	/**
	 * The company filter is applied to the project, so a topic counts only if its project row
	 * exists and belongs to the company; topics flagged as doc holders are excluded.
	 */
	@Override
	public int getNumberOfTotalTopics(String companyId) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(" SELECT count(*) FROM topic t \n");
		_sql.append(" INNER JOIN project p ON t.proj_obj_key = p.proj_obj_key \n");
		_sql.append(" WHERE p.company_key = (\n");
		_sql.append(" SELECT company_key FROM company WHERE company_id = :companyId) \n");
		_sql.append(" AND t.is_doc_holder_flag = 'N'");

		return this.getNamedParameterJdbcTemplate().queryForObject(_sql.toString(),
				new MapSqlParameterSource("companyId", companyId), Integer.class);
	}

	/**
	 * The inner join keeps only tasks whose parent_obj_key has an obj_ref row; the company filter
	 * is on the task's own company_key.
	 */
	@Override
	public int getNumberOfTotalTasks(String companyId) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(" SELECT count(*) FROM task t \n");
		_sql.append(" INNER JOIN obj_ref oref ON t.parent_obj_key = oref.obj_key \n");
		_sql.append(" WHERE t.company_key = (\n");
		_sql.append(" SELECT company_key FROM company WHERE company_id = :companyId)");

		return this.getNamedParameterJdbcTemplate().queryForObject(_sql.toString(),
				new MapSqlParameterSource("companyId", companyId), Integer.class);
	}

	/**
	 * Docs are reached through their root object, so only docs whose root_obj_key is one of the
	 * company's projects count.
	 */
	@Override
	public int getNumberOfTotalDocs(String companyId) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(" SELECT count(*) FROM tm_doc d \n");
		_sql.append(" INNER JOIN project p ON d.root_obj_key = p.proj_obj_key \n");
		_sql.append(" WHERE p.company_key = (\n");
		_sql.append(" SELECT company_key FROM company WHERE company_id = :companyId)");

		return this.getNamedParameterJdbcTemplate().queryForObject(_sql.toString(),
				new MapSqlParameterSource("companyId", companyId), Integer.class);

	}

	/**
	 * Events of type 'M' are excluded from the count.
	 */
	@Override
	public int getNumberOfTotalEvents(String companyId) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(" SELECT count(*) FROM event \n");
		_sql.append(" WHERE company_key = (\n");
		_sql.append(" SELECT company_key FROM company WHERE company_id = :companyId) \n");
		_sql.append(" AND event_type != 'M'");

		return this.getNamedParameterJdbcTemplate().queryForObject(_sql.toString(),
				new MapSqlParameterSource("companyId", companyId), Integer.class);

	}

	/**
	 * Counts all of the company's news rows with no further filter.
	 */
	@Override
	public int getNumberOfTotalNews(String companyId) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(" SELECT count(*) FROM news \n");
		_sql.append(" WHERE company_key = (\n");
		_sql.append(" SELECT company_key FROM company WHERE company_id = :companyId)");

		return this.getNamedParameterJdbcTemplate().queryForObject(_sql.toString(),
				new MapSqlParameterSource("companyId", companyId), Integer.class);
	}

	/**
	 * Counts all doc_delivery rows of the company.
	 */
	@Override
	public int getNumberOfTotalDocDeliveries(String companyId) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(" SELECT count(*) FROM doc_delivery \n");
		_sql.append(" WHERE company_key = (\n");
		_sql.append(" SELECT company_key FROM company WHERE company_id = :companyId)");

		return this.getNamedParameterJdbcTemplate().queryForObject(_sql.toString(),
				new MapSqlParameterSource("companyId", companyId), Integer.class);

	}

	/**
	 * Counts all bulletin_post rows of the company.
	 */
	@Override
	public int getNumberOfTotalBulletinPosts(String companyId) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(" SELECT count(*) FROM bulletin_post \n");
		_sql.append(" WHERE company_key = (\n");
		_sql.append(" SELECT company_key FROM company WHERE company_id = :companyId)");

		return this.getNamedParameterJdbcTemplate().queryForObject(_sql.toString(),
				new MapSqlParameterSource("companyId", companyId), Integer.class);

	}

	/**
	 * Counts meeting_instance rows of the company.
	 */
	@Override
	public int getNumberOfTotalMeetings(String companyId) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(" SELECT count(*) FROM meeting_instance \n");
		_sql.append(" WHERE company_key = (\n");
		_sql.append(" SELECT company_key FROM company WHERE company_id = :companyId)");

		return this.getNamedParameterJdbcTemplate().queryForObject(_sql.toString(),
				new MapSqlParameterSource("companyId", companyId), Integer.class);

	}

	/**
	 * Counts all issue rows of the company.
	 */
	@Override
	public int getNumberOfTotalIssues(String companyId) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(" SELECT count(*) FROM issue \n");
		_sql.append(" WHERE company_key = (\n");
		_sql.append(" SELECT company_key FROM company WHERE company_id = :companyId)");

		return this.getNamedParameterJdbcTemplate().queryForObject(_sql.toString(),
				new MapSqlParameterSource("companyId", companyId), Integer.class);

	}

	/**
	 * Counts all action rows of the company.
	 */
	@Override
	public int getNumberOfTotalActions(String companyId) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(" SELECT count(*) FROM action \n");
		_sql.append(" WHERE company_key = (\n");
		_sql.append(" SELECT company_key FROM company WHERE company_id = :companyId)");

		return this.getNamedParameterJdbcTemplate().queryForObject(_sql.toString(),
				new MapSqlParameterSource("companyId", companyId), Integer.class);

	}

	/**
	 * Discussions carry no company key, so they are counted through their issue: a row counts when
	 * its issue_obj_key belongs to one of the company's issues; a null issue_obj_key never
	 * matches. DISTINCT does not change the result of the IN test.
	 */
	@Override
	public int getNumberOfTotalMeetingDiscussions(String companyId) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(" SELECT count(*) FROM meeting_discussions \n");
		_sql.append(" WHERE issue_obj_key IN (\n");
		_sql.append(" SELECT DISTINCT issue_obj_key FROM issue WHERE company_key = \n");
		_sql.append(" (SELECT company_key FROM company WHERE company_id = :companyId) \n");
		_sql.append(" )");

		return this.getNamedParameterJdbcTemplate().queryForObject(_sql.toString(),
				new MapSqlParameterSource("companyId", companyId), Integer.class);

	}

	/**
	 * Counts all organization rows of the company.
	 */
	@Override
	public int getNumberOfTotalOrganizations(String companyId) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(" SELECT count(*) FROM organization \n");
		_sql.append(" WHERE company_key = (\n");
		_sql.append(" SELECT company_key FROM company WHERE company_id = :companyId)");

		return this.getNamedParameterJdbcTemplate().queryForObject(_sql.toString(),
				new MapSqlParameterSource("companyId", companyId), Integer.class);

	}

	/**
	 * Users with user_type 999 are left out of the count.
	 */
	@Override
	public int getNumberOfTotalUsers(String companyId) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(" SELECT count(*) FROM tm_user \n");
		_sql.append(" WHERE company_key = (\n");
		_sql.append(" SELECT company_key FROM company WHERE company_id = :companyId) \n");
		_sql.append(" AND user_type != 999");

		return this.getNamedParameterJdbcTemplate().queryForObject(_sql.toString(),
				new MapSqlParameterSource("companyId", companyId), Integer.class);

	}

	/**
	 * With null criteria every attachment of the company is counted; otherwise the text of
	 * criteria is appended to the WHERE clause, so it must continue it (for example starting with
	 * AND) and can use no bound name other than companyId.
	 */
	@Override
	public int getNumberOfAttachments(String companyId, Literal criteria) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(" SELECT count(*) FROM attachment \n");
		_sql.append(" WHERE company_key = (\n");
		_sql.append(" SELECT company_key FROM company WHERE company_id = :companyId) \n");

		if (criteria != null) {
			// The surrounding space and newline keep the appended text apart from the company
			// filter and from the end of the statement.
			_sql.append(" ");
			_sql.append(criteria.toString());
			_sql.append(" \n");
		}

		return this.getNamedParameterJdbcTemplate().queryForObject(_sql.toString(),
				new MapSqlParameterSource("companyId", companyId), Integer.class);

	}

	/**
	 * Counts all bulletin_attachment rows of the company.
	 */
	@Override
	public int getNumberOfTotalBulletinAttachments(String companyId) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(" SELECT count(*) FROM bulletin_attachment \n");
		_sql.append(" WHERE company_key = (\n");
		_sql.append(" SELECT company_key FROM company WHERE company_id = :companyId)");

		return this.getNamedParameterJdbcTemplate().queryForObject(_sql.toString(),
				new MapSqlParameterSource("companyId", companyId), Integer.class);

	}

	/**
	 * Unlike getNumberOfTotalProjects, no enabled or doc holder filter applies, so this list can
	 * hold more keys than that count.
	 */
	@Override
	public List<Integer> getAllProjectKeys(String companyId) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(" SELECT proj_obj_key FROM project \n");
		_sql.append(" WHERE company_key = (\n");
		_sql.append(" SELECT company_key FROM company WHERE company_id = :companyId) \n");
		_sql.append(" ORDER BY proj_obj_key ASC");

		return this.getNamedParameterJdbcTemplate().queryForList(_sql.toString(),
				new MapSqlParameterSource("companyId", companyId), Integer.class);
	}

	/**
	 * Returns the company's worksheet object keys in ascending order, or an empty list if it has
	 * none.
	 */
	@Override
	public List<Integer> getWorksheetObjKeys(String companyId) {
		StringBuilder sql = new StringBuilder();
		sql.append(" SELECT wsa_obj_key FROM worksheet_app \n");
		sql.append(" WHERE company_key = (\n");
		sql.append(" SELECT company_key FROM company WHERE company_id = :companyId) \n");
		sql.append(" ORDER BY wsa_obj_key ASC");
		SqlParameterSource params = new MapSqlParameterSource("companyId", companyId);

		return getNamedParameterJdbcTemplate().queryForList(sql.toString(), params, Integer.class);

	}
}
