/*
 * A mutable holder for the settings of one issue type, filled by setters after the no-argument
 * constructor and read back through matching getters. It does no validation, conversion or
 * copying. Until a setter runs, each field keeps its Java default: 0 or 0.0 for numbers, false for
 * booleans, null for strings and the array.
 */
package com.fenmetia.tm.data;

/**
 * Has no declared constructor, so only the implicit public no-argument one exists, and every field
 * starts at its default.
 */
public class WorkSheetIssueType {
    /**
     * The three integer keys start at 0, and nothing here rejects 0 or negative values, so callers
     * cannot tell "unset" from an explicit 0.
     */
    private int companyKey;
    private int wsaObjKey;
    private int issueTypeKey;
    private String issueTypeName;
    private String description;
    /**
     * These three flags start false, so a freshly built instance reads as not archived, not
     * enabled and not deletable until set.
     */
    private boolean archived;
    private boolean enabled;
    private boolean ableToDelete;

    /**
     * Modes, security level, sort settings and the three app field lists are kept as raw text; no
     * allowed values are checked here.
     */
    private String processingMode;
    private String actionProcessingMode;
    private String defaultSecurityLevel;
    /**
     * Starts null rather than empty, so readers must handle null before taking its length.
     */
    private int[] relatedIssueTypes;
    private String sortField;
    private String sortOrder;
    private String appFieldList1;
    private String appFieldList2;
    private String appFieldList3;
    /**
     * Held as a double, so a sequence value such as 1.5 can sit between 1 and 2 without
     * renumbering the others.
     */
    private double issueTypeSeqNo;
    private boolean appArchived;
    private int issueTypeGroupKey;
    private String issueTypeGroupName;
    private boolean recordTimeSheet;

    public int getCompanyKey() {
        return companyKey;
    }

    public void setCompanyKey(int companyKey) {
        this.companyKey = companyKey;
    }

    public int getWsaObjKey() {
        return wsaObjKey;
    }

    public void setWsaObjKey(int wsaObjKey) {
        this.wsaObjKey = wsaObjKey;
    }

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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isArchived() {
        return archived;
    }

    public void setArchived(boolean archived) {
        this.archived = archived;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isAbleToDelete() {
        return ableToDelete;
    }

    public void setAbleToDelete(boolean ableToDelete) {
        this.ableToDelete = ableToDelete;
    }

    public String getProcessingMode() {
        return processingMode;
    }

    public void setProcessingMode(String processingMode) {
        this.processingMode = processingMode;
    }

    public String getActionProcessingMode() {
        return actionProcessingMode;
    }

    public void setActionProcessingMode(String actionProcessingMode) {
        this.actionProcessingMode = actionProcessingMode;
    }

    public String getDefaultSecurityLevel() {
        return defaultSecurityLevel;
    }

    public void setDefaultSecurityLevel(String defaultSecurityLevel) {
        this.defaultSecurityLevel = defaultSecurityLevel;
    }

    /**
     * Returns the stored array itself, not a copy, so writing into the returned array changes this
     * object's contents.
     */
    public int[] getRelatedIssueTypes() {
        return relatedIssueTypes;
    }

    /**
     * Keeps a reference to the caller's array, so later edits the caller makes to that array also
     * show up here.
     */
    public void setRelatedIssueTypes(int[] relatedIssueTypes) {
        this.relatedIssueTypes = relatedIssueTypes;
    }

    public String getSortField() {
        return sortField;
    }

    public void setSortField(String sortField) {
        this.sortField = sortField;
    }

    public String getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(String sortOrder) {
        this.sortOrder = sortOrder;
    }

    public String getAppFieldList1() {
        return appFieldList1;
    }

    public void setAppFieldList1(String appFieldList1) {
        this.appFieldList1 = appFieldList1;
    }

    public String getAppFieldList2() {
        return appFieldList2;
    }

    public void setAppFieldList2(String appFieldList2) {
        this.appFieldList2 = appFieldList2;
    }

    public String getAppFieldList3() {
        return appFieldList3;
    }

    public void setAppFieldList3(String appFieldList3) {
        this.appFieldList3 = appFieldList3;
    }

    public double getIssueTypeSeqNo() {
        return issueTypeSeqNo;
    }

    public void setIssueTypeSeqNo(double issueTypeSeqNo) {
        this.issueTypeSeqNo = issueTypeSeqNo;
    }

    public boolean isAppArchived() {
        return appArchived;
    }

    public void setAppArchived(boolean appArchived) {
        this.appArchived = appArchived;
    }

    public int getIssueTypeGroupKey() {
        return issueTypeGroupKey;
    }

    public void setIssueTypeGroupKey(int issueTypeGroupKey) {
        this.issueTypeGroupKey = issueTypeGroupKey;
    }

    public String getIssueTypeGroupName() {
        return issueTypeGroupName;
    }

    public void setIssueTypeGroupName(String issueTypeGroupName) {
        this.issueTypeGroupName = issueTypeGroupName;
    }

    public boolean isRecordTimeSheet() {
        return recordTimeSheet;
    }

    public void setRecordTimeSheet(boolean recordTimeSheet) {
        this.recordTimeSheet = recordTimeSheet;
    }
}
