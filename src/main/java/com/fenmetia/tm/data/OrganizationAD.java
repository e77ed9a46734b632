/*
 * A form bean for an organization node built up by hand. It wraps an OrganizationBaseAD and
 * collects child nodes and staff through addChild and addStaff, keeping only insertion order and
 * no parent link. toFormSetting copies its bean properties into a FormSetting in the same way as
 * the other form beans.
 */
package com.fenmetia.tm.data;

import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.servlet.FormBean;
import com.fenmetia.framework.servlet.FormSetting;

import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.beanutils.PropertyUtilsBean;

public class OrganizationAD implements FormBean
{
	private OrganizationBaseAD orgBase;	
	private List children;	
	public OrganizationAD(OrganizationBaseAD _orgBase)
	{
		orgBase = _orgBase;
		// init gives the node an empty children list; both constructors call it, while the staff
		// list comes from its field initializer.
		init();
	}
	private List staffs = new LinkedList();
	
	private void init()
	{	
		children = new LinkedList();			
	}
	
	/**
	 * Requires a base; the no-argument constructor leaves it null until setOrgBase is called.
	 */
	public int getOrganizationObjKey()	{	return orgBase.getOrganizationObjKey();	}
	
	public void addChild(OrganizationAD organizationAD)
	{
		children.add( organizationAD);
	}
	public void addStaff(UserBrief user)
	{
		staffs.add(user);
	}
	
	/**
	 * Returns the live list under an unchecked element type; its entries come from addStaff.
	 */
	public List<UserBrief> getStaffs() { return staffs; }
	
	public OrganizationBaseAD  getOrgBase() {	return orgBase; }
		
	public void setOrgBase(OrganizationBaseAD  root) {	this.orgBase = root; }
	
	public List getChildren() { return children; }
	
	/**
	 * Replaces the list that addChild appends to.
	 */
	public void setChildren(List children) { this.children = children; }

	private int beanSerialNumber = -1;
	public void setBeanSerialNumber(int serialNumber) { this.beanSerialNumber = serialNumber; }
	public int getBeanSerialNumber() { return beanSerialNumber;	}

	private List<String> invalidFieldNames = new ArrayList<String>();
	public void markLabel(String name) {
		invalidFieldNames.add(name);
	}
	private void markFormSettingLabel(FormSetting fs) {
		for (String label : invalidFieldNames) {
			fs.markLabel(computeInputColumnName(label));
		}
	}

	private PropertyUtilsBean pUtil = new PropertyUtilsBean();

	public String getValue(String name) {
		try {
			return pUtil.getSimpleProperty(this, name).toString();
		} catch (Exception e) {}

		return "";
	}

	private String computeInputColumnName(String propertyName) {
		if (beanSerialNumber < 0)
			return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName);
		return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName) + "_" + beanSerialNumber;
	}

	/**
	 * Properties such as children, staffs and orgBase are written as their toString text. A null
	 * base gives empty values for orgBase and organizationObjKey, because the failures are caught
	 * in getValue.
	 */
	public void toFormSetting(FormSetting fs) {
		try {
			PropertyDescriptor[] descriptors = pUtil.getPropertyDescriptors(this);
			for(int i=0; i<descriptors.length; i++) {
				String propertyName = descriptors[i].getName();
				String inputColumnName = computeInputColumnName(propertyName);
				fs.put(inputColumnName, getValue(propertyName));
			}
		} catch (Exception e) {
		}
		markFormSettingLabel(fs);
	}

	public OrganizationAD()
	{
		init();
	}
		
}
