/*
 * Spring repository that is a CompanyDao with database type 1 set.
 */
package com.fenmetia.tm.data.dao;

import org.springframework.stereotype.Repository;

@Repository
public class CompanyMQDao extends CompanyDao {
    public CompanyMQDao() {
        setDbType(1);
    }
}
