/*
 * Represents one transition record of a process instance, with an action and a direction flag, and
 * also acts as a FormBean that writes its properties into a FormSetting. It can be built from
 * explicit values, from a ResultSet row read through CtuResultSetAdapter, or empty. toFormSetting
 * lists the bean's properties with commons-beanutils, turns each property name into an input name,
 * and stores each value as a string. It then marks every label recorded through markLabel. Input
 * names depend on beanSerialNumber when they are computed, so set the serial number before calling
 * toFormSetting.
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
import java.util.List;

import org.apache.commons.beanutils.PropertyUtilsBean;

public class StateTransitionInstance
							implements FormBean
{
	private int companyKey;
	private int processKey;
	private int processInstanceKey;
	private int stateTransitionInstanceKey;
	private int stateInstance1Key;
	private int stateInstance2Key;
	private String action;
	private String directionFlag;
	
	/**
	 * 反转
	 * @return
	 */
	public boolean isBackward() {
		// Only the exact string "B" counts, so null, "b" or " B" give false. isForward likewise
		// accepts only "F", so any other flag makes both methods false.
		return ((directionFlag != null) && (directionFlag.equals("B")));
	}
	/**
	 * 正转
	 * @return
	 */
	public boolean isForward(){
		return ((directionFlag != null) && (directionFlag.equals("F")));
	}
	
	/**
	 * State1Key
	 * @return
	 */
	public int getState1Key(){
		// Returns the same value as getStateInstance1Key; this is exposed to introspection as a
		// read-only state1Key property.
		return stateInstance1Key;
	}
	
	/**
	 * State2Key
	 * @return
	 */
	public int getState2Key(){
		return stateInstance2Key;
	}
	
	public int getCompanyKey() {
		return companyKey;
	}
	public void setCompanyKey(int companyKey) {
		this.companyKey = companyKey;
	}
	public int getProcessKey() {
		return processKey;
	}
	public void setProcessKey(int processKey) {
		this.processKey = processKey;
	}
	public int getProcessInstanceKey() {
		return processInstanceKey;
	}
	public void setProcessInstanceKey(int processInstanceKey) {
		this.processInstanceKey = processInstanceKey;
	}
	public int getStateTransitionInstanceKey() {
		return stateTransitionInstanceKey;
	}
	public void setStateTransitionInstanceKey(int stateTransitionInstanceKey) {
		this.stateTransitionInstanceKey = stateTransitionInstanceKey;
	}
	public int getStateInstance1Key() {
		return stateInstance1Key;
	}
	public void setStateInstance1Key(int stateInstance1Key) {
		this.stateInstance1Key = stateInstance1Key;
	}
	public int getStateInstance2Key() {
		return stateInstance2Key;
	}
	public void setStateInstance2Key(int stateInstance2Key) {
		this.stateInstance2Key = stateInstance2Key;
	}
	public String getAction() {
		// Never returns null; an unset action reads as "". Form output therefore shows an empty
		// field.
		return (action == null)?"":action;
	}
	public void setAction(String action) {
		this.action = action;
	}
	public String getDirectionFlag() {
		// Like getAction, this maps null to "". isBackward and isForward still test the raw field.
		return (directionFlag == null)?"":directionFlag;
	}
	public void setDirectionFlag(String directionFlag) {
		this.directionFlag = directionFlag;
	}
	
	public StateTransitionInstance(int companyKey, int processKey,
			int processInstanceKey, int stateTransitionInstanceKey,
			int stateInstance1Key, int stateInstance2Key, String action,
			String directionFlag) {
		super();
		this.companyKey = companyKey;
		this.processKey = processKey;
		this.processInstanceKey = processInstanceKey;
		this.stateTransitionInstanceKey = stateTransitionInstanceKey;
		this.stateInstance1Key = stateInstance1Key;
		this.stateInstance2Key = stateInstance2Key;
		this.action = action;
		this.directionFlag = directionFlag;
	}
	public StateTransitionInstance(ResultSet rs) throws SQLException {
		// Columns are read by position through the adapter, so the query must return these eight
		// columns in this order.
		CtuResultSetAdapter _rs = new CtuResultSetAdapter(rs);
		this.companyKey = _rs.getInt(1);
		this.processKey = _rs.getInt(2);
		this.processInstanceKey = _rs.getInt(3);
		this.stateTransitionInstanceKey = _rs.getInt(4);
		this.stateInstance1Key = _rs.getInt(5);
		this.stateInstance2Key = _rs.getInt(6);
		this.action = _rs.getString(7);
		this.directionFlag = _rs.getString(8);
	}
	/**
	 * Leaves all keys at 0 and action and directionFlag null; the getters report those strings as
	 * "".
	 */
	public StateTransitionInstance(){}
	
	/** 
	 * 用来区分对象在列表中的序号.
	 */	
	private int beanSerialNumber = -1;
	
	
	/** 
	 * 设置对象在列表中的序号.
	 * 列表对象应该依次设为0，1，2...
	 * 普通对象设为负数
	 */
	 @Override
	 public void setBeanSerialNumber(int serialNumber) {
	 	this.beanSerialNumber = serialNumber;	 	
	 }
	 
	 
	 /**
	  * 返回对象在列表中的序号
	  */
	 public int getBeanSerialNumber() {
	 	return this.beanSerialNumber;	 	
	 }
	 	 
	 
	 /** 保存那些在初始化或校验错误从页面上以文本形式获取　
		* 但是未设置到对象里的字段名
		*/	
	 private List<String> invalidFieldNames = new ArrayList<String>();
	 
	 
	 /** 添加名字到引起错误的字段列表中
		*/
	 @Override
	 public void markLabel(String name) {
	 	// Names accumulate in the order received, with duplicates kept, and the list is never
	 	// cleared. Each toFormSetting call therefore re-marks every name recorded so far.
	 	invalidFieldNames.add(name);	 	
	 }
	 
	 
	 /**
	  * Converts each recorded property name with the current beanSerialNumber. A name recorded
	  * before the serial number changed is marked under the new suffix.
	  */
	 private void markFormSettingLabel(FormSetting fs) {
		for (String label: invalidFieldNames) {
			fs.markLabel(computeInputColumnName(label));
		} 	
	 }
	
	
	/**
	 * Each instance keeps its own PropertyUtilsBean. getValue and toFormSetting use it to read
	 * properties and property descriptors.
	 */
	private PropertyUtilsBean pUtil = new PropertyUtilsBean();
	
	
	/** 取得这个bean里的某个属性的字符串形式的值
	 * 如果该属性值不存在，或为null，返回一个空字符串
	 */
	@Override
	public String getValue(String name) {
		try {
	 		 // If the property value is null, toString throws NullPointerException; an unknown
	 		 // name makes getSimpleProperty throw. The catch turns both cases into "".
	 		 return pUtil.getSimpleProperty(this, name).toString();
		} catch (Exception e) {
	 		return "";
		}
	}
	
	
	/*
 	 * 根据bean的属性名计算对应的页面输入域的名称
	 */
	private String computeInputColumnName(String propertyName) {
		// A negative serial number, such as the default -1, uses the plain converted name.
		// Otherwise "_" and the number are appended; for example, serial 2 gives the converted
		// name followed by "_2".
		if (this.beanSerialNumber < 0) {
			return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName);	
		} 
		
		return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName) 
	        	+ "_" 
	        	+ this.beanSerialNumber;
	  	
	}
	
	 
	/** 把实体bean的属性值设置到FormSetting里.
	 *  输出的属性域名称遵循HTML命名
	 */
	@Override
	public void toFormSetting(FormSetting fs) {
		try {
			// The descriptors cover every readable property the introspector reports, including
			// derived ones such as backward, forward, state1Key and beanSerialNumber.
			PropertyDescriptor[] descriptors = pUtil.getPropertyDescriptors(this);
			for (int i=0; i < descriptors.length; i++) {
	 		 	String propertyName = descriptors[i].getName();
	 		 	String inputColumnName = computeInputColumnName(propertyName);
	  		 // Each value goes through getValue, so a property that cannot be read becomes ""
	  		 // rather than aborting the loop.
	  		 fs.put(inputColumnName, getValue(propertyName));
	  	}	  		 
		} catch(Exception e) {
		}  		
	 	// This runs outside the try, so labels are still marked even if getting the descriptors
	 	// throws. That exception is swallowed and leaves the remaining properties unwritten.
	 	markFormSettingLabel(fs);
	}
}
