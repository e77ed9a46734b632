/*
 * Holds one role code for a user key on a bbObjKey within a company key, filled from a query row
 * or by value, and answers permission checks from that code. Its FormBean side copies every
 * readable bean property into a FormSetting under an input column name, then marks the labels
 * collected by markLabel. The serial number must be set before toFormSetting, because names are
 * built at that moment.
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

public class BulletinRole implements FormBean {
	private int companyKey;
	private int bbObjKey;
	private int userKey;
	private String role;
	
	public BulletinRole() {
		
	}

	public BulletinRole(int companyKey, int bbObjKey, int userKey, String role) {
		this.companyKey = companyKey;
		this.bbObjKey = bbObjKey;
		this.userKey = userKey;
		this.role = role;
	}


	/**
	 * Reads columns by position, so the query must select company key, bbObjKey, user key and role
	 * as columns 1 to 4 in that order.
	 */
	public BulletinRole(ResultSet rs) throws SQLException {
		CtuResultSetAdapter _rs = new CtuResultSetAdapter(rs);
		this.companyKey = _rs.getInt(1);
		this.bbObjKey = _rs.getInt(2);
		this.userKey = _rs.getInt(3);
		this.role = _rs.getString(4);
	}
	
	/****************************************
	 *	common method
	 ****************************************/
	public boolean canPost(){
		// Reads the field rather than getRole(); a null role grants nothing. Managers
		// ("A") can always post, and members ("M") can post too.
		return canManage() || "M".equals(this.role);
	}
	
	/**
	 * Only the exact, case-sensitive code "A" counts; a null or empty role returns false.
	 */
	public boolean canManage(){
		return "A".equals(this.role);
	}
	
	
	/**************************************
	 *	getter setter
	 **************************************/
	public int getCompanyKey() {
		return companyKey;
	}

	public void setCompanyKey(int companyKey) {
		this.companyKey = companyKey;
	}

	/**
	 * @return the bbObjKey
	 */
	public int getBbObjKey() {
		return bbObjKey;
	}

	/**
	 * @param bbObjKey the bbObjKey to set
	 */
	public void setBbObjKey(int bbObjKey) {
		this.bbObjKey = bbObjKey;
	}

	/**
	 * @return the userKey
	 */
	public int getUserKey() {
		return userKey;
	}

	/**
	 * @param userKey the userKey to set
	 */
	public void setUserKey(int userKey) {
		this.userKey = userKey;
	}

	/**
	 * @return the role
	 */
	public String getRole() {
		// Null comes back as an empty string, so form output built from this getter never holds
		// null.
		return role==null?(""):(role);
	}

	/**
	 * @param role the role to set
	 */
	public void setRole(String role) {
		this.role = role;
	}

// FormBean implementation
	private int beanSerialNumber = -1;
	/**
	 * A negative value, the default -1, means input column names get no suffix.
	 */
	@Override
	public void setBeanSerialNumber(int serialNumber) {
		this.beanSerialNumber = serialNumber;
	}
	public int getBeanSerialNumber() {
		return beanSerialNumber;
	}

	/**
	 * Property names recorded by markLabel; duplicates are kept and the list is never cleared, so
	 * every later toFormSetting marks them all again.
	 */
	private List<String> invalidFieldNames = new ArrayList<>();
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
			// Any failure, such as an unknown name or a null property value whose toString throws,
			// yields an empty string.
			return pUtil.getSimpleProperty(this, name).toString();
		} catch (Exception ex) {
			return "";
		}
	}

	private String computeInputColumnName(String propertyName) {
		if (beanSerialNumber < 0)
			return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName);
		// With serial number 3, property "role" maps to its converted name plus "_3".
		return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName) + "_" + beanSerialNumber;
	}

	@Override
	public void toFormSetting(FormSetting fs) {
		try {
			// Descriptors cover every getter-based property, beanSerialNumber included; a failure
			// here or in a put ends the loop silently, yet labels are still marked afterwards.
			PropertyDescriptor[] descriptors = pUtil.getPropertyDescriptors(this);
            for (int i=0; i<descriptors.length; i++) {
            	String propertyName = descriptors[i].getName();
            	String inputColumnName = computeInputColumnName(propertyName);
            	fs.put(inputColumnName, getValue(propertyName));
            }		
		} catch (Exception ex) {}
		markFormSettingLabel(fs);
	}
}
