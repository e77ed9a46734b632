/*
 * Carries one user's homepage layout string, read from the first three result-set columns in the
 * order company key, user key, layout. toFormSetting writes the layout under one fixed column name
 * instead of walking the bean properties, so the serial number changes only the columns marked
 * from markLabel. serialize returns a JSON object holding just the layout.
 */
package com.fenmetia.tm.data;

import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.servlet.FormBean;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.db.CtuResultSetAdapter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.beanutils.PropertyUtilsBean;
import org.json.JSONException;
import org.json.JSONObject;

public class UserHomepageConf implements FormBean {
	private int companyKey;
	private int userKey;
	private String layout;
	
	public UserHomepageConf() {
	}
	
	public UserHomepageConf(ResultSet rs) throws SQLException {
		CtuResultSetAdapter _rs = new CtuResultSetAdapter(rs);
		this.companyKey = _rs.getInt(1);
		this.userKey = _rs.getInt(2);
		this.layout = _rs.getString(3);
	}
	
	@Override
	public void toFormSetting(FormSetting fs) {
		// String concatenation turns a null layout into the text "null", not an empty string.
		fs.put("homepage_field_setting", "" + this.layout);
		// Marking comes after the put, so a marked column already holds its value.
		this.markFormSettingLabel(fs);
	}
	
	// the following code is for FormBean's interface
	// the serial number is used to create different column names when several beans share a form
	private int beanSerialNumber = -1;
	
	@Override
	public void setBeanSerialNumber(int serialNumber) {
		this.beanSerialNumber = serialNumber;
	}
	
	public int getBeanSerialNumber() {
		return this.beanSerialNumber;
	}

	public int getCompanyKey() {
		return companyKey;
	}

	public void setCompanyKey(int companyKey) {
		this.companyKey = companyKey;
	}

	public int getUserKey() {
		return userKey;
	}

	public void setUserKey(int userKey) {
		this.userKey = userKey;
	}

	public String getLayout() {
		return layout;
	}

	public void setLayout(String layout) {
		this.layout = layout;
	}
	
	public JSONObject serialize() throws JSONException {
		JSONObject data = new JSONObject();
		// org.json's put with a null value removes the key, so a null layout gives an empty
		// object.
		data.put("layout", this.layout);
		return data;
	}
	
	/**
	 * A linked list keeps marks in call order, and duplicates are kept.
	 */
	private List<String> invalidFieldNames = new LinkedList<String>();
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
			// getLayout returns the raw field, so a null layout makes toString throw and this
			// returns "".
			return pUtil.getSimpleProperty(this, name).toString();
		}catch(Exception e) {
			return "";
		}
	}
	
	private String computeInputColumnName(String propertyName) {
		// Example: serial 3 turns the converted name of "layout" into that name plus "_3".
		if(this.beanSerialNumber < 0) { // when the bean is just one , we do not need to attach "_number"
			return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName);
		}else {
			return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName) + "_" + this.beanSerialNumber;
		}
	}

}
