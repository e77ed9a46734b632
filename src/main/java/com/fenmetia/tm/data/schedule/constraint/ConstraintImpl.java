/*
 * Shared base for the four dependency-link constraints. The constructor captures the dependency's
 * lag, its dependant and dependee work packages and the schedule calendar. getComputeDate first
 * handles a completed dependee, then hands off to the subclass's getForwardComputeDate or
 * getBackwardComputeDate. Subclasses call computeDelayDate to move a base date by a day step plus
 * the lag on the calendar. The work packages are shared references, so getComputeDate can change
 * the dependee's stored dates.
 */
package com.fenmetia.tm.data.schedule.constraint;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.tm.data.TaskDependency;
import com.fenmetia.tm.data.TimeBasedWorkPackage;
import com.fenmetia.tm.data.schedule.TaskDependencyConstraint;
import com.fenmetia.tm.data.schedule.TaskScheduleManager;

public abstract class ConstraintImpl implements Cloneable {
	/**
	 * Link type code passed by each subclass (0 to 3, the same codes the factory switches on); set
	 * once in the constructor.
	 */
	private final int myID;
	/**
	 * Sign selects which lag routine computeDelayDate uses; zero skips the lag step.
	 */
	protected int _delay = 0;
	/**
	 * Compared with computeDateType in getComputeDate; any value other than COMPUTE_DATE_FORWARD
	 * is handled as backward.
	 */
	public static int COMPUTE_DATE_FORWARD = 1;
	public static int COMPUTE_DATE_BACKWARD = 2;
	protected TimeBasedWorkPackage _dependantWorkPackage = null;
	protected TimeBasedWorkPackage _dependeeWorkPackage = null;
	protected TaskScheduleManager.TaskScheduleManagerCalendar _taskScheduleManagerCalendar = null;
	/**
	 * setTaskDependency replaces only this reference; _delay and the two work-package fields keep
	 * the values read in the constructor.
	 */
	private TaskDependency _myDependency;

	public ConstraintImpl(int myID, TaskDependency myDependency,
			TaskScheduleManager.TaskScheduleManagerCalendar taskScheduleManagerCalendar) {
		this.myID = myID;
		this._myDependency = myDependency;

		// myDependency must be non-null; lag, dependant and dependee are read from it once, here.
		_delay = myDependency.getLag();

		this._dependantWorkPackage = this._myDependency.getDependant();
		this._dependeeWorkPackage = this._myDependency.getDependee();
		_taskScheduleManagerCalendar = taskScheduleManagerCalendar;
	}

	/**
	 * Object.clone makes a shallow copy, so the clone shares the dependency, work packages and
	 * calendar with this instance.
	 */
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	protected TaskDependency getDependency() {
		return _myDependency;
	}

	public void setTaskDependency(TaskDependency dependency) {
		_myDependency = dependency;
	}

	public void setDelay(int delay) {
		_delay = delay;
	}

	public int getDelay() {
		return _delay;
	}

	public TaskDependencyConstraint.DefaultComputeDate getComputeDate(int computeDateType,
			TaskScheduleManager.TaskScheduleManagerCalendar taskScheduleManagerCalendar) {
		// A completed dependee has its scheduled dates cleared; forward passes then get an empty date.
		if (_dependeeWorkPackage.isCompleted()) {
			// One empty CtuDate instance is shared by all four cleared dates and by the returned
			// result.
			CtuDate emptyCtuDate = new CtuDate();
			_dependeeWorkPackage.setES(emptyCtuDate);
			_dependeeWorkPackage.setEF(emptyCtuDate);
			_dependeeWorkPackage.setLS(emptyCtuDate);
			_dependeeWorkPackage.setLF(emptyCtuDate);

			// Built with 1, the same argument the subclasses' forward methods pass; their backward
			// methods pass 2.
			TaskDependencyConstraint.DefaultComputeDate defaultComputeDate = new TaskDependencyConstraint.DefaultComputeDate(1);

			defaultComputeDate.setDate(emptyCtuDate);

			if (computeDateType == COMPUTE_DATE_FORWARD) {
				return defaultComputeDate;
			}
		}
		// A backward pass on a completed dependee also ends up here after the clearing above,
		// which is why the subclasses then read actual dates (AS or AF) instead of the cleared LS
		// or LF.
		if (computeDateType == COMPUTE_DATE_FORWARD) {
			return getForwardComputeDate();
		}
		return getBackwardComputeDate();
	}

	/**
	 * Moves delayDate by addDate steps with computeDateByLag (negated going backward), then
	 * applies the lag. Forward, a positive lag goes through computeDateByPositiveLag and a
	 * negative one through computeDateByNegativeLag. Backward, the lag goes through
	 * computeDateByLag with one extra step: lag 3 gives -4, lag -3 gives +4.
	 */
	public CtuDate computeDelayDate(CtuDate delayDate, boolean isForward,
			int addDate) {
		// Stays false when either work package is null, so addDate is then used as given.
		boolean canSetAdd = false;
		if ((this._dependeeWorkPackage != null)
				&& (this._dependantWorkPackage != null)) {
			if (isForward)
				canSetAdd = (this._dependeeWorkPackage.isMilestone())
						|| (this._dependantWorkPackage.isMilestone());
			else
				canSetAdd = (this._dependeeWorkPackage.isMilestone())
						|| (this._dependantWorkPackage.isMilestone());
		}

		// Milestones always shift by a single day.
		if (canSetAdd) {
			addDate = 1;
		}

		CtuDate computeDateStartDate = null;
		if (isForward) {
			computeDateStartDate = _taskScheduleManagerCalendar
					.computeDateByLag(delayDate, addDate);
			if (getDelay() != 0)
				if (getDelay() < 0)
					computeDateStartDate = _taskScheduleManagerCalendar
							.computeDateByNegativeLag(computeDateStartDate,
									getDelay());
				else
					computeDateStartDate = _taskScheduleManagerCalendar
							.computeDateByPositiveLag(computeDateStartDate,
									getDelay());
		} else {
			// Backward example: addDate 2 with lag 0 gives computeDateByLag(date, -2) and nothing
			// more.
			computeDateStartDate = _taskScheduleManagerCalendar
					.computeDateByLag(delayDate, -addDate);
			if (getDelay() != 0) {
				if (getDelay() < 0)
					computeDateStartDate = _taskScheduleManagerCalendar
							.computeDateByLag(computeDateStartDate, Math.abs(
									getDelay()) + 1);
				else {
					computeDateStartDate = _taskScheduleManagerCalendar
							.computeDateByLag(computeDateStartDate,
									-getDelay() - 1);
				}
			}
		}

		return computeDateStartDate;
	}

	protected abstract TaskDependencyConstraint.DefaultComputeDate getForwardComputeDate();

	protected abstract TaskDependencyConstraint.DefaultComputeDate getBackwardComputeDate();
}
