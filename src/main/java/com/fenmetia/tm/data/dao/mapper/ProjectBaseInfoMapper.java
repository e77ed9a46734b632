/*
 * Fills a ProjectBaseInfo from the named columns proj_obj_key, proj_name, proj_id and
 * project_management_type, ignoring any other selected column.
 */
package com.fenmetia.tm.data.dao.mapper;

import com.fenmetia.tm.data.ProjectBaseInfo;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class ProjectBaseInfoMapper implements RowMapper<ProjectBaseInfo> {

    @Override
    public ProjectBaseInfo mapRow(ResultSet rs, int rowNum) throws SQLException {
        ProjectBaseInfo projectBaseInfo = new ProjectBaseInfo();
        // getInt returns 0 when proj_obj_key is SQL NULL, so a missing key shows up as 0 rather
        // than null.
        projectBaseInfo.setProjObjKey(rs.getInt("proj_obj_key"));
        projectBaseInfo.setProjName(rs.getString("proj_name"));
        projectBaseInfo.setProjID(rs.getString("proj_id"));
        projectBaseInfo.setProjectManagementType(rs.getString("project_management_type"));
        return projectBaseInfo;
    }

}
