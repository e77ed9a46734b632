package com.fenmetia.tm.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.TestContext;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Domain;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.DomainDaoIF;

import org.junit.jupiter.api.Test;

/**
 * Admin-domain company jobs through the calls AdminCompanyWIF makes. Creating the domain
 * itself needs a licence key, so the domain row is written by its DAO.
 */
class CompanyJobTest {

    /** The domain row as creatDomain writes it, then the domain tables reloaded as it does. */
    private static Domain newDomain(String domainID) throws Exception {
        TestContext.bean(DomainDaoIF.class).createDomain(domainID, domainID + " name", "TM_ASP", "us", "1", "GMT", "N", "");
        DomainIF domainIF = TestContext.bean(DomainIF.class);
        domainIF.setupDomains();
        return domainIF.getDomainByDomainID(domainID);
    }

    private static FormSetting<?> companyForm(String name) {
        FormSetting<?> fs = new FormSetting<>();
        fs.put("company_name", name);
        fs.put("language", "us");
        fs.put("language_support", "1");
        fs.put("timezone_id", "Asia/Taipei");
        fs.put("named_user_limit", "10");
        fs.put("floating_user_limit", "2");
        fs.put("epm_named_user_limit", "10");
        fs.put("disk_quota", "100");
        return fs;
    }

    /**
     * adm_do_add_company then adm_do_update_company: the company, its admin and its name are stored,
     * a second company of the same name is refused, and the update is read back.
     */
    @Test
    void adminCreatesAndUpdatesCompany() throws Exception {
        CompanyIF companyIF = TestContext.bean(CompanyIF.class);
        Domain domain = newDomain("cjt_add");
        FormSetting<?> fs = companyForm("Job Co Add");

        companyIF.validateCompanySetting(domain, fs, null);
        int companyKey = companyIF.createCompany(domain, fs);

        String companyID = "cmp" + companyKey;
        Company company = companyIF.findCompany("cjt_add", companyID);
        assertEquals("Job Co Add", company.getCompanyName());
        assertEquals(10, company.getNamedUserLimit());
        assertEquals(companyID, companyIF.findCompanyIDByName("cjt_add", "Job Co Add"));
        User admin = TestContext.bean(UserIF.class).getUserByUserID(company, "admin");
        assertTrue(admin.isActive() && admin.isAdmin());
        assertThrows(ValidationException.class,
                () -> companyIF.validateCompanySetting(domain, companyForm("Job Co Add"), null));

        FormSetting<?> update = companyForm("Job Co New");
        update.put("named_user_limit", "25");
        companyIF.validateCompanySetting(domain, update, company);
        companyIF.updateCompanyAdminData(domain, company, update);
        companyIF.removeCachedCompany("cjt_add", companyID);

        Company updated = companyIF.findCompany("cjt_add", companyID);
        assertEquals("Job Co New", updated.getCompanyName());
        assertEquals(25, updated.getNamedUserLimit());
    }
}
