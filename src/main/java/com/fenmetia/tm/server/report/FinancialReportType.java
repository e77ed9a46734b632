/*
 * Holds a report type name with two separate lists, display strings and numbers, that grow only by
 * appending in call order. Nothing keeps the two lists the same length.
 */
package com.fenmetia.tm.server.report;

import java.util.LinkedList;
import java.util.List;

public class FinancialReportType {

    private String typeName;
    private List<String> viewCellValues = new LinkedList<String>();
    private List<Double> numericCellValues = new LinkedList<Double>();
    
    public FinancialReportType(String inputTypeName) {
        typeName = inputTypeName;
    }
    
    public String getTypeName() {
        return typeName;
    }
    
    /**
     * Returns the live list filled by addViewCell, in insertion order.
     */
    public List<String> getValuesWithThousand() {
        return viewCellValues;
    }
    
    public void addViewCell(String inputStrValue) {
        viewCellValues.add(inputStrValue);
    }

    public List<Double> getNumericCellValues() {
        return numericCellValues;
    }
    
    /**
     * The value is boxed to Double and appended, so positions follow call order.
     */
    public void addNumericCellValues(double inputDoubleValue) {
        numericCellValues.add(inputDoubleValue);
    }
}
