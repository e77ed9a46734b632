package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.ProjCriticalPath;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.TaskDependency;
import com.fenmetia.tm.data.TreeNode;
import com.fenmetia.tm.data.schedule.TaskScheduleManager;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.slf4j.Logger;
import org.springframework.stereotype.Service;

@Service
public class GanttIFImpl implements GanttIF {
    private static final Logger _cat;

    /**
     * Flags each project task by membership in pcp. A failure on one task is logged and the rest
     * are still processed.
     */
    private void setTaskToCriticalPath(Project proj, ProjCriticalPath pcp) {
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
        List tasks = new ArrayList();
        // Two-tier projects take tasks in tree order, keeping only those with UDA set 0.
        // Three-tier projects take all tasks, and other projects get an empty list.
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
        for (TaskBase task : (List<TaskBase>) tasks) {
            if (task.getUdaSet() == 0) {
                boolean isOnCP = false;
                // Only tasks with total float at or below the project's criterion are critical,
                // e.g. a criterion of 0 keeps tasks with float 0 or less.
                if (task.getTF() <= maxFloat) {
                    isOnCP = true;
                }
                task.resetIsOnCPFlagAndBia(isOnCP);
            }
        }
        List allCp = new ArrayList();
        ProjCriticalPath.CriticalPath cp = new ProjCriticalPath.CriticalPath();
        // With no critical task these sentinels stay as they are. Both end lists stay empty, yet
        // the one path is still added.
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
        // A second pass is needed because earliest start and latest finish are known only after
        // the first loop. Ties put several tasks into each list.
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
        // If status_date is missing or cannot be parsed, the default CtuDate is kept and the
        // method goes on.
        CtuDate statusDate = new CtuDate();
        try {
            statusDate = new CtuDate(fs.getValue("status_date"));
        } catch (Exception e) {

        }
        int iStatusDate = statusDate.getYYYYMMDD();
        int iPreviousStatusDate = projBase.getCommittedStatusDayVal();
        for (Integer integer : taskKeyList) {
            int iTaskObjKey = integer;
            String strTaskObjKey = Integer.toString(iTaskObjKey);

            TaskBase taskBase = taskKeyToTaskBaseMap.get(strTaskObjKey);
            int originalTaskGanttStatus = calculateGanttTaskStatus2(iStatusDate, iPreviousStatusDate,
                    taskBase.getActualStart(), taskBase.getActualFinish());
            String strPercentCompletion = "0";

            // Without a posted type, 1 is used. Date fields read below turn into 0 when empty, and
            // every test treats 0 as "no date".
            int spiType = fs.getInt("spi_type_" + strTaskObjKey, 1);
            int iOriginal = fs.getInt("original_" + strTaskObjKey, 0);

            int iRemaining = fs.getInt("remaining_" + strTaskObjKey, 0);
            // The is_milestone field must be present; only "Y", in any case, marks a milestone.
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

            // strPercentCompletion starts at "0". Types 0 and 1 only raise it to "50" or "100"
            // from the to-date percentage, while type 2 takes the posted value.
            switch (spiType) {
                case 0:
                    // Type 0: a started, unfinished task below 50 gets "50". A finished one gets
                    // "100" from 0, or the other "50" from exactly 50.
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
                        // For finished tasks with status 1 or 3, the period percentage is the rest
                        // of 100 beyond what is already done. Float.toString gives a decimal text,
                        // e.g. 30 done to date yields "70.0".
                        strPercentCompletion =
                                Float.toString(100 - taskBase.getPercentCompletionToDate());
                    }
                    break;
                default:
                    break;
            }
            // Without a constraint type, any posted constraint date is dropped.
            if (constraintType == 0) {
                constraintDuration = new CtuDate();
            }

            if (originalTaskGanttStatus == 1 || originalTaskGanttStatus == 3) {
                CtuDate realStartDate = new CtuDate();
                boolean isBetween = true;
                // If the task started on or before the status date, remaining is counted from the
                // status date. isBetween then follows the calendar's holiday check for that day
                // and picks the counting method. A start after the status date keeps isBetween
                // true.
                if (iActualStartDate <= iStatusDate) {
                    realStartDate.setDate(iStatusDate);
                    isBetween = scheduleCalendar.isHolidays(realStartDate);
                } else {
                    realStartDate.setDate(iActualStartDate);
                }
                if (iExpectFinishDate > 0) {
                    CtuDate expectFinishDateTemp =
                            scheduleCalendar.compHolidaysBreakOrNext(expectFinishDate, false);

                    // Both branches pass the later date first, so the day count never depends on
                    // which of the two dates is later.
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
                    // With no expected finish but some remaining days, the expected finish is
                    // projected from the day after the status date, or from the actual start if it
                    // is later.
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

            // With a duration given, a planned start first moves the finish. Because the finish is
            // then set, the start is recomputed from it as well. Only when neither date exists
            // does planning begin the day after the status date.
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
                // With no duration, it is derived from whatever planned dates exist. A lone start
                // or no dates at all falls back to a duration of 1.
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
                    // Only the planned finish date changes here; iPlannedFinishDate keeps 0, but
                    // the date object is what gets written back.
                    iOriginal = 1;
                    plannedFinishDate =
                            scheduleCalendar.computeDateByRD(plannedStartDate, true, iOriginal, 0);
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

            // Milestones collapse to a single day: durations become 0 and each finish takes its
            // start. This comes before the duration check, so milestones never fail it.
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

            // A recorded actual finish always clears remaining, whatever was entered or derived
            // above.
            if (iActualFinishDate > 0) {
                iRemaining = 0;
            }
            if (!isMilestone && (iOriginal <= 0)) {
                String veMessage =
                        String.format("%s%s %s %d", allTasksDisplayNameMap.get(iTaskObjKey),
                                rb.getString("wm.label.task.bia_1016"),
                                rb.getString("wm.msg.reschedule_message.must_more_than"), 0);
                ve.addMessage(veMessage);
                fs.markLabel("original_" + strTaskObjKey);
                // Stops at the first non-milestone task whose duration is zero or negative. Tasks
                // after it in taskKeyList are left unwritten in fs, and earlier ones keep their
                // corrected values.
                return;
            }

            // Every field is written back, even when unchanged, so fs holds one consistent set per
            // task.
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
        List scheduleItemList = new ArrayList();

        for (Integer integer : taskKeyList) {
            int iTaskObjKey = integer;
            String strTaskObjKey = Integer.toString(iTaskObjKey);

            TaskBase taskBase = taskKeyToTaskBaseMap.get(strTaskObjKey);
            // The posted type wins; otherwise the task's own estimation method is used.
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
            // No entry in the map yields null predecessors for that item.
            scheduleItem.put("predecessors", allTaskPredecessorsMap.get(iTaskObjKey));
            scheduleItem.put("constraint_type", fs.getInt("constraint_type_" + strTaskObjKey, 0));

            scheduleItem.put("constraint_duration", fs.getValue("constraint_duration_" + strTaskObjKey));
            scheduleItem.put("percent_completion", strPercentCompletion);
            scheduleItem.put("spi_type", spiType);
            scheduleItem.put("predecessor", fs.getValue("predecessors_" + strTaskObjKey));
            scheduleItem.put("weight", fs.getInt("weight_" + strTaskObjKey, 1));
            // With active sub tasks, a missing bundle weight comes out as -999.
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

    /**
     * Writes the per-task keys that correctValuesForRescheduleModel and packageScheduleItems read
     * back.
     */
    @Override
    public void taskScheduleDataToFormSetting(FormSetting fs, int companyKey, Project project) throws ServerException {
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
            // Tasks without a constraint get empty type and date fields.
            if (task.getTaskConstraint() != null) {
                fs.put("constraint_type_" + taskObjKey, "" + task.getTaskConstraint().getConstraintType());
                fs.put("constraint_duration_" + taskObjKey, task.getTaskConstraint().getConstraintDay().toString());
            } else {
                fs.put("constraint_type_" + taskObjKey, "");
                fs.put("constraint_duration_" + taskObjKey, "");
            }
            fs.put("percent_completion_" + taskObjKey, "" + task.getPercentCompletionInPeriod());
            fs.put("weight_" + taskObjKey, "" + task.getWeight());
            // Bundle weight is written only for tasks with active sub tasks. A negative absolute
            // weight is written as an empty field.
            if (task.hasActiveTask()) {
                if (task.getAbsWeight() < 0) {
                    fs.put("bundle_weight_" + taskObjKey, "");
                } else {
                    fs.put("bundle_weight_" + taskObjKey, "" + task.getAbsWeight());
                }
            }

            // task dependency
            StringBuilder result = new StringBuilder();
            if (projTaskDependency.containsKey(task.getTaskObjKey())) {
                List<TaskDependency> dependencies = projTaskDependency.get(task.getTaskObjKey());
                int count = 1;
                if (dependencies != null) {
                    for (TaskDependency dep : dependencies) {
                        // Archived tasks list no dependencies, so their predecessor field stays
                        // empty.
                        if (task.isArchived()) {
                            continue;
                        }
                        // WBS code of the task on the other side of the dependency
                        String otherTaskSerialiNumber = project.getWBSCodeByObjKey(dep.getDependantObjKey());
                        String strConstraintType = getConstraintTypeLabel(dep.getConstraintType());
                        String lag = "" + dep.getLag();
                        // Each entry is the other task's WBS code, the constraint label and the
                        // lag, followed by a comma. A non-empty list therefore ends with a comma.
                        result.append(otherTaskSerialiNumber).append(strConstraintType).append(lag).append(",");

                    }
                }
            }
            fs.put("predecessors_" + taskObjKey, result.toString());
        }
    }
}
