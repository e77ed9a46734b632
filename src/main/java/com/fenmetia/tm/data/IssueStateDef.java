/*
 * Describes one workflow state of an issue type, either loaded from a query row or filled as a
 * form bean. Its Y/N flags decide whether a state counts as finished, terminated or archived.
 * toFormSetting copies every readable bean property into a FormSetting under input column names,
 * with the bean's serial number as a suffix when one is set.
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

public class IssueStateDef implements FormBean
{
	private int issueTypeKey;
	private int stateKey;
	private String stateName;
	private String description;
	private String isFinishStateFlag;
	private String isTerminateStateFlag;
	private String isArchivedFlag;
	
	/**
	 * Reads columns by position, so the query must return, in order: issue type key, state key,
	 * name, description, and then the finish, terminate and archived flags.
	 */
	public IssueStateDef(ResultSet rs) throws SQLException
	{
		CtuResultSetAdapter _rs = new CtuResultSetAdapter(rs);
		this.issueTypeKey = _rs.getInt(1);
		this.stateKey = _rs.getInt(2);
		this.stateName = _rs.getString(3);
		this.description = _rs.getString(4);
		this.isFinishStateFlag = _rs.getString(5);
		this.isTerminateStateFlag = _rs.getString(6);
		this.isArchivedFlag = _rs.getString(7);
	}
	
	/**
	 * Only the exact value "Y" counts as true; null, "N", "y" or anything else gives false.
	 */
	public boolean isFinishState()
	{
		return this.isFinishStateFlag != null && this.isFinishStateFlag.equals("Y");
	}
	
	public boolean isTerminateState()
	{
		return this.isTerminateStateFlag != null && this.isTerminateStateFlag.equals("Y");
	}
	
	public boolean isArchived()
	{
		return this.isArchivedFlag != null && this.isArchivedFlag.equals("Y");
	}

	public IssueStateDef(){
		
	}
	
	public int getIssueTypeKey() {
		return issueTypeKey;
	}

	public void setIssueTypeKey(int issueTypeKey) {
		this.issueTypeKey = issueTypeKey;
	}

	public int getStateKey() {
		return stateKey;
	}

	public void setStateKey(int stateKey) {
		this.stateKey = stateKey;
	}

	/**
	 * These string getters return "" for a null field instead of null.
	 */
	public String getStateName() {
		return stateName == null?"":stateName;
	}

	public void setStateName(String stateName) {
		this.stateName = stateName;
	}

	public String getDescription() {
		return description == null?"":description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getIsFinishStateFlag() {
		return isFinishStateFlag == null ?"": isFinishStateFlag;
	}

	public void setIsFinishStateFlag(String isFinishStateFlag) {
		this.isFinishStateFlag = isFinishStateFlag;
	}

	public String getIsTerminateStateFlag() {
		return isTerminateStateFlag == null ? "" : isTerminateStateFlag;
	}

	public void setIsTerminateStateFlag(String isTerminateStateFlag) {
		this.isTerminateStateFlag = isTerminateStateFlag;
	}
	public String getIsArchivedFlag() {
		return isArchivedFlag == null ?"":isArchivedFlag;
	}

	public void setIsArchivedFlag(String isArchivedFlag) {
		this.isArchivedFlag = isArchivedFlag;
	}

	
	
	
	/**
	 * -1 means no serial number, so column names carry no suffix.
	 */
	private int beanSerialNumber = -1;

	public void setBeanSerialNumber(int serialNumber)
	{
		beanSerialNumber = serialNumber;
	}
	public int getBeanSerialNumber()
	{
		return beanSerialNumber;
	}

	/**
	 * Property names recorded by markLabel are turned into column names only when toFormSetting
	 * runs, so the serial number should be set before that.
	 */
	private List<String> invalidFieldNames = new ArrayList<String>();

	public void markLabel(String name)
	{
		invalidFieldNames.add(name);
	}

	private void markFormSettingLabel(FormSetting fs)
	{
		for(String label: invalidFieldNames)
		{
			fs.markLabel(computeInputColumnName(label));
		}
	}

	private PropertyUtilsBean pUtil = new PropertyUtilsBean();
	/**
	 * Returns "" when the property is missing or unreadable, and also when it is null, since the
	 * null's toString throws inside the try.
	 */
	public String getValue(String name)
	{
		try
		{
			return pUtil.getSimpleProperty(this, name).toString();
		}
		catch(Exception e)
		{
			return "";
		}
	}

	/**
	 * With serial number 3, a property maps to its converted column name plus "_3".
	 */
	private String computeInputColumnName(String propertyName)
	{
		if(beanSerialNumber < 0)
			return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName);
		else
			return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName) + "_" + beanSerialNumber;
	}
	
	/**
	 * Any failure stops the copying without an error, but the marked labels are still applied
	 * afterward.
	 */
	public void toFormSetting(FormSetting fs)
	{
		try
		{
			PropertyDescriptor[] descriptors = pUtil.getPropertyDescriptors(this);
			for(int i = 0; i < descriptors.length; i++)
			{
				String propertyName = descriptors[i].getName();
				String inputColumnName = computeInputColumnName(propertyName);
				fs.put(inputColumnName, this.getValue(propertyName));
			}
		}
		catch(Exception e)
		{
		}
		this.markFormSettingLabel(fs);
	}

}
