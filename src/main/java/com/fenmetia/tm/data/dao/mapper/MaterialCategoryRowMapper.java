/*
 * Maps each row to a MaterialCategory through its ResultSet constructor, the same mapping that
 * MaterialCategoryMapper performs.
 */
package com.fenmetia.tm.data.dao.mapper;

import com.fenmetia.tm.data.MaterialCategory;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class MaterialCategoryRowMapper implements RowMapper<MaterialCategory> {
    @Override
    public MaterialCategory mapRow(ResultSet rs, int line) throws SQLException {
        return new MaterialCategory(rs);
    }
}
