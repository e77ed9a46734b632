/*
 * Carries a flat copy of one photo's fields plus an already computed WBS location and a creator ID
 * string, without the lazy lookups or service links that Photo has. Photo.getPhotoBaseBean builds
 * it through the full constructor; the no-argument constructor leaves every photo field at 0 or
 * null so setters can fill it. Its FormBean methods do nothing and getValue returns null.
 */
package com.fenmetia.tm.data;

import com.fenmetia.framework.servlet.FormBean;
import com.fenmetia.framework.servlet.FormSetting;

import java.sql.Timestamp;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PhotoBaseBean implements FormBean{
	/**
	 * Stores each argument as given, with no checks or defaults; the order differs from Photo's
	 * full constructor, with photoDate, createdAt and lastModifiedAt after photoLocation and
	 * WBSLocation before isPhotoDeleted.
	 */
	public PhotoBaseBean(int photoObjKey, int companykey, int rootObjKey, String photoName, int parentObjKey, String fileName,
			String fileType, String photoNote, String photoLocation, String photoDate,
			Timestamp createdAt, Timestamp lastModifiedAt, int folderObjKey, int photoType,
			int seqNo, int createdBy, String createdByID, int photoSize, String WBSLocation,String isPhotoDeleted) {
		super();
		this.photoObjKey = photoObjKey;
		this.companykey = companykey;
		this.rootObjKey = rootObjKey;
		this.photoName = photoName;
		this.parentObjKey = parentObjKey;
		this.fileName = fileName;
		this.fileType = fileType;
		this.photoNote = photoNote;
		this.photoLocation = photoLocation;
		this.photoDate = photoDate;
		this.createdAt = createdAt;
		this.lastModifiedAt = lastModifiedAt;
		this.folderObjKey = folderObjKey;
		this.photoType = photoType;
		this.seqNo = seqNo;
		this.createdBy = createdBy;
		this.createdByID = createdByID;
		this.photoSize = photoSize;
		this.WBSLocation = WBSLocation;
		this.isPhotoDeleted = isPhotoDeleted;
	}
	private int photoObjKey;

	/**
	 * Receives Photo's companyKey.
	 */
	private int companykey;
	
	private int rootObjKey;

	private String photoName;

	private int parentObjKey;

	private String fileName;

	private String fileType;

	private String photoNote;

	private String photoLocation;

	/**
	 * Text date, copied as is and never parsed here.
	 */
	private String photoDate;

	private Timestamp createdAt;
	
	private Timestamp lastModifiedAt;

	private int folderObjKey;

	private int photoType;

	private int seqNo;

	private int createdBy;
	
	/**
	 * Photo.getPhotoBaseBean always passes an empty string here.
	 */
	private String createdByID;

	private int photoSize;
	
	/**
	 * getIsPhotoDeleted returns this text unchanged, with no "Y" check as in Photo.
	 */
	private String isPhotoDeleted;
	
	/**
	 * A snapshot taken when the bean is built: from Photo it is an empty string for a photo at the
	 * project root, "0" after a failed task lookup, or null if loading the company or project
	 * failed.
	 */
	private String WBSLocation;

    private Logger log = LoggerFactory.getLogger(PhotoBaseBean.class);



	public int getPhotoObjKey() {
		return photoObjKey;
	}

	public void setPhotoObjKey(int photoObjKey) {
		this.photoObjKey = photoObjKey;
	}

	public int getCompanykey() {
		return companykey;
	}

	public void setCompanykey(int companykey) {
		this.companykey = companykey;
	}

	public int getRootObjKey() {
		return rootObjKey;
	}

	public void setRootObjKey(int rootObjKey) {
		this.rootObjKey = rootObjKey;
	}

	public String getPhotoName() {
		return photoName;
	}

	public void setPhotoName(String photoName) {
		this.photoName = photoName;
	}

	public int getParentObjKey() {
		return parentObjKey;
	}

	public void setParentObjKey(int parentObjKey) {
		this.parentObjKey = parentObjKey;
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

	public String getPhotoNote() {
		return photoNote;
	}

	public void setPhotoNote(String photoNote) {
		this.photoNote = photoNote;
	}

	public String getPhotoLocation() {
		return photoLocation;
	}

	public void setPhotoLocation(String photoLocation) {
		this.photoLocation = photoLocation;
	}

	public String getPhotoDate() {
		return photoDate;
	}

	public void setPhotoDate(String photoDate) {
		this.photoDate = photoDate;
	}

	public Timestamp getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(Timestamp createdAt) {
		this.createdAt = createdAt;
	}

	public Timestamp getLastModifiedAt() {
		return lastModifiedAt;
	}

	public void setLastModifiedAt(Timestamp lastModifiedAt) {
		this.lastModifiedAt = lastModifiedAt;
	}

	public int getFolderObjKey() {
		return folderObjKey;
	}

	public void setFolderObjKey(int folderObjKey) {
		this.folderObjKey = folderObjKey;
	}

	public int getPhotoType() {
		return photoType;
	}

	public void setPhotoType(int photoType) {
		this.photoType = photoType;
	}

	public int getSeqNo() {
		return seqNo;
	}

	public void setSeqNo(int seqNo) {
		this.seqNo = seqNo;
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

	public int getPhotoSize() {
		return photoSize;
	}

	public void setPhotoSize(int photoSize) {
		this.photoSize = photoSize;
	}
	public String getIsPhotoDeleted() {
		return isPhotoDeleted;
	}
	public void setIsPhotoDeleted(String isPhotoDeleted) {
		this.isPhotoDeleted = isPhotoDeleted;
	}
	
	public String getWBSLocation() {
		return WBSLocation;
	}
	/**
	 * Replaces the snapshot; nothing here recomputes it from the keys.
	 */
	public void setWBSLocation(String wBSLocation) {
		WBSLocation = wBSLocation;
	}
	/**
	 * FormBean hooks are empty; getValue always returns null.
	 */
	@Override
	public void markLabel(String arg0) {
		
	}
	@Override
	public String getValue(String arg0) {
		return null;
	}
	@Override
	public void toFormSetting(FormSetting arg0) {
		
	}
	@Override
	public void setBeanSerialNumber(int arg0) {
		
	}
	/**
	 * Leaves all photo fields at 0 or null until the setters run.
	 */
	public PhotoBaseBean() {
		super();
	}	
}
