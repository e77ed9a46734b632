/*
 * Builds an Iteration from each query row by reading ten columns by position, so the select list
 * must keep exactly this column order.
 */
package com.fenmetia.tm.data.dao.mapper;

import com.fenmetia.tm.data.Iteration;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class IterationRowMapper implements RowMapper<Iteration> {

	@Override
	public Iteration mapRow(ResultSet rs, int rowNum) throws SQLException
	{
	    // Only an exact "Y" marks the iteration archived; null or any other value gives false.
	    boolean archived = "Y".equals(rs.getString(7));

	    Iteration it = new Iteration(rs.getInt(1), rs.getInt
				(2) ,rs.getInt(3), rs.getDouble(4), rs.getTimestamp(5), rs.getInt(6), archived,
	    		rs.getString(8), rs.getTimestamp(9),rs.getTimestamp(10));
		
		return it;
	}
}
