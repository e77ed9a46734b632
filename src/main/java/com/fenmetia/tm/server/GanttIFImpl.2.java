package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.GanttTaskInfo;
import com.fenmetia.framework.common.InvalidParameterServerException;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.license.LicenseKey;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.ProjCriticalPath;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.ScheduleDraft;
import com.fenmetia.tm.data.TMCalendar;
import com.fenmetia.tm.data.TMNodeInfoGantt;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.TopicBase;
import com.fenmetia.tm.data.TreeNode;
import com.fenmetia.tm.data.TreeRoot;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.UserProjRole;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class GanttIFImpl implements GanttIF {
	private static final Logger _cat = LoggerFactory.getLogger(GanttIFImpl.class.getName());

	@Autowired
	private CalendarIF calendarIF;

	@Autowired
	private ProjectIF projectIF;

	@Autowired
	private TaskFlowIF taskFlowIF;

	@Autowired
	private TaskIF taskIF;

	@Autowired
	private TopicIF topicIF;

	/**
	 * calculate gantt task status by previous status date
	 */
	@Override
	public int calculateGanttTaskStatus2(int statusDate, int previousStatusDate, int taskAS, int taskAF) {

		// Status by actual dates against the previous status date: 2 = finished on or before it, 3
		// = started on or before it, 1 = otherwise. Example: previousStatusDate 10, taskAS 5,
		// taskAF 12 gives 3, since the finish is after 10. A value of 0 means no actual date.
		if (taskAF > 0 && taskAF <= previousStatusDate) {
			// completed task:
			return 2;
		}
		// The != 0 test stops an unset start (0) from counting as on or before any status date.
		if (taskAS <= previousStatusDate && taskAS != 0) {
			// in progress:
			return 3;
		}

		return 1;
	}

	@Deprecated
	private void resetTreeList(List treeList, HashMap realUpdateTopicBaseMap) {
		if (treeList != null && treeList.size() > 0)
			for (int x = 0; x < treeList.size(); x++) {
				TMNodeInfoGantt gantt = (TMNodeInfoGantt) treeList.get(x);
				// The map is keyed by the topic key as a String, so the lookup must use "" + key;
				// an Integer key would never match.
				if (gantt.getTopic() != null && realUpdateTopicBaseMap.keySet().contains("" + gantt.getTopic().getTopicObjKey())) {
					TopicBase updateTopic = (TopicBase) realUpdateTopicBaseMap.get("" + gantt.getTopic().getTopicObjKey());
					TMNodeInfoGantt newOne = new TMNodeInfoGantt(gantt.getNodeID(), gantt.getTitle(), gantt.getNodeObjKey(), gantt.getIndent(), gantt.getObjType(), updateTopic);
					// Remove and add at the same index leave the size unchanged, so the index loop
					// stays valid.
					treeList.remove(x);
					treeList.add(x, newOne);
				}
			}

	}

	/**
	 * Show3Tiers Complete Tree List
	 */
	@Override
	@Deprecated
	public List<TMNodeInfoGantt> show3TiersCompleteTreeList(Company company, ProjectPath pp, User user,
			Map<String, String> numberToTaskKeyMap, Map<String, String> taskKeyToNumberMap, Map<String, TaskBase> taskKeyToTaskBaseMap,
			Map<String, Object> projectGanttInfo, ScheduleDraft scheduleDraft, List<Integer> unauthorizedObjKeyList) throws ServerException {
		TreeRoot treeRoot = pp.getProject().getTreeRoot();
		boolean useWorkingDay = pp.getProject().getProjBase().useWorkingDay();
		_cat.debug("enter GanttIFImpl 1");
		// Get HoliDay List
		List TMCalendarList = calendarIF.getTMCalendarList(company.getCompanyKey(), pp.getProjObjKey());

		TreeMap topicByTierMap = new TreeMap();
		HashMap keyToTopicBaseMap = new HashMap();
		HashMap realUpdateTopicBaseMap = new HashMap();

		List treeList = new LinkedList();

		List baseTopics = treeRoot.getList(0);

		Map allSerialNumberMap = pp.getProject().getWbsCodeMap();

		boolean atleastHasOneTask = false;

		Project proj = pp.getProject();
		ProjectBase projBase = proj.getProjBase();

		HashMap scheduleActivitiesTable = new HashMap();

		// Schedule activities are put into the project's task order; activities missing from
		// getTasks() are dropped.
		List scheduleActivList = taskIF.loadScheduleActivitiesByProject(company, proj.getProjObjKey(), scheduleDraft);

		HashMap scheduleActivMap = new HashMap();
		for (TaskBase taskBase : (List<TaskBase>) scheduleActivList) {
			scheduleActivMap.put(taskBase.getTaskObjKey(), taskBase);
		}

		List beautyTaskList = pp.getProject().getTasks();
		List sortedScheduleActivList = new LinkedList();
		for (TaskBase bt : (List<TaskBase>) beautyTaskList) {
			int btKey = bt.getTaskObjKey();
			if (scheduleActivMap.containsKey(btKey)) {
				sortedScheduleActivList.add((TaskBase) scheduleActivMap.get(btKey));
			}
		}
		scheduleActivList = sortedScheduleActivList;

		// group activities by parent
		for (TaskBase taskBase : (List<TaskBase>) scheduleActivList) {
			List taskBaseList = new LinkedList();
			int parentObjKey = taskBase.getParentObjKey();
			if (scheduleActivitiesTable.containsKey(parentObjKey)) {
				taskBaseList = (List) scheduleActivitiesTable.get(parentObjKey);
			}
			taskBaseList.add(taskBase);

			scheduleActivitiesTable.put(parentObjKey, taskBaseList);
		}

		Iterator treeNodeIT = baseTopics.iterator();
		while (treeNodeIT.hasNext()) {
			TopicBase tmpTopic = (TopicBase) ((TreeNode) treeNodeIT.next()).getValue();
			// An archived base topic is skipped together with its whole subtree.
			if (tmpTopic.isArchived()) {
				continue;
			}
			// The list grows during traversal, so a parent must be visited before its children for
			// inheritance to work. Unauthorized topics still get gantt nodes; they are only
			// recorded here.
			if (unauthorizedObjKeyList.contains(tmpTopic.getParentObjKey())) {
				// add as unauthorized
				unauthorizedObjKeyList.add(tmpTopic.getTopicObjKey());
			} else if (projBase.checkTopicAccess() && !pp.canManage() && !tmpTopic.inAccessList(user)) {
				boolean canShow = false;
				canShow = topicIF.canShowTopicByLoginUserIsOrgSupervisor(proj.getProjTeam(), company.getCompanyKey(), tmpTopic, user);
				if (!canShow) {
					// add as unauthorized
					unauthorizedObjKeyList.add(tmpTopic.getTopicObjKey());
				}
			}
			// Start at indent 1, avoid no topic, and use target type 3 so gantt nodes are built.
			getTargetListToMoveTo(company, tmpTopic, "1", treeList, "", user, pp, null,
					allSerialNumberMap, 3, scheduleDraft, scheduleActivitiesTable, treeRoot,
					unauthorizedObjKeyList);
		}

		Iterator nigIT = treeList.iterator();
		while (nigIT.hasNext()) {
			TMNodeInfoGantt tmNode = (TMNodeInfoGantt) nigIT.next();
			if (tmNode.isTask()) {
				atleastHasOneTask = true;
				break;
			}
		}

		// Markup runs only when both number maps are given; otherwise topicByTierMap and
		// keyToTopicBaseMap stay empty and the sub-topic schedule step is skipped.
		if (numberToTaskKeyMap != null && taskKeyToNumberMap != null) {
			markupDatas(company, projBase, treeList, treeRoot, numberToTaskKeyMap, taskKeyToNumberMap, topicByTierMap, keyToTopicBaseMap,
					taskKeyToTaskBaseMap, scheduleDraft);
		}

		if (topicByTierMap.size() > 0) {
			setScheduleForSubTopics(treeRoot, TMCalendarList, topicByTierMap, keyToTopicBaseMap, realUpdateTopicBaseMap, useWorkingDay);
		}

		// Must run after setScheduleForSubTopics, which fills realUpdateTopicBaseMap.
		resetTreeList(treeList, realUpdateTopicBaseMap);

		// With no task node the list comes back empty, but projectGanttInfo is still filled.
		if (!atleastHasOneTask) {
			treeList.clear();
		}

		// Project Dates Info
		List projSubList = new LinkedList();

		Iterator it = baseTopics.iterator();
		while (it.hasNext()) {
			TreeNode tn = (TreeNode) it.next();
			// keyToTopicBaseMap is keyed by the String form of the node key and filled only by
			// markupDatas.
			if (keyToTopicBaseMap.get("" + tn.getNodeKey()) != null) {
				projSubList.add((TopicBase) keyToTopicBaseMap.get("" + tn.getNodeKey()));
			}
		}

		makeProjectGanttInfo(company, projectGanttInfo, proj, projSubList, TMCalendarList, useWorkingDay, scheduleDraft);
		return treeList;
	}

	/**
	 * Show2Tiers Complete Tree List
	 *
	 * @param user
	 */
	@Override
	@Deprecated
	public List<TMNodeInfoGantt> show2TiersCompleteTreeList(Company company, Project proj, User user, Map<String, String> numberToTaskKeyMap,
			Map<String, String> taskKeyToNumberMap, Map<String, TaskBase> taskKeyToTaskBaseMap, Map<String, Object> projectGanttInfo,
			ScheduleDraft scheduleDraft, List<Integer> unauthorizedObjKeyList) throws ServerException {
		ProjectBase projBase = proj.getProjBase();

		TreeRoot treeRoot = proj.getTreeRoot();
		boolean useWorkingDay = proj.getProjBase().useWorkingDay();
		_cat.debug("enter GanttIFImpl 2");
		// Get HoliDay List
		List TMCalendarList = calendarIF.getTMCalendarList(company.getCompanyKey(), proj.getProjObjKey());

		TreeMap topicByTierMap = new TreeMap();
		HashMap keyToTopicBaseMap = new HashMap();
		HashMap realUpdateTopicBaseMap = new HashMap();

		List treeList = new LinkedList();

		// Build gantt nodes for the two-tier project
		makeTMNodeGanttFor2TierProj(company, user, proj, treeList, scheduleDraft, treeRoot, unauthorizedObjKeyList);

		if (numberToTaskKeyMap != null && taskKeyToNumberMap != null) {
			markupDatas(company, projBase, treeList, treeRoot, numberToTaskKeyMap, taskKeyToNumberMap, topicByTierMap, keyToTopicBaseMap,
					taskKeyToTaskBaseMap, scheduleDraft);
		}

		if (topicByTierMap.size() > 0) {
			setScheduleForSubTopics(treeRoot, TMCalendarList, topicByTierMap, keyToTopicBaseMap, realUpdateTopicBaseMap, useWorkingDay);
		}

		resetTreeList(treeList, realUpdateTopicBaseMap);

		// Project Dates Info

		List projSubList = new LinkedList();

		// projSubList is read only for three-tier projects; otherwise dates come from the
		// project's schedule activities.
		makeProjectGanttInfo(company, projectGanttInfo, proj, projSubList, TMCalendarList, useWorkingDay, scheduleDraft);

		return treeList;
	}

	/**
	 * make Project Gantt Info
	 *
	 * @param company
	 * @param projectGanttInfo
	 * @param proj
	 * @param projSubList
	 * @param TMCalendarList
	 * @param useWorkingDay
	 * @param scheduleDraft
	 * @throws ServerException
	 */
	@Override
	@Deprecated
	public void makeProjectGanttInfo(Company company, Map<String, Object> projectGanttInfo, Project proj, List<TopicBase> projSubList,
			List<TMCalendar> TMCalendarList, boolean useWorkingDay, ScheduleDraft scheduleDraft) throws ServerException {
		ProjectBase projBase = proj.getProjBase();
		CtuDate estBeginDate = new CtuDate();
		CtuDate estEndDate = new CtuDate();
		int estDays = 0;

		CtuDate beginDate = new CtuDate();
		CtuDate endDate = new CtuDate();
		int days = 0;

		if (projBase.isThreeTier()) {
			Iterator ite = projSubList.iterator();
			while (ite.hasNext()) {
				TopicBase tb = (TopicBase) ite.next();
				if (tb.isArchived()) {
					continue;
				}
				// A YYYYMMDD of 0 counts as not yet set, so the first dated entry is taken and
				// later ones only if earlier. Archived entries never count.
				if (tb.getEstBeginDate() != null && (tb.getEstBeginDate().isOlder(estBeginDate) || estBeginDate.getYYYYMMDD() == 0)) {
					estBeginDate = tb.getEstBeginDate();
				}
				// Keeps the latest end date seen.
				if (tb.getEstEndDate() != null && estEndDate.isOlder(tb.getEstEndDate())) {
					estEndDate = tb.getEstEndDate();
				}

				if (tb.getBeginDate() != null && (tb.getBeginDate().isOlder(beginDate) || beginDate.getYYYYMMDD() == 0)) {
					beginDate = tb.getBeginDate();
				}
				if (tb.getEndDate() != null && endDate.isOlder(tb.getEndDate())) {
					endDate = tb.getEndDate();
				}
			}

		} else {
			List projTaskList = taskIF.loadScheduleActivities(company, projBase.getProjObjKey(), projBase.getProjObjKey(), scheduleDraft);
			Iterator ite = projTaskList.iterator();

			while (ite.hasNext()) {
				TaskBase tb = (TaskBase) ite.next();
				if (tb.isArchived()) {
					continue;
				}
				if (tb.getEstBeginDate() != null && (tb.getEstBeginDate().isOlder(estBeginDate) || estBeginDate.getYYYYMMDD() == 0)) {
					estBeginDate = tb.getEstBeginDate();
				}
				if (tb.getEstEndDate() != null && estEndDate.isOlder(tb.getEstEndDate())) {
					estEndDate = tb.getEstEndDate();
				}

				if (tb.getBeginDate() != null && (tb.getBeginDate().isOlder(beginDate) || beginDate.getYYYYMMDD() == 0)) {
					beginDate = tb.getBeginDate();
				}
				if (tb.getEndDate() != null && endDate.isOlder(tb.getEndDate())) {
					endDate = tb.getEndDate();
				}
			}
		}

		// Day counts stay 0 unless both ends of the range were found.
		if (!estBeginDate.isEmpty() && !estEndDate.isEmpty()) {
			estDays = calendarIF.computeWorkingDays(TMCalendarList, estBeginDate, estEndDate, useWorkingDay);
		}
		if (beginDate.getYYYYMMDD() != 0 && endDate.getYYYYMMDD() != 0) {
			days = calendarIF.computeWorkingDays(TMCalendarList, beginDate, endDate, useWorkingDay);
		}

		// add GanttTaskInfo
		GanttTaskInfo ganttInfo = new GanttTaskInfo();
		ganttInfo.setBeginDate(estBeginDate.toString());
		if (estEndDate != null) {
			ganttInfo.setEndDate(estEndDate.toString());
		} else {
			ganttInfo.setEndDate("");
		}

		if (estEndDate != null) {
			// Duration counts both ends, so the same begin and end day gives 1.
			ganttInfo.setDuration(estBeginDate.daysBetween(estEndDate) + 1);
		}
		ganttInfo.setBeginDateG2(beginDate.toString());
		if (endDate != null) {
			ganttInfo.setEndDateG2(endDate.toString());
		} else {
			ganttInfo.setEndDateG2("");
		}

		if (endDate != null) {
			ganttInfo.setDurationG2(endDate.daysBetween(beginDate) + 1);
		}

		projectGanttInfo.put("projBase", projBase);
		projectGanttInfo.put("estBeginDate", estBeginDate);
		projectGanttInfo.put("estEndDate", estEndDate);
		projectGanttInfo.put("estDays", estDays);
		projectGanttInfo.put("beginDate", beginDate);
		projectGanttInfo.put("endDate", endDate);
		projectGanttInfo.put("days", days);

		projectGanttInfo.put("ganttInfo", ganttInfo);

	}

	/**
	 * getTargetListToMoveTo
	 *
	 * @param company
	 * @param topicBase
	 * @param topicSummaryStr
	 * @param showTreeList
	 * @param avoidSelfTopic
	 * @param user
	 * @param pp
	 * @param _licenseKey
	 * @param allSerialNumberMap
	 * @param target_type
	 * @param scheduleDraft
	 * @param scheduleActivitiesTable
	 * @param treeRoot
	 * @param unauthorizedObjKeyList
	 * @throws ServerException
	 */
	@Override
	@Deprecated
	public void getTargetListToMoveTo(Company company, TopicBase topicBase, String topicSummaryStr, List showTreeList, String avoidSelfTopic,
			User user, ProjectPath pp, LicenseKey _licenseKey, Map<Integer, String> allSerialNumberMap, int target_type,
			ScheduleDraft scheduleDraft, Map<Integer, List<TaskBase>> scheduleActivitiesTable, TreeRoot treeRoot,
			List<Integer> unauthorizedObjKeyList) throws ServerException {
		ProjectBase projBase = pp.getProject().getProjBase();

		List tasks = new LinkedList();
		List subTopicsList = new LinkedList();
		if (scheduleActivitiesTable.containsKey(topicBase.getTopicObjKey())) {
			tasks = scheduleActivitiesTable.get(topicBase.getTopicObjKey());
		}

		// Children are read from the tree before topicBase is replaced by its schedule work
		// package below.
		TreeNode treeNode = treeRoot.getTreeNode(topicBase.getTopicObjKey());

		subTopicsList = treeNode.getChildrenValues();
		topicBase = topicIF.getScheduleWorkPackage(company, pp.getProject().getProjBase(), topicBase, scheduleDraft, scheduleActivitiesTable);

		// topicSummaryStr must hold an integer; it is the node's indent, and children get it plus
		// one.
		if (target_type == 3) {
			// topic :
			TMNodeInfoGantt tmNode = new TMNodeInfoGantt(allSerialNumberMap.get(topicBase.getTopicObjKey()), topicBase.getTopicSummary(),
					topicBase.getTopicObjKey(), Integer.parseInt(topicSummaryStr), 2, topicBase);
			topicSummaryStr = String.valueOf(Integer.parseInt(topicSummaryStr) + 1);
			showTreeList.add(tmNode);
		} else {
			// Other target types add a list of [summary, key as String, indent, topicBase] instead
			// of a gantt node.
			List keyValue = new LinkedList();
			keyValue.add(topicBase.getTopicSummary());
			keyValue.add(String.valueOf(topicBase.getTopicObjKey()));
			keyValue.add(topicSummaryStr);
			keyValue.add(topicBase);

			topicSummaryStr = String.valueOf(Integer.parseInt(topicSummaryStr) + 1);

			if (target_type == 0) {
				showTreeList.add(keyValue);
			} else if (target_type == 1) {
				showTreeList.add(keyValue);
			} else if (target_type == 2) {
				showTreeList.add(keyValue);
			} else {
				// An unknown target type only logs; the subtree is still walked.
				_cat.info("~accident~ input targetType is not exist! targetType:" + target_type);
			}

		}

		List avoidSelfTopicList = new LinkedList();
		boolean multiTopic = false;
		// avoidSelfTopic holds either comma-separated keys, a single key, or "" for none. A single
		// value without a comma must parse as an integer.
		if (avoidSelfTopic.indexOf(',') != -1) {
			avoidSelfTopicList = CtuUtil.makeTokens(avoidSelfTopic, ",");
			multiTopic = true;
		}

		if (subTopicsList != null && subTopicsList.size() > 0) {
			Iterator ite = subTopicsList.iterator();
			while (ite.hasNext()) {
				TopicBase subOneTopic = (TopicBase) ite.next();

				// A child without access (when access is checked and the user cannot manage) or an
				// archived child is skipped with its whole subtree, with no supervisor fallback.
				if ((pp.getProject().getProjBase().checkTopicAccess() && !pp.canManage() && !subOneTopic.inAccessList(user))
						|| subOneTopic.isArchived()) {
					continue;
				}

				if (avoidSelfTopic.length() == 0) {
					getTargetListToMoveTo(company, subOneTopic, topicSummaryStr, showTreeList, "", user, pp, _licenseKey, allSerialNumberMap,
							target_type, scheduleDraft, scheduleActivitiesTable, treeRoot, unauthorizedObjKeyList);
				} else if (multiTopic) {
					// The token list holds Strings, hence the "" + key.
					if (avoidSelfTopicList.contains("" + subOneTopic.getTopicObjKey())) {
						continue;
					}
					getTargetListToMoveTo(company, subOneTopic, topicSummaryStr, showTreeList, avoidSelfTopic, user, pp, _licenseKey,
							allSerialNumberMap, target_type, scheduleDraft, scheduleActivitiesTable, treeRoot, unauthorizedObjKeyList);
				} else {
					int avoidTopicKey = Integer.parseInt(avoidSelfTopic);
					if (subOneTopic.getTopicObjKey() == avoidTopicKey) {
						continue;
					}
					getTargetListToMoveTo(company, subOneTopic, topicSummaryStr, showTreeList, avoidSelfTopic, user, pp, _licenseKey,
							allSerialNumberMap, target_type, scheduleDraft, scheduleActivitiesTable, treeRoot, unauthorizedObjKeyList);
				}
			}
		}

		Iterator it = null;
		// For a draft that is not the latest baseline, tasks are read again from the table using
		// the work package's key. Otherwise the list taken before the replacement is used.
		if (scheduleDraft != null && !scheduleDraft.isTheLatestBaselineVersion()) {
			List valueList = new LinkedList();
			int topicObjKey = topicBase.getTopicObjKey();
			if (scheduleActivitiesTable.containsKey(topicObjKey)) {
				valueList = scheduleActivitiesTable.get(topicObjKey);
			}
			it = valueList.iterator();
		} else {
			it = tasks.iterator();
		}

		// Tasks are added after the whole sub-topic subtree, one indent deeper than this topic.
		while (it.hasNext()) {
			TaskBase tmpTask = (TaskBase) it.next();
			if (tmpTask.isArchived()) {
				continue;
			}

			// Unauthorized tasks are still added as nodes; they are only recorded in the list.
			if (unauthorizedObjKeyList.contains(tmpTask.getParentObjKey())) {
				// add as unauthorized
				unauthorizedObjKeyList.add(tmpTask.getTaskObjKey());
			} else if (projBase.checkTaskAccess() && !pp.canManage() && !tmpTask.inAccessList(user)) {
				boolean canShow = taskIF.canShowTaskByLoingUserisOrgSupervisor(pp.getProject().getProjTeam(), company.getCompanyKey(), tmpTask,
						user);
				if (!canShow) {
					// add as unauthorized
					unauthorizedObjKeyList.add(tmpTask.getTaskObjKey());
				}
			}
			String name = tmpTask.getName();
			if (target_type == 3) { // task :
				TMNodeInfoGantt tmNode = new TMNodeInfoGantt(allSerialNumberMap.get(tmpTask.getTaskObjKey()), name, tmpTask.getTaskObjKey(),
						Integer.parseInt(topicSummaryStr), 3, tmpTask);
				showTreeList.add(tmNode);
			}
		}
	}

	/**
	 * getByToBeCanGanttBrowseProject
	 *
	 * @param company
	 * @param user
	 * @param projObjKey
	 * @param version
	 * @return
	 * @throws ServerException
	 */
	@Override
	public Project getByToBeCanGanttBrowseProject(Company company, User user, int projObjKey, int version) throws ServerException {
		// A negative version is passed as null.
		Project proj = projectIF.getProject(company, projObjKey, version >= 0 ? Integer.valueOf(version) : null);

		if (proj != null) {
			UserProjRole upr = projectIF.computeUserProjRole(proj, user);
			// Browse rights come first; failing that, being in charge of the object in the current
			// schedule draft also grants access.
			if (upr.canBrowse()) {
				return proj;
			}
			ScheduleDraft scheduleDraft = taskIF.getCurrentScheduleDraft(company.getCompanyKey(), projObjKey);
			boolean isInCharge = taskFlowIF.isInChargeOfTheObject(proj, user, scheduleDraft, false);
			if (isInCharge) {
				return proj;
			}
		}

		// Thrown both when the project is not found and when the user has neither right.
		throw new InvalidParameterServerException(
				"getByToBeCanGanttBrowseProjectPath Failed: projObjKey:" + projObjKey + ", userKey=" + user.getUserKey() + ", version:" + version);

	}

	/**
	 * set Critical Path
	 *
	 * @param company
	 * @param proj
	 * @param scheduleDraft
	 * @return
	 * @throws ServerException
	 */
	@Override
	public ProjCriticalPath setCriticalPath(Company company, Project proj, ScheduleDraft scheduleDraft) throws ServerException {
		ProjCriticalPath pc = null;
		// Longest-path marking loads the path for the draft; max-float marking works from the
		// project alone. With neither setting, null is returned.
		if (proj.getProjBase().isCPMarkedByLongestPath()) {
			pc = projectIF.getProjCriticalPathByScheduleDraft(null, company, proj, scheduleDraft);
			setTaskToCriticalPath(proj, pc);
		} else if (proj.getProjBase().isCPMarkedByMaxFloat()) {
			pc = setTaskToCriticalTask(proj);
		}

		return pc;
	}

	/**
	 * set Critical Path
	 *
	 * @param company
	 * @param proj
	 * @param draftKey
	 * @return
	 * @throws ServerException
	 */
	@Override
	public ProjCriticalPath setCriticalPath(Company company, Project proj, int draftKey) throws ServerException {
		ScheduleDraft scheduleDraft = taskIF.getScheduleDraft(company.getCompanyKey(), proj.getProjObjKey(), draftKey, true);

		return setCriticalPath(company, proj, scheduleDraft);
	}

	/**
	 * set Critical Path
	 */
	@Override
	public ProjCriticalPath setCriticalPath(Company company, Project proj) throws ServerException {
		ScheduleDraft scheduleDraft = taskIF.getCurrentScheduleDraft(company.getCompanyKey(), proj.getProjObjKey());

		return setCriticalPath(company, proj, scheduleDraft);
	}
}
