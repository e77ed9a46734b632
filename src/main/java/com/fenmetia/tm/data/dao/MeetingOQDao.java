/*
 * Replaces key generation with one query that draws genKeyCount values from a named sequence.
 */
package com.fenmetia.tm.data.dao;

import java.util.List;
import java.util.Objects;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository
public class MeetingOQDao extends MeetingDao {

	public MeetingOQDao() {
		super();
		setDbType(2);
	}

	@Override
	public List<Integer> genNewKeys(String sequenceName, int genKeyCount) { // NOSONAR

		// The name gets _seq appended, so "meeting" reads meeting_seq; CONNECT BY level <= n over
		// dual yields n rows, each taking one NEXTVAL, so a count of 3 returns three keys.
		String sql = String.format("SELECT %s_seq.NEXTVAL FROM dual CONNECT BY level <= %d", sequenceName, genKeyCount);

		return ((JdbcTemplate) Objects.requireNonNull(getJdbcTemplate())).queryForList(sql, Integer.class);
	}
}
