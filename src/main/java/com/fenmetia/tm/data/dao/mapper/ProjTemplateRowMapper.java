/*
 * Maps each query row to a ProjTemplate by passing the current ResultSet to the ProjTemplate
 * constructor.
 */
package com.fenmetia.tm.data.dao.mapper;

import com.fenmetia.tm.data.ProjTemplate;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class ProjTemplateRowMapper implements RowMapper<ProjTemplate> {
    @Override
    public ProjTemplate mapRow(ResultSet rs, int rowNum) throws SQLException {
        return new ProjTemplate(rs);
    }
}
