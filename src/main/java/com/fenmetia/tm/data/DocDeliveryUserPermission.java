/*
 * Holds whether a user, within a company, is marked as an authorised member for document delivery,
 * and exposes it as a FormBean. toFormSetting copies each introspected property into a FormSetting
 * under a CtuUtil-derived column name. The name is suffixed with the serial number when that is 0
 * or more. toFormSetting then marks the fields recorded by markLabel.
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

public class DocDeliveryUserPermission implements FormBean {
	private Logger _cat = LoggerFactory.getLogger(getClass());

	private int companyKey;
	private int userKey;
	private String isAuthorizedMember;

	public DocDeliveryUserPermission() {
	}

	/**
	 * Copies the three data fields only; serial number and marked fields start fresh.
	 */
	public DocDeliveryUserPermission(DocDeliveryUserPermission extendDocDeliveryUserPermission) {
		this.companyKey = extendDocDeliveryUserPermission.getCompanyKey();
		this.userKey = extendDocDeliveryUserPermission.getUserKey();
		this.isAuthorizedMember = extendDocDeliveryUserPermission.getIsAuthorizedMember();
	}

	public int getCompanyKey() {
		return companyKey;
	}

	public void setCompanyKey(int companyKey) {
		this.companyKey = companyKey;
	}

	public int getUserKey() {
		return userKey;
	}

	public void setUserKey(int userKey) {
		this.userKey = userKey;
	}

	public String getIsAuthorizedMember() {
		return isAuthorizedMember;
	}

	public void setIsAuthorizedMember(String isAuthorizedMember) {
		this.isAuthorizedMember = isAuthorizedMember;
	}

	/*** FormBean interface implements. */
	private int beanSerialNumber = -1;

	public void setBeanSerialNumber(int serialNumber) {
		beanSerialNumber = serialNumber;
	}

	public int getBeanSerialNumber() {
		return beanSerialNumber;
	}

	/**
	 * Collects property names in call order, repeats included. They are converted to column names
	 * when toFormSetting runs, so the current serial number applies.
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
	 * With serial -1 the converted name is used alone; with 1 it becomes that name plus "_1".
	 */
	private String computeInputColumnName(String propertyName) {
		if (beanSerialNumber < 0) {
			return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName);
		} else {
			return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName) + "_" + beanSerialNumber;
		}
	}

	/** 將 Bean 放入 FormSetting 物件並標記無效欄位。 */
	public void toFormSetting(FormSetting fs) {
		try {
			PropertyDescriptor[] descriptors = pUtil.getPropertyDescriptors(this);
			for (int i = 0; i < descriptors.length; i++) {
				String propertyName = descriptors[i].getName();
				String inputColumnName = this.computeInputColumnName(propertyName);
				fs.put(inputColumnName, getValue(propertyName));
			}
		} catch (Exception ex) {
		}
		// Runs after the try, so marks are applied even if introspection failed.
		markFormSettingLabel(fs);
	}
}
