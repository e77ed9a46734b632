/*
 * Maps numeric type codes to the constraint objects the scheduler works with. A dependency link
 * between two work packages becomes one of four TaskDependencyConstraint implementations, each
 * bound to the schedule calendar. A single task's date constraint becomes a TaskConstraintPackage,
 * chosen by pass direction. Both methods keep no state and return null for a code they don't
 * handle, so callers must check the result.
 */
package com.fenmetia.tm.data.schedule.constraint;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.tm.data.TaskConstraint;
import com.fenmetia.tm.data.TaskDependency;
import com.fenmetia.tm.data.schedule.TaskDependencyConstraint;
import com.fenmetia.tm.data.schedule.TaskScheduleManager;

public class ConstraintFactory {
	// 0 = finish-start, 1 = start-start, 2 = finish-finish, 3 = start-finish
	public static TaskDependencyConstraint getTaskDependencyConstraint(
			int constraintType, TaskDependency taskDependency,
			TaskScheduleManager.TaskScheduleManagerCalendar taskScheduleManagerCalendar) {
		// Stays null when constraintType is outside 0–3, so the caller gets null rather than an
		// exception.
		TaskDependencyConstraint taskDependencyConstraint = null;
		switch (constraintType) {
		case 0:
			taskDependencyConstraint = new FinishStartConstraintImpl(
					taskDependency, taskScheduleManagerCalendar);
			break;
		case 1:
			taskDependencyConstraint = new StartStartConstraintImpl(
					taskDependency, taskScheduleManagerCalendar);
			break;
		case 2:
			taskDependencyConstraint = new FinishFinishConstraintImpl(
					taskDependency, taskScheduleManagerCalendar);
			break;
		case 3:
			taskDependencyConstraint = new StartFinishConstraintImpl(
					taskDependency, taskScheduleManagerCalendar);
		}
		return taskDependencyConstraint;
	}

	// Forward passes honour "no earlier than" constraints, backward passes "no later than" ones.
	public static TaskConstraintPackage getTaskConstraint(
			TaskConstraint taskConstraint,
			TaskScheduleManager.TaskScheduleManagerCalendar _taskScheduleManagerCalendar,
			CtuDate limitDate, boolean isForward) {
		// A missing constraint returns null before getConstraintDay is ever called.
		if (taskConstraint == null)
			return null;
		TaskConstraintPackage taskConstraintPackage = null;
		// Read once and handed unchanged to whichever package is built, together with the limit
		// date and calendar.
		CtuDate constraintDate = taskConstraint.getConstraintDay();
		if (isForward) {
			switch (taskConstraint.getConstraintType()) {
			case 1:
				return new TaskConstraintStartNoEarly(taskConstraint,
						constraintDate, limitDate, _taskScheduleManagerCalendar);
			case 3:
				return new TaskConstraintFinishNoEarly(taskConstraint,
						constraintDate, limitDate, _taskScheduleManagerCalendar);
			// Types 2 and 4 map to the "no later than" classes, so a forward pass leaves the
			// switch and ends with null, as does any unlisted type.
			case 2:
			case 4:
			}
		} else {
			switch (taskConstraint.getConstraintType()) {
			case 2:
				return new TaskConstraintStartNoLate(taskConstraint,
						constraintDate, limitDate, _taskScheduleManagerCalendar);
			case 4:
				return new TaskConstraintFinishNoLate(taskConstraint,
						constraintDate, limitDate, _taskScheduleManagerCalendar);
			// Types 1 and 3 map to the "no earlier than" classes, so a backward pass leaves the
			// switch and ends with null, as does any unlisted type.
			case 1:
			case 3:
			}
		}
		return taskConstraintPackage;
	}
}
