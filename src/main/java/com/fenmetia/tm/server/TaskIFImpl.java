/*
 * Serves task reads and writes for projects, topics and parent tasks. Reads go through TaskDao,
 * often with extra SQL text wrapped in a Literal, and many results are filtered in memory by
 * archive state or by topic and task access lists before they are returned. Writes (create, move,
 * archive, lock, resequence, schedule and field updates, spreadsheet imports) run in Spring
 * transactions and record ModLog entries. After each write the touched task, parent and project
 * are removed from the object cache held by objIF, so that later reads reload them. Task creation,
 * moves, batch lock changes, sequence swaps and imports are serialized on a per-project monitor,
 * and triggers and integration events are deferred to after-commit callbacks; checked exceptions
 * leave every method unchanged through rethrow$.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.ServerException;
import com.fenmetia.tm.app.Application;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Doc;
import com.fenmetia.tm.data.Folder;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.SPTaskBase;
import com.fenmetia.tm.data.Task;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.dao.AttachmentDaoIF;
import com.fenmetia.tm.data.dao.DocDao;
import com.fenmetia.tm.data.dao.FolderDaoIF;
import com.fenmetia.tm.data.dao.ModLogDaoIF;
import com.fenmetia.tm.data.dao.ObjectDaoIF;
import com.fenmetia.tm.data.dao.ProjectDaoIF;
import com.fenmetia.tm.data.dao.SCLogDaoIF;
import com.fenmetia.tm.data.dao.StatisticsDaoIF;
import com.fenmetia.tm.data.dao.TaskDaoIF;
import com.fenmetia.tm.data.dao.TopicDaoIF;
import com.fenmetia.tm.data.dao.UsageDaoIF;
import com.fenmetia.tm.data.dao.WorkItemDaoIF;
import com.fenmetia.tm.db.DBUtil;
import com.fenmetia.tm.db.GenKey;
import com.fenmetia.tm.server.task.UpdateTaskImpl;
import java.lang.reflect.Method;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import javax.sql.DataSource;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.Literal;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormBean;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.HttpLanguage;
import com.fenmetia.tm.app.AppConstants;
import com.fenmetia.tm.data.TopicBase;
import com.fenmetia.tm.data.TreeNode;
import com.fenmetia.tm.data.TreeRoot;
import com.fenmetia.tm.data.Usage;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.server.task.TaskUtil;
import java.sql.Connection;
import java.util.Collection;
import java.util.Iterator;
import com.fenmetia.framework.license.LicenseKey;
import com.fenmetia.tm.data.TMNodeInfoGantt;
import com.fenmetia.tm.data.WorkPackage;
import java.util.Set;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.TaskStatistics;
import com.fenmetia.tm.data.Topic;
import com.fenmetia.tm.servlet.asp.SortUtil;
import java.util.HashMap;
import java.util.Vector;
import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.tm.data.LogUtil;
import com.fenmetia.tm.data.MilestoneBean;
import com.fenmetia.tm.data.ProjUda;
import com.fenmetia.tm.data.ScheduleDraft;
import java.util.TreeMap;
import org.springframework.dao.EmptyResultDataAccessException;
import com.fenmetia.tm.data.SCLog;
import com.fenmetia.tm.data.SCLogAttachment;
import com.fenmetia.tm.server.file.UploadedFile;
import java.util.stream.Collectors;
import com.fenmetia.tm.data.UserMiniBean;
import com.fenmetia.framework.common.AccessViolationServerException;
import com.fenmetia.framework.common.InvalidParameterServerException;
import com.fenmetia.framework.servlet.VirtualSession;
import com.fenmetia.tm.data.BiaDef;
import com.fenmetia.tm.data.HandoverItem;
import com.fenmetia.tm.data.ProjBia;
import com.fenmetia.tm.data.RuleParameter;
import com.fenmetia.tm.data.TaskConstraint;
import com.fenmetia.tm.data.TaskDependency;
import com.fenmetia.tm.data.UserBrief;
import com.fenmetia.tm.data.schedule.TaskDependencyCollection;
import com.fenmetia.tm.data.schedule.TaskDependencySlice;
import com.fenmetia.tm.servlet.TMWMUtil;
import org.apache.commons.collections.map.MultiValueMap;
import org.webmacro.servlet.WebContext;
import com.fenmetia.tm.data.OBSRoot;
import com.fenmetia.tm.data.Organization;
import com.fenmetia.tm.data.ProjMember;
import com.fenmetia.tm.data.ProjTeam;
import com.fenmetia.tm.data.UserProjRole;
import com.google.common.collect.Sets;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Date;
import java.util.HashSet;
import java.util.StringTokenizer;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import java.sql.Timestamp;
import org.apache.commons.io.FilenameUtils;
import org.apache.poi.EncryptedDocumentException;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.ss.util.CellReference;
import com.fenmetia.tm.server.aggregate.AggregateSPBia;
import com.fenmetia.tm.server.resource.TopDownResourceUsageLauncher;
import org.springframework.transaction.support.TransactionSynchronization;
import org.springframework.transaction.support.TransactionSynchronizationManager;
import com.fenmetia.tm.data.ProjAttribute;
import com.fenmetia.tm.data.ProjSda;
import com.fenmetia.tm.data.TaskTrace;
import com.fenmetia.tm.data.statistics.projPerformance.ProjPerformance;
import com.fenmetia.tm.server.aggregate.AggregateTaskUda;
import java.util.Optional;
import org.springframework.transaction.support.TransactionSynchronizationAdapter;
import com.fenmetia.tm.server.batchprocess.BatchCreateSPTask;
import com.fenmetia.tm.server.batchprocess.BatchCreateTask;
import com.fenmetia.framework.common.StringUtil;
import com.fenmetia.tm.data.UdaDef;
import com.fenmetia.tm.server.aggregate.AggregateUda;
import com.fenmetia.tm.data.UdaEnabled;
import com.fenmetia.tm.server.batchprocess.BatchUpdateSPTask;
import com.fenmetia.tm.server.batchprocess.BatchUpdateTask;
import javax.persistence.PersistenceException;
import com.fenmetia.tm.data.ProcessInstance;
import com.fenmetia.tm.data.SdaDef;
import com.fenmetia.tm.data.StateInstance;
import com.fenmetia.tm.server.batchprocess.BatchProcessBase;
import com.fenmetia.tm.server.batchprocess.BatchUpdateTaskSchedule;
import com.fenmetia.tm.server.batchprocess.ExcelParser;


@Service
public class TaskIFImpl implements TaskIF {

	/**
	 * Both logger names refer to the same SLF4J logger, so messages from either carry this class
	 * as their category.
	 */
	static final Logger _cat = LoggerFactory.getLogger(TaskIFImpl.class);
	static final Logger logger = _cat;

	@Override
	public void start() {
	}

	@Override
	public void stop() {
	}

	/**
	 * Application context used here for the database type (which picks the SQL timestamp format),
	 * the global trigger switch, the asynchronous service queue and the server URL.
	 */
	@Autowired
	Application _app = null;

	@Autowired
	private DataSource tmDB;
	@Autowired
	private ModLogDaoIF ModLogDao;
	@Autowired
	private ObjectDaoIF ObjectDao;
	@Autowired
	private ProjectDaoIF ProjectDao;
	@Autowired
	private TaskDaoIF TaskDao;
	@Autowired
	private TopicDaoIF TopicDao;
	@Autowired
	private UsageDaoIF UsageDao;
	@Autowired
	private SCLogDaoIF SCLogDao;
	@Autowired
	private StatisticsDaoIF StatisticsDao;
	@Autowired
	private DBUtil dbUtil;
	@Autowired
	private GenKey genKey;
	@Autowired
	private AttachmentIF attachmentIF;
	@Autowired
	private CompanyIF companyIF;
	@Autowired
	private DocIF docIF;
	@Autowired
	private ExternalWorkflowIF externalWorkflowIF;
	@Autowired
	private GanttIF ganttIF;
	@Autowired
	private LicenseIF licenseIF;
	@Autowired
	private NotifierIF notifierIF;
	@Autowired
	private ObjIF objIF;
	@Autowired
	private ProjectIF projectIF;
	@Autowired
	private ResourceIF resourceIF;
	@Autowired
	SearchIF searchIF;
	@Autowired
	private SPProjIF spProjIF;
	@Autowired
	private TaskFlowIF taskFlowIF;
	@Autowired
	private TaskIF taskIF;
	@Autowired
	private TopicIF topicIF;
	@Autowired
	private StatisticsIF statisticsIF;
	@Autowired
	private TaskReportIF taskReportIF;
	@Autowired
	TriggerIF triggerIF;
	@Autowired
	private UdaIF udaIF;

	@Autowired
	private UserIF userIF = null;

	@Autowired
	private UpdateTaskImpl updateTaskImpl = null;

	@Autowired
	private AttachmentDaoIF attachmentDao;

	@Autowired
	private DocDao docDao;

	@Autowired
	private FolderIF folderIF;

	@Autowired
	private FolderDaoIF folderDao;

	@Autowired
	private WorkItemDaoIF workItemDao;

	@Autowired
	private MarsIF marsIF;

	@Autowired
	private WorkItemIF workItemIF;

	@Autowired
	private SPProjIF _spProjIF;

	/**
	 * computeIfAbsent on a ConcurrentHashMap is atomic, so every caller asking for the same
	 * project key receives the same monitor object, and synchronized blocks on it exclude each
	 * other within this JVM. Work on different projects uses different objects and is not blocked.
	 */
	private final Map<Integer, Object> lockersByProject = new ConcurrentHashMap<>();

	private Object getLockerByProject(int projObjKey) {
		return lockersByProject.computeIfAbsent(projObjKey, k -> new Object());
	}

	@Deprecated
	@Override
	public void cacheTask(int companyKey, int taskObjKey, Task task) {
		objIF.cacheObject(companyKey, taskObjKey, task);
	}
	
	/**
	 * Returns the cached entry only when it is a Task; an absent entry and an object of another
	 * type both give null, so callers cannot tell the two apart.
	 */
	@Deprecated
	@Override
	public Task getCachedTask(int companyKey, int taskObjKey) {
		Object obj = objIF.getCachedObject(companyKey, taskObjKey);
		if (obj instanceof Task)
			return (Task) obj;
		
		return null;
	}
	
	@Deprecated
	@Override
	public void removeCachedTask(int companyKey, int taskObjKey) {
		objIF.removeCachedObject(companyKey, taskObjKey);
	}

	/**
	 * Walks upward from parentObjKey, loading each ancestor and appending its archived state,
	 * until it reaches a key of 0. The list receives one entry per ancestor, nearest first: for a
	 * chain 40 -> 25 -> 0 it gets the states of 40 and then of 25.
	 */
	@Override
	public void isArchivedSuperTask(int companyKey, int parentObjKey, List<Boolean> isArchivedTask) {

		// If current task is a top level task. Stop the iteration
		if (parentObjKey == 0) {
			return;
		}

		// The next step uses getTreeParentObjKey, not getParentObjKey; the recursion ends only
		// when that key is 0.
		TaskBase tmpTB = getTaskBase(companyKey, parentObjKey);
		if (tmpTB.isArchived()) {
			isArchivedTask.add(true);
		} else {
			isArchivedTask.add(false);
		}

		// move to its super task.
		isArchivedSuperTask(companyKey, tmpTB.getTreeParentObjKey(), isArchivedTask);
	}

	/**
	 * Gathers every document attached to a task: first the documents inside each of the task's
	 * "Doc" folders, then those in its "Photo" folders, then documents created directly under the
	 * task key. Any exception is logged and whatever was collected up to that point is returned,
	 * so a failure part-way gives a partial list rather than an error.
	 */
	private List<Doc> getAllDocsFromTaskFolder(Company company, TaskBase taskBase) {
		List<Doc> allDocs = new ArrayList<>();
		String[] folderTypes = { "Doc", "Photo" };
		try {
			for (String folderType : folderTypes) {
				List<Folder> folders = folderDao.loadFoldersByTask(taskBase.getCompanyKey(), taskBase.getProjObjKey(),
						taskBase.getTaskObjKey(), folderType, 0);
				for (Folder folder : folders) {
					List<Doc> docs = docIF.getDocsByParentKey(company, folder.getFolderObjKey());
					allDocs.addAll(docs);
				}
			}
			// also add docs which are created directly under task.
			List<Doc> taskDocs = docIF.getDocsByParentKey(company, taskBase.getTaskObjKey());
			allDocs.addAll(taskDocs);
		} catch (Exception e) {
			_cat.error("Fail to get docs under folders: ", e);
		}
		return allDocs;
	}

	/**
	 * Builds a full Task view. A negative key or any RuntimeException from TaskDao gives null. For
	 * tasks of uda set 0 the project is loaded at the requested version, fresh database values are
	 * copied onto the project's in-memory copy of the task, and that copy becomes the base, so
	 * project-computed fields and current stored fields are combined. SP projects then swap in the
	 * SP task of that version, and two-tier projects attach the sorted child tasks.
	 */
	@Override
	public Task getTask(Company company, int taskObjKey, Integer version) throws ServerException {

		if (taskObjKey < 0)
			return null;

		TaskBase taskBase = null;

		try {
			taskBase = TaskDao.loadTask(taskObjKey, company.getCompanyKey());
		} catch (RuntimeException e) {
			return null;
		}

		// The modification log, trigger log and documents are loaded for the plain row before the
		// base is swapped below, so they belong to this task key whatever base is used afterwards.
		List modLog = ModLogDao.loadModLogsByObjKey(taskObjKey);

		List triggerLog = triggerIF.loadTriggerLogs(taskObjKey);
		
		List<Doc> docs = this.getAllDocsFromTaskFolder(company, taskBase);

		Project proj = null;

		// Only uda set 0 tasks need the project; for other uda sets proj stays null, which also
		// skips the SP swap and the child loading further down.
		if (taskBase.getUdaSet() == 0) {
			proj = projectIF.getProject(company, taskBase.getProjObjKey(), version);
		}

		// A null version is replaced by the project's latest version, so the SP task and SP
		// children below are read at that version.
		if (version == null && proj != null) {
			version = proj.getProjBase().getLatestVersion();
		}

		// The project's in-memory task may hold progress, process and state values from when the
		// project was cached; these lines overwrite them with the values just read from the
		// database. This relies on the project containing the task key.
		if (taskBase.getUdaSet() == 0 && proj != null) { // Only for uda 0
			proj.getTaskByTaskObjKey(taskBase.getTaskObjKey())
					.setPercentCompletionToDate(taskBase.getPercentCompletionToDate());
			proj.getTaskByTaskObjKey(taskBase.getTaskObjKey())
					.setPercentCompletionInPeriod(taskBase.getPercentCompletionInPeriod());
			proj.getTaskByTaskObjKey(taskBase.getTaskObjKey())
					.setPerformancePercentage(taskBase.getPerformancePercentage());

			proj.getTaskByTaskObjKey(taskBase.getTaskObjKey()).setProcessKey(taskBase.getProcessKey());
			proj.getTaskByTaskObjKey(taskBase.getTaskObjKey()).setProcessInstanceKey(taskBase.getProcessInstanceKey());
			proj.getTaskByTaskObjKey(taskBase.getTaskObjKey()).setStateKey(taskBase.getStateKey());
			proj.getTaskByTaskObjKey(taskBase.getTaskObjKey()).setStateInstanceKey(taskBase.getStateInstanceKey());

			// Re-set the UDA fields 0-19 and 60-79 through reflection
			Class taskBaseClass = TaskBase.class;
			String methodNameForGetUdaN;
			String methodNameForSetUdaN;
			Method getUdaN;
			Object udaNObject;
			Object[] argumentObject;
			String udaNContent;
			Class[] parameterForSetUdaN = { String.class };
			Method setUdaN;

			// Copies UDA 0 to 19 by reflection. getDeclaredMethod only sees methods declared in
			// TaskBase itself, and any exception for one index is swallowed, so an index whose
			// getter or setter is missing or fails keeps the project's value and the loop moves
			// on.
			for (int i = 0; i < 20; i++) {
				methodNameForGetUdaN = "getUda" + i;
				methodNameForSetUdaN = "setUda" + i;

				try {
					getUdaN = taskBaseClass.getDeclaredMethod(methodNameForGetUdaN, null);
					udaNObject = getUdaN.invoke(taskBase, null);
					udaNContent = (String) udaNObject;

					setUdaN = taskBaseClass.getDeclaredMethod(methodNameForSetUdaN, parameterForSetUdaN);
					argumentObject = new Object[] { udaNContent };
					setUdaN.invoke(proj.getTaskByTaskObjKey(taskBase.getTaskObjKey()), argumentObject);
				} catch (Exception e) {
				}

			}

			// The same copy for UDA 60 to 79; together with the first loop these are the forty UDA
			// columns that quickUpdateProcessInstance and updateTaskWithoutSideEffect write.
			for (int i = 60; i < 80; i++) {
				methodNameForGetUdaN = "getUda" + i;
				methodNameForSetUdaN = "setUda" + i;

				try {
					getUdaN = taskBaseClass.getDeclaredMethod(methodNameForGetUdaN, null);
					udaNObject = getUdaN.invoke(taskBase, null);
					udaNContent = (String) udaNObject;

					setUdaN = taskBaseClass.getDeclaredMethod(methodNameForSetUdaN, parameterForSetUdaN);
					argumentObject = new Object[] { udaNContent };
					setUdaN.invoke(proj.getTaskByTaskObjKey(taskBase.getTaskObjKey()), argumentObject);
				} catch (Exception e) {
				}

			}

			// From here on taskBase is the project's object, so the Task built below reads
			// project-held values for every field not copied above.
			taskBase = proj.getTaskByTaskObjKey(taskBase.getTaskObjKey());
		}

		// In SP projects the SP task row for the same key and version, when one exists, replaces
		// the base entirely; otherwise the project copy stays.
		if (taskBase.getUdaSet() == 0 && proj != null && proj.getProjBase().isSPProject()) {
			SPTaskBase spTaskBase = spProjIF.getSPTask(taskObjKey, company.getCompanyKey(), version);
			if (spTaskBase != null) {
				taskBase = spTaskBase;
			}
		}

		Task task = new Task(taskBase);
		task.setModLog(modLog);
		task.setTriggerLog(triggerLog);
		task.setDocs(docs);

		// Two-tier projects show the children of the task inside the Task object. Non-SP projects
		// read children of the same uda set from the task table, SP projects read SP children at
		// the task's version, and the list is then put into the project's default order.
		if (taskBase.getUdaSet() == 0 && proj != null && proj.getProjBase().isTwoTier()) {

			List<TaskBase> tmpTasks;
			if (!proj.getProjBase().isSPProject()) {
				tmpTasks = loadTasksByParent(taskBase.getTaskObjKey(), taskBase.getUdaSet());
			} else {
				tmpTasks = new ArrayList<TaskBase>(spProjIF.getAllSPTaskByParentKey(company.getCompanyKey(),
						taskBase.getTaskObjKey(), taskBase.getVersion()));
			}
			task.setTasks(tmpTasks);
			task.makeDefaultTaskListSorting(proj);
		}

		return task;
	}

	/**
	 * Variant for callers that already hold the project. It skips the UDA copy done by the
	 * three-argument version and, when a project is given, always uses the project's latest
	 * version, whatever version the caller passed. Without a project only the plain row is
	 * wrapped, with no SP swap and no children.
	 */
	@Override
	public Task getTask(Company company, int taskObjKey, Integer version, Project proj) throws ServerException {

		if (taskObjKey < 0)
			return null;

		TaskBase taskBase = null;

		try {
			taskBase = TaskDao.loadTask(taskObjKey, company.getCompanyKey());
		} catch (RuntimeException e) {
			return null;
		}

		List modLog = ModLogDao.loadModLogsByObjKey(taskObjKey);

		List triggerLog = triggerIF.loadTriggerLogs(taskObjKey);
		
		List<Doc> docs = this.getAllDocsFromTaskFolder(company, taskBase);

		if (proj != null) {
			version = proj.getProjBase().getLatestVersion();
		}

		if (taskBase.getUdaSet() == 0 && proj != null && proj.getProjBase().isSPProject()) {
			SPTaskBase spTaskBase = spProjIF.getSPTask(taskObjKey, company.getCompanyKey(), version);
			if (spTaskBase != null) {
				taskBase = spTaskBase;
			}
		}

		Task task = new Task(taskBase);
		task.setModLog(modLog);
		task.setTriggerLog(triggerLog);
		task.setDocs(docs);

		if (taskBase.getUdaSet() == 0 && proj != null && proj.getProjBase().isTwoTier()) {

			List<TaskBase> tmpTasks;
			if (!proj.getProjBase().isSPProject()) {
				tmpTasks = loadTasksByParent(taskBase.getTaskObjKey(), taskBase.getUdaSet());
			} else {
				tmpTasks = new ArrayList<TaskBase>(spProjIF.getAllSPTaskByParentKey(company.getCompanyKey(),
						taskBase.getTaskObjKey(), taskBase.getVersion()));
			}
			task.setTasks(tmpTasks);
			task.makeDefaultTaskListSorting(proj);
		}

		return task;
	}

	/**
	 * Passes a null version, so uda set 0 tasks are read at the project's latest version.
	 */
	@Override
	public Task getTask(Company company, int taskObjKey) throws ServerException {
		return this.getTask(company, taskObjKey, null);
	}

	@Override
	public List<TaskBase> loadTasksByParent(int parentObjKey) {
		return TaskDao.loadTasks(parentObjKey);
	}


    /**
     * Finds every task of the project that belongs to one of the non-default uda sets listed in
     * AppConstants.OTHER_TASK_UDA_SET_ARRAY, with the set numbers joined into an IN condition.
     */
    @Override
    public List<TaskBase> getAllTasksOfNonDefaultUdaSetByProjKey(int projObjKey) {
	List<Integer> udaSets = new ArrayList<Integer>();
	for (int udaSet : AppConstants.OTHER_TASK_UDA_SET_ARRAY)
	    udaSets.add(udaSet);
	StringBuilder literal = new StringBuilder();
	literal.append(" AND t.uda_set in (");
	literal.append(CtuUtil.joinTokens(udaSets, ","));
	literal.append(") ");

	return TaskDao.findTasks(projObjKey, null, new Literal(literal.toString()), new Literal(""));
    }

    /**
     * Same query restricted to direct children of parentObjKey; the parent key is an int, so it
     * enters the SQL text as a plain number.
     */
    @Override
    public List<TaskBase> getAllTasksOfNonDefaultUdaSetByParentKey(int projObjKey, int parentObjKey) {
	List<Integer> udaSets = new ArrayList<Integer>();
	for (int udaSet : AppConstants.OTHER_TASK_UDA_SET_ARRAY)
	    udaSets.add(udaSet);
	StringBuilder literal = new StringBuilder();
	literal.append(" AND t.parent_obj_key = ");
	literal.append(parentObjKey);
	literal.append(" AND t.uda_set in (");
	literal.append(CtuUtil.joinTokens(udaSets, ","));
	literal.append(") ");

	return TaskDao.findTasks(projObjKey, null, new Literal(literal.toString()), new Literal(""));
    }

    /**
     * Wraps the single task in a list, lets topicAccessPermissionFilter remove it if its topic is
     * hidden from the user, and reports whether it survived. A null task yields false without
     * consulting the filter.
     */
    @Override
    public boolean checkTopicAccessPermission(Company company, Project project ,User user, boolean canManage, TaskBase task) throws ServerException{
	List<TaskBase> tasks = new ArrayList<TaskBase>();
	if(task != null){
	    tasks.add(task);
	    topicAccessPermissionFilter(company, project, user, canManage, tasks);
	}
	return (tasks.size() > 0);
    }
    
    /**
     * Removes, in place, tasks that sit under a topic the user may not see. Nothing happens unless
     * the project checks topic access and the user cannot manage; the disallowed set is only
     * filled for three-tier projects, so in other projects no task is removed. Parent types come
     * from objIF: 2 for a topic, 3 for a task.
     */
    @Override
    public void topicAccessPermissionFilter(Company company, Project project, User user, boolean canManage, List<TaskBase> tasks){
	try {
	    // 先判斷專案是否有啟用topic accessList，且使用者是否屬於manage
	    if(project.getProjBase().checkTopicAccess() && !canManage){
		TreeRoot tRoot = project.getTreeRoot();
		List<Integer> disAllowTopics = new ArrayList<Integer>();
		List<TaskBase> removeTask = new ArrayList<TaskBase>();
		Iterator iter = null;
		// Every topic node in the tree is tested against the user; the keys of topics whose access
		// list excludes the user are kept for the task checks below.
		if(project.getProjBase().isThreeTier()){
		    List<TreeNode> topicNodes = tRoot.getAllNodesInOrder();
		    iter = topicNodes.iterator();
		    while (iter.hasNext()) {
			TreeNode tNode = (TreeNode) iter.next();			
			TopicBase tBase = (TopicBase)tNode.getValue();
			boolean topicAccess = tBase.inAccessList(user);
			if(!topicAccess){
			    disAllowTopics.add(tBase.getTopicObjKey());
			}
		    }
		}
		// 接著判斷專案中的task是否為無權限的topic項下的
		if(disAllowTopics.size() > 0){
		    if(tasks.size() > 0){
			iter = tasks.iterator();
			while(iter.hasNext()){
			    TaskBase tb = (TaskBase) iter.next();
			    int pObjKey = tb.getParentObjKey();
			    // The object type of each task's parent decides how far to look: a topic parent is
			    // checked directly, a task parent is replaced by that task's own parent. Only
			    // these two levels are examined.
			    int objType = objIF.getObjType(company.getCompanyKey(), pObjKey);
			    if(objType == 2){
				if(disAllowTopics.contains(tb.getParentObjKey()))
				    removeTask.add(tb);		
			    } else if(objType == 3) {
				// task's parent is task, so check the parent task's parent instead
				int companyKey = company.getCompanyKey();
				int parentObjKey = tb.getParentObjKey();
				// the parent task is loaded through the transaction retry aspect
				TaskBase ptb = this.getTaskBase(companyKey, parentObjKey);
				int topParentObjKey = ptb.getParentObjKey();
				if(disAllowTopics.contains(topParentObjKey)){
				    removeTask.add(tb);
				}
			    }
			}
		    }    
		}
		// Removal happens after iteration so the iterator over tasks is not disturbed; removeAll
		// drops every element equal to a collected task.
		tasks.removeAll(removeTask);
	    }
	} catch (Throwable thrown) {
	    // rethrow$ throws the original throwable unchanged, including checked exceptions, even
	    // though this method declares none.
	    throw rethrow$(thrown);
	} 
    }

    @Override
    public List<TaskBase> loadTasksByParent(int parentObjKey, int udaSet) {
	return TaskDao.loadTasks(parentObjKey, udaSet);
    }

    /**
     * Returns the project's usage counters row; updateTaskCount reads its active and inactive task
     * counts from it.
     */
    @Override
    public Usage getTaskByUsage(int companyKey, int projObjKey) {
	return UsageDao.loadProjUsage(companyKey, projObjKey);
    }

    @Override
    public List<TaskBase> loadTasksByProject(int projObjKey, int udaSet) {
	return TaskDao.loadAllTasksByProject(projObjKey, udaSet);
    }

    /**
     * Load Task List By Task Keys ( syntax: in )
     */
    @Override
    public List<TaskBase> loadTasksByTaskKeys(int companyKey, Collection<?> taskKeys) {
	// An empty or null key collection returns an empty list without a query, because an empty IN
	// list is not valid SQL. Each key enters the SQL text through its string form.
	if (taskKeys == null || taskKeys.isEmpty()) {
	    return new ArrayList<TaskBase>();
	}
	StringBuilder literal = new StringBuilder();
	literal.append(" AND t.task_obj_key in (");
	literal.append(CtuUtil.joinTokens(taskKeys, ","));
	literal.append(" )");

	return TaskDao.findTasks(companyKey, new Literal(literal.toString()));
    }

    /**
     * Shared with quickUpdateProcessInstance and createTask; the checks themselves live in
     * TaskUtil.validateOwner and add their messages to ve.
     */
    private void validateOwner(Object obj, int stateOrInstanceKey, String suffixIndex, FormSetting<FormBean> fs, CtuResourceBundle rb, ValidationException ve) {
	TaskUtil.validateOwner(obj, stateOrInstanceKey, suffixIndex, fs, rb, ve);
    }


	/**
	 * Looks up by project key and task ID only; comKey is not passed on. moveOtherUdaSetTasks
	 * treats a result of -1 as no match.
	 */
	@Override
	public int getTaskKey(int comKey, int objKey, String taskID){
		return TaskDao.getTaskObjKey(objKey,taskID);
	}

	/**
	 * Recursively appends wp and its selectable descendants to showTreeList in depth-first order.
	 * seqLevel carries the indentation depth as text and grows by one per level, so a root called
	 * with "1" puts its children at "2". taskKeyBad lists keys that must not appear; a listed node
	 * is skipped together with its whole subtree. targetPathStr builds a dotted path used only by
	 * the Gantt form of the list (target type 3).
	 */
	@Override
	public void getTargetListToMoveTo(WorkPackage wp, String seqLevel, List showTreeList, String taskKeyBad, User user, ProjectPath pp, LicenseKey lic, String targetPathStr, int target_type)
	throws ServerException
	{
		// A null path becomes empty, so the root call from showMoveTaskTreeList can pass null.
		if(targetPathStr == null)
			targetPathStr = "";

		TreeRoot treeRoot = pp.getProject().getTreeRoot();
		TreeRoot docTreeRoot = pp.getProject().getDocHoldingTreeRoot();
		int wpObjType = wp.getWorkPackageType();

		// For target type 3 a topic becomes a TMNodeInfoGantt node carrying the path so far, and
		// its children extend the path after a dot: a topic at "2" gives children "2.1", "2.2" and
		// so on, from each child's seqNo. Tasks under target type 3 fall to the else branch but
		// are not added, because the switch only accepts 0 to 2.
		if(target_type == 3 && wpObjType == 2){
			TopicBase topicBase = (TopicBase) wp;
			TMNodeInfoGantt tmNode = new TMNodeInfoGantt(targetPathStr, topicBase.getTopicSummary(), topicBase.getTopicObjKey(), Integer.parseInt(seqLevel), 2, topicBase);
			seqLevel = String.valueOf(Integer.parseInt(seqLevel) + 1);
			targetPathStr = targetPathStr + ".";
			showTreeList.add(tmNode);
		}else{
			// Other entries are four-element lists [name, key text, level text, work package];
			// treeTargetTypeFilter relies on the fourth element being the WorkPackage and on
			// shorter lists being the project entry.
			List keyValue = new ArrayList();
			keyValue.add(wp.getWorkPackageName());			//name
			keyValue.add(Integer.toString(wp.getWorkPackageKey())); //objKey
			keyValue.add(seqLevel);//indention level (string)
			keyValue.add(wp);
			seqLevel = String.valueOf(Integer.parseInt(seqLevel) + 1);

			//将所有可选WP列表加入showTreeList
			switch(target_type){
				case 0:
				case 1:
				case 2: showTreeList.add(keyValue);
					break;
				default:logger.info("~accident~ input targetType does not exist! targetType: "+target_type);
			}
		}

		List taskKeysBadList = CtuUtil.makeTokens(taskKeyBad, ",");
		List subTreeNodeList = new ArrayList();
		TreeNode tmpTreeNode = null;
		// Topics first look up their children in the document-holding tree; if the main tree also
		// has the node, its children replace that list, so the document tree only matters for
		// topics absent from the main tree.
		if (wpObjType == 2){
			tmpTreeNode = docTreeRoot.getTreeNode(wp.getWorkPackageKey());
			if (tmpTreeNode != null){
				subTreeNodeList = tmpTreeNode.getChildren();
			}
		}
		tmpTreeNode = treeRoot.getTreeNode(wp.getWorkPackageKey());
		if (tmpTreeNode != null){
			subTreeNodeList = tmpTreeNode.getChildren();
		}

		//loop through and test each wp in the list
		if(!subTreeNodeList.isEmpty()){
			for(TreeNode subTreeNode : (List<TreeNode>)subTreeNodeList){
				WorkPackage subWp = (WorkPackage)subTreeNode.getValue();
				int num = subWp.getSeqNo();

				//是否为不可选择的任务
				if(subWp.getWorkPackageType() == 2){
					TopicBase subTopic = (TopicBase) subWp;
					//skip archived topics and topics the user may not access
					if((pp.getProject().getProjBase().checkTopicAccess() && !pp.canManage() &&!subTopic.inAccessList(user)) || subTopic.isArchived()){
						continue;
					}
				} else if(subWp.getWorkPackageType() == 3){
					TaskBase subTask = (TaskBase) subWp;
					if(subTask.isArchived()){
						continue;
					}
				}
				//判断子节点是否为要避免的任务
				if(taskKeyBad != null && taskKeyBad.length() != 0){
					// Keys are compared as strings against the comma-split list, so "34" matches
					// only an element equal to "34", not "340".
					if(taskKeysBadList.contains(String.valueOf(subWp.getWorkPackageKey())))
						continue;
					else
						getTargetListToMoveTo(subWp, seqLevel, showTreeList, taskKeyBad, user, pp, lic, targetPathStr+num, target_type);
				}else{
					getTargetListToMoveTo(subWp, seqLevel, showTreeList, "", user, pp, lic, targetPathStr+num, target_type);
				}
			}
		}
	}

	/**
	 * Builds the full list of places tasks can be moved to, starting from the root level of the
	 * project tree; taskKeyBad holds the keys being moved so that they and their subtrees cannot
	 * be chosen as their own destination.
	 */
	@Override
	public List showMoveTaskTreeList(Company com, ProjectPath pp, User user, String taskKeyBad) throws ServerException
	{
		// only the set of first children of the tree is needed
		TreeRoot treeRoot = pp.getProject().getTreeRoot();
		List baseNodes = treeRoot.getList(0);

		Project proj = pp.getProject();

		List treeList = new ArrayList();

		// if two tier project prepend one parent project
		if(proj.getProjBase().isTwoTier())
		{
			// Two-tier projects start with a three-element entry for the project itself, which
			// lets tasks be moved to the top level; treeTargetTypeFilter recognises it by its size
			// below four.
			List projList = new ArrayList(3);
			projList.add(proj.getProjBase().getProjName());
			projList.add(String.valueOf(proj.getProjObjKey()));
			projList.add("0");
			treeList.add(projList);
		}

		for(TreeNode treeNode : (List<TreeNode>)baseNodes)
		{
			WorkPackage wp = (WorkPackage)treeNode.getValue();
			int wpType = ObjIFImpl.getObjBaseType(wp);

			// do not include null objs
			if(wp == null || wpType == -1)
				continue;
			if(wp.isArchived()){
				continue;
			}
			// Tests whether this root key is one element of the comma list. With taskKeyBad
			// "12,34" the key 34 matches (prefix "12,", then "34", then nothing), while key 3 does
			// not, because the regex needs the whole key between commas or string ends. A match
			// skips the node and its subtree.
			if(taskKeyBad.matches("^(,?|(\\d+,)+)" + wp.getWorkPackageKey() + "(,?|(,\\d+)+)$"))
				continue;
			if(wpType == 2){
				TopicBase tb = (TopicBase) wp;
				//skip topics the user may not access
				if(proj.getProjBase().checkTopicAccess() && !pp.canManage() && !tb.inAccessList(user))
					continue;
			}
			// Every root starts at level "1" with no license key, a null path and target type 0,
			// so every entry added is a four-element list.
			getTargetListToMoveTo(wp, "1", treeList, taskKeyBad, user, pp, null, null,0);
		}

		return treeList;
	}


  /**
   * Turns the string keys into an IN list. Each non-null key is trimmed and parsed as an int, so a
   * non-numeric key throws NumberFormatException; a null element is written as SQL null, which
   * matches no row. For ["5", " 7", null] the text is "5,7,null".
   */
  @Override
	public List<TaskBase> findTaskListByParentKeys(int companyKey, int projObjKey, List parentKeyList) {
		// 組成keyInStr 字串 以逗點分隔
		StringBuilder sb = new StringBuilder();
		int c = 1;
		for (Iterator iterator = parentKeyList.iterator(); iterator.hasNext();) {
			String key = (String) iterator.next();
			if (key == null) {
				sb.append("null");
			} else {
				sb.append(Integer.parseInt(key.trim()));
			}
			if (c < parentKeyList.size()) {
				sb.append(",");
			}
			c++;
		}
		String parentKeys = sb.toString();
		Literal extraCondition = new Literal(" AND t.proj_obj_key=" + projObjKey
				+ " AND t.parent_obj_key IN (" + parentKeys + ")");
		return TaskDao.findTasks(companyKey, extraCondition);
	}

	/**
	 * Children of the given parents that belong to one uda set in one project; the IN clause text
	 * comes from dbUtil.genInClause. moveOtherUdaSetTasks uses it to see which former parents
	 * still hold tasks of the set.
	 */
	@Override

	public List<TaskBase> findTasksByUdaSetAndParentKeys(int companyKey, int projObjKey, int udaSet,
			List<String> parentKeys) {
		String inParentKeys = dbUtil.genInClause(parentKeys, false);
		StringBuilder query = new StringBuilder();
		query.append(" AND t.proj_obj_key=").append(projObjKey);
		query.append(" AND t.uda_set=").append(udaSet);
		query.append(" AND t.parent_obj_key ").append(inParentKeys);

		return TaskDao.findTasks(companyKey, new Literal(query.toString()));
	}

	 /**
   * this method is used to validate the task is/is not extceed the unique key
   */
  @Override
  public void validateTaskUnique(int companyKey, FormSetting<FormBean> fs, Project proj,
      List<Integer> objKeyList, int udaSet, String[] udaValues, String[] sdaValues, boolean isCreate,
      CtuResourceBundle rb, ValidationException ve) throws ServerException {
    // The ignore-unique button is shown whenever the form carries the ignoreUnique key. When
    // ignoreUnique is "Y" the whole check is skipped; otherwise the project's unique constraint
    // columns for this uda set are checked against existing tasks.
    if (fs.containsKey("ignoreUnique")) {
      fs.put("showIgnoreUniqueBt", "Y");
    }
    String ignoreUnique = fs.getValue("ignoreUnique");
    if (!ignoreUnique.equals("Y")) {
      String constraints = getUniqueConstraintsByUdaset(udaSet, proj.getProjBase());
      boolean newArchivedStatus = false;
      // On update, an archived task is exempt from the duplicate error. The archived state comes
      // from the form's is_archived_flag when present and otherwise from the stored row; if
      // reading the form value fails, the stored row is used.
      if (!isCreate) {
        // archived flag from the form, otherwise from the stored task
        try {
          if (fs.get("is_archived_flag") == null) {
            newArchivedStatus = TaskDao.getTaskObjKeyIsArchivedFlag(proj.getProjObjKey(),
                Integer.parseInt(fs.get("objKey").toString())).equals("Y");
          }
          else {
            newArchivedStatus = fs.get("is_archived_flag").equals("Y");
          }
        } catch (Exception e) {
          newArchivedStatus = TaskDao.getTaskObjKeyIsArchivedFlag(proj.getProjObjKey(),
              Integer.parseInt(fs.get("objKey").toString())).equals("Y");
        }
      }
      List errKey = new ArrayList();
      List composedKey = new ArrayList();

      // validateUniqueConstraint2 reports success and fills composedKey with the composed key text
      // of the clash; only its first element is used in the message.
      boolean isPassUniqueValidation = projectIF.validateUniqueConstraint2(companyKey, proj, rb,
          objKeyList, udaValues, sdaValues, constraints, udaSet, "", errKey, composedKey,
          newArchivedStatus);
      // 若不是 unique , 並且不是 archived , 就丟出唯一鍵值重複的message
      if (!newArchivedStatus && !isPassUniqueValidation) {
        // The message is the composed key followed by the localized repeat text, and the ignore
        // button is offered so the user can resubmit with ignoreUnique set.
        String errRepeatStr = rb.getString("msg.validation.data_is_repeat");
        StringBuilder errMsg = new StringBuilder();
        errMsg.append(composedKey.get(0)).append("  ").append(errRepeatStr);
        fs.put("showIgnoreUniqueBt", "Y");
        errMsg.append(rb.getString(""));
        ve.addMessage(errMsg.toString());
      }
    }
  }

  /**
   * Checks rows of an import for unique-key clashes. conflict receives keys repeated within the
   * file, mapped to a StringBuilder of row labels; conflictDB receives keys whose first occurrence
   * in the file already exists in the database, mapped to that row's label. Each entry of
   * taskInfoList is a Vector whose element 0 is the list of values, aligned by position with
   * biaPdaAndUdaRefNoList, and whose element 1 is the row label.
   */
  @Override
  public void validateCsvTasksUnique(int companyKey, int udaSet, Project proj, boolean isCreate,
  List taskInfoList, List biaPdaAndUdaRefNoList, HashMap conflict, HashMap conflictDB) throws ServerException {
    HashMap refNoToNameMap = projectIF.makeXdaRefNotoXdaName(proj, udaSet);
    ProjectBase pb = proj.getProjBase();
    int projObjKey = proj.getProjObjKey();
    // The project's constraint text is a comma list of refNos; only values whose column refNo is
    // in this list take part in the composed key.
    String constraints = getUniqueConstraintsByUdaset(udaSet, pb);
    // 轉成 refNo List
    List constraintList = CtuUtil.makeTokens(constraints, ",");
    HashMap dataComposeKeyInDB = null;
    // On create every task of the uda set can clash. On update the tasks being updated are
    // excluded from the database keys, so a row does not clash with its own stored version.
    if (isCreate) {
      // compose keys of all tasks of this uda set in DB
      dataComposeKeyInDB = makeComposeKeyByUdaSetAndConstraints(projObjKey,udaSet, constraintList, refNoToNameMap);
    } else {
       // Three-tier updates identify tasks by the task ID in the first value of each row and
       // exclude them within the uda set.
       if (proj.getProjBase().isThreeTier()){
        // 若是 3tier , 找出taskId
        List taskIds = new ArrayList();
        for(int i = 0; i < taskInfoList.size(); i++){
          List taskSysData = (List)((Vector)taskInfoList.get(i)).get(0);
          String taskId = (String)taskSysData.get(0);
          taskIds.add(taskId);
        }
        dataComposeKeyInDB = makeUpdateComposeKeyByUdaSetAndConstraints(companyKey,projObjKey,udaSet,taskIds,constraintList, refNoToNameMap);
       }else{
        // Other projects read the first value as a WBS code and map it to a task key; codes that
        // match no task are left out of the exclusion list. The five-argument helper excludes
        // those keys across the whole project.
        List taskObjkeys = new ArrayList();
        for(int i = 0; i < taskInfoList.size(); i++){
          List taskSysData = (List)((Vector)taskInfoList.get(i)).get(0);

          String taskSeqNo = (String)taskSysData.get(0);
          int taskObjKey = -1;
          if ((taskObjKey = proj.getObjKeyByWBSCode(taskSeqNo))> 0){
            taskObjkeys.add(taskObjKey);
          }
        }
        dataComposeKeyInDB =
            makeUpdateComposeKeyByUdaSetAndConstraints(companyKey,projObjKey, taskObjkeys, constraintList,refNoToNameMap);
       }

    }
    // 先存放 自已是否重複
    HashMap validateMap = new HashMap();
    // Composes each row's key from its constraint columns in column order, such as "Name:A,
    // Code:7", using makeComposedKey for each part.
    for(int i = 0; i < taskInfoList.size(); i++){
      List taskSysData = (List)((Vector)taskInfoList.get(i)).get(0);
      String whatRow = (String)((Vector)taskInfoList.get(i)).get(1);
      StringBuilder compose = new StringBuilder();
      boolean hasEmpty = false;
      // A blank or null value in any constraint column marks the row as having an empty value;
      // such rows are left out of both conflict maps.
      for (int j = 0; j < taskSysData.size(); j++) {
        String xdaValue = (String) taskSysData.get(j);
        String xdaRefNo = (String) biaPdaAndUdaRefNoList.get(j);
        if (constraintList.contains(xdaRefNo)) {
          if (xdaValue != null && !xdaValue.equals("")) {
            if (compose.length() > 0) {
              compose.append(", ");
            }
            String xdaName = (String) refNoToNameMap.get(xdaRefNo);
            compose.append(makeComposedKey(xdaName, xdaValue));
          }else{
              hasEmpty = true;
          }
        }
      }
      // skip rows with an empty constraint value
      if (!hasEmpty && taskSysData.size() != 0) {
        // 沒有相同的就put("a:1, b:2", "1")
        String key = compose.toString();
        // The first row with a key is remembered and checked against the database keys; later rows
        // with the same key only extend the in-file conflict list.
        if (!validateMap.containsKey(key)) {
          validateMap.put(key, whatRow);
          if (dataComposeKeyInDB.containsKey(key)) {
              conflictDB.put(key, whatRow);
            }
          }
        // 已經有相同就
        // 沒有
        else if(!conflict.containsKey(key)){
          // Second occurrence: the list starts with the first row and this row, e.g. rows 3 and 7
          // give "3,7".
          StringBuilder rowNumList = new StringBuilder();
          String rowNum = (String)validateMap.get(key);
          rowNumList.append(rowNum);
          rowNumList.append("," + whatRow);
          conflict.put(key, rowNumList);
        }
        // 有
        else{
          // Further occurrences append to the same StringBuilder, so a third row 9 makes it
          // "3,7,9".
          StringBuilder rowNumList = (StringBuilder)conflict.get(key);
          rowNumList.append("," + whatRow);

        }
      }
    }
  }

  /**
   * Builds the composed keys of all project tasks except the listed keys. An empty list returns an
   * empty map before any query, since "NOT in ()" is not valid SQL. Keys are joined through their
   * string form.
   */
  private HashMap makeUpdateComposeKeyByUdaSetAndConstraints(int companyKey, int projObjKey, List taskObjkeyList,List constraintList, HashMap refNoToNameMap) throws ServerException {
    HashMap result = new HashMap();
		StringBuilder taskObjkeys = new StringBuilder();
		for(int i = 0; i < taskObjkeyList.size(); i++){
			if(i != 0){
				taskObjkeys.append(",");
			}
			taskObjkeys.append(taskObjkeyList.get(i));
		}
		if (taskObjkeyList.isEmpty()) {
			return result;
		}
		// No uda set condition is added here, so tasks of every uda set in the project, except the
		// listed ones, contribute keys.
		List tasks = findTasks(projObjKey, " AND t.task_obj_key NOT in ("+taskObjkeys+")");
    makeComposeKeyByTasks(constraintList, refNoToNameMap, tasks, result);
    return result;
  }

  /**
   * Loads every task of the uda set and composes their keys; used for create, where no task is
   * excluded.
   */
  @Override
	public HashMap makeComposeKeyByUdaSetAndConstraints(int projObjKey, int udaSet, List constraintList, HashMap refNoToNameMap)
			throws ServerException {
		HashMap result = new HashMap();
		// load 指定 uda set 的 task
		List tasks = loadTasksByProject(projObjKey, udaSet);
		makeComposeKeyByTasks(constraintList, refNoToNameMap, tasks, result);
		return result;
	}

  /**
   * Composes keys of the uda set's tasks whose task ID is not in taskIds; an empty or null list
   * gives an empty map because findTasksByTaskIdAndUdaSet then returns nothing.
   */
  @Override
  public HashMap makeUpdateComposeKeyByUdaSetAndConstraints(int companyKey, int projObjKey, int udaSet,
    List taskIds, List constraintList, HashMap refNoToNameMap)
      throws ServerException {
    HashMap result = new HashMap();
		List tasks = findTasksByTaskIdAndUdaSet(companyKey,projObjKey, udaSet, taskIds);
    makeComposeKeyByTasks(constraintList, refNoToNameMap, tasks, result);
    return result;
  }

	/**
	 * Fills result with one composed key per task, built from the constraint refNos in their given
	 * order, each key mapped to itself so the map acts as a set. Unlike the row side in
	 * validateCsvTasksUnique, empty values are not skipped: a null value composes as "Name:null".
	 */
	private void makeComposeKeyByTasks(List<String> constraintList, Map<String, String> refNoToNameMap,
		List<TaskBase> tasks, Map<String, String> result) throws ServerException {

    // composed key of each task, refNo >= 10000 means an sda
		for (TaskBase tb : tasks) {
			StringBuilder compose = new StringBuilder();
			for (String refNo : constraintList) {
				String xdaName = refNoToNameMap.get(refNo);
				int refno = -1;
				try {
					// A refNo that is not an integer stops the whole build with a ServerException.
					refno = Integer.parseInt(refNo);
				}catch(Exception ex) {
					throw new ServerException("refNo is invalid!!");
				}
				String xdaValue ="";
				// RefNos from 10000 upward address sda columns by their offset and lower ones
				// address uda columns: "10003" reads sda 3, "5" reads uda 5.
				if (refno >= 10000) {
					int sdaRefNo = refno - 10000;
					xdaValue = tb.getSdaValue(sdaRefNo);
				} else {
					xdaValue = tb.getUdaValue(refno);
				}
				if (compose.length() > 0) {
					compose.append(", ");
				}
				compose.append(makeComposedKey(xdaName, xdaValue));
			}
			String key = compose.toString();
			result.put(key, key);
		}
	}

  /**
   * Joins name and value with a colon, e.g. "Owner" and "u1" give "Owner:u1"; file rows and stored
   * tasks both use this form so their keys can be compared as strings.
   */
  @Override
  // combine into "aa:1" format
  public String makeComposedKey(String xdaName, String xdaValue) {
    return xdaName + ":" + xdaValue;
  }

  /**
   * get all task of input udaSet stored in project, filtered by the user's topic access
   */
  @Override
  public List<TaskBase> getAllTasksByUdaSetWithAccess(Company company, Project proj, User user,
      int udaSet, boolean canManage) {
    // Gets the tasks of the uda set, then lets the topic filter remove, from the very list it is
    // handed, those under topics hidden from the user.
    List lis = getAllTasksByProject(proj, udaSet);
    topicAccessPermissionFilter(company, proj, user, canManage, lis);
    return lis;
  }

  /**
   * get all task of input udaSet stored in project
   */
  @Override
  public List<TaskBase> getAllTasksByProject(Project project, int udaSet) {
    // Uda set 0 comes from the project already in memory; every other set is read from the
    // database. A null project gives an empty list.
    if (project == null) return new ArrayList();
    if (udaSet == 0) {
      return project.getTasks();
    }
    else {
      return loadTasksByProject(project.getProjObjKey(), udaSet);
    }
  }

  /**
   * Uda set 0 tasks from the project object first, then all tasks of the non-default sets listed
   * in AppConstants.
   */
  @Override
  public List<TaskBase> getAllTasksByProject(Project project) {
    List lis = new ArrayList();
    if (project == null) return lis;
    lis.addAll(project.getTasks());
    lis.addAll(getAllTasksOfNonDefaultUdaSetByProjKey(project.getProjObjKey()));
    return lis;
  }

  /**
   * Same combination for one topic: its own task list plus the non-default-set tasks whose parent
   * is the topic key.
   */
  @Override
  public List<TaskBase> getAllTasksByTopic(Topic topic) {
    List lis = new ArrayList();
    if (topic == null) return lis;
    lis.addAll(topic.getTasks());
    lis.addAll(
        getAllTasksOfNonDefaultUdaSetByParentKey(topic.getTopicBase().getProjObjKey(), topic.getTopicObjKey()));
    return lis;
  }

  /**
   * Collects open tasks of the user across the projects the user can see. A ServerException is
   * logged and an empty list returned, so callers never get an exception from here.
   */
  @Override
  public List<TaskBase> getScheduledProjectTasksByUser(Company company, User user) {
    List tasks = new ArrayList();

    // projectIF supplies the projects the user can see, keyed by project key; only tasks of those
    // projects survive findTasksByTaskStatistics.
    try {
      Map objKeyM2ProjBase = projectIF.getObjKeyM2ProjectByUser(company.getCompanyKey(), user);
      tasks = getScheduledProjectTasksByUser(company, user, objKeyM2ProjBase);
    } catch (ServerException e) {
      logger.warn("get scheduled  project tasks fails ! ", e);
    }
    return tasks;
  }

  /**
   * Company-wide version; failures are logged and give an empty list.
   */
  @Override
  public List<TaskBase> getScheduledProjectTasks(Company company) {
    List tasks = new ArrayList();

    try {
      Map objKeyM2ProjBase = projectIF.getObjKeyM2Project(company.getCompanyKey());
      tasks = getScheduledProjectTasks(company, objKeyM2ProjBase);
    } catch (ServerException e) {
      logger.warn("get scheduled project tasks failed!", e);
    }
    return tasks;
  }

  List<TaskBase> getScheduledProjectTasksByUser(Company company, User user,
      Map<Integer, ProjectBase> objKeyM2ProjBase) throws ServerException {
    List taskStatList = statisticsIF.loadTaskStatisticsByUser(company, user.getUserKey());


    return findTasksByTaskStatistics(company, objKeyM2ProjBase,  taskStatList);
  }

  /**
   * Keeps only statistics rows whose project is in the map, is neither closed nor terminated, and
   * whose worker state is not 0, then loads those tasks in one query. Rows for task 11 (open
   * project, worker state 2) and task 12 (closed project) give " AND t.task_obj_key IN (11)". With
   * no row left, no query runs and an empty list is returned.
   */
  private List<TaskBase> findTasksByTaskStatistics(Company company, Map<Integer, ProjectBase> objKeyM2ProjBase,
      List<TaskStatistics> taskStatList) throws ServerException {
    StringBuilder taskObjKeySplitByComma = new StringBuilder();

    for (TaskStatistics stat : taskStatList) {
      if (objKeyM2ProjBase.containsKey(stat.getProjObjKey())
          && !objKeyM2ProjBase.get(stat.getProjObjKey()).isClosedOrTerminated()
          && stat.getWorkerState() != 0) {
        taskObjKeySplitByComma.append(taskObjKeySplitByComma.length() == 0 ? "" : ",")
            .append(stat.getTaskObjKey());
      }
    }

    if (taskObjKeySplitByComma.length() > 0) {
      Literal extraWhere =
          new Literal(" AND t.task_obj_key IN (" + taskObjKeySplitByComma + ")");
      return TaskDao.findTasks(company.getCompanyKey(), extraWhere);
    }
    return new ArrayList<TaskBase>();
  }

  private List<TaskBase> getScheduledProjectTasks(Company company,
      Map<Integer, ProjectBase> objKeyM2ProjBase) throws ServerException {
    // loadAllTaskStatistics is reached through the implementation class, so this cast relies on
    // statisticsIF being a StatisticsIFImpl.
    List taskStatList = ((StatisticsIFImpl) statisticsIF).loadAllTaskStatistics(company.getCompanyKey());
    return findTasksByTaskStatistics(company, objKeyM2ProjBase, taskStatList);
  }

  /**
   * Filters the project's in-memory uda set 0 tasks by direct parent key, so only immediate
   * children are returned, in project order.
   */
  @Override
  public List<TaskBase> getAllTasksByParentKey(Project project, int parentObjKey) {
    List lis = new ArrayList();

    if (project == null) return lis;

    for (TaskBase taskBase : project.getTasks()) {
      if (taskBase.getParentObjKey() == parentObjKey) lis.add(taskBase);
    }
    return lis;
  }

  /**
   * Each supported uda set (0, 2, 3, 4, 6, 7) has its own unique constraint setting on the
   * project; any other set gets an empty string.
   */
  @Override
  public String getUniqueConstraintsByUdaset(int udaSet, ProjectBase proj) {
    String constraints = "";
    if (udaSet == 0) {
      constraints = proj.getUdaSet0UniqueConstraint();
    }
    else if (udaSet == 2) {
      constraints = proj.getUdaSet2UniqueConstraint();
    }
    else if (udaSet == 3) {
      constraints = proj.getUdaSet3UniqueConstraint();
    }
    else if (udaSet == 4) {
      constraints = proj.getUdaSet4UniqueConstraint();
    }
    else if (udaSet == 6) {
      constraints = proj.getUdaSet6UniqueConstraint();
    }
    else if (udaSet == 7) {
      constraints = proj.getUdaSet7UniqueConstraint();
    }
    return constraints;
  }

  /**
   * 取得 uda_set 中 task id 不在 taskIds 的 task Beans
   */
  @Override
  public List<TaskBase> findTasksByTaskIdAndUdaSet(int companyKey,
  		int projObjKey, int uda_set, List<String> taskIds) throws ServerException {

    // Returns tasks of the uda set whose task ID is not in the list. Quotes in IDs are doubled so
    // each ID stays one SQL string literal: IDs A'1 and B give " AND t.task_id NOT in ( 'A''1','B'
    // ) ". A null ID is appended as the text null inside quotes. A null or empty list returns an
    // empty list without querying.
    if (taskIds != null &&  taskIds.size() > 0) {
      StringBuilder sql = new StringBuilder();
      sql.append(" AND t.task_id NOT in ( ");
			for (int i = 0; i < taskIds.size(); i++) {
				String tid = taskIds.get(i);
				if (i > 0) {
					sql.append(",");
				}
				// escape quotes inside the SQL string literal
				sql.append("'").append(tid == null ? null : tid.replace("'", "''")).append("'");
			}
      sql.append(" ) ");
      sql.append(" AND t.uda_set=").append(uda_set);
			return findTasks(projObjKey, sql.toString());
    }
    return new ArrayList<>();
  }

  /**
   * Project-scoped search with empty extra FROM and ORDER parts; extraWhere is placed into the
   * query as raw text.
   */
  @Override
	public List<TaskBase> findTasks(int projObjKey,String extraWhere) {

			return TaskDao.findTasks(projObjKey, new Literal(""), new Literal(extraWhere),
					new Literal(""));
	}

  /**
   * Company-wide search with raw extra conditions. Sorting is only attempted when the condition
   * mentions proj_obj_key and does not pick several uda sets with "uda_set in", because the sort
   * settings belong to one project and one uda set.
   */
  @Override
  public List<TaskBase> findCompanyTasks(int companyKey, String extraWhere)
      throws ServerException {
    List tmpTB = TaskDao.findTasks(companyKey, new Literal(extraWhere));

    // 看看是否要排序
    // 只有在where條件中有掛入projObjKey才行
    if (!tmpTB.isEmpty() && extraWhere.contains("proj_obj_key") == true
        && extraWhere.contains("uda_set in") == false) {
      // 有啟動欄位排序就得排序
      int projObjKey = ((TaskBase) tmpTB.get(0)).getProjObjKey();
      int uda_set = ((TaskBase) tmpTB.get(0)).getUdaSet();
      // The first row decides which project and uda set supply the sort settings; the project is
      // loaded through the company found by key.
      Project proj =
          projectIF.getProject(companyIF.findCompany(companyKey), projObjKey);
      // The default task sort is applied only when the project defines a sorting column for that
      // uda set; otherwise the database order is kept.
      if (proj.getProjectSortInfo().hasSortingColumn(uda_set)) {
        tmpTB = SortUtil.sortTasksByDefault(proj, tmpTB, uda_set);
      }
    }
    return tmpTB;
  }

  /**
   * extraWhere 的寫法需要以 AND 開頭
   */
  @Override
  public List<TaskBase> findTasks(int projObjKey, String extraFrom, String extraWhere) {
    return TaskDao.findTasks(projObjKey, new Literal(extraFrom), new Literal(extraWhere),
        new Literal(""));
  }


	/**
	 * Writes one change-log entry for the task access list, comparing the old task's lists with
	 * the new ones. Each side joins the user list, user group list, sub-team names and
	 * organization names with ", ", skipping any list that is blank or "*". If the user list
	 * itself is "*", that side becomes the localized "all" label, overriding the others.
	 */
	@Override
	public void makeTaskAccessChangeLog(Project project, CtuResourceBundle rb, TaskBase oldTask, String accessList, String userGroupAccessList, String subTeamAccessList, String orgAccessList, StringBuilder log) {
		String allAccessList = "";
		String allOldAccessList = "";
		// The regex "\\*?" matches an empty string or a single asterisk after trimming, so both
		// count as no explicit list.
		if (accessList != null && !accessList.trim().matches("\\*?"))
			allAccessList = accessList;
		if (oldTask.getAccessList() != null && !oldTask.getAccessList().trim().matches("\\*?")) 
			allOldAccessList = oldTask.getAccessList();
		if (userGroupAccessList != null && !userGroupAccessList.trim().matches("\\*?"))
			allAccessList = allAccessList + (allAccessList.equals("") ? "" : ", ") + userGroupAccessList;
		if (oldTask.getUserGroupAccessList() != null && !oldTask.getUserGroupAccessList().trim().matches("\\*?")) 
			allOldAccessList = allOldAccessList + (allOldAccessList.equals("") ? "" : ", ") + oldTask.getUserGroupAccessList();
		if (subTeamAccessList != null && !subTeamAccessList.trim().matches("\\*?"))
			allAccessList = allAccessList + (allAccessList.equals("") ? "" : ", ") + topicIF.makeSubteamString(project, subTeamAccessList);
		if (oldTask.getSubTeamAccessList() != null && !oldTask.getSubTeamAccessList().trim().matches("\\*?")) 
			allOldAccessList = allOldAccessList + (allOldAccessList.equals("") ? "" : ", ") + topicIF.makeSubteamString(project, oldTask.getSubTeamAccessList());
		if (orgAccessList != null && !orgAccessList.trim().matches("\\*?"))
			allAccessList = allAccessList + (allAccessList.equals("") ? "" : ", ") + topicIF.makeOrgString(project.getProjTeam(), orgAccessList);
		if (oldTask.getOrgAccessList() != null && !oldTask.getOrgAccessList().trim().matches("\\*?")) 
			allOldAccessList = allOldAccessList + (allOldAccessList.equals("") ? "" : ", ") + topicIF.makeOrgString(project.getProjTeam(), oldTask.getOrgAccessList());
		// Example: a new user list "*" against old lists "u1" and "g1" logs a change from "u1, g1"
		// to the "all" label.
		if (accessList != null && accessList.trim().matches("\\*"))
			allAccessList = rb.getString("wm.label.access_list_all_yes");
		if (oldTask.getAccessList() != null && oldTask.getAccessList().trim().matches("\\*")) 
			allOldAccessList = rb.getString("wm.label.access_list_all_yes");
		LogUtil.makeChangeLog(log, rb.getString("wm.label.task_access_list"), allOldAccessList, allAccessList, rb, true);
	
	}


	/**
	 * Returns the path from the project down to the object for non-default uda set tasks and for
	 * documents, as a list of maps with TYPE and NAME. Tasks of uda set 0 and keys that are
	 * neither a Task nor a document give null.
	 */
	@Override
	public List get234PathOf234TaskOrParentKeyOfDoc(Company company, int objKey) throws ServerException {
		TaskBase taskBase = null;
		Doc doc = null;
		Object object = objIF.getObject(company, objKey);
		// An object found by objIF that is not a Task ends the lookup with null; only when objIF
		// finds nothing is the key tried as a document.
		if(object != null){
			if(object instanceof Task)
				taskBase = ((Task)object).getTaskBase();
			else		
				 return null;
		}else{
			object = docIF.getDoc(company, objKey);
			if(object == null){				
				logger.warn("~accident~ objKey is not expect , objKey:" + objKey);
				return null;
			}
			doc = (Doc)object;
		}
		boolean isTask = false;
		if(taskBase == null && doc == null) return null;
		if(taskBase != null)
			isTask = true;
		if(isTask && taskBase.getUdaSet() == 0)
			return null;
		// For a task the walk starts at the task key, so the task itself becomes the last element;
		// for a document it starts at the document's parent, so the document is not in the path.
		// Example: a uda set 2 task under topic T in project X returns [PROJECT X, TOPIC T, TASK2
		// with the task name].
		List listPathText = new ArrayList();
		Object obj = null;
		// The loop ends on reaching a project (type 1), or with null when an ancestor cannot be
		// loaded. Every task and topic above the start is visited on the way.
		while(true){
			int nParentKey = 0;
			HashMap node = new HashMap();
			if(obj == null){
				if(isTask)
					nParentKey = taskBase.getTaskObjKey();
				else nParentKey = doc.getParentObjKey();
			}else{
				int nObjType = ObjIFImpl.getObjType(obj);
				if(nObjType == 3){ // task
					nParentKey =  ((Task)obj).getTaskBase().getParentObjKey();
					node.put("TYPE", "TASK" + ((Task)obj).getTaskBase().getUdaSet());
					TaskBase nowTaskBase = ((Task)obj).getTaskBase();
					node.put("NAME", getTaskSummaryByIndexKey(nowTaskBase));
				}else if(nObjType == 2){ // topic
					nParentKey = ((Topic)obj).getTopicBase().getParentObjKey();
					node.put("TYPE", "TOPIC");
					node.put("NAME", ((Topic)obj).getTopicBase().getTopicSummary());
				}else if(nObjType == 1){ // project
					nParentKey = ((Project)obj).getProjObjKey();
					node.put("TYPE", "PROJECT");
					node.put("NAME", ((Project)obj).getProjBase().getProjName());
				}
				listPathText.add(node);
				if(nObjType == 1){
					// reached the project: return the path from the project down
					List listPathTextForUDA234 = new ArrayList();
					for(int i =listPathText.size() -1; i >= 0; i--)
						listPathTextForUDA234.add(listPathText.get(i));
					return listPathTextForUDA234;	
				}
			}
			// Each step fetches the next ancestor from objIF; an object of an unlisted type adds
			// an empty map and leaves the next key at 0.
			obj = objIF.getObject(company, nParentKey);
			if(obj == null)
				return null;
		}
	}


	/**
	 * Produces the new sibling order after inserting a task behind afterThisTask. The result holds
	 * two comma-terminated strings under the keys taskKeyList and seq_no, the same names
	 * defineTasksSequence reads from the form. Siblings come from the parent object according to
	 * its type (project, topic or task).
	 */
	@Override
	public HashMap prepareForTaskOrder(Company company, ProjectPath pp, Task newArrivalTask, int afterThisTask)
			throws ServerException {
		HashMap result = new HashMap();
		int parentKey = newArrivalTask.getTaskBase().getParentObjKey();
		List tasks=null;
		Object parent = objIF.getObject(company,parentKey);
		int parentType =ObjIFImpl.getObjType(parent);
		switch (parentType) {
		case 1: // project
			tasks = ((Project) parent).getTasks();
			break;
		case 2: // topic
			tasks = ((Topic) parent).getTasks();
			break;
		case 3: // task
			tasks = ((Task) parent).getTasks();
			break;
		default:
			break;
		}
		// The moving task is skipped at its old position and emitted right after afterThisTask.
		// Siblings 4, 5, 6, moving task 9 and afterThisTask 5 give taskKeyList "4,5,9,6," and
		// seq_no "1,2,3,4,". If afterThisTask is not a sibling, the moving task does not appear at
		// all.
		int sequence=1;
		StringBuilder taskKeyList = new StringBuilder();
		StringBuilder seq_no = new StringBuilder();
		for(Object o : tasks){
			TaskBase task = (TaskBase)o;
			int taskKey = task.getTaskObjKey();
			if(taskKey==newArrivalTask.getTaskObjKey())
				continue;
			if(taskKey==afterThisTask){
				taskKeyList.append(taskKey);
				taskKeyList.append(",");
				seq_no.append(sequence);
				seq_no.append(",");
				sequence++;
				taskKeyList.append(newArrivalTask.getTaskObjKey());
				taskKeyList.append(",");
				seq_no.append(sequence);
				seq_no.append(",");
				sequence++;
			}else{
				taskKeyList.append(taskKey);
				taskKeyList.append(",");
				seq_no.append(sequence);
				seq_no.append(",");
				sequence++;
			}
		}
		result.put("taskKeyList", taskKeyList.toString());
		result.put("seq_no", seq_no.toString());
		return result;
	}


	/**
	 * Groups milestone tasks by planned finish in a TreeMap, so keys come out in ascending order.
	 * Only milestones that are not archived and have a planned finish above 0 are included. Each
	 * entry map holds the name, the planned finish formatted and as int text, and the actual
	 * finish in both forms when it is above 0.
	 */
	@Override
	public Map<Integer, List<Map>> getIsMilestoneBaseValueMap(Project proj) {
		Map<Integer, List<Map>> milestoneBaseTreeMap = new TreeMap<Integer, List<Map>>();


		// The loop reads the project's in-memory uda set 0 tasks, so milestones of other uda sets
		// never appear.
		for(TaskBase taskBase : proj.getTasks()){
			if(taskBase.isMilestone() && !taskBase.isArchived() && taskBase.getPlannedFinish() > 0){
				int planEndDate = taskBase.getPlannedFinish();
				List<Map> isMilestoneTaskBaseList = null;
				if(milestoneBaseTreeMap.containsKey(planEndDate)){
					isMilestoneTaskBaseList = milestoneBaseTreeMap.get(planEndDate);
				}else{
					isMilestoneTaskBaseList = new ArrayList<Map>();
					milestoneBaseTreeMap.put(planEndDate, isMilestoneTaskBaseList);
				}
				Map valueMap = new HashMap();
				valueMap.put("milestone", taskBase.getName());

				// A finish value CtuDate cannot convert leaves both text forms empty instead of
				// failing the whole map.
				try{
					valueMap.put("plan", new CtuDate(planEndDate).toString());
					valueMap.put("plan_int", String.valueOf(planEndDate));
				}catch(Exception e){
					valueMap.put("plan", "");
					valueMap.put("plan_int", "");
				}

				// The actual-finish entries are left out entirely when the value is 0 or less,
				// rather than stored empty.
				int actualEndDate = taskBase.getActualFinish();
				if(actualEndDate > 0){
					try{
						valueMap.put("actual", new CtuDate(actualEndDate).toString());
						valueMap.put("actual_int", String.valueOf(actualEndDate));
					}catch(Exception e){
						valueMap.put("actual", "");
						valueMap.put("actual_int", "");
					}
				}
				isMilestoneTaskBaseList.add(valueMap);
			}
		}
		return milestoneBaseTreeMap;
	}

	/**
	 * Turns the grouped milestones into beans labelled "#1", "#2" and so on, in ascending planned
	 * finish and, within one date, in project task order. Every planned finish key and every
	 * parseable actual finish is added to milestoneDateSet for the caller.
	 */
	@Override
	public List<MilestoneBean> getMilestoneBeanList(Project proj, Set<Integer> milestoneDateSet)throws ServerException {
		List<MilestoneBean> milestoneBeanList = new ArrayList<MilestoneBean>();

		Map<Integer, List<Map>> milestoneBaseTreeMap = getIsMilestoneBaseValueMap(proj);
		Set<Integer> keySet = milestoneBaseTreeMap.keySet();
		int cont = 1;
		milestoneDateSet.addAll(keySet);
		for(int key : keySet){
			List<Map> milestoneBaseTableList = milestoneBaseTreeMap.get(key);
			for(Map milestoneBaseTable : milestoneBaseTableList){
				milestoneBaseTreeMap.get(key);
				if(milestoneBaseTable != null){
					String milestone = (String) milestoneBaseTable.get("milestone");

					String plan = (String) milestoneBaseTable.get("plan_int");
					String actual = (String) milestoneBaseTable.get("actual_int");
					// Milestones without an actual finish have no actual_int entry;
					// Integer.valueOf(null) then throws NumberFormatException, which is swallowed,
					// so only real actual dates reach the set.
					try{
						milestoneDateSet.add(Integer.valueOf(actual));
					}catch(Exception e){}

					MilestoneBean milestoneBean = new MilestoneBean();
					milestoneBean.setLabel("#"+String.valueOf(cont));
					milestoneBean.setMilestone(milestone);
					milestoneBean.setActual(actual);
					milestoneBean.setPlan(plan);
					milestoneBeanList.add(milestoneBean);
					cont++;
				}
			}
		}
		return milestoneBeanList;
	}

	/**
	 * For non-default task-level uda sets, keeps only the move targets the project allows for that
	 * set; other uda sets get the list back unchanged. Entries shorter than four elements are the
	 * project entry added by showMoveTaskTreeList.
	 */
	@Override
	public List<List<Object>> treeTargetTypeFilter(ProjectBase projBase, List<List<Object>> showTreeList, int udaSet) {
		if (!ProjUda.isNonDefaultUdaSetOfTaskLevel(udaSet))
			return showTreeList;
		List<List<Object>> result = new ArrayList<List<Object>>();
		boolean allowProject = projBase.isUdaSetValidOnProjLevel(udaSet); 
		boolean allowTopic = projBase.isUdaSetValidOnTopicLevel(udaSet);
		boolean allowTask = projBase.isUdaSetValidOnTaskLevel(udaSet);
		boolean allowWorkPackage = projBase.isUdaSetValidOnWorkPackage(udaSet);
		for (List<Object> target: showTreeList) {
			if (target.size() < 4) { // Project
				if (allowProject)
					result.add(target);
				continue;
			}
			WorkPackage wp = (WorkPackage)target.get(3);
			switch (ObjIFImpl.getObjBaseType(wp)) {
			// A topic that holds tasks passes when work packages are allowed for the set;
			// otherwise, and for topics without tasks, it passes when topics are allowed.
			case 2: // Work package
				TopicBase tb = (TopicBase)wp;
				if (tb.hasTask() && allowWorkPackage) {
					result.add(target);
				}
				else {
					if (allowTopic)
						result.add(target);
				}
				break;
			case 3: // task
				if (allowTask)
					result.add(target);
				break;
			default:
				break;
			}
		}
		return result;
	}

	/**
	 * Decides whether a task of the uda set may be placed under the given parent: projects (type
	 * 1) and tasks (type 3) by the project's per-level flags, topics (type 2) by the topic flag
	 * when the topic holds no task or by the work-package flag when it does. A missing topic and
	 * any other type give false.
	 */
	@Override
	public boolean isMoveableParent(ProjectBase projBase, Company company, int udaSet, int parentKey, int parentType) throws ServerException {
		boolean allowProject = projBase.isUdaSetValidOnProjLevel(udaSet);
		boolean allowTopic = projBase.isUdaSetValidOnTopicLevel(udaSet);
		boolean allowTask = projBase.isUdaSetValidOnTaskLevel(udaSet);
		boolean allowWorkPackage = projBase.isUdaSetValidOnWorkPackage(udaSet);
		if (allowProject && parentType == 1) // project
			return true;
		if (allowTask && parentType == 3) // task
			return true;
		if (parentType == 2) { // topic
			Topic topic = topicIF.getTopic(company, parentKey);
			if (topic == null)
				return false;
			TopicBase topicBase = topic.getTopicBase();
			if (!topicBase.hasTask())
				return allowTopic;
			return allowWorkPackage;
		}

		return false;
	}


	/**
	 * Only three-tier projects and uda set 0 tasks use the stored parent-archived state;
	 * everything else reports false.
	 */
	@Override
	public boolean isParentArchivedOfZeroUdaSetTask(Project project, TaskBase _taskBase) {
		if(project.getProjBase().isThreeTier() && _taskBase.getUdaSet() == 0)
			return _taskBase.isParentArchived();
		return false;
	}


	@Override
	public List<TaskBase> loadScheduleActivities(Company company, int projObjKey, int parentKey, ScheduleDraft scheduleDraft) throws ServerException{
		return loadScheduleActivities(company,projObjKey,parentKey,null,scheduleDraft);
	}

	/**
	 * Loading by project is chosen when the parent key equals the project key. A draft that is not
	 * the current one reads the draft's stored activities; otherwise the live uda set 0 tasks are
	 * read.
	 */
	private List<TaskBase> loadScheduleActivities(Company company, int projObjKey, int parentObjKey, List<String> parentKeys, ScheduleDraft scheduleDraft) throws ServerException{
		List<TaskBase> taskBasesList = null;
		boolean loadActivitiesByProject = projObjKey==parentObjKey;
		if(scheduleDraft!=null && !scheduleDraft.isCurrent()){
			taskBasesList = loadScheduleActivities(parentObjKey, projObjKey, scheduleDraft.getDraftKey(), parentKeys,loadActivitiesByProject);
		}else{

			taskBasesList = loadStandardTasks(company, projObjKey,parentObjKey,parentKeys,loadActivitiesByProject);
		}
		return taskBasesList;
	}


	/**
	 * Precedence is explicit parent keys, then the whole project, then a single positive parent
	 * key; with none of these an empty list is returned. Only uda set 0 tasks are read.
	 */
	private List<TaskBase> loadStandardTasks(Company company, int projObjKey, int parentKey, List<String> parentKeys,boolean loadActivitiesByProject){
		List<TaskBase> taskBasesList = new ArrayList<TaskBase>();
		if(parentKeys!=null && parentKeys.size()>0){
			taskBasesList = findTaskListByParentKeys(company.getCompanyKey(), projObjKey, parentKeys);
		}else if(loadActivitiesByProject){
			taskBasesList = loadTasksByProject(projObjKey,0);
		}else if(parentKey>0){
			taskBasesList = loadTasksByParent(parentKey,0);
		}
		return taskBasesList;
	}

	@Override
	public List<ScheduleDraft> loadScheduleDraftForBaseLine(int companyKey, int projObjKey){
		return loadScheduleDraftForBaseLine(companyKey,projObjKey,false);
	}

	/**
	 * Keeps baseline drafts and, when isIncludeArchived is set, archived drafts of any type,
	 * because archived drafts skip the baseline test. Non-archived drafts that are not baselines
	 * are always removed.
	 */
	@Override
	public List<ScheduleDraft> loadScheduleDraftForBaseLine(int companyKey, int projObjKey, boolean isIncludeArchived){
		List<ScheduleDraft> result = TaskDao.loadScheduleDrafts(companyKey, projObjKey);
		for(Iterator<ScheduleDraft> it = result.iterator();it.hasNext();){
			ScheduleDraft sd = it.next();
			// The continue sends every archived draft past the baseline test, so for them only the
			// include flag matters.
			if(sd.isArchived()){
				if(!isIncludeArchived)	it.remove();
				continue;
			}
			if(!sd.isBaseline())	it.remove();
		}

		return result;
	}

	@Override
	public List<ScheduleDraft> loadScheduleDrafts(int companyKey, int projObjKey){
		return TaskDao.loadScheduleDrafts(companyKey, projObjKey);
	}

	/**
	 * Returns the first draft, in the order TaskDao supplies them, that has a state instance above
	 * 0 and version type "B"; null when none does.
	 */
	@Override
	public ScheduleDraft loadLatestScheduleDrafts(int companyKey, int projObjKey){
		List<ScheduleDraft>scheduleDraftList = TaskDao.loadScheduleDrafts(companyKey, projObjKey);
		for(ScheduleDraft scheduleDraft : scheduleDraftList){
			if(scheduleDraft.getStateInstanceKey()>0&&scheduleDraft.getVersionType().equals("B"))return scheduleDraft;
		}

		return null;
	}
	/**
	 * Searches the non-archived baseline drafts for the one flagged as the latest baseline
	 * version; null when there is none.
	 */
	@Override
	public ScheduleDraft getLatestBaseLineScheduleDraft(int companyKey, int projObjKey){
		List<ScheduleDraft> all = loadScheduleDraftForBaseLine(companyKey, projObjKey);
		if(all!=null){
			for(ScheduleDraft sd : all){
				if(sd.isTheLatestBaselineVersion())
					return sd;
			}
		}

		return null;
	}

	/**
	 * No current draft row makes the DAO throw EmptyResultDataAccessException, which is turned
	 * into null.
	 */
	@Override
	public ScheduleDraft getCurrentScheduleDraft(int companyKey, int projObjKey){
		try{
			return TaskDao.getCurrentScheduleDraft(companyKey,projObjKey);
		}catch (EmptyResultDataAccessException e){
			return null;
		}
	}

	/**
	 * Archived drafts are hidden unless canShowArchived is true; a missing draft, whether returned
	 * as null or thrown as EmptyResultDataAccessException, gives null.
	 */
	@Override
	public ScheduleDraft getScheduleDraft(int companyKey, int projObjKey, int draftKey, boolean canShowArchived){

		try{
			ScheduleDraft scheduleDraft = TaskDao.loadScheduleDraft(companyKey,projObjKey,draftKey);
			if(scheduleDraft==null||(scheduleDraft.isArchived()&&(!canShowArchived))) return null;
			return scheduleDraft;

		}catch (EmptyResultDataAccessException e){
			return null;
		}


	}


	/**
	 * A non-null parentKeys list wins even when empty, and then yields an empty list; otherwise
	 * the project flag chooses between the whole project and the single parent.
	 */
	@Override
	public List<TaskBase> loadScheduleActivities(int parentObjKey, int projObjKey, int draftKey, List<String> parentKeys,
			boolean loadActivitiesByProject) {
        List<TaskBase> list;
        if (parentKeys != null) {
            list = this.loadScheduleActivitiesByParents(projObjKey, draftKey, parentKeys);
        } else {
            if (loadActivitiesByProject) {
                list = this.loadScheduleActivitiesByProject(projObjKey, draftKey);
            } else {
            	list = this.loadScheduleActivitiesByParent(parentObjKey, draftKey);
            }
        }
        return list;
	}

	@Override
	public List<TaskBase> loadScheduleActivitiesByParent(int parentObjKey, int draftKey) {
        return TaskDao.loadScheduleActivitiesByParent(parentObjKey, draftKey);
	}
	
    /**
     * A draft other than the current one reads its stored activities; a null draft or the current
     * draft reads the live uda set 0 tasks.
     */
    @Override
    public List<TaskBase> loadScheduleActivitiesByProject(Company company, int projObjKey, ScheduleDraft scheduleDraft) {
        List<TaskBase> taskList = null;
        
        if (scheduleDraft != null && !scheduleDraft.isCurrent()) {
            taskList = this.loadScheduleActivitiesByProject(projObjKey, scheduleDraft.getDraftKey());
        } else {
            taskList = this.loadTasksByProject(projObjKey, 0);
        }
        
        return taskList;
    }

    @Override
    public List<TaskBase> loadScheduleActivitiesByProject(int projObjKey, int draftKey) {
        return TaskDao.loadScheduleActivitiesByProject(projObjKey, draftKey);
    }

    /**
     * Unlike the Company overload, a null draft gives an empty list, and the current draft returns
     * the project's in-memory tasks rather than querying.
     */
    @Override
    public List<TaskBase> loadScheduleActivitiesByProject(Project proj, ScheduleDraft scheduleDraft) {
        List<TaskBase> taskList = null;
        if (proj == null || scheduleDraft == null) {
            taskList = new ArrayList<>();
        } else if (!scheduleDraft.isCurrent()) {
            taskList = this.loadScheduleActivitiesByProject(proj.getProjObjKey(), scheduleDraft.getDraftKey());
        } else {
            taskList = proj.getTasks();
        }
        return taskList;
    }
	
    /**
     * Builds an IN list of parent keys for the draft's activities. Only trimmed values made of an
     * optional minus sign and digits are written; anything else becomes NULL, which never equals a
     * key in SQL. ["12", " 7 ", "x"] gives " AND t.parent_obj_key in (12,7,NULL)". An empty or
     * null list returns an empty list without a query.
     */
    @Override
    public List<TaskBase> loadScheduleActivitiesByParents(int projObjKey, int draftKey,
            List<String> parentObjKeysList) {
        if (parentObjKeysList == null || parentObjKeysList.isEmpty()) {
            return new ArrayList<TaskBase>();
        }

        StringBuilder whereQuery = new StringBuilder();

        Iterator<String> it = parentObjKeysList.iterator();
        whereQuery.append(" AND t.parent_obj_key in (");
        while (it.hasNext()) {
            String value = it.next();
            // only numeric keys are written into the query text
            whereQuery.append(value != null && value.trim().matches("-?\\d+") ? value.trim() : "NULL");
            if (it.hasNext()) {
                whereQuery.append(",");
            }
        }
        whereQuery.append(")");
        Literal literal = new Literal(whereQuery.toString());
           
        return TaskDao.findScheduleActivities(projObjKey, draftKey, literal);
    }

    @Override
    @Transactional
    public int createScheduleDraft(int companyKey, Project project, String versionType, int processInstanceKey, int stateInstanceKey, String beingVerifiedFlag) {
        int draftKey = 0;
        int version = 1;

        int projObjKey = project.getProjObjKey();
        ProjectBase projBase = project.getProjBase();
        // The new draft records the project's planned start and finish and its status day, each
        // passed as its CtuDate.getYYYYMMDD value.
        CtuDate statusDate = projBase.getStatusDay();
        CtuDate projStartDate = projBase.getPlannedStartDay();
        CtuDate projFinishDate = projBase.getPlannedFinishDay();

        draftKey = this.genKey.genKey("schedule_draft_key");

        //version is sequence per version and version type
        version = this.TaskDao.getNextVersionOfScheduleDraft(companyKey, projObjKey, versionType);
        this.TaskDao.createScheduleDraft(companyKey, projObjKey, draftKey, version, versionType, projStartDate.getYYYYMMDD(), projFinishDate.getYYYYMMDD(), statusDate.getYYYYMMDD(),
                processInstanceKey, stateInstanceKey, beingVerifiedFlag);

        return draftKey;
    }

    // current schedule draft: version 0, type "C", dated today
    @Override
    @Transactional
    public int createCurrentScheduleDraft(int companyKey, ProjectBase projBase) {
        int draftKey = 0;

        int projObjKey = projBase.getProjObjKey();
        CtuDate statusDate = new CtuDate();
        statusDate.setToToday();
        CtuDate projStartDate = projBase.getActualStartDay();
        CtuDate projFinishDate = projBase.getActualFinishDay();

        draftKey = this.genKey.genKey("schedule_draft_key");

        this.TaskDao.createScheduleDraft(companyKey, projObjKey, draftKey, 0, "C", projStartDate.getYYYYMMDD(), projFinishDate.getYYYYMMDD(), statusDate.getYYYYMMDD(),
                0, 0, "N");

        return draftKey;
    }

    @Override
    @Transactional
    public int createBaselineScLog(int companyKey, int projObjKey, int draftKey, int lastAuditedBy,
            String reason, CtuResourceBundle rb, String type) throws ServerException {
        //log
        List<String> logItem = new ArrayList<>();
        logItem.add(rb.getString("wm.label.execute_action") + ":" + rb.getString("wm.label.save_as_baseline"));
        logItem.add(rb.getString("wm.label.gantt_why_change") + ":" + reason.trim());
        StringBuilder log = new StringBuilder();
        for (String item : logItem) {
            LogUtil.addLogMsg(log,item);
        }

        //createScLog and save schedule task
        String logShortData = reason.trim();
        String logLongData = log.toString();
        return this.createSCLog(companyKey, projObjKey, draftKey, 0, lastAuditedBy, type, logShortData, logLongData);
    }

    @Override
    @Transactional
    public void createScheduleActivity(int companyKey, int projObjKey, int taskObjKey, int draftKey,
            int planStart, int planFinish, int duration, String isMilestoneFlag) {
        this.TaskDao.createScheduleActivity(companyKey,
                projObjKey,
                taskObjKey,
                draftKey,
                planStart,
                planFinish,
                duration,
                isMilestoneFlag);
    }

    @Override
    @Transactional
    public void archiveScheduleDraft(int companyKey, int projObjKey, int draftKey) {
        this.TaskDao.archiveScheduleDraft(companyKey, projObjKey, draftKey);
    }

    @Override
    public int copyScheduleDraftToFormalTask(Company company, ProjectBase projBase, int scheduleDraftKey) throws ServerException {    
        int draftKey = 0;
        ScheduleDraft scheduleDraft = this.getScheduleDraft(company.getCompanyKey(), projBase.getProjObjKey(),
                scheduleDraftKey, false);
        draftKey = this.copyScheduleDraftToFormalTask_draft2LatestFundamental(company, projBase, scheduleDraft);
        this.copyScheduleDraftToFormalTask_backupCurrentLatestFundamentalActivities(company, projBase.getProjObjKey(),
                draftKey);
        return draftKey;
    }
    
    @Transactional
    private int copyScheduleDraftToFormalTask_draft2LatestFundamental(Company company, ProjectBase project, ScheduleDraft scheduleDraft) throws ServerException {
        int companyKey = company.getCompanyKey();
        int projObjKey = scheduleDraft.getProjObjKey();
        List<TaskBase> allTask = this.loadScheduleActivities(company, projObjKey, projObjKey, scheduleDraft);
        if(allTask != null && allTask.size() > 0) {
            for(TaskBase taskBase : allTask) {
                this.TaskDao.setTaskScheduleForPlanning(taskBase.getTaskObjKey(), taskBase.getSda0(), taskBase.getSda1(),
                        taskBase.getSda6());
                this.TaskDao.markTaskWithoutPredecessor(taskBase.getTaskObjKey());
                this.objIF.removeCachedObject(company.getCompanyKey(), taskBase.getParentObjKey());
            }
        }

        // create the next baseline draft
        int draftKey = this.genKey.genKey("schedule_draft_key");
        String draftType = "B";
        int version = this.TaskDao.getNextVersionOfScheduleDraft(companyKey, projObjKey, draftType);
        this.TaskDao.createScheduleDraft(companyKey, projObjKey, draftKey, version, draftType,
                project.getProjStart().getYYYYMMDD(), project.getProjFinish().getYYYYMMDD(),
                project.getStatusDayVal(), 0, 0, "N");
        return draftKey;
    }
    
    @Transactional
    private void copyScheduleDraftToFormalTask_backupCurrentLatestFundamentalActivities(Company company,
            int projObjKey, int copyToDraftKey) throws ServerException {
        if (copyToDraftKey <= 0) {
            // nothing to back up
            return;
        }
        // back up all current activities into the given draft
        List<TaskBase> allCurTask = this.loadTasksByProject(projObjKey, 0);
        for (TaskBase curTask : allCurTask) {
            int durationVal = 0;
            this.TaskDao.createScheduleActivity(company.getCompanyKey(),
                    projObjKey,
                    curTask.getTaskObjKey(),
                    copyToDraftKey,
                    curTask.getStart().getYYYYMMDD(),
                    curTask.getFinish().getYYYYMMDD(),
                    durationVal,
                    curTask.getIsMilestoneFlag());
        }
    }

    @Override
    @Transactional
    public int createSCLog(int companyKey, int projObjKey, int draftKey, int processInstanceKey,
            int createdBy, String scLogType, String logShortData, String logLongData) {
        int retKey = 0;
        {
            retKey = this.genKey.genKey("mod_log");
            this.SCLogDao.createSCLog(companyKey,
                    projObjKey,
                    draftKey,
                    processInstanceKey,
                    retKey,
                    createdBy,
                    scLogType,
                    logShortData,
                    logLongData);
        }
        return retKey;
    }

    @Override
    @Transactional
    public int createSCLogAttachment(FormSetting<FormBean> formSet, Company company, int projObjKey, int parentObjKey,
            UploadedFile uFile) throws ServerException {
        int retKey = -1;
        if (uFile == null) {
            return retKey;
        }
        try {
            retKey = Integer.parseInt(uFile.getFile().getName());
        } catch (NumberFormatException ne) {
            logger.debug("Fail to parse String to int", ne);
        }

        String desc = "";
        if (formSet != null) {
            desc = formSet.getValue("desc");
        }
        {
            this.SCLogDao.createSCLogAttachment(
                    company.getCompanyKey(),
                    projObjKey,
                    retKey,
                    parentObjKey,
                    (int) uFile.getFileSize(),
                    desc,
                    uFile.getOriginalFileName(),
                    uFile.getFileType());
        }
        return retKey;
    }

    @Override
    public List<SCLog> loadSCLogsByScheduleDraft(int projObjKey, int draftKey, String type) {
        List<SCLog> scLogsList = this.loadSCLogsByScheduleDraft(projObjKey, draftKey);
        
        if (scLogsList != null && scLogsList.size() > 0) {
            Iterator<SCLog> it = scLogsList.iterator();
            while (it.hasNext()) {
                SCLog scLog = it.next();
                if ("B".equals(type)) {
                    if (!scLog.isBaselineChangeLog()) {
                        it.remove();
                    }
                } else if ("P".equals(type)) {
                    if (!scLog.isProgressChangeLog()) {
                        it.remove();
                    }
                }
            }
        }
        return scLogsList;
    }

    @Override
    public List<SCLog> loadSCLogsByProject(int projObjKey, String type) {
        List<SCLog> scLogsList = SCLogDao.loadSCLogsByProjectObjKey(projObjKey);
        return scLogsList.stream().filter(scLog -> scLog.getScLogType().equals(type))
                .collect(Collectors.toList());
    }

    @Override
    public List<SCLog> loadSCLogsByScheduleDraft(int projObjKey, int draftKey) {
        return SCLogDao.loadSCLogsByScheduleDraft(projObjKey, draftKey);
    }

    @Override
    public List<SCLog> loadSCLogByProcessInstance(int projObjKey, int processInstanceKey) {
        return SCLogDao.loadSCLogsByProcessInstance(projObjKey, processInstanceKey);
    }

    @Override
    public SCLogAttachment getSCLogAttachment(int attachObjKey) {
        return SCLogDao.loadSCLogAttachment(attachObjKey);
    }


	@Override
	public List<Integer> getTaskBaseKeyList(final Collection<TaskBase> taskBaseList) {
		final List<Integer> taskKeyList = new ArrayList<Integer>();
		if (taskBaseList != null) {
			for (final TaskBase taskBase : taskBaseList) {
				if (taskBase != null) {
					taskKeyList.add(Integer.valueOf(taskBase.getTaskObjKey()));
				}
			}
		}
		return taskKeyList;
	}

	@Override
	public Map<Integer, TaskBase> getTaskBaseMapByObjKey(final Collection<TaskBase> taskBaseList) {
		final Map<Integer, TaskBase> taskBaseObjKeyMap = new HashMap<Integer, TaskBase>();
		if (taskBaseList != null) {
			for (final TaskBase taskBase : taskBaseList) {
				if (taskBase != null) {
					taskBaseObjKeyMap.put(taskBase.getTaskObjKey(), taskBase);
				}
			}
		}
		return taskBaseObjKeyMap;
	}

	@Override
	public Map<Integer, TaskBase> getTaskBaseMapByObjKey(final Project proj, final int udaSet) {
		return getTaskBaseMapByObjKey(getAllTasksByProject(proj, udaSet));
	}

	@Override
	public Map<Integer, List<TaskBase>> getTaskBaseMapByParentKey(final Project proj, final int udaSet) {
		return getTaskBaseMapByParentKey(getAllTasksByProject(proj, udaSet));
	}

	@SuppressWarnings("unchecked")
	@Override
	public Map<Integer, List<TaskBase>> getTaskBaseMapByParentKey(final Collection<TaskBase> taskBaseList) {
		final MultiValueMap taskBaseParentKeyMap = new MultiValueMap();
		if (taskBaseList != null) {
			for (final TaskBase taskBase : taskBaseList) {
				if (taskBase != null) {
					taskBaseParentKeyMap.put(taskBase.getParentObjKey(), taskBase);
				}
			}
		}
		return taskBaseParentKeyMap;
	}

	@Override
	@Deprecated
	public String getTaskSummaryByIndexKey(final TaskBase taskBase) {
		String ret = "";
		if (taskBase != null) {
			ret = taskBase.getName();
		}
		return ret;
	}

	@Override
	public Map<String, String> getAllTaskSummaryMapByIndexKey(final Project proj, final int udaSet)
			throws ServerException {
		final Map<String, String> result = new HashMap<String, String>();
		if (proj != null) {
			final List<TaskBase> taskBaseList = getAllTasksByProject(proj, udaSet);
			if (taskBaseList != null) {
				for (final TaskBase taskBase : taskBaseList) {
					result.put(String.valueOf(taskBase.getTaskObjKey()), getTaskSummaryByIndexKey(taskBase));
				}
			}
		}
		return result;
	}

	@Override
	public String getFormattedTaskBiaValue(final Project proj, final User user, final WorkPackage workPackage,
			final int columnRefNo, final Map<String, UserBrief> allUserBriefMapByID, String newColumnValue) {
		final CtuResourceBundle rb = user.getResourceBundle();
		final ProjBia projBia = proj.getProjBia();
		final BiaDef biaDef = projBia.getBiaDef(columnRefNo);
		String columnResultValue = "";
		if (newColumnValue == null) {
			return columnResultValue;
		}
		try {
			if (columnRefNo == 1044) {
				// MSProject 上的predecessor
				TaskDependencyCollection taskDependencyCollection = null;
				if (workPackage != null && workPackage.getWorkPackageType() == 3
						&& (taskDependencyCollection = ((TaskBase) workPackage).getTaskDependencyCollection()) != null) {
					final TaskDependencySlice dependencySlice = taskDependencyCollection.getDependenciesAsDependant();
					if (dependencySlice != null) {
						final StringBuilder sb = new StringBuilder();
						for (final TaskDependency taskDependency : dependencySlice.toArray()) {
							if (taskDependency != null) {
								final TaskBase dependencyTaskBase = proj
										.getTaskByTaskObjKey(taskDependency.getDependantObjKey());
								if (dependencyTaskBase != null) {
									final String serialNo = proj.getWBSCodeByObjKey(dependencyTaskBase.getTaskObjKey());
									if (serialNo != null) {
										sb.append(serialNo);
										sb.append(" ");
									}
									sb.append(getTaskSummaryByIndexKey(dependencyTaskBase));
									sb.append(" ");
									switch (taskDependency.getConstraintType()) {
									case 0: {
										sb.append("FS ");
										break;
									}
									case 1: {
										sb.append("SS ");
										break;
									}
									case 2: {
										sb.append("FF ");
										break;
									}
									case 3: {
										sb.append("SF ");
										break;
									}
									}
									sb.append(taskDependency.getLag());
									sb.append(",");
								}
							}
						}
						final int sbSize = sb.length();
						if (sbSize > 0) {
							sb.deleteCharAt(sbSize - 1);
						}
						columnResultValue = sb.toString();
					}
				}
			} else if (columnRefNo == 1045) {
				// MSProject 上的successor
				TaskDependencyCollection taskDependencyCollection = null;
				if (workPackage != null && workPackage.getWorkPackageType() == 3
						&& (taskDependencyCollection = ((TaskBase) workPackage).getTaskDependencyCollection()) != null) {
					final TaskDependencySlice dependencySlice = taskDependencyCollection.getDependenciesAsDependee();
					if (dependencySlice != null) {
						final StringBuilder sb = new StringBuilder();
						for (final TaskDependency taskDependency : dependencySlice.toArray()) {
							if (taskDependency != null) {
								final TaskBase dependencyTaskBase = proj
										.getTaskByTaskObjKey(taskDependency.getTaskObjKey());
								if (dependencyTaskBase != null) {
									final String serialNo = proj.getWBSCodeByObjKey(dependencyTaskBase.getTaskObjKey());
									if (serialNo != null) {
										sb.append(serialNo);
										sb.append(" ");
									}
									sb.append(getTaskSummaryByIndexKey(dependencyTaskBase));
									sb.append(" ");
									switch (taskDependency.getConstraintType()) {
									case 0: {
										sb.append("FS ");
										break;
									}
									case 1: {
										sb.append("SS ");
										break;
									}
									case 2: {
										sb.append("FF ");
										break;
									}
									case 3: {
										sb.append("SF ");
										break;
									}
									}
									sb.append(taskDependency.getLag());
									sb.append(",");
								}
							}
						}
						final int sbSize = sb.length();
						if (sbSize > 0) {
							sb.deleteCharAt(sbSize - 1);
						}
						columnResultValue = sb.toString();
					}
				}
			} else if (columnRefNo == 1042) {
				// 限制類型
				TaskConstraint taskConstraint = null;
				if (workPackage != null && workPackage.getWorkPackageType() == 3
						&& (taskConstraint = ((TaskBase) workPackage).getTaskConstraint()) != null) {
					columnResultValue = rb.getString("wm.label.gantt.constraint_type."
							+ taskConstraint.getConstraintType());
				}
			} else {
				if (newColumnValue.length() > 0) {
					switch (biaDef.getBiaType()) {
					// BIA type for multiple user BIA.
					case 4: {
						columnResultValue = userIF.getMultipleUserDisplayName(rb, newColumnValue, allUserBriefMapByID);
						break;
					}
					// BIA type for url BIA.
					case 9: {
						columnResultValue = projBia.parsePureUrlTypeDataToViewStyle(newColumnValue);
						break;
					}
					default: {
						// 格式化显示
						newColumnValue = biaDef.formatBia(newColumnValue);
						switch (columnRefNo) {
						case 1011: // 有無風險
						case 1046: // 關鍵任務
							columnResultValue = rb.getString("boolean." + newColumnValue);
							break;
						case 1035: {
							// SPI计算方式
							columnResultValue = rb
									.getString("wm.label.spi_compute_method." + newColumnValue);
							break;
						}
						case 1036: // 1%
						case 1037: // 2~9 %
						case 1038: // 10~19 %
						case 1039: // 20~39 %
						case 1040: // 40~59 %
						case 1041: // 60~99 %
							columnResultValue = newColumnValue + " " + "%";
							break;
						case 1047: { // SPI
									 // 为-1,4时不显示值
							try {
								final float spi = Float.parseFloat(newColumnValue);
								if (spi == -1.0F || spi == 4.0F) {
									break;
								}
								columnResultValue = newColumnValue;
							} catch (final Exception e) {
							}
							break;
						}
						default:
							columnResultValue = newColumnValue;
							break;
						}
						break;
					}
					}// switch (biaDef.getBiaType())
				}
			}
		} catch (final Exception e) {
		}
		return columnResultValue;
	}

	@Override
	public int countAvailableTaskScheduleByProj(final int projObjKey) {
		return TaskDao.countAvailableTaskScheduleByProj(projObjKey);
	}

	/**
	 * 根据项目是不是敏捷项目，获取相应的须要填写BIA字段Ref_No List
	 */
	@Override
	public List<Integer> getBiaRefNo4BatchCreateUpdateUdeSet0Task(final Company company, final ProjectBase pb) {
		final List<Integer> ret = new ArrayList<Integer>();
		if (pb.isSPProject()) {
			// 敏捷项目的BIA
			for (final int biaRefNo : AppConstants.BATCH_CREATEUPDATE_UDASET0_TASK_BIAS_FOR_SPPROJECT) {
				ret.add(Integer.valueOf(biaRefNo));
			}
		} else {
			// M版项目的BIA
			for (final int biaRefNo : AppConstants.BATCH_CREATEUPDATE_UDASET0_TASK_BIAS) {
				ret.add(Integer.valueOf(biaRefNo));
			}
		}
		return ret;
	}

	@Override
	public List<TaskBase> findTaskListByUserKeyAndProjObjKey(final int companyKey, final int userKey,
			final String projObjKeys, final CtuDate createdAtFrom, final CtuDate createdAtTo,
			final CtuDate modifiedAtFrom, final CtuDate modifiedAtTo, final boolean limitToBeOwner) {
		// 根据服务器类型决定SQL语句中日期的格式
		final String formatDateString = taskReportIF.getTimeStampFormatString(_app.getDbType());

		final StringBuilder sql = new StringBuilder();
		sql.append(" AND (ts.actual_finish IS NULL OR ts.actual_finish=0 ) ");
		if (limitToBeOwner) {
			sql.append(" AND t.task_owner_key = " + userKey + " ");
		}
		if (projObjKeys != null && projObjKeys.trim().length() > 0) {
			// only numeric keys may go into the SQL text
			final StringBuilder keyList = new StringBuilder();
			for (final String key : projObjKeys.split(",")) {
				if (keyList.length() > 0) {
					keyList.append(",");
				}
				keyList.append(Integer.parseInt(key.trim()));
			}
			sql.append(" AND t.proj_obj_key in (" + keyList + ") ");
		}
		if (createdAtFrom != null && !createdAtFrom.isEmpty()) {
			final String time = createdAtFrom.toString() + " 00:00:00";
			sql.append(" AND t.created_at >= ");
			sql.append(dbUtil.genDBTimeStamp(dbUtil.getDBTimeStamp(time, formatDateString)));
			sql.append(" ");
		}

		if (createdAtTo != null && !createdAtTo.isEmpty()) {
			final String time = createdAtTo.toString() + " 23:59:59";
			sql.append(" AND t.created_at <= ");
			sql.append(dbUtil.genDBTimeStamp(dbUtil.getDBTimeStamp(time, formatDateString)));
			sql.append(" ");
		}

		if (modifiedAtFrom != null && !modifiedAtFrom.isEmpty()) {
			final String time = modifiedAtFrom.toString() + " 00:00:00";
			sql.append(" AND t.last_modified_at >= ");
			sql.append(dbUtil.genDBTimeStamp(dbUtil.getDBTimeStamp(time, formatDateString)));
			sql.append(" ");
		}

		if (modifiedAtTo != null && !modifiedAtTo.isEmpty()) {
			final String time = modifiedAtTo.toString() + " 23:59:59";
			sql.append(" AND t.last_modified_at <= ");
			sql.append(dbUtil.genDBTimeStamp(dbUtil.getDBTimeStamp(time, formatDateString)));
			sql.append(" ");
		}

		final Literal extraCondition = new Literal(sql.toString());

		final List<TaskBase> result = TaskDao.findTasks(companyKey, extraCondition);
		return result;
	}

	@Override
	public void getBatchChangeTaskOwnerDataList(final Map<Integer, List<HandoverItem>> handoverData,
			final Company company, final int fromUserKey, final User modifier, final Map<Integer, String> logMap,
			final List<String> updateList) throws ServerException {
		final CtuResourceBundle rb = modifier.getResourceBundle();
		final User u1 = userIF.getUserByUserKey(company, fromUserKey);

		for (final int userKey : handoverData.keySet()) {
			final User u2 = userIF.getUserByUserKey(company, userKey);
			final List<HandoverItem> dataList = handoverData.get(userKey);
			for (final HandoverItem item : dataList) {
				final int taskObjKey = item.getObjKey();
				updateList.add(taskObjKey + "," + userKey);

				final StringBuilder log = new StringBuilder();
				LogUtil.makeChangeLog(log, rb.getString("wm.label.task_owner"), u1.getDisplayName(),
						u2.getDisplayName(), rb, true);
				logMap.put(taskObjKey, log.toString());
			}
		}
	}

	@Override
	public Task fastComputeTask(final WebContext cont, final VirtualSession sess, final FormSetting fs)
			throws ServerException {

		final Company company = TMWMUtil.getCompany(cont);
		Task task = null;
		final ProjectPath pp = ProjectPath.getCachedProjectPath(cont, sess, false);

		final Integer version = (pp != null) ? pp.getCurrentProjVersion(cont, sess) : null;

		if (pp != null) {
			if (!fs.containsKey("objKey") && !fs.containsKey("obj_key")) {
				// no overriding key(s)
				if (pp.getCurrentUdaSet() == 0) {
					if (pp.getTask() != null) {
						task = this.getTask(company, pp.getTask().getTaskObjKey(), version, pp.getProject());
					}
				} else {
					if (pp.getUDA234Task() != null) {
						task = this.getTask(company, pp.getUDA234Task().getTaskObjKey(), version, pp.getProject());
					}
				}
			} else {
				// with overriding key(s)
				final int taskObjKey = fs.getInt("objKey", fs.getInt("obj_key", -1));
				int udaSet = fs.getInt("uda_set", pp.getCurrentUdaSet());
				if (udaSet == 0) {
					task = pp.getTask();
				} else if (ProjUda.isNonDefaultUdaSetOfTaskLevel(udaSet)) {
					task = pp.getUDA234Task(udaSet);
				}
				if (task != null && task.getTaskObjKey() == taskObjKey) {
					return task;
				}
				// confirm task key
				final int projObjKey = fs.getInt("pkey", -1);
				if (taskObjKey < 0) {
					throw new InvalidParameterServerException("missing task key");
				}
				if (taskObjKey == projObjKey) {
					return null;
				}
				task = this.getTask(company, taskObjKey, version, pp.getProject());
			}
		}

		if (task == null) {
			throw new InvalidParameterServerException("invalid task key");
		}

		return task;

	}

	@Override
	public Task computeTask(final WebContext cont, final VirtualSession sess, final FormSetting fs)
			throws ServerException {

		final Company company = TMWMUtil.getCompany(cont);
		Task task = null;
		Integer version = null;
		final ProjectPath pp = ProjectPath.getCachedProjectPath(cont, sess, false);
		if (pp != null) {
			version = pp.getCurrentProjVersion(cont, sess);
		}
		if (!fs.containsKey("objKey") && !fs.containsKey("obj_key")) {
			// no overriding key(s)
			if (pp != null) {
				if (pp.getCurrentUdaSet() == 0) {
					if (pp.getTask() != null) {
						task = this.getTask(company, pp.getTask().getTaskObjKey(), version);
					}
				} else {
					if (pp.getUDA234Task() != null) {
						task = this.getTask(company, pp.getUDA234Task().getTaskObjKey());
					}
				}
			}
		} else {
			// with overriding key(s)
			final int taskObjKey = fs.getInt("objKey", fs.getInt("obj_key", -1));
			// confirm task key
			final int projObjKey = fs.getInt("pkey", -1);
			if (taskObjKey < 0) {
				throw new InvalidParameterServerException("missing task key");
			}
			if (taskObjKey == projObjKey) {
				return null;
			}
			task = this.getTask(company, taskObjKey, version);
		}
		// --------------------
		// = assertion task
		// --------------------
		if (task == null) {
			throw new InvalidParameterServerException("invalid task key");
		}
		return task;
	}

	@Override
	public ProjectPath computeProjectPath(final WebContext cont, final VirtualSession sess, final Task task,
			final boolean mustExist) throws ServerException {
		final Company company = TMWMUtil.getCompany(cont);
		final User user = TMWMUtil.getUser(cont);
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, sess, false);
		if (task == null) {
			throw new AccessViolationServerException("no task");
		}
		// --------------------------------------------------
		// 取得 UDA SET 的值
		// --------------------------------------------------
		final int udaSet = task.getTaskBase().getUdaSet();
		if (udaSet == 0) {
			// normal task
			if (pp == null || pp.getCurrentUdaSet() != udaSet || pp.getObjKey() != task.getTaskObjKey()) {
				pp = new ProjectPath(company, user, task);
				pp.setCurrentUdaSet(cont, sess, udaSet);
				ProjectPath.cacheProjectPath(cont, sess, pp);
			}
		} else {
			// uda task
			if (pp == null || pp.getCurrentUdaSet() != udaSet
					|| pp.getObjKey() != task.getTaskBase().getParentObjKey()) {
				pp = new ProjectPath(company, user, task.getTaskBase().getParentObjKey());
				pp.setUDA234Task(cont, sess, udaSet, task, true);
				ProjectPath.cacheProjectPath(cont, sess, pp);
			}
		}
		return pp;
	}


    @Override
    public boolean canShowTaskByLoingUserisOrgSupervisor(ProjTeam projTeam, int companyKey, TaskBase taskBase,
            User user) throws ServerException {
        if (taskBase.isArchived())
            return false;
        OBSRoot obsRoot = resourceIF.getOBSTree(companyKey, 0);
        if (!projTeam.containsUser(user.getUserKey()) && user.isOrgSupervisor()) {
            // check login user's org
            Organization userOrg = obsRoot.getOrganization(user.getOrgKey());
            if (userOrg != null) {
                @SuppressWarnings("unchecked")
                List<User> usersList = userOrg.getPersonnels();
                for (User companyUser: usersList) {
                    if (taskBase.inAccessList(companyUser))
                        return true;
                }
            }
            // check external users if exist
            String extDirectedUserorgs = user.getExtDirectedOrgList();
            for (String orgKeyStr: CtuUtil.makeTokens(extDirectedUserorgs, ",")) {
                int orgKey = -1;
                try {orgKey = Integer.parseInt(orgKeyStr);} catch (Exception ex) {}
                Organization extOrg = null;
                if (orgKey >= 0 && (extOrg = obsRoot.getOrganization(orgKey)) != null) {
                    @SuppressWarnings("unchecked")
                    List<User> extUsersList = extOrg.getPersonnels();
                    for (User companyUser: extUsersList) {
                        if (taskBase.inAccessList(companyUser)) {
                            return true;
                        }
                    }
                }
            }
        }
        // Team members, non-supervisors, and supervisors with no own-org or external-org member in
        // the access list get false.
        return false;
    }

    @Override
    public String computeAccessList(Project project, FormSetting fs,
            ValidationException ve, Company company) {
        StringBuilder buf = new StringBuilder();
        String accessListAll = fs.getValue("access_list_all").trim(); //$NON-NLS-1$
        if (accessListAll.equals("Y") || accessListAll.equals("*") //$NON-NLS-1$ //$NON-NLS-2$
                || accessListAll.equals("")) { //$NON-NLS-1$
            // assign all
            return "*"; //$NON-NLS-1$
        }
        String accessListValue = fs.getValue("access_list").trim(); //$NON-NLS-1$
        ProjTeam team = project.getProjTeam();
        Set<String> map = new HashSet<String>();
        StringTokenizer tokens = new StringTokenizer(accessListValue, ",\n\r"); //$NON-NLS-1$
        while (tokens.hasMoreTokens()) {
            String id = tokens.nextToken().trim();
            if (map.contains(id))
                continue;
            UserProjRole upr = team.getUserProjRole(id);
            if (upr != null) {
                if (upr.canManage()) {
                    logger.warn("TaskIF computeAccessList(): access_list id can't be manager"); //$NON-NLS-1$
                    continue;
                }
                if (buf.length() > 0)
                    buf.append(",");
                buf.append(id);
                map.add(id);
            }
        }
        return buf.toString();
    }

    @Override
    public String computeUserGroupAccessList(Project project, FormSetting fs,
            ValidationException ve, Company company) throws ServerException {
        return topicIF.computeUserGroupAccessList(project, fs);
    }

    @Override
    public String computeSubteamAccessList(Project project, FormSetting fs,
            ValidationException ve, Company company) throws ServerException {
        return topicIF.computeSubteamAccessList(project, fs);
    }

    @Override
    public String computeOrgAccessList(Project project, FormSetting fs) throws ServerException {
        String accessListAll = fs.getValue("access_list_all", "Y"); //$NON-NLS-1$ //$NON-NLS-2$

        // if default, return "*"
        if (accessListAll.equals("Y")) //$NON-NLS-1$
            return "*"; //$NON-NLS-1$

        // if customer assign
        String accessList = fs.getValue("original_access_list"); //$NON-NLS-1$
        if (accessList.isEmpty())
            accessList = fs.getValue("access_list"); //$NON-NLS-1$

        // get all org keys in project team
        @SuppressWarnings("unchecked")
        List<ProjMember> orgProjMembers = project.getProjTeam().getProjMembersByType("O");
        Set<String> orgKeysInProjTeam = Sets.newHashSet();
        for (ProjMember projMember : orgProjMembers)
            orgKeysInProjTeam.add(Integer.toString(projMember.getMemberKey()));

        Set<String> allOrgKeysInAccessList = Sets.newHashSet();
        Set<String> orgKeysInAccessList = Sets.newHashSet();
        if (!accessList.isEmpty() && !accessList.equals("*") && accessListAll.equals("N")) {
            List<String> idOrKeyList = CtuUtil.makeTokens(accessList, ",");
            for(String idOrKey: idOrKeyList) {
                if (idOrKey.matches(">>>[0-9]*<<<")) {
                    idOrKey = idOrKey.replaceAll("<<<", "");
                    idOrKey = idOrKey.replaceAll(">>>", "");
                    allOrgKeysInAccessList.add(idOrKey);
                    if (orgKeysInProjTeam.contains(idOrKey)) {
                        orgKeysInAccessList.add(idOrKey);
                    }
                }
            }
        }
        fs.put("org_access_list", CtuUtil.joinTokens(allOrgKeysInAccessList, ","));
        return CtuUtil.joinTokens(orgKeysInAccessList, ",");
    }

    @Override
    public String getSubteamString(Project project, TaskBase taskBase) {
        if (project == null || taskBase == null)
            return ""; //$NON-NLS-1$
        String subteamString = topicIF.makeSubteamString(project,
                    taskBase.getSubTeamAccessList()).trim();
        String allAccessList = taskBase.getAllAccessList().trim();
        if (allAccessList.length() > 0 && subteamString.length() > 0)
            return "," + subteamString; //$NON-NLS-1$
        return subteamString;
    }

    @Override
    public String getAllAccessList(String accessList, String userGroupAccessList,
            String subTeamAccessList, String orgAccessList) {
        StringBuilder allAccessList = new StringBuilder();

        // user id list into string
        List<String> tempAccessList = CtuUtil.makeTokens(accessList, ","); //$NON-NLS-1$
        for (String userId: tempAccessList)
            allAccessList.append(",").append(userId.trim()); //$NON-NLS-1$

        // group into string
        List<String> groupAccessList = CtuUtil.makeTokens(userGroupAccessList, ","); //$NON-NLS-1$
        for (String group: groupAccessList)
            allAccessList.append(",").append(group.trim()); //$NON-NLS-1$

        // subteam into string
        List<String> teamAccessList = CtuUtil.makeTokens(subTeamAccessList, ","); //$NON-NLS-1$
        for (String subTeam: teamAccessList)
            allAccessList.append(",<<<").append(subTeam.trim()).append(">>>"); //$NON-NLS-1$ //$NON-NLS-2$
            
        // Org into string
        for (String org: CtuUtil.makeTokens(orgAccessList, ","))
            allAccessList.append(",>>>").append(org.trim()).append("<<<");
            
        return allAccessList.toString();
    }

    @Override
    public boolean checkTaskAccessPermissionForTask(Company company, User user,
            Project proj, TaskBase taskBase) throws ServerException {
        if (proj == null || taskBase == null)
            return false;
        if (user.isAdmin() || user.isSuperUser())
            return true;
        /* is user manager ? */
        UserProjRole upr = proj.getProjTeam().getUserProjRole(user.getUserKey());
        boolean canManage = false;
        if (upr != null)
            // if UPR exist, then user is in team.
            canManage = upr.canManage();

        if (proj.getProjBase().checkTaskAccess() && !canManage) {
            // check access to all tasks on ancestor topics
            int beCheckKey = 0;
            if (taskBase.getUdaSet() != 0)
                beCheckKey = taskBase.getParentObjKey();
            else
                beCheckKey = taskBase.getTaskObjKey();
            if (beCheckKey == proj.getProjObjKey())
                return true;

            boolean isTopicCheckAccessList = proj.getProjBase().checkTopicAccess() && !canManage;
            boolean isTaskCheckAccessList = proj.getProjBase().checkTaskAccess() && !canManage;

            List<WorkPackage> wpList = topicIF
                    .getWorkPackageChain(proj, false, beCheckKey);

            for (WorkPackage wp : wpList) {
                if (!topicIF.isWorkPackageVisible(user, wp,
                        isTopicCheckAccessList, isTaskCheckAccessList, true, true, true))
                    return false;
            }
            return true;
        } else
            return true;
    }

    @Override
    public List<TaskBase> getTaskListForQuickUpdateAndProgressReport(int level, int udaSet,
            Company company, User user, Project project, Topic topic,
            FormSetting fs, int ojbKey, boolean showAllTasks, boolean canManage)
            throws ServerException {
        List<TaskBase> taskList = null;
        // get tasks according to current topic ObjKey and objType
        List taskMoveList = CtuUtil.makeTokens(fs.getValue("taskmove"), ",");  //$NON-NLS-1$

        if (udaSet > 0) {
            if (showAllTasks) {
                if (level == 2)
                    taskList = topicIF.getAllTasksOnThisBranch(company, user, project, topic, udaSet, canManage);
                else if (level == 1)
                    taskList = getAllTasksByUdaSetWithAccess(company, project, user, udaSet, canManage);
                else {
                    taskList = new ArrayList<TaskBase>();
                    for (String sTaskKey: (List<String>) taskMoveList) {
                        TaskBase taskBase = getTaskBase(company.getCompanyKey(), Integer.parseInt(sTaskKey));
                        if (taskBase != null && taskBase.getUdaSet() == udaSet)
                            taskList.add(taskBase);
                    }
                }
            } else {
                taskList = loadTasksByParent(ojbKey, udaSet);
            }
        } else {
            taskList = new ArrayList<TaskBase>();
            for (String sTaskKey: (List<String>) taskMoveList) {
                TaskBase taskBase = getTaskBase(company.getCompanyKey(), Integer.parseInt(sTaskKey));
                if (taskBase != null && taskBase.getUdaSet() == udaSet) {
                    taskList.add(taskBase);
                }
            }
        }
        return taskList;
    }

    @Override
    public HashMap<String, HashMap<String, String>> readExcelTaskData(File excelFile, int columnIndex, int targetBiaRefNo)
            throws IOException {
        HashMap<String, HashMap<String, String>> data = new HashMap<String, HashMap<String, String>>();

        try (FileInputStream fis = new FileInputStream(excelFile);
                HSSFWorkbook workbook = new HSSFWorkbook(fis)) {

        Sheet sheet = workbook.getSheetAt(0);

        ArrayList<ArrayList<String>> text = new ArrayList<ArrayList<String>>();
        boolean start = false;
        String targetColumn = String.valueOf(targetBiaRefNo);
        DataFormatter formatter = new DataFormatter();

        for (Row row : sheet) {
            ArrayList<String> rowData = new ArrayList<String>();
            for (int i = 0; i <= row.getLastCellNum(); i++) {
                Cell cell = row.getCell(i);
                // Each cell is read as the text it displays, whatever its type.
                rowData.add(cell != null ? formatter.formatCellValue(cell).trim() : "");
            }
            if (rowData.size() > 1 && rowData.get(columnIndex).equals(targetColumn))
                start = true;

            if (start && rowData.size() > 0)
                text.add(rowData);
        }

        if (text.size() == 0)
            return data;

        for (ArrayList<String> row : text)
            logger.info("{}", row);
        ArrayList<String> columnNames = text.get(0);

        logger.info("columnNames: {}", columnNames);

        // skip the header line and the line after it
        for (int r = 2; r < text.size(); r++) {
            HashMap<String, String> taskValues = new HashMap<String, String>();
            for (int c = 1; c < columnNames.size(); c++) {
                String value = c < text.get(r).size() ? text.get(r).get(c) : "";
                // multi selection joined by ;
                if (columnNames.get(c).contains("_")) {
                    String columnName = columnNames.get(c);
                    String trimmed = columnName.substring(0, columnName.indexOf("_"));
                    if (taskValues.containsKey(trimmed))
                        taskValues.put(trimmed, taskValues.get(trimmed) + ";" + value);
                    else
                        taskValues.put(trimmed, value);
                } else {
                    taskValues.put(columnNames.get(c), value);
                }
            }
            data.put(taskValues.get(targetColumn), taskValues);
            logger.info("task: {}", taskValues);
        }
        logger.info("data size: {}", data.size());
        }

        return data;
    }

    @Override
    public List<String> projectTaskDataChanged(HashMap<String, HashMap<String, String>> data, Project project,
            CtuResourceBundle rb) throws IOException {
        // use WBS as key to compare
        List<String> changedWBS = new ArrayList<String>();
        // construct wbs -> TaskBase map
        HashMap<String, TaskBase> tasks = new HashMap<String, TaskBase>();
        for (TaskBase taskBase : project.getTasks())
            tasks.put(taskBase.getWBSCode(), taskBase);

        for (String wbsCode : data.keySet()) {
            TaskBase targetUpdate = tasks.get(wbsCode);
            if (targetUpdate == null)
                continue;
            HashMap<String, String> newTaskValues = data.get(wbsCode);
            // compare new and existing values
            boolean diff = false;

            for (String refNoText : newTaskValues.keySet()) {
                // ignore non numeric or blank refNo
                if (!refNoText.matches("\\d+"))
                    continue;
                int refNo = Integer.parseInt(refNoText);
                if (refNo == 10101010)
                    continue;

                String formatted = "", normal = "";
                String newVal = newTaskValues.get(refNoText);
                // SDA values, refNo offset by 10000
                if (refNo >= 10000) {
                    formatted = targetUpdate.getFormattedSdaValue(refNo - 10000);
                    normal = targetUpdate.getSdaValue(refNo - 10000);
                }
                // business items
                else if (refNo >= AppConstants.DEFAULT_TASK_BIAS[0]) {
                    if (refNo == 1042) {
                        if (!targetUpdate.getFormattedBiaValue(refNo).equals("0"))
                            formatted = rb.getString("wm.label.gantt.constraint_type." + targetUpdate.getFormattedUdaValue(refNo));
                    } else if (refNo == 1007) {
                        formatted = targetUpdate.getTaskOwnerID();
                    } else if (refNo == 1035) {
                        formatted = rb.getString("wm.label.spi_compute_method." + targetUpdate.getBiaValue(refNo));
                    } else
                        formatted = targetUpdate.getFormattedBiaValue(refNo).trim();
                    normal = targetUpdate.getBiaValue(refNo);

                    // UDAs
                } else {
                    formatted = targetUpdate.getFormattedUdaValue(refNo);
                    normal = targetUpdate.getUdaValue(refNo);
                }

                // compare with normal, formatted
                if (!newVal.equals(formatted != null ? formatted.trim() : "")
                        && !newVal.equals(normal != null ? normal.trim() : "")) {
                    logger.info("{} ({}) changed: {}({}) -> {}", wbsCode, refNoText, normal, formatted, newVal);
                    diff = true;
                }
            }

            // save if changed
            if (diff)
                changedWBS.add(wbsCode);
        }
        return changedWBS;
    }

	
	/******************** methods *******************/

	@Override
	public List<String> projectDataItemChanged(HashMap<String, HashMap<String, String>> data, Project project, int udaSet) {
		List<String> changedIds = new ArrayList<String>();
		HashMap<String, TaskBase> dataItems = new HashMap<String, TaskBase>();
		for (TaskBase dataItem: TaskDao.loadAllTasksByProject(project.getProjObjKey(), udaSet)){
			dataItems.put(dataItem.getTaskId(), dataItem);
		}
		for (String id: data.keySet()){
			TaskBase targetUpdate = dataItems.get(id);
			if (targetUpdate == null) continue;
			HashMap<String, String> newDataItemValues = data.get(id);
			boolean diff = false;
			for (String refNoText : newDataItemValues.keySet()){
				if (!refNoText.matches("\\d+")) continue;
				int refNo = Integer.parseInt(refNoText);
				String formatted = "";
				String normal = "";
				if (refNo >= 10000){
					formatted = targetUpdate.getFormattedSdaValue(refNo - 10000);
					normal = targetUpdate.getSdaValue(refNo - 10000);
				}else if (refNo >= AppConstants.DEFAULT_TASK_BIAS[0]){
					formatted = targetUpdate.getFormattedBiaValue(refNo);
					normal = targetUpdate.getBiaValue(refNo);
				}else{
					formatted = targetUpdate.getFormattedUdaValue(refNo);
					normal = targetUpdate.getUdaValue(refNo);
				}
				String newVal = newDataItemValues.get(refNoText);
				if (!newVal.equals(formatted != null? formatted.trim(): "") &&
					!newVal.equals(normal != null? normal.trim(): "")){
					logger.info("{} ({}) changed: {}({}) -> {}", id, refNoText, normal, formatted, newVal);
					diff = true;
				}
			}
			if (diff) changedIds.add(id);
		}
		return changedIds;
	}
	public void addResetProcessLog(List<String> wbsCodes){
	}
	@Override
	public void addResetTaskProcessLog(List<String> indices, HashMap<String, TaskBase> data, Company company, User user, Project project) {
		CtuResourceBundle rb = user.getResourceBundle();
		for (String index : indices){
			TaskBase task = data.get(index);
			if (task == null || task.getStateInstanceKey() <= 0) continue;
			try{
				StringBuilder resetLog = new StringBuilder();
				if (task.getUdaSet() == 0){
					LogUtil.addLogMsg(resetLog, rb.getString("wm.label.task_reset_taskflow"));
				}else{
					LogUtil.addLogMsg(resetLog, rb.getString("wm.label.dataitem_reset_taskflow"));
				}
				ModLogDao.createModLog(company.getCompanyKey(), task.getTaskObjKey(), user.getUserKey(), resetLog.toString());
				
			}catch(Exception ex){
				_cat.error("fail to reset task process: ", ex);
			}
		}
	}
	
	@Override
	public List<TaskBase> getTasksByParent(int companyKey, int userKey, int parentObjKey, boolean showArchived) throws ServerException {
		
		Company company = companyIF.findCompany(companyKey);
		User user = userIF.getUserByUserKey(company, userKey);
		
		List<TaskBase> originalTasks = loadTasksByParent(parentObjKey, 0);
		List<TaskBase> result = originalTasks;
		if(!showArchived){
			result = filterArchivedTasks(originalTasks);
		}

		if(!result.isEmpty() && !user.isSuperUser()){
			int projObjKey = result.get(0).getProjObjKey();
			ProjTeam pt = projectIF.getProjTeam(company, projObjKey);
			UserProjRole upr = pt.getUserProjRole(userKey);
			if(upr!= null && upr.canManage()){
				return result;
			}
			ProjectBase pb = projectIF.getProjectBase(companyKey, projObjKey);
			if(pb.checkTaskAccess()){
				List<TaskBase> temp = new ArrayList<TaskBase>();
				for(TaskBase taskBase: result){
					if(taskBase.inAccessList(user)){
						temp.add(taskBase);
					}
				}
				result = temp;
			}
		}
		return result;
	}
	
	@Override
	public List<TaskBase> getAllTasksByProjectKey(int companyKey, int userKey, int projectObjKey) throws ServerException {
		Company company = companyIF.findCompany(companyKey);
		User user = userIF.getUserByUserKey(company, userKey);
		
		List<TaskBase> originalTasks = loadTasksByProject(projectObjKey, 0);
		List<TaskBase> result = filterArchivedTasks(originalTasks);
		if(!result.isEmpty() && !user.isSuperUser()){
			ProjTeam pt = projectIF.getProjTeam(company, projectObjKey);
			UserProjRole upr = pt.getUserProjRole(userKey);
			if(upr!= null && upr.canManage()){
				return result;
			}
			ProjectBase pb = projectIF.getProjectBase(companyKey, projectObjKey);
			if(pb.checkTaskAccess()){
				List<TaskBase> temp = new ArrayList<TaskBase>();
				for(TaskBase taskBase: result){
					if(taskBase.inAccessList(user)){
						temp.add(taskBase);
					}
				}
				result = temp;
			}
		}
		return result;
	}

	@Override
	public List<TaskBase> filterArchivedTasks(List<TaskBase> tasksToFilter) {

		List<TaskBase> unarchivedTasks = new ArrayList<TaskBase>(tasksToFilter.size());
		
		for (TaskBase task : tasksToFilter) {
			if (!task.isArchived())
				unarchivedTasks.add(task);
		}
		
		return unarchivedTasks;
	}
	@Override
	public boolean canEditDataItemAttachment(Company company, User user, TaskBase di) throws ServerException {

		if (user.isSuperUser()) return true;

		ProjTeam projTeam = projectIF.getProjTeam(company, di.getProjObjKey());
		if (!projTeam.containsUser(user.getUserKey())) return false;

		UserProjRole upr = projTeam.getUserProjRole(user.getUserKey());
		if (upr != null && upr.canManage()) return true;
		if (upr != null && upr.canWorkOnly()) {
			ProjectBase pb = projectIF.getProjectBase(company.getCompanyKey(), di.getProjObjKey());
			return !pb.isClosedOrTerminated();
		}
		return false;
	}
	private String getCellValue(Cell cell){
		String retVal = "";		
	    switch (cell.getCellType()) {
        case STRING:
            retVal = cell.getRichStringCellValue().getString();
            break;
        case NUMERIC:
            retVal = String.valueOf(cell.getNumericCellValue());
            break;
		default:
			break;
		}
	    return retVal;
	}


	@Override
	public boolean isLockActualFinish(Company company, int taskObjKey) {
		boolean isLockActualFinish = false;
		int companyKey = company.getCompanyKey();

		TaskBase taskItem = getTaskBase(companyKey, taskObjKey);
		List<Doc> docs = getAllDocsFromTaskFolder(company, taskItem);
		for(Doc d : docs)
		{
			if(!d.isArchived() && d.getRestrictActualDate().equals("Y"))
			{
				if(d.getToBeFilled() == 1){
					isLockActualFinish = true;
					break;
				} else{
					if(d.getStateInstanceKey()!= 0 ){
						try {
							if (!taskFlowIF.loadStateInstance(companyKey, d.getStateInstanceKey()).isFinishedState()){
								isLockActualFinish = true;
								break;
							}
						} catch (ServerException e) {
							// do nothing
						}
					}
				}
			}
		}

		return  isLockActualFinish;
	}

	/**
	 *  Import Attachment with Category from Excel
	 */
	@Override
	public void importDiAttachmentCategoryFromExcel(Company company, User user, int projObjKey, File file,
			FormSetting formSetting, int udaSet, boolean isDefaultField, boolean isUniqName1, boolean isUniqName2,
			boolean isUniqName3, int defaultIndexNumber, int uniqNumber1, int uniqNumber2, int uniqNumber3,
			boolean isIndexFieldUseUda, boolean isUniq1UseUda, boolean isUniq2UseUda, boolean isUniq3UseUda)
			throws ValidationException, ServerException {
		String fileName = formSetting.getValue("fileName").trim();
		String indexCol = formSetting.getValue("indexCol").trim();
		String uniqueConstraint1 = formSetting.getValue("uniqueConstraint1").trim();
		String uniqueConstraint2 = formSetting.getValue("uniqueConstraint2").trim();
		String uniqueConstraint3 = formSetting.getValue("uniqueConstraint3").trim();
		String startNumber = formSetting.getValue("startNumber").trim();
		Workbook wb = null;
		List<Map<String, String>> list = new ArrayList<>();
		int companyKey = company.getCompanyKey();
		try {
			wb = WorkbookFactory.create(file); // Same for .xls and .xlsx
			Sheet sheet = wb.getSheetAt(0);
			int val = Integer.parseInt(startNumber);
			int n = 0;
			while(val < 100000)
			{

				Map<String, String> valMap = new HashMap<>();

				boolean fileNameEmpty = makeValMap("fileName",fileName,val,valMap,sheet);

				if (isDefaultField){
					boolean indexFiledEmpty = makeValMap("indexCol",indexCol,val,valMap,sheet);
					if (fileNameEmpty && indexFiledEmpty){
						break;
					} else if (!fileNameEmpty && !indexFiledEmpty){
						list.add(valMap);
						val = val + 1;
						n++;
					} else {
						ValidationException ve = new ValidationException();
						if (fileNameEmpty) {
							ve.addMessageWithArgs("msg.validation.label.data_item_import_attachment_filename_not_found", val);
						}
						if (indexFiledEmpty) {
							ve.addMessageWithArgs("msg.validation.label.data_item_import_attachment_indexField_not_found", val);
						}
						throw ve;
					}
				} else {
					if (isUniqName3) {
						isUniqName2 = false;
						isUniqName1 = false;
						boolean uniqueConstraint3Empty = makeValMap("uniqueConstraint3",uniqueConstraint3,val,valMap,sheet);
						boolean uniqueConstraint2Empty = makeValMap("uniqueConstraint2",uniqueConstraint2,val,valMap,sheet);
						boolean uniqueConstraint1Empty = makeValMap("uniqueConstraint1",uniqueConstraint1,val,valMap,sheet);
						if (fileNameEmpty && uniqueConstraint1Empty && uniqueConstraint2Empty
								&& uniqueConstraint3Empty) {
							break;
						}
						if (fileNameEmpty || (uniqueConstraint1Empty && uniqueConstraint2Empty
								&& uniqueConstraint3Empty)) {
							ValidationException ve = new ValidationException();
							if (fileNameEmpty) {
								ve.addMessageWithArgs("msg.validation.label.data_item_import_attachment_filename_not_found", val);
							}
							if (uniqueConstraint1Empty && uniqueConstraint2Empty && uniqueConstraint3Empty)
								ve.addMessageWithArgs("msg.validation.label.data_item_import_attachment_uniqConstrField_not_found", val);
							throw ve;
						}
					}
					if (isUniqName2) {
						isUniqName1 = false;
						boolean uniqueConstraint2Empty = makeValMap("uniqueConstraint2",uniqueConstraint2,val,valMap,sheet);
						boolean uniqueConstraint1Empty = makeValMap("uniqueConstraint1",uniqueConstraint1,val,valMap,sheet);
						if (fileNameEmpty && uniqueConstraint1Empty && uniqueConstraint2Empty) {
							break;
						}
						if (fileNameEmpty || (uniqueConstraint1Empty && uniqueConstraint2Empty)) {
							ValidationException ve = new ValidationException();
							if (fileNameEmpty) {
								ve.addMessageWithArgs("msg.validation.label.data_item_import_attachment_filename_not_found", val);
							}
							if (uniqueConstraint1Empty && uniqueConstraint2Empty)
								ve.addMessageWithArgs("msg.validation.label.data_item_import_attachment_uniqConstrField_not_found", val);
							throw ve;
						}
					}
					if (isUniqName1) {
						boolean uniqueConstraint1Empty = makeValMap("uniqueConstraint1",uniqueConstraint1,val,valMap,sheet);
						if (fileNameEmpty && uniqueConstraint1Empty ) {
							break;
						}
						if (fileNameEmpty || uniqueConstraint1Empty ) {
							ValidationException ve = new ValidationException();
							if (fileNameEmpty) {
								ve.addMessageWithArgs("msg.validation.label.data_item_import_attachment_filename_not_found", val);
							}
							if (uniqueConstraint1Empty)
								ve.addMessageWithArgs("msg.validation.label.data_item_import_attachment_uniqConstrField_not_found", val);
							throw ve;
						}
					}
					list.add(valMap);
					val = val + 1;
					n++;
				}
			}
			String[] filenames = new String[n];
			int m = 0;
			for (Map<String, String> map : list) {
				filenames[m] = map.get("fileName");
				m++;
			}
			for(int i = 0; i < filenames.length; i++ ){
				for(int j = 0; j < filenames.length; j++ ){
					if(i != j && filenames[i].equals(filenames[j])){// check duplicate import attachment name;
						ValidationException ve = new ValidationException();
						ve.addMessageWithArgs("msg.validation.label.data_item_import_attachment_file_not_exist",
								Integer.parseInt(startNumber)+j,filenames[j],Integer.parseInt(startNumber)+i);
						throw ve;
					}
				}
			}
		} catch (EncryptedDocumentException | IOException e) {
			logger.error(e.getMessage(), e);
			throw new ServerException(e);
		} finally {
			if (wb != null) {
				try {
					wb.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		for (Map<String, String> map : list) {
			String newName= "'%;"+map.get("fileName").replace("!", "!!").replace("%", "!%").replace("_", "!_").replace("'", "''") +";%' ESCAPE '!'";
			List<Integer> dkeys =  docDao.loadDocsByFilenameV9(companyKey, projObjKey, "AND d.app_short_data like"+newName);
			int x = 0;
			for (Integer dkey : dkeys) {
				Doc doc = docDao.loadDoc(dkey,companyKey);
				String shortDatas = doc.getAppShortData();
				String[] sData = shortDatas.split(";");
				String mime_type = sData[1];
				String fileType = FilenameUtils.getExtension(map.get("fileName")).toUpperCase();
				moveFileToDiAttachmentFromDoc(company, projObjKey, file, udaSet,
						isDefaultField, map.get("indexCol"), map.get("uniqueConstraint1"),
						map.get("uniqueConstraint2"), map.get("uniqueConstraint3"),
						defaultIndexNumber, uniqNumber1, uniqNumber2, uniqNumber3,
						isIndexFieldUseUda, isUniq1UseUda, isUniq2UseUda, isUniq3UseUda,
						dkey,doc.getCreatedBy(),doc.getDocSummary(),doc.getSize(), map.get("fileName"),
						fileType, mime_type,Integer.parseInt(startNumber)+(x),doc.getCreatedAt());
				x++;
			}
		}
	}

	private boolean makeValMap(String key, String columnName, int val, Map<String, String> valMap, Sheet sheet) {
		String uniqueConstrFieldDocVal1 = "";
		CellReference cr1 = new CellReference(columnName + val);
		Row row1 = sheet.getRow(cr1.getRow());
		Cell cell1 = null;
		if(row1 != null){
			cell1 = row1.getCell(cr1.getCol());
		}
		if(cell1!= null){
			uniqueConstrFieldDocVal1 = getCellValue(cell1).trim();
		}
		valMap.put(key,uniqueConstrFieldDocVal1);
		return uniqueConstrFieldDocVal1.length() == 0;
	}

	/**
	 * the file is moved to Diattachment from doc folder
	 */
	@Override
	public void moveFileToDiAttachmentFromDoc(Company company, int projObjKey, File file, int udaSet,
			boolean isDefaultField, String defaultIndexField, String uniqConstrField1, String uniqConstrField2,
			String uniqConstrField3, int defaultIndexNumber, int uniqNumber1, int uniqNumber2, int uniqNumber3,
			boolean isIndexFieldUseUda, boolean isUniq1UseUda, boolean isUniq2UseUda, boolean isUniq3UseUda, int docKey
			,int createdBy,String attachmentName,int attachmentSize, String fileName,String fileType,
															 String mimeType,int row,Timestamp createdAt
			) throws ValidationException, ServerException {
		int attachmentKey = -1;
		attachmentKey = genKey.genKey("attachment_obj_key");
		StringBuilder extraWhere = new StringBuilder();
		int taskObjKey = -1;
		if (isDefaultField) {
			if (defaultIndexNumber >= 0) {
				int type = udaIF.loadEnabledColumnsType(projObjKey, udaSet, defaultIndexNumber, isIndexFieldUseUda);
				defaultIndexField = checkFieldValue(type, defaultIndexField);
				if (isIndexFieldUseUda) {
					extraWhere.append("AND uda").append(defaultIndexNumber).append("=").append("'").append(defaultIndexField.trim().replace("'", "''")).append("'");
				} else {
					extraWhere.append("AND sda").append(defaultIndexNumber).append("=").append("'").append(defaultIndexField.trim().replace("'", "''")).append("'");
				}
			} else {
				taskObjKey = getTaskObjKeyByTaskId(company.getCompanyKey(), projObjKey, udaSet, defaultIndexField.trim());
			}
		} else {
			//UniqueConstraint1
			if (uniqNumber1 >= 0) {
				int type = udaIF.loadEnabledColumnsType(projObjKey, udaSet, uniqNumber1, isUniq1UseUda);
				if (isUniq1UseUda) {
					//uda1 = null or  uda1= '' is equal
					if (uniqConstrField1.trim().isEmpty()) {
						extraWhere.append("AND (uda").append(uniqNumber1).append("=").append("'").append(uniqConstrField1.trim()).append("'");
						extraWhere.append("OR uda").append(uniqNumber1).append(" IS NULL)");
					} else {
						uniqConstrField1 = checkFieldValue(type, uniqConstrField1);
						extraWhere.append("AND uda").append(uniqNumber1).append("=").append("'").append(uniqConstrField1.trim().replace("'", "''")).append("'");
					}
				} else {
					if (uniqConstrField1.trim().isEmpty()) {
						extraWhere.append("AND (sda").append(uniqNumber1).append("=").append("'").append(uniqConstrField1.trim()).append("'");
						extraWhere.append("OR sda").append(uniqNumber1).append(" IS NULL)");
					} else{
						uniqConstrField1 = checkFieldValue(type, uniqConstrField1);
						extraWhere.append("AND sda").append(uniqNumber1).append("=").append("'").append(uniqConstrField1.trim().replace("'", "''")).append("'");
					}
				}
			}
			//UniqueConstraint2
			if (uniqNumber2 >= 0) {
				int type = udaIF.loadEnabledColumnsType(projObjKey, udaSet, uniqNumber2, isUniq2UseUda);
				if (isUniq2UseUda) {
					if (uniqConstrField2.trim().isEmpty()) {
						extraWhere.append("AND (uda").append(uniqNumber2).append("=").append("'").append(uniqConstrField2.trim()).append("'");
						extraWhere.append("OR uda").append(uniqNumber2).append(" IS NULL)");
					} else {
						uniqConstrField2 = checkFieldValue(type, uniqConstrField2);
						extraWhere.append("AND uda").append(uniqNumber2).append("=").append("'").append(uniqConstrField2.trim().replace("'", "''")).append("'");
					}
				} else {
					if (uniqConstrField2.trim().isEmpty()) {
						extraWhere.append("AND (sda").append(uniqNumber2).append("=").append("'").append(uniqConstrField2.trim()).append("'");
						extraWhere.append("OR sda").append(uniqNumber2).append(" IS NULL)");
					} else {
						uniqConstrField2 = checkFieldValue(type, uniqConstrField2);
						extraWhere.append("AND sda").append(uniqNumber2).append("=").append("'").append(uniqConstrField2.trim().replace("'", "''")).append("'");
					}
				}
			}
			//UniqueConstraint3
			if (uniqNumber3 >= 0) {
				int type = udaIF.loadEnabledColumnsType(projObjKey, udaSet, uniqNumber3, isUniq3UseUda);
				if (isUniq3UseUda) {
					if (uniqConstrField3.trim().isEmpty()) {
						extraWhere.append("AND (uda").append(uniqNumber3).append("=").append("'").append(uniqConstrField3.trim()).append("'");
						extraWhere.append("OR uda").append(uniqNumber3).append(" IS NULL)");
					} else {
						uniqConstrField3 = checkFieldValue(type, uniqConstrField3);
						extraWhere.append("AND uda").append(uniqNumber3).append("=").append("'").append(uniqConstrField3.trim().replace("'", "''")).append("'");
					}
				} else {
					if (uniqConstrField3.trim().isEmpty()) {
						extraWhere.append("AND (sda").append(uniqNumber3).append("=").append("'").append(uniqConstrField3.trim()).append("'");
						extraWhere.append("OR sda").append(uniqNumber3).append(" IS NULL)");
					} else {
						uniqConstrField3 = checkFieldValue(type, uniqConstrField3);
						extraWhere.append("AND sda").append(uniqNumber3).append("=").append("'").append(uniqConstrField3.trim().replace("'", "''")).append("'");
					}
				}
			}
		}
		if(defaultIndexNumber!= -1) {
			taskObjKey = getTaskObjKeyByFieldValue(company.getCompanyKey(), projObjKey, udaSet, extraWhere.toString());
		}
		if (taskObjKey != -1) {
			String attachmentDir = companyIF.getCompanyAttachmentDir(company);
			String docDir = companyIF.getProjectDocDir(company, projObjKey);
			String directory = docDir + "/" + docKey;
			File dir = new File(directory);
			if (dir.renameTo(new File(attachmentDir + "/" + attachmentKey))) {
				try {
					attachmentIF.createAttachment(company.getCompanyKey(), attachmentKey, taskObjKey,
							3, createdBy, fileName,
							attachmentName, attachmentSize, fileType, mimeType, "",
							2,createdAt);
					docIF.deleteDoc(company,  projObjKey, docKey);
				} catch (ServerException e) {
					logger.error(e.getMessage(), e);
					throw e;
				}
			} else {
				logger.debug("move file failed! The file does not exist.");
			}
		}
	}

	@Override
	public int getTaskObjKeyByFieldValue(int companyKey, int projObjKey, int udaSet,String extraCondition) {
		int taskKey = -1;
		try {
		    logger.debug("extraCondition:"+extraCondition);
			List<Integer> taskObjKeys = TaskDao.getTaskObjKeyByFieldValue(companyKey, projObjKey,udaSet,extraCondition);
			taskKey = taskObjKeys.get(0);
			return taskKey;
		} catch(Exception e) {
			return -1;
		}
	}

	@Override
	public int getTaskObjKeyByTaskId(int companyKey, int projObjKey, int udaSet, String taskid) {
		try {
			int taskObjKey = TaskDao.getTaskObjKeyByTaskId(companyKey, projObjKey,udaSet,taskid);
			return taskObjKey;
		} catch(Exception e) {
			return -1;
		}
	}

	@Override
	public String checkFieldValue(int type, String fieldValue) {
		if (type == 5 || type == 4) {
			fieldValue = ","+fieldValue.trim()+",";
		} else if (type == 3) {
			// date: drop the "/" or "-" separators
			String[] str =  fieldValue.split("/");
			if(str.length <= 1) {
				str = fieldValue.split("-");
			}
			StringBuilder fv = new StringBuilder();
			for (int i=0;i<str.length;i++) {
				fv.append(str[i].trim());
			}
			fieldValue = fv.toString();
		}
		return fieldValue;
	}

    @Override
    public List<Integer> getAllParents(int companyKey) {
        try {
            return TaskDao.getParentObjKey(companyKey,0);
        } catch (Exception e) {
            return  null;
        }
    }

    @Override
    public void updatePunchInRecord(int companyKey, int projObjKey, int taskObjKey, String swipeDate, String timeIn, String ip) {
        _cat.info("updatePunchInRecord?" + projObjKey + ", " + taskObjKey + ", "+swipeDate + " ," + timeIn + ", " +ip);
        TaskDao.updateTaskPunchInTimeAndIP(projObjKey, taskObjKey, swipeDate, timeIn, ip);
    }

    @Override
    public void updatePw(int companyKey, int projObjKey, int taskObjKey, String timeIn) {
        _cat.info("updatePw?" + projObjKey + ", " + taskObjKey + " ," + timeIn);
        TaskDao.updatePw(projObjKey, taskObjKey, timeIn);
    }

    @Override
    public void updateCw(int companyKey, int projObjKey, int taskObjKey, String timeIn) {
        _cat.info("updateCw?" + projObjKey + ", " + taskObjKey + " ," + timeIn);
        TaskDao.updateCw(projObjKey, taskObjKey, timeIn);
    }


    @Override
    public void updatePunchOutRecord(int companyKey, int projObjKey, int taskObjKey, String timeOut, String ipOut) {
        _cat.info("updatePunchOutRecord?" + projObjKey + ", " + taskObjKey + " ," + timeOut + ", " + ipOut);
        TaskDao.updateTaskPunchOutTimeAndIP(projObjKey, taskObjKey, timeOut, ipOut);
    }

    @Override
    public int getTaskObjKeyByCreatedAt(int projObjKey, String date, int udaSet, int createdBy) {
        return TaskDao.getTaskObjKeyByCreatedAt(projObjKey, date, udaSet, createdBy);
    }

    @Override
    public int getTaskObjKeyOfAttendanceRecord(int projObjKey, int userKey, String attendDate) {
        _cat.info("getTaskObjKeyOfAttendanceRecord");
        return TaskDao.getTaskObjKeyOfAttendanceRecord(projObjKey, userKey, attendDate);
    }


    @Override
    public void updateTaskAttendanceRecordFlag(int projObjKey, int taskObjKey, String isArchivedFlag) {
        _cat.info("updateTaskAttendanceRecordFlag");
        TaskDao.updateTaskAttendanceRecordFlag(projObjKey, taskObjKey, isArchivedFlag);
    }

    @Override
    public String getPwRecord(int projObjKey, int taskObjKey) {
        _cat.info("getPwRecord");
        return TaskDao.getPwRecord(projObjKey, taskObjKey);
    }

    @Override
    public String getCwRecord(int projObjKey, int taskObjKey) {
        _cat.info("getCwRecord");
        return TaskDao.getCwRecord(projObjKey, taskObjKey);
    }

    @Override
    public String getTaskObjKeyIsArchivedFlag(int projObjkey, int taskObjKey) {
        _cat.info("getTaskObjKeyIsArchivedFlag");
        return TaskDao.getTaskObjKeyIsArchivedFlag(projObjkey, taskObjKey);
    }

    @Override
    public List<Integer> getArchivedTaskObjKeyInProject(int projObjKey) {
        _cat.info("getArchivedTaskObjKeyInProject");
        return TaskDao.getArchivedTaskObjKeyInProject(projObjKey);
    }

    @Override
    public void loadTasksByParentRecursively(int comKey, int parentObKey, List<TaskBase> children) {
        try {
            List<TaskBase> tasks = loadTasksByParent(parentObKey);
            if (tasks == null || tasks.isEmpty()) {
                if (children.stream().noneMatch(t -> t.getTaskObjKey() == parentObKey)) {
                    // leaf task: getTaskBase(comKey, parentObKey) called through the retry aspect
                    // The value added is whatever getTaskBase returns, which is null when the DAO
                    // finds no row.
                    children.add(this.getTaskBase(comKey, parentObKey));
                }
            } else {
                tasks.forEach(task -> this.loadTasksByParentRecursively(comKey, task.getTaskObjKey(), children));
            }
        } catch (Throwable throwable$) {
            throw rethrow$(throwable$);
        }
    }

    @Override
    public void marsIssueMoveTask(Company comp, User user, ProjectPath pp, FormSetting fs, int udaSet, Project proj) throws ValidationException, ServerException {
        if (udaSet == 0) {
            taskIF.moveTask(user, comp, pp, fs);
        } else if (udaSet == 103) {
            marsIF.moveIssue(comp, user, proj, fs);
        } else if (udaSet == 112) {
            workItemIF.moveWorkItem(comp, proj, fs);
        } else {
            taskIF.moveOtherUdaSetTasks(user, comp, pp, udaSet, fs);
        }
        projectIF.removeCachedProject(comp.getCompanyKey(), proj.getProjObjKey());
        if (pp.isSPProject() && udaSet == 0) {
            _spProjIF.moveSpTaskAndUpdateParentArchived(comp, fs, proj.getProjObjKey(), pp.getProjVersion());
            AggregateSPBia agSpBia = new AggregateSPBia(comp.getCompanyKey(), pp.getProjObjKey(), pp.getProjVersion());
            agSpBia.aggregatedBiasAndCleanParentAfterUpdate(fs);
            objIF.removeCachedObject(comp.getCompanyKey(), proj.getProjObjKey());
        }
        if (udaSet == 0 && comp.hasRMModule()) {
            if (proj.getProjBase().isProjResourceEnabled()) {
                TopDownResourceUsageLauncher launcher = new TopDownResourceUsageLauncher(comp, proj);
                launcher.topDownCloneResourceUsageToNewSubTask();
            }
        }
    }

    private void startTaskMovedTriggers(int companyKey, User user, Project proj, TaskBase newTask, TaskBase oldTask) {
        TransactionSynchronizationManager.registerSynchronization(new TransactionSynchronization() {
            @Override
            public void afterCommit() {
                try {
                    if (proj != null && proj.getProjBase().isTriggerEnabled() && _app.isTriggerEnabled()) {
                        _cat.debug("task triggers load");
                        triggerIF.passTriggers(newTask, oldTask, companyKey, proj, user);
                    }
                } catch (Exception e) {
                    _cat.error("fail to passTrigger", e);
                    // do not block below operations
                }
            }
        });
    }

	@Transactional
	@Override
	public TaskBase getTaskBase(int companyKey, int taskObjKey) {
		TaskBase taskBase;
		// TaskDao.loadTask throws for a missing row; the callers test the result for null, so a
		// missing row is read as null, as the other version of this method reads it.
		try {
			taskBase = TaskDao.loadTask(taskObjKey, companyKey);
		} catch (EmptyResultDataAccessException e) {
			taskBase = null;
		}
		// Any failure while loading the project or SP task leaves the plain TaskDao row as the
		// result, so a missing row gives null.
		try {
			Project proj = projectIF.loadProject(companyKey, taskBase.getProjObjKey());
			if (taskBase.getUdaSet() == 0 && proj.getProjBase().isSPProject()) {
				SPTaskBase spTaskBase = spProjIF.getSPTask(taskObjKey, companyKey, null);
				if (spTaskBase != null) {
					taskBase = spTaskBase;
				}
			}
		} catch (Exception e) {
		}

		return taskBase;
	}

    @Transactional(rollbackFor = Throwable.class)
    @Override
    public int createTask(User user, Company comp, Project proj, int parentObjKey, int parentType, int udaSet, int sdaSet, FormSetting<FormBean> fs, boolean byWorker, ValidationException ve) throws ValidationException, ServerException {
        try {
            // delegates to createTask with no connection, false and true for the two extra flags
            return this.createTask(null, user, comp, proj, parentObjKey, parentType, udaSet, sdaSet, fs, byWorker, false,
                    true, ve);
        } catch (Throwable throwable$) {
            throw rethrow$(throwable$);
        }
    }


    @Transactional(rollbackFor = Throwable.class)
    @Override
    public int createTask(Connection conn, User user, Company company, Project project, int par_task_key, int par_task_type, int udaSet, int sdaSet, FormSetting<FormBean> fs, boolean byWorker, boolean ignoreUdaIsRequired, boolean doAggregate, ValidationException ve) throws ValidationException, ServerException {
		try {
			int task_key = 0;
			int company_key = company.getCompanyKey();
			int proj_key = project.getProjObjKey();
			String access_list = "*";
			String usergroup_access_list = "*";
			String subteam_access_list = "*";
			String org_access_list = "*";
			if (par_task_key == 0) par_task_key = proj_key;

			CtuResourceBundle rb = user.getResourceBundle();
			ProjUda projUda = project.getProjUda();
			ProjSda projSda = project.getProjSda();
			ProjBia projBia = project.getProjBia();
			projBia.setResourceBundle(rb);
			ProjectBase proj = project.getProjBase();
			ProjAttribute projAttribute = project.getProjAttribute();
			//get task key start index of uda set
			int udaKeyIndex = projAttribute.getTaskKeyIndex(udaSet);

			if (ve == null) ve = new ValidationException();

			//compute the accessList
			if (project.getProjBase().checkTaskAccess()) {
				access_list = this.computeAccessList(project, fs, ve, company);
				usergroup_access_list = this.computeUserGroupAccessList(project, fs, ve, company);
				subteam_access_list = this.computeSubteamAccessList(project, fs, ve, company);
				org_access_list = this.computeOrgAccessList(project, fs);
			}

			if (proj.isThreeTier() && par_task_key == proj.getProjObjKey() && udaSet == 0) {
				ve.addMessage("msg.validation.task_not_under_project_in_three_project");
			}
			int process_key = fs.getInt("process_key", -999);
			int state_key = fs.getInt("state_key", 0);
			int task_owner_key = fs.getInt("task_owner_key", 0);
			String external_workflow_process_id = fs.getValue("external_workflow_process_id", "");
			if (external_workflow_process_id.length() > 0) {
				if (this.externalWorkflowIF.getExternalWorkflowProcess(external_workflow_process_id) == null) {
					fs.markLabel("external_workflow_process_id");
					ve.addMessage("msg.validation.invalid_external_workflow_process_id");
				}
			}

			int sda_set_offset = udaKeyIndex - 10000;
			int uda_set_offset = udaKeyIndex;

			// validation for user input
			String[] sda_values = null;
			String[] uda_values = null;

			sda_values = projSda.processSdaInputValues(null, 20, 0, sda_set_offset, projSda.getSdaOrder(udaSet), fs, ve, byWorker, null, ignoreUdaIsRequired);
			uda_values = projUda.processUdaInputValues(null, 40, 0, uda_set_offset, projUda.getTaskUdaOrder(udaSet),  fs, ve, byWorker, ignoreUdaIsRequired);

			List task_key_list = new ArrayList();
			// validate if the tasks with the same name under the same parent can be created. Topic(2), Project(1) or Task(3)
			this.validateTaskUnique(company_key, fs, project, task_key_list, udaSet, uda_values, sda_values, true, rb, ve);

			boolean canDependOn = this.isMoveableParent(proj, company, udaSet, par_task_key, par_task_type);
			if (!canDependOn) {
				String par_task_type_label = "";
				switch (par_task_type) {
				case 1:
					par_task_type_label = rb.getString("wm.label.task_in_project");
					break;
				case 2:
					par_task_type_label = proj.getTopicLabel();
					if (par_task_type_label.length() == 0) {
						par_task_type_label = rb.getString("wm.label.task_in_topic");
					}
					break;
				case 3:
					par_task_type_label = proj.getTaskLabel();
					if (par_task_type_label.length() == 0) {
						par_task_type_label = proj.getTaskLabel(0);
					}
					break;
				default:
					break;
				}
				if (par_task_type_label.length() == 0)
					par_task_type_label = rb.getString("wm.label.task");
				String message = rb.getString("wm.label.task_can_not_create") + par_task_type_label;
				ve.addMessage(message);
			}

			// initialize new task object
			com.fenmetia.tm.data.Process process = null; 
			try {
				process = this.taskFlowIF.loadProcess(company_key, process_key);
			} catch (InvalidParameterServerException ex) {
				// an invalid process key is only logged, without the stack trace
				logger.debug("There is a invalid process key: " + process_key); 
			} 

			if (state_key > 0) {
				//check the parent to make sure it has a process and the state_key received is valid
				this.validateOwner(process, state_key, null, fs, rb, ve);
			}

			// validate the non default bia values
			int bia_type = 1014;
			String bia_key_str = AppConstants.getDefaultTaskBiaFormSettingName[bia_type - 1000];
			String priority_label = projBia.getBiaName(bia_type);
			boolean useGantt = company.isTimeMgtSupported() && proj.isGanttEnabled();
			if (!byWorker && useGantt && fs.containsKey(bia_key_str)) {
				fs.put(bia_key_str, fs.getValue(bia_key_str).trim());
				boolean valid = BasicValidation.validatePositiveInteger(fs, bia_key_str, priority_label, false, true, ve, true, 
						"msg.validation.no_value", 
						"msg.validation.value_must_be_positive",
						"msg.validation.value_must_be_int");
				if (valid) {
					fs.put(bia_key_str, Integer.toString(fs.getInt(bia_key_str, 0))); // remove leading 0						
				}
			} else {
				fs.put(bia_key_str, "1"); // default to 1
			}

			if (ve.hasMessage()) throw ve;

			String desc = fs.getValue("task_desc");
			if (proj.isNonSPTwoTier()) {
				desc = fs.getValue("append_task_desc");
			}

			int process_instance_key = 0;
			Integer state_instance_key = 0;

			int create_by_user_key = 0;
			if (fs.getValue("create_by_user_id").equals("")) {
				create_by_user_key = user.getUserKey();
			} else {
				create_by_user_key = fs.getInt("create_by_user_key", 100); //set specified user key
			}

			// task creation is serialized per project
			synchronized (this.getLockerByProject(proj_key)) {
				try {
					//get a new task_key
					task_key = this.genKey.genKey("obj_key");

					//update the parent weight
					TaskBase par_task = project.getTaskByTaskObjKey(par_task_key);

					if (par_task != null && project.getProjBase().isTwoTier() && udaSet == 0) {

						int sub_task_count = this.TaskDao.countTaskByParent(proj_key, par_task_key, udaSet);
						boolean isLeafNode = (sub_task_count <= 0);

						// Need to update the weight when the par_task is a leaf node and is adding this TaskObjs
						if (isLeafNode) {
							int absWeight = par_task.getNormalWeight();

							if (project.getProjBase().isNonSPTwoTier()) {
								absWeight = par_task.getAbsWeight();
							}
							this.TaskDao.updateTaskScheduleParams(par_task.getTaskObjKey(), par_task.getPercentageEstMethod(), par_task.getNormalWeight(), absWeight, par_task.getIsMilestoneFlag());
						}
					}

					// Increase the ProjectObjs.taskNo
					int taskNo = this.ProjectDao.getProjTaskNo(proj_key) + 1;

					this.ProjectDao.setProjTaskNo(proj_key, taskNo);

					// build the unique task code
					String code = TMServerUtil.genTaskID("", taskNo);

					//create the ObjRefObjs
					this.ObjectDao.createObjRef(company_key, task_key, AppConstants.OBJ_TYPE_TASK);

					String isMilestone = fs.getValue("is_milestone_flag", "N");
					int pc_est_method = project.getProjBase().getSpiOption();

					int weight = fs.getInt(AppConstants.getDefaultTaskBiaFormSettingName[14], 1);
					int abs_weight = fs.getInt("abs_weight", -999);

					String temp_locked_col_ref_nos = "";

					int seqNo = 999999;
					if (udaSet == 0) {
						seqNo = this.TaskDao.getTasksMaxSeqNoByParentObjKey(proj_key, par_task_key, udaSet) + 1;
					}

					this.TaskDao.createTask(task_key, company_key, proj_key, par_task_key, seqNo, 
							process_key, 0, task_owner_key, create_by_user_key, 
							code, desc.equals("") ? " " : desc, 
							access_list, usergroup_access_list, subteam_access_list, org_access_list, udaSet, sdaSet, pc_est_method, 
							weight, abs_weight, sda_values[0], sda_values[1], sda_values[2], sda_values[3], sda_values[4], sda_values[5], sda_values[6], sda_values[7], sda_values[8], sda_values[9], sda_values[10], sda_values[11], sda_values[12], sda_values[13], sda_values[14], sda_values[15], sda_values[16], sda_values[17], sda_values[18], sda_values[19], 
							uda_values[0], uda_values[1],uda_values[2], uda_values[3], uda_values[4], uda_values[5], uda_values[6], uda_values[7], uda_values[8], uda_values[9], uda_values[10], uda_values[11], uda_values[12], uda_values[13], uda_values[14], uda_values[15], uda_values[16], uda_values[17], uda_values[18], uda_values[19],
							uda_values[20], uda_values[21],uda_values[22], uda_values[23], uda_values[24], uda_values[25], uda_values[26], uda_values[27], uda_values[28], uda_values[29], uda_values[30], uda_values[31], uda_values[32], uda_values[33], uda_values[34], uda_values[35], uda_values[36], uda_values[37], uda_values[38], uda_values[39],
							this.udaIF.makeMultipleSelectionString(fs.getValue("knowledges")), isMilestone, task_key + AppConstants.MSPROJ_UNIQUE_ID_BIAS, "", 
							temp_locked_col_ref_nos);

					if (proj.isSPProject() && udaSet == 0) {
						conn = this.tmDB.getConnection();
						conn.setAutoCommit(false);
						
						int version_key = proj.getVersion();

						this.spProjIF.createSpTaskAdditionalAttrByFs(conn, fs, par_task_key, task_key, version_key, access_list, usergroup_access_list, subteam_access_list);

						// create a default spbudget when the task is directly under the project
						if (proj_key == par_task_key) {
							this.spProjIF.createPseudoSpBudgetsIfNotExisted(conn, user, proj_key, task_key ,version_key);
						}
					}

					// project update, run through the transaction retry aspect
					this.updateTaskCount(company_key, proj_key, false, false, true);

					if (udaSet == 0) {
						// update the parent of the new task
						this.updateHasTaskFlag(company_key, par_task_key, par_task_type, udaSet, true);

						if (par_task_type == 3 && par_task != null) {
							// a parent task loses its dependencies once it gets a child
							this.updateContainsTaskFlag(par_task_key, true);
							this.ganttIF.deleteTaskDependencyCollectionFromDb(company, project.getProjBase(),
									par_task.getTaskDependencyCollection());
						}
					} else {
						// Tasks in task phase
						if (ProjUda.isNonDefaultUdaSetOfTaskLevel(udaSet)) {
							this.updateHasTaskFlag(company_key, par_task_key, par_task_type, udaSet, true);
						}

					}

					if (proj.isSPProject() && udaSet == 0) {
						conn.commit();
					}
				} catch (Exception ex) {
					// rolled back completely the setting changes
					if (conn != null && proj.isSPProject() && udaSet == 0) {
						try {
							conn.rollback();
						} catch (Exception rollbackException) {
							// ignore rollback exception
						}
					}

					fs.put("SQLExceptionToValidationException", "true");
					logger.warn("create task failed", ex);
					throw new ServerException(ex);
				} finally {
					// release the DB connection to pool
					if (conn != null && proj.isSPProject() && udaSet == 0) {
						this.dbUtil.closeQuietly(conn);
					}
				}
			}

			// load the new task
			TaskBase newTaskObjBase = this.getTaskBase(company_key, task_key);

			if (process_key != -999) {//create process instance
				Map instance_map = new HashMap();
				try {
					process_instance_key = this.taskFlowIF.createAllProcessInstanceObjByProcess(company, process_key, newTaskObjBase, instance_map, user.getUserKey());
					state_instance_key = (Integer) instance_map.get(state_key);
					if (state_instance_key == null) state_instance_key = 0;
				} catch (InvalidParameterServerException e) {
					logger.debug("There is a invalid process key: " + process_key);
				}
			}

			if (udaSet == 0 && doAggregate) {
				// Update all parent's descendant uda
				Object parTaskBase = null;
				if (project.getProjBase().isThreeTier()) {
					parTaskBase = this.topicIF.getTopicBase(company.getCompanyKey(), par_task_key);
				} else if (par_task_type == 3) {
					parTaskBase = this.getTaskBase(company.getCompanyKey(), par_task_key);
				} else {
					parTaskBase = project.getProjBase();
				}
				AggregateTaskUda aggreTaskUda = new AggregateTaskUda();
				aggreTaskUda.updateAggregatedUdaOfParentObject(project, user, company, null, fs, parTaskBase, "p_add_task", 0);
			}
			
			this.taskFlowIF.executeProcessAction(fs, company, user, project, newTaskObjBase,
					null, process_instance_key, state_instance_key);

			this.objIF.removeCachedObject(company_key, par_task_key);

			if (project.getProjBase().isGanttEnabled() && udaSet == 0) {
				Optional<TaskTrace> taskTrace = this.statisticsIF.getTaskTrace(company_key, proj_key, task_key);
				if (taskTrace.isPresent()) {
					this.statisticsIF.updateTaskTraceToStatistics(company, proj, taskTrace.get(), true);
				}
				
				List taskObjKeyList = new ArrayList();
				taskObjKeyList.add(new Integer(task_key));
				this.objIF.removeCachedObject(company_key, proj_key);
				project = this.projectIF.getProject(company, proj_key);
				ProjPerformance.refreshProj(company, project, false, taskObjKeyList);
				this.projectIF.removeCachedProject(company.getCompanyKey(), proj_key);
			}
			
			Project projectReferenceOfThread = project;
			Application appReferenceOfThread = this._app;
			ProjectBase projReferenceOfThread = proj;
			TaskBase taskReferenceOfThread = newTaskObjBase;
			int companyKeyReferenceOfThread = company_key;
			User userReferenceOfThread = user;
			// runs once the surrounding transaction has committed
			TransactionSynchronizationManager.registerSynchronization(new TransactionSynchronizationAdapter() {
			    @Override
			    public void afterCommit() {
					String baseUrl = projReferenceOfThread.getBaseURL();

					// Integration
					String codeSync = "";
					String taskSummary = taskReferenceOfThread.getTaskDesc();
					int endIdx = taskReferenceOfThread.getTaskDesc().length();
					if (endIdx > 50) {
						taskSummary = taskReferenceOfThread.getTaskDesc().substring(0, 50);
					}
					if (userReferenceOfThread != null) {
						codeSync = userReferenceOfThread.getCodeSyncAction("create");
						codeSync = codeSync.replaceAll("<PROJECT>", projReferenceOfThread.getProjCode());
						String param = taskSummary + AppConstants.chars_newline + AppConstants.chars_newline + taskReferenceOfThread.getTaskDesc();
						try {
							param = URLEncoder.encode(param, "UTF-8");
							codeSync = codeSync.replace("<SUMMARY_DESCRIPTION>", param);
						} catch (UnsupportedEncodingException e) {
							logger.warn("unsupported Encoding.");
						}
					} else {
						codeSync = "";
					}
					try {
						BizLogicIntegrator bizLogicIntegrator = userReferenceOfThread.getIntegrator();
						BizLogicEvent bizEvent = new BizLogicEvent(BizLogicIntegrator.OBJ_TASK, BizLogicIntegrator.ACTION_CREATE, companyKeyReferenceOfThread,
								projectReferenceOfThread.getProjObjKey(), taskReferenceOfThread.getTaskObjKey(), userReferenceOfThread.getUserKey(), 0, 0);
						bizEvent.setCodeSync(codeSync);
						bizEvent.setUserIp(userReferenceOfThread.getToken().getPreviousRequestRemoteHost());
						bizEvent.addContextValue(BizLogicEvent.CONTEXT_TASK, taskReferenceOfThread);
						AsynServiceQueue asynQ = (AsynServiceQueue)appReferenceOfThread.getService(AppConstants.SERVICE_ASYN_SERVICES);
						asynQ.addBizLogicEvent(bizEvent);
						asynQ.taskCreated(userReferenceOfThread, baseUrl, taskReferenceOfThread);
					} catch (MalformedServerException e) {
						logger.error("BizLogic event init error: ", e);
					}
			    }
			});

			Runnable r = new Runnable() {
				public void run() {
			    	String resultURL = TaskIFImpl.this._app.getMyURL();
					try {
						ForwardURL fwdURL = new ForwardURL(resultURL);
						StringBuffer locationURL = new StringBuffer("TM_ProjChartServlet?divid=project&action=reload&proj_key=" + proj_key);
						locationURL.append("&showAllFlag=Y");
						locationURL.append("&update=T");
						locationURL.append("&uda_key=1008");
						ModuleIF.sendTMControlManager(company, null, newTaskObjBase, locationURL.toString(), null, null);
					} catch (ConnectionServerException e) {
						logger.error("Reload task error: ", e);
					}
				}
			};
			Thread thread = new Thread(r);
			thread.start();

			this.objIF.removeCachedObject(company.getCompanyKey(), project.getProjObjKey());
			return task_key;
		} catch (Throwable throwable) {
			throw rethrow$(throwable);
		}
	}


    @SuppressWarnings("unchecked")
    @Transactional
    @Override
    public List<TaskBase> createMultipleTask(User user, Company company, Project project, int topicObjKey, int parentObjKey, int parentType, int udaSet, int sdaSet, FormSetting<FormBean> fs, ProjectPath projectPath, HttpLanguage language, boolean byWorker, ValidationException ve) throws ValidationException, ServerException {
		try {
			BatchCreateTask process = null;
			ProjectBase projBase = project.getProjBase();
			CtuResourceBundle rb = user.getResourceBundle();
			if (ve == null)
				ve = new ValidationException();
			if (project.getProjBase().isSPProject() && udaSet == 0) {
				process = new BatchCreateSPTask(company.getCompanyKey(),
						project.getProjObjKey(), parentObjKey, parentType,
						user, udaSet, sdaSet, project.getProjBase()
								.getSpiOption(), fs, project.getProjAttribute(),
						project.getProjTeam(), user.getResourceBundle(),
						projectPath.getProjVersion().intValue());
			} else {
				process = new BatchCreateTask(company.getCompanyKey(),
						project.getProjObjKey(), parentObjKey, parentType,
						user, udaSet, sdaSet, project.getProjBase()
								.getSpiOption(), fs, project.getProjAttribute(),
						project.getProjTeam(), user.getResourceBundle());
			}
			boolean canDependOn = this.isMoveableParent(projBase, company, udaSet,
					parentObjKey, parentType);
			if (!canDependOn) {
				String msg = "";
				switch (parentType) {
				case 1:
					msg = rb.getString("wm.label.task_in_project");
					break;
				case 2:
					msg = projBase.getTopicLabel();
					if (msg.length() == 0)
						msg = rb.getString("wm.label.task_in_topic");
					break;
				case 3:
					msg = projBase.getTaskLabel();
					if (msg.length() == 0) {
						msg = projBase.getTaskLabel(0);
					}
					break;
				}
				if (msg.length() == 0)
					msg = rb.getString("wm.label.task");
				msg = rb.getString("wm.label.task_can_not_create") + msg;
				ve.addMessage(msg);
			}
			if (ve.hasMessage()) {
				throw ve;
			}
			process.preProcess();
			// doProcess and postProcess run through the transaction retry aspect
			process.doProcess();
	        
			this.projectIF.removeCachedProject(company.getCompanyKey(),
					project.getProjObjKey());

			List aboveParents = process.getNewTasks();
			process.postProcess(aboveParents);
			
			String notify_flag = fs.getValue("notification_flag", "N");
	        String mail_to = fs.getValue("mail_to", "");
	        String extra_email_list = fs.getValue("extra_email_list", "");
	        String hidden_extra_email_list = fs.getValue("hidden_extra_email_list", "");
	        String subject = fs.getValue("subject", "");
	        String email_contents = fs.getValue("email_contents", "");
	        if(notify_flag.equals("Y") ) {
	        	try {
	        		LicenseKey licenseKey = this.licenseIF.getLicenseKey(company);
	        		List stateDefs = this.taskFlowIF.loadStateDefs(project.getProjObjKey(), udaSet);
	        		this.notifierIF.emailMultiTasks(company, user, projectPath, process.getNewTasks(), 
	        				parentObjKey, licenseKey, stateDefs, 
	        				mail_to, subject, email_contents, 
	        				extra_email_list, 0, hidden_extra_email_list, udaSet, language);
	        	} catch (Exception e) {
	        		logger.warn("fail to send email notification for new task");
	        	}
	        }
			return process.getNewTasks();
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}

    @Transactional
    @Override
    public void lockTask(User reqUser, Company company, TaskBase task) throws ValidationException {
		try {
			int companyKey = company.getCompanyKey();
			int taskObjKey = task.getTaskObjKey();
			int userKey = reqUser.getUserKey();
			CtuResourceBundle rb = reqUser.getResourceBundle();

			if (task.isLocked()) {
				throw new ValidationException("Already Locked!");
			}
			this.TaskDao.lockTask(taskObjKey, companyKey, userKey);

			this.ModLogDao.createModLog(companyKey, taskObjKey, userKey, rb
					.getString("log.lock"));

			this.removeCachedTask(companyKey, taskObjKey); // cached information is
														// changed
			this.objIF.removeCachedObject(companyKey, task.getParentObjKey());
			this.objIF.removeCachedObject(companyKey, task.getProjObjKey());
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}

    @Transactional
    @Override
    public void unlockTask(User reqUser, Company company, TaskBase task) throws ValidationException {
		try {
			int companyKey = company.getCompanyKey();
			int taskObjKey = task.getTaskObjKey();
			int userKey = reqUser.getUserKey();
			CtuResourceBundle rb = reqUser.getResourceBundle();

			if (task.isProjClosedOrTerminated()) {
				throw new ValidationException("Already Locked!");
			}
			this.TaskDao.unlockTask(taskObjKey, companyKey);

			this.ModLogDao.createModLog(companyKey, taskObjKey, userKey, rb
					.getString("log.unlock"));
			this.removeCachedTask(companyKey, taskObjKey);

			this.objIF.removeCachedObject(companyKey, task.getParentObjKey());
			this.objIF.removeCachedObject(companyKey, task.getProjObjKey());
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}

    @Transactional
    @Override
    public void batchLockTasks(User reqUser, Company company, List<TaskBase> taskList) {
		if (taskList == null || taskList.isEmpty()) {
			return;
		}
		int companyKey = company.getCompanyKey();
		int userKey = reqUser.getUserKey();
		CtuResourceBundle rb = reqUser.getResourceBundle();
		int projObjKey = ((TaskBase) taskList.get(0)).getProjObjKey();
		synchronized (this.getLockerByProject(projObjKey)) {
			for (Iterator it = taskList.iterator(); it.hasNext();) {
				TaskBase task = (TaskBase) it.next();
				int taskObjKey = task.getTaskObjKey();
				this.TaskDao.lockTask(taskObjKey, companyKey, userKey);

				this.ModLogDao.createModLog(companyKey, taskObjKey, userKey,
						rb.getString("log.lock"));
			}
		}
		for (Iterator it = taskList.iterator(); it.hasNext();) {
			TaskBase task = (TaskBase) it.next();
			int taskObjKey = task.getTaskObjKey();
			this.removeCachedTask(companyKey, taskObjKey); // cached
																// information
																// is changed
			this.objIF.removeCachedObject(companyKey, task
					.getParentObjKey());
			this.objIF.removeCachedObject(companyKey, task.getProjObjKey());
		}
	}

    @Transactional
    @Override
    public void batchUnlockTasks(User reqUser, Company company, List<TaskBase> taskList) throws ValidationException, ServerException {
		if (taskList == null || taskList.isEmpty())
			return;
		int companyKey = company.getCompanyKey();
		int userKey = reqUser.getUserKey();
		CtuResourceBundle rb = reqUser.getResourceBundle();
		int projObjKey = ((TaskBase) taskList.get(0)).getProjObjKey();
		synchronized (this.getLockerByProject(projObjKey)) {
			for (Iterator it = taskList.iterator(); it.hasNext();) {
				TaskBase task = (TaskBase) it.next();
				int taskObjKey = task.getTaskObjKey();
				this.TaskDao.unlockTask(taskObjKey, companyKey);

				this.ModLogDao.createModLog(companyKey, taskObjKey, userKey,
						rb.getString("log.unlock"));
			}
		}
		for (Iterator it = taskList.iterator(); it.hasNext();) {
			TaskBase task = (TaskBase) it.next();
			int taskObjKey = task.getTaskObjKey();
			this.removeCachedTask(companyKey, taskObjKey);
			this.objIF.removeCachedObject(companyKey, task
					.getParentObjKey());
			this.objIF.removeCachedObject(companyKey, task.getProjObjKey());
		}
	}

    @Transactional
    @Override
    public void updateTask(User reqUser, Company company, Project project, TaskBase oldTask, FormSetting fs, boolean byWorker) throws ValidationException, ServerException {
		try {
			// delegates to the aggregating overload through the transaction retry aspect
			this.updateTask(reqUser, company, project, oldTask, fs, byWorker, true);
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}

    @Transactional
    @Override
    public void updateTaskWithoutWebservice(User reqUser, Company company, Project project, TaskBase oldTask, FormSetting fs, boolean byWorker) throws ValidationException, ServerException {
		try {
			this.updateTaskImpl.updateTask(reqUser, company, project, oldTask, fs, byWorker, true, false);
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}


	@Override
	@Transactional
	public void updateTask(User user, Company company, Project project, TaskBase oldTask, FormSetting fs, boolean byWorker, boolean doAggregate) throws ValidationException,ServerException
	{
    try
    {
      this.updateTaskImpl.updateTask(user, company, project, oldTask, fs, byWorker, doAggregate, true);
    }
    catch (Throwable undeclared)
    {
      throw rethrow$(undeclared);
    }
  }

	@Override
	@Transactional
	public void updateTaskMemo(Company comp, User user, TaskBase oldTask, String appendMemo) {
    try
    {
      if (StringUtil.isBlank(appendMemo))
        return;
      String date =
        CtuUtil.formatDateTime(new Date(), comp.getHttpLanguage().getLocale(),
                               comp.getTimeZone());
      String memo = "[" + date + "] " + user.getDisplayName() + ":\n" + appendMemo;
      if (!StringUtil.isBlank(oldTask.getTaskDesc()))
      {
        memo = oldTask.getTaskDesc() + "\n\n" + memo;
      }
      CtuResourceBundle rb = user.getResourceBundle();
      StringBuilder log = new StringBuilder();
      LogUtil.addLogMsg(log, rb.getString("log.append_task_desc"));
      this.TaskDao.updateTaskDesc(oldTask.getTaskObjKey(), comp.getCompanyKey(), memo);
      this.ModLogDao.createModLog(comp.getCompanyKey(), oldTask.getTaskObjKey(),
                                  user.getUserKey(),
                                  log.toString());
      int companyKey = comp.getCompanyKey();
      int taskObjKey = oldTask.getTaskObjKey();
      TaskBase newTB = this.getTaskBase(companyKey, taskObjKey);

      CtuDate cDate = new CtuDate();
      try
      {
        cDate = new CtuDate(newTB.getCreatedAt(), comp.getTimeZone());
      }
      catch(Exception e)
      {
        cDate.setToToday();
      }
      CtuDate mDate = new CtuDate();
      mDate.setToToday();
      newTB.setLuceneSummary(newTB.getName());
      this.searchIF.createSearchIndex(comp, AppConstants.SEARCH_TYPE_TASK, newTB,
          cDate.getYYYYMMDD(), mDate.getYYYYMMDD());
      this.objIF.removeCachedObject(comp.getCompanyKey(), newTB.getTaskObjKey());
      this.objIF.removeCachedObject(comp.getCompanyKey(), newTB.getProjObjKey());
    }
    catch (Throwable undeclared)
    {
      throw rethrow$(undeclared);
    }
  }

	@Override
	@Transactional
	public void updateTaskCount(int companyKey, int projObjKey, boolean setArch, boolean isArch, boolean isNewTask) throws ServerException{
    try
    {
      Usage topicUsage = this.getTaskByUsage(companyKey, projObjKey);
      if (topicUsage == null)
      {
        throw new ServerException();
      }
      int taskActive = topicUsage.getActiveTaskCount();
      int taskArch = topicUsage.getInactiveTaskCount();
      if (isNewTask)
        taskActive++;
      else if (setArch && !isArch)
      {
        taskActive--;
        taskArch++;
      }
      else if (!setArch && isArch)
      {
        taskActive++;
        taskArch--;
      }
      this.UsageDao.updateTaskCount(companyKey, projObjKey, taskActive, taskArch);
      this.objIF.removeCachedObject(companyKey, projObjKey);
    }
    catch (Throwable undeclared)
    {
      throw rethrow$(undeclared);
    }
  }

	@Transactional
	void setOwnerByUDA(Company comp, Project proj, int udaRefNO, int udaSet) throws ServerException{
    try
    {
      ProjUda projUda = proj.getProjUda();
      UdaDef udaDef = projUda.getUdaDef(udaRefNO);
      List tasksList = this.loadTasksByProject(proj.getProjObjKey(), udaSet);
      for (TaskBase tb : (List<TaskBase>) tasksList)
      {
        int ownerKey = 0;
        if (tb.getUdaValue(udaRefNO) != null && !tb.getUdaValue(udaRefNO).equals(""))
        {
          User _user = this.userIF.getUserByUserID(comp,
                                                   udaDef.formatUda(tb.getUdaValue(udaRefNO)));
          if (_user == null)
            continue;
          ownerKey = _user.getUserKey();
        }
        if(ownerKey > 0)
          this.TaskDao.updateTaskOwner(tb.getTaskObjKey(), comp.getCompanyKey(), ownerKey);
      }
    }
    catch (Throwable undeclared)
    {
      throw rethrow$(undeclared);
    }
  }

	@Override
	@Transactional
	public void resequenceTasks(int projObjKey, int parentObjKey, int udaSet)
	{
    List keys = this.TaskDao.getTaskObjKeys(parentObjKey, udaSet);
    int seqNo = 1;
    for (Integer key : (List<Integer>) keys)
    {
      this.TopicDao.updateTopicSeqNo(key, seqNo);
      this.TaskDao.updateTaskSeqNo(projObjKey, key, seqNo);
      seqNo++;
    }
  }

	@Override
	@Transactional
	public void resequenceAllTasksByProj(int parentObjKey, int udaSet){
    List keys = this.TaskDao.getTaskObjKeys(parentObjKey, udaSet);
    int seqNo = 1;
    for (Integer key : (List<Integer>) keys)
    {
      this.TopicDao.updateTopicSeqNo(key, seqNo);
      this.TaskDao.updateAllTaskSeqNo(key, seqNo);
      seqNo++;
    }
  }


	@Override
	@Transactional
	public void moveTask(User user, Company company, ProjectPath pp, FormSetting<FormBean> req)throws ValidationException,ServerException{
		try {
			Project project = pp.getProject();
			ProjectBase projBase = project.getProjBase();

			int companyKey = company.getCompanyKey();

			Set affectParentObjKeys = new HashSet();

			int target_key = req.getInt("target_key", -1);

			List taskList = CtuUtil.makeTokens(req.getValue("taskmove"), ",");

			if (pp.getProject().getProjBase().isThreeTier() 
					&& (target_key == project.getProjObjKey() || ! project.hasTopic(target_key))) {
				throw new InvalidParameterServerException("invalid key:" + target_key);
			}
			if (!pp.getProject().getProjBase().isThreeTier()
					&& !isParentInProject(project, project.getTreeRoot(), target_key)) {
				throw new InvalidParameterServerException("invalid key:" + target_key);
			}
			int[] taskListObjKeys = new int[taskList.size()];
			int count = 0;
			for (Object objTaskKey : taskList) {
				String tmpKeyStr = (String) objTaskKey;
				try {
					taskListObjKeys[count++] = Integer.parseInt(tmpKeyStr);
				} catch (NumberFormatException e) {
					logger.info("<-accident->--Wrong Number:" + tmpKeyStr);
					throw new InvalidParameterServerException("invalid key:" + tmpKeyStr);
				}
			}

			CtuResourceBundle rb = user.getResourceBundle();
			
			synchronized (this.getLockerByProject(pp.getProjObjKey())) {

				int taskCountOfParent = this.TaskDao.getTasksMaxSeqNoByParentObjKey(pp.getProjObjKey(), target_key, 0);
				int newSeqNo = taskCountOfParent + 1;

				boolean isTargetTaskLeafNodeOriginally = false;
				// getTaskBase(companyKey, target_key) through the transaction retry aspect
				TaskBase orgTargetTaskBase = this.getTaskBase(companyKey, target_key);
				if (orgTargetTaskBase != null) // warning check, should never has null
				{
					if (pp.getProject().getProjBase().isTwoTier()) {
						isTargetTaskLeafNodeOriginally = taskCountOfParent <= 0;
					}
				}

				TaskBase processTaskBase = null;
				TreeRoot treeRoot = project.getTreeRoot();
				
				for (int taskObjKey : taskListObjKeys) 
				{
					// getTaskBase(companyKey, taskObjKey) through the transaction retry aspect
					processTaskBase = this.getTaskBase(companyKey, taskObjKey);

					if (processTaskBase == null
							|| !isParentInProject(project, treeRoot, processTaskBase.getParentObjKey())) {
						throw new InvalidParameterServerException("invalid key:" + taskObjKey);
					}
					
					if (processTaskBase.getParentObjKey() == target_key	|| processTaskBase.getUdaSet() != 0) {
						continue;
					}

					affectParentObjKeys.add(processTaskBase.getParentObjKey());

					StringBuilder log = new StringBuilder();
					
					this.TaskDao.moveTask(taskObjKey, target_key, newSeqNo++);

					// 移動操作で、クエリを更新しなくてはいけない
					this.objIF.removeCachedObject(companyKey, taskObjKey);

					// getTaskBase(companyKey, taskObjKey) through the transaction retry aspect
					TaskBase newTaskBase = this.getTaskBase(companyKey, taskObjKey);

					this.startTaskMovedTriggers(companyKey, user, project, newTaskBase, processTaskBase);
					
					// update modification log
					String parentLabel = "";

					String parentName = project.getParentName(processTaskBase.getParentObjKey());
					String targetName = project.getParentName(target_key);

					parentLabel = rb.getString("wm.label.select_topic");

					if (projBase.isTwoTier()) {
						if (project.getProjObjKey() != processTaskBase.getParentObjKey()) {
							TaskBase parentTaskBase = (TaskBase) treeRoot.getTreeNode(processTaskBase.getParentObjKey()).getValue();
							parentName = this.getTaskSummaryByIndexKey(parentTaskBase);
						}

						if (target_key != project.getProjObjKey()) {
							TaskBase targetTaskBase = (TaskBase) treeRoot.getTreeNode(target_key).getValue();
							targetName = this.getTaskSummaryByIndexKey(targetTaskBase);
						}
						parentLabel = projBase.getTaskLabel(processTaskBase.getUdaSet());
						if (parentLabel.length() == 0) {
							parentLabel = rb.getString("wm.label.task_level_" + processTaskBase.getUdaSet());
						}
					}
					
					LogUtil.makeChangeLog(log, parentLabel, parentName, targetName, rb, true);
					if (log.length() > 0) {
					    this.ModLogDao.createModLog(companyKey,taskObjKey,user.getUserKey(), log.toString());
					}
					
					newSeqNo++;
					
				}

				// resequenceTasks(projObjKey, target_key, 0) through the transaction retry aspect
				this.resequenceTasks(pp.getProjObjKey(), target_key, 0);
				if (pp.getProject().getProjBase().isThreeTier()) {
					this.TopicDao.setHasTaskFlag(target_key);
				}else {
					if (pp.getProjObjKey() != target_key) {
						this.TaskDao.setHasTaskFlag(target_key);
						
						// Update field 'is_subtask_container'
						if (processTaskBase != null && !processTaskBase.isSelfArchived()) {
							this.TaskDao.markTaskAsSubTaskContainer(target_key);
						}
					}
				}

				// If the target task was a leaf node before the move, rewrite its schedule params.
				if (isTargetTaskLeafNodeOriginally && !affectParentObjKeys.isEmpty()) {
					this.TaskDao.updateTaskScheduleParams(orgTargetTaskBase.getTaskObjKey(),
							orgTargetTaskBase.getPercentageEstMethod(),
							orgTargetTaskBase.getNormalWeight(),
							orgTargetTaskBase.getNormalWeight(),
							orgTargetTaskBase.getIsMilestoneFlag());
				}

				for (Object objParentObjKey : affectParentObjKeys) {
					int parentObjKey = (Integer) objParentObjKey;
					// Update field 'is_task_container'
					boolean containAnyTasks = this.TaskDao.countTaskByParent(project.getProjObjKey(), parentObjKey, 0) > 0;
					if (containAnyTasks) {
						boolean containValidTasks = this.TaskDao.countActiveTaskByParent(project.getProjObjKey(), parentObjKey, 0) > 0;
						if (!containValidTasks) {
							this.TaskDao.markTaskAsTaskContainer(parentObjKey);
						}
							
					}
					else {
						if (pp.getProject().getProjBase().isThreeTier()) {
							this.TopicDao.clearHasTaskFlag(parentObjKey);
						} else if (pp.getProjObjKey() != parentObjKey) {
							this.TaskDao.clearHasTaskFlag(parentObjKey);
						}
					}
				}

			}

			// reCountTaskSeqNo(projObjKey, affectParentObjKeys) through the transaction retry aspect
			this.reCountTaskSeqNo(project.getProjObjKey(), affectParentObjKeys);
			
			for (int taskObjKey : taskListObjKeys) {
				this.removeCachedTask(companyKey, taskObjKey);
			}
			for (Object objParentObjKey : affectParentObjKeys) {
				int parentObjKey = (Integer) objParentObjKey;
				this.objIF.removeCachedObject(companyKey, parentObjKey);
				this.resourceIF.removeResourceEstimateCache(company, project,parentObjKey);
			}
			
			// Update cached estimation of the target task
			if(!affectParentObjKeys.isEmpty()) {
			    this.resourceIF.removeResourceEstimateCache(company, project, target_key);
			    this.objIF.removeCachedObject(companyKey, target_key);
			}
			
			this.objIF.removeCachedObject(companyKey, project.getProjObjKey());
			
			//リフレッシュを追加
			AggregateUda.refreshAllAggregatedUda(this.projectIF, company, user, project.getProjObjKey(),0);
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}
	
	private static boolean isParentInProject(Project project, TreeRoot treeRoot, int parentObjKey) {
		if (project.getProjBase().isThreeTier()) {
			return project.hasTopic(parentObjKey);
		}
		return parentObjKey == project.getProjObjKey()
				|| (treeRoot != null && treeRoot.getTreeNode(parentObjKey) != null);
	}

	@Override
	@Transactional
	public void reCountTaskSeqNo(int projectKey, Set<Integer> affectParentObjKeys){
		for (Object objParentObjKey : affectParentObjKeys) {
			int parentObjKey = (Integer) objParentObjKey;
			List taskKeyList = this.TaskDao.getTaskObjKeys(parentObjKey, 0);
			int idx = 1;
			for (Object objTaskKey : taskKeyList) {
				int tmpTaskObjKey = ((Integer) objTaskKey).intValue();
				this.TaskDao.updateTaskSeqNo(projectKey, tmpTaskObjKey, idx++);
			}
		}
	}


	@Override
	@Transactional
	public void moveOtherUdaSetTasks(User user, Company company, ProjectPath pp, int udaSet, FormSetting formSetting) throws ValidationException, ServerException {
		try {
			ValidationException ve = new ValidationException();

			Project proj = pp.getProject();
			TreeRoot root = proj.getTreeRoot();
			int companyKey = company.getCompanyKey();
			int origParentTopicKey = 0;
			int target_key;
			if (formSetting.containsKey("target_type")) {

				BasicValidation.validateEmpty(formSetting, "task_id", true, ve);
				if (ve.hasMessage()) {
					throw ve;
				}
				String task_id = formSetting.getValue("task_id");
				TaskBase task = null;
				try {
					String addzerotaskid = TMServerUtil.genTaskID("", Integer.parseInt(task_id));
					target_key = getTaskKey(company.getCompanyKey(), pp.getProjObjKey(), addzerotaskid);
					if (target_key == -1) {
						target_key = getTaskKey(company.getCompanyKey(), pp.getProjObjKey(), task_id);
					}
					task = proj.getTaskByTaskObjKey(target_key);
				} catch (NumberFormatException e) {
					target_key = -1;
				}
				if (target_key == -1 || task == null) {
					ve.addMessage("task_id", "msg.validation.invalid_task_id");
				} else {
					if (proj.getProjBase().isThreeTier()) {
						origParentTopicKey = task.getParentObjKey();
					}
					int originUdaSet = task.getUdaSet();
					if (originUdaSet != 0) {
						CtuResourceBundle rb = user.getResourceBundle();
						String originLabel = null;
						if (pp.getProject().getProjBase().getTaskLabel(originUdaSet).length() == 0) {
							originLabel = rb.getString("wm.label.task_level_" + originUdaSet);
						} else {
							originLabel = pp.getProject().getProjBase().getTaskLabel(originUdaSet);
						}
						originLabel = rb.getString("wm.label.task_can_not_move") + originLabel;
						ve.addMessage("task_id", originLabel);
						throw ve;
					}
				}

				if (ve.hasMessage()) {
					throw ve;
				}
			} else {
				target_key = formSetting.getInt("target_key", -1);
				if (target_key == -1) {
					ve.addMessage("wm.warning.select_moving_destination_first");
					throw ve;
				}
			}
			if (target_key == -1) {
				throw new InvalidParameterServerException("invalid target Key:" + target_key);
			}

			// 1 = project, 2 = topic, 3 = task
			int parentType;

			if (target_key == pp.getProjObjKey()) {
				parentType = 1;
			} else if (proj.getProjBase().isThreeTier() && root.getTreeNode(target_key) != null) {
				parentType = 2;
			} else {
				parentType = 3;
			}

			ProjectBase pb = pp.getProject().getProjBase();
			boolean canMovable = isMoveableParent(pb, company, udaSet, target_key, parentType);

			if (!canMovable) {
				CtuResourceBundle rb = user.getResourceBundle();

				String originLabel = "";

				switch (parentType) {
				case 1:
					originLabel = rb.getString("wm.label.task_in_project");
					break;
				case 2:
					originLabel = pb.getTopicLabel();
					if (originLabel.length() == 0) {
						originLabel = rb.getString("wm.label.task_in_topic");
					}
					break;
				case 3:
					originLabel = pb.getTaskLabel();
					if (originLabel.length() == 0) {
						originLabel = pb.getTaskLabel(0);
					}
					break;
				default:
					break;
				}
				String errMessage = rb.getString("wm.label.task_can_not_move") + originLabel;
				ve.addMessage(errMessage);
				throw ve;
			}

			String moveTasks = formSetting.getValue("taskmove");
			List removedTaskKeyList = CtuUtil.makeTokens(moveTasks, ",");

			List trueTaskList = new ArrayList();
			List parentList = new ArrayList();
			Map movedTasksNumberUnderParentMap = new HashMap();
			for (Iterator titr = removedTaskKeyList.iterator(); titr.hasNext();) {
				String tmpKeyStr = (String) titr.next();
				try {
					int tmpKey = Integer.parseInt(tmpKeyStr);

					TaskBase task = getTaskBase(company.getCompanyKey(), tmpKey);
					if (task == null || proj.getTaskByTaskObjKey(tmpKey) == null) {
						throw new InvalidParameterServerException("invalid key:" + tmpKeyStr);
					}

					trueTaskList.add(task);

					String parentObjKeyStr = Integer.toString(task.getParentObjKey());
					String taskNumbersStr = (String) (movedTasksNumberUnderParentMap.get(parentObjKeyStr));
					if (taskNumbersStr == null) {
						movedTasksNumberUnderParentMap.put(parentObjKeyStr, "1");
					} else {
						int taskNumbers = Integer.parseInt(taskNumbersStr);
						movedTasksNumberUnderParentMap.put(parentObjKeyStr, Integer.toString(taskNumbers+1));
					}

					if (!parentList.contains(parentObjKeyStr))
						parentList.add(parentObjKeyStr);
				} catch (NumberFormatException nme) {
					logger.info("<-accident->--Wrong Number:" + tmpKeyStr);
					throw new InvalidParameterServerException("invalid key:" + tmpKeyStr);
				}
			}

			// Nothing to do when all selected tasks already sit under the target
			if (parentList.size() == 1 && (Integer.parseInt((String) (parentList.get(0))) == target_key)) {
				return;
			}

			CtuResourceBundle rb = user.getResourceBundle();

			// Serialize moves within the same project
			synchronized (getLockerByProject(proj.getProjObjKey())) {

				List allParentKeyList = new ArrayList();
				List parentTopicKeyList = new ArrayList();
				List parentTaskKeyList = new ArrayList();
				Set parentIntegerTaskKeyList = new HashSet();

				// Moved tasks get sequence numbers counting up from here
				int tmpSeqNo = 1000000;
				for (Iterator tidItr = trueTaskList.iterator(); tidItr.hasNext();) {
					TaskBase task = (TaskBase) tidItr.next();
					final StringBuilder log = new StringBuilder();
					if (task.getParentObjKey() == target_key) {
						continue;
					}

					TaskDao.moveTask(task.getTaskObjKey(), target_key, tmpSeqNo);

					if (!allParentKeyList.contains(Integer.toString(task.getParentObjKey()))) {
						allParentKeyList.add(Integer.toString(task.getParentObjKey()));
					}

					if (task.getParentObjKey() != pp.getProjObjKey()) {
						if (proj.getProjBase().isThreeTier() && (root.getTreeNode(task.getParentObjKey()) != null)) {
							if (!parentTopicKeyList.contains(Integer.toString(task.getParentObjKey()))) {
								parentTopicKeyList.add(Integer.toString(task.getParentObjKey()));
							}
						} else {
							if (!parentTaskKeyList.contains(Integer.toString(task.getParentObjKey()))) {
								parentTaskKeyList.add(Integer.toString(task.getParentObjKey()));
								parentIntegerTaskKeyList.add(task.getParentObjKey());
							}
						}
					}

					String fieldName = rb.getString("wm.label.select_topic");
					String beforeValue = proj.getParentName(task.getParentObjKey());
					String afterValue = proj.getParentName(target_key);

					if (pb.isTwoTier()) {
						if (proj.getProjObjKey() != task.getParentObjKey()) {
							TaskBase parentTask = (TaskBase) (root.getTreeNode(task.getParentObjKey()).getValue());
							beforeValue = getTaskSummaryByIndexKey(parentTask);
						}
						if (target_key != proj.getProjObjKey()) {
							TaskBase targetTask = (TaskBase) (root.getTreeNode(target_key).getValue());
							afterValue = getTaskSummaryByIndexKey(targetTask);
						}
						int processTaskBaseUdaSet = task.getUdaSet();
						String currentTaskLabel;
						if (pb.getTaskLabel(processTaskBaseUdaSet).length() == 0) {
							currentTaskLabel = rb.getString("wm.label.task_level_" + processTaskBaseUdaSet);
						} else {
							currentTaskLabel = pb.getTaskLabel(processTaskBaseUdaSet);
						}
						fieldName = currentTaskLabel;

					} else {
						TaskBase beforeTask = proj.getTaskByTaskObjKey(task.getParentObjKey());
						TaskBase afterTask = proj.getTaskByTaskObjKey(target_key);
						if (beforeTask != null) {
							beforeValue = getTaskSummaryByIndexKey(beforeTask);
						}
						if (afterTask != null) {
							afterValue = getTaskSummaryByIndexKey(afterTask);
						}

						int processTaskBaseUdaSet = task.getUdaSet();
						String currentTaskLabel;
						if (pb.getTaskLabel(processTaskBaseUdaSet).length() == 0) {
							currentTaskLabel = rb.getString("wm.label.task_level_" + processTaskBaseUdaSet);
						} else {
							currentTaskLabel = pb.getTaskLabel(processTaskBaseUdaSet);
						}
						fieldName = currentTaskLabel;
					}

					if (task.getParentObjKey() != target_key) {
						LogUtil.makeChangeLog(log, fieldName, // 要變更的欄位
								beforeValue, // 任務舊值
								afterValue, // 任務新值
								rb, // CtuResourceBundle
								true);
					}
					if (log.length() > 0) {
						ModLogDao.createModLog(companyKey, task.getTaskObjKey(), user.getUserKey(), log.toString());
					}
					tmpSeqNo++;
				}

				// Collect the former parents that still hold tasks of this UDA set
				List lastAllUdaSetTaskList = findTasksByUdaSetAndParentKeys(companyKey, pp.getProjObjKey(), udaSet, allParentKeyList);
				Set keysOfParentThatContainTasks = new HashSet();
				for (Iterator itrl = lastAllUdaSetTaskList.iterator(); itrl.hasNext();) {
					TaskBase item = (TaskBase) itrl.next();
					keysOfParentThatContainTasks.add(Integer.toString(item.getParentObjKey()));
				}

				if (ProjUda.isNonDefaultUdaSetOfTaskLevel(udaSet)) {
					boolean hasUdaSetTask = keysOfParentThatContainTasks.contains(Integer.toString(pb.getProjObjKey()));
					updateHasTaskFlag(companyKey, pb.getProjObjKey(), AppConstants.OBJ_TYPE_PROJECT, udaSet, hasUdaSetTask);
				}

				for (Iterator titr = parentTopicKeyList.iterator(); titr.hasNext();) {
					String parentTopicKeyStr = (String) titr.next();
					int parentTopicKey = Integer.parseInt(parentTopicKeyStr);
					boolean hasUdaSetTask = keysOfParentThatContainTasks.contains(parentTopicKeyStr);
					if (ProjUda.isNonDefaultUdaSetOfTaskLevel(udaSet)) {
						updateHasTaskFlag(companyKey, parentTopicKey, AppConstants.OBJ_TYPE_TOPIC, udaSet, hasUdaSetTask);
					}
				}

				for (Iterator titr = parentTaskKeyList.iterator(); titr.hasNext();) {
					String parentKeyStr = (String) titr.next();
					int parentKey = Integer.parseInt(parentKeyStr);
					boolean hasUdaSetTask = keysOfParentThatContainTasks.contains(parentKeyStr);
					if (ProjUda.isNonDefaultUdaSetOfTaskLevel(udaSet)) {
						updateHasTaskFlag(companyKey, parentKey, AppConstants.OBJ_TYPE_TASK, udaSet, hasUdaSetTask);
					}
					List taskList = loadTasksByTaskKeys(company.getCompanyKey(), parentIntegerTaskKeyList);
					for (Iterator tIt = taskList.iterator(); tIt.hasNext();) {
						TaskBase tb = (TaskBase) tIt.next();
						objIF.removeCachedObject(company.getCompanyKey(), tb.getParentObjKey());
					}
				}
				if (ProjUda.isNonDefaultUdaSetOfTaskLevel(udaSet)) {
					updateHasTaskFlag(companyKey, target_key, parentType, udaSet, true);
				}
				resequenceTasks(pp.getProjObjKey(), target_key, udaSet);
			}

			// Drop the cached copies of everything touched by the move
			for (Iterator tidItr = removedTaskKeyList.iterator(); tidItr.hasNext();) {
				String taskObjKeyStr = (String) tidItr.next();
				int taskObjKey = Integer.parseInt(taskObjKeyStr);
				removeCachedTask(companyKey, taskObjKey);
			}
			for (Iterator pitr = parentList.iterator(); pitr.hasNext();) {
				String keyStr = (String) pitr.next();
				int key = Integer.parseInt(keyStr);
				objIF.removeCachedObject(companyKey, key);
			}
			if (pp.getTopic() != null)
			{
				objIF.removeCachedObject(companyKey, pp.getTopic().getTopicObjKey());
			}
			if (pp.getTask() != null) {
				objIF.removeCachedObject(companyKey, pp.getTask().getTaskObjKey());
			}
			if (origParentTopicKey > 0) {
				objIF.removeCachedObject(companyKey, origParentTopicKey);
			}
			objIF.removeCachedObject(companyKey, target_key);
			objIF.removeCachedObject(companyKey, proj.getProjObjKey());
		} catch (Throwable thrown) {
			// Rethrow checked exceptions unchanged
			throw rethrow$(thrown);
		}
	}


	/**
	 * @param company
	 * @param project
	 */
	@Override
	@Transactional(rollbackFor = ValidationException.class)
	public void resetTaskCriticalPath(Company company, Project project) throws ServerException {
		try {
			ganttIF.setCriticalPath(company, project);
			// now update task flag
			TaskDao.resetOnCriticalPathFlag(project.getProjObjKey());
			for (TaskBase taskBase : project.getTasks()) {
				if (taskBase.isOnTheCriticalPath()) {
					TaskDao.markedAsOnCriticalPath(taskBase.getTaskObjKey());
				}
			}
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}

	/**
	 * Archives the tasks whose keys are listed in the "taskmove" form field.
	 * 
	 * @param company
	 *            - the company
	 * @param user
	 *            - the user that perform the archive
	 * @param project
	 *            - the project
	 * @param fs
	 *            - form setting
	 * @param udaSet
	 */
	@Override
	@Transactional(rollbackFor = { ValidationException.class,
			ServerException.class, PersistenceException.class })
	public void setTaskArchived(Company company, User user, Project project, FormSetting fs,
			int udaSet) throws ServerException {
		try {
			CtuResourceBundle rb = user.getResourceBundle();

			// keys of the tasks to archive
			List archTaskList = CtuUtil.makeTokens(fs.getValue("taskmove"), ",");
			if (archTaskList.size() == 0) {
				return;
			}

			TaskBase taskBase = null;

			List newTaskList = new ArrayList();
			List oldTaskList = new ArrayList();
			Set<Integer> setKeys = new HashSet<Integer>();

			for (Iterator iterator = archTaskList.iterator(); iterator.hasNext();) {
				String strTaskKey = (String) iterator.next();
				try {
					// Fetching the taks base by passing task key.
					taskBase = getTaskBase(company.getCompanyKey(),
							Integer.parseInt(strTaskKey));
				} catch (Exception e) {
					taskBase = null;
					continue;
				}
				if (taskBase == null) {
					continue;
				}

				// Build old task list.
				oldTaskList.add(taskBase);

				// Assign task object to the new list
				newTaskList.add(taskBase);

				setKeys.add(taskBase.getParentObjKey());
			}

			if (newTaskList.size() == 0) {
				return;
			}

			String projManagementType = ProjectDao.getProjectManagementType(company.getCompanyKey(), project.getProjObjKey());
			for (Iterator iterator = newTaskList.iterator(); iterator.hasNext();) {
				taskBase = (TaskBase) iterator.next();
				TaskDao.archiveTask(taskBase.getTaskObjKey());
				if(projManagementType.equals("hybrid")) {
					// if project type is hybrid, archiving task must asign archive flag all work items under this task
					workItemDao.setAllWorkItemsArchived(company.getCompanyKey(), taskBase.getTaskObjKey(), true);
				}
				StringBuilder log = new StringBuilder();
				LogUtil.makeChangeLog(log, rb.getString("wm.label.is_archived"),
						taskBase.getIsArchivedFlag(), "Y", rb, true);
				if (log.length() > 0) {
					ModLogDao.createModLog(company.getCompanyKey(),
							taskBase.getTaskObjKey(), user.getUserKey(),
							log.toString());
				}
				
				StatisticsDao.deleteTaskStatistic(taskBase.getTaskObjKey());
				ProjectDao.setProjectNeedToScheduled(project.getProjObjKey());
			}

			updateTaskCount(company.getCompanyKey(), project.getProjObjKey(), true,
					false, false);

			if (udaSet == 0) {
				// a parent without active tasks left becomes a task container
				for (Integer key : setKeys) {
					int validTasks = TaskDao.countActiveTaskByParent(
							project.getProjObjKey(), key, udaSet);
					boolean isTaskContainer = false;
					if (validTasks <= 0) {
						isTaskContainer = true;
					}
					if (isTaskContainer == true) {
						TaskDao.markTaskAsTaskContainer(key);
					}
				}
			}

			for (Integer key : setKeys) {
				this.objIF.removeCachedObject(company.getCompanyKey(), key);
			}

			this.objIF.removeCachedObject(company.getCompanyKey(),
					project.getProjObjKey());
			project = projectIF.getProject(company, project.getProjObjKey());

			resourceIF.releaseResourceUsagesByTaskKeyList(company, archTaskList);

			this.resourceIF.removeAllCachedResourceUsageSummaryData();

			try {
				AggregateUda.refreshAllAggregatedUda(projectIF, company, user,
						project.getProjObjKey(), udaSet);
			} catch (ValidationException ve) {
				Object[] veObj = ve.getMessages();
				for (Object o1 : veObj) {
					logger.warn("refreshAllAggregatedUda Task: " + o1);
				}
			}

			for (int i = 0; i < newTaskList.size(); i++) {
				this.triggerIF.passTriggers(((UdaEnabled) newTaskList.get(i)),
						(UdaEnabled) oldTaskList.get(i), company.getCompanyKey(), project, user);
			}
			this.objIF.removeCachedObject(company.getCompanyKey(), project.getProjObjKey());
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}

	/**
	 * @param user
	 *            - usr
	 * @param company
	 *            - the company where user belongs to
	 * @param project
	 *            - project to working on
	 * @param byWorker
	 *            - work assignment flag
	 * @param udaSet
	 *            - uda set
	 * @param fs
	 *            - form settings
	 */
	@Override
	@Transactional(rollbackFor = { ValidationException.class, ServerException.class, PersistenceException.class })
	public void batchUpdateTask(User user, Company company, Project project, boolean byWorker, int udaSet, FormSetting fs) throws ValidationException, ServerException {
		try {
			BatchUpdateTask updateTask = null;

			if (project.getProjBase().isSPProject() && udaSet == 0) {
				updateTask = new BatchUpdateSPTask(company.getCompanyKey(), project.getProjObjKey(), user, udaSet, fs,
						project.getProjAttribute(), project.getProjTeam(), user.getResourceBundle(),
						project.getProjBase().getVersion());
			} else { 
				updateTask = new BatchUpdateTask(company.getCompanyKey(), project.getProjObjKey(), user, udaSet, fs,
						project.getProjAttribute(), project.getProjTeam(), user.getResourceBundle());
			}

			updateTask.preProcess();

			updateTask.doProcess();

			List<TaskBase> newTasks = updateTask.getNewTasks();
			 
			updateTask.postProcess(newTasks);
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}

	/**
	 * Logs the creation of a task and updates the task statistics.
	 * 
	 * @param user
	 * @param company
	 * @param project
	 * @param topicObjKey
	 * @param parentObjKey
	 * @param parentType
	 * @param udaSet
	 * @param sdaSet
	 * @param fs
	 * @param taskObjKey
	 * @param taskNoStr
	 * @param applyTrigger
	 */

	@Override
	@Transactional(rollbackFor = { ValidationException.class,
			ServerException.class, PersistenceException.class })
	public void logCreateTask(User user, Company company, Project project,
			int topicObjKey, int parentObjKey, int parentType, int udaSet, int sdaSet,
			FormSetting fs, int taskObjKey, String taskNoStr, final boolean applyTrigger) throws ServerException {
		try {
			// log for the modification
			final int companyKey = company.getCompanyKey();
			final ProjectBase projectBase = project.getProjBase();

			this.updateTaskCount(company.getCompanyKey(), project.getProjObjKey(),
					false, false, true);

			objIF.removeCachedObject(companyKey, parentObjKey);
			objIF.removeCachedObject(companyKey, topicObjKey);
			if (project.getProjBase().isGanttEnabled() && udaSet == 0) {
				Optional<TaskTrace> taskTrace = statisticsIF.getTaskTrace(
						company.getCompanyKey(), project.getProjObjKey(),
						taskObjKey);
				if (taskTrace.isPresent()) {
					statisticsIF.updateTaskTraceToStatistics(company, projectBase,
							taskTrace.get(), true);
				}
			}
			// When the trigger engine is about to run, check whether or not
			// the task has been commited.
			TransactionSynchronizationManager
					.registerSynchronization(new TransactionSynchronizationAdapter() {
						public void afterCommit() {
							// check whether or not the task has been commited
							TaskBase taskBase = getTaskBase(companyKey,
									taskObjKey);
							if (taskBase == null) {
								return;
							}
							// now run the trigger engine

							if (applyTrigger) {
								// Trigger failures cannot undo the committed task. Any error is
								// logged with the e-mails of the company's admin users.
								try {
									triggerIF.passTriggers(taskBase, null,
											company.getCompanyKey(), project, user);
								} catch (Throwable e) {
									logger.error(userIF.findAllUserEmails(companyKey, userIF.getAdminUsers(companyKey).stream()
											.map(UserMiniBean::getUserKey).collect(Collectors.toSet()))
											+ " Error when executing logCreateTask", e);
									return;
								}
							}
						}
					});
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}



	@Override
	@Transactional
	public void defineTasksSequence(Company company, User user, Project project, FormSetting<FormBean> fs, ProjectPath pp) throws ValidationException {
		try {
			ValidationException ve = new ValidationException();
			ValidationException xVe = new ValidationException();
			int companyKey = company.getCompanyKey();
			int projObjKey = project.getProjObjKey();
			CtuResourceBundle rb = user.getResourceBundle();
			// padded sequence number -> task key, sorted by the sequence number
			Map<String, String> sortMap = new TreeMap<>();
			List taskKeyList = CtuUtil.makeTokens(fs.getValue("taskKeyList"), ",");
			List formSeqNoList = CtuUtil.makeTokens(fs.getValue("seq_no"), ",");
			int maxLength = 0;
			if (formSeqNoList.size() > 0) {
				for (String s : (List<String>) formSeqNoList) {
					if (maxLength == 0) {
						maxLength = s.length();
					} else {
						if (maxLength < s.length()) {
							maxLength = s.length();
						}
					}
				}
				// equal sequence numbers get a counter suffix so that every task keeps its own entry
				int voidRepeatNumber = 0;
				for (int i=0; i<formSeqNoList.size(); i++) {
					String seqNo = (String) formSeqNoList.get(i);
					fs.put("seqNo" + i, seqNo);
					BasicValidation.validatePositiveInteger(fs, "seqNo" + i, rb.getString("wm.label.uda_seq_no"), false, true, ve.hasMessage() ? xVe : ve, true, "msg.validation.no_value", "msg.validation.value_must_be_positive", "msg.validation.value_must_be_int");
					String topicKey = (String) taskKeyList.get(i);
					// pad with leading zeros to at least 7 digits so the keys sort numerically
					int len = seqNo.length();
					String filler = len >= 7 ? "" : "0000000".substring(0, 7 - len);
					seqNo = filler + seqNo;
					if (sortMap.containsKey(seqNo)) {
						sortMap.put(seqNo + voidRepeatNumber, topicKey);
						voidRepeatNumber++;
					} else {
						sortMap.put(seqNo, topicKey);
					}
				}
			} 
			// if has any validation error, throw validation exception to throw message
			if (ve.hasMessage()) {
				throw ve;
			}
			int seqNo = 1;
			for (String taskKey : (Collection<String>) sortMap.values()) {
				this.TaskDao.updateTaskSeqNo(projObjKey, Integer.parseInt(taskKey), seqNo);
				seqNo++;
			}
			if (pp.getObjKey() != pp.getProjObjKey()) {
				this.objIF.removeCachedObject(companyKey, pp.getObjKey());
			}
			// remove the cached data so that later reads get the new sequence numbers
			this.objIF.removeCachedObject(companyKey, projObjKey);
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}

	@Transactional(rollbackFor=Throwable.class)
	@Override
	public void quickUpdateProcessInstance(Company company, ProjectPath pp, User user, List taskList, int udaSet, FormSetting fs) throws ValidationException, ServerException {
		try {
			Project project = pp.getProject();
			CtuResourceBundle rb = user.getResourceBundle();
			ValidationException ve = new ValidationException();
			TaskBase task = null;
			StringBuilder log = new StringBuilder();
			int pInstanceKey=0;  //processInstanceKey
			Integer sInstanceKey=0;  //stateInstanceKey
			int pKey=0; //processKey
			int sKey=0; //stateKey
			int taskKey=0;
			int parentKey=0;
			int taskOwnerKey=0;
			
			for (int i=0; i<taskList.size(); i++) {
				task = (TaskBase) taskList.get(i);
				log = new StringBuilder();
				pInstanceKey = fs.getInt("process_instance_key_" + i, 0);
				sInstanceKey = fs.getInt("state_instance_key_" + i, 0);
				pKey = fs.getInt("process_key_" + i, 0);
				sKey = fs.getInt("state_key_" + i, 0);

				taskKey = fs.getInt("task_key_" + i, 0);
				parentKey = fs.getInt("parent_key_" + i, 0);
				taskOwnerKey = fs.getInt("task_owner_key_" + i, 0);
				// counter-sign reply
				if (sInstanceKey.intValue() == -7771) {
					String reply = fs.getValue("process_reply_" + i, "");
					if (reply != null && reply.length() > 0) {
						this.taskFlowIF.doCounterSignByToUser(company, user, reply, task.getTaskObjKey(), "T", task.getRootObjKey(), task.getProcessKey(), task.getProcessInstanceKey(), task.getStateKey(), task.getStateInstanceKey(), fs);
					}
				} else {
					if (pInstanceKey > 0 && sInstanceKey.intValue() > 0) {
						ProcessInstance processInstance = this.taskFlowIF.loadProcessInstance(company.getCompanyKey(), pInstanceKey);
						this.validateOwner(processInstance, sInstanceKey, "_" + i, fs, rb, ve);
					} else if (pKey > 0 && sKey > 0) {
						com.fenmetia.tm.data.Process process = this.taskFlowIF.loadProcess(company.getCompanyKey(), pKey);
						this.validateOwner(process, sKey, "_" + i, fs, rb, ve);
					}
					if (pKey <=0 && task.getStateInstanceKey() != 0) {
						pKey = task.getProcessKey();
					} 
					if (pInstanceKey <= 0 && task.getStateInstanceKey() != 0) {
						pInstanceKey = task.getProcessInstanceKey();
					} 
					if (ve.hasMessage()) {
						throw ve;
					}
					if (sInstanceKey.intValue() == -777) {
						String key = "selected_user_keys_" + taskKey;
						if (!fs.getValue(key, "").equals("")) {
							//convert Obj Status to execute Counter Sign
							this.taskFlowIF.convertObjToExecuteCounterSign(fs, company, user, task);
						}
					}
					
					int percentageEstMethod = task.getPercentageEstMethod();
					int weight = task.getWeight(); 
					int absWeight = task.getAbsWeight();
					
					this.TaskDao.updateTask(taskKey, company.getCompanyKey(), parentKey, pKey, task.getProcessInstanceKey(), task.getStateKey(), task.getStateInstanceKey(), taskOwnerKey, task.getIsArchivedFlag(), task.getTaskDesc(), task.getAccessList(), task.getUserGroupAccessList(), task.getSubTeamAccessList(), task.getOrgAccessList(), udaSet, task.getSdaSet(),percentageEstMethod, weight, absWeight, task.getSda0(), task.getSda1(), task.getSda2(), task.getSda3(), task.getSda4(), task.getSda5(), task.getSda6(), task.getSda7(), task.getSda8(), task.getSda9(), task.getSda10(), task.getSda11(), task.getSda12(), task.getSda13(), task.getSda14(), task.getSda15(), task.getSda16(), task.getSda17(), task.getSda18(), task.getSda19(), task.getUda0(), task.getUda1(), task.getUda2(), task.getUda3(), task.getUda4(), task.getUda5(), task.getUda6(), task.getUda7(), task.getUda8(), task.getUda9(), task.getUda10(), task.getUda11(), task.getUda12(), task.getUda13(), task.getUda14(), task.getUda15(), task.getUda16(), task.getUda17(), task.getUda18(), task.getUda19(), task.getUda60(), task.getUda61(), task.getUda62(), task.getUda63(), task.getUda64(), task.getUda65(), task.getUda66(), task.getUda67(), task.getUda68(), task.getUda69(), task.getUda70(), task.getUda71(), task.getUda72(), task.getUda73(), task.getUda74(), task.getUda75(), task.getUda76(), task.getUda77(), task.getUda78(), task.getUda79(), task.getKnowledgeTypes(), task.getIsMilestoneFlag(), task.getHasTaskFlag(), task.getIsOnCPFlag(), task.getLockedColumnsRefNumbers(), task.getContainSubTaskFlag());
					if (pKey > 0 && sKey > 0 ) {
						//createProcessInstance
						Map<Integer, Integer> instanceMap = new HashMap<>();
						pInstanceKey = this.taskFlowIF.createAllProcessInstanceObjByProcess(company, pKey, task, instanceMap, user.getUserKey());
						sInstanceKey = instanceMap.get(sKey);
						if (sInstanceKey == null) {
							sInstanceKey = 0;
						}
						if (taskOwnerKey != task.getTaskOwnerKey()) { //task owner is updated
							User user1 = null;
							User user2 = null;
							if (task.getTaskOwnerKey() > 0) {
								user1 = this.userIF.getUserByUserKey(company, task.getTaskOwnerKey());
							}
							if (taskOwnerKey > 0) {
								user2 = this.userIF.getUserByUserKey(company, taskOwnerKey);
							}
							LogUtil.makeChangeLog(log, rb.getString("wm.label.task_owner"), user1 == null ? "" : user1.getUserName() + "(" + user1.getUserID() + ")", 
									user2 == null ? "" : user2.getUserName() + "(" + user2.getUserID() + ")", rb, true);
						}
					}
					
					String replyFieldValue = fs.getValue("process_reply_" + i);
					if (replyFieldValue != null && replyFieldValue.length() > 0) {
						String extraLogs = String.format("%s: %s", rb.getString("wm.label.process.reply"), replyFieldValue);
						LogUtil.addLogMsg(log, extraLogs);
					}
					//update modLog
					if (log.length() > 0) {
						this.ModLogDao.createModLog(company.getCompanyKey(), taskKey, user.getUserKey(), log.toString());
					}
					int companyKey = company.getCompanyKey();
					int taskObjKey = task.getTaskObjKey();
					TaskBase newTaskBase = this.getTaskBase(companyKey, taskObjKey);
					//ExecuteProcessAction
					this.taskFlowIF.executeProcessAction(fs, company, user, project, newTaskBase, null, pInstanceKey, sInstanceKey.intValue());
					
					//Register synchronization after commit.
					startTaskMovedTriggers(company.getCompanyKey(), user, project, newTaskBase, task);
					
					this.removeCachedTask(company.getCompanyKey(), taskKey);
					this.objIF.removeCachedObject(company.getCompanyKey(), parentKey);
					this.objIF.removeCachedObject(company.getCompanyKey(), project.getProjObjKey());
				}
			}
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}


	@Override
	@Transactional
	public void updateTaskFromWebService(final int companyKey, final Project proj, final TaskBase task, final RuleParameter param, final String value) {

		if(companyKey<=0)
			return;
		
		if(task == null)
			return;
		
		if(param == null)
			return;
		
		if(param.getValueColumn()<0)
			return;
		
		if(value == null)
			return;
		
		// get task field
		int taskObjKey = task.getTaskObjKey();
		int parentObjKey = task.getParentObjKey();
		int processKey = task.getProcessKey();
		int processInstanceKey = task.getProcessInstanceKey();
		int stateKey = task.getStateKey();
		int stateInstanceKey = task.getStateInstanceKey();
		int taskOwnerKey = task.getTaskOwnerKey();
		String isArchivedFlag = task.getIsArchivedFlag();
		String taskDesc = task.getTaskDesc();
		int udaSet = task.getUdaSet();
		int sdaSet = task.getSdaSet();
		String sda0 = task.getSda0();
		String sda1 = task.getSda1();
		String sda2 = task.getSda2();  
		String sda3 = task.getSda3();
		String sda4 = task.getSda4();
		String sda5 = task.getSda5();
		String sda6 = task.getSda6();
		String sda7 = task.getSda7();
		String sda8 = task.getSda8();
		String sda9 = task.getSda9();
		String sda10 = task.getSda10();
		String sda11 = task.getSda11();
		String sda12 = task.getSda12();
		String sda13 = task.getSda13();
		String sda14 = task.getSda14();
		String sda15 = task.getSda15();
		String sda16 = task.getSda16();
		String sda17 = task.getSda17();
		String sda18 = task.getSda18();
		String sda19 = task.getSda19();
		String[] udaArray = task.getUdaArray();
		String knowledgeTypes = task.getKnowledgeTypes();
			
		String isMilestone = task.getIsMilestoneFlag();
		String isParent = task.getHasTaskFlag();
		String isOnCP = task.getIsOnCPFlag();
		String containSubTask = task.getContainSubTaskFlag();
		int pctMethod = task.getPercentageEstMethod();
		int weight = task.getWeight();
		int absWeight = task.getAbsWeight();
		String accessList = task.getAccessList();
		String userGroupAccessList = task.getUserGroupAccessList();
		String subTeamAccessList = task.getSubTeamAccessList();
		String orgAccessList = task.getOrgAccessList();
		String lockedColRefs = task.getLockedColumnsRefNumbers();
		
		
		// update task summary data field
		if(param.getValueColumn()>=10000) {
			int sdaRefNo = param.getValueColumn() - 10000;
			if (sdaRefNo<0 || sdaRefNo>19) {
				logger.warn("update task value have error! sda ref no: "+sdaRefNo);
			} else {
				String val = value;
				SdaDef sdaDef = proj.getProjSda().getSdaDef(udaSet, sdaRefNo);
				if(sdaDef.getSdaType()==4||sdaDef.getSdaType()==5)
					val = "," + val + ",";
				if(sdaRefNo==0)
					sda0 = val;
				else if(sdaRefNo==1)
					sda1 = val;
				else if(sdaRefNo==2)
					sda2 = val;
				else if(sdaRefNo==3)
					sda3 = val;
				else if(sdaRefNo==4)
					sda4 = val;
				else if(sdaRefNo==5)
					sda5 = val;
				else if(sdaRefNo==6)
					sda6 = val;
				else if(sdaRefNo==7)
					sda7 = val;
				else if(sdaRefNo==8)
					sda8 = val;
				else if(sdaRefNo==9)
					sda9 = val;
				else if(sdaRefNo==10)
					sda10 = val;
				else if(sdaRefNo==11)
					sda11 = val;
				else if(sdaRefNo==12)
					sda12 = val;
				else if(sdaRefNo==13)
					sda13 = val;
				else if(sdaRefNo==14)
					sda14 = val;
				else if(sdaRefNo==15)
					sda15 = val;
				else if(sdaRefNo==16)
					sda16 = val;
				else if(sdaRefNo==17)
					sda17 = val;
				else if(sdaRefNo==18)
					sda18 = val;
				else if(sdaRefNo==19)
					sda19 = val;
			}
		// update task user data field
		} else if(param.getValueColumn()>=100) {
			int udaRefNo = param.getValueColumn() - 100;
			if (ProjUda.isTaskUDA(udaRefNo)) {
				String val = value;
				UdaDef udaDef = proj.getProjUda().getUdaDef(udaSet, udaRefNo);
				if(udaDef.getUdaType()==4||udaDef.getUdaType()==5)
					val = "," + val + ",";
				int index = ProjUda.udaLevelRefNo_2_SeqBasedOnZero(udaRefNo);
				udaArray[index] = val;
			} else {
				logger.warn("update task value have error! uda ref no: "+udaRefNo);
			}
		// unknown field
		} else {
			logger.warn("the field of task not found! "+param.getValueColumn());
		}

		this.TaskDao.updateTask(
			taskObjKey,
			companyKey,
			parentObjKey,
			processKey,
			processInstanceKey,
			stateKey,
			stateInstanceKey,
			taskOwnerKey,
			isArchivedFlag,
			taskDesc,
			accessList,
			userGroupAccessList,
			subTeamAccessList,
			orgAccessList,
			udaSet,
			sdaSet,
			pctMethod, weight, absWeight,
			sda0,
			sda1,
			sda2,
			sda3,
			sda4,
			sda5,
			sda6,
			sda7,
			sda8,
			sda9,
			sda10,
			sda11,
			sda12,
			sda13,
			sda14,
			sda15,
			sda16,
			sda17,
			sda18,
			sda19,
			udaArray[0],
		 	udaArray[1],
		 	udaArray[2],
		 	udaArray[3],
		 	udaArray[4],
		 	udaArray[5],
		 	udaArray[6],
		 	udaArray[7],
		 	udaArray[8],
		 	udaArray[9],
		 	udaArray[10],
		 	udaArray[11],
		 	udaArray[12],
		 	udaArray[13],
		 	udaArray[14],
		 	udaArray[15],
		 	udaArray[16],
		 	udaArray[17],
		 	udaArray[18],
		 	udaArray[19],
		 	udaArray[20],
		 	udaArray[21],
		 	udaArray[22],
		 	udaArray[23],
		 	udaArray[24],
		 	udaArray[25],
		 	udaArray[26],
		 	udaArray[27],
		 	udaArray[28],
		 	udaArray[29],
		 	udaArray[30],
		 	udaArray[31],
		 	udaArray[32],
		 	udaArray[33],
		 	udaArray[34],
		 	udaArray[35],
		 	udaArray[36],
		 	udaArray[37],
		 	udaArray[38],
		 	udaArray[39],
		 	knowledgeTypes,
            isMilestone,
            isParent,
            isOnCP,
            lockedColRefs,
            containSubTask
            );
		
		this.objIF.removeCachedObject(companyKey, taskObjKey);
		this.objIF.removeCachedObject(companyKey, parentObjKey);
		this.objIF.removeCachedObject(companyKey, proj.getProjObjKey());
	}

	@Transactional
	@Override
	public void batchChangeTaskOwner(final Company company, final List<String> updateList) throws ServerException {
		Iterator itr = updateList.iterator();
		while(itr.hasNext()) {
			String data = ((String)itr.next());
			List la =CtuUtil.makeTokens(data, ",");
			int taskObjkey = Integer.parseInt((String)la.get(0));
			int userkey = Integer.parseInt((String)la.get(1));
			this.TaskDao.updateTaskOwner(taskObjkey, company.getCompanyKey(), userkey);
			
			// the task owner changed, so the statistics follow it
			this.statisticsIF.updateTaskOwnerToStatistics(taskObjkey, userkey);
		}
	}


    // objType: 1 = project, 2 = topic, 3 = task; udaSet 0 is the general set
    @Transactional
    public void updateHasTaskFlag(int companyKey, int objKey, int objType, int udaSet, boolean hasTask) {
    	if (companyKey > 0 && objKey > 0 && objType > 0) {
	    	String hasTaskFlag = hasTask ? "Y" : "N";
	
	        switch (objType) {
	            case 1:
	                switch (udaSet) {
	                    case 2:
	                        ProjectDao.setHasUdaSet2TaskFlag(companyKey, objKey, hasTaskFlag);
	                        break;
	                    case 3:
	                        ProjectDao.setHasUdaSet3TaskFlag(companyKey, objKey, hasTaskFlag);
	                        break;
	                    case 4:
	                        ProjectDao.setHasUdaSet4TaskFlag(companyKey, objKey, hasTaskFlag);
	                        break;
	                    case 6:
	                        ProjectDao.setHasUdaSet6TaskFlag(companyKey, objKey, hasTaskFlag);
	                        break;
	                    case 7:
	                        ProjectDao.setHasUdaSet7TaskFlag(companyKey, objKey, hasTaskFlag);
	                        break;
	                }
	                break;
	            case 2:
	                switch (udaSet) {
	                    case 0:
	                        if (hasTask)
	                        	 TopicDao.setHasTaskFlag(objKey);
	                        else
	                        	 TopicDao.clearHasTaskFlag(objKey);
	                        break;
	                    case 2:
	                        TopicDao.setHasUdaSet2TaskFlag(objKey, hasTaskFlag);
	                        break;
	                    case 3:
	                        TopicDao.setHasUdaSet3TaskFlag(objKey, hasTaskFlag);
	                        break;
	                    case 4:
	                        TopicDao.setHasUdaSet4TaskFlag(objKey, hasTaskFlag);
	                        break;
	                    case 6:
	                        TopicDao.setHasUdaSet6TaskFlag(objKey, hasTaskFlag);
	                        break;
	                    case 7:
	                        TopicDao.setHasUdaSet7TaskFlag(objKey, hasTaskFlag);
	                        break;
	                }
	                objIF.removeCachedObject(companyKey, objKey);
	                break;
	            case 3:
	                switch (udaSet) {
	                    case 0:
	                        if (hasTask)
	                        	TaskDao.setHasTaskFlag(objKey);
	                        else
	                        	TaskDao.clearHasTaskFlag(objKey);
	                        break;
	                    case 2:
	                        TaskDao.setHasUdaSet2TaskFlag(objKey, hasTaskFlag);
	                        break;
	                    case 3:
	                        TaskDao.setHasUdaSet3TaskFlag(objKey, hasTaskFlag);
	                        break;
	                    case 4:
	                        TaskDao.setHasUdaSet4TaskFlag(objKey, hasTaskFlag);
	                        break;
	                    case 6:
	                        TaskDao.setHasUdaSet6TaskFlag(objKey, hasTaskFlag);
	                        break;
	                    case 7:
	                        TaskDao.setHasUdaSet7TaskFlag(objKey, hasTaskFlag);
	                        break;
	                }
	                break;
	        }
    	}
    }

    @Transactional
    public void updateContainsTaskFlag(int objKey, boolean hasActiveTask) {
    	if(objKey <= 0) return;
        if (hasActiveTask)
        	TaskDao.markTaskAsSubTaskContainer(objKey);
        else
        	TaskDao.markTaskAsTaskContainer(objKey);
    }

	@Transactional
	public void batchUpdateTaskSchedule(Company company, User user, Project project,
										int udaSet, FormSetting fs, CtuResourceBundle rb) {
		try {
			int taskKeyIndex = project.getProjBase().getTaskKeyIndex(udaSet);
			BatchProcessBase process = new BatchUpdateTaskSchedule(
					company.getCompanyKey(), project.getProjObjKey(),
					user, udaSet, taskKeyIndex, fs,
					project.getProjAttribute(), project.getProjTeam(), rb);
			process.preProcess();
			process.doProcess();
			process.postProcess(process.getNewTasks());
			ganttIF.aggregateTaskScheduleInfo(company, project.getProjBase());
			projectIF.removeCachedProject(company.getCompanyKey(), project.getProjObjKey());
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}
	
	@Override
	@Transactional
	public FormSetting importTaskDataFromExcel(Company company, User user, Project project, int udaSet,
											   int parentObjKey, boolean isCreate, File excelFile, FormSetting queryFs) throws ServerException, ValidationException {
		try {
        CtuResourceBundle rb = user.getResourceBundle();
        
        synchronized(getLockerByProject(project.getProjObjKey())) {
	        int thisParentObjKey = -1;
	        int thisParentObjType = -1;
	        ProjectBase projBase = project.getProjBase();
	        int projVersion = project.getProjBase().getVersion();
	        int parentObjType = objIF.getObjType(company.getCompanyKey(), parentObjKey);
	        
	        FormSetting fs = null;
	        ExcelParser parser = null;
	        String changeString = rb.getString("wm.label.parent.day");
	        // new general tasks of a three-tier project are created under the given parent
	        if (isCreate)
	            if (projBase.isThreeTier() && udaSet == 0) {
	                thisParentObjKey = parentObjKey;
	                thisParentObjType = parentObjType;
	            }

            if (logger.isDebugEnabled())
                logger.debug("Import Task Data From Excel ! (ExcelParser) parentObjKey: {}, thisParentObjKey: {}", parentObjKey, thisParentObjKey);
	        try {
	        	if (projBase.isThreeTier() && isCreate && udaSet == 0) {
		        	if (projBase.isSPProject())
		        		parser = new ExcelParser(company.getCompanyKey(),
		        					 project.getProjObjKey(), projBase.getVersion(),
		        					 udaSet, parentObjKey, parentObjType, isCreate, 
		        					 excelFile);
		        	else
		        		parser = new ExcelParser(company.getCompanyKey(), project.getProjObjKey(), 
		        								 udaSet, parentObjKey, parentObjType, isCreate, 
		        								 excelFile, projBase.isThreeTier());
	        	}
	        	else {
		        	if (projBase.isSPProject())
	        			parser = new ExcelParser(company.getCompanyKey(),
	        						project.getProjObjKey(), projBase.getVersion(),
	        						udaSet, isCreate, excelFile);
	        		else
	            		parser = new ExcelParser(company.getCompanyKey(), project.getProjObjKey(), 
	            								 udaSet, isCreate, excelFile, projBase.isThreeTier());
	        	}
	        	fs = parser.generateFormSetting();
	            // values equal to the parent-day label are cleared
	            Map fsmap = fs.getMap();
	            for(Iterator iterator = fsmap.keySet().iterator(); iterator.hasNext();) {
	            	String key = (String)iterator.next();
	            	if( fsmap.get(key).toString().equals(changeString) )
	            		fs.put(key, "");
	            }
	        } catch (ValidationException ve) {
	        	throw ve;
	        }
	
	        BatchProcessBase process = null;
	        if (isCreate) {
	            if (project.getProjBase().isSPProject() && udaSet == 0)
	        		process = new BatchCreateSPTask(
	        						company.getCompanyKey(), project.getProjObjKey(), 
	        						thisParentObjKey, thisParentObjType, user, udaSet,
	                				projBase.getEnabledSdaSet(udaSet), projBase.getSpiOption(), 
	                				fs, project.getProjAttribute(), project.getProjTeam(), 
	                				rb, projVersion);
	            else
	        		process = new BatchCreateTask(
	        						company.getCompanyKey(), project.getProjObjKey(), 
	                				thisParentObjKey, thisParentObjType, user, udaSet,
	                				projBase.getEnabledSdaSet(udaSet), projBase.getSpiOption(), 
	                				fs, project.getProjAttribute(), project.getProjTeam(), rb);
	        } else {
	        	if (project.getProjBase().isSPProject() && udaSet == 0)
	        		process = new BatchUpdateSPTask(
	        						company.getCompanyKey(), project.getProjObjKey(), 
	        						user, udaSet, fs, project.getProjAttribute(), 
	        						project.getProjTeam(), rb, projVersion);
	            else
	        		process = new BatchUpdateTask(
	        						company.getCompanyKey(), project.getProjObjKey(), 
	        						user, udaSet, fs, 
	        						project.getProjAttribute(), project.getProjTeam(), rb);
	        }
	
	        process.preProcess();
	        fs.put("lockMessage", process.getLockMessage());
	        process.doProcess();
	        process.postProcess(process.getNewTasks());

	        if (project.getProjBase().isScheduled())
	        	ProjectDao.setProjectNeedToScheduled(project.getProjObjKey());
	        return fs;
        }
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}

	@Override
	@Transactional
	public void resetTaskProcess(List needProcess, HashMap map, Company company, User user, Project project) {
		_cat.info("reset taskflow for: {}", needProcess);
		for(Iterator keys = needProcess.iterator(); keys.hasNext();){
			String key = (String)keys.next();
			TaskBase taskBase = (TaskBase) map.get(key);
			if (taskBase != null && taskBase.getStateInstanceKey() > 0) {
				try {
					StateInstance stateInstance = taskFlowIF.loadStateInstance(taskBase.getCompanyKey(), taskBase.getStateInstanceKey());
					taskFlowIF.resetTaskFlow(company, user.getUserKey(), project, taskBase, stateInstance);
				} 
				catch(Exception ex){
					_cat.error("fail to reset task process: ", ex);
				}
			}
			else{
				_cat.warn("{} not found", key);
			}
		}
	}

	
	@Override
	@Transactional
	public void updateTaskSchedule(FormSetting fs, Company company, int userKey, int projObjKey, TaskBase task, List<Map<String, Object>> predecessors)
			throws ServerException {
        try {
            int taskObjKey = task.getTaskObjKey();
            int companyKey = company.getCompanyKey();
            CtuResourceBundle rb = company.getResourceBundle();
            StringBuilder log = new StringBuilder();

            boolean isParentTask = task.hasActiveTask();
            if (!isParentTask) {
                // each step below runs through the transaction retry advice
                this.updateTaskDependency(taskObjKey, predecessors);

                this.updateTaskConstraint(rb, fs, task, log);


                this.updateTaskSchedule(rb, fs, companyKey, projObjKey, task, log);


                this.updateTaskPercentCompletion(rb, fs, projObjKey, task, log);
            }

            this.updateTaskScheduleParameters(company, rb, fs, task, log);

            if (fs.getValue("resetTaskFlow").equalsIgnoreCase("Y")) {
                StringBuilder resetLog = new StringBuilder();
                LogUtil.addLogMsg(resetLog, rb.getString("wm.label.task_reset_taskflow"));
                this.ModLogDao.createModLog(companyKey, taskObjKey, userKey, resetLog.toString());
            }

            if (log.length() > 0) {
                this.ModLogDao.createModLog(companyKey, taskObjKey, userKey, log.toString());
            }

            this.ProjectDao.setProjectNeedToScheduled(projObjKey);

            Project project = this.projectIF.getProject(company, projObjKey);

            Optional<TaskTrace> taskTrace = this.statisticsIF.getTaskTrace(company.getCompanyKey(), task.getProjObjKey(), taskObjKey);
            if (taskTrace.isPresent()) {
                this.statisticsIF.updateTaskTraceToStatistics(company, project.getProjBase(), taskTrace.get(), false);
            }


            if (fs.getValue("resetTaskFlow").equalsIgnoreCase("Y")) {
                try {
                    _cat.info("reset task process: {}", task.getTaskObjKey());
                    StateInstance stateInstance = this.taskFlowIF.loadStateInstance(company.getCompanyKey(), task.getStateInstanceKey());
                    this.taskFlowIF.resetTaskFlow(company, userKey, project, task, stateInstance);
                } catch (Exception e) {
                    _cat.error("fail to reset task process: ", e);
                }
            }


            List updateTaskList = new ArrayList();
            updateTaskList.add(taskObjKey);
            ProjPerformance.refreshProj(company, project, false, updateTaskList);

            this.projectIF.removeCachedObjectsOfProject(company, task.getProjObjKey());

        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }
	@Override
	@Transactional
	public void doUpdateTaskSequences(Company company, Project project, FormSetting fs, ProjectPath projectPath) throws ServerException {
        try {
            int companyKey = company.getCompanyKey();
            int projObjKey = project.getProjObjKey();
            synchronized (this.getLockerByProject(projObjKey)) {
                List<Integer> taskKeyList = fs.getIntegers("taskKeyList");

                int beforeTaskKey = taskKeyList.get(0);
                TaskBase beforeTaskBase = this.getTaskBase(companyKey, beforeTaskKey);
                int beforeSeqNo = beforeTaskBase.getSeqNo();

                int latterTaskKey = taskKeyList.get(1);
                TaskBase latterTaskBase = this.getTaskBase(companyKey, latterTaskKey);
                int latterSeqNo = latterTaskBase.getSeqNo();

                // swap the sequence numbers of the two tasks
                this.TaskDao.updateTaskSeqNo(projObjKey, taskKeyList.get(0), latterSeqNo);
                this.TaskDao.updateTaskSeqNo(projObjKey, taskKeyList.get(1), beforeSeqNo);

                if (projectPath.getObjKey() != projectPath.getProjObjKey()) { //cache clear
                    this.objIF.removeCachedObject(companyKey, projectPath.getObjKey());
                }
                this.objIF.removeCachedObject(companyKey, projObjKey);
            }
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

	@Transactional
	private void updateTaskDependency(int taskObjKey, List<Map<String, Object>> predecessors) throws ServerException {
        this.ganttIF.updateTaskDependency(taskObjKey, predecessors);
    }

	@Transactional
	private void updateTaskConstraint(CtuResourceBundle rb, FormSetting fs, TaskBase task, StringBuilder log) throws ServerException{
        int myGetInt = fs.getInt("constraint_type", -1);
        if (myGetInt > -1) {
            String constraintDate = fs.getValue("constraint_date");
            TaskConstraint tc = this.ganttIF.getTaskConstraint(task.getTaskObjKey());
            CtuDate oldConstraintDay = new CtuDate();
            if (tc != null) {
                if (myGetInt > 0 && myGetInt != tc.getConstraintType()) {
                    LogUtil.makeChangeLog(log, rb.getString("wm.label.task.bia_1042"),
                            Integer.toString(tc.getConstraintType()), Integer.toString(myGetInt), rb, true);
                }

                oldConstraintDay = tc.getConstraintDay();
            }
            int consDate = 0;
            if (constraintDate.trim().length() > 0) {
                CtuDate consDuration = new CtuDate(constraintDate);
                if (!consDuration.equals(oldConstraintDay)) {
                    LogUtil.makeChangeLog(log, rb.getString("wm.label.task.bia_1043"), oldConstraintDay.toString(), consDuration.toString(), rb, true);
                }
                consDate = consDuration.getYYYYMMDD();
            }
            this.ganttIF.updateTaskConstraint(task.getTaskObjKey(), myGetInt, consDate);
        }
    }

	@Transactional
	private void updateTaskSchedule(CtuResourceBundle rb, FormSetting formSetting, int companyKey, int projObjKey, TaskBase taskBase, StringBuilder log) throws ServerException {
    	// get the old data
    	CtuDate oldPlannedStartDate = taskBase.getPlannedStartDay();
    	CtuDate oldPlannedFinishDate = taskBase.getPlannedFinishDay();
    	CtuDate oldActualStartDate = taskBase.getActualStartDay();
    	CtuDate oldActualFinishDate = taskBase.getActualFinishDay();
    	CtuDate oldEstimatedFinishDate = taskBase.getEstimatedFinishDay();
    	int oldRemaining = taskBase.getRemainingDuration();
    	int oldOriginal = taskBase.getOriginalDuration();

    	int remaining = 0;
    	int original = 0;
    	// get the input data
    	CtuDate plannedStartDate = formSetting.containsKey("planned_start") ? new CtuDate(formSetting.getValue("planned_start")) : oldPlannedStartDate;
        CtuDate plannedFinishDate = formSetting.containsKey("planned_finish") ? new CtuDate(formSetting.getValue("planned_finish")) : oldPlannedFinishDate;
        CtuDate actualStartDate = formSetting.containsKey("actual_start") ? new CtuDate(formSetting.getValue("actual_start")) : oldActualStartDate;
        CtuDate actualFinishDate = formSetting.containsKey("actual_finish") ? new CtuDate(formSetting.getValue("actual_finish")) : oldActualFinishDate;
        CtuDate estimatedFinishDate = formSetting.containsKey("estimated_finish") ? new CtuDate(formSetting.getValue("estimated_finish")) : oldEstimatedFinishDate;
        remaining = formSetting.getInt("remaining", oldRemaining);
        original = formSetting.getInt("original_duration", oldOriginal);
        int early_start = 0;
        int early_finish = 0;
        int late_start = 0;
        int late_finish = 0;
        int wshift = 0; // always 0
        int aduration = 0; // always 0
        int portfolio_float = 0; // always 0
        int start_date_variance = 0; // always 0
        int finish_date_variance = 0; // always 0

        if (actualStartDate.isEmpty())
    		remaining = 0;

    	// log the changes, if any
        if (!oldPlannedStartDate.equals(plannedStartDate))
        	LogUtil.makeChangeLog(log, rb.getString("wm.label.task.bia_1027"), oldPlannedStartDate.toString(), plannedStartDate.toString(), rb, true);
        if (!oldPlannedFinishDate.equals(plannedFinishDate))
        	LogUtil.makeChangeLog(log, rb.getString("wm.label.task.bia_1028"), oldPlannedFinishDate.toString(), plannedFinishDate.toString(), rb, true);
        if (!oldActualStartDate.equals(actualStartDate))
        	LogUtil.makeChangeLog(log, rb.getString("wm.label.task.bia_1025"), oldActualStartDate.toString(), actualStartDate.toString(), rb, true);
        if (!oldActualFinishDate.equals(actualFinishDate))
        	LogUtil.makeChangeLog(log, rb.getString("wm.label.task.bia_1026"), oldActualFinishDate.toString(), actualFinishDate.toString(), rb, true);
        if (!oldEstimatedFinishDate.equals(estimatedFinishDate))
        	LogUtil.makeChangeLog(log, rb.getString("wm.label.task.bia_1050"), oldEstimatedFinishDate.toString(), estimatedFinishDate.toString(), rb, true);
        if (oldRemaining != remaining)
        	LogUtil.makeChangeLog(log, rb.getString("wm.label.task.bia_1018"), Integer.toString(oldRemaining), Integer.toString(remaining), rb, true);
        if (oldOriginal != original)
        	LogUtil.makeChangeLog(log, rb.getString("wm.label.task.bia_1016"), Integer.toString(oldOriginal), Integer.toString(original), rb, true);

        early_start = taskBase.getEarlyStart();
    	early_finish = taskBase.getEarlyFinish();
    	late_start = taskBase.getLateStart();
    	late_finish = taskBase.getLateFinish();

    	if (!actualStartDate.isEmpty()) {
    		early_start = actualStartDate.getYYYYMMDD();
    		if (actualFinishDate.isEmpty())
    			early_finish = estimatedFinishDate.getYYYYMMDD();
    	}

    	this.ganttIF.updateTaskSchedule(companyKey, projObjKey, taskBase.getTaskObjKey(),
    				early_start, early_finish, late_start, late_finish,
    				actualStartDate.getYYYYMMDD(), actualFinishDate.getYYYYMMDD(), plannedStartDate.getYYYYMMDD(), plannedFinishDate.getYYYYMMDD(),
    				estimatedFinishDate.getYYYYMMDD(), remaining, original, wshift, aduration, portfolio_float, start_date_variance, finish_date_variance);
    }
	@Transactional
	private void updateTaskScheduleParameters(Company company, CtuResourceBundle rb, FormSetting<?> formSetting, TaskBase taskBase, StringBuilder log) throws ServerException {
        try {
        	int taskObjKey = taskBase.getTaskObjKey();
            BiaDef biaDef = this.projectIF.getProject(company, taskBase.getProjObjKey()).getProjBia().getBiaDef(0, AppConstants.TASK_BIA_PERFORMANCE_CALCULATION_TYPE);
            int spiType = formSetting.getInt("spi_type", formSetting.containsKey("isInline") && formSetting.getBool("isInline") && biaDef.isInDetailView() && !biaDef.isInSummaryView() ?
            		taskBase.getPercentageEstMethod()
            		: 1);
            int weight = formSetting.getInt("weight", taskBase.getNormalWeight());
            int absWeight = -1;
            if (logger.isDebugEnabled()) {
            	logger.debug("hasActiveTasks? {}\nAbsWeight? {}\nbundle_weight? {}", taskBase.hasActiveTask(), taskBase.getAbsWeight(), formSetting.getInt("bundle_weight", taskBase.getAbsWeight()));
            }
            if (taskBase.hasActiveTask()) {
            	absWeight = formSetting.getInt("bundle_weight", taskBase.getAbsWeight());
            }
            boolean isMilestone = formSetting.containsKey("mile_stone");
            String isMilestoneStr = CtuUtil.toYesNo(isMilestone);

            // get the old data
            int oldSpiType = taskBase.getPercentageEstMethod();
            int oldWeight = taskBase.getWeight();
            String oldIsMilestone = taskBase.getIsMilestoneFlag();

            // log the changes, if any
            if (oldSpiType != spiType)
            	LogUtil.makeChangeLog(log, rb.getString("wm.label.task.bia_1035"),
            			rb.getString("wm.label.spi_compute_method." + oldSpiType), rb.getString("wm.label.spi_compute_method." + spiType), rb, true);

            if (oldWeight != weight)
            	LogUtil.makeChangeLog(log, rb.getString("wm.label.task.bia_1014"), Integer.toString(oldWeight), Integer.toString(weight), rb, true);
            if (!oldIsMilestone.equals(isMilestoneStr))
            	LogUtil.makeChangeLog(log, rb.getString("wm.label.task.bia_1011"), oldIsMilestone, isMilestoneStr, rb, true);

        	this.ganttIF.updateTaskScheduleParameters(taskObjKey, spiType, weight, absWeight, isMilestone);
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }
	@Transactional
	private void updateTaskPercentCompletion(CtuResourceBundle rb, FormSetting formSetting, int projObjKey, TaskBase taskBase, StringBuilder log) throws ServerException {
    	float percentCompletion = formSetting.getFloat("current_progress", taskBase.getPercentCompletionInPeriod());

        // get the old data
        float oldPercentCompletion = taskBase.getPerformancePercentage();

        // log the change, if any
        if (oldPercentCompletion != percentCompletion)
        	LogUtil.makeChangeLog(log, rb.getString("wm.label.task.bia_1040"), Float.toString(oldPercentCompletion), Float.toString(percentCompletion), rb, true);

    	this.ganttIF.updatePercentCompletion(projObjKey, taskBase.getTaskObjKey(), percentCompletion);
    }
	@Override
	@Transactional
	public void importDiAttachmentNameFromExcel(Company company, User user, int projObjKey, File file, String diFileName, String diName, String startNumber, int udaSet) throws ValidationException {
        try {
        	Workbook wb = null;
    		Map<String, String> nameMap = new HashMap<String, String>();
        	try {
        	    wb = WorkbookFactory.create(file);
        	    // Then get the sheet
        	    Sheet sheet = wb.getSheetAt(0);
        	    CellReference cellReferenceFileName = null;
        	    CellReference cellReferenceName = null;

        	    boolean fileNameEmpty = false;
        	    boolean nameEmpty = false;
        	    for (int i = Integer.parseInt(startNumber); i < 100000; i++) {
        	    	String key = "";
        	    	String value = "";
        	    	cellReferenceFileName = new CellReference(diFileName+i);
            	    Row row = sheet.getRow(cellReferenceFileName.getRow());
            	    Cell cell = null;
            	    if (row != null) {
            	        cell = row.getCell(cellReferenceFileName.getCol());
            	    }
            	    if (cell != null) {
            	    	key = this.getCellValue(cell).trim();
            	    }
            	    if (key.length() == 0) {
            	    	fileNameEmpty = true;
            	    }

            	    cellReferenceName = new CellReference(diName+i);
            	    row = sheet.getRow(cellReferenceName.getRow());
            	    if (row != null) {
            	        cell = row.getCell(cellReferenceName.getCol());
            	    }
            	    if (cell != null) {
            	    	value = this.getCellValue(cell).trim();
            	    }
            	    if (value.length() == 0) {
            	    	nameEmpty = true;
            	    }

            	    if (fileNameEmpty && nameEmpty) {
            	    	// both file name and name are empty, then finish.
            	    	break;
            	    }
            	    // only one of key and value is empty, the data is incorrect.
            	    else if (fileNameEmpty || nameEmpty) {
            	    	ValidationException ve = new ValidationException();
            	    	ve.addMessage("msg.validation.not_legal_di_attachment_name");
            	    	throw ve;
            	    }

            	    nameMap.put(key, value);
        	    }
        	} catch (EncryptedDocumentException | IOException e) {
        		logger.error(e.getMessage(), e);
        		throw new ServerException(e);
        	} finally {
        		try {
    				if (wb != null) {
    					wb.close();
    				}
    			} catch (IOException e) {
    				logger.error(e.getMessage(), e);
    			}
        	}

        	int companyKey = company.getCompanyKey();
        	for (Map.Entry<String, String> entry: nameMap.entrySet()) {
        		this.attachmentDao.updateAttachmentName(entry.getKey(), entry.getValue(), companyKey,
        											projObjKey, udaSet);
        	}
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }


    /**
     * Update Task base, should aware that there will not any side effects, such as refreshSchedule, etc. Only update TaskBase.
     */
    @Override
    @Transactional
    public void updateTaskWithoutSideEffect(TaskBase taskBase) {
    	this.TaskDao.updateTask(taskBase.getTaskObjKey(), taskBase.getCompanyKey(), taskBase.getParentObjKey(), taskBase.getProcessKey(), taskBase.getProcessInstanceKey(), taskBase.getStateKey(), taskBase.getStateInstanceKey(),
                taskBase.getTaskOwnerKey(), taskBase.getIsArchivedFlag(), taskBase.getDescription(), taskBase.getAccessList(), taskBase.getUserGroupAccessList(), taskBase.getSubTeamAccessList(), taskBase.getOrgAccessList(),
                taskBase.getUdaSet(), taskBase.getSdaSet(), taskBase.getPercentageEstMethod(), taskBase.getWeight(), taskBase.getAbsWeight(), taskBase.getSda0(), taskBase.getSda1(), taskBase.getSda2(), taskBase.getSda3(),
                taskBase.getSda4(), taskBase.getSda5(), taskBase.getSda6(), taskBase.getSda7(), taskBase.getSda8(), taskBase.getSda9(), taskBase.getSda10(), taskBase.getSda11(), taskBase.getSda12(),
                taskBase.getSda13(), taskBase.getSda14(), taskBase.getSda15(), taskBase.getSda16(), taskBase.getSda17(), taskBase.getSda18(), taskBase.getSda19(),
                taskBase.getUda0(), taskBase.getUda1(), taskBase.getUda2(), taskBase.getUda3(), taskBase.getUda4(), taskBase.getUda5(), taskBase.getUda6(), taskBase.getUda7(), taskBase.getUda8(), taskBase.getUda9(),
                taskBase.getUda10(), taskBase.getUda11(), taskBase.getUda12(), taskBase.getUda13(), taskBase.getUda14(), taskBase.getUda15(), taskBase.getUda16(), taskBase.getUda17(), taskBase.getUda18(),
                taskBase.getUda19(), taskBase.getUda60(), taskBase.getUda61(), taskBase.getUda62(), taskBase.getUda63(), taskBase.getUda64(), taskBase.getUda65(), taskBase.getUda66(),
                taskBase.getUda67(), taskBase.getUda68(), taskBase.getUda69(), taskBase.getUda70(), taskBase.getUda71(), taskBase.getUda72(), taskBase.getUda73(), taskBase.getUda74(), taskBase.getUda75(),
                taskBase.getUda76(), taskBase.getUda77(), taskBase.getUda78(), taskBase.getUda79(), taskBase.getKnowledgeTypes(),
                taskBase.getIsMilestoneFlag(), taskBase.getHasTaskFlag(), taskBase.getIsOnCPFlag(), taskBase.getLockedColumnsRefNumbers(), taskBase.getContainSubTaskFlag());
    }

    @Override
    @Transactional
    public void updateScheduleActivity(int companyKey, int projObjKey, int taskObjKey, int draftKey, String isMilestoneFlag, int startDate, int finishDate, int duration, float sp) {
        this.TaskDao.updateScheduleActivity(companyKey, projObjKey, taskObjKey, draftKey, isMilestoneFlag, startDate, finishDate, duration, sp);
    }

    @Override
    @Transactional
    public void updateTaskBaseMilestoneData(int companyKey, int projObjKey, int taskObjKey) {
        this.TaskDao.updateTaskBaseMilestoneData(companyKey, projObjKey, taskObjKey);
    }


    // Throws any throwable without declaring it as checked.
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }

	@Override
	public void enqueueTempScheduleSolveCmd(int processInstanceKey, String userId) {
		TaskDao.insertTempScheduleSolveCmd(processInstanceKey, userId);
	}
}
