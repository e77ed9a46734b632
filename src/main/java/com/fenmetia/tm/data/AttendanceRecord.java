/*
 * Holds one attendance record for a user on a date: clock-in and clock-out times, the location
 * key, name, GPS text and IP for each, a distance for each, and an archived flag. It is a mutable
 * bean that Jackson serializes with null fields left out. The date can be set either as a Date or
 * from a yyyy-MM-dd string.
 */
package com.fenmetia.tm.data;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Unset times, date and text fields are omitted from JSON, but the location keys, distances and
 * archived flag are always written, as 0, 0.0 or false when unset.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class AttendanceRecord {
    private int attRecordObjKey;
    private int companyKey;
    private int userKey;
    private Date attendanceDate;
    /**
     * clockIn and clockOut are independent and not checked for order; either may be null.
     */
    private Timestamp clockIn;
    private Timestamp clockOut;
    /**
     * Location keys are 0 when unset and are stored separately from the location name, GPS and IP
     * text recorded for each clock event.
     */
    private int clockInLocationKey;
    private int clockOutLocationKey;
    private String clockInLocation;
    private String clockOutLocation;
    private String clockInGps;
    private String clockOutGps;
    private String clockInIp;
    private String clockOutIp;
    private double clockInDist;
    private double clockOutDist;
    private boolean archived;

    public int getAttRecordObjKey() {
        return attRecordObjKey;
    }

    public void setAttRecordObjKey(int attRecordObjKey) {
        this.attRecordObjKey = attRecordObjKey;
    }

    public int getCompanyKey() {
        return companyKey;
    }

    public void setCompanyKey(int companyKey) {
        this.companyKey = companyKey;
    }

    public int getUserKey() {
        return userKey;
    }

    public void setUserKey(int userKey) {
        this.userKey = userKey;
    }

    public Date getAttendanceDate() {
        return attendanceDate;
    }

    public void setAttendanceDate(Date attendanceDate) {
        this.attendanceDate = attendanceDate;
    }

    /**
     * The parsed Date uses the JVM default time zone, so it holds midnight local time of the given
     * day; a null argument also reaches the catch and keeps the previous value instead of clearing
     * it.
     */
    public void setAttendanceDate(String attendanceDate) {

        // A new formatter is built on every call because SimpleDateFormat is not safe to share
        // between threads.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        try {
            // The default formatter is lenient and parse reads only a leading match, so an
            // out-of-range month such as 13 rolls into the following year and any text after the
            // day is ignored.
            this.attendanceDate = df.parse(attendanceDate);
        } catch (Exception e) {
            // unparsable dates leave the current value unchanged
        }


    }

    public Timestamp getClockIn() {
        return clockIn;
    }

    public void setClockIn(Timestamp clockIn) {
        this.clockIn = clockIn;
    }

    public Timestamp getClockOut() {
        return clockOut;
    }

    public void setClockOut(Timestamp clockOut) {
        this.clockOut = clockOut;
    }

    public int getClockInLocationKey() {
        return clockInLocationKey;
    }

    public void setClockInLocationKey(int clockInLocationKey) {
        this.clockInLocationKey = clockInLocationKey;
    }

    public int getClockOutLocationKey() {
        return clockOutLocationKey;
    }

    public void setClockOutLocationKey(int clockOutLocationKey) {
        this.clockOutLocationKey = clockOutLocationKey;
    }

    public String getClockInLocation() {
        return clockInLocation;
    }

    public void setClockInLocation(String clockInLocation) {
        this.clockInLocation = clockInLocation;
    }

    public String getClockOutLocation() {
        return clockOutLocation;
    }

    public void setClockOutLocation(String clockOutLocation) {
        this.clockOutLocation = clockOutLocation;
    }

    public String getClockInGps() {
        return clockInGps;
    }

    public void setClockInGps(String clockInGps) {
        this.clockInGps = clockInGps;
    }

    public String getClockOutGps() {
        return clockOutGps;
    }

    public void setClockOutGps(String clockOutGps) {
        this.clockOutGps = clockOutGps;
    }

    public String getClockInIp() {
        return clockInIp;
    }

    public void setClockInIp(String clockInIp) {
        this.clockInIp = clockInIp;
    }

    public String getClockOutIp() {
        return clockOutIp;
    }

    public void setClockOutIp(String clockOutIp) {
        this.clockOutIp = clockOutIp;
    }

    public double getClockInDist() {
        return clockInDist;
    }

    public void setClockInDist(double clockInDist) {
        this.clockInDist = clockInDist;
    }

    public double getClockOutDist() {
        return clockOutDist;
    }

    public void setClockOutDist(double clockOutDist) {
        this.clockOutDist = clockOutDist;
    }

    public boolean isArchived() {
        return archived;
    }

    public void setArchived(boolean archived) {
        this.archived = archived;
    }
}
