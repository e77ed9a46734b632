/*
 * Holds the transactional bodies behind a Gantt scheduling service: upserting a task's schedule
 * row, replacing or diffing a task's predecessor dependencies, deleting a dependency collection,
 * and saving a project baseline. Most operations come as a pair of static methods that take the
 * service instance as target. One does the DAO work. The other boxes the arguments into an Object
 * array and passes it, with a shared static join point part, to Spring's annotation transaction
 * aspect as around advice. Baseline saving ties the rest together: it may compute a draft through
 * a retry aspect, creates a schedule draft, writes schedule activities, then rewrites the project
 * schedule and refreshes performance figures.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.spring.transRetry.TransRetryAspect;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.ScheduleDraft;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.TaskDependency;
import com.fenmetia.tm.data.TopicBase;
import com.fenmetia.tm.data.WorkPackage;
import com.fenmetia.tm.data.dao.ProjectDaoIF;
import com.fenmetia.tm.data.dao.TaskDaoIF;
import com.fenmetia.tm.data.schedule.TaskDependencyCollection;
import com.fenmetia.tm.data.schedule.TaskScheduleManager;
import com.fenmetia.tm.data.statistics.projPerformance.ProjPerformance;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.aspectj.AbstractTransactionAspect;
import org.springframework.transaction.aspectj.AnnotationTransactionAspect;

/**
 * Registered as a Spring service so the autowired collaborators below are injected; the static
 * bodies reach them through their target parameter rather than through this.
 */
@Service
public class GanttIFImpl implements GanttIF {

	/**
	 * In the shown code, only a failed performance refresh during baseline saving is logged.
	 */
	private static final Logger _cat = LoggerFactory.getLogger(GanttIFImpl.class);
	
	/**
	 * Upper-case field names; the static bodies read TaskDao and ProjectDao as target.TaskDao and
	 * target.ProjectDao.
	 */
	@Autowired
	private TaskDaoIF TaskDao;

	@Autowired
	private ProjectDaoIF ProjectDao;

	/**
	 * Supplies the project's calendar list and the calendar service that baseline saving uses for
	 * working-day durations.
	 */
	@Autowired
	private CalendarIF calendarIF;
	
	/**
	 * Used for the construction daily report flag and for dropping the cached project after
	 * baseline activities are written.
	 */
	@Autowired
	private ProjectIF projectIF;
	
	/**
	 * Creates and updates schedule drafts and activities, and loads tasks by parent or by project
	 * during baseline saving.
	 */
	@Autowired
	private TaskIF taskIF;
	
	/**
	 * Each static part identifies one advised method to the advice it is passed to; the static
	 * block below builds them once.
	 */
	private static JoinPoint.StaticPart ajc$tjp_26;
	private static JoinPoint.StaticPart ajc$tjp_27;
	private static JoinPoint.StaticPart ajc$tjp_28;
	private static JoinPoint.StaticPart ajc$tjp_29;
	private static JoinPoint.StaticPart ajc$tjp_30;
	private static JoinPoint.StaticPart ajc$tjp_33;

	static {
		// The Factory is keyed by source file name and class; each makeSJP pairs a join point kind
		// with a method signature given as modifiers, name, declaring type, parameter types,
		// parameter names, exceptions and return type.
		Factory factory = new Factory("GanttIFImpl.java", GanttIFImpl.class);
		ajc$tjp_26 = factory.makeSJP("method-execution",
				factory.makeMethodSig("2", "updateTopicWeight", "com.fenmetia.tm.server.GanttIFImpl",
				"com.fenmetia.tm.data.TopicBase:int:int",
				"topicBase:weight:absWeight", "", "void"), 2777);
		ajc$tjp_27 = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "updateTaskSchedule", "com.fenmetia.tm.server.GanttIFImpl",
				"int:int:int:int:int:int:int:int:int:int:int:int:int:int:int:int:int:int:int",
				"companyKey:projObjKey:taskObjKey:earlyStart:earlyFinish:lateStart:lateFinish:actualStart:actualFinish:plannedStart:plannedFinish:estimatedFinish:remaining:original:durationAtCompletion:actualDuration:totalFloat:startDateVariance:finishDateVariance",
				"", "void"), 2788);
		ajc$tjp_28 = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "updateTaskDependency", "com.fenmetia.tm.server.GanttIFImpl",
				"int:java.util.List",
				"taskObjKey:predecessorList", "", "void"), 2848);
		ajc$tjp_29 = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "updateTaskDependency", "com.fenmetia.tm.server.GanttIFImpl",
				"int:com.fenmetia.tm.data.TaskBase:java.util.List",
				"taskObjKey:origTaskBase:predecessorList", "", "void"), 2873);
		ajc$tjp_30 = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "deleteTaskDependencyCollectionFromDb", "com.fenmetia.tm.server.GanttIFImpl",
				"com.fenmetia.tm.data.Company:com.fenmetia.tm.data.ProjectBase:com.fenmetia.tm.data.schedule.TaskDependencyCollection",
				"company:projectBase:tdc", "", "void"), 2917);
		// Unlike the other parts this one describes a call site, not an execution; saveToBaseLine
		// turns it into a full join point when it routes computeCurrentScheduleDraft through the
		// retry aspect.
		ajc$tjp_33 = factory.makeSJP("method-call",
				factory.makeMethodSig("1", "computeCurrentScheduleDraft", "com.fenmetia.tm.server.GanttIFImpl",
				"com.fenmetia.tm.data.Company:com.fenmetia.tm.data.ProjectBase",
				"company:projBase", "", "com.fenmetia.tm.data.ScheduleDraft"), 3311);
	}
	
	/* Runs updateTopicWeight within the transaction advice */
	static final void updateTopicWeight_aroundBody82(GanttIFImpl target, TopicBase topic, int companyKey, int weight,
			JoinPoint joinPoint) {
		// Target, the two boxed ints and the join point fill a five-slot array; the advice gets it
		// wrapped in a closure, plus ajc$tjp_26 naming updateTopicWeight as the advised method.
		AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
		Object[] args = new Object[5];
		args[0] = target;
		args[1] = topic;
		args[2] = Conversions.intObject(companyKey);
		args[3] = Conversions.intObject(weight);
		args[4] = joinPoint;
		aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(target,
				new GanttIFImpl$AjcClosure81(args), ajc$tjp_26);
	}
	
	static final void updateTaskSchedule_aroundBody84(GanttIFImpl target, int companyKey, int projObjKey, int taskObjKey, 
			int earlyStart, int earlyFinish, int lateStart, int lateFinish, 
			int actualStart, int actualFinish,
			int plannedStart, int plannedFinish,
			int estimatedFinish, int remaining, int original, 
			int durationAtCompletion, int actualDuration, int totalFloat, 
			int startDateVariance, int finishDateVariance, JoinPoint joinPoint) {
		
		// Upsert: a task with no schedule row gets one created together with its company and
		// project keys; otherwise the existing row, found by task key alone, is overwritten with
		// all sixteen schedule values.
		if(target.TaskDao.countTaskSchedule(taskObjKey) == 0) {
			target.TaskDao.createTaskSchedule(companyKey, projObjKey, taskObjKey,
					earlyStart, earlyFinish, lateStart, lateFinish,
					actualStart, actualFinish,
					plannedStart, plannedFinish,
					estimatedFinish, remaining, original, 
					durationAtCompletion, actualDuration, totalFloat, 
					startDateVariance, finishDateVariance);
		} else {
			target.TaskDao.updateTaskSchedule(taskObjKey,
					earlyStart, earlyFinish, lateStart, lateFinish,
					actualStart, actualFinish,
					plannedStart, plannedFinish,
					estimatedFinish, remaining, original, 
					durationAtCompletion, actualDuration, totalFloat, 
					startDateVariance, finishDateVariance);
		}	

	}
	
	/* Runs updateTaskSchedule within the transaction advice */
	static final void updateTaskSchedule_aroundBody86(GanttIFImpl target, int companyKey, int projObjKey, int taskObjKey,
			int earlyStart, int earlyFinish, int lateStart, int lateFinish,
			int actualStart, int actualFinish,
			int plannedStart, int plannedFinish,
			int estimatedFinish, int remaining, int original,
			int durationAtCompletion, int actualDuration, int totalFloat,
			int startDateVariance, int finishDateVariance, JoinPoint joinPoint) {
		AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
		// The 21 slots hold target, the nineteen ints boxed through Conversions.intObject in
		// parameter order, and the join point last; the advice receives them in a closure together
		// with ajc$tjp_27.
		Object[] args = new Object[21];
		args[0] = target;
		args[1] = Conversions.intObject(companyKey);
		args[2] = Conversions.intObject(projObjKey);
		args[3] = Conversions.intObject(taskObjKey);
		args[4] = Conversions.intObject(earlyStart);
		args[5] = Conversions.intObject(earlyFinish);
		args[6] = Conversions.intObject(lateStart);
		args[7] = Conversions.intObject(lateFinish);
		args[8] = Conversions.intObject(actualStart);
		args[9] = Conversions.intObject(actualFinish);
		args[10] = Conversions.intObject(plannedStart);
		args[11] = Conversions.intObject(plannedFinish);
		args[12] = Conversions.intObject(estimatedFinish);
		args[13] = Conversions.intObject(remaining);
		args[14] = Conversions.intObject(original);
		args[15] = Conversions.intObject(durationAtCompletion);
		args[16] = Conversions.intObject(actualDuration);
		args[17] = Conversions.intObject(totalFloat);
		args[18] = Conversions.intObject(startDateVariance);
		args[19] = Conversions.intObject(finishDateVariance);
		args[20] = joinPoint;
		aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(target,
				new GanttIFImpl$AjcClosure85(args), ajc$tjp_27);
	}
	
	static final void updateTaskDependency_aroundBody88(GanttIFImpl target, int taskObjKey,
			List<Map<String,Object>> predecessorList, JoinPoint joinPoint) {
		
		/* I. Delete all task dependency for current task */
		target.TaskDao.deleteTaskDependencyByTask(taskObjKey);
		
		/* II. Create 0..many task dependencies */
		if (predecessorList != null) {
			// Each map must carry Integer values under dependObjKey, intConstraintType and lag, or
			// the casts throw ClassCastException. Because every old row was deleted first, a null
			// or empty list leaves the task with no predecessors.
			for (Map<String,Object> predecessorMap : predecessorList) {
				target.TaskDao.createTaskDependency(taskObjKey, (Integer)predecessorMap.get("dependObjKey"), 
						(Integer)predecessorMap.get("intConstraintType"), (Integer)predecessorMap.get("lag"));
			}
		}
		
	}
	
	/* Runs updateTaskDependency within the transaction advice */
	static final void updateTaskDependency_aroundBody90(GanttIFImpl target, int taskObjKey,
			List<Map<String,Object>> predecessorList, JoinPoint joinPoint) {
		// Same wrapping as the schedule update: four slots for target, boxed task key, list and
		// join point, advised under ajc$tjp_28.
		AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
		Object[] args = new Object[4];
		args[0] = target;
		args[1] = Conversions.intObject(taskObjKey);
		args[2] = predecessorList;
		args[3] = joinPoint;
		aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(target,
				new GanttIFImpl$AjcClosure89(args), ajc$tjp_28);
	}
	
	static final void updateTaskDependency_aroundBody92(GanttIFImpl target, int taskObjKey, TaskBase origTaskBase,
			List<Map<String,Object>> predecessorList, JoinPoint joinPoint) {
		
		/* Getting a Map of dependObjKey <--> TaskDependency object */
		Map<Integer, TaskDependency> depObjKeyMap = new HashMap<Integer, TaskDependency>();
		// A null collection leaves the map empty, so every listed predecessor is then created as
		// new.
		if (origTaskBase.getTaskDependencyCollection() != null) {
			for (TaskDependency dep : origTaskBase.getTaskDependencyCollection().getDependenciesAsDependant().toArray()) {
				// Keyed by each existing dependency's dependant key, the value matched against
				// each entry's dependObjKey below; if two share a key, the later one put wins.
				depObjKeyMap.put(dep.getDependantObjKey(), dep);
			}
		}
		
		if (predecessorList != null) {
			// A null list skips straight to the deletion loop, so every existing dependency is
			// removed.
			for (Map<String,Object> predecessorMap : predecessorList) {
				
				Integer type = (Integer)predecessorMap.get("intConstraintType");
				Integer lag = (Integer)predecessorMap.get("lag");
				Integer depObjKey = (Integer)predecessorMap.get("dependObjKey");
				// Uses remove rather than get, so whatever stays in the map afterwards is exactly
				// the old dependencies absent from the new list. Example: old keys 5 and 7, new
				// entries 7 with a different lag and 9; 7 is updated, 9 created, and 5 left over
				// for deletion.
				TaskDependency dep = depObjKeyMap.remove(depObjKey);
				if (dep == null) {
					target.TaskDao.createTaskDependency(taskObjKey, depObjKey, type, lag);
				} else if (dep.getConstraintType() == type && dep.getLag() == lag ){
					/* Unchanged, nothing to do */
				} else {
					target.TaskDao.updateTaskDependency(taskObjKey, depObjKey, type, lag);
				}
			}
		}
		
		/* Dependencies no longer listed as predecessors are removed */
		for (Integer depObjKey : depObjKeyMap.keySet()) {
			target.TaskDao.deleteTaskDependency(taskObjKey, depObjKey);
		}
		
	}
	
	/* Runs updateTaskDependency within the transaction advice */
	static final void updateTaskDependency_aroundBody94(GanttIFImpl target, int taskObjKey, TaskBase origTaskBase,
			List<Map<String,Object>> predecessorList, JoinPoint joinPoint) {
		// Five slots: target, boxed task key, the original task, the new list and the join point,
		// advised under ajc$tjp_29.
		AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
		Object[] args = new Object[5];
		args[0] = target;
		args[1] = Conversions.intObject(taskObjKey);
		args[2] = origTaskBase;
		args[3] = predecessorList;
		args[4] = joinPoint;
		aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(target,
				new GanttIFImpl$AjcClosure93(args), ajc$tjp_29);
	}
	
	static final void deleteTaskDependencyCollectionFromDb_aroundBody96(GanttIFImpl target, Company company,
			ProjectBase projectBase, TaskDependencyCollection tdc, JoinPoint joinPoint) {
		// company and projectBase are dereferenced before tdc is checked, so they must be non-null
		// even when tdc is null; disabled time management or Gantt support makes the call a no-op.
		if (!company.isTimeMgtSupported() ||
				!projectBase.isGanttEnabled() ||
				tdc == null) {
			return;
		}
		
		List<TaskDependency> allDep = new ArrayList<TaskDependency>();
		if (tdc.getDependenciesAsDependant() != null) {
			// Both directions are gathered, read straight from each side's _taskDependenyList:
			// dependencies where the collection is dependant and those where it is dependee.
			// Either side may be null.
			allDep.addAll(tdc.getDependenciesAsDependant()._taskDependenyList);
		}
		if (tdc.getDependenciesAsDependee() != null) {
			allDep.addAll(tdc.getDependenciesAsDependee()._taskDependenyList);
		}
		Set<Integer> affectedObjKeySet = new HashSet<Integer>();
		for (TaskDependency td : allDep) {
			// Each dependency is deleted by its task key and dependant key pair, and both keys are
			// recorded in the set.
			target.TaskDao.deleteTaskDependency(td.getTaskObjKey(), td.getDependantObjKey());
			affectedObjKeySet.add(td.getTaskObjKey());
			affectedObjKeySet.add(td.getDependantObjKey());
		}
				
		// The project key joins the set only when at least one dependency was deleted.
		if (!affectedObjKeySet.isEmpty()) {
			affectedObjKeySet.add(projectBase.getProjObjKey());
		}
	}
	
	/* Runs deleteTaskDependencyCollectionFromDb within the transaction advice */
	static final void deleteTaskDependencyCollectionFromDb_aroundBody98(GanttIFImpl target, Company company,
			ProjectBase projectBase, TaskDependencyCollection tdc, JoinPoint joinPoint) {
		// Five slots for target, company, project, collection and join point, advised under
		// ajc$tjp_30.
		AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
		Object[] args = new Object[5];
		args[0] = target;
		args[1] = company;
		args[2] = projectBase;
		args[3] = tdc;
		args[4] = joinPoint;
		aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(target,
				new GanttIFImpl$AjcClosure97(args), ajc$tjp_30);
	}
	
	static final ScheduleDraft computeCurrentScheduleDraft_aroundBody100(GanttIFImpl caller, GanttIFImpl target,
			Company company, ProjectBase projBase, JoinPoint joinPoint) {
		// Call-site body that forwards to target's public computeCurrentScheduleDraft; caller and
		// joinPoint are not read here.
		return target.computeCurrentScheduleDraft(company, projBase);
	}
	
	static final int saveToBaseLine_aroundBody102(GanttIFImpl caller, GanttIFImpl target, Company company,
			Project project, List<TaskBase> taskList, String nextBaselineDateBasedOnActualDate,
			boolean processFinished, JoinPoint joinPoint) {
		// Forwards to target's public saveToBaseLine with the arguments unchanged; caller and
		// joinPoint are not read.
		return target.saveToBaseLine(company, project, taskList, nextBaselineDateBasedOnActualDate, processFinished);
	}
	
	static final ScheduleDraft computeCurrentScheduleDraft_aroundBody104(GanttIFImpl caller, GanttIFImpl target,
			Company company, ProjectBase projBase, JoinPoint joinPoint) {
		// Same forwarding as computeCurrentScheduleDraft_aroundBody100.
		return target.computeCurrentScheduleDraft(company, projBase);
	}
	
	static final int saveToBaseLine_aroundBody106(GanttIFImpl target, Company company, Project project,
			List<TaskBase> taskList, String nextBaselineDateBasedOnActualDate, boolean processFinished,
			JoinPoint joinPoint) {
		// Any Throwable from the steps below reaches the catch at the end and leaves through
		// rethrow$.
		try {
			int companyKey = company.getCompanyKey();
			int projObjKey = project.getProjObjKey();
			// "Y".equals treats a null flag as off instead of throwing; when the flag is on, every
			// duration below counts plain calendar days, both ends included, instead of going
			// through the working calendar.
			boolean isConstructionDailyReport = "Y".equals(target.projectIF.getConstructionDailyReportEnabledFlag(companyKey, projObjKey));
			boolean isThreeTier = project.getProjBase().isThreeTier();
			ProjectBase projBase = project.getProjBase();
			// The work packages are read only in the three-tier branch further down.
			List<WorkPackage> workpackageList = project.getTreeRoot().getAllValues();
			
			/* Get working calendar */
			List TMCalendarList = target.calendarIF.getTMCalendarList(company.getCompanyKey(), projObjKey);
			// One calendar, built from the project's working-day setting and its calendar list,
			// serves every daysBetweenAvoidTheHolidays call in this method.
			TaskScheduleManager.TaskScheduleManagerCalendar scheduleCalendar = new TaskScheduleManager.TaskScheduleManagerCalendar(projBase.useWorkingDay(), TMCalendarList, target.calendarIF);
			
			String beingVerifiedFlag = "N";
			
			/* Create a new draft for computed schedule */
			int processInstanceKey = 0;
			int stateInstanceKey = 0;
			// Without a finished process both keys stay 0 on the new draft; with one, they are
			// copied from the current draft.
			if (processFinished) {
				ProjectBase currentProjBase = project.getProjBase();
				/* Computes the current draft through the transaction-retry advice */
				JoinPoint draftJoinPoint = Factory.makeJP(ajc$tjp_33, target, target, company, currentProjBase);
				TransRetryAspect retryAspect = TransRetryAspect.aspectOf();
				Object[] args = new Object[5];
				args[0] = target;
				args[1] = target;
				args[2] = company;
				args[3] = currentProjBase;
				args[4] = draftJoinPoint;
				// The retry advice's result is cast to ScheduleDraft; a null draft would fail at
				// getProcessInstanceKey.
				ScheduleDraft draft = (ScheduleDraft) retryAspect.annoteAboveMethod(
						new GanttIFImpl$AjcClosure105(args).linkClosureAndJoinPoint(4112));
				processInstanceKey = draft.getProcessInstanceKey();
				stateInstanceKey = draft.getStateInstanceKey();
			} 
			
			// The draft, typed "B" and flagged "N", must exist before any activity, because every
			// create and update call below needs its draftKey, which is also the return value.
			int draftKey = target.taskIF.createScheduleDraft(companyKey, project, "B", processInstanceKey, stateInstanceKey, beingVerifiedFlag);

			/* Compute schedule for the draft */
			for (TaskBase task : taskList) {
				
				int baseDuration = 0;
				
				CtuDate pStartDate = new CtuDate();
				CtuDate pFinishDate = new CtuDate();
				
				// The mode string must not be null. "Y" takes the task's current start and finish.
				// "N" takes planned dates for tasks with no actual start and no actual finish;
				// otherwise it keeps an existing baseline, falling back to planned when that
				// baseline's YYYYMMDD is 0.
				if(nextBaselineDateBasedOnActualDate.equals("Y")){
					
					pStartDate = task.getStart();
		            pFinishDate = task.getFinish();
				}
				else if(nextBaselineDateBasedOnActualDate.equals("N")){
					
					if((task.getAF().isEmpty() && task.getAS().isEmpty())){
						pStartDate = task.getPS();
					}
					else{
						if(task.getBaselineStartDay().getYYYYMMDD() == 0){
							pStartDate = task.getPS();
						}else{
							pStartDate = task.getBaselineStartDay();
						}
						
					}
					if((task.getAF().isEmpty() && task.getAS().isEmpty())){
						pFinishDate = task.getPF();
					}else{
						if(task.getBaselineFinishDay().getYYYYMMDD() == 0){
							pFinishDate = task.getPF();
						}else{
							pFinishDate = task.getBaselineFinishDay();
						}
					}
					
				}else{
					
					// Any other mode keeps both baseline days only when neither is empty;
					// otherwise start and finish are chosen separately by the "N" rule, so one of
					// them may still come from the baseline.
					if(!task.getBaselineStartDay().isEmpty() && !task.getBaselineFinishDay().isEmpty()){
						
						pStartDate = task.getBaselineStartDay();
				        pFinishDate = task.getBaselineFinishDay();
						
					}else{
					
						if((task.getAF().isEmpty() && task.getAS().isEmpty())){
					       pStartDate = task.getPS();
						}
						else{
							if(task.getBaselineStartDay().getYYYYMMDD() == 0){
								pStartDate = task.getPS();
							}else{
								pStartDate = task.getBaselineStartDay();
							}
							
						}
						if((task.getAF().isEmpty() && task.getAS().isEmpty())){
							pFinishDate = task.getPF();
						}else{
							if(task.getBaselineFinishDay().getYYYYMMDD() == 0){
							    pFinishDate = task.getPF();
							}else{
								pFinishDate = task.getBaselineFinishDay();
							}
						}
						
					}
					
				}
				
				// Milestones keep a duration of 0.
				if (task.isMilestone()) {
				} else { 
					if (isConstructionDailyReport) {
						// Example: daysBetween returning 3 or -3 both give 4, since the range
						// counts both ends.
						baseDuration = Math.abs(pStartDate.daysBetween(pFinishDate)) + 1;
					} else if (pStartDate.getYYYYMMDD() > pFinishDate.getYYYYMMDD()) {
						baseDuration = scheduleCalendar.daysBetweenAvoidTheHolidays(pStartDate, pFinishDate);
					} else {
						baseDuration = scheduleCalendar.daysBetweenAvoidTheHolidays(pFinishDate, pStartDate);
					}
				}
				
				// The chosen dates are stored as YYYYMMDD integers with the duration under the new
				// draft, one activity per task in taskList.
				target.taskIF.createScheduleActivity(companyKey, projObjKey, task.getTaskObjKey(), draftKey, 
						pStartDate.getYYYYMMDD(), pFinishDate.getYYYYMMDD(), baseDuration, task.getIsMilestoneFlag()); 
			}
			
			
			/* For top-level tasks with sub-tasks, derive the baseline from their sub-tasks */
			for (TaskBase task : taskList) {
				// Only non-archived tasks whose parent key equals the project key and whose
				// sub-task flag reads "Y" in any case are revisited; that flag must not be null.
				if(task.isArchived() || task.getParentObjKey() != projObjKey || !task.getContainSubTaskFlag().equalsIgnoreCase("Y")) {
					continue;
				}
				
				List<TaskBase> taskBaseList = new LinkedList<TaskBase>();
				
				int topicObjKey = task.getTaskObjKey();
				int duration = 0;
				
				CtuDate baselineStartDate = new CtuDate();
				CtuDate baselineFinishDate = new CtuDate();
				
				// Descendants are gathered recursively into the list, archived ones are dropped,
				// and compareBaselineTaskDate fills the two empty dates from what remains.
				target.taskIF.loadTasksByParentRecursively(companyKey, topicObjKey, taskBaseList);
				taskBaseList = taskBaseList.stream().filter(t -> !t.isArchived()).collect(Collectors.toList());
				target.compareBaselineTaskDate(baselineStartDate, baselineFinishDate, taskBaseList);
				
				int startDateInt = baselineStartDate.getYYYYMMDD();
				int finishDateInt = baselineFinishDate.getYYYYMMDD();
				
				if (task.isMilestone()) {
				} else {
					if (isConstructionDailyReport) {
						duration = Math.abs(baselineStartDate.daysBetween(baselineFinishDate)) + 1;
					} else {
						duration = startDateInt > finishDateInt ?
								scheduleCalendar.daysBetweenAvoidTheHolidays(baselineStartDate, baselineFinishDate) : 
								scheduleCalendar.daysBetweenAvoidTheHolidays(baselineFinishDate, baselineStartDate);
					}
				}
				
				// If either derived date is 0, the activity written in the first loop stays.
				// Otherwise it is overwritten with the derived dates, the duration and the task's
				// schedule percentage.
				if (startDateInt > 0 && finishDateInt > 0) {
					target.taskIF.updateScheduleActivity(task.getCompanyKey(), task.getProjObjKey(), 
						topicObjKey, draftKey, task.getIsMilestoneFlag(), 
						startDateInt, finishDateInt, duration, 
						task.getSchedulePercentage());
				}
			}
			
			
			// Three-tier projects also get one activity per work package, built from the topic's
			// own start and finish with the same duration rules.
			if(isThreeTier) {
				/* Update topic schedule */
				
				for (WorkPackage wp : workpackageList) {
					// The cast requires every work package in the tree to be a TopicBase; any
					// other type throws ClassCastException.
					TopicBase topic = (TopicBase)wp;
					int duration = 0;
					if (topic.isMilestone()) {
					} else { 
						if (isConstructionDailyReport) {
							duration = Math.abs(topic.getStart().daysBetween(topic.getFinish())) + 1;
						} else if (topic.getStart().getYYYYMMDD() > topic.getFinish().getYYYYMMDD()) {
							duration = scheduleCalendar.daysBetweenAvoidTheHolidays(topic.getStart(), topic.getFinish());
						} else {
							duration = scheduleCalendar.daysBetweenAvoidTheHolidays(topic.getFinish(), topic.getStart());
						}
					}
					
					target.taskIF.createScheduleActivity(companyKey, projObjKey, topic.getTopicObjKey(), draftKey, 
							topic.getStart().getYYYYMMDD(), topic.getFinish().getYYYYMMDD(), duration, topic.getIsMilestoneFlag());
				}
			}
			
			/* clear project cache */
			target.projectIF.removeCachedProject(company.getCompanyKey(), projObjKey);
			
			/* Then update project schedules */
			taskList = target.taskIF.loadTasksByProject(projObjKey, 0);
			// Tasks are reloaded after the cache is cleared instead of reusing the caller's list,
			// and archived ones are dropped before the project-wide date ranges are computed.
			taskList = taskList.stream().filter(t -> !t.isArchived()).collect(Collectors.toCollection(LinkedList::new));
			
			CtuDate projBaseStartDate = new CtuDate();
			CtuDate projBaseFinishDate = new CtuDate();
			
			/* To compute baseline start for project */
			target.compareBaselineTaskDate(projBaseStartDate, projBaseFinishDate, taskList);

			CtuDate projPlannedStartDate = new CtuDate();
			CtuDate projPlannedFinishDate = new CtuDate();

			/* To compute planned start for project */
			target.comparePlannedTaskDate(projPlannedStartDate, projPlannedFinishDate, taskList);

			// Every schedule field except the baseline dates and baseline duration is copied from
			// the project as loaded, so the update below writes those back as read.
			int earlyStart = projBase.getEarlyStart();
			int earlyFinish = projBase.getEarlyFinish();
			int lateStart = projBase.getLateStart();
			int lateFinish = projBase.getLateFinish();
			int actualStart = projBase.getActualStart();
			int actualFinish = projBase.getActualFinish();
			int plannedStart = projBase.getPlannedStart();
			int plannedFinish = projBase.getPlannedFinish();
			int remainingDuration = projBase.getRemainingDuration();
			int originalDuration = projBase.getOriginalDuration();
			int durationAtCompletion = projBase.getDurationAtCompletion();
			int actualDuration = projBase.getActualDuration();
			int startDateVariance = projBase.getStartDateVariance(); 
			int finishDateVariance = projBase.getFinishDateVariance();
			int orig_float = projBase.getProjFloat();
			
			// The project duration follows the same calendar rules as the tasks, with no milestone
			// case.
			int Duration = 0;
			if (isConstructionDailyReport) { 
				Duration = Math.abs(projBaseStartDate.daysBetween(projBaseFinishDate)) + 1;
			} else if (projBaseStartDate.getYYYYMMDD() > projBaseFinishDate.getYYYYMMDD()) {
				Duration = scheduleCalendar.daysBetweenAvoidTheHolidays(projBaseStartDate, projBaseFinishDate);
			} else {
				Duration = scheduleCalendar.daysBetweenAvoidTheHolidays(projBaseFinishDate, projBaseStartDate);
			}
			
				// The baseline start and finish come from the reloaded task range and the duration
				// from Duration; the trailing "Y" is passed with them.
				target.ProjectDao.updateProjectSchedule(projObjKey, 
						earlyStart, earlyFinish, lateStart, lateFinish,
						actualStart, actualFinish,
						plannedStart, plannedFinish,
						projBaseStartDate.getYYYYMMDD(), projBaseFinishDate.getYYYYMMDD(),
						remainingDuration, originalDuration, 
						durationAtCompletion, actualDuration, Duration, 
						startDateVariance, finishDateVariance, orig_float,
						"Y");
			
			/* Update KPI */
			try {
				// A ServerException here is only logged, so the saved baseline stands and draftKey
				// is still returned.
				ProjPerformance.refreshProjPerformanceButClearCachedDataFirst(company, projObjKey);
			} catch (ServerException e) {
				_cat.error("Unable to refresh project performance", e);
			}
		
			return draftKey;
		} catch (Throwable thrown) {
			/* Rethrows any exception unchanged, checked ones included */
			throw rethrow$(thrown);
		}
	}
	
}
