/*
 * Applies a "finish no earlier than" rule in the forward pass. computerDate first adjusts the
 * constraint date with computeAvoidTheHolidays. For an incomplete work package whose early finish
 * is before that date, it sets EF to the date and derives ES from it with computeDateByRD.
 */
package com.fenmetia.tm.data.schedule.constraint;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.tm.data.TaskConstraint;
import com.fenmetia.tm.data.TimeBasedWorkPackage;
import com.fenmetia.tm.data.schedule.TaskScheduleManager;

public class TaskConstraintFinishNoEarly extends TaskConstraintPackage {
	/**
	 * Sets only the key, type and date; computerDate also reads _taskScheduleManagerCalendar,
	 * which this constructor does not set.
	 */
	public TaskConstraintFinishNoEarly(int taskObjKey, int constraintType,
			CtuDate constraintDate) {
		_taskObjKey = taskObjKey;
		_constraintType = constraintType;
		_constraintDate = constraintDate;
	}

	public TaskConstraintFinishNoEarly(TaskConstraint taskConstraint,
			CtuDate constraintDate, CtuDate limitDate,
			TaskScheduleManager.TaskScheduleManagerCalendar taskScheduleManagerCalendar) {
		super(taskConstraint, constraintDate, limitDate,
				taskScheduleManagerCalendar);
	}

	public void computerDate(TimeBasedWorkPackage timeBasedWorkPackage) {
		CtuDate efDate = timeBasedWorkPackage.getEF();
		// The adjusted date is stored back, so each later call starts from the already adjusted
		// value.
		this._constraintDate = _taskScheduleManagerCalendar.computeAvoidTheHolidays(_constraintDate, true);
		if (!timeBasedWorkPackage.isCompleted()) {
			// Only pushes EF later; an EF on or after the constraint date is left as is. efDate
			// must be non-null.
			if (efDate.isOlder(this._constraintDate)) {
				timeBasedWorkPackage.setEF(this._constraintDate);
				CtuDate es = this._taskScheduleManagerCalendar
						.computeDateByRD(this._constraintDate, true,
								timeBasedWorkPackage.computeODorRD(), 0);
				timeBasedWorkPackage.setES(es);
			}
		}
	}
}
