package com.fenmetia.tm.data.dao.mapper;

import com.fenmetia.tm.data.Status;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

/**
 * Maps the columns of StatusDao's status select onto a Status.
 */
public class StatusRowMapper implements RowMapper<Status> {

	@Override
	public Status mapRow(ResultSet rs, int rowNum) throws SQLException {
		// Only an exact "Y" counts as archived or completed; NULL or "N" does not. NULL keys and
		// priority read as 0.
		return new Status(rs.getInt("status_obj_key"),
				rs.getInt("company_key"),
				rs.getInt("proj_obj_key"),
				rs.getInt("parent_obj_key"),
				rs.getDouble("priority"),
				rs.getTimestamp("created_at"),
				rs.getInt("created_by"),
				"Y".equals(rs.getString("is_archived_flag")),
				rs.getString("status_name"),
				"Y".equals(rs.getString("is_completed_flag")));
	}

}
