/*
 * Carries one shared-report row: report, creator, recipient user and organization keys, plus names
 * and a frequency flag. It also adapts that row to the form framework through FormBean. Values
 * arrive through the fourteen-argument constructor or the ResultSet constructor, which reads
 * columns by position. String getters turn null into an empty string, so values copied by
 * toFormSetting never come from a null field. toFormSetting walks every bean property with
 * PropertyUtilsBean and stores each value under a column name that carries a beanSerialNumber
 * suffix when one is set. It then marks the labels collected through markLabel.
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

public class SharedReport implements FormBean {
	private int companyKey;

	private int reportKey;

	private int parentObjKey;

	private String reportName;

	private int createdBy;

	private String createdByID;

	private String createdByName;

	private int userKey;

	private String userID;

	private String userName;

	private int reportType;

	private int reportSet;

	private String isFreqReportFlag;

	private int orgObjKey;

	public SharedReport(int companyKey, int reportKey, int parentObjKey,
			String reportName, int createdBy, String createdByID,
			String createdByName, int userKey, String userID, String userName,
			int reportType, int reportSet, String isFreqReportFlag,
			int orgObjKey) {
		super();
		this.companyKey = companyKey;
		this.reportKey = reportKey;
		this.parentObjKey = parentObjKey;
		this.reportName = reportName;
		this.createdBy = createdBy;
		this.createdByID = createdByID;
		this.createdByName = createdByName;
		this.userKey = userKey;
		this.userID = userID;
		this.userName = userName;
		this.reportType = reportType;
		this.reportSet = reportSet;
		this.isFreqReportFlag = isFreqReportFlag;
		this.orgObjKey = orgObjKey;
	}

	/**
	 * Reads columns 1 to 14 strictly by position through CtuResultSetAdapter, so the query's
	 * select list must keep this exact order, and the cursor must already be on a row.
	 */
	public SharedReport(ResultSet rs) throws SQLException {
		CtuResultSetAdapter _rs = new CtuResultSetAdapter(rs);
		this.companyKey = _rs.getInt(1);
		this.reportKey = _rs.getInt(2);
		this.parentObjKey = _rs.getInt(3);
		this.reportName = _rs.getString(4);
		this.createdBy = _rs.getInt(5);
		this.createdByID = _rs.getString(6);
		this.createdByName = _rs.getString(7);
		this.userKey = _rs.getInt(8);
		this.userID = _rs.getString(9);
		this.userName = _rs.getString(10);
		this.reportType = _rs.getInt(11);
		this.reportSet = _rs.getInt(12);
		this.isFreqReportFlag = _rs.getString(13);
		this.orgObjKey = _rs.getInt(14);
	}

	/**
	 * True only for the exact string "Y"; null, "y" or "N" all give false, because equals is
	 * called on the literal.
	 */
	public boolean isFreqReport() {
		return "Y".equals(isFreqReportFlag);
	}

	public int getCompanyKey() {
		return companyKey;
	}

	public void setCompanyKey(int companyKey) {
		this.companyKey = companyKey;
	}

	public int getReportKey() {
		return reportKey;
	}

	public void setReportKey(int reportKey) {
		this.reportKey = reportKey;
	}

	public int getParentObjKey() {
		return parentObjKey;
	}

	public void setParentObjKey(int parentObjKey) {
		this.parentObjKey = parentObjKey;
	}

	public String getReportName() {
		// Null becomes "" here and in the other String getters, so form output and display never
		// see null.
		return reportName == null ? "" : reportName;
	}

	public void setReportName(String reportName) {
		this.reportName = reportName;
	}

	public int getCreatedBy() {
		return createdBy;
	}

	public void setCreatedBy(int createdBy) {
		this.createdBy = createdBy;
	}

	public String getCreatedByID() {
		return createdByID == null ? "" : createdByID;
	}

	public void setCreatedByID(String createdByID) {
		this.createdByID = createdByID;
	}

	public String getCreatedByName() {
		return createdByName == null ? "" : createdByName;
	}

	public void setCreatedByName(String createdByName) {
		this.createdByName = createdByName;
	}

	public int getUserKey() {
		return userKey;
	}

	public void setUserKey(int userKey) {
		this.userKey = userKey;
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

	public int getReportType() {
		return reportType;
	}

	public void setReportType(int reportType) {
		this.reportType = reportType;
	}

	public int getReportSet() {
		return reportSet;
	}

	public void setReportSet(int reportSet) {
		this.reportSet = reportSet;
	}

	public String getIsFreqReportFlag() {
		return isFreqReportFlag == null ? "" : isFreqReportFlag;
	}

	public void setIsFreqReportFlag(String isFreqReportFlag) {
		this.isFreqReportFlag = isFreqReportFlag;
	}

	public int getOrgObjKey() {
		return orgObjKey;
	}

	public void setOrgObjKey(int orgObjKey) {
		this.orgObjKey = orgObjKey;
	}

	// 以下の領域は変更しないでください//
	private int beanSerialNumber = -1;

	/**
	 * Any negative number, including the initial -1, leaves column names unsuffixed; set 0 or more
	 * before toFormSetting to get suffixed names.
	 */
	@Override
	public void setBeanSerialNumber(int serialNumber) {
		this.beanSerialNumber = serialNumber;
	}

	public int getBeanSerialNumber() {
		return beanSerialNumber;
	}

	/**
	 * Grows with every markLabel call and is never cleared, so duplicates are kept and marks
	 * persist across toFormSetting calls.
	 */
	private List<String> invalidFieldNames = new ArrayList<String>();

	@Override
	public void markLabel(String name) {
		invalidFieldNames.add(name);
	}

	private void markFormSettingLabel(FormSetting fs) {
		// Each marked property name is converted with the serial number in effect at this call,
		// not the one in effect when markLabel ran.
		for (String label : invalidFieldNames) {
			fs.markLabel(computeInputColumnName(label));
		}
	}

	private PropertyUtilsBean pUtil = new PropertyUtilsBean();

	@Override
	public String getValue(String name) {
		try {
			// Reads through the bean's public getter; a missing property, a getter exception or a
			// null value (toString on null) all end in the catch and give "". Example:
			// getValue("companyKey") with companyKey 7 gives "7".
			return pUtil.getSimpleProperty(this, name).toString();
		} catch (Exception e) {
			return "";
		}
	}

	private String computeInputColumnName(String propertyName) {
		// Example: with beanSerialNumber 3, the converted name of "reportKey" gets "_3" appended;
		// with -1 it is used bare.
		if (beanSerialNumber < 0) {
			return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName);
		} else {
			return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName) + "_"
			+ beanSerialNumber;
		}
	}

	@Override
	public void toFormSetting(FormSetting fs) {
		try {
			// Descriptors come from JavaBeans introspection, so besides the fields they include
			// freqReport from isFreqReport and beanSerialNumber from its getter and setter.
			PropertyDescriptor[] descriptors = pUtil.getPropertyDescriptors(this);
			for (int i = 0; i < descriptors.length; i++) {
				String propertyName = descriptors[i].getName();
				String inputColumnName = computeInputColumnName(propertyName);
				fs.put(inputColumnName, this.getValue(propertyName));
			}
		} catch (Exception ncmEx) {

		}
		// Sits outside the try, so labels are still marked when an exception stopped the loop and
		// skipped later properties.
		this.markFormSettingLabel(fs);
	}

	public SharedReport() {
	}

}
