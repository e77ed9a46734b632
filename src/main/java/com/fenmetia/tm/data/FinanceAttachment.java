/*
 * Carries one attachment row as a mutable bean with a plain getter and setter per field and no
 * logic of its own. The row mapper fills it by matching each column name to a setter, so a column
 * with no matching setter is left out and the field keeps its default: 0 for numbers, null for
 * strings and timestamps.
 */
package com.fenmetia.tm.data;

import java.sql.Timestamp;

/**
 * One row of finance_attachment, mapped by name (BeanPropertyRowMapper) from FinanceAttachmentDao's
 * select: the table's columns plus the creator's created_by_id and created_by_name. Type 1 is an
 * uploaded file (file_name), type 2 a link (content_url).
 */
public class FinanceAttachment {
	/**
	 * Primitive ints, so a key that is never set reads 0.
	 */
	private int companyKey;
	private int parentObjKey;
	private int attachmentObjKey;
	/**
	 * The creator's numeric user key; createdById and createdByName carry that user's ID and name
	 * beside it.
	 */
	private int createdBy;
	private String createdById;
	private String createdByName;
	private Timestamp createdAt;
	private Timestamp lastModifiedAt;
	private String attachmentName;
	private String fileName;
	/**
	 * A long, so sizes beyond the int range of about 2 GB still fit.
	 */
	private long fileSize;
	private String mimeType;
	private String contentUrl;
	/**
	 * Compared as a plain int; a row whose type is never set reads 0, which is neither of the two
	 * types the class comment names.
	 */
	private int type;
	/**
	 * Held as text exactly as the row gives it; the bean computes and checks nothing.
	 */
	private String sha256;

	public int getCompanyKey() {
		return companyKey;
	}
	public void setCompanyKey(int companyKey) {
		this.companyKey = companyKey;
	}
	public int getParentObjKey() {
		return parentObjKey;
	}
	public void setParentObjKey(int parentObjKey) {
		this.parentObjKey = parentObjKey;
	}
	public int getAttachmentObjKey() {
		return attachmentObjKey;
	}
	public void setAttachmentObjKey(int attachmentObjKey) {
		this.attachmentObjKey = attachmentObjKey;
	}
	public int getCreatedBy() {
		return createdBy;
	}
	public void setCreatedBy(int createdBy) {
		this.createdBy = createdBy;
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
	public long getFileSize() {
		return fileSize;
	}
	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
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
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getSha256() {
		return sha256;
	}
	public void setSha256(String sha256) {
		this.sha256 = sha256;
	}
}
