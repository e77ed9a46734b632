/*
 * Maps each query row to a TaskCount by passing the current ResultSet to the TaskCount
 * constructor.
 */
package com.fenmetia.tm.data.dao.mapper;

import com.fenmetia.tm.data.TaskCount;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class TaskCountMapper implements RowMapper<TaskCount> {
    @Override
    public TaskCount mapRow(ResultSet rs, int rowNum) throws SQLException {
        return new TaskCount(rs);
    }
}
