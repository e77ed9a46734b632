/*
 * Carries three special-item texts for one company and root (weather, work and other), with an
 * emptiness check for each. Its form-bean methods have empty bodies, so it writes nothing to a
 * FormSetting.
 */
package com.fenmetia.tm.data;

import com.fenmetia.framework.servlet.FormBean;
import com.fenmetia.framework.servlet.FormSetting;

public class DailyReportSpecificItem implements FormBean{
	private int companyKey;//公司objKey
	private int rootObjKey;//目錄或工程objKey
	private String firstSpecificItem;//天氣型特殊事項
	private String secondSpecificItem;//作業型特殊事項
	private String thirdSpecificItem;//其他特殊事項
	
	/**
	 * Leaves all three texts null, so the setters must run before any empty check.
	 */
	public DailyReportSpecificItem() {}
	
	public DailyReportSpecificItem(int companyKey, int rootObjKey, String firstSpecificItem, String secondSpecificItem, String thirdSpecificItem) {
		this.companyKey = companyKey;
		this.rootObjKey = rootObjKey;
		this.firstSpecificItem = firstSpecificItem;
		this.secondSpecificItem = secondSpecificItem;
		this.thirdSpecificItem = thirdSpecificItem;
	}
	
	public String getFirstSpecificItem() {
		return firstSpecificItem;
	}
	public void setFirstSpecificItem(String firstSpecificItem) {
		this.firstSpecificItem = firstSpecificItem;
	}
	public String getSecondSpecificItem() {
		return secondSpecificItem;
	}
	public void setSecondSpecificItem(String secondSpecificItem) {
		this.secondSpecificItem = secondSpecificItem;
	}
	public String getThirdSpecificItem() {
		return thirdSpecificItem;
	}
	public void setThirdSpecificItem(String thirdSpecificItem) {
		this.thirdSpecificItem = thirdSpecificItem;
	}
	
	//確認天氣型特殊事項的選項是否為空
	public boolean isSpecificItemFirstEmpty() {
		// Trims first, so whitespace-only counts as empty; a null item throws NullPointerException
		// instead of returning true.
		if(firstSpecificItem.trim().isEmpty()) {
			return true;
		}
		return false;
	}
	
	//確認作業型特殊事項的選項是否為空
	public boolean isSpecificItemSecondEmpty() {
		if(secondSpecificItem.trim().isEmpty()) {
			return true;
		}
		return false;
	}
	
	//確認其他特殊事項的選項是否為空
	public boolean isSpecificItemThirdEmpty() {
		if(thirdSpecificItem.trim().isEmpty()) {
			return true;
		}
		return false;
	}

	@Override
	public void markLabel(String name) {
		
	}

	@Override
	public String getValue(String name) {
		// Returns null for every name, not a property value.
		return null;
	}

	@Override
	public void toFormSetting(FormSetting fs) {
		
	}

	@Override
	public void setBeanSerialNumber(int serialNumber) {
		
	}
}
