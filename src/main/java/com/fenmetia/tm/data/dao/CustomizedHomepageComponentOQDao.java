/*
 * Same component queries as the base DAO, run with database type 2.
 */
package com.fenmetia.tm.data.dao;

public class CustomizedHomepageComponentOQDao extends CustomizedHomepageComponentDao
{
    public CustomizedHomepageComponentOQDao()
    {
        setDbType(2);
    }
}
