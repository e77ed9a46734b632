/*
 * Provides a ReqForViewingDao variant that sets the inherited database type to 1.
 */
package com.fenmetia.tm.data.dao;

import org.springframework.stereotype.Repository;

@Repository
public class ReqForViewingMQDao extends ReqForViewingDao {

    public ReqForViewingMQDao() {
        super();
        setDbType(1);
    }
}
