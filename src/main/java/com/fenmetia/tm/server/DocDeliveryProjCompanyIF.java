/*
 * Declares the service contract for project owner companies under one company and project object:
 * checking a submitted list, saving it, deleting one entry, and reading entries with counts,
 * entries one user may see, a single entry or the default entry.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.DocDeliveryProjCompany;
import com.fenmetia.tm.data.DocDeliveryProjCompanyWithCount;
import com.fenmetia.tm.data.User;

import java.util.List;

/**
 * Implementations treat the entry with id 0 as the default owner, which each saved list must
 * contain exactly once.
 */
public interface DocDeliveryProjCompanyIF {
	/*
	 * 校验業主資料
	 */
	void validateDocDeliveryProjCompany(List<DocDeliveryProjCompany> projCompanyList, CtuResourceBundle rb) throws ValidationException;
	/*
	 * 新增或更新業主
	 */
	void createOrUpdateDocDeliveryProjCompany(int companyKey, int projObjKey, List<DocDeliveryProjCompany> newProjCompaies);
	/*
	 * 刪除業主
	 */
	void deleteDocDeliveryProjCompany(int companyKey, int projObjKey, int projCompanyId);
	/*
	 * 取得業主
	 */
	List<DocDeliveryProjCompanyWithCount> getAllDocDeliveryProjCompanyWithCount(Company company, int projObjKey);
	/*
	 * 取得使用者可存取的業主
	 */
	List<DocDeliveryProjCompanyWithCount> getDocDeliveryProjCompanyForUser(Company company, int projObjKey, User currentUser);
	/*
	 * 取得業主
	 */
	DocDeliveryProjCompany getDocDeliveryProjCompany(Company company, int projObjKey, int projCompanyId);
	/*
	 * 取得預設的業主
	 */
	DocDeliveryProjCompany getDefaultDocDeliveryProjCompany(Company company, int projObjKey);
}
