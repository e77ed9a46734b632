/*
 * Checks the public app-version and captcha endpoints and the Basic-authenticated company,
 * doc-server and locale look-ups through RestTestClient, which runs RestApplication in Jersey's
 * in-memory container. Only companyLookups builds data: it creates a company in domain "platrest"
 * with TestWeb.newCompany and then finds it by domain path, by key and by domain name.
 * Authenticated calls take the REST user and password from the Application bean. They go through
 * RestTestClient.basic for plain paths, or through the local basicHeader when query fields are
 * added to the target first.
 */
package com.fenmetia.tm.ws.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Base64;

import com.fenmetia.tm.TestContext;
import com.fenmetia.tm.TestWeb;
import com.fenmetia.tm.app.Application;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.server.UserIF;

import javax.ws.rs.core.Response;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/** Public app metadata and captcha, company, doc-server and locale look-ups through RestApplication. */
class PlatformResourceJobTest {

    /** The four app-version answers carry the configured package names; the captcha is a PNG and its encrypted text. */
    @Test
    void appVersionsAndCaptcha() {
        Application app = TestContext.bean(Application.class);
        // get(String.class) throws on a non-success status, so this line alone fails the test if
        // the endpoint does not answer 2xx.
        JSONObject epm = new JSONObject(RestTestClient.request("/appversion/epm-go").get(String.class));
        assertEquals(app.getEpmPackageName(), epm.getString("packageName"));
        for (String name : new String[] {"ezclock", "eworksheet-go", "eztw"}) {
            // The untyped get() returns the Response itself, so the status can be asserted, with
            // the app name as the failure message.
            Response r = RestTestClient.request("/appversion/" + name).get();
            assertEquals(200, r.getStatus(), name);
            assertTrue(new JSONObject(r.readEntity(String.class)).has("latestVersion"), name);
        }
        JSONObject captcha = new JSONObject(RestTestClient.request("/captcha").get(String.class));
        // The image arrives Base64-encoded inside the JSON and is decoded to raw bytes.
        byte[] png = Base64.getDecoder().decode(captcha.getString("image"));
        // A PNG file starts with one non-ASCII byte followed by the letters PNG, so bytes 1 to 3
        // are compared.
        assertEquals("PNG", new String(png, 1, 3));
        // Only checks that the text is present; its value is not decoded here.
        assertTrue(!captcha.getString("content").isEmpty());
    }

    /** A domain's companies, a company by key and by domain name, its doc servers and the member-name labels. */
    @Test
    void companyLookups() throws Exception {
        Company company = TestWeb.newCompany("platrest");
        // The new company is expected as element 0 of its domain's list.
        JSONArray companies = new JSONArray(RestTestClient.basic("/companies/platrest").get(String.class));
        assertEquals(company.getCompanyId(), companies.getJSONObject(0).getString("companyId"));
        JSONObject one = new JSONObject(RestTestClient.basic("/company/" + company.getCompanyKey()).get(String.class));
        assertEquals("platrest Co", one.getString("companyName"));
        // The query fields are put on the WebTarget before request(), so the Authorization header
        // is added by hand with basicHeader.
        JSONArray byName = new JSONArray(RestTestClient.target("/companies").queryParam("domain_type", "eztw")
                .queryParam("domain_name", "platrest").request()
                .header("Authorization", basicHeader()).get(String.class));
        // companyKey is read as an int here, while companyId above is read as a string.
        assertEquals(company.getCompanyKey(), byName.getJSONObject(0).getInt("companyKey"));
        // A freshly created company is expected to have no doc servers, so the array is empty.
        assertEquals(0, new JSONArray(RestTestClient.basic("/docservers/" + company.getCompanyKey()).get(String.class)).length());
        User admin = TestContext.bean(UserIF.class).getUserByUserID(company, "admin");
        Response labels = RestTestClient.target("/locale/v1/member_name/" + company.getCompanyKey())
                .queryParam("userKey", admin.getUserKey()).request().header("Authorization", basicHeader()).get();
        assertEquals(200, labels.getStatus());
        // Parsing the body is the check: a body that is not a JSON object throws JSONException and
        // fails the test.
        new JSONObject(labels.readEntity(String.class));
    }

    /** An unknown domain type is a bad request; the look-ups need the REST credentials. */
    @Test
    void badTypeAndMissingCredentials() {
        // Compared with the "eztw" call above, only the domain_type value differs, and "other"
        // must give 400.
        Response bad = RestTestClient.target("/companies").queryParam("domain_type", "other").request()
                .header("Authorization", basicHeader()).get();
        assertEquals(400, bad.getStatus());
        // request(..) adds no Authorization header, so the same path that succeeds in
        // companyLookups is refused with 401.
        assertEquals(401, RestTestClient.request("/companies/platrest").get().getStatus());
    }

    /**
     * Builds "Basic " plus Base64 of "user:password"; getBytes() uses the platform default
     * charset, whereas RestTestClient.basic encodes as UTF-8.
     */
    private static String basicHeader() {
        Application app = TestContext.bean(Application.class);
        return "Basic " + Base64.getEncoder().encodeToString((app.getRESTUser() + ":" + app.getRESTPassword()).getBytes());
    }
}
