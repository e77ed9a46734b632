/*
 * Inherits all DocServerDao queries unchanged, only setting db type 2.
 */
package com.fenmetia.tm.data.dao;

import org.springframework.stereotype.Repository;

@Repository
public class DocServerOQDao extends DocServerDao {

	public DocServerOQDao() {
		this.setDbType(2);
	}
}
