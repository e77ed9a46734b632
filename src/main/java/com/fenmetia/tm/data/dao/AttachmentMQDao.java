/*
 * Reuses every AttachmentDao query, passing 1 to setDbType.
 */
package com.fenmetia.tm.data.dao;

import org.springframework.stereotype.Repository;

@Repository
public class AttachmentMQDao extends AttachmentDao {

    public AttachmentMQDao() {
        setDbType(1);
    }

}
