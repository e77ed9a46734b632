/*
 * Turns one row of a per-status work-item count query into a StatusWorkItemCount, reading key,
 * name, priority, count and completion flag by column name.
 */
package com.fenmetia.tm.data.dao.mapper;

import com.fenmetia.tm.data.StatusWorkItemCount;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class StatusWorkItemCountRowMapper implements RowMapper<StatusWorkItemCount> {

	@Override
	public StatusWorkItemCount mapRow(ResultSet rs, int rowNum) throws SQLException {
		// The status counts as completed only when is_completed_flag is exactly "Y"; null or any
		// other value gives false.
		boolean isCompleted = "Y".equals(rs.getString("is_completed_flag"));
		StatusWorkItemCount swc = new StatusWorkItemCount();
		swc.setStatusObjKey(rs.getInt("status_obj_key"));
		swc.setStatusName(rs.getString("status_name"));
		swc.setPriority(rs.getDouble("priority"));
		swc.setWorkItemCount(rs.getInt("workitem_count"));
		swc.setCompleted(isCompleted);
		return swc;
	}

}
