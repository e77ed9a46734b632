/*
 * Registers a UdaDefDao repository bean that sets database type 1.
 */
package com.fenmetia.tm.data.dao;

import org.springframework.stereotype.Repository;

@Repository
public class UdaDefMQDao extends UdaDefDao {
    public UdaDefMQDao() {
        super();
        this.setDbType(1);
    }
}
