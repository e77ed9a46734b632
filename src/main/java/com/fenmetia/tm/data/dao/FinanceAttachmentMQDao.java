/*
 * Finance attachment DAO that sets database type 1 and inherits all behavior.
 */
package com.fenmetia.tm.data.dao;

public class FinanceAttachmentMQDao extends FinanceAttachmentDao {

    public FinanceAttachmentMQDao(){
        super();
        this.setDbType(1);
    }
}
