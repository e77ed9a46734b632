/*
 * Maps each JDBC result row to an Alarm by passing the ResultSet, positioned on that row, to
 * Alarm's constructor.
 */
package com.fenmetia.tm.data.dao.mapper;

import com.fenmetia.tm.data.Alarm;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class AlarmRowMapper implements RowMapper<Alarm> {
    @Override
    public Alarm mapRow(ResultSet rs, int line) throws SQLException {
        // The row number is ignored.
        return new Alarm(rs);
    }
}
