/*
 * Computes schedule and earned-value statistics for one task trace and saves them as a task
 * statistics row through the statistics DAO. The constructor captures the helper, the project
 * base, the task trace and a fallback to-date, which is today when none is given. Each getter uses
 * that fallback when its to-date is null. The project's computeSpiByOldFormula flag decides
 * whether planned or baseline dates and formulas are used. store() computes every figure and
 * updates the existing row, or creates one when the load finds none.
 */
package com.fenmetia.tm.data.statistics.projPerformance;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.spring.transRetry.TransRetry;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.TaskTrace;
import com.fenmetia.tm.data.dao.StatisticsDaoIF;

import org.springframework.beans.factory.annotation.Autowire;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Configurable;
import org.springframework.beans.factory.aspectj.ConfigurableObject;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.transaction.annotation.Transactional;

/**
 * Spring's AspectJ support injects fields into instances made with new, so TaskStat can be built
 * directly by callers and still reach the DAO.
 */
@Configurable(autowire=Autowire.BY_TYPE)
class TaskStat implements ConfigurableObject
{
    /**
     * Filled by type after construction; only store() uses it.
     */
    @Autowired
    private StatisticsDaoIF _statisticsDao;
    
    /**
     * Helper that decides whether dates are valid and whether a planned date pair can be used for
     * statistics, and that computes durations.
     */
    private Auxiliary _aux = null;
    private ProjectBase _projBase = null;
    
    /**
     * Supplies every date, estimation method and key read here; all getters assume it is not null.
     */
    private TaskTrace _taskTrace = null;
    /**
     * Used by every getter that receives a null to-date, including all calls made from store().
     */
    private CtuDate _defaultToDate = null;

    
    //==========================================================================
    public TaskStat(Auxiliary aux, Company company, ProjectBase projBase, TaskTrace taskTrace,
                    CtuDate defaultToDate)
    {
        // The DAO is injected by @Configurable, so the constructor body must not use
        // _statisticsDao.
        this._aux = aux;
        this._projBase = projBase;
        this._taskTrace = taskTrace;

        // A missing date or one whose getYYYYMMDD() is 0 counts as unset. Reassigning the
        // parameter builds a fresh date, so the caller's object is never changed.
        if ((defaultToDate == null) || (defaultToDate.getYYYYMMDD() == 0))
        {
            defaultToDate = new CtuDate();
            defaultToDate.setToToday();
        }
        this._defaultToDate = defaultToDate;
    }

    //==========================================================================
    private int getProjStatisticsState(CtuDate toDate, CtuDate as, CtuDate af, CtuDate ps,
                                       CtuDate pf)
    {
        // State 1 is kept when no branch below matches, e.g. the task has not started and toDate
        // is before the start.
        int ret = 1;
        
        if (toDate == null)
            toDate = this._defaultToDate;
        
        boolean isToDateValidDate = this._aux.isValidDate(toDate);
        boolean canStat = this._aux.canStat(ps, pf);
                
        // An actual finish settles the state at once: 5 when the pair is usable and
        // pf.isOlder(af), otherwise 0, whatever toDate is.
        if (!af.isEmpty())
        {
            if (canStat && pf.isOlder(af))
                ret = 5;
            else
                ret = 0;
        }
        else
        {
            // With unusable planned dates or an invalid toDate, only a recorded actual start on or
            // before toDate gives 4; everything else stays 1.
            if (!canStat || !isToDateValidDate)
            {
                if (isToDateValidDate && !as.isEmpty())
                {
                    if (as.isOlderOrEqual(toDate))
                        ret = 4;
                }
            }
            else
            {
                // The checks run in order and the first match wins: 2 when pf is older than
                // toDate, 3 when started by plan but with no actual start, 4 when actually started
                // and toDate is not past pf.
                if (pf.isOlder(toDate))
                    ret = 2;
                else
                {
                    if (ps.isOlderOrEqual(toDate) && as.isEmpty())
                        ret = 3;
                    else
                    {
                        if (toDate.isOlderOrEqual(pf) && !as.isEmpty())
                            ret = 4;
                        else
                        {
                            if (toDate.isOlder(ps) && as.isEmpty())
                                ret = 1;
                        }
                    }
                }
            }
        }
        
        return ret;
    }

    //==========================================================================
    public int getProjStatisticsState(CtuDate toDate)
    {
        CtuDate ps = null;
        CtuDate pf = null;
        
        // The old formula compares against the planned dates and the new one against the baseline
        // dates. Actual dates come from the trace in both cases.
        if (this._projBase.computeSpiByOldFormula())
        {
            ps = this._taskTrace.getPlannedStartDay();
            pf = this._taskTrace.getPlannedFinishDay();
        }
        else
        {
            ps = this._taskTrace.getBaselineStartDay();
            pf = this._taskTrace.getBaselineFinishDay();
        }
        
        return this.getProjStatisticsState(toDate, this._taskTrace.getActualStartDay(), 
                                           this._taskTrace.getActualFinishDay(), ps, pf);
    }

    //==========================================================================
    public int getWorkerState(CtuDate toDate)
    {
        // 4 is the result both when statistics cannot be computed and when the finish is further
        // away than the 7-day window below.
        int ret = 4;
        
        if (toDate == null)
            toDate = this._defaultToDate;
        
        boolean isToDateValidDate = this._aux.isValidDate(toDate);
        boolean canStat = this._aux.canStat(this._taskTrace.getPlannedStartDay(),
                                            this._taskTrace.getPlannedFinishDay());
                
        if (!canStat || !isToDateValidDate)
            return ret;
        else
        {
            // A recorded actual finish gives 0 before any planned-date comparison runs.
            if (!this._taskTrace.getActualFinishDay().isEmpty())
                ret = 0;
            else
            {
                if (this._taskTrace.getPlannedFinishDay().isOlder(toDate))
                    ret = 1;
                else
                {
                    if (this._taskTrace.getPlannedFinishDay().isEqual(toDate))
                        ret = 2;
                    else
                    {
                        // Reached only when the planned finish is neither older than nor equal to
                        // toDate. A daysBetween result of 7 or less gives 3.
                        if (this._taskTrace.getPlannedFinishDay().daysBetween(toDate) <= 7)
                            ret = 3;
                    }
                }
            }
        }
        
        return ret;
    }

    //==========================================================================
    public double getCompletelyPlannedValue()
    {
        // The inclusive day count: a start and finish with daysBetween 9 give 10. The result is 0
        // when canStat rejects the pair, which the percentage methods check before dividing.
        return (this._aux.canStat(this._taskTrace.getPlannedStartDay(),
                                  this._taskTrace.getPlannedFinishDay())?
                (this._taskTrace.getPlannedStartDay().daysBetween(
                                        this._taskTrace.getPlannedFinishDay()) + 1):0);
    }

    //==========================================================================
    public double getPlannedValue(CtuDate toDate)
    {
        double ret = 0;
        
        if (toDate == null)
            toDate = this._defaultToDate;

        boolean isToDateValidDate = this._aux.isValidDate(toDate);
        boolean canStat = this._aux.canStat(this._taskTrace.getPlannedStartDay(),
                                            this._taskTrace.getPlannedFinishDay());
                
        // Both guards must pass; otherwise the planned value is 0 for every estimation method.
        if (!canStat || !isToDateValidDate)
            return ret;
        else
        {
            double completelyPlannedValue = this.getCompletelyPlannedValue();

            // Estimation method 0 books half the value once the planned start is reached, 2 books
            // it in proportion to elapsed days, and 1 books it only at the planned finish. Any
            // other code leaves 0.
            switch (this._taskTrace.getPercentageEstMethod())
            {
                case 0:

                    if (this._taskTrace.getPlannedFinishDay().isOlderOrEqual(toDate))
                        ret = completelyPlannedValue;
                    else 
                    {
                        if (this._taskTrace.getPlannedStartDay().isOlderOrEqual(toDate))
                            ret = 0.5 * completelyPlannedValue;
                    }
                    break;
                    
                case 2:

                    if (this._taskTrace.getPlannedFinishDay().isOlderOrEqual(toDate))
                        ret = completelyPlannedValue;
                    else 
                    {
                        if (this._taskTrace.getPlannedStartDay().isOlderOrEqual(toDate))
                        {
                            // Both day counts are inclusive. With a planned span of 10 days and
                            // toDate 3 days after the start, workedDays is 4, so the result is 10
                            // * 4/10 = 4.
                            double workedDays = (this._taskTrace.getPlannedStartDay().daysBetween(
                                                                                  toDate) + 1);
                            double plannedDays = (this._taskTrace.getPlannedStartDay().daysBetween(
                                                        this._taskTrace.getPlannedFinishDay()) + 1); 
                            ret = completelyPlannedValue * (workedDays / plannedDays);
                        }
                    }
                    break;
                    
                case 1:
                    if (this._taskTrace.getPlannedFinishDay().isOlderOrEqual(toDate))
                        ret = completelyPlannedValue;
                    break;

                default:
                    break;
            }
            
            return ret;
        }
    }

    //==========================================================================
    public double getEarnedValue(CtuDate toDate)
    {
        double ret = 0;
        
        if (toDate == null)
            toDate = this._defaultToDate;

        boolean isToDateValidDate = this._aux.isValidDate(toDate);
        boolean canStat = this._aux.canStat(this._taskTrace.getPlannedStartDay(),
                                            this._taskTrace.getPlannedFinishDay());
                
        if (!canStat || !isToDateValidDate)
            return ret;
        else
        {
            // Earned value follows the same method codes but uses actual start and finish instead
            // of planned dates. Method 2 and unknown codes leave 0.
            switch (this._taskTrace.getPercentageEstMethod())
            {
                case 0:
                    
                    // The full value is earned as soon as an actual finish exists, even before the
                    // planned finish.
                    if (!this._taskTrace.getActualFinishDay().isEmpty())
                        ret = getCompletelyPlannedValue();
                    else
                    {
                        if (!this._taskTrace.getActualStartDay().isEmpty())
                            ret = 0.5 * getCompletelyPlannedValue();
                    }
                    break;
                    
                case 1:

                    if (!this._taskTrace.getActualFinishDay().isEmpty())
                        ret = getCompletelyPlannedValue();
                    break;
                    
                case 2:
                    break;

                default:
                    break;
            }
            
            return ret;
        }
    }

    //==========================================================================
    public double getActualCost(CtuDate toDate)
    {
        // TODO memo: Actuel costs are not taking into account!!!
        return 0;
    }

    //==========================================================================
    public double getCompletedSchedulePercentage(CtuDate toDate, CtuDate statusDay)
    {
        double ret = 0;
        
        // Old formula: planned value as a percentage of the whole, e.g. 5 of 10 days gives 50. The
        // zero check avoids division by zero when canStat fails.
        if (this._projBase.computeSpiByOldFormula())
            ret = (getCompletelyPlannedValue() == 0)? 0 : 
                  (getPlannedValue(toDate)) * 100 / getCompletelyPlannedValue();
        else
        {
            // New formula: toDate is ignored and the project status day drives the result. An
            // empty status day gives 0.
            if (statusDay.isEmpty())
                return ret;
            else
            {
                // A baseline finish on or before the status day gives 100, and a status day before
                // the baseline start gives 0, whatever the estimation method.
                if (!this._taskTrace.getBaselineFinishDay().isEmpty() &&
                     this._taskTrace.getBaselineFinishDay().isOlderOrEqual(statusDay))
                    return 100;
                else
                {
                    if (!this._taskTrace.getBaselineStartDay().isEmpty() &&
                         statusDay.isOlder(this._taskTrace.getBaselineStartDay()))
                        return 0;
                }
                
                switch (this._taskTrace.getPercentageEstMethod())
                {
                    case 0:
                        // Method 0 reports 50 once the baseline start has been reached.
                        if (!this._taskTrace.getBaselineStartDay().isEmpty() &&
                             this._taskTrace.getBaselineStartDay().isOlderOrEqual(statusDay))
                            ret = 50;
                        break;
                        
                    case 2:
                        if (!this._taskTrace.getBaselineStartDay().isEmpty() &&
                            this._taskTrace.getBaselineDuration() != 0)
                        {
                            // Elapsed duration from baseline start to status day as a share of
                            // baseline duration, e.g. 3 of 12 gives 25. The zero check keeps the
                            // double division from yielding Infinity or NaN.
                            double elapsed = 
                                    this._aux.calcDuration(this._taskTrace.getBaselineStartDay(),
                                                           statusDay);
                            
                            ret = elapsed * 100 / this._taskTrace.getBaselineDuration();
                        }
                        break;
                        
                    // Method 1 reports 0 until the baseline finish, where the earlier check
                    // already returned 100.
                    case 1:
                        break;

                    default:
                        break;
                }
            }
        }
        
        return ret;
    }

    //==========================================================================
    public double getCompletedPerformancePercentage(CtuDate toDate)
    {
        double ret = 0;
        
        // Old formula: earned value as a percentage of the whole, e.g. half of a 10-day task
        // earned gives 50.
        if (this._projBase.computeSpiByOldFormula())
            ret = (getCompletelyPlannedValue() == 0)? 0 : 
                  (getEarnedValue(toDate)) * 100 / getCompletelyPlannedValue();
        else
        {
            // New formula: the task trace's stored completion percentages for the period and to
            // date are added as they are, without scaling.
            double completedInPeriod = this._taskTrace.getPercentCompletionInPeriod();
            double completedToDate = this._taskTrace.getPercentCompletionToDate();          
            ret = completedToDate + completedInPeriod;
        }
        
        return ret;
    }

    //==========================================================================
    @Transactional
    @TransRetry
    public void store()
    {
        // The load only detects whether a row exists; its result is discarded. The catch relies on
        // it throwing EmptyResultDataAccessException when no row is found.
        try
        {
            // we use business operation before insert -> if statistics exists, we update it
            this._statisticsDao.loadTaskStatistics(this._taskTrace.getCompanyKey(),
                                                   this._taskTrace.getProjObjKey(),
                                                   this._taskTrace.getTaskObjKey());
           
            // Every figure is computed for the default to-date (null), and the schedule percentage
            // also uses the project's status day. Doubles are narrowed to float for the DAO.
            this._statisticsDao.updateTaskStatistics(this._taskTrace.getCompanyKey(),
                                                     this._taskTrace.getProjObjKey(),
                                                     this._taskTrace.getTaskObjKey(),
                                                     this._taskTrace.getOwnerKey(),
                                                     this.getProjStatisticsState(null),
                                                     this.getWorkerState(null),                                                 
                                                     (float) this.getPlannedValue(null),
                                                     (float) this.getEarnedValue(null),
                                                     (float) this.getActualCost(null),
                                                     (float) this.getCompletedSchedulePercentage(null, this._projBase.getStatusDay()),
                                                     (float) this.getCompletedPerformancePercentage(null),
                                                     "N");
            
        }
        catch (EmptyResultDataAccessException noDataExcp)
        {
            // Same arguments as the update; keep both lists in step when adding or reordering
            // figures, or new and existing rows will be stored differently.
            this._statisticsDao.createTaskStatistics(this._taskTrace.getCompanyKey(),
                                                     this._taskTrace.getProjObjKey(),
                                                     this._taskTrace.getTaskObjKey(),
                                                     this._taskTrace.getOwnerKey(),
                                                     this.getProjStatisticsState(null),
                                                     this.getWorkerState(null),                                                 
                                                     (float) this.getPlannedValue(null),
                                                     (float) this.getEarnedValue(null),
                                                     (float) this.getActualCost(null),
                                                     (float) this.getCompletedSchedulePercentage(null, this._projBase.getStatusDay()),
                                                     (float) this.getCompletedPerformancePercentage(null),
                                                     "N");
        }
    }

}
