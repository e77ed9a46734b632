package com.fenmetia.tm.data;

import java.sql.Timestamp;

/**
 * One change record of a project's daily-report contract, mapped by name (BeanPropertyRowMapper)
 * from DailyReportDao.loadDailyReportContractModLogs: the row's columns plus the modifying user's
 * id and name (aliases modifiedById, modifiedByName). Sent to the client as JSON.
 */
public class DailyReportContractModLog {
	private int companyKey;
	private int projObjKey;
	private Timestamp modifiedAt;
	private int modifiedBy;
	private String modifiedById;
	private String modifiedByName;
	private String reason;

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

	public Timestamp getModifiedAt() {
		return modifiedAt;
	}

	public void setModifiedAt(Timestamp modifiedAt) {
		this.modifiedAt = modifiedAt;
	}

	public int getModifiedBy() {
		return modifiedBy;
	}

	public void setModifiedBy(int modifiedBy) {
		this.modifiedBy = modifiedBy;
	}

	public String getModifiedById() {
		return modifiedById;
	}

	public void setModifiedById(String modifiedById) {
		this.modifiedById = modifiedById;
	}

	public String getModifiedByName() {
		return modifiedByName;
	}

	public void setModifiedByName(String modifiedByName) {
		this.modifiedByName = modifiedByName;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}
}
