/*
 * Holds an object key and a name, set and read through plain accessors with no checks.
 */
package com.fenmetia.tm.data;

public class WorkSheetBaseInfo 
{
	private int wsaObjKey;
	
	private String wsaName;

	public int getWsaObjKey() {
		return wsaObjKey;
	}

	public void setWsaObjKey(int wsaObjKey) {
		this.wsaObjKey = wsaObjKey;
	}

	public String getWsaName() {
		return wsaName;
	}

	public void setWsaName(String wsaName) {
		this.wsaName = wsaName;
	}
}
