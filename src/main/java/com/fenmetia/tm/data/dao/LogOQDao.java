/*
 * Uses the LogDao insert unchanged, with db type 2 set at construction.
 */
package com.fenmetia.tm.data.dao;

import org.springframework.stereotype.Repository;

@Repository
public class LogOQDao extends LogDao {
    public LogOQDao() {
        this.setDbType(2);
    }
}
