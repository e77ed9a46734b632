/*
 * Maps each JDBC result row to a BulletinAttachment by passing the ResultSet, positioned on that
 * row, to BulletinAttachment's constructor. The row number is ignored.
 */
package com.fenmetia.tm.data.dao.mapper;

import com.fenmetia.tm.data.BulletinAttachment;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class BulletinAttachmentRowMapper implements RowMapper<BulletinAttachment> {
    @Override
    public BulletinAttachment mapRow(ResultSet rs, int line) throws SQLException {
        return new BulletinAttachment(rs);
    }
}
