/*
 * Component auth DAO that sets db type 2 and inherits all queries unchanged.
 */
package com.fenmetia.tm.data.dao;

public class CustomizedHomepageComponentAuthOQDao extends CustomizedHomepageComponentAuthDao{
    public CustomizedHomepageComponentAuthOQDao() {
        setDbType(2);
    }
}
