package com.fenmetia.tm.data;

import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.servlet.FormBean;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.db.CtuResultSetAdapter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.beanutils.PropertyUtilsBean;

/**
 * Header of an SDA set: the company it belongs to, its set number, name and description. It is
 * bound to form fields through FormBean.
 */
public class SdaSetDef implements FormBean {

	private int companyKey;
	private int sdaSet;
	private String sdaSetName;
	private String sdaSetDescription;

	public SdaSetDef(int p_companyKey, int p_sdaSet, String p_sdaSetName,
			String p_sdaSetDescription) {

		companyKey = p_companyKey;
		sdaSet = p_sdaSet;
		sdaSetName = p_sdaSetName;
		sdaSetDescription = p_sdaSetDescription;

	}

	/*
	 * 欄位依select敘述中的位置順序讀取
	 */
	public SdaSetDef(ResultSet rs) throws SQLException {
		// Positional reads: the select must return company key, set number, name and description,
		// in that order.
		CtuResultSetAdapter _rs = new CtuResultSetAdapter(rs);
		companyKey = _rs.getInt(1);
		sdaSet = _rs.getInt(2);
		sdaSetName = _rs.getString(3);
		sdaSetDescription = _rs.getString(4);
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
	 * @return the sdaSet
	 * </pre>
	 */
	public int getSdaSet() {
		return sdaSet;
	}

	/**
	 * <pre>
	 * @param sdaSet the sdaSet to set
	 * </pre>
	 */
	public void setSdaSet(int sdaSet) {
		this.sdaSet = sdaSet;
	}

	/**
	 * <pre>
	 * @return the sdaSetName
	 * </pre>
	 */
	public String getSdaSetName() {
		return (sdaSetName == null) ? "" : sdaSetName;
	}

	/**
	 * <pre>
	 * @param sdaSetName the sdaSetName to set
	 * </pre>
	 */
	public void setSdaSetName(String sdaSetName) {
		this.sdaSetName = sdaSetName;
	}

	/**
	 * <pre>
	 * @return the sdaSetDescription
	 * </pre>
	 */
	public String getSdaSetDescription() {
		return (sdaSetDescription == null) ? "" : sdaSetDescription;
	}

	/**
	 * <pre>
	 * @param sdaSetDescription the sdaSetDescription to set
	 * </pre>
	 */
	public void setSdaSetDescription(String sdaSetDescription) {
		this.sdaSetDescription = sdaSetDescription;
	}

	// ----FormSetting相關的一些method, 為了實作FormBean--------------
	private int beanSerialNumber = -1;

	/**
	 * The default of -1 leaves input names unsuffixed. Zero or more makes computeInputColumnName
	 * append "_n".
	 */
	public void setBeanSerialNumber(int serialNumber) {
		beanSerialNumber = serialNumber;
	}

	public int getBeanSerialNumber() {
		return beanSerialNumber;
	}

	private List<String> invalidFieldNames = new ArrayList<String>();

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
	 * Any failure, including an unknown property name or a null value, yields "" instead of an
	 * exception.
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
	 * Only the name and description are written, under input names carrying any serial suffix,
	 * and marked labels are passed on. Null fields go in as null.
	 */
	public void toFormSetting(FormSetting fs) {
		fs.put(computeInputColumnName("sdaSetName"),sdaSetName);
		fs.put(computeInputColumnName("sdaSetDescription"), sdaSetDescription);
		markFormSettingLabel(fs);
	}

	public SdaSetDef() {
	}

}
