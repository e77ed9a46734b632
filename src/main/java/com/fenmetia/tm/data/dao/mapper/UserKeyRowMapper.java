/*
 * Reads the first column of each row as an int key; an SQL NULL there comes back as 0, not null.
 */
package com.fenmetia.tm.data.dao.mapper;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class UserKeyRowMapper implements RowMapper<Integer> {

    @Override
    public Integer mapRow(ResultSet rs, int rowNum) throws SQLException {
        return rs.getInt(1);
    }

}
