/*
 * Location DAO variant whose only change is setting dbType 2.
 */
package com.fenmetia.tm.data.dao;

public class AttendanceLocationOQDao extends AttendanceLocationDao {
  public AttendanceLocationOQDao() {
    setDbType(2);
  }
}
