/*
 * Writes one string into a numbered user-defined column of the issue row whose key matches the
 * given issue, using the named-parameter JDBC template supplied by DaoBase.
 */
package com.fenmetia.tm.data.dao.cust.tanli;

import com.fenmetia.framework.common.DaoBase;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.dao.MarsDaoIF;
import com.fenmetia.tm.server.MarsIF;

import java.util.Objects;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository
public class TanliSyncDao extends DaoBase implements TanliSyncDaoIF {

	@Autowired
	protected MarsDaoIF marsDao;
	
	@Autowired
	protected MarsIF marsIF;

	@Override
	public void updateIssueUda(Issue issue, int refNo, String value) {
		// The column name is built from refNo, so refNo 3 updates column uda3, while the value and
		// the issue key go in as bound parameters. requireNonNull throws a NullPointerException if
		// the base class returns no template. The updated row count is not checked, so a key that
		// matches no row fails silently.
		String sql = "UPDATE issue SET uda" + refNo + " = :value WHERE issue_obj_key = :issueObjKey";
		((NamedParameterJdbcTemplate) Objects.requireNonNull(getNamedParameterJdbcTemplate())).update(sql, new MapSqlParameterSource()
				.addValue("value", value)
				.addValue("issueObjKey", issue.getIssueObjKey()));
	}
}
