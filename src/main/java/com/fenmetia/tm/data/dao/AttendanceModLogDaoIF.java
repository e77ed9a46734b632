/*
 * Contract for creating one modification log entry and listing the entries of one attendance
 * object.
 */
package com.fenmetia.tm.data.dao;

import com.fenmetia.tm.data.AttendanceModLog;

import java.util.List;

public interface AttendanceModLogDaoIF {

  public int createAttendanceModLog(int companyKey, int attendanceObjKey, int modifiedBy, String log, String description);
  
  public List<AttendanceModLog> query(int attendanceObjKey);
}
