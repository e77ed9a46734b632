/*
 * Holds one time report entry as a mutable bean with plain getters and setters and no checks. It
 * links the entry to other records only by int key values, which read as 0 until set.
 */
package tw.com.mt.tm.api.bean;

/**
 * One time report entry as given to API users.
 */
public class TimeReport {

    /**
     * Each key field is an independent int. Setting one never updates or checks another, so this
     * class does not keep the keys consistent with each other.
     */
    private int companyKey;
    private int orgObjKey;
    /**
     * ot and rt are primitive floats that default to 0 and can hold fractions. Nothing here
     * rejects negative, NaN or infinite values.
     */
    private float ot;
    private int projObjKey;
    private int rcObjKey;
    /**
     * reportDay is a bare int, and this class fixes no encoding or range for it.
     */
    private int reportDay;
    private int reportObjKey;
    private float rt;
    private int slObjKey;
    private int taskObjKey;
    private int timecodeKey;
    private int userKey;

    public int getCompanyKey() {
        return companyKey;
    }

    public void setCompanyKey(int companyKey) {
        this.companyKey = companyKey;
    }

    public int getOrgObjKey() {
        return orgObjKey;
    }

    public void setOrgObjKey(int orgObjKey) {
        this.orgObjKey = orgObjKey;
    }

    public float getOt() {
        return ot;
    }

    public void setOt(float ot) {
        this.ot = ot;
    }

    public int getProjObjKey() {
        return projObjKey;
    }

    public void setProjObjKey(int projObjKey) {
        this.projObjKey = projObjKey;
    }

    public int getRcObjKey() {
        return rcObjKey;
    }

    public void setRcObjKey(int rcObjKey) {
        this.rcObjKey = rcObjKey;
    }

    public int getReportDay() {
        return reportDay;
    }

    public void setReportDay(int reportDay) {
        this.reportDay = reportDay;
    }

    public int getReportObjKey() {
        return reportObjKey;
    }

    public void setReportObjKey(int reportObjKey) {
        this.reportObjKey = reportObjKey;
    }

    public float getRt() {
        return rt;
    }

    public void setRt(float rt) {
        this.rt = rt;
    }

    public int getSlObjKey() {
        return slObjKey;
    }

    public void setSlObjKey(int slObjKey) {
        this.slObjKey = slObjKey;
    }

    public int getTaskObjKey() {
        return taskObjKey;
    }

    public void setTaskObjKey(int taskObjKey) {
        this.taskObjKey = taskObjKey;
    }

    public int getTimecodeKey() {
        return timecodeKey;
    }

    public void setTimecodeKey(int timecodeKey) {
        this.timecodeKey = timecodeKey;
    }

    public int getUserKey() {
        return userKey;
    }

    public void setUserKey(int userKey) {
        this.userKey = userKey;
    }
}
