/*
 * Modification log DAO variant whose only change is setting dbType 2.
 */
package com.fenmetia.tm.data.dao;

public class AttendanceModLogOQDao extends AttendanceModLogDao {
  public AttendanceModLogOQDao() {
    setDbType(2);
  }
}
