/*
 * Abstract base for attribute definitions exposing view flags, ordering numbers and value
 * formatting; concrete subclasses must supply compareTo, declared through raw Comparable but not
 * implemented here.
 */
package com.fenmetia.tm.data;

public abstract class CommonAttributeDef implements Comparable {
	protected CompanyOBS companyOBS;
	public abstract int getCompanyKey();
	public abstract String getName();
	public abstract String formatAttributeValue(String value);
	public abstract boolean isInDetailView();
	public abstract boolean isInSummaryView();
	public abstract boolean isRequired();
	public abstract int getRefNo();
	public abstract int getSeqNo();
	public abstract int getType();
	public abstract int getParentObjKey();
	public abstract int getCategory();
	public abstract int getUdaSet();
	
	public abstract void setSeqNo(int seqNo);
	
	public void setCompanyOBS(CompanyOBS _companyOBS){
		this.companyOBS = _companyOBS;
	}
}
