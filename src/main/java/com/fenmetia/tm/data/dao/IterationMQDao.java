/*
 * Iteration access, with the inherited database type set to 1.
 */
package com.fenmetia.tm.data.dao;

import org.springframework.stereotype.Repository;

@Repository
public class IterationMQDao extends IterationDao {
    public IterationMQDao() {
        setDbType(1);
    }
}
