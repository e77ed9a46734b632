/*
 * Writes and reads attendance modification log rows through the named-parameter JDBC template,
 * keyed by attendance object key; the subclasses differ only in the dbType they set.
 */
package com.fenmetia.tm.data.dao;

import com.fenmetia.framework.common.DaoBase;
import com.fenmetia.tm.data.AttendanceModLog;
import com.fenmetia.tm.data.dao.mapper.BeanPropertyRowMapper;

import java.sql.Timestamp;
import java.util.List;
import java.util.Objects;

import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.stereotype.Repository;

@Repository
public class AttendanceModLogDao extends DaoBase implements AttendanceModLogDaoIF {

  @Override
  public int createAttendanceModLog(int companyKey, int attendanceObjKey, int modifiedBy, String log, String description) {
    // No column list is given, so the six values must match the table's column order exactly.
    String sql = "INSERT INTO attendance_mod_log VALUES(:companyKey, :attendanceObjKey, :modifiedAt, :modifiedBy, :log, :description)";
    
    MapSqlParameterSource params = new MapSqlParameterSource()
        .addValue("companyKey", companyKey)
        .addValue("attendanceObjKey", attendanceObjKey)
        .addValue("modifiedAt", new Timestamp(System.currentTimeMillis()))
        .addValue("modifiedBy", modifiedBy)
        .addValue("log", log)
        .addValue("description", description)
      ;
    
    return Objects.requireNonNull(getNamedParameterJdbcTemplate())
        .update(sql, params)
        ;
  }

  @Override
  public List<AttendanceModLog> query(int attendanceObjKey) {
    // The LEFT JOIN keeps log rows whose modifier has no tm_user row, leaving modifiedByName and
    // modifiedById null; rows come newest first.
    String sql = 
          "SELECT m.attendance_obj_key, m.modified_at, m.modified_by,\n"
        + "u.user_name AS modifiedByName, u.user_id AS modifiedById, m.log, m.description\n"
        + "FROM attendance_mod_log m\n"
        + "LEFT JOIN tm_user u ON u.user_key = m.modified_by\n" 
        + "WHERE m.attendance_obj_key = :attendanceObjKey\n"
        + "ORDER BY m.modified_at DESC"
      ;
    
    MapSqlParameterSource params = new MapSqlParameterSource("attendanceObjKey", attendanceObjKey);
    
    // requireNonNull makes a missing template fail here with a NullPointerException.
    return Objects.requireNonNull(getNamedParameterJdbcTemplate())
        .query(sql, params, new BeanPropertyRowMapper<>(AttendanceModLog.class))
        ;
  }
  
}
