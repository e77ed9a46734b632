/*
 * Compares a Gantt model's schedule rows with the stored tasks to find which tasks must be
 * rescheduled. It also offers rescheduling, schedule recalculation, task-constraint lookups and
 * updates, percent-completion updates and weight updates. The change check reads each row's dates
 * and predecessor text and flags tasks whose dates or links differ. It then adds every task whose
 * predecessor chain reaches a flagged task. The rescheduling, recalculation and update methods
 * build a JoinPoint from a static descriptor and their arguments, and hand TransRetryAspect a
 * closure holding this, the arguments and that JoinPoint.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.spring.transRetry.TransRetryAspect;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.PercentCompletion;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.TaskConstraint;
import com.fenmetia.tm.data.TopicBase;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.GanttDaoIF;
import com.fenmetia.tm.data.dao.TaskDaoIF;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class GanttIFImpl implements GanttIF {

	/**
	 * DAO for percent-completion periods; here only getObjPercentCompletionInPeriod reads it.
	 */
	@Autowired
	private GanttDaoIF GanttDao;
	/**
	 * DAO behind the task constraint lookups; its EmptyResultDataAccessException is turned into a
	 * null result.
	 */
	@Autowired
	private TaskDaoIF TaskDao;
	/**
	 * Supplies the company's current day, which the change check uses as the cut-off between past
	 * and future dates.
	 */
	@Autowired
	private CompanyIF companyIF;
	/**
	 * Used to drop and then reload a project, so recalculation works on a freshly read Project.
	 */
	@Autowired
	private ProjectIF projectIF;

	// Join point descriptors for the methods that are run through TransRetryAspect
	private static JoinPoint.StaticPart ajc$tjp_14;
	private static JoinPoint.StaticPart ajc$tjp_15;
	private static JoinPoint.StaticPart ajc$tjp_16;
	private static JoinPoint.StaticPart ajc$tjp_19;
	private static JoinPoint.StaticPart ajc$tjp_20;
	private static JoinPoint.StaticPart ajc$tjp_21;
	private static JoinPoint.StaticPart ajc$tjp_22;
	private static JoinPoint.StaticPart ajc$tjp_23;
	private static JoinPoint.StaticPart ajc$tjp_24;
	private static JoinPoint.StaticPart ajc$tjp_25;
	private static JoinPoint.StaticPart ajc$tjp_26;

	/**
	 * Returns keys of rows without an active task whose data disagrees with the stored task, plus
	 * every such task whose predecessor chain leads to one of them. Each row is a Map holding
	 * task_obj_key, dates as YYYYMMDD ints with 0 meaning unset, the predecessor text and the
	 * TaskBase instance. The three maps translate between row numbers and task keys. The result
	 * may be empty but is never null.
	 */
	@Override
	public List<Integer> getScheduleBeChangedTaskKeyList(Company company, User user, int projObjKey,
			List<Map<String, Object>> scheduleItemList, Map<String, String> numberToTaskKeyMap,
			Map<String, String> taskKeyToNumberMap, Map<String, TaskBase> taskKeyToTaskBaseMap) throws ServerException {
		CtuResourceBundle rb = user.getResourceBundle();
		CtuDate todayDate = companyIF.getToday(company);
		// Today as a YYYYMMDD int, so the later date checks are plain integer comparisons.
		int today = todayDate.getYYYYMMDD();
		// Decoded predecessors per task, kept for the transitive pass after the loop.
		Map<Integer, List<Map<String, Object>>> taskKeyM2PredecessorList = new HashMap<>();
		List<Integer> beChangedTaskKeyList = new ArrayList<>();
		for (Map<String, Object> scheduleItem : scheduleItemList) {
			TaskBase taskBase = (TaskBase) scheduleItem.get("TaskBaseInstance");
			// When hasActiveTask is true the row is skipped entirely, so that task is neither
			// flagged nor recorded in the predecessor map.
			if (taskBase.hasActiveTask()) {
				continue;
			}
			// These casts unbox Integer values, so a missing or null entry throws
			// NullPointerException; each row must carry the key and all five date entries.
			int taskObjKey = (Integer) scheduleItem.get("task_obj_key");
			int actualStartDate = (Integer) scheduleItem.get("actual_start");
			int actualFinishDate = (Integer) scheduleItem.get("actual_finish");
			int plannedStartDate = (Integer) scheduleItem.get("planned_start");
			int plannedFinishDate = (Integer) scheduleItem.get("planned_finish");
			int expectFinishDate = (Integer) scheduleItem.get("expect_finish");
			String predecessorVal = (String) scheduleItem.get("predecessor");
			List<Map<String, Object>> predecessorList = this.decodeGanttPredecessors(rb, taskObjKey, predecessorVal,
					numberToTaskKeyMap, taskKeyToTaskBaseMap);
			taskKeyM2PredecessorList.put(taskObjKey,predecessorList);
			// Holds the stored dependencies re-encoded with the row numbering, so they can be
			// compared with the row's predecessor string; it stays empty when the project has no
			// dependency entry for this task.
			String taskDependencyStatement = "";
			HashMap<Integer, ? extends List> wholeProjsTaskDependency = getTaskDependencyByProject(projObjKey);
			if(wholeProjsTaskDependency.containsKey(taskObjKey)) {
				List tdList = wholeProjsTaskDependency.get(taskObjKey);
				taskDependencyStatement = encodeGanttPredecessors(tdList,taskKeyToNumberMap);
			}
			// Not started: planned dates are compared with the stored ones. A difference counts
			// only when at least one of the two dates lies after today, so mismatches lying wholly
			// in the past are ignored.
			if (actualStartDate == 0 && actualFinishDate == 0) {
				boolean difStart = (taskBase.getStart().getYYYYMMDD() > today || plannedStartDate > today)
						&& taskBase.getStart().getYYYYMMDD() != plannedStartDate;
				boolean difFinish = (taskBase.getFinish().getYYYYMMDD() > today || plannedFinishDate > today)
						&& taskBase.getFinish().getYYYYMMDD() != plannedFinishDate;
				// Predecessor texts are compared trimmed and case-insensitively, so a difference
				// only in spacing or letter case does not flag the task.
				if (difStart || difFinish
						|| (!predecessorVal.trim().equalsIgnoreCase(taskDependencyStatement.trim()))) {
					beChangedTaskKeyList.add(taskObjKey);
				}
			} else if (actualStartDate > 0) {
				boolean difStart = (taskBase.getStart().getYYYYMMDD() > today || actualStartDate > today)
						&& taskBase.getStart().getYYYYMMDD() != actualStartDate;
				int finishDay = expectFinishDate;
				if (actualFinishDate > 0) {
					finishDay = actualFinishDate;
				}
				boolean difFinish = (taskBase.getFinish().getYYYYMMDD() > today || finishDay > today)
						&& taskBase.getFinish().getYYYYMMDD() != finishDay;
				if (difStart || difFinish) {
					beChangedTaskKeyList.add(taskObjKey);
				}

			}
		}
		// Transitive pass: a task is added when any key in its full predecessor chain is flagged.
		// Example: task 7 depends on 5 and 5 depends on 3; with 3 flagged, 7's chain is [5, 3], so
		// 7 is added. Because each chain is already transitive, the keySet order does not change
		// the result.
		for(int taskKey : taskKeyM2PredecessorList.keySet()) {
			List<Integer> totalDependList = new ArrayList<Integer>();
			getTaskDependKeyListByTaskKey(taskKeyM2PredecessorList,taskKey,totalDependList);
			for(int dependKey : totalDependList) {
				// Stops once the task is in the list, which also keeps it from being added twice.
				if(beChangedTaskKeyList.contains(taskKey)) {
					break;
				}
				if(beChangedTaskKeyList.contains(dependKey)) {
					beChangedTaskKeyList.add(taskKey);
				}
			}
		}
		return beChangedTaskKeyList;
	}

	/**
	 * Depth-first walk that appends each predecessor key to totalDependList, then that key's own
	 * predecessors. A key without an entry, such as a skipped active task, ends its branch, and a
	 * key reached by two paths is appended once per path.
	 */
	private void getTaskDependKeyListByTaskKey(
			Map<Integer, List<Map<String, Object>>> taskKeyM2PredecessorList, int taskKey, List<Integer> totalDependList) {
		List<Map<String, Object>> dependList = taskKeyM2PredecessorList.get(taskKey);
		if(dependList != null && dependList.size() > 0) {
			for(Map<String, Object> predecessor : dependList) {
				int dependObjKey = (Integer) predecessor.get("dependObjKey");
				totalDependList.add(dependObjKey);
				getTaskDependKeyListByTaskKey(taskKeyM2PredecessorList,dependObjKey, totalDependList);
			}
		}
	}

	/**
	 * The arguments and the JoinPoint travel in one Object array, with this first and the
	 * JoinPoint last, matching the order the closure receives.
	 */
	@Transactional
	@Override
	public void rescheduleForGanttModel(Company company, Project project, List<Map<String, Object>> scheduleItemList,
			Map<Integer, Map<String, Object>> topicItemMap, CtuDate statusDate) throws ServerException {
		try {
			// the method body is run through TransRetryAspect
			JoinPoint joinPoint = Factory.makeJP(ajc$tjp_14, this, this,
					new Object[] { company, project, scheduleItemList, topicItemMap, statusDate });
			TransRetryAspect.aspectOf().annoteAboveMethod(new GanttIFImpl$AjcClosure41(
					new Object[] { this, company, project, scheduleItemList, topicItemMap, statusDate, joinPoint })
					.linkClosureAndJoinPoint(69648));
		} catch (Throwable throwable) {
			// Any Throwable from the aspect call, checked or not, is passed to rethrow$, and what
			// it returns is thrown.
			throw rethrow$(throwable);
		}
	}

	/**
	 * Same pattern as rescheduleForGanttModel, with the user, the project and the two CtuDate
	 * values sd and pssd as arguments.
	 */
	@Transactional
	@Override
	public void rescheduleForGanttModelWithNewStatusDate(Company company, User user, Project proj, CtuDate sd,
			CtuDate pssd) throws ServerException {
		try {
			JoinPoint joinPoint = Factory.makeJP(ajc$tjp_15, this, this,
					new Object[] { company, user, proj, sd, pssd });
			TransRetryAspect.aspectOf().annoteAboveMethod(new GanttIFImpl$AjcClosure45(
					new Object[] { this, company, user, proj, sd, pssd, joinPoint })
					.linkClosureAndJoinPoint(69648));
		} catch (Throwable throwable) {
			throw rethrow$(throwable);
		}
	}

	@Override
	public void aggregateTaskScheduleInfo(Company company, ProjectBase projBase) throws ServerException {
		// Both getPS() and getPF() must be non-empty; if either is empty the method returns
		// without touching the cache or recalculating.
		boolean hasScheduledTask = !projBase.getPS().isEmpty() && !projBase.getPF().isEmpty();
		if (!hasScheduledTask) {
			// nothing to do.
			return;
		}

		this.recalculateTaskSchedule(company, projBase.getProjObjKey());
	}

	@Override
	public void recalculateTaskSchedule(Company company, int projKey) throws ServerException {
		try {
			// The cached project is removed first, so the getProject call on the next line reads
			// it again instead of returning the cached copy.
			this.projectIF.removeCachedProject(company.getCompanyKey(), projKey);
			Project project = this.projectIF.getProject(company, projKey);
			int companyKey = company.getCompanyKey();
			// the call to recalculateTaskSchedule(int, Project) is run through TransRetryAspect
			JoinPoint joinPoint = Factory.makeJP(ajc$tjp_16, this, this, Conversions.intObject(companyKey), project);
			TransRetryAspect.aspectOf().annoteAboveMethod(new GanttIFImpl$AjcClosure47(
					new Object[] { this, this, Conversions.intObject(companyKey), project, joinPoint })
					.linkClosureAndJoinPoint(4112));
		} catch (Throwable throwable) {
			throw rethrow$(throwable);
		}
	}

	@Transactional(rollbackFor = ServerException.class)
	@Override
	public void recalculateTaskSchedule(int companyKey, Project project) throws ServerException {
		try {
			JoinPoint joinPoint = Factory.makeJP(ajc$tjp_19, this, this, Conversions.intObject(companyKey), project);
			TransRetryAspect.aspectOf().annoteAboveMethod(new GanttIFImpl$AjcClosure55(
					new Object[] { this, Conversions.intObject(companyKey), project, joinPoint })
					.linkClosureAndJoinPoint(69648));
		} catch (Throwable throwable) {
			throw rethrow$(throwable);
		}
	}

	/**
	 * Returns null when the DAO finds no constraint row for the task, instead of letting
	 * EmptyResultDataAccessException propagate.
	 */
	@Override
	public TaskConstraint getTaskConstraint(int taskObjKey) {
		TaskConstraint taskConstraint = null;
		try {
			taskConstraint = TaskDao.loadTaskConstraint(taskObjKey);
		} catch (EmptyResultDataAccessException ignored) {
		}
		return taskConstraint;
	}

	/**
	 * As getTaskConstraint but for all constraints of a project; the result is null, not an empty
	 * list, when the DAO reports no result.
	 */
	@Override
	public List<TaskConstraint> getTaskConstraintByProj(int projectObjKey, boolean includesArchived) {
		List<TaskConstraint> taskConstraints = null;
		try {
			taskConstraints = TaskDao.loadTaskConstraintsByProj(projectObjKey, includesArchived);
		} catch (EmptyResultDataAccessException ignored) {
		}
		return taskConstraints;
	}

	/**
	 * update task constraint
	 * @param taskObjKey    : task key
	 * @param constraintType    : type of constraint
	 * @param onstraintDuration : duration of constraint
	 */
	@Override
	@Transactional
	public void updateTaskConstraint(int taskObjKey, int constraintType, int onstraintDuration) {
		try {
			// The three ints are boxed with Conversions.intObject, once for the JoinPoint and
			// again for the closure array.
			JoinPoint joinPoint = Factory.makeJP(ajc$tjp_20, this, this, new Object[] {
					Conversions.intObject(taskObjKey), Conversions.intObject(constraintType),
					Conversions.intObject(onstraintDuration) });
			TransRetryAspect.aspectOf().annoteAboveMethod(new GanttIFImpl$AjcClosure59(new Object[] { this,
					Conversions.intObject(taskObjKey), Conversions.intObject(constraintType),
					Conversions.intObject(onstraintDuration), joinPoint }).linkClosureAndJoinPoint(69648));
		} catch (Throwable throwable) {
			throw rethrow$(throwable);
		}
	}

	/**
	 * update task constraint
	 * @param taskObjKey    : task key
	 * @param constraintType    : type of constraint
	 * @param constraintDuration : duration of constraint
	 * @param tcs               : task constraints, {taskObjKey : TaskConstraint}
	 */
	@Override
	@Transactional
	public void updateTaskConstraint(int taskObjKey, int constraintType, int constraintDuration,
			Map<Integer, TaskConstraint> tcs) {
		try {
			// The tcs map is passed to the JoinPoint and the closure as is, alongside the boxed
			// ints.
			JoinPoint joinPoint = Factory.makeJP(ajc$tjp_21, this, this, new Object[] {
					Conversions.intObject(taskObjKey), Conversions.intObject(constraintType),
					Conversions.intObject(constraintDuration), tcs });
			TransRetryAspect.aspectOf().annoteAboveMethod(new GanttIFImpl$AjcClosure63(new Object[] { this,
					Conversions.intObject(taskObjKey), Conversions.intObject(constraintType),
					Conversions.intObject(constraintDuration), tcs, joinPoint }).linkClosureAndJoinPoint(69648));
		} catch (Throwable throwable) {
			throw rethrow$(throwable);
		}
	}

	/**
	 * update task schedule parameter
	 * @param taskObjKey            : task key
	 * @param percentage_est_method : percentage estimate method
	 * @param isMilestone           : whether is a milestone
	 */
	@Override
	@Transactional
	public void updateTaskScheduleParameters(int taskObjKey, int percentage_est_method, int weight, int absWeight,
			boolean isMilestone) {
		try {
			// The boolean isMilestone is boxed with Conversions.booleanObject; weight and
			// absWeight are passed in between, in parameter order.
			JoinPoint joinPoint = Factory.makeJP(ajc$tjp_22, this, this, new Object[] {
					Conversions.intObject(taskObjKey), Conversions.intObject(percentage_est_method),
					Conversions.intObject(weight), Conversions.intObject(absWeight),
					Conversions.booleanObject(isMilestone) });
			TransRetryAspect.aspectOf().annoteAboveMethod(new GanttIFImpl$AjcClosure67(new Object[] { this,
					Conversions.intObject(taskObjKey), Conversions.intObject(percentage_est_method),
					Conversions.intObject(weight), Conversions.intObject(absWeight),
					Conversions.booleanObject(isMilestone), joinPoint }).linkClosureAndJoinPoint(69648));
		} catch (Throwable throwable) {
			throw rethrow$(throwable);
		}
	}

	@Transactional
	@Override
	public boolean updatePercentCompletion(int projObjKey, int objKey, float percentCompletion) {
		try {
			JoinPoint joinPoint = Factory.makeJP(ajc$tjp_23, this, this, new Object[] {
					Conversions.intObject(projObjKey), Conversions.intObject(objKey),
					Conversions.floatObject(percentCompletion) });
			// The aspect returns an Object, and Conversions.booleanValue unboxes it to this
			// method's boolean result.
			return Conversions.booleanValue(TransRetryAspect.aspectOf().annoteAboveMethod(
					new GanttIFImpl$AjcClosure71(new Object[] { this, Conversions.intObject(projObjKey),
							Conversions.intObject(objKey), Conversions.floatObject(percentCompletion), joinPoint })
							.linkClosureAndJoinPoint(69648)));
		} catch (Throwable throwable) {
			throw rethrow$(throwable);
		}
	}

	/**
	 * Overload taking the TaskBase and a map of PercentCompletion values; its result is unboxed
	 * from the aspect's return value in the same way.
	 */
	@Transactional
	public boolean updatePercentCompletion(int projObjKey, TaskBase taskBase, float percentCompletion,
			Map<Integer, PercentCompletion> pcs) {
		try {
			JoinPoint joinPoint = Factory.makeJP(ajc$tjp_24, this, this, new Object[] {
					Conversions.intObject(projObjKey), taskBase, Conversions.floatObject(percentCompletion), pcs });
			return Conversions.booleanValue(TransRetryAspect.aspectOf().annoteAboveMethod(
					new GanttIFImpl$AjcClosure75(new Object[] { this, Conversions.intObject(projObjKey), taskBase,
							Conversions.floatObject(percentCompletion), pcs, joinPoint })
							.linkClosureAndJoinPoint(69648)));
		} catch (Throwable throwable) {
			throw rethrow$(throwable);
		}
	}

	/**
	 * Optional.of throws NullPointerException when the DAO returns null; catching it turns that
	 * case into Optional.empty().
	 */
	private Optional<PercentCompletion> getObjPercentCompletionInPeriod(int objKey) {
		try {
			return Optional.of(GanttDao.loadPercentCompletionInPeriod(objKey));
		} catch (NullPointerException e) {
			return Optional.empty();
		}
	}

	/**
	 * Private helper whose body also runs through TransRetryAspect, with the TaskBase and both
	 * weights as arguments.
	 */
	@Transactional
	private void updateTaskWeight(TaskBase taskBase, int weight, int absWeight) {
		try {
			JoinPoint joinPoint = Factory.makeJP(ajc$tjp_25, this, this, new Object[] { taskBase,
					Conversions.intObject(weight), Conversions.intObject(absWeight) });
			TransRetryAspect.aspectOf().annoteAboveMethod(new GanttIFImpl$AjcClosure79(new Object[] { this, taskBase,
					Conversions.intObject(weight), Conversions.intObject(absWeight), joinPoint })
					.linkClosureAndJoinPoint(69648));
		} catch (Throwable throwable) {
			throw rethrow$(throwable);
		}
	}

	/**
	 * Counterpart of updateTaskWeight for a TopicBase, using its own descriptor and closure.
	 */
	@Transactional
	private void updateTopicWeight(TopicBase topicBase, int weight, int absWeight) {
		try {
			JoinPoint joinPoint = Factory.makeJP(ajc$tjp_26, this, this, new Object[] { topicBase,
					Conversions.intObject(weight), Conversions.intObject(absWeight) });
			TransRetryAspect.aspectOf().annoteAboveMethod(new GanttIFImpl$AjcClosure83(new Object[] { this, topicBase,
					Conversions.intObject(weight), Conversions.intObject(absWeight), joinPoint })
					.linkClosureAndJoinPoint(69648));
		} catch (Throwable throwable) {
			throw rethrow$(throwable);
		}
	}

}
