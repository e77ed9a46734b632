/*
 * Tests the REST sign-in of the mobile app, the Basic-authenticated role lookup, the customer
 * bulletin boards of the question-and-answer service, and the refusal of a call without
 * credentials. newCompany writes a domain row and reloads the domain setup so the new domain can
 * be found by its id, then creates a company inside it. Each test calls handLicenceTerms on that
 * company before sending any request. The sign-in test also replays the Authorization header from
 * the sign-in response on a follow-up call.
 */
package com.fenmetia.tm.ws.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.TestContext;
import com.fenmetia.tm.TestWeb;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Customer;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.DomainDaoIF;
import com.fenmetia.tm.server.CompanyIF;
import com.fenmetia.tm.server.DomainIF;
import com.fenmetia.tm.server.QuestionAndAnsweringIF;
import com.fenmetia.tm.server.UserIF;

import javax.ws.rs.client.Entity;
import javax.ws.rs.core.Form;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.Response;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/** POST /restservices/authResult as the mobile app signs in, and the REST API's Basic check. */
class AuthorizationsJobTest {

    /** A domain row as creatDomain writes it, and a company with the PM module made by CompanyIF in it (its admin: admin/12345). */
    private static Company newCompany(String domainID) throws Exception {
        TestContext.bean(DomainDaoIF.class).createDomain(domainID, domainID, "TM_ASP", "us", "1", "GMT", "N", "");
        DomainIF domainIF = TestContext.bean(DomainIF.class);
        // setupDomains runs after the row is written, so that getDomainByDomainID below finds the
        // new domain.
        domainIF.setupDomains();
        FormSetting<?> fs = new FormSetting<>();
        fs.put("company_name", domainID + " Co");
        fs.put("language_support", "1");
        fs.put("named_user_limit", "10");
        fs.put("options", "1006");
        CompanyIF companyIF = TestContext.bean(CompanyIF.class);
        return companyIF.findCompany(companyIF.createCompany(domainIF.getDomainByDomainID(domainID), fs));
    }

    private static Response signIn(Company company, String password) {
        // The form holds the fields the app posts: module, company key, user id and password; the
        // user is always admin.
        Form form = new Form().param("module", "eztw").param("companyKey", String.valueOf(company.getCompanyKey()))
                .param("user_id", "admin").param("password", password);
        return RestTestClient.request("/authResult").post(Entity.form(form));
    }

    @Test
    void appSignsInWithPassword() throws Exception {
        Company company = newCompany("ajt_auth");
        TestContext.handLicenceTerms(company);
        User admin = TestContext.bean(UserIF.class).getUserByUserID(company, "admin");

        Response ok = signIn(company, "12345");
        assertEquals(200, ok.getStatus());
        JSONObject result = new JSONObject(ok.readEntity(String.class));
        // resultCode 1 marks a successful sign-in; a wrong password instead gives HTTP 401 with
        // resultCode -200.
        assertEquals(1, result.getInt("resultCode"));
        assertEquals(admin.getUserKey(), result.getInt("userKey"));
        assertFalse(result.getBoolean("passwordExpired"));
        // the app sends this token with its next requests
        Response next = RestTestClient.request("/company/" + company.getCompanyKey())
                .header(HttpHeaders.AUTHORIZATION, ok.getHeaderString(HttpHeaders.AUTHORIZATION)).get();
        // Reading back the company's id shows the Authorization header copied from the sign-in
        // response was accepted.
        assertEquals(company.getCompanyId(), new JSONObject(next.readEntity(String.class)).getString("companyId"));

        Response wrong = signIn(company, "wrong");
        assertEquals(401, wrong.getStatus());
        assertEquals(-200, new JSONObject(wrong.readEntity(String.class)).getInt("resultCode"));
    }

    /** GET /v1/UserProjRole answers for the first users of a new install (their keys start past the reserved ones). */
    @Test
    void userProjRoleOfANewCompanysAdmin() throws Exception {
        Company company = newCompany("ajt_role");
        TestContext.handLicenceTerms(company);
        User admin = TestContext.bean(UserIF.class).getUserByUserID(company, "admin");
        int proj = TestWeb.newProject(company, "Role");
        // The company and project keys form the path and the user key goes in the query string;
        // this overload of basic also receives the admin.
        Response role = RestTestClient.basic("/v1/UserProjRole/" + company.getCompanyKey() + "/" + proj + "?user_key="
                + admin.getUserKey(), admin).get();
        String body = role.readEntity(String.class);
        // The body is passed as the failure message, so a wrong status shows the server's answer.
        assertEquals(200, role.getStatus(), body);
        assertEquals("Y", new JSONObject(body).getString("isOK"));
    }

    /** Two customers that sign in under the same company name each get a board of their own. */
    @Test
    void customersOfOneNameGetTheirOwnBoards() throws Exception {
        Company company = newCompany("ajt_qa");
        TestContext.handLicenceTerms(company);
        QuestionAndAnsweringIF qa = TestContext.bean(QuestionAndAnsweringIF.class);
        // Both customers are named Acme and differ only in the second and third string arguments.
        Customer first = qa.getOrCreateCustomer(company.getCompanyKey(), "pf", "d1", "c1", "Acme");
        Customer second = qa.getOrCreateCustomer(company.getCompanyKey(), "pf", "d2", "c2", "Acme");
        int firstBoard = qa.getOrCreateBulletinBoard(first,
                qa.getOrCreateCustomerUser(company.getCompanyKey(), first, "pf", "d1", "c1", "ann", "Ann")).getBbObjKey();
        int secondBoard = qa.getOrCreateBulletinBoard(second,
                qa.getOrCreateCustomerUser(company.getCompanyKey(), second, "pf", "d2", "c2", "bob", "Bob")).getBbObjKey();
        // Different board keys show that the shared name does not merge them; asking again for the
        // first customer must return the same key, so the board is reused and not made twice.
        assertNotEquals(firstBoard, secondBoard);
        assertEquals(firstBoard, qa.getOrCreateBulletinBoard(first,
                qa.getOrCreateCustomerUser(company.getCompanyKey(), first, "pf", "d1", "c1", "ann", "Ann")).getBbObjKey());
    }

    @Test
    void requestWithoutCredentialsIsRefused() {
        // No Authorization header is sent; /users/1 stands for any protected path.
        Response response = RestTestClient.request("/users/1").get();
        assertEquals(401, response.getStatus());
        JSONObject body = new JSONObject(response.readEntity(String.class));
        assertEquals("N", body.getString("isOK"));
        // The refusal body carries isOK N, error code 10002 and a fixed message.
        assertEquals(10002, body.getInt("errorCode"));
        assertEquals("You cannot access this resource because there is no authorization", body.getString("msg"));
    }
}
