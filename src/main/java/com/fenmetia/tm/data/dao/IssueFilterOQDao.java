/*
 * Runs IssueFilterDao unchanged, calling setDbType(2) at construction.
 */
package com.fenmetia.tm.data.dao;

public class IssueFilterOQDao extends IssueFilterDao {
    public IssueFilterOQDao() {
        setDbType(2);
    }
}
