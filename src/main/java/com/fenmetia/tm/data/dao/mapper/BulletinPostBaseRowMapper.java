/*
 * Maps each JDBC result row to a BulletinPostBase by passing the ResultSet, positioned on that
 * row, to BulletinPostBase's constructor. The row number is ignored.
 */
package com.fenmetia.tm.data.dao.mapper;

import com.fenmetia.tm.data.BulletinPostBase;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class BulletinPostBaseRowMapper implements RowMapper<BulletinPostBase> {
    @Override
    public BulletinPostBase mapRow(ResultSet rs, int line) throws SQLException {
        return new BulletinPostBase(rs);
    }
}
