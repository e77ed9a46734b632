/*
 * Records and lists accesses to people's personal information in personal_info_log.
 * createPersonalInfoAccessLog inserts one row with a log key chosen by the caller. The two finders
 * read a company's rows, one of them only those about a given person. Both join the accessing user
 * and the accessed person to tm_user and to their organizations and return the newest access
 * first. Callers can narrow either finder with a Literal whose text is placed right after the
 * company condition.
 */
package com.fenmetia.tm.data.dao;

import com.fenmetia.framework.common.DaoBase;
import com.fenmetia.framework.common.Literal;
import com.fenmetia.tm.data.PersonalInfoAccessedLog;
import com.fenmetia.tm.data.dao.mapper.BeanPropertyRowMapper;

import java.util.List;

import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.stereotype.Repository;

@Repository
public class PersonalInfoDao extends DaoBase implements PersonalInfoDaoIF {

	@Override
	public List<PersonalInfoAccessedLog> findPersonalInfoAccessedLogs(int companyKey, Literal extraWhere) {
		StringBuilder _sql = new StringBuilder();
		_sql.append("SELECT pi.company_key, \n");
		_sql.append("    pi.log_key, \n");
		_sql.append("    pi.user_key, \n");
		_sql.append("    u.user_id, \n");
		_sql.append("    u.user_name, \n");
		// The aliases give the accessed person's tm_user and organization columns their own names,
		// so they don't collide with the accessing user's user_id, user_name and org_name.
		_sql.append("    o.org_name as userOrgName, \n");
		_sql.append("    pi.person_key, \n");
		_sql.append("    u2.user_id as personId, \n");
		_sql.append("    u2.user_name as personName, \n");
		_sql.append("    o2.org_name as personOrgName, \n");
		_sql.append("    o2.type as personOrgType, \n");
		_sql.append("    pi.action_type, \n");
		_sql.append("    pi.page_type, \n");
		_sql.append("    pi.accessed_at, \n");
		_sql.append("    pi.reason \n");
		_sql.append("FROM personal_info_log pi \n");
		// These are inner joins, so a log row is left out when either user lacks a tm_user row in
		// the company, or either user's org_obj_key and org_type match no organization row.
		_sql.append("    JOIN tm_user u ON  u.user_key = pi.user_key AND u.company_key = pi.company_key \n");
		_sql.append("    JOIN tm_user u2 ON u2.user_key = pi.person_key AND u2.company_key = pi.company_key \n");
		_sql.append(
				"    JOIN organization o ON u.company_key = o.company_key AND u.org_obj_key = o.org_obj_key AND u.org_type = o.type \n");
		_sql.append(
				"    JOIN organization o2 ON u2.company_key = o2.company_key AND u2.org_obj_key = o2.org_obj_key AND u2.org_type = o2.type \n");
		_sql.append("WHERE pi.company_key = :companyKey \n");
		// The Literal's text is appended as written after the company condition, so it has to
		// begin with a connector such as AND. Only :companyKey is bound here, so any other
		// placeholder in it would have no value.
		if (extraWhere != null) {
			_sql.append(" ");
			_sql.append(extraWhere.toString());
			_sql.append("\n");
		}
		// Newest access first; extraWhere text can't add its own ORDER BY, since this one follows
		// it.
		_sql.append("            ORDER BY pi.accessed_at DESC");
		return getNamedParameterJdbcTemplate().query(_sql.toString(),
				new MapSqlParameterSource("companyKey", companyKey),
				BeanPropertyRowMapper.newInstance(PersonalInfoAccessedLog.class));
	}

	@Override
	public List<PersonalInfoAccessedLog> findPersonalInfoAccessedLogsByTargetUser(int companyKey, int userKey,
			Literal extraWhere) {
		StringBuilder _sql = new StringBuilder();
		_sql.append("SELECT pi.company_key, \n");
		_sql.append("    pi.log_key, \n");
		_sql.append("    pi.user_key, \n");
		_sql.append("    u.user_id, \n");
		_sql.append("    u.user_name, \n");
		_sql.append("    o.org_name as userOrgName, \n");
		_sql.append("    pi.person_key, \n");
		_sql.append("    u2.user_id as personId, \n");
		_sql.append("    u2.user_name as personName, \n");
		_sql.append("    o2.org_name as personOrgName, \n");
		_sql.append("    o2.type as personOrgType, \n");
		_sql.append("    pi.action_type, \n");
		_sql.append("    pi.page_type, \n");
		_sql.append("    pi.accessed_at, \n");
		_sql.append("    pi.reason \n");
		_sql.append("FROM personal_info_log pi \n");
		_sql.append("    JOIN tm_user u ON  u.user_key = pi.user_key AND u.company_key = pi.company_key \n");
		_sql.append("    JOIN tm_user u2 ON u2.user_key = pi.person_key AND u2.company_key = pi.company_key \n");
		_sql.append(
				"    JOIN organization o ON u.company_key = o.company_key AND u.org_obj_key = o.org_obj_key AND u.org_type = o.type \n");
		_sql.append(
				"    JOIN organization o2 ON u2.company_key = o2.company_key AND u2.org_obj_key = o2.org_obj_key AND u2.org_type = o2.type \n");
		_sql.append("WHERE pi.company_key = :companyKey \n");
		// Filters on person_key, the person whose information was accessed, not on user_key, the
		// one who accessed it, even though the parameter is named userKey.
		_sql.append("    AND pi.person_key = :userKey \n");
		if (extraWhere != null) {
			_sql.append(" ");
			_sql.append(extraWhere.toString());
			_sql.append("\n");
		}
		_sql.append("ORDER BY pi.accessed_at DESC");
		// Here the extra text may also refer to :userKey, which is bound alongside :companyKey.
		return getNamedParameterJdbcTemplate().query(_sql.toString(),
				new MapSqlParameterSource("companyKey", companyKey).addValue("userKey", userKey),
				BeanPropertyRowMapper.newInstance(PersonalInfoAccessedLog.class));
	}

	@Override
	public void createPersonalInfoAccessLog(int companyKey, int logKey, int userKey, int personKey, int actionType,
			int pageType, String reason) {
		// accessed_at is not in the column list, so the row gets whatever the table supplies for
		// it.
		StringBuilder _sql = new StringBuilder();
		_sql.append("INSERT INTO personal_info_log( \n");
		_sql.append("    company_key, \n");
		_sql.append("    log_key, \n");
		_sql.append("    user_key, \n");
		_sql.append("    person_key, \n");
		_sql.append("    action_type, \n");
		_sql.append("    page_type, \n");
		_sql.append("    reason \n");
		_sql.append(") VALUES ( \n");
		_sql.append("    :companyKey, \n");
		_sql.append("    :logKey, \n");
		_sql.append("    :userKey, \n");
		_sql.append("    :personKey, \n");
		_sql.append("    :actionType, \n");
		_sql.append("    :pageType, \n");
		_sql.append("    :reason \n");
		_sql.append(")");

		SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey).addValue("logKey", logKey)
				.addValue("userKey", userKey).addValue("personKey", personKey).addValue("actionType", actionType)
				.addValue("pageType", pageType).addValue("reason", reason);
		getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}
}
