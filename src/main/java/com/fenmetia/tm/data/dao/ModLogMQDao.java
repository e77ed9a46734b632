/*
 * Replaces the four creators of ModLogDao for database type 1 and inherits the loaders and key
 * updates unchanged. Each creator sends a Transact-SQL batch. Three of them declare a variable,
 * run the stored procedure mod_log_seq with Exec, store its return value in that variable, and
 * insert it as the new key. All four stamp the time with getdate() instead of now(), and the
 * file-download creator still takes its key from the caller.
 */
package com.fenmetia.tm.data.dao;

import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.stereotype.Repository;

/**
 * ModLogDao for MQ DB.
 */
@Repository
public class ModLogMQDao extends ModLogDao {

	/**
	 * Runs the parent constructor, then records database type 1 through the inherited setter.
	 */
	public ModLogMQDao() {
		super();
		setDbType(1);
	}

	@Override
	public void createModLog(int companyKey, int objKey, int modifiedBy, String reason) {
		StringBuilder _sql = new StringBuilder();
		_sql.append("Declare @NewSeqVal int;\n");
		// Exec @NewSeqVal = mod_log_seq stores the procedure's return value, so the procedure must
		// return the next key as its return code.
		_sql.append("Exec @NewSeqVal = mod_log_seq;\n");
		_sql.append("INSERT INTO mod_log(\n");
		_sql.append("    mod_log_key, \n");
		_sql.append("    company_key, \n");
		_sql.append("    obj_key, \n");
		_sql.append("    modified_at, \n");
		_sql.append("    modified_by, \n");
		_sql.append("    reason) \n");
		_sql.append("VALUES( \n");
		_sql.append("    @NewSeqVal,\n");
		_sql.append("    :companyKey, \n");
		_sql.append("    :objKey, \n");
		_sql.append("    getdate(), \n");
		_sql.append("    :modifiedBy, \n");
		_sql.append("    :reason)");
		
		SqlParameterSource _params = new MapSqlParameterSource("companyKey", companyKey)
				.addValue("objKey", objKey)
				.addValue("modifiedBy", modifiedBy)
				.addValue("reason", reason);
		getNamedParameterJdbcTemplate().update(_sql.toString(), _params);
	}


	/**
	 * The key still comes from the caller, so only the timestamp function differs from the parent.
	 */
	@Override
	public void createFileDownloadModLog(int modLogKey, int companyKey, int objKey, int modifiedBy, String reason) {
		StringBuilder _sql = new StringBuilder();
		_sql.append("INSERT INTO mod_log(\n");
		_sql.append("    mod_log_key, \n");
		_sql.append("    company_key, \n");
		_sql.append("    obj_key, \n");
		_sql.append("    modified_at, \n");
		_sql.append("    modified_by, \n");
		_sql.append("    reason) \n");
		_sql.append("VALUES( \n");
		_sql.append("    :modLogKey,\n");
		_sql.append("    :companyKey, \n");
		_sql.append("    :objKey, \n");
		_sql.append("    getdate(), \n");
		_sql.append("    :modifiedBy, \n");
		_sql.append("    :reason)");
		
		SqlParameterSource _params = new MapSqlParameterSource("modLogKey", modLogKey)
				.addValue("companyKey", companyKey)
				.addValue("objKey", objKey)
				.addValue("modifiedBy", modifiedBy)
				.addValue("reason", reason);
		getNamedParameterJdbcTemplate().update(_sql.toString(), _params);
	}


	/**
	 * Same batch pattern as createModLog, inserting into proj_member_mod_log with the key from
	 * mod_log_seq.
	 */
	@Override
	public void createProjMemberModLog(int companyKey, int projObjKey, int modifiedBy, String reason) {
		StringBuilder _sql = new StringBuilder();
		_sql.append("Declare @NewSeqVal int;\n");
		_sql.append("Exec @NewSeqVal = mod_log_seq;\n");
		_sql.append("INSERT INTO proj_member_mod_log(\n");
		_sql.append("    mod_log_key, \n");
		_sql.append("    company_key, \n");
		_sql.append("    proj_obj_key, \n");
		_sql.append("    modified_at, \n");
		_sql.append("    modified_by, \n");
		_sql.append("    reason) \n");
		_sql.append("VALUES( \n");
		_sql.append("    @NewSeqVal,\n");
		_sql.append("    :companyKey, \n");
		_sql.append("    :projObjKey, \n");
		_sql.append("    getdate(), \n");
		_sql.append("    :modifiedBy, \n");
		_sql.append("    :reason)");
		
		SqlParameterSource _params = new MapSqlParameterSource("companyKey", companyKey)
				.addValue("projObjKey", projObjKey)
				.addValue("modifiedBy", modifiedBy)
				.addValue("reason", reason);
		getNamedParameterJdbcTemplate().update(_sql.toString(), _params);
	}


	/**
	 * Same batch pattern, inserting into doc_access_list_mod_log with the key from mod_log_seq.
	 */
	@Override
	public void createDocAccessListModLog(int companyKey, int docObjKey, int modifiedBy, String reason) {
		StringBuilder _sql = new StringBuilder();
		_sql.append("Declare @NewSeqVal int;\n");
		_sql.append("Exec @NewSeqVal = mod_log_seq;\n");
		_sql.append("INSERT INTO doc_access_list_mod_log(\n");
		_sql.append("    mod_log_key, \n");
		_sql.append("    company_key, \n");
		_sql.append("    doc_obj_key, \n");
		_sql.append("    modified_at, \n");
		_sql.append("    modified_by, \n");
		_sql.append("    reason) \n");
		_sql.append("VALUES( \n");
		_sql.append("    @NewSeqVal,\n");
		_sql.append("    :companyKey, \n");
		_sql.append("    :docObjKey, \n");
		_sql.append("    getdate(), \n");
		_sql.append("    :modifiedBy, \n");
		_sql.append("    :reason)");
		
		SqlParameterSource _params = new MapSqlParameterSource("companyKey", companyKey)
				.addValue("docObjKey", docObjKey)
				.addValue("modifiedBy", modifiedBy)
				.addValue("reason", reason);
		getNamedParameterJdbcTemplate().update(_sql.toString(), _params);
	}
	
}
