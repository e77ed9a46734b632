/*
 * A form bean with a task count for one state: state key, state name and task count, read from the
 * current row of a result set or set through setters. toFormSetting writes each bean property into
 * a FormSetting and marks recorded labels, naming columns the same way as the other form beans.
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

public class ObjectCountByState implements FormBean {
	
	/**
	 * The result set must already be positioned on a row; columns 1, 2 and 3 are read as key, name
	 * and count, in that order.
	 */
	public ObjectCountByState(ResultSet rs) throws SQLException{
		CtuResultSetAdapter _rs = new CtuResultSetAdapter(rs);
		this.stateKey = _rs.getInt(1);
		this.stateName = _rs.getString(2);
		this.taskCount = _rs.getInt(3);
	}
	
	private int stateKey;
	private String stateName;
	private int taskCount;
	public int getStateKey() {
		return stateKey;
	}
	public void setStateKey(int stateKey) {
		this.stateKey = stateKey;
	}
	public String getStateName() {
	    return stateName == null ? "" : stateName;
	}
	public void setStateName(String stateName) {
		this.stateName = stateName;
	}
	public int getTaskCount() {
		return taskCount;
	}
	public void setTaskCount(int taskCount) {
		this.taskCount = taskCount;
	}
	
	private int beanSerialNumber = -1;
	public void setBeanSerialNumber(int serialNumber) { this.beanSerialNumber = serialNumber; }
	public int getBeanSerialNumber() { return beanSerialNumber;	}

	private List<String> invalidFieldNames = new ArrayList<String>();
	/**
	 * Only the property name is stored; it becomes a column name at toFormSetting time, using the
	 * serial number in effect at that point.
	 */
	public void markLabel(String name) {
		invalidFieldNames.add(name);
	}
	private void markFormSettingLabel(FormSetting fs) {
		for (String label : invalidFieldNames) {
			fs.markLabel(computeInputColumnName(label));
		}
	}

	private PropertyUtilsBean pUtil = new PropertyUtilsBean();

	public String getValue(String name) {
		try {
			return pUtil.getSimpleProperty(this, name).toString();
		} catch (Exception e) {}
		return "";
	}

	private String computeInputColumnName(String propertyName) {
		if (beanSerialNumber < 0)
			return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName);
		return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName) + "_" + beanSerialNumber;
	}

	public void toFormSetting(FormSetting fs) {
		try {
			// Introspection also reports properties such as beanSerialNumber, so those are written
			// to the form too.
			PropertyDescriptor[] descriptors = pUtil.getPropertyDescriptors(this);
			for(int i=0; i<descriptors.length; i++) {
				String propertyName = descriptors[i].getName();
				String inputColumnName = computeInputColumnName(propertyName);
				fs.put(inputColumnName, getValue(propertyName));
			}
		} catch (Exception e) {
		}
		markFormSettingLabel(fs);
	}
	
	/**
	 * Leaves all fields at their defaults, so getStateName returns an empty string until a name is
	 * set.
	 */
	public ObjectCountByState(){}
}
