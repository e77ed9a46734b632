/*
 * Spring RowMapper for MarsUdaDef that passes each row unchanged to the MarsUdaDef constructor,
 * which reads the columns itself.
 */
package com.fenmetia.tm.data.dao.mapper;

import com.fenmetia.tm.data.MarsUdaDef;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class MarsUdaDefRowMapper implements RowMapper<MarsUdaDef> {
    @Override
    public MarsUdaDef mapRow(ResultSet rs, int line) throws SQLException {
        return new MarsUdaDef(rs);
    }
}
