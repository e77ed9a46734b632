package com.fenmetia.tm.db;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * The first form works on a connection the caller opens and closes; the second opens and manages
 * its own.
 */
public interface GenKey 
{

	/**
	 * Generate key. The input Connection is managed by the caller.
	 * 
	 * @param conn
	 *            Database connection.
	 * @param key
	 *            Current key.
	 * @return The updated key.
	 * @throws SQLException
	 */
	public int genKey(Connection conn, String key)
			throws SQLException;

	/**
	 * Generate next key for table name key. 
	 * A new connection have to be managed by the method.
	 * 
	 * @param tableName
	 *            Key to generate number.
	 * @return The updated key.
	 */
	public int genKey(String tableName);

}
