/*
 * Holds the two dependency slices of one task: the slice where it is the dependant, which the
 * MSPDI export and the constraint step read as its predecessors, and the slice where it is the
 * dependee. Both stay null until set.
 */
package com.fenmetia.tm.data.schedule;

/**
 * Task任务中依赖的Slice集合
 * Collection of dependencies for task work package
 */
public  class TaskDependencyCollection {
	private TaskDependencySlice dependenciesAsDependant = null;
    private TaskDependencySlice dependenciesAsDependee = null;
    
    public  TaskDependencySlice getDependenciesAsDependant() {
		return dependenciesAsDependant;
	}

    public  TaskDependencySlice getDependenciesAsDependee() {
		return dependenciesAsDependee;
	}

    public void setDependenciesAsDependant (TaskDependencySlice _dependenciesAsDependant) {
    	dependenciesAsDependant = _dependenciesAsDependant;
	}
    
    public void setDependenciesAsDependee (TaskDependencySlice _dependenciesAsDependee) {
    	dependenciesAsDependee = _dependenciesAsDependee;
	}

}
