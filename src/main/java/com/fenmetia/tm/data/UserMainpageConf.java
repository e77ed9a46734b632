/*
 * Holds one user's main page chart settings, read from ten result-set columns in fixed order:
 * company key, user key, seven integer chart ranges and a field-setting string. toFormSetting
 * writes each of the eight settings under a literal form column name with no serial suffix. It
 * then marks labels collected through markLabel, which do pass through computeInputColumnName and
 * so may carry a suffix. getValue reads any getter by name through commons-beanutils and falls
 * back to an empty string.
 */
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

public class UserMainpageConf implements FormBean {
	private int companyKey;
	private int userKey;
	private int remainingDaysScale;
	private int remainingDaysMaxRemainDays;
	private int remainingDaysMaxDelayDays;
	private int milestonesScale;
	private int milestonesDaysBeforeToday;
	private int milestonesDaysAfterToday;
	private int forumInfoDaysBeforeToday;
	private String mainpageFieldSetting;
	
	/**
	 * Positions one to ten must match the query's select order; a swapped pair would land silently
	 * in the wrong fields because most of them are ints.
	 */
	public UserMainpageConf(ResultSet rs) throws SQLException {
		CtuResultSetAdapter _rs = new CtuResultSetAdapter(rs);
		this.companyKey = _rs.getInt(1);
		this.userKey = _rs.getInt(2);
		this.remainingDaysScale = _rs.getInt(3);
		this.remainingDaysMaxRemainDays = _rs.getInt(4);
		this.remainingDaysMaxDelayDays = _rs.getInt(5);
		this.milestonesScale = _rs.getInt(6);
		this.milestonesDaysBeforeToday = _rs.getInt(7);
		this.milestonesDaysAfterToday = _rs.getInt(8);
		this.forumInfoDaysBeforeToday = _rs.getInt(9);
		this.mainpageFieldSetting = _rs.getString(10);
	}
	
	@Override
	public void toFormSetting(FormSetting fs) {
		// Each int is written as decimal text through concatenation, so 0 becomes "0" and 30
		// becomes "30".
		fs.put("remaining_days_bar_chart_scale", ""+ this.remainingDaysScale);
		fs.put("remaining_days_bar_chart_max_remaining_days", ""+ this.remainingDaysMaxRemainDays);
		fs.put("remaining_days_bar_chart_max_delay_days", ""+ this.remainingDaysMaxDelayDays);
		fs.put("milestones_bar_chart_scale", "" + this.milestonesScale);
		fs.put("milestones_bar_chart_how_long_before_today", "" + this.milestonesDaysBeforeToday);
		fs.put("milestones_bar_chart_how_long_after_today", "" + this.milestonesDaysAfterToday);
		fs.put("forum_info_how_long_before_today", "" + this.forumInfoDaysBeforeToday);
		// Reading the field directly means a null setting is written as "null", while
		// getMainpageFieldSetting would give an empty string.
		fs.put("mainpage_field_setting", "" + this.mainpageFieldSetting);
		// Labels are marked after all the values are put, so marking never precedes a column's
		// value.
		markFormSettingLabel(fs);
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

	public int getRemainingDaysScale() {
		return remainingDaysScale;
	}

	public void setRemainingDaysScale(int remainingDaysScale) {
		this.remainingDaysScale = remainingDaysScale;
	}

	public int getRemainingDaysMaxRemainDays() {
		return remainingDaysMaxRemainDays;
	}

	public void setRemainingDaysMaxRemainDays(int remainingDaysMaxRemainDays) {
		this.remainingDaysMaxRemainDays = remainingDaysMaxRemainDays;
	}

	public int getRemainingDaysMaxDelayDays() {
		return remainingDaysMaxDelayDays;
	}

	public void setRemainingDaysMaxDelayDays(int remainingDaysMaxDelayDays) {
		this.remainingDaysMaxDelayDays = remainingDaysMaxDelayDays;
	}

	public int getMilestonesScale() {
		return milestonesScale;
	}

	public void setMilestonesScale(int milestonesScale) {
		this.milestonesScale = milestonesScale;
	}

	public int getMilestonesDaysBeforeToday() {
		return milestonesDaysBeforeToday;
	}

	public void setMilestonesDaysBeforeToday(int milestonesDaysBeforeToday) {
		this.milestonesDaysBeforeToday = milestonesDaysBeforeToday;
	}

	public int getMilestonesDaysAfterToday() {
		return milestonesDaysAfterToday;
	}

	public void setMilestonesDaysAfterToday(int milestonesDaysAfterToday) {
		this.milestonesDaysAfterToday = milestonesDaysAfterToday;
	}

	public int getForumInfoDaysBeforeToday() {
		return forumInfoDaysBeforeToday;
	}

	public void setForumInfoDaysBeforeToday(int forumInfoDaysBeforeToday) {
		this.forumInfoDaysBeforeToday = forumInfoDaysBeforeToday;
	}

	public String getMainpageFieldSetting() {
		// Null is mapped to an empty string for callers; the stored field stays null.
		return mainpageFieldSetting == null ? "" : mainpageFieldSetting;
	}

	public void setMainpageFieldSetting(String mainpageFieldSetting) {
		this.mainpageFieldSetting = mainpageFieldSetting;
	}
	
	// the following code is for FormBean's interface
	// the serial number is used to create different column names when several beans share a form
	private int beanSerialNumber = -1;
	
	/**
	 * The serial number affects only marked label names here, since the values use fixed column
	 * names.
	 */
	@Override
	public void setBeanSerialNumber(int serialNumber) {
		this.beanSerialNumber = serialNumber;
	}
	
	public int getBeanSerialNumber() {
		return this.beanSerialNumber;
	}
	
	/**
	 * Names collect in call order and are never removed in this class, so marks from earlier calls
	 * stay for later toFormSetting calls.
	 */
	private List<String> invalidFieldNames = new ArrayList<String>();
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
			// Int getters come back boxed as Integer, so toString gives decimal text; an unknown
			// name or a getter failure gives "".
			return pUtil.getSimpleProperty(this, name).toString();
		}catch(Exception e) {
			return "";
		}
	}
	
	private String computeInputColumnName(String propertyName) {
		// Example: with serial 1, a marked "milestonesScale" becomes its converted column name
		// plus "_1".
		if(this.beanSerialNumber < 0) { // when the bean is just one , we do not need to attach "_number"
			return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName);
		}else {
			return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName) + "_" + this.beanSerialNumber;
		}
	}
	
	/**
	 * The no-argument constructor leaves every int at 0 and the field setting null.
	 */
	public UserMainpageConf() {}
}
