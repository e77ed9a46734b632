/*
 * Mutable holder of one period's figures for a financial report: a year, plan and actual values on
 * the in and out sides, their cumulative counterparts, and plan and actual net cumulative totals.
 * No method derives one field from another. The cumulative and net fields therefore hold only what
 * the caller sets, and the class keeps no relation between them and the per-period values.
 */
package com.fenmetia.tm.server.report;

public class FinancialReportPeriodValueData {
    /**
     * Stays 0 until setYear is called.
     */
    private int year;
    
    /**
     * Per-period in-side values; each is 0.0 until set.
     */
    private double inPlan;
    private double inActual;

    /**
     * Not accumulated from inPlan or inActual here, so the caller must carry the running total
     * across periods.
     */
    private double inPlanCumulative;
    private double inActualCumulative;

    /**
     * Per-period out-side values, independent of the in side.
     */
    private double outPlan;
    private double outActual;
    
    private double outPlanCumulative;
    private double outActualCumulative;
    
    /**
     * Not computed from the in and out cumulative fields in this class.
     */
    private double planNetCumulative;
    private double actualNetCumulative;
    
    /**
     * Leaves every number at zero, so a period the caller never fills reads as all zeros and
     * raises no error.
     */
    public FinancialReportPeriodValueData() {
        
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public double getInPlan() {
        return inPlan;
    }

    public void setInPlan(double inPlan) {
        this.inPlan = inPlan;
    }

    public double getInActual() {
        return inActual;
    }

    public void setInActual(double inActual) {
        this.inActual = inActual;
    }

    public double getInPlanCumulative() {
        return inPlanCumulative;
    }

    public void setInPlanCumulative(double inPlanCumulative) {
        this.inPlanCumulative = inPlanCumulative;
    }

    public double getInActualCumulative() {
        return inActualCumulative;
    }

    public void setInActualCumulative(double inActualCumulative) {
        this.inActualCumulative = inActualCumulative;
    }

    public double getOutPlan() {
        return outPlan;
    }

    public void setOutPlan(double outPlan) {
        this.outPlan = outPlan;
    }

    public double getOutActual() {
        return outActual;
    }

    public void setOutActual(double outActual) {
        this.outActual = outActual;
    }

    public double getOutPlanCumulative() {
        return outPlanCumulative;
    }

    public void setOutPlanCumulative(double outPlanCumulative) {
        this.outPlanCumulative = outPlanCumulative;
    }

    public double getOutActualCumulative() {
        return outActualCumulative;
    }

    public void setOutActualCumulative(double outActualCumulative) {
        this.outActualCumulative = outActualCumulative;
    }

    public double getPlanNetCumulative() {
        return planNetCumulative;
    }

    public void setPlanNetCumulative(double planNetCumulative) {
        this.planNetCumulative = planNetCumulative;
    }

    public double getActualNetCumulative() {
        return actualNetCumulative;
    }

    public void setActualNetCumulative(double actualNetCumulative) {
        this.actualNetCumulative = actualNetCumulative;
    }

}
