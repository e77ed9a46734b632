package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.Literal;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.Resource;
import com.fenmetia.tm.data.ResourceUsage;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.TimeCode;
import com.fenmetia.tm.data.TimeReport;
import com.fenmetia.tm.data.TopicBase;
import com.fenmetia.tm.data.TreeNode;
import com.fenmetia.tm.data.TreeRoot;
import com.fenmetia.tm.data.User;
import java.text.ParseException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ResourceReportIFImpl implements ResourceReportIF {
	private final Logger log = LoggerFactory.getLogger(this.getClass());

	@Autowired
	private ResourceIF resourceIF;

	@Autowired
	private TaskIF taskIF;

	@Override
	public List<TimeReport> getTimeReportsByProjKeys(int companyKey,
			List<String> projKeys, FormSetting fs, CtuDate reportBeginDate,
			CtuDate reportEndDate) throws ServerException {

		List timeCodes = this.resourceIF.getAllTimeCodes(companyKey);
		String rangeType = fs.getValue("range_type");
		HashMap projKeyToTimeCodeKey = new HashMap();

		for (Iterator it = timeCodes.iterator(); it.hasNext();) {
			TimeCode timeCode = (TimeCode) it.next();
			int projObjKey = timeCode.getProjObjKey();
			int timecodeKey = timeCode.getTimecodeKey();
			// A project key of 0 marks a time code tied to no project, so it is skipped. When two
			// time codes share a project, the later one in the list wins the map entry.
			if (projObjKey != 0) {
				projKeyToTimeCodeKey.put(Integer.toString(projObjKey),
						Integer.toString(timecodeKey));
			}
		}

		CtuDate beginDate = new CtuDate();
		CtuDate endDate = new CtuDate();
		// On a parse failure only a warning is logged, and the query below still uses whatever
		// beginDate and endDate hold.
		try {

			setBeginAndEndDateFromDateRangeType(fs, beginDate, endDate);

			// For "all", the caller's report dates are left unchanged here; formatReportDateRange
			// sets them from the data instead.
			if (!rangeType.equals("all")) {
				reportBeginDate.setDate(beginDate.getYYYYMMDD());
				reportEndDate.setDate(endDate.getYYYYMMDD());
			}

		} catch (ParseException e) {
			this.log.warn("~accident~ parse date failed! :", e);
		}

		StringBuilder timeCodeKeys = new StringBuilder();

		Iterator it = projKeys.iterator();
		while (it.hasNext()) {
			String projKey = (String) it.next();
			// Projects without a time code are logged and left out of the key list instead of
			// failing the whole report.
			if (!projKeyToTimeCodeKey.containsKey(projKey)) {
				log.warn("timeCodeKey of project not exist , projKey:" + projKey);
				continue;
			}
			String timeCodeKey = (String) projKeyToTimeCodeKey.get(projKey);
			// Keys are joined with commas for the IN clause. For example, time codes 12 and 15
			// give "12,15".
			if (timeCodeKeys.length() > 0) {
				timeCodeKeys.append(",");
			}
			timeCodeKeys.append(timeCodeKey);
		}

		// Both bounds are inclusive and compared as yyyymmdd integers. A project list with no
		// mapped time code gives an empty IN list.
		List match = findTimeReports(
				companyKey,
				new Literal("AND s.timecode_key IN ("
						+ timeCodeKeys.toString() + ")"
						+ " AND s.report_day>=" + beginDate.getYYYYMMDD()
						+ " AND s.report_day<=" + endDate.getYYYYMMDD()));

		return match;
	}

	/**
	 * Computes the earliest and latest day over the lists chosen in display_item. It writes them
	 * into the report dates only for range_type "all".
	 */
	@Override
	public void formatReportDateRange(FormSetting fs,
			List<ResourceUsage> allEstResUsageList,
			List<ResourceUsage> allResResUsageList,
			List<TimeReport> allTimeReportList, CtuDate reportBeginDate,
			CtuDate reportEndDate) {
		int minDate = 0;
		int maxDate = 0;

		String rangeType = fs.getValue("range_type");

		// display_item is matched by substring, so one value naming several items runs several of
		// the loops below. All loops share minDate and maxDate, so the range spans every displayed
		// kind.
		if (fs.getValue("display_item").indexOf("estimate") != -1) {
			for (ResourceUsage resourceUsage : allEstResUsageList) {
				// A value of 0 means unset, so the first entry is always taken. After that only
				// positive days can lower the minimum or raise the maximum. For example, days 5,
				// 3, 8 give min 3 and max 8. With no entries both stay 0.
				if (minDate == 0
						|| (minDate > resourceUsage.getBookedOn() && resourceUsage
								.getBookedOn() > 0)) {
					minDate = resourceUsage.getBookedOn();
				}
				if (maxDate == 0
						|| (maxDate < resourceUsage.getBookedOn() && resourceUsage
								.getBookedOn() > 0)) {
					maxDate = resourceUsage.getBookedOn();
				}
			}
		}

		if (fs.getValue("display_item").indexOf("reserve") != -1) {
			for (ResourceUsage resourceUsage : allResResUsageList) {
				if (minDate == 0
						|| (minDate > resourceUsage.getBookedOn() && resourceUsage
								.getBookedOn() > 0)) {
					minDate = resourceUsage.getBookedOn();
				}
				if (maxDate == 0
						|| (maxDate < resourceUsage.getBookedOn() && resourceUsage
								.getBookedOn() > 0)) {
					maxDate = resourceUsage.getBookedOn();
				}
			}
		}

		if (fs.getValue("display_item").indexOf("actual") != -1) {
			for (TimeReport timeReport : allTimeReportList) {
				if (minDate == 0
						|| (minDate > timeReport.getReportDay() && timeReport
								.getReportDay() > 0)) {
					minDate = timeReport.getReportDay();
				}
				if (maxDate == 0
						|| (maxDate < timeReport.getReportDay() && timeReport
								.getReportDay() > 0)) {
					maxDate = timeReport.getReportDay();
				}
			}
		}

		// Otherwise the computed range is dropped and the report dates keep the values set from
		// the form.
		if (rangeType.equals("all")) {
			reportBeginDate.setDate(minDate);
			reportEndDate.setDate(maxDate);
		}

	}

	/************************************************************************************************************************
	 * Get the resource utilization data that meets the conditions
	 * (filter the data according to the specified work task resources and summary topics)
	 *
	 * @param company
	 * @param usageList
	 * @param userKeys
	 * @param topicKeys
	 * @param project
	 * @param resourceKeyToResourceMap
	 * @throws ServerException
	 ************************************************************************************************************************/
	private void filterResourceUsageByUserKeysAndTopicKeys(Company company,
			List usageList, List userKeys, List topicKeys, Project project,
			HashMap resourceKeyToResourceMap) throws ServerException {

		TreeRoot treeRoot = project.getTreeRoot();
		// An empty topic selection means every topic in the tree counts as selected.
		boolean selectZeroTopic = topicKeys.size() == 0; // is select 0 topic

		Iterator it = null;
		Iterator ite = null;

		List userResourceList = this.resourceIF.getHumanResourcesByUserKeys(
				company.getCompanyKey(), userKeys, false);

		List resKeyList = new LinkedList();
		List unArchivedTaskKeyList = new LinkedList();

		for (it = userResourceList.iterator(); it.hasNext();) {
			Resource resource = (Resource) it.next();
			resKeyList.add("" + resource.getResObjKey());
			// resourceKeyToResourceMap is an output for the caller, keyed by the resource key as a
			// string.
			resourceKeyToResourceMap.put("" + resource.getResObjKey(), resource);
		}

		HashMap taskKeyToTopicKeyMap = new HashMap();
		List containsTkeyList = new LinkedList();

		if (selectZeroTopic) {
			List allTopicList = treeRoot.getAllNodesInOrder();
			for (ite = allTopicList.iterator(); ite.hasNext();) {
				TreeNode subNode = (TreeNode) ite.next();
				TopicBase subTopic = (TopicBase) subNode.getValue();
				containsTkeyList.add("" + subTopic.getTopicObjKey());
			}

		} else {
			for (it = topicKeys.iterator(); it.hasNext();) {
				// Each selected topic brings in its whole subtree. Overlapping selections add
				// repeated keys, which do no harm because the list is only used for contains
				// checks.
				int topicKey = (Integer.parseInt((String) it.next()));
				TreeNode treeNode = treeRoot.getTreeNode(topicKey);

				List allSubTopicList = new LinkedList();
				allSubTopicList.add(treeNode);
				treeRoot.getAllChildren(allSubTopicList, treeNode);
				for (ite = allSubTopicList.iterator(); ite.hasNext();) {
					TreeNode subNode = (TreeNode) ite.next();
					TopicBase subTopic = (TopicBase) subNode.getValue();
					containsTkeyList.add("" + subTopic.getTopicObjKey());
				}
			}
		}

		// load the task entities referenced by the usage list
		Set taskKeyList = new HashSet();
		// The usage's root object key is used as a task key. The set keeps each task loaded once.
		for (it = usageList.iterator(); it.hasNext();) {
			ResourceUsage resUsage = (ResourceUsage) it.next();

			taskKeyList.add(resUsage.getRootObjKey());
		}

		List allTaskList = this.taskIF.loadTasksByTaskKeys(
				company.getCompanyKey(), taskKeyList);
		for (it = allTaskList.iterator(); it.hasNext();) {
			TaskBase taskBase = (TaskBase) it.next();

			taskKeyToTopicKeyMap.put("" + taskBase.getTaskObjKey(), ""
					+ taskBase.getParentObjKey());

			// Archived tasks never enter this list, so their usages are removed below.
			if (!unArchivedTaskKeyList.contains("" + taskBase.getTaskObjKey())
					&& !taskBase.isArchived()) {
				unArchivedTaskKeyList.add("" + taskBase.getTaskObjKey());
			}
		}

		boolean isToBeRemove = true;
		String parentTopicKeyOfResourceTask = "";

		for (it = usageList.iterator(); it.hasNext();) {
			ResourceUsage resUsage = (ResourceUsage) it.next();

			parentTopicKeyOfResourceTask = (String) taskKeyToTopicKeyMap.get(""
					+ resUsage.getRootObjKey());

			// A usage is dropped if its resource is not one of the users' human resources, or if
			// its task is archived or was not loaded. In three-tier projects it is also dropped if
			// the task's parent topic is outside the selection; two-tier projects skip the topic
			// check. The caller's usageList is changed in place.
			isToBeRemove = !resKeyList.contains("" + resUsage.getResObjKey())
					|| (project.getProjBase().isThreeTier() && !containsTkeyList
							.contains(parentTopicKeyOfResourceTask))
					|| !unArchivedTaskKeyList.contains(""
							+ resUsage.getRootObjKey());
			if (isToBeRemove) {

				it.remove();

			}
		}
	}

	/************************************************************************************************************************
	 * Generate user and money data for project resource details
	 *
	 * @param allResResUsageList
	 * @param resourceToMoneyMap
	 * @param dailyDetailMap
	 * @param reportBeginDate
	 * @param reportEndDate
	 * @param mapUsers
	 ************************************************************************************************************************/
	private void parseToProjectTierReport(List allResResUsageList,
			TreeMap resourceToMoneyMap, HashMap dailyDetailMap,
			CtuDate reportBeginDate, CtuDate reportEndDate, HashMap mapUsers) {
		int minDate = 0;
		int maxDate = 0;
		for (Iterator it = allResResUsageList.iterator(); it.hasNext();) {
			ResourceUsage resUsage = (ResourceUsage) it.next();

			// The group key is "name_key", so resources with the same name stay apart, and the
			// TreeMap sorts groups by it. User types 7 and 8 use the user name; other users take
			// formatedResName.
			String keyStr = resUsage.getResName() + "_"
					+ resUsage.getResObjKey();

			String strResKey = Integer.toString(resUsage.getResObjKey());
			User user = (User) mapUsers.get(strResKey);
			if (user != null) {
				int nUserType = user.getUserType();
				if (nUserType == 7 || nUserType == 8) {
					keyStr = user.getUserName() + "_" + resUsage.getResObjKey();
				} else {
					keyStr = formatedResName(user, resUsage.getResObjKey());
				}
			}

			if (minDate == 0
					|| (minDate > resUsage.getBookedOn() && resUsage
							.getBookedOn() > 0)) {
				minDate = resUsage.getBookedOn();
			}
			if (maxDate == 0
					|| (maxDate < resUsage.getBookedOn() && resUsage
							.getBookedOn() > 0)) {
				maxDate = resUsage.getBookedOn();
			}

			// saveList layout: resource name, then the sl name if an sl key is set, otherwise the
			// rc name, then regular time, regular money, overtime and overtime money. The list is
			// rebuilt with running sums, for example 2.0 + 1.5 regular hours gives 3.5. The two
			// labels come from the latest usage.
			if (resourceToMoneyMap.containsKey(keyStr)) {
				List saveList = (List) resourceToMoneyMap.get("" + keyStr);
				Float regularTime = (Float) saveList.get(2);
				Float regularMoney = (Float) saveList.get(3);
				Float overTime = (Float) saveList.get(4);
				Float overMoney = (Float) saveList.get(5);

				saveList.clear();
				saveList.add(resUsage.getResName());
				saveList.add(resUsage.getSlObjKey() > 0 ? resUsage.getSlName()
						: resUsage.getRcName());
				saveList.add(Float.valueOf(regularTime.floatValue()
						+ resUsage.getRt()));
				saveList.add(Float.valueOf(regularMoney.floatValue()
						+ resUsage.getRtCost()));
				saveList.add(Float.valueOf(overTime.floatValue()
						+ resUsage.getOt()));
				saveList.add(Float.valueOf(overMoney.floatValue()
						+ resUsage.getOtCost()));
				HashMap dailyMap = (HashMap) dailyDetailMap.get(keyStr);

				// The "_r" and "_o" entries for a day are always written together, so a present
				// "_r" means "_o" is there too.
				if (dailyMap.containsKey(resUsage.getBookedOn() + "_r")) {
					Float dayRegularTime = (Float) dailyMap.get(resUsage
							.getBookedOn() + "_r");
					Float dayOverTime = (Float) dailyMap.get(resUsage
							.getBookedOn() + "_o");
					dailyMap.put(resUsage.getBookedOn() + "_r", dayRegularTime
							+ resUsage.getRt());
					dailyMap.put(resUsage.getBookedOn() + "_o", dayOverTime
							+ resUsage.getOt());
				} else {
					dailyMap.put(resUsage.getBookedOn() + "_r",
							resUsage.getRt());
					dailyMap.put(resUsage.getBookedOn() + "_o",
							resUsage.getOt());
				}
				resourceToMoneyMap.put(keyStr, saveList);
				dailyDetailMap.put(keyStr, dailyMap);
			} else {
				List saveList = new LinkedList();
				saveList.add(resUsage.getResName());
				saveList.add(resUsage.getSlObjKey() > 0 ? resUsage.getSlName()
						: resUsage.getRcName());
				saveList.add(Float.valueOf(resUsage.getRt()));
				saveList.add(Float.valueOf(resUsage.getRtCost()));
				saveList.add(Float.valueOf(resUsage.getOt()));
				saveList.add(Float.valueOf(resUsage.getOtCost()));

				HashMap dailyMap = new HashMap();
				dailyMap.put(resUsage.getBookedOn() + "_r", resUsage.getRt());
				dailyMap.put(resUsage.getBookedOn() + "_o", resUsage.getOt());
				resourceToMoneyMap.put(keyStr, saveList);
				dailyDetailMap.put(keyStr, dailyMap);
			}
		}

		// 0 and these two values are treated as open bounds and replaced by the earliest and
		// latest booked day seen.
		if (reportBeginDate.getYYYYMMDD() == 0
				|| reportBeginDate.getYYYYMMDD() == 19000101) {
			reportBeginDate.setDate(minDate);
		}
		if (reportEndDate.getYYYYMMDD() == 0
				|| reportEndDate.getYYYYMMDD() == 30000101) {
			reportEndDate.setDate(maxDate);
		}
	}

	/************************************************************************************************************************
	 * Add money information to resourceKeyToEachTopicMoneyMap
	 *
	 * @param resourceKeyToEachTopicMoneyMap:  resource->summary topic-> topic panel
	 * @param anyObjDailyDetailMap: Design to detail daily data at multiple levels and correspond to resourceKeyToEachTopicMoneyMap
	 * @param targetResourceKey:The key of the resource to be processed
	 * @param targetTopicKey: Processed summary topic bond
	 * @param addSaveList: List of topic data to be added
	 * @param addDailyMap: Topic-level daily data to be added
	 ************************************************************************************************************************/
	private void addMoneyToResourceKeyToEachTopicMoneyMap(
			HashMap resourceKeyToEachTopicMoneyMap,
			HashMap anyObjDailyDetailMap, String targetResourceKey,
			String targetTopicKey, List addSaveList, HashMap addDailyMap) {

		// Money lists here have four entries: regular time, regular money, overtime and overtime
		// money. An existing list is summed in place. A new entry copies addSaveList, so later
		// sums do not change the caller's list.
		if (resourceKeyToEachTopicMoneyMap.containsKey(targetResourceKey)) {
			// only if exist
			HashMap topicKeyToMoneyMap = (HashMap) resourceKeyToEachTopicMoneyMap
					.get(targetResourceKey);

			if (topicKeyToMoneyMap.containsKey(targetTopicKey)) {
				// only if exist
				List saveList = (List) topicKeyToMoneyMap.get(targetTopicKey);
				Float originRegularTime = (Float) saveList.get(0);
				Float originRegularMoney = (Float) saveList.get(1);
				Float originOverTime = (Float) saveList.get(2);
				Float originOverMoney = (Float) saveList.get(3);

				Float addRegularTime = (Float) addSaveList.get(0);
				Float addRegularMoney = (Float) addSaveList.get(1);
				Float addOverTime = (Float) addSaveList.get(2);
				Float addOverMoney = (Float) addSaveList.get(3);

				saveList.clear();
				saveList.add(Float.valueOf(originRegularTime.floatValue()
						+ addRegularTime.floatValue()));
				saveList.add(Float.valueOf(originRegularMoney.floatValue()
						+ addRegularMoney.floatValue()));
				saveList.add(Float.valueOf(originOverTime.floatValue()
						+ addOverTime.floatValue()));
				saveList.add(Float.valueOf(originOverMoney.floatValue()
						+ addOverMoney.floatValue()));
			} else {
				List saveList = new LinkedList();
				saveList.addAll(addSaveList);
				topicKeyToMoneyMap.put(targetTopicKey, saveList);
			}

		} else {

			HashMap topicKeyToMoneyMap = new HashMap();
			List saveList = new LinkedList();
			saveList.addAll(addSaveList);
			topicKeyToMoneyMap.put(targetTopicKey, saveList);
			resourceKeyToEachTopicMoneyMap
					.put(targetResourceKey, topicKeyToMoneyMap);
		}
		// daily data
		String dailyKeyStr = targetResourceKey + "_topic_" + targetTopicKey;

		if (anyObjDailyDetailMap.containsKey(dailyKeyStr)) {

			HashMap dailyMap = (HashMap) anyObjDailyDetailMap.get(dailyKeyStr);
			Iterator it = addDailyMap.keySet().iterator();
			while (it.hasNext()) {
				String bookOnYyyymmddStr = (String) it.next();
				Float addTime = (Float) addDailyMap.get(bookOnYyyymmddStr);

				if (dailyMap.containsKey(bookOnYyyymmddStr)) {
					Float originTime = (Float) dailyMap
							.get(bookOnYyyymmddStr);

					dailyMap.put(bookOnYyyymmddStr, originTime + addTime);

				} else {
					dailyMap.put(bookOnYyyymmddStr, addTime);
				}
			}

		} else {
			// HashMap.clone is a shallow copy; since Float values are immutable, later puts never
			// reach addDailyMap.
			anyObjDailyDetailMap.put(dailyKeyStr, addDailyMap.clone());
		}
	}

	/************************************************************************************************************************
	 * Generate cost data corresponding to each task grouped by resources
	 * (because it is a two-tier project, resourceKeyToEachTaskMoneyMap and taskBaseList data is processed)
	 *
	 * @param resourceToMoneyMap: The data to be generated is group key name -> list of each profit statistics
	 * @param resourceKeyToResourceMap: Resource key to resource object mapping of home resources
	 * @param taskIndex
	 * @param taskKeyToTaskBaseMap
	 * @param resourceKeyToEachTaskMoneyMap: The original data needs to be processed is group key name -> task panel
	 * @param taskBaseList: The applicable task list during the filtering conditions
	 * @param mapUsers: Map of resource key to user
	 ************************************************************************************************************************/
	private void processTwoTierResourceToMoneyMap(TreeMap resourceToMoneyMap,
			HashMap resourceKeyToResourceMap, final int taskIndex,
			HashMap taskKeyToTaskBaseMap, HashMap resourceKeyToEachTaskMoneyMap,
			List taskBaseList, HashMap mapUsers) {

		// taskKeyToTaskBaseMap is filled here as an output for the caller.
		for (Iterator it = taskBaseList.iterator(); it.hasNext();) {
			TaskBase taskBase = (TaskBase) it.next();
			taskKeyToTaskBaseMap.put("" + taskBase.getTaskObjKey(), taskBase);

		}

		for (Iterator it = resourceKeyToEachTaskMoneyMap.keySet().iterator(); it
				.hasNext();) {

			String resourceKey = (String) it.next();
			Resource resource = (Resource) resourceKeyToResourceMap
					.get(resourceKey);

			HashMap taskKeyToMoneyMap = (HashMap) resourceKeyToEachTaskMoneyMap
					.get(resourceKey);

			for (Iterator ite = taskKeyToMoneyMap.keySet().iterator(); ite
					.hasNext();) {
				String taskKey = (String) ite.next();
				TaskBase taskBase = (TaskBase) taskKeyToTaskBaseMap
						.get(taskKey);
				// target key and targetlist
				List saveList = (List) taskKeyToMoneyMap.get(taskKey);

				// The group key follows the same naming rule as parseToProjectTierReport, so task
				// rows land in the same groups. Each row shares the saveList object rather than
				// copying it.
				String resNameAndResKeyName = resource.getName() + "_"
						+ resource.getResObjKey();

				String strResKey = Integer.toString(resource.getResObjKey());
				User user = (User) mapUsers.get(strResKey);
				if (user != null) {
					int nUserType = user.getUserType();
					if (nUserType == 7 || nUserType == 8) {
						resNameAndResKeyName = user.getUserName() + "_"
								+ resource.getResObjKey();
					} else {
						resNameAndResKeyName = formatedResName(user,
								resource.getResObjKey());
					}
				}

				if (resourceToMoneyMap.containsKey(resNameAndResKeyName)) {
					List allRowDataMapList = (List) resourceToMoneyMap
							.get(resNameAndResKeyName);

					HashMap rowDataMap = new HashMap();
					rowDataMap.put("taskObjKey", "" + taskBase.getTaskObjKey());
					rowDataMap
							.put("taskName", taskBase.getKeyValue(taskIndex));
					rowDataMap.put("saveList", saveList);
					allRowDataMapList.add(rowDataMap);
				} else {
					HashMap rowDataMap = new HashMap();
					rowDataMap.put("taskObjKey", "" + taskBase.getTaskObjKey());
					rowDataMap
							.put("taskName", taskBase.getKeyValue(taskIndex));
					rowDataMap.put("saveList", saveList);

					List allRowDataMapList = new LinkedList();
					allRowDataMapList.add(rowDataMap);
					resourceToMoneyMap.put(resNameAndResKeyName,
							allRowDataMapList);
				}
			}
		}
	}

	/**
	 * Fills three output maps from taskBaseList. The third lists child task keys under each parent
	 * key in list order; a task given twice is listed twice.
	 */
	private void setTaskAndTopicInfoMap(HashMap taskKeyToParentKeyMap,
			HashMap taskKeyToTaskBaseMap, HashMap topicKeyToTaskKeyListMap,
			List taskBaseList) {
		for (Iterator it = taskBaseList.iterator(); it.hasNext();) {
			TaskBase taskBase = (TaskBase) it.next();
			taskKeyToParentKeyMap.put("" + taskBase.getTaskObjKey(), ""
					+ taskBase.getParentObjKey());
			taskKeyToTaskBaseMap.put("" + taskBase.getTaskObjKey(), taskBase);

			if (topicKeyToTaskKeyListMap.containsKey(""
					+ taskBase.getParentObjKey())) {
				((List) topicKeyToTaskKeyListMap
						.get("" + taskBase.getParentObjKey())).add(""
						+ taskBase.getTaskObjKey());
			} else {
				List childrenTaskKeyList = new LinkedList();
				childrenTaskKeyList.add("" + taskBase.getTaskObjKey());
				topicKeyToTaskKeyListMap.put("" + taskBase.getParentObjKey(),
						childrenTaskKeyList);
			}
		}
	}

	/************************************************************************************************************************
	 * Add topic row information to resourceToMoneyMap
	 *
	 * @param resourceToMoneyMap
	 * @param resNameAndResKeyName
	 * @param treeNode
	 * @param topicBase
	 * @param saveList
	 ************************************************************************************************************************/
	private void addTopicRowDataToResourceToMoneyMap(TreeMap resourceToMoneyMap,
			String resNameAndResKeyName, TreeNode treeNode,
			TopicBase topicBase, List saveList) {
		if (resourceToMoneyMap.containsKey(resNameAndResKeyName)) {
			List allRowDataMapList = (List) resourceToMoneyMap
					.get(resNameAndResKeyName);

			HashMap rowDataMap = new HashMap();
			// Unlike the task rows, the topic key is stored as returned, not as a string.
			rowDataMap.put("topicObjKey", topicBase.getTopicObjKey());
			rowDataMap.put("topicName", topicBase.getTopicSummary());
			rowDataMap.put("topicTier", treeNode.getTreeLevel());
			rowDataMap.put("saveList", saveList);
			allRowDataMapList.add(rowDataMap);

		} else {
			HashMap rowDataMap = new HashMap();
			rowDataMap.put("topicObjKey", topicBase.getTopicObjKey());
			rowDataMap.put("topicName", topicBase.getTopicSummary());
			rowDataMap.put("topicTier", treeNode.getTreeLevel());
			rowDataMap.put("saveList", saveList);

			List allRowDataMapList = new LinkedList();
			allRowDataMapList.add(rowDataMap);
			resourceToMoneyMap.put(resNameAndResKeyName, allRowDataMapList);
		}
	}
}
