/*
 * Finish-to-start link (type code 0). Forward, an unstarted dependee gets a candidate start two
 * steps after the dependant's finish plus lag, or one step if either end is a milestone. It keeps
 * its own start when that is already later. Backward, the dependee's late start, or its actual
 * start once completed, is stepped back to give the result date.
 */
package com.fenmetia.tm.data.schedule.constraint;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.tm.data.TaskDependency;
import com.fenmetia.tm.data.schedule.TaskDependencyConstraint;
import com.fenmetia.tm.data.schedule.TaskScheduleManager;

class FinishStartConstraintImpl extends ConstraintImpl implements
		TaskDependencyConstraint {
	/**
	 * No-op override, so the dependency reference set in the constructor is kept.
	 */
	public void setTaskDependency(TaskDependency taskDependency) {
	}

	/**
	 * Defers to ConstraintImpl.clone, so the copy shares its references.
	 */
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	public void setDelay(int delay) {
		super.setDelay(delay);
	}

	public FinishStartConstraintImpl(TaskDependency taskDependency,
			TaskScheduleManager.TaskScheduleManagerCalendar taskScheduleManagerCalendar) {
		super(0, taskDependency, taskScheduleManagerCalendar);
	}

	protected DefaultComputeDate getForwardComputeDate() {

		DefaultComputeDate defaultComputeDate = new DefaultComputeDate(1);
		if (this._dependeeWorkPackage.isUnstarted()) {
			CtuDate dependeeStart = this._dependeeWorkPackage.getStart();

			CtuDate dependantFinish = this._dependantWorkPackage.getFinish();

			// dependantFinish must be non-null here, since clone() is called on it;
			// computeDelayDate receives the copy, not the dependant's own object.
			CtuDate finishClone = dependantFinish.clone();
			// Example: lag 0 and no milestones give computeDateByLag(finish, 2); a milestone on
			// either end makes the step 1.
			CtuDate computeDateStartDate = computeDelayDate(finishClone, true, 2);

			defaultComputeDate.setDate(dependeeStart);
			// Keeps the dependee's start unless it is missing or earlier than the candidate.
			if ((dependeeStart == null) || (dependeeStart.isEmpty())
					|| (dependeeStart.isOlder(computeDateStartDate))) {
				defaultComputeDate.setDate(computeDateStartDate);
			}
			// A milestone dependant adds one more step to the computed date. This replaces the
			// date chosen above only when that date is earlier.
			if ((this._dependantWorkPackage.isMilestone())
					&& (defaultComputeDate.getDate() != null)
					&& (!defaultComputeDate.getDate().isEmpty())) {
				computeDateStartDate = this._taskScheduleManagerCalendar
						.computeDateByPositiveLag(computeDateStartDate, 1);
				if (defaultComputeDate.getDate().isOlder(computeDateStartDate)) {
					defaultComputeDate.setDate(computeDateStartDate);
				}
			}

			return defaultComputeDate;
		}
		// A started or completed dependee keeps its current start.
		defaultComputeDate.setDate(this._dependeeWorkPackage.getStart());
		return defaultComputeDate;
	}

	protected DefaultComputeDate getBackwardComputeDate() {
		DefaultComputeDate defaultComputeDate = new DefaultComputeDate(2);
		CtuDate lateStart = new CtuDate();
		// getComputeDate has already cleared LS for a completed dependee, so the actual start
		// stands in and the result is flagged as actual.
		if (this._dependeeWorkPackage.isCompleted()) {
			lateStart = this._dependeeWorkPackage.getAS();
			defaultComputeDate.setIsActualDate(true);
		} else {
			lateStart = this._dependeeWorkPackage.getLS();
		}
		// Backward step is -2, or -1 when either end is a milestone, followed by the base class's
		// backward lag handling.
		CtuDate computeDateFinishDate = computeDelayDate(lateStart, false, 2);
		defaultComputeDate.setDate(computeDateFinishDate);

		return defaultComputeDate;
	}

}
