/*
 * Maps each query row to a ResourceUsage by handing the current ResultSet to the ResourceUsage
 * constructor.
 */
package com.fenmetia.tm.data.dao.mapper;

import com.fenmetia.tm.data.ResourceUsage;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class ResourceUsageRowMapper implements RowMapper<ResourceUsage> {
    @Override
    public ResourceUsage mapRow(ResultSet rs, int line) throws SQLException {
        return new ResourceUsage(rs);
    }
}
