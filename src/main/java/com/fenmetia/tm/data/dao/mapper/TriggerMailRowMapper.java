/*
 * Maps each query row to a TriggerMail by passing the current ResultSet to the TriggerMail
 * constructor.
 */
package com.fenmetia.tm.data.dao.mapper;

import com.fenmetia.tm.data.TriggerMail;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class TriggerMailRowMapper implements RowMapper<TriggerMail> {

	@Override
	public TriggerMail mapRow(ResultSet rs, int line) throws SQLException {
		return new TriggerMail(rs);
	}
}
