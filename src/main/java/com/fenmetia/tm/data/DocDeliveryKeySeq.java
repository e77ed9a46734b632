/*
 * Holds one row of per-company, per-project, per-year incoming and outgoing counters and exposes
 * it as a FormBean. The ResultSet constructor fills the five counters by position. toFormSetting
 * then copies every introspected bean property into a FormSetting and marks the names recorded by
 * markLabel.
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
import java.util.Iterator;
import java.util.List;

import org.apache.commons.beanutils.PropertyUtilsBean;

public class DocDeliveryKeySeq implements FormBean {

	private int companyKey;
	private int projObjKey;
	private int snYear;
	private int currentValueIn;
	private int currentValueOut;

	/**
	 * Reads columns 1 to 5 in this order, so the query must select company key, project key, year,
	 * incoming value and outgoing value in that order.
	 */
	public DocDeliveryKeySeq(ResultSet rs) throws SQLException {
		CtuResultSetAdapter _rs = new CtuResultSetAdapter(rs);
		this.companyKey = _rs.getInt(1);
		this.projObjKey = _rs.getInt(2);
		this.snYear = _rs.getInt(3);
		this.currentValueIn = _rs.getInt(4);
		this.currentValueOut = _rs.getInt(5);
	}

	/**
	 * Returns the counter plus one without storing it, and wraps to Integer.MIN_VALUE at
	 * Integer.MAX_VALUE. As a getter it is also written to the form as the read-only property
	 * nextValueIn.
	 */
	public int getNextValueIn() {
		return (currentValueIn + 1);
	}

	public int getNextValueOut() { return (currentValueOut + 1); }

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

	public int getSnYear() {
		return snYear;
	}

	public void setSnYear(int snYear) {
		this.snYear = snYear;
	}

	public int getCurrentValueIn() {
		return currentValueIn;
	}

	public void setCurrentValueIn(int currentValueIn) {
		this.currentValueIn = currentValueIn;
	}

	public int getCurrentValueOut() { return currentValueOut; }

	public void setCurrentValueOut(int currentValueOut) { this.currentValueOut = currentValueOut; }

	/**
	 * At -1 no suffix is added; at 0 or above, "_" plus the number is appended to every column
	 * name.
	 */
	private int beanSerialNumber = -1;

	public void setBeanSerialNumber(int serialNumber) {
		beanSerialNumber = serialNumber;
	}

	public int getBeanSerialNumber() {
		return beanSerialNumber;
	}

	/**
	 * Stores property names and converts them only in toFormSetting, so a serial number set after
	 * markLabel still applies; duplicates are kept.
	 */
	private List<String> invalidFieldNames = new ArrayList<String>();

	public void markLabel(String name) {
		invalidFieldNames.add(name);
	}

	private void markFormSettingLabel(FormSetting fs) {
		Iterator<String> it = invalidFieldNames.iterator();
		while (it.hasNext()) {
			String _name = it.next();
			fs.markLabel(this.computeInputColumnName(_name));
		}
	}

	private PropertyUtilsBean pUtil = new PropertyUtilsBean();

	/**
	 * An unknown property or a null value makes the call throw, and both cases come back as an
	 * empty string.
	 */
	public String getValue(String name) {
		try {
			return pUtil.getSimpleProperty(this, name).toString();
		} catch (Exception ex) {
		}
		return "";
	}

	private String computeInputColumnName(String propertyName) {
		if (beanSerialNumber < 0) {
			return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName);
		} else {
			return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName) + "_" + beanSerialNumber;
		}
	}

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
		// Sits outside the try, so marks are applied even when copying values stopped part way.
		markFormSettingLabel(fs);
	}

	public DocDeliveryKeySeq() {

	}

}
