/*
 * Declares the attendance record operations: saving with a log description, overlap checks,
 * clock-in and clock-out, bulk archiving, single and latest lookups, per-user lists by date or by
 * an encoded query, and report rows. In the shown implementation clockOut returns true only when
 * it inserts a new row.
 */
package com.fenmetia.tm.data.dao;

import com.fenmetia.tm.data.AttendanceRecord;
import com.fenmetia.tm.data.User;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public interface AttendanceRecordDaoIF {
    AttendanceRecord save(AttendanceRecord attendanceRecord, User user, String description);
    boolean findIntersect(AttendanceRecord attendanceRecord);
    void clockIn(AttendanceRecord attendanceRecord, User user);
    boolean clockOut(AttendanceRecord attendanceRecord, User user);
    void setArchived(Set<Integer> attRecordObjKeys, boolean isArchived, User user);
    Optional<AttendanceRecord> queryLast(int companyKey, int userKey);
    Optional<AttendanceRecord> query(int attRecordObjKey);
    List<AttendanceRecord> queryByUser(int companyKey, int userKey, Date after, boolean showArchived);
    List<AttendanceRecord> queryByUser(int companyKey, int userKey, String q);
    List<Map<String, Object>> queryForReport(int companyKey, Set<Integer> userKeys, Date start, Date end);
}
