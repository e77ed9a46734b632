/*
 * Maps each JDBC result row to a BulletinBoard by passing the ResultSet, positioned on that row,
 * to BulletinBoard's constructor. The row number is ignored.
 */
package com.fenmetia.tm.data.dao.mapper;

import com.fenmetia.tm.data.BulletinBoard;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class BulletinBoardRowMapper implements RowMapper<BulletinBoard> {
    @Override
    public BulletinBoard mapRow(ResultSet rs, int line) throws SQLException {
        return new BulletinBoard(rs);
    }
}
