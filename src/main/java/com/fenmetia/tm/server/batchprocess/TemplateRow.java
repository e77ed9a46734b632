/*
 * Holds the text of one template row, keyed by column number, with the row number fixed at
 * construction. Callers fill it with putValue and then ask whether a column is present, holds
 * text, or whether the whole row is empty.
 */
package com.fenmetia.tm.server.batchprocess;

import com.google.common.base.MoreObjects;

import java.util.HashMap;
import java.util.Map;

public class TemplateRow
{
    private Map<Integer, String> columnToValue = new HashMap<Integer, String>();
    private int rowNumber;    
    
    public TemplateRow(int rowNumber)
    {
        this.rowNumber = rowNumber;
    }    
       
    public String getValue(int columnNumber)
    {
        return columnToValue.get(columnNumber);
    }    
       
    public void putValue(int columnNumber, String value)
    {
        columnToValue.put(columnNumber, value);
    }  
    
    public int getRowNumber()
    {
        return rowNumber;
    }
    
    public boolean containsColumn(int columnNumber)
    {
        return columnToValue.containsKey(columnNumber);
    }
    
    public boolean containsAnyValue(int columnNumber)
    {
        // An absent column returns false without calling getValue; a column present with an empty
        // string also counts as having no value.
        return containsColumn(columnNumber) && !getValue(columnNumber).isEmpty();
    }
    
    public boolean isEmpty()
    {
        // Returns true when every stored value is empty, and also when no column has been stored
        // at all.
        for (String value : columnToValue.values())
        {
            if (!value.isEmpty())
            {
                return false;
            }
        }
        return true;
    }
    
    public String toString()
    {
        return MoreObjects.toStringHelper(this)
            .add("rowNumber", rowNumber)
            .addValue(columnToValue)
            .toString();
    }
    
}
