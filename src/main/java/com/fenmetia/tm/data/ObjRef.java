/*
 * A form bean holding an object reference: a key, a type and an optional name, whose getter never
 * returns null. toFormSetting copies every bean property into a FormSetting under input column
 * names, adding a suffix when a serial number is set. It then marks the column names recorded
 * through markLabel.
 */
package com.fenmetia.tm.data;

import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.servlet.FormBean;
import com.fenmetia.framework.servlet.FormSetting;

import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.beanutils.PropertyUtilsBean;

public class ObjRef implements FormBean {
	public ObjRef(){}
	private int objKey;
	private int objType;
	private String name;
	public ObjRef( int _objKey, int _objType ) {
		this.objKey = _objKey;
		this.objType = _objType ;
	}
	public int getObjKey() {
		return objKey;
	}
	public void setObjKey(int objKey) {
		this.objKey = objKey;
	}
	public int getObjType() {
		return objType;
	}
	public void setObjType(int objType) {
		this.objType = objType;
	}
	public String getName() {
		return name == null? "" : name;
	}
	public void setName(String name) {
		this.name = name;
	}


	/**
	 * -1 means no serial number, so column names get no suffix; with 2, each column name gets "_2"
	 * appended.
	 */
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
			// Any failure gives an empty string, including a null property value, because calling
			// toString on it throws.
			return pUtil.getSimpleProperty(this, name).toString();
		} catch (Exception e) {}
		return "";
	}

	private String computeInputColumnName(String propertyName) {
		if (beanSerialNumber < 0)
			return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName);
		return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName) + "_" + beanSerialNumber;
	}

	public void toFormSetting(FormSetting fs) {
		try {
			PropertyDescriptor[] descriptors = pUtil.getPropertyDescriptors(this);
			// An exception ends the copy early and leaves earlier columns in place; labels are
			// still marked because that call comes after the try.
			for(int i=0; i<descriptors.length; i++) {
				String propertyName = descriptors[i].getName();
				String inputColumnName = computeInputColumnName(propertyName);
				fs.put(inputColumnName, getValue(propertyName));
			}
		} catch (Exception e) {
		}
		markFormSettingLabel(fs);
	}

}
