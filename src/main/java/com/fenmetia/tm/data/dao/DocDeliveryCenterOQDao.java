/*
 * Delivery-center DAO that sets db type 2 and inherits all other behavior.
 */
package com.fenmetia.tm.data.dao;

import org.springframework.stereotype.Repository;

@Repository
public class DocDeliveryCenterOQDao extends DocDeliveryCenterDao {

	public DocDeliveryCenterOQDao() {
		setDbType(2);
	}
}
