package com.fenmetia.tm.data.dao;

import org.springframework.stereotype.Repository;

/**
 * The object reference data access object for database type 2
 */
@Repository
public class ObjectOQDao extends ObjectDao {

	/**
	 * Sets database type 2 at construction; every query comes from ObjectDao.
	 */
	public ObjectOQDao() {
		setDbType(2);
	}
}
