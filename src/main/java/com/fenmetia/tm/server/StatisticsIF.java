/*
 * Declares the server-side contract for task and project statistics: reading and writing per-task
 * statistics rows and task traces, building progress and task-state summaries over caller-supplied
 * project maps keyed by Integer, and storing SPI and CPI settings per project. Several lookups are
 * overloads where the shorter form omits a boolean flag.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.MyWorkItem;
import com.fenmetia.tm.data.ProjStatistics;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.ScheduleStatistics;
import com.fenmetia.tm.data.SdaDef;
import com.fenmetia.tm.data.SpiSetting;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.TaskStatistics;
import com.fenmetia.tm.data.TaskTrace;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.WorkItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * Extends IFServer, so any implementation must also satisfy that contract.
 */
public interface StatisticsIF extends IFServer{
	public List<TaskTrace> loadTaskTracesByProj(Company company, int projObjKey);
	public List<TaskStatistics> loadTaskStatisticsByProjAndState(Company company, int projObjKey, int state);
	/**
	 * Same query as the three-argument form with an extra isLead flag chosen by the caller.
	 */
	public List<TaskStatistics> loadTaskStatisticsByProjAndState(Company company, int projObjKey, int state, boolean isLead);
	public List<TaskStatistics> loadTaskStatisticsByProj(Company company, int projObjKey);
	/**
	 * isFindSubTask lets the caller choose whether sub-tasks count toward the project's
	 * statistics; the per-owner overload below takes the same flag.
	 */
	public List<TaskStatistics> loadTaskStatisticsByProj(Company company, int projObjKey, boolean isFindSubTask);
	public List<TaskStatistics> loadTaskStatisticsByUser(Company company, int owner);
	public List<TaskStatistics> loadTaskStatisticsByUser(Company company, int owner, boolean isFindSubTask);
	/**
	 * Takes the full value set for one task (planned, earned and actual values, bac and progress)
	 * plus a remark; the update method below takes the same figures but no remark.
	 */
	public void createTaskStatistics(Company company, int projObjKey, int topicKey, int taskKey,
            						 int owner, int state, float plannedValue,
            						 float earnedValue, float acturalValue, float bac, float progress , String remark);
	public void updateTaskStatistics(Company company, int projObjKey,int topicKey, int taskKey,
									 int owner, int state, float plannedValue,
									 float earnedValue, float acturalValue, float bac, float progress);
	/**
	 * Returns an Optional, so callers must handle the empty case; unlike most methods it takes raw
	 * integer keys instead of a Company.
	 */
	public Optional<TaskTrace> getTaskTrace(int companyKey, int userKeyno, int id);
	public void updateTaskOwnerToStatistics(int taskKey, int owner);
	/**
	 * Declares ServerException, so callers must handle that checked failure; isReview is set by
	 * the caller.
	 */
	public void updateTaskTraceToStatistics(Company company, ProjectBase project,
			TaskTrace latestTaskTrace, boolean isReview) throws ServerException;
	/**
	 * This overload receives sub-projects in a separate subProjectMap; isFindSubProject states
	 * whether they are wanted.
	 */
	public Map<String, Map<String, Object>> loadOverviewProjProgressStat(Company company, User user, String timeUnit,
																		 boolean isFindSubProject, Map<Integer, ProjectBase> projectMap,
																		 Map<Integer, ProjectBase> subProjectMap, List<SdaDef> sdaDefs);
	public Map<String, Map<String, Object>> loadOverviewProjProgressStat(Company company, User user, String  timeUnit,
																		 boolean isFindSubProject, Map<Integer, ProjectBase> projectMap,
																		 List<SdaDef> sdaDefs);
	/**
	 * Covers a whole project map and returns one inner map per String key, while the overload
	 * below returns a single map for one project; both take the same timeUnit and SdaDef list.
	 */
	public Map<String, Map<String, Object>> calcProjProgressStat(Company company,String timeUnit, Map<Integer, ProjectBase> projectMap,
																 List<SdaDef> sdaDefs) throws ServerException;
	public Map<String, Object> calcProjProgressStat(Company company, ProjectBase project, String timeUnit,
			List<SdaDef> defs) throws ServerException;
	/**
	 * Given the caller's project and sub-project maps and the includeSubProject flag, returns
	 * another Integer-keyed project map.
	 */
	public Map<Integer, ProjectBase> loadProj4OverviewProjsProgress(Company company, User user, boolean includeSubProject,
                                                                    Map<Integer, ProjectBase> projectMap, Map<Integer, ProjectBase> subProjectMap);
	public List<Map<String, Object>> loadOverviewProjTaskStat(Company company, User user, Map<Integer, ProjectBase> projectMap);
	public float getTaskStateStatisticsOfProject(Company company, ProjectBase project) throws ServerException;
	public Map<String, Map<String, Object>> showTaskStateStatisticsOfUser(Company company, User user, Map<Integer, ProjectBase> projectMap);
	public Map<String, Map<String, Object>> showWorkItemStatisticsOfUser(Company company, User user, Map<Integer, ProjectBase> projectMap);
	public Map<String, Map<String, Object>> showHybridWorkItemStatisticsOfUser(Company company, User user, Map<Integer, ProjectBase> projectMap);
	/**
	 * These three getters return lists grouped by Integer key, one each for TaskStatistics,
	 * MyWorkItem and WorkItem, the same three item kinds as the show methods above.
	 */
	public Map<Integer, List<TaskStatistics>> getProjObjKeyM2TaskStatisticsListByUser(Company company, User user, Map<Integer, ProjectBase> projectMap);
	public Map<Integer, List<MyWorkItem>> getProjObjKeyM2WorkItemStatisticsListByUser(Company company, User user, Map<Integer, ProjectBase> projectMap);
	public Map<Integer, List<WorkItem>> getProjObjKeyM2HybridWorkItemStatisticsListByUser(Company company, User user, Map<Integer, ProjectBase> projectMap);
	/**
	 * Like the two finders below, filters by commentsId and status within the given projectMap for
	 * the given user.
	 */
	public List<TaskBase> findTaskByIdAndProjKeyAndStatus(Company company, User user,
            								              int commentsId, int status, Map<Integer, ProjectBase> projectMap);
	public List<MyWorkItem> findWorkItemByIdAndProjKeyAndStatus(Company company, User user, int commentsId,
                int status, Map<Integer, ProjectBase> projectMap);
	public List<WorkItem> findHybridWorkItemByIdAndProjKeyAndStatus(Company company, User user, int commentsId,
                												    int status, Map<Integer, ProjectBase> projectMap);
	/**
	 * SPI and CPI settings are each written from a generic FormSetting for a single project key.
	 */
	public void updateSpiSetting(Company company, FormSetting<?> setting, int projObjKey);
	public void updateCpiSetting(Company company, FormSetting<?> setting, int projObjKey);
	public void deleteTaskStatistic(int taskKey);
	public HashMap<Integer, Integer> showTaskStateStatisticsOfProject(Company company, Project project);
	public Map<String, ProjStatistics> getProjStatisticsMap(int companyKey, List<Integer> adminKeys);
	/**
	 * forceUpdate and isReview are both chosen by the caller; topicKey picks the topic within the
	 * Project.
	 */
	public void updateTaskTraceToStastisticsByTopic(Company company, Project project,
                int topicKey, boolean forceUpdate, boolean isReview)
                throws ServerException;
	public List<ProjStatistics> loadProjectStatisticsByProjObjKeys(Company company, List<Integer> adminKeys);
	public List<ScheduleStatistics> loadScheduleStatisticsByProjObjKeys(Company company, List<Integer> keys) throws ServerException;
    public ProjStatistics loadProjectStatisticsByProjObjKey(Company company, int projObjKey); 
    /**
     * Looked up by company key alone, not per project.
     */
    public SpiSetting loadDefaultSpiSettingByCompanyKey(int companyKey);
	public int hybridWorkItemState(WorkItem workItems);
	/**
	 * Takes all three item kinds for one project at once and returns a String-keyed map;
	 * hybridWorkItemState above gives an int for a single WorkItem.
	 */
	public Map<String, Object> caculateState(ProjectBase project,
                    		List<TaskStatistics> autoTasks,
                    		List<MyWorkItem> myWorkItems,
                    		List<WorkItem> hybridWorkItems);
}
