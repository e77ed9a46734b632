/*
 * Provides a ResourceDao variant that sets the inherited database type to 1.
 */
package com.fenmetia.tm.data.dao;

import org.springframework.stereotype.Repository;

@Repository
public class ResourceMQDao extends ResourceDao {

    public ResourceMQDao() {
        super();
        setDbType(1);
    }
}
