/*
 * Wraps a list of search-result root objects and indexes them by type code plus key for direct
 * lookup. It has the same FormBean behaviour as a single root object: introspected properties are
 * copied into a FormSetting under derived column names, then the marked names are applied.
 */
package com.fenmetia.tm.data;

import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.servlet.FormBean;
import com.fenmetia.framework.servlet.FormSetting;

import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.apache.commons.beanutils.PropertyUtilsBean;

public class RootObjectForSearchCollection implements FormBean{

	/**
	 * Type "P" with key 12 gives "P12"; a null type becomes "", so the key is never null. A later
	 * object with the same key replaces the earlier one in the table, while the list keeps both.
	 */
	public RootObjectForSearchCollection(List<RootObjectForSearch> rootObjects) {
		this.rootObjects = rootObjects;
		for (RootObjectForSearch rootObject : rootObjects) {
			objTable.put(rootObject.getObjType()+rootObject.getObjKey(), rootObject);
		}
	}
	
	/**
	 * Returns null when nothing was indexed under that key.
	 */
	public RootObjectForSearch getRootObj(String objType, int objkey){
		return objTable.get(objType+objkey);
	}
	
	public List<RootObjectForSearch> getRootObjects() {
		return rootObjects;
	}
	/**
	 * Replaces only the list; objTable keeps the objects indexed by the constructor.
	 */
	public void setRootObjects(List<RootObjectForSearch> rootObjects) {
		this.rootObjects = rootObjects;
	}
	private List<RootObjectForSearch> rootObjects;
	private Hashtable<String, RootObjectForSearch> objTable = new Hashtable<String, RootObjectForSearch>();
	
	private int beanSerialNumber = -1;
	public void setBeanSerialNumber(int s){
		this.beanSerialNumber = s;
	}
	public int getBeanSerialNumber(){
		return this.beanSerialNumber;
	}
	
	private List<String> invalidFieldNames = new ArrayList<String>();
	public void markLabel(String propertyName){
		invalidFieldNames.add(propertyName);
	}
	
	private void markFormSettingLabel(FormSetting fs){
		for (String label : invalidFieldNames) {
			fs.markLabel(this.computeInputColumnName(label));
		}
	}
	
	private PropertyUtilsBean pUtil = new PropertyUtilsBean();
	public String getValue(String name){
		try{
			return pUtil.getSimpleProperty (this, name).toString();
		}catch (Exception e) {return "";}
	}

	private String computeInputColumnName(String propertyName){
		if (beanSerialNumber < 0){
			return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName);
		}else{
			return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName)+"_"+beanSerialNumber;
		}
	}
	
	/**
	 * Properties copied include rootObjects (the list's toString), beanSerialNumber and class.
	 */
	public void toFormSetting(FormSetting fs){
		try {
			PropertyDescriptor[] descriptors = pUtil.getPropertyDescriptors(this);
			for (int i = 0; i < descriptors.length; i++) {
				String propertyName = descriptors[i].getName();
				String inputColumnName  =computeInputColumnName(propertyName);
				fs.put(inputColumnName, getValue(propertyName));
			}
		} catch (Exception e) {
		}
		markFormSettingLabel(fs);
	}

	public RootObjectForSearchCollection() {
	}
}
