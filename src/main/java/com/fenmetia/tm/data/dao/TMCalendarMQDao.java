/*
 * Reuses all calendar queries from TMCalendarDao, with setDbType(1) applied at construction.
 */
package com.fenmetia.tm.data.dao;

import org.springframework.stereotype.Repository;

@Repository
public class TMCalendarMQDao extends TMCalendarDao {
	public TMCalendarMQDao(){
		setDbType(1);
	}
}
