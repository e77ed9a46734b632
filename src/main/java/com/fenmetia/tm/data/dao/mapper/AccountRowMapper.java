/*
 * Maps each JDBC result row to an Account by passing the ResultSet, positioned on that row, to
 * Account's constructor.
 */
package com.fenmetia.tm.data.dao.mapper;

import com.fenmetia.tm.data.Account;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class AccountRowMapper implements RowMapper<Account> {
    @Override
    public Account mapRow(ResultSet rs, int line) throws SQLException {
        // The row number is ignored.
        return new Account(rs);
    }
}
