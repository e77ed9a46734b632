/*
 * Finish-to-finish link (type code 2). Forward, an unstarted dependee gets a target finish one
 * step after the dependant's finish plus lag. Its start is moved only when its own finish is
 * missing or earlier than that target. Backward, the dependee's late finish, or its actual finish
 * once completed, is stepped back to give the result date.
 */
package com.fenmetia.tm.data.schedule.constraint;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.tm.data.TaskDependency;
import com.fenmetia.tm.data.schedule.TaskDependencyConstraint;
import com.fenmetia.tm.data.schedule.TaskScheduleManager;

class FinishFinishConstraintImpl extends ConstraintImpl implements
		TaskDependencyConstraint {
	/**
	 * No-op override, so the dependency reference set in the constructor is kept.
	 */
	public void setTaskDependency(TaskDependency taskDependency) {
	}

	public void setDelay(int delay) {
		super.setDelay(delay);
	}

	public FinishFinishConstraintImpl(TaskDependency taskDependency,
			TaskScheduleManager.TaskScheduleManagerCalendar taskScheduleManagerCalendar) {
		super(2, taskDependency, taskScheduleManagerCalendar);
	}

	protected DefaultComputeDate getForwardComputeDate() {
		DefaultComputeDate defaultComputeDate = new DefaultComputeDate(1);
		// A started or completed dependee keeps its current start, as set at the end of the
		// method.
		if (this._dependeeWorkPackage.isUnstarted()) {
			CtuDate dependeeFinish = this._dependeeWorkPackage.getFinish();

			CtuDate dependantFinish = this._dependantWorkPackage.getFinish();

			// Example: with lag 0 and no milestone, the target finish is
			// computeDateByLag(dependantFinish, 1).
			CtuDate computeDateFinishDate = computeDelayDate(dependantFinish,
					true, 1);
			defaultComputeDate
					.setDate(this._dependeeWorkPackage.getStart());
			// Only ever moves the dependee later; otherwise the result keeps the dependee's
			// current start set just above.
			if ((dependeeFinish == null) || (dependeeFinish.isEmpty())
					|| (dependeeFinish.isOlder(computeDateFinishDate))) {
				CtuDate computeDateStartDate = this._taskScheduleManagerCalendar
						.computeDateByRD(computeDateFinishDate, true,
								this._dependeeWorkPackage.computeODorRD(), 0);
				defaultComputeDate.setDate(computeDateStartDate);
			}
			return defaultComputeDate;
		}

		defaultComputeDate.setDate(this._dependeeWorkPackage.getStart());
		return defaultComputeDate;
	}

	protected DefaultComputeDate getBackwardComputeDate() {
		DefaultComputeDate defaultComputeDate = new DefaultComputeDate(2);
		CtuDate lateFinish = new CtuDate();
		// getComputeDate has already cleared LF for a completed dependee, so the actual finish
		// stands in and the result is flagged as actual.
		if (this._dependeeWorkPackage.isCompleted()) {
			lateFinish = this._dependeeWorkPackage.getAF();
			defaultComputeDate.setIsActualDate(true);
		} else {
			lateFinish = this._dependeeWorkPackage.getLF();
		}
		// Step -1 going backward; with lag 2 a further computeDateByLag of -3 follows.
		CtuDate computeDateFinishDate = computeDelayDate(lateFinish, false, 1);
		defaultComputeDate.setDate(computeDateFinishDate);
		return defaultComputeDate;
	}
}
