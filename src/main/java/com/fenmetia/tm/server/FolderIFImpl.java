/*
 * Serves a project's folder hierarchy: it loads folders through the folder DAO, filters them by
 * the caller's project role and each folder's access lists, and assembles them into trees under a
 * synthetic root that is never stored. Public reads call checkPermission first and then apply
 * per-folder filtering, so the caller must be able to browse the project before any folder is
 * seen. Tree builders load all folders once, group them in a parent-key map, and then recurse from
 * the root. Access lists are comma-separated tokens in which "*" means unrestricted; task and
 * folder lists are narrowed by intersecting each ancestor's list. Writes stamp times, touch every
 * ancestor's modification time, and record a mod-log entry whose reason is a resource key.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.SkipTemplateException;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.CompanyOBS;
import com.fenmetia.tm.data.DocBaseFolder;
import com.fenmetia.tm.data.Folder;
import com.fenmetia.tm.data.ModLog;
import com.fenmetia.tm.data.Organization;
import com.fenmetia.tm.data.ProjSubTeamBase;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.TaskBaseBean;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.UserGroup;
import com.fenmetia.tm.data.UserProjRole;
import com.fenmetia.tm.data.dao.FolderDaoIF;
import com.fenmetia.tm.data.dao.ModLogDaoIF;
import com.fenmetia.tm.data.dao.ObjectDao;
import com.fenmetia.tm.data.dao.ProjSubTeamDaoIF;
import com.fenmetia.tm.db.GenKey;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class FolderIFImpl implements FolderIF {
	private static final Logger _cat = LoggerFactory.getLogger(FolderIFImpl.class);
	/**
	 * Resource-bundle keys stored as mod-log reasons; getFolderLogs translates them with the
	 * viewer's bundle.
	 */
	private static final String LOG_CREATE_FOLDER = "v9.log.create_folder";
	private static final String LOG_EDIT_FOLDER = "v9.log.edit_folder";
	private static final String LOG_DELETE_FOLDER = "v9.log.delete_folder";
	@Autowired private FolderDaoIF folderDao;
	@Autowired private ObjectDao objectDao;
	@Autowired private GenKey genKey;
	@Autowired private TaskIF taskIF;
	@Autowired private ProjectIF projectIF;
	@Autowired private CompanyIF companyIF;
	@Autowired private UserIF userIF;
	@Autowired private ModLogDaoIF modLogDao;
	@Autowired private ResourceIF resourceIF;
	/**
	 * Used only by isUserInSubTeam to load the sub-teams a user belongs to.
	 */
	@Autowired protected ProjSubTeamDaoIF projSubTeamDaoIF;

	@Override
	public void start() {
	}

	@Override
	public void stop() {
	}

	/**
	 * Builds the effective task permissions by walking up from the task until its parent key
	 * equals the project key, so it stops at a task that sits directly under the project. Archived
	 * is OR-ed along the chain. A null access list counts as "*", and each restricted ancestor
	 * list is intersected with the running result. For example, task "a,b,c" under parent "b,c,d"
	 * under a "*" grandparent gives "b,c", in HashSet order. An empty intersection yields "",
	 * which is not "*" and matches nobody in listIntersect.
	 */
	private TaskBaseBean combineTaskParentPermission(TaskBase t) {
		int companyKey = t.getCompanyKey();
		TaskBaseBean taskBean = t.getTaskBaseBean();
		boolean archived = taskBean.getIsArchivedFlag().equals("Y");
		String parentAccess = taskBean.getAccessList();
		if(parentAccess == null) parentAccess = "*";
		while(t != null && t.getParentObjKey() != t.getProjObjKey()) {
			// Each step up the chain is a separate task lookup; the overload below reads from a
			// prebuilt map instead.
			t = taskIF.getTaskBase(companyKey, t.getParentObjKey());
			archived = archived || t.getIsArchivedFlag().equals("Y");
			String pAccess = t.getTaskBaseBean().getAccessList();
			if(pAccess == null) pAccess = "*";
			// An unrestricted ancestor leaves the running list unchanged.
			if(pAccess.equals("*")) continue;
			if(parentAccess.equals("*")) {
				parentAccess = pAccess;
			} else {
				HashSet<String> a = new HashSet<>(Arrays.asList(pAccess.split(",")));
				HashSet<String> b = new HashSet<>(Arrays.asList(parentAccess.split(",")));
				b.retainAll(a);
				parentAccess = String.join(",", b);
			}
		}
		// The merged values are written into the bean taken from the starting task, and that bean
		// is returned.
		taskBean.setIsArchivedFlag(archived?"Y":"N");
		taskBean.setAccessList(parentAccess);
		return taskBean;
	}

	//Cache version
	private TaskBaseBean combineTaskParentPermission(Map<Integer, TaskBase> taskObjKeysTaskBaseMapping, TaskBase t) {
		// Same walk as the overload above, but parents come from a map keyed by task object key,
		// which buildFolderTreeV2 fills from the project's task list, so no query is made for each
		// level.
		TaskBaseBean taskBean = t.getTaskBaseBean();
		boolean archived = taskBean.getIsArchivedFlag().equals("Y");
		String parentAccess = taskBean.getAccessList();
		if(parentAccess == null) parentAccess = "*";
		while(t != null && t.getParentObjKey() != t.getProjObjKey()) {
			t = taskObjKeysTaskBaseMapping.get(t.getParentObjKey());
			archived = archived || t.getIsArchivedFlag().equals("Y");
			String pAccess = t.getTaskBaseBean().getAccessList();
			if(pAccess == null) pAccess = "*";
			if(pAccess.equals("*")) continue;
			if(parentAccess.equals("*")) {
				parentAccess = pAccess;
			} else {
				HashSet<String> a = new HashSet<>(Arrays.asList(pAccess.split(",")));
				HashSet<String> b = new HashSet<>(Arrays.asList(parentAccess.split(",")));
				b.retainAll(a);
				parentAccess = String.join(",", b);
			}
		}
		taskBean.setIsArchivedFlag(archived?"Y":"N");
		taskBean.setAccessList(parentAccess);
		return taskBean;
	}

	/**
	 * Attaches the task's merged permissions to a folder that is linked to a task (key > 0). Any
	 * lookup failure is logged and the folder is left without a task rather than failing the
	 * caller.
	 */
	private void findTaskForFolder(Folder f) {
		if(f.getTaskObjKey() > 0) {
			try {
				TaskBase t = taskIF.getTaskBase(f.getCompanyKey(), f.getTaskObjKey());
				TaskBaseBean tb = combineTaskParentPermission(t);
				f.setTask(tb);
			} catch (Exception e) {
				_cat.warn("no such task: " + f.getTaskObjKey(), e);
			}
		}
	}
	
	/**
	 * Gate used by every public folder read and write that takes a project. It throws
	 * ValidationException for an unknown company or user, or when the user's computed project role
	 * cannot browse the project.
	 */
	private void checkPermission(int companyKey, int userKey, int projObjKey) throws ValidationException, ServerException {
		Company company = companyIF.findCompany(companyKey);
		if(company == null) throw new ValidationException("No such company");
		User me = userIF.getUserByUserKey(company, userKey);
		if(me == null) throw new ValidationException("No such user");
		Project proj = projectIF.getProject(company, projObjKey);
		UserProjRole projRole = projectIF.computeUserProjRole(proj.getProjBase(), proj.getProjTeam(), me);
		if(!projRole.canBrowse()) {
			throw new ValidationException(String.format("User %d cannot browse project %d", userKey, projObjKey));
		}
	}
	
	/**
	 * Intersects the folder's access list with every restricted ancestor and ORs archived up to
	 * the folder whose parent is the project. Unlike the task version, a null list is not turned
	 * into "*". Results are written only after the whole chain is walked, so on any exception the
	 * folder keeps its own values and only an error is logged.
	 */
	@Override
	public void combineFolderParentPermission(Folder f) {
		try {
			Folder t = f;
			boolean archived = f.isArchived();
			String parentAccess = f.getAccessList();
			while(t != null && t.getParentObjKey() != t.getProjObjKey()) {
				t = folderDao.getFolder(t.getParentObjKey());
				archived = archived || t.isArchived();
				String pAccess = t.getAccessList();
				if(pAccess.equals("*")) continue;
				if(parentAccess.equals("*")) {
					parentAccess = pAccess;
				} else {
					HashSet<String> a = new HashSet<>(Arrays.asList(pAccess.split(",")));
					HashSet<String> b = new HashSet<>(Arrays.asList(parentAccess.split(",")));
					b.retainAll(a);
					parentAccess = String.join(",", b);
				}
			}
			f.setAccessList(parentAccess);
			f.setArchived(archived);
		} catch (Exception e) {
			_cat.error("Fail to combine folder parent permission: ", e);
		}
	}

	@Override
	public Folder getFolder(int companyKey, int userKey, int folderObjKey) throws ValidationException, ServerException {
		try {
			Folder f = folderDao.getFolder(folderObjKey);
			findTaskForFolder(f);
			return f;
		} catch(Exception e) {
			throw new ServerException(e);
		}
	}

	@Override
	public DocBaseFolder getDocBaseFolder(int companyKey, int userKey, int folderObjKey) throws ValidationException, ServerException {
		try {
			DocBaseFolder f = folderDao.getDocBaseFolder(folderObjKey);
			return f;
		} catch(Exception e) {
			throw new ServerException(e);
		}
	}

	/**
	 * True when any comma-separated key in the list parses to a sub-team the user belongs to; for
	 * example "3,7" with the user in sub-team 7 gives true. A parse error, a null list or a DAO
	 * failure all yield false, so a bad list grants nothing.
	 */
	private boolean isUserInSubTeam(String subTeamAccessList, int userKey) {
		try {
			List<ProjSubTeamBase> subTeams = projSubTeamDaoIF.loadProjSubTeamsByUserKey(userKey);
			for (String subTeamKey : subTeamAccessList.split(",")) {
				if(subTeams.stream().anyMatch(subTeam -> subTeam.getProjSubTeamKey() == Integer.parseInt(subTeamKey))) {
					return true;
				}
			}
			return false;
		} catch(Exception e) {
			return false;
		}
	}

	/**
	 * Keeps a folder when the user can manage or admin the project, the folder is open ("*"), the
	 * user ID is in its access list, or the user is in one of the sub-teams of the folder's
	 * doc-base record. Each folder costs a doc-base lookup, and only kept folders get their task
	 * attached.
	 */
	private List<Folder> checkAccessListPermission(int companyKey, int userKey, int projObjKey, List<Folder> input) throws ValidationException, ServerException {
		Company company = companyIF.findCompany(companyKey);
		User me = userIF.getUserByUserKey(company, userKey);
		Project proj = projectIF.getProject(company, projObjKey);
		UserProjRole projRole = projectIF.computeUserProjRole(proj.getProjBase(), proj.getProjTeam(), me);
		List<Folder> output = new ArrayList<>();
		for(Folder f: input) {
			String subTeamAccessList;
			try {
				DocBaseFolder docBaseFolder = getDocBaseFolder(company.getCompanyKey(), me.getUserKey(), f.getFolderObjKey());
				subTeamAccessList = docBaseFolder.getSubteamAccessList();
			} catch (Exception e) {
				// When the doc-base record cannot be read, this fixed list stands in for the
				// sub-team list, and isUserInSubTeam checks it like any other.
				subTeamAccessList = "-48763";
			}
			if(!projRole.canManage() && !projRole.canAdmin() && !f.getAccessList().equals("*") && !listIntersect(f.getAccessList(), me.getUserID()) && !isUserInSubTeam(subTeamAccessList, me.getUserKey())) {
				continue;
			}
			findTaskForFolder(f);
			output.add(f);
		}
		return output;
	}

	/**
	 * Doc-base variant of the filter: instead of sub-teams it grants access through membership in
	 * one of the folder's user groups (matched by group ID) or one of its organizations in the
	 * company OBS. Organization tokens that fail to parse become -1 before the lookup, and a null
	 * organization is skipped.
	 */
	private List<DocBaseFolder> checkAccessListPermissionForDocBase(int companyKey, int userKey, int projObjKey, List<DocBaseFolder> input) throws ValidationException, ServerException {
		Company company = companyIF.findCompany(companyKey);
		User me = userIF.getUserByUserKey(company, userKey);
		Project proj = projectIF.getProject(company, projObjKey);
		UserProjRole projRole = projectIF.computeUserProjRole(proj.getProjBase(), proj.getProjTeam(), me);
		CompanyOBS comOBS = resourceIF.getCompanyOBS(companyKey);
		List<UserGroup> userGroups = userIF.getUserGroupsByUserKey(companyKey, userKey);
		List<DocBaseFolder> output = new ArrayList<>();
		StringBuilder logInfo = new StringBuilder();
		for(DocBaseFolder f: input) {
			boolean isInFolderUserGroup = false;
			List<String> folderGroupIds = CtuUtil.makeTokens(f.getUserGroupAccessList(), ",");
			for (String folderGroupId: folderGroupIds) {
				for (UserGroup userGroup: userGroups) {
					if (folderGroupId.equals(userGroup.getGroupID())) isInFolderUserGroup = true;
				}
			}

			boolean isInFolderOrg = false;
			List<String> folderOrgKeys = CtuUtil.makeTokens(f.getOrgAccessList(), ",");
			for (String folderOrgKey : folderOrgKeys) {
				int orgKey = TMServerUtil.parseInt(folderOrgKey, -1);
				Organization org = comOBS.getOrganization(orgKey);
				if(org != null && org.hasPerson(userKey)) isInFolderOrg = true;
			}
			// One line per folder is collected and logged at info level after the loop, recording
			// why each folder passed or failed.
			logInfo.append("folder: ").append(f.getFolderName()).append(", isInFolderUserGroup: ").append(isInFolderUserGroup).append(", isInFolderOrg: ").append(isInFolderOrg).append("\n");
			if(!projRole.canManage() && !projRole.canAdmin() && !f.getAccessList().equals("*")
					&& !listIntersect(f.getAccessList(), me.getUserID()) && !isInFolderUserGroup && !isInFolderOrg) continue;
			output.add(f);
		}
		_cat.info(logInfo.toString());
		return output;
	}
	
	@Override
	public List<Folder> getFoldersByParent(int companyKey, int userKey, int projObjKey, int parentObjKey,
	                                       String folderType, int folderTypeKey) throws ValidationException, ServerException {
		// Fails fast with ValidationException before anything is loaded if the user cannot browse
		// the project.
		checkPermission(companyKey, userKey, projObjKey);
		List<Folder> folders = folderDao.loadFoldersByParent(companyKey, projObjKey, parentObjKey, folderType, folderTypeKey);
		return checkAccessListPermission(companyKey, userKey, projObjKey, folders);
	}

	@Override
	public List<DocBaseFolder> getDocBaseFolders(int companyKey, int userKey, int projObjKey, int parentObjKey,
												 String folderType, int folderTypeKey, boolean isDocBase) throws ValidationException, ServerException {
		// Every loaded folder's lists are logged before filtering, so the log shows folders the
		// user will not receive.
		checkPermission(companyKey, userKey, projObjKey);
		List<DocBaseFolder> folders = folderDao.loadDocBaseFolders(companyKey, projObjKey, parentObjKey, folderType, folderTypeKey);
		StringBuilder logInfo = new StringBuilder();
		logInfo.append("getDocBaseFolders:\n");
		for (DocBaseFolder folder : folders) {
			logInfo.append("folder name: ").append(folder.getFolderName()).append(", access: ").append(folder.getAccessList()).append(", subaccess: ").append(folder.getSubteamAccessList()).append(", orgaccess: ").append(folder.getOrgAccessList()).append("\n");
		}
		_cat.info(logInfo.toString());
		return checkAccessListPermissionForDocBase(companyKey, userKey, projObjKey, folders);
	}

	@Override
	public List<Folder> getFoldersByTask(int companyKey, int userKey, int projObjKey, int taskObjKey,
	                                     String folderType, int folderTypeKey) throws ValidationException, ServerException {
		// Same flow as getFoldersByParent, but selects folders linked to one task.
		checkPermission(companyKey, userKey, projObjKey);
		List<Folder> folders = folderDao.loadFoldersByTask(companyKey, projObjKey, taskObjKey, folderType, folderTypeKey);
		return checkAccessListPermission(companyKey, userKey, projObjKey, folders);
	}
	
	/**
	 * The root is synthetic: both its object key and parent key equal the project key. Top-level
	 * folders, whose parent key is the project key, therefore become its children in the tree
	 * maps, and the ancestor walks stop at it.
	 */
	@Override
	public Folder getRootFolder(int companyKey, int projObjKey, String folderType, int folderTypeKey) {
		Folder rootFolder = new Folder();
		rootFolder.setCompanyKey(companyKey);
		rootFolder.setProjObjKey(projObjKey);
		rootFolder.setFolderObjKey(projObjKey);
		rootFolder.setParentObjKey(projObjKey);
		Timestamp now = new Timestamp(System.currentTimeMillis());
		rootFolder.setCreatedAt(now);
		rootFolder.setLastModifiedAt(now);
		rootFolder.setFolderType(folderType);
		rootFolder.setFolderTypeKey(folderTypeKey);
		rootFolder.setFolderName("/");
		rootFolder.setAccessList("*");
		return rootFolder;
	}

	/**
	 * Doc-base root with every access list set to "*", so it is open on all four checks in
	 * isInAccessList.
	 */
	@Override
	public DocBaseFolder getDocBaseRootFolder(int companyKey, int projObjKey, String folderType, int folderTypeKey) {
		DocBaseFolder rootFolder = new DocBaseFolder();
		rootFolder.setCompanyKey(companyKey);
		rootFolder.setProjObjKey(projObjKey);
		rootFolder.setFolderObjKey(projObjKey);
		rootFolder.setParentObjKey(projObjKey);
		Timestamp now = new Timestamp(new java.util.Date().getTime());
		rootFolder.setCreatedAt(now);
		rootFolder.setLastModifiedAt(now);
		rootFolder.setFolderType(folderType);
		rootFolder.setFolderTypeKey(folderTypeKey);
		rootFolder.setFolderName("/");
		rootFolder.setAccessList("*");
		rootFolder.setUserGroupAccessList("*");
		rootFolder.setOrgAccessList("*");
		rootFolder.setSubteamAccessList("*");

		return rootFolder;
	}

	/**
	 * Depth-first fill of the tree under node. A child passes with manage or admin rights, an open
	 * list, or the user ID in its list; sub-teams are not consulted here. A hidden folder is not
	 * recursed into, so its whole subtree is dropped. Items always end up as a list, empty for
	 * leaves.
	 */
	private void getFolderNodeData(
		User me,
		UserProjRole projRole,
		Folder node,
		Map<Integer, List<Folder>> parentObjKey2SubFolders
	) {
		List<Folder> subFolders = parentObjKey2SubFolders.containsKey(node.getFolderObjKey())?parentObjKey2SubFolders.get(node.getFolderObjKey()):List.of();
		List<Folder> items = new ArrayList<>();
		for (Folder f: subFolders) {
			if(!projRole.canManage() && !projRole.canAdmin() && !f.getAccessList().equals("*") && !listIntersect(f.getAccessList(), me.getUserID())) continue;
			getFolderNodeData(me, projRole, f, parentObjKey2SubFolders);
			items.add(f);
			findTaskForFolder(f);
		}
		node.setItems(items);
	}

	/**
	 * Same result shape as buildFolderTree, but task permissions are merged from the project's own
	 * task list held in memory, and sub-team membership also grants access, as in getFolderNodes.
	 */
	@Override
	public List<Folder> buildFolderTreeV2(int companyKey, int userKey, int projObjKey, String folderType,
			int folderTypeKey) throws ValidationException, ServerException {
		checkPermission(companyKey, userKey, projObjKey);
		Company company = companyIF.findCompany(companyKey);
		User me = userIF.getUserByUserKey(company, userKey);
		Project proj = projectIF.getProject(company, projObjKey);
		UserProjRole projRole = projectIF.computeUserProjRole(proj.getProjBase(), proj.getProjTeam(), me);
		Folder treeRoot = getRootFolder(companyKey, projObjKey, folderType, folderTypeKey);
		treeRoot.setItems(new ArrayList<Folder>());
		// Keyed by task object key so combineTaskParentPermission can walk parents without
		// queries.
		Map<Integer, TaskBase> taskObjKeyTaskBaseMap = new HashMap<>();
		for(TaskBase task: proj.getTasks()) {
			taskObjKeyTaskBaseMap.put(task.getObjKey(), task);
		}
		// Groups every project folder by parent key; the root is found under the project key.
		Map<Integer, List<Folder>> parentObjKey2SubFolders = new HashMap<>();
		for(Folder f: folderDao.loadFoldersByProject(companyKey, projObjKey, folderType, folderTypeKey)) {
			if(!parentObjKey2SubFolders.containsKey(f.getParentObjKey())) {
				parentObjKey2SubFolders.put(f.getParentObjKey(), new ArrayList<>());
			}
			parentObjKey2SubFolders.get(f.getParentObjKey()).add(f);
		}
		Map<Integer, Folder> folderObjKeyFolderMap = new LinkedHashMap<>();
		folderObjKeyFolderMap.put(projObjKey, treeRoot);
		Set<Integer> folderObjKeysToGetChildren = new HashSet<Integer>(1);
		folderObjKeysToGetChildren.add(projObjKey);
		getFolderNodes(
			company,
			me,
			projRole,
			parentObjKey2SubFolders,
			treeRoot,
			taskObjKeyTaskBaseMap
		);

		List<Folder> tree = new ArrayList<>();
		tree.add(treeRoot);

		return tree;
	}

	//For V2 function
	private void getFolderNodes(
			Company company, User me, UserProjRole projRole, Map<Integer, List<Folder>> parentObjKey2SubFolders,
			Folder parentFolder,
			Map<Integer, TaskBase> taskObjKeyTaskBaseMap
	) {
		// Each visible child gets a fresh items list and is appended to the parent before the
		// recursion fills it. A folder whose task key is not in the map keeps no task.
		List<Folder> childFolders = parentObjKey2SubFolders.containsKey(parentFolder.getFolderObjKey()) ? parentObjKey2SubFolders.get(parentFolder.getFolderObjKey()) : List.of();

		for (Folder f: childFolders) {
			String subTeamAccessList;
			try {
				DocBaseFolder docBaseFolder = getDocBaseFolder(company.getCompanyKey(), me.getUserKey(), f.getFolderObjKey());
				subTeamAccessList = docBaseFolder.getSubteamAccessList();
			} catch (Exception e) {
				subTeamAccessList = "-48763";
			}
			// Same access rule as checkAccessListPermission, including the sub-team lookup, so a
			// hidden folder's subtree is never visited.
			if(!projRole.canManage() && !projRole.canAdmin() && !f.getAccessList().equals("*") && !listIntersect(f.getAccessList(), me.getUserID()) && !isUserInSubTeam(subTeamAccessList, me.getUserKey())) {
				continue;
			}
			f.setItems(new ArrayList<Folder>());
			parentFolder.getItems().add(f);
			if(f.getTaskObjKey() > 0) {
				TaskBase taskBase = taskObjKeyTaskBaseMap.get(f.getTaskObjKey());
				if(taskBase != null) {
					TaskBaseBean tb = combineTaskParentPermission(taskObjKeyTaskBaseMap, taskBase);
					f.setTask(tb);
				}
			}
			getFolderNodes(
					company,
					me,
					projRole,
					parentObjKey2SubFolders,
					f,
					taskObjKeyTaskBaseMap
			);
		}
	}

	private void getDocBaseFolderNodeData(
			User me,
			UserProjRole projRole,
			DocBaseFolder node,
			CompanyOBS comOBS,
			Set<String> userGroupIds,
			Map<Integer, List<DocBaseFolder>> parentObjKey2SubFolders
	) {
		// Depth-first fill for doc-base folders. The user's group IDs arrive as a set built once
		// by the caller.
		List<DocBaseFolder> subFolders = parentObjKey2SubFolders.containsKey(node.getFolderObjKey())?parentObjKey2SubFolders.get(node.getFolderObjKey()):List.of();
		List<Folder> items = new ArrayList<>();
		for (DocBaseFolder f: subFolders) {

			Set<String> folderGroupIds = new HashSet<>(CtuUtil.makeTokens(f.getUserGroupAccessList(), ","));
			// removeAll returns true when it removed something, so this is true exactly when the
			// folder's groups and the user's groups share an ID; for example {G1,G2} against {G2}
			// gives true. The copy made here is what gets modified.
			boolean isInFolderUserGroup = folderGroupIds.removeAll(userGroupIds);

			boolean isInFolderOrg = false;
			List<String> folderOrgKeys = CtuUtil.makeTokens(f.getOrgAccessList(), ",");
			for (String folderOrgKey : folderOrgKeys) {
				int orgKey = TMServerUtil.parseInt(folderOrgKey, -1);
				Organization org = comOBS.getOrganization(orgKey);
				if(org != null && org.hasPerson(me.getUserKey())) {
					isInFolderOrg = true;
					// One matching organization is enough, so the scan stops early.
					break;
				}
			}
			if(projRole.canManage() || projRole.canAdmin() || f.getAccessList().equals("*") || listIntersect(f.getAccessList(), me.getUserID()) || isInFolderUserGroup || isInFolderOrg) {
				getDocBaseFolderNodeData(me, projRole, f, comOBS, userGroupIds, parentObjKey2SubFolders);
				items.add(f);
			}
		}
		node.setItems(items);
	}

	/**
	 * Builds the tree without the sub-team check. Folders are loaded once for the project and
	 * type, and each kept folder's task is fetched through findTaskForFolder.
	 */
	@Override
	public List<Folder> buildFolderTree(int companyKey, int userKey, int projObjKey, String folderType,
			int folderTypeKey) throws ValidationException, ServerException {
		checkPermission(companyKey, userKey, projObjKey);
		Company company = companyIF.findCompany(companyKey);
		User me = userIF.getUserByUserKey(company, userKey);
		Project proj = projectIF.getProject(company, projObjKey);
		UserProjRole projRole = projectIF.computeUserProjRole(proj.getProjBase(), proj.getProjTeam(), me);
		Folder root = getRootFolder(companyKey, projObjKey, folderType, folderTypeKey);
		Map<Integer, List<Folder>> parentObjKey2SubFolders = new HashMap<>();
		for(Folder f: folderDao.loadFoldersByProject(companyKey, projObjKey, folderType, folderTypeKey)) {
			if(!parentObjKey2SubFolders.containsKey(f.getParentObjKey())) {
				parentObjKey2SubFolders.put(f.getParentObjKey(), new ArrayList<>());
			}
			parentObjKey2SubFolders.get(f.getParentObjKey()).add(f);
		}
		getFolderNodeData(me, projRole, root, parentObjKey2SubFolders);
		List<Folder> tree = new ArrayList<>();
		tree.add(root);
		return tree;
	}

	@Override
	public List<DocBaseFolder> buildDocBaseFolderTree(int companyKey, int userKey, int projObjKey, String folderType,
													  int folderTypeKey) throws ValidationException, ServerException {
		checkPermission(companyKey, userKey, projObjKey);
		Company company = companyIF.findCompany(companyKey);
		User me = userIF.getUserByUserKey(company, userKey);
		Project proj = projectIF.getProject(company, projObjKey);
		UserProjRole projRole = projectIF.computeUserProjRole(proj.getProjBase(), proj.getProjTeam(), me);
		DocBaseFolder root = getDocBaseRootFolder(companyKey, projObjKey, folderType, folderTypeKey);
		CompanyOBS comOBS = resourceIF.getCompanyOBS(companyKey);
		Set<String> userGroupIds = new HashSet<>();
		for (UserGroup g : userIF.getUserGroupsByUserKey(companyKey, userKey)) {
			userGroupIds.add(g.getGroupID());
		}
		Map<Integer, List<DocBaseFolder>> parentObjKey2SubFolders = new HashMap<>();
		// Doc-base folders are loaded for the whole company, not just the project; only those
		// whose parent chain reaches the project key through visible folders end up under the
		// root.
		for(DocBaseFolder f: folderDao.loadAllDocBaseFolders(companyKey, folderType, folderTypeKey)) {
			if(!parentObjKey2SubFolders.containsKey(f.getParentObjKey())) {
				parentObjKey2SubFolders.put(f.getParentObjKey(), new ArrayList<>());
			}
			parentObjKey2SubFolders.get(f.getParentObjKey()).add(f);
		}
		getDocBaseFolderNodeData(me, projRole, root, comOBS, userGroupIds, parentObjKey2SubFolders);
		List<DocBaseFolder> tree = new ArrayList<>();
		tree.add(root);
		return tree;
	}

	/**
	 * Hangs the folder hierarchy off a root named after the project and returns a list holding
	 * that root. A doc-holder project reads the company-wide doc-base folders, and any other
	 * project reads its own folders. Each reached folder's items are set to its child list from
	 * the adjacency map, and folders without children get an empty list. No access filtering is
	 * applied.
	 */
	@Override
	public List<Folder> getSortedProjectFolderPath(Project proj, String folderType, int folderTypeKey) {
		List<? extends Folder> folders = new ArrayList<>();
		if (proj.getProjBase().isDocHolder()) {
			folders = folderDao.loadAllDocBaseFolders(proj.getCompanykey(), folderType, folderTypeKey);
		} else {
			folders = folderDao.loadFoldersByProject(proj.getCompanykey(), proj.getProjObjKey(), folderType, folderTypeKey);
		}
		HashMap<Integer, List<Folder>> adj = new HashMap<Integer, List<Folder>>();
		for(Folder f: folders) {
			List<Folder> l = adj.computeIfAbsent(f.getParentObjKey(), k -> new ArrayList<Folder>());
			l.add(f);
		}
		// bfs
		Folder root = getRootFolder(proj.getCompanykey(), proj.getProjObjKey(), folderType, folderTypeKey);
		root.setFolderName(proj.getProjBase().getProjName());
		// Marks folders already queued so that a folder reached twice is expanded only once.
		HashSet<Integer> visited = new HashSet<Integer>();
		LinkedList<Folder> q = new LinkedList<Folder>();
		q.push(root);
		visited.add(root.getFolderObjKey());
		List<Folder> output = new ArrayList<Folder>();
		output.add(root);
		while(!q.isEmpty()) {
			int size = q.size();
			while(size-- > 0) {
				Folder f = q.pollFirst();
				if(adj.containsKey(f.getFolderObjKey())) {
					f.setItems(adj.get(f.getFolderObjKey()));
					for(Folder subFolder: adj.get(f.getFolderObjKey())) {
						if(visited.contains(subFolder.getFolderObjKey())) continue;
						visited.add(subFolder.getFolderObjKey());
						q.push(subFolder);
					}
				} else {
					f.setItems(new ArrayList<>());
				}
			}
		}
		output.sort(Comparator.comparing(Folder::getFolderName));
		return output;
	}

	/**
	 * True when the two comma-separated lists share a token. Tokens are not trimmed, so "a, b"
	 * holds " b", which does not match "b". A null or blank list on either side gives false; for
	 * example "u1,u2" against "u2" gives true.
	 */
	protected boolean listIntersect(String list1, String list2) {
		if(list1 == null || list2 == null || list1.trim().length() == 0 || list2.trim().length() == 0) return false;
		final Set<String> items1 = Arrays.stream(list1.split(",")).collect(Collectors.toSet());
		final Set<String> items2 = Arrays.stream(list2.split(",")).collect(Collectors.toSet());
		items1.retainAll(items2);
		return items1.size() > 0;
	}

	@Override
	public boolean isInAccessList(Folder folder, User me) {
		if(folder == null) return false;
		if (folder instanceof DocBaseFolder) {
			DocBaseFolder df = (DocBaseFolder)folder;
			return "*".equals(folder.getAccessList()) ||
					"*".equals(df.getSubteamAccessList()) ||
					"*".equals(df.getOrgAccessList()) ||
					"*".equals(df.getUserGroupAccessList()) ||
					listIntersect(folder.getAccessList(), me.getUserID()) ||
					listIntersect(df.getOrgAccessList(), "" + me.getOrgKey()) ||
					listIntersect(df.getSubteamAccessList(), me.getProjSubteams()) ||
					listIntersect(df.getUserGroupAccessList(), me.getUserGroups());
		} else {
			if(folder.getAccessList() == null) return false;
			return "*".equals(folder.getAccessList()) || listIntersect(folder.getAccessList(), me.getUserID());
		}
	}

	/**
	 * Touches the given folder's modification time, saves it, records it, then repeats with its
	 * parent. The recursion ends at the first exception, typically once the key is no longer a
	 * readable folder, and that exception is swallowed.
	 */
	private void updateFolderRecurse(int parentObjKey, List<Folder> folders) {
		try {
			Folder parent = folderDao.getFolder(parentObjKey);
			Timestamp now = new Timestamp(new java.util.Date().getTime());
			parent.setLastModifiedAt(now);
			folderDao.updateFolder(parent);
			folders.add(parent);
			updateFolderRecurse(parent.getParentObjKey(), folders);
		} catch(Exception e) {
			return;
		}
	}

	@Override
	public List<Folder> updateFolderParents(int parentObjKey) {
		List<Folder> result = new ArrayList<>();
		updateFolderRecurse(parentObjKey, result);
		Collections.reverse(result);
		return result;
	}

	@Override
	public Folder createFolder(int companyKey, int userKey, Folder folder) throws ValidationException, ServerException {
		// ValidationException from the permission check propagates unwrapped; anything thrown
		// inside the try below becomes ServerException.
		checkPermission(companyKey, userKey, folder.getProjObjKey());
		try {
			// A new object key is drawn from the shared "obj_key" sequence and an object reference
			// row is written for it right after the folder row.
			int folderObjKey = genKey.genKey("obj_key");
			folder.setFolderObjKey(folderObjKey);
			Timestamp now = new Timestamp(new java.util.Date().getTime());
			folder.setLastModifiedAt(now);
			folder.setCreatedAt(now);
			folderDao.createFolder(folder);
			objectDao.createObjRef(companyKey, folderObjKey, 4);
			// Ancestors are touched after the insert so their modification times reflect the new
			// child.
			updateFolderParents(folder.getParentObjKey());
			findTaskForFolder(folder);
			modLogDao.createModLog(companyKey, folder.getFolderObjKey(), userKey, LOG_CREATE_FOLDER);
			return folder;
		} catch (Exception e) {
			throw new ServerException(e);
		}
	}

	@Override
	public DocBaseFolder createDocBaseFolder(int companyKey, int userKey, DocBaseFolder folder) throws ValidationException, ServerException {
		checkPermission(companyKey, userKey, folder.getProjObjKey());
		try {
			int folderObjKey = genKey.genKey("obj_key");
			folder.setFolderObjKey(folderObjKey);
			Timestamp now = new Timestamp(new java.util.Date().getTime());
			folder.setLastModifiedAt(now);
			folder.setCreatedAt(now);
			folderDao.createDocBaseFolder(folder);
			objectDao.createObjRef(companyKey, folderObjKey, 4);
			updateFolderParents(folder.getParentObjKey());
			modLogDao.createModLog(companyKey, folder.getFolderObjKey(), userKey, LOG_CREATE_FOLDER);
			return folder;
		} catch (Exception e) {
			throw new ServerException(e);
		}
	}

	@Override
	public Folder updateFolder(int companyKey, int userKey, Folder folder) throws ValidationException, ServerException {
		// The folder is saved as given. Its ancestors are touched using the parent key it carries
		// now, and its task is reattached for the caller.
		checkPermission(companyKey, userKey, folder.getProjObjKey());
		try {
			Timestamp now = new Timestamp(new java.util.Date().getTime());
			folder.setLastModifiedAt(now);
			folderDao.updateFolder(folder);
			updateFolderParents(folder.getParentObjKey());
			findTaskForFolder(folder);
			modLogDao.createModLog(companyKey, folder.getFolderObjKey(), userKey, LOG_EDIT_FOLDER);
			return folder;
		} catch (Exception e) {
			throw new ServerException(e);
		}
	}

	@Override
	public DocBaseFolder updateDocBaseFolder(int companyKey, int userKey, DocBaseFolder folder) throws ValidationException, ServerException {
		checkPermission(companyKey, userKey, folder.getProjObjKey());
		try {
			Timestamp now = new Timestamp(new java.util.Date().getTime());
			folder.setLastModifiedAt(now);
			folderDao.updateDocBaseFolder(folder);
			updateFolderParents(folder.getParentObjKey());
			modLogDao.createModLog(companyKey, folder.getFolderObjKey(), userKey, LOG_EDIT_FOLDER);
			return folder;
		} catch (Exception e) {
			throw new ServerException(e);
		}
	}

	@Override
	public void deleteFolder(int companyKey, int userKey, Folder folder) throws ValidationException, ServerException {
		// Only the folder row is removed through the DAO and a log entry written; ancestors are
		// not touched here.
		checkPermission(companyKey, userKey, folder.getProjObjKey());
		try {
			folderDao.deleteFolder(folder);
			modLogDao.createModLog(companyKey, folder.getFolderObjKey(), userKey, LOG_DELETE_FOLDER);
		} catch (Exception e) {
			throw new ServerException(e);
		}
	}

	@Override
	public List<ModLog> getFolderLogs(int companyKey, int userKey, int folderObjKey) throws ValidationException, ServerException {
		try {
			Company company = companyIF.findCompany(companyKey);
			User me = userIF.getUserByUserKey(company, userKey);
			CtuResourceBundle rb = me.getResourceBundle();
			List<ModLog> logs = modLogDao.loadModLogsByObjKey(folderObjKey);
			for (ModLog log : logs) {
				log.setReason(rb.getString(log.getReason()));
			}

			return logs;
		} catch (Exception e) {
			throw new ServerException(e);
		}
	}

	@Override
	public JSONObject serialize(Folder folder) throws JSONException {
		JSONObject f = new JSONObject();
		f.put("folderObjKey", folder.getFolderObjKey());
		f.put("companyKey", folder.getCompanyKey());
		f.put("projObjKey", folder.getProjObjKey());
		f.put("taskObjKey", folder.getTaskObjKey());
		f.put("parentObjKey", folder.getParentObjKey());
		f.put("createdAt", folder.getCreatedAt());
		f.put("createdBy", folder.getCreatedBy());
		f.put("lastModifiedAt", folder.getLastModifiedAt());
		f.put("archived", folder.isArchived());
		f.put("folderType", folder.getFolderType());
		f.put("folderTypeKey", folder.getFolderTypeKey());
		f.put("folderName", folder.getFolderName());
		f.put("accessList", folder.getAccessList());
		if (folder.getTask() != null) {
			JSONObject t = new JSONObject();
			t.put("taskObjKey", folder.getTask().getTaskObjKey());
			t.put("taskName", folder.getTask().getTaskName());
			t.put("accessList", folder.getTask().getAccessList());
			t.put("userGroupAccessList", folder.getTask().getUserGroupAccessList());
			t.put("subTeamAccessList", folder.getTask().getSubTeamAccessList());
			t.put("orgAccessList", folder.getTask().getOrgAccessList());
			t.put("isArchivedFlag", folder.getTask().getIsArchivedFlag());
			f.put("task", t);
		}
		return f;
	}

	@Override
	public void checkWhetherFolderIsAccessibleForUser(Company company, User user, FormSetting<?> fs) throws ServerException, ValidationException {
		if (user.hasRole("super_user")) return;
		String fKey = "folderObjKey";
		String pKey = "pkey";
		String userId = user.getUserID();
		if (fs.containsKey(fKey)) {
			final int companyKey = company.getCompanyKey();
			final int userKey = user.getUserKey();
			final int folderObjKey = fs.getInt(fKey, 0);
			if(folderObjKey <= 0) throw new ServerException();

			// get all the ancestor folders
			List<Integer> ancestorFolderObjKeys = new ArrayList<Integer>();
			// Ancestors are inserted at index 0, so the list runs from the topmost reached folder
			// down to the requested one. The loop ends only when a getFolder call throws, and that
			// exception is swallowed.
			ancestorFolderObjKeys.add(folderObjKey);
			Folder folder = null;
			try {
				while(true) {
					folder = getFolder(companyKey, userKey, ancestorFolderObjKeys.get(0));
					folder = getFolder(companyKey, userKey, folder.getParentObjKey());
					ancestorFolderObjKeys.add(0, folder.getFolderObjKey());
				}
			} catch(Exception e) {
			}
			// check each ancestor folder
			for (Integer key : ancestorFolderObjKeys) {
				boolean isInFirstLayer = false;
				try {
					// A key that cannot be loaded is treated as the top layer and skipped rather
					// than denied.
					folder = getFolder(companyKey, userKey, key);
				} catch (Exception e) {
					// folder is in the top layer
					isInFirstLayer = true;
				}

				if (!isInFirstLayer) {
					if (folder == null) throw new ServerException();
					if (!isInAccessList(folder, user)) {
						boolean accessible = false;
						Project folderProject = projectIF.getProject(company, folder.getProjObjKey());
						if (folderProject != null) {
							UserProjRole folderProjRole = folderProject.getProjTeam().getUserProjRole(userId);
							if (folderProjRole != null && (folderProjRole.canAdmin() || folderProjRole.canManage())) accessible = true;
						}
						if (!accessible) {
							Project project;
							if (fs.containsKey(pKey)) {
								project = projectIF.getProject(company, fs.getInt(pKey, 0));
							} else {
								ProjectBase docCenter = projectIF.getCompanyDocCenter(companyKey);
								project = projectIF.getProject(company, docCenter.getProjObjKey());
							}
							UserProjRole userProjRole = project.getProjTeam().getUserProjRole(userId);
							if (userProjRole != null && (userProjRole.canAdmin() || userProjRole.canManage())) accessible = true;
						}
						if (!accessible) throw new ServerException();
					}
				}
			}
		}
	}

	@Override
	public int doesFolderNameExistInParentFolder(int companyKey, int userKey, int projObjKey, int parentFolderKey, String folderName) {
		int folderObjKey = -1;
		try {
			List<Folder> subFolders = getFoldersByParent(companyKey, userKey, projObjKey, parentFolderKey, "Doc", 0);
			if (subFolders != null && subFolders.size() > 0) {
				for (Folder folder : subFolders) {
					if(folder.getFolderName().equals(folderName) && !folder.isArchived()) {
						folderObjKey = folder.getFolderObjKey();
						break;
					}
				}
			}
		} catch (Exception e) {
			_cat.error("Unable to get sub folders", e);
		}
		return folderObjKey;
	}

	@Override
	public int createFolderForDragAndDrop(int companyKey, int userKey, int projObjKey, int parentFolderObjKey, Map<String, Integer> firstLayerFolderNameToObjKey, String folderPath) throws ServerException, SkipTemplateException, ValidationException {
		String slash = "/";
		if (!folderPath.equals("null")) {
			String[] folderArray = folderPath.substring(slash.length()).split(slash);
			for(int index = 0; index < folderArray.length; index++) {
				String folderName = folderArray[index];
				int currentFolderObjKey = doesFolderNameExistInParentFolder(companyKey, userKey, projObjKey, parentFolderObjKey, folderName);
				if(currentFolderObjKey != -1 && index > 0) {
					parentFolderObjKey = currentFolderObjKey;
				} else if (currentFolderObjKey != -1 && firstLayerFolderNameToObjKey.containsKey(folderName)) {
					parentFolderObjKey = firstLayerFolderNameToObjKey.get(folderName);
				} else {
					// New folders are open to everyone ("*"), unarchived, "Doc" type 0, and not
					// tied to a task; they take the PDF settings listed below.
					DocBaseFolder newFolder = new DocBaseFolder();
					newFolder.setCompanyKey(companyKey);
					newFolder.setProjObjKey(projObjKey);
					newFolder.setTaskObjKey(0);
					newFolder.setParentObjKey(parentFolderObjKey);
					newFolder.setCreatedBy(userKey);
					newFolder.setArchived(false);
					newFolder.setFolderType("Doc");
					newFolder.setFolderTypeKey(0);
					newFolder.setFolderName(folderName);
					newFolder.setAccessList("*");
					newFolder.setPDFConfidential(false);
					newFolder.setPDFDownloadable(true);
					newFolder.setPDFWatermarkUserFlag("N");
					newFolder.setPDFWatermarkTimeFlag("N");
					DocBaseFolder newParentFolder = createDocBaseFolder(companyKey, userKey, newFolder);
					parentFolderObjKey = newParentFolder.getFolderObjKey();
					if(index == 0) {
						firstLayerFolderNameToObjKey.put(folderName, parentFolderObjKey);
					}
				}
			}
		}
		return parentFolderObjKey;
	}
}
