/*
 * Abstract base for task scheduling constraints, where each subclass applies one rule to a work
 * package's dates in computerDate. The four-argument constructor copies the task key and
 * constraint type from a TaskConstraint and stores the constraint date, limit date and calendar.
 * The subclasses shown call the calendar in computerDate, so they need an instance built through
 * that constructor.
 */
package com.fenmetia.tm.data.schedule.constraint;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.tm.data.TaskConstraint;
import com.fenmetia.tm.data.TimeBasedWorkPackage;
import com.fenmetia.tm.data.schedule.TaskScheduleManager;

//抽象出的工作包统一约束类(用策略模式)
public abstract class TaskConstraintPackage {

    //包内的一些基本属性
    protected int _taskObjKey = 0;//设置该约束的任务的主键
    protected int _constraintType = 0;

    protected CtuDate _constraintDate = null;//约束时间

    /**
     * Only TaskConstraintStartNoEarly reads this: a constraint date earlier than it is ignored.
     */
    protected CtuDate _limitDate = null;//限制时间

    //计算的附属内容(日历)
    TaskScheduleManager.TaskScheduleManagerCalendar _taskScheduleManagerCalendar = null;

    public TaskConstraintPackage(){

    }

    public TaskConstraintPackage(TaskConstraint aTaskConstraint, CtuDate aConstraintDate, CtuDate aLimitDate,TaskScheduleManager.TaskScheduleManagerCalendar aTaskScheduleManagerCalendar){

        _taskObjKey = aTaskConstraint.getTaskObjKey();
        _constraintType = aTaskConstraint.getConstraintType();

        _limitDate = aLimitDate;
        _constraintDate = aConstraintDate;

        _taskScheduleManagerCalendar = aTaskScheduleManagerCalendar;

    }

    //核算的抽象方法
    public abstract void computerDate(TimeBasedWorkPackage aTimeBasedWorkPackage);



}
