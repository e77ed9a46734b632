package com.fenmetia.tm.data.schedule;

import com.fenmetia.tm.data.TaskDependency;

import java.util.ArrayList;
import java.util.List;

/**
 * Slice<br>
 * The data from one to one or one to many is corresponding to one collection.<br>
 * 和某条任务有依赖关系的数据集合
 */
public class TaskDependencySlice {
	
	public TaskDependencySlice() {
	}
	
	/**
	 * 生成TaskDependencySlice
	 */
	public TaskDependencySlice(List<TaskDependency> taskDependenyList) {
		// The list is stored without copying, so the slice and the caller share it. A null list
		// makes toArray, clear and addValue throw.
		_taskDependenyList = taskDependenyList;
	}
	
	/**
	 * 存放属性值
	 */
	public List<TaskDependency> _taskDependenyList = new ArrayList<TaskDependency>();
	
    
	public TaskDependency[] toArray(){
		return _taskDependenyList.toArray(new TaskDependency[0]);
	}
	/**
	 * 清除属性值
	 */
	public void clear() {
		_taskDependenyList.clear();
	}
	/**
	 * Removes every entry equal to one in the given list, using equals.
	 */
	public void clear(List<TaskDependency> clearTaskDependenyList) {
		_taskDependenyList.removeAll(clearTaskDependenyList);
	}
	
	/**
	 * 追加属性值
	 */
	public void addValue(List<TaskDependency> taskDependenyList) {
		_taskDependenyList.addAll(taskDependenyList);
	}

}
