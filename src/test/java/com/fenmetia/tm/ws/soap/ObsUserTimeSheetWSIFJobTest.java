/*
 * Calls TMObsService, TMUserService and TMTimeSheetService with a company admin's API token, as an
 * HR system would. The first test syncs an organisation and reads it and users back. The second
 * shows that a token reaches only its own company's users. The third turns LDAP support on through
 * a Spring property source for two calls and checks which user gets suspended. Answers are read
 * either as raw XML text or as JSON in the first child element.
 */
package com.fenmetia.tm.ws.soap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenmetia.framework.common.APISecurityToken;
import com.fenmetia.tm.TestAxis;
import com.fenmetia.tm.TestContext;
import com.fenmetia.tm.TestWeb;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.dao.UserDaoIF;
import com.fenmetia.tm.db.GenKey;
import com.fenmetia.tm.server.OrganizationIF;

import java.util.Map;

import org.apache.axiom.om.OMElement;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.springframework.core.env.MapPropertySource;
import org.springframework.core.env.MutablePropertySources;

/** Organisation and employee sync, user lookup and time codes over SOAP with a user's API security token. */
class ObsUserTimeSheetWSIFJobTest {

    /** createOrganization and getAllOrganizations, getEmployee; getUserByID; getTimeCode. */
    @Test
    void hrSystemSyncsOrganisationAndReadsUsers() throws Exception {
        Company c = TestWeb.newCompany("ots_soap");
        String token = APISecurityToken.genSecurityToken(0, "ots_soap", c.getCompanyId(), "admin", "12345", "127.0.0.1", null);

        // createOrganization takes every organisation field; all but the ID, the names, parent 0
        // and type 0 are sent empty.
        OMElement made = TestAxis.call("TMObsService", "createOrganization", "securityToken", token, "createdByUserID", "admin",
                "parentObjKey", 0, "orgType", 0, "orgID", "hr", "orgName", "Human Resources", "orgShortName", "HR",
                "phone", "", "fax", "", "email", "", "address", "", "docServerId", "", "responsiblePerson", "", "note", "",
                "vatNumber", "", "departmentInCharge", "", "businessAddress", "", "businessZipcode", "", "invoiceAddress", "",
                "invoiceZipcode", "");
        // The response element's name shows the operation ran; its contents are checked against
        // the key below.
        assertEquals("createOrganizationResponse", made.getLocalName(), made.toString());
        int orgKey = TestContext.bean(OrganizationIF.class).getDepartmentByOrgId(c.getCompanyKey(), "hr").getOrgObjKey();
        // The new organisation's key, read back from OrganizationIF by the ID hr, must appear as
        // an element value in the answer.
        assertTrue(made.toString().contains(">" + orgKey + "<"), made.toString());
        OMElement all = TestAxis.call("TMObsService", "getAllOrganizations", "securityToken", token);
        assertTrue(all.toString().contains("Human Resources"), all.toString());
        OMElement employee = TestAxis.call("TMObsService", "getEmployee", "securityToken", token, "userID", "admin");
        // The admin of a new company is named Administrator, as the JSON check below also expects.
        assertTrue(employee.toString().contains("Administrator"), employee.toString());

        OMElement user = TestAxis.call("TMUserService", "getUserByID", "securityToken", token, "companyKey", c.getCompanyKey(),
                "userID", "admin");
        // getUserByID answers JSON with a status and the user under data.
        JSONObject found = new JSONObject(user.getFirstElement().getText());
        assertEquals(0, found.getInt("status"), found.toString());
        assertEquals("Administrator", found.getJSONObject("data").getString("userName"));

        OMElement codes = TestAxis.call("TMTimeSheetService", "getTimeCode", "securityToken", token, "userId", "admin");
        // Only the presence of the data key is checked, not its contents.
        assertTrue(new JSONObject(codes.getFirstElement().getText()).has("data"), codes.toString());
        OMElement nobody = TestAxis.call("TMTimeSheetService", "getTimeCode", "securityToken", token, "userId", "nobody");
        // An unknown user ID gets status -100.
        assertEquals(-100, new JSONObject(nobody.getFirstElement().getText()).getInt("status"), nobody.toString());
    }

    /** A company's token reads its own users only: getUserByID with another company's key is refused. */
    @Test
    void userLookupStaysInTheTokensCompany() throws Exception {
        Company c = TestWeb.newCompany("ots_own");
        Company other = TestWeb.newCompany("ots_other");
        // Both companies exist, but the token carries only the first company's ID.
        String token = APISecurityToken.genSecurityToken(0, "ots_own", c.getCompanyId(), "admin", "12345", "127.0.0.1", null);
        OMElement own = TestAxis.call("TMUserService", "getUserByID", "securityToken", token, "companyKey", c.getCompanyKey(), "userID", "admin");
        assertEquals(0, new JSONObject(own.getFirstElement().getText()).getInt("status"), own.toString());
        OMElement foreign = TestAxis.call("TMUserService", "getUserByID", "securityToken", token, "companyKey", other.getCompanyKey(),
                "userID", "admin");
        // Another company's key gets status 1 instead of 0, even though that company also has a
        // user admin.
        assertEquals(1, new JSONObject(foreign.getFirstElement().getText()).getInt("status"), foreign.toString());
    }

    /** suspendEmployee with LDAP on: the target decides, so a vendor's person is suspended and an employee is not. */
    @Test
    void ldapCompanySuspendsAVendorButNotAnEmployee() throws Exception {
        Company c = TestWeb.newCompany("suspend");
        UserDaoIF userDao = TestContext.bean(UserDaoIF.class);
        // Two users are written directly through the DAO. The third argument is 1 for dora and 0
        // for emil, the only difference between them, and both start with status A.
        for (String id : new String[] {"dora", "emil"}) {
            userDao.createUser(TestContext.bean(GenKey.class).genKey("user_key"), c.getCompanyKey(), id.equals("dora") ? 1 : 0, 0, 0,
                    id, "", id, 0, "admin", "A", 2, "N", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "N", "",
                    "", "", "N", "", 0, 0, 0, 0, "", "", "", "", "", "", "", "", "");
        }
        String token = APISecurityToken.genSecurityToken(0, "suspend", c.getCompanyId(), "admin", "12345", "127.0.0.1", null);
        // addFirst gives this property source priority over all others, so LdapSupport reads 1
        // while it is in place.
        MutablePropertySources sources = TestContext.context().getEnvironment().getPropertySources();
        sources.addFirst(new MapPropertySource("ldap_on", Map.of("LdapSupport", "1")));
        // The finally block removes the source even when an assertion fails, so later tests do not
        // run with LDAP on.
        try {
            // Suspending dora answers 1; the same call for emil is refused with -100.
            assertEquals("1", TestAxis.call("TMObsService", "suspendEmployee", "securityToken", token, "userID", "dora")
                    .getFirstElement().getText());
            assertEquals("-100", TestAxis.call("TMObsService", "suspendEmployee", "securityToken", token, "userID", "emil")
                    .getFirstElement().getText());
        } finally {
            sources.remove("ldap_on");
        }
        // The database shows the effect: dora is S and emil stays A.
        assertEquals("S", userDao.loadUserByUserID(c.getCompanyKey(), "dora").getUserStatus());
        assertEquals("A", userDao.loadUserByUserID(c.getCompanyKey(), "emil").getUserStatus());
    }
}
