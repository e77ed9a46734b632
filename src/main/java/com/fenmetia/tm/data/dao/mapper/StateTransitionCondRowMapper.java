/*
 * Spring RowMapper that turns each row into a StateTransitionCond, leaving all column reading to
 * the StateTransitionCond constructor.
 */
package com.fenmetia.tm.data.dao.mapper;

import com.fenmetia.tm.data.StateTransitionCond;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class StateTransitionCondRowMapper implements RowMapper<StateTransitionCond>  {
    @Override
    public StateTransitionCond mapRow(ResultSet rs, int line) throws SQLException {
        return new StateTransitionCond(rs);
    }
}
