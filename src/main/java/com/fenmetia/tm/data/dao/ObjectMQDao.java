package com.fenmetia.tm.data.dao;

import org.springframework.stereotype.Repository;

/**
 * The object reference data access object for database type 1
 */
@Repository
public class ObjectMQDao extends ObjectDao {

	/**
	 * Sets database type 1 at construction; every query comes from ObjectDao.
	 */
	public ObjectMQDao() {
		setDbType(1);
	}	
}
