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

/**
 * Project-level definition of an equipment category. Unlike DailyReportEquipmentCategory it holds
 * no usage amounts, and its toFormSetting writes every property to the form.
 */
public class DailyReportEquipmentCategorySetting implements FormBean {
	private int companyKey;
	private int rootObjKey;
	private int categoryObjKey;
	private String categoryName;
	private String categoryCode;
	private String categoryUnit;
	private int seqNo;

	/**
	 * Reads columns by position 1 to 7 in field declaration order, so the query must select them
	 * in that order.
	 */
	public DailyReportEquipmentCategorySetting(ResultSet rs) throws SQLException {
		CtuResultSetAdapter _rs = new CtuResultSetAdapter(rs);
		companyKey = _rs.getInt(1);
		rootObjKey = _rs.getInt(2);
		categoryObjKey = _rs.getInt(3);
		categoryName = _rs.getString(4);
		categoryCode = _rs.getString(5);
		categoryUnit = _rs.getString(6);
		seqNo = _rs.getInt(7);
	}

	public int getCompanyKey() {
		return companyKey;
	}

	public void setCompanyKey(int companyKey) {
		this.companyKey = companyKey;
	}

	public int getRootObjKey() {
		return rootObjKey;
	}

	public void setRootObjKey(int rootObjKey) {
		this.rootObjKey = rootObjKey;
	}

	public int getCategoryObjKey() {
		return categoryObjKey;
	}

	public void setCategoryObjKey(int categoryObjKey) {
		this.categoryObjKey = categoryObjKey;
	}

	public String getCategoryName() {
		return categoryName == null ? "" : categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public String getCategoryCode() {
		return categoryCode == null ? "" : categoryCode;
	}

	public void setCategoryCode(String categoryCode) {
		this.categoryCode = categoryCode;
	}

	public String getCategoryUnit() {
		return categoryUnit == null ? "" : categoryUnit;
	}

	public void setCategoryUnit(String categoryUnit) {
		this.categoryUnit = categoryUnit;
	}

	public int getSeqNo() {
		return seqNo;
	}

	public void setSeqNo(int seqNo) {
		this.seqNo = seqNo;
	}

	private int beanSerialNumber = -1;

	// ///////////////////////////////////////////////////////////////////////////////////////////
	// The properties, methods and functions implement the interface, FormBean

	/**
	 * Sets the serial number of this bean. The serial number is used to generate the control/input name of the
	 * corresponding property in name/value pair. Different input bean should use a unique serial number.
	 * 
	 * @param serialNumber the sequence number of this object
	 */
	public void setBeanSerialNumber(int serialNumber) {
		this.beanSerialNumber = serialNumber;
	}

	public int getBeanSerialNumber() {
		return this.beanSerialNumber;
	}

	// store all non-valid fields if this FormBean is used as an input bean
	private List<String> invalidFieldNames = new ArrayList<String>();

	/**
	 * Inserts the specified field into the invalid fields set. It's useful when the FormBean is used as a form input
	 * bean.
	 * 
	 * @param name the input field (property) name
	 */
	public void markLabel(String name) {
		this.invalidFieldNames.add(name);
	}

	private void markFormSettingLabel(FormSetting fs) {
		for (String label : this.invalidFieldNames) {
			fs.markLabel(computeInputColumnName(label));
		}
	}

	private PropertyUtilsBean pUtil = new PropertyUtilsBean();

	/**
	 * Gets the string representation of the specified field.
	 * 
	 * @param name the name of the field
	 */
	public String getValue(String name) {
		String rv = "";
		try {
			rv = pUtil.getSimpleProperty(this, name).toString();
		} catch (Exception e) {
			// suppress any exception
			rv = "";
		}
		return rv;
	}

	private String computeInputColumnName(String propertyName) {
		if (this.beanSerialNumber < 0) {
			return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName);
		} else {
			return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName) + "_" + this.beanSerialNumber;
		}
	}

	/**
	 * Initializes the given form setting with key-value pairs of all properties.
	 * 
	 * @param fs the form setting to be initialized
	 */
	public void toFormSetting(FormSetting fs) {
		try {
			// Introspection lists every readable property, so each getter becomes one form entry
			// under its computed column name. The string getters already map null to "".
			PropertyDescriptor[] descriptors = pUtil.getPropertyDescriptors(this);
			for (int i = 0; i < descriptors.length; i++) {
				String propertyName = descriptors[i].getName();
				// Once a serial number is set, every entry carries the "_" plus serial suffix, for
				// example "_2" for serial 2.
				String inputColumnName = computeInputColumnName(propertyName);
				fs.put(inputColumnName, getValue(propertyName));
			}
		} catch (Exception ex) {
			// suppress any exception
		}
		// Runs even if the loop failed part way, so labels marked invalid are still flagged after
		// the values are put.
		markFormSettingLabel(fs);
	}

	// ///////////////////////////////////////////////////////////////////////////////////////////
	// The properties, methods and functions implement the interface, FormBean

	public DailyReportEquipmentCategorySetting() {
	}
}
