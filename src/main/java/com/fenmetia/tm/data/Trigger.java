/*
 * Holds one rule with its conditions and parameters, and sorts it by the case-on codes of those
 * conditions into create, update and batch kinds. It counts as valid only when the rule is present
 * and not archived and there is at least one condition. The FormBean half copies every readable
 * bean property into a FormSetting as text under an input column name, suffixed with the bean
 * serial number once one is set, and then marks any labels recorded through markLabel.
 */
package com.fenmetia.tm.data;

import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.servlet.FormBean;
import com.fenmetia.framework.servlet.FormSetting;

import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.beanutils.PropertyUtilsBean;

public class Trigger implements FormBean {

	public Trigger(Rule rule, List<Condition> condition, List<RuleParameter> params) {
		this.rule = rule;
		this.condition = condition;
		this.params = params;
	}

	public boolean isValid() {
		// The null check on rule comes first, so isArchived is never called on a missing rule.
		return this.rule != null &&
			   !this.condition.isEmpty() &&
			   !this.rule.isArchived();
	}

	public boolean isBatch() {
		return this.isBatchCreate() || this.isBatchUpdate();
	}

	// case-on codes that count as a create event
	public boolean isCreate() {
		// One matching condition is enough, and an empty list gives false; code 124 also appears
		// in isUpdate, so a condition carrying it makes both methods return true.
		for (Condition cond : condition) {
			if (cond.getCaseOn() == 100 ||
			    cond.getCaseOn() == 122 ||
			    cond.getCaseOn() == 124) {
				return true;
			}
		}
		return false;
	}

	// case-on codes that count as a batch create event
	public boolean isBatchCreate() {
		for (Condition cond : condition) {
			if (cond.getCaseOn() == 131 ||
				cond.getCaseOn() == 129) {
				return true;
			}
		}
		return false;
	}

	// case-on codes that count as an update event
	public boolean isUpdate() {
		for (Condition cond : condition) {
			if (cond.getCaseOn() == 101 ||
				cond.getCaseOn() == 123 ||
				cond.getCaseOn() == 124) {
				return true;
			}
		}
		return false;
	}

	// case-on codes that count as a batch update event
	public boolean isBatchUpdate() {
		for (Condition cond : condition) {
			if (cond.getCaseOn() == 132 ||
				cond.getCaseOn() == 130) {
				return true;
			}
		}
		return false;
	}

	public Rule getRule() {
		return rule;
	}

	public void setRule(Rule rule) {
		this.rule = rule;
	}

	public List<Condition> getCondition() {
		return condition;
	}

	public void setCondition(List<Condition> condition) {
		this.condition = condition;
	}

	public List<RuleParameter> getParams() {
		return params;
	}

	public void setParams(List<RuleParameter> params) {
		this.params = params;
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

	public void markLabel(String name) {
		this.invalidFieldNames.add(name);
	}

	private void markFormSettingLabel(FormSetting fs) {
		for (String label : invalidFieldNames) {
			fs.markLabel(computeInputColumnName(label));
		}
	}
	
	private PropertyUtilsBean pUtil =  new PropertyUtilsBean();

	public String getValue(String name) {
		try {
			return pUtil.getSimpleProperty(this, name).toString();
		} catch (Exception ex) {
			return "";
		}
	}

	/**
	 * With the initial serial of -1 the converted name is used bare, while serial 3 appends "_3",
	 * which keeps the names of beans with different serial numbers apart.
	 */
	private String computeInputColumnName(String propertyName) {
		if (this.beanSerialNumber < 0)
			return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName);
		else {
			return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName) + "_" + this.beanSerialNumber;
		}
	}

	/**
	 * Descriptors follow JavaBeans introspection, so boolean is-methods such as isValid and
	 * isBatch are written as well as class; any exception silently ends the copy, yet labels are
	 * still marked afterwards.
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

	private Rule rule;
	private List<Condition> condition;
	private List<RuleParameter> params;

	public Trigger() {
	}
}
