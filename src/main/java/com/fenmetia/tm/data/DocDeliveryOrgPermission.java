/*
 * Holds whether an organisation, within a company, is marked as an authorised member for document
 * delivery, and exposes it as a FormBean. The copy constructor duplicates the three data fields.
 * toFormSetting writes each bean property into a FormSetting under a column name built by CtuUtil,
 * suffixed by the serial number when it is 0 or more. It then marks the names collected through
 * markLabel.
 */
package com.fenmetia.tm.data;

import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.servlet.FormBean;
import com.fenmetia.framework.servlet.FormSetting;

import java.beans.PropertyDescriptor;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.beanutils.PropertyUtilsBean;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DocDeliveryOrgPermission implements FormBean {
	private Logger _cat = LoggerFactory.getLogger(getClass());

	private int companyKey;
	private int orgObjKey;
	private String isAuthorizedMember;

	public DocDeliveryOrgPermission() {
	}

	/**
	 * Copies only the data fields; the copy starts with serial number -1 and no marked fields.
	 */
	public DocDeliveryOrgPermission(DocDeliveryOrgPermission extendDocDeliveryOrgPermission) {
		this.companyKey = extendDocDeliveryOrgPermission.getCompanyKey();
		this.orgObjKey = extendDocDeliveryOrgPermission.getOrgObjKey();
		this.isAuthorizedMember = extendDocDeliveryOrgPermission.getIsAuthorizedMember();
	}

	public int getCompanyKey() {
		return companyKey;
	}

	public void setCompanyKey(int companyKey) {
		this.companyKey = companyKey;
	}

	public int getOrgObjKey() {
		return orgObjKey;
	}

	public void setOrgObjKey(int orgObjKey) {
		this.orgObjKey = orgObjKey;
	}

	/**
	 * Kept as a String and returned unchanged, so it may be null; getValue turns null into an
	 * empty string.
	 */
	public String getIsAuthorizedMember() {
		return isAuthorizedMember;
	}

	public void setIsAuthorizedMember(String isAuthorizedMember) {
		this.isAuthorizedMember = isAuthorizedMember;
	}

	/********************************************************************************************
	 * FormBean interface implements.
	 */
	private int beanSerialNumber = -1;

	public void setBeanSerialNumber(int serialNumber) {
		beanSerialNumber = serialNumber;
	}

	public int getBeanSerialNumber() {
		return beanSerialNumber;
	}

	/**
	 * Entries are property names kept in call order, and repeats are kept. They are converted to
	 * column names only when marking.
	 */
	private List<String> invalidFieldNames = new LinkedList<String>();

	/** 標記欄位顯示顏色。 */
	public void markLabel(String name) {
		invalidFieldNames.add(name);
	}

	private void markFormSettingLabel(FormSetting fs) {
		for (String _name : invalidFieldNames) {
			fs.markLabel(this.computeInputColumnName(_name));
		}
	}

	private PropertyUtilsBean pUtil = new PropertyUtilsBean();

	/** 取得欄位值。 */
	public String getValue(String name) {
		try {
			return pUtil.getSimpleProperty(this, name).toString();
		} catch (Exception ex) {
		}
		return "";
	}

	/**
	 * A serial number of -1 gives the bare converted name; 5 gives that name followed by "_5".
	 */
	private String computeInputColumnName(String propertyName) {
		if (beanSerialNumber < 0) {
			return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName);
		} else {
			return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName) + "_" + beanSerialNumber;
		}
	}

	/**
	 * 將 Bean 放入 FormSetting 物件並標記無效欄位。
	 */
	public void toFormSetting(FormSetting fs) {
		try {
			PropertyDescriptor[] descriptors = pUtil.getPropertyDescriptors(this);
			for (int i = 0; i < descriptors.length; i++) {
				String propertyName = descriptors[i].getName();
				String inputColumnName = this.computeInputColumnName(propertyName);
				// getValue never throws, so a null or unreadable property becomes an empty-string
				// entry rather than ending the loop.
				fs.put(inputColumnName, getValue(propertyName));
			}
		} catch (Exception ex) {
		}
		markFormSettingLabel(fs);
	}
}
