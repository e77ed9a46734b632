/*
 * Spring service that builds and caches project teams, works out a user's role in a project,
 * splits a user's to-dos into personal and process lists, rebuilds a project's member list from
 * form values, and writes a log of team changes. getProjTeam is the hub. Identity labels, role
 * codes, computeUserProjRole and canManageProject all read the team through the cache from
 * TimestampedObjectCacheManager, so one DAO load per project serves later calls. updateTeam runs
 * filterUpdateTeamUser first, so a member without a role stops the update before any project field
 * changes.
 */
package com.fenmetia.tm.server;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.TimestampedObjectCacheManager;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.app.AppConstants;
import com.fenmetia.tm.app.AppUtil;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.LogUtil;
import com.fenmetia.tm.data.OrganizationBase;
import com.fenmetia.tm.data.ProjMember;
import com.fenmetia.tm.data.ProjResource;
import com.fenmetia.tm.data.ProjTeam;
import com.fenmetia.tm.data.ProjUserInfo;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.Resource;
import com.fenmetia.tm.data.ToDo;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.UserProjRole;
import com.fenmetia.tm.data.dao.ProjMemberDaoIF;
import com.fenmetia.tm.data.dao.ProjectDaoIF;
import com.fenmetia.tm.data.dao.ToDoDaoIF;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.map.MultiValueMap;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class ProjectIFImpl extends TimestampedObjectCacheManager implements UserIFListener, ProjectIF {

    @Autowired
    private ProjectDaoIF ProjectDao;

    @Autowired
    private ProjMemberDaoIF ProjMemberDao;

    @Autowired
    private ToDoDaoIF ToDoDao;

    /**
     * Resolves users by key, CSV key lists and class level, finds doc-admin users, and gives
     * display names for the change log.
     */
    @Autowired
    private UserIF userIF;

    @Autowired
    private KnowledgeIF knowledgeIF;

    @Autowired
    private OrganizationIF organizationIF;

    @Autowired
	private CompanyIF companyIF;

	/**
	 * Builds one ProjUserInfo per project where the user holds a labelled identity. It starts from
	 * the projects that getProjectsByUserNoBrowser returns for the user looked up by userKey.
	 * Terminated and traditional suspended projects are skipped, and so is any project where
	 * getUserIdentityInProj finds no owner, manager, sponsor or work-team role.
	 */
	@Override
	public List<ProjUserInfo> getInvolvedProjIfon(Company company, int userKey, User user) throws ServerException {
		CtuResourceBundle rb = user.getResourceBundle();
		List<ProjectBase> projList = getProjectsByUserNoBrowser(company.getCompanyKey(), userIF.getUserByUserKey(company, userKey));
		List<ProjUserInfo> projInfoList = new ArrayList<ProjUserInfo>();
		for (ProjectBase proj : projList) {
			// traditional process (1) in suspended status (15)
			boolean isTraditionalSuspended = proj.getProcessKey() == 1 && proj.getProjStatus() == 15;
			if (proj.isTerminated() || isTraditionalSuspended) {
				continue;
			}
			
			int projObjKey = proj.getProjObjKey();
			// The team is read through the cache, so a user in many projects costs one member load
			// per project only on the first call.
			ProjTeam projTeam = getProjTeam(company, projObjKey);
			
			//获取projUserInfoTD构造时需要的参数
			String projStartDate = FormSetting.formatDate(proj.getStart().toYYYYMMDD());
			String projEndDate = FormSetting.formatDate(proj.getFinish().toYYYYMMDD());
			String projName = proj.getProjName();
			String projIdentity = getUserIdentityInProj(userKey, rb, projTeam);
			
			// An empty identity means none of the four role codes matched. For example, a user
			// whose only role is "b" gets "" and the project is left out of the list.
			if(!Strings.isNullOrEmpty(projIdentity)) {
				//构造projUserInfoTD
				ProjUserInfo projUserInfo = new ProjUserInfo(proj.getProjObjKey(), userKey, projStartDate, projEndDate, projName, projIdentity, "");
				projInfoList.add(projUserInfo);
			}
		}
		return projInfoList;
	}
	
	/**
	 * Checks the role codes in a fixed order, "i", then "m", then "4", then "w", and the first
	 * match wins. A user who holds both "m" and "w" is labelled manager only. If no code matches,
	 * it returns "".
	 */
	private String getUserIdentityInProj(int userKey, CtuResourceBundle rb, ProjTeam projTeam) {
		String projIdentity = "";
		projTeam.getUserProjRole(userKey);
		if(projTeam.checkProjRole(userKey, "i")) {
			projIdentity = rb.getString("wm.label.proj_owner");
		} 
		else if(projTeam.checkProjRole(userKey, "m")) {
			projIdentity = rb.getString("wm.label.proj_manager");
		}
		else if(projTeam.checkProjRole(userKey, "4")) {
			projIdentity = rb.getString("wm.label.proj_sponsor");
		}
		else if(projTeam.checkProjRole(userKey, "w")) {
			projIdentity = rb.getString("wm.label.proj_work_team");
		}
		
		return projIdentity;
	}

	/**
	 * Returns the cached team when there is one. Otherwise it loads the stored members and, for
	 * the company's doc-center project only, adds the doc admins and the external users whose
	 * class levels the company allows. It then caches the new team under projObjKey. No
	 * de-duplication is done against the stored members, so one user can appear as two members.
	 */
	@Override
	public ProjTeam getProjTeam(Company company, int projObjKey) throws ServerException {
		ProjTeam projTeam = getCachedProjTeam(projObjKey);
		if (projTeam != null) {
			return projTeam;
		}
		List<ProjMember> projMembers = getProjMembers(company.getCompanyKey(), projObjKey, company.getResourceBundle());
		// Only the doc-center project gets these extra members; every other project's team is
		// exactly the stored members.
		if (projObjKey == company.getDocCenterObjKey()) {
			
			List<User> docAdminUsers = userIF.getDocAdminUsers(company.getCompanyKey());
			for (User user : docAdminUsers) {
				// Each doc admin becomes a user member of type "U" with role "m". setUsers
				// attaches the already loaded User to the member.
				ProjMember projMember = new ProjMember(user.getUserKey(), user.getCompanyKey(), user.getUserID(), user.getUserName(), "U",
						user.getUserStatus(), "", "m");
				projMember.setUsers(Arrays.asList(user));
				projMembers.add(projMember);
			}

			// external user class levels allowed to access the doc center
			Collection<Integer> classLevels = new ArrayList<Integer>();
			// Each allow flag adds the class level paired with it.
			if (company.allowAdvancedExternalUsersAccessDocCenter()) {
				classLevels.add(3000);
			}
			if (company.allowProExternalUsersAccessDocCenter()) {
				classLevels.add(2000);
			}
			if (company.allowBasicExternalUsersAccessDocCenter()) {
				classLevels.add(1000);
			}
			// For example, if only the pro and basic flags are set, classLevels is [2000, 1000]
			// and one query fetches users of both levels. With no flag set, the query is skipped.
			if (!classLevels.isEmpty()) {
				List<User> users = userIF.getUsersByClassLevel(company.getCompanyKey(), classLevels);
				projMembers.addAll(convertToProjMember(users));
			}

		}
		projTeam = new ProjTeam(company.getCompanyKey(), projObjKey, projMembers);
		// Later getProjTeam calls for this key return this same instance from the cache instead of
		// going back to the DAO.
		cacheProjTeam(projObjKey, projTeam);
		return projTeam;
	}

	/**
	 * Turns each user into a user member of type "U" with role "w", with the User attached, in the
	 * same order as the input list.
	 */
	private List<ProjMember> convertToProjMember(List<User> users) {
		List<ProjMember> result = new ArrayList<ProjMember>();
		for (User u : users) {
			ProjMember projMember = new ProjMember(u.getUserKey(), u.getCompanyKey(), u.getUserID(), u.getUserName(), "U", u.getUserStatus(), "",
					"w");
			projMember.setUsers(Arrays.asList(u));
			result.add(projMember);
		}
		return result;

	}

	/**
	 * Loads the stored members and gives each one the company resource bundle before they are put
	 * into a ProjTeam.
	 */
	private List<ProjMember> getProjMembers(int companyKey, int projObjKey, CtuResourceBundle rb) {
		List<ProjMember> projMembers = ProjMemberDao.loadProjMembers(companyKey, projObjKey);
		for (ProjMember projMember : projMembers) {
			projMember.setCtuResourceBundle(rb);
		}
		return projMembers;
	}

	/**
	 * Returns an array of two lists: [0] keeps the personal to-dos (type 4) and [1] keeps the
	 * process to-dos that pass the project checks. A non-personal to-do whose project is missing
	 * from keyToProjBase, or that fails the checks, is dropped from both lists.
	 */
	@Override
	public List<ToDo>[] getPersonalAndProcessToDoList(User user, Company company, Map<Integer, ProjectBase> keyToProjBase, boolean loadAll) {
		@SuppressWarnings("unchecked")
		List<ToDo>[] result = new List[2];
		result[0] = getToDoList(user, company, loadAll);
		result[1] = new ArrayList<ToDo>();
		for (int i = 0; i < result[0].size(); i++) {
			ToDo todo = result[0].get(i);
			// type 4 is a personal to-do; everything else moves to the process list
			if (todo.getToDoType() != 4) {
				// The i-- after remove keeps the index on the element that has shifted into slot
				// i. For types [4, 7, 4], i=1 removes 7, i goes back to 0 and then up to 1, which
				// now holds the second 4.
				result[0].remove(i--);
				int udaSet = AppUtil.convertToDoTypeToUdaSet(todo.getToDoType());
				ProjectBase projBase = keyToProjBase.get(todo.getProjObjKey());
				// A udaSet of -1 lets the to-do through even when the project is closed or
				// terminated. It must still pass isTaskFlowEnabled for its udaSet.
				if (projBase != null && (!projBase.isClosedOrTerminated() || udaSet == -1)) {
					if (projBase.isTaskFlowEnabled(udaSet)) {
						result[1].add(todo);
					}
				}
			}
		}
		return result;
	}

	@Override
	public List<ToDo> getPersonalToDoList(User user, Company company) {
		return ToDoDao.loadUserPersonalToDoList(company.getCompanyKey(), user.getUserKey());
	}

	/**
	 * Returns the user's to-dos without the personal ones (type 4). Types 26, 27 and 28 are always
	 * kept. Any other to-do is removed when its project is closed or terminated (unless its udaSet
	 * is -1) or when task flow is off for its udaSet. Unlike getPersonalAndProcessToDoList, a
	 * to-do whose project is not in the map is kept.
	 */
	@Override
	public List<ToDo> getProcessToDoList(User user, Company company, boolean includesOverdue, Map<String, ProjectBase> prjKeyM2PrjBase) throws ServerException {
		if(prjKeyM2PrjBase == null) {
			// When the caller passes no map, the company-wide map of project key to ProjectBase is
			// fetched from knowledgeIF.
			prjKeyM2PrjBase = knowledgeIF.getProjKeyToProjBaseMap(company);
		}
		List<ProjectBase> myProjs = getProjectsByUser(company.getCompanyKey(), user);
		List<Integer> myProjsKey = new LinkedList<Integer>();
		for (ProjectBase pb : myProjs) {
			myProjsKey.add(pb.getProjObjKey());
		}
		List<ToDo> ret = getToDoList(user, company, includesOverdue);

		for (Iterator<ToDo> it = ret.iterator(); it.hasNext();) {
			ToDo toDo = it.next();
			if (toDo.getToDoType() == 4) {
				it.remove();
				continue;
			}

			if (toDo.getToDoType() == 28 || toDo.getToDoType() == 27
					|| toDo.getToDoType() == 26) {
				continue;
			}

			// process to do to be checked if project is closed or not
			int toDoUdaSet = AppUtil.convertToDoTypeToUdaSet(toDo.getToDoType());
			// The map is keyed by the project key as a string, so the int key is converted with ""
			// + before the lookup.
			ProjectBase projBase = prjKeyM2PrjBase.get("" + toDo.getProjObjKey());
			if (projBase != null) {
				boolean isRemove = false;
				if (projBase.isClosedOrTerminated() && toDoUdaSet != -1) {
					isRemove = true;
				} else {
					if (!projBase.isTaskFlowEnabled(toDoUdaSet)) {
						isRemove = true;
					}
				}
				if (isRemove) {
					it.remove();
				}
			}
		}

		return ret;
	}

	@Override
	public List<ToDo> getToDoList(User user, Company company, boolean loadAll) {
		return ToDoDao.loadUserToDoList(company.getCompanyKey(), user.getUserKey());
	}

	@Override
	public Set<Integer> getClosedOrTerminatedProjObjKeys(int companyKey) {
		return ProjectDao.loadClosedOrTerminatedProjObjKeys(companyKey);
	}

	/**
	 * Returns the first role code the user holds, checked in the order "i", "m", "w", "b", or ""
	 * when none match. It uses the cached team, so the check reflects what is stored or cached,
	 * not any unsaved edits.
	 */
	@Override
	public String getProjRoleInProjMember(Company company, ProjectBase projBase, User user) throws ServerException {
		ProjTeam team = getProjTeam(company, projBase.getProjObjKey());
		int userKey = user.getUserKey();
		if (team.checkProjRole(userKey, "i")) {
			return "i";
		} else if (team.checkProjRole(userKey, "m")) {
			return "m";
		} else if (team.checkProjRole(userKey, "w")) {
			return "w";
		} else if (team.checkProjRole(userKey, "b")) {
			return "b";
		} else {
			return "";
		}
	}

	/**
	 * Works out the role through a chain of rules, and the first rule that applies wins. A missing
	 * project or user gives none. A doc holder gives owner to doc_admin, super_user or admin
	 * users, work to internal users or allowed class levels, and browse to everyone else. The
	 * project owner or a super user gets owner. No team gives none. An explicit team role is
	 * returned as it is. An org supervisor of a team member gets browse. Then comes the internal
	 * or external publish group role. A public project gives browse to non-guests, and every other
	 * case gives none.
	 */
	@Override
	public UserProjRole computeUserProjRole(ProjectBase projBase, ProjTeam projTeam, User user) throws ServerException {
		// 服务端用，无法获取ProjTeam时不要用这个方法，用computeUserProjRole(Company,
		// ProjectBase, User)代替
		if (projBase == null || user == null) {
			return new UserProjRole(AppConstants.USER_PROLE_NONE);
		}
		int userKey = user.getUserKey();
		// The company is only needed for the doc-center class-level check in the doc-holder
		// branch.
		Company company = companyIF.findCompany(user.getCompanyKey());
		
		if( projBase.isDocHolder() ) {
			if( user.hasRole("doc_admin") || user.hasRole("super_user") || user.hasRole("admin")){
				return new UserProjRole(AppConstants.USER_PROLE_OWNER);
			}else if(user.isInternal() || company.checkDocCenterAccessByUserClassLevel(user.getClassLevel())) {
				return new UserProjRole(AppConstants.USER_PROLE_WORK);
			}else {
				return new UserProjRole(AppConstants.USER_PROLE_BROWSE);
			}
		}
		
		if (projBase.getProjOwnerKey() == userKey || user.isSuperUser()) {
			return new UserProjRole(AppConstants.USER_PROLE_OWNER);
		}

		if (projTeam == null) {
			return new UserProjRole(AppConstants.USER_PROLE_NONE);
		}

		UserProjRole upr = projTeam.getUserProjRole(userKey);
		if (upr != null) {
			return upr;
		}

		// This only applies to users who are not on the team. The first project user they
		// supervise is enough to grant browse.
		if (!projTeam.containsUser(userKey) && user.isOrgSupervisor()) {
			for (User projUser : projTeam.getAllUserFromProjectMembers()) {
				if (user.isSuperVisorOf(projUser.getUserKey())) {
					// 职责分离：组织管理员角色职责分离浏览该组织旗下人员参与的项目
					return new UserProjRole(AppConstants.USER_PROLE_BROWSE);
				}
			}
		}
		// fall back to the internal (-99999) or external (-88888) publish group
		ProjMember member = null;
		// A user who is on the team but got no role from getUserProjRole skips the group lookup
		// and goes straight to the public-project check.
		if (!projTeam.containsUser(userKey)) {
			if (user.isInternal()) {
				member = projTeam.getProjMemberByKey("G", -99999);
			} else {
				member = projTeam.getProjMemberByKey("G", -88888);
			}
		}
		// The group member's own role is returned, so the publish group's role setting decides
		// what outside users get.
		if (member != null) {
			return new UserProjRole(member.getMemberProjRole());
		}
		// public projects can be browsed by any non-guest user
		if (projBase.isPublic() && !user.isGuest()) {
			return new UserProjRole(AppConstants.USER_PROLE_BROWSE);
		}
		return new UserProjRole(AppConstants.USER_PROLE_NONE);
	}

	/**
	 * Uses the project's own team rather than the cached one, so a Project holding unsaved team
	 * changes is judged by those changes.
	 */
	@Override
	public UserProjRole computeUserProjRole(Project proj, User user) throws ServerException {
		if (proj == null) {
			return new UserProjRole(AppConstants.USER_PROLE_NONE);
		}
		return computeUserProjRole(proj.getProjBase(), proj.getProjTeam(), user);
	}

	/**
	 * Loads the team through the cache first, for callers that hold only a ProjectBase.
	 */
	@Override
	public UserProjRole computeUserProjRole(Company company, ProjectBase projBase, User user) throws ServerException {
		if (projBase == null) {
			return new UserProjRole(AppConstants.USER_PROLE_NONE);
		}
		ProjTeam projTeam = getProjTeam(company, projBase.getProjObjKey());
		return computeUserProjRole(projBase, projTeam, user);
	}

	/**
	 * A super user can always manage. Anyone else needs an explicit team role whose canManage is
	 * true. The owner-key, supervisor, group and public fallbacks of computeUserProjRole do not
	 * count here.
	 */
	@Override
	public boolean canManageProject(Company company, User user, int projObjKey) throws ServerException {
		if (user.isSuperUser()){
			return true;
		}
		ProjTeam team = getProjTeam(company, projObjKey);
		if (team == null){
			return false;
		}
		UserProjRole upr = team.getUserProjRole(user.getUserKey());
		if (upr == null){
			return false;
		}
		return upr.canManage();
	}

	/**
	 * Validates the old team's roles, copies name, modifier, modify time and organization from the
	 * form onto the project, and then rebuilds the member list from scratch. The members are added
	 * in this order: manager, owner, single management org, single worker org,
	 * manager/worker/guest users from CSV keys, then manager/worker/guest orgs from CSV keys. A
	 * user or org named in more than one field is added once per field.
	 */
	@Override
	@Transactional
	public void updateTeam(Company company, User adminUser, Project project, List<ProjMember> oldTeam, FormSetting fs, List<Resource> resourceList)
			throws ValidationException, ServerException {
		ProjectBase projBase = project.getProjBase();

		// merge project new and old team and set member permission 权限参数
		filterUpdateTeamUser(oldTeam, fs);
		project.setName(fs.getValue("project_name"));
		project.setModifyUser(adminUser.getLogin());
		project.setModifyTime(new Date());
		AppUtil.setUserKeyAndNameForObj(adminUser, project, false);
		project.setOrgObjKey(fs.getInt("organization.organization_key", 0));

		// update project base member
		List<ProjMember> newProjTeams = new ArrayList<ProjMember>();
		// A fresh empty list replaces the old members, so only entries present in this form
		// survive.
		projBase.setProjMembers(newProjTeams);

		if (fs.containsKey("pm_key")) {
			int projMgrKey = fs.getInt("pm_key", 0);
			// Both 0 (absent or unparsable) and -1 mean no selection. For example, pm_key=-1
			// leaves the manager key and name as they were and adds no manager member.
			if (projMgrKey != -1 && projMgrKey != 0) {
				projBase.setProjManagerKey(projMgrKey);
				projBase.setProjManagerName(fs.getValue("pm_name"));
				// Template projects also keep the manager's id on the project itself.
				if (projBase.isTemplate()) {
					project.setProjManagerId(fs.getValue("pm_id"));
				}
				ProjMember projMember = new ProjMember(projMgrKey, adminUser.getCompanyKey(), fs.getValue("pm_id"), fs.getValue("pm_name"), projBase.getProjObjKey(),
						ProjMember.PROJ_MEMBER_TYPE_USER, AppConstants.USER_PROLE_MANAGER, true);
				projBase.addProjMember(projMember);
				User user = userIF.getUserByUserKey(company, projMgrKey);
				// A deactivated manager still becomes a member, but the project's manager id is
				// cleared.
				if (user != null && user.isDeactive()) {
					project.setProjManagerId("");
				}
			}

		}
		if (fs.containsKey("owner_key")) {
			int ownerKey = fs.getInt("owner_key", 0);
			if (ownerKey != -1 && ownerKey != 0) {
				projBase.setProjOwnerKey(ownerKey);
				projBase.setProjOwnerName(fs.getValue("owner_name"));
				if (projBase.isTemplate()) {
					project.setProjOwnerId(fs.getValue("owner_id"));
				}
				ProjMember projMember = new ProjMember(ownerKey, adminUser.getCompanyKey(), fs.getValue("owner_id"), fs.getValue("owner_name"), projBase.getProjObjKey(), ProjMember.PROJ_MEMBER_TYPE_USER, AppConstants.USER_PROLE_OWNER, true);
				projBase.addProjMember(projMember);
			}
		}
		
		if (fs.containsKey("managementOrg_key")) {
			int managerOrgKey = fs.getInt("managementOrg_key", 0);
			if (managerOrgKey != -1 && managerOrgKey != 0) {
				OrganizationBase organizationBase = getOrganizationBase(company.getCompanyKey(), fs.getValue("managementOrg_key"));
				ProjMember projMember = new ProjMember(managerOrgKey, adminUser.getCompanyKey(), fs.getValue("managementOrg_id"), fs.getValue("managementOrg_name"), projBase.getProjObjKey(), ProjMember.PROJ_MEMBER_TYPE_ORG, AppConstants.USER_PROLE_MANAGER, true);
				projBase.addProjMember(projMember);
			}
		}
		if (fs.containsKey("workerOrg_key")) {
			int workerOrgKey = fs.getInt("workerOrg_key", 0);
			if (workerOrgKey != -1 && workerOrgKey != 0) {
				OrganizationBase organizationBase = getOrganizationBase(company.getCompanyKey(), fs.getValue("workerOrg_key"));
				ProjMember projMember = new ProjMember(workerOrgKey, adminUser.getCompanyKey(), fs.getValue("workerOrg_id"), fs.getValue("workerOrg_name"), projBase.getProjObjKey(), ProjMember.PROJ_MEMBER_TYPE_ORG, AppConstants.USER_PROLE_WORKER, true);
				projBase.addProjMember(projMember);
			}
		}
		if (fs.containsKey("managementTeam_key")) {
			String managerTeamKeyCsv = fs.getValue("managementTeam_key");
			if (!Strings.isNullOrEmpty(managerTeamKeyCsv)) {
				// The CSV of user keys is resolved in one call, and each user found becomes a user
				// member with the manager role. An empty or missing CSV adds nothing.
				List<User> userList = userIF.getUserListByKey(company.getCompanyKey(), managerTeamKeyCsv);
				for (User user : userList) {
					ProjMember projMember;
					projMember = new ProjMember(user.getUserKey(), adminUser.getCompanyKey(), user.getUserID(), user.getUserName(), projBase.getProjObjKey(), ProjMember.PROJ_MEMBER_TYPE_USER,
							AppConstants.USER_PROLE_MANAGER, true);
					projBase.addProjMember(projMember);
				}
			}
		}

		if (fs.containsKey("workerTeam_key")) {
			String workTeamKeyCsv = fs.getValue("workerTeam_key");
			if (!Strings.isNullOrEmpty(workTeamKeyCsv)) {
				List<User> userList = userIF.getUserListByKey(company.getCompanyKey(), workTeamKeyCsv);
				for (User user : userList) {
					ProjMember projMember;
					projMember = new ProjMember(user.getUserKey(), adminUser.getCompanyKey(), user.getUserID(), user.getUserName(), projBase.getProjObjKey(), ProjMember.PROJ_MEMBER_TYPE_USER,
							AppConstants.USER_PROLE_WORKER, true);
					projBase.addProjMember(projMember);
				}
			}
		}

		if (fs.containsKey("guestTeam_key")) {
			String guestTeamKeyCsv = fs.getValue("guestTeam_key");
			if (!Strings.isNullOrEmpty(guestTeamKeyCsv)) {
				List<User> userList = userIF.getUserListByKey(company.getCompanyKey(), guestTeamKeyCsv);
				for (User user : userList) {
					ProjMember projMember;
					projMember = new ProjMember(user.getUserKey(), adminUser.getCompanyKey(), user.getUserID(), user.getUserName(), projBase.getProjObjKey(), ProjMember.PROJ_MEMBER_TYPE_USER,
							AppConstants.USER_PROLE_GUEST, true);
					projBase.addProjMember(projMember);
				}
			}
		}
		
		//management team 多个组织
		if (fs.containsKey("managementTeamOrg_key")) {
		    String managerOrgKeyCsv = fs.getValue("managementTeamOrg_key");
		    if ( !Strings.isNullOrEmpty(managerOrgKeyCsv) ) {
		        // The CSV of org keys is resolved to OrganizationBase records, and each one
		        // becomes an org member with the manager role, keyed by its org object key.
		        List<OrganizationBase> organizationBases = organizationIF.getOrganizationBase(company.getCompanyKey(), managerOrgKeyCsv);
		        for( OrganizationBase organizationBase : organizationBases ) {
		            ProjMember projMember = new ProjMember(organizationBase.getOrgObjKey(), adminUser.getCompanyKey(), organizationBase.getOrgId(), organizationBase.getOrgName(), projBase.getProjObjKey(), ProjMember.PROJ_MEMBER_TYPE_ORG,
	                        AppConstants.USER_PROLE_MANAGER, true);
	                projBase.addProjMember(projMember);
		        }
		    }
        }
		//worker team 多个组织
		if (fs.containsKey("workerTeamOrg_key")) {
		    String workerOrgKeyCsv = fs.getValue("workerTeamOrg_key");
		    if ( !Strings.isNullOrEmpty(workerOrgKeyCsv) ) {
		        List<OrganizationBase> organizationBases = organizationIF.getOrganizationBase(company.getCompanyKey(), workerOrgKeyCsv);
		        for( OrganizationBase organizationBase : organizationBases ) {
		            ProjMember projMember = new ProjMember(organizationBase.getOrgObjKey(), adminUser.getCompanyKey(), organizationBase.getOrgId(), organizationBase.getOrgName(), projBase.getProjObjKey(), ProjMember.PROJ_MEMBER_TYPE_ORG,
	                        AppConstants.USER_PROLE_WORKER, true);
	                projBase.addProjMember(projMember);
		        }
		    }
        }
		//guest team 多个组织
		if (fs.containsKey("guestTeamOrg_key")) {
		    String guestOrgKeyCsv = fs.getValue("guestTeamOrg_key");
		    if ( !Strings.isNullOrEmpty(guestOrgKeyCsv) ) {
		        List<OrganizationBase> organizationBases = organizationIF.getOrganizationBase(company.getCompanyKey(), guestOrgKeyCsv);
		        for( OrganizationBase organizationBase : organizationBases ) {
		            ProjMember projMember = new ProjMember(organizationBase.getOrgObjKey(), adminUser.getCompanyKey(), organizationBase.getOrgId(), organizationBase.getOrgName(), projBase.getProjObjKey(), ProjMember.PROJ_MEMBER_TYPE_ORG,
	                        AppConstants.USER_PROLE_GUEST, true);
	                projBase.addProjMember(projMember);
		        }
		    }
        }
	}

	/**
	 * Returns null instead of throwing when the key is not a number or the lookup fails. For
	 * example, "abc" makes parseInt throw and the result is null.
	 */
	private OrganizationBase getOrganizationBase(int companyKey, String orgKeyStr) {
		try {
			int orgObjKey = Integer.parseInt(orgKeyStr);
			return organizationIF.getOrganizationBase(companyKey, orgObjKey);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Returns null when either side is missing. Otherwise it compares the old map with the new
	 * team and groups display names by role tag into three buckets: added (in new, not in old),
	 * changed (present in both with a different tag, grouped under the new tag) and deleted (in
	 * old, not in new). Members whose role canAdmin are skipped on both sides. Each bucket then
	 * adds one line per tag, such as "<create> <role>: name1,name2".
	 */
	@Override
	public StringBuilder makeProjMemberModLog(User user, Map<String, ProjMember> oldTeamMap, ProjTeam newTeam) {
		if (oldTeamMap == null || newTeam == null) {
			return null;
		}
		StringBuilder logs = new StringBuilder();
		CtuResourceBundle rb = user.getResourceBundle();
		@SuppressWarnings("unchecked")
		MultiValueMap modLogAddRoleMap = new MultiValueMap();
		@SuppressWarnings("unchecked")
		MultiValueMap modLogUpdateRoleMap = new MultiValueMap();
		@SuppressWarnings("unchecked")
		MultiValueMap modLogDeleteRoleMap = new MultiValueMap();

		for (ProjMember newMember : newTeam.getProjMembers()) {
			if (newMember.getMemberProjRole().canAdmin()) {
				continue;
			}
			// The old map is keyed by type followed by member key. For example, type "U" with key
			// 12 gives "U12", so the new member's key is built the same way.
			if (!oldTeamMap.containsKey(newMember.getType() + newMember.getMemberKey())) {
				modLogAddRoleMap.put(newMember.getMemberProjRoleTags(), userIF.getUserDisplayName(rb, newMember));
			}
		}
		for (ProjMember oldMember : oldTeamMap.values()) {
			if (oldMember.getMemberProjRole().canAdmin()) {
				continue;
			}
			String oldRoleTag = oldMember.getMemberProjRoleTags();
			ProjMember newMember = newTeam.getProjMemberByKey(oldMember.getType(), oldMember.getMemberKey());
			String newRoleTag = newMember != null ? newMember.getMemberProjRoleTags() : null;
			if (newRoleTag != null) {
				if (!newRoleTag.equals(oldRoleTag)) {
					// A changed member is listed under its new role tag, with the display name
					// taken from the old member.
					modLogUpdateRoleMap.put(newRoleTag, userIF.getUserDisplayName(rb, oldMember));

				}
			} else {
				modLogDeleteRoleMap.put(oldRoleTag, userIF.getUserDisplayName(rb, oldMember));
			}
		}
		if (modLogAddRoleMap.size() > 0) {
			Iterator modLogAddMapIt = modLogAddRoleMap.keySet().iterator();
			List childModLogList;
			while (modLogAddMapIt.hasNext()) {
				String roleTag = (String) modLogAddMapIt.next();
				// MultiValueMap.get returns the list of every name put under the tag, which
				// joinTokens then joins with commas.
				childModLogList = (List) modLogAddRoleMap.get(roleTag);
				if (childModLogList != null) {
					LogUtil.addLogMsg(logs, String.format("%s %s: %s", rb.getString("log.create"), makeProjMemberRoleString(rb, roleTag), CtuUtil.joinTokens(childModLogList, ",")));
				}
			}
		}
		if (modLogUpdateRoleMap.size() > 0) {
			Iterator modLogUpdateMapIt = modLogUpdateRoleMap.keySet().iterator();
			List childModLogList;
			while (modLogUpdateMapIt.hasNext()) {
				String roleTag = (String) modLogUpdateMapIt.next();
				childModLogList = (List) modLogUpdateRoleMap.get(roleTag);
				if (childModLogList != null) {
					LogUtil.addLogMsg(logs, String.format("%s %s: %s", rb.getString("log.changed"), makeProjMemberRoleString(rb, roleTag), CtuUtil.joinTokens(childModLogList, ",")));
				}
			}
		}
		if (modLogDeleteRoleMap.size() > 0) {
			Iterator modLogDeleteMapIt = modLogDeleteRoleMap.keySet().iterator();
			List childModLogList;
			while (modLogDeleteMapIt.hasNext()) {
				String roleTag = (String) modLogDeleteMapIt.next();
				childModLogList = (List) modLogDeleteRoleMap.get(roleTag);
				if (childModLogList != null) {
					LogUtil.addLogMsg(logs, String.format("%s %s: %s", rb.getString("log.delete"), makeProjMemberRoleString(rb, roleTag), CtuUtil.joinTokens(childModLogList, ",")));
				}
			}
		}
		return logs;
	}

	/**
	 * For each old member it reads the form value named type+key: 1 is manager, 2 is worker and 3
	 * is guest. Each member is sorted into a user list or an org list, and its permission is set
	 * from "function_"+type+key. Any other value is silently ignored. The six lists are written
	 * back into the form as comma-joined keys.
	 */
	@Override
	public void filterUpdateTeamUser(List<ProjMember> oldTeam, FormSetting<?> fs) throws ValidationException {
		ValidationException ve = new ValidationException();
		List<String> managementTeamList = Lists.newArrayList();
		List<String> workerTeamList = Lists.newArrayList();
		List<String> guestTeamList = Lists.newArrayList();
		List<String> managementOrgList = Lists.newArrayList();
		List<String> workerOrgList = Lists.newArrayList();
		List<String> guestOrgList = Lists.newArrayList();
		for (ProjMember pMember : oldTeam) {
			String mTypeAndKey = pMember.getType() + pMember.getMemberKey();

			// 检查member没有角色的情况
			int teamAuth = fs.getInt("" + mTypeAndKey, -1);
			if (teamAuth == -1) {
				ve.addMessage("msg.validation.at_least_proj_identity");
				fs.markLabel("member_" + pMember.getMemberKey());
				continue;
			}

			switch (teamAuth) {
			case 1:
				if (pMember.isOrganization()) {
					managementOrgList.add("" + pMember.getMemberKey());
				} else {
					managementTeamList.add("" + pMember.getMemberKey());
				}
				pMember.setPermission(fs.getValue("function_" + mTypeAndKey));
				break;
			case 2:
				if (pMember.isOrganization()) {
					workerOrgList.add("" + pMember.getMemberKey());
				} else {
					workerTeamList.add("" + pMember.getMemberKey());
				}
				pMember.setPermission(fs.getValue("function_" + mTypeAndKey));
				break;
			case 3:
				if (pMember.isOrganization()) {
					guestOrgList.add("" + pMember.getMemberKey());
				} else {
					guestTeamList.add("" + pMember.getMemberKey());
				}
				pMember.setPermission(fs.getValue("function_" + mTypeAndKey));
				break;
			}
		}
		// All missing roles are gathered before one throw, so every offending member label is
		// marked. The form lists below are written only when none were missing.
		if (ve.hasMessage()) {
			throw ve;
		}

		fs.put("managementTeam_key", mergeKeys(fs.getValue("managementTeam_key"), managementTeamList));
		fs.put("workerTeam_key", mergeKeys(fs.getValue("workerTeam_key"), workerTeamList));
		fs.put("guestTeam_key", mergeKeys(fs.getValue("guestTeam_key"), guestTeamList));
		fs.put("managementTeamOrg_key", mergeKeys(fs.getValue("managementTeamOrg_key"), managementOrgList));
		fs.put("workerTeamOrg_key", mergeKeys(fs.getValue("workerTeamOrg_key"), workerOrgList));
		fs.put("guestTeamOrg_key", mergeKeys(fs.getValue("guestTeamOrg_key"), guestOrgList));

	}

	private static String mergeKeys(String csv, List<String> keys) {
		List<String> all = Lists.newArrayList(keys);
		if (!Strings.isNullOrEmpty(csv)) {
			all.add(0, csv);
		}
		return CtuUtil.joinTokens(all, ",");
	}

	/**
	 * The DAO saves the sub-team and returns the resulting team, which replaces the cached one so
	 * that later getProjTeam calls see it without a reload.
	 */
	@SuppressWarnings("unchecked")
	@Transactional
	private void saveProjectTeamSubTeam(Company company, int projObjKey, FormSetting<?> fs, List teamlist, String userProjRoles, String permission, ProjResource oldProjResource) {
		ProjTeam team = ProjMemberDao.saveProjectTeamSubTeam(company, projObjKey, teamlist, userProjRoles, permission, oldProjResource);
		cacheProjTeam(projObjKey, team);
	}
	
}
