/*
 * Holds one rule condition: its keys, a caseOn code, udaSet and udaRefNo, an operator, threshold
 * and tolerance strings and two one-letter flags. It is filled either positionally from a
 * ResultSet or through setters, and the is… predicates classify it by comparing caseOn with fixed
 * codes. As a FormBean it copies each property PropertyUtilsBean reports into a FormSetting, under
 * input column names that get a _serial suffix once a serial number is set, and then marks the
 * labels of fields recorded through markLabel.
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
import java.util.Iterator;
import java.util.List;

import org.apache.commons.beanutils.PropertyUtilsBean;

public class Condition implements FormBean {

	/**
	 * True only for exactly "A"; the comparison is case-sensitive.
	 */
	public boolean isMust() {
		return this.logicalOperator.equals("A");
	}

	/**
	 * Each isOn… predicate tests one distinct code from 100 to 104, so at most one of them is true
	 * for a condition.
	 */
	public boolean isOnCreateTask() {
		return this.caseOn == 100;
	}

	public boolean isOnUpdateTask() {
		return this.caseOn == 101;
	}

	public boolean isOnChangeTaskState() {
		return this.caseOn == 102;
	}

	public boolean isOnChangeTaskOwner() {
		return this.caseOn == 103;
	}

	public boolean isOnChangeTaskUdaValue() {
		return this.caseOn == 104;
	}

	public boolean isFloatingCondition() {
		return this.isFloatingConditionFlag.equals("Y");
	}

	/**
	 * The four isAppliedFor… code sets are disjoint, so at most one is true, but they overlap the
	 * isOn… codes: 102 makes both isOnChangeTaskState and isAppliedForBia true, and 104 both
	 * isOnChangeTaskUdaValue and isAppliedForUda. A code in none of the sets, such as 101, makes
	 * all four false.
	 */
	public boolean isAppliedForBia() {
		switch (caseOn) {
			case 102:
			case 103:
			case 108:
			case 114:
			case 115:
			case 116:
				return true;
		}
		return false;
	}

	public boolean isAppliedForPda() {
		return caseOn == 105 || caseOn == 110;
	}

	public boolean isAppliedForUda() {
		return caseOn == 104 || caseOn == 109 || caseOn == 111 || caseOn == 112 || caseOn == 200 || caseOn == 300;
	}

	public boolean isAppliedForState() {
		return caseOn == 107 || caseOn == 121;
	}

	private int condObjKey;

	private int ruleObjKey;

	/**
	 * Numeric code read by every is… predicate except isMust and isFloatingCondition.
	 */
	private int caseOn;

	private int udaSet;

	private int udaRefNo;

	private int operator;

	private String threshold;

	private String tolerance;

	private String isFloatingConditionFlag;

	private String logicalOperator;

	public Condition(int condObjKey
	                 , int ruleObjKey
	                 , int caseOn
	                 , int udaSet
	                 , int udaRefNo
	                 , int operator
	                 , String threshold
	                 , String tolerance
	                 , String isFloatingConditionFlag
	                 , String logicalOperator) {

		this.condObjKey = condObjKey;
		this.ruleObjKey = ruleObjKey;
		this.caseOn = caseOn;
		this.udaSet = udaSet;
		this.udaRefNo = udaRefNo;
		this.operator = operator;
		this.threshold = threshold;
		this.tolerance = tolerance;
		this.isFloatingConditionFlag = isFloatingConditionFlag;
		this.logicalOperator = logicalOperator;
	}

	/**
	 * Reads columns by position 1 to 10 in the field-wise constructor's order, so the query must
	 * select them in that order.
	 */
	public Condition(ResultSet rs) throws SQLException {
		CtuResultSetAdapter _rs = new CtuResultSetAdapter(rs);
		condObjKey = _rs.getInt(1);
		ruleObjKey = _rs.getInt(2);
		caseOn = _rs.getInt(3);
		udaSet = _rs.getInt(4);
		udaRefNo = _rs.getInt(5);
		operator = _rs.getInt(6);
		threshold = _rs.getString(7);
		tolerance = _rs.getString(8);
		isFloatingConditionFlag = _rs.getString(9);
		logicalOperator = _rs.getString(10);
	}

	public int getCondObjKey() {
		return condObjKey;
	}
	public void setCondObjKey(int condObjKey) {
		this.condObjKey = condObjKey;
	}

	public int getRuleObjKey() {
		return ruleObjKey;
	}
	public void setRuleObjKey(int ruleObjKey) {
		this.ruleObjKey = ruleObjKey;
	}

	public int getCaseOn() {
		return caseOn;
	}
	public void setCaseOn(int caseOn) {
		this.caseOn = caseOn;
	}

	public int getUdaSet() {
		return udaSet;
	}
	public void setUdaSet(int udaSet) {
		this.udaSet = udaSet;
	}

	public int getUdaRefNo() {
		return udaRefNo;
	}
	public void setUdaRefNo(int udaRefNo) {
		this.udaRefNo = udaRefNo;
	}

	public int getOperator() {
		return operator;
	}
	public void setOperator(int operator) {
		this.operator = operator;
	}

	/**
	 * String getters turn null into "" on read; the setters store null unchanged.
	 */
	public String getThreshold() {
		return threshold == null ? "" : threshold;
	}
	public void setThreshold(String threshold) {
		this.threshold = threshold;
	}

	public String getTolerance() {
		return tolerance == null ? "" : tolerance;
	}
	public void setTolerance(String tolerance) {
		this.tolerance = tolerance;
	}

	public String getIsFloatingConditionFlag() {
		return isFloatingConditionFlag == null ? "" : isFloatingConditionFlag;
	}
	public void setIsFloatingConditionFlag(String isFloatingConditionFlag) {
		this.isFloatingConditionFlag = isFloatingConditionFlag;
	}

	public String getLogicalOperator() {
		return logicalOperator == null ? "" : logicalOperator;
	}
	public void setLogicalOperator(String logicalOperator) {
		this.logicalOperator = logicalOperator;
	}

	/**
	 * A negative value, -1 by default, leaves input column names without a suffix.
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
	 * Holds raw property names; they are converted only when toFormSetting runs, so the serial
	 * number in effect then is the one used.
	 */
	private List<String> invalidFieldNames = new ArrayList<String>();

	@Override
	public void markLabel(String name) {
		invalidFieldNames.add(name);
	}

	private void markFormSettingLabel(FormSetting fs) {
		Iterator<String> iter = invalidFieldNames.iterator();
		while (iter.hasNext()) {
			String label = iter.next();
			fs.markLabel(computeInputColumnName(label));
		}
	}

	private PropertyUtilsBean pUtil = new PropertyUtilsBean();

	/**
	 * Yields "" when the property has no getter, cannot be read or holds null, since the exception
	 * raised by getSimpleProperty or toString is caught.
	 */
	@Override
	public String getValue(String name) {
		try {
			return pUtil.getSimpleProperty(this, name).toString();
		}
		catch (Exception e) {}
		return "";
	}

	/**
	 * Example: with beanSerialNumber 3, property threshold becomes its converted name plus "_3";
	 * with -1 the converted name is used bare.
	 */
	private String computeInputColumnName(String propertyName) {
		if (beanSerialNumber < 0) {
			return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName);			
		}
		return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName) + "_" + beanSerialNumber;
	}

	/**
	 * The boolean is… methods are bean getters too, so values such as must and onCreateTask are
	 * written as well. Values are written before labels are marked; an exception ends the loop
	 * early, but labels are still marked.
	 */
	@Override
	public void toFormSetting(FormSetting fs) {
		try {
			PropertyDescriptor[] descriptors = pUtil.getPropertyDescriptors(this);
			for (int i = 0; i < descriptors.length; i++) {
				String propertyName = descriptors[i].getName();
				String inputColumnName = computeInputColumnName(propertyName);
				fs.put(inputColumnName, this.getValue(propertyName));
			}
		}
		catch (Exception e) {}
		markFormSettingLabel(fs);
	}

	public Condition() {

	}

}
