/*
 * Holds, for one company and wsaObjKey, the two issue type keys for leave requests and leave
 * records, and implements FormBean like the other form beans here. toFormSetting copies each
 * readable property into a FormSetting under a column name derived from the property name,
 * suffixed with beanSerialNumber when that is 0 or more, then marks the columns for names given to
 * markLabel. All four data getters carry @JsonIgnore, which hides them only from Jackson
 * serialization; toFormSetting still reads them through bean introspection.
 */
package com.fenmetia.tm.data;

import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.servlet.FormBean;
import com.fenmetia.framework.servlet.FormSetting;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.beans.PropertyDescriptor;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.beanutils.PropertyUtilsBean;

/**
 * 請假管理-請假單與請假紀錄單工作類別
 */
public class LeaveManageIssueType implements FormBean {	
	private int companyKey;
	private int wsaObjKey;
	private int leaveIssueType;
	private int leaveRecordIssueType;
	
	public LeaveManageIssueType(){
		
	}
	
	/**
	 * Copies only the four key fields, so the copy starts with beanSerialNumber -1 and no marked
	 * labels; a null argument throws NullPointerException.
	 */
	public LeaveManageIssueType(LeaveManageIssueType extendLeaveManageIssueType){
		companyKey = extendLeaveManageIssueType.getCompanyKey();
		wsaObjKey = extendLeaveManageIssueType.getWsaObjKey();
		leaveIssueType  = extendLeaveManageIssueType.getLeaveIssueType();
		leaveRecordIssueType = extendLeaveManageIssueType.getLeaveRecordIssueType();
	}
	
	@JsonIgnore
	public int getCompanyKey() {
		return companyKey;
	}
	public void setCompanyKey(int companyKey) {
		this.companyKey = companyKey;
	}
	@JsonIgnore
	public int getWsaObjKey() {
		return wsaObjKey;
	}
	public void setWsaObjKey(int wsaObjKey) {
		this.wsaObjKey = wsaObjKey;
	}
	@JsonIgnore
	public int getLeaveIssueType() {
		return leaveIssueType;
	}
	public void setLeaveIssueType(int leaveIssueType) {
		this.leaveIssueType = leaveIssueType;
	}
	@JsonIgnore
	public int getLeaveRecordIssueType() {
		return leaveRecordIssueType;
	}
	public void setLeaveRecordIssueType(int leaveRecordIssueType) {
		this.leaveRecordIssueType = leaveRecordIssueType;
	}
	/**
	 * Example: serial number 1 turns each converted column name into that name plus "_1", while -1
	 * leaves names unsuffixed.
	 */
	private int beanSerialNumber = -1;
	
	@Override
	public void setBeanSerialNumber(int serialNumber) {
		this.beanSerialNumber = serialNumber;
	}
	@JsonIgnore
	public int getBeanSerialNumber() {
		return this.beanSerialNumber;
	}
	
	/**
	 * Stores property names, duplicates included; they become column names in
	 * markFormSettingLabel, using the serial number current at that time.
	 */
	private List<String> invalidFieldNames = new LinkedList<>();

	@Override
	public void markLabel(String name) {
		invalidFieldNames.add(name);
	}
	
	private void markFormSettingLabel(FormSetting fs) {
		for(String label : invalidFieldNames) {
			fs.markLabel(computeInputColumnName(label));
		}
	}
	
	private PropertyUtilsBean pUtil = new PropertyUtilsBean();

	@Override
	public String getValue(String name) {
		try {
			// A null value or an unknown property name ends in the catch and yields "".
			return pUtil.getSimpleProperty(this, name).toString();
		}catch(Exception e) {
			return "";
		}
	}

	private String computeInputColumnName(String propertyName) {
		if (this.beanSerialNumber < 0) {
			return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName);
		} else {
			return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName) 
					+ "_"
					+ this.beanSerialNumber;
		}
	}
	
	@Override
	public void toFormSetting(FormSetting fs) {
		try {
			PropertyDescriptor[] descriptors = pUtil.getPropertyDescriptors(this);
			for (int i=0; i<descriptors.length; i++) {
				String propertyName = descriptors[i].getName();
				String inputColumnName = computeInputColumnName(propertyName);
				fs.put(inputColumnName, getValue(propertyName));
			}
		}catch(Exception e) {}
		
		markFormSettingLabel(fs);
	}
}
