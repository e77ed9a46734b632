/*
 * One indexed, named series for a line chart, holding a number for each integer period.
 */
package com.fenmetia.tm.server.report;

import java.util.Map;
import java.util.TreeMap;

public class FinancialReportLineChartSeries {
    private int index;
    private String displayName;
    /**
     * A TreeMap, so iteration runs in ascending period order. The getter hands out this live map,
     * and callers fill it through that reference.
     */
    Map<Integer, Number> periodToValue = new TreeMap<Integer, Number>();
 
    public FinancialReportLineChartSeries(int inputIndex, String inputDisplayName) {
        index = inputIndex;
        displayName = inputDisplayName;
    }

    public int getIndex() {
        return index;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Map<Integer, Number> getPeriodToValue() {
        return periodToValue;
    }
}
