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

/**
 * <pre>
 * 安全性代碼
 * </pre>
 */

public class SecurityToken implements FormBean {

	private int tokenObjKey;
	private int companyKey;
	private String ipAddress;
	private String token;
	private int expireAt;
	private Timestamp createdAt;
	private String status;

	public SecurityToken(int p_tokenObjKey, int p_companyKey, String p_ipAddress, String p_token, int p_expireAt,
			Timestamp p_createdAt, String p_status) {
		tokenObjKey = p_tokenObjKey;
		companyKey = p_companyKey;
		ipAddress = p_ipAddress;
		token = p_token;
		expireAt = p_expireAt;
		createdAt = p_createdAt;
		status = p_status;
	}

	public SecurityToken(ResultSet rs) throws SQLException {
		// Positional reads: the select must return these seven columns, in this order.
		CtuResultSetAdapter _rs = new CtuResultSetAdapter(rs);
		tokenObjKey = _rs.getInt(1);
		companyKey = _rs.getInt(2);
		ipAddress = _rs.getString(3);
		token = _rs.getString(4);
		expireAt = _rs.getInt(5);
		createdAt = _rs.getTimestamp(6);
		status = _rs.getString(7);
	}
	
	
	/**
	 * 檢驗token是否逾時
	 */
	public boolean isExpired(){
		CtuDate today = new CtuDate();
		today.setToToday();
		try{
			CtuDate expiratonDay = new CtuDate(expireAt);
			return expiratonDay.isOlder(today);
		}catch(Exception e){
			return false;
		}
	}
	
	/**
	 * 檢驗token是否已被無效化
	 */
	public boolean isSuspended(){
		// Only an exact, case-sensitive "S" counts. A null status or any other value is not
		// suspended.
		return "S".equals(status);
	}
	
	
	/**
	 * <pre>
	 * @return the tokenObjKey
	 * </pre>
	 */
	public int getTokenObjKey() {
		return tokenObjKey;
	}

	/** The same key as getTokenObjKey. */
	public int getTokenKey() {
		return tokenObjKey;
	}

	/**
	 * <pre>
	 * @param tokenObjKey the tokenObjKey to set
	 * </pre>
	 */
	public void setTokenObjKey(int tokenObjKey) {
		this.tokenObjKey = tokenObjKey;
	}

	/**
	 * <pre>
	 * @return the companyKey
	 * </pre>
	 */
	public int getCompanyKey() {
		return companyKey;
	}

	/**
	 * <pre>
	 * @param companyKey the companyKey to set
	 * </pre>
	 */
	public void setCompanyKey(int companyKey) {
		this.companyKey = companyKey;
	}

	/**
	 * <pre>
	 * @return the ipAddress
	 * </pre>
	 */
	public String getIpAddress() {
		return (ipAddress == null) ? "" : ipAddress;
	}

	/**
	 * <pre>
	 * @param ipAddress the ipAddress to set
	 * </pre>
	 */
	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	/**
	 * <pre>
	 * @return the token
	 * </pre>
	 */
	public String getToken() {
		return (token == null) ? "" : token;
	}

	/**
	 * <pre>
	 * @param token the token to set
	 * </pre>
	 */
	public void setToken(String token) {
		this.token = token;
	}

	/**
	 * <pre>
	 * @return the expireAt
	 * </pre>
	 */
	public int getExpireAt() {
		return expireAt;
	}

	/**
	 * <pre>
	 * @param expireAt the expireAt to set
	 * </pre>
	 */
	public void setExpireAt(int expireAt) {
		this.expireAt = expireAt;
	}

	/**
	 * <pre>
	 * @return the createdAt
	 * </pre>
	 */
	public Timestamp getCreatedAt() {
		return createdAt;
	}

	/**
	 * <pre>
	 * @param createdAt the createdAt to set
	 * </pre>
	 */
	public void setCreatedAt(Timestamp createdAt) {
		this.createdAt = createdAt;
	}

	/**
	 * <pre>
	 * @return the status
	 * </pre>
	 */
	public String getStatus() {
		return (status == null) ? "" : status;
	}

	/**
	 * <pre>
	 * @param status the status to set
	 * </pre>
	 */
	public void setStatus(String status) {
		this.status = status;
	}

	// ----FormSetting相關的一些method, 為了實作FormBean--------------
	private int beanSerialNumber = -1;

	public void setBeanSerialNumber(int serialNumber) {
		beanSerialNumber = serialNumber;
	}

	public int getBeanSerialNumber() {
		return beanSerialNumber;
	}

	private List<String> invalidFieldNames = new ArrayList<String>();

	/**
	 * Names recorded here are converted to input names and marked on the form at the end of
	 * toFormSetting.
	 */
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
	 * Any failure, including an unknown name or a null value such as createdAt, yields "" instead
	 * of an exception.
	 */
	public String getValue(String name){
		try {
			return pUtil.getSimpleProperty(this, name).toString();
		} catch (Exception e) {
			return "";
		}
	}
	
	private String computeInputColumnName(String propertyName) {
		if (beanSerialNumber < 0) {
			return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName);
		}
		return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName) + "_" + beanSerialNumber;
	}

	/**
	 * Copies every readable bean property found by reflection, each key getting the serial suffix
	 * when one is set. That includes isExpired and isSuspended as "expired" and "suspended", plus
	 * beanSerialNumber and the inherited "class" property.
	 */
	public void toFormSetting(FormSetting fs) {
		try {
			PropertyDescriptor[] descriptors = pUtil.getPropertyDescriptors(this);
			for (int i = 0; i < descriptors.length; i++) {
				String propertyName = descriptors[i].getName();
				String inputColumnName = computeInputColumnName(propertyName);
				fs.put(inputColumnName, getValue(propertyName));
			}
		} catch (Exception e) {
		}
		// Runs even when the property copy above failed partway, so labels are still marked on a
		// partly filled FormSetting.
		markFormSettingLabel(fs);
	}

	public SecurityToken() {
	}

}
