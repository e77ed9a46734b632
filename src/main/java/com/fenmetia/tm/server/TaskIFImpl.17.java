package com.fenmetia.tm.server;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.LogUtil;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.TaskTrace;
import com.fenmetia.tm.data.UdaEnabled;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.ModLogDaoIF;
import com.fenmetia.tm.data.dao.ProjectDaoIF;
import com.fenmetia.tm.data.dao.StatisticsDaoIF;
import com.fenmetia.tm.data.dao.TaskDaoIF;
import com.fenmetia.tm.data.dao.WorkItemDaoIF;
import com.fenmetia.tm.server.aggregate.AggregateUda;
import com.fenmetia.tm.server.batchprocess.BatchUpdateSPTask;
import com.fenmetia.tm.server.batchprocess.BatchUpdateTask;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import javax.persistence.PersistenceException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.support.TransactionSynchronizationAdapter;
import org.springframework.transaction.support.TransactionSynchronizationManager;

@Service
public class TaskIFImpl implements TaskIF {

	static final Logger logger = LoggerFactory.getLogger(TaskIFImpl.class);

	@Autowired
	private ModLogDaoIF ModLogDao;

	@Autowired
	private ProjectDaoIF ProjectDao;

	@Autowired
	private TaskDaoIF TaskDao;

	@Autowired
	private StatisticsDaoIF StatisticsDao;

	@Autowired
	private GanttIF ganttIF;

	@Autowired
	private ObjIF objIF;

	@Autowired
	private ProjectIF projectIF;

	@Autowired
	private ResourceIF resourceIF;

	@Autowired
	private StatisticsIF statisticsIF;

	@Autowired
	TriggerIF triggerIF;

	@Autowired
	private WorkItemDaoIF workItemDao;

	/**
	 * @param company
	 * @param project
	 */
	@Override
	@Transactional(rollbackFor = ValidationException.class)
	public void resetTaskCriticalPath(Company company, Project project) {
		// The order matters: the Gantt pass sets the in-memory isOnTheCriticalPath flags first,
		// then every stored flag in the project is cleared, and only the flagged tasks are marked
		// again. Without the reset, tasks that left the critical path would keep their old flag.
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
			int udaSet) {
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

			// Keys that fail to parse or match no task are skipped silently. setKeys gathers each
			// distinct parent once, so a parent shared by several archived tasks is checked and
			// evicted only once.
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

			// The method stops here when no key resolved to a task, so nothing is archived,
			// counted or evicted.
			if (newTaskList.size() == 0) {
				return;
			}

			// The management type is read once for the whole batch, not once per task.
			String projManagementType = ProjectDao.getProjectManagementType(company.getCompanyKey(), project.getProjObjKey());
			for (Iterator iterator = newTaskList.iterator(); iterator.hasNext();) {
				taskBase = (TaskBase) iterator.next();
				TaskDao.archiveTask(taskBase.getTaskObjKey());
				// In hybrid projects, archiving a task also archives every work item under it, so
				// they move in the same transaction.
				if(projManagementType.equals("hybrid")) {
					// if project type is hybrid, archiving task must asign archive flag all work items under this task
					workItemDao.setAllWorkItemsArchived(company.getCompanyKey(), taskBase.getTaskObjKey(), true);
				}
				StringBuilder log = new StringBuilder();
				LogUtil.makeChangeLog(log, rb.getString("wm.label.is_archived"),
						taskBase.getIsArchivedFlag(), "Y", rb, true);
				// A mod log entry is written only when makeChangeLog recorded a change.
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

			// Parent container marking only happens when udaSet is 0. A parent with no active
			// tasks left under it is marked as a task container.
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

			// The cached project is dropped before it is reloaded, so the refreshed project
			// reflects the archived tasks.
			this.objIF.removeCachedObject(company.getCompanyKey(),
					project.getProjObjKey());
			project = projectIF.getProject(company, project.getProjObjKey());

			// This uses the raw key tokens from the form, including any that were skipped above.
			resourceIF.releaseResourceUsagesByTaskKeyList(company, archTaskList);

			this.resourceIF.removeAllCachedResourceUsageSummaryData();

			// Validation messages from the UDA refresh are only logged. They do not roll back the
			// archive.
			try {
				AggregateUda.refreshAllAggregatedUda(projectIF, company, user,
						project.getProjObjKey(), udaSet);
			} catch (ValidationException ve) {
				Object[] veObj = ve.getMessages();
				for (Object o1 : veObj) {
					logger.warn("refreshAllAggregatedUda Task: " + o1);
				}
			}

			// The two lists are filled in step, so index i pairs each task's new and old entries.
			for (int i = 0; i < newTaskList.size(); i++) {
				this.triggerIF.passTriggers(((UdaEnabled) newTaskList.get(i)),
						(UdaEnabled) oldTaskList.get(i), company.getCompanyKey(), project, user);
			}
			// The project is evicted again because the triggers may have changed it after the
			// reload.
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
	public void batchUpdateTask(User user, Company company, Project project, boolean byWorker, int udaSet, FormSetting fs) {
		try {
			BatchUpdateTask updateTask = null;

			// The SP variant is used only for SP projects when udaSet is 0. Every other case uses
			// the plain batch update.
			if (project.getProjBase().isSPProject() && udaSet == 0) {
				updateTask = new BatchUpdateSPTask(company.getCompanyKey(), project.getProjObjKey(), user, udaSet, fs,
						project.getProjAttribute(), project.getProjTeam(), user.getResourceBundle(),
						project.getProjBase().getVersion());
			} else { 
				updateTask = new BatchUpdateTask(company.getCompanyKey(), project.getProjObjKey(), user, udaSet, fs,
						project.getProjAttribute(), project.getProjTeam(), user.getResourceBundle());
			}

			// The phases run in a fixed order: preProcess, then doProcess, then postProcess.
			// postProcess receives the tasks created by doProcess.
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
			FormSetting fs, int taskObjKey, String taskNoStr, final boolean applyTrigger) {
		try {
			// log for the modification
			final Company Company = company;
			final int companyKey = company.getCompanyKey();
			final ProjectBase projectBase = project.getProjBase();
			final Project Project = project;
			final User user1 = user;

			this.updateTaskCount(Company.getCompanyKey(), project.getProjObjKey(),
					false, false, true);

			objIF.removeCachedObject(companyKey, parentObjKey);
			objIF.removeCachedObject(companyKey, topicObjKey);
			// The task trace is pushed to statistics only for Gantt-enabled projects when udaSet
			// is 0.
			if (project.getProjBase().isGanttEnabled() && udaSet == 0) {
				Optional<TaskTrace> taskTrace = statisticsIF.getTaskTrace(
						company.getCompanyKey(), project.getProjObjKey(),
						taskObjKey);
				if (taskTrace.isPresent()) {
					statisticsIF.updateTaskTraceToStatistics(company, projectBase,
							taskTrace.get(), true);
				}
			}
			final int newTaskKey = taskObjKey;
			// When the trigger engine is about to run, check whether or not
			// the task has been commited.
			TransactionSynchronizationManager
					.registerSynchronization(new TransactionSynchronizationAdapter() {
						public void afterCommit() {
							// check whether or not the task has been commited
							TaskBase taskBase = TaskDao.getTaskBase(companyKey,
									newTaskKey);
							// The task is read again after commit. If it is not found, no triggers
							// run.
							if (taskBase == null) {
								return;
							}
							// now run the trigger engine

							if (applyTrigger) {
								// Trigger failures cannot undo the committed task. Validation
								// errors are ignored, and any other error is logged with the
								// company admin email.
								try {
									// Null is passed as the old state because the task is newly
									// created.
									triggerIF.passTriggers(taskBase, null,
											Company.getCompanyKey(), Project, user1);
								} catch (ValidationException ve) {

								} catch (Throwable e) {
									logger.error(Company.getAdminEmail() + " Error when executing logCreateTask", e);
									return;
								}
							}
						}
					});
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}

}
