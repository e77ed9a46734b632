/*
 * Reuses every personal-information log query unchanged, only calling setDbType(2) when
 * constructed.
 */
package com.fenmetia.tm.data.dao;

import org.springframework.stereotype.Repository;

@Repository
public class PersonalInfoOQDao extends PersonalInfoDao {
	public PersonalInfoOQDao() {
		setDbType(2);
	}
}
