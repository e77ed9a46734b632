/*
 * Declares the lookup and save operations for a company's attendance setting.
 */
package com.fenmetia.tm.data.dao;

import com.fenmetia.tm.data.AttendanceSetting;

import java.util.Optional;

public interface AttendanceSettingDaoIF {
    Optional<AttendanceSetting> query(int companyKey);

    int saveAttendanceSetting(AttendanceSetting setting);
}
