/*
 * Variant that only sets the database type and keeps all inherited SQL.
 */
package com.fenmetia.tm.data.dao;

public class FinanceProjectOQDao extends FinanceProjectDao {
    public FinanceProjectOQDao() {
        setDbType(2);
    }
}
