/*
 * Inherits every DocDeliveryProjCompanyDao query, only calling setDbType(1).
 */
package com.fenmetia.tm.data.dao;

public class DocDeliveryProjCompanyMQDao extends DocDeliveryProjCompanyDao {

	public DocDeliveryProjCompanyMQDao() {
		super();
		setDbType(1);
	}

}
