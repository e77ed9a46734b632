/*
 * Carries the isShowTask string for one combination of company, project, task and issue-type keys.
 * It exposes that record as a form bean: properties are introspected, input column names get an
 * optional serial suffix, each value is written as a string, and recorded labels are then marked.
 */
package com.fenmetia.tm.data;

import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.servlet.FormBean;
import com.fenmetia.framework.servlet.FormSetting;

import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.beanutils.PropertyUtilsBean;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProjTaskShowSetting implements FormBean {
	private Logger _cat = LoggerFactory.getLogger(this.getClass());

	private int companyKey;

	private int projObjKey;

	private int taskObjKey;

	private int issueTypeKey;

	private String isShowTask;

	public ProjTaskShowSetting() {
	}

	/**
	 * Copies only the five data fields. The copy starts with serial number -1 and no recorded
	 * labels, whatever the source held. A null argument throws NullPointerException, and a null
	 * isShowTask stays null in the copy.
	 */
	public ProjTaskShowSetting(ProjTaskShowSetting extendProjTaskShowSetting) {
		this.companyKey = extendProjTaskShowSetting.getCompanyKey();
		this.projObjKey = extendProjTaskShowSetting.getProjObjKey();
		this.taskObjKey = extendProjTaskShowSetting.getTaskObjKey();
		this.issueTypeKey = extendProjTaskShowSetting.getIssueTypeKey();
		this.isShowTask = extendProjTaskShowSetting.getIsShowTask();
	}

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

	public int getTaskObjKey() {
		return taskObjKey;
	}

	public void setTaskObjKey(int taskObjKey) {
		this.taskObjKey = taskObjKey;
	}

	public int getIssueTypeKey() {
		return issueTypeKey;
	}

	public void setIssueTypeKey(int issueTypeKey) {
		this.issueTypeKey = issueTypeKey;
	}

	/**
	 * Returns the field as is, with no empty-string fallback. A null value reaches getValue, where
	 * toString fails, and the form output gets an empty string.
	 */
	public String getIsShowTask() {
		return this.isShowTask;
	}

	public void setIsShowTask(String isShowTask) {
		this.isShowTask = isShowTask;
	}

	private int beanSerialNumber = -1;
	@Override
	public void setBeanSerialNumber(int serialNumber) {
		this.beanSerialNumber = serialNumber;
	}
	public int getBeanSerialNumber() {
		return beanSerialNumber;
	}
	private List<String> invalidFieldNames = new ArrayList<String>();

	@Override
	public void markLabel(String name) {
		invalidFieldNames.add(name);
	}

	private void markFormSettingLabel(FormSetting fs) {
		for (String label : invalidFieldNames) {
			fs.markLabel(computeInputColumnName(label));
		}
	}

	private PropertyUtilsBean pUtil = new PropertyUtilsBean();

	@Override
	public String getValue(String name) {
		try {
			return (pUtil.getSimpleProperty(this, name)).toString();
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * With no serial number set, the converted name is used alone; with serial number 2 it becomes
	 * that name plus "_2".
	 */
	private String computeInputColumnName(String propertyName) {
		if (beanSerialNumber < 0)
			return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName);
		else
			return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName) + "_" + beanSerialNumber;
	}

	@Override
	public void toFormSetting(FormSetting fs) {
		try {
			PropertyDescriptor[] descriptors = pUtil.getPropertyDescriptors(this);
			for (int i = 0; i < descriptors.length; i++) {
				String propertyName = descriptors[i].getName();
				String inputColumnName = computeInputColumnName(propertyName);
				fs.put(inputColumnName, getValue(propertyName));
			}
		} catch (Exception e) {
		}
		markFormSettingLabel(fs);
	}
}
