/*
 * Holds a condition record tied to a process instance. Beyond the fields of StateTransitionCond,
 * it adds an instance key, a parent object key, a process instance key, two argument keys, two
 * argument categories and two set numbers. It is filled from explicit values or from a ResultSet
 * row of twenty positional columns. getState1Key and getState2Key expose the state instance keys
 * under the same accessor names that StateTransitionCond uses. The symbol-code methods apply the
 * same code-to-operator mapping as StateTransitionCond.
 */
package com.fenmetia.tm.data;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StateTransitionCondInstance {
	
	private Logger _cat = LoggerFactory.getLogger(this.getClass());

	private int stateTransitionInstanceKey;
	private int companyKey;
	private int parentObjKey;
	private int processKey;
	private int processInstanceKey;
	private int stateInstance1Key;
	private int stateInstance2Key;
	private String isDefaultTransitionFlag;
	private String type;
	private String arg1;
	private String mathSymbol1;
	private String arg2;
	private String mathSymbol2;
	private String arg3;
	/**
	 * These six int fields are read from columns 15 to 20 and have no counterpart in
	 * StateTransitionCond; an SQL NULL in any of them arrives as 0.
	 */
	private int arg1Key;
	private int arg2Key;
	private int arg1Category;
	private int arg2Category;
	private int sdaSet;
	private int udaSet;
	public StateTransitionCondInstance(int stateTransitionInstanceKey,
			int companyKey, int parentObjKey, int processKey,
			int processInstanceKey, int stateInstance1Key,
			int stateInstance2Key, String isDefaultTransitionFlag, String type,
			String arg1, String mathSymbol1, String arg2, String mathSymbol2,
			String arg3, int arg1Key, int arg2Key, int arg1Category,
			int arg2Category, int sdaSet, int udaSet) {
		super();
		this.stateTransitionInstanceKey = stateTransitionInstanceKey;
		this.companyKey = companyKey;
		this.parentObjKey = parentObjKey;
		this.processKey = processKey;
		this.processInstanceKey = processInstanceKey;
		this.stateInstance1Key = stateInstance1Key;
		this.stateInstance2Key = stateInstance2Key;
		this.isDefaultTransitionFlag = isDefaultTransitionFlag;
		this.type = type;
		this.arg1 = arg1;
		this.mathSymbol1 = mathSymbol1;
		this.arg2 = arg2;
		this.mathSymbol2 = mathSymbol2;
		this.arg3 = arg3;
		this.arg1Key = arg1Key;
		this.arg2Key = arg2Key;
		this.arg1Category = arg1Category;
		this.arg2Category = arg2Category;
		this.sdaSet = sdaSet;
		this.udaSet = udaSet;
	}
	/**
	 * Column order differs from StateTransitionCond: the instance key is column 1 and the company
	 * key is column 2. The two row mappings therefore cannot share a query shape, and a select
	 * list must match these positions 1 to 20 exactly.
	 */
	public StateTransitionCondInstance(ResultSet _rs) throws SQLException {
		this.stateTransitionInstanceKey = _rs.getInt(1);
		this.companyKey = _rs.getInt(2);
		this.parentObjKey = _rs.getInt(3);
		this.processKey = _rs.getInt(4);
		this.processInstanceKey = _rs.getInt(5);
		this.stateInstance1Key = _rs.getInt(6);
		this.stateInstance2Key = _rs.getInt(7);
		this.isDefaultTransitionFlag = _rs.getString(8);
		this.type = _rs.getString(9);
		this.arg1 = _rs.getString(10);
		this.mathSymbol1 = _rs.getString(11);
		this.arg2 = _rs.getString(12);
		this.mathSymbol2 = _rs.getString(13);
		this.arg3 = _rs.getString(14);
		this.arg1Key = _rs.getInt(15);
		this.arg2Key = _rs.getInt(16);
		this.arg1Category = _rs.getInt(17);
		this.arg2Category = _rs.getInt(18);
		this.sdaSet = _rs.getInt(19);
		this.udaSet = _rs.getInt(20);
	}
	public int getStateTransitionInstanceKey() {
		return stateTransitionInstanceKey;
	}
	public void setStateTransitionInstanceKey(int stateTransitionInstanceKey) {
		this.stateTransitionInstanceKey = stateTransitionInstanceKey;
	}
	public int getCompanyKey() {
		return companyKey;
	}
	public void setCompanyKey(int companyKey) {
		this.companyKey = companyKey;
	}
	public int getParentObjKey() {
		return parentObjKey;
	}
	public void setParentObjKey(int parentObjKey) {
		this.parentObjKey = parentObjKey;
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
	public String getIsDefaultTransitionFlag() {
		return isDefaultTransitionFlag;
	}
	public void setIsDefaultTransitionFlag(String isDefaultTransitionFlag) {
		this.isDefaultTransitionFlag = isDefaultTransitionFlag;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getArg1() {
		return arg1;
	}
	public void setArg1(String arg1) {
		this.arg1 = arg1;
	}
	public String getMathSymbol1() {
		return mathSymbol1;
	}
	public void setMathSymbol1(String mathSymbol1) {
		this.mathSymbol1 = mathSymbol1;
	}
	public String getArg2() {
		return arg2;
	}
	public void setArg2(String arg2) {
		this.arg2 = arg2;
	}
	public String getMathSymbol2() {
		return mathSymbol2;
	}
	public void setMathSymbol2(String mathSymbol2) {
		this.mathSymbol2 = mathSymbol2;
	}
	public String getArg3() {
		return arg3;
	}
	public void setArg3(String arg3) {
		this.arg3 = arg3;
	}
	public int getArg1Key() {
		return arg1Key;
	}
	public void setArg1Key(int arg1Key) {
		this.arg1Key = arg1Key;
	}
	public int getArg2Key() {
		return arg2Key;
	}
	public void setArg2Key(int arg2Key) {
		this.arg2Key = arg2Key;
	}
	public int getArg1Category() {
		return arg1Category;
	}
	public void setArg1Category(int arg1Category) {
		this.arg1Category = arg1Category;
	}
	public int getArg2Category() {
		return arg2Category;
	}
	public void setArg2Category(int arg2Category) {
		this.arg2Category = arg2Category;
	}
	public int getSdaSet() {
		return sdaSet;
	}
	public void setSdaSet(int sdaSet) {
		this.sdaSet = sdaSet;
	}
	public int getUdaSet() {
		return udaSet;
	}
	public void setUdaSet(int udaSet) {
		this.udaSet = udaSet;
	}
	
	/**
	 * @return the state1Key
	 */
	public int getState1Key() {
		// Returns the same value as getStateInstance1Key. There is no setState1Key, so bean
		// introspection sees state1Key as a read-only property.
		return stateInstance1Key;
	}
	/**
	 * @return the state2Key
	 */
	public int getState2Key() {
		// Returns the same value as getStateInstance2Key and, like getState2Key elsewhere, has no
		// matching setter.
		return stateInstance2Key;
	}
	/**
	 * Uses the same mapping as StateTransitionCond: 9 gives "+" and 10 gives "-". Any other
	 * number, a null code or a non-numeric code gives "", because NumberFormatException is caught.
	 */
	public String getMathSymbol1Content() {
		String arg = this.mathSymbol1;
		try {
			if(Integer.parseInt(arg)== 9){
				return "+";
			}else if(Integer.parseInt(arg) == 10){
				return "-";
			}
		}catch (NumberFormatException e) {
			return "";
		}
		return "";
	}
	/**
	 * Codes 0 to 5 map to "=", ">", "<", ">=", "<=" and "<>"; for example, "5" yields "<>". A null
	 * or non-numeric mathSymbol2 throws NumberFormatException out of this method.
	 */
	public String getMathSymbol2Content() {
		String arg = this.mathSymbol2;
		switch(Integer.parseInt(arg)){
		case 0 :
			return "=";
		case 1 :
			return ">";
		case 2 :
			return "<";
		case 3 :
			return ">=";
		case 4 :
			return "<=";
		case 5 :
			return "<>";
		}
		// Reached for numeric codes outside 0 to 5, such as "-1" or "6".
		return "";
	}
}
