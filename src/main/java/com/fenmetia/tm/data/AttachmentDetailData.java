/*
 * Carries one attachment's details for a single viewer as a value object: the constructor takes
 * every value at once and stores each in the field of the same name. Most fields are final, so the
 * snapshot's content, the viewer's workflow-executor flag and the download flag cannot change
 * afterwards. Only the three unique-constraint strings and the default index have setters, so a
 * caller can adjust those in place before handing the object on. No method computes anything; each
 * getter returns its field as stored.
 */
package com.fenmetia.tm.data;

import java.sql.Timestamp;

/**
 * One attachment of a di search result (DocResource), as AttachmentBaseBean.getAttachmentBaseBean
 * hands it out: a snapshot of the attachment with the viewer's workflow-executor and download
 * flags. The unique-constraint and default-index values may be rewritten by the caller before the
 * list is returned.
 */
public class AttachmentDetailData {
    private final int companyKey;
    private final int projObjKey;
    private final int attachmentObjKey;
    private final int parentObjKey;
    private final int parentType;
    /**
     * Stored as the caller's object without a copy, and getCreatedAt returns that same object, so
     * changing the Timestamp elsewhere changes what this snapshot reports.
     */
    private final Timestamp createdAt;
    private final int createdBy;
    private final String fileName;
    private final String attachmentName;
    private final int attachmentSize;
    private final String fileType;
    private final String mimeType;
    private final String contentUrl;
    private final int attachmentType;
    /**
     * taskId is a String, unlike the int object keys beside it, and may be null since nothing
     * checks it.
     */
    private final String taskId;
    private final String createdById;
    private final String createdByName;
    /**
     * The four fields from here to defaultIndex are non-final and start as the constructor
     * arguments; nothing checks them against one another when a setter replaces one.
     */
    private String uniqueConstraintFirst;
    private String uniqueConstraintSecond;
    private String uniqueConstraintThird;
    private String defaultIndex;
    private final int parentStateInstanceKey;
    /**
     * Fixed at construction: both flags answer for the viewer the object was built for, and
     * another viewer needs a new instance.
     */
    private final boolean workFlowExecutor;
    private final boolean canDownload;

    /**
     * No argument is checked, so nulls and any int values pass straight through. fileName comes
     * before attachmentName, and fileType before mimeType; each pair is two adjacent Strings, so a
     * call with them swapped still compiles and silently exchanges the values.
     */
    public AttachmentDetailData(int companyKey, int projObjKey, int attachmentObjKey, int parentObjKey, int parentType, Timestamp createdAt, int createdBy,
            String fileName, String attachmentName, int attachmentSize, String fileType, String mimeType, String contentUrl, int attachmentType,
            String taskId, String createdById, String createdByName, String uniqueConstraintFirst, String uniqueConstraintSecond, String uniqueConstraintThird, String defaultIndex, int parentStateInstanceKey, boolean workFlowExecutor, boolean canDownload) {
        this.companyKey = companyKey;
        this.projObjKey = projObjKey;
        this.attachmentObjKey = attachmentObjKey;
        this.parentObjKey = parentObjKey;
        this.parentType = parentType;
        this.createdAt = createdAt;
        this.createdBy = createdBy;
        this.fileName = fileName;
        this.attachmentName = attachmentName;
        this.attachmentSize = attachmentSize;
        this.fileType = fileType;
        this.mimeType = mimeType;
        this.contentUrl = contentUrl;
        this.attachmentType = attachmentType;
        this.taskId = taskId;
        this.createdById = createdById;
        this.createdByName = createdByName;
        this.uniqueConstraintFirst = uniqueConstraintFirst;
        this.uniqueConstraintSecond = uniqueConstraintSecond;
        this.uniqueConstraintThird = uniqueConstraintThird;
        this.defaultIndex = defaultIndex;
        this.parentStateInstanceKey = parentStateInstanceKey;
        this.workFlowExecutor = workFlowExecutor;
        this.canDownload = canDownload;
    }

    public int getCompanyKey() {
        return companyKey;
    }

    public int getProjObjKey() {
        return projObjKey;
    }

    public int getAttachmentObjKey() {
        return attachmentObjKey;
    }

    public int getParentObjKey() {
        return parentObjKey;
    }

    public int getParentType() {
        return parentType;
    }

    public Timestamp getCreatedAt() {
        return createdAt;
    }

    public int getCreatedBy() {
        return createdBy;
    }

    public String getFileName() {
        return fileName;
    }

    public String getAttachmentName() {
        return attachmentName;
    }

    public int getAttachmentSize() {
        return attachmentSize;
    }

    public String getFileType() {
        return fileType;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public int getAttachmentType() {
        return attachmentType;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getCreatedById() {
        return createdById;
    }

    public String getCreatedByName() {
        return createdByName;
    }

    public String getUniqueConstraintFirst() {
        return uniqueConstraintFirst;
    }

    public void setUniqueConstraintFirst(String uniqueConstraintFirst) {
        this.uniqueConstraintFirst = uniqueConstraintFirst;
    }

    public String getUniqueConstraintSecond() {
        return uniqueConstraintSecond;
    }

    public void setUniqueConstraintSecond(String uniqueConstraintSecond) {
        this.uniqueConstraintSecond = uniqueConstraintSecond;
    }

    public String getUniqueConstraintThird() {
        return uniqueConstraintThird;
    }

    public void setUniqueConstraintThird(String uniqueConstraintThird) {
        this.uniqueConstraintThird = uniqueConstraintThird;
    }

    /**
     * Kept as text; nothing here parses it, so its format is whatever the caller supplies.
     */
    public String getDefaultIndex() {
        return defaultIndex;
    }

    public void setDefaultIndex(String defaultIndex) {
        this.defaultIndex = defaultIndex;
    }

    public int getParentStateInstanceKey() {
        return parentStateInstanceKey;
    }

    public boolean isWorkFlowExecutor() {
        return workFlowExecutor;
    }

    public boolean isCanDownload() {
        return canDownload;
    }
}
