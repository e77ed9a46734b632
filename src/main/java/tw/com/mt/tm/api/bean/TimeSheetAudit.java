/*
 * Holds one time sheet audit as a mutable bean with plain getters and setters and no checks. Ints
 * default to 0 and Strings to null.
 */
package tw.com.mt.tm.api.bean;

/**
 * A time sheet audit as given to API users.
 */
public class TimeSheetAudit {

    private int auditKey;
    private int companyKey;
    private int ownerKey;
    private String rejectComment;
    /**
     * status is a bare int; this class defines no named values for it and accepts any number.
     */
    private int status;
    /**
     * timeRangeStart and timeRangeEnd are set independently, and nothing here checks that the
     * start is not after the end.
     */
    private int timeRangeEnd;
    private int timeRangeStart;
    /**
     * timeSheetType is free text, and rejectComment stays null unless a setter is called.
     */
    private String timeSheetType;

    public int getAuditKey() {
        return auditKey;
    }

    public void setAuditKey(int auditKey) {
        this.auditKey = auditKey;
    }

    public int getCompanyKey() {
        return companyKey;
    }

    public void setCompanyKey(int companyKey) {
        this.companyKey = companyKey;
    }

    public int getOwnerKey() {
        return ownerKey;
    }

    public void setOwnerKey(int ownerKey) {
        this.ownerKey = ownerKey;
    }

    public String getRejectComment() {
        return rejectComment;
    }

    public void setRejectComment(String rejectComment) {
        this.rejectComment = rejectComment;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getTimeRangeEnd() {
        return timeRangeEnd;
    }

    public void setTimeRangeEnd(int timeRangeEnd) {
        this.timeRangeEnd = timeRangeEnd;
    }

    public int getTimeRangeStart() {
        return timeRangeStart;
    }

    public void setTimeRangeStart(int timeRangeStart) {
        this.timeRangeStart = timeRangeStart;
    }

    public String getTimeSheetType() {
        return timeSheetType;
    }

    public void setTimeSheetType(String timeSheetType) {
        this.timeSheetType = timeSheetType;
    }
}
