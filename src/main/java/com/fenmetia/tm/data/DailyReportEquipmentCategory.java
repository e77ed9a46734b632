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
 * Per-report usage of one equipment category. Only the two-argument toFormSetting writes anything;
 * the FormBean overload is empty, so the serial number and marked labels never reach a form.
 */
public class DailyReportEquipmentCategory implements FormBean {
	private int dailyReportKey;
	private int categoryObjKey;
	private String categoryName;
	private String categoryCode;
	private String categoryUnit;
	private int seqNo;
	private double usageAmount;
	private double totalUsageAmount;
	private String isDummyData;

	/**
	 * Reads columns by position 1 to 9: report key, category key, name, code, unit, sequence
	 * number, usage, total usage and the dummy flag, in that order.
	 */
	public DailyReportEquipmentCategory(ResultSet rs) throws SQLException {
		CtuResultSetAdapter _rs = new CtuResultSetAdapter(rs);
		dailyReportKey = _rs.getInt(1);
		categoryObjKey = _rs.getInt(2);
		categoryName = _rs.getString(3);
		categoryCode = _rs.getString(4);
		categoryUnit = _rs.getString(5);
		seqNo = _rs.getInt(6);
		usageAmount = _rs.getDouble(7);
		totalUsageAmount = _rs.getDouble(8);
		isDummyData = _rs.getString(9);
	}

	/**
	 * The input name joins the category key and the suffix. For example, category 12 with suffix
	 * "_3" gives "usage_amount_12_3", holding the usage string from getUsageAmountStr.
	 */
	public void toFormSetting(FormSetting fs, String suffix) {
		fs.put(String.format("usage_amount_%s%s", categoryObjKey, suffix), getUsageAmountStr());
	}

	@Override
	public void toFormSetting(FormSetting fs) {
	}

	/**
	 * Only "Y" is true. A null flag gives false here, much as getIsDummyData maps null to "".
	 */
	public boolean isDummyData() {
		return "Y".equals(isDummyData);
	}

	public String getUsageAmountStr() {
		// Both amount strings pass false and 2 to formatDouble, so form input and display share
		// one format.
		return FormSetting.formatDouble(usageAmount, false, 2);
	}

	public String getTotalUsageAmountStr() {
		return FormSetting.formatDouble(totalUsageAmount, false, 2);
	}

	public int getDailyReportKey() {
		return dailyReportKey;
	}

	public void setDailyReportKey(int dailyReportKey) {
		this.dailyReportKey = dailyReportKey;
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

	public double getUsageAmount() {
		return usageAmount;
	}

	public void setUsageAmount(double usageAmount) {
		this.usageAmount = usageAmount;
	}

	public double getTotalUsageAmount() {
		return totalUsageAmount;
	}

	public void setTotalUsageAmount(double totalUsageAmount) {
		this.totalUsageAmount = totalUsageAmount;
	}

	public String getIsDummyData() {
		return isDummyData == null ? "" : isDummyData;
	}

	public void setIsDummyData(String isDummyData) {
		this.isDummyData = isDummyData;
	}

	public DailyReportEquipmentCategory(int dailyReportKey, int categoryObjKey, String categoryName,
			String categoryCode, String categoryUnit, int seqNo, double usageAmount, double totalUsageAmount,
			String isDummyData) {
		super();
		this.dailyReportKey = dailyReportKey;
		this.categoryObjKey = categoryObjKey;
		this.categoryName = categoryName;
		this.categoryCode = categoryCode;
		this.categoryUnit = categoryUnit;
		this.seqNo = seqNo;
		this.usageAmount = usageAmount;
		this.totalUsageAmount = totalUsageAmount;
		this.isDummyData = isDummyData;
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
			// A null property throws on toString inside the try and is returned as "".
			rv = pUtil.getSimpleProperty(this, name).toString();
		} catch (Exception e) {
			// suppress any exception
			rv = "";
		}
		return rv;
	}

	/**
	 * A negative serial number gives the plain converted name; serial 3 appends "_3".
	 */
	private String computeInputColumnName(String propertyName) {
		if (this.beanSerialNumber < 0) {
			return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName);
		} else {
			return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName) + "_" + this.beanSerialNumber;
		}
	}

	// ///////////////////////////////////////////////////////////////////////////////////////////
	// The properties, methods and functions implement the interface, FormBean

	public DailyReportEquipmentCategory() {
	}
}
