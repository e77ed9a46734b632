/*
 * Spring RowMapper that turns each row into a SimpleWBSItem, leaving all column reading to its
 * constructor.
 */
package com.fenmetia.tm.data.dao.mapper;

import com.fenmetia.tm.data.SimpleWBSItem;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class SimpleWBSItemMapper implements RowMapper<SimpleWBSItem> {

	@Override
	public SimpleWBSItem mapRow(ResultSet rs, int rowNum) throws SQLException {
		return new SimpleWBSItem(rs);
	}

}
