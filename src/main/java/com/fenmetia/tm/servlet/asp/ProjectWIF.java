package com.fenmetia.tm.servlet.asp;

import com.fenmetia.framework.common.AccessViolationServerException;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.InvalidParameterServerException;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.RequestDispatchManager;
import com.fenmetia.framework.servlet.SkipTemplateException;
import com.fenmetia.framework.servlet.VirtualSession;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Domain;
import com.fenmetia.tm.data.MemberProjRole;
import com.fenmetia.tm.data.ProjMember;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.Resource;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.UserGroup;
import com.fenmetia.tm.server.ProjTemplateIF;
import com.fenmetia.tm.server.ProjectIF;
import com.fenmetia.tm.server.ProjectPath;
import com.fenmetia.tm.server.ResourceIF;
import com.fenmetia.tm.server.UserIF;
import com.fenmetia.tm.servlet.TMWMUtil;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Controller;
import org.webmacro.servlet.WebContext;

/**
 * The project screens of the ASP dispatcher: the project list, a project's profile, creating and
 * updating a project, its team and configuration, and the cross-project and personal views.
 */
@Controller
public class ProjectWIF {
	private static final Logger _cat = LoggerFactory.getLogger(ProjectWIF.class);

	@Autowired
	@Qualifier("ASP")
	private RequestDispatchManager rm;
	@Autowired
	private VirtualSession session;
	@Autowired
	private ProjectIF projectIF;
	@Autowired
	private ProjTemplateIF projTemplateIF;
	@Autowired
	private UserIF userIF;
	@Autowired
	private ResourceIF resourceIF;

	@PostConstruct
	private void registerRequests() {
		// X01 projects: list, profile, new and update, team
		rm.registerProcessRequest("projects", this::viewProjects);
		rm.registerProcessRequest("p_set_proj", this::setProject);
		rm.registerProcessRequest("p_view_proj_main", this::viewProject);
		rm.registerProcessRequest("p_view_proj", this::viewProject);
		rm.registerProcessRequest("p_view_proj_basic_info", this::viewProjectBasicInfo);
		rm.registerProcessRequest("p_view_proj_reporting", this::viewProjectReporting);
		rm.registerProcessRequest("p_view_proj_milestone", this::viewProjectMilestone);
		rm.registerProcessRequest("p_new_proj0", this::newProject0);
		rm.registerProcessRequest("p_new_proj", this::newProject);
		rm.registerProcessRequest("p_do_new_proj", this::doNewProject);
		rm.registerProcessRequest("p_update_proj", this::updateProject);
		rm.registerProcessRequest("p_do_update_proj", this::doUpdateProject);
		rm.registerProcessRequest("p_view_team", this::viewTeam);
		rm.registerProcessRequest("p_add_team", this::addTeam);
		rm.registerProcessRequest("p_set_team_hr", this::setTeamHumanResource);
		rm.registerProcessRequest("p_do_add_team", this::doAddTeam);
		rm.registerProcessRequest("p_do_delete_team", this::doDeleteTeam);
		rm.registerProcessRequest("p_update_team", this::updateTeam);
		rm.registerProcessRequest("p_do_update_team", this::doUpdateTeam);
	}

	private boolean isCancel(WebContext cont) {
		return (cont.getRequest().getParameter("cancel") != null);
	}

	/**
	 * The comma-separated keys of a field, which a form sends as one list or as one value a
	 * checked box.
	 */
	private List<String> tokens(FormSetting fs, String field) {
		List<String> keys = new ArrayList<String>();
		for (Object value : fs.getStrings(field)) {
			keys.addAll(CtuUtil.makeTokens((String) value, ","));
		}
		return keys;
	}

	private ProjectPath computeProjectPath(WebContext cont, FormSetting fs) throws ServerException {
		return projectIF.computeProjectPath(cont, session, fs, true);
	}

	private ProjectPath computeManagedProjectPath(WebContext cont, FormSetting fs, String what) throws ServerException {
		ProjectPath pp = computeProjectPath(cont, fs);
		if (!pp.canManage()) {
			throw new AccessViolationServerException("user " + TMWMUtil.getUser(cont).getUserKey() + " cannot " + what
					+ " " + pp.getProjObjKey());
		}
		return pp;
	}

	private void viewProjects(WebContext cont) throws ServerException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		cont.put("Projects", projectIF.getProjectsByUser(company.getCompanyKey(), user));
		cont.put("CanCreateProject", projectIF.canCreateProject(user));
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, "projects", "projects");
	}

	private void setProject(WebContext cont) throws ServerException, SkipTemplateException {
		computeProjectPath(cont, new FormSetting(cont.getRequest()));
		rm.forwardRequest(cont, "p_view_proj");
	}

	private void putProject(WebContext cont, ProjectPath pp) {
		Project proj = pp.getProject();
		cont.put("pp", pp);
		cont.put("Project", proj);
		cont.put("ProjBase", proj.getProjBase());
		cont.put("Owner", proj.getProjTeam().getOwner());
		cont.put("CanManage", pp.canManage());
	}

	private void viewProject(WebContext cont) throws ServerException {
		FormSetting fs = new FormSetting(cont.getRequest());
		ProjectPath pp = computeProjectPath(cont, fs);
		pp.toProjectView();
		putProject(cont, pp);
		cont.put("ProjMembers", pp.getProject().getProjTeam().getSortedProjMembers());
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, "p_view_proj", "p_view_proj");
	}

	private void viewProjectBasicInfo(WebContext cont) throws ServerException {
		FormSetting fs = new FormSetting(cont.getRequest());
		ProjectPath pp = computeProjectPath(cont, fs);
		putProject(cont, pp);
		cont.put("Attributes", projectIF.getBasicBiaDetail(pp.getProject()));
		TMWMUtil.setDisplay(cont, null, "p_view_proj_basic_info", "p_view_proj_basic_info");
	}

	private void viewProjectReporting(WebContext cont) throws ServerException {
		FormSetting fs = new FormSetting(cont.getRequest());
		ProjectPath pp = computeProjectPath(cont, fs);
		putProject(cont, pp);
		cont.put("Attributes", projectIF.getReportBiaDetail(pp.getProject()));
		TMWMUtil.setDisplay(cont, null, "p_view_proj_reporting", "p_view_proj_basic_info");
	}

	private void viewProjectMilestone(WebContext cont) throws ServerException {
		FormSetting fs = new FormSetting(cont.getRequest());
		ProjectPath pp = computeProjectPath(cont, fs);
		putProject(cont, pp);
		List milestones = new ArrayList();
		for (TaskBase task : projectIF.loadTasks(pp.getProjObjKey())) {
			if (task.isMilestone()) {
				milestones.add(task);
			}
		}
		cont.put("Milestones", milestones);
		TMWMUtil.setDisplay(cont, null, "p_view_proj_milestone", "p_view_proj_milestone");
	}

	/**
	 * The ways to start a project: blank, from a template or as a copy of a project.
	 */
	private void newProject0(WebContext cont) throws ServerException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		if (!projectIF.canCreateProject(user)) {
			throw new AccessViolationServerException("user " + user.getUserKey() + " has no auth to create projects");
		}
		cont.put("ProjectTemplates", projTemplateIF.loadProjTemplates(company));
		cont.put("Projects", projectIF.getProjectsByUser(company.getCompanyKey(), user));
		TMWMUtil.setDisplay(cont, null, "p_new_proj0", "p_new_proj0");
	}

	private void newProject(WebContext cont) throws ServerException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		if (!projectIF.canCreateProject(user)) {
			throw new AccessViolationServerException("user " + user.getUserKey() + " has no auth to create projects");
		}
		int cloneProjKey = fs.getInt("clone_proj_key", -1);
		if (cloneProjKey > 0) {
			Project cloneProj = projectIF.getProject(company, cloneProjKey);
			if (cloneProj == null) {
				throw new InvalidParameterServerException("invalid proj key " + cloneProjKey);
			}
			cont.put("CloneProject", cloneProj.getProjBase());
		}
		if (!fs.containsKey("proj_owner_id")) {
			fs.put("proj_owner_id", user.getUserID());
		}
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, "p_new_proj0", "p_new_proj");
	}

	private void doNewProject(WebContext cont) throws ServerException, SkipTemplateException {
		if (isCancel(cont)) {
			rm.forwardRequest(cont, "projects");
			return;
		}
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		int projObjKey;
		try {
			projObjKey = projectIF.createProject(user, company, fs);
		} catch (ValidationException ve) {
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			TMWMUtil.setFormSetting(cont, fs);
			TMWMUtil.setDisplay(cont, null, "p_new_proj0", "p_new_proj");
			return;
		}
		TMWMUtil.setDoneMessage(cont, "msg.done.new_project");
		ProjectPath pp = new ProjectPath(company, user, projObjKey);
		ProjectPath.cacheProjectPath(cont, session, pp);
		TMWMUtil.setDoneButton(cont, 1, "button.continue", "p_view_proj", "pkey", String.valueOf(projObjKey));
		TMWMUtil.setDisplay(cont, null, "p_view_proj", null);
	}

	private void updateProject(WebContext cont) throws ServerException {
		FormSetting fs = new FormSetting(cont.getRequest());
		ProjectPath pp = computeManagedProjectPath(cont, fs, "update project");
		putProject(cont, pp);
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, "p_view_proj", "p_update_proj");
	}

	private void doUpdateProject(WebContext cont) throws ServerException, SkipTemplateException {
		if (isCancel(cont)) {
			rm.forwardRequest(cont, "p_view_proj");
			return;
		}
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		ProjectPath pp = computeManagedProjectPath(cont, fs, "update project");
		try {
			projectIF.updateProject(user, company, pp.getProject(), fs);
		} catch (ValidationException ve) {
			putProject(cont, pp);
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			TMWMUtil.setFormSetting(cont, fs);
			TMWMUtil.setDisplay(cont, null, "p_view_proj", "p_update_proj");
			return;
		}
		pp.resetCachedProject(cont, session);
		TMWMUtil.setDoneMessage(cont, "msg.done.update_project");
		TMWMUtil.setDoneButton(cont, 1, "button.continue", "p_view_proj", null, null);
		TMWMUtil.setDisplay(cont, null, "p_view_proj", null);
	}

	private void viewTeam(WebContext cont) throws ServerException {
		Company company = TMWMUtil.getCompany(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		ProjectPath pp = computeProjectPath(cont, fs);
		projectIF.resetProjTeamByProjectKey(company, pp.getProjObjKey());
		putProject(cont, pp);
		cont.put("ProjTeam", pp.getProject().getProjTeam());
		cont.put("ProjMembers", pp.getProject().getProjTeam().getSortedProjMembers());
		TMWMUtil.setDisplay(cont, null, "p_view_team", "p_view_team");
	}

	/**
	 * Keeps the role (auth: 1 manager, 2 worker, 3 guest) and the kind of members (type: 1
	 * organisation, 2 personnel, 3 human resources, 4 user groups) in the session for
	 * p_do_add_team, then shows the members to choose from.
	 */
	private void addTeam(WebContext cont) throws ServerException, SkipTemplateException {
		Domain domain = TMWMUtil.getDomain(cont);
		Company company = TMWMUtil.getCompany(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		if (isCancel(cont)) {
			rm.forwardRequest(cont, "p_view_team");
			return;
		}
		ProjectPath pp = computeManagedProjectPath(cont, fs, "update project team");
		int type = fs.getInt("type", -1);
		int auth = fs.getInt("auth", -1);
		String function = auth == 2 ? fs.getValue("function", "") : "";
		Integer lastAuth = (Integer) session.getAttribute(cont, domain.getDomainID(), "doAddTeamUserAuth");
		Integer lastType = (Integer) session.getAttribute(cont, domain.getDomainID(), "doAddTeamUserType");
		if (type == -1 && auth == -1 && lastAuth != null && lastType != null) {
			auth = lastAuth.intValue();
			type = lastType.intValue();
			String lastFunction = (String) session.getAttribute(cont, domain.getDomainID(), "setTeamUserFunction");
			if (lastFunction != null) {
				function = lastFunction;
			}
		}
		if (auth == -1 || type == -1) {
			putProject(cont, pp);
			TMWMUtil.setDisplay(cont, null, "p_view_team", "p_add_team_menu");
			return;
		}
		session.setAttribute(cont, domain.getDomainID(), "doAddTeamUserAuth", Integer.valueOf(auth));
		session.setAttribute(cont, domain.getDomainID(), "doAddTeamUserType", Integer.valueOf(type));
		session.setAttribute(cont, domain.getDomainID(), "setTeamUserFunction", function);
		cont.put("auth", Integer.valueOf(auth));
		cont.put("m_type", Integer.valueOf(type));
		cont.put("function", function);
		if (type == 1) {
			rm.forwardRequest(cont, "rm_obs_tree_select_team");
			return;
		}
		if (type == 3) {
			rm.forwardRequest(cont, "p_set_team_hr");
			return;
		}
		List<String> inTeam = new ArrayList<String>();
		for (ProjMember member : pp.getProject().getProjTeam().getProjMembers()) {
			inTeam.add(member.getType() + member.getMemberKey());
		}
		inTeam.add("U" + pp.getProject().getProjBase().getProjOwnerKey());
		List candidates = new ArrayList();
		if (type == 4) {
			for (Object o : userIF.getUserGroups(company)) {
				UserGroup group = (UserGroup) o;
				if (!group.isSuspended() && !inTeam.contains("G" + group.getGroupKey())) {
					candidates.add(group);
				}
			}
		} else {
			for (User u : userIF.getActiveUsers(company.getCompanyKey())) {
				if (!inTeam.contains("U" + u.getUserKey())) {
					candidates.add(u);
				}
			}
		}
		cont.put("Candidates", candidates);
		TMWMUtil.setDisplay(cont, null, "p_view_team", "p_add_team");
	}

	/**
	 * Human resources as team members: the resources of the company to choose from (type 3).
	 */
	private void setTeamHumanResource(WebContext cont) throws ServerException {
		Domain domain = TMWMUtil.getDomain(cont);
		Company company = TMWMUtil.getCompany(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		computeManagedProjectPath(cont, fs, "update project team");
		if (session.getAttribute(cont, domain.getDomainID(), "doAddTeamUserAuth") == null) {
			session.setAttribute(cont, domain.getDomainID(), "doAddTeamUserAuth", Integer.valueOf(fs.getInt("auth", 2)));
		}
		session.setAttribute(cont, domain.getDomainID(), "doAddTeamUserType", Integer.valueOf(3));
		cont.put("Candidates", resourceIF.getHumanResources(company.getCompanyKey()));
		cont.put("m_type", Integer.valueOf(3));
		TMWMUtil.setDisplay(cont, null, "p_view_team", "p_add_team");
	}

	private void doAddTeam(WebContext cont) throws ServerException, SkipTemplateException {
		if (isCancel(cont)) {
			rm.forwardRequest(cont, "p_view_team");
			return;
		}
		Company company = TMWMUtil.getCompany(cont);
		Domain domain = TMWMUtil.getDomain(cont);
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		ProjectPath pp = computeManagedProjectPath(cont, fs, "update project team");
		Integer userType = (Integer) session.getAttribute(cont, domain.getDomainID(), "doAddTeamUserType");
		Integer userCategory = (Integer) session.getAttribute(cont, domain.getDomainID(), "doAddTeamUserAuth");
		if (userType == null || userCategory == null) {
			throw new InvalidParameterServerException("no member type chosen");
		}
		Project proj = pp.getProject();
		List<String> personsKeyList = tokens(fs, "Persons");
		List<String> orgKeyList = tokens(fs, "selectedOrgKeys");
		List<Resource> resourceList = null;
		if (userType.intValue() == 3) {
			resourceList = resourceIF.getHumanResourcesByResKeys(company.getCompanyKey(), personsKeyList);
			List<String> rootKeys = new ArrayList<String>();
			for (Resource resource : resourceList) {
				rootKeys.add("" + resource.getRootObjKey());
			}
			personsKeyList = rootKeys;
		}
		if (personsKeyList.isEmpty() && orgKeyList.isEmpty()) {
			TMWMUtil.setValidationMessage(cont, userType.intValue() == 4
					? "msg.validation.pteam_proj_team_please_check_user_group"
					: "msg.validation.pteam_proj_team_please_check_personnels");
			rm.forwardRequest(cont, "p_add_team");
			return;
		}
		List<ProjMember> members = proj.getProjTeam().getProjMembers();
		teamToFS(fs, members, null, userCategory.intValue(), personsKeyList, orgKeyList);
		String function = (String) session.getAttribute(cont, domain.getDomainID(), "setTeamUserFunction");
		if (function != null) {
			fs.put("function", function);
		}
		try {
			projectIF.updateTeam(company, user, proj, members, fs, resourceList);
		} catch (ValidationException e) {
			TMWMUtil.setValidationMessages(cont, e.getMessages());
			rm.forwardRequest(cont, "p_add_team");
			return;
		}
		pp.resetCachedProject(cont, session);
		TMWMUtil.setDoneMessage(cont, "msg.done.add_proj_team");
		TMWMUtil.setDoneButton(cont, 1, "button.continue", "p_view_team", null, null);
		TMWMUtil.setDisplay(cont, null, "p_view_team", null);
	}

	/**
	 * Puts the team lists that ProjectIF.updateTeam reads (management_team, worker_team,
	 * guest_team and the _org lists) into fs: the members but those in excluded ("U12", "G3"),
	 * and the given users and organisations in the role category (1 manager, 2 worker, 3 guest).
	 */
	private void teamToFS(FormSetting fs, List<ProjMember> members, List<String> excluded, int category,
			List<String> personsKeyList, List<String> orgKeyList) {
		List<List<String>> users = new ArrayList<List<String>>();
		List<List<String>> orgs = new ArrayList<List<String>>();
		for (int i = 0; i < 3; i++) {
			users.add(new ArrayList<String>());
			orgs.add(new ArrayList<String>());
		}
		for (ProjMember member : members) {
			if (excluded != null && excluded.contains(member.getType() + member.getMemberKey())) {
				continue;
			}
			MemberProjRole role = member.getMemberProjRole();
			int index = role.canManageOnly() ? 0 : role.canWorkOnly() ? 1 : role.canBrowseOnly() ? 2 : -1;
			if (index >= 0) {
				(member.isOrganization() ? orgs : users).get(index).add("" + member.getMemberKey());
			}
		}
		if (category >= 1 && category <= 3) {
			users.get(category - 1).addAll(personsKeyList);
			orgs.get(category - 1).addAll(orgKeyList);
		}
		fs.put("management_team", CtuUtil.joinTokens(users.get(0), ","));
		fs.put("worker_team", CtuUtil.joinTokens(users.get(1), ","));
		fs.put("guest_team", CtuUtil.joinTokens(users.get(2), ","));
		fs.put("management_org", CtuUtil.joinTokens(orgs.get(0), ","));
		fs.put("worker_org", CtuUtil.joinTokens(orgs.get(1), ","));
		fs.put("guest_org", CtuUtil.joinTokens(orgs.get(2), ","));
	}

	/**
	 * Removes the members checked in deleteTeam (type and key, e.g. "U12,G3").
	 */
	private void doDeleteTeam(WebContext cont) throws ServerException, SkipTemplateException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		ProjectPath pp = computeManagedProjectPath(cont, fs, "update project team");
		List<String> deleteTeam = tokens(fs, "deleteTeam");
		if (deleteTeam.isEmpty()) {
			TMWMUtil.setValidationMessage(cont, "msg.validation.pteam_proj_team_please_check_team_user");
			rm.forwardRequest(cont, "p_update_team");
			return;
		}
		List<ProjMember> members = pp.getProject().getProjTeam().getProjMembers();
		teamToFS(fs, members, deleteTeam, 0, null, null);
		try {
			projectIF.updateTeam(company, user, pp.getProject(), members, fs, null);
		} catch (ValidationException e) {
			TMWMUtil.setValidationMessages(cont, e.getMessages());
			rm.forwardRequest(cont, "p_update_team");
			return;
		}
		projectIF.resetProjTeamByProjectKey(company, pp.getProjObjKey());
		pp.resetCachedProject(cont, session);
		TMWMUtil.setDoneMessage(cont, "msg.done.update_proj_team");
		TMWMUtil.setDoneButton(cont, 1, "button.continue", "p_view_team", null, null);
		TMWMUtil.setDisplay(cont, null, "p_view_team", null);
	}

	private void updateTeam(WebContext cont) throws ServerException {
		Domain domain = TMWMUtil.getDomain(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		ProjectPath pp = computeManagedProjectPath(cont, fs, "update project team");
		List<ProjMember> teamMembers = pp.getProject().getProjTeam().getSortedProjMembers();
		putProject(cont, pp);
		cont.put("ProjMembers", teamMembers);
		String uid = session.cacheObjectToSession(cont, domain.getDomainID(), (Object) teamMembers);
		fs.put("cache_uid", uid);
		projectTeamToFS(fs, teamMembers);
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, "p_view_team", "p_update_team");
	}

	private void projectTeamToFS(FormSetting fs, List<ProjMember> team) {
		StringBuilder mgmtTeam = new StringBuilder();
		StringBuilder workerTeam = new StringBuilder();
		StringBuilder guests = new StringBuilder();
		for (ProjMember member : team) {
			MemberProjRole upr = member.getMemberProjRole();
			if (upr.canManageOnly()) {
				mgmtTeam.append(member.getMemberKey()).append(" ");
			} else if (upr.canWorkOnly()) {
				workerTeam.append(member.getMemberKey()).append(" ");
			} else if (upr.canBrowseOnly()) {
				guests.append(member.getMemberKey()).append(" ");
			}
		}
		fs.put("management_team", mgmtTeam.toString());
		fs.put("worker_team", workerTeam.toString());
		fs.put("guest_team", guests.toString());
	}

	private void doUpdateTeam(WebContext cont) throws ServerException, SkipTemplateException {
		if (isCancel(cont)) {
			rm.forwardRequest(cont, "p_view_team");
			return;
		}
		Company company = TMWMUtil.getCompany(cont);
		Domain domain = TMWMUtil.getDomain(cont);
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		ProjectPath pp = computeManagedProjectPath(cont, fs, "update project team");
		String cacheUID = fs.getValue("cache_uid");
		List team = (List) session.getAttribute(cont, domain.getDomainID(), cacheUID);
		if (team == null) {
			throw new InvalidParameterServerException("invalid cache_uid");
		}
		try {
			projectIF.filterUpdateTeamUser(team, fs);
			projectIF.updateTeam(company, user, pp.getProject(), team, fs, null);
		} catch (ValidationException ve) {
			updateTeam(cont);
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			TMWMUtil.setFormSetting(cont, fs);
			return;
		}
		session.removeAttribute(cont, domain.getDomainID(), cacheUID);
		pp.resetCachedProject(cont, session);
		TMWMUtil.setDoneMessage(cont, "msg.done.update_proj_team");
		TMWMUtil.setDoneButton(cont, 1, "button.continue", "p_view_team", null, null);
		TMWMUtil.setDisplay(cont, null, "p_view_team", null);
	}
}
