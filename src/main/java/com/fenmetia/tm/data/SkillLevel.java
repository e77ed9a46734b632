/*
 * Pairs a SkillLevelBase with a raw list of resources and exposes both, plus the base's key, to
 * the form framework through FormBean. toFormSetting copies each readable property as a string
 * under a column name that gets "_" plus beanSerialNumber when that is 0 or more. It then marks
 * the labels collected by markLabel.
 */
package com.fenmetia.tm.data;

import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.servlet.FormBean;
import com.fenmetia.framework.servlet.FormSetting;

import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.beanutils.PropertyUtilsBean;

public class SkillLevel implements FormBean {
	/**
	 * Null after the no-argument constructor; getSLObjKey then throws NullPointerException until
	 * setSlBase is called.
	 */
	private SkillLevelBase slBase;

	/**
	 * Untyped and null until setResources; the same list is stored and returned, not copied.
	 */
	private List resources;

	public SkillLevel(SkillLevelBase _slBase) {
		slBase = _slBase;
	}

	/**
	 * Delegates to the wrapped base, so the base must be set first.
	 */
	public int getSLObjKey() {
		return slBase.getSlObjKey();
	}

	public SkillLevelBase getSlBase() {
		return slBase;
	}

	public void setSlBase(SkillLevelBase slBase) {
		this.slBase = slBase;
	}

	public List getResources() {
		return resources;
	}

	public void setResources(List resources) {
		this.resources = resources;
	}

	/**
	 * FormBeanインタフェースを実現するためのメソッド
	 * 以下の領域の中はコメントにしないでください
	 * また、getValueやtoFormSettingもリストのメッソドを使用し、変更しないでください
	 */
	/**以下の領域は変更しないでください**/

	private int beanSerialNumber = -1;

	public void setBeanSerialNumber(int serialNumber) {
		this.beanSerialNumber = serialNumber;
	}

	public int getBeanSerialNumber() {
		return beanSerialNumber;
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

	private PropertyUtilsBean pUtil = new PropertyUtilsBean();

	/**
	 * 指定されたプロティー名より、プロティーの値を返す
	 * @param name
	 * @return String
	 */
	public String getValue(String name) {
		try {
			return pUtil.getSimpleProperty(this, name).toString();
		} catch (Exception e) {
			return "";
		}
	}

	private String computeInputColumnName(String propertyName) {
		if (beanSerialNumber < 0) {
			return CtuUtil
					.convertBeanPropertyNameToInputColumnName(propertyName);
		} else {
			return CtuUtil
					.convertBeanPropertyNameToInputColumnName(propertyName) + "_"
			+ beanSerialNumber;
		}
	}

	public void toFormSetting(FormSetting fs) {
		try {
			// Introspection yields SLObjKey, slBase and resources among others; a null resources
			// list or getSLObjKey failing on a null base gives "" through getValue rather than an
			// exception.
			PropertyDescriptor[] descriptors = pUtil.getPropertyDescriptors(this);
			for (int i = 0; i < descriptors.length; i++) {
				String propertyName = descriptors[i].getName();
				String inputColumnName = computeInputColumnName(propertyName);
				fs.put(inputColumnName, this.getValue(propertyName));
			}
		} catch (Exception ncmEx) {

		}
		this.markFormSettingLabel(fs);
	}

	public SkillLevel() {
	}
	/**以上の領域は変更しないでください***/

}
