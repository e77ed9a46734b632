/*
 * Builds a display path for a work package: the project name followed by the names of the packages
 * above it, joined with " \ ". The static factory picks a two-tier or three-tier subclass from the
 * project's base flags. make stores the package in a shared field, validates it, and then asks the
 * subclass for an ordered chain, of which every element except the last is printed. Each subclass
 * builds the chain by walking the project's tree from a chosen node key and then appending task
 * entries the walk does not include. make overwrites the fields on each call, so calls on one
 * instance must not overlap.
 */
package com.fenmetia.tm.data;

import java.util.ArrayList;
import java.util.List;

public abstract class WorkPackagePathMaker {

	/**
	 * The two-tier flag is checked first, so a project that reports both tiers gets the two-tier
	 * maker; a project that reports neither is rejected.
	 */
	public static WorkPackagePathMaker create(Project project) {

		if (project.getProjBase().isTwoTier()) {
			return new TwoTierProjectWorkPackagePathMaker(project);
		}

		if (project.getProjBase().isThreeTier()) {
			return new ThreeTierProjectWorkPackagePathMaker(project);
		}

		throw new IllegalArgumentException("Can not determine what kind of Project it is");
	}

	protected Project project;
	/**
	 * Set by make for the current call and read by validation and by chain building.
	 */
	protected WorkPackage workPackage;

	public WorkPackagePathMaker(Project project) {

		this.project = project;
	}

	/**
	 * Validation has to run before the chain is built, because the two-tier subclass caches the
	 * cast task during validation.
	 */
	public String make(WorkPackage wp) {

		this.workPackage = wp;
		validateWorkPackage();
		return makeWorkPackagesPath();
	}

	private String makeWorkPackagesPath() {

		StringBuilder path = new StringBuilder();
		path.append(project.getProjBase().getProjName());

		List<WorkPackage> workPackages = getWorkPackagesChain();

		// Example: the chain [A, B, C] yields "Proj \ A \ B"; an empty or one-element chain yields
		// just the project name.
		for (WorkPackage wp : workPackages) {
			// skip last one

			if (workPackages.indexOf(wp) == workPackages.size() - 1) {
				break;
			} else {
				path.append(" \\ ");
				path.append(wp.getWorkPackageName());
			}

		}

		return path.toString();
	}

	protected abstract List<WorkPackage> getWorkPackagesChain();

	protected void validateWorkPackage() {

		if (workPackage == null) {
			throw new IllegalArgumentException("Unable to get path for null reference");
		}
	}

	/**
	 * Keeps the order of the node chain, so the path order follows the tree lookup.
	 */
	protected List<WorkPackage> transferIntoWorkPackages(List<TreeNode<WorkPackage>> nodes) {

		List<WorkPackage> wps = new ArrayList<WorkPackage>();
		for (TreeNode<WorkPackage> treeNode : nodes) {
			wps.add(treeNode.getValue());
		}

		return wps;
	}

	protected List<TreeNode<WorkPackage>> getTreeNodeChain(int nodeKey) {

		return project.getTreeRoot().getTreeNodeChain(nodeKey);
	}

	/**
	 * Treats every work package as a TaskBase; any other type fails with a ClassCastException
	 * during validation.
	 */
	private static class TwoTierProjectWorkPackagePathMaker extends WorkPackagePathMaker {

		private TaskBase tb;

		private TwoTierProjectWorkPackagePathMaker(Project project) {

			super(project);
		}

		@Override
		protected void validateWorkPackage() {

			super.validateWorkPackage();

			// tb is cached here and read by every later chain step, which is why those steps
			// depend on validation running first.
			tb = (TaskBase) workPackage;
			if (tb.getProjObjKey() != project.getProjObjKey()) {
				throw new IllegalArgumentException(String.format("No such Task with taskObjKey %d exist in the project",
						workPackage.getWorkPackageKey()));
			}
		}

		@Override
		protected List<WorkPackage> getWorkPackagesChain() {

			// A task directly under the project has nothing above it, so the path is just the
			// project name.
			if (isSameLevelAsProject()) {
				return new ArrayList<WorkPackage>();
			}

			int nodeKey = getKeyOfStartingNode();

			return getWorkPackageChainStartFrom(nodeKey);
		}

		private List<WorkPackage> getWorkPackageChainStartFrom(int nodeKey) {

			List<TreeNode<WorkPackage>> nodes = getTreeNodeChain(nodeKey);
			List<WorkPackage> wps = transferIntoWorkPackages(nodes);

			// A task outside the default set is appended after the tree chain; because the path
			// drops the last element, the task's own name is not printed.
			if (tb.isInOtherUdaSet()) {
				wps.add(tb);
			}

			return wps;
		}

		private boolean isSameLevelAsProject() {

			return tb.getParentObjKey() == project.getProjObjKey();
		}

		private int getKeyOfStartingNode() {

			// A default-set task starts the tree walk at itself, and any other task starts it at
			// its parent.
			return tb.isInDefaultUdaSet() ? tb.getTaskObjKey() : tb.getParentObjKey();
		}
	}

	/**
	 * Accepts TaskBase and TopicBase packages; any other type fails validation.
	 */
	private static class ThreeTierProjectWorkPackagePathMaker extends WorkPackagePathMaker {

		private ThreeTierProjectWorkPackagePathMaker(Project project) {

			super(project);
		}

		@Override
		protected void validateWorkPackage() {

			super.validateWorkPackage();

			if (!isExistsInProject()) {
				throw new IllegalArgumentException(String.format("No such WorkPackage with object key %d exist in the project",
						workPackage.getWorkPackageKey()));
			}
		}

		@Override
		protected List<WorkPackage> getWorkPackagesChain() {

			if (isSameLevelAsProject()) {
				return new ArrayList<WorkPackage>();
			}

			int nodeKey = getKeyOfStatringNode();
			List<WorkPackage> wps = getWorkpackageChainStartFrom(nodeKey);

			return wps;
		}

		private boolean isSameLevelAsProject() {

			if (workPackage instanceof TaskBase) {
				TaskBase tb = (TaskBase) workPackage;
				return tb.getParentObjKey() == project.getProjObjKey();
			}

			if (workPackage instanceof TopicBase) {
				TopicBase tb = (TopicBase) workPackage;
				return tb.getParentObjKey() == project.getProjObjKey();
			}

			return false;
		}

		private int getKeyOfStatringNode() {

			if (workPackage instanceof TaskBase) {
				TaskBase tb = (TaskBase) workPackage;

				// A task in another set starts the walk at the parent of its default-set task, and
				// falls back to its own parent when that task is not found.
				if (tb.isInOtherUdaSet()) {
					TaskBase defaultUdaSetTask = project.getTaskByTaskObjKey(tb.getParentObjKey());
					if (defaultUdaSetTask != null) {
						return defaultUdaSetTask.getParentObjKey();
					}
				}

				return tb.getParentObjKey();
			}

			// Non-task packages, such as topics, start the walk at their own key.
			return workPackage.getWorkPackageKey();
		}

		private List<WorkPackage> getWorkpackageChainStartFrom(int nodeKey) {

			List<TreeNode<WorkPackage>> nodes = getTreeNodeChain(nodeKey);
			List<WorkPackage> wps = transferIntoWorkPackages(nodes);

			// Task entries go after the tree chain. A default-set task adds the project's task
			// with the same key. A task in another set adds its default-set parent, if found, and
			// then itself, which the path drops as the last element.
			if (isDefaultUdaSetTask()) {
				WorkPackage defaultUdaSetTask = project.getTaskByTaskObjKey(workPackage.getWorkPackageKey());

				wps.add(defaultUdaSetTask);
			} else if (isOtherUdaSetTask()) {

				TaskBase tb = (TaskBase) workPackage;
				TaskBase defaultUdaSetTask = project.getTaskByTaskObjKey(tb.getParentObjKey());
				if (defaultUdaSetTask != null) {
					wps.add(defaultUdaSetTask);
				}

				wps.add(workPackage);
			}

			return wps;
		}

		private boolean isExistsInProject() {

			if (workPackage instanceof TaskBase) {
				TaskBase tb = (TaskBase) workPackage;
				return tb.getProjObjKey() == project.getProjObjKey();
			}

			if (workPackage instanceof TopicBase) {
				TopicBase tb = (TopicBase) workPackage;
				return tb.getProjObjKey() == project.getProjObjKey();
			}

			return false;
		}

		private boolean isDefaultUdaSetTask() {

			if (workPackage instanceof TaskBase) {
				TaskBase tb = (TaskBase) workPackage;
				return tb.isInDefaultUdaSet();
			}

			return false;
		}

		private boolean isOtherUdaSetTask() {

			if (workPackage instanceof TaskBase) {
				TaskBase tb = (TaskBase) workPackage;
				return tb.isInOtherUdaSet();
			}

			return false;
		}
	}
}
