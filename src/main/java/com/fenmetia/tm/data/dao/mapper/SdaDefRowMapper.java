/*
 * Maps each query row to an SdaDef by handing the current ResultSet to the SdaDef constructor.
 */
package com.fenmetia.tm.data.dao.mapper;

import com.fenmetia.tm.data.SdaDef;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class SdaDefRowMapper implements RowMapper<SdaDef> {
    @Override
    public SdaDef mapRow(ResultSet rs, int line) throws SQLException {
        return new SdaDef(rs);
    }
}
