package com.fenmetia.tm.data;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.tm.data.schedule.TaskDependencyCollection;

/**
 * A work package with scheduling dates and durations
 * (ES / EF / LS / LF ...).
 */
public interface TimeBasedWorkPackage extends WorkPackage
{
    /**
     * In TimeBasedWorkPackageImpl these follow status: start is ES until started and AS after
     * that; finish is AF once completed and EF before that.
     */
    public CtuDate getStart();
    public CtuDate getFinish();

            // actual start / finish
    public CtuDate getAS();
    public CtuDate getAF();

    public void setAS(CtuDate as);
    public void setAF(CtuDate af);

            // baseline start / finish
    public CtuDate getBS();
    public CtuDate getBF();

            // early start / finish
    public CtuDate getES();
    public CtuDate getEF();

    public void setES(CtuDate es);
    public void setEF(CtuDate ef);

            // late start / finish
    public CtuDate getLS();
    public CtuDate getLF();

    public void setLS(CtuDate ls);
    public void setLF(CtuDate lf);

            // planned start / finish
    public CtuDate getPS();
    public CtuDate getPF();

    public void setPS(CtuDate ps);
    public void setPF(CtuDate pf);

            // total float
    public void setTF(int tf);
    /**
     * Total float is a whole number, in the same units as the durations below.
     */
    public int getTF();

            // original duration
    public int getOD();
    public void setOD(int od);

            // actual duration
    public int getAD();
    public void setAD(int ad);

            // remaining duration
    public int getRD();
    public void setRD(int rd);

            // actual completed duration
    public int getACD();
    public void setACD(int acd);

            // get dependencies state collection
    public TaskDependencyCollection getTaskDependencyCollection();

            // get task constraint
    public TaskConstraint getTaskConstraint();

            // set dependencies state collection
    public void setTaskDependencyCollection(TaskDependencyCollection taskDC);

            // set task constraint
    public void setTaskConstraint(TaskConstraint taskConstraint);

            // mark the constraint as new
    public void setIsNewConstraint(boolean isNew);

            // retrieve current status of the constraint
    public boolean isNewConstraint();

    /**
     * In TimeBasedWorkPackageImpl the three states come only from whether AS and AF are empty. A
     * package with AF set but AS empty is in none of them.
     */
    public boolean isUnstarted();
    public boolean isInProgress();
    public boolean isCompleted();

    public boolean hasActiveTask();
    public boolean hasTopic();

    public boolean isMilestone();

            // EFD
    public void setEFD(CtuDate EFD);
    public CtuDate getEFD();

    public float getPercentCompletionInPeriod();
    public void setPercentCompletionInPeriod(float pixelsForPeriod);

    public float getPercentCompletionToDate();

    /**
     * Returns OD while unstarted and RD otherwise, as used for scheduling the remaining work.
     */
    public int computeODorRD();

            // duration completed [(OD - RD) / OD] * 100%
    public int getDC();

            // BSV, BFV
    public int getBSV();
    public int getBFV();

    public void setBSV(int BSV);
    public void setBFV(int BFV);
}
