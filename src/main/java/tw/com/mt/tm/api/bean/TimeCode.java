/*
 * Holds one time code as a mutable bean with a plain getter and setter per field and no checks.
 * Ints default to 0 and Strings to null.
 */
package tw.com.mt.tm.api.bean;

/**
 * A time code as given to API users.
 */
public class TimeCode {

    /**
     * archivedFlag is a String rather than a boolean, so it starts as null and this class fixes no
     * set of values for it.
     */
    private String archivedFlag;
    private int companyKey;
    private int projObjKey;
    /**
     * timecodeID (a String) and timecodeKey (an int) are set separately, and nothing here keeps
     * them consistent with each other.
     */
    private String timecodeID;
    private int timecodeKey;
    private String timecodeName;

    public String getArchivedFlag() {
        return archivedFlag;
    }

    public void setArchivedFlag(String archivedFlag) {
        this.archivedFlag = archivedFlag;
    }

    public int getCompanyKey() {
        return companyKey;
    }

    public void setCompanyKey(int companyKey) {
        this.companyKey = companyKey;
    }

    public int getProjObjKey() {
        return projObjKey;
    }

    public void setProjObjKey(int projObjKey) {
        this.projObjKey = projObjKey;
    }

    public String getTimecodeID() {
        return timecodeID;
    }

    public void setTimecodeID(String timecodeID) {
        this.timecodeID = timecodeID;
    }

    public int getTimecodeKey() {
        return timecodeKey;
    }

    public void setTimecodeKey(int timecodeKey) {
        this.timecodeKey = timecodeKey;
    }

    public String getTimecodeName() {
        return timecodeName;
    }

    public void setTimecodeName(String timecodeName) {
        this.timecodeName = timecodeName;
    }
}
