package com.fenmetia.tm.data.schedule.constraint;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.tm.data.TaskDependency;
import com.fenmetia.tm.data.schedule.TaskDependencyConstraint;
import com.fenmetia.tm.data.schedule.TaskScheduleManager;

class StartFinishConstraintImpl extends ConstraintImpl implements
		TaskDependencyConstraint {
	public void setDelay(int delay) {
		super.setDelay(delay);
	}

	public void setTaskDependency(TaskDependency taskDependency) {
	}

	public StartFinishConstraintImpl(TaskDependency taskDependency,
			TaskScheduleManager.TaskScheduleManagerCalendar taskScheduleManagerCalendar) {
		super(3, taskDependency, taskScheduleManagerCalendar);
	}

	/**
	 * For an unstarted dependee, its finish is placed relative to the dependant's start, then
	 * turned back into a start.
	 */
	protected DefaultComputeDate getForwardComputeDate() {
		DefaultComputeDate defaultComputeDate = new DefaultComputeDate(1);
		if (this._dependeeWorkPackage.isUnstarted()) {
			CtuDate dependeeFinish = this._dependeeWorkPackage.getFinish();
			CtuDate dependantStart = this._dependantWorkPackage.getStart();
			// addDate -2 moves two steps earlier. If either task is a milestone, the step becomes
			// +1 instead.
			CtuDate computeDateFinishDate = computeDelayDate(dependantStart,
					true, -2);

			defaultComputeDate
					.setDate(this._dependeeWorkPackage.getStart());
			// The current start is kept unless the dependee's finish is empty or earlier than the
			// computed finish.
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
		if (this._dependeeWorkPackage.isCompleted()) {
			lateFinish = this._dependeeWorkPackage.getAF();
			defaultComputeDate.setIsActualDate(true);
		} else {
			lateFinish = this._dependeeWorkPackage.getLF();
		}
		// This goes through this class's computeDelayDate, so the backward step is +2, not -2, and
		// the lag is taken off.
		CtuDate computeDateStartDate = computeDelayDate(lateFinish, false, 2);
		// Converts the shifted date using the dependant's duration, with false giving the opposite
		// direction to the forward derivation.
		CtuDate computeDateFinishDate = this._taskScheduleManagerCalendar
				.computeDateByRD(computeDateStartDate, false,
						this._dependantWorkPackage.computeODorRD(), 0);
		defaultComputeDate.setDate(computeDateFinishDate);
		return defaultComputeDate;
	}

	// Unlike the base version, the step is applied as given in both passes (the backward pass
	// passes +2: a start is the day after a finish); the lag still goes backward there.
	public CtuDate computeDelayDate(CtuDate delayDate, boolean isForward,
			int addDate) {
		boolean canSetAdd = false;
		if (isForward)
			canSetAdd = (this._dependeeWorkPackage.isMilestone())
					|| (this._dependantWorkPackage.isMilestone());
		else {
			canSetAdd = (this._dependeeWorkPackage.isMilestone())
					|| (this._dependantWorkPackage.isMilestone());
		}

		if (canSetAdd) {
			addDate = 1;
		}

		CtuDate computeDateStartDate = null;
		// Both work packages must be non-null here, since there is no null check. Example: addDate
		// 2 with lag 3 shifts 2, then applies a positive lag of 3 (a negative one going backward).
		int delay = addDate;
		int lag = isForward ? getDelay() : -getDelay();
		computeDateStartDate = this._taskScheduleManagerCalendar
				.computeDateByLag(delayDate, delay);
		if (lag != 0)
			if (lag > 0)
				computeDateStartDate = this._taskScheduleManagerCalendar
						.computeDateByPositiveLag(
								computeDateStartDate,
						lag);
			else {
				computeDateStartDate = this._taskScheduleManagerCalendar
						.computeDateByNegativeLag(
								computeDateStartDate,
						lag);
			}

		return computeDateStartDate;
	}
}
