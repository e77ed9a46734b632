/*
 * Decides whether a user may see an object inside a project, and offers lookups for project roles,
 * team membership, project type, master data and work sheet roles. checkPermission tries its
 * checks in order: project key, superuser, project manager, then the project's access-list
 * setting. After those it looks up the parent object and recurses up the chain through topicIF and
 * taskIF. The service interfaces are static and fetched once from the application context when the
 * class is first used, so that context must be ready by then.
 */
package com.fenmetia.tm.server.fulltextsearch.auth;

import com.fenmetia.framework.common.ServerException;
import com.fenmetia.tm.app.AppConstants;
import com.fenmetia.tm.app.AppUtil;
import com.fenmetia.tm.data.Authorization;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.MasterDataBase;
import com.fenmetia.tm.data.ProjTeam;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.TopicBase;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.UserProjRole;
import com.fenmetia.tm.server.CompanyIF;
import com.fenmetia.tm.server.MasterDataIF;
import com.fenmetia.tm.server.ObjIF;
import com.fenmetia.tm.server.ProjectIF;
import com.fenmetia.tm.server.TaskIF;
import com.fenmetia.tm.server.TopicIF;
import com.fenmetia.tm.server.WorkSheetIF;

import org.springframework.context.ApplicationContext;
import org.springframework.dao.EmptyResultDataAccessException;

public class ProjectAuthority {
	/**
	 * Resolved during static initialization, so every later call shares these instances.
	 */
	private static ApplicationContext ctx = AppUtil.getApplicationContext();
	private static CompanyIF companyIF = (CompanyIF)ctx.getBean(CompanyIF.class);
	private static ProjectIF projectIF = (ProjectIF)ctx.getBean(ProjectIF.class);
	private static TopicIF topicIF = (TopicIF)ctx.getBean(TopicIF.class);
	private static TaskIF taskIF = (TaskIF)ctx.getBean(TaskIF.class);
	private static ObjIF objIF = (ObjIF)ctx.getBean(ObjIF.class);
	private static MasterDataIF masterDataIF = (MasterDataIF)ctx.getBean(MasterDataIF.class);
	private static WorkSheetIF workSheetIF = (WorkSheetIF)ctx.getBean(WorkSheetIF.class);
	
	final static int ACCESS_LIST_NOT_ENABLED          = 0;
	final static int ACCESS_LIST_ENABLED_FOR_TOPIC_ONLY = 1;
	final static int ACCESS_LIST_ENABLED_FOR_TASK_ONLY  = 2;
	final static int ACCESS_LIST_ENABLED_FOR_BOTH     = 3;
	
	/**
	 * Walks up the parent chain: each topic or task ancestor whose type has access lists enabled
	 * must list the user. The walk grants
	 * at the first parent that is neither, and denies if an object is unknown or the user is not
	 * listed.
	 */
	public static boolean checkPermission(int projObjKey, int parentObjKey, User user) {
		int objType = -1;
		int companyKey = user.getCompanyKey();
		int accessListCheck = ACCESS_LIST_NOT_ENABLED;

		// A non-positive project key denies before any role check, so even superusers get false.
		if (projObjKey <= 0) {
			return false;
		}
		
		// admin and superuser role check
		if (user.isSuperUser()) {
			return true;
		}
		
		// project manager role check
		if (checkPMRole(projObjKey, user)) {
			return true;
		}

		// access list check
		accessListCheck = checkPermissionRequirement(companyKey, projObjKey);
		// Only "not enabled" is tested here; in topic-only and task-only modes the parent walk
		// skips the access list of the type that is not enabled.
		if (accessListCheck == ACCESS_LIST_NOT_ENABLED) {
			return true;
		}
		
		// An unknown parent key raises EmptyResultDataAccessException and denies access.
		try {
			objType = objIF.getObjType(companyKey, parentObjKey);
		} catch (EmptyResultDataAccessException e) {
			return false;
		}
		
		Authorization parentObject = findParentObject(companyKey, objType, parentObjKey);
		// A parent that is neither a topic nor a task, or whose record lookup gives null, ends the
		// walk and grants access.
		if (parentObject == null) {
			return true;
		}
		
		// Example in topic-only mode: a task parent skips its access list and the walk moves to
		// the task's parent; if that is a topic, the user must be in its list or the result is
		// false.
		if ((objType == AppConstants.OBJ_TYPE_TOPIC && accessListCheck == ACCESS_LIST_ENABLED_FOR_TASK_ONLY)
				|| (objType == AppConstants.OBJ_TYPE_TASK && accessListCheck == ACCESS_LIST_ENABLED_FOR_TOPIC_ONLY)
				|| parentObject.inAccessList(user)) {
			return checkPermission(projObjKey, parentObject.getParentObjKey(), user);
		} else {
			return false;
		}
	}
	
	/**
	 * Grants only when the user's role in the project team can manage; a missing company, a failed
	 * team lookup or no role for the user gives false.
	 */
	static boolean checkPMRole(int projObjKey, User user) {
		Company company = companyIF.findCompany(user.getCompanyKey());
		if(company == null)
			return false;
		
		ProjTeam projTeam = null;
		try {
			projTeam = projectIF.getProjTeam(company, projObjKey);
		} catch (ServerException e) {
			return false;
		}
		
		UserProjRole upr = projTeam.getUserProjRole(user.getUserKey());
		if (upr == null) {
			return false;
		} else {
			return upr.canManage();
		}
	}
	
	/**
	 * True only when the project team contains the user's key; a missing company or a
	 * ServerException from the lookup gives false.
	 */
	static boolean checkProjMember(int projObjKey, User user){
		Company company = companyIF.findCompany(user.getCompanyKey());
		if(company == null)
			return false;
		ProjTeam projTeam;
		try {
			projTeam = projectIF.getProjTeam(company, projObjKey);
			return projTeam.containsUser(user.getUserKey());
		} catch (ServerException e) {
			return false;
		}
	}
	
	/**
	 * The both-flags case is tested first, so a project with both checks on returns 3 rather than
	 * topic-only. A missing project counts as not enabled, which checkPermission treats as a
	 * grant.
	 */
	static int checkPermissionRequirement(int companyKey, int projObjKey){
		ProjectBase project = projectIF.getProjectBase(companyKey, projObjKey);
		if (project == null) {
			return ACCESS_LIST_NOT_ENABLED;
		} else {
			if (project.checkTopicAccess() && project.checkTaskAccess())
				return ACCESS_LIST_ENABLED_FOR_BOTH;
			if (project.checkTopicAccess()) {
				return ACCESS_LIST_ENABLED_FOR_TOPIC_ONLY;
			}
			if (project.checkTaskAccess()) {
				return ACCESS_LIST_ENABLED_FOR_TASK_ONLY;
			}
			return ACCESS_LIST_NOT_ENABLED;
		}
	}

	/**
	 * Exact, case-sensitive string comparison; a missing project gives false.
	 */
	static boolean checkProjectType(int companyKey, int projObjKey, String projectType) {
		ProjectBase project = projectIF.getProjectBase(companyKey, projObjKey);
		if (project == null) {
			return false;
		} else {
			return project.getProjType().equals(projectType);
		}
	}
	
	/** find parent of the authorizable data object: a topic (type 2) or a task (type 3);
	 *  any other type has no authorizable parent.
	 */
	private static Authorization findParentObject(int companyKey, int objType, int objKey) {
		switch (objType) {
		case 2:
			return findTopic(companyKey, objKey);
		case 3:
			return findTask(companyKey, objKey);
		default:
			return null;
		}
	}
	
	static TopicBase findTopic(int companyKey, int topicObjKey){
		return topicIF.getTopicBase(companyKey, topicObjKey);
	}
	static TaskBase findTask(int companyKey, int taskObjKey){
		return taskIF.getTaskBase(companyKey, taskObjKey);
	}
			
	static MasterDataBase findMasterData(int companyKey, int workSheetObjKey, int masterDataObjKey){
		return masterDataIF.loadWorkSheetMasterData(companyKey, workSheetObjKey, masterDataObjKey);
	}
	/**
	 * Any exception from the lookup, or a null team, yields null, so callers cannot tell a failure
	 * from a user with no role.
	 */
	static UserProjRole getWorkSheetRole(int companyKey, int workSheetObjKey, int userKey){
		Company company = companyIF.findCompany(companyKey);
		try {
			ProjTeam projTeam = workSheetIF.getProjTeam(company, workSheetObjKey);
			if(projTeam == null)
				return null;
			return projTeam.getUserProjRole(userKey);
		}catch (Exception e) {
			return null;
		}
	}
}
