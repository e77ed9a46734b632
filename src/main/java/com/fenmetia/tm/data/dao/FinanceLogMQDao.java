/*
 * Finance log DAO that sets database type 1 and inherits all behavior.
 */
package com.fenmetia.tm.data.dao;

public class FinanceLogMQDao extends FinanceLogDao {

    public FinanceLogMQDao() {
        super();
        this.setDbType(1);
    }

}
