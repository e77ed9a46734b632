/*
 * Checks that CompanyIF finds a company by its company id whatever its domain. Two companies are
 * inserted directly into the company table under different domains. The second is found by id
 * alone and again by domain and id, while an unknown or null id gives null.
 */
package com.fenmetia.tm.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.fenmetia.tm.TestContext;
import com.fenmetia.tm.data.Company;

import javax.sql.DataSource;

import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;

class CompanyIFImplTest {

    @Test
    void loginFindsTheCompanyByItsIdInAnyDomain() {
        JdbcTemplate jdbc = new JdbcTemplate(TestContext.bean(DataSource.class));
        String insert = "INSERT INTO company (company_key, domain_id, company_id, company_name, company_status, multi_module_setting)"
                + " VALUES (?, ?, ?, ?, 'A', '0')";
        // Different keys and domains for the two rows show the lookup picks the row by company id
        // alone.
        jdbc.update(insert, 9101, "dom1", "acme9101", "Acme");
        jdbc.update(insert, 9102, "dom2", "beta9102", "Beta");
        CompanyIF companyIF = TestContext.bean(CompanyIF.class);

        Company company = companyIF.findCompanyByCompanyID("beta9102");

        assertEquals(9102, company.getCompanyKey());
        assertEquals("dom2", company.getDomainId());
        assertEquals(9102, companyIF.findCompany("dom2", "beta9102").getCompanyKey());
        assertNull(companyIF.findCompanyByCompanyID("nobody9103"));
        // A null id gives null rather than an exception.
        assertNull(companyIF.findCompanyByCompanyID(null));
    }
}
