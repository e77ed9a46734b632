/*
 * Declares the per-project delivery category operations that DocDeliveryProjCompanyDao implements:
 * delete by key, batch add and update, and ordered reads with or without delivery counts.
 */
package com.fenmetia.tm.data.dao;

import com.fenmetia.tm.data.DocDeliveryProjCompany;
import com.fenmetia.tm.data.DocDeliveryProjCompanyWithCount;

import java.util.List;

public interface DocDeliveryProjCompanyDaoIF {

	public int deleteDocDeliveryProjCompany(int companyKey, int projObjKey, int id);
	/**
	 * Both batch methods return one update count per list element.
	 */
	public int[] addDocDeliveryProjCompany(List<DocDeliveryProjCompany> projCompanyList);
	public int[] updateDocDeliveryProjCompany(List<DocDeliveryProjCompany> projCompanyList);
	public List<DocDeliveryProjCompany> getDocDeliveryProjCompanies(int companyKey, int projObjKey);
	public List<DocDeliveryProjCompanyWithCount> getDocDeliveryProjCompaniesWithCount(int companyKey, int projObjKey);
	public DocDeliveryProjCompany getDefaultDocDeliveryProjCompany(int companyKey, int projObjKey);
	public DocDeliveryProjCompany getDocDeliveryProjCompany(int companyKey, int projObjKey, int id);
}
