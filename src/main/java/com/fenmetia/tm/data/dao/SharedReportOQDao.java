package com.fenmetia.tm.data.dao;

import org.springframework.stereotype.Repository;

/**
 * SharedReportOQDao provides CRUD method, utility method to access
 * 3 entities: ResReport, MarsReport and SharedReport.
 */
@Repository
public class SharedReportOQDao extends SharedReportDao
{
    /**
     * Constructor.
     */
    public SharedReportOQDao()
    {
        // Same queries as SharedReportDao; only this db type value differs.
        setDbType(2);
    }
}
