/*
 * SdaDefDao with db type 2 set at construction; nothing else changes.
 */
package com.fenmetia.tm.data.dao;

import org.springframework.stereotype.Repository;

@Repository
public class SdaDefOQDao extends SdaDefDao
{
	public SdaDefOQDao()
	{
		setDbType(2);
	}
}
