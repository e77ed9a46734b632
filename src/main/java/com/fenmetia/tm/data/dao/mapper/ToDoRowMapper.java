package com.fenmetia.tm.data.dao.mapper;

import com.fenmetia.tm.data.ToDo;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class ToDoRowMapper implements  RowMapper<ToDo> {
    @Override
    public ToDo mapRow(ResultSet rs, int line) throws SQLException {
        return new ToDo(rs);
    }
}
