/*
 * Draws the next integer from a SQL Server stored procedure named after the key plus _seq, by
 * executing it and selecting its return value. The Connection variant switches the connection to
 * auto-commit for the call and restores the caller's setting afterwards, and the other variant
 * runs the same batch through the inherited JdbcTemplate.
 */
package com.fenmetia.tm.db.mssql;

import com.fenmetia.tm.db.postgresql.PQGenKey;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class MQGenKey extends PQGenKey {
	/**
	 * Generate key, in MSSQL, must commit immediately after calling autonext
	 * function.
	 */
	@Override
	public int genKey(Connection conn, String keyName) throws SQLException {
		Statement _stmt = null;
		ResultSet _rs = null;
		boolean autoCommit = true;

		int key = 0;

		// The caller's auto-commit state is saved first so the finally block can put it back even
		// when the query fails.
		autoCommit = conn.getAutoCommit();
		conn.setAutoCommit(true);

		try {
			_stmt = conn.createStatement();
			// The batch declares a variable, stores the procedure's return value in it and selects
			// it, so the result has one row with one int column; for keyName order it executes
			// order_seq.
			_rs = _stmt
				.executeQuery("Declare @NewSeqVal int;  Exec @NewSeqVal =" + keyName + "_seq;select  @NewSeqVal ");

			if (_rs.next()) {
				key = _rs.getInt(1);
			} else {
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

			// Restored last, after the result set and statement are closed, so the caller gets its
			// connection back in its original mode.
			conn.setAutoCommit(autoCommit);
		}

		return key;
	}

	@Override
	public int genKey(String keyName) {
		String _sqlString = "Declare @NewSeqVal int;  Exec @NewSeqVal =" + keyName + "_seq;select  @NewSeqVal ";
		return getJdbcTemplate().queryForObject(_sqlString, Integer.class);
	}
}
