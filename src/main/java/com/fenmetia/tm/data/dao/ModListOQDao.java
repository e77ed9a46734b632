/*
 * Gathers, in one UNION query, the tasks, bulletin posts and documents of one company that changed
 * after a given time and no later than the database's current time, and maps each row into a
 * ModObj. The constructor sets database type 2 before any query runs. The three SELECT branches
 * each return thirteen columns in the same order. UNION pairs columns by position, and the result
 * takes its column names from the first branch. A literal obj_type of 3, 7 or 6 tells the branches
 * apart after they are merged, and the rows are sorted by project, then obj_type, then
 * search_type, then newest key first.
 */
package com.fenmetia.tm.data.dao;

import com.fenmetia.tm.data.ModObj;
import com.fenmetia.tm.data.dao.mapper.BeanPropertyRowMapper;

import java.sql.Timestamp;
import java.util.List;

import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.stereotype.Repository;

/**
 * ModListDao for OQ DB.
 */
@Repository
public class ModListOQDao extends ModListDao {

	/**
	 * Runs the parent constructor, then records database type 2 through the inherited setter.
	 */
	public ModListOQDao() {
		super();
		setDbType(2);
	}
	

	/**
	 * The since value is bound as :lastLoginAt and is an exclusive lower bound, so a row stamped
	 * exactly at since is left out. The upper bound is the database's current_timestamp, not a
	 * value sent from Java. If no row matches, the query returns an empty list.
	 */
	@Override
	public List<ModObj> loadLatestModObjList(int companyKey, Timestamp since) {
		StringBuilder _sql = new StringBuilder();
		
		// latest tasks:
		_sql.append("SELECT t.task_obj_key AS obj_key, \n");
		// Tasks have no bulletin board, so a literal 0 fills this position and keeps the column
		// count equal across branches.
		_sql.append("    0 AS bb_obj_key,\n");
		_sql.append("    3 AS obj_type, \n");
		_sql.append("    t.proj_obj_key, \n");
		// The task's parent key is selected twice, once in the topic_obj_key position and once as
		// parent_obj_key.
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
		// For tasks, both time bounds apply to last_modified_at.
		_sql.append("    AND t.last_modified_at <= current_timestamp \n");
		_sql.append("    AND t.last_modified_at > :lastLoginAt \n");
		_sql.append("    AND p.proj_obj_key = t.proj_obj_key \n");
		// latest bulletin posts:
		_sql.append("UNION \n");
		// UNION also removes rows that are identical in every column. The aliases in this branch
		// do not rename anything, because the first branch already named the columns.
		_sql.append("    SELECT b.bp_obj_key AS obj_key,\n");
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
		// created_at is selected a second time, in the last_modified_at position, so each post
		// reports its creation time as its modification time.
		_sql.append("        b.created_at,\n");
		_sql.append("        tk.task_obj_key \n");
		_sql.append("    FROM bulletin_post b\n");
		// Even with FULL OUTER JOIN, the filter on b.company_key drops every row that has no post.
		// The topic and task columns are null when the post's parent is not that kind of object.
		_sql.append("    FULL OUTER JOIN topic tp ON b.parent_obj_key = tp.topic_obj_key\n");
		_sql.append("    FULL OUTER JOIN task tk ON b.parent_obj_key = tk.task_obj_key\n");
		_sql.append("    FULL OUTER JOIN bulletin_board bb ON b.bb_obj_key = bb.bb_obj_key\n");
		_sql.append("    FULL OUTER JOIN project p ON bb.proj_obj_key = p.proj_obj_key\n");
		_sql.append("    WHERE b.company_key = :companyKey \n");
		_sql.append("        AND b.created_at <= current_timestamp \n");
		_sql.append("        AND b.created_at > :lastLoginAt \n");
		// latest documents:
		_sql.append("UNION \n");
		_sql.append("    SELECT d.doc_obj_key AS obj_key, \n");
		_sql.append("        0 AS bb_obj_key,\n");
		_sql.append("        6 AS obj_type, \n");
		// root_obj_key sits in the proj_obj_key position, and the query matches it to
		// project.proj_obj_key at the end of this branch.
		_sql.append("        d.root_obj_key, \n");
		_sql.append("        tp.topic_obj_key, \n");
		_sql.append("        d.parent_obj_key,\n");
		_sql.append("        0 AS uda_set, \n");
		// Here search_type comes from the document's own doc_type, not from a literal.
		_sql.append("        d.doc_type AS search_type, \n");
		_sql.append("        p.proj_name, \n");
		_sql.append("        d.doc_summary, \n");
		_sql.append("        d.created_at, \n");
		_sql.append("        d.last_modified_at, \n");
		_sql.append("        tk.task_obj_key \n");
		// The comma join with project is limited only by the proj_obj_key match at the end of the
		// WHERE clause, and that match also removes rows with no document.
		_sql.append("    FROM project p,tm_doc d \n");
		_sql.append("    FULL OUTER JOIN topic tp ON d.parent_obj_key = tp.topic_obj_key \n");
		_sql.append("    FULL OUTER JOIN task tk ON d.parent_obj_key = tk.task_obj_key \n");
		_sql.append("    WHERE d.company_key = :companyKey \n");
		_sql.append("        AND d.last_modified_at <= current_timestamp \n");
		_sql.append("        AND d.last_modified_at > :lastLoginAt \n");
		_sql.append("        AND p.proj_obj_key = d.root_obj_key \n");
		// This ORDER BY sorts the whole UNION and uses the column names from the first branch.
		_sql.append("ORDER BY proj_obj_key ASC,obj_type ASC,search_type ASC,obj_key DESC");
		
		// Both named parameters are bound from one MapSqlParameterSource, and each row is mapped
		// into ModObj by column name.
		return getNamedParameterJdbcTemplate().query(_sql.toString(), 
		        new MapSqlParameterSource("companyKey", companyKey)
		          .addValue("lastLoginAt", since),
		        BeanPropertyRowMapper.newInstance(ModObj.class));
	}

}
