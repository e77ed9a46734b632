/*
 * Maps each row to WorkMonthSettings by giving the ResultSet, positioned on that row, to the
 * constructor that does the column reading.
 */
package com.fenmetia.tm.data.dao.mapper;

import com.fenmetia.tm.data.WorkMonthSettings;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class WorkMonthSettingsRowMapper implements RowMapper<WorkMonthSettings> {
    @Override
    public WorkMonthSettings mapRow(ResultSet rs, int rowNum) throws SQLException {
        return new WorkMonthSettings(rs);
    }
}
