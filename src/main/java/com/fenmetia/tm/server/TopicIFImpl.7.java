/*
 * Builds lists and maps of work packages from a project's topic tree, filtering them by the user's
 * access and by archive state, and rolls weighted values up that tree. In three-tier projects the
 * work packages are topics plus, under each topic, its direct tasks. Each public listing method
 * works out whether the user can manage the project and wraps that result in a
 * SpecWorkPackageAuthCallBack. It then hands the callback to a recursive depth-first walk that
 * adds each node, then its tasks, then its child subtrees. Document-holding projects switch to the
 * doc-holding tree and force three-tier mode. The value roll-up also recurses, making each parent
 * the weighted mean of its visible children and unarchived tasks.
 */
package com.fenmetia.tm.server;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ScheduleDraft;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.TopicBase;
import com.fenmetia.tm.data.TreeNode;
import com.fenmetia.tm.data.TreeRoot;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.WorkPackage;
import com.fenmetia.tm.data.dao.TopicDaoIF;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.map.MultiValueMap;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TopicIFImpl implements TopicIF {
	/**
	 * Callback that steers the descending walk. canIterate decides whether a package, and so its
	 * whole subtree, is entered at all. canAdd decides, given the package's tree level, whether it
	 * goes into the result. containsSubTask decides whether a topic's direct tasks are listed
	 * after it.
	 */
	public interface SpecWorkPackageAuthCallBack {
		public boolean canIterate(WorkPackage wp);

		public boolean canAdd(WorkPackage wp, int treeLevel);

		public boolean containsSubTask();
	}

	// DAO
	@Autowired
	private TopicDaoIF TopicDao;

	// I/F
	@Autowired
	private ProjectIF projectIF;
	@Autowired
	private TaskIF taskIF;

	@Override
	public List<WorkPackage> getAllSpecWorkPackage(final Project proj, final User user, final boolean isProjDocHolder, final boolean isShowArchivedTopic, final boolean isShowArchivedTask, final boolean containsSubTask) throws ServerException {
		// Delegates with startingPoint 0 and containsSelf true.
		return getAllSpecWorkPackage(proj, user, isProjDocHolder, 0, isShowArchivedTopic, isShowArchivedTask, true, containsSubTask);
	}

	@Override
	public List<WorkPackage> getAllSpecWorkPackage(final Project proj, final User user, final boolean isProjDocHolder, final int startingPoint, final boolean isShowArchivedTopic, final boolean isShowArchivedTask, final boolean containsSelf, final boolean containsSubTask) throws ServerException {
		// Security: is user allowed to exercise management
		final boolean canManage = projectIF.computeUserProjRole(proj, user).canManage();
		// Access lists are checked only when the project enables them and the user cannot manage;
		// managers see past both topic and task access lists.
		final boolean isTopicCheckAccessList = proj.getProjBase().checkTopicAccess() && !canManage;
		final boolean isTaskCheckAccessList = proj.getProjBase().checkTaskAccess() && !canManage;
		// Every package that passes the visibility check is added, because canAdd always returns
		// true.
		SpecWorkPackageAuthCallBack specWpAuthCallBack = new SpecWorkPackageAuthCallBack() {
			@Override
			public boolean canIterate(WorkPackage wp) {
				return isWorkPackageVisible(user, wp, isTopicCheckAccessList, isTaskCheckAccessList, isShowArchivedTopic, isShowArchivedTask, containsSubTask);
			}

			@Override
			public boolean canAdd(WorkPackage wp, int treeLevel) {
				return true;
			}

			@Override
			public boolean containsSubTask() {
				return containsSubTask;
			}
		};
		return getAllSpecWorkPackage(proj, isProjDocHolder, startingPoint, containsSelf, specWpAuthCallBack);
	}

	@Override
	public List<WorkPackage> getSpecWorkPackageByTreeLevel(final Project proj, final User user, final boolean isProjDocHolder, final boolean isShowArchivedTopic, final boolean isShowArchivedTask, final boolean containsSubTask, final int treeLevel) throws ServerException {
		// Security: is user allowed to exercise management
		final boolean canManage = projectIF.computeUserProjRole(proj, user).canManage();
		final boolean isTopicCheckAccessList = proj.getProjBase().checkTopicAccess() && !canManage;
		final boolean isTaskCheckAccessList = proj.getProjBase().checkTaskAccess() && !canManage;
		SpecWorkPackageAuthCallBack specWpAuthCallBack = new SpecWorkPackageAuthCallBack() {
			@Override
			public boolean canIterate(WorkPackage wp) {
				return isWorkPackageVisible(user, wp, isTopicCheckAccessList, isTaskCheckAccessList, isShowArchivedTopic, isShowArchivedTask, containsSubTask);
			}

			@Override
			public boolean canAdd(WorkPackage wp, int thisTreeLevel) {
				// canIterate ignores the level, so the walk still passes through nodes at other
				// levels and only filters what is added. For example, with treeLevel 2 a level-1
				// topic is walked but not added, while its tasks, which are checked at level 2,
				// are added.
				return thisTreeLevel == treeLevel;
			}

			@Override
			public boolean containsSubTask() {
				return containsSubTask;
			}
		};
		return getAllSpecWorkPackage(proj, isProjDocHolder, 0, true, specWpAuthCallBack);
	}

	@Override
	public List<WorkPackage> getSpecWorkPackageByLimitedTreeLevel(final Project proj, final User user, final boolean isProjDocHolder, final boolean isShowArchivedTopic, final boolean isShowArchivedTask, final boolean containsSubTask, final int limitedTreeLevel) throws ServerException {
		// Security: is user allowed to exercise management
		final boolean canManage = projectIF.computeUserProjRole(proj, user).canManage();
		final boolean isTopicCheckAccessList = proj.getProjBase().checkTopicAccess() && !canManage;
		final boolean isTaskCheckAccessList = proj.getProjBase().checkTaskAccess() && !canManage;
		SpecWorkPackageAuthCallBack specWpAuthCallBack = new SpecWorkPackageAuthCallBack() {
			@Override
			public boolean canIterate(WorkPackage wp) {
				return isWorkPackageVisible(user, wp, isTopicCheckAccessList, isTaskCheckAccessList, isShowArchivedTopic, isShowArchivedTask, containsSubTask);
			}

			@Override
			public boolean canAdd(WorkPackage wp, int thisTreeLevel) {
				// Inclusive upper bound. Deeper nodes are still visited when visible but are never
				// added, so the result covers levels up to limitedTreeLevel.
				return thisTreeLevel <= limitedTreeLevel;
			}

			@Override
			public boolean containsSubTask() {
				return containsSubTask;
			}
		};
		return getAllSpecWorkPackage(proj, isProjDocHolder, 0, true, specWpAuthCallBack);
	}

	@Override
	public List<WorkPackage> getWorkPackageDescendingChain(List<WorkPackage> resultSpecWpList, TreeNode treeNode, Map<Integer, List<TaskBase>> taskBaseMapByParentKey, boolean isThreeTier, SpecWorkPackageAuthCallBack specWpAuthCallBack) {
		// A null node ends this branch and returns the accumulator unchanged.
		if (treeNode == null) {
			return resultSpecWpList;
		}

		WorkPackage wp = (WorkPackage) treeNode.getValue();
		int treeLevel = treeNode.getTreeLevel();
		// A package that fails canIterate is skipped together with its tasks and its whole
		// subtree, so a hidden topic hides everything beneath it. A null callback lets every
		// non-null package through.
		if (wp != null && (specWpAuthCallBack == null || specWpAuthCallBack.canIterate(wp))) {
			// Topic is a WorkPackage
			if (specWpAuthCallBack == null || specWpAuthCallBack.canAdd(wp, treeLevel)) {
				resultSpecWpList.add(wp);
			}
			boolean containsSubTask = specWpAuthCallBack == null || specWpAuthCallBack.containsSubTask();
			// Tasks are listed only for three-tier walks that were given a task map and whose
			// callback allows sub-tasks. They are looked up by the topic's work package key.
			if (isThreeTier && containsSubTask && taskBaseMapByParentKey != null) {
				// Sub Task follows if the value is true
				List<TaskBase> childTaskBaseList = taskBaseMapByParentKey.get(wp.getWorkPackageKey());
				if (childTaskBaseList != null) {
					for (TaskBase childTaskBase : childTaskBaseList) {
						// Tasks are checked at one level below their topic. Because they are added
						// before the child subtrees are walked, the order is: topic, its tasks,
						// then each child subtree depth-first.
						if (childTaskBase != null && (specWpAuthCallBack == null || specWpAuthCallBack.canIterate(childTaskBase)) && (specWpAuthCallBack == null || specWpAuthCallBack.canAdd(childTaskBase, treeLevel + 1))) {
							// TaskBase is a WorkPackage
							resultSpecWpList.add(childTaskBase);
						}
					}
				}
			}
			List<TreeNode> childNodeList = treeNode.getChildren();
			for (TreeNode childNode : childNodeList) {
				// The same list is passed down and handed back, so every level appends to a single
				// accumulator.
				resultSpecWpList = getWorkPackageDescendingChain(resultSpecWpList, childNode, taskBaseMapByParentKey, isThreeTier, specWpAuthCallBack);
			}
			return resultSpecWpList;
		}

		return resultSpecWpList;
	}

	@Override
	public List<WorkPackage> getWorkPackageDescendingChain(Project proj, User user, boolean isProjDocHolder, int startingPoint, boolean isShowArchivedTopic, boolean isShowArchivedTask, boolean containsSelf, boolean containsSubTask) throws ServerException {
		// Same result as getAllSpecWorkPackage with the same arguments.
		return getAllSpecWorkPackage(proj, user, isProjDocHolder, startingPoint, isShowArchivedTopic, isShowArchivedTask, containsSelf, containsSubTask);
	}

	@Override
	public Map<Integer, List<WorkPackage>> getWorkPackageDescendingChainMapByObjKey(final Project proj, final User user, final boolean isProjDocHolder, int limitTreeLevel, final boolean isShowArchivedTopic, final boolean isShowArchivedTask, final boolean containsSelf, final boolean containsSubTask) throws ServerException {
		Map<Integer, List<WorkPackage>> resultWpMap = new HashMap<Integer, List<WorkPackage>>();

		// Ordinary projects use their main tree and their own three-tier flag. A doc-holder
		// request or a doc-holder project switches to the doc-holding tree and always includes
		// tasks.
		boolean isThreeTier = proj.getProjBase().isThreeTier();
		TreeRoot treeRoot = proj.getTreeRoot();

		// File Holding Project
		if (isProjDocHolder || proj.getProjBase().isDocHolder()) {
			isThreeTier = true;
			treeRoot = proj.getDocHoldingTreeRoot();
		}

		List<TreeNode> treeNodeList = treeRoot.getAllNodesInOrder();

		// Get all TaskBases of the project
		Map<Integer, List<TaskBase>> taskBaseMapByParentKey = null;
		if (isThreeTier) {
			// The task map is fetched once and shared by every per-node walk below.
			taskBaseMapByParentKey = taskIF.getTaskBaseMapByParentKey(proj, 0);
		}

		// Security: is user allowed to exercise management
		final boolean canManage = projectIF.computeUserProjRole(proj, user).canManage();
		final boolean isTopicCheckAccessList = proj.getProjBase().checkTopicAccess() && !canManage;
		final boolean isTaskCheckAccessList = proj.getProjBase().checkTaskAccess() && !canManage;
		SpecWorkPackageAuthCallBack specWpAuthCallBack = new SpecWorkPackageAuthCallBack() {
			@Override
			public boolean canIterate(WorkPackage wp) {
				return isWorkPackageVisible(user, wp, isTopicCheckAccessList, isTaskCheckAccessList, isShowArchivedTopic, isShowArchivedTask, containsSubTask);
			}

			@Override
			public boolean canAdd(WorkPackage wp, int treeLevel) {
				return true;
			}

			@Override
			public boolean containsSubTask() {
				return containsSubTask;
			}
		};

		List<WorkPackage> childWpList;
		if (treeNodeList != null) {
			for (TreeNode treeNode : treeNodeList) {
				// A limitTreeLevel of zero or less makes every node a map key; otherwise only
				// nodes at exactly that level become keys.
				if (limitTreeLevel <= 0 || limitTreeLevel == treeNode.getTreeLevel()) {
					// Visibility and access check of the node
					if (isTreeNodeVisible(user, treeNode, isTopicCheckAccessList, isTaskCheckAccessList, isShowArchivedTopic, isShowArchivedTask, containsSubTask)) {
						childWpList = new ArrayList<WorkPackage>();
						// The list is stored before the removal below. The map keeps the same list
						// object, so removing from childWpList also changes the stored value.
						resultWpMap.put(treeNode.getNodeKey(), getWorkPackageDescendingChain(childWpList, treeNode, taskBaseMapByParentKey, isThreeTier, specWpAuthCallBack));
						// When the walk added the starting node, its own package is the first
						// element; dropping index 0 leaves only its descendants and their tasks.
						if (!containsSelf && childWpList.size() > 0) {
							childWpList.remove(0);
						}
					}
				}
			}
		}

		return resultWpMap;
	}

	@Override
	public Map<Integer, Integer> getTreeNodeLevelMap(TreeRoot treeRoot, TreeNode startingNode) {
		// Maps each node key to its depth relative to startingNode. For example, with a start at
		// level 3, the start maps to 0 and a descendant at level 5 maps to 2. With a null
		// startingNode the base is 0, so every node in the tree gets its absolute level.
		Map<Integer, Integer> layerMap = new HashMap<Integer, Integer>();

		if (treeRoot != null) {
			List<TreeNode> allChildTreeNodeList = new ArrayList<TreeNode>();
			int baseOrgNodeTreeLevel = 0;
			if (startingNode != null) {
				baseOrgNodeTreeLevel = startingNode.getTreeLevel();
				layerMap.put(startingNode.getNodeKey(), startingNode.getTreeLevel() - baseOrgNodeTreeLevel);
				treeRoot.getAllChildren(allChildTreeNodeList, startingNode);
			} else {
				allChildTreeNodeList = treeRoot.getAllNodesInOrder();
			}

			for (TreeNode childTreeNode : allChildTreeNodeList) {
				if (childTreeNode == null) {
					continue;
				}
				layerMap.put(childTreeNode.getNodeKey(), childTreeNode.getTreeLevel() - baseOrgNodeTreeLevel);
			}
		}

		return layerMap;
	}

	@Override
	public List<WorkPackage> getWorkPackageChain(final Project proj, final boolean isProjDocHolder, int startingPoint) {
		List<WorkPackage> resultWpList = new ArrayList<WorkPackage>();
		// Key 0 or the project's own key means the root, whose chain is empty.
		if (startingPoint == 0 || startingPoint == proj.getProjObjKey()) {
			return resultWpList;
		}

		boolean isThreeTier = proj.getProjBase().isThreeTier();
		boolean isDocBase = proj.getProjBase().isDocHolder();
		TreeRoot treeRoot = proj.getTreeRoot();
		// File Holding Project
		if (isProjDocHolder || isDocBase) {
			isThreeTier = true;
			treeRoot = proj.getDocHoldingTreeRoot();
		}
		WorkPackage extraWp = null;

		int nodeKey = startingPoint;
		if (isThreeTier) {
			// In an ordinary three-tier project the starting key may belong to a task. The chain
			// is then built from the task's parent topic, and the task itself is remembered so it
			// can be appended last.
			if (!isProjDocHolder && !isDocBase) {
				// Actually, we're going to start from the closest parent from this task, rather than using the task id.
				// If it is the task node, we're keeping that task object also.
				TaskBase extraTaskBase = proj.getTaskByTaskObjKey(startingPoint);
				if (extraTaskBase != null) {
					nodeKey = extraTaskBase.getParentObjKey();
					extraWp = extraTaskBase;
				}
			}
		}

		List<TreeNode> treeNodeChainList;
		// Any exception while building the chain is swallowed. The list then keeps whatever was
		// added before the failure, possibly nothing, plus the remembered task if there is one.
		try {
			treeNodeChainList = treeRoot.getTreeNodeChain(nodeKey);
			for (TreeNode treeNode : treeNodeChainList) {
				resultWpList.add((WorkPackage) treeNode.getValue());
			}
		} catch (Exception e) {//ignore
		}
		// The task comes after its ancestors, so the chain ends with the deepest item.
		if (extraWp != null) {
			resultWpList.add(extraWp);
		}

		return resultWpList;
	}

	@Override
	public Map<Integer, List<WorkPackage>> getAllSpecWorkPackageChainMapByObjKey(final Project proj, final boolean isProjDocHolder, final boolean containsSelf) {
		Map<Integer, List<WorkPackage>> resultWpMap = new HashMap<Integer, List<WorkPackage>>();

		List<WorkPackage> allWpList = projectIF.getAllWorkPackages(proj, isProjDocHolder);
		for (WorkPackage wp : allWpList) {
			// With containsSelf the chain starts at the package itself, which then ends its own
			// chain. Otherwise it starts at the parent, which gives only ancestors, and an empty
			// list when the parent is the project.
			resultWpMap.put(wp.getWorkPackageKey(), getWorkPackageChain(proj, isProjDocHolder, containsSelf ? wp.getWorkPackageKey() : wp.getWorkPackageParentKey()));
		}

		return resultWpMap;
	}

	@Override
	public Map<Integer, Double> getWorkPackageValueWithWeightMapByObjKey(Map<Integer, Double> resultWpValueWithWeightObjKeyMap, TreeNode treeNode, boolean isThreeTier, Map<Integer, Double> wpValueObjKeyMap, Map<Integer, List<TaskBase>> taskBaseMapByParentKey) {
		if (treeNode == null || wpValueObjKeyMap == null) {
			return resultWpValueWithWeightObjKeyMap;
		}
		// For a leaf this input value is the result. Nodes with children or tasks replace it with
		// the weighted mean computed below.
		Double spWpValueWithWeight = wpValueObjKeyMap.get(treeNode.getNodeKey());

		List<TreeNode> childNodeList = treeNode.getChildren();
		// A node with child nodes, or with tasks in a three-tier walk, ignores its own input value
		// and derives one from its children.
		if (childNodeList.size() > 0 || isThreeTier && taskBaseMapByParentKey != null && taskBaseMapByParentKey.containsKey(treeNode.getNodeKey())) {
			double spWpValueTotal = 0;
			double spWpWeightTotal = 0;

			for (TreeNode childNode : childNodeList) {
				// Children are filtered by the fixed flags passed here, which do not depend on any
				// user.
				if (!isTreeNodeVisibleWithoutAccess(childNode, false, false, true)) {
					continue;
				}
				// The child is rolled up first, so its derived value is in the map before the
				// parent reads it.
				resultWpValueWithWeightObjKeyMap = getWorkPackageValueWithWeightMapByObjKey(resultWpValueWithWeightObjKeyMap, childNode, isThreeTier, wpValueObjKeyMap, taskBaseMapByParentKey);
				// The weight comes from the child as a TopicBase in three-tier mode and as a
				// TaskBase otherwise.
				int childWeight = isThreeTier ? ((TopicBase) childNode.getValue()).getWeight() : ((TaskBase) childNode.getValue()).getWeight();
				Double childResultValue = null;
				// A child without a value adds nothing to the total, yet its weight still counts
				// below. For example, a child with value 80 and weight 2 plus a child with no
				// value and weight 1 gives 160 / 3 ≈ 53.3.
				if ((childResultValue = resultWpValueWithWeightObjKeyMap.get(childNode.getNodeKey())) != null) {
					spWpValueTotal += childResultValue * childWeight;
				}
				spWpWeightTotal += childWeight;
			}
			List<TaskBase> childTaskBaseList = null;
			if (isThreeTier && taskBaseMapByParentKey != null && (childTaskBaseList = taskBaseMapByParentKey.get(treeNode.getNodeKey())) != null) {
				for (TaskBase childTaskBase : childTaskBaseList) {
					// Archived tasks are left out of both the value total and the weight total.
					if (childTaskBase.isArchived()) {
						continue;
					}
					double childWeight = childTaskBase.getWeight();
					Double childResultValue = null;
					// Task values come straight from the input map; tasks have no roll-up of their
					// own.
					if ((childResultValue = wpValueObjKeyMap.get(childTaskBase.getTaskObjKey())) != null) {
						spWpValueTotal += childResultValue * childWeight;
					}
					spWpWeightTotal += childWeight;
				}
			}
			// Keeps the division defined. When every weight is zero, each product is zero too, so
			// the node gets 0.
			if (spWpWeightTotal == 0) {
				spWpWeightTotal = 1.0D;
			}
			spWpValueWithWeight = spWpValueTotal / spWpWeightTotal;
		}

		// A leaf missing from the input map gets no entry, rather than a zero.
		if (spWpValueWithWeight != null) {
			resultWpValueWithWeightObjKeyMap.put(treeNode.getNodeKey(), spWpValueWithWeight);
		}

		return resultWpValueWithWeightObjKeyMap;
	}

	@Override
	public Map<Integer, Double> getAllWorkPackageValueWithWeightMapByObjKey(Project proj, boolean isProjDocHolder, Map<Integer, Double> wpValueObjKeyMap) throws ServerException {
		Map<Integer, Double> resultWpValueWithWeightObjKeyMap = new HashMap<Integer, Double>();
		// A null input gives an empty result without touching the project.
		if (wpValueObjKeyMap == null) {
			return resultWpValueWithWeightObjKeyMap;
		}

		boolean isThreeTier = proj.getProjBase().isThreeTier();
		TreeRoot treeRoot = proj.getTreeRoot();

		// File Holding Project
		if (isProjDocHolder || proj.getProjBase().isDocHolder()) {
			isThreeTier = true;
			treeRoot = proj.getDocHoldingTreeRoot();
		}

		// Get all TaskBases of the project
		Map<Integer, List<TaskBase>> taskBaseMapByParentKey = null;
		if (isThreeTier) {
			taskBaseMapByParentKey = taskIF.getTaskBaseMapByParentKey(proj, 0);
		}

		// The nodes returned for 0 are treated as the project's direct children, and each one is
		// rolled up recursively.
		List<TreeNode> treeNodeList = treeRoot.getList(0);

		double spWpValueTotal = 0;
		double spWpWeightTotal = 0;

		for (TreeNode treeNode : treeNodeList) {
			if (!isTreeNodeVisibleWithoutAccess(treeNode, false, false, true)) {
				continue;
			}
			resultWpValueWithWeightObjKeyMap = getWorkPackageValueWithWeightMapByObjKey(resultWpValueWithWeightObjKeyMap, treeNode, isThreeTier, wpValueObjKeyMap, taskBaseMapByParentKey);
			int childWeight = isThreeTier ? ((TopicBase) treeNode.getValue()).getWeight() : ((TaskBase) treeNode.getValue()).getWeight();
			Double childResultValue = null;
			if ((childResultValue = resultWpValueWithWeightObjKeyMap.get(treeNode.getNodeKey())) != null) {
				spWpValueTotal += childResultValue * childWeight;
			}
			spWpWeightTotal += childWeight;
		}

		if (spWpWeightTotal == 0) {
			spWpWeightTotal = 1.0D;
		}
		// The project's own value is the weighted mean of those nodes and is stored under the
		// project key, beside the per-node entries.
		resultWpValueWithWeightObjKeyMap.put(proj.getProjObjKey(), spWpValueTotal / spWpWeightTotal);

		return resultWpValueWithWeightObjKeyMap;
	}

	@Override
	public String getTopicSummary(CtuResourceBundle rb, boolean isProjDocHolder, TopicBase topicBase) {
		String ret = "";
		if (topicBase != null) {
			ret = topicBase.getTopicSummary();
			// In doc-holder mode, a topic whose parent is the project itself shows a localized
			// label instead of its own summary. Without a resource bundle it keeps its summary.
			if (rb != null && isProjDocHolder && topicBase.getParentObjKey() == topicBase.getProjObjKey()) {
				ret = rb.getString("wm.label.project_doc_holder");
			}
		}

		return ret;
	}

	@Override
	public String getWorkPackageSummary(CtuResourceBundle rb, boolean isProjDocHolder, WorkPackage wp) {
		String ret = "";
		if (wp != null) {
			// 2: topic, 3: task
			if (wp.getWorkPackageType() == 2) {
				ret = getTopicSummary(rb, isProjDocHolder, (TopicBase) wp);
			} else if (wp.getWorkPackageType() == 3) {
				ret = taskIF.getTaskSummaryByIndexKey((TaskBase) wp);
			}
		}

		return ret;
	}

	@Override
	public Map<Integer, WorkPackage> getWorkPackageMapByObjKey(Collection<WorkPackage> wpList) {
		Map<Integer, WorkPackage> wpObjKeyMap = new HashMap<Integer, WorkPackage>();

		if (wpList != null) {
			for (WorkPackage wp : wpList) {
				if (wp != null) {
					// If two packages share a key, the later one replaces the earlier.
					wpObjKeyMap.put(wp.getWorkPackageKey(), wp);
				}
			}
		}

		return wpObjKeyMap;
	}

	@Override
	public Map<Integer, List<WorkPackage>> getWorkPackageMapByParentObjKey(Collection<WorkPackage> wpList) {
		// Every package is grouped under its parent key, with siblings kept in input order. The
		// raw commons-collections map is returned as Map<Integer, List<WorkPackage>> by unchecked
		// conversion.
		MultiValueMap wpParentKeyMap = new MultiValueMap();

		if (wpList != null) {
			for (WorkPackage wp : wpList) {
				if (wp != null) {
					wpParentKeyMap.put(wp.getWorkPackageParentKey(), wp);
				}
			}
		}

		return wpParentKeyMap;
	}

	@Override
	public Map<Integer, TopicBase> getTopicBaseMapByObjKey(Collection<TopicBase> topicBaseList) {
		Map<Integer, TopicBase> topicBaseObjKeyMap = new HashMap<Integer, TopicBase>();

		if (topicBaseList != null) {
			for (TopicBase topicBase : topicBaseList) {
				if (topicBase != null) {
					// If two topics share a key, the later one replaces the earlier.
					topicBaseObjKeyMap.put(topicBase.getTopicObjKey(), topicBase);
				}
			}
		}

		return topicBaseObjKeyMap;
	}

	@Override
	public List<TopicBase> loadScheduleActivitiesByProject(Project proj, ScheduleDraft scheduleDraft) {
		// A draft that is not current is loaded through the DAO by key. The current draft uses the
		// topics already held by the project, and a null project or draft gives an empty list.
		if (proj != null && scheduleDraft != null && !scheduleDraft.isCurrent()) {
			return loadScheduleActivitiesByProject(proj.getProjObjKey(), scheduleDraft.getDraftKey());
		} else if (proj != null && scheduleDraft != null) {
			return proj.getTopics();
		}
		return new ArrayList<TopicBase>();
	}

	@Override
	public List<TopicBase> loadScheduleActivitiesByProject(int projObjKey, int draftKey) {
		return TopicDao.loadScheduleActivitiesByProject(projObjKey, draftKey);
	}
}
