/*
 * Form bean that carries a login outcome, a user key and a status code, and copies its readable
 * properties into a FormSetting by reflection. Names passed to markLabel are collected and, after
 * the values are written, marked on the form as errors. A serial number of -1, the default, leaves
 * column names unsuffixed; any non-negative serial appends "_n" so several beans can share one
 * form.
 */
package com.fenmetia.tm.data;

import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.servlet.FormBean;
import com.fenmetia.framework.servlet.FormSetting;

import java.beans.PropertyDescriptor;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.beanutils.PropertyUtilsBean;

public class LoginResult implements FormBean {
	private int userKey;

	public LoginResult(int userKey, int statusCode) {
		this.userKey = userKey;
		this.statusCode = statusCode;
	}

	public LoginResult() {
	}

	public int getUserKey() {
		return userKey;
	}

	public void setUserKey(int userKey) {
		this.userKey = userKey;
	}

	private int statusCode;

	public int getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	private int beanSerialNumber = -1;

	@Override
	public void setBeanSerialNumber(int serialNumber) {
		beanSerialNumber = serialNumber;
	}

	public int getBeanSerialNumber() {
		return beanSerialNumber;
	}

	/**
	 * Kept in insertion order; the same name marked twice is marked twice on the form.
	 */
	private List<String> invalidFieldNames = new LinkedList<String>();

	/**
	 * このBeanプロパティにエラーが発生したものとマークする。
	 * 
	 * @param name
	 *            マークするプロパティの名前
	 */
	@Override
	public void markLabel(String name) {
		invalidFieldNames.add(name);
	}

	/**
	 * フォームの入力行をマークします。
	 * 
	 * @param fs
	 */
	private void markFormSettingLabel(FormSetting fs) {
		for (String label : invalidFieldNames) {
			fs.markLabel(computeInputColumnName(label));
		}

	}

	private PropertyUtilsBean pUtil = new PropertyUtilsBean();

	/**
	 * 指定したプロパティを文字列で返します。
	 * 
 	 * @param name プロパティの名前
	 */
	@Override
	public String getValue(String name) {
		try {
			// An unknown name, or a property whose value is null (toString then throws), both
			// yield "". For example, userKey 42 yields "42".
			return pUtil.getSimpleProperty(this, name).toString();
		} catch (Exception e) {
			return "";
		}
	}

	private String computeInputColumnName(String propertyName) {
		if (beanSerialNumber < 0)
			return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName);
		// With serial number 2 the converted property name gets "_2" appended.
		return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName) + "_" + beanSerialNumber;
	}

	/**
	 * このBeanをフォームに変更する。
	 * 
	 * @param fs
	 *            変更先のフォーム
	 */
	@Override
	public void toFormSetting(FormSetting fs) {
		try {
			// BeanUtils reports every readable property, including the "class" property from
			// getClass, so that one is written too.
			PropertyDescriptor[] descriptors = pUtil.getPropertyDescriptors(this);
			for (int i = 0; i < descriptors.length; i++) {
				String propertyName = descriptors[i].getName();
				String inputColumnName = computeInputColumnName(propertyName);
				fs.put(inputColumnName, getValue(propertyName));
			}
		} catch (Exception e) {
		}

		// Runs even when reflection failed, and after the values are put, so the error marks are
		// applied last.
		markFormSettingLabel(fs);
	}
}
