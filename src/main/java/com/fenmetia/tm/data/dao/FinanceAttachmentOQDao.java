/*
 * Finance attachment DAO that sets database type 2 and inherits all behavior.
 */
package com.fenmetia.tm.data.dao;

public class FinanceAttachmentOQDao extends FinanceAttachmentDao{

    public FinanceAttachmentOQDao() {
        super();
        this.setDbType(2);
    }

}
