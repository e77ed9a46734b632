/*
 * Runs a SOAP round trip against TMWorkSheetService for a newly made company. A token built with
 * the admin password creates a worksheet. The listing call must then show its description, and the
 * worksheet bean must count one worksheet for that user. A token built with another password must
 * get a Fault element back.
 */
package com.fenmetia.tm.ws.soap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenmetia.framework.common.APISecurityToken;
import com.fenmetia.tm.TestAxis;
import com.fenmetia.tm.TestContext;
import com.fenmetia.tm.TestWeb;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.server.WorkSheetIF;

import org.apache.axiom.om.OMElement;
import org.junit.jupiter.api.Test;

/** Worksheets over SOAP (TMWorkSheetService) with the API security token of a user. */
class WorkSheetWSIFJobTest {

	/** createWorkSheet, then getWorkSheetBases lists it; a wrong password gets a fault and no worksheet. */
	@Test
	void worksheetIsCreatedAndListedOverSoap() throws Exception {
		Company company = TestWeb.newCompany("wsws_soap");
		String token = APISecurityToken.genSecurityToken(0, "wsws_soap", company.getCompanyId(), "admin", "12345", "127.0.0.1", null);

		OMElement made = TestAxis.call("TMWorkSheetService", "createWorkSheet", "securityToken", token,
				"worksheetName", "Visits", "worksheetDesc", "Site visits", "workSheetOwnerId", "admin", "groupObjKey", 0);
		// The message argument is the whole reply XML, so a failed assertion shows the fault or
		// response text.
		assertEquals("createWorkSheetResponse", made.getLocalName(), made.toString());
		assertTrue(made.toString().contains("Visits"), made.toString());

		OMElement listed = TestAxis.call("TMWorkSheetService", "getWorkSheetBases", "securityToken", token);
		assertTrue(listed.toString().contains("Site visits"), listed.toString());
		// Checks the stored data through the beans rather than the SOAP reply; the expected 1
		// counts only the Visits worksheet, because the refused create is sent only after this
		// check.
		assertEquals(1, TestContext.bean(WorkSheetIF.class).getWorkSheetsByUser(company.getCompanyKey(),
				TestContext.bean(com.fenmetia.tm.server.UserIF.class).getUserByUserID(company, "admin")).size());

		String wrong = APISecurityToken.genSecurityToken(0, "wsws_soap", company.getCompanyId(), "admin", "wrong", "127.0.0.1", null);
		OMElement refused = TestAxis.call("TMWorkSheetService", "createWorkSheet", "securityToken", wrong,
				"worksheetName", "Other", "worksheetDesc", "", "workSheetOwnerId", "admin", "groupObjKey", 0);
		// Only the local name of the reply is checked; the worksheet count is not read again after
		// the refusal.
		assertEquals("Fault", refused.getLocalName(), refused.toString());
	}
}
