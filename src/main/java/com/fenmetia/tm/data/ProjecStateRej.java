/*
 * Holds a project's key and its rejected-state flag read from a ResultSet, and exposes them as a
 * form bean. Property values go into a FormSetting under column names built from the property name
 * and an optional serial suffix. Labels recorded by markLabel are marked after the values.
 */
package com.fenmetia.tm.data;

import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.servlet.FormBean;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.db.CtuResultSetAdapter;

import java.beans.PropertyDescriptor;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.beanutils.PropertyUtilsBean;

/**
 * 專案是否處於被拒絕狀態的資訊。
 */
public class ProjecStateRej implements FormBean {

	private int projObjKey;

	/** Y 代表被拒絕 */
	private String isRejectedStateFlag;

	public ProjecStateRej(ResultSet rs) throws SQLException {
		CtuResultSetAdapter _rs = new CtuResultSetAdapter(rs);
		// Column 1 is the project key and column 2 the flag, so the query must select them in that
		// order.
		this.projObjKey = _rs.getInt(1);
		this.isRejectedStateFlag = _rs.getString(2);
	}

	public boolean isRejected() {
		// Only the exact string Y counts; null means not rejected.
		return "Y".equals(isRejectedStateFlag);
	}

	public int getProjObjKey() {
		return projObjKey;
	}

	public void setProjObjKey(int projObjKey) {
		this.projObjKey = projObjKey;
	}

	public String getIsRejectedStateFlag() {
		return isRejectedStateFlag == null ? "" : isRejectedStateFlag;
	}

	public void setIsRejectedStateFlag(String isRejectedStateFlag) {
		this.isRejectedStateFlag = isRejectedStateFlag;
	}

	/**
	 * A negative value means column names carry no serial suffix; setBeanSerialNumber(3) makes
	 * them end with _3.
	 */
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
			return pUtil.getSimpleProperty(this, name).toString();
		} catch (Exception e) {
			// Missing properties and null values both come back as an empty string.
			return "";
		}
	}

	private String computeInputColumnName(String propertyName) {
		if (beanSerialNumber < 0) {
			return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName);
		} else {
			return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName) + "_" + beanSerialNumber;
		}
	}

	@Override
	public void toFormSetting(FormSetting fs) {
		// Failures while reading the descriptors are ignored, and label marking still happens.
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

	public ProjecStateRej() {
	}

}
