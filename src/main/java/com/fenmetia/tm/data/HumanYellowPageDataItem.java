/*
 * Directory entry for one user, filled from a query row or from explicit values: keys, ID, name,
 * type, class level, identity, expertise and two name lists. Each String getter returns "" for
 * null. Its FormBean part writes each readable property into a FormSetting, naming columns with
 * the bean serial number as a suffix when that is 0 or above, and then marks the columns recorded
 * by markLabel.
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

public class HumanYellowPageDataItem implements FormBean {
	private int userKey;
	private int companyKey;
	private String userID;
	private String userName;
	private int userType;
	private int classLevel;

	private String identity;
	private String expertise;
	
	private String rclNames;
	private String rcNames;
	
	/**
	 * Reads columns 1 to 10 of the current row by position: user key, company key, user ID, user
	 * name, user type, class level, identity, expertise, rclNames, rcNames. The query must keep
	 * this order, and the caller positions the cursor.
	 */
	public HumanYellowPageDataItem(ResultSet rs) throws SQLException {
		CtuResultSetAdapter _rs = new CtuResultSetAdapter(rs);
		this.userKey = _rs.getInt(1);
		this.companyKey = _rs.getInt(2);
		this.userID = _rs.getString(3);
		this.userName = _rs.getString(4);
		this.userType = _rs.getInt(5);
		this.classLevel = _rs.getInt(6);
		this.identity = _rs.getString(7);
		this.expertise = _rs.getString(8);
		this.rclNames = _rs.getString(9);
		this.rcNames = _rs.getString(10);
	}

	/**
	 * Takes the values in the same order as the ResultSet columns, so either way of building gives
	 * the same fields.
	 */
	public HumanYellowPageDataItem(int _userKey, int _companyKey, String _userID, String _userName, int _userType, int _classLevel, String _identity, String _expertise, String _rclNames, String _rcNames) {
		this.userKey = _userKey;
		this.companyKey = _companyKey;
		this.userID = _userID;
		this.userName = _userName;
		this.userType = _userType;
		this.classLevel = _classLevel;
		this.identity = _identity;
		this.expertise = _expertise;
		this.rclNames = _rclNames;
		this.rcNames = _rcNames;
	}
	
	public int getUserKey() {
		return userKey;
	}

	public void setUserKey(int userKey) {
		this.userKey = userKey;
	}

	public int getCompanyKey() {
		return companyKey;
	}

	public void setCompanyKey(int companyKey) {
		this.companyKey = companyKey;
	}

	public String getUserID() {
		return userID == null ? "" : userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public String getUserName() {
		return userName == null ? "" : userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public int getUserType() {
		return userType;
	}

	public void setUserType(int userType) {
		this.userType = userType;
	}

	public int getClassLevel() {
		return classLevel;
	}

	public void setClassLevel(int classLevel) {
		this.classLevel = classLevel;
	}

	public String getIdentity() {
		return identity == null ? "" : identity;
	}

	public void setIdentity(String identity) {
		this.identity = identity;
	}

	public String getExpertise() {
		return expertise == null ? "" : expertise;
	}

	public void setExpertise(String expertise) {
		this.expertise = expertise;
	}
	
	public String getRclNames() {
		return rclNames == null ? "" : rclNames;
	}

	public void setRclNames(String rclNames) {
		this.rclNames = rclNames;
	}
	
	public String getRcNames() {
		return rcNames == null ? "" : rcNames;
	}

	public void setRcNames(String rcNames) {
		this.rcNames = rcNames;
	}	
	
	//-------------------------------------------------------------
	//  interface FormBean
	//-------------------------------------------------------------
	private int beanSerialNumber = -1;
	/**
	 * At -1, the default, column names get no suffix; with 4 each name ends in "_4", which keeps
	 * several entries apart in one form.
	 */
	public void setBeanSerialNumber(int serialNumber) {
		this.beanSerialNumber = serialNumber;
	}
	public int getBeanSerialNumber() {
		return beanSerialNumber;
	}
	
	/**
	 * Stores property names; the suffix is applied later, so a name added before
	 * setBeanSerialNumber still gets the serial number in effect when toFormSetting runs.
	 */
	private List<String> invalidFieldNames = new ArrayList<String>();
	
	public void markLabel(String name) {
		this.invalidFieldNames.add(name);
	}
	
	private void markFormSettingLabel(FormSetting fs) {
		for (String label: invalidFieldNames) {
			fs.markLabel(computeInputColumnName(label));
		}
	}	
	

	private PropertyUtilsBean pUtil = new PropertyUtilsBean();
	/**
	 * A null field, an unknown property or a failing getter yields "" rather than an exception.
	 */
	public String getValue(String name) {
		try {
			return this.pUtil.getSimpleProperty(this, name).toString();
		} catch (Exception e) {
			return "";
		} // end of catch
	}
	
	/**
	 * Both branches convert the property name the same way; only the "_" plus serial suffix
	 * differs.
	 */
	private String computeInputColumnName(String propertyName) {
		if (beanSerialNumber < 0) {
			return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName);
		} else {
			return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName) + "_" + beanSerialNumber;
		}
	}
	
	/**
	 * Every property with a public getter is copied, beanSerialNumber included. Marking runs after
	 * the try, so flagged columns are marked even when the loop stops early, and values already
	 * put stay in fs.
	 */
	public void toFormSetting(FormSetting fs) {
		try {
			PropertyDescriptor[] descriptors = pUtil.getPropertyDescriptors(this);
			for (int i = 0; i < descriptors.length; i++) {
				String propertyName = descriptors[i].getName();
				String inputColumnName = this.computeInputColumnName(propertyName);
				fs.put(inputColumnName, getValue(propertyName));
			} // end of for
		} catch (Exception e) {
			// introspection failures are ignored
		} 
		markFormSettingLabel(fs);
	}// end of public void toFormSetting(FormSetting fs)
	
	/**
	 * Leaves the int fields at 0 and the strings null, which the getters report as "".
	 */
	public HumanYellowPageDataItem() {
	}
}
