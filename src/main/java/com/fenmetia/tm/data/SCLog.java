/*
 * Carries one log row read from thirteen ordered result-set columns, with creation details, short
 * and long log data, and attachment summary fields. The one-letter scLogType code is tested by two
 * predicates for the "B" and "P" kinds. The FormBean part publishes every introspected property
 * into a FormSetting, including the two predicates as "true"/"false" values. Keys get the bean
 * serial number as a suffix when one is set, and names recorded by markLabel are marked afterwards
 * with the same naming.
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

public class SCLog implements FormBean {
	private int draftKey;
	private int processInstanceKey;
	private Timestamp createdAt;
	private int createdBy;
	private String createdByName;
	private String createdById;
	private String scLogType;
	private String logShortData;
	private String logLongData;
	private int attachObjKey;
	private String summary;
	private String appLongData;
	private String appShortData;

	/**
	 * Reads the current row's columns 1 to 13 in field order, with column 3 read as a Timestamp.
	 * The SELECT must keep that order or values land in the wrong fields.
	 */
	public SCLog(ResultSet rs) throws SQLException {
		CtuResultSetAdapter _rs = new CtuResultSetAdapter(rs);
		draftKey = _rs.getInt(1);
		processInstanceKey = _rs.getInt(2);
		createdAt = _rs.getTimestamp(3);
		createdBy = _rs.getInt(4);
		createdByName = _rs.getString(5);
		createdById = _rs.getString(6);
		scLogType = _rs.getString(7);
		logShortData = _rs.getString(8);
		logLongData = _rs.getString(9);
		attachObjKey = _rs.getInt(10);
		summary = _rs.getString(11);
		appLongData = _rs.getString(12);
		appShortData = _rs.getString(13);
	}

	/**
	 * A null type gives false instead of throwing. The comparison is exact and case-sensitive, so
	 * "b" or "B " is not a baseline log.
	 */
	public boolean isBaselineChangeLog() {
		if (scLogType == null)
			return false;
		return scLogType.equals("B");
	}

	/**
	 * Same rule as the baseline test, but for the exact code "P".
	 */
	public boolean isProgressChangeLog() {
		if (scLogType == null)
			return false;
		return scLogType.equals("P");
	}

	public int getDraftKey() {
		return draftKey;
	}

	public void setDraftKey(int draftKey) {
		this.draftKey = draftKey;
	}

	public int getProcessInstanceKey() {
		return processInstanceKey;
	}

	public void setProcessInstanceKey(int processInstanceKey) {
		this.processInstanceKey = processInstanceKey;
	}

	/**
	 * Unlike the string getters, this can return null. getValue("createdAt") then yields ""
	 * because the null value's toString call fails and is caught.
	 */
	public Timestamp getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(Timestamp createdAt) {
		this.createdAt = createdAt;
	}

	public int getCreatedBy() {
		return createdBy;
	}

	public void setCreatedBy(int createdBy) {
		this.createdBy = createdBy;
	}

	public String getCreatedByName() {
		return createdByName==null?"":createdByName;
	}

	public void setCreatedByName(String createdByName) {
		this.createdByName = createdByName;
	}

	public String getCreatedById() {
		return createdById==null?"":createdById;
	}

	public void setCreatedById(String createdById) {
		this.createdById = createdById;
	}

	/**
	 * Maps null to "", so null and empty cannot be told apart here; the predicates above read the
	 * raw field instead.
	 */
	public String getScLogType() {
		return scLogType==null?"":scLogType;
	}

	public void setScLogType(String scLogType) {
		this.scLogType = scLogType;
	}

	public String getLogShortData() {
		return logShortData==null?"":logShortData;
	}

	public void setLogShortData(String logShortData) {
		this.logShortData = logShortData;
	}

	public String getLogLongData() {
		return logLongData==null?"":logLongData;
	}

	public void setLogLongData(String logLongData) {
		this.logLongData = logLongData;
	}

	public int getAttachObjKey() {
		return attachObjKey;
	}

	public void setAttachObjKey(int attachObjKey) {
		this.attachObjKey = attachObjKey;
	}

	public String getSummary() {
		return summary==null?"":summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getAppLongData() {
		return appLongData==null?"":appLongData;
	}

	public void setAppLongData(String appLongData) {
		this.appLongData = appLongData;
	}

	public String getAppShortData() {
		return appShortData==null?"":appShortData;
	}

	public void setAppShortData(String appShortData) {
		this.appShortData = appShortData;
	}

	// --------------------------------------- FormBean related things
	// --------------------------------------- Begin
	private int beanSerialNumber = -1;

	/**
	 * Any value of zero or more turns on suffixing, so serial 0 still adds "_0".
	 */
	@Override
	public void setBeanSerialNumber(int serialNumber) {
		beanSerialNumber = serialNumber;
	}

	public int getBeanSerialNumber() {
		return beanSerialNumber;
	}

	/**
	 * Names given to markLabel are collected here and never cleared, so a second toFormSetting
	 * marks them again.
	 */
	private List<String> invalidFieldNames = new ArrayList<String>();

	@Override
	public void markLabel(String name) {
		invalidFieldNames.add(name);
	}

	/**
	 * Converts each stored label with computeInputColumnName so a mark matches the key written for
	 * that property.
	 */
	private void markFormSettingLabel(FormSetting fs) {
		for (String label : invalidFieldNames)
			fs.markLabel(computeInputColumnName(label));
	}

	private PropertyUtilsBean pUtil = new PropertyUtilsBean();

	/**
	 * Reads a property through reflection. An unknown name, a null value or an access error all
	 * come back as "".
	 */
	@Override
	public String getValue(String name) {
		try {
			return pUtil.getSimpleProperty(this, name).toString();
		} catch (Exception ex) {
			return "";
		}
	}

	/**
	 * Serial -1 gives the plain converted name. Serial 2 gives the converted name followed by
	 * "_2".
	 */
	private String computeInputColumnName(String propertyName) {
		if (beanSerialNumber < 0)
			return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName);
		else
			return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName)
					+ "_" + beanSerialNumber;
	}

	/**
	 * Every descriptor, including the boolean "is" predicates, is written as a string. If
	 * introspection throws, the loop stops quietly but the labels are still marked.
	 */
	@Override
	public void toFormSetting(FormSetting fs) {
		try {
			PropertyDescriptor[] descriptors = pUtil
					.getPropertyDescriptors(this);
			for (int i = 0; i < descriptors.length; i++) {
				String propertyName = descriptors[i].getName();
				String inputColumnName = computeInputColumnName(propertyName);
				fs.put(inputColumnName, getValue(propertyName));
			}
		} catch (Exception ex) {
		}
		markFormSettingLabel(fs);
	}

	/**
	 * Leaves ints at 0, strings and createdAt null, and serial -1.
	 */
	public SCLog() {
	}
	// --------------------------------------- FormBean related things
	// --------------------------------------- End
}
