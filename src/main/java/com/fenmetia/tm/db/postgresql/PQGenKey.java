/*
 * Generates integer keys from a PostgreSQL sequence named after the key plus _seq by selecting
 * nextval, and is the base the SQL Server and Oracle generators extend. The Connection variant
 * leaves the transaction mode as the caller set it, and the String variant uses the JdbcTemplate
 * from DaoBase.
 */
package com.fenmetia.tm.db.postgresql;

import com.fenmetia.framework.common.DaoBase;
import com.fenmetia.tm.db.GenKey;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class PQGenKey extends DaoBase implements GenKey {
	@Override
	public int genKey(Connection conn, String keyName) throws SQLException {
		Statement _stmt = null;
		ResultSet _rs = null;

		int key = 0;

		try {
			_stmt = conn.createStatement();
			// nextval advances the sequence and returns its new value; for keyName order the query
			// is SELECT nextval('order_seq').
			_rs = _stmt.executeQuery("SELECT nextval('" + keyName + "_seq')");

			if (_rs.next()) {
				key = _rs.getInt(1);
			} else {
				throw new SQLException("undefined key field " + keyName);
			}
		} finally {
			// Close failures are ignored so they cannot replace the exception from the query or
			// discard the key already read.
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
		}

		return key;
	}

	@Override
	public int genKey(String keyName) {
		String _sqlString = "SELECT nextval('" + keyName + "_seq')";
		return getJdbcTemplate().queryForObject(_sqlString, Integer.class);
	}
}
