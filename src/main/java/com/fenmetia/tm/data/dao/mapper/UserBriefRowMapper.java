/*
 * Maps each query row to a UserBrief; the UserBrief constructor reads the columns itself, so this
 * mapper names no columns.
 */
package com.fenmetia.tm.data.dao.mapper;

import com.fenmetia.tm.data.UserBrief;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class UserBriefRowMapper implements RowMapper<UserBrief> {

    @Override
    public UserBrief mapRow(ResultSet rs, int rowNum) throws SQLException {
        return new UserBrief(rs);
    }

}
