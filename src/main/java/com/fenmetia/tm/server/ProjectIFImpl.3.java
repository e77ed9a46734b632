/*
 * Assembles a full in-memory Project from its DAOs and collaborator services, caches it, and
 * answers related permission, alarm and creation requests. getProject serves a cached copy when
 * one exists, refreshing only its team and attribute. On a miss it calls computeProject, which
 * loads the base record, topics, tasks, sub-teams, processes and issue types, groups the issue
 * types by menu group, and parses external links. It then builds the schedule manager, task tree
 * and WBS numbering, in that order, because the numbering walks the tree that makeProjTree builds.
 * The transactional create and update methods hand their work to TransRetryAspect through join
 * points held in static fields.
 */
package com.fenmetia.tm.server;
import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.Roles;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.TimestampedObjectCacheManager;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.spring.transRetry.TransRetryAspect;
import com.fenmetia.tm.data.Alarm;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.IssueTypeGroup;
import com.fenmetia.tm.data.IssueTypeMenuGroup;
import com.fenmetia.tm.data.ProjAttribute;
import com.fenmetia.tm.data.ProjBia;
import com.fenmetia.tm.data.ProjDocFlow;
import com.fenmetia.tm.data.ProjIssueType;
import com.fenmetia.tm.data.ProjSda;
import com.fenmetia.tm.data.ProjTeam;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.ProjectBaseBrief;
import com.fenmetia.tm.data.ProjectBaseInfo;
import com.fenmetia.tm.data.SPProjDaoIF;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.ToDo;
import com.fenmetia.tm.data.TreeNode;
import com.fenmetia.tm.data.TreeRoot;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.ProjSubTeamDaoIF;
import com.fenmetia.tm.data.dao.ProjectDaoIF;
import com.fenmetia.tm.data.dao.StateDaoIF;
import com.fenmetia.tm.data.dao.TaskDaoIF;
import com.fenmetia.tm.data.dao.TopicDaoIF;
import com.fenmetia.tm.data.schedule.TaskScheduleManager;
import com.fenmetia.tm.db.DBUtil;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.sql.DataSource;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Project instances are cached through the inherited TimestampedObjectCacheManager helpers, and
 * the DAOs and interface beans are injected by Spring.
 */
@Service
public class ProjectIFImpl extends TimestampedObjectCacheManager implements UserIFListener, ProjectIF {
	private static final Logger logger;
    
	/**
	 * Connections are taken from this pool only for SP-project loads and are always released in a
	 * finally block through dbUtil.closeQuietly.
	 */
	@Autowired
    private DataSource tmDB;

    @Autowired
    private ProjectDaoIF ProjectDao;

    @Autowired
    private ProjSubTeamDaoIF ProjSubTeamDao;

    @Autowired
    private StateDaoIF StateDao;

    @Autowired
    private TaskDaoIF TaskDao;

    @Autowired
    private TopicDaoIF TopicDao;

    @Autowired
    private SPProjDaoIF SPProjDao;

    @Autowired
    private DBUtil dbUtil;

    @Autowired
    private DocIF docIF;

    @Autowired
    private TaskIF taskIF;

    @Autowired
    private UdaIF udaIF;
    
    @Autowired
    private GanttIF ganttIF;
    
    @Autowired
    private CalendarIF calendarIF;

    @Autowired
    private MarsIF marsIF;
    
    @Autowired
    private TaskReportIF taskReportIF;

    // AspectJ join point descriptors for the transactional methods below
    private static JoinPoint.StaticPart ajc$tjp_0;
    /**
     * Join point descriptor passed to Factory.makeJP by updateMyToDo.
     */
    private static JoinPoint.StaticPart ajc$tjp_1;
    /**
     * Join point descriptor passed to Factory.makeJP by createProject.
     */
    private static JoinPoint.StaticPart ajc$tjp_2;

	/**
	 * Builds an uncached Project, returning null when the company is null, projObjKey is below 1,
	 * or no base (or SP base) record exists. A null version means the base's latest version, and
	 * that version is used only for the SP loads.
	 */
	private Project computeProject(Company company, int projObjKey, Integer version)
	throws ServerException
	{
		if (company == null || projObjKey < 1) {
			return null;
		}
		
		int companyKey = company.getCompanyKey();
		ProjectBase projBase = null;
		List topics = null;
		List docHoldingTopics = null;
		List udaSet0Tasks = null;
		List subTeams = null;
		List projProcesses = null;
		ProjDocFlow projDocFlow = null;
		
		projBase = ProjectDao.loadProjectBase(companyKey, projObjKey);
		if (projBase == null) {
			return null;
		}
		
		// The requested version is resolved before the SP branch because loadSPProjectBase and
		// loadAllSPTasksByProject both need a concrete number.
		version = (version != null) ? version.intValue() : projBase.getLatestVersion();

		// SP projects replace the plain base with the versioned SP base, so every later check such
		// as isThreeTier reads the SP record's flags.
		if (projBase.isSPProject())
		{
			Connection conn = null;
			try
			{
				conn = tmDB.getConnection();
				projBase = SPProjDao.loadSPProjectBase(conn, companyKey, projObjKey, version);
			} catch (Exception e)
			{
				throw new ServerException("load SPProjectBase failed! Exception:", e);
			} finally
			{
				dbUtil.closeQuietly(conn);
			}
			if (projBase == null)
			{
				return null;
			}
		}
		
		// Topics are loaded only for three-tier projects; otherwise they default to an empty list
		// below so setTopics never receives null.
		if (projBase.isThreeTier()) {
			topics = TopicDao.loadTopics(projObjKey);
		}

		docHoldingTopics = TopicDao.loadDocHoldingTopics(projObjKey);
		// Ordinary projects load tasks with the 0 argument, while SP projects read versioned SP
		// tasks over a pooled connection.
		if (!projBase.isSPProject())
		{
			udaSet0Tasks = TaskDao.loadAllTasksByProject(projObjKey, 0);
		}
		else
		{
			Connection conn = null;
			try
			{
				conn = tmDB.getConnection();
				udaSet0Tasks = SPProjDao.loadAllSPTasksByProject(conn, projObjKey, companyKey, version);
			} catch (Exception e)
			{
				throw new ServerException("load all SPTasks by project failed! Exception:", e);
			} finally
			{
				dbUtil.closeQuietly(conn);
			}
		}
		
		subTeams = ProjSubTeamDao.loadProjSubTeams(projObjKey);
		projProcesses = StateDao.loadProjProcesses(companyKey, projObjKey);
		if (projBase.isDocFlowEnabled()) {
			projDocFlow = docIF.getProjDocFlow(companyKey, projObjKey);
		}
		
		if (topics == null) {
			topics = new ArrayList();
		}
		if (projProcesses == null) {
			projProcesses = new ArrayList();
		}
		marsIF.getIssueTypes(company.getCompanyKey(), projBase.isTaskFlowEnabled());
		List projIssueTypes = marsIF.getUnarchivedProjIssueTypes(company.getCompanyKey(), projObjKey, projBase.isTaskFlowEnabled());
		//获取issueTypeGroups
		List projIssueTypesGroup = marsIF.getUnarchivedProjIssueTypeGroup(company.getCompanyKey(), projObjKey, projBase.isTaskFlowEnabled());
		
		Project project = new Project(projBase);
		project.setProjSubTeams(subTeams);
		project.setProjProcesses(projProcesses);
		// The team is loaded before the attribute because getProjAttribute takes the team as an
		// input.
		ProjTeam projTeam = getProjTeam(company, projObjKey);
		ProjAttribute projAttr = getProjAttribute(company, projBase, projTeam);
		project.setProjAttribute(projAttr);
		project.setProjTeam(projTeam);
		project.setTopics(topics);
		project.setDocHoldingTopics(docHoldingTopics);
		project.setTasks(udaSet0Tasks);
		project.setProjDocFlow(projDocFlow);
		project.setIssueTypes(projIssueTypes);
		project.setIssueTypeGroups(projIssueTypesGroup);
		
		//根据IssueTypeGroup查询，group key为key、ProjIssueType列表为value的map
		boolean isTaskFlowEnabled = project.getProjBase().isTaskFlowEnabled();
		Map projIssueTypeByGroup = new HashMap();
		// Makes one DAO call per unarchived group, keyed by group key, so the map lists the same
		// unarchived types per group that the menu-group pass below relies on.
		for(Iterator iter = projIssueTypesGroup.iterator(); iter.hasNext();){
			IssueTypeGroup issueTypeGroupObj = (IssueTypeGroup) iter.next();
			int projGroupKey = issueTypeGroupObj.getIssueTypeGroupKey();
			List projIssueTypeListByGroupKey = marsIF.loadAllProjIssueTypesByGroupKey(companyKey, projObjKey, projGroupKey, isTaskFlowEnabled, " AND p.is_archived_flag='N' ");
			projIssueTypeByGroup.put(projGroupKey, projIssueTypeListByGroupKey);
		}
		
		project.setIssueTypeByGroups(projIssueTypeByGroup);

		List issueTypeMenuGroups = marsIF.getIssueTypeMenuGroups(companyKey, projObjKey);
		// When no menu groups are stored, a single default group with key 1 is synthesized so
		// every project has at least one menu entry.
		if(issueTypeMenuGroups.isEmpty()){
			// Make a Default Group
			IssueTypeMenuGroup defaultMenuGroup = new IssueTypeMenuGroup();
			defaultMenuGroup.setCompanyKey(companyKey);
			defaultMenuGroup.setProjObjKey(projObjKey);
			defaultMenuGroup.setMenuGroupKey(1);
			defaultMenuGroup.setSortOrder(1);
			defaultMenuGroup.setIsDefaultFlag("Y");
			issueTypeMenuGroups=new ArrayList();
			issueTypeMenuGroups.add(defaultMenuGroup);
		}

		Map issueTypeGroupsByMenuGroup = new HashMap();
		Map issueTypesByMenuGroup = new HashMap();
		// Every menu group starts with an empty group list so that containsKey below can tell
		// known menu groups from unknown ones.
		for(Iterator iter = issueTypeMenuGroups.iterator(); iter.hasNext();){
			IssueTypeMenuGroup menuGroup = (IssueTypeMenuGroup) iter.next();
			issueTypeGroupsByMenuGroup.put(menuGroup.getMenuGroupKey(), new ArrayList());
		}

		// Map all the types to pair with corresponding groups by menu_group first then group.
		for(Iterator iter = projIssueTypesGroup.iterator(); iter.hasNext();){
			IssueTypeGroup issueTypeGroupObj = (IssueTypeGroup) iter.next();
			int projGroupKey = issueTypeGroupObj.getIssueTypeGroupKey();
			List projIssueTypeListByGroupKey  = (List) projIssueTypeByGroup.get(projGroupKey);
			for(Iterator iterTypes = projIssueTypeListByGroupKey.iterator(); iterTypes.hasNext();){
				ProjIssueType projIssueType = (ProjIssueType) iterTypes.next();
				int menuGroupKey = projIssueType.getMenuGroupKey();
				// Skip types whose menu group is not in the menu group list
				if(!issueTypeGroupsByMenuGroup.containsKey(menuGroupKey)){continue;};
				// the key of issueTypesByMenuGroup
				String menuGroupTypeKey = menuGroupKey + "_" + projGroupKey;
				List typesOfGroup  = (List) issueTypesByMenuGroup.get(menuGroupTypeKey);
				// The first type seen for a menu-group/group pair also registers the group under
				// that menu group, so each group is listed once per menu group however many types
				// it has.
				if(null == typesOfGroup){
					typesOfGroup = new ArrayList();
					issueTypesByMenuGroup.put(menuGroupTypeKey,typesOfGroup);
					((List) issueTypeGroupsByMenuGroup.get(menuGroupKey)).add(issueTypeGroupObj);
				}
				typesOfGroup.add(projIssueType);
			}
		}

		// Non-default groups without types will be removed from the menu group list before returning.
		issueTypeMenuGroups.removeIf(menuGroup -> ((IssueTypeMenuGroup) menuGroup).isDefaultGroup() == false && ((List) issueTypeGroupsByMenuGroup.get(((IssueTypeMenuGroup) menuGroup).getMenuGroupKey())).isEmpty());

		project.setIssueTypeMenuGroups(issueTypeMenuGroups);
		project.setIssueTypeGroupsByMenuGroup(issueTypeGroupsByMenuGroup);
		project.setIssueTypesByMenuGroup(issueTypesByMenuGroup);

		// 设置project的外链集合
		List externalLinks = new ArrayList();
		// The stored value is a JSON text whose "external_links" array is copied element by
		// element; org.json throws JSONException if that key is absent or not an array.
		Optional externalLinksValue = ProjectDao.getProjExternalLinks(companyKey, projObjKey);
		if (externalLinksValue.isPresent()){
			JSONObject externalLinkObj = new JSONObject((String) externalLinksValue.get());
			for(int i=0;i<externalLinkObj.getJSONArray("external_links").length();i++){
				externalLinks.add(externalLinkObj.getJSONArray("external_links").getJSONObject(i));
			}
		}
		project.setExternalLinks(externalLinks);

		// The returned manager is not stored here.
		computeTaskScheduleManager(project, companyKey);

		// makeProjTree must run before getAllSeqNoMapByObjKey, which reads the tree roots it
		// produces.
		project.makeDefaultTaskListSorting(project);
		project.makeProjTree(companyKey);
		TreeRoot troot = project.getTreeRoot();
		troot.getNodeTree();
		TreeRoot dtroot = project.getDocHoldingTreeRoot();
		dtroot.getNodeTree();

		project.setWbsCodeMap(getAllSeqNoMapByObjKey(project, false));

		// Projects that do not need customized reports get an empty list rather than null.
		if (projBase.needsToLoadCustomizedRpt()) project.setCustomizedReports(taskReportIF.loadProjCustomizedReports(companyKey));
		else project.setCustomizedReports(new ArrayList());

		return project;
	}

	/**
	 * Produces a map from node key to dotted WBS code, numbering the task tree, or the doc-holding
	 * tree when the caller asks for it or the base is a doc holder.
	 */
	private Map<Integer, String> getAllSeqNoMapByObjKey(final Project proj, boolean isProjDocHolder) throws ServerException {
		boolean isDocBase = proj.getProjBase().isDocHolder();
		TreeRoot treeRoot = proj.getTreeRoot();
		if(isProjDocHolder || isDocBase){
			treeRoot = proj.getDocHoldingTreeRoot();
		}
		Map allSeqNoMap = getTreeNodeSeqNoMap(new HashMap<Integer, String>(), treeRoot.getList(0), "");
		// In three-tier task trees, tasks under each numbered node get codes appended to that
		// node's code. Example: a topic numbered "1.2" with two child tasks yields "1.2.1" and
		// "1.2.2". A null code becomes "", giving ".1".
		if(proj.getProjBase().isThreeTier() && !(isProjDocHolder || isDocBase)){
			Map extraTaskSeqNoMap = new HashMap<Integer, String>();
			Map taskBaseMapByParentKey = taskIF.getTaskBaseMapByParentKey(proj.getTasks());
			// Extra codes are gathered in a separate map and merged afterwards so allSeqNoMap is
			// not changed while its key set is being iterated.
			for (Iterator it = allSeqNoMap.keySet().iterator(); it.hasNext();){
				Integer childSeqNoMapKey = (Integer) it.next();
				String childSeqNoMapValue = (String) allSeqNoMap.get(childSeqNoMapKey);
				if (childSeqNoMapValue == null){
					childSeqNoMapValue = "";
				}
				List childTaskBaseList = (List) taskBaseMapByParentKey.get(childSeqNoMapKey);
				if (childTaskBaseList != null) {
					int childTaskBaseListSize = childTaskBaseList.size();
					for (int i = 0; i < childTaskBaseListSize; i++) {
						TaskBase childTaskBase = (TaskBase) childTaskBaseList.get(i);
						extraTaskSeqNoMap.put(childTaskBase.getTaskObjKey(), childSeqNoMapValue.concat(".").concat(String.valueOf(i + 1)));
					}
				}
			}
			allSeqNoMap.putAll(extraTaskSeqNoMap);
		}
		return allSeqNoMap;
	}

	/**
	 * Depth-first numbering that adds into resultSeqMap and returns it. Example: children A and B,
	 * with A having C and D, give A "1", C "1.1", D "1.2" and B "2".
	 */
	private Map<Integer, String> getTreeNodeSeqNoMap(Map<Integer, String> resultSeqMap, List<TreeNode> treeNodeChildren, String prefix) {
		if (treeNodeChildren == null){
			return resultSeqMap;
		}
		if (prefix == null){
			prefix = "";
		}
		int treeNodeChildrenSize = treeNodeChildren.size();
		for (int i = 0; i < treeNodeChildrenSize; i++) {
			TreeNode childTreeNode = treeNodeChildren.get(i);
			// A null child is skipped but still uses its position, so a null first child makes the
			// next sibling "2".
			if (childTreeNode != null){
				String resultPrefix = prefix.concat(String.valueOf(i + 1));
				resultSeqMap.put(childTreeNode.getNodeKey(), resultPrefix);
				resultSeqMap = getTreeNodeSeqNoMap(resultSeqMap, childTreeNode.getChildren(), resultPrefix.concat("."));
			}
		}
		return resultSeqMap;
	}

    @Override
    public ProjectBaseBrief getProjBaseBrief(int companyKey, int projObjKey) {
		return ProjectDao.loadProjectBaseBrief(companyKey, projObjKey);
    }
	
    @Override
    public ProjectBaseInfo getProjectBaseInfo(int companyKey, int projObjKey) {
        return ProjectDao.loadProjectBaseInfo(companyKey, projObjKey);
    }

	@Override
	public void resetProjBia(Company company, Project project) {
		int projObjKey = project.getProjObjKey();
		int companyKey = company.getCompanyKey();
		
		//get bia defs
		List biaDefs = udaIF.getBiaDefs(companyKey, projObjKey);
		List docBiaDefBases = loadDefaultBiaDefsByBiaSet(5);
		
		ProjBia projBia = new ProjBia(company, project.getProjBase(), project.getProjTeam(), biaDefs, docBiaDefBases);
		ProjAttribute projAttr = new ProjAttribute(
								project.getProjBase(), 
								projBia, 
								project.getProjSda(), 
								project.getProjUda());
		project.setProjAttribute(projAttr);
		removeCachedProjAttribute(project.getProjObjKey());
	}
	
	/**
	 * Creates a schedule manager over the project's tasks plus, for three-tier projects, its
	 * topics, together with dependencies, constraints and the project calendar.
	 */
	@Override
	public TaskScheduleManager computeTaskScheduleManager(
			Project project, int companyKey)
	throws ServerException {
		CtuDate statusDate = new CtuDate();
		
		ProjectBase projBase = project.getProjBase();
		int projObjKey = projBase.getProjObjKey();
		CtuDate mustFinishDate = projBase.getEndCtuDate();
		
		
		// The status day falls back to the start date when it is null or empty; any exception here
		// leaves statusDate at its last assigned value.
		try{
			statusDate = projBase.getStatusDay();
			if(statusDate == null || statusDate.isEmpty()){
				statusDate = projBase.getStartCtuDate();
			}
		}catch(Exception e){
		}
		
		List timeBasedWorkPackageLisByTask = project.getTasks();
		// A new list is filled rather than adding topics to project.getTasks(), so the project's
		// own task list is never extended by the topics.
		List timeBasedWorkPackageLisAll = new LinkedList();
		timeBasedWorkPackageLisAll.addAll(timeBasedWorkPackageLisByTask);
		
		if(projBase.isThreeTier()){
			timeBasedWorkPackageLisAll.addAll(project.getTopics());
		}
		
		List taskDependencyList = ganttIF.getTaskDependencyByProjectKey(projObjKey);
		List tmCalendarList = calendarIF.getTMCalendarList(companyKey,projBase.getProjObjKey());
		logger.debug("projectIFImpl.java size: "+tmCalendarList.size());
		TaskScheduleManager.TaskScheduleManagerCalendar taskScheduleManagerCalendar = new TaskScheduleManager.TaskScheduleManagerCalendar(projBase.useWorkingDay(), tmCalendarList, calendarIF);
		
		List taskConstraintList = ganttIF.getTaskConstraintByProj(projObjKey, false);
		
		return new TaskScheduleManager(
					project,
					statusDate ,
					mustFinishDate,
					timeBasedWorkPackageLisAll,
					taskDependencyList,
					taskConstraintList,
					taskScheduleManagerCalendar);
	}
	
	/**
	 * On a cache hit the team and attribute are reloaded and set on the cached object each time,
	 * while the rest of the project is reused as cached.
	 */
	@Override
	public Project getProject(Company company, int projObjKey, Integer version
		) throws ServerException {
		int companyKey = company.getCompanyKey();
		Project project = null;
		
	    project = (Project) getCachedProject(companyKey, projObjKey, version);
	    
	    if (project != null) {
	    	ProjTeam projTeam = getProjTeam(company, projObjKey);
	    	project.setProjTeam(projTeam);
	    	project.setProjAttribute(getProjAttribute(
	    		company, project.getProjBase(), projTeam));
	        return project;
	    }
	    
        if (logger.isDebugEnabled()) {
        	logger.debug("access DB for project " + projObjKey);
        }
		
        project = computeProject(company, projObjKey, version);
	    // Only non-null results are cached, so a missing project is looked up in the DB again on
	    // every call.
	    if (project != null) {
	        cacheProject(companyKey, projObjKey, project);
	    }
	    
		return project;
	}
	
	@Override
	public Project getProject(Company company, int projObjKey
		) throws ServerException {
		return getProject(company, projObjKey, null);
	}
	
	/**
	 * Suspension is checked first, so a suspended admin is refused. Otherwise admins always may
	 * create projects, and holders of the "proj" role may if they are internal or are external
	 * with isClassLevelHigherThan(3000).
	 */
	@Override
	public boolean canCreateProject(User user) {
		Roles roles = (Roles) user.getComputedRoles();
		if (user.isSuspended()) {
			return false;
		}else if (roles.hasRole("admin")) {
			return true;
		}else if (roles.hasRole("proj")
			&& (user.isInternal() 
				|| (user.isExternal() 
					&& user.isClassLevelHigherThan(3000)))) {
			return true;
		} else {
			return false;
		}
	}

	// Runs through TransRetryAspect around the woven closure
	@Override
	@Transactional
	public void createMyToDo(Company comp, FormSetting<?> fs, User user, CtuResourceBundle ctu)
	throws ValidationException, ServerException {
		try {
			// Arguments are packed in declaration order both for the join point and for the
			// closure, whose array also carries this and the join point.
			JoinPoint point = Factory.makeJP(ajc$tjp_0, this, this, new Object[] {comp, fs, user, ctu});
			TransRetryAspect aspect = TransRetryAspect.aspectOf();
			aspect.annoteAboveMethod(new ProjectIFImpl$AjcClosure3(new Object[] {this, comp, fs, user, ctu, point})
					.linkClosureAndJoinPoint(69648));
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}

	// Runs through TransRetryAspect around the woven closure
	@Override
	@Transactional
	public void updateMyToDo(Company comp, FormSetting<?> fs) throws ValidationException, ServerException {
		try {
			JoinPoint point = Factory.makeJP(ajc$tjp_1, this, this, comp, fs);
			TransRetryAspect aspect = TransRetryAspect.aspectOf();
			aspect.annoteAboveMethod(new ProjectIFImpl$AjcClosure7(new Object[] {this, comp, fs, point})
					.linkClosureAndJoinPoint(69648));
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}

	@Override
	public Alarm computeAlarm(Company company, ToDo toDo) throws ServerException {
		int emailTime = 105;
		AutoEmailInfo info = new AutoEmailInfo(emailTime, 1, "");
		return info.computeAlarm(company, 7, toDo.getToDoKey());
	}

	// Runs through TransRetryAspect around the woven closure
	@Override
	@Transactional
	public int createProject(User adminUser, Company company, FormSetting<?> fs)
	throws ValidationException, ServerException {
		try {
			JoinPoint point = Factory.makeJP(ajc$tjp_2, this, this, new Object[] {adminUser, company, fs});
			TransRetryAspect aspect = TransRetryAspect.aspectOf();
			// The aspect returns an Object, which Conversions.intValue converts to the int key
			// returned to the caller.
			return Conversions.intValue(aspect.annoteAboveMethod(
					new ProjectIFImpl$AjcClosure11(new Object[] {this, adminUser, company, fs, point})
					.linkClosureAndJoinPoint(69648)));
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}

	// Returns the processed SDA input values padded with empty strings up to 20 entries
	private String[] computeSdaValues(Company company, FormSetting fs, ValidationException ve, CtuResourceBundle rb,
			int taskKeyIndex) throws ServerException {
		// All SDA definitions of set 0 are loaded and used both to build ProjSda and as the
		// definition list for processing the form input.
		List projSdaList = udaIF.getSdaDefsBySdaSet(company, 0, -1);
		ProjSda projSda = new ProjSda(projSdaList);
		String[] sdaInputValues = projSda.processSdaInputValues(null, projSdaList.size(), 0, taskKeyIndex, projSdaList,
				fs, ve, false, rb);
		// The result always has 20 slots. Example: three processed values fill indexes 0 to 2, and
		// indexes 3 to 19 are set to "".
		String[] sdaValues = new String[20];
		for (int i = 0; i < sdaInputValues.length; i++) {
			sdaValues[i] = sdaInputValues[i];
		}
		for (int i = sdaInputValues.length; i < sdaValues.length; i++) {
			sdaValues[i] = "";
		}
		return sdaValues;
	}
}
