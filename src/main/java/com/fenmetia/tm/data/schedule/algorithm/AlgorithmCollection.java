/*
 * Bundles scheduling steps into an ordered array and runs them one after another. The factory
 * builds a forward pass, a backward pass and the date roll-up, and hands both passes the same set.
 * run() calls each step's run() in array order.
 */
package com.fenmetia.tm.data.schedule.algorithm;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.TimeBasedWorkPackage;
import com.fenmetia.tm.data.schedule.TaskScheduleManager;

import java.util.List;
import java.util.Map;
import java.util.TreeSet;

public class AlgorithmCollection {
	AlgorithmBase[] _algorithmBaseArray = null;
	
	protected AlgorithmCollection() {}
	
	protected AlgorithmCollection(AlgorithmBase[] algorithmBaseArray) {
		_algorithmBaseArray = algorithmBaseArray;
	}
	
	/**
	 * The dependant and dependee lists go to the two passes; the task tables go only to the
	 * aggregation.
	 */
	public static AlgorithmCollection getAlgorithmCollectionInstanceByRecalculateTaskSchedule(Project project, CtuDate statusDate, CtuDate mustFinishDate, final TaskScheduleManager.TaskScheduleManagerCalendar taskScheduleManagerCalendar, 
			final List<TimeBasedWorkPackage> withoutDependantList, final List<TimeBasedWorkPackage> withoutDependeeList, final Map<Integer, TimeBasedWorkPackage> hasTaskTable, final Map<Integer, List<TimeBasedWorkPackage>> subTaskTableKeyByParent) {

		// Array order is run order: both passes finish before AggregateAlgorithm rolls child dates
		// up to parents and the project.
		AlgorithmBase[] algorithmBaseArray = new AlgorithmBase[3];
		
		// shared between the forward and backward pass
		TreeSet lastEarlySet = new TreeSet<>();
		algorithmBaseArray[0] = new ForwardPassAlgorithm(statusDate, taskScheduleManagerCalendar, withoutDependantList, lastEarlySet);
		algorithmBaseArray[1] = new BackwardPassAlgorithm(statusDate, mustFinishDate,taskScheduleManagerCalendar, withoutDependeeList, lastEarlySet);
		algorithmBaseArray[2] = new AggregateAlgorithm(project, hasTaskTable, subTaskTableKeyByParent, taskScheduleManagerCalendar);
		
		return new AlgorithmCollection(algorithmBaseArray);
	}
	
	public void run() {
		for (AlgorithmBase algorithmBase : _algorithmBaseArray) {
			algorithmBase.run();
		}
	}
}
