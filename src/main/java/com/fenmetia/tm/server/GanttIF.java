package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.license.LicenseKey;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.SkipTemplateException;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.GanttEditSettings;
import com.fenmetia.tm.data.GanttSettings;
import com.fenmetia.tm.data.PercentCompletion;
import com.fenmetia.tm.data.ProjCriticalPath;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.SCurveDateAndValue;
import com.fenmetia.tm.data.SCurveTaskData;
import com.fenmetia.tm.data.ScheduleDraft;
import com.fenmetia.tm.data.TMCalendar;
import com.fenmetia.tm.data.TMNodeInfoGantt;
import com.fenmetia.tm.data.Task;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.TaskConstraint;
import com.fenmetia.tm.data.TaskDependency;
import com.fenmetia.tm.data.TopicBase;
import com.fenmetia.tm.data.TreeRoot;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.schedule.TaskDependencyCollection;
import com.fenmetia.tm.data.schedule.TaskScheduleManager;

import java.util.List;
import java.util.Map;

import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.webmacro.servlet.WebContext;

/**
 * Server contract for Gantt work: per-user settings, task schedules and dependencies, baselines,
 * critical path and S-curve data. Many methods take several int keys or unnamed flags in a row, so
 * a swapped argument still compiles; check the order at every call site.
 */
public interface GanttIF extends IFServer {

    /**
     * @param companyKey
     * @param projectKey
     * @param userKey
     * @return instance of {@link GanttSettings}
     * if none setting exists, return default settings,and create a record to DB
     */
    GanttSettings getGanttSettings(int companyKey, int projectKey, int userKey);

    /**
     * @param companyKey
     * @param projectKey
     * @param userKey
     * @return instance of {@link GanttEditSettings}
     * if none setting exists, return default settings,and create a record to DB
     */
    GanttEditSettings getGanttEditSettings(int companyKey, int projectKey, int userKey) throws ServerException;

    /**
     * @param companyKey
     * @param projectKey
     * @param userKey
     * create a new setting
     */
    void createGanttSettings(int companyKey, int projectKey, int userKey, FormSetting formSetting);

    /**
     *
     * @param companyKey
     * @param projectKey
     * @param userKey
     * create/update a new edit setting
     */
    void createGanttEditSettings(int companyKey, int projectKey, int userKey, FormSetting formSetting);

    /**
     * @param companyKey
     * @param projectKey
     * @param userKey
     * delete the setting
     */
    void deleteGanttSettings(int companyKey, int projectKey, int userKey);

    /**
     * @param companyKey
     * @param projectKey
     * @param userKey
     * delete the edit setting
     */
    void deleteGanttEditSettings(int companyKey, int projectKey, int userKey);

    void enableGantt(int companyKey, int projectKey, boolean isEnable);

    /**
     calculate the status of a given task.
     * @param project the project the task pased in blongs to.
     * @param task the task whose status will be calculated.
     * @return
     * one of:
     * TaskBase.RED if the task's dependency status is suspended(or deactivated),
     * TaskBase.YELLOW if the task's dependency status is pending.
     * TaskBase.GREEN if the task's dependency status is released.
     */
    int calculateGanttTaskStatus2(ProjectBase project, TaskBase task);

    /**
     * Key-based counterpart of the ProjectBase/TaskBase overload above. The extra scheduleKey has
     * no equivalent in the object overload.
     */
    int calculateGanttTaskStatus2(int companyKey, int projectKey, int taskKey, int scheduleKey);

    /**
     Retrieves the topic/project/task tree for the specified project.
     * @param company the parent company
     * @param dbTemplateObject The singleton bean {@link com.fenmetia.tm.server.ProjectPath} for the project the tree is retrieved for.
     * @param user The singleton bean {@link com.fenmetia.tm.data.User} for the currently logged in user.
     * @param dtParamNames
     * @param dtParamValues
     * @param taskBases a collection of the {@link com.fenmetia.tm.data.Task}
     * objects in the (cached) project, mapped to their corresponding {@link com.fenmetia.tm.data.TaskBase} objects.
     * @param projectGanttInfo The project Gantt info data bucket.
     * @param baselineTaskKeys empty list to be filled by this method with all
     * the keys of the tasks in the baseline.  This list will then be put into the Gantt
     * info bucket.
     * @return a List&lt;tmNodeInfoGantt&gt; of topic/project/task nodes.
     * Returns null if the project is not found.
     */
    List<TMNodeInfoGantt> show3TiersCompleteTreeList(Company company, ProjectPath dbTemplateObject,
                                                     User user, Map<String,String> dtParamNames, Map<String,String> dtParamValues,
                                                     Map<String,TaskBase> taskBases,
                                                     Map<String,Object> projectGanttInfo, ScheduleDraft scheduleDraft, List<Integer> baselineTaskKeys) throws ServerException;

    /**
     * Takes the same maps and output lists as show3TiersCompleteTreeList, but starts from a
     * Project instead of a ProjectPath.
     */
    List<TMNodeInfoGantt> show2TiersCompleteTreeList(Company company, Project project,
                                                     User user, Map<String,String> dtParamNames, Map<String,String> dtParamValues,
                                                     Map<String,TaskBase> taskBases,
                                                     Map<String,Object> projectGanttInfo, ScheduleDraft scheduleDraft, List<Integer> baselineTaskKeys) throws ServerException;

    /**
     Gets the basic info for a gantt chart.
     * @param dataBucket The collection of info mapped by the topic/project/task key that is stored to the HTTP session.  The info for the given project
     * will be put into this data bucket.
     * @param project the project whose info is gathered.
     * @param scheduleSnapshot If scheduleSnapshot != null use this snapshot instead of taking a new one.  If null, take the snapshot.
     */
    void makeProjectGanttInfo(Company company, Map<String,Object> dataBucket, Project project, List<TopicBase> topicsList, List<TMCalendar> calendarsList, boolean useSnapshot, ScheduleDraft scheduleSnapshot) throws ServerException;


    /**
     * @param company
     * @param topic root topic
     * @param moveName movename
     * @param targetList the target list
     * @param moveType moveType
     * @param user current user
     * @param pathMap project path map
     * @param licenseInfo license key
     * @param allNames the names for the tasks and topics in the project.
     * @param taskKey only look at this particular task.  If taskKey == 0 then look at
     * all tasks in all topics in the project.
     * @param scheduleSnapshot the schedule snapshot that has resources by working slot.
     * @param allTasks list of all tasks in the project.  The list items can be either TaskBase.SHORT_TYPE or TaskBase.FULL_TYPE.
     * @param outlineTree the node tree of outline numbers.
     */
    void getTargetListToMoveTo(Company company, TopicBase topic, String moveName, List targetList, String moveType,
                               User user, ProjectPath pathMap, LicenseKey licenseInfo, Map<Integer,String> allNames,
                               int taskKey, ScheduleDraft scheduleSnapshot, Map<Integer,List<TaskBase>> allTasks, TreeRoot outlineTree, List<Integer> distributedRelativesMap) throws ServerException;

    /**
     * @param company
     * @param user
     * @param projectKey
     * @param topicKey only use the given key if == 0, else if < 0 then it is the negated topic key for a distributed topic, and > 0 is just a project root.
     * @return project, or null if not found
     */
    Project getByToBeCanGanttBrowseProject(Company company, User user, int projectKey, int topicKey) throws ServerException;

    /**
     * The setCriticalPath overloads differ only in what schedule they are given: an existing
     * snapshot, a schedule type, or neither.
     */
    ProjCriticalPath setCriticalPath(Company company, Project project, ScheduleDraft scheduleSnapshot) throws ServerException;

    ProjCriticalPath setCriticalPath(Company company, Project project, int scheduleType) throws ServerException;

    ProjCriticalPath setCriticalPath(Company company, Project project) throws ServerException;

    /**
     * taskBases is keyed by String and taskNames by Integer here, but packageScheduleItems keys
     * taskNames by String. An Integer lookup in a String-keyed map returns null instead of
     * failing, so convert keys to match each map.
     */
    void correctValuesForRescheduleModel(CtuResourceBundle resourceBundle, FormSetting formSetting, ProjectBase projectBase, TaskScheduleManager.TaskScheduleManagerCalendar calendar, List<Integer> dateList, Map<String,TaskBase> TaskBases, Map<Integer,String> taskNames, ValidationException valEx);

    List<Map<String,Object>> packageScheduleItems(FormSetting formSetting, ProjectBase projectBase, List<Integer> _dateList, Map<String,String> taskNames, Map<String,TaskBase> TaskBases, Map<Integer,List<Map<String,Object>>> _tmTaskKeyMap);

    void taskScheduleDataToFormSetting(FormSetting formSetting, int projectKey, Project project) throws ServerException;

    /**
     * taskNames, permPredecessors and taskBases are String-keyed, while _tmTaskKeyMap and
     * allTaskKeys use Integer keys. Keep each key type as declared when filling or reading these.
     */
    void validateTaskDependency(int taskKey, int projectKey, FormSetting formSetting, ValidationException valEx, CtuResourceBundle resourceBundle, Map<Integer,List<Map<String,Object>>> _tmTaskKeyMap, Map<String,String> taskNames, Map<String,String> permPredecessors, Map<String,TaskBase> taskBases, List<Integer> allTaskKeys) throws ServerException;

    void getAllTaskPredecessors(int projectKey, Map<Integer,List<Map<String,Object>>> _tmTaskKeyMap, Map<String,String> permPredecessors, List<Integer> allTaskKeys) throws ServerException;

    /**
     * Besides ServerException this may throw SkipTemplateException, which callers must let through
     * or handle rather than treat as a server failure.
     */
    void validateForRescheduleModel(WebContext context, FormSetting formSetting, ValidationException valEx, StringBuilder modality, CtuResourceBundle resourceBundle, Project project, List<Integer> dateList, Map<Integer,List<Map<String,Object>>> _tmTaskKeyMap, Map<String,String> permPredecessors, Map<String,String> oldPredecessors, Map<String,TaskBase> taskBases, Map<Integer,String> taskNames) throws ServerException, SkipTemplateException;

    List<Integer> getScheduleBeChangedTaskKeyList(Company company, User user, int projectKey, List<Map<String,Object>> dateItems, Map<String,String> dtParamNames, Map<String,String> dtParamValues, Map<String,TaskBase> tempTaskBases) throws ServerException;

    /**
     * TmTaskKeyMap maps a task key to a single Map. The _tmTaskKeyMap parameters elsewhere map a
     * task key to a List of Maps, so the two cannot be passed for each other.
     */
    void rescheduleForGanttModel(Company company, Project project, List<Map<String,Object>> dateItems, Map<Integer,Map<String,Object>> TmTaskKeyMap, CtuDate statusDate) throws ServerException;

    void rescheduleForGanttModelWithNewStatusDate(Company company, User user, Project project, CtuDate oldStatusDate, CtuDate newStatusDate) throws ServerException;

    void aggregateTaskScheduleInfo(Company company, ProjectBase project) throws ServerException;

    void recalculateTaskSchedule(Company company, int projectKey) throws ServerException;

    void recalculateTaskSchedule(int projectKey, Project project) throws ServerException ;

    /**
     * final on interface parameters does not bind implementations; it has no effect on callers.
     */
    TaskConstraint getTaskConstraint(final int taskKey);

    List<TaskConstraint> getTaskConstraintByProj(final int projectKey, boolean getDeleted);

    void updateTaskConstraint(final int taskKey, final int constraintType, final int keyDate);

    boolean updatePercentCompletion(int taskKey, int resourceKey, float percentValue);

    /**
     * Each date is passed as three ints: year, month, day. The groups come in this order: manual
     * start, manual finish, actual start, actual finish, baseline start, baseline finish. A
     * shifted argument compiles silently.
     */
    void updateTaskSchedule(int taskKey, int manualStartYear, int manualStartMonth, int manualStartDate, int manualFinishYear, int manualFinishMonth, int manualFinishDate,
                            int actualStartYear, int actualStartMonth, int actualStartDate, int actualFinishYear, int actualFinishMonth, int actualFinishDate, int baselineStartYear,
                            int baselineStartMonth, int baselineStartDay, int baselineFinishYear, int baselineFinishMonth, int baselineFinishDay);

    List<TaskDependency> getTaskDependency(final int taskKey);

    Map<Integer,List<TaskDependency>> getTaskDependencyByProject(final int projectKey);

    List<TaskDependency> getTaskDependencyByProjectKey(final int projectKey);

    void deleteTaskDependencyCollectionFromDb(Company company, ProjectBase project, TaskDependencyCollection taskDependencyCollection);

    /**
     * @param taskKey
     * @param isOriginal true: the dependency is original, and waiting for screening
     * @param collectionsExists
     * @param validateOnly
     * @param isUpdateEffort
     */
    String taskDependencyCollection2MsgInfoString(Company company, Project project, User user, int taskKey, boolean isOriginal, TaskDependencyCollection collectionsExists, boolean validateOnly, boolean isUpdateEffort, boolean bySubTask, boolean checkOnly) throws ServerException;

    /**
     * decodeGanttPredecessors and the encode methods below all take a permPredecessors map keyed
     * by String.
     */
    List<Map<String,Object>> decodeGanttPredecessors(CtuResourceBundle resourceBundle, int projectKey, String predecessors, Map<String,String> permPredecessors, Map<String,TaskBase> taskBases);

    String encodeGanttPredecessors(List<TaskDependency> taskDependency, Map<String,String> permPredecessors);

    String encodeSingleGanttPredecessor(int depID, int depKey, int dateType, Map<String,String> permPredecessors);

    int getMaxWbsDepth(Project project, int rootKey);

    int saveToBaseLineAfterProcessFinished(Company company, Project project, List<TaskBase> taskBases, boolean bool);

    int saveToBaseLine(Company company, Project project, List<TaskBase> taskBases, String baseLineName, boolean bool);

    void comparePlannedTaskDate(CtuDate tmDate, CtuDate startDate, List<TaskBase> taskBases);

    void compareBaselineTaskDate(CtuDate tmDate, CtuDate startDate, List<TaskBase> taskBases);

    void saveToPercentCompletion(Company company, Project project, List<TaskBase> taskBases) throws ServerException;

    /**
     * The three booleans and five ints are unnamed and positional. Match them to the
     * implementation before changing a call.
     */
    List<SCurveTaskData> getSCurveRawData(Company company, Project project, CtuDate startDate, CtuDate endDate, boolean bool1, boolean bool2, boolean bool3, int batchSize, int i1, int i2, int i3, int i4) throws ServerException;

    /**
     * REQUIRES_NEW makes Spring suspend any transaction the caller holds and run this save in its
     * own. It commits or rolls back apart from the caller, so a later caller rollback does not
     * undo it. The annotation only applies when the call goes through the Spring proxy, not when
     * the implementation calls itself.
     */
    @Transactional(propagation = Propagation.REQUIRES_NEW)
    void saveSCurve(int projectKey, int taskKey, List<SCurveTaskData> taskDatas) throws ServerException;

    List<List<String>> genSCurveExcel(List<SCurveTaskData> taskDatas, CtuResourceBundle resourceBundle);

    boolean updateTaskScheduleAndPercentCompletion(User user, Company company, Project project, TaskBase task, FormSetting formSetting, ValidationException valEx, StringBuilder modality) throws ValidationException, ServerException;

    boolean canUpdateTaskScheduleAndPercentCompletion(User user, Company company, Project project, TaskBase task) throws ServerException;

    float validateTaskScheduleAndPercentCompletionThenReturnPercentCompletionInPeriod(User user, Company company, Project project, FormSetting formSetting, ValidationException valEx, StringBuilder modality, TaskBase task) throws ValidationException, ServerException;
    /**
     * The same refresh at three scopes: a whole project, one topic, or one task. Pick the
     * narrowest one that covers the change.
     */
    void refreshPercentCompletionInPeriod4Project(Company company, ProjectBase project);
    void refreshPercentCompletionInPeriod4Topic(Company company, ProjectBase project, int topicKey);
    void refreshPercentCompletionInPeriod4Task(Company company, ProjectBase project, int taskKey);
    ScheduleDraft computeCurrentScheduleDraft(Company company, ProjectBase project);

    List<PercentCompletion> loadPercentCompletion(int taskKey);

    /**
     * These three validators share one signature. They read the processed predecessor items per
     * task key and the current successors per task key, and return nothing.
     */
    void validateDependents(Map<Integer,List<Map<String,Object>>> taskProcessedPredItems, Map<Integer,List<Integer>> currDepSuccessors);
    void validateUniqueRelationship(Map<Integer,List<Map<String,Object>>> taskProcessedPredItems, Map<Integer,List<Integer>> currDepSuccessors);
    void validateSelfDependence(Map<Integer,List<Map<String,Object>>> taskProcessedPredItems, Map<Integer,List<Integer>> currDepSuccessors);

    /**
     * This overload takes the user before the project, while the three-key deleteGanttEditSettings
     * takes companyKey, projectKey, userKey. Both are plain ints, so a reversed call compiles and
     * addresses the wrong record.
     */
    int deleteGanttEditSettings(int user, int project);

    int[] createNightlySCurveData(int projectKey, int taskKey, List<SCurveDateAndValue> nightlyDataList);

    SCurveDateAndValue getNightlySCurveData(int taskKey, float cutOffDate, int resourceKey);

    String transferScurveCsvToXlsFile(Company company, User user, FormSetting formSetting, ProjectPath project, CtuResourceBundle resourceBundle, List<List<String>> _rowsList) throws ServerException;

    /**
     * Default propagation joins the caller's transaction or starts one, so the constraint updates
     * commit or roll back together. This overload differs from the three-int updateTaskConstraint
     * only by its parameters, which is easy to confuse.
     */
    @Transactional
    void updateTaskConstraint(int user, int project, int taskKey, Map<Integer, TaskConstraint> allTaskConstraints);

    void updateTaskScheduleParameters(int user, int project, int totalPercentage, int percentageComplete, boolean isTrace);

    void updateTaskDependency(int longDate, List<Map<String, Object>> compPurchaseOrderList);
    void validateUpdateTaskSchedule(User user, Task task, FormSetting<?> formSetting, ValidationException valEx);
}
