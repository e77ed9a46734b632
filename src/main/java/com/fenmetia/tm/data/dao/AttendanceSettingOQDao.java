/*
 * Setting DAO that sets the database type to 2 on construction.
 */
package com.fenmetia.tm.data.dao;

public class AttendanceSettingOQDao extends AttendanceSettingDao {

    public AttendanceSettingOQDao() {
        setDbType(2);
    }
}
