/*
 * Holds one user group record, filled by column position from a JDBC result set or from
 * constructor values, and serves it both as a JSON-readable bean and as a form bean. A negative
 * group key makes the group virtual: getGroupID and getGroupName then return the localized fields,
 * which stay null until setLocalizedGroupID has run. toFormSetting walks every readable bean
 * property through commons-beanutils and writes each value under a column name derived from the
 * property name and the serial number. It then marks the columns for every name collected by
 * markLabel. Unknown properties are skipped when JSON is read into this class.
 */
package com.fenmetia.tm.data;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.servlet.FormBean;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.db.CtuResultSetAdapter;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.beans.PropertyDescriptor;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.beanutils.PropertyUtilsBean;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UserGroup implements FormBean {
	private int groupKey;
	private int companyKey;
	private String userGroupId;
	private String userGroupName;
	private String status;
	private String description;
	
	private String localizedGroupID; // if the group is a virtual group, the groupID and groupName are replaced
	private String localizedGroupName;// by the localized message
	
	public UserGroup(int groupKey, int companyKey, String userGroupId, String userGroupName, String status,
			String description) {
		this.groupKey = groupKey;
		this.companyKey = companyKey;
		this.userGroupId = userGroupId;
		this.userGroupName = userGroupName;
		this.status = status;
		this.description = description;
	}
	
	/**
	 * Columns are read by position: group key, company key, ID, name, status, description, so the
	 * query must select them in exactly this order.
	 */
	public UserGroup(ResultSet rs) throws SQLException {
		CtuResultSetAdapter _rs = new CtuResultSetAdapter(rs);
		groupKey = _rs.getInt(1);				
		companyKey = _rs.getInt(2);
		userGroupId = _rs.getString(3);
		userGroupName = _rs.getString(4);
		status = _rs.getString(5);
		description = _rs.getString(6);
	}
	
	/**
	 * Both localized fields come from the same bundle entry, keyed by userGroupId, so for a
	 * virtual group the ID and the name read back as the same text.
	 */
	public void setLocalizedGroupID(CtuResourceBundle rb) {
		localizedGroupID = rb.getString(userGroupId);
		localizedGroupName = rb.getString(userGroupId);
	}
	
	public String getGroupID() {
		if(isVirtualGroup()) {
			return localizedGroupID;
		}else {
			return userGroupId;
		}
	}
	
	public String getGroupName() {
		if(isVirtualGroup()) {
			return localizedGroupName;
		}else {
			return userGroupName;
		}
	}
	
	// active group status is "A"
	public boolean isActive() {
		// A null status throws NullPointerException here, unlike getStatus, which maps null to an
		// empty string.
		return status.equals("A");
	}
	
	// any status other than "A" counts as suspended
	public boolean isSuspended() {
		return !isActive();
	}
	
	// virtual groups have negative keys; they are not actual groups
	public boolean isVirtualGroup() {
		return groupKey < 0;
	}
	
	public int getGroupKey() {
		return groupKey;
	}
	public void setGroupKey(int groupKey) {
		this.groupKey = groupKey;
	}
	public int getCompanyKey() {
		return companyKey;
	}
	public void setCompanyKey(int companyKey) {
		this.companyKey = companyKey;
	}
	public String getUserGroupId() {
		// Null is returned as an empty string so form values never show null; the field itself
		// stays null.
		return userGroupId == null ? "" : userGroupId;
	}
	public void setUserGroupId(String userGroupId) {
		this.userGroupId = userGroupId;
	}
	public String getUserGroupName() {
		return userGroupName == null ? "" : userGroupName;
	}
	public void setUserGroupName(String userGroupName) {
		this.userGroupName = userGroupName;
	}
	public String getStatus() {
		return status == null ? "" : status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getDescription() {
		return description == null ? "" : description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	
	// the following code is for FormBean's interface
	// the serial number is used to create different column names when several beans share a form
	private int beanSerialNumber = -1;
	
	/**
	 * Set this before toFormSetting, because column names are computed only when that method runs.
	 */
	@Override
	public void setBeanSerialNumber(int serialNumber) {
		this.beanSerialNumber = serialNumber;
	}
	
	public int getBeanSerialNumber() {
		return this.beanSerialNumber;
	}
	
	/**
	 * Holds property names in the order markLabel received them; nothing here clears it, so a name
	 * marked twice is marked twice on the form.
	 */
	private List<String> invalidFieldNames = new ArrayList<String>();
	@Override
	public void markLabel(String name) {
		invalidFieldNames.add(name);
	}
	
	/**
	 * Each stored name is converted the same way as in toFormSetting, so callers pass property
	 * names to markLabel, not form column names.
	 */
	private void markFormSettingLabel(FormSetting fs) {
		for(String label : this.invalidFieldNames) {
			fs.markLabel(this.computeInputColumnName(label));
		}
	}
	
	private PropertyUtilsBean pUtil = new PropertyUtilsBean();
	@Override
	public String getValue(String name) {
		try {
			// Any failure, such as an unknown property, a throwing getter or a null value hitting
			// toString, yields an empty string. For example, a virtual group's groupID before
			// localization gives "".
			return pUtil.getSimpleProperty(this, name).toString();
		}catch(Exception e) {
			return "";
		}
	}
	
	private String computeInputColumnName(String propertyName) {
		// With serial -1 the converted property name is used as is; with serial 2 the same name
		// gets "_2" appended, so several beans on one form get distinct columns.
		if(this.beanSerialNumber < 0) { // when the bean is just one , we do not need to attach "_number"
			return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName);
		}else {
			return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName) + "_" + this.beanSerialNumber;
		}
	}
	
	@Override
	public void toFormSetting(FormSetting fs) {
        try {
	        // The descriptors cover every getter-backed property, including derived ones such as
	        // groupID, groupName, active, suspended, virtualGroup, beanSerialNumber and the class
	        // property inherited from Object, and each is written to the form.
	        PropertyDescriptor[] descriptors = pUtil.getPropertyDescriptors(this);
	        for(int i = 0; i < descriptors.length; i++) {
	        	String propertyName = descriptors[i].getName();
	        	String inputColumnName = computeInputColumnName(propertyName);
	        	fs.put(inputColumnName, getValue(propertyName));
	        }
        }catch(Exception e) {
        }
        // This runs outside the try, so labels are still marked when reading the properties fails
        // partway.
        this.markFormSettingLabel(fs);
	}
	
	/**
	 * Jackson needs this no-argument constructor; the keys start at 0 and the strings at null.
	 */
	public UserGroup() {
	}

	
}
