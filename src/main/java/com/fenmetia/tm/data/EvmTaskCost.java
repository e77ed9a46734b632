/*
 * Holds a task's planned cost together with its project and budget code, read from a four-column
 * ResultSet by position. Like the other form beans, it copies its readable properties into a
 * FormSetting. Inputs are named by property name plus an optional serial suffix, and any labels
 * marked beforehand are flagged.
 */
package com.fenmetia.tm.data;

import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.servlet.FormBean;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.db.CtuResultSetAdapter;

import java.beans.PropertyDescriptor;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.beanutils.PropertyUtilsBean;

/**
 * Per-task planned cost plus budget-code attribution.
 */
public class EvmTaskCost implements FormBean {

	 private int taskObjKey;
	 private int projObjKey;
    private BigDecimal plannedCost;
    private int budgetCodeKey;
    
    /**
     * The column order is task key, project key, planned cost, budget code, and any change to the
     * query must keep it.
     */
    public EvmTaskCost (ResultSet rs) throws SQLException
    {
    	CtuResultSetAdapter _rs = new CtuResultSetAdapter (rs);
    	this.taskObjKey = _rs.getInt (1);
    	this.projObjKey = _rs.getInt (2);
    	this.plannedCost = _rs.getBigDecimal (3);
    	this.budgetCodeKey = _rs.getInt (4);
    }

	public int getTaskObjKey() {
		return taskObjKey;
	}
	public void setTaskObjKey(int taskObjKey) {
		this.taskObjKey = taskObjKey;
	}
	public int getProjObjKey() {
		return projObjKey;
	}
	public void setProjObjKey(int projObjKey) {
		this.projObjKey = projObjKey;
	}
	/**
	 * Returned as stored, and a null value reaches forms as an empty string through getValue.
	 */
	public BigDecimal getPlannedCost() {
		return plannedCost;
	}
	public void setPlannedCost(BigDecimal plannedCost) {
		this.plannedCost = plannedCost;
	}
	public int getBudgetCodeKey() {
		return budgetCodeKey;
	}
	public void setBudgetCodeKey(int budgetCodeKey) {
		this.budgetCodeKey = budgetCodeKey;
	}
	/**
	 * -1 means no list position, so input names carry no _N suffix.
	 */
	private int beanSerialNumber = -1;
	public void setBeanSerialNumber (int serialNumber) {
		this.beanSerialNumber = serialNumber;
	}
	public int getBeanSerialNumber () {
		return beanSerialNumber;
	}
	/**
	 * Collects property names from markLabel, and they are marked on the FormSetting only when
	 * toFormSetting runs.
	 */
	private List<String> invalidFieldNames = new ArrayList <String> ();
	public void markLabel (String name) {
		this.invalidFieldNames.add (name);
	}
	private void markFormSettingLabel (FormSetting fs) {
		for (String label: this.invalidFieldNames) {
			fs.markLabel (computeInputColumnName (label));
		}
	}
	private PropertyUtilsBean pUtil = new PropertyUtilsBean ();

	/**
	 * An unknown name or a null value such as plannedCost gives an empty string instead of an
	 * exception.
	 */
	public String getValue (String name) {
		try {
			return pUtil.getSimpleProperty (this, name).toString ();

		} catch (Exception e) {
			return "";

		}
	}

	private String computeInputColumnName (String propertyName) {

		if (this.beanSerialNumber < 0)
			return CtuUtil.convertBeanPropertyNameToInputColumnName (propertyName);

		return CtuUtil.convertBeanPropertyNameToInputColumnName (propertyName) + "_" + this.beanSerialNumber;
	}
	/**
	 * Values are written first and marked labels applied last, so the labels are flagged even if
	 * introspection fails partway.
	 */
	public void toFormSetting (FormSetting fs) {

		try {
			PropertyDescriptor [] descriptors = pUtil.getPropertyDescriptors (this);
			for (int i = 0; i < descriptors.length; i++) {
				String propertyName = descriptors [i].getName ();
				String inputColumnName = this.computeInputColumnName (propertyName);
				fs.put (inputColumnName, this.getValue (propertyName));
			}
		} catch (Exception e) {

		}
		this.markFormSettingLabel (fs);
	}
	
	public EvmTaskCost () { }
}
