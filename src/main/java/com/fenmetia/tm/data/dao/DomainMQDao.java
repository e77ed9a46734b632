/*
 * Registers a DomainDao variant bean whose constructor sets database type 1.
 */
package com.fenmetia.tm.data.dao;

import org.springframework.stereotype.Repository;

@Repository
public class DomainMQDao extends DomainDao {

    public DomainMQDao() {
        super();
        setDbType(1);
    }

}
