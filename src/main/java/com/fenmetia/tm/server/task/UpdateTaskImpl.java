/*
 * Applies an edit form to an existing task. updateTask reads the submitted fields against the old
 * task and the project settings, and collects every problem in one ValidationException that is
 * thrown before the main write. It then builds a change log and writes the task row, parent flags
 * and counts on a JDBC connection it commits itself, inside a block synchronized on this bean, and
 * can reset the task flow. Follow-up work is packed into a PostProcessArguments snapshot and run
 * from a Spring afterCommit callback, so it only happens when the surrounding transaction commits.
 * The same monitor guards both the write block and the project performance refresh.
 */
package com.fenmetia.tm.server.task;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormBean;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.app.AppConstants;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.LogUtil;
import com.fenmetia.tm.data.ProcessInstance;
import com.fenmetia.tm.data.ProjAttribute;
import com.fenmetia.tm.data.ProjBia;
import com.fenmetia.tm.data.ProjSda;
import com.fenmetia.tm.data.ProjUda;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.ScheduleDraft;
import com.fenmetia.tm.data.StateInstance;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.TaskTrace;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.ModLogDaoIF;
import com.fenmetia.tm.data.dao.ProjectDaoIF;
import com.fenmetia.tm.data.dao.TaskDaoIF;
import com.fenmetia.tm.data.dao.TopicDaoIF;
import com.fenmetia.tm.data.dao.WorkItemDaoIF;
import com.fenmetia.tm.data.statistics.projPerformance.ProjPerformance;
import com.fenmetia.tm.db.DBUtil;
import com.fenmetia.tm.server.BasicValidation;
import com.fenmetia.tm.server.ExternalWorkflowIF;
import com.fenmetia.tm.server.GanttIF;
import com.fenmetia.tm.server.ObjIF;
import com.fenmetia.tm.server.ProjectIF;
import com.fenmetia.tm.server.SPProjIF;
import com.fenmetia.tm.server.SearchIF;
import com.fenmetia.tm.server.StatisticsIF;
import com.fenmetia.tm.server.TaskFlowIF;
import com.fenmetia.tm.server.TaskIF;
import com.fenmetia.tm.server.TopicIF;
import com.fenmetia.tm.server.TriggerIF;
import com.fenmetia.tm.server.UdaIF;
import com.fenmetia.tm.server.UserIF;
import com.fenmetia.tm.server.aggregate.AggregateTaskUda;

import java.lang.reflect.InvocationTargetException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Isolation;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.support.TransactionSynchronization;
import org.springframework.transaction.support.TransactionSynchronizationManager;

/**
 * Spring service bean. Spring's default scope gives one shared instance, so its synchronized
 * blocks serialize concurrent task updates within the JVM.
 */
@Service
public class UpdateTaskImpl {

    private static final Logger logger = LoggerFactory.getLogger(UpdateTaskImpl.class);

    /**
     * Connection source for the write block in updateTask, which turns off auto-commit and commits
     * or rolls back explicitly.
     */
    @Autowired
    private DataSource tmDB;
    @Autowired
    private DBUtil dbUtil;
    @Autowired
    private TaskDaoIF TaskDao;
    @Autowired
    private TopicDaoIF TopicDao;
    @Autowired
    private ModLogDaoIF ModLogDao;
    @Autowired
    private ProjectDaoIF ProjectDao;
    @Autowired
    private WorkItemDaoIF workItemDao;

    @Autowired
    private SPProjIF spProjIF;
    @Autowired
    private TaskIF taskIF;
    @Autowired
    private TopicIF topicIF;
    @Autowired
    private ExternalWorkflowIF externalWorkflowIF;
    @Autowired
    private TaskFlowIF taskFlowIF;
    @Autowired
    private GanttIF ganttIF;
    @Autowired
    private UserIF userIF = null;
    @Autowired
    private ObjIF objIF;
    @Autowired
    private UdaIF udaIF;
    @Autowired
    private TriggerIF triggerIF;
    @Autowired
    private StatisticsIF statisticsIF;
    @Autowired
    private SearchIF searchIF;
    @Autowired
    private ProjectIF projectIF;
    /**
     * Global trigger switch read from the TriggerEnabled property. postProcess fires triggers only
     * when this equals "Y", ignoring case, and the project also enables triggers; any other text
     * disables them.
     */
    @Value("${TriggerEnabled}")
    private String triggerEnabled = "N";

    PostProcessArguments postProcessArguments;

    /**
     * update task
     *
     * @param byWorker
     * must pass false when the method is called by the PM to update the task after checking the permission of the PM; and must pass true
     * when the method is called by an worker to update an assigned or self-created task after checking the permission of the worker
     * @param doAggregat when session is null, should pass false
     */
    @Transactional(isolation = Isolation.REPEATABLE_READ, propagation = Propagation.REQUIRED)
    public void updateTask(User user, Company company, Project project, TaskBase oldTask, FormSetting<FormBean> fs, boolean byWorker, boolean doAggregat,
        boolean startWebService)
        throws ValidationException, ServerException {
        // The steps run in this order: read inputs and derive the process keys, run every check
        // into ve and throw once, log the changes, write inside the synchronized block, optionally
        // reset the task flow, then register the after-commit post processing.
        // registerSynchronization needs active transaction synchronization, so this method must
        // run inside a Spring-managed transaction, here through the @Transactional proxy;
        // otherwise Spring throws IllegalStateException. uda_set defaults to 0, and most SP,
        // predecessor and aggregation logic below is limited to that set.
        int udaSet = fs.getInt("uda_set", 0);
        int sdaSet = fs.getInt("sda_set", 0);
        int companyKey = company.getCompanyKey();
        int taskObjKey = oldTask.getTaskObjKey();
        int projObjKey = oldTask.getProjObjKey();
        int oldParentObjKey = oldTask.getParentObjKey();
        ProjUda projUda = project.getProjUda();
        ProjSda projSda = project.getProjSda();
        ProjBia projBia = project.getProjBia();
        CtuResourceBundle rb = user.getResourceBundle();
        projBia.setResourceBundle(rb);
        ProjectBase proj = project.getProjBase();
        ProjAttribute attr = project.getProjAttribute();
        int taskKeyIndex = attr.getTaskKeyIndex(udaSet);
        boolean byPM = !byWorker;
        // Time management needs both company support and a gantt-enabled project. Only then can a
        // PM change the estimated weight in computeWeight.
        boolean isTimeMgtEnabled = company.isTimeMgtSupported() && proj.isGanttEnabled();
        //
        // process-------------------------------------------------
        //
        boolean executeProcess = false;
        int stateKey = 0;
        int oldProcessKey = 0;
        int processKey = 0;
        int pInstanceKey = 0;
        Integer sInstanceKey = 0;
        // Process handling is switched on when the form carries any one of these five keys.
        // Otherwise every process and state key is taken unchanged from the old task.
        executeProcess = fs.containsKey("state_key") || fs.containsKey("oldProcessKey") || fs.containsKey("process_key") || fs.containsKey(
            "pInstanceKey") || fs.containsKey("state_instance_key");
        // With executeProcess on, a missing state_key falls back to the task's current state, but
        // missing process or instance keys become 0. For example, a form holding only
        // process_key=7 gives stateKey equal to the old state, processKey 7, pInstanceKey 0 and
        // sInstanceKey 0.
        stateKey = executeProcess ? fs.getInt("state_key", oldTask.getStateKey()) : oldTask.getStateKey();
        oldProcessKey = executeProcess ? fs.getInt("oldProcessKey", 0) : oldTask.getProcessKey();
        processKey = executeProcess ? fs.getInt("process_key", 0) : oldTask.getProcessKey();
        pInstanceKey = executeProcess ? fs.getInt("pInstanceKey", 0) : oldTask.getProcessInstanceKey();
        sInstanceKey = executeProcess ? fs.getInt("state_instance_key", 0) : oldTask.getStateInstanceKey();

        // Every check below adds to this one exception, so the user sees all problems together. It
        // is thrown once, after the predecessor check.
        ValidationException ve = new ValidationException();
        //
        // only support uda set 0 SP tasks
        //
        if (proj.isSPProject() && isUdaSet0Task(udaSet)) {
            spProjIF.validationSPTaskFund(user, project, fs, "", ve);
        }
        //
        // desc -----------------------------------------------------
        //
        String desc = oldTask.getTaskDesc();
        boolean isAppendDesc = false;
        // isAppendDesc is recomputed on the next line directly from the form. It is true only when
        // append_task_desc has non-blank text, and that local flag, not the argument passed here,
        // drives the change log.
        desc = computeTaskDesc(user, company, fs, byWorker, desc, isAppendDesc);
        isAppendDesc = fs.containsKey("append_task_desc") && fs.getValue("append_task_desc").trim().length() > 0;
        //
        // parent ---------------------------------------------
        //
        int newParentObjKey = oldParentObjKey;
        // Only a PM can move the task; a parent_obj_key sent by a worker is ignored.
        if (fs.containsKey("parent_obj_key") && byPM) {
            newParentObjKey = fs.getInt("parent_obj_key", oldParentObjKey);
        }
        //
        // archived ----------------------------------------------
        //
        String isArchivedFlag = oldTask.getIsArchivedFlag();
        if (byPM) {
            // Only a PM can archive or unarchive. The form value is normalized to a yes/no flag,
            // with the stored flag as the fallback.
            isArchivedFlag = CtuUtil.normalizeYesNo(fs.getValue("is_archived_flag"), oldTask.getIsArchivedFlag());
        }
        StringBuilder log = new StringBuilder();
        // When an API user id is present, log entries are attributed to create_by_user_key instead
        // of the session user (see computeUserKey).
        int userKey = computeUserKey(user, fs);
        //
        // external_workflow_process_id
        //
        validateExternalWorkflowProcess(fs, ve);
        //
        // check state instance
        //
        if (executeProcess) {
            //
            // user change the process dropdown and clear the state field
            //
            if (oldProcessKey != -999 && oldProcessKey != processKey && stateKey == 0) {
                pInstanceKey = 0;
                stateKey = sInstanceKey;
                sInstanceKey = 0;
            }

            //
            // check ownership when user change owner
            //
            if (sInstanceKey > 0) {
                StateInstance newStateInstance = taskFlowIF.loadStateInstance(companyKey, sInstanceKey);
                if (newStateInstance == null) {
                    pInstanceKey = 0;
                    stateKey = sInstanceKey;
                    sInstanceKey = 0;
                    com.fenmetia.tm.data.Process process = taskFlowIF.loadProcess(companyKey, processKey);
                    TaskUtil.validateOwner(process, stateKey, null, fs, rb, ve);
                } else {
                    ProcessInstance processInstance = taskFlowIF.loadProcessInstance(companyKey, pInstanceKey);
                    TaskUtil.validateOwner(processInstance, sInstanceKey, null, fs, rb, ve);
                }
            } else {
                // No state instance but a chosen state: the owner is validated against the process
                // definition.
                if (stateKey > 0) {
                    com.fenmetia.tm.data.Process process = taskFlowIF.loadProcess(companyKey, processKey);
                    TaskUtil.validateOwner(process, stateKey, null, fs, rb, ve);
                }

            }

            // If the form left the process or instance blank while the task already sits in a
            // state instance, the task's current process and instance keys are kept.
            if (processKey == 0 && oldTask.getStateInstanceKey() != 0) {
                processKey = oldTask.getProcessKey();
            }

            if (pInstanceKey == 0 && oldTask.getStateInstanceKey() != 0) {
                pInstanceKey = oldTask.getProcessInstanceKey();
            }

        }

        // For example, taskKeyIndex 10002 gives sdaIndex 2 and udaIndex 10002. The calls ask for
        // 20 SDA and 40 UDA values. These fill sdaValues[0..19] and udaValues[0..39], which
        // TaskDao.updateTask reads position by position, so the arrays must be at least that long.
        int sdaIndex = taskKeyIndex - 10000;
        int udaIndex = taskKeyIndex;
        String[] sdaValues = projSda.processSdaInputValues(oldTask, 20, 0, sdaIndex, projSda.getSdaOrder(udaSet), fs, ve, byWorker, rb);
        String[] udaValues = projUda.processUdaInputValues(oldTask, 40, 0, udaIndex, projUda.getTaskUdaOrder(udaSet), fs, ve, byWorker);
        //
        // check duplicate task
        //
        List taskObjKeyList = new ArrayList<Integer>();
        taskObjKeyList.add(taskObjKey);
        taskIF.validateTaskUnique(companyKey, fs, project, taskObjKeyList, udaSet, udaValues, sdaValues, false, rb, ve);
        //
        // workload or normal weight
        //
        String fsName = "";
        String biaName = "";
        int weight = 0;
        // absWeight comes from the form when present, otherwise from the stored task.
        int absWeight = fs.getInt("abs_weight", oldTask.getAbsWeight());
        String isMilestoneFlag = oldTask.getIsMilestoneFlag();
        // 1014 - 1000 = 14 selects the form field name from the AppConstants table, and the same
        // reference number looks up the display label in the project BIA. computeWeight and the
        // weight change log both use these two values.
        int biaRefNo = 1014;
        fsName = AppConstants.getDefaultTaskBiaFormSettingName[biaRefNo - 1000];
        biaName = projBia.getBiaName(biaRefNo);
        weight = computeWeight(oldTask, fs, byWorker, isTimeMgtEnabled, ve, fsName, biaName);
        //
        // 2-tier validation
        //
        if (!proj.isNonSPTwoTier()) {
            //
            // check gantt per-completion in period when gantt is enabled
            //
            ganttIF.validateTaskScheduleAndPercentCompletionThenReturnPercentCompletionInPeriod(user, company, project, fs, ve, log, oldTask);
            isMilestoneFlag = fs.getValue("is_milestone_flag", oldTask.getIsMilestoneFlag()).trim().toUpperCase();
            if (!(isMilestoneFlag.equals("Y") || isMilestoneFlag.equals("N"))) {
                isMilestoneFlag = "N";
            }
        }
        //
        // access list -----------------------------------
        //
        String accessList = oldTask.getAccessList();
        String userGroupAccessList = oldTask.getUserGroupAccessList();
        String subTeamAccessList = oldTask.getSubTeamAccessList();
        String orgAccessList = oldTask.getOrgAccessList();
        // The four access lists are recomputed only when the project checks task access and the
        // form carries one of the access fields. Otherwise all four stay as stored.
        if (proj.checkTaskAccess() && (fs.containsKey("access_list_all") || fs.containsKey("access_list"))) {
            accessList = taskIF.computeAccessList(project, fs, ve, company);
            userGroupAccessList = taskIF.computeUserGroupAccessList(project, fs, ve, company);
            subTeamAccessList = taskIF.computeSubteamAccessList(project, fs, ve, company);
            orgAccessList = taskIF.computeOrgAccessList(project, fs);
        }
        //
        // compute predecessors
        //
        List predecessors = new ArrayList<>();
        // Predecessors are parsed only for inline edits of uda set 0 tasks in non-SP two-tier
        // projects. Each returned map that carries an "error" entry becomes a validation message.
        if (proj.isNonSPTwoTier() && udaSet == 0 && fs.getBool("isInline")) {
            predecessors = computePredecessors(user, company, project, fs, taskObjKey, rb, proj);
        }
        for (Map predecessorMap : (List<Map>) predecessors) {
            if (predecessorMap.containsKey("error")) {
                ve.addMessage((String) predecessorMap.get("error"));
            }
        }
        // This is the last validation point. This method has written nothing yet, so throwing here
        // leaves the task row untouched.
        if (ve.hasMessage()) {
            throw ve;
        }
        //
        // record log
        //
        int taskOwnerKey = computeTaskOwnerKey(oldTask, fs);
        User taskOwner = userIF.getUserByUserKey(company, taskOwnerKey);
        // reset taskflow
        if (fs.getValue("resetTaskFlow").equalsIgnoreCase("Y")) {
            StringBuilder resetLog = new StringBuilder();
            LogUtil.addLogMsg(resetLog, rb.getString("wm.label.task_reset_taskflow"));
            ModLogDao.createModLog(companyKey, taskObjKey, userKey, resetLog.toString());
        }
        // The change log is assembled into log, which may already hold entries added by the gantt
        // validation above. It is stored in the write block only if it is non-empty.
        generateLogMessage(company, project, oldTask, fs, byWorker, oldParentObjKey, taskOwner, rb, desc, sdaValues, udaValues, isAppendDesc,
            newParentObjKey, isArchivedFlag, biaName, fsName, pInstanceKey, sInstanceKey, log);
        taskIF.makeTaskAccessChangeLog(project, rb, oldTask, accessList, userGroupAccessList, subTeamAccessList, orgAccessList, log);
        //
        //  determine if the task is going from valid to archived or vice versa
        //
        boolean isFromValidToArchived = !oldTask.isSelfArchived() && isArchivedFlag.equalsIgnoreCase("Y");

        boolean isFromArchivedToValid = oldTask.isSelfArchived() && !isArchivedFlag.equalsIgnoreCase("Y");

        //
        // archive sp budget of sp task and all its descendant sp tasks and subprojects
        //
        if (proj.isSPProject() && isUdaSet0Task(udaSet) && isFromValidToArchived) {
            spProjIF.archiveSpBudgetsByTask(company, user, proj.getProjObjKey(), proj.getVersion(), taskObjKey);
            spProjIF.archiveSpSubprojsByTask(proj.getProjObjKey(), proj.getVersion(), taskObjKey);
        }
        //
        // update this task
        //
        String hasTaskFlag = oldTask.getHasTaskFlag();
        String containSubTaskFlag = oldTask.getContainSubTaskFlag();
        // changesParent can only be true for a PM edit. The old parent's type is read now; the new
        // parent's type is looked up inside the block only when the parent actually changes.
        boolean changesParent = (newParentObjKey != oldParentObjKey);
        int oldParentObjType = objIF.getObjType(companyKey, oldParentObjKey);
        int newParentObjType = oldParentObjType;
        Connection conn = null;
        // Serializes this write against other updates through the same bean, and against the
        // refresh in computeProjPerformance, which locks the same monitor.
        synchronized (this) {
            try {
                conn = tmDB.getConnection();
                // With auto-commit off, the commit or rollback below decides the work done on
                // conn, including updateSpTaskAdditionalAttrByFs and
                // resetHasTaskAndContainsTaskFlag, which receive it.
                conn.setAutoCommit(false);
                int percentageEstMethod = oldTask.getPercentageEstMethod();
                // A change of archive flag in either direction marks the project as needing
                // scheduling.
                if (!oldTask.getIsArchivedFlag().equalsIgnoreCase(isArchivedFlag)) {
                    ProjectDao.setProjectNeedToScheduled(oldTask.getProjObjKey());
                }
                // An empty description is stored as a single space. Each of the 20 SDA and 40 UDA
                // values goes to its own positional argument, so this order must match
                // TaskDao.updateTask exactly.
                TaskDao.updateTask(taskObjKey, companyKey, newParentObjKey, processKey, oldTask.getProcessInstanceKey(), oldTask.getStateKey(),
                    oldTask.getStateInstanceKey(), taskOwnerKey, isArchivedFlag, desc.equals("") ? " " : desc, accessList, userGroupAccessList,
                    subTeamAccessList, orgAccessList, udaSet, sdaSet, percentageEstMethod, weight, absWeight, sdaValues[0], sdaValues[1],
                    sdaValues[2], sdaValues[3], sdaValues[4], sdaValues[5], sdaValues[6], sdaValues[7], sdaValues[8], sdaValues[9], sdaValues[10],
                    sdaValues[11], sdaValues[12], sdaValues[13], sdaValues[14], sdaValues[15], sdaValues[16], sdaValues[17], sdaValues[18],
                    sdaValues[19], udaValues[0], udaValues[1], udaValues[2], udaValues[3], udaValues[4], udaValues[5], udaValues[6], udaValues[7],
                    udaValues[8], udaValues[9], udaValues[10], udaValues[11], udaValues[12], udaValues[13], udaValues[14], udaValues[15],
                    udaValues[16], udaValues[17], udaValues[18], udaValues[19], udaValues[20], udaValues[21], udaValues[22], udaValues[23],
                    udaValues[24], udaValues[25], udaValues[26], udaValues[27], udaValues[28], udaValues[29], udaValues[30], udaValues[31],
                    udaValues[32], udaValues[33], udaValues[34], udaValues[35], udaValues[36], udaValues[37], udaValues[38], udaValues[39],
                    udaIF.makeMultipleSelectionString(fs.getValue("knowledges")), isMilestoneFlag, hasTaskFlag, oldTask.getIsOnCPFlag(),
                    oldTask.getLockedColumnsRefNumbers(), containSubTaskFlag);
                String projManagementType = ProjectDao.getProjectManagementType(companyKey, projObjKey);
                // In hybrid projects the task's work items follow its archive flag: "Y" marks them
                // all archived, any other flag marks them all not archived.
                if (projManagementType.equals("hybrid")) {
                    workItemDao.setAllWorkItemsArchived(companyKey, taskObjKey, "Y".equals(isArchivedFlag));
                }

                if (proj.isSPProject() && isUdaSet0Task(udaSet)) {
                    spProjIF.updateSpTaskAdditionalAttrByFs(conn, company, user, fs, newParentObjKey, taskObjKey, proj.getVersion(), hasTaskFlag,
                        containSubTaskFlag, isArchivedFlag, accessList, userGroupAccessList, subTeamAccessList);
                }

                if (log.length() > 0) {
                    ModLogDao.createModLog(companyKey, taskObjKey, userKey, log.toString());
                }
                // The project's task count is adjusted from the new flag ("Y") and the old
                // archived state.
                taskIF.updateTaskCount(company.getCompanyKey(), oldTask.getProjObjKey(), isArchivedFlag.equals("Y"), oldTask.isArchived(), false);
                // On a move, the old parent's flags are recomputed with its old type. The new
                // parent, which is the unchanged parent when there is no move, is always
                // rechecked, because the task's archive state may have changed what counts under
                // it.
                if (changesParent) {
                    newParentObjType = objIF.getObjType(companyKey, newParentObjKey);
                    resetHasTaskAndContainsTaskFlag(udaSet, companyKey, projObjKey, oldParentObjKey, oldParentObjType, conn);

                }
                resetHasTaskAndContainsTaskFlag(udaSet, companyKey, projObjKey, newParentObjKey, newParentObjType, conn);
                // Any exception in the block rolls back conn, is logged and is rethrown as
                // ServerException. The caller's transaction then fails and the afterCommit
                // callback is never registered.
                conn.commit();
            } catch (Exception e) {
                dbUtil.rollbackQuietly(conn);
                logger.warn("update task failed", e);
                throw new ServerException(e);
            } finally {
                dbUtil.closeQuietly(conn);
            }
            // The inline schedule update with the parsed predecessors runs after the connection is
            // closed, but still under the lock.
            if (proj.isNonSPTwoTier() && udaSet == 0) {
                if (proj.isGanttEnabled() && fs.getBool("isInline")) {
                    taskIF.updateTaskSchedule(fs, company, userKey, projObjKey, oldTask, predecessors);
                }
            }
        }

        // The reset runs after the write. The process and state keys are then reloaded from the
        // stored task, so the post processing uses the reset values. A failure is only logged, and
        // the update stays in place.
        if (fs.getValue("resetTaskFlow").equalsIgnoreCase("Y")) {
            try {
                logger.info("reset task process and state: {}", oldTask.getTaskObjKey());
                StateInstance stateInstance = taskFlowIF.loadStateInstance(companyKey, oldTask.getStateInstanceKey());
                taskFlowIF.resetTaskFlow(company, user.getUserKey(), project, oldTask, stateInstance);
                TaskBase tb = taskIF.getTaskBase(companyKey, taskObjKey);
                processKey = tb.getProcessKey();
                pInstanceKey = tb.getProcessInstanceKey();
                stateKey = tb.getStateKey();
                sInstanceKey = tb.getStateInstanceKey();
            } catch (Exception e) {
                logger.error("fail to reset taskflow: ", e);
            }
        }
        // Effectively final copies, so the anonymous callback can capture the current values.
        boolean finalExecuteProcess = executeProcess;
        int finalStateKey = stateKey;
        int finalOldProcessKey = oldProcessKey;
        int finalProcessKey = processKey;
        int finalPInstanceKey = pInstanceKey;
        Integer finalSInstanceKey = sInstanceKey;
        int finalNewParentObjKey = newParentObjKey;
        //
        // run the post processing once the transaction has been committed
        //
        TransactionSynchronizationManager.registerSynchronization(new TransactionSynchronization() {
            @Override
            public void afterCommit() {
                PostProcessArguments postProcessArguments = new PostProcessArguments(user, company, project, oldTask, fs, doAggregat, udaSet, companyKey, taskObjKey,
                    projObjKey, oldParentObjKey, projUda, proj, finalExecuteProcess, finalStateKey, finalOldProcessKey, finalProcessKey,
                    finalPInstanceKey, finalSInstanceKey, ve, finalNewParentObjKey, udaValues, taskOwnerKey, taskOwner, isFromValidToArchived,
                    isFromArchivedToValid, changesParent, startWebService);
                try {
                    new PostProcessThread(postProcessArguments).process();
                } catch (ValidationException e) {
                    logger.warn("post process of task validation fails", e);
                }
            }
        });
    }

    /**
     * Builds the current two-tier gantt tree to map display numbers to task keys, then decodes the
     * form field "predecessors_<taskObjKey>", for example "predecessors_123" for task 123.
     * updateTask reads any map with an "error" key as a validation message and passes the whole
     * list to updateTaskSchedule.
     */
    private List<Map<String, Object>> computePredecessors(User user, Company company, Project project, FormSetting<?> fs, int taskObjKey,
        CtuResourceBundle rb, ProjectBase proj) throws ServerException {
        //
        // initialize necessary parameters
        //
        ScheduleDraft scheduleDraft = ganttIF.computeCurrentScheduleDraft(company, proj);
        HashMap numberToTaskKeyMap = new HashMap<>();
        HashMap taskKeyToNumberMap = new HashMap<>();
        HashMap taskKeyToTaskBaseMap = new HashMap<>();
        HashMap projectGanttInfo = new HashMap<>();
        List unauthorizedObjKeyList = new ArrayList<>();
        // The maps and the list start empty and are filled by this call. Only numberToTaskKeyMap
        // and taskKeyToTaskBaseMap are passed on to the decoder.
        ganttIF.show2TiersCompleteTreeList(company, project, user, numberToTaskKeyMap, taskKeyToNumberMap, taskKeyToTaskBaseMap, projectGanttInfo,
            scheduleDraft, unauthorizedObjKeyList);
        //
        // decode ganttPredecessors
        //
        String predecessorValue = fs.getValue("predecessors_" + taskObjKey);
        return ganttIF.decodeGanttPredecessors(rb, taskObjKey, predecessorValue, numberToTaskKeyMap, taskKeyToTaskBaseMap);

    }

    @Transactional(rollbackFor = Throwable.class)
    private void postProcess(PostProcessArguments postProcessArguments)
        throws ValidationException, ServerException, IllegalAccessException, InstantiationException, InvocationTargetException, NoSuchMethodException {
        // Local copies, because both keys are replaced below by the results of
        // createProcessInstance and the instance map.
        Integer sInstanceKey = postProcessArguments.sInstanceKey;
        int pInstanceKey = postProcessArguments.pInstanceKey;

        // The percent-completion refresh is skipped for non-SP two-tier projects, matching the
        // gantt validation condition in updateTask.
        if (!postProcessArguments.proj.isNonSPTwoTier()) {
            User user = postProcessArguments.user;
            Company company = postProcessArguments.company;
            Project project = postProcessArguments.project;
            TaskBase oldTask = postProcessArguments.oldTask;
            FormSetting fs = postProcessArguments.fs;
            int oldParentObjKey = postProcessArguments.oldParentObjKey;
            ValidationException ve = postProcessArguments.ve;
            int newParentObjKey = postProcessArguments.newParentObjKey;
            boolean isFromValidToArchived = postProcessArguments.isFromValidToArchived;
            boolean isFromArchivedToValid = postProcessArguments.isFromArchivedToValid;
            boolean changesParent = postProcessArguments.changesParent;
            refreshPercentCompletionInPeriod(user, company, project, oldTask, fs, oldParentObjKey, ve, newParentObjKey, isFromValidToArchived,
                isFromArchivedToValid, changesParent);
        }

        User user = postProcessArguments.user;
        Company company = postProcessArguments.company;
        Project project = postProcessArguments.project;
        TaskBase oldTask = postProcessArguments.oldTask;
        FormSetting fs = postProcessArguments.fs;
        boolean doAggregat = postProcessArguments.doAggregat;
        int udaSet = postProcessArguments.udaSet;
        ProjUda projUda = postProcessArguments.projUda;
        ProjectBase proj = postProcessArguments.proj;
        int newParentObjKey = postProcessArguments.newParentObjKey;
        String[] udaValues = postProcessArguments.udaValues;
        boolean isFromValidToArchived = postProcessArguments.isFromValidToArchived;
        boolean isFromArchivedToValid = postProcessArguments.isFromArchivedToValid;
        doAggregation(user, company, project, oldTask, fs, doAggregat, udaSet, projUda, proj, newParentObjKey, udaValues, isFromValidToArchived,
            isFromArchivedToValid);

        // The task is reloaded after the commit, so UDA calculation, the name comparison, process
        // actions, triggers and indexing all see the stored values rather than the form.
        TaskBase newTaskBase = taskIF.getTaskBase(postProcessArguments.companyKey, postProcessArguments.taskObjKey);
        udaIF.doCalculationByTask(postProcessArguments.company, postProcessArguments.user, postProcessArguments.project, newTaskBase);

        //
        // process
        //
        if (!postProcessArguments.oldTask.getName().equals(newTaskBase.getName())) {
            taskFlowIF
                .updateToDoSummary(postProcessArguments.projObjKey, postProcessArguments.taskObjKey, newTaskBase.getName());
        }

        // When createProcessInstance creates instances it fills instanceMap, which maps a state
        // key to its new state instance key. sInstanceKey is then looked up by the chosen
        // stateKey, or set to 0 when that state has no entry. An empty map keeps the incoming
        // sInstanceKey.
        Map instanceMap = new HashMap<>();
        pInstanceKey = createProcessInstance(postProcessArguments.user, postProcessArguments.company, postProcessArguments.project,
            postProcessArguments.oldTask, postProcessArguments.udaSet, postProcessArguments.taskObjKey, postProcessArguments.executeProcess,
            postProcessArguments.stateKey, postProcessArguments.oldProcessKey, postProcessArguments.processKey, pInstanceKey, sInstanceKey,
            postProcessArguments.taskOwnerKey, postProcessArguments.taskOwner, instanceMap);

        if (!instanceMap.isEmpty()) {
            sInstanceKey = (Integer) instanceMap.get(postProcessArguments.stateKey);
            if (sInstanceKey == null) {
                sInstanceKey = 0;
            }
        }
        taskFlowIF.executeProcessAction(postProcessArguments.fs, postProcessArguments.company, postProcessArguments.user, postProcessArguments.project,
            newTaskBase, null, pInstanceKey, sInstanceKey);

        // runWebService is updateTask's startWebService argument; triggers also need both switches
        // described on triggerEnabled.
        if (postProcessArguments.runWebService) {
            //
            // pass through triggers
            //
            if (this.triggerEnabled.equalsIgnoreCase("Y") && postProcessArguments.proj.isTriggerEnabled()) {
                logger.info("running webservice for task");
                triggerIF.passTriggers(newTaskBase, postProcessArguments.oldTask, postProcessArguments.companyKey, postProcessArguments.project,
                    postProcessArguments.user);
            }
        }
        //
        // compute project performance
        //
        if (postProcessArguments.project.getProjBase().isGanttEnabled() && isUdaSet0Task(postProcessArguments.udaSet)) {
            computeProjPerformance(postProcessArguments.company, postProcessArguments.project, postProcessArguments.companyKey,
                postProcessArguments.taskObjKey, postProcessArguments.projObjKey, postProcessArguments.isFromValidToArchived,
                postProcessArguments.isFromArchivedToValid);
        }

        updateLuceneIndex(postProcessArguments.company, newTaskBase);

        //
        // remove cached parent objects
        //
        if (isUdaSet0Task(postProcessArguments.udaSet)) {
            removeCachedParents(postProcessArguments.companyKey, postProcessArguments.oldParentObjKey, postProcessArguments.newParentObjKey);
            objIF.removeCachedObject(postProcessArguments.company.getCompanyKey(), postProcessArguments.project.getProjObjKey());
        }
    }

    @Transactional
    private void updateLuceneIndex(Company company, TaskBase newTaskBase) {
        // The created date falls back to today if converting the stored timestamp into the company
        // time zone fails. The modified date is always today. Both go to the index as YYYYMMDD
        // strings, with the task name as the summary.
        CtuDate _cDate = new CtuDate();
        try {
            _cDate = new CtuDate(newTaskBase.getCreatedAt(), company.getTimeZone());
        } catch (Exception e) {
            _cDate.setToToday();
        }
        CtuDate _mDate = new CtuDate();
        _mDate.setToToday();

        newTaskBase.setLuceneSummary(newTaskBase.getName());

        // update lucene index
        searchIF.createSearchIndex(company, 3, newTaskBase, _cDate.getYYYYMMDD(), _mDate.getYYYYMMDD());
    }

    @Transactional
    private void computeProjPerformance(Company company, Project project, int companyKey, int taskObjKey, int projObjKey,
        boolean isFromValidToArchived, boolean isFromArchivedToValid) throws ServerException {
        //
        // update task_trace to statistics
        //
        Optional taskTrace = statisticsIF.getTaskTrace(companyKey, projObjKey, taskObjKey);
        if (isFromValidToArchived) {
            statisticsIF.deleteTaskStatistic(taskObjKey);
        } else if (isFromArchivedToValid) {
            if (taskTrace.isPresent()) {
                statisticsIF.updateTaskTraceToStatistics(company, project.getProjBase(), (TaskTrace) taskTrace.get(), true);
            }
        } else {
            if (taskTrace.isPresent()) {
                statisticsIF.updateTaskTraceToStatistics(company, project.getProjBase(), (TaskTrace) taskTrace.get(), false);
            }
        }
        //
        // compute performance
        //
        List updateTaskList = new ArrayList<>();
        updateTaskList.add(taskObjKey);
        // ---------------------------------------------------------------------
        // START synchronized using this class instance as main mutex
        // ---------------------------------------------------------------------
        synchronized (this) {
            ProjPerformance.refreshProj(company, project, false, updateTaskList);
        }
        // ---------------------------------------------------------------------
        // END synchronized using this class instance as main mutex
        // ---------------------------------------------------------------------
    }

    private boolean isUdaSet0Task(int udaSet) {
        return udaSet == 0;
    }

    /**
     * The old parent is always evicted; the new one only when it differs, so the same key is not
     * evicted twice.
     */
    private void removeCachedParents(int companyKey, int oldParentObjKey, int newParentObjKey) {
        objIF.removeCachedObject(companyKey, oldParentObjKey);
        if (newParentObjKey != oldParentObjKey) {
            objIF.removeCachedObject(companyKey, newParentObjKey);
        }
    }

    @Transactional
    private void doAggregation(User user, Company company, Project project, TaskBase oldTask, FormSetting<?> fs, boolean doAggregat, int udaSet,
        ProjUda projUda, ProjectBase proj, int newParentObjKey, String[] udaValues, boolean isFromValidToArchived, boolean isFromArchivedToValid)
        throws ServerException, ValidationException {
        // Aggregation needs a three-tier project and either an archive transition or a UDA change
        // reported by updateTaskHasUpdateUda. The || short-circuits, so the UDA comparison is
        // skipped on a transition. doAggregat and uda set 0 are also required. The new parent is
        // loaded as a topic and passed to the aggregator.
        boolean needToAggregate = proj.isThreeTier() && (isFromValidToArchived || isFromArchivedToValid || projUda
            .updateTaskHasUpdateUda(true, oldTask, 40, 0, projUda.getTaskUdaOrder(udaSet), udaValues, user.getResourceBundle()));
        if (doAggregat && needToAggregate && isUdaSet0Task(udaSet)) {
            Object aggregattObj = topicIF.getTopicBase(company.getCompanyKey(), newParentObjKey);
            AggregateTaskUda agTaskUda = new AggregateTaskUda();
            agTaskUda.updateAggregatedUdaOfParentObject(project, user, company, oldTask, fs, aggregattObj, "p_update_task", 0);
        }
    }

    @Transactional
    private int createProcessInstance(User user, Company company, Project project, TaskBase oldTask, int udaSet, int taskObjKey,
        boolean executeProcess, int stateKey, int oldProcessKey, int processKey, int pInstanceKey, Integer sInstanceKey, int taskOwnerKey,
        User taskOwner, Map<Integer, Integer> instanceMap) throws ServerException, ValidationException {
        // The first branch handles a form-driven process change where task flow is on, a process
        // is chosen and no state instance exists; instances are created only if a state was
        // chosen. Otherwise, if task flow is on, an owner change with no state instance recreates
        // instances for the process. For example, owner 4 changed to 9, processKey 0 and
        // oldProcessKey 6 give resetProcessKey 6. The returned key becomes pInstanceKey, and the
        // incoming key is returned unchanged when nothing is created.
        if (executeProcess && processInstanceNotExists(project, udaSet, processKey, sInstanceKey)) {
            //
            //user choose a process on task edit page
            //
            if (stateKey > 0) {
                com.fenmetia.tm.data.Process process = taskFlowIF.loadProcess(company.getCompanyKey(), processKey);
                pInstanceKey = taskFlowIF
                    .createAllProcessInstanceObjByProcess(company, process, taskObjKey, 3, taskOwner, instanceMap, user.getUserKey(),
                        project.getProjObjKey());
            }
        } else if (project.getProjBase().isTaskFlowEnabled(udaSet)) {
            //
            //Change task owner and user does not change the taskflow. Taskflow is already in place, but its been tied to a new owner.
            //
            if (taskOwnerKey != oldTask.getTaskOwnerKey() && sInstanceKey == 0 && project.getProjBase().isTaskFlowEnabled(udaSet) && (
                oldProcessKey > 0 || processKey > 0)) {
                //Its possible to have a oldProcessKey but not a processKey, since user can clear the process
                int resetProcessKey = 0;
                if (processKey > 0) {
                    resetProcessKey = processKey;
                } else if (oldProcessKey > 0) {
                    resetProcessKey = oldProcessKey;
                }

                com.fenmetia.tm.data.Process process = taskFlowIF.loadProcess(company.getCompanyKey(), resetProcessKey);
                pInstanceKey = taskFlowIF
                    .createAllProcessInstanceObjByProcess(company, process, taskObjKey, 3, taskOwner, instanceMap, user.getUserKey(),
                        project.getProjObjKey());
            }
        }
        return pInstanceKey;
    }

    /**
     * True only when task flow is enabled for the set, a process is chosen and no state instance
     * exists yet. sInstanceKey is unboxed here, so it must not be null.
     */
    private boolean processInstanceNotExists(Project project, int udaSet, int processKey, Integer sInstanceKey) {
        return project.getProjBase().isTaskFlowEnabled(udaSet) && processKey != 0 && sInstanceKey == 0;
    }

    @Transactional
    private void resetHasTaskAndContainsTaskFlag(int udaSet, int companyKey, int projObjKey, int parentObjKey, int parentObjType, Connection conn)
        throws SQLException {
        // The has-task flag uses the count of all tasks under the parent. The container marking
        // applies only to uda set 0 parents of type 3, and it uses countActiveTaskByParent. For
        // example, if that returns 0 while countTaskByParent returns 2, hasTask is true yet the
        // parent is marked with markTaskAsTaskContainer.
        boolean hasTask = TaskDao.countTaskByParent(projObjKey, parentObjKey, udaSet) > 0;
        taskIF.updateHasTaskFlag(companyKey, parentObjKey, parentObjType, udaSet, hasTask);
        if (isUdaSet0Task(udaSet)) {
            if (parentObjType == 3) {
                if (TaskDao.countActiveTaskByParent(projObjKey, parentObjKey, udaSet) > 0) {
                    TaskDao.markTaskAsSubTaskContainer(parentObjKey);
                } else {
                    TaskDao.markTaskAsTaskContainer(parentObjKey);
                }
            }
        }
    }

    private int computeWeight(TaskBase oldTask, FormSetting<?> fs, boolean byWorker, boolean isTimeMgtEnabled, ValidationException ve,
        String fsName, String biaName) {
        // if user does not have permission to update estimated hours, remove estimated
        // hours from the form setting and
        // set it to the old value
        if (!byWorker && isTimeMgtEnabled && fs.containsKey(fsName)) {
            fs.put(fsName, fs.getValue(fsName).trim());
            if (BasicValidation.validatePositiveInteger(fs, fsName, biaName, false, true, ve, true, "msg.validation.no_value",
                "msg.validation.value_must_be_positive", "msg.validation.value_must_be_int")) {
                fs.put(fsName, "" + fs.getInt(fsName, oldTask.getNormalWeight()));
            }
        } else {
            fs.put(fsName, "" + oldTask.getNormalWeight());
        }
        int weight = fs.getInt(fsName, oldTask.getNormalWeight());
        return weight;
    }

    @Transactional
    private void generateTaskOwnerChangeLog(Company company, TaskBase oldTask, CtuResourceBundle rb, StringBuilder log, User taskOwner)
        throws ServerException {
        // If the previous owner cannot be loaded, or the new owner is null, an empty name is
        // logged in its place.
        User u1 = userIF.getUserByUserKey(company, oldTask.getTaskOwnerKey());
        LogUtil.makeChangeLog(log, rb.getString("wm.label.task_owner"), u1 == null ? "" : u1.getDisplayName(),
            taskOwner == null ? "" : taskOwner.getDisplayName(), rb, true);
    }

    private int computeTaskOwnerKey(TaskBase oldTask, FormSetting<?> fs) {
        // An unparsable task_owner_key gives 0; a missing key keeps the current owner.
        int task_owner_key = oldTask.getTaskOwnerKey();
        if (fs.containsKey("task_owner_key")) {
            task_owner_key = fs.getInt("task_owner_key", 0);
        }
        return task_owner_key;
    }

    private void validateExternalWorkflowProcess(FormSetting<?> fs, ValidationException ve) throws ServerException {
        // Only a non-blank id is checked. An unknown id marks the field and adds a message, while
        // a blank id skips the lookup entirely.
        String external_workflow_process_id = fs.getValue("external_workflow_process_id", "");
        if (external_workflow_process_id.trim().length() > 0) {
            if (externalWorkflowIF.getExternalWorkflowProcess(external_workflow_process_id) == null) {
                fs.markLabel("external_workflow_process_id");
                ve.addMessage("msg.validation.invalid_external_workflow_process_id");
            }
        }
    }

    @Transactional
    private void generateLogMessage(Company company, Project project, TaskBase oldTask, FormSetting<?> fs, boolean byWorker, int oldParentObjKey,
        User taskOwner, CtuResourceBundle rb, String desc, String[] sdaValues, String[] udaValues, boolean isAppendDesc, int newParentObjKey,
        String isArchivedFlag, String biaName, String fsName, int pInstanceKey, Integer sInstanceKey, StringBuilder log) throws ServerException {
        // API edits open the log with a "label:id" line naming the actual modifying user.
        if (!fs.getValue("api_user_id").isEmpty()) {
            log.append(rb.getString("wm.label.doc_actual_modified_by") + ":" + fs.getValue("api_user_id"));
            log.append('\n');
        }

        // A worker can only append, so only an append is logged. A PM additionally gets
        // description, parent and archive-flag changes logged, and a description replacement is
        // logged only when nothing was appended.
        if (byWorker) {
            if (isAppendDesc) {
                LogUtil.addLogMsg(log, rb.getString("log.append_task_desc"));
            }
        } else {
            if (isAppendDesc) {
                LogUtil.addLogMsg(log, rb.getString("log.append_task_desc"));
            } else {
                LogUtil.makeChangeLog(log, rb.getString("wm.label.task_desc"), oldTask.getTaskDesc(), desc, rb, false);
            }

            if (oldParentObjKey != newParentObjKey) {
                LogUtil.makeChangeLog(log, rb.getString("wm.label.select_topic"), project.getParentName(oldParentObjKey),
                    project.getParentName(newParentObjKey), rb, true);
            }
            LogUtil.makeChangeLog(log, rb.getString("wm.label.is_archived"), oldTask.getIsArchivedFlag(), isArchivedFlag, rb, true);
        }
        // SDA and UDA changes are logged for both workers and PMs.
        project.getProjSda().generateSDAChangeLog(log, oldTask, 20, 0, project.getProjSda().getSdaOrder(oldTask.getUdaSet()), sdaValues, rb,
            project.getProjTeam());
        project.getProjUda().generateUDAChangeLog(log, oldTask, 40, 0, project.getProjUda().getTaskUdaOrder(oldTask.getUdaSet()), udaValues, rb,
            project.getProjTeam());

        // An owner change is logged only when a new owner user was loaded and differs from the
        // stored owner key.
        if (taskOwner != null && taskOwner.getUserKey() != oldTask.getTaskOwnerKey()) {
            generateTaskOwnerChangeLog(company, oldTask, rb, log, taskOwner);
        }
        // Compares the stored normal weight with the field value left by computeWeight, so a reset
        // field logs no change.
        if (!(project.getProjBase().isNonSPTwoTier())) {
            LogUtil.makeChangeLog(log, biaName, "" + oldTask.getNormalWeight(), fs.getValue(fsName), rb, true);
        }

        String extraLogs = null;
        String replyFieldValue = fs.getValue("process_reply");
        if (replyFieldValue != null && replyFieldValue.length() > 0) {
            extraLogs = String.format("%s: %s", rb.getString("wm.label.process.reply"), replyFieldValue);
        }
        // The process_reply text is logged here only when pInstanceKey or sInstanceKey is not
        // positive. For example, instance keys 4 and 0 with reply "ok" add a "label: ok" line,
        // while 4 and 9 add nothing here.
        if (pInstanceKey > 0 && sInstanceKey > 0) {

        } else if (extraLogs != null) {
            LogUtil.addLogMsg(log, extraLogs);
        }
    }

    private int computeUserKey(User user, FormSetting<?> fs) {
        int userKey = user.getUserKey();
        if (!fs.getValue("api_user_id").isEmpty()) {
            // API edits attribute the change to create_by_user_key, or to 100 when that field is
            // missing or unparsable.
            userKey = fs.getInt("create_by_user_key", 100);
        }
        return userKey;
    }

    private String computeTaskDesc(User user, Company company, FormSetting<?> fs, boolean byWorker, String desc, boolean isAppendDesc) {
        // A non-blank append adds a stamped entry formatted in the company locale and time zone.
        // For example, old text "Old" with append " Done " gives "Old\n\n[D] N:\nDone", where D is
        // the date and N the display name; a blank old text gives "[D] N:\nDone". With no append
        // key, a PM's task_desc replaces the text and a worker's is ignored. A blank append leaves
        // it unchanged.
        if (fs.containsKey("append_task_desc")) {
            String appendDesc = fs.getValue("append_task_desc").trim();
            if (appendDesc.length() > 0) {
                String date = CtuUtil.formatDateTime(new Date(), company.getHttpLanguage().getLocale(), company.getTimeZone());
                String line = "\n\n";
                if (desc == null || desc.trim().length() == 0) {
                    line = "";
                    desc = "";
                }
                String userDisplayName = user.getDisplayName();
                desc = desc + line + "[" + date + "] " + userDisplayName + ":\n" + appendDesc;
                isAppendDesc = true;
            }
        } else {
            if (!byWorker && fs.containsKey("task_desc")) {
                desc = fs.getValue("task_desc");
            }
        }
        return desc;
    }

    @Transactional
    private void refreshPercentCompletionInPeriod(User user, Company company, Project project, TaskBase oldTask, FormSetting<?> fs,
        int oldParentObjKey, ValidationException ve, int newParentObjKey, boolean isFromValidToArchived, boolean isFromArchivedToValid,
        boolean changesParent) throws ValidationException, ServerException {
        // The call applies the schedule from the form and returns whether percent completion
        // changed. That result, a move or an archive transition triggers the refresh of the old
        // parent.
        boolean changesPercentCompletionInPeriod = ganttIF.updateTaskScheduleAndPercentCompletion(user, company, project, oldTask, fs, ve, null);

        if (changesPercentCompletionInPeriod || changesParent || isFromValidToArchived || isFromArchivedToValid) {
            // The refresh scope follows the parent: project level when the parent is the project
            // itself, topic level in three-tier projects, otherwise the parent task.
            if (oldParentObjKey == project.getProjObjKey()) {
                ganttIF.refreshPercentCompletionInPeriod4Project(company, project.getProjBase());
            } else {
                if (project.getProjBase().isThreeTier()) {
                    ganttIF.refreshPercentCompletionInPeriod4Topic(company, project.getProjBase(), oldParentObjKey);
                } else {
                    ganttIF.refreshPercentCompletionInPeriod4Task(company, project.getProjBase(), oldParentObjKey);
                }
            }
        }

        // The new parent is refreshed only when the task moved, using the same scope rule.
        if (changesParent) {
            if (newParentObjKey == project.getProjObjKey()) {
                ganttIF.refreshPercentCompletionInPeriod4Project(company, project.getProjBase());
            } else {
                if (project.getProjBase().isThreeTier()) {
                    ganttIF.refreshPercentCompletionInPeriod4Topic(company, project.getProjBase(), newParentObjKey);
                } else {
                    ganttIF.refreshPercentCompletionInPeriod4Task(company, project.getProjBase(), newParentObjKey);
                }
            }
        }
    }

    /**
     * Starts no thread: process() runs postProcess synchronously on the caller, here the
     * afterCommit callback. ValidationException is rethrown; any other exception is logged with
     * the task key and swallowed.
     */
    class PostProcessThread {

        private UpdateTaskImpl.PostProcessArguments postProcessArguments;

        public PostProcessThread(UpdateTaskImpl.PostProcessArguments postProcessArguments) {
            this.postProcessArguments = postProcessArguments;
        }

        public void process() throws ValidationException {
            try {
                UpdateTaskImpl.this.postProcess(postProcessArguments);
            } catch (ValidationException ve){
                throw ve;
            } catch (Exception ex) {
                UpdateTaskImpl.logger.warn(String.format("post process of task(%s) fails ! ", postProcessArguments.taskObjKey), ex);
            }
        }
    }

    /**
     * Snapshot of values computed in updateTask, handed to post processing. Process and state keys
     * are taken after the optional task-flow reset, so they reflect the reset.
     */
    class PostProcessArguments {

        public User user;
        public Company company;
        public Project project;
        public TaskBase oldTask;
        public FormSetting<?> fs;
        public boolean doAggregat;
        public int udaSet;
        public int companyKey;
        public int taskObjKey;
        public int projObjKey;
        public int oldParentObjKey;
        public ProjUda projUda;
        public ProjectBase proj;
        public boolean executeProcess;
        public int stateKey;
        public int oldProcessKey;
        public int processKey;
        /**
         * Starting process keys for post processing; both may be replaced once
         * createProcessInstance runs.
         */
        public int pInstanceKey;
        /**
         * Unboxed in comparisons in createProcessInstance, so it must not be null.
         */
        public Integer sInstanceKey;
        /**
         * The same exception object updateTask used for validation. It carries no messages here,
         * because updateTask throws it whenever it has any; the gantt steps in post processing may
         * add new ones.
         */
        public ValidationException ve;
        public int newParentObjKey;
        public String[] udaValues;
        public int taskOwnerKey;
        public User taskOwner;
        public boolean isFromValidToArchived;
        public boolean isFromArchivedToValid;
        public boolean changesParent;
        /**
         * Set from updateTask's startWebService argument; trigger passing is additionally gated by
         * the property and project switches.
         */
        public boolean runWebService;

        public PostProcessArguments(User user, Company company, Project project, TaskBase oldTask, FormSetting<?> fs, boolean doAggregat,
            int udaSet, int companyKey, int taskObjKey, int projObjKey, int oldParentObjKey, ProjUda projUda, ProjectBase proj,
            boolean executeProcess, int stateKey, int oldProcessKey, int processKey, int pInstanceKey, Integer sInstanceKey, ValidationException ve,
            int newParentObjKey, String[] udaValues, int taskOwnerKey, User taskOwner, boolean isFromValidToArchived, boolean isFromArchivedToValid,
            boolean changesParent, boolean runWebService) {
            this.user = user;
            this.company = company;
            this.project = project;
            this.oldTask = oldTask;
            this.fs = fs;
            this.doAggregat = doAggregat;
            this.udaSet = udaSet;
            this.companyKey = companyKey;
            this.taskObjKey = taskObjKey;
            this.projObjKey = projObjKey;
            this.oldParentObjKey = oldParentObjKey;
            this.projUda = projUda;
            this.proj = proj;
            this.executeProcess = executeProcess;
            this.stateKey = stateKey;
            this.oldProcessKey = oldProcessKey;
            this.processKey = processKey;
            this.pInstanceKey = pInstanceKey;
            this.sInstanceKey = sInstanceKey;
            this.ve = ve;
            this.newParentObjKey = newParentObjKey;
            this.udaValues = udaValues;
            this.taskOwnerKey = taskOwnerKey;
            this.taskOwner = taskOwner;
            this.isFromValidToArchived = isFromValidToArchived;
            this.isFromArchivedToValid = isFromArchivedToValid;
            this.changesParent = changesParent;
            this.runWebService = runWebService;
        }

    }
}
