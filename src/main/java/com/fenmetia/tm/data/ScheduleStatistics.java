/*
 * Carries one row of a schedule statistics report: the ResultSet constructor fills fourteen fields
 * by column position, and every other field is filled later through its setter. Finish dates are
 * kept as ints and, separately, as display strings set by callers, and the plan and actual
 * durations each have a plain and a color variant. The FormBean part works as in ScheduleDraft:
 * markLabel records property names, and toFormSetting copies every readable property into a
 * FormSetting under names from computeInputColumnName before marking the recorded labels. The
 * serial number in force when toFormSetting runs therefore decides every key.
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

/**
 * 進度統計報表
 */
public class ScheduleStatistics implements FormBean {
	/**
	 * Of these identity fields only projObjKey, projName, projOwnerId and orgName come from the
	 * query; projOwnerDept is set only through its setter.
	 */
	private int projObjKey;
	private String projName;
	private String sda0;
	private String sda1;
	private String projOwnerId;
	private String isMilestoneFlag;
	private String orgName;
	private String projOwnerDept;

	/**
	 * Only userName comes from the row (column 8); userId is not read by the constructor.
	 */
	private String userName;
	private String userId;
	private String taskName;
	private String projId;

	/**
	 * estimatedFinish, plannedFinish and actualFinish come from columns 10 to 12, while
	 * baselineFinish stays 0 unless set.
	 */
	private int estimatedFinish;
	private int plannedFinish;
	private int actualFinish;
	private int baselineFinish;

	// 字串格式化的日期，給前端呈現用
	private String showPlannedFinish;
	private String showActualFinish;
	private String showBaselineFinish;

	private String isThreeTier;

	//需要彈性變動暫時使用到的資料
	private String sda2;
	private String sda3;
	/**
	 * sda4 to sda19 are never read from the result set; only sda0 to sda3 are, from columns 3, 4,
	 * 13 and 14.
	 */
	private String sda4;
	private String sda5;
	private String sda6;
	private String sda7;
	private String sda8;
	private String sda9;
	private String sda10;
	private String sda11;
	private String sda12;
	private String sda13;
	private String sda14;
	private String sda15;
	private String sda16;
	private String sda17;
	private String sda18;
	private String sda19;

	// 活動的key
	private int taskObjKey;

	//計畫、實際工期
	private String planDuration;
	/**
	 * Each ForColor value is stored on its own; setting planDuration does not change
	 * planDurationForColor, and likewise for actualDuration.
	 */
	private String planDurationForColor;
	private String actualDuration;
	private String actualDurationForColor;

	/**
	 * 依sql欄位順序讀取
	 * @param rs
	 * @throws SQLException
	 */
	public ScheduleStatistics(ResultSet rs) throws SQLException
	{
		// Column order is 1 projObjKey, 2 projName, 3 and 4 sda0 and sda1, 5 projOwnerId, 6
		// isMilestoneFlag, 7 orgName, 8 userName, 9 taskName, 10 to 12 the finish ints, 13 and 14
		// sda2 and sda3; reordering the SELECT shifts these fields.
		CtuResultSetAdapter _rs = new CtuResultSetAdapter(rs);
		projObjKey = _rs.getInt(1);
		projName = _rs.getString(2);

		sda0 = _rs.getString(3);
		sda1 = _rs.getString(4);
		projOwnerId = _rs.getString(5);
		isMilestoneFlag = _rs.getString(6);

		orgName = _rs.getString(7);
		userName = _rs.getString(8);
		taskName = _rs.getString(9);
		estimatedFinish = _rs.getInt(10);

		plannedFinish = _rs.getInt(11);
		actualFinish = _rs.getInt(12);
		sda2 = _rs.getString(13);
		sda3 = _rs.getString(14);
	}

	public String getPlanDurationForColor() {
		return planDurationForColor;
	}

	public void setPlanDurationForColor(String planDurationForColor) {
		this.planDurationForColor = planDurationForColor;
	}

	public String getActualDurationForColor() {
		return actualDurationForColor;
	}

	public void setActualDurationForColor(String actualDurationForColor) {
		this.actualDurationForColor = actualDurationForColor;
	}

	public String getUserId() {
		// Unlike ScheduleDraft, string getters here return null when unset; getValue then calls
		// toString on null, catches the exception and returns "".
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getIsThreeTier() {
		return isThreeTier;
	}

	public void setIsThreeTier(String isThreeTier) {
		this.isThreeTier = isThreeTier;
	}

	// 和projOwnerId不同
	public String getProjOwnerDept() {
		return projOwnerDept;
	}

	public void setProjOwnerDept(String projOwnerDept) {
		this.projOwnerDept = projOwnerDept;
	}

	public String getShowPlannedFinish() {
		return showPlannedFinish;
	}

	public void setShowPlannedFinish(String showPlannedFinish) {
		this.showPlannedFinish = showPlannedFinish;
	}

	public String getShowActualFinish() {
		return showActualFinish;
	}

	public void setShowActualFinish(String showActualFinish) {
		this.showActualFinish = showActualFinish;
	}

	public String getShowBaselineFinish() {
		return showBaselineFinish;
	}

	public void setShowBaselineFinish(String showBaselineFinish) {
		this.showBaselineFinish = showBaselineFinish;
	}

	public String getPlanDuration() {
		return planDuration;
	}

	public void setPlanDuration(String planDuration) {
		this.planDuration = planDuration;
	}

	public String getActualDuration() {
		return actualDuration;
	}

	public void setActualDuration(String actualDuration) {
		this.actualDuration = actualDuration;
	}

	public int getBaselineFinish() {
		// Stays 0 after the ResultSet constructor, so toFormSetting writes "0" unless
		// setBaselineFinish was called.
		return baselineFinish;
	}

	public void setBaselineFinish(int baselineFinish) {
		this.baselineFinish = baselineFinish;
	}

	public String getProjId() {
		return projId;
	}

	public void setProjId(String projId) {
		this.projId = projId;
	}

	public int getTaskObjKey() {
		return taskObjKey;
	}

	public void setTaskObjKey(int taskObjKey) {
		this.taskObjKey = taskObjKey;
	}

	public String getTaskName() {
		return taskName;
	}

	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}

	public String getSda4() {
		return sda4;
	}

	public void setSda4(String sda4) {
		this.sda4 = sda4;
	}

	public String getSda5() {
		return sda5;
	}

	public void setSda5(String sda5) {
		this.sda5 = sda5;
	}

	public String getSda6() {
		return sda6;
	}

	public void setSda6(String sda6) {
		this.sda6 = sda6;
	}

	public String getSda7() {
		return sda7;
	}

	public void setSda7(String sda7) {
		this.sda7 = sda7;
	}

	public String getSda8() {
		return sda8;
	}

	public void setSda8(String sda8) {
		this.sda8 = sda8;
	}

	public String getSda10() {
		return sda10;
	}

	public void setSda10(String sda10) {
		this.sda10 = sda10;
	}

	public String getSda11() {
		return sda11;
	}

	public void setSda11(String sda11) {
		this.sda11 = sda11;
	}

	public String getSda12() {
		return sda12;
	}

	public void setSda12(String sda12) {
		this.sda12 = sda12;
	}

	public String getSda13() {
		return sda13;
	}

	public void setSda13(String sda13) {
		this.sda13 = sda13;
	}

	public String getSda14() {
		return sda14;
	}

	public void setSda14(String sda14) {
		this.sda14 = sda14;
	}

	public String getSda15() {
		return sda15;
	}

	public void setSda15(String sda15) {
		this.sda15 = sda15;
	}

	public String getSda16() {
		return sda16;
	}

	public void setSda16(String sda16) {
		this.sda16 = sda16;
	}

	public String getSda17() {
		return sda17;
	}

	public void setSda17(String sda17) {
		this.sda17 = sda17;
	}

	public String getSda18() {
		return sda18;
	}

	public void setSda18(String sda18) {
		this.sda18 = sda18;
	}

	public String getSda19() {
		return sda19;
	}

	public void setSda19(String sda19) {
		this.sda19 = sda19;
	}

	public int getProjObjKey() {
		return projObjKey;
	}

	public void setProjObjKey(int projObjKey) {
		this.projObjKey = projObjKey;
	}

	public String getProjName() {
		return projName;
	}

	public void setProjName(String projName) {
		this.projName = projName;
	}

	public String getSda0() {
		return sda0;
	}

	public void setSda0(String sda0) {
		this.sda0 = sda0;
	}

	public String getSda1() {
		return sda1;
	}

	public void setSda1(String sda1) {
		this.sda1 = sda1;
	}

	public String getProjOwnerId() {
		return projOwnerId;
	}

	public void setProjOwnerId(String projOwnerId) {
		this.projOwnerId = projOwnerId;
	}

	public String getIsMilestoneFlag() {
		return isMilestoneFlag;
	}

	public void setIsMilestoneFlag(String isMilestoneFlag) {
		this.isMilestoneFlag = isMilestoneFlag;
	}

	public String getOrgName() {
		return orgName;
	}

	public void setOrgName(String orgName) {
		this.orgName = orgName;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getSda9() {
		return sda9;
	}

	public void setSda9(String sda9) {
		this.sda9 = sda9;
	}

	public int getEstimatedFinish() {
		return estimatedFinish;
	}

	public void setEstimatedFinish(int estimatedFinish) {
		this.estimatedFinish = estimatedFinish;
	}

	public int getPlannedFinish() {
		return plannedFinish;
	}

	public void setPlannedFinish(int plannedFinish) {
		this.plannedFinish = plannedFinish;
	}

	public int getActualFinish() {
		return actualFinish;
	}

	public void setActualFinish(int actualFinish) {
		this.actualFinish = actualFinish;
	}

	public String getSda2() {
		return sda2;
	}

	public void setSda2(String sda2) {
		this.sda2 = sda2;
	}

	public String getSda3() {
		return sda3;
	}

	public void setSda3(String sda3) {
		this.sda3 = sda3;
	}

	/**
	 * -1 is the "no serial" value; any value of 0 or more adds a "_n" suffix to every input column
	 * name.
	 */
	private int beanSerialNumber = -1;
	@Override
	public void setBeanSerialNumber(int serialNumber) {
		this.beanSerialNumber = serialNumber;
	}
	public int getBeanSerialNumber() {
		return beanSerialNumber;
	}

	/**
	 * Filled by markLabel in call order; entries are only applied to a FormSetting at the end of
	 * toFormSetting.
	 */
	private List<String> invalidFieldNames = new ArrayList<String>();

	@Override
	public void markLabel(String name) {
		invalidFieldNames.add(name);
	}

	private void markFormSettingLabel(FormSetting fs) {
		for (String label : invalidFieldNames) {
			fs.markLabel(computeInputColumnName(label));
		}
	}

	private PropertyUtilsBean pUtil = new PropertyUtilsBean();

	@Override
	public String getValue(String name) {
		try {
			// Any failure, including an unknown name or a null property value, yields "" instead
			// of an exception.
			return (pUtil.getSimpleProperty(this, name)).toString();
		} catch (Exception e) {
			return "";
		}
	}

	private String computeInputColumnName(String propertyName) {
		// With the default -1 the converted property name is used alone; with serial 0 it becomes
		// the converted name plus "_0".
		if (beanSerialNumber < 0) {
			return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName);
		} else {
			return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName) + "_" + beanSerialNumber;
		}
	}

	@Override
	public void toFormSetting(FormSetting fs) {
		try {
			// Descriptors cover every readable property, including beanSerialNumber itself; a
			// failure partway stops the copy but still lets the labels be marked below.
			PropertyDescriptor [] descriptors = pUtil.getPropertyDescriptors(this);
			for (int i = 0; i < descriptors.length; i++) {
				String propertyName = descriptors[i].getName();
				String inputColumnName = computeInputColumnName(propertyName);
				fs.put(inputColumnName, getValue(propertyName));
			}
		} catch (Exception e) {

		}
		markFormSettingLabel(fs);
	}

	/**
	 * Leaves every field at its default so the bean can be filled through setters alone.
	 */
	public ScheduleStatistics() {

	}

}
