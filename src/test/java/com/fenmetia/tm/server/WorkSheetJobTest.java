/*
 * One test creates a domain and company, then creates a worksheet from a JSON body of the kind the
 * REST screen sends. It reads the worksheet back, renames it and sets its master-data label,
 * checking each stored value through getWorkSheetBase.
 */
package com.fenmetia.tm.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.TestContext;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Domain;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.WorkSheetBase;
import com.fenmetia.tm.data.dao.DomainDaoIF;

import org.junit.jupiter.api.Test;

/** Create a worksheet app as the REST screen does, then rename it and its master data. */
class WorkSheetJobTest {

	@Test
	void worksheetIsCreatedAndRenamed() throws Exception {
		CompanyIF companyIF = TestContext.bean(CompanyIF.class);
		WorkSheetIF workSheetIF = TestContext.bean(WorkSheetIF.class);
		// The domain row is written through the DAO, and setupDomains runs before
		// getDomainByDomainID so the new domain can be found.
		TestContext.bean(DomainDaoIF.class).createDomain("wsjob", "wsjob name", "TM_ASP", "us", "1", "GMT", "N", "");
		DomainIF domainIF = TestContext.bean(DomainIF.class);
		domainIF.setupDomains();
		Domain domain = domainIF.getDomainByDomainID("wsjob");
		FormSetting<?> fs = new FormSetting<>();
		fs.put("company_name", "Worksheet Co");
		// Only company_name is given; the admin user read below comes from company creation.
		int companyKey = companyIF.createCompany(domain, fs);
		Company company = companyIF.findCompany(companyKey);
		User admin = TestContext.bean(UserIF.class).getUserByUserID(company, "admin");

		// The worksheet is created for the admin's user key, and the returned key is used in every
		// later call.
		int wsKey = workSheetIF.createWorkSheet(companyKey, admin.getUserKey(),
				"{\"worksheetName\":\"Leave\",\"worksheetDesc\":\"Leave requests\"}");
		WorkSheetBase ws = workSheetIF.getWorkSheetBase(companyKey, wsKey);
		assertEquals("Leave", ws.getWorkSheetName());
		// A new worksheet is expected to start enabled, and isWorkSheet recognises its key.
		assertTrue(ws.isWorkSheetEnabledFlag());
		assertTrue(workSheetIF.isWorkSheet(company, wsKey));

		workSheetIF.updateWorkSheetName(companyKey, wsKey, "Leave 2");
		workSheetIF.updateWorkSheetMasterDataLabel(companyKey, wsKey, "Staff");
		// The worksheet is read again, so both updates are checked as stored rather than on the
		// earlier object.
		ws = workSheetIF.getWorkSheetBase(companyKey, wsKey);
		assertEquals("Leave 2", ws.getWorkSheetName());
		assertEquals("Staff", ws.getMasterDataLabel());
	}
}
