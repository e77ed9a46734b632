/*
 * Reuses every SnGeneratorDao query and only passes database type 2 to DaoBase at construction.
 */
package com.fenmetia.tm.data.dao;

import org.springframework.stereotype.Repository;

@Repository
public class SnGeneratorOQDao extends SnGeneratorDao {
    public SnGeneratorOQDao() { setDbType(2); }
}
