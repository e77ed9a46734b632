/*
 * Provides a ReqForViewingDao variant that sets the inherited database type to 2.
 */
package com.fenmetia.tm.data.dao;

import org.springframework.stereotype.Repository;

@Repository
public class ReqForViewingOQDao extends ReqForViewingDao {

    public ReqForViewingOQDao() {
        setDbType(2);
    }
}
