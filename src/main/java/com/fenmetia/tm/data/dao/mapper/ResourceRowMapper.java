/*
 * Maps each query row to a Resource by handing the current ResultSet to the Resource constructor.
 */
package com.fenmetia.tm.data.dao.mapper;

import com.fenmetia.tm.data.Resource;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class ResourceRowMapper implements RowMapper<Resource> {
    @Override
    public Resource mapRow(ResultSet rs, int line) throws SQLException {
        return new Resource(rs);
    }
}
