/*
 * SecurityTokenDao with db type 1 set at construction; all behaviour is otherwise inherited.
 */
package com.fenmetia.tm.data.dao;

import org.springframework.stereotype.Repository;

@Repository
public class SecurityTokenMQDao extends SecurityTokenDao
{
	public SecurityTokenMQDao()
	{
		setDbType(1);
	}
}
