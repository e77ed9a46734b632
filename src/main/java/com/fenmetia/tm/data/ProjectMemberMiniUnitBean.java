/*
 * Serializable holder for one project member: a user key, a name and an ID, plus five boolean
 * flags (canAdmin, canManage, canWork, suspended, archived). It has no constructor logic, so a new
 * instance has key 0, null strings and every flag false until setters run. The boolean getters use
 * the is- prefix, so bean introspection sees properties named canAdmin, canManage, canWork,
 * suspended and archived.
 */
package com.fenmetia.tm.data;

import java.io.Serializable;

public class ProjectMemberMiniUnitBean implements Serializable{
	private static final long serialVersionUID = 1L;
	private int userKey;
	private String userName;
	private String userID;
	private boolean canAdmin;
	private boolean canManage;
	private boolean canWork;
	private boolean suspended;
	private boolean archived;
	public int getUserKey() {
		return userKey;
	}
	public void setUserKey(int userKey) {
		this.userKey = userKey;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getUserID() {
		return userID;
	}
	public void setUserID(String userID) {
		this.userID = userID;
	}
	public boolean isCanAdmin() {
		return canAdmin;
	}
	public void setCanAdmin(boolean canAdmin) {
		this.canAdmin = canAdmin;
	}
	public boolean isCanManage() {
		return canManage;
	}
	public void setCanManage(boolean canManage) {
		this.canManage = canManage;
	}
	public boolean isCanWork() {
		return canWork;
	}
	public void setCanWork(boolean canWork) {
		this.canWork = canWork;
	}
	public boolean isSuspended() {
		return suspended;
	}
	public void setSuspended(boolean suspended) {
		this.suspended = suspended;
	}
	public boolean isArchived() {
		return archived;
	}
	public void setArchived(boolean archived) {
		this.archived = archived;
	}
	
}
