package com.fenmetia.tm.data;

import java.sql.Timestamp;

/**
 * Data object for a file attached to an issue. getFileType and getOriginalFileName parse
 * appShortData on every call, so appShortData must be set before either is used.
 */
public class TagFile {
	/** the company to which the file belongs */
	private int companyKey;
	/** the unique identifier of the file in the tag file table */
	private int tagFileObjKey;
	/** the type of the issue to which the file belongs */
	private int issueTypeKey;
	/** the time when the file is created */
	private Timestamp createdAt;
	/** the ID of user who uploads the file */
	private int createdBy;
	/** the size of the file in bytes */
	private int fileSize;
	/** the ID of user who uploads the file*/
	private String createdById;
	/** the login name of user who uploads the file*/
	private String createdByName;
	/** the data of the file*/
	private String appLongData;
	/** the information about the file, including file name and file type*/
	private String appShortData;
	/** the type of the quality issue to which the file belongs*/
	private int qualityIssueType;

	/**
	 * Get the original file name
	 * @return the original file name
	 */
	public String getOriginalFileName() {
		// appShortData is read as two leading characters, then the file type up to the first ';',
		// then the file name up to the last ';' (the name may hold ';') or the end. Example: in
		// "xxpdf;report.pdf;9" the ';' sits at 5 and 16, giving "report.pdf". A null appShortData
		// throws NullPointerException.
		int pos0 = appShortData.indexOf(';', 2);
		
		// The last ';' is looked for whenever the first one was found, even when the type is
		// empty (pos0 equal to 2).
		int pos1 = -1;
		if (pos0 >= 2)
			pos1 = appShortData.lastIndexOf(';');

		// Null when there is no ';' at index 2 or later, which includes any string shorter than
		// three characters.
		if (pos0 == -1 || pos0 <= 1) {
			return null;
		} else {
			if(pos1 != -1 && pos1 > pos0) {
				return appShortData.substring(pos0 + 1, pos1);
			}
			else {
				// Without a second ';', everything after the first one is the name. For
				// "xxpdf;report.pdf" that is "report.pdf".
				return appShortData.substring(pos0 + 1);
			}
		}
	}

	/**
	 * Get the file type
	 * @return the file type
	 */
	public String getFileType() {
		// Same layout as getOriginalFileName. For "xxpdf;report.pdf;9" the type is substring(2,
		// 5), "pdf". A ';' at index 2 gives an empty type, "", not null.
		int pos0 = appShortData.indexOf(';', 2);
		if (pos0 == -1 || pos0 <= 1) {
			return null;
		} else {
			return appShortData.substring(2, pos0);
		}
	}

	/**
	 * Get the company key to which the file belongs
	 * @return the company key
	 */
	public int getCompanyKey() {
		return companyKey;
	}

	/**
	 * Set the company key to which the file belongs
	 * @param companyKey is the company key
	 */
	public void setCompanyKey(int companyKey) {
		this.companyKey = companyKey;
	}

	/**
	 * Get the unique identifier of the file in the tag file table
	 * @return the unique identifier of the file in the tag file table
	 */
	public int getTagFileObjKey() {
		return tagFileObjKey;
	}

	/**
	 * Set the unique identifier of the file in the tag file table
	 * @param tagFileObjKey be the unique identifier of the file in the tag file table
	 */
	public void setTagFileObjKey(int tagFileObjKey) {
		this.tagFileObjKey = tagFileObjKey;
	}

	/**
	 * Get the type of the issue to which the file belongs
	 * @return the type of the issue to which the file belongs
	 */
	public int getIssueTypeKey() {
		return issueTypeKey;
	}

	/**
	 * Set the type of the issue to which the file belongs
	 * @param issueTypeKey be the type of the issue to which the file belongs
	 */
	public void setIssueTypeKey(int issueTypeKey) {
		this.issueTypeKey = issueTypeKey;
	}

	/**
	 * Get the time when the file is created
	 * @return the time when the file is created
	 */
	public Timestamp getCreatedAt() {
		return createdAt;
	}

	/**
	 * Set the time when the file is created
	 * @param createdAt be the time when the file is created
	 */
	public void setCreatedAt(Timestamp createdAt) {
		this.createdAt = createdAt;
	}

	/**
	 * Get the ID of user who uploads the file
	 * @return the ID of user who uploads the file
	 */
	public int getCreatedBy() {
		return createdBy;
	}

	/**
	 * Set the ID of user who uploads the file
	 * @param createdBy be the ID of user who uploads the file
	 */
	public void setCreatedBy(int createdBy) {
		this.createdBy = createdBy;
	}

	/**
	 * Get the size of the file in bytes
	 * @return the size of the file in bytes
	 */
	public int getFileSize() {
		return fileSize;
	}

	/**
	 * Set the size of the file in bytes
	 * @param fileSize be the size of the file in bytes
	 */
	public void setFileSize(int fileSize) {
		this.fileSize = fileSize;
	}

	/**
	 * Get the ID of user who uploads the file
	 * @return the ID of user who uploads the file
	 */
	public String getCreatedById() {
		return createdById;
	}

	/**
	 * Set the ID of user who uploads the file
	 * @param createdById be the ID of user who uploads the file
	 */
	public void setCreatedById(String createdById) {
		this.createdById = createdById;
	}

	/**
	 * Get the login name of user who uploads the file
	 * @return the login name of user who uploads the file
	 */
	public String getCreatedByName() {
		return createdByName;
	}

	/**
	 * Set the login name of user who uploads the file
	 * @param createdByName be the the login name of user who uploads the file
	 */
	public void setCreatedByName(String createdByName) {
		this.createdByName = createdByName;
	}

	/**
	 * Get the data of the file
	 * @return the data of the file
	 */
	public String getAppLongData() {
		return appLongData;
	}

	/**
	 * Set the data of the file
	 * @param appLongData be the data of the file
	 */
	public void setAppLongData(String appLongData) {
		this.appLongData = appLongData;
	}

	/**
	 * Get the information about the file, including file name and file type
	 * @return the information about the file
	 */
	public String getAppShortData() {
		return appShortData;
	}

	/**
	 * Set the information about the file, including file name and file type
	 * @param appShortData be the information about the file
	 */
	public void setAppShortData(String appShortData) {
		this.appShortData = appShortData;
	}

	/**
	 * Get the type of the quality issue to which the file belongs
	 * @return the type of the quality issue to which the file belongs
	 */
	public int getQualityIssueType() {
		return qualityIssueType;
	}

	/**
	 * Set the type of the quality issue to which the file belongs
	 * @param qualityIssueType be the type of the quality issue to which the file belongs
	 */
	public void setQualityIssueType(int qualityIssueType) {
		this.qualityIssueType = qualityIssueType;
	}

	/**
	 * Generate the string representation of the Object
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return "TagFile [companyKey=" + companyKey + ", tagFileObjKey="
				+ tagFileObjKey + ", issueTypeKey=" + issueTypeKey
				+ ", createdAt=" + createdAt + ", createdBy=" + createdBy
				+ ", fileSize=" + fileSize + ", createdById=" + createdById
				+ ", createdByName=" + createdByName + ", appLongData="
				+ appLongData + ", appShortData=" + appShortData
				+ ", qualityIssueType=" + qualityIssueType + "]";
	}
}
