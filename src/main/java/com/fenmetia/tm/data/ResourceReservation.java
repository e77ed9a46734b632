/*
 * Groups one resource usage record with an optional resource category, skill level and resource,
 * and writes its bean properties into a FormSetting by reflection. toFormSetting walks the
 * property descriptors, derives a form key per property and stores each value as text. It then
 * marks any names recorded through markLabel. Form keys gain a _N suffix once a non-negative
 * serial number is set.
 */
package com.fenmetia.tm.data;

import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.servlet.FormBean;
import com.fenmetia.framework.servlet.FormSetting;

import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.beanutils.PropertyUtilsBean;

public class ResourceReservation implements FormBean{	
		private ResourceUsage resUsage;
		private ResourceCategoryBase rc;
		private SkillLevelBase sl;
		private Resource resource;
		
		public ResourceReservation(ResourceUsage resUsage) {			
			this.resUsage = resUsage;			
		}

		public void setRC(ResourceCategoryBase _rc) {
			this.rc = _rc;
		}

		public ResourceCategoryBase getRC() {
			return rc;
		}
		
		/**
		 * Despite its get prefix, this overload stores the given resource; the no-argument
		 * getResource returns it.
		 */
		public void getResource(Resource res) {
			this.resource = res;
		}
		
		public Resource getResource() {
			return resource;
		}
		
		public void setSL(SkillLevelBase _sl) {
			this.sl = _sl;
		}

		public SkillLevelBase getSL() {
			return sl;
		}
		
		public ResourceUsage getResUsage() {
			return resUsage;
		}

		public void setResUsage(ResourceUsage resUsage) {
			this.resUsage = resUsage;
		}

		private int beanSerialNumber=-1;
		public void setBeanSerialNumber(int serialNumber) {
			this.beanSerialNumber = serialNumber;
		}
		public int getBeanSerialNumber() {
			return beanSerialNumber;
		}
		
		
		//invalid property names----------------------------------------------------------------------------
		private List<String> invalidFieldNames = new ArrayList<String>();
		/**
		 * Names are only collected here; toFormSetting writes them to the form as marks.
		 */
		public void markLabel(String name) {
			invalidFieldNames.add(name);
		}
		private void markFormSettingLabel(FormSetting fs) {
			for (String label:invalidFieldNames) {
				fs.markLabel(computeInputColumnName(label)); 
			}
		}
		//invalid property names-----------------------------------------------------------------------------------	

		//get property value by property name-------------------------------------------------------------------------------
		private PropertyUtilsBean pUtil = new PropertyUtilsBean();
		/**
		 * Returns an empty string when the property is missing, unreadable or null, so this lookup
		 * itself never throws.
		 */
		public String getValue(String name) {
			try {
				return pUtil.getSimpleProperty(this,name).toString();
			}
			catch(Exception e) {
				return "";
			}
		}
		//get property value by property name-------------------------------------------------------------------------------------	
		
		
		//compute form setting name---------------------------------------------------------------------------------------- 
		private String computeInputColumnName(String propertyName) {
			// Serial 0 or more appends _N to the converted property name; -1, the default, leaves
			// it bare.
			if (this.beanSerialNumber<0)
				return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName);
			else
				return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName) + "_" + beanSerialNumber;
		}
		//compute form setting name----------------------------------------------------------------------------------------- 		
		
		public void toFormSetting(FormSetting fs) {
			// An exception from introspection ends the loop early and is swallowed. Keys already
			// put stay in the form.
			try {
				PropertyDescriptor[] descriptors = pUtil.getPropertyDescriptors(this);
				for (int i=0;i < descriptors.length; i++) {
					String propertyName = descriptors[i].getName();
					String inputColumnName = computeInputColumnName(propertyName);
					fs.put(inputColumnName, getValue(propertyName));		
				}
			}
			catch(Exception e) {				
			}		
			// Runs whether or not the loop finished, marking each recorded invalid name under its
			// suffixed key.
			markFormSettingLabel(fs);
		}
		
		public ResourceReservation() {		
		}		
}
