/*
 * Holds one phase report row, built from explicit values or from a 15-column result set, and
 * derives display dates and state checks from it. Both constructors end with init, which turns the
 * integer begin and finish values into CtuDate days; the visible-date getters, the form export and
 * the range title all read those days. Callers may later supply the latest formal base start and
 * end dates, which the visible getters use to narrow the range of a formal report. Small
 * predicates over the flag and code strings drive the editability checks and the title wording.
 */
package com.fenmetia.tm.data;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.db.CtuResultSetAdapter;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * 階段報告
 *
 *
 */
public class SpPhaseReport {

    private final int projObjKey;
    private final int currentVersion;
    private final int reportKey;
    private final int createdBy;
    private final String createdByID;
    private final String createdByName;
    private final java.sql.Timestamp createdAt;
    private final int reportBeginAt;
    private final int reportFinishAt;
    private final String isFormalFlag;
    private final String beingVerifiedFlag;
    private final String reportType;
    private final int periodNo;
    private final String isArchivedFlag;

    // reportPeriod:
    //   M: month (monthly reports) / S: season (quarterly reports)
    //   U: user-defined period
    private final String reportPeriod;

    /**
     * Stores each argument unchecked, then derives the day fields through init, so the date
     * getters are ready as soon as the object exists.
     */
    public SpPhaseReport(
        int projObjKey, int currentVersion, int reportKey, int createdBy, 
        String createdByID, String createdByName, java.sql.Timestamp createdAt, int reportBeginAt,
        int reportFinishAt, String isFormalFlag, String beingVerifiedFlag, 
        String reportType, int periodNo, String isArchivedFlag, String reportPeriod) {

        this.projObjKey = projObjKey;
        this.currentVersion = currentVersion;
        this.reportKey = reportKey;
        this.createdBy = createdBy;
        this.createdByID = createdByID;
        this.createdByName = createdByName;
        this.createdAt = createdAt;
        this.reportBeginAt = reportBeginAt;
        this.reportFinishAt = reportFinishAt;
        this.isFormalFlag = isFormalFlag;
        this.beingVerifiedFlag = beingVerifiedFlag;
        this.reportType = reportType;
        this.periodNo = periodNo;
        this.isArchivedFlag = isArchivedFlag;
        this.reportPeriod = reportPeriod;

        init();
    }

    /**
     * Reads columns strictly by position, 1 to 15, in the same order as the fields are declared,
     * so the query feeding this result set must select them in that order or values land in the
     * wrong fields.
     */
    public SpPhaseReport(ResultSet rs) throws SQLException {
        CtuResultSetAdapter _rs = new CtuResultSetAdapter(rs);

        projObjKey = _rs.getInt(1);
        currentVersion = _rs.getInt(2);
        reportKey = _rs.getInt(3);
        createdBy = _rs.getInt(4);
        createdByID = _rs.getString(5);
        createdByName = _rs.getString(6);
        createdAt = _rs.getTimestamp(7);
        reportBeginAt = _rs.getInt(8);
        reportFinishAt = _rs.getInt(9);
        isFormalFlag = _rs.getString(10);
        beingVerifiedFlag = _rs.getString(11);
        reportType = _rs.getString(12);
        periodNo = _rs.getInt(13);
        isArchivedFlag = _rs.getString(14);
        reportPeriod = _rs.getString(15);

        init();
    }

    /* ************************************************************************
     *
     * Below are business methods
     *
     **************************************************************************/
    private CtuDate reportBeginAtDay = null;
    private CtuDate reportFinishAtDay = null;
    private boolean isAnnualReport = false; // whether this is an annual report
    /**
     * Unset until the matching setter runs; while null, the visible begin and finish getters fall
     * back to the report's own days.
     */
    private CtuDate latestFormalSpProjBaseStartDate = null;
    private CtuDate latestFormalSpProjBaseEndDate = null;

    /**
     * Called last by both constructors, after every final field is set; since a failed conversion
     * is swallowed, construction never fails on a bad date.
     */
    private void init() {
        // Invalid dates leave the day fields null.
        try {
            this.reportBeginAtDay = new CtuDate(this.reportBeginAt);
        } catch (Exception _ignore) {
        }
        try {
            this.reportFinishAtDay = new CtuDate(this.reportFinishAt);
        } catch (Exception _ignore) {
        }
    }

    //*****************************
    // To Screen
    //*****************************
    public void toFormSetting(FormSetting fs, String suffix) {
        // Keys are the fixed name plus the suffix, e.g. suffix "_2" yields report_begin_at_2 and
        // report_finish_at_2.
        fs.put("report_begin_at" + suffix, 
            reportBeginAtDay.toString());
        fs.put("report_finish_at" + suffix, 
            reportFinishAtDay.toString());
    } 

    //*****************************
    // Boolean.
    //*****************************
    public boolean isArchived() {
        // Only an exact, case-sensitive "Y" counts; null, "N", "y" or any other value gives false,
        // and the other flag checks below follow the same rule.
        return (this.isArchivedFlag != null) 
            && (this.isArchivedFlag.equals("Y"));
    }

    public boolean isFormal() {
        return (this.isFormalFlag != null) 
            && (this.isFormalFlag.equals("Y"));
    }

    public CtuDate getReportBeginAtDay() {
        return this.reportBeginAtDay;
    }

    public CtuDate getVisibleReportBeginAtDay() {
        // A formal report whose begin day CtuDate.isOlder reports as older than the base start
        // shows the base start instead. Informal reports, or a base start never set, show the
        // stored day.
        if (this.isFormal() 
            && latestFormalSpProjBaseStartDate != null 
            && this.reportBeginAtDay.isOlder(latestFormalSpProjBaseStartDate)) {
            return latestFormalSpProjBaseStartDate;
        }
        return this.reportBeginAtDay;
    }

    public CtuDate getReportFinishAtDay() {
        return this.reportFinishAtDay;
    }

    public CtuDate getVisibleReportFinishAtDay() {
        // Mirror of the begin case: a formal report shows the base end when it is set, not empty,
        // and older than the finish day; otherwise the stored finish day is returned.
        if (this.isFormal() 
            && latestFormalSpProjBaseEndDate != null 
            && !latestFormalSpProjBaseEndDate.isEmpty()
            && latestFormalSpProjBaseEndDate.isOlder(this.reportFinishAtDay)) {
            return latestFormalSpProjBaseEndDate;
        }
        return this.reportFinishAtDay;
    }

    public boolean isBeingVerified() {
        return (this.beingVerifiedFlag != null) 
            && (this.beingVerifiedFlag.equals("Y"));
    }

    public boolean isSigned() {
        return (this.reportType != null) 
            && (this.reportType.equals("S"));
    }

    public boolean isMonthPeriod() {
        return (this.reportPeriod != null) 
            && (this.reportPeriod.equals("M"));
    }

    public boolean isQuarterlyPeriod() {
        return (this.reportPeriod != null) 
            && (this.reportPeriod.equals("S"));
    }

    public boolean isUserDefinedPeriod() {
        return (this.reportPeriod != null) 
            && (this.reportPeriod.equals("U"));
    }

    public String getReportPeriodType() {
        // Ignores the stored period code: every formal report gets "U" and every other one "C", so
        // a formal monthly report still yields "U".
        return this.isFormal() ? "U" : "C";
    }

    //*****************************
    // Others
    //***************************** 
    public boolean isStoredInDb() {
        // The creation timestamp is the sole marker here: any non-null createdAt counts as stored.
        return (this.createdAt != null);
    }

    public boolean isPeriodEditable() {
        // All five conditions must hold, so a monthly or quarterly formal report is never
        // period-editable.
        return this.isFormal() 
            && this.isStoredInDb() 
            && !this.isSigned() 
            && !this.isBeingVerified()
            && isUserDefinedPeriod();
    }

    public boolean isEditable() {
        // Looser than isPeriodEditable: formality, storage and the period code are not checked.
        return !this.isBeingVerified() && !this.isSigned();
    }

    public String getRangeTitle(CtuResourceBundle rb) {
        StringBuilder title = new StringBuilder();
        // Informal reports show begin~finish, dropping a side whose integer is not positive; e.g.
        // begin 0 with a valid finish gives "~" followed by the finish day. Formal reports take
        // their label from the resource bundle.
        if (!this.isFormal()) {

            // 非正式
            if (reportBeginAt > 0) {
                title.append(reportBeginAtDay.toString());
            }
            title.append("~");
            if (reportFinishAt > 0) {
                title.append(reportFinishAtDay.toString());
            }

        } else {

            // 正式
            if (isQuarterlyPeriod()) {
                // The begin day's quarter or month completes the key, e.g. wm.label.quarter.2; a
                // formal report with no recognised period code gets an empty title.
                title.append(rb.getString("wm.label.quarter."
                    + reportBeginAtDay.getQuarter()));
            } else if (isMonthPeriod()) {
                title.append(rb.getString("wm.label.month."
                    + reportBeginAtDay.getMonth()));
            } else if (isUserDefinedPeriod()) {
                title.append(rb.getString(
                    "wm.label.sp.phasereport.nth.period.prefix"));
                title.append(rb.getOfficialNumber(periodNo));

                title.append(rb.getString(
                    "wm.label.sp.phasereport.nth.period.suffix"));
            }

        }

        return title.toString();
    }

    public boolean isAnnualReport() {
        return this.isAnnualReport;
    }

    /**
     * Not read from the database; the flag stays false unless a caller sets it.
     */
    public void setAnnualReport(boolean isAnnualReport) {
        this.isAnnualReport = isAnnualReport;
    }

    public void setLatestFormalSpProjBaseStartDate(
        int latestFormalSpProjBaseStartDate) {
        // A value CtuDate rejects leaves the previous base start in place, which is null if it was
        // never set.
        try {
            this.latestFormalSpProjBaseStartDate 
                = new CtuDate(latestFormalSpProjBaseStartDate);
        } catch (Exception _ignore) {
        }
    }

    public void setLatestFormalSpProjBaseEndDate(
        int latestFormalSpProjBaseEndDate) {
        try {
            this.latestFormalSpProjBaseEndDate 
                = new CtuDate(latestFormalSpProjBaseEndDate);
        } catch (Exception _ignore) {
        }
    }

    /* ************************************************************************
     *
     * Below are original public get() methods.
     *
     **************************************************************************/
    public int getProjObjKey() {
        return projObjKey;
    }

    public int getCurrentVersion() {
        return currentVersion;
    }

    public int getReportKey() {
        return reportKey;
    }

    public int getCreatedBy() {
        return createdBy;
    }

    public String getCreatedByID() {
        // Text getters return "" for null so callers need no null checks; int and timestamp
        // getters return the raw value.
        return (createdByID == null) ? "" : createdByID;
    }

    public String getCreatedByName() {
        return (createdByName == null) ? "" : createdByName;
    }

    public java.sql.Timestamp getCreatedAt() {
        return createdAt;
    }

    public int getReportBeginAt() {
        return reportBeginAt;
    }

    public int getReportFinishAt() {
        return reportFinishAt;
    }

    public String getIsFormalFlag() {
        return (isFormalFlag == null) ? "" : isFormalFlag;
    }

    public String getBeingVerifiedFlag() {
        return (beingVerifiedFlag == null) ? "" : beingVerifiedFlag;
    }

    public String getReportType() {
        return (reportType == null) ? "" : reportType;
    }

    public int getPeriodNo() {
        return periodNo;
    }

    public String getIsArchivedFlag() {
        return (isArchivedFlag == null) ? "" : isArchivedFlag;
    }

    public String getReportPeriod() {
        return (reportPeriod == null) ? "" : reportPeriod;
    }

}
