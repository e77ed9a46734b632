/*
 * Runs two named-parameter statements on action_process through the NamedParameterJdbcTemplate
 * inherited from DaoBase, and each returns the number of rows it affected.
 */
package com.fenmetia.tm.data.dao;

import com.fenmetia.framework.common.DaoBase;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.stereotype.Repository;

@Repository
public class ActionStateDefDao extends DaoBase implements ActionStateDefDaoIF {

	@Override
	public int deleteActionStateDef(int issueTypeKey, int processKey) {
		// The NOT EXISTS guard leaves the row in place while any action on an issue of this type
		// still runs the process, and the call then returns 0.
		String sql = "DELETE FROM action_process WHERE issue_type_key = :issueTypeKey AND process_key = :processKey"
				+ " AND NOT EXISTS (SELECT 1 FROM action a INNER JOIN issue i ON i.issue_obj_key = a.issue_obj_key"
				+ " WHERE i.issue_type = :issueTypeKey AND a.process_key = :processKey)";
		SqlParameterSource params = new MapSqlParameterSource("issueTypeKey", issueTypeKey)
				.addValue("processKey", processKey);
		return getNamedParameterJdbcTemplate().update(sql, params);
	}

	@Override
	public int updateActionStateDef(int issueTypeKey, int processKey, String defaultFlag) {
		// Only the one matching row changes; other processes of the same issue type keep whatever
		// flag they had.
		String sql = "UPDATE action_process SET is_default_process_flag = :defaultFlag"
				+ " WHERE issue_type_key = :issueTypeKey AND process_key = :processKey";
		SqlParameterSource params = new MapSqlParameterSource("issueTypeKey", issueTypeKey)
				.addValue("processKey", processKey).addValue("defaultFlag", defaultFlag);
		return getNamedParameterJdbcTemplate().update(sql, params);
	}
}
