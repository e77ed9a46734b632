/*
 * Groups members by where they came from: a full member list plus the members taken from
 * sub-teams, user groups, organizations and single users. All five lists are set once in the
 * constructor, and there are no setters.
 */
package com.fenmetia.tm.data;

import java.io.Serializable;
import java.util.List;

/**
 * Serialization succeeds only if the list implementations and their elements can be serialized
 * too.
 */
public class MasterDataAccessMember implements Serializable{

	private List<UserMiniBean> allMember;
	private List<WorkSheetSubTeamBean> memberFromSubTeam;
	private List<ProjMemberTypeBean> memberFromUserGroup;
	private List<ProjMemberTypeBean> memberFromOrganization;
	private List<UserMiniBean> memberFromSingleUser;
	
	/**
	 * The lists are stored by reference, so the caller's later changes show through the getters.
	 */
	public MasterDataAccessMember(List<UserMiniBean> allMember, List<WorkSheetSubTeamBean> memberFromSubTeam,
			List<ProjMemberTypeBean> memberFromUserGroup, List<ProjMemberTypeBean> memberFromOrganization,
			List<UserMiniBean> memberFromSingleUser) {
		this.allMember = allMember;
		this.memberFromSubTeam = memberFromSubTeam;
		this.memberFromUserGroup = memberFromUserGroup;
		this.memberFromOrganization = memberFromOrganization;
		this.memberFromSingleUser = memberFromSingleUser;
	}

	public List<UserMiniBean> getAllMember() {
		return allMember;
	}

	public List<WorkSheetSubTeamBean> getMemberFromSubTeam() {
		return memberFromSubTeam;
	}

	public List<ProjMemberTypeBean> getMemberFromUserGroup() {
		return memberFromUserGroup;
	}

	public List<ProjMemberTypeBean> getMemberFromOrganization() {
		return memberFromOrganization;
	}

	public List<UserMiniBean> getMemberFromSingleUser() {
		return memberFromSingleUser;
	}

}
