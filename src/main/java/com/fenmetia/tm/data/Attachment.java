/*
 * A mutable bean for one attachment: setters receive the column values, and a few methods derive
 * views from them without changing state. isUrl and isFile test the type code,
 * getCreatedByDisplayName joins the creator's name and ID, and parseJSON copies the stored columns
 * into an org.json object. The creator's ID and name and the three unique-constraint strings stay
 * out of that JSON and are reached only through their accessors.
 */
package com.fenmetia.tm.data;

import java.sql.Timestamp;
import org.json.JSONObject;

/**
 * One row of the attachment table, mapped by name (BeanPropertyRowMapper) from AttachmentDao's
 * select list. Attachment type 1 is a link (content_url), 2 an uploaded file.
 */
public class Attachment {

	private int companyKey;
	private int attachmentObjKey;
	private int parentObjKey;
	private int parentType;
	private Timestamp createdAt;
	private int createdBy;
	private String attachmentName;
	private String fileName;
	private String fileType;
	private int attachmentSize;
	private String mimeType;
	private String contentUrl;
	/**
	 * Any code other than 1 or 2, including the default 0 of a bean never set, makes isUrl and
	 * isFile both false.
	 */
	private int attachmentType;
	/**
	 * createdById alone decides the display format: when it is null the name is shown without an
	 * ID.
	 */
	private String createdById;
	private String createdByName;
	private String uniqueConstraintfirst;
	private String uniqueConstraintSecond;
	private String uniqueConstraintThird;

	public boolean isUrl() {
		return this.attachmentType == 1;
	}

	public boolean isFile() {
		return this.attachmentType == 2;
	}

	/** The creator as "name (id)", or the bare name when the creator has no tm_user row. */
	public String getCreatedByDisplayName() {
		// Example: name "N" with ID "7" gives "N (7)"; with ID null, a null name gives "" rather
		// than the text "null".
		if (this.createdById == null) {
			return this.createdByName == null ? "" : this.createdByName;
		}
		return this.createdByName + " (" + this.createdById + ")";
	}

	/** The row's columns under their bean names; the creation time as epoch milliseconds. */
	public JSONObject parseJSON() {
		// A new object is built on each call, so callers may add keys to the result without
		// touching this bean.
		JSONObject json = new JSONObject();
		// The int columns are always present; one that was never set is written as 0.
		json.put("companyKey", this.companyKey);
		json.put("attachmentObjKey", this.attachmentObjKey);
		json.put("parentObjKey", this.parentObjKey);
		json.put("parentType", this.parentType);
		// A null creation time is written as 0L, so the createdAt key is present even when the
		// time is unknown, and readers cannot tell it apart from the epoch itself.
		json.put("createdAt", this.createdAt == null ? 0L : this.createdAt.getTime());
		json.put("createdBy", this.createdBy);
		// org.json drops a key whose put value is null, so a null attachmentName, fileName,
		// fileType, mimeType or contentUrl is missing from the JSON instead of appearing as null.
		json.put("attachmentName", this.attachmentName);
		json.put("fileName", this.fileName);
		json.put("fileType", this.fileType);
		json.put("attachmentSize", this.attachmentSize);
		json.put("mimeType", this.mimeType);
		json.put("contentUrl", this.contentUrl);
		json.put("attachmentType", this.attachmentType);
		return json;
	}

	public int getCompanyKey() {
		return companyKey;
	}

	public void setCompanyKey(int companyKey) {
		this.companyKey = companyKey;
	}

	public int getAttachmentObjKey() {
		return attachmentObjKey;
	}

	public void setAttachmentObjKey(int attachmentObjKey) {
		this.attachmentObjKey = attachmentObjKey;
	}

	public int getParentObjKey() {
		return parentObjKey;
	}

	public void setParentObjKey(int parentObjKey) {
		this.parentObjKey = parentObjKey;
	}

	public int getParentType() {
		return parentType;
	}

	public void setParentType(int parentType) {
		this.parentType = parentType;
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

	public String getAttachmentName() {
		return attachmentName;
	}

	public void setAttachmentName(String attachmentName) {
		this.attachmentName = attachmentName;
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

	public int getAttachmentSize() {
		return attachmentSize;
	}

	public void setAttachmentSize(int attachmentSize) {
		this.attachmentSize = attachmentSize;
	}

	public String getMimeType() {
		return mimeType;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	public String getContentUrl() {
		return contentUrl;
	}

	public void setContentUrl(String contentUrl) {
		this.contentUrl = contentUrl;
	}

	public int getAttachmentType() {
		return attachmentType;
	}

	public void setAttachmentType(int attachmentType) {
		this.attachmentType = attachmentType;
	}

	public String getCreatedById() {
		return createdById;
	}

	public void setCreatedById(String createdById) {
		this.createdById = createdById;
	}

	public String getCreatedByName() {
		return createdByName;
	}

	public void setCreatedByName(String createdByName) {
		this.createdByName = createdByName;
	}

	public String getUniqueConstraintfirst() {
		return uniqueConstraintfirst;
	}

	public void setUniqueConstraintfirst(String uniqueConstraintfirst) {
		this.uniqueConstraintfirst = uniqueConstraintfirst;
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
}
