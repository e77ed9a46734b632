/*
 * Holds one row for a repeating trigger mail applied to an object: the mail, rule, company and
 * project keys, the project status and two project flags, the target object's key and type, a main
 * condition key with a string of additional ones, and the integers beginAt and lastAppliedAt. It
 * is built from a ResultSet by column position and offers checks on the object type and on the
 * project flags. Its FormBean half copies readable properties into a FormSetting under input
 * column names suffixed with the bean serial number when set, then marks labels recorded through
 * markLabel.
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

public class TriggerMailRepeater implements FormBean {

	/**
	 * Thirteen columns are read strictly by position, from mailObjKey through lastAppliedAt in
	 * field order, so the query must select them in exactly that order.
	 */
	public TriggerMailRepeater(ResultSet rs) throws SQLException {
		CtuResultSetAdapter _rs = new CtuResultSetAdapter(rs);
		int idx = 1;
		this.mailObjKey = _rs.getInt(idx++);
		this.ruleObjKey = _rs.getInt(idx++);
		this.companyKey = _rs.getInt(idx++);
		this.projObjKey = _rs.getInt(idx++);

		this.projStatus = _rs.getInt(idx++);
		this.projIsFinishedStateFlag = _rs.getString(idx++);
		this.projIsRejectedStateFlag = _rs.getString(idx++);

		this.objKey = _rs.getInt(idx++);
		this.objType = _rs.getInt(idx++);
		this.mainConditionObjKey = _rs.getInt(idx++);
		this.additionalConditionObjKeys = _rs.getString(idx++);

		this.beginAt = _rs.getInt(idx++);
		this.lastAppliedAt = _rs.getInt(idx++);
	}

	/**
	 * The three applied-for checks compare objType with 2, 3 and 6; any other type makes all of
	 * them false, and at most one can be true.
	 */
	public boolean isAppliedForTopic() {
		return this.objType == 2;
	}

	public boolean isAppliedForTask() {
		return this.objType == 3;
	}

	public boolean isAppliedForDoc() {
		return this.objType == 6;
	}

	public boolean isValid() {
		// Only an exact, case-sensitive "Y" in either project flag makes the result false, while
		// null, "N", "y" or any other value leave it true; for example, finished "N" with rejected
		// "Y" gives false.
		boolean result = true;
		if ((this.projIsFinishedStateFlag != null && this.projIsFinishedStateFlag.equals("Y")) ||
			(this.projIsRejectedStateFlag != null && this.projIsRejectedStateFlag.equals("Y"))) {
			result = false;
		}
		return result;
	}

	public int getMailObjKey() {
		return this.mailObjKey;
	}

	public void setMailObjKey(int mailObjKey) {
		this.mailObjKey = mailObjKey;
	}

	public int getRuleObjKey() {
		return this.ruleObjKey;
	}

	public void setRuleObjKey(int ruleObjKey) {
		this.ruleObjKey = ruleObjKey;
	}

	public int getCompanyKey() {
		return this.companyKey;
	}

	public void setCompanyKey(int companyKey) {
		this.companyKey = companyKey;
	}

	public int getProjObjKey() {
		return this.projObjKey;
	}

	public void setProjObjKey(int projObjKey) {
		this.projObjKey = projObjKey;
	}

	public int getProjStatus() {
		return this.projStatus;
	}

	public void setProjStatus(int projStatus) {
		this.projStatus = projStatus;
	}

	/**
	 * The getter maps null to "", whereas isValid reads the field directly and treats null as not
	 * set.
	 */
	public String getProjIsFinishedStateFlag() {
		return (this.projIsFinishedStateFlag == null) ? "" : this.projIsFinishedStateFlag;
	}

	public void setProjIsFinishedStateFlag(String projIsFinishedStateFlag) {
		this.projIsFinishedStateFlag = projIsFinishedStateFlag;
	}

	public String getProjIsRejectedStateFlag() {
		return (this.projIsRejectedStateFlag == null) ? "" : this.projIsRejectedStateFlag;
	}

	public void setProjIsRejectedStateFlag(String projIsRejectedStateFlag) {
		this.projIsRejectedStateFlag = projIsRejectedStateFlag;
	}

	public int getObjKey() {
		return this.objKey;
	}

	public void setObjKey(int objKey) {
		this.objKey = objKey;
	}

	public int getObjType() {
		return this.objType;
	}

	public void setObjType(int objType) {
		this.objType = objType;
	}

	public int getMainConditionObjKey() {
		return this.mainConditionObjKey;
	}

	public void setMainConditionObjKey(int mainConditionObjKey) {
		this.mainConditionObjKey = mainConditionObjKey;
	}

	public String getAdditionalConditionObjKeys() {
		return (this.additionalConditionObjKeys == null) ? "" : this.additionalConditionObjKeys;
	}

	public void setAdditionalConditionObjKeys(String additionalConditionObjKeys) {
		this.additionalConditionObjKeys = additionalConditionObjKeys;
	}

	public int getBeginAt() {
		return this.beginAt;
	}

	public void setBeginAt(int beginAt) {
		this.beginAt = beginAt;
	}

	public int getLastAppliedAt() {
		return this.lastAppliedAt;
	}

	public void setLastAppliedAt(int lastAppliedAt) {
		this.lastAppliedAt = lastAppliedAt;
	}

	/* Implementation of the interface FormBean - begin */
	
	private int beanSerialNumber = -1;

	public void setBeanSerialNumber(int serialNumber) {
		this.beanSerialNumber = serialNumber;
	}

	public int getBeanSerialNumber() {
		return this.beanSerialNumber;
	}

	private List<String> invalidFieldNames = new ArrayList<String>();

	/**
	 * Names accumulate in call order, duplicates kept, and are applied only when toFormSetting
	 * runs.
	 */
	public void markLabel(String name) {
		this.invalidFieldNames.add(name);
	}

	private void markFormSettingLabel(FormSetting fs) {
		for (String label : invalidFieldNames) {
			fs.markLabel(computeInputColumnName(label));
		}
	}
	
	private PropertyUtilsBean pUtil =  new PropertyUtilsBean();

	/**
	 * Unknown names and null values both come back as "", since the toString call on null throws
	 * inside the try.
	 */
	public String getValue(String name) {
		try {
			return pUtil.getSimpleProperty(this, name).toString();
		} catch (Exception ex) {
			return "";
		}
	}

	/**
	 * With the initial serial of -1 the converted name is used as is; serial 5 gives the converted
	 * name plus "_5".
	 */
	private String computeInputColumnName(String propertyName) {
		if (this.beanSerialNumber < 0)
			return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName);
		else {
			return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName) + "_" + this.beanSerialNumber;
		}
	}

	/**
	 * Introspection includes the boolean is-methods, so appliedForTopic, appliedForTask,
	 * appliedForDoc and valid are written too; an exception anywhere ends the loop quietly, and
	 * labels are marked regardless.
	 */
	public void toFormSetting(FormSetting fs) {
		try {
			PropertyDescriptor[] descriptors = pUtil.getPropertyDescriptors(this);
			for (int i = 0; i < descriptors.length; i++) {
				String propertyName = descriptors[i].getName();
				String inputColumnName = computeInputColumnName(propertyName);
				fs.put(inputColumnName, getValue(propertyName));
			}
		} catch (Exception ex) {}
		this.markFormSettingLabel(fs);
	}
	
	/* Implementation of the interface FormBean - end */

	private int mailObjKey;
	private int ruleObjKey;
	private int companyKey;
	private int projObjKey;

	private int projStatus;
	private String projIsFinishedStateFlag;
	private String projIsRejectedStateFlag;

	private int objKey;
	private int objType;
	private int mainConditionObjKey;
	private String additionalConditionObjKeys;
	private int beginAt;
	private int lastAppliedAt;

	/**
	 * All fields stay at their defaults, so objType 0 matches none of the applied-for checks and
	 * the null flags make isValid true.
	 */
	public TriggerMailRepeater() {
	}

}
