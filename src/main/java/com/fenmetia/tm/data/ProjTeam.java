/*
 * Builds role-based views of one project's users from its member list and answers membership and
 * role queries. The constructor calls init once. init walks the members in order and places each
 * member's users in the owner slot or in the manager, worker or viewer key set, by the first
 * permission that matches. At the same time it fills the three lookup maps that the queries share.
 * Query methods merge those sets into a key set and resolve it through getUsersByUserKeys, which
 * can drop suspended users. No method changes the sets or maps after construction, and the member
 * list passed in is stored without copying.
 */
package com.fenmetia.tm.data;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.tm.data.project.adapter.mspdiAdapter.MspdiAdapter;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.map.MultiValueMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.lang.Nullable;

/**
 * 一個專案的參與者資訊，依專案角色 (i/m/w/b) 分類並提供查詢。
 */
public class ProjTeam {

	private static Logger _cat = LoggerFactory.getLogger(MspdiAdapter.class);

	private final int companyKey;

	private final int projObjKey;

	// ------- 專案參與者 client 端，所需的資訊 -------

	private User projOwner = null;

	private final List<ProjMember> projMembers;

	private final Set<Integer> managers;

	private final Set<Integer> workers;

	private final Set<Integer> viewers;

	// ------- 專案參與者計算，所需的資訊 -------

	private final Map<Integer, User> userMapByUserKey;

	/**
	 * Maps a user ID to its user key; a later user with the same ID overwrites the earlier entry.
	 */
	private final Map<String, Integer> userKeyMapByUserID;

	/**
	 * Maps a user key to every ProjMember that contributed that user, so a user listed under
	 * several members keeps all of them; getUserProjRole reads them back as a list.
	 */
	private final MultiValueMap projMemberMapByUserKey = new MultiValueMap();

	public ProjTeam(int companyKey, int projObjKey, List<ProjMember> projMembers) {
		this.companyKey = companyKey;
		this.projObjKey = projObjKey;
		this.projMembers = projMembers;
		this.managers = Sets.newHashSet();
		this.workers = Sets.newHashSet();
		this.viewers = Sets.newHashSet();
		this.userMapByUserKey = Maps.newHashMap();
		this.userKeyMapByUserID = Maps.newHashMap();
		init();
	}

	private void init() {
		for (ProjMember member : projMembers) {
			MemberProjRole pr = member.getMemberProjRole();
			// Checks run from the strongest permission down, so each member lands only in the
			// first group that matches.
			if (pr.canAdmin()) {
				// Only the first user of an admin member becomes owner; if several members can
				// admin, the last one visited wins.
				projOwner = member.getUsers().get(0);
				addedUserToCalculationInformation(member, projOwner);
			} else if (pr.canManage()) {
				for (User u : member.getUsers()) {
					managers.add(u.getUserKey());
					addedUserToCalculationInformation(member, u);
				}
			} else if (pr.canWork()) {
				for (User u : member.getUsers()) {
					workers.add(u.getUserKey());
					addedUserToCalculationInformation(member, u);
				}
			} else {
				for (User u : member.getUsers()) {
					viewers.add(u.getUserKey());
					addedUserToCalculationInformation(member, u);
				}
			}
		}
	}

	private void addedUserToCalculationInformation(ProjMember member, User u) {
		projMemberMapByUserKey.put(u.getUserKey(), member);
		userMapByUserKey.put(u.getUserKey(), u);
		userKeyMapByUserID.put(u.getUserID(), u.getUserKey());
	}

	/** 公司 key */
	public int getCompanyKey() {
		return companyKey;
	}

	/** 專案 key */
	public int getProjObjKey() {
		return projObjKey;
	}

	/** 沒有管理者 (i) 成員時，這個值是 null */
	public User getOwner() {
		return projOwner;
	}

	/** 專案的所有資源資訊 */
	public List<ProjMember> getProjMembers() {
		return projMembers;
	}

	/** 特定 porle 的所有資源的資訊 */
	public List<ProjMember> getProjMembers(String proleTag) {
		List<ProjMember> result = Lists.newArrayList();
		for (ProjMember pm : getProjMembers()) {
			if ("i".equals(proleTag) && pm.getMemberProjRole().canAdmin()) {
				result.add(pm);
			} else if ("m".equals(proleTag) && pm.getMemberProjRole().canManageOnly()) {
				result.add(pm);
			} else if ("w".equals(proleTag) && pm.getMemberProjRole().canWorkOnly()) {
				result.add(pm);
			} else if ("b".equals(proleTag) && pm.getMemberProjRole().canBrowseOnly()) {
				result.add(pm);
			}
		}
		return result;
	}

	/** 特定成員類型的所有資源的資訊 */
	public List<ProjMember> getProjMembersByType(String memberType) {
		List<ProjMember> result = Lists.newArrayList();
		for (ProjMember pm : getProjMembers()) {
			if (pm.isMemberType(memberType)) {
				result.add(pm);
			}
		}
		return result;
	}

	/** 就特定 porle 而言，所有的 User */
	public List<User> getUsersByPRole(String proleTag) {
		if ("i".equals(proleTag)) {
			// With no owner this returns a one-element list holding null; getActiveUser skips that
			// null.
			return Arrays.asList(getOwner());
		} else if ("m".equals(proleTag)) {
			// The role sets are HashSets, so the order of the returned users is unspecified.
			return getUsersByUserKeys(managers, true);
		} else if ("w".equals(proleTag)) {
			return getUsersByUserKeys(workers, true);
		} else if ("b".equals(proleTag)) {
			return getUsersByUserKeys(viewers, true);
		} else {
			return Lists.newArrayList();
		}
	}

	/** 就特定 porle 而言，所有啟用中的 User */
	public List<User> getActiveUsersByPRole(String proleTag) {
		List<User> users = getUsersByPRole(proleTag);
		return getActiveUser(users);
	}

	public List<User> getCanManageMembers() {
		// An owner who is also in managers is listed once; a HashSet gives no fixed order.
		Set<Integer> keys = Sets.newHashSet();
		if (getOwner() != null) keys.add(getOwner().getUserKey());
		keys.addAll(managers);
		return getUsersByUserKeys(keys, true);
	}

	public List<User> getCanManageActiveMembers() {
		List<User> users = getCanManageMembers();
		return getActiveUser(users);
	}

	/** 所有參與者 (含停用者) 的 UserMiniBean，依 i、m、w、b 順序 */
	public List<UserMiniBean> getAllUserMiniBean(int workSheetOwnerKey, CtuResourceBundle rb) {
		// LinkedHashSet keeps the i, m, w, b order, and a user held in several roles appears only
		// at its first position.
		Set<Integer> keys = new LinkedHashSet<>();
		if (getOwner() != null) keys.add(getOwner().getUserKey());
		keys.addAll(managers);
		keys.addAll(workers);
		keys.addAll(viewers);
		List<User> users = getUsersByUserKeys(keys, true);

		List<UserMiniBean> userMiniBeans = new ArrayList<>();

		for (User user : users) {
			userMiniBeans.add(new UserMiniBean(workSheetOwnerKey, user, rb));
		}
		return userMiniBeans;
	}

	/** 未停用的 worker 與 viewer，排除同時是 manager 的人 */
	public List<UserMiniBean> getCanAccessMembers() {
		Set<Integer> keys = new LinkedHashSet<>();
		keys.addAll(workers);
		keys.addAll(viewers);
		// Passing false drops suspended users before the manager check runs.
		List<User> users = getUsersByUserKeys(keys, false);

		List<UserMiniBean> userMiniBeans = new ArrayList<>();

		for (User user : users) {
			boolean canUserManage = false;
			// Skips any worker or viewer whose key is also in managers; with workers {5, 7} and
			// managers {7}, only user 5 is returned.
			for (Integer userKey : managers)
				if (userKey == user.getUserKey())
					canUserManage = true;

			if (canUserManage)
				continue;

			userMiniBeans.add(new UserMiniBean(user));
		}

		return userMiniBeans;
	}

	/** 特定成員類型、且專案角色不是 m 的成員 */
	public List<ProjMemberTypeBean> getProjMembersJsonByType(String memberType) {
		List<ProjMemberTypeBean> projMemberBeans = new ArrayList<>();

		for (ProjMember pm : getProjMembers()) {
			// The role tags must equal exactly "m" to be excluded, so a member with a longer tag
			// string that contains m is kept.
			if (pm.isMemberType(memberType) && !pm.getMemberProjRoleTags().equals("m"))
				projMemberBeans.add(new ProjMemberTypeBean(pm));
		}

		return projMemberBeans;

	}

	public List<User> getCanWorkMembers() {
		Set<Integer> keys = Sets.newHashSet();
		if (getOwner() != null) keys.add(getOwner().getUserKey());
		keys.addAll(managers);
		keys.addAll(workers);
		return getUsersByUserKeys(keys, true);
	}

	public List<User> getCanWorkActiveMembers() {
		List<User> users = getCanWorkMembers();
		return getActiveUser(users);
	}

	public List<User> getCanBrowseMembers() {
		// Builds the same ordered key set as getAllUserFromProjectMembers.
		Set<Integer> keys = new LinkedHashSet<>();
		if (getOwner() != null) keys.add(getOwner().getUserKey());
		keys.addAll(managers);
		keys.addAll(workers);
		keys.addAll(viewers);
		return getUsersByUserKeys(keys, true);
	}

	public List<User> getCanBrowseActiveMembers() {
		List<User> users = getCanBrowseMembers();
		return getActiveUser(users);
	}

	public List<User> getAllUserFromProjectMembers() {

		Set<Integer> keys = new LinkedHashSet<>();
		if (getOwner() != null) keys.add(getOwner().getUserKey());
		keys.addAll(managers);
		keys.addAll(workers);
		keys.addAll(viewers);

		return getUsersByUserKeys(keys, true);
	}

	public List<User> getAllActiveUserFromProjectMembers() {

		Set<Integer> keys = new LinkedHashSet<>();
		if (getOwner() != null) keys.add(getOwner().getUserKey());
		keys.addAll(managers);
		keys.addAll(workers);
		keys.addAll(viewers);

		// Drops suspended users only; isActive is not checked here, unlike the getActive methods.
		return getUsersByUserKeys(keys, false);
	}

	public boolean checkProjRole(int userKey, String proleTag) {
		if ("i".equals(proleTag)) {
			// Guards against a team without an owner before comparing keys.
			return getOwner() != null && getOwner().getUserKey() == userKey;
		} else if ("m".equals(proleTag)) {
			return managers.contains(userKey);
		} else if ("w".equals(proleTag)) {
			return workers.contains(userKey);
		} else if ("b".equals(proleTag)) {
			return viewers.contains(userKey);
		} else {
			return false;
		}
	}

	public User getUserByUserKey(int userKey) {
		return userMapByUserKey.get(userKey);
	}

	public User getUserByUserID(String userID) {
		// An unknown user ID returns null rather than failing the lookup.
		Integer key = userKeyMapByUserID.get(userID);
		if (key == null) {
			return null;
		}
		return getUserByUserKey(key);
	}

	public boolean containsUser(int userKey) {
		return getUserByUserKey(userKey) != null;
	}

	public boolean containsMember(String memberType, int memberKey) {
		return getProjMemberByKey(memberType, memberKey) != null;
	}

	/** 回傳 null 代表這 User 不存在 */
	@SuppressWarnings("unchecked")
	public @Nullable UserProjRole getUserProjRole(int userKey) {
		// MultiValueMap returns null for a key that was never put, which is reported as a user
		// that does not exist.
		List<ProjMember> projMemberList = (List<ProjMember>) projMemberMapByUserKey.get(userKey);
		if (projMemberList == null || projMemberList.isEmpty()) {
			return null;
		}
		return new UserProjRole(projMemberList);
	}

	/** 回傳 null 代表這 User 不存在 */
	@SuppressWarnings("unchecked")
	public UserProjRole getUserProjRole(String userID) {
		User u = getUserByUserID(userID);
		if (u == null) {
			return null;
		}
		List<ProjMember> projMemberList = (List<ProjMember>) projMemberMapByUserKey.get(u.getUserKey());
		if (projMemberList == null || projMemberList.isEmpty()) {
			return null;
		}
		return new UserProjRole(projMemberList);
	}

	public ProjMember getProjMemberByKey(String memberType, int memberKey) {
		for (ProjMember m : projMembers) {
			// Linear scan over the members that returns the first match by type and key.
			if (m.getType().equals(memberType) && m.getMemberKey() == memberKey) {
				return m;
			}
		}
		return null;
	}

	public ProjMember getProjMemberById(String memberType, String memberID) {
		for (ProjMember m : projMembers) {
			if (m.getType().equals(memberType) && m.getId().equals(memberID)) {
				return m;
			}
		}
		return null;
	}

	/*
	 * 回傳sorting後的ProjMember資訊(依照ProjRole i,m,w,b)
	 */
	public List<ProjMember> getSortedProjMembers() {
		List<ProjMember> result = Lists.newArrayList();
		// This local variable shadows the projOwner field and holds a ProjMember, not a User.
		ProjMember projOwner = null;
		List<ProjMember> managerList = Lists.newArrayList();
		List<ProjMember> workerList = Lists.newArrayList();
		List<ProjMember> browserList = Lists.newArrayList();

		for (ProjMember m : projMembers) {
			String mProjRoleTags = m.getMemberProjRoleTags();
			if (mProjRoleTags.equals("i")) {
				projOwner = m;
			} else if (mProjRoleTags.equals("m")) {
				managerList.add(m);
			} else if (mProjRoleTags.equals("w")) {
				workerList.add(m);
			} else if (mProjRoleTags.equals("b")) {
				browserList.add(m);
			}
		}

		// Adds a null entry when no member has tag "i"; members whose tags are none of i, m, w, b
		// are left out.
		result.add(projOwner);
		result.addAll(managerList);
		result.addAll(workerList);
		result.addAll(browserList);

		return result;

	}

	private List<User> getActiveUser(List<User> users) {
		List<User> result = Lists.newArrayList();
		for (User u : users) {
			// Null-tolerant, because getUsersByPRole("i") can pass a null owner.
			if (u != null && u.isActive()) {
				result.add(u);
			}
		}
		return result;
	}

	private List<User> getUsersByUserKeys(Set<Integer> userKeys, boolean includeSuspended) {
		List<User> ls = Lists.newArrayList();
		for (int userKey : userKeys) {
			User u = userMapByUserKey.get(userKey);
			if (u != null) {
				// When false, suspended users are skipped; keys with no matching user are always
				// skipped.
				if (includeSuspended) {
					ls.add(u);
				} else {
					if (!u.isSuspended()) {
						ls.add(u);
					}
				}
			}
		}
		// Logs the whole result list at info level on every call.
		_cat.info("retrun users by user keys : " + ls);
		return ls;
	}

}
