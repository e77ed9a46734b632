/*
 * Maps every row of a query to a MaterialInstance object by giving the current ResultSet to its
 * constructor.
 */
package com.fenmetia.tm.data.dao.mapper;

import com.fenmetia.tm.data.MaterialInstance;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class MaterialInstanceMapper implements RowMapper<MaterialInstance> {
    @Override
    public MaterialInstance mapRow(ResultSet rs, int rowNum) throws SQLException {
        return new MaterialInstance(rs);
    }
}
