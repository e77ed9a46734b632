package com.fenmetia.tm.data;

import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.servlet.FormBean;
import com.fenmetia.framework.servlet.FormSetting;

import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.beanutils.PropertyUtilsBean;

/**
 * taskBase stays null after the no-argument constructor until setTaskBase is called.
 */
public class Task extends TaskContainer implements FormBean {
	private TaskBase taskBase;

	/**
	 * Constructor
	 */
	public Task(TaskBase _taskBase) {
		taskBase = _taskBase;
		init();
	}
	
	private void init() {
		docs = null;
	}

	private List _modLog = null;

	public void setModLog(List modLog) {
		this._modLog = modLog;
	}

	public List getModLog() {
		return _modLog;
	}

	private List _triggerLog = null;

	public void setTriggerLog(List triggerLog) {
		this._triggerLog = triggerLog;
	}

	public List getTriggerLog() {
		return _triggerLog;
	}

	/**
	 * Return the object key of the underlying task.
	 */
	public int getTaskObjKey() {
		// Throws NullPointerException while taskBase is null. Through toFormSetting this shows up
		// only as an empty value.
		return taskBase.getTaskObjKey();
	}

	public TaskBase getTaskBase() {
		return taskBase;
	}

	public void setTaskBase(TaskBase taskBase) {
		this.taskBase = taskBase;
	}

	private List docs;

	public List getDocs() {
		return docs;
	}

	public void setDocs(List docs) {
		this.docs = docs;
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
		// Duplicates are kept and the list is never cleared, so a label stays marked for every
		// later toFormSetting call.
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
			// A null property value or any lookup failure, such as a missing getter or one that
			// throws, gives "" instead of an exception.
			return pUtil.getSimpleProperty(this, name).toString();
		} catch (Exception e) {
			return "";
		}
	}

	private String computeInputColumnName(String propertyName) {
		if (beanSerialNumber < 0) {
			return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName);
		}
		// With serial 3 the column name is the converted property name plus "_3"; with -1 there is
		// no suffix.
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
			// Introspection covers every readable property, inherited ones and getClass included.
			// Tasks, docs, both logs and taskBase are written as their toString text.
			PropertyDescriptor[] descriptors = pUtil.getPropertyDescriptors(this);
			for (int i = 0; i < descriptors.length; i++) {
				String propertyName = descriptors[i].getName();
				String inputColumnName = computeInputColumnName(propertyName);
				fs.put(inputColumnName, getValue(propertyName));
			}
		} catch (Exception e) {
		}
		// Runs even if the loop stopped part way, so labels are marked on whatever entries were
		// already put.
		markFormSettingLabel(fs);
	}

	/**
	 * No-Argument Constructor
	 */
	public Task() {
		init();
	}
}
