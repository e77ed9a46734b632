/*
 * Reuses every project-member query unchanged, only calling setDbType(2) when constructed.
 */
package com.fenmetia.tm.data.dao;

import org.springframework.stereotype.Repository;

@Repository
public class ProjMemberOQDao extends ProjMemberDao {

	public ProjMemberOQDao() {
		setDbType(2);
	}
}
