/*
 * Wraps a resource category base record together with its skill levels and resources, and exposes
 * it both as a tree node and as a form bean. The tree and key methods delegate to the base, so the
 * base must be set before they are called. The form methods work like those of the other data
 * beans: every readable property and every label collected by markLabel go under the same column
 * names, suffixed when the serial number is zero or more.
 */
package com.fenmetia.tm.data;

import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.servlet.FormBean;
import com.fenmetia.framework.servlet.FormSetting;

import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.beanutils.PropertyUtilsBean;

public class ResourceCategory implements FormBean, TreeNodeElement {

	private ResourceCategoryBase rcBase;

	private List<SkillLevel> skillLevels;

	private List<Resource> resources;

	public ResourceCategory(ResourceCategoryBase _rcBase) {

		this.rcBase = _rcBase;
	}

	public int getRCObjKey() {

		return this.rcBase.getRcObjKey();
	}
	
	/**
	 * Sorts a copy by each skill level's base seqNO, so the stored list keeps its own order, and a
	 * null list gives a new empty list. For example, seq numbers 3, 1, 2 come back as 1, 2, 3, or
	 * as 3, 2, 1 when isReverse is true. List.sort is stable, so equal numbers keep their stored
	 * order.
	 */
	public List<SkillLevel> getSkillLevelsOrderBySeq(boolean isReverse) {
		if (skillLevels == null) {
			return new LinkedList<>();
		}

		List<SkillLevel> retList = new LinkedList<SkillLevel>(this.skillLevels);
		if (isReverse) {
			retList.sort(Comparator.comparing(
					(SkillLevel s) -> s.getSlBase().getSeqNO())
					.reversed());
		} else {
			retList.sort(Comparator.comparing(
					s -> s.getSlBase().getSeqNO()));
		}

		return retList;
	}

	@Override
	public int getTreeParentObjKey() {

		return this.rcBase.getParentObjKey();
	}

	@Override
	public int getKey() {

		return rcBase.getRcObjKey();
	}

	@Override
	public String getName() {

		return rcBase.getName();
	}

	@Override
	public int getObjType() {

		// Returns the same fixed value for every category; no per-instance type is kept.
		return -1;
	}



	//getter and setters
	public ResourceCategoryBase getRcBase() {
		return rcBase;
	}

	public void setRcBase(ResourceCategoryBase rcBase) {
		this.rcBase = rcBase;
	}

	public List<SkillLevel> getSkillLevels() {
		return skillLevels;
	}

	public void setSkillLevels(List<SkillLevel> skillLevels) {
		this.skillLevels = skillLevels;
	}

	public List<Resource> getResources() {
		return resources;
	}

	public void setResources(List<Resource> resources) {
		this.resources = resources;
	}

	// implements FormBean
	private int beanSerialNumber = -1;

	@Override
	public void setBeanSerialNumber(int serialNumber) {
		this.beanSerialNumber = serialNumber;
	}

	public int getBeanSerialNumber() {
		return beanSerialNumber;
	}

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
			Object property = pUtil.getSimpleProperty(this, name);
			return property.toString();

		} catch(Exception e) {
			return "";
		}
	}

	private String computeInputColumnName(String propertyName) {

		if(this.beanSerialNumber < 0) {
			return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName);

		} else {
			return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName) + "_" + this.beanSerialNumber;
		}
	}

	@Override
	public void toFormSetting(FormSetting fs) {

		try {
			// The exposed properties include rcBase, skillLevels and resources, written through
			// their toString. A null one gives "".
			PropertyDescriptor[] descriptors = pUtil.getPropertyDescriptors(this);

			for (int i = 0; i < descriptors.length; i++) {

				String propertyName = descriptors[i].getName();

				String inputColumnName = computeInputColumnName(propertyName);
				String inputColumnValue = getValue(propertyName);

				fs.put(inputColumnName, inputColumnValue);
			}

		} catch(Exception e) {
			// do nothing
		}

		// Mark the invalid fields
		markFormSettingLabel(fs);
	}

	//end implementation
	
	public ResourceCategory() {}
}
