/*
 * Builds a TaskBase from each row through its ResultSet constructor, then marks it persisted
 * because it was loaded from the database.
 */
package com.fenmetia.tm.data.dao.mapper;

import com.fenmetia.tm.data.TaskBase;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class TaskBaseRowMapper implements RowMapper<TaskBase> {

    @Override
    public TaskBase mapRow(ResultSet rs, int rowNum) throws SQLException {
		TaskBase taskBase = new TaskBase(rs);
		taskBase.setPersistedInDb(true);
        return taskBase;
    }
}
