/*
 * Applies a start-no-earlier-than rule. For an unstarted work package whose early start falls
 * before the constraint date, it moves the early start to that date. It then recomputes the early
 * finish from the package's duration through the calendar. The constraint date is first shifted by
 * the calendar's holiday avoidance, and nothing changes when that shifted date is earlier than the
 * limit date.
 */
package com.fenmetia.tm.data.schedule.constraint;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.tm.data.TaskConstraint;
import com.fenmetia.tm.data.TimeBasedWorkPackage;
import com.fenmetia.tm.data.schedule.TaskScheduleManager;

public class TaskConstraintStartNoEarly extends TaskConstraintPackage {
    /**
     * Sets only key, type and date, so the limit date and calendar stay null and computerDate
     * cannot be run on an instance built this way.
     */
    public TaskConstraintStartNoEarly(int aTaskObjKey,int aConstraintType,CtuDate aConstraintStartNoEarly){

        _taskObjKey = aTaskObjKey;
        _constraintType = aConstraintType;
        _constraintDate = aConstraintStartNoEarly;
    }

    public TaskConstraintStartNoEarly(TaskConstraint aTaskConstraint, CtuDate aConstraintDate, CtuDate aLimitDate, TaskScheduleManager.TaskScheduleManagerCalendar aTaskScheduleManagerCalendar) {

        super(aTaskConstraint, aConstraintDate, aLimitDate, aTaskScheduleManagerCalendar);
    }

    @Override
    public void computerDate(TimeBasedWorkPackage aTimeBasedWorkPackage){

        //计算时间(首先避开假期)

        //约束具体内容
        //1.约束只能影响未开始的任务!
        //2.如果约束时间早于限制时间,则不约束!
        //3.如果预计开始时间不早于约束时间,则不约束!
        //4.如果都不满足,设置


        //准备好数据模型
        CtuDate _taskES = aTimeBasedWorkPackage.getES();

        // The shifted date replaces the stored field, so any later call starts from the already
        // shifted value.
        _constraintDate = _taskScheduleManagerCalendar.computeAvoidTheHolidays(_constraintDate,false);

        //判断任务类型
        if(aTimeBasedWorkPackage.isUnstarted()) {

            // A constraint date before the limit date is skipped entirely.
            if (!_constraintDate.isOlder(_limitDate)) {

                //判断当前预计开始时间是否比约束时间早,是约束,否不约束!
                if (_taskES.isOlder(_constraintDate)) {

                    //更新预计开始与完成时间
                    CtuDate currEF = _taskScheduleManagerCalendar.computeDateByRD(_constraintDate, false, aTimeBasedWorkPackage.computeODorRD(), 0);
                    // EF was derived from the constraint date plus the duration from
                    // computeODorRD, so the new ES and EF keep the package's duration between
                    // them.
                    aTimeBasedWorkPackage.setES(_constraintDate);
                    aTimeBasedWorkPackage.setEF(currEF);

                }


            }
        }
    }
}
