/*
 * Setting DAO that sets the database type to 1 on construction.
 */
package com.fenmetia.tm.data.dao;

public class AttendanceSettingMQDao extends AttendanceSettingDao {

    public AttendanceSettingMQDao() {
        setDbType(1);
    }
}
