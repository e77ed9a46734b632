package com.fenmetia.tm.data.dao;

import org.springframework.stereotype.Repository;

/**
 * The Class GanttOQDao.
 */
@Repository
public class GanttOQDao extends GanttDao {

	/**
	 * Instantiates a new gantt OQ dao.
	 */
	public GanttOQDao() {
		// All queries are inherited from GanttDao; only database type 2 differs.
		setDbType(2);
	}

}
