/*
 * Registers a DomainDao variant bean whose constructor sets database type 2.
 */
package com.fenmetia.tm.data.dao;

import org.springframework.stereotype.Repository;

@Repository
public class DomainOQDao extends DomainDao {

    public DomainOQDao() {
        super();
        setDbType(2);
    }

}
