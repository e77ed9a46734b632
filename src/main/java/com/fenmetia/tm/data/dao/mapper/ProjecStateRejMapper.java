/*
 * Maps each query row to a ProjecStateRej by passing the current ResultSet to the ProjecStateRej
 * constructor.
 */
package com.fenmetia.tm.data.dao.mapper;

import com.fenmetia.tm.data.ProjecStateRej;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class ProjecStateRejMapper implements RowMapper<ProjecStateRej> {

	@Override
	public ProjecStateRej mapRow(ResultSet rs, int rowNum) throws SQLException {
		return new ProjecStateRej(rs);
	}

}
