/*
 * Spring repository that is a CompanyDao with database type 2 set.
 */
package com.fenmetia.tm.data.dao;

import org.springframework.stereotype.Repository;

@Repository
public class CompanyOQDao extends CompanyDao {
    public CompanyOQDao() {
        setDbType(2);
    }
}
