/*
 * Checks the finance service end to end through container beans. A company is built on a domain
 * created for the test, then a finance project and a customer are added. A revenue saved as JSON
 * is then listed and archived. A second test makes sure that the comparison report rejects a query
 * with no start date by throwing an IOException.
 */
package com.fenmetia.tm.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.TestContext;
import com.fenmetia.tm.TestWeb;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Customer;
import com.fenmetia.tm.data.FinanceRevenue;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.DomainDaoIF;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.Base64;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/** A finance project gets a revenue for a customer, which is listed and then archived. */
class FinanceJobTest {

	@Test
	void revenueIsSavedListedAndArchived() throws Exception {
		// The domain row is written through the DAO, and setupDomains then loads it so that
		// getDomainByDomainID can find it.
		TestContext.bean(DomainDaoIF.class).createDomain("finjob", "finjob name", "TM_ASP", "us", "1", "GMT", "N", "");
		DomainIF domainIF = TestContext.bean(DomainIF.class);
		domainIF.setupDomains();
		CompanyIF companyIF = TestContext.bean(CompanyIF.class);
		FormSetting<?> fs = new FormSetting<>();
		fs.put("company_name", "Finance Co");
		Company company = companyIF.findCompany(companyIF.createCompany(domainIF.getDomainByDomainID("finjob"), fs));
		User admin = TestContext.bean(UserIF.class).getUserByUserID(company, "admin");
		Customer customer = new Customer();
		customer.setId("C1");
		customer.setName("Client");
		int customerKey = TestContext.bean(OrganizationIF.class).createCustomer(customer, company.getCompanyKey(), admin.getUserKey());
		FinanceIF financeIF = TestContext.bean(FinanceIF.class);

		// The project comes from a JSON string, and its returned key is used for the revenue that
		// follows.
		int projKey = financeIF.saveFinanceProj(company, admin, "{\"projName\":\"Bridge\",\"projId\":\"B-1\",\"status\":1}");
		assertTrue(financeIF.queryProjects(company.getCompanyKey(), false).stream().anyMatch(p -> p.getProjObjKey() == projKey));
		// The revenue sits directly under the project, with both keys set to the project, and its
		// amount is given as text.
		JSONObject request = new JSONObject().put("projObjKey", projKey).put("parentObjKey", projKey)
				.put("description", "First payment").put("customerKey", customerKey)
				.put("estimatedDate", "2024-05-06").put("estimatedAmount", "1200.50");
		financeIF.saveRevenue(admin, request);

		Timestamp since = Timestamp.valueOf("2024-01-01 00:00:00");
		List<FinanceRevenue> listed = financeIF.queryRevenue(company.getCompanyKey(), projKey, false, since);
		assertEquals(1, listed.size());
		assertEquals("First payment", listed.get(0).getDescription());
		// compareTo ignores scale, so 1200.50 and a stored 1200.5 count as equal, which
		// BigDecimal.equals would not accept.
		assertEquals(0, listed.get(0).getEstimatedAmount().compareTo(new java.math.BigDecimal("1200.50")));
		assertEquals(customerKey, listed.get(0).getCustomerKey());

		// Archiving with true moves the revenue from the live list to the archived one; the flag
		// passed to queryRevenue picks which list is read.
		financeIF.archiveRevenue(Set.of(listed.get(0).getRevenueObjKey()), true, admin);
		assertTrue(financeIF.queryRevenue(company.getCompanyKey(), projKey, false, since).isEmpty());
		assertEquals(1, financeIF.queryRevenue(company.getCompanyKey(), projKey, true, since).size());
	}

	/** A comparison report asked for without a start date fails, and no workbook with the title alone comes back as the report. */
	@Test
	void comparisonReportWithoutStartFails() throws Exception {
		Company company = TestWeb.newCompany("finrep");
		User admin = TestContext.bean(UserIF.class).getUserByUserID(company, "admin");
		// The query is Base64 of JSON that gives an end date but no start date.
		String q = Base64.getEncoder().encodeToString("{\"type\":\"revenue\",\"dateSelection\":\"estimatedDate\",\"end\":\"2024-12-31\"}".getBytes());
		assertThrows(IOException.class, () -> TestContext.bean(FinanceReportIF.class).createComparisonReportExcel(admin, q,
				new Timestamp(System.currentTimeMillis()), FinanceReportIF.ComparisonReportType.REVENUE));
	}
}
