/*
 * SdaDefDao with db type 1 set at construction; nothing else changes.
 */
package com.fenmetia.tm.data.dao;

import org.springframework.stereotype.Repository;

@Repository
public class SdaDefMQDao extends SdaDefDao
{
	public SdaDefMQDao()
	{
		setDbType(1);
	}
}
