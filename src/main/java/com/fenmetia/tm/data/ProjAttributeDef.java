/*
 * Declares the permission checks an attribute definition must answer, edit, lock and view by
 * project role or by user, plus the user-group strings behind them, and orders definitions by
 * ascending reference number.
 */
package com.fenmetia.tm.data;

public abstract class ProjAttributeDef extends CommonAttributeDef{
	
	public abstract boolean allowEdit(int projRole);
	
	public abstract boolean allowLock(int projRole);
	
	public abstract boolean allowView(int projRole);
	
	public abstract boolean allowEdit(User editor);
	
	public abstract boolean allowLock(User editor);
	
	public abstract boolean allowView(User viewer);
	
	public abstract String getAllowEditUserGroups();
	
	public abstract String getAllowLockUserGroups();
	
	public abstract String getAllowViewUserGroups();
	
	public abstract boolean canWorkerEdit();
	
	public int compareTo(ProjAttributeDef that) {
		return (this.getRefNo() < that.getRefNo())?-1:((this.getRefNo() > that.getRefNo())?1:0);
	}
	
}
