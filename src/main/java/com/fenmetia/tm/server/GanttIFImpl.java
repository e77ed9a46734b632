package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.spring.transRetry.TransRetryAspect;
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
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class GanttIFImpl implements GanttIF {
    private static final Logger _cat;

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
     * Each wrapped method reads its own static part: createGanttSettings uses ajc$tjp_0,
     * createGanttEditSettings ajc$tjp_1, deleteGanttSettings ajc$tjp_2, deleteGanttEditSettings
     * ajc$tjp_3 and enableGantt ajc$tjp_4.
     */
    private static JoinPoint.StaticPart ajc$tjp_0;
    private static JoinPoint.StaticPart ajc$tjp_1;
    private static JoinPoint.StaticPart ajc$tjp_2;
    private static JoinPoint.StaticPart ajc$tjp_3;
    private static JoinPoint.StaticPart ajc$tjp_4;
    private static JoinPoint.StaticPart ajc$tjp_5;
    private static JoinPoint.StaticPart ajc$tjp_6;
    private static JoinPoint.StaticPart ajc$tjp_7;
    private static JoinPoint.StaticPart ajc$tjp_8;
    private static JoinPoint.StaticPart ajc$tjp_9;
    private static JoinPoint.StaticPart ajc$tjp_10;
    private static JoinPoint.StaticPart ajc$tjp_11;
    private static JoinPoint.StaticPart ajc$tjp_12;
    private static JoinPoint.StaticPart ajc$tjp_13;
    private static JoinPoint.StaticPart ajc$tjp_14;
    private static JoinPoint.StaticPart ajc$tjp_15;
    private static JoinPoint.StaticPart ajc$tjp_16;
    private static JoinPoint.StaticPart ajc$tjp_17;
    private static JoinPoint.StaticPart ajc$tjp_18;
    private static JoinPoint.StaticPart ajc$tjp_19;
    private static JoinPoint.StaticPart ajc$tjp_20;
    private static JoinPoint.StaticPart ajc$tjp_21;
    private static JoinPoint.StaticPart ajc$tjp_22;
    private static JoinPoint.StaticPart ajc$tjp_23;
    private static JoinPoint.StaticPart ajc$tjp_24;
    private static JoinPoint.StaticPart ajc$tjp_25;
    private static JoinPoint.StaticPart ajc$tjp_26;
    private static JoinPoint.StaticPart ajc$tjp_27;
    private static JoinPoint.StaticPart ajc$tjp_28;
    private static JoinPoint.StaticPart ajc$tjp_29;
    private static JoinPoint.StaticPart ajc$tjp_30;
    private static JoinPoint.StaticPart ajc$tjp_31;
    private static JoinPoint.StaticPart ajc$tjp_32;
    private static JoinPoint.StaticPart ajc$tjp_33;
    private static JoinPoint.StaticPart ajc$tjp_34;
    private static JoinPoint.StaticPart ajc$tjp_35;
    private static JoinPoint.StaticPart ajc$tjp_36;
    private static JoinPoint.StaticPart ajc$tjp_37;
    private static JoinPoint.StaticPart ajc$tjp_38;
    private static JoinPoint.StaticPart ajc$tjp_39;
    private static JoinPoint.StaticPart ajc$tjp_40;
    private static JoinPoint.StaticPart ajc$tjp_41;
    private static JoinPoint.StaticPart ajc$tjp_42;
    private static JoinPoint.StaticPart ajc$tjp_43;
    private static JoinPoint.StaticPart ajc$tjp_44;
    private static JoinPoint.StaticPart ajc$tjp_45;
    private static JoinPoint.StaticPart ajc$tjp_46;
    private static JoinPoint.StaticPart ajc$tjp_47;
    private static JoinPoint.StaticPart ajc$tjp_48;
    private static JoinPoint.StaticPart ajc$tjp_49;
    private static JoinPoint.StaticPart ajc$tjp_50;
    private static JoinPoint.StaticPart ajc$tjp_51;
    private static JoinPoint.StaticPart ajc$tjp_52;

    static {
        ajc$preClinit();
        _cat = LoggerFactory.getLogger(GanttIFImpl.class);
    }

    @Override
    public void start() {

    }

    @Override
    public void stop() {

    }

    /**
     * Returns null when no settings row exists, instead of passing EmptyResultDataAccessException
     * on.
     */
    @Override
    public GanttSettings getGanttSettings(int companyKey, int userKey, int projObjKey) {
        GanttSettings result = null;
        try {
            result = this.GanttDao.loadGanttSettings(companyKey, userKey, projObjKey);
        } catch (EmptyResultDataAccessException e) {
            result = null;
        }
        return result;
    }

    /**
     * Returns null when no edit settings row exists, as getGanttSettings does.
     */
    @Override
    public GanttEditSettings getGanttEditSettings(int companyKey, int userKey, int projObjKey) {
        GanttEditSettings result = null;
        try {
            result = this.GanttDao.loadGanttEditSettings(companyKey, userKey, projObjKey);
        } catch (EmptyResultDataAccessException e) {
            result = null;
        }
        return result;
    }

    @Transactional
    @Override
    public void createGanttSettings(int companyKey, int userKey, int projObjKey, FormSetting fs) {
        try {
            // the method body runs through the transaction retry aspect
            JoinPoint.StaticPart staticPart = ajc$tjp_0;
            Object[] joinPointArgs = new Object[4];
            joinPointArgs[0] = Conversions.intObject(companyKey);
            joinPointArgs[1] = Conversions.intObject(userKey);
            joinPointArgs[2] = Conversions.intObject(projObjKey);
            joinPointArgs[3] = fs;
            JoinPoint joinPoint = Factory.makeJP(staticPart, this, this, joinPointArgs);
            TransRetryAspect retryAspect = TransRetryAspect.aspectOf();
            Object[] closureArgs = new Object[6];
            closureArgs[0] = this;
            closureArgs[1] = Conversions.intObject(companyKey);
            closureArgs[2] = Conversions.intObject(userKey);
            closureArgs[3] = Conversions.intObject(projObjKey);
            closureArgs[4] = fs;
            closureArgs[5] = joinPoint;
            GanttIFImpl$AjcClosure3 closure = new GanttIFImpl$AjcClosure3(closureArgs);
            retryAspect.annoteAboveMethod(closure.linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            throw rethrow$(throwable);
        }
    }

    @Transactional
    @Override
    public void createGanttEditSettings(int companyKey, int userKey, int projObjKey, FormSetting fs) {
        try {
            // the method body runs through the transaction retry aspect
            JoinPoint.StaticPart staticPart = ajc$tjp_1;
            Object[] joinPointArgs = new Object[4];
            joinPointArgs[0] = Conversions.intObject(companyKey);
            joinPointArgs[1] = Conversions.intObject(userKey);
            joinPointArgs[2] = Conversions.intObject(projObjKey);
            joinPointArgs[3] = fs;
            JoinPoint joinPoint = Factory.makeJP(staticPart, this, this, joinPointArgs);
            TransRetryAspect retryAspect = TransRetryAspect.aspectOf();
            Object[] closureArgs = new Object[6];
            closureArgs[0] = this;
            closureArgs[1] = Conversions.intObject(companyKey);
            closureArgs[2] = Conversions.intObject(userKey);
            closureArgs[3] = Conversions.intObject(projObjKey);
            closureArgs[4] = fs;
            closureArgs[5] = joinPoint;
            GanttIFImpl$AjcClosure7 closure = new GanttIFImpl$AjcClosure7(closureArgs);
            retryAspect.annoteAboveMethod(closure.linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            throw rethrow$(throwable);
        }
    }

    @Transactional
    @Override
    public void deleteGanttSettings(int companyKey, int userKey, int projObjKey) {
        try {
            // the method body runs through the transaction retry aspect
            JoinPoint.StaticPart staticPart = ajc$tjp_2;
            Object[] joinPointArgs = new Object[3];
            joinPointArgs[0] = Conversions.intObject(companyKey);
            joinPointArgs[1] = Conversions.intObject(userKey);
            joinPointArgs[2] = Conversions.intObject(projObjKey);
            JoinPoint joinPoint = Factory.makeJP(staticPart, this, this, joinPointArgs);
            TransRetryAspect retryAspect = TransRetryAspect.aspectOf();
            Object[] closureArgs = new Object[5];
            closureArgs[0] = this;
            closureArgs[1] = Conversions.intObject(companyKey);
            closureArgs[2] = Conversions.intObject(userKey);
            closureArgs[3] = Conversions.intObject(projObjKey);
            closureArgs[4] = joinPoint;
            GanttIFImpl$AjcClosure11 closure = new GanttIFImpl$AjcClosure11(closureArgs);
            retryAspect.annoteAboveMethod(closure.linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            throw rethrow$(throwable);
        }
    }

    @Transactional
    @Override
    public void deleteGanttEditSettings(int companyKey, int userKey, int projObjKey) {
        try {
            // the method body runs through the transaction retry aspect
            JoinPoint.StaticPart staticPart = ajc$tjp_3;
            Object[] joinPointArgs = new Object[3];
            joinPointArgs[0] = Conversions.intObject(companyKey);
            joinPointArgs[1] = Conversions.intObject(userKey);
            joinPointArgs[2] = Conversions.intObject(projObjKey);
            JoinPoint joinPoint = Factory.makeJP(staticPart, this, this, joinPointArgs);
            TransRetryAspect retryAspect = TransRetryAspect.aspectOf();
            Object[] closureArgs = new Object[5];
            closureArgs[0] = this;
            closureArgs[1] = Conversions.intObject(companyKey);
            closureArgs[2] = Conversions.intObject(userKey);
            closureArgs[3] = Conversions.intObject(projObjKey);
            closureArgs[4] = joinPoint;
            GanttIFImpl$AjcClosure15 closure = new GanttIFImpl$AjcClosure15(closureArgs);
            retryAspect.annoteAboveMethod(closure.linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            throw rethrow$(throwable);
        }
    }

    @Transactional
    @Override
    public void enableGantt(int companyKey, int projObjKey, boolean enable) {
        try {
            // the method body runs through the transaction retry aspect
            JoinPoint.StaticPart staticPart = ajc$tjp_4;
            Object[] joinPointArgs = new Object[3];
            joinPointArgs[0] = Conversions.intObject(companyKey);
            joinPointArgs[1] = Conversions.intObject(projObjKey);
            joinPointArgs[2] = Conversions.booleanObject(enable);
            JoinPoint joinPoint = Factory.makeJP(staticPart, this, this, joinPointArgs);
            TransRetryAspect retryAspect = TransRetryAspect.aspectOf();
            Object[] closureArgs = new Object[5];
            closureArgs[0] = this;
            closureArgs[1] = Conversions.intObject(companyKey);
            closureArgs[2] = Conversions.intObject(projObjKey);
            closureArgs[3] = Conversions.booleanObject(enable);
            closureArgs[4] = joinPoint;
            GanttIFImpl$AjcClosure19 closure = new GanttIFImpl$AjcClosure19(closureArgs);
            retryAspect.annoteAboveMethod(closure.linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            throw rethrow$(throwable);
        }
    }

    /**
     * Rolls up a topic's schedule from its sub topics. Estimated and actual begin take the
     * earliest date found, and estimated and actual end take the latest. The topic is changed in
     * place. Returns true when at least one date was taken from a sub topic, and false for an
     * empty list.
     */
    @Deprecated
    private boolean setTopicScheduleByTopics(TopicBase topic, List<TopicBase> subList,
        List<TMCalendar> TMCalendarList, boolean useWorkingDay) {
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

        if (estBeginDate.getYYYYMMDD() != 0) {
            // set the est begin date of the topic
            topic.setEstBeginDate(estBeginDate.toYYYYMMDD());
        }

        if (estEndDate.getYYYYMMDD() != 0) {
            // set the est end date of the topic
            topic.setEstEndDate(estEndDate.toYYYYMMDD());
        }

        // Working days need both ends, so a one-sided range leaves estDays unchanged.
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

        // As above: without both actual dates, days is left unchanged.
        if (beginDate.getYYYYMMDD() != 0 && endDate.getYYYYMMDD() != 0) {
            // set act working days of the topic
            topic.setDays(calendarIF.computeWorkingDays(TMCalendarList, beginDate, endDate, useWorkingDay));
        }

        return isRealUpdate;
    }

    /**
     * Depth-first, pre-order walk. It appends taskBase, then its non-archived descendants, to
     * finalResult.
     */
    @Deprecated
    private void iterateTMNodeInfoGanttList(TaskBase taskBase, List<Integer> alreadyExistTaskObjKeys,
        Map<Integer, String> allTasksDisplayNameMap, Map<Integer, String> allSerialNumberMap, TreeRoot treeRoot,
        Integer position, List<TMNodeInfoGantt> finalResult) throws ServerException {
        int taskObjKey = taskBase.getTaskObjKey();
        // This check runs before the node is built. A task reachable twice in treeRoot is emitted
        // once, and a cycle ends instead of recursing without end.
        if (alreadyExistTaskObjKeys.contains(taskObjKey)) {
            return;
        }
        // position is an Integer passed by value, so ++position raises it only inside this call. A
        // task reached with 1 gets 2 and passes 2 to its children, which get 3. The value
        // therefore follows tree depth, not list order.
        TMNodeInfoGantt tmNode = new TMNodeInfoGantt(allSerialNumberMap.get(taskObjKey),
            allTasksDisplayNameMap.get(taskObjKey), taskObjKey, ++position, 3, taskBase);
        finalResult.add(tmNode);
        alreadyExistTaskObjKeys.add(taskObjKey);
        List branch = treeRoot.getList(taskObjKey);
        for (int i = 0; i < branch.size(); i++) {
            TreeNode node = (TreeNode) branch.get(i);
            TaskBase childTask = (TaskBase) node.getValue();
            // An archived child is skipped together with its whole subtree.
            if (childTask.isArchived()) {
                continue;
            }
            iterateTMNodeInfoGanttList(childTask, alreadyExistTaskObjKeys, allTasksDisplayNameMap, allSerialNumberMap,
                    treeRoot, position, finalResult);
        }
    }

    /**
     * Builds the Gantt node list from treeRoot. One pass marks hidden tasks and collects display
     * names; a second pass walks down from the root's children. Every value in treeRoot must be a
     * TaskBase, or the cast throws ClassCastException.
     */
    @Deprecated
    private void makeTMNodeGanttFor2TierProj(Company company, User user, Project proj,
        List<TMNodeInfoGantt> treeList, ScheduleDraft scheduleDraft, TreeRoot treeRoot,
        List<Integer> unauthorizedObjKeyList) throws ServerException {
        ProjectBase projBase = proj.getProjBase();
        UserProjRole userProjRole = projectIF.computeUserProjRole(proj, user);
        List allTasks = treeRoot.getAllValues();
        Map allTasksDisplayNameMap = new HashMap();
        for (WorkPackage wp : (List<WorkPackage>) allTasks) {
            TaskBase tb = (TaskBase) wp;
            if (tb.isArchived()) {
                continue;
            }
            // A child inherits the hidden mark only if its parent was marked earlier in this loop.
            // The rule therefore holds only when getAllValues lists parents before their children.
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
            // Hidden tasks still get a display name, and the walk below still adds them to
            // treeList. This method only records their keys in unauthorizedObjKeyList for the
            // caller.
            allTasksDisplayNameMap.put(tb.getTaskObjKey(), tb.getName());
        }
        Map allSerialNumberMap = proj.getWbsCodeMap();
        List alreadyExistTaskObjKeys = new ArrayList();
        // Node 0 is taken as the root; its children are the top-level tasks, each started at
        // position 1.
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

        // Each topic is rolled up from its direct sub topics, which earlier iterations may already
        // have changed in place. A bottom-up result needs deeper tiers visited first, and the
        // order here is that of topicByTierMap's key iteration.
        Iterator itp = topicByTierMap.keySet().iterator();
        while (itp.hasNext()) {
            String key = (String) itp.next();
            List keyList = (List) topicByTierMap.get(key);
            Iterator itz = keyList.iterator();
            while (itz.hasNext()) {
                String topicObjKey = (String) itz.next();
                TopicBase topicBase = keyToTopicBaseMap.get(topicObjKey);
                if (topicBase != null && topicBase.canContainSubTopics()) {
                    List tmpSubList = treeRoot.getList(topicBase.getTopicObjKey());
                    List subList = new LinkedList();
                    if (tmpSubList != null && tmpSubList.size() > 0) {
                        for (int p = 0; p < tmpSubList.size(); p++) {
                            TreeNode treeNode = (TreeNode) tmpSubList.get(p);
                            // Only children present in keyToTopicBaseMap count toward the roll-up,
                            // and markupDatas fills that map with topics only. The "" + key form
                            // must match the keys markupDatas writes.
                            if (keyToTopicBaseMap.get("" + treeNode.getNodeKey()) != null) {
                                subList.add(keyToTopicBaseMap.get("" + treeNode.getNodeKey()));
                            }
                        }
                    }
                    // The size test comes first, so a topic with no known sub topics is neither
                    // changed nor recorded.
                    if((subList.size() > 0) && setTopicScheduleByTopics(
                            topicBase, subList, TMCalendarList, useWorkingDay)) {
                        // Only topics whose dates were taken from sub topics are recorded, keyed
                        // by their object key as a string.
                        realUpdateTopicBaseMap.put("" + topicBase.getTopicObjKey(), topicBase);
                    }
                }
            }
        }
    }

    /**
     * Fills the caller's maps from treeList. Each task goes into both number/key maps and gets its
     * Gantt status set. Each topic is grouped by tree tier for setScheduleForSubTopics.
     */
    @Deprecated
    private void markupDatas (Company company, ProjectBase projBase, List<TMNodeInfoGantt> treeList, TreeRoot treeRoot,
        Map<String, String> numberToTaskKeyMap, Map<String, String> taskKeyToNumberMap, Map<String, List<String>> topicByTierMap,
        Map<String, TopicBase> keyToTopicBaseMap, Map<String, TaskBase> taskKeyToTaskBaseMap, ScheduleDraft scheduleDraft
         ) throws ServerException{
        Iterator ite = treeList.iterator();
        while (ite.hasNext()) {
            TMNodeInfoGantt tmNode = (TMNodeInfoGantt) ite.next();
            if (tmNode.isTask()) {
                TaskBase task = tmNode.getTask();
                // Node ID and object key map both ways. If a node ID repeats, numberToTaskKeyMap
                // keeps only the last task.
                numberToTaskKeyMap.put(tmNode.getNodeID(), "" + tmNode.getNodeObjKey());
                taskKeyToNumberMap.put("" + tmNode.getNodeObjKey(), tmNode.getNodeID());
                taskKeyToTaskBaseMap.put("" + task.getTaskObjKey(), task);

                // calculate task status
                int taskActualDurationStatus = calculateGanttTaskStatus2(projBase, task);
                tmNode.setTaskGanttStatus(taskActualDurationStatus);
            } else {
                TopicBase topicBase = tmNode.getTopic();
                TreeNode treeNode = treeRoot.getTreeNode(topicBase.getTopicObjKey());
                // Deeper nodes get smaller tier keys: level 2 gives "99997" and level 3 gives
                // "99996". For levels up to 89999 every key has five digits, so string order
                // matches numeric order.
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
        // A null status day throws NullPointerException here, before the overload runs.
        return calculateGanttTaskStatus2(projBase.getStatusDay().getYYYYMMDD(),
                                         projBase.getCommittedStatusDayVal(),
                                         task.getActualStart(),
                                         task.getActualFinish());
    }
}
