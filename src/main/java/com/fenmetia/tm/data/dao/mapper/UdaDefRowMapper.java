/*
 * Spring JDBC row mapper that turns each result row into a UdaDef by handing the positioned
 * ResultSet to the UdaDef constructor.
 */
package com.fenmetia.tm.data.dao.mapper;

import com.fenmetia.tm.data.UdaDef;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class UdaDefRowMapper implements RowMapper<UdaDef> {

    @Override
    public UdaDef mapRow(ResultSet rs, int rowNum) throws SQLException {
        return new UdaDef(rs);
    }

}
