/*
 * Forwards typed column reads, by 1-based index or by label, to one JDBC ResultSet; moving the
 * cursor and closing stay with the caller.
 */
package com.fenmetia.tm.db;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

/**
 * Thin wrapper over a ResultSet.
 * The string getters return an empty string instead of null.
 */
public class CtuResultSetAdapter
{
	/**
	 * Not advanced or closed here, so the caller must position the cursor on a row before any
	 * getter is used.
	 */
	private ResultSet rs;

	public CtuResultSetAdapter(ResultSet rs)
	{
		this.rs = rs;
	}

	public BigDecimal getBigDecimal(int colNumber) throws SQLException
	{
		return rs.getBigDecimal(colNumber);
	}

	public double getDouble(int colNumber) throws SQLException
	{

		return rs.getDouble(colNumber);
	}


	public float getFloat(int colNumber) throws SQLException
	{
		return rs.getFloat(colNumber);
	}


	/**
	 * The numeric getters pass JDBC behaviour through, so a SQL NULL reads as 0 and cannot be told
	 * apart from a stored zero.
	 */
	public int getInt(int colNumber) throws SQLException
	{
		return rs.getInt(colNumber);
	}


    public int getInt(String columnLabel) throws SQLException {
        return rs.getInt(columnLabel);
    }


    public long getLong(int colNumber) throws SQLException
	{
		return rs.getLong(colNumber);
	}


	public String getString(int colNumber) throws SQLException
	{
		String result = rs.getString(colNumber);
		if(result == null)
		{
			return "";
		}
		return result;
	}


	 public String getString(String columnLabel) throws SQLException {
	        String result = rs.getString(columnLabel);
	        if (result == null) {
	            return "";
	        }
	        return result;
	    }

	public Timestamp getTimestamp(int colNumber) throws SQLException
	{
		return rs.getTimestamp(colNumber);
	}
}
