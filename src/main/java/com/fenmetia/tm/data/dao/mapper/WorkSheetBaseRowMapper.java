/*
 * Turns each result row into a WorkSheetBase, leaving every column read to the WorkSheetBase
 * constructor that receives the ResultSet.
 */
package com.fenmetia.tm.data.dao.mapper;

import com.fenmetia.tm.data.WorkSheetBase;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class WorkSheetBaseRowMapper implements RowMapper<WorkSheetBase> {

	@Override
	public WorkSheetBase mapRow(ResultSet resultSet, int rowNum) throws SQLException {
		return new WorkSheetBase(resultSet);
	}
    
}
