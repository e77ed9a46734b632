package com.fenmetia.tm.server;
import com.fenmetia.framework.spring.transRetry.TransRetryAspect;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.PercentCompletion;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.ScheduleDraft;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.TopicBase;
import com.fenmetia.tm.data.dao.TaskDaoIF;
import com.fenmetia.tm.data.dao.TopicDaoIF;
import java.util.Optional;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.aspectj.AbstractTransactionAspect;
import org.springframework.transaction.aspectj.AnnotationTransactionAspect;

/**
 * GanttIFImpl defines methods to compute percent completion and schedule drafts.
 *
 */
@Service
public class GanttIFImpl implements GanttIF{
    @Autowired
    private TaskDaoIF TaskDao;
    @Autowired
    private TopicDaoIF TopicDao;
    @Autowired
    private TaskIF taskIF;
    /**
     * One static part per advised call site. 43–46 serve the topic refresh, 47–51 the task
     * refresh, and 52 the schedule draft.
     */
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

    static final void refreshPercentCompletionInPeriod4Topic_aroundBody138(GanttIFImpl self, Company company,
            ProjectBase projBase, int topicObjKey, JoinPoint point) {
        try {
            // Both the company feature and the project's Gantt flag must be on. Otherwise the
            // method does nothing.
            if (company.isTimeMgtSupported() && projBase.isGanttEnabled()) {
                TopicBase topicBase = self.TopicDao.loadTopic(topicObjKey, company.getCompanyKey());
                // Document holders and missing topics are skipped entirely, so nothing above them
                // is refreshed from this call.
                if (topicBase == null || topicBase.isDocHolder()) { return; }

                float allWeightedPercentCompletionInPeriod = 0.0F;
                int allWeight = 0;
                if (topicBase.hasTask()) {
                    for (TaskBase task : self.TaskDao.loadTasks(topicBase.getTopicObjKey(), 0)) {
                        // Archived tasks are left out of both the weighted sum and the total
                        // weight.
                        if (task.isSelfArchived()) { continue; }
                        allWeightedPercentCompletionInPeriod += task.getPercentCompletionInPeriod() * task.getWeight();
                        allWeight += task.getWeight();
                    }
                } else {
                    for (TopicBase childTopic : self.TopicDao.loadTopics(projBase.getProjObjKey(),
                            topicBase.getTopicObjKey())) {
                        if (childTopic.isSelfArchived()) { continue; }
                        Optional<PercentCompletion> optPercentCompletionInPeriod =
                                self.getObjPercentCompletionInPeriod(childTopic.getTopicObjKey());
                        // A child topic with no stored percentage adds nothing to the sum, but its
                        // weight is still counted below, so it counts as 0%. With child A at 80%
                        // weight 1 and child B absent weight 1, the result is 80 / 2 = 40.
                        if (optPercentCompletionInPeriod.isPresent()) {
                            allWeightedPercentCompletionInPeriod +=
                                    optPercentCompletionInPeriod.get().getPercentage() * childTopic.getWeight();
                        }
                        // The weight is added whether or not a percentage was found.
                        allWeight += childTopic.getWeight();
                    }
                }
                // This is a weighted mean of the non-archived children. Tasks at 50% weight 2 and
                // 100% weight 1 give (100 + 100) / 3 = 66.67. With no children or only zero
                // weights it writes 0 rather than dividing by zero.
                float percentCompletionInPeriod = (allWeight == 0 ? 0 : allWeightedPercentCompletionInPeriod / allWeight);

                // updatePercentCompletion, run through the TransRetry advice
                int projObjKey = projBase.getProjObjKey();
                int ownObjKey = topicBase.getTopicObjKey();
                JoinPoint updatePoint = Factory.makeJP(ajc$tjp_43, self, self, new Object[] {
                        Conversions.intObject(projObjKey), Conversions.intObject(ownObjKey),
                        Conversions.floatObject(percentCompletionInPeriod) });
                Conversions.booleanValue(TransRetryAspect.aspectOf().annoteAboveMethod(
                        new GanttIFImpl$AjcClosure133(new Object[] { self, self, Conversions.intObject(projObjKey),
                                Conversions.intObject(ownObjKey), Conversions.floatObject(percentCompletionInPeriod),
                                updatePoint }).linkClosureAndJoinPoint(4112)));
                // The topic's own percentage is written before this check, so an archived topic
                // still gets its value stored; only the upward propagation stops here. Moving the
                // check above the update would leave archived topics stale.
                if (topicBase.isSelfArchived()) { return; }

                // A parent key equal to the project key means the topic sits directly under the
                // project, so the project total is refreshed. Otherwise the parent topic is
                // refreshed, which repeats this method one level up until a top-level topic
                // reaches the project.
                if (topicBase.getParentObjKey() == projBase.getProjObjKey()) {
                    // refresh percentInPeriod for this project
                    JoinPoint projectPoint = Factory.makeJP(ajc$tjp_44, self, self, company, projBase);
                    TransRetryAspect.aspectOf().annoteAboveMethod(
                            new GanttIFImpl$AjcClosure135(new Object[] { self, self, company, projBase, projectPoint })
                                    .linkClosureAndJoinPoint(4112));
                } else {
                    // refresh percentInPeriod for parent topic
                    int parentObjKey = topicBase.getParentObjKey();
                    JoinPoint parentPoint = Factory.makeJP(ajc$tjp_45, self, self, new Object[] {
                            company, projBase, Conversions.intObject(parentObjKey) });
                    TransRetryAspect.aspectOf().annoteAboveMethod(
                            new GanttIFImpl$AjcClosure137(new Object[] { self, self, company, projBase,
                                    Conversions.intObject(parentObjKey), parentPoint }).linkClosureAndJoinPoint(4112));
                }
            }
        } catch (Throwable undeclared) {
            // Every Throwable from the body, checked or not, leaves through rethrow$, so the
            // method declares no exceptions.
            throw rethrow$(undeclared);
        }
    }

    // runs the topic refresh inside the annotation-driven transaction
    static final void refreshPercentCompletionInPeriod4Topic_aroundBody140(GanttIFImpl self, Company company,
            ProjectBase projBase, int topicObjKey, JoinPoint point) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
                new GanttIFImpl$AjcClosure139(new Object[] { self, company, projBase,
                        Conversions.intObject(topicObjKey), point }), ajc$tjp_46);
    }

    static final boolean updatePercentCompletion_aroundBody142(GanttIFImpl self, GanttIFImpl target, int projObjKey,
            int objKey, float percentCompletion, JoinPoint point) {
        // This is the body the TransRetry closure runs for a percentage update. It forwards the
        // captured arguments to the public method on target.
        return target.updatePercentCompletion(projObjKey, objKey, percentCompletion);
    }

    static final void refreshPercentCompletionInPeriod4Project_aroundBody144(GanttIFImpl self, GanttIFImpl target,
            Company company, ProjectBase projBase, JoinPoint point) {
        // This is the body run by the TransRetry closure when a child sits directly under the
        // project.
        target.refreshPercentCompletionInPeriod4Project(company, projBase);
    }

    static final void refreshPercentCompletionInPeriod4Topic_aroundBody146(GanttIFImpl self, GanttIFImpl target,
            Company company, ProjectBase projBase, int topicObjKey, JoinPoint point) {
        // This is the body run by the TransRetry closure to refresh a parent topic.
        target.refreshPercentCompletionInPeriod4Topic(company, projBase, topicObjKey);
    }

    static final void refreshPercentCompletionInPeriod4Task_aroundBody148(GanttIFImpl self, GanttIFImpl target,
            Company company, ProjectBase projBase, int taskObjKey, JoinPoint point) {
        // This is the body run by the TransRetry closure to refresh a parent task.
        target.refreshPercentCompletionInPeriod4Task(company, projBase, taskObjKey);
    }

    static final void refreshPercentCompletionInPeriod4Task_aroundBody150(GanttIFImpl self, Company company,
            ProjectBase projBase, int taskObjKey, JoinPoint point) {
        try {
            if (company.isTimeMgtSupported() && projBase.isGanttEnabled()) {
                TaskBase taskBase = self.TaskDao.loadTask(taskObjKey, company.getCompanyKey());
                // Only tasks whose getUdaSet() is 0 are refreshed. Any other value, like a missing
                // task, ends the call with no update and no propagation.
                if (taskBase == null || taskBase.getUdaSet() != 0) {
                    return;
                }
                // Only two-tier projects recompute a task's percentage from its direct sub-tasks.
                // In other projects the stored value is kept and only propagated upward.
                if (projBase.isTwoTier()) {
                    // refresh percentInPeriod for sub-task, which are direct children of this parent task
                    float allWeightedPercentCompletionInPeriod = 0.0F;
                    int allWeight = 0;
                    boolean hasUnarchivedSubTask = false;
                    // getUdaSet() is always 0 here because of the check above.
                    for (TaskBase subTask : self.TaskDao.loadTasks(taskBase.getTaskObjKey(), taskBase.getUdaSet())) {
                        if (subTask.isSelfArchived()) {
                            continue;
                        }
                        hasUnarchivedSubTask = true;
                        allWeightedPercentCompletionInPeriod += subTask.getPercentCompletionInPeriod() * subTask.getWeight();
                        allWeight += subTask.getWeight();
                    }

                    // If every sub-task is archived or there are none, the task's own percentage
                    // is left untouched. A topic in the same situation is overwritten with 0.
                    if (hasUnarchivedSubTask) {
                        float percentCompletionInPeriod = (allWeight == 0 ? 0 : allWeightedPercentCompletionInPeriod / allWeight);

                        // updatePercentCompletion, run through the TransRetry advice
                        int projObjKey = projBase.getProjObjKey();
                        int ownObjKey = taskBase.getTaskObjKey();
                        JoinPoint updatePoint = Factory.makeJP(ajc$tjp_47, self, self, new Object[] {
                                Conversions.intObject(projObjKey), Conversions.intObject(ownObjKey),
                                Conversions.floatObject(percentCompletionInPeriod) });
                        Conversions.booleanValue(TransRetryAspect.aspectOf().annoteAboveMethod(
                                new GanttIFImpl$AjcClosure143(new Object[] { self, self,
                                        Conversions.intObject(projObjKey), Conversions.intObject(ownObjKey),
                                        Conversions.floatObject(percentCompletionInPeriod), updatePoint })
                                        .linkClosureAndJoinPoint(4112)));
                    }
                }

                if (taskBase.isSelfArchived()) { return; }
                // Routing follows the project layout. Directly under the project it refreshes the
                // project. In a three-tier project the parent is a topic. Otherwise the parent is
                // another task, and the chain climbs through parent tasks.
                if (taskBase.getParentObjKey() == projBase.getProjObjKey()) {
                    // refresh percentInPeriod for this project
                    JoinPoint projectPoint = Factory.makeJP(ajc$tjp_48, self, self, company, projBase);
                    TransRetryAspect.aspectOf().annoteAboveMethod(
                            new GanttIFImpl$AjcClosure145(new Object[] { self, self, company, projBase, projectPoint })
                                    .linkClosureAndJoinPoint(4112));
                } else if (projBase.isThreeTier()) {
                    // refresh percentInPeriod for this parent topic
                    int parentObjKey = taskBase.getParentObjKey();
                    JoinPoint parentPoint = Factory.makeJP(ajc$tjp_49, self, self, new Object[] {
                            company, projBase, Conversions.intObject(parentObjKey) });
                    TransRetryAspect.aspectOf().annoteAboveMethod(
                            new GanttIFImpl$AjcClosure147(new Object[] { self, self, company, projBase,
                                    Conversions.intObject(parentObjKey), parentPoint }).linkClosureAndJoinPoint(4112));
                } else {
                    // refresh percentInPeriod for this parent task
                    int parentObjKey = taskBase.getParentObjKey();
                    JoinPoint parentPoint = Factory.makeJP(ajc$tjp_50, self, self, new Object[] {
                            company, projBase, Conversions.intObject(parentObjKey) });
                    TransRetryAspect.aspectOf().annoteAboveMethod(
                            new GanttIFImpl$AjcClosure149(new Object[] { self, self, company, projBase,
                                    Conversions.intObject(parentObjKey), parentPoint }).linkClosureAndJoinPoint(4112));
                }
            }
        } catch (Throwable undeclared) {
            throw rethrow$(undeclared);
        }
    }

    // runs the task refresh inside the annotation-driven transaction
    static final void refreshPercentCompletionInPeriod4Task_aroundBody152(GanttIFImpl self, Company company,
            ProjectBase projBase, int taskObjKey, JoinPoint point) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
                new GanttIFImpl$AjcClosure151(new Object[] { self, company, projBase,
                        Conversions.intObject(taskObjKey), point }), ajc$tjp_51);
    }

    static final ScheduleDraft computeCurrentScheduleDraft_aroundBody154(GanttIFImpl self, Company company,
            ProjectBase projBase, JoinPoint point) {
        ScheduleDraft draft =
                self.taskIF.getCurrentScheduleDraft(company.getCompanyKey(), projBase.getProjObjKey());
        // When no current draft exists, one is created and read back, so the caller gets the
        // stored instance rather than a fresh object.
        if (draft == null) {
            self.taskIF.createCurrentScheduleDraft(company.getCompanyKey(), projBase);
            draft = self.taskIF.getCurrentScheduleDraft(company.getCompanyKey(), projBase.getProjObjKey());
        }
        return draft;
    }

    // runs the schedule draft computation inside the annotation-driven transaction
    static final ScheduleDraft computeCurrentScheduleDraft_aroundBody156(GanttIFImpl self, Company company,
            ProjectBase projBase, JoinPoint point) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        return (ScheduleDraft) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
                new GanttIFImpl$AjcClosure155(new Object[] { self, company, projBase, point }), ajc$tjp_52);
    }
}
