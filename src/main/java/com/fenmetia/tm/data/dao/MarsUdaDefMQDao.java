/*
 * Repository variant of MarsUdaDefDao whose constructor sets db type 1.
 */
package com.fenmetia.tm.data.dao;

import org.springframework.stereotype.Repository;

@Repository
public class MarsUdaDefMQDao extends MarsUdaDefDao {
    public MarsUdaDefMQDao() {
        this.setDbType(1);
    }
}
