package com.fenmetia.tm.server;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.TopicBase;
import com.fenmetia.tm.data.dao.GanttDaoIF;
import java.util.List;
import java.util.Map;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.aspectj.AbstractTransactionAspect;
import org.springframework.transaction.aspectj.AnnotationTransactionAspect;

/**
 * Service that reads and writes Gantt settings through GanttDaoIF. Writes that go through the
 * *_aroundBody wrappers run inside a transaction managed by the Spring transaction aspect.
 */
@Service
public class GanttIFImpl implements GanttIF {

    @Autowired
    private GanttDaoIF GanttDao;
    @Autowired
    private ProjectIF projectIF;
    /**
     * Static join-point descriptions, one per wrapped method. The aspect reads the transaction
     * settings from the method each one describes, so each wrapper must pass its own part.
     */
    private static JoinPoint.StaticPart ajc$tjp_1;
    private static JoinPoint.StaticPart ajc$tjp_2;
    private static JoinPoint.StaticPart ajc$tjp_3;
    private static JoinPoint.StaticPart ajc$tjp_4;

    // Hands the call to the transaction aspect, which runs the wrapped body in a transaction.
    static final void createGanttEditSettings_aroundBody6(GanttIFImpl self, int companyKey, int userKey,
            int projObjKey, FormSetting setting, JoinPoint joinPoint) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        // Slot order matters: the instance goes first, then the boxed arguments in parameter
        // order, then the join point last. The closure unpacks the array in that order.
        Object[] args = new Object[6];
        args[0] = self;
        args[1] = Conversions.intObject(companyKey);
        args[2] = Conversions.intObject(userKey);
        args[3] = Conversions.intObject(projObjKey);
        args[4] = setting;
        args[5] = joinPoint;
        // The closure runs deleteGanttSettings? No: it runs the createGanttEditSettings body
        // inside the transaction. Any exception from the body propagates out of this call.
        aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
                new GanttIFImpl$AjcClosure5(args), ajc$tjp_1);
    }

    /**
     * Body of deleteGanttSettings. It runs inside the transaction opened by
     * deleteGanttSettings_aroundBody10.
     */
    static final void deleteGanttSettings_aroundBody8(GanttIFImpl ajc$this, int companyKey, int userKey, int projObjKey,
            JoinPoint joinPoint) {
        ajc$this.GanttDao.deleteGanttSettings(companyKey, userKey, projObjKey);
    }

    // Hands the call to the transaction aspect, which runs the wrapped body in a transaction.
    static final void deleteGanttSettings_aroundBody10(GanttIFImpl self, int companyKey, int userKey, int projObjKey,
            JoinPoint joinPoint) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] args = new Object[5];
        args[0] = self;
        args[1] = Conversions.intObject(companyKey);
        args[2] = Conversions.intObject(userKey);
        args[3] = Conversions.intObject(projObjKey);
        args[4] = joinPoint;
        aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
                new GanttIFImpl$AjcClosure9(args), ajc$tjp_2);
    }

    /**
     * Body of deleteGanttEditSettings. It runs inside the transaction opened by
     * deleteGanttEditSettings_aroundBody14.
     */
    static final void deleteGanttEditSettings_aroundBody12(GanttIFImpl ajc$this, int companyKey, int userKey,
            int projObjKey, JoinPoint joinPoint) {
        ajc$this.GanttDao.deleteGanttEditSettings(companyKey, userKey, projObjKey);
    }

    // Hands the call to the transaction aspect, which runs the wrapped body in a transaction.
    static final void deleteGanttEditSettings_aroundBody14(GanttIFImpl self, int companyKey, int userKey,
            int projObjKey, JoinPoint joinPoint) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] args = new Object[5];
        args[0] = self;
        args[1] = Conversions.intObject(companyKey);
        args[2] = Conversions.intObject(userKey);
        args[3] = Conversions.intObject(projObjKey);
        args[4] = joinPoint;
        aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
                new GanttIFImpl$AjcClosure13(args), ajc$tjp_3);
    }

    /**
     * Body of enableGantt. The flag is written before the caches are evicted. If the DAO call
     * throws, both caches keep their entries.
     */
    static final void enableGantt_aroundBody16(GanttIFImpl ajc$this, int companyKey, int projObjKey, boolean enable,
            JoinPoint joinPoint) {
        ajc$this.GanttDao.enableGantt(companyKey, projObjKey, enable);
        // The attribute cache is keyed by projObjKey alone, while the project cache needs
        // companyKey too. Both must be cleared, or later reads can return the old Gantt state.
        ajc$this.projectIF.removeCachedProjAttribute(projObjKey);
        ajc$this.projectIF.removeCachedProject(companyKey, projObjKey);
    }

    // Hands the call to the transaction aspect, which runs the wrapped body in a transaction.
    static final void enableGantt_aroundBody18(GanttIFImpl self, int companyKey, int projObjKey, boolean enable,
            JoinPoint joinPoint) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] args = new Object[5];
        args[0] = self;
        args[1] = Conversions.intObject(companyKey);
        args[2] = Conversions.intObject(projObjKey);
        // The flag is boxed like the int arguments so it fits the Object[] slot the closure
        // expects.
        args[3] = Conversions.booleanObject(enable);
        args[4] = joinPoint;
        aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
                new GanttIFImpl$AjcClosure17(args), ajc$tjp_4);
    }

    /**
     * Forwards unchanged to the public method on target. The self parameter is not read here.
     */
    static final void updateTaskDependency_aroundBody20(GanttIFImpl self, GanttIFImpl target, int taskObjKey,
            TaskBase taskBase, List predecessorList, JoinPoint joinPoint) {
        target.updateTaskDependency(taskObjKey, taskBase, predecessorList);
    }

    static final void updateTaskConstraint_aroundBody22(GanttIFImpl self, GanttIFImpl target, int taskObjKey,
            int constraintType, int constraintDuration, Map constraints, JoinPoint joinPoint) {
        target.updateTaskConstraint(taskObjKey, constraintType, constraintDuration, constraints);
    }

    static final void updateTaskSchedule_aroundBody24(GanttIFImpl self, GanttIFImpl target, int projObjKey,
            int taskObjKey, int entrytime, int exittime, int assignedTerminalActivationLag, int selfActivationLag,
            int previousMileStoneActivationLag, int actualEntrytime, int committedStart, int committedFinish,
            int committedEntrytime, int finishTolerance, int startTolerance, int forecastedMilestone,
            int forecastedMinutes, int actualStart, int actualFinish, int actualExittime, int actualMinutes,
            JoinPoint joinPoint) {
        target.updateTaskSchedule(projObjKey, taskObjKey, entrytime, exittime, assignedTerminalActivationLag,
                selfActivationLag, previousMileStoneActivationLag, actualEntrytime, committedStart, committedFinish,
                committedEntrytime, finishTolerance, startTolerance, forecastedMilestone, forecastedMinutes,
                actualStart, actualFinish, actualExittime, actualMinutes);
    }

    static final void updateTaskScheduleParameters_aroundBody26(GanttIFImpl self, GanttIFImpl target, int taskObjKey,
            int percentageEstMethod, int weight, int absWeight, boolean isMilestone, JoinPoint joinPoint) {
        target.updateTaskScheduleParameters(taskObjKey, percentageEstMethod, weight, absWeight, isMilestone);
    }

    /**
     * Overload taking a TaskBase plus a map of completions. The boolean result from target is
     * passed back as is.
     */
    static final boolean updatePercentCompletion_aroundBody28(GanttIFImpl self, GanttIFImpl target, int projObjKey,
            TaskBase taskBase, float percentCompletion, Map percentCompletions, JoinPoint joinPoint) {
        return target.updatePercentCompletion(projObjKey, taskBase, percentCompletion, percentCompletions);
    }

    /**
     * Same forwarding for the objKey overload.
     */
    static final boolean updatePercentCompletion_aroundBody30(GanttIFImpl self, GanttIFImpl target, int projObjKey,
            int objKey, float percentCompletion, JoinPoint joinPoint) {
        return target.updatePercentCompletion(projObjKey, objKey, percentCompletion);
    }

    /**
     * Identical forwarding to the same objKey overload as updatePercentCompletion_aroundBody30.
     */
    static final boolean updatePercentCompletion_aroundBody32(GanttIFImpl self, GanttIFImpl target, int projObjKey,
            int objKey, float percentCompletion, JoinPoint joinPoint) {
        return target.updatePercentCompletion(projObjKey, objKey, percentCompletion);
    }

    static final void updateTaskWeight_aroundBody34(GanttIFImpl self, GanttIFImpl target, TaskBase taskBase,
            int weight, int absWeight, JoinPoint joinPoint) {
        target.updateTaskWeight(taskBase, weight, absWeight);
    }

    /**
     * Topic counterpart of updateTaskWeight_aroundBody34. It takes the same weight and absWeight
     * pair.
     */
    static final void updateTopicWeight_aroundBody36(GanttIFImpl self, GanttIFImpl target, TopicBase topicBase,
            int weight, int absWeight, JoinPoint joinPoint) {
        target.updateTopicWeight(topicBase, weight, absWeight);
    }
}
