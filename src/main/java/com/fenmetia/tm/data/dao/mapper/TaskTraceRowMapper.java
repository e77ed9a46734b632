/*
 * Maps each query row to a TaskTrace by passing the current ResultSet to the TaskTrace
 * constructor.
 */
package com.fenmetia.tm.data.dao.mapper;

import com.fenmetia.tm.data.TaskTrace;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class TaskTraceRowMapper implements RowMapper<TaskTrace> {

    @Override
    public TaskTrace mapRow(ResultSet rs, int line) throws SQLException {
        return new TaskTrace(rs);
    }
}
