/*
 * Finance log DAO that sets database type 2 and inherits all behavior.
 */
package com.fenmetia.tm.data.dao;

public class FinanceLogOQDao extends FinanceLogDao {

    public FinanceLogOQDao() {
        super();
        this.setDbType(2);
    }

}
