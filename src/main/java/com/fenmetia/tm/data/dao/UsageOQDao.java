/*
 * Performs the same usage-table writes as UsageMQDao, but stamps as_of_date with the standard
 * current_timestamp instead of getdate(). Rows are keyed by company_key and proj_obj_key, with 0
 * in proj_obj_key marking the company-wide row. createCompUsage or createProjUsage has to run
 * first, because the update methods modify only rows that already match the pair. Each method
 * builds its SQL text, binds named parameters and runs the statement once on the inherited
 * NamedParameterJdbcTemplate, without checking how many rows changed.
 */
package com.fenmetia.tm.data.dao;

import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.stereotype.Repository;

/**
 * Spring repository bean; each method overrides a UsageDao one with the same statement shape that
 * UsageMQDao uses.
 */
@Repository
public class UsageOQDao extends UsageDao {
	
	public UsageOQDao() {
		super();
		
		// Identifies this DAO as db type 2 through the inherited setter.
		setDbType(2);
	}

	/**
	 * Creates the company-wide row, hard-coding proj_obj_key to 0 so that the company disk-usage
	 * update can find it.
	 */
	@Override
	public void createCompUsage(int companyKey) {
		StringBuilder _sql = new StringBuilder();
		_sql.append("INSERT INTO usage(company_key, proj_obj_key, as_of_date) \n");
		_sql.append("VALUES (:companyKey, 0, current_timestamp)");
		
		SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey);		
		getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}

	/**
	 * Creates a project row with only the key columns and the time supplied; a projObjKey of 0
	 * would give the same pair as the company-wide row.
	 */
	@Override
	public void createProjUsage(int companyKey, int projObjKey) {
		StringBuilder _sql = new StringBuilder();
		_sql.append("INSERT INTO usage(company_key, proj_obj_key, as_of_date) \n");
		_sql.append("VALUES (:companyKey, :projObjKey, current_timestamp)");
		
		SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey).addValue("projObjKey", projObjKey);		
		getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}

	/**
	 * Replaces the active and inactive topic counts together, so a call with 0 and 0 clears both;
	 * when no row matches, the statement silently changes nothing.
	 */
	@Override
	public void updateTopicCount(int companyKey, int projObjKey, int actTopicCount, int inactTopicCount) {
		StringBuilder _sql = new StringBuilder();        
        _sql.append("UPDATE usage \n");
        _sql.append("SET act_topic_count = :actTopicCount, \n");
        _sql.append("    inact_topic_count = :inactTopicCount, \n");
        _sql.append("    as_of_date = current_timestamp \n");
        _sql.append("WHERE company_key = :companyKey \n");
        _sql.append("    AND proj_obj_key = :projObjKey");
        
        SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey)
        		.addValue("projObjKey", projObjKey)
        		.addValue("actTopicCount", actTopicCount)
        		.addValue("inactTopicCount", inactTopicCount);
        
        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}

	/**
	 * Task counterpart of updateTopicCount, assigning both values outright rather than adjusting
	 * them.
	 */
	@Override
	public void updateTaskCount(int companyKey, int projObjKey, int actTaskCount, int inactTaskCount) {
		StringBuilder _sql = new StringBuilder();        
        _sql.append("UPDATE usage \n");
        _sql.append("SET act_task_count = :actTaskCount, \n");
        _sql.append("    inact_task_count = :inactTaskCount, \n");
        _sql.append("    as_of_date = current_timestamp \n");
        _sql.append("WHERE company_key = :companyKey \n");
        _sql.append("    AND proj_obj_key = :projObjKey");
        
        SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey)
        		.addValue("projObjKey", projObjKey)
        		.addValue("actTaskCount", actTaskCount)
        		.addValue("inactTaskCount", inactTaskCount);
        
        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}

	/**
	 * Document counterpart; each call also refreshes as_of_date, even when the counts passed in
	 * equal the stored ones.
	 */
	@Override
	public void updateDocCount(int companyKey, int projObjKey, int actDocCount, int inactDocCount) {
		StringBuilder _sql = new StringBuilder();        
        _sql.append("UPDATE usage \n");
        _sql.append("SET act_doc_count = :actDocCount, \n");
        _sql.append("    inact_doc_count = :inactDocCount, \n");
        _sql.append("    as_of_date = current_timestamp \n");
        _sql.append("WHERE company_key = :companyKey \n");
        _sql.append("    AND proj_obj_key = :projObjKey");
        
        SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey)
        		.addValue("projObjKey", projObjKey)
        		.addValue("actDocCount", actDocCount)
        		.addValue("inactDocCount", inactDocCount);
        
        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}
	
	/**
	 * Increments the active task count in the database itself, so two calls with amount 1 on a
	 * stored 5 leave 7 without the caller reading the value. A negative amount decrements it.
	 */
	@Override
	public void increaseTaskCount(int companyKey, int projObjKey, int amount) {
		StringBuilder _sql = new StringBuilder();        
        _sql.append("UPDATE usage \n");
        _sql.append("SET act_task_count = act_task_count + :amount, \n");
        _sql.append("    as_of_date = current_timestamp \n");
        _sql.append("WHERE company_key = :companyKey \n");
        _sql.append("    AND proj_obj_key = :projObjKey");
        
        SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey)
        		.addValue("projObjKey", projObjKey)
        		.addValue("amount", amount);
        
        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}

	/**
	 * Sets disk usage for one project row; the long parameter lets values beyond the int range
	 * fit.
	 */
	@Override
	public void updateDiskUsageByProject(int companyKey, int projObjKey, long diskUsage) {
		StringBuilder _sql = new StringBuilder();        
        _sql.append("UPDATE usage \n");
        _sql.append("SET disk_usage = :diskUsage, \n");
        _sql.append("    as_of_date = current_timestamp \n");
        _sql.append("WHERE company_key = :companyKey \n");
        _sql.append("    AND proj_obj_key = :projObjKey");
        
        SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey)
        		.addValue("projObjKey", projObjKey)
        		.addValue("diskUsage", diskUsage);
        
        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}
	
	/**
	 * Sets disk usage on the proj_obj_key 0 row only; per-project rows are neither read nor rolled
	 * up here.
	 */
	@Override
	public void updateDiskUsageByCompany(int companyKey, long diskUsage) {
		StringBuilder _sql = new StringBuilder();
        _sql.append("UPDATE usage \n");
        _sql.append("SET disk_usage = :diskUsage, \n");
        _sql.append("    as_of_date = current_timestamp \n");
        _sql.append("WHERE company_key = :companyKey \n");
        _sql.append("    AND proj_obj_key = 0");
        
        SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey)        		
        		.addValue("diskUsage", diskUsage);
        
        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}
}
