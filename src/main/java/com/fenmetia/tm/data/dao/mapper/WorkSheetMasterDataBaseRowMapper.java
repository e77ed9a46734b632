/*
 * Maps each row to a WorkSheetMasterDataBase whose constructor reads the columns from the
 * ResultSet at its current position.
 */
package com.fenmetia.tm.data.dao.mapper;

import com.fenmetia.tm.data.WorkSheetMasterDataBase;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class WorkSheetMasterDataBaseRowMapper implements RowMapper<WorkSheetMasterDataBase> {

	@Override
	public WorkSheetMasterDataBase mapRow(ResultSet rs, int rowNum) throws SQLException {
		return new WorkSheetMasterDataBase(rs);
	}

}
