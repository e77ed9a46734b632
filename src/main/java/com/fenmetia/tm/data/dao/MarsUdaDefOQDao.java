/*
 * Repository variant of MarsUdaDefDao whose constructor sets db type 2; it also declares its own
 * class logger.
 */
package com.fenmetia.tm.data.dao;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Repository;

@Repository
public class MarsUdaDefOQDao extends MarsUdaDefDao {
    private static Logger LOG = LoggerFactory.getLogger(MarsUdaDefOQDao.class);

    public MarsUdaDefOQDao() {
        this.setDbType(2);
    }

}
