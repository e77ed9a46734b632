/*
 * ReindexDao marked as database type 1, inheriting every query unchanged.
 */
package com.fenmetia.tm.data.dao;

import org.springframework.stereotype.Repository;

@Repository
public class ReindexMQDao extends ReindexDao {

	public ReindexMQDao() {
		super();
		setDbType(1);
	}
}
