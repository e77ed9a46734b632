/*
 * Maps each query row to a RuleParameter by handing the current ResultSet to the RuleParameter
 * constructor.
 */
package com.fenmetia.tm.data.dao.mapper;

import com.fenmetia.tm.data.RuleParameter;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class RuleParameterRowMapper implements RowMapper<RuleParameter> {
    @Override
    public RuleParameter mapRow(ResultSet rs, int line) throws SQLException {
        return new RuleParameter(rs);
    }
}
