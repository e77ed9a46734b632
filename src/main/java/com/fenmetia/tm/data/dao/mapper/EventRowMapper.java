/*
 * Maps each JDBC result row to an Event by passing the ResultSet, positioned on that row, to
 * Event's constructor.
 */
package com.fenmetia.tm.data.dao.mapper;

import com.fenmetia.tm.data.Event;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class EventRowMapper implements RowMapper<Event> {
    @Override
    public Event mapRow(ResultSet rs, int line) throws SQLException {
        return new Event(rs);
    }
}
