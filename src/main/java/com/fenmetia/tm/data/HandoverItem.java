/*
 * Form bean for one item: its project key and name, an object key, a summary, two locations and
 * the original owner. Its FormBean part copies each readable bean property into a FormSetting
 * under an input column name, then marks the columns recorded through markLabel. The string
 * getters turn null into "", so form values never carry a null.
 */
package com.fenmetia.tm.data;

import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.servlet.FormBean;
import com.fenmetia.framework.servlet.FormSetting;

import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.beanutils.PropertyUtilsBean;

public class HandoverItem implements FormBean {
	private int projObjKey;
	private int objKey;
	private String projName;
	private String summary;
	private String location;
	private String emailLocation;
	private User originOwner;
	
	public HandoverItem(int projObjKey, int objKey, String projName, String summary, String location, String emailLocation, User originOwner) {
		super();
		this.projObjKey = projObjKey;
		this.objKey = objKey;
		this.projName = projName;
		this.summary = summary;
		this.location = location;
		this.emailLocation = emailLocation;
		this.originOwner = originOwner;
	}

	public int getProjObjKey() {
		return projObjKey;
	}
	public void setProjObjKey(int projObjKey) {
		this.projObjKey = projObjKey;
	}
	public int getObjKey() {
		return objKey;
	}
	public void setObjKey(int objKey) {
		this.objKey = objKey;
	}
	public String getProjName() {
		return projName == null ? "" : projName;
	}
	public void setProjName(String projName) {
		this.projName = projName;
	}
	public String getSummary() {
		return summary == null ? "" : summary;
	}
	public void setSummary(String summary) {
		this.summary = summary;
	}
	public String getLocation() {
		return location == null ? "" : location;
	}
	public void setLocation(String location) {
		this.location = location;
	}

	
	public String getEmailLocation() {
		return emailLocation == null ? "" : emailLocation;
	}

	public void setEmailLocation(String emailLocation) {
		this.emailLocation = emailLocation;
	}

	public User getOriginOwner() {
		return originOwner;
	}

	public void setOriginOwner(User originOwner) {
		this.originOwner = originOwner;
	}

	//-------------------------------------------------------------
	//  interface FormBean
	//-------------------------------------------------------------
	//fields and methods
	private int beanSerialNumber = -1;
	/**
	 * The default -1, or any negative value, adds no suffix to column names; 0 or above is
	 * appended, so beans that share one FormSetting get distinct columns.
	 */
	public void setBeanSerialNumber(int serialNumber) {
		this.beanSerialNumber = serialNumber;
	}
	public int getBeanSerialNumber() {
		return beanSerialNumber;
	}
	
	/**
	 * Holds property names, not column names; the suffix is added only when toFormSetting runs, so
	 * the serial number set at that moment is the one used, and a name added twice is marked
	 * twice.
	 */
	private List<String> invalidFieldNames = new ArrayList<String>();
	
	public void markLabel(String name) {
		this.invalidFieldNames.add(name);
	}
	
	private void markFormSettingLabel(FormSetting fs) {
		for (String label: invalidFieldNames) {
			fs.markLabel(computeInputColumnName(label));
		}
	}	
	

	private PropertyUtilsBean pUtil = new PropertyUtilsBean();
	/**
	 * Returns the property's toString; an unknown name, a throwing getter or a null value, such as
	 * originOwner when unset, all end in the catch and give "".
	 */
	public String getValue(String name) {
		try {
			return this.pUtil.getSimpleProperty(this, name).toString();
		} catch (Exception e) {
			return "";
		} // end of catch
	}
	
	/**
	 * With serial 3, property summary maps to its converted column name plus "_3"; with serial -1
	 * it maps to the converted name alone.
	 */
	private String computeInputColumnName(String propertyName) {
		if (beanSerialNumber < 0) {
			return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName);
		} else {
			return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName) + "_" + beanSerialNumber;
		}
	}
	
	/**
	 * Values are written first and labels marked after, outside the try, so labels are still
	 * marked if introspection fails and the entries put before the failure stay. The copied
	 * properties include beanSerialNumber, since it has a public getter.
	 */
	public void toFormSetting(FormSetting fs) {
		try {
			PropertyDescriptor[] descriptors = pUtil.getPropertyDescriptors(this);
			for (int i = 0; i < descriptors.length; i++) {
				String propertyName = descriptors[i].getName();
				String inputColumnName = this.computeInputColumnName(propertyName);
				fs.put(inputColumnName, getValue(propertyName));
			} // end of for
		} catch (Exception e) {
			// introspection failures are ignored
		} 
		markFormSettingLabel(fs);
	}// end of public void toFormSetting(FormSetting fs)
	
	public HandoverItem() {
	}
	
}
