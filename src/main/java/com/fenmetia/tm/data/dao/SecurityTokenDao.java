/*
 * Stores and queries security_token rows and records token use in used_security_tokens, running
 * each statement through the inherited named-parameter template. A token is inserted under a
 * caller-supplied key, suspended by setting its status to 'S', and deleted from the first table.
 * It is marked used by inserting its key into the second table. findUsedSecurityToken reads that
 * second table back into a SecurityToken, filling the columns it lacks with constants.
 */
package com.fenmetia.tm.data.dao;

import com.fenmetia.framework.common.DaoBase;
import com.fenmetia.tm.data.SecurityToken;
import com.fenmetia.tm.data.dao.mapper.BeanPropertyRowMapper;

import java.util.List;

import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.stereotype.Repository;

@Repository
public class SecurityTokenDao extends DaoBase implements SecurityTokenDaoIF
{
	/**
	 * Returns the tokens of one company ordered by ip_address, then expire_at, then token_obj_key,
	 * so tokens for one address sit together with the earliest expiry first. Returns an empty list
	 * when there are none.
	 */
	@Override
	public List<SecurityToken> loadSecurityTokens(int companyKey)
	{
		StringBuilder _sql = new StringBuilder();

		_sql.append(" SELECT token_obj_key, \n");
		_sql.append("     company_key, \n");
		_sql.append("     ip_address,\n");
		_sql.append("     token, \n");
		_sql.append("     expire_at, \n");
		_sql.append("     created_at, \n");
		_sql.append("     status \n");
		_sql.append(" FROM security_token \n");
		_sql.append(" WHERE company_key = :companyKey \n");
		_sql.append(" ORDER BY ip_address, expire_at, token_obj_key");

		SqlParameterSource params = new MapSqlParameterSource()
			.addValue("companyKey", companyKey);

		return getNamedParameterJdbcTemplate().query(_sql.toString(), params,
				BeanPropertyRowMapper.newInstance(SecurityToken.class));
	}

	/**
	 * Uses query instead of queryForObject, so a missing key yields null rather than an exception;
	 * when several rows match, the first one the database returns is kept.
	 */
	@Override
	public SecurityToken loadSecurityToken(int tokenObjKey)
	{
		String sql = " SELECT token_obj_key, company_key, ip_address, token, expire_at, created_at, status \n"
				+ " FROM security_token WHERE token_obj_key = :tokenObjKey";
		List<SecurityToken> tokens = getNamedParameterJdbcTemplate().query(sql,
				new MapSqlParameterSource("tokenObjKey", tokenObjKey), BeanPropertyRowMapper.newInstance(SecurityToken.class));
		return tokens.isEmpty() ? null : tokens.get(0);
	}

	/**
	 * created_at and status are not in the column list, so they get whatever the table assigns on
	 * insert.
	 */
	@Override
	public void createSecurityToken(int tokenObjKey, int companyKey, String ipAddress,
			String token, int expireAt)
	{
		StringBuilder _sql = new StringBuilder();

		_sql.append(" INSERT INTO security_token (token_obj_key, \n");
		_sql.append("     company_key, \n");
		_sql.append("     ip_address, \n");
		_sql.append("     token, \n");
		_sql.append("     expire_at) \n");
		_sql.append(" VALUES (:tokenObjKey, \n");
		_sql.append("     :companyKey, \n");
		_sql.append("     :ipAddress, \n");
		_sql.append("     :token, \n");
		_sql.append("     :expireAt \n");
		_sql.append("     )");

		SqlParameterSource params = new MapSqlParameterSource()
			.addValue("tokenObjKey", tokenObjKey)
			.addValue("companyKey", companyKey)
			.addValue("ipAddress", ipAddress)
			.addValue("token", token)
			.addValue("expireAt", expireAt);

		getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}

	/**
	 * Both keys must match, so a token key paired with another company changes no row and raises
	 * no error.
	 */
	@Override
	public void suspendToken(int tokenObjKey, int companyKey)
	{
		StringBuilder _sql = new StringBuilder();

		_sql.append(" UPDATE security_token \n");
		_sql.append(" SET status='S' \n");
		_sql.append(" WHERE company_key = :companyKey \n");
		_sql.append("     AND token_obj_key = :tokenObjKey");

		SqlParameterSource params = new MapSqlParameterSource()
			.addValue("tokenObjKey", tokenObjKey)
			.addValue("companyKey", companyKey);

		getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}

	/**
	 * Writes only the key; used_at, which findUsedSecurityToken reads back, is not set here.
	 */
	@Override
	public void markSecurityTokenAsUsed(int tokenObjKey)
	{
		StringBuilder _sql = new StringBuilder();

		_sql.append(" INSERT INTO used_security_tokens (token_obj_key) \n");
		_sql.append(" VALUES (:tokenObjKey)");

		SqlParameterSource params = new MapSqlParameterSource()
			.addValue("tokenObjKey", tokenObjKey);

		getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}

	/**
	 * Unlike loadSecurityToken, this throws EmptyResultDataAccessException when the key was never
	 * marked used, and IncorrectResultSizeDataAccessException when it was marked more than once.
	 */
	@Override
	public SecurityToken findUsedSecurityToken(int tokenObjKey)
	{
		StringBuilder _sql = new StringBuilder();

		_sql.append(" SELECT token_obj_key, \n");
		_sql.append("     0, \n");
		_sql.append("     '',\n");
		_sql.append("     '', \n");
		_sql.append("     0, \n");
		_sql.append("     used_at, \n");
		_sql.append("     '' \n");
		_sql.append(" FROM used_security_tokens \n");
		_sql.append(" WHERE token_obj_key = :tokenObjKey");

		SqlParameterSource params = new MapSqlParameterSource()
			.addValue("tokenObjKey", tokenObjKey);

		return getNamedParameterJdbcTemplate().queryForObject(_sql.toString(), params,
				BeanPropertyRowMapper.newInstance(SecurityToken.class));
	}

	/**
	 * Removes only the security_token row; any rows for the key in used_security_tokens stay.
	 */
	@Override
	public void deleteSecurityToken(int tokenObjKey)
	{
		StringBuilder _sql = new StringBuilder();

		_sql.append(" DELETE FROM security_token \n");
		_sql.append(" WHERE token_obj_key = :tokenObjKey");

		SqlParameterSource params = new MapSqlParameterSource()
			.addValue("tokenObjKey", tokenObjKey);

		getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}
}
