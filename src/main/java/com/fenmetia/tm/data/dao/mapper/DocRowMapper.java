/*
 * Maps each JDBC result row to a Doc by passing the ResultSet, positioned on that row, to Doc's
 * constructor.
 */
package com.fenmetia.tm.data.dao.mapper;

import com.fenmetia.tm.data.Doc;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class DocRowMapper implements RowMapper<Doc> {
    @Override
    public Doc mapRow(ResultSet resultSet, int rowNum) throws SQLException {
        return new Doc(resultSet);
    }
}
