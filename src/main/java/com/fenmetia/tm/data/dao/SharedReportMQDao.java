package com.fenmetia.tm.data.dao;

import org.springframework.stereotype.Repository;

/**
 * SharedReportMQDao provides CRUD method, utility method to access
 * 3 entities: ResReport, MarsReport and SharedReport.
 */
@Repository
public class SharedReportMQDao extends SharedReportDao
{
    /**
     * Constructor.
     */
    public SharedReportMQDao()
    {
        // Same queries as SharedReportDao; only this db type value differs.
        setDbType(1);
    }
}
