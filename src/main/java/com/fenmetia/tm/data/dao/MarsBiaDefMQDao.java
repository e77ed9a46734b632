/*
 * Repository variant of MarsBiaDefDao whose constructor sets db type 1.
 */
package com.fenmetia.tm.data.dao;

import org.springframework.stereotype.Repository;

@Repository
public class MarsBiaDefMQDao extends MarsBiaDefDao {
	public MarsBiaDefMQDao() {
		this.setDbType(1);
	}
}
