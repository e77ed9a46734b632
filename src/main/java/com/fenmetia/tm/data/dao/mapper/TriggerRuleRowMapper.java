/*
 * Maps each query row to a Rule by passing the current ResultSet to the Rule constructor.
 */
package com.fenmetia.tm.data.dao.mapper;

import com.fenmetia.tm.data.Rule;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class TriggerRuleRowMapper implements RowMapper<Rule> {
	@Override
	public Rule mapRow(ResultSet rs, int line) throws SQLException {
		return new Rule(rs);
	}
}
