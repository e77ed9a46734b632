/*
 * Builds a ProjectBase from each row through its ResultSet constructor and marks it as persisted,
 * since every mapped object came from the database.
 */
package com.fenmetia.tm.data.dao.mapper;

import com.fenmetia.tm.data.ProjectBase;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class ProjectBaseMapper implements RowMapper<ProjectBase> {

    @Override
    public ProjectBase mapRow(ResultSet rs, int rowNum) throws SQLException {
        ProjectBase projectBase = new ProjectBase(rs);
        projectBase.setPersistedInDb(true);
        return projectBase;
    }
}
