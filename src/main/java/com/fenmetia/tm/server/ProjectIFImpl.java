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
import org.springframework.jdbc.datasource.DataSourceUtils;
import org.springframework.stereotype.Service;
import org.webmacro.servlet.WebContext;
import com.fenmetia.framework.common.Literal;
import com.fenmetia.tm.data.OrganizationBase;
import com.fenmetia.tm.data.ProjectRef;
import java.util.Arrays;
import java.util.HashMap;
import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.Roles;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Alarm;
import com.fenmetia.tm.data.IssueTypeGroup;
import com.fenmetia.tm.data.IssueTypeMenuGroup;
import com.fenmetia.tm.data.ProjBia;
import com.fenmetia.tm.data.ProjDocFlow;
import com.fenmetia.tm.data.ProjIssueType;
import com.fenmetia.tm.data.ProjSda;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.ToDo;
import com.fenmetia.tm.data.TreeNode;
import com.fenmetia.tm.data.TreeRoot;
import com.fenmetia.tm.data.schedule.TaskScheduleManager;
import java.sql.Connection;
import java.util.Optional;
import org.json.JSONObject;
import org.springframework.transaction.annotation.Transactional;
import com.fenmetia.tm.data.KnowledgeRoot;
import com.fenmetia.tm.data.LogUtil;
import com.fenmetia.tm.data.ProjUda;
import com.fenmetia.tm.data.ProjecStateRej;
import com.fenmetia.tm.app.AppConstants;
import com.fenmetia.tm.app.AppUtil;
import com.fenmetia.tm.data.ProjMember;
import com.fenmetia.tm.data.ProjResource;
import com.fenmetia.tm.data.ProjUserInfo;
import com.fenmetia.tm.data.Resource;
import com.fenmetia.tm.data.UserProjRole;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import java.util.Date;
import org.apache.commons.collections.map.MultiValueMap;
import com.fenmetia.framework.spring.transRetry.TransRetry;
import com.fenmetia.tm.data.BiaDef;
import com.fenmetia.tm.data.TaskCount;
import com.fenmetia.tm.data.UdaDef;
import com.fenmetia.tm.server.file.UploadedFile;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import org.apache.poi.hssf.OldExcelFormatException;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import com.fenmetia.framework.license.LicenseKey;
import com.fenmetia.tm.data.WorkPackage;
import com.fenmetia.tm.data.ProjAttributeDef;
import com.fenmetia.tm.data.SPTaskBase;
import com.fenmetia.tm.data.SdaDef;
import com.fenmetia.tm.data.TaskContainer;
import java.util.Collections;
import com.fenmetia.tm.data.Domain;
import com.fenmetia.tm.data.HRBSRoot;
import com.fenmetia.tm.data.HumanResourcesTypeMini;
import com.fenmetia.tm.data.ResourceUsage;
import com.fenmetia.tm.data.TaskResourceUsage;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import org.apache.commons.io.IOUtils;
import com.fenmetia.framework.common.AccessViolationServerException;
import com.fenmetia.tm.data.ProjSubTeamBase;
import com.fenmetia.tm.data.ProjSubTeamMember;
import com.fenmetia.tm.server.fulltextsearch.ProjIndexBuilder;
import com.fenmetia.tm.server.project.ImportMppIF;
import com.fenmetia.tm.server.project.MppToNewProject;
import com.fenmetia.tm.data.Knowledge;
import com.fenmetia.tm.data.Doc;
import com.fenmetia.tm.data.ObjectCountByState;
import com.fenmetia.tm.data.ProjFilter;
import com.fenmetia.tm.server.filter.ProjFilterHelperForTask;
import com.fenmetia.tm.server.filter.ProjFilterHelperForTopic;
import com.fenmetia.tm.data.ProjCriticalPath;
import com.fenmetia.tm.data.ScheduleDraft;
import com.fenmetia.tm.data.TaskDependency;
import com.fenmetia.tm.data.schedule.TaskDependencyCollection;
import com.fenmetia.tm.data.schedule.TaskDependencySlice;
import java.text.ParseException;
import com.fenmetia.framework.common.InvalidParameterServerException;
import com.fenmetia.tm.data.News;
import com.fenmetia.tm.data.project.adapter.mspdiAdapter.MspdiAdapter;
import java.io.File;
import java.io.OutputStream;
import com.fenmetia.framework.servlet.HttpLanguage;
import com.fenmetia.tm.data.ModLog;
import com.fenmetia.tm.data.ProjDiInfo;
import java.util.LinkedHashMap;
import com.fenmetia.tm.data.Attachment;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.MarsModule;
import com.fenmetia.tm.data.MarsUdaDef;
import com.fenmetia.tm.data.ProjUdaContainer;
import com.fenmetia.tm.server.file.FileSizeLimitException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Base64;
import org.apache.commons.io.FilenameUtils;
import org.glassfish.jersey.media.multipart.FormDataBodyPart;
import org.glassfish.jersey.media.multipart.FormDataContentDisposition;
import com.fenmetia.tm.data.ColorTag;
import com.fenmetia.tm.data.SdaSetBase;
import com.fenmetia.tm.data.SpiSetting;
import com.fenmetia.tm.data.StateInstance;
import com.fenmetia.tm.data.TimeCode;
import com.fenmetia.tm.data.UserBrief;
import com.google.common.collect.Sets;
import com.fenmetia.tm.data.StateDef;
import com.fenmetia.tm.server.project.MppToProject;
import com.fenmetia.tm.server.project.MppToProjectByWBS;
import lombok.SneakyThrows;
import org.springframework.transaction.annotation.Isolation;
import org.springframework.transaction.annotation.Propagation;
import java.io.FilenameFilter;
import java.util.Stack;
import java.util.Vector;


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


    /**
     * Merges projects the user owns with projects where the user is a member, and adds the member
     * projects only for holders of "can_run_cash_flow". A project stays only if
     * isMatchedCashFlowProject is true and its rejected flag is not "Y" in any letter case. Keying
     * by project object key means a project that is both owned and joined appears once.
     */
    @Override
    public List<ProjectBase> loadCashFlowProjectsByUser(Company company, User currentUser) {
        HashMap resultMap = new HashMap();

        List projsListActAsOwner = getProjectsByOnwerUser(company.getCompanyKey(), currentUser);
        for (Iterator itr = projsListActAsOwner.iterator(); itr.hasNext(); ) {
            ProjectBase base = (ProjectBase)itr.next();
            boolean isRejected = base.getIsRejectedStateFlag().equalsIgnoreCase("Y");
            if (base.isMatchedCashFlowProject() && !isRejected)
                resultMap.put(base.getProjObjKey(), base);
        }

        if (currentUser.hasRole("can_run_cash_flow")) {
            List hasRoleAndExitInProjMemberList = getProjectsByUserExistInProjMember(company.getCompanyKey(), currentUser);
            for (Iterator itr = hasRoleAndExitInProjMemberList.iterator(); itr.hasNext(); ) {
                ProjectBase base = (ProjectBase)itr.next();
                boolean isRejected = base.getIsRejectedStateFlag().equalsIgnoreCase("Y");
                // The containsKey check keeps the owned instance when the same project also comes
                // back from the member query.
                if (base.isMatchedCashFlowProject() && !resultMap.containsKey(base.getProjObjKey()) && !isRejected) {
                    resultMap.put(base.getProjObjKey(), base);
                }
            }
        }

        // The order follows HashMap iteration, not the order the DAO returned.
        return new ArrayList(resultMap.values());
    }

    @Override
	public List<ProjectBase> getProjectsByUser(int _companyKey, User _user)
	{
		if(_user.hasRole("super_user"))
		{
			return getProjects(_companyKey);
		}
		return getJoinedProjectByUser(_companyKey, _user);
	}

	@Override
	public List<ProjectBase> getJoinedProjectByUser(int _companyKey, User _user)
	{
		return ProjectDao.loadProjectsOfUserCanView(_companyKey, _user.getUserKey());
	}

	/**
	 * Supervisors see projects by organization: their own org, their ext-directed orgs, and every
	 * active descendant of those in the OBS tree for the user's org type. Everyone else gets the
	 * same list as getJoinedProjectByUser.
	 */
	@Override
    public List<ProjectBase> getViewableProjectsByUser(int _companyKey, User _user) {
		if(_user.hasRole("super_user")) {
			return getProjects(_companyKey);
		}
		Set<Integer> orgObjKeys = new HashSet<>();
		if (_user.isOrgSupervisor()) {
			orgObjKeys.add(_user.getOrgKey());
			orgObjKeys.addAll(_user.getExtDirectedOrgKeys());
			try {
				// get active sub-organization
				OBSRoot<?> obsRoot = resourceIF.getOBSTree(_companyKey, _user.getOrgType());
				// Loops over a copy because the lambda adds to orgObjKeys, and adding to a HashSet
				// while iterating it throws ConcurrentModificationException.
				new HashSet<>(orgObjKeys).forEach(directedOrgObjKey -> {
					obsRoot.getAllActiveChildOrganizations(directedOrgObjKey).forEach(org -> orgObjKeys.add(org.getOrgObjKey()));
				});
			} catch (ServerException e) {
				logger.error("Get organizations can view projects: get organization key list error!", e);
			}
		}
		List<ProjectBase> projectList = _user.isOrgSupervisor()
				? ProjectDao.loadProjectsOfUserCanViewByOrg(_companyKey, orgObjKeys)
				: ProjectDao.loadProjectsOfUserCanView(_companyKey, _user.getUserKey());
		return new ArrayList<>(projectList);
	}

	/**
	 * Collects the organizations getOrganizationBaseByParentKey returns for org. It repeats the
	 * lookup for each result that is neither suspended nor root and adds everything it finds, so a
	 * chain of N levels makes N lookups.
	 */
	@Deprecated
	private List<OrganizationBase> getParentOrganization(OrganizationBase org){
		List<OrganizationBase> parentOrg = new ArrayList<>();
		List<OrganizationBase> returnOrg = new ArrayList<>();
		parentOrg.addAll(resourceIF.getOrganizationBaseByParentKey(org.getCompanyKey(),org.getOrgObjKey(),org.getType()));
		returnOrg.addAll(parentOrg);
		if(parentOrg.size() > 0)
			parentOrg.forEach(po -> {
				if(!po.isSuspended() && !po.isRoot())
					returnOrg.addAll(getParentOrganization(po));
			});
		return returnOrg;
	}

	/**
	 * Cache key example: company 3, org 10 and ext list "12,15" give "SUK#3#10,12,15". With an
	 * empty ext list the key is "SUK#3#10". Users with the same org assignment therefore share one
	 * cache entry.
	 */
	private HashSet<Integer> loadSubordinatesUserKeys(int companyKey, User user) {
		String extDirectedOrgList = user.getExtDirectedOrgList();
		String cacheKey = "SUK#" + companyKey + "#" + user.getOrgKey()
				+ (extDirectedOrgList.isEmpty() ? "" : "," + extDirectedOrgList);
		HashSet<Integer> userKeys = (HashSet<Integer>) get(cacheKey);
		if (userKeys != null) {
			return userKeys;
		}
		userKeys = new HashSet<>();
		try {
			Set<Integer> organizationKeyList = new HashSet<>();
			List<OrganizationBase> allOrgList = new ArrayList<>();
			organizationKeyList.add(user.getOrgKey());
			organizationKeyList.addAll(user.getExtDirectedOrgKeys());
			// For each directly assigned org, adds the org itself and every descendant reached
			// through non-suspended, non-root parents. The descendant keys are merged only after
			// this loop finishes, so the set is not changed while the loop runs.
			organizationKeyList.forEach(orgKey -> {
				OrganizationBase organizationBase = organizationIF.getOrganizationBase(companyKey, orgKey);
				allOrgList.add(organizationBase);
				allOrgList.addAll(getChildrenByParentOrgs(Arrays.asList(organizationBase)));
			});
			allOrgList.forEach(ob -> {
				organizationKeyList.add(ob.getOrgObjKey());
			});
			userKeys.addAll(userIF.loadActiveUserKeysByOrgObjKeys(companyKey, organizationKeyList));

		} catch (Exception e) {
			_cat.error("Fail to get subordinate users");
		}
		put(cacheKey, userKeys);
		return userKeys;
	}

	/**
	 * Fetches the children of all given parents in one call per tree level and then recurses into
	 * the children that are not suspended and not root. Suspended children are still included in
	 * the result. orgs must be non-empty, because its first element supplies the company key and
	 * org type for the whole query.
	 */
	private List<OrganizationBase> getChildrenByParentOrgs(Collection<OrganizationBase> orgs) {
		Collection<Integer> orgKeys = new ArrayList<Integer>();
		for (OrganizationBase org : orgs) {
			orgKeys.add(org.getOrgObjKey());
		}
		List<OrganizationBase> returnOrgs = new ArrayList<>();
		OrganizationBase firstOrg = orgs.iterator().next();
		List<OrganizationBase> childrenOrgs = resourceIF.getOrganizationBaseByParentKeys(firstOrg.getCompanyKey(), orgKeys , firstOrg.getType());
		if(childrenOrgs.size() > 0) {
			returnOrgs.addAll(childrenOrgs);
			Collection<OrganizationBase> orgsToGetChildren = new ArrayList<>();
			childrenOrgs.forEach(po -> {
				if (!po.isSuspended() && !po.isRoot()) {
					orgsToGetChildren.add(po);
				}
			});
			if (!orgsToGetChildren.isEmpty()) {
				returnOrgs.addAll(getChildrenByParentOrgs(orgsToGetChildren));
			}
		}
		return returnOrgs;
	}

	@Override
	public Map<Integer, ProjectBase> getObjKeyM2JoinedProjectByUser(int _companyKey, User _user)
	{
		// TreeMap returns projects in ascending project object key order; a repeated key keeps the
		// last project.
		Map<Integer, ProjectBase> ret = new TreeMap<>();
		for (ProjectBase pb : getJoinedProjectByUser(_companyKey, _user))
		{
			ret.put(pb.getProjObjKey(), pb);
		}
		return ret;
	}

	/*
	   The getSubordinateXXXXbySupervisor functions will not return supervised projects if NO supervised OBS org set
	*/
	@Override
	public List<ProjectBase> getSubordinateOwnedProjectsBySupervisor(Company _company, User _supervisor) throws ServerException
	{
		List<ProjectBase> ret = new LinkedList<>();
		if (_supervisor.isExternal() || (!_supervisor.isOrgSupervisor() && _supervisor.getExtDirectedOrgList().trim().length()==0))
		{
			return ret;
		}
		boolean isTopGuy = _supervisor.canManageOrg(0);
		if (isTopGuy) {
			return getProjects(_company.getCompanyKey());
		}

		OBSRoot root = resourceIF.getOBSTree(_company.getCompanyKey(), 0);
		List<Organization> childOrgs = new LinkedList<>();
		if (_supervisor.isOrgSupervisor()) {
    		Organization parentOrganization = root.getOrganization(_supervisor.getOrgKey());
    		resourceIF.getAllChildOrgs(root, parentOrganization, childOrgs);
		}

		List<String> extDirectOrgKeyList = CtuUtil.makeTokens(_supervisor.getExtDirectedOrgList(), ",");
		for (String orgKeyStr : extDirectOrgKeyList)
		{
			// A token that does not parse keeps -1 and is skipped by the orgKey >= 0 check, as is
			// any negative number.
			int orgKey = -1;
			try {
				orgKey = Integer.parseInt(orgKeyStr);
			} catch (Exception ex){

			}
			if (orgKey >= 0) {
    			Organization parentOrganization = root.getOrganization(orgKey);
    			resourceIF.getAllChildOrgs(root, parentOrganization, childOrgs);
			}
		}

		// Example: child orgs 5 (active), 7 (suspended) and 9 (active) give "-99999,5,9". Because
		// the list always starts with -99999, the IN clause stays valid SQL when every child org
		// is suspended or none was found.
		StringBuilder extraParameter = new StringBuilder();
		extraParameter.append("-99999");
		for (Organization org : childOrgs)
		{
			if (org.getOrgBase().isSuspended())
			{
				continue;
			}
			extraParameter.append(",");
			extraParameter.append(org.getOrgObjKey());
		}
		StringBuilder extraWhere = new StringBuilder();
		extraWhere.append(" ");
		extraWhere.append("AND p.proj_owner_key IN");
		extraWhere.append("(SELECT user_key FROM tm_user WHERE org_obj_key IN (");
		extraWhere.append(extraParameter.toString());
		extraWhere.append("))");
		ret.addAll(ProjectDao.findProjects(_company.getCompanyKey(), new Literal(extraWhere.toString())));
		return ret;
	}

	/**
	 * Collects orgs the same way as getSubordinateOwnedProjectsBySupervisor but matches more
	 * projects. A project matches if its owner is in those orgs, if a 'U' member is, or if a 'G'
	 * member group contains such a user. It also matches an 'O' member row whose user_key is one
	 * of the org keys, or a 'G' row with user_key -99999 when at least one user exists in those
	 * orgs.
	 */
	@Override
	public List<ProjectBase> getSubordinateJoinedProjectsBySupervisor(Company _company, User _supervisor) throws ServerException
	{
		List<ProjectBase> ret = new LinkedList<>();
		if (_supervisor.isExternal() || (!_supervisor.isOrgSupervisor() && _supervisor.getExtDirectedOrgList().trim().length()==0))
		{
			return ret;
		}
		boolean isTopGuy = _supervisor.canManageOrg(0);
		if (isTopGuy) {
			return getProjects(_company.getCompanyKey());
		}
		OBSRoot root = resourceIF.getOBSTree(_company.getCompanyKey(), 0);
		List<Organization> childOrgs = new LinkedList<>();
		if (_supervisor.isOrgSupervisor()) {
    		Organization parentOrganization = root.getOrganization(_supervisor.getOrgKey());
    		resourceIF.getAllChildOrgs(root, parentOrganization, childOrgs);
		}

		List<String> extDirectOrgKeyList = CtuUtil.makeTokens(_supervisor.getExtDirectedOrgList(), ",");
		for (String orgKeyStr : extDirectOrgKeyList)
		{
			int orgKey = -1;
			try {
				orgKey = Integer.parseInt(orgKeyStr);
			} catch (Exception ex){

			}
			if (orgKey >= 0) {
				Organization parentOrganization = root.getOrganization(orgKey);
				resourceIF.getAllChildOrgs(root, parentOrganization, childOrgs);
			}
		}

		StringBuilder extraParameter = new StringBuilder();
		extraParameter.append("-99999");
		for (Organization org : childOrgs)
		{
			if (org.getOrgBase().isSuspended())
			{
				continue;
			}
			extraParameter.append(",");
			extraParameter.append(org.getOrgObjKey());
		}
		StringBuilder extraWhere = new StringBuilder();
		// extraParameter is inserted five times, so every subquery filters on the same org key
		// list.
		extraWhere.append(" AND ( p.proj_owner_key IN ( SELECT user_key FROM tm_user WHERE org_obj_key IN (" + extraParameter.toString() + ") ) OR p.proj_obj_key IN ( SELECT proj_obj_key FROM proj_member WHERE member_type='U' AND user_key IN ( SELECT user_key FROM tm_user WHERE org_obj_key IN (" + extraParameter.toString() + ") ) ) OR p.proj_obj_key IN ( SELECT proj_obj_key FROM proj_member WHERE member_type='G' AND user_key IN ( SELECT group_key FROM group_member WHERE user_key IN ( SELECT user_key FROM tm_user WHERE org_obj_key IN (" + extraParameter.toString() + ") ) ) ) OR p.proj_obj_key IN ( SELECT proj_obj_key FROM proj_member WHERE member_type='O' AND user_key IN ( " + extraParameter.toString() + ") ) OR p.proj_obj_key IN ( SELECT proj_obj_key FROM proj_member WHERE member_type='G' AND user_key = -99999 AND (SELECT COUNT(user_key) FROM tm_user WHERE org_obj_key IN (" + extraParameter.toString() + ")) > 0 ) ) ");
		ret.addAll(ProjectDao.findProjects(_company.getCompanyKey(), new Literal(extraWhere.toString())));
		return ret;
	}

	/**
	 * Matches projects the manager owns, plus projects where a proj_member row with role 'm' names
	 * the manager directly as type 'U', or names a group the manager belongs to. Only rows in the
	 * project's own company count.
	 */
	@Override
	public List<ProjectBase> getManagedProjects(final Company company, final User manager) {
		if (manager.hasRole("super_user"))
			return getProjects(company.getCompanyKey());
		StringBuilder extraWhere = new StringBuilder();
		extraWhere.append(" AND ( \n(p.proj_owner_key="
				+ manager.getUserKey() + ") \nOR ( \np.proj_obj_key IN ( \nSELECT proj_obj_key \nFROM proj_member m \nWHERE m.user_key="
				+ manager.getUserKey() + " AND m.member_type='U' AND m.company_key = p.company_key AND m.member_proj_roles = 'm' \n) \n) \nOR (\np.proj_obj_key IN ( \nSELECT proj_obj_key \nFROM proj_member m LEFT JOIN group_member g ON (g.company_key=m.company_key AND m.member_type='G' AND m.user_key=g.group_key) \nWHERE g.user_key="
				+ manager.getUserKey() + " AND m.company_key = p.company_key AND m.member_proj_roles = 'm' \n) \n) \n) \n");
		return ProjectDao.findProjects(company.getCompanyKey(), new Literal(extraWhere.toString()));
	}

	/**
	 * Super users use a separate DAO query. Everyone else gets their own quick-access refs first,
	 * then subordinates' refs appended in DAO order, skipping any project key already present.
	 */
	@Override
	public List<ProjectRef> getQuickAccessProjectsByUserKey(int companyKey, User user) {
		if (user.hasRole("super_user")) {
			return ProjectDao.loadProjectRefListBySuperUserKey(companyKey, user.getUserKey());
		}

		HashSet<Integer> userKeys = loadSubordinatesUserKeys(companyKey, user);
		List<ProjectRef> output = ProjectDao.loadProjectRefListByUserKey(companyKey, user.getUserKey());

		// project keys already in the output
		HashSet<Object> has = new HashSet<>();
		for (ProjectRef o : output) {
			has.add(o.getProjObjKey());
		}

		// An empty subordinate set skips the extra query. Otherwise the keys are joined, for
		// example "4,8,15", and passed as one string.
		if (userKeys.size() > 0) {
			String subordinates = userKeys.stream().map(String::valueOf)
					.collect(Collectors.joining(","));
			try {
				List<ProjectRef> extra = ProjectDao.loadProjectRefListWithSubordinates(companyKey, user.getUserKey(), subordinates);

				for (ProjectRef e : extra) {
					if (!has.contains(e.getProjObjKey())) {
						output.add(e);
						has.add(e.getProjObjKey());
					}
				}
			} catch (Exception e) {
				logger.error("Fail to load subordinates quick access project", e);
			}
		}
		return output;
	}

	@Override
	public ProjectBase getProjectBase(int companyKey, int projObjKey) {
		try {
			return ProjectDao.loadProjectBase(companyKey, projObjKey);
		} catch (RuntimeException re) {
			return null;
		}
	}

	/**
	 * The project's actual finished rate on the day, as its daily reports give it.
	 */
	@Override
	public float getProjectFinishedRateOfCurrentProj(int companyKey, int projObjKey, int day) {
		return dailyReportIF.getDailyReportActualFinishedRate(companyKey, projObjKey, day);
	}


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

	@Override
	public Project loadProject(int companyKey, int projObjKey) throws ServerException {
		Project project = getCachedProject(companyKey, projObjKey);
		return (project != null) ? project : getProject(companyIF.findCompany(companyKey), projObjKey);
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

	@Override
	public Alarm computeAlarm(Company company, ToDo toDo) throws ServerException {
		int emailTime = 105;
		AutoEmailInfo info = new AutoEmailInfo(emailTime, 1, "");
		return info.computeAlarm(company, 7, toDo.getToDoKey());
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


    // Builds the human-readable change log for a project edit. Most new values come from fs with
    // the stored value as the default, so a field missing from the form produces the same value on
    // both sides. Callers resolve the flags, dates, owner, UDA sets and the SDA and UDA arrays
    // beforehand and pass them in.
    private void makeProjDataModifiedLog(Company company, FormSetting fs, Project project, CtuResourceBundle rb, StringBuilder sb,
            String projType, String checkTopicAccessFlag, String checkTaskAccessFlag, String isThreeTierFlag,
            int startDate, int endDate, String isArchivedFlag, String isGanttEnabledFlag,
            String isTaskFlowEnabledFlag, User projOwner, String enabledUdaSets, String[] sdaValues, String[] udaValues) {
        // Fetched once here because both knowledge-type names in the log need the same root.
        KnowledgeRoot knowledgeRoot = knowledgeIF.getKnowledgeRoot(company);
        ProjectBase projBase = project.getProjBase();
        // When a value was submitted under api_user_id, the log starts with a line that names that
        // actual modifier before the field changes.
        if (!fs.getValue("api_user_id").isEmpty()) {
            sb.append(rb.getString("wm.label.doc_actual_modified_by") + ":" + fs.getValue("api_user_id"));
            sb.append('\n');
        }

        // Field order here sets the line order in the log. Each call passes a localized label, the
        // old value and the new value.
        LogUtil.makeChangeLog(sb, rb.getString("wm.label.proj_name"), projBase.getProjName(), fs.getValue("proj_name", projBase.getProjName()), rb, true);
        LogUtil.makeChangeLog(sb, rb.getString("wm.label.project_code"), projBase.getProjID(), fs.getValue("proj_id", projBase.getProjID()), rb, true);
        LogUtil.makeChangeLog(sb, rb.getString("wm.label.project_objective"), projBase.getObjective(), fs.getValue("objective", projBase.getObjective()), rb, true);
        LogUtil.makeChangeLog(sb, rb.getString("wm.label.proj_desc"), projBase.getProjDesc(), fs.getValue("proj_desc", projBase.getProjDesc()), rb, true);
        LogUtil.makeChangeLog(sb, rb.getString("wm.label.deliverables"), projBase.getDeliverables(), fs.getValue("deliverables", projBase.getDeliverables()), rb, true);
        // Sponsor and office address fall back to "" when the stored value is null. This keeps the
        // default handed to fs.getValue non-null before trim() is called.
        LogUtil.makeChangeLog(sb, rb.getString("wm.label.proj_sponsor"), (projBase.getProjSponsor() != null ? projBase.getProjSponsor() : ""), fs.getValue("proj_sponsor", (projBase.getProjSponsor() != null ? projBase.getProjSponsor() : "")).trim(), rb, true);
        LogUtil.makeChangeLog(sb, rb.getString("wm.label.project_office_address"), (projBase.getProjOfficeAddress() != null ? projBase.getProjOfficeAddress() : ""), fs.getValue("proj_office_address", (projBase.getProjOfficeAddress() != null ? projBase.getProjOfficeAddress() : "")).trim(), rb, true);
        // The old owner name is rebuilt from the stored owner name and ID. The new one comes from
        // the resolved projOwner, which therefore must not be null.
        LogUtil.makeChangeLog(sb, rb.getString("wm.label.proj_owner"), userIF.getUserDisplayName(projBase.getProjOwnerName(), projBase.getProjOwnerID()), projOwner.getDisplayName(), rb, true);
        // Both types are shown through their localized "proj_type." keys, so each type code needs
        // a bundle entry.
        LogUtil.makeChangeLog(sb, rb.getString("wm.label.proj_type"), rb.getString("proj_type." + projBase.getProjType()), rb.getString("proj_type." + projType), rb, true);
        // Budget is compared as text after fs.getLong falls back to the stored budget.
        LogUtil.makeChangeLog(sb, rb.getString("wm.label.budget"), Long.toString(projBase.getBudget()), Long.toString(fs.getLong("budget", projBase.getBudget())), rb, true);
        LogUtil.makeChangeLog(sb, rb.getString("wm.label.main_resource_demand"), projBase.getResources(), fs.getValue("resources", projBase.getResources()), rb, true);
        LogUtil.makeChangeLog(sb, rb.getString("wm.label.assumptions"), projBase.getAssumptions(), fs.getValue("assumptions", projBase.getAssumptions()), rb, true);
        LogUtil.makeChangeLog(sb, rb.getString("wm.label.constraints"), projBase.getConstraints(), fs.getValue("constraints", projBase.getConstraints()), rb, true);
        LogUtil.makeChangeLog(sb, rb.getString("wm.label.others"), projBase.getOthers(), fs.getValue("others", projBase.getOthers()), rb, true);
        // The authorization date is read from the form as a raw string. The start and end dates on
        // the following lines use the resolved ints passed in. All of them are printed through
        // FormSetting.formatDate.
        LogUtil.makeChangeLog(sb, rb.getString("wm.label.authorized_at"), FormSetting.formatDate("" + projBase.getAuthorizedAt()), FormSetting.formatDate(fs.getValue("authorized_at", "" + projBase.getAuthorizedAt())), rb, true);
        // startDate and endDate are already-parsed ints, such as those returned by processDate, so
        // no form lookup happens here.
        LogUtil.makeChangeLog(sb, rb.getString("wm.label.proj_start_date"), FormSetting.formatDate("" + projBase.getStartDate()), FormSetting.formatDate("" + startDate), rb, true);
        LogUtil.makeChangeLog(sb, rb.getString("wm.label.must_finish_date"), FormSetting.formatDate("" + projBase.getEndDate()), FormSetting.formatDate("" + endDate), rb, true);

        LogUtil.makeChangeLog(sb, rb.getString("wm.label.topic_label"), projBase.getTopicLabel(), fs.getValue("topic_label", projBase.getTopicLabel()).trim(), rb, true);
        LogUtil.makeChangeLog(sb, rb.getString("wm.label.gantt_tasks"), projBase.getTaskLabel(), fs.getValue("task_label", projBase.getTaskLabel()).trim(), rb, true);
        // Task labels for levels two to six fall back to "" when null, so trim() on the form value
        // always has a string to work on.
        LogUtil.makeChangeLog(sb, rb.getString("wm.label.task_level_2"), projBase.getSecondTaskLabel(), fs.getValue("second_task_label", projBase.getSecondTaskLabel() == null ? "" : projBase.getSecondTaskLabel()).trim(), rb, true);
        LogUtil.makeChangeLog(sb, rb.getString("wm.label.task_level_3"), projBase.getThirdTaskLabel(), fs.getValue("third_task_label", projBase.getThirdTaskLabel() == null ? "" : projBase.getThirdTaskLabel()).trim(), rb, true);
        LogUtil.makeChangeLog(sb, rb.getString("wm.label.task_level_4"), projBase.getFourthTaskLabel(), fs.getValue("fourth_task_label", projBase.getFourthTaskLabel() == null ? "" : projBase.getFourthTaskLabel()).trim(), rb, true);
        LogUtil.makeChangeLog(sb, rb.getString("wm.label.task_level_6"), projBase.getFifthTaskLabel(), fs.getValue("fifth_task_label", projBase.getFifthTaskLabel() == null ? "" : projBase.getFifthTaskLabel()).trim(), rb, true);
        LogUtil.makeChangeLog(sb, rb.getString("wm.label.task_level_7"), projBase.getSixthTaskLabel(), fs.getValue("sixth_task_label", projBase.getSixthTaskLabel() == null ? "" : projBase.getSixthTaskLabel()).trim(), rb, true);
        // Access and configuration flags come from the caller and are not read from fs, so the log
        // shows the values that were actually chosen.
        LogUtil.makeChangeLog(sb, rb.getString("wm.label.gantt_topics") + "(" + rb.getString("wm.label.check_topic_access") + ")", projBase.getCheckTopicAccessFlag(), checkTopicAccessFlag, rb, true);
        LogUtil.makeChangeLog(sb, rb.getString("wm.label.gantt_tasks") + "(" + rb.getString("wm.label.check_task_access") + ")", projBase.getCheckTaskAccessFlag(), checkTaskAccessFlag, rb, true);
        LogUtil.makeChangeLog(sb, rb.getString("wm.label.proj_config"), projBase.getIsThreeTierFlag(), isThreeTierFlag, rb, true);
        // Key indexes are logged as strings after fs.getInt falls back to the stored index. Each
        // task level pairs its label with the "set task key index" caption.
        LogUtil.makeChangeLog(sb, rb.getString("wm.label.gantt_tasks") + rb.getString("button.set_task_key_index"), "" + projBase.getTaskKeyIndex(), "" + fs.getInt("task_key_index", projBase.getTaskKeyIndex()), rb, true);
        LogUtil.makeChangeLog(sb, rb.getString("wm.label.task_level_2") + rb.getString("button.set_task_key_index"), "" + projBase.getSecondTaskKeyIndex(), "" + fs.getInt("second_task_key_index", projBase.getSecondTaskKeyIndex()), rb, true);
        LogUtil.makeChangeLog(sb, rb.getString("wm.label.task_level_3") + rb.getString("button.set_task_key_index"), "" + projBase.getThirdTaskKeyIndex(), "" + fs.getInt("third_task_key_index", projBase.getThirdTaskKeyIndex()), rb, true);
        LogUtil.makeChangeLog(sb, rb.getString("wm.label.task_level_4") + rb.getString("button.set_task_key_index"), "" + projBase.getFourthTaskKeyIndex(), "" + fs.getInt("fourth_task_key_index", projBase.getFourthTaskKeyIndex()), rb, true);
        LogUtil.makeChangeLog(sb, rb.getString("wm.label.task_level_6") + rb.getString("button.set_task_key_index"), "" + projBase.getFifthTaskKeyIndex(), "" + fs.getInt("fifth_task_key_index", projBase.getFifthTaskKeyIndex()), rb, true);
        LogUtil.makeChangeLog(sb, rb.getString("wm.label.task_level_7") + rb.getString("button.set_task_key_index"), "" + projBase.getSixthTaskKeyIndex(), "" + fs.getInt("sixth_task_key_index", projBase.getSixthTaskKeyIndex()), rb, true);
        LogUtil.makeChangeLog(sb, rb.getString("wm.label.is_archived"), projBase.getIsArchivedFlag(), isArchivedFlag, rb, true);
        LogUtil.makeChangeLog(sb, rb.getString("wm.label.enable_gantt"), projBase.getIsGanttEnabledFlag(), isGanttEnabledFlag, rb, true);
        LogUtil.makeChangeLog(sb, rb.getString("wm.label.view_task_work_title"), projBase.getIsTaskFlowEnabledFlag(), isTaskFlowEnabledFlag, rb, true);
        LogUtil.makeChangeLog(sb, rb.getString("wm.label.proj_calender_use"), projBase.getUseWorkingDayFlag(), fs.getValue("use_working_day_flag", projBase.getUseWorkingDayFlag()), rb, true);

        // The UDA set comparison uses the caller's enabledUdaSets, while the SDA set is read from
        // the form. Both calls pass false as the last flag, unlike every other line.
        LogUtil.makeChangeLog(sb, rb.getString("wm.label.enable_udas"), projBase.getEnabledUdaSets(), enabledUdaSets, rb, false);
        LogUtil.makeChangeLog(sb, rb.getString("wm.label.enable_sdas"), projBase.getEnabledSdaSets(), fs.getValue("enabled_sda_sets", projBase.getEnabledSdaSets()), rb, false);
        // Both sides are converted from knowledge keys to names. The submitted value first goes
        // through makeMultipleSelectionString, so it is in the same key format as the stored
        // value.
        LogUtil.makeChangeLog(sb, rb.getString("wm.label.knowledge_type"), knowledgeRoot.getKnowledgesNameByKnowledgesKey(projBase.getKnowledgeTypes()), knowledgeRoot.getKnowledgesNameByKnowledgesKey(udaIF.makeMultipleSelectionString(fs.getValue("knowledges", projBase.getKnowledgeTypes()))), rb, true);
        LogUtil.makeChangeLog(sb, rb.getString(""), "" + projBase.getStatisticReportKey(), "" + fs.getInt("statistic_report_key", projBase.getStatisticReportKey()), rb, true);

        // Importance is handled by its own method because a value of 0 shows as blank and an
        // unchanged value writes no line.
        int oldImportance = projBase.getProjImportance();
        int newImportance = fs.getInt("project_importance", projBase.getProjImportance());
        makeProjectImportanceChangeLog(rb, sb, oldImportance, newImportance);

        // SDA changes are appended using the project's SDA order and the submitted sdaValues. UDA
        // changes follow, using the project UDA order. Both receive the project team.
        ProjSda projSda = project.getProjSda();
        projSda.generateSDAChangeLog(sb, projBase, 20, 0, projSda.getSdaOrder(-1), sdaValues, rb, project.getProjTeam());

        ProjUda projUda = project.getProjUda();
        projUda.generateUDAChangeLog(sb, projBase, 20, 40, projUda.getProjectUdaOrder(), udaValues, rb, project.getProjTeam());
    }

    // Appends an importance line only when the value changed. Example: old 0 and new 3 produce ""
    // against the text for "label.project_weighted_3"; old 2 and new 2 append nothing.
    @Override
    public void makeProjectImportanceChangeLog(CtuResourceBundle rb, StringBuilder sb, int oldImportance, int newImportance) {

        // Equal values return without touching sb, so no bundle lookups are done.
        if (oldImportance != newImportance) {
            String oldImportanceName = rb.getString("label.project_weighted_" + oldImportance);
            String newImportanceName = rb.getString("label.project_weighted_" + newImportance);
            // Zero is shown as blank instead of looking up "label.project_weighted_0".
            if (oldImportance == 0) {
                oldImportanceName = "";
            }

            if (newImportance == 0) {
                newImportanceName = "";
            }

            // Both names are already resolved, so the log line shows readable importance names and
            // not numbers.
            LogUtil.makeChangeLog(sb, rb.getString("wm.label.project.bia_20020"), oldImportanceName, newImportanceName, rb, true);
        }
    }

    // Turns one form date field into a YYYYMMDD int. A missing field keeps dateValue. Bad input
    // records a message in error, marks the label and returns 0, so the caller decides whether to
    // throw.
    @Override
    public int processDate(FormSetting fs, String fieldName, String labelName, int dateValue, boolean isValueEmpty, ValidationException error) {
        // Read before the containsKey check. The result is used only when the key is present.
        String dateString = fs.getValue(fieldName);
        // An absent field means "not submitted" and keeps the current value. This differs from a
        // submitted empty string.
        if (!fs.containsKey(fieldName)) {
            return dateValue;
        }

        // A submitted empty string either clears the date (returns 0) or fails as required,
        // depending on isValueEmpty.
        if (dateString.length() == 0) {
            // 0 serves as the "no date" value both for allowed empties and for every failure path.
            if (isValueEmpty) {
                return 0;
            }

            // Without a label the message is keyed by field name only. With a label, the label
            // text is passed as well.
            if (labelName == null) {
                error.addMessage(fieldName, "msg.validation.value_required");
            } else {
                error.addMessage(fieldName, labelName, false, "msg.validation.value_required");
            }

            // Marks the field in the form so its label can be highlighted with the error.
            fs.markLabel(fieldName);
            return 0;
        }

        try {
            // Any exception from CtuDate parsing counts as a bad date format. Nothing is rethrown.
            CtuDate date = new CtuDate(dateString);
            return date.getYYYYMMDD();
        } catch (Exception e) {
            if (labelName == null) {
                error.addMessage(fieldName, "msg.validation.bad_date_format");
            } else {
                error.addMessage(fieldName, labelName, false, "msg.validation.bad_date_format");
            }

            fs.markLabel(fieldName);
            return 0;
        }
    }

    // Appends txt to a comma-separated list, skipping blank text and the literal "-999". Example:
    // constsrt "5" with txt " 12 " becomes "5,12"; with txt "-999" it stays "5".
    @Override
    public void makeConstraints(String txt, StringBuilder constsrt) {
        // Both checks compare the trimmed text, so whitespace-only input counts as blank. A null
        // txt would throw here.
        if (!txt.trim().equals("") && !txt.trim().equals("-999")) {
            // A comma goes in only between entries, so the list never starts with a separator.
            if (constsrt.length() > 0) {
                constsrt.append(",");
            }
            constsrt.append(txt.trim());
        }
    }

    // Not advised and not @Transactional. It queries the DAO directly by company key and project
    // key.
    @Override
    public boolean isStateRejected(Company company, int projectKey) throws ServerException {
        // The DAO result is used without a null check, so the DAO must return an object for every
        // key it is asked about.
        ProjecStateRej psr = ProjectDao.getProjectStateRej(company.getCompanyKey(), projectKey);
        return psr.isRejected();
    }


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

		fs.put("management_team", CtuUtil.joinTokens(managementTeamList, ","));
		fs.put("worker_team", CtuUtil.joinTokens(workerTeamList, ","));
		fs.put("guest_team", CtuUtil.joinTokens(guestTeamList, ","));
		fs.put("management_org", CtuUtil.joinTokens(managementOrgList, ","));
		fs.put("worker_org", CtuUtil.joinTokens(workerOrgList, ","));
		fs.put("guest_org", CtuUtil.joinTokens(guestOrgList, ","));

	}


	@Override
	public List<TaskCount> countTasks(Company company) {
		// Only the company key reaches the DAO.
		return ProjectDao.countTasks(company.getCompanyKey());
	}

	@Override
	public Map<String, String> computeProjElements(Company company, Project proj, Map<String, TaskBase> parentToTaskMap) {
		//produce the Tasks and Topics in the first iteration
		Map projElements = new HashMap();
		// Topic keys are stored as strings so the later containsKey check built with
		// ""+parentObjKey matches them.
		Map keyToTopicMap = new HashMap();
		// Filled by addTasks with UdaSet 0 tasks only, so only those tasks can later be resolved
		// as parents.
		Map keyToTaskMap = new HashMap();

		// In three-tier projects tasks hang under topics and are loaded per topic through the DAO;
		// otherwise the project's own task list is used.
		if (proj.getProjBase().isThreeTier()){
			List Topics = proj.getTopics();   
			Iterator ite = Topics.iterator();
			while (ite.hasNext()) {
				TopicBase tb = (TopicBase) ite.next();
				String topicSummary = tb.getTopicSummary();  
				int topic_obj_key = tb.getTopicObjKey();
				keyToTopicMap.put(""+topic_obj_key, tb);
				projElements.put(Integer.toString(topic_obj_key), topicSummary);

				//iterate the tasks in each topic
				List Tasks = loadTasks(topic_obj_key);   
				// addTasks fills and returns the same map instance, so this reassignment keeps the
				// same map.
				projElements = addTasks(projElements, Tasks, keyToTaskMap);
			}

		}else {
			List Tasks = proj.getTasks();
			projElements = addTasks(projElements, Tasks, keyToTaskMap);
		}

		//get the enabled UdaSets of this project
		List enabledUdaSet = proj.getProjBase().getEnabledUdaSetList();
		List tmpList = new LinkedList();
		List unZeroTaskList = new LinkedList();
		
		//get the Tasks of UdaSets of the project other than UdaSet 0
		for (int i=0; i<enabledUdaSet.size(); i++){
			// Each entry is cast to String before parsing, so a non-String entry throws
			// ClassCastException and non-numeric text throws NumberFormatException.
			int udaSet = Integer.parseInt(""+(String)enabledUdaSet.get(i));
			// UdaSet 0 is skipped; only tasks from other enabled sets are gathered for the parent
			// check below.
			if (udaSet!=0){
				//get all the tasks/subtasks of this project under the UdaSet
				tmpList = taskIF.getAllTasksByUdaSetWithAccess(company, proj, null, udaSet, true);
				unZeroTaskList.addAll(tmpList);
			}
		}


		//in the second iteration to get the tasks whose parents are neither the project nor a topic
		List unZeroUdaSetTaskWhereParentTaskList=new LinkedList();
		Iterator it= unZeroTaskList.iterator();
		while (it.hasNext()){
			TaskBase tb=(TaskBase)it.next();
			// Keeps tasks whose parent is neither the project nor a known topic, meaning a task is
			// the parent. For example, a task with parentObjKey 57, where 57 is a UdaSet 0 task,
			// puts "57" with that task into parentToTaskMap. If the parent is not a UdaSet 0 task,
			// null is stored under its key.
			if ((tb.getParentObjKey()!=proj.getProjObjKey()) && !keyToTopicMap.containsKey(""+tb.getParentObjKey())){
				TaskBase parent=(TaskBase)keyToTaskMap.get(""+tb.getParentObjKey());
				parentToTaskMap.put(""+tb.getParentObjKey(), parent);
				unZeroUdaSetTaskWhereParentTaskList.add(tb);
			}
		}
		
		//for third iteration
		projElements = addTasks(projElements, unZeroUdaSetTaskWhereParentTaskList, keyToTaskMap);
		
		return projElements;
	}

	@Override
	public List<TaskBase> loadTasks(int parent_obj_key) {   
		return TaskDao.loadTasks(parent_obj_key);
	}

	/**
	 * Puts each task's summary under its object key, where a repeated key overwrites the earlier
	 * entry. It registers only UdaSet 0 tasks in keyToTaskMap and returns the map it was given.
	 */
	private Map<String, String> addTasks(Map<String, String> hs, List<TaskBase> Tasks, Map<String, TaskBase> keyToTaskMap) {

		Iterator ite = Tasks.iterator();

		while (ite.hasNext()) {
			TaskBase tb = (TaskBase) ite.next();
			// The summary comes from taskIF for the task, not from a field read directly off the
			// bean.
			String taskSummary = taskIF.getTaskSummaryByIndexKey(tb);   
			int task_obj_key = tb.getTaskObjKey();
			hs.put(Integer.toString(task_obj_key), taskSummary);
			
			if (tb.getUdaSet()==0){
				keyToTaskMap.put(""+tb.getTaskObjKey(), tb);
			}
		}
		return hs;
	}

	/**
	 * Reads the first sheet into a jagged String array with one slot per physical row from the
	 * first to the last row number. Missing rows are skipped, so filled rows are packed at the
	 * front and trailing slots stay null. The count of real rows is appended to realRowNumberStr,
	 * which is never cleared, so callers should pass an empty builder and read only that many
	 * rows.
	 */
	@Override
	@Deprecated
	public String[][] processExcelToStringArrayWithoutEmptyRow(String filePath, StringBuilder realRowNumberStr) throws IOException, ValidationException{
		
		String[][] allRowDataArray = null;
		
		FileInputStream fis =null;
		try {
			fis = new FileInputStream(filePath);

			int realRowNumbers = 0;
			
			
			Workbook book=null;

			try {
				book = WorkbookFactory.create(fis);
			}catch (OldExcelFormatException e) {
				// The old binary Excel format is reported as a validation message key rather than
				// an IO failure.
				throw new ValidationException("msg.validation.not_legal_org_excel_file");
			}
			
			Sheet sheet = book.getSheetAt(0);
			//rowCount
			realRowNumbers=sheet.getLastRowNum()-sheet.getFirstRowNum()+1;
			allRowDataArray=new String[realRowNumbers][];
			
			int i=0;
			for (int rowNum=sheet.getFirstRowNum(); rowNum<=sheet.getLastRowNum(); rowNum++){
				Row row=sheet.getRow(rowNum);
				
				if (row==null){
					realRowNumbers--;
					continue;
				}
				
				// POI's getLastCellNum is one past the last cell index, so the array gets one
				// extra slot, which the loop fills with "" from a null cell. For example, cells A
				// to C give lastCellNum 3 and an array of length 4. A row without cells gives -1,
				// an empty array and no loop.
				String[] rowDataArray=new String[row.getLastCellNum()-0+1];
				for (short cellNum=0; cellNum<=row.getLastCellNum(); cellNum++){
					Cell cell = row.getCell(cellNum);
					
		            if(null == cell){
		            	rowDataArray[cellNum]="";
		                continue;
		            }
		            
		            CellType cellType = cell.getCellType();
		            if(cellType == CellType.NUMERIC)
		            {
		                Double doubleObj = cell.getNumericCellValue();
		                // %f gives six decimals, so 12.0 becomes "12.000000" and is cut at ".0" to
		                // "12", while 12.5 stays "12.500000".
		                String strValue = String.format("%f", doubleObj);
		                int removePosition = strValue.indexOf(".0");
		                if(removePosition != -1 && strValue.substring(removePosition).matches("\\.0+")) {
		                       strValue = strValue.substring(0, removePosition);
		                	}
		                rowDataArray[cellNum]=strValue;
		            }
		            else if(cellType == CellType.STRING)
		            {
			    		rowDataArray[cellNum]=cell.getRichStringCellValue().getString();
		            }
		            else
		            {
		            	// Formula, boolean, blank and other cell types all become empty strings.
		            	rowDataArray[cellNum]="";
		            }
					
				}
				// i advances only for rows that exist, which packs rows without gaps.
				allRowDataArray[i]=rowDataArray;
				
				if (logger.isDebugEnabled()){
					logger.debug("the "+i+". rowDataArray= "+Arrays.toString(rowDataArray));
				}
				
				i++;
			}
			
			// A null builder is allowed; the count is then simply not reported.
			if (realRowNumberStr!=null){
				realRowNumberStr.append(realRowNumbers);
				logger.debug("the realRowNumberStr="+realRowNumberStr.toString());
			}
			
		}catch(ValidationException ve){
		    throw ve;
		}catch (FileNotFoundException fnfe) {
		    throw fnfe;
		}catch (IOException ioe) {
		    throw ioe;
		}finally {
			// The stream is closed whether parsing succeeds or throws.
			if (fis!=null){
				fis.close();
			}
		}
		
		return allRowDataArray;
		
	}

	/**
	 * Header rows before the data are matched against the topic BIA and UDA definitions to map
	 * column positions. Data rows then become lists of tier, parent serial, serial, BIA values,
	 * UDA values and the data row ordinal, grouped by tier string in allTopicInfoMap. The caller's
	 * map and lists are filled even when the final exception is thrown.
	 */
	@Override
	public void parseXlsToTopicDataList(HashMap allTopicInfoMap, UploadedFile uFile,
			CtuResourceBundle rb, boolean isCreate, Project proj, List udaNumberList, String encodeStr, Company company, 
			FormSetting fs, StringBuilder tiersOfUnDataStr) throws ValidationException, ServerException, IOException {

		// Blank labels fall back to bundle text; they are used only in the message about a parent
		// topic that already has tasks.
		String topicLabel = proj.getProjBase().getTopicLabel();
		String zeroTaskLabel  = proj.getProjBase().getTaskLabel();

		List topicDataInfo;
		List base;
		List udaS;
		if (topicLabel == null || topicLabel.length() == 0) {
			topicLabel = rb.getString("wm.label.sub_proj");
		}
		if (zeroTaskLabel == null || zeroTaskLabel.length() == 0) {
			zeroTaskLabel = rb.getString("wm.label.task");
		}
		ValidationException ve = new ValidationException();

		List tmpUdaNumberList = new ArrayList();
		List testRepeatList = new ArrayList();

		List allSerialNumberList = new ArrayList();
		List allParentNumberList = new ArrayList();
		
		//now just for modify
		List updateTopicKeys=new ArrayList();

		// The serial number is always read from the second column.
		int serialNumberPosition = 1;

		// Incremented before the blank-row check, so the stored row ordinal counts blank data rows
		// too.
		int nowWhatRow=0;

		boolean dataStart=false;       //the topic and uda data row is started
		boolean ignoreNowColumnRow=false; //ignore now column row

		String msg1 = rb.getString("msg.validation.create_parent_not_contains_topic_msg1");
		String msg2 = rb.getString("msg.validation.create_parent_not_contains_topic_msg2");
		String msg3 = rb.getString("msg.validation.create_parent_not_contains_topic_msg3");
		String msg4 = rb.getString("msg.validation.create_parent_not_contains_topic_msg4");
		String msg5 = rb.getString("msg.validation.create_parent_not_contains_topic_msg5");
		String msg6 = rb.getString("msg.validation.create_parent_not_contains_topic_msg6");
		
		try{
			
			//first get the excel data which doesn't contain empty row
			StringBuilder realRowNumberStr=new StringBuilder();
			String[][] allRowDataArray=processExcelToStringArrayWithoutEmptyRow(uFile.getFile().getPath(), realRowNumberStr);
			
			// The loop is bounded by this count rather than the array length, because trailing
			// slots of the array are null.
			int realRowNumbers=Integer.parseInt(realRowNumberStr.toString());

			//get the bia and uda definitions of the topics
			List topicBiaList=proj.getProjBia().getBiaOrder(1);
			List topicUdaList=proj.getProjUda().getUdaOrderByUdaSet(1);
			TreeRoot treeRoot = proj.getTreeRoot();

			//the row data array
			String[] rowDataArray=null;
			int rowIndex=0;
			
			List biaList= new ArrayList();
			//key: column number; value: bia reference number
			Map biaRefNoMap= new HashMap();
			//uda same as bia
			Map udaRefNoMap= new HashMap();
			List udaList= new ArrayList();

			while (rowIndex<realRowNumbers){
				rowDataArray=allRowDataArray[rowIndex];

				if (ignoreNowColumnRow){
					// The row right after the marker row is skipped, its 1-based position is
					// appended to tiersOfUnDataStr, and every later row is treated as data.
					dataStart=true;
					ignoreNowColumnRow=false;
					tiersOfUnDataStr.append((rowIndex+1)+"");
					
				}else if (!dataStart){

					//store the first column row
					for (int i=0; i<rowDataArray.length; i++){
						//if a cell equals "10101010" then ignore the next row and start the data rows
						if (rowDataArray[i]!=null && rowDataArray[i].equals("10101010")){
							ignoreNowColumnRow=true;
						}else if (rowDataArray[i]!=null && rowDataArray[i].indexOf(AppConstants.BATCH_EXCEL_CONST_SN)!=-1){
							// The whole row becomes the list that required UDA columns are checked
							// against. A UDA header cell met before such a row is checked against
							// an empty list, so this row must come first.
							tmpUdaNumberList=Arrays.asList(rowDataArray);
						}else{
							logger.debug("all value = "+rowDataArray[i]);
							// compare the bia reference number
							for (BiaDef topicBia: (List<BiaDef>)topicBiaList){
								// Matching is by prefix, so ref 12 matches headers "12", "12_0"
								// and "123". The map is keyed by column, so several matches keep
								// one entry per column.
								if (rowDataArray[i].startsWith(topicBia.getBiaRefNo()+"")){
									biaList.add(rowDataArray[i]);
									logger.debug("bia value = "+rowDataArray[i]);
									logger.debug("key = "+i);
									biaRefNoMap.put(""+i, rowDataArray[i]);
								}
							}

							for (UdaDef topicUda: (List<UdaDef>)topicUdaList){
								
								boolean loseRequireColumn=false;
								
								// compare the uda reference number
								if (rowDataArray[i].startsWith(topicUda.getUdaRefNo()+"")){
									// Type 9 needs both "<ref>_0" and "<ref>_1" in the
									// serial-number row, for example "5_0" and "5_1" for ref 5.
									// Other types need "<ref>" unless they are aggregated.
									if (topicUda.getUdaType() != 9) {
										if (!tmpUdaNumberList.contains(topicUda.getUdaRefNo() + "")
												&& !topicUda.isAggregated()) {
											loseRequireColumn = true;
										}
									}else {
										if (!tmpUdaNumberList.contains(topicUda.getUdaRefNo() + "_0")
												|| !tmpUdaNumberList.contains(topicUda.getUdaRefNo() + "_1")) {
											loseRequireColumn = true;
										}
									}
									
									if (loseRequireColumn){
										ve.addMessageWithArgs("msg.validation.delete_required_column", topicUda.getUdaRefNo());
									}

									logger.debug("uda value = "+rowDataArray[i]);
									logger.debug("key = "+i);
									// The caller's udaNumberList receives the header text of each
									// matched UDA column in column order; it is later passed to
									// the unique constraint check.
									udaNumberList.add(rowDataArray[i]);
									udaList.add(rowDataArray[i]);
									udaRefNoMap.put(""+i, rowDataArray[i]);
								}
							}

						}
					}

				}else{
					nowWhatRow++;
					boolean spaceRow= true;  //a row contains entirely space cells

					if (rowDataArray != null) {
						for (int s = 0; s < rowDataArray.length; s++) {
							if (rowDataArray[s] != null && rowDataArray[s].trim().length() != 0) {
								spaceRow = false;
							}
						}
					}
					// Rows made only of empty or whitespace cells produce no topic.
					if (spaceRow) {
						rowIndex++;
						continue;
					}

					topicDataInfo = new ArrayList();
					base = new ArrayList();
					udaS = new ArrayList();
					
					String numberStr = rowDataArray[serialNumberPosition];
					List numberList= CtuUtil.makeTokens(numberStr, ".");
					int tier = numberList.size();
					// The parent is the text before the last dot, so "2.3.1" gives "2.3" and "4"
					// gives "".
					String parentStr = numberStr.lastIndexOf(".") == -1 ? "" : numberStr.substring(0, numberStr.lastIndexOf("."));
					topicDataInfo.add("" + tier);
					topicDataInfo.add(parentStr);
					topicDataInfo.add(numberStr);

					// Both lists get one entry per data row, which keeps them index-aligned for
					// the kkBox lookups below.
					allSerialNumberList.add(numberStr);
					allParentNumberList.add(parentStr);

					//check the serial number for repeats and completeness
					if (numberStr != null && numberStr.length() != 0){
						// A repeat is reported at every repeated occurrence; a trailing dot such
						// as "3." is reported as incomplete. An empty serial is reported with its
						// 1-based index in the packed row array.
						if (testRepeatList.contains(numberStr)){
							ve.addMessageWithArgs("msg.validation.levelNumber_repeat", numberStr);
						}else if (numberStr.charAt(numberStr.length() - 1) == '.'){
							ve.addMessageWithArgs("msg.validation.level_number_not_complete", numberStr);
						}

					}else{
						ve.addMessageWithArgs("msg.validation.levelNumber_is_empty", (rowIndex+1));
					}

					if (!testRepeatList.contains(numberStr)) {
						testRepeatList.add(numberStr);
					}
					
					//rowDataArray give the real column position info, rowDataArray.length give the column number
					for (int i=0; i<rowDataArray.length; i++){
						//key is the xlsRowDataArray column position i
						logger.debug("key = "+i);
						//get the value of column i which is bia
						if (biaRefNoMap.get(""+i)!=null){
							logger.debug("bia = "+(String)biaRefNoMap.get(""+i));
							base.add((rowDataArray[i]!=null) ? rowDataArray[i].trim() : "");
							logger.debug("bia add value = "+rowDataArray[i]);
						}
						//get the value of column i which is uda
						if (udaRefNoMap.get(""+i)!=null){
							logger.debug("uda = "+(String)udaRefNoMap.get(""+i));
							udaS.add((rowDataArray[i]!=null) ? rowDataArray[i].trim() : "");
							logger.debug("uda add value = "+rowDataArray[i]);
						}
					}

					topicDataInfo.add(base);
					topicDataInfo.add(udaS);
					topicDataInfo.add(nowWhatRow+"");
					
					// In update mode the keys of existing topics are collected so the unique
					// constraint check can tell them apart.
					if (!isCreate){
						TreeNode treeNode = treeRoot.getTreeNodeBySN(numberStr);
						if (treeNode != null) {
							TopicBase oldTopic = (TopicBase) treeNode.getValue();
							updateTopicKeys.add(""+oldTopic.getTopicObjKey());
						
						}
					}

					if (allTopicInfoMap.get("" + tier) == null) {
						List newList = new ArrayList();
						newList.add(topicDataInfo);
						allTopicInfoMap.put("" + tier, newList);
					} else {
						((List) allTopicInfoMap.get("" + tier)).add(topicDataInfo);
					}

				}//dataStart end
				
				rowIndex++;
			}//row loop end

			// In create mode no serial may already exist in the tree. Each non-empty parent must
			// exist in the tree or appear among the file's own serials. A parent topic that
			// already has tasks is rejected.
			if (isCreate) {
				//to test is there any topic has been exist
				Iterator itp = allSerialNumberList.iterator();
				while (itp.hasNext()) {
					String testSerialNumber = (String) itp.next();
					TreeNode treeNode = treeRoot.getTreeNodeBySN(testSerialNumber);
					if (treeNode != null) {
						ve.addMessage(rb.getString("msg.validation.create_fail_number_exist")+testSerialNumber);
					}

				}

				//to test whether the parent topics exist
				itp = allParentNumberList.iterator();
				int kkBox=0;
				while (itp.hasNext()) {
					String testParentStr = (String) itp.next();
					TreeNode treeNode = treeRoot.getTreeNodeBySN(testParentStr);
					//to add msg to ve if the parent is not exsit
					if (treeNode == null && !allSerialNumberList.contains(testParentStr) && testParentStr.length() > 0) {
						ve.addMessage(rb.getString("msg.validation.create_parent_not_exist")+(String)allSerialNumberList.get(kkBox));
					}

					//if the parent topic has a task then add msg to ve
					if (treeNode != null) {
						TopicBase parentBase = (TopicBase) treeNode.getValue();
						if (parentBase != null && parentBase.hasTask()) {
							ve.addMessage(msg1 + (String)allSerialNumberList.get(kkBox) + msg2 + topicLabel + msg3 + (String)allParentNumberList.get(kkBox)
									+ msg4 + (String)allParentNumberList.get(kkBox) + msg5 + topicLabel + msg6 + zeroTaskLabel);
						}
					}
					kkBox++;

				}
			}else{
				//to test is there any topic is not exsit
				Iterator itp = allSerialNumberList.iterator();
				while (itp.hasNext()) {
					String testSerialNumber = (String) itp.next();
					TreeNode treeNode = treeRoot.getTreeNodeBySN(testSerialNumber);
					if (treeNode == null) {
						ve.addMessage(rb.getString("msg.validation.update_fail_topic_not_exist")+testSerialNumber);
					}

				}
			}
		}catch(IOException e){
			throw e;
		}

		//deal the "not match the proj structure excel file" tips
		if (!dataStart){
			ve.addMessage(rb.getString("msg.invalid_project_structure_file"));
		}

		//verify unique constraint no
		if(fs.containsKey("ignoreUnique")){
			fs.put("showIgnoreUniqueBt", "Y");
		}
		String ignoreUnique = fs.getValue("ignoreUnique");
		if(!ignoreUnique.equals("Y")){
			String constraints = proj.getProjBase().getUdaSet1UniqueConstraint();
			if(!constraints.equals("")){
				// The per-tier lists are flattened into one list of row entries for the unique
				// constraint check.
				List topicDataInfoLists = new ArrayList();
				topicDataInfoLists.addAll(allTopicInfoMap.values());
				List topicDataInfoList = new ArrayList();
				
				for (int i = 0; i < topicDataInfoLists.size(); i++){
					topicDataInfoList.addAll((List)topicDataInfoLists.get(i));
				}
				
				boolean isPassUniqueValidation = validateCsvTopicsUniqueConstraint(company.getCompanyKey(), proj, isCreate, updateTopicKeys, topicDataInfoList, udaNumberList, rb, ve);
				// A failed unique check also offers the ignore button, so the user can resubmit
				// with ignoreUnique set.
				if(!isPassUniqueValidation){
					fs.put("showIgnoreUniqueBt", "Y");
				}
			}
		}
		
		// All collected messages are thrown together here; apart from IO and server errors and the
		// old-format case, nothing is thrown earlier.
		if (ve.getMessages().length>0){
			throw ve;
		}
		
	}

	
	/**
	 * Form keys for the labels of uda sets 2, 3, 4, 6 and 7; the fifth and sixth labels belong to
	 * sets 6 and 7, and set 5 has no key.
	 */
	private static final String SECOND_TASK_LABEL = "second_task_label";
	private static final String THIRD_TASK_LABEL = "third_task_label";
	private static final String FOURTH_TASK_LABEL = "fourth_task_label";
	private static final String FIFTH_TASK_LABEL = "fifth_task_label";
	private static final String SIXTH_TASK_LABEL = "sixth_task_label";

	/* entries in the format index-udaSet, e.g. 0-3, 1-4, 2-5
	 */
	@Override
	public List getUdaSetList(LicenseKey _licenseKey, ProjectBase projbase, boolean enabled) { 
		// Each entry is a two-element list holding the "row-set" key and the resource key of the
		// set's label.
		List udaSetList = new LinkedList();
		// idx counts only the sets that were added, so it is the row number the form later uses to
		// index its label lists.
		int idx = 0;
		// The bound is inclusive. With getMaxUdaSets() of 8, sets 2 to 6 are tried, and if 5 is
		// not a task-level set the result is 0-2, 1-3, 2-4, 3-6.
		for (int i = 2, end = _licenseKey.getMaxUdaSets() - 2; i <= end; i++) {
			if (ProjUda.isNonDefaultUdaSetOfTaskLevel(i) == false) {
				continue;
			}			
			// With no project every task-level set is listed; otherwise enabled picks either the
			// project's enabled sets or its disabled ones.
			if (projbase == null) {
				udaSetList.add(Arrays.asList(idx + "-" + i, "wm.label.task_level_" + i));
				++idx;
			} else if (enabled) {				
				if (projbase.isUdaSetEnabled(i)) {
					udaSetList.add(Arrays.asList(idx + "-" + i, "wm.label.task_level_" + i));
					++idx;
				}				
			} else if (projbase.isUdaSetEnabled(i) == false) {
				udaSetList.add(Arrays.asList(idx + "-" + i, "wm.label.task_level_" + i));
				++idx;
			}
		}
		return udaSetList;
	}
	
	//enabled_uda_sets: the project's existing sets followed by the newly added ones
	@Override
	public void putMultipleUdaInFormSetting(FormSetting fs, ProjectBase projBase) {
		// Each key is "row-set". The row indexes addTaskLabel and defaultValue, so both lists need
		// an entry at every row used, or get throws.
		List udaSetKeys = CtuUtil.makeTokens(fs.getValue("addUdaSet"), ","); // a list of 0-2, 1-3, 2-4
		List udaSetLabels = CtuUtil.makeTokens(fs.getValue("addTaskLabel"), ",");
		List defaultLabels = CtuUtil.makeTokens(fs.getValue("defaultValue"), ",");
		
		//create new enabledUdaSets
		String enabled_uda_sets = "";
		Iterator it = udaSetKeys.iterator();				
		while (it.hasNext()) {
			String tmpStr = (String) it.next();			
			List dataList = CtuUtil.makeTokens(tmpStr, "-");
			int treeRow = Integer.parseInt("" + dataList.get(0));
			int udaSet = Integer.parseInt("" + dataList.get(1));
			// An empty typed label falls back to the default. For example, keys "0-2,1-6" with
			// labels ",Phase" and defaults "Step,Stage" store Step under second_task_label and
			// Phase under fifth_task_label.
			String udaLabel = ((String) udaSetLabels.get(treeRow)).length() > 0 ? 
								(String) udaSetLabels.get(treeRow)
								: (String) defaultLabels.get(treeRow);
			
			if (udaSet == 2) {
				fs.put(SECOND_TASK_LABEL, udaLabel);
			} else if (udaSet == 3) {
				fs.put(THIRD_TASK_LABEL, udaLabel);
				
			} else if (udaSet == 4) {
				fs.put(FOURTH_TASK_LABEL, udaLabel);
			} else if (udaSet == 6) {
				fs.put(FIFTH_TASK_LABEL, udaLabel);
			} else if (udaSet == 7) {
				fs.put(SIXTH_TASK_LABEL, udaLabel);
			}
			// Sets without a label key, such as 5, are still appended. Duplicate sets are not
			// removed.
			if (enabled_uda_sets.length() == 0) {
				enabled_uda_sets = "" + udaSet;
			} else {
				enabled_uda_sets += "," + udaSet;
			}
		}
		// The project's existing sets go first, so in the example above an existing "3" gives
		// "3,2,6".
		if (projBase != null && projBase.getEnabledUdaSets() != null && projBase.getEnabledUdaSets().length() > 0) {
			enabled_uda_sets = projBase.getEnabledUdaSets() + "," + enabled_uda_sets;		
		}
		// A proj_name already in the form is kept.
		if (!fs.containsKey("proj_name") && projBase != null) {
			fs.put("proj_name", projBase.getProjName());
		}
		fs.put("enabled_uda_sets", enabled_uda_sets);
	}
	
	@Override
	@Deprecated
	public TreeMap getProjectAllLevelMap(Project proj) {
		TreeRoot treeRoot = proj.getTreeRoot();
		List allNodesList = treeRoot.getAllNodesInOrder();
		Iterator allNodesIt = allNodesList.iterator();
		TreeMap topicByTierMap = new TreeMap();
		while (allNodesIt.hasNext()) {
			TreeNode treeNode = (TreeNode) allNodesIt.next();
			TopicBase topicBase = (TopicBase) treeNode.getValue();
			// The keys are strings, and TreeMap orders them as text. While the offset keeps five
			// digits, that order matches the numbers, so deeper tiers come first: level 3 gives
			// "99996", which sorts before level 1's "99998".
			int offsetTier = 99999 - treeNode.getTreeLevel();
			// Within a tier, topics stay in the order getAllNodesInOrder returns them.
			if (topicByTierMap.containsKey("" + offsetTier) == false) {
				List tierList = new LinkedList();
				tierList.add(topicBase);
				topicByTierMap.put("" + offsetTier, tierList);
			} else {
				((List) topicByTierMap.get("" + offsetTier)).add(topicBase);
			}
		}
		return topicByTierMap;
	}
	
	@Override
	public List<TreeNode> getTreeNodeList(Company company, ProjectPath pp, List<String> tkey1List, 
											List<String> tkey2List, boolean isPureDetailNoExpand, 
											boolean showsAllNode, String selfTopicKey, User user) {
		// Same as the full overload, but it never starts from the doc-holding tree.
		return getTreeNodeList(company, pp, tkey1List, tkey2List, isPureDetailNoExpand, 
				showsAllNode, selfTopicKey, user, false);
	}
	
	@Override
	public List<TreeNode> getTreeNodeList(Company company, ProjectPath pp, List<String> tkey1List, 
			List<String> tkey2List, boolean isPureDetailNoExpand, 
			boolean showsAllNode, String selfNodeKey, User user, boolean isIncludeDocHolding) {
			Project proj = pp.getProject();
			TreeRoot treeRoot = proj.getTreeRoot();
			TreeRoot docTreeRoot = proj.getDocHoldingTreeRoot();
			List baseNodes = null;
			if (isIncludeDocHolding) {
				// Only the top-level list of the chosen tree is read here; deeper nodes are
				// reached by recursion in getTreeNodeToShow.
				baseNodes = docTreeRoot.getList(0);
			} else {
				baseNodes = treeRoot.getList(0);
			}
			List treeList = new LinkedList();
			List selfNodeKeyList = new LinkedList();
			boolean isMultiSelfNode = false;
			// A comma marks a list of keys to exclude. Without one, the key is parsed as a single
			// int, so a non-numeric key throws NumberFormatException.
			if (selfNodeKey != null && selfNodeKey.indexOf(',') != -1) {
				selfNodeKeyList = CtuUtil.makeTokens(selfNodeKey, ","); 
				isMultiSelfNode = true;
				}
			for (Iterator it = baseNodes.iterator(); it.hasNext(); ) {
				TreeNode tmpNode = (TreeNode) it.next();
				WorkPackage wp = (WorkPackage) tmpNode.getValue();
				// Nodes without a value are skipped.
				if (wp == null) {
					continue;
				}
				int objType = wp.getWorkPackageType();
				// Type 2 is treated as a topic and type 3 as a task. Either is hidden only when
				// the project checks that kind of access, the path cannot manage, and the user is
				// missing from the item's access list.
				if (objType == 2) {
					TopicBase topicBase = (TopicBase) wp;
					if (proj.getProjBase().checkTopicAccess() && pp.canManage() == false) {
						if (topicBase.inAccessList(user) == false) {
							continue;
						}
					}
				} else if (objType == 3) {
					TaskBase taskBase = (TaskBase) wp;
					if (proj.getProjBase().checkTaskAccess() && pp.canManage() == false) {
						if (taskBase.inAccessList(user) == false) {
							continue;
						}
					}
				}
				if (isMultiSelfNode) { // multi avoid self
					// Keys are compared as strings, so the tokens must match the decimal form of
					// the key.
					if (selfNodeKeyList.contains("" + wp.getWorkPackageKey())) {
						continue;
					}
					// The full selfNodeKey string is passed on, so children are excluded by the
					// same rule as roots.
					getTreeNodeToShow(company, treeList, tmpNode, tkey1List, tkey2List, 
						isPureDetailNoExpand, showsAllNode, selfNodeKey, user, pp);					
				} else if (selfNodeKey == null || selfNodeKey.length() == 0 || 
						Integer.parseInt(selfNodeKey) != wp.getWorkPackageKey()) {
					getTreeNodeToShow(company, treeList, tmpNode, tkey1List, tkey2List, 
						isPureDetailNoExpand, showsAllNode, selfNodeKey, user, pp);
				}
			}
			return treeList;
		}
	
	@Override
	public void getTreeNodeToShow(Company company, List<TreeNode> treeList, TreeNode treeNode, List<String> tkey1List, 
									List<String> tkey2List, boolean isPureDetailNoExpand, 
									boolean showsAllNode, String avoidSelfNode, User user, ProjectPath pp) {
		WorkPackage wp = (WorkPackage) treeNode.getValue();
		ProjectBase projBase = pp.getProject().getProjBase();
		// The node is added before anything else, giving pre-order output. The node itself is
		// never filtered here, so callers must filter it first.
		treeList.add(treeNode);
		
		List avoidSelfNodeList = new LinkedList();
		boolean isMultiAvoidSelfNode = false;
		if (avoidSelfNode != null && avoidSelfNode.indexOf(',') != -1) {
			avoidSelfNodeList = CtuUtil.makeTokens(avoidSelfNode, ","); 
			isMultiAvoidSelfNode = true;
			}
		// Children are expanded when everything is shown, when the key is in tkey1List, or when it
		// is in tkey2List and isPureDetailNoExpand is false. Otherwise the node stays collapsed.
		if (showsAllNode || (tkey2List != null && tkey2List.contains("" + wp.getWorkPackageKey()) && 
				isPureDetailNoExpand == false) || ( tkey1List != null && tkey1List.contains("" + wp.getWorkPackageKey()))) {
			if (treeNode.hasChildren()) {
				for (Iterator ite = treeNode.getChildren().iterator(); ite.hasNext(); ) {
					TreeNode subTreeNode = (TreeNode) ite.next();
					WorkPackage subWp = (WorkPackage) subTreeNode.getValue();
					
					//see if access list is on or to see if the current user has access
					int subObjType = ObjIFImpl.getObjBaseType(subWp);
					if (subObjType == 2) {
						TopicBase subTopicBase = (TopicBase)subWp;
						// Same access rule as for roots. A hidden child also hides its whole
						// subtree, because no recursion happens.
						if (projBase.checkTopicAccess() && pp.canManage() == false) {
							if (subTopicBase.inAccessList(user) == false) {
								continue;
							}
						}
					} else if (subObjType == 3) {
						TaskBase subTaskBase = (TaskBase)subWp;
						if (projBase.checkTaskAccess() && pp.canManage() == false) {
							if (subTaskBase.inAccessList(user) == false) {
								continue;
							}
						}
					}
					// An excluded child is skipped together with all of its descendants.
					if (avoidSelfNode == null || avoidSelfNode.length() == 0 ) {
						getTreeNodeToShow(company, treeList, subTreeNode, tkey1List, tkey2List, 
								isPureDetailNoExpand, showsAllNode, avoidSelfNode, user, pp);
					} else if (isMultiAvoidSelfNode) {
						if (avoidSelfNodeList.contains("" + subWp.getWorkPackageKey())) {
							continue;
						}
						getTreeNodeToShow(company, treeList, subTreeNode, tkey1List, tkey2List, 
								isPureDetailNoExpand, showsAllNode, avoidSelfNode, user, pp);						
					} else {
						// The single key is parsed again for every child that passes, and it
						// throws if the key is not numeric.
						int avoidObjKey = Integer.parseInt(avoidSelfNode);
						if (subWp.getWorkPackageKey() != avoidObjKey) { 
							getTreeNodeToShow(company, treeList, subTreeNode, tkey1List, tkey2List, 
									isPureDetailNoExpand, showsAllNode, avoidSelfNode, user, pp);
						}
					}						
				}								
			}
		}
	}
	
	@Override
	@Transactional
	@TransRetry
	public void deleteProjMember(int projObjKey, int memberKey, String memberType) {
		this.ProjMemberDao.deleteProjMember(projObjKey, memberKey, memberType);
	}
	
	@Override
	public String getUdaTypeName(CtuResourceBundle rb, int udaRefNo) {
		// The key is built from the number, so 5 looks up "uda_type.5".
		return rb.getString("uda_type." + udaRefNo);
	}
	
	@Override
	public String getSdaTypeName(CtuResourceBundle rb, int sdaRefNo) {
		// Same pattern with the "sda_type." prefix.
		return rb.getString("sda_type." + sdaRefNo);
	}

  
    
    
    /**
     * Fills fs with "styleStr", "snStr", "nameStr", "dataStr" and "udaSetStr". Data rows are built
     * only when fs has the key "containsData". For udaSet 0, a null taskContainerOfCurrentWp means
     * the whole project; otherwise only that container's tasks are used. A udaSet that is neither
     * 0, 1 nor in AppConstants.OTHER_TASK_UDA_SET_ARRAY gets only the three leading label cells
     * and no rows.
     */
    @Override
    public void composeColumnNameAndExplainToString(FormSetting fs, Project proj, int udaSet, Company company, TaskContainer taskContainerOfCurrentWp , User user) throws ServerException{
        ProjectBase projBase = proj.getProjBase();
        // All labels and localized column names below come from the requesting user's bundle.
        CtuResourceBundle rb = user.getResourceBundle();

        ProjBia projBia = proj.getProjBia();
        // The BIA helper is given the same bundle before any BIA name or label lookup below, so
        // BIA column titles match the rest of the header language.
        projBia.setResourceBundle(rb);
        
        // Decides whether locked tasks may appear in the data rows. This is true for a super user
        // or for anyone whose user ID matches one of the team's can-manage members. The loop does
        // not stop at the first match, and duplicate members change nothing.
        boolean canManageProj = user.isSuperUser();
        if(!canManageProj){
            //super user or can manage the team can manage the project.
            for(User u : proj.getProjTeam().getCanManageMembers()){
                if(u.getUserID().equals(user.getUserID())){
                    canManageProj = true;
                }
            }
        }

        // Only the presence of the key matters; its value is never read.
        boolean containsData = fs.containsKey("containsData");
        // Separator between cells of one row; whole rows are later joined with AppConstants.XLS_BR
        // instead.
        String comma  = AppConstants.XLS_INPUT_COMMA;
        
        String number = rb.getString("wm.label.csv_number");
        String code   = rb.getString("wm.label.csv_code");
        String createAt = rb.getString("wm.label.csv_at");

        // Each header list starts with one label cell, and each data row starts with an empty
        // cell, so attribute column n sits at the same index in all four.
        List columnTypeStrList= new ArrayList();
        
        columnTypeStrList.add(rb.getString("wm.label.csv_column_style"));

        List columnRefNoStrList = new ArrayList();

        // The reference-id row's label cell is the localized label with
        // AppConstants.BATCH_EXCEL_CONST_SN appended.
        columnRefNoStrList.add(rb.getString("wm.label.csv_sn")+AppConstants.BATCH_EXCEL_CONST_SN);

        List columnTitleStrList= new ArrayList();
        
        columnTitleStrList.add(rb.getString("wm.label.csv_column_name"));

        List dataStrList= new ArrayList();

        ProjAttribute projAttribute = proj.getProjAttribute();
        // Definitions of every attribute for this udaSet, in the project's configured order. Their
        // category (1, 2 or 3) picks how each is exported below.
        List projAttributeDefList = projAttribute.getAllAttributeOrder(udaSet);

        LinkedList orderProjAttributeDefList = new LinkedList();

        // Moves refNo 1000 to the front while keeping the others in order. For example, refNos
        // [1005, 1000, 1002] become [1000, 1005, 1002]. The topic branch re-sorts this list
        // afterwards.
        for(ProjAttributeDef projAttributeDef : (List<ProjAttributeDef>) projAttributeDefList){
            //refNo 1000 should be displayed first
            if(projAttributeDef.getRefNo() == 1000){
                orderProjAttributeDefList.addFirst(projAttributeDef);
            }else{
                orderProjAttributeDefList.add(projAttributeDef); 
            }
        }

        logger.debug("orderProjAttributeDefList...");
        for(ProjAttributeDef pad : (LinkedList<ProjAttributeDef>) orderProjAttributeDefList){
            logger.debug(pad.getName()+": ");
            logger.debug(pad.getAllowEditUserGroups());
            logger.debug(pad.getAllowLockUserGroups());
            logger.debug(pad.getAllowViewUserGroups());
        }

        // Topic export. The columns are the WBS code, the fixed topic fields and the UDA fields.
        if(udaSet == 1){
            //topic
            Collections.sort(orderProjAttributeDefList, new ProjAttributeDefComparator());

            // The code column always uses the fixed reference id "10101010" and a starred title,
            // the same "*" prefix given to required columns below.
            columnTypeStrList.add(number);
            columnRefNoStrList.add("10101010");

            columnTitleStrList.add("*"+code);

            for(ProjAttributeDef projAttributeDef : (LinkedList<ProjAttributeDef>) orderProjAttributeDefList){
                int fieldCategory = projAttributeDef.getCategory();
                int refNo         = projAttributeDef.getRefNo();

                // Category 1 exports only refNo 2000 (summary, starred), 2006 (description) and
                // 2005 (owner), with fixed type codes 2, 6 and 4. Any other category-1 refNo gets
                // no column.
                if(fieldCategory == 1){
                    if(refNo == 2000){
                        columnTypeStrList.add(getUdaTypeName(rb,2));
                        columnRefNoStrList.add("2000");
                        columnTitleStrList.add("*"+rb.getString("wm.label.topic_summary"));
                    }else if(refNo == 2006){
                        columnTypeStrList.add(getUdaTypeName(rb,6));
                        columnRefNoStrList.add("2006");
                        columnTitleStrList.add(rb.getString("wm.label.topic_description"));
                    }else if(refNo == 2005){
                        columnTypeStrList.add(getUdaTypeName(rb,4));
                        columnRefNoStrList.add("2005");
                        columnTitleStrList.add(rb.getString("wm.label.task_owner"));
                    }
                }else if(fieldCategory == 3){
                    UdaDef udaDef = projAttribute.getProjUda().getUdaDef(udaSet, refNo);
                    if(!udaDef.isAggregated() || (containsData && udaDef.aggregateFromHere())){
                        // Type 9 fills two columns: ids "<ref>_0" and "<ref>_1", an empty second
                        // type cell, and "-address" and "-summary" titles. Only the first title
                        // gets "*", when the UDA is required or is the task UDA key index for this
                        // set.
                        if(udaDef.getUdaType() == 9){
                            columnTypeStrList.add(getUdaTypeName(rb,udaDef.getUdaType()));
                            columnTypeStrList.add("");

                            columnRefNoStrList.add(udaDef.getUdaRefNo()+"_0");       
                            columnRefNoStrList.add(udaDef.getUdaRefNo()+"_1");

                            columnTitleStrList.add((udaDef.isRequired() || projBase.getTaskUdaKeyIndex(udaSet) == udaDef.getUdaRefNo()?"*":"")+udaDef.getUdaName()+"-"+rb.getString("wm.label.url_uda_address"));
                            columnTitleStrList.add(udaDef.getUdaName()+"-"+rb.getString("wm.label.url_uda_summary"));                                                        
                        }else{
                            columnTypeStrList.add(getUdaTypeName(rb,udaDef.getUdaType()));
                            columnRefNoStrList.add(""+udaDef.getUdaRefNo());
                            columnTitleStrList.add((udaDef.isRequired()? "*":"")+udaDef.getUdaName());
                        }
                    }
                }
            }

            // Writes one row per topic in tree order. Archived topics are skipped, and so is every
            // topic whose parent was skipped.
            if (containsData){
                //loop on the topics
                List archivedTopicKeyList = new ArrayList();
                TreeRoot treeRoot = proj.getTreeRoot();
                // Walked in tree order, so a parent's key is already in archivedTopicKeyList when
                // its children are checked.
                List allTopics = treeRoot.getAllNodesInOrder();
                TopicBase topicBase;
                String sn;
                TreeNode treeNode;
                for (Iterator ite = allTopics.iterator();ite.hasNext();){
                    treeNode = (TreeNode) ite.next();
                    topicBase = (TopicBase) treeNode.getValue();

                    // Recording the skipped key makes the skip cascade. For example, if P is
                    // archived, its child C is skipped because its parent key is listed, and C's
                    // own key is added so C's children are skipped too.
                    if(topicBase.isArchived() || archivedTopicKeyList.contains(topicBase.getParentObjKey())){
                        archivedTopicKeyList.add(topicBase.getTopicObjKey());

                        continue;
                    }else{
                        List childDataStrList = new ArrayList();            
                        // Empty cell under the label column, then the WBS code under the code
                        // column.
                        childDataStrList.add("");

                        sn = proj.getWBSCodeByObjKey(topicBase.getTopicObjKey());

                        childDataStrList.add(sn);

                        for (ProjAttributeDef projAttributeDef : (LinkedList<ProjAttributeDef>) orderProjAttributeDefList){
                            int fieldCategory = projAttributeDef.getCategory();
                            int refNo         = projAttributeDef.getRefNo();

                            if(fieldCategory == 1){
                                if(refNo == 2000){
                                    childDataStrList.add(topicBase.getTopicSummary()); 
                                }else if(refNo == 2006){
                                    childDataStrList.add(topicBase.getTopicDesc());
                                }else if(refNo == 2005){
                                    // An owner key that resolves to no user leaves the owner cell
                                    // empty instead of dropping the cell, which would shift later
                                    // columns.
                                    String userId = "";
                                    User userOwner = userIF.getUserByUserKey(company, topicBase.getTopicOwnerKey());
                                    if(userOwner != null){
                                        userId = userOwner.getUserID();
                                    }
                                    childDataStrList.add(userId);
                                }
                            }else if(fieldCategory == 3){
                                UdaDef udaDef = projAttribute.getProjUda().getUdaDef(udaSet, refNo);

                                // This matches the header test above. This loop runs only when
                                // containsData is true, and then "!aggregated ||
                                // aggregateFromHere" is the same as this condition.
                                if(!(udaDef.isAggregated() && !udaDef.aggregateFromHere())){
                                    if(udaDef.getUdaType() == 9){
                                        // A type-9 value is stored as "address;summary" and split
                                        // at the first semicolon. For example, "a;b;c" gives "a"
                                        // and "b;c". A null, empty or semicolon-free value gives
                                        // two empty cells, which keeps the column count intact.
                                        String udaValue = topicBase.getUdaValue(udaDef.getUdaRefNo());
                                        String value_0 = "";
                                        String value_1 = "";
                                        if(udaValue != null && udaValue.length() > 0){
                                            int semicolonIndex = udaValue.indexOf(";");
                                            if(semicolonIndex !=  -1){
                                                value_0 = udaValue.substring(0, semicolonIndex);
                                                value_1 = udaValue.substring(semicolonIndex + 1);
                                            }
                                        }

                                        childDataStrList.add(value_0);
                                        childDataStrList.add(value_1);
                                    }else{
                                        String udaValue = topicBase.getUdaValue(udaDef.getUdaRefNo());
                                        // Type 4 values go through
                                        // AppUtil.removePrefixAndSuffixDot; every other type goes
                                        // through the definition's own formatUda.
                                        if(udaDef.getUdaType() == 4){
                                            udaValue = AppUtil.removePrefixAndSuffixDot(udaValue);
                                        }else{                                        
                                            udaValue = udaDef.formatUda(udaValue);
                                        }
                                        // When showNAValueForAggregate is true for this topic and
                                        // attribute, the cell holds "N/A" in place of the
                                        // formatted value.
                                        if(showNAValueForAggregate(topicBase,udaDef)){
                                            udaValue = "N/A";
                                        }
                                        childDataStrList.add(udaValue);
                                    }
                                }
                            }
                        }

                        // One topic row, cells joined with the same separator as the header rows.
                        dataStrList.add(CtuUtil.joinTokens(childDataStrList, comma));                    
                    }
                }
            }    
        }else if (udaSet == 0){
            //bia and sda and uda
            if(projBase.isThreeTier()){
                if(containsData){
                    int refNo = 1000;

                    columnTypeStrList.add(getUdaTypeName(rb,projBia.getBiaDef(refNo).getBiaType()));
                    columnRefNoStrList.add(""+refNo);
                    columnTitleStrList.add("*"+projBia.getBiaName(refNo));  
                }
            }else{
                columnTypeStrList.add(number);
                columnRefNoStrList.add("10101010");

                columnTitleStrList.add("*"+code);
            }

            // Only category-1 refNos in this list are exported. contains(refNo) autoboxes to
            // Integer, so the list must hold Integer values to match.
            List biaRefNoList = taskIF.getBiaRefNo4BatchCreateUpdateUdeSet0Task(company, proj.getProjBase());

            for (ProjAttributeDef projAttributeDef : (LinkedList<ProjAttributeDef>) orderProjAttributeDefList){
                int fieldCategory = projAttributeDef.getCategory();
                int refNo         = projAttributeDef.getRefNo();

                if(fieldCategory == 1){
                    if(biaRefNoList.contains(refNo)){
                        columnTypeStrList.add(getUdaTypeName(rb,projBia.getBiaDef(refNo).getBiaType()));
                        columnRefNoStrList.add(""+refNo);
                        columnTitleStrList.add(projBia.getBiaName(refNo));
                    }
                }else if(fieldCategory == 2){
                    // SDA ref ids are shifted by 10000 in the id row, so an SDA and a UDA with the
                    // same number stay apart. For example, SDA 5 becomes "10005" while UDA 5 stays
                    // "5".
                    SdaDef sdaDef = projAttribute.getProjSda().getSdaDef(udaSet, refNo);

                    // SDA fields that do not appear for settings are left out here and in the data
                    // loop alike, keeping rows aligned.
                    if(!sdaDef.appearForSetting()){
                        continue;
                    }

                    if(sdaDef.getSdaType() == 9){
                        columnTypeStrList.add(getSdaTypeName(rb,sdaDef.getSdaType()));
                        columnTypeStrList.add("");

                        columnRefNoStrList.add((sdaDef.getSdaRefNo()+10000)+"_0");       
                        columnRefNoStrList.add((sdaDef.getSdaRefNo()+10000)+"_1");

                        columnTitleStrList.add((sdaDef.isRequired() || projBase.getTaskSdaKeyIndex(udaSet) == sdaDef.getSdaRefNo()?"*":"")+sdaDef.getSdaName()+"-"+rb.getString("wm.label.url_sda_address"));
                        columnTitleStrList.add(sdaDef.getSdaName()+"-"+rb.getString("wm.label.url_sda_summary"));                                                        
                    }else{
                        columnTypeStrList.add(getSdaTypeName(rb,sdaDef.getSdaType()));
                        columnRefNoStrList.add(""+(sdaDef.getSdaRefNo()+10000));
                        columnTitleStrList.add((sdaDef.isRequired() || projBase.getTaskSdaKeyIndex(udaSet) == sdaDef.getSdaRefNo()?"*":"")+sdaDef.getSdaName());
                    }
                }else if(fieldCategory == 3){
                    UdaDef udaDef = projAttribute.getProjUda().getUdaDef(udaSet, refNo);

                    // In the task sets, UDA columns are filtered by whether this user may edit
                    // them, not by aggregation as for topics. The data loop applies the same test.
                    if(udaDef.allowEdit(user)){
                        if(udaDef.getUdaType() == 9){
                            columnTypeStrList.add(getUdaTypeName(rb,udaDef.getUdaType()));
                            columnTypeStrList.add("");

                            columnRefNoStrList.add(udaDef.getUdaRefNo()+"_0");       
                            columnRefNoStrList.add(udaDef.getUdaRefNo()+"_1");

                            columnTitleStrList.add((udaDef.isRequired() || projBase.getTaskUdaKeyIndex(udaSet) == udaDef.getUdaRefNo()?"*":"")+udaDef.getUdaName()+"-"+rb.getString("wm.label.url_uda_address"));
                            columnTitleStrList.add(udaDef.getUdaName()+"-"+rb.getString("wm.label.url_uda_summary"));                                                        
                        }else{
                            columnTypeStrList.add(getUdaTypeName(rb,udaDef.getUdaType()));
                            columnRefNoStrList.add(""+udaDef.getUdaRefNo());
                            columnTitleStrList.add((udaDef.isRequired() || projBase.getTaskUdaKeyIndex(udaSet) == udaDef.getUdaRefNo()?"*":"")+udaDef.getUdaName());
                        }
                    }
                }
            }

            // Writes one row per task that passes the archive, lock and state filters.
            if (containsData){
                TaskBase taskBase;
                SPTaskBase spTaskBase = null;
                Iterator itz = null;

                // Project level sorts the project's tasks with the default ordering first, then
                // iterates over a copy of the list. Otherwise the current work package container's
                // tasks are used as they are.
                boolean isProjLevel = taskContainerOfCurrentWp == null;
                boolean isParentTask = false;
                String hasContainTasks = "N";

                if(isProjLevel){
                    List subTasks = new ArrayList();
                    proj.makeDefaultTaskListSorting(proj);
                    subTasks.addAll(proj.getTasks());
                    itz = subTasks.iterator();
                }else{
                    itz = taskContainerOfCurrentWp.getTasks().iterator();
                }

                List taskList;

                while (itz.hasNext()){
                    taskBase = (TaskBase)itz.next();

                    // A task is exported only when it is not archived, is unlocked or the user can
                    // manage the project, and has a state instance key of 0 or less.
                    if((!taskBase.isArchived()) && (!taskBase.isLocked() || canManageProj) && taskBase.getStateInstanceKey() <= 0){                    
                        // Reset for every task, so a previous task's SP record never feeds this
                        // row's fund columns.
                        spTaskBase = null;
                        if (proj.getProjBase().isSPProject()){
                            spTaskBase = spProjIF.getSPTask(taskBase.getTaskObjKey(), company.getCompanyKey(), proj.getProjBase().getVersion());
                            // In an SP project, a task whose SP record is missing or archived
                            // produces no row.
                            if (spTaskBase == null || spTaskBase.isArchived()){
                                continue;
                            }
                        }

                        List childDataStrList = new ArrayList();            
                        childDataStrList.add("");

                        // In a three-tier project the first data cell is the task ID, matching the
                        // refNo 1000 column. Otherwise it is the WBS code.
                        if(projBase.isThreeTier()){
                            String taskID = ""+taskBase.getTaskId();
                            childDataStrList.add(taskID);
                        }else{
                            String sn = proj.getWBSCodeByObjKey(taskBase.getTaskObjKey());
                            // isParentTask is set only in this branch: it is true when some task
                            // has this one as its parent.
                            taskList = proj.getTasksByParentObjKey(taskBase.getTaskObjKey());
                            isParentTask = !taskList.isEmpty();
                            childDataStrList.add(sn);
                        }
                        // A parent task shows the parent label in place of its rolled-up fields
                        // only when this flag is exactly "Y".
                        hasContainTasks = taskBase.getContainSubTaskFlag();
                        for (ProjAttributeDef projAttributeDef : (LinkedList<ProjAttributeDef>) orderProjAttributeDefList){
                            int fieldCategory = projAttributeDef.getCategory();
                            int refNo         = projAttributeDef.getRefNo();

                            if(fieldCategory == 1){
                                if(biaRefNoList.contains(refNo)){                            
                                    // refNos 1000, 1007 and 1009 are handled in the else branch
                                    // below; all other listed refNos go through the switch here.
                                    if(refNo != 1000 && refNo != 1009 && refNo != 1007){
                                        String biaValue = "";

                                        // refNos 1052 to 1055 come from the SP task's fund strings
                                        // rather than the task's own BIA values.
                                        switch (refNo){
                                            case 1052:
                                                biaValue = spTaskBase.getGovCommissionedFundStr(false);
                                                break;

                                            case 1053:
                                                biaValue = spTaskBase.getGovGrantsFundStr(false);
                                                break;

                                            case 1054:
                                                biaValue = spTaskBase.getGovOthersFundStr(false);
                                                break;

                                            case 1055:
                                                biaValue = spTaskBase.getGovOwnedFundStr(false);
                                                break;

                                            default:
                                                // For a parent task flagged "Y", these rolled-up
                                                // fields show the localized parent label. For
                                                // example, refNo 1016 on such a task exports that
                                                // label text, not a number.
                                                if(isParentTask && hasContainTasks.equals("Y") && (refNo == 1027 ||
                                                   refNo == 1028 || refNo == 1025 || refNo == 1026 || refNo == 1050 || refNo == 1016 ||
                                                   refNo == 1044 || refNo == 1042 || refNo == 1043 || refNo == 1040 || refNo == 1035 || refNo == 1011)){                                        
                                                    biaValue = rb.getString("wm.label.parent.day");
                                                }else{

                                                    // The formatted value "0" gives an empty cell and
                                                    // "1" to "4" give the four constraint-type labels.
                                                    // Any other value leaves the cell empty.
                                                    if(refNo == 1042){
                                                        if(projBia.getBiaDef(refNo).formatBia(taskBase.getBiaValue(refNo)).equals("0")){
                                                            biaValue = "";
                                                        }else if(projBia.getBiaDef(refNo).formatBia(taskBase.getBiaValue(refNo)).equals("1")){
                                                            biaValue = rb.getString("wm.label.gantt.constraint_type.start_no_early");
                                                        }

                                                        if(projBia.getBiaDef(refNo).formatBia(taskBase.getBiaValue(refNo)).equals("2")){
                                                            biaValue = rb.getString("wm.label.gantt.constraint_type.start_no_late");
                                                        }

                                                        if(projBia.getBiaDef(refNo).formatBia(taskBase.getBiaValue(refNo)).equals("3")){
                                                            biaValue = rb.getString("wm.label.gantt.constraint_type.finish_no_early");
                                                        }

                                                        if(projBia.getBiaDef(refNo).formatBia(taskBase.getBiaValue(refNo)).equals("4")){
                                                            biaValue = rb.getString("wm.label.gantt.constraint_type.finish_no_late");
                                                        }

                                                    }else if(refNo == 1035){
                                                        if(projBia.getBiaDef(refNo).formatBia(taskBase.getBiaValue(refNo)).equals("0")){
                                                            biaValue = rb.getString("wm.label.spi_compute_method_start");
                                                        }
                                                        if(projBia.getBiaDef(refNo).formatBia(taskBase.getBiaValue(refNo)).equals("1")){
                                                            biaValue = rb.getString("wm.label.spi_compute_method_end");
                                                        }
                                                        if(projBia.getBiaDef(refNo).formatBia(taskBase.getBiaValue(refNo)).equals("2")){
                                                            biaValue = rb.getString("wm.label.spi_compute_method_rate");
                                                        }
                                                    }else if(refNo == 1044){
                                                        // Exports the predecessor string from the task bean,
                                                        // not the stored BIA value.
                                                        biaValue = projBia.getBiaDef(refNo).formatBia(taskBase.getTaskBaseBean().getPredecessorsValueStr());
                                                    }else if(refNo == 1014){
                                                        // A parent exports its absolute weight from the task
                                                        // bean. If the formatted text is "-999" or "-1"
                                                        // after trimming, it is written as "1". A leaf task
                                                        // exports its stored BIA value.
                                                        if(isParentTask){
                                                            biaValue = projBia.getBiaDef(refNo).formatBia(String.valueOf(taskBase.getTaskBaseBean().getAbsWeight()));
                                                            if(biaValue.trim().equals("-999") || biaValue.trim().equals("-1")){
                                                                biaValue = "1";
                                                            }
                                                        }else{
                                                            biaValue = projBia.getBiaDef(refNo).formatBia(taskBase.getBiaValue(refNo));
                                                        }
                                                    }else{
                                                        biaValue = projBia.getBiaDef(refNo).formatBia(taskBase.getBiaValue(refNo)); 
                                                    }
                                                }
                                                break;
                                        }
                                        childDataStrList.add(biaValue);
                                    }else{
                                        // refNo 1007 is the owner's user ID and 1009 is always
                                        // blank. Any other refNo reaching this branch, such as
                                        // 1000, is the formatted stored BIA value.
                                        String biaValue = "";
                                        switch (refNo){
                                            case 1007:
                                                biaValue = taskBase.getTaskOwnerID();
                                                break;

                                            case 1009:
                                                biaValue = "";
                                                break;

                                            default:
                                                biaValue = projBia.getBiaDef(refNo).formatBia(taskBase.getBiaValue(refNo));
                                                break;
                                        }
                                        childDataStrList.add(biaValue);
                                    }                                    
                                }
                            }else if(fieldCategory == 2){
                                // SDA cells follow the same visibility test, type-9 split and
                                // type-4 handling as the header, so the cell count matches the SDA
                                // columns.
                                SdaDef sdaDef = projAttribute.getProjSda().getSdaDef(udaSet, refNo);

                                if(!sdaDef.appearForSetting()){
                                    continue;
                                }

                                if(sdaDef.getSdaType() == 9){
                                    String sdaValue = taskBase.getSdaValue(sdaDef.getSdaRefNo());
                                    String value_0 = "";
                                    String value_1 = "";
                                    if(sdaValue != null && sdaValue.length() > 0){
                                        int semicolonIndex = sdaValue.indexOf(";");
                                        if(semicolonIndex !=  -1){
                                            value_0 = sdaValue.substring(0, semicolonIndex);
                                            value_1 = sdaValue.substring(semicolonIndex + 1);
                                        }
                                    }

                                    childDataStrList.add(value_0);
                                    childDataStrList.add(value_1);
                                }else{
                                    String sdaValue = taskBase.getSdaValue(sdaDef.getSdaRefNo());
                                    if(sdaDef.getSdaType() == 4){
                                        sdaValue = AppUtil.removePrefixAndSuffixDot(sdaValue);
                                    }else{                                        
                                        sdaValue = sdaDef.formatSda(sdaValue);
                                    }
                                    childDataStrList.add(sdaValue);
                                }
                            }else if(fieldCategory == 3){
                                // The same allowEdit test as the header decides whether this UDA
                                // gets cells, keeping the row aligned with the titles.
                                UdaDef udaDef = projAttribute.getProjUda().getUdaDef(udaSet, refNo);

                                if(udaDef.allowEdit(user)){
                                    if(udaDef.getUdaType() == 9){
                                        String udaValue = taskBase.getUdaValue(udaDef.getUdaRefNo());
                                        String value_0 = "";
                                        String value_1 = "";
                                        if(udaValue != null && udaValue.length() > 0){
                                            int semicolonIndex = udaValue.indexOf(";");
                                            if(semicolonIndex !=  -1){
                                                value_0 = udaValue.substring(0, semicolonIndex);
                                                value_1 = udaValue.substring(semicolonIndex + 1);
                                            }
                                        }

                                        childDataStrList.add(value_0);
                                        childDataStrList.add(value_1);
                                    }else{
                                        String udaValue = taskBase.getUdaValue(udaDef.getUdaRefNo());

                                        if(udaDef.getUdaType() == 4){
                                            udaValue = AppUtil.removePrefixAndSuffixDot(udaValue);
                                        }else{                                        
                                            udaValue = udaDef.formatUda(udaValue);
                                        }
                                        childDataStrList.add(udaValue);
                                    }
                                }
                            }
                        }
                        // One task row joined into a single line.
                        dataStrList.add(CtuUtil.joinTokens(childDataStrList, comma));
                    }
                }
            }
        }else if (Arrays.binarySearch(AppConstants.OTHER_TASK_UDA_SET_ARRAY, udaSet) >= 0){
            // A blank template gets a starred created-at column with the fixed id "10101010". With
            // data this column is absent, and rows start with only the empty label cell.
            if(!containsData){
                columnTypeStrList.add(number);
                columnRefNoStrList.add("10101010");

                columnTitleStrList.add("*"+createAt);
            }

            for (ProjAttributeDef projAttributeDef : (LinkedList<ProjAttributeDef>) orderProjAttributeDefList){
                int fieldCategory = projAttributeDef.getCategory();
                int refNo         = projAttributeDef.getRefNo();

                // Only BIA refNos 1000, 1009 and 1007 are exported, and 1000 only when data is
                // requested.
                if(fieldCategory == 1){
                    //only refNo 1000, 1009 and 1007 are exported
                    if(refNo == 1000 || refNo == 1009 || refNo == 1007){
                        if(refNo == 1000 && !containsData){
                            continue;
                        }

                        columnTypeStrList.add(getUdaTypeName(rb,projBia.getBiaDef(refNo).getBiaType()));
                        columnRefNoStrList.add(""+refNo);
                        columnTitleStrList.add(projBia.getBiaName(refNo));
                    }
                    

                }else if(fieldCategory == 2){                    
                    // The SDA handling is the same as for udaSet 0, including the +10000 id shift
                    // and the appearForSetting filter.
                    SdaDef sdaDef = projAttribute.getProjSda().getSdaDef(udaSet, refNo);

                    if(!sdaDef.appearForSetting()){
                        continue;
                    }

                    if(sdaDef.getSdaType() == 9){
                        columnTypeStrList.add(getSdaTypeName(rb,sdaDef.getSdaType()));
                        columnTypeStrList.add("");

                        columnRefNoStrList.add((sdaDef.getSdaRefNo()+10000)+"_0");       
                        columnRefNoStrList.add((sdaDef.getSdaRefNo()+10000)+"_1");

                        columnTitleStrList.add((sdaDef.isRequired() || projBase.getTaskSdaKeyIndex(udaSet) == sdaDef.getSdaRefNo()?"*":"")+sdaDef.getSdaName()+"-"+rb.getString("wm.label.url_sda_address"));
                        columnTitleStrList.add(sdaDef.getSdaName()+"-"+rb.getString("wm.label.url_sda_summary"));                                                        
                    }else{
                        columnTypeStrList.add(getSdaTypeName(rb,sdaDef.getSdaType()));
                        columnRefNoStrList.add(""+(sdaDef.getSdaRefNo()+10000));
                        columnTitleStrList.add((sdaDef.isRequired() || projBase.getTaskSdaKeyIndex(udaSet) == sdaDef.getSdaRefNo()?"*":"")+sdaDef.getSdaName());
                    }

                }else if(fieldCategory == 3){
                    // The UDA handling is the same as for udaSet 0: editable columns only, with
                    // type 9 split into "_0" and "_1".
                    UdaDef udaDef = projAttribute.getProjUda().getUdaDef(udaSet, refNo);

                    if(udaDef.allowEdit(user)){
                        if(udaDef.getUdaType() == 9){
                            columnTypeStrList.add(getUdaTypeName(rb,udaDef.getUdaType()));
                            columnTypeStrList.add("");

                            columnRefNoStrList.add(udaDef.getUdaRefNo()+"_0");       
                            columnRefNoStrList.add(udaDef.getUdaRefNo()+"_1");

                            columnTitleStrList.add((udaDef.isRequired() || projBase.getTaskUdaKeyIndex(udaSet) == udaDef.getUdaRefNo()?"*":"")+udaDef.getUdaName()+"-"+rb.getString("wm.label.url_uda_address"));
                            columnTitleStrList.add(udaDef.getUdaName()+"-"+rb.getString("wm.label.url_uda_summary"));                                                        
                        }else{
                            columnTypeStrList.add(getUdaTypeName(rb,udaDef.getUdaType()));
                            columnRefNoStrList.add(""+udaDef.getUdaRefNo());
                            columnTitleStrList.add((udaDef.isRequired() || projBase.getTaskUdaKeyIndex(udaSet) == udaDef.getUdaRefNo()?"*":"")+udaDef.getUdaName());
                        }
                    }
                }
            }

            if (containsData){
                // objKey defaults to 0 when absent, and update_mode picks which tasks are loaded.
                int objKey = fs.getInt("objKey", 0);
                String updateMode = fs.getValue("update_mode");
                List subTasks = new ArrayList();
                List taskList = new ArrayList();
                List tempTasks = new ArrayList();

                // Mode "more" loads tasks directly under the project when objKey is the project's
                // own key. It then adds the tasks under each work package that topicIF returns for
                // objKey.
                if(updateMode.equals("more")){
                    if(proj.getProjObjKey() == objKey){
                        tempTasks = taskIF.loadTasksByParent(objKey, udaSet);
                            for(int j = 0; j<tempTasks.size(); j++){
                                subTasks.add(tempTasks.get(j));
                            }
                    }

                    taskList = topicIF.getAllSpecWorkPackage(proj, user, false , objKey, false, false, true, true);

                    for(int i = 0; i<taskList.size(); i++){
                        tempTasks = taskIF.loadTasksByParent(((WorkPackage) taskList.get(i)).getWorkPackageKey(), udaSet);
                        for(int j = 0; j<tempTasks.size(); j++){
                            subTasks.add(tempTasks.get(j));
                        }
                    }

                }else if(updateMode.equals("one")){
                    tempTasks = taskIF.loadTasksByParent(objKey, udaSet);
                    for(int j = 0; j<tempTasks.size(); j++){
                        subTasks.add(tempTasks.get(j));
                    }
                }

                Iterator itz = subTasks.iterator();
                while (itz.hasNext()){
                    TaskBase taskBase = (TaskBase)itz.next();

                    // Same filter as in the udaSet 0 branch: not archived, unlocked or manageable,
                    // and state instance key 0 or less.
                    if((!taskBase.isArchived()) && (!taskBase.isLocked() || canManageProj) && taskBase.getStateInstanceKey() <= 0){
                        List childDataStrList = new ArrayList();
                        // Only the empty label cell leads the row; there is no code or created-at
                        // cell, matching the header built with data.
                        childDataStrList.add("");

                        for (ProjAttributeDef projAttributeDef : (LinkedList<ProjAttributeDef>) orderProjAttributeDefList){
                            int fieldCategory = projAttributeDef.getCategory();
                            int refNo         = projAttributeDef.getRefNo();

                            // Cells follow the header's rules: refNo 1007 is the owner ID, 1009 is
                            // blank and 1000 is the formatted BIA value.
                            if(fieldCategory == 1){
                                if(refNo == 1000 || refNo == 1009 || refNo == 1007){
                                    if(refNo == 1000 && !containsData){
                                       continue;
                                    }
                                    
                                    String biaValue = "";
                                    switch (refNo){
                                        case 1007:
                                            biaValue = taskBase.getTaskOwnerID();
                                            break;

                                        case 1009:
                                            biaValue = "";
                                            break;

                                        default:
                                            biaValue = projBia.getBiaDef(refNo).formatBia(taskBase.getBiaValue(refNo));
                                            break;
                                    }

                                    childDataStrList.add(biaValue);
                                }
                                
                            }else if(fieldCategory == 2){
                                // SDA cells mirror the header's visibility filter and type-9
                                // split.
                                SdaDef sdaDef = projAttribute.getProjSda().getSdaDef(udaSet, refNo);

                                if(!sdaDef.appearForSetting()){
                                    continue;
                                }

                                if(sdaDef.getSdaType() == 9){
                                    String sdaValue = taskBase.getSdaValue(sdaDef.getSdaRefNo());
                                    String value_0 = "";
                                    String value_1 = "";
                                    if(sdaValue != null && sdaValue.length() > 0){
                                        int semicolonIndex = sdaValue.indexOf(";");
                                        if(semicolonIndex !=  -1){
                                            value_0 = sdaValue.substring(0, semicolonIndex);
                                            value_1 = sdaValue.substring(semicolonIndex + 1);
                                        }
                                    }

                                    childDataStrList.add(value_0);
                                    childDataStrList.add(value_1);
                                }else{
                                    String sdaValue = taskBase.getSdaValue(sdaDef.getSdaRefNo());
                                    if(sdaDef.getSdaType() == 4){
                                        sdaValue = AppUtil.removePrefixAndSuffixDot(sdaValue);
                                    }else{                                        
                                        sdaValue = sdaDef.formatSda(sdaValue);
                                    }

                                    childDataStrList.add(sdaValue);
                                }

                            }else if(fieldCategory == 3){
                                // UDA cells mirror the header's allowEdit filter, so each row has
                                // one cell per title.
                                UdaDef udaDef = projAttribute.getProjUda().getUdaDef(udaSet, refNo);

                                if(udaDef.allowEdit(user)){
                                    if(udaDef.getUdaType() == 9){
                                        String udaValue = taskBase.getUdaValue(udaDef.getUdaRefNo());
                                        String value_0 = "";
                                        String value_1 = "";
                                        if(udaValue != null && udaValue.length() > 0){
                                            int semicolonIndex = udaValue.indexOf(";");
                                            if(semicolonIndex !=  -1){
                                                value_0 = udaValue.substring(0, semicolonIndex);
                                                value_1 = udaValue.substring(semicolonIndex + 1);
                                            }
                                        }

                                        childDataStrList.add(value_0);
                                        childDataStrList.add(value_1);
                                    }else{
                                        String udaValue = taskBase.getUdaValue(udaDef.getUdaRefNo());

                                        if(udaDef.getUdaType() == 4){
                                            udaValue = AppUtil.removePrefixAndSuffixDot(udaValue);
                                        }else{                                        
                                            udaValue = udaDef.formatUda(udaValue);
                                        }
                                        childDataStrList.add(udaValue);
                                    }
                                }
                            }
                        }

                        // One task row joined into a single line.
                        dataStrList.add(CtuUtil.joinTokens(childDataStrList, comma));
                    }
                }
            }
        }

        // Each header list becomes one separator-joined line, and the data rows are joined with
        // AppConstants.XLS_BR. With no data, dataStr is built from an empty list.
        String styleStr = CtuUtil.joinTokens(columnTypeStrList, comma);
        String snStr = CtuUtil.joinTokens(columnRefNoStrList, comma);
        String nameStr = CtuUtil.joinTokens(columnTitleStrList, comma);
        String dataStr = CtuUtil.joinTokens(dataStrList, AppConstants.XLS_BR);

        fs.put("styleStr", styleStr);
        fs.put("snStr",  snStr);
        fs.put("nameStr", nameStr);
        fs.put("dataStr", dataStr);
        // Stored with a leading ",uda_set=" so the value can be appended directly to a parameter
        // string.
        fs.put("udaSetStr", ",uda_set="+udaSet);      
    }


  /*
   * gets the HRBS tree of the company, cached in the session per domain
   */
  private TreeRoot getHrbsTree(WebContext cont) throws ServerException
  {
    Domain domain = TMWMUtil.getDomain(cont);
    String domainID = domain.getDomainID();
    Company company = TMWMUtil.getCompany(cont);
    // The session lookup is scoped by domain ID; on a miss the tree is loaded by company key and
    // stored, so later calls in the same domain reuse it.
    TreeRoot hrbsTreeRoot = (TreeRoot) session.getAttribute(cont, domainID, "hrbsTreeRoot");
    if (hrbsTreeRoot == null)
    {
      hrbsTreeRoot = resourceIF.getHRBSTree(company.getCompanyKey());
      session.setAttribute(cont, domainID, "hrbsTreeRoot", hrbsTreeRoot);
    }
    return hrbsTreeRoot;
  }

  /*
   * gets task index key
   * attention, udaSdaType determines csv/xls column style of this column
   */
  private String getTaskIndexKey(Project proj, CtuResourceBundle rb, int[] udaSdaType)
  {
    // The project's task key index picks the attribute that names the task key column. A UDA
    // matches on its refNo directly, and an SDA matches when refNo + 10000 equals the index; for
    // example, SDA refNo 5 matches index 10005.
    int taskKeyIndex = proj.getProjBase().getTaskKeyIndex(0);

    List<UdaDef> udaDefList = proj.getProjAttribute().getUdaOrder(0);
    List<SdaDef> sdaDefList = proj.getProjAttribute().getSdaOrder(0);

    for (UdaDef uda : udaDefList)
    {
      if (uda.getRefNo() == taskKeyIndex)
      {
        // Java has no out parameters, so the attribute type goes back through the caller's
        // one-element array, which the caller reads right after this call.
        udaSdaType[0]=uda.getUdaType();

        return uda.getUdaName();
      }
    }
    for (SdaDef sda : sdaDefList)
    {
      if (sda.getRefNo() + 10000 == taskKeyIndex)
      {
        udaSdaType[0]=sda.getSdaType();

        return sda.getSdaName();
      }
    }

    // When no attribute matches, the column gets type 2 and the bundle label for the default key
    // column.
    udaSdaType[0]= 2;
    return rb.getString("wm.label.task.bia_1000");
  }

  /*
   * finds archived task and its descendants
   */
  private void findArchivedNode(List<TreeNode> nodes, HashSet<Integer> archivedNodes,
                               boolean parentArchived)
  {
    // Depth-first walk: a node is collected if its own flag is exactly "Y" or if an ancestor was
    // collected, because children are always visited with parentArchived true.
    for(TreeNode node : nodes)
    {
      TaskBase task = (TaskBase) node.getValue();
      if(!task.getIsArchivedFlag().equals("Y") && parentArchived == false)
      {
        continue;
      }

      // Skipping keys already collected keeps a subtree from being walked twice when the list
      // passed in also holds nodes that were reached through their parents.
      if(archivedNodes.contains(task.getTaskObjKey()) == true)
      {
        continue;
      }

      // The key must be added before recursing so that the whole subtree is marked under this
      // node.
      archivedNodes.add(task.getTaskObjKey());

      findArchivedNode(node.getChildren(), archivedNodes, true);
    }
  }

  /*
   * filters node list with 'is archived' flag
   */
  private List<TreeNode> filterNodeList(List<TreeNode> nodes)
  {
    // Two passes: collect the keys of archived tasks and their subtrees, then keep the remaining
    // nodes in their original order. For example, if A is live, its child B is archived and B's
    // child C is live, only A is kept.
    HashSet<Integer> archivedNodes = new HashSet<Integer>();
    findArchivedNode(nodes, archivedNodes, false);

    List<TreeNode> output = new ArrayList<>();
    for(TreeNode node : nodes)
    {
      final TaskBase task = (TaskBase) node.getValue();
      if(archivedNodes.contains(task.getTaskObjKey()) == true)
      {
        continue;
      }
      output.add(node);
    }

    return output;
  }

  private int notArchivedCount(List<TaskBase> taskList)
  {
    // Counts tasks whose flag is anything but "Y"; the export uses it to decide whether a node
    // still has live children.
    int count = 0;
    for (TaskBase task : taskList)
    {
      if (false == task.getIsArchivedFlag().equals("Y"))
      {
        count++;
      }
    }
    return count;
  }

  @Override
  public void composeResourceManagementColumnNameAndExplainToString(WebContext cont,
                                                              FormSetting formSetting,
                                                              Project proj, int bOwnTask,
                                                              Company c, TaskContainer taskContainerOfCurrentWp,
                                                              User loginUser) throws ServerException
  {
    CtuResourceBundle rb = loginUser.getResourceBundle();

    proj.getProjBase();
    ProjBia projBia = proj.getProjBia();
    // The bundle is set on ProjBia so that its labels follow the login user's locale.
    projBia.setResourceBundle(rb);

    // Super users can manage the project, and so can any user whose ID appears in the team's
    // manageable members list.
    boolean manageProjNow = loginUser.isSuperUser();

    if (!manageProjNow)
    {
      for(User u : proj.getProjTeam().getCanManageMembers())
      {
        if(u.getUserID().equals(loginUser.getUserID()))
        {
          manageProjNow = true;
        }
      }
    }

    formSetting.containsKey("containsData");

    rb.getString("wm.label.csv_at");

    // The tree and the task list come from the session's cached ProjectPath. The proj argument
    // supplies ProjBia, the attribute order and the team used to find resource types.
    ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, false);

    Project project = pp.getProject();
    TreeRoot treeRoot = project.getTreeRoot();

    // The type, reference and title lists become three header rows. Each starts with a label cell
    // followed by the code and task key entries, and every later column adds one entry to all
    // three, so the rows stay aligned cell by cell.
    List<String> columnTypeStrList = new ArrayList<String>(); // csv type number
    columnTypeStrList.add(rb.getString("wm.label.csv_column_style"));
    columnTypeStrList.add(rb.getString("wm.label.csv_number"));

    List<String> columnRefNoStrList = new ArrayList<String>(); // csv column number
    columnRefNoStrList.add(rb.getString("wm.label.csv_sn") + AppConstants.BATCH_EXCEL_CONST_SN);
    columnRefNoStrList.add(String.valueOf(10101010));

    int taskKeyIndex = project.getProjBase().getTaskKeyIndex(0);
    columnRefNoStrList.add(String.valueOf(taskKeyIndex));

    int[] udaSdaType = new int[1];
    List<String> columnTitleStrList = new ArrayList<String>(); // csv column title
    columnTitleStrList.add(rb.getString("wm.label.csv_column_name"));
    columnTitleStrList.add("*" + rb.getString("wm.label.csv_code"));
    columnTitleStrList.add("*" + getTaskIndexKey(project, rb, udaSdaType));

    // The style of the task key column comes from the attribute type that getTaskIndexKey wrote
    // into udaSdaType.
    columnTypeStrList.add(rb.getString("sda_type." + udaSdaType[0]));

    // csv data
    List<String> dataStrList = new ArrayList<String>();
    // Filter archived data Node.
    List<TreeNode> nodeList = null;

    // filterNodeList drops every node flagged "Y", so each kept node passes the flag check below
    // and adds one row. As a result, data.get(i) always matches nodeList.get(i) in the marker loop
    // further down.
    nodeList         = filterNodeList( treeRoot.getAllNodesInOrder() );

    List<TaskBase> taskList = project.getTasks();

    HRBSRoot hrbsTree = (HRBSRoot)getHrbsTree(cont);
    int projObjKey = project.getProjObjKey();
    // Resource usage for all project tasks is fetched once and keyed by task object key, so the
    // row loop only needs map lookups.
    Map<Integer , TaskResourceUsage > taskKeyM2TaskRU = resourceIF.getTaskKeyM2TaskResourceUsage(c , hrbsTree , projObjKey , taskList);

    // resource utilization mapping.
    ArrayList<String> columns = new ArrayList<String>();
    // Keys used in each row map: index 0 is the task object key, 1 the WBS code, 2 the name under
    // the task key label, and 3 the owner.
    columns.add(rb.getString("wm.label.task.bia_1013"));
    columns.add("*" + rb.getString("wm.label.csv_code"));
    columns.add(getTaskIndexKey(project, rb, udaSdaType));
    columns.add(rb.getString("wm.label.task.bia_1007"));

    ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();

    Map<Integer , String> codeMap = project.getWbsCodeMap();
    HashSet<String> extra = new HashSet<String>();
    // rcsl name --> rcsl key
    HashMap<String, String> rcSlNameAndRcSlObjKeyMap = new HashMap<String , String>();
    int i = 0;
    for (TreeNode n : nodeList)
    {
      TaskBase temp = (TaskBase) n.getValue();
      if (false == temp.getIsArchivedFlag().equals("Y"))
      {
        HashMap<String, String> row = new HashMap<String, String>();
        row.put(columns.get(0), String.valueOf(temp.getTaskObjKey()));
        row.put(columns.get(1), codeMap.get(temp.getTaskObjKey()));
        row.put(columns.get(2), temp.getName());
        String taskOwner = "";
        // An owner key of 0 means no owner, which gives an empty cell; otherwise the cell reads
        // "name (id)".
        if (temp.getTaskOwnerKey() == 0)
        {
          taskOwner = "";
        }
        else
        {
          taskOwner = temp.getTaskOwnerName() + " (" + temp.getTaskOwnerID() + ")";
        }
        row.put(columns.get(3), taskOwner);
        // resource columns take out from taskKeyM2TaskRU map.
        TaskResourceUsage rs = taskKeyM2TaskRU.get(temp.getTaskObjKey());
        List<TaskResourceUsage.RUByResourceCategory> rcList = rs.getRUByResourceCategories();
        int j = 0;
        for(TaskResourceUsage.RUByResourceCategory rc : rcList)
        {
          ResourceUsage estRU = rc.getEstimatedResourceUsage();
          // Each category becomes an "rc/sl" key, such as rcObjKey 3 and slObjKey 7 giving "3/7".
          // The HRBS tree turns that key into the display name under which the category's
          // man-hours are stored in the row.
          String rcslKey = String.format("%d/%d", estRU.getRcObjKey(),
                                         estRU.getSlObjKey());
          String keyHrbsTree = hrbsTree.getRcSlNameByRcSlObjKeys(rcslKey, rb);
          rcSlNameAndRcSlObjKeyMap.put(keyHrbsTree, rcslKey);
          String value = String.valueOf(rc.getManHours());
          extra.add(keyHrbsTree);
          row.put(keyHrbsTree, value);
          j++;
        }
        data.add(row);
        i++;
      }
    }

    int index = 0;
    // The "0/0" pair resolves to the general column. It is always the first resource column, and
    // its reference number is "0/0".
    String general = hrbsTree.getRcSlNameByRcSlObjKeys("0/0", rb);
    ArrayList<String> extraTwo = new ArrayList<String>();
    extraTwo.add(general);
    columnTitleStrList.add(general);
    // Maps each resource column name to its rc/sl key: "0/0" for the general column plus every
    // pair seen in task usage.
    HashMap<String, String> columnRef= new HashMap<>();

    columnRef.put(general, "0/0");
    rcSlNameAndRcSlObjKeyMap.forEach(
      (key, value) -> {
        columnRef.put(key, value);
      }
    );
    columnRefNoStrList.add("0/0");

    ProjAttribute pa = proj.getProjAttribute();

    pa.getAllAttributeOrder(bOwnTask);

    ArrayList<HumanResourcesTypeMini> moreColumnRefNoTitleData = new ArrayList<HumanResourcesTypeMini>();

    // Resource columns after the general one come from the team's human resource types, not from
    // the usage map. The set of columns is therefore the same whether or not any task uses a given
    // resource.
    ProjResource projResource = resourceIF.getProjResource(rb , proj.getProjTeam());

    List<ProjResource.HumanResourcesType> hrtList = projResource.getHumanResourcesTypes();

    for(ProjResource.HumanResourcesType hrt : hrtList) {
      // ignore special  0/0 (total)
      if (hrt.getRcObjKey() == 0 ) continue;
      HumanResourcesTypeMini unitBean = new HumanResourcesTypeMini();
      String rcslKey = String.format("%d/%d", hrt.getRcObjKey(), hrt.getSlObjKey());
      unitBean.setRcslKey(rcslKey);
      unitBean.setDisplayName(hrt.getDisplayName());
      moreColumnRefNoTitleData.add(unitBean);
      unitBean = null;
    }

    index = 0;

     // column types of the resource columns
    columnTypeStrList.add(rb.getString("wm.label.task.bia_type.8"));
    for ( HumanResourcesTypeMini unitBean : moreColumnRefNoTitleData )
    {
      columnTypeStrList.add(rb.getString("wm.label.task.bia_type.8"))  ;
      columnRefNoStrList.add(unitBean.getRcslKey());
      columnTitleStrList.add(unitBean.getDisplayName());

      extraTwo.add(unitBean.getDisplayName());
    }

    // Marker string built from three UTF-8 bytes. It replaces the hour values in every resource
    // column of summary and milestone rows.
    byte[] bytes = new byte[]{ (byte)0xE2, (byte)0x96, (byte)0xB2 };
    String triangle = new String(bytes, Charset.forName("UTF-8"));

    int len = nodeList.size();

    for (i = 0; i < len; i++)
    {
      try
      {
        TreeNode node = nodeList.get(i);
        TaskBase task = (TaskBase) node.getValue();

        // A row counts as a summary row when at least one child is not archived, and as a
        // milestone when its flag is "Y". If a node throws, its row stays as built and the loop
        // moves on to the next node.
        if (notArchivedCount(node.getChildrenValues()) > 0 || task.getIsMilestoneFlag().equals("Y"))
        {
          // node with not archived children (summary node)
          // or current node is milestone node
          for (String e : extraTwo)
          {
            data.get(i).put(e, triangle);
          }
        }
      }
      catch (Exception e)
      {
      }
    }
    
    for (HashMap<String, String> row : data)
    {
      // Each data row holds an empty serial cell, the WBS code and the name, followed by the
      // resource columns in extraTwo order, matching the title row.
      List<String> childDataStrList = new ArrayList<String>();
      childDataStrList.add(""); // by SN
      childDataStrList.add(row.get(columns.get(1))); // KEY
      childDataStrList.add(row.get(columns.get(2))); // name
      for (i = 0; i < extraTwo.size(); i++)
      {
        String extraColumnKey = extraTwo.get(i);
        String addCol = row.get(extraColumnKey);
        String[] extraArray =  extraColumnKey.split("/");

        // Row keys are HRBS names while the titles are team display names. If the lookup misses
        // and the title has exactly one "/", it is retried with spaces trimmed around it, so "A /
        // B" finds a row key "A/B".
        if(addCol == null && extraArray.length == 2) {
          // retry with the spaces around "/" trimmed
          String keyA = extraArray[0].trim();
          String keyB = extraArray[1].trim();
          String keyAB = String.format("%s/%s", keyA, keyB);
          addCol = row.get(keyAB);
        }

        // A task with no usage for a resource column gets an empty cell.
        if (addCol == null)
        {
          addCol = "";
        }

        childDataStrList.add(addCol);
      }

      // Cells are joined with XLS_INPUT_COMMA here, and rows are joined with XLS_BR in dataStr
      // below.
      dataStrList.add(CtuUtil.joinTokens(childDataStrList, AppConstants.XLS_INPUT_COMMA));
    }

    // fill string format:
    formSetting.put("styleStr", CtuUtil.joinTokens(columnTypeStrList, AppConstants.XLS_INPUT_COMMA));
    formSetting.put("snStr", CtuUtil.joinTokens(columnRefNoStrList, AppConstants.XLS_INPUT_COMMA));
    formSetting.put("nameStr", CtuUtil.joinTokens(columnTitleStrList, AppConstants.XLS_INPUT_COMMA));
    formSetting.put("dataStr", CtuUtil.joinTokens(dataStrList, AppConstants.XLS_BR));

    // Carries the bOwnTask value as the uda_set setting alongside the four strings.
    formSetting.put("udaSetStr", ",uda_set=" + bOwnTask);
  }

  @Override
  public String transferResourceManagementToXlsBytes(Company c, User loginUser,  FormSetting setting,
                                               ProjectPath pp,  CtuResourceBundle rb) throws ServerException {
    Workbook book = null ;
    FileInputStream fis= null;
    try {
      // The template is read anew on every call and only the in-memory copy is changed. A read
      // failure becomes a ServerException, so no file is written.
      fis = new FileInputStream(contentRootDir+"/common/sample_basic.xls");
      book = WorkbookFactory.create(fis);
    } catch (FileNotFoundException e) {
      logger.warn("~accident~ :"+ e.fillInStackTrace());
      throw new ServerException("default basic excel file is not found!");
    }catch (IOException e) {
      logger.warn("~accident~ :"+ e.fillInStackTrace());
      throw new ServerException("IoException happen in reading  default basic excel file ");
    }finally {
      if(fis!=null ) {
        try {
          fis.close();
          fis=null;
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }

    // Layout: one explanation row per WRITE_RESOURCE_MANAGEMENT_CSV_EXPLAIN entry, then the style,
    // reference and title rows, then the data. With five explanation entries, for example, the
    // style row is 5, the reference row 6, the title row 7, and data starts at row 8.
    Sheet _sheet = book.getSheetAt(0);
    int rowIndex = 0;
    String[] writeTaskCsvExplain = AppConstants.WRITE_RESOURCE_MANAGEMENT_CSV_EXPLAIN;
    for (int i = 0, len = writeTaskCsvExplain.length; i < len; i++) {
      TMServerUtil.addRowDataToSheet(rb.getString(writeTaskCsvExplain[i]), _sheet, rowIndex);
      rowIndex++;
    }
    TMServerUtil.addRowDataToSheet(setting.getValue("styleStr"), _sheet, rowIndex);
    logger.debug("style str = " + setting.getValue("styleStr"));
    rowIndex++;
    TMServerUtil.addRowDataToSheet(setting.getValue("snStr"), _sheet, rowIndex);
    logger.debug("sn str = " + setting.getValue("snStr"));
    rowIndex++;
    TMServerUtil.addRowDataToSheet(setting.getValue("nameStr"), _sheet, rowIndex);
    logger.debug("name str = " + setting.getValue("nameStr"));
    rowIndex++;
    TMServerUtil.addMultiRowDataToSheet(setting.getValue("dataStr"), _sheet, rowIndex);
    logger.debug("data str = " + setting.getValue("dataStr"));


    rowIndex++;
    // The file name combines the user ID with the current time in milliseconds, so repeated
    // exports by the same user get distinct paths.
    String filePath = companyIF.makeExcelFilePath(c, pp.getProjObjKey(),
                                    loginUser.getUserID() + new Date().getTime());

    FileOutputStream fos=null;
    // Write failures are logged and reported as a ServerException; close failures are only logged.
    try{
      fos = new FileOutputStream(filePath);
      book.write(fos);
    }catch (FileNotFoundException e) {
      logger.warn("~accident~ : file not found when output a excel file ",e);
      throw new ServerException("file not found when output a excel file");
    } catch (IOException e) {
      logger.warn("~accident~ : Io Exception happen when output a excel file ", e);
      throw new ServerException("Io Exception happen when output a excel file");
    } finally {
      if(fos!=null ) {
        try {
          fos.close();
          fos=null;
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
    return filePath;
  }

  @Override
  public String transferToXlsBytes(Company c, User loginUser,  FormSetting setting,
                                       ProjectPath pp,  CtuResourceBundle rb) throws ServerException {
    Workbook book = null ;
    FileInputStream fis= null;
    try {
      fis = new FileInputStream(contentRootDir+"/common/sample_basic.xls");
      book = WorkbookFactory.create(fis);
    } catch (FileNotFoundException e) {
      logger.warn("~accident~ :"+ e.fillInStackTrace());
      throw new ServerException("default basic excel file is not found!");
    }catch (IOException e) {
      logger.warn("~accident~ :"+ e.fillInStackTrace());
      throw new ServerException("IoException happen in reading  default basic excel file ");
    }finally {
      // closeQuietly skips a null stream and ignores errors on close.
      IOUtils.closeQuietly(fis);
    }

    Sheet _sheet = book.getSheetAt(0);
    int rowIndex = 0;

    boolean isTaskCsv = false;
    
    // In a three-tier project, an object key equal to the project key marks the top level, which
    // gets the topic explanation; any other key gets the task explanation. Projects that are not
    // three-tier always take the task branch.
    if(pp.getProject().getProjBase().isThreeTier() ){
        if(pp.getProjObjKey() == pp.getObjKey()){
          // is topic  
          isTaskCsv = false;
        }else{
          // is task csv
          isTaskCsv = true;
        }
    }else{
      // two or one tier
      isTaskCsv = true;
    }    
    
    if(isTaskCsv ){
      rowIndex = 0;
      String[] writeTaskCsvExplain = AppConstants.WRITE_TASK_CSV_EXPLAIN;
      if(!pp.getProject().getProjBase().isThreeTier()){
          // Projects that are not three-tier use the _FOR_COMPLETE explanation keys instead.
          writeTaskCsvExplain = AppConstants.WRITE_TASK_CSV_EXPLAIN_FOR_COMPLETE;
      }

      for (int i = 0; i < writeTaskCsvExplain.length; i++) {
        // Bundle keys here are each explanation entry plus the XLS_MSG_DEFINITION suffix, whereas
        // the resource management export uses the entries as they are.
        TMServerUtil.addRowDataToSheet(rb.getString(writeTaskCsvExplain[i] + AppConstants.XLS_MSG_DEFINITION), _sheet, rowIndex);
        rowIndex++;
      }
      TMServerUtil.addRowDataToSheet(setting.getValue("styleStr"), _sheet, rowIndex);
      logger.debug("style str = " + setting.getValue("styleStr"));
      rowIndex++;
      TMServerUtil.addRowDataToSheet(setting.getValue("snStr"), _sheet, rowIndex);
      logger.debug("sn str = " + setting.getValue("snStr"));
      rowIndex++;
      TMServerUtil.addRowDataToSheet(setting.getValue("nameStr"), _sheet, rowIndex);
      logger.debug("name str = " + setting.getValue("nameStr"));
      rowIndex++;
      TMServerUtil.addMultiRowDataToSheet(setting.getValue("dataStr"), _sheet, rowIndex);
      logger.debug("data str = " + setting.getValue("dataStr"));

      rowIndex++;
    }else{

      rowIndex = 0;
      for (int i = 0; i < AppConstants.WRITE_TOPIC_CSV_EXPLAIN.length; i++) {
        TMServerUtil.addRowDataToSheet(rb.getString(AppConstants.WRITE_TOPIC_CSV_EXPLAIN[i] + AppConstants.XLS_MSG_DEFINITION), _sheet, rowIndex);
        rowIndex++;
      }
      // The topic branch writes the same four rows in the same order, only without debug logging.
      TMServerUtil.addRowDataToSheet(setting.getValue("styleStr"), _sheet, rowIndex);
      rowIndex++;
      TMServerUtil.addRowDataToSheet(setting.getValue("snStr"), _sheet, rowIndex);
      rowIndex++;
      TMServerUtil.addRowDataToSheet(setting.getValue("nameStr"), _sheet, rowIndex);
      rowIndex++;
      TMServerUtil.addMultiRowDataToSheet(setting.getValue("dataStr"), _sheet, rowIndex);
      rowIndex++;
    }


    // Output path and error handling are the same as in the resource management export: the path
    // is returned even if writing fails.
    String filePath = companyIF.makeExcelFilePath(c, pp.getProjObjKey(),
                                                  loginUser.getUserID() + new Date().getTime());

    FileOutputStream fos=null;
    try{
      fos = new FileOutputStream(filePath);
      book.write(fos);
    }catch (FileNotFoundException e) {
      logger.warn("~accident~ : file not found when output a excel file ",e);
      throw new ServerException("file not found when output a excel file");
    } catch (IOException e) {
      logger.warn("~accident~ : Io Exception happen when output a excel file ", e);
      throw new ServerException("Io Exception happen when output a excel file");
    } finally {
      IOUtils.closeQuietly(fos);
    }
    return filePath;
  }

  @Override
  public void updateCheckStatus(List<ProjectBase> lastResultProjList,
                         String[] checkedProjKeys, Map checkStatus) {
    // Every project in the last result is first set to false, then each submitted key is set to
    // true. Because of this order, a project that is both listed and checked ends up true.
    int projKey = 0;
    if (lastResultProjList != null) {
      for (int i = 0; i < lastResultProjList.size(); i++) {
        try {
          // A project that throws while its key is read is treated as key 0 and skipped.
          projKey = lastResultProjList.get(i).getProjObjKey();
        } catch (Exception e) {
          projKey = 0;
        }
        if (projKey == 0) {
          continue;
        }
        checkStatus.put(projKey, false);
      }
    }
    if (checkedProjKeys != null) {
      for (int i = 0; i < checkedProjKeys.length; i++) {
        try {
          // Keys that can't be parsed become 0 and are skipped; for example, "12" sets 12 to true
          // and "abc" changes nothing. Keys are stored as boxed Integers.
          projKey = Integer.valueOf(checkedProjKeys[i]).intValue();
        } catch (Exception e) {
          projKey = 0;
        }
        if (projKey == 0) {
          continue;
        }
        checkStatus.put(projKey, true);
      }
    }
  }


    @Override
    public List sortProjMembersByUserID(List projMembersList) {
        HashMap idToProjMemberMap = new HashMap();
        List ViewAllMembers = new LinkedList();

        //====================================================================================================
        // e.g. memberList data : [u01, u10, u02, u20, U30, U1, u2, U3, u2, u02, U03, u03]
        //====================================================================================================
        if (projMembersList == null || !(projMembersList.size() > 0)) {
            return ViewAllMembers;
        } else {
            // filter repetitive items
            for (int i = 0; i < projMembersList.size(); i++) {
                ProjMember member = (ProjMember) projMembersList.get(i);
                String userID = member.getId();
                if (idToProjMemberMap.containsKey(userID) == false) {
                    idToProjMemberMap.put(userID, member);
                }
            }

            // Sort by user id
            String[] userIDs = new String[idToProjMemberMap.size()];
            Set keySets = idToProjMemberMap.keySet();
            Iterator it = keySets.iterator();
            int countIndex = 0;
            while (it.hasNext()) {
                String userID = (String) it.next();
                userIDs[countIndex++] = new String(userID);
            }
            Arrays.sort(userIDs, String.CASE_INSENSITIVE_ORDER);

            for (int i = 0; i < userIDs.length; i++) {
                String userID = userIDs[i];
                ProjMember user = (ProjMember) idToProjMemberMap.get(userID);
                ViewAllMembers.add(user);
            }
        }
        return ViewAllMembers;
    }

    @Override
    public int importMPPFile(Company company, User user, FormSetting fs, CtuResourceBundle rb)
            throws ServerException, ValidationException {
        logger.debug("start to import mpp file ...");

        // business validation
        if (!canCreateProject(user)) {
            logger.warn("user " + user.getUserKey() + " has no auth to create projects");
            throw new AccessViolationServerException(
                    "user " + user.getUserKey() + " has no auth to create projects");
        }

        int companyKey = company.getCompanyKey();
        ImportMppIF inst;
        ValidationException ve = new ValidationException();
        BasicValidation.validateEmpty(fs, "proj_name", false, ve);

        BasicValidation.validateLong(fs, "budget", true, ve);
        processDate(fs, "authorized_at", null, 0, true, ve);

        if (fs.containsKey("proj_owner_id")) {
            String ownerID = ((String) fs.getValue("proj_owner_id")).trim();
            User owner = user;
            owner = userIF.getUserByUserID(company, ownerID);
            if (owner == null) {
                ve.addMessage("msg.validation.invalid_proj_owner_id");
                fs.markLabel("proj_owner_id");
            }
        }
        checkProjectIdIsSingle(ve, fs, companyKey);

        if (ve.hasMessage()) {
            throw ve;
        }

        inst = new MppToNewProject(companyKey, fs, user, getEnabledUdasetAllConstraint(company, "N"), rb);
        inst.read();
        inst.save();

        ProjIndexBuilder _task = new ProjIndexBuilder(company.getDomainId(),
                company.getCompanyId(), inst.getProject().getProjObjKey());
        _task.run();
        return inst.getProject().getProjObjKey();
    }

    @Override
    public void checkProjectIdIsSingle(ValidationException ve, FormSetting fs, int companyKey)
            throws ServerException {
        String projID = ((String) fs.getValue("proj_id")).trim();
        if (projID.length() > 0 && !isProjIdSingle(projID, companyKey, 0)) {
            ve.addMessage("msg.validation.proj_id_does_not_repeat");
            fs.markLabel("proj_id");
        }
    }
    @Override
    public List getProjectElementsBySequence(Company company, ProjectPath pp) throws ServerException {

        List result = new LinkedList();
        result.add(pp.getProject().getProjObjKey());

        List topics = pp.getProject().getTreeRoot().getNodeTree();
        List docTopics = pp.getProject().getDocHoldingTreeRoot().getNodeTree();
        topics.addAll(docTopics);

        List tasks = taskIF.loadTasksByProject(pp.getProjObjKey(), 0);
        boolean isThreeTier = pp.getProject().getProjBase().isThreeTier();

        for (int i = 0; tasks != null && i < tasks.size() && !isThreeTier; i++) {
            TaskBase task = (TaskBase) tasks.get(i);
            Integer taskKey = task.getTaskObjKey();
            result.add(taskKey);
        }

        // then check task placement:
        for (int i = 0; i < topics.size() && isThreeTier; i++) {
            TreeNode topic = (TreeNode) topics.get(i);
            int iTopicKey = topic.getNodeKey();
            result.add(iTopicKey);

            for (int j = 0; j < tasks.size(); j++) {
                TaskBase task = (TaskBase) tasks.get(j);
                int iParentKey = task.getParentObjKey();
                int iTaskKey = task.getTaskObjKey();
                if (iTopicKey == iParentKey) {
                    result.add(iTaskKey);
                }
              }
        }

        return result;
    }

    private boolean isProjIdSingle(String projId, int compayKey, int projKey) {
        int duplicateProjCount = financeProjectDao.findProjectsWithId(compayKey, projKey, projId);
        return duplicateProjCount == 0;
    }
    @Override
    public void resetProjTeamByProjectKey(Company company, int projObjKey) throws ServerException {
        int companyKey = company.getCompanyKey();
        Project cachedProj = getCachedProject(companyKey, projObjKey);
        if (cachedProj != null) {
            removeCachedProjTeam(projObjKey);
            ProjTeam projTeam = getProjTeam(company, projObjKey);
            ProjAttribute projAttr = getProjAttribute(company, cachedProj.getProjBase(), projTeam);
            cachedProj.setProjTeam(projTeam);
            cachedProj.setProjAttribute(projAttr);
        }
    }

    @Override
    @Deprecated
    public List<ProjSubTeamBase> getSubteamList(int projObjKey) {
        return ProjSubTeamDao.loadProjSubTeams(projObjKey);
    }

    @Override
    public List<ProjSubTeamBase> getAllCompanySubteamList(int companyKey) {
        return ProjSubTeamDao.loadAllCompanyProjSubTeams(companyKey);
    }
    @Override
    public List<ProjSubTeamMember> getMembersOfSubteam(int subteamKey) {
        return ProjSubTeamDao.loadProjSubTeamMembers(subteamKey);
    }

    @Override
    public void getAllObjKeysOnThisProject(Project project, User user, List parentObjKeys, int companyKey, int udaSet,
            boolean canMange) throws ServerException {

        boolean checkTopicAccess = project.getProjBase().checkTopicAccess();
        boolean checkTaskAccess = project.getProjBase().checkTaskAccess();
        Integer projKey = project.getProjObjKey();
        TreeRoot treeRoot = project.getTreeRoot();
        parentObjKeys.add(projKey + "");
        List nodeList = treeRoot.getAllNodesInOrder();
        Iterator nodeIt = nodeList.iterator();
        while (nodeIt.hasNext()) {
            boolean canAddParentKey = true;
            TreeNode treeNode = (TreeNode) nodeIt.next();
            TopicBase topicBase = (TopicBase) treeNode.getValue();
            Integer parentObjKey = topicBase.getTopicObjKey();
            if (checkTopicAccess && !canMange) {
                boolean isInAccess = topicBase.inAccessList(user);
                if (!isInAccess) {
                    canAddParentKey = false;
                } else {
                    List childrenList = treeRoot.getTreeNodeChain(parentObjKey);
                    Iterator childrenIt = childrenList.iterator();
                    while (childrenIt.hasNext() && canAddParentKey == true) {
                        TreeNode parentTreeNode = (TreeNode) childrenIt.next();
                        TopicBase topicBaseParent = (TopicBase) parentTreeNode.getValue();
                        boolean isInAccessList = topicBaseParent.inAccessList(user);
                        if (!isInAccessList) {
                            canAddParentKey = false;
                        }
                    }
                }
            }
            if (canAddParentKey) {
                parentObjKeys.add(parentObjKey + "");
            }
        }
        List taskList = taskIF.findTasksByUdaSetAndParentKeys(companyKey, projKey, udaSet, parentObjKeys);
        Iterator taskIt = taskList.iterator();

        while (taskIt.hasNext()) {
            boolean canAddParentKey = true;
            TaskBase taskBase = (TaskBase) taskIt.next();
            Integer parentObjKey = taskBase.getTaskObjKey();
            if (checkTaskAccess && !canMange) {
                boolean isInAccess = taskBase.inAccessList(user);
                if (!isInAccess) {
                    canAddParentKey = false;
                }
            }
            if (canAddParentKey) {
                parentObjKeys.add(parentObjKey + "");
            }
        }
    }

    @Override
    public ProjectBase getCompanyDocCenter(int companyKey) {
        return ProjectDao.loadDocCenter(companyKey);
    }

    @Override
    public void calProjMember(Company company, List<ProjMember> projectMembers, ProjMember projOwner,
            HashMap sumMember, HashMap activeMember, HashMap suspendedMember) {
        if (projectMembers == null || projectMembers.isEmpty()) {
            return;
        }
        for (ProjMember pm : projectMembers) {
            for (User u : pm.getUsers()) {
                sumMember.put(u.getUserKey() + "", u.getUserKey() + "");

                if (u.isArchived()) { // 탈퇴한회원
                    suspendedMember.put(u.getUserKey() + "", u.getUserKey() + "");
                }

                if (u.isSuspended() || projOwner == null || projOwner.getMemberKey() == u.getUserKey()) {// suspended members and the owner are not counted as active; without an owner nobody is
                    continue;
                }

                if (u.isActive()) { // 활성회원
                    activeMember.put(u.getUserKey() + "", u.getUserKey() + "");
                }
            }
        }
    }

    private HashSet<Integer> getNonArchiveTaskObjKey(Project project) {
        HashSet<Integer> taskObjKeys = new HashSet<Integer>();
        LinkedList<Integer> q = new LinkedList<Integer>();
        q.add(project.getProjObjKey());
        while(!q.isEmpty()) {
            int curSize = q.size();
            while(curSize > 0) {
                int parentObjKey = q.poll();
                for(TaskBase task:project.getTasks()) {
                    if(task.getParentObjKey() == parentObjKey && !task.isArchived()) {
                        q.add(task.getTaskObjKey());
                        taskObjKeys.add(task.getTaskObjKey());
                    }
                }
                curSize--;
            }

        }
        return taskObjKeys;
    }

    private HashSet<Integer> getArchivedTaskObjKey(Project project) {
        HashSet<Integer> taskObjKey = new HashSet<Integer>();
        HashSet<Integer> nonArchived = getNonArchiveTaskObjKey(project);
        for(TaskBase task: project.getTasks()) {
            if(!nonArchived.contains(task.getTaskObjKey())) {
                taskObjKey.add(task.getTaskObjKey());
            }
        }

        List<Integer> archivedTaskObjKeys = TaskDao.getArchivedTaskObjKeyInProject(project.getProjObjKey());
        for(Integer task:archivedTaskObjKeys) {
            if(!taskObjKey.contains(task)) {
                taskObjKey.add(task);
            }
        }
        return taskObjKey;
    }
    // checks that the values of the constrained fields are not used by another unarchived item of the project
    @Override
    public boolean validateUniqueConstraint(int companyKey, Project proj, CtuResourceBundle rb, List<Integer> objKeys, String[] udaValues , String[] sdaValues, String constraints, int uda_set, String topic_summary, List errKey, List composedKey)
            throws ServerException {
        boolean isPass = false;//success
        if (constraints.equals("")) {
            return true;
        }

        if (udaValues == null) {
            throw new ServerException("UdaEnabled object is NULL!!");
        }
        HashMap refNoToNameMap = makeXdaRefNotoXdaName(proj, uda_set);
        int refNo = -1;
        List constraints_str = CtuUtil.makeTokens(constraints, ",");
        StringBuilder sql = new StringBuilder();

        StringBuilder compose = new StringBuilder();
        String xdaName = null;
        String xdaValue = "";
        for(int i= 0; i < constraints_str.size(); i++) {
            String constraint = (String)constraints_str.get(i);
            refNo = -1;
            try {
                refNo = Integer.parseInt(constraint);
            } catch(Exception ex) {
                logger.warn("Parsing constraint failed!!");
                throw new ServerException("Parsing constraint failed!!");
            }

            xdaName = (String) refNoToNameMap.get(constraint);

            xdaValue = "";

            if (ProjBia.isBiaRefNo(refNo)) {
                switch (refNo) {

                    case 2000:
                        if (uda_set == 1){
                            sql.append(" AND topic_summary like '"+dbUtil.escapeSpecialCharacters4LikeCondition(topic_summary)+"' ESCAPE '\\' ");
                            errKey.add("topic_summary");

                            xdaValue = new String(topic_summary);
                        }
                    break;

                    default:
                        break;
                }
            } else if (sdaValues != null && refNo >= 10000) {

                int sdaRefNo = refNo - 10000;
                xdaValue = sdaValues[sdaRefNo];

                sql.append(" AND t.sda"+ sdaRefNo + " like '"+ dbUtil.escapeSpecialCharacters4LikeCondition(xdaValue) +"' ESCAPE '\\' ");
                errKey.add("sda"+sdaRefNo);

            } else {

                xdaValue = udaValues[ProjUda.udaLevelRefNo_2_SeqBasedOnZero(refNo)];

                sql.append(" AND t.uda"+ refNo +" like '"+ dbUtil.escapeSpecialCharacters4LikeCondition(xdaValue) +"' ESCAPE '\\' ");
                errKey.add("uda"+refNo);

            }

            if (xdaValue == null || xdaValue.equals("")) {
                // don't test duplication when any of the constraints are empty
                return true;
            }

            if (compose.length() > 0) {
                compose.append(", ");
            }
            compose.append(taskIF.makeComposedKey(xdaName, xdaValue));
        }
        composedKey.add(compose.toString());

        if(uda_set != 1) {
            sql.append(" AND t.uda_set = "+uda_set);
        }
        if(objKeys != null && objKeys.size() > 0) {
            if(uda_set != 1) {
                sql.append(" AND t.task_obj_key NOT IN( ");
            } else {
                sql.append(" AND t.topic_obj_key NOT IN( ");
            }
            for(int i=0;i < objKeys.size(); i++) {
                if(i>0)
                    sql.append(",");
                sql.append(""+objKeys.get(i));
            }
            sql.append(" ) ");
        }
        sql.append(" AND t.is_archived_flag = 'N' ");
        sql.append(" AND t.proj_obj_key = " + proj.getProjObjKey());

        List lis = new LinkedList();

        if(uda_set != 1) {
            lis = TaskDao.findTasks(companyKey, new Literal(sql.toString()) );
        } else {
            lis = TopicDao.findTopics(companyKey, new Literal(sql.toString()) );
        }
        // found duplication:
        if(lis.size() > 0) {
            isPass = false;
        } else {
            isPass = true;
        }
        return isPass;
    }

    private static String quoteSqlString(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("'", "''");
    }

 
	@Override
	public boolean validateUniqueConstraint2(int companyKey, Project proj,
			CtuResourceBundle rb, List<Integer> objKeys, String[] udaValues, String[] sdaValues,
			String constraints, int uda_set,String topic_summary ,List errKey, List composedKey
			,boolean newArchivedStatus)
			throws ServerException {
		boolean isPass = false;
		HashSet  archivedTaskObjKey = getArchivedTaskObjKey(proj);
		if (constraints.equals(""))
			return true;

		if (udaValues == null) {
			throw new ServerException(
					"UdaEnabled object is NULL!!");
		}
		HashMap refNoToNameMap = makeXdaRefNotoXdaName(proj, uda_set);

		List constraints_str = CtuUtil.makeTokens(constraints, ",");
		StringBuilder sql = new StringBuilder();
		StringBuilder compose = new StringBuilder();
		
		for(Integer objKeyInList : objKeys){
			if(archivedTaskObjKey.contains(objKeyInList) && newArchivedStatus){
				isPass = true;
			}
		}
		
		for (int i = 0; i < constraints_str.size(); i++) {
			String constraint = (String) constraints_str.get(i);
			int refNo = -1;
			try {
				refNo = Integer.parseInt(constraint);
			} catch (Exception ex) {
				logger.warn("Parsing constraint failed!!");
				throw new ServerException(
						"Parsing constraint failed!!");
			}
			
		

			String xdaName = (String) refNoToNameMap.get(constraint);
			String xdaValue = "";
			if ( ProjBia.isBiaRefNo( refNo ) ) {
				int biaRefNo = refNo;
				switch(biaRefNo){
					case 2000:
					if(uda_set == 1){
						sql.append(" AND topic_summary like '"+ dbUtil.escapeSpecialCharacters4LikeCondition( topic_summary ) +"' ESCAPE '\\' ");
						errKey.add( "topic_summary" );
						xdaValue = new String( topic_summary );
					}
					break;
					default:
				} 
			} else 
			if(sdaValues != null && refNo >= 10000 ) {
				int sdaRefNo = refNo - 10000;
				
				xdaValue = sdaValues[sdaRefNo];
				
				sql.append(" AND t.sda" + sdaRefNo + " like '"
						+ dbUtil.escapeSpecialCharacters4LikeCondition(xdaValue) +"' ESCAPE '\\' ");
			
				errKey.add( "sda" + sdaRefNo );
				
			}
			else {
				xdaValue = udaValues[ProjUda.udaLevelRefNo_2_SeqBasedOnZero(refNo)];
				sql.append(" AND t.uda" + refNo + " like '"
						+ dbUtil.escapeSpecialCharacters4LikeCondition(xdaValue) + "' ESCAPE '\\' ");
				 
				errKey.add( "uda" + refNo );
			
			}
			
			if(xdaValue == null || xdaValue.equals("") ) return true;
			
			if ( compose.length() > 0 ) compose.append(", ");
			xdaValue = xdaValue.replaceAll( "^,|,$","" );
			compose.append( taskIF.makeComposedKey( xdaName, xdaValue ) );
			
			
		}
		composedKey.add(compose.toString());

 
		if (uda_set != 1) {
			sql.append(" AND t.uda_set = " + uda_set);
		}

		if (objKeys != null && ((objKeys.size() > 0) || (!archivedTaskObjKey.isEmpty())) ) {
			if (uda_set != 1) {
				sql.append(" AND t.task_obj_key NOT IN( ");
			} else
				sql.append(" AND t.topic_obj_key NOT IN( ");
			for(int i=0 ; i<objKeys.size() ; i++) {
				if(i>0) {
					sql.append(",");
				}
				sql.append(""+objKeys.get(i));
			}
			boolean pushed = (objKeys.size() > 0)?true:false;
			for(int key : (HashSet<Integer>) archivedTaskObjKey){
				if(pushed){
					sql.append(",");
				}
				sql.append(key);
				pushed=true;
			}
			sql.append(" ) ");
		}
		sql.append(" AND t.is_archived_flag = 'N' ");
		sql.append(" AND t.proj_obj_key = " + proj.getProjObjKey());
 
		List lis = new LinkedList();
		if (uda_set != 1) {

			lis = TaskDao.findTasks(companyKey, new Literal(sql.toString()));
		} else {
			lis = TopicDao.findTopics(companyKey, new Literal(sql.toString()));
		}
		 
		for (Object Lis : lis){
			TaskBase base = (TaskBase) Lis;
		}
		 
		if (lis.size() <= 0) {
			isPass = true;
		}

		 
		return isPass;
	}

	// Map<udaRefNo, udaName>
	/**
	 * make uda refNo to uda name
	 */
	@Override
	public HashMap makeUdaRefNotoUdaName(Project proj, int udaSet) {
		HashMap udaRefNotoUdaNameMap = new HashMap();
		ProjUda projUda = proj.getProjUda();
		List taskUdaOrder = projUda.getTaskUdaOrder(udaSet);

		for (int i = 0; i < taskUdaOrder.size(); i++) {
			UdaDef udaDef = (UdaDef) taskUdaOrder.get(i);

			int udaRefNo = udaDef.getUdaRefNo();
			String udaName = udaDef.getUdaName();

			udaRefNotoUdaNameMap.put("" + udaRefNo, udaName);

		}

		return udaRefNotoUdaNameMap;
	}
	
	@Override
	public HashMap makeTopicUdaRefNotoUdaName(Project proj) {
		HashMap udaRefNotoUdaNameMap = new HashMap();
		ProjUda projUda = proj.getProjUda();
		List topicUdaOrder = projUda.getTopicUdaOrder();

		for (int i = 0; i < topicUdaOrder.size(); i++) {
			UdaDef udaDef = (UdaDef) topicUdaOrder.get(i);

			int udaRefNo = udaDef.getUdaRefNo();
			String udaName = udaDef.getUdaName();

			udaRefNotoUdaNameMap.put("" + udaRefNo, udaName);

		}

		return udaRefNotoUdaNameMap;
	}


	// Map<sdaRefNo, sdaName>
	@Override
	public HashMap makeSdaRefNotoSdaName(Project proj, int udaSet) {
		HashMap sdaRefNotoSdaNameMap = new HashMap();
		ProjSda projSda = proj.getProjSda();
		List taskSdaOrder = projSda.getSdaOrder(udaSet);

		for (int i = 0; i < taskSdaOrder.size(); i++) {
			SdaDef sdaDef = (SdaDef) taskSdaOrder.get(i);

			int sdaRefNo = 10000 + sdaDef.getSdaRefNo();
			String sdaName = sdaDef.getSdaName();

			sdaRefNotoSdaNameMap.put("" + sdaRefNo, sdaName);

		}

		return sdaRefNotoSdaNameMap;
	}

	// Map<refNo,name> : uda only for topics, uda and sda for tasks
	@Override
	public HashMap makeXdaRefNotoXdaName(Project proj, int udaSet) {
		HashMap refNotoXdaNameMap = new HashMap();

		if (udaSet == 1) //topic map
		{
			HashMap udaRefNotoUdaNameMap = makeTopicUdaRefNotoUdaName(proj);

			refNotoXdaNameMap.putAll(udaRefNotoUdaNameMap);
		}
		else{
			HashMap udaRefNotoUdaNameMap = makeUdaRefNotoUdaName(proj, udaSet);
			HashMap sdaRefNotoSdaNameMap = makeSdaRefNotoSdaName(proj, udaSet);
			
			refNotoXdaNameMap.putAll(udaRefNotoUdaNameMap);
			refNotoXdaNameMap.putAll(sdaRefNotoSdaNameMap);
		}

		return refNotoXdaNameMap;
	}

	@Override
	public boolean validateCsvTopicsUniqueConstraint(int companyKey,
			Project proj, boolean isCreate, List updateTopicKeys,
			List topicDataInfoList, List udaNumberList, CtuResourceBundle rb,
			ValidationException ve) throws ServerException {
		HashMap conflict = new HashMap();
		HashMap conflictDB = new HashMap();
		boolean isPassUniqueValidation = true;
		topicIF.validateCsvTopicsUnique(companyKey, proj,
				rb, isCreate, updateTopicKeys, topicDataInfoList,
				udaNumberList, conflict, conflictDB);
		StringBuilder errMsg = new StringBuilder();
		String errRowNumStr = rb
				.getString("msg.validation.batch_create_topic");
		String errRepeatStr = rb.getString("msg.validation.data_is_repeat");
		if (conflict.size() > 0 || conflictDB.size() > 0) {
			Set keySet = conflict.keySet();
			Iterator it = keySet.iterator();
			while (it.hasNext()) {
				String compose_data = (String) it.next();
				StringBuilder rowNumList = (StringBuilder) conflict
						.get(compose_data);
				errMsg.append(errRowNumStr + rowNumList + "<br>");
				errMsg.append(compose_data + "!  " + errRepeatStr + "<br>");
			}

			Set keySetDB = conflictDB.keySet();
			Iterator itDB = keySetDB.iterator();
			while (itDB.hasNext()) {
				String compose_data = (String) itDB.next();
				String rowNum = (String) conflictDB.get(compose_data);
				errMsg.append(errRowNumStr + rowNum + "<br>");
				errMsg.append(compose_data + "!  " + errRepeatStr + "<br>");
			}

			String msg = rb.getString("");

			errMsg.append(msg);
			ve.addMessage(errMsg.toString());
			isPassUniqueValidation = false;
		}

		return isPassUniqueValidation;
	}

	@Override
	public List getProjectBaseByToDoList(int companyKey, List toDoList) {
		List result = new LinkedList();
		List record = new LinkedList();
		if (toDoList != null) {
			for (int i = 0; i < toDoList.size(); i++) {
				ToDo td = (ToDo) toDoList.get(i);
				int projObjKey = td.getProjObjKey();
				if (!record.contains("" + projObjKey)) {
					record.add("" + projObjKey);
					ProjectBase pb = getProjectBase(companyKey, projObjKey);
					if (pb != null) {
						result.add(pb);
					} else {
						logger.warn("Project key in to_do is not in projects: "
								+ projObjKey);
					}
				}
			}
		}
		return result;
	}

	@Override
	public void refreshProjSubTeams(ProjectPath pp,	Company company) {
		String trackStepString = "";
		try {
			List subTeamsList = pp.getProjSubTeams();
			Project newProject = getProject(company, pp.getProjObjKey());
			ProjTeam pTeam = newProject.getProjTeam();
			trackStepString += " ; 1";
			Iterator ite = subTeamsList.iterator();
			while (ite.hasNext()) {
				ProjSubTeamBase subTeamBase = (ProjSubTeamBase) ite.next();
				trackStepString += " ; subTeamKey:"
						+ subTeamBase.getProjSubTeamKey();
				List subTeamMembers = taskflowIF.getSubTeamMembers(subTeamBase
						.getProjSubTeamKey());
				trackStepString += " ; subTeamMember numbers:"
						+ subTeamMembers.size();
				Iterator it = subTeamMembers.iterator();
				String mgmtTeamString = "";
				while (it.hasNext()) {
					ProjSubTeamMember subTeamMember = (ProjSubTeamMember) it
							.next();
					mgmtTeamString += subTeamMember.getUserID() + ",";
				}
				if (mgmtTeamString.length() > 0) {
					mgmtTeamString = mgmtTeamString.substring(0,
							mgmtTeamString.length() - 1);
				}
				trackStepString += " ; teamString:" + mgmtTeamString;
				taskflowIF.deleteProjSubTeamMember(subTeamBase
						.getProjSubTeamKey());

				taskflowIF.createSubTeamMember(subTeamBase.getProjSubTeamKey(),
						mgmtTeamString, pTeam);

				 
				trackStepString += " ; finish one subTema refresh!! ";
			}
		} catch (Exception ex) {
			logger.warn("refresh proj subteam member failed", ex.fillInStackTrace());
			logger.warn(trackStepString);
		}

	}
	
	/**
	 * @param  projectBaseList project bases
	 * @param  rb ResourceBundle
	 * @return  map of "projObjKey_udaSet" to label
	 */
	@Override
	public HashMap makeProjKeyAndUdaSetToUdaLabelMap(List projectBaseList, CtuResourceBundle rb) {
		HashMap result = new HashMap();
		if(projectBaseList != null){
			for(int i=0 ; i<projectBaseList.size() ; i++){
				String label1 = rb.getString("wm.label.task_level_1");
				String label2 = rb.getString("wm.label.task_level_2");
				String label3 = rb.getString("wm.label.task_level_3");
				String label4 = rb.getString("wm.label.task_level_4");
				String label5 = rb.getString("wm.label.task_level_6");
				String label6 = rb.getString("wm.label.task_level_7");
				String label8 = rb.getString("wm.label.topic");
				
				ProjectBase pb = (ProjectBase)projectBaseList.get(i);
				if(pb != null){
					int projObjKey = pb.getProjObjKey();
					if(!pb.getTopicLabel().equals("")){
						label8 = pb.getTopicLabel();
					}
					result.put(projObjKey+"_8", label8);
					
					if(!pb.getTaskLabel().equals("")){
						label1 = pb.getTaskLabel();
					}
					result.put(projObjKey+"_1", label1);
					
					if(!pb.getSecondTaskLabel().equals("")){
						label2 = pb.getSecondTaskLabel();
					}
					result.put(projObjKey+"_2", label2);
					
					if(!pb.getThirdTaskLabel().equals("")){
						label3 = pb.getThirdTaskLabel();
					}
					result.put(projObjKey+"_3", label3);
					
					if(!pb.getFourthTaskLabel().equals("")){
						label4 = pb.getFourthTaskLabel();
					}
					result.put(projObjKey+"_4", label4);
					
					if(!pb.getFifthTaskLabel().equals("")){
						label5 = pb.getFifthTaskLabel();
					}
					result.put(projObjKey+"_6", label5);
					
					if(!pb.getSixthTaskLabel().equals("")){
						label6 = pb.getSixthTaskLabel();
					}
					result.put(projObjKey+"_7", label6);
				}
			}
		}
		return result;
	}
	
	/* (non-Javadoc)
	 * @see com.fenmetia.tm.server.ProjectIF#filterQueryConditionProjList(com.fenmetia.tm.data.Company, java.util.List, com.fenmetia.tm.data.User, com.fenmetia.framework.servlet.FormSetting)
	 */
	@Override
	public void filterQueryConditionProjList(Company company, List projList, User user, FormSetting fs)
		throws ServerException
	{
		// input form fields
		boolean checkProjStatus = false;
		boolean checkTeamRole = false;
		boolean fsCanManage = false;
		boolean fsCanWork = false;
		boolean fsCanBrowse = false;
		String fsProjName = fs.getValue("proj_name").trim();
		String fsProjId = fs.getValue("proj_id").trim();

		int queryProjStatus = fs.getInt("proj_status",0); // 1-running, 2-terminated, 3-closed, 0-all
		checkProjStatus = (queryProjStatus > 0)?true:false;
		int fsProjStructureType = fs.getInt("proj_structure_type",0); // 1-flat, 2-hierachical, 0-all
		String fsProjType 		= fs.getValue("proj_type").trim();
		CtuDate fsBeginDate = null;
		CtuDate fsEndDate = null;
		if (fs.getValue("proj_start_date_0").trim().length() > 0){
			fsBeginDate = new CtuDate(fs.getValue("proj_start_date_0").trim());
		 
		}
			
		if (fs.getValue("proj_start_date_1").trim().length() > 0){
			fsEndDate = new CtuDate(fs.getValue("proj_start_date_1").trim());
	
		}
			
		KnowledgeRoot knowledgeRoot = knowledgeIF.getKnowledgeRoot(company, user);
		List queryKnowList = CtuUtil.makeTokens( fs.getValue("knowledges"), ",");
		List allKnowList = new LinkedList();
		if ((queryKnowList != null) && (queryKnowList.size() > 0)) {
			Iterator it = queryKnowList.iterator();
			while (it.hasNext()) {
				String knowledgeKeyStr = (String) it.next();
				int knowledgeKey = Integer.parseInt(knowledgeKeyStr);
				allKnowList.add( ""+knowledgeKey );
				
				List tmpList = new LinkedList();
				TreeNode parentNode = knowledgeRoot.getTreeNode(knowledgeKey);
				knowledgeRoot.getAllChildren(tmpList, parentNode);
				if (tmpList != null && tmpList.size() > 0) {
					for (int i = 0; i < tmpList.size(); i++) {
						TreeNode node = (TreeNode) tmpList.get(i);
						Knowledge knowledge = (Knowledge) node.getValue();
						
						if ( !allKnowList.contains(""+knowledge.getKnowledgeObjKey()) ) allKnowList.add(""+knowledge.getKnowledgeObjKey()); // full list
					}
				}
			} // done with querykn
		} // found queryKnowList
		
		String teamRole = "";
		if(fs.containsKey("team_role") && fs.getValue("team_role").trim().length() > 0){
			checkTeamRole = true;
			teamRole = fs.getValue("team_role").trim();
			if(teamRole.equalsIgnoreCase("manage")){
				fsCanManage = true;
			} else if(teamRole.equalsIgnoreCase("work")){
				fsCanWork = true;
			} else if(teamRole.equalsIgnoreCase("browse")){
				fsCanBrowse = true;
			}
		}

		Iterator it = projList.iterator();
		while (it.hasNext()) { // for each of proj in project list
	 
			ProjectBase projBase = (ProjectBase) it.next();
			
			String projName = (projBase.getProjName()!=null)?projBase.getProjName():"";
			String projId = (projBase.getProjID()!=null)?projBase.getProjID():"";
			int processKey = projBase.getProcessKey();
			if(processKey == 0){
				processKey = taskflowIF.loadDefaultProcessKey(company.getCompanyKey(), projBase.getProjObjKey(), -1);
			}
			String projType = (projBase.getProjType()!=null)?projBase.getProjType():"";
			CtuDate startDate = projBase.getStartCtuDate();
			String knowledgeType = (projBase.getKnowledgeTypes()!=null)?projBase.getKnowledgeTypes():"";
		
			
			boolean isMatched = false; //check status
			
			if ( fsProjName.length() > 0 && projName.indexOf(fsProjName) == -1) { // Not matched
				it.remove(); 
				continue;
			}
	 
			if(fsProjId.length() > 0 && projId.indexOf(fsProjId) == -1){ // Not matched
				it.remove(); 
				continue;
			}
	 
			if ( checkProjStatus ) { //queryProjStatus
				if(
					( queryProjStatus == 1 && projBase.isRunning () ) ||
					( queryProjStatus == 2 && projBase.isTerminated ()) || 
					( queryProjStatus == 3 && projBase.isClosed ())
				) {
					isMatched = true;
				}
				if (!isMatched) {
					it.remove();
					continue;
				}
			}
 
			// projType
	 
			if (fsProjType.length() > 0 && !projType.equalsIgnoreCase(fsProjType) ) {// Not match
				it.remove();
				continue;
 
			} 

			// fsProjStructureType: 1 keeps non-SP projects, 2 keeps SP projects
			
			if (fsProjStructureType == 1 ){
				if (projBase.isSPProject()) {
					it.remove();
					continue;
				}
			} else if (fsProjStructureType == 2 ) {
				if (!projBase.isSPProject()) {
					it.remove();
					continue;
				}
			}
			 
			if (fsBeginDate != null && !fsBeginDate.isOlderOrEqual(startDate)){// Not match
				it.remove();
				continue;
 
			}
			if(fsEndDate != null && !startDate.isOlderOrEqual(fsEndDate)){ /* Not match */
				it.remove();
				continue;
 
			}
			
			if ( queryKnowList != null && queryKnowList.size() > 0 ) {
				//knowledgeType
			 
				if (knowledgeType != null && knowledgeType.length() > 0) {
					List knowTypeList = CtuUtil.makeTokens(knowledgeType, ",");
					Iterator kt = knowTypeList.iterator();
					boolean isRemove = true;
					
					while (kt.hasNext()) { // check to see if matching knowledge
						String knowType = ((String) kt.next()).trim();
	 
						if ( allKnowList.contains(knowType) ) {
							isRemove = false;
							break;
						} 
					}
					
					if (isRemove) {
						it.remove();
						continue;
			 
					} // Not Match
					
				} else { // Not match
 
					it.remove();
					continue;
					
				}
				// found queryKnowList done
			}
			
			if(checkTeamRole){
				String projRoleStr = getProjRoleInProjMember(company,projBase,user);
				if(fsCanManage){
					if(!projRoleStr.equalsIgnoreCase("i") && !projRoleStr.equalsIgnoreCase("m")){
						it.remove();
						continue;
					}
				} else if(fsCanWork){
					if(!projRoleStr.equalsIgnoreCase("w")){
						it.remove();
						continue;
					}
				} else if (fsCanBrowse){
					if(!projRoleStr.equalsIgnoreCase("b")){
						it.remove();
						continue;
					}
				}
			}

		} // DONE FOR EACH PROJ
	}


	@Override
	public void sortProjList(boolean isSortedUp, int indexKey, List projList, User user, Company company) throws ServerException {
		String key = "";
		CtuResourceBundle rb = user.getResourceBundle();
		if (projList == null || projList.size() == 0)
			return;

		// TreeMap orders by the string key, so every sort is lexicographic; dates sort correctly
		// because they become fixed-width yyyyMMdd strings.
		TreeMap treeMap = new TreeMap();

		// The counter is appended to each key so that equal names, dates or roles still give
		// distinct keys and no project overwrites another in the map.
		int repeatI = 0;
		for (Iterator it = projList.iterator(); it.hasNext(); ) {
			ProjectBase proj = (ProjectBase)it.next();
			// For example, names "B" and "A" give keys "B0" and "A1", so ascending order yields A
			// then B.
			if (indexKey == 20000) {
				key = proj.getProjName() + repeatI;
			}
			else if (indexKey == 20001) {
				// An empty ID is keyed as "0" so the project still gets a numeric-looking key.
				String projID = proj.getProjID().isEmpty() ? "0" : proj.getProjID();
				key = projID + repeatI;
			}
			else if (indexKey == 20002) {
				// Sorting uses the localized label text, not the raw status code, so the order
				// depends on the user's resource bundle.
				key = rb.getString("wm.label.proj_status_" + proj.getProjStatus()) + repeatI;
			}
			else if (indexKey == 20049) {
				if (!proj.isSPProject())
					key = rb.getString("wm.label.proj_structure_type_proj") + repeatI;
				else
					key = rb.getString("wm.label.proj_structure_type_sp") + repeatI;
			}
			else if (indexKey == 20003) {
				key = rb.getString("proj_type." + proj.getProjType()) + repeatI;
			}
			else if (indexKey == 20004) {
				// A date whose YYYYMMDD value is 0 counts as unset and becomes "00000000", placing
				// it before every real date in ascending order.
				String dateStr = proj.getStartCtuDate().getYYYYMMDD() != 0 ? proj.getStartCtuDate().toYYYYMMDD() : "00000000";
				key = dateStr + repeatI;
			}
			else if (indexKey == 20005) {
				String dateStr = proj.getEndCtuDate().getYYYYMMDD() != 0 ? proj.getEndCtuDate().toYYYYMMDD() : "00000000";
				key = dateStr + repeatI;
			}
			else if (indexKey == 20006) {
				String _role = "";
				// The owner check comes first, so an owner is labeled owner whatever role
				// computeUserProjRole would report.
				if (user.getUserID().equals(proj.getProjOwnerID())) {
					_role = rb.getString("wm.label.proj_owner");
				} else {
					UserProjRole role = computeUserProjRole(company, proj, user);
					// When none of the three role checks holds, the role text stays empty.
					if (role.canManageOnly())
						_role = rb.getString("wm.label.proj_manager");
					else if (role.canWorkOnly())
						_role = rb.getString("wm.label.proj_work_team");
					else if (role.canBrowseOnly())
						_role = rb.getString("wm.label.proj_guest_team");
				}
				key = _role + repeatI;
			}
			else if (indexKey == 20008) {
				key = proj.getProjOwnerID() + repeatI;
			}
			treeMap.put(key + "\u0000" + repeatI, proj);
			repeatI++;
		}

		// The list is cleared and refilled in place, so it must be modifiable and the caller's
		// reference sees the new order.
		projList.clear();
		if (isSortedUp) {
			for (Iterator it = treeMap.values().iterator(); it.hasNext(); )
				projList.add(it.next());
		}
		else {
			// Inserting each value at position 0 reverses the ascending order, e.g. A, B, C
			// becomes C, B, A.
			for (Iterator it = treeMap.values().iterator(); it.hasNext(); )
				projList.add(0, it.next());
		}
	}

	/**
	 * Returns charts keyed by display slot: 0 topics, 1 first task level, 2 documents, 3 to 5 task
	 * levels two to four, 6 and 7 the last two levels; a slot stays only if its data has a nonzero
	 * count.
	 */
	@Override
	public HashMap<Integer, ResourceChart> getDisplayableProjectProgressPieCharts(WebContext cont, ProjectPath pp) throws ServerException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		CtuResourceBundle rb = user.getResourceBundle();
		Project proj = pp.getProject();
		ProjectBase projBase = proj.getProjBase();
		HashMap<Integer,ResourceChart> ans = new HashMap<Integer, ResourceChart>();
		HashMap<String,Integer> state;
		List<ObjectCountByState> list;
		// Blank custom labels on the project fall back to the bundle's generic labels.
		String topicLabel = (projBase.getTopicLabel().equals("")) ? rb.getString("wm.label.topic") : projBase.getTopicLabel();
		String taskLabel = (projBase.getTaskLabel().equals("")) ? rb.getString("wm.label.task") : projBase.getTaskLabel();
		String taskLabel2 = projBase.getSecondTaskLabel().equals("") ? rb.getString("wm.label.task_level_2") : projBase.getSecondTaskLabel();
		String taskLabel3 = projBase.getThirdTaskLabel().equals("") ? rb.getString("wm.label.task_level_3") : projBase.getThirdTaskLabel();
		String taskLabel4 = projBase.getFourthTaskLabel().equals("") ? rb.getString("wm.label.task_level_4") : projBase.getFourthTaskLabel();
		String taskLabel5 = projBase.getFifthTaskLabel().equals("") ? rb.getString("wm.label.task_level_6") : projBase.getFifthTaskLabel();
		String taskLabel6 = projBase.getSixthTaskLabel().equals("") ? rb.getString("wm.label.task_level_7") : projBase.getSixthTaskLabel();
		String docLabel = rb.getString("wm.label.document");
		String running = rb.getString("wm.label.task_status_running") + "(" + rb.getString("wm.label.task_abbreviation_InProgress") + ")";
		String unBegin = rb.getString("wm.label.task_status_expired_not_begin") + "(" + rb.getString("wm.label.task_abbreviation_LateStart") + ")";
		String unFinish = rb.getString("wm.label.task_status_expired_not_finish") + "(" + rb.getString("wm.label.task_abbreviation_Delay") + ")";
		String future = rb.getString("wm.label.task_status_future") + "(" + rb.getString("wm.label.task_abbreviation_Future") + ")";
		String finish = rb.getString("wm.label.task_status_finish") + "(" + rb.getString("wm.label.task_abbreviation_Complete") + ")";
		boolean isSda = projBase.isGanttEnabled();
		boolean toShow = false;
		Integer previous;
		// Index i of show matches the switch cases below: index 5 is the document flow, the others
		// are task flows by level, and a Gantt project forces index 0 on.
		boolean[] show = { (isSda ? true : projBase.isTaskFlowEnabled(0)), projBase.isTaskFlowEnabled(1), projBase.isTaskFlowEnabled(2), projBase.isTaskFlowEnabled(3), projBase.isTaskFlowEnabled(4), projBase.isDocFlowEnabled(), projBase.isTaskFlowEnabled(6), projBase.isTaskFlowEnabled(7) };
		int i = 0;
		if (isSda) { // Gantt-enabled projects chart the task state statistics
			HashMap hm = statisticsIF.showTaskStateStatisticsOfProject(company, proj);
			if (hm != null){
				// Each key 0 to 4 must be present in the map, since a missing one would unbox
				// null; the chart is built only if some count is nonzero.
				if ( ((Integer)hm.get(4)).intValue() != 0 )
					toShow = true;
				if (((Integer)hm.get(3)).intValue() != 0)
					toShow = true;
				if ( ((Integer)hm.get(2)).intValue() != 0 )
					toShow = true;
				if ( ((Integer)hm.get(1)).intValue() != 0 )
					toShow = true;
				if ( ((Integer)hm.get(0)).intValue() != 0)
					toShow = true;
				if (toShow) {
					state = new HashMap<String, Integer>();
					// Statistics keys map to states as 0 finished, 1 future, 2 delayed, 3 late
					// start, 4 in progress.
					state.put(unFinish,(Integer)hm.get((Integer)2));
					state.put(future,(Integer)hm.get((Integer)1));
					state.put(running,(Integer)hm.get((Integer)4));
					state.put(unBegin,(Integer)hm.get((Integer)3));
					state.put(finish,(Integer)hm.get((Integer)0));
					ResourceChart chart = new ResourceChart(taskLabel,"","");
					chart.makePieChart(state,  false, false, false, 2);
					ans.put(1, chart);
				}
			}
			// Starting the loop at 1 skips case 0, whose slot 1 already holds the Gantt chart or
			// stays empty.
			i = 1;
		}
		int displaySequence = 0;
		for ( ; i < show.length; i++) {
			if (show[i]) {
				toShow = false;
				list = new ArrayList<ObjectCountByState>();
				switch(i) {
				case 0:
					displaySequence = 1;	// 工作
					list = taskReportIF.countTasksByStates(company.getCompanyKey(), proj.getProjObjKey(), i);
          			// The no-state entry is appended to each list, so the size check below runs on
          			// a non-empty list.
          			list.add(taskReportIF.loadNoStateTaskCount(company.getCompanyKey(), proj.getProjObjKey(), i, rb.getString("wm.label.doc.no_state")));
					// A chart placeholder is stored first and is later either filled or removed
					// once the counts are known.
					ans.put(displaySequence, new ResourceChart(taskLabel,"",""));
					break;
				case 1:
					displaySequence = 0;
					list = taskReportIF.countTopicsByStates(company.getCompanyKey(), proj.getProjObjKey());
          			list.add(taskReportIF.loadNoStateTopicCount(company.getCompanyKey(), proj.getProjObjKey(), rb.getString("wm.label.doc.no_state")));
					ans.put(displaySequence, new ResourceChart(topicLabel,"",""));
					break;
				case 2:
					displaySequence = 3;	// 工作
					list = taskReportIF.countTasksByStates(company.getCompanyKey(), proj.getProjObjKey(), i);
          			list.add(taskReportIF.loadNoStateTaskCount(company.getCompanyKey(), proj.getProjObjKey(), i, rb.getString("wm.label.doc.no_state")));
					ans.put(displaySequence, new ResourceChart(taskLabel2,"",""));
					break;
				case 3:
					displaySequence = 4;
					list = taskReportIF.countTasksByStates(company.getCompanyKey(), proj.getProjObjKey(), i);
          			list.add(taskReportIF.loadNoStateTaskCount(company.getCompanyKey(), proj.getProjObjKey(), i, rb.getString("wm.label.doc.no_state")));
					ans.put(displaySequence, new ResourceChart(taskLabel3,"",""));
					break;
				case 4:
					displaySequence = 5;
					list = taskReportIF.countTasksByStates(company.getCompanyKey(), proj.getProjObjKey(), i);
          			list.add(taskReportIF.loadNoStateTaskCount(company.getCompanyKey(), proj.getProjObjKey(), i, rb.getString("wm.label.doc.no_state")));
					ans.put(displaySequence, new ResourceChart(taskLabel4,"",""));
					break;
				case 5:
					displaySequence = 2;	// 文件
					list = taskReportIF.countDocsByStates(company.getCompanyKey(), proj.getProjObjKey());
          			list.add(docIF.loadNoStateDocCount(company.getCompanyKey(), proj.getProjObjKey(), rb.getString("wm.label.doc.no_state")));
					ans.put(displaySequence, new ResourceChart(docLabel,"",""));
					break;
				case 6:
					displaySequence = 6;
					list = taskReportIF.countTasksByStates(company.getCompanyKey(), proj.getProjObjKey(), i);
          			list.add(taskReportIF.loadNoStateTaskCount(company.getCompanyKey(), proj.getProjObjKey(), i, rb.getString("wm.label.doc.no_state")));
					ans.put(displaySequence, new ResourceChart(taskLabel5,"",""));
					break;
				case 7:
					displaySequence = 7;
					list = taskReportIF.countTasksByStates(company.getCompanyKey(), proj.getProjObjKey(), i);
          			list.add(taskReportIF.loadNoStateTaskCount(company.getCompanyKey(), proj.getProjObjKey(), i, rb.getString("wm.label.doc.no_state")));
					ans.put(displaySequence, new ResourceChart(taskLabel6,"",""));
					break;
				}
				if (list.size() != 0) {
					state = new HashMap<String, Integer>();
					for (ObjectCountByState oc : list) {
						if (oc.getTaskCount() != 0)
							toShow = true;
						// Counts sharing a state name are summed, e.g. two entries with the same
						// name and counts 3 and 2 give 5.
						previous = state.put(oc.getStateName(), oc.getTaskCount());
						if (previous != null)
							state.put(oc.getStateName(), oc.getTaskCount() + previous);
					}

					// If every count is zero the placeholder is dropped, so no empty pie is
					// returned.
					if (toShow)
						ans.get(displaySequence).makePieChart(state, false, false, false, 2);
					else
						ans.remove(displaySequence);
				}
			}
		}
		// Without a document flow, chart the required files by upload state
		if (show[5])
			return ans;
		// Files count as uploaded unless isUnfinished holds; e.g. 5 required files with 2
		// unfinished give 3 uploaded and 2 not uploaded.
		List temp = docIF.findRequiredFiles(company.getCompanyKey(), proj.getProjObjKey());
		int unfinishCount = 0;
		// With no required files, slot 2 stays empty.
		if (temp.size() == 0)
			return ans;
		for (Iterator it = temp.iterator(); it.hasNext(); ) {
			Doc d = (Doc)it.next();
			if (d.isUnfinished())
				unfinishCount++;
		}
		state = new HashMap<String, Integer>();

		state.put(rb.getString("wm.label.include_required_doc") + " " + rb.getString("wm.label.doc_file_uploaded"), temp.size() - unfinishCount);
		state.put(rb.getString("wm.label.include_required_doc") + " " + rb.getString("wm.label.doc_file_not_uploaded"), unfinishCount);
		ResourceChart docRChart = new ResourceChart(docLabel,"","");
		docRChart.makePieChart(state, false, false, false, 2);
		// Slot 2 is free here because case 5 only runs when the document flow is enabled.
		ans.put(2, docRChart);
		return ans;
	}

	/**
	 * Appends ",i:mod" for each i from 2 to getMaxUdaSets() - 2 inclusive that ProjUda reports as
	 * a non-default task-level set, e.g. a maximum of 6 checks 2, 3 and 4; mod is 9 when the flag
	 * equals N in any case, otherwise 15, and the flag must not be null.
	 */
	private String getEnabledUdasetAllConstraint(Company company, String isThreeTierFlag) throws ServerException {
		StringBuilder enabledUdasetConstraint = new StringBuilder();
		String modValue = "15";
		if (isThreeTierFlag.equalsIgnoreCase("N"))
			modValue = "9";
		LicenseKey _licenseKey = licenseIF.getLicenseKey(company);
		for (int i = 2, last = _licenseKey.getMaxUdaSets() - 2; i <= last; i++) {
			if (ProjUda.isNonDefaultUdaSetOfTaskLevel(i)) {
				enabledUdasetConstraint.append(",").append(i).append(":").append(modValue);
			}
		}
		return enabledUdasetConstraint.toString();
	}

    
    /*
     *   Expands the user ID fields of a UDA set. The task owner of three-tier projects with
     * task flow is included unless the set is the document set. A field map consists of
     * the following members: NAME, REF_NO and BOSS_REF_NO.
     */
	 
	@Override
    public List<Map> getUserIdFields(int uda_set_type, Project project, User user)
    {
        // The resource bundle is the user's, so every label below comes out in that user's
        // language.
        CtuResourceBundle rb = user.getResourceBundle();
        // Entries are appended in a fixed order: topic task owner, topic UDAs, Gantt task owner,
        // workflow executive, SDAs, then task-level UDAs. Callers see that order.
        List resultUserIdFields = new ArrayList<>();

        String topicLabel = project.getProjBase().getTopicLabel();
        String taskLabel = project.getProjBase().getTaskLabel(uda_set_type);

        // An empty configured label falls back to a bundle default. Set types 1 and -1 are not in
        // the switch, so for them taskLabel stays empty, and their names are built from topicLabel
        // or the bare label instead.
        if (topicLabel.length() == 0)           topicLabel = rb.getString("wm.label.task_in_topic");
        if (taskLabel.length()  == 0)
        {
            switch (uda_set_type)
            {
                case 0:    taskLabel  = rb.getString("wm.label.task_level_1");     break;
                case 2:    taskLabel  = rb.getString("wm.label.task_level_2");     break;
                case 3:    taskLabel  = rb.getString("wm.label.task_level_3");     break;
                case 4:    taskLabel  = rb.getString("wm.label.task_level_4");     break;
                case 5:    taskLabel  = rb.getString("wm.label.document");         break;
                case 6:    taskLabel  = rb.getString("wm.label.task_level_6");     break;
                case 7:    taskLabel  = rb.getString("wm.label.task_level_7");     break;
                default:   break;
            }
        }

        HashMap field = null;
        String sdaPrefix         = "SDA";
        String pdaPrefix         = "PDA";
        String udaPrefix         = "UDA";
        String topicUdaPrefix    = "TOPIC-UDA";

        String nameLabel      = "NAME";
        String refNoLabel     = "REF_NO";
        String bossRefNoLabel = "BOSS_REF_NO";

        String fieldName         = "";
        String fieldRefNo        = "";
        String fieldBossRefNo    = "";

        // The topic task owner entry needs a three-tier project with task flow on, and set 5 is
        // always excluded even then.
        boolean loadTaskOwner  = project.getProjBase().isThreeTier() && project.getProjBase().isTaskFlowEnabled();
                loadTaskOwner &= uda_set_type != 5;

        if (loadTaskOwner)
        {
            field = new HashMap();
            fieldName         = topicLabel + rb.getString("wm.label.task_owner");
            // Gives REF_NO "SDA_1_2005" and BOSS_REF_NO "SDA_1_-2005". The boss code is the same
            // key with the number negated, the pattern every entry below follows.
            fieldRefNo        = String.format("%s_%d_%d", sdaPrefix, 1, 2005);
            fieldBossRefNo    = String.format("%s_%d_%d", sdaPrefix, 1, -2005);
            field.put(nameLabel,         fieldName);
            field.put(refNoLabel,        fieldRefNo);
            field.put(bossRefNoLabel,    fieldBossRefNo);
            resultUserIdFields.add(field);
        }

        // Topic UDAs always use set number 1 in their codes, whatever uda_set_type was asked for.
        List topicUdaDefs = project.getProjUda().getTopicUdaOrder();
        for (int i = 0; i < topicUdaDefs.size(); i++)
        {
            UdaDef ud = (UdaDef)topicUdaDefs.get(i);
            if (ud.getUdaType() == 4)
            {
                field = new HashMap();

                fieldName         = String.format("%s%s", topicLabel, ud.getUdaName());
                fieldRefNo        = String.format("%s_%d_%d", topicUdaPrefix, 1, ud.getUdaRefNo());
                // A ref number of 0 cannot be negated into a distinct value, so -998 is used. Ref
                // 12 gives "TOPIC-UDA_1_12" and "TOPIC-UDA_1_-12"; ref 0 gives "TOPIC-UDA_1_0" and
                // "TOPIC-UDA_1_-998".
                fieldBossRefNo    = String.format("%s_%d_%d", topicUdaPrefix, 1, ud.getUdaRefNo() == 0 ? -998 : ud.getUdaRefNo() * -1);

                field.put(nameLabel,         fieldName);
                field.put(refNoLabel,        fieldRefNo);
                field.put(bossRefNoLabel,    fieldBossRefNo);
                resultUserIdFields.add(field);
            }
        }

        field = new HashMap();
        // The executive entry needs task flow on both for the whole project and for this set.
        boolean workflowEnabled  = project.getProjBase().isTaskFlowEnabled();
                workflowEnabled &= project.getProjBase().isTaskFlowEnabled(uda_set_type);
        boolean ganttEnabled     = project.getProjBase().isGanttEnabled();
        // The Gantt task owner only applies to sets that ProjUda counts as task levels. For set 3
        // it gives "SDA_3_1007" and "SDA_3_-1007".
        if (ganttEnabled && ProjUda.isUdaSetOfTaskLevel(uda_set_type))
        {
            fieldName         = taskLabel + rb.getString("wm.label.task_owner");
            fieldRefNo        = String.format("%s_%d_%d", sdaPrefix, uda_set_type, 1007);
            fieldBossRefNo    = String.format("%s_%d_%d", sdaPrefix, uda_set_type, -1007);
            field = new HashMap();
            field.put(nameLabel,         fieldName);
            field.put(refNoLabel,        fieldRefNo);
            field.put(bossRefNoLabel,    fieldBossRefNo);
            resultUserIdFields.add(field);
        }

        if (workflowEnabled)
        {
            // Set 1 is prefixed with the topic label and set -1 uses the bare label, because the
            // switch above leaves taskLabel empty for both.
            if (uda_set_type == 1)
			{
                fieldName = topicLabel     + rb.getString("wm.label.process.executive");
			}
            else if (uda_set_type == -1)
			{
                fieldName = rb.getString("wm.label.process.executive");
			}
            else
			{
                fieldName = taskLabel      + rb.getString("wm.label.process.executive");
			}

            fieldRefNo        = String.format("%s_%d_%d", sdaPrefix, uda_set_type, 1012);
            fieldBossRefNo    = String.format("%s_%d_%d", sdaPrefix, uda_set_type, -1012);
            field = new HashMap();
            field.put(nameLabel,         fieldName);
            field.put(refNoLabel,        fieldRefNo);
            field.put(bossRefNoLabel,    fieldBossRefNo);
            resultUserIdFields.add(field);
        }

        // Only SDAs of type 4 become entries, as with the UDA loops.
        List sdaDefs = project.getProjSda().getSdaOrder(uda_set_type);
        for (int i = 0; i < sdaDefs.size(); i++)
        {
            SdaDef sd = (SdaDef)sdaDefs.get(i);
            if (sd.getSdaType() == 4)
            {
                field = new HashMap();

                fieldName         = sd.getSdaName();
                // SDA ref numbers are shifted by 10000 and use the PDA prefix. SDA ref 5 in set 3
                // gives "PDA_3_10005" and "PDA_3_-10005"; the shift keeps the boss code nonzero
                // even for ref 0.
                fieldRefNo        = String.format("%s_%d_%d", pdaPrefix, uda_set_type, sd.getSdaRefNo()+10000);
                fieldBossRefNo    = String.format("%s_%d_%d", pdaPrefix, uda_set_type, (sd.getSdaRefNo()+10000) * -1);

                field.put(nameLabel,         fieldName);
                field.put(refNoLabel,        fieldRefNo);
                field.put(bossRefNoLabel,    fieldBossRefNo);
                resultUserIdFields.add(field);
            }
        }

        List udaDefs = project.getProjUda().getTaskListUdaOrder(uda_set_type);
        for (int i = 0; i < udaDefs.size(); i++)
        {
            UdaDef ud = (UdaDef)udaDefs.get(i);
            if (ud.getUdaType() == 4)
            {
                field = new HashMap();

                fieldName         = ud.getUdaName();
                fieldRefNo        = String.format("%s_%d_%d", udaPrefix, uda_set_type, ud.getUdaRefNo());
                // Uses the same zero rule as topic UDAs. Ref 0 in set 2 gives "UDA_2_0" and
                // "UDA_2_-998".
                fieldBossRefNo    = String.format("%s_%d_%d", udaPrefix, uda_set_type, ud.getUdaRefNo() == 0 ? -998 : ud.getUdaRefNo() * -1);

                field.put(nameLabel,         fieldName);
                field.put(refNoLabel,        fieldRefNo);
                field.put(bossRefNoLabel,    fieldBossRefNo);
                resultUserIdFields.add(field);
            }
        }

        //  return user id list
        return resultUserIdFields;
    }

    @Override
    public Optional<ProjFilter> loadProjFilter(int companyKey, int projObjKey, int userKey, int udaSet) 
    {
        try
        {
            // Any RuntimeException from the DAO becomes an empty Optional instead of reaching the
            // caller. A null DAO result also ends up empty, because Optional.of throws
            // NullPointerException inside the try.
            return Optional.of( ProjectDao.loadProjFilter(companyKey, projObjKey, userKey, udaSet) );
        }
        catch(RuntimeException re)
        {
            return Optional.empty();
        }
    }
	
	/*
     * For a project, gets the BIAs, SDAs and UDAs of a UDA set that can be
     * used as filters, each with its filter key, filter name and, for
     * selection types, its selectable values.
     */
	 
	@Override
    public List<HashMap<String, Object>> loadXdaSetBasesForFilter (Company company, User user, ProjectBase projBase, int udaSet, boolean includeBIA, boolean includeSDA, boolean includeUDA)
    {
        // The three lists are built separately and joined at the end, so the result keeps BIAs,
        // SDAs and UDAs grouped in that order whatever order the DAOs return.
        List allBias = new LinkedList();
        List allSdas = new LinkedList();
        List allUdas = new LinkedList();
        HashMap biaContent = null;
        HashMap sdaContent = null;
        HashMap udaContent = null;
        List selectableSdas = new LinkedList();

        int companyKey = company.getCompanyKey();
        // Without a project base the key stays 0. BIAs and SDAs are then loaded for key 0, and the
        // UDA section is skipped entirely.
        int projObjKey = 0;
        if (projBase != null)
            projObjKey = projBase.getProjObjKey();

        CtuResourceBundle rb = user.getResourceBundle();

        if (includeBIA)
        {
            List bias = BiaDefDao.loadBiaDefs(companyKey, projObjKey);
            for (BiaDef bia : (List<BiaDef>)bias)
            {
                int biaRefNo = bia.getBiaRefNo();
                int biaType = bia.getBiaType();

                // These six ref numbers are always treated as type 4 whatever type is stored,
                // which makes them pass the valid-type test below.
                if (biaRefNo == 1003 || biaRefNo == 1007
        			|| biaRefNo == 1057 || biaRefNo == 2002
					|| biaRefNo == 2005 || biaRefNo == 2033) {
                    biaType = 4;
				}

                // Only BIAs that belong to the requested set and are marked for the summary view
                // are considered.
                if (bia.getBiaSet() == udaSet && bia.isInSummaryView())
                {
                    // Ref numbers 2007 and 1008 are never offered as filters. The condition below
                    // then drops Gantt BIAs when Gantt is off, 1057 when the task access flag is
                    // "N", and 2033 when the topic access flag is "N".
                    if (biaRefNo != 2007 &&
                        biaRefNo != 1008)
                    {
                        // Omit Gantt BIAs when Gantt is disabled
                        if ((!(projBase != null & !projBase.isGanttEnabled()) || (biaRefNo != 1023 &&
                                                   biaRefNo != 1024 &&
                                                   biaRefNo != 1025 &&
                                                   biaRefNo != 1026 &&
                                                   biaRefNo != 1027 &&
                                                   biaRefNo != 1028 &&
                                                   biaRefNo != 1029 &&
                                                   biaRefNo != 1030 &&
                                                   biaRefNo != 1031 &&
                                                   biaRefNo != 1032 &&
												   biaRefNo != 1033 &&
												   biaRefNo != 1034 &&
												   biaRefNo != 1035 &&
												   biaRefNo != 1043 &&
												   biaRefNo != 1042 &&
												   biaRefNo != 1046 &&
                                                   biaRefNo != 1050)) &&
                            // Omit Task BIAs if config flag
                            (!projBase.getCheckTaskAccessFlag().equals("N") ||
                                                   (biaRefNo != 1057)) &&
                            // Omit Topic BIAs if config flag
                            (!projBase.getCheckTopicAccessFlag().equals("N") ||
                                                   (biaRefNo != 2033)))
                        {
                            // The map is built before its type is checked. It is added to the
                            // result only at the end, if its type qualifies.
                            biaContent = new HashMap();
                            biaContent.put("BIA", bia);
                            biaContent.put("REFNO", biaRefNo);

                            String bia_filter_key = encodeFilterKey(biaType, biaRefNo, bia.getBiaSet());

                            // The label key joins a prefix and the ref number. Ref 1035 in set 1
                            // reads "wm.label.topic.bia_1035"; in any other set it reads
                            // "wm.label.task.bia_1035".
                            String filterNameLabel = "wm.label.task.bia_";
                            if (udaSet == 1)
                                filterNameLabel = "wm.label.topic.bia_";

                            biaContent.put("FILTER_KEY", bia_filter_key);
                            biaContent.put("FILTER_NAME", rb.getString(filterNameLabel + biaRefNo));

                            // Types 10 and 5 are selections that carry value lists. Types 3 and 4
                            // qualify without values. Any other type is built but never added.
                            boolean isSelectionType = false;
                            isSelectionType |= (biaType == 10);
                            isSelectionType |= (biaType == 5);

                            boolean isValidType = false;
                            isValidType |= (biaType == 3);
                            isValidType |= (biaType == 4);

                            List biaItems = new LinkedList();
                            List biaDisplayItems = new LinkedList();
                            List biaDisplayBlank = new LinkedList();
                            if (isSelectionType)
                            {
                                List items = new ArrayList();
                                List displayItems = new ArrayList();
                                // getBiaSelections appends to both lists in step, so index i in
                                // items always matches index i in displayItems.
                                getBiaSelections(rb, bia, items, displayItems, company, user);

                                // add to the built-in selections, if any
                                for (int i = 0;i < items.size(); i++)
                                {
	                                final int C_BLANK = 6;

 	                                String item = (String)items.get(i);
	                                String displayItem = (String)displayItems.get(i);
                                    int offset = item.indexOf(":");

 	                                biaItems.add(item);
	                                biaDisplayItems.add(displayItem);
                                    // An item containing ":" gets 6 in the parallel BIA_BLANK list
                                    // and any other item gets 0; the three lists stay the same
                                    // length.
                                    biaDisplayBlank.add(offset >= 0 ? C_BLANK : 0);
                                }

                                biaContent.put("BIA_VALUE", biaItems);
                                biaContent.put("BIA_DISPLAY", biaDisplayItems);
                                biaContent.put("BIA_BLANK", biaDisplayBlank);
                            }

                            if (isSelectionType || isValidType)
                                allBias.add(biaContent);
                        }
                    }
                }
            }
        }

        if (includeSDA)
        {
            // The SDA load is keyed by company and project key, like the BIA load.
            List sdas = SdaDefDao.loadProjSdaDefs(companyKey, projObjKey);

            // Holds the ref numbers already handled, so a later SDA with a repeated ref number is
            // skipped.
            List count = new ArrayList();

            for (SdaDef sda : (List<SdaDef>)sdas)
            {
                // SDAs of set 1 are never offered. They and duplicates fall through to the
                // count.add at the end of the loop.
                if ((count.contains(sda.getRefNo())) || (sda.getUdaSet() == 1))
                {
                }
                else
                {
                    int pureSdaRefNo = sda.getSdaRefNo();
                    int sdaType = sda.getSdaType();

                    // Skipped SDAs are not recorded in count
                    if (sda.getUdaSet() != udaSet || !sda.isEnabled() || !sda.isInSummaryView())
                        continue;

                    boolean isSelectionType = false;
                    isSelectionType |= (sdaType == 10);
                    isSelectionType |= (sdaType == 5);

                    // A selection SDA with no values would give an empty filter, so it is dropped
                    // here, also without being recorded in count.
                    if (isSelectionType && sda.getSelectionArray().isEmpty())
                        continue;

                    sdaContent = new HashMap();
                    sdaContent.put("SDA", sda);
                    // REFNO and the filter key use ref + 10000, the same shift as the PDA codes in
                    // getUserIdFields; SDA ref 7 appears as 10007.
                    sdaContent.put("REFNO", pureSdaRefNo + 10000);

                    String sda_filter_key = encodeFilterKey(sdaType, pureSdaRefNo + 10000, sda.getUdaSet());
                    sdaContent.put("FILTER_KEY", sda_filter_key);
                    sdaContent.put("FILTER_NAME", sda.getSdaName());

                    // SDAs accept types 3, 2 and 6 as valid, a wider set than BIAs (3, 4) or UDAs
                    // (3).
                    boolean isValidType = false;
                    isValidType |= (sdaType == 3);
                    isValidType |= (sdaType == 2);
                    isValidType |= (sdaType == 6);

                    List sdaItems = new LinkedList();
                    List sdaDisplayItems = new LinkedList();
                    List sdaDisplayBlank = new LinkedList();
                    if (isSelectionType)
                    {
                        List items = sda.getSelectionArray();

                        for (String item : (List<String>)items)
                        {
                            final int C_BLANK = 6;

                            String displayItem = item;
                            int offset = item.indexOf(":");

                            // Strip the leading key
                            if (sdaType == 10)
                                displayItem = item.substring(offset + 1);

                            sdaItems.add(item);
                            sdaDisplayItems.add(displayItem);
                            sdaDisplayBlank.add(offset >= 0 ? C_BLANK : 0);
                         }

                        sdaContent.put("SDA_VALUE", sdaItems);
                        sdaContent.put("SDA_DISPLAY", sdaDisplayItems);
                        sdaContent.put("SDA_BLANK", sdaDisplayBlank);
                    }

   	                if (isSelectionType || isValidType)
                        allSdas.add(sdaContent);
                }
                // Reached for every SDA not skipped by continue, including set-1 SDAs and
                // duplicates, so only the first SDA of each ref number can reach the result.
                count.add((Integer)sda.getRefNo());
            }
        }

        // A project key of 0 or less means no project, so no UDAs are loaded even when includeUDA
        // is true.
        if (projObjKey <= 0)
        {
        }
        else if (includeUDA)
        {
            List udas = UdaDefDao.loadUdaDefs(projObjKey);
            for (UdaDef uda : (List<UdaDef>)udas)
            {
                int udaRefNo = uda.getUdaRefNo();
                int udaType = uda.getUdaType();

				// These four ref numbers always have their type replaced by 4 before the type
				// checks below.
				if (
					udaRefNo == 1003	||
					udaRefNo == 1007	||
					udaRefNo == 2002	||
					udaRefNo == 2005
				)
					udaType = 4;

				if (uda.getUdaSet() == udaSet && uda.isInSummaryView())
                {
                    boolean isSelectionType = false;
                    isSelectionType |= (udaType == 10);
                    isSelectionType |= (udaType == 5);

                    // Non-selection UDAs go on to the type check. Selection UDAs go on only if
                    // they have at least one value.
                    if (!isSelectionType || uda.getSelectionArray().isEmpty() == false)
                    {
                        udaContent = new HashMap();
                        udaContent.put("UDA", uda);
                        udaContent.put("REFNO", udaRefNo);

                        // Include the UDA set in the filter key
                        String uda_filter_key = encodeFilterKey(udaType, udaRefNo, uda.getUdaSet());
                        udaContent.put("FILTER_KEY", uda_filter_key);
                        udaContent.put("FILTER_NAME", uda.getUdaName());

                        boolean isValidType = false;
                        // For UDAs only type 3 counts as valid besides the selection types.
                        isValidType |= (udaType == 3);

                        List udaItems = new LinkedList();
                        List udaDisplayItems = new LinkedList();
                        List udaDisplayBlank = new LinkedList();
                        if (isSelectionType)
                        {
                            List items = uda.getSelectionArray();

                            for (String item : (List<String>)items)
                            {
                                final int C_BLANK = 6;

                                String displayItem = item;
                                int offset = item.indexOf(":");

                                udaItems.add(item);
                                // Unlike type-10 SDAs, UDA display text keeps the whole item, key
                                // included.
                                udaDisplayItems.add(displayItem);
                                udaDisplayBlank.add(offset >= 0 ? C_BLANK : 0);
                             }
                            udaContent.put("UDA_VALUE", udaItems);
                            udaContent.put("UDA_DISPLAY", udaDisplayItems);
                            udaContent.put("UDA_BLANK", udaDisplayBlank);
                        }

                        // Keep only selection and valid types
                        if (isSelectionType || isValidType)
                            allUdas.add(udaContent);
                    }
                }
            }
        }

        // The result is a new list holding the maps in group order, so the caller can change it
        // without touching the per-group lists.
        selectableSdas.addAll(allBias);

        selectableSdas.addAll(allSdas);

        selectableSdas.addAll(allUdas);
        return selectableSdas;
    }

    /**
     * Appends choice values and their display text for one BIA into the caller's parallel lists.
     * Each branch tests a different ref number, so at most one branch adds entries, and a BIA
     * matching none leaves both lists unchanged.
     */
    private void getBiaSelections (CtuResourceBundle rb, BiaDef bia, List<String> items, List<String> displayItems, Company company, User user)
    {
        int biaRefNo = bia.getBiaRefNo();

        if
        (
            biaRefNo == 1006    ||
            biaRefNo == 1011    ||
            biaRefNo == 1046    ||
            biaRefNo == 1056    ||
            biaRefNo == 2008
        )
        {
            // These five ref numbers get the values "Y" and "N", labelled from the bundle keys
            // boolean.Y and boolean.N.
            items.add("Y");
            displayItems.add(rb.getString("boolean.Y"));
            items.add("N");
            displayItems.add(rb.getString("boolean.N"));
        }

        //  Special handling for the SPI compute method selections
        if (biaRefNo == 1035)
        {
            // Values are the strings "0", "1" and "2", each labelled from a bundle key ending in
            // the same digit.
            items.add(Integer.toString(0));
            displayItems.add(rb.getString("wm.label.spi_compute_method.0"));
            items.add(Integer.toString(1));
            displayItems.add(rb.getString("wm.label.spi_compute_method.1"));
            items.add(Integer.toString(2));
            displayItems.add(rb.getString("wm.label.spi_compute_method.2"));
        }

        //  Special handling for the constraint type selections
        if (biaRefNo == 1042)
        {
            // Values run "1" to "4" with no "0", each labelled from the matching constraint_type
            // bundle key.
            items.add(Integer.toString(1));
            displayItems.add(rb.getString("wm.label.gantt.constraint_type.1"));
            items.add(Integer.toString(2));
            displayItems.add(rb.getString("wm.label.gantt.constraint_type.2"));
            items.add(Integer.toString(3));
            displayItems.add(rb.getString("wm.label.gantt.constraint_type.3"));
            items.add(Integer.toString(4));
            displayItems.add(rb.getString("wm.label.gantt.constraint_type.4"));
        }

        if (biaRefNo == 1058 || biaRefNo == 2032)
        {
            // The knowledge tree is fetched on every call for these two ref numbers; the company
            // and user passed in decide which root comes back.
            KnowledgeRoot knowledgeRoot = this.knowledgeIF.getKnowledgeRoot(company, user);
            List allKnowledgeNodes = knowledgeRoot.getAllNodesInOrder();
            int size = allKnowledgeNodes.size();

            for (int i = 0; i < size; i++)
            {
                TreeNode treeNode = (TreeNode)allKnowledgeNodes.get(i);
                int treeNodeLevel = treeNode.getTreeLevel();
                // The HTML non-breaking spaces indent names for display in a page. A node at level
                // 3 gets the prefix twice, four spaces, and levels 1 and below get none.
                String space = "&nbsp;&nbsp;";
                Knowledge knowledge = (Knowledge) treeNode.getValue();
                String displayTempName = knowledge.getName();
                // The stored value is the knowledge object key as a string, while the display
                // shows the indented name.
                items.add(String.valueOf(knowledge.getKnowledgeObjKey()));

                // Indent the name by the tree level
                for (int j = 1; j < treeNodeLevel; j++)
                    displayTempName = space + displayTempName;
                displayItems.add(displayTempName);
            }
        }
    }

	
	/**
	 * Returns filter-type entries with FILTER_KEY, FILTER_NAME and FILTER_REFNO, all strings.
	 * Entries derived from BIA/SDA/UDA definitions come first, in the order
	 * loadXdaSetBasesForFilter returns them. Built-in entries are then appended: a fixed group
	 * when udaSet is -1, and creator or verify-date entries when udaSet is 5. The list order is
	 * the order the caller receives.
	 */
	@Override
	public List<HashMap<String, String>> getProjFiltersTypes(Company company, User user, ProjectBase projBase, int udaSet, boolean includeBIA, boolean includeSDA, boolean includeUDA) {
		CtuResourceBundle rb = user.getResourceBundle();
		// A null projBase counts as not a document holder, so the udaSet 5 branches below still
		// work without a project.
		boolean isDocBase = (projBase == null ? false : projBase.isDocHolder());
		List selectableFilterKeys = new LinkedList();
		HashMap content = null;

		// The three include flags are passed through unchanged, so they decide which definition
		// kinds appear at the head of the list.
		List selectableSdas = this.loadXdaSetBasesForFilter(company, user, projBase, udaSet, includeBIA, includeSDA, includeUDA);
		for (HashMap m : (List<HashMap>)selectableSdas) {
			String filterKey = (String)m.get("FILTER_KEY");
			String filterName = (String)m.get("FILTER_NAME");
			// REFNO must be stored as an Integer in each map, because it is unboxed here and then
			// turned back into a string.
			String filterRefNo = Integer.toString(((Integer)m.get("REFNO")).intValue());
			content = new HashMap();
			String[] names = filterKey.split(",");
			// With no UDA set, keys of refType 4 are cut to their first three comma parts,
			// matching the three tokens getRecentlySelectedOption reads. For example, "4,1020,5,x"
			// becomes "4,1020,5". Any other key must still have at least three parts for this line
			// to index them.
			if ((Integer.valueOf(names[0]).intValue() == 4) && (udaSet == -1))
				filterKey = String.format("%s,%s,%s", new Object[] { names[0], names[1], names[2] });
			content.put("FILTER_KEY", filterKey);
			content.put("FILTER_NAME", filterName);
			content.put("FILTER_REFNO", filterRefNo);
			selectableFilterKeys.add(content);
		}

		// These built-in filters are only offered when no UDA set is selected, and they all use -1
		// as the set part of their key.
		if (udaSet == -1) {
			String projRoleFilterKey = encodeFilterKey(5, 21001, -1);
			content = new HashMap();
			content.put("FILTER_KEY", projRoleFilterKey);
			content.put("FILTER_NAME", rb.getString("wm.label.projfilter.proj_role"));
			content.put("FILTER_REFNO", Integer.toString(21001));
			selectableFilterKeys.add(content);

			// The department entry is added only for org supervisors, or for users whose external
			// directed org list is not blank after trimming.
			if ((user.isOrgSupervisor()) || (user.getExtDirectedOrgList().trim().length() > 0)) {
				String departmentFilterKey = encodeFilterKey(5, 21000, -1);
				content = new HashMap();
				content.put("FILTER_KEY", departmentFilterKey);
				content.put("FILTER_NAME", rb.getString("wm.label.projfilter.department"));
				content.put("FILTER_REFNO", Integer.toString(21000));
				selectableFilterKeys.add(content);
			}

			String projNameFilterKey = encodeFilterKey(2, 21002, -1);
			content = new HashMap();
			content.put("FILTER_KEY", projNameFilterKey);
			content.put("FILTER_NAME", rb.getString("wm.label.projfilter.proj_name"));
			content.put("FILTER_REFNO", Integer.toString(21002));
			selectableFilterKeys.add(content);

			String projIdFilterKey = encodeFilterKey(2, 21014, -1);
			content = new HashMap();
			content.put("FILTER_KEY", projIdFilterKey);
			content.put("FILTER_NAME", rb.getString("wm.label.project.bia_20001"));
			content.put("FILTER_REFNO", Integer.toString(21014));
			selectableFilterKeys.add(content);

			String ownerNameFilterKey = encodeFilterKey(2, 21003, -1);
			content = new HashMap();
			content.put("FILTER_KEY", ownerNameFilterKey);
			content.put("FILTER_NAME", rb.getString("wm.label.proj_owner"));
			content.put("FILTER_REFNO", Integer.toString(21003));
			selectableFilterKeys.add(content);

			String projSpiFilterKey = encodeFilterKey(5, 21010, -1);
			content = new HashMap();
			content.put("FILTER_KEY", projSpiFilterKey);
			content.put("FILTER_NAME", rb.getString("wm.label.projfilter.proj_spi"));
			content.put("FILTER_REFNO", Integer.toString(21010));
			selectableFilterKeys.add(content);

			String projStatusFilterKey = encodeFilterKey(5, 21011, -1);
			content = new HashMap();
			content.put("FILTER_KEY", projStatusFilterKey);
			content.put("FILTER_NAME", rb.getString("wm.label.project_status"));
			content.put("FILTER_REFNO", Integer.toString(21011));
			selectableFilterKeys.add(content);

			String projTypeFilterKey = encodeFilterKey(5, 21012, -1);
			content = new HashMap();
			content.put("FILTER_KEY", projTypeFilterKey);
			content.put("FILTER_NAME", rb.getString("wm.label.proj_structure_type"));
			content.put("FILTER_REFNO", Integer.toString(21012));
			selectableFilterKeys.add(content);

			String customerFilterKey = encodeFilterKey(5, 21015, -1);
			content = new HashMap();
			content.put("FILTER_KEY", customerFilterKey);
			content.put("FILTER_NAME", rb.getString("wm.label.project.bia_20050"));
			content.put("FILTER_REFNO", Integer.toString(21015));
			selectableFilterKeys.add(content);
		}

		// A non-document project, or no project at all, gets the creator filter under refNo 21005
		// plus a verify-date filter.
		if ((udaSet == 5) && (!isDocBase)) {
			String createdByFilterKey = encodeFilterKey(4, 21005, udaSet);
			content = new HashMap();
			content.put("FILTER_KEY", createdByFilterKey);
			content.put("FILTER_NAME", rb.getString("wm.label.creator"));
			content.put("FILTER_REFNO", Integer.toString(21005));
			selectableFilterKeys.add(content);

			String verifiedAtFilterKey = encodeFilterKey(3, 21013, udaSet);
			content = new HashMap();
			content.put("FILTER_KEY", verifiedAtFilterKey);
			content.put("FILTER_NAME", rb.getString("wm.label.verify_date"));
			content.put("FILTER_REFNO", Integer.toString(21013));
			selectableFilterKeys.add(content);
		}

		// A document-holder project gets the creator filter under refNo 21007 and no verify-date
		// filter. Both creator keys use refType 4, so getRecentlySelectedOption serves them member
		// options.
		if ((udaSet == 5) && (isDocBase)) {
			String createdByFilterKey = encodeFilterKey(4, 21007, udaSet);
			content = new HashMap();
			content.put("FILTER_KEY", createdByFilterKey);
			content.put("FILTER_NAME", rb.getString("wm.label.creator"));
			content.put("FILTER_REFNO", Integer.toString(21007));
			selectableFilterKeys.add(content);
		}

		return selectableFilterKeys;
	}

	/**
	 * Turns a FILTER_KEY from getProjFiltersTypes into its option list. The choice is made mainly
	 * on refNo; refType is checked only for refNos with no branch of their own. Every failure path
	 * returns an empty list rather than throwing, except errors raised by the services it calls.
	 */
	@Override
	public List<HashMap<String, String>> getRecentlySelectedOption(String filterType, int filterUdaSet, Company company, ProjectBase projBase, User user)
		throws ServerException {
		CtuResourceBundle rb = user.getResourceBundle();
		List resultOptions = new LinkedList();
		// A blank key yields an empty list before any parsing.
		if (filterType.trim().length() == 0)
			return resultOptions;
		int refType = -1;
		int refNo = -1;
		int pftUdaSet = -1;
		List typeElements = CtuUtil.makeTokens(filterType, ",");
		// Keys with fewer than three comma tokens cannot be decoded, so they give no options.
		if (typeElements.size() < 3) {
			return resultOptions;
		}
		try {
			refType = Integer.parseInt((String)typeElements.get(0));
			refNo = Integer.parseInt((String)typeElements.get(1));
			pftUdaSet = Integer.parseInt((String)typeElements.get(2));
		}
		catch (NumberFormatException e) {
			e.printStackTrace();
			return resultOptions;
		}
		// A key of "-1,-1,-1" is treated as no filter at all.
		if ((refType == -1) && (refNo == -1) && (pftUdaSet == -1))
			return resultOptions;
		if (refNo == 21000) {
			resultOptions.addAll(getOBSOptions(company, user));
		} else if (refNo == 21001) {
			// The two role options encode the current user with a prefix. For a user key of 42,
			// the values are "w42" for the worker label and "m42" for the manager label.
			String value = String.format("%s%d", new Object[] { "w", Integer.valueOf(user.getUserKey()) });
			String display = rb.getString("wm.label.projfilter.be_worker");
			HashMap option = new HashMap();
			option.put("DISPLAY", display);
			option.put("VALUE", value);
			resultOptions.add(option);

			option = new HashMap();
			value = String.format("%s%d", new Object[] { "m", Integer.valueOf(user.getUserKey()) });
			display = rb.getString("wm.label.projfilter.be_manager");
			option.put("DISPLAY", display);
			option.put("VALUE", value);
			resultOptions.add(option);
		} else if (refNo == 21006) {
			if (projBase != null) {
				List memberOptions = getProjMemberOptions(company, projBase, user, false, true);
				resultOptions.addAll(memberOptions);
			}
		} else if (refNo == 21005) {
			if (projBase != null) {
				List memberOptions = getProjMemberOptions(company, projBase, user, false, true);
				resultOptions.addAll(memberOptions);
			}
		} else if ((refNo == 1058) || (refNo == 2032)) {
			// Knowledge nodes are gathered into two parallel lists, keys and indented names, so
			// index i in one list always matches index i in the other.
			List items = new ArrayList();
			List displayItems = new ArrayList();
			KnowledgeRoot knowledgeRoot = this.knowledgeIF.getKnowledgeRoot(company, user);
			List allKnowledgeNodes = knowledgeRoot.getAllNodesInOrder();
			int size = allKnowledgeNodes.size();
			for (int i = 0; i < size; i++) {
				TreeNode treeNode = (TreeNode)allKnowledgeNodes.get(i);
				int treeNodeLevel = treeNode.getTreeLevel();
				String space = "&nbsp;&nbsp;";
				Knowledge knowledge = (Knowledge)treeNode.getValue();
				String displayTempName = knowledge.getName();
				items.add(String.valueOf(knowledge.getKnowledgeObjKey()));
				// indent the name by its depth in the knowledge tree
				for (int j = 1; j < treeNodeLevel; j++) {
					// Indentation is one "&nbsp;&nbsp;" pair for each level below the first. A
					// node at level 3 runs this loop for j = 1 and 2, so it gets four non-breaking
					// spaces; level 1 gets none.
					displayTempName = space + displayTempName;
				}
				displayItems.add(displayTempName);
			}
			// Options keep the pre-order sequence returned by getAllNodesInOrder, so children
			// appear under their parent.
			for (int i = 0; i < items.size(); i++) {
				String item = (String)items.get(i);
				String displayItem = (String)displayItems.get(i);
				HashMap option = new HashMap();
				option.put("DISPLAY", displayItem);
				option.put("VALUE", item);
				resultOptions.add(option);
			}
		} else if (refNo == 21010) {
			HashMap option = new HashMap();
			// Values are added in the order 3, 2, 1, 4, and the UI receives them in that order,
			// not sorted.
			String value = String.format("%d", new Object[] { Integer.valueOf(3) });
			String display = rb.getString("wm.label.spi_no_delay");
			option.put("DISPLAY", display);
			option.put("VALUE", value);
			resultOptions.add(option);

			option = new HashMap();
			value = String.format("%d", new Object[] { Integer.valueOf(2) });
			display = rb.getString("wm.label.spi_delay_remind");
			option.put("DISPLAY", display);
			option.put("VALUE", value);
			resultOptions.add(option);

			option = new HashMap();
			value = String.format("%d", new Object[] { Integer.valueOf(1) });
			display = rb.getString("wm.label.spi_delay_warning");
			option.put("DISPLAY", display);
			option.put("VALUE", value);
			resultOptions.add(option);

			option = new HashMap();
			value = String.format("%d", new Object[] { Integer.valueOf(4) });
			display = rb.getString("wm.label.none_spi");
			option.put("DISPLAY", display);
			option.put("VALUE", value);
			resultOptions.add(option);
		} else if (refNo == 21011) {
			HashMap option = new HashMap();
			String value = String.format("%d", new Object[] { Integer.valueOf(0) });
			// The first status option has value "0" and an empty display, so it shows as a blank
			// choice ahead of the labelled statuses.
			String display = "";
			option.put("DISPLAY", display);
			option.put("VALUE", value);
			resultOptions.add(option);

			option = new HashMap();
			value = String.format("%d", new Object[] { Integer.valueOf(1) });
			display = rb.getString("wm.label.proj_status_processing");
			option.put("DISPLAY", display);
			option.put("VALUE", value);
			resultOptions.add(option);

			option = new HashMap();
			value = String.format("%d", new Object[] { Integer.valueOf(2) });
			display = rb.getString("wm.label.proj_status_rejected");
			option.put("DISPLAY", display);
			option.put("VALUE", value);
			resultOptions.add(option);

			option = new HashMap();
			value = String.format("%d", new Object[] { Integer.valueOf(3) });
			display = rb.getString("wm.label.proj_status_closed");
			option.put("DISPLAY", display);
			option.put("VALUE", value);
			resultOptions.add(option);
		} else if (refNo == 21012) {
			HashMap option = new HashMap();
			String value = String.format("%d", new Object[] { Integer.valueOf(0) });
			String display = rb.getString("wm.label.proj_structure_type_proj");
			option.put("DISPLAY", display);
			option.put("VALUE", value);
			resultOptions.add(option);
			// The value "1" structure type is offered only when the company has the sci-project
			// module; otherwise only "0" is listed.
			if (company.hasSciProjModule()) {
				option = new HashMap();
				value = String.format("%d", new Object[] { Integer.valueOf(1) });
				display = rb.getString("wm.label.proj_structure_type_sp");
				option.put("DISPLAY", display);
				option.put("VALUE", value);
				resultOptions.add(option);
			}
		} else if ((refNo != 1006) && (refNo != 1011) && (refNo != 1046) && (refNo != 1056)) {
			if (refNo == 1035) {
				HashMap option = new HashMap();
				String value = String.format("%d", new Object[] { Integer.valueOf(0) });
				String display = rb.getString("wm.label.spi_compute_method.0");
				option.put("DISPLAY", display);
				option.put("VALUE", value);
				resultOptions.add(option);

				option = new HashMap();
				value = String.format("%d", new Object[] { Integer.valueOf(1) });
				display = rb.getString("wm.label.spi_compute_method.1");
				option.put("DISPLAY", display);
				option.put("VALUE", value);
				resultOptions.add(option);

				option = new HashMap();
				value = String.format("%d", new Object[] { Integer.valueOf(2) });
				display = rb.getString("wm.label.spi_compute_method.2");
				option.put("DISPLAY", display);
				option.put("VALUE", value);
				resultOptions.add(option);
			} else if (refNo == 1042) {
				HashMap option = new HashMap();
				String value = String.format("%d", new Object[] { Integer.valueOf(1) });
				String display = rb.getString("wm.label.gantt.constraint_type.1");
				option.put("DISPLAY", display);
				option.put("VALUE", value);
				resultOptions.add(option);

				option = new HashMap();
				value = String.format("%d", new Object[] { Integer.valueOf(2) });
				display = rb.getString("wm.label.gantt.constraint_type.2");
				option.put("DISPLAY", display);
				option.put("VALUE", value);
				resultOptions.add(option);

				option = new HashMap();
				value = String.format("%d", new Object[] { Integer.valueOf(3) });
				display = rb.getString("wm.label.gantt.constraint_type.3");
				option.put("DISPLAY", display);
				option.put("VALUE", value);
				resultOptions.add(option);

				option = new HashMap();
				value = String.format("%d", new Object[] { Integer.valueOf(4) });
				display = rb.getString("wm.label.gantt.constraint_type.4");
				option.put("DISPLAY", display);
				option.put("VALUE", value);
				resultOptions.add(option);
			} else if ((refType == 5) || (refType == 10)) {
				List selectableXdas = loadXdaSetBasesForFilter(company, user, projBase, filterUdaSet, true, true, true);
				for (HashMap m : (List<HashMap>)selectableXdas) {
					if (m.containsKey("SDA")) {
						SdaDef sd = (SdaDef)m.get("SDA");
						// Only definitions whose type is 5 or 10 can supply a value list; other
						// types never match, even when the ref number is equal.
						boolean isSelectionSda = sd.getSdaType() == 5;
						isSelectionSda |= sd.getSdaType() == 10;
						// SDA ref numbers are compared against refNo minus 10000, while UDA and
						// BIA compare refNo directly. For example, refNo 10123 matches the SDA
						// with ref number 123.
						if ((sd.getSdaRefNo() == refNo - 10000) && (isSelectionSda)) {
							List sdaItems = (List)m.get("SDA_VALUE");
							List sdaDisplayItems = (List)m.get("SDA_DISPLAY");
							List sdaBlank = (List)m.get("SDA_BLANK");
							HashMap option = null;
							for (int i = 0; i < sdaItems.size(); i++) {
								String value = (String)sdaItems.get(i);
								String display = "";
								int blank = 0;
								// The display and blank lists may be shorter than the value list.
								// Missing entries default to an empty display and a blank of 0, so
								// each value still produces one option.
								if (sdaDisplayItems.size() > i)
									display = (String)sdaDisplayItems.get(i);
								if (sdaBlank.size() > i) {
									blank = ((Integer) sdaBlank.get(i)).intValue();
								}
								option = new HashMap();
								option.put("DISPLAY", display);
								option.put("VALUE", value);
								option.put("BLANK", Integer.toString(blank));
								resultOptions.add(option);
							}
							// The first matching definition wins and ends the search; later maps
							// are not examined.
							return resultOptions;
						}
					}
					if (m.containsKey("UDA")) {
						UdaDef ud = (UdaDef)m.get("UDA");
						boolean isSelectionUda = ud.getUdaType() == 5;
						isSelectionUda |= ud.getUdaType() == 10;
						// One map may hold SDA, UDA and BIA entries together; they are tried in
						// that order, and each match returns at once.
						if ((ud.getUdaRefNo() == refNo) && (isSelectionUda)) {
							List udaItems = (List)m.get("UDA_VALUE");
							List udaDisplayItems = (List)m.get("UDA_DISPLAY");
							List udaBlank = (List)m.get("UDA_BLANK");
							HashMap option = null;
							for (int i = 0; i < udaItems.size(); i++) {
								String value = (String)udaItems.get(i);
								String display = "";
								int blank = 0;
								if (udaDisplayItems.size() > i)
									display = (String)udaDisplayItems.get(i);
								if (udaBlank.size() > i) {
									blank = ((Integer) udaBlank.get(i)).intValue();
								}
								option = new HashMap();
								option.put("DISPLAY", display);
								option.put("VALUE", value);
								option.put("BLANK", Integer.toString(blank));
								resultOptions.add(option);
							}
							return resultOptions;
						}
					}
					// A BIA matches on its own ref number with the same type rule and the same
					// default padding as SDA and UDA.
					if (m.containsKey("BIA")) {
						BiaDef bia = (BiaDef)m.get("BIA");
						boolean isSelectionBia = bia.getBiaType() == 5;
						isSelectionBia |= bia.getBiaType() == 10;
						if ((bia.getBiaRefNo() == refNo) && (isSelectionBia)) {
							List biaItems = (List)m.get("BIA_VALUE");
							List biaDisplayItems = (List)m.get("BIA_DISPLAY");
							List biaBlank = (List)m.get("BIA_BLANK");
							HashMap option = null;
							for (int i = 0; i < biaItems.size(); i++) {
								String value = (String)biaItems.get(i);
								String display = "";
								int blank = 0;
								if (biaDisplayItems.size() > i)
									display = (String)biaDisplayItems.get(i);
								if (biaBlank.size() > i) {
									blank = ((Integer) biaBlank.get(i)).intValue();
								}
								option = new HashMap();
								option.put("DISPLAY", display);
								option.put("VALUE", value);
								option.put("BLANK", Integer.toString(blank));
								resultOptions.add(option);
							}
							return resultOptions;
						}
					}
				}
			} else if ((refType == 4) &&
					(projBase != null)) {
				List memberOptions = getProjMemberOptions(company, projBase, user, false, true);
				resultOptions.addAll(memberOptions);
			}
		} else {
			// Boolean filters use the literal values "Y" and "N", with localized labels.
			HashMap option = new HashMap();
			String value = "Y";
			String display = rb.getString("boolean.Y");
			option.put("DISPLAY", display);
			option.put("VALUE", value);
			resultOptions.add(option);

			option = new HashMap();
			value = "N";
			display = rb.getString("boolean.N");
			option.put("DISPLAY", display);
			option.put("VALUE", value);
			resultOptions.add(option);
		}
		// Reached by every branch that does not return early, including unmatched refNos, which
		// yield an empty list.
		return resultOptions;
	}

	/**
	 * Lists organizations from the OBS tree loaded with type 0. BLANK carries an indent width so
	 * the UI can show the hierarchy.
	 */
	@Override
	public List<HashMap<String, String>> getOBSOptions(Company company, User user) throws ServerException {
		List resultOptions = new LinkedList();
		OBSRoot moveOrgTree = this.resourceIF.getOBSTree(company.getCompanyKey(), 0);
		List orgs = this.resourceIF.getAllChildOrgs(user, moveOrgTree);
		HashMap option = null;
		// The company itself is offered as value "0" with no indent, and only when the user can
		// manage org 0.
		if (user.canManageOrg(0)) {
			option = new HashMap();
			option.put("VALUE", Integer.toString(0));
			option.put("DISPLAY", company.getCompanyName());
			option.put("BLANK", Integer.toString(0));
			resultOptions.add(option);
		}
		for (Organization org : (List<Organization>)orgs) {
			option = new HashMap();
			OrganizationBase ob = org.getOrgBase();
			option.put("DISPLAY", ob.getName());
			option.put("VALUE", String.valueOf(org.getOrgObjKey()));
			// Indent is twice the node's tree level. For example, an organization at level 3 gets
			// BLANK "6". Its node is looked up by the org base key in the same tree the orgs came
			// from.
			option.put("BLANK", String.valueOf(2 * moveOrgTree.getTreeNode(ob.getOrgObjKey()).getTreeLevel()));
			resultOptions.add(option);
		}
		return resultOptions;
	}

	/**
	 * Returns every organization in the OBS tree loaded with type 2, as DISPLAY/VALUE pairs with
	 * no BLANK key and no filtering by user.
	 */
	@Override
	public List<HashMap<String, String>> getCustomerOptions(Company company)
		throws ServerException {
		List resultOptions = new LinkedList();
		OBSRoot moveOrgTree = this.resourceIF.getOBSTree(company.getCompanyKey(), 2);
		List orgs = moveOrgTree.getAllOrganizations();
		for (Organization org : (List<Organization>)orgs) {
			HashMap option = new HashMap();
			OrganizationBase ob = org.getOrgBase();
			option.put("DISPLAY", ob.getName());
			option.put("VALUE", String.valueOf(org.getOrgObjKey()));
			resultOptions.add(option);
		}
		return resultOptions;
	}

	/**
	 * projBase must not be null, because its key is read straight away; the callers above check
	 * for this first.
	 */
	@Override
	public List<HashMap<String, String>> getProjMemberOptions(Company company, ProjectBase projBase, User user, boolean isUserID, boolean includeOthersOption)
		throws ServerException {
		CtuResourceBundle rb = user.getResourceBundle();
		List resultOptions = new LinkedList();
		// Members come from the project team, and options follow the order that
		// getAllUserFromProjectMembers returns.
		ProjTeam team = getProjTeam(company, projBase.getProjObjKey());
		for (User u : team.getAllUserFromProjectMembers()) {
			HashMap option = new HashMap();
			// isUserID selects the login ID string as the value; otherwise the numeric user key,
			// as text, is used. Callers in this class always pass false.
			option.put("VALUE", isUserID ? u.getUserID() : Integer.toString(u.getUserKey()));
			option.put("DISPLAY", u.getDisplayName());
			option.put("BLANK", Integer.toString(0));
			resultOptions.add(option);
		}
		// The "other" option uses the value "-999" and is always appended after all real members.
		if (includeOthersOption) {
			HashMap option = new HashMap();
			option.put("VALUE", "-999");
			option.put("DISPLAY", rb.getString("wm.label.user_task_status_other"));
			option.put("BLANK", Integer.toString(0));
			resultOptions.add(option);
		}
		return resultOptions;
	}

	
	/**
	 * implement method in ProjectIF
	 */
	@Override
	public HashMap<String,List<HashMap<String,String>>> getXDAOptionsGroupByRefNo(Company company, User user, int projObjKey, int udaSet, boolean includeBIA, boolean includeSDA, boolean includeUDA){
		HashMap<String,List<HashMap<String,String>>> groupedOptionsResult = new HashMap<String,List<HashMap<String,String>>>();
		List<HashMap<String,String>> optionsResult = this.getXDAOptions(company, user, projObjKey, udaSet, includeBIA, includeSDA, includeUDA);
		for(HashMap<String,String> optionMap: optionsResult){
			String refNo = optionMap.get("REFNO");
			if(groupedOptionsResult.containsKey(refNo)){
				List<HashMap<String,String>> options = groupedOptionsResult.get(refNo);
				options.add(optionMap);
				groupedOptionsResult.put(refNo, options);
			}
			else{
				List<HashMap<String,String>> options = new LinkedList<HashMap<String,String>>();
				options.add(optionMap);
				groupedOptionsResult.put(refNo, options);
			}
		}
		return groupedOptionsResult;
	}
	
	/**
	 * implement method in ProjectIF
	 */
	@Override
	public List<HashMap<String,String>> getXDAOptions(Company company, User user, int projObjKey, int udaSet, boolean includeBIA, boolean includeSDA, boolean includeUDA){
		List<HashMap<String,String>> result = new LinkedList<HashMap<String,String>>();
		
		CtuResourceBundle rb = user.getResourceBundle();
		int companyKey = company.getCompanyKey();
		
		if(includeSDA){
			List<SdaDef> sdas = SdaDefDao.loadProjSdaDefs(companyKey,projObjKey);
			for(SdaDef sdaDef : sdas){
				if(sdaDef.getUdaSet() != udaSet)
					continue;
				if(sdaDef.getSdaType() != 5 && sdaDef.getSdaType() != 10)
					continue;
				List<String> sdaSelections = sdaDef.getSelectionArray();
				if (sdaSelections.isEmpty())
					continue;

				LinkedList<HashMap<String,String>> resultOptions = new LinkedList<HashMap<String,String>>();

				// to display selections of string type sda
				Iterator<String> _ite = sdaSelections.iterator();
				while (_ite.hasNext()) {
					String _key = _ite.next();
					String _val = _key;
					int space = 0;

					if(sdaDef.getSdaType() == 10 && _val.indexOf(":") >= 0){
						_val = _val.substring(_val.indexOf(":")+1);
						space = 6;
					}

					HashMap<String,String> option = new HashMap<String,String>();
					option.put("DISPLAY", _val);
					option.put("VALUE", _key);
					option.put("BLANK",Integer.toString(space));
					option.put("REFNO", Integer.toString(sdaDef.getSdaRefNo()+10000));
					resultOptions.add(option);
				}
				
				result.addAll(resultOptions);
			}
		}
		
		if(includeUDA){
			List<UdaDef> udas = UdaDefDao.loadUdaDefs(projObjKey);
			for(UdaDef udaDef : udas){
				if(udaDef.getUdaSet() != udaSet)
					continue;
				if(udaDef.getUdaType() != 5)
					continue;
				List<String> udaSelections = udaDef.getSelectionArray();
				if (udaSelections.isEmpty())
					continue;

				LinkedList<HashMap<String,String>> resultOptions = new LinkedList<HashMap<String,String>>();

				// to display selections of string type uda
				Iterator<String> _ite = udaSelections.iterator();
				while (_ite.hasNext()) {
					String _key = _ite.next();
					String _val = _key;
					int space = 0;

					HashMap<String,String> option = new HashMap<String,String>();
					option.put("DISPLAY", _val);
					option.put("VALUE", _key);
					option.put("BLANK",Integer.toString(space));
					option.put("REFNO", Integer.toString(udaDef.getUdaRefNo()));
					resultOptions.add(option);
				}

				result.addAll(resultOptions);
			}
		}
		
		if(includeBIA){
			List<BiaDef> bias = BiaDefDao.loadBiaDefs(companyKey, projObjKey);
			for(BiaDef bia: bias){
				if(bia.getBiaSet() != udaSet)
					continue;
				if(!bia.isInSummaryView())
					continue;
				if(bia.getBiaType() != 5)
					continue;
				
				LinkedList<HashMap<String,String>> resultOptions = new LinkedList<HashMap<String,String>>();
				
				// to display selections of string type bia
				List<String> items = new ArrayList<String>();
				List<String> displayItems = new ArrayList<String>();
				this.getBiaSelections(rb, bia, items, displayItems, company, user);
				for(int i = 0; i < items.size(); i++){
					String item = items.get(i);
					String displayItem = displayItems.get(i);

					HashMap<String,String> option = new HashMap<String,String>();
					option.put("DISPLAY", displayItem);
					option.put("VALUE", item);
					option.put("BLANK",Integer.toString(0));
					option.put("REFNO", Integer.toString(bia.getBiaRefNo()));
					resultOptions.add(option);
				}
				
				result.addAll(resultOptions);
			}
		}
		
		return result;
	}
	
	@Override
	public List<ProjectBaseBrief> findProjectsByPersonalFilter(Company company, User user) throws ServerException {
		
		List<ProjectBaseBrief> list = null;
		int companyKey = company.getCompanyKey();
		
		int userKey = user.getUserKey();
		
		// projObjKey == 0为查询当前filter的default值， userkey！= 0为查询当前用户的filter
		Optional<ProjFilter> projFilter = this.loadProjFilter(companyKey, 0, userKey, -1);

		// Prepare extraWhere
		
		String extraWhere = "";
		
		if(projFilter.isPresent()){
			StringBuilder extraParameter = new StringBuilder();
			int attrRefNo = projFilter.get().getAttrRefNo();
			if(attrRefNo == 21000){
				int orgKey = -1;
				// To avoid comma injection
				String attrValue = AppUtil.filterComma(projFilter.get().getAttrValue());
				try {
					orgKey = Integer.parseInt(attrValue);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				if (orgKey == -1) {
					logger.warn("ProjFilter.orgKey=="+orgKey);
				} else if (orgKey!=0) {
					OBSRoot root = this.resourceIF.getOBSTree(company.getCompanyKey(), 0);
					Organization parentOrganization = root.getOrganization(orgKey);
					List<Organization> childOrgs = new LinkedList<Organization>();
					this.resourceIF.getAllChildOrgs(root,parentOrganization,childOrgs);
					extraParameter.append("-99999");
					for (Organization org : childOrgs) {
						if (org.getOrgBase().isSuspended())
							continue;
						extraParameter.append(",");
						extraParameter.append(org.getOrgObjKey());
					}
				}
			} else if (attrRefNo >= 10000 && attrRefNo < 20000) {
				// proj sda
				int refNo = attrRefNo-10000;
				String attrValue = projFilter.get().getAttrValue();
				if (attrValue == null) attrValue = "";
				SdaDef sdaDef = this.udaIF.getSdaDef(company, 0, refNo, -1);
				if (sdaDef != null && !attrValue.isEmpty()) {
					// might be selection editable
					if (sdaDef.getSdaType() == 10) {
						if (attrValue.indexOf(":") == -1) {
							attrValue = attrValue.substring(0, attrValue.length()-1);
							StringBuilder sdaBuffer = new StringBuilder();
							sdaBuffer.append(this.dbUtil.genLIKECondition("sda"+refNo, attrValue));
							extraParameter.append(" AND");
							extraParameter.append(sdaBuffer);
						}
					}
					if (sdaDef.getSdaType() == 5 && sdaDef.allowMultipleSelection()) {
						StringBuilder sdaBuffer = new StringBuilder();
						sdaBuffer.append(this.dbUtil.genLIKECondition("sda"+refNo, attrValue));
						extraParameter.append(" AND");
						extraParameter.append(sdaBuffer);
					}
				}
			}
			extraWhere = projFilter.get().genExtraWhere(this.dbUtil,extraParameter.toString(),taskReportIF.getTimeStampFormatString(dbType));
		}
		
		list = this.findProjectBaseBriefs(companyKey, extraWhere);
		return list;
	}

	private String prepareExtraParameterForDepartmentFilter(Company company, final ProjFilter projFilter) throws ServerException {

		StringBuilder extraParameter = new StringBuilder();

		// Prepare department filters
		int orgKey = -1;
		// To avoid comma injection
		String attrValue = AppUtil.filterComma(projFilter.getAttrValue());
		try {
			orgKey = Integer.parseInt(attrValue);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

		if (orgKey > 0) {

			// find OBS root
			OBSRoot root = this.resourceIF.getOBSTree(company.getCompanyKey(), 0);
			// find organization
			Organization parentOrganization = root.getOrganization(orgKey);
			if (parentOrganization != null) {
				List<Organization> childOrgs = new LinkedList<Organization>();
				this.resourceIF.getAllChildOrgs(root, parentOrganization, childOrgs);

				for (Organization org : childOrgs) {
					if (org.getOrgBase().isSuspended())
						continue;

					if (extraParameter.length() > 0)
						extraParameter.append(",");

					extraParameter.append(org.getOrgObjKey());
				}
			}
		}

		return extraParameter.toString();
	}

	private String prepareExtraParameterForProjSdaFilter(Company company, final ProjFilter projFilter) {

		StringBuilder extraParameter = new StringBuilder();

		// Prepare proj sda filters
		int attrRefNo = projFilter.getAttrRefNo();
		int refNo = attrRefNo-10000;
		String attrValue = projFilter.getAttrValue();
		if (attrValue == null)
			attrValue = "";
		SdaDef sdaDef = this.udaIF.getSdaDef(company, 0, refNo, -1);
		if (sdaDef != null && !attrValue.isEmpty()) {
			// might be selection editable
			if (sdaDef.getSdaType() == 10) {
				if (attrValue.indexOf(":") == -1) {
					attrValue = attrValue.substring(0, attrValue.length()-1);
					StringBuilder sdaBuffer = new StringBuilder();
					sdaBuffer.append(this.dbUtil.genLIKECondition("sda"+refNo, attrValue));
					extraParameter.append(" AND ");
					extraParameter.append(sdaBuffer);
				}
			}
			if (sdaDef.getSdaType() == 5 && sdaDef.allowMultipleSelection()) {
				StringBuilder sdaBuffer = new StringBuilder();
				sdaBuffer.append(this.dbUtil.genLIKECondition("sda"+refNo, attrValue));
				extraParameter.append(" AND ");
				extraParameter.append(sdaBuffer);
			}
		}

		return extraParameter.toString();
	}

	@Override
	public List<ProjectBaseBrief> findProjectsByPersonalFilter(Company company, final ProjFilter projFilter)
			throws ServerException {

		int companyKey = company.getCompanyKey();
		String extraParameter = "";

		int attrRefNo = projFilter.getAttrRefNo();
		if (attrRefNo == 21000) {
			extraParameter = prepareExtraParameterForDepartmentFilter(company, projFilter);
		} else if (attrRefNo >= 10000 && attrRefNo < 20000) {
			extraParameter = prepareExtraParameterForProjSdaFilter(company, projFilter);
		}

		String extraWhere = projFilter.genExtraWhere(this.dbUtil, extraParameter, taskReportIF.getTimeStampFormatString(dbType));
		List<ProjectBaseBrief> list = this.findProjectBaseBriefs(companyKey, extraWhere);
		return list;
	}

	@Override
	public List<TopicBase> findTopicsByPersonalFilter(final Company company, final ProjectBase projBase, final User user,
													  final List<TopicBase> rawTopics, final ProjFilter projectFilter) throws ServerException {

		List<TopicBase> list = rawTopics;

		// To find topics by project filters
		int attrRefNo = -1;
		if (projectFilter != null) {
			attrRefNo = projectFilter.getAttrRefNo();
			if (attrRefNo == -1) {
				return list;
			}

			// --- 策略部分 ---
			ProjFilterHelperForTopic projFilterHelper = new ProjFilterHelperForTopic(company, user, projBase, projectFilter, rawTopics);
			list = projFilterHelper.getFindTopics();
		}
		return list;

	}

	@Override
	public List<TaskBase> findTasksByPersonalFilter(final Company company, final ProjectBase projBase, final User user,
			final List<TaskBase> rawTasks, final int udaSet, final ProjFilter projectFilter)
			throws ServerException {

		List<TaskBase> list = rawTasks;

		// To find tasks by project filters
		int attrRefNo = -1;
		int attrRefType = 0;
		
		if (projectFilter != null) {
			attrRefNo = projectFilter.getAttrRefNo();
			attrRefType = projectFilter.getAttrRefType();

			if (attrRefNo == -1) {
				return list;
			}

			if (attrRefNo != 0 || attrRefType != 0 ) {
				// --- 策略部分 ---
				ProjFilterHelperForTask projFilterHelperForTask = new ProjFilterHelperForTask(company, user,
						projBase, projectFilter, rawTasks);
				list = projFilterHelperForTask.getFindTasks();

				// --- non-managers only see tasks they created when filtering by a private uda
				if (attrRefNo < 100 && udaSet == 0) {
					Boolean isMgt = this.computeUserProjRole(company, projBase, user).canManage();
					if (!isMgt) {
						UdaDef udaDef = this.udaIF.getUdaDef(projectFilter.getProjObjKey(), udaSet, attrRefNo);
						if (udaDef != null && udaDef.isPrivate()) {
							Iterator<TaskBase> it = list.iterator();
							while (it.hasNext()) {
								TaskBase task = it.next();
								if (task.getCreatedBy() != user.getUserKey()) {
									it.remove();
								}
							}
						}
					}
				}
			}
		}
		return list;

	}

	@Override
	public List<Doc> findDocsByPersonalFilter(final Company company, final ProjectBase projBase, final User user, final List<Doc> rawDocList,
											  final int udaSet, final Optional<ProjFilter> projectFilterOptional) throws ServerException {
		List<Doc> list = rawDocList;

		int attrRefNo = -1;
		int attrRefType = 0;

		if (projectFilterOptional.isPresent()) {

			// --- Get status
			ProjFilter projFilter = projectFilterOptional.get();

			attrRefNo = projFilter.getAttrRefNo();

			if (attrRefNo == -1) {
				return list;
			}

			attrRefType = projFilter.getAttrRefType();

			// --- 策略部分 ---

			// -- 1.1 Verify By
			if (attrRefNo == 21005) {

				String queryUser = projFilter.getAttrValue();
				boolean lookForOtherAuthor = queryUser.indexOf("-999") >= 0;

				if (lookForOtherAuthor) {

					StringBuilder memberBuffer = new StringBuilder();
					List<HashMap<String,String>> memberOptions = this.getProjMemberOptions(company, projBase, user, false, true);
					for (HashMap<String,String> option : memberOptions) {
						memberBuffer.append(option.get("VALUE"));
						memberBuffer.append(",");
					}

					queryUser = memberBuffer.toString();
				}

				// --- 将所有userOBJkey放入一个数组
				String[] createdByKeyArray = queryUser.split(",");
				list = new ArrayList<Doc>();

				for (Doc rawDoc : rawDocList) {
					boolean found = false;
					for (String key : createdByKeyArray) {
						if(Integer.toString(rawDoc.getCreatedBy()).equals(key)) {
							if (!lookForOtherAuthor) {
								list.add(rawDoc);
							}
							found = true;
							break;
						}
					}
					if (!found && lookForOtherAuthor) {
						list.add(rawDoc);
					}
				}

			} else if (attrRefNo == 21013) {

				String queryVerifiedAt =  projFilter.getAttrValue();
				if (queryVerifiedAt.isEmpty()) {
					return list;
				}

				String dateValue = "";
				// normalize the date to yyyymmdd
				dateValue = new CtuDate(queryVerifiedAt).toYYYYMMDD();

				list = new ArrayList<Doc>();

				for (Doc rawDoc : rawDocList) {
					if (rawDoc.getVerifiedAt().equals(dateValue)) {
						list.add(rawDoc);
					}
				}

			} else if (attrRefNo == 21007) {

				String queryUser = projFilter.getAttrValue();

				// --- 将所有userOBJkey放入一个数组
				String[] createdByKeyArray = queryUser.split(",");
				list = new ArrayList<Doc>();

				for (Doc rawDoc : rawDocList) {
					for (String key : createdByKeyArray) {
						if(Integer.toString(rawDoc.getCreatedBy()).equals(key)) {
							list.add(rawDoc);
							break;
						}
					}
				}


			} else {

				if (attrRefType == 4) {
					// USER

					// --- 查询用户
					int iQueryUserKey = 0;
					try {
						iQueryUserKey = Integer.parseInt(projFilter.getAttrValue());
					} catch (Exception e) {

					}

					User queryUser = this.userIF.getUserByUserKey(company, iQueryUserKey);
					String queryUserID = projFilter.getAttrValue();
					// --- 获取查询用户的ID
					if (queryUser != null) {
						queryUserID = queryUser.getUserID();
						queryUserID = "," + queryUserID + ",";
					}

					list = new ArrayList<Doc>();

					// --- 判断当前文档中是否包含查询用户
					for (Doc rawDoc : rawDocList) {
						String rawDocValue = null;
						if (attrRefNo >= 10000) {
							rawDocValue = rawDoc.getSdaValue(attrRefNo - 10000);
						} else {
							rawDocValue = rawDoc.getUdaValue(attrRefNo);
						}

						if (rawDocValue.contains(queryUserID)) {
							list.add(rawDoc);
						}
					}

				} else if (attrRefType == 5) {
					// SELECTION

					// --- 查询selection
					String queryItem = projFilter.getAttrValue();
					queryItem = "," + queryItem + ",";
					list = new ArrayList<Doc>();
					// --- 判断当前文档中是否包含查询的item
					for (Doc rawDoc : rawDocList) {
						String rawDocValue = null;
						if (attrRefNo >= 10000) {
							rawDocValue = rawDoc.getSdaValue(attrRefNo - 10000);
						} else {
							rawDocValue = rawDoc.getUdaValue(attrRefNo);
						}

						if (rawDocValue.contains(queryItem)) {
							list.add(rawDoc);
						}
					}

				} else if (attrRefType == 3) {
					// DATE

					String queryDate = projFilter.getAttrValue();
					if (queryDate.isEmpty()) {
						return list;
					}

					String dateValue = "";
					// normalize the date to yyyymmdd
					dateValue = new CtuDate(queryDate).toYYYYMMDD();

					list = new ArrayList<Doc>();

					for (Doc rawDoc : rawDocList) {
						String rawDocValue = null;
						if (attrRefNo >= 10000) {
							rawDocValue = rawDoc.getSdaValue(attrRefNo - 10000);
						} else {
							rawDocValue = rawDoc.getUdaValue(attrRefNo);
						}

						if (rawDocValue.equals(dateValue)) {
							list.add(rawDoc);
						}
					}

				}
			}
		}

		return list;
	}

	@Override
	public List<ProjectBaseBrief> findProjectBaseBriefs(int companyKey, String extraWhere) {
		return ProjectDao.findProjectBaseBriefs(companyKey, new Literal(extraWhere));
	}
    @Override
    public List<Integer> findProjObjKeys(int companyKey, String extraWhere) {
        List<ProjectBaseBrief> pbbs = ProjectDao.findProjectBaseBriefs(companyKey, new Literal(extraWhere));
        return pbbs.stream().map(ProjectBaseBrief::getProjObjKey).collect(Collectors.toList());
    }

	@Override
	public List<ProjectBase> findProjects(int companyKey, String extraWhere) {
        return ProjectDao.findProjects(companyKey, new Literal(extraWhere));
    }


@Override
@Transactional(rollbackFor=java.lang.Throwable.class)public void updateProjProcess(Company company, FormSetting fs, User user,  Project proj) throws ServerException,ValidationException {
        // oldProj holds the values from before the change and supplies defaults when the form
        // lacks a key.
        ProjectBase oldProj = proj.getProjBase();

        int companyKey = company.getCompanyKey();
        int projectObjKey = oldProj.getProjObjKey();

        int processKey = 0;
        int projStatus = 0;
        int processInstanceKey = 0;
        // Boxed so that a missing map entry shows up as null below.
        Integer stateInstanceKey = 0;

        // process 선택
        boolean onlySelectProcess = false;
        // process 적용 후 바로 state 변경
        boolean processNowEnable = false;
        // 프로세스는 그대로 두고 state 변경
        boolean onlyChangeState = false;


        // If process_key is present and proj_status is 0 or absent, only the process is
        // selected. A non-zero proj_status applies the process and sets the state at once.
        // With no process_key, only the state changes. Exactly one flag ends up true.
        if (fs.containsKey("process_key")) {
            if (fs.getInt("proj_status", 0) == 0)
                onlySelectProcess = true;
            else
                processNowEnable = true;
        }
        else {
            onlyChangeState = true;
        }

        if (onlySelectProcess) {
            // In this case processInstanceKey and stateInstanceKey stay 0 when they are passed
            // on.
            processKey = fs.getInt("process_key", oldProj.getProcessKey());
        }
        else if (processNowEnable) {

            processKey = fs.getInt("process_key", oldProj.getProcessKey());
            projStatus = fs.getInt("proj_status",0);

            // Instances are created only when the project has no state instance yet. Otherwise
            // both instance keys stay 0, as in the select-only case.
            if( oldProj.getStateInstanceKey() == 0) {
                Map<Integer, Integer> stateKeyToStateInstKeyMap = new HashMap<Integer, Integer>();
                com.fenmetia.tm.data.Process nowProcess = this.taskflowIF.loadProcess(companyKey, processKey);
                // The map passed in is afterwards looked up by state key, using proj_status,
                // to find the state instance to move to.
                processInstanceKey = this.taskflowIF.createAllProcessInstanceObjByProcess(company, nowProcess, oldProj, stateKeyToStateInstKeyMap, user.getUserKey());
                stateInstanceKey = stateKeyToStateInstKeyMap.get(projStatus);
                // A proj_status with no entry in the map falls back to 0, so the intValue()
                // call below never unboxes null.
                if (stateInstanceKey == null) {
                    stateInstanceKey = 0;
                }
            }
        }
        else if (onlyChangeState) {

            // Keeps the current process and process instance and takes state_instance_key from
            // the form, defaulting to the current state instance.
            processKey = oldProj.getProcessKey();
            processInstanceKey = oldProj.getProcessInstanceKey();
            stateInstanceKey = fs.getInt("state_instance_key", oldProj.getStateInstanceKey());
        }

        // Every branch leaves stateInstanceKey non-null before this unboxing.
        this.taskflowIF.executeProcessAction(fs, company, user, proj, oldProj, null, processInstanceKey, stateInstanceKey.intValue());
        // The eviction runs only if executeProcessAction returns normally.
        this.removeCachedProject(companyKey, projectObjKey);
}

@Override
public String makeProjFilterQuery(String proj_filters_type, String proj_filters_select, String proj_filters_text, ValidationException ve)
{
	// Both entries are always present, because decodeFilterKey always returns two elements; a
	// malformed key gives -1 for both.
	List<Integer> typeTokens = decodeFilterKey(proj_filters_type);
	int refType = typeTokens.get(0);
	int refNo = typeTokens.get(1);
	String keyValue = proj_filters_select;

	// text filter keys take their value from the text field
	if (isTextProjFiltersKey(refType, refNo))
		keyValue = proj_filters_text;

	// Validation check
	String validMessage = validateFilterValue(refType, refNo, keyValue);
	// On failure the value is blanked, not rejected here; callers detect the problem only through
	// messages added to ve, and a null ve silently drops them.
	if (validMessage.length() > 0) {
		keyValue = "";
		if (ve != null) {
			ve.addMessage(validMessage);
		}
	}

	// The query puts refNo before refType, the reverse of the type key. For example, type
	// "3,21008,-1" with value "x" yields "21008:3,x,".
	return String.format("%d:%d,%s,", refNo, refType, keyValue);
}

/**
 * Returns an empty string when the value is acceptable, or a message key otherwise; callers test
 * only its length.
 */
private String validateFilterValue(int refType, int refNo, String keyValue)
{
	String validMessage = "";
	// Only ref type 3 and the listed ref numbers require a date-like value; every other filter
	// passes with any value, including an empty one.
	if (refType == 3 ||
			refNo == 21008 ||
			refNo == 21009 ||
			refNo == 2001 ||
			refNo == 1002) {
		// A blank value gets the message here; the date parse below may set the same message
		// again.
		if (keyValue.trim().length() == 0) {
			validMessage =  "msg.validation.invalid.filter_key_value";
		}

		// the value must parse as a date
		try {
			new CtuDate(keyValue);
		}
		catch (Exception e) {
			validMessage =  "msg.validation.invalid.filter_key_value";
		}

	}

	return validMessage;
}

@Override
public String encodeFilterKey(int refType, int refNo, int udaSet)
{
	// For example, (3, 21008, -1) encodes to "3,21008,-1", which decodeFilterKey reads back as
	// refType 3 and refNo 21008; udaSet is not decoded.
	String filterKey = String.format("%d,%d,%d", refType, refNo, udaSet);
	return filterKey;
}

@Override
public List<Integer> decodeFilterKey(String ssbKey)
{
	// The list is pre-filled so that set(0) and set(1) below never fail, whatever the token count.
	List<Integer> result = new LinkedList<Integer>();
	result.add(0); //refType
	result.add(0); //refNo

	// These stay -1 when the key has fewer tokens than needed, so a missing refNo becomes -1
	// rather than 0.
	int refType = -1;
	int refNo = -1;

	// Only the first two tokens are parsed; any further tokens, such as udaSet, are ignored.
	List tokens = CtuUtil.makeTokens(ssbKey, ",");
	try
	{
		for ( int i = 0; i < tokens.size(); i++ )
		{
			switch (i)
			{
			case 0: refType = Integer.parseInt( (String)tokens.get(i) ); break;
			case 1: refNo   = Integer.parseInt( (String)tokens.get(i) ); break;
			default: break;
			}
		}
	}
	catch (NumberFormatException e)
	{
		// One bad token resets both values, so a partially valid key is never half-decoded.
		refType = -1;
		refNo = -1;
	}

	result.set(0, refType);
	result.set(1, refNo);

	return result;
}


@Override
@Transactional public void updateDocDelivery(int companyKey,	int projectKey, boolean turnON)  {
        if(turnON) {
            this.ProjectDao.enableDocDelivery(companyKey,projectKey);
        } else {
            this.ProjectDao.disableDocDelivery(companyKey,projectKey);
        }
        
        // clear project from cache manager.
        this.removeCachedProject(companyKey, projectKey);
}


@Override
public ProjCriticalPath getProjCriticalPath(Project proj,Collection<TaskBase> tasks) {
	// A date parse failure yields null instead of an exception, so callers must handle a null
	// path.
	try {
		return getProjCriticalPath_calcCriticalPath(proj,tasks);
	} catch (ParseException e) {
		logger.warn("get projCriticalPath have error!");
		e.printStackTrace();
		return null;
	}
}
//for each latest task, walk the dependencies backward to collect the tasks and earliest tasks of its critical path
protected ProjCriticalPath getProjCriticalPath_calcCriticalPath(Project proj,Collection<TaskBase> tasks ) throws ParseException
	{
	// The task index holds only tasks that pass the filter below, and later lookups by key treat
	// absent tasks as filtered out.
	Map<Integer,TaskBase> objKeyM2Task= new HashMap<Integer,TaskBase>();
	Map<Integer,Set<TaskDependency>> objKeyM2DependencySet= new HashMap<Integer,Set<TaskDependency>>();
	TaskDependencyCollection dependencyCollection=null; 
	TaskDependencySlice dependencySlice=null;
	TaskDependency  taskDependency=null;
	Set<TaskDependency> tdSet=null;
	for(TaskBase tb : tasks)
		{
		// Archived tasks, tasks for which hasActiveTask is true, and tasks with a non-zero udaSet
		// are excluded from both the index and the dependency map.
		if(tb.isArchived() || tb.hasActiveTask() || tb.getUdaSet()!=0)
			continue;
		objKeyM2Task.put(tb.getTaskObjKey(), tb);
		dependencyCollection = tb.getTaskDependencyCollection();
		if(dependencyCollection==null)
			continue;
		// Tasks with no dependency collection or slice stay in the task index but get no
		// dependency set, so the backward walk treats them as path starts.
		dependencySlice=dependencyCollection.getDependenciesAsDependant();
		if(dependencySlice==null)
			continue;
		// Null entries in the slice are dropped, so a slice holding only nulls produces an empty
		// set, which is also treated as a path start.
		tdSet = new HashSet<TaskDependency>();
		for(Object o:dependencySlice.toArray())
		{
			taskDependency=(TaskDependency)o;
			if(taskDependency!=null)
				tdSet.add(taskDependency);
		}
		objKeyM2DependencySet.put(tb.getTaskObjKey(),tdSet);
		}
		
		//first find out end tasks
		Set<Integer> latestTasks= getProjCriticalPath_findOutLatestTasks(objKeyM2Task);
		//then for each end task, find out the path backward
		List<ProjCriticalPath.CriticalPath> allCp=new ArrayList<ProjCriticalPath.CriticalPath>();
		// Each end task gets fresh visited and earliest sets, so tasks shared by several paths
		// appear in each of them.
		for(Integer objKey: latestTasks)
		{
			Set<Integer> taskObjKeyInCP= new HashSet<Integer>();
			Set<Integer> earliestTaskObjKeyInCP= new HashSet<Integer>();
			getProjCriticalPath_findOutPathBackward(objKey,objKeyM2Task,objKeyM2DependencySet,taskObjKeyInCP,earliestTaskObjKeyInCP);
			ProjCriticalPath.CriticalPath cp=new ProjCriticalPath.CriticalPath();
			cp.earliestTasks.addAll(earliestTaskObjKeyInCP);
			cp.latestTasks.add(objKey);
			cp.tasks.addAll(taskObjKeyInCP);
			allCp.add(cp);
		}
		return new ProjCriticalPath(allCp);
	}

	/**
	 * Planned finish days are compared as YYYYMMDD integers; finish values 100 and 120 keep only
	 * the 120 task, and another 120 task joins it. Tasks without a finish day are never end tasks.
	 */
	protected Set<Integer> getProjCriticalPath_findOutLatestTasks(Map<Integer,TaskBase> _objKeyM2Task) {
		Set<Integer> ret= new HashSet<Integer>();
		int endTime=-1;
		int maxEndTime=-1;
		for(TaskBase tb:_objKeyM2Task.values())
		{
			if(tb.getPlannedFinishDay()==null || tb.getPlannedFinishDay().isEmpty())
				continue;
			endTime=tb.getPlannedFinishDay().getYYYYMMDD();
			if(endTime>maxEndTime)
			{
				maxEndTime=endTime;
				ret.clear();
				ret.add(tb.getTaskObjKey());
			}else if(endTime==maxEndTime)
				ret.add(tb.getTaskObjKey());
		}
		return ret;
	}


	protected void getProjCriticalPath_findOutPathBackward(int _endTaskObjKey, Map<Integer, TaskBase> ref_objKeyM2Task,Map<Integer,Set<TaskDependency>>  ret_objKeyM2CorelationFilterOutArchived, Set<Integer> ret_taskInPath,Set<Integer> ret_earliestTaskInPath) throws ParseException {
		// The visited set is filled before recursing; this stops revisiting a task already on the
		// path.
		ret_taskInPath.add(_endTaskObjKey);
		Set<TaskDependency> tcSet = ret_objKeyM2CorelationFilterOutArchived.get(_endTaskObjKey);
		// A task with no recorded dependencies ends the walk and is reported as an earliest task.
		if(tcSet==null || tcSet.isEmpty())
		{
			ret_earliestTaskInPath.add(_endTaskObjKey);
			return; 
		}
		Set<Integer> latestBackwardTasks=getProjCriticalPath_findOutLatestBackwardTasks(tcSet,ref_objKeyM2Task);
		for(int latestBackwardTask:latestBackwardTasks)
		{
			// An already-visited task is skipped, and the remaining tied tasks at this step are
			// still walked.
			if(ret_taskInPath.contains(latestBackwardTask))
				continue;
			getProjCriticalPath_findOutPathBackward(latestBackwardTask,ref_objKeyM2Task,ret_objKeyM2CorelationFilterOutArchived,ret_taskInPath,ret_earliestTaskInPath);
		}
	}

	/**
	 * Chooses which linked tasks the backward walk continues through: those whose planned finish
	 * plus lag is latest, with ties all kept.
	 */
	protected Set<Integer> getProjCriticalPath_findOutLatestBackwardTasks(Set<TaskDependency> _tcSetFilterOutArchived,Map<Integer, TaskBase> ref_objKeyM2Task) throws ParseException {
		Set<Integer> ret= new HashSet<Integer>();
		int dependentObjKey=0;
		// With a single dependency, the linked task is taken without any date check; it is dropped
		// only when it was filtered out of the index.
		if(_tcSetFilterOutArchived.size()==1){
			dependentObjKey=_tcSetFilterOutArchived.iterator().next().getDependantObjKey();
			TaskBase backwardTb=ref_objKeyM2Task.get(dependentObjKey);
			if(backwardTb!=null)
				ret.add(backwardTb.getTaskObjKey());
			return ret;
		}
		//calc latetime
		int maxLatestTime=-1;
		int latestTime;
		CtuDate latestDate=null;
		for(TaskDependency tc:_tcSetFilterOutArchived) // findout task from _tcSetFilterOutArchived, for each task, if latestTime bigger, then clear then add, else if equals, then add the task
		{
			dependentObjKey=tc.getDependantObjKey();
			TaskBase backwardTb=ref_objKeyM2Task.get(dependentObjKey);
			if(backwardTb==null) // task was filtered out
				continue;
			if(backwardTb.getPlannedStartDay()==null || backwardTb.getPlannedStartDay().isEmpty()||backwardTb.getPlannedFinishDay()==null || backwardTb.getPlannedFinishDay().isEmpty()) //containing not valid end date
			{	//has no start and finish date to be calculated 
				logger.debug("CriticalPath's warning:Task(task_obj_key="+backwardTb.getTaskObjKey()+") has invalid plan_date(planned start day =" + backwardTb.getPlannedStartDay()+",,getPlannedFinishDay="+backwardTb.getPlannedFinishDay()+")");
				continue;
			}
			// The linked task's finish is shifted by the dependency lag before comparing. For
			// example, finish 100 with lag 30 beats finish 120 with lag 0 as long as the shifted
			// date key is larger.
			latestDate=new CtuDate(backwardTb.getPlannedFinishDay().getYYYYMMDD());
			latestDate.addDays(tc.getLag());
			latestTime = latestDate.getYYYYMMDD();
			if( latestTime > maxLatestTime ){
				maxLatestTime = latestTime;
				ret.clear();
				ret.add(backwardTb.getTaskObjKey());
			}
			else if( latestTime == maxLatestTime){
				ret.add(backwardTb.getTaskObjKey());
			}
		}
		return ret;
	}
	
	@Override
	@Transactional
	public void enableDocSecurity(int companyKey, int projObjKey, boolean enable) {

        if(enable) {
            this.ProjectDao.enableDocSecurity(companyKey, projObjKey);
        } else {
            this.ProjectDao.disableDocSecurity(companyKey, projObjKey);
        }

        this.objIF.removeCachedObject(companyKey, projObjKey);
	}

	@Override
	public ProjCriticalPath getProjCriticalPathByScheduleDraft(Connection _conn, Company company, Project proj, ScheduleDraft scheduleDraft)	throws ServerException {
		// Projects without the Gantt feature get an empty result rather than an error.
		if( !proj.getProjBase().isGanttEnabled() )
			return new ProjCriticalPath(null);	
			
		try {
			Collection<TaskBase>	tasks = null;
			// A non-current draft replaces the project's own tasks with the draft's activities;
			// the project key is passed for both key arguments.
			if( scheduleDraft != null && !scheduleDraft.isCurrent() )
			{
				tasks = taskIF.loadScheduleActivities(company, proj.getProjBase().getProjObjKey(), 
						proj.getProjBase().getProjObjKey(), scheduleDraft);
			}
			else
			{
				tasks = proj.getTasks();
			}

			return getProjCriticalPath_calcCriticalPath(proj,tasks);
		}
		catch (Exception e) {
			// Any failure, including a date parse error, is wrapped as a ServerException, unlike
			// getProjCriticalPath, which returns null.
			logger.debug("CriticalPath's exception:", e);
			throw new ServerException(e);
		}		
	}

	@Override
	@Transactional
	public void updateProjBIAInvisibility(int companyKey, int projObjKey,String biaInvisibility) {
        this.ProjectDao.updateProjBIAInvisibility(projObjKey, biaInvisibility);
        this.objIF.removeCachedObject(companyKey, projObjKey);
	}

	@Override
	@Transactional
		public void updateProjCpSetting(int companyKey, int projObjKey,FormSetting<?> fs) {
        String cpMarkedByFlag = fs.getValue("cp_marked_by_flag", "P");
        int cpFloatCriteria = fs.getInt("cp_float_criteria", 0);
        this.ProjectDao.updateProjCpSetting(companyKey, projObjKey, cpMarkedByFlag, cpFloatCriteria);
	}
	
	private boolean showNAValueForAggregate(TopicBase topicBase, UdaDef udaDef) {
		boolean result = false;
		// Returns true only for aggregated definitions, except when the topic has a task and
		// aggregation starts here, which returns false.
		if(topicBase.hasTask() && udaDef.isAggregated() && udaDef.aggregateFromHere()) {
			return false;
		}
		
		if(udaDef.isAggregated()) {
			return true;
		}
		
		return result;
	}

	@Override
	public void prepareParametersForProjectFilter(WebContext cont, FormSetting<?> fs) throws ServerException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		// Looks up the user's saved project filter, using the fixed arguments 0 and -1.
		Optional<ProjFilter> savedProjectFilter = loadProjFilter(company.getCompanyKey(), 0, user.getUserKey(), -1);
		String pft = "";
		String pfk = "";
		int filterUdaSet = -1;

		if (savedProjectFilter.isPresent()) {
			// The form gets a type key with udaSet -1, and the saved value goes into the text or
			// select field depending on the filter kind, mirroring makeProjFilterQuery.
			pft = encodeFilterKey(savedProjectFilter.get().getAttrRefType(), savedProjectFilter.get().getAttrRefNo(), -1);
			pfk = savedProjectFilter.get().getAttrValue();
			fs.put("proj_filters_type", pft);
			if (isTextProjFiltersKey(savedProjectFilter.get().getAttrRefType(), savedProjectFilter.get().getAttrRefNo())) {
				fs.put("proj_filters_text", pfk);
			}
			else {
				fs.put("proj_filters_select", pfk);
			}
			filterUdaSet = savedProjectFilter.get().getUdaSet();
			cont.put("savedProjectFilter", savedProjectFilter.get());
		}

		// These context entries are filled whether or not a saved filter exists; without one, pft
		// is empty and filterUdaSet is -1.
		cont.put("selectable_proj_filters_type", getProjFiltersTypes(company, user, null, -1, true, true, false));
		cont.put("recently_selected_option", getRecentlySelectedOption(pft, filterUdaSet, company, null, user));
		cont.put("selectable_OBS_options", getOBSOptions(company, user));

		HashMap<String, List<HashMap<String,String>>> groupedOptionsResult = getXDAOptionsGroupByRefNo(company, user, 0, -1, false, true, false);
		cont.put("selectable_SDA_options", groupedOptionsResult);
	}

	@Override
	public ProjFilter getInMemoryProjFilter(Company company, User user, String projFiltersType, String projFiltersSelect, String projFiltersText)
							throws ValidationException {

		// Validates and builds the same query as doProjectFilter but runs nothing, returning only
		// the unsaved filter.
		ValidationException ve = new ValidationException();
		String query = makeProjFilterQuery(projFiltersType, projFiltersSelect, projFiltersText, ve);

		if (ve.hasMessage()) {
			throw ve;
		}

		ProjFilter projFilter = new ProjFilter();
		projFilter.setCompanyKey(company.getCompanyKey());
		projFilter.setUserKey(user.getUserKey());
		projFilter.setQuery(query);
		projFilter.setUdaSet(-1);

		return projFilter;
	}

	@Override
	public List<ProjectBaseBrief> restfulProjectFilter(Company company, ProjFilter projFilter) {
		List<ProjectBaseBrief> projectBases;
		try {
			// Any exception from the lookup is logged and replaced by an empty list, so callers
			// never see the failure.
			projectBases = findProjectsByPersonalFilter(company, projFilter);
		} catch (Exception e) {
			_cat.error("Fail to retrieve projects using given filter", e);
			projectBases = new ArrayList<ProjectBaseBrief>();
		}
		return projectBases;
	}


	@Override
	public ProjFilter prepareParametersForFilter(WebContext cont, FormSetting fs, ProjectBase projBase, int udaSet) throws ServerException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);

		// A submitted query is saved before the load below, so the load returns the filter just
		// entered. When validation fails, the messages and the form are put back on the context
		// with an error flag and the method carries on, so the filter stored earlier is still
		// loaded and applied.
		if (fs.getValue("doQuery").equalsIgnoreCase("true")) {
			try {
				String filtersType = fs.getValue("proj_filters_type", "");
				String filtersSelect = fs.getValue("proj_filters_select", "");
				String filtersText = fs.getValue("proj_filters_text", "");
				createProjFilter(company.getCompanyKey(), projBase.getProjObjKey(), udaSet, user.getUserKey(),
						filtersType, filtersSelect, filtersText);
			} catch (ValidationException v) {
				TMWMUtil.setValidationMessages(cont, v.getMessages());
				TMWMUtil.setFormSetting(cont, fs);
				cont.put("isTaskManagementException", true);
			}
		}

		Optional<ProjFilter> savedProjectFilter = loadProjFilter(company.getCompanyKey(), projBase.getProjObjKey(), user.getUserKey(), udaSet);
		String refTypeKey = "";
		String refValue = "";
		int refUdaSet = -1;
		if (savedProjectFilter.isPresent()) {
			int refType, refNo;
			refUdaSet = savedProjectFilter.get().getUdaSet();
			refType = savedProjectFilter.get().getAttrRefType();
			refNo = savedProjectFilter.get().getAttrRefNo();
			// The stored type and number are turned back into the same key used by the form's type
			// selector, so the page shows the saved choice.
			refTypeKey = encodeFilterKey(refType, refNo, refUdaSet);
			refValue = savedProjectFilter.get().getAttrValue();

			fs.put("proj_filters_type", refTypeKey);
			// The saved value goes back into the field it came from: the free-text box for text
			// filters and the select list for all others.
			if (isTextProjFiltersKey(refType, refNo))
				fs.put("proj_filters_text", refValue);
			else
				fs.put("proj_filters_select", refValue);

			refUdaSet = savedProjectFilter.get().getUdaSet();
			cont.put("savedProjectFilter", savedProjectFilter.get());
		}
		// The option lists are filled whether or not a filter is stored, so the form can always be
		// drawn.
		cont.put("selectable_proj_filters_type", getProjFiltersTypes(company, user, projBase, udaSet, true, true, true));
		cont.put("recently_selected_option", getRecentlySelectedOption(refTypeKey, refUdaSet, company, projBase, user));
		cont.put("selectable_UserKey_options", getProjMemberOptions(company, projBase, user, false, true));
		cont.put("selectable_UserID_options", getProjMemberOptions(company, projBase, user, true, true));
		HashMap groupedOptionsResult = getXDAOptionsGroupByRefNo(company, user, projBase.getProjObjKey(), udaSet, true, true, true);
		cont.put("selectable_SDA_options", groupedOptionsResult);

		// Null means no filter is stored for this company, project, user and UDA set; both filter
		// methods then return their input list unchanged.
		if (savedProjectFilter.isPresent())
			return savedProjectFilter.get();
		return null;
	}

	// Filters the docs by the ticked status boxes and hands the choice back to the page; the
	// tree holds no per-user store of doc filters nor doc-file lists, so nothing is remembered
	// beyond this request.
	@Override
	@Transactional
	public List<Doc> prepareParametersForDocumentFilter(WebContext cont, FormSetting fs, ProjectBase projBase, List<Doc> rawDocList) throws ServerException {
		String selectedFolderPath = (String) fs.getValue("proj_docs_folders_path_active_doc", "");
		String checkAll = fs.getValue("docs_check_all_folder_doc", "");

		List<Doc> filteredDocs = new ArrayList<Doc>();

		String docTypeValues = null;
		// When the all-folders box is ticked, every document is kept unsorted and the filter
		// string is a bare comma.
		if (checkAll.equalsIgnoreCase("on")) {
			filteredDocs = rawDocList;
			docTypeValues = ",";
		} else {
			// The filter string joins the primary, secondary and com status values in that order;
			// it is built only when the primary value is present and is a bare comma otherwise.
			if (fs.getValue("ddl_status_pri_doc", null) != null)
				docTypeValues = fs.getValue("ddl_status_pri_doc", null) + fs.getValue("ddl_status_sec_doc", null) + fs.getValue("ddl_status_com_doc", null);
			else
				docTypeValues = ",";

			if (docTypeValues != null) {
				for (Doc doc : rawDocList) {
					// Folders always stay so the tree remains navigable. Other documents stay when
					// their status digits occur anywhere in the filter string; the test is on
					// substrings, so status 1 also matches a string holding "12".
					if ((doc.isFolder() || (docTypeValues.contains("" + doc.getStatus())))) {
						filteredDocs.add(doc);
					}
				}
			}

			Collections.sort(filteredDocs);
		}
		fs.put("tm_doc_filter_temp", docTypeValues);

		// The three boxes become a bit mask: primary 1, secondary 2, com 4. With primary and com
		// ticked the value is 1 + 4 = 5; the all-folders box forces 15.
		int fsStatusPriDoc = (fs.containsKey("ddl_status_pri_doc") ? 1 : 0);
		int fsStatusSecDoc = (fs.containsKey("ddl_status_sec_doc") ? 1 : 0);
		int fsStatusComDoc = (fs.containsKey("ddl_status_com_doc") ? 1 : 0);
		int checkBoxChecked = -1;
		if (checkAll.equalsIgnoreCase("on"))
			checkBoxChecked = 15;
		else
			checkBoxChecked = fsStatusPriDoc + (fsStatusSecDoc << 1) + (fsStatusComDoc << 2);
		cont.put("check_box_checked", checkBoxChecked);
		cont.put("default_active_doc_path", selectedFolderPath);

		return filteredDocs;
	}

	// Filters whose value is entered as text rather than picked from a list
	private boolean isTextProjFiltersKey(int refType, int refNo) {
		// True for reference types 2, 3 and 6, and for reference number 21007 under any type; type
		// 4 with number 21007 is therefore a text filter.
		if (refType != 2 && refType != 3 && refType != 6 && refNo != 21007)
			return false;
		return true;
	}

	@Override
	public List getBulletinList(Company company, User user, boolean showAll) {
		// Bulletins are gathered from every project the user can see, and showAll picks the full
		// news list over the default one.
		List projBases = getProjectsByUser(company.getCompanyKey(), user);
		TreeMap tMap = new TreeMap();
		List noDateList = new LinkedList();

		Iterator it = projBases.iterator();
		while (it.hasNext()) {
			ProjectBase pb = (ProjectBase) it.next();
			List projBulletinList;
			if (showAll)
				projBulletinList = newsIF.getAllNewsListByProjKey(company, pb.getProjObjKey());
			else
				projBulletinList = newsIF.getNewsListByProjKey(company, pb.getProjObjKey());
			if (projBulletinList != null && projBulletinList.size() > 0) {
				Iterator it2 = projBulletinList.iterator();
				while (it2.hasNext()) {
					News news = (News) it2.next();
					if (news.getCreatedAt() == null)
						noDateList.add(news);
					else {
						// Keys are the negated creation time, so the TreeMap's ascending order
						// puts the newest news first. A taken key is raised by one until it is
						// free, so news with equal times are all kept: two items at time 1000 get
						// keys -1000 and -999, and the later-added one sorts after.
						long key = -1L * news.getCreatedAt().getTime();
						while (tMap.containsKey(key))
							key += 1L;
						tMap.put(key, news);
					}
				}
			}
		}

		List resultList = new LinkedList();
		resultList.addAll(tMap.values());
		// News without a creation time cannot be ordered and is appended after all dated items, in
		// the order it was found.
		resultList.addAll(noDateList);
		return resultList;
	}

	@Override
	public List getSortedToDoList(List toDoList) {
		TreeMap tMap = new TreeMap();
		List noDateList = new LinkedList();

		Iterator it = toDoList.iterator();
		while (it.hasNext()) {
			ToDo todo = (ToDo) it.next();
			if (todo.getDeadline() == null)
				noDateList.add(todo);
			else {
				// Same ordering as the bulletins: negated deadlines put the latest deadline first,
				// ties are kept by stepping the key, and to-dos without a deadline go last.
				long key = -1L * todo.getDeadline().getTime();
				while (tMap.containsKey(key))
					key += 1L;
				tMap.put(key, todo);
			}
		}

		List resultList = new LinkedList();
		resultList.addAll(tMap.values());
		resultList.addAll(noDateList);
		return resultList;
	}

	@Override
	public HashMap getToDoKeyToWorkerStatusMap(Company company, List toDoList) {
		HashMap toDoKeyToWorkerStatus = new HashMap();

		CtuDate nowDate = new CtuDate();
		nowDate.setToToday();

		CtuDate sevenDaysDate = new CtuDate();
		sevenDaysDate.setToToday();
		sevenDaysDate.addDays(7);

		Iterator it = toDoList.iterator();
		while (it.hasNext()) {
			ToDo toDo = (ToDo) it.next();
			// Status codes are returned as strings keyed by the to-do key string. 1 means overdue,
			// 2 due today, 3 due within the next seven days and 4 anything later or undated. A
			// deadline three days away gives 3, ten days away falls through to 4, and yesterday
			// gives 1.
			int status = 4;
			CtuDate dieDate = null;
			boolean dateExist = true;
			if (toDo.getDeadline() == null)
				dateExist = false;
			else
				dieDate = new CtuDate(toDo.getDeadline(), company.getTimeZone());

			// A date whose YYYYMMDD value is zero counts as no date, as does a null deadline.
			if (!dateExist || dieDate.getYYYYMMDD() == 0)
				status = 4;
			else if (dieDate.isOlder(nowDate))
				status = 1;
			else if (dieDate.getYYYYMMDD() == nowDate.getYYYYMMDD())
				status = 2;
			else if (dieDate.isOlderOrEqual(sevenDaysDate))
				status = 3;
			toDoKeyToWorkerStatus.put("" + toDo.getToDoKey(), "" + status);
		}

		return toDoKeyToWorkerStatus;
	}

	@Override
	@Deprecated
	public TaskBase getTaskBaseByKey(Project p, int taskObjKey) {
		if (p == null) {
			return null;
		}
		// Delegates to the project, and a null project gives null.
		TaskBase tb = p.getTaskByTaskObjKey(taskObjKey);
		return tb;
	}

	@Override
	public TopicBase getTopicBaseByKey(Project p, int topicObjKey) {
		TopicBase result = null;

		if (p == null) {
			return null;
		}
		// Linear scan of the project's topics; the first topic with the key wins, and null is
		// returned when none matches.
		List topics = p.getTopics();
		for (Iterator i = topics.iterator(); i.hasNext();) {
			TopicBase tb = (TopicBase) i.next();
			if (tb.getTopicObjKey() == topicObjKey) {
				result = tb;
				break;
			}
		}

		return result;
	}

	@Override
	public Map<String, String> getProjectKeyAndName(int companyKey, Set<String> projObjKeys) {
		Map result = new HashMap();

		int key = 0;
		String value = "";
		for (String keyStr : projObjKeys) {
			try {
				// A key string that is not a number is looked up as project 0. All such strings
				// therefore share the result key "0", and later entries overwrite earlier ones.
				key = Integer.parseInt(keyStr);
			} catch (Exception e) {
				key = 0;
			}
			value = ProjectDao.getProjName(companyKey, key);
			result.put("" + key, value);
		}

		return result;
	}

	@Override
	public HashMap<String, String> computeProjectGanttInfo(int companyKey, ProjectBase projBase, List<TaskBase> tasksList) {
		HashMap result = new HashMap();
		result.put("ActualFinishDate", FormSetting.formatDate("" + projBase.getActualFinish()));
		result.put("ActualStartDate", FormSetting.formatDate("" + projBase.getActualStart()));
		// The status date comes from the latest baseline schedule draft and is an empty string
		// when the project has none. Actual start, actual finish and the deadline come from the
		// ProjectBase.
		ScheduleDraft scheduleDraft = taskIF.getLatestBaseLineScheduleDraft(companyKey, projBase.getProjObjKey());
		String status_date = "";
		String proj_deadLine = "";
		if (scheduleDraft != null) {
			status_date = FormSetting.formatDate(scheduleDraft.getStatusDate().toYYYYMMDD());
		} else {
			status_date = "";
		}
		result.put("StatusDate", status_date);
		proj_deadLine = FormSetting.formatDate(projBase.getEndCtuDate().toYYYYMMDD());
		result.put("ProjectDeadLine", proj_deadLine);
		return result;
	}

	@Override
	public File exportProjToMspdi(Company company, int projObjKey) throws ServerException {
		// Output goes to a new temporary file path from the company service. When the export
		// reports no project, the file is deleted and null is returned.
		File ret = new File(companyIF.getTmpFilePath(company));
		if (!exportProjToMspdi(company, projObjKey, ret)) {
			ret.delete();
			ret = null;
		}
		return ret;
	}

	@Override
	public boolean exportProjToMspdi(Company company, int projObjKey, File ret_file) throws ServerException {
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(ret_file);

			// The return value tells whether the project was found. The stream is flushed here and
			// always closed in finally, and an IOException is logged and rethrown as a
			// ServerException.
			boolean existsProj = exportProjToMspdi(company, projObjKey, fos);
			fos.flush();
			return existsProj;
		} catch (IOException e) {
			logger.warn("exportProjToMspdi(): occurs error when exporting proj to file", e);
			throw new ServerException(e);
		} finally {
			IOUtils.closeQuietly(fos);
		}
	}

	@Override
	public boolean exportProjToMspdi(Company company, int projObjKey, OutputStream ret_os) throws ServerException {
		// A new adapter is created on every call, so no export state is shared between calls.
		MspdiAdapter adapter = new MspdiAdapter();
		return adapter.exportToMspdi(company, projObjKey, ret_os);
	}

	@Override
	public List<BiaDef> loadDefaultBiaDefsByBiaSet(int biaSet) {
		List result = BiaDefDao.loadDefaultBiaDefsByBiaSet(biaSet);
		// Only for set 5 are the definitions with reference numbers 3018, 3020 and 3021 removed;
		// every other set, or a null result, is returned exactly as the DAO gave it.
		if (biaSet == 5 && result != null) {
			List biaList = new ArrayList();
			for (Iterator i = result.iterator(); i.hasNext();) {
				BiaDef bia = (BiaDef) i.next();
				int biaRefNo = bia.getBiaRefNo();
				if (biaRefNo != 3018 && biaRefNo != 3020 && biaRefNo != 3021)
					biaList.add(bia);
			}
			result = biaList;
		}
		return result;
	}

	@Override
	public FormSetting computeProjOverview(WebContext cont, VirtualSession _virtualSession) throws ServerException {
		FormSetting fs = TMWMUtil.getFormSetting(cont);
		// If the request already has a FormSetting, it is returned at once and none of the path,
		// schedule or logout-save steps below run.
		if (fs != null)
			return fs;

		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		fs = new FormSetting(cont.getRequest());
		TMWMUtil.setFormSetting(cont, fs);

		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, _virtualSession, false);
		int projKey = fs.getInt("pkey", -1);
		int objKey = fs.getInt("objKey", -1);
		// When no pkey is given but a positive objKey is, that key is used as the project key and
		// written back, so computeProjectPath below loads that project.
		if (projKey < 0 && objKey > 0) {
			projKey = objKey;
			fs.put("pkey", "" + projKey);
		}
		// The path is required here, so this call throws rather than returning null when no
		// project can be resolved.
		pp = computeProjectPath(cont, _virtualSession, fs, true);
		cont.put("pp", pp);
		Project proj = pp.getProject();
		ganttIF.computeCurrentScheduleDraft(company, proj.getProjBase());
		int udaSet = fs.getInt("uda_set", 0);
		cont.put("SelectedUdaSet", udaSet);

		// Passes the project just shown to the user service's save-before-logout step.
		userIF.saveBeforeLogout(user, company, proj);

		return fs;
	}

	@Override
	public ProjectPath computeProjectPath(WebContext cont, VirtualSession vs, FormSetting<?> fs, boolean mustExist, boolean isResetUdaSetCache, boolean forceToBeCanBrowse) throws ServerException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);

		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, vs, false, fs.containsKey("isDocBase"));
		// A cached path is reused unless the form names a different project; then that project is
		// loaded, wrapped and cached in the session. A negative or unknown pkey throws
		// InvalidParameterServerException.
		if (fs.containsKey("pkey")) {
			int pKey = fs.getInt("pkey", -1);
			if (pKey < 0) {
				throw new InvalidParameterServerException("invalid pkey " + pKey);
			}
			if (pp == null || pKey != pp.getProjObjKey()) {
				Project proj = getProject(company, pKey);
				if (proj == null) {
					throw new InvalidParameterServerException("invalid pkey " + pKey);
				}
				pp = new ProjectPath(company, user, proj, forceToBeCanBrowse);
				ProjectPath.cacheProjectPath(cont, vs, pp);
			}
		}

		if (mustExist && pp == null) {
			throw new AccessViolationServerException("no cached ProjectPath");
		}

		if (isResetUdaSetCache) {
			LicenseKey licenseKey = licenseIF.getLicenseKey(company);
			// Clears the cached task-level UDA sets in the session for set numbers 2 up to the
			// license maximum minus 2. With a maximum of 8, sets 2 to 6 are checked and only those
			// ProjUda counts as non-default task-level sets are cleared.
			for (int udaSet = 2; udaSet <= licenseKey.getMaxUdaSets() - 2; udaSet++) {
				if (ProjUda.isNonDefaultUdaSetOfTaskLevel(udaSet)) {
					vs.setAttribute(cont, company.getDomainId(), "UDA_TASK" + udaSet, null);
				}
			}
		}

		return pp;
	}

	@Override
	public ProjectPath computeProjectPath(WebContext cont, VirtualSession _virtualSession, FormSetting<?> fs, boolean mustExist) throws ServerException {
		// The UDA caches are reset only when the form names a project, and this form never forces
		// browse access.
		return computeProjectPath(cont, _virtualSession, fs, mustExist, fs.containsKey("pkey"), false);
	}

	@Override
	public int getObjTypeByObjKey(Project proj, int objKey) {
		// Returns 1 for the project itself, 2 for a topic, 3 for a task and -1 when nothing
		// matches or the project is null. The project key is checked first, then topics, so a key
		// found as both topic and task gives 2.
		if (proj != null) {
			if (objKey == proj.getProjObjKey()) {
				return 1;
			} else if (proj.hasTopic(objKey)) {
				return 2;
			} else {
				TaskBase task = proj.getTaskByTaskObjKey(objKey);
				if (task != null) {
					return 3;
				}
			}
		}
		return -1;
	}

	@Override
	public String makeProjMemberRoleString(CtuResourceBundle rb, String projMemberRoleTag) {
		String result = "";
		// A null or unknown tag gives an empty string; only the four tags below map to labels.
		if (projMemberRoleTag == null) {
			return result;
		}
		if (projMemberRoleTag.equals("m")) {
			result = rb.getString("wm.label.proj_manager"); // 專案經理
		} else if (projMemberRoleTag.equals("w")) {
			result = rb.getString("wm.label.proj_work_team"); // 工作團隊
		} else if (projMemberRoleTag.equals("b")) {
			result = rb.getString("wm.label.proj_guest_team"); // 觀察者
		} else if (projMemberRoleTag.equals("4")) {
			result = rb.getString("wm.label.proj_sponsor"); // 基金贊助者
		}
		return result;
	}

    
	@Override
    @Transactional
    public void createProjMemberModLog(Company company, int userKey, int projObjKey, StringBuilder reason) {
    	// The reason builder is turned into a string here, so anything the caller appends
    	// afterwards is not stored; the record is keyed by company and project, modified by userKey.
    	ModLogDao.createProjMemberModLog(company.getCompanyKey(), projObjKey, userKey, reason.toString());
    }

	@Override
	@Transactional
	public void createProjMemberForHandover(Company company, User modifier, int userKey, int projObjKey) {
		ProjMemberDao.addProjMember(company.getCompanyKey(), projObjKey, userKey, "m", "U", "");
	}

	@Override
	@Transactional
	public void createProjMemberModLogForHandover(Company company, User modifier, int userKey, int projObjKey) {
		createProjMemberModLog(company, modifier.getUserKey(), projObjKey,
				new StringBuilder("handover: member added, user key ").append(userKey));
	}
	
    /**
     * On a cache hit the cached object is returned, and a non-null team replaces its team in
     * place, so every holder of that cached instance sees the new team; a null team leaves the old
     * one. On a miss every definition set is loaded, defaults are filled in, and the result is
     * cached.
     */
    public ProjAttribute getProjAttribute(Company company, ProjectBase projBase, ProjTeam projTeam) {
    	ProjAttribute projAttr = this.getCachedProjAttribute(projBase.getProjObjKey());
    	if (projAttr != null) {
    		if (projTeam != null) {
    			projAttr.resetProjTeam(projTeam);
    		}
    		return projAttr;
    	} 
    	int projObjKey = projBase.getProjObjKey();
    	int companyKey = company.getCompanyKey();
		List biaDefs = BiaDefDao.loadBiaDefs(companyKey, projObjKey); 
		List sdaDefs = SdaDefDao.loadProjSdaDefs(companyKey, projObjKey);
		List udaDefs = UdaDefDao.loadUdaDefs(projObjKey);
		// With no BIA definitions for the project, defaults are created (passing whether it is an
		// SP project) and reloaded, so ProjBia is first built from a non-empty list.
		if (biaDefs == null || biaDefs.size() == 0) {
			udaIF.createDefaultBia(companyKey, projObjKey, projBase.isSPProject());
			biaDefs = BiaDefDao.loadBiaDefs(companyKey, projObjKey); 
		}
		// Default definitions for set 5 go to ProjBia; if the document order it derives is empty,
		// set-5 definitions are created for the project, the definitions are fetched again through
		// udaIF, and ProjBia is rebuilt with the same default list.
		List docBiaDefBases = loadDefaultBiaDefsByBiaSet(5);
		ProjBia projBia = new ProjBia(company, projBase, projTeam, biaDefs, docBiaDefBases);
		if (projBia.getDocBiaOrder() == null || projBia.getDocBiaOrder().size() == 0) {
			udaIF.createDefaultBIADefsByBiaSet(company.getCompanyKey(), projObjKey, 5);
			biaDefs = udaIF.getBiaDefs(company.getCompanyKey(), projObjKey);    
			projBia = new ProjBia(company, projBase, projTeam, biaDefs, docBiaDefBases);
		}
		ProjSda projSda = new ProjSda(projBase, projTeam, sdaDefs);
		ProjUda projUda = new ProjUda(projBase, projTeam, udaDefs);
		projAttr = new ProjAttribute(projBase, projBia,  projSda, projUda);
		// Cached under the project object key, so later calls with that key skip all DAO loads
		// until the entry is gone.
		this.cacheProjAttribute(projObjKey, projAttr);
		return projAttr;
    }

    @Override
    public ProjAttribute getProjAttribute(int companyKey, int projObjKey) throws ServerException {
    	ProjAttribute projAttr = this.getCachedProjAttribute(projObjKey);
    	if (projAttr != null) {
    		return projAttr;
    	} 
    	Company company = companyIF.findCompany(companyKey);
    	ProjectBase projBase = getProjectBase(companyKey, projObjKey);
    	ProjTeam projTeam = getProjTeam(company, projObjKey);
    	return getProjAttribute(company, projBase, projTeam);
    }
    
    @Override
    public List<ModLog> getProjMemberModLogs(int projObjKey){
    	return ModLogDao.loadProjMemberModLogsByProjKey(projObjKey);
    }
    
	@Override
	public List<WorkPackage> getAllWorkPackages(Project proj, boolean isProjDocHolder) {
        List<WorkPackage> resultWpList = new ArrayList<WorkPackage>();
        List<?> allTopicBaseList = proj.getTopics();
        if (isProjDocHolder || proj.getProjBase().isDocHolder()) {
        	allTopicBaseList = proj.getDocHoldingTopics();
        } 
        if (allTopicBaseList != null) {
        	resultWpList.addAll((List<WorkPackage>)allTopicBaseList);
        } 
        List<?> allTaskBaseList = proj.getTasks();
        if (allTaskBaseList != null) {
        	resultWpList.addAll((List<WorkPackage>)allTaskBaseList);
        }
        return resultWpList;
	}
	
	@Override
    @Transactional
	public void activeCostManagementEnableFlag(int projObjKey) {
		// Stores "Y"; with no company key at hand (the cache key needs one), every cached project
		// (object type 1) is dropped so that the next read reloads this one with the flag set.
		ProjectDao.updateCostManagementEnableFlag(projObjKey, "Y");
		objIF.removeCachedObjectsByType(1);
	}
	
	@Override
	public List<ProjAttributeDef> getReportBiaDetail(Project project){
		List<ProjAttributeDef> sourceBiaDetailForReport = project.getProjAttribute().getAttributeOrder(-1);
		List<ProjAttributeDef> reportBiaDetail = new LinkedList<ProjAttributeDef>();
		for (int i = 0; i< AppConstants.REPORT_PROJECT_OVERVIEW_DETAIL_BIAS.length; i++) {
			for (int j=0; j<sourceBiaDetailForReport.size(); j++ ) {
				if (sourceBiaDetailForReport.get(j).getRefNo() == AppConstants.REPORT_PROJECT_OVERVIEW_DETAIL_BIAS[i]) {
					reportBiaDetail.add(sourceBiaDetailForReport.get(j));
					break;
				}
			}
		}
		return reportBiaDetail;
	}
	
	@Override
	public List<ProjAttributeDef> getReportBiaList(Project project){
		List<ProjAttributeDef> sourceBiaListForReport = project.getProjAttribute().getListAttributeOrder(-1);
		List<ProjAttributeDef> reportBiaList = new LinkedList<ProjAttributeDef>();
		for (int i = 0; i<AppConstants.REPORT_PROJECT_OVERVIEW_SUMMARY_BIAS.length; i++) {
			for (int j=0; j<sourceBiaListForReport.size(); j++ ) {
				if (sourceBiaListForReport.get(j).getRefNo() == AppConstants.REPORT_PROJECT_OVERVIEW_SUMMARY_BIAS[i]) {
					reportBiaList.add(sourceBiaListForReport.get(j));
					break;
				}
			}
			
		}
		return reportBiaList;
	}
	
	@Override
	public List<ProjAttributeDef> getBasicBiaList(Project project){
		ProjSda projSda = project.getProjSda();
		ProjUda projUda = project.getProjUda();
		int udaSet =-1;
		List<ProjAttributeDef> basicBiaList = new LinkedList<ProjAttributeDef>();
		List<ProjAttributeDef> sourceBiaListForBasic = project.getProjAttribute().getListAttributeOrder(udaSet);
		for (int i = 0; i < AppConstants.BASIC_PROJECT_OVERVIEW_SUMMARY_BIAS.length; i++) {
			for (int j=0; j< sourceBiaListForBasic.size(); j++ ) {
				if (sourceBiaListForBasic.get(j).getRefNo() == AppConstants.BASIC_PROJECT_OVERVIEW_SUMMARY_BIAS[i]) {
					basicBiaList.add(sourceBiaListForBasic.get(j));
					break;
				}
			}
		}
		basicBiaList.addAll(projSda.getListSdaOrder(udaSet));
		basicBiaList.addAll(projUda.getListUdaOrderByUdaSet(udaSet));
		return basicBiaList;
	}

	
	@Override
	public List<ProjAttributeDef> getBasicBiaDetail(Project project){
  		ProjSda projSda = project.getProjSda();
		ProjUda projUda = project.getProjUda();
		int udaSet = -1;
		List<ProjAttributeDef> basicBiaDetail = new LinkedList<ProjAttributeDef>();
		List<ProjAttributeDef> sourceBiaDetailForBasic = project.getProjAttribute().getAttributeOrder(udaSet);
		for (int i=0; i<AppConstants.BASIC_PROJECT_OVERVIEW_DETAIL_BIAS.length; i++) {
			for (int j=0; j<sourceBiaDetailForBasic.size(); j++) {
				if (sourceBiaDetailForBasic.get(j).getRefNo() == AppConstants.BASIC_PROJECT_OVERVIEW_DETAIL_BIAS[i]) {
					basicBiaDetail.add(sourceBiaDetailForBasic.get(j));
					break;
				}
			}
		}
		basicBiaDetail.addAll(projSda.getSdaOrder(udaSet));
		basicBiaDetail.addAll(projUda.getUdaOrderByUdaSet(udaSet));
		return basicBiaDetail;
	}
	
	@Override
	public int getIntFilterValue(ProjFilter projectFilter, int defaultVal) {
		try {
			return Integer.parseInt(projectFilter.getAttrValue());
		} catch (Exception e) {
			return defaultVal;
		}
	}

	  @Override
	  public Map<User, List<Resource>> getAllResourceMapByProjTeam(ProjTeam projTeam){
	      Map<User, List<Resource>> ret = new LinkedHashMap<>();
	      
	      List<User> projUsers = projTeam.getAllUserFromProjectMembers();
	      List<String> userKeys = new ArrayList<>();
	      for(User projUser: projUsers){
	        userKeys.add(String.valueOf(projUser.getUserKey()));
	      }
	      
	      // User keys are sent as strings, and the looked-up resources are then grouped back by
	      // integer user key.
	      List<Resource> allProjResource = resourceIF.getHumanResourcesByUserKeys(projTeam.getCompanyKey(), userKeys, false);
	      Map<Integer, List<Resource>> userKeyToResource = resourceIF.getHumanResourceMapByUserKey(allProjResource);
	      
	      for(User projUser: projUsers){
	        int projUserKey = projUser.getUserKey();
	        if(userKeyToResource.containsKey(projUserKey)){
	          ret.put(projUser, userKeyToResource.get(projUserKey));
	        } else {
	          ret.put(projUser, new ArrayList<Resource>());
	        }
	      }
	      return ret;
	  }

	@Override
	public boolean isProjADocHolder(int companyKey, int projObjKey) {
		// Only an exact "Y" counts as a doc holder; any other flag value gives false.
		return ProjectDao.getProjIsDocHolderFlag(companyKey, projObjKey).equals("Y");
	}

	/**
	 * Each resource's root object key is taken as the user key and must belong to the team; the
	 * first miss throws with the project and resource keys in the message.
	 */
	private void checkUpdateProjResource(ProjTeam projTeam, List<Resource> updateResources) throws ServerException{
	  for(Resource updateResource: updateResources){
	    int rootObjKey = updateResource.getRootObjKey();
	    if( !projTeam.containsUser(rootObjKey) ){
	      throw new AccessViolationServerException("the user ("+rootObjKey+") is not project member. projObjKey" + projTeam.getProjObjKey()+" resourceKey:"+updateResource.getResObjKey());
	    }
	  }
	}
	
	/**
	 * Returns an empty builder if either snapshot is null. Different list sizes always count as a
	 * change. With equal sizes, the user is unchanged only when every new key is among the old
	 * ones, e.g. old [10,11] and new [10,12] are logged, and two empty lists are not.
	 */
	private StringBuilder createUpdateProjResourcelog(ProjResource oldProjResource, ProjResource newProjResource, CtuResourceBundle rb) {
	  StringBuilder  log = new StringBuilder();
	  if(oldProjResource==null || newProjResource ==null){
	    return log;
	  }
	  ProjTeam projTeam = newProjResource.getTeam();
	  List<User> changeUsers =new ArrayList<>();
	  for(User user: projTeam.getAllUserFromProjectMembers()){
	    List<Resource> oldRes = oldProjResource.getHumanResourcesByUserKey(user.getUserKey());
	    List<Resource> newRes = newProjResource.getHumanResourcesByUserKey(user.getUserKey());
	    // a user counts as unchanged when each new resource matches an old one of the same count
	    boolean isChange = true;
	    if(oldRes.size() == newRes.size()){
	      isChange = false;
	      for(Resource  newRe: newRes){
	        boolean isMatched = false;
	        for(Resource oldRe: oldRes){
	          if(newRe.getResObjKey() == oldRe.getResObjKey()){
	            isMatched = true;
	          }
	        }
	        if(!isMatched){
	          isChange = true;
	          changeUsers.add(user);
	        }
	      }
	    }
	    if(isChange){
	      // Each changed user adds one entry: a label built from two bundle keys, the user's
	      // display name, and the old and new resource strings.
	      LogUtil.makeChangeLog(log, rb.getString("log.changed")+" "+rb.getString("wm.label.user_res_cat_and_skill_level"), user.getDisplayName(), getStringByResources(oldRes), getStringByResources(newRes),rb, true); 
	    }
	  }

	  
	  return log;
	}
	
	/**
	 * Joins the category and skill level names with commas and no trailing comma, e.g. [A,B] gives
	 * "A,B"; an empty list gives an empty string.
	 */
	private String getStringByResources(List<Resource> resources){
	  StringBuilder strs = new StringBuilder();
	  for(int i =0;i<resources.size();i++){
	    strs.append(resources.get(i).getCategoryAndSkillLevelName());
	    if(i!=resources.size()-1){
	      strs.append(",");
	    }
	  }
	  return strs.toString();
	}

	public void afterPropertiesSet() throws Exception {
		start();
	}

	@Override
	public List<ProjDiInfo> getProjDiInfo(int companyKey, int projObjKey) {
		return ProjectDao.getProjDiInfo(companyKey, projObjKey);
	}

	@Override
	public String loadUniqueConstraint(int companyKey, int projObjKey, String extraWhere) throws ServerException {
		// The caller's extra condition is wrapped in a Literal before it reaches the DAO.
		String unique = ProjectDao.getUniqueConstraint(companyKey, projObjKey, new Literal(extraWhere));
		return unique;
	}

	@Override
	public String loadDefaultIndex(int companyKey, int projObjKey, String extraWhere) throws ServerException {
		String index = ProjectDao.getDefaultIndex(companyKey, projObjKey, new Literal(extraWhere));
		return index;
	}

	@Override
	public void enableProjPhoto(int companyKey, int projObjKey) throws ServerException {
		// Unlike the cost and access flags, the photo flag drops the cached object rather than
		// updating it, so the next read reloads it from the DAO.
		ProjectDao.updateProjPhotoEnabledFlag(projObjKey, "Y");
		objIF.removeCachedObject(companyKey, projObjKey);
	}

	@Override
	public void disableProjPhoto(int companyKey, int projObjKey) throws ServerException {
		// Mirror of enableProjPhoto, storing "N" and dropping the cached object.
		ProjectDao.updateProjPhotoEnabledFlag(projObjKey, "N");
		objIF.removeCachedObject(companyKey, projObjKey);
	}

	@Override
	public void updateAllowProjInfoEditByManager(int projObjKey, String flag) {
		// The flag string is passed to the DAO unchanged, and the object cache is not touched.
		ProjectDao.updateAllowProjInfoEditByManager(projObjKey, flag);
	}

	@Override
	public void setToApplySystemHolidayProj(int projObjKey) throws ServerException {
		// Stores "Y" directly through the DAO; the cache is not refreshed here.
		ProjectDao.updateApplySystemHolidayFlag(projObjKey,"Y");
	}

	@Override
	public void setToNotApplySystemHolidayProj(int projObjKey)
			throws ServerException {
		// Stores "N"; as with the "Y" setter, the cache is left as it is.
		ProjectDao.updateApplySystemHolidayFlag(projObjKey,"N");
	}


	@Override
	public boolean applySystemHoliday(int projObjKey) {
		// Returns true only when the stored flag is exactly "Y"; any other value, such as "N",
		// gives false.
		String isMppFlag = ProjectDao.getApplySystemHolidayFlag(projObjKey);
		return isMppFlag.equals("Y");
	}

	@Override
	public String getProjectManagementType(ProjectBase project) {
		return ProjectDao.getProjectManagementType(project.getCompanyKey(), project.getProjObjKey());
	}

	@Override
	public List<ProjectBaseBrief> getAgileProjectBaseBreifs(int companyKey) {
		List<ProjectBaseBrief> projectBaseBriefs = ProjectDao.loadAgileProjectBaseBriefs(companyKey);
		// Keeps the first entry for each project key in DAO order, so rows with keys 5, 7, 5 come
		// back as 5, 7.
		List<ProjectBaseBrief> data = new ArrayList<>();
		HashSet<Integer> added = new HashSet<Integer>();
		for(ProjectBaseBrief p:projectBaseBriefs) {
			if(!added.contains(p.getProjObjKey())) {
				added.add(p.getProjObjKey());
				data.add(p);
			}
		}
		return data;
	}

	
	@Override
	public boolean checkUserIdBelongToProj(Company company, String userId, int taskObjKey) {
		// The user ID is turned into a user key first, and any positive count from the DAO means
		// the user belongs to the project of that task.
		int userkey = userIF.transferIdToKey(company, userId);
		int flag = ProjectDao.checkUserIdBelongToProj(userkey, taskObjKey);
		if(flag > 0) {
			return true;
		}
		return false;
	}

	@Override
	public void createProjModLog(int companyKey, int projectObjKey, ProjectBase projectBase, User user) {
		CtuResourceBundle rb = user.getResourceBundle();

		StringBuilder log = new StringBuilder();

		// The four status fields are reset only when a message was actually added to the log. The
		// reset changes the caller's projectBase in memory and does not save it here.
		LogUtil.addLogMsg(log, rb.getString("wm.label.project_reset"));

		if(log.length() > 0) {
			ModLogDao.createModLog(companyKey, projectObjKey, user.getUserKey(), log.toString());

			projectBase.setProcessKey(0);
			projectBase.setProjStatus(0);
			projectBase.setStateInstanceKey(0);
			projectBase.setProcessInstanceKey(0);
		}
	}

	@Override
	public boolean isProject(Company company, int objKey) {
		// Loads every project info row of the company and scans it in order; a negative key
		// returns false.
		List<ProjectBaseInfo> projb = ProjectDao.loadProjectBaseInfo(company.getCompanyKey());
		if(objKey < 0) {
			return false;
		}
		for(ProjectBaseInfo proj : projb) {
			if(proj.getProjObjKey() == objKey) {
				return true;
			}
		}

		return false;
	}

	@Override
	public String getProjectDisplay(int companyKey, int projObjKey, ProjectBase projectBase) {
		// Reuses the given projectBase to avoid a load and falls back to a lookup by key; if
		// neither yields a project, the result is the empty string.
		ProjectBase pb = projectBase != null ? projectBase : getProjectBase(companyKey, projObjKey);
		if(pb == null) {
			return "";
		}

		StringBuilder sbr = new StringBuilder();
		sbr.append(pb.getProjName());
		// A project named "Alpha" with ID "A1" shows as "Alpha (A1)"; with a blank ID it shows as
		// just "Alpha".
		if(!pb.getProjID().trim().isEmpty()) {
			sbr.append(" (").append(pb.getProjID()).append(")");
		}

		return sbr.toString();
	}

	@Override
	public List<ProjUdaContainer> getProjectUdaInfo(int companyKey, User user) {
		
		List<ProjectBase> projects = getViewableProjectsByUser(companyKey, user);
		List<ProjUdaContainer> result = new ArrayList<>();
		for(ProjectBase pb : projects) {
			// Passes pb itself so that getProjectDisplay does not look the project up again.
			result.add(new ProjUdaContainer(pb, getProjectDisplay(companyKey, pb.getProjObjKey(), pb)));
		}

		return result;
	}

	@Override
	public void computeProjUdaDisplay(Company company, int issueTypeKey, List<Issue> Issues) throws ServerException {
		MarsModule marsModule = marsIF.getMarsModule(company);
		List<MarsUdaDef> udaList = marsModule.getMarsUda().getDetailUdaOrder(issueTypeKey);

		// UDA type 14 holds a project reference
		Set<Integer> projUdaSet = new HashSet<>();
		// Collects the value slots of this issue type that hold project keys; the set processes a
		// slot only once even if several definitions share a ref number.
		for(MarsUdaDef marsUdaDef : udaList) {
			if(marsUdaDef.getUdaType() == 14) {
				projUdaSet.add(marsUdaDef.getRefNo());
			}
		}
		// Caches display strings by raw key string, so each project is resolved once per call
		// however many issues refer to it.
		HashMap<String, String> projDisplayMap = new HashMap<>();
		for(Issue issue : Issues) {
			for(Integer projUdaIdx : projUdaSet) {
				String projObjKeyStr = issue.getUdaValue(projUdaIdx);
				// Empty slots are left as they are. A non-empty value must parse as an integer, or
				// Integer.parseInt throws NumberFormatException.
				if(!projObjKeyStr.isEmpty()) {
					if(projDisplayMap.containsKey(projObjKeyStr)) {
						issue.setUdaValues(projUdaIdx, projDisplayMap.get(projObjKeyStr));
						continue;
					}

					String display = getProjectDisplay(company.getCompanyKey(), Integer.parseInt(issue.getUdaValue(projUdaIdx)), null);
					StringBuilder sbr = new StringBuilder();
					// The slot is rewritten as "display;key". Key "42" for project Alpha with ID
					// A1 becomes "Alpha (A1);42", and the raw key stays after the last ';'. The
					// issues must still hold raw keys when this runs, because a second pass would
					// try to parse the rewritten text.
					sbr.append(display)
						.append(";")
						.append(projObjKeyStr);
					projDisplayMap.put(projObjKeyStr, sbr.toString()); 
					issue.setUdaValues(projUdaIdx, sbr.toString());
				}
			}
		}
	}

	@Override
	public List<Map<String, Object>> getProjTaskLabelsByProjObjKeys(int companyKey, Set<Integer> projObjKeys) {
		return ProjectDao.getProjTaskLabelsByProjObjKeys(companyKey, projObjKeys);
	}

	@Override
	public List<Map<String, String>> getProjMembers(int companyKey, int projObjKey, String extraWhere) {
		return ProjMemberDao.getProjMembers(companyKey, projObjKey, extraWhere);
	}

	@Override
	public ProjSubTeamBase getProjSubTeamBaseBySubTeamKey(int projObjKey, int subTeamKey) {
		return ProjSubTeamDao.getProjSubTeamBaseBySubTeamKey(projObjKey, subTeamKey);
	}

	@Override
	public int getActiveProjectCountsByCompanyKey(int companyKey) {
		return ProjectDao.getActiveProjectCountsByCompanyKey(companyKey);
	}
	@Override
	public ProjectPath getProjectPathByProjectTier(WebContext cont, Company company, User user, FormSetting fs, boolean isTwoTier, int objKey) throws ServerException {
		ProjectPath pp = null;
		// Two-tier mode builds a fresh path for the given node and rejects negative keys.
		// Otherwise the path comes from the session cache, and objKey is ignored.
		if(isTwoTier) {
			if(objKey < 0) {
				throw new InvalidParameterServerException("Invalid target node key.");
			}
			pp = new ProjectPath(company, user, objKey);
		} else {
			pp = ProjectPath.getCachedProjectPath(cont, session, true);
		}

		return pp;
	}
	
	@Override
	public void resetProjectPath(WebContext cont, Company company, User user, Project proj) throws ServerException {
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
		// Evicts the cached project object before the new path is built, so the path is built from
		// current data. The new path then replaces the cached one in the session.
		objIF.removeCachedObject(company.getCompanyKey(), proj.getProjObjKey());
		
		pp = new ProjectPath(company, user, proj.getProjObjKey());
		
		ProjectPath.cacheProjectPath(cont, session, pp);
	}

	@Override
	public void updateProjExternalLinks(int companyKey, int projObjKey, String externalLinks) {
		ProjectDao.updateProjExternalLinks(companyKey, projObjKey, externalLinks);
	}
	
	@Override
	public Attachment getProjImg(int companyKey, int projObjKey, int userKey, int imgNo) throws InvalidParameterServerException {
		// Any slot other than 1 or 2 makes getProjImgType throw InvalidParameterServerException.
		Integer type = getProjImgType(imgNo);
		List<Attachment> attachments = attachmentDao.loadAttachments(companyKey, projObjKey, type);
		if(attachments.isEmpty()) {
			return null;
		}
		if(attachments.size() == 1) {
			return attachments.get(0);
		}
		Company company = companyIF.findCompany(companyKey);
		// When several rows exist, the last in DAO order is kept and each earlier one is removed
		// along with its file and a log entry. With three rows, indices 0 and 1 are removed and
		// index 2 is returned. A read can therefore change data.
		for(int i=0;i<attachments.size() -1;i++) {
			removeProjImg(company, projObjKey, userKey, imgNo, attachments.get(i));
		}
		return attachments.get(attachments.size() -1);
	}

	@Override
	public JSONObject getProjImgWithBase64(int companyKey, int projObjKey, int userKey, int imgNo) throws InvalidParameterServerException, IOException {
		Company company = companyIF.findCompany(companyKey);
		Attachment attach = getProjImg(companyKey, projObjKey, userKey, imgNo);
		if(attach != null) {
			JSONObject json = attach.parseJSON();
			// Reads the whole file into memory. The JSON gets a data URL such as
			// "data:image/png;base64,..." under "base64". A missing file raises IOException to the
			// caller.
			Path filePath = Paths.get(companyIF.getCompanyAttachmentDir(company), String.valueOf(attach.getAttachmentObjKey()));
			byte[] fileContent = Files.readAllBytes(filePath);
			json.put("base64", "data:" + attach.getMimeType() + ";base64," + Base64.getEncoder().encodeToString(fileContent));
			return json;
		}
		return null;
	}
	@Override
	public void createProjImg(int companyKey, int userKey, int projObjKey, int imgNo,
			InputStream fileInputStream, FormDataBodyPart fileContent, FormDataContentDisposition fileMetaData) throws FileSizeLimitException, ServerException {

		Company company = companyIF.findCompany(companyKey);

		// Any current image in this slot is removed before the new one is stored. getProjImg has
		// already trimmed duplicates, so at most one image is removed here.
		Attachment attach = getProjImg(companyKey, projObjKey, userKey, imgNo);
		if(attach != null) {
			removeProjImg(company, projObjKey, userKey, imgNo, attach);
		}

		// The new attachment key also names the stored file.
		int attachmentObjKey = genKey.genKey("attachment_obj_key");
		String fsPath = Paths.get(companyIF.getCompanyAttachmentDir(company), String.valueOf(attachmentObjKey)).toString();

		// Treats each character of the header file name as one ISO-8859-1 byte and decodes those
		// bytes as UTF-8, so a UTF-8 name that arrived byte by byte comes out readable.
		String fileName = new String(fileMetaData.getFileName().getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
		// The size declared in the upload metadata is checked before anything is written to disk.
		if(fileMetaData.getSize() > app.getMaxAttachmentSize()) {
			throw FileSizeLimitException.getInstance();
		}

		// Save a new file
		try {
			// Files.copy throws FileAlreadyExistsException, an IOException, if a file with this
			// key already exists; any IOException is wrapped in ServerException.
			Files.copy(fileInputStream, Paths.get(fsPath));
			_cat.info("save uploaded file as {}", fsPath);
		} catch (IOException e) {
			throw new ServerException(e);
		}
		if (new File(fsPath).length() > app.getMaxAttachmentSize()) {
			new File(fsPath).delete();
			throw FileSizeLimitException.getInstance();
		}
		// The stored size comes from the file as written, cast to int. The type is the upper-cased
		// extension, so "logo.png" gives "PNG".
		attachmentDao.createAttachment(companyKey, attachmentObjKey, projObjKey, 1, userKey, fileName, fileName, (int)(new File(fsPath).length()), FilenameUtils.getExtension(fileName).toUpperCase(), fileContent.getMediaType().toString(), "", getProjImgType(imgNo));

		CtuResourceBundle rb = company.getResourceBundle();
		// Slot 1 is logged with the right-image label and every other slot with the bottom-image
		// label.
		String log = "* " + rb.getString("log.upload") + (imgNo == 1 ? rb.getString("wm.label.right_image") : rb.getString("wm.label.bottom_image")) + ": " + fileName;
		ModLogDao.createModLog(companyKey, projObjKey, userKey, log);
	}

	@Override
	public void removeProjImg(Company company, int projObjKey, int userKey, int imgNo, Attachment attach) {
		// Delete the file
		try {
			// A failed file delete is only logged, so the attachment row and the log entry are
			// still removed.
			Files.delete(Paths.get(companyIF.getCompanyAttachmentDir(company), String.valueOf(attach.getAttachmentObjKey())));
		} catch (Exception e) {
			_cat.error("proj img delete fail, ", e);
		}
		attachmentDao.deleteAttachment(attach.getAttachmentObjKey());
		CtuResourceBundle rb = company.getResourceBundle();
		String log = "* " + rb.getString("log.delete") + (imgNo == 1 ? rb.getString("wm.label.right_image") : rb.getString("wm.label.bottom_image")) + ": " + attach.getFileName();
		ModLogDao.createModLog(company.getCompanyKey(), projObjKey, userKey, log);
	}

	// Maps the image slot (1 = right, 2 = bottom) to its attachment type
	private Integer getProjImgType(int imgNo) throws InvalidParameterServerException {
		switch(imgNo) {
			case 1:
				return 10;
			case 2:
				return 11;
			default:
				throw new InvalidParameterServerException();
		}
	}

	@Override
	public void saveProjectMenuAction(int projObjKey, int userKey, String menuId) throws ServerException {
		// Stores one menu ID per project and user pair, inserting it or replacing the existing
		// one.
		projectDAO.insertOrUpdateProjectMenuAction(projObjKey, userKey, menuId);
	}

	@Override
	public void deleteProjectMenuAction(int projObjKey, int userKey) throws ServerException {
		projectDAO.deleteProjectMenuAction(projObjKey, userKey);
	}

	@Override
	public String loadDefaultMenuId(int projObjKey, int userKey) throws ServerException {
		return projectDAO.loadDefaultMenuId(projObjKey, userKey);
	}

	@Override
	public String getConstructionDailyReportEnabledFlag(int companyKey, int projObjKey) {
		return projectDAO.getConstructionDailyReportEnabledFlag(companyKey, projObjKey);
	}

	// Runs through TransRetryAspect around the woven closure
	@Override
	@Transactional
	public void createMyToDo(Company comp, FormSetting<?> fs, User user, CtuResourceBundle ctu)
	throws ValidationException, ServerException {
		try {
			ValidationException ve = new ValidationException();
			// The summary is required and the deadline is optional. Both checks add to the same
			// ValidationException before it is thrown, so the user sees every error at once.
			BasicValidation.validateEmpty(fs, "to_do_summary", ctu.getString("wm.label.search_obj_summary"), false, ve);
			BasicValidation.validateDate(fs, "to_do_deadline", true, ve);
			if(ve.hasMessage()) {
				throw ve;
			}

			String to_do_summary = fs.getValue("to_do_summary");
			String to_do_desc = fs.getValue("to_do_desc");
			String to_do_deadline = fs.getValue("to_do_deadline");

			CtuDate deadline = null;
			// An empty deadline becomes null; anything else has already passed date validation.
			if(!to_do_deadline.equals("")) {
				deadline = new CtuDate(to_do_deadline);
			}

			this.taskflowIF.createMyToDo(comp, to_do_summary, to_do_desc, user.getUserKey(), deadline);
		} catch (Throwable thrown) {
			// Every failure, including the validation exception, leaves through rethrow$.
			throw rethrow$(thrown);
		}
	}

	// Runs through TransRetryAspect around the woven closure
	@Override
	@Transactional
	public void updateMyToDo(Company comp, FormSetting<?> fs) throws ValidationException, ServerException {
		try {
			ValidationException ve = new ValidationException();
			// The to-do key must be an integer. getInt falls back to 0 if it is absent, though
			// validation has already required it.
			BasicValidation.validateInteger(fs, "to_do_key", false, ve);
			BasicValidation.validateEmpty(fs, "to_do_summary", false, ve);
			BasicValidation.validateDate(fs, "to_do_deadline", true, ve);
			if(ve.hasMessage()) {
				throw ve;
			}

			int to_do_key = fs.getInt("to_do_key", 0);
			String to_do_summary = fs.getValue("to_do_summary");
			String to_do_desc = fs.getValue("to_do_desc");
			String to_do_deadline = fs.getValue("to_do_deadline");

			CtuDate deadline = null;
			if(!to_do_deadline.equals("")) {
				deadline = new CtuDate(to_do_deadline);
			}

			// Unlike creation, the update takes no user key; the to-do is found by to_do_key
			// within the company.
			this.taskflowIF.updateToDo(comp, to_do_key, to_do_summary, to_do_desc, deadline);
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}


	@Override
	@Transactional
	public int createProject(User adminUser, Company company, FormSetting fs)
			throws ValidationException, ServerException {
		ValidationException ve = new ValidationException();
		String docDeliveryFlag = fs.getValue("doc_delivery", "N");
		String projBIAInvisibility = "";
		String ganttFlag = fs.getValue("is_gantt_enabled_flag", "N");
		String projResourceFlag = fs.getValue(
				"proj_resource_enabled_flag", "N");
		String marsEnabledFlag = fs.getValue("mars_enabled_flag", "N");
		String costMgtEnableFlag = fs.getValue("cost_mgt_enable_flag", "N");
		String constructionDailyReportEnabledFlag = fs.getValue(
				"con_daily_report_enabled_flag", "N");
		String qualityIssueEnabledFlag = fs.getValue(
				"quality_issue_enabled_flag", "N");
		String projPhotoEnabledFlag = fs.getValue("is_proj_photo_enabled_flag",
				"N");
		String newProjectManagementType = fs.getValue(
				"new_project_management_type", "traditional");

		ganttFlag = "Y";// 项目默认开启甘特图
		if (newProjectManagementType.equals("gantt_disabled")) {
			newProjectManagementType = "traditional";
			fs.putString("new_project_management_type", "traditional");
			ganttFlag = "N";
		}
		if (newProjectManagementType.equals("agile")) {
			ganttFlag = "N";
		}
		int customer = fs.getInt("customer", -1);

		if (adminUser.getUserType() != 999) {
			if (canCreateProject(adminUser) == false) {
				logger.warn("user " + adminUser.getUserKey()
						+ " has no auth to create projects");
				throw new AccessViolationServerException("user "
						+ adminUser.getUserKey()
						+ " has no auth to create projects");
			}
		}

		// check if user here can use this project again
		int cloneProjKey = fs.getInt("clone_proj_key", -1);
		Project cloneProj = null;
		if (cloneProjKey > 0) {
			// 检查数据权限
			cloneProj = getProject(company, cloneProjKey);
			if (cloneProj == null) {
				// no such project in the company
				throw new InvalidParameterServerException("invalid proj key "
						+ cloneProjKey);
			}
			UserProjRole upr = computeUserProjRole(cloneProj, adminUser);
			if (upr.canBrowse() == false) {
				throw new InvalidParameterServerException("user "
						+ adminUser.getUserKey() + " cannot access project "
						+ cloneProjKey);
			}

			String copyProjBIAInvisibility = cloneProj.getProjBase()
					.getProjBIAInvisibility();
			projBIAInvisibility = (copyProjBIAInvisibility != null && copyProjBIAInvisibility
					.length() > 0) ? copyProjBIAInvisibility : "N";
			String copyGanttFlag = cloneProj.getProjBase()
					.getIsGanttEnabledFlag();
			String copyResourceFlag = cloneProj.getProjBase()
					.getProjResourceEnabledFlag();

			ganttFlag = (copyGanttFlag != null && copyGanttFlag.length() > 0) ? copyGanttFlag
					: "N";
			projResourceFlag = (copyResourceFlag != null && copyResourceFlag
					.length() > 0) ? copyResourceFlag : "N";
			marsEnabledFlag = cloneProj.getProjBase().getMarsEnabledFlag();
			costMgtEnableFlag = cloneProj.getProjBase()
					.getCostManagementEnableFlag();
			constructionDailyReportEnabledFlag = cloneProj.getProjBase()
					.getDailyReportEnabledFlag();
			qualityIssueEnabledFlag = cloneProj.getProjBase()
					.getQualityIssueEnabledFlag();
			projPhotoEnabledFlag = cloneProj.getProjBase()
					.getProjPhotoEnabledFlag();
			customer = cloneProj.getProjBase().getCustomerKey();
			String cloneProjectManagementType = getProjectManagementType(cloneProj
					.getProjBase());
			fs.put("new_project_management_type", cloneProjectManagementType);
		} // if (cloneProjKey > 0)

		// 参数有效性检查
		int companyKey = company.getCompanyKey();
		int adminUserKey = adminUser.getUserKey();
		CtuResourceBundle rb = adminUser.getResourceBundle();
		String projType = fs.getValue("proj_type", "N");
		String checkTopicAccessFlag = CtuUtil.normalizeYesNo((fs
				.getValue("check_topic_access")), "N");
		String checkTaskAccessFlag = CtuUtil.normalizeYesNo((fs
				.getValue("check_task_access")), "N");
		String isThreeTierFlag = CtuUtil.normalizeYesNo(fs
				.getValue("is_three_tier"), "N");
		String isSPProjFlag = CtuUtil.normalizeYesNo(fs
				.getValue("is_sp_proj_flag"), "N");
		boolean isSPProj = isSPProjFlag.equals("Y");
		String reportPeriod = fs.getValue("rpt_period", "S");
		String useWorkingDayFlag = CtuUtil.normalizeYesNo(fs
				.getValue("use_working_day_flag"), "Y");
		BasicValidation.validateEmpty(fs, "proj_name",
				!isSPProj ? rb.getString("wm.label.proj_name")
						: rb.getString("wm.label.sp_proj_name"), false, ve);
		int startDate = processDate(fs, "proj_start_date",
				(!isSPProj ? null : rb.getString("wm.label.sp_proj_start_date")),
				0, false, ve);
		int endDate = processDate(
				fs,
				"proj_end_date",
				(!isSPProj ? rb.getString("wm.label.must_finish_date") : rb
						.getString("wm.label.sp_proj_must_finish_date")), 0,
				true, ve);
		BasicValidation.validateLong(fs, "budget", true, ve);
		int authorizedAt = processDate(fs, "authorized_at", null, 0, true, ve);
		User owner = adminUser;
		if (fs.containsKey("proj_owner_id")) {
			String ownerID = fs.getValue("proj_owner_id").trim();
			owner = userIF.getUserByUserID(company, ownerID);
			if (owner == null) {
				ve.addMessage("msg.validation.invalid_proj_owner_id");
				fs.markLabel("proj_owner_id");
			}
		}
		if (fs.getValue("proj_id").trim().length() > 0
				&& (!isProjIdSingle(fs.getValue("proj_id").trim(), companyKey,
						0))) {
			ve.addMessage("msg.validation.proj_id_does_not_repeat");
			fs.markLabel("proj_id");
		}
		if (projType.equals("P") || projType.equals("N")
				|| projType.equals("C")) {
			// should be ok
		} else {
			// exception
			ve.addMessage("msg.validation.invalid_proj_type");
		}
		if (startDate > 0 && endDate > 0 && endDate < startDate) {
			ve.addMessage("msg.validation.proj_end_date_before_proj_begin_date");
			fs.markLabel("proj_end_date");
		}
		if (ve.hasMessage()) {
			throw ve;
		}
		int projObjKey = 0;
		int timeCodeKey = 0;

		String enabledUdaSets = "";
		String enabledSdaSets = "";
		String enabledUdasetConstraint = getEnabledUdasetAllConstraint(company,
				isThreeTierFlag);
		String topicLabel = "";
		String taskLabel = "";
		String secondTaskLabel = "";
		String thirdTaskLabel = "";
		String fourthTaskLabel = "";
		String fifthTaskLabel = "";
		String sixthTaskLabel = "";
		String loadCustomizedRptFlag = "N";
		// task key
		int taskKeyIndex = 10009;
		int secondTaskKeyIndex = -1;
		int thirdTaskKeyIndex = -1;
		int fourthTaskKeyIndex = -1;
		int fifthTaskKeyIndex = -1;
		int sixthTaskKeyIndex = -1;
		// task sorting order
		int taskSortingIndex = -999;
		int secondTaskSortingIndex = -999;
		int thirdTaskSortingIndex = -999;
		int fourthTaskSortingIndex = -999;
		int fifthTaskSortingIndex = -999;
		int sixthTaskSortingIndex = -999;
		int taskSortingOrder = 1;
		int secondTaskSortingOrder = 1;
		int thirdTaskSortingOrder = 1;
		int fourthTaskSortingOrder = 1;
		int fifthTaskSortingOrder = 1;
		int sixthTaskSortingOrder = 1;
		// task batch edit
		String prohibitTaskBatchEdit = "";
		// task archive
		String prohibitTaskArchive = "";
		// task move
		String prohibitTaskMove = "";

		// 从原项目继承相关的配置
		if (cloneProj != null) {
			checkTopicAccessFlag = cloneProj.getProjBase()
					.getCheckTopicAccessFlag();
			checkTaskAccessFlag = cloneProj.getProjBase()
					.getCheckTaskAccessFlag();
			isThreeTierFlag = cloneProj.getProjBase().getIsThreeTierFlag();
			isSPProjFlag = cloneProj.getProjBase().getIsSPProjFlag();
			isSPProj = isSPProjFlag.equals("Y");
			reportPeriod = cloneProj.getProjBase().getReportPeriod();
			useWorkingDayFlag = cloneProj.getProjBase().getUseWorkingDayFlag();
			projBIAInvisibility = cloneProj.getProjBase()
					.getProjBIAInvisibility();
			ganttFlag = cloneProj.getProjBase().getIsGanttEnabledFlag();
			topicLabel = cloneProj.getProjBase().getTopicLabel();
			taskLabel = cloneProj.getProjBase().getTaskLabel();
			secondTaskLabel = cloneProj.getProjBase().getSecondTaskLabel();
			thirdTaskLabel = cloneProj.getProjBase().getThirdTaskLabel();
			fourthTaskLabel = cloneProj.getProjBase().getFourthTaskLabel();
			fifthTaskLabel = cloneProj.getProjBase().getFifthTaskLabel();
			sixthTaskLabel = cloneProj.getProjBase().getSixthTaskLabel();
			taskKeyIndex = cloneProj.getProjBase().getTaskKeyIndex();
			secondTaskKeyIndex = cloneProj.getProjBase()
					.getSecondTaskKeyIndex();
			thirdTaskKeyIndex = cloneProj.getProjBase().getThirdTaskKeyIndex();
			fourthTaskKeyIndex = cloneProj.getProjBase()
					.getFourthTaskKeyIndex();
			fifthTaskKeyIndex = cloneProj.getProjBase().getFifthTaskKeyIndex();
			sixthTaskKeyIndex = cloneProj.getProjBase().getSixthTaskKeyIndex();
			taskSortingIndex = cloneProj.getProjBase().getTaskSortingIndex();
			secondTaskSortingIndex = cloneProj.getProjBase()
					.getSecondTaskSortingIndex();
			thirdTaskSortingIndex = cloneProj.getProjBase()
					.getThirdTaskSortingIndex();
			fourthTaskSortingIndex = cloneProj.getProjBase()
					.getFourthTaskSortingIndex();
			fifthTaskSortingIndex = cloneProj.getProjBase()
					.getFifthTaskSortingIndex();
			sixthTaskSortingIndex = cloneProj.getProjBase()
					.getSixthTaskSortingIndex();
			taskSortingOrder = cloneProj.getProjBase().getTaskSortingOrder();
			secondTaskSortingOrder = cloneProj.getProjBase()
					.getSecondTaskSortingOrder();
			thirdTaskSortingOrder = cloneProj.getProjBase()
					.getThirdTaskSortingOrder();
			fourthTaskSortingOrder = cloneProj.getProjBase()
					.getFourthTaskSortingOrder();
			fifthTaskSortingOrder = cloneProj.getProjBase()
					.getFifthTaskSortingOrder();
			sixthTaskSortingOrder = cloneProj.getProjBase()
					.getSixthTaskSortingOrder();
			enabledUdaSets = cloneProj.getProjBase().getEnabledUdaSets();
			enabledSdaSets = cloneProj.getProjBase().getEnabledSdaSets();
			enabledUdasetConstraint = cloneProj.getProjBase()
					.getEnabledUdasetConstraint();
			docDeliveryFlag = cloneProj.getProjBase()
					.getIsDocDeliveryEnabledFlag();
			loadCustomizedRptFlag = cloneProj.getProjBase()
					.needsToLoadCustomizedRpt() ? "Y" : "N";
			prohibitTaskBatchEdit = cloneProj.getProjBase()
					.getProhibitTaskBatchEdit();
			prohibitTaskArchive = cloneProj.getProjBase()
					.getProhibitTaskArchive();
			prohibitTaskMove = cloneProj.getProjBase().getProhibitTaskMove();
			prohibitTaskMove = cloneProj.getProjBase().getProhibitTaskMove();
		}

		// find the default sda
		List sdaList = null;
		if (cloneProj == null) {
			sdaList = udaIF.getSdaSetBases(0, 0, adminUser);
			enabledUdaSets = "5,";
			enabledSdaSets = "0:0";
		}

		long budget = 0;
		try {
			budget = Long
					.parseLong(fs.getFilterCommaValue("budget"));
		} catch (Exception e) {
			// do nothing
		}

		SpiSetting spiSetting = statisticsIF
				.loadDefaultSpiSettingByCompanyKey(companyKey);
		float warning = spiSetting.getWarning();
		float reminding = spiSetting.getReminding();
		int spiOption = spiSetting.getSpiOption();

		projObjKey = genKey.genKey("obj_key");
		timeCodeKey = genKey.genKey("obj_key");
		int topicObjKey = genKey.genKey("obj_key");
		int statistReportKey = 0;

		if (cloneProj != null && cloneProj.getProjBase().getEnabledSdaSet(0) == 0) {
		}

		if (cloneProj == null) {
			Iterator it = sdaList.iterator();
			while (it.hasNext()) {
				SdaSetBase setBase = (SdaSetBase) it.next();
				SdaDefDao.createSdaDef(companyKey, projObjKey, 0, setBase
						.getSdaRefNo(), setBase.getSdaType(), setBase
						.getSdaSet(), setBase.getSdaName(), setBase
						.getSdaSeqNo(), setBase.getSdaIsInSummaryView(),
						setBase.getSdaSelections(), setBase
								.getSdaDefaultSelectionIndex(), setBase
								.getSdaAllowMultipleSelection(), setBase
								.getSdaAttr1(), setBase.getSdaAttr2(), setBase
								.getSdaAttr3(), setBase.getSdaAttr4(), setBase
								.getSdaAttr5(), setBase.getSdaAttr6(), setBase
								.getAllowWorkerEdit(), setBase
								.getSdaIsRequired(), setBase
								.getDefaultEnabled(), setBase
								.getAppearForSetting());
			}
		}
		String[] sdaValues = computeSdaValues(company, fs, ve, rb, -1);
		boolean existProjProcessOfCloneProj = (cloneProj != null && cloneProj
				.getProjProcesses().size() > 0);
		String taskFlowFlag = (company.hasWorkflowModule()
				&& existProjProcessOfCloneProj && cloneProj.getProjBase()
				.isTaskFlowEnabled()) ? "Y" : "N";

		String isMilestoneFlag = "N";

		int projImportance = fs.getInt("project_importance", 0);

		if (cloneProj == null) {
			projBIAInvisibility = udaIF.getDefaultInvisibleProjBIA();
		}

		int userKey;
		if (!fs.getValue("create_by_user_id").equals("")) {
			userKey = fs.getInt("create_by_user_key", 100);
		} else {
			userKey = owner.getUserKey();
		}
		ProjectDao.createProjectBase(companyKey, projObjKey, fs
				.getValue("proj_name"), fs.getValue("proj_id"), fs
				.getValue("proj_desc"), owner.getUserKey(), owner.getUserID(),
				projType, projImportance, fs.getValue("proj_sponsor").trim(),
				fs.getValue("proj_office_address"), startDate, endDate, fs
						.getInt("proj_status", 0), userKey, 0, topicLabel,
				taskLabel, secondTaskLabel, thirdTaskLabel, fourthTaskLabel,
				fifthTaskLabel, sixthTaskLabel, checkTopicAccessFlag,
				checkTaskAccessFlag, isThreeTierFlag, taskKeyIndex,
				secondTaskKeyIndex, thirdTaskKeyIndex, fourthTaskKeyIndex,
				fifthTaskKeyIndex, sixthTaskKeyIndex, taskSortingIndex,
				secondTaskSortingIndex, thirdTaskSortingIndex,
				fourthTaskSortingIndex, fifthTaskSortingIndex,
				sixthTaskSortingIndex, taskSortingOrder, secondTaskSortingOrder,
				thirdTaskSortingOrder, fourthTaskSortingOrder,
				fifthTaskSortingOrder, sixthTaskSortingOrder,
				projBIAInvisibility, prohibitTaskBatchEdit,
				prohibitTaskArchive, prohibitTaskMove,
				fs.getValue("is_enabled_flag", "Y"), ganttFlag, "N", "N",
				taskFlowFlag, "N", docDeliveryFlag, "N", useWorkingDayFlag, "P",
				0, "N", isSPProjFlag, loadCustomizedRptFlag, enabledUdaSets,
				enabledSdaSets, enabledUdasetConstraint,
				udaIF.makeMultipleSelectionString(fs.getValue("knowledges")),
				statistReportKey, projResourceFlag, marsEnabledFlag,
				costMgtEnableFlag, constructionDailyReportEnabledFlag,
				qualityIssueEnabledFlag, projPhotoEnabledFlag, customer, fs
						.getValue("objective"), fs.getValue("deliverables"),
				budget, fs.getValue("resources"), fs.getValue("assumptions"),
				fs.getValue("constraints"), fs.getValue("others"),
				authorizedAt, sdaValues[0], sdaValues[1], sdaValues[2],
				sdaValues[3], sdaValues[4], sdaValues[5], sdaValues[6],
				sdaValues[7], sdaValues[8], sdaValues[9], sdaValues[10],
				sdaValues[11], sdaValues[12], sdaValues[13], sdaValues[14],
				sdaValues[15], sdaValues[16], sdaValues[17], sdaValues[18],
				sdaValues[19], "", "", "", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "N");

		ProjectDao.setProjectManagementType(companyKey, projObjKey, fs
				.getValue("new_project_management_type", "traditional"));
		if (fs.getValue("new_project_management_type").equals("agile")
				|| fs.getValue("new_project_management_type").equals("hybrid")) {
			iterationIF.copyStatus(companyKey, adminUserKey, projObjKey,
					cloneProjKey);
		}

		// 创建项目时拷贝项目风格
		if (cloneProjKey != 0) {
			List source = colorTagDao.getColorTags(cloneProjKey);
			for (Iterator it = source.iterator(); it.hasNext();) {
				ColorTag s = (ColorTag) it.next();
				s.setObjKey(projObjKey);
				colorTagDao.createColorTag(s);
			}
		}

		if (marsEnabledFlag.equals("Y")) {
			// try to clone mars related items
			MarsDao.cloneProjectIssueTypes(companyKey, cloneProjKey,
					projObjKey);
			MarsDao.cloneIssueTypeMenuGroups(companyKey, cloneProjKey,
					projObjKey);
			// make sure menu group is there
			MarsDao.insertDefaultIssueTypeMenuGroupIfAbsent(companyKey,
					projObjKey);
		}
		// 创建SP工程相关配置
		if (isSPProj) {
			Connection conn = null;
			try {
				conn = DataSourceUtils.getConnection(tmDB);
				spProjIF.createSpProj(conn, company, projObjKey, adminUser,
						startDate, endDate, authorizedAt, reportPeriod);
			} catch (Exception e) {
				throw new ServerException("create project failed! Exception:",
						e);
			} finally {
				DataSourceUtils.releaseConnection(conn, tmDB);
			}
		}
		// create proj membership
		ProjMemberDao.addProjMember(companyKey, projObjKey, userKey, "i", "U",
				"");
		// 从项目继承唯一性约束
		if (cloneProj != null) {
			ProjectBase pb = cloneProj.getProjBase();
			ProjectDao.setUniqueConstraint(companyKey, projObjKey, (null == pb
					.getUdaSet0UniqueConstraint() ? "" : pb
					.getUdaSet0UniqueConstraint()),
					(null == pb.getUdaSet1UniqueConstraint() ? "" : pb
							.getUdaSet1UniqueConstraint()),
					(null == pb.getUdaSet2UniqueConstraint() ? "" : pb
							.getUdaSet2UniqueConstraint()),
					(null == pb.getUdaSet3UniqueConstraint() ? "" : pb
							.getUdaSet3UniqueConstraint()),
					(null == pb.getUdaSet4UniqueConstraint() ? "" : pb
							.getUdaSet4UniqueConstraint()),
					(null == pb.getUdaSet6UniqueConstraint() ? "" : pb
							.getUdaSet6UniqueConstraint()),
					(null == pb.getUdaSet7UniqueConstraint() ? "" : pb
							.getUdaSet7UniqueConstraint()));
		}

		// clone task flow if applicable: copy the task flow configuration
		if (company.hasWorkflowModule() && existProjProcessOfCloneProj) {
			ProjectDao.setTaskFlowForSpecifiedUdaSet(companyKey, projObjKey,
					cloneProj.getProjBase().getTaskflowEnabledUdaSets());
			taskflowIF.cloneProjProcesses(cloneProj.getProjProcesses(),
					companyKey, projObjKey);
			if (cloneProj.getProjBase().isMarsEnabled()) {
				marsIF.cloneIssueProcessesByProj(cloneProj.getProjObjKey(),
						projObjKey);
			}
		}

		taskflowIF.createProjectDefaultProjProcessesIfNotExists(companyKey,
				projObjKey);

		ProjectDao.createProjTaskNo(companyKey, projObjKey, 0);

		ObjectDao.createObjRef(companyKey, projObjKey, 1);
		ObjectDao.createObjRef(companyKey, topicObjKey, 2);
		// create the project's root topic
		TopicDao.createTopic(topicObjKey, companyKey, projObjKey, projObjKey,
				0, 0, 0, 999, adminUserKey, "DOC_HOLDER_ROOT", "", "*", "*",
				"*", "*", "Y", "Y", "", "", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "", "", "", "", "",
				isMilestoneFlag, 0);
		TopicDao.setHasTopicFlag(topicObjKey);

		// create user key
		if (!fs.getValue("create_by_user_id").equals("")) {
			userKey = fs.getInt("create_by_user_key", 100);
		} else {
			userKey = adminUser.getUserKey();
		}

		StringBuilder log = new StringBuilder();
		if (!fs.getValue("api_user_id").isEmpty()) {
			// in case of api
			log.append(rb.getString("wm.label.doc_actual_modified_by") + ":"
					+ fs.getValue("api_user_id"));
			log.append('\n');
		}
		log.append("new project: " + projObjKey);
		logDao.log(companyKey, userKey, log.toString());

		// if cloned, needs to clone udas
		if (cloneProj != null) {
			UdaDefDao.cloneUdaDefs(companyKey, cloneProjKey, projObjKey);
			SdaDefDao.cloneSDADefs(companyKey, cloneProjKey, projObjKey);
			SdaDefDao.cloneSdaSeqNo(cloneProjKey, projObjKey);
			udaIF.cloneProjBia(companyKey, cloneProjKey, projObjKey);

		} else {
			// created with default
			udaIF.createDefaultBia(companyKey, projObjKey, isSPProj);
		}
		if (fs.getValue("new_project_management_type").equals("hybrid")) {
			iterationIF.getHybridIteration(companyKey, userKey, projObjKey);
		}

		UsageDao.createProjUsage(companyKey, projObjKey);

		// create bulletin board
		bulletinIF.createBulletinBoard(company.getCompanyKey(), adminUser
				.getUserKey(), projObjKey, fs, true);

		if (isSPProj)
			StatisticsDao.createSPISettingForSPProj(companyKey, projObjKey,
					warning, reminding);
		else
			StatisticsDao.createSPISetting(companyKey, projObjKey, warning,
					reminding, spiOption);
		StatisticsDao
				.createCPISetting(companyKey, projObjKey, warning, reminding);

		ResourceDao.createTimeCode(companyKey, timeCodeKey, projObjKey, fs
				.getValue("proj_name"), fs.getValue("proj_id"));

		if (cloneProj != null
				&& cloneProj.getProjBase().isConstructionDailyReportEnabled()) {
			dailyReportIF.cloneDailyReportSettings(companyKey, cloneProj
					.getProjObjKey(), projObjKey);
		}

		// add to search
		CtuDate cDate = new CtuDate();
		cDate.setToToday();

		StringBuilder sb = new StringBuilder();
		sb.append(fs.getValue("objective"));
		sb.append(fs.getValue("deliverables"));
		sb.append(fs.getLong("budget", 0L));
		sb.append(fs.getValue("resources"));
		sb.append(fs.getValue("assumptions"));
		sb.append(fs.getValue("constraints"));
		sb.append(fs.getValue("others"));

		searchIF.createSearchIndex(company, 0, 0, -1, projObjKey, 0,
				1, fs.getValue("proj_name"), fs.getValue("proj_desc"), false,
				sb.toString(), adminUser.getUserKey(), cDate.getYYYYMMDD(),
				cDate.getYYYYMMDD(), udaIF.makeMultipleSelectionString(fs
						.getValue("knowledges")), "N");

		return projObjKey;
	}


	@Override
	@Transactional
	public void updateProject(final User adminUser, final Company company, final Project oldProject,
			final FormSetting fs) throws ValidationException, ServerException {

		// The update runs before any eviction, so the entry removed below is the copy cached
		// before the change.
		doUpdateProject(adminUser, company, oldProject, fs);

		objIF.removeCachedObject(company.getCompanyKey(), oldProject.getProjObjKey());
		// reloading the project may cache it again, so its cache entry is dropped once more
		Project updatedProject = getProject(company, oldProject.getProjObjKey());
		objIF.removeCachedObject(company.getCompanyKey(), updatedProject.getProjObjKey());
	}


	/**
	 * Validates the submitted form, stores the changed project data and runs
	 * the follow-up steps (mod log, caches, search index, task flow, triggers).
	 */
	@Override
	@Transactional(rollbackFor = {Throwable.class}, noRollbackFor = {ValidationException.class})
	public void doUpdateProject(
			User adminUser, 
			Company company, 
			Project oldProject,
			FormSetting fs
		) throws ValidationException, ServerException {
		CtuResourceBundle rb = adminUser.getResourceBundle();

		StringBuilder log = new StringBuilder();

		ValidationException ve = new ValidationException();
		ProjectBase oldProj = oldProject.getProjBase();
		ProjUda projUda = oldProject.getProjUda();
		ProjSda projSda = oldProject.getProjSda();
		
		int projectObjKey = oldProj.getProjObjKey();
		int companyKey = company.getCompanyKey();
		
		String projType = 
			fs.containsKey("proj_type") 
				? fs.getValue("proj_type")
				: (oldProj.getProjType() != null && oldProj.getProjType().length() > 0)
					? oldProj.getProjType() : "N";
					
		String checkTopicAccessFlag = 
			CtuUtil.normalizeYesNo(
					fs.getValue("check_topic_access"), oldProj.getCheckTopicAccessFlag());
		String checkTaskAccessFlag = 
			CtuUtil.normalizeYesNo(
					fs.getValue("check_task_access"), oldProj.getCheckTaskAccessFlag());
		String isThreeTierFlag = 
			CtuUtil.normalizeYesNo(
					fs.getValue("is_three_tier"), oldProj.getIsThreeTierFlag().length()>0 ? oldProj.getIsThreeTierFlag() : "N");

		BasicValidation.validateEmpty(fs, "proj_name", false, ve);
		if (fs.getValue("proj_id").trim().length() > 0 &&
				!isProjIdSingle(fs.getValue("proj_id").trim(), companyKey, projectObjKey)) {
			ve.addMessage("msg.validation.proj_id_does_not_repeat");
			fs.markLabel("proj_id");
		}

		int startDate = processDate(fs, "proj_start_date", null, oldProj.getStartDate(), false, ve);
		int endDate = processDate(fs, "proj_end_date", null, oldProj.getEndDate(), true, ve);
		BasicValidation.validateLong(fs, "budget",  true, ve);
		int authorizedAt = processDate(fs, "authorized_at", null, oldProj.getAuthorizedAt(), true, ve);

		if (!projType.equals("P") && !projType.equals("N") && !projType.equals("C")) {
			ve.addMessage("msg.validation.invalid_proj_type");
		}

		if (    startDate > 0 && endDate > 0 &&
				endDate < startDate) {
			ve.addMessage("msg.validation.proj_end_date_before_proj_begin_date");
			fs.markLabel("proj_end_date");
		}

		String projName = fs.getValue("proj_name", oldProj.getProjName());
		String isArchivedFlag =
			CtuUtil.normalizeYesNo(fs.getValue("is_archived_flag"), oldProj.getIsArchivedFlag());
		int projStatus = fs.getInt("proj_status", oldProj.getProjStatus());		
		String isGanttEnabledFlag =
				CtuUtil.normalizeYesNo(fs.getValue("is_gantt_enabled_flag"), oldProj.getIsGanttEnabledFlag());
		String isTaskFlowEnabledFlag =
				CtuUtil.normalizeYesNo(fs.getValue("is_taskflow_enabled_flag"), oldProj.getIsTaskFlowEnabledFlag());
		String isProjResourceFlag =
				CtuUtil.normalizeYesNo(fs.getValue("proj_resource_enabled_flag"), oldProj.getProjResourceEnabledFlag());
		String isMarsEnabledFlag =
				CtuUtil.normalizeYesNo(fs.getValue("mars_enabled_flag"), oldProj.getMarsEnabledFlag());

		User owner = userIF.getUserByUserID(company, oldProject.getProjBase().getProjOwnerID());
		User newOwner = owner;
		if(fs.containsKey("proj_owner_id")) {
			String ownerID = fs.getValue("proj_owner_id").trim();
			newOwner = userIF.getUserByUserID(company, ownerID);
			if(newOwner == null) {
				ve.addMessage("msg.validation.invalid_proj_owner_id");
				fs.markLabel("proj_owner_id");
			}
		}
		
		String enabledUdaSets = "";
		
		if (fs.containsKey("enabled_uda_sets")) {
			enabledUdaSets = fs.getValue("enabled_uda_sets");
		} else {
			LicenseKey licenseKey = licenseIF.getLicenseKey(company);
			int first = 2; 
			int last = licenseKey.getMaxUdaSets() - 2; 
			StringBuilder enabledUdaSetsSb = new StringBuilder(); 

			for (int udaSetNo = first; udaSetNo <= last; udaSetNo++) {
				if (fs.containsKey("enable_udaset_" + udaSetNo)) {
					String flag = CtuUtil.normalizeYesNo(fs.getValue("enable_udaset_" + udaSetNo), "N");
					if (flag.equals("Y")) {
						enabledUdaSetsSb.append(udaSetNo);
						enabledUdaSetsSb.append(",");
					}
				} else if (oldProject.getProjBase().isUdaSetEnabled(udaSetNo)) {
					enabledUdaSetsSb.append(udaSetNo);
					enabledUdaSetsSb.append(",");
				}
			}
			enabledUdaSets = enabledUdaSetsSb.toString();
		}

		int taskKeyIndex = oldProj.getTaskKeyIndex(-1);

		String[] udaValues = projUda.processUdaInputValues(
			oldProject.getProjBase(),
			20, 40,
			taskKeyIndex,
			projUda.getProjectUdaOrder(),
			fs,
			ve,
			false);

		String[] sdaValues = projSda.processSdaInputValues(
				oldProject.getProjBase(),
				20, 0,
				taskKeyIndex,
				projSda.getSdaOrder(-1),
				fs,
				ve,
				false,
				rb);
		
		if (ve.hasMessage()) {
			throw ve;
		}

		String isResetProject = fs.getValue("is_reset_project");
		if (isResetProject.equals("1")) {
			StateInstance stateInstance = taskflowIF.loadStateInstance(company.getCompanyKey(), oldProj.getStateInstanceKey());
			taskflowIF.resetTaskFlow(company, owner.getUserKey(), oldProject, oldProj, stateInstance);
			createProjModLog(company.getCompanyKey(), oldProject.getProjObjKey(), oldProj, owner);
		}
		
		long budget=0;
		try{
			budget=fs.getLong("budget",oldProj.getBudget());
		}
		catch (Exception e) {
		}

		makeProjDataModifiedLog(company, fs, oldProject, rb, log,
				projType, checkTopicAccessFlag, checkTaskAccessFlag,
				isThreeTierFlag, startDate, endDate, isArchivedFlag, isGanttEnabledFlag, isTaskFlowEnabledFlag,
				newOwner, enabledUdaSets,
				sdaValues, udaValues);
		
		// the new owner takes over unless the owner change keeps the current owner
		if (updateProjOwner(companyKey, projectObjKey, owner.getUserKey(), newOwner.getUserKey()) != owner.getUserKey()) {
			owner = newOwner;
		}

		int userKey3 = adminUser.getUserKey();
		String createByUserID = fs.getValue("create_by_user_id").trim();
		if (!createByUserID.equals("")) {
			User createByUser = userIF.getUserByUserID(company, createByUserID);
			if (createByUser != null) {
				userKey3 = createByUser.getUserKey();
			}
		}

		ProjectDao.updateProjectBase(
			companyKey,
			projectObjKey,
			projName,
			fs.getValue("proj_id", oldProj.getProjID()),
			fs.getValue("proj_desc", oldProj.getProjDesc()),
			owner.getUserKey(),
			owner.getUserID(),
			projType,
			fs.getInt("project_importance", oldProj.getProjImportance()),
			fs.getValue("proj_sponsor", (oldProj.getProjSponsor() != null) ? oldProj.getProjSponsor() : "").trim(),
			fs.getValue("proj_office_address", oldProj.getProjOfficeAddress()),
			startDate,
			endDate,
			projStatus,
			fs.getValue("topic_label", oldProj.getTopicLabel()).trim(),
			fs.getValue("task_label", oldProj.getTaskLabel()).trim(),
			fs.getValue("second_task_label",
					(oldProj.getSecondTaskLabel() == null) ?
							"" : oldProj.getSecondTaskLabel())
						.trim(),
			fs.getValue("third_task_label",
					(oldProj.getThirdTaskLabel() == null) ?
							"" : oldProj.getThirdTaskLabel())
						.trim(),
			fs.getValue("fourth_task_label",
					(oldProj.getFourthTaskLabel() == null) ?
							"" : oldProj.getFourthTaskLabel())
						.trim(),
			fs.getValue("fifth_task_label",
					(oldProj.getFifthTaskLabel() == null) ?
							"" : oldProj.getFifthTaskLabel())
						.trim(),
			fs.getValue("sixth_task_label",
					(oldProj.getSixthTaskLabel() == null) ?
							"" : oldProj.getSixthTaskLabel())
						.trim(),
			checkTopicAccessFlag,
			checkTaskAccessFlag,
			isThreeTierFlag,
			fs.getInt("task_key_index", oldProj.getTaskKeyIndex()),
			fs.getInt("second_task_key_index", oldProj.getSecondTaskKeyIndex()),
			fs.getInt("third_task_key_index", oldProj.getThirdTaskKeyIndex()),
			fs.getInt("fourth_task_key_index", oldProj.getFourthTaskKeyIndex()),
			fs.getInt("fifth_task_key_index", oldProj.getFifthTaskKeyIndex()),
			fs.getInt("sixth_task_key_index", oldProj.getSixthTaskKeyIndex()),
			fs.getInt("task_sorting_index", oldProj.getTaskSortingIndex()),
			fs.getInt("second_task_sorting_index", oldProj.getSecondTaskSortingIndex()),
			fs.getInt("third_task_sorting_index", oldProj.getThirdTaskSortingIndex()),
			fs.getInt("fourth_task_sorting_index", oldProj.getFourthTaskSortingIndex()),
			fs.getInt("fifth_task_sorting_index", oldProj.getFifthTaskSortingIndex()),
			fs.getInt("sixth_task_sorting_index", oldProj.getSixthTaskSortingIndex()),
			fs.getInt("task_sorting_order", oldProj.getTaskSortingOrder()),
			fs.getInt("second_task_sorting_order", oldProj.getSecondTaskSortingOrder()),
			fs.getInt("third_task_sorting_order", oldProj.getThirdTaskSortingOrder()),
			fs.getInt("fourth_task_sorting_order", oldProj.getFourthTaskSortingOrder()),
			fs.getInt("fifth_task_sorting_order", oldProj.getFifthTaskSortingOrder()),
			fs.getInt("sixth_task_sorting_order", oldProj.getSixthTaskSortingOrder()),
			isArchivedFlag,
			isGanttEnabledFlag,
			isTaskFlowEnabledFlag,
			oldProj.getIsTriggerEnabledFlag(),
			fs.getValue("use_working_day_flag", oldProj.getUseWorkingDayFlag()),
			oldProj.getCpMarkedByFlag(),
			oldProj.getCpFloatCriteria(),
			enabledUdaSets,
			fs.getValue(
					"enabled_sda_sets", oldProj.getEnabledSdaSets()),
			udaIF.makeMultipleSelectionString(fs.getValue("knowledges", oldProj.getKnowledgeTypes())),
			fs.getInt("statistic_report_key", oldProj.getStatisticReportKey()),
			isProjResourceFlag,
			isMarsEnabledFlag,
			oldProj.getCostManagementEnableFlag(),
			oldProj.getDailyReportEnabledFlag(),
			oldProj.getQualityIssueEnabledFlag(),
			oldProj.getProjPhotoEnabledFlag(),
			fs.getInt("customer_key", oldProj.getCustomerKey()),
			fs.getValue("objective", oldProj.getObjective()),
			fs.getValue("deliverables", oldProj.getDeliverables()),
			budget,
			fs.getValue("resources", oldProj.getResources()),
			fs.getValue("assumptions", oldProj.getAssumptions()),
			fs.getValue("constraints", oldProj.getConstraints()),
			fs.getValue("others", oldProj.getOthers()),
			authorizedAt,
			oldProj.getUdaSet0UniqueConstraint(),
			oldProj.getUdaSet1UniqueConstraint(),
			oldProj.getUdaSet2UniqueConstraint(),
			oldProj.getUdaSet3UniqueConstraint(),
			oldProj.getUdaSet4UniqueConstraint(),
			oldProj.getUdaSet6UniqueConstraint(),
			oldProj.getUdaSet7UniqueConstraint(),
			fs.getInt("process_key", oldProj.getProcessKey()),
			oldProj.getProcessInstanceKey(),
			oldProj.getStateInstanceKey(),
			sdaValues[0],
			sdaValues[1],
			sdaValues[2],
			sdaValues[3],
			sdaValues[4],
			sdaValues[5],
			sdaValues[6],
			sdaValues[7],
			sdaValues[8],
			sdaValues[9],
			sdaValues[10],
			sdaValues[11],
			sdaValues[12],
			sdaValues[13],
			sdaValues[14],
			sdaValues[15],
			sdaValues[16],
			sdaValues[17],
			sdaValues[18],
			sdaValues[19],
			udaValues[0],
			udaValues[1],
			udaValues[2],
			udaValues[3],
			udaValues[4],
			udaValues[5],
			udaValues[6],
			udaValues[7],
			udaValues[8],
			udaValues[9],
			udaValues[10],
			udaValues[11],
			udaValues[12],
			udaValues[13],
			udaValues[14],
			udaValues[15],
			udaValues[16],
			udaValues[17],
			udaValues[18],
			udaValues[19]);
		
		if (log.length() > 0) {
			ModLogDao.createModLog(companyKey, projectObjKey, userKey3, log.toString());
		}
		
		if (isGanttEnabledFlag != null &&
				isGanttEnabledFlag.equals("Y")
				&&
				oldProj.getUseWorkingDayFlag()!=null &&
				!fs.getValue("use_working_day_flag").equals(oldProj.getUseWorkingDayFlag())) {
			for (Iterator itp = oldProject.getTopics().iterator(); itp.hasNext();) {
				TopicBase clearTopic = (TopicBase) itp.next();
				objIF.removeCachedObject(companyKey, clearTopic.getTopicObjKey());
			}
		}
		if (!oldProj.getProjName().equals(projName)) {
			taskflowIF.updateToDoSummary(
					projectObjKey, projectObjKey, projName);
		}
		
		TimeCode timeCode = ResourceDao.getTimeCode(companyKey, projectObjKey);
		ResourceDao.updateTimeCode(
				companyKey, 
				timeCode.getTimecodeKey(), 
				projectObjKey, 
				fs.getValue("proj_id", oldProj.getProjID()), 
				projName, 
				isArchivedFlag);

		int processInstanceKey = oldProj.getProcessInstanceKey();

		Integer stateInstanceKey = fs.getInt("state_instance_key", oldProj.getStateInstanceKey());
		if (oldProj.isTaskFlowEnabled(-1) && oldProj.getStateInstanceKey() > 0 &&
				oldProj.getProcessKey() > 0 &&
				owner.getUserKey() != oldProj.getProjOwnerKey()) {

			Map stateKeyToStateInstKeyMap = new HashMap();

			com.fenmetia.tm.data.Process nowProcess = taskflowIF.loadProcess(companyKey, oldProj.getProcessKey());

			if (nowProcess != null) {
				processInstanceKey = taskflowIF.createAllProcessInstanceObjByProcess(
						company, nowProcess, oldProj.getProjObjKey(), 1, owner,
						stateKeyToStateInstKeyMap,
						adminUser.getUserKey(),
						0);

				if ((stateInstanceKey = (Integer)stateKeyToStateInstKeyMap.get(oldProj.getProjStatus())) == null) {
					stateInstanceKey = 0;
				}
			}
		}
		
		CtuDate cDate = new CtuDate();
		try{
			cDate=new CtuDate(oldProj.getCreatedAt(), company.getTimeZone());
		}
		catch (Exception e) {
			cDate.setToToday();
		}
		
		CtuDate mDate = new CtuDate();
		mDate.setToToday();
		
		StringBuilder sb=new StringBuilder();
		sb.append(fs.getValue("objective"));
		sb.append(fs.getValue("deliverables"));
		sb.append(fs.getLong("budget", 0L));
		sb.append(fs.getValue("resources"));
		sb.append(fs.getValue("assumptions"));
		sb.append(fs.getValue("constraints"));
		sb.append(fs.getValue("others"));
		searchIF.createSearchIndex(
				company, 0, 0, -1, projectObjKey, 0, 
				1, projName, fs.getValue("proj_desc"),
				false, sb.toString(), adminUser.getUserKey(), cDate.getYYYYMMDD(), mDate.getYYYYMMDD(),
				udaIF.makeMultipleSelectionString(fs.getValue("knowledges")), isArchivedFlag);

		removeCachedProject(companyKey, projectObjKey);
		removeCachedProjTeam(projectObjKey);

		Project newProject = getProject(company, projectObjKey);
		
		// topic access checking was switched off
		if (oldProject.getProjBase().checkTopicAccess() &&
				checkTopicAccessFlag.equalsIgnoreCase("N")) {
			activeTopicAccessRestriction(newProject, adminUser.getUserKey(), companyKey, rb);
		}
		// task access checking was switched off
		if (oldProject.getProjBase().checkTaskAccess() &&
				checkTaskAccessFlag.equalsIgnoreCase("N")) {
			activeTaskAccessRestriction(newProject, adminUser.getUserKey(), rb);
		}

		taskflowIF.executeProcessAction(fs, company, adminUser, newProject, newProject.getProjBase(), null, processInstanceKey, stateInstanceKey.intValue());

		if (newProject.getProjBase().isTriggerEnabled()) {
			triggerIF.passTriggers(newProject.getProjBase(), oldProj, companyKey, newProject, adminUser);
		}
		
		List enabledUdas = CtuUtil.makeTokens(enabledUdaSets, ",");
		List oldEnabledUdas = CtuUtil.makeTokens(oldProj.getEnabledUdaSets(), ",");
		
		// drop the triggers of UDA sets that are no longer enabled
		for (String oldUdaSet: (List<String>)oldEnabledUdas) {
			if (!enabledUdas.contains(oldUdaSet)) {
				int nOldUdaSet = -999;
				try {
					nOldUdaSet = Integer.parseInt(oldUdaSet);
				} catch (NumberFormatException nfe) {
					continue;
				}
				triggerIF.removeTriggersByUdaSet(nOldUdaSet, newProject, company, adminUser, true, true);
			}
		}
	}


    /**
     * Changes the owner by rewriting member rows: the old user is re-added with role "m", then the
     * new user with role "i", both at level "U". It returns the key of the user who ends up as
     * owner.
     */
    @Override
	@Transactional(rollbackFor = Exception.class)
    public int updateProjOwner(int memberOfComp, int projObjKey, int oldUserKey, int newUserKey)
    {
        // do nothing when the old user is the same as the new one
        if (oldUserKey == newUserKey)
        {
            return oldUserKey;
        }

        String ownerLevel = "U";
        // toMember is reused for both users, old owner first. Each add follows a delete for the
        // same user and level. A failure in any of the four calls rolls back the earlier ones,
        // because the whole method is one transaction.
        int toMember = oldUserKey;

        // re-add the previous owner as an ordinary member
        deleteProjMember(projObjKey, toMember, ownerLevel);
        ProjMemberDao.addProjMember(memberOfComp, projObjKey, toMember, "m", ownerLevel, "");

        toMember = newUserKey;
        ownerLevel = "U";

        deleteProjMember(projObjKey, toMember, ownerLevel);
        // The new owner goes through the same delete-then-add pair, with role "i" instead of "m";
        // ownerLevel is reassigned to the same "U" value.
        ProjMemberDao.addProjMember(memberOfComp, projObjKey, toMember, "i", ownerLevel, "");

        return newUserKey;
    }


    /**
     * Validation messages are gathered in validEx and thrown together before any write. A UDA of
     * type 9 is the exception: it aborts at once with AccessViolationServerException. The isSda
     * flag only decides which definitions check the key index; the sort index carries its own
     * encoding.
     */
    @Override
	@Transactional(rollbackFor = Exception.class)
    public void setTaskKeyIndex(User user, Company company, Project proj, FormSetting form, boolean isSda)
            throws ValidationException, ServerException
    {
        ValidationException validEx = new ValidationException();

        ProjectBase projBase = proj.getProjBase();
        int projObjKey = projBase.getProjObjKey();
        int memberOfComp = company.getCompanyKey();

        // All six slots of each group are read so the full row can be written back later with just
        // the chosen set's slot changed.
        int taskKeyIndex = projBase.getTaskKeyIndex();
        int taskKeyIndex2 = projBase.getSecondTaskKeyIndex();
        int taskKeyIndex3 = projBase.getThirdTaskKeyIndex();
        int taskKeyIndex4 = projBase.getFourthTaskKeyIndex();
        int taskKeyIndex5 = projBase.getFifthTaskKeyIndex();
        int taskKeyIndex6 = projBase.getSixthTaskKeyIndex();

        int taskSortingIndex = projBase.getTaskSortingIndex();
        int taskSortingIndex2 = projBase.getSecondTaskSortingIndex();
        int taskSortingIndex3 = projBase.getThirdTaskSortingIndex();
        int taskSortingIndex4 = projBase.getFourthTaskSortingIndex();
        int taskSortingIndex5 = projBase.getFifthTaskSortingIndex();
        int taskSortingIndex6 = projBase.getSixthTaskSortingIndex();

        int taskSortingOrder = projBase.getTaskSortingOrder();
        int taskSortingOrder2 = projBase.getSecondTaskSortingOrder();
        int taskSortingOrder3 = projBase.getThirdTaskSortingOrder();
        int taskSortingOrder4 = projBase.getFourthTaskSortingOrder();
        int taskSortingOrder5 = projBase.getFifthTaskSortingOrder();
        int taskSortingOrder6 = projBase.getSixthTaskSortingOrder();

        // The defaults -1 for the key index and -999 for the sort index skip validation below.
        // Sort order defaults to 1, and uda_set defaults to 0, which lands in the switch's default
        // branch.
        int taskKeyIndexValue = form.getInt("task_key_index", -1);
        int taskSortIndexValue = form.getInt("task_sorting_index", -999);
        int sortOrderValue = form.getInt("sort_order", 1);

        int udaSetId = form.getInt("uda_set", 0);

        // Values 1025 through 1028 and the -1 default bypass the lookup. Any other value must name
        // a definition in set udaSetId, else a message is recorded.
        if (taskKeyIndexValue != 1025 && taskKeyIndexValue != 1026 //
                && taskKeyIndexValue != 1027 && taskKeyIndexValue != 1028 //
                && taskKeyIndexValue != -1)
        {
            // SDA and UDA definitions are both required to be in summary view before they can
            // serve as the key index.
            if (isSda)
            {
                ProjSda projSda = proj.getProjSda();

                SdaDef sdaDef = projSda.getSdaDef(udaSetId, taskKeyIndexValue);

                if (sdaDef == null)
                {
                    validEx.addMessage("task_key_index", "Invalid SDA Ref No");
                }
                else if (!sdaDef.isInSummaryView())
                {
                    validEx.addMessage("task_key_index", "SDA must be in summary view to be an index field.");
                }
            }
            else
            {
                ProjUda projUda = proj.getProjUda();

                UdaDef udaDef = projUda.getUdaDef(udaSetId, taskKeyIndexValue);

                if (udaDef == null)
                {
                    validEx.addMessage("task_key_index", "Invalid UDA Ref No");
                }
                else if (udaDef.getUdaType() == 9)
                {
                    // Unlike the other failures, this is thrown immediately instead of being added
                    // to validEx, so messages gathered so far are dropped.
                    throw new AccessViolationServerException("System not permit set uda of urlType as index");
                }
                else if (!udaDef.isInSummaryView())
                {
                    validEx.addMessage("task_key_index", "UDA must be in summary view to be an index field.");
                }
            }
        }

        // The offset is added after the lookup, so validation used the raw ref. For example, SDA
        // ref 5 is saved as 10005, while -1 is left as -1.
        if (isSda && taskKeyIndexValue != -1)
        {
            // SDA ref numbers are stored offset by 10000
            taskKeyIndexValue += 10000;
        }

        // The sort index arrives already encoded, so isSda plays no part here. Definitions for it
        // must be required, not in summary view.
        if (taskSortIndexValue != 1025 && taskSortIndexValue != 1026 //
                && taskSortIndexValue != 1027 && taskSortIndexValue != 1028 //
                && taskSortIndexValue != -999)
        {
            // A value of 10000 or more names an SDA: 10003 looks up SDA ref 3. Values below 1000
            // name a UDA. Values from 1000 to 9999, other than 1025-1028, pass without any lookup.
            if (taskSortIndexValue >= 10000)
            {
                int taskSortIndexValueSDA = taskSortIndexValue - 10000;

                ProjSda projSda = proj.getProjSda();
                SdaDef sdaDef = projSda.getSdaDef(udaSetId, taskSortIndexValueSDA);

                if (sdaDef == null)
                {
                    validEx.addMessage("task_sorting_index", "Invalid SDA Ref No");
                }
                else if (!sdaDef.isRequired())
                {
                    validEx.addMessage("task_sorting_index", "UDA must be in required view to be an index field.");
                }
            }
            else if (taskSortIndexValue < 1000)
            {
                ProjUda projUda = proj.getProjUda();
                UdaDef udaDef = projUda.getUdaDef(udaSetId, taskSortIndexValue);

                if (udaDef == null)
                {
                    validEx.addMessage("task_sorting_index", "Invalid UDA Ref No");
                }
                else if (!udaDef.isRequired())
                {
                    validEx.addMessage("task_sorting_index", "UDA must be in required view to be an index field.");
                }
            }
        }

        // All recorded messages are thrown as one exception, and nothing has been written yet.
        if (validEx.hasMessage())
        {
            throw validEx;
        }

        // makeConstraints appends the four task_unique form values into this one builder, in the
        // order topic, task, subtask, milestone. The result becomes the chosen set's unique
        // constraint.
        StringBuilder constraints = new StringBuilder();

        String topicUnique = form.getValue("task_unique_1");
        String taskUnique = form.getValue("task_unique_2");
        String subtaskUnique = form.getValue("task_unique_3");
        String milestUnique = form.getValue("task_unique_4");

        makeConstraints(topicUnique, constraints);
        makeConstraints(taskUnique, constraints);
        makeConstraints(subtaskUnique, constraints);
        makeConstraints(milestUnique, constraints);

        // Slots 5 and 8 are never filled or passed on. Only sets 0-4, 6 and 7 carry a unique
        // constraint.
        String[] uniqueConstraints = new String[9];

        uniqueConstraints[0] = projBase.getUdaSet0UniqueConstraint();
        uniqueConstraints[1] = projBase.getUdaSet1UniqueConstraint();
        uniqueConstraints[2] = projBase.getUdaSet2UniqueConstraint();
        uniqueConstraints[3] = projBase.getUdaSet3UniqueConstraint();
        uniqueConstraints[4] = projBase.getUdaSet4UniqueConstraint();

        uniqueConstraints[6] = projBase.getUdaSet6UniqueConstraint();
        uniqueConstraints[7] = projBase.getUdaSet7UniqueConstraint();

        // Only the chosen set's constraint is replaced. For example, udaSetId 6 overwrites slot 6,
        // while udaSetId 5 leaves every constraint as read from projBase.
        if (udaSetId >= 0 && udaSetId <= 4 || 6 <= udaSetId && udaSetId <= 7)
        {
            uniqueConstraints[udaSetId] = constraints.toString();
        }

        boolean cleanProjectCatch = false;

        // Sets 2, 3 and 4 map to slots two to four, and sets 6 and 7 to slots five and six. Any
        // other id, including 0, 1 and 5, falls to the first slot. Each branch compares the old
        // sort order and index before overwriting them; a change to the key index alone never sets
        // cleanProjectCatch.
        switch (udaSetId)
        {
            case 2:
                cleanProjectCatch = taskSortingOrder2 != sortOrderValue || taskSortingIndex2 != taskSortIndexValue;
                taskKeyIndex2 = taskKeyIndexValue;
                taskSortingIndex2 = taskSortIndexValue;
                taskSortingOrder2 = sortOrderValue;
                break;

            case 3:
                cleanProjectCatch = taskSortingOrder3 != sortOrderValue || taskSortingIndex3 != taskSortIndexValue;
                taskKeyIndex3 = taskKeyIndexValue;
                taskSortingIndex3 = taskSortIndexValue;
                taskSortingOrder3 = sortOrderValue;
                break;

            case 4:
                cleanProjectCatch = taskSortingOrder4 != sortOrderValue || taskSortingIndex4 != taskSortIndexValue;
                taskKeyIndex4 = taskKeyIndexValue;
                taskSortingIndex4 = taskSortIndexValue;
                taskSortingOrder4 = sortOrderValue;
                break;

            case 6:
                cleanProjectCatch = taskSortingOrder5 != sortOrderValue || taskSortingIndex5 != taskSortIndexValue;
                taskKeyIndex5 = taskKeyIndexValue;
                taskSortingIndex5 = taskSortIndexValue;
                taskSortingOrder5 = sortOrderValue;
                break;

            case 7:
                cleanProjectCatch = taskSortingOrder6 != sortOrderValue || taskSortingIndex6 != taskSortIndexValue;
                taskKeyIndex6 = taskKeyIndexValue;
                taskSortingIndex6 = taskSortIndexValue;
                taskSortingOrder6 = sortOrderValue;
                break;

            default:
                logger.warn("clean project catch");
                cleanProjectCatch = taskSortingOrder != sortOrderValue || taskSortingIndex != taskSortIndexValue;
                taskKeyIndex = taskKeyIndexValue;
                taskSortingIndex = taskSortIndexValue;
                taskSortingOrder = sortOrderValue;
                break;
        }

        // Every column is passed back from projBase unchanged except the three index groups and
        // the unique constraints computed above.
        ProjectDao.updateProjectBase(memberOfComp, projObjKey, projBase.getProjName(), projBase.getProjID(),
                projBase.getProjDesc(), projBase.getProjOwnerKey(), projBase.getProjOwnerID(), projBase.getProjType(),
                projBase.getProjImportance(), projBase.getProjSponsor(), projBase.getProjOfficeAddress(),
                projBase.getStartDate(), projBase.getEndDate(), projBase.getProjStatus(), projBase.getTopicLabel(),
                projBase.getTaskLabel(), projBase.getSecondTaskLabel(), projBase.getThirdTaskLabel(),
                projBase.getFourthTaskLabel(), projBase.getFifthTaskLabel(), projBase.getSixthTaskLabel(),
                projBase.getCheckTopicAccessFlag(), projBase.getCheckTaskAccessFlag(), projBase.getIsThreeTierFlag(),
                taskKeyIndex, taskKeyIndex2, taskKeyIndex3, taskKeyIndex4, taskKeyIndex5, taskKeyIndex6,
                taskSortingIndex, taskSortingIndex2, taskSortingIndex3, taskSortingIndex4, taskSortingIndex5, taskSortingIndex6,
                taskSortingOrder, taskSortingOrder2, taskSortingOrder3, taskSortingOrder4, taskSortingOrder5, taskSortingOrder6,
                projBase.getIsArchivedFlag(), projBase.getIsGanttEnabledFlag(), projBase.getIsTaskFlowEnabledFlag(),
                projBase.getIsTriggerEnabledFlag(), projBase.getUseWorkingDayFlag(), projBase.getCpMarkedByFlag(),
                projBase.getCpFloatCriteria(), projBase.getEnabledUdaSets(), projBase.getEnabledSdaSets(),
                projBase.getKnowledgeTypes(), projBase.getStatisticReportKey(), projBase.getProjResourceEnabledFlag(),
                projBase.getMarsEnabledFlag(), projBase.getCostManagementEnableFlag(),projBase.getDailyReportEnabledFlag(),
				projBase.getQualityIssueEnabledFlag(), projBase.getProjPhotoEnabledFlag(), projBase.getCustomerKey(),
                projBase.getObjective(), projBase.getDeliverables(), projBase.getBudget(), projBase.getResources(),
                projBase.getAssumptions(), projBase.getConstraints(), projBase.getOthers(), projBase.getAuthorizedAt(),
                uniqueConstraints[0], uniqueConstraints[1], uniqueConstraints[2], uniqueConstraints[3],
                uniqueConstraints[4], uniqueConstraints[6], uniqueConstraints[7],
                projBase.getProcessKey(), projBase.getProcessInstanceKey(), projBase.getStateInstanceKey(),
                projBase.getSda0(), projBase.getSda1(), projBase.getSda2(), projBase.getSda3(), projBase.getSda4(),
                projBase.getSda5(), projBase.getSda6(), projBase.getSda7(), projBase.getSda8(), projBase.getSda9(),
                projBase.getSda10(), projBase.getSda11(), projBase.getSda12(), projBase.getSda13(), projBase.getSda14(),
                projBase.getSda15(), projBase.getSda16(), projBase.getSda17(), projBase.getSda18(), projBase.getSda19(),
                projBase.getUda40(), projBase.getUda41(), projBase.getUda42(), projBase.getUda43(), projBase.getUda44(),
                projBase.getUda45(), projBase.getUda46(), projBase.getUda47(), projBase.getUda48(), projBase.getUda49(),
                projBase.getUda50(), projBase.getUda51(), projBase.getUda52(), projBase.getUda53(), projBase.getUda54(),
                projBase.getUda55(), projBase.getUda56(), projBase.getUda57(), projBase.getUda58(), projBase.getUda59());

        // Objects cached for the project are evicted only when sorting changed. The project and
        // its attribute entries are always evicted after the write.
        if (cleanProjectCatch)
        {
            removeCachedObjectsOfProject(company, projObjKey);
        }

        removeCachedProject(memberOfComp, projObjKey);
        removeCachedProjAttribute(projObjKey);
    }


    // Same wrapping pattern for an int and a String argument. The void result of the advice is
    // ignored.
    @Override
    @Transactional
    public void setProjUniqueConstraint(Company company, Project prj, int index, String value)
            throws ServerException {
		// A null project ends the call at once, with no write and no cache change.
		if (prj == null) {
			return;
		}
		// Both keys are read before the update because they identify the row to rewrite and the
		// cache entry to remove.
		final int companyKey = company.getCompanyKey();
		final int projectObjKey = prj.getProjObjKey();
		
		// The current base supplies every column; only one unique constraint slot can differ from
		// it.
		final ProjectBase oldProj = prj.getProjBase();
		String[] uniqueConstraint = new String[9]; // only indexes 0 to 4, 6 and 7 are used
		// Slots 5 and 8 stay null and are never read, so the array index can match the Uda set
		// number directly.
		uniqueConstraint[0] = oldProj.getUdaSet0UniqueConstraint();
		uniqueConstraint[1] = oldProj.getUdaSet1UniqueConstraint();
		uniqueConstraint[2] = oldProj.getUdaSet2UniqueConstraint();
		uniqueConstraint[3] = oldProj.getUdaSet3UniqueConstraint();
		uniqueConstraint[4] = oldProj.getUdaSet4UniqueConstraint();
		uniqueConstraint[6] = oldProj.getUdaSet6UniqueConstraint();
		uniqueConstraint[7] = oldProj.getUdaSet7UniqueConstraint();
		// Only set numbers 0 to 4, 6 and 7 take the new value. For example, index 3 with "X" sets
		// slot 3, and the other six keep their stored values. Index 5, 8 or a negative number
		// changes nothing, yet the project is still rewritten and evicted from the cache.
		if ((index >= 0 && index <= 4) || (6 <= index && index <=7)) {
			uniqueConstraint[index] = value;
		}
		// The DAO takes every column, so all current values are passed back unchanged except the
		// seven unique constraints. A field left out here would be saved with a wrong value.
		this.ProjectDao.updateProjectBase(companyKey, projectObjKey, oldProj.getProjName(), oldProj.getProjID(), oldProj.getProjDesc(), oldProj.getProjOwnerKey(), oldProj.getProjOwnerID(),
				oldProj.getProjType(), oldProj.getProjImportance(), oldProj.getProjSponsor(), oldProj.getProjOfficeAddress(),
				oldProj.getStartDate(), oldProj.getEndDate(), oldProj.getProjStatus(), oldProj.getTopicLabel(), 
				oldProj.getTaskLabel(), oldProj.getSecondTaskLabel(), oldProj.getThirdTaskLabel(), oldProj.getFourthTaskLabel(), oldProj.getFifthTaskLabel(), oldProj.getSixthTaskLabel(), 
				oldProj.getCheckTopicAccessFlag(), oldProj.getCheckTaskAccessFlag(), oldProj.getIsThreeTierFlag(), 
				oldProj.getTaskKeyIndex(), oldProj.getSecondTaskKeyIndex(), oldProj.getThirdTaskKeyIndex(), oldProj.getFourthTaskKeyIndex(), oldProj.getFifthTaskKeyIndex(), oldProj.getSixthTaskKeyIndex(), 
				oldProj.getTaskSortingIndex(), oldProj.getSecondTaskSortingIndex(), oldProj.getThirdTaskSortingIndex(), oldProj.getFourthTaskSortingIndex(), oldProj.getFifthTaskSortingIndex(), oldProj.getSixthTaskSortingIndex(), 
				oldProj.getTaskSortingOrder(), oldProj.getSecondTaskSortingOrder(), oldProj.getThirdTaskSortingOrder(), oldProj.getFourthTaskSortingOrder(), oldProj.getFifthTaskSortingOrder(), oldProj.getSixthTaskSortingOrder(), 
				oldProj.getIsArchivedFlag(), oldProj.getIsGanttEnabledFlag(), oldProj.getIsTaskFlowEnabledFlag(), oldProj.getIsTriggerEnabledFlag(), oldProj.getUseWorkingDayFlag(), oldProj.getCpMarkedByFlag(), oldProj.getCpFloatCriteria(), oldProj.getEnabledUdaSets(), oldProj.getEnabledSdaSets(), oldProj.getKnowledgeTypes(), 
				oldProj.getStatisticReportKey(),oldProj.getProjResourceEnabledFlag(),oldProj.getMarsEnabledFlag(),oldProj.getCostManagementEnableFlag(),
				oldProj.getDailyReportEnabledFlag(),oldProj.getQualityIssueEnabledFlag(),oldProj.getProjPhotoEnabledFlag(),
				oldProj.getCustomerKey(),oldProj.getObjective(), oldProj.getDeliverables(), oldProj.getBudget(), 
				oldProj.getResources(), oldProj.getAssumptions(), oldProj.getConstraints(), oldProj.getOthers(), 
				oldProj.getAuthorizedAt(), uniqueConstraint[0], uniqueConstraint[1], uniqueConstraint[2], uniqueConstraint[3], uniqueConstraint[4], 
				uniqueConstraint[6], uniqueConstraint[7], 
				oldProj.getProcessKey(), oldProj.getProcessInstanceKey(), oldProj.getStateInstanceKey(),
				// SDA0 - SDA19
				oldProj.getSda0(),oldProj.getSda1(),oldProj.getSda2(),oldProj.getSda3(),oldProj.getSda4(),oldProj.getSda5(),oldProj.getSda6(),oldProj.getSda7(),oldProj.getSda8(),oldProj.getSda9(),
				oldProj.getSda10(),oldProj.getSda11(),oldProj.getSda12(),oldProj.getSda13(),oldProj.getSda14(),oldProj.getSda15(),oldProj.getSda16(),oldProj.getSda17(),oldProj.getSda18(), oldProj.getSda19(),
				// UDA40 - UDA59
				oldProj.getUda40(), oldProj.getUda41(), oldProj.getUda42(), oldProj.getUda43(), oldProj.getUda44(),oldProj.getUda45(),oldProj.getUda46(),oldProj.getUda47(),oldProj.getUda48(),oldProj.getUda49(),
				oldProj.getUda50(), oldProj.getUda51(), oldProj.getUda52(), oldProj.getUda53(), oldProj.getUda54(),oldProj.getUda55(),oldProj.getUda56(),oldProj.getUda57(),oldProj.getUda58(),oldProj.getUda59()
				);
		// The project is evicted only after the write, so the next read loads the saved constraint
		// and not the stale copy.
		this.removeCachedProject(companyKey, projectObjKey);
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
	public void updateTeam(Company company, User admin, Project project, List<ProjMember> oldTeam, FormSetting fs, List<Resource> resourceList)
			throws ValidationException, ServerException {
		try {
		int company_key = company.getCompanyKey();
		int proj_obj_key = project.getProjBase().getProjObjKey();
		CtuResourceBundle resourceBundle = admin.getResourceBundle();
		
		// Every user brief of the company, keyed by user key; it resolves submitted keys that are
		// not already on the non-admin old team.
		Map allUserBriefMap = this.userIF.getUserBriefMapByUserKey(company_key);
		
		String mgmtTeamString = fs.getValue("management_team");
		String workerTeamString = fs.getValue("worker_team");
		String guestTeamString = fs.getValue("guest_team");
		
		String mgmtOrgString = fs.getValue("management_org");
		String workerOrgString = fs.getValue("worker_org");
		String guestOrgString = fs.getValue("guest_org");
		
		// Defaults to "" when the form has no "function" value. Only members added here get this
		// permission, because members carried over from the old team keep their own permission in
		// saveProjectTeamSubTeam.
		String permission = fs.getValue("function", "");
		
		List<Object> mgmtTeam = new ArrayList();
		List<Object> workerTeam = new ArrayList();
		List<Object> guests = new ArrayList();
		
		// Keys join member type and member key, such as "U12", "G12" or "O5". This keeps a user, a
		// group and an organization that share a number apart.
		Map<String,ProjMember> oldTeamMap = new HashMap();
		Map<Integer,String> newTeamRoleMap = new HashMap();
		
		// Members whose role can administer are left out, so a submitted key that matches one
		// resolves as a fresh user brief and not as the old member.
		for(Iterator i = oldTeam.iterator(); i.hasNext() ; ) {
			ProjMember projMember = (ProjMember)i.next();
			if (!projMember.getMemberProjRole().canAdmin()) {
				oldTeamMap.put(projMember.getType()+projMember.getMemberKey(), projMember);
			}
		}
		// Validation errors from all three user lists are collected here and thrown together after
		// the organization lists, before any row is deleted.
		ValidationException ve = new ValidationException();
		// Example: "12, 34,12" adds 12 and 34 as "m" and skips the second 12. A token "abc" fails
		// to parse and is skipped silently, with no validation message. Because newTeamRoleMap is
		// shared, a key listed here takes precedence over the worker and guest lists.
		for(String token : CtuUtil.makeTokens(mgmtTeamString, ", \n\r")) {
			Integer userOrgKey = null;
			try {
				userOrgKey = Integer.parseInt(token);
				if (newTeamRoleMap.containsKey(userOrgKey)) continue;
			} catch (Exception e) {
				continue;
			}
			
			// A user entry is looked up before a group entry, so if both share the key, the old
			// user member is the one reused.
			ProjMember projMember = oldTeamMap.get("U"+userOrgKey);
			if (projMember == null)
				projMember = oldTeamMap.get("G"+userOrgKey);
			if (projMember == null) {
				// A key that is neither an old non-admin member nor a known user brief, such as
				// 99, records a validation message and is left out of every list.
				UserBrief userBrief = (UserBrief)allUserBriefMap.get(userOrgKey);
				if (userBrief == null) {
					ve.addMessage(token, token, false, "msg.validation.pteam_invalid_user_id");
					continue;
				}
				mgmtTeam.add(userBrief);
				newTeamRoleMap.put(userOrgKey, "m");
			}
			else {
				mgmtTeam.add(projMember);
				newTeamRoleMap.put(userOrgKey, "m");
			}
		}
		// Follows the same rules as the management list. A key already placed as management is
		// skipped, so listing 12 in both keeps it as "m".
		for(String token : CtuUtil.makeTokens(workerTeamString, ", \n\r")) {
			Integer userOrgKey = null;
			try {
				userOrgKey = Integer.parseInt(token);
				if (newTeamRoleMap.containsKey(userOrgKey)) continue;
			} catch (Exception e) {
				continue;
			}
			ProjMember projMember = oldTeamMap.get("U"+userOrgKey);
			if (projMember == null)
				projMember = oldTeamMap.get("G"+userOrgKey);
			if (projMember == null) {
				UserBrief userBrief = (UserBrief)allUserBriefMap.get(userOrgKey);
				if (userBrief == null) {
					ve.addMessage(token, token, false, "msg.validation.pteam_invalid_user_id");
					continue;
				}
				workerTeam.add(userBrief);
				newTeamRoleMap.put(userOrgKey, "w");
			}
			else {
				workerTeam.add(projMember);
				newTeamRoleMap.put(userOrgKey, "w");
			}
		}
		// Guests are parsed last, so a key already placed in management or worker is skipped here.
		for(String token : CtuUtil.makeTokens(guestTeamString, ", \n\r")) {
			Integer userOrgKey = null;
			try {
				userOrgKey = Integer.parseInt(token);
				if (newTeamRoleMap.containsKey(userOrgKey)) continue;
			} catch (Exception e) {
				continue;
			}
			ProjMember projMember = oldTeamMap.get("U"+userOrgKey);
			if (projMember == null)
				projMember = oldTeamMap.get("G"+userOrgKey);
			if (projMember == null) {
				UserBrief userBrief = (UserBrief)allUserBriefMap.get(userOrgKey);
				if (userBrief == null) {
					ve.addMessage(token, token, false, "msg.validation.pteam_invalid_user_id");
					continue;
				}
				guests.add(userBrief);
				newTeamRoleMap.put(userOrgKey, "b");
			}
			else {
				guests.add(projMember);
				newTeamRoleMap.put(userOrgKey, "b");
			}
		}
		
		// Organization tokens are tracked as strings in their own set, apart from newTeamRoleMap.
		// An organization and a user with the same number can therefore both join.
		HashSet addedOrgKeys = Sets.newHashSet();
		
		// Organization lists split only on commas. An unknown organization is dropped without a
		// validation message, and the first list that names a token decides its sub team.
		for(String token : CtuUtil.makeTokens(mgmtOrgString, ",")) {
			if (addedOrgKeys.contains(token)) continue;
			
			ProjMember projMember = oldTeamMap.get("O"+token);
			if (projMember != null) {
				mgmtTeam.add(projMember);
				addedOrgKeys.add(token);
				continue;
			}
			
			OrganizationBase organizationBase = this.getOrganizationBase(company_key, token);
			if (organizationBase != null) {
				mgmtTeam.add(organizationBase);
				addedOrgKeys.add(token);
			}
		}
		for(String token : CtuUtil.makeTokens(workerOrgString, ",")) {
			if (addedOrgKeys.contains(token)) continue;
			
			ProjMember projMember = oldTeamMap.get("O"+token);
			if (projMember != null) {
				workerTeam.add(projMember);
				addedOrgKeys.add(token);
				continue;
			}
			
			OrganizationBase organizationBase = this.getOrganizationBase(company_key, token);
			if (organizationBase != null) {
				workerTeam.add(organizationBase);
				addedOrgKeys.add(token);
			}
		}
		for(String token : CtuUtil.makeTokens(guestOrgString, ",")) {
			if (addedOrgKeys.contains(token)) continue;
			
			ProjMember projMember = oldTeamMap.get("O"+token);
			if (projMember != null) {
				guests.add(projMember);
				addedOrgKeys.add(token);
				continue;
			}
			
			OrganizationBase organizationBase = this.getOrganizationBase(company_key, token);
			if (organizationBase != null) {
				guests.add(organizationBase);
				addedOrgKeys.add(token);
			}
		}
		// Throwing here leaves the stored team untouched, because the deletion comes later.
		if (ve.hasMessage())
			throw ve;
		
		// The resource view is taken from the team as it was before the deletion and is passed
		// along as oldProjResource.
		ProjResource projResource = this.resourceIF.getProjResource(resourceBundle, project.getProjTeam());
		
		// The owner is required and checked before the delete that follows, so a project without
		// an owner fails and keeps its members. Once this passes, every member row of the project
		// is removed and rebuilt from the lists.
		if (project.getProjTeam().getOwner() == null)
			throw new ServerException("updateTeam failed! projObjKey:" + proj_obj_key);
		
		// Here, ProjTeam has been build successfully, so first delete all old members in the project. 
		this.ProjMemberDao.deleteProjMembers(proj_obj_key);
		
		// Each sub team is saved through the transaction retry aspect
		
		// Owner
		List ownerList = Lists.newArrayList(project.getProjTeam().getOwner());
		// The owner is saved first with role "i" and an empty permission. The argument array
		// follows saveProjectTeamSubTeam's parameter order: company, project key, form, list,
		// role, permission and resource.
		this.saveProjectTeamSubTeam(company, proj_obj_key, fs, ownerList, "i", "", projResource);
		
		// Management Team
		// Management members are saved with role "m" and the form's permission. For example, new
		// user 34 gets that permission, while a reused member keeps its old one.
		this.saveProjectTeamSubTeam(company, proj_obj_key, fs, mgmtTeam, "m", permission, projResource);
		
		// Worker Team
		// Worker members are saved with role "w", in the same way as management.
		this.saveProjectTeamSubTeam(company, proj_obj_key, fs, workerTeam, "w", permission, projResource);
		
		// Guest Team
		// Guest members are saved with role "b", and they are the last sub team written.
		this.saveProjectTeamSubTeam(company, proj_obj_key, fs, guests, "b", permission, projResource);
		
		// Save Resources
		if (resourceList != null && !resourceList.isEmpty()) {
			// Mappings are replaced only when a non-empty list is given. A null or empty
			// resourceList leaves the existing mappings as they are.
			this.ResourceDao.deleteProjMemberResMapping(proj_obj_key);
			for(Iterator i=resourceList.iterator(); i.hasNext(); ) {
				Resource resource = (Resource)i.next();
				this.ResourceDao.createProjMemberResMapping(company_key, proj_obj_key, resource.getRootObjKey(), resource.getResObjKey());
			}
		}
		
		// Both caches are evicted before the reload, so getProjTeam reads the rows just written
		// and the log compares against them.
		this.removeCachedProjTeam(proj_obj_key);
		this.removeCachedProject(company.getCompanyKey(), proj_obj_key);
		ProjTeam projTeam = this.getProjTeam(company, proj_obj_key);
		
		// Create modification log
		// The log compares the old non-admin members with the reloaded team. Admin members never
		// entered oldTeamMap, so they do not appear on the old side.
		StringBuilder sb = this.makeProjMemberModLog(admin, oldTeamMap, projTeam);
		
		// The log is written through one more TransRetryAspect call, with the company, the acting
		// user's key, the project key and the built text.
		this.createProjMemberModLog(company, admin.getUserKey(), proj_obj_key, sb);
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}

	/**
	 * The DAO saves the sub-team and returns the resulting team, which replaces the cached one so
	 * that later getProjTeam calls see it without a reload.
	 */
	@SuppressWarnings("unchecked")
	@Transactional
	private void saveProjectTeamSubTeam(Company company, int proj_obj_key, FormSetting<?> fs, List teamlist, String userProjRoles, String permission, ProjResource oldProjResource) {
		for(Iterator i=teamlist.iterator(); i.hasNext(); ) {
			Object teamObj = i.next();
			// ProjMember is checked first, so a carried-over member keeps its stored type and
			// permission. The permission argument applies only to the branches below.
			if (teamObj instanceof ProjMember) {
				ProjMember projMember = (ProjMember)teamObj;
				this.ProjMemberDao.addProjMember(company.getCompanyKey(), proj_obj_key, projMember.getMemberKey(), userProjRoles, projMember.getType(), projMember.getPermission());
			}
			else
			if (teamObj instanceof UserBrief) {
				UserBrief ubrief = (UserBrief)teamObj;
				// A user brief that is a group is stored as type "G", and otherwise as "U".
				String type = (ubrief.isGroup()) ? "G" : "U";
				this.ProjMemberDao.addProjMember(company.getCompanyKey(), proj_obj_key, ubrief.getUserKey(), userProjRoles, type, permission);
			}
			else
			if (teamObj instanceof User) {
				User user = (User)teamObj;
				String type = (user.isGroup()) ? "G" : "U";
				this.ProjMemberDao.addProjMember(company.getCompanyKey(), proj_obj_key, user.getUserKey(), userProjRoles, type, permission);
			}
			else
			if (teamObj instanceof OrganizationBase) {
				OrganizationBase orgBase = (OrganizationBase)teamObj;
				// Organizations are stored as type "O" under their organization object key.
				this.ProjMemberDao.addProjMember(company.getCompanyKey(), proj_obj_key, orgBase.getOrgObjKey(), userProjRoles, "O", permission);
			}
		}
	}

	/**
	 * Only projObjKey is passed to the DAO; the single update runs inside a Spring transaction.
	 */
	@Transactional
	@Override
	@TransRetry
	public void enableTaskFlowFlag(int companyKey, int projObjKey) throws ServerException {
		try {
		Company company = this.companyIF.findCompany(companyKey);
		LicenseKey licenseKey = this.licenseIF.getLicenseKey(company);
		// Without the module the call logs a warning and returns. Nothing changes and no exception
		// reaches the caller.
		if (!licenseKey.hasWorkflowModule()) {
			logger.warn("company " + companyKey + " has no license to enable TaskFlow");
			return;
		}
		
		// Enabling sets both the TaskFlow flag and the Mars flag of the project.
		this.ProjectDao.enableTaskFlow(companyKey, projObjKey);
		this.ProjectDao.enableMars(companyKey, projObjKey);
		
		// The cached project object is evicted so the next read sees the new flags.
		this.objIF.removeCachedObject(companyKey, projObjKey);
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}

	/**
	 * Mirrors enableTaskFlowFlag: only projObjKey reaches the DAO, inside a Spring transaction.
	 */
	@Transactional
	@Override
	@TransRetry
	public void disableTaskFlowFlag(int companyKey, int projObjKey) {
		
		this.ProjectDao.disableTaskFlow(companyKey, projObjKey);
		
		this.objIF.removeCachedObject(companyKey, projObjKey);
	}


	/**
	 * Runs in two passes over the same rows: a validation pass that builds one topicDataMap per
	 * row, and a write pass that acts only when every row validated. If any row fails, nothing is
	 * created or updated.
	 */
	@Override
	@Transactional
	public void createTopicsUnderProject(HashMap allTopicInfoMap,User user,Company company,
			ProjectPath pp,List validationList,boolean isCreate,List udaNumberList,String access_list_all,
			int tiersOfUnData,boolean isByPassMilestone) throws ValidationException, ServerException {
		try {
		// allTopicInfoMap --> map{"1":list1,...},list1--> [lvl,parentSN,SN,sysDataList,udaValueList,rowIdx]
		TreeRoot treeRoot = pp.getProject().getTreeRoot();
		ProjUda projUda = pp.getProject().getProjUda();
		Project project = pp.getProject();
		ProjectBase projBase = project.getProjBase();
		// The UDA set is always 1 here; it is passed to isTaskFlowEnabled and
		// processUrlUdaDataToFormSetting.
		int udaSet = 1;
		List<HashMap> topicDataMapList = new LinkedList<HashMap>();
		// Maps a row's serial number to the key generated for it during validation, so a child row
		// in a later tier can find a parent that is not in the tree yet.
		HashMap<String,String> serialNumberToTopicKeyMap = new HashMap<String,String>();
		/* store all parent obj key which need to resequence and clear cache */
		List<String> allParentKeyList = new LinkedList<String>();
		// Keys of topics being updated; their cached objects are evicted after the write pass.
		List<String> allClearKeyList = new LinkedList<String>();
		
		int totalTiers = allTopicInfoMap.size();
		int frequencyOfAppearTiers = 0;
		int nowFloor = 0;
		int anyTier = 1;
		TopicBase oldTopic = null;
		/* 
		 * first valdiate all data
		 */
		while(frequencyOfAppearTiers != totalTiers) {
			List topicDataInfoList = (List)allTopicInfoMap.get(""+anyTier);
			anyTier++;
			if(null==topicDataInfoList) continue;
			frequencyOfAppearTiers++;
			for(int j=0;j<topicDataInfoList.size();j++){
				List topicDataInfo = (List)topicDataInfoList.get(j);
				nowFloor = Integer.parseInt(""+topicDataInfo.get(0));
				String parentStr = (String)topicDataInfo.get(1);
				String selfStr = (String)topicDataInfo.get(2);
				List topicSysData = (List)topicDataInfo.get(3);
				List topicUda = (List)topicDataInfo.get(4);
				String whatRow = (String)topicDataInfo.get(5);

				// Sequence number under the parent, taken from the row's serial number below.
				String seqNo = "0";
				for (int i=0;i<topicUda.size();i++)
					logger.debug("get uda value = "+topicUda.get(i));		

				FormSetting<String> fs = new FormSetting<String>();
				if(isCreate){
					TreeNode parentTreeNode = null;
					// A first-level row hangs directly under the project, and its whole serial
					// number is its sequence number.
					if(nowFloor == 1){
						seqNo = selfStr;
						fs.put("parent_obj_key",""+pp.getProjObjKey());
						fs.put("seq_no",""+seqNo);
						if(!allParentKeyList.contains(""+pp.getProjObjKey()))
							allParentKeyList.add(""+pp.getProjObjKey());
					}
					else{
						// The sequence number is the last dot-separated part: "2.3" gives "3",
						// with parent serial "2".
						seqNo = selfStr.substring(selfStr.lastIndexOf(".")+1);
						// The parent is looked up first among existing tree nodes, then among rows
						// validated earlier in this call; if neither has it, the parent key stays
						// 0.
						parentTreeNode = treeRoot.getTreeNodeBySN(parentStr);
						int parentObjKey = 0;
						if(parentTreeNode!=null){
							parentObjKey = parentTreeNode.getNodeKey();
						}else{
							String parentKeyStr = serialNumberToTopicKeyMap.get(parentStr);
							if(parentKeyStr!=null&&parentKeyStr.length()!=0){
								parentObjKey = Integer.parseInt(parentKeyStr);
							}
						}
						fs.put("parent_obj_key",""+parentObjKey);
						fs.put("seq_no",""+seqNo);
						if(!allParentKeyList.contains(""+parentObjKey))
							allParentKeyList.add(""+parentObjKey);
					}

					fs.put("contain_subtopic_flag","N");
					/* topic owner: user id if known, otherwise the raw value */ 
					if(topicSysData!=null&&topicSysData.size()>1){
						User userOwner = null;
						userOwner = userIF.getUserByUserID(company,(String)topicSysData.get(1));
						if(userOwner!=null)
							fs.put("topic_owner_key",""+userOwner.getUserKey());
						else
							fs.put("topic_owner_key",""+topicSysData.get(1));
					}
					// With task flow on and a topic parent, the new topic starts in the state that
					// is the only next step from state 0 of the parent's process. With zero or
					// several next steps, no state is set.
					if(projBase.isTaskFlowEnabled(udaSet)&&!fs.getValue("parent_obj_key").equals(""+pp.getProjObjKey())){
						TopicBase parentTopic = (TopicBase)parentTreeNode.getValue();
						int processKey = parentTopic.getProcessKey();
						if(processKey>0){
							List nextSteps = taskflowIF.getNextSteps(company.getCompanyKey(),processKey,0);
							if(nextSteps!=null&&nextSteps.size()==1){
								fs.put("state_key",""+((StateDef)nextSteps.get(0)).getStateKey());
							}
						}
					}
				} else {
					// On update, selfStr must name an existing tree node; that topic's key is
					// queued for cache eviction.
					TreeNode treeNode = treeRoot.getTreeNodeBySN(selfStr);
					oldTopic = (TopicBase)treeNode.getValue();
					if(!allClearKeyList.contains(""+oldTopic.getTopicObjKey()))
						allClearKeyList.add(""+oldTopic.getTopicObjKey());
					/* topic owner: user id if known, otherwise the raw value */ 
					if(topicSysData!=null&&topicSysData.size()>1){
						User userOwner = null;
						userOwner = userIF.getUserByUserID(company,(String)topicSysData.get(1));
						if(userOwner!=null)
							fs.put("topic_owner_key",""+userOwner.getUserKey());
						else
							fs.put("topic_owner_key",""+topicSysData.get(1));
					}
					// Updates keep the topic's current state.
					fs.put("state_key",""+oldTopic.getStateKey());
				}
				if(topicSysData!=null&&topicSysData.size()>0)
					fs.put("topic_summary",""+topicSysData.get(0));
				if(topicSysData!=null&&topicSysData.size()>2)
					fs.put("topic_desc",""+topicSysData.get(2));
				// In bypass mode, new topics are never milestones and updated topics keep their
				// current flag.
				if(isByPassMilestone){
					if(isCreate)
						fs.put("is_milestone_flag","N");
					else
						fs.put("is_milestone_flag",oldTopic.getIsMilestoneFlag());
				}else{
					if(topicSysData!=null&&topicSysData.size()>2)
						fs.put("is_milestone_flag",""+topicSysData.get(2));
				}

				// UDA values line up by position with udaNumberList. A position is skipped when it
				// has no entry there or the entry is empty.
				for(int udaI=0;udaI<topicUda.size();udaI++){
					String udaNumber = (udaNumberList !=null && udaI < udaNumberList.size()) ? (String)udaNumberList.get(udaI) : null;
					if(udaNumberList !=null && udaI < udaNumberList.size() && (udaNumber!=null ? udaNumber :"").length() > 0){
						boolean maybeUrlType = false;
						try{
        					Integer.parseInt(udaNumber);
        				}catch(NumberFormatException e){
        					maybeUrlType = true;
        				}
        				// A non-numeric UDA number, such as "7_a", is taken as a URL-type UDA and
        				// handled entirely by processUrlUdaDataToFormSetting.
        				if(maybeUrlType){
        					try{
        						if(udaNumber!=null&&udaNumber.indexOf("_")!=-1)
            						Integer.parseInt(udaNumber.substring(0,udaNumber.indexOf("_")));
        					}catch(NumberFormatException e){
        						maybeUrlType = true;
        					}
        					topicIF.processUrlUdaDataToFormSetting(udaNumberList, projUda, udaSet, fs, topicUda, udaI);
        				}else{
							/* which means the uda is normal uda */
							int refNo = -1;
							try {
								refNo = Integer.parseInt(udaNumber);
							} catch(Exception e) {
								// ignore non-UDA values
							}
							// If the number does not parse, refNo stays -1, and the value is
							// dropped whenever getUdaDef returns null.
							UdaDef udaDef = projUda.getUdaDef(refNo);
							// an aggregated UDA is only set on new topics or on topics that have tasks
							if(udaDef!=null&&(oldTopic == null || oldTopic.hasTask() || !udaDef.aggregateFromHere()))
								fs.put("uda"+udaNumber,""+topicUda.get(udaI));
        				}
					}
				}
				// Validation fills topicDataMap with the values the write pass reads back out of
				// it.
				try{
					if(isCreate){
						fs.put("access_list_all",access_list_all);
						HashMap topicDataMap = new HashMap();
						
						topicIF.validateCreateTopic(topicDataMap,user,company,project,fs,true,false,false,false);
						/* if pass the validation */
						int topicKey = topicIF.genTopicObjKey();
						topicDataMap.put("topicObjKey",""+topicKey);
						topicDataMap.put("fs",fs);
						topicDataMapList.add(topicDataMap);
						serialNumberToTopicKeyMap.put(selfStr,""+topicKey);
					}else{
						HashMap topicDataMap = new HashMap();
						
						topicIF.validateUpdateTopic(topicDataMap,user,company,project,oldTopic,false,fs,true,false,false, !projBase.isTaskFlowEnabled(udaSet));
						/* if pass the validation */
						topicDataMap.put("oldTopic",oldTopic);
						topicDataMap.put("fs",fs);
						topicDataMapList.add(topicDataMap);
					}
				}catch(ValidationException ve){
					// Each failure is recorded as [sheet row, serial number, exception]. The row
					// is whatRow shifted by tiersOfUnData, so row "5" with 2 becomes "7".
					List tmpList = new LinkedList();
					tmpList.add(""+(TMServerUtil.parseInt(whatRow,0)+tiersOfUnData));
					tmpList.add(selfStr);
					tmpList.add(ve);
					validationList.add(tmpList);
				}
			}
		}
		/* 
		 * Now we check if there has any validation error
		 */
		if (validationList.size() > 0) {
			// A single exception covers the whole batch; the caller reads the details from
			// validationList.
			throw new ValidationException("msg.validation.batch_create_topic");
		}
		/* 
		 * Now pure create topic
		 * 
		 */
		
		if (isCreate) {
			Iterator it = topicDataMapList.iterator();
			while (it.hasNext()) {
				HashMap topicDataMap = (HashMap)it.next();
				int seqNo = Integer.parseInt((String)topicDataMap.get("seqNo")); 
				String accessList = (String)topicDataMap.get("accessList");
				String userGroupAccessList = (String)topicDataMap.get("userGroupAccessList");
				String subTeamAccessList = (String)topicDataMap.get("subTeamAccessList"); 	
				String orgAccessList = (String)topicDataMap.get("orgAccessList"); 
				String udaValues[] = (String[])topicDataMap.get("udaValues");
				//check doc_holder
				String isDocHolderFlag = (String)topicDataMap.get("isDocHolderFlag");
				int topicObjKey = Integer.parseInt((String)topicDataMap.get("topicObjKey"));
				FormSetting<String> fs = (FormSetting<String>)topicDataMap.get("fs");
				topicIF.pureCreateTopic(user,company,project,fs,topicObjKey,seqNo,accessList,userGroupAccessList,subTeamAccessList, orgAccessList,udaValues,isDocHolderFlag);
			}
		} else {
			// Update rows carry the original TopicBase, stored during validation, next to the new
			// form values.
			Iterator it = topicDataMapList.iterator();
			while (it.hasNext()) {
				HashMap topicDataMap = (HashMap)it.next();
				int seqNo = Integer.parseInt((String)topicDataMap.get("seqNo")); 
				String accessList = (String)topicDataMap.get("accessList");
				String userGroupAccessList = (String)topicDataMap.get("userGroupAccessList");
				String subTeamAccessList = (String)topicDataMap.get("subTeamAccessList"); 
				String orgAccessList = (String)topicDataMap.get("orgAccessList"); 
				String udaValues[] = (String[])topicDataMap.get("udaValues");
				TopicBase oldTopicBase = (TopicBase)topicDataMap.get("oldTopic");
				FormSetting<String> fs = (FormSetting<String>)topicDataMap.get("fs");
				topicIF.pureUpdateTopic(user,company,project,oldTopicBase,fs,seqNo,accessList,userGroupAccessList,subTeamAccessList, orgAccessList,udaValues);
			}
		}
		/* 
		 * Now clear caches and resequence topics under the parents
		 * 
		 */
		Iterator itx = allParentKeyList.iterator();
		while (itx.hasNext()) {
			int parentKey = Integer.parseInt((String)itx.next());
			objIF.removeCachedObject(company.getCompanyKey(),parentKey);
			if (isCreate) {
				topicIF.resequenceTopics(parentKey, false);
			}
		}
		// The project itself is always evicted too, along with every updated topic.
		allClearKeyList.add(""+pp.getProjObjKey());
		Iterator itz = allClearKeyList.iterator();
		while (itz.hasNext()) {
			int clearKey = Integer.parseInt((String)itz.next());
			objIF.removeCachedObject(company.getCompanyKey(),clearKey);
		}
		/* 
		 * Now log what have happen.
		 * 
		 */
		if (isCreate) {
			Iterator it1 = topicDataMapList.iterator();
			while (it1.hasNext()) {
				HashMap topicDataMap = (HashMap)it1.next();
				int topicObjKey = Integer.parseInt((String)topicDataMap.get("topicObjKey"));
				FormSetting<String> fs = (FormSetting<String>)topicDataMap.get("fs");
				topicIF.logCreateTopic(user,company,project,fs,topicObjKey,false,false,false);
			}
		} else {
			Iterator it1 = topicDataMapList.iterator();
			while (it1.hasNext()) {
				HashMap topicDataMap = (HashMap)it1.next();
				int seqNo = Integer.parseInt((String)topicDataMap.get("seqNo")); 
				String accessList = (String)topicDataMap.get("accessList");
				String userGroupAccessList = (String)topicDataMap.get("userGroupAccessList");
				String subTeamAccessList = (String)topicDataMap.get("subTeamAccessList"); 
				String orgAccessList = (String)topicDataMap.get("orgAccessList"); 
				String udaValues[] = (String[])topicDataMap.get("udaValues");
				TopicBase oldTopicBase = (TopicBase)topicDataMap.get("oldTopic");
				FormSetting<String> fs = (FormSetting<String>)topicDataMap.get("fs");
		
  				topicIF.logUpdateTopic(user,company,project,oldTopicBase,fs,seqNo,accessList,userGroupAccessList,subTeamAccessList, orgAccessList,udaValues,true,false);

			}
			// The project is evicted, fetched again through getProject and then evicted again, so
			// the copy read here does not stay cached.
			objIF.removeCachedObject(company.getCompanyKey(),project.getProjObjKey());
			project = getProject(company,project.getProjObjKey());
			objIF.removeCachedObject(company.getCompanyKey(),project.getProjObjKey());
		}
		} catch (Throwable undeclared$) {
			// Any Throwable, checked ones included, goes through rethrow$, which lets the method
			// leave them undeclared.
			throw rethrow$(undeclared$);
		}
	}

	@Override
	@Transactional
	public void updateResourceViewFlag(int companyKey, int projObjKey, String showResourceInManDaysFlag, String showResourceInManMonthsFlag) {
		// Writes both display flags, then evicts the cached project so the next read sees them.
		ProjectDao.updateResourceViewInProject(companyKey,projObjKey,showResourceInManDaysFlag,showResourceInManMonthsFlag);
		removeCachedProject(companyKey,projObjKey);
	}
	
	/*
	 * Import mpp file
	 */
	@Transactional
	public List<List<Integer>> importMPPFileToUpdateProj(Company company,User user, int pid,String  fileName
			,FormSetting<?> fSet,CtuResourceBundle rb) throws ServerException, ValidationException {
		try {
		logger.debug("start to import mpp file to update proj...");
		// importType must be an integer string and importMethod must be present, or the calls
		// below fail before anything is imported.
		int importType = Integer.valueOf(fSet.getValue("importType"));
		String importMethod = (String)fSet.getValue("importMethod");
		int cid = company.getCompanyKey();
		MppToProject mppToProject = null;
		// the imported project does not apply system holidays
		setToNotApplySystemHolidayProj(pid);
		// "wbs" selects MppToProjectByWBS; any other value uses MppToProject, which the log labels
		// as matching by id.
		if (importMethod.equals("wbs")) {
			mppToProject = new MppToProjectByWBS(cid,pid,user,getProjTeam(company,pid),fileName,importType,rb);
			_cat.debug("importMethod in importMPPFileToUpdateProj is wbs");
		} else {
			mppToProject = new MppToProject(cid,pid,user,getProjTeam(company,pid),fileName,importType,rb);
			_cat.debug("importMethod in importMPPFileToUpdateProj is id");
		}
		
		// read must come before save, which writes what read produced.
		mppToProject.read();
		mppToProject.save();
		// Keys of the tasks the importer holds after saving, returned to the caller.
		final List taskObjKeys = mppToProject.getTasks().stream()
				 .map(TaskBase::getTaskObjKey).collect(Collectors.toList());
		ModLogDao.createModLog(company.getCompanyKey(), pid, user.getUserKey(), rb.getString("wm.label.is_archived_import_mpp"));
		removeCachedProject(company.getCompanyKey(),pid);
		// The result is a two-element list: the task key list, then the importer's lock message.
		List returnList = new ArrayList();
		returnList.add(taskObjKeys);
		returnList.add(mppToProject.getLockMessage());
		return returnList;
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}

	@Transactional
	public void enableProjectResourceFlag(int companyKey, int projObjKey) {
		// Evicts through objIF directly rather than removeCachedProject, so the next read reloads
		// the project with the flag set.
		ProjectDao.enableProjectResource(companyKey,projObjKey);
		objIF.removeCachedObject(companyKey,projObjKey);
	}


	/**
	 * Drops the alert level, dependency and Gantt filter fields of each listed udaset from the
	 * form, and the state field too except for ProjUda.DEFAULT_SET.
	 */
	@Override
	@TransRetry
	@Transactional
	public void updateEnabledUdasetConstraint(Company company, int projObjKey, FormSetting fs) throws ServerException {
        try {
            LicenseKey _licenseKey = this.licenseIF.getLicenseKey(company);

            StringBuilder enabledUdasetConstraint = new StringBuilder();
            StringBuilder prohibitTaskBatchEdit = new StringBuilder();
            StringBuilder prohibitTaskArchive = new StringBuilder();
            StringBuilder prohibitTaskMove = new StringBuilder();

            // Scans indexes 2 through getMaxUdaSets() - 2 inclusive. For example, a limit of 6
            // checks 2, 3 and 4. A limit of 3 or less checks nothing and leaves all four strings
            // empty.
            for (int i = 2; i <= (_licenseKey.getMaxUdaSets() - 2); i++) {
                // A missing key leaves that index out of the constraint string entirely; no 0 is
                // recorded for it.
                if (fs.containsKey("enabled_udaset_constraint_"+i)) {

                    // The value is a comma-separated list of numbers, summed into one value per
                    // index.
                    List eucs = CtuUtil.makeTokens(fs.getValue("enabled_udaset_constraint_"+i), ",");
                    int modValue =  0;
                    int iVal = 0;
                    for (String strVal : (List<String>) eucs) {
                        // Reset for each token, so a token that fails to parse adds 0 instead of
                        // repeating the previous number.
                        iVal = 0;
                        try {
                            iVal = Integer.parseInt(strVal);
                        } catch (NumberFormatException e) {
                            // A bad token is only logged. For example, "1,x,4" gives modValue 5.
                            logger.warn(e.getMessage());
                        }
                        modValue += iVal;
                    }
                    // Each entry is prefixed with a comma, so a non-empty result starts with one:
                    // indexes 2 and 4 with sums 3 and 1 give ",2:3,4:1".
                    enabledUdasetConstraint.append(",");
                    enabledUdasetConstraint.append(i);
                    enabledUdasetConstraint.append(":");
                    enabledUdasetConstraint.append(modValue);
                }
        		if (fs.containsKey("enabled_batch_"+i)) {
        			// Any value containing N, such as "N" or "NO", adds the index to the
        			// prohibited list; other values add nothing.
        			String enabledBatch = fs.getValue("enabled_batch_"+i, "N");
        			if (enabledBatch.indexOf("N") > -1) {
        				// Unlike the constraint string, these lists end with a trailing comma:
        				// indexes 2 and 3 give "2,3,".
        				prohibitTaskBatchEdit.append(i);
        				prohibitTaskBatchEdit.append(",");
        			}
        		}
        		// Uses the same N test as batch edit, collected into the archive list; the move
        		// list below works the same way.
        		if (fs.containsKey("enabled_archived_"+i)) {
        			String enabledArchived = fs.getValue("enabled_archived_"+i, "N");
        			if (enabledArchived.indexOf("N") > -1) {
                        prohibitTaskArchive.append(i);
                        prohibitTaskArchive.append(",");
        			}
        		}
        		if (fs.containsKey("enabled_move_"+i)) {
        			String enabledMove = fs.getValue("enabled_move_"+i, "N");
        			if (enabledMove.indexOf("N") > -1) {
                        prohibitTaskMove.append(i);
                        prohibitTaskMove.append(",");
        			}
        		}
            }

            // The constraint write is keyed by company and project, while the limitation write
            // receives only the project key.
            this.ProjectDao.updateEnabledUdasetConstraint(company.getCompanyKey(), projObjKey, enabledUdasetConstraint.toString());
            this.ProjectDao.updateTaskManipulationLimitations(projObjKey, prohibitTaskBatchEdit.toString(), prohibitTaskArchive.toString(), prohibitTaskMove.toString());
            // Eviction comes after both writes, so the next read reloads the saved values.
            this.removeCachedProject(company.getCompanyKey(), projObjKey);
        } catch (Throwable undeclared$) {
            // Any Throwable, checked or not, is passed to rethrow$ and the result is thrown, so it
            // can leave a method that declares no exceptions.
            throw rethrow$(undeclared$);
        }
    }

	/**
	 * implement method in ProjectIF
	 */
	@Override
	@Transactional
	public void createProjFilter(int companyKey, int projObjKey, int udaSet, int userKey, String proj_filters_type, String proj_filters_select, String proj_filters_text) throws ValidationException {
        try {
            ValidationException ve = new ValidationException();
            // makeProjFilterQuery reports problems by adding messages to ve instead of throwing.
            String query = this.makeProjFilterQuery(proj_filters_type, proj_filters_select, proj_filters_text, ve);
            if (ve.hasMessage()) {
                // Throwing before the delete leaves the existing filter in place when the input is
                // invalid.
                throw ve;
            }

            // The delete comes before the create so the new query replaces the one stored for
            // these keys.
            this.ProjectDao.deleteProjFilter(companyKey, userKey, projObjKey, udaSet);
            this.ProjectDao.createProjFilter(companyKey, userKey, projObjKey, udaSet, query);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

	@Override
	@Transactional
	public List<ProjectBaseBrief> doProjectFilter(Company company, User user, boolean doQuery, String proj_filters_type, String proj_filters_select, String proj_filters_text) throws ValidationException {
        try {
            // When doQuery is false, the stored filter is used unchanged.
            if (doQuery) {
                try {
                    int companyKey = company.getCompanyKey();
                    int userKey = user.getUserKey();
                    // The keys 0 and -1 are passed as projObjKey and udaSet. The reset below uses
                    // the same pair, so both calls touch the same stored filter. A ValidationException
                    // from invalid input is rethrown, then passes through rethrow$ like any other Throwable.
                    this.createProjFilter(companyKey, 0, -1, userKey, proj_filters_type, proj_filters_select, proj_filters_text);
                }  catch(ValidationException e) {
                    throw e;
                }
            }

            // Starts empty, so a failed lookup returns an empty list and never null.
            List filteredProjectBases = new ArrayList<>();
            try {
                filteredProjectBases = this.findProjectsByPersonalFilter(company, user);
            } catch(ServerException e) {
                // On ServerException, the stored filter for the same keys is overwritten with
                // empty type, select and text strings. The empty list is then returned.
                try {
                    int companyKey = company.getCompanyKey();
                    int userKey = user.getUserKey();
                    // reset the personal filter to an empty one
                    this.createProjFilter(companyKey, 0, -1, userKey, "", "", "");
                } catch (ValidationException ve) {
                    // an empty filter is not expected to fail validation
                }
            }
            return filteredProjectBases;
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

	
	@SneakyThrows
	@Transactional
	public List<TopicBase> filterByTopicFilter(Company company, User user, ProjectBase projBase, ProjFilter projectFilter, List<TopicBase> rawTopicList) {
		
		if(rawTopicList == null)
			return new ArrayList<TopicBase>();
		
		if(projectFilter == null)
			return rawTopicList;
		
		// Stays null if the lookup throws, so the caller then receives null rather than
		// rawTopicList.
		List<TopicBase> topicByPersonalFilters = null;
		try{
			topicByPersonalFilters = findTopicsByPersonalFilter(company, projBase, user, rawTopicList, projectFilter);
		}
		catch(ServerException se) {
			// reset the personal filter when it cannot be applied
			try {
				// Replaces the stored filter for uda set 1 with empty type, selection and text
				// values; a ValidationException from this reset is ignored.
				createProjFilter(company.getCompanyKey(), projBase.getProjObjKey(), 1, user.getUserKey(), "", "", "");
			}
			catch(ValidationException ve) {
				// the filter creation failed
			}
		}
		
		return topicByPersonalFilters;
	}
	
	/**
	 * Same flow as the topic variant, but the lookup and the reset both use the caller's udaSet
	 * instead of a fixed set.
	 */
	@SneakyThrows
	@Transactional
	public List<TaskBase> filterByTaskFilter(Company company, User user, ProjectBase projBase, int udaSet, ProjFilter projectFilter, List<TaskBase> rawTaskList) {
		
		if(rawTaskList == null)
			return new ArrayList<TaskBase>();
		
		if(projectFilter == null)
			return rawTaskList;
		
		List<TaskBase> taskByPersonalFilters = null;
		try{
			taskByPersonalFilters = findTasksByPersonalFilter(company, projBase, user, rawTaskList, udaSet, projectFilter);
		}
		catch(ServerException se) {
			// reset the personal filter when it cannot be applied
			try {
				createProjFilter(company.getCompanyKey(), projBase.getProjObjKey(), udaSet, user.getUserKey(), "", "", "");
			}
			catch(ValidationException ve) {
			}
		}
		
		return taskByPersonalFilters;
	}

	/**
	 * Sets all four access lists of every task to "*" through the DAO. It then lets taskIF append
	 * change text to one shared builder and writes any non-empty text as a mod log under the
	 * task's company key.
	 */
	@Override
	@Transactional
    public void activeTaskAccessRestriction(Project project, int userKey, CtuResourceBundle rb) 
	{
    	StringBuilder accesslog = new StringBuilder();
    	String roleListStr = "*";
    	String userKeyListStr = "*";
    	String initRoleListStr = "*";
    	String initUserKeyListStr = "*";
    	
        for (final TaskBase task : project.getTasks()){
        	int taskObjKey = task.getTaskObjKey();
        	
        	this.TaskDao.updateTaskAccessLists(taskObjKey, roleListStr, userKeyListStr, initRoleListStr, initUserKeyListStr);
        	
        	taskIF.makeTaskAccessChangeLog(project, rb, task, userKeyListStr, initUserKeyListStr, roleListStr, initRoleListStr, accesslog);
			if(accesslog.length() > 0) {
				ModLogDao.createModLog(task.getCompanyKey(), taskObjKey, userKey, accesslog.toString());
				// Clearing the reused builder keeps each mod log limited to its own task's
				// changes.
				accesslog.delete(0, accesslog.length());
			}
        }
    }
	
	/**
	 * Topic counterpart; unlike the task version, it logs under the companyKey argument rather
	 * than a key read from each topic.
	 */
	@Override
	@Transactional
    public void activeTopicAccessRestriction(Project proj, int userKey, int companyKey, CtuResourceBundle rb) 
	{
		StringBuilder accesslog = new StringBuilder();
		String permitIDListStr = "*";
		String permitRoleListStr = "*";
		String initPermitListStr = "*";
		for (Object obj : proj.getTopics()){
		    // Topics come back as Object and are cast, so any element that is not a TopicBase
		    // raises ClassCastException.
		    TopicBase topic = (TopicBase)obj;
		    
		    // The same "*" value is passed for both initial permit lists.
		    this.TopicDao.updateTopicAccessLists(topic.getTopicObjKey(), permitIDListStr, permitRoleListStr, initPermitListStr, initPermitListStr);
		    
		    topicIF.makeTopicAccessChangeLog(proj, topic, rb, accesslog, permitIDListStr, permitRoleListStr, initPermitListStr);
		    if( accesslog.length() >0 ) {
		        this.ModLogDao.createModLog(companyKey, topic.getTopicObjKey(), userKey, accesslog.toString());
		        accesslog.delete(0, accesslog.length());
		    }
		}
    }


    /**
     * SneakyThrows lets checked exceptions escape undeclared, and rollbackFor Exception still
     * rolls the serializable transaction back on them.
     */
    @SneakyThrows
    @Transactional(propagation = Propagation.REQUIRED, isolation = Isolation.SERIALIZABLE, rollbackFor = Exception.class)
	public void updateProjResource(FormSetting fs, ProjTeam projTeam, User executor, Company company)
	{
		Map<User, List<Resource>> userResourcesMap = getAllResourceMapByProjTeam(projTeam);
		
		List<User> userList = new ArrayList<User>();
		for(User user : userResourcesMap.keySet())
		{
			// Only users who have at least one resource get their form field read below.
			if(!userResourcesMap.get(user).isEmpty())
			{
				userList.add(user);
			}	
		}
		
		List<Integer> resObjKey = new ArrayList<Integer>();
		for(User user : userList)
		{
			// Each such user has its own form field, e.g. user key 17 reads "projResource_17".
			resObjKey.addAll((fs.getIntegers("projResource_"+user.getUserKey())));
		}		
		List<Resource> resList = new ArrayList<Resource>();
		for(Integer resKey : resObjKey)
		{
			// Non-positive keys such as 0 or -1 are skipped without a lookup.
			if(resKey.intValue() <= 0)
			{
				continue;
			}
			Resource resource = resourceIF.loadResource(projTeam.getCompanyKey(), resKey);
			// Keys that load no resource are dropped silently rather than failing.
			if(resource != null)
			{
				resList.add(resource);
			}
		}		
		// Validation runs before any mapping is deleted, so a failure leaves the existing mappings
		// unchanged.
		checkUpdateProjResource(projTeam, resList);
		int projObjKey = projTeam.getProjObjKey();
		int comKey = projTeam.getCompanyKey();

		//makes the change to the DB
		CtuResourceBundle ebbResourceBundle = executor.getResourceBundle();
		ProjResource oldProjResource = resourceIF.getProjResource(ebbResourceBundle, projTeam);
		// All mappings for the project are removed and rebuilt from resList, so any member not in
		// the list loses its resources.
		ResourceDao.deleteProjMemberResMapping(projObjKey);        
		for(Resource resource : resList)
		{
			ResourceDao.createProjMemberResMapping(comKey, projObjKey, 
					resource.getRootObjKey(), resource.getResObjKey());
		}
		
        removeCachedProject(comKey, projObjKey);
        ProjResource newProjResource = resourceIF.getProjResource(ebbResourceBundle, projTeam);
        StringBuilder changeStringBuffer = createUpdateProjResourcelog(oldProjResource, newProjResource, ebbResourceBundle);
        createProjMemberModLog(company, executor.getUserKey(), projObjKey, changeStringBuffer);        
	}
	
    /**
     * REQUIRES_NEW commits this flag in its own transaction, independent of any caller's
     * transaction.
     */
    @Transactional(propagation = Propagation.REQUIRES_NEW, rollbackFor = Exception.class)
	public void updateToNeedScheduled(int projectKey)
	{
    	ProjectDao.setProjectNeedToScheduled(projectKey);
	}

    @SneakyThrows
    @Transactional(propagation = Propagation.REQUIRED, isolation = Isolation.SERIALIZABLE, rollbackFor = Exception.class)
	public void enableCostManagementModule(int comKey, int projObjKey, HttpLanguage lang)
	{
		// Sets the flag first, then copies two definition sets from the company 0 base into this
		// company and project.
		activeCostManagementEnableFlag(projObjKey);
		// SDA definitions are copied from the base set of company 0
		int companyKeyOfSdaSetBase = 0;
		udaIF.addSdaDefsBySdaDefBaseSet(lang, 4, companyKeyOfSdaSetBase,  
				comKey, projObjKey, 9);
		udaIF.addSdaDefsBySdaDefBaseSet(lang, 5, companyKeyOfSdaSetBase, 
				comKey, projObjKey, 11);
	}


	// Rethrows any throwable without declaring it as checked
	private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
		// Generic casts are erased, so this cast never fails at run time; the RuntimeException
		// return type lets callers write throw rethrow$(e).
		throw (T) thrown;
	}

	/**
	 * The constructor stores the caller's collections themselves, so changes are shared;
	 * projMustFinishDate stays null until assigned.
	 */
	class BasicProcessingUnitForImportMPP {
		List allTasks;
		Stack taskStack;
		Vector tasks;
		HashMap taskKeys, pcObjKeys;
		HashMap mppTaskMappings;
		Vector taskDependencies;
		Date projMustFinishDate;

		public BasicProcessingUnitForImportMPP(List allTasks,
											   Stack taskStack,
											   Vector tasks,
											   HashMap taskKeys, HashMap pcObjKeys,
											   HashMap mppTaskMappings,
											   Vector taskDependencies) {
			this.allTasks = allTasks;
			this.taskStack = taskStack;
			this.tasks = tasks;
			this.taskKeys = taskKeys;
			this.pcObjKeys = pcObjKeys;
			this.mppTaskMappings = mppTaskMappings;
			this.taskDependencies = taskDependencies;
		}
	}

	static class MyFileFilter implements FilenameFilter {
		// Accepts any file name containing ".mpp"
		@Override
		public boolean accept(File dir, String name) {
			// A substring match: "plan.mpp.bak" passes, while "PLAN.MPP" fails because matching is
			// case-sensitive.
			return (name.indexOf(".mpp") >= 0);
		}
	}

	@Override
	public Issue getIssueByIssueKey(int issueObjKey) {
		return MarsDao.loadIssue(issueObjKey);
	}
}
