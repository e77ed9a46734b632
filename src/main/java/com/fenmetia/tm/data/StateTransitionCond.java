/*
 * Holds one transition condition record: company, process and transition keys, two state keys, a
 * default flag, a type, and three argument strings joined by two symbol codes. An instance is
 * built either from explicit values or from the current row of a JDBC ResultSet.
 * getMathSymbol1Content and getMathSymbol2Content turn the stored numeric symbol codes into
 * operator text for display.
 */
package com.fenmetia.tm.data;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StateTransitionCond {
	private Logger _cat = LoggerFactory.getLogger(this.getClass());
	private int companyKey;
	private int processKey;
	private int stateTransitionKey;
	private int state1Key;
	private int state2Key;
	private String isDefaultTransitionFlag;
	private String type;
	private String arg1;
	private String mathSymbol1;
	private String arg2;
	private String mathSymbol2;
	private String arg3;
	public StateTransitionCond(int companyKey, int processKey,
			int stateTransitionKey, int state1Key, int state2Key, String isDefaultTransitionFlag, String type,
			String arg1, String mathSymbol1, String arg2,
			String mathSymbol2, String arg3) {
		super();
		this.companyKey = companyKey;
		this.processKey = processKey;
		this.stateTransitionKey = stateTransitionKey;
		this.state1Key = state1Key;
		this.state2Key = state2Key;
		this.isDefaultTransitionFlag = isDefaultTransitionFlag;
		this.type = type;
		this.arg1 = arg1;
		this.mathSymbol1 = mathSymbol1;
		this.arg2 = arg2;
		this.mathSymbol2 = mathSymbol2;
		this.arg3 = arg3;
	}
	/**
	 * Reads the current row by column position, so the query's select list must return these
	 * twelve columns in exactly this order. JDBC getInt yields 0 for SQL NULL, while getString
	 * yields null.
	 */
	public StateTransitionCond(ResultSet _rs) throws SQLException {
		this.companyKey = _rs.getInt(1);
		this.processKey = _rs.getInt(2);
		this.stateTransitionKey = _rs.getInt(3);
		this.state1Key = _rs.getInt(4);
		this.state2Key = _rs.getInt(5);
		this.isDefaultTransitionFlag = _rs.getString(6);
		this.type = _rs.getString(7);
		this.arg1 = _rs.getString(8);
		this.mathSymbol1 = _rs.getString(9);
		this.arg2 = _rs.getString(10);
		this.mathSymbol2 = _rs.getString(11);
		this.arg3 = _rs.getString(12);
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
	public int getStateTransitionKey() {
		return stateTransitionKey;
	}
	public void setStateTransitionKey(int stateTransitionKey) {
		this.stateTransitionKey = stateTransitionKey;
	}
	public int getState1Key() {
		return state1Key;
	}
	public void setState1Key(int state1Key) {
		this.state1Key = state1Key;
	}
	public int getState2Key() {
		return state2Key;
	}
	public void setState2Key(int state2Key) {
		this.state2Key = state2Key;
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
	/**
	 * Parses mathSymbol1 as an integer: 9 gives "+", 10 gives "-" and any other number gives "". A
	 * null or non-numeric code throws NumberFormatException, which is caught here, so the result
	 * is also "". For example, "10" yields "-" and "x" yields "".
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
	 * Maps codes 0 to 5 to comparison operators; for example, "3" yields ">=" and "7" falls
	 * through to "". This method has no catch, so a null or non-numeric mathSymbol2 propagates
	 * NumberFormatException to the caller.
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
		return "";
	}
}
