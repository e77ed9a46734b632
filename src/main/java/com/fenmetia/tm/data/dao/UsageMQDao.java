/*
 * Keeps the usage table's rows for a company: one company-level row with proj_obj_key 0, and one
 * row for each project. Every insert or change stamps as_of_date with the database's getdate()
 * time. The two create methods insert rows. Each update method then finds its row by company_key
 * plus proj_obj_key, so a row must be inserted before its counts or disk usage can be written. All
 * statements run with named parameters through the inherited NamedParameterJdbcTemplate, and the
 * affected-row counts it returns are discarded.
 */
package com.fenmetia.tm.data.dao;

import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.stereotype.Repository;

/**
 * Spring repository bean whose overrides differ from UsageOQDao mainly in using getdate() where
 * that class uses current_timestamp.
 */
@Repository
public class UsageMQDao extends UsageDao {
	
	public UsageMQDao() {
		super();
		
		// Marks this DAO as db type 1 through the inherited setter, once the superclass
		// constructor has finished.
		setDbType(1);
	}

	/**
	 * Inserts the company-level row with proj_obj_key fixed at 0, the row updateDiskUsageByCompany
	 * later targets; no count or disk columns are supplied, so they take whatever the table gives
	 * them.
	 */
	@Override
	public void createCompUsage(int companyKey) {
		StringBuilder _sql = new StringBuilder();
		_sql.append("INSERT INTO usage(company_key, proj_obj_key, as_of_date) \n");
		_sql.append("VALUES (:companyKey, 0, getdate())");
		
		SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey);		
		getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}

	/**
	 * Inserts a project row for the given pair; passing projObjKey 0 would produce the same key
	 * pair as the company-level row.
	 */
	@Override
	public void createProjUsage(int companyKey, int projObjKey) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(" INSERT INTO usage(company_key, proj_obj_key, as_of_date) \n");
		_sql.append("        VALUES (:companyKey, :projObjKey, getdate())");
		
		SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey).addValue("projObjKey", projObjKey);		
		getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}

	/**
	 * Overwrites both topic counts with absolute values: active 4 and inactive 2 replace the
	 * stored numbers outright. If no row has this pair, nothing changes and no exception is
	 * thrown, because the update count is ignored.
	 */
	@Override
	public void updateTopicCount(int companyKey, int projObjKey, int actTopicCount, int inactTopicCount) {
		StringBuilder _sql = new StringBuilder();        
        _sql.append("UPDATE usage \n");
        _sql.append("SET act_topic_count = :actTopicCount, \n");
        _sql.append("    inact_topic_count = :inactTopicCount, \n");
        _sql.append("    as_of_date = getdate() \n");
        _sql.append("WHERE company_key = :companyKey \n");
        _sql.append("    AND proj_obj_key = :projObjKey");
        
        SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey)
        		.addValue("projObjKey", projObjKey)
        		.addValue("actTopicCount", actTopicCount)
        		.addValue("inactTopicCount", inactTopicCount);
        
        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}

	/**
	 * Sets both task counts outright, unlike increaseTaskCount, which adds to the active count
	 * only.
	 */
	@Override
	public void updateTaskCount(int companyKey, int projObjKey, int actTaskCount, int inactTaskCount) {
		StringBuilder _sql = new StringBuilder();        
        _sql.append("UPDATE usage \n");
        _sql.append("SET act_task_count = :actTaskCount, \n");
        _sql.append("    inact_task_count = :inactTaskCount, \n");
        _sql.append("    as_of_date = getdate() \n");
        _sql.append("WHERE company_key = :companyKey \n");
        _sql.append("    AND proj_obj_key = :projObjKey");
        
        SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey)
        		.addValue("projObjKey", projObjKey)
        		.addValue("actTaskCount", actTaskCount)
        		.addValue("inactTaskCount", inactTaskCount);
        
        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}

	/**
	 * Same overwrite pattern for the document counts; the topic, task and disk columns are left
	 * untouched.
	 */
	@Override
	public void updateDocCount(int companyKey, int projObjKey, int actDocCount, int inactDocCount) {
		StringBuilder _sql = new StringBuilder();        
        _sql.append("UPDATE usage \n");
        _sql.append("SET act_doc_count = :actDocCount, \n");
        _sql.append("    inact_doc_count = :inactDocCount, \n");
        _sql.append("    as_of_date = getdate() \n");
        _sql.append("WHERE company_key = :companyKey \n");
        _sql.append("    AND proj_obj_key = :projObjKey");
        
        SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey)
        		.addValue("projObjKey", projObjKey)
        		.addValue("actDocCount", actDocCount)
        		.addValue("inactDocCount", inactDocCount);
        
        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}
	
	/**
	 * Adds amount to the stored active count inside a single UPDATE, so no earlier read is needed:
	 * a stored 7 with amount 3 becomes 10, and amount -2 would give 5. The inactive task count is
	 * not changed.
	 */
	@Override
	public void increaseTaskCount(int companyKey, int projObjKey, int amount) {
		StringBuilder _sql = new StringBuilder();        
        _sql.append("UPDATE usage \n");
        _sql.append("SET act_task_count = act_task_count + :amount, \n");
        _sql.append("    as_of_date = getdate() \n");
        _sql.append("WHERE company_key = :companyKey \n");
        _sql.append("    AND proj_obj_key = :projObjKey");
        
        SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey)
        		.addValue("projObjKey", projObjKey)
        		.addValue("amount", amount);
        
        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}

	/**
	 * Replaces one project row's disk usage. diskUsage is a long, so values above the int maximum
	 * of 2147483647 can be passed, and the company row is not adjusted to match.
	 */
	@Override
	public void updateDiskUsageByProject(int companyKey, int projObjKey, long diskUsage) {
		StringBuilder _sql = new StringBuilder();        
        _sql.append("UPDATE usage \n");
        _sql.append("SET disk_usage = :diskUsage, \n");
        _sql.append("    as_of_date = getdate() \n");
        _sql.append("WHERE company_key = :companyKey \n");
        _sql.append("    AND proj_obj_key = :projObjKey");
        
        SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey)
        		.addValue("projObjKey", projObjKey)
        		.addValue("diskUsage", diskUsage);
        
        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}
	
	/**
	 * Writes disk usage to the company-level row only, matching proj_obj_key 0; project rows keep
	 * their own values, and nothing here sums them.
	 */
	@Override
	public void updateDiskUsageByCompany(int companyKey, long diskUsage) {
		StringBuilder _sql = new StringBuilder();
        _sql.append("UPDATE usage \n");
        _sql.append("SET disk_usage = :diskUsage, \n");
        _sql.append("     as_of_date = getdate() \n");
        _sql.append("WHERE company_key = :companyKey \n");
        _sql.append("    AND proj_obj_key = 0");
        
        SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey)        		
        		.addValue("diskUsage", diskUsage);
        
        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}
}
