/*
 * Maps each query row to a TopicBase by passing the current ResultSet to the TopicBase
 * constructor.
 */
package com.fenmetia.tm.data.dao.mapper;

import com.fenmetia.tm.data.TopicBase;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class TopicBaseRowMapper implements RowMapper<TopicBase> {
    @Override
    public TopicBase mapRow(ResultSet rs, int rowNum) throws SQLException {
        return new TopicBase(rs);
    }
}
