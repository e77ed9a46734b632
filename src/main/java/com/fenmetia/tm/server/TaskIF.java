package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.license.LicenseKey;
import com.fenmetia.framework.servlet.FormBean;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.HttpLanguage;
import com.fenmetia.framework.servlet.VirtualSession;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.HandoverItem;
import com.fenmetia.tm.data.MilestoneBean;
import com.fenmetia.tm.data.ProjTeam;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.RuleParameter;
import com.fenmetia.tm.data.SCLog;
import com.fenmetia.tm.data.SCLogAttachment;
import com.fenmetia.tm.data.ScheduleDraft;
import com.fenmetia.tm.data.Task;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.Topic;
import com.fenmetia.tm.data.Usage;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.UserBrief;
import com.fenmetia.tm.data.WorkPackage;
import com.fenmetia.tm.server.file.UploadedFile;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.webmacro.servlet.WebContext;

/**
 * Task services behind IFServer: lookup, create, lock, move, access checks, schedule drafts, SC
 * logs and Excel import. Many methods take several int keys in a row, and their order differs from
 * method to method, so a swapped argument still compiles.
 */
public interface TaskIF extends IFServer {

	// Cache the task
	@Deprecated
	public void cacheTask(int projObjKey, int taskObjKey, Task task);
	// Retrieve the cached task
	@Deprecated
	public Task getCachedTask(int projObjKey, int taskObjKey);
	// Remove the cached task
	@Deprecated
	public void removeCachedTask(int projObjKey,  int taskObjKey);
	
	// get the basic information of the given task
	public TaskBase getTaskBase(int projObjKey, int taskObjKey);
	/**
	 * The task key is a boxed Integer here, unlike the int keys elsewhere, so int arguments are
	 * autoboxed and a null reference compiles.
	 */
	public Task getTask(Company comp, int projObjKey, Integer taskObjKey) throws ServerException;
	/**
	 * Same lookup, but the caller passes a Project it already holds.
	 */
	public Task getTask(Company comp, int projObjKey, Integer taskObjKey, Project project) throws ServerException;
	/**
	 * This overload takes only the task key, with no project key.
	 */
	public Task getTask(Company comp, int taskObjKey) throws ServerException;
	// Load all tasks by the given parent key
	public List<TaskBase> loadTasksByParent(int taskObjKey);
	
	/*
	 * 获取所有父task非0 udaset的task
	 */
	public List<TaskBase> getAllTasksOfNonDefaultUdaSetByProjKey(int projObjKey);
	
	/**
	 * Narrows the query above to the children of parentTaskObjKey within projObjKey.
	 */
	public List<TaskBase> getAllTasksOfNonDefaultUdaSetByParentKey(int projObjKey, int parentTaskObjKey);
	
	
	/**
	 * isCordinator is supplied by the caller, not derived from user, so the two must agree. The
	 * result is a boolean, and ServerException may also be thrown.
	 */
	public boolean checkTopicAccessPermission(Company comp, Project proj, User user, boolean isCordinator, TaskBase task) throws ServerException;
	// filter extra topic
	public void topicAccessPermissionFilter(Company comp, Project proj, User user, boolean isCordinator, List<TaskBase> tskList);
	// Load all tasks by the given parent key
	public List<TaskBase> loadTasksByParent(int projObjKey, int parentTskObjKey);
	/**
	 * Returns a Usage, not a task, despite the name.
	 */
	public Usage getTaskByUsage(int usageKey, int projObjKey);
	// Load all UDA0 tasks of the given project, cached
	public List<TaskBase> loadTasksByProject(int udaSetKey, int projObjKey);
	// Load tasks by the given task object key list 
	public List<TaskBase> loadTasksByTaskKeys(int projObjKey, Collection<?> tskObjKeyList);
	
	/**
	 * This variant takes no Connection. ve is passed in and ValidationException is also declared,
	 * so callers must handle both.
	 */
	public int createTask(User user, Company comp, Project proj, int taskType, int pUsageKey, 
			int orderNo, int udaTypeKey, FormSetting<FormBean> frmSetting, boolean createFromBIA, ValidationException ve) throws ValidationException, ServerException; 									
	/**
	 * This variant runs on the caller's Connection. It also adds the autoSequence and isFromImport
	 * flags that the overload above does not take.
	 */
	public int createTask(Connection con, User user, Company comp, Project proj, int taskType, int pUsageKey, 
			int orderNo, int udaTypeKey, FormSetting<FormBean> frmSetting, boolean createFromBIA, boolean autoSequence, boolean isFromImport, ValidationException ve) throws ValidationException, ServerException; 
	
	/**
	 * dup is an int count. The created tasks come back as a list rather than a single key.
	 */
	public List<TaskBase> createMultipleTask(User user, Company comp, Project proj,int taskType, int pUsageKey, 
			int orderNo, int udaTypeKey, int dup, FormSetting<FormBean> frmSetting, ProjectPath prjPath, 
			HttpLanguage hLang, boolean createFromBIA, ValidationException ve) throws ValidationException, ServerException; 
	
	// Lock task
	public void lockTask(User user, Company comp, TaskBase task) throws ValidationException;
	// Unlock task
	public void unlockTask(User user, Company comp, TaskBase task) throws ValidationException;
	// Lock tasks
	public void batchLockTasks(User user, Company comp, List<TaskBase> taskList);
	// Unlock tasks
	public void batchUnlockTasks(User user, Company comp, List<TaskBase> taskList) throws ValidationException, ServerException;
	// Update task
	public void updateTask(User user, Company comp, Project proj, TaskBase tb, FormSetting frmSetting, boolean createFromBIA) throws ValidationException, ServerException;
	
	/**
	 * Same parameters as updateTask, so picking one over the other is the only difference at the
	 * call site.
	 */
	public void updateTaskWithoutWebservice(User user, Company comp, Project proj, TaskBase tb, FormSetting frmSetting, boolean createFromBIA) throws ValidationException, ServerException;
	/**
	 * The extra isImportFromExcel flag separates this from the six-argument updateTask.
	 */
	public void updateTask(User user, Company comp, Project proj, TaskBase tb, FormSetting frmSetting, boolean createFromBIA, boolean isImportFromExcel) throws ValidationException, ServerException;
	
	/**
	 * Declares no checked exceptions, unlike the other update methods.
	 */
	public void updateTaskMemo(Company comp, User user, TaskBase tb, String memo);
	// Update the sub-project and sub-task count of this object
	public void updateTaskCount(int projObjKey, int tskObjKey, boolean updateUda0, boolean updateUda1, boolean updateUda2) throws ServerException;
	// Get task key by UDA set key and task ID in a project
	public int getTaskKey(int projObjKey, int udaSetKey, String tskId);
	// Prepare the target list for the given source task
	public void getTargetListToMoveTo(WorkPackage wp, String dataList, List targetList, String targetType, 
			User loginUser, ProjectPath prjPath, LicenseKey lk, String licCode, int prjStructure)
			throws ServerException;
	/**
	 * Returns a raw List, so callers must cast its elements.
	 */
	public List showMoveTaskTreeList(Company comp, ProjectPath prjPath, User user, String listString) throws ServerException;
	// Resequence child task
	public void resequenceTasks(int projObjKey, int udaSetKey, int parentTskObjKey);
	
	// Move task and its subtasks to another place under same usage key
	public void moveTask(User user, Company comp, ProjectPath prjPath, FormSetting<FormBean> frmSetting) throws ValidationException, ServerException;
	/**
	 * parentKeys is a Set, so each parent is named at most once per call.
	 */
	public void reCountTaskSeqNo(int projObjKey,Set<Integer> parentKeys);
	// Move task and its subtasks to other UDA set 
	public void moveOtherUdaSetTasks(User user, Company comp, ProjectPath prjPath, int targetUdaSetKey, FormSetting<FormBean> frmSetting) throws ValidationException, ServerException;
	/**
	 * Works over the whole project rather than a single task.
	 */
	public void resetTaskCriticalPath(Company comp, Project proj) throws ServerException;
	// Archive/unarchive the task
	public void setTaskArchived(Company comp, User user, Project proj, FormSetting<FormBean> frmSetting, int udaKey) throws ServerException;	
	// Update the selected udaKey of user selected task by batch
	public void batchUpdateTask(User user, Company comp, Project proj, boolean isImport, int udaSetKey, FormSetting<FormBean> frmSetting) throws ValidationException, ServerException;
	
	// Load tasks by the given parent usage key list
	public List<TaskBase> findTaskListByParentKeys(int projObjKey, int udaSetKey, List pKeyList);
	// Load tasks by the given parent usage key, task ID list or the specified UDA set
	public List<TaskBase> findTasksByUdaSetAndParentKeys(int projObjKey, int udaSetKey, int pUsageKey, List<String> tskIdList);
	/**
	 * Checks uniqueness against fieldList and imfList. isUpdate is a flag, and taskObjKeys is
	 * passed separately.
	 */
	public void validateTaskUnique(int projObjKey, FormSetting<FormBean> frmSetting,  Project proj, List<Integer> taskObjKeys,  int udaSetKey, String[] fieldList, String[] imfList, boolean isUpdate,CtuResourceBundle rb, ValidationException ve) throws ServerException;
	/**
	 * The CSV variant uses raw List and HashMap arguments. failedList is a caller-owned list
	 * passed in alongside the input maps.
	 */
	public void validateCsvTasksUnique(int projKey, int udaSetKey, Project proj, boolean isUpdate,  List taskKeyTaskIdMapList, List failedList, HashMap constraintsMap,  HashMap uniqueConstraintValueUdaSet0Map)  throws ServerException;
	/**
	 * Raw HashMap in and out; the key and value types are not fixed by this signature.
	 */
	public HashMap makeComposeKeyByUdaSetAndConstraints(int projObjKey, int udaSetKey, List taskListOfUdaSet, HashMap uniqueConstraintValueUdaSet0Map) throws ServerException;
	/**
	 * The update variant takes both the UDA set 0 task list and the selected-set list.
	 */
	public HashMap makeUpdateComposeKeyByUdaSetAndConstraints(int projObjKey, int pKey, int udaSetKey, List taskListOfUdaSet0, List taskListOfSelectedUdaSet, HashMap uniqueConstraintValueOfselectedUdaSet0Map) throws ServerException;
	/**
	 * Both arguments are Strings, with the constraint values first and usageKey second; swapping
	 * them compiles.
	 */
	public String makeComposedKey(String uniqueConstraintValues, String usageKey);
	// Load the tasks of the given UDA set that the user can access
	public List<TaskBase> getAllTasksByUdaSetWithAccess(Company comp, Project proj, User user, int udaSetKey, boolean isCord);
	/**
	 * Overload with an explicit UDA set key.
	 */
	public List<TaskBase> getAllTasksByProject(Project proj, int udaSetKey);
	/**
	 * Overload without a UDA set key.
	 */
	public List<TaskBase> getAllTasksByProject(Project proj);
	// Load all UDA0 archived tasks of the given topic, cached
	public List<TaskBase> getAllTasksByTopic(Topic topic) throws ServerException;
	
	/**
	 * Per-user form of getScheduledProjectTasks.
	 */
	public List<TaskBase> getScheduledProjectTasksByUser(Company comp, User user);
	/**
	 * Company-wide form, with no user filter.
	 */
	public List<TaskBase> getScheduledProjectTasks(Company comp);
	
	// Load all available tasks of the given (sub)project, by the given parent key, cached
	public List<TaskBase> getAllTasksByParentKey(Project proj, int parentKey);
	// get a list of uniqueconstranits of the given udaSet
	public String getUniqueConstraintsByUdaset(int udaSetKey,  ProjectBase proj);
	//Load tasks by the given parent usage key list, task ID list or the specified UDA set  loadTaskIdList from ox20DataMapper
	public List<TaskBase> findTasksByTaskIdAndUdaSet(int projObjKey, int udaSetKey, int pUsageKey, List<String> tskIdList) throws ServerException;
	//Load tasks by the given task id
	public List<TaskBase> findTasks(int udaSetKey, String taskId);
	// find a task based on the given task id and userKey. 
	public List<TaskBase> findTasks(int userKey, String taskId, String dummy);
	// find a task which is under the company of the given company key. 
	public List<TaskBase> findCompanyTasks(int compKey, String taskId) throws ServerException;
	
	// log create task
	public void logCreateTask(User user, Company comp, Project proj, int udaSetKey, int currentUdaSetKey, 
			int task_obj_key, int taskTypeKey, int parentUsageKey, FormSetting<FormBean> frmSetting, int clientOS, String boundaryToken, boolean isCopyTask) throws ServerException;
	// make log for access change
	public void makeTaskAccessChangeLog(Project proj, CtuResourceBundle rb, TaskBase tb, String orgKeys,
			String relOrgKeys, String userGroupKeys, String userKeys, StringBuilder logTxt);
	
	// task order
	public List get234PathOf234TaskOrParentKeyOfDoc(Company comp, int currentUdaSetKey) throws ServerException;
	/**
	 * Returns a raw HashMap that is consumed by the task-order screens.
	 */
	public HashMap prepareForTaskOrder(Company comp, ProjectPath prjPath, Task tsk, int prjStructure) throws ServerException;
	/**
	 * Declares only ValidationException.
	 */
	public void defineTasksSequence(Company comp, User user, Project proj, FormSetting<FormBean> frmSetting, ProjectPath prjPath) throws ValidationException;
	
	// Get is milestone base value map
	public Map<Integer, List<Map>> getIsMilestoneBaseValueMap(Project proj);
	// Get milestone bean list
	public List<MilestoneBean> getMilestoneBeanList(Project proj, Set<Integer> excludedSet) throws ServerException;

	/**
	  * @description process the target type of task, filter out which one can be as parent
	  * @param proj project instance
	  * @param data the tree structure data, e.g. tree data for moving child tasks
	  * @param targetType task summary type, 234 or 567
	  */
	public List<List<Object>> treeTargetTypeFilter(ProjectBase proj, List<List<Object>> data, int targetType);
	
	/**
	  * @return true if this target <code>targetKey</code> is a valid parent task
	  */
	public boolean isMoveableParent(ProjectBase proj, Company comp, int projObjKey, int sourceKey, int targetKey) throws ServerException;
	/**
	 * tList is a raw List. Both ValidationException and ServerException are declared.
	 */
	public void quickUpdateProcessInstance(Company comp, ProjectPath projPath, User user, List tList,
			    int prjStructure, FormSetting frmSetting)throws ValidationException, ServerException;
	/**
	  * @param tb task bean of sub-task
	  * @return true, if the task is zero uda set and it's parent is in archive status.
	  */
	public boolean isParentArchivedOfZeroUdaSetTask(Project proj, TaskBase tb);
	
	/* ***************************** Schedule ******************************* */
	// Load schedule activities of the given project and draft
	public List<TaskBase> loadScheduleActivities(Company comp, int projObjKey, int draftKey, ScheduleDraft sd) throws ServerException;
	// Load schedule draft
	public List<ScheduleDraft> loadScheduleDraftForBaseLine(int projObjKey, int draftType);
	/**
	 * The extra includeBaseline flag is the only difference from the two-argument overload.
	 */
	public List<ScheduleDraft> loadScheduleDraftForBaseLine(int projObjKey, int draftType, boolean includeBaseline);
	/**
	 * Returns every draft of the given type, not just one.
	 */
	public List<ScheduleDraft> loadScheduleDrafts(int projObjKey, int draftType);
	/**
	 * Returns a single draft, despite the plural name.
	 */
	public ScheduleDraft loadLatestScheduleDrafts(int projObjKey, int draftType);
	/**
	 * Looks up the latest baseline of draftType.
	 */
	public ScheduleDraft getLatestBaseLineScheduleDraft(int projObjKey, int draftType);
	/**
	 * Looks up the current draft of draftType.
	 */
	public ScheduleDraft getCurrentScheduleDraft(int projObjKey, int draftType);
	/**
	 * isUniqueKey is a flag that goes with draftKey in the lookup.
	 */
	public ScheduleDraft getScheduleDraft(int projObjKey, int draftType, int draftKey, boolean isUniqueKey);
	// Load schedule activities by the given parent usage key, task ID list and draft key
	public List<TaskBase> loadScheduleActivities(int projObjKey, int udaSetKey, int draftKey, List<String> tskIdList, boolean isCurrentDraft);
	// Load schedule activities by parent
	public List<TaskBase> loadScheduleActivitiesByParent(int projObjKey, int parentUsageKey);
	// Load all tasks of the given project
	public List<TaskBase> loadScheduleActivitiesByProject(Company comp, int draftKey, ScheduleDraft sd);
	/**
	 * Key-based overload with no Company or ScheduleDraft.
	 */
	public List<TaskBase> loadScheduleActivitiesByProject(int projObjKey, int draftKey);
	/**
	 * Object-based overload that takes Project and ScheduleDraft.
	 */
	public List<TaskBase> loadScheduleActivitiesByProject(Project proj, ScheduleDraft sd);
	// Load schedule activities by the given parent usage key list and draft key
	public List loadScheduleActivitiesByParents(int projObjKey, int udaSetKey, List<String> taskGroupIdList);
	// Create schedule draft
	public int createScheduleDraft(int projObjKey, Project proj, String taskDesc, int loginUserKey, int parentDraftKey, String loginUserName);
	/**
	 * Returns an int key. Unlike createScheduleDraft, it takes no user or description.
	 */
	public int createCurrentScheduleDraft(int projObjKey, ProjectBase proj);
	// Create baseline
	public int createBaselineScLog(int projObjKey, int udaSetKey, int draftKey, int scLogType, String logFieldName, CtuResourceBundle rb, String blDraftName) throws ServerException;
	// Create schedule activity
	public void createScheduleActivity(int orderNo, int udaSetKey, int draftKey, int taskObjKey, int status, int udaTypeKey, int parentUsageKey, String taskName);
	// Archive the draft
	public void archiveScheduleDraft(int projObjKey, int udaSetKey, int draftKey);
	/**
	 * Returns an int and may throw ServerException.
	 */
	public int  copyScheduleDraftToFormalTask(Company comp, ProjectBase proj, int scDraftObjKey) throws ServerException;
	
	// Create SC log
	public int createSCLog(int projObjKey, int currentUAdaSetKey, int timeIntervalLogKey, int draftKey, int udaTypeKey, String logValue, String processInstanceId, String zTime);
	/**
	 * The attachment comes from an UploadedFile. tsObjKey and userKey are both ints and easy to
	 * swap.
	 */
	public int createSCLogAttachment(FormSetting<FormBean> frmSetting, Company comp, int tsObjKey, int userKey, UploadedFile uploadedFile) throws ServerException ;
	/**
	 * Overload keyed by scLogType, udaSetKey and indexKey.
	 */
	public List<SCLog> loadSCLogsByScheduleDraft(int scLogType, int udaSetKey, String indexKey);
	/**
	 * Same as above without scLogType.
	 */
	public List<SCLog> loadSCLogsByProject(int udaSetKey, String indexKey);
	/**
	 * Same method name as the three-argument overload, but the two ints are userKey then
	 * projObjKey.
	 */
	public List<SCLog> loadSCLogsByScheduleDraft(int userKey, int projObjKey);
	/**
	 * Lookup by task key and UDA set.
	 */
	public List<SCLog> loadSCLogByProcessInstance(int taskObjKey, int udaSetKey);
	
	/**
	 * Single lookup by SC log key.
	 */
	public SCLogAttachment getSCLogAttachment(int sclObjKey);
	/**
	 * Declares no checked exceptions.
	 */
	public void updateTaskFromWebService(int userKey, Project proj, TaskBase tb, RuleParameter rp, String processInstanceId);
	
	/**
	 * Derives the keys from a caller-supplied collection.
	 */
	public List<Integer> getTaskBaseKeyList(Collection<TaskBase> taskList);
	/**
	 * The map is keyed by task object key.
	 */
	public Map<Integer, TaskBase> getTaskBaseMapByObjKey(Collection<TaskBase> taskList);
	/**
	 * The int parameter is named scheduleDraft.
	 */
	public Map<Integer, TaskBase> getTaskBaseMapByObjKey(Project proj, int scheduleDraft);
	/**
	 * Groups by parent key. The int parameter is named orderKey.
	 */
	public Map<Integer, List<TaskBase>> getTaskBaseMapByParentKey(Project proj, int orderKey);
	/**
	 * Groups a caller-supplied collection by parent key.
	 */
	public Map<Integer, List<TaskBase>> getTaskBaseMapByParentKey(Collection<TaskBase> taskList);
	/**
	 * Looks up by the task's index key.
	 */
	public String getTaskSummaryByIndexKey(TaskBase tb);
	/**
	 * The map is keyed by index key, with String values.
	 */
	public Map<String, String> getAllTaskSummaryMapByIndexKey(Project proj, int udaSetKey) throws ServerException;
	/**
	 * userReviewedBiaMap is keyed by String. parmDateFormat is the caller's date format.
	 */
	public String getFormattedTaskBiaValue(Project proj, User user, WorkPackage wp, int udaKey, Map<String, UserBrief> userReviewedBiaMap, String parmDateFormat);
	/**
	 * Returns a count, not a list.
	 */
	public int countAvailableTaskScheduleByProj(int currentProjObjKey);
	
	// get bia reference key list of tasks which belong to the current udaset 0
	public List<Integer> getBiaRefNo4BatchCreateUpdateUdeSet0Task(Company comp, ProjectBase proj);
	/**
	 * Four CtuDate bounds give from/to ranges for actual start and actual finish.
	 */
	public List<TaskBase> findTaskListByUserKeyAndProjObjKey(int userKey,
			int projObjKey, String indexKey, CtuDate actStartFrom,
			CtuDate actStartTo, CtuDate actFinishFrom, CtuDate actFinishTo,
			boolean isArchive);
	// Get data for HandoverTask Batch
	public void getBatchChangeTaskOwnerDataList(
				Map<Integer, List<HandoverItem>> handoverMap, Company comp,
				int projObjKey, User user, Map<Integer, String> pathMap,
				List<String> err) throws ServerException;
	// Handover task Batch
	public void batchChangeTaskOwner(Company comp, List<String> doneTaskObjKeysStr)throws ServerException;
	
	// For returning task summary info by fast computing(without calling BusLogic and BM3 section etc, remove formula and critical field computing, and computed data run through this way)
	public Task fastComputeTask(WebContext context, VirtualSession vs, FormSetting frmSetting) throws ServerException;
	// For returning task summary info, no check the page dependency 
	public Task computeTask(WebContext txt, VirtualSession vs, FormSetting frmSetting) throws ServerException;

	/**
	 * isSaveOrSwitchVersion is the only flag here.
	 */
	public ProjectPath computeProjectPath(WebContext context, VirtualSession session, Task task, boolean isSaveOrSwitchVersion) throws ServerException;

	// Check whether the login user is a supervisor of the given organization
	public boolean canShowTaskByLoingUserisOrgSupervisor(ProjTeam pt, int orgKey, TaskBase tb, User user) throws ServerException;

	// compute the task access list
	public String computeAccessList(Project proj, FormSetting frmSetting, ValidationException ve, Company comp);
	// compute user group access list
	public String computeUserGroupAccessList(Project proj, FormSetting frmSetting, ValidationException ve, Company comp) throws ServerException;
	// compute subteam access list
	public String computeSubteamAccessList(Project proj, FormSetting formSetting, ValidationException ve, Company comp) throws ServerException;
	// compute organiation access list
	public String computeOrgAccessList(Project proj, FormSetting frmSetting) throws ServerException;
	// get the subteam manage task string
	public String getSubteamString(Project proj, TaskBase tb);
	// get all access list
	public String getAllAccessList(String selectedOrgKeys, String selectedRelOrgKeys, String selectedUserGroupKeys, String selectedOtherUserKeys);
	// check the task access permission for task
	public boolean checkTaskAccessPermissionForTask(Company comp, User user, Project proj, TaskBase tb) throws ServerException;
	
	// Update hasTask flag
	public void updateHasTaskFlag(int taskObjKey, int projObjKey, int tskObjKey, int userKey, boolean isSrl);
	/**
	 * The task key comes first and hasT second.
	 */
	public void updateContainsTaskFlag(int tskObjKey, boolean hasT);
	
	/**
	 * Both isTopic and isBatchQuickUpdate are flags. topic is passed alongside proj.
	 */
	public List<TaskBase> getTaskListForQuickUpdateAndProgressReport(int parentTaskObjKey, int projObjKey, Company comp, User user, Project proj, Topic topic, FormSetting frmSetting, int currentUdaSetKey, boolean isTopic, boolean isBatchQuickUpdate)throws ServerException;
	
	
	//Batch quick update sub-task schedule
	public void batchUpdateTaskSchedule(Company comp, User user, Project proj, int currentUdaSet,FormSetting frmSetting, CtuResourceBundle rb) throws ServerException, ValidationException;
	/**
	 * The result is a nested String map. IOException is declared for reading taskFile.
	 */
	public HashMap<String, HashMap<String, String>> readExcelTaskData(File taskFile, int projObjKey, int udaSetKey) throws IOException ;
	/**
	 * Takes the map shape produced by readExcelTaskData and returns a list of Strings.
	 */
	public List<String> projectTaskDataChanged(HashMap<String, HashMap<String, String>> excelData, Project proj, CtuResourceBundle rd) throws IOException ;
	/**
	 * Same input shape, but this declares no IOException.
	 */
	public List<String> projectDataItemChanged(HashMap<String, HashMap<String, String>> excelData, Project proj, int projObjKey) ;
	/**
	 * hLang is an int here, while other methods take HttpLanguage.
	 */
	public FormSetting importTaskDataFromExcel(Company comp, User user, Project proj, int hLang, int projObjKey, boolean forImport, File file, FormSetting frmSetting) throws ServerException, ValidationException ;

	//Task Reset Process related
	public void addResetTaskProcessLog(List<String> resetProcessTaskList, HashMap<String, TaskBase> taskMap, Company comp, User user, Project proj) ;
	/**
	 * Same arguments as addResetTaskProcessLog.
	 */
	public void resetTaskProcess(List<String> resetProcessTaskList, HashMap<String, TaskBase> taskMap, Company comp, User user, Project proj) ;
	/**
	 * Takes and returns a List<TaskBase>.
	 */
	public List<TaskBase> filterArchivedTasks(List<TaskBase> tskList);
	//[start]===SCW (plan board)===
	public List<TaskBase> getTasksByParent(int projObjKey, int udaSetKey,int parentTaskObjKey,boolean sCurve) throws ServerException;
	/**
	 * The parameter named proj is an int key, not a Project.
	 */
	public List<TaskBase> getAllTasksByProjectKey(int proj, int udaSetKey, int draftKey) throws ServerException;
	/**
	 * updateTaskList is a list of String-keyed maps.
	 */
	public void updateTaskSchedule(FormSetting frmSetting, Company comp, int projObjKey, int udaSetKey,
			TaskBase tb, List<Map<String, Object>> updateTaskList)throws ServerException;
	/**
	 * Declares only ServerException.
	 */
	public void doUpdateTaskSequences(Company comp, Project proj, FormSetting frmSetting, ProjectPath prjPath) throws ServerException;
	 // Can user edit attachment based on access of data item.
	public boolean canEditDataItemAttachment(Company comp,  User user, TaskBase taskBase) throws ServerException;
	//[end]===SCW===
	// data item import/export
	public void importDiAttachmentNameFromExcel(Company comp, User user, int projObjKey, File importFile, String loginUserAttAbsolutePath, String inFile, String importedFile, int compKey) throws ValidationException;

	/**
	 * Takes both a Company and an int compKey.
	 */
	public boolean isLockActualFinish(Company comp, int compKey);

	/**
	 * This takes a long run of same-typed ints and booleans, so argument order must be matched
	 * exactly.
	 */
	public void importDiAttachmentCategoryFromExcel(Company comp, User user, int projObjKey, File importFile, 
			FormSetting frmSetting, int hQrsetting, boolean isImport, boolean isProjOrTopic, boolean exportTiBiaForTopic, 
			boolean exportComma, int tmLang, int dpTzValue, int valuePrecisionValue, int noPrecisionValue, 
			boolean allowNonArchivedTopicValue, boolean allowArchivedTopicValue, boolean allowNonArchivedTaskValue, 
			boolean allowArchivedTaskValue)	throws ValidationException, ServerException;
	
	/**
	 * Many adjacent Strings, ints and booleans; a misordered call still compiles.
	 */
	public void moveFileToDiAttachmentFromDoc (Company comp, int projObjKey, File file, int udaTypeKey, boolean isProjectReview, 
			String rootPath, String fileName, String completePath, String extension, int compKey, int projTeamKey, int tmLang, 
			int tmTimeZoneValue, boolean allowAttETransfer, boolean hideLatestVersionCheckBox, boolean isDIAddAtta,
			boolean isDIAddNewVer, int tskKey, int versionNo, String title, int nextRevisionKey, String udaSetAndTaskId, 
			String docPath, String extraAccessList, int news, Timestamp currentDate) throws ValidationException, ServerException;
	
	/**
	 * fieldKey comes first here, but udaKey comes first in getTaskObjKeyByTaskId.
	 */
	public int getTaskObjKeyByFieldValue(int fieldKey, int udaKey, int limit, String fieldValue);

	/**
	 * udaKey then fieldKey, the reverse of getTaskObjKeyByFieldValue.
	 */
	public int getTaskObjKeyByTaskId(int udaKey, int fieldKey, int limit, String processInstanceId);

	/**
	 * Both arguments are needed for the check.
	 */
	public String checkFieldValue(int viewKey, String item2);
	// A task is archived if itself or one of its super tasks is archived.
	public void isArchivedSuperTask(int projObjKey, int objKey, List<Boolean> result);

	/**
	 * Takes a task key and returns a list of Integer keys.
	 */
	public List<Integer> getAllParents(int taskKey);
	
	/**
	 * Covers a whole project and UDA set rather than one parent, unlike resequenceTasks.
	 */
	public void resequenceAllTasksByProj(int projObjKey, int udaSetKey);
	
	/**
	 * dmsToken is a String among int keys.
	 */
	public int getTaskObjKeyByCreatedAt(int objKey, String dmsToken,	int typeKey, int udaSetKey);
	
	/**
	 * Takes a task key, project key and team key, plus name fields and zoneTransDate.
	 */
	public void updatePunchInRecord(int taskObjKey, int projObjKey,
			int projTeamKey, String firstName, String lastName, String zoneTransDate);

	/**
	 * Takes projKey, orderNo and taskUdaTypeKey, plus zoneTransDate.
	 */
	public void updatePw(int projKey, int orderNo, int taskUdaTypeKey,
			String zoneTransDate);

	/**
	 * Takes taskKey, projKey and projTeamKey, plus zoneTransDate.
	 */
	public void updateCw(int taskKey, int projKey,
			int projTeamKey, String zoneTransDate);
	
	/**
	 * Takes the same arguments as updatePunchInRecord, minus zoneTransDate.
	 */
	public void updatePunchOutRecord(int taskObjKey, int projObjKey,
			int projTeamKey, String firstName, String lastName);


	/**
	 * srcTaskKey and taskKey are both ints and easy to swap.
	 */
	public int getTaskObjKeyOfAttendanceRecord(int srcTaskKey,
			int taskKey, String processInstanceId);

	/**
	 * Takes currentUdaSetKey and yearTypeKey, plus zoneTransDate.
	 */
	public void updateTaskAttendanceRecordFlag(int currentUdaSetKey,
			int yearTypeKey, String zoneTransDate);

	/**
	 * Returns a String record.
	 */
	public String getPwRecord(int prjKey, int tskObjKey);
	
	/**
	 * Returns a String record.
	 */
	public String getCwRecord(int prjKey, int tskObjKey);
	
	/**
	 * The flag comes back as a String, not a boolean.
	 */
	public String getTaskObjKeyIsArchivedFlag(int projObjKey, int taskObjKey);
	
	/**
	 * Returns a list of archived task keys.
	 */
	public List<Integer> getArchivedTaskObjKeyInProject(int projObjKey);
	
	/**
	 * Takes only the TaskBase.
	 */
	public void updateTaskWithoutSideEffect(TaskBase tb);
	
	public void updateScheduleActivity(int taskKey, int orderNo,
			int udaTypeKey, int projObjKey, String summary, int udaSetKey, int prjKey, int criticalFlg, float duration);
	
	/**
	 * Fills the caller's tskList rather than returning a list, so the caller owns and supplies it.
	 */
	public void loadTasksByParentRecursively(int projObjKey, int taskObjKey, List<TaskBase> tskList);

	// Save the milestone sn of the task
	public void updateTaskBaseMilestoneData(int tskObjKey, int projObjKey, int msSn);
	
	/**
	 * memberKey is passed in addition to the project path and Project.
	 */
	public void marsIssueMoveTask(Company comp, User user,
			  ProjectPath prjPath, FormSetting frmSetting, int memberKey, Project proj)
	 throws ValidationException, ServerException;

	/**
	 * Queues a command to solve the temporary schedule of a process instance for the given user.
	 */
	public void enqueueTempScheduleSolveCmd(int processInstanceKey, String userId);

}
