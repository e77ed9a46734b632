/*
 * Copies one row of a latest-executed-process-state query into a LatestExecutedProcessState
 * through its setters, reading columns by name, so the query must alias them exactly as used here.
 */
package com.fenmetia.tm.data.dao.mapper;

import com.fenmetia.tm.data.LatestExecutedProcessState;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class LatestExecutedProcessStateRowMapper implements RowMapper<LatestExecutedProcessState> {

	@Override
	public LatestExecutedProcessState mapRow(ResultSet rs, int rowNo) throws SQLException {
		LatestExecutedProcessState lps = new LatestExecutedProcessState();
		lps.setCompanyKey(rs.getInt("company_key"));
		lps.setProcessInstanceKey(rs.getInt("process_instance_key"));
		lps.setStateInstanceKey(rs.getInt("state_instance_key"));
		lps.setStateInstance2Key(rs.getInt("state_instance2_key"));
		lps.setCategoryKey(rs.getInt("category_key"));
		lps.setProcessName(rs.getString("process_name"));
		// The display columns supply the names: state_display becomes the state name and
		// state2_display becomes the previous state name.
		lps.setStateName(rs.getString("state_display"));
		lps.setPreStateName(rs.getString("state2_display"));
		lps.setExecutedAt(rs.getTimestamp("executed_at"));
		lps.setExecutedBy(rs.getInt("executed_by"));

		// Each flag is true only for an exact "Y"; null or "N" gives false, while the getInt calls
		// above yield 0 for SQL NULL keys.
		lps.setStateInstanceIsFinished("Y".equals(rs.getString("is_finished_state_flag1")));
		lps.setStateInstanceIsRejected("Y".equals(rs.getString("is_rejected_state_flag1")));
		lps.setStateInstance2IsFinished("Y".equals(rs.getString("is_finished_state_flag2")));
		lps.setStateInstance2IsRejected("Y".equals(rs.getString("is_rejected_state_flag2")));

		lps.setObjKey(rs.getInt("obj_key"));

		return lps;
	}

}
