/*
 * Gives a finance view of a project: identity, status, archive and virtual flags, and attachment
 * count. Jackson serializes it and omits null strings.
 */
package com.fenmetia.tm.data;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class FinanceProject {
	/**
	 * Only these two status values are defined. isClosed is true for 1 alone, so 0 or any other
	 * number counts as not closed.
	 */
	public static final int FINANCE_PROJECT_STATUS_IN_PROGRESS = 0;
	public static final int FINANCE_PROJECT_STATUS_CLOSED = 1;																									
	private int companyKey;
	private int projObjKey;
	private String projName;
	private String projId;
	private int status; 
	private boolean archived;
	private boolean nonVirtual;
	private int attachmentCount;
	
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
	public String getProjName() {
		return projName;
	}
	public void setProjName(String projName) {
		this.projName = projName;
	}
	public String getProjId() {
		return projId;
	}
	
	public void setProjId(String projId) {
		this.projId = projId;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	
	/**
	 * As a public boolean is-method, this also appears in Jackson output as a derived closed
	 * property.
	 */
	public boolean isClosed( ) {
		return this.status ==  FINANCE_PROJECT_STATUS_CLOSED;							
	}

	/**
	 * Keeps archived out of the JSON even though it has a setter. The other primitive fields are
	 * always written, since they cannot be null.
	 */
	@JsonIgnore
	public boolean isArchived() {
		return this.archived;
	}
	public void setArchived(boolean archived) {
		this.archived = archived;
	}
	public boolean isNonVirtual() {
		return nonVirtual;
	}
	public void setNonVirtual(boolean nonVirtual) {
		this.nonVirtual = nonVirtual;
	}
	public int getAttachmentCount() {
		return attachmentCount;
	}
	public void setAttachmentCount(int attachmentCount) {
		this.attachmentCount = attachmentCount;
	}											
}
