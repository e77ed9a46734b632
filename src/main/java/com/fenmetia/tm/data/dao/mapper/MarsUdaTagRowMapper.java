/*
 * Spring RowMapper for MarsUdaTag that passes each row unchanged to the MarsUdaTag constructor,
 * which reads the columns itself.
 */
package com.fenmetia.tm.data.dao.mapper;

import com.fenmetia.tm.data.MarsUdaTag;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class MarsUdaTagRowMapper implements RowMapper<MarsUdaTag> {
    @Override
    public MarsUdaTag mapRow(ResultSet rs, int line) throws SQLException {
        return new MarsUdaTag(rs);
    }
}
