/*
 * Holds one user's cost rates for one project: three int keys then eight floats, read by position
 * from eleven result-set columns, in RT and OT pairs for the rc, sl, res and basic prefixes.
 * toFormSetting walks every readable property through commons-beanutils, writes each value as text
 * under a column name that carries "_n" when a serial number is set, and then marks the collected
 * labels.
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

public class UserProjCost implements FormBean {
	private int companyKey;
	private int projObjKey;
	private int userKey;
	private float rcRTCost;
	private float rcOTCost;
	private float slRTCost;
	private float slOTCost;
	private float resRTCost;
	private float resOTCost;
	private float basicRTCost;
	private float basicOTCost;
	
	/**
	 * Order is company key, project object key, user key, then RT before OT for each prefix; the
	 * query must match it.
	 */
	public UserProjCost(ResultSet rs) throws SQLException {
		CtuResultSetAdapter _rs = new CtuResultSetAdapter(rs);
		this.companyKey = _rs.getInt(1);
		this.projObjKey = _rs.getInt(2);
		this.userKey = _rs.getInt(3);
		this.rcRTCost = _rs.getFloat(4);
		this.rcOTCost = _rs.getFloat(5);
		this.slRTCost = _rs.getFloat(6);
		this.slOTCost = _rs.getFloat(7);
		this.resRTCost = _rs.getFloat(8);
		this.resOTCost = _rs.getFloat(9);
		this.basicRTCost = _rs.getFloat(10);
		this.basicOTCost = _rs.getFloat(11);
		
	}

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

	public int getUserKey() {
		return userKey;
	}

	public void setUserKey(int userKey) {
		this.userKey = userKey;
	}


	public float getRcRTCost() {
		return rcRTCost;
	}

	public void setRcRTCost(float rcRTCost) {
		this.rcRTCost = rcRTCost;
	}

	public float getRcOTCost() {
		return rcOTCost;
	}

	public void setRcOTCost(float rcOTCost) {
		this.rcOTCost = rcOTCost;
	}

	public float getSlRTCost() {
		return slRTCost;
	}

	public void setSlRTCost(float slRTCost) {
		this.slRTCost = slRTCost;
	}

	public float getSlOTCost() {
		return slOTCost;
	}

	public void setSlOTCost(float slOTCost) {
		this.slOTCost = slOTCost;
	}

	public float getResRTCost() {
		return resRTCost;
	}

	public void setResRTCost(float resRTCost) {
		this.resRTCost = resRTCost;
	}

	public float getResOTCost() {
		return resOTCost;
	}

	public void setResOTCost(float resOTCost) {
		this.resOTCost = resOTCost;
	}

	public float getBasicRTCost() {
		return basicRTCost;
	}

	public void setBasicRTCost(float basicRTCost) {
		this.basicRTCost = basicRTCost;
	}

	public float getBasicOTCost() {
		return basicOTCost;
	}

	public void setBasicOTCost(float basicOTCost) {
		this.basicOTCost = basicOTCost;
	}

	// the following code is for FormBean's interface
	// the serial number is used to create different column names when several beans share a form
	private int beanSerialNumber = -1;

	/**
	 * Call this before toFormSetting, since column names are derived when that method runs.
	 */
	@Override
	public void setBeanSerialNumber(int serialNumber) {
		this.beanSerialNumber = serialNumber;
	}

	public int getBeanSerialNumber() {
		return this.beanSerialNumber;
	}

	/**
	 * Collects property names in call order, duplicates included, for markFormSettingLabel.
	 */
	private List<String> invalidFieldNames = new ArrayList<String>();
	@Override
	public void markLabel(String name) {
		invalidFieldNames.add(name);
	}

	private void markFormSettingLabel(FormSetting fs) {
		for(String label : this.invalidFieldNames) {
			fs.markLabel(this.computeInputColumnName(label));
		}
	}

	private PropertyUtilsBean pUtil = new PropertyUtilsBean();
	@Override
	public String getValue(String name) {
		try {
			// Float values are boxed and printed by Float.toString, so 12.5 gives "12.5" and 100
			// gives "100.0". Any failure gives "".
			return pUtil.getSimpleProperty(this, name).toString();
		}catch(Exception e) {
			return "";
		}
	}

	private String computeInputColumnName(String propertyName) {
		// Example: serial 0 is not negative, so even the first bean gets "_0".
		if(this.beanSerialNumber < 0) { // when the bean is just one , we do not need to attach "_number"
			return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName);
		}else {
			return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName) + "_" + this.beanSerialNumber;
		}
	}
	
	@Override
	public void toFormSetting(FormSetting fs) {
        try {
	        // Besides the eleven fields, the descriptors include beanSerialNumber and the class
	        // property from Object, so both are written to the form as well.
	        PropertyDescriptor[] descriptors = pUtil.getPropertyDescriptors(this);
	        for(int i = 0; i < descriptors.length; i++) {
	        	String propertyName = descriptors[i].getName();
	        	String inputColumnName = computeInputColumnName(propertyName);
	        	fs.put(inputColumnName, getValue(propertyName));
	        }
        }catch(Exception e) {
        }
        // Marking runs after the try, so labels are still marked when reading the properties
        // fails.
        this.markFormSettingLabel(fs);
	}
	
	/**
	 * The no-argument constructor leaves every key at 0 and every cost at 0.0.
	 */
	public UserProjCost() {}
}
