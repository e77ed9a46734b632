package com.fenmetia.tm.server;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Authorization;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.TaskReport;
import com.fenmetia.tm.data.TaskReportRule;
import com.fenmetia.tm.data.TaskStatistics;
import com.fenmetia.tm.data.TopicBase;
import com.fenmetia.tm.data.TreeNode;
import com.fenmetia.tm.data.TreeRoot;
import com.fenmetia.tm.data.User;
import java.text.ParseException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TaskReportIFImpl extends BaseReportIF implements TaskReportIF {
		
	@Autowired
	private TaskIF taskIF;
    @Autowired
    private TopicIF topicIF;
    @Autowired 
    private StatisticsIF statisticsIF = null;   
    
	/**
	 * Inject TaskReport data already loaded into main formSetting
	 */
	@Override
	public void populateFormSetting(Project proj, HashMap<String, Object> taskReportLayout, 
			FormSetting<?>fs) {
		fs.putCommaSeparatedStrings("topicUDA", computeUdaSelectionStringFromList((List<Integer>) taskReportLayout.get("topicUDA")));
		fs.putCommaSeparatedStrings("taskUDA", computeUdaSelectionStringFromList((List<Integer>) taskReportLayout.get("taskUDA")));
		fs.putCommaSeparatedStrings("taskSDA", computeUdaSelectionStringFromList((List<Integer>) taskReportLayout.get("taskSDA")));
		fs.putCommaSeparatedStrings("doSumTaskUDA", computeUdaSelectionStringFromList((List<Integer>) taskReportLayout.get("doSumTaskUDA")));
		fs.putCommaSeparatedStrings("doAvgTaskUDA", computeUdaSelectionStringFromList((List<Integer>) taskReportLayout.get("doAvgTaskUDA")));
		fs.putCommaSeparatedStrings("doSumTaskSDA", computeUdaSelectionStringFromList((List<Integer>) taskReportLayout.get("doSumTaskSDA")));
		fs.putCommaSeparatedStrings("doAvgTaskSDA", computeUdaSelectionStringFromList((List<Integer>) taskReportLayout.get("doAvgTaskSDA")));
		// Layout values are cast to String, so a non-string value throws ClassCastException.
		fs.put("format", (String) taskReportLayout.get("format"));
		fs.put("show_task_id",(String) taskReportLayout.get("show_task_id"));
		fs.put("show_task_desc", (String) taskReportLayout.get("show_task_desc"));
		fs.put("show_created_at", (String) taskReportLayout.get("show_created_at"));
		fs.put("show_created_by", (String) taskReportLayout.get("show_created_by"));
		fs.put("show_last_modified_at", (String) taskReportLayout.get("show_last_modified_at"));
		fs.put("show_is_archived", (String) taskReportLayout.get("show_is_archived"));

		fs.put("show_task_filter", (String) taskReportLayout.get("show_task_filter"));
		// show_task_filter is stored both as one string and as comma-split values, so single-value
		// and multi-value lookups both work.
		fs.putMultiValues("show_task_filter", (String) taskReportLayout.get("show_task_filter"), ",");
		fs.put("show_topic_owner", (String) taskReportLayout.get("show_topic_owner"));
		fs.put("show_owner", (String) taskReportLayout.get("show_owner"));
		fs.put("show_state", (String) taskReportLayout.get("show_state"));
		fs.put("show_wbs_code", (String) taskReportLayout.get("show_wbs_code"));
		fs.put("show_task_status",  (String) taskReportLayout.get("show_task_status"));
		fs.put("show_path", (String) taskReportLayout.get("show_path"));
		// Runs before the numbered grouping and sorting keys are written, so whatever it clears
		// cannot include the new entries.
		removeOldGroupingSortingSettingInFormSetting(fs);
		// Grouping
		int counter = 1;
		List<HashMap<String, String>> grouping = getGroupingContionFromAttributeString((String) taskReportLayout.get("grouping"));
		Iterator ite = grouping.iterator();
		while ( ite.hasNext() ) {
			HashMap<String, String> hs = ( HashMap<String, String> )ite.next();
			// Keys are numbered from 1 in list order, for example grouping1_UdaRefNo and
			// grouping1_Order.
			fs.put("grouping"+counter+"_UdaRefNo", (String) hs.get("UdaRefNo"));
			fs.put("grouping"+counter+"_Order", (String) hs.get("Order"));

			counter++;
		}
		// Sorting
		counter = 1;
		List<HashMap<String,String>> sorting  = getSortingConditionFromAttributeString((String) taskReportLayout.get("sorting"));
		ite = sorting.iterator();
		while ( ite.hasNext() ) {
			HashMap<String, String> hs = ( HashMap<String, String> )ite.next();
			fs.put("sorting"+counter+"_UdaRefNo", (String) hs.get("UdaRefNo"));
			fs.put("sorting"+counter+"_Order", (String) hs.get("Order"));
			counter++;
		}
		
	}
    /**
     * Task attrs hold UDA and SDA numbers in one list, with SDA numbers offset by 10000. For
     * "3,10002,7", def_type 0 gives "3,7" and def_type 1 gives "2". Any other def_type gives "". A
     * non-numeric token throws NumberFormatException.
     */
    private String getReportAttrs(String attrs, int def_type){
    	List<String> attrList = CtuUtil.makeTokens(attrs, ",");
    	Iterator it = attrList.iterator();
    	String returnStr = "";
    	while (it.hasNext()){
    		int number = Integer.parseInt((String)it.next());
    		if (def_type == 0){
    			if (number < 10000){
    				returnStr += number + ",";    				
    			}
    		}else if (def_type == 1){
    			if (number >= 10000){
    				returnStr += (number-10000) +",";    				
    			}
    		}
    	}
    	
    	// Drops the trailing comma; an empty selection stays "".
    	if (returnStr.length() > 0){
    		returnStr = returnStr.substring(0, returnStr.length()-1);
    	}
    	return returnStr;
    }
    
	/**
	 * Inject TaskReport data already loaded into main formSetting
	 */
	@Override
	public void populateFormSetting(Project proj, TaskReport report, List<TaskReportRule> taskReportRules,
			FormSetting fs ) throws UdaTypeException, ParseException {
		
		fs.put("report_key", Integer.toString(report.getReportKey()));
		fs.put("report_name", report.getReportName());
		fs.put("uda_set", "" + report.getUdaSet());
		fs.put("report_userKey", "" + report.getUserKey());
		
		fs.put("topicUDA", report.getTopicAttrs());
	    fs.put("taskUDA", getReportAttrs(report.getTaskAttrs(), 0));
	    fs.put("taskSDA", getReportAttrs(report.getTaskAttrs(), 1));
	    // Second argument 0 selects sum and 1 selects average; third argument 0 selects UDA and 1
	    // selects SDA.
	    fs.put("doSumTaskUDA", computeMultiSelectionOfUdaColumnsFromListOfTaskReportRulesToString(taskReportRules, 0, 0));    
	    fs.put("doAvgTaskUDA", computeMultiSelectionOfUdaColumnsFromListOfTaskReportRulesToString(taskReportRules, 1, 0));
	    fs.put("doSumTaskSDA", computeMultiSelectionOfUdaColumnsFromListOfTaskReportRulesToString(taskReportRules, 0, 1));    
	    fs.put("doAvgTaskSDA", computeMultiSelectionOfUdaColumnsFromListOfTaskReportRulesToString(taskReportRules, 1, 1));

		fs.put("format", report.getFormat());
		fs.put("show_task_id",report.getShowTaskIdFlag());
		fs.put("show_task_desc", report.getShowTaskDescFlag());
		fs.put("show_created_at", report.getShowCreatedAtFlag());
		fs.put("show_created_by", report.getShowCreatedByFlag());
		fs.put("show_last_modified_at", report.getShowLastModifiedAtFlag());
		fs.put("show_is_archived", report.getShowIsArchivedFlag());
		
		fs.put("show_task_filter", report.getShowTaskFilter());
		// Same dual storage of show_task_filter as a string and as split values.
		fs.putMultiValues("show_task_filter", report.getShowTaskFilter(), ",");
		fs.put("show_topic_owner", report.getShowTopicOwner());
		fs.put("show_owner", report.getShowOwner());
		fs.put("show_state", report.getShowState());
		fs.put("show_path", report.getShowPath());
		fs.put("show_wbs_code", report.getShowWbsCode());
	    fs.put("show_task_status", report.getShowTaskStatus());

		// Must stay ahead of the numbered keys below for the same reason.
		removeOldGroupingSortingSettingInFormSetting(fs);
		// Grouping
		int counter = 1;
		List<HashMap<String,String>> grouping = getGroupingContionFromAttributeString( report.getGroupingAttrs());
		Iterator ite = grouping.iterator();
		while ( ite.hasNext() ) {
			HashMap<String, String> hs = ( HashMap<String, String> )ite.next();
			fs.put("grouping"+counter+"_UdaRefNo", (String) hs.get("UdaRefNo"));
			fs.put("grouping"+counter+"_Order", (String) hs.get("Order"));

			counter++;
		}
		// Sorting
		counter = 1;		
		List<HashMap<String,String>> sorting = getSortingConditionFromAttributeString( report.getSortingAttrs());
		ite = sorting.iterator();
		while ( ite.hasNext() ) {
			HashMap<String, String> hs = ( HashMap<String, String> )ite.next();
		    fs.put("sorting"+counter+"_UdaRefNo", (String) hs.get("UdaRefNo"));
			fs.put("sorting"+counter+"_Order", (String) hs.get("Order"));
			counter++;
		}
		// Query decoding runs after the layout keys are written into fs.
		decodeQuery(proj,report.getQuery(),fs);
		
	}
	
	/**
	 * Re-split the comma separated UDA selections in formSetting and default the format to S1
	 */
	@Override
	public void populateFormSetting(FormSetting fs) {
		fs.putCommaSeparatedStrings("topicUDA", fs.getValue("topicUDA"));
		fs.putCommaSeparatedStrings("taskUDA", fs.getValue("taskUDA"));
		fs.putCommaSeparatedStrings("taskSDA", fs.getValue("taskSDA"));
		fs.putCommaSeparatedStrings("doSumTaskUDA", fs.getValue("doSumTaskUDA"));
		fs.putCommaSeparatedStrings("doAvgTaskUDA", fs.getValue("doAvgTaskUDA"));
		fs.putCommaSeparatedStrings("doSumTaskSDA", fs.getValue("doSumTaskSDA"));
		fs.putCommaSeparatedStrings("doAvgTaskSDA", fs.getValue("doAvgTaskSDA"));
		// An empty format falls back to S1; getValue must not return null here.
		fs.put("format", fs.getValue("format").equals("") ? "S1" : fs.getValue("format"));
	}
		
	@Override
	public void populateFormSetting(TaskReport report, FormSetting fs, Project proj ) throws UdaTypeException, ParseException {
		fs.put("uda_set", "" + report.getUdaSet());
		fs.put("report_userKey", "" + report.getUserKey());
		fs.putCommaSeparatedStrings("topicUDA", report.getTopicAttrs());
	    fs.putCommaSeparatedStrings("taskUDA", getReportAttrs(report.getTaskAttrs(), 0));
	    fs.putCommaSeparatedStrings("taskSDA", getReportAttrs(report.getTaskAttrs(), 1));
	    fs.putCommaSeparatedStrings("doSumTaskUDA", computeMultiSelectionOfUdaColumnsFromListOfTaskReportRulesToString(
				loadReportRules(report.getReportKey()), 0, 0));    
	    fs.putCommaSeparatedStrings("doAvgTaskUDA", computeMultiSelectionOfUdaColumnsFromListOfTaskReportRulesToString(
				loadReportRules(report.getReportKey()), 1, 0));
	    fs.putCommaSeparatedStrings("doSumTaskSDA",computeMultiSelectionOfUdaColumnsFromListOfTaskReportRulesToString(
				loadReportRules(report.getReportKey()), 0, 1));
	    fs.putCommaSeparatedStrings("doAvgTaskSDA",computeMultiSelectionOfUdaColumnsFromListOfTaskReportRulesToString(
				loadReportRules(report.getReportKey()), 1, 1));
		fs.put("format", report.getFormat());
		fs.put("show_task_id",report.getShowTaskIdFlag());
		fs.put("show_task_desc", report.getShowTaskDescFlag()); 
		fs.put("show_created_at", report.getShowCreatedAtFlag());
		fs.put("show_created_by", report.getShowCreatedByFlag());
		fs.put("show_last_modified_at", report.getShowLastModifiedAtFlag());
		fs.put("show_last_modified_at", report.getGroupingAttrs());
		fs.put("show_last_modified_at", report.getSortingAttrs());
		fs.put("show_is_archived", report.getShowIsArchivedFlag());
		fs.put("show_task_filter", report.getShowTaskFilter());
		fs.putMultiValues("show_task_filter", report.getShowTaskFilter(), ",");
		fs.put("show_topic_owner", report.getShowTopicOwner());
		fs.put("show_owner", report.getShowOwner());
		fs.put("show_state", report.getShowState());
		fs.put("show_path", report.getShowPath());
		fs.put("show_wbs_code", report.getShowWbsCode());
	    fs.put("show_task_status", report.getShowTaskStatus());
		// Grouping
		List<HashMap<String,String>> grouping = getGroupingContionFromAttributeString( report.getGroupingAttrs());
		Iterator ite = grouping.iterator();
		int index = 0;
		while ( ite.hasNext() ) {
			HashMap<String, String> hs = ( HashMap<String, String> )ite.next();
			index++;
			fs.put("grouping"+index+"_UdaRefNo", (String) hs.get("UdaRefNo"));
			fs.put("grouping"+index+"_Order", (String) hs.get("Order"));
		}
		// Sorting
		List<HashMap<String,String>> sorting = getSortingConditionFromAttributeString( report.getSortingAttrs());
		ite = sorting.iterator();
		index = 0;
		while ( ite.hasNext() ) {
			HashMap<String, String> hs = ( HashMap<String, String> )ite.next();
			index++;
			fs.put("sorting"+index+"_UdaRefNo", (String) hs.get("UdaRefNo"));
			fs.put("sorting"+index+"_Order", (String) hs.get("Order"));
		}
		// Query decoding runs after the layout keys are written into fs.
		decodeQuery(proj,report.getQuery(),fs);
		
	}
	/**
	 * filter task by company, login user (assignee, creator) and advance query 
	 */
	@Override
	public List<TaskBase> findTasks(Company company, User user, ProjectPath projectPath, FormSetting<?> fs)
			throws ServerException, ValidationException {
		Project project = projectPath.getProject();
		ProjectBase projBase = project.getProjBase();

		StringBuilder extraFrom = new StringBuilder();
		StringBuilder extraWhere = new StringBuilder();
		ValidationException ve = new ValidationException();

		// Validation messages are collected in ve and thrown before any query runs.
		makeFindTasksCondition(company, project, fs, ve, extraFrom, extraWhere);
		if (ve.hasMessage()) {
			throw ve;
		}

		// extraFrom and extraWhere carry the conditions built from the form into the task query.
		List<TaskBase> result = taskIF.findTasks(project.getProjObjKey(), extraFrom.toString(), extraWhere.toString());
		String typeFilter = fs.getValue("show_task_filter");
		// An empty filter splits to {""}, so no letter matches. Only -2 survives, and -2 is
		// removed too when is_archived_flag is "N".
		Set<String> typeFilterSet = Arrays.stream(typeFilter.split(",")).collect(Collectors.toSet());
		// Every status code starts in the set, and each letter missing from show_task_filter
		// removes its codes. "C" covers both 0 and 5. Tasks whose code is not in the set are
		// dropped at the udaSet check below.
		Set<Integer> taskStatus = new HashSet<>(Set.of(-2, -1, 4, 3, 2, 0, 5, 1));

		if (!typeFilterSet.contains("P")) {
			taskStatus.remove(4);
		}
		if (!typeFilterSet.contains("L")) {
			taskStatus.remove(3);
		}
		if (!typeFilterSet.contains("D")) {
			taskStatus.remove(2);
		}
		if (!typeFilterSet.contains("C")) {
			taskStatus.remove(0);
			taskStatus.remove(5);
		}
		if (!typeFilterSet.contains("F")) {
			taskStatus.remove(1);
		}
		if (!typeFilterSet.contains("-1")) {
			taskStatus.remove(-1);
		}
		if (fs.getValue("is_archived_flag").equals("N")) {
			taskStatus.remove(-2);
		}

		List<TaskStatistics> taskStatistics = statisticsIF.loadTaskStatisticsByProj(company, projBase.getProjObjKey());
		// The merge function keeps the first state when a task key appears twice; without it toMap
		// throws IllegalStateException.
		Map<Integer, Integer> taskStatusCodes = taskStatistics.stream().collect(
				Collectors.toMap(TaskStatistics::getTaskObjKey, TaskStatistics::getState, (s1, s2) -> s1));
		for (TaskBase t : result) {
			// Tasks with no statistics row get -1, so they are kept only when "-1" is in the
			// filter.
			t.setTaskStatusCode(taskStatusCodes.getOrDefault(t.getTaskObjKey(), -1));
			if (t.getTaskStatusCode() == 5) {
				t.setTaskStatusCode(0); //if task pending confirm then fixed to complete
			}
			// This runs after the pending-confirm remap, so an archived task always ends as -2
			// whatever its state.
			if (t.isArchived()) {
				t.setTaskStatusCode(-2); //if task already archived then fixed to archived
			}
		}
		// The status filter applies only when uda_set is 0; a missing value defaults to -1 and
		// skips filtering.
		int udaSet = fs.getInt("uda_set", -1);
		if (udaSet == 0) {
			result = result.stream().filter(t -> taskStatus.contains(t.getTaskStatusCode())).collect(Collectors.toList());
		}

		// Check if include archived item in calculation
		boolean excludeArchived = fs.getValue("is_archived_flag").equals("N");

		// After solve the unexpected status, then exclude archived item, visibility
		for (Iterator<TaskBase> iterator = result.iterator(); iterator.hasNext();) {
			TaskBase task = iterator.next();

			// If a parent of the task is archived, exclude on display
			if (excludeArchived && task.isParentArchived()) {
				// Removing through the iterator needs result to be a modifiable list.
				iterator.remove();
				continue;
			}

			// Managers, and projects with both access checks off, keep every task. The
			// archived-parent exclusion above still applies to them.
			if (noNeedToCheckAccessList(projectPath, projBase)) {
				continue;
			}

			// I'm the creator or the assignee of task
			if (needToCheckThisNode(task, project) && !task.inAccessList(user)) {
				iterator.remove();
				continue;
			}

			// If the parent of task is not current user accessible,
			// then should not be accessible. Should just checking parent.
			List<TreeNode> parentNodes = getParentNodes(project, task);
			// This may remove the current task through the shared iterator; the outer loop then
			// moves straight on to the next one.
			filterOutTasksByParentAccessList(company, user, project, iterator, parentNodes);
		}
		return result;
	}

	private boolean noNeedToCheckAccessList(ProjectPath projectPath, ProjectBase projBase) {
		if (projectPath.canManage()) {
			// 我是project owner 我是ProjAllSuper, 我是Leader, 我是OrgSuper 即使用户空间也是可以看全部
			return true;
		}

		// 不设置检查
		if (!projBase.checkTaskAccess() && !projBase.checkTopicAccess()) {
			return true;
		}
		return false;
	}

	/**
	 * Builds the chain of tree nodes above a task. If the parent is a task, its parent is looked
	 * up once and the chain to it is built, with the parent task appended last.
	 */
	private List<TreeNode> getParentNodes(Project project, TaskBase task) {
		List<TreeNode> parentNodes = new LinkedList<>();
		TreeRoot treeRoot = project.getTreeRoot();

		int parentObjType = task.getParentObjType();
		// A task attached to the project itself has no parents to check, so the list is empty.
		if (parentObjType == 1) {    // 任务直接挂接在项目
			// 直接退出
			return parentNodes;
		} else if (project.getProjBase().isTwoTier() || parentObjType == 2) {
			parentNodes = treeRoot.getTreeNodeChain(task.getParentObjKey());
		} else {    // 任务挂在任务下
			// 获取父类任务
			TaskBase parentTask = taskIF.getTaskBase(task.getCompanyKey(), task.getParentObjKey());
			// 获取父类任务所处的位置主题基本信息
			parentNodes = treeRoot.getTreeNodeChain(parentTask.getParentObjKey());
			// 获取父类任务基本信息之上再加树的部分， 父亲和爷爷
			parentNodes.add(new TreeNode(parentTask, treeRoot));
		}
		return parentNodes;
	}

	private boolean checkTopicAccessibleForOrgManager(Company company, User user, Project project,
                                                      TopicBase treeNodeTopicBase) throws ServerException {
		return topicIF.canShowTopicByLoginUserIsOrgSupervisor(project.getProjTeam(), company.getCompanyKey(),
				treeNodeTopicBase, user);
	}

	private void filterOutTasksByParentAccessList(Company company, User user, Project project,
			Iterator<TaskBase> iterator, List<TreeNode> parentNodes) throws ServerException {
		for (TreeNode treeNode : parentNodes) {
			Authorization nodeObj = (Authorization) treeNode.getValue();
			if (needToCheckThisNode(nodeObj, project)) {
				// A node blocks the task only if the user is neither in its access list nor passes
				// the org-supervisor check.
				if (!nodeObj.inAccessList(user) && !checkAccessibleForOrgManager(company, user, project, nodeObj)) {
					iterator.remove();
					// Stop after removing: a second iterator.remove on the same element would
					// throw IllegalStateException.
					break;
				}
			}
		}
	}

	/**
	 * Any node that is not a TaskBase is governed by the topic-access setting.
	 */
	private boolean needToCheckThisNode(Authorization nodeObj, Project project) {
		if (nodeObj instanceof TaskBase) {
			return project.getProjBase().checkTaskAccess();
		}
		return project.getProjBase().checkTopicAccess();
	}

	/**
	 * A node that is not a TaskBase is cast to TopicBase, so any other Authorization type throws
	 * ClassCastException.
	 */
	private boolean checkAccessibleForOrgManager(Company company, User user, Project project, Authorization nodeObj)
			throws ServerException {
		if (nodeObj instanceof TaskBase) {
			return checkTaskAccessibleForOrgManager(company, user, project, (TaskBase) nodeObj);
		}
		return checkTopicAccessibleForOrgManager(company, user, project, (TopicBase) nodeObj);
	}

	private boolean checkTaskAccessibleForOrgManager(Company company, User user, Project project, Authorization nodeObj)
			throws ServerException {
		return taskIF.canShowTaskByLoingUserisOrgSupervisor(project.getProjTeam(), company.getCompanyKey(),
				(TaskBase) nodeObj, user);
	}
}
