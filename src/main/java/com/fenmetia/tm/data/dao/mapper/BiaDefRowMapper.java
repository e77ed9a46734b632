/*
 * Maps each JDBC result row to a BiaDef by passing the ResultSet, positioned on that row, to
 * BiaDef's constructor.
 */
package com.fenmetia.tm.data.dao.mapper;

import com.fenmetia.tm.data.BiaDef;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class BiaDefRowMapper implements RowMapper<BiaDef> {
    @Override
    public BiaDef mapRow(ResultSet rs, int line) throws SQLException {
        return new BiaDef(rs);
    }
}
