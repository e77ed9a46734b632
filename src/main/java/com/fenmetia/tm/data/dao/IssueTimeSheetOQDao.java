/*
 * Issue time sheet access, with the inherited database type set to 2.
 */
package com.fenmetia.tm.data.dao;

public class IssueTimeSheetOQDao extends IssueTimeSheetDao {
    public IssueTimeSheetOQDao() {
        setDbType(2);
    }
}
