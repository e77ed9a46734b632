/*
 * Declares access checks for a user: access-list membership, and lock, unlock and edit rights
 * within a project team.
 */
package com.fenmetia.tm.data;

public interface Authorization {
	public boolean inAccessList(User user);
	
	public int getParentObjKey();
	
	public boolean canLock(User user, ProjTeam projTeam);
	
	public boolean canUnlock(User user, ProjTeam projTeam);
	
	public boolean canEdit(User user, ProjTeam projTeam);
}
