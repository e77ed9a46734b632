package com.fenmetia.tm.data;

/**
 * Holds an object key and a process starter key with a revoke flag. It has no logic, and an unset
 * instance holds 0, 0 and false.
 */
public class CanRevokeProcess {
	private int objKey;
	private int processStarterKey;
	private boolean canRevoke;
	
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
	 * @return the processStarterKey
	 */
	public int getProcessStarterKey() {
		return processStarterKey;
	}
	/**
	 * @param processStarterKey the processStarterKey to set
	 */
	public void setProcessStarterKey(int processStarterKey) {
		this.processStarterKey = processStarterKey;
	}
	/**
	 * @return the canRevoke
	 */
	public boolean isCanRevoke() {
		return canRevoke;
	}
	/**
	 * @param canRevoke the canRevoke to set
	 */
	public void setCanRevoke(boolean canRevoke) {
		this.canRevoke = canRevoke;
	}
	
	
}
