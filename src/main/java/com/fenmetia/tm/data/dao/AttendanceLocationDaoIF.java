/*
 * Declares the attendance location operations that AttendanceLocationDao implements.
 */
package com.fenmetia.tm.data.dao;

import com.fenmetia.tm.data.AttendanceLocation;

import java.util.List;
import java.util.Optional;
import java.util.Set;

public interface AttendanceLocationDaoIF {
    List<AttendanceLocation> query(int companyKey, boolean showDisabled);
    Optional<AttendanceLocation> find(int locationKey);
    /**
     * Returns the number of rows changed.
     */
    int setDisabled(Set<Integer> locationKeys, boolean disabled);
    /**
     * Inserts when the key is not positive, otherwise updates.
     */
    int saveAttendanceLocation(AttendanceLocation location);
    boolean isAttendanceLocationRepeat(int companyKey, String location, int locationKey);
}
