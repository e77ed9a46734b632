/*
 * Links one counter-sign document to one approver with a notification flag, and exports its
 * properties to a FormSetting through the same FormBean steps: each readable property becomes a
 * string column named from the property plus an optional serial suffix, and then the recorded
 * labels are marked.
 */
package com.fenmetia.tm.data;

import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.servlet.FormBean;
import com.fenmetia.framework.servlet.FormSetting;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.beanutils.PropertyUtilsBean;

/**
 * 会签文档审批人中间表
 */
public class ProcessCounterSignUser implements FormBean {

	private int counterSignObjKey;
	private int toUserKey;
	private String isSendNotification;
	
	public ProcessCounterSignUser(){
	}
	
	/**
	 * Copies all three data fields; the serial number stays -1 and the label list starts empty.
	 */
	public ProcessCounterSignUser(ProcessCounterSignUser extendProcessCounterSignUser){
	    this.counterSignObjKey = extendProcessCounterSignUser.getCounterSignObjKey();
        this.toUserKey = extendProcessCounterSignUser.getToUserKey();
        this.isSendNotification = extendProcessCounterSignUser.getIsSendNotification();
	}
	
	public int getCounterSignObjKey() {
		return counterSignObjKey;
	}
	public void setCounterSignObjKey(int counterSignObjKey) {
		this.counterSignObjKey = counterSignObjKey;
	}
	public int getToUserKey() {
		return toUserKey;
	}
	public void setToUserKey(int toUserKey) {
		this.toUserKey = toUserKey;
	}

	public String getIsSendNotification() {
		return isSendNotification;
	}

	public void setIsSendNotification(String isSendNotification) {
		this.isSendNotification = isSendNotification;
	}
	

	/**
	 * 以下为FormBean接口的实现方法
	 */
	
	private int beanSerialNumber = -1;

	@Override
	public void setBeanSerialNumber(int beanSerialNumber) 
	{
		this.beanSerialNumber = beanSerialNumber;
	}
	
	@JsonIgnore
	public int getBeanSerialNumber() 
	{
		return beanSerialNumber;
	}
	
	private List<String> invalidFieldNames = new ArrayList<String>();

	@Override
	public void markLabel(String name) {
		// Stores the raw property name; the serial suffix is added only when toFormSetting marks
		// it, using the serial number current then.
		invalidFieldNames.add(name);
	}
	
	private void markFormSettingLabel(FormSetting fs) {
		for (String label : invalidFieldNames) 
		{
			fs.markLabel(computeInputColumnName(label));
		}
	}
	
	private PropertyUtilsBean pUtil = new PropertyUtilsBean();

	@Override
	public String getValue(String name) {
		try 
		{
			// A null isSendNotification makes toString throw, which is caught and returned as an
			// empty string, as is any unknown name.
			return pUtil.getSimpleProperty(this, name).toString();
		} 
		catch (Exception e) 
		{
			return "";
		}
	}

	/**
	 *  若BeanSerialNumber为负数，直接使用转换后的输入列名；
	 *  否则，在其后追加“_serialNumber”。
	 */
	private String computeInputColumnName(String propertyName) 
	{
		if (beanSerialNumber < 0) 
		{
			return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName);
		}
		return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName)
				+ "_" + beanSerialNumber;
	}
	
	@Override
	public void toFormSetting(FormSetting fs) {
		try 
		{
			// beanSerialNumber has a getter, so it is exported along with the three data fields; a
			// failure stops the loop, but the labels are still marked afterwards.
			PropertyDescriptor[] descriptors = pUtil.getPropertyDescriptors(this);
			for (int i = 0; i < descriptors.length; i++)
			{
				String propertyName = descriptors[i].getName();
				String inputColumnName = computeInputColumnName(propertyName);
				fs.put(inputColumnName, getValue(propertyName));
			}
		} 
		catch (Exception e) 
		{
		}

		markFormSettingLabel(fs);
	}
}
