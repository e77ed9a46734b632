/*
 * Holds one log entry as a mutable bean with a plain getter and setter per field and no logic, so
 * a column whose name matches a setter is all that fills it.
 */
package com.fenmetia.tm.data;

import java.sql.Timestamp;

/**
 * One change log entry of a finance record, mapped by name from FinanceLogDao's select list.
 */
public class FinanceLog {

	private int financeObjKey;
	private Timestamp modifiedAt;
	/**
	 * The modifying user's numeric key; modifiedByName and modifiedById carry that user's name and
	 * ID beside it.
	 */
	private int modifiedBy;
	private String modifiedByName;
	private String modifiedById;
	/**
	 * Free text as stored; null when the row has none.
	 */
	private String reason;

	public int getFinanceObjKey() {
		return financeObjKey;
	}

	public void setFinanceObjKey(int financeObjKey) {
		this.financeObjKey = financeObjKey;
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

	public String getModifiedByName() {
		return modifiedByName;
	}

	public void setModifiedByName(String modifiedByName) {
		this.modifiedByName = modifiedByName;
	}

	public String getModifiedById() {
		return modifiedById;
	}

	public void setModifiedById(String modifiedById) {
		this.modifiedById = modifiedById;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}
}
