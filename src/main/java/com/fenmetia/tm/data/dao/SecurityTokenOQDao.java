package com.fenmetia.tm.data.dao;

import org.springframework.stereotype.Repository;

/**
 * SecurityTokenOQDao is a singleton object.
 */
@Repository
public class SecurityTokenOQDao extends SecurityTokenDao
{
    /**
     * Constructor.
     */
    public SecurityTokenOQDao()
    {
        // Same queries as SecurityTokenDao; only this db type value differs.
        setDbType(2);
    }
}
