/*
 * Holds one percentage-completion row and exposes it as a form bean. The ResultSet constructor
 * reads seven columns by position, so the query's column order must match. toFormSetting copies
 * every readable property into a FormSetting under an input-column name derived from the property
 * name. That name is suffixed with "_" and the serial number when it is 0 or more. Names recorded
 * through markLabel are then marked under the same naming.
 */
package com.fenmetia.tm.data;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.servlet.FormBean;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.db.CtuResultSetAdapter;

import java.beans.PropertyDescriptor;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.beanutils.PropertyUtilsBean;

public class PercentCompletion implements FormBean {

	private int pcObjKey; //pkey
	private int projObjKey;
	private int objKey;
	private float percentage;
	private java.sql.Timestamp createdAt;
	private String committedFlag; //是否已歸入月報 ("Y" 為已歸入)
	private int committedAt; //歸入月報的日期
	

	/**
	 * Columns: 1 pcObjKey, 2 projObjKey, 3 objKey, 4 percentage, 5 createdAt, 6 committedFlag, 7
	 * committedAt.
	 */
	public PercentCompletion (ResultSet rs) throws SQLException {
		
		CtuResultSetAdapter _rs = new CtuResultSetAdapter(rs);
		
		pcObjKey=_rs.getInt(1);
		projObjKey=_rs.getInt(2);
		objKey=_rs.getInt(3);
		percentage=_rs.getFloat(4);
	    createdAt=_rs.getTimestamp(5);
		committedFlag=_rs.getString(6);
		committedAt=_rs.getInt(7);	
		
	}
	
	/**
	 * Any conversion failure is swallowed and a default CtuDate is returned instead of an
	 * exception.
	 */
	public CtuDate getCommittedDay() {
		CtuDate cdate = new CtuDate();
		
		try {
			cdate = new CtuDate(this.committedAt);
		} catch (Exception e) { }
		return cdate;
	}
	
	public boolean isCommitted() {
		// Null-safe; only the exact uppercase "Y" counts, so "y" or null are uncommitted.
		return "Y".equals(committedFlag);
	}
	
	public int getPcObjKey() {
		return pcObjKey;
	}
	public void setPcObjKey(int pcObjKey) {
		this.pcObjKey = pcObjKey;
	}
	public int getProjObjKey() {
		return projObjKey;
	}
	public void setProjObjKey(int projObjKey) {
		this.projObjKey = projObjKey;
	}
	public int getObjKey() {
		return objKey;
	}
	public void setObjKey(int objKey) {
		this.objKey = objKey;
	}
	public float getPercentage() {
		return percentage;
	}
	public void setPercentage(float percentage) {
		this.percentage = percentage;
	}
	public java.sql.Timestamp getCreatedAt() {
		return createdAt;
	}
	public void setCreatedAt(java.sql.Timestamp createdAt) {
		this.createdAt = createdAt;
	}
	public String getCommittedFlag() {
		// Null becomes "", which is also what toFormSetting writes for it.
		return committedFlag == null ? "" : this.committedFlag;
	}
	public void setCommittedFlag(String committedFlag) {
		this.committedFlag = committedFlag;
	}
	public int getCommittedAt() {
		return committedAt;
	}
	public void setCommittedAt(int committedAt) {
		this.committedAt = committedAt;
	}
	
	/**
	 * Negative means unsuffixed input names; 0 or more adds "_n" to each name.
	 */
	private int beanSerialNumber = -1;
	public void setBeanSerialNumber(int serialNumber) {
		this.beanSerialNumber = serialNumber;
	}
	
	public int getBeanSerialNumber() {
		return this.beanSerialNumber;
	}
	
	/**
	 * Kept in call order; duplicates are not removed and are marked again each time.
	 */
	private List<String> invalidFieldNames = new ArrayList<>();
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
			// A null property value makes toString throw, which is caught, so for example a null
			// createdAt yields "".
			return pUtil.getSimpleProperty(this, name).toString();
		} catch (Exception ex) {
			return "";
		}
	}
	
	private String computeInputColumnName(String propertyName) {
		
		if (this.beanSerialNumber < 0) {
			return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName);
		} else {
			// With serial number 3, property objKey maps to the converted name followed by "_3".
			return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName) + "_" + this.beanSerialNumber;
		}
	}
	
	public void toFormSetting(FormSetting fs) {
		
		try {
			// Descriptors also include read-only properties such as committed, committedDay and
			// class, and beanSerialNumber, so those are written too.
			PropertyDescriptor[] descriptors = pUtil.getPropertyDescriptors(this);
			
			for (int i = 0; i < descriptors.length; i++) {
				String propertyName = descriptors[i].getName();
				String inputColumnName = computeInputColumnName(propertyName);
				fs.put(inputColumnName, getValue(propertyName));
			}
		} catch (Exception ex) {
		}
		// Runs even if copying stopped partway through an exception.
		markFormSettingLabel(fs);
	}

	public PercentCompletion() {}
}
