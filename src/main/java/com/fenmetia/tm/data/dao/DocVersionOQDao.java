/*
 * Inherits all DocVersionDao queries unchanged, only setting db type 2.
 */
package com.fenmetia.tm.data.dao;

import org.springframework.stereotype.Repository;

@Repository
public class DocVersionOQDao extends DocVersionDao {

	public DocVersionOQDao() {
		this.setDbType(2);
	}

}
