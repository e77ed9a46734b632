/*
 * Maps each query row to a TaskflowBase by passing the current ResultSet to the TaskflowBase
 * constructor.
 */
package com.fenmetia.tm.data.dao.mapper;

import com.fenmetia.tm.data.TaskflowBase;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class TaskflowBaseRowMapper implements  RowMapper<TaskflowBase> {
    @Override
    public TaskflowBase mapRow(ResultSet rs, int line) throws SQLException {
        return new TaskflowBase(rs);
    }
}
