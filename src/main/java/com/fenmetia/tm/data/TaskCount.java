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

public class TaskCount implements FormBean {
	/**
	 * Constructor
	 */
	public TaskCount(ResultSet rs) throws SQLException {
		// Column 1 is the project key and column 2 the count. The select list must keep that
		// order, and the cursor must already be on a row.
		CtuResultSetAdapter _rs = new CtuResultSetAdapter(rs);
		projObjKey = _rs.getInt(1);
		taskCount = _rs.getInt(2);
	}

	private int projObjKey;

	public int getProjObjKey() {
		return projObjKey;
	}

	public void setProjObjKey(int projObjKey) {
		this.projObjKey = projObjKey;
	}

	private int taskCount;

	public int getTaskCount() {
		return taskCount;
	}

	public void setTaskCount(int taskCount) {
		this.taskCount = taskCount;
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
		// Duplicates are kept and the list is never cleared.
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
		// Serial 4 appends "_4" to the converted name. A negative serial appends nothing.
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
			// Besides projObjKey and taskCount, this also writes beanSerialNumber and class
			// entries.
			PropertyDescriptor[] descriptors = pUtil.getPropertyDescriptors(this);
			for (int i = 0; i < descriptors.length; i++) {
				String propertyName = descriptors[i].getName();
				String inputColumnName = computeInputColumnName(propertyName);
				fs.put(inputColumnName, getValue(propertyName));
			}
		} catch (Exception e) {
		}
		// Runs after the loop whether or not it finished.
		markFormSettingLabel(fs);
	}

	/**
	 * No-Argument Constructor
	 */
	public TaskCount() {
	}
}
