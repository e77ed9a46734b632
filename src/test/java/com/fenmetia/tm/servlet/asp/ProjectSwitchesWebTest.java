package com.fenmetia.tm.servlet.asp;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenmetia.tm.TestContext;
import com.fenmetia.tm.TestWeb;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.server.ProjectIF;

import org.junit.jupiter.api.Test;

/** The project's document switches as its manager sets them: document security and document delivery on, then off. */
class ProjectSwitchesWebTest {

    private static ProjectBase project(Company company, int key) throws Exception {
        return TestContext.bean(ProjectIF.class).getProject(company, key).getProjBase();
    }

    /** p_doc_secure_parameters_set and p_doc_delivery_configure store their flags on the project. */
    @Test
    void managerSwitchesDocumentSecurityAndDelivery() throws Exception {
        Company company = TestWeb.newCompany("p27_sw");
        int key = TestWeb.newProject(company, "Weir");
        TestWeb browser = new TestWeb();
        browser.login(company, "admin", "12345");
        browser.get("/p27_sw/p_view_config", "pkey", String.valueOf(key));

        browser.post("/p27_sw/p_doc_secure_parameters_set", "doc_security", "Y");
        browser.post("/p27_sw/p_doc_delivery_configure", "isEnable", "Y");
        assertTrue(project(company, key).isDocSecurityEnabled());
        assertTrue(project(company, key).isDocDeliveryEnabled());

        browser.post("/p27_sw/p_doc_secure_parameters_set", "doc_security", "N");
        browser.post("/p27_sw/p_doc_delivery_configure", "isEnable", "N");
        assertFalse(project(company, key).isDocSecurityEnabled());
        assertFalse(project(company, key).isDocDeliveryEnabled());
    }
}
