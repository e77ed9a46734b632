/*
 * Holds one state condition definition row: company, parent object, process and state keys, two
 * arguments each with a key and a category, and two integer set values. It can be built from
 * explicit values or from a JDBC row, and every field has a getter and setter.
 */
package com.fenmetia.tm.data;

import java.sql.ResultSet;
import java.sql.SQLException;

public class StateCondDef {
	private int stateCondDefKey;
	private int companyKey;
	private int parentObjKey;
	private int processKey;
	private int stateKey;
	private int arg1Key;
	private int arg2Key;
	private int arg1Category;
	private int arg2Category;
	private int sdaSet;
	private int udaSet;
	public StateCondDef(int stateCondDefKey, int companyKey, int parentObjKey, int processKey, int stateKey, int arg1Key, int arg2Key, int arg1Category, int arg2Category, int sdaSet, int udaSet) {
		this.stateCondDefKey = stateCondDefKey;
		this.companyKey = companyKey;
		this.parentObjKey = parentObjKey;
		this.processKey = processKey;
		this.stateKey = stateKey;
		this.arg1Key = arg1Key;
		this.arg2Key = arg2Key;
		this.arg1Category = arg1Category;
		this.arg2Category = arg2Category;
		this.sdaSet = sdaSet;
		this.udaSet = udaSet;
	}

	/**
	 * Reads the ResultSet directly by position, so the query must return the 11 columns in
	 * constructor-argument order: condition key, company, parent object, process, state, arg1 key,
	 * arg2 key, arg1 category, arg2 category, sdaSet, udaSet.
	 */
	public StateCondDef(ResultSet _rs) throws SQLException {
		this.stateCondDefKey = _rs.getInt(1);
		this.companyKey = _rs.getInt(2);
		this.parentObjKey = _rs.getInt(3);
		this.processKey = _rs.getInt(4);
		this.stateKey = _rs.getInt(5);
		this.arg1Key = _rs.getInt(6);
		this.arg2Key = _rs.getInt(7);
		this.arg1Category = _rs.getInt(8);
		this.arg2Category = _rs.getInt(9);
		this.sdaSet = _rs.getInt(10);
		this.udaSet = _rs.getInt(11);
	}

	public int getStateCondDefKey() {
		return stateCondDefKey;
	}

	public void setStateCondDefKey(int stateCondDefKey) {
		this.stateCondDefKey = stateCondDefKey;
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

	public int getStateKey() {
		return stateKey;
	}

	public void setStateKey(int stateKey) {
		this.stateKey = stateKey;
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

}
