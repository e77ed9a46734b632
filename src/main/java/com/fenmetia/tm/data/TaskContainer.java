/*
 * Keeps a list of TaskBase objects that lookups scan in order by task object key; getTasks returns
 * that same list object, so changes made through it show up in later lookups.
 */
package com.fenmetia.tm.data;

import com.fenmetia.tm.servlet.asp.SortUtil;

import java.util.ArrayList;
import java.util.List;

public class TaskContainer {
	private List<TaskBase> _udaSet0Tasks = new ArrayList<TaskBase>();

	/**
	 * With duplicate keys the first match in list order wins; null means no task has that key.
	 */
	public TaskBase getTaskByTaskObjKey(int objKey) {
		for (TaskBase taskBase : _udaSet0Tasks) {
			if (taskBase.getTaskObjKey() == objKey) {
				return taskBase;
			}
		}

		return null;
	}

	public boolean hasTask(int taskObjKey) {
		return getTaskByTaskObjKey(taskObjKey) != null;
	}

	public List<TaskBase> getTasks() {
		return this._udaSet0Tasks;
	}

	public void setTasks(List<TaskBase> tasks) {
		// A null argument is ignored, so the list already held stays in place.
		if (tasks == null) {
			return;
		}
		this._udaSet0Tasks = tasks;
	}

	public void makeDefaultTaskListSorting(Project proj) {
		// An empty list is left as it is and the sort is skipped.
		if (!this._udaSet0Tasks.isEmpty())
			this._udaSet0Tasks = SortUtil.sortTasksByDefault(proj, this._udaSet0Tasks, 0);
	}

}
