/*
 * Represents an expense entry of a finance record, adding budget and vendor details and mapping
 * the generic primary key onto expenseObjKey. Under NON_NULL, null strings are left out of the
 * JSON, while the int fields are always written.
 */
package com.fenmetia.tm.data;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class FinanceExpense extends FinanceRecord {
	private int expenseObjKey;
	private String budgetCode;
	private int vendorKey;
	private String vendorId;
	private String vendorName;
	public int getExpenseObjKey() {
		return expenseObjKey;
	}
	public void setExpenseObjKey(int expenseObjKey) {
		this.expenseObjKey = expenseObjKey;
	}
	public String getBudgetCode() {
		return budgetCode;
	}
	public void setBudgetCode(String budgetCode) {
		this.budgetCode = budgetCode;
	}
	public int getVendorKey() {
		return vendorKey;
	}
	public void setVendorKey(int vendorKey) {
		this.vendorKey = vendorKey;
	}
	public String getVendorId() {
		return vendorId;
	}
	public void setVendorId(String vendorId) {
		this.vendorId = vendorId;
	}
	public String getVendorName() {
		return vendorName;
	}
	public void setVendorName(String vendorName) {
		this.vendorName = vendorName;
	}
	/**
	 * Marked ignored so Jackson leaves primaryKey out of the JSON and the key appears only as
	 * expenseObjKey. setPrimaryKey writes the same field.
	 */
	@JsonIgnore
	public int getPrimaryKey() {
		return expenseObjKey;
	}
	@Override
	public void setPrimaryKey(int primaryKey) {
		this.expenseObjKey = primaryKey;
	}	
}
