/*
 * Wraps one report row as an ordered list of fields, which can be read by position or looked up by
 * attribute.
 */
package com.fenmetia.tm.data;

import java.util.List;

public class IssueReportDataItemRow {

    private final List<IssueReportDataItemField> _rData; //一列資料

    /**
     * The list is kept, not copied, so addFieldToRow also grows the caller's list.
     */
    public IssueReportDataItemRow(List<IssueReportDataItemField> rData) {
        _rData = rData;
    }

    public void addFieldToRow(IssueReportDataItemField field) {
        _rData.add(field);
    }

    public IssueReportDataItemField getField(int fieldIndex) {
        return _rData.get(fieldIndex);
    }

    public int getTotalFieldNums() {
        return _rData.size();
    }

    /**
     * A linear search that returns the first field whose attribute equals the given one, or null;
     * a null attribute throws once the row has any field.
     */
    public IssueReportDataItemField getDataItemFieldByAttr(String attribute) {
        if (_rData == null) {
            return null;
        }
        for (IssueReportDataItemField field : _rData) {
            if (attribute.equals(field.getAttr())) {
                return field;
            }
        }
        return null;
    }

}
