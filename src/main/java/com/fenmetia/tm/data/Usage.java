/*
 * Holds one project's usage figures: active and inactive topic, task and document counts, disk
 * usage and an as-of timestamp, filled from arguments or a result-set row. As a FormBean it copies
 * every bean property into a FormSetting, keyed by an input column name that takes a "_n" suffix
 * once a serial number is set. Names passed to markLabel are collected and marked as labels on
 * that same FormSetting. Call setBeanSerialNumber before toFormSetting so that values and labels
 * use the suffixed names.
 */
package com.fenmetia.tm.data;

import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.servlet.FormBean;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.db.CtuResultSetAdapter;

import java.beans.PropertyDescriptor;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.beanutils.PropertyUtilsBean;

public class Usage implements FormBean {
	
	private int companyKey;
	private int projObjKey;
	private String projName;
	private String projOwner;
	private String projIsArchived;
	private int activeTopicCount;
	private int inactiveTopicCount;
	private int activeTaskCount;
	private int inactiveTaskCount;
	private int activeDocCount;
	private int inactiveDocCount;
	private BigDecimal diskUsage;
	private Timestamp asOfDate;
	
	public Usage(int companyKey, int projObjKey, String projName, String projOwner, String projIsArchived, int activeTopicCount,
			int inactiveTopicCount, int activeTaskCount, int inactiveTaskCount, int activeDocCount,
			int inactiveDocCount, BigDecimal diskUsage, Timestamp asOfDate) {
		super();
		this.companyKey = companyKey;
		this.projObjKey = projObjKey;
		this.projName = projName;
		this.projOwner = projOwner;
		this.projIsArchived = projIsArchived;
		this.activeTopicCount = activeTopicCount;
		this.inactiveTopicCount = inactiveTopicCount;
		this.activeTaskCount = activeTaskCount;
		this.inactiveTaskCount = inactiveTaskCount;
		this.activeDocCount = activeDocCount;
		this.inactiveDocCount = inactiveDocCount;
		this.diskUsage = diskUsage;
		this.asOfDate = asOfDate;
	}
	
	public boolean projIsActive() {
		// Only an exact "N" counts as active. A null projIsArchived is not active, just as
		// getProjIsArchived maps null to blank.
		return "N".equals(this.projIsArchived);
	}
	
	/**
	 * Reads columns by position, 1 through 13, so the query's select list must follow the field
	 * order shown here.
	 */
	public Usage(ResultSet rs) throws SQLException {
		CtuResultSetAdapter _rs = new CtuResultSetAdapter(rs);
		companyKey = _rs.getInt(1);
		projObjKey = _rs.getInt(2);
		projName = _rs.getString(3);
		projOwner = _rs.getString(4);
		projIsArchived = _rs.getString(5);
		activeTopicCount = _rs.getInt(6);
		inactiveTopicCount = _rs.getInt(7);
		activeTaskCount = _rs.getInt(8);
		inactiveTaskCount = _rs.getInt(9);
		activeDocCount = _rs.getInt(10);
		inactiveDocCount = _rs.getInt(11);
		diskUsage = _rs.getBigDecimal(12);
		asOfDate = _rs.getTimestamp(13);
	}
	
	public int getCompanyKey() {
		return companyKey;
	}

	public void setCompanyKey(int companyKey) {
		this.companyKey = companyKey;
	}

	public int getProjObjKey() {
		return projObjKey;
	}

	public void setProjObjKey(int projObjKey) {
		this.projObjKey = projObjKey;
	}

	public String getProjName() {
		return projName==null?"":projName;
	}

	public void setProjName(String projName) {
		this.projName = projName;
	}

	public String getProjOwner() {
		return projOwner==null?"":projOwner;
	}

	public void setProjOwner(String projOwner) {
		this.projOwner = projOwner;
	}

	public String getProjIsArchived() {
		return projIsArchived==null?"":projIsArchived;
	}

	public void setProjIsArchived(String projIsArchived) {
		this.projIsArchived = projIsArchived;
	}

	public int getActiveTopicCount() {
		return activeTopicCount;
	}

	public void setActiveTopicCount(int activeTopicCount) {
		this.activeTopicCount = activeTopicCount;
	}

	public int getInactiveTopicCount() {
		return inactiveTopicCount;
	}

	public void setInactiveTopicCount(int inactiveTopicCount) {
		this.inactiveTopicCount = inactiveTopicCount;
	}

	public int getActiveTaskCount() {
		return activeTaskCount;
	}

	public void setActiveTaskCount(int activeTaskCount) {
		this.activeTaskCount = activeTaskCount;
	}

	public int getInactiveTaskCount() {
		return inactiveTaskCount;
	}

	public void setInactiveTaskCount(int inactiveTaskCount) {
		this.inactiveTaskCount = inactiveTaskCount;
	}

	public int getActiveDocCount() {
		return activeDocCount;
	}

	public void setActiveDocCount(int activeDocCount) {
		this.activeDocCount = activeDocCount;
	}

	public int getInactiveDocCount() {
		return inactiveDocCount;
	}

	public void setInactiveDocCount(int inactiveDocCount) {
		this.inactiveDocCount = inactiveDocCount;
	}

	public BigDecimal getDiskUsage() {
		return diskUsage;
	}

	public void setDiskUsage(BigDecimal diskUsage) {
		this.diskUsage = diskUsage;
	}

	public Timestamp getAsOfDate() {
		return asOfDate;
	}

	public void setAsOfDate(Timestamp asOfDate) {
		this.asOfDate = asOfDate;
	}

	/**
	 * A value of -1 means no serial number is set, so input column names get no suffix; any value
	 * of 0 or more adds "_" plus that number.
	 */
	private int beanSerialNumber = -1;

	@Override
	public void setBeanSerialNumber(int serialNumber) {
		beanSerialNumber = serialNumber;
	}

	public int getBeanSerialNumber() {
		return beanSerialNumber;
	}

	/**
	 * Names build up in call order, duplicates included, and are never cleared, so each
	 * toFormSetting call marks every name collected so far.
	 */
	private List<String> invalidFieldNames = new ArrayList<String>();

	@Override
	public void markLabel(String name) {
		invalidFieldNames.add(name);
	}

	/**
	 * Converts each name the same way as the values are keyed, so a marked label matches its input
	 * column.
	 */
	private void markFormSettingLabel(FormSetting fs) {
		// mark invalid field names in form
		for (String label : invalidFieldNames)
			fs.markLabel(computeInputColumnName(label));
	}

	private PropertyUtilsBean pUtil = new PropertyUtilsBean();

	@Override
	public String getValue(String name) {
		try {
			// The read goes through the property's getter, so projName, projOwner and
			// projIsArchived come back blank when null. A null diskUsage or asOfDate makes
			// toString throw, and an unknown name fails as well; either case gives "".
			return pUtil.getSimpleProperty(this, name).toString();
		} catch (Exception e) {
			return "";
		}
	}

	private String computeInputColumnName(String propertyName) {
		// Example: with the serial number at 2, "projName" becomes the converted name followed by
		// "_2"; at -1 only the converted name is used.
		if (beanSerialNumber < 0)
			return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName);
		else
			return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName) + "_" + beanSerialNumber;

	}

	@Override
	public void toFormSetting(FormSetting fs) {
		try {
			// Descriptors cover every property with a getter, including beanSerialNumber, so it is
			// written into the form as well.
			PropertyDescriptor[] descriptors = pUtil.getPropertyDescriptors(this);
			for (int i = 0; i < descriptors.length; i++) {
				String propertyName = descriptors[i].getName();
				String inputColumnName = computeInputColumnName(propertyName);
				fs.put(inputColumnName, getValue(propertyName));
			}
		} catch (Exception e) {
			// Keep the values filled in so far.
		}
		// Runs even after the property loop fails, so the labels are marked whatever was copied.
		markFormSettingLabel(fs);
	}

    /**
     * Leaves the counts at zero and the strings null, which the getters report as blank; the
     * serial number stays -1.
     */
    public Usage() {
        super();
    }
}
