package com.fenmetia.framework.common;

/**
 * Gantt bar data of one task or topic, read by the Gantt templates: the estimated dates with
 * their duration, and the "G2" pair (the computed schedule) with its own duration. Dates are
 * display strings, "" when unknown; durations count days with both ends included.
 */
public class GanttTaskInfo {
    private String beginDate = "";
    private String endDate = "";
    private int duration;
    private String beginDateG2 = "";
    private String endDateG2 = "";
    private int durationG2;

    public String getBeginDate() {
        return beginDate;
    }

    public void setBeginDate(String beginDate) {
        this.beginDate = beginDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getBeginDateG2() {
        return beginDateG2;
    }

    public void setBeginDateG2(String beginDateG2) {
        this.beginDateG2 = beginDateG2;
    }

    public String getEndDateG2() {
        return endDateG2;
    }

    public void setEndDateG2(String endDateG2) {
        this.endDateG2 = endDateG2;
    }

    public int getDurationG2() {
        return durationG2;
    }

    public void setDurationG2(int durationG2) {
        this.durationG2 = durationG2;
    }
}
