/*
 * Holds one row read by the row mapper in this package: four int columns and the uda_setting text.
 * It is a plain mutable bean with no validation or derived values, so each field holds exactly
 * what the mapper or a caller last set.
 */
package com.fenmetia.tm.server.migration.mars_uda_def_add_showTotalOnSummary;

public class MarsUdaDefMigration {

	private int companyKey;
	private int parentObjKey;
	private int udaRefNo;
	private int udaSet;
	/**
	 * Null when the uda_setting column is SQL NULL, because the mapper reads it with getString.
	 */
	private String udaSetting;
	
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

    public int getUdaRefNo() {
        return udaRefNo;
    }

    public void setUdaRefNo(int udaRefNo) {
        this.udaRefNo = udaRefNo;
    }

    public int getUdaSet() {
        return udaSet;
    }

    public void setUdaSet(int udaSet) {
        this.udaSet = udaSet;
    }

    public String getUdaSetting() {
        return udaSetting;
    }

    public void setUdaSetting(String udaSetting) {
        this.udaSetting = udaSetting;
    }

	
}
