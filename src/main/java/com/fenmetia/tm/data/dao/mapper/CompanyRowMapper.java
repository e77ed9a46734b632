/*
 * Maps each JDBC result row to a Company by passing the ResultSet, positioned on that row, to
 * Company's constructor.
 */
package com.fenmetia.tm.data.dao.mapper;

import com.fenmetia.tm.data.Company;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public final class CompanyRowMapper implements RowMapper<Company> {

    @Override
    public Company mapRow(ResultSet rs, int line) throws SQLException {
        return new Company(rs);
    }
}
