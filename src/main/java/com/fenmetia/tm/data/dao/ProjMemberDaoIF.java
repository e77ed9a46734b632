/*
 * Declares loading, adding and deleting project members and reading raw member rows as string
 * maps.
 */
package com.fenmetia.tm.data.dao;

import com.fenmetia.tm.data.ProjMember;

import java.util.List;
import java.util.Map;

public interface ProjMemberDaoIF {
	public List<ProjMember> loadProjMembers(int companyKey, int projObjKey);

	/**
	 * memberType picks which kind of member with this key is removed.
	 */
	public void deleteProjMember(int projObjKey, int memberKey, String memberType);

	public void deleteProjMembers(int projObjKey);

	public void addProjMember(int companyKey, int projObjKey, int memberKey, String memberProjRoleTags,
							  String memberType, String permission);

	/**
	 * extraWhere must be non-null; pass an empty string for no extra condition.
	 */
	List<Map<String, String>> getProjMembers(int companyKey, int projObjKey, String extraWhere);
}
