/*
 * Modification log DAO variant whose only change is setting dbType 1.
 */
package com.fenmetia.tm.data.dao;

public class AttendanceModLogMQDao extends AttendanceModLogDao {
  public AttendanceModLogMQDao() {
    setDbType(1);
  }
}
