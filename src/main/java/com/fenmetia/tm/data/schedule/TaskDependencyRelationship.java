/*
 * Built either empty or from a project tree root, which the constructor passes straight to run.
 */
package com.fenmetia.tm.data.schedule;

import com.fenmetia.tm.data.TreeRoot;

import java.util.List;

/**
 * 所有Project的依赖关系
 */
public class TaskDependencyRelationship {

	public TaskDependencyRelationship() {
	}

	public TaskDependencyRelationship(TreeRoot treeRoot) {
		run(treeRoot);
	}

	public void run(TreeRoot treeRoot) {
	}

	public List getFirstDependencyRelationshipList() {
		return null;
	}

	public void getLastDependencyRelationshipList() {

	}



}
