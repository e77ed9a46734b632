/*
 * Abstract base that derives a work package's effective start and finish, its status and its
 * duration figures from the date and duration getters that subclasses supply. It also holds the
 * dependency collection, the constraint and the new-constraint flag.
 */
package com.fenmetia.tm.data;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.tm.data.schedule.TaskDependencyCollection;

public abstract class TimeBasedWorkPackageImpl implements TimeBasedWorkPackage
{
    private TaskDependencyCollection _taskDC = null;
    private TaskConstraint _taskConstraint = null;
    private boolean _isNew = false;

        // default constructor
    public TimeBasedWorkPackageImpl()
    {
    }

        // completed: actual finish, otherwise early finish
    public CtuDate getFinish()
    {
        if( isCompleted() )
            return getAF();
        else
            return getEF();
    }

    public CtuDate getStart()
    {
        if( isUnstarted() )
            return getES();
        else
            return getAS();
    }

    /**
     * The status checks call isEmpty on getAF and getAS, so those must not return null; with AF
     * set but AS empty none of the three is true, and getStart then returns the empty AS.
     */
    public boolean isUnstarted()
    {
        return getAF().isEmpty() && getAS().isEmpty();
    }

    public boolean isInProgress()
    {
        return getAF().isEmpty() && !getAS().isEmpty();
    }

    public boolean isCompleted()
    {
        return !getAF().isEmpty() && !getAS().isEmpty();
    }

        // common method to compute the OD / RD
        // original duration or remaining duration
        // depends on the task situation
    public int computeODorRD()
    {
        if( isUnstarted() )
            return getOD();
        else
            return getRD();
    }

    /**
     * For example OD 10 and RD 4 gives 6 * 100 / 10 = 60; integer division truncates, so OD 3 and
     * RD 1 gives 66, and RD at or above OD gives 0.
     */
    public int getDC()
    {
            // duration completed [(OD - RD) / OD] * 100%
        int difference = getOD() - getRD();
        if( difference < 0 || difference == 0 )
            return 0;

        // Guards the division; with OD 0 and a negative RD the difference is positive, so this
        // check is still reached.
        if( getOD() == 0 )
            return 0;

        return ((difference * 100) / getOD());
    }

        // constraint related
    public void setIsNewConstraint(boolean isNew)
    {
        _isNew = isNew;
    }

    public boolean isNewConstraint()
    {
        return _isNew;
    }

        // task dependency collection
    public TaskDependencyCollection getTaskDependencyCollection()
    {
        return _taskDC;
    }

    public TaskConstraint getTaskConstraint()
    {
        return _taskConstraint;
    }

    public void setTaskDependencyCollection(TaskDependencyCollection taskDC)
    {
        this._taskDC = taskDC;
    }

    public void setTaskConstraint(TaskConstraint taskConstraint)
    {
        this._taskConstraint = taskConstraint;
    }

    public boolean hasTopic()
    {
        return false;
    }
}
