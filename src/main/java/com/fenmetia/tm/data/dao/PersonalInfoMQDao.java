/*
 * Reuses every personal-information log query unchanged, only calling setDbType(1) when
 * constructed.
 */
package com.fenmetia.tm.data.dao;

import org.springframework.stereotype.Repository;

@Repository
public class PersonalInfoMQDao extends PersonalInfoDao {
	public PersonalInfoMQDao() {
		setDbType(1);
	}
}
