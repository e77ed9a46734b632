/*
 * Maps each JDBC result row to an ExternalService by passing the ResultSet, positioned on that
 * row, to ExternalService's constructor.
 */
package com.fenmetia.tm.data.dao.mapper;

import com.fenmetia.tm.data.ExternalService;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class ExternalServiceRowMapper implements RowMapper<ExternalService> {
    @Override
    public ExternalService mapRow(ResultSet rs, int line) throws SQLException {
        return new ExternalService(rs);
    }
}
