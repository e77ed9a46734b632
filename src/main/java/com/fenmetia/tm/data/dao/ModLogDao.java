/*
 * Reads and writes three change-log tables: mod_log keyed by object, proj_member_mod_log keyed by
 * project, and doc_access_list_mod_log keyed by document. Every loader joins tm_user on
 * modified_by to add the modifier's name and id, sorts newest first, and maps rows into ModLog.
 * Every creator stamps the time with now(), and every creator except the file-download one takes
 * its key from nextval('mod_log_seq'). The update methods move existing entries from an old key to
 * a new one within a single company. ModLogMQDao overrides the four creators for database type 1.
 */
package com.fenmetia.tm.data.dao;

import com.fenmetia.framework.common.DaoBase;
import com.fenmetia.tm.data.ModLog;
import com.fenmetia.tm.data.dao.mapper.BeanPropertyRowMapper;

import java.util.List;

import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.stereotype.Repository;

@Repository
public class ModLogDao extends DaoBase implements ModLogDaoIF {

	/**
	 * The inner join with tm_user drops any entry whose modified_by has no matching user row. The
	 * aliases modifiedByName and modifiedById are the column names the row mapper sees. If nothing
	 * matches, the method returns an empty list.
	 */
	@Override
	public List<ModLog> loadModLogsByObjKey(int objKey) {
		StringBuilder _sql = new StringBuilder();
		_sql.append("SELECT m.obj_key, \n");
		_sql.append("    m.modified_at, \n");
		_sql.append("    m.modified_by, \n");
		_sql.append("    u.user_name AS modifiedByName, \n");
		_sql.append("    u.user_id AS modifiedById, \n");
		_sql.append("    m.reason \n");
		_sql.append("FROM mod_log  m, tm_user u \n");
		_sql.append("WHERE m.obj_key = :objKey AND m.modified_by = u.user_key \n");
		_sql.append("ORDER BY m.modified_at DESC");
		
		List<ModLog> _modLogs = getNamedParameterJdbcTemplate().query(_sql.toString(), 
				new MapSqlParameterSource("objKey", objKey),
				BeanPropertyRowMapper.newInstance(ModLog.class));
		
		return _modLogs;
	}

	/**
	 * The key comes from the mod_log_seq sequence and the time from the database's now(), so the
	 * caller passes neither. The reason is bound unchanged.
	 */
	@Override
	public void createModLog(int companyKey, int objKey, int modifiedBy, String reason) {
		StringBuilder _sql = new StringBuilder();
		_sql.append("INSERT INTO mod_log(\n");
		_sql.append("    mod_log_key, \n");
		_sql.append("    company_key, \n");
		_sql.append("    obj_key, \n");
		_sql.append("    modified_at, \n");
		_sql.append("    modified_by, \n");
		_sql.append("    reason) \n");
		_sql.append("VALUES( \n");
		_sql.append("    nextval('mod_log_seq'), \n");
		_sql.append("    :companyKey, \n");
		_sql.append("    :objKey, \n");
		_sql.append("    now(), \n");
		_sql.append("    :modifiedBy, \n");
		_sql.append("    :reason)");
		
		SqlParameterSource _params = new MapSqlParameterSource("companyKey", companyKey)
				.addValue("objKey", objKey)
				.addValue("modifiedBy", modifiedBy)
				.addValue("reason", reason);
		getNamedParameterJdbcTemplate().update(_sql.toString(), _params);
	}

	/**
	 * Unlike createModLog, this method uses a key chosen by the caller and does not touch the
	 * sequence, so the caller must supply a modLogKey that no other entry already uses.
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
		_sql.append("    :modLogKey, \n");
		_sql.append("    :companyKey, \n");
		_sql.append("    :objKey, \n");
		_sql.append("    now(), \n");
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
	 * proj_obj_key is aliased to obj_key so that project-member entries map into the same ModLog
	 * shape as object entries.
	 */
	@Override
	public List<ModLog> loadProjMemberModLogsByProjKey(int projObjKey) {
		StringBuilder _sql = new StringBuilder();
		_sql.append("SELECT m.proj_obj_key AS obj_key, \n");
		_sql.append("    m.modified_at, \n");
		_sql.append("    m.modified_by, \n");
		_sql.append("    u.user_name AS modifiedByName, \n");
		_sql.append("    u.user_id AS modifiedById, \n");
		_sql.append("    m.reason \n");
		_sql.append("FROM proj_member_mod_log m, tm_user u \n");
		_sql.append("WHERE m.proj_obj_key = :projObjKey AND m.modified_by = u.user_key \n");
		_sql.append("ORDER BY m.modified_at DESC");
		
		List<ModLog> _modLogs = getNamedParameterJdbcTemplate().query(_sql.toString(), 
				new MapSqlParameterSource("projObjKey", projObjKey),
				BeanPropertyRowMapper.newInstance(ModLog.class));
		
		return _modLogs;
	}

	/**
	 * This insert draws from the same mod_log_seq as the other two tables, so keys in all three
	 * logs come from one series.
	 */
	@Override
	public void createProjMemberModLog(int companyKey, int projObjKey, int modifiedBy, String reason) {
		StringBuilder _sql = new StringBuilder();
		_sql.append("INSERT INTO proj_member_mod_log(\n");
		_sql.append("    mod_log_key, \n");
		_sql.append("    company_key, \n");
		_sql.append("    proj_obj_key, \n");
		_sql.append("    modified_at, \n");
		_sql.append("    modified_by, \n");
		_sql.append("    reason) \n");
		_sql.append("VALUES( \n");
		_sql.append("    nextval('mod_log_seq'), \n");
		_sql.append("    :companyKey, \n");
		_sql.append("    :projObjKey, \n");
		_sql.append("    now(), \n");
		_sql.append("    :modifiedBy, \n");
		_sql.append("    :reason)");
		
		SqlParameterSource _params = new MapSqlParameterSource("companyKey", companyKey)
				.addValue("projObjKey", projObjKey)
				.addValue("modifiedBy", modifiedBy)
				.addValue("reason", reason);
		getNamedParameterJdbcTemplate().update(_sql.toString(), _params);
	}

	/**
	 * Works the same way as loadModLogsByObjKey, reading the document access-list log and aliasing
	 * doc_obj_key to obj_key.
	 */
	@Override
	public List<ModLog> loadDocAccessListModLogsByDocKey(int docObjKey) {
		StringBuilder _sql = new StringBuilder();
		_sql.append("SELECT m.doc_obj_key AS obj_key, \n");
		_sql.append("    m.modified_at, \n");
		_sql.append("    m.modified_by, \n");
		_sql.append("    u.user_name AS modifiedByName, \n");
		_sql.append("    u.user_id AS modifiedById, \n");
		_sql.append("    m.reason \n");
		_sql.append("FROM doc_access_list_mod_log m, tm_user u \n");
		_sql.append("WHERE m.doc_obj_key = :docObjKey AND m.modified_by = u.user_key \n");
		_sql.append("ORDER BY m.modified_at DESC");
		
		List<ModLog> _modLogs = getNamedParameterJdbcTemplate().query(_sql.toString(), 
				new MapSqlParameterSource("docObjKey", docObjKey),
				BeanPropertyRowMapper.newInstance(ModLog.class));
		
		return _modLogs;
	}

	/**
	 * Keys and times come from mod_log_seq and now(), as in createModLog; only the table and the
	 * key column differ.
	 */
	@Override
	public void createDocAccessListModLog(int companyKey, int docObjKey, int modifiedBy, String reason) {
		StringBuilder _sql = new StringBuilder();
		_sql.append("INSERT INTO doc_access_list_mod_log(\n");
		_sql.append("    mod_log_key, \n");
		_sql.append("    company_key, \n");
		_sql.append("    doc_obj_key, \n");
		_sql.append("    modified_at, \n");
		_sql.append("    modified_by, \n");
		_sql.append("    reason) \n");
		_sql.append("VALUES( \n");
		_sql.append("    nextval('mod_log_seq'), \n");
		_sql.append("    :companyKey, \n");
		_sql.append("    :docObjKey, \n");
		_sql.append("    now(), \n");
		_sql.append("    :modifiedBy, \n");
		_sql.append("    :reason)");
		
		SqlParameterSource _params = new MapSqlParameterSource("companyKey", companyKey)
				.addValue("docObjKey", docObjKey)
				.addValue("modifiedBy", modifiedBy)
				.addValue("reason", reason);
		getNamedParameterJdbcTemplate().update(_sql.toString(), _params);
	}
	
	/**
	 * Moves every mod_log entry of oldObjKey to newObjKey, but only within companyKey. If no entry
	 * matches, nothing changes, and the update count is discarded.
	 */
	@Override
	public void updateModLogObjKey(int companyKey, int oldObjKey, int newObjKey) {
		StringBuilder _sql = new StringBuilder();
		_sql.append("UPDATE mod_log SET obj_key = :newObjKey \n");
		_sql.append("WHERE company_key = :companyKey \n");
		_sql.append("    AND obj_key = :oldObjKey");
		
		SqlParameterSource _params = new MapSqlParameterSource("companyKey", companyKey)
				.addValue("oldObjKey", oldObjKey)
				.addValue("newObjKey", newObjKey);
		getNamedParameterJdbcTemplate().update(_sql.toString(), _params);
	}

	/**
	 * Does the same repointing for the document access-list log, also limited to one company.
	 */
	@Override
	public void updateDocAccessListModLogDocKey(int companyKey, int oldDocObjKey, int newDocObjKey) {
		StringBuilder _sql = new StringBuilder();
		_sql.append("UPDATE doc_access_list_mod_log SET doc_obj_key = :newDocObjKey \n");
		_sql.append("WHERE company_key = :companyKey \n");
		_sql.append("    AND doc_obj_key = :oldDocObjKey");
		
		SqlParameterSource _params = new MapSqlParameterSource("companyKey", companyKey)
				.addValue("oldDocObjKey", oldDocObjKey)
				.addValue("newDocObjKey", newDocObjKey);
		getNamedParameterJdbcTemplate().update(_sql.toString(), _params);
	}

}
