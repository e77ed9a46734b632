/*
 * Pairs an organization base record with its personnel list and exposes it to the tree as a
 * TreeNodeElement, taking the key and parent key from the base. Personnel helpers filter the list
 * by active flag, by user key or by home organization.
 */
package com.fenmetia.tm.data;

import java.util.ArrayList;
import java.util.List;

public class Organization<T extends OrganizationBase> implements TreeNodeElement{

	private final T orgBase;
	private final List<UserBrief> personnel;
	
	public Organization(T orgBase, List<UserBrief> personnel) {
		super();
		this.orgBase = orgBase;
		// The list is stored as given, and getPersonnels returns that same list, so changes made
		// to it show through.
		this.personnel = personnel;
	}
	
	public int getOrgObjKey() { return orgBase.getOrgObjKey(); }

	public boolean hasPerson(int userKey)
	{
		// A null or empty list means the organization has no members.
		if(personnel == null || personnel.isEmpty())
			return false;
		
		for(UserBrief user : personnel)
			if(user.getUserKey() == userKey)
				return true;
		
		return false;
	}
	
	/**
	 * 返回本组织的所有可用人员摘要信息
	 */
	public List<UserBrief> getActivePersonnels() {
		List<UserBrief> activeUserBriefsList = new ArrayList<UserBrief>();
		if(personnel == null || personnel.isEmpty())
			return activeUserBriefsList;

		for(UserBrief userBrief : personnel)
			if(userBrief.isActive())
				activeUserBriefsList.add(userBrief);
		
		return activeUserBriefsList;
	}
	
	public List<UserBrief> getPersonnelsNoExt()
	{
	    List<UserBrief> resultUserBriefsList = new ArrayList<UserBrief>();
        if(personnel == null || personnel.isEmpty())
            return resultUserBriefsList;
        
        // Keeps only users whose own organization key is this one, leaving out people listed here
        // whose home organization is elsewhere.
        for(UserBrief userBrief : personnel)
            if(userBrief.getOrgKey() == getOrgObjKey())
                resultUserBriefsList.add(userBrief);
        return resultUserBriefsList;
	}
	
	public T getOrgBase() {	return orgBase; }

	public List<UserBrief> getPersonnels() { return personnel; }

	public int getTreeParentObjKey() {
		// Returns 0 when there is no base; getOrgObjKey has no such guard.
		return orgBase == null ? 0 : orgBase.getParentObjKey();
	}	
	
	public int getKey() {
		 return orgBase == null ? 0 : orgBase.getOrgObjKey();
	}
	
	public String getName() {
		return orgBase == null ? "" : orgBase.getName();
	}
	
	public int getObjType() {
		return 13;
	}
}
