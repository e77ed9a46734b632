/*
 * Writes a batch of edited task schedules for one project and, when the user is allowed, each
 * task's percent completion in period. The constructor loads the project and settles once whether
 * percent changes are allowed. computeTask then sets the in-period percent on each new task and
 * records which task keys got one. updateTasks writes every schedule row, writes percent rows only
 * for those recorded keys, and collects the parent keys whose percent row is new or changed.
 * postProcess refreshes those parents, so the percent path needs computeTask, updateTasks and
 * postProcess to run in that order on one instance.
 */
package com.fenmetia.tm.server.batchprocess;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.spring.transRetry.TransRetry;
import com.fenmetia.tm.app.AppConstants;
import com.fenmetia.tm.data.BiaDef;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.PercentCompletion;
import com.fenmetia.tm.data.ProcessInstance;
import com.fenmetia.tm.data.ProjAttribute;
import com.fenmetia.tm.data.ProjBia;
import com.fenmetia.tm.data.ProjTeam;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.ScheduleDraft;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.TreeNode;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.UserProjRole;
import com.fenmetia.tm.data.schedule.TaskScheduleManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.transaction.annotation.Transactional;

/**
 * Batch update of the task schedule data, including the percent completion in period where it may be changed.
 */
public class BatchUpdateTaskSchedule extends BatchUpdateTask {
   
    /**
     * Project loaded in the constructor; it supplies the task tree used by the two-tier check and
     * the BIA definitions used by the percent calculation.
     */
    private final Project proj;
    /**
     * Base record of proj; it holds the project key, the tier type, the status day and the
     * working-day setting read by the duration and calendar code.
     */
    private final ProjectBase projBase;
    /**
     * Computed once in the constructor. When false, computeTask skips the in-period calculation,
     * updateTasks writes no percent rows, and no parent refresh runs.
     */
    private boolean canChangesPercentCompletionInPeriod;
    /**
     * Tasks whose in-period percent was calculated in computeTask. updateTasks writes percent
     * rows only for keys in this list.
     */
    private List<Integer> canChangesPercentCompletionInPeriodTasks;
    /**
     * Parent keys filled by updateTasks when a task's percent row is created or its value changes.
     * Being a set, it holds each parent once, so postProcess refreshes each parent once.
     */
    private HashSet<Integer> needRefreshPercentCompletionInPeriodObjKeys;
    private final Logger _cat = LoggerFactory.getLogger(getClass());

    /**
     * Uses the inherited company and projectIF after the base constructor has run, so the project
     * can be loaded here.
     */
    public BatchUpdateTaskSchedule(int companyKey, int projObjKey, User user, int udaSet, int taskKeyIndex
            , FormSetting fs, ProjAttribute projAttribute, ProjTeam projTeam, CtuResourceBundle rb) throws ServerException
            , ValidationException {
        super(companyKey, projObjKey, user, udaSet, fs, projAttribute, projTeam, rb);
        
        this.canChangesPercentCompletionInPeriod = false;
        this.canChangesPercentCompletionInPeriodTasks = new ArrayList();
        this.needRefreshPercentCompletionInPeriodObjKeys = new HashSet<Integer>();
        
        this.proj = projectIF.getProject(company, projObjKey);
        this.projBase = this.proj.getProjBase();

        // Needs proj, so it runs after the project is loaded; the result is fixed for the life of
        // the batch.
        this.canChangesPercentCompletionInPeriod = this.canUpdateTaskScheduleAndPercentCompletion(user, company, proj);
    }
    
    /**
     * Runs under the retry advice, which wraps the transaction. The base post-processing runs
     * first. The parent refresh runs only if percent changes are allowed and at least one parent
     * key was collected.
     */
    @TransRetry
    @Transactional
    public void postProcess(List<TaskBase> newTasks) {
        super.postProcess(newTasks);
        if (this.canChangesPercentCompletionInPeriod && this.needRefreshPercentCompletionInPeriodObjKeys.size() > 0) {
            this.refreshTaskParentPercentCompletionInPeriod();
        }
    }

    @TransRetry
    @Transactional
    private void refreshTaskParentPercentCompletionInPeriod() {
        // A HashSet gives no set order, so parents are refreshed in no fixed order.
        Iterator iter = this.needRefreshPercentCompletionInPeriodObjKeys.iterator();

        while(iter.hasNext()) {
            int objKey = (Integer)iter.next();
            // The project's own key gets a project-level refresh; otherwise a three-tier project
            // refreshes a topic and any other project refreshes a task.
            if (objKey == this.projBase.getProjObjKey()) {
                this.ganttIF.refreshPercentCompletionInPeriod4Project(this.company, this.projBase);
            } else if (this.projBase.isThreeTier()) {
                this.ganttIF.refreshPercentCompletionInPeriod4Topic(this.company, this.projBase, objKey);
            } else {
                this.ganttIF.refreshPercentCompletionInPeriod4Task(this.company, this.projBase, objKey);
            }
        }

    }

    /**
     * The base class builds the new task first, so the in-period calculation can compare it with
     * the old one.
     */
    protected TaskBase computeTask(int rowNumber, TaskBase oldTaskBase) throws ServerException {
        TaskBase newTaskBase = super.computeTask(rowNumber, oldTaskBase);
        if (this.canChangesPercentCompletionInPeriod) {
            this.calculateTaskPercentCompletionInPeriod(rowNumber, oldTaskBase, newTaskBase);
        }

        return newTaskBase;
    }

    /**
     * Sets the in-period percent on newTaskBase and records the task for updateTasks.
     * Validation problems are added to ve but do not stop the value being set.
     */
    private void calculateTaskPercentCompletionInPeriod(int rowNumber, TaskBase oldTaskBase, TaskBase newTaskBase) throws ServerException {
        // A task that fails the check gets no in-period value set and is left out of the list, so
        // updateTasks writes no percent row for it.
        if (this.checkTaskCanUpdatePercentCompletionInPeriod(newTaskBase)) {
            this.canChangesPercentCompletionInPeriodTasks.add(newTaskBase.getTaskObjKey());
            // A task already at 100% or more to date gets 0 in period; it is still in the list, so
            // a 0 row is written.
            if (oldTaskBase.getPercentCompletionToDate() >= 100.0F) {
                newTaskBase.setPercentCompletionInPeriod(0.0F);
            } else {
                float percentCompletionInPeriod = 0.0F;
                if (!newTaskBase.getActualFinishDay().isEmpty()) {
                    // With an actual finish day set, the period takes up the rest: 30% to date
                    // gives 70% in period.
                    percentCompletionInPeriod = 100.0F - oldTaskBase.getPercentCompletionToDate();
                    newTaskBase.setPercentCompletionInPeriod(percentCompletionInPeriod);
                } else {
                    ProjBia projBia = this.proj.getProjBia();
                    projBia.setResourceBundle(this.rb);
                    // The BIA definition with this reference number decides whether the user may
                    // edit the value; the form-setting name comes from the default array at index
                    // biaRefNo - 1000, here 40, and keys the validation messages.
                    int biaRefNo = 1040;
                    BiaDef biaDef = projBia.getBiaDef(biaRefNo);
                    boolean allowsEditing = biaDef.allowEdit(this.user);
                    String fsName = AppConstants.getDefaultTaskBiaFormSettingName[biaRefNo - 1000];
                    // Method 0: 0 with no actual start, 50 with a start, 100 once finished, minus
                    // the old to-date value and floored at 0. For example, started with 20% to
                    // date gives 30; started with 60% gives -10, which becomes 0.
                    if (oldTaskBase.getPercentageEstMethod() == 0) {
                        float percentCompletion = newTaskBase.getActualStart() == 0 ? 0.0F : 50.0F;
                        percentCompletion = newTaskBase.getActualFinish() == 0 ? percentCompletion : 100.0F;
                        percentCompletionInPeriod = percentCompletion - oldTaskBase.getPercentCompletionToDate();
                        percentCompletionInPeriod = percentCompletionInPeriod < 0.0F ? 0.0F : percentCompletionInPeriod;
                    } else if (oldTaskBase.getPercentageEstMethod() == 1) {
                        // Method 1: 100 if actual finish is set, else 0, not reduced by the
                        // to-date value. Any method other than 0, 1 or 2 leaves the value at 0.
                        percentCompletionInPeriod = newTaskBase.getActualFinish() == 0 ? 0.0F : 100.0F;
                    } else if (oldTaskBase.getPercentageEstMethod() == 2) {
                        // Method 2 with editing allowed keeps the value the user entered and only
                        // adds messages to ve. For example, 40% to date plus 70% entered gives 110
                        // and raises the greater-than-the-sum message, but 70 is still set. The
                        // first three messages are keyed by form name and row; the last two use
                        // the bare form name.
                        if (allowsEditing) {
                            percentCompletionInPeriod = newTaskBase.getPercentCompletionInPeriod();
                            if (newTaskBase.getActualStart() == 0 && newTaskBase.getPercentCompletionInPeriod() > 0.0F) {
                                this.ve.addMessage(fsName + "_" + rowNumber, projBia.getBiaName(biaRefNo), false, projBia.getBiaName(1025) + " " + this.rb.getString("msg.validation.can_not_fill_in_if_another_be_not_filled_in") + " " + projBia.getBiaName(biaRefNo));
                            }

                            float percentCompletion = oldTaskBase.getPercentCompletionToDate() + newTaskBase.getPercentCompletionInPeriod();
                            if (percentCompletion < 0.0F) {
                                this.ve.addMessage(fsName + "_" + rowNumber, projBia.getBiaName(biaRefNo), false, this.rb.getString("msg.validation.can_not_be_less_than_zero"));
                            }

                            if (percentCompletion == 100.0F && newTaskBase.getActualFinish() == 0) {
                                this.ve.addMessage(fsName + "_" + rowNumber, projBia.getBiaName(biaRefNo), false, this.rb.getString("msg.validation.af_not_yet_fill_in_and_percent_completion_can_not_be_100"));
                            }

                            if (percentCompletion < 100.0F && newTaskBase.getActualFinish() != 0) {
                                this.ve.addMessage(fsName, projBia.getBiaName(biaRefNo), false, this.rb.getString("msg.validation.af_yet_fill_in_and_percent_completion_can_not_be_less_than_100"));
                            }
                            
                            if (percentCompletion > 100.0f) {
                                this.ve.addMessage(fsName, projBia.getBiaName(biaRefNo), false, 
                                        projBia.getBiaName(biaRefNo) + " " + this.rb.getString("wm.label.p_gantt_working_progress.and_2") + projBia.getBiaName(1039) + " " + this.rb.getString("msg.validation.can_not_be_greater_than_the_sum") + " 100%");
                            }
                        } else {
                            // Without edit rights the stored value is kept, whatever was entered.
                            percentCompletionInPeriod = oldTaskBase.getPercentCompletionInPeriod();
                        }
                    }

                    newTaskBase.setPercentCompletionInPeriod(percentCompletionInPeriod);
                }
            }
        }
    }

    /**
     * In a two-tier project a task qualifies only if all its children are archived, which a task
     * with no children meets; in any other project every task qualifies.
     */
    private boolean checkTaskCanUpdatePercentCompletionInPeriod(TaskBase taskBase) throws ServerException {
        if (this.projBase.isTwoTier()) {
            TreeNode tNode = this.proj.getTreeRoot().getTreeNode(taskBase.getTaskObjKey());
            List<TaskBase> subTasks = (List<TaskBase>) tNode.getChildrenValues();
            Iterator iterator = subTasks.iterator();

            while(iterator.hasNext()) {
                TaskBase subTaskBase = (TaskBase)iterator.next();
                if (!subTaskBase.isArchived()) {
                    return false;
                }
            }
        }

        return true;
    }    
    
    /**
     * Runs under the retry advice, which wraps the transaction. Writes the schedule row of each
     * task and, where allowed, its in-period percent row.
     */
    @TransRetry
    @Transactional
    protected void updateTasks(List<TaskBase> newTasks, int companyKey, int projObjKey) throws ServerException {
        // Built once here and passed to calcRD and calcAD, so the calendar list is not reread for
        // each task.
        TaskScheduleManager.TaskScheduleManagerCalendar calendar = this.updateTaskScheduleCalendar();
            for (Iterator i = newTasks.iterator(); i.hasNext();) {
                TaskBase taskBase = (TaskBase) i.next();
                CtuDate as = taskBase.getActualStartDay();
                CtuDate af = taskBase.getActualFinishDay();
                CtuDate efd = taskBase.getEstimatedFinishDay();

                int od = this.calcOD(taskBase);
                int rd = this.calcRD(taskBase, as, af, efd, calendar);
                int ad = this.calcAD(taskBase, as, af, calendar);
                // Actual plus remaining gives the total: 5 actual days and 3 remaining store 8.
                int acd = ad + rd;

                // Creates a schedule row when the task has none and updates it otherwise, with the
                // same values either way except the company and project keys.
                if (this.TaskDao.countTaskSchedule(taskBase.getTaskObjKey()) == 0) {
                    this.TaskDao.createTaskSchedule(companyKey, projObjKey, taskBase.getTaskObjKey(), taskBase.getEarlyStart()
                            , taskBase.getEarlyFinish(), taskBase.getLateStart(), taskBase.getLateFinish()
                            , taskBase.getActualStart(), taskBase.getActualFinish(), taskBase.getPlannedStart()
                            , taskBase.getPlannedFinish(), efd.getYYYYMMDD(), rd, od, acd, ad
                            , taskBase.getTotalFloat(), taskBase.getStartDateVariance(), taskBase.getFinishDateVariance());
                } else {
                    this.TaskDao.updateTaskSchedule(taskBase.getTaskObjKey(), taskBase.getEarlyStart()
                            , taskBase.getEarlyFinish(), taskBase.getLateStart(), taskBase.getLateFinish()
                            , taskBase.getActualStart(), taskBase.getActualFinish(), taskBase.getPlannedStart()
                            , taskBase.getPlannedFinish(), efd.getYYYYMMDD(), rd, od, acd, ad
                            , taskBase.getTotalFloat(), taskBase.getStartDateVariance(), taskBase.getFinishDateVariance());
                }

                // Both conditions are needed: the flag alone would also write rows for tasks that
                // computeTask left out.
                if (this.canChangesPercentCompletionInPeriod && this.canChangesPercentCompletionInPeriodTasks.contains(taskBase.getTaskObjKey())) {
                    PercentCompletion pc = this.GanttDao.loadPercentCompletionInPeriod(taskBase.getTaskObjKey());
                    float percentCompletion = taskBase.getPercentCompletionInPeriod();
                    if (pc != null) {
                        this.GanttDao.updatePercentCompletion(pc.getPcObjKey(), percentCompletion);
                    } else {
                        // A new percent row takes its key from the key generator before it is
                        // inserted.
                        int pcObjKey = this.genKey.genKey("percent_completion_key");
                        this.GanttDao.createPercentCompletion(pcObjKey, projObjKey, taskBase.getTaskObjKey(), percentCompletion);
                    }

                    // The parent is queued only when the row is new or its value changed; the
                    // float match is exact, so 20 stored and 20 written queues nothing.
                    if (pc == null || pc.getPercentage() != percentCompletion) {
                        this.needRefreshPercentCompletionInPeriodObjKeys.add(taskBase.getParentObjKey());
                    }
                }
            }
    }
    
    /**
     * Returns true only when the company supports time management, the project has Gantt enabled,
     * the user's role can work, and the current schedule draft is not tied to a process instance
     * of category 5.
     */
    private boolean canUpdateTaskScheduleAndPercentCompletion(User user, Company company, Project proj) throws ServerException {
        UserProjRole role = this.projectIF.computeUserProjRole(proj, user);
        if (company.isTimeMgtSupported() && proj.getProjBase().isGanttEnabled() && role.canWork()) {
            boolean isProgressAuditing = false;
            ScheduleDraft sd = this.taskIF.getCurrentScheduleDraft(company.getCompanyKey(), proj.getProjObjKey());
            // No draft, a process key of 0 or less, or an instance that fails to load all count as
            // not auditing.
            if (sd != null && sd.getProcessInstanceKey() > 0) {
                ProcessInstance pi = this.taskFlowIF.loadProcessInstance(company.getCompanyKey(), sd.getProcessInstanceKey());
                if (pi != null) {
                    isProgressAuditing = pi.getCategoryKey() == 5;
                }
            }

            if (isProgressAuditing) {
                return false;
            } else {
                return true;
            }
        } else {
            return false;
        }
    }    

    /**
     * A milestone is 0 days. A task without both PS and PF and with OD below 1 gets 1, so OD 0
     * unscheduled becomes 1; otherwise OD is returned as stored.
     */
    private int calcOD(TaskBase orgTaskBase) throws ServerException {
        if (orgTaskBase.isMilestone()) {
            return 0;
        } else {
            boolean hasScheduled = !orgTaskBase.getPS().isEmpty() && !orgTaskBase.getPF().isEmpty();
            if (!hasScheduled && orgTaskBase.getOD() < 1) {
                return 1;
            }
            return orgTaskBase.getOD();
        }
    }

    /**
     * Remaining days: 0 once actual finish is set. With AS, EFD or the status day missing it falls
     * back to calcOD. It is 0 when EFD is older than the status day or the task is a milestone.
     * Otherwise it counts calendar days, last day included, up to EFD.
     */
    private int calcRD(TaskBase orgTaskBase, CtuDate as, CtuDate af, CtuDate efd, TaskScheduleManager.TaskScheduleManagerCalendar calendar) throws ServerException {
        if (!af.isEmpty()) {
            return 0;
        } else {
            if (as.isEmpty() || efd.isEmpty() || this.projBase.getStatusDay().isEmpty()) {
                return this.calcOD(orgTaskBase);
            }

            if (efd.isOlder(this.projBase.getStatusDay()) || orgTaskBase.isMilestone()) {
                return 0;
            }

            // A fallback for a caller that passes no calendar; updateTasks always passes one.
            if (calendar == null) {
                calendar = this.updateTaskScheduleCalendar();
            }

            CtuDate nextDayOfSd = this.projBase.getStatusDay();
            nextDayOfSd.addDays(1);

            // Counting starts at AS when the status day is older than AS, else at the day after
            // the status day.
            return calendar.daysBetweenIncludeLastDay(efd, this.projBase.getStatusDay().isOlder(as) ? as : nextDayOfSd);
        }
    }

    /**
     * Actual days: 0 for a milestone or with no AS. With AF set, or with the status day set and
     * not older than AS, it counts calendar days from AS to AF, or to the status day when AF is
     * empty, last day included. Otherwise, status day missing or before AS, it is 0.
     */
    private int calcAD(TaskBase orgTaskBase, CtuDate as, CtuDate af, TaskScheduleManager.TaskScheduleManagerCalendar calendar) throws ServerException {
        if (!orgTaskBase.isMilestone() && !as.isEmpty()) {
            if (!af.isEmpty() || !this.projBase.getStatusDay().isEmpty() && !this.projBase.getStatusDay().isOlder(as)) {
                if (calendar == null) {
                    calendar = this.updateTaskScheduleCalendar();
                }

                return calendar.daysBetweenIncludeLastDay(af.isEmpty() ? this.projBase.getStatusDay() : af, as);
            } else {
                return 0;
            }
        } else {
            return 0;
        }
    }

    /**
     * Reads the calendar list on every call, so updateTasks builds it once per batch.
     */
    private TaskScheduleManager.TaskScheduleManagerCalendar updateTaskScheduleCalendar() throws ServerException {
        _cat.debug("enter BatchUpdateTaskSchedule");
        return new TaskScheduleManager.TaskScheduleManagerCalendar(this.projBase.useWorkingDay(), this.calendarIF.getTMCalendarList(super.companyKey, super.projObjKey), this.calendarIF);
    }
}
