/*
 * Builds a ProjectBaseInfoForDocDelivery per row from five named columns, the same fields
 * ProjectBaseInfoMapper reads plus the state name.
 */
package com.fenmetia.tm.data.dao.mapper;

import com.fenmetia.tm.data.ProjectBaseInfoForDocDelivery;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class ProjectBaseInfoForDocDeliveryRowMapper implements RowMapper<ProjectBaseInfoForDocDelivery> {
    @Override
    public ProjectBaseInfoForDocDelivery mapRow(ResultSet rs, int rowNum) throws SQLException {
        ProjectBaseInfoForDocDelivery projectBaseInfo = new ProjectBaseInfoForDocDelivery();
        projectBaseInfo.setProjObjKey(rs.getInt("proj_obj_key"));
        projectBaseInfo.setProjName(rs.getString("proj_name"));
        projectBaseInfo.setProjID(rs.getString("proj_id"));
        // The query must expose a state_name column, because getString throws SQLException for an
        // unknown column label.
        projectBaseInfo.setStateName(rs.getString("state_name"));
        projectBaseInfo.setProjectManagementType(rs.getString("project_management_type"));
        return projectBaseInfo;
    }
}
