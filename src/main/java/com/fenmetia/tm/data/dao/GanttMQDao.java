package com.fenmetia.tm.data.dao;

import org.springframework.stereotype.Repository;

/**
 * The Class GanttMQDao.
 */
@Repository
public class GanttMQDao extends GanttDao {

	/**
	 * Instantiates a new gantt MQ dao.
	 */
	public GanttMQDao() {
		// All queries are inherited from GanttDao; only database type 1 differs.
		setDbType(1);
	}

}
