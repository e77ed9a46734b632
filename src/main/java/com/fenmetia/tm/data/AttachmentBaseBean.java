/*
 * Holds the stored attributes of an attachment: its keys, parent, creator, file and content
 * details, and three unique-constraint strings. It is filled either by the full constructor or by
 * setters after the no-argument one. getAttachmentBaseBean copies every field, plus the
 * workflow-executor and download flags, into a new AttachmentDetailData. The class implements
 * FormBean, but markLabel, toFormSetting and setBeanSerialNumber do nothing and getValue returns
 * null, so form binding through that interface carries no data.
 */
package com.fenmetia.tm.data;

import com.fenmetia.framework.servlet.FormBean;
import com.fenmetia.framework.servlet.FormSetting;

import java.sql.Timestamp;

public class AttachmentBaseBean implements FormBean {
    /**
     * This constructor does not take the workflow-executor or download flags, so both stay false
     * until their setters are called. Its parameter order also differs from the
     * AttachmentDetailData call below, which passes projObjKey before attachmentObjKey and
     * parentStateInstanceKey after defaultIndex, so a new field has to be placed correctly in each
     * list separately.
     */
    public AttachmentBaseBean(int companyKey, int attachmentObjKey, int projObjKey, int parentObjKey, int parentType, Timestamp createdAt, int createdBy,
                              String fileName, String attachmentName, int attachmentSize, String fileType, String mimeType, String contentUrl, int attachmentType,
                              String taskId, String createdById, String createdByName, int parentStateInstanceKey, String uniqueConstraintfirst, String uniqueConstraintSecond, String uniqueConstraintThird, String defaultIndex) {
        this.companyKey = companyKey;
        this.attachmentObjKey = attachmentObjKey;
        this.projObjKey = projObjKey;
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
        this.uniqueConstraintfirst = uniqueConstraintfirst;
        this.uniqueConstraintSecond = uniqueConstraintSecond;
        this.uniqueConstraintThird = uniqueConstraintThird;
        this.defaultIndex = defaultIndex;
        this.parentStateInstanceKey = parentStateInstanceKey;
    }

    public AttachmentBaseBean() {
    }

    /**
     * The SuppressWarnings annotations only silence inspections and change nothing at runtime.
     */
    @SuppressWarnings("UnusedDeclaration")
    public int getAttachmentObjKey() {
        return attachmentObjKey;
    }

    @SuppressWarnings({"UnusedDeclaration", "WeakerAccess"})
    public void setAttachmentObjKey(int attachmentObjKey) {
        this.attachmentObjKey = attachmentObjKey;
    }

    @SuppressWarnings("UnusedDeclaration")
    public int getParentObjKey() {
        return parentObjKey;
    }

    @SuppressWarnings({"UnusedDeclaration", "WeakerAccess"})
    public void setParentObjKey(int parentObjKey) {
        this.parentObjKey = parentObjKey;
    }

    public int getParentType() {
        return parentType;
    }

    @SuppressWarnings("UnusedDeclaration")
    public void setParentType(int parentType) {
        this.parentType = parentType;
    }

    @SuppressWarnings({"UnusedDeclaration", "WeakerAccess"})
    public int getCreatedBy() {
        return createdBy;
    }

    @SuppressWarnings({"UnusedDeclaration", "WeakerAccess"})
    public void setCreatedBy(int createdBy) {
        this.createdBy = createdBy;
    }

    @SuppressWarnings({"UnusedDeclaration", "WeakerAccess"})
    public Timestamp getCreatedAt() {
        return createdAt;
    }

    @SuppressWarnings("UnusedDeclaration")
    public void setCreatedAt(Timestamp createdAt) {
        this.createdAt = createdAt;
    }

    public String getAttachmentName() {
        return attachmentName;
    }

    public void setAttachmentName(String attachmentName) {
        this.attachmentName = attachmentName;
    }

    @SuppressWarnings("UnusedDeclaration")
    public int getAttachmentSize() {
        return attachmentSize;
    }

    @SuppressWarnings("UnusedDeclaration")
    public void setAttachmentSize(int attachmentSize) {
        this.attachmentSize = attachmentSize;
    }

    @SuppressWarnings("UnusedDeclaration")
    public String getMimeType() {
        return mimeType;
    }

    @SuppressWarnings("UnusedDeclaration")
    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    @SuppressWarnings("UnusedDeclaration")
    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    public int getAttachmentType() {
        return attachmentType;
    }

    @SuppressWarnings("UnusedDeclaration")
    public void setAttachmentType(int attachmentType) {
        this.attachmentType = attachmentType;
    }

    public int getCompanyKey() {
        return companyKey;
    }

    public void setCompanyKey(int companyKey) {
        this.companyKey = companyKey;
    }

    public String getCreatedById() {
        return createdById;
    }

    public void setCreatedById(String createdById) {
        this.createdById = createdById;
    }

    @SuppressWarnings({"UnusedDeclaration", "WeakerAccess"})
    public String getCreatedByName() {
        return createdByName;
    }

    public void setCreatedByName(String createdByName) {
        this.createdByName = createdByName;
    }

    /**
     * These accessor names have a lowercase u after get and set, while the backing field for the
     * first value is uniqueConstraintfirst; code that looks them up by name must use them exactly.
     */
    public String getuniqueConstraintFirst() {
        return uniqueConstraintfirst;
    }

    public void setuniqueConstraintFirst(String uniqueConstraintfirst) {
        this.uniqueConstraintfirst = uniqueConstraintfirst;
    }

    public String getuniqueConstraintSecond() {
        return uniqueConstraintSecond;
    }

    public void setuniqueConstraintSecond(String uniqueConstraintSecond) {
        this.uniqueConstraintSecond = uniqueConstraintSecond;
    }

    public String getuniqueConstraintThird() {
        return uniqueConstraintThird;
    }

    public void setuniqueConstraintThird(String uniqueConstraintThird) {
        this.uniqueConstraintThird = uniqueConstraintThird;
    }

    public String getDefaultIndex() {
        return defaultIndex;
    }

    public void setDefaultIndex(String defaultIndex) {
        this.defaultIndex = defaultIndex;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public int getProjObjKey() {
        return projObjKey;
    }

    public void setProjObjKey(int projObjKey) {
        this.projObjKey = projObjKey;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    @SuppressWarnings({"UnusedDeclaration", "WeakerAccess"})
    public int getParentStateInstanceKey() {
        return parentStateInstanceKey;
    }

    public void setParentStateInstanceKey(int parentStateInstanceKey) {
        this.parentStateInstanceKey = parentStateInstanceKey;
    }

    //Common attributes
    private int companyKey;

    private int attachmentObjKey;
    private int projObjKey;
    private int parentObjKey;
    private int parentType;

    /**
     * The getter returns the stored Timestamp reference itself, and Timestamp is mutable, so
     * changing the returned object changes this bean's value.
     */
    private java.sql.Timestamp createdAt;
    private int createdBy;
    private String fileName;
    private String attachmentName;
    private int attachmentSize;
    private String fileType;
    private String mimeType;
    private String contentUrl;
    private int attachmentType;
    private String taskId;
    private String createdById;
    private String createdByName;
    private int parentStateInstanceKey;

    /**
     * Stored and passed through as given; nothing here enforces uniqueness across the three
     * values.
     */
    private String uniqueConstraintfirst;
    private String uniqueConstraintSecond;
    private String uniqueConstraintThird;
    private String defaultIndex;

    public AttachmentDetailData getAttachmentBaseBean() {
        // Builds a fresh AttachmentDetailData on every call, so changes made to the result never
        // reach this bean.
        return new AttachmentDetailData(companyKey, projObjKey, attachmentObjKey, parentObjKey, parentType, createdAt,
                createdBy, fileName, attachmentName, attachmentSize, fileType, mimeType, contentUrl, attachmentType,
                taskId, createdById, createdByName, uniqueConstraintfirst, uniqueConstraintSecond,
                uniqueConstraintThird, defaultIndex, parentStateInstanceKey, isWorkFlowExecutor, canDownload);
    }

    public AttachmentDetailData getAttachmentBaseBean(int userKey) {
        // userKey is not read, so this returns the same result as the no-argument overload.
        AttachmentDetailData ab = getAttachmentBaseBean();
        return ab;
    }

    public boolean isWorkFlowExecutor() {
        return isWorkFlowExecutor;
    }

    public void setWorkFlowExecutor(boolean workFlowExecutor) {
        isWorkFlowExecutor = workFlowExecutor;
    }

    /**
     * Set only through setWorkFlowExecutor and passed to AttachmentDetailData as the first of the
     * two trailing flags.
     */
    private boolean isWorkFlowExecutor;

    public boolean isCanDownload() {
        return canDownload;
    }

    public void setCanDownload(boolean canDownload) {
        this.canDownload = canDownload;
    }

    /**
     * Defaults to false and is passed as the last argument when AttachmentDetailData is built.
     */
    private boolean canDownload;

    /**
     * Recorded labels are discarded, so nothing is ever marked on a FormSetting.
     */
    @Override
    public void markLabel(String name) {

    }

    @Override
    public String getValue(String name) {
        // Returns null for every name, whereas Alarm.getValue returns an empty string on failure,
        // so callers must handle null here.
        return null;
    }

    @Override
    public void toFormSetting(FormSetting fs) {

    }

    @Override
    public void setBeanSerialNumber(int serialNumber) {

    }
}
