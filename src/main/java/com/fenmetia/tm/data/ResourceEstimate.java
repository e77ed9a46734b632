/*
 * Pairs a resource usage with an optional category and skill level for showing in a form. The
 * category and skill level start null and are filled in through setRC and setSL after
 * construction. The FormBean methods write every readable property, suffixed by the serial number
 * when it is zero or more, and then mark the collected invalid labels.
 */
package com.fenmetia.tm.data;

import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.servlet.FormBean;
import com.fenmetia.framework.servlet.FormSetting;

import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.beanutils.PropertyUtilsBean;

public class ResourceEstimate implements FormBean {

	private ResourceCategoryBase rc;

	private SkillLevelBase sl;

	private ResourceUsage resUsage;

	/**
	 * Only the usage is set here; rc and sl stay null until their setters run.
	 */
	public ResourceEstimate(ResourceUsage resUsage) {
		this.resUsage = resUsage;
	}
	
	
	//getters and setters
	public void setRC(ResourceCategoryBase _rc) {
		this.rc = _rc;
	}

	public ResourceCategoryBase getRC() {
		return this.rc;
	}

	public void setSL(SkillLevelBase _sl) {

		this.sl = _sl;
	}

	public SkillLevelBase getSL() {
		return this.sl;
	}
	
	public ResourceUsage getResUsage() {
		return resUsage;
	}

	public void setResUsage(ResourceUsage resUsage) {
		this.resUsage = resUsage;
	}
	
	//implements FormBean
	private int beanSerialNumber = -1;

	@Override
	public void setBeanSerialNumber(int serialNumber) {
		this.beanSerialNumber = serialNumber;
	}

	public int getBeanSerialNumber() {
		return this.beanSerialNumber;
	}

	/**
	 * Marked names are kept with duplicates and mapped to column names only when toFormSetting
	 * runs.
	 */
	private List<String> invalidFieldNames = new ArrayList<String>();

	@Override
	public void markLabel(String name) {

		this.invalidFieldNames.add(name);
	}

	private void markFormSettingLabel(FormSetting fs) {

		for(String label : this.invalidFieldNames) {

			fs.markLabel(this.computeInputColumnName(label));

		}
	}

	private PropertyUtilsBean pUtil = new PropertyUtilsBean();

	@Override
	public String getValue(String name) {

		try {
			// While rc or sl is still null, toString fails inside the try and the value becomes
			// "".
			Object property = pUtil.getSimpleProperty(this, name);
			return property.toString();

		} catch(Exception e) {
			return "";
		}
	}

	private String computeInputColumnName(String propertyName) {

		// Serial -1, the default, leaves the converted name bare; serial 2 appends "_2".
		if(this.beanSerialNumber < 0) {
			return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName);

		} else {
			return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName) + "_" + this.beanSerialNumber;
		}
	}

	@Override
	public void toFormSetting(FormSetting fs) {
		try {

			PropertyDescriptor[] descriptors = pUtil.getPropertyDescriptors(this);

			for(int i = 0; i < descriptors.length; i++) {

				String propertyName = descriptors[i].getName();

				String inputColumnName = this.computeInputColumnName(propertyName);
				String inputColumnValue = this.getValue(propertyName);

				fs.put(inputColumnName, inputColumnValue);

			}
		} catch(Exception e) {
			// do nothing

		}

		// Mark the invalid fields
		this.markFormSettingLabel(fs);
	}
	
	//end implementation

	public ResourceEstimate() {}
}
