/*
 * Start-to-start link (type code 1). Forward, an unstarted dependee gets a candidate start one
 * step after the dependant's start plus lag, keeping its own start when that is already later.
 * Backward, the dependee's late start, or its actual start once completed, is stepped back. That
 * date is then run through computeDateByRD with the dependant's computeODorRD to give the result.
 */
package com.fenmetia.tm.data.schedule.constraint;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.tm.data.TaskDependency;
import com.fenmetia.tm.data.schedule.TaskDependencyConstraint;
import com.fenmetia.tm.data.schedule.TaskScheduleManager;

class StartStartConstraintImpl extends ConstraintImpl implements
		TaskDependencyConstraint {
	/**
	 * No-op override, so the dependency reference set in the constructor is kept.
	 */
	public void setTaskDependency(TaskDependency taskDependency) {
	}

	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	public void setDelay(int delay) {
		super.setDelay(delay);
	}

	public StartStartConstraintImpl(TaskDependency taskDependency,
			TaskScheduleManager.TaskScheduleManagerCalendar taskScheduleManagerCalendar) {
		super(1, taskDependency, taskScheduleManagerCalendar);
	}

	protected DefaultComputeDate getForwardComputeDate() {
		DefaultComputeDate defaultComputeDate = new DefaultComputeDate(1);
		if (_dependeeWorkPackage.isUnstarted()) {
			CtuDate dependeeStart = this._dependeeWorkPackage.getStart();

			CtuDate dependantStart = this._dependantWorkPackage.getStart();

			// dependantStart must be non-null here, since clone() is called on it.
			CtuDate startClone = dependantStart.clone();
			CtuDate computeDateStartDate = computeDelayDate(startClone, true, 1);

			defaultComputeDate.setDate(dependeeStart);
			// Keeps the dependee's start unless it is missing or earlier than the candidate.
			if ((dependeeStart == null) || (dependeeStart.isEmpty())
					|| (dependeeStart.isOlder(computeDateStartDate))) {
				defaultComputeDate.setDate(computeDateStartDate);
			}
			return defaultComputeDate;
		}
		// A started or completed dependee keeps its current start.
		defaultComputeDate.setDate(_dependeeWorkPackage.getStart());
		return defaultComputeDate;
	}

	protected DefaultComputeDate getBackwardComputeDate() {
		DefaultComputeDate defaultComputeDate = new DefaultComputeDate(2);
		CtuDate lateStart = new CtuDate();
		// getComputeDate has already cleared LS for a completed dependee, so the actual start
		// stands in and the result is flagged as actual.
		if (_dependeeWorkPackage.isCompleted()) {
			lateStart = this._dependeeWorkPackage.getAS();
			defaultComputeDate.setIsActualDate(true);
		} else {
			lateStart = this._dependeeWorkPackage.getLS();
		}
		// Example: lag 0 and no milestone give computeDateByLag(lateStart, -1).
		CtuDate computeDateStartDate = computeDelayDate(lateStart, false, 1);
		CtuDate computeDateFinishDate = this._taskScheduleManagerCalendar
				.computeDateByRD(computeDateStartDate, false,
						this._dependantWorkPackage.computeODorRD(), 0);
		defaultComputeDate.setDate(computeDateFinishDate);
		return defaultComputeDate;
	}
}
