/*
 * Carries one user's dates, name, identity and role within a project as a form bean, so the
 * servlet framework can copy its properties into a FormSetting. Text getters turn null into an
 * empty string. toFormSetting reads every bean property through PropertyUtilsBean and names each
 * input column from the property name plus the optional serial suffix. It stores the values, then
 * marks the columns recorded by markLabel.
 */
package com.fenmetia.tm.data;

import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.servlet.FormBean;
import com.fenmetia.framework.servlet.FormSetting;

import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.beanutils.PropertyUtilsBean;

public class ProjUserInfo implements FormBean {

	private int projKey;

	private int userKey;

	private String StartDate;

	private String EndDate;

	private String Name;

	private String Identity;

	private String role;



	public ProjUserInfo(int projKey, int userKey, String StartDate, String EndDate, String Name, String Identity, String role) {

		this.projKey = projKey;

		this.userKey = userKey;

		this.StartDate = StartDate;

		this.EndDate = EndDate;

		this.Name = Name;

		this.Identity = Identity;

		this.role = role;

	}



	public int getProjKey() {

		return projKey;

	}



	public void setProjKey(int projKey) {

		this.projKey = projKey;

	}



	public int getUserKey() {

		return userKey;

	}

	public void setUserKey(int userKey) {

		this.userKey = userKey;

	}

	public String getStartDate() {
		return StartDate == null ? "" : StartDate;
	}



	public void setStartDate(String StartDate) {
		this.StartDate = StartDate;
	}

	public String getEndDate() {
		return EndDate == null ? "" : EndDate;
	}



	public void setEndDate(String EndDate) {
		this.EndDate = EndDate;
	}


	public String getName() {
		return Name == null ? "" : Name;
	}



	public void setName(String Name) {

		this.Name = Name;

	}



	public String getIdentity() {

		return Identity == null ? "" : Identity;

	}



	public void setIdentity(String Identity) {

		this.Identity = Identity;

	}



	public String getRole() {
		return role == null ? "" : role;

	}



	public void setRole(String role) {

		this.role = role;

	}

	// 序號代碼，小於 0 代表不加序號
	private int beanSerialNumber = -1;



	@Override
	public void setBeanSerialNumber(int serialNumber) {

		this.beanSerialNumber = serialNumber;

	}

	public int getBeanSerialNumber() {

		return beanSerialNumber;

	}

	private List<String> invalidFieldNames = new ArrayList<>();



	@Override
	public void markLabel(String name) {
		// Labels are only collected here and reach a FormSetting when toFormSetting runs, so a
		// label added after that call does not affect that setting.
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

			// Any failure, including a missing property or a null value, returns an empty string
			// instead of throwing.
			return pUtil.getSimpleProperty(this, name).toString();

		} catch (Exception e) {

			return "";

		}

	}



	private String computeInputColumnName(String propertyName) {
		// With serial number 2 the column is the converted name followed by "_2"; with the default
		// -1 no suffix is added.
		if (beanSerialNumber < 0) {
			return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName);
		} else {
			return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName) + "_" + beanSerialNumber;
		}
	}

	// 以屬性名稱 (加上序號) 作為欄位名稱放入 FormSetting
	@Override
	public void toFormSetting(FormSetting fs) {
		// An exception while listing or reading properties is swallowed, which leaves whatever
		// columns were already put; labels are still marked afterwards.
		try {
			PropertyDescriptor[] descriptors = pUtil.getPropertyDescriptors(this);
			for (int i = 0; i < descriptors.length; ++i) {
				String propertyName = descriptors[i].getName();
				String inputColumnName = computeInputColumnName(propertyName);
				fs.put(inputColumnName, getValue(propertyName));
			}
		} catch (Exception e) {
		}
		markFormSettingLabel(fs);
	}

	public ProjUserInfo() {
	}

}
