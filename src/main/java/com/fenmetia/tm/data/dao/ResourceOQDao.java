/*
 * Provides a ResourceDao variant that sets the inherited database type to 2.
 */
package com.fenmetia.tm.data.dao;

import org.springframework.stereotype.Repository;

@Repository
public class ResourceOQDao extends ResourceDao {

    public ResourceOQDao() {
        super();
        setDbType(2);
    }

}
