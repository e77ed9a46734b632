/*
 * Component auth DAO that sets db type 1 and inherits all queries unchanged.
 */
package com.fenmetia.tm.data.dao;

public class CustomizedHomepageComponentAuthMQDao extends CustomizedHomepageComponentAuthDao {
    public CustomizedHomepageComponentAuthMQDao() {
        setDbType(1);
    }
}
