/*
 * Computes early start and early finish dates for tasks, starting from the tasks passed in as the
 * root list and walking outward through their dependencies. run seeds each root with a compute
 * date taken from its state, fills its dates with fullDate, then hands its dependency slice to
 * traverse. traverse fills each reached task from the dependency constraint's forward date and
 * recurses from a task only after every task in its dependant slice has reached it. Every filled
 * early finish goes into the shared _lastEarlySet as a yyyymmdd integer, and the backward pass
 * takes that set's largest value as its fallback finish date.
 */
package com.fenmetia.tm.data.schedule.algorithm;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.tm.data.TaskConstraint;
import com.fenmetia.tm.data.TaskDependency;
import com.fenmetia.tm.data.TimeBasedWorkPackage;
import com.fenmetia.tm.data.schedule.TaskDependencyCollection;
import com.fenmetia.tm.data.schedule.TaskDependencyConstraint;
import com.fenmetia.tm.data.schedule.TaskDependencyConstraint.ComputeDate;
import com.fenmetia.tm.data.schedule.TaskDependencyConstraint.DefaultComputeDate;
import com.fenmetia.tm.data.schedule.TaskDependencySlice;
import com.fenmetia.tm.data.schedule.TaskScheduMode;
import com.fenmetia.tm.data.schedule.TaskScheduModelImp;
import com.fenmetia.tm.data.schedule.TaskScheduleManager.TaskScheduleManagerCalendar;
import com.fenmetia.tm.data.schedule.constraint.ConstraintFactory;
import com.fenmetia.tm.data.schedule.constraint.ConstraintImpl;
import com.fenmetia.tm.data.schedule.constraint.TaskConstraintPackage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ForwardPassAlgorithm.
 * 
 */
public class ForwardPassAlgorithm extends AlgorithmBase
{

	/**
	 * The date of current status.
	 */
	private CtuDate _statusDate = null;

	/**
	 * Task list without dependant.
	 */
	private List<TimeBasedWorkPackage> _withoutDependantList = null;

	/**
	 * The object to provide basic methods.
	 */
	private TaskScheduleManagerCalendar _taskScheduleManagerCalendar = null;

	/**
	 * Unique elements store forward pass of all tasks dates after compute.
	 */
	private TreeSet _lastEarlySet = null;
	
	
	/**
	 * Maps a reached task's key to the keys of the tasks it was reached from during traverse.
	 * Nothing in this class clears it, so marks from earlier calls to run stay in place.
	 */
	private Map<Integer,List<Integer>> visitedTasks = new HashMap<Integer, List<Integer>>();

	private final Logger _cat;

	/**
	 * The constructor function.
	 * 
	 * @param statusDate
	 *            The date of current status.
	 * @param taskScheduleManagerCalendar
	 *            The object to provide basic methods.
	 * @param withoutDependantList
	 *            Task list without dependant.
	 * @param lastEarlySet
	 *            Unique elements store forward pass of all tasks dates after
	 *            compute.
	 * 
	 */
	public ForwardPassAlgorithm(CtuDate statusDate, TaskScheduleManagerCalendar taskScheduleManagerCalendar, List<TimeBasedWorkPackage> withoutDependantList, TreeSet lastEarlySet)
	{
		_cat = LoggerFactory.getLogger(getClass());

		_statusDate = statusDate;

		_withoutDependantList = withoutDependantList;

		_taskScheduleManagerCalendar = taskScheduleManagerCalendar;

		_lastEarlySet = lastEarlySet;
	}

	/**
	 * Auxiliary method to judge whether copies [start, finish] to [Planned
	 * start, Planned finish] or not.
	 * 
	 * @param workPackage
	 *            The current processed task.
	 * 
	 * @return True if [start, finish] copies to [Planned start, Planned
	 *         finish], otherwise not.
	 */
	boolean shouldCopyEarlyDateToPlannedDate(TimeBasedWorkPackage workPackage)
	{
		
		// Copying is allowed when there is no planned start, or when the planned start falls on or
		// before the status date.
		CtuDate ps = workPackage.getPS();
		
		// Don't have Planned Start so you can set by early start-early finish
		if (ps == null || ps.isEmpty() || ps.isOlderOrEqual(this._statusDate)) 	return true;      
		
		// A planned start after the status date is overwritten only if the task has at least one
		// entry in its dependant slice; otherwise it keeps the user's planned dates.
		TaskDependencyCollection tdc = workPackage.getTaskDependencyCollection();
		
		if (tdc != null)
		{
			TaskDependencySlice predecessors = tdc.getDependenciesAsDependant();
			
			if (predecessors != null && predecessors.toArray() != null && predecessors.toArray().length > 0)
				return true;
		}
		
		return false;
		
	}

	
	/**
	 * Checks whether the task carries a constraint set by the user.
	 * 
	 */
	
	boolean hasUserConstraint(TimeBasedWorkPackage workPackage)
	{
		TaskConstraint taskConstraint = workPackage.getTaskConstraint();
		
		// A missing constraint counts as type 0, which isUserConstraint treats as no user
		// constraint.
		int constraintType = taskConstraint==null?0 : taskConstraint.getConstraintType();
		
		return isUserConstraint(workPackage.isNewConstraint(), constraintType);
	}
	
	boolean isUserConstraint(boolean isNewConstraint, int constraintType)
	{
		// For example, (false, 3) gives true, and (true, 3) or (false, 0) gives false.
		return !isNewConstraint && (constraintType != 0);
	}
	
	
	
	/**
	 * Traverses the nodes of the tree recursively starting on the root.
	 * 
	 * @param taskDependencySlice
	 *            This class is the dependee slice object which uses to calculate
	 *            directly dependents of a task.
	 */
	private void traverse(TaskDependencySlice taskDependencySlice)
	{
		TaskDependency[] taskDependencyArray = taskDependencySlice.toArray();

		if (taskDependencyArray != null)
		{
			for (TaskDependency taskDependency : taskDependencyArray)
			{
				TaskDependencyConstraint taskDependencyConstraint = taskDependency.getConstraint();

				// The dependency's constraint turns the source task's dates into the seed date for
				// the reached task.
				ComputeDate defaultComputeDate = taskDependencyConstraint.getComputeDate(ConstraintImpl.COMPUTE_DATE_FORWARD, _taskScheduleManagerCalendar);

				TimeBasedWorkPackage workPackage = (TimeBasedWorkPackage) taskDependency.getDependee();

				if (workPackage != null)
				{
					// Dates are filled on every arrival, not only the last, so a task with several
					// incoming dependencies is recomputed once for each.
					fullDate(workPackage, defaultComputeDate);
					
					
					int workPackageKey = workPackage.getWorkPackageKey();
					
					
					TimeBasedWorkPackage markedDependantTWP = (TimeBasedWorkPackage)taskDependency.getDependant();
				    		 
					int maredDependantKey = markedDependantTWP.getWorkPackageKey();
					List<Integer> markedDependentList = null;

					// Records that the reached task was entered from this dependency's dependant.
					if(visitedTasks.containsKey(workPackageKey)==false)
					{
					   markedDependentList = new ArrayList<Integer>();
					   visitedTasks.put(workPackageKey, markedDependentList);
					}
					else
					{
						markedDependentList = visitedTasks.get(workPackageKey);
					}
					markedDependentList.add(maredDependantKey);
					
				
					TaskDependencyCollection taskDependencyCollection = workPackage.getTaskDependencyCollection();
					
					if (taskDependencyCollection != null)
					{	
						TaskDependencySlice subTaskDependencySliceDependant = (TaskDependencySlice)taskDependencyCollection.getDependenciesAsDependant();	
						
						List<TaskDependency> taskDependenyListDependant = ((TaskDependencySlice)subTaskDependencySliceDependant)._taskDependenyList;
						
						// For a task reached from A and B, arriving from A leaves the list as [A]
						// and B is unmarked, so there is no recursion. Arriving from B gives [A,
						// B] and the walk continues. An empty dependant list counts as fully
						// marked.
						boolean isTheLastMarked = true;
						for(TaskDependency taskDependencyDependant :  taskDependenyListDependant)
						{
							TimeBasedWorkPackage dependantTWP = (TimeBasedWorkPackage) taskDependencyDependant.getDependant();
							int dependantTWPKey = dependantTWP.getWorkPackageKey();
							
							if((markedDependentList.contains(dependantTWPKey) == false))
							{
								isTheLastMarked = false;
								break;
							}
						}
						
						if(isTheLastMarked == true)
						{
							TaskDependencySlice  subTaskDependencySlice = taskDependencyCollection.getDependenciesAsDependee();
							
							// A task with nothing further to reach ends this branch without
							// recursing.
							if (((TaskDependencySlice) subTaskDependencySlice)._taskDependenyList.size() == 0)
							{
								continue;
							}
							// Recursion depth grows with the length of the dependency chain.
							traverse(subTaskDependencySlice);
						}
					}	
				}
			}
		}
	}

	/**
	 * An auxiliary method to fill in the early start and early finish of a task.
	 * 
	 * @param workPackage
	 *            The current processed task.
	 * @param computeDate
	 *            To get the early start of task.
	 */
	private void fullDate(TimeBasedWorkPackage workPackage, ComputeDate computeDate)
	{
		// Completed tasks get fresh CtuDate() values for early start and finish and return early.
		// This skips constraints, planned-date copying and the _lastEarlySet entry.
		if (!workPackage.isUnstarted())
		{
		    int od= workPackage.getOD();
		    if (od == 0) od = 1;
		    
		    if (workPackage.isCompleted())
		    {
		    	workPackage.setES(new CtuDate());
		    	workPackage.setEF(new CtuDate());
		        return;
		    }
		}
	
		CtuDate computeDateCtuDate = computeDate.getDate();

		CtuDate startCtuDate = workPackage.getStart();

		CtuDate finishCtuDate = workPackage.getFinish();

		boolean workPakgeStart = true;

		// A seed on or before the status date cannot be an early start, so early start moves to
		// the date the calendar derives from the status date.
		if (computeDateCtuDate.isOlderOrEqual(_statusDate))
		{
			CtuDate esDate = _taskScheduleManagerCalendar.computeNextStatesDateDate(_statusDate);

			workPackage.setES(esDate);
		}
		else if (startCtuDate == null || startCtuDate.isEmpty() || startCtuDate.isOlderOrEqual(computeDateCtuDate))
		{
			workPackage.setES(computeDateCtuDate);
		}
		else
		{
			workPakgeStart = false;
		}

		// Early finish is rebuilt whenever early start was just set or no finish exists.
		if (finishCtuDate == null || finishCtuDate.isEmpty() || workPakgeStart)
		{

			CtuDate computeStartCtuDateData = computeDateCtuDate;

			// When the seed was moved past the status date, early finish counts from the new early
			// start, not from the stale seed.
			if (computeDateCtuDate.isOlderOrEqual(_statusDate))
			{
				computeStartCtuDateData = workPackage.getES();
			}

			// The backward pass makes the same call with true to get late start from late finish.
			// Here false derives a finish from the start.
			finishCtuDate = _taskScheduleManagerCalendar.computeDateByRD(computeStartCtuDateData, false, workPackage.computeODorRD(), 0);

			workPackage.setEF(finishCtuDate);
		}

		// An in-progress task seeded on or before the status date keeps its computed dates; every
		// other case applies the task's constraint.
		if (!workPackage.isInProgress() || !computeDateCtuDate.isOlderOrEqual(_statusDate))
		{
			TaskConstraint taskConstraint = workPackage.getTaskConstraint();

			// The true argument here is passed as false by the backward pass.
			TaskConstraintPackage taskConstraintPackage = ConstraintFactory.getTaskConstraint(taskConstraint, _taskScheduleManagerCalendar, _statusDate, true);

			if (taskConstraintPackage != null)
			{
				taskConstraintPackage.computerDate(workPackage);
			}
		}

		// Only unstarted tasks have their planned dates overwritten by the early dates.
		if (workPackage.isUnstarted() && (shouldCopyEarlyDateToPlannedDate(workPackage) || hasUserConstraint(workPackage)))
		{
			
			CtuDate es = workPackage.getES();

			CtuDate ef = workPackage.getEF();

			workPackage.setPS(es);
			workPackage.setPF(ef);
		}
		
		
		// workpackage needs reSchedule
		TaskScheduMode _taskScheduModel = new TaskScheduModelImp(_statusDate, _taskScheduleManagerCalendar, false, true);
		// The task is rescheduled after every fill, with flags the reverse of those used in run.
		_taskScheduModel.compute(workPackage);  

		// The TreeSet orders these integers, so last() returns the latest early finish. A parse
		// failure is swallowed and nothing is added.
		try
		{
			if (!workPackage.getEF().isEmpty())
			{
				int efInt = Integer.parseInt(workPackage.getEF().toYYYYMMDD());
				_lastEarlySet.add(efInt);
			}
		}
		catch (Exception e)
		{
		}

	}

	/**
	 * Runs the forward pass algorithm.
	 */
	public void run()
	{
		boolean isByConstraint = true;

		// This model, built with the by-constraint flag set, is applied only to unstarted root
		// tasks, before their dates are filled.
		TaskScheduMode _taskScheduModel = new TaskScheduModelImp(_statusDate, _taskScheduleManagerCalendar, isByConstraint, false);
		for (TimeBasedWorkPackage workPackage : _withoutDependantList)
		{
			ComputeDate computeDate = new DefaultComputeDate(1);

			// The seed is the actual start for in-progress tasks and the status date for unstarted
			// ones. For other tasks it is the planned start when present, or else whatever
			// DefaultComputeDate holds.
			if (workPackage.isInProgress())
			{
				computeDate.setDate(workPackage.getStart());
			}
			else if (workPackage.isUnstarted())
			{
				computeDate.setDate(_statusDate);
				_taskScheduModel.compute(workPackage);
			}
			else if (workPackage.getPS() != null && !workPackage.getPS().isEmpty())
			{
				computeDate.setDate(workPackage.getPS());
			}
			fullDate(workPackage, computeDate);

			TaskDependencyCollection taskDependencyCollection = workPackage.getTaskDependencyCollection();

			if (taskDependencyCollection == null)
				continue;
			TaskDependencySlice taskDependencySlice = taskDependencyCollection.getDependenciesAsDependee();

			// Roots with no outgoing dependencies are filled but not walked further.
			if ((taskDependencySlice)._taskDependenyList.size() == 0)
			{
				continue;
			}

			traverse((TaskDependencySlice) taskDependencySlice);
		}
	}
}
