package com.fenmetia.tm.data.dao;

/**
 * Parent DAO unchanged except for the database type set in the constructor.
 */
public class DocDeliveryProjCompanyOQDao extends DocDeliveryProjCompanyDao{

	public DocDeliveryProjCompanyOQDao() {
		super();
		// database type used by the OQ variant of this DAO
		setDbType(2);
	}


}
