/*
 * Spring RowMapper that turns each row into a StateTransitionCondInstance, leaving all column
 * reading to the StateTransitionCondInstance constructor.
 */
package com.fenmetia.tm.data.dao.mapper;

import com.fenmetia.tm.data.StateTransitionCondInstance;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class StateTransitionCondInstanceRowMapper implements RowMapper<StateTransitionCondInstance>  {
    @Override
    public StateTransitionCondInstance mapRow(ResultSet rs, int line) throws SQLException {
        return new StateTransitionCondInstance(rs);
    }
}
