/*
 * Holds one issue's data as a mutable bean and, on request, turns it into a fixed-order array of
 * display strings. Callers set the fields through the setters, then call initBIAs(). That call
 * reads the fields at that moment, formats the timestamps and picks the state name by processing
 * mode, and getBIAs() then hands out copies of the result. The array is a snapshot: a setter
 * called after initBIAs() changes the field but not what getBIAs() returns until initBIAs() runs
 * again. The udaValues array is copied on the way in and out, while the other fields are stored
 * and returned as given.
 */
package tw.com.mt.tm.api.bean;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;

/**
 * An issue as given to API users.
 */
public class Issue {

    private int companyKey;
    /**
     * issueObjKey and rootObjKey become decimal strings in initBIAs(), so an unset key shows there
     * as "0", not as an empty string.
     */
    private int issueObjKey;
    private int rootObjKey;
    private String projName;
    private int parentObjKey;
    private int processKey;
    private int processInstanceKey;
    /**
     * Both issueStateName and workflowStateName are kept, but initBIAs() shows only one of them,
     * chosen by issueTypeProcessingMode.
     */
    private int issueStateKey;
    private String issueStateName;
    private String processID;
    private String processName;
    private String workflowStateName;
    private int priority;
    private String priorityName;
    private String summary;
    /**
     * The owner, manager and creator each have a key, an ID and a name that are set separately.
     * initBIAs() uses ownerID and managerID but createdByName, so an owner given only a name
     * leaves its slot null.
     */
    private int ownerKey;
    private String ownerID;
    private String ownerName;
    private int ownerOrgKey;
    private String ownerOrgName;
    private int managerKey;
    private String managerID;
    private String managerName;
    private int managerOrgKey;
    private String managerOrgName;
    private int createdBy;
    private String createdByID;
    private String createdByName;
    /**
     * Any of these Timestamp fields may be null; initBIAs() turns a null one into an empty string,
     * not the text "null".
     */
    private Timestamp createdAt;
    private Timestamp planStart;
    private Timestamp planFinish;
    private Timestamp actualFinish;
    private int issueTypeKey;
    private String issueType;
    /**
     * In initBIAs() only the exact, case-sensitive value "P" selects workflowStateName. A null
     * mode, "p" or any other value selects issueStateName.
     */
    private String issueTypeProcessingMode;
    private String visibility;
    private String knowledgeType;
    private Timestamp lastModifiedAt;
    private String[] udaValues;
    private String description;
    private String solution;
    private String memo;
    private String isProjArchivedFlag;
    private String isArchivedFlag;
    /**
     * errorCode and errorMessage travel with the issue data and fill the last two BIA slots; an
     * unset errorCode shows as "0".
     */
    private int errorCode;
    private String errorMessage;

    /**
     * Starts as an empty array, so calling getBIAs() before any initBIAs() returns a length-0
     * array rather than throwing. initBIAs() replaces it with a new 24-element array.
     */
    private String[] BIAs = new String[0];

    public int getCompanyKey() {
        return companyKey;
    }

    public void setCompanyKey(int companyKey) {
        this.companyKey = companyKey;
    }

    public int getIssueObjKey() {
        return issueObjKey;
    }

    public void setIssueObjKey(int issueObjKey) {
        this.issueObjKey = issueObjKey;
    }

    public int getRootObjKey() {
        return rootObjKey;
    }

    public void setRootObjKey(int rootObjKey) {
        this.rootObjKey = rootObjKey;
    }

    public String getProjName() {
        return projName;
    }

    public void setProjName(String projName) {
        this.projName = projName;
    }

    public int getParentObjKey() {
        return parentObjKey;
    }

    public void setParentObjKey(int parentObjKey) {
        this.parentObjKey = parentObjKey;
    }

    public int getProcessKey() {
        return processKey;
    }

    public void setProcessKey(int processKey) {
        this.processKey = processKey;
    }

    public int getProcessInstanceKey() {
        return processInstanceKey;
    }

    public void setProcessInstanceKey(int processInstanceKey) {
        this.processInstanceKey = processInstanceKey;
    }

    public int getIssueStateKey() {
        return issueStateKey;
    }

    public void setIssueStateKey(int issueStateKey) {
        this.issueStateKey = issueStateKey;
    }

    public String getIssueStateName() {
        return issueStateName;
    }

    public void setIssueStateName(String issueStateName) {
        this.issueStateName = issueStateName;
    }

    public String getProcessID() {
        return processID;
    }

    public void setProcessID(String processID) {
        this.processID = processID;
    }

    public String getProcessName() {
        return processName;
    }

    public void setProcessName(String processName) {
        this.processName = processName;
    }

    public String getWorkflowStateName() {
        return workflowStateName;
    }

    public void setWorkflowStateName(String workflowStateName) {
        this.workflowStateName = workflowStateName;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public String getPriorityName() {
        return priorityName;
    }

    public void setPriorityName(String priorityName) {
        this.priorityName = priorityName;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public int getOwnerKey() {
        return ownerKey;
    }

    public void setOwnerKey(int ownerKey) {
        this.ownerKey = ownerKey;
    }

    public String getOwnerID() {
        return ownerID;
    }

    public void setOwnerID(String ownerID) {
        this.ownerID = ownerID;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public int getOwnerOrgKey() {
        return ownerOrgKey;
    }

    public void setOwnerOrgKey(int ownerOrgKey) {
        this.ownerOrgKey = ownerOrgKey;
    }

    public String getOwnerOrgName() {
        return ownerOrgName;
    }

    public void setOwnerOrgName(String ownerOrgName) {
        this.ownerOrgName = ownerOrgName;
    }

    public int getManagerKey() {
        return managerKey;
    }

    public void setManagerKey(int managerKey) {
        this.managerKey = managerKey;
    }

    public String getManagerID() {
        return managerID;
    }

    public void setManagerID(String managerID) {
        this.managerID = managerID;
    }

    public String getManagerName() {
        return managerName;
    }

    public void setManagerName(String managerName) {
        this.managerName = managerName;
    }

    public int getManagerOrgKey() {
        return managerOrgKey;
    }

    public void setManagerOrgKey(int managerOrgKey) {
        this.managerOrgKey = managerOrgKey;
    }

    public String getManagerOrgName() {
        return managerOrgName;
    }

    public void setManagerOrgName(String managerOrgName) {
        this.managerOrgName = managerOrgName;
    }

    public int getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(int createdBy) {
        this.createdBy = createdBy;
    }

    public String getCreatedByID() {
        return createdByID;
    }

    public void setCreatedByID(String createdByID) {
        this.createdByID = createdByID;
    }

    public String getCreatedByName() {
        return createdByName;
    }

    public void setCreatedByName(String createdByName) {
        this.createdByName = createdByName;
    }

    public Timestamp getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Timestamp createdAt) {
        this.createdAt = createdAt;
    }

    public Timestamp getPlanStart() {
        return planStart;
    }

    public void setPlanStart(Timestamp planStart) {
        this.planStart = planStart;
    }

    public Timestamp getPlanFinish() {
        return planFinish;
    }

    public void setPlanFinish(Timestamp planFinish) {
        this.planFinish = planFinish;
    }

    public Timestamp getActualFinish() {
        return actualFinish;
    }

    public void setActualFinish(Timestamp actualFinish) {
        this.actualFinish = actualFinish;
    }

    public int getIssueTypeKey() {
        return issueTypeKey;
    }

    public void setIssueTypeKey(int issueTypeKey) {
        this.issueTypeKey = issueTypeKey;
    }

    public String getIssueType() {
        return issueType;
    }

    public void setIssueType(String issueType) {
        this.issueType = issueType;
    }

    public String getIssueTypeProcessingMode() {
        return issueTypeProcessingMode;
    }

    public void setIssueTypeProcessingMode(String issueTypeProcessingMode) {
        this.issueTypeProcessingMode = issueTypeProcessingMode;
    }

    public String getVisibility() {
        return visibility;
    }

    public void setVisibility(String visibility) {
        this.visibility = visibility;
    }

    public String getKnowledgeType() {
        return knowledgeType;
    }

    public void setKnowledgeType(String knowledgeType) {
        this.knowledgeType = knowledgeType;
    }

    public Timestamp getLastModifiedAt() {
        return lastModifiedAt;
    }

    public void setLastModifiedAt(Timestamp lastModifiedAt) {
        this.lastModifiedAt = lastModifiedAt;
    }

    public String[] getUdaValues() {
        // Returns a clone, so a caller that edits the returned array cannot change the stored one;
        // a stored null comes back as null.
        return udaValues == null ? null : udaValues.clone();
    }

    public void setUdaValues(String[] udaValues) {
        // Copies the caller's array, so later edits to it do not reach the bean. The clone is
        // shallow, which is enough because String elements cannot be changed.
        this.udaValues = udaValues == null ? null : udaValues.clone();
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getSolution() {
        return solution;
    }

    public void setSolution(String solution) {
        this.solution = solution;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public String getIsProjArchivedFlag() {
        return isProjArchivedFlag;
    }

    public void setIsProjArchivedFlag(String isProjArchivedFlag) {
        this.isProjArchivedFlag = isProjArchivedFlag;
    }

    public String getIsArchivedFlag() {
        return isArchivedFlag;
    }

    public void setIsArchivedFlag(String isArchivedFlag) {
        this.isArchivedFlag = isArchivedFlag;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    /**
     * The built-in attribute values in the order of the issue BIAs: key, summary, project name,
     * type, owner, manager, priority, created (date), created by, root key, (none), plan start,
     * plan finish, actual finish, (none), solution, (none), description, memo, state, knowledge
     * type, last modified, error code and error message. Filled by initBIAs().
     */
    public String[] getBIAs() {
        // Returns a copy so callers cannot overwrite slots; each call allocates a new array of the
        // current length, 0 or 24.
        return BIAs.clone();
    }

    /**
     * Fills the BIA values from the fields; call it after the fields are set. A workflow-mode
     * issue ("P") shows its workflow state in place of the issue state; a missing time gives "".
     */
    public void initBIAs() {
        // Builds a fresh array instead of editing the old one, so copies already handed out by
        // getBIAs() keep their earlier values. String fields go in unchanged and may be null,
        // while int fields are always converted; for example, issueObjKey 42 becomes "42" at index
        // 0. rootObjKey lands at index 9 and the state name at index 19, and the fixed empty
        // strings sit at indexes 10, 14 and 16.
        BIAs = new String[] {
                Integer.toString(issueObjKey), summary, projName, issueType, ownerID, managerID, priorityName,
                format(createdAt, "yyyyMMdd"), createdByName, Integer.toString(rootObjKey), "",
                format(planStart, "yyyy-MM-dd HH:mm"), format(planFinish, "yyyy-MM-dd HH:mm"),
                format(actualFinish, "yyyy-MM-dd HH:mm"), "", solution, "", description, memo,
                "P".equals(issueTypeProcessingMode) ? workflowStateName : issueStateName, knowledgeType,
                format(lastModifiedAt, "yyyy-MM-dd HH:mm"), String.valueOf(errorCode), errorMessage
        };
    }

    /**
     * A new SimpleDateFormat is made on every call, so no instance of that non-thread-safe class
     * is shared; it formats in the JVM's default time zone. "yyyyMMdd" gives eight digits with no
     * separators, and "yyyy-MM-dd HH:mm" gives a 16-character string on a 24-hour clock with no
     * seconds. A null time returns "" before any formatter is built.
     */
    private static String format(Timestamp time, String pattern) {
        return time == null ? "" : new SimpleDateFormat(pattern).format(time);
    }
}
