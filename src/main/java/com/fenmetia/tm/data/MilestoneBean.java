/*
 * Holds one milestone's label and its plan and actual dates as text, alongside an object key and
 * four CtuDate range fields that are set and read separately. The plan and actual strings are
 * compared with other beans or parsed into CtuDate values on demand.
 */
package com.fenmetia.tm.data;

import com.fenmetia.framework.common.CtuDate;

public class MilestoneBean {
    private String label = "";

    private String plan = "";

    private String actual = "";

    private String milestone = "";

    private Integer objKey = null;

    private CtuDate planStart = null;

    private CtuDate planEnd = null;

    private CtuDate actualStart = null;

    private CtuDate actualEnd = null;

    /**
     * Parses the text as an int and wraps it in a CtuDate. Any exception from parsing (null, empty
     * or non-numeric text) or from the CtuDate constructor yields null, so callers must check for
     * null.
     */
    private CtuDate getCtuDate(String date){
        try {
            int ctuDateValue = Integer.parseInt((date));
            return new CtuDate(ctuDateValue);
        }catch (Exception e){
            return null;
        }
    }

    public boolean equalsActual(MilestoneBean milestoneBean){
        // Returns false whenever the other bean's actual date is null or empty, so two beans with
        // empty actual dates are never reported equal.
        if (milestoneBean.getActual() != null && milestoneBean.getActual().length() != 0) {
            return actual.equals(milestoneBean.getActual());
        }
        return false;
    }

    public boolean equalsPlan(MilestoneBean milestoneBean){
        // Same rule as equalsActual, applied to the plan date.
        if (milestoneBean.getPlan() != null && milestoneBean.getPlan().length() != 0) {
            return plan.equals(milestoneBean.getPlan());
        }
        return false;
    }

    public CtuDate getActualCtuDate(){
        return getCtuDate(this.actual);
    }

    public CtuDate getPlanCtuDate(){
        return getCtuDate(this.plan);
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getPlan() {
        return plan;
    }

    public void setPlan(String plan) {
        this.plan = plan;
    }

    public String getActual() {
        return actual;
    }

    public void setActual(String actual) {
        this.actual = actual;
    }

    public String getMilestone() {
        return milestone;
    }

    public void setMilestone(String milestone) {
        this.milestone = milestone;
    }

    public Integer getObjKey() {
        return objKey;
    }

    public void setObjKey(Integer objKey) {
        this.objKey = objKey;
    }

    public CtuDate getPlanStart() {
        return planStart;
    }

    public void setPlanStart(CtuDate planStart) {
        this.planStart = planStart;
    }

    public CtuDate getPlanEnd() {
        return planEnd;
    }

    public void setPlanEnd(CtuDate planEnd) {
        this.planEnd = planEnd;
    }

    public CtuDate getActualStart() {
        return actualStart;
    }

    public void setActualStart(CtuDate actualStart) {
        this.actualStart = actualStart;
    }

    public CtuDate getActualEnd() {
        return actualEnd;
    }

    public void setActualEnd(CtuDate actualEnd) {
        this.actualEnd = actualEnd;
    }
}
