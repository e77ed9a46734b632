/*
 * Inherits every report operation from TaskReportDao and only sets the database type to 2 when
 * constructed.
 */
package com.fenmetia.tm.data.dao;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Repository;

@Repository
public class TaskReportOQDao extends TaskReportDao {

    private static Logger _cat = LoggerFactory.getLogger(TaskReportOQDao.class);    
    
    public TaskReportOQDao(){
        setDbType(2);
    }
}
