/*
 * Mutable holder for one category row of a financial report: a display name, a row span count and
 * a map from integer keys to FinancialReportType entries.
 */
package com.fenmetia.tm.server.report;

import java.util.Map;

public class FinancialReportCategory {
    private int rowSpan;
    private String categoryName;
    /**
     * The constructor does not set this map, so it is null until setTypeContents is called. The
     * setter stores the caller's map itself, so later changes to it show through here.
     */
    private Map<Integer, FinancialReportType> typeContents;    
    
    /**
     * The inputTypeName argument becomes categoryName.
     */
    public FinancialReportCategory(int inputRowSpan, String inputTypeName) {
        rowSpan = inputRowSpan;
        categoryName = inputTypeName;
    }

    public int getRowSpan() {
        return rowSpan;
    }

    public void setRowSpan(int rowSpan) {
        this.rowSpan = rowSpan;
    }
    
    public String getCategoryName() {
        return categoryName;
    }
    
    public void setCategoryName(String inputCategoryName) {
        categoryName = inputCategoryName;
    }

    public Map<Integer, FinancialReportType> getTypeContents() {
        return typeContents;
    }

    public void setTypeContents(Map<Integer, FinancialReportType> contents) {
        typeContents = contents;
    }
}
