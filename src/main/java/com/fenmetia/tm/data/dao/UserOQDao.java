/*
 * Overrides three user writes for db type 2: recording a successful login, recording a failed one,
 * and logging a signature-file hash once per company, user and hash. The rest of the behaviour is
 * inherited from UserDao.
 */
package com.fenmetia.tm.data.dao;

import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.stereotype.Repository;

@Repository
public class UserOQDao extends UserDao {
	
	public UserOQDao() {
		super();
		 
		setDbType(2);
	}
	
	/**
	 * A successful login stores the time and zeroes count_login_error, so the failure tally
	 * restarts after each good login.
	 */
	@Override
	public void setLastLogin(int userKey) {
		StringBuilder _sql = new StringBuilder();
		// current_timestamp(6) requests six fractional-second digits.
		_sql.append(" UPDATE tm_user SET last_login = current_timestamp(6)");
		_sql.append(", count_login_error = 0 \n");
		_sql.append(" WHERE user_key = :userKey");
		
		SqlParameterSource params = new MapSqlParameterSource().addValue("userKey", userKey);
		getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}
	
	/**
	 * Stores the caller's count as given instead of incrementing it in SQL, so the caller has to
	 * pass the new total.
	 */
	@Override
	public void setLastLoginError(int userKey, int errCount) {
		StringBuilder _sql = new StringBuilder(" UPDATE tm_user SET ");
		// the error timestamp is only refreshed on every third failed attempt
		if (errCount > 0 && errCount % 3 == 0) {
			_sql.append(" last_login_error = current_timestamp(6), ");
		}
		
		// Appended last, so the optional clause above, which ends in a comma, always has a
		// following column and the SQL stays valid.
		_sql.append(" count_login_error = :count \n");
		_sql.append(" WHERE user_key = :userKey");
		
		SqlParameterSource params = new MapSqlParameterSource().addValue("count", errCount)
				.addValue("userKey", userKey);
		getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}
	
	@Override
	public void createSignatureFileLog(int companyKey, int userKey, String hashValue) {
		StringBuilder _sql = new StringBuilder();
		// The FROM dual subquery turns the three parameters into a one-row source. A row is
		// inserted only when no identical triple exists, so repeated calls leave one row.
		_sql.append("MERGE INTO signature_file_log target \n");
		_sql.append("USING (SELECT :companyKey AS company_key, :userKey AS user_key, :hashValue AS hash_value FROM dual) source \n");
		_sql.append("ON (target.company_key = source.company_key AND target.user_key = source.user_key AND target.hash_value = source.hash_value) \n");
		_sql.append("WHEN NOT MATCHED THEN \n");
		_sql.append("INSERT (company_key, user_key, hash_value) \n");
		_sql.append("VALUES (source.company_key, source.user_key, source.hash_value)");
		
		SqlParameterSource params = new MapSqlParameterSource().addValue("companyKey", companyKey)
				.addValue("userKey", userKey).addValue("hashValue", hashValue);
		getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}
	
}
