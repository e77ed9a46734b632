/*
 * Declares task storage operations: counting and loading tasks by project, parent and udaSet;
 * creating and updating task rows, including MPP variants; per-task flags; dependencies,
 * constraints, schedules and schedule drafts; uda calculation; and attendance fields. Most methods
 * pass positional ints and Strings, and the leading key varies between taskObjKey, projObjKey and
 * companyKey. Each signature therefore has to be read before calling.
 */
package com.fenmetia.tm.data.dao;

import com.fenmetia.framework.common.Literal;
import com.fenmetia.tm.data.MppTaskMapping;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ScheduleDraft;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.TaskConstraint;
import com.fenmetia.tm.data.TaskDependency;
import com.fenmetia.tm.data.TreeNode;
import com.fenmetia.tm.data.UdaDef;
import com.fenmetia.tm.data.WorkPackage;
import java.util.List;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;

/**
 * Data access contract for tasks: their rows, dependencies, constraints, schedule drafts, flags and uda/sda values.
 */
public interface TaskDaoIF {

	/**
	 * The three counts share the projObjKey, parentObjKey, udaSet shape, except countTaskByUdaSet,
	 * which has no parent key.
	 */
	int countTaskByParent(int projObjKey, int parentObjKey, int udaSet);

	int countTaskByUdaSet(int projObjKey, int udaSet);

	int countActiveTaskByParent(int projObjKey, int parentObjKey, int udaSet);

	/**
	 * Takes the task key before the company key, as lockTask and updateTaskDesc also do.
	 * loadScheduleDraft and getTaskObjKeyByTaskId take companyKey first.
	 */
	TaskBase loadTask(int taskObjKey, int companyKey);

	/**
	 * Overloaded with and without udaSet; the one-argument form takes no udaSet.
	 */
	List<TaskBase> loadTasks(int parentObjKey);

	List<TaskBase> loadTasks(int parentObjKey, int udaSet);

	List<TaskBase> loadAllTasksByProject(int projObjKey, int udaSet);

	/**
	 * Three findTasks overloads exist. Two take projObjKey first with FROM and WHERE literals, and
	 * one of these adds an ORDER literal. The two-argument form takes companyKey first, and
	 * passing a project key to it still compiles.
	 */
	List<TaskBase> findTasks(int projObjKey, Literal extraFrom, Literal extraWhere);

	List<TaskBase> findTasks(int projObjKey, Literal extraFrom, Literal extraWhere, Literal extraOrder);

	List<TaskBase> findTasks(int companyKey, Literal extraWhere);

	void saveTask(TaskBase task);

	/**
	 * Returns a raw List, so callers must cast its elements; loadScheduleActivitiesByProject
	 * returns List<TaskBase>.
	 */
	List loadScheduleActivitiesByParent( int pParentObjKey, int pDraftKey);

	/**
	 * Positional create: sda0–sda19, uda0–uda19 and uda60–uda79 follow the weights. They are
	 * followed by knowledgeType, isMilestoneFlag, mppTaskUniqueID, createdFromMPPFlag and
	 * lockedColumnsRefNumbers.
	 */
	void createTask(int taskObjKey, int companyKey, int projObjKey, int parentObjKey, int seqNo, int processKey, int stateKey, int taskOwnerKey, int createdBy, String taskID, String taskDesc, String accessList, String userGroupAccessList, String subTeamAccessList, String orgAccessList, int udaSet, int sdaSet, int percentageEstMethod, int weight, int absWeight, String sda0, String sda1, String sda2, String sda3, String sda4, String sda5, String sda6, String sda7, String sda8, String sda9, String sda10, String sda11, String sda12, String sda13, String sda14, String sda15, String sda16, String sda17, String sda18, String sda19, String uda0, String uda1, String uda2, String uda3, String uda4, String uda5, String uda6, String uda7, String uda8, String uda9, String uda10, String uda11, String uda12, String uda13, String uda14, String uda15, String uda16, String uda17, String uda18, String uda19, String uda60, String uda61, String uda62, String uda63, String uda64, String uda65, String uda66, String uda67, String uda68, String uda69, String uda70, String uda71, String uda72, String uda73, String uda74, String uda75, String uda76, String uda77, String uda78, String uda79, String knowledgeType, String isMilestoneFlag, int mppTaskUniqueID, String createdFromMPPFlag, String lockedColumnsRefNumbers);

	/**
	 * Differs from createTask: it has no projObjKey, seqNo, createdBy or taskID. It adds
	 * processInstanceKey, stateInstanceKey and isArchivedFlag before the values, and hasTaskFlag,
	 * isOnCpFlag and containSubTaskFlag after them.
	 */
	void updateTask(int taskObjKey, int companyKey, int parentObjKey, int processKey, int processInstanceKey, int stateKey, int stateInstanceKey, int taskOwnerKey, String isArchivedFlag, String taskDesc, String accessList, String userGroupAccessList, String subTeamAccessList, String orgAccessList, int udaSet, int sdaSet, int percentageEstMethod, int weight, int absWeight, String sda0, String sda1, String sda2, String sda3, String sda4, String sda5, String sda6, String sda7, String sda8, String sda9, String sda10, String sda11, String sda12, String sda13, String sda14, String sda15, String sda16, String sda17, String sda18, String sda19, String uda0, String uda1, String uda2, String uda3, String uda4, String uda5, String uda6, String uda7, String uda8, String uda9, String uda10, String uda11, String uda12, String uda13, String uda14, String uda15, String uda16, String uda17, String uda18, String uda19, String uda60, String uda61, String uda62, String uda63, String uda64, String uda65, String uda66, String uda67, String uda68, String uda69, String uda70, String uda71, String uda72, String uda73, String uda74, String uda75, String uda76, String uda77, String uda78, String uda79, String knowledgeType, String isMilestoneFlag, String hasTaskFlag, String isOnCpFlag, String lockedColumnsRefNumbers, String containSubTaskFlag);

	void calculationUdaBySql(int projObjKey, UdaDef uda);

	void aggregateUdaBySql(List<TreeNode<WorkPackage>> nodes, List<UdaDef> udaListSetByAggregation);

	void refreshCalculationUda(int companyKey, Project proj, TreeNode<WorkPackage> node, List<UdaDef> udaListForCalculation, List<UdaDef> udaSetForCalculation);

	/**
	 * Same arguments as updateTask, with seqNo inserted after parentObjKey.
	 */
	void updateTaskByMpp(int taskObjKey, int companyKey, int parentObjKey, int seqNo, int processKey, int processInstanceKey, int stateKey, int stateInstanceKey, int taskOwnerKey, String isArchivedFlag, String taskDesc, String accessList, String userGroupAccessList, String subTeamAccessList, String orgAccessList, int udaSet, int sdaSet, int percentageEstMethod, int weight, int absWeight, String sda0, String sda1, String sda2, String sda3, String sda4, String sda5, String sda6, String sda7, String sda8, String sda9, String sda10, String sda11, String sda12, String sda13, String sda14, String sda15, String sda16, String sda17, String sda18, String sda19, String uda0, String uda1, String uda2, String uda3, String uda4, String uda5, String uda6, String uda7, String uda8, String uda9, String uda10, String uda11, String uda12, String uda13, String uda14, String uda15, String uda16, String uda17, String uda18, String uda19, String uda60, String uda61, String uda62, String uda63, String uda64, String uda65, String uda66, String uda67, String uda68, String uda69, String uda70, String uda71, String uda72, String uda73, String uda74, String uda75, String uda76, String uda77, String uda78, String uda79, String knowledgeType, String isMilestoneFlag, String hasTaskFlag, String isOnCpFlag, String lockedColumnsRefNumbers, String containSubTaskFlag);

	/**
	 * createTask's arguments in the same order, with hasTaskFlag and containSubTaskFlag added at
	 * the end.
	 */
	void createTaskByMpp(int taskObjKey, int companyKey, int projObjKey, int parentObjKey, int seqNo, int processKey, int stateKey, int taskOwnerKey,int createdBy, String taskID, String taskDesc, String accessList, String userGroupAccessList, String subTeamAccessList, String orgAccessList, int udaSet, int sdaSet, int percentageEstMethod, int weight, int absWeight, String sda0, String sda1, String sda2, String sda3, String sda4, String sda5, String sda6, String sda7, String sda8, String sda9, String sda10, String sda11, String sda12, String sda13, String sda14, String sda15, String sda16, String sda17, String sda18, String sda19, String uda0, String uda1, String uda2, String uda3, String uda4, String uda5, String uda6, String uda7, String uda8, String uda9, String uda10, String uda11, String uda12, String uda13, String uda14, String uda15, String uda16, String uda17, String uda18, String uda19, String uda60, String uda61, String uda62, String uda63, String uda64, String uda65, String uda66, String uda67, String uda68, String uda69, String uda70, String uda71, String uda72, String uda73, String uda74, String uda75, String uda76, String uda77, String uda78, String uda79, String knowledgeType, String isMilestoneFlag, int mppTaskUniqueID, String createdFromMPPFlag, String lockedColumnsRefNumbers, String hasTaskFlag, String containSubTaskFlag);

	void updateTaskByMppTask( int taskObjKey, int parentObjKey, int seqNo, String name, int taskOwnerKey);

	/**
	 * lockTask takes a user key but unlockTask takes none, unlike lockDoc and unlockDoc, which
	 * both take one.
	 */
	void lockTask(int taskObjKey, int companyKey, int userKey);

	void unlockTask(int taskObjKey, int companyKey);

	int getTaskObjKey(int projObjKey, String taskID);

	void updateTaskDesc(int taskObjKey, int companyKey, String taskDesc);

	void updateTaskState(int taskObjKey, int companyKey, int stateKey);

	void updateTaskSeqNo(int projObjKey, int taskObjKey, int seqNo);

	void updateTaskOwner(int taskObjKey, int companyKey, int ownerKey);

	/**
	 * Each of these flag setters takes one task key and the flag as a String, with no company key.
	 */
	void setHasDocFlag(int taskObjKey, String flag);

	void setHasUdaSet2TaskFlag(int taskObjKey, String flag);

	void setHasUdaSet3TaskFlag(int taskObjKey, String flag);

	void setHasUdaSet4TaskFlag(int taskObjKey, String flag);

	void setHasUdaSet6TaskFlag(int taskObjKey, String flag);

	void setHasUdaSet7TaskFlag(int taskObjKey, String flag);

	void setHasIssueFlag(int taskObjKey, String flag);

	void clearUda(int projObjKey, int companyKey, int udaSet, Literal uda);

	List<Integer> getTaskObjKeys(int parentObjKey, int udaSet);

	void moveTask(int taskObjKey, int parentObjKey, int seqNo);

	void archiveTask(int taskObjKey);

	void unarchiveTask(int taskObjKey);

	/**
	 * Two adoptProcess overloads: this four-argument form omits processKey and stateKey and passes
	 * only the instance keys.
	 */
	void adoptProcess(int projObjKey, int taskObjKey, int processInstanceKey, int stateInstanceKey);

	void adoptProcess(int projObjKey, int taskObjKey, int processKey, int stateKey, int processInstanceKey, int stateInstanceKey);

	/**
	 * setHasTaskFlag and clearHasTaskFlag take no flag value, unlike setHasDocFlag.
	 */
	void setHasTaskFlag(int taskObjKey);

	void clearHasTaskFlag(int taskObjKey);

	void markTaskAsTaskContainer(int taskObjKey);

	void markTaskAsSubTaskContainer(int taskObjKey);

	void updateTaskAccessLists(int taskObjKey, String accessList, String userGroupAccessList, String subTeamAccessList, String orgAccessList);

	List<TaskBase> loadScheduleActivitiesByProject(int projObjKey, int draftKey);

	List<TaskBase> findScheduleActivities(int projObjKey, int draftKey, Literal extraWhere);

	ScheduleDraft loadScheduleDraft(int companyKey, int projObjKey, int draftKey);

	ScheduleDraft loadScheduleDraft(int companyKey, int draftKey);

	List<ScheduleDraft> loadScheduleDrafts(int companyKey, int projObjKey);

	ScheduleDraft getCurrentScheduleDraft(int companyKey, int projObjKey);

	List<TaskDependency> loadTaskDependenciesByProj(int projObjKey);

	List<TaskDependency> loadTaskDependencies(int taskObjKey);

	List<MppTaskMapping> loadMppTaskMappings(int projObjKey);

	List<TaskConstraint> loadTaskConstraintsByProj(int projObjKey, boolean includesArchived);

	TaskConstraint loadTaskConstraint(int taskObjKey);

	/**
	 * Schedule values are all ints, including the start and finish fields.
	 * createTaskScheduleParams shares this fixed order, and updateTaskSchedule shares it without
	 * the company and project keys.
	 */
	void createTaskSchedule(int companyKey, int projObjKey, int taskObjKey, int earlyStart, int earlyFinish, int lateStart, int lateFinish, int actualStart, int actualFinish, int plannedStart, int plannedFinish, int estimatedFinish, int remainingDuration, int originalDuration, int durationAtCompletion, int actualDuration, int totalFloat, int startDateVariance, int finishDateVariance);

	/**
	 * Takes createTaskSchedule's arguments and returns a Spring SqlParameterSource rather than
	 * void.
	 */
	SqlParameterSource createTaskScheduleParams(int companyKey, int projObjKey, int taskObjKey, int earlyStart, int earlyFinish, int lateStart, int lateFinish, int actualStart, int actualFinish, int plannedStart, int plannedFinish, int estimatedFinish, int remainingDuration, int originalDuration, int durationAtCompletion, int actualDuration, int totalFloat, int startDateVariance, int finishDateVariance);

	void updateTaskSchedule(int taskObjKey, int earlyStart, int earlyFinish, int lateStart, int lateFinish, int actualStart, int actualFinish, int plannedStart, int plannedFinish, int estimatedFinish, int remainingDuration, int originalDuration, int durationAtCompletion, int actualDuration, int totalFloat, int startDateVariance, int finishDateVariance);

	int countTaskSchedule(int taskObjKey);

	int countTaskScheduleByProj(int projObjKey);

	int countAvailableTaskScheduleByProj(int projObjKey);

	/**
	 * Takes version as an int and versionType as a String; getNextVersionOfScheduleDraft takes the
	 * same company key, project key and versionType.
	 */
	void createScheduleDraft(int companyKey, int projObjKey, int draftKey, int version, String versionType, int projStart, int projFinish, int statusDay, int processInstanceKey, int stateInstanceKey, String beingVerifiedFlag);

	/**
	 * A dependency is addressed by the pair taskObjKey and dependantObjKey. deleteTaskDependency
	 * uses that pair, deleteTaskDependencyByTask uses only the first key, and
	 * deleteTaskDependencies uses the project key.
	 */
	void createTaskDependency(int taskObjKey, int dependantObjKey, int constraintType, int lag);

	void createTaskConstraint(int taskObjKey, int constraintType, int constraintDate);

	void deleteTaskDependency(int taskObjKey, int dependantObjKey);

	void deleteTaskDependencyByTask(int taskObjKey);

	void updateTaskDependency(int taskObjKey, int dependantObjKey, int constraintType, int lag);

	void deleteTaskDependencies(int projObjKey);

	void updateTaskConstraint(int taskObjKey, int constraintType, int constraintDate);

	void deleteTaskConstraint(int taskObjKey);

	int getNextVersionOfScheduleDraft(int companyKey, int projObjKey, String versionType);

	void updateScheduleDraft(int companyKey, int projObjKey, int draftKey, int processInstanceKey, int stateInstanceKey, String beingVerifiedFlag);

	void deleteScheduleDraft(int companyKey, int projObjKey, int draftKey);

	/**
	 * Argument order is start, finish, duration, then isMilestoneFlag. updateScheduleActivity
	 * takes isMilestoneFlag first, then startDate, finishDate, duration and a float sp, so the two
	 * argument lists do not line up.
	 */
	void createScheduleActivity(int companyKey, int projObjKey, int taskObjKey, int draftKey, int start, int finish, int duration, String isMilestoneFlag);

	void archiveScheduleDraft(int companyKey, int projObjKey, int draftKey);

	/**
	 * Scheduled progress is a float both for a whole draft and, in setActivityScheduledProgress,
	 * for one activity keyed by draftKey and objKey.
	 */
	void setScheduleDraftScheduledProgress(int companyKey, int projObjKey, int draftKey, float sp);

	/**
	 * Takes only sda0, sda1 and sda6 of the sda values.
	 */
	void setTaskScheduleForPlanning(int taskObjKey, String sda0, String sda1, String sda6);

	void deleteTaskSchedule(int taskObjKey);

	void markTaskWithPredecessor(int taskObjKey);

	void markTaskWithoutPredecessor(int taskObjKey);

	void setActivityScheduledProgress(int draftKey, int objKey, float sp);

	void updateScheduleActivity(int companyKey, int projObjKey, int taskObjKey, int draftKey, String isMilestoneFlag, int startDate, int finishDate, int duration, float sp);

	/**
	 * markedAsOnCriticalPath marks one task, while resetOnCriticalPathFlag works on a whole
	 * project key.
	 */
	void markedAsOnCriticalPath(int taskObjKey);

	void resetOnCriticalPathFlag(int projObjKey);

	void updateTaskScheduleParams(int taskObjKey, int percentageEstMethod, int weight, int absWeight, String isMilestoneFlag);

	void updateIsMilestoneFlag(int taskObjKey, String isMilestoneFlag);

	int getTasksMaxSeqNoByParentObjKey(int projObjKey, int parentObjKey, int udaSet);

	/**
	 * Takes the extra condition as a plain String, not the Literal that findTasks takes.
	 */
	List<Integer> getTaskObjKeyByFieldValue(int companyKey, int projObjKey, int udaSet, String extraCondition);

	int getTaskObjKeyByTaskId(int companyKey, int projObjKey, int udaSet, String taskId);

	int getParentObjKeyByTaskObjKey(int companyKey, int projObjKey, int taskObjKey);

	String loadTaskArchivedFlag(int companyKey, int projObjKey, int taskObjKey);

	String loadHasTask(int projObjKey, int taskObjKey);

	List<Integer> getParentObjKey(int companyKey, int udaSet);

	void updateAllTaskSeqNo(int taskObjKey, int seqNo);

	/**
	 * The three findTaskObjKetByUdaOrSda overloads take one, two or three field-name and value
	 * pairs, all as Strings, and each returns a single int key.
	 */
	int findTaskObjKetByUdaOrSda( int projObjKey, int udaSet, String field1, String value1);

	int findTaskObjKetByUdaOrSda( int projObjKey, int udaSet, String field1, String value1, String field2, String value2);

	int findTaskObjKetByUdaOrSda( int projObjKey, int udaSet, String field1, String value1, String field2, String value2, String field3, String value3);

	/**
	 * Attendance values such as attendDate, timeIn, timeOut and the IP strings are all passed as
	 * Strings, keyed by project and task.
	 */
	void updateTaskPunchInTimeAndIP(int projObjKey, int taskObjKey, String attendDate, String timeIn, String ipIn);

	void updatePw(int projObjKey, int taskObjKey, String timeIn);

	void updateCw(int projObjKey, int taskObjKey, String timeIn);

	void updateTaskPunchOutTimeAndIP(int projObjKey, int taskObjKey, String timeOut, String ipOut);

	/**
	 * Takes the date as a String, plus udaSet and an owner key, and returns one int task key.
	 */
	int getTaskObjKeyByCreatedAt( int projObjKey, String date, int udaSet, int taskOwnerKey);

	int getTaskObjKeyOfAttendanceRecord( int projObjKey, int userKey, String attendDate);

	void updateTaskAttendanceRecordFlag(int projObjKey, int taskObjKey, String isArchivedFlag);

	String getPwRecord(int projObjKey, int taskObjKey);

	String getCwRecord(int projObjKey, int taskObjKey);

	String getTaskObjKeyIsArchivedFlag(int projObjKey, int taskObjKey);

	List<Integer> getArchivedTaskObjKeyInProject(int projObjKey);

	void updateTaskBaseMilestoneData(int companyKey, int projObjKey, int taskObjKey);

	/**
	 * The percentage is a float for one task in one project.
	 */
	void updatePercentCompletionInPeriod(int projObjKey, int taskObjKey, float percentage);

	/**
	 * Takes an int processInstanceKey and a String userId, where other methods here identify users
	 * by int keys.
	 */
	void insertTempScheduleSolveCmd(int processInstanceKey, String userId);
}
