/*
 * Holds one user row read by column position from a JDBC ResultSet and exposes it as a FormBean
 * for form rendering. toFormSetting walks every readable bean property through Commons BeanUtils.
 * It turns each property name into an input column name, with a serial suffix when one is set, and
 * stores the value as text. It then marks the names collected by markLabel, so set the serial
 * number and the marks before calling it.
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

public class HumanYellowPageUserBrief implements FormBean {
	private int userKey;
	private int companyKey;
	private String userID;
	private String userName;
	private int userType;
	private int classLevel;
	private String expertise;
	private String slName;
	private int slKey;
	private String rcName;
	private int rcKey;

	/**
	 * Reads columns 1 to 11 strictly by position, so the query must select user key, company key,
	 * ID, name, type, class level, expertise, slName, slKey, rcName and rcKey in that order.
	 */
	public HumanYellowPageUserBrief(ResultSet rs) throws SQLException {
		CtuResultSetAdapter _rs = new CtuResultSetAdapter(rs);

		userKey = _rs.getInt(1);
		companyKey = _rs.getInt(2);
		userID = _rs.getString(3);
		userName = _rs.getString(4);
		userType = _rs.getInt(5);
		classLevel = _rs.getInt(6);
		expertise = _rs.getString(7);
		slName = _rs.getString(8);
		slKey = _rs.getInt(9);
		rcName = _rs.getString(10);
		rcKey = _rs.getInt(11);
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

	/**
	 * String getters return an empty string in place of null, so form values never hold null; the
	 * stored field keeps its null.
	 */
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

	public String getExpertise() {
		return expertise == null ? "" : expertise;
	}

	public void setExpertise(String expertise) {
		this.expertise = expertise;
	}

	public String getSlName() {
		return slName == null ? "" : slName;
	}

	public void setSlName(String slName) {
		this.slName = slName;
	}

	public int getSlKey() {
		return slKey;
	}

	public void setSlKey(int slKey) {
		this.slKey = slKey;
	}

	public String getRcName() {
		return rcName == null ? "" : rcName;
	}

	public void setRcName(String rcName) {
		this.rcName = rcName;
	}

	public int getRcKey() {
		return rcKey;
	}

	public void setRcKey(int rcKey) {
		this.rcKey = rcKey;
	}

	/**
	 * The default -1 means no suffix on column names; any value of 0 or above is appended.
	 */
	private int beanSerialNumber = -1;

	@Override
	public void setBeanSerialNumber(int serialNumber) {
		beanSerialNumber = serialNumber;
	}

	public int getBeanSerialNumber() {
		return beanSerialNumber;
	}

	private List<String> invalidFieldNames = new ArrayList<String>();

	@Override
	public void markLabel(String name) {
		invalidFieldNames.add(name);
	}

	private void markFormSettingLabel(FormSetting fs) {
		for (String label: invalidFieldNames) {
			fs.markLabel(computeInputColumnName(label));
		}
	}

	private PropertyUtilsBean pUtil = new PropertyUtilsBean();

	/**
	 * An unknown name, a failing getter or a null value all fall to the catch and give an empty
	 * string.
	 */
	@Override
	public String getValue(String name) {
		try {
			return pUtil.getSimpleProperty(this, name).toString();
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * With serial 3 the result is the converted name followed by "_3"; serial 0 still adds "_0",
	 * since only negative values skip the suffix.
	 */
	private String computeInputColumnName(String propertyName) {
		if (beanSerialNumber < 0) {
			return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName);
		} else {
			return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName) +
					"_" + beanSerialNumber;
		}
	}

	@Override
	public void toFormSetting(FormSetting fs) {
		try {
			// Descriptors come from JavaBeans introspection, so getBeanSerialNumber and the
			// inherited getClass also become form entries next to the data properties.
			PropertyDescriptor[] descriptors = pUtil.getPropertyDescriptors(this);

			for (int i=0; i< descriptors.length; i++) {
				String propertyName = descriptors[i].getName();
				String inputColumnName = computeInputColumnName(propertyName);
				fs.put(inputColumnName, getValue(propertyName));
			}
		} catch (Exception e) {

		}
		// Runs outside the try, so marked labels are applied even when introspection fails and no
		// values were stored.
		markFormSettingLabel(fs);
	}

	public HumanYellowPageUserBrief() {
	}
}
