/*
 * Drives the admin domain's pages end to end through TestWeb, a browser-like client whose get and
 * post return a Page with its body. Tests assert on HTML fragments, then read stored rows back
 * through Spring beans taken from TestContext. A one-time setup starts the server and writes the
 * ADMIN company and its admin user through the DAOs only when they are missing. It then hands
 * licence terms to that company. loggedIn gives each test its own admin session. Tests that change
 * shared state, the admin password and the licence's domain count, put it back in a finally block
 * so later tests still log in and add domains.
 */
package com.fenmetia.tm.servlet.admin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.license.LicenseKey;
import com.fenmetia.tm.TestContext;
import com.fenmetia.tm.TestWeb;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Domain;
import com.fenmetia.tm.data.dao.CompanyDaoIF;
import com.fenmetia.tm.data.dao.DomainDaoIF;
import com.fenmetia.tm.data.dao.UserDaoIF;
import com.fenmetia.tm.server.CompanyIF;
import com.fenmetia.tm.server.DomainIF;
import com.fenmetia.tm.server.LicenseIF;
import com.fenmetia.tm.server.UserIF;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The admin domain (ID ADMIN, type TM_ADMIN) as the system administrator uses it through TMServlet. */
class AdminWebTest {

    /**
     * The rows an installed system has in its admin domain: its company ADMIN (key 1) and the
     * user admin with role tm_admin and an empty password, written as DomainIFImpl.setupDomains
     * writes them on the first start (TestContext made the domain row).
     */
    @BeforeAll
    static void installedAdminDomain() throws Exception {
        // Started before any bean lookup or request; each test below sends its requests to this
        // server.
        TestWeb.start();
        CompanyIF companyIF = TestContext.bean(CompanyIF.class);
        // The lookup makes the setup run once per database: when the ADMIN company already exists,
        // both DAO inserts are skipped, so company key 1 and its admin user are not written twice.
        if (companyIF.findCompanyByCompanyID("ADMIN") == null) {
            // The company's language support and doc report support columns are copied from the
            // licence key as strings, so the admin company's terms follow what the licence allows.
            LicenseKey terms = TestContext.bean(LicenseIF.class).getLicenseKey();
            TestContext.bean(CompanyDaoIF.class).createCompany(1, "ADMIN", "ADMIN", "ADMIN", "ADMIN", "Asia/Taipei", "us",
                    "" + terms.getLanguageSupport(), "Y", "" + terms.getDocReportSupports(), "ADMIN", "STD", 29991231, 5,
                    0, 0, 20100101, 100, "", 0, 0, "", "", 0, "", "", 0, 0);
            TestContext.bean(UserDaoIF.class).createUser(1, 1, 0, 0, 0, "admin", "", "admin", 0, "", "A", 1, "N",
                    "tm_admin", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "N", "", "", "", "N", "", 0, 0,
                    0, 0, "", "", "", "", "", "", "", "", "");
        }
        // Runs whether or not the rows were just written. The company is looked up again because
        // the first lookup returned null when the rows were missing.
        TestContext.handLicenceTerms(companyIF.findCompanyByCompanyID("ADMIN"));
    }

    /**
     * Opens a new session, requests the login form, then posts ADMIN/admin with the empty
     * password. It asserts that the admin home page came back and prints the page body on failure.
     * Every test relies on the admin password still being empty, which is why the password test
     * restores it in its finally block.
     */
    private static TestWeb loggedIn() throws Exception {
        TestWeb browser = new TestWeb();
        browser.get("/ADMIN/adm_login");
        TestWeb.Page home = browser.post("/ADMIN/do_admlogin", "company_id", "ADMIN", "user_id", "admin", "password", "");
        assertTrue(home.body.contains("class=\"adm_home\""), home.body);
        return browser;
    }

    /** The pre-login page leads to the form; admin logs in with the empty password, changes it and logs out. */
    @Test
    void administratorLogsInChangesPasswordAndLogsOut() throws Exception {
        TestWeb browser = new TestWeb();
        // The pre-login page at the domain root links to the login form rather than showing it.
        assertTrue(browser.get("/ADMIN/").body.contains("href=\"adm_login\""));
        TestWeb.Page form = browser.get("/ADMIN/adm_login");
        assertTrue(form.body.contains("action=\"do_admlogin\"") && form.body.contains("value=\"ADMIN\""), form.body);
        // A wrong password must return the error message together with the login form again, not
        // the home page.
        TestWeb.Page wrong = browser.post("/ADMIN/do_admlogin", "company_id", "ADMIN", "user_id", "admin", "password", "x");
        assertTrue(wrong.body.contains("Invalid user ID or password.") && wrong.body.contains("do_admlogin"), wrong.body);

        // The browser is replaced by a new logged-in session; the earlier one never got past the
        // wrong password.
        browser = loggedIn();
        TestWeb.Page passwordForm = browser.get("/ADMIN/adm_password");
        assertTrue(passwordForm.body.contains("action=\"adm_do_password\"") && passwordForm.body.contains("<td>Password again</td>"), passwordForm.body);
        UserIF userIF = TestContext.bean(UserIF.class);
        Company admin = TestContext.bean(CompanyIF.class).findCompanyByCompanyID("ADMIN");
        // The finally block restores the password even when an assertion fails, because loggedIn
        // in every other test posts the empty password.
        try {
            TestWeb.Page done = browser.post("/ADMIN/adm_do_password", "password", "Adm-pass1", "password1", "Adm-pass1");
            assertTrue(done.body.contains("class=\"done\""), done.body);
            // The stored value is compared with CtuUtil.encryptName of the new password, so the
            // check covers the stored form rather than the plain text.
            assertEquals(CtuUtil.encryptName("Adm-pass1"), userIF.getUserByUserID(admin, "admin").getPassword());
        } finally {
            // Resets the row through the DAO and then evicts the cached user. Without the
            // eviction, UserIF could keep serving the changed password from its cache, and later
            // logins with the empty password would fail.
            TestContext.bean(UserDaoIF.class).changePassword(1, 1, "");
            userIF.removeCachedUser(admin.getCompanyKey(), 1);
        }
        // Logout is checked after the restore: the page offers the login link again and carries no
        // admin home marker.
        TestWeb.Page out = browser.get("/ADMIN/adm_logout");
        assertTrue(out.body.contains("href=\"adm_login\"") && !out.body.contains("adm_home"), out.body);
    }

    /** The domains list and one domain's page; a domain's name is changed through its form and read back. */
    @Test
    void administratorViewsAndUpdatesDomains() throws Exception {
        // Going by the assertions below, newCompany leaves a domain whose ID and name are both
        // adm_dom and a company whose name shows as "adm_dom Co".
        Company company = TestWeb.newCompany("adm_dom");
        TestWeb browser = loggedIn();
        TestWeb.Page list = browser.get("/ADMIN/adm_view_domains");
        assertTrue(list.body.contains("adm_view_domain?domain_id=adm_dom"), list.body);
        // The list has no menu and shows labels rather than raw values. The header reads Domain
        // name, type and status read Company sites and Active, and no cell holds the column name
        // domain_id.
        assertTrue(!list.body.contains("class=\"menu\"") && list.body.contains("<th>Domain name</th>") && list.body.contains("<td>Company sites</td><td>Active</td>")
                && !list.body.contains(">domain_id<"), list.body);
        TestWeb.Page one = browser.get("/ADMIN/adm_view_domain", "domain_id", "adm_dom");
        assertTrue(one.body.contains(company.getCompanyId()) && one.body.contains("adm_dom Co") && one.body.contains("<td>Domain type</td><td>Company sites</td>")
                && !one.body.contains(">language_support<") && !one.body.contains("<th>company_id</th>"), one.body);

        TestWeb.Page form = browser.get("/ADMIN/adm_update_domain", "domain_id", "adm_dom");
        assertTrue(form.body.contains("name=\"domain_name\" value=\"adm_dom\"") && form.body.contains("<option value=\"A\" selected>Active</option>")
                && form.body.contains("<td>Show the company list at login</td>") && !form.body.contains("<td>show_company_list</td>"), form.body);
        // The post sends every field of the update form; only the new name is read back
        // afterwards.
        TestWeb.Page done = browser.post("/ADMIN/adm_do_update_domain", "domain_id", "adm_dom", "domain_name",
                "adm-dom.example", "domain_status", "A", "language", "us", "language_support", "1,4", "show_company_list", "N");
        assertTrue(done.body.contains("The domain has been updated."), done.body);
        // Read through DomainIF rather than from the page, so the test proves the name was stored,
        // not just echoed.
        assertEquals("adm-dom.example", TestContext.bean(DomainIF.class).getDomainByDomainID("adm_dom").getDomainName());
    }

    /**
     * A new domain is added through the form and read back; a name another domain uses is
     * refused first, and once the licence terms' domain count is reached a new domain is refused.
     */
    @Test
    void newDomainNeedsAFreeNameAndTheLicence() throws Exception {
        // Gives an existing domain the name adm_dup, so the first add below clashes on the name.
        TestWeb.newCompany("adm_dup");
        TestWeb browser = loggedIn();
        assertTrue(browser.get("/ADMIN/adm_add_domain").body.contains("action=\"adm_do_add_domain\""));
        // The domain ID adm_new is free, so the refusal can only come from the name.
        TestWeb.Page dup = browser.post("/ADMIN/adm_do_add_domain", "domain_id", "adm_new", "domain_name", "adm_dup",
                "domain_type", "TM_ASP", "language", "us", "language_support", "1");
        assertTrue(dup.body.contains("This domain name is already used."), dup.body);
        // The same ID now succeeds with a free name, which also shows the refused attempt stored
        // nothing under adm_new.
        TestWeb.Page added = browser.post("/ADMIN/adm_do_add_domain", "domain_id", "adm_new", "domain_name", "adm-new",
                "domain_type", "TM_ASP", "language", "us", "language_support", "1");
        assertTrue(added.body.contains("The domain has been added."), added.body);
        DomainIF domainIF = TestContext.bean(DomainIF.class);
        assertEquals("adm-new", domainIF.getDomainByDomainID("adm_new").getDomainName());

        // The LicenseKey returned here is changed in place, and the server's next check sees the
        // new count. The count is set to the number of active domains already stored, so one more
        // is over the limit. For example, with 5 active domains the limit becomes 5 and a sixth is
        // refused.
        LicenseKey terms = TestContext.bean(LicenseIF.class).getLicenseKey();
        int allowed = terms.getActiveDomains();
        terms.setActiveDomains((int) TestContext.bean(DomainDaoIF.class).loadDomains().stream().filter(Domain::isActive).count());
        try {
            TestWeb.Page limit = browser.post("/ADMIN/adm_do_add_domain", "domain_id", "p14_more", "domain_name", "p14-more",
                    "domain_type", "TM_ASP", "language", "us", "language_support", "1");
            assertTrue(limit.body.contains("The licence allows no more domains.") && limit.body.contains("action=\"adm_do_add_domain\""),
                    limit.body);
        } finally {
            // The original count is put back even on failure, since other tests add domains under
            // the same licence object.
            terms.setActiveDomains(allowed);
        }
        // Checked after the restore: the refused domain was never stored.
        assertEquals(null, domainIF.getDomainByDomainID("p14_more"));
    }

    /** A company is added to a domain through the form, shown, changed and its admin's password reset. */
    @Test
    void administratorManagesCompanies() throws Exception {
        TestWeb.newCompany("adm_cmp");
        TestWeb browser = loggedIn();
        TestWeb.Page form = browser.get("/ADMIN/adm_add_company", "domain_id", "adm_cmp");
        // The form lists option 1006 with the label Project management. Its user limits show
        // labels, not the raw column name named_user_limit.
        assertTrue(form.body.contains("action=\"adm_do_add_company\"") && form.body.contains("name=\"options\" value=\"1006\">Project management</label>")
                && form.body.contains("<td>Total named users</td><td><input name=\"named_user_limit\"") && !form.body.contains("<td>named_user_limit</td>"), form.body);
        // Adds a company named Second Firm to domain adm_cmp with 5 named users and option 1006;
        // the server assigns its company ID.
        TestWeb.Page added = browser.post("/ADMIN/adm_do_add_company", "domain_id", "adm_cmp", "company_name", "Second Firm",
                "language", "us", "language_support", "1", "timezone_id", "GMT", "exp_date", "", "named_user_limit", "5",
                "floating_user_limit", "3", "borrowed_user_accounts", "0", "disk_quota", "100", "options", "1006");
        assertTrue(added.body.contains("The company has been added."), added.body);
        CompanyIF companyIF = TestContext.bean(CompanyIF.class);
        // Looked up by domain and name because the company ID is only known once the server has
        // made it.
        Company second = companyIF.findCompanyByName("adm_cmp", "Second Firm");
        assertEquals(5, second.getNamedUserLimit());

        TestWeb.Page view = browser.get("/ADMIN/adm_view_company", "domain_id", "adm_cmp", "company_id", second.getCompanyId());
        assertTrue(view.body.contains("Second Firm") && view.body.contains("<td>Project management</td>") && view.body.contains("<td>Total named users</td><td>5</td>"), view.body);
        // each project's task count row shows its values, not the row object
        assertTrue(java.util.regex.Pattern.compile("<tr><td>\\d+</td><td>\\d+</td></tr>").matcher(view.body).find() && !view.body.contains("TaskCount@"), view.body);

        TestWeb.Page edit = browser.get("/ADMIN/adm_update_company", "domain_id", "adm_cmp", "company_id", second.getCompanyId());
        // The edit form comes back filled from the stored row: limit 5, language us selected,
        // option 1006 checked.
        assertTrue(edit.body.contains("name=\"named_user_limit\" value=\"5\"") && edit.body.contains("<option value=\"us\" selected>English</option>")
                && edit.body.contains("name=\"options\" value=\"1006\" checked>Project management"), edit.body);
        // Sends the same values as the add form except named_user_limit, which goes from 5 to 8,
        // plus the status and an empty docx expiration date.
        TestWeb.Page updated = browser.post("/ADMIN/adm_do_update_company", "domain_id", "adm_cmp", "company_id",
                second.getCompanyId(), "company_name", "Second Firm", "company_status", "A", "language", "us",
                "language_support", "1", "timezone_id", "GMT", "exp_date", "", "named_user_limit", "8",
                "floating_user_limit", "3", "borrowed_user_accounts", "0", "disk_quota", "100", "options", "1006",
                "docx_expiration_date", "");
        assertTrue(updated.body.contains("class=\"done\""), updated.body);
        assertEquals(8, companyIF.findCompany("adm_cmp", second.getCompanyId()).getNamedUserLimit());

        assertTrue(browser.get("/ADMIN/adm_com_password", "domain_id", "adm_cmp", "company_id", second.getCompanyId())
                .body.contains("action=\"adm_do_com_password\""));
        // Resets the password of the new company's admin user from the admin domain, with the two
        // password fields matching.
        TestWeb.Page pw = browser.post("/ADMIN/adm_do_com_password", "domain_id", "adm_cmp", "company_id",
                second.getCompanyId(), "password", "New-pass1", "password1", "New-pass1");
        assertTrue(pw.body.contains("class=\"done\""), pw.body);
        // Licence terms are handed to the new company before anyone logs into it, as the setup
        // does for ADMIN.
        TestContext.handLicenceTerms(companyIF.findCompany("adm_cmp", second.getCompanyId()));
        // A fresh session logs in as that company's admin with the new password, which proves the
        // reset reached the company's own user.
        TestWeb.Page home = new TestWeb().login(companyIF.findCompany("adm_cmp", second.getCompanyId()), "admin", "New-pass1");
        assertTrue(home.body.contains("class=\"homepage\""), home.body);
    }

    /** A company without a name gets the code's own message, and nothing is added. */
    @Test
    void companyWithoutNameIsRefused() throws Exception {
        TestWeb.newCompany("noname");
        TestWeb browser = loggedIn();
        // The post has an empty company_name and omits timezone_id and disk_quota, so the name
        // check is what refuses it.
        TestWeb.Page page = browser.post("/ADMIN/adm_do_add_company", "domain_id", "noname", "company_name", "",
                "language", "us", "language_support", "1", "exp_date", "", "named_user_limit", "5",
                "floating_user_limit", "3", "borrowed_user_accounts", "0", "options", "1006");
        assertTrue(page.body.contains("A value is required.") && page.body.contains("action=\"adm_do_add_company\""),
                page.body);
        // The domain still holds only the one company newCompany made, so the refused post added
        // none.
        assertEquals(1, TestContext.bean(CompanyIF.class).loadCompanyBriefsByDomainID("noname").size());
    }
}
