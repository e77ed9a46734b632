package com.fenmetia.tm.data.dao;

import org.springframework.stereotype.Repository;

/**
 * The organization data access object for database type 1
 */
@Repository
public class OrganizationMQDao extends OrganizationDao {

	/**
	 * Sets database type 1 at construction; every query comes from OrganizationDao.
	 */
	public OrganizationMQDao() {
		setDbType(1);
	}
}
