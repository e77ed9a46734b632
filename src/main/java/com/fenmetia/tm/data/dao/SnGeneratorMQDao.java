/*
 * Reuses every SnGeneratorDao query and only passes database type 1 to DaoBase at construction.
 */
package com.fenmetia.tm.data.dao;

import org.springframework.stereotype.Repository;

@Repository
public class SnGeneratorMQDao extends SnGeneratorDao {
    public SnGeneratorMQDao() { setDbType(1); }
}
