/*
 * Maps each JDBC result row to a BomItem by passing the ResultSet, positioned on that row, to
 * BomItem's constructor.
 */
package com.fenmetia.tm.data.dao.mapper;

import com.fenmetia.tm.data.BomItem;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class BomItemRowMapper implements RowMapper<BomItem> {
    @Override
    public BomItem mapRow(ResultSet rs, int line) throws SQLException {
        return new BomItem(rs);
    }
}
