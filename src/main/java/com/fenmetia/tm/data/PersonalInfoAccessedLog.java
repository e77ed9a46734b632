/*
 * Holds one log entry of a user accessing a person's personal information: the user's identity and
 * organization, the person's identity and department, action and page type codes, the time and a
 * reason. It is built either from explicit values or from a fifteen-column row read by position.
 * toFormSetting copies every readable property into a FormSetting under derived input names,
 * optionally suffixed with the bean serial number. It then marks any names collected through
 * markLabel.
 */
package com.fenmetia.tm.data;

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
import org.apache.commons.lang3.time.DateFormatUtils;

public class PersonalInfoAccessedLog implements FormBean {

	private int companyKey;
	private int logKey;
	private int userKey;
	private String userId;
	private String userName;
	private String userOrgName; // 所屬組織
	private int personKey;
	private String personId;
	private String personName;
	private String personOrgName; // 所屬部門
	private int personOrgType; // 所屬部門類型
	private int actionType; // 執行行為類型
	private int pageType; // 頁面或資料類型
	private Timestamp accessedAt; // 執行時間
	private String reason;

	/**
	 * Parameters follow the same order as the ResultSet column layout.
	 */
	public PersonalInfoAccessedLog(int companyKey, int logKey, int userKey, String userId, String userName, String userOrgName, int personKey, String personId, String personName, String personOrgName, int personOrgType, int actionType, int pageType, Timestamp accessedAt, String reason) {
		this.companyKey = companyKey;
		this.logKey = logKey;
		this.userKey = userKey;
		this.userId = userId;
		this.userName = userName;
		this.userOrgName = userOrgName;
		this.personKey = personKey;
		this.personId = personId;
		this.personName = personName;
		this.personOrgName = personOrgName;
		this.personOrgType = personOrgType;
		this.actionType = actionType;
		this.pageType = pageType;
		this.accessedAt = accessedAt;
		this.reason = reason;
	}

	/**
	 * Columns 1 to 15 map by position; several neighbours share a type, so a reordered query would
	 * mix values without any error.
	 */
	public PersonalInfoAccessedLog(ResultSet rs) throws SQLException {
		CtuResultSetAdapter _rs = new CtuResultSetAdapter(rs);

		companyKey = _rs.getInt(1);
		logKey = _rs.getInt(2);
		userKey = _rs.getInt(3);
		userId = _rs.getString(4);
		userName = _rs.getString(5);
		userOrgName = _rs.getString(6);
		personKey = _rs.getInt(7);
		personId = _rs.getString(8);
		personName = _rs.getString(9);
		personOrgName = _rs.getString(10);
		personOrgType = _rs.getInt(11);
		actionType = _rs.getInt(12);
		pageType = _rs.getInt(13);
		accessedAt = _rs.getTimestamp(14);
		reason = _rs.getString(15);
	}

	/**
	 * 24-hour clock with zero-padded fields to whole seconds; the Timestamp's fractional part is
	 * dropped.
	 */
	public String getAccessedAtFormat() {
		return DateFormatUtils.format(this.getAccessedAt(),"yyyy-MM-dd HH:mm:ss");
	}
	
	public int getCompanyKey() {
		return companyKey;
	}

	public void setCompanyKey(int companyKey) {
		this.companyKey = companyKey;
	}

	public int getLogKey() {
		return logKey;
	}

	public void setLogKey(int logKey) {
		this.logKey = logKey;
	}

	public int getUserKey() {
		return userKey;
	}

	public void setUserKey(int userKey) {
		this.userKey = userKey;
	}

	/**
	 * Like the other String getters here, returns "" for null so form output never shows "null".
	 */
	public String getUserId() {
		return userId == null ? "" : this.userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName == null ? "" : this.userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserOrgName() {
		return userOrgName == null ? "" : this.userOrgName;
	}

	public void setUserOrgName(String userOrgName) {
		this.userOrgName = userOrgName;
	}

	public int getPersonKey() {
		return personKey;
	}

	public void setPersonKey(int personKey) {
		this.personKey = personKey;
	}

	public String getPersonId() {
		return personId == null ? "" : this.personId;
	}

	public void setPersonId(String personId) {
		this.personId = personId;
	}

	public String getPersonName() {
		return personName == null ? "" : this.personName;
	}

	public void setPersonName(String personName) {
		this.personName = personName;
	}

	public String getPersonOrgName() {
		return personOrgName == null ? "" : this.personOrgName;
	}

	public void setPersonOrgName(String personOrgName) {
		this.personOrgName = personOrgName;
	}

	public int getPersonOrgType() {
		return personOrgType;
	}

	public void setPersonOrgType(int personOrgType) {
		this.personOrgType = personOrgType;
	}

	public int getActionType() {
		return actionType;
	}

	public void setActionType(int actionType) {
		this.actionType = actionType;
	}

	public int getPageType() {
		return pageType;
	}

	public void setPageType(int pageType) {
		this.pageType = pageType;
	}

	public Timestamp getAccessedAt() {
		return accessedAt;
	}

	public void setAccessedAt(Timestamp accessedAt) {
		this.accessedAt = accessedAt;
	}

	public String getReason() {
		return reason == null ? "" : this.reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	/**
	 * -1 leaves input names unsuffixed; set 0 or more when several beans share one form so that
	 * their names stay distinct.
	 */
	private int beanSerialNumber = -1;
	public void setBeanSerialNumber(int serialNumber) {
		this.beanSerialNumber = serialNumber;
	}
	
	public int getBeanSerialNumber() {
		return this.beanSerialNumber;
	}
	
	/**
	 * Property names whose labels are to be marked; order kept, duplicates allowed.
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
	/**
	 * Property read through commons-beanutils. A missing property, a failing getter or a null
	 * value (for example accessedAt unset) yields "".
	 */
	public String getValue(String name) {
		try {
			return pUtil.getSimpleProperty(this, name).toString();
		} catch (Exception ex) {
			return "";
		}
	}
	
	/**
	 * Conversion is delegated to CtuUtil; the suffix is only "_" plus the serial number, so serial
	 * 0 gives a name ending "_0".
	 */
	private String computeInputColumnName(String propertyName) {
		
		if (this.beanSerialNumber < 0) {
			return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName);
		} else {
			return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName) + "_" + this.beanSerialNumber;
		}
	}
	
	/**
	 * Values come through getValue, so String properties already show "" for null, and numeric
	 * ones use their decimal form.
	 */
	public void toFormSetting(FormSetting fs) {
		
		try {
			// Includes read-only properties such as accessedAtFormat and class besides the
			// field-backed ones; a null accessedAt leaves accessedAtFormat as "".
			PropertyDescriptor[] descriptors = pUtil.getPropertyDescriptors(this);
			
			for (int i = 0; i < descriptors.length; i++) {
				String propertyName = descriptors[i].getName();
				String inputColumnName = computeInputColumnName(propertyName);
				fs.put(inputColumnName, getValue(propertyName));
			}
		} catch (Exception ex) {
		}
		// Marking happens after all values are put, and still runs if the property loop threw.
		markFormSettingLabel(fs);
	}

	public PersonalInfoAccessedLog() {}
}
