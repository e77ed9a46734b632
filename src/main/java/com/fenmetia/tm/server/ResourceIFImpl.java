/*
 * Serves the organization trees (OBS), the resource category and skill-level tree (HRBS), human
 * resources, time codes, time reports with their audits, and resource usages, where type "E" is an
 * estimate, "R" a reservation and "P" a plan. Reads go through the DAOs. The trees and the usage
 * summaries are built once and then held in the inherited timestamped cache, and every write that
 * changes their source evicts them again: removeCachedObsTree and setCachedOBSUpdateTime for OBS
 * trees, removeCachedHRBSTree for the HRBS tree, and removeByPrefix for summaries. Query
 * conditions are passed to the DAOs as Literal SQL fragments that start with " AND", and
 * usageWhere qualifies their column names for resource-usage queries. Many page helpers return
 * nothing and instead fill lists or maps that the caller passes in.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.Literal;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.TimestampedObjectCacheManager;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.common.ValidationMessage;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.spring.transRetry.TransRetry;
import com.fenmetia.tm.app.AppConstants;
import com.fenmetia.tm.data.BiaDef;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.CompanyOBS;
import com.fenmetia.tm.data.Department;
import com.fenmetia.tm.data.HRBSRoot;
import com.fenmetia.tm.data.HumanResourceReservation;
import com.fenmetia.tm.data.OBSRoot;
import com.fenmetia.tm.data.Organization;
import com.fenmetia.tm.data.OrganizationBase;
import com.fenmetia.tm.data.ProjResource;
import com.fenmetia.tm.data.ProjTeam;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.Resource;
import com.fenmetia.tm.data.ResourceCategory;
import com.fenmetia.tm.data.ResourceCategoryBase;
import com.fenmetia.tm.data.ResourceUsage;
import com.fenmetia.tm.data.ResourceUsageSummary;
import com.fenmetia.tm.data.SkillLevel;
import com.fenmetia.tm.data.SkillLevelBase;
import com.fenmetia.tm.data.TMCalendar;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.TaskResourceUsage;
import com.fenmetia.tm.data.TimeCode;
import com.fenmetia.tm.data.TimeReport;
import com.fenmetia.tm.data.TimeSheetAudit;
import com.fenmetia.tm.data.TimeSheetAuditLog;
import com.fenmetia.tm.data.TimeSheetLog;
import com.fenmetia.tm.data.Topic;
import com.fenmetia.tm.data.TreeNode;
import com.fenmetia.tm.data.TreeRoot;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.UserBia;
import com.fenmetia.tm.data.UserBrief;
import com.fenmetia.tm.data.WorkMonthSettings;
import com.fenmetia.tm.data.dao.BiaDefDaoIF;
import com.fenmetia.tm.data.dao.OrganizationDaoIF;
import com.fenmetia.tm.data.dao.ResourceDaoIF;
import com.fenmetia.tm.data.dao.TMCalendarDaoIF;
import com.fenmetia.tm.data.dao.UsageDaoIF;
import com.fenmetia.tm.data.dao.UserDaoIF;
import com.fenmetia.tm.db.GenKey;
import com.fenmetia.tm.server.calendar.CalendarHelper;
import com.fenmetia.tm.server.file.UploadedFile;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.webmacro.servlet.WebContext;

/**
 * Keeps the OBS trees ("OBS_<companyKey>_<orgType>[_F]"), the company HRBS tree ("HRBS_<companyKey>")
 * and resource-usage summaries ("RUS_<companyKey>_<projKey>_<dataType>") in its timestamped cache.
 */
@Service
public class ResourceIFImpl extends TimestampedObjectCacheManager<String, Object> implements ResourceIF {
	/**
	 * The logger is named after the ResourceIF interface. Its only use is in getDirectBossByUser,
	 * which logs when an OBS tree cannot be built.
	 */
	private static final Logger logger = LoggerFactory.getLogger(ResourceIF.class);

	/**
	 * Each cached value's key starts with one of these prefixes. That lets removeByPrefix drop a
	 * whole family of entries, for example all summaries of one project, without touching the
	 * trees.
	 */
	private static final String OBS_PREFIX = "OBS_";
	private static final String HRBS_PREFIX = "HRBS_";
	private static final String RUS_PREFIX = "RUS_";
	private static final String ESTIMATE_PREFIX = "EST_";

	/**
	 * Data access for categories, skill levels, resources, time codes, time reports, audits and
	 * resource usages; most queries of this class go through this DAO.
	 */
	@Autowired
	private ResourceDaoIF resourceDao;
	/**
	 * Loads and writes organization rows, including the directed-by lists of departments and their
	 * sequence numbers.
	 */
	@Autowired
	private OrganizationDaoIF organizationDao;
	/**
	 * Supplies the UserBrief rows that loadOrganizations groups into the OBS tree, and the full
	 * User rows that loadUser reads.
	 */
	@Autowired
	private UserDaoIF userDao;
	@Autowired
	private UsageDaoIF usageDao;
	@Autowired
	private TMCalendarDaoIF tmCalendarDao;
	@Autowired
	private BiaDefDaoIF biaDefDao;
	/**
	 * Hands out new keys by sequence name ("obj_key", "res_key", "timecode_key", "user_key",
	 * "resource_est").
	 */
	@Autowired
	private GenKey genKey;
	/**
	 * Used by createPersonnels to open a login account and by updatePersonnels to write the
	 * changed user.
	 */
	@Autowired
	private UserIF userIF;
	/**
	 * Supplies the projects a user can manage, for the member and project filters below.
	 */
	@Autowired
	private ProjectIF projectIF;
	/**
	 * Read only by getHasNoUnarchivedFirstTierTopicProjKeyList.
	 */
	@Autowired
	private TopicIF topicIF;
	/**
	 * Read only by getTaskResourceUsage(Company, int) to turn a task key into its TaskBase.
	 */
	@Autowired
	private TaskIF taskIF;
	/**
	 * Read only by createOBSAllFromLdap to load the company for the LDAP query.
	 */
	@Autowired
	private CompanyIF companyIF;
	/**
	 * Gives the company calendar whose holidays count as zero working hours in the availability
	 * methods.
	 */
	@Autowired
	private CalendarIF calendarIF;
	/**
	 * Reads the company's LDAP organizations and personnel for createOBSAllFromLdap.
	 */
	@Autowired
	private com.fenmetia.tm.server.ldap.LdapQuery ldapQuery;

	/**
	 * Every key written through put, so that removeByPrefix can find entries by prefix. The put,
	 * remove and clear overrides keep this set in step with the cache. A concurrent set is used
	 * because several requests may write the cache at the same time.
	 */
	private final Set<String> cachedKeys = java.util.concurrent.ConcurrentHashMap.newKeySet();

	/**
	 * The conditions of listPersonnelByCond: which organization to list and whether archived
	 * personnel and the organization's subtree are included.
	 */
	public static class ListingPersonnelCond {
		/**
		 * The three conditions are set once in the constructor; the class has no setters.
		 */
		private int orgKey;
		private boolean includeSubtree;
		private boolean includeArchived;

		public ListingPersonnelCond(int orgKey, boolean includeSubtree, boolean includeArchived) {
			this.orgKey = orgKey;
			this.includeSubtree = includeSubtree;
			this.includeArchived = includeArchived;
		}

		public int getOrgKey() {
			return orgKey;
		}

		public boolean isIncludeSubtree() {
			return includeSubtree;
		}

		public boolean isIncludeArchived() {
			return includeArchived;
		}
	}

	@Override
	public void start() {
	}

	/**
	 * The clear override empties both the cache and cachedKeys, so no key is left behind for
	 * removeByPrefix.
	 */
	@Override
	public void stop() {
		clear();
	}

	// ---------------------------------------------------------------- OBS trees

	private static String obsCacheKey(int companyKey, int orgType, boolean isFullTree) {
		// Builds a key such as "OBS_5_1_F" for company 5, type 1 and the full tree. The same key
		// without "_F" holds the tree that leaves out suspended organizations and archived people.
		return OBS_PREFIX + companyKey + "_" + orgType + (isFullTree ? "_F" : "");
	}

	/**
	 * The second argument is used as the organization type of the key. Both the full and the
	 * filtered tree of that type are evicted, so the next getOBSTree call rebuilds them.
	 */
	@Override
	public void removeCachedObsTree(int companyKey, int userKey) {
		remove(obsCacheKey(companyKey, userKey, false));
		remove(obsCacheKey(companyKey, userKey, true));
	}

	/**
	 * Hands the cache manager's applyFunctor a predicate that is false for each OBSRoot and true
	 * for any other cached value. Every method here that changes organizations or directed-by
	 * lists calls this after writing.
	 */
	@Override
	public void setCachedOBSUpdateTime() {
		applyFunctor(value -> !(value instanceof OBSRoot));
	}

	@Override
	public OBSRoot getOBSTree(int companyKey, int userKey, boolean isFullTree) throws ServerException {
		// userKey fills the type slot of the cache key, and loadOrganizations also reads it as the
		// organization type. So a caller passes 0, 1 or 2 here, as getCompanyOBS and
		// listPersonnelByCond do.
		String key = obsCacheKey(companyKey, userKey, isFullTree);
		OBSRoot obs = (OBSRoot) get(key);
		// A null from the cache is taken as a miss. The tree is then built from the database and
		// stored, so later calls share the one instance until it is evicted.
		if (obs == null) {
			obs = new OBSRoot(companyKey, loadOrganizations(companyKey, userKey, isFullTree));
			put(key, obs);
		}
		return obs;
	}

	@Override
	public OBSRoot<? extends OrganizationBase> getOBSTree(int companyKey, int userKey) throws ServerException {
		return getOBSTree(companyKey, userKey, false);
	}

	/**
	 * The organizations of one type (0 internal, 1 vendor, 2 customer) with their personnel. The
	 * full tree keeps suspended organizations and archived personnel.
	 */
	private List<Organization<OrganizationBase>> loadOrganizations(int companyKey, int orgType, boolean isFullTree) {
		// Personnel are grouped by organization key first, so that each organization below only
		// has to look up its own list.
		Map<Integer, List<UserBrief>> personnel = new HashMap<>();
		for (UserBrief ub : userDao.loadUserBriefsByCompanyKey(companyKey)) {
			// Only people of the requested type are kept. An archived person ("Y") is kept only in
			// the full tree.
			if (ub.getOrgType() == orgType && (isFullTree || !"Y".equals(ub.getIsArchivedFlag()))) {
				personnel.computeIfAbsent(ub.getOrgKey(), k -> new ArrayList<>()).add(ub);
			}
		}
		List<Organization<OrganizationBase>> orgs = new ArrayList<>();
		// The type picks the DAO list: vendors for the vendor type, customers for the customer
		// type, and departments for any other value, the internal type 0 included.
		List<? extends OrganizationBase> bases = orgType == AppConstants.OBS_ORGANIZATION_TYPE_VENDOR
				? organizationDao.loadAllVendors(companyKey)
				: orgType == AppConstants.OBS_ORGANIZATION_TYPE_CUSTOMER ? organizationDao.loadAllCustomers(companyKey)
				: organizationDao.loadAllDepartments(companyKey);
		for (OrganizationBase ob : bases) {
			// A suspended organization (status "S") is left out of the filtered tree, together
			// with its personnel.
			if (isFullTree || !"S".equals(ob.getStatus())) {
				// An organization with no personnel gets an empty list. The list is then ordered
				// by each person's sequence number in place, so the tree shows people in their set
				// order.
				List<UserBrief> users = personnel.getOrDefault(ob.getOrgObjKey(), new ArrayList<>());
				users.sort(Comparator.comparingInt(UserBrief::getSeqNO));
				orgs.add(new Organization<>(ob, users));
			}
		}
		return orgs;
	}

	@Override
	public CompanyOBS getCompanyOBS(int companyKey) throws ServerException {
		// Builds the three trees without suspended or archived entries. Each one is cached under
		// its own type key, so a second call reads all three from the cache.
		return new CompanyOBS(getOBSTree(companyKey, AppConstants.OBS_ORGANIZATION_TYPE_INTERNAL),
				getOBSTree(companyKey, AppConstants.OBS_ORGANIZATION_TYPE_VENDOR),
				getOBSTree(companyKey, AppConstants.OBS_ORGANIZATION_TYPE_CUSTOMER));
	}

	@Override
	public Organization getOrganizationRoot(int companyKey, int userKey, boolean isFullTree) throws ServerException {
		// Key 0 is the root of each tree. The root's personnel are the people attached directly to
		// the company rather than to a department.
		return getOBSTree(companyKey, userKey, isFullTree).getOrganization(0);
	}

	@Override
	public Organization getOrganizationRoot(int companyKey, int userKey) throws ServerException {
		return getOrganizationRoot(companyKey, userKey, false);
	}

	@Override
	public List<UserBrief> getIndependentPersonnels(int companyKey, int userKey, boolean isFullTree) throws ServerException {
		Organization root = getOrganizationRoot(companyKey, userKey, isFullTree);
		// A missing root gives an empty list instead of null, so callers can iterate without a
		// check.
		return root == null ? new ArrayList<>() : makeSortPersonsListBySeqNo(root.getPersonnels());
	}

	@Override
	public void recordTreeLayer(Map<Integer, Integer> organizationMap, TreeRoot obsRoot) {
		for (Object o : obsRoot.getNodeTree()) {
			TreeNode node = (TreeNode) o;
			// The layer of a node is the length of its chain in the tree, so a deeper organization
			// gets a larger number. Pages use this for indenting.
			organizationMap.put(node.getNodeKey(), obsRoot.getTreeNodeChain(node.getNodeKey()).size());
		}
	}

	@Override
	public void recordTreeLayerByOrgKeyList(OBSRoot obsRoot, List<Integer> subtreeOrgKeys, Map<Integer, Integer> organizationMap) {
		for (Integer orgKey : subtreeOrgKeys) {
			// Keys that are not in this tree are skipped instead of failing, so a list taken from
			// another tree can be passed in.
			if (obsRoot.hasNode(orgKey)) {
				organizationMap.put(orgKey, obsRoot.getTreeNodeChain(orgKey).size());
			}
		}
	}

	@Override
	public void refreshTreeNodeOpenFlag(TreeRoot obsRoot, int rootKey) {
		// Opens every node on the chain of rootKey, so that node is visible when the page shows
		// only opened branches.
		for (Object o : obsRoot.getTreeNodeChain(rootKey)) {
			((TreeNode) o).setOpen(true);
		}
	}

	@Override
	public void expandTreeNodes(TreeRoot obsRoot, int orgKey, boolean openFlag) {
		// Only the one node changes; its children keep their own open flag.
		if (obsRoot.hasNode(orgKey)) {
			obsRoot.getTreeNode(orgKey).setOpen(openFlag);
		}
	}

	@Override
	public void expandAllTreeNodes(TreeRoot obsRoot, int rootKey, boolean openFlag) {
		// An unknown root is ignored. Otherwise the root and all its descendants get the same
		// flag, which expands or collapses the whole branch.
		if (!obsRoot.hasNode(rootKey)) {
			return;
		}
		obsRoot.getTreeNode(rootKey).setOpen(openFlag);
		for (Object o : obsRoot.getAllChildren(rootKey)) {
			((TreeNode) o).setOpen(openFlag);
		}
	}

	@Override
	public void doFocusCheck(Map focusMap, Organization parentNode, TreeRoot obsRoot) {
		int key = parentNode.getKey();
		// Marks the node itself and every node on its chain as focused, and opens each of them.
		// The page can then show the organization with its ancestors expanded.
		focusMap.put(String.valueOf(key), Boolean.TRUE);
		for (Object o : obsRoot.getTreeNodeChain(key)) {
			TreeNode node = (TreeNode) o;
			node.setOpen(true);
			focusMap.put(String.valueOf(node.getNodeKey()), Boolean.TRUE);
		}
	}

	@Override
	public void makeResultList(OBSRoot obsRoot, int nodeKey, List resultList, boolean isFullTree) {
		// Visits the tree depth first, parent before children, so resultList comes out in display
		// order. An unknown key adds nothing.
		Organization org = obsRoot.getOrganization(nodeKey);
		if (org == null) {
			return;
		}
		resultList.add(org);
		// The filtered variant asks only for active child organizations, so a suspended one is
		// left out together with its whole subtree.
		List<Organization> children = isFullTree ? obsRoot.getChildOrganizations(nodeKey)
				: obsRoot.getActiveChildOrganizations(nodeKey);
		for (Organization child : children) {
			makeResultList(obsRoot, child.getKey(), resultList, isFullTree);
		}
	}

	@Override
	public void getManagedInternalOrgListByUser(OBSRoot obsRoot, List orgList, User user, boolean isFullTree,
			Map<Integer, Integer> orgMap) throws ServerException {
		// Each managed organization is expanded to its subtree. orgMap holds the keys already
		// added with their layer, so an organization under two managed branches is listed only
		// once.
		for (Organization org : getManagedOrgs(obsRoot, user)) {
			List sub = new ArrayList();
			makeResultList(obsRoot, org.getKey(), sub, isFullTree);
			for (Object o : sub) {
				Organization so = (Organization) o;
				if (!orgMap.containsKey(so.getKey())) {
					orgMap.put(so.getKey(), obsRoot.getTreeNodeChain(so.getKey()).size());
					orgList.add(so);
				}
			}
		}
	}

	/**
	 * The organizations a user manages: all of them for a super user, else the organizations whose
	 * directed-by list names the user, and the user's own organization when the user supervises it.
	 */
	private List<Organization> getManagedOrgs(OBSRoot obsRoot, User user) {
		// Organizations without an orgBase are skipped, so none of the checks below can meet a
		// null.
		List<Organization> result = new ArrayList<>();
		for (Object o : obsRoot.getAllOrganizations()) {
			Organization org = (Organization) o;
			if (org.getOrgBase() == null) {
				continue;
			}
			// && binds tighter than ||, so there are three separate cases. A super user matches
			// the organization with key 0. Any user matches a department whose directed-by list
			// names the user's key. An organization supervisor matches their own organization.
			if (user.isSuperUser() && org.getKey() == 0
					|| org.getOrgBase() instanceof Department && isListed(((Department) org.getOrgBase()).getDirectedByList(), user.getUserKey())
					|| user.isOrgSupervisor() && org.getKey() == user.getOrgKey()) {
				result.add(org);
			}
		}
		return result;
	}

	private static boolean isListed(String keyList, int userKey) {
		// Compares whole tokens, so user 12 does not match a list "112,120".
		return keyList != null && tokens(keyList).contains(String.valueOf(userKey));
	}

	private static List<String> tokens(String commaList) {
		List<String> list = new ArrayList<>();
		// Splits on commas, trims every piece and drops empty ones. For example " 3, ,7 " gives
		// ["3","7"]. The string must not be null; the callers pass StringUtils.defaultString.
		for (String s : StringUtils.split(commaList, ",")) {
			if (!s.trim().isEmpty()) {
				list.add(s.trim());
			}
		}
		return list;
	}

	@Override
	public void makeSortedOrgList(OBSRoot obsRoot, int rootKey, List sortedOrgList, boolean isFullTree) {
		// The same as the filtered branch of makeResultList: the subtree of rootKey in display
		// order.
		makeResultList(obsRoot, rootKey, sortedOrgList, isFullTree);
	}

	@Override
	public void makeMoveToList(OBSRoot obsRoot, int rootKey, List moveToList, List orgList, List personList) {
		// orgList may hold Organization objects or keys in any form whose text parses as an int.
		// Each key's descendants join the moving set as well.
		Set<Integer> moving = new HashSet<>();
		for (Object o : orgList) {
			int key = o instanceof Organization ? ((Organization) o).getKey() : Integer.parseInt(String.valueOf(o));
			moving.add(key);
			for (Object c : obsRoot.getAllChildOrganizations(key)) {
				moving.add(((Organization) c).getKey());
			}
		}
		// Every active organization under rootKey is a candidate, except those in the moving set.
		// So no organization is offered as a target that would lie inside what is being moved.
		List all = new ArrayList();
		makeResultList(obsRoot, rootKey, all, false);
		for (Object o : all) {
			if (!moving.contains(((Organization) o).getKey())) {
				moveToList.add(o);
			}
		}
	}

	@Override
	public List makeSortOrgsListBySeqNo(List orgList) {
		List sorted = new ArrayList(orgList);
		// Orders by the seqNO of each organization's base. The input list is copied, not sorted in
		// place.
		sorted.sort(Comparator.comparingInt(o -> ((Organization) o).getOrgBase().getSeqNO()));
		return sorted;
	}

	@Override
	public List<UserBrief> makeSortPersonsListBySeqNo(List personList) {
		List<UserBrief> sorted = new ArrayList<>();
		// A null list gives an empty result instead of failing.
		if (personList != null) {
			sorted.addAll(personList);
		}
		sorted.sort(Comparator.comparingInt(UserBrief::getSeqNO));
		return sorted;
	}

	@Override
	public List makeSortKeyListBySeqNo(List keyList) {
		List sorted = new ArrayList(keyList);
		// Orders by the numeric value of each key, so "10" comes after "9", which a plain string
		// sort would put first. Despite the method name, seqNO is not read here.
		Collections.sort(sorted, Comparator.comparingInt(k -> Integer.parseInt(String.valueOf(k))));
		return sorted;
	}

	@Override
	public List<Organization> makeSortList(OBSRoot obsRoot, List orgList) {
		// The keys are collected into a set first. The result then follows the tree's own node
		// order, whatever order orgList had.
		Set<Integer> keys = new HashSet<>();
		for (Object o : orgList) {
			keys.add(o instanceof Organization ? ((Organization) o).getKey() : Integer.parseInt(String.valueOf(o)));
		}
		List<Organization> result = new ArrayList<>();
		for (Object n : obsRoot.getAllNodesInOrder()) {
			TreeNode node = (TreeNode) n;
			if (keys.contains(node.getNodeKey())) {
				result.add((Organization) node.getValue());
			}
		}
		return result;
	}

	@Override
	public void checkOrganization(int companyObjKey, OBSRoot obsRoot, Organization org, boolean checkFlag, Map checkMap,
			Map truecheckMap) {
		// Sets the organization and every descendant, with their active personnel, to the same
		// flag. Then the ancestors are rechecked, since a parent's box depends on its children.
		changeOrganizationCheck(org, checkFlag, checkMap, truecheckMap);
		for (Organization child : (List<Organization>) obsRoot.getAllChildOrganizations(org.getKey())) {
			changeOrganizationCheck(child, checkFlag, checkMap, truecheckMap);
		}
		examineParentCheck(org.getTreeParentObjKey(), obsRoot, org, checkMap, truecheckMap);
	}

	@Override
	public void changeOrganizationCheck(Organization parentOrg, boolean checkFlag, Map checkMap, Map truecheckMap) {
		// Check-map keys carry a type letter: "O<orgKey>" for organizations and "U<userKey>" for
		// people. truecheckMap keeps only the organizations that are checked.
		String key = "O" + parentOrg.getKey();
		checkMap.put(key, checkFlag);
		if (checkFlag) {
			truecheckMap.put(key, Boolean.TRUE);
		} else {
			truecheckMap.remove(key);
		}
		// Archived people are not touched, because isAllChildrenCheck also looks at active
		// personnel only.
		for (UserBrief ub : (List<UserBrief>) parentOrg.getActivePersonnels()) {
			changePersonnelCheck(ub.getUserKey(), checkFlag, checkMap);
		}
	}

	@Override
	public void changeParentCheck(Organization childOrg, boolean checkFlag, Map checkMap) {
		// Only the parent's box is set; the parent's other children are not read.
		checkMap.put("O" + childOrg.getTreeParentObjKey(), checkFlag);
	}

	@Override
	public void changePersonnelCheck(int userObjKey, boolean checkFlag, Map checkMap) {
		// Uses the "U" prefix that isAllChildrenCheck reads back.
		checkMap.put("U" + userObjKey, checkFlag);
	}

	@Override
	public void examineParentCheck(int currOrgKey, OBSRoot obsRoot, Organization org, Map checkMap, Map trueCheckMap) {
		// Walks upward from currOrgKey. Each ancestor becomes checked only when all its active
		// children and active personnel are checked.
		Organization parent = obsRoot.getOrganization(currOrgKey);
		while (parent != null && parent.getKey() != org.getKey()) {
			boolean all = isAllChildrenCheck(parent, obsRoot, checkMap, trueCheckMap);
			checkMap.put("O" + parent.getKey(), all);
			// Key 0 is the root. The loop stops there instead of asking for the parent of the
			// root.
			if (parent.getKey() == 0) {
				break;
			}
			org = parent;
			// The visited node becomes the child that the next step compares against, so the walk
			// stops if the tree ever leads back to it.
			parent = obsRoot.getOrganization(parent.getTreeParentObjKey());
		}
	}

	@Override
	public boolean isAllChildrenCheck(Organization org, OBSRoot obsRoot, Map checkMap, Map truecheckMap) {
		// A missing entry counts as unchecked, because only Boolean.TRUE passes.
		for (Organization child : (List<Organization>) obsRoot.getActiveChildOrganizations(org.getKey())) {
			if (!Boolean.TRUE.equals(checkMap.get("O" + child.getKey()))) {
				return false;
			}
		}
		for (UserBrief ub : (List<UserBrief>) org.getActivePersonnels()) {
			if (!Boolean.TRUE.equals(checkMap.get("U" + ub.getUserKey()))) {
				return false;
			}
		}
		return true;
	}

	@Override
	public void recordWhetherOrgIsEmpty(Map emptyMap, OBSRoot trimOBS, List<Organization> orgList, boolean isFullTree,
			boolean isCheck) {
		for (Organization org : orgList) {
			// An organization is empty when it has no personnel and no child organizations. The
			// full tree counts archived people and suspended children; the filtered one does not.
			List<UserBrief> persons = isFullTree ? org.getPersonnels() : org.getActivePersonnels();
			boolean empty = (persons == null || persons.isEmpty())
					&& (isFullTree ? trimOBS.getChildOrganizations(org.getKey()) : trimOBS.getActiveChildOrganizations(org.getKey())).isEmpty();
			// With isCheck the flag is inverted, so the map then tells which organizations are not
			// empty.
			emptyMap.put(String.valueOf(org.getKey()), isCheck ? !empty : empty);
		}
	}

	@Override
	public List getAllPersonnelsFromOBS(OBSRoot obs, Organization rootNode) {
		// Collects the active personnel of the root and of every active descendant. Suspended
		// organizations are skipped along with their people.
		List persons = new ArrayList(rootNode.getActivePersonnels());
		for (Organization org : (List<Organization>) obs.getAllActiveChildOrganizations(rootNode.getKey())) {
			persons.addAll(org.getActivePersonnels());
		}
		return persons;
	}

	@Override
	public void getAllChildOrgs(List orgKeyList, OBSRoot OBS, List orgList) {
		for (Object k : orgKeyList) {
			Organization org = OBS.getOrganization(Integer.parseInt(String.valueOf(k)));
			if (org != null) {
				getAllChildOrgs(OBS, org, orgList);
			}
		}
	}

	@Override
	public void getAllChildOrgs(OBSRoot OBS, Organization parent, List orgList) {
		// Uses equals-based contains, so an organization already in the list, for example from an
		// earlier call, is not added twice.
		if (!orgList.contains(parent)) {
			orgList.add(parent);
		}
		for (Object child : OBS.getAllChildOrganizations(parent.getKey())) {
			if (!orgList.contains(child)) {
				orgList.add(child);
			}
		}
	}

	@Override
	public List<Organization> getAllChildOrgs(User user, OBSRoot OBS) {
		List<Organization> orgs = new ArrayList<>();
		// A user whose organization is not in this tree gets an empty list.
		Organization org = OBS.getOrganization(user.getOrgKey());
		if (org != null) {
			getAllChildOrgs(OBS, org, orgs);
		}
		return orgs;
	}

	@Override
	public List<Organization> getManagedOrgList(Company company, User user, boolean includeSubtree) throws ServerException {
		// The tree is chosen by the user's organization type. Without includeSubtree each managed
		// organization is listed once, without its descendants.
		OBSRoot obs = getOBSTree(company.getCompanyKey(), user.getOrgType());
		List<Organization> result = new ArrayList<>();
		for (Organization org : getManagedOrgs(obs, user)) {
			if (includeSubtree) {
				getAllChildOrgs(obs, org, result);
			} else if (!result.contains(org)) {
				result.add(org);
			}
		}
		return result;
	}

	@Override
	public int computeActivePersonnels(OBSRoot OBS, int organizationKey, List treeSearchResults) {
		// An unknown organization counts 0 and adds nothing. Otherwise the active people of its
		// subtree are counted and, if a list is given, appended to it.
		Organization org = OBS.getOrganization(organizationKey);
		if (org == null) {
			return 0;
		}
		List persons = getAllPersonnelsFromOBS(OBS, org);
		if (treeSearchResults != null) {
			treeSearchResults.addAll(persons);
		}
		return persons.size();
	}

	@Override
	public List<Integer> getHigherOrgKeyList(OBSRoot OBS, int tragetOrgKey, List<Integer> orgList) throws ServerException {
		// Adds each key on the organization's chain except the target itself, skipping keys
		// already in orgList, so the list can be reused across calls.
		for (Object o : OBS.getOrganizationChain(tragetOrgKey)) {
			int key = ((TreeNode) o).getNodeKey();
			if (key != tragetOrgKey && !orgList.contains(key)) {
				orgList.add(key);
			}
		}
		return orgList;
	}

	@Override
	public boolean hasActivePersonnels(List personnelList, OBSRoot OBS, List orgList, List userList) {
		// userList holds the people to leave out, as User or UserBrief. They are collected by user
		// key.
		Set<Integer> archived = new HashSet<>();
		for (Object u : userList) {
			archived.add(u instanceof User ? ((User) u).getUserKey() : ((UserBrief) u).getUserKey());
		}
		for (Object o : orgList) {
			// Entries may be Organization objects or keys. A key that is not in the tree is
			// skipped.
			Organization org = o instanceof Organization ? (Organization) o : OBS.getOrganization(Integer.parseInt(String.valueOf(o)));
			if (org == null) {
				continue;
			}
			for (UserBrief ub : (List<UserBrief>) org.getActivePersonnels()) {
				if (!archived.contains(ub.getUserKey())) {
					personnelList.add(ub);
				}
			}
		}
		return !personnelList.isEmpty();
	}

	// ---------------------------------------------------------------- organizations

	@Override
	public Map<Integer, OrganizationBase> getOrgKeyM2OrganizationBases(int companyKey) {
		// A LinkedHashMap keeps the DAO's order, so iterating the result lists organizations as
		// they were loaded.
		Map<Integer, OrganizationBase> map = new LinkedHashMap<>();
		for (OrganizationBase ob : organizationDao.loadAllOrganizations(companyKey)) {
			map.put(ob.getOrgObjKey(), ob);
		}
		return map;
	}

	@Override
	public List<OrganizationBase> getOrganizationBases(int comKey) {
		return organizationDao.loadAllOrganizations(comKey);
	}

	@Override
	public String getOrgName(int companyKey, int organizationKey) {
		// An unknown key gives an empty name instead of null.
		OrganizationBase ob = getOrganizationBaseByOrgObjKey(companyKey, organizationKey);
		return ob == null ? "" : ob.getName();
	}

	@Override
	public String getOrgName(int companyKey, int organizationKey, int userKey) {
		// Prefers the cached tree. If the organization is not in it, or the tree cannot be built,
		// the name is read from the database.
		try {
			Organization org = getOBSTree(companyKey, userKey).getOrganization(organizationKey);
			return org == null ? getOrgName(companyKey, organizationKey) : org.getName();
		} catch (ServerException e) {
			return getOrgName(companyKey, organizationKey);
		}
	}

	@Override
	public OrganizationBase getOrganizationBaseByOrgObjKey(int companyKey, int organizationKey) {
		try {
			// key 0 is the company's own organisation (type 0) and also the Vendors (1) and Customers (2) roots
			return organizationKey == 0 ? organizationDao.loadOrganizationBase(companyKey, 0, 0)
					: organizationDao.loadOrganizationBase(companyKey, organizationKey);
		} catch (org.springframework.dao.EmptyResultDataAccessException e) {
			return null;
		}
	}

	@Override
	public List<OrganizationBase> getOrganizationBaseByParentKey(int companyKey, int parentKey, int orgType) {
		return organizationDao.loadOrganizationsByParentObjKey(companyKey, parentKey, orgType);
	}

	@Override
	public List<OrganizationBase> getOrganizationBaseByParentKeys(int companyKey, Collection<Integer> parentKeys, int orgType) {
		// An empty or null key set returns at once. That avoids running a query with an empty IN
		// list, which SQL does not accept.
		if (parentKeys == null || parentKeys.isEmpty()) {
			return new ArrayList<>();
		}
		return organizationDao.loadOrganizationsByParentObjKeys(companyKey, parentKeys, orgType);
	}

	@Override
	public List<UserBrief> getPersons(int comKey) {
		return userDao.loadUserBriefsByCompanyKey(comKey);
	}

	@Override
	public int getMaxSeq(int companyKey, int parentOrgKey, int orgType) {
		// Starts at 0, so a parent without children makes the first child's sequence number 1
		// after the callers add 1.
		int max = 0;
		for (OrganizationBase ob : organizationDao.loadOrganizationsByParentObjKey(companyKey, parentOrgKey, orgType)) {
			max = Math.max(max, ob.getSeqNO());
		}
		return max;
	}

	@Override
	public int getMaxSeqOfPerson(Organization organization) {
		int max = 0;
		// A null personnel list gives 0.
		if (organization.getPersonnels() != null) {
			for (UserBrief ub : (List<UserBrief>) organization.getPersonnels()) {
				max = Math.max(max, ub.getSeqNO());
			}
		}
		return max;
	}

	@Override
	public int genOrgObjKey() {
		return genKey.genKey("obj_key");
	}

	@Override
	@TransRetry
	@Transactional
	public void sortOrganizations(List<Organization> sortList) {
		// Numbers the organizations 1, 2, 3 … in the order given, which stores the user's new
		// order.
		int seq = 1;
		for (Organization org : sortList) {
			organizationDao.updateOrganizationSeqNo(org.getKey(), org.getOrgBase().getCompanyKey(), seq++);
		}
		setCachedOBSUpdateTime();
	}

	@Override
	@TransRetry
	@Transactional
	public void resequenceOrganizations(int objKey, int moveChildFromKey, int moveChildToKey) {
		// Moves one child from its place to the place of another, then renumbers the siblings of
		// the same company and type from 1. If either key is not among them, nothing changes.
		List<OrganizationBase> children = organizationDao.loadChildOrganizations(objKey);
		OrganizationBase moved = children.stream().filter(ob -> ob.getOrgObjKey() == moveChildFromKey).findFirst().orElse(null);
		if (moved == null) {
			return;
		}
		List<Integer> keys = children.stream().filter(ob -> ob.getCompanyKey() == moved.getCompanyKey() && ob.getType() == moved.getType())
				.map(OrganizationBase::getOrgObjKey).collect(Collectors.toList());
		int from = keys.indexOf(moveChildFromKey);
		int to = keys.indexOf(moveChildToKey);
		if (to < 0) {
			return;
		}
		// Both indexes are taken before the removal, so the moved key lands after the target when
		// it moves down. For example [10,20,30] moving 10 to 30 gives from 0, to 2, then [20,30]
		// and finally [20,30,10]. Moving up, [10,20,30,40] moving 40 to 20 gives [10,40,20,30].
		keys.add(to, keys.remove(from));
		for (int i = 0; i < keys.size(); i++) {
			organizationDao.updateOrganizationSeqNo(keys.get(i), moved.getCompanyKey(), i + 1);
		}
		setCachedOBSUpdateTime();
	}

	@Override
	@TransRetry
	@Transactional
	public void moveOrganizations(List orgKeyList, int forSmove, int moveTo, int operatorKey) {
		// forSmove is used as the company key. Each organization is placed last under moveTo among
		// siblings of its own type.
		for (Object k : orgKeyList) {
			int orgKey = Integer.parseInt(String.valueOf(k));
			OrganizationBase ob = organizationDao.loadOrganizationBase(forSmove, orgKey);
			// getMaxSeq is read again for each organization, so each one moved is numbered after
			// the siblings as they are read at that point.
			organizationDao.moveOrganization(orgKey, forSmove, moveTo, getMaxSeq(forSmove, moveTo, ob.getType()) + 1);
		}
		setCachedOBSUpdateTime();
	}

	@Override
	@TransRetry
	@Transactional
	public void moveOrganizationsV2(List<OrganizationBase> srcOrgKeyList, int companyKey, int moveTo, int orgType) {
		// The highest sequence under moveTo is read once and then incremented. Three organizations
		// moved under a parent whose highest is 4 get 5, 6 and 7, in list order.
		int seq = getMaxSeq(companyKey, moveTo, orgType);
		for (OrganizationBase ob : srcOrgKeyList) {
			organizationDao.moveOrganization(ob.getOrgObjKey(), companyKey, moveTo, ++seq);
		}
		setCachedOBSUpdateTime();
	}

	@Override
	@TransRetry
	@Transactional
	public void archiveOrganizations(List orgKeyList, Company company) {
		for (Object k : orgKeyList) {
			// Entries may be Organization objects or keys in any form whose text parses as an int.
			int key = k instanceof Organization ? ((Organization) k).getKey() : Integer.parseInt(String.valueOf(k));
			organizationDao.archiveOrganization(key, company.getCompanyKey());
		}
		setCachedOBSUpdateTime();
	}

	@Override
	public String getOrgMenuTagByOrgType(int orgTypeKey) {
		// Any type other than vendor or customer, the internal type included, gives the internal
		// OBS menu tag.
		switch (orgTypeKey) {
		case AppConstants.OBS_ORGANIZATION_TYPE_VENDOR:
			return "om_vendor_obs_show";
		case AppConstants.OBS_ORGANIZATION_TYPE_CUSTOMER:
			return "om_customer_obs_show";
		default:
			return "rm_obs_show";
		}
	}

	@Override
	public boolean canManageAnyOneOrg(User user, int companyKey) {
		// A super user can always manage. Otherwise the user needs at least one managed
		// organization in the tree of their own type; a failure to build that tree counts as no.
		if (user.isSuperUser()) {
			return true;
		}
		try {
			return !getManagedOrgs(getOBSTree(companyKey, user.getOrgType()), user).isEmpty();
		} catch (ServerException e) {
			return false;
		}
	}

	@Override
	public boolean canManageOBS(User user) {
		return user.isSuperUser() || user.isAdmin();
	}

	@Override
	public boolean isSuperUser(User user) {
		return user != null && user.isSuperUser();
	}

	@Override
	public boolean isHRBSadmin(User user) {
		return user != null && (user.isSuperUser() || user.isAdmin());
	}

	@Override
	@Deprecated
	public boolean canManageOrganization(Company company, User user, OBSRoot obs, int orgKey) throws ServerException {
		if (user.isSuperUser()) {
			return true;
		}
		for (Organization org : getManagedOrgs(obs, user)) {
			// The user can manage orgKey when it is one of their managed organizations or a
			// descendant of one, as the tree node's isDescendent tells.
			if (org.getKey() == orgKey || obs.hasNode(orgKey) && obs.getTreeNode(orgKey).isDescendent(org.getKey())) {
				return true;
			}
		}
		return false;
	}

	@Override
	@Deprecated
	public boolean canManageOrganization(Company company, User user, int orgKey) throws ServerException {
		return canManageOrganization(company, user, getOBSTree(company.getCompanyKey(), user.getOrgType()), orgKey);
	}

	@Override
	public void checkOBSAuthentication(Company company, User user, OBSRoot<?> OBS, int organizationKey) throws ServerException {
		// Turns a refusal into a ServerException with the message key that the page shows.
		if (!canManageOrganization(company, user, OBS, organizationKey)) {
			throw new ServerException("error.obs.no_authority");
		}
	}

	@Override
	@Deprecated
	public Organization getInternalRootOrg(Company company) throws ServerException {
		return getOrganizationRoot(company.getCompanyKey(), 0);
	}

	@Override
	public List getManageOrganizationList(Company company, User user) throws ServerException {
		return getManagedOrgList(company, user, true);
	}

	@Override
	public String getOrgPath(OBSRoot OBS, int organizationKey, Company company, int comKey) throws ServerException {
		List<String> names = new ArrayList<>();
		for (Object o : OBS.getOrganizationChain(organizationKey)) {
			Object v = ((TreeNode) o).getValue();
			if (v != null) {
				names.add(((Organization) v).getName());
			}
		}
		// Joins the names along the chain with "/". Nodes without a value are skipped.
		return String.join("/", names);
	}

	@Override
	public Map makeOrgKeyToOrg(OBSRoot OBS, List orgKeyList) {
		// Keys are stored as strings, whatever form they came in. Unknown keys are left out.
		Map map = new HashMap();
		for (Object k : orgKeyList) {
			Organization org = OBS.getOrganization(Integer.parseInt(String.valueOf(k)));
			if (org != null) {
				map.put(String.valueOf(k), org);
			}
		}
		return map;
	}

	@Override
	public void makeUserKeyToOrgKey(OBSRoot OBS, List userKeyList, Map userKeyToOrgKey, List orgKeyList) {
		for (Object k : userKeyList) {
			Organization org = OBS.getOrganizationByUserKey(Integer.parseInt(String.valueOf(k)));
			if (org != null) {
				userKeyToOrgKey.put(String.valueOf(k), String.valueOf(org.getKey()));
				// orgKeyList gets each organization key once, as a string, in the order it was
				// first met.
				if (!orgKeyList.contains(String.valueOf(org.getKey()))) {
					orgKeyList.add(String.valueOf(org.getKey()));
				}
			}
		}
	}

	@Override
	public void makeUserKeyToOrgKey(OBSRoot OBS, int comKey, int nodeKey, Map userKeyToOrgKey, List orgKeyList) {
		// An unknown node leaves both outputs as they were.
		Organization root = OBS.getOrganization(nodeKey);
		if (root == null) {
			return;
		}
		List<Integer> userKeys = new ArrayList<>();
		for (Object ub : getAllPersonnelsFromOBS(OBS, root)) {
			userKeys.add(((UserBrief) ub).getUserKey());
		}
		makeUserKeyToOrgKey(OBS, userKeys, userKeyToOrgKey, orgKeyList);
	}

	@Override
	public Map makeUserKeyToUserBrief(int comKey, List userKeyList) {
		// Keys are compared as strings, so Integer and String entries in userKeyList both match.
		Set<String> keys = new HashSet<>();
		for (Object k : userKeyList) {
			keys.add(String.valueOf(k));
		}
		Map map = new HashMap();
		for (UserBrief ub : userDao.loadUserBriefsByCompanyKey(comKey)) {
			if (keys.contains(String.valueOf(ub.getUserKey()))) {
				map.put(String.valueOf(ub.getUserKey()), ub);
			}
		}
		return map;
	}

	@Override
	public Map makeUserKeyToUserName(int comKey, List userKeyList) {
		// Built on makeUserKeyToUserBrief, so it has the same string keys and skips the same
		// unknown users.
		Map map = new HashMap();
		((Map<String, UserBrief>) makeUserKeyToUserBrief(comKey, userKeyList)).forEach((k, ub) -> map.put(k, ub.getUserName()));
		return map;
	}

	// ---------------------------------------------------------------- HRBS, categories and skill levels

	@Override
	public HRBSRoot getHRBSTree(int companyObjKey) {
		// Keyed by company only. The tree is rebuilt from the database after any category or
		// skill-level write evicts it.
		String key = HRBS_PREFIX + companyObjKey;
		HRBSRoot hrbs = (HRBSRoot) get(key);
		if (hrbs == null) {
			// Skill levels are grouped by category key first, so that each category below gets its
			// list in one lookup.
			Map<Integer, List<SkillLevel>> levels = new HashMap<>();
			for (SkillLevelBase sl : resourceDao.loadSkillLevels(companyObjKey)) {
				levels.computeIfAbsent(sl.getRcObjKey(), k -> new ArrayList<>()).add(new SkillLevel(sl));
			}
			List<ResourceCategory> rcs = new ArrayList<>();
			for (ResourceCategoryBase rcb : resourceDao.loadResourceCategories(companyObjKey)) {
				ResourceCategory rc = new ResourceCategory(rcb);
				// A category without levels gets an empty list instead of null.
				rc.setSkillLevels(levels.getOrDefault(rcb.getRcObjKey(), new ArrayList<>()));
				rcs.add(rc);
			}
			hrbs = new HRBSRoot(companyObjKey, rcs);
			put(key, hrbs);
		}
		return hrbs;
	}

	/**
	 * Called by every category and skill-level write below, so the next getHRBSTree sees the
	 * change.
	 */
	private void removeCachedHRBSTree(int companyKey) {
		remove(HRBS_PREFIX + companyKey);
	}

	@Override
	public List<ResourceCategoryBase> loadResourceCategoryByCompanyKey(int comKey) {
		return resourceDao.loadResourceCategories(comKey);
	}

	@Override
	public List<ResourceCategoryBase> loadResourceCategoriesByParentObjKey(int comKey, int pObjKey) {
		return resourceDao.loadResourceCategoriesByParentObjKey(comKey, pObjKey);
	}

	@Override
	public ResourceCategoryBase getResourceCategoryByRcKey(int companyKey, int rcIndex) {
		return resourceDao.loadResourceCategory(companyKey, rcIndex);
	}

	@Override
	public int getResourceCategoryChildSize(ResourceCategoryBase rcbase, int size) {
		// Adds one for each descendant, at every depth. For example, a category whose two children
		// each have one child returns size + 4.
		for (ResourceCategoryBase child : resourceDao.loadResourceCategoriesByParentObjKey(rcbase.getCompanyKey(), rcbase.getRcObjKey())) {
			size = getResourceCategoryChildSize(child, size + 1);
		}
		return size;
	}

	@Override
	public int getResourceCategoryChildrenResourceCount(TreeNode dcategory) {
		ResourceCategory rc = (ResourceCategory) dcategory.getValue();
		// A node without a category value counts no resources of its own but still counts its
		// children.
		int count = rc == null ? 0 : resourceDao.loadHumanResourcesByRcObjKey(rc.getRcBase().getCompanyKey(), rc.getRCObjKey()).size();
		for (Object child : dcategory.getChildren()) {
			count += getResourceCategoryChildrenResourceCount((TreeNode) child);
		}
		return count;
	}

	@Override
	public SkillLevelBase loadSkillLevel(int companyKey, int slKey) {
		return resourceDao.loadSkillLevel(companyKey, slKey);
	}

	@Override
	public List<SkillLevelBase> loadSkillLevelsByRCObjKey(int companyKey, int rcObjKey) {
		return resourceDao.loadSkillLevelsByRCObjKey(companyKey, rcObjKey);
	}

	@Override
	public List<SkillLevelBase> getSkillLevelByCompanyKey(int companyKey) {
		return resourceDao.loadSkillLevels(companyKey);
	}

	@Override
	public List getSkillLevelBySlKeyList(int companyKey, List slkeyList) {
		List result = new ArrayList();
		for (Object k : slkeyList) {
			// Loads one skill level per key, in the order of the list, and adds whatever the DAO
			// returns.
			result.add(resourceDao.loadSkillLevel(companyKey, Integer.parseInt(String.valueOf(k))));
		}
		return result;
	}

	@Override
	@TransRetry
	@Transactional
	public Map<String, String> getResourceCategoryNameAndRcIdData(int companyObjKey) {
		return resourceDao.getResourceCategoryNameAndRcIdData(companyObjKey);
	}

	/**
	 * A missing or empty field counts as 0.
	 */
	private static float floatValue(FormSetting formSetting, String key) {
		return formSetting.getFloat(key, 0f);
	}

	/**
	 * Reads the category fields (name, id, parent, costs) and checks that a name is given and the
	 * costs are not negative.
	 */
	private ResourceCategoryBase readResourceCategory(FormSetting formSetting, Company company) throws ValidationException {
		// Reads the form into a category. rc_obj_key is 0 for a new one, and type defaults to "H".
		ResourceCategoryBase rc = new ResourceCategoryBase();
		rc.setCompanyKey(company.getCompanyKey());
		rc.setRcObjKey(formSetting.getInt("rc_obj_key", 0));
		rc.setParentObjKey(formSetting.getInt("parent_obj_key", 0));
		rc.setId(formSetting.getValue("id", ""));
		rc.setName(formSetting.getValue("name", ""));
		rc.setRtCost(floatValue(formSetting, "rt_cost"));
		rc.setOtCost(floatValue(formSetting, "ot_cost"));
		rc.setType(formSetting.getValue("type", "H"));
		rc.setContaining(formSetting.getValue("containing", ""));
		// Every problem is gathered first and thrown together, so the page can show all the
		// messages at once.
		ValidationException ve = new ValidationException();
		if (StringUtils.isBlank(rc.getName())) {
			ve.addMessage("name", "error.rc.name_required");
		}
		if (rc.getRtCost() < 0 || rc.getOtCost() < 0) {
			ve.addMessage("rt_cost", "error.rc.negative_cost");
		}
		if (ve.hasMessage()) {
			throw ve;
		}
		return rc;
	}

	@Override
	@TransRetry
	@Transactional
	public void createResourceCategory(FormSetting formSetting, Company company, String period, User user) throws ValidationException {
		ResourceCategoryBase rc = readResourceCategory(formSetting, company);
		// A new category is placed last among its siblings: the count of categories under the
		// parent plus 1.
		int rcKey = genKey.genKey("res_key");
		resourceDao.createResourceCategory(rcKey, company.getCompanyKey(), rc.getParentObjKey(), rc.getId(), rc.getName(),
				rc.getRtCost(), rc.getOtCost(), rc.getType(), rc.getContaining(), resourceDao.countResourceCategory(rc.getParentObjKey()) + 1);
		// The new key is written back into the form. createRcOrSlUnderHRBS reads it from there to
		// attach skill levels to the new category.
		formSetting.put("rc_obj_key", String.valueOf(rcKey));
		removeCachedHRBSTree(company.getCompanyKey());
	}

	@Override
	@TransRetry
	@Transactional
	public void updateResourceCategory(FormSetting formSetting, Company company, User user) throws ValidationException {
		ResourceCategoryBase rc = readResourceCategory(formSetting, company);
		// The stored sequence number is kept, since the form does not carry it.
		ResourceCategoryBase old = resourceDao.loadResourceCategory(company.getCompanyKey(), rc.getRcObjKey());
		resourceDao.updateResourceCategory(rc.getRcObjKey(), company.getCompanyKey(), rc.getParentObjKey(), rc.getId(), rc.getName(),
				rc.getRtCost(), rc.getOtCost(), rc.getType(), rc.getContaining(), old.getSeqNO());
		removeCachedHRBSTree(company.getCompanyKey());
	}

	@Override
	@TransRetry
	@Transactional
	public void updateNormalResourceCategory(Company company, User user, float minPoint, float maxPoint) {
		// Every top-level category gets minPoint as its regular cost and maxPoint as its overtime
		// cost. The rest of each row is kept.
		for (ResourceCategoryBase rc : resourceDao.loadResourceCategoriesByParentObjKey(company.getCompanyKey(), 0)) {
			resourceDao.updateResourceCategory(rc.getRcObjKey(), company.getCompanyKey(), rc.getParentObjKey(), rc.getId(), rc.getName(),
					minPoint, maxPoint, rc.getType(), rc.getContaining(), rc.getSeqNO());
		}
		removeCachedHRBSTree(company.getCompanyKey());
	}

	@Override
	@TransRetry
	@Transactional
	public void moveResourceCategory(FormSetting formSetting, int rcIndex) {
		ResourceCategoryBase rc = null;
		int companyKey = formSetting.getInt("company_key", 0);
		// The company key comes from the form. The moved category keeps its sequence number.
		rc = resourceDao.loadResourceCategory(companyKey, rcIndex);
		resourceDao.moveResourceCategory(rcIndex, rc.getCompanyKey(), formSetting.getInt("parent_obj_key", 0));
		removeCachedHRBSTree(rc.getCompanyKey());
	}

	@Override
	@TransRetry
	@Transactional
	public void deleteResourceCatgory(FormSetting formSetting, Company company, User user) throws ValidationException {
		int rcKey = formSetting.getInt("rc_obj_key", 0);
		// A category that still has resources, or has sub-categories, is refused.
		// countResourceCategory counts the categories whose parent is the given key.
		if (!resourceDao.loadHumanResourcesByRcObjKey(company.getCompanyKey(), rcKey).isEmpty()
				|| resourceDao.countResourceCategory(rcKey) > 0) {
			throw new ValidationException("error.rc.in_use");
		}
		// The skill levels are archived before their category, so no active level is left under an
		// archived one.
		for (SkillLevelBase sl : resourceDao.loadSkillLevelsByRCObjKey(company.getCompanyKey(), rcKey)) {
			resourceDao.archiveSkillLevel(sl.getSlObjKey(), company.getCompanyKey());
		}
		resourceDao.archiveResourceCategory(rcKey, company.getCompanyKey());
		removeCachedHRBSTree(company.getCompanyKey());
	}

	private SkillLevelBase readSkillLevel(FormSetting formSetting, Company company) throws ValidationException {
		// The same gathering of messages as readResourceCategory. A level must also name its
		// category.
		SkillLevelBase sl = new SkillLevelBase();
		sl.setCompanyKey(company.getCompanyKey());
		sl.setSlObjKey(formSetting.getInt("sl_obj_key", 0));
		sl.setRcObjKey(formSetting.getInt("rc_obj_key", 0));
		sl.setName(formSetting.getValue("name", ""));
		sl.setRtCost(floatValue(formSetting, "rt_cost"));
		sl.setOtCost(floatValue(formSetting, "ot_cost"));
		ValidationException ve = new ValidationException();
		if (StringUtils.isBlank(sl.getName())) {
			ve.addMessage("name", "error.sl.name_required");
		}
		if (sl.getRcObjKey() == 0) {
			ve.addMessage("rc_obj_key", "error.sl.category_required");
		}
		if (sl.getRtCost() < 0 || sl.getOtCost() < 0) {
			ve.addMessage("rt_cost", "error.sl.negative_cost");
		}
		if (ve.hasMessage()) {
			throw ve;
		}
		return sl;
	}

	@Override
	@TransRetry
	@Transactional
	public void createSkillLevel(FormSetting formSetting, Company company, User user) throws ValidationException {
		SkillLevelBase sl = readSkillLevel(formSetting, company);
		int slKey = genKey.genKey("res_key");
		// The new level is numbered last within its category.
		resourceDao.createSkillLevel(slKey, sl.getRcObjKey(), company.getCompanyKey(), sl.getName(),
				resourceDao.countSkillLevel(sl.getRcObjKey()) + 1, sl.getRtCost(), sl.getOtCost());
		ResourceCategoryBase rc = resourceDao.loadResourceCategory(company.getCompanyKey(), sl.getRcObjKey());
		// The category is rewritten with containing "S", marking that it now holds skill levels;
		// its other fields stay as stored.
		resourceDao.updateResourceCategory(rc.getRcObjKey(), company.getCompanyKey(), rc.getParentObjKey(), rc.getId(), rc.getName(),
				rc.getRtCost(), rc.getOtCost(), rc.getType(), "S", rc.getSeqNO());
		// Writes the new key back into the form for the caller.
		formSetting.put("sl_obj_key", String.valueOf(slKey));
		removeCachedHRBSTree(company.getCompanyKey());
	}

	@Override
	@Transactional
	public void updateSkillLevel(FormSetting formSetting, Company company, User user) throws ServerException, ValidationException {
		SkillLevelBase sl = readSkillLevel(formSetting, company);
		// The stored sequence number and archived flag are kept.
		SkillLevelBase old = resourceDao.loadSkillLevel(company.getCompanyKey(), sl.getSlObjKey());
		resourceDao.updateSkillLevel(sl.getSlObjKey(), sl.getRcObjKey(), company.getCompanyKey(), sl.getName(), old.getSeqNO(),
				sl.getRtCost(), sl.getOtCost(), old.getIsArchivedFlag());
		removeCachedHRBSTree(company.getCompanyKey());
	}

	@Override
	public void deleteSkillLevel(FormSetting formSetting, Company company, User user) throws ValidationException {
		int slKey = formSetting.getInt("sl_obj_key", 0);
		SkillLevelBase sl = resourceDao.loadSkillLevel(company.getCompanyKey(), slKey);
		// A level that still has resources is refused. Otherwise it is archived, not deleted.
		if (!resourceDao.loadHumanResourcesBySkillLevel(company.getCompanyKey(), sl.getRcObjKey(), String.valueOf(slKey)).isEmpty()) {
			throw new ValidationException("error.sl.in_use");
		}
		resourceDao.archiveSkillLevel(slKey, company.getCompanyKey());
		removeCachedHRBSTree(company.getCompanyKey());
	}

	@Override
	@TransRetry
	@Transactional
	public void sortSkillLevel(List sortEntries, FormSetting formSetting, User user) throws ValidationException {
		// Numbers the levels 1, 2, 3 … in the order of sortEntries.
		int seq = 1;
		for (Object k : sortEntries) {
			resourceDao.updateSkillLevelSeqNo(Integer.parseInt(String.valueOf(k)), seq++);
		}
		removeCachedHRBSTree(user.getCompanyKey());
	}

	@Override
	@TransRetry
	@Transactional
	public void resequenceHrbss(int comKey, boolean isHrbsNode, int objKey) {
		// For a category node, its siblings under the same parent are renumbered from 1 in the
		// DAO's order; for any other node, the skill levels of the category objKey are.
		if (isHrbsNode) {
			ResourceCategoryBase rc = resourceDao.loadResourceCategory(comKey, objKey);
			int seq = 1;
			for (ResourceCategoryBase sibling : resourceDao.loadResourceCategoriesByParentObjKey(comKey, rc.getParentObjKey())) {
				resourceDao.updateResourceCategorySeqNo(sibling.getRcObjKey(), seq++);
			}
		} else {
			int seq = 1;
			for (SkillLevelBase sl : resourceDao.loadSkillLevelsByRCObjKey(comKey, objKey)) {
				resourceDao.updateSkillLevelSeqNo(sl.getSlObjKey(), seq++);
			}
		}
		removeCachedHRBSTree(comKey);
	}

	@Override
	public List<String> getHRBSNodeSequence(int companyKey) {
		HRBSRoot hrbs = getHRBSTree(companyKey);
		List<String> seq = new ArrayList<>();
		// Serial numbers in the order that getAllHRBSNodes returns the nodes.
		for (Object o : hrbs.getAllHRBSNodes()) {
			TreeNode node = (TreeNode) o;
			seq.add(hrbs.getSerialNumberByNodeKey(node.getNodeKey()));
		}
		return seq;
	}

	@Override
	public void genHrbsPath(TreeRoot hrbsTree, int rootKey, String hrbsPath, int level, List pathList, List keyList, List levelList) {
		// Walks the tree parent first. The three output lists stay aligned by index, so entry i of
		// each describes the same node.
		for (Object o : hrbsTree.getList(rootKey)) {
			TreeNode node = (TreeNode) o;
			// The top level gets its own name; each deeper node gets its parent's path plus "/"
			// and its name, as in "Design/Web".
			String path = hrbsPath.isEmpty() ? ((ResourceCategory) node.getValue()).getName()
					: hrbsPath + "/" + ((ResourceCategory) node.getValue()).getName();
			pathList.add(path);
			keyList.add(node.getNodeKey());
			levelList.add(level);
			genHrbsPath(hrbsTree, node.getNodeKey(), path, level + 1, pathList, keyList, levelList);
		}
	}

	@Override
	public List getShowHrbsTree(TreeRoot hrbsTree, List pathList, List nodeList, int perKey, int level) {
		// pathList receives the depth of each node, not a path. It stays aligned with nodeList.
		for (Object o : hrbsTree.getList(perKey)) {
			TreeNode node = (TreeNode) o;
			nodeList.add(node);
			pathList.add(level);
			// Descends only into opened nodes, which yields what the page shows.
			if (node.isOpened()) {
				getShowHrbsTree(hrbsTree, pathList, nodeList, node.getNodeKey(), level + 1);
			}
		}
		return nodeList;
	}

	@Override
	public List getShowMoveHrbsTree(TreeRoot hrbsTree, List pathList, List nodeList) {
		return getShowHrbsTree(hrbsTree, pathList, nodeList, 0, 1);
	}

	@Override
	public void getShowOpenNodeList(TreeRoot hrbsTree, int nodeKey, List showList) {
		// Like getShowHrbsTree, but without levels.
		for (Object o : hrbsTree.getList(nodeKey)) {
			TreeNode node = (TreeNode) o;
			showList.add(node);
			if (node.isOpened()) {
				getShowOpenNodeList(hrbsTree, node.getNodeKey(), showList);
			}
		}
	}

	@Override
	public void expandAllSkillLevels(HRBSRoot hrbsTree, int noKey, boolean flag, Map checkMap) {
		// Opens or closes the branch, and also stores an "RC<key>_open" flag for each descendant
		// so the page keeps the state.
		expandAllTreeNodes(hrbsTree, noKey, flag);
		for (Object o : hrbsTree.getAllChildren(noKey)) {
			checkMap.put("RC" + ((TreeNode) o).getNodeKey() + "_open", flag);
		}
	}

	@Override
	public void checkResourceCategory(HRBSRoot hrbs, int nodeKey, boolean flag, Map checkMap) {
		// An unknown node changes nothing.
		ResourceCategory rc = hrbs.getRC(nodeKey);
		if (rc == null) {
			return;
		}
		checkMap.put("RC" + nodeKey, flag);
		// Sets the category, all its levels and all its sub-categories to the same flag. Then the
		// parents are rechecked, since their boxes depend on it.
		for (SkillLevel sl : rc.getSkillLevelsOrderBySeq(false)) {
			checkSkillLevel(rc, sl.getSLObjKey(), flag, checkMap);
		}
		for (ResourceCategory child : (List<ResourceCategory>) hrbs.getChildRCs(nodeKey)) {
			checkResourceCategory(hrbs, child.getRCObjKey(), flag, checkMap);
		}
		ResourceCategory parent = hrbs.getRC(rc.getTreeParentObjKey());
		if (parent != null) {
			reCheckParentRc(hrbs, parent, flag, checkMap);
		}
	}

	@Override
	public void reCheckParentRc(HRBSRoot hrbs, ResourceCategory tree, boolean flag, Map checkMap) {
		boolean all = flag;
		// Unchecking a child always unchecks the parent. Checking makes the parent checked only
		// when every child category ("RC" keys) and every level ("SL" keys) is checked.
		if (flag) {
			for (ResourceCategory child : (List<ResourceCategory>) hrbs.getChildRCs(tree.getRCObjKey())) {
				all &= Boolean.TRUE.equals(checkMap.get("RC" + child.getRCObjKey()));
			}
			for (SkillLevel sl : tree.getSkillLevelsOrderBySeq(false)) {
				all &= Boolean.TRUE.equals(checkMap.get("SL" + sl.getSLObjKey()));
			}
		}
		// The computed value, not the original flag, is passed up. So the parent above is checked
		// only if this one came out checked.
		checkMap.put("RC" + tree.getRCObjKey(), all);
		ResourceCategory parent = hrbs.getRC(tree.getTreeParentObjKey());
		if (parent != null) {
			reCheckParentRc(hrbs, parent, all, checkMap);
		}
	}

	@Override
	public void checkSkillLevel(ResourceCategory tree, int slPrimKey, boolean flag, Map checkMap) {
		checkMap.put("SL" + slPrimKey, flag);
	}

	@Override
	public void reCheckSkillLevel(ResourceCategory tree, int slPrimKey, boolean flag, Map checkMap) {
		checkSkillLevel(tree, slPrimKey, flag, checkMap);
		// After one level changes, the category is checked only when all its levels are checked;
		// parents above are not updated here.
		boolean all = true;
		for (SkillLevel sl : tree.getSkillLevelsOrderBySeq(false)) {
			all &= Boolean.TRUE.equals(checkMap.get("SL" + sl.getSLObjKey()));
		}
		checkMap.put("RC" + tree.getRCObjKey(), all);
	}

	@Override
	public void genSortSkillTable(Map retMap, SkillLevelBase sl, int rcKey) {
		((Map<Integer, List<SkillLevelBase>>) retMap).computeIfAbsent(rcKey, k -> new ArrayList<>()).add(sl);
	}

	@Override
	public List sortResourceUsageSummaryBySkillLevel(Company company, List ruSum) {
		List<String> order = getHRBSNodeSequence(company.getCompanyKey());
		List sorted = new ArrayList(ruSum);
		HRBSRoot hrbs = getHRBSTree(company.getCompanyKey());
		// Sorts by each summary's category serial number, compared as strings, with nulls placed
		// last. The input is copied, not sorted in place.
		sorted.sort(Comparator.comparing(o -> {
			ResourceUsageSummary s = (ResourceUsageSummary) o;
			return hrbs.getHrbsSerialNumber(s.getRcObjKey(), 0);
		}, Comparator.nullsLast(Comparator.<String>naturalOrder())));
		return sorted;
	}

	// ---------------------------------------------------------------- resources

	@Override
	public List<Resource> loadHumanResourcesByRcObjKey(int companyKey, int rcObjKey) {
		return resourceDao.loadHumanResourcesByRcObjKey(companyKey, rcObjKey);
	}

	@Override
	public List<Resource> loadResourcesBySkillKey(int companyKey, int skillKey, String hideCheckBox) {
		List<Resource> result = new ArrayList<>();
		// Only active resources are kept from the full list of the level.
		for (Resource r : loadAllResourcesBySkillKey(companyKey, skillKey, hideCheckBox)) {
			if (r.isActive()) {
				result.add(r);
			}
		}
		return result;
	}

	@Override
	public List<Resource> loadAllResourcesBySkillKey(int companyKey, int skillKey, String hideCheckBox) {
		// The level is loaded first, because the resource query needs its category key as well.
		SkillLevelBase sl = resourceDao.loadSkillLevel(companyKey, skillKey);
		return resourceDao.loadHumanResourcesBySkillLevel(companyKey, sl.getRcObjKey(), String.valueOf(skillKey));
	}

	@Override
	public Map getUserKeysFromResources(List resList) {
		Map map = new LinkedHashMap();
		for (Object o : resList) {
			Resource r = (Resource) o;
			// Maps user key to resource key as strings. A user with several resources keeps only
			// the last one.
			map.put(String.valueOf(r.getRootObjKey()), String.valueOf(r.getResObjKey()));
		}
		return map;
	}

	@Override
	public Resource loadResource(int companyKey, int objKey) {
		return resourceDao.loadResource(companyKey, objKey);
	}

	@Override
	public List<Resource> getHumanResources(int companyKey) {
		return resourceDao.loadHumanResources(companyKey);
	}

	@Override
	public ProjResource getProjResource(CtuResourceBundle resourceBundle, ProjTeam projTeam) {
		// Wraps the project's human resources for the page, with the bundle for texts.
		return new ProjResource(resourceBundle, projTeam, resourceDao.loadProjHumanResources(projTeam.getCompanyKey(), projTeam.getProjObjKey()));
	}

	@Override
	public List<Resource> getProjHumanResources(int companyKey, int proj_objkey) {
		return resourceDao.loadProjHumanResources(companyKey, proj_objkey);
	}

	@Override
	public Map<Integer, List<Resource>> getHumanResourceMapByUserKey(Collection<Resource> resources) {
		Map<Integer, List<Resource>> map = new LinkedHashMap<>();
		for (Resource r : resources) {
			// A user with several resources (one per category and skill level) gets them all in
			// one list.
			map.computeIfAbsent(r.getRootObjKey(), k -> new ArrayList<>()).add(r);
		}
		return map;
	}

	@Override
	public List<Resource> getHumanResourcesByResKeys(int companyKey, Set resKeySetValue) {
		return getHumanResourcesByResKeys(companyKey, new ArrayList(resKeySetValue));
	}

	@Override
	public List<Resource> getHumanResourcesByResKeys(int companyKey, List resKeyListValue) {
		// Matches keys as strings, so Integer and String keys both work. The filter runs in memory
		// over all the company's resources.
		Set<String> keys = new HashSet<>();
		for (Object k : resKeyListValue) {
			keys.add(String.valueOf(k));
		}
		return resourceDao.loadHumanResources(companyKey).stream().filter(r -> keys.contains(String.valueOf(r.getResObjKey())))
				.collect(Collectors.toList());
	}

	@Override
	public List<Resource> getHumanResourcesByUserKey(int companyKey, int userKey) {
		return resourceDao.loadHumanResourcesByUserKey(companyKey, userKey);
	}

	@Override
	public List<Resource> getHumanResourcesByUserKeys(int companyKey, Collection<String> userKeys, boolean isInternalViewAsExternal) {
		Set<String> keys = new HashSet<>(userKeys);
		// With isInternalViewAsExternal only external human resources are kept.
		return resourceDao.loadHumanResources(companyKey).stream()
				.filter(r -> keys.contains(String.valueOf(r.getRootObjKey()))
						&& (!isInternalViewAsExternal || r.isExternalHumanResource()))
				.collect(Collectors.toList());
	}

	@Override
	public List<String> getHumanResKeysByUserKeys(int companyKey, List<String> userKeys) {
		List<String> keys = new ArrayList<>();
		for (Resource r : getHumanResourcesByUserKeys(companyKey, userKeys, false)) {
			keys.add(String.valueOf(r.getResObjKey()));
		}
		return keys;
	}

	@Override
	public List<Integer> getHumanResourceKeysByUserKey(int companyKey, int userKey) {
		List<Integer> keys = new ArrayList<>();
		for (Resource r : resourceDao.loadHumanResourcesByUserKey(companyKey, userKey)) {
			keys.add(r.getResObjKey());
		}
		return keys;
	}

	@Override
	public List<String> getUserKeyListByResKeyList(int companyKey, List resKeyList) {
		List<String> userKeys = new ArrayList<>();
		for (Resource r : getHumanResourcesByResKeys(companyKey, resKeyList)) {
			String key = String.valueOf(r.getRootObjKey());
			// Each user appears once, even when the user holds several of the listed resources.
			if (!userKeys.contains(key)) {
				userKeys.add(key);
			}
		}
		return userKeys;
	}

	@Override
	public Map makeResKeyToResource(int comKey) {
		Map map = new HashMap();
		for (Resource r : resourceDao.loadHumanResources(comKey)) {
			map.put(String.valueOf(r.getResObjKey()), r);
		}
		return map;
	}

	@Override
	public Map<String, String> makeResKeyToUserKeyMap(int comKey, List resKeyList) {
		Map<String, String> map = new HashMap<>();
		for (Resource r : getHumanResourcesByResKeys(comKey, resKeyList)) {
			map.put(String.valueOf(r.getResObjKey()), String.valueOf(r.getRootObjKey()));
		}
		return map;
	}

	@Override
	public Map makeResKeyToUserKey(int comKey, List resKeyList) {
		return makeResKeyToUserKeyMap(comKey, resKeyList);
	}

	@Override
	public int getHumanResourceKeyByUserKeyAndRcSlKey(int comKey, int userKey, int rcKey, int slKey) {
		// Returns the first resource of the user with exactly this category and level, or 0 when
		// none matches.
		for (Resource r : resourceDao.loadHumanResourcesByUserKey(comKey, userKey)) {
			if (r.getRcObjKey() == rcKey && r.getSlObjKey() == slKey) {
				return r.getResObjKey();
			}
		}
		return 0;
	}

	@Override
	public int getHumanResKeyByUserKeyAndRcSlKeyContainsLowerSL(int companyKey, int userKey, int rcKey, int slKey) {
		// An exact match wins. Otherwise the user's first resource whose "rc/sl" key is among the
		// lower levels that the HRBS tree lists is used.
		int found = getHumanResourceKeyByUserKeyAndRcSlKey(companyKey, userKey, rcKey, slKey);
		if (found != 0) {
			return found;
		}
		List<String> lower = getHRBSTree(companyKey).getLowerRCSLKeys(rcKey + "/" + slKey);
		for (Resource r : resourceDao.loadHumanResourcesByUserKey(companyKey, userKey)) {
			if (lower.contains(r.getRcObjKey() + "/" + r.getSlObjKey())) {
				return r.getResObjKey();
			}
		}
		return 0;
	}

	@Override
	@Transactional
	public int createNormalHumanResource(Company company, int userKey, int defaultRcSlKey) {
		int companyKey = company.getCompanyKey();
		SkillLevelBase sl = resourceDao.loadSkillLevel(companyKey, defaultRcSlKey);
		UserBrief ub = userDao.loadUserBrief(companyKey, userKey);
		int resKey = genKey.genKey("res_key");
		// Regular and overtime costs are cast to int, so 12.9 is stored as 12. The resource takes
		// its name, user id, organization type and user type from the user.
		resourceDao.createResource(resKey, userKey, companyKey, "H", 1, ub.getUserName(), sl.getRcObjKey(), defaultRcSlKey,
				(int) sl.getRtCost(), (int) sl.getOtCost(), userKey, ub.getUserID(), "", String.valueOf(ub.getOrgType()),
				String.valueOf(ub.getUserType()));
		return resKey;
	}

	@Override
	@TransRetry
	@Transactional
	public void deleteResource(FormSetting formSetting, Company company, User user) throws ValidationException {
		int resKey = formSetting.getInt("res_obj_key", 0);
		// An unknown resource is reported. A known one is suspended, not removed.
		if (resourceDao.loadResource(company.getCompanyKey(), resKey) == null) {
			throw new ValidationException("error.resource.not_found");
		}
		resourceDao.suspendResource(resKey, company.getCompanyKey());
	}

	@Override
	public List<BiaDef> getHumanResourceBia(int companyKey) {
		return biaDefDao.loadBiaDefs(companyKey, 0);
	}

	@Override
	public UserBia getUserBia(Company company) {
		return new UserBia(getHumanResourceBia(company.getCompanyKey()), company.getResourceBundle());
	}

	@Override
	public Map<Integer, Integer> getResKeyM2ProjMemberCount(Company company) {
		Map<Integer, Integer> map = new HashMap<>();
		for (Resource r : resourceDao.loadHumanResources(company.getCompanyKey())) {
			// Runs one count query per resource of the company.
			map.put(r.getResObjKey(), resourceDao.getProjMemberResCount(company.getCompanyKey(), r.getResObjKey()));
		}
		return map;
	}

	@Override
	public Map<Integer, Integer> getResKeyM2ProjMemberCountByResKeys(Company company, List<Integer> humanResKeys) {
		Map<Integer, Integer> map = new HashMap<>();
		for (Integer key : humanResKeys) {
			map.put(key, resourceDao.getProjMemberResCount(company.getCompanyKey(), key));
		}
		return map;
	}

	// ---------------------------------------------------------------- holidays and dates

	@Override
	public List<CtuDate> getHolidays(CtuDate startDate, CtuDate endDate, int objKey, int cacheId) {
		List<CtuDate> holidays = new ArrayList<>();
		// Keeps the calendar dates that the two comparisons place within startDate and endDate.
		// Entries without a date are skipped.
		for (TMCalendar cal : tmCalendarDao.loadTMCalendarList(cacheId, objKey, true)) {
			CtuDate d = cal.getCalCtuDate();
			if (d != null && d.isYoungerOrEqual(startDate) && d.isOlderOrEqual(endDate)) {
				holidays.add(d);
			}
		}
		return holidays;
	}

	@Override
	public List<String> getHolidaysInYYYYMMDD(CtuDate startDate, CtuDate endDate, int objKey, int cacheId) {
		return getHolidays(startDate, endDate, objKey, cacheId).stream().map(CtuDate::toYYYYMMDD).collect(Collectors.toList());
	}

	@Override
	public boolean isHoliday(List<CtuDate> holidays, CtuDate reportDate) {
		// Compares by isEqual, not by object identity, so a separately built date still matches.
		for (CtuDate d : holidays) {
			if (d.isEqual(reportDate)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public List<CtuDate> getScheduleDateInfo(CtuDate scStartCtuDate, CtuDate scEndCtuDate) {
		List<CtuDate> dates = new ArrayList<>();
		// The start is cloned because setToNextDay changes the date in place. Each added day is
		// cloned as well; otherwise every entry would be the same object, ending past the end
		// date.
		CtuDate d = scStartCtuDate.clone();
		while (d.isOlderOrEqual(scEndCtuDate)) {
			dates.add(d.clone());
			d.setToNextDay();
		}
		return dates;
	}

	@Override
	public Map<String, Integer> getYearMonthMap(List<CtuDate> dateList, List monthDays) {
		Map<String, Integer> map = new LinkedHashMap<>();
		for (CtuDate d : dateList) {
			// Counts the days per "yyyyMM" key. Four dates, two in each of two months, give two
			// entries of 2.
			String ym = String.format("%04d%02d", d.getYear(), d.getMonth());
			map.merge(ym, 1, Integer::sum);
		}
		// monthDays receives the counts in the order the months first appear, since the map is a
		// LinkedHashMap.
		monthDays.addAll(map.values());
		return map;
	}

	// ---------------------------------------------------------------- time codes

	@Override
	public List<TimeCode> getAllTimeCodes(int objKey) {
		return resourceDao.loadTimecodes(objKey);
	}

	@Override
	public List<TimeCode> getNonProjectTimeCodes(int companyKey) {
		// Time codes not bound to a project (proj_obj_key 0) are the general, non-project codes.
		return resourceDao.findTimeCodes(companyKey, new Literal(" AND proj_obj_key = 0"));
	}

	@Override
	public List<TimeCode> getTimeCodesByUser(int companyObjKey, int userKey) {
		// Leaves out archived codes ("Y"). getTimeCodesByUserIgnoreCaseInactivate below keeps
		// them.
		return resourceDao.loadTimecodes(companyObjKey, userKey).stream().filter(tc -> !"Y".equals(tc.getArchivedFlag()))
				.collect(Collectors.toList());
	}

	@Override
	public List<TimeCode> getTimeCodesByUserIgnoreCaseInactivate(Company company, int userKey) {
		return resourceDao.loadTimecodes(company.getCompanyKey(), userKey);
	}

	@Override
	public List<TimeCode> getTimeCodes(int comKey, int checkValue, List<Integer> idList) {
		Set<Integer> ids = new HashSet<>(idList);
		List<TimeCode> result = new ArrayList<>();
		for (TimeCode tc : resourceDao.loadTimecodes(comKey)) {
			// checkValue 0 matches idList against time-code keys; any other value matches it
			// against project keys.
			if (ids.contains(checkValue == 0 ? tc.getTimecodeKey() : tc.getProjObjKey())) {
				result.add(tc);
			}
		}
		return result;
	}

	@Override
	public void setTimeCodeListByType(List typeList, List codeList, List<TimeCode> list) {
		for (TimeCode tc : list) {
			if (tc.getProjObjKey() == 0) {
				typeList.add(tc);
			} else {
				codeList.add(tc);
			}
		}
	}

	private TimeCode readTimeCode(Company company, FormSetting formSetting, String suffix, boolean filterInactive,
			ValidationException exception) {
		String id = formSetting.getValue("timecode_id" + suffix, "").trim();
		String name = formSetting.getValue("timecode_name" + suffix, "").trim();
		// A row with neither id nor name is empty and is skipped without error. A row with only
		// one of them is reported.
		if (id.isEmpty() && name.isEmpty()) {
			return null;
		}
		if (id.isEmpty()) {
			exception.addMessage("timecode_id" + suffix, "error.timecode.id_required");
		}
		if (name.isEmpty()) {
			exception.addMessage("timecode_name" + suffix, "error.timecode.name_required");
		}
		int key = formSetting.getInt("timecode_key" + suffix, 0);
		// An id already used by another general code, compared without case, is a duplicate.
		// Comparing keys lets a row keep its own id while being edited. With filterInactive,
		// archived codes do not count as duplicates.
		for (TimeCode tc : resourceDao.findTimeCodes(company.getCompanyKey(), new Literal(" AND proj_obj_key = 0"))) {
			if (tc.getTimecodeKey() != key && id.equalsIgnoreCase(tc.getTimecodeID())
					&& !(filterInactive && "Y".equals(tc.getArchivedFlag()))) {
				exception.addMessage("timecode_id" + suffix, "error.timecode.id_duplicated");
			}
		}
		// The code is returned even when messages were added. The caller decides from the
		// exception whether to write.
		TimeCode tc = new TimeCode();
		tc.setCompanyKey(company.getCompanyKey());
		tc.setTimecodeKey(key);
		tc.setTimecodeID(id);
		tc.setTimecodeName(name);
		return tc;
	}

	@Override
	public void checkTimeCodeValue(CtuResourceBundle resourceBundle, Company company, User user, FormSetting formSetting, int rowIndex,
			ValidationException exception, boolean filterInactive) {
		// Only the messages matter here; the read code is discarded.
		readTimeCode(company, formSetting, "_" + rowIndex, filterInactive, exception);
	}

	@Override
	public void checkTimeCodeValueForWizard(CtuResourceBundle resourceBundle, Company company, User user, FormSetting formSetting,
			int rowIndex, ValidationException exception, boolean filterInactive) {
		readTimeCode(company, formSetting, "_" + rowIndex, filterInactive, exception);
	}

	private void saveTimeCodes(Company company, FormSetting formSetting) throws ValidationException {
		ValidationException ve = new ValidationException();
		List<TimeCode> codes = new ArrayList<>();
		int rows = formSetting.getInt("timeCodeLoopCount", 0);
		// Rows are numbered from 1, and their fields carry the suffix "_<row>".
		for (int i = 1; i <= rows; i++) {
			TimeCode tc = readTimeCode(company, formSetting, "_" + i, true, ve);
			if (tc != null) {
				codes.add(tc);
			}
		}
		// A form with no filled row at all is refused with the message of the first row.
		if (codes.isEmpty() && !ve.hasMessage()) {
			ve.addMessage("timecode_id_1", "error.timecode.id_required");
		}
		if (ve.hasMessage()) {
			throw ve;
		}
		// Nothing is written until every row has passed. A code with key 0 is created; any other
		// is updated and left unarchived ("N").
		for (TimeCode tc : codes) {
			if (tc.getTimecodeKey() == 0) {
				int key = genKey.genKey("timecode_key");
				resourceDao.createTimeCode(company.getCompanyKey(), key, 0, tc.getTimecodeName(), tc.getTimecodeID());
				// Only the last created key is kept in the form.
				formSetting.put("timecode_key", String.valueOf(key));
			} else {
				resourceDao.updateTimeCode(company.getCompanyKey(), tc.getTimecodeKey(), 0, tc.getTimecodeID(), tc.getTimecodeName(), "N");
			}
		}
	}

	@Override
	@TransRetry
	@Transactional
	public void createTimeCode(Company company, FormSetting formSetting, User user) throws ServerException, ValidationException {
		saveTimeCodes(company, formSetting);
	}

	@Override
	@TransRetry
	@Transactional
	public void createTimeCodeForWizard(Company company, FormSetting formSetting, User user) throws ServerException, ValidationException {
		saveTimeCodes(company, formSetting);
	}

	@Override
	@TransRetry
	@Transactional
	public void updateEditedTimeCode(int checkBoxKey, FormSetting printPdfData) {
		// All fields come from the form, including company and project. The archived flag defaults
		// to "N".
		int companyKey = printPdfData.getInt("company_key", 0);
		resourceDao.updateTimeCode(companyKey, checkBoxKey, printPdfData.getInt("proj_obj_key", 0),
				printPdfData.getValue("timecode_id", ""), printPdfData.getValue("timecode_name", ""),
				printPdfData.getValue("is_archived_flag", "N"));
	}

	@Override
	@TransRetry
	@Transactional
	public void archiveTimecode(int companyKey, int timeReportId, int fYearObjKey) {
		resourceDao.archiveTimeCode(companyKey, timeReportId, fYearObjKey);
	}

	// ---------------------------------------------------------------- time reports

	@Override
	public List<TimeReport> getTimeReportsByUser(int companyKey, int userObjKey, int startDate, int endDate) {
		return resourceDao.loadTimeReportsByUser(companyKey, userObjKey, startDate, endDate);
	}

	@Override
	public int getTimeReportsCount(int companyKey, int userObjKey, int startDate, int endDate) {
		return resourceDao.loadTimeReportsCount(companyKey, userObjKey, startDate, endDate);
	}

	private static String intList(Collection<?> keys) {
		// Parses each key as an int, so "07" becomes 7 and a non-numeric key throws
		// NumberFormatException before any query runs. For example ["7","08"] gives "7,8".
		return keys.stream().map(k -> String.valueOf(Integer.parseInt(String.valueOf(k)))).collect(Collectors.joining(","));
	}

	@Override
	public List<TimeReport> getTimeReportsByUserKeys(int companyKey, CtuDate startDate, CtuDate endDate, List userObjKeys,
			boolean isInternalViewAsExternal) {
		// No keys means no reports, and no query is run with an empty IN list.
		if (userObjKeys == null || userObjKeys.isEmpty()) {
			return new ArrayList<>();
		}
		// report_day holds yyyymmdd integers, so the range test is numeric. The external view
		// keeps project time codes only (proj_obj_key > 0).
		return resourceDao.findTimeReports(companyKey, new Literal(" AND s.user_key IN (" + intList(userObjKeys) + ")"
				+ " AND s.report_day >= " + startDate.getYYYYMMDD() + " AND s.report_day <= " + endDate.getYYYYMMDD()
				+ (isInternalViewAsExternal ? " AND c.proj_obj_key > 0" : "") + " ORDER BY s.user_key, s.report_day"));
	}

	@Override
	public float getUserReportTimeTotalByTask(int companyKey, int timeCode, int taskObjKey) {
		float total = 0;
		for (TimeReport tr : resourceDao.findTimeReports(companyKey,
				new Literal(" AND s.timecode_key = " + timeCode + " AND s.task_obj_key = " + taskObjKey))) {
			// Adds regular and overtime hours of every report on this time code and task.
			total += tr.getRt() + tr.getOt();
		}
		return total;
	}

	@Override
	public Map<Integer, List<TimeReport>> getTaskKeyM2TimeReportByTaskList(int companyKey, List<TaskBase> listRB) {
		Map<Integer, List<TimeReport>> map = new LinkedHashMap<>();
		// An empty task list returns an empty map without running a query.
		if (listRB.isEmpty()) {
			return map;
		}
		List<Integer> keys = listRB.stream().map(TaskBase::getTaskObjKey).collect(Collectors.toList());
		for (TimeReport tr : resourceDao.findTimeReports(companyKey, new Literal(" AND s.task_obj_key IN (" + intList(keys) + ")"))) {
			map.computeIfAbsent(tr.getTaskObjKey(), k -> new ArrayList<>()).add(tr);
		}
		return map;
	}

	@Override
	@TransRetry
	@Transactional
	public void createTimeReport(Company company, TimeReport timeRecord, User timeSheetOwner) {
		// The new key is set on the record itself, so the caller and the log below see it.
		int key = genKey.genKey("obj_key");
		timeRecord.setReportObjKey(key);
		resourceDao.createTimeReport(company.getCompanyKey(), key, timeSheetOwner.getUserKey(), timeRecord.getTimecodeKey(),
				timeRecord.getTaskObjKey(), timeRecord.getRt(), timeRecord.getOt(), timeRecord.getReportDay(), timeRecord.getRtNote(),
				timeRecord.getOtNote());
		// Each create, update and delete is logged, with type 1, 2 and 3 respectively.
		createTimeSheetLog(company, timeRecord, timeSheetOwner, 1, "T");
	}

	@Override
	@TransRetry
	@Transactional
	public void updateTimeReport(Company company, TimeReport timeRecord, User timeSheetOwner) {
		resourceDao.updateTimeReport(company.getCompanyKey(), timeRecord.getReportObjKey(), timeRecord.getTimecodeKey(),
				timeRecord.getTaskObjKey(), timeRecord.getRt(), timeRecord.getOt(), timeRecord.getRtNote(), timeRecord.getOtNote());
		createTimeSheetLog(company, timeRecord, timeSheetOwner, 2, "T");
	}

	@Override
	@TransRetry
	@Transactional
	public void deleteTimeReports(Company company, List<TimeReport> timeRecords, User timeSheetOwner) {
		// Nothing to delete means no query and no log.
		if (timeRecords.isEmpty()) {
			return;
		}
		// All records are deleted in one statement, then each one is logged.
		resourceDao.deleteTimeReport(company.getCompanyKey(),
				new Literal(intList(timeRecords.stream().map(TimeReport::getReportObjKey).collect(Collectors.toList()))));
		for (TimeReport tr : timeRecords) {
			createTimeSheetLog(company, tr, timeSheetOwner, 3, "T");
		}
	}

	/**
	 * Logs one change of a time report: modifiedType 1 created, 2 updated, 3 deleted.
	 */
	@TransRetry
	@Transactional
	private void createTimeSheetLog(Company company, TimeReport timeRecord, User timeSheetOwner, int modifiedType, String timeSheetType) {
		resourceDao.createTimeSheetLog(timeSheetOwner.getUserKey(), modifiedType, timeSheetOwner.getUserKey(), timeRecord.getTaskObjKey(),
				"", timeRecord.getReportDay(), timeRecord.getRt(), timeRecord.getOt(), timeSheetType, timeRecord.getRtNote(),
				timeRecord.getOtNote());
	}

	@Override
	public List<TimeSheetLog> getTimeSheetLogsByUser(Company company, int userKey, CtuDate startDate, CtuDate endDate, boolean forInternal,
			int companyKey, CtuResourceBundle resourceBundle) {
		return resourceDao.loadTimeSheetLogs(userKey, "T", startDate.getYYYYMMDD(), endDate.getYYYYMMDD());
	}

	@Override
	public List<TimeSheetLog> getTimeSheetLogsByDateRange(int companyKey, String dateRange, int rmId, int fYear) {
		// Splits on any "-" or "~", dropping empty pieces. The first and last pieces are the
		// range, so "100~200" gives 100 and 200.
		String[] range = StringUtils.split(dateRange, "-~");
		return resourceDao.loadTimeSheetLogs(rmId, "T", Integer.parseInt(range[0].trim()),
				Integer.parseInt(range[range.length - 1].trim()));
	}

	@Override
	public Map<String, String> getTimeReportMap(Company company, List<TimeReport> fYearCheckListRB, List<String> saveRs,
			CtuResourceBundle resourceBundle, CtuDate rs, CtuDate cs) {
		Map<String, String> map = new LinkedHashMap<>();
		for (TimeReport tr : fYearCheckListRB) {
			// Reports outside rs..cs, compared as yyyymmdd integers, are skipped.
			if (tr.getReportDay() < rs.getYYYYMMDD() || tr.getReportDay() > cs.getYYYYMMDD()) {
				continue;
			}
			// A row is one time code and task, as "timecodeKey_taskKey". saveRs lists each row
			// once, in the order first met.
			String row = tr.getTimecodeKey() + "_" + tr.getTaskObjKey();
			if (!saveRs.contains(row)) {
				saveRs.add(row);
			}
			// Fields are keyed "<row>_<day>_rt", "_ot" and "_key". For time code 3 and task 40
			// that gives "3_40_<day>_rt". A second report on the same row and day overwrites the
			// first.
			map.put(row + "_" + tr.getReportDay() + "_rt", String.valueOf(tr.getRt()));
			map.put(row + "_" + tr.getReportDay() + "_ot", String.valueOf(tr.getOt()));
			map.put(row + "_" + tr.getReportDay() + "_key", String.valueOf(tr.getReportObjKey()));
		}
		return map;
	}

	@Override
	public Map<String, String> getLastWeekProjectTimeSheetRowMap(Company company, int userKeyValue, CtuResourceBundle resourceBundle,
			CtuDate rs, CtuDate cs, boolean savedRs) {
		// The same week seven days earlier. The clones keep rs and cs unchanged.
		CtuDate start = rs.clone().addDays(-7);
		CtuDate end = cs.clone().addDays(-7);
		List<TimeReport> reports = getTimeReportsByUser(company.getCompanyKey(), userKeyValue, start.getYYYYMMDD(), end.getYYYYMMDD());
		Map<String, String> rows = new LinkedHashMap<>();
		for (TimeReport tr : reports) {
			if (tr.getProjObjKey() > 0) {
				// Only project rows are offered. With savedRs the value is the old report's key;
				// otherwise it is empty.
				rows.put(tr.getTimecodeKey() + "_" + tr.getTaskObjKey(), savedRs ? String.valueOf(tr.getReportObjKey()) : "");
			}
		}
		return rows;
	}

	@Override
	public float checkTimeReportHour(FormSetting formSetting, ValidationException exception, CtuResourceBundle resourceBundle, String strVal,
			int companyKey, int userKey, boolean forInternal, String startDate, String endDate) {
		// A blank entry counts as 0 hours and adds no message.
		if (StringUtils.isBlank(strVal)) {
			return 0;
		}
		try {
			float hours = Float.parseFloat(strVal.trim());
			// Hours must lie from 0 to 24, both included. Out-of-range or non-numeric text adds a
			// message and counts as 0.
			if (hours < 0 || hours > 24) {
				exception.addMessage("error.timesheet.hour_out_of_range");
				return 0;
			}
			return hours;
		} catch (NumberFormatException e) {
			exception.addMessage("error.timesheet.hour_not_number");
			return 0;
		}
	}

	@Override
	public boolean userCanEditTimeSheet(FormSetting formSetting, boolean isCurrentUser, boolean canMaintain, Company company, int checkValue,
			int date, int offSet, int checkBoxKey) {
		// A user who neither owns the sheet nor may maintain it can never edit.
		if (!isCurrentUser && !canMaintain) {
			return false;
		}
		CtuDate today = new CtuDate();
		today.setToToday();
		// offSet is a number of days back. With offSet 7, only dates on or after the day a week
		// ago are editable; 0 or less leaves every date open.
		return offSet <= 0 || today.addDays(-offSet).getYYYYMMDD() <= date;
	}

	// ---------------------------------------------------------------- work month settings

	@Override
	@TransRetry
	@Transactional
	public void createWorkMonthSettings(int companyKey, int year, FormSetting formSetting) {
		resourceDao.createWorkMonthSettings(companyKey, year, formSetting.getInt("convert_ratio", 0), formSetting.getInt("option", 0));
	}

	@Override
	public WorkMonthSettings getWorkMonthSettings(int companyKey, int y) {
		// A year without stored settings gets the default settings instead of an error.
		try {
			return resourceDao.loadWorkMonthSettings(companyKey, y);
		} catch (org.springframework.dao.EmptyResultDataAccessException e) {
			return WorkMonthSettings.getDefaultSetting();
		}
	}

	@Override
	@TransRetry
	@Transactional
	public void updateWorkMonthSettings(int comKey, int yr, FormSetting formSetting) {
		resourceDao.updateWorkMonthSettings(comKey, yr, formSetting.getInt("convert_ratio", 0), formSetting.getInt("option", 0));
	}

	@Override
	public void validateWorkMonthSetting(FormSetting printPdfData) throws ValidationException {
		// A missing ratio reads as -1, so a ratio that is absent, 0 or negative is refused.
		int ratio = printPdfData.getInt("convert_ratio", -1);
		if (ratio <= 0) {
			throw new ValidationException("convert_ratio", "error.work_month.ratio_required");
		}
	}

	// ---------------------------------------------------------------- time sheet audits

	@Override
	public int getAuditKey() {
		// Audit keys share the "obj_key" sequence with time reports and audit logs.
		return genKey.genKey("obj_key");
	}

	@Override
	public TimeSheetAudit getTimeSheetAudit(int audObjKey, int idObjKey, CtuDate startDate, CtuDate endDate, String isPulllist) {
		try {
			// No audit for these keys gives null.
			return resourceDao.loadTimeSheetAudit(audObjKey, idObjKey, startDate.getYYYYMMDD(), endDate.getYYYYMMDD(), isPulllist);
		} catch (org.springframework.dao.EmptyResultDataAccessException e) {
			return null;
		}
	}

	@Override
	public TimeSheetAudit getTimeSheetAudit(int comKey, int auditKey) {
		try {
			return resourceDao.loadTimeSheetAudit(comKey, auditKey);
		} catch (org.springframework.dao.EmptyResultDataAccessException e) {
			return null;
		}
	}

	@Override
	public List<TimeSheetAudit> getTimeSheetAuditsByStatusAndOwners(Collection<Integer> aKeyList, Collection<Integer> rmKeyList,
			Collection<String> rsKeyList) {
		// The "1 = 1" start lets each optional condition begin with " AND". aKeyList filters
		// owners and rmKeyList statuses; both are parsed by intList.
		StringBuilder where = new StringBuilder("1 = 1");
		if (aKeyList != null && !aKeyList.isEmpty()) {
			where.append(" AND a.owner_key IN (").append(intList(aKeyList)).append(")");
		}
		if (rmKeyList != null && !rmKeyList.isEmpty()) {
			where.append(" AND a.status IN (").append(intList(rmKeyList)).append(")");
		}
		List<TimeSheetAudit> audits = resourceDao.findTimeSheetAudits(new Literal(where.toString()));
		if (rsKeyList == null || rsKeyList.isEmpty()) {
			return audits;
		}
		// The time-sheet types are filtered in memory after the query, and only when a list is
		// given.
		return audits.stream().filter(a -> rsKeyList.contains(a.getTimeSheetType())).collect(Collectors.toList());
	}

	@Override
	public List<TimeSheetAudit> getTimeSheetAuditsByState(int state, int comKey) {
		return resourceDao.loadTimeSheetAuditsByState(state, comKey);
	}

	@Override
	@TransRetry
	@Transactional
	public void createTimeSheetAudit(int comKey, int timeReportKey, int approverObjKey, CtuDate startDate, CtuDate endDate, String isPulllist) {
		int auditKey = getAuditKey();
		// A new audit starts pending for approval. Its first log entry records the change from
		// draft to pending.
		resourceDao.createTimeSheetAudit(comKey, auditKey, timeReportKey, startDate.getYYYYMMDD(), endDate.getYYYYMMDD(), null,
				AppConstants.TIME_SHEET_AUDIT_STATE_PENDING_FOR_APPROVAL, isPulllist);
		resourceDao.createTimeSheetAuditLog(genKey.genKey("obj_key"), auditKey, approverObjKey,
				AppConstants.TIME_SHEET_AUDIT_STATE_DRAFT, AppConstants.TIME_SHEET_AUDIT_STATE_PENDING_FOR_APPROVAL, null);
	}

	@Override
	@TransRetry
	@Transactional
	public void updateTimeSheetAuditStatus(TimeSheetAudit audit, int approverKey, int newStatus, String rejectComment) {
		resourceDao.updateTimeSheetAuditStatus(audit.getAuditKey(), rejectComment, newStatus);
		// The log takes the old status from the passed audit object and the new one from
		// newStatus, so the caller must pass the audit as it was before this call.
		resourceDao.createTimeSheetAuditLog(genKey.genKey("obj_key"), audit.getAuditKey(), approverKey, audit.getStatus(), newStatus,
				rejectComment);
	}

	@Override
	public List<TimeSheetAuditLog> getTimeSheetAuditLogs(int auditObjKey) {
		return resourceDao.findTimeSheetAuditLogByAuditKey(auditObjKey);
	}

	@Override
	public boolean checkTimeSheetAuditAuthorized(int editUserKey, int newStatus, User user) {
		// HRBS admins, the sheet's owner and the owner's supervisor may change the audit.
		return isHRBSadmin(user) || user.getUserKey() == editUserKey || user.isSuperVisorOf(editUserKey);
	}

	// ---------------------------------------------------------------- cached summaries

	@Override
	public Object getCachedResourceUsageSummaryList(int comKey, int proj_objKey, String dataType) {
		// Reads a summary cached under "RUS_<company>_<project>_<dataType>". This class itself
		// puts summaries only under the date-range keys of getProjResourceUsageSummarysList.
		return get(RUS_PREFIX + comKey + "_" + proj_objKey + "_" + dataType);
	}

	@Override
	public void removeCachedResourceUsageSummaryList(int comKey, int proj_objKey) {
		// The trailing "_" matters: "RUS_1_12_" does not match project 123's keys "RUS_1_123_…".
		removeByPrefix(RUS_PREFIX + comKey + "_" + proj_objKey + "_");
	}

	@Override
	public void removeAllCachedResourceUsageSummaryData() {
		// Drops every cached summary of every company and project.
		removeByPrefix(RUS_PREFIX);
	}

	@Override
	public void removeResourceEstimateCache(int comKey, int proj_objKey) {
		// Drops the project's estimate entries and then its summaries, so both are rebuilt on the
		// next read.
		removeByPrefix(ESTIMATE_PREFIX + comKey + "_" + proj_objKey + "_");
		removeCachedResourceUsageSummaryList(comKey, proj_objKey);
	}

	@Override
	public void removeResourceEstimateCache(Company company, Project project, int taskObjKey, int rcObjKey) {
		// Drops the one entry of this task and category, and then all summaries of the project.
		remove(ESTIMATE_PREFIX + company.getCompanyKey() + "_" + project.getProjObjKey() + "_" + taskObjKey + "_" + rcObjKey);
		removeCachedResourceUsageSummaryList(company.getCompanyKey(), project.getProjObjKey());
	}

	@Override
	public void removeResourceEstimateCache(Company company, Project project, int taskObjKey) {
		removeByPrefix(ESTIMATE_PREFIX + company.getCompanyKey() + "_" + project.getProjObjKey() + "_" + taskObjKey + "_");
		removeCachedResourceUsageSummaryList(company.getCompanyKey(), project.getProjObjKey());
	}

	@Override
	public void put(String key, Object value) {
		super.put(key, value);
		if (key != null) {
			cachedKeys.add(key);
		}
	}

	@Override
	public void remove(String key) {
		// The key leaves the tracking set as well, so removeByPrefix does not find it again.
		super.remove(key);
		cachedKeys.remove(key);
	}

	@Override
	public void clear() {
		super.clear();
		cachedKeys.clear();
	}

	private void removeByPrefix(String prefix) {
		// Iterates over a copy, because remove changes cachedKeys during the loop.
		for (String key : new ArrayList<>(cachedKeys)) {
			if (key.startsWith(prefix)) {
				remove(key);
			}
		}
	}

	// ---------------------------------------------------------------- personnel

	@Override
	public int getNewPersonnelUserTypeByOrgType(int orgTypeKey) {
		// The internal type makes an employee; vendor and customer types make a partner.
		return orgTypeKey == AppConstants.OBS_ORGANIZATION_TYPE_INTERNAL ? AppConstants.USER_TYPE_EMPLOYEE : AppConstants.USER_TYPE_PARTNER;
	}

	@Override
	public int getOpenAccountUserTypeByOrgType(int orgTypeKey) {
		// The internal type opens a regular account; any other type a guest account.
		return orgTypeKey == AppConstants.OBS_ORGANIZATION_TYPE_INTERNAL ? AppConstants.USER_TYPE_REGULAR : AppConstants.USER_TYPE_GUEST;
	}

	@Override
	@TransRetry
	@Transactional
	public int createPersonnels(FormSetting fs, Company company, User operator, OrganizationBase org, int orgType) {
		int companyKey = company.getCompanyKey();
		int userKey = genKey.genKey("user_key");
		// The user id is trimmed and lower-cased. The form must carry user_id, since a null value
		// would fail here. The new person starts with status "S" and not archived ("N").
		userDao.createUser(userKey, companyKey, orgType, org.getOrgObjKey(), 0, fs.getValue("user_id").trim().toLowerCase(), "",
				fs.getValue("user_name"), operator.getUserKey(), operator.getUserID(), "S", getNewPersonnelUserTypeByOrgType(orgType), "N", "",
				fs.getValue("prefix"), fs.getValue("title"), fs.getValue("work_phone"), fs.getValue("work_phone_ext"), fs.getValue("home_phone"),
				fs.getValue("mobile_phone"), fs.getValue("fax"), fs.getValue("email"), fs.getValue("doc_server_id"), fs.getValue("mobile_email"),
				fs.getValue("attr1"), fs.getValue("attr2"), fs.getValue("attr3"), fs.getValue("attr4"), fs.getValue("about_me"), "N", "", "", "",
				"N", "", fs.getInt("class_level", 0), fs.getInt("valid_duration", 0), fs.getInt("cost_std_time", 0), fs.getInt("cost_over_time", 0),
				fs.getValue("vintage"), fs.getValue("career"), fs.getValue("expertise"), fs.getValue("ex_department_name"),
				fs.getValue("contact_address"), fs.getValue("residence_address"), fs.getValue("sex"), fs.getValue("identity_number"), "");
		// Vendor and customer personnel also get a row in their own table, created with empty
		// values.
		if (orgType == AppConstants.OBS_ORGANIZATION_TYPE_VENDOR) {
			userDao.createVendorUser(userKey, companyKey, "", getNewPersonnelUserTypeByOrgType(orgType), "", "", "", "", "", "", "", 0);
		} else if (orgType == AppConstants.OBS_ORGANIZATION_TYPE_CUSTOMER) {
			userDao.createCustomerUser(userKey, companyKey, "", getNewPersonnelUserTypeByOrgType(orgType), "", "", "", "", "", "", "", 0);
		}
		// When set_login is "Y" an account is opened too. The form fields carry the new user key
		// as a suffix ("user_id_<key>"), as userIF.createUser expects.
		if ("Y".equalsIgnoreCase(fs.getValue("set_login"))) {
			FormSetting account = new FormSetting();
			account.put("user_id_" + userKey, fs.getValue("user_id"));
			account.put("password_" + userKey, fs.getValue("passwd"));
			userIF.createUser(operator, company, getOpenAccountUserTypeByOrgType(orgType), account,
					Collections.singletonList(userIF.getUserBrief(companyKey, userKey)));
		}
		// Evicts the tree of the person's organization type, so the new person shows up next time.
		removeCachedObsTree(companyKey, orgType);
		return userKey;
	}

	@Override
	@TransRetry
	@Transactional
	public void updatePersonnels(FormSetting formSetting, Company company, User operator, User user, OrganizationBase parentOrg,
			List<Resource> resKeyList) {
		// The target organization goes into the form as org_key before the update reads it.
		formSetting.put("org_key", String.valueOf(parentOrg.getOrgObjKey()));
		try {
			userIF.updateUser(operator, company, user, formSetting, true);
		} catch (ValidationException | ServerException e) {
			// Wraps the checked exceptions in an IllegalStateException, which lets this method
			// keep its signature. Being a runtime exception, it makes Spring roll the transaction
			// back.
			throw new IllegalStateException(e);
		}
		// The listed resources, typically those of the person's former role, are suspended.
		for (Resource r : resKeyList) {
			resourceDao.suspendResource(r.getResObjKey(), company.getCompanyKey());
		}
		removeCachedObsTree(company.getCompanyKey(), parentOrg.getType());
	}

	@Override
	@TransRetry
	@Transactional
	public void updatePersonnels(List personnelList) {
		for (Object o : personnelList) {
			User u = (User) o;
			// Each user's status, organization and sequence number are written as the User objects
			// carry them.
			userDao.changeUserStatus(u.getCompanyKey(), u.getUserKey(), u.getUserStatus());
			userDao.changeUserOrg(u.getCompanyKey(), u.getUserKey(), u.getOrgKey(), u.getSeqNO());
		}
		setCachedOBSUpdateTime();
	}

	@Override
	public List<String> getExtDirectedOrgList(User user) {
		// A null list gives an empty result.
		return tokens(StringUtils.defaultString(user.getExtDirectedOrgList()));
	}

	@Override
	public List<String> getExtDirectedOrgList(UserBrief newUser) {
		return tokens(StringUtils.defaultString(newUser.getExtDirectedOrgList()));
	}

	@Override
	public String addUserToAuthList(int userKey, List<String> authList) {
		// Adds the user only if absent and returns the list joined with ",". The passed list
		// itself is not changed.
		List<String> list = new ArrayList<>(authList);
		if (!list.contains(String.valueOf(userKey))) {
			list.add(String.valueOf(userKey));
		}
		return String.join(",", list);
	}

	@Override
	public String removeUserFromAuthList(int userKey, List<String> authList) {
		return removeUsersFromAuthList(Collections.singletonList(String.valueOf(userKey)), authList);
	}

	@Override
	public String removeUsersFromAuthList(List<String> userIds, List<String> authList) {
		List<String> list = new ArrayList<>(authList);
		// Removes every occurrence of each id, then joins the rest with ",".
		list.removeAll(userIds);
		return String.join(",", list);
	}

	@Override
	@TransRetry
	@Transactional
	public void changeDirectedAndExtDirectedByList(Department dept, String userName, String userWWN) {
		List<String> directed = tokens(StringUtils.defaultString(dept.getDirectedByList()));
		List<String> extDirected = tokens(StringUtils.defaultString(dept.getExtDirectedByList()));
		// A token equal to userName is replaced by userWWN. The replacement goes to the end of the
		// list, not to the old position.
		if (directed.remove(userName)) {
			directed.add(userWWN);
		}
		if (extDirected.remove(userName)) {
			extDirected.add(userWWN);
		}
		// Both lists are written even when neither changed.
		organizationDao.updateDepartmentDirectedByList(dept.getOrgObjKey(), dept.getCompanyKey(), String.join(",", directed));
		organizationDao.updateDepartmentExtDirectedByList(dept.getOrgObjKey(), dept.getCompanyKey(), String.join(",", extDirected));
		setCachedOBSUpdateTime();
	}

	@Override
	@TransRetry
	@Transactional
	public void changeDirectedOrExtDirectedBy(Company company, User nowPMUser, boolean isDirectedBy, boolean isChangeDirectedByTRName,
			int userObjKey) {
		for (Department dept : organizationDao.loadAllDepartments(company.getCompanyKey())) {
			// Works on the directed-by list or the external one, as isDirectedBy says. Departments
			// that do not list the user are skipped and not written.
			String list = isDirectedBy ? dept.getDirectedByList() : dept.getExtDirectedByList();
			List<String> keys = tokens(StringUtils.defaultString(list));
			if (!keys.remove(String.valueOf(userObjKey))) {
				continue;
			}
			// With isChangeDirectedByTRName, nowPMUser takes the removed user's place, added only
			// if not listed already.
			if (isChangeDirectedByTRName && !keys.contains(String.valueOf(nowPMUser.getUserKey()))) {
				keys.add(String.valueOf(nowPMUser.getUserKey()));
			}
			if (isDirectedBy) {
				organizationDao.updateDepartmentDirectedByList(dept.getOrgObjKey(), company.getCompanyKey(), String.join(",", keys));
			} else {
				organizationDao.updateDepartmentExtDirectedByList(dept.getOrgObjKey(), company.getCompanyKey(), String.join(",", keys));
			}
		}
		setCachedOBSUpdateTime();
	}

	@Override
	@TransRetry
	@Transactional
	public void changeExtDirectedOrgAndBy(Company company, String queryName, User previousUser) {
		List<String> newOrgs = tokens(StringUtils.defaultString(queryName));
		List<String> oldOrgs = getExtDirectedOrgList(previousUser);
		String userKey = String.valueOf(previousUser.getUserKey());
		for (Department dept : organizationDao.loadAllDepartments(company.getCompanyKey())) {
			String orgKey = String.valueOf(dept.getOrgObjKey());
			List<String> by = tokens(StringUtils.defaultString(dept.getExtDirectedByList()));
			// Short-circuit order matters: by.add runs only when the department is newly chosen
			// and the user is not listed, and by.remove only when the department was chosen before
			// and is no longer. For old [5], new [6] and user 9, department 6 gains 9 and
			// department 5 loses it.
			boolean changed = newOrgs.contains(orgKey) && !by.contains(userKey) && by.add(userKey)
					|| !newOrgs.contains(orgKey) && oldOrgs.contains(orgKey) && by.remove(userKey);
			if (changed) {
				organizationDao.updateDepartmentExtDirectedByList(dept.getOrgObjKey(), company.getCompanyKey(), String.join(",", by));
			}
		}
		// The user's own list of externally directed organizations is replaced by the new one.
		userDao.changeExtDirectedOrg(company.getCompanyKey(), previousUser.getUserKey(), String.join(",", newOrgs));
		setCachedOBSUpdateTime();
	}

	@Override
	@TransRetry
	@Transactional
	public void movePersonnel(User user, OrganizationBase parentOrg, OrganizationBase targetOrg, int forSmove, int moveTo) {
		// moveTo is written as the person's new sequence number in the target organization.
		userDao.changeUserOrg(user.getCompanyKey(), user.getUserKey(), targetOrg.getOrgObjKey(), moveTo);
		removeCachedObsTree(user.getCompanyKey(), targetOrg.getType());
	}

	@Override
	@TransRetry
	@Transactional
	public void movePersonnels(List<User> moveList, OrganizationBase parentOrg, OrganizationBase targetOrg, int forSmove, Company company,
			User user) {
		// Sequence numbers continue from forSmove: with 5, the moved users get 6, 7, 8 … in list
		// order.
		int seq = forSmove;
		for (User u : moveList) {
			movePersonnel(u, parentOrg, targetOrg, forSmove, ++seq);
		}
	}

	@Override
	public void makeUsersList(Company company, List<Integer> userKeyList, List<User> usersList) {
		for (Object key : userKeyList) {
			// Keys that no longer load are skipped.
			User u = loadUser(company.getCompanyKey(), Integer.parseInt(String.valueOf(key)));
			if (u != null) {
				usersList.add(u);
			}
		}
	}

	@Override
	public void makeSortedUsersList(Company company, List userKeyList, List usersList) {
		List<User> users = new ArrayList<>();
		makeUsersList(company, userKeyList, users);
		// Ordered by user name; users without a name go last.
		users.sort(Comparator.comparing(User::getUserName, Comparator.nullsLast(Comparator.naturalOrder())));
		usersList.addAll(users);
	}

	@Override
	@TransRetry
	@Transactional
	public void archivePersonnels(Company company, User operator, List<User> moveList, OrganizationBase parentOrg, List orgList) {
		for (User u : moveList) {
			archivePersonnel(company, operator, u, parentOrg, orgList);
		}
	}

	@Override
	@TransRetry
	@Transactional
	public void archivePersonnel(Company company, User operator, User user, OrganizationBase parentOrg, List orgList) {
		// Archives the user, suspends all their resources, and removes them from the directed-by
		// and external directed-by lists of every department, without naming a replacement.
		userDao.archiveUser(company.getCompanyKey(), user.getUserKey());
		for (Resource r : resourceDao.loadHumanResourcesByUserKey(company.getCompanyKey(), user.getUserKey())) {
			resourceDao.suspendResource(r.getResObjKey(), company.getCompanyKey());
		}
		changeDirectedOrExtDirectedBy(company, operator, true, false, user.getUserKey());
		changeDirectedOrExtDirectedBy(company, operator, false, false, user.getUserKey());
		removeCachedObsTree(company.getCompanyKey(), parentOrg.getType());
	}

	@Override
	public void checkPersonnelData(FormSetting formSetting, ValidationException exception, OrganizationBase parentOrg, Company company,
			CtuResourceBundle resource, int index, String organizationDataItems) throws ServerException {
		String userId = formSetting.getValue("user_id", "").trim();
		if (userId.isEmpty()) {
			exception.addMessage("user_id", "msg.validation.user_id_required");
		} else if (formSetting.getInt("user_key", 0) == 0 && isUserIdInSystem(company.getCompanyKey(), userId)) {
			exception.addMessage("user_id", "msg.validation.user_id_duplicated");
		}
		if (formSetting.getValue("user_name", "").trim().isEmpty()) {
			exception.addMessage("user_name", "msg.validation.user_name_required");
		}
	}

	@Override
	public List<UserBrief> getSortByManagePersons(Department department, List<UserBrief> users) {
		List<String> managers = tokens(StringUtils.defaultString(department.getDirectedByList()));
		List<UserBrief> sorted = new ArrayList<>(users);
		// false sorts before true, so the department's managers come first, then everyone by
		// sequence number.
		sorted.sort(Comparator.comparing((UserBrief ub) -> !managers.contains(String.valueOf(ub.getUserKey())))
				.thenComparingInt(UserBrief::getSeqNO));
		return sorted;
	}

	@Override
	public List getDirectBossByUser(Company company, User previousUser) {
		List bosses = new ArrayList();
		try {
			OBSRoot obs = getOBSTree(company.getCompanyKey(), previousUser.getOrgType());
			// The bosses are the people named in the directed-by list of the organization that the
			// user reports to, taken from the user's own tree. Keys not found in the tree are
			// skipped.
			Organization org = obs.getReportToOrganization(previousUser.getUserKey());
			if (org != null && org.getOrgBase() instanceof Department) {
				for (String key : tokens(StringUtils.defaultString(((Department) org.getOrgBase()).getDirectedByList()))) {
					UserBrief ub = obs.getUserByUserKey(Integer.parseInt(key));
					if (ub != null) {
						bosses.add(ub);
					}
				}
			}
		} catch (ServerException e) {
			// A tree that cannot be built is logged, and the result stays empty.
			logger.warn("cannot read the OBS of company {}", company.getCompanyKey(), e);
		}
		return bosses;
	}

	@Override
	public boolean isUserIdInSystem(UserBrief ub) {
		return isUserIdInSystem(ub.getCompanyKey(), ub.getUserID());
	}

	private User loadUser(int companyKey, int userKey) {
		// A missing user gives null instead of the DAO's exception.
		try {
			return userDao.loadUserByUserKey(companyKey, userKey);
		} catch (org.springframework.dao.EmptyResultDataAccessException e) {
			return null;
		}
	}

	private boolean isUserIdInSystem(int companyKey, String userId) {
		try {
			// A user id that finds no row counts as not in the system.
			return userDao.loadUserByUserID(companyKey, userId) != null;
		} catch (org.springframework.dao.EmptyResultDataAccessException e) {
			return false;
		}
	}

	@Override
	public List<User> listPersonnelByCond(Company company, User retrievalCondition, ListingPersonnelCond listingPersonnelCond)
			throws ServerException {
		// Archived personnel are only in the full tree, so that tree is used exactly when they are
		// asked for.
		OBSRoot obs = getOBSTree(company.getCompanyKey(), retrievalCondition.getOrgType(), listingPersonnelCond.isIncludeArchived());
		Organization root = obs.getOrganization(listingPersonnelCond.getOrgKey());
		List<User> users = new ArrayList<>();
		if (root == null) {
			return users;
		}
		List<Organization> orgs = new ArrayList<>();
		// With the subtree, the organization and all its descendants are listed; otherwise only
		// the organization itself.
		if (listingPersonnelCond.isIncludeSubtree()) {
			getAllChildOrgs(obs, root, orgs);
		} else {
			orgs.add(root);
		}
		List<Integer> keys = new ArrayList<>();
		for (Organization org : orgs) {
			// Full User rows are loaded one by one in makeUsersList, so a large subtree means one
			// query per person.
			for (UserBrief ub : (List<UserBrief>) (listingPersonnelCond.isIncludeArchived() ? org.getPersonnels() : org.getActivePersonnels())) {
				keys.add(ub.getUserKey());
			}
		}
		makeUsersList(company, keys, users);
		return users;
	}

	@Override
	public Map<String, Organization> getCanAddPersionOrgMap(OBSRoot OBS, Organization rootNode) {
		Map<String, Organization> map = new LinkedHashMap<>();
		List all = new ArrayList();
		// Lists the active organizations under rootNode, by name, in display order.
		makeResultList(OBS, rootNode.getKey(), all, false);
		for (Object o : all) {
			Organization org = (Organization) o;
			// The root (key 0) is left out. An organization sharing a name with an earlier one
			// replaces its entry but keeps the earlier position in the map.
			if (org.getKey() != 0) {
				map.put(org.getName(), org);
			}
		}
		return map;
	}

	@Override
	public void genShowAddTeamPersonList(List allRU, List result, OBSRoot OBS, Organization rootNode, boolean showUidUserDef) {
		List orgs = new ArrayList();
		// allRU gets the organizations and result gets their active personnel, both in display
		// order.
		makeResultList(OBS, rootNode.getKey(), orgs, false);
		allRU.addAll(orgs);
		for (Object o : orgs) {
			for (UserBrief ub : (List<UserBrief>) ((Organization) o).getActivePersonnels()) {
				result.add(ub);
			}
		}
	}

	@Override
	public List<UserBrief> findUserBriefsByOrgNameAndUserName(Company domain, String orgName, String userId, int chooseObjKey,
			boolean isInternalViewAsExternal, int printWriter, int showListKey, String showListKey2) throws ServerException {
		List<UserBrief> result = new ArrayList<>();
		for (UserBrief ub : userDao.loadUserBriefsByCompanyKey(domain.getCompanyKey())) {
			// Each filter is optional and matches a case-insensitive substring; userId matches
			// either the id or the name. The external view drops internal people.
			if ((StringUtils.isBlank(orgName) || StringUtils.containsIgnoreCase(ub.getOrg(), orgName.trim()))
					&& (StringUtils.isBlank(userId) || StringUtils.containsIgnoreCase(ub.getUserID(), userId.trim())
							|| StringUtils.containsIgnoreCase(ub.getUserName(), userId.trim()))
					&& (!isInternalViewAsExternal || ub.getOrgType() != AppConstants.OBS_ORGANIZATION_TYPE_INTERNAL)) {
				result.add(ub);
			}
		}
		return result;
	}

	@Override
	public List<Map<String, Object>> findUserBriefsByUserNameDiffExtAndNot(User domain, Company company, String extUserId, int chooseObjKey,
			boolean isPulllist, int showListKey) throws ServerException {
		List<Map<String, Object>> result = new ArrayList<>();
		// Searches all organizations by the text in extUserId, without the external filter.
		for (UserBrief ub : findUserBriefsByOrgNameAndUserName(company, null, extUserId, chooseObjKey, false, 0, showListKey, null)) {
			Map<String, Object> row = new HashMap<>();
			row.put("userKey", ub.getUserKey());
			row.put("userId", ub.getUserID());
			row.put("userName", ub.getUserName());
			// isExternal is true for vendor and customer personnel.
			row.put("isExternal", ub.getOrgType() != AppConstants.OBS_ORGANIZATION_TYPE_INTERNAL);
			result.add(row);
		}
		return result;
	}

	@Override
	public List<Map<String, Object>> findOrgsByOrgName(User domain, Company company, String orgName, int chooseObjKey, boolean isPulllist,
			int showListKey) throws ServerException {
		List<Map<String, Object>> result = new ArrayList<>();
		for (OrganizationBase ob : organizationDao.loadAllOrganizations(company.getCompanyKey())) {
			// Suspended organizations are left out. The name matches a case-insensitive substring.
			if (!"S".equals(ob.getStatus()) && (StringUtils.isBlank(orgName) || StringUtils.containsIgnoreCase(ob.getName(), orgName.trim()))) {
				Map<String, Object> row = new HashMap<>();
				row.put("orgKey", ob.getOrgObjKey());
				row.put("orgName", ob.getName());
				row.put("orgType", ob.getType());
				result.add(row);
			}
		}
		return result;
	}

	@Override
	public void getUsersByOrgList(Company company, User user, Map resultUsers) throws ServerException {
		OBSRoot obs = getOBSTree(company.getCompanyKey(), user.getOrgType());
		// Collects the active personnel of every organization the user manages, subtrees included,
		// keyed by user key as a string.
		for (Organization org : getManagedOrgList(company, user, true)) {
			for (UserBrief ub : (List<UserBrief>) org.getActivePersonnels()) {
				resultUsers.put(String.valueOf(ub.getUserKey()), ub);
			}
		}
	}

	@Override
	public void getOrgsByOrgList(Company company, User user, List keyList, Map resultOrgs) throws ServerException {
		for (Organization org : getManagedOrgList(company, user, true)) {
			// An empty keyList accepts every managed organization.
			if (keyList.isEmpty() || keyList.contains(String.valueOf(org.getKey()))) {
				resultOrgs.put(String.valueOf(org.getKey()), org);
			}
		}
	}

	@Override
	public void filterRUs(Company company, User user, List resultList, Map usersMap) throws ServerException {
		// A super user sees all usages, so the list stays as it is.
		if (user.isSuperUser()) {
			return;
		}
		// An empty map is filled here, and the caller can pass the same map again to skip the
		// lookup. Usages whose owner is not managed are removed.
		if (usersMap.isEmpty()) {
			getUsersByOrgList(company, user, usersMap);
		}
		resultList.removeIf(o -> !usersMap.containsKey(String.valueOf(((ResourceUsage) o).getResRootKey())));
	}

	@Override
	public void filterTRs(Company company, User user, List ruList) throws ServerException {
		if (user.isSuperUser()) {
			return;
		}
		// Like filterRUs, but the map of managed people is built anew on each call.
		Map users = new HashMap();
		getUsersByOrgList(company, user, users);
		ruList.removeIf(o -> !users.containsKey(String.valueOf(((TimeReport) o).getUserKey())));
	}

	@Override
	public void getAllProjMembersByProject(Company company, User user, Map result) {
		for (ProjectBase pb : projectIF.getProjectsByUserCanManage(user.getUserKey(), user)) {
			for (Resource r : resourceDao.loadProjHumanResources(company.getCompanyKey(), pb.getProjObjKey())) {
				// Keyed by user key, so a user with several resources in the managed projects
				// keeps the last one met.
				result.put(String.valueOf(r.getRootObjKey()), r);
			}
		}
	}

	@Override
	public void getMamageProjBaseList(Company company, User user, List tiList, List matchList) {
		for (ProjectBase pb : projectIF.getProjectsByUserCanManage(user.getUserKey(), user)) {
			tiList.add(pb);
			if (matchList != null) {
				matchList.add(String.valueOf(pb.getProjObjKey()));
			}
		}
	}

	@Override
	public List getprojKeyListByPM(Company company, User user) {
		List keys = new ArrayList();
		// Only the project keys are wanted, so the project list goes to a throwaway list.
		getMamageProjBaseList(company, user, new ArrayList(), keys);
		return keys;
	}

	@Override
	public boolean canManageProj(Company company, User user) {
		return user.isSuperUser() || !projectIF.getProjectsByUserCanManage(user.getUserKey(), user).isEmpty();
	}

	@Override
	public String getWorkSheetMembers(Company company, User user, int projectOBj) {
		// Each member's user key appears once, joined with ",".
		return resourceDao.loadProjHumanResources(company.getCompanyKey(), projectOBj).stream().map(r -> String.valueOf(r.getRootObjKey()))
				.distinct().collect(Collectors.joining(","));
	}

	// ---------------------------------------------------------------- selection helpers

	@Override
	public Map<String, ProjectBase> makeProjSelectMap(List<ProjectBase> result) {
		Map<String, ProjectBase> map = new LinkedHashMap<>();
		for (ProjectBase pb : result) {
			// A LinkedHashMap keeps the list's order for the select box.
			map.put(String.valueOf(pb.getProjObjKey()), pb);
		}
		return map;
	}

	@Override
	public Map makeUserBriefSelectMap(List result) {
		Map map = new LinkedHashMap();
		for (Object o : result) {
			map.put(String.valueOf(((UserBrief) o).getUserKey()), o);
		}
		return map;
	}

	@Override
	public List<String> filterProjSelect(List<ProjectBase> result, FormSetting<?> formSetting) {
		// Both filters are optional, case-insensitive substrings. The result holds the keys of
		// matching projects.
		String name = formSetting.getValue("proj_name", "").trim();
		String id = formSetting.getValue("proj_id", "").trim();
		List<String> keys = new ArrayList<>();
		for (ProjectBase pb : result) {
			if ((name.isEmpty() || StringUtils.containsIgnoreCase(pb.getProjName(), name))
					&& (id.isEmpty() || StringUtils.containsIgnoreCase(pb.getProjID(), id))) {
				keys.add(String.valueOf(pb.getProjObjKey()));
			}
		}
		return keys;
	}

	@Override
	public List filterUserSelect(Company company, User user, List result, FormSetting formSetting) throws ServerException {
		String name = formSetting.getValue("user_name", "").trim();
		String org = formSetting.getValue("org_name", "").trim();
		List keys = new ArrayList();
		for (Object o : result) {
			UserBrief ub = (UserBrief) o;
			// The name text matches either user name or user id. The organization text matches the
			// person's organization.
			if ((name.isEmpty() || StringUtils.containsIgnoreCase(ub.getUserName(), name) || StringUtils.containsIgnoreCase(ub.getUserID(), name))
					&& (org.isEmpty() || StringUtils.containsIgnoreCase(ub.getOrg(), org))) {
				keys.add(String.valueOf(ub.getUserKey()));
			}
		}
		return keys;
	}

	private static List selectedKeys(FormSetting formSetting, String field) {
		// The form field holds a comma list of chosen keys; a missing field gives an empty list.
		return new ArrayList(tokens(StringUtils.defaultString(formSetting.getValue(field))));
	}

	@Override
	public List doProjSelect(List result, List bucket, FormSetting formSetting) {
		return addSelected(bucket, selectedKeys(formSetting, "checkSelect"));
	}

	@Override
	public List doResultSelect(List result, List bucket, FormSetting formSetting) {
		return addSelected(bucket, selectedKeys(formSetting, "checkSelect"));
	}

	private static List addSelected(List bucket, List keys) {
		// Adds the keys of checkSelect to a copy of bucket, skipping keys already there.
		List selected = bucket == null ? new ArrayList() : new ArrayList(bucket);
		for (Object k : keys) {
			if (!selected.contains(k)) {
				selected.add(k);
			}
		}
		return selected;
	}

	@Override
	public List deleteProjSelect(List selectList, FormSetting formSetting) {
		return deleteSelect(selectList, formSetting);
	}

	@Override
	public List deleteSelect(List bucket, FormSetting formSetting) {
		List selected = bucket == null ? new ArrayList() : new ArrayList(bucket);
		// Removes the keys of checkDelete from a copy of bucket.
		selected.removeAll(selectedKeys(formSetting, "checkDelete"));
		return selected;
	}

	@Override
	public List removeRepeatedSelect(List result, List bucket) {
		// Returns the results not yet in bucket, so the page does not offer them twice.
		List shown = result == null ? new ArrayList() : new ArrayList(result);
		if (bucket != null) {
			shown.removeAll(bucket);
		}
		return shown;
	}

	@Override
	public List removeRepeatedProjSelect(List result, List printPdfData) {
		return removeRepeatedSelect(result, printPdfData);
	}

	@Override
	public List filterByProj(Company company, List result, String sort, String selectBy) {
		// A blank selection keeps the list unchanged; otherwise only usages of the chosen projects
		// stay.
		if (StringUtils.isBlank(selectBy)) {
			return result;
		}
		List keys = tokens(selectBy);
		List filtered = new ArrayList();
		for (Object o : result) {
			if (keys.contains(String.valueOf(((ResourceUsage) o).getProjObjKey()))) {
				filtered.add(o);
			}
		}
		return filtered;
	}

	@Override
	public List filterByOrg(List result, String sort, String selectBy) {
		if (StringUtils.isBlank(selectBy)) {
			return result;
		}
		List keys = tokens(selectBy);
		List filtered = new ArrayList();
		for (Object o : result) {
			if (keys.contains(String.valueOf(((ResourceUsage) o).getResOrgKey()))) {
				filtered.add(o);
			}
		}
		return filtered;
	}

	@Override
	public void ctrlResourceCheckBox(int domainKey, List result, String checkValue) {
		// Removes the resources whose keys are in checkValue, so their check boxes are not shown.
		List keys = tokens(StringUtils.defaultString(checkValue));
		result.removeIf(o -> keys.contains(String.valueOf(((Resource) o).getResObjKey())));
	}

	@Override
	public Set genRevertionCanNotShowChackBoxList(int comKey, List checkList, List allActionsList) {
		// The actions that are not checked.
		Set set = new HashSet(allActionsList);
		set.removeAll(checkList);
		return set;
	}

	@Override
	public void sortHumanYellowPageDataItemList(boolean orderDesc, int sortColumn, List humanYellowPageDataItemList, User user,
			Company company) {
		// Each entry is a row list, compared as the text of the sortColumn cell; an entry that is
		// not a list is compared as itself. A null counts as "".
		Comparator<Object> cmp = Comparator.comparing(o -> {
			Object v = o instanceof List ? ((List) o).get(sortColumn) : o;
			return v == null ? "" : String.valueOf(v);
		});
		humanYellowPageDataItemList.sort(orderDesc ? cmp.reversed() : cmp);
	}

	@Override
	public TreeSet resourceComparator(int companyKey) {
		HRBSRoot hrbs = getHRBSTree(companyKey);
		// Orders resources by category serial number, then skill level, then resource key.
		// Resources with different keys are never taken as equal, so none is dropped by the set.
		TreeSet set = new TreeSet(Comparator.comparing((Resource r) -> StringUtils.defaultString(hrbs.getHrbsSerialNumber(r.getRcObjKey(), 0)))
				.thenComparing(Resource::getSlObjKey).thenComparing(Resource::getResObjKey));
		set.addAll(resourceDao.loadHumanResources(companyKey));
		return set;
	}

	// ---------------------------------------------------------------- OBS for pages

	private List<Organization> visibleOrgs(OBSRoot obs, boolean checkPublicOrgOnly) {
		List all = new ArrayList();
		// Lists the active organizations from the root (key 0) down, in display order.
		makeResultList(obs, 0, all, false);
		return all;
	}

	@Override
	public JSONObject getAllOBS(int companyKey, String loginUserIdentifier, boolean checkPublicOrgOnly, boolean showPersonnels,
			List<Integer> showPersonnelsFromThese) throws ServerException {
		OBSRoot obs = getOBSTree(companyKey, AppConstants.OBS_ORGANIZATION_TYPE_INTERNAL);
		JSONArray orgs = new JSONArray();
		for (Organization org : visibleOrgs(obs, checkPublicOrgOnly)) {
			JSONObject o = new JSONObject();
			o.put("key", org.getKey());
			o.put("parentKey", org.getTreeParentObjKey());
			o.put("name", org.getName());
			// Personnel are added for every organization when showPersonnelsFromThese is null or
			// empty; otherwise only for the listed ones.
			if (showPersonnels && (showPersonnelsFromThese == null || showPersonnelsFromThese.isEmpty()
					|| showPersonnelsFromThese.contains(org.getKey()))) {
				JSONArray persons = new JSONArray();
				for (UserBrief ub : (List<UserBrief>) org.getActivePersonnels()) {
					persons.put(new JSONObject().put("key", ub.getUserKey()).put("id", ub.getUserID()).put("name", ub.getUserName()));
				}
				o.put("personnels", persons);
			}
			orgs.put(o);
		}
		// The JSON holds companyKey, user, and organizations, each with key, parentKey, name and,
		// when shown, personnels.
		return new JSONObject().put("companyKey", companyKey).put("user", loginUserIdentifier).put("organizations", orgs);
	}

	private void putOBS(WebContext context, OBSRoot obs, boolean showPersonnels) {
		List<Organization> orgs = visibleOrgs(obs, false);
		// Sets the context names that the OBS pages read: OBS, rootNode, orgList, orgLayerMap and
		// showPersonnels.
		Map<Integer, Integer> layers = new HashMap<>();
		recordTreeLayer(layers, obs);
		context.put("OBS", obs);
		context.put("rootNode", obs.getOrganization(0));
		context.put("orgList", orgs);
		context.put("orgLayerMap", layers);
		context.put("showPersonnels", showPersonnels);
	}

	@Override
	public void putAllOfOBS(WebContext context, boolean showPersonnels, boolean checkPublicOrgOnly, List<Integer> mainpulatedOrgList)
			throws ServerException {
		Company company = com.fenmetia.tm.servlet.TMWMUtil.getCompany(context);
		// Always shows the internal tree (type 0).
		putOBS(context, getOBSTree(company.getCompanyKey(), 0), showPersonnels);
		context.put("manipulatedOrgList", mainpulatedOrgList);
	}

	@Override
	public void putAllOfOBS(WebContext context, boolean isInternalViewAsExternal, boolean showPersonnelsForAllOrg, int companyKey, int userKey)
			throws ServerException {
		// The flag picks the type: true gives the internal tree 0, false the vendor tree 1.
		putOBS(context, getOBSTree(companyKey, isInternalViewAsExternal ? 0 : 1), showPersonnelsForAllOrg);
	}

	@Override
	public void putAllOfOBS(WebContext context, boolean isInternalViewAsExternal, boolean showPersonnelsForAllOrg) throws ServerException {
		User user = com.fenmetia.tm.servlet.TMWMUtil.getUser(context);
		putAllOfOBS(context, isInternalViewAsExternal, showPersonnelsForAllOrg, user.getCompanyKey(), user.getUserKey());
	}

	@Override
	public void putAllOfRBS(WebContext context, boolean isInternalViewAsExternal, List<Integer> mainpulatedOrgList) {
		User user = com.fenmetia.tm.servlet.TMWMUtil.getUser(context);
		context.put("HRBS", getHRBSTree(user.getCompanyKey()));
		context.put("manipulatedOrgList", mainpulatedOrgList);
	}

	@Override
	public void putAllOfRBS(WebContext context, boolean isInternalViewAsExternal, boolean showPersonnelsForAllOrg) throws ServerException {
		User user = com.fenmetia.tm.servlet.TMWMUtil.getUser(context);
		context.put("HRBS", getHRBSTree(user.getCompanyKey()));
		context.put("showPersonnels", showPersonnelsForAllOrg);
	}

	// ---------------------------------------------------------------- LDAP bookkeeping

	@Override
	public List makeConstrainForLdapShow(int comKey, OBSRoot OBS, Organization rootNode) {
		List result = new ArrayList();
		for (Object o : getAllPersonnelsFromOBS(OBS, rootNode)) {
			// Keeps the active people of the subtree whose record came from LDAP ("Y").
			if ("Y".equals(((UserBrief) o).getIsFromLdapFlag())) {
				result.add(o);
			}
		}
		return result;
	}

	@Override
	public List makeConstrainOrgForLdapShow(int comKey, OBSRoot OBS) {
		List result = new ArrayList();
		for (Department d : organizationDao.loadAllDepartments(comKey)) {
			// Keeps departments with an LDAP id that are also in the given tree.
			if (StringUtils.isNotBlank(d.getLdapID()) && OBS.getOrganization(d.getOrgObjKey()) != null) {
				result.add(OBS.getOrganization(d.getOrgObjKey()));
			}
		}
		return result;
	}

	@Override
	public String makeUpDN(String uid, String userDn, boolean isOrg) {
		// An organization gets "ou=" and a person "uid=", followed by the parent DN if there is
		// one. "u1" under "ou=sales" gives "uid=u1,ou=sales".
		return (isOrg ? "ou=" : "uid=") + uid + (StringUtils.isBlank(userDn) ? "" : "," + userDn);
	}

	@Override
	public Map<String, Department> getAllDepartmentsLdapIDInDB(int comKey) {
		// Maps LDAP id to department, so the LDAP import can tell which organizations already
		// exist.
		Map<String, Department> map = new HashMap<>();
		for (Department d : organizationDao.loadAllDepartments(comKey)) {
			if (StringUtils.isNotBlank(d.getLdapID())) {
				map.put(d.getLdapID(), d);
			}
		}
		return map;
	}

	@Override
	public Map<String, UserBrief> getAllPersonnelsLdapIDInDB(int comKey) {
		Map<String, UserBrief> map = new HashMap<>();
		for (UserBrief ub : userDao.loadUserBriefsByCompanyKey(comKey)) {
			if (StringUtils.isNotBlank(ub.getLdapID())) {
				map.put(ub.getLdapID(), ub);
			}
		}
		return map;
	}

	@Override
	public Map<String, UserBrief> getAllPersonnelsUserIDInDB(int comKey) {
		Map<String, UserBrief> map = new HashMap<>();
		for (UserBrief ub : userDao.loadUserBriefsByCompanyKey(comKey)) {
			// Keyed by user id. Two rows with the same id keep the later one.
			map.put(ub.getUserID(), ub);
		}
		return map;
	}

	// ---------------------------------------------------------------- resource usages

	private static final String RESERVATION = "R";
	/**
	 * The usage types stored in the type column: "R" reservation, "E" estimate, "P" plan.
	 */
	private static final String ESTIMATE = "E";
	private static final String PLAN = "P";

	private static Literal where(String fragment) {
		return new Literal(fragment);
	}

	/** findResourceUsages joins resource_usage u with tables of the same column names, so its conditions name u's columns. */
	private static Literal usageWhere(String fragment) {
		// Puts "u." before each listed column name not already preceded by a dot or a word
		// character. " AND type = 'R' AND booked_on >= 5" becomes " AND u.type = 'R' AND
		// u.booked_on >= 5". Columns inside subqueries get the prefix too, so only columns of u
		// may appear there.
		return where(fragment.replaceAll("(?<![.\\w])(type|root_obj_key|booked_on|res_obj_key|rc_obj_key|sl_obj_key|proj_obj_key)\\b", "u.$1"));
	}

	@Override
	public List<ResourceUsage> findResourceUsages(int comKey, String name) {
		return resourceDao.findResourceUsages(comKey, usageWhere(" AND type = '" + typeOf(name) + "'"));
	}

	@Override
	public List<ResourceUsage> findResourceUsages(int comKey, String name, String startDate, boolean orderAsc) {
		// The start date is parsed as an int, so non-numeric text throws before any query runs.
		return resourceDao.findResourceUsages(comKey, usageWhere(" AND type = '" + typeOf(name) + "' AND booked_on >= "
				+ Integer.parseInt(startDate) + " ORDER BY booked_on " + (orderAsc ? "ASC" : "DESC")));
	}

	private static String typeOf(String name) {
		// Only "E" and "P" pass through; any other name, null included, means a reservation.
		if (ESTIMATE.equals(name) || PLAN.equals(name)) {
			return name;
		}
		return RESERVATION;
	}

	@Override
	public List<ResourceUsage> getReservationResourceUsage(int comObjKey, CtuDate startCtuDate, CtuDate endCtuDate) {
		// Either bound may be null, which leaves that side open.
		StringBuilder w = new StringBuilder(" AND type = 'R'");
		if (startCtuDate != null) {
			w.append(" AND booked_on >= ").append(startCtuDate.getYYYYMMDD());
		}
		if (endCtuDate != null) {
			w.append(" AND booked_on <= ").append(endCtuDate.getYYYYMMDD());
		}
		return resourceDao.findResourceUsages(comObjKey, usageWhere(w.toString()));
	}

	@Override
	public List<ResourceUsage> getReservationResourceUsage(int comObjKey, int checkDate, CtuDate startDate, CtuDate endDate, Map humanResource,
			boolean isInternalViewAsExternal) {
		return filterByResources(getReservationResourceUsage(comObjKey, startDate, endDate), humanResource);
	}

	@Override
	public List<ResourceUsage> getReservationResourceUsageByProjKey(int comObjKey, int proj_objKey, CtuDate startCtuDate, CtuDate endCtuDate,
			Map humanResource, boolean isInternalViewAsExternal) {
		List<ResourceUsage> list = getReservationResourceUsage(comObjKey, startCtuDate, endCtuDate);
		// The project filter runs in memory after the date query.
		list.removeIf(ru -> ru.getProjObjKey() != proj_objKey);
		return filterByResources(list, humanResource);
	}

	@Override
	public List<ResourceUsage> getReservationResourceUsage(int comObjKey, int proj_objKey, boolean hideProjCheckBox, int taskObjKey, boolean isEst,
			CtuDate startCtuDate, CtuDate endCtuDate, Map humanResource) {
		// Chooses estimates or reservations; a project or task key of 0 or less is not filtered.
		StringBuilder w = new StringBuilder(" AND type = '" + (isEst ? ESTIMATE : RESERVATION) + "'");
		if (proj_objKey > 0) {
			w.append(" AND proj_obj_key = ").append(proj_objKey);
		}
		if (taskObjKey > 0) {
			w.append(" AND root_obj_key = ").append(taskObjKey);
		}
		if (startCtuDate != null) {
			w.append(" AND booked_on >= ").append(startCtuDate.getYYYYMMDD());
		}
		if (endCtuDate != null) {
			w.append(" AND booked_on <= ").append(endCtuDate.getYYYYMMDD());
		}
		return filterByResources(resourceDao.findResourceUsages(comObjKey, usageWhere(w.toString())), humanResource);
	}

	private static List<ResourceUsage> filterByResources(List<ResourceUsage> list, Map humanResource) {
		// An empty or null map keeps every usage.
		if (humanResource == null || humanResource.isEmpty()) {
			return list;
		}
		// The map may be keyed by strings or Integers; either form of the resource key matches.
		return list.stream().filter(ru -> humanResource.containsKey(String.valueOf(ru.getResObjKey()))
				|| humanResource.containsKey(ru.getResObjKey())).collect(Collectors.toList());
	}

	@Override
	public List<ResourceUsage> getTimeReportResourceUsages(int comObjKey, List<String> userKeyList, CtuDate startCtuDate, CtuDate endCtuDate) {
		// No users means no usages, and no query with an empty IN list.
		if (userKeyList.isEmpty()) {
			return new ArrayList<>();
		}
		return resourceDao.findResourceUsagesFromTimeReport(comObjKey, where(" AND s.user_key IN (" + intList(userKeyList) + ")"
				+ " AND s.report_day >= " + startCtuDate.getYYYYMMDD() + " AND s.report_day <= " + endCtuDate.getYYYYMMDD()));
	}

	@Override
	public Map genTimeReportResourceUsagesMapKeyByUserKey(List timeReportRUs, List rangeList) {
		Map map = new HashMap();
		for (Object o : timeReportRUs) {
			ResourceUsage ru = (ResourceUsage) o;
			((List) map.computeIfAbsent(String.valueOf(ru.getResRootKey()), k -> new ArrayList())).add(ru);
		}
		return map;
	}

	@Override
	public Map getReservationResourceUsageMap(int comKey, int slKey, CtuDate startCtuDate, CtuDate EndCtuDate) {
		Map map = new HashMap();
		for (ResourceUsage ru : getReservationResourceUsage(comKey, startCtuDate, EndCtuDate)) {
			// slKey 0 keeps every level. Usages are grouped by resource key as a string.
			if (slKey == 0 || ru.getSlObjKey() == slKey) {
				((List) map.computeIfAbsent(String.valueOf(ru.getResObjKey()), k -> new ArrayList())).add(ru);
			}
		}
		return map;
	}

	@Override
	public Map getResKeysToResourceUsageMap(List timeBlockRange) {
		Map map = new HashMap();
		for (Object o : timeBlockRange) {
			ResourceUsage ru = (ResourceUsage) o;
			((List) map.computeIfAbsent(String.valueOf(ru.getResObjKey()), k -> new ArrayList())).add(ru);
		}
		return map;
	}

	@Override
	public List getAllTimeReports(int comKey, int slKey, CtuDate startCtuDate, CtuDate EndCtuDate, List projKeyList, boolean uidUserDef) {
		// The report dates are always bounded. A project filter is added only for a non-empty
		// list.
		StringBuilder w = new StringBuilder(" AND s.report_day >= " + startCtuDate.getYYYYMMDD() + " AND s.report_day <= " + EndCtuDate.getYYYYMMDD());
		if (projKeyList != null && !projKeyList.isEmpty()) {
			w.append(" AND c.proj_obj_key IN (").append(intList(projKeyList)).append(")");
		}
		List<TimeReport> reports = resourceDao.findTimeReports(comKey, where(w.toString()));
		// The skill-level filter runs in memory and only for a key above 0.
		if (slKey > 0) {
			reports.removeIf(tr -> tr.getSlObjKey() != slKey);
		}
		return reports;
	}

	@Override
	public List getAllEstimationResourceUsage(int comKey, int rcKey) {
		return resourceDao.findResourceUsages(comKey, usageWhere(" AND type = 'E' AND rc_obj_key = " + rcKey));
	}

	@Override
	public List getAllReservationResourceUsageByTaskKey(int comKey, int slKey) {
		// The second argument is matched against root_obj_key, which holds the task key of a
		// usage.
		return resourceDao.findResourceUsages(comKey, usageWhere(" AND type = 'R' AND root_obj_key = " + slKey));
	}

	@Override
	public List getAllEstimateRCKeyByCompanyKey(int comKey) {
		List keys = new ArrayList();
		for (Object o : getAllEstimateByCompanyKey(comKey)) {
			Integer k = ((ResourceUsage) o).getRcObjKey();
			// Collects each category key once, in the order first met.
			if (!keys.contains(k)) {
				keys.add(k);
			}
		}
		return keys;
	}

	@Override
	public List getAllEstimateByCompanyKey(int comKey) {
		return resourceDao.findResourceUsages(comKey, usageWhere(" AND type = 'E'"));
	}

	@Override
	public List getEstimateRcKeyListByRC(Company company, List RSBList) {
		List keys = new ArrayList();
		for (Object o : RSBList) {
			Integer k = ((ResourceUsage) o).getRcObjKey();
			if (!keys.contains(k)) {
				keys.add(k);
			}
		}
		return keys;
	}

	@Override
	public List getEstimateSlKeyListBySL(Company company, List RSBList) {
		List keys = new ArrayList();
		for (Object o : RSBList) {
			Integer k = ((ResourceUsage) o).getSlObjKey();
			if (!keys.contains(k)) {
				keys.add(k);
			}
		}
		return keys;
	}

	@Override
	public List getAllPlanResourceUsagesByProjObjKey(Company company, int projObjKey) {
		return resourceDao.findResourceUsages(company.getCompanyKey(), usageWhere(" AND type = 'P' AND proj_obj_key = " + projObjKey));
	}

	@Override
	public Map<Integer, List<ResourceUsage>> getTaskKeyM2ResourceUsagesByProjKey(Company company, int proj_objKey) {
		Map<Integer, List<ResourceUsage>> map = new LinkedHashMap<>();
		// Groups all usages of the project by root_obj_key, the task they belong to.
		for (ResourceUsage ru : resourceDao.loadResourceUsagesByProject(company.getCompanyKey(), proj_objKey)) {
			map.computeIfAbsent(ru.getRootObjKey(), k -> new ArrayList<>()).add(ru);
		}
		return map;
	}

	@Override
	public List getReservedResourceUsagesByUserKey(Company company, int userObjKey, CtuDate startCtuDate, CtuDate endCtuDate) {
		// Keeps the reservations in the range that belong to any of the user's resources.
		List<Integer> resKeys = getHumanResourceKeysByUserKey(company.getCompanyKey(), userObjKey);
		List<ResourceUsage> list = getReservationResourceUsage(company.getCompanyKey(), startCtuDate, endCtuDate);
		list.removeIf(ru -> !resKeys.contains(ru.getResObjKey()));
		return list;
	}

	@Override
	public List<ResourceUsage> getResourceUsagesByTaskKey(Company company, int taskObjKey, String startDate) {
		// A blank start date loads the task's usages of every date.
		return resourceDao.findResourceUsages(company.getCompanyKey(), usageWhere(" AND root_obj_key = " + taskObjKey
				+ (StringUtils.isBlank(startDate) ? "" : " AND booked_on >= " + Integer.parseInt(startDate.trim()))));
	}

	@Override
	public List getResourceUsagesByResKeys(Company company, int taskKey, String startDate, String endDate) {
		StringBuilder w = new StringBuilder(" AND root_obj_key = " + taskKey);
		if (StringUtils.isNotBlank(startDate)) {
			w.append(" AND booked_on >= ").append(Integer.parseInt(startDate.trim()));
		}
		if (StringUtils.isNotBlank(endDate)) {
			w.append(" AND booked_on <= ").append(Integer.parseInt(endDate.trim()));
		}
		return resourceDao.findResourceUsages(company.getCompanyKey(), usageWhere(w.toString()));
	}

	@Override
	public List getResourceUsageShowList(Company company, int slKey) {
		return resourceDao.findResourceUsages(company.getCompanyKey(), usageWhere(" AND sl_obj_key = " + slKey));
	}

	@Override
	public List getSpecificResourceUsageShowList(Company company, ProjectBase project, int rcIndex, FormSetting formSetting) {
		return resourceDao.findResourceUsages(company.getCompanyKey(), usageWhere(" AND proj_obj_key = " + project.getProjObjKey()
				+ " AND rc_obj_key = " + rcIndex));
	}

	@Override
	public List getCheckResourceUsages(List bookenRangeList, List checkList) {
		List result = new ArrayList();
		for (Object o : bookenRangeList) {
			// Keeps the usages whose keys, as strings, are in checkList.
			if (checkList.contains(String.valueOf(((ResourceUsage) o).getRuObjKey()))) {
				result.add(o);
			}
		}
		return result;
	}

	@Override
	public void releaseResourceUsagesByProject(Company company, Project project) {
		// Deletes only reservations; estimates and plans stay.
		resourceDao.deleteResourceUsages(company.getCompanyKey(), where(" AND type = 'R' AND proj_obj_key = " + project.getProjObjKey()));
		// Evicts the project's estimate and summary entries.
		removeResourceEstimateCache(company.getCompanyKey(), project.getProjObjKey());
	}

	@Override
	public void releaseResourceUsagesByTopic(Company company, int topicPrimKey) {
		// Releases the reservations of the topic itself and of its direct child tasks, one level
		// down only.
		resourceDao.deleteResourceUsages(company.getCompanyKey(), where(" AND type = 'R' AND (root_obj_key = " + topicPrimKey
				+ " OR root_obj_key IN (SELECT task_obj_key FROM task WHERE parent_obj_key = " + topicPrimKey + "))"));
		// The project is not known here, so all summaries are evicted.
		removeAllCachedResourceUsageSummaryData();
	}

	@Override
	public void releaseResourceUsagesByTask(Company company, int taskObjKey) {
		resourceDao.deleteResourceUsages(company.getCompanyKey(), where(" AND type = 'R' AND root_obj_key = " + taskObjKey));
		removeAllCachedResourceUsageSummaryData();
	}

	@Override
	public void releaseResourceUsagesByTaskKeyList(Company company, List taskKeyList) {
		if (taskKeyList.isEmpty()) {
			return;
		}
		List keys = new ArrayList();
		for (Object o : taskKeyList) {
			// Entries may be TaskBase objects or keys.
			keys.add(o instanceof TaskBase ? ((TaskBase) o).getTaskObjKey() : o);
		}
		resourceDao.deleteResourceUsages(company.getCompanyKey(), where(" AND type = 'R' AND root_obj_key IN (" + intList(keys) + ")"));
		removeAllCachedResourceUsageSummaryData();
	}

	@Override
	@TransRetry
	@Transactional
	public void releaseResourceUsagesByResKeys(Company company, int taskKey, List resKeyList) {
		if (resKeyList.isEmpty()) {
			return;
		}
		// Releases only the listed resources' reservations on this task.
		resourceDao.deleteResourceUsages(company.getCompanyKey(), where(" AND type = 'R' AND root_obj_key = " + taskKey
				+ " AND res_obj_key IN (" + intList(resKeyList) + ")"));
		removeAllCachedResourceUsageSummaryData();
	}

	@Override
	@TransRetry
	@Transactional
	public void clearResourceUsagesOfMilestoneTask(Company company, Project proj) {
		// Deletes the reservations on the project's milestone tasks ("Y").
		resourceDao.deleteResourceUsages(company.getCompanyKey(), where(" AND type = 'R' AND proj_obj_key = " + proj.getProjObjKey()
				+ " AND root_obj_key IN (SELECT task_obj_key FROM task WHERE is_milestone_flag = 'Y' AND proj_obj_key = "
				+ proj.getProjObjKey() + ")"));
		removeResourceEstimateCache(company.getCompanyKey(), proj.getProjObjKey());
	}

	@Override
	@TransRetry
	@Transactional
	public void resplitClearTaskReservedResourceUsages(Company company, List<Integer> reportTaskKeyList) {
		releaseResourceUsagesByTaskKeyList(company, reportTaskKeyList);
	}

	@Override
	@TransRetry
	@Transactional
	public List<TaskBase> releaseTaskResources(Company company, Project project) {
		List<TaskBase> released = new ArrayList<>();
		// Each task key the DAO names is released. Tasks not found in the project object are
		// released but left out of the returned list.
		for (Integer taskKey : resourceDao.getNeedReleaseResUsageTaskObjKeyList(company.getCompanyKey(), project.getProjObjKey(), 0)) {
			TaskBase task = project.getTaskByTaskObjKey(taskKey);
			releaseResourceUsagesByTask(company, taskKey);
			if (task != null) {
				released.add(task);
			}
		}
		return released;
	}

	@Override
	@TransRetry
	@Transactional
	public void deleteExpiredReservedWorkingHours(Company company, int timeReportOuKey, List<String> dateObjKeyList) {
		if (dateObjKeyList.isEmpty()) {
			return;
		}
		// The date keys are yyyymmdd values, parsed as ints by intList.
		resourceDao.deleteResourceUsages(company.getCompanyKey(), where(" AND type = 'R' AND root_obj_key = " + timeReportOuKey
				+ " AND booked_on IN (" + intList(dateObjKeyList) + ")"));
		removeAllCachedResourceUsageSummaryData();
	}

	@Override
	public List getHasNoUnarchivedFirstTierTopicProjKeyList(Company company, List projList) {
		List result = new ArrayList();
		for (Object o : projList) {
			// Entries may be ProjectBase objects or keys; the original entry is returned.
			int projKey = o instanceof ProjectBase ? ((ProjectBase) o).getProjObjKey() : Integer.parseInt(String.valueOf(o));
			// Keeps projects with no unarchived topic directly under the project.
			if (topicIF.getTopics(projKey).stream().noneMatch(t -> t.getParentObjKey() == projKey && !t.isArchived())) {
				result.add(o);
			}
		}
		return result;
	}

	// ---------------------------------------------------------------- task resource usages

	private static int today() {
		// Today as a yyyymmdd integer, matching booked_on and report_day.
		CtuDate today = new CtuDate();
		today.setToToday();
		return today.getYYYYMMDD();
	}

	@Override
	public TaskResourceUsage getTaskResourceUsage(Company company, TaskBase task) {
		int companyKey = company.getCompanyKey();
		// Builds the task's usage view from its usages, its time reports, the HRBS tree and today.
		List<TimeReport> reports = resourceDao.findTimeReports(companyKey, where(" AND s.task_obj_key = " + task.getTaskObjKey()));
		return new TaskResourceUsage(resourceDao.loadResourceUsages(companyKey, task.getTaskObjKey()), reports, getHRBSTree(companyKey), task,
				today());
	}

	@Override
	public TaskResourceUsage getTaskResourceUsage(Company company, int taskKey) {
		// An unknown task gives null.
		TaskBase task = taskIF.getTaskBase(company.getCompanyKey(), taskKey);
		return task == null ? null : getTaskResourceUsage(company, task);
	}

	@Override
	public Map<Integer, TaskResourceUsage> getTaskKeyM2TaskResourceUsage(Company company, HRBSRoot hrbs, int projectObjKey, List<TaskBase> tasks) {
		// the tasks' estimates: its caller, the resource-management sample, reads each category's estimate (ProjectIFImpl's
		// composeResourceManagementColumnNameAndExplainToString), which a category of reservations alone lacks
		Map<Integer, List<ResourceUsage>> rus = getTaskKeyM2ResourceUsagesByProjKey(company, projectObjKey);
		rus.values().forEach(list -> list.removeIf(ru -> !ru.isEstimate()));
		Map<Integer, List<TimeReport>> reports = getTaskKeyM2TimeReportByTaskList(company.getCompanyKey(), tasks);
		Map<Integer, TaskResourceUsage> map = new LinkedHashMap<>();
		// Today is read once, so every task is judged against the same day.
		int today = today();
		for (TaskBase task : tasks) {
			int key = task.getTaskObjKey();
			map.put(key, new TaskResourceUsage(rus.getOrDefault(key, new ArrayList<>()), reports.getOrDefault(key, new ArrayList<>()), hrbs, task,
					today));
		}
		return map;
	}

	@Override
	public List<HumanResourceReservation> getHumanResourceReservationListByUser(Company company, int testDate, int userKey, int humanResourceKey) {
		List<HumanResourceReservation> result = new ArrayList<>();
		for (HumanResourceReservation r : resourceDao.loadResourceReservationsByUser(company.getCompanyKey(), userKey, testDate, Integer.MAX_VALUE)) {
			// The DAO range already starts at testDate; the loop checks each booking again.
			if (r.getBookedDate() >= testDate) {
				result.add(r);
			}
		}
		return result;
	}

	@Override
	public Map<Integer, Float> getDateM2HumanResourceTotalReservedHours(Company company, int testDate, int humanResourceKey, int taskObjKey) {
		Map<Integer, Float> map = new HashMap<>();
		// Adds up, per day, what the resource is reserved for on tasks other than this one, from
		// testDate on.
		for (ResourceUsage ru : resourceDao.findResourceUsages(company.getCompanyKey(), usageWhere(" AND type = 'R' AND res_obj_key = "
				+ humanResourceKey + " AND root_obj_key <> " + taskObjKey + " AND booked_on >= " + testDate))) {
			map.merge(ru.getBookedOn(), ru.getRt() + ru.getOt(), Float::sum);
		}
		return map;
	}

	@Override
	public Map<Integer, Float> getNotDisplayedRHourMap(TaskResourceUsage taskResourceUsage, CtuDate startCtuDate, CtuDate endCtuDate) {
		Map<Integer, Float> map = new HashMap<>();
		for (TaskResourceUsage.RUByResourceCategory rc : taskResourceUsage.getRUByResourceCategories()) {
			for (ResourceUsage ru : rc.getResourceUsages()) {
				// Reservations outside the shown window, summed per resource, so the page can show
				// hours it does not list day by day.
				if (ru.isReservation() && (ru.getBookedOn() < startCtuDate.getYYYYMMDD() || ru.getBookedOn() > endCtuDate.getYYYYMMDD())) {
					map.merge(ru.getResObjKey(), ru.getRt() + ru.getOt(), Float::sum);
				}
			}
		}
		return map;
	}

	@Override
	public Map<Integer, Map<Integer, Boolean>> getTaskM2MapOfUserKeyM2IsOvertime(Company company, Map<Integer, TaskResourceUsage> taskResourceUsageMap,
			List<TaskBase> taskMilestoneList) {
		Map<Integer, Map<Integer, Boolean>> result = new HashMap<>();
		for (TaskBase task : taskMilestoneList) {
			TaskResourceUsage tru = taskResourceUsageMap.get(task.getTaskObjKey());
			if (tru == null) {
				continue;
			}
			Map<Integer, Boolean> users = new HashMap<>();
			for (TaskResourceUsage.RUByUser ru : tru.getRUByUsers()) {
				// A user is over time only when actual hours exceed planned hours; equal hours are
				// not.
				users.put(ru.getUserKey(), ru.getActualManHours() > ru.getPlanManHours());
			}
			result.put(task.getTaskObjKey(), users);
		}
		return result;
	}

	@Override
	public List<Map<String, Object>> splitTotalTimeOfResToDate(Company company, int totalDate, int resObjKey, float planHour) throws ServerException {
		List<Map<String, Object>> result = new ArrayList<>();
		// Zero or fewer days give an empty split.
		if (totalDate <= 0) {
			return result;
		}
		// Each day gets the share rounded to two decimals, and the last day gets what remains. For
		// 10 hours over 3 days that is 3.33, 3.33 and 3.34, which adds up to 10.
		float perDay = Math.round(planHour / totalDate * 100) / 100f;
		float rest = planHour;
		for (int i = 0; i < totalDate; i++) {
			float hours = i == totalDate - 1 ? Math.round(rest * 100) / 100f : perDay;
			rest -= hours;
			Map<String, Object> day = new HashMap<>();
			day.put("resObjKey", resObjKey);
			day.put("index", i);
			day.put("hours", hours);
			result.add(day);
		}
		return result;
	}

	// ---------------------------------------------------------------- date ranges

	@Override
	public List getScheduleDateInfo(Company company, int taskObjKey) {
		// A sorted set keeps each booked day once, in date order.
		TreeSet<Integer> days = new TreeSet<>();
		for (ResourceUsage ru : resourceDao.findResourceUsages(company.getCompanyKey(), usageWhere(" AND root_obj_key = " + taskObjKey))) {
			days.add(ru.getBookedOn());
		}
		List dates = new ArrayList();
		for (Integer d : days) {
			dates.add(new CtuDate(d));
		}
		return dates;
	}

	@Override
	public void getDateRangeByDatesList(List datesList, Map rangeMap) throws ServerException {
		if (datesList.isEmpty()) {
			return;
		}
		List<Integer> days = new ArrayList<>();
		for (Object o : datesList) {
			days.add(o instanceof CtuDate ? ((CtuDate) o).getYYYYMMDD() : Integer.parseInt(String.valueOf(o)));
		}
		// Entries may be CtuDate objects or yyyymmdd text, and are sorted as integers. An empty
		// list leaves rangeMap empty.
		Collections.sort(days);
		rangeMap.put("startDate", new CtuDate(days.get(0)));
		rangeMap.put("endDate", new CtuDate(days.get(days.size() - 1)));
	}

	@Override
	public List<CtuDate> getEditTaskReservationDateRange(List tskReservedResourceList) throws ServerException {
		Map range = new HashMap();
		List days = new ArrayList();
		for (Object o : tskReservedResourceList) {
			days.add(((ResourceUsage) o).getBookedOn());
		}
		getDateRangeByDatesList(days, range);
		// No bookings means no range, and an empty list is returned.
		if (range.isEmpty()) {
			return new ArrayList<>();
		}
		// Every day from the first booking to the last, gaps included.
		return getScheduleDateInfo((CtuDate) range.get("startDate"), (CtuDate) range.get("endDate"));
	}

	@Override
	public void extendDateRange(Company company, List dateRangeList, int usedDate) throws ServerException {
		CtuDate used = new CtuDate(usedDate);
		for (Object o : dateRangeList) {
			// A date already in the list leaves it as it is. Otherwise it is added and the list is
			// sorted again.
			if (((CtuDate) o).isEqual(used)) {
				return;
			}
		}
		dateRangeList.add(used);
		dateRangeList.sort(Comparator.comparingInt(d -> ((CtuDate) d).getYYYYMMDD()));
	}

	@Override
	public CalendarParams getWeekDates(Company company, int weekIndex, int pproj_objKey) throws ServerException {
		CtuDate date = new CtuDate();
		date.setToToday();
		// Today moved by whole weeks: weekIndex -1 gives the same weekday a week ago.
		date = date.addDays(7 * weekIndex);
		return new CalendarParams(1, date);
	}

	@Override
	public Map makeResKeyAndDateByTaskMap(int taskObjKey, List rus) {
		Map map = new HashMap();
		for (Object o : rus) {
			ResourceUsage ru = (ResourceUsage) o;
			if (ru.getRootObjKey() == taskObjKey) {
				// Keyed "resKey_day". Two usages of one resource on one day keep the later one.
				map.put(ru.getResObjKey() + "_" + ru.getBookedOn(), ru);
			}
		}
		return map;
	}

	@Override
	public List genAllResourceReservationBookenRange(List ruList) {
		List result = new ArrayList(ruList);
		// A copy sorted by booked day.
		result.sort(Comparator.comparingInt(o -> ((ResourceUsage) o).getBookedOn()));
		return result;
	}

	@Override
	public Map getShowReservationResourceUsageMap(List reservationBookenRangeList) {
		Map map = new LinkedHashMap();
		for (Object o : reservationBookenRangeList) {
			// Nested as resource key, then day, then the sum of regular and overtime hours.
			ResourceUsage ru = (ResourceUsage) o;
			((Map) map.computeIfAbsent(String.valueOf(ru.getResObjKey()), k -> new LinkedHashMap())).merge(String.valueOf(ru.getBookedOn()),
					ru.getRt() + ru.getOt(), (a, b) -> (Float) a + (Float) b);
		}
		return map;
	}

	@Override
	public List filterEmptyNewResourceUsages(List dataList) {
		List result = new ArrayList();
		for (Object o : dataList) {
			if (o instanceof Map) {
				Map m = (Map) o;
				// Map rows with neither rt nor ot filled are dropped; any other entry is kept.
				if (StringUtils.isBlank(String.valueOf(m.getOrDefault("rt", ""))) && StringUtils.isBlank(String.valueOf(m.getOrDefault("ot", "")))) {
					continue;
				}
			}
			result.add(o);
		}
		return result;
	}

	// ---------------------------------------------------------------- non-project time reports

	@Override
	public Map makeUserKeyToNonProjTimeReportsMap(Company company) {
		Map map = new HashMap();
		// Non-project reports (proj_obj_key 0), grouped by user key.
		for (TimeReport tr : resourceDao.findTimeReports(company.getCompanyKey(), where(" AND c.proj_obj_key = 0"))) {
			((List) map.computeIfAbsent(String.valueOf(tr.getUserKey()), k -> new ArrayList())).add(tr);
		}
		return map;
	}

	@Override
	public Map makeFieldKeyToNonProjTimeReportMap(Company company) {
		Map map = new HashMap();
		for (TimeReport tr : resourceDao.findTimeReports(company.getCompanyKey(), where(" AND c.proj_obj_key = 0"))) {
			// Keyed "user_timecode_day"; a second report on the same key keeps the later one.
			map.put(tr.getUserKey() + "_" + tr.getTimecodeKey() + "_" + tr.getReportDay(), tr);
		}
		return map;
	}

	@Override
	public List genTimeSumList(List dataList, Project proj, String action) {
		Map<Integer, Float> sums = new LinkedHashMap<>();
		for (Object o : dataList) {
			TimeReport tr = (TimeReport) o;
			if (proj == null || tr.getProjObjKey() == proj.getProjObjKey()) {
				// action "ot" sums overtime, "rt" regular time, and any other value both. A null
				// project sums every report.
				sums.merge(tr.getUserKey(), "ot".equals(action) ? tr.getOt() : "rt".equals(action) ? tr.getRt() : tr.getRt() + tr.getOt(), Float::sum);
			}
		}
		List result = new ArrayList();
		sums.forEach((user, hours) -> {
			Map row = new HashMap();
			row.put("userKey", user);
			row.put("hours", hours);
			result.add(row);
		});
		return result;
	}

	@Override
	@TransRetry
	@Transactional(rollbackFor = ValidationException.class)
	public void reportTimeReportsByUser(Company company, CtuResourceBundle resourceBundle, User user, List<CtuDate> weekList, Map ruMap,
			FormSetting formSetting, int companyKey, int userKey, CtuDate startDate, CtuDate endDate, User maintainedInfo)
			throws ServerException, ValidationException {
		// Rewrites a user's sheet for the period. Every value is checked first, and the writes are
		// rolled back if any check fails, since ValidationException is a rollbackFor.
		ValidationException ve = new ValidationException();
		Map<String, TimeReport> existing = new HashMap<>();
		for (TimeReport tr : getTimeReportsByUser(companyKey, userKey, startDate.getYYYYMMDD(), endDate.getYYYYMMDD())) {
			// Existing reports are keyed "timecode_task_day", the same shape as the form fields.
			existing.put(tr.getTimecodeKey() + "_" + tr.getTaskObjKey() + "_" + tr.getReportDay(), tr);
		}
		User owner = userDao.loadUserByUserKey(companyKey, userKey);
		List<TimeReport> toDelete = new ArrayList<>();
		for (Object rowKey : ruMap.keySet()) {
			String row = String.valueOf(rowKey);
			// A row key is "timecode_task". A key without a task part gets task 0.
			String[] parts = row.split("_");
			for (CtuDate day : weekList) {
				String field = row + "_" + day.getYYYYMMDD();
				float rt = checkTimeReportHour(formSetting, ve, resourceBundle, formSetting.getValue(field + "_rt", ""), companyKey, userKey, true,
						null, null);
				float ot = checkTimeReportHour(formSetting, ve, resourceBundle, formSetting.getValue(field + "_ot", ""), companyKey, userKey, true,
						null, null);
				TimeReport old = existing.get(field);
				// A day with no hours deletes the existing report, if there is one. The delete
				// waits until every row has been checked.
				if (rt == 0 && ot == 0) {
					if (old != null) {
						toDelete.add(old);
					}
					continue;
				}
				TimeReport tr = old == null ? new TimeReport() : old;
				tr.setTimecodeKey(Integer.parseInt(parts[0]));
				tr.setTaskObjKey(parts.length > 1 ? Integer.parseInt(parts[1]) : 0);
				tr.setReportDay(day.getYYYYMMDD());
				tr.setRt(rt);
				tr.setOt(ot);
				// Once any message exists, no further report is written. The exception thrown
				// below rolls back those already written.
				if (!ve.hasMessage()) {
					if (old == null) {
						createTimeReport(company, tr, owner);
					} else {
						updateTimeReport(company, tr, owner);
					}
				}
			}
		}
		if (ve.hasMessage()) {
			throw ve;
		}
		// Deletes run only after every value passed.
		deleteTimeReports(company, toDelete, owner);
	}

	// ---------------------------------------------------------------- project members and resources

	@Override
	public Map<String, String> getUserKeyM2UserNameIDFromProjectMember(Project project) {
		Map<String, String> map = new LinkedHashMap<>();
		for (User u : project.getProjTeam().getAllActiveUserFromProjectMembers()) {
			// Keyed by user key, labelled "name(id)".
			map.put(String.valueOf(u.getUserKey()), u.getUserName() + "(" + u.getUserID() + ")");
		}
		return map;
	}

	@Override
	public Map<String, String> getUserKeyM2UserNameIDFromProjectMember(Company company, Project project, String skillname,
			CtuResourceBundle resourceBundle) {
		Map<String, List<String>> bySkill = getRcSlKeyM2UserKeyListFromProjMember(resourceBundle, company, project);
		Map<String, String> all = getUserKeyM2UserNameIDFromProjectMember(project);
		// A blank or unknown skill key returns all members.
		if (StringUtils.isBlank(skillname) || !bySkill.containsKey(skillname)) {
			return all;
		}
		Map<String, String> map = new LinkedHashMap<>();
		for (String userKey : bySkill.get(skillname)) {
			if (all.containsKey(userKey)) {
				map.put(userKey, all.get(userKey));
			}
		}
		return map;
	}

	@Override
	public Map<String, List<String>> getRcSlKeyM2UserKeyListFromProjMember(CtuResourceBundle resourceBundle, Company company, Project project) {
		Map<String, List<String>> map = new LinkedHashMap<>();
		for (Resource r : resourceDao.loadProjHumanResources(company.getCompanyKey(), project.getProjObjKey())) {
			// Groups by "rc/sl". Each user appears once per group even with several resources in
			// it.
			List<String> users = map.computeIfAbsent(r.getRcObjKey() + "/" + r.getSlObjKey(), k -> new ArrayList<>());
			if (!users.contains(String.valueOf(r.getRootObjKey()))) {
				users.add(String.valueOf(r.getRootObjKey()));
			}
		}
		return map;
	}

	@Override
	public Map<String, List<String>> getUserKeyM2RcSlKeyListFromProjMember(Company company, Project project, HRBSRoot<ResourceCategory> hrbs,
			CtuResourceBundle resourceBundle) {
		Map<String, List<String>> map = new LinkedHashMap<>();
		getRcSlKeyM2UserKeyListFromProjMember(resourceBundle, company, project).forEach((rcSl, users) -> {
			for (String user : users) {
				// The same data turned around: each user's list of "rc/sl" keys.
				map.computeIfAbsent(user, k -> new ArrayList<>()).add(rcSl);
			}
		});
		return map;
	}

	@Override
	public Map<String, String> getRcSlKeyM2RcSlNameFromProjectMember(Company company, Project project, HRBSRoot hrbs, CtuResourceBundle resourceBundle) {
		Map<String, String> map = new LinkedHashMap<>();
		for (String rcSl : getRcSlKeyM2UserKeyListFromProjMember(resourceBundle, company, project).keySet()) {
			// Names each project skill key through the HRBS tree.
			map.put(rcSl, hrbs.getRcSlNameByRcSlObjKeys(rcSl, resourceBundle));
		}
		return map;
	}

	@Override
	public Map<String, String> getRcSlKeyM2RcSlNameFromProjectMemberByUserKey(Company company, Project project, HRBSRoot hrbs, int useObjKey,
			CtuResourceBundle resourceBundle) {
		Map<String, String> map = new LinkedHashMap<>();
		Map<String, List<String>> byUser = getUserKeyM2RcSlKeyListFromProjMember(company, project, hrbs, resourceBundle);
		// A user without project resources gives an empty map.
		List<String> rcSls = byUser.getOrDefault(String.valueOf(useObjKey), new ArrayList<>());
		for (String rcSl : rcSls) {
			map.put(rcSl, hrbs.getRcSlNameByRcSlObjKeys(rcSl, resourceBundle));
		}
		return map;
	}

	@Override
	public void getProjMemberResourcesByResources(List pmList, List rsbList, List rcList, List slList, List resKeyList) {
		for (Object o : rsbList) {
			Resource r = (Resource) o;
			// Only resources of listed members count. Category and level keys are collected once
			// each; resource keys are all added.
			if (!pmList.contains(String.valueOf(r.getRootObjKey()))) {
				continue;
			}
			if (!rcList.contains(r.getRcObjKey())) {
				rcList.add(r.getRcObjKey());
			}
			if (!slList.contains(r.getSlObjKey())) {
				slList.add(r.getSlObjKey());
			}
			resKeyList.add(r.getResObjKey());
		}
	}

	@Override
	public boolean canAccessForProjectResource(Company company, ProjectPath path) {
		// Access to project resources follows the project path's manage right.
		return path.canManage();
	}

	@Override
	public List getHasNoInvalidTaskTwoTierProjKeyList(Company company, List projKeyList) {
		List result = new ArrayList();
		for (Object o : projKeyList) {
			int projKey = Integer.parseInt(String.valueOf(o));
			// Keeps the projects for which the DAO names no task whose usages need releasing.
			if (resourceDao.getNeedReleaseResUsageTaskObjKeyList(company.getCompanyKey(), projKey, 0).isEmpty()) {
				result.add(o);
			}
		}
		return result;
	}

	// ---------------------------------------------------------------- HRBS resources

	@Override
	@TransRetry
	@Transactional
	public void createHrbsResource(User user, FormSetting formSetting, int treeObjKey, int edit_key) throws ValidationException {
		int companyKey = user.getCompanyKey();
		SkillLevelBase sl = resourceDao.loadSkillLevel(companyKey, formSetting.getInt("sl_obj_key", 0));
		int userKey = formSetting.getInt("user_key", 0);
		// A user may hold one resource per category and skill level. A second one is refused.
		if (getHumanResourceKeyByUserKeyAndRcSlKey(companyKey, userKey, treeObjKey, sl.getSlObjKey()) != 0) {
			throw new ValidationException("user_key", "msg.validation.resource_exists");
		}
		UserBrief ub = userDao.loadUserBrief(companyKey, userKey);
		// edit_key goes into the argument where createNormalHumanResource passes 1. Costs are cast
		// to int, and the creator is the acting user.
		resourceDao.createResource(genKey.genKey("res_key"), userKey, companyKey, "H", edit_key, ub.getUserName(), treeObjKey, sl.getSlObjKey(),
				(int) sl.getRtCost(), (int) sl.getOtCost(), user.getUserKey(), ub.getUserID(), "", String.valueOf(ub.getOrgType()),
				String.valueOf(ub.getUserType()));
	}

	@Override
	public List decomposeCheckHrbsValue(int rcIndex, FormSetting formSetting) {
		List keys = new ArrayList();
		// The field holds a comma list of keys for one category row.
		for (String v : tokens(StringUtils.defaultString(formSetting.getValue("check_hrbs_" + rcIndex)))) {
			keys.add(v);
		}
		return keys;
	}

	// ---------------------------------------------------------------- estimates and plans

	/**
	 * One estimate row of the form: "rc_sl_<i>" holds "rcObjKey/slObjKey", "rt_<i>" and "ot_<i>" the
	 * hours and "ru_obj_key_<i>" the usage being edited (0 or absent for a new one).
	 */
	@Override
	public List decomposeCheckEstimateValue(int index, FormSetting formSetting, ValidationException exception) {
		List row = new ArrayList();
		String rcSl = formSetting.getValue("rc_sl_" + index, "");
		String[] keys = rcSl.split("/");
		// The value must be two numeric parts, as in "12/3"; anything else adds a message and
		// returns an empty row.
		if (keys.length != 2 || !StringUtils.isNumeric(keys[0]) || !StringUtils.isNumeric(keys[1])) {
			exception.addMessage("rc_sl_" + index, "msg.validation.rm_select_skill_level");
			return row;
		}
		// Row layout: [rc key, sl key, regular hours, overtime hours, usage key]. Callers read it
		// by these positions.
		row.add(Integer.parseInt(keys[0]));
		row.add(Integer.parseInt(keys[1]));
		row.add(checkEstimateHour(exception, formSetting.getValue("rt_" + index, "")));
		row.add(checkEstimateHour(exception, formSetting.getValue("ot_" + index, "")));
		row.add(formSetting.getInt("ru_obj_key_" + index, 0));
		return row;
	}

	private static float checkEstimateHour(ValidationException exception, String strVal) {
		if (StringUtils.isBlank(strVal)) {
			return 0;
		}
		try {
			float hours = Float.parseFloat(strVal.trim());
			// Estimates have no upper limit, unlike the 24 hours of a time sheet; only negatives
			// are refused.
			if (hours < 0) {
				exception.addMessage("error.timesheet.hour_out_of_range");
				return 0;
			}
			return hours;
		} catch (NumberFormatException e) {
			exception.addMessage("error.timesheet.hour_not_number");
			return 0;
		}
	}

	@Override
	public List checkEstimateResourceUsages(Company company, ProjectBase project, int identifier, FormSetting formSetting, boolean isEstimate,
			ValidationException exception) {
		List rows = new ArrayList();
		int count = formSetting.getInt("ru_count", 0);
		// Rows are numbered 0 to ru_count - 1.
		for (int i = 0; i < count; i++) {
			// a row with neither category nor hours is no estimate
			if (formSetting.getValue("rc_sl_" + i, "").isEmpty() && formSetting.getValue("rt_" + i, "").isEmpty()
					&& formSetting.getValue("ot_" + i, "").isEmpty()) {
				continue;
			}
			// Rows that fail to parse are left out, and their messages stay in the exception for
			// the caller.
			List row = decomposeCheckEstimateValue(i, formSetting, exception);
			if (!row.isEmpty()) {
				rows.add(row);
			}
		}
		return rows;
	}

	@Override
	public Map prepareDataBykeyStr(Company company, ProjectBase project, TaskBase task, String resourceUsageDataItems, FormSetting formSetting,
			boolean isEstimate, ValidationException exception) throws ValidationException {
		Map data = new LinkedHashMap();
		// The item list names the row indexes to read, comma-separated.
		for (String index : tokens(StringUtils.defaultString(resourceUsageDataItems))) {
			List row = decomposeCheckEstimateValue(Integer.parseInt(index), formSetting, exception);
			if (!row.isEmpty()) {
				// Keyed "rc/sl", so two rows for the same skill keep the later one.
				data.put(row.get(0) + "/" + row.get(1), row);
			}
		}
		// Throws the exception passed in, along with any messages it held before.
		if (exception.hasMessage()) {
			throw exception;
		}
		return data;
	}

	@Override
	@TransRetry
	@Transactional
	public void createEstimateResourceUsages(Company company, int taskObjKey, FormSetting formSetting, ProjectBase project)
			throws ServerException, ValidationException {
		ValidationException ve = new ValidationException();
		// Every row is checked before anything is written.
		List rows = checkEstimateResourceUsages(company, project, taskObjKey, formSetting, true, ve);
		if (ve.hasMessage()) {
			throw ve;
		}
		for (Object o : rows) {
			List row = (List) o;
			// The DAO takes the skill level before the category, hence row indexes 1 then 0.
			// Estimates have no resource and no date (both 0).
			resourceDao.createResourceUsage(genKey.genKey("resource_est"), (Integer) row.get(1), (Integer) row.get(0), 0, project.getProjObjKey(),
					company.getCompanyKey(), taskObjKey, (Float) row.get(2), (Float) row.get(3), ESTIMATE, "H", 0);
		}
		// Evicts the project's estimate and summary entries.
		removeResourceEstimateCache(company.getCompanyKey(), project.getProjObjKey());
	}

	@Override
	@TransRetry
	@Transactional
	public void updateEstimateResourceUsages(Company company, ProjectBase project, int taskObjKey, FormSetting formSetting)
			throws ServerException, ValidationException {
		ValidationException ve = new ValidationException();
		List rows = checkEstimateResourceUsages(company, project, taskObjKey, formSetting, true, ve);
		if (ve.hasMessage()) {
			throw ve;
		}
		for (Object o : rows) {
			List row = (List) o;
			int ruKey = (Integer) row.get(4);
			// Rows without a usage key are new estimates; the others update only their hours.
			if (ruKey == 0) {
				resourceDao.createResourceUsage(genKey.genKey("resource_est"), (Integer) row.get(1), (Integer) row.get(0), 0,
						project.getProjObjKey(), company.getCompanyKey(), taskObjKey, (Float) row.get(2), (Float) row.get(3), ESTIMATE, "H", 0);
			} else {
				resourceDao.updateResourceUsage(ruKey, project.getProjObjKey(), company.getCompanyKey(), (Float) row.get(2), (Float) row.get(3));
			}
		}
		removeResourceEstimateCache(company.getCompanyKey(), project.getProjObjKey());
	}

	@Override
	@TransRetry
	@Transactional
	public void deleteEstimateResourceUsages(Company company, int taskObjKey, FormSetting formSetting) throws ServerException, ValidationException {
		List keys = tokens(StringUtils.defaultString(formSetting.getValue("checkDelete")));
		// At least one usage must be chosen.
		if (keys.isEmpty()) {
			throw new ValidationException("msg.validation.rm_delete_one_estimate_at_least");
		}
		// Only estimates of this task are deleted, even if other keys are chosen.
		resourceDao.deleteResourceUsages(company.getCompanyKey(), where(" AND type = 'E' AND root_obj_key = " + taskObjKey
				+ " AND ru_obj_key IN (" + intList(keys) + ")"));
		removeAllCachedResourceUsageSummaryData();
	}

	@Override
	public void reProduceProjResourcePlanFs(FormSetting sourceForm, FormSetting targetForm) {
		for (Object key : sourceForm.keySet()) {
			String k = String.valueOf(key);
			// Copies the estimate row fields (rc_sl_, rt_, ot_, ru_) from one form to the other.
			if (k.startsWith("rc_sl_") || k.startsWith("rt_") || k.startsWith("ot_") || k.startsWith("ru_")) {
				targetForm.put(k, sourceForm.getValue(k));
			}
		}
	}

	@Override
	public boolean checkProjResourcePlanData(FormSetting formSetting, ValidationException exception, CtuResourceBundle resourceBundle,
			Map<Integer, String> rcNameMap, Map<Integer, Integer> rcSlnumMap) {
		int count = formSetting.getInt("ru_count", 0);
		for (int i = 0; i < count; i++) {
			List row = decomposeCheckEstimateValue(i, formSetting, exception);
			if (!row.isEmpty()) {
				int rcKey = (Integer) row.get(0);
				// A category without a known name gets its key as the name. rcSlnumMap counts the
				// rows per category.
				rcNameMap.putIfAbsent(rcKey, String.valueOf(rcKey));
				rcSlnumMap.merge(rcKey, 1, Integer::sum);
			}
		}
		return !exception.hasMessage();
	}

	@Override
	public void updateOrCreateResourceUsagesByRUDataMap(Company company, Map<Integer, List<Map<String, Object>>> createData,
			Map<Integer, List<Map<String, Object>>> modifyData) {
		int companyKey = company.getCompanyKey();
		createData.forEach((taskKey, rows) -> {
			for (Map<String, Object> row : rows) {
				// Missing or empty values become 0. A row without a type is a reservation.
				resourceDao.createResourceUsage(genKey.genKey("resource_est"), intOf(row.get("slObjKey")), intOf(row.get("rcObjKey")),
						intOf(row.get("resObjKey")), intOf(row.get("projObjKey")), companyKey, taskKey, floatOf(row.get("rt")),
						floatOf(row.get("ot")), String.valueOf(row.getOrDefault("type", RESERVATION)), "H", intOf(row.get("bookedOn")));
			}
		});
		modifyData.forEach((taskKey, rows) -> {
			for (Map<String, Object> row : rows) {
				resourceDao.updateResourceUsage(intOf(row.get("ruObjKey")), intOf(row.get("projObjKey")), companyKey, floatOf(row.get("rt")),
						floatOf(row.get("ot")));
			}
		});
		// Rows may span several projects, so all summaries are evicted.
		removeAllCachedResourceUsageSummaryData();
	}

	private static int intOf(Object value) {
		// Empty text counts as 0 instead of failing to parse.
		return value == null || String.valueOf(value).isEmpty() ? 0 : Integer.parseInt(String.valueOf(value));
	}

	private static float floatOf(Object value) {
		return value == null || String.valueOf(value).isEmpty() ? 0f : Float.parseFloat(String.valueOf(value));
	}

	/**
	 * Reads rows "res_<taskKey>_<i>", "date_<taskKey>_<i>", "rt_<taskKey>_<i>", "ot_<taskKey>_<i>" and
	 * "type_<taskKey>_<i>" ("R" reservation, "E" estimate) for the tasks listed in "task_keys"; a row without resource (res 0, an
	 * estimate by skill level) takes its category and skill level from "rc_sl_<taskKey>_<i>" ("rc key/sl key").
	 */
	@Override
	public void getResourceUsageDataFromFs(FormSetting fs, Company company, Project project, int userKey,
			Map<Integer, List<Map<String, Object>>> reserveUsages, Map<Integer, List<Map<String, Object>>> estimateUsages) {
		for (String task : tokens(StringUtils.defaultString(fs.getValue("task_keys")))) {
			int taskKey = Integer.parseInt(task);
			// Reads rows 0, 1, 2 … until "res_<task>_<i>" is missing, so the indexes must run
			// without gaps. With rows 0, 1 and 3, row 3 is never read.
			for (int i = 0; fs.containsKey("res_" + taskKey + "_" + i); i++) {
				String suffix = "_" + taskKey + "_" + i;
				int resKey = fs.getInt("res" + suffix, 0);
				// A row with a resource takes category and level from it. A row without one (res
				// 0) starts as an empty Resource.
				Resource r = resKey > 0 ? resourceDao.loadResource(company.getCompanyKey(), resKey) : new Resource();
				if (resKey == 0) {
					// A missing rc_sl defaults to "0/0".
					String[] rcSl = fs.getValue("rc_sl" + suffix, "0/0").split("/");
					r.setRcObjKey(Integer.parseInt(rcSl[0]));
					r.setSlObjKey(Integer.parseInt(rcSl[1]));
				}
				Map<String, Object> row = new HashMap<>();
				row.put("ruObjKey", fs.getInt("ru" + suffix, 0));
				row.put("resObjKey", r.getResObjKey());
				row.put("rcObjKey", r.getRcObjKey());
				row.put("slObjKey", r.getSlObjKey());
				row.put("projObjKey", project.getProjObjKey());
				row.put("bookedOn", fs.getInt("date" + suffix, 0));
				row.put("rt", fs.getFloat("rt" + suffix, 0f));
				row.put("ot", fs.getFloat("ot" + suffix, 0f));
				// "E" rows go to estimateUsages and any other type to reserveUsages, both grouped
				// by task key.
				String type = fs.getValue("type" + suffix, RESERVATION);
				row.put("type", type);
				(ESTIMATE.equals(type) ? estimateUsages : reserveUsages).computeIfAbsent(taskKey, k -> new ArrayList<>()).add(row);
			}
		}
	}

	/**
	 * Spreads each planned usage of the tasks over the days that its reservations cover, replacing
	 * those reservations.
	 */
	@Override
	public void resplitPlannedTimeToTaskReservedResourceUsages(Company company, Project proj, List<Integer> taskObjKeyList) throws ServerException {
		int companyKey = company.getCompanyKey();
		for (Integer taskKey : taskObjKeyList) {
			List<ResourceUsage> usages = resourceDao.findResourceUsages(companyKey, usageWhere(" AND root_obj_key = " + taskKey));
			// The distinct reserved days of the task, in order. They decide how many days each
			// plan is spread over.
			List<Integer> days = usages.stream().filter(ResourceUsage::isReservation).map(ResourceUsage::getBookedOn).distinct().sorted()
					.collect(Collectors.toList());
			// A task without reservations keeps its plans unspread.
			if (days.isEmpty()) {
				continue;
			}
			// Deletes the task's reservations. Plans and estimates are type "P" and "E", so they
			// survive, and the list read above still holds them.
			releaseResourceUsagesByTask(company, taskKey);
			for (ResourceUsage plan : usages) {
				if (!plan.isPlan()) {
					continue;
				}
				// Only the plan's regular hours are spread; the new reservations carry no
				// overtime.
				List<Map<String, Object>> split = splitTotalTimeOfResToDate(company, days.size(), plan.getResObjKey(), plan.getRt());
				for (Map<String, Object> day : split) {
					// Day i of the split is booked on the i-th reserved day.
					resourceDao.createResourceUsage(genKey.genKey("resource_est"), plan.getSlObjKey(), plan.getRcObjKey(), plan.getResObjKey(),
							proj.getProjObjKey(), companyKey, taskKey, (Float) day.get("hours"), 0f, RESERVATION, "H",
							days.get((Integer) day.get("index")));
				}
			}
		}
		removeResourceEstimateCache(companyKey, proj.getProjObjKey());
	}

	// ---------------------------------------------------------------- working hours

	@Override
	public void getUserCanUseHoursMap(Company company, List<Integer> humanResourceKeys, CtuDate startCtuDate, CtuDate endCtuDate,
			Map<String, Map<Integer, Float>> userCanUseHoursMap, Map<String, Map<Integer, Float>> userReservedHoursMap) {
		// The company calendar supplies holidays; its parameters here are 0 and false.
		CalendarHelper calendar = calendarIF.getCalendarHelper(company.getCompanyKey(), 0, false);
		List<ResourceUsage> reserved = getReservationResourceUsage(company.getCompanyKey(), startCtuDate, endCtuDate);
		for (Integer resKey : humanResourceKeys) {
			Map<Integer, Float> reservedHours = new HashMap<>();
			for (ResourceUsage ru : reserved) {
				if (ru.getResObjKey() == resKey) {
					// Only regular hours of reservations count against the day.
					reservedHours.merge(ru.getBookedOn(), ru.getRt(), Float::sum);
				}
			}
			Map<Integer, Float> canUse = new LinkedHashMap<>();
			for (CtuDate day : getScheduleDateInfo(startCtuDate, endCtuDate)) {
				// A holiday has no hours. Any other day has the company's working hours less what
				// is reserved, never below 0: 8 less 5 gives 3, and 8 less 10 gives 0.
				float workHours = calendar.isHoliday(day) ? 0f : company.getWorkhoursPerDay();
				canUse.put(day.getYYYYMMDD(), Math.max(0f, workHours - reservedHours.getOrDefault(day.getYYYYMMDD(), 0f)));
			}
			userCanUseHoursMap.put(String.valueOf(resKey), canUse);
			userReservedHoursMap.put(String.valueOf(resKey), reservedHours);
		}
	}

	@Override
	public Map<Integer, Map<Integer, Float>> getuserCanUseHoursMap(Company company, TaskResourceUsage taskResourceUsage, CtuDate startCtuDate,
			CtuDate endCtuDate) {
		List<Integer> resKeys = new ArrayList<>();
		// Gathers the resource key of each user of the task.
		for (TaskResourceUsage.RUByUser ru : taskResourceUsage.getRUByUsers()) {
			resKeys.add(ru.getResObjKey());
		}
		Map<String, Map<Integer, Float>> canUse = new HashMap<>();
		getUserCanUseHoursMap(company, resKeys, startCtuDate, endCtuDate, canUse, new HashMap<>());
		Map<Integer, Map<Integer, Float>> result = new LinkedHashMap<>();
		// Turns the string keys back into ints.
		canUse.forEach((k, v) -> result.put(Integer.parseInt(k), v));
		return result;
	}

	@Override
	public boolean assignedWorkingHours(Company company, FormSetting formSetting, CtuResourceBundle resourceBundle, TaskBase task, Project project,
			CtuDate startCtuDate, CtuDate endCtuDate, List<CtuDate> taskDateRange, TaskResourceUsage taskResourceUsage)
			throws ValidationException, ServerException {
		Map<Integer, Map<Integer, Float>> canUse = getuserCanUseHoursMap(company, taskResourceUsage, startCtuDate, endCtuDate);
		ValidationException ve = new ValidationException();
		for (TaskResourceUsage.RUByUser ru : taskResourceUsage.getRUByUsers()) {
			// Sums the free hours of each task day for the resource. Days outside the range count
			// 0.
			Map<Integer, Float> days = canUse.getOrDefault(ru.getResObjKey(), new HashMap<>());
			float available = 0;
			for (CtuDate d : taskDateRange) {
				available += days.getOrDefault(d.getYYYYMMDD(), 0f);
			}
			// Each resource whose remaining hours exceed its free hours adds a message; all of
			// them are checked before the throw.
			if (available < ru.getRemnantsReserveManHours()) {
				ve.addMessage(ru.getResName() + ": " + resourceBundle.getString("msg.validation.rm_not_enough_working_hours"));
			}
		}
		if (ve.hasMessage()) {
			throw ve;
		}
		// Writes only after every resource passed.
		doAssignedWorkingHours(company, formSetting, task, project, taskDateRange, taskResourceUsage, true);
		return true;
	}

	@Override
	@TransRetry
	@Transactional
	public void doAssignedWorkingHours(Company company, FormSetting formSetting, TaskBase task, Project project, List<CtuDate> taskDateRange,
			TaskResourceUsage taskResourceUsage, boolean ignoreCheck) throws ServerException {
		int companyKey = company.getCompanyKey();
		// All of the task's reservations are released first. An empty date range therefore clears
		// the task without booking anything new.
		releaseResourceUsagesByTask(company, task.getTaskObjKey());
		if (taskDateRange.isEmpty()) {
			return;
		}
		for (TaskResourceUsage.RUByUser ru : taskResourceUsage.getRUByUsers()) {
			Resource res = resourceDao.loadResource(companyKey, ru.getResObjKey());
			// Spreads each resource's needed hours over the task days, as in
			// splitTotalTimeOfResToDate.
			List<Map<String, Object>> split = splitTotalTimeOfResToDate(company, taskDateRange.size(), ru.getResObjKey(), ru.getNeededManHours());
			for (Map<String, Object> day : split) {
				resourceDao.createResourceUsage(genKey.genKey("resource_est"), res.getSlObjKey(), res.getRcObjKey(), res.getResObjKey(),
						project.getProjObjKey(), companyKey, task.getTaskObjKey(), (Float) day.get("hours"), 0f, RESERVATION, "H",
						taskDateRange.get((Integer) day.get("index")).getYYYYMMDD());
			}
		}
		removeResourceEstimateCache(companyKey, project.getProjObjKey());
	}

	// ---------------------------------------------------------------- usage summaries

	private static final int WORK_HOURS_PER_DAY = 8;

	/**
	 * One summary per task, category and level: estimates give the estimated hours, reservations
	 * on or after startDate the reserved hours.
	 */
	@Override
	public List makeResourceUsagesSummarys(Company company, List rus, String startDate) {
		// A non-numeric or missing start date means 0, so every reservation counts.
		int start = StringUtils.isNumeric(startDate) ? Integer.parseInt(startDate) : 0;
		Map<String, ResourceUsage> firsts = new LinkedHashMap<>();
		Map<String, float[]> hours = new HashMap<>();
		for (Object o : rus) {
			ResourceUsage ru = (ResourceUsage) o;
			// Plans do not count. Reservations before the start date are left out; estimates of
			// any date count.
			if (ru.isPlan() || ru.isReservation() && ru.getBookedOn() < start) {
				continue;
			}
			// One summary per task, category and level; the first usage met supplies the names and
			// costs.
			String key = ru.getRootObjKey() + "_" + ru.getRcObjKey() + "_" + ru.getSlObjKey();
			firsts.putIfAbsent(key, ru);
			float[] h = hours.computeIfAbsent(key, k -> new float[4]);
			// h holds estimated regular and overtime hours in 0 and 1, reserved ones in 2 and 3.
			int offset = ru.isEstimate() ? 0 : 2;
			h[offset] += ru.getRt();
			h[offset + 1] += ru.getOt();
		}
		List result = new ArrayList();
		// firsts is a LinkedHashMap, so summaries come out in the order their groups were first
		// met.
		firsts.forEach((key, ru) -> {
			float[] h = hours.get(key);
			result.add(new ResourceUsageSummary(ru.getRootObjKey(), ru.getRcObjKey(), ru.getRcName(), ru.getSlObjKey(), ru.getSlName(), h[0], h[1],
					ru.getRcRTCost(), ru.getRcOTCost(), ru.getSlRTCost(), ru.getSlOTCost(), h[2], h[3], company.getWorkhoursPerDay()));
		});
		return result;
	}

	private List<ResourceUsage> usagesBetween(int companyKey, String fragment, String startDate, String endDate) {
		StringBuilder w = new StringBuilder(fragment);
		// Only the end date goes into the query. The start date is applied afterwards, to
		// reservations alone, by makeResourceUsagesSummarys.
		if (StringUtils.isNumeric(endDate)) {
			w.append(" AND booked_on <= ").append(Integer.parseInt(endDate));
		}
		return resourceDao.findResourceUsages(companyKey, usageWhere(w.toString()));
	}

	@Override
	public List getProjResourceUsageSummarysList(Company company, Project project, String startDate, String endDate) {
		// Cached per project and date range, as "RUS_<company>_<project>_<start>-<end>". A null
		// date appears as "null" in the key. removeCachedResourceUsageSummaryList drops these keys
		// by their project prefix.
		String key = RUS_PREFIX + company.getCompanyKey() + "_" + project.getProjObjKey() + "_" + startDate + "-" + endDate;
		List cached = (List) get(key);
		if (cached == null) {
			cached = makeResourceUsagesSummarys(company,
					usagesBetween(company.getCompanyKey(), " AND proj_obj_key = " + project.getProjObjKey(), startDate, endDate), startDate);
			put(key, cached);
		}
		return cached;
	}

	@Override
	public List getTopicResourceUsageSummarysList(Company company, Topic topic, String startDate, String endDate) {
		List list = getTopicResourceUsageSummarys(company, topic, startDate, endDate);
		setTaskRUBTitle(company, list);
		return list;
	}

	@Override
	public List getTopicResourceUsageSummarys(Company company, Topic topic, String startDate, String endDate) {
		return getTopicResourceUsageSummarys(company, topic.getTopicObjKey(), 0, startDate, endDate);
	}

	@Override
	public List getTopicResourceUsageSummarys(Company company, int topicObjKey, int rcObjKey, String startDate, String endDate) {
		// Usages of the topic itself and of its direct child tasks; rcObjKey 0 keeps every
		// category.
		String fragment = " AND (root_obj_key = " + topicObjKey + " OR root_obj_key IN (SELECT task_obj_key FROM task WHERE parent_obj_key = "
				+ topicObjKey + "))" + (rcObjKey > 0 ? " AND rc_obj_key = " + rcObjKey : "");
		return makeResourceUsagesSummarys(company, usagesBetween(company.getCompanyKey(), fragment, startDate, endDate), startDate);
	}

	@Override
	public List getTaskResourceUsagesSummarys(Company company, int taskObjKey, int rcObjKey, String startDate) {
		String fragment = " AND root_obj_key = " + taskObjKey + (rcObjKey > 0 ? " AND rc_obj_key = " + rcObjKey : "");
		// Task summaries are not bounded by an end date.
		return makeResourceUsagesSummarys(company, usagesBetween(company.getCompanyKey(), fragment, startDate, null), startDate);
	}

	@Override
	public List getResourceUsageSummarysShowList(Company company, int rcKey, Object levelItem, String startDate, String endDate) {
		// The level filter applies only when levelItem is numeric.
		String fragment = " AND rc_obj_key = " + rcKey
				+ (levelItem != null && StringUtils.isNumeric(String.valueOf(levelItem)) ? " AND sl_obj_key = " + levelItem : "");
		return makeResourceUsagesSummarys(company, usagesBetween(company.getCompanyKey(), fragment, startDate, endDate), startDate);
	}

	@Override
	public void setTaskRUBTitle(Company company, List rus) {
		for (Object o : rus) {
			ResourceUsageSummary s = (ResourceUsageSummary) o;
			// Title "category/level", or the category alone when there is no level name.
			s.setTitle(StringUtils.isEmpty(s.getSlName()) ? s.getRcName() : s.getRcName() + "/" + s.getSlName());
		}
	}

	@Override
	public ResourceUsageSummary sumResouceUsageBrief(int comKey, ResourceUsageSummary ruB, ResourceUsageSummary ruB1, String startDate, int period) {
		// Hours are summed; identity, names, costs and working hours come from the first summary.
		return new ResourceUsageSummary(ruB.getRootObjKey(), ruB.getRcObjKey(), ruB.getRcName(), ruB.getSlObjKey(), ruB.getSlName(),
				ruB.getRtEstimate() + ruB1.getRtEstimate(), ruB.getOtEstimate() + ruB1.getOtEstimate(), ruB.getRcRTCost(), ruB.getRcOTCost(),
				ruB.getSlRTCost(), ruB.getSlOTCost(), ruB.getRtReservation() + ruB1.getRtReservation(),
				ruB.getOtReservation() + ruB1.getOtReservation(), ruB.getWorkhoursPerDay());
	}

	@Override
	public ResourceUsageSummary newResouceUsageBrief(int comKey, ResourceUsageSummary ruB1, String startDate) {
		return new ResourceUsageSummary(ruB1.getRootObjKey(), ruB1.getRcObjKey(), ruB1.getRcName(), ruB1.getSlObjKey(), ruB1.getSlName(),
				ruB1.getRtEstimate(), ruB1.getOtEstimate(), ruB1.getRcRTCost(), ruB1.getRcOTCost(), ruB1.getSlRTCost(), ruB1.getSlOTCost(),
				ruB1.getRtReservation(), ruB1.getOtReservation(), ruB1.getWorkhoursPerDay());
	}

	// ---------------------------------------------------------------- availability calendars

	/**
	 * Adds up the reserved regular and overtime hours per resource and day: the maps are keyed
	 * "resObjKey_yyyymmdd".
	 */
	@Override
	public void calculateRtAndOtMap(List sltskRAL, List rangeList, Collection<Integer> resKeyList, Map usedRAMapRT, Map usedRAMapOT) {
		// Dates may be CtuDate objects or yyyymmdd text. An empty range accepts every day.
		Set<Integer> days = new HashSet<>();
		for (Object d : rangeList) {
			days.add(d instanceof CtuDate ? ((CtuDate) d).getYYYYMMDD() : Integer.parseInt(String.valueOf(d)));
		}
		for (Object o : sltskRAL) {
			ResourceUsage ru = (ResourceUsage) o;
			// Only usages of the listed resources count.
			if (resKeyList.contains(ru.getResObjKey()) && (days.isEmpty() || days.contains(ru.getBookedOn()))) {
				String key = ru.getResObjKey() + "_" + ru.getBookedOn();
				// Usages of the same resource and day add up under the key "resObjKey_yyyymmdd".
				usedRAMapRT.merge(key, ru.getRt(), (a, b) -> (Float) a + (Float) b);
				usedRAMapOT.merge(key, ru.getOt(), (a, b) -> (Float) a + (Float) b);
			}
		}
	}

	@Override
	public void makeCalendarCalculationMap(List rangeList, Map resourceMap, List sltskRAL, Map usedRAMapRT, Map usedRAMapOT, Map usedRAMapsum,
			Map userKeyToOrgKeyMap) {
		List<Integer> resKeys = new ArrayList<>();
		for (Object k : resourceMap.keySet()) {
			resKeys.add(Integer.parseInt(String.valueOf(k)));
		}
		calculateRtAndOtMap(sltskRAL, rangeList, resKeys, usedRAMapRT, usedRAMapOT);
		for (Object k : usedRAMapRT.keySet()) {
			// Both maps got the same keys above, so each sum adds that key's regular and overtime
			// hours.
			usedRAMapsum.put(k, (Float) usedRAMapRT.get(k) + (Float) usedRAMapOT.getOrDefault(k, 0f));
		}
	}

	@Override
	public List makeCalendarShowList(Company company, List schedularInfoList, Map usedUserKeyRT, Map usedUserKeyOT) {
		List rows = new ArrayList();
		for (Object d : schedularInfoList) {
			CtuDate day = (CtuDate) d;
			Map row = new LinkedHashMap();
			row.put("date", day);
			for (Object k : usedUserKeyRT.keySet()) {
				String key = String.valueOf(k);
				// A key belongs to the day when it ends in "_<yyyymmdd>". The cell holds [regular,
				// overtime].
				if (key.endsWith("_" + day.getYYYYMMDD())) {
					row.put(key, new float[] { (Float) usedUserKeyRT.get(k), (Float) usedUserKeyOT.getOrDefault(k, 0f) });
				}
			}
			rows.add(row);
		}
		return rows;
	}

	@Override
	public void makeSingleCalendarTable(Company company, List pageResourceKeys, Map userKeyToOrgKeyMap, List schedularInfoList, List userKeyList,
			Map calendarTable) {
		Map<String, String> resToUser = makeResKeyToUserKeyMap(company.getCompanyKey(), pageResourceKeys);
		// The reservations are read for the span from the first to the last day of the list, which
		// must be in date order.
		List<ResourceUsage> reserved = schedularInfoList.isEmpty() ? new ArrayList<>()
				: getReservationResourceUsage(company.getCompanyKey(), (CtuDate) schedularInfoList.get(0),
						(CtuDate) schedularInfoList.get(schedularInfoList.size() - 1));
		Map rt = new HashMap();
		Map ot = new HashMap();
		List<Integer> keys = new ArrayList<>();
		for (Object k : pageResourceKeys) {
			keys.add(Integer.parseInt(String.valueOf(k)));
		}
		calculateRtAndOtMap(reserved, schedularInfoList, keys, rt, ot);
		// userKeyList gets each user once, in page order.
		for (Object k : pageResourceKeys) {
			String userKey = resToUser.get(String.valueOf(k));
			if (userKey != null && !userKeyList.contains(userKey)) {
				userKeyList.add(userKey);
			}
		}
		calendarTable.put("RT", rt);
		calendarTable.put("OT", ot);
		calendarTable.put("rows", makeCalendarShowList(company, schedularInfoList, rt, ot));
	}

	@Override
	public void initialAvailableShowTable(Company company, Map workingResourceTable, List rangeList, List pageResourceKeys) {
		CalendarHelper calendar = calendarIF.getCalendarHelper(company.getCompanyKey(), 0, false);
		for (Object k : pageResourceKeys) {
			Map<Integer, Float> days = new LinkedHashMap<>();
			for (Object d : rangeList) {
				CtuDate day = (CtuDate) d;
				// Each day starts at the company's working hours, or 0 on a holiday.
				days.put(day.getYYYYMMDD(), calendar.isHoliday(day) ? 0f : (float) company.getWorkhoursPerDay());
			}
			workingResourceTable.put(String.valueOf(k), days);
		}
	}

	@Override
	public void calculateAvailableResourceUsages(Company company, Map workingResourceTable, List bookenRangeList, Map userKeyToOrgKeyMap) {
		for (Object o : bookenRangeList) {
			ResourceUsage ru = (ResourceUsage) o;
			Map<Integer, Float> days = (Map<Integer, Float>) workingResourceTable.get(String.valueOf(ru.getResObjKey()));
			// Only regular hours are subtracted, never below 0. Days outside the table are
			// ignored.
			if (days != null && days.containsKey(ru.getBookedOn())) {
				days.put(ru.getBookedOn(), Math.max(0f, days.get(ru.getBookedOn()) - ru.getRt()));
			}
		}
	}

	@Override
	public void makeUsedBlock(List rangeList, List rus, Map userKeyToResKey, int comKey, Map orgKeyToOrg, Map usedBlock) {
		Map rt = new HashMap();
		Map ot = new HashMap();
		List<Integer> keys = new ArrayList<>();
		// The map's values are the resource keys.
		for (Object v : userKeyToResKey.values()) {
			keys.add(Integer.parseInt(String.valueOf(v)));
		}
		calculateRtAndOtMap(rus, rangeList, keys, rt, ot);
		for (Object k : rt.keySet()) {
			usedBlock.put(k, (Float) rt.get(k) + (Float) ot.getOrDefault(k, 0f));
		}
	}

	/**
	 * Splits each reserved block ("resObjKey_yyyymmdd" to hours) into regular hours, up to the
	 * working day less what is already used, and overtime for the rest.
	 */
	@Override
	public void divideReserveBlockToRTandOT(Map blockRT, Map blockOT, Map sumRT, Map sumOT, Map reserveBlock, Map usedBlock, List rtList, List otList)
			throws ServerException {
		for (Object k : reserveBlock.keySet()) {
			float hours = floatOf(reserveBlock.get(k));
			// Uses a fixed 8-hour day, not the company's setting. Hours already used shrink what
			// is free, never below 0.
			float free = Math.max(0f, WORK_HOURS_PER_DAY - floatOf(usedBlock.get(k)));
			// Regular time fills the free hours first and overtime takes the rest: with 5 used and
			// a 6-hour block, 3 are regular and 3 overtime.
			float rt = Math.min(hours, free);
			float ot = hours - rt;
			blockRT.put(k, rt);
			blockOT.put(k, ot);
			// The part of "resObjKey_yyyymmdd" before "_" is the resource, for the per-resource
			// totals.
			String resKey = String.valueOf(k).split("_")[0];
			sumRT.merge(resKey, rt, (a, b) -> (Float) a + (Float) b);
			sumOT.merge(resKey, ot, (a, b) -> (Float) a + (Float) b);
			if (rt > 0) {
				rtList.add(k);
			}
			if (ot > 0) {
				otList.add(k);
			}
		}
	}

	@Override
	public void getEditReserveBlock(List selectEntriesList, Map percentBlock) {
		for (Object o : selectEntriesList) {
			String[] kv = String.valueOf(o).split("=");
			// Entries are "key=value"; an entry without a value gets "100".
			percentBlock.put(kv[0], kv.length > 1 ? kv[1] : "100");
		}
	}

	@Override
	public void putReserveBlockToFormSetting(FormSetting formSetting, Map planDataBlock) {
		// Each block is stored as "block_<key>", which getReserveBlock reads back.
		planDataBlock.forEach((k, v) -> formSetting.put("block_" + k, String.valueOf(v)));
	}

	@Override
	public void getReserveBlock(Company company, FormSetting formSetting, Map planDataBlock, boolean ignoreError) throws ValidationException {
		ValidationException ve = new ValidationException();
		for (Object k : formSetting.keySet()) {
			String key = String.valueOf(k);
			// Only "block_" fields are blocks; the prefix is cut off for the map key.
			if (!key.startsWith("block_")) {
				continue;
			}
			String value = formSetting.getValue(key, "").trim();
			try {
				// Empty counts as 0. A negative value is treated as text that is not a number.
				float hours = value.isEmpty() ? 0f : Float.parseFloat(value);
				if (hours < 0) {
					throw new NumberFormatException(value);
				}
				planDataBlock.put(key.substring("block_".length()), hours);
			} catch (NumberFormatException e) {
				ve.addMessage(key, "msg.validation.rm_hours_not_number");
			}
		}
		// With ignoreError the valid blocks are kept and the bad ones are dropped silently.
		if (ve.hasMessage() && !ignoreError) {
			throw ve;
		}
	}

	@Override
	public Map getEditDataBlock(Company company, ResourceCategory rc, SkillLevel sl, List hourFrames, List percentBlock, List ra1, List checkList,
			List percentBlock2) {
		Map block = new LinkedHashMap();
		for (Object o : ra1) {
			ResourceUsage ru = (ResourceUsage) o;
			// Blocks of this category and, when given, this level. An empty checkList accepts
			// every resource.
			if (ru.getRcObjKey() == rc.getRCObjKey() && (sl == null || ru.getSlObjKey() == sl.getSLObjKey())
					&& (checkList.isEmpty() || checkList.contains(String.valueOf(ru.getResObjKey())))) {
				block.merge(ru.getResObjKey() + "_" + ru.getBookedOn(), ru.getRt() + ru.getOt(), (a, b) -> (Float) a + (Float) b);
			}
		}
		return block;
	}

	@Override
	@TransRetry
	@Transactional
	public void editReserveResourceUsages(Company company, int taskObjKey, int rcKey, int slKey, Map oldData, Map newData, Map tableMap,
			CtuResourceBundle resourceBundle, Map percentBlock, FormSetting formSetting) throws ServerException, ValidationException {
		int companyKey = company.getCompanyKey();
		int projKey = formSetting.getInt("proj_obj_key", 0);
		// A block in the old data that the new data lacks is deleted.
		for (Object k : oldData.keySet()) {
			if (!newData.containsKey(k)) {
				String[] parts = String.valueOf(k).split("_");
				resourceDao.deleteResourceUsages(companyKey, where(" AND type = 'R' AND root_obj_key = " + taskObjKey + " AND res_obj_key = "
						+ Integer.parseInt(parts[0]) + " AND booked_on = " + Integer.parseInt(parts[1])));
			}
		}
		for (Object k : newData.keySet()) {
			float hours = floatOf(newData.get(k));
			// An unchanged block is skipped; blocks that are new or changed are rewritten.
			if (oldData.containsKey(k) && floatOf(oldData.get(k)) == hours) {
				continue;
			}
			String[] parts = String.valueOf(k).split("_");
			int resKey = Integer.parseInt(parts[0]);
			int day = Integer.parseInt(parts[1]);
			// The old reservation of that resource and day is deleted first, so the new one
			// replaces it instead of adding to it.
			resourceDao.deleteResourceUsages(companyKey, where(" AND type = 'R' AND root_obj_key = " + taskObjKey + " AND res_obj_key = " + resKey
					+ " AND booked_on = " + day));
			// Zero hours leaves the day without a reservation.
			if (hours > 0) {
				resourceDao.createResourceUsage(genKey.genKey("resource_est"), slKey, rcKey, resKey, projKey, companyKey, taskObjKey, hours, 0f,
						RESERVATION, "H", day);
			}
		}
		removeAllCachedResourceUsageSummaryData();
	}

	// ---------------------------------------------------------------- personnel and HRBS sheets

	private static final String[] PERSONNEL_COLUMNS = { "user_id", "user_name", "e-mail", "title", "phone", "mobile", "org_id" };
	/**
	 * Column order of the HRBS sheet: serial number, category id, name, skill level, regular and
	 * overtime cost.
	 */
	private static final String[] HRBS_COLUMNS = { "hrbs_sn", "rc_id", "name", "skill_level", "rt_cost", "ot_cost" };

	/**
	 * Puts the sheet's header ("columnNames") and its explanation row ("columnExplains"), comma
	 * separated. Updating sheets (isOrg false) start with the user key.
	 */
	@Override
	public void composeObsColumnNameAndExplainToString(Company company, FormSetting formSetting, User user, boolean showUidUserDef, int comKey,
			OBSRoot OBS, Organization rootNode, CtuResourceBundle resourceBundle) throws ServerException {
		List<String> names = new ArrayList<>();
		List<String> explains = new ArrayList<>();
		// The user key column is added only for an updating sheet that contains data.
		if (!showUidUserDef && "Y".equalsIgnoreCase(formSetting.getValue("containsData", ""))) {
			names.add("user_key");
			explains.add(resourceBundle.getString("wm.label.user_key"));
		}
		for (String column : PERSONNEL_COLUMNS) {
			names.add(column);
			explains.add(resourceBundle.getString("wm.label." + column));
		}
		formSetting.put("columnNames", String.join(",", names));
		formSetting.put("columnExplains", String.join(",", explains));
	}

	/**
	 * Puts one line per person of the organization (or its whole subtree unless "only_now_org" is
	 * set) into "tableData", in the column order of composeObsColumnNameAndExplainToString.
	 */
	@Override
	public void composeComparativeTableDataString(FormSetting formSetting, CtuResourceBundle resourceBundle, OBSRoot OBS, Organization rootNode,
			Company company, int comKey) throws ServerException {
		List<Organization> orgs = new ArrayList<>();
		// "only_now_org" as "Y" limits the sheet to the one organization.
		if ("Y".equalsIgnoreCase(formSetting.getValue("only_now_org", ""))) {
			orgs.add(rootNode);
		} else {
			getAllChildOrgs(OBS, rootNode, orgs);
		}
		// The key column is written exactly when the header begins with it, so header and lines
		// match.
		boolean withKey = formSetting.getValue("columnNames", "").startsWith("user_key");
		List<String> lines = new ArrayList<>();
		for (Organization org : orgs) {
			OrganizationBase ob = org.getOrgBase();
			for (UserBrief ub : (List<UserBrief>) org.getActivePersonnels()) {
				List<String> cells = new ArrayList<>();
				if (withKey) {
					cells.add(String.valueOf(ub.getUserKey()));
				}
				Collections.addAll(cells, ub.getUserID(), ub.getUserName(), ub.getEmail(), ub.getTitle(), ub.getWorkPhone(), ub.getMobilePhone(),
						ob == null ? "" : ob.getId());
				// Null cells become "", and commas in a cell become spaces so they cannot split
				// the line.
				lines.add(cells.stream().map(StringUtils::defaultString).map(c -> c.replace(",", " ")).collect(Collectors.joining(",")));
			}
		}
		formSetting.put("tableData", String.join("\n", lines));
	}

	private static String writeSheet(String prefix, String header, String explain, String data) throws ServerException {
		// Writes an .xls workbook of one sheet named after the prefix.
		try (org.apache.poi.hssf.usermodel.HSSFWorkbook book = new org.apache.poi.hssf.usermodel.HSSFWorkbook()) {
			org.apache.poi.ss.usermodel.Sheet sheet = book.createSheet(prefix);
			List<String> lines = new ArrayList<>();
			lines.add(header);
			lines.add(explain);
			if (StringUtils.isNotEmpty(data)) {
				// The first two rows are the header and the explanations, followed by the data
				// lines.
				Collections.addAll(lines, data.split("\n"));
			}
			for (int r = 0; r < lines.size(); r++) {
				org.apache.poi.ss.usermodel.Row row = sheet.createRow(r);
				// The -1 limit keeps trailing empty cells, so every row keeps its full width.
				String[] cells = lines.get(r).split(",", -1);
				for (int c = 0; c < cells.length; c++) {
					row.createCell(c).setCellValue(cells[c]);
				}
			}
			// Writes a temporary file and returns its path. The file stays on disk for the caller
			// to send and remove.
			File file = File.createTempFile(prefix, ".xls");
			try (java.io.OutputStream out = new java.io.FileOutputStream(file)) {
				book.write(out);
			}
			return file.getAbsolutePath();
		} catch (IOException e) {
			throw new ServerException(e);
		}
	}

	@Override
	public String transferCsvToXlsForObs(Company company, User user, FormSetting formSetting, CtuResourceBundle resourceBundle,
			boolean showUidUserDef, int comKey) throws ServerException {
		// The sheet takes the strings that the compose methods put into the form.
		return writeSheet("obs", formSetting.getValue("columnNames", ""), formSetting.getValue("columnExplains", ""),
				formSetting.getValue("tableData", ""));
	}

	@Override
	public String transferCsvToXlsForHrbs(Company company, User user, FormSetting formSetting, CtuResourceBundle resourceBundle)
			throws ServerException {
		return writeSheet("hrbs", formSetting.getValue("columnNames", ""), formSetting.getValue("columnExplains", ""),
				formSetting.getValue("tableData", ""));
	}

	@Override
	public void composeHrbsColumnNameAndExplainToString(FormSetting formSetting, HRBSRoot HRBS, CtuResourceBundle resourceBundle) {
		List<String> explains = new ArrayList<>();
		for (String column : HRBS_COLUMNS) {
			explains.add(resourceBundle.getString("wm.label." + column));
		}
		formSetting.put("columnNames", String.join(",", HRBS_COLUMNS));
		formSetting.put("columnExplains", String.join(",", explains));
		List<String> rows = new ArrayList<>();
		for (Object o : HRBS.getAllHRBSNodes()) {
			TreeNode node = (TreeNode) o;
			ResourceCategory rc = (ResourceCategory) node.getValue();
			String sn = HRBS.getSerialNumberByNodeKey(node.getNodeKey());
			// A category row has an empty level cell and the category's own costs.
			rows.add(String.join(",", sn, rc.getRcBase().getId(), StringUtils.replace(rc.getName(), ",", " "), "",
					String.valueOf(rc.getRcBase().getRtCost()), String.valueOf(rc.getRcBase().getOtCost())));
			// Each level follows its category, with the category's serial number and id and the
			// level's costs. Commas in names become spaces.
			for (SkillLevel sl : rc.getSkillLevelsOrderBySeq(false)) {
				rows.add(String.join(",", sn, rc.getRcBase().getId(), StringUtils.replace(rc.getName(), ",", " "),
						StringUtils.replace(sl.getSlBase().getName(), ",", " "), String.valueOf(sl.getSlBase().getRtCost()),
						String.valueOf(sl.getSlBase().getOtCost())));
			}
		}
		formSetting.put("tableData", String.join("\n", rows));
	}

	/**
	 * The data rows of the first sheet (the header and explanation rows skipped), each as the list
	 * of its cell texts; a blank row is an empty list.
	 */
	private static List<List<String>> readSheet(UploadedFile uf) throws IOException {
		List<List<String>> rows = new ArrayList<>();
		org.apache.poi.ss.usermodel.DataFormatter formatter = new org.apache.poi.ss.usermodel.DataFormatter();
		try (org.apache.poi.ss.usermodel.Workbook book = org.apache.poi.ss.usermodel.WorkbookFactory.create(uf.getFile())) {
			org.apache.poi.ss.usermodel.Sheet sheet = book.getSheetAt(0);
			// Row index 2 is the third row, so the header and explanation rows are skipped.
			// Callers count lines from 3 to match.
			for (int r = 2; r <= sheet.getLastRowNum(); r++) {
				org.apache.poi.ss.usermodel.Row row = sheet.getRow(r);
				if (row == null) {
					rows.add(new ArrayList<>());
					continue;
				}
				List<String> cells = new ArrayList<>();
				// getLastCellNum is -1 for a row without cells; max keeps the loop from running
				// then.
				for (int c = 0; c < Math.max(0, row.getLastCellNum()); c++) {
					cells.add(formatter.formatCellValue(row.getCell(c)).trim());
				}
				// A row whose cells are all empty counts as blank.
				rows.add(cells.stream().anyMatch(s -> !s.isEmpty()) ? cells : new ArrayList<>());
			}
		}
		return rows;
	}

	/**
	 * Each entry of tableList is a Vector whose first element is the row's cells: for an update
	 * (showUidUserDef false) the user key first, then the columns of PERSONNEL_COLUMNS. The row
	 * numbers go to rsbList; rows with too few cells are named in strBuf.
	 */
	@Override
	public void parseExcelToPersionDataList(List tableList, UploadedFile uf, CtuResourceBundle resourceBundle, boolean showUidUserDef, List rsbList,
			Company company, StringBuilder strBuf, int comKey) throws ValidationException, ServerException, IOException {
		// An updating sheet (showUidUserDef false) has one more column, the user key, in front.
		int width = PERSONNEL_COLUMNS.length + (showUidUserDef ? 0 : 1);
		// Line numbers follow the sheet, starting at 3, the first data row.
		int line = 3;
		for (List<String> cells : readSheet(uf)) {
			if (cells.isEmpty()) {
				line++;
				continue;
			}
			// A row is refused when it has fewer than 2 cells, or when an updating row's first
			// cell is not a number.
			if (cells.size() < 2 || !showUidUserDef && !StringUtils.isNumeric(cells.get(0))) {
				strBuf.append(strBuf.length() == 0 ? "" : ",").append(line);
			} else {
				// Short rows are padded with empty cells, so each column can be read by index.
				while (cells.size() < width) {
					cells.add("");
				}
				java.util.Vector row = new java.util.Vector();
				row.add(cells);
				tableList.add(row);
				rsbList.add(line);
			}
			line++;
		}
		if (strBuf.length() > 0) {
			throw new ValidationException(resourceBundle.getString("msg.validation.not_legal_org_excel_file") + " " + strBuf);
		}
	}

	/**
	 * Creates (showUidUserDef true) or updates the persons of ruList, each in the organization that
	 * its org_id names, else in rootNode. Each refused row goes to rsbList as [row, user key (0 when
	 * creating), its ValidationException]; returns the user ids written.
	 */
	@Override
	@TransRetry
	@Transactional
	public List<String> createPersionsUnderOrg(List ruList, User user, Company company, List rsbList, Organization rootNode, boolean showUidUserDef,
			List checkList, int comKey, OBSRoot OBS) throws ValidationException, ServerException {
		List<String> written = new ArrayList<>();
		ValidationException ve = new ValidationException();
		// Rows are checked first and written only if none failed.
		List<Object[]> work = new ArrayList<>();
		for (int i = 0; i < ruList.size(); i++) {
			List<String> cells = (List<String>) ((List) ruList.get(i)).get(0);
			// An updating sheet shifts the named columns one to the right, past the user key.
			int offset = showUidUserDef ? 0 : 1;
			FormSetting fs = new FormSetting();
			for (int c = 0; c < PERSONNEL_COLUMNS.length; c++) {
				fs.put(PERSONNEL_COLUMNS[c], cells.get(c + offset));
			}
			// Copies sheet column names into the form names that createPersonnels reads.
			fs.put("email", fs.getValue("e-mail", ""));
			fs.put("work_phone", fs.getValue("phone", ""));
			fs.put("mobile_phone", fs.getValue("mobile", ""));
			// A blank org_id places the person in rootNode; an unknown one is reported below.
			Organization org = StringUtils.isBlank(fs.getValue("org_id")) ? rootNode : OBS.getOrganizationByOrgId(fs.getValue("org_id"));
			User target = null;
			if (!showUidUserDef) {
				target = loadUser(company.getCompanyKey(), Integer.parseInt(cells.get(0)));
				fs.put("user_key", cells.get(0));
			}
			ValidationException rowErrors = new ValidationException();
			if (org == null) {
				rowErrors.addMessage("org_id", "msg.validation.org_not_found");
			} else {
				// checkPersonnelData checks for a duplicate id only when user_key is 0, that is,
				// only when creating.
				checkPersonnelData(fs, rowErrors, org.getOrgBase(), company, user.getResourceBundle(), comKey, "");
			}
			if (!showUidUserDef && target == null) {
				rowErrors.addMessage("user_key", "msg.validation.user_not_found");
			}
			if (rowErrors.hasMessage()) {
				// The sheet line comes from checkList when it has one for this row; otherwise it
				// is the index + 3.
				Object line = i < checkList.size() ? checkList.get(i) : i + 3;
				CtuResourceBundle rb = user.getResourceBundle();
				rsbList.add(Arrays.asList(line, fs.getValue("user_key", "0"), rowErrors));
				for (ValidationMessage m : rowErrors.getMessages()) {
					ve.addMessage(rb.getStringWithArgs("msg.validation.batch_process_excel_field_at_row", String.valueOf(line), m.computeDisplayName(rb),
							rb.getString(m.getMessage())));
				}
			} else {
				work.add(new Object[] { fs, org, target });
			}
		}
		// One bad row stops the whole import before anything is written.
		if (ve.hasMessage()) {
			throw ve;
		}
		// Creates each person, or updates them without suspending any resources.
		for (Object[] w : work) {
			FormSetting fs = (FormSetting) w[0];
			OrganizationBase org = ((Organization) w[1]).getOrgBase();
			if (showUidUserDef) {
				createPersonnels(fs, company, user, org, org.getType());
			} else {
				updatePersonnels(fs, company, user, (User) w[2], org, new ArrayList<>());
			}
			written.add(fs.getValue("user_id"));
		}
		return written;
	}

	/**
	 * Reads the HRBS sheet into rsbMap: category id to its row (rc id, name, rt, ot) and, under
	 * "rc id/level name", each skill level row. Unknown or malformed rows are named in strBuf.
	 */
	@Override
	public void parseExcelToHrbsDataList(Map rsbMap, UploadedFile uf, CtuResourceBundle resourceBundle, boolean showUidUserDef, HRBSRoot HRBS,
			StringBuilder strBuf, StringBuilder strBf) throws ValidationException, ServerException, IOException {
		int line = 3;
		ValidationException ve = new ValidationException();
		for (List<String> cells : readSheet(uf)) {
			if (cells.isEmpty()) {
				line++;
				continue;
			}
			while (cells.size() < HRBS_COLUMNS.length) {
				cells.add("");
			}
			String rcId = cells.get(1);
			// A row needs a category id and a name, and its costs must be empty or non-negative
			// numbers.
			if (rcId.isEmpty() || cells.get(2).isEmpty() || !isCost(cells.get(4)) || !isCost(cells.get(5))) {
				// named as the personnel import names its rows: "Row 3: <column>: <message>"
				int column = rcId.isEmpty() ? 1 : cells.get(2).isEmpty() ? 2 : !isCost(cells.get(4)) ? 4 : 5;
				strBuf.append(strBuf.length() == 0 ? "" : ",").append(line);
				ve.addMessage(resourceBundle.getStringWithArgs("msg.validation.batch_process_excel_field_at_row", String.valueOf(line),
						resourceBundle.getString("wm.label." + HRBS_COLUMNS[column]),
						resourceBundle.getString(column < 4 ? "msg.validation.value_required" : "msg.validation.value_must_be_positive_float")));
			} else if (cells.get(3).isEmpty()) {
				// A row without a level name is a category row, keyed by its id; a level row is
				// keyed "id/level". A later row with the same key replaces the earlier one.
				rsbMap.put(rcId, cells);
			} else {
				rsbMap.put(rcId + "/" + cells.get(3), cells);
			}
			line++;
		}
		if (ve.hasMessage()) {
			throw ve;
		}
	}

	private static boolean isCost(String value) {
		try {
			// Empty counts as a valid cost.
			return value.isEmpty() || Float.parseFloat(value) >= 0;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * Creates the categories and skill levels of ruMap (as read by parseExcelToHrbsDataList) that the
	 * tree lacks, categories first; the names created go to stb.
	 */
	@Override
	@TransRetry
	@Transactional(rollbackFor = ValidationException.class)
	public void createRcOrSlUnderHRBS(Map ruMap, User user, Company company, List rsbList, boolean showUidUserDef, HRBSRoot HRBS,
			CtuResourceBundle resourceBundle, StringBuilder stb, int comKey) throws ValidationException, ServerException {
		// Maps category id to key. Categories created below are added, so their level rows find
		// them.
		Map<String, Integer> rcKeys = new HashMap<>();
		for (ResourceCategory rc : (List<ResourceCategory>) HRBS.getAllRCs()) {
			rcKeys.put(rc.getRcBase().getId(), rc.getRCObjKey());
		}
		List<String> keys = new ArrayList<>((Set<String>) ruMap.keySet());
		// false sorts before true, so categories are created before any level that needs them.
		keys.sort(Comparator.comparing((String k) -> k.contains("/")));
		for (String key : keys) {
			List<String> cells = (List<String>) ruMap.get(key);
			FormSetting fs = new FormSetting();
			fs.put("rt_cost", cells.get(4).isEmpty() ? "0" : cells.get(4));
			fs.put("ot_cost", cells.get(5).isEmpty() ? "0" : cells.get(5));
			if (!key.contains("/")) {
				// Existing categories are skipped, matched by id.
				if (rcKeys.containsKey(key)) {
					continue;
				}
				fs.put("id", key);
				fs.put("name", cells.get(2));
				createResourceCategory(fs, company, null, user);
				// createResourceCategory wrote the new key into the form.
				rcKeys.put(key, fs.getInt("rc_obj_key"));
				stb.append(stb.length() == 0 ? "" : ",").append(cells.get(2));
			} else {
				Integer rcKey = rcKeys.get(cells.get(1));
				if (rcKey == null) {
					throw new ValidationException(resourceBundle.getString("msg.validation.not_legal_hrbs_excel_file") + " " + key);
				}
				// A level whose exact name already exists in the category is skipped.
				boolean exists = resourceDao.loadSkillLevelsByRCObjKey(company.getCompanyKey(), rcKey).stream()
						.anyMatch(sl -> sl.getName().equals(cells.get(3)));
				if (exists) {
					continue;
				}
				fs.put("rc_obj_key", String.valueOf(rcKey));
				fs.put("name", cells.get(3));
				createSkillLevel(fs, company, user);
				stb.append(stb.length() == 0 ? "" : ",").append(cells.get(3));
			}
		}
	}

	// ---------------------------------------------------------------- LDAP and resource-management imports

	/**
	 * Adds the LDAP organizations that the company does not hold yet (matched by LDAP id) as
	 * departments, parents before children.
	 */
	@Override
	@TransRetry
	@Transactional
	public void createOBSAllFromLdap(int companyKey) throws ServerException {
		Company company = companyIF.findCompany(companyKey);
		// Maps LDAP id to stored department, to skip organizations already held.
		Map<String, Department> known = getAllDepartmentsLdapIDInDB(companyKey);
		// Maps each LDAP-side key to its stored key, so a child finds the key of its parent.
		Map<Integer, Integer> newKeys = new HashMap<>();
		try {
			List<UserBrief> persons = ldapQuery.getAllPersonnels(company, 0, true);
			for (Organization org : ldapQuery.getAllOrganizations(company, persons)) {
				if (!(org.getOrgBase() instanceof Department)) {
					continue;
				}
				Department d = (Department) org.getOrgBase();
				// An organization already held is not created again, but its stored key is noted
				// for its children.
				if (known.containsKey(d.getLdapID())) {
					newKeys.put(d.getOrgObjKey(), known.get(d.getLdapID()).getOrgObjKey());
					continue;
				}
				int key = genOrgObjKey();
				// A parent not seen yet, or none at all, makes the new department top level (0).
				// Each one is placed last among its siblings.
				int parent = newKeys.getOrDefault(d.getParentObjKey(), 0);
				organizationDao.createOrganization(key, companyKey, parent, d.getId(), d.getName(), d.getShortName(), d.getDocServerId(),
						d.getNote(), 0, getMaxSeq(companyKey, parent, 0) + 1, "A");
				organizationDao.createDepartment(key, companyKey, 0, d.getLdapCN(), d.getLdapOU(), d.getLdapID());
				newKeys.put(d.getOrgObjKey(), key);
			}
		} catch (ValidationException e) {
			// The LDAP query's ValidationException is rethrown as a ServerException.
			throw new ServerException(e);
		}
		setCachedOBSUpdateTime();
	}

	@Override
	public FormSetting importResourceManagementDataFromExcel(WebContext webContext, Company company, User user, Project project, int startDateObjKey,
			int filterRCValue, boolean encodingRS, File excelFile) throws ServerException, ValidationException {
		// The sheet is the one sample_xls_resource_management hands out: existing general tasks (uda set 0, none created) by their
		// WBS code in column 1, their name in column 2, then one column a resource category and skill level, its SN "rc key/sl key"
		// (0/0 the general one), holding the task's estimated hours of it. Each filled-in hour cell becomes the task's estimate of
		// that category and skill level (its existing one updated), dated startDateObjKey, as getResourceUsageDataFromFs reads
		// them; blank cells and the marks of summary and milestone rows are skipped; a filterRCValue other than 0 keeps the
		// columns of that category only.
		com.fenmetia.tm.server.batchprocess.ExcelParserForResourceManagement parser = new com.fenmetia.tm.server.batchprocess.ExcelParserForResourceManagement(
				company.getCompanyKey(), project.getProjObjKey(), 0, false, excelFile, project.getProjBase().isThreeTier());
		FormSetting fs = parser.generateFormSetting();
		String[] sn = parser.getSNArray();
		Map<Integer, Integer> rowsOfTask = new LinkedHashMap<>();
		ValidationException ve = new ValidationException();
		String[][] data = parser.getDataArray();
		for (int i = 0; i < data.length; i++) {
			String[] row = data[i];
			// A WBS code matching no task adds a message naming the sheet row.
			int taskKey = project.getObjKeyByWBSCode(row[1].trim());
			if (taskKey <= 0) {
				ve.addMessageWithArgs("msg.validation.level_number_not_exist", parser.getRowNumberOfFirstDataRow() + i + 1, row[1]);
				continue;
			}
			for (int c = 3; c < row.length; c++) {
				String hours = row[c].trim();
				// Skips columns without an "rc/sl" serial number, blank cells, the summary or
				// milestone mark, and, with a filter, other categories.
				if (sn[c] == null || !sn[c].matches("\\d+/\\d+") || hours.isEmpty() || hours.equals("\u25B2")
						|| (filterRCValue != 0 && !sn[c].startsWith(filterRCValue + "/"))) {
					continue;
				}
				String rcSl = sn[c];
				// Row indexes count from 0 per task, so each task's rows run without gaps, as
				// getResourceUsageDataFromFs needs.
				String suffix = "_" + taskKey + "_" + (rowsOfTask.merge(taskKey, 1, Integer::sum) - 1);
				fs.put("res" + suffix, "0");
				fs.put("rc_sl" + suffix, rcSl);
				fs.put("date" + suffix, String.valueOf(startDateObjKey));
				fs.put("rt" + suffix, hours);
				fs.put("type" + suffix, ESTIMATE);
				// When the task already has an estimate of this skill, its key is set so the row
				// updates it instead of adding one.
				getResourceUsagesByTaskKey(company, taskKey, null).stream()
						.filter(u -> u.isEstimate() && rcSl.equals(u.getRcObjKey() + "/" + u.getSlObjKey())).findFirst()
						.ifPresent(u -> fs.put("ru" + suffix, String.valueOf(u.getRuObjKey())));
			}
		}
		if (ve.hasMessage()) {
			throw ve;
		}
		// Lists the tasks that got rows, in the order they were first met.
		fs.put("task_keys", StringUtils.join(rowsOfTask.keySet(), ","));
		return fs;
	}

}
