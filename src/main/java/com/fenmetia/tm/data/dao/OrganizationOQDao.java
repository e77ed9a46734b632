package com.fenmetia.tm.data.dao;

import org.springframework.stereotype.Repository;

/**
 * The organization data access object for database type 2
 */
@Repository
public class OrganizationOQDao extends OrganizationDao {

	/**
	 * Sets database type 2 at construction; every query comes from OrganizationDao.
	 */
	public OrganizationOQDao() {
		setDbType(2);
	}
}
