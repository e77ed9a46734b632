package com.fenmetia.tm.data;

import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.servlet.FormBean;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.db.CtuResultSetAdapter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.beanutils.PropertyUtilsBean;

/**
 * A transition between two states of a process. state1Key and state2Key identify the ends, and
 * directionFlag marks whether the transition runs forward or backward.
 */
public class StateTransition implements FormBean{
	
	public StateTransition(int companyKey
			, int processKey
			, int stateTransitionKey
			, int state1Key
			, int state2Key
			, String action
			, String directionFlag ) {

		this.companyKey = companyKey;
		this.processKey = processKey;
		this.stateTransitionKey = stateTransitionKey;
		this.state1Key = state1Key;
		this.state2Key = state2Key;
		this.action = action;	
		this.directionFlag = directionFlag;
	}

	/**
	 * Columns are read by position, so the query must return them in this order: 1 companyKey, 2
	 * processKey, 3 stateTransitionKey, 4 state1Key, 5 state2Key, 6 action, 7 directionFlag.
	 */
	public StateTransition(ResultSet rs) throws SQLException {	
		CtuResultSetAdapter _rs = new CtuResultSetAdapter(rs);		
		this.companyKey = _rs.getInt(1);
		this.processKey = _rs.getInt(2);
		this.stateTransitionKey = _rs.getInt(3);
		this.state1Key = _rs.getInt(4);
		this.state2Key = _rs.getInt(5);
		this.action = _rs.getString(6);	
		this.directionFlag = _rs.getString(7);
	}
	
	/**
	 * Writes only these three fixed keys, with no serial-number suffix, so two transitions in one
	 * form overwrite each other's entries. The action field is passed directly rather than through
	 * getAction, so a null action is put as null.
	 */
	@Override
	public void toFormSetting(FormSetting fs) {
		fs.put("state1_key", "" + this.state1Key);
		fs.put("state2_key", "" + this.state2Key);
		fs.put("action", this.action);
	}
	
	
	/**
	 * The comparison is exact and case-sensitive. Any flag other than "F" or "B", including null,
	 * makes both isForward and isBackward false.
	 */
	public boolean isBackward(){
		return directionFlag != null && directionFlag.equals("B");
	}

	public boolean isForward(){
		return directionFlag != null && directionFlag.equals("F");
	}

//	getters and setters
	
	
	/**
	 * @return the companyKey
	 */
	public int getCompanyKey()
	{
		return companyKey;
	}
	/**
	 * @param companyKey the companyKey to set
	 */
	public void setCompanyKey(int companyKey)
	{
		this.companyKey = companyKey;
	}
	/**
	 * @return the processKey
	 */
	public int getProcessKey()
	{
		return processKey;
	}
	/**
	 * @param processKey the processKey to set
	 */
	public void setProcessKey(int processKey)
	{
		this.processKey = processKey;
	}
	/**
	 * @return the stateTransitionKey
	 */
	public int getStateTransitionKey()
	{
		return stateTransitionKey;
	}
	/**
	 * @param stateTransitionKey the stateTransitionKey to set
	 */
	public void setStateTransitionKey(int stateTransitionKey)
	{
		this.stateTransitionKey = stateTransitionKey;
	}
	/**
	 * @return the state1Key
	 */
	public int getState1Key()
	{
		return state1Key;
	}
	/**
	 * @param state1Key the state1Key to set
	 */
	public void setState1Key(int state1Key)
	{
		this.state1Key = state1Key;
	}
	/**
	 * @return the state2Key
	 */
	public int getState2Key()
	{
		return state2Key;
	}
	/**
	 * @param state2Key the state2Key to set
	 */
	public void setState2Key(int state2Key)
	{
		this.state2Key = state2Key;
	}
	/**
	 * @return the action
	 */
	public String getAction()
	{
		return (action == null) ? "" : action;
	}
	/**
	 * @param action the action to set
	 */
	public void setAction(String action)
	{
		this.action = action;
	}
	
	
	/**
	 * @return the directionFlag
	 */
	public String getDirectionFlag()
	{
		return (directionFlag == null) ? "" : directionFlag;
	}
	/**
	 * @param directionFlag the directionFlag to set
	 */
	public void setDirectionFlag(String directionFlag)
	{
		this.directionFlag = directionFlag;
	}

	private int companyKey;
	private int processKey;
	private int stateTransitionKey;
	private int state1Key;
	private int state2Key;
	private String action;
	private String directionFlag; // "F": forward, "B": backward
		
	// the serial number is appended to input column names to tell apart
	// several beans of the same type in one form; -1 means no suffix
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
	
	/**
	 * Returns "" for an unknown property, a read failure, or a null value.
	 */
	@Override
	public String getValue(String name) {
		try {
			return pUtil.getSimpleProperty(this, name).toString();
		}
		catch (Exception e) {
			return "";
		}
	}
	
	private String computeInputColumnName(String propertyName) {
		if (beanSerialNumber < 0) {
			return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName);
		} else
			return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName) + "_"
					+ beanSerialNumber;
	}
	
	
	
	/**
	 * Leaves action and directionFlag null. Their getters map null to "", and both direction
	 * checks return false.
	 */
	public StateTransition(){
	}
}
