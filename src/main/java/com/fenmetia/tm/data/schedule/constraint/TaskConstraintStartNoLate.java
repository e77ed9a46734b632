/*
 * Applies a start-no-later-than rule. For any work package not yet completed whose late start is
 * after the holiday-adjusted constraint date, it pulls the late start back to that date. It then
 * recomputes the late finish from the package's duration through the calendar. Unlike the
 * start-no-earlier rule, it never reads the limit date and also affects packages already in
 * progress.
 */
package com.fenmetia.tm.data.schedule.constraint;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.tm.data.TaskConstraint;
import com.fenmetia.tm.data.TimeBasedWorkPackage;
import com.fenmetia.tm.data.schedule.TaskScheduleManager;

public class TaskConstraintStartNoLate extends TaskConstraintPackage {
    /**
     * Leaves the calendar null, so computerDate cannot be run on an instance built this way.
     */
    public TaskConstraintStartNoLate(int aTaskObjKey, int aConstraintType, CtuDate aConstraintDate){

        _taskObjKey = aTaskObjKey;
        _constraintType = aConstraintType;
        _constraintDate = aConstraintDate;

    }

    public TaskConstraintStartNoLate(TaskConstraint aTaskConstraint, CtuDate aConstraintDate, CtuDate aLimitDate, TaskScheduleManager.TaskScheduleManagerCalendar aTaskScheduleManagerCalendar) {

        super(aTaskConstraint, aConstraintDate, aLimitDate, aTaskScheduleManagerCalendar);
        
    }

    @Override
    public void computerDate(TimeBasedWorkPackage aTimeBasedWorkPackage){

        //准备好数据模型
        CtuDate _taskLS = aTimeBasedWorkPackage.getLS();

        //比较考虑日历时间问题(假期)
        _constraintDate = _taskScheduleManagerCalendar.computeAvoidTheHolidays(_constraintDate,false);

        // In-progress packages are still constrained; only completed ones are left alone.
        if(!aTimeBasedWorkPackage.isCompleted()) {//完成则不考虑!

            //判断约束时间是否比当前最晚开始时间早,是约束,否不约束!
            if (_constraintDate.isOlder(_taskLS)) {

                //更新最晚开始时间
                aTimeBasedWorkPackage.setLS(_constraintDate);
                
                //更新最晚完成时间
                CtuDate currLF = _taskScheduleManagerCalendar.computeDateByRD(_constraintDate, false, aTimeBasedWorkPackage.computeODorRD(), 0);
                // LF is counted forward from the new LS with the same calendar call used for the
                // early finish in the start-no-earlier rule.
                aTimeBasedWorkPackage.setLF(currLF);
                
                
            }

        }
    }






}
