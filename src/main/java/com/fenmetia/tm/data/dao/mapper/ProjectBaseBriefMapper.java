/*
 * Maps every row of a query to a ProjectBaseBrief object by giving the current ResultSet to its
 * constructor.
 */
package com.fenmetia.tm.data.dao.mapper;

import com.fenmetia.tm.data.ProjectBaseBrief;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class ProjectBaseBriefMapper implements RowMapper<ProjectBaseBrief> {
    @Override
    public ProjectBaseBrief mapRow(ResultSet rs, int rowNum) throws SQLException {
        return new ProjectBaseBrief(rs);
    }
}
