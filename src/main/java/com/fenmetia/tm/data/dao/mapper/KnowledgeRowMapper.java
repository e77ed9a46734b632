/*
 * Maps each JDBC result row to a Knowledge object, leaving all column reading to the Knowledge
 * constructor.
 */
package com.fenmetia.tm.data.dao.mapper;

import com.fenmetia.tm.data.Knowledge;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class KnowledgeRowMapper implements RowMapper<Knowledge> {
    @Override
    public Knowledge mapRow(ResultSet rs, int line) throws SQLException {
        return new Knowledge(rs);
    }
}
