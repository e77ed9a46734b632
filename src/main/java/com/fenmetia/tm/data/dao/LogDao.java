/*
 * Appends one message to tm_log for a company and user through the NamedParameterJdbcTemplate from
 * DaoBase. Only those three columns are written, and any other column of tm_log gets whatever the
 * table supplies. The row count is not checked, and database errors propagate to the caller.
 */
package com.fenmetia.tm.data.dao;

import com.fenmetia.framework.common.DaoBase;

import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.stereotype.Repository;

@Repository
public class LogDao extends DaoBase implements LogDaoIF {

    @Override
    public void log(final int companyKey, final int userKey, final String message) {
        final StringBuilder _sql = new StringBuilder();
        _sql.append(" INSERT INTO tm_log(company_key, user_key, message) \n"); 
        _sql.append("            VALUES(:companyKey, :userKey, :message)"); 
        
        final SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey)
                .addValue("userKey", userKey)
                .addValue("message", message);
        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }
}
