/*
 * Describes one attachment read from five ordered result-set columns: its key, size, summary and
 * two application data strings. The FormBean methods put each introspected property into a
 * FormSetting, suffixing keys with the bean serial number once it is zero or more. Afterwards they
 * mark the labels collected via markLabel.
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

public class SCLogAttachment implements FormBean {
	private int attachObjKey;
	private int fileSize;
	private String summary;
	private String appLongData;
	private String appShortData;

	/**
	 * Reads columns 1 to 5 of the current row in field order, so the query must return exactly
	 * that column order.
	 */
	public SCLogAttachment(ResultSet rs) throws SQLException {
		CtuResultSetAdapter _rs = new CtuResultSetAdapter(rs);
		attachObjKey = _rs.getInt(1);
		fileSize = _rs.getInt(2);
		summary = _rs.getString(3);
		appLongData = _rs.getString(4);
		appShortData = _rs.getString(5);
	}

	public int getAttachObjKey() {
		return attachObjKey;
	}

	public void setAttachObjKey(int attachObjKey) {
		this.attachObjKey = attachObjKey;
	}

	public int getFileSize() {
		return fileSize;
	}

	public void setFileSize(int fileSize) {
		this.fileSize = fileSize;
	}

	public String getSummary() {
		return summary==null?"":summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getAppLongData() {
		return appLongData==null?"":appLongData;
	}

	public void setAppLongData(String appLongData) {
		this.appLongData = appLongData;
	}

	public String getAppShortData() {
		return appShortData==null?"":appShortData;
	}

	public void setAppShortData(String appShortData) {
		this.appShortData = appShortData;
	}

	// --------------------------------------- FormBean related things
	// --------------------------------------- Begin
	private int beanSerialNumber = -1;

	@Override
	public void setBeanSerialNumber(int serialNumber) {
		beanSerialNumber = serialNumber;
	}

	public int getBeanSerialNumber() {
		return beanSerialNumber;
	}

	private List<String> invalidFieldNames = new ArrayList<String>();

	/**
	 * Stores the name for later, keeping duplicates. Nothing reaches the FormSetting until
	 * toFormSetting runs.
	 */
	@Override
	public void markLabel(String name) {
		invalidFieldNames.add(name);
	}

	/**
	 * Applies the same suffixing as the put step so marked labels match the stored keys.
	 */
	private void markFormSettingLabel(FormSetting fs) {
		for (String label : invalidFieldNames)
			fs.markLabel(computeInputColumnName(label));
	}

	private PropertyUtilsBean pUtil = new PropertyUtilsBean();

	/**
	 * Swallows any reflection error or null value and returns "" instead.
	 */
	@Override
	public String getValue(String name) {
		try {
			return pUtil.getSimpleProperty(this, name).toString();
		} catch (Exception ex) {
			return "";
		}
	}

	/**
	 * A negative serial means no suffix. Serial 5 appends "_5" to the converted name.
	 */
	private String computeInputColumnName(String propertyName) {
		if (beanSerialNumber < 0)
			return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName);
		else
			return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName)
					+ "_" + beanSerialNumber;
	}

	/**
	 * Introspection errors silently cut the property loop short. Label marking still happens
	 * because it follows the try block.
	 */
	@Override
	public void toFormSetting(FormSetting fs) {
		try {
			PropertyDescriptor[] descriptors = pUtil
					.getPropertyDescriptors(this);
			for (int i = 0; i < descriptors.length; i++) {
				String propertyName = descriptors[i].getName();
				String inputColumnName = computeInputColumnName(propertyName);
				fs.put(inputColumnName, getValue(propertyName));
			}
		} catch (Exception ex) {
		}
		markFormSettingLabel(fs);
	}

	/**
	 * Leaves attachObjKey and fileSize at 0 and the strings null, which the getters turn into "".
	 */
	public SCLogAttachment() {
	}
	// --------------------------------------- FormBean related things
	// --------------------------------------- End
}
