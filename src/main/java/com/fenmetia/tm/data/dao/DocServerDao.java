/*
 * Reads and writes the doc_server table, plus the keypair_log table, for one company at a time,
 * using named-parameter SQL run on the template that DaoBase supplies. Each method builds its
 * statement in a StringBuilder and binds its arguments by name in a MapSqlParameterSource. It then
 * either maps rows onto DocServer or KeyPairLog beans, or runs an update whose row count is
 * discarded. The single-row loaders and the list loaders differ only by the server_status = 'A'
 * filter. Rows created here always start with that status, which updateDocServer can later change,
 * and no method keeps state between calls.
 */
package com.fenmetia.tm.data.dao;

import com.fenmetia.framework.common.DaoBase;
import com.fenmetia.tm.data.DocServer;
import com.fenmetia.tm.data.KeyPairLog;
import com.fenmetia.tm.data.dao.mapper.BeanPropertyRowMapper;

import java.util.List;

import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.stereotype.Repository;

/**
 * Registered as a Spring repository; DocServerMQDao and DocServerOQDao extend it, so three beans
 * in this code implement DocServerDaoIF.
 */
@Repository
public class DocServerDao extends DaoBase implements DocServerDaoIF {

	//
	// Mandatory arguments that must be included:
	// companyKey, 
	// serverId
	//
	@Override
	public DocServer loadDocServer(int companyKey, String serverId) {
		
		// Every fragment ends or begins with a space so the joined SQL keeps tokens apart, e.g.
		// 'control_port ' plus 'FROM doc_server ' gives 'control_port FROM doc_server'; dropping
		// that space merges two words into invalid SQL.
		StringBuilder _sql = new StringBuilder();
		_sql.append("SELECT company_key, ");
		_sql.append("    server_id, ");
		_sql.append("    server_name, ");
		_sql.append("    server_status, ");
		_sql.append("    domain_name, ");
		_sql.append("    app_path, ");
		_sql.append("    ssl_enabled_flag, ");
		_sql.append("    description, ");
		_sql.append("    ftp_user_id, ");
		_sql.append("    ftp_password, ");
		_sql.append("    ftp_path, ");
		_sql.append("    control_port ");
		_sql.append("FROM doc_server ");
		_sql.append("WHERE company_key = :companyKey ");
		// No status filter here, so a server of any status is returned; the (companyKey, serverId)
		// pair is expected to match one row.
		_sql.append("    AND server_id = :serverId");
		
		// Spring's queryForObject raises an exception instead of returning null when no row
		// matches, and also when more than one does, so callers must treat a missing server as an
		// exception.
		return getNamedParameterJdbcTemplate().queryForObject(_sql.toString(), 
				new MapSqlParameterSource("companyKey", companyKey)
					.addValue("serverId", serverId),
				BeanPropertyRowMapper.newInstance(DocServer.class));
		
	}

	//
	// Mandatory arguments that must be included:
	// companyKey, 
	// serverId
	//
	@Override
	public DocServer loadActiveDocServer(int companyKey, String serverId) {
		
		// only servers with status 'A' are returned
		StringBuilder _sql = new StringBuilder();
		_sql.append("SELECT company_key, ");
		_sql.append("    server_id, ");
		_sql.append("    server_name, ");
		_sql.append("    server_status, ");
		_sql.append("    domain_name, ");
		_sql.append("    app_path, ");
		_sql.append("    ssl_enabled_flag, ");
		_sql.append("    description, ");
		_sql.append("    ftp_user_id, ");
		_sql.append("    ftp_password, ");
		_sql.append("    ftp_path, ");
		_sql.append("    control_port ");
		_sql.append("FROM doc_server ");
		_sql.append("WHERE company_key = :companyKey ");
		_sql.append("    AND server_id = :serverId ");
		// A server that exists with any other status behaves here exactly like a missing one: no
		// row is found and queryForObject throws.
		_sql.append("    AND server_status = 'A'");
		
		return getNamedParameterJdbcTemplate().queryForObject(_sql.toString(), 
				new MapSqlParameterSource("companyKey", companyKey)
					.addValue("serverId", serverId),
				BeanPropertyRowMapper.newInstance(DocServer.class));
		
	}

	//
	// Mandatory arguments that must be included:
	// companyKey
	//
	@Override
	public List<DocServer> loadDocServers(int companyKey) {
		
		StringBuilder _sql = new StringBuilder();
		_sql.append("SELECT company_key, ");
		_sql.append("    server_id, ");
		_sql.append("    server_name, ");
		_sql.append("    server_status, ");
		_sql.append("    domain_name, ");
		_sql.append("    app_path, ");
		_sql.append("    ssl_enabled_flag, ");
		_sql.append("    description, ");
		_sql.append("    ftp_user_id, ");
		_sql.append("    ftp_password, ");
		_sql.append("    ftp_path, ");
		_sql.append("    control_port ");
		_sql.append("FROM doc_server ");
		_sql.append("WHERE company_key = :companyKey ");
		// Sorting by server_id gives callers a stable order; a company with no servers yields an
		// empty list rather than an exception.
		_sql.append("ORDER BY server_id");
		
		return getNamedParameterJdbcTemplate().query(_sql.toString(), 
				new MapSqlParameterSource("companyKey", companyKey), 
				BeanPropertyRowMapper.newInstance(DocServer.class));
		
	}

	//
	// Mandatory keys that must be included:
	// companyKey
	//
	@Override
	public List<DocServer> loadActiveDocServers(int companyKey) {
		
		StringBuilder _sql = new StringBuilder();
		_sql.append("SELECT company_key, ");
		_sql.append("    server_id, ");
		_sql.append("    server_name, ");
		_sql.append("    server_status, ");
		_sql.append("    domain_name, ");
		_sql.append("    app_path, ");
		_sql.append("    ssl_enabled_flag, ");
		_sql.append("    description, ");
		_sql.append("    ftp_user_id, ");
		_sql.append("    ftp_password, ");
		_sql.append("    ftp_path, ");
		_sql.append("    control_port ");
		_sql.append("FROM doc_server ");
		_sql.append("WHERE company_key = :companyKey ");
		// The four SELECTs in this class repeat one column list, so a new column must be added to
		// each of them to reach every loader's beans.
		_sql.append("    AND server_status = 'A' ");
		_sql.append("ORDER BY server_id");

		return getNamedParameterJdbcTemplate().query(_sql.toString(), 
				new MapSqlParameterSource("companyKey", companyKey), 
				BeanPropertyRowMapper.newInstance(DocServer.class));
		
	}

	//
	// Mandatory keys that must be included:
	// companyKey, 
	// serverId
	//
	@Override
	public void createDocServer(final int companyKey,
			final String serverId,
			final String serverName,
			final String domainName,
			final String appPath, 
			final String sslEnabledFlag,
			final String description, 
			final String ftpUserID, 
			final String ftpPassword, 
			final String ftpPath, 
			final String controlPort) {		
		
		// server_status is not a parameter: the literal 'A' makes every new server active, so the
		// active loaders return it at once.
		StringBuilder _sql = new StringBuilder();
		_sql.append("INSERT INTO doc_server( ");
		_sql.append("    company_key, ");
		_sql.append("    server_id, ");
		_sql.append("    server_name, ");
		_sql.append("    server_status, ");
		_sql.append("    domain_name, ");
		_sql.append("    app_path, ");
		_sql.append("    ssl_enabled_flag, ");
		_sql.append("    description, ");
		_sql.append("    ftp_user_id, ");
		_sql.append("    ftp_password, ");
		_sql.append("    ftp_path, ");
		_sql.append("    control_port ) ");
		_sql.append("VALUES ( ");
		_sql.append("    :companyKey, ");
		_sql.append("    :serverId, ");
		_sql.append("    :serverName, ");
		_sql.append("    'A', ");
		_sql.append("    :domainName, ");
		_sql.append("    :appPath, ");
		_sql.append("    :sslEnabledFlag, ");
		_sql.append("    :description, ");
		_sql.append("    :ftpUserID, ");
		_sql.append("    :ftpPassword, ");
		_sql.append("    :ftpPath, ");
		_sql.append("    :controlPort ");
		_sql.append(")");
		
		// Each addValue key must match a :name in the SQL exactly, including case as in ftpUserID;
		// a misspelt or missing key fails when the statement runs, not here.
		SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey)
				.addValue("serverId", serverId)
				.addValue("serverName", serverName)
				.addValue("domainName", domainName)
				.addValue("appPath", appPath)
				.addValue("sslEnabledFlag", sslEnabledFlag)
				.addValue("description", description)
				.addValue("ftpUserID", ftpUserID)
				.addValue("ftpPassword", ftpPassword)
				.addValue("ftpPath", ftpPath)
				.addValue("controlPort", controlPort);
		
		// The affected-row count is not returned to the caller.
		getNamedParameterJdbcTemplate().update(_sql.toString(), params);
		
	}
	
	//
	// Mandatory keys that must be included:
	// companyKey, 
	// serverId
	//
	@Override
	public void deleteDocServer(int companyKey, String serverId) {
		
		StringBuilder _sql = new StringBuilder();
		_sql.append("DELETE FROM doc_server ");
		_sql.append("WHERE company_key = :companyKey ");
		_sql.append("    AND server_id = :serverId ");
				
		SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey)
				.addValue("serverId", serverId);
		
		// Deleting a server that does not exist affects zero rows and raises nothing, since the
		// count is ignored.
		getNamedParameterJdbcTemplate().update(_sql.toString(), params);
		
	}

	//
	// Mandatory arguments that must be included:
	// companyKey, 
	// serverId
	//
	@Override
	public void updateDocServer(final int companyKey, final String serverId, final String serverName,
			String serverStatus, final String domainName,
			final String appPath, final String sslEnabledFlag, final String description, final String ftpUserID,
			final String ftpPassword, final String ftpPath, final String controlPort) {
				
		// Overwrites every column except the two keys, so a caller changing one field must pass
		// the current values of all the others, and a null argument writes NULL; this is the only
		// method here that changes an existing row's server_status.
		StringBuilder _sql = new StringBuilder();
		_sql.append("UPDATE doc_server ");
		_sql.append("SET server_name = :serverName,");
		_sql.append("    server_status = :serverStatus, ");
		_sql.append("    domain_name = :domainName, ");
		_sql.append("    app_path = :appPath, ");
		_sql.append("    ssl_enabled_flag = :sslEnabledFlag, ");
		_sql.append("    description = :description, ");
		_sql.append("    ftp_user_id = :ftpUserID, ");
		_sql.append("    ftp_password = :ftpPassword, ");
		_sql.append("    ftp_path = :ftpPath, ");
		_sql.append("    control_port = :controlPort ");
		_sql.append("WHERE company_key = :companyKey ");
		_sql.append("    AND server_id = :serverId ");
		
		SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey)
				.addValue("serverId", serverId)
				.addValue("serverName", serverName)
				.addValue("serverStatus", serverStatus)
				.addValue("domainName", domainName)
				.addValue("appPath", appPath)
				.addValue("sslEnabledFlag", sslEnabledFlag)
				.addValue("description", description)
				.addValue("ftpUserID", ftpUserID)
				.addValue("ftpPassword", ftpPassword)
				.addValue("ftpPath", ftpPath)
				.addValue("controlPort", controlPort);
		
		// No matching row means zero rows updated and no error.
		getNamedParameterJdbcTemplate().update(_sql.toString(), params);		

	}

	//
	// Mandatory keys that must be included:
	// companyKey, 
	//
	@Override
	public void createKeyPairLog(final int companyKey, final int logKey) {
		
		// Only the two keys are written; produce_time, which loadKeyPairLog reads back, is given
		// no value by this statement.
		StringBuilder _sql = new StringBuilder();
		_sql.append("INSERT INTO keypair_log( ");
		_sql.append("    company_key,");
		_sql.append("    keypair_log_key) ");
		_sql.append("VALUES ( ");
		_sql.append("    :companyKey, ");
		_sql.append("    :logKey ");
		_sql.append(")");
		
		SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey)
				.addValue("logKey", logKey);
		
		getNamedParameterJdbcTemplate().update(_sql.toString(), params);
		
	}

	//
	// Mandatory keys that must be included:
	// companyKey, 
	//
	@Override
	public List<KeyPairLog> loadKeyPairLog(final int companyKey) {
		
		StringBuilder _sql = new StringBuilder();
		// keypair_log_key is not selected, so only produce_time and company_key are filled from
		// each row, and rows come back in descending produce_time.
		_sql.append("SELECT produce_time, ");
		_sql.append("    company_key ");
		_sql.append("FROM keypair_log ");
		_sql.append("WHERE company_key = :companyKey ");
		_sql.append("ORDER BY produce_time DESC");
		
		return getNamedParameterJdbcTemplate().query(_sql.toString(), 
				new MapSqlParameterSource("companyKey", companyKey), 
				BeanPropertyRowMapper.newInstance(KeyPairLog.class));
		
	}

}
