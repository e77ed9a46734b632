package com.fenmetia.tm.data;

import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.servlet.FormBean;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.schedule.TaskDependencyConstraint;
import com.fenmetia.tm.db.CtuResultSetAdapter;

import java.beans.PropertyDescriptor;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.beanutils.PropertyUtilsBean;

/**
 * A data object describing a dependency between tasks.
 */
public class TaskDependency implements FormBean {
	/**
	 * Arguments follow the same order as the ResultSet columns. They are four adjacent ints, so a
	 * swap compiles silently.
	 */
	public TaskDependency(int taskObjKey,int dependantObjKey,int constraintType,int lag){
		this.taskObjKey=taskObjKey;
		this.dependantObjKey=dependantObjKey;
		this.constraintType=constraintType;
		this.lag=lag;
	}

	public TaskDependency(ResultSet rs) throws SQLException {
		// Column 1 task key, 2 dependant key, 3 constraint type, 4 lag. The select list must keep
		// that order, and the cursor must already be on a row.
		CtuResultSetAdapter _rs = new CtuResultSetAdapter(rs);
		taskObjKey = _rs.getInt(1);
		dependantObjKey = _rs.getInt(2);
		constraintType = _rs.getInt(3);
		lag = _rs.getInt(4);
	}
	/**
	 * Codes 0 to 3 map to FS, SS, FF and SF. Any other value, negative included, gives "", which
	 * cannot be told apart from a missing type.
	 */
	public String getConstraintTypeLabel(){
		switch(this.constraintType){
		case 0 : return "FS";
		case 1 : return "SS";
		case 2 : return "FF";
		case 3 : return "SF";
		default : return "";
		}
	}
	private TimeBasedWorkPackage dependant;
	private TimeBasedWorkPackage dependee;
	public void setDependee(TimeBasedWorkPackage dependee){
		this.dependee = dependee;
	}
	public void setDependant(TimeBasedWorkPackage dependant){
		this.dependant = dependant;
	}
	public TimeBasedWorkPackage getDependant(){
		return dependant;
	}
	public TimeBasedWorkPackage getDependee(){
		return dependee;
	}
	private TaskDependencyConstraint taskDependencyConstraint;
	public void setConstraint(TaskDependencyConstraint constraint){
		this.taskDependencyConstraint = constraint;
	}
	
	public TaskDependencyConstraint getConstraint(){
		return this.taskDependencyConstraint;
	}
	@Override
	public String toString(){
		// A dependant or dependee that is not set yet prints as null. Task 7 with keys 12 and 15
		// prints "7_dependant Key:12dependee Key:15".
		return taskObjKey+"_dependant Key:"+(this.dependant == null ? null : this.dependant.getWorkPackageKey())+"dependee Key:"+(this.dependee == null ? null : this.dependee.getWorkPackageKey());
	}
	private int taskObjKey;
	public int getTaskObjKey() {
		return taskObjKey;
	}
	public void setTaskObjKey(int taskObjKey) {
		this.taskObjKey = taskObjKey;
	}
	private int dependantObjKey;
	public int getDependantObjKey() {
		return dependantObjKey;
	}
	public void setDependantObjKey(int dependantObjKey) {
		this.dependantObjKey = dependantObjKey;
	}
	private int constraintType;
	public int getConstraintType() {
		return constraintType;
	}
	public void setConstraintType(int constraintType) {
		this.constraintType = constraintType;
	}
	private int lag;
	public int getLag() {
		return lag;
	}
	public void setLag(int lag) {
		this.lag = lag;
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
			// Properties here include constraintTypeLabel, dependant, dependee and constraint. Any
			// of these still unset comes out as "".
			PropertyDescriptor[] descriptors = pUtil.getPropertyDescriptors(this);
			for (int i = 0; i < descriptors.length; i++) {
				String propertyName = descriptors[i].getName();
				String inputColumnName = computeInputColumnName(propertyName);
				fs.put(inputColumnName, getValue(propertyName));
			}
		} catch (Exception e) {
		}
		// Labels are marked even when the loop above stopped part way.
		markFormSettingLabel(fs);
	}

	/**
	 * No-Argument Constructor
	 */
	public TaskDependency() {
	}
}
