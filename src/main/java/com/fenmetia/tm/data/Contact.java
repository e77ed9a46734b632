/*
 * Holds a contact row: contact, company and user keys, a name, and three comma-separated strings
 * of group keys, user keys and email addresses. It is built positionally from a ResultSet, from
 * all seven values, or empty and then filled by setters, and it splits each comma string into a
 * token list on first request. The FormBean methods work as in Condition: properties are copied
 * into a FormSetting under input column names that get a _serial suffix once a serial number is
 * set, and then recorded invalid fields are marked.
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
import java.util.Iterator;
import java.util.List;

import org.apache.commons.beanutils.PropertyUtilsBean;

public class Contact implements FormBean {

	private int contactKey;

	private int companyKey;

	private int userKey;

	private String contactName;

	private String groupKeys;

	private String userKeys;

	private String emails;

	public Contact(int contactKey
	               , int companyKey
	               , int userKey
	               , String contactName
	               , String groupKeys
	               , String userKeys
	               , String emails) {
		this.contactKey = contactKey;
		this.companyKey = companyKey;
		this.userKey = userKey;
		this.contactName = contactName;
		this.groupKeys = groupKeys;
		this.userKeys = userKeys;
		this.emails = emails;
	}

	/**
	 * Columns are read by position 1 to 7 in the same order as the field-wise constructor's
	 * arguments.
	 */
	public Contact(ResultSet rs) throws SQLException {
		CtuResultSetAdapter _rs = new CtuResultSetAdapter(rs);
		contactKey = _rs.getInt(1);
		companyKey = _rs.getInt(2);
		userKey = _rs.getInt(3);
		contactName = _rs.getString(4);
		groupKeys = _rs.getString(5);
		userKeys = _rs.getString(6);
		emails = _rs.getString(7);
	}

	/**
	 * Built lazily on first get and then kept for the object's lifetime; none of the setters
	 * resets these fields.
	 */
	private List<String> emailAddressList = null;
	private List<String> groupKeyList = null;
	private List<String> userKeyList = null;

	/**
	 * Splits emails on commas through CtuUtil.makeTokens; every later call returns the same list
	 * object.
	 */
	public List<String> getEmailAddressList() {
		if (emailAddressList == null) {
			emailAddressList = CtuUtil.makeTokens(emails, ",");
		}
		return emailAddressList;
	}

	public List<String> getGroupKeyList() {
		if (groupKeyList == null) {
			groupKeyList = CtuUtil.makeTokens(groupKeys, ",");
		}
		return groupKeyList;
	}

	public List<String> getUserKeyList() {
		if (userKeyList == null) {
			userKeyList = CtuUtil.makeTokens(userKeys, ",");
		}
		return userKeyList;
	}

	public int getContactKey() {
		return contactKey;
	}

	public void setContactKey(int contactKey) {
		this.contactKey = contactKey;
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

	public String getContactName() {
		return contactName == null ? "" : contactName;
	}

	public void setContactName(String contactName) {
		this.contactName = contactName;
	}

	public String getGroupKeys() {
		return groupKeys == null ? "" : groupKeys;
	}

	public void setGroupKeys(String groupKeys) {
		this.groupKeys = groupKeys;
	}

	public String getUserKeys() {
		return userKeys == null ? "" : userKeys;
	}

	public void setUserKeys(String userKeys) {
		this.userKeys = userKeys;
	}

	public String getEmails() {
		return emails == null ? "" : emails;
	}

	public void setEmails(String emails) {
		this.emails = emails;
	}

	/**
	 * A negative value, -1 by default, keeps input column names bare; a non-negative value appends
	 * "_" and the number.
	 */
	private int beanSerialNumber = -1;

	@Override
	public void setBeanSerialNumber(int serialNumber) {
		this.beanSerialNumber = serialNumber;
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
		Iterator<String> iter = invalidFieldNames.iterator();
		while (iter.hasNext()) {
			String label = iter.next();
			fs.markLabel(computeInputColumnName(label));
		}
	}

	private PropertyUtilsBean pUtil = new PropertyUtilsBean();

	/**
	 * Yields "" for a property without a getter or with a null value, since the exception from
	 * getSimpleProperty or toString is caught.
	 */
	@Override
	public String getValue(String name) {
		try {
			return pUtil.getSimpleProperty(this, name).toString();
		}
		catch (Exception e) {}
		return "";
	}

	private String computeInputColumnName(String propertyName) {
		if (beanSerialNumber < 0) {
			return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName);			
		}
		return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName) + "_" + beanSerialNumber;
	}

	/**
	 * getEmailAddressList, getGroupKeyList and getUserKeyList are bean getters, so their lists are
	 * written too, as the list's toString text, under the converted names of emailAddressList,
	 * groupKeyList and userKeyList; reading them here builds and caches the token lists.
	 */
	@Override
	public void toFormSetting(FormSetting fs) {
		try {
			PropertyDescriptor[] descriptors = pUtil.getPropertyDescriptors(this);
			for (int i = 0; i < descriptors.length; i++) {
				String propertyName = descriptors[i].getName();
				String inputColumnName = computeInputColumnName(propertyName);
				fs.put(inputColumnName, this.getValue(propertyName));
			}
		}
		catch (Exception e) {}
		markFormSettingLabel(fs);
	}

	public Contact() {

	}

}
