/*
 * Repository variant of MarsBiaDefDao whose constructor sets db type 2.
 */
package com.fenmetia.tm.data.dao;

import org.springframework.stereotype.Repository;

@Repository
public class MarsBiaDefOQDao extends MarsBiaDefDao {
	public MarsBiaDefOQDao() {
		this.setDbType(2);
	}
}
