/*
 * ReindexDao marked as database type 2, inheriting every query unchanged.
 */
package com.fenmetia.tm.data.dao;

import org.springframework.stereotype.Repository;

@Repository
public class ReindexOQDao extends ReindexDao {

	public ReindexOQDao() {
		super();
		setDbType(2);

	}
}
