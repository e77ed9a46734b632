/*
 * Issue time sheet access, with the inherited database type set to 1.
 */
package com.fenmetia.tm.data.dao;

public class IssueTimeSheetMQDao extends IssueTimeSheetDao {
    public IssueTimeSheetMQDao() {
        setDbType(1);
    }
}
