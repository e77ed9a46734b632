/*
 * Copies one attendance row, read by column name, into a new AttendanceRecord. The row holds a
 * clock-in side and a clock-out side, and each side carries a time, a location key and name, an
 * IP, a distance and GPS text.
 */
package com.fenmetia.tm.data.dao.mapper;

import com.fenmetia.tm.data.AttendanceRecord;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class AttendanceRecordRowMapper implements RowMapper<AttendanceRecord> {

	@Override
	public AttendanceRecord mapRow(ResultSet rs, int rowNum) throws SQLException {
		AttendanceRecord item = new AttendanceRecord();
		item.setAttRecordObjKey(rs.getInt("att_record_obj_key"));
		item.setCompanyKey(rs.getInt("company_key"));
		item.setUserKey(rs.getInt("user_key"));
		// attendance_date is read as a date only, while clock_in and clock_out keep the full
		// timestamp. Both come back null when the column is NULL.
		item.setAttendanceDate(rs.getDate("attendance_date"));
		item.setClockIn(rs.getTimestamp("clock_in"));
		// A NULL location key reads as 0, and a NULL distance reads as 0.0.
		item.setClockInLocationKey(rs.getInt("clock_in_location_key"));
		item.setClockInLocation(rs.getString("clock_in_location"));
		item.setClockInIp(rs.getString("clock_in_ip"));
		item.setClockInDist(rs.getDouble("clock_in_dist"));
		item.setClockInGps(rs.getString("clock_in_gps"));
		item.setClockOut(rs.getTimestamp("clock_out"));
		item.setClockOutLocationKey(rs.getInt("clock_out_location_key"));
		item.setClockOutLocation(rs.getString("clock_out_location"));
		item.setClockOutIp(rs.getString("clock_out_ip"));
		item.setClockOutDist(rs.getDouble("clock_out_dist"));
		item.setClockOutGps(rs.getString("clock_out_gps"));
		// This comparison is case-sensitive, unlike the disabled flag in
		// AttendanceLocationRowMapper. Only "Y" counts as archived, so "y" reads as false.
		item.setArchived("Y".equals(rs.getString("is_archived_flag")));
		return item;
	}
}
