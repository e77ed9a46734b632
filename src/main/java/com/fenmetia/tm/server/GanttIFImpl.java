/*
 * Backs a project's Gantt features: per-user view and edit settings, Gantt node lists for two- and
 * three-tier projects, rescheduling, dependencies, constraints, critical path, baselines, period
 * percent completion and S-curve output. Reschedule data travels as FormSetting values keyed
 * "<field>_<taskObjKey>": taskScheduleDataToFormSetting fills them,
 * correctValuesForRescheduleModel normalises them, validateForRescheduleModel checks them and
 * collects decoded predecessors, packageScheduleItems turns them into item maps, and
 * rescheduleForGanttModel writes them. Predecessor text names tasks by WBS number, so callers must
 * supply number-to-key maps, which markupDatas fills through the show…TreeList methods, before
 * decodeGanttPredecessors runs. Writes go through the injected DAOs. Weights and period
 * percentages are then rolled up the task and topic tree, and cached project objects are evicted.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.app.Application;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.GanttEditSettings;
import com.fenmetia.tm.data.GanttSettings;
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
import com.fenmetia.tm.data.WorkPackage;
import com.fenmetia.tm.data.dao.GanttDaoIF;
import com.fenmetia.tm.data.dao.ModLogDaoIF;
import com.fenmetia.tm.data.dao.ProjectDaoIF;
import com.fenmetia.tm.data.dao.TaskDaoIF;
import com.fenmetia.tm.data.dao.TopicDaoIF;
import com.fenmetia.tm.db.DBUtil;
import com.fenmetia.tm.db.GenKey;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.stereotype.Service;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.GanttTaskInfo;
import com.fenmetia.framework.common.InvalidParameterServerException;
import com.fenmetia.framework.common.Literal;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.license.LicenseKey;
import com.fenmetia.framework.servlet.SkipTemplateException;
import com.fenmetia.tm.app.AppConstants;
import com.fenmetia.tm.data.BiaDef;
import com.fenmetia.tm.data.LogUtil;
import com.fenmetia.tm.data.PercentCompletion;
import com.fenmetia.tm.data.ProcessInstance;
import com.fenmetia.tm.data.ProjBia;
import com.fenmetia.tm.data.ProjCriticalPath;
import com.fenmetia.tm.data.SCurveDateAndValue;
import com.fenmetia.tm.data.SCurveManager;
import com.fenmetia.tm.data.SCurveTaskData;
import com.fenmetia.tm.data.Task;
import com.fenmetia.tm.data.TaskConstraint;
import com.fenmetia.tm.data.TaskDependency;
import com.fenmetia.tm.data.TimeBasedWorkPackage;
import com.fenmetia.tm.data.schedule.TaskDependencyCollection;
import com.fenmetia.tm.data.schedule.TaskScheduleManager;
import com.fenmetia.tm.data.statistics.projPerformance.ProjPerformance;
import com.fenmetia.tm.servlet.TMWMUtil;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;
import lombok.SneakyThrows;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.springframework.transaction.annotation.Propagation;
import org.webmacro.servlet.WebContext;
import org.springframework.transaction.annotation.Transactional;
import com.fenmetia.framework.spring.transRetry.TransRetry;

@Service
public class GanttIFImpl implements GanttIF {
    	private static final Logger _cat = LoggerFactory.getLogger(GanttIFImpl.class);

    /**
     * All collaborators are injected by Spring and never reassigned; the class keeps no other
     * instance state, so calls share data only through these services, the DAOs and the database
     * rows they touch.
     */
    @Autowired
    private Application _app;

    @Autowired
    private DataSource tmDB;

    @Autowired
    private GanttDaoIF GanttDao;

    @Autowired
    private TaskDaoIF TaskDao;

    @Autowired
    private TopicDaoIF TopicDao;

    @Autowired
    private ProjectDaoIF ProjectDao;

    @Autowired
    private ModLogDaoIF ModLogDao;

    @Autowired
    private DBUtil dbUtil;

    @Autowired
    private GenKey genKey;

    @Autowired
    private CalendarIF calendarIF;

    @Autowired
    private CompanyIF companyIF;

    @Autowired
    private ObjIF objIF;

    @Autowired
    private ProjectIF projectIF;

    @Autowired
    private SPProjIF spProjIF;

    @Autowired
    private TaskFlowIF taskFlowIF;

    @Autowired
    private TaskIF taskIF;

    @Autowired
    private TopicIF topicIF;


    /**
     * Lifecycle hooks declared by GanttIF; this implementation has nothing to set up or release.
     */
    @Override
    public void start() {

    }

    @Override
    public void stop() {

    }

    @Override
    public GanttSettings getGanttSettings(int companyKey, int userKey, int projObjKey) {
        // A missing settings row surfaces from the DAO as EmptyResultDataAccessException and is
        // turned into null. Callers must treat null as no saved Gantt view settings for this user
        // and project.
        GanttSettings result = null;
        try {
            result = this.GanttDao.loadGanttSettings(companyKey, userKey, projObjKey);
        } catch (EmptyResultDataAccessException e) {
            result = null;
        }
        return result;
    }

    @Override
    public GanttEditSettings getGanttEditSettings(int companyKey, int userKey, int projObjKey) {
        // Same null-on-no-row contract as getGanttSettings, here for the per-user edit-column
        // settings.
        GanttEditSettings result = null;
        try {
            result = this.GanttDao.loadGanttEditSettings(companyKey, userKey, projObjKey);
        } catch (EmptyResultDataAccessException e) {
            result = null;
        }
        return result;
    }

    @TransRetry
    @Transactional
    @Override
    public void createGanttSettings(int companyKey, int userKey, int projObjKey, FormSetting fs) {
        // Both date bounds are stored as YYYYMMDD ints, with 0 meaning no bound. Any exception
        // while parsing the form value is swallowed, so a malformed date is saved as 0 instead of
        // failing the request.
        int fromDateVal = 0;
        try{
            CtuDate fromDate = new CtuDate(fs.getValue("from_date"));
            if(!fromDate.isEmpty()){
                fromDateVal = fromDate.getYYYYMMDD();
            }
        }catch(Exception e){}

        int toDateVal = 0;
        try{
            CtuDate toDate = new CtuDate(fs.getValue("to_date"));
            if(!toDate.isEmpty()){
                toDateVal = toDate.getYYYYMMDD();
            }
        }catch(Exception e){}

        int startingPoint = fs.getInt("starting_point", 0);
        // starting at the project itself is stored as 0
        if(startingPoint==projObjKey){
            startingPoint = 0;
        }

        // show_tasks_flag falls back to "A" and wbs_depth to 0 when absent; interval and
        // show_columns go to the DAO as raw form strings.
        this.GanttDao.createGanttSettings(companyKey, userKey, projObjKey
                , fs.getValue("show_tasks_flag", "A") , fromDateVal, toDateVal
                , fs.getValue("interval") , startingPoint, fs.getInt("wbs_depth",0), fs.getValue("show_columns"));
    }

    @TransRetry
    @Transactional
    @Override
    public void createGanttEditSettings(int companyKey, int userKey, int projObjKey, FormSetting fs) {
        // A LinkedHashSet keeps the first position of each column and drops repeats, so "1005"
        // stays first in the fixed list even if the form also lists it.
        Set<String> fixedColumns = new LinkedHashSet<>();
        // column 1005 is always fixed
        fixedColumns.add("1005");
        for (String refNo : CtuUtil.makeTokens(fs.getValue("fixed_columns"), ",")) {
            fixedColumns.add(refNo);
        }
        // The two appended columns land at the end only if the form did not already name them;
        // otherwise they keep their earlier slot. Example: normal_columns "7,-100,8" is stored as
        // "7,-100,8,-101".
        Set<String> normalColumns = new LinkedHashSet<>();
        for (String refNo : CtuUtil.makeTokens(fs.getValue("normal_columns"), ",")) {
            normalColumns.add(refNo);
        }
        // columns -100 and -101 are always appended
        normalColumns.add("-100");
        normalColumns.add("-101");

        this.GanttDao.createGanttEditSettings(companyKey, userKey, projObjKey
                , CtuUtil.joinTokens(fixedColumns, ","), CtuUtil.joinTokens(normalColumns, ","));
    }

    @TransRetry
    @Transactional
    @Override
    public void deleteGanttSettings(int companyKey, int userKey, int projObjKey) {
        this.GanttDao.deleteGanttSettings(companyKey, userKey, projObjKey);
    }

    @TransRetry
    @Transactional
    @Override
    public void deleteGanttEditSettings(int companyKey, int userKey, int projObjKey) {
        this.GanttDao.deleteGanttEditSettings(companyKey, userKey, projObjKey);
    }

    @TransRetry
    @Transactional
    @Override
    public void enableGantt(int companyKey, int projObjKey, boolean enable) {
        // After the flag changes, both the cached project attributes and the cached project are
        // evicted, so the next read reloads the new Gantt flag.
        this.GanttDao.enableGantt(companyKey, projObjKey, enable);
        this.projectIF.removeCachedProjAttribute(projObjKey);
        this.projectIF.removeCachedProject(companyKey, projObjKey);
    }

    @Deprecated
    private boolean setTopicScheduleByTopics(TopicBase topic, List<TopicBase> subList,
        List<TMCalendar> TMCalendarList, boolean useWorkingDay) {
        // Rolls up a parent topic's dates from its direct sub-topics: earliest begin and latest
        // end, separately for estimated and actual dates. An empty CtuDate reads as 0, which the
        // begin checks treat as not chosen yet. The return value is true when any of the four
        // dates was taken from a sub-topic.
        boolean isRealUpdate = false;
        CtuDate estBeginDate = new CtuDate();
        CtuDate estEndDate = new CtuDate();
        CtuDate beginDate = new CtuDate();
        CtuDate endDate = new CtuDate();

        // check each sub topic in the list
        Iterator ite = subList.iterator();
        while (ite.hasNext()) {
            TopicBase tb = (TopicBase) ite.next();
            if (tb.getEstBeginDate() != null) {
                // determine the est begin date by finding the first date of these topics
                if (tb.getEstBeginDate().isOlder(estBeginDate) || estBeginDate.getYYYYMMDD() == 0) {
                    estBeginDate = tb.getEstBeginDate();
                    isRealUpdate = true;
                }
            }

            if (tb.getEstEndDate() != null) {
                // determine the est end date by finding the last date of these topics
                if (estEndDate.isOlder(tb.getEstEndDate())) {
                    estEndDate = tb.getEstEndDate();
                    isRealUpdate = true;
                }
            }

            if (tb.getBeginDate() != null) {
                // determine the act begin date by finding the first date of these topics
                if (tb.getBeginDate().isOlder(beginDate) || beginDate.getYYYYMMDD() == 0) {
                    beginDate = tb.getBeginDate();
                    isRealUpdate = true;
                }
            }

            if (tb.getEndDate() != null) {
                // determine the act end date by finding the last date of these topics
                if (endDate.isOlder(tb.getEndDate())) {
                    endDate = tb.getEndDate();
                    isRealUpdate = true;
                }
            }
        }

        // Only dates actually found are written, so a topic keeps its own value for any date that
        // none of its sub-topics supplies. Working-day counts are recomputed only when both ends
        // are known.
        if (estBeginDate.getYYYYMMDD() != 0) {
            // set the est begin date of the topic
            topic.setEstBeginDate(estBeginDate.toYYYYMMDD());
        }

        if (estEndDate.getYYYYMMDD() != 0) {
            // set the est end date of the topic
            topic.setEstEndDate(estEndDate.toYYYYMMDD());
        }

        if (estBeginDate.getYYYYMMDD() != 0 && estEndDate.getYYYYMMDD() != 0) {
            // set est working days of the topic
            topic.setEstDays(calendarIF.computeWorkingDays(TMCalendarList, estBeginDate, estEndDate, useWorkingDay));
        }

        if (beginDate.getYYYYMMDD() != 0) {
            // set the act begin date of the topic
            topic.setBeginDate(beginDate.toYYYYMMDD());
        }

        if (endDate.getYYYYMMDD() != 0) {
            // set the act end date of the topic
            topic.setEndDate(endDate.toYYYYMMDD());
        }

        if (beginDate.getYYYYMMDD() != 0 && endDate.getYYYYMMDD() != 0) {
            // set act working days of the topic
            topic.setDays(calendarIF.computeWorkingDays(TMCalendarList, beginDate, endDate, useWorkingDay));
        }

        return isRealUpdate;
    }

    @Deprecated
    private void iterateTMNodeInfoGanttList(TaskBase taskBase, List<Integer> alreadyExistTaskObjKeys,
        Map<Integer, String> allTasksDisplayNameMap, Map<Integer, String> allSerialNumberMap, TreeRoot treeRoot,
        Integer position, List<TMNodeInfoGantt> finalResult) throws ServerException {
        // Depth-first, pre-order walk of one task subtree into finalResult.
        // alreadyExistTaskObjKeys prevents a task from being emitted twice if it is reached again.
        int taskObjKey = taskBase.getTaskObjKey();
        if (alreadyExistTaskObjKeys.contains(taskObjKey)) {
            return;
        }
        // position is a local Integer, so ++position gives this node its indent, and the
        // incremented value is passed to all children. Starting from 1 at the top level, top-level
        // tasks get indent 2, their children 3 and so on; node type 3 marks a task.
        TMNodeInfoGantt tmNode = new TMNodeInfoGantt(allSerialNumberMap.get(taskObjKey),
            allTasksDisplayNameMap.get(taskObjKey), taskObjKey, ++position, 3, taskBase);
        finalResult.add(tmNode);
        alreadyExistTaskObjKeys.add(taskObjKey);
        List branch = treeRoot.getList(taskObjKey);
        for (int i = 0; i < branch.size(); i++) {
            TreeNode node = (TreeNode) branch.get(i);
            TaskBase childTask = (TaskBase) node.getValue();
            // Archived children are skipped together with their whole subtree.
            if (childTask.isArchived()) {
                continue;
            }
            iterateTMNodeInfoGanttList(childTask, alreadyExistTaskObjKeys, allTasksDisplayNameMap, allSerialNumberMap,
                    treeRoot, position, finalResult);
        }
    }

    @Deprecated
    private void makeTMNodeGanttFor2TierProj(Company company, User user, Project proj,
        List<TMNodeInfoGantt> treeList, ScheduleDraft scheduleDraft, TreeRoot treeRoot,
        List<Integer> unauthorizedObjKeyList) throws ServerException {
        // Builds the task node list for a two-tier project and records which tasks the user may
        // not see. Unauthorized tasks are still put into treeList and the name map, so filtering
        // is left to callers through unauthorizedObjKeyList.
        ProjectBase projBase = proj.getProjBase();
        UserProjRole userProjRole = projectIF.computeUserProjRole(proj, user);
        List allTasks = treeRoot.getAllValues();
        Map allTasksDisplayNameMap = new HashMap();
        for (WorkPackage wp : (List<WorkPackage>) allTasks) {
            TaskBase tb = (TaskBase) wp;
            if (tb.isArchived()) {
                continue;
            }
            // Hiding is inherited only when the parent was already recorded before this task is
            // visited, so inheritance takes effect only for parents met earlier in getAllValues
            // order.
            if(unauthorizedObjKeyList.contains(tb.getParentObjKey())){
                //can't access tb if parent is invisible
                unauthorizedObjKeyList.add(tb.getTaskObjKey());
            }else if (projBase.checkTaskAccess() && !userProjRole.canManage() && !tb.inAccessList(user)) {
                boolean canShow = false;
                /** if Enterprise, and there are organizations, check
                 *  user is Organization supervisor
                 */
                canShow=taskIF.canShowTaskByLoingUserisOrgSupervisor(proj.getProjTeam(),company.getCompanyKey(),tb,user);
                if(!canShow)
                    unauthorizedObjKeyList.add(tb.getTaskObjKey());
            }
            allTasksDisplayNameMap.put(tb.getTaskObjKey(), tb.getName());
        }
        Map allSerialNumberMap = proj.getWbsCodeMap();
        List alreadyExistTaskObjKeys = new ArrayList();
        // Node key 0 is the root here: its children are the top-level tasks, each expanded
        // recursively starting at position 1.
        List topLevel = treeRoot.getTreeNode(0).getChildrenValues();
        for (TaskBase taskBase : (List<TaskBase>) topLevel) {
            if (taskBase.isArchived()) {
                continue;
            }
            iterateTMNodeInfoGanttList(taskBase, alreadyExistTaskObjKeys, allTasksDisplayNameMap, allSerialNumberMap,
                    treeRoot, 1, treeList);
        }
    }

    @Deprecated
    private void setScheduleForSubTopics(TreeRoot treeRoot, List TMCalendarList,
                                         Map topicByTierMap, Map<String, TopicBase> keyToTopicBaseMap, Map<String, TopicBase> realUpdateTopicBaseMap, boolean useWorkingDay) {

        // Walks topicByTierMap in key order. markupDatas keys tiers as 99999 minus the tree level,
        // so in a TreeMap deeper tiers come first (level 3 gives "99996", level 1 gives "99998").
        // A parent is therefore rolled up only after its sub-topics have been updated in place.
        Iterator itp = topicByTierMap.keySet().iterator();
        while (itp.hasNext()) {
            String key = (String) itp.next();
            List keyList = (List) topicByTierMap.get(key);
            Iterator itz = keyList.iterator();
            while (itz.hasNext()) {
                String topicObjKey = (String) itz.next();
                TopicBase topicBase = keyToTopicBaseMap.get(topicObjKey);
                // Only topics that can hold sub-topics are rolled up, and only from sub-topics
                // present in keyToTopicBaseMap, that is, those that appeared as topic nodes in the
                // tree list.
                if (topicBase != null && topicBase.canContainSubTopics()) {
                    List tmpSubList = treeRoot.getList(topicBase.getTopicObjKey());
                    List subList = new LinkedList();
                    if (tmpSubList != null && tmpSubList.size() > 0) {
                        for (int p = 0; p < tmpSubList.size(); p++) {
                            TreeNode treeNode = (TreeNode) tmpSubList.get(p);
                            if (keyToTopicBaseMap.get("" + treeNode.getNodeKey()) != null) {
                                subList.add(keyToTopicBaseMap.get("" + treeNode.getNodeKey()));
                            }
                        }
                    }
                    // A topic is remembered in realUpdateTopicBaseMap only if some date was really
                    // taken from a sub-topic; resetTreeList later swaps in nodes for exactly these
                    // topics.
                    if((subList.size() > 0) && setTopicScheduleByTopics(
                            topicBase, subList, TMCalendarList, useWorkingDay)) {
                        realUpdateTopicBaseMap.put("" + topicBase.getTopicObjKey(), topicBase);
                    }
                }
            }
        }
    }

    @Deprecated
    private void markupDatas (Company company, ProjectBase projBase, List<TMNodeInfoGantt> treeList, TreeRoot treeRoot,
        Map<String, String> numberToTaskKeyMap, Map<String, String> taskKeyToNumberMap, Map<String, List<String>> topicByTierMap,
        Map<String, TopicBase> keyToTopicBaseMap, Map<String, TaskBase> taskKeyToTaskBaseMap, ScheduleDraft scheduleDraft
         ) throws ServerException{
        // Single pass over the node list that fills the caller's lookup maps. Task nodes map their
        // WBS node ID to the task key and back, and get a Gantt status. Topic nodes are grouped by
        // tier for the later roll-up.
        Iterator ite = treeList.iterator();
        while (ite.hasNext()) {
            TMNodeInfoGantt tmNode = (TMNodeInfoGantt) ite.next();
            if (tmNode.isTask()) {
                TaskBase task = tmNode.getTask();
                numberToTaskKeyMap.put(tmNode.getNodeID(), "" + tmNode.getNodeObjKey());
                taskKeyToNumberMap.put("" + tmNode.getNodeObjKey(), tmNode.getNodeID());
                taskKeyToTaskBaseMap.put("" + task.getTaskObjKey(), task);

                // calculate task status
                int taskActualDurationStatus = calculateGanttTaskStatus2(projBase, task);
                tmNode.setTaskGanttStatus(taskActualDurationStatus);
            } else {
                TopicBase topicBase = tmNode.getTopic();
                TreeNode treeNode = treeRoot.getTreeNode(topicBase.getTopicObjKey());
                // The tier key is 99999 minus the tree level, as a string, so that the TreeMap
                // used by callers orders deeper topics first.
                int offsetTier = 99999 - treeNode.getTreeLevel();
                if (topicByTierMap.get("" + offsetTier) == null) {
                    List tierList = new LinkedList();
                    tierList.add("" + topicBase.getTopicObjKey());
                    topicByTierMap.put("" + offsetTier, tierList);
                } else {
                    topicByTierMap.get("" + offsetTier).add("" + topicBase.getTopicObjKey());
                }
                keyToTopicBaseMap.put("" + topicBase.getTopicObjKey(), topicBase);
            }
        }
    }

    /**
     * Calculates the Gantt status of a task from the project's status days and
     * the task's actual start and finish.
     */
    @Override
    public int calculateGanttTaskStatus2(ProjectBase projBase, TaskBase task) {
        // Uses the project's committed status day as the previous status date; the int overload
        // defines the codes.
        return calculateGanttTaskStatus2(projBase.getStatusDay().getYYYYMMDD(),
                                         projBase.getCommittedStatusDayVal(),
                                         task.getActualStart(),
                                         task.getActualFinish());
    }

	/**
	 * calculate gantt task status by previous status date
	 */
	@Override
	public int calculateGanttTaskStatus2(int statusDate, int previousStatusDate, int taskAS, int taskAF) {

		// Returns 2 when the task finished on or before the previous status date, 3 when it
		// started by then but did not finish by then, and 1 otherwise, including when
		// previousStatusDate is 0. The finish check comes first. With previous status date P, a
		// task with taskAS at P-2 and taskAF at P-1 gives 2, while taskAF at P+1 gives 3.
		if (taskAF > 0 && taskAF <= previousStatusDate) {
			// completed task:
			return 2;
		}
		if (taskAS <= previousStatusDate && taskAS != 0) {
			// in progress:
			return 3;
		}

		return 1;
	}

	@Deprecated
	private void resetTreeList(List treeList, HashMap realUpdateTopicBaseMap) {
		// Replaces every topic node whose topic was rolled up with a new node built from the
		// updated topic, at the same index. Index-based remove then add keeps the list order
		// unchanged.
		if (treeList != null && treeList.size() > 0)
			for (int x = 0; x < treeList.size(); x++) {
				TMNodeInfoGantt gantt = (TMNodeInfoGantt) treeList.get(x);
				if (gantt.getTopic() != null && realUpdateTopicBaseMap.keySet().contains("" + gantt.getTopic().getTopicObjKey())) {
					TopicBase updateTopic = (TopicBase) realUpdateTopicBaseMap.get("" + gantt.getTopic().getTopicObjKey());
					TMNodeInfoGantt newOne = new TMNodeInfoGantt(gantt.getNodeID(), gantt.getTitle(), gantt.getNodeObjKey(), gantt.getIndent(), gantt.getObjType(), updateTopic);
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
		// Builds the three-tier Gantt node list: topics (type 2) followed by their tasks (type 3),
		// indented by depth, plus the project-level date summary in projectGanttInfo. Access
		// denials are collected in unauthorizedObjKeyList rather than removing nodes.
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

		// Activities come from the given schedule draft and are then reordered to follow the
		// project's task list; activities whose key is not in that list are dropped.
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
			// Groups activities by parent key. getTargetListToMoveTo looks up each topic's tasks
			// in this table, in the order built here.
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
			if (tmpTopic.isArchived()) {
				continue;
			}
			// Only top-level topics are checked and recorded here; deeper topics are filtered
			// inside getTargetListToMoveTo.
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
			// Each top-level topic starts at indent "1". Target type 3 makes getTargetListToMoveTo
			// add TMNodeInfoGantt nodes instead of key/value lists.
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

		// The maps are filled and topic dates rolled up only when both lookup maps are supplied.
		// Otherwise topicByTierMap stays empty and no topic dates are recomputed.
		if (numberToTaskKeyMap != null && taskKeyToNumberMap != null) {
			markupDatas(company, projBase, treeList, treeRoot, numberToTaskKeyMap, taskKeyToNumberMap, topicByTierMap, keyToTopicBaseMap,
					taskKeyToTaskBaseMap, scheduleDraft);
		}

		if (topicByTierMap.size() > 0) {
			setScheduleForSubTopics(treeRoot, TMCalendarList, topicByTierMap, keyToTopicBaseMap, realUpdateTopicBaseMap, useWorkingDay);
		}

		resetTreeList(treeList, realUpdateTopicBaseMap);

		// A tree with topics but no task nodes is returned empty. This happens after the roll-up,
		// so projectGanttInfo is still computed from the topics.
		if (!atleastHasOneTask) {
			treeList.clear();
		}

		// Project Dates Info
		List projSubList = new LinkedList();

		// Only top-level topics that markupDatas recorded feed the project summary, so it is empty
		// when the lookup maps were not supplied.
		Iterator it = baseTopics.iterator();
		while (it.hasNext()) {
			TreeNode tn = (TreeNode) it.next();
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
		// Two-tier counterpart: nodes are built by makeTMNodeGanttFor2TierProj, and the project
		// summary is taken from schedule activities, which is why projSubList is passed empty.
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
		// Project date summary: earliest begin and latest end over the top-level topics
		// (three-tier) or over the project's schedule activities in the draft (otherwise),
		// skipping archived items, for both estimated and actual dates.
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

		// Working-day counts use the project calendar and are computed only when both ends are
		// known; otherwise they stay 0.
		if (!estBeginDate.isEmpty() && !estEndDate.isEmpty()) {
			estDays = calendarIF.computeWorkingDays(TMCalendarList, estBeginDate, estEndDate, useWorkingDay);
		}
		if (beginDate.getYYYYMMDD() != 0 && endDate.getYYYYMMDD() != 0) {
			days = calendarIF.computeWorkingDays(TMCalendarList, beginDate, endDate, useWorkingDay);
		}

		// add GanttTaskInfo
		GanttTaskInfo ganttInfo = new GanttTaskInfo();
		// The GanttTaskInfo carries the estimated span in its plain fields and the actual span in
		// its G2 fields, with durations computed as daysBetween plus 1.
		ganttInfo.setBeginDate(estBeginDate.toString());
		if (estEndDate != null) {
			ganttInfo.setEndDate(estEndDate.toString());
		} else {
			ganttInfo.setEndDate("");
		}

		if (estEndDate != null) {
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
		// Recursively appends one topic, its visible sub-topics and its tasks to showTreeList.
		// With target_type 3 the entries are Gantt nodes; with 0, 1 or 2 they are lists of
		// summary, key string, indent string and topic; any other value only logs. topicSummaryStr
		// is the indent as a decimal string.
		ProjectBase projBase = pp.getProject().getProjBase();

		List tasks = new LinkedList();
		List subTopicsList = new LinkedList();
		// Tasks for this topic come from the pre-grouped activities table; a topic with no entry
		// gets an empty list.
		if (scheduleActivitiesTable.containsKey(topicBase.getTopicObjKey())) {
			tasks = scheduleActivitiesTable.get(topicBase.getTopicObjKey());
		}

		TreeNode treeNode = treeRoot.getTreeNode(topicBase.getTopicObjKey());

		subTopicsList = treeNode.getChildrenValues();
		// topicBase is replaced by what topicIF.getScheduleWorkPackage returns for the draft, and
		// that object is what the node and the later task lookup use.
		topicBase = topicIF.getScheduleWorkPackage(company, pp.getProject().getProjBase(), topicBase, scheduleDraft, scheduleActivitiesTable);

		if (target_type == 3) {
			// topic :
			TMNodeInfoGantt tmNode = new TMNodeInfoGantt(allSerialNumberMap.get(topicBase.getTopicObjKey()), topicBase.getTopicSummary(),
					topicBase.getTopicObjKey(), Integer.parseInt(topicSummaryStr), 2, topicBase);
			// Incrementing after the topic entry indents sub-topics and this topic's tasks one
			// level deeper. Example: a topic at "1" is shown at 1, its tasks at 2, and its
			// sub-topics are called with "2".
			topicSummaryStr = String.valueOf(Integer.parseInt(topicSummaryStr) + 1);
			showTreeList.add(tmNode);
		} else {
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
				_cat.info("~accident~ input targetType is not exist! targetType:" + target_type);
			}

		}

		// avoidSelfTopic selects which sub-topics to leave out, together with their subtrees.
		// Empty means none, a comma list names several keys, and any other value is parsed as a
		// single key; a non-numeric value throws NumberFormatException.
		List avoidSelfTopicList = new LinkedList();
		boolean multiTopic = false;
		if (avoidSelfTopic.indexOf(',') != -1) {
			avoidSelfTopicList = CtuUtil.makeTokens(avoidSelfTopic, ",");
			multiTopic = true;
		}

		if (subTopicsList != null && subTopicsList.size() > 0) {
			Iterator ite = subTopicsList.iterator();
			while (ite.hasNext()) {
				TopicBase subOneTopic = (TopicBase) ite.next();

				// Sub-topics the user may not access, or that are archived, are skipped silently
				// with their subtrees and are not added to unauthorizedObjKeyList.
				if ((pp.getProject().getProjBase().checkTopicAccess() && !pp.canManage() && !subOneTopic.inAccessList(user))
						|| subOneTopic.isArchived()) {
					continue;
				}

				if (avoidSelfTopic.length() == 0) {
					getTargetListToMoveTo(company, subOneTopic, topicSummaryStr, showTreeList, "", user, pp, _licenseKey, allSerialNumberMap,
							target_type, scheduleDraft, scheduleActivitiesTable, treeRoot, unauthorizedObjKeyList);
				} else if (multiTopic) {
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
		// For a draft that is not the latest baseline version, the tasks are looked up again by
		// the replaced topic's key; otherwise the list captured before the replacement is used.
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

		while (it.hasNext()) {
			TaskBase tmpTask = (TaskBase) it.next();
			if (tmpTask.isArchived()) {
				continue;
			}

			// Tasks are still added as nodes when unauthorized. A task inherits the mark from its
			// parent topic or gets it from the task access check.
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
			// Tasks appear only in Gantt-node mode; the key/value modes list topics only.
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
		// A negative version is passed as null to projectIF.getProject. Access is granted to users
		// who can browse the project or who are in charge of it under the current schedule draft.
		// Anything else, including a missing project, ends in InvalidParameterServerException.
		Project proj = projectIF.getProject(company, projObjKey, version >= 0 ? Integer.valueOf(version) : null);

		if (proj != null) {
			UserProjRole upr = projectIF.computeUserProjRole(proj, user);
			if (upr.canBrowse()) {
				return proj;
			}
			ScheduleDraft scheduleDraft = taskIF.getCurrentScheduleDraft(company.getCompanyKey(), projObjKey);
			boolean isInCharge = taskFlowIF.isInChargeOfTheObject(proj, user, scheduleDraft, false);
			if (isInCharge) {
				return proj;
			}
		}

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
		// Chooses the critical-path rule from project settings. Longest path loads the path for
		// the draft and flags the tasks on it; max float flags tasks by total float. With neither
		// setting the result is null and no task flags change.
		ProjCriticalPath pc = null;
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

    private void setTaskToCriticalPath(Project proj, ProjCriticalPath pcp) {
        // Every task in proj.getTasks() gets its flag reset, true only when the path lists its
        // key. A ServerException from one task is logged and the loop moves on.
        List tasks = proj.getTasks();
        for (TaskBase task : (List<TaskBase>) tasks) {
            try {
                boolean isOnCP = false;
                if (pcp.isCpTask(task.getTaskObjKey())) {
                    isOnCP = true;
                }
                task.resetIsOnCPFlagAndBia(isOnCP);
            } catch (ServerException e) {
                _cat.warn("setTaskToCriticalPath failed!", e);
            }
        }
    }

    private ProjCriticalPath setTaskToCriticalTask(Project proj) {
        ProjCriticalPath result = null;
        // Candidate tasks are every tree node whose udaSet is 0, in tree order, for two-tier
        // projects, and the project's task list for three-tier projects. Other project kinds leave
        // the list empty.
        List tasks = new ArrayList();
        if (proj.getProjBase().isTwoTier()) {
            List tempTaskList = proj.getTreeRoot().getAllNodesInOrder();
            TaskBase tb = null;
            for (TreeNode node : (List<TreeNode>) tempTaskList) {
                tb = (TaskBase) node.getValue();
                if (tb.getUdaSet() == 0) {
                    tasks.add(tb);
                }
            }
        } else if (proj.getProjBase().isThreeTier()) {
            tasks = proj.getTasks();
        }
        int maxFloat = proj.getProjBase().getCpFloatCriteria();
        // A task is on the critical path when its total float is at most the project's float
        // criterion. Example: with criterion 0, TF 0 is critical and TF 2 is not; negative float
        // also counts.
        for (TaskBase task : (List<TaskBase>) tasks) {
            if (task.getUdaSet() == 0) {
                boolean isOnCP = false;
                if (task.getTF() <= maxFloat) {
                    isOnCP = true;
                }
                task.resetIsOnCPFlagAndBia(isOnCP);
            }
        }
        // All flagged tasks form a single CriticalPath. Its earliest and latest sets hold every
        // flagged task whose planned start equals the minimum or whose planned finish equals the
        // maximum, so ties add several keys. With no flagged task the sets stay empty, but one
        // empty path is still returned.
        List allCp = new ArrayList();
        ProjCriticalPath.CriticalPath cp = new ProjCriticalPath.CriticalPath();
        int earliestPS = Integer.MAX_VALUE, latestPF = 0;
        for (TaskBase task : (List<TaskBase>) tasks) {
            if (task.isOnTheCriticalPath()) {
                cp.tasks.add(task.getTaskObjKey());
                if (task.getPlannedStart() < earliestPS) {
                    earliestPS = task.getPlannedStart();
                }
                if (latestPF < task.getPlannedFinish()) {
                    latestPF = task.getPlannedFinish();
                }
            }
        }
        for (TaskBase task : (List<TaskBase>) tasks) {
            if (task.isOnTheCriticalPath()) {
                if (task.getPlannedStart() == earliestPS) {
                    cp.earliestTasks.add(task.getTaskObjKey());
                }
                if (task.getPlannedFinish() == latestPF) {
                    cp.latestTasks.add(task.getTaskObjKey());
                }
            }
        }
        allCp.add(cp);
        result = new ProjCriticalPath(allCp);

        return result;
    }

    @Override
    public void correctValuesForRescheduleModel(CtuResourceBundle rb, FormSetting fs, ProjectBase projBase,
            TaskScheduleManager.TaskScheduleManagerCalendar scheduleCalendar, List<Integer> taskKeyList,
            Map<String, TaskBase> taskKeyToTaskBaseMap, Map<Integer, String> allTasksDisplayNameMap,
            ValidationException ve) {
        // statusDate stays an empty CtuDate (0) when the form value cannot be parsed.
        CtuDate statusDate = new CtuDate();
        try {
            statusDate = new CtuDate(fs.getValue("status_date"));
        } catch (Exception e) {

        }
        int iStatusDate = statusDate.getYYYYMMDD();
        int iPreviousStatusDate = projBase.getCommittedStatusDayVal();
        // Normalises each task's reschedule fields in the form before validation. It derives
        // percent completion from the estimation method, remaining days from the expected finish
        // (or the reverse), and planned dates from the original duration (or the reverse), and it
        // enforces the milestone and finished-task rules.
        for (Integer integer : taskKeyList) {
            int iTaskObjKey = integer;
            String strTaskObjKey = Integer.toString(iTaskObjKey);

            TaskBase taskBase = taskKeyToTaskBaseMap.get(strTaskObjKey);
            // The Gantt status compares the task's stored actual dates, not the form's, against
            // the previous committed status date; 1 and 3 mean not finished as of that date.
            int originalTaskGanttStatus = calculateGanttTaskStatus2(iStatusDate, iPreviousStatusDate,
                    taskBase.getActualStart(), taskBase.getActualFinish());
            String strPercentCompletion = "0";

            int spiType = fs.getInt("spi_type_" + strTaskObjKey, 1);
            int iOriginal = fs.getInt("original_" + strTaskObjKey, 0);

            int iRemaining = fs.getInt("remaining_" + strTaskObjKey, 0);
            boolean isMilestone = fs.getValue("is_milestone_" + strTaskObjKey).equalsIgnoreCase("Y");
            int constraintType = fs.getInt("constraint_type_" + strTaskObjKey, 0);

            int iActualStartDate = 0;
            int iActualFinishDate = 0;
            int iExpectFinishDate = 0;
            int iPlannedStartDate = 0;
            int iPlannedFinishDate = 0;

            CtuDate actualStartDate = new CtuDate();
            CtuDate actualFinishDate = new CtuDate();
            CtuDate expectFinishDate = new CtuDate();
            CtuDate plannedStartDate = new CtuDate();
            CtuDate plannedFinishDate = new CtuDate();
            CtuDate constraintDuration = new CtuDate();

            actualStartDate = new CtuDate(fs.getValue("actual_start_" + strTaskObjKey));
            iActualStartDate = actualStartDate.getYYYYMMDD();
            actualFinishDate = new CtuDate(fs.getValue("actual_finish_" + strTaskObjKey));
            iActualFinishDate = actualFinishDate.getYYYYMMDD();
            expectFinishDate = new CtuDate(fs.getValue("expect_finish_" + strTaskObjKey));
            iExpectFinishDate = expectFinishDate.getYYYYMMDD();
            plannedStartDate = new CtuDate(fs.getValue("planned_start_" + strTaskObjKey));
            iPlannedStartDate = plannedStartDate.getYYYYMMDD();
            plannedFinishDate = new CtuDate(fs.getValue("planned_finish_" + strTaskObjKey));
            iPlannedFinishDate = plannedFinishDate.getYYYYMMDD();
            constraintDuration = new CtuDate(fs.getValue("constraint_duration_" + strTaskObjKey));

            // strPercentCompletion defaults to "0". Method 0: a started, unfinished task below 50
            // gets "50"; a finished one gets "100" from 0, or "50" from 50. Method 1: only a
            // finished task at 0 gets "100". Method 2: the form value is kept unless the task now
            // has an actual finish and was unfinished; then it becomes the rest up to 100, e.g. 30
            // to date gives "70.0".
            switch (spiType) {
                case 0:
                    if ((iActualStartDate > 0) && (iActualFinishDate == 0)
                            && (taskBase.getPercentCompletionToDate() < 50)) {
                        strPercentCompletion = "50";
                    }
                    if ((iActualStartDate > 0) && (iActualFinishDate > 0)) {
                        if (taskBase.getPercentCompletionToDate() == 0) {
                            strPercentCompletion = "100";
                        }
                        if (taskBase.getPercentCompletionToDate() == 50) {
                            strPercentCompletion = "50";
                        }
                    }
                    break;
                case 1:
                    if (iActualStartDate > 0 && iActualFinishDate > 0 && taskBase.getPercentCompletionToDate() == 0) {
                        strPercentCompletion = "100";
                    }
                    break;
                case 2:
                    strPercentCompletion = fs.getValue("percent_completion_" + strTaskObjKey);
                    if (iActualFinishDate != 0
                            && (originalTaskGanttStatus == 1
                            || originalTaskGanttStatus == 3)) {
                        strPercentCompletion =
                                Float.toString(100 - taskBase.getPercentCompletionToDate());
                    }
                    break;
                default:
                    break;
            }
            // Without a constraint type, the constraint date is cleared so that an empty date is
            // written back.
            if (constraintType == 0) {
                constraintDuration = new CtuDate();
            }

            // For tasks unfinished at the previous status date, remaining days and expected finish
            // are kept consistent. An expected finish recomputes the remaining days; otherwise a
            // non-zero remaining count recomputes the expected finish.
            if (originalTaskGanttStatus == 1 || originalTaskGanttStatus == 3) {
                CtuDate realStartDate = new CtuDate();
                boolean isBetween = true;
                // Counting starts from the status date when the task started on or before it (or
                // has no actual start), and from the actual start otherwise. isBetween is the
                // holiday check on the status date, stays true in the other case, and chooses
                // which calendar method counts the days.
                if (iActualStartDate <= iStatusDate) {
                    realStartDate.setDate(iStatusDate);
                    isBetween = scheduleCalendar.isHolidays(realStartDate);
                } else {
                    realStartDate.setDate(iActualStartDate);
                }
                if (iExpectFinishDate > 0) {
                    CtuDate expectFinishDateTemp =
                            scheduleCalendar.compHolidaysBreakOrNext(expectFinishDate, false);

                    // The larger date is always passed first to the calendar helpers.
                    if (realStartDate.getYYYYMMDD() > expectFinishDateTemp.getYYYYMMDD()) {
                        if (isBetween) {
                            iRemaining =
                                    scheduleCalendar.daysBetweenAvoidTheHolidays(realStartDate,
                                            expectFinishDateTemp);
                        } else {
                            iRemaining = scheduleCalendar.daysVariance(realStartDate, expectFinishDateTemp);
                        }
                    } else {
                        if (isBetween) {
                            iRemaining =
                                    scheduleCalendar.daysBetweenAvoidTheHolidays(expectFinishDateTemp,
                                            realStartDate);
                        } else {
                            iRemaining = scheduleCalendar.daysVariance(expectFinishDateTemp, realStartDate);
                        }
                    }
                } else {
                    // Here the expected finish is projected forward by the remaining days, from
                    // the day after the status date, or from the actual start if that is later.
                    if (iRemaining != 0) {
                        if (iActualStartDate <= iStatusDate) {
                            realStartDate.setDate(iStatusDate);
                            realStartDate.addDays(1);
                        } else {
                            realStartDate.setDate(iActualStartDate);
                        }
                        expectFinishDate =
                                scheduleCalendar.computeDateByRD(realStartDate, false, iRemaining, 0);
                        iExpectFinishDate = expectFinishDate.getYYYYMMDD();
                    }
                }
            }

            // With an original duration, planned finish is computed forward from the planned
            // start, and planned start is then recomputed backward from that finish, so both ends
            // agree with the duration. With no planned dates, the task is placed to start the day
            // after the status date.
            if (iOriginal != 0) {
                if (iPlannedStartDate > 0) {
                    plannedFinishDate =
                            scheduleCalendar.computeDateByRD(plannedStartDate, false, iOriginal, 0);
                    iPlannedFinishDate = plannedFinishDate.getYYYYMMDD();
                }
                if (iPlannedFinishDate > 0) {
                    plannedStartDate =
                            scheduleCalendar.computeDateByRD(plannedFinishDate, true, iOriginal, 0);
                    iPlannedStartDate = plannedStartDate.getYYYYMMDD();
                } else {
                    plannedStartDate.setDate(iStatusDate);
                    plannedStartDate.addDays(1);
                    iPlannedStartDate = plannedStartDate.getYYYYMMDD();

                    plannedFinishDate =
                            scheduleCalendar.computeDateByRD(plannedStartDate, false, iOriginal, 0);
                    iPlannedFinishDate = plannedFinishDate.getYYYYMMDD();
                }

            } else {
                // Without an original duration, it is derived from the dates. Planned finish only:
                // the start is put on the day after the status date and the span is counted. Start
                // only: 1 day is used. Both: the span is counted. Neither: a 1-day task starts the
                // day after the status date.
                if (iPlannedFinishDate > 0 && (iPlannedStartDate == 0)) {
                    plannedStartDate.setDate(iStatusDate);
                    plannedStartDate.addDays(1);
                    iPlannedStartDate = plannedStartDate.getYYYYMMDD();
                    if (plannedStartDate.getYYYYMMDD() > plannedFinishDate.getYYYYMMDD()) {
                        iOriginal =
                                scheduleCalendar.daysBetweenAvoidTheHolidays(plannedStartDate,
                                        plannedFinishDate);
                    } else {
                        iOriginal =
                                scheduleCalendar.daysBetweenAvoidTheHolidays(plannedFinishDate,
                                        plannedStartDate);
                    }

                } else if (iPlannedStartDate > 0 && iPlannedFinishDate == 0) {
                    iOriginal = 1;
                    plannedFinishDate =
                            scheduleCalendar.computeDateByRD(plannedStartDate, false, iOriginal, 0);
                } else if (iPlannedStartDate > 0 && iPlannedFinishDate > 0) {
                    if (plannedStartDate.getYYYYMMDD() > plannedFinishDate.getYYYYMMDD()) {
                        iOriginal =
                                scheduleCalendar.daysBetweenAvoidTheHolidays(plannedStartDate,
                                        plannedFinishDate);
                    } else {
                        iOriginal =
                                scheduleCalendar.daysBetweenAvoidTheHolidays(plannedFinishDate,
                                        plannedStartDate);
                    }
                } else {
                    iOriginal = 1;
                    plannedStartDate.setDate(iStatusDate);
                    plannedStartDate.addDays(1);
                    iPlannedStartDate = plannedStartDate.getYYYYMMDD();
                    plannedFinishDate =
                            scheduleCalendar.computeDateByRD(plannedStartDate, false, iOriginal, 0);
                    iPlannedFinishDate = plannedFinishDate.getYYYYMMDD();
                }
            }

            // Milestones have zero durations and collapse onto a single date. Actual finish takes
            // the actual start, and planned finish takes the planned start, or planned start takes
            // the planned finish when there is no start.
            if (isMilestone) {
                iRemaining = 0;
                iOriginal = 0;

                iActualFinishDate = iActualStartDate;
                actualFinishDate = actualStartDate;
                if (iPlannedStartDate > 0) {
                    iPlannedFinishDate = iPlannedStartDate;
                    plannedFinishDate = plannedStartDate;
                } else {
                    iPlannedStartDate = iPlannedFinishDate;
                    plannedStartDate = plannedFinishDate;
                }
            }

            // A task with an actual finish has no remaining days.
            if (iActualFinishDate > 0) {
                iRemaining = 0;
            }
            // A non-positive original duration on a non-milestone stops the whole method: the
            // error is recorded, and later tasks in taskKeyList are left as entered.
            if (!isMilestone && (iOriginal <= 0)) {
                String veMessage =
                        String.format("%s%s %s %d", allTasksDisplayNameMap.get(iTaskObjKey),
                                rb.getString("wm.label.task.bia_1016"),
                                rb.getString("wm.msg.reschedule_message.must_more_than"), 0);
                ve.addMessage(veMessage);
                fs.markLabel("original_" + strTaskObjKey);
                return;
            }

            // Corrected values replace the entered ones under the same keys that
            // validateForRescheduleModel and packageScheduleItems read.
            fs.put("original_" + strTaskObjKey, Integer.toString(iOriginal));
            fs.put("planned_start_" + strTaskObjKey, FormSetting.formatDate(plannedStartDate.toYYYYMMDD()));
            fs.put("planned_finish_" + strTaskObjKey, FormSetting.formatDate(plannedFinishDate.toYYYYMMDD()));
            fs.put("remaining_" + strTaskObjKey, Integer.toString(iRemaining));
            fs.put("expect_finish_" + strTaskObjKey, FormSetting.formatDate(expectFinishDate.toYYYYMMDD()));
            fs.put("percent_completion_" + strTaskObjKey, strPercentCompletion);
            fs.put("actual_start_" + strTaskObjKey, FormSetting.formatDate(actualStartDate.toYYYYMMDD()));
            fs.put("actual_finish_" + strTaskObjKey, FormSetting.formatDate(actualFinishDate.toYYYYMMDD()));
            fs.put("constraint_duration_" + strTaskObjKey, FormSetting.formatDate(constraintDuration.toYYYYMMDD()));
        }
    }

    @Override
    public List<Map<String, Object>> packageScheduleItems(FormSetting fs, ProjectBase projBase,
            List<Integer> taskKeyList, Map<String, String> taskKeyToNumberMap,
            Map<String, TaskBase> taskKeyToTaskBaseMap, Map<Integer, List<Map<String, Object>>> allTaskPredecessorsMap) {
        // Turns the corrected form into one map per task, the structure read by
        // getScheduleBeChangedTaskKeyList and rescheduleForGanttModel. Dates become YYYYMMDD ints
        // with 0 for empty. Predecessors come decoded from allTaskPredecessorsMap, null when the
        // task has no entry, and the raw predecessor string is kept under "predecessor".
        List scheduleItemList = new ArrayList();

        for (Integer integer : taskKeyList) {
            int iTaskObjKey = integer;
            String strTaskObjKey = Integer.toString(iTaskObjKey);

            TaskBase taskBase = taskKeyToTaskBaseMap.get(strTaskObjKey);
            // When the form lacks a method, the task's stored estimation method is used.
            int spiType = fs.getInt("spi_type_" + strTaskObjKey, taskBase.getPercentageEstMethod());

            String strPercentCompletion = fs.getValue("percent_completion_" + strTaskObjKey);
            int iOriginal = fs.getInt("original_" + strTaskObjKey, 0);
            int iRemaining = fs.getInt("remaining_" + strTaskObjKey, 0);
            String isMilestone = fs.getValue("is_milestone_" + strTaskObjKey);

            int iStartDate = 0;
            int iFinishDate = 0;
            int iActualStartDate = 0;
            int iActualFinishDate = 0;
            int iExpectFinishDate = 0;
            int iPlannedStartDate = 0;
            int iPlannedFinishDate = 0;

            CtuDate startDate = new CtuDate();
            CtuDate finishDate = new CtuDate();
            CtuDate actualStartDate = new CtuDate();
            CtuDate actualFinishDate = new CtuDate();
            CtuDate expectFinishDate = new CtuDate();
            CtuDate plannedStartDate = new CtuDate();
            CtuDate plannedFinishDate = new CtuDate();

            startDate = new CtuDate(fs.getValue("start_" + strTaskObjKey));
            iStartDate = startDate.getYYYYMMDD();

            finishDate = new CtuDate(fs.getValue("finish_" + strTaskObjKey));
            iFinishDate = finishDate.getYYYYMMDD();

            actualStartDate = new CtuDate(fs.getValue("actual_start_" + strTaskObjKey));
            iActualStartDate = actualStartDate.getYYYYMMDD();

            actualFinishDate = new CtuDate(fs.getValue("actual_finish_" + strTaskObjKey));
            iActualFinishDate = actualFinishDate.getYYYYMMDD();

            expectFinishDate = new CtuDate(fs.getValue("expect_finish_" + strTaskObjKey));
            iExpectFinishDate = expectFinishDate.getYYYYMMDD();

            plannedStartDate = new CtuDate(fs.getValue("planned_start_" + strTaskObjKey));
            iPlannedStartDate = plannedStartDate.getYYYYMMDD();

            plannedFinishDate = new CtuDate(fs.getValue("planned_finish_" + strTaskObjKey));
            iPlannedFinishDate = plannedFinishDate.getYYYYMMDD();

            Map scheduleItem = new HashMap();
            scheduleItem.put("TaskBaseInstance", taskBase);
            scheduleItem.put("id", taskKeyToNumberMap.get(strTaskObjKey));
            scheduleItem.put("task_obj_key", iTaskObjKey);
            scheduleItem.put("start", iStartDate);
            scheduleItem.put("finish", iFinishDate);

            scheduleItem.put("planned_start", iPlannedStartDate);
            scheduleItem.put("planned_finish", iPlannedFinishDate);
            scheduleItem.put("actual_start", iActualStartDate);
            scheduleItem.put("actual_finish", iActualFinishDate);
            scheduleItem.put("expect_finish", iExpectFinishDate);
            scheduleItem.put("original", iOriginal);
            scheduleItem.put("remaining", iRemaining);
            scheduleItem.put("is_milestone", isMilestone);
            scheduleItem.put("predecessors", allTaskPredecessorsMap.get(iTaskObjKey));
            scheduleItem.put("constraint_type", fs.getInt("constraint_type_" + strTaskObjKey, 0));

            scheduleItem.put("constraint_duration", fs.getValue("constraint_duration_" + strTaskObjKey));
            scheduleItem.put("percent_completion", strPercentCompletion);
            scheduleItem.put("spi_type", spiType);
            scheduleItem.put("predecessor", fs.getValue("predecessors_" + strTaskObjKey));
            scheduleItem.put("weight", fs.getInt("weight_" + strTaskObjKey, 1));
            // For tasks with active sub-tasks, a missing bundle weight becomes -999.
            if (taskBase.hasActiveTask()) {
                scheduleItem.put("bundle_weight", fs.getInt("bundle_weight_" + strTaskObjKey, -999));
            } else {
                // without active sub tasks the bundle weight is the task's own weight
                scheduleItem.put("bundle_weight", fs.getInt("weight_" + strTaskObjKey, 1));
            }

            scheduleItemList.add(scheduleItem);
        }
        return scheduleItemList;
    }

    @Override
    public void taskScheduleDataToFormSetting(FormSetting fs, int companyKey, Project project) throws ServerException {
        // Fills the reschedule form from stored task data, using the same "<field>_<taskKey>" keys
        // that the reschedule methods read, so a form can be rendered and posted back.
        List<TaskBase> tasks = project.getTasks();
        Map<Integer, List<TaskDependency>> projTaskDependency = getTaskDependencyByProject(project.getProjObjKey());
        for (TaskBase task : tasks) {
            String taskObjKey = "" + task.getTaskObjKey();
            fs.put("start_" + taskObjKey, task.getStart().toString());
            fs.put("spi_type_" + taskObjKey, "" + task.getPercentageEstMethod());
            fs.put("original_" + taskObjKey, "" + task.getOriginalDuration());
            fs.put("remaining_" + taskObjKey, "" + task.getRemainingDuration());
            fs.put("is_milestone_" + taskObjKey, task.getIsMilestoneFlag());
            fs.put("actual_start_" + taskObjKey, task.getActualStartDay().toString());
            fs.put("actual_finish_" + taskObjKey, task.getActualFinishDay().toString());
            fs.put("expect_finish_" + taskObjKey, task.getEstimatedFinishDay().toString());
            fs.put("planned_start_" + taskObjKey, task.getPlannedStartDay().toString());
            fs.put("planned_finish_" + taskObjKey, task.getPlannedFinishDay().toString());
            // Without a stored constraint, both constraint fields are set to empty strings.
            if (task.getTaskConstraint() != null) {
                fs.put("constraint_type_" + taskObjKey, "" + task.getTaskConstraint().getConstraintType());
                fs.put("constraint_duration_" + taskObjKey, task.getTaskConstraint().getConstraintDay().toString());
            } else {
                fs.put("constraint_type_" + taskObjKey, "");
                fs.put("constraint_duration_" + taskObjKey, "");
            }
            fs.put("percent_completion_" + taskObjKey, "" + task.getPercentCompletionInPeriod());
            fs.put("weight_" + taskObjKey, "" + task.getWeight());
            // Bundle weight is written only for tasks with active sub-tasks; a negative stored
            // absolute weight is shown as empty.
            if (task.hasActiveTask()) {
                if (task.getAbsWeight() < 0) {
                    fs.put("bundle_weight_" + taskObjKey, "");
                } else {
                    fs.put("bundle_weight_" + taskObjKey, "" + task.getAbsWeight());
                }
            }

            // task dependency
            StringBuilder result = new StringBuilder();
            // Each dependency is written as the other task's WBS code, its type label and its lag,
            // each followed by a comma. Example: one FS dependency with lag 3 on task 1.2 gives
            // "1.2FS3,", which decodeGanttPredecessors accepts because split drops the trailing
            // empty part. An archived task gets an empty string.
            if (projTaskDependency.containsKey(task.getTaskObjKey())) {
                List<TaskDependency> dependencies = projTaskDependency.get(task.getTaskObjKey());
                int count = 1;
                if (dependencies != null) {
                    for (TaskDependency dep : dependencies) {
                        if (task.isArchived()) {
                            continue;
                        }
                        // WBS code of the task on the other side of the dependency
                        String otherTaskSerialiNumber = project.getWBSCodeByObjKey(dep.getDependantObjKey());
                        String strConstraintType = getConstraintTypeLabel(dep.getConstraintType());
                        String lag = "" + dep.getLag();
                        result.append(otherTaskSerialiNumber).append(strConstraintType).append(lag).append(",");

                    }
                }
            }
            fs.put("predecessors_" + taskObjKey, result.toString());
        }
    }


	@Override
	public void validateTaskDependency(int taskObjKey, int projObjKey, FormSetting fs, ValidationException ve, CtuResourceBundle rb,
			Map<Integer, List<Map<String, Object>>> allTaskPredecessorsMap,
			Map<String, String> numberToTaskKeyMap,
			Map<String, String> taskKeyToNumberMap,
			Map<String, TaskBase> taskKeyToTaskBaseMap,
			List<Integer> allTaskKeyList
	) throws ServerException {
		// Validates one task's predecessor string against the whole project's dependencies. A
		// message is added for each loop, duplicate link or self-dependency.
		String sPredecessor = fs.getValue("predecessors_" + taskObjKey);

		// true while every decoded predecessor is valid and non-empty
		boolean hasError = true;

		List listPredecessor = decodeGanttPredecessors(rb, taskObjKey, sPredecessor, numberToTaskKeyMap, taskKeyToTaskBaseMap);

		Iterator it = listPredecessor.iterator();
		while (it.hasNext()) {
			Map mapP = (Map) it.next();
			if (mapP.containsKey("error")) {
				ve.addMessage((String) mapP.get("error"));
				hasError = false;
			}
			if (mapP.containsKey("error") || mapP.containsKey("empty")) {
				hasError = false;
			}
		}
		// getAllTaskPredecessors below then puts the stored dependencies of every key in
		// allTaskKeyList into the same map, replacing any entry already there for those keys.
		if (hasError) {
			allTaskPredecessorsMap.put(taskObjKey, listPredecessor);
		}
		// 获取当前项目下所有的任务前置项
		getAllTaskPredecessors(projObjKey, allTaskPredecessorsMap, taskKeyToNumberMap, allTaskKeyList);

		// Loop detection fills dependentsLoop with the tasks on the first loop found; each key
		// gives one message naming its WBS number.
		Map<Integer, List<Integer>> dependentsLoop = new HashMap<>();

		validateDependents(allTaskPredecessorsMap, dependentsLoop);

		Iterator<Integer> itDependsKey = dependentsLoop.keySet().iterator();
		while (itDependsKey.hasNext()) {
			int dependentsKey = itDependsKey.next();
			String veMessage = String.format("%s %s %s", taskKeyToNumberMap.get(Integer.toString(dependentsKey)),
					rb.getString("wm.label.task.bia_1044"), rb.getString("wm.msg.dependents_loop"));
			ve.addMessage(veMessage);

		}

		// key为依赖关系的头节点的任务，value为依赖列表
		Map<Integer, List<Integer>> duplicateRelationship = new HashMap<>();

		validateUniqueRelationship(allTaskPredecessorsMap, duplicateRelationship);

		// One message per task lists the predecessor numbers linked more than once. A key repeated
		// three times is listed twice, e.g. "1.3,1.3".
		for (int iMasterTaskKey : duplicateRelationship.keySet()) {

			List<Integer> dependentTaskKeys = duplicateRelationship.get(iMasterTaskKey);

			StringBuilder duplicatedTasksLabel = new StringBuilder();
			for (int i = 0; i < dependentTaskKeys.size(); i++) {
				int dependentTaskKey = dependentTaskKeys.get(i);
				duplicatedTasksLabel.append(taskKeyToNumberMap.get(Integer.toString(dependentTaskKey)));
				if (i < dependentTaskKeys.size() - 1) {
					duplicatedTasksLabel.append(",");
				}
			}

			// 可能存在重复依赖
			String veMessage = String.format("%s : %s %s%s %s", rb.getString("wm.msg.reschedule_message.duplicated_relationship"),
					taskKeyToNumberMap.get(Integer.toString(iMasterTaskKey)), rb.getString("wm.msg.reschedule_message.on"),
					rb.getString("wm.label.task.bia_1044"), duplicatedTasksLabel.toString());
			ve.addMessage(veMessage);

		}

		Map<Integer, List<Integer>> selfDependence = new HashMap<>();
		validateSelfDependence(allTaskPredecessorsMap, selfDependence);

		for (int iMasterTaskKey : selfDependence.keySet()) {
			// 存在自依赖的情况
			String veMessage = String.format("%s : %s", taskKeyToNumberMap.get(Integer.toString(iMasterTaskKey)),
					rb.getString("msg.validation.reschedule.illegal_self_dependence"));
			ve.addMessage(veMessage);
		}
	}

	@Override
	public void getAllTaskPredecessors(int projObjKey, Map<Integer, List<Map<String, Object>>> allTaskPredecessorsMap,
			Map<String, String> taskKeyToNumberMap, List<Integer> allTaskKeyList) throws ServerException {
		// Converts stored dependencies into the same map shape decodeGanttPredecessors produces
		// (type label and code, WBS number as id, dependObjKey, lag), so form-decoded and stored
		// predecessors can be mixed in one map. Every listed task gets an entry, which is empty
		// when it has no dependencies.
		Map taskDependencyMap = getTaskDependencyByProject(projObjKey);
		for (int tKey : allTaskKeyList) {
			List dependencyList = new ArrayList();
			if (taskDependencyMap.containsKey(tKey)) {
				List tDeps = (List) taskDependencyMap.get(tKey);
				Iterator tDepIt = tDeps.iterator();
				while (tDepIt.hasNext()) {
					TaskDependency d = (TaskDependency) tDepIt.next();
					Map taskDependency = new HashMap();
					taskDependency.put("strConstraintType", getConstraintTypeLabel(d.getConstraintType()));
					taskDependency.put("intConstraintType", d.getConstraintType());
					taskDependency.put("id", taskKeyToNumberMap.get("" + d.getDependantObjKey()));
					taskDependency.put("dependObjKey", d.getDependantObjKey());
					taskDependency.put("lag", d.getLag());
					dependencyList.add(taskDependency);
				}
			}
			allTaskPredecessorsMap.put(tKey, dependencyList);
		}

	}


	@Override
	public void validateForRescheduleModel(WebContext cont, FormSetting fs, ValidationException ve, StringBuilder doneMessage,
			CtuResourceBundle rb, Project project, List<Integer> taskKeyList, Map<Integer, List<Map<String, Object>>> allTaskPredecessorsMap,
			Map<String, String> numberToTaskKeyMap, Map<String, String> taskKeyToNumberMap, Map<String, TaskBase> taskKeyToTaskBaseMap,
			Map<Integer, String> allTasksDisplayNameMap) throws ServerException, SkipTemplateException {
		
		// Validates the whole reschedule form. Status-date errors are reported at once and end
		// validation. Otherwise every leaf task is checked field by field, valid predecessor lists
		// are collected, and loops, duplicate links and self-dependencies are checked across the
		// project. Warnings that do not block saving go to doneMessage as HTML.
		final ProjectBase projBase = project.getProjBase();
		boolean isTwoTier = projBase.isTwoTier();
		final int iProjStartDate = projBase.getStartDate();
		final int iPreviousStatusDate = projBase.getCommittedStatusDayVal();
		CtuDate today = new CtuDate();
		today.setToToday();
		final int iToday = today.getYYYYMMDD();
		
		BasicValidation.validateDate(fs, "status_date", "status_date", false, true, ve);
		
		CtuDate statusDate = new CtuDate(fs.getValue("status_date"));
		int iStatusDate = statusDate.getYYYYMMDD();
		// A status date after today is only a warning in doneMessage, not a validation error.
		if (iStatusDate > iToday) {
			doneMessage.append("<br>");
			doneMessage.append("<font color='red'>").append(rb.getString("msg.validation.save_percent_completion.status_date_late_than_today2")).append("</font>");
		}
		
		// The status date may be as early as the day before the project start, but no earlier.
		CtuDate yesterdayOfProjStartDate = projBase.getStartCtuDate(); 
		yesterdayOfProjStartDate.addDays(-1);
		
		// 狀態日期不可早於前次狀態日期
		if (iStatusDate < iPreviousStatusDate) {
			String veMessage = String.format("%s %s %s", rb.getString("wm.label.status_date"),
					rb.getString("wm.msg.reschedule_message.must_later_than"), rb.getString("wm.label.previous_saved_status_date"));
			ve.addMessage(veMessage);
			fs.markLabel("status_date");
		}		
		
		// 狀態日期不可以早於專案開始日期的前一天
		if (iStatusDate < yesterdayOfProjStartDate.getYYYYMMDD()) {
			String veMessage = String.format("%s %s %s", rb.getString("wm.label.status_date"),
					rb.getString("wm.msg.reschedule_message.no_early_than"), rb.getString("wm.label.before_proj_start_date"));
			ve.addMessage(veMessage);
			fs.markLabel("status_date");
		}	
				
		// On status-date errors the response is prepared here and the method returns. Two-tier
		// pages get JSON; others get the form and messages for re-rendering. Callers must check ve
		// afterwards.
		if(ve.hasMessage()) {
			if(isTwoTier) {
				cont.put("msg", ve.getMessage());
				TMWMUtil.setResponseDataToJSONType(cont, ve);
			}
			else {
				cont.put("isUpdate", "true");
				cont.put("isValidateException", "true");
				
				TMWMUtil.setValidationMessages(cont, ve.getMessages());
				TMWMUtil.setFormSetting(cont, fs);
			}
			return;
		}	
		
		List tasksStatusDateEarlyThanEstimatedFinishDate = new ArrayList();
		//verify reschedule Field
		for (Integer integer : taskKeyList) {
			int iTaskObjKey = integer;
			String strTaskObjKey = Integer.toString(iTaskObjKey);
			String taskDisplayName = allTasksDisplayNameMap.get(iTaskObjKey);
			if (taskDisplayName == null)
				taskDisplayName = "";
			// The display-name prefix is the WBS number, the name and a trailing space, and it
			// starts every message for this task.
			taskDisplayName = (String)taskKeyToNumberMap.get(strTaskObjKey) + ' ' + taskDisplayName + ' ';
			
			TaskBase taskBase = taskKeyToTaskBaseMap.get(strTaskObjKey);
			
			// 排除掉活動工作
			if (taskBase.hasActiveTask())
				continue;
			
			String veMessage = "";
			// get field required value...
			int spiType = fs.getInt("spi_type_" + strTaskObjKey, 1);
			boolean isMilestone = fs.getValue("is_milestone_" + strTaskObjKey).equalsIgnoreCase("Y");
			int constraintType = fs.getInt("constraint_type_" + strTaskObjKey, 0);
			String strPercentCompletion = fs.getValue("percent_completion_" + strTaskObjKey);
			int iPercentCompletion = 0;
			// A non-numeric percentage leaves iPercentCompletion at 0. The fraction is truncated,
			// so 99.9 counts as 99.
			try {
				float fPercentCompletion = Float.parseFloat(strPercentCompletion);
				iPercentCompletion = (int)fPercentCompletion;
			} catch (NumberFormatException e) {
			}
			
			int iPlannedStart = new CtuDate(fs.getValue("planned_start_" + strTaskObjKey)).getYYYYMMDD();
			int iPlannedFinish = new CtuDate(fs.getValue("planned_finish_" + strTaskObjKey)).getYYYYMMDD();
			int iTaskAS = new CtuDate(fs.getValue("actual_start_" + strTaskObjKey)).getYYYYMMDD();
			int iTaskAF = new CtuDate(fs.getValue("actual_finish_" + strTaskObjKey)).getYYYYMMDD();
			int iTaskExpectFinish = new CtuDate(fs.getValue("expect_finish_" + strTaskObjKey)).getYYYYMMDD();
			int originalDays = fs.getInt("original_" + strTaskObjKey, 0);
			int remainingDays = fs.getInt("remaining_" + strTaskObjKey, 0);
			int weight = fs.getInt("weight_" + strTaskObjKey, 0);		

			
			// 可計算出任務狀態
			int originalTaskGanttStatus = calculateGanttTaskStatus2(iStatusDate, iPreviousStatusDate
					, taskBase.getActualStart(), taskBase.getActualFinish());
			
			// 前置後置檢查 (如果沒問題紀錄起來給後續檢查用)
			String predecessorValue = fs.getValue("predecessors_" + strTaskObjKey);
			boolean isValidPredecessor = true;
			// Predecessor errors are reported and the field is marked. Only fully valid lists go
			// into allTaskPredecessorsMap for the cross-task checks at the end.
			List predecessors = decodeGanttPredecessors(rb, iTaskObjKey, predecessorValue, numberToTaskKeyMap, taskKeyToTaskBaseMap);
			for (Map predecessorMap : (List<Map>)predecessors) {
				if (predecessorMap.containsKey("error")) {
					ve.addMessage((String)predecessorMap.get("error"));
					fs.markLabel("predecessors_" + strTaskObjKey);
					isValidPredecessor = false;
				}
				if (predecessorMap.containsKey("error") || predecessorMap.containsKey("empty"))
					isValidPredecessor = false;
			}
			if (isValidPredecessor)
				allTaskPredecessorsMap.put(iTaskObjKey, predecessors);
			
			// 已有實際開始或原始天數時, 計畫日期可以為空白
			boolean allowPlannedDateIsEmpty = iTaskAS != 0 || originalDays != 0;
			
			// Once started, a task needs at least two of planned start, planned finish and
			// original days. Example: planned start set, finish empty and original 0 leaves two
			// empty, which is an error.
			if (iTaskAS > 0) {
				int planFieldEmptyCount = 0;
				if (iPlannedStart == 0)
					planFieldEmptyCount++;
				if (iPlannedFinish == 0)
					planFieldEmptyCount++;
				if (originalDays == 0)
					planFieldEmptyCount++;
				
				if (planFieldEmptyCount >= 2) {
					veMessage = String.format("%s%s,%s,%s %s", taskDisplayName, rb.getString("wm.label.task.bia_1027"), 
							rb.getString("wm.label.task.bia_1028"), rb.getString("wm.label.task.bia_1016"),
							rb.getString("wm.msg.validation.planned_fields_was_empty_32"));
					ve.addMessage(veMessage);
					fs.markLabel("planned_start_" + strTaskObjKey);
					fs.markLabel("planned_finish_" + strTaskObjKey);
					fs.markLabel("original_" + strTaskObjKey);
				}
			}

			// planned start 日期檢查
			BasicValidation.validateDate(fs, "planned_start_" + strTaskObjKey, taskDisplayName +  rb.getString("wm.label.task.bia_1027"), allowPlannedDateIsEmpty, false, ve);
			if (iPlannedStart > 0 && iPlannedStart < iProjStartDate && iStatusDate < iProjStartDate - 1) {
				veMessage = String.format("%s%s %s %s%s", taskDisplayName, rb.getString("wm.label.task.bia_1027"),
						rb.getString("wm.msg.reschedule_message.no_early_than"), rb.getString("wm.label.project"), rb.getString("wm.label.proj_start_date"));
				ve.addMessage(veMessage);
				fs.markLabel("planned_start_" + strTaskObjKey);				
			}
			
			// planned finish 日期檢查
			BasicValidation.validateDate(fs, "planned_finish_" + strTaskObjKey, taskDisplayName + rb.getString("wm.label.task.bia_1028"), allowPlannedDateIsEmpty, false, ve);
			// 非里程碑任務的計畫完成日不可早於計畫開始日
			if (!isMilestone && iPlannedFinish > 0 && iPlannedFinish < iPlannedStart) {
				veMessage = String.format("%s%s %s %s", taskDisplayName, rb.getString("wm.label.task.bia_1028"),
						rb.getString("wm.msg.reschedule_message.must_later_than"), rb.getString("wm.label.task.bia_1027"));
				ve.addMessage(veMessage);
				fs.markLabel("planned_finish_" + strTaskObjKey);				
			}			

			// actual start 在沒有實際完成日時可以為空白
			BasicValidation.validateDate(fs, "actual_start_" + strTaskObjKey, taskDisplayName + rb.getString("wm.label.task.bia_1025"), iTaskAF == 0, false, ve);
			// Checks on actual start apply only to tasks not started as of the previous status
			// date (status 1). A new actual start must fall after that date and not after today.
			if (originalTaskGanttStatus == 1) {
				// 如果實際開始<=前次狀態, 則錯誤
				if (iTaskAS > 0 && iTaskAS <= iPreviousStatusDate) {
					veMessage = String.format("%s%s %s %s", taskDisplayName, rb.getString("wm.label.task.bia_1025"),
						rb.getString("wm.msg.reschedule_message.must_later_than"), rb.getString("wm.label.previous_saved_status_date"));
					ve.addMessage(veMessage);
					fs.markLabel("actual_start_" + strTaskObjKey);
				}				
				// 如果實際開始>今天, 則錯誤
				if (iTaskAS > iToday) {
					veMessage = String.format("%s%s %s %s", taskDisplayName, rb.getString("wm.label.task.bia_1025"),
							rb.getString("wm.msg.reschedule_message.no_later_than"), rb.getString("wm.label.today"));
					ve.addMessage(veMessage);
					fs.markLabel("actual_start_" + strTaskObjKey);
				}
			}

			// actual finish 可以為空白
			BasicValidation.validateDate(fs, "actual_finish_" + strTaskObjKey, taskDisplayName + rb.getString("wm.label.task.bia_1026"), true, false, ve);
			if (originalTaskGanttStatus == 1 
					|| originalTaskGanttStatus == 3) {
				
				// 實際完成日的錯誤處理
				// 如果不是里程碑任務
				if (!isMilestone && iTaskAF > 0 && iTaskAS > iTaskAF) {
					veMessage = String.format("%s%s %s %s", taskDisplayName, rb.getString("wm.label.task.bia_1026"),
							rb.getString("wm.msg.reschedule_message.must_later_than"), rb.getString("wm.label.task.bia_1025"));
					ve.addMessage(veMessage);
					fs.markLabel("actual_finish_" + strTaskObjKey);
				}
				
				// 如果實際完成日>今天, 則錯誤
				if (!isMilestone && iTaskAF > iToday) {
					veMessage = String.format("%s%s %s %s", taskDisplayName, rb.getString("wm.label.task.bia_1026"),
							rb.getString("wm.msg.reschedule_message.no_later_than"), rb.getString("wm.label.today"));
					ve.addMessage(veMessage);
					fs.markLabel("actual_finish_" + strTaskObjKey);
				}
				
				// 如果實際完成日<=前次狀態, 則錯誤
				if (!isMilestone && iTaskAS > 0 && iTaskAF > 0 && iTaskAF <= iPreviousStatusDate) {
					veMessage = String.format("%s%s %s %s", taskDisplayName, rb.getString("wm.label.task.bia_1026"),
							rb.getString("wm.msg.reschedule_message.must_later_than"), rb.getString("wm.label.previous_saved_status_date"));
					ve.addMessage(veMessage);
					fs.markLabel("actual_finish_" + strTaskObjKey);
				}
				
			}
			
			// expect finish 可以為空白
			BasicValidation.validateDate(fs, "expect_finish_" + strTaskObjKey, taskDisplayName + rb.getString("wm.label.task.bia_1050"), true, false, ve);
			// Expected-finish rules apply only to unfinished tasks. When started, the expected
			// finish must fall after the status date and must not precede the actual start; that
			// second error is reported on remaining days instead when those are negative. A
			// started task also needs either remaining days or an expected finish.
			if ((originalTaskGanttStatus == 1
					|| originalTaskGanttStatus == 3)
					&& iTaskAF == 0) {
				// 如果預計完成日<=狀態日, 則錯誤
				if (iTaskExpectFinish > 0 && iTaskExpectFinish <= iStatusDate && iTaskAS > 0) {
					veMessage = String.format("%s%s %s %s", taskDisplayName, rb.getString("wm.label.task.bia_1050"),
							rb.getString("wm.msg.reschedule_message.must_later_than"), rb.getString("wm.label.status_date"));
					ve.addMessage(veMessage);
					fs.markLabel("expect_finish_" + strTaskObjKey);
				}			
				// 如果預計完成日<實際開始日, 則錯誤
				if (iTaskExpectFinish > 0 && iTaskExpectFinish < iTaskAS) {
					if (remainingDays < 0) {
						veMessage = String.format("%s%s %s %d", taskDisplayName, rb.getString("wm.label.task.bia_1018"),
								rb.getString("wm.msg.reschedule_message.must_more_than"), 0);
						ve.addMessage(veMessage);
						fs.markLabel("remaining_" + strTaskObjKey);
					} else {
						veMessage = String.format("%s%s %s %s", taskDisplayName, rb.getString("wm.label.task.bia_1050"),
								rb.getString("wm.msg.reschedule_message.no_early_than"), rb.getString("wm.label.task.bia_1025"));
						ve.addMessage(veMessage);
						fs.markLabel("expect_finish_" + strTaskObjKey);
					}
				}
				// 已填寫實際開始日時, 剩餘天與預計完成日不可都為空
				if (iTaskAS > 0) {
					int expectFieldEmptyCount = 0;
					if (iTaskExpectFinish == 0)
						expectFieldEmptyCount++;
					if (remainingDays == 0)
						expectFieldEmptyCount++;
					if (expectFieldEmptyCount >= 2) {
						veMessage = String.format("%s%s,%s %s", taskDisplayName, rb.getString("wm.label.task.bia_1018"),
								rb.getString("wm.label.task.bia_1050"), rb.getString("wm.msg.validation.planned_fields_was_empty_21"));
						ve.addMessage(veMessage);
						fs.markLabel("remaining_" + strTaskObjKey);
						fs.markLabel("expect_finish_" + strTaskObjKey);
					}
				}				
				
				// 任務預估完成日<=本次狀態日
				if (iTaskExpectFinish > 0 && iTaskExpectFinish <= iStatusDate) {
					tasksStatusDateEarlyThanEstimatedFinishDate.add(taskDisplayName);
				}
			}
			
			// percent completion 必須介於0到100
			if (originalTaskGanttStatus == 1
					|| originalTaskGanttStatus == 3) {
				// 如果是狀態百分比賦予型別
				if (spiType == 2) {
					// Only method 2 takes a typed percentage. Its sum with the stored to-date
					// value must stay at most 99 until an actual finish is entered, and at most
					// 100 in any case. Example: 60 to date plus 40 gives 100, which is an error
					// while the task is unfinished.
					if (iTaskAS > 0)
						BasicValidation.validateDoubleRange(fs, "percent_completion_" + strTaskObjKey, taskDisplayName + rb.getString("wm.label.task.bia_1040"), false, "100.00", "0.00", false, ve);
					if (iPercentCompletion + taskBase.getPercentCompletionToDate() > 99 && iTaskAF == 0) {
						veMessage = String.format("%s%s %s ", taskDisplayName, rb.getString("wm.label.task.bia_1041"),
								rb.getString("msg.validation.af_not_yet_fill_in_and_percent_completion_can_not_be_100"));
						ve.addMessage(veMessage);
						fs.markLabel("percent_completion_" + strTaskObjKey);
					}
					// 如果實際開始為空但有賦予百分比
					if (iTaskAS == 0 && iPercentCompletion > 0) {
						veMessage = String.format("%s%s %s %s", taskDisplayName, rb.getString("wm.msg.reschedule_message._was_not_required_before_task_begun_1"), 
								rb.getString("wm.label.task.bia_1040"), rb.getString("wm.msg.reschedule_message._was_not_required_before_task_begun_2"));
						ve.addMessage(veMessage);
						fs.markLabel("percent_completion_" + strTaskObjKey);						
					}
					// 百分比累計已經超過100%, 則錯誤
					if (iPercentCompletion + taskBase.getPercentCompletionToDate() > 100) {
						veMessage = String.format("%s%s %s ", taskDisplayName, rb.getString("wm.label.task.bia_1041"),
								rb.getString("wm.msg.reschedule_message.percent_completion_overflow")); // 完成百分比之總計已經超出，不能超過 100%。
						ve.addMessage(veMessage);
						fs.markLabel("percent_completion_" + strTaskObjKey);						
					}
				}
			}		
			
						
			// original 天數檢查 (非里程碑任務)
			if (!isMilestone) {
				// Original days must be positive for unfinished non-milestones; finished tasks may
				// keep 0.
				BasicValidation.validateInteger(fs, "original_" + strTaskObjKey, taskDisplayName + rb.getString("wm.label.task.bia_1016"), false, false, ve);
				if (originalDays <= 0 && iTaskAF == 0){
					veMessage = String.format("%s%s %s %d", taskDisplayName, rb.getString("wm.label.task.bia_1016"),
							rb.getString("wm.msg.reschedule_message.must_more_than"), 0);
					ve.addMessage(veMessage);
					fs.markLabel("original_" + strTaskObjKey);
				}
			}

			
			// remaining 天數檢查
			BasicValidation.validateInteger(fs, "remaining_" + strTaskObjKey, taskDisplayName + rb.getString("wm.label.task.bia_1018"), false, true, ve);
			// 如果已實際開始但未完成, 非里程碑任務, 剩餘天為0, 則錯誤
			if (iTaskAS > 0 && iTaskAF == 0 && !isMilestone && remainingDays == 0) {
				veMessage = String.format("%s %s", taskDisplayName, rb.getString("wm.msg.reschedule_message.remaining_constraint"));
				ve.addMessage(veMessage);
				fs.markLabel("remaining_" + strTaskObjKey);
			}
			
			// constraint duration 在無完工限制型別時可以為空白
			BasicValidation.validateDate(fs, "constraint_duration_" + strTaskObjKey, taskDisplayName + rb.getString("wm.label.task.bia_1043"), constraintType == 0, false, ve);
			
			
			// weight 數字檢查
			BasicValidation.validateInteger(fs, "weight_" + strTaskObjKey, taskDisplayName + rb.getString("wm.label.task.bia_1014"), false, true, ve);
			// 加權的數字不得小於0
			if (weight < 0) {
				veMessage = String.format("%s%s %s %d", taskDisplayName, rb.getString("wm.label.task.bia_1014"),
						rb.getString("wm.msg.reschedule_message.no_less_than"), 0);
				ve.addMessage(veMessage);
				fs.markLabel("weight_" + strTaskObjKey);
			}
			

			
		}

		// 預估完工日不晚於狀態日期的任務清單
		if(tasksStatusDateEarlyThanEstimatedFinishDate.size() > 0) {
			doneMessage.append("<br>");
			doneMessage.append("<font color='red'>").append( rb.getString("wm.msg.reschedule_message.status_date_later_than_expect_finish_date") ).append("</font>");			
			doneMessage.append("<br>");
			tasksStatusDateEarlyThanEstimatedFinishDate.forEach((taskDisplayName) -> {
				doneMessage.append("&nbsp;&nbsp;").append(StringEscapeUtils.escapeHtml4((String) taskDisplayName)).append("<br>");
			});				
		}		
		

		// This second pass covers only the tasks with active sub-tasks that were skipped above;
		// only their bundle weight is checked, as an optional integer.
		for (Integer integer : taskKeyList) {
			int iTaskObjKey = integer;
			String strTaskObjKey = Integer.toString(iTaskObjKey);
			
			TaskBase taskBase = taskKeyToTaskBaseMap.get(strTaskObjKey);
			
			// 只檢查活動工作
			if (!taskBase.hasActiveTask())
				continue;
			
			BasicValidation.validateInteger(fs, "bundle_weight_" + strTaskObjKey, "gantt.bundle_weight", true, true, ve);
		}
		
		// 檢查任務前置鏈是否造成前置後置相依迴圈
		Map dependentsLoop = new HashMap();
		// Cross-task checks run on every valid predecessor list gathered above and mark the
		// predecessors field of each offending task.
		validateDependents(allTaskPredecessorsMap, dependentsLoop);
		dependentsLoop.keySet().forEach((dependentsKey) -> {
			String veMessage = String.format("%s %s %s", taskKeyToNumberMap.get(Integer.toString((Integer) dependentsKey)),
					rb.getString("wm.label.task.bia_1044"), rb.getString("wm.msg.dependents_loop"));
			ve.addMessage(veMessage);				
			fs.markLabel("predecessors_" + dependentsKey);
		});		
		
		// 檢查是否有任務與前置任務之間有兩條以上的連接
		Map duplicateRelationship = new HashMap();
		validateUniqueRelationship(allTaskPredecessorsMap, duplicateRelationship);
		for (int iMasterTaskKey : (Set<Integer>)duplicateRelationship.keySet()) {
			List dependentTaskKeys = (List)duplicateRelationship.get(iMasterTaskKey);
			StringBuilder duplicatedTasksLabel = new StringBuilder();
			for (int i=0; i<dependentTaskKeys.size(); i++) {
				duplicatedTasksLabel.append(taskKeyToNumberMap.get(Integer.toString((Integer)dependentTaskKeys.get(i))));
				if (i < dependentTaskKeys.size()-1)
					duplicatedTasksLabel.append(",");
			}
			String veMessage = String.format("%s : %s %s%s %s", rb.getString("wm.msg.reschedule_message.duplicated_relationship"),
					taskKeyToNumberMap.get(Integer.toString(iMasterTaskKey)), rb.getString("wm.msg.reschedule_message.on"),
					rb.getString("wm.label.task.bia_1044"),	duplicatedTasksLabel);
			ve.addMessage(veMessage);				
			fs.markLabel("predecessors_" + iMasterTaskKey);
		}
		
		// 檢查是否有任務串聯到自己的情況出現
		Map selfDependence = new HashMap();
		validateSelfDependence(allTaskPredecessorsMap, selfDependence);
		for (int iMasterTaskKey : (Set<Integer>)selfDependence.keySet()) {
			String veMessage = String.format("%s : %s", taskKeyToNumberMap.get(Integer.toString(iMasterTaskKey)),
					rb.getString("msg.validation.reschedule.illegal_self_dependence"));
			ve.addMessage(veMessage);
			fs.markLabel("predecessors_" + iMasterTaskKey);
		}
		
		// 專案的狀態日不可早於前一次狀態日
		if (iPreviousStatusDate > iStatusDate) {
			String veMessage = String.format("%s %s %s", rb.getString("wm.label.status_date"),
					rb.getString("wm.msg.reschedule_message.must_later_than"), rb.getString("wm.label.previous_saved_status_date"));
			ve.addMessage(veMessage);
			fs.markLabel("status_date");
		}
		
	}

	@Override
	public List<Integer> getScheduleBeChangedTaskKeyList(Company company, User user, int projObjKey,
			List<Map<String, Object>> scheduleItemList, Map<String, String> numberToTaskKeyMap,
			Map<String, String> taskKeyToNumberMap, Map<String, TaskBase> taskKeyToTaskBaseMap) throws ServerException {
		// Finds leaf tasks whose schedule the form changes, then adds every task that depends,
		// directly or indirectly, on one of them.
		CtuResourceBundle rb = user.getResourceBundle();
		CtuDate todayDate = companyIF.getToday(company);
		int today = todayDate.getYYYYMMDD();
		Map<Integer, List<Map<String, Object>>> taskKeyM2PredecessorList = new HashMap<>();
		List<Integer> beChangedTaskKeyList = new ArrayList<>();
		for (Map<String, Object> scheduleItem : scheduleItemList) {
			TaskBase taskBase = (TaskBase) scheduleItem.get("TaskBaseInstance");
			if (taskBase.hasActiveTask()) {
				continue;
			}
			int taskObjKey = (Integer) scheduleItem.get("task_obj_key");
			int actualStartDate = (Integer) scheduleItem.get("actual_start");
			int actualFinishDate = (Integer) scheduleItem.get("actual_finish");
			int plannedStartDate = (Integer) scheduleItem.get("planned_start");
			int plannedFinishDate = (Integer) scheduleItem.get("planned_finish");
			int expectFinishDate = (Integer) scheduleItem.get("expect_finish");
			String predecessorVal = (String) scheduleItem.get("predecessor");
			List<Map<String, Object>> predecessorList = this.decodeGanttPredecessors(rb, taskObjKey, predecessorVal,
					numberToTaskKeyMap, taskKeyToTaskBaseMap);
			taskKeyM2PredecessorList.put(taskObjKey,predecessorList);
			String taskDependencyStatement = "";
			// The stored predecessor string is rebuilt with encodeGanttPredecessors and compared
			// with the form string, trimmed and ignoring case.
			HashMap<Integer, ? extends List> wholeProjsTaskDependency = getTaskDependencyByProject(projObjKey);
			if(wholeProjsTaskDependency.containsKey(taskObjKey)) {
				List tdList = wholeProjsTaskDependency.get(taskObjKey);
				taskDependencyStatement = encodeGanttPredecessors(tdList,taskKeyToNumberMap);
			}
			// For a task not yet started, a date counts as changed only if it differs and either
			// the stored or the new date lies after today, so edits wholly in the past are
			// ignored. Example: stored start today-5 and new planned start today-3 is not a
			// change. A changed predecessor string also counts.
			if (actualStartDate == 0 && actualFinishDate == 0) {
				boolean difStart = (taskBase.getStart().getYYYYMMDD() > today || plannedStartDate > today)
						&& taskBase.getStart().getYYYYMMDD() != plannedStartDate;
				boolean difFinish = (taskBase.getFinish().getYYYYMMDD() > today || plannedFinishDate > today)
						&& taskBase.getFinish().getYYYYMMDD() != plannedFinishDate;
				if (difStart || difFinish
						|| (!predecessorVal.trim().equalsIgnoreCase(taskDependencyStatement.trim()))) {
					beChangedTaskKeyList.add(taskObjKey);
				}
			} else if (actualStartDate > 0) {
				// For a started task, the start is compared with the actual start, and the finish
				// with the actual finish or, when that is missing, the expected finish, using the
				// same after-today rule.
				boolean difStart = (taskBase.getStart().getYYYYMMDD() > today || actualStartDate > today)
						&& taskBase.getStart().getYYYYMMDD() != actualStartDate;
				int finishDay = expectFinishDate;
				if (actualFinishDate > 0) {
					finishDay = actualFinishDate;
				}
				boolean difFinish = (taskBase.getFinish().getYYYYMMDD() > today || finishDay > today)
						&& taskBase.getFinish().getYYYYMMDD() != finishDay;
				if (difStart || difFinish) {
					beChangedTaskKeyList.add(taskObjKey);
				}

			}
		}
		// getTaskDependKeyListByTaskKey returns all transitive predecessors, so a single pass
		// marks every dependent of an originally changed task.
		for(int taskKey : taskKeyM2PredecessorList.keySet()) {
			List<Integer> totalDependList = new ArrayList<Integer>();
			getTaskDependKeyListByTaskKey(taskKeyM2PredecessorList,taskKey,totalDependList);
			for(int dependKey : totalDependList) {
				if(beChangedTaskKeyList.contains(taskKey)) {
					break;
				}
				if(beChangedTaskKeyList.contains(dependKey)) {
					beChangedTaskKeyList.add(taskKey);
				}
			}
		}
		return beChangedTaskKeyList;
	}

	private void getTaskDependKeyListByTaskKey(
			Map<Integer, List<Map<String, Object>>> taskKeyM2PredecessorList, int taskKey, List<Integer> totalDependList) {
		// Collects predecessor keys depth-first through the decoded lists. Keys reached by several
		// paths appear several times; callers only test membership.
		List<Map<String, Object>> dependList = taskKeyM2PredecessorList.get(taskKey);
		if(dependList != null && dependList.size() > 0) {
			for(Map<String, Object> predecessor : dependList) {
				int dependObjKey = (Integer) predecessor.get("dependObjKey");
				totalDependList.add(dependObjKey);
				getTaskDependKeyListByTaskKey(taskKeyM2PredecessorList,dependObjKey, totalDependList);
			}
		}
	}

	@SneakyThrows
	@TransRetry
	@Transactional
	@Override
	public void rescheduleForGanttModel(Company company, Project project, List<Map<String, Object>> scheduleItemList, Map<Integer, Map<String, Object>> topicItemMap, CtuDate statusDate) throws ServerException {
		// 获取需要重新计算权重的数据
		ProjectBase projBase = project.getProjBase();
		
		// Writes the corrected schedule items. For each task it writes the dependencies,
		// constraint, schedule row, parameters and period percentage. It then recomputes weights
		// and rolled-up percentages from fresh task data, rewrites changed weights, resets status
		// days and marks the project as scheduled, all in one transaction.
		boolean isThreeTier = projBase.isThreeTier();    // 是否为三层模式
		boolean isTwoTier = projBase.isTwoTier();        // 是否为两层模式
		TreeRoot treeRoot = project.getTreeRoot();
		int projObjKey = project.getProjObjKey();
		
		List<TopicBase> allTopics = new ArrayList<TopicBase>();
		if(isThreeTier) { // 三层模式
			List<WorkPackage> workpackages = treeRoot.getAllValues();
			for(WorkPackage wp:workpackages) {
				allTopics.add((TopicBase) wp);
			}
		}

		// 重设进展日期
		// 重设各种约束条件
		final List<PercentCompletion> percentCompletions = GanttDao.loadPercentCompletionsByProjKey(projObjKey);
		// Existing percent-completion records, keyed by object key, let updatePercentCompletion
		// skip unchanged values without a query. If several records share a key, the later one in
		// the list wins.
		Map<Integer, PercentCompletion> pcs = new HashMap<Integer, PercentCompletion>(scheduleItemList.size());
		for (PercentCompletion pc : percentCompletions) {
			pcs.put(pc.getObjKey(), pc);
		}
		
		// Stored constraints keyed by task; updateTaskConstraint keeps this map in step as it
		// writes.
		Map<Integer, TaskConstraint> tcs = new HashMap<Integer, TaskConstraint>(scheduleItemList.size());
		List<TaskConstraint> taskConstraintByProj = getTaskConstraintByProj(projObjKey, false);
		for (TaskConstraint tc : taskConstraintByProj) {
			tcs.put(tc.getTaskObjKey(), tc);
		}
		for (Map scheduleItem : scheduleItemList) {
			
			TaskBase oneTask = (TaskBase)scheduleItem.get("TaskBaseInstance");
			int taskObjKey = (Integer)scheduleItem.get("task_obj_key");
			List predecessors = (List)scheduleItem.get("predecessors");
			
			// 更新前驱关系
			updateTaskDependency(taskObjKey, oneTask, predecessors);
			
			int constraintType = (Integer)scheduleItem.get("constraint_type");
			int constraintDuration = 0;
			String strConstraintDuration = (String)scheduleItem.get("constraint_duration");
			if(strConstraintDuration.trim().length()>0){
				CtuDate consDuration = new CtuDate(strConstraintDuration);
				constraintDuration = consDuration.getYYYYMMDD();
			}
			// 更新任务约束
			updateTaskConstraint(taskObjKey, constraintType, constraintDuration, tcs);
			
			int actualStartDate = (Integer)scheduleItem.get("actual_start");
			int actualFinishDate = (Integer)scheduleItem.get("actual_finish");
			int expectFinishDate = (Integer)scheduleItem.get("expect_finish");
			int plannedStartDate = (Integer)scheduleItem.get("planned_start");
			int plannedFinishDate = (Integer)scheduleItem.get("planned_finish");
			int original = (Integer)scheduleItem.get("original");
			int remaining = (Integer)scheduleItem.get("remaining");
			int duration_at_completion = 0;
			int actual_duration = 0;
			int total_float = 0;
			int start_date_variance = 0;
			int finish_date_variance = 0;
			
			
			// These four zeros fill the earlyStart, earlyFinish, lateStart and lateFinish
			// parameters of updateTaskSchedule. The duration, float and variance arguments are
			// also 0, so all of those columns are written as 0.
			int physicalPercentageComplete = 0;
			int realPercentageComplete = 0;
			int revisedCompletePercentage = 0;
			int physicalRemainCount = 0;
			
			// 更新任务甘特图相关数据
			updateTaskSchedule(company.getCompanyKey(),
					project.getProjObjKey(),
					oneTask.getTaskObjKey(),
					physicalPercentageComplete,
					realPercentageComplete,
					revisedCompletePercentage,
					physicalRemainCount,
					actualStartDate,
					actualFinishDate,
					plannedStartDate,
					plannedFinishDate,
					expectFinishDate,
					remaining,
					original,
					duration_at_completion,
					actual_duration,
					total_float,
					start_date_variance,
					finish_date_variance);
			
			// 更新活动项目任务权重和进度
			int spi_type = (Integer)scheduleItem.get("spi_type");
			int weight = (Integer)scheduleItem.get("weight");
			int bundle_weight = (Integer)scheduleItem.get("bundle_weight");
			boolean isMilestone = ((String)scheduleItem.get("is_milestone")).equalsIgnoreCase("Y");
			// Parameters are written only when the estimation method, weight, bundle weight or
			// milestone flag differs from the stored task.
			if(oneTask.getPercentageEstMethod() != spi_type 
					|| oneTask.getWeight() != weight 
					|| oneTask.getAbsWeight() != bundle_weight
					|| oneTask.isMilestone() != isMilestone) {
				updateTaskScheduleParameters(taskObjKey, spi_type, weight, bundle_weight, isMilestone);
			}
			
			// 更新计划
			float percentCompletion = 0f;
			// An unparsable percentage is stored as 0.
			try{
				String strPercentCompletion = (String)scheduleItem.get("percent_completion");
				percentCompletion = Float.parseFloat(strPercentCompletion);
			}catch (Exception e) {
			}
			updatePercentCompletion(project.getProjObjKey(), oneTask, percentCompletion, pcs);
		}
		

		HashMap<Integer, Integer> resultWeightMap = new HashMap<Integer, Integer>();
		
		// 重新计算权重，两层和三层都处理
		List<TaskBase> newFreshAllTasks = new ArrayList<TaskBase>();
		HashMap<Integer, TaskBase> newFreshAllTasksMap = new HashMap<Integer, TaskBase>();
		HashMap<Integer, List<TaskBase>> newFreshAllTasksGroupByParent = null;
		if(isThreeTier) {
			newFreshAllTasksGroupByParent = new HashMap<Integer, List<TaskBase>>();
		}
		// Aggregation reads tasks again from the database, so it sees the values just written. The
		// by-parent grouping is built only for three-tier projects.
		getFreshTasksForAggregate(projObjKey,
				allTopics,
				newFreshAllTasks,
				newFreshAllTasksMap,
				newFreshAllTasksGroupByParent);
		
		// In two-tier projects, a task's weight is the sum of its leaf descendants' weights, and a
		// leaf keeps its own. Example: a parent with leaves of weight 2 and 3 gets 5.
		if(isTwoTier) {			
			for(TaskBase task : newFreshAllTasks) {
				int weight = calculate2TiersWeight(task, newFreshAllTasksMap, treeRoot);
				resultWeightMap.put(task.getTaskObjKey(), weight);
			}
		}
		
		
		// In three-tier projects, topic weights are summed from their tasks or sub-topics, and
		// tasks keep their own weights.
		if(isThreeTier) {// 对于连接Topic的任务汇总权重
			for(TopicBase topic : allTopics) {
				int weight = calculate3TiersWeight(topic, newFreshAllTasksGroupByParent, treeRoot);
				resultWeightMap.put(topic.getTopicObjKey(), weight);
			}
			for(TaskBase task : newFreshAllTasks) {
				resultWeightMap.put(task.getTaskObjKey(), task.getWeight());
			}
		}
		
		// 计算汇总百分比，两层和三层都计算
		if(isThreeTier) {
			for(TopicBase topic : allTopics) {
				float percentCompletion = calculate3TiersPercentCompletion(topic, newFreshAllTasksGroupByParent, resultWeightMap, treeRoot);
				updatePercentCompletion(projObjKey, topic.getTopicObjKey(), percentCompletion);
			}
		}
		else { // 计算百分比
			for(TaskBase task : newFreshAllTasks)
			{
				// Only summary tasks are recomputed in two-tier projects; leaf percentages were
				// written per item above.
				if(!task.hasActiveTask())continue;
				float percentCompletion = calculate2TiersPercentCompletion(task, newFreshAllTasksMap, resultWeightMap, treeRoot);
				updatePercentCompletion(projObjKey, task.getTaskObjKey(), percentCompletion);
			}
		}

		// 重新计算权重并修改：无论两层和三层，都重新计算并修改
		for(TaskBase task : newFreshAllTasks){
			// A task weight is rewritten only when the computed value differs, and its absolute
			// weight is kept.
			int taskObjKey = task.getTaskObjKey();
			if(resultWeightMap.containsKey(taskObjKey) == false)continue;
			int weight = resultWeightMap.get(taskObjKey);
			int absWeight = task.getAbsWeight();
			if(weight != task.getWeight()) {
				_cat.warn("speed updateTaskWeight: {}, {}", taskObjKey, weight);
				updateTaskWeight(task, weight, absWeight);
			}
		}

		// 三层情况下，设置主题的权重
		if(isThreeTier) {
			// Topic weights are always written. The bundle weight comes from topicItemMap when the
			// form sent one for that topic, and otherwise from the stored absolute weight.
			for(TopicBase topic : allTopics) {
				int topicKey = topic.getTopicObjKey();
				if(resultWeightMap.containsKey(topicKey) == false)continue;
				int weight = resultWeightMap.get(topicKey);
				int absWeight = topic.getAbsWeight();
				Map<String, Object> topicItem = topicItemMap.get(topicKey);
				if(topicItem != null) {
					absWeight = (Integer)topicItem.get("bundle_weight");
				}
				updateTopicWeight(topic, weight, absWeight);
			}
		}
		
		
		
		// 重设状态日
		CtuDate today = new CtuDate();
		today.setToToday();
		//删除之前所有状态日
		ProjectDao.deleteProjStatusDay(projObjKey);
		// Status days are recreated from the new status date, the previously committed status day
		// and today's date, in that order.
		ProjectDao.createProjStatusDays(projObjKey, statusDate.getYYYYMMDD(), projBase.getCommittedStatusDayVal(), today.getYYYYMMDD());
		
		// 以后不再使用旧的SPI计算方式
		if(project.getProjBase().computeSpiByOldFormula()) {
			ProjectDao.disableComputingSpiByOldFormula(company.getCompanyKey(), projObjKey);
		}

		// 更新项目的已调度标志
		ProjectDao.updateProjectHasScheduled(projObjKey);
	}

	@TransRetry
	@SneakyThrows
	@Transactional
	@Override
	public void rescheduleForGanttModelWithNewStatusDate(Company company, User user, Project project, CtuDate gmStartDate, CtuDate gmEndDate) throws ServerException {
    // Replaces the status days with the given pair of dates, then recalculates the schedule.
    // Cached project objects are evicted three times: before recalculating, after it, and after
    // the performance refresh, so each step reads fresh data.
    int projKey = project.getProjObjKey();

    CtuDate currentDate = new CtuDate();
    currentDate.setToToday();

    // delete current project status days
    this.ProjectDao.deleteProjStatusDay(projKey);

    // create new set of status days
    this.ProjectDao.createProjStatusDays(projKey, gmStartDate.getYYYYMMDD(), gmEndDate.getYYYYMMDD(), currentDate.getYYYYMMDD());

    this.projectIF.removeCachedObjectsOfProject(company, projKey);

    // SP projects also get their working progress, schedule and percent completion reset before
    // recalculation.
    if (project.getProjBase().isSPProject()) {
      spProjIF.resetSpWorkingProgressScheduleAndPercentCompletion(company, user, project, null);
    }

    // recalculate schedule
    recalculateTaskSchedule(company, projKey);
    this.projectIF.removeCachedObjectsOfProject(company, projKey);

    ProjPerformance.refreshProjPerformanceButClearCachedDataFirst(company, projKey);
    // This line is to make sure cached project and status summary data is cleaned
    this.projectIF.removeCachedObjectsOfProject(company, projKey);
	}

	@Override
	public void aggregateTaskScheduleInfo(Company company, ProjectBase projBase) throws ServerException {
		// Recalculation is skipped for projects that lack either a planned start or a planned
		// finish.
		boolean hasScheduledTask = !projBase.getPS().isEmpty() && !projBase.getPF().isEmpty();
		if (!hasScheduledTask) {
			// nothing to do.
			return;
		}

		this.recalculateTaskSchedule(company, projBase.getProjObjKey());
	}

	@SneakyThrows
	@Override
	public void recalculateTaskSchedule(Company company, int projKey) throws ServerException {
		// Evicting first makes getProject reload the project, so the recalculation works on
		// current data.
		this.projectIF.removeCachedProject(company.getCompanyKey(), projKey);
		Project project = this.projectIF.getProject(company, projKey);
		recalculateTaskSchedule(company.getCompanyKey(), project);
	}

	/**
	 * rollbackFor makes the checked ServerException roll the transaction back as well; by default
	 * Spring rolls back only for unchecked exceptions.
	 */
	@TransRetry
	@Transactional(rollbackFor = ServerException.class)
	@Override
	public void recalculateTaskSchedule(int companyKey, Project project) throws ServerException {
		// Recomputes the project's current schedule draft and its percent completion of the
		// period, then drops the project's cached objects so the next read sees the result.
		Company company = this.companyIF.findCompany(companyKey);
		ProjectBase projBase = project.getProjBase();
		this.computeCurrentScheduleDraft(company, projBase);
		this.refreshPercentCompletionInPeriod4Project(company, projBase);
		this.projectIF.removeCachedObjectsOfProject(company, project.getProjObjKey());
	}

	@Override
	public TaskConstraint getTaskConstraint(int taskObjKey) {
		// Returns null when the task has no constraint row.
		TaskConstraint taskConstraint = null;
		try {
			taskConstraint = TaskDao.loadTaskConstraint(taskObjKey);
		} catch (EmptyResultDataAccessException ignored) {
		}
		return taskConstraint;
	}

	@Override
	public List<TaskConstraint> getTaskConstraintByProj(int projectObjKey, boolean includesArchived) {
		// Returns null, not an empty list, when the DAO reports no rows.
		List<TaskConstraint> taskConstraints = null;
		try {
			taskConstraints = TaskDao.loadTaskConstraintsByProj(projectObjKey, includesArchived);
		} catch (EmptyResultDataAccessException ignored) {
		}
		return taskConstraints;
	}

	/**
	 * update task constraint
	 * @param taskObjKey    : task key
	 * @param constraintType    : type of constraint
	 * @param onstraintDuration : duration of constraint
	 */
	@TransRetry
	@Override
	@Transactional
	public void updateTaskConstraint(int taskObjKey, int constraintType, int onstraintDuration) {
		TaskDao.updateTaskConstraint(taskObjKey, constraintType, onstraintDuration);
	}

	/**
	 * update task constraint
	 * @param taskObjKey    : task key
	 * @param constraintType    : type of constraint
	 * @param constraintDuration : duration of constraint
	 * @param tcs               : task constraints, {taskObjKey : TaskConstraint}
	 */
	@TransRetry
	@Override
	@Transactional
	public void updateTaskConstraint(int taskObjKey, int constraintType, int constraintDuration,
			Map<Integer, TaskConstraint> tcs) {
		// tcs holds the constraints already stored, so no lookup is needed: an unchanged
		// constraint is not written, a changed one is updated and a missing one is created.
		TaskConstraint tc = tcs.get(taskObjKey);
		if (tc == null) {
			TaskDao.createTaskConstraint(taskObjKey, constraintType, constraintDuration);
			// Mirroring the write into tcs keeps the map in step with the table, so a later call
			// for the same task within one run updates instead of inserting again.
			tcs.put(taskObjKey, new TaskConstraint(taskObjKey, constraintType, constraintDuration));
		} else if (tc.getConstraintType() != constraintType || tc.getConstraintDate() != constraintDuration) {
			TaskDao.updateTaskConstraint(taskObjKey, constraintType, constraintDuration);
			tc.setConstraintType(constraintType);
			tc.setConstraintDate(constraintDuration);
		}
	}

	/**
	 * update task schedule parameter
	 * @param taskObjKey            : task key
	 * @param percentage_est_method : percentage estimate method
	 * @param isMilestone           : whether is a milestone
	 */
	@TransRetry
	@Override
	@Transactional
	public void updateTaskScheduleParameters(int taskObjKey, int percentageEstMethod, int spWeight, int spAbsWeight, boolean milestoneFlag) {
    // milestones always use the first estimation method
    if (milestoneFlag) {
      percentageEstMethod = 1;
    }
    this.TaskDao.updateTaskScheduleParams(taskObjKey, percentageEstMethod, spWeight, spAbsWeight,
        milestoneFlag ? "Y" : "N");
	}

	@TransRetry
	@Transactional
	@Override
	public boolean updatePercentCompletion(int projObjKey, int objKey, float percentCompletion) {
		return this.updatePercentCompletionInPeriodAndCreatePeriodProgressIfNeeded(projObjKey, objKey, percentCompletion);
	}

	@TransRetry
	@Transactional
	public boolean updatePercentCompletion(int projObjKey, TaskBase taskBase, float percentCompletion,
			Map<Integer, PercentCompletion> pcs) {
		// Same as the three-argument form, but the current-period records are taken from pcs
		// (keyed by object key) instead of being loaded one by one.
		int objKey = taskBase.getTaskObjKey();
		// Uses exact float comparison: an unchanged value returns false without writing. A missing
		// record is created under a new key from the percent_completion_key sequence.
		PercentCompletion pc = pcs.get(objKey);
		if (pc != null) {
			if (pc.getPercentage() == percentCompletion) {
				return false;
			}
			this.GanttDao.updatePercentCompletion(pc.getPcObjKey(), percentCompletion);
		} else {
			this.GanttDao.createPercentCompletion(genKey.genKey("percent_completion_key"), projObjKey, objKey, percentCompletion);
		}
		return true;
	}

	/**
	 * Stores an object's percent completion of the current period: its uncommitted record is
	 * updated, or, when it has none yet, a new record is created under a fresh key. Returns whether
	 * the stored value changed; a new record counts as a change.
	 */
	private boolean updatePercentCompletionInPeriodAndCreatePeriodProgressIfNeeded(int projObjKey, int objKey, float percentCompletionInPeriod) {
		Optional<PercentCompletion> pc = getObjPercentCompletionInPeriod(objKey);
		if (pc.isPresent()) {
			if (pc.get().getPercentage() == percentCompletionInPeriod) {
				return false;
			}
			this.GanttDao.updatePercentCompletion(pc.get().getPcObjKey(), percentCompletionInPeriod);
		} else {
			this.GanttDao.createPercentCompletion(genKey.genKey("percent_completion_key"), projObjKey, objKey, percentCompletionInPeriod);
		}
		return true;
	}

	private Optional<PercentCompletion> getObjPercentCompletionInPeriod(int objKey) {
		try {
			// Optional.of throws NullPointerException when the DAO returns null, which is how a
			// missing in-period record becomes Optional.empty.
			return Optional.of(GanttDao.loadPercentCompletionInPeriod(objKey));
		} catch (NullPointerException e) {
			return Optional.empty();
		}
	}

	@TransRetry
	@Transactional
	private void updateTaskWeight(TaskBase task, int weight, int absWeight) {
    // Keeps the task's estimation method and milestone flag and changes only the two weights.
    this.TaskDao.updateTaskScheduleParams(task.getTaskObjKey(), task.getPercentageEstMethod(), weight, absWeight, task.getIsMilestoneFlag());
	}

	@TransRetry
	@Transactional
	private void updateTopicWeight(TopicBase topicBase, int weight, int absWeight) {
		TopicDao.updateTopicWeight(topicBase.getTopicObjKey(), weight, absWeight);
	}

    //方法体由TransRetryAspect通过closure执行
    @TransRetry
    @Override
	@Transactional
	public void updateTaskSchedule(int companyKey, int projObjKey, int taskObjKey, int earlyStart, int earlyFinish, int lateStart, int lateFinish, int actualStart, int actualFinish, int plannedStart, int plannedFinish, int estimatedFinish, int remaining, int original, int durationAtCompletion, int actualDuration, int totalFloat, int startDateVariance, int finishDateVariance) {
		
		// Insert or update, chosen by whether a schedule row already exists for the task.
		if(this.TaskDao.countTaskSchedule(taskObjKey) == 0) {
			this.TaskDao.createTaskSchedule(companyKey, projObjKey, taskObjKey,
					earlyStart, earlyFinish, lateStart, lateFinish,
					actualStart, actualFinish,
					plannedStart, plannedFinish,
					estimatedFinish, remaining, original, 
					durationAtCompletion, actualDuration, totalFloat, 
					startDateVariance, finishDateVariance);
		} else {
			this.TaskDao.updateTaskSchedule(taskObjKey,
					earlyStart, earlyFinish, lateStart, lateFinish,
					actualStart, actualFinish,
					plannedStart, plannedFinish,
					estimatedFinish, remaining, original, 
					durationAtCompletion, actualDuration, totalFloat, 
					startDateVariance, finishDateVariance);
		}
    }

    @Override
	public List<TaskDependency> getTaskDependency(int taskObjKey) {
        return TaskDao.loadTaskDependencies(taskObjKey);
    }
    
    @Override
    public HashMap<Integer, List<TaskDependency>> getTaskDependencyByProject(int projObjKey) {
        // Groups all of the project's dependencies by task key, keeping the DAO's order within
        // each list. Example: rows for tasks 7, 9 and 7 give {7: [first, third], 9: [second]}.
        HashMap result = new HashMap();
        List allDependency = TaskDao.loadTaskDependenciesByProj(projObjKey);
        Iterator iterator = allDependency.iterator();
        do {
            if (!iterator.hasNext()) {
                break;
            }
            TaskDependency td = (TaskDependency) iterator.next();
            int taskObjKey = td.getTaskObjKey();
            List taskDependencys = null;
            if (result.containsKey(Integer.valueOf(taskObjKey))) {
                taskDependencys = (List) result.get(Integer.valueOf(taskObjKey));
            } else {
                taskDependencys = new LinkedList();
            }
            taskDependencys.add(td);
            result.put(Integer.valueOf(taskObjKey), taskDependencys);
        } while (true);
        return result;
    }

    @Override
    public List<TaskDependency> getTaskDependencyByProjectKey(int projectObjKey) {
        return TaskDao.loadTaskDependenciesByProj(projectObjKey);
    }
    
    @TransRetry
    @Override
	@Transactional
    public void updateTaskDependency(int taskObjKey, List<Map<String, Object>> predecessorList) {
		
		/* I. Delete all task dependency for current task */
		this.TaskDao.deleteTaskDependencyByTask(taskObjKey);
		
		/* II. Create 0..many task dependencies */
		if (predecessorList != null) {
			// Each map must carry Integer values under dependObjKey, intConstraintType and lag, as
			// produced by decodeGanttPredecessors.
			for (Map<String,Object> predecessorMap : predecessorList) {
				this.TaskDao.createTaskDependency(taskObjKey, (Integer)predecessorMap.get("dependObjKey"), 
						(Integer)predecessorMap.get("intConstraintType"), (Integer)predecessorMap.get("lag"));
			}
		}
    }

	@TransRetry
	@Transactional
    public void updateTaskDependency(int taskObjKey, TaskBase origTaskBase, List<Map<String, Object>> predecessorList) {
		
		/* Getting a Map of dependObjKey <--> TaskDependency object */
		Map<Integer, TaskDependency> depObjKeyMap = new HashMap<Integer, TaskDependency>();
		if (origTaskBase.getTaskDependencyCollection() != null) {
			for (TaskDependency dep : origTaskBase.getTaskDependencyCollection().getDependenciesAsDependant().toArray()) {
				depObjKeyMap.put(dep.getDependantObjKey(), dep);
			}
		}
		
		if (predecessorList != null) {
			for (Map<String,Object> predecessorMap : predecessorList) {
				
				Integer type = (Integer)predecessorMap.get("intConstraintType");
				Integer lag = (Integer)predecessorMap.get("lag");
				Integer depObjKey = (Integer)predecessorMap.get("dependObjKey");
				TaskDependency dep = depObjKeyMap.remove(depObjKey);
				if (dep == null) {
					this.TaskDao.createTaskDependency(taskObjKey, depObjKey, type, lag);
				} else if (dep.getConstraintType() == type && dep.getLag() == lag ){
					/* Unchanged, nothing to do */
				} else {
					this.TaskDao.updateTaskDependency(taskObjKey, depObjKey, type, lag);
				}
			}
		}
		
		/* Dependencies no longer listed as predecessors are removed */
		for (Integer depObjKey : depObjKeyMap.keySet()) {
			this.TaskDao.deleteTaskDependency(taskObjKey, depObjKey);
		}
	}
    
    @TransRetry
    @Override
    @Transactional
    public void deleteTaskDependencyCollectionFromDb(Company company, ProjectBase projectBase, TaskDependencyCollection tdc) {
		// Nothing is deleted unless the company supports time management, the project has Gantt
		// enabled and a collection is given. Links on both sides of the collection are deleted,
		// those where the task is dependant and those where it is dependee.
		if (!company.isTimeMgtSupported() ||
				!projectBase.isGanttEnabled() ||
				tdc == null) {
			return;
		}
		
		List<TaskDependency> allDep = new ArrayList<TaskDependency>();
		if (tdc.getDependenciesAsDependant() != null) {
			allDep.addAll(tdc.getDependenciesAsDependant()._taskDependenyList);
		}
		if (tdc.getDependenciesAsDependee() != null) {
			allDep.addAll(tdc.getDependenciesAsDependee()._taskDependenyList);
		}
		Set<Integer> affectedObjKeySet = new HashSet<Integer>();
		for (TaskDependency td : allDep) {
			this.TaskDao.deleteTaskDependency(td.getTaskObjKey(), td.getDependantObjKey());
			affectedObjKeySet.add(td.getTaskObjKey());
			affectedObjKeySet.add(td.getDependantObjKey());
		}
				
		if (!affectedObjKeySet.isEmpty()) {
			affectedObjKeySet.add(projectBase.getProjObjKey());
		}
    }
    
    @SneakyThrows
    @Override
    public String taskDependencyCollection2MsgInfoString( Company company, Project project, User user, int taskObjKey, boolean onlyShowCreateBySelf, 
    														TaskDependencyCollection tdc, 
    														boolean onlyDependantId, boolean delimitByComma,
    														boolean showPredecessors, boolean showSuccessors
    														) throws ServerException {
    StringBuilder ret = new StringBuilder() ;
    // Only non-three-tier Gantt projects produce text; otherwise, and when there are no
    // dependencies, the result is empty.
    if( company.isTimeMgtSupported() && project.getProjBase().isGanttEnabled() && !project.getProjBase().isThreeTier() ) { 
        if( tdc == null )
            return ret.toString();
        List allDep = new ArrayList() ; 
        if( tdc.getDependenciesAsDependant() != null )
            allDep.addAll(tdc.getDependenciesAsDependant()._taskDependenyList);
        if( tdc.getDependenciesAsDependee() != null )
            allDep.addAll(tdc.getDependenciesAsDependee()._taskDependenyList);
        if( allDep.isEmpty() )                
            return ret.toString();
        
        HashMap objKeyStrM2Id = new HashMap();
        HashMap case1,case2,case3 ;
        case1 = new HashMap(); case2 = new HashMap();  case3 = new HashMap();
        // The tree list is built for its side effect: its second map argument receives the task
        // key to WBS number mapping. computeCurrentScheduleDraft creates a current draft if the
        // project has none.
        this.show2TiersCompleteTreeList(company, project, user, case1, objKeyStrM2Id, case2, case3, this.computeCurrentScheduleDraft(company, project.getProjBase()), new ArrayList());
        
        Map objKeyStrM2TaskName = taskIF.getAllTaskSummaryMapByIndexKey(project,0) ; 

        Iterator iterator = allDep.iterator();
        while( iterator.hasNext() ) {
            TaskDependency td = (TaskDependency)iterator.next();
            TimeBasedWorkPackage dependant = td.getDependant() ;
            // With onlyShowCreateBySelf, links whose dependant is this task itself are skipped.
            if( onlyShowCreateBySelf && dependant.getWorkPackageKey() == taskObjKey )
                continue;
            String dependantObjKeyStr = String.valueOf( dependant.getWorkPackageKey() )  ;
            TimeBasedWorkPackage dependee = td.getDependee();
            String dependeeObjKeyStr = String.valueOf( dependee.getWorkPackageKey() )  ;
            String constraintType = "" ;

            // For the show filters, types 0 and 1 count as predecessor links and types 2 and 3 as
            // successor links; other types always pass.
            if( !showPredecessors && (td.getConstraintType()==0 || td.getConstraintType()==1)
            	|| !showSuccessors && (td.getConstraintType()==2 || td.getConstraintType()==3)  )
            	continue;

            switch(td.getConstraintType()) {  
            case 0 : 
                constraintType = "FS";
                break;
            case 1 : 
                constraintType = "SS";
                break;
            case 2 : 
                constraintType = "FF";
                break;
            case 3 : 
                constraintType = "SF";
                break;
            default:
            }

            // Entries are separated by commas or newlines. The full form is the dependant number,
            // name, a space, type and lag, then the dependee number and name, e.g. "1.2 Design FS0
            // 1.3 Build"; with onlyDependantId it is just "1.2FS0".
            if( delimitByComma )
            	ret.append(ret.length()==0?"":",");
            else
            	ret.append(ret.length()==0?"":"\n");
            ret.append(objKeyStrM2Id.containsKey(dependantObjKeyStr)?objKeyStrM2Id.get(dependantObjKeyStr):"") ; 
            if( !onlyDependantId ) {
                ret.append(objKeyStrM2TaskName.containsKey(dependantObjKeyStr)?((" " + objKeyStrM2TaskName.get(dependantObjKeyStr))):"") ; 
                ret.append(" ");
            }
            
            ret.append(constraintType).append(String.valueOf(td.getLag()));

            if( !onlyDependantId ) {
                ret.append(objKeyStrM2Id.containsKey(dependeeObjKeyStr)?(" " + objKeyStrM2Id.get(dependeeObjKeyStr)):"");  
                ret.append(objKeyStrM2TaskName.containsKey(dependeeObjKeyStr)?((" " + objKeyStrM2TaskName.get(dependeeObjKeyStr))):"");  
            }  
        }  
        
    }
    return ret.toString();
    }    
    
    /**
     * 解析gantt chart中的predecessor语句,输入一个原始字符串, 返回decode对象
     *
     * @param rawData      原始字符串
     */
    @Override
    public List<Map<String, Object>> decodeGanttPredecessors(CtuResourceBundle rb, int taskKey, String rawData, Map<String, String> translateMap, Map<String, TaskBase> taskMap) {
        // Parses a predecessor string such as "1.2FS3,1.4SS" into maps with strConstraintType,
        // intConstraintType, id, dependObjKey and lag. Format problems add maps with an "error"
        // message, and blank items add maps with "empty". References that cannot be resolved are
        // dropped without any entry.
        List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
        TaskBase tb = taskMap.get("" + taskKey);
        String logTitle = tb != null ? String.format("%s %s ", tb.getWBSCode(), tb.getName()) : "";

        if (rawData == null)
            return result;

        if (rawData.trim().length() == 0)
            return result;

        //计算约束类型
        int partsByCT=0;
        String fakeRawData = "$" + rawData + "$";  //两端加字符,使split也计算开头和结尾的匹配
        // The number of type labels found must equal the number of comma-separated items. Padding
        // with "$" makes split count a label at the very start or end. With FS and SS among the
        // labels, "1.2FS3,1.4SS" has two items and two labels and passes; "1.2,1.4FS" has two
        // items and one label and fails.
        for (String strConstraintType : AppConstants.STR_DEPENDENCY_TYPE) {
            String[] fakeParts = fakeRawData.split(strConstraintType);
            partsByCT += fakeParts.length - 1;
        }
        //计算逗号
        int partsByCommon = 0;
        partsByCommon = rawData.split(",").length;

        if (partsByCommon != partsByCT) {
            HashMap taskDependency = new HashMap();
            taskDependency.put("error", logTitle + rb.getString("wm.msg.gantt.predecessor_wrong_format"));
            result.add(taskDependency);
            return result;
        }

        List<String> predecessors = CtuUtil.makeTokens(rawData, ",");

        for (String predecessorUnit : predecessors) {
            HashMap taskDependency = new HashMap();

            if (predecessorUnit.trim().length() == 0) {
                taskDependency.put("empty", "" + taskKey);
                result.add(taskDependency);
                continue;
            }

            int constrantTypePosition = -1;//单个predecessorStatement中, 约束类型的位置,用来区分id和约束类型
            int constrantTypeIndex = -1;//约束类型在STR_DEPENDENCY_TYPE中的索引

            // The first label, in array order, that occurs in the item is used. Its position must
            // be above 0, so an item with no label, or with no id before the label, is an error.
            for (int i = 0; i < AppConstants.STR_DEPENDENCY_TYPE.length; i++) {
                constrantTypePosition = predecessorUnit.indexOf(AppConstants.STR_DEPENDENCY_TYPE[i]);

                if (constrantTypePosition != -1) {
                    constrantTypeIndex = i;
                    break;
                }
            }
            if (constrantTypePosition <= 0) {
                taskDependency.put("error", logTitle + rb.getString("wm.msg.gantt.predecessor_wrong_format"));
                result.add(taskDependency);
                continue;
            }

            String constrantType = "";
            String id = "";
            int lag = 0;

            if (constrantTypePosition != -1 && constrantTypeIndex != -1 && rawData.length() > constrantTypePosition) {
                // Labels are taken as two characters. The lag is the integer after them, so
                // "1.2FS-2" gives lag -2, and "1.2FS" gives 0 because the empty text fails to
                // parse.
                constrantType = predecessorUnit.substring(constrantTypePosition, constrantTypePosition + 2);
                //提取id部分
                id = predecessorUnit.substring(0, constrantTypePosition);

                //Lag部分在约束部分後面
                try {
                    lag = Integer.parseInt(predecessorUnit.substring(constrantTypePosition + 2));
                } catch (Exception ex) {   //发生错误不用处理
                }
            } else {

                id = rawData;
                constrantTypeIndex = 0;
                constrantType =  "FS";
                lag = 0;
            }

            //判断ID是否数字并且在TranslateMap中存在，ID转换
            boolean isValidID2 = true;
            // The id must be all digits once dots are removed, and must be a known WBS number;
            // otherwise the item is skipped silently.
            if (id.length() > 0) {
                String id2 = id.replaceAll("\\.", "");
                isValidID2 = isValidID2 && id2.matches("[0-9]+");
                isValidID2 = isValidID2 && translateMap.containsKey(id);
            }
            if (false == isValidID2) {
                continue;
            }

            //判断dependee是否存在
            int intDependObjKey = 0;
            String strDependObjKey = translateMap.get(id);

            boolean isValidID3 = true;//判断dependant是否可能是dependee(这个taskBase不能有Active task)
            // The referenced task must be in taskMap and have no active sub-tasks, so summary
            // tasks cannot be predecessors; items that fail this are skipped too.
            if (strDependObjKey != null && strDependObjKey.trim().length() > 0) {
                try {
                    intDependObjKey = Integer.parseInt(strDependObjKey);
                    if (taskMap.containsKey(strDependObjKey)) {
                    } else {
                        isValidID3 = false;
                    }

                    TaskBase dependTaskBase = taskMap.get(strDependObjKey);
                    if (dependTaskBase.hasActiveTask())
                        isValidID3 = false;
                } catch (Exception ex) {
                    taskDependency.put("error", logTitle + rb.getString("wm.msg.gantt.predecessor_wrong_format"));
                }
            }
            if (false == isValidID3)
                continue;

            //添加到解析结果中
            taskDependency.put("strConstraintType", constrantType);
            taskDependency.put("intConstraintType", getConstraintType(constrantType));
            taskDependency.put("id", id);
            taskDependency.put("dependObjKey", intDependObjKey);
            taskDependency.put("lag", lag);
            result.add(taskDependency);
        }

        return result;
    }

    @Override
    public String encodeGanttPredecessors(List<TaskDependency> taskDependencyList, Map<String, String> translateMap) {
        // Joins single predecessors with commas, without a trailing comma.
        List<String> result = new ArrayList<String>();
        for (TaskDependency td : taskDependencyList) {
            String dependencyStatement = encodeSingleGanttPredecessor(td.getDependantObjKey(), td.getConstraintType(), td.getLag(), translateMap);
            result.add(dependencyStatement);
        }
        return CtuUtil.joinTokens(result,",");
    }

    @Override
    public String encodeSingleGanttPredecessor(int taskObjKey, int iConstraintType, int lag, Map<String, String> translateMap) {
        // Output is the id, type label and lag with no separators; task 1.2 with type 0 and lag 3
        // gives "1.2FS3". An unknown type adds no label, and a key missing from translateMap
        // prints as "null".
        DecimalFormat df = new DecimalFormat("###");
        //将taskObjKey转换成ID
        String id = translateMap.get(Integer.toString(taskObjKey));
        String strConstraintType = "";
        switch (iConstraintType) {
            case 0:
                strConstraintType = "FS";
                break;
            case 1:
                strConstraintType = "SS";
                break;
            case 2:
                strConstraintType = "FF";
                break;
            case 3:
                strConstraintType = "SF";
                break;
            default:
        }

        return String.format("%s%s%s", id, strConstraintType, df.format(lag));

    }
    
    @Override
    public int getMaxWbsDepth( Project proj, int startingPoint ) {
        // Returns how many tree levels lie below the starting point. The project key counts as the
        // root (0), which scans every node; an unknown key gives 0. Example: a start node at level
        // 2 whose deepest descendant is at level 5 gives 3.
        TreeRoot treeRoot = (TreeRoot)(proj).getTreeRoot();

        int minWbsDepth = 0 ;
        int maxWbsDepth = 0 ;
        if( startingPoint == proj.getProjObjKey() )
            startingPoint = 0 ;
        
        List startPointChildNodeList = new ArrayList();
        if (startingPoint > 0) {
            TreeNode startingPointTreeNode = treeRoot.getTreeNode(startingPoint);
            if (startingPointTreeNode != null) {
                minWbsDepth = startingPointTreeNode.getTreeLevel();
                maxWbsDepth = minWbsDepth;
                treeRoot.getAllChildren(startPointChildNodeList, startingPointTreeNode);
            }
        } else {
            //starting from the root node(project), we need everything.
            startPointChildNodeList = treeRoot.getAllNodesInOrder();
        }
        
        if( startPointChildNodeList != null )
            for( Iterator iterator = startPointChildNodeList.iterator() ; iterator.hasNext() ; ) {
                TreeNode startPointChildNode = (TreeNode)iterator.next() ;
                if( startPointChildNode.getTreeLevel() > maxWbsDepth )
                    maxWbsDepth = startPointChildNode.getTreeLevel() ;
           }
        
        return maxWbsDepth-minWbsDepth ;
    }    
    
    @SneakyThrows
    @Override
    public int saveToBaseLineAfterProcessFinished(final Company company, final Project project, List<TaskBase> taskList, final boolean processFinished) {
    // Whether baselines follow actual dates is a company setting, passed on as the flag string.
    final String nextBaselineDateBasedOnActualDate = company.getBaselineDateByActualDate() ;
    return saveToBaseLine(company, project, taskList, nextBaselineDateBasedOnActualDate, processFinished);
    }

    @SneakyThrows
    @TransRetry
    @Override
    @Transactional
    public int saveToBaseLine(Company company, Project project, List<TaskBase> taskList, String nextBaselineDateBasedOnActualDate, boolean processFinished) {
		// Creates a new baseline draft (type "B") and fills it with a schedule activity per task,
		// then with spans for summary tasks, topics and the project. Returns the new draft key.
		int companyKey = company.getCompanyKey();
		int projObjKey = project.getProjObjKey();
		boolean isConstructionDailyReport = "Y".equals(this.projectIF.getConstructionDailyReportEnabledFlag(companyKey, projObjKey));
		boolean isThreeTier = project.getProjBase().isThreeTier();
		ProjectBase projBase = project.getProjBase();
		List<WorkPackage> workpackageList = project.getTreeRoot().getAllValues();
		
		/* Get working calendar */
		List TMCalendarList = this.calendarIF.getTMCalendarList(company.getCompanyKey(), projObjKey);
		TaskScheduleManager.TaskScheduleManagerCalendar scheduleCalendar = new TaskScheduleManager.TaskScheduleManagerCalendar(projBase.useWorkingDay(), TMCalendarList, this.calendarIF);
		
		String beingVerifiedFlag = "N";
		
		/* Create a new draft for computed schedule */
		int processInstanceKey = 0;
		int stateInstanceKey = 0;
		// When a process has finished, the new draft records the process and state instance keys
		// of the current draft; otherwise both are 0.
		if (processFinished) {
			ScheduleDraft draft = this.computeCurrentScheduleDraft(company, project.getProjBase());
			processInstanceKey = draft.getProcessInstanceKey();
			stateInstanceKey = draft.getStateInstanceKey();
		} 
		
		int draftKey = this.taskIF.createScheduleDraft(companyKey, project, "B", processInstanceKey, stateInstanceKey, beingVerifiedFlag);

		/* Compute schedule for the draft */
		for (TaskBase task : taskList) {
			
			int baseDuration = 0;
			
			CtuDate pStartDate = new CtuDate();
			CtuDate pFinishDate = new CtuDate();
			
			// Flag "Y": the baseline comes from the current start and finish. Flag "N": planned
			// dates are used while the task has neither actual date, and otherwise the existing
			// baseline date when set, falling back to planned. Any other value: the existing
			// baseline when both ends are set, else the "N" rule.
			if(nextBaselineDateBasedOnActualDate.equals("Y")){
				
				pStartDate = task.getStart();
	            pFinishDate = task.getFinish();
			}
			else if(nextBaselineDateBasedOnActualDate.equals("N")){
				
				if((task.getAF().isEmpty() && task.getAS().isEmpty())){
					pStartDate = task.getPS();
				}
				else{
					if(task.getBaselineStartDay().getYYYYMMDD() == 0){
						pStartDate = task.getPS();
					}else{
						pStartDate = task.getBaselineStartDay();
					}
					
				}
				if((task.getAF().isEmpty() && task.getAS().isEmpty())){
					pFinishDate = task.getPF();
				}else{
					if(task.getBaselineFinishDay().getYYYYMMDD() == 0){
						pFinishDate = task.getPF();
					}else{
						pFinishDate = task.getBaselineFinishDay();
					}
				}
				
			}else{
				
				if(!task.getBaselineStartDay().isEmpty() && !task.getBaselineFinishDay().isEmpty()){
					
					pStartDate = task.getBaselineStartDay();
			        pFinishDate = task.getBaselineFinishDay();
					
				}else{
				
					if((task.getAF().isEmpty() && task.getAS().isEmpty())){
				       pStartDate = task.getPS();
					}
					else{
						if(task.getBaselineStartDay().getYYYYMMDD() == 0){
							pStartDate = task.getPS();
						}else{
							pStartDate = task.getBaselineStartDay();
						}
						
					}
					if((task.getAF().isEmpty() && task.getAS().isEmpty())){
						pFinishDate = task.getPF();
					}else{
						if(task.getBaselineFinishDay().getYYYYMMDD() == 0){
						    pFinishDate = task.getPF();
						}else{
							pFinishDate = task.getBaselineFinishDay();
						}
					}
					
				}
				
			}
			
			// Milestones get duration 0. With construction daily reports, the duration is calendar
			// days including both ends, e.g. start D and finish D+4 give 5. Otherwise it is the
			// working days between the dates, with the later date passed first.
			if (task.isMilestone()) {
			} else { 
				if (isConstructionDailyReport) {
					baseDuration = Math.abs(pStartDate.daysBetween(pFinishDate)) + 1;
				} else if (pStartDate.getYYYYMMDD() > pFinishDate.getYYYYMMDD()) {
					baseDuration = scheduleCalendar.daysBetweenAvoidTheHolidays(pStartDate, pFinishDate);
				} else {
					baseDuration = scheduleCalendar.daysBetweenAvoidTheHolidays(pFinishDate, pStartDate);
				}
			}
			
			this.taskIF.createScheduleActivity(companyKey, projObjKey, task.getTaskObjKey(), draftKey, 
					pStartDate.getYYYYMMDD(), pFinishDate.getYYYYMMDD(), baseDuration, task.getIsMilestoneFlag()); 
		}
		
		
		/* For top-level tasks with sub-tasks, derive the baseline from their sub-tasks */
		for (TaskBase task : taskList) {
			// Top-level summary tasks (directly under the project, with sub-tasks, not archived)
			// get their span from the earliest baseline start and latest baseline finish of all
			// non-archived descendants. They are updated only when both ends were found.
			if(task.isArchived() || task.getParentObjKey() != projObjKey || !task.getContainSubTaskFlag().equalsIgnoreCase("Y")) {
				continue;
			}
			
			List<TaskBase> taskBaseList = new LinkedList<TaskBase>();
			
			int topicObjKey = task.getTaskObjKey();
			int duration = 0;
			
			CtuDate baselineStartDate = new CtuDate();
			CtuDate baselineFinishDate = new CtuDate();
			
			this.taskIF.loadTasksByParentRecursively(companyKey, topicObjKey, taskBaseList);
			taskBaseList = taskBaseList.stream().filter(t -> !t.isArchived()).collect(Collectors.toList());
			this.compareBaselineTaskDate(baselineStartDate, baselineFinishDate, taskBaseList);
			
			int startDateInt = baselineStartDate.getYYYYMMDD();
			int finishDateInt = baselineFinishDate.getYYYYMMDD();
			
			if (task.isMilestone()) {
			} else {
				if (isConstructionDailyReport) {
					duration = Math.abs(baselineStartDate.daysBetween(baselineFinishDate)) + 1;
				} else {
					duration = startDateInt > finishDateInt ?
							scheduleCalendar.daysBetweenAvoidTheHolidays(baselineStartDate, baselineFinishDate) : 
							scheduleCalendar.daysBetweenAvoidTheHolidays(baselineFinishDate, baselineStartDate);
				}
			}
			
			if (startDateInt > 0 && finishDateInt > 0) {
				this.taskIF.updateScheduleActivity(task.getCompanyKey(), task.getProjObjKey(), 
					topicObjKey, draftKey, task.getIsMilestoneFlag(), 
					startDateInt, finishDateInt, duration, 
					task.getSchedulePercentage());
			}
		}
		
		
		// Three-tier projects also store each topic's current start and finish as its baseline
		// activity.
		if(isThreeTier) {
			/* Update topic schedule */
			
			for (WorkPackage wp : workpackageList) {
				TopicBase topic = (TopicBase)wp;
				int duration = 0;
				if (topic.isMilestone()) {
				} else { 
					if (isConstructionDailyReport) {
						duration = Math.abs(topic.getStart().daysBetween(topic.getFinish())) + 1;
					} else if (topic.getStart().getYYYYMMDD() > topic.getFinish().getYYYYMMDD()) {
						duration = scheduleCalendar.daysBetweenAvoidTheHolidays(topic.getStart(), topic.getFinish());
					} else {
						duration = scheduleCalendar.daysBetweenAvoidTheHolidays(topic.getFinish(), topic.getStart());
					}
				}
				
				this.taskIF.createScheduleActivity(companyKey, projObjKey, topic.getTopicObjKey(), draftKey, 
						topic.getStart().getYYYYMMDD(), topic.getFinish().getYYYYMMDD(), duration, topic.getIsMilestoneFlag());
			}
		}
		
		/* clear project cache */
		this.projectIF.removeCachedProject(company.getCompanyKey(), projObjKey);
		
		/* Then update project schedules */
		taskList = this.taskIF.loadTasksByProject(projObjKey, 0);
		taskList = taskList.stream().filter(t -> !t.isArchived()).collect(Collectors.toCollection(LinkedList::new));
		
		CtuDate projBaseStartDate = new CtuDate();
		CtuDate projBaseFinishDate = new CtuDate();
		
		/* To compute baseline start for project */
		this.compareBaselineTaskDate(projBaseStartDate, projBaseFinishDate, taskList);

		CtuDate projPlannedStartDate = new CtuDate();
		CtuDate projPlannedFinishDate = new CtuDate();

		/* To compute planned start for project */
		this.comparePlannedTaskDate(projPlannedStartDate, projPlannedFinishDate, taskList);

		// All schedule fields except the baseline dates and baseline duration are written back
		// unchanged from projBase.
		int earlyStart = projBase.getEarlyStart();
		int earlyFinish = projBase.getEarlyFinish();
		int lateStart = projBase.getLateStart();
		int lateFinish = projBase.getLateFinish();
		int actualStart = projBase.getActualStart();
		int actualFinish = projBase.getActualFinish();
		int plannedStart = projBase.getPlannedStart();
		int plannedFinish = projBase.getPlannedFinish();
		int remainingDuration = projBase.getRemainingDuration();
		int originalDuration = projBase.getOriginalDuration();
		int durationAtCompletion = projBase.getDurationAtCompletion();
		int actualDuration = projBase.getActualDuration();
		int startDateVariance = projBase.getStartDateVariance(); 
		int finishDateVariance = projBase.getFinishDateVariance();
		int orig_float = projBase.getProjFloat();
		
		int Duration = 0;
		if (isConstructionDailyReport) { 
			Duration = Math.abs(projBaseStartDate.daysBetween(projBaseFinishDate)) + 1;
		} else if (projBaseStartDate.getYYYYMMDD() > projBaseFinishDate.getYYYYMMDD()) {
			Duration = scheduleCalendar.daysBetweenAvoidTheHolidays(projBaseStartDate, projBaseFinishDate);
		} else {
			Duration = scheduleCalendar.daysBetweenAvoidTheHolidays(projBaseFinishDate, projBaseStartDate);
		}
		
			this.ProjectDao.updateProjectSchedule(projObjKey, 
					earlyStart, earlyFinish, lateStart, lateFinish,
					actualStart, actualFinish,
					plannedStart, plannedFinish,
					projBaseStartDate.getYYYYMMDD(), projBaseFinishDate.getYYYYMMDD(),
					remainingDuration, originalDuration, 
					durationAtCompletion, actualDuration, Duration, 
					startDateVariance, finishDateVariance, orig_float,
					"Y");
		
		/* Update KPI */
		try {
			// A failed performance refresh is logged and does not undo the baseline.
			ProjPerformance.refreshProjPerformanceButClearCachedDataFirst(company, projObjKey);
		} catch (ServerException e) {
			_cat.error("Unable to refresh project performance", e);
		}
	
		return draftKey;
    }

    /* (non-Javadoc)
     * @see com.fenmetia.tm.server.GanttIF#comparePlannedTaskDate(com.fenmetia.framework.common.CtuDate, com.fenmetia.framework.common.CtuDate, java.util.List)
     */
    @Override
    public void comparePlannedTaskDate(CtuDate resultStartDate, CtuDate resultFinishDate, List<TaskBase> taskList) {
        for(TaskBase task : taskList) {
            compareStartAndFinish(resultStartDate, resultFinishDate, task.getPlannedStartDay(), task.getPlannedFinishDay());
        }
    }
    
    @Override
    public void compareBaselineTaskDate(CtuDate resultStartDate, CtuDate resultFinishDate, List<TaskBase> taskList) {
        for(TaskBase task : taskList){
            compareStartAndFinish(resultStartDate, resultFinishDate, task.getBaselineStartDay(), task.getBaselineFinishDay());
        }
    }

    private void compareStartAndFinish(CtuDate resultStartDate, CtuDate resultFinishDate, CtuDate taskStartDate, CtuDate taskFinishDate) {
        
        // Widens the running span with one task. A result of 0 is seeded from the task, a task
        // start of 0 never lowers the start, and the finish takes the maximum. Example: a result
        // of 0/0 with task dates A/B becomes A/B, and a later task starting before A lowers the
        // start.
        int iTaskStartDate = taskStartDate.getYYYYMMDD();
        int iTaskFinishDate = taskFinishDate.getYYYYMMDD();
        int iResultStartDate = resultStartDate.getYYYYMMDD();
        int iResultFinishDate = resultFinishDate.getYYYYMMDD();
        
        iResultStartDate = iResultStartDate == 0 ? iTaskStartDate : iResultStartDate;
        iResultFinishDate = iResultFinishDate == 0 ? iTaskFinishDate : iResultFinishDate;
        
        if(iTaskStartDate > 0 && iTaskStartDate < iResultStartDate) {
            iResultStartDate = iTaskStartDate;
        }
        
        if(iTaskFinishDate > iResultFinishDate) {
            iResultFinishDate = iTaskFinishDate;
        }
        
        resultStartDate.setDate(iResultStartDate);
        resultFinishDate.setDate(iResultFinishDate);
    }

    @TransRetry
    @Override
    @Transactional
    public void saveToPercentCompletion(Company company, Project project, List<TaskBase> dirtyTaskList)throws ServerException {
		// Commits the current period's percent completion for dirty tasks at the status date. A
		// task that started on or before the status date and finished after it has its period
		// value split in two by elapsed days; the first part is committed and the second goes into
		// a new record.
		int projObjKey = project.getProjObjKey();
		ProjectBase projBase = project.getProjBase();
		TreeRoot treeRoot = project.getTreeRoot();
		List<Integer> objKeys;
		HashMap<Integer, TaskBase> tasksMap;
		List<TopicBase> allTopics = new ArrayList<TopicBase>();

		if(projBase.isThreeTier()) {
			List<WorkPackage> workpackages = treeRoot.getAllValues();
			TopicBase topicBase;
			for(WorkPackage wp : workpackages) {
				topicBase = (TopicBase) wp;
				allTopics.add(topicBase);
			}
		}
		CtuDate cdStatusDate = project.getProjBase().getStatusDay();
		int iStatusDate = project.getProjBase().getStatusDay().getYYYYMMDD();
/*** 收集專案、任務與主題的objKeys ***/
		objKeys = new ArrayList<Integer>();
		tasksMap = new HashMap<Integer, TaskBase>();
		objKeys.add(projObjKey);
		for(TaskBase taskBase : dirtyTaskList) {
			objKeys.add(taskBase.getTaskObjKey());
			tasksMap.put(taskBase.getTaskObjKey(), taskBase);
		}
		for(TopicBase topicBase : allTopics) {
			objKeys.add(topicBase.getTopicObjKey());
		}
		CtuDate today = new CtuDate();
		today.setToToday();
		HashMap<Integer, HashMap<String, Object>> pcInfoMap = new HashMap<>();
		// Only dirty tasks with an in-period record are processed; the project and topic keys
		// collected above never pass the tasksMap check.
		for(Integer objKey : objKeys) {
			Optional<PercentCompletion> pc = getObjPercentCompletionInPeriod(objKey);
			if(pc.isPresent() == false || tasksMap.containsKey(objKey) == false) {
				continue;
			}
			float firstPartPercentCompletion = pc.get().getPercentage();
			float secondPartPercentCompletion = -1;
			TaskBase taskBase = tasksMap.get(objKey);
			int iAS = taskBase.getActualStart();
			int iAF = taskBase.getActualFinish();
			HashMap<String, Object> pcInfo = new HashMap<>();
			pcInfo.put("pcObjKey", pc.get().getPcObjKey());
			pcInfo.put("iAS", iAS);
			pcInfo.put("iAF", iAF);
			// 任務跨越狀態日時，將完成度拆成前後兩段
			if(iAS <= iStatusDate && iAF > iStatusDate) {
				// The split follows whole days from actual start to status date and from status
				// date to actual finish. Example: 50% with 4 days before and 6 after gives 20 and
				// 30. A zero distance on one side puts everything on the other side.
				float percentCompletion = pc.get().getPercentage();
				long asSeconds = taskBase.getActualStartDay().getMilliseconds() - cdStatusDate.getMilliseconds();
				long afSeconds = taskBase.getActualFinishDay().getMilliseconds() - cdStatusDate.getMilliseconds();
				
		        long asDistance = asSeconds / 1000 / 86400;
		        asDistance = Math.abs(asDistance);
		        long afDistance = afSeconds / 1000 / 86400;
		        afDistance = Math.abs(afDistance);
		        long part1Denominator = (asDistance + afDistance) * asDistance;
		        long part2Denominator = (asDistance + afDistance) * afDistance;
		        if(part1Denominator == 0 && part2Denominator == 0) {
		        	firstPartPercentCompletion = 0;
					secondPartPercentCompletion = 0;
		        }else if(part1Denominator == 0) {
		        	firstPartPercentCompletion = 0;
					secondPartPercentCompletion = percentCompletion;
		        }else if(part2Denominator == 0) {
		        	firstPartPercentCompletion = percentCompletion;
					secondPartPercentCompletion = 0;
		        }else {
		        	firstPartPercentCompletion = percentCompletion * asDistance / (asDistance + afDistance);
		        	secondPartPercentCompletion = percentCompletion * afDistance / (asDistance + afDistance);
		        }
		        pcInfo.put("firstPart", firstPartPercentCompletion);
		        pcInfo.put("secondPart", secondPartPercentCompletion);
			} else {
				pcInfo.put("firstPart", firstPartPercentCompletion);
			}
			pcInfoMap.put(objKey, pcInfo);
		}
		boolean somePercentCompletionBeSeparated = false;
		Iterator<Integer> itTaskKeys = pcInfoMap.keySet().iterator();
		while(itTaskKeys.hasNext()) {
			HashMap<String, Object> pcInfo = pcInfoMap.get(itTaskKeys.next());
			if(pcInfo.containsKey("secondPart")) {
				somePercentCompletionBeSeparated = true;
				break;
			}
		}
		// When anything was split, the first parts are written before the roll-up, so summary
		// topics or tasks are recomputed from the shares up to the status date. The stored weights
		// are used, not recomputed ones.
		if(somePercentCompletionBeSeparated) {
			itTaskKeys = pcInfoMap.keySet().iterator();
			while(itTaskKeys.hasNext()) {
				int taskKey = itTaskKeys.next();
				HashMap<String, Object> pcInfo = pcInfoMap.get(taskKey);
				int pcObjKey = (int) pcInfo.get("pcObjKey");
				float firstPercentCompletion = (float) pcInfo.get("firstPart");
				this.GanttDao.updatePercentCompletion(pcObjKey, firstPercentCompletion);
			}
			
			List<TaskBase> newFreshAllTasks = new ArrayList<>();
			HashMap<Integer, TaskBase> newFreshAllTasksMap = new HashMap<>();
			HashMap<Integer, List<TaskBase>> newFreshAllTasksGroupByParent = null;
			if(projBase.isThreeTier()) {
				newFreshAllTasksGroupByParent = new HashMap<>();
			}
			getFreshTasksForAggregate(projObjKey, allTopics, newFreshAllTasks, newFreshAllTasksMap, newFreshAllTasksGroupByParent);

    		HashMap<Integer, Integer> resultWeightMap = new HashMap<>();
    		for(TaskBase taskBase : newFreshAllTasks) {
    			resultWeightMap.put(taskBase.getTaskObjKey(), taskBase.getWeight());
    		}
    		if(projBase.isThreeTier()) {
    			for(TopicBase topicBase : allTopics) {
    				resultWeightMap.put(topicBase.getTopicObjKey(), topicBase.getWeight());
    			}
    		}
			if(projBase.isThreeTier()) {
				for(TopicBase topicBase : allTopics) {
					float percentCompletion = calculate3TiersPercentCompletion(topicBase, newFreshAllTasksGroupByParent, resultWeightMap, treeRoot);
					updatePercentCompletion(projObjKey, topicBase.getTopicObjKey(), percentCompletion);
				}
			}else {
				for(TaskBase taskBase : newFreshAllTasks) {
					float percentCompletion = calculate2TiersPercentCompletion(taskBase, newFreshAllTasksMap, resultWeightMap, treeRoot);

					updatePercentCompletion(projObjKey, taskBase.getTaskObjKey(), percentCompletion);
				}
			}
		}

		// Records whose task started on or before the status date are committed with the status
		// date. Split tasks also get a new uncommitted record holding the second part.
		itTaskKeys = pcInfoMap.keySet().iterator();
		while(itTaskKeys.hasNext()) {
			int taskKey = itTaskKeys.next();
			HashMap<String, Object> pcInfo = pcInfoMap.get(taskKey);
			int pcObjKey = (int) pcInfo.get("pcObjKey");
			int iAS = (int) pcInfo.get("iAS");
			if(iAS <= iStatusDate) {
				float firstPercentCompletion = (float) pcInfo.get("firstPart");
				this.GanttDao.updatePercentCompletion(pcObjKey, firstPercentCompletion);
				this.GanttDao.commitPercentCompletion(pcObjKey, iStatusDate);
			}
			if(pcInfo.containsKey("secondPart")) {
				int newPCObjKey = genKey.genKey("percent_completion_key");
				float secondPercentCompletion = (float) pcInfo.get("secondPart");
				this.GanttDao.createPercentCompletion(newPCObjKey, projObjKey, taskKey, secondPercentCompletion);
			}
		}
		// Both status-day values are set to the current status date.
		this.ProjectDao.updateProjStatusDays(projObjKey, project.getProjBase().getStatusDay().getYYYYMMDD(), 
				project.getProjBase().getStatusDay().getYYYYMMDD(), project.getProjBase().getRescheduledAt());
		ProjPerformance.refreshProjPerformanceButClearCachedDataFirst(company, projObjKey);
    }

    @Override
    public List<SCurveTaskData> getSCurveRawData(Company company, Project proj, CtuDate reportStartDate, CtuDate reportEndDate
    		,boolean isActualEnable,boolean isBasicEnable,boolean isPlannedEnable,int startingPoint,int wbsDepth,int interval,int type,int yearMode) throws ServerException {
        // Builds the S-curve input: a root entry for the project, then one entry per task
        // (two-tier, tree order) or per topic followed by its direct tasks (three-tier). The
        // result is handed to SCurveManager.
        List<SCurveTaskData> result = new ArrayList<SCurveTaskData>();
        CtuDate statusDate  = proj.getProjBase().getStatusDay();// 확정한 기준
        SCurveTaskData d = null;
        List<SCurveTaskData> tree = new ArrayList<SCurveTaskData>();
        boolean hasBaseline = false;
        List<?> scheduleDrafts = taskIF.loadScheduleDraftForBaseLine(company.getCompanyKey(),proj.getProjObjKey());
		Map<Integer, String> allSeqNoMap = proj.getWbsCodeMap();
		// Baseline dates are filled only when baseline drafts exist, and actual dates only when
		// any percent-completion record exists.
		if (scheduleDrafts != null && scheduleDrafts.size() > 0) {
			hasBaseline = true;
		}
		
		
		List<PercentCompletion> pcs = null;
        boolean hasActual = false;
        try {
        	pcs = loadPercentCompletion(proj.getProjObjKey());
        }catch (Exception e) {
        	_cat.warn("loadPercentCompletion()"+e.getMessage());
        	pcs = new ArrayList<PercentCompletion>();
		}
    	if (pcs != null && pcs.size() > 0 ){
    		hasActual = true;
    	}
        
        // The root has weight 100 and udaSet -1, so it receives no actual point list below.
        d = new SCurveTaskData();
        d.setObjKey(proj.getProjObjKey());
        d.setLevel(0);
        d.setWeight(100);
        d.setParentObjKey(0);
        d.setName(proj.getProjBase().getProjName());
        d.setWbsId("");
        d.setUdaSet(-1);
        d.setActualEnable(isActualEnable);
        d.setBasicEnable(isBasicEnable);
        d.setPlannedEnable(isPlannedEnable);
        tree.add(d);
        
        

    	if (proj.getProjBase().isTwoTier()){//2-Tier
    		List<? extends TreeNode> tempTaskList = proj.getTreeRoot().getAllNodesInOrder();
    		TaskBase tb = null;
    		for(TreeNode node : tempTaskList) {
    			tb = (TaskBase)node.getValue();  
    			if(tb.getUdaSet() == 0 && !tb.isArchived()) {
    				 d = new SCurveTaskData();
    		         d.setObjKey(tb.getTaskObjKey());
    		         d.setLevel(node.getTreeLevel());
    		         d.setWeight(tb.getWeight());
    		         d.setParentObjKey(tb.getParentObjKey());
    		         d.setName(tb.getName());
    		         d.setWbsId(allSeqNoMap.get(tb.getTaskObjKey()));
    		         // udaSet 1 marks summary entries, which get no dates; only leaves (udaSet 0)
    		         // carry actual, baseline and planned dates.
    		         if(tb.hasActiveTask())
    		        	 d.setUdaSet(1);
    		         else
						 d.setUdaSet(0);
    		         d.setActualEnable(isActualEnable);
    		         d.setBasicEnable(isBasicEnable);
    		         d.setPlannedEnable(isPlannedEnable);
					 d.setSpiOption(tb.getPercentageEstMethod());
    		         if(!tb.hasActiveTask()){
    		        	 if(hasActual){
        		        	 d.setActualStart(tb.getAS());
        		        	 d.setActualEnd(tb.getAF());
    		        	 }
    		        	 if(hasBaseline){
	    		        	 d.setBaselineStart(tb.getBS());
	    		        	 d.setBaselineEnd(tb.getBF());
    		        	 }
    		        	 d.setPlannedStart(tb.getES());
    		        	 d.setPlannedEnd(tb.getEF());
    		         }
    		         tree.add(d);
    			}
    		}
    		result.addAll(tree);
    	}else if (proj.getProjBase().isThreeTier()){//3-Tier
    		List<? extends TreeNode> tempTopicList = proj.getTreeRoot().getAllNodesInOrder();
    		TopicBase tp = null;
    		for(TreeNode node : tempTopicList) {
    			tp = (TopicBase)node.getValue();
    			if(!tp.isArchived()) {
    				d = new SCurveTaskData();
    		         d.setObjKey(tp.getTopicObjKey());
    		         d.setLevel(node.getTreeLevel());
    		         d.setWeight(tp.getWeight());
    		         d.setParentObjKey(tp.getParentObjKey());
    		         d.setName(tp.getTopicSummary());
    		         d.setWbsId(allSeqNoMap.get(tp.getTopicObjKey()));
    		         d.setUdaSet(1);
    		         d.setActualEnable(isActualEnable);
    		         d.setBasicEnable(isBasicEnable);
    		         d.setPlannedEnable(isPlannedEnable);
    		         tree.add(d);
    			}
    		}
    		List<TaskBase> tempTaskList = proj.getTasks();
    		
    		// tree includes the root entry, so tasks whose parent is the project are listed right
    		// after it, at level 1.
    		for(SCurveTaskData data : tree) {
    			result.add(data);
    			
    			for(TaskBase tb : tempTaskList) {
    				if(tb.getParentObjKey() == data.getObjKey() && !tb.isArchived()) {
    					d = new SCurveTaskData();
		    	         d.setObjKey(tb.getTaskObjKey());
		    	         d.setLevel(data.getLevel() + 1);
		    	         d.setWeight(tb.getWeight());
		    	         d.setParentObjKey(tb.getParentObjKey());
		    	         d.setName(tb.getName());
		    	         d.setWbsId(allSeqNoMap.get(tb.getTaskObjKey()));
		    	         d.setUdaSet(0);
		    	         d.setActualEnable(isActualEnable);
		    	         d.setBasicEnable(isBasicEnable);
		    	         d.setPlannedEnable(isPlannedEnable);

						d.setSpiOption(tb.getPercentageEstMethod());
		    	         if(hasActual){
	        	        	 d.setActualStart(tb.getAS());
	        	        	 d.setActualEnd(tb.getAF());
	    	        	 }
	    	        	 if(hasBaseline){
	    		        	 d.setBaselineStart(tb.getBS());
	    		        	 d.setBaselineEnd(tb.getBF());
	    	        	 }
	    	        	 d.setPlannedStart(tb.getES());
	    	        	 d.setPlannedEnd(tb.getEF());
		    	         
		    	         result.add(d);
    				}
    			}
    		}
    	}


          
        for(SCurveTaskData aData : result){
        	
        		SCurveDateAndValue v = null;
        		List<SCurveDateAndValue> list = null;
        		// Each leaf gets one actual point per percent record. Committed records are dated
        		// at the earlier of committed day and actual end. Pending records are dated at the
        		// actual end when non-zero, and zero-valued pending records at the later of actual
        		// end and status date. Without an actual end, pending records take the status
        		// date.
        		if (aData.getUdaSet() ==0) {
        			list = new ArrayList<SCurveDateAndValue>();
        			
	            	for(PercentCompletion pc : pcs){
	            		if (pc.getObjKey() == aData.getObjKey()){
	            			v = new SCurveDateAndValue();
	            			if(pc.getCommittedDay() != null && !pc.getCommittedDay().isEmpty()) {
	            				if(aData.getActualEnd() != null && !aData.getActualEnd().isEmpty()) {
	            					if (pc.getCommittedDay().isOlder(aData.getActualEnd())){
		            		    		v.setDate(pc.getCommittedDay());
		            		    	}else{
		            		    		v.setDate(aData.getActualEnd());
		            		    	}
	            				}else {
	            					v.setDate(pc.getCommittedDay());
	            				}
	            				
	            		    	v.setValue(pc.getPercentage());
	            		    	list.add(v);
	            			}else {
	            				try {
									if(aData.getActualEnd() != null && !aData.getActualEnd().isEmpty()) {
										if (pc.getPercentage()!=0){
			            		    		v.setDate(new CtuDate(aData.getActualEnd().getYYYYMMDD()));
			            		    	}else{
			            		    		if (aData.getActualEnd().isOlder(statusDate)){
			            		    			v.setDate(new CtuDate(statusDate.getYYYYMMDD()));
			            		    		}else {
			            		    			v.setDate(new CtuDate(aData.getActualEnd().getYYYYMMDD()));
			            		    		}
			            		    	}
									}else {
										v.setDate(new CtuDate(statusDate.getYYYYMMDD()));
									}
								} catch (Exception e) {
									throw new ServerException(e);
								}
	            		    	v.setValue(pc.getPercentage());
	            		    	list.add(v);
	            			}
	            		}
	            	}
	            	aData.setActualShortDataList(list);
        		
    			
        	}
        }
        _cat.debug("enter GanttIFImpl 4");
        List tmCalendarList = calendarIF.getTMCalendarList(company.getCompanyKey(), proj.getProjObjKey()); 

        SCurveManager manager = 
        	new SCurveManager(result, 
        			proj.getProjBase().getStartCtuDate(),
        			proj.getProjBase().getPlannedFinishDay(), 
        			reportStartDate,//period start 
        			reportEndDate,//period end
        			statusDate,
        			startingPoint,
        			wbsDepth,
        			interval,
        			type,
        			proj.getProjBase().useWorkingDay(), tmCalendarList,yearMode);

        _cat.debug("'{}({})' project scurve calculating", proj.getProjBase().getProjName(), proj.getProjObjKey());
        manager.execute();
        result = manager.getResult();
        
        
        return result;
    }

    @TransRetry
    @Override
    @Transactional(propagation = Propagation.REQUIRES_NEW)
    public void saveSCurve(int companyKey, int projObjKey, List<SCurveTaskData> sCurveRawData) throws ServerException {
/*** S-Curve只會有一筆basicData ***/
		if(sCurveRawData.size() > 0) {
			// Only the first entry's basic series is stored, replacing the previous nightly data.
			// REQUIRES_NEW runs this in its own transaction, so it commits or fails independently
			// of any caller transaction.
			List valueList = sCurveRawData.get(0).getBasicDataList();
			this.deleteGanttEditSettings(companyKey, projObjKey);
			this.createNightlySCurveData(companyKey, projObjKey, valueList);
		}
    }

    private int calculate2TiersWeight(TaskBase taskBase, HashMap<Integer, TaskBase> tasksMap, TreeRoot treeRoot) throws ServerException {
    	// Leaves keep their own weight. A task with children sums its children's computed weights,
    	// skipping children missing from tasksMap.
    	int taskKey = taskBase.getTaskObjKey();
    	
    	List<TreeNode> treeNodeList = treeRoot.getList(taskKey);
    	if(treeNodeList == null || treeNodeList.size() == 0) {	// if leaf node 
    		return taskBase.getWeight();
    	}
    	
    	int totalWeight = 0;
    	for(TreeNode node : treeNodeList) {
    		TaskBase subTask = tasksMap.get(node.getNodeKey());
    		if(subTask == null) continue;
    		int weight = calculate2TiersWeight(subTask, tasksMap, treeRoot);
    		totalWeight += weight;
    	}
    	return totalWeight;
    }
    	
    private float calculate2TiersPercentCompletion(TaskBase taskBase, HashMap<Integer, TaskBase> tasksMap, HashMap<Integer, Integer> weightMap, TreeRoot treeRoot) throws ServerException {
    	int taskKey = taskBase.getTaskObjKey();
    	
    	List<TreeNode> treeNodeList = treeRoot.getList(taskKey);
    	// A leaf contributes rate × own weight / total. The total is the parent's computed weight
    	// when known, or the task's absolute weight when it has active tasks and a positive
    	// absolute weight. Example: rate 50, weight 2 and parent total 5 give 20.
    	if(treeNodeList == null || treeNodeList.size() == 0) {	// if leaf node 
    		int totalWeight = taskBase.getWeight();
    		if(weightMap.containsKey(taskBase.getParentObjKey()))
				totalWeight = weightMap.get(taskBase.getParentObjKey());
    		if(taskBase.hasActiveTask() && taskBase.getAbsWeight() > 0)
    			totalWeight = taskBase.getAbsWeight();
    		
    		float rate = taskBase.getPercentCompletionInPeriod();
			if(totalWeight > 0)
				return rate*taskBase.getWeight()/totalWeight;
			else
			return 0;
    	}
    	
    	float totalPercentCompletion = 0;
    	// Children are summed, and a child with its own children is rescaled by its weight over
    	// this task's weight. Example: a sub-summary of weight 4 reporting 30 under a parent of
    	// weight 10 adds 12.
    	for(TreeNode node : treeNodeList) {
    		TaskBase subTask = tasksMap.get(node.getNodeKey());
    		if(subTask == null) continue;
    		float subPercentCompletion = calculate2TiersPercentCompletion(subTask, tasksMap, weightMap, treeRoot);
    		//Estimated PC = PC*Weight / Total Weight
    		List<TreeNode> subNodeList = treeRoot.getList(subTask.getTaskObjKey());
    		if(subNodeList != null && subNodeList.size() > 0 && weightMap.getOrDefault(taskKey, 0) > 0)
    			subPercentCompletion = subPercentCompletion * weightMap.getOrDefault(subTask.getTaskObjKey(), 0) / weightMap.get(taskKey);
    		totalPercentCompletion += subPercentCompletion;
    	}
    	return totalPercentCompletion;
    	
    }
    private int calculate3TiersWeight(TopicBase topicBase, HashMap<Integer, List<TaskBase>> taskMapByParent, TreeRoot treeRoot) throws ServerException {
    	int topicObjKey = topicBase.getTopicObjKey();
    	int totalWeight = 0;
    	
    	// A topic with a tasks entry sums its direct task weights (0 for an empty list) and
    	// ignores sub-topics; otherwise it sums its sub-topics recursively.
    	if(taskMapByParent.containsKey(topicObjKey)) {
    		List<TaskBase> subTasks = taskMapByParent.get(topicObjKey);
    		if(subTasks != null) {
	    		for(TaskBase subTask: subTasks) {
	        		totalWeight += subTask.getWeight();
	        	}
    		}
    		return totalWeight;
    	}
    	
    	List<TreeNode> branchList = treeRoot.getList(topicObjKey);
    	if(branchList == null) return totalWeight; 
    	
    	for(TreeNode branch : branchList) {
    		TopicBase branchTopic =  (TopicBase) branch.getValue();
    		totalWeight+=calculate3TiersWeight(branchTopic, taskMapByParent,treeRoot);
    	}
    	
    	return totalWeight;
    }
   
    private float calculate3TiersPercentCompletion(TopicBase topicBase, HashMap<Integer, List<TaskBase>> tasksMapByParent, HashMap<Integer, Integer> weightMap, TreeRoot treeRoot) throws ServerException {
    	float totalPercentCompletion = 0;
    	int topicObjKey = topicBase.getTopicObjKey();
    	
    	List<TreeNode> treeNodeList = treeRoot.getList(topicObjKey);
    	// && binds tighter than ||, so a null child list returns 0, and an empty one returns 0
    	// only when the topic has no tasks entry.
    	if(treeNodeList == null || treeNodeList.size() == 0 && !tasksMapByParent.containsKey(topicObjKey)) 
    		return totalPercentCompletion;
    	
    	// Task shares are rate × weight / total, where total is the topic's computed weight (0
    	// treated as 1) unless a positive absolute weight overrides it. Example: weights 1 and 3
    	// at 100% and 20% give 25 + 15 = 40. Sub-topic results are then added without scaling.
    	if(tasksMapByParent.containsKey(topicObjKey)) {
    		
    		int totalWeight = weightMap.get(topicObjKey);
    		totalWeight = totalWeight == 0 ? 1 : totalWeight;
    		
    		if(topicBase.getAbsWeight() > 0)
    			totalWeight = topicBase.getAbsWeight();
    		
    		List<TaskBase> subTasks = tasksMapByParent.get(topicObjKey);
    		if(subTasks != null) {
	    		for(TaskBase taskBase: subTasks) {
	    	    	float rate = taskBase.getPercentCompletionInPeriod();
	    			if(totalWeight > 0)
	    				totalPercentCompletion += rate*taskBase.getWeight()/totalWeight;
	            }
    		}
    	}
    	
    	for(TreeNode node : treeNodeList) {
    		TopicBase subTopic = (TopicBase)node.getValue();
    		totalPercentCompletion += calculate3TiersPercentCompletion(subTopic, tasksMapByParent, weightMap, treeRoot);
    	}
    	
    	return totalPercentCompletion;
    }


	
	/* (non-Javadoc)
	 * @see com.fenmetia.tm.server.GanttIF#genSCurveExcel(java.util.List, com.fenmetia.framework.common.CtuResourceBundle)
	 */
	@Override
	public List<List<String>> genSCurveExcel(List<SCurveTaskData> dataList, CtuResourceBundle rb){
		// Converts S-curve data into delimited text rows. Each row is cut into chunks of at most
		// 255 columns, counting the three leading cells, and chunk i goes to sheet i. The first
		// list is the date header; it is followed by B, A and P rows for the basic, actual and
		// planned series of each entry that has the series enabled.
		List<List<String>> retList=new ArrayList<List<String>>();
		List<String> sheetList=new ArrayList<String>();
		//first page of each sheet.. date header..
		StringBuilder sb=new StringBuilder();
		int colCount=0;
		boolean fileBreakEnabled=false;
		boolean fileCreateEnabled=true;
		// Only the first entry's date list builds the header, because the loop breaks after it.
		// The header starts with an empty cell, the weight label and the date label; with three
		// leading cells, each chunk holds 252 dates.
		for(SCurveTaskData dd:dataList){
			for(String date:dd.getDateList()){
				if(fileCreateEnabled){
					colCount=0;
					sb=new StringBuilder();
					fileBreakEnabled=false;
					//made header column of table..
					sb.append(AppConstants.XLS_INPUT_COMMA);
					colCount++;
					sb.append(rb.getString("wm.label.weight"));
					sb.append(AppConstants.XLS_INPUT_COMMA);
					colCount++;
					sb.append(rb.getString("wm.label.gantt_setting_date"));
					sb.append(AppConstants.XLS_INPUT_COMMA);
					colCount++;
					fileCreateEnabled=false;
				}
				sb.append(date);
				sb.append(AppConstants.XLS_INPUT_COMMA);
				// When a chunk fills, it is stored, and the next value starts a fresh chunk that
				// repeats the leading cells. fileBreakEnabled keeps a just-stored chunk from being
				// stored twice at the end.
				if(++colCount==255){
					sheetList.add(sb.toString());
					fileCreateEnabled=true;
					fileBreakEnabled=true;
				}
			}
			if(fileBreakEnabled==false){
				sheetList.add(sb.toString());
			}
			break;
		}
		retList.add(sheetList);
		//start adding..
		for(SCurveTaskData ddd:dataList){
			//Basic
			if(ddd.isBasicEnable()==true){				
				sheetList=new ArrayList<String>();
				fileCreateEnabled=true;
				// The zip start and finish days pad the row with empty cells before and after the
				// values, so that they line up with the header dates.
				for(int i1=0;i1<ddd.getZipBasicStartDays();i1++){
					if(fileCreateEnabled==true){
						fileCreateEnabled=false;
						colCount=0;
						sb=new StringBuilder();
						fileBreakEnabled=false;
						for(int psc=0;psc<ddd.getFrontLevel();psc++){
							sb.append("  ");
						}
						sb.append(ddd.getWbsId());
						sb.append(" ");
						sb.append(ddd.getName());
						sb.append(AppConstants.XLS_INPUT_COMMA);
						colCount++;
						sb.append(ddd.getWeightStr());
						sb.append(AppConstants.XLS_INPUT_COMMA);
						colCount++;
						sb.append("B");
						sb.append(AppConstants.XLS_INPUT_COMMA);
						colCount++;
					}
					sb.append(AppConstants.XLS_INPUT_COMMA);
					if(++colCount==255){
						sheetList.add(sb.toString());
						fileCreateEnabled=true;
						fileBreakEnabled=true;
					}
				}
				
				for(SCurveDateAndValue val:ddd.getBasicDataList()){
					if(fileCreateEnabled==true){
						fileCreateEnabled=false;
						colCount=0;
						sb=new StringBuilder();
						fileBreakEnabled=false;
						for(int psc=0;psc<ddd.getFrontLevel();psc++){
							sb.append("  ");
						}
						sb.append(ddd.getWbsId());
						sb.append(" ");
						sb.append(ddd.getName());
						sb.append(AppConstants.XLS_INPUT_COMMA);
						colCount++;
						sb.append(ddd.getWeightStr());
						sb.append(AppConstants.XLS_INPUT_COMMA);
						colCount++;
						sb.append("B");
						sb.append(AppConstants.XLS_INPUT_COMMA);
						colCount++;
					}
					if(val.isShow()){
						sb.append(" "+val.getValueStr());
						sb.append(AppConstants.XLS_INPUT_COMMA);
						colCount++;
					}else{
						sb.append(AppConstants.XLS_INPUT_COMMA);
						colCount++;
					}
					if(colCount==255){
						sheetList.add(sb.toString());
						fileCreateEnabled=true;
						fileBreakEnabled=true;
					}
				}

				for(int i1=0;i1<ddd.getZipBasicFinishDays();i1++){
					if(fileCreateEnabled==true){
						fileCreateEnabled=false;
						colCount=0;
						sb=new StringBuilder();
						fileBreakEnabled=false;
						for(int psc=0;psc<ddd.getFrontLevel();psc++){
							sb.append("  ");
						}
						sb.append(ddd.getWbsId());
						sb.append(" ");
						sb.append(ddd.getName());
						sb.append(AppConstants.XLS_INPUT_COMMA);
						colCount++;
						sb.append(ddd.getWeightStr());
						sb.append(AppConstants.XLS_INPUT_COMMA);
						colCount++;
						sb.append("B");
						sb.append(AppConstants.XLS_INPUT_COMMA);
						colCount++;
					}
					sb.append(AppConstants.XLS_INPUT_COMMA);
					if(++colCount==255){
						sheetList.add(sb.toString());
						fileCreateEnabled=true;
						fileBreakEnabled=true;
					}
				}
				if(fileBreakEnabled==false){
					sheetList.add(sb.toString());
				}
				retList.add(sheetList);				
			}
			//Actual
			if(ddd.isActualEnable()==true){
				sheetList=new ArrayList<String>();
				fileCreateEnabled=true;
				colCount=0;
				for(int i1=0;i1<ddd.getZipActualStartDays();i1++){
					if(fileCreateEnabled==true){
						fileCreateEnabled=false;
						colCount=0;
						sb=new StringBuilder();
						fileBreakEnabled=false;
						// The name and weight cells are written only on the first enabled row of
						// an entry, and later rows leave them empty. The actual and planned rows
						// show the name without the WBS id.
						if(ddd.isBasicEnable()==false){
							for(int psc=0;psc<ddd.getFrontLevel();psc++){
								sb.append("  ");
							}
							sb.append(ddd.getName());
							sb.append(AppConstants.XLS_INPUT_COMMA);
							colCount++;	
						}else{
							sb.append(AppConstants.XLS_INPUT_COMMA);
							colCount++;
						}
						if(ddd.isBasicEnable()==false){
							sb.append(ddd.getWeightStr());
							sb.append(AppConstants.XLS_INPUT_COMMA);
							colCount++;
						}else{
							sb.append(AppConstants.XLS_INPUT_COMMA);
							colCount++;
						}
						sb.append("A");
						sb.append(AppConstants.XLS_INPUT_COMMA);
						colCount++;
					}
					sb.append(AppConstants.XLS_INPUT_COMMA);
					if(++colCount==255){
						sheetList.add(sb.toString());
						fileCreateEnabled=true;
						fileBreakEnabled=true;
					}
				}
				
				for(SCurveDateAndValue val:ddd.getActualDataList()){
					if(fileCreateEnabled==true){
						fileCreateEnabled=false;
						colCount=0;
						sb=new StringBuilder();
						fileBreakEnabled=false;
						if(ddd.isBasicEnable()==false){
							for(int psc=0;psc<ddd.getFrontLevel();psc++){
								sb.append("  ");
							}
							sb.append(ddd.getName());
							sb.append(AppConstants.XLS_INPUT_COMMA);
							colCount++;	
						}else{
							sb.append(AppConstants.XLS_INPUT_COMMA);
							colCount++;
						}
						if(ddd.isBasicEnable()==false){
							sb.append(ddd.getWeightStr());
							sb.append(AppConstants.XLS_INPUT_COMMA);
							colCount++;
						}else{
							sb.append(AppConstants.XLS_INPUT_COMMA);
							colCount++;
						}
						sb.append("A");
						sb.append(AppConstants.XLS_INPUT_COMMA);
						colCount++;
					}
					if(val.isShow()){
						sb.append(" "+val.getValueStr());
						sb.append(AppConstants.XLS_INPUT_COMMA);
						colCount++;
					}else{
						sb.append(AppConstants.XLS_INPUT_COMMA);
						colCount++;
					}
					if(colCount==255){
						sheetList.add(sb.toString());
						fileCreateEnabled=true;
						fileBreakEnabled=true;
					}
				}

				for(int i1=0;i1<ddd.getZipActualFinishDays();i1++){
					if(fileCreateEnabled==true){
						fileCreateEnabled=false;
						colCount=0;
						sb=new StringBuilder();
						fileBreakEnabled=false;
						if(ddd.isBasicEnable()==false){
							for(int psc=0;psc<ddd.getFrontLevel();psc++){
								sb.append("  ");
							}
							sb.append(ddd.getName());
							sb.append(AppConstants.XLS_INPUT_COMMA);
							colCount++;	
						}else{
							sb.append(AppConstants.XLS_INPUT_COMMA);
							colCount++;
						}
						if(ddd.isBasicEnable()==false){
							sb.append(ddd.getWeightStr());
							sb.append(AppConstants.XLS_INPUT_COMMA);
							colCount++;
						}else{
							sb.append(AppConstants.XLS_INPUT_COMMA);
							colCount++;
						}
						sb.append("A");
						sb.append(AppConstants.XLS_INPUT_COMMA);
						colCount++;
					}
					sb.append(AppConstants.XLS_INPUT_COMMA);
					if(++colCount==255){
						sheetList.add(sb.toString());
						fileCreateEnabled=true;
						fileBreakEnabled=true;
					}
				}
				if(fileBreakEnabled==false){
					sheetList.add(sb.toString());
				}
				retList.add(sheetList);				
			}
			//Planned
			if(ddd.isPlannedEnable()==true){
				sheetList=new ArrayList<String>();
				fileCreateEnabled=true;
				for(int i1=0;i1<ddd.getZipPlannedStartDays();i1++){
					if(fileCreateEnabled==true){
						fileCreateEnabled=false;
						colCount=0;
						sb=new StringBuilder();
						fileBreakEnabled=false;
						if(ddd.isBasicEnable()==false && ddd.isActualEnable()==false){
							for(int psc=0;psc<ddd.getFrontLevel();psc++){
								sb.append("  ");
							}
							sb.append(ddd.getName());
							sb.append(AppConstants.XLS_INPUT_COMMA);
							colCount++;	
						}else{
							sb.append(AppConstants.XLS_INPUT_COMMA);
							colCount++;
						}
						if(ddd.isBasicEnable()==false && ddd.isActualEnable()==false){
							sb.append(ddd.getWeightStr());
							sb.append(AppConstants.XLS_INPUT_COMMA);
							colCount++;
						}else{
							sb.append(AppConstants.XLS_INPUT_COMMA);
							colCount++;
						}
						sb.append("P");
						sb.append(AppConstants.XLS_INPUT_COMMA);
						colCount++;
					}
					sb.append(AppConstants.XLS_INPUT_COMMA);
					if(++colCount==255){
						sheetList.add(sb.toString());
						fileCreateEnabled=true;
						fileBreakEnabled=true;
					}
				}
				
				for(SCurveDateAndValue val:ddd.getPlannedDataList()){
					if(fileCreateEnabled==true){
						fileCreateEnabled=false;
						colCount=0;
						sb=new StringBuilder();
						fileBreakEnabled=false;
						if(ddd.isBasicEnable()==false && ddd.isActualEnable()==false){
							for(int psc=0;psc<ddd.getFrontLevel();psc++){
								sb.append("  ");
							}
							sb.append(ddd.getName());
							sb.append(AppConstants.XLS_INPUT_COMMA);
							colCount++;	
						}else{
							sb.append(AppConstants.XLS_INPUT_COMMA);
							colCount++;
						}
						if(ddd.isBasicEnable()==false && ddd.isActualEnable()==false){
							sb.append(ddd.getWeightStr());
							sb.append(AppConstants.XLS_INPUT_COMMA);
							colCount++;
						}else{
							sb.append(AppConstants.XLS_INPUT_COMMA);
							colCount++;
						}
						sb.append("P");
						sb.append(AppConstants.XLS_INPUT_COMMA);
						colCount++;
					}
					if(val.isShow()){
						sb.append(" "+val.getValueStr());
						sb.append(AppConstants.XLS_INPUT_COMMA);
						colCount++;
					}else{
						sb.append(AppConstants.XLS_INPUT_COMMA);
						colCount++;
					}
					if(colCount==255){
						sheetList.add(sb.toString());
						fileCreateEnabled=true;
						fileBreakEnabled=true;
					}
				}

				for(int i1=0;i1<ddd.getZipPlannedFinishDays();i1++){
					if(fileCreateEnabled==true){
						fileCreateEnabled=false;
						colCount=0;
						sb=new StringBuilder();
						fileBreakEnabled=false;
						if(ddd.isBasicEnable()==false && ddd.isActualEnable()==false){
							for(int psc=0;psc<ddd.getFrontLevel();psc++){
								sb.append("  ");
							}
							sb.append(ddd.getName());
							sb.append(AppConstants.XLS_INPUT_COMMA);
							colCount++;	
						}else{
							sb.append(AppConstants.XLS_INPUT_COMMA);
							colCount++;
						}
						if(ddd.isBasicEnable()==false && ddd.isActualEnable()==false){
							sb.append(ddd.getWeightStr());
							sb.append(AppConstants.XLS_INPUT_COMMA);
							colCount++;
						}else{
							sb.append(AppConstants.XLS_INPUT_COMMA);
							colCount++;
						}
						sb.append("P");
						sb.append(AppConstants.XLS_INPUT_COMMA);
						colCount++;
					}
					sb.append(AppConstants.XLS_INPUT_COMMA);
					if(++colCount==255){
						sheetList.add(sb.toString());
						fileCreateEnabled=true;
						fileBreakEnabled=true;
					}
				}
				if(fileBreakEnabled==false){
					sheetList.add(sb.toString());
				}
				retList.add(sheetList);				
			}		
		}				
		return retList;
	}

	/* (non-Javadoc)
	 * @see com.fenmetia.tm.server.GanttIF#updateTaskScheduleAndPercentCompletion(com.fenmetia.tm.data.User, com.fenmetia.tm.data.Company, com.fenmetia.tm.data.Project, com.fenmetia.tm.data.TaskBase, com.fenmetia.framework.servlet.FormSetting, com.fenmetia.framework.common.ValidationException, java.lang.StringBuilder)
	 */
	@Override
	public boolean updateTaskScheduleAndPercentCompletion(User user, Company company, Project proj, TaskBase ref_orgTaskBase
			, FormSetting fs, ValidationException pass_ve, StringBuilder ret_log) throws ValidationException, ServerException {
		// Validates the form for one task, then writes its actual dates, expected finish,
		// recomputed durations and period percentage. Returns whether the stored period percentage
		// changed; it returns false as well when the user may not update the task.
		boolean b_changesPercentCompletionInPeriod=false;
		if(!canUpdateTaskScheduleAndPercentCompletion(user, company, proj, ref_orgTaskBase)){
			return b_changesPercentCompletionInPeriod;
		}
		//locals
		boolean b_isLocalValidating=pass_ve==null;
		// A missing ValidationException or log is replaced by a local one. Errors are thrown
		// before any write, and a local log is saved as a modification log only when it is
		// non-empty.
		if(b_isLocalValidating){
			pass_ve=new ValidationException();
		}
		boolean b_isLocalLog=ret_log==null;
		if(b_isLocalLog){
			ret_log=new StringBuilder();
		}
		float f_percentCompletionInPeriod=validateTaskScheduleAndPercentCompletionThenReturnPercentCompletionInPeriod(user, company,proj, fs, pass_ve, ret_log, ref_orgTaskBase);
		//throw ValidationException if sth wrong
		if(pass_ve.hasMessage()){
			throw pass_ve;
		}
		//ok then update..
		try{
			// Indexes 25, 26 and 50 are the form names for bia 1025, 1026 and 1050, following the
			// biaRefNo - 1000 rule used by the validation helpers.
			String s_as=AppConstants.getDefaultTaskBiaFormSettingName[25];
			String s_af=AppConstants.getDefaultTaskBiaFormSettingName[26];
			String s_efd=AppConstants.getDefaultTaskBiaFormSettingName[50];
			TaskScheduleManager.TaskScheduleManagerCalendar ref_taskScheduleManagerCalendar=updateTaskScheduleAndPercentCompletion_getTaskScheduleManagerCalendar(company, proj.getProjBase());
			// Fields removed from the form by validation fall back to the stored task values.
			CtuDate as=fs.containsKey(s_as)?new CtuDate(fs.getValue(s_as)):ref_orgTaskBase.getActualStartDay();
			CtuDate af=fs.containsKey(s_af)?new CtuDate(fs.getValue(s_af)):ref_orgTaskBase.getActualFinishDay();
			CtuDate efd=fs.containsKey(s_efd)?new CtuDate(fs.getValue(s_efd)):ref_orgTaskBase.getEstimatedFinishDay();
			int f_od=updateTaskScheduleAndPercentCompletion_calcOD(ref_orgTaskBase);
			int f_rd=updateTaskScheduleAndPercentCompletion_calcRD(company, proj.getProjBase(), ref_orgTaskBase, as, af, efd, ref_taskScheduleManagerCalendar);			
			int f_ad=updateTaskScheduleAndPercentCompletion_calcAD(company, proj.getProjBase(), ref_orgTaskBase, as, af, ref_taskScheduleManagerCalendar);
			// Duration at completion is actual plus remaining days. Planned, early, late, float
			// and variance values are written back unchanged.
			int f_acd=f_ad+f_rd;			
			this.updateTaskSchedule(company.getCompanyKey(), ref_orgTaskBase.getProjObjKey(), ref_orgTaskBase.getTaskObjKey()
					, ref_orgTaskBase.getEarlyStartDay().getYYYYMMDD(), ref_orgTaskBase.getEarlyFinishDay().getYYYYMMDD()
					, ref_orgTaskBase.getLateStartDay().getYYYYMMDD(), ref_orgTaskBase.getLateFinishDay().getYYYYMMDD()
					, as.getYYYYMMDD(), af.getYYYYMMDD(), ref_orgTaskBase.getPlannedStartDay().getYYYYMMDD()
					, ref_orgTaskBase.getPlannedFinishDay().getYYYYMMDD(), efd.getYYYYMMDD()
					, f_rd, f_od, f_acd, f_ad, ref_orgTaskBase.getTotalFloat(), ref_orgTaskBase.getStartDateVariance(), ref_orgTaskBase.getFinishDateVariance());
			
			b_changesPercentCompletionInPeriod=this.updatePercentCompletionInPeriodAndCreatePeriodProgressIfNeeded(proj.getProjObjKey(), ref_orgTaskBase.getTaskObjKey(), f_percentCompletionInPeriod);
			
			//write modification log..
			if(b_isLocalLog){
				if(ret_log.length()>0){
					ModLogDao.createModLog(company.getCompanyKey(), ref_orgTaskBase.getTaskObjKey(), user.getUserKey(), ret_log.toString());
				}
			}
		}catch(Throwable t){
			// Any failure during the writes is wrapped in ServerException.
			throw new ServerException("updateTaskSchedule(): occurs error when updating!",t);
		}
		return b_changesPercentCompletionInPeriod;
	}


    @Override
    public boolean canUpdateTaskScheduleAndPercentCompletion(User user, Company company, Project proj, TaskBase taskBase) throws ServerException {
        // Updates need time management, Gantt enabled, a role that can work, and a task of this
        // project. They are refused while the current draft's process instance has category key 5.
        // Three-tier tasks are otherwise allowed; two-tier tasks only when present in the tree
        // with every child archived, which holds for leaves.
        UserProjRole role = projectIF.computeUserProjRole(proj, user);
        if (!company.isTimeMgtSupported() || !proj.getProjBase().isGanttEnabled() || !role.canWork() || proj.getProjObjKey() != taskBase.getProjObjKey()) {
            return false;
        }
        {
            boolean isProgressAuditing = false;
            ScheduleDraft sd = taskIF.getCurrentScheduleDraft(company.getCompanyKey(), proj.getProjObjKey());
            if (sd != null && sd.getProcessInstanceKey() > 0) {
                ProcessInstance pi = taskFlowIF.loadProcessInstance(company.getCompanyKey(), sd.getProcessInstanceKey());
                if (pi != null) {
                    isProgressAuditing = pi.getCategoryKey() == 5;
                }
            }
            if (isProgressAuditing) {
                return false;
            }
        }
        if (proj.getProjBase().isThreeTier()) {
            return true;
        }
        TreeNode tNode = proj.getTreeRoot().getTreeNode(taskBase.getTaskObjKey());
        if (tNode == null) {
            return false;
        }
        boolean isAllSubTaskArchived = true;
        for (TaskBase subTaskBase : (List<TaskBase>) tNode.getChildrenValues()) {
            isAllSubTaskArchived &= subTaskBase.isArchived();
        }
        return isAllSubTaskArchived;
    }

    @Override
    public float validateTaskScheduleAndPercentCompletionThenReturnPercentCompletionInPeriod(User user, Company company, Project proj, FormSetting fs,
            ValidationException pass_ve, StringBuilder log, TaskBase orgTaskBase) throws ValidationException, ServerException {
        // Validates actual start, actual finish, expected finish and period percentage, each only
        // when its field definition lets the user edit it and the stored date is not locked by the
        // previous saved status date. Fields that may not be edited are removed from the form, so
        // later code keeps the stored values. Returns the period percentage to store.
        final CtuResourceBundle rb = user.getResourceBundle();
        float periodPercentCompletionInPeriod = 0.0f;
        if (!canUpdateTaskScheduleAndPercentCompletion(user, company, proj, orgTaskBase)) {
            return periodPercentCompletionInPeriod;
        }
        //------------------------------------------------------------------------------
        final boolean isLocalValidating = (pass_ve == null);
        if (isLocalValidating) {
            pass_ve = new ValidationException();
        }
        //------------------------------------------------------------------------------
        final String fsAS = AppConstants.getDefaultTaskBiaFormSettingName[25];
        final String fsAF = AppConstants.getDefaultTaskBiaFormSettingName[26];
        final String fsEFD = AppConstants.getDefaultTaskBiaFormSettingName[50];
        final CtuDate today = new CtuDate();
        today.setToToday();
        final String todayName = rb.getString("wm.label.today");
        final CtuDate pssd = proj.getProjBase().getCommittedStatusDay();
        final String pssdName = rb.getString("wm.label.previous_saved_status_date") + "(=" + pssd.toString() + ")";
        final CtuDate sd = proj.getProjBase().getStatusDay();
        final String sdName = rb.getString("wm.label.status_date") + "(=" + sd.toString() + ")";
        final ProjBia projBia = proj.getProjBia();
        projBia.setResourceBundle(rb);
        //------------------------------------------------------------------------------
        //as
        int biaRefNo = 1025;
        BiaDef biaDef = projBia.getBiaDef(biaRefNo);
        CtuDate as = orgTaskBase.getAS();
        // Actual start is locked for milestones, and also once a stored actual start is on or
        // before the previous saved status date.
        boolean canInput = biaDef.allowEdit(user)
                && !orgTaskBase.isMilestone()
                && (pssd.getYYYYMMDD() == 0 || as.getYYYYMMDD() == 0 || as.getYYYYMMDD() > pssd.getYYYYMMDD());
        if (canInput) {
            validateTaskScheduleAndPercentCompletion_makeModLog(fs, rb, log, projBia, orgTaskBase, biaRefNo);
            as = validateTaskScheduleAndPercentCompletion_validateAndGetInputedDateButReturnOrgIfNotInputed(fs, rb, pass_ve, projBia, orgTaskBase, biaRefNo);
            if (fs.containsKey(fsAS)) {
                validateTaskScheduleAndPercentCompletion_validateMustNotBeAfter(fs, rb, pass_ve, projBia, biaRefNo, as, today, todayName);
                validateTaskScheduleAndPercentCompletion_validateMustBeAfter(fs, rb, pass_ve, projBia, biaRefNo, as, pssd, pssdName, "");
            }
        } else {
            fs.remove(fsAS);
        }
        //------------------------------------------------------------------------------
        //af
        biaRefNo = 1026;
        biaDef = projBia.getBiaDef(biaRefNo);
        CtuDate af = orgTaskBase.getAF();
        canInput = biaDef.allowEdit(user)
                && (pssd.getYYYYMMDD() == 0 || af.getYYYYMMDD() == 0 || af.getYYYYMMDD() > pssd.getYYYYMMDD());
        if (canInput) {
            validateTaskScheduleAndPercentCompletion_makeModLog(fs, rb, log, projBia, orgTaskBase, biaRefNo);
            af = validateTaskScheduleAndPercentCompletion_validateAndGetInputedDateButReturnOrgIfNotInputed(fs, rb, pass_ve, projBia, orgTaskBase, biaRefNo);
            if (fs.containsKey(fsAF)) {
                validateTaskScheduleAndPercentCompletion_validateMustNotBeAfter(fs, rb, pass_ve, projBia, biaRefNo, af, today, todayName);
                validateTaskScheduleAndPercentCompletion_validateMustBeAfter(fs, rb, pass_ve, projBia, biaRefNo, af, pssd, pssdName, "");
                // A milestone's actual start is set to its actual finish, both in the form and for
                // the checks below.
                if (orgTaskBase.isMilestone()) {
                    as = af;
                    fs.put(fsAS, as.toString());
                    validateTaskScheduleAndPercentCompletion_makeModLog(fs, rb, log, projBia, orgTaskBase, 1025);
                }
            }
        } else {
            fs.remove(fsAF);
        }
        //------------------------------------------------------------------------------
        validateTaskScheduleAndPercentCompletion_validateStartAndFinishDate(fs, rb, pass_ve, projBia,
                1025, as,
                1026, af);
        //------------------------------------------------------------------------------
        //efd
        biaRefNo = 1050;
        biaDef = projBia.getBiaDef(biaRefNo);
        CtuDate efd = orgTaskBase.getEstimatedFinishDay();
        // An actual finish forces the expected finish to the same date. Otherwise an expected
        // finish needs an actual start, and an actual start needs an expected finish. An entered
        // expected finish must not precede the actual start and must fall after the status date.
        canInput = biaDef.allowEdit(user)
                && (pssd.getYYYYMMDD() == 0 || af.getYYYYMMDD() == 0);
        if (af.getYYYYMMDD() != 0) {//set efd to af
            efd = af;
            if (canInput) {
                fs.put(fsEFD, efd.toString());
            }
            validateTaskScheduleAndPercentCompletion_makeModLog(fs, rb, log, projBia, orgTaskBase, biaRefNo);
        } else if (as.getYYYYMMDD() == 0 && fs.containsKey(fsEFD) && !fs.getValue(fsEFD).trim().equals("")) {
            if (canInput) {
                pass_ve.addMessage(fsAS, projBia.getBiaName(1025), false,
                        projBia.getBiaName(1050) + " "
                        + rb.getString("msg.validation.another_had_be_fill_in_so_must_be_fill_too")
                );
                fs.markLabel(fsAS);
            }
        } else if (as.getYYYYMMDD() != 0 && fs.containsKey(fsEFD) && fs.getValue(fsEFD).trim().equals("")) {
            pass_ve.addMessage(fsEFD, projBia.getBiaName(biaRefNo), false,
                    projBia.getBiaName(1025) + " "
                    + rb.getString("msg.validation.another_had_be_fill_in_so_must_be_fill_too")
            );
            fs.markLabel(fsEFD);
        } else if (canInput) {
            validateTaskScheduleAndPercentCompletion_makeModLog(fs, rb, log, projBia, orgTaskBase, biaRefNo);
            efd = validateTaskScheduleAndPercentCompletion_validateAndGetInputedDateButReturnOrgIfNotInputed(fs, rb, pass_ve, projBia, orgTaskBase, biaRefNo);
            if (fs.containsKey(fsEFD)) {
                validateTaskScheduleAndPercentCompletion_validateMustNotBeBefore(fs, rb, pass_ve, projBia, biaRefNo, efd, as, projBia.getBiaName(1025));
                validateTaskScheduleAndPercentCompletion_validateMustBeAfter(fs, rb, pass_ve, projBia, biaRefNo, efd, sd, sdName, rb.getString("wm.msg.reschedule_message.progressing_task") + " ");
            }
        } else {
            fs.remove(fsEFD);
        }
        //------------------------------------------------------------------------------
        //percent_completion
        biaRefNo = 1040;
        // The percentage is validated only while the stored to-date value is below 100. The change
        // log records it only when it differs from the stored in-period value.
        if (orgTaskBase.getPercentCompletionToDate() < 100.0f) {
            periodPercentCompletionInPeriod = validateTaskScheduleAndPercentCompletion_validatePercentCompletionInPeriodThenReturn(
                    user, fs, rb, pass_ve, projBia, orgTaskBase,
                    as, af
            );
            if (orgTaskBase.getPercentCompletionInPeriod() != periodPercentCompletionInPeriod) {
                LogUtil.makeChangeLog(log, projBia.getBiaName(biaRefNo),
                        projBia.getBiaDef(biaRefNo).formatBia(orgTaskBase.getBiaValue(biaRefNo)),
                        "" + periodPercentCompletionInPeriod,
                        rb, true);
            }
        }
        //------------------------------------------------------------------------------
        if (isLocalValidating && pass_ve.hasMessage()) {
            throw pass_ve;
        }
        return periodPercentCompletionInPeriod;
    }

    private CtuDate validateTaskScheduleAndPercentCompletion_validateAndGetInputedDateButReturnOrgIfNotInputed(FormSetting fs,
            CtuResourceBundle rb,
            ValidationException ret_ve,
            ProjBia projBia,
            TaskBase orgTaskBase,
            int biaRefNo) {
        // Absent fields return the stored value, parsed from the bia value as YYYYMMDD. An invalid
        // date adds a message and returns an empty date.
        CtuDate ret = new CtuDate();
        String fsName = AppConstants.getDefaultTaskBiaFormSettingName[biaRefNo - 1000];
        if (!fs.containsKey(fsName)) {
            ret = new CtuDate(Integer.parseInt(orgTaskBase.getBiaValue(biaRefNo)));
            return ret;
        }
        projBia.setResourceBundle(rb);
        if (BasicValidation.validateDate(fs, fsName, projBia.getBiaName(biaRefNo), true, false, ret_ve)) {
            ret = new CtuDate(fs.getValue(fsName));
        }
        return ret;
    }

    private void validateTaskScheduleAndPercentCompletion_validateMustBeAfter(FormSetting fs,
            CtuResourceBundle rb,
            ValidationException ret_ve,
            ProjBia projBia,
            int biaRefNo,
            CtuDate theBiaDay,
            CtuDate beAfterTheDay,
            String beAfterTheDayName,
            String msgPrefix) {
        // Reports an error unless theBiaDay is strictly later than beAfterTheDay, so equal dates
        // are errors; nothing is checked when either date is 0.
        if (theBiaDay.getYYYYMMDD() != 0
                && beAfterTheDay.getYYYYMMDD() != 0
                && !beAfterTheDay.isOlder(theBiaDay)) {
            String fsName = AppConstants.getDefaultTaskBiaFormSettingName[biaRefNo - 1000];
            ret_ve.addMessage(fsName, projBia.getBiaName(biaRefNo), false,
                    (msgPrefix != null
                    & !msgPrefix.equals("") ? msgPrefix : "")
                    + rb.getString("wm.msg.reschedule_message.must_later_than") + " "
                    + beAfterTheDayName
            );
            fs.markLabel(fsName);
        }
    }

    private void validateTaskScheduleAndPercentCompletion_validateMustNotBeAfter(FormSetting fs,
            CtuResourceBundle rb,
            ValidationException ret_ve,
            ProjBia projBia,
            int biaRefNo,
            CtuDate theBiaDay,
            CtuDate notBeAfterTheDay,
            String notBeAfterTheDayName) {
        // Reports an error when theBiaDay is strictly later than the limit; equal dates pass.
        if (theBiaDay.getYYYYMMDD() != 0
                && notBeAfterTheDay.getYYYYMMDD() != 0
                && notBeAfterTheDay.isOlder(theBiaDay)) {
            String fsName = AppConstants.getDefaultTaskBiaFormSettingName[biaRefNo - 1000];
            ret_ve.addMessage(fsName, projBia.getBiaName(biaRefNo), false,
                    rb.getString("msg.validation.can_not_later_than") + " "
                    + notBeAfterTheDayName
            );
            fs.markLabel(fsName);
        }
    }

    private void validateTaskScheduleAndPercentCompletion_validateMustNotBeBefore(FormSetting fs,
            CtuResourceBundle rb,
            ValidationException ret_ve,
            ProjBia projBia,
            int biaRefNo,
            CtuDate theBiaDay,
            CtuDate notBeBeforeTheDay,
            String notBeBeforeTheDayName) {
        // Reports an error when theBiaDay is strictly earlier than the limit; equal dates pass.
        if (theBiaDay.getYYYYMMDD() != 0
                && notBeBeforeTheDay.getYYYYMMDD() != 0
                && theBiaDay.isOlder(notBeBeforeTheDay)) {
            String fsName = AppConstants.getDefaultTaskBiaFormSettingName[biaRefNo - 1000];
            ret_ve.addMessage(fsName, projBia.getBiaName(biaRefNo), false,
                    rb.getString("msg.validation.can_not_earlier_than") + " "
                    + notBeBeforeTheDayName
            );
            fs.markLabel(fsName);
        }
    }

    private void validateTaskScheduleAndPercentCompletion_validateStartAndFinishDate(FormSetting fs,
            CtuResourceBundle rb,
            ValidationException ret_ve,
            ProjBia projBia,
            int startDateBiaRefNo, CtuDate startDate,
            int finishDateBiaRefNo, CtuDate finishDate) {
        String finishDateFsName = AppConstants.getDefaultTaskBiaFormSettingName[finishDateBiaRefNo - 1000];
        projBia.setResourceBundle(rb);
        // A finish without a start, or a finish earlier than the start, is reported on the finish
        // field.
        if (startDate.getYYYYMMDD() == 0
                && finishDate.getYYYYMMDD() != 0) {
            ret_ve.addMessage(finishDateFsName, projBia.getBiaName(finishDateBiaRefNo), false,
                    projBia.getBiaName(startDateBiaRefNo) + " "
                    + rb.getString("msg.validation.can_not_fill_in_if_another_be_not_filled_in") + " "
                    + projBia.getBiaName(finishDateBiaRefNo)
            );
            fs.markLabel(finishDateFsName);
        } else if (startDate.getYYYYMMDD() != 0
                && finishDate.getYYYYMMDD() != 0
                && finishDate.isOlder(startDate)) {
            ret_ve.addMessage(finishDateFsName, projBia.getBiaName(finishDateBiaRefNo), false,
                    projBia.getBiaName(finishDateBiaRefNo) + " "
                    + rb.getString("msg.validation.can_not_earlier_than") + " "
                    + projBia.getBiaName(startDateBiaRefNo)
            );
            fs.markLabel(finishDateFsName);
        }
    }

    private float validateTaskScheduleAndPercentCompletion_validatePercentCompletionInPeriodThenReturn(
            User user,
            FormSetting fs,
            CtuResourceBundle rb,
            ValidationException ret_ve,
            ProjBia projBia,
            TaskBase orgTaskBase,
            CtuDate as, CtuDate af) {
        // Decides the period percentage. It is 0 once 100 is reached to date, and the remainder to
        // 100 when an actual finish exists (70 to date gives 30). Method 2 reads and checks the
        // form value. Method 1 gives 0 until finished. Method 0 gives 50 once started, minus what
        // is already counted, never below 0.
        float periodPercentCompletionInPeriod = 0.0f;
        if (orgTaskBase.getPercentCompletionToDate() >= 100.0f) {
            return periodPercentCompletionInPeriod;
        }
        //------------------------------------------------------------------------------
        if (!af.isEmpty()) {
            return 100.0f - orgTaskBase.getPercentCompletionToDate();
        }
        //------------------------------------------------------------------------------
        projBia.setResourceBundle(rb);
        int biaRefNo = 1040;
        BiaDef biaDef = projBia.getBiaDef(biaRefNo);
        boolean allowsEditing = biaDef.allowEdit(user);
        String fsName = AppConstants.getDefaultTaskBiaFormSettingName[biaRefNo - 1000];
        //------------------------------------------------------------------------------
        if (orgTaskBase.getPercentageEstMethod() == 2) {
            // Method 2 keeps the stored in-period value when the user may not edit it or the form
            // omits it.
            if (!allowsEditing || !fs.containsKey(fsName)) {
                return orgTaskBase.getPercentCompletionInPeriod();
            }
            if (!fs.getValue(fsName).trim().equals("")
                    && fs.getFloat(fsName, 0.0f) != 0.0f
                    && as.getYYYYMMDD() == 0) {
                ret_ve.addMessage(fsName, projBia.getBiaName(biaRefNo), false,
                        projBia.getBiaName(1025) + " "
                        + rb.getString("msg.validation.can_not_fill_in_if_another_be_not_filled_in") + " "
                        + projBia.getBiaName(biaRefNo)
                );
                fs.markLabel(fsName);
            }
            //------------------------------------------------------------------------------
            if (BasicValidation.validateDouble(fs, fsName, projBia.getBiaName(biaRefNo), false, true, ret_ve)) {
                periodPercentCompletionInPeriod = fs.getFloat(fsName, 0.0f);
            }
            // The total is the stored to-date value plus the period value. The period value must
            // not be negative, and the total must not reach exactly 100 without an actual finish
            // and must not exceed 100.
            float percentCompletion = orgTaskBase.getPercentCompletionToDate() + periodPercentCompletionInPeriod;
            //------------------------------------------------------------------------------
            if (periodPercentCompletionInPeriod < 0.0f) {//error 1
                ret_ve.addMessage(fsName, projBia.getBiaName(biaRefNo), false,
                        rb.getString("msg.validation.can_not_be_less_than_zero")
                );
                fs.markLabel(fsName);
            }
            if (percentCompletion == 100.0f
                    && af.getYYYYMMDD() == 0) {//error 2
                ret_ve.addMessage(fsName, projBia.getBiaName(biaRefNo), false,
                        rb.getString("msg.validation.af_not_yet_fill_in_and_percent_completion_can_not_be_100")
                );
                fs.markLabel(fsName);
                fs.markLabel("percent_completion");
            }
            if (percentCompletion < 100.0f
                    && af.getYYYYMMDD() != 0) {//error 3
                ret_ve.addMessage(fsName, projBia.getBiaName(biaRefNo), false,
                        rb.getString("msg.validation.af_yet_fill_in_and_percent_completion_can_not_be_less_than_100")
                );
                fs.markLabel(fsName);
                fs.markLabel("percent_completion");
            }
            if (percentCompletion > 100.0f) {//error 4
                ret_ve.addMessage(fsName, projBia.getBiaName(biaRefNo), false,
                        projBia.getBiaName(biaRefNo) + " "
                        + rb.getString("wm.label.p_gantt_working_progress.and_2") + projBia.getBiaName(1039) + " "
                        + rb.getString("msg.validation.can_not_be_greater_than_the_sum") + " "
                        + "100%"
                );
                fs.markLabel(fsName);
            }
        } else if (orgTaskBase.getPercentageEstMethod() == 1) {
            periodPercentCompletionInPeriod = af.getYYYYMMDD() == 0 ? 0.0f : 100.0f;
        } else if (orgTaskBase.getPercentageEstMethod() == 0) {
            // Example: a started task with 0 to date gives 50; a started task with 50 to date
            // gives 0.
            float percentCompletion = as.getYYYYMMDD() == 0 ? 0.0f : 50.0f;
            percentCompletion = af.getYYYYMMDD() == 0 ? percentCompletion : 100.0f;
            periodPercentCompletionInPeriod = percentCompletion - orgTaskBase.getPercentCompletionToDate();
            if (periodPercentCompletionInPeriod < 0.0f) {
                periodPercentCompletionInPeriod = 0.0f;
            }
        }
        return periodPercentCompletionInPeriod;
    }

    private void validateTaskScheduleAndPercentCompletion_makeModLog(FormSetting fs, CtuResourceBundle rb, StringBuilder ret_log, ProjBia projBia, TaskBase oldTaskBase, int biaRefNo) {
        // Logs a change only for fields present in the form, comparing the formatted stored value
        // with the submitted text.
        String fsName = AppConstants.getDefaultTaskBiaFormSettingName[biaRefNo - 1000];
        if (fs.containsKey(fsName)) {
            projBia.setResourceBundle(rb);
            LogUtil.makeChangeLog(ret_log, projBia.getBiaName(biaRefNo), projBia.getBiaDef(biaRefNo).formatBia(oldTaskBase.getBiaValue(biaRefNo)), fs.getValue(fsName), rb, true);
        }
    }

    private int updateTaskScheduleAndPercentCompletion_calcOD(TaskBase orgTaskBase) {
        // Original duration is 0 for milestones, at least 1 for tasks without both planned start
        // and planned finish, and the stored value otherwise.
        if (orgTaskBase.isMilestone()) {
            return 0;
        }
        boolean hasScheduled = !orgTaskBase.getPS().isEmpty() && !orgTaskBase.getPF().isEmpty();
        if (!hasScheduled && orgTaskBase.getOD() < 1) {
            return 1;
        }
        return orgTaskBase.getOD();
    }

    private int updateTaskScheduleAndPercentCompletion_calcRD(
            Company company, ProjectBase projBase,
            TaskBase orgTaskBase, CtuDate as, CtuDate af, CtuDate efd,
            TaskScheduleManager.TaskScheduleManagerCalendar ref_taskScheduleManagerCalendar
    ) throws ServerException {
        // Remaining duration is 0 when finished, and the original duration when actual start,
        // expected finish or status day is missing. It is 0 when the expected finish is before the
        // status day or the task is a milestone. Otherwise it is the working days up to the
        // expected finish, from the later of actual start and the day after the status day.
        if (!af.isEmpty()) {
            return 0;
        }
        if (as.isEmpty()
                || efd.isEmpty()
                || projBase.getStatusDay().isEmpty()) {
            return updateTaskScheduleAndPercentCompletion_calcOD(orgTaskBase);
        }
        if (efd.isOlder(projBase.getStatusDay())
                || orgTaskBase.isMilestone()) {
            return 0;
        }
        if (ref_taskScheduleManagerCalendar == null) {
            ref_taskScheduleManagerCalendar = updateTaskScheduleAndPercentCompletion_getTaskScheduleManagerCalendar(company, projBase);
        }
        CtuDate nextDayOfSd = projBase.getStatusDay();
        nextDayOfSd.addDays(1);
        return ref_taskScheduleManagerCalendar.daysBetweenAvoidTheHolidays(efd, projBase.getStatusDay().isOlder(as) ? as : nextDayOfSd);
    }

    private int updateTaskScheduleAndPercentCompletion_calcAD(
            Company company, ProjectBase projBase,
            TaskBase orgTaskBase, CtuDate as, CtuDate af,
            TaskScheduleManager.TaskScheduleManagerCalendar ref_taskScheduleManagerCalendar
    ) throws ServerException {
        // Actual duration is 0 for milestones, for unstarted tasks, and for unfinished tasks with
        // no status day or with a status day before the start. Otherwise it counts working days
        // from actual start through actual finish, or through the status day when unfinished,
        // including the last day.
        if (orgTaskBase.isMilestone()
                || as.isEmpty()) {
            return 0;
        }
        if (af.isEmpty()
                && (projBase.getStatusDay().isEmpty()
                || projBase.getStatusDay().isOlder(as))) {
            return 0;
        }
        if (ref_taskScheduleManagerCalendar == null) {
            ref_taskScheduleManagerCalendar = updateTaskScheduleAndPercentCompletion_getTaskScheduleManagerCalendar(company, projBase);
        }
        return ref_taskScheduleManagerCalendar.daysBetweenIncludeLastDay(af.isEmpty() ? projBase.getStatusDay() : af, as);
    }

    private TaskScheduleManager.TaskScheduleManagerCalendar updateTaskScheduleAndPercentCompletion_getTaskScheduleManagerCalendar(Company company, ProjectBase projBase) throws ServerException {
        _cat.debug("enter GanttIFImpl 5");
        return new TaskScheduleManager.TaskScheduleManagerCalendar(projBase.useWorkingDay(),calendarIF.getTMCalendarList(company.getCompanyKey(),
                projBase.getProjObjKey()),calendarIF);
    }

    @TransRetry
    @Override
    @Transactional
    public void refreshPercentCompletionInPeriod4Project(Company company, ProjectBase projBase) {
        // Project-level counterpart of refreshPercentCompletionInPeriod4Topic: the weighted mean of
        // the non-archived top-level topics (three-tier) or top-level tasks (otherwise) is stored
        // under the project key.
        if (company.isTimeMgtSupported() && projBase.isGanttEnabled()) {
            int projObjKey = projBase.getProjObjKey();
            float allWeightedPercentCompletionInPeriod = 0.0F;
            int allWeight = 0;
            if (projBase.isThreeTier()) {
                for (TopicBase topic : this.TopicDao.loadTopics(projObjKey, projObjKey)) {
                    if (topic.isSelfArchived() || topic.isDocHolder()) { continue; }
                    Optional<PercentCompletion> optPercentCompletionInPeriod =
                            this.getObjPercentCompletionInPeriod(topic.getTopicObjKey());
                    if (optPercentCompletionInPeriod.isPresent()) {
                        allWeightedPercentCompletionInPeriod +=
                                optPercentCompletionInPeriod.get().getPercentage() * topic.getWeight();
                    }
                    allWeight += topic.getWeight();
                }
            } else {
                for (TaskBase task : this.TaskDao.loadTasks(projObjKey, 0)) {
                    if (task.isSelfArchived()) { continue; }
                    allWeightedPercentCompletionInPeriod += task.getPercentCompletionInPeriod() * task.getWeight();
                    allWeight += task.getWeight();
                }
            }
            float percentCompletionInPeriod = (allWeight == 0 ? 0 : allWeightedPercentCompletionInPeriod / allWeight);
            updatePercentCompletion(projObjKey, projObjKey, percentCompletionInPeriod);
        }
    }

    /**
 * GanttIFImpl defines methods to compute percent completion and schedule drafts.
 *
 */
    @TransRetry
    @Override
    @Transactional
    public void refreshPercentCompletionInPeriod4Topic(Company company, ProjectBase projBase, int topicObjKey) {
        // Recomputes a topic's period percentage as the weight-averaged value of its non-archived
        // tasks, or of its non-archived child topics when it holds no tasks. The same is then
        // repeated for the parent topic, up to the project. Example: weights 1 and 3 at 40 and 80
        // give 70. A child topic without a record counts with its weight but adds 0.
        if (company.isTimeMgtSupported() && projBase.isGanttEnabled()) {
            TopicBase topicBase = this.TopicDao.loadTopic(topicObjKey, company.getCompanyKey());
            // Missing topics and doc holders stop the walk. An archived topic is updated itself
            // but not propagated upward.
            if (topicBase == null || topicBase.isDocHolder()) { return; }

            float allWeightedPercentCompletionInPeriod = 0.0F;
            int allWeight = 0;
            if (topicBase.hasTask()) {
                for (TaskBase task : this.TaskDao.loadTasks(topicBase.getTopicObjKey(), 0)) {
                    if (task.isSelfArchived()) { continue; }
                    allWeightedPercentCompletionInPeriod += task.getPercentCompletionInPeriod() * task.getWeight();
                    allWeight += task.getWeight();
                }
            } else {
                for (TopicBase childTopic : this.TopicDao.loadTopics(projBase.getProjObjKey(),
                        topicBase.getTopicObjKey())) {
                    if (childTopic.isSelfArchived()) { continue; }
                    Optional<PercentCompletion> optPercentCompletionInPeriod =
                            this.getObjPercentCompletionInPeriod(childTopic.getTopicObjKey());
                    if (optPercentCompletionInPeriod.isPresent()) {
                        allWeightedPercentCompletionInPeriod +=
                                optPercentCompletionInPeriod.get().getPercentage() * childTopic.getWeight();
                    }
                    allWeight += childTopic.getWeight();
                }
            }
            float percentCompletionInPeriod = (allWeight == 0 ? 0 : allWeightedPercentCompletionInPeriod / allWeight);

            // updatePercentCompletion, run through the TransRetry advice
            updatePercentCompletion(projBase.getProjObjKey(), topicBase.getTopicObjKey(), percentCompletionInPeriod);
            if (topicBase.isSelfArchived()) { return; }

            if (topicBase.getParentObjKey() == projBase.getProjObjKey()) {
                refreshPercentCompletionInPeriod4Project(company, projBase);
            } else {
                // refresh percentInPeriod for parent topic
                int parentObjKey = topicBase.getParentObjKey();
                refreshPercentCompletionInPeriod4Topic(company, projBase, parentObjKey);
            }
        }
    }

    @TransRetry
    @Override
    @Transactional
    public void refreshPercentCompletionInPeriod4Task(Company company, ProjectBase projBase, int taskObjKey) {
        if (company.isTimeMgtSupported() && projBase.isGanttEnabled()) {
            // Only tasks with udaSet 0 are handled. In two-tier projects, a task with non-archived
            // sub-tasks gets their weighted average. The parent topic, parent task or project is
            // then refreshed, unless the task itself is archived.
            TaskBase taskBase = this.TaskDao.loadTask(taskObjKey, company.getCompanyKey());
            if (taskBase == null || taskBase.getUdaSet() != 0) {
                return;
            }
            if (projBase.isTwoTier()) {
                // refresh percentInPeriod for sub-task, which are direct children of this parent task
                float allWeightedPercentCompletionInPeriod = 0.0F;
                int allWeight = 0;
                boolean hasUnarchivedSubTask = false;
                for (TaskBase subTask : this.TaskDao.loadTasks(taskBase.getTaskObjKey(), taskBase.getUdaSet())) {
                    if (subTask.isSelfArchived()) {
                        continue;
                    }
                    hasUnarchivedSubTask = true;
                    allWeightedPercentCompletionInPeriod += subTask.getPercentCompletionInPeriod() * subTask.getWeight();
                    allWeight += subTask.getWeight();
                }

                if (hasUnarchivedSubTask) {
                    float percentCompletionInPeriod = (allWeight == 0 ? 0 : allWeightedPercentCompletionInPeriod / allWeight);

                    // updatePercentCompletion, run through the TransRetry advice
                    updatePercentCompletion(projBase.getProjObjKey(), taskBase.getTaskObjKey(), percentCompletionInPeriod);
                }
            }

            if (taskBase.isSelfArchived()) { return; }
            if (taskBase.getParentObjKey() == projBase.getProjObjKey()) {
                refreshPercentCompletionInPeriod4Project(company, projBase);
            } else if (projBase.isThreeTier()) {
                // refresh percentInPeriod for this parent topic
                refreshPercentCompletionInPeriod4Topic(company, projBase, taskBase.getParentObjKey());
            } else {
                // refresh percentInPeriod for this parent task
                refreshPercentCompletionInPeriod4Task(company, projBase, taskBase.getParentObjKey());
            }
        }
    }

    @TransRetry
    @Override
    @Transactional
    public ScheduleDraft computeCurrentScheduleDraft(Company company, ProjectBase projBase) {
        // Returns the current draft, creating one first when the project has none.
        ScheduleDraft draft =
                this.taskIF.getCurrentScheduleDraft(company.getCompanyKey(), projBase.getProjObjKey());
        if (draft == null) {
            this.taskIF.createCurrentScheduleDraft(company.getCompanyKey(), projBase);
            draft = this.taskIF.getCurrentScheduleDraft(company.getCompanyKey(), projBase.getProjObjKey());
        }
        return draft;
    }

    @Override
    public List<PercentCompletion> loadPercentCompletion(int projObjKey) {
        return this.GanttDao.loadPercentCompletionsByProjKey(projObjKey);
    }

    /**
     *
     * checks whether the relations in allPredecessors contain a loop
     *
     * @param allPredecessors
     * 			predecessors of each task
     * @param dependentsLoop
     * 			record the predecessor and successor which result in the loop
     */
    @Override
    public void validateDependents(Map<Integer, List<Map<String, Object>>> allPredecessors
            ,Map<Integer, List<Integer>>  dependentsLoop
    ) {
        // Depth-first loop search over predecessor links. visited holds 1 for not yet seen, 2 for
        // on the current path and 3 for finished, and links to tasks absent from the map are
        // ignored. The search stops at the first loop.
        Map<Integer, Integer> visited = new HashMap<Integer, Integer>(allPredecessors.size());

        for(int masterTaskKey : allPredecessors.keySet()) {
            visited.put(masterTaskKey, 1);
        }


        for(int iMasterTaskKey : allPredecessors.keySet()) {
            if(visited.get(iMasterTaskKey) != 1){
                continue;
            }
            //true means loop exist
            if(checkDependentsLoop(allPredecessors,iMasterTaskKey,visited,dependentsLoop)){
                return;

            }
        }
    }

    // Group the main task keys and finds the task keys they are dependent on
    private Map<Integer, List<Integer>> dependentRelationGroupByTask(
            List<Map<Integer, Integer>> dependentList) {
        // Groups one-entry maps of task key to predecessor key into task key to predecessor list,
        // keeping list order.
        Map<Integer, List<Integer>> groupBytask = new HashMap<Integer, List<Integer>>();
        for (int i = 0; i < dependentList.size(); i++) {
            Map<Integer, Integer> dependentMap = (Map<Integer, Integer>) dependentList.get(i);
            Map.Entry<Integer, Integer> entry = dependentMap.entrySet().iterator().next();
            int thisMainObjKey = entry.getKey();
            int thisDependentObjKey = entry.getValue();
            List<Integer> dlList = null;
            if (groupBytask.containsKey(thisMainObjKey)) {
                dlList = groupBytask.get(thisMainObjKey);
            } else {
                dlList = new ArrayList<Integer>();
            }
            dlList.add(thisDependentObjKey);
            groupBytask.put(thisMainObjKey, dlList);
        }
        return groupBytask;
    }



    private List<Map<Integer, Integer>> convertDependentsAllPredecessors(HashMap<Integer, List<HashMap<String, Object>>> allPredecessors) {
        // Flattens the predecessor maps into one-entry maps of task key to predecessor key,
        // skipping tasks with no predecessors.
        List<Map<Integer, Integer>> dependentList = new ArrayList<Map<Integer, Integer>>();
        Set<Integer> allPredecessorsSet = allPredecessors.keySet();
        for (int iMasterTaskKey : allPredecessorsSet) {
            List<HashMap<String, Object>> predecessorList = allPredecessors.get(iMasterTaskKey);
            if (predecessorList.size() == 0) {
                continue;
            }
            for (int x = 0; x < predecessorList.size(); x++) {
                HashMap<String, Object> predecessor = predecessorList.get(x);
                int dependObjKey = (int) predecessor.get("dependObjKey");
                Map<Integer, Integer> eleMap = new HashMap<Integer, Integer>();
                eleMap.put(iMasterTaskKey, dependObjKey);
                dependentList.add(eleMap);
            }
        }
        return dependentList;
    }






    /**
     * validate the dependence relationship is unique
     *
     * @param allPredecessors
     * 			predecessors of each task
     * @param duplicateRelationship
     * 			records the duplicated predecessor keys of each task
     */
    @Override
    public void validateUniqueRelationship(Map<Integer, List<Map<String, Object>>> allPredecessors
            ,Map<Integer, List<Integer>> duplicateRelationship) {

        // Every repeat of a predecessor key after its first occurrence is recorded. Example:
        // predecessors 5, 7, 5, 5 record [5, 5]. Tasks with a null list are skipped.
        for(int iMasterTaskKey : allPredecessors.keySet()) {
            List<Map<String, Object>> predecessorList = allPredecessors.get(iMasterTaskKey);
            if(predecessorList == null){
                continue;
            }
            List<Integer> duplicatedPredecessorKey =  new ArrayList<Integer>();
            for (int x = 0; x < predecessorList.size(); x++) {
                Map<String, Object> predecessor = (Map<String, Object>) predecessorList.get(x);
                int dependObjKey = (int) predecessor.get("dependObjKey");
                if(duplicatedPredecessorKey.contains(dependObjKey)){
                    List<Integer> list = null;
                    if (duplicateRelationship.containsKey(iMasterTaskKey)) {
                        list = duplicateRelationship.get(iMasterTaskKey);
                    } else {
                        list = new ArrayList<Integer>();
                    }
                    list.add(dependObjKey);
                    duplicateRelationship.put(iMasterTaskKey,list);
                }
                duplicatedPredecessorKey.add(dependObjKey);
            }
        }
    }


    /**
     * validate the self dependence relationship
     *
     * @param allPredecessors
     * 			predecessors of each task
     * @param selfDependence
     * 			records the tasks which depend on themselves
     */
    @Override
    public void validateSelfDependence(Map<Integer, List<Map<String, Object>>> allPredecessors
            ,Map<Integer, List<Integer>> selfDependence) {

        // A task is recorded once for each predecessor entry that points at itself.
        for(int iMasterTaskKey : allPredecessors.keySet()) {
            List<Map<String, Object>> predecessorList = allPredecessors.get(iMasterTaskKey);
            if(predecessorList == null){
                continue;
            }
            for (int x = 0; x < predecessorList.size(); x++) {
                Map<String, Object> predecessor = (Map<String, Object>) predecessorList.get(x);
                int dependObjKey = (int) predecessor.get("dependObjKey");
                if( iMasterTaskKey  == dependObjKey){
                    List<Integer> list = null;
                    if (selfDependence.containsKey(iMasterTaskKey)) {
                        list = selfDependence.get(iMasterTaskKey);
                    } else {
                        list = new ArrayList<Integer>();
                    }
                    list.add(iMasterTaskKey);
                    selfDependence.put(iMasterTaskKey,list);
                }
            }
        }
    }








    /**
     *  delete the nightly S-curve data for company and project
     *
     * @param companyKey
     * @param projObjKey
     * @return the result of the delete
     */
    @Override
    public int deleteGanttEditSettings(int companyKey, int projObjKey) {
        return this.GanttDao.deleteNightlySCurveData(companyKey, projObjKey);
    }

    /**
     * create nightly S-curve data for company and project
     *
     * @param companyKey
     * @param projObjKey
     * @param valueList
     * @return the results of the inserts
     */
    @Override
    public int[] createNightlySCurveData(int companyKey, int projObjKey, List<SCurveDateAndValue> valueList) {
        return this.GanttDao.createNightlySCurveData(companyKey, projObjKey, valueList);
    }

    /**
     * get Nightly SCurve Data for company and project
     *
     * @param companyKey
     * @param projObjKey
     * @param workingDate
     * @return objects of SCurveDateAndValue
     */
    @Override
    public SCurveDateAndValue getNightlySCurveData(int companyKey, float projObjKey, int workingDate) {
        // A day without stored data yields a point for that date with value 0.
        try {
            return this.GanttDao.loadNightlySCurveData(companyKey, projObjKey, workingDate);
        } catch (EmptyResultDataAccessException e) {
            SCurveDateAndValue sCurveData = new SCurveDateAndValue();
            sCurveData.setDateValue(workingDate);
            sCurveData.setValue(0f);
            return sCurveData;
        }
    }


    /**
     * Reaching a task still marked 2 closes a loop. The task where the loop closes is recorded,
     * and each caller on the path records itself while unwinding. Example: A needs B and B needs
     * A; starting at A, B sees A at 2, so B and then A become keys. Values are empty or null;
     * callers use only the keys.
     */
    private boolean checkDependentsLoop(Map<Integer, List<Map<String, Object>>> allPredecessors,
                                        int taskKey,
                                        Map<Integer,Integer> visited,
                                        Map<Integer, List<Integer>> dependentsLoop) {

        List<Map<String, Object>> predecessorList = allPredecessors.get(taskKey);

        _cat.warn("taskKey:{}, {}", taskKey,predecessorList.size());
        visited.put(taskKey,2);
        for (int x = 0; x < predecessorList.size(); x++) {
            Map<String, Object> predecessor = (Map<String, Object>) predecessorList.get(x);
            int dependObjKey = (int) predecessor.get("dependObjKey");

            if(false == visited.containsKey(dependObjKey)){
                continue;
            }
            if(visited.get(dependObjKey) == 2){
                List<Integer> dlList = null;
                if(dependentsLoop.containsKey(taskKey)){
                    dlList = dependentsLoop.get(taskKey);
                }else{
                    dlList = new ArrayList<Integer>();
                }
                dependentsLoop.put(taskKey,dlList);
                return true;
            }
            if(visited.get(dependObjKey) != 1){
                continue;
            }

            if(checkDependentsLoop(allPredecessors,dependObjKey,visited,dependentsLoop)){
                dependentsLoop.put(taskKey,dependentsLoop.get(taskKey));
                return true;
            }
        }
        visited.put(taskKey,3);
        return false;
    }

    /**
     * get active tasks for aggregation.
     * @param projectObjKey
     * @param allTopics
     * @param newFreshAllTasks
     * @param newFreshAllTasksMap
     * @param newFreshAllTasksGroupByParent
     */
    private void getFreshTasksForAggregate(
            int projectObjKey,
            List<TopicBase> allTopics,
            List<TaskBase> newFreshAllTasks,
            HashMap<Integer, TaskBase> newFreshAllTasksMap,
            HashMap<Integer, List<TaskBase>> newFreshAllTasksGroupByParent) {
        // The SQL filter restricts the load to udaSet 0 and not archived, and the Java isArchived
        // check filters again on the loaded objects.
        StringBuilder sqlExtraWhere = new StringBuilder();
        sqlExtraWhere.append(" AND t.uda_set = '0'");
        sqlExtraWhere.append(" AND t.is_archived_flag = 'N'");

        List<TaskBase> allTasks = this.TaskDao.findTasks(projectObjKey,new Literal(""),
                new Literal(sqlExtraWhere.toString()),new Literal(""));
        for (TaskBase task:allTasks) {
            // we only care about active tasks
            if (!task.isArchived()) {
                newFreshAllTasks.add(task);
            }
        }
        for (TaskBase taskBase : newFreshAllTasks) {
            newFreshAllTasksMap.put(taskBase.getTaskObjKey(), taskBase);
        }
        // The grouping is built only when the caller passes a map (three-tier), and only for
        // topics that hold tasks. Such a topic gets a list even when it is empty, which
        // calculate3TiersWeight treats as weight 0.
        if (newFreshAllTasksGroupByParent != null) {
            for (TopicBase topicBase : allTopics) {
                int topicObjKey = topicBase.getTopicObjKey();
                if (topicBase.hasTask()) {
                    List<TaskBase> subTasks = new ArrayList<>();
                    for (TaskBase task : newFreshAllTasks) {
                        if (task.getParentObjKey() == topicObjKey) {
                            subTasks.add(task);
                        }
                    }
                    newFreshAllTasksGroupByParent.put(topicObjKey, subTasks);
                }
            }
        }

    }


    /**
     * transfer S-curve data in memory to an excel file
     * @param company
     * @param user
     * @param fs
     * @param pp
     * @param rb
     * @param dataList
     *            is 2d array include data
     * @return The file path of the excel file;
     * @throws ServerException
     */
    @Override
    public String transferScurveCsvToXlsFile(Company company, User user,FormSetting fs, ProjectPath pp, CtuResourceBundle rb, List<List<String>> dataList) throws ServerException {
        // Copies the text rows into a spreadsheet template and writes it to a new file, returning
        // its path. Sheet j receives chunk j of every list in dataList, with list i on row i.
        Workbook book=null;
        FileInputStream fis = null;
        try {
            // The template is read from the application's content root; a missing or unreadable
            // template ends in ServerException.
            fis = new FileInputStream(this._app.getContentRootDir()+"/common/scurve.xls");
            book= WorkbookFactory.create(fis);
        } catch (FileNotFoundException e) {
            _cat.warn("~accident~ :"+e.fillInStackTrace());
            throw new ServerException("default basic excel file is not found!");
        } catch (IOException e){
            _cat.warn("~accident~ :"+e.fillInStackTrace());
            throw new ServerException("IoException happen in reading  default basic excel file ");
        } finally {
            IOUtils.closeQuietly(fis);
        }

        // The sheet count comes from the first list, the header. When it exceeds 3, sheets named
        // Sheet4 onward are added for indexes 3 through sheetNumber.
        int sheetNumber = 0;
        for (List sheet : dataList) {
            sheetNumber = sheet.size();
            break;
        }
        if(sheetNumber >3){
            for (int i=3; i<sheetNumber+1;i++){
                book.createSheet("Sheet"+(i+1));
            }

        }
        Sheet _sheet = null;
        int sheetIndex = 0;
        int rowIndex = 0;
        for (List<String> sheet : dataList) {
            sheetIndex =0;
            for (String s : sheet) {
                _sheet= book.getSheetAt(sheetIndex);
                TMServerUtil.addMultiRowDataToSheet(s, _sheet,rowIndex);
                sheetIndex++;
            }
            rowIndex++;
        }

        // build the path of the output file
        String filePath = this.companyIF.makeExcelFilePath(company, pp.getProjObjKey(), user.getUserID() + new Date().getTime());

        // finally output the data
        FileOutputStream fos=null;
        // Write failures are logged and reported as a ServerException; the path is returned only on success.
        try{
            fos = new FileOutputStream(filePath);
            book.write(fos);
        } catch (FileNotFoundException e) {
            _cat.warn("~accident~ : file not found when output a excel file ", e);
            throw new ServerException("file not found when output a excel file");
        } catch (IOException e) {
            _cat.warn("~accident~ : Io Exception happen when output a excel file ", e);
            throw new ServerException("Io Exception happen when output a excel file");
        } finally {
            IOUtils.closeQuietly(fos);
        }

        return filePath;
    }

    /**
     * Translate constraint type id into label
     *
     * @param constraintType: 0 to 3
     * @return FS, SS, FF, SF or an empty string
     */
    private String getConstraintTypeLabel(int constraintType) {
        switch (constraintType) {
            case 0: return "FS";
            case 1: return "SS";
            case 2: return "FF";
            case 3: return "SF";
            default: return "";
        }
    }

    /**
     * Translate constraint label into constraint type id
     *
     * @param constraintTypeLabel: FS, SS, FF or SF
     * @return the type id, or -1 for an unknown label
     */
    private int getConstraintType(String constraintTypeLabel) {
        switch (constraintTypeLabel) {
            case "FS": return 0;
            case "SS": return 1;
            case "FF": return 2;
            case "SF": return 3;
            default: return -1;
        }
    }

    @Override
    public void validateUpdateTaskSchedule(User user, Task task, FormSetting<?> fs, ValidationException ve) {

        // Checks a single task update when the form uses method 2. Blank progress counts as 0, and
        // non-numeric progress is an error. A changed, positive percentage needs an actual start
        // made of three dash-separated parts.
        int expectedType = fs.getInt("spi_type", 1);

        // Validates that percent complete is a float, and that the actual start is set when percent complete changes to a value > 0
        if (expectedType == 2) {
            String currentProgress = fs.getValue("current_progress", "");

            if (currentProgress != null) {
                CtuResourceBundle rb = user.getResourceBundle();
                float oldPercentCompletion = task.getTaskBase().getPercentCompletion();
                float newPercentCompletion;

                try {
                    newPercentCompletion = Float.parseFloat(currentProgress);
                } catch (NumberFormatException e) {
                    if (!currentProgress.isBlank()) {
                        ve.addMessage(rb.getString("msg.validation.value_non_float"));
                        return;
                    } else {
                        newPercentCompletion = 0;
                    }
                }

                if (newPercentCompletion != oldPercentCompletion && newPercentCompletion > 0) {
                    String actualStartStr = fs.getValue("actual_start", "");
                    String[] array = actualStartStr.split("-");

                    // -48763 serves as this method's marker for a missing or malformed actual
                    // start. Otherwise the three parts are concatenated and parsed as one integer.
                    int actualStart = -48763;
                    if (array.length != 3) {
                        actualStart = -48763;
                    } else {
                        actualStart = Integer.parseInt(Arrays.stream(array).reduce("", (result, item) -> (result + item)));
                    }

                    if (actualStart == -48763) {
                        ve.addMessage(rb.getString("msg.validation.empty.actual_start"));
                    }
                }
            }
        }
    }

}
