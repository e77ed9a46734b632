/*
 * Holds one schedule version row read by column position from a JDBC result set, answers questions
 * about its type, approval process and flags, and exposes itself to a form layer. The ResultSet
 * constructor fills nineteen fields in column order, and the boolean helpers and the nextInCharge
 * filters read only those fields. For form output, toFormSetting walks every JavaBeans property
 * through PropertyUtilsBean and writes each value under an input column name built from the
 * property name and the optional bean serial number. It then marks the labels recorded earlier
 * through markLabel, so setBeanSerialNumber must be called before toFormSetting for suffixed names
 * to appear.
 */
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
import java.util.Iterator;
import java.util.List;

import org.apache.commons.beanutils.PropertyUtilsBean;

/**
 * 主要拿的是版本資料
 */
public class ScheduleDraft implements FormBean {
	private int companyKey;
	private int projObjKey;
	private int draftKey;
	private int version;
	private String versionType;

	//各種日期(轉成int存)
	private int projStart;
	private int projFinish;
	private int statusDay;

	//版本目前所在的process資訊
	private int processInstanceKey;
	private int stateInstanceKey; // 正在決策中
	private Timestamp createdAt; // 當前版本被送入決策後的建立時間
	private Timestamp deadline; // 當前版本的決策期限

	//版本狀態的各種FLAG
	private String beingVerifiedFlag;
	private String isArchivedFlag;
	private String stateName; // 版本被送出決策後的狀態
	private String isMultiDecisionFlag;

	private int varianceFromLatestFundamentalVersion; // 與最新fundamental版本的差距，0表示為最新版本
	private float schedulePercentage;

	private String nextInCharge;

	/**
	 * 此為sql的順序，新增查詢欄位需要修改此處
	 * @param rs
	 * @throws SQLException
	 */
	public ScheduleDraft(ResultSet rs) throws SQLException
	{
		// Columns are read strictly by position 1 to 19, so the SELECT must list them in exactly
		// this order; inserting or moving a column shifts every later field.
		CtuResultSetAdapter _rs = new CtuResultSetAdapter(rs);
		companyKey = _rs.getInt(1);
		projObjKey = _rs.getInt(2);
		draftKey = _rs.getInt(3);
		version = _rs.getInt(4);
		versionType = _rs.getString(5);

		// Dates arrive as ints and stay ints; CtuDate objects are built only when the date getters
		// are called.
		projStart = _rs.getInt(6);
		projFinish = _rs.getInt(7);
		statusDay = _rs.getInt(8);

		processInstanceKey = _rs.getInt(9);
		stateInstanceKey = _rs.getInt(10);
		createdAt = _rs.getTimestamp(11);
		deadline = _rs.getTimestamp(12);

		beingVerifiedFlag = _rs.getString(13);
		isArchivedFlag = _rs.getString(14);
		stateName = _rs.getString(15);
		isMultiDecisionFlag = _rs.getString(16);

		varianceFromLatestFundamentalVersion = _rs.getInt(17);
		schedulePercentage = _rs.getFloat(18);

		nextInCharge = _rs.getString(19);

	}

	CtuDate projStartDate = null;
	CtuDate projFinishDate = null;
	CtuDate statusDate = null;

	public boolean isBaseline() {
		// Version type "B" counts as baseline and "C" as current; any other value is neither.
		return versionType.equals("B") ? true : false;
	}

	public boolean isCurrent() {
		return versionType.equals("C") ? true : false;
	}

	// 是否審核中
	public boolean beingVerified() {
		// Only the exact flag "Y" gives true; "y" or "N" give false.
		return beingVerifiedFlag.equals("Y") ? true : false;
	}

	// 是否已封存
	public boolean isArchived() {
		return isArchivedFlag.equals("Y") ? true : false;
	}

	public boolean isTheLatestBaselineVersion() {
		// A baseline version with variance 0 gives true; a baseline with variance 2 gives false,
		// as does any non-baseline version.
		return (this.isBaseline() && varianceFromLatestFundamentalVersion == 0);
	}

	public CtuDate getProjStartDate() {
		// A new CtuDate is built from the stored int on every call, so changes to the returned
		// object do not reach projStart.
		return new CtuDate(projStart);
	}

	public CtuDate getProjFinishDate() {
		return new CtuDate(projFinish);
	}

	public CtuDate getStatusDate() {
		return new CtuDate(statusDay);
	}


	public boolean isUnderProcess() {
		// Both keys must be non-zero; a draft with a process key but state key 0 counts as not
		// under process.
		if (this.processInstanceKey != 0 && this.stateInstanceKey != 0)
			return true;
		else
			return false;
	}

	public boolean isMultiDecision() {
		// A null flag is treated as false here instead of being dereferenced.
		return (isMultiDecisionFlag != null && isMultiDecisionFlag.equals("Y")) ? true : false;
	}

	public boolean isAppointedTo(String userID, boolean containsDone) {
		if (nextInCharge == null) {
			return false;
		}
		if (containsDone) {
			// \Q..\E quotes the user ID literally, and it must sit in parentheses followed by
			// whitespace, a comma or the end. With "a(u1)*,b(u2)", the optional \*? lets "u1"
			// match here, while the branch below rejects it because the asterisk precedes the
			// comma; "u2" matches in both. "u1" never matches "(u12)" because the closing
			// parenthesis must follow at once.
			return nextInCharge.matches(String.format(".*\\(\\Q%s\\E\\)\\*?(\\s|,|$).*", userID));
		} else {
			return nextInCharge.matches(String.format(".*\\(\\Q%s\\E\\)(\\s|,|$).*", userID));
		}
	}

	public boolean isAppointedTo(String userID) {
		// Defaults to excluding entries already marked with a trailing asterisk.
		return isAppointedTo(userID, false);
	}

	public String getNextInChargeUnDone() {
		if (nextInCharge == null) {
			return "";
		}
		List filteredNextInChargeList = new ArrayList();
		// Splits on commas, keeps tokens that do not end in "*", then rejoins them; "a(u1)*,b(u2)"
		// yields "b(u2)". A null nextInCharge gives "" rather than null.
		Iterator nextInChargeIt = CtuUtil.makeTokens(nextInCharge, ",").iterator();
		while (nextInChargeIt.hasNext()) {
			String childNextInCharge = (String)nextInChargeIt.next();
			if (!childNextInCharge.endsWith("*")) {
				filteredNextInChargeList.add(childNextInCharge);
			}
		}
		return CtuUtil.joinTokens(filteredNextInChargeList, ",");
	}

	public String getNextInChargeDone() {
		if (nextInCharge == null) {
			return "";
		}
		List filteredNextInChargeList = new ArrayList();
		Iterator nextInChargeIt = CtuUtil.makeTokens(nextInCharge, ",").iterator();
		while (nextInChargeIt.hasNext()) {
			String childNextInCharge = (String)nextInChargeIt.next();
			if (childNextInCharge.endsWith("*")) {
				// Keeps only asterisk-marked tokens and strips that last character, so
				// "a(u1)*,b(u2)" yields "a(u1)".
				filteredNextInChargeList.add(childNextInCharge.substring(0, childNextInCharge.length() - 1));
			}
		}
		return CtuUtil.joinTokens(filteredNextInChargeList, ",");
	}

	/*setter & getter*/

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

	public int getDraftKey() {
		return draftKey;
	}

	public void setDraftKey(int draftKey) {
		this.draftKey = draftKey;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public String getVersionType() {
		// String getters return "" for null, so getValue and toFormSetting write "" for these
		// unset fields.
		return versionType == null ? "" : versionType;
	}

	public void setVersionType(String versionType) {
		this.versionType = versionType;
	}

	public int getProjStart() {
		return projStart;
	}

	public void setProjStart(int projStart) {
		this.projStart = projStart;
	}

	public int getProjFinish() {
		return projFinish;
	}

	public void setProjFinish(int projFinish) {
		this.projFinish = projFinish;
	}

	public int getStatusDay() {
		return statusDay;
	}

	public void setStatusDay(int statusDay) {
		this.statusDay = statusDay;
	}

	public int getProcessInstanceKey() {
		return processInstanceKey;
	}

	public void setProcessInstanceKey(int processInstanceKey) {
		this.processInstanceKey = processInstanceKey;
	}

	public int getStateInstanceKey() {
		return stateInstanceKey;
	}

	public void setStateInstanceKey(int stateInstanceKey) {
		this.stateInstanceKey = stateInstanceKey;
	}

	public Timestamp getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(Timestamp createdAt) {
		this.createdAt = createdAt;
	}

	public Timestamp getDeadline() {
		return deadline;
	}

	public void setDeadline(Timestamp deadline) {
		this.deadline = deadline;
	}

	public String getBeingVerifiedFlag() {
		return beingVerifiedFlag == null ? "" : beingVerifiedFlag;
	}

	public void setBeingVerifiedFlag(String beingVerifiedFlag) {
		this.beingVerifiedFlag = beingVerifiedFlag;
	}

	public String getIsArchivedFlag() {
		return isArchivedFlag == null ? "" : isArchivedFlag;
	}

	public void setIsArchivedFlag(String isArchivedFlag) {
		this.isArchivedFlag = isArchivedFlag;
	}

	public String getStateName() {
		return stateName == null ? "" : stateName;
	}

	public void setStateName(String stateName) {
		this.stateName = stateName;
	}

	public String getIsMultiDecisionFlag() {
		return isMultiDecisionFlag == null ? "" : isMultiDecisionFlag;
	}

	public void setIsMultiDecisionFlag(String isMultiDecisionFlag) {
		this.isMultiDecisionFlag = isMultiDecisionFlag;
	}

	public int getVarianceFromLatestFundamentalVersion() {
		return varianceFromLatestFundamentalVersion;
	}

	public void setVarianceFromLatestFundamentalVersion(int varianceFromLatestFundamentalVersion) {
		this.varianceFromLatestFundamentalVersion = varianceFromLatestFundamentalVersion;
	}

	public float getSchedulePercentage() {
		return schedulePercentage;
	}

	public void setSchedulePercentage(float schedulePercentage) {
		this.schedulePercentage = schedulePercentage;
	}

	public String getNextInCharge() {
		return nextInCharge == null ? "" : nextInCharge;
	}

	public void setNextInCharge(String nextInCharge) {
		this.nextInCharge = nextInCharge;
	}
	
	
	/**
	 * -1 means no serial number; computeInputColumnName then adds no suffix.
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
	 * Property names collected by markLabel; duplicates are kept, and they are converted and sent
	 * to a FormSetting only inside toFormSetting.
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
			// Reads the property through its getter by bean name; an unknown name, a throwing
			// getter, or a null value (toString on null) all land in the catch and give "".
			return (pUtil.getSimpleProperty(this, name)).toString();
		} catch (Exception e) {
			return "";
		}
	}

	private String computeInputColumnName(String propertyName) {
		// With serial number 3, each property gets the converted name plus "_3", so several beans
		// in one FormSetting with different serials produce distinct keys.
		if (beanSerialNumber < 0) {
			return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName);
		} else {
			return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName) + "_" + beanSerialNumber;
		}
	}

	@Override
	public void toFormSetting(FormSetting fs) {
		try {
			// Every readable JavaBeans property is written as its toString text, including derived
			// ones such as projStartDate from getProjStartDate and boolean is-methods such as
			// isBaseline. An exception from the descriptor lookup or fs.put is swallowed, keeping
			// the entries already written, and labels are still marked afterwards.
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
	 * Leaves every field at its default: ints 0, strings null, serial number -1.
	 */
	public ScheduleDraft() {

	}

}
