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

@Service
public class TaskIFImpl implements TaskIF {

	static final Logger _cat = LoggerFactory.getLogger(TaskIFImpl.class);
	/**
	 * Both names refer to the same logger instance.
	 */
	static final Logger logger = _cat;

	@Override
	public void start() {
	}

	@Override
	public void stop() {
	}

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

	private final Map<Integer, Object> lockersByProject = new ConcurrentHashMap<>();

	/**
	 * Returns one shared monitor per project key. computeIfAbsent creates it at most once, even
	 * when several threads ask at the same time, so all callers lock the same object.
	 */
	private Object getLockerByProject(int projObjKey) {
		return lockersByProject.computeIfAbsent(projObjKey, k -> new Object());
	}

	@Deprecated
	@Override
	public void cacheTask(int companyKey, int taskObjKey, Task task) {
		objIF.cacheObject(companyKey, taskObjKey, task);
	}
	
	@Deprecated
	@Override
	public Task getCachedTask(int companyKey, int taskObjKey) {
		// Returns null both when nothing is cached and when the cached object is not a Task.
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

	@Transactional
	@Override
	public TaskBase getTaskBase(int companyKey, int taskObjKey) {
		TaskBase taskBase = TaskDao.loadTask(taskObjKey, companyKey);
		// Any failure while loading the project or SP task leaves the plain TaskDao row as the
		// result.
		try {
			Project proj = projectIF.loadProject(companyKey, taskBase.getProjObjKey());
			// Only UDA set 0 tasks in an SP project are swapped for their SP form. A null version
			// is passed on to getSPTask.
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

	/**
	 * Walks up the tree and adds one flag per ancestor, nearest first, until a parent key of 0 is
	 * reached. For example, if C sits under B and B sits under top-level A, calling this with B's
	 * key adds [B archived, A archived].
	 */
	@Override
	public void isArchivedSuperTask(int companyKey, int parentObjKey, List<Boolean> isArchivedTask) {

		// If current task is a top level task. Stop the iteration
		if (parentObjKey == 0) {
			return;
		}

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
	 * Collects docs from the task's "Doc" and "Photo" folders, then docs placed directly under the
	 * task. If any lookup fails, the error is logged and the docs gathered so far are returned.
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

	@Override
	public Task getTask(Company company, int taskObjKey, Integer version) throws ServerException {

		// A negative key, or a load that throws a RuntimeException, gives null instead of an
		// exception.
		if (taskObjKey < 0)
			return null;

		TaskBase taskBase = null;

		try {
			taskBase = TaskDao.loadTask(taskObjKey, company.getCompanyKey());
		} catch (RuntimeException e) {
			return null;
		}

		// Mod logs, trigger logs and docs are read by the original key before taskBase may be
		// replaced by the project or SP copy below.
		List modLog = ModLogDao.loadModLogsByObjKey(taskObjKey);

		List triggerLog = triggerIF.loadTriggerLogs(taskObjKey);
		
		List<Doc> docs = this.getAllDocsFromTaskFolder(company, taskBase);

		Project proj = null;

		// The project is loaded only for UDA set 0, so other tasks keep a null version and skip
		// every project-based step below.
		if (taskBase.getUdaSet() == 0) {
			proj = projectIF.getProject(company, taskBase.getProjObjKey(), version);
		}

		// With no version given, the project's latest version is used for the SP lookup.
		if (version == null && proj != null) {
			version = proj.getProjBase().getLatestVersion();
		}

		// The project's copy of this task replaces the loaded row at the end of this block, so
		// progress, process and state values from the loaded row are copied onto it first to keep
		// them.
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
			proj.getTaskByTaskObjKey(taskBase.getTaskObjKey()).setShowControlInfo(taskBase);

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

			for (int i = 0; i < 20; i++) {
				methodNameForGetUdaN = "getUda" + i;
				methodNameForSetUdaN = "setUda" + i;

				try {
					getUdaN = taskBaseClass.getDeclaredMethod(methodNameForGetUdaN, null);
					udaNObject = getUdaN.invoke(proj.getTaskByTaskObjKey(taskBase.getTaskObjKey()), null);
					udaNContent = (String) udaNObject;

					setUdaN = taskBaseClass.getDeclaredMethod(methodNameForSetUdaN, parameterForSetUdaN);
					argumentObject = new Object[] { udaNContent };
					setUdaN.invoke(proj.getTaskByTaskObjKey(taskBase.getTaskObjKey()), argumentObject);
				} catch (Exception e) {
				}

			}

			for (int i = 60; i < 80; i++) {
				methodNameForGetUdaN = "getUda" + i;
				methodNameForSetUdaN = "setUda" + i;

				try {
					getUdaN = taskBaseClass.getDeclaredMethod(methodNameForGetUdaN, null);
					udaNObject = getUdaN.invoke(proj.getTaskByTaskObjKey(taskBase.getTaskObjKey()), null);
					udaNContent = (String) udaNObject;

					setUdaN = taskBaseClass.getDeclaredMethod(methodNameForSetUdaN, parameterForSetUdaN);
					argumentObject = new Object[] { udaNContent };
					setUdaN.invoke(proj.getTaskByTaskObjKey(taskBase.getTaskObjKey()), argumentObject);
				} catch (Exception e) {
				}

			}

			taskBase = proj.getTaskByTaskObjKey(taskBase.getTaskObjKey());
		}

		// In SP projects the SP task for the resolved version takes precedence. If none is found,
		// the current taskBase is kept.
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

		// Two-tier projects also carry their child tasks. In SP projects these are read for the
		// task's own version.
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

		// The project is taken as given and not reloaded. The progress and UDA copying done by the
		// other overload is not done here.
		if (proj != null) {
			version = proj.getProjBase().getLatestVersion();
		}

		// When a project is given, its latest version always replaces the version argument.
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

	@Override
	public Task getTask(Company company, int taskObjKey) throws ServerException {
		// A null version resolves to the project's latest version.
		return this.getTask(company, taskObjKey, null);
	}

	@Override
	public List<TaskBase> loadTasksByParent(int parentObjKey) {
		return TaskDao.loadTasks(parentObjKey);
	}

}
