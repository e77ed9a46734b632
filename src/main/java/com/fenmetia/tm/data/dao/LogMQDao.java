/*
 * Uses the LogDao insert unchanged, with db type 1 set at construction.
 */
package com.fenmetia.tm.data.dao;

import org.springframework.stereotype.Repository;

@Repository
public class LogMQDao extends LogDao {
    public LogMQDao() {
        this.setDbType(1);
    }
}
