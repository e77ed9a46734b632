/*
 * Runs IssueFilterDao unchanged, calling setDbType(1) at construction.
 */
package com.fenmetia.tm.data.dao;

public class IssueFilterMQDao extends IssueFilterDao {
    public IssueFilterMQDao() {
        setDbType(1);
    }
}
