/*
 * Holds one priority row read by column position from a JDBC ResultSet and exposes it as a
 * FormBean. toFormSetting introspects every readable property with Commons BeanUtils. It stores
 * each property as text under an input column name, which gets a "_n" suffix when a serial number
 * is set, and afterwards marks the names passed to markLabel.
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

public class IssuePriority implements FormBean {
	private int priorityKey;
	private String summary;
	private String description;
	private String isArchivedFlag;

	/**
	 * Columns must come in the order key, summary, description, archived flag.
	 */
	public IssuePriority(ResultSet rs) throws SQLException {
		CtuResultSetAdapter _rs = new CtuResultSetAdapter(rs);
		priorityKey        =   _rs.getInt(1);
		summary     =   _rs.getString(2);
		description  =   _rs.getString(3);
		isArchivedFlag  =   _rs.getString(4);
	}

	/**
	 * Only an exact "Y" counts as archived; null, "y" or "N" give false. As an is-getter, it also
	 * appears as an "archived" entry in toFormSetting.
	 */
	public boolean isArchived() {
		return isArchivedFlag != null && isArchivedFlag.equals("Y");
	}

	public int getPriorityKey() {
		return priorityKey;
	}

	public void setPriorityKey(int priorityKey) {
		this.priorityKey = priorityKey;
	}

	public String getSummary() {
		return summary == null? "" : summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getDescription() {
		return description == null? "" : description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getIsArchivedFlag() {
		return isArchivedFlag == null? "" : isArchivedFlag;
	}

	public void setIsArchivedFlag(String isArchivedFlag) {
		this.isArchivedFlag = isArchivedFlag;
	}

	private int beanSerialNumber = -1;

	@Override
	public void setBeanSerialNumber(int serialNumber) {
		beanSerialNumber = serialNumber;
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
		for (String label: invalidFieldNames) {
			fs.markLabel(computeInputColumnName(label));
		}
	}

	private PropertyUtilsBean pUtil = new PropertyUtilsBean();

	@Override
	public String getValue(String name) {
		// Any failure, including an unknown name or a null value, is caught and returned as an
		// empty string.
		try {
			return pUtil.getSimpleProperty(this, name).toString();
		} catch (Exception e) {
			return "";
		}
	}

	private String computeInputColumnName(String propertyName) {
		// With the default -1 the name is returned without a suffix; serial 2 gives the converted
		// name plus "_2".
		if (beanSerialNumber < 0) {
			return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName);
		} else {
			return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName) +
					"_" + beanSerialNumber;
		}
	}

	@Override
	public void toFormSetting(FormSetting fs) {
		try {
			PropertyDescriptor[] descriptors = pUtil.getPropertyDescriptors(this);

			for (int i=0; i< descriptors.length; i++) {
				String propertyName = descriptors[i].getName();
				String inputColumnName = computeInputColumnName(propertyName);
				fs.put(inputColumnName, getValue(propertyName));
			}
		} catch (Exception e) {

		}
		// Outside the try, so marks are still applied when introspection fails.
		markFormSettingLabel(fs);
	}

	public IssuePriority() {
	}
}
