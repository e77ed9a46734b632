/*
 * Spring RowMapper that turns each row into a StateCondDef, leaving all column reading to its
 * constructor.
 */
package com.fenmetia.tm.data.dao.mapper;

import com.fenmetia.tm.data.StateCondDef;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class StateCondDefRowMapper implements RowMapper<StateCondDef> {
    @Override
    public StateCondDef mapRow(ResultSet rs, int line) throws SQLException {
        return new StateCondDef(rs);
    }
}
