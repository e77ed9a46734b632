package com.fenmetia.tm.data.dao.mapper;

import com.fenmetia.tm.data.ToDoIssue;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class ToDoIssueRowMapper implements RowMapper<ToDoIssue> {
    @Override
    public ToDoIssue mapRow(ResultSet rs, int rowNum) throws SQLException {
        return new ToDoIssue(rs);
    }
}
