/*
 * Groups one phase report with the working-progress rows of its objects, keyed by Integer objKey,
 * plus an optional total row, and fills in cumulative figures across periods. recalculateWith()
 * adds this period's plan and actual progress to the previous period's cumulative values, then
 * sets each row's cumulative variance as actual minus plan. Beans must be recalculated in period
 * order, since each call reads cumulative values that the previous bean's own recalculation wrote.
 */
package com.fenmetia.tm.data;

import com.fenmetia.framework.common.CtuUtil;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

/**
 * 內含一筆SpPhaseReport, 多筆SpWorkingProgress. 表示某個"SP報表的某個Phase"內的資料.
 *
 */
public class SpWorkingProgressPhaseReportBean {
    
    /** null indicates null rows */
    private final SpPhaseReport spPhaseReport;
    
    /** null indicates null rows */
    private Map spWorkingProgressObjKeyMap;
    private SpWorkingProgress totalSpWorkingProgress;

    public SpWorkingProgressPhaseReportBean(SpPhaseReport spPhaseReport, Map spWorkingProgressObjKeyMap, SpWorkingProgress totalSpWorkingProgress) {
        this.spPhaseReport = spPhaseReport;
        this.spWorkingProgressObjKeyMap = spWorkingProgressObjKeyMap;
        this.totalSpWorkingProgress = totalSpWorkingProgress;
    }
    
    public boolean isActive() {
        return spPhaseReport != null;
    }
    
    /**
     * 依上一期的累計值, 重新計算本期各SpWorkingProgress及totalSpWorkingProgress的累計進度與累計差異.
     * @param previousBean 上一期, null indicates no same phase report before.
     */
    public void recalculateWith(SpWorkingProgressPhaseReportBean previousBean) {
        // No rows means nothing to accumulate; the total row is left unchanged too.
        if (spWorkingProgressObjKeyMap == null) {
            return;
        }
        // values() is a view of the map, so setters called on these rows change the rows held by
        // the map.
        Collection<SpWorkingProgress> allSpWpList = spWorkingProgressObjKeyMap.values(); // unique

        // A previous bean without a phase report is handled as the first period.
        if (previousBean != null && previousBean.isActive()) {
            Map<Integer, SpWorkingProgress> previousSpWpObjKeyMap = previousBean.getSpWorkingProgressObjKeyMap();
            
            Iterator<Integer> spWorkingProgressObjKeyMapIt = spWorkingProgressObjKeyMap.keySet().iterator();
            while (spWorkingProgressObjKeyMapIt.hasNext()) {
                Integer objKey = (Integer)spWorkingProgressObjKeyMapIt.next();
                
                SpWorkingProgress spWp = (SpWorkingProgress)spWorkingProgressObjKeyMap.get(objKey);
                SpWorkingProgress previousSpWp = (previousSpWpObjKeyMap != null) ? (SpWorkingProgress)previousSpWpObjKeyMap.get(objKey) : null;

                // Rows with no counterpart in the previous period are skipped here, so their
                // cumulative plan and actual keep whatever they held before this call.
                if (spWp == null || previousSpWp == null) {
                    // 比如新增加的object
                    continue;
                }
                
                // planProgressCumulative = planProgress + previousPlanProgressCumulative
                Double planProgressCumulative = CtuUtil.countDoubleAdd(spWp.getPlanProgressValue(null), previousSpWp.getPlanProgressCumulativeValue(null));
                spWp.setPlanProgressCumulativeValue(planProgressCumulative);
                
                // actualProgressCumulative = actualProgress + previousActualProgressCumulative
                spWp.setActualProgressCumulativeValue(CtuUtil.countDoubleAdd(spWp.getActualProgressValue(null), previousSpWp.getActualProgressCumulativeValue(null)));
            }

        } else {
            // 表示是第一期, 初始化值
            for (SpWorkingProgress spWp : allSpWpList) {
                // In the first period, cumulative equals the period value, and the no-value marker
                // is copied as is, e.g. plan 12.5 gives cumulative 12.5.
                Double planProgressCumulative = spWp.getPlanProgress();
                spWp.setPlanProgressCumulative(planProgressCumulative); // 第一期的累計值即當期計畫進度
                spWp.setActualProgressCumulative(spWp.getActualProgress()); // 第一期的累計值即當期實際進度
            }
        }
        
        // progressVarianceCumulative = actualProgressCumulative - planProgressCumulative
        for (SpWorkingProgress spWp : allSpWpList) {
            // Runs for every row, skipped ones included, e.g. actual cumulative 28 and plan
            // cumulative 35 give -7.
            spWp.setProgressVarianceCumulativeValue(CtuUtil.countDoubleSubtract(spWp.getActualProgressCumulativeValue(null), spWp.getPlanProgressCumulativeValue(null)));
        }
        
        // 重新計算totalSpWorkingProgress
        if (totalSpWorkingProgress != null) {
            // Missing previous totals and missing current values count as 0.0, so the total always
            // gets numbers, e.g. plan 10 plus previous 25 gives 35.
            SpWorkingProgress previousTotalSpWorkingProgress = null;
            double previousTotalSpWpPlanProgressCumulativeValue = 0.0d;
            double previousTotalSpWpActualProgressCumulativeValue = 0.0d;
            // isActive() is not checked here; any previous bean that has a total row contributes
            // its cumulative values.
            if (previousBean != null && (previousTotalSpWorkingProgress = previousBean.getTotalSpWorkingProgress()) != null) {
                previousTotalSpWpPlanProgressCumulativeValue = previousTotalSpWorkingProgress.getPlanProgressCumulativeValue(0.0d);
                previousTotalSpWpActualProgressCumulativeValue = previousTotalSpWorkingProgress.getActualProgressCumulativeValue(0.0d);
            }
            totalSpWorkingProgress.setPlanProgressCumulative(CtuUtil.countDoubleAdd(totalSpWorkingProgress.getPlanProgressValue(0.0d), previousTotalSpWpPlanProgressCumulativeValue));
            totalSpWorkingProgress.setActualProgressCumulative(CtuUtil.countDoubleAdd(totalSpWorkingProgress.getActualProgressValue(0.0d), previousTotalSpWpActualProgressCumulativeValue));
            totalSpWorkingProgress.setProgressVarianceCumulativeValue(CtuUtil.countDoubleSubtract(totalSpWorkingProgress.getActualProgressCumulativeValue(0.0d), totalSpWorkingProgress.getPlanProgressCumulativeValue(0.0d)));
        }
    }
    
    public SpPhaseReport getSpPhaseReport() {
        return spPhaseReport;
    }
    public Map getSpWorkingProgressObjKeyMap() {
        return spWorkingProgressObjKeyMap;
    }
    public void setSpWorkingProgressObjKeyMap(Map spWorkingProgressObjKeyMap) {
        this.spWorkingProgressObjKeyMap = spWorkingProgressObjKeyMap;
    }
    public SpWorkingProgress getTotalSpWorkingProgress() {
        return totalSpWorkingProgress;
    }
    public void setTotalSpWorkingProgress(SpWorkingProgress totalSpWorkingProgress) {
        this.totalSpWorkingProgress = totalSpWorkingProgress;
    }
    
}
