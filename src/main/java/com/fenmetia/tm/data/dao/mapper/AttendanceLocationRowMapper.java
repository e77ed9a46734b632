/*
 * Copies one attendance location row, read by column name, into a new AttendanceLocation.
 */
package com.fenmetia.tm.data.dao.mapper;

import com.fenmetia.tm.data.AttendanceLocation;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class AttendanceLocationRowMapper implements RowMapper<AttendanceLocation> {

        @Override
        public AttendanceLocation mapRow(ResultSet rs, int rowNum) throws SQLException {
            AttendanceLocation item = new AttendanceLocation();
            // getInt returns 0 for SQL NULL, so a missing key reads as 0.
            item.setLocationKey(rs.getInt("location_key"));
            item.setCompanyKey(rs.getInt("company_key"));
            // The check ignores case, so both "Y" and "y" mark the location disabled. NULL or any
            // other value leaves it enabled.
            item.setDisabled("Y".equalsIgnoreCase(rs.getString("is_disabled_flag")));
            item.setLocation(rs.getString("location"));
            item.setTargetIp(rs.getString("target_ip"));
            item.setTargetIpMask(rs.getString("target_ip_mask"));
            // getDouble returns 0.0 for SQL NULL, so missing coordinates or tolerance become 0.0
            // rather than null.
            item.setLongitude(rs.getDouble("longitude"));
            item.setLatitude(rs.getDouble("latitude"));
            item.setDistTolerance(rs.getDouble("dist_tolerance"));
            return item;
        }
}
