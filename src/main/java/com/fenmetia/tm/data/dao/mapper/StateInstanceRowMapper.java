/*
 * Spring RowMapper that turns each row into a StateInstance, leaving all column reading to its
 * constructor.
 */
package com.fenmetia.tm.data.dao.mapper;

import com.fenmetia.tm.data.StateInstance;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class StateInstanceRowMapper implements RowMapper<StateInstance> {
    @Override
    public StateInstance mapRow(ResultSet rs, int line) throws SQLException {
        return new StateInstance(rs);
    }
}
