/*
 * Holds one issue type's data plus a map from UDA reference number to UDA name. The map is filled
 * one entry at a time through setUdaName and read back through getUdaName or as a whole map.
 */
package tw.com.mt.tm.api.bean;

import java.util.HashMap;

/**
 * An issue type as given to API users, with the names of its UDAs by reference number.
 */
public class IssueType {

    private int issueTypeKey;
    private String issueTypeName;
    private int issueTypeSeqNo;
    private String description;
    private int companyKey;
    /**
     * The flags and processingMode are Strings kept as given; nothing here checks or interprets
     * their values.
     */
    private String canBeDeletedFlag;
    private String isArchivedFlag;
    private String processingMode;
    /**
     * Starts empty, so setUdaName works on a new bean. If setUdaDefMap is given null, later
     * setUdaName and getUdaName calls throw NullPointerException.
     */
    private HashMap<Integer,String> udaDefMap = new HashMap<>();

    public int getIssueTypeKey() {
        return issueTypeKey;
    }

    public void setIssueTypeKey(int issueTypeKey) {
        this.issueTypeKey = issueTypeKey;
    }

    public String getIssueTypeName() {
        return issueTypeName;
    }

    public void setIssueTypeName(String issueTypeName) {
        this.issueTypeName = issueTypeName;
    }

    public int getIssueTypeSeqNo() {
        return issueTypeSeqNo;
    }

    public void setIssueTypeSeqNo(int issueTypeSeqNo) {
        this.issueTypeSeqNo = issueTypeSeqNo;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getCompanyKey() {
        return companyKey;
    }

    public void setCompanyKey(int companyKey) {
        this.companyKey = companyKey;
    }

    public String getCanBeDeletedFlag() {
        return canBeDeletedFlag;
    }

    public void setCanBeDeletedFlag(String canBeDeletedFlag) {
        this.canBeDeletedFlag = canBeDeletedFlag;
    }

    public String getIsArchivedFlag() {
        return isArchivedFlag;
    }

    public void setIsArchivedFlag(String isArchivedFlag) {
        this.isArchivedFlag = isArchivedFlag;
    }

    public String getProcessingMode() {
        return processingMode;
    }

    public void setProcessingMode(String processingMode) {
        this.processingMode = processingMode;
    }

    public HashMap<Integer,String> getUdaDefMap() {
        // Returns the live map, not a copy, so entries a caller adds or removes show up in
        // getUdaName.
        return udaDefMap;
    }

    public void setUdaDefMap(HashMap<Integer,String> udaDefMap) {
        this.udaDefMap = udaDefMap;
    }

    public void setUdaName(int refNo, String name) {
        // A second call with the same refNo replaces the earlier name; getUdaName returns null for
        // a refNo never set.
        udaDefMap.put(refNo, name);
    }

    public String getUdaName(int refNo) {
        return udaDefMap.get(refNo);
    }
}
