/*
 * Holds one dependency link: the dependant task, the dependee task and the constraint that governs
 * it. The fields are package-private, so classes in this package can set them without the setters;
 * all three start null.
 */
package com.fenmetia.tm.data.schedule;

import com.fenmetia.tm.data.TaskBase;

/**
 * Task任务依赖信息
 */
public class TaskDependeny {
	TaskBase _dependant = null;
	TaskBase _dependee = null;
	TaskDependencyConstraint _taskDependencyConstraint = null;
	
	public TaskBase getDependant() {
		return _dependant;
	}

	public TaskBase getDependee() {
		return _dependee;
	}

	public void setDependant(TaskBase _dependant) {
		this._dependant = _dependant;
	}

	public void setDependee(TaskBase _dependee) {
		this._dependee = _dependee;
	}

	public void setConstraint(TaskDependencyConstraint _taskDependencyConstraint) {
		this._taskDependencyConstraint = _taskDependencyConstraint;

	}

	public TaskDependencyConstraint getConstraint() {
		return _taskDependencyConstraint;
	}
	

}
