/*
 * Holds one search-result row for a root object: a key, a one-letter type code, a name and several
 * label strings, read by position from a result set. getLabel picks one label by a numeric index.
 * toFormSetting copies each introspected bean property into a FormSetting under a column name
 * built from the property name and an optional serial number. After the copy, it marks the names
 * given earlier to markLabel under the same derived names.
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
import java.util.Arrays;
import java.util.List;

import org.apache.commons.beanutils.PropertyUtilsBean;

public class RootObjectForSearch
	implements FormBean{
	
	/**
	 * The query must select its columns in this order: key, type, name, topic label, then six task
	 * labels; column 5 fills taskLabel0 and column 6 fills taskLabel2, because there is no
	 * taskLabel1 or taskLabel5.
	 */
	public RootObjectForSearch(ResultSet rs) throws SQLException {
		CtuResultSetAdapter _rs = new CtuResultSetAdapter(rs);
		this.objKey = _rs.getInt(1);
		this.objType = _rs.getString(2);
		this.name = _rs.getString(3);
		this.topicLabel = _rs.getString(4);
		this.taskLabel0 = _rs.getString(5);
		this.taskLabel2 = _rs.getString(6);
		this.taskLabel3 = _rs.getString(7);
		this.taskLabel4 = _rs.getString(8);
		this.taskLabel6 = _rs.getString(9);
		this.taskLabel7 = _rs.getString(10);
	}
	
	public boolean isProject(){
		return objType.equals("P");
	}
	
	public boolean isBulletinBoard(){
		return objType.equals("B");
	}
	
	/**
	 * Slots: 0 taskLabel0, 1 topicLabel, 2 to 4 taskLabel2 to taskLabel4, 5 always "", 6 and 7
	 * taskLabel6 and taskLabel7; getLabel(1) returns the topic label. The getters turn null into
	 * "", and an index outside 0 to 7 throws IndexOutOfBoundsException.
	 */
	public String getLabel(int udaSet){
		List<String> list = Arrays.asList(
				this.getTaskLabel0(), 
				this.getTopicLabel(),
				this.getTaskLabel2(), 
				this.getTaskLabel3(), 
				this.getTaskLabel4(),  
				"",
				this.getTaskLabel6(), 
				this.getTaskLabel7());
		return list.get(udaSet);
	}
	
	
	/**
	 * @return the objKey
	 */
	public int getObjKey() {
		return objKey;
	}
	/**
	 * @param objKey the objKey to set
	 */
	public void setObjKey(int objKey) {
		this.objKey = objKey;
	}
	/**
	 * @return the objType
	 */
	public String getObjType() {
		return objType == null ? "":objType;
	}
	/**
	 * @param objType the objType to set
	 */
	public void setObjType(String objType) {
		this.objType = objType;
	}
	/**
	 * @return the name
	 */
	public String getName() {
		return name == null ? "":name;
	}
	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * @return the topicLabel
	 */
	public String getTopicLabel() {
		return topicLabel == null ? "":topicLabel;
	}
	/**
	 * @param topicLabel the topicLabel to set
	 */
	public void setTopicLabel(String topicLabel) {
		this.topicLabel = topicLabel;
	}
	/**
	 * @return the taskLabel0
	 */
	public String getTaskLabel0() {
		return taskLabel0 == null ? "":taskLabel0;
	}
	/**
	 * @param taskLabel0 the taskLabel0 to set
	 */
	public void setTaskLabel0(String taskLabel0) {
		this.taskLabel0 = taskLabel0;
	}
	/**
	 * @return the taskLabel2
	 */
	public String getTaskLabel2() {
		return taskLabel2 == null ? "":taskLabel2;
	}
	/**
	 * @param taskLabel2 the taskLabel2 to set
	 */
	public void setTaskLabel2(String taskLabel2) {
		this.taskLabel2 = taskLabel2;
	}
	/**
	 * @return the taskLabel3
	 */
	public String getTaskLabel3() {
		return taskLabel3 == null ? "":taskLabel3;
	}
	/**
	 * @param taskLabel3 the taskLabel3 to set
	 */
	public void setTaskLabel3(String taskLabel3) {
		this.taskLabel3 = taskLabel3;
	}
	/**
	 * @return the taskLabel4
	 */
	public String getTaskLabel4() {
		return taskLabel4 == null ? "":taskLabel4;
	}
	/**
	 * @param taskLabel4 the taskLabel4 to set
	 */
	public void setTaskLabel4(String taskLabel4) {
		this.taskLabel4 = taskLabel4;
	}
	/**
	 * @return the taskLabel6
	 */
	public String getTaskLabel6() {
		return taskLabel6 == null ? "":taskLabel6;
	}
	/**
	 * @param taskLabel6 the taskLabel6 to set
	 */
	public void setTaskLabel6(String taskLabel6) {
		this.taskLabel6 = taskLabel6;
	}
	/**
	 * @return the taskLabel7
	 */
	public String getTaskLabel7() {
		return taskLabel7 == null ? "":taskLabel7;
	}
	/**
	 * @param taskLabel7 the taskLabel7 to set
	 */
	public void setTaskLabel7(String taskLabel7) {
		this.taskLabel7 = taskLabel7;
	}

	private int objKey;
	private String objType;
	private String name;
	private String topicLabel;
	private String taskLabel0;
	private String taskLabel2;
	private String taskLabel3;
	private String taskLabel4;
	private String taskLabel6;
	private String taskLabel7;
	private String[] LableName;
	
	
	
	/**
	 * A negative value adds no suffix to derived column names; 0 or more is appended as "_n".
	 */
	private int beanSerialNumber = -1;
	public void setBeanSerialNumber(int s){
		this.beanSerialNumber = s;
	}
	public int getBeanSerialNumber(){
		return this.beanSerialNumber;
	}
	
	/**
	 * Duplicates are kept, and each entry is marked again on every toFormSetting call.
	 */
	private List<String> invalidFieldNames = new ArrayList<String>();
	public void markLabel(String  propertyName){
		invalidFieldNames.add(propertyName);
	}
	
	private void markFormSettingLabel(FormSetting fs){
		for (String label : invalidFieldNames) {
			fs.markLabel(this.computeInputColumnName(label));
		}
	}
	
	private PropertyUtilsBean pUtil = new PropertyUtilsBean();
	/**
	 * An unknown property, a failing getter or a null value (toString on null) all end in the
	 * catch and yield "".
	 */
	public String getValue(String name){
		try{
			return pUtil.getSimpleProperty (this, name).toString();
		}catch (Exception e) {return "";}
	}

	/**
	 * With beanSerialNumber 3 the result is the converted name plus "_3"; with the default -1 it
	 * is the converted name alone.
	 */
	private String computeInputColumnName(String propertyName){
		if (beanSerialNumber < 0){
			return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName);
		}else{
			return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName)+"_"+beanSerialNumber;
		}
	}
	
	/**
	 * Read-only properties such as class, project and bulletinBoard are copied too. An exception
	 * stops the copy silently, but the marks are still applied afterwards.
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

	public RootObjectForSearch() {
	}
}
