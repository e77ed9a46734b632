/*
 * Registers a UdaDefDao repository bean that sets database type 2.
 */
package com.fenmetia.tm.data.dao;

import org.springframework.stereotype.Repository;

@Repository 
public class UdaDefOQDao extends UdaDefDao {
    public UdaDefOQDao() {
        super();
        this.setDbType(2);
    }
}
