/*
 * Creates a WorkSheetNews for every result row by passing the ResultSet, already on that row, to
 * the WorkSheetNews constructor.
 */
package com.fenmetia.tm.data.dao.mapper;

import com.fenmetia.tm.data.WorkSheetNews;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class WorkSheetNewsRowMapper implements RowMapper<WorkSheetNews> {

	@Override
	public WorkSheetNews mapRow(ResultSet resultSet, int rowNum) throws SQLException {
		return new WorkSheetNews(resultSet);
	}
	
}
