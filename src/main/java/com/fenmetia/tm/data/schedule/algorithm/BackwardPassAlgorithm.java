package com.fenmetia.tm.data.schedule.algorithm;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.tm.data.TaskConstraint;
import com.fenmetia.tm.data.TaskDependency;
import com.fenmetia.tm.data.TimeBasedWorkPackage;
import com.fenmetia.tm.data.schedule.TaskDependencyCollection;
import com.fenmetia.tm.data.schedule.TaskDependencyConstraint.ComputeDate;
import com.fenmetia.tm.data.schedule.TaskDependencyConstraint.DefaultComputeDate;
import com.fenmetia.tm.data.schedule.TaskDependencySlice;
import com.fenmetia.tm.data.schedule.TaskScheduleManager.TaskScheduleManagerCalendar;
import com.fenmetia.tm.data.schedule.constraint.ConstraintFactory;
import com.fenmetia.tm.data.schedule.constraint.ConstraintImpl;
import com.fenmetia.tm.data.schedule.constraint.TaskConstraintPackage;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * BackwardPassAlgorithm.
 * 
 */
public class BackwardPassAlgorithm extends AlgorithmBase
{
	/**
	 * The constructor function.
	 * 
	 * @param statusDate
	 *            The date of current status.
	 * @param mustFinishDate
	 *            User-constraint date.
	 * @param withoutDependeeList
	 *            Task list without dependee.
	 * @param taskScheduleManagerCalendar
	 *            The object to provide basic methods.
	 * @param lastEarlySet
	 *            Unique elements store forward pass of all tasks dates after
	 *            compute.
	 */
	public BackwardPassAlgorithm(CtuDate statusDate, CtuDate mustFinishDate, TaskScheduleManagerCalendar taskScheduleManagerCalendar, List<TimeBasedWorkPackage> withoutDependeeList,
			TreeSet lastEarlySet)
	{
		_mustFinishDate = mustFinishDate;
		_withoutDependeeList = withoutDependeeList;
		_taskScheduleManagerCalendar = taskScheduleManagerCalendar;
		_lastEarlySet = lastEarlySet;
	}

	/**
	 * User-constraint date.
	 */
	private CtuDate _mustFinishDate = null;

	/**
	 * Task list without dependee.
	 */
	private List<TimeBasedWorkPackage> _withoutDependeeList = null;

	/**
	 * The object to provide basic methods.
	 */
	private TaskScheduleManagerCalendar _taskScheduleManagerCalendar = null;

	/**
	 * Unique elements store forward pass of all tasks dates after compute.
	 */
	private TreeSet<Integer> _lastEarlySet = null;
	
	/**
	 * Set only when run has to fall back to the latest early finish. The clamp in fullDate then
	 * never pulls a date back to that fallback.
	 */
	private boolean _mustFinishDateIsEmpty = false;
	
	/**
	 * An auxiliary method to calculate BackwardPassAlgorithm, obtains suitable
	 * date as a _mustFinishDate.
	 * 
	 * @param taskScheduleManagerCalendar
	 *            The object to provide basic methods.
	 * @param lastEarlySet
	 *            Unique elements store forward pass of all tasks dates after
	 *            compute.
	 * @param mustFinishDate
	 *            User-constraint date.
	 * @return The date used to be _mustFinishDate.
	 */
	
	private CtuDate initMustFinishDate(TaskScheduleManagerCalendar taskScheduleManagerCalendar, TreeSet<Integer> lastEarlySet, CtuDate mustFinishDate)
	{
		// With no user date, the latest early finish from the forward pass is used. last() throws
		// on an empty set, and the swallowed exception leaves the date as it was passed in.
		if (mustFinishDate == null || mustFinishDate.isEmpty())
		{
			try
			{
				mustFinishDate = new CtuDate(lastEarlySet.last().intValue());
			}
			catch (Exception exp)
			{
			}
		}
		// When avoiding holidays moves the date, computeBreakDate on the original date is used
		// instead. A date that does not move is returned as is.
		CtuDate tmpDate = taskScheduleManagerCalendar.computeAvoidTheHolidays(mustFinishDate);

		if (!tmpDate.isEqual(mustFinishDate))
		{
			tmpDate = taskScheduleManagerCalendar.computeBreakDate(mustFinishDate);
		}

		return tmpDate;
	}

	/**
	 * An auxiliary method to fill in the late start and late finish of a task.
	 * 
	 * @param workPackage
	 *            The current processed task.
	 * @param computeDate
	 *            To get the late finish of task.
	 */

	private void fullDate(TimeBasedWorkPackage workPackage, ComputeDate computeDate)
	{
		// Completed tasks keep their late dates and float untouched.
		if (workPackage.isCompleted()) return;
			

		CtuDate computeDateCtuDate = computeDate.getDate();

		CtuDate lateStartCtuDate = workPackage.getLS();

		CtuDate lateFinishCtuDate = workPackage.getLF();

		TaskDependencySlice taskDependencySlice = workPackage.getTaskDependencyCollection().getDependenciesAsDependee();

		// A task counts as having no dependee when the slice is missing or has no
		// entries. It also counts so when every entry's dependee is completed. A null entry is not
		// counted, so it keeps the flag false.
		boolean isNoDependee = false;
		if (taskDependencySlice == null)
		{
			isNoDependee = true;
		}
		else
		{
			Object[] array = taskDependencySlice.toArray();
			
			if (array == null || array.length<1)
			{
				isNoDependee = true;
			}
			else
			{
				int cont = 0;
				for (Object taskDependency : array)
				{
					if (taskDependency != null)
					{
						TimeBasedWorkPackage dependeeWp = ((TaskDependency) taskDependency).getDependee();
						if (dependeeWp.isCompleted())
						{
							cont++;
						}
					}

				}
				if (cont == array.length)
				{
					isNoDependee = true;
				}
			}

		}

		boolean canSetLateStart = false;
		// An actual compute date later than a user-given must-finish date is pulled back to it.
		// The fallback date set in run never clamps.
		if (computeDate.isActualDate() && (!_mustFinishDateIsEmpty && _mustFinishDate.isOlder(computeDateCtuDate))) computeDateCtuDate = _mustFinishDate;
		
		// Set the LF
		if ((lateFinishCtuDate == null || lateFinishCtuDate.isEmpty() || computeDateCtuDate.isOlder(lateFinishCtuDate)))
		{
			workPackage.setLF(computeDateCtuDate);
			lateFinishCtuDate = computeDateCtuDate;
			canSetLateStart = true;
		}
		else
		{
			computeDateCtuDate = lateFinishCtuDate;
		}
		
		// Set the LF to  MustFinishDate
		if((_mustFinishDate != null) && !_mustFinishDate.isEmpty()
				&& _mustFinishDate.isOlder(computeDateCtuDate) && !computeDate.isActualDate() 
				|| (isNoDependee && computeDate.isActualDate()))
		{
			workPackage.setLF(_mustFinishDate);
			computeDateCtuDate = _mustFinishDate;
		}
		
		// LS is recounted from the settled finish only when it is empty or when LF changed above.
		if (lateStartCtuDate == null || lateStartCtuDate.isEmpty() || canSetLateStart)
		{
			lateStartCtuDate = _taskScheduleManagerCalendar.computeDateByRD(computeDateCtuDate, true, workPackage.computeODorRD(), 0);
			workPackage.setLS(lateStartCtuDate);
		}

		// Constraints run after LS and LF are set, so they can override both. The forward pass
		// passes true where this passes false.
		TaskConstraint taskConstraint = workPackage.getTaskConstraint();

		TaskConstraintPackage taskConstraintPackage = ConstraintFactory.getTaskConstraint(taskConstraint, _taskScheduleManagerCalendar, _mustFinishDate, false);
		
		if (taskConstraintPackage != null)
		{
			taskConstraintPackage.computerDate(workPackage);
		}

		// Total float is measured between LF and the EF left by the forward pass, so that pass
		// must run first.
		int tf = _taskScheduleManagerCalendar.daysVariance(workPackage.getLF(), workPackage.getEF());

		workPackage.setTF(tf);
	}

	public void run()
	{
		_mustFinishDateIsEmpty = _mustFinishDate == null || _mustFinishDate.isEmpty();
		_mustFinishDate = initMustFinishDate(_taskScheduleManagerCalendar, _lastEarlySet, _mustFinishDate);

		if (_mustFinishDate == null || _mustFinishDate.isEmpty())
		{
			try
			{
				_mustFinishDate = new CtuDate(_lastEarlySet.last().intValue());
				_mustFinishDateIsEmpty  = true;
			}
			catch (Exception exp)
			{
			}
		}
		
		// push adds at the head and removeFirst takes the head, so tasks are handled last-in
		// first-out.
		LinkedList<TimeBasedWorkPackage> q = new LinkedList<TimeBasedWorkPackage>();

		// bList holds the keys whose dates are filled. gMap counts how often each task has been
		// reached.
		Set<Integer> bList = new HashSet<Integer>();

		HashMap<Integer, Integer> gMap = new HashMap<Integer, Integer>();

		for (TimeBasedWorkPackage rootWp : _withoutDependeeList)
		{
			// Roots already filled through an earlier traversal are skipped.
			if (!bList.contains(rootWp.getWorkPackageKey()))
			{

				ComputeDate computeDate = new DefaultComputeDate(2);

				computeDate.setDate(_mustFinishDate);

				fullDate(rootWp, computeDate);

				bList.add(rootWp.getWorkPackageKey());

				q.push(rootWp);

				while (!q.isEmpty())
				{
					TimeBasedWorkPackage u = q.removeFirst();

					TaskDependencyCollection tdCol = u.getTaskDependencyCollection();
					if (tdCol == null || tdCol.getDependenciesAsDependant() == null) continue;

					for (TaskDependency td : tdCol.getDependenciesAsDependant().toArray())
					{
						TimeBasedWorkPackage wp = td.getDependant();

						if (!bList.contains(wp.getWorkPackageKey()))
						{
							// A task is filled only once it has been reached once per entry of its
							// dependee list. For example, with three entries the third arrival
							// triggers it.
							int pCount = (gMap.containsKey(wp.getWorkPackageKey())) ? gMap.get(wp.getWorkPackageKey()) : 0;
							pCount++;
							gMap.put(wp.getWorkPackageKey(), pCount);

							List<TaskDependency> dependeeList = wp.getTaskDependencyCollection().getDependenciesAsDependee()._taskDependenyList;

							if (pCount == dependeeList.size())
							{
								ComputeDate defaultComputeDate = null;
								// Across all dependee links, the earliest backward compute date
								// wins.
								for (TaskDependency dependee : dependeeList)
								{
									ComputeDate cd = dependee.getConstraint().getComputeDate(ConstraintImpl.COMPUTE_DATE_BACKWARD, _taskScheduleManagerCalendar);
									if (defaultComputeDate == null || cd.getDate().isOlder(defaultComputeDate.getDate()))
									{
										defaultComputeDate = cd;
									}
								}

								fullDate(wp, defaultComputeDate);
								bList.add(wp.getWorkPackageKey());
								q.push(wp);
							}
						}
					}
				}
				bList.add(rootWp.getWorkPackageKey());
			}
		}
	}
}
