/*
 * Extends Folder with three access lists for doc-base folders: collaborating subteams, internal
 * organizations and internal user groups. The long constructor fills the inherited protected
 * fields directly along with the new ones, and the accessors get and set each list.
 */
package com.fenmetia.tm.data;

import java.sql.Timestamp;

public class DocBaseFolder extends Folder{
	
	//協同廠商權限列表
	protected String subteamAccessList;
	//internal organization在doc base的folder權限
	protected String orgAccessList;
	//internal group在doc base的folder權限
	protected String userGroupAccessList;

	public DocBaseFolder() {
		// Runs Folder's no-arg constructor; all three lists start null.
		super();
	}

	public DocBaseFolder(int folderObjKey, int companyKey, int projObjKey, int taskObjKey, int parentObjKey, Timestamp createdAt,
			int createdBy, Timestamp lastModifiedAt, boolean archived, String folderType, int folderTypeKey, String folderName,
	        String accessList,boolean isPDFConfidential,String subteamAccessList, String orgAccessList,String userGroupAccessList
	        ,boolean isPDFDownloadable,String PDFWatermarkUserFlag,String PDFWatermarkTimeFlag,String onlyShowDocAfterProcessFlag) {
		// The implicit super() runs before these assignments, so any defaults Folder's no-arg
		// constructor sets for these fields are overwritten by the arguments.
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
		this.subteamAccessList = subteamAccessList;
		this.orgAccessList = orgAccessList;
		this.userGroupAccessList = userGroupAccessList;
		this.isPDFDownloadable = isPDFDownloadable;
		this.PDFWatermarkUserFlag = PDFWatermarkUserFlag;
		this.PDFWatermarkTimeFlag = PDFWatermarkTimeFlag;
		this.onlyShowDocAfterProcessFlag = onlyShowDocAfterProcessFlag;
	}

	public String getSubteamAccessList() {
		// Returns the stored value, which may be null; there is no mapping to "".
		return subteamAccessList;
	}

	public void setSubteamAccessList(String subteamAccessList) {
		this.subteamAccessList = subteamAccessList;
	}

	public String getOrgAccessList() {
		return orgAccessList;
	}
	
	public void setOrgAccessList(String orgAccessList) {
		this.orgAccessList = orgAccessList;
	}

	public String getUserGroupAccessList() {
		return userGroupAccessList;
	}
	

	/**
	 * The argument, whatever its parameter name, goes only into userGroupAccessList; orgAccessList
	 * is left unchanged.
	 */
	public void setUserGroupAccessList(String orgAccessList) {
		this.userGroupAccessList = orgAccessList;
	}
	
	

}
