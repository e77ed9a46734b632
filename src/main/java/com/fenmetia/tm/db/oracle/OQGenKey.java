/*
 * Fetches the next value of the Oracle sequence named after the key plus _seq with a NEXTVAL query
 * on DUAL, either on a caller-supplied Connection or through the inherited JdbcTemplate, reusing
 * the PostgreSQL generator's base and replacing only the SQL.
 */
package com.fenmetia.tm.db.oracle;

import com.fenmetia.tm.db.postgresql.PQGenKey;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class OQGenKey extends PQGenKey {

	public OQGenKey() {
	}

	@Override
	public int genKey(Connection conn, String keyName) throws SQLException {
		Statement _stmt = null;
		ResultSet _rs = null;
		boolean autoCommit = true;

		int key = 0;

		autoCommit = conn.getAutoCommit();
		conn.setAutoCommit(autoCommit);

		try {
			_stmt = conn.createStatement();
			// For keyName order the query is SELECT order_seq.NEXTVAL FROM DUAL, which returns one
			// row whose single column is read as an int.
			_rs = _stmt.executeQuery("SELECT " + keyName + "_seq.NEXTVAL FROM DUAL");

			if (_rs.next()) {
				key = _rs.getInt(1);
			} else {
				// An empty result is reported as an SQLException naming the key.
				throw new SQLException("undefined key field " + keyName);
			}
		} finally {
			if (_rs != null) {
				try {
					_rs.close();
				} catch (Exception ignored) {
				}
			}

			if (_stmt != null) {
				try {
					_stmt.close();
				} catch (Exception ignored) {
				}
			}

			conn.setAutoCommit(autoCommit);
		}

		return key;
	}

	@Override
	public int genKey(String keyName) {
		String _sqlString = "SELECT " + keyName + "_seq.NEXTVAL FROM DUAL";
		return getJdbcTemplate().queryForObject(_sqlString, Integer.class);
	}
}
