/*
 * Runs an outbound delivery through creation and update on DocDeliveryIF. A company is created for
 * a bare Domain, and its admin gets computed roles and the company's language. A delivery is
 * created under project 0, then updated with a new subject and a padded issuing id. The stored
 * fields, a subject search, the log count and two checkState calls are then checked.
 */
package com.fenmetia.tm.server;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.TestContext;
import com.fenmetia.tm.app.Application;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.DocDelivery;
import com.fenmetia.tm.data.Domain;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.UserDaoIF;

import java.util.List;

import org.junit.jupiter.api.Test;

/** The document delivery register through the calls DocDeliveryWIF makes. */
class DocDeliveryJobTest {

	/**
	 * Builds the minimal outbound form: subject, issuing id and state 1.
	 */
	private static FormSetting<?> outForm(String subject, String issuingId) {
		FormSetting<?> fs = new FormSetting<>();
		fs.put("subject", subject);
		fs.put("issuing_id", issuingId);
		fs.put("state", "1");
		return fs;
	}

	/**
	 * p_doc_delivery_out_new then the update of that outbound delivery: the new subject and number
	 * are stored, a subject search finds it, and its log holds the creation and the update.
	 */
	@Test
	void userRegistersAndUpdatesOutboundDelivery() throws Exception {
		Domain domain = new Domain();
		domain.setDomainID("dom_ddjob");
		FormSetting<?> cfs = new FormSetting<>();
		cfs.put("company_name", "ddjob");
		CompanyIF companyIF = TestContext.bean(CompanyIF.class);
		Company company = companyIF.findCompany(companyIF.createCompany(domain, cfs));
		User admin = TestContext.bean(UserDaoIF.class).loadUserByUserID(company.getCompanyKey(), "admin");
		admin.setComputedRoles(Application.getInstance().getAppRoles().computeUserRoles(admin, company));
		admin.setLanguage(company.getHttpLanguage());
		DocDeliveryIF docDeliveryIF = TestContext.bean(DocDeliveryIF.class);
		// The key is generated first and handed to createDocDeliveryOut, so the delivery can be
		// loaded by it afterwards.
		int key = docDeliveryIF.genDocDeliveryKey();
		docDeliveryIF.createDocDeliveryOut(company, 0, key, admin, outForm("Draft letter", "L-1"), null, 0, new ValidationException());

		DocDelivery created = docDeliveryIF.getDocDeliveryByDocDeliveryKey(company.getCompanyKey(), key);
		// The update is given the loaded delivery; its padded issuing id is stored trimmed as L-2.
		docDeliveryIF.updateDocDeliveryOut(company, created, admin, outForm("Final letter", " L-2 "), null, new ValidationException());

		DocDelivery updated = docDeliveryIF.getDocDeliveryByDocDeliveryKey(company.getCompanyKey(), key);
		assertEquals("Final letter", updated.getSubject());
		assertEquals("L-2", updated.getIssuingID());
		// The update keeps the serial number given at creation.
		assertEquals(created.getSerialNumber(), updated.getSerialNumber());
		FormSetting<?> query = new FormSetting<>();
		// Searching for Final, the start of Final letter, finds the delivery.
		query.put("subject", "Final");
		List<DocDelivery> found = docDeliveryIF.loadDocDeliveryOutList(company, 0, query);
		assertEquals(List.of(key), found.stream().map(DocDelivery::getDocDeliveryKey).toList());
		// Two log entries: one from creation, one from the update.
		assertEquals(2, docDeliveryIF.loadDocDeliveryModLogs(company.getCompanyKey(), 0, key).size());
		ValidationException ve = new ValidationException();
		// For this delivery, stored with state 1, checkState with 1 returns no keys and with 2
		// returns its key. The same ValidationException is passed to both calls.
		assertEquals(List.of(), docDeliveryIF.checkState(found, 1, "draft", admin.getResourceBundle(), ve));
		assertEquals(List.of(key), docDeliveryIF.checkState(found, 2, "issued", admin.getResourceBundle(), ve));
	}
}
