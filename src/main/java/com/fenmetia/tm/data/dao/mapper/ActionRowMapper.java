/*
 * Maps each JDBC result row to an Action by passing the ResultSet, positioned on that row, to
 * Action's constructor.
 */
package com.fenmetia.tm.data.dao.mapper;

import com.fenmetia.tm.data.Action;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class ActionRowMapper implements RowMapper<Action> {
    @Override
    public Action mapRow(ResultSet rs, int line) throws SQLException {
        // The row number is ignored.
        return new Action(rs);
    }
}
