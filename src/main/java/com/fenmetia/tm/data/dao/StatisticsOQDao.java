/*
 * Statistics DAO that inherits every query from StatisticsDao unchanged and only sets database
 * type 2.
 */
package com.fenmetia.tm.data.dao;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Repository;

@Repository
public class StatisticsOQDao extends StatisticsDao {

    private static Logger _cat = LoggerFactory.getLogger(StatisticsOQDao.class);
    
    public StatisticsOQDao() {
        super();
        setDbType(2);
    }
 
}
