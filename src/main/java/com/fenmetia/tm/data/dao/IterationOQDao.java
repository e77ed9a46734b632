/*
 * Iteration access, with the inherited database type set to 2.
 */
package com.fenmetia.tm.data.dao;

import org.springframework.stereotype.Repository;

@Repository
public class IterationOQDao extends IterationDao {
    public IterationOQDao() {
        setDbType(2);
    }
}
