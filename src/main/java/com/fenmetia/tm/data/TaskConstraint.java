package com.fenmetia.tm.data;

import com.fenmetia.framework.common.CtuDate;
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

public class TaskConstraint implements FormBean {
	/**
	 * Constructor
	 */
	public TaskConstraint(ResultSet rs) throws SQLException {
		// Reads the current row: column 1 task key, 2 constraint type, 3 constraint date. The
		// query must keep that column order, and the cursor must already be on a row.
		CtuResultSetAdapter _rs = new CtuResultSetAdapter(rs);
		taskObjKey = _rs.getInt(1);
		constraintType = _rs.getInt(2);
		constraintDate = _rs.getInt(3);
	}

	private CtuDate constraintDay = new CtuDate();

	public CtuDate getConstraintDay() {
		// A new CtuDate is built from constraintDate on each call, so changing the returned object
		// leaves this constraint unchanged.
		return new CtuDate(constraintDate);
	}

	public TaskConstraint(int taskObjKey, int constraintType,
			int constraintDate) {
		super();
		this.taskObjKey = taskObjKey;
		this.constraintType = constraintType;
		this.constraintDate = constraintDate;
	}

	private int taskObjKey;

	public int getTaskObjKey() {
		return taskObjKey;
	}

	public void setTaskObjKey(int taskObjKey) {
		this.taskObjKey = taskObjKey;
	}

	private int constraintType;

	public int getConstraintType() {
		return constraintType;
	}

	public void setConstraintType(int constraintType) {
		this.constraintType = constraintType;
	}

	private int constraintDate;

	public int getConstraintDate() {
		return constraintDate;
	}

	public void setConstraintDate(int constraintDate) {
		this.constraintDate = constraintDate;
	}

	// * Implement the FormBean interface in way that this bean is
	// * able to support JSP page directly.
	// * Note that, for each column in Database Table,
	// * its corresponding Bean-Property is assumed to have identical
	// * name but JSP INPUT COLUMN is computed using the property name
	// * and this bean's serial number.
	// * The methods assumed by this interface are:
	// * 1)void markLabel(String fieldName)
	// * 2)void setBeanSerialNumber(int serialNumber)
	// * 3)int getBeanSerialNumber()
	// * 4)void toFormSetting(FormSetting fs)
	// * 5)String getValue(String fieldName)

	/**
	 * Index of this object in a collection of objects of its type; when not
	 * negative, it is appended to the computed input column names.
	 */
	private int beanSerialNumber = -1;

	@Override
	public void setBeanSerialNumber(int serialNumber) {
		this.beanSerialNumber = serialNumber;
	}

	public int getBeanSerialNumber() {
		return beanSerialNumber;
	}

	/**
	 * Store label (field Bean property name) which should be marked when have
	 * JSP pages setting user inputs to this object.
	 */
	private List<String> invalidFieldNames = new ArrayList<String>();

	@Override
	public void markLabel(String name) {
		// Duplicates are kept and nothing clears the list, so labels stay marked across calls.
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
			// A null value or a failed lookup gives "" instead of an exception.
			return pUtil.getSimpleProperty(this, name).toString();
		} catch (Exception e) {
			return "";
		}
	}

	private String computeInputColumnName(String propertyName) {
		if (beanSerialNumber < 0) {
			return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName);
		}
		// Serial 2 appends "_2" to the converted name. A negative serial, the default, appends
		// nothing.
		return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName)
				+ "_" + beanSerialNumber;
	}

	/**
	 * Move this object's data to FormSetting, which could be used by a certain
	 * JSP page directly.
	 */
	@Override
	public void toFormSetting(FormSetting fs) {
		try {
			// The properties include constraintDay as well as constraintDate, plus class, so each
			// gets its own form entry.
			PropertyDescriptor[] descriptors = pUtil.getPropertyDescriptors(this);
			for (int i = 0; i < descriptors.length; i++) {
				String propertyName = descriptors[i].getName();
				String inputColumnName = computeInputColumnName(propertyName);
				fs.put(inputColumnName, getValue(propertyName));
			}
		} catch (Exception e) {
		}
		// Labels are marked after the values, even when the loop above failed part way.
		markFormSettingLabel(fs);
	}

	/**
	 * No-Argument Constructor
	 */
	public TaskConstraint() {
	}
}
