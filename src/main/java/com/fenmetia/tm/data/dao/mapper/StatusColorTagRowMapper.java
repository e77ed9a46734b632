/*
 * Fills a StatusColorTag from five named columns: status key, status name, background color,
 * foreground color and tag.
 */
package com.fenmetia.tm.data.dao.mapper;

import com.fenmetia.tm.data.StatusColorTag;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class StatusColorTagRowMapper implements RowMapper<StatusColorTag> {

	public StatusColorTagRowMapper() {
	}

	@Override
	public StatusColorTag mapRow(ResultSet rs, int rowNum) throws SQLException {
		StatusColorTag sct = new StatusColorTag();
		// Colors and tag are copied as raw strings, so null columns stay null, while a NULL
		// status_obj_key becomes 0.
		sct.setStatusObjKey(rs.getInt("status_obj_key"));
		sct.setStatusName(rs.getString("status_name"));
		sct.setBackgroundColor(rs.getString("background_color"));
		sct.setForegroundColor(rs.getString("foreground_color"));
		sct.setTag(rs.getString("tag"));
		return sct;
	}

}
