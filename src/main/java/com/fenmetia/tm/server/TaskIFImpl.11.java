/*
 * Exposes task operations for one service bean: direct pass-throughs to the task DAO, methods that
 * wrap their work in TransRetryAspect or AnnotationTransactionAspect closures, a recursive walk
 * that gathers leaf tasks, and a task move that routes on udaSet. Wrapped calls share one shape:
 * box the arguments, build a JoinPoint from a static part field, and pass a closure holding the
 * receiver, the arguments and that JoinPoint to the aspect. The static *_aroundBody methods hold
 * the bodies those closures run. After a task move, the project cache is cleared, and for udaSet 0
 * the SP data and resource usage are refreshed.
 */
package com.fenmetia.tm.server;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.spring.transRetry.TransRetryAspect;
import com.fenmetia.tm.app.Application;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.TaskDaoIF;
import com.fenmetia.tm.server.aggregate.AggregateSPBia;
import com.fenmetia.tm.server.resource.TopDownResourceUsageLauncher;
import java.sql.Connection;
import java.util.List;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.aspectj.AbstractTransactionAspect;
import org.springframework.transaction.aspectj.AnnotationTransactionAspect;
import org.springframework.transaction.support.TransactionSynchronization;
import org.springframework.transaction.support.TransactionSynchronizationManager;

@Service
public class TaskIFImpl implements TaskIF {
    /**
     * Static, so the anonymous TransactionSynchronization in startTaskMovedTriggers logs to the
     * same logger as the instance methods.
     */
    static final Logger _cat = LoggerFactory.getLogger(TaskIFImpl.class);

    /**
     * Read only inside afterCommit, as an application-wide switch that must also be on before
     * triggers run.
     */
    @Autowired
    Application _app = null;
    @Autowired
    private TaskDaoIF TaskDao;
    @Autowired
    private ObjIF objIF;
    @Autowired
    private ProjectIF projectIF;
    /**
     * marsIssueMoveTask calls moveTask and moveOtherUdaSetTasks through this injected TaskIF
     * rather than on this, so those calls go through whatever the injected bean is, not a direct
     * self-call.
     */
    @Autowired
    private TaskIF taskIF;
    @Autowired
    TriggerIF triggerIF;
    @Autowired
    private MarsIF marsIF;
    @Autowired
    private WorkItemIF workItemIF;
    @Autowired
    private SPProjIF _spProjIF;
    /**
     * Each static part is passed to Factory.makeJP, or to the transaction aspect, to describe one
     * call site; the numeric suffixes pair them with the methods below.
     */
    private static JoinPoint.StaticPart ajc$tjp_0;
    private static JoinPoint.StaticPart ajc$tjp_3;
    private static JoinPoint.StaticPart ajc$tjp_4;
    private static JoinPoint.StaticPart ajc$tjp_94;
    private static JoinPoint.StaticPart ajc$tjp_95;
    private static JoinPoint.StaticPart ajc$tjp_96;
    private static JoinPoint.StaticPart ajc$tjp_97;

    @Override
    public void updatePunchOutRecord(int companyKey, int projObjKey, int taskObjKey, String timeOut, String ipOut) {
        // Logs only the keys and punch-out values; companyKey is not logged and is not passed to
        // the DAO.
        _cat.info("updatePunchOutRecord?" + projObjKey + ", " + taskObjKey + " ," + timeOut + ", " + ipOut);
        TaskDao.updateTaskPunchOutTimeAndIP(projObjKey, taskObjKey, timeOut, ipOut);
    }

    @Override
    public int getTaskObjKeyByCreatedAt(int projObjKey, String date, int udaSet, int createdBy) {
        return TaskDao.getTaskObjKeyByCreatedAt(projObjKey, date, udaSet, createdBy);
    }

    @Override
    public int getTaskObjKeyOfAttendanceRecord(int projObjKey, int userKey, String attendDate) {
        _cat.info("getTaskObjKeyOfAttendanceRecord");
        return TaskDao.getTaskObjKeyOfAttendanceRecord(projObjKey, userKey, attendDate);
    }


    @Override
    public void updateTaskAttendanceRecordFlag(int projObjKey, int taskObjKey, String isArchivedFlag) {
        _cat.info("updateTaskAttendanceRecordFlag");
        TaskDao.updateTaskAttendanceRecordFlag(projObjKey, taskObjKey, isArchivedFlag);
    }

    @Override
    public String getPwRecord(int projObjKey, int taskObjKey) {
        _cat.info("getPwRecord");
        return TaskDao.getPwRecord(projObjKey, taskObjKey);
    }

    @Override
    public String getCwRecord(int projObjKey, int taskObjKey) {
        _cat.info("getCwRecord");
        return TaskDao.getCwRecord(projObjKey, taskObjKey);
    }

    @Override
    public String getTaskObjKeyIsArchivedFlag(int projObjkey, int taskObjKey) {
        _cat.info("getTaskObjKeyIsArchivedFlag");
        // The flag comes back as the DAO's string, unchanged; no conversion to boolean happens
        // here.
        return TaskDao.getTaskObjKeyIsArchivedFlag(projObjkey, taskObjKey);
    }

    @Override
    public List<Integer> getArchivedTaskObjKeyInProject(int projObjKey) {
        _cat.info("getArchivedTaskObjKeyInProject");
        return TaskDao.getArchivedTaskObjKeyInProject(projObjKey);
    }


    /**
     * Update Task base, should aware that there will not any side effects, such as refreshSchedule, etc. Only update TaskBase.
     */
    @Override
    @Transactional
    public void updateTaskWithoutSideEffect(TaskBase task) {
        try {
            // the method body runs inside the retry aspect through its closure
            JoinPoint point = Factory.makeJP(ajc$tjp_94, this, this, task);
            // The aspect receives the closure rather than the task, so it decides when, and how
            // often, the body behind TaskIFImpl$AjcClosure289 runs.
            TransRetryAspect aspect = TransRetryAspect.aspectOf();
            aspect.annoteAboveMethod(new TaskIFImpl$AjcClosure289(new Object[]{this, task, point})
                    .linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable$) {
            // Any Throwable, checked or not, from the aspect or the body leaves through rethrow$,
            // so the method declares no checked exceptions.
            throw rethrow$(throwable$);
        }
    }

    @Override
    @Transactional
    public void updateScheduleActivity(int comKey, int projObjKey, int taskObjKey, int draftKey,
                                       String isMilestoneFlag, int startDate, int finishDate, int duration, float sp) {
        try {
            // These boxed values feed only the JoinPoint; the closure below gets a second boxed
            // copy with this in front and the JoinPoint at the end.
            Object[] args = new Object[]{
                    Conversions.intObject(comKey),
                    Conversions.intObject(projObjKey),
                    Conversions.intObject(taskObjKey),
                    Conversions.intObject(draftKey),
                    isMilestoneFlag,
                    Conversions.intObject(startDate),
                    Conversions.intObject(finishDate),
                    Conversions.intObject(duration),
                    Conversions.floatObject(sp)};
            JoinPoint point = Factory.makeJP(ajc$tjp_95, this, this, args);
            TransRetryAspect aspect = TransRetryAspect.aspectOf();
            // Closure argument order is receiver, the nine parameters in declaration order, then
            // the JoinPoint; it must stay in step with how TaskIFImpl$AjcClosure293 unpacks it.
            aspect.annoteAboveMethod(new TaskIFImpl$AjcClosure293(new Object[]{
                    this,
                    Conversions.intObject(comKey),
                    Conversions.intObject(projObjKey),
                    Conversions.intObject(taskObjKey),
                    Conversions.intObject(draftKey),
                    isMilestoneFlag,
                    Conversions.intObject(startDate),
                    Conversions.intObject(finishDate),
                    Conversions.intObject(duration),
                    Conversions.floatObject(sp),
                    point}).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable$) {
            throw rethrow$(throwable$);
        }
    }

    @Override
    public void loadTasksByParentRecursively(int comKey, int parentObKey, List<TaskBase> children) {
        try {
            // Each call loads the direct children of parentObKey and adds results only at leaves,
            // so the walk is depth-first and children ends up holding leaf tasks, not parents.
            List<TaskBase> tasks = loadTasksByParent(parentObKey);
            // A null or empty child list marks parentObKey as a leaf. Example: 10 has children 11
            // and 12, and 11 has child 13; starting at 10, the list gains 13, then 12.
            if (tasks == null || tasks.isEmpty()) {
                // Skips the load when a task with this key is already in children, so calling
                // again with the same list adds no duplicates; children must be non-null and
                // mutable.
                if (children.stream().noneMatch(t -> t.getTaskObjKey() == parentObKey)) {
                    // leaf task: getTaskBase(comKey, parentObKey) called through the retry aspect
                    JoinPoint point = Factory.makeJP(ajc$tjp_96, this, this, Conversions.intObject(comKey),
                            Conversions.intObject(parentObKey));
                    TransRetryAspect aspect = TransRetryAspect.aspectOf();
                    // The closure gets this twice, as receiver and as the target of getTaskBase,
                    // and the aspect's result is cast to TaskBase. That can be null, because
                    // getTaskBase_aroundBody0 maps an empty result to null.
                    children.add((TaskBase) aspect.annoteAboveMethod(new TaskIFImpl$AjcClosure295(new Object[]{
                            this, this, Conversions.intObject(comKey), Conversions.intObject(parentObKey), point})
                            .linkClosureAndJoinPoint(4112)));
                }
            } else {
                // Recursion depth equals the depth of the task tree under the starting key.
                tasks.forEach(task -> this.loadTasksByParentRecursively(comKey, task.getTaskObjKey(), children));
            }
        } catch (Throwable throwable$) {
            throw rethrow$(throwable$);
        }
    }

    @Override
    @Transactional
    public void updateTaskBaseMilestoneData(int comKey, int projObjKey, int taskObjKey) {
        try {
            // Same boxing pattern as updateScheduleActivity: one array for the JoinPoint, and a
            // second in the closure with this first and the JoinPoint last.
            Object[] args = new Object[]{
                    Conversions.intObject(comKey),
                    Conversions.intObject(projObjKey),
                    Conversions.intObject(taskObjKey)};
            JoinPoint point = Factory.makeJP(ajc$tjp_97, this, this, args);
            TransRetryAspect aspect = TransRetryAspect.aspectOf();
            aspect.annoteAboveMethod(new TaskIFImpl$AjcClosure299(new Object[]{
                    this,
                    Conversions.intObject(comKey),
                    Conversions.intObject(projObjKey),
                    Conversions.intObject(taskObjKey),
                    point}).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable$) {
            throw rethrow$(throwable$);
        }
    }

    @Override
    public void marsIssueMoveTask(Company comp, User user, ProjectPath pp, FormSetting fs, int udaSet, Project proj) throws ValidationException, ServerException {
        // Exactly one mover runs: 0 goes to taskIF.moveTask, 103 to marsIF.moveIssue, 112 to
        // workItemIF.moveWorkItem, and any other value to moveOtherUdaSetTasks with the udaSet
        // passed on.
        if (udaSet == 0) {
            taskIF.moveTask(user, comp, pp, fs);
        } else if (udaSet == 103) {
            marsIF.moveIssue(comp, user, proj, fs);
        } else if (udaSet == 112) {
            workItemIF.moveWorkItem(comp, proj, fs);
        } else {
            taskIF.moveOtherUdaSetTasks(user, comp, pp, udaSet, fs);
        }
        // Runs after every branch, so the next project read reloads what the move changed.
        projectIF.removeCachedProject(comp.getCompanyKey(), proj.getProjObjKey());
        // SP follow-up applies only to plain tasks (udaSet 0) in SP projects; moves of 103, 112 or
        // other sets skip it even in an SP project.
        if (pp.isSPProject() && udaSet == 0) {
            _spProjIF.moveSpTaskAndUpdateParentArchived(comp, fs, proj.getProjObjKey(), pp.getProjVersion());
            // Aggregation is built from pp's project key and version. The SP move above and the
            // object cache eviction below use proj's key, so pp and proj are expected to name the
            // same project.
            AggregateSPBia agSpBia = new AggregateSPBia(comp.getCompanyKey(), pp.getProjObjKey(), pp.getProjVersion());
            agSpBia.aggregatedBiasAndCleanParentAfterUpdate(fs);
            // Evicted after aggregation, so later reads see the aggregated values rather than a
            // cached object.
            objIF.removeCachedObject(comp.getCompanyKey(), proj.getProjObjKey());
        }
        // Needs three conditions: udaSet 0, the company's RM module, and resource usage enabled on
        // the project base.
        if (udaSet == 0 && comp.hasRMModule()) {
            if (proj.getProjBase().isProjResourceEnabled()) {
                TopDownResourceUsageLauncher launcher = new TopDownResourceUsageLauncher(comp, proj);
                launcher.topDownCloneResourceUsageToNewSubTask();
            }
        }
    }

    /**
     * Defers trigger evaluation for a moved task until the current transaction commits; a rollback
     * means the triggers never run.
     */
    private void startTaskMovedTriggers(int companyKey, User user, Project proj, TaskBase newTask, TaskBase oldTask) {
        // TransactionSynchronizationManager requires synchronization to be active on this thread,
        // so this must run inside a Spring-managed transaction.
        TransactionSynchronizationManager.registerSynchronization(new TransactionSynchronization() {
            @Override
            public void afterCommit() {
                try {
                    // proj may be null and is checked first; both the project's flag and the
                    // application flag must be on.
                    if (proj != null && proj.getProjBase().isTriggerEnabled() && _app.isTriggerEnabled()) {
                        _cat.debug("task triggers load");
                        triggerIF.passTriggers(newTask, oldTask, companyKey, proj, user);
                    }
                } catch (Exception e) {
                    // The commit has already happened, so a trigger failure is only logged and
                    // cannot roll back the move.
                    _cat.error("fail to passTrigger", e);
                    // do not block below operations
                }
            }
        });
    }

    /**
     * Body of getTaskBase: loads by task key then company key (the DAO's argument order) and turns
     * EmptyResultDataAccessException into a null return instead of an error.
     */
    static final TaskBase getTaskBase_aroundBody0(TaskIFImpl ajc$this, int comKey, int taskObjKey, JoinPoint point) {
        TaskBase task;
        try {
            task = ajc$this.TaskDao.loadTask(taskObjKey, comKey);
        } catch (EmptyResultDataAccessException e) {
            task = null;
        }

        return task;
    }

    static final TaskBase getTaskBase_aroundBody2(TaskIFImpl ajc$this, int comKey, int taskObjKey, JoinPoint point) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] args = new Object[]{ajc$this, Conversions.intObject(comKey), Conversions.intObject(taskObjKey), point};
        return (TaskBase) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(ajc$this, new TaskIFImpl$AjcClosure1(args), ajc$tjp_0);
    }

    /**
     * ajc$that is the target and ajc$this the caller, so this body, and the others below that take
     * both, calls the public method on the target.
     */
    static final TaskBase getTaskBase_aroundBody4(TaskIFImpl ajc$this, TaskIFImpl ajc$that, int comKey, int taskObjKey, JoinPoint point) {
        return ajc$that.getTaskBase(comKey, taskObjKey);
    }

    static final TaskBase getTaskBase_aroundBody6(TaskIFImpl ajc$this, TaskIFImpl ajc$that, int comKey, int taskObjKey, JoinPoint point) {
        return ajc$that.getTaskBase(comKey, taskObjKey);
    }

    /**
     * Body of the 13-argument createTask; the Connection, the two extra flags and the
     * ValidationException collector are passed through unchanged.
     */
    static final int createTask_aroundBody8(
            TaskIFImpl ajc$this, TaskIFImpl ajc$that,
            Connection conn, User user, Company comp,
            Project proj, int parentObjKey, int planTypeGroup,
            int areaSdaSet, int taskSdaSet, FormSetting formSetting,
            boolean visibilityOnlyByManager, boolean isNewWorkPharse,
            boolean isMovedTask, ValidationException ve,
            JoinPoint point) {
        // The int result is returned unboxed; only a thrown Throwable goes through rethrow$.
        try {
            return ajc$that.createTask(conn, user, comp, proj, parentObjKey,
                    planTypeGroup, areaSdaSet, taskSdaSet, formSetting, visibilityOnlyByManager, isNewWorkPharse, isMovedTask, ve);
        } catch (Throwable throwable$) {
            throw rethrow$(throwable$);
        }
    }

    /**
     * Body of the shorter createTask overload: it forwards to the full overload through
     * TransRetryAspect, and its int result is read back with Conversions.intValue.
     */
    static final int createTask_aroundBody10(TaskIFImpl ajc$this,
                                             User user, Company comp,
                                             Project proj, int parentObjKey,
                                             int parentType, int udaSet,
                                             int sdaSet, FormSetting fs,
                                             boolean byWorker,
                                             ValidationException ve,
                                             JoinPoint point) {
        // Argument order follows createTask_aroundBody8: parentType fills planTypeGroup, udaSet
        // fills areaSdaSet, sdaSet fills taskSdaSet, byWorker fills visibilityOnlyByManager. The
        // JoinPoint gets the same values without the two receivers.
        try {
            // delegates to createTask with no connection, false and true for the two extra flags
            return Conversions.intValue(TransRetryAspect.aspectOf().
                    annoteAboveMethod(new TaskIFImpl$AjcClosure9(new Object[]{
                            ajc$this,
                            ajc$this,
                            null,
                            user,
                            comp,
                            proj,
                            Conversions.intObject(parentObjKey),
                            Conversions.intObject(parentType),
                            Conversions.intObject(udaSet),
                            Conversions.intObject(sdaSet),
                            fs,
                            Conversions.booleanObject(byWorker),
                            Conversions.booleanObject(false),
                            Conversions.booleanObject(true),
                            ve, Factory.makeJP(ajc$tjp_3,
                            ajc$this, ajc$this, new Object[]{
                                    null,
                                    user,
                                    comp,
                                    proj,
                                    Conversions.intObject(parentObjKey),
                                    Conversions.intObject(parentType),
                                    Conversions.intObject(udaSet),
                                    Conversions.intObject(sdaSet),
                                    fs,
                                    Conversions.booleanObject(byWorker),
                                    Conversions.booleanObject(false),
                                    Conversions.booleanObject(true),
                                    ve
                            })
                    }
                    ).linkClosureAndJoinPoint(4112)));
        } catch (Throwable throwable$) {
            throw rethrow$(throwable$);
        }
    }

    /**
     * Runs the 10-argument createTask inside the transaction aspect's around advice with static
     * part ajc$tjp_4, then unboxes the Integer it returns.
     */
    static final int createTask_aroundBody12(
            TaskIFImpl ajc$this, User user, Company comp,
            Project proj, int parentObjKey, int planTypeGroup,
            int areaSdaSet, int taskSdaSet, FormSetting formSetting,
            boolean visibilityOnlyByManager, ValidationException ve,
            JoinPoint point) {
        // The args array puts the receiver first and the JoinPoint last, matching this body's own
        // parameter order, for TaskIFImpl$AjcClosure11.
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] args = new Object[]{ajc$this, user, comp, proj, Conversions.intObject(parentObjKey),
                Conversions.intObject(planTypeGroup), Conversions.intObject(areaSdaSet), Conversions.intObject(taskSdaSet),
                formSetting, Conversions.booleanObject(visibilityOnlyByManager), ve, point};
        return Conversions.intValue(
                aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(
                        ajc$this, new TaskIFImpl$AjcClosure11(args), ajc$tjp_4));
    }

    /**
     * Body that forwards updateTaskCount on the target; the three flags keep their order.
     */
    static final void updateTaskCount_aroundBody14(
            TaskIFImpl ajc$this, TaskIFImpl ajc$that,
            int companyKey, int projObjKey,
            boolean setArch, boolean isArch,
            boolean isNewTask, JoinPoint point) {
        try {
            ajc$that.updateTaskCount(companyKey, projObjKey, setArch, isArch, isNewTask);
        } catch (Throwable throwable$) {
            throw rethrow$(throwable$);
        }
    }

    /**
     * Body that forwards updateHasTaskFlag without a try block, so only unchecked exceptions can
     * pass through.
     */
    static final void updateHasTaskFlag_aroundBody16(TaskIFImpl ajc$this, TaskIFImpl ajc$that, int companyKey, int objKey, int objType, int udaSet, boolean hasTask, JoinPoint point) {
        ajc$that.updateHasTaskFlag(companyKey, objKey, objType, udaSet, hasTask);
    }

    /**
     * Body that forwards updateContainsTaskFlag; it takes only the object key, with no company
     * key.
     */
    static final void updateContainsTaskFlag_aroundBody18(
            TaskIFImpl ajc$this, TaskIFImpl ajc$that,
            int objKey, boolean containsTask, JoinPoint point) {
        ajc$that.updateContainsTaskFlag(objKey, containsTask);
    }

    /**
     * Same forwarding as updateHasTaskFlag_aroundBody16, for a second call site.
     */
    static final void updateHasTaskFlag_aroundBody20(TaskIFImpl ajc$this, TaskIFImpl ajc$that, int companyKey, int objKey, int objType, int udaSet, boolean hasTask, JoinPoint point) {
        ajc$that.updateHasTaskFlag(companyKey, objKey, objType, udaSet, hasTask);
    }

    /**
     * getTaskBase forwarder for another call site; the result can be null when the task is not
     * found.
     */
    static final TaskBase getTaskBase_aroundBody22(TaskIFImpl ajc$this, TaskIFImpl ajc$that, int comKey,
                                                   int taskObjKey, JoinPoint point) {
        return ajc$that.getTaskBase(comKey, taskObjKey);
    }

    /**
     * Last getTaskBase forwarder, identical in effect to the one above.
     */
    static final TaskBase getTaskBase_aroundBody24(TaskIFImpl ajc$this, TaskIFImpl ajc$that, int comKey,
                                                   int taskObjKey, JoinPoint point) {
        return ajc$that.getTaskBase(comKey, taskObjKey);
    }
}
