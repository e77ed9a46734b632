/*
 * Reuses every WorkItemDao query, with DaoBase's database type set to 2.
 */
package com.fenmetia.tm.data.dao;

import org.springframework.stereotype.Repository;

@Repository
public class WorkItemOQDao extends WorkItemDao {
    public WorkItemOQDao() {
        setDbType(2);
    }

}
