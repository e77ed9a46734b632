/*
 * Applies a "finish no later than" rule in the backward pass. computerDate first adjusts the
 * constraint date with computeAvoidTheHolidays and skips it if it lies past the limit date. For an
 * incomplete work package whose late finish is after that date, it sets LF to the date and derives
 * LS from it with computeDateByRD.
 */
package com.fenmetia.tm.data.schedule.constraint;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.tm.data.TaskConstraint;
import com.fenmetia.tm.data.TimeBasedWorkPackage;
import com.fenmetia.tm.data.schedule.TaskScheduleManager;

public class TaskConstraintFinishNoLate extends TaskConstraintPackage {
	/**
	 * Sets only the key, type and date; computerDate also reads the calendar and _limitDate, which
	 * this constructor does not set.
	 */
	public TaskConstraintFinishNoLate(int taskObjKey, int constraintType,
			CtuDate constraintDate) {
		_taskObjKey = taskObjKey;
		_constraintType = constraintType;
		_constraintDate = constraintDate;
	}

	public TaskConstraintFinishNoLate(TaskConstraint taskConstraint,
			CtuDate constraintDate, CtuDate limitDate,
			TaskScheduleManager.TaskScheduleManagerCalendar taskScheduleManagerCalendar) {
		super(taskConstraint, constraintDate, limitDate,
				taskScheduleManagerCalendar);
	}

	public void computerDate(TimeBasedWorkPackage timeBasedWorkPackage) {
		CtuDate lfDate = timeBasedWorkPackage.getLF();
		// The adjusted date is stored back, so each later call starts from the already adjusted
		// value.
		this._constraintDate = _taskScheduleManagerCalendar
				.computeAvoidTheHolidays(_constraintDate, true);
		// Constraints beyond the limit date are ignored.
		if (_limitDate.isOlder(this._constraintDate)) {
			return;
		}
		// Only pulls LF earlier, and only for incomplete packages; an LF on or before the
		// constraint date is left as is.
		if (!timeBasedWorkPackage.isCompleted())
			if (this._constraintDate.isOlder(lfDate)) {
				timeBasedWorkPackage.setLF(this._constraintDate);
				CtuDate ls = this._taskScheduleManagerCalendar
						.computeDateByRD(this._constraintDate, true,
								timeBasedWorkPackage.computeODorRD(), 0);
				timeBasedWorkPackage.setLS(ls);
			}
	}
}
