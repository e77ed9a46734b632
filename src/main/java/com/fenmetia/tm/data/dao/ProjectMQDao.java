/*
 * Inserts rows for database type 1 using a statement batch with a local variable, in place of the
 * inherited versions of two ProjectDao writes. createProjFilter first gets a new key by executing
 * proj_filter_key_seq and then inserts the filter row with it. insertOrUpdateProjectMenuAction
 * keeps one default page per project and user with a MERGE. Both bind their arguments as named
 * parameters and run through the inherited named-parameter JDBC template.
 */
package com.fenmetia.tm.data.dao;

import com.fenmetia.framework.common.ServerException;

import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.stereotype.Repository;

@Repository
public class ProjectMQDao extends ProjectDao {

	/**
	 * Marks this DAO with database type 1 after the base constructor has run.
	 */
	public ProjectMQDao(){
		super();
		setDbType(1);
	}

	/**
	 * Inserts one proj_filter row whose key is the value returned by the proj_filter_key_seq
	 * procedure; the other five columns come straight from the arguments.
	 */
	@Override
	public void createProjFilter(int companyKey, int userKey, int projObjKey, int udaSet, String query) {

		StringBuilder sql = new StringBuilder();
		// The declare, exec and insert go to the database as one string, so @NewSeqVal exists only
		// within this batch and is set before the INSERT reads it.
		sql.append(" Declare @NewSeqVal int; \n");
		sql.append(" Exec @NewSeqVal = proj_filter_key_seq; \n");
		sql.append(" INSERT INTO proj_filter( \n");
		sql.append("     proj_filter_key, \n");
		sql.append("     company_key, \n");
		sql.append("     user_key, \n");
		sql.append("     proj_obj_key, \n");
		sql.append("     uda_set, \n");
		sql.append("     query \n");
		sql.append(" ) VALUES ( \n");
		sql.append("     @NewSeqVal, \n");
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


		// The whole batch runs in a single update call; the returned row count is discarded.
		this.getNamedParameterJdbcTemplate().update(sql.toString(), params);
	}

	/**
	 * Upserts the default page: if a row for this (proj_obj_key, user_key) pair exists its menu_id
	 * is replaced, otherwise a new row is inserted, so repeated calls for the same pair overwrite
	 * rather than add.
	 */
	@Override
	public void insertOrUpdateProjectMenuAction(int projObjKey, int userKey, String menuId) throws ServerException {

		StringBuilder sql = new StringBuilder();

		sql.append("MERGE INTO proj_default_page AS target \n");
		// The source is a one-row derived table built from the bound values; projObjKey and
		// userKey are bound again in the INSERT values, and one map entry serves each repeated
		// name.
		sql.append("USING (SELECT :projObjKey AS proj_obj_key, :userKey AS user_key) AS source \n");
		sql.append("ON target.proj_obj_key = source.proj_obj_key \n");
		sql.append("AND target.user_key = source.user_key \n");
		sql.append("WHEN MATCHED THEN \n");
		sql.append("    UPDATE SET menu_id = :menuId \n");
		sql.append("WHEN NOT MATCHED THEN \n");
		sql.append("    INSERT (proj_obj_key, user_key, menu_id) \n");
		sql.append("    VALUES (:projObjKey, :userKey, :menuId);");

		SqlParameterSource params = new MapSqlParameterSource()
				.addValue("projObjKey", projObjKey)
				.addValue("userKey", userKey)
				.addValue("menuId", menuId);

		this.getNamedParameterJdbcTemplate().update(sql.toString(), params);
	}

}
