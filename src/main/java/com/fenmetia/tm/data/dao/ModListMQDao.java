/*
 * Runs the same three-branch change query as ModListDao under database type code 1, reading the
 * current time through getdate() instead of current_timestamp.
 */
package com.fenmetia.tm.data.dao;

import com.fenmetia.tm.data.ModObj;
import com.fenmetia.tm.data.dao.mapper.BeanPropertyRowMapper;

import java.sql.Timestamp;
import java.util.List;

import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.stereotype.Repository;

@Repository
public class ModListMQDao extends ModListDao {

	public ModListMQDao() {
		super();
		// Sets the inherited type code to 1 once the base constructor has run.
		setDbType(1);
	}

	/**
	 * Apart from the clock function, this text matches ModListDao's query, so a change to its
	 * columns, joins or ordering there needs the same change here.
	 */
	@Override
	public List<ModObj> loadLatestModObjList(int companyKey, Timestamp lastLoginAt) {

		StringBuilder _sql = new StringBuilder();
		_sql.append("SELECT t.task_obj_key AS obj_key, \n");
		_sql.append("    0 AS bb_obj_key,\n");
		_sql.append("    3 AS obj_type, \n");
		_sql.append("    t.proj_obj_key AS proj_obj_key, \n");
		_sql.append("    t.parent_obj_key AS topic_obj_key, \n");
		_sql.append("    t.parent_obj_key, \n");
		_sql.append("    t.uda_set, \n");
		_sql.append("    3 AS search_type,\n");
		_sql.append("    p.proj_name, \n");
		_sql.append("    t.task_id AS summary, \n");
		_sql.append("    t.created_at, \n");
		_sql.append("    t.last_modified_at, \n");
		_sql.append("    t.task_obj_key \n");
		_sql.append("FROM task t, project p \n");
		_sql.append("WHERE t.company_key = :companyKey \n");
		// getdate() sets the upper bound of the window, so a row stamped later than the database's
		// current time is left out; lastLoginAt is the exclusive lower bound.
		_sql.append("    AND t.last_modified_at <= getdate() \n");
		_sql.append("    AND t.last_modified_at > :lastLoginAt \n");
		_sql.append("    AND p.proj_obj_key = t.proj_obj_key \n");
		_sql.append("UNION \n");
		// The objKey alias is ignored, because the UNION keeps the first SELECT's column names.
		_sql.append("    SELECT b.bp_obj_key AS objKey,\n");
		_sql.append("        b.bb_obj_key AS bb_obj_key,\n");
		_sql.append("        7 AS obj_type,\n");
		_sql.append("        bb.proj_obj_key,\n");
		_sql.append("        tp.topic_obj_key,\n");
		_sql.append("        b.parent_obj_key,\n");
		_sql.append("        0 AS uda_set,\n");
		_sql.append("        12 AS search_type,\n");
		_sql.append("        p.proj_name,\n");
		_sql.append("        b.summary,\n");
		_sql.append("        b.created_at,\n");
		// created_at is selected twice and fills the last_modified_at position for posts.
		_sql.append("        b.created_at,\n");
		_sql.append("        tk.task_obj_key \n");
		_sql.append("    FROM bulletin_post b\n");
		_sql.append("    FULL OUTER JOIN topic tp ON b.parent_obj_key = tp.topic_obj_key\n");
		_sql.append("    FULL OUTER JOIN task tk ON b.parent_obj_key = tk.task_obj_key\n");
		_sql.append("    FULL OUTER JOIN bulletin_board bb ON b.bb_obj_key = bb.bb_obj_key\n");
		_sql.append("    FULL OUTER JOIN project p ON bb.proj_obj_key = p.proj_obj_key\n");
		// The filter on the post side turns the full outer joins into a join that keeps every
		// post; columns with no matching topic, task, board or project come back null.
		_sql.append("    WHERE b.company_key = :companyKey \n");
		_sql.append("        AND b.created_at <= getdate() \n");
		_sql.append("        AND b.created_at > :lastLoginAt \n");
		_sql.append("UNION \n");
		_sql.append("    SELECT d.doc_obj_key AS objKey, \n");
		_sql.append("        0 AS bb_obj_key,\n");
		_sql.append("        6 AS obj_type, \n");
		_sql.append("        d.root_obj_key, \n");
		_sql.append("        tp.topic_obj_key, \n");
		_sql.append("        d.parent_obj_key,\n");
		_sql.append("        0 AS uda_set, \n");
		_sql.append("        d.doc_type AS search_type, \n");
		_sql.append("        p.proj_name, \n");
		_sql.append("        d.doc_summary, \n");
		_sql.append("        d.created_at, \n");
		_sql.append("        d.last_modified_at, \n");
		_sql.append("        tk.task_obj_key \n");
		// Documents join project through root_obj_key, which also fills the proj_obj_key position,
		// so documents with no matching project are dropped.
		_sql.append("    FROM project p,tm_doc d \n");
		_sql.append("    FULL OUTER JOIN topic tp ON d.parent_obj_key = tp.topic_obj_key \n");
		_sql.append("    FULL OUTER JOIN task tk ON d.parent_obj_key = tk.task_obj_key \n");
		_sql.append("    WHERE d.company_key = :companyKey \n");
		_sql.append("        AND d.last_modified_at <= getdate() \n");
		_sql.append("        AND d.last_modified_at > :lastLoginAt \n");
		_sql.append("        AND p.proj_obj_key = d.root_obj_key \n");
		// Rows sort by project, obj_type and search_type, then by descending obj_key, across the
		// whole union.
		_sql.append("ORDER BY proj_obj_key ASC,obj_type ASC,search_type ASC,obj_key DESC");

		SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey)
				.addValue("lastLoginAt", lastLoginAt);

		// The template returns an empty list when no row falls in the window.
		return getNamedParameterJdbcTemplate().query(_sql.toString(), params,
				BeanPropertyRowMapper.newInstance(ModObj.class));
	}
}
