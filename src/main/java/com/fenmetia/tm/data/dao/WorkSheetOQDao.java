/*
 * Worksheet DAO variant that only sets its database type and inherits every query.
 */
package com.fenmetia.tm.data.dao;

public class WorkSheetOQDao extends WorkSheetDao {
    public WorkSheetOQDao() {
        setDbType(2);
    }
}
