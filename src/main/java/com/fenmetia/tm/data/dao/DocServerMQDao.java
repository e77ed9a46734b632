/*
 * Inherits all DocServerDao queries unchanged, only setting db type 1.
 */
package com.fenmetia.tm.data.dao;

import org.springframework.stereotype.Repository;

@Repository
public class DocServerMQDao extends DocServerDao {

	public DocServerMQDao() {
		this.setDbType(1);
	}

}
