/*
 * Replaces two ProjectDao queries for database type 2, using a sequence's NEXTVAL and the dual
 * table. createProjFilter draws the new key inside the INSERT itself.
 * getActiveProjectCountsByCompanyKey returns, in one round trip, a company's project count minus
 * its projects whose workflow state is rejected or finished. Both bind arguments as named
 * parameters on the inherited named-parameter JDBC template.
 */
package com.fenmetia.tm.data.dao;

import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.stereotype.Repository;

@Repository
public class ProjectOQDao extends ProjectDao {

	/**
	 * Marks this DAO with database type 2 after the base constructor has run.
	 */
	public ProjectOQDao(){
		super();
		setDbType(2);
	}

	/**
	 * Inserts one proj_filter row; the generated key is not returned to the caller.
	 */
	@Override
	public void createProjFilter(int companyKey, int userKey, int projObjKey, int udaSet, String query) {

		StringBuilder sql = new StringBuilder();
		sql.append(" INSERT INTO proj_filter( \n");
		sql.append("     proj_filter_key, \n");
		sql.append("     company_key, \n");
		sql.append("     user_key, \n");
		sql.append("     proj_obj_key, \n");
		sql.append("     uda_set, \n");
		sql.append("     query \n");
		sql.append(" ) VALUES ( \n");
		// The key comes from the sequence within the VALUES list, so no separate query for it is
		// needed.
		sql.append("     proj_filter_key_seq.NEXTVAL, \n");
		sql.append("     :companyKey, \n");
		sql.append("     :userKey, \n");
		
		sql.append("     :projObjKey, \n");
		sql.append("     :udaSet, \n");
		sql.append("     :query \n");
		sql.append(" )");

		SqlParameterSource params = new MapSqlParameterSource()
				.addValue("companyKey", companyKey)
				.addValue("userKey", userKey)
				.addValue("projObjKey", projObjKey)
				.addValue("udaSet", udaSet)
				.addValue("query", query);
		
		this.getNamedParameterJdbcTemplate().update(sql.toString(), params);
	}

	/**
	 * Example: 10 projects not named cross_proj_doc_holder, 3 of which sit in a rejected or
	 * finished state, gives 10 - 3 = 7.
	 */
	@Override
	public int getActiveProjectCountsByCompanyKey(int companyKey) {

	    StringBuilder sql = new StringBuilder();
	    sql.append("SELECT \n");
	    sql.append("( \n");
	    sql.append("    SELECT COUNT(*) \n");
	    sql.append("    FROM project \n");
	    sql.append("    WHERE company_key = :companyKey \n");
	    sql.append("    AND proj_name != 'cross_proj_doc_holder' \n");
	    sql.append(") - \n");
	    sql.append("( \n");
	    sql.append("    SELECT COUNT(*) \n");
	    sql.append("    FROM project p1 \n");
	    // Though written as a LEFT JOIN, the WHERE test on the si flags drops projects with no
	    // matching state row, so only matched projects are subtracted.
	    sql.append("    LEFT JOIN state_instance si \n");
	    sql.append("    ON p1.state_instance_key = si.state_instance_key \n");
	    sql.append("    AND p1.process_instance_key = si.process_instance_key \n");
	    sql.append("    AND p1.company_key = si.company_key \n");
	    // Projects with a null or zero process_instance_key are never subtracted.
	    sql.append("    WHERE p1.process_instance_key IS NOT null \n");
	    sql.append("    AND p1.process_instance_key != 0 \n");
	    sql.append("    AND (si.is_rejected_state_flag = 'Y' OR si.is_finished_state_flag = 'Y') \n");
	    sql.append("    AND p1.company_key = :companyKey \n");
	    sql.append(") AS diff \n");
	    // dual supplies the single row the outer SELECT needs to return the difference as one
	    // value.
	    sql.append("FROM dual\n");
	    
	    SqlParameterSource params = new MapSqlParameterSource().addValue("companyKey", companyKey);
	    // Each subquery is a COUNT, so the difference is never null and unboxes into the int
	    // result.
	    return this.getNamedParameterJdbcTemplate().queryForObject(sql.toString(), params, Integer.class);  
	}
}
