/*
 * Holds one issue type group's keys, name, enable flag and sort order, and copies them into a
 * FormSetting as form input values. toFormSetting walks every readable bean property, turns each
 * name into an input column name through computeInputColumnName, and stores the string from
 * getValue. Afterwards it marks the input columns for the property names collected by markLabel.
 * Both steps read beanSerialNumber, so it should be set before toFormSetting runs.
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

public class IssueTypeGroup implements FormBean {
	
	private int companyKey;
	private int issueTypeGroupKey;
	private String issueTypeGroupName;
	/**
	 * Raw flag text. Only the exact text "Y" counts as enabled in isEnable(), so null, "y" or "N"
	 * all read as disabled.
	 */
	private String isEnable;
	private Integer groupSortOrder;
	
	@JsonIgnore
	public int getCompanyKey() {
		return companyKey;
	}
	
	public void setCompanyKey(int companyKey) {
		this.companyKey = companyKey;
	}
	
	public int getIssueTypeGroupKey() {
		return issueTypeGroupKey;
	}
	
	public void setIssueTypeGroupKey(int issueTypeGroupKey) {
		this.issueTypeGroupKey = issueTypeGroupKey;
	}
	
	public String getIssueTypeGroupName() {
		return issueTypeGroupName;
	}
	
	public void setIssueTypeGroupName(String issueTypeGroupName) {
		this.issueTypeGroupName = issueTypeGroupName;
	}
	
	@JsonIgnore
	public String getIsEnable() {
		return isEnable;
	}
	
	public void setIsEnable(String isEnable) {
		this.isEnable = isEnable;
	}
	
	/**
	 * Bean introspection sees this boolean getter as a separate "enable" property, so
	 * toFormSetting writes both the raw flag and "true" or "false".
	 */
	public boolean isEnable() {
		return (isEnable !=null && isEnable.equals("Y")?true:false);
	}
	
	public Integer getGroupSortOrder() {
		return groupSortOrder;
	}

	public void setGroupSortOrder(Integer groupSortOrder) {
		this.groupSortOrder = groupSortOrder;
	}

	protected IssueType issueType;
	
	/**
	 * -1 means no suffix; any value of 0 or more adds "_" and the number to every input column
	 * name.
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
	 * Holds property names, not column names, and keeps duplicates; conversion waits until
	 * toFormSetting, so it uses the serial number current at that time.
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
			// A missing property or a null value (toString on null throws) both end in the catch
			// and give "".
			return pUtil.getSimpleProperty(this, name).toString();
		}catch(Exception e) {
			return "";
		}
	}

	private String computeInputColumnName(String propertyName) {
		// Example: with serial number 3, the converted name of issueTypeGroupName gets "_3"
		// appended; serial 0 still appends "_0" because only negatives skip the suffix.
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
