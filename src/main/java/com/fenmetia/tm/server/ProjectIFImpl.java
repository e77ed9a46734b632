/*
 * Serves project data for a company and keeps project-related objects cached. Whole projects are
 * cached through objIF, keyed by company and project object key, with SP projects also stored per
 * version. Project teams and attributes are stored in this class's own inherited cache under "PT#"
 * and "PA#" keys. After start() registers the instance with userIF, every userUpdated callback
 * walks the cached teams and evicts the cached project of each team that contains that user. The
 * list queries go to ProjectDao; a super_user always gets every project, and other users get the
 * union of their own and their access group's projects, with duplicates removed.
 */
package com.fenmetia.tm.server;
import com.fenmetia.framework.common.CtuFunctor;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.TimestampedObjectCacheManager;
import com.fenmetia.framework.servlet.VirtualSession;
import com.fenmetia.tm.app.Application;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.OBSRoot;
import com.fenmetia.tm.data.Organization;
import com.fenmetia.tm.data.ProjAttribute;
import com.fenmetia.tm.data.ProjTeam;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.ProjectBaseBrief;
import com.fenmetia.tm.data.ProjectBaseInfo;
import com.fenmetia.tm.data.ProjectBaseInfoForDocDelivery;
import com.fenmetia.tm.data.SPProjDaoIF;
import com.fenmetia.tm.data.TopicBase;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.AttachmentDaoIF;
import com.fenmetia.tm.data.dao.BiaDefDaoIF;
import com.fenmetia.tm.data.dao.BulletinDaoIF;
import com.fenmetia.tm.data.dao.ColorTagDaoIF;
import com.fenmetia.tm.data.dao.FinanceProjectDaoIF;
import com.fenmetia.tm.data.dao.GanttDaoIF;
import com.fenmetia.tm.data.dao.LogDaoIF;
import com.fenmetia.tm.data.dao.MarsDaoIF;
import com.fenmetia.tm.data.dao.ModLogDaoIF;
import com.fenmetia.tm.data.dao.ObjectDaoIF;
import com.fenmetia.tm.data.dao.ProjMemberDaoIF;
import com.fenmetia.tm.data.dao.ProjSubTeamDaoIF;
import com.fenmetia.tm.data.dao.ProjectDaoIF;
import com.fenmetia.tm.data.dao.ResourceDaoIF;
import com.fenmetia.tm.data.dao.SdaDefDaoIF;
import com.fenmetia.tm.data.dao.StateDaoIF;
import com.fenmetia.tm.data.dao.StatisticsDaoIF;
import com.fenmetia.tm.data.dao.TaskDaoIF;
import com.fenmetia.tm.data.dao.ToDoDaoIF;
import com.fenmetia.tm.data.dao.TopicDaoIF;
import com.fenmetia.tm.data.dao.UdaDefDaoIF;
import com.fenmetia.tm.data.dao.UsageDaoIF;
import com.fenmetia.tm.db.DBUtil;
import com.fenmetia.tm.db.GenKey;
import com.fenmetia.tm.servlet.TMWMUtil;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;

import javax.sql.DataSource;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.webmacro.servlet.WebContext;

@Service
public class ProjectIFImpl extends TimestampedObjectCacheManager implements UserIFListener, ProjectIF  {
	private static final Logger logger = LoggerFactory.getLogger(ProjectIFImpl.class);
	

	/**
	 * Second name for the same logger instance.
	 */
	private final static Logger _cat = logger;
	
	@Autowired private Application app;
	@Autowired private DataSource tmDB;
	@Autowired private LogDaoIF LogDao;
	@Autowired private ModLogDaoIF ModLogDao;
	@Autowired private MarsDaoIF MarsDao;
	@Autowired private ObjectDaoIF ObjectDao;
	@Autowired private ProjectDaoIF ProjectDao;
	@Autowired private ProjMemberDaoIF ProjMemberDao;
	@Autowired private ProjSubTeamDaoIF ProjSubTeamDao;
	@Autowired private SdaDefDaoIF SdaDefDao;
	@Autowired private StateDaoIF StateDao;
	/**
	 * A second LogDaoIF injection next to LogDao; Spring fills both fields independently.
	 */
	@Autowired private LogDaoIF logDao;
	@Autowired private StatisticsDaoIF StatisticsDao;
	@Autowired private TaskDaoIF TaskDao;
	@Autowired private ToDoDaoIF ToDoDao;
	@Autowired private TopicDaoIF TopicDao;
	@Autowired private UdaDefDaoIF UdaDefDao;
	@Autowired private UsageDaoIF UsageDao;
	@Autowired private ResourceDaoIF ResourceDao;
	@Autowired private BulletinDaoIF BulletinDao;
	@Autowired private BiaDefDaoIF BiaDefDao;
	@Autowired private GanttDaoIF GanttDao;
	@Autowired private SPProjDaoIF SPProjDao;
	@Autowired private UserIF userIF;
	@Autowired private ObjIF objIF;
	@Autowired private LicenseIF licenseIF;
	@Autowired private DBUtil dbUtil;
	@Autowired private ResourceIF resourceIF;
	@Autowired private DocIF docIF;
	@Autowired private TaskIF taskIF;
	@Autowired private UdaIF udaIF;
	@Autowired private GanttIF ganttIF;
	@Autowired private CalendarIF calendarIF;
	@Autowired private TaskFlowIF taskflowIF;
	@Autowired private StatisticsIF statisticsIF;
	@Autowired private GenKey genKey;
	@Autowired private SPProjIF spProjIF;
	@Autowired private MarsIF marsIF;
	@Autowired private MainpageIF mainpageIF;
	@Autowired private BulletinIF bulletinIF;
	@Autowired private TriggerIF triggerIF;
	@Autowired private DailyReportIF dailyReportIF;
	@Autowired private SearchIF searchIF;
	@Autowired private KnowledgeIF knowledgeIF;
	@Autowired private OrganizationIF organizationIF;
	@Autowired private CompanyIF companyIF;
	@Autowired private TopicIF topicIF;
	@Autowired private TaskReportIF taskReportIF;
	@Autowired private NewsIF newsIF;
	@Autowired private IterationIF iterationIF;
	@Autowired private ColorTagDaoIF colorTagDao;
	@Autowired private FinanceProjectDaoIF financeProjectDao;
	
	
	@Autowired private AttachmentDaoIF attachmentDao;
	

	/**
	 * A second ProjectDaoIF injection; the methods here read through ProjectDao.
	 */
	@Autowired private ProjectDaoIF projectDAO;
	
	@Autowired private VirtualSession session;
	
	
	/**
	 * Both values are resolved from Spring properties when the bean is created, so the named keys
	 * must be defined.
	 */
	@Value("${ContentRootDir}") private String contentRootDir;
	@Value("${BackEndDB}") private Integer dbType;

	
	public ProjectIFImpl()
	{
	}

	@Override
	public void start()
	{
		// Until this registration runs, userUpdated is never called, and cached projects are not
		// evicted when a team member changes.
		userIF.registerUserIFListener(this);
	}
	
	@Override
	public void stop()
	{
	}

	@Override
	public void userCreated(int companyKey, int userKey)
	{
	}

	@Override
	public void userUpdated(int companyKey, int userKey)
	{
		// Evicting by user is needed because a cached project still holds the old state of its
		// team members.
		removeCachedProjTeamContainingUser(companyKey, userKey);
	}
	
	// SP projects are cached per version; the latest version is also cached without one
	private void cacheProject(int companyKey, int projObjKey, Project proj)
	{
		// A null project is ignored, so a failed load leaves the cache untouched.
		if (proj == null)
			return;
		ProjectBase projBase = proj.getProjBase();
		if(!projBase.isSPProject()){
			objIF.cacheObject(companyKey, projObjKey, proj);
		}else{
			// For example, version 3 of an SP project whose latest version is 3 is stored twice:
			// without a version and under key 3. Version 2 is stored only under key 2.
			if(projBase.getVersion() == projBase.getLatestVersion()){
				objIF.cacheObject(companyKey, projObjKey, proj);
			}
			objIF.cacheObject(companyKey, projObjKey, Integer.valueOf(projBase.getVersion()), proj);
		}
	}
	
	@Override
	public Project getCachedProject(int companyKey, int projObjKey, Integer version)
	{
		// A missing entry and an entry of another type both end up as null.
		Object obj = objIF.getCachedObject(companyKey, projObjKey, version);
		if (obj instanceof Project)
			return (Project)obj;
		return null;
	}
	
	@Override
	public Project getCachedProject(int companyKey, int projObjKey)
	{
		// A null version goes through the same lookup as the unversioned store in cacheProject.
		return getCachedProject(companyKey, projObjKey, null);
	}
	
	@Override
	public void removeCachedProject(int companyKey, int projObjKey)
	{
		// No version is passed, so only the unversioned entry is removed.
		objIF.removeCachedObject(companyKey, projObjKey);
	}
	
	// remove the project objects saved in cache 
    // it includes the topics and the project itself
	@Override
	public void removeCachedObjectsOfProject(Company company, int projObjKey) throws ServerException
	{
		// The project is loaded first because its topic list is needed to find the topic keys to
		// evict.
		Project proj = getProject(company, projObjKey);
		// topics
		List topics = proj.getTopics();
		Iterator iter = topics.iterator();
		while (iter.hasNext())
		{
			TopicBase topic = (TopicBase)iter.next();
			// Topics are cached as separate objects under their own object keys, so removing the
			// project does not remove them.
			objIF.removeCachedObject(company.getCompanyKey(), topic.getTopicObjKey());
		}
		

		// project itself
		objIF.removeCachedObject(company.getCompanyKey(), projObjKey);
	}
	
	@Override
	public void cacheProjTeam(int projObjKey, ProjTeam projTeam)
	{
		// Teams share the inherited cache with attributes, and the prefix keeps the two apart:
		// project 42 maps to "PT#42" and "PA#42".
		put("PT#" + projObjKey, projTeam);
	}
	
	private ProjTeam getCachedProjTeam(int projObjKey)
	{
		// A cast that returns null when nothing is cached under the key.
		return (ProjTeam)get("PT#" + projObjKey);
	}
	
	
	@Override
	public void removeCachedProjTeam(int projObjKey)
	{
		remove("PT#" + projObjKey);
		
		// The attribute entry is dropped together with the team, so the two are never left out of
		// step after an eviction.
		removeCachedProjAttribute(projObjKey);
	}
	
	@Override
	public void cacheProjAttribute(int projObjKey, ProjAttribute projAttr)
	{
		put("PA#" + projObjKey, projAttr);
	}
	
	private ProjAttribute getCachedProjAttribute(int projObjKey)
	{
		return (ProjAttribute)get("PA#" + projObjKey);
	}
	
	
	@Override
	public void removeCachedProjAttribute(int projObjKey)
	{
		remove("PA#" + projObjKey);
	}
	
	/**
	 * Visitor passed to applyFunctor, which calls apply on each cached object. It evicts the
	 * project of every team from the given company that contains the given user.
	 */
	private class CheckProjTeam implements CtuFunctor
	{
		private final int _companyKey;
		private final int _userKey;
		public CheckProjTeam(int companyKey, int userKey)
		{
			_companyKey = companyKey;
			_userKey = userKey;
		}
		
		@Override
		public boolean apply(Object obj)
		{
			if (obj instanceof ProjTeam)
			{
				ProjTeam pt = (ProjTeam)obj;
				// Both checks are needed, because teams from every company sit in the same cache.
				if (pt.getCompanyKey() == _companyKey && pt.containsUser(_userKey))
				{
					// The project is evicted through objIF. The team entry itself is not removed
					// here.
					removeCachedProject(_companyKey, pt.getProjObjKey());
					// remove this project from the cache, so that it is loaded again the next time it is required.
					return false;
				}
			}
			// Returns false only for a matching team. Non-team entries, such as "PA#" attributes,
			// and teams without the user return true.
			return true;
		}
	}
	
	private void removeCachedProjTeamContainingUser(int companyKey, int userKey)
	{
		if (logger.isDebugEnabled())
			logger.debug("removeCachedProjTeamContainingUser: companyKey="+companyKey+", userKey="+userKey);
		applyFunctor(new CheckProjTeam(companyKey, userKey));
	}
	
	
	
	
	
	
	/**
	 * Resets the project team of every project of the company.
	 */
	@Override
	public void resetProjTeams(Company company) throws ServerException
	{
		int companyKey = company.getCompanyKey();
		// Each project of the company is reset one at a time through resetProjTeamByProjectKey,
		// and an exception stops the loop partway.
		List projects = getProjects(companyKey);
		Iterator iter = projects.iterator();
		while (iter.hasNext())
		{
			ProjectBase projBase = (ProjectBase)iter.next();
			resetProjTeamByProjectKey(company, projBase.getProjObjKey());
		}
	}
		
	@Override
	public ProjectPath loginProjectSetup(WebContext cont, VirtualSession _virtualSession, User user)
	{
		Company company = TMWMUtil.getCompany(cont);
		
		
		
		// The user's most recent project becomes the starting project.
		int pkey = user.getMostRecentProjObjKey();
		try {
			if (logger.isDebugEnabled()) {
				logger.debug("loginProjectSetup login project key is " + pkey);
			}

			// If building the path fails, for example because the project cannot be loaded, the
			// catch below returns null and nothing is cached.
			ProjectPath pp = new ProjectPath(company, user, pkey);
			boolean isDocBase = false;
			// The doc-holder flag of the project decides how ProjectPath caches the path.
			if(pp.getProject().getProjBase().isDocHolder()){
				isDocBase = true;
			}
			ProjectPath.cacheProjectPath(cont, _virtualSession, pp, isDocBase);
			
			return pp;
		}
		catch (Exception e) {
			// Every exception is swallowed, so callers must treat null as "no starting project".
			return null;
		}
		
	}
	
	@Override
	public void filterOutDuplicateProjectBase(Collection<ProjectBase> projBaseList) {
		if(null == projBaseList) {
			return;
		}
		List<Integer> existedProjObjKey = new ArrayList<Integer>();
		// Works in place and keeps the first occurrence. For keys 5, 7, 5 the second 5 is removed,
		// leaving 5, 7. The collection's iterator must support remove.
		Iterator itr = projBaseList.iterator();
		while(itr.hasNext()) {
			ProjectBase pb = (ProjectBase)itr.next();
			// The list lookup is linear, so the whole pass is quadratic in the number of projects.
			if(existedProjObjKey.contains(pb.getProjObjKey())) {
				itr.remove();
				continue;
			}
			
			existedProjObjKey.add(pb.getProjObjKey());
		}
		
	}

	@Override
	public List<ProjectBase> getProjects(int _companyKey)
	{
		return ProjectDao.loadProjectBases(_companyKey);
	}
	
	@Override
	public List<ProjectBaseBrief> getProjectBaseBriefs(int _companyKey)
	{
		return ProjectDao.loadProjectBaseBriefs(_companyKey);
	}
	
	@Override
	public List<ProjectBaseInfo> getProjectBaseInfo(int companyKey) {
		return ProjectDao.loadProjectBaseInfo(companyKey);
	}
	
	@Override
	public Set<Integer> getSubordinateProjObjKeys(Company company, User supervisor) throws ServerException
	{
		// An external user gets nothing. So does a user who supervises no org and has a blank
		// external directed-org list.
		if (supervisor.isExternal() || (!supervisor.isOrgSupervisor() && supervisor.getExtDirectedOrgList().trim().length() == 0))
		{
			return new HashSet();
		}
		
		// When canManageOrg(0) holds, an empty org key set is passed to the DAO instead of
		// collecting orgs from the tree.
		boolean isTopGuy = supervisor.canManageOrg(0);
		if (isTopGuy)
		{
			return ProjectDao.findProjObjKeysByOrgObjKeys(company.getCompanyKey(), new HashSet());
		}
		
		// The tree is loaded once and shared by the user's own org and every external org.
		OBSRoot root = resourceIF.getOBSTree(company.getCompanyKey(), 0);
		List childOrgs = new LinkedList();
		if (supervisor.isOrgSupervisor()) {
			Organization parentOrganization = root.getOrganization(supervisor.getOrgKey());
			// Collects all child orgs of the supervisor's own org into childOrgs.
			resourceIF.getAllChildOrgs(root, parentOrganization, childOrgs);
		}
		
		// For example, the list "3,x,7" expands orgs 3 and 7. "x" fails to parse and stays -1, so
		// it is skipped, as is any negative key.
		List extDirectOrgKeyList = CtuUtil.makeTokens(supervisor.getExtDirectedOrgList(), ",");
		Iterator extIter = extDirectOrgKeyList.iterator();
		while (extIter.hasNext())
		{
			String orgKeyStr = (String)extIter.next();
			int orgKey = -1;
			try{
				orgKey = Integer.parseInt(orgKeyStr);
			}catch(Exception e){
			}
			if(orgKey >= 0){
				Organization parentOrganization = root.getOrganization(orgKey);
				resourceIF.getAllChildOrgs(root, parentOrganization, childOrgs);
			}
		}
		
		// A set, because orgs reached from several starting orgs appear more than once in
		// childOrgs.
		Set orgObjKeys = new HashSet();
		Iterator iter = childOrgs.iterator();
		while (iter.hasNext())
		{
			Organization org = (Organization)iter.next();
			// Suspended orgs add no projects.
			if (org.getOrgBase().isSuspended())
				continue;
			orgObjKeys.add(org.getOrgObjKey());
		}
		
		return ProjectDao.findProjObjKeysByOrgObjKeys(company.getCompanyKey(), orgObjKeys);
	}
	
	@Override
	public List<ProjectBaseInfo> getProjectBaseInfoByUser(Company company, User user) throws ServerException
	{
		// All of the company's projects are loaded first and then filtered, so the result keeps
		// the DAO's order.
		List<ProjectBaseInfo> all = ProjectDao.loadProjectBaseInfo(company.getCompanyKey());
		
        // the super user has the highest privilege
		if (user.hasRole("super_user")) {
			return all;
		}
		else {
			// The set returned by the DAO must be mutable, because subordinate keys are added to
			// it.
			Set canView = ProjectDao.loadAccessibleProjectObjKeysByUser(company.getCompanyKey(), user.getUserKey());
			
			Set subordinateProjects = this.getSubordinateProjObjKeys(company, user);
			canView.addAll(subordinateProjects);
			
			// Only projects whose key is in the union of directly accessible and subordinate keys
			// are kept.
			return (List) all.stream().filter(p -> canView.contains(p.getProjObjKey())).collect(Collectors.toList());
		}
	}
	
	@Override
	public List<ProjectBaseInfoForDocDelivery> getProjectBaseInfoForDocDelivery(Company company) throws ServerException
	{
		return ProjectDao.loadProjectBaseInfoForDocDelivery(company.getCompanyKey());
	}
	
	@Override
	public Map<Integer, ProjectBase> getObjKeyM2Project(int _companyKey)
	{		
		// A TreeMap orders entries by project key. If a key repeats, the later ProjectBase
		// replaces the earlier one.
		Map ret = new TreeMap();
		
		List allProjBase = getProjects(_companyKey);
		for(Iterator itr = allProjBase.iterator(); itr.hasNext(); ) {
			ProjectBase pb = (ProjectBase)itr.next();
			ret.put(pb.getProjObjKey(), pb);
		}
		
		return ret;
	}
	
	
	@Override
	public Map<Integer, ProjectBase> getObjKeyM2ProjectByUser(int _companyKey, User _user)
	{		
		Map ret = new TreeMap();
		
		// Same mapping as getObjKeyM2Project, but over the projects returned by getProjectsByUser.
		List list = getProjectsByUser(_companyKey, _user);
		for(Iterator itr = list.iterator(); itr.hasNext(); ) {
			ProjectBase pb = (ProjectBase)itr.next();
			ret.put(pb.getProjObjKey(), pb);
		}
		
		return ret;
	}
			
	/** 
	 * Returns the projects the user can work on, without the browser access.
	 * 1. the super_user gets all projects
	 * 2. otherwise the projects of the user and of the user's internal or external access group
	 * @param _companyKey
	 * @param _user
	 */
	@Override
	public List<ProjectBase> getProjectsByUserNoBrowser(int _companyKey, User _user) {
		if(_user.hasRole("super_user")) {  
			return getProjects(_companyKey);
		}
		
		// The list from the DAO must be mutable, because the group results are appended to it.
		List list = null; 
		// the user
		list = ProjectDao.loadProjectsOfUserCanWork(_companyKey, _user.getUserKey());
		// the access group: -99999 internal, -88888 external
		list.addAll(ProjectDao.loadProjectsOfUserGroupCanWork(_companyKey,  _user.isInternal() ? -99999 : -88888));
		
		// Probably, a user may have duplicated projectObjKey.
		this.filterOutDuplicateProjectBase(list);
		
		return list;
	}
	
	
	/**
	 * Returns the projects the user can manage.
	 * 1. the super_user gets all projects
	 * 2. otherwise the projects of the user and of the user's internal or external access group
	 * @param _companyKey
	 * @param _user
	 */
	@Override
	public List<ProjectBase> getProjectsByUserCanManage(int _companyKey, User _user) { 
		if(_user.hasRole("super_user")) {  
			return getProjects(_companyKey);
		}
		
		List list = null; 

		// the user
		list = ProjectDao.loadProjectsOfUserCanManage(_companyKey, _user.getUserKey());

		// the access group: -99999 internal, -88888 external
		list.addAll(ProjectDao.loadProjectsOfUserGroupCanManage(_companyKey,  _user.isInternal() ? -99999 : -88888));
		 
		// Probably, a user may have duplicated projectObjKey.
		this.filterOutDuplicateProjectBase(list);

		return list;
	}
	
	
	@Override
	public List<ProjectBase> getProjectsByOnwerUser(int companyKey, User user) { 
		if(user.hasRole("super_user")) {  
			return getProjects(companyKey);
		}
		
		// Only projects owned by the user directly; no group lookup and no dedup step.
		return ProjectDao.loadProjectsOwnedByUser(companyKey, user.getUserKey());
	}
	
	@Override
	public List<ProjectBase> getProjectsByUserExistInProjMember(int companyKey, User user) { 
		if(user.hasRole("super_user")) {  
			return getProjects(companyKey);
		}
		
		// Projects where the user appears as a project member; like the owner query, it has no
		// group merge.
		return ProjectDao.loadInvolvedProjects(companyKey, user.getUserKey());
	}
}
