package com.fenmetia.tm.server;
import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.spring.transRetry.TransRetryAspect;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.LogUtil;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.StateInstance;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.TaskConstraint;
import com.fenmetia.tm.data.TaskTrace;
import com.fenmetia.tm.data.dao.ModLogDaoIF;
import com.fenmetia.tm.data.dao.ProjectDaoIF;
import com.fenmetia.tm.data.dao.TaskDaoIF;
import com.fenmetia.tm.data.statistics.projPerformance.ProjPerformance;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.slf4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.aspectj.AbstractTransactionAspect;
import org.springframework.transaction.aspectj.AnnotationTransactionAspect;

@Service
public class TaskIFImpl implements TaskIF {

    static final Logger _cat;
    @Autowired
    private ModLogDaoIF ModLogDao;
    @Autowired
    private ProjectDaoIF ProjectDao;
    @Autowired
    private TaskDaoIF TaskDao;
    @Autowired
    private GanttIF ganttIF;
    @Autowired
    private ObjIF objIF;
    @Autowired
    private ProjectIF projectIF;
    @Autowired
    private TaskFlowIF taskFlowIF;
    @Autowired
    private StatisticsIF statisticsIF;
    private static JoinPoint.StaticPart ajc$tjp_78;
    private static JoinPoint.StaticPart ajc$tjp_79;
    private static JoinPoint.StaticPart ajc$tjp_80;
    private static JoinPoint.StaticPart ajc$tjp_81;
    private static JoinPoint.StaticPart ajc$tjp_82;
    private static JoinPoint.StaticPart ajc$tjp_83;
    private static JoinPoint.StaticPart ajc$tjp_84;
    private static JoinPoint.StaticPart ajc$tjp_85;
    private static JoinPoint.StaticPart ajc$tjp_86;
    private static JoinPoint.StaticPart ajc$tjp_87;
    private static JoinPoint.StaticPart ajc$tjp_88;

    /**
     * Updates a task's schedule in one transaction. It applies the edits from the form, records
     * what changed, marks the project for rescheduling, refreshes statistics and can reset the
     * task flow.
     */
    static final void updateTaskSchedule_aroundBody248(TaskIFImpl taskIF, FormSetting fs, Company company,
            int userKey, int projObjKey, TaskBase task, List predecessors, JoinPoint point) {
        try {
            int taskObjKey = task.getTaskObjKey();
            int companyKey = company.getCompanyKey();
            CtuResourceBundle rb = company.getResourceBundle();
            StringBuilder log = new StringBuilder();

            // A task with active child tasks skips these four steps, so its dependencies and
            // constraint are never changed here. Only the step at the end of the block below runs
            // for every task.
            boolean isParentTask = task.hasActiveTask();
            if (!isParentTask) {
                // each step below runs through the transaction retry advice
                JoinPoint dependencyPoint = Factory.makeJP(ajc$tjp_78, taskIF, taskIF,
                        Conversions.intObject(taskObjKey), predecessors);
                TransRetryAspect dependencyRetry = TransRetryAspect.aspectOf();
                Object[] dependencyArgs = new Object[] {taskIF, taskIF, Conversions.intObject(taskObjKey),
                        predecessors, dependencyPoint};
                dependencyRetry.annoteAboveMethod(
                        new TaskIFImpl$AjcClosure239(dependencyArgs).linkClosureAndJoinPoint(4112));

                // This step and the next ones share the same log builder. Whatever they append is
                // written as one modification entry further down.
                JoinPoint constraintPoint = Factory.makeJP(ajc$tjp_79, taskIF, taskIF,
                        new Object[] {rb, fs, task, log});
                TransRetryAspect constraintRetry = TransRetryAspect.aspectOf();
                Object[] constraintArgs = new Object[] {taskIF, taskIF, rb, fs, task, log, constraintPoint};
                constraintRetry.annoteAboveMethod(
                        new TaskIFImpl$AjcClosure241(constraintArgs).linkClosureAndJoinPoint(4112));

                JoinPoint point80 = Factory.makeJP(ajc$tjp_80, taskIF, taskIF,
                        new Object[] {rb, fs, Conversions.intObject(companyKey), Conversions.intObject(projObjKey),
                                task, log});
                TransRetryAspect retry80 = TransRetryAspect.aspectOf();
                Object[] args80 = new Object[] {taskIF, taskIF, rb, fs, Conversions.intObject(companyKey),
                        Conversions.intObject(projObjKey), task, log, point80};
                retry80.annoteAboveMethod(new TaskIFImpl$AjcClosure243(args80).linkClosureAndJoinPoint(4112));

                JoinPoint point81 = Factory.makeJP(ajc$tjp_81, taskIF, taskIF,
                        new Object[] {rb, fs, Conversions.intObject(projObjKey), task, log});
                TransRetryAspect retry81 = TransRetryAspect.aspectOf();
                Object[] args81 = new Object[] {taskIF, taskIF, rb, fs, Conversions.intObject(projObjKey), task,
                        log, point81};
                retry81.annoteAboveMethod(new TaskIFImpl$AjcClosure245(args81).linkClosureAndJoinPoint(4112));
            }

            JoinPoint point82 = Factory.makeJP(ajc$tjp_82, taskIF, taskIF,
                    new Object[] {company, rb, fs, task, log});
            TransRetryAspect retry82 = TransRetryAspect.aspectOf();
            Object[] args82 = new Object[] {taskIF, taskIF, company, rb, fs, task, log, point82};
            retry82.annoteAboveMethod(new TaskIFImpl$AjcClosure247(args82).linkClosureAndJoinPoint(4112));

            // Any case of "y" counts. The reset is recorded as its own modification entry, ahead
            // of the field change entry.
            if (fs.getValue("resetTaskFlow").equalsIgnoreCase("Y")) {
                StringBuilder resetLog = new StringBuilder();
                LogUtil.addLogMsg(resetLog, rb.getString("wm.label.task_reset_taskflow"));
                taskIF.ModLogDao.createModLog(companyKey, taskObjKey, userKey, resetLog.toString());
            }

            // No entry is written when none of the steps recorded a change.
            if (log.length() > 0) {
                taskIF.ModLogDao.createModLog(companyKey, taskObjKey, userKey, log.toString());
            }

            taskIF.ProjectDao.setProjectNeedToScheduled(projObjKey);

            Project project = taskIF.projectIF.getProject(company, projObjKey);

            // The trace is looked up by the task's own project key, while the project passed on
            // comes from projObjKey.
            Optional<TaskTrace> taskTrace = taskIF.statisticsIF.getTaskTrace(company.getCompanyKey(), task.getProjObjKey(), taskObjKey);
            if (taskTrace.isPresent()) {
                taskIF.statisticsIF.updateTaskTraceToStatistics(company, project.getProjBase(), taskTrace.get(), false);
            }


            // The flow reset runs after the change log is written. A failure here is only logged,
            // so the statistics refresh and cache removal still run.
            if (fs.getValue("resetTaskFlow").equalsIgnoreCase("Y")) {
                try {
                    _cat.info("reset task process: {}", task.getTaskObjKey());
                    StateInstance stateInstance = taskIF.taskFlowIF.loadStateInstance(company.getCompanyKey(), task.getStateInstanceKey());
                    taskIF.taskFlowIF.resetTaskFlow(company, userKey, project, task, stateInstance);
                } catch (Exception e) {
                    _cat.error("fail to reset task process: ", e);
                }
            }


            // The performance refresh is limited to this single task.
            List updateTaskList = new ArrayList();
            updateTaskList.add(taskObjKey);
            ProjPerformance.refreshProj(company, project, false, updateTaskList);

            // The cache is cleared last, so later reads pick up everything written above.
            taskIF.projectIF.removeCachedObjectsOfProject(company, task.getProjObjKey());

        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    static final void updateTaskSchedule_aroundBody250(TaskIFImpl taskIF, FormSetting fs, Company company,
            int userKey, int projObjKey, TaskBase task, List predecessors, JoinPoint point) {
        // runs the schedule update inside the transaction advice
        AbstractTransactionAspect transaction = AnnotationTransactionAspect.aspectOf();
        Object[] args = new Object[] {taskIF, fs, company, Conversions.intObject(userKey),
                Conversions.intObject(projObjKey), task, predecessors, point};
        transaction.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(taskIF,
                new TaskIFImpl$AjcClosure249(args), ajc$tjp_83);
    }

    static final TaskBase getTaskBase_aroundBody252(TaskIFImpl taskIF, TaskIFImpl target, int companyKey,
            int taskObjKey, JoinPoint point) {
        return target.getTaskBase(companyKey, taskObjKey);
    }

    static final TaskBase getTaskBase_aroundBody254(TaskIFImpl taskIF, TaskIFImpl target, int companyKey,
            int taskObjKey, JoinPoint point) {
        return target.getTaskBase(companyKey, taskObjKey);
    }

    static final void doUpdateTaskSequences_aroundBody256(TaskIFImpl taskIF, Company company, Project project,
            FormSetting fs, ProjectPath projectPath, JoinPoint point) {
        try {
            int companyKey = company.getCompanyKey();
            int projObjKey = project.getProjObjKey();
            // Both sequence reads and both writes happen under the per-project lock, so two
            // reorders on the same project in this process cannot interleave and leave two tasks
            // with the same sequence number.
            synchronized (taskIF.getLockerByProject(projObjKey)) {
                List<Integer> taskKeyList = fs.getIntegers("taskKeyList");

                // Only the first two keys are used, and at least two must be present or the get
                // call throws. Example: if the first task has seqNo 3 and the second has 7, the
                // first ends up with 7 and the second with 3.
                int beforeTaskKey = taskKeyList.get(0);
                JoinPoint beforePoint = Factory.makeJP(ajc$tjp_84, taskIF, taskIF,
                        Conversions.intObject(companyKey), Conversions.intObject(beforeTaskKey));
                TransRetryAspect beforeRetry = TransRetryAspect.aspectOf();
                Object[] beforeArgs = new Object[] {taskIF, taskIF, Conversions.intObject(companyKey),
                        Conversions.intObject(beforeTaskKey), beforePoint};
                TaskBase beforeTaskBase = (TaskBase) beforeRetry.annoteAboveMethod(
                        new TaskIFImpl$AjcClosure253(beforeArgs).linkClosureAndJoinPoint(4112));
                int beforeSeqNo = beforeTaskBase.getSeqNo();

                int latterTaskKey = taskKeyList.get(1);
                JoinPoint latterPoint = Factory.makeJP(ajc$tjp_85, taskIF, taskIF,
                        Conversions.intObject(companyKey), Conversions.intObject(latterTaskKey));
                TransRetryAspect latterRetry = TransRetryAspect.aspectOf();
                Object[] latterArgs = new Object[] {taskIF, taskIF, Conversions.intObject(companyKey),
                        Conversions.intObject(latterTaskKey), latterPoint};
                TaskBase latterTaskBase = (TaskBase) latterRetry.annoteAboveMethod(
                        new TaskIFImpl$AjcClosure255(latterArgs).linkClosureAndJoinPoint(4112));
                int latterSeqNo = latterTaskBase.getSeqNo();

                // swap the sequence numbers of the two tasks
                taskIF.TaskDao.updateTaskSeqNo(projObjKey, taskKeyList.get(0), latterSeqNo);
                taskIF.TaskDao.updateTaskSeqNo(projObjKey, taskKeyList.get(1), beforeSeqNo);

                // The project entry is always dropped below; the path object is dropped only when
                // it is a different object from the project.
                if (projectPath.getObjKey() != projectPath.getProjObjKey()) { //cache clear
                    taskIF.objIF.removeCachedObject(companyKey, projectPath.getObjKey());
                }
                taskIF.objIF.removeCachedObject(companyKey, projObjKey);
            }
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    static final void doUpdateTaskSequences_aroundBody258(TaskIFImpl taskIF, Company company, Project project,
            FormSetting fs, ProjectPath projectPath, JoinPoint point) {
        // Runs the sequence swap, including the per-project lock, inside the transaction advice.
        AbstractTransactionAspect transaction = AnnotationTransactionAspect.aspectOf();
        Object[] args = new Object[] {taskIF, company, project, fs, projectPath, point};
        transaction.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(taskIF,
                new TaskIFImpl$AjcClosure257(args), ajc$tjp_86);
    }

    static final void updateTaskDependency_aroundBody260(TaskIFImpl taskIF, int taskObjKey, List predecessors,
            JoinPoint point) {
        taskIF.ganttIF.updateTaskDependency(taskObjKey, predecessors);
    }

    static final void updateTaskDependency_aroundBody262(TaskIFImpl taskIF, int taskObjKey, List predecessors,
            JoinPoint point) {
        // Runs the dependency update inside the transaction advice.
        AbstractTransactionAspect transaction = AnnotationTransactionAspect.aspectOf();
        Object[] args = new Object[] {taskIF, Conversions.intObject(taskObjKey), predecessors, point};
        transaction.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(taskIF,
                new TaskIFImpl$AjcClosure261(args), ajc$tjp_87);
    }

    static final void updateTaskConstraint_aroundBody264(TaskIFImpl taskIF, CtuResourceBundle rb, FormSetting fs,
            TaskBase task, StringBuilder log, JoinPoint point) {
        // Reading -1 means the form has no constraint type, and then nothing about the constraint
        // is updated or logged.
        int myGetInt = fs.getInt("constraint_type", -1);
        if (myGetInt > -1) {
            String constraintDate = fs.getValue("constraint_date");
            TaskConstraint tc = taskIF.ganttIF.getTaskConstraint(task.getTaskObjKey());
            // If the task has no stored constraint, any date entered is compared against this
            // default and so normally gets logged.
            CtuDate oldConstraintDay = new CtuDate();
            if (tc != null) {
                // A type of 0 is never logged as a change, but it is still written below.
                if (myGetInt > 0 && myGetInt != tc.getConstraintType()) {
                    LogUtil.makeChangeLog(log, rb.getString("wm.label.task.bia_1042"),
                            Integer.toString(tc.getConstraintType()), Integer.toString(myGetInt), rb, true);
                }

                oldConstraintDay = tc.getConstraintDay();
            }
            // A blank date is stored as 0 and produces no log entry.
            int consDate = 0;
            if (constraintDate.trim().length() > 0) {
                CtuDate consDuration = new CtuDate(constraintDate);
                if (!consDuration.equals(oldConstraintDay)) {
                    LogUtil.makeChangeLog(log, rb.getString("wm.label.task.bia_1043"), oldConstraintDay.toString(), consDuration.toString(), rb, true);
                }
                // The date is stored as a single yyyyMMdd integer.
                consDate = consDuration.getYYYYMMDD();
            }
            taskIF.ganttIF.updateTaskConstraint(task.getTaskObjKey(), myGetInt, consDate);
        }
    }

    static final void updateTaskConstraint_aroundBody266(TaskIFImpl taskIF, CtuResourceBundle rb, FormSetting fs,
            TaskBase task, StringBuilder log, JoinPoint point) {
        // Runs the constraint update inside the transaction advice. Changes it appends to the log
        // are written by the caller.
        AbstractTransactionAspect transaction = AnnotationTransactionAspect.aspectOf();
        Object[] args = new Object[] {taskIF, rb, fs, task, log, point};
        transaction.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(taskIF,
                new TaskIFImpl$AjcClosure265(args), ajc$tjp_88);
    }

}
