/*
 * Inherits all DocVersionDao queries unchanged, only setting db type 1.
 */
package com.fenmetia.tm.data.dao;

import org.springframework.stereotype.Repository;

@Repository
public class DocVersionMQDao extends DocVersionDao {

	public DocVersionMQDao() {
		this.setDbType(1);
	}

}
