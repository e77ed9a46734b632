/*
 * Holds one folder record as a mutable bean. It stores the keys linking the folder to a company,
 * project, task and parent folder, along with audit times, type and name, an access list string
 * and document-viewing options. The full constructor fills only the stored columns. The child
 * folder list, the attached task and the preview/download permission are set afterwards through
 * setters. Watermark and show-after-process options are kept as "Y"/"N" strings: their getters
 * turn null into "N", and their boolean views are true only for exactly "Y".
 */
package com.fenmetia.tm.data;

import java.sql.Timestamp;
import java.util.List;

public class Folder {
    protected int folderObjKey;
    protected int companyKey;
    protected int projObjKey;
    protected int taskObjKey;
    protected int parentObjKey;
    protected Timestamp createdAt;
    protected int createdBy;
    protected Timestamp lastModifiedAt;
    protected boolean archived;
    protected String folderType;
    protected int folderTypeKey;
    protected String folderName;
    /**
     * Kept as one plain string; nothing in this class splits or checks it.
     */
    protected String accessList;
    protected boolean isPDFConfidential;
    protected boolean isPDFDownloadable;
    protected String PDFWatermarkUserFlag;
    protected String PDFWatermarkTimeFlag ;
    protected String onlyShowDocAfterProcessFlag ;

    /**
     * Child folders of the same type, so folders can nest; no constructor fills it, so it stays
     * null until setItems is called.
     */
    protected List<Folder> items;

    /**
     * Not set by either constructor, so it is null until setTask is called.
     */
    protected TaskBaseBean task;


    /**
     * Left out of the full constructor, so it is false unless setCanPreviewAndDownloadDocInFolder
     * is called.
     */
    protected boolean canPreviewAndDownloadDocInFolder;


    public Folder() {
    }

    /**
     * Copies the 18 arguments one-to-one into the fields of the same name; items, task and the
     * preview/download permission keep their defaults of null, null and false.
     */
    public Folder(int folderObjKey, int companyKey, int projObjKey, int taskObjKey, int parentObjKey, Timestamp createdAt, int createdBy, Timestamp lastModifiedAt, boolean archived, String folderType, int folderTypeKey, String folderName, String accessList, boolean isPDFConfidential, boolean isPDFDownloadable, String PDFWatermarkUserFlag, String PDFWatermarkTimeFlag, String onlyShowDocAfterProcessFlag) {
        this.folderObjKey = folderObjKey;
        this.companyKey = companyKey;
        this.projObjKey = projObjKey;
        this.taskObjKey = taskObjKey;
        this.parentObjKey = parentObjKey;
        this.createdAt = createdAt;
        this.createdBy = createdBy;
        this.lastModifiedAt = lastModifiedAt;
        this.archived = archived;
        this.folderType = folderType;
        this.folderTypeKey = folderTypeKey;
        this.folderName = folderName;
        this.accessList = accessList;
        this.isPDFConfidential = isPDFConfidential;
        this.isPDFDownloadable = isPDFDownloadable;
        this.PDFWatermarkUserFlag = PDFWatermarkUserFlag;
        this.PDFWatermarkTimeFlag = PDFWatermarkTimeFlag;
        this.onlyShowDocAfterProcessFlag = onlyShowDocAfterProcessFlag;
    }

    public int getFolderObjKey() {
        return folderObjKey;
    }

    public void setFolderObjKey(int folderObjKey) {
        this.folderObjKey = folderObjKey;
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

    public int getTaskObjKey() {
        return taskObjKey;
    }

    public void setTaskObjKey(int taskObjKey) {
        this.taskObjKey = taskObjKey;
    }

    public int getParentObjKey() {
        return parentObjKey;
    }

    public void setParentObjKey(int parentObjKey) {
        this.parentObjKey = parentObjKey;
    }

    public Timestamp getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Timestamp createdAt) {
        this.createdAt = createdAt;
    }

    public int getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(int createdBy) {
        this.createdBy = createdBy;
    }

    public Timestamp getLastModifiedAt() {
        return lastModifiedAt;
    }

    public void setLastModifiedAt(Timestamp lastModifiedAt) {
        this.lastModifiedAt = lastModifiedAt;
    }

    public boolean isArchived() {
        return archived;
    }

    public void setArchived(boolean archived) {
        this.archived = archived;
    }

    public String getFolderType() {
        return folderType;
    }

    public void setFolderType(String folderType) {
        this.folderType = folderType;
    }

    public int getFolderTypeKey() {
        return folderTypeKey;
    }

    public void setFolderTypeKey(int folderTypeKey) {
        this.folderTypeKey = folderTypeKey;
    }

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public List<Folder> getItems() {
        return items;
    }

    public void setItems(List<Folder> items) {
        this.items = items;
    }

    public TaskBaseBean getTask() {
        return task;
    }

    public void setTask(TaskBaseBean task) {
        this.task = task;
    }

    public String getAccessList() {
        return accessList;
    }

    public void setAccessList(String accessList) {
        this.accessList = accessList;
    }

    /**
     * With this getter and setPDFConfidential, bean introspection sees the property as
     * "PDFConfidential", not as the field name.
     */
    public boolean isPDFConfidential() {
        return isPDFConfidential;
    }

    public void setPDFConfidential(boolean PDFConfidential) {
        isPDFConfidential = PDFConfidential;
    }

    public boolean isPDFDownloadable() {
        return isPDFDownloadable;
    }

    public void setPDFDownloadable(boolean PDFDownloadable) {
        isPDFDownloadable = PDFDownloadable;
    }


    /**
     * True only for exactly "Y"; "y", "N", null or any other text gives false.
     */
    public boolean isPDFWatermarkContainsUser() {
        return "Y".equals(PDFWatermarkUserFlag);
    }

    /**
     * Null becomes "N", but any other stored text comes back as is, so a stored "y" reads as "y"
     * here while isPDFWatermarkContainsUser returns false.
     */
    public String getPDFWatermarkUserFlag() {
        return PDFWatermarkUserFlag == null ? "N" : PDFWatermarkUserFlag;
    }

    public void setPDFWatermarkUserFlag(String flag) {
        PDFWatermarkUserFlag = flag;
    }


    /**
     * Same rule as the user flag: only an exact "Y" counts, and null reads as "N" through
     * getPDFWatermarkTimeFlag.
     */
    public boolean isPDFWatermarkContainsTime() {
        return "Y".equals(PDFWatermarkTimeFlag);
    }

    public String getPDFWatermarkTimeFlag() {
        return PDFWatermarkTimeFlag == null ? "N" : PDFWatermarkTimeFlag;
    }

    public void setPDFWatermarkTimeFlag(String flag) {
        PDFWatermarkTimeFlag = flag;
    }


    public String getOnlyShowDocAfterProcessFlag() {
        return onlyShowDocAfterProcessFlag == null ? "N" : onlyShowDocAfterProcessFlag;
    }

    /**
     * Reads through the getter, which has already turned null into "N", so a null field gives
     * false and only "Y" gives true.
     */
    public boolean isOnlyShowDocAfterProcess() {
        return getOnlyShowDocAfterProcessFlag() != null && getOnlyShowDocAfterProcessFlag().equals("Y");
    }


    public void setOnlyShowDocAfterProcessFlag(String onlyShowDocAfterProcessFlag) {
        this.onlyShowDocAfterProcessFlag = onlyShowDocAfterProcessFlag;
    }

    /**
     * Stores "Y" or "N", so isOnlyShowDocAfterProcess reads back the same boolean that was passed
     * in.
     */
    public void setOnlyShowDocAfterProcess(boolean flag) {
        setOnlyShowDocAfterProcessFlag(flag?"Y":"N");
    }

    public boolean getCanPreviewAndDownloadDocInFolder(){
        return canPreviewAndDownloadDocInFolder;
    }

    public void setCanPreviewAndDownloadDocInFolder(boolean canPreviewAndDownloadDocInFolder){
        this.canPreviewAndDownloadDocInFolder=canPreviewAndDownloadDocInFolder;
    }
}
