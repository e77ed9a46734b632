/*
 * Holds the shared state, injected services and row-level helpers for batch operations that read
 * task rows from a multi-row form. Subclasses fill the per-run fields (company, project, user, UDA
 * set, new tasks, updated UDA ref numbers) and call the validate and compute helpers once per row,
 * passing the row number. The helpers add their errors to a ValidationException and return the
 * derived value, or the caller's default when the column is absent. After tasks are saved,
 * postProcess runs search indexing, cache removal, project performance refresh and UDA aggregation
 * in a fixed order. batchPlanDate derives planned start, finish and duration from the project
 * calendar.
 */
package com.fenmetia.tm.server.batchprocess;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.ProjAttribute;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.SPProjDaoIF;
import com.fenmetia.tm.data.SdaDef;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.UdaDef;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.GanttDaoIF;
import com.fenmetia.tm.data.dao.ModLogDaoIF;
import com.fenmetia.tm.data.dao.ObjectDaoIF;
import com.fenmetia.tm.data.dao.ProjectDaoIF;
import com.fenmetia.tm.data.dao.TaskDaoIF;
import com.fenmetia.tm.data.dao.TopicDaoIF;
import com.fenmetia.tm.data.dao.UsageDaoIF;
import com.fenmetia.tm.data.schedule.TaskScheduleManager;
import com.fenmetia.tm.db.DBUtil;
import com.fenmetia.tm.db.GenKey;
import com.fenmetia.tm.server.CalendarIF;
import com.fenmetia.tm.server.CompanyIF;
import com.fenmetia.tm.server.GanttIF;
import com.fenmetia.tm.server.ObjIF;
import com.fenmetia.tm.server.ProjectIF;
import com.fenmetia.tm.server.ResourceIF;
import com.fenmetia.tm.server.TaskFlowIF;
import com.fenmetia.tm.server.TaskIF;
import com.fenmetia.tm.server.UdaIF;

import java.text.ParseException;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowire;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Configurable;

/**
 * With preConstruction set to true, Spring injects the fields below by type before the constructor
 * body runs, so instances built with new already have their DAOs and service interfaces when their
 * constructors execute.
 */
@Configurable(preConstruction = true, autowire = Autowire.BY_TYPE)
public abstract class BatchProcessBase implements BatchProcess {
    /**
     * The logger is named after the base class, so subclass messages from these helpers are logged
     * under this class name.
     */
    private final Logger _cat = LoggerFactory.getLogger(BatchProcessBase.class);

    /**
     * The DAO and service fields up to udaIF are injected by type and left protected so subclasses
     * can use them directly; nothing in this class assigns them.
     */
    @Autowired
    protected ProjectDaoIF ProjectDao;

    @Autowired
    protected TaskDaoIF TaskDao;

    @Autowired
    protected GanttDaoIF GanttDao;

    @Autowired
    protected SPProjDaoIF SPProjDao;

    @Autowired
    protected TopicDaoIF TopicDao;

    @Autowired
    protected ObjectDaoIF ObjectDao;

    @Autowired
    protected UsageDaoIF UsageDao;

    @Autowired
    protected ModLogDaoIF ModLogDao;

    @Autowired
    protected DataSource tmDB;

    @Autowired
    protected DBUtil dbUtil;

    @Autowired
    protected GenKey genKey;

    @Autowired
    protected CalendarIF calendarIF;

    @Autowired
    protected CompanyIF companyIF;

    @Autowired
    protected GanttIF ganttIF;

    @Autowired
    protected ObjIF objIF;

    @Autowired
    protected ProjectIF projectIF;

    @Autowired
    protected ResourceIF resourceIF;

    @Autowired
    protected TaskFlowIF taskFlowIF;

    @Autowired
    protected TaskIF taskIF;

    @Autowired
    protected UdaIF udaIF;

    /**
     * Subclasses set the per-run fields below; no code here assigns them. The helpers take their
     * own mfs parameter, which hides this field inside them.
     */
    protected MultiRowFormSetting mfs;
    protected ProjAttribute projAttribute;
    /**
     * Starts empty and is handed out as the live list by getNewTasks, so a caller that adds to the
     * returned list changes this field.
     */
    protected List<TaskBase> newTasks = new LinkedList<>();
    protected int companyKey;
    /**
     * Must be set before postProcess when aggregation runs, and before getUserKey, because both
     * call getUser().getUserKey() without a null check.
     */
    protected User user;
    protected int projObjKey;
    protected int taskKeyIndex;
    /**
     * Zero gates the project-level steps of postProcess; computeUdaSetUniqueConstraint recognises
     * 0, 2, 3, 4, 6 and 7.
     */
    protected int udaSet;
    /**
     * hasAggregateUda reads its length directly, so this must be non-null whenever postProcess
     * runs with udaSet 0.
     */
    protected int[] updatedUdaRefNumbers;

    /**
     * Raw flag letters compared against cell text; the BOOLEAN_ constants are resource-bundle keys
     * whose localized text is accepted as an alternative.
     */
    protected static final String Y = "Y";
    protected static final String N = "N";
    protected static final String BOOLEAN_Y = "boolean.Y";
    protected static final String BOOLEAN_N = "boolean.N";

    protected static final String COMMA = ",";
    /**
     * Never read in this class; left as a constant for subclasses.
     */
    protected static final String ALL_ACCESS = "*";

    /**
     * Column keys used both to read cells from the multi-row form and as the field name attached
     * to validation messages.
     */
    protected static final String WEIGHT_KEY = "weight";
    protected static final String IS_MILESTONE_FLAG_KEY = "isMilestoneFlag";
    protected static final String CONSTRAINT_DATE_KEY = "constraint_date";
    protected static final String CONSTRAINT_TYPE_KEY = "constraint_type";
    protected static final String EARLY_START_KEY = "early_start";
    protected static final String EARLY_FINISH_KEY = "early_finish";
    protected static final String LATE_START_KEY = "late_start";
    protected static final String LATE_FINISH_KEY = "late_finish";
    protected static final String ACTUAL_START_KEY = "actual_start";
    protected static final String ACTUAL_FINISH_KEY = "actual_finish";
    protected static final String PLANNED_START_KEY = "planned_start";
    protected static final String PLANNED_FINISH_KEY = "planned_finish";
    protected static final String ORIGINAL_DURATION_KEY = "original_duration";
    protected static final String PREDECESSORS_KEY = "predecessors";
    protected static final String PERCENTAGE_EST_METHOD_KEY = "percentage_est_method";
    protected static final String PERCENT_COMPLETION_IN_PERIOD_KEY = "percent_completion_in_period";
    protected static final String ESTIMATED_FINISH_KEY = "estimated_finish";

    /**
     * Returns the field itself, not a copy.
     */
    public List<TaskBase> getNewTasks() {
        return newTasks;
    }

    public ProjAttribute getProjAttribute() {
        return projAttribute;
    }

    public int getTaskKeyIndex() {
        return taskKeyIndex;
    }

    public int getCompanyKey() {
        return companyKey;
    }

    public int getProjObjKey() {
        return projObjKey;
    }

    public MultiRowFormSetting getMultiRowFormSetting() {
        return mfs;
    }

    /**
     * Delegates to getUser(), so it fails if user has not been set.
     */
    public int getUserKey() {
        return getUser().getUserKey();
    }

    public int getUdaSet() {
        return udaSet;
    }

    /**
     * The first clearCache gets an empty list, so it can only remove the project object, and only
     * when udaSet is 0. The second also removes each new task's parent object. Performance refresh
     * and UDA aggregation sit between the two clears. Each step logs and swallows its own
     * ServerException (clearCache swallows any Exception), so one failing step does not stop the
     * later ones.
     */
    public void postProcess(List<TaskBase> newTasks) {
        createSearchIndex(newTasks);
        List clearProjOnly = Collections.emptyList();
        clearCache(clearProjOnly);
        updateProjPerformance(newTasks);
        aggregateUda();
        clearCache(newTasks);
    }

    /**
     * 目的：清理缓存<br>
     *
     */
    private void clearCache(List<TaskBase> newTasks) {
        // A single try around the loop means an exception stops the remaining removals in this
        // call, but it is only logged at warn level.
        try {
            // Project-level entry is removed only for UDA set 0, matching the gate in
            // updateProjPerformance and aggregateUda.
            if (udaSet == 0) {
                objIF.removeCachedObject(companyKey, projObjKey);
            }
            // A parent shared by several tasks is simply removed more than once.
            for (TaskBase task : newTasks) {
                objIF.removeCachedObject(companyKey, task.getParentObjKey());
            }
        } catch (Exception e) {
            _cat.warn("clear cache failed ! " + e);
        }
    }

    private void createSearchIndex(List<TaskBase> newTasks) {
        try {
            // The builder gets the project and the tasks created in this run; a ServerException
            // from construction or doHelp is logged as an error and indexing is skipped.
            Helper indexBuilder = new SearchIndexBuilder(companyKey, projObjKey, newTasks);
            indexBuilder.doHelp();
        } catch (ServerException e) {
            _cat.error("new SearchIndexBuilder failed ! ", e);
        }
    }

    private void updateProjPerformance(List<TaskBase> newTasks) {
        // Performance is recomputed only for UDA set 0; other sets return without touching the
        // project.
        if (udaSet != 0)
            return;
        // Collects the boxed task object keys in the same order as newTasks for the
        // ProjectPerformance helper.
        List taskObjKeyList = new LinkedList();
        for (TaskBase tb : newTasks) {
            taskObjKeyList.add(Integer.valueOf(tb.getTaskObjKey()));
        }
        try {
            Helper projectPerformance = new ProjectPerformance(companyKey, projObjKey, taskObjKeyList);
            projectPerformance.doHelp();
        } catch (ServerException se) {
            _cat.warn("init refreshProjPerformance failed ! " + se);
        }
    }

    private void aggregateUda() {
        // Aggregation runs only for UDA set 0, and only when hasAggregateUda finds an aggregated,
        // non-calculation UDA among the updated ref numbers.
        if (udaSet != 0)
            return;
        if (!hasAggregateUda())
            return;
        try {
            // Passes the current user's key, so user must be set by the time postProcess reaches
            // this step.
            Helper aggregateTaskUda = new AggregateTaskUdaValue(companyKey, projObjKey, getUser().getUserKey());
            aggregateTaskUda.doHelp();
        } catch (ServerException se) {
            _cat.warn("aggregate uda failed ! " + se);
        }
    }

    /**
     * Returns true as soon as an updated ref number matches a task-list UDA definition that is
     * aggregated and not a calculation UDA. Example: updated [5, 8], where ref 5 is a calculation
     * UDA and ref 8 is aggregated: column 0 matches ref 5 but fails the flag test, column 1
     * matches ref 8 and returns true.
     */
    private boolean hasAggregateUda() {
        List<UdaDef> udaDefs = projAttribute.getProjUda().getTaskListUdaOrder(udaSet);
        boolean isAggregated = false;

        // An empty array means the operation changed no UDA columns, so aggregation is skipped.
        if (updatedUdaRefNumbers.length == 0) {
            _cat.debug("This operation doesn't have changed udas.");
            return false;
        }

        for (int col = 0; col < updatedUdaRefNumbers.length; col++) {
            for (UdaDef udaDef : udaDefs) {
                if ((udaDef.getUdaRefNo() == updatedUdaRefNumbers[col])) {
                    if ((udaDef.isAggregated() && !udaDef.isCalculationUDA())) {
                        isAggregated = true;
                        // Break only leaves the inner loop; the check after it returns from the
                        // method.
                        break;
                    }
                }
            }
            if (isAggregated)
                return isAggregated;
        }
        return isAggregated;
    }

    public User getUser() {
        return this.user;
    }

    /**
     * Zero in planStart, planFinish or originalDuration means "not supplied". Returns {start,
     * finish, duration}, with the dates in the form given by getYYYYMMDD. The schedule calendar is
     * built from the project's working-day setting and its calendar list, so every date below goes
     * through computeDateByRD. The true flag is passed only when a start is derived from a finish.
     */
    public int[] batchPlanDate(int companyKey, int projObjKey, int planStart, int planFinish, int originalDuration,
                               boolean isMileStone, int oldPlanFinish) throws ParseException {
        int[] result = new int[3]; // 0: plannStart, 1:planFinish, 2: originalDuration
        _cat.debug("enter BatchProcessBase.java");
        List tmCalendarList = calendarIF.getTMCalendarList(companyKey, projObjKey);
        ProjectBase projBase = projectIF.getProjectBase(companyKey, projObjKey);
        int starDate = projBase.getStartDate();

        TaskScheduleManager.TaskScheduleManagerCalendar scheduleCalendar = new TaskScheduleManager.TaskScheduleManagerCalendar(
                projBase.useWorkingDay(), tmCalendarList, calendarIF);

        // A missing start falls back to the project's start date.
        CtuDate plannedStartDate = planStart == 0 ? new CtuDate(starDate) : new CtuDate(planStart);
        CtuDate plannedFinishDate;

        // A missing finish falls back to the start date, so a row with neither date gets start
        // equals finish equals project start.
        plannedFinishDate = planFinish == 0 ? plannedStartDate : new CtuDate(planFinish);

        // For milestones, any supplied planStart is ignored: the start is taken from the finish,
        // the calendar call uses a count of 1, and the returned duration is 0.
        if (isMileStone) {
            originalDuration = 1;

            // Without a new finish, the milestone keeps its previous finish (oldPlanFinish) rather
            // than taking the start date.
            if(planFinish == 0) {
                plannedFinishDate = new CtuDate(oldPlanFinish);
            }

            plannedStartDate = plannedFinishDate;
            plannedFinishDate = scheduleCalendar.computeDateByRD(plannedStartDate, false, originalDuration, 0);

            // Both slots get the same date, so start and finish of a milestone are always equal in
            // the result.
            result[0] = plannedFinishDate.getYYYYMMDD();
            result[1] = plannedFinishDate.getYYYYMMDD();
            result[2] = 0;
            return result;
        }

        // Both endpoints are passed through the calendar with a count of 1 before any duration is
        // measured or derived from them.
        plannedStartDate = scheduleCalendar.computeDateByRD(plannedStartDate, false, 1, 0);
        plannedFinishDate = scheduleCalendar.computeDateByRD(plannedFinishDate, false, 1, 0);

        if (planFinish != 0) {
            if(planStart != 0) {
                if (originalDuration == 0) {
                    // When both dates are given and no duration, the duration is the calendar
                    // distance between the normalized finish and start; an explicit duration is
                    // kept.
                    originalDuration = scheduleCalendar.daysBetweenAvoidTheHolidays(plannedFinishDate, plannedStartDate);
                }
            } else {
                if (originalDuration == 0) {
                    // Only a finish was given: the default duration is 1, and the start is then
                    // counted back from the finish.
                    originalDuration = 1;
                }

                plannedStartDate = scheduleCalendar.computeDateByRD(plannedFinishDate, true, originalDuration, 0);
            }
        } else {
            // Only a start, or no dates: the default duration is 1.
            if (originalDuration == 0) {
                originalDuration = 1;
            }
        }

        // The finish is always recomputed from start and duration here, so a supplied finish is
        // replaced when an explicit duration is also given.
        plannedFinishDate = scheduleCalendar.computeDateByRD(plannedStartDate, false, originalDuration, 0);

        result[0] = plannedStartDate.getYYYYMMDD();
        result[1] = plannedFinishDate.getYYYYMMDD();
        result[2] = originalDuration;
        return result;
    }

    /**
     * Default is an empty message; subclasses can override it.
     */
    public String getLockMessage() {
        return "";
    }

    /**
     * Returns [normalWeight, absWeight]. Without a weight column the result is [1, -999]. A parent
     * row with cell 5 gives [1, 5]; a child row with cell 3 gives [3, -999]. A negative cell adds
     * an error but its value is still returned. The list comes from List.of, so callers cannot
     * modify it.
     */
    protected List<Integer> computeWeight(FormSetting<?> singleTaskFS, MultiRowFormSetting mfs, CtuResourceBundle rb, ValidationException tmpVe, int rowNumber, boolean isParentTask) {
        int normalWeight = 1;
        int absWeight = -999;

        if (singleTaskFS.containsKey(WEIGHT_KEY)) {
            // The sign check calls getInt with 0 as its last argument, while the stored value
            // below calls it with 1.
            if (mfs.getInt(WEIGHT_KEY, rowNumber, 0) < 0) {
                tmpVe.addMessage(WEIGHT_KEY, rb.getString("wm.label.task.bia_1014"), false,
                        "msg.validation.value_must_be_positive_or_zero");
            }
            if (isParentTask) {
                absWeight = mfs.getInt(WEIGHT_KEY, rowNumber, 1);
            } else {
                normalWeight = mfs.getInt(WEIGHT_KEY, rowNumber, 1);
            }
        }

        return List.of(normalWeight, absWeight);
    }

    protected void validateIsMilestoneFlag(ValidationException tmpVe, MultiRowFormSetting mfs, CtuResourceBundle rb, int rowNumber) {
        // Accepts a blank cell, Y or N in any case, or the exact localized boolean.Y or boolean.N
        // text. Only the blank test trims, so " Y" fails the raw comparison and passes only if it
        // equals the localized text.
        if (!(mfs.getValue(IS_MILESTONE_FLAG_KEY, rowNumber).trim().isEmpty() || mfs.getValue(IS_MILESTONE_FLAG_KEY, rowNumber).equalsIgnoreCase("Y") || mfs.getValue(IS_MILESTONE_FLAG_KEY, rowNumber).equalsIgnoreCase("N"))
                && !(mfs.getValue(IS_MILESTONE_FLAG_KEY, rowNumber).equals(rb.getString(BOOLEAN_Y)) || mfs.getValue(IS_MILESTONE_FLAG_KEY, rowNumber).equals(rb.getString(BOOLEAN_N)))) {
            tmpVe.addMessage(IS_MILESTONE_FLAG_KEY, rb.getString("wm.label.task.bia_1011"), false,
                    "msg.validation.task_is_milestone_flag");
        }
    }

    /**
     * Returns the caller's flag unchanged when the column is absent. For a parent row, blank, N or
     * localized N (trimmed) gives N, and anything else adds an error and keeps the input. For a
     * child row, only Y or localized Y changes the result, to Y; a child row with "n" keeps
     * whatever flag was passed in.
     */
    protected String computeIsMilestoneFlag(FormSetting<?> singleTaskFS, MultiRowFormSetting mfs, CtuResourceBundle rb,
                                            ValidationException tmpVe, int rowNumber, boolean isParentTask, String isMilestoneFlag) {

        if (singleTaskFS.containsKey(IS_MILESTONE_FLAG_KEY)) {
            if (isParentTask) {
                if (!mfs.getValue(IS_MILESTONE_FLAG_KEY, rowNumber).trim().isEmpty()
                        && !(mfs.getValue(IS_MILESTONE_FLAG_KEY, rowNumber)
                        .trim().equalsIgnoreCase(N) || mfs.getValue(IS_MILESTONE_FLAG_KEY, rowNumber)
                        .trim().equals(rb.getString(BOOLEAN_N)))) {
                    tmpVe.addMessage(IS_MILESTONE_FLAG_KEY, rb.getString("wm.label.task.bia_1011"), false,
                            "msg.validation.task_milestone_flag_not_support_parent_task");
                } else {
                    isMilestoneFlag = N;
                }
            } else {
                if (!mfs.getValue(IS_MILESTONE_FLAG_KEY, rowNumber).trim().isEmpty()
                        && (mfs.getValue(IS_MILESTONE_FLAG_KEY, rowNumber)
                        .trim().equalsIgnoreCase(Y) || mfs.getValue(IS_MILESTONE_FLAG_KEY, rowNumber)
                        .trim().equals(rb.getString(BOOLEAN_Y)))) {
                    isMilestoneFlag = Y;
                }
            }
        }

        return isMilestoneFlag;
    }

    /**
     * Non-milestone rows may not have a negative duration; milestone rows must have a duration of
     * exactly 0, and each case has its own message.
     */
    protected void validateOriginalDuration(CtuResourceBundle rb, MultiRowFormSetting mfs, ValidationException tmpVe, int rowNumber, String isMilestoneFlag) {
        if (!isMilestoneFlag.equals(Y) && mfs.getInt(ORIGINAL_DURATION_KEY, rowNumber, 0) < 0) {
            tmpVe.addMessage(ORIGINAL_DURATION_KEY, rb.getString("wm.label.project.bia_20026"), false,
                    "msg.validation.can_not_be_less_than_zero");
        } else if (isMilestoneFlag.equals(Y) && (mfs.getInt(ORIGINAL_DURATION_KEY, rowNumber, 0) != 0 || String.valueOf(mfs.getInt(ORIGINAL_DURATION_KEY, rowNumber, 0)).isEmpty())) {
            tmpVe.addMessage(ORIGINAL_DURATION_KEY, rb.getString("wm.label.project.bia_20026"), false,
                    "msg.validation.task_is_milestone_flag_original_duration");
        }
    }

    /**
     * Type and date must come together on non-parent rows, and each missing side is reported
     * separately. Parent rows are exempt here because computeConstraintType and
     * computeConstraintDate reject any value on them.
     */
    protected void validateConstraintTypeAndDate(MultiRowFormSetting mfs, CtuResourceBundle rb, ValidationException tmpVe, int rowNumber, boolean isParentTask) {
        if (!mfs.getValue(CONSTRAINT_TYPE_KEY, rowNumber).trim().isEmpty()) {
            if (mfs.getValue(CONSTRAINT_DATE_KEY, rowNumber).trim().isEmpty() && !isParentTask) {
                tmpVe.addMessage(CONSTRAINT_DATE_KEY, rb.getString("wm.label.task.bia_1043"), false,
                        "msg.validation.value_required");
            }
        }
        if (!mfs.getValue(CONSTRAINT_DATE_KEY, rowNumber).trim().isEmpty()) {
            if (mfs.getValue(CONSTRAINT_TYPE_KEY, rowNumber).trim().isEmpty() && !isParentTask) {
                tmpVe.addMessage(CONSTRAINT_TYPE_KEY, rb.getString("wm.label.task.bia_1042"), false,
                        "msg.validation.value_required");
            }
        }
    }

    /**
     * Maps the trimmed cell to a code by exact match against localized labels: none 0,
     * start_no_early 1, start_no_late 2, finish_no_early 3, finish_no_late 4. Unknown text adds an
     * error and returns the input unchanged. A blank child cell also returns the input. A parent
     * row gets 0 only when the cell is blank.
     */
    protected int computeConstraintType(FormSetting<?> singleTaskFS, MultiRowFormSetting mfs, CtuResourceBundle rb,
                                        ValidationException tmpVe, int rowNumber, boolean isParentTask, int constraintType) {
        if (singleTaskFS.containsKey(CONSTRAINT_TYPE_KEY)) {
            if (isParentTask) {
                if (!mfs.getValue(CONSTRAINT_TYPE_KEY, rowNumber).trim().isEmpty()) {
                    tmpVe.addMessage(CONSTRAINT_TYPE_KEY, rb.getString("wm.label.task.bia_1042"), false,
                            "msg.validation.task_constraint_type_not_support_parent_task");
                } else {
                    constraintType = 0;
                }
            } else {
                if (!mfs.getValue(CONSTRAINT_TYPE_KEY, rowNumber).trim().isEmpty()) {
                    if (mfs.getValue(CONSTRAINT_TYPE_KEY, rowNumber).trim().equals(rb.getString("wm.label.gantt.constraint_type.none"))) {
                        constraintType = 0;
                    } else if (mfs.getValue(CONSTRAINT_TYPE_KEY, rowNumber).trim().equals(rb.getString("wm.label.gantt.constraint_type.start_no_early"))) {
                        constraintType = 1;
                    } else if (mfs.getValue(CONSTRAINT_TYPE_KEY, rowNumber).trim().equals(rb.getString("wm.label.gantt.constraint_type.start_no_late"))) {
                        constraintType = 2;
                    } else if (mfs.getValue(CONSTRAINT_TYPE_KEY, rowNumber).trim().equals(rb.getString("wm.label.gantt.constraint_type.finish_no_early"))) {
                        constraintType = 3;
                    } else if (mfs.getValue(CONSTRAINT_TYPE_KEY, rowNumber).trim().equals(rb.getString("wm.label.gantt.constraint_type.finish_no_late"))) {
                        constraintType = 4;
                    } else {
                        tmpVe.addMessage(CONSTRAINT_TYPE_KEY, rb.getString("wm.label.task.bia_1042"), false,
                                "msg.validation.task_constraint_type");
                    }
                }
            }
        }
        return constraintType;
    }

    /**
     * Returns false for null or empty input. Otherwise it returns true exactly when the CtuDate
     * constructor does not throw. The constructor is attempted even for null or empty input, but
     * the result stays false.
     */
    private boolean isValidDate(String str) {
        boolean convertSuccess = str != null && !str.isEmpty();
        try {
            new CtuDate(str);
        } catch (Exception e) {
            convertSuccess = false;
        }
        return convertSuccess;
    }

    /**
     * The emptiness test here does not trim, unlike computeConstraintType, so a whitespace-only
     * cell on a parent row is reported as a value. On a child row, text that fails isValidDate
     * leaves the input unchanged without adding a message here.
     */
    protected int computeConstraintDate(FormSetting<?> singleTaskFS, MultiRowFormSetting mfs, CtuResourceBundle rb, ValidationException tmpVe, int rowNumber, boolean isParentTask, int constraintDate) {
        if (singleTaskFS.containsKey(CONSTRAINT_DATE_KEY)) {
            if (isParentTask) {
                if (!mfs.getValue(CONSTRAINT_DATE_KEY, rowNumber).isEmpty()) {
                    tmpVe.addMessage(CONSTRAINT_DATE_KEY, rb.getString("wm.label.task.bia_1043"), false,
                            "msg.validation.task_constraint_date_not_support_parent_task");
                } else {
                    constraintDate = 0;
                }
            } else {
                if (!mfs.getValue(CONSTRAINT_DATE_KEY, rowNumber).isEmpty()
                        && isValidDate(mfs.getValue(CONSTRAINT_DATE_KEY, rowNumber))) {
                    constraintDate = new CtuDate(mfs.getValue(CONSTRAINT_DATE_KEY, rowNumber)).getYYYYMMDD();
                }
            }
        }
        return constraintDate;
    }

    /**
     * Localized labels map start to 0, end to 1 and rate to 2, by exact trimmed match. Milestones
     * accept only end: start or rate on a milestone, like any unmatched text, falls into the error
     * branch, which uses a milestone-specific message. On error the input value is returned.
     */
    protected int computePercentageEstMed(MultiRowFormSetting mfs, CtuResourceBundle rb, ValidationException tmpVe, String isMilestoneFlag, int rowNumber, int percentageEstMed) {
        if (mfs.getValue(PERCENTAGE_EST_METHOD_KEY, rowNumber).trim().equals(rb.getString("wm.label.spi_compute_method_start"))
                && !isMilestoneFlag.equals(Y)) {
            percentageEstMed = 0;
        } else if (mfs.getValue(PERCENTAGE_EST_METHOD_KEY, rowNumber).trim().equals(rb.getString("wm.label.spi_compute_method_end"))) {
            percentageEstMed = 1;
        } else if (mfs.getValue(PERCENTAGE_EST_METHOD_KEY, rowNumber).trim().equals(rb.getString("wm.label.spi_compute_method_rate"))
                && !isMilestoneFlag.equals(Y)) {
            percentageEstMed = 2;
        } else {
            if (isMilestoneFlag.equals(Y)) {
                tmpVe.addMessage(PERCENTAGE_EST_METHOD_KEY, rb.getString("wm.label.task.bia_1035"), false,
                        "msg.validation.task_percentage_est_method_milestone_flag");
            } else {
                tmpVe.addMessage(PERCENTAGE_EST_METHOD_KEY, rb.getString("wm.label.task.bia_1035"), false,
                        "msg.validation.task_percentage_est_method");
            }
        }
        return percentageEstMed;
    }

    /**
     * Classifies how a row changes an existing task's actual dates; any null input or a negative
     * row gives 0. Codes 1 and 2 need old actual start, actual finish and estimated finish all
     * above zero, with a blank actual-finish cell: 2 if the actual-start and estimated-finish
     * cells are also blank, otherwise 1. Code 3 needs old actual start and estimated finish above
     * zero with both of those cells blank, for rows that miss the first case, such as an old
     * actual finish of 0.
     */
    protected int computeBatchProcessType(TaskBase oldTaskBase, MultiRowFormSetting mfs, int rowNumber) {
        if (oldTaskBase == null || mfs == null || rowNumber < 0) {
            return 0;
        }

        if (oldTaskBase.getActualStart() > 0 && oldTaskBase.getActualFinish() > 0 && oldTaskBase.getEstimatedFinish() > 0 && mfs.getValue(ACTUAL_FINISH_KEY, rowNumber).isBlank()) {
            if (mfs.getValue(ACTUAL_START_KEY, rowNumber).isBlank() && mfs.getValue(ESTIMATED_FINISH_KEY, rowNumber).isBlank()) {
                return 2;
            } else {
                return 1;
            }
        } else if (oldTaskBase.getActualStart() > 0 && oldTaskBase.getEstimatedFinish() > 0
                && mfs.getValue(ACTUAL_START_KEY, rowNumber).isBlank()
                && mfs.getValue(ESTIMATED_FINISH_KEY, rowNumber).isBlank()) {
            return 3;
        }
        return 0;
    }

    /**
     * Applies only when the column is present; parent rows always get 0. For a non-blank cell,
     * method 0 with type 1 forces 50. Types 2 and 3 force 0 for methods 0 to 2, as does type 1
     * with method 1. Every other combination uses the cell. Example: method 2 with type 1 keeps
     * the cell value.
     */
    protected float computePercentCompletionInPeriod(FormSetting<?> singleTaskFS, MultiRowFormSetting mfs,
                                                     int batchProcessType, int rowNumber, int actualStart, int actualFinish, int percentageEstMed, float percentCompletionInPeriod,
                                                     boolean isParentTask) {
        if (singleTaskFS.containsKey(PERCENT_COMPLETION_IN_PERIOD_KEY)) {
            if (isParentTask) {
                percentCompletionInPeriod = 0;
            } else {
                if (!mfs.getValue(PERCENT_COMPLETION_IN_PERIOD_KEY, rowNumber).trim().isEmpty()) {
                    // Read before the branches so every path that keeps the user's entry uses the
                    // same parsed value.
                    float percentCompletionInPeriodFromMFS = mfs.getFloat(PERCENT_COMPLETION_IN_PERIOD_KEY, rowNumber, 0);
                    if (percentageEstMed == 0) {
                        if (batchProcessType == 1) {
                            percentCompletionInPeriod = 50;
                        } else if (batchProcessType == 2) {
                            percentCompletionInPeriod = 0;
                        } else if (batchProcessType == 3) {
                            percentCompletionInPeriod = 0;
                        } else {
                            percentCompletionInPeriod = percentCompletionInPeriodFromMFS;
                        }
                    } else if (percentageEstMed == 1) {
                        if (batchProcessType == 1) {
                            percentCompletionInPeriod = 0;
                        } else if (batchProcessType == 2) {
                            percentCompletionInPeriod = 0;
                        } else if (batchProcessType == 3) {
                            percentCompletionInPeriod = 0;
                        } else {
                            percentCompletionInPeriod = percentCompletionInPeriodFromMFS;
                        }
                    } else if (percentageEstMed == 2) {
                        if (batchProcessType == 1) {
                            percentCompletionInPeriod = percentCompletionInPeriodFromMFS;
                        } else if (batchProcessType == 2) {
                            percentCompletionInPeriod = 0;
                        } else if (batchProcessType == 3) {
                            percentCompletionInPeriod = 0;
                        } else {
                            percentCompletionInPeriod = percentCompletionInPeriodFromMFS;
                        }
                    } else {
                        percentCompletionInPeriod = percentCompletionInPeriodFromMFS;
                    }
                } else {
                    // A blank cell is derived from the actual dates. Both set gives 100; only a
                    // start gives 50 under method 0 and 0 otherwise; no start gives 0, even when
                    // an actual finish is present.
                    if (actualStart != 0 && actualFinish != 0) {
                        percentCompletionInPeriod = 100;
                    } else {
                        if (actualStart != 0) {
                            percentCompletionInPeriod = percentageEstMed == 0 ? 50 : 0;
                        } else {
                            percentCompletionInPeriod = 0;
                        }
                    }
                }
            }
        }
        return percentCompletionInPeriod;
    }

    /**
     * Checks only milestone rows, and reports each rule separately: actual start, actual finish
     * and estimated finish must all be equal, and planned start must equal planned finish.
     * Non-milestone rows produce no messages here.
     */
    protected void validateActualStartAndFinish(CtuResourceBundle rb, ValidationException tmpVe, String isMilestoneFlag,
                                                int actualStart, int actualFinish, int estimatedFinish, int plannedStart, int plannedFinish) {
        if (isMilestoneFlag.equals(Y)) {
            if (actualStart != actualFinish || actualFinish != estimatedFinish) {
                tmpVe.addMessage(IS_MILESTONE_FLAG_KEY, rb.getString("wm.label.task.bia_1011"), false,
                        "msg.validation.task_is_milestone_flag_actual_date");
            }

            if (plannedStart != plannedFinish) {
                tmpVe.addMessage(IS_MILESTONE_FLAG_KEY, rb.getString("wm.label.task.bia_1011"), false,
                        "msg.validation.task_is_milestone_flag_planned_date");
            }
        }
    }

    /**
     * Checks the entered value against the actual dates for methods 0 to 2. Any other method is
     * never checked and is returned unchanged. Only the all-dates-set branch changes the value.
     */
    protected float computePercentCompletionInPeriod(MultiRowFormSetting mfs, CtuResourceBundle rb, ValidationException tmpVe, int actualStart, int actualFinish, int percentageEstMed, int rowNumber, float percentCompletionInPeriod) {
        String label = "wm.label.task.bia_1040";
        String msg = "msg.validation.task_percent_completion_in_period";

        // With no actual dates, any non-zero entered value is rejected through the single-argument
        // addMessage, so this message carries no field key or label.
        if (actualStart == 0 && actualFinish == 0) {
            if ((percentageEstMed == 0 || percentageEstMed == 1 || percentageEstMed == 2)
                    && !mfs.getValue(PERCENT_COMPLETION_IN_PERIOD_KEY, rowNumber).isEmpty()
                    && percentCompletionInPeriod != 0) {
                tmpVe.addMessage(rb.getString("msg.validation.empty.actual_start.percentage"));
            }
        } else if (actualStart != 0 && actualFinish == 0) {
            // Started but not finished: method 0 requires exactly 50, method 1 requires 0, and
            // method 2 accepts anything from 0 to 100 inclusive.
            if (percentageEstMed == 0 && !mfs.getValue(PERCENT_COMPLETION_IN_PERIOD_KEY, rowNumber).isEmpty()
                    && percentCompletionInPeriod != (float) 50) {
                tmpVe.addMessage(PERCENT_COMPLETION_IN_PERIOD_KEY, rb.getString(label), false, msg);
            }
            if (percentageEstMed == 1 && !mfs.getValue(PERCENT_COMPLETION_IN_PERIOD_KEY, rowNumber).isEmpty()
                    && percentCompletionInPeriod != 0) {
                tmpVe.addMessage(PERCENT_COMPLETION_IN_PERIOD_KEY, rb.getString(label), false, msg);
            }
            if (percentageEstMed == 2 && !mfs.getValue(PERCENT_COMPLETION_IN_PERIOD_KEY, rowNumber).isEmpty()
                    && (percentCompletionInPeriod < 0 || percentCompletionInPeriod > 100)) {
                tmpVe.addMessage(PERCENT_COMPLETION_IN_PERIOD_KEY, rb.getString(label), false, msg);
            }
        } else if (actualStart == 0) {
            if ((percentageEstMed == 0 || percentageEstMed == 1 || percentageEstMed == 2)
                    && !mfs.getValue(PERCENT_COMPLETION_IN_PERIOD_KEY, rowNumber).isEmpty()
                    && percentCompletionInPeriod != 100) {
                tmpVe.addMessage(PERCENT_COMPLETION_IN_PERIOD_KEY, rb.getString(label), false, msg);
            }
        } else {
            // Both dates set: the value is forced to 100 without a message, whatever was entered.
            if (percentageEstMed == 0 || percentageEstMed == 1 || percentageEstMed == 2) {
                percentCompletionInPeriod = 100;
            }
        }
        return percentCompletionInPeriod;
    }

    /**
     * Picks the project's stored unique-constraint setting for UDA sets 0, 2, 3, 4, 6 and 7; any
     * other set, 1 or 5 for instance, gets an empty string.
     */
    protected String computeUdaSetUniqueConstraint(int udaSet, Project proj) {
        String udaSetUniqueConstraint;

        if (udaSet == 0) {
            udaSetUniqueConstraint = proj.getProjBase().getUdaSet0UniqueConstraint();
        } else if (udaSet == 2) {
            udaSetUniqueConstraint = proj.getProjBase().getUdaSet2UniqueConstraint();
        } else if (udaSet == 3) {
            udaSetUniqueConstraint = proj.getProjBase().getUdaSet3UniqueConstraint();
        } else if (udaSet == 4) {
            udaSetUniqueConstraint = proj.getProjBase().getUdaSet4UniqueConstraint();
        } else if (udaSet == 6) {
            udaSetUniqueConstraint = proj.getProjBase().getUdaSet6UniqueConstraint();
        } else if (udaSet == 7) {
            udaSetUniqueConstraint = proj.getProjBase().getUdaSet7UniqueConstraint();
        } else {
            udaSetUniqueConstraint = "";
        }

        return udaSetUniqueConstraint;
    }

    /**
     * Resolves one entry of uniqueConstraints to a field name and index, and stores this row's
     * value for it in the map chosen by num (0 first, 1 second, any other third), keyed by the row
     * number as a string. Returns the immutable list [field, fieldNum]. A non-numeric entry throws
     * NumberFormatException.
     */
    protected List<Object> computeFieldAndFieldNum(int rowNumber, int num, String[] uniqueConstraints, String[][] sdaValues,
                                                   String[][] udaValues, Map<String, String> udasetUniqueConstraintFirstMap,
                                                   Map<String, String> udasetUniqueConstraintSecondMap, Map<String, String> udasetUniqueConstraintThirdMap) {
        int uniqueConstraintAtNum = Integer.parseInt(uniqueConstraints[num]);
        String uniqueConstraintAtNumStr = uniqueConstraints[num];
        String field;
        int fieldNum;

        // 处理SDA的情况
        if ((uniqueConstraintAtNum >= 1000) && (uniqueConstraintAtNum < 10000)) {
            // Codes from 1000 to 9999 all resolve to SDA slot 9, whatever the exact code.
            if (num == 0) {
                udasetUniqueConstraintFirstMap.put(String.valueOf(rowNumber), sdaValues[rowNumber][9]);
            } else if (num == 1) {
                udasetUniqueConstraintSecondMap.put(String.valueOf(rowNumber), sdaValues[rowNumber][9]);
            } else {
                udasetUniqueConstraintThirdMap.put(String.valueOf(rowNumber), sdaValues[rowNumber][9]);
            }
            field = "sda9";
            fieldNum = 9;
        } else if (uniqueConstraintAtNum >= 10000) {
            // Codes of 10000 or more drop their first three characters, plus a fourth when it is
            // '0'. Example: "10012" has '1' at index 3 and becomes "12", giving sda12; "10005" has
            // '0' there and becomes "5", giving sda5.
            if (uniqueConstraintAtNumStr.charAt(3) == '0') {
                // This writes back into the caller's array, so the entry now holds the short
                // index; the later reads in this branch depend on that, and a second call on the
                // same array sees the shortened value.
                uniqueConstraints[num] = uniqueConstraintAtNumStr.substring(4);
            } else {
                uniqueConstraints[num] = uniqueConstraintAtNumStr.substring(3);
            }
            if (num == 0) {
                udasetUniqueConstraintFirstMap.put(String.valueOf(rowNumber), sdaValues[rowNumber][Integer.parseInt(uniqueConstraints[num])]);
            } else if (num == 1) {
                udasetUniqueConstraintSecondMap.put(String.valueOf(rowNumber), sdaValues[rowNumber][Integer.parseInt(uniqueConstraints[num])]);
            } else {
                udasetUniqueConstraintThirdMap.put(String.valueOf(rowNumber), sdaValues[rowNumber][Integer.parseInt(uniqueConstraints[num])]);
            }
            field = "sda" + uniqueConstraints[num];
            fieldNum = Integer.parseInt(uniqueConstraints[num]);
        } else {
            // Codes below 1000 index the UDA values directly. Example: "7" stores
            // udaValues[row][7] and returns ["uda7", 7].
            if (num == 0) {
                udasetUniqueConstraintFirstMap.put(String.valueOf(rowNumber), udaValues[rowNumber][uniqueConstraintAtNum]);
            } else if (num == 1) {
                udasetUniqueConstraintSecondMap.put(String.valueOf(rowNumber), udaValues[rowNumber][uniqueConstraintAtNum]);
            } else {
                udasetUniqueConstraintThirdMap.put(String.valueOf(rowNumber), udaValues[rowNumber][uniqueConstraintAtNum]);
            }
            field = "uda" + uniqueConstraintAtNumStr;
            fieldNum = uniqueConstraintAtNum;
        }

        return List.of(field, fieldNum);
    }

    /**
     * Turns the field strings and numbers from computeFieldAndFieldNum into display names. A field
     * containing "uda" is matched against the UDA definitions for udaSet, and one containing "sda"
     * against the SDA definitions for the same set. A name with no matching definition stays
     * empty. All three field strings must be non-null because contains is called on each.
     */
    protected List<String> computeUdaAndSdaName(Project proj, int udaSet, int fieldNum1, int fieldNum2, int fieldNum3,
                                                String field1, String field2, String field3) {
        String udaKey = "uda";
        String sdaKey = "sda";
        String fieldName1 = "";
        String fieldName2 = "";
        String fieldName3 = "";

        for (UdaDef projUdaDef : proj.getProjUda().getListUdaOrderByUdaSet(udaSet)) {
            if (projUdaDef.getRefNo() == fieldNum1 && field1.contains(udaKey))
                fieldName1 = projUdaDef.getUdaName();

            if (projUdaDef.getRefNo() == fieldNum2 && field2.contains(udaKey))
                fieldName2 = projUdaDef.getUdaName();

            if (projUdaDef.getRefNo() == fieldNum3 && field3.contains(udaKey))
                fieldName3 = projUdaDef.getUdaName();
        }

        for (SdaDef projSdaDef : proj.getProjSda().getListSdaOrder(udaSet)) {
            if (projSdaDef.getRefNo() == fieldNum1 && field1.contains(sdaKey))
                fieldName1 = projSdaDef.getSdaName();

            if (projSdaDef.getRefNo() == fieldNum2 && field2.contains(sdaKey))
                fieldName2 = projSdaDef.getSdaName();

            if (projSdaDef.getRefNo() == fieldNum3 && field3.contains(sdaKey))
                fieldName3 = projSdaDef.getSdaName();
        }

        return List.of(fieldName1, fieldName2, fieldName3);
    }

    /**
     * Adds at most one message per reported field combination, with an empty field key and the
     * field names joined by commas. A combination flagged in the upload gets the excel message, or
     * excelAndSystem when hasUniqueConstraintsExistedInSys is true. When no combination qualifies,
     * the system message is added only if that flag is true.
     */
    protected void validateUniqueConstraint(ValidationException tmpVe, String[] uniqueConstraints, String fieldName1,
                                            String fieldName2, String fieldName3, boolean hasUniqueConstraintsExistedInSys, boolean uniqueConstraintFirstExisted,
                                            boolean uniqueConstraintSecondExisted, boolean uniqueConstraintThirdExisted) {
        String empty = "";
        String excelAndSystem = "msg.validation.task_udaset_unique_constraint_value_has_be_defined_in_excel_and_system";
        String excel = "msg.validation.task_udaset_unique_constraint_value_has_be_defined_in_excel";
        String system = "msg.validation.task_udaset_unique_constraint_value_has_be_defined_in_system";

        // One constraint: any of the three flags counts as a hit, and fieldName1 is reported.
        if (uniqueConstraints.length == 1) {
            if (!uniqueConstraintFirstExisted && !uniqueConstraintSecondExisted && !uniqueConstraintThirdExisted) {
                if (hasUniqueConstraintsExistedInSys) {
                    tmpVe.addMessage(empty, fieldName1, false, system);
                }
            } else {
                if (hasUniqueConstraintsExistedInSys) {
                    tmpVe.addMessage(empty, fieldName1, false, excelAndSystem);
                } else {
                    tmpVe.addMessage(empty, fieldName1, false, excel);
                }
            }
        } else if (uniqueConstraints.length == 2) {
            // Two constraints: a hit needs exactly two of the three flags set. That pair is then
            // reported; zero, one or all three flags fall to the system branch.
            if (!((uniqueConstraintFirstExisted && uniqueConstraintSecondExisted && !uniqueConstraintThirdExisted)
                    || (uniqueConstraintFirstExisted && !uniqueConstraintSecondExisted && uniqueConstraintThirdExisted)
                    || (!uniqueConstraintFirstExisted && uniqueConstraintSecondExisted && uniqueConstraintThirdExisted))) {
                if (hasUniqueConstraintsExistedInSys) {
                    tmpVe.addMessage(empty, fieldName1 + COMMA + fieldName2, false, system);
                }
            } else {
                if (uniqueConstraintFirstExisted && uniqueConstraintSecondExisted) {
                    if (hasUniqueConstraintsExistedInSys) {
                        tmpVe.addMessage(empty, fieldName1 + COMMA + fieldName2, false, excelAndSystem);
                    } else {
                        tmpVe.addMessage(empty, fieldName1 + COMMA + fieldName2, false, excel);
                    }
                }
                if (uniqueConstraintFirstExisted && uniqueConstraintThirdExisted) {
                    if (hasUniqueConstraintsExistedInSys) {
                        tmpVe.addMessage(empty, fieldName1 + COMMA + fieldName3, false, excelAndSystem);
                    } else {
                        tmpVe.addMessage(empty, fieldName1 + COMMA + fieldName3, false, excel);
                    }
                }
                if (uniqueConstraintSecondExisted && uniqueConstraintThirdExisted) {
                    if (hasUniqueConstraintsExistedInSys) {
                        tmpVe.addMessage(empty, fieldName2 + COMMA + fieldName3, false, excelAndSystem);
                    } else {
                        tmpVe.addMessage(empty, fieldName2 + COMMA + fieldName3, false, excel);
                    }
                }
            }
        } else {
            // Three constraints, or an empty array: only all three flags together count as a hit.
            if (uniqueConstraintFirstExisted && uniqueConstraintSecondExisted && uniqueConstraintThirdExisted) {
                if (hasUniqueConstraintsExistedInSys) {
                    tmpVe.addMessage(empty, fieldName1 + COMMA + fieldName2 + COMMA + fieldName3, false, excelAndSystem);
                } else {
                    tmpVe.addMessage(empty, fieldName1 + COMMA + fieldName2 + COMMA + fieldName3, false, excel);
                }
            } else {
                if (hasUniqueConstraintsExistedInSys) {
                    tmpVe.addMessage(empty, fieldName1 + COMMA + fieldName2 + COMMA + fieldName3, false, system);
                }
            }
        }
    }
}
