/*
 * Drives the user, personnel, organisation and time-report REST resources end to end. Each test
 * makes its own company and works only inside it. Every request goes through RestTestClient.basic
 * as that company's admin. Answers are parsed with org.json and, where REST alone cannot show the
 * effect, checked against the server beans UserIF and OrganizationIF. Department keys come back
 * from the create calls and feed the later personnel, listing and user-read calls, so the create
 * steps have to run first.
 */
package com.fenmetia.tm.ws.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenmetia.tm.TestContext;
import com.fenmetia.tm.TestWeb;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.server.OrganizationIF;
import com.fenmetia.tm.server.UserIF;

import javax.ws.rs.client.Entity;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.glassfish.jersey.media.multipart.FormDataMultiPart;
import org.glassfish.jersey.media.multipart.file.StreamDataBodyPart;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/** Users, personnel, organisation units and time-report logs over REST as the apps call them. */
class UserOrganizationResourceJobTest {

    /** The organisation resource creates a department, the personnel resource a person with an account in it; the user resource lists and reads the user (a personnel without date). */
    @Test
    void departmentPersonnelAndUserOverRest() throws Exception {
        Company c = TestWeb.newCompany("uorg_rest");
        int ck = c.getCompanyKey();
        User admin = TestContext.bean(UserIF.class).getUserByUserID(c, "admin");
        TestContext.handLicenceTerms(c);

        // Posts a top-level department (parentObjKey 0) with the remaining text fields empty. The
        // answer is the created unit as JSON, and its orgObjKey is the key used by the later calls
        // in this test.
        JSONObject dep = new JSONObject(RestTestClient.basic("/companies/" + ck + "/0/organization/create", admin)
                .post(Entity.json(new JSONObject().put("id", "ops").put("name", "Operations").put("parentObjKey", 0)
                        .put("shortName", "").put("note", "").put("docServerId", "").toString()), String.class));
        int depKey = dep.getInt("orgObjKey");
        assertEquals("Operations", dep.getString("name"));
        // The organisations list is matched as raw text, so the check holds wherever the name sits
        // in the answer.
        JSONArray orgs = new JSONArray(RestTestClient.basic("/companies/" + ck + "/organizations", admin).get(String.class));
        assertTrue(orgs.toString().contains("Operations"), orgs.toString());

        // The personnel payload places the account in the new department through orgObjKey. The
        // supervisor flag N keeps this person an ordinary member.
        JSONObject per = new JSONObject().put("orgObjKey", depKey).put("userID", "ops1").put("password", "Ops1Pass!x")
                .put("userName", "Olga Ops").put("userStatus", "A").put("userType", 2).put("userLicenseType", "N")
                .put("isOrgSupervisorFlag", "N").put("isFromLdapFlag", "N").put("email", "olga@example.com");
        // Personnel creation answers 204 with no body, so the new user's key is not returned here
        // and is looked up through UserIF below.
        assertEquals(204, RestTestClient.basic("/companies/" + ck + "/0/personnel/create", admin)
                .post(Entity.json(per.toString())).getStatus());
        // Lists the personnel of the department by company and department key; the new name
        // showing there proves the orgObjKey link.
        String inDep = RestTestClient.basic("/personnels/" + ck + "/" + depKey, admin).get(String.class);
        assertTrue(inDep.contains("Olga Ops"), inDep);

        JSONArray users = new JSONArray(RestTestClient.basic("/users/" + ck, admin).get(String.class));
        // The quoted key and value pair ties the match to the userID field rather than to any text
        // containing ops1.
        assertTrue(users.toString().contains("\"userID\":\"ops1\""), users.toString());
        // The user key is read from the server bean because neither the create answer nor the list
        // above is parsed for it.
        int key = TestContext.bean(UserIF.class).getUserByUserID(c, "ops1").getUserKey();
        Response one = RestTestClient.basic("/user/" + ck + "/" + key, admin).get();
        assertEquals(200, one.getStatus());
        JSONObject user = new JSONObject(one.readEntity(String.class));
        assertEquals("Olga Ops", user.getString("userName"));
        // The user resource reports the department as orgKey, the same number the organisation
        // resource returned as orgObjKey.
        assertEquals(depKey, user.getInt("orgKey"));
    }

    /** A personnel/edit of a supervisor into another department makes them supervisor of that department, not the old one. */
    @Test
    void supervisorEditedIntoOtherDepartment() throws Exception {
        Company c = TestWeb.newCompany("rest_boss");
        int ck = c.getCompanyKey();
        User admin = TestContext.bean(UserIF.class).getUserByUserID(c, "admin");
        TestContext.handLicenceTerms(c);
        // Two top-level departments, dep0 and dep1, whose keys land in deps by index.
        int[] deps = new int[2];
        for (int i = 0; i < 2; i++) {
            deps[i] = new JSONObject(RestTestClient.basic("/companies/" + ck + "/0/organization/create", admin)
                    .post(Entity.json(new JSONObject().put("id", "dep" + i).put("name", "Dep " + i).put("parentObjKey", 0)
                            .put("shortName", "").put("note", "").put("docServerId", "").toString()), String.class)).getInt("orgObjKey");
        }
        // The person starts as supervisor (flag Y) of the first department.
        JSONObject per = new JSONObject().put("orgObjKey", deps[0]).put("userID", "boss1").put("password", "Boss1Pass!x")
                .put("userName", "Bo Boss").put("userStatus", "A").put("userType", 2).put("userLicenseType", "N")
                .put("isOrgSupervisorFlag", "Y").put("isFromLdapFlag", "N").put("email", "bo@example.com");
        assertEquals(204, RestTestClient.basic("/companies/" + ck + "/0/personnel/create", admin)
                .post(Entity.json(per.toString())).getStatus());
        // The edit names the person by userID only and sends just the new department and the
        // supervisor flag.
        assertEquals(204, RestTestClient.basic("/companies/" + ck + "/0/personnel/edit", admin).post(Entity.json(
                new JSONObject().put("userID", "boss1").put("orgObjKey", deps[1]).put("isOrgSupervisorFlag", "Y").toString())).getStatus());
        // listDirectedByList holds user keys as strings, so the key is turned into a String before
        // the contains checks.
        String key = String.valueOf(TestContext.bean(UserIF.class).getUserByUserID(c, "boss1").getUserKey());
        OrganizationIF organizationIF = TestContext.bean(OrganizationIF.class);
        assertTrue(organizationIF.getDepartment(ck, deps[1]).listDirectedByList().contains(key));
        // Checking that the old department lost the supervisor shows a move, not an addition.
        assertFalse(organizationIF.getDepartment(ck, deps[0]).listDirectedByList().contains(key));
    }

    /** changePassword: the user's own old password is checked; the time-report logs answer for the user. */
    @Test
    void passwordChangeAndTimeReportLogs() throws Exception {
        Company c = TestWeb.newCompany("rest_pw");
        int ck = c.getCompanyKey();
        User admin = TestContext.bean(UserIF.class).getUserByUserID(c, "admin");
        TestContext.handLicenceTerms(c);

        // The path carries both the company and the user whose password changes; here the admin
        // changes their own.
        String path = "/companies/" + ck + "/user/" + admin.getUserKey() + "/changePassword";
        Response wrong = RestTestClient.basic(path, admin).put(Entity.json(
                new JSONObject().put("oldPassword", "nope").put("newPassword", "Admin2Pass!x").toString()));
        // The body is passed as the assertion message, so a failed check shows the server's
        // reason.
        assertEquals(400, wrong.getStatus(), wrong.readEntity(String.class));
        // With the admin's starting password as oldPassword, the same change is accepted.
        Response ok = RestTestClient.basic(path, admin).put(Entity.json(
                new JSONObject().put("oldPassword", "12345").put("newPassword", "Admin2Pass!x").toString()));
        assertEquals(200, ok.getStatus(), ok.readEntity(String.class));
        // A fresh browser login with the new password reaching the home page proves the change was
        // stored, not just answered.
        assertTrue(new TestWeb().login(c, "admin", "Admin2Pass!x").body.contains("class=\"homepage\""));

        // Time-report logs are addressed by company and user key at the start of the path.
        JSONObject logs = new JSONObject(RestTestClient.basic("/" + ck + "/" + admin.getUserKey() + "/timereport/logs", admin)
                .get(String.class));
        assertEquals("Y", logs.getString("isOK"), logs.toString());
        // A new company has no time-report logs, so data is empty while isOK is still Y.
        assertEquals(0, logs.getJSONArray("data").length());
    }

    /** Personnel batch upload: a sheet whose row repeats a user ID answers that row with its message. */
    @Test
    void personnelSheetAnswersRefusedRow() throws Exception {
        Company c = TestWeb.newCompany("rest_xls");
        User admin = TestContext.bean(UserIF.class).getUserByUserID(c, "admin");
        TestContext.handLicenceTerms(c);
        // The workbook is built and uploaded from memory, so no file is written.
        java.io.ByteArrayOutputStream xls = new java.io.ByteArrayOutputStream();
        try (HSSFWorkbook book = new HSSFWorkbook()) {
            Sheet sheet = book.createSheet();
            // Rows 0 and 1 both hold the header texts and row 2 holds the data row, which the
            // answer calls row 3.
            for (int r = 0; r < 3; r++) {
                Row row = sheet.createRow(r);
                String[] cells = r < 2 ? new String[] { "user_id", "user_name", "e-mail", "title", "phone", "mobile", "org_id" }
                        : new String[] { "admin", "Second Admin", "", "", "", "", "" };
                for (int i = 0; i < cells.length; i++) {
                    row.createCell(i).setCellValue(cells[i]);
                }
            }
            book.write(xls);
        }
        // org_type and org_key 0 are sent as plain form fields beside the file part named file.
        FormDataMultiPart form = new FormDataMultiPart().field("org_type", "0").field("org_key", "0");
        form.bodyPart(new StreamDataBodyPart("file", new java.io.ByteArrayInputStream(xls.toByteArray()), "people.xls",
                MediaType.APPLICATION_OCTET_STREAM_TYPE));
        // The upload path names the company and the uploading user. form.getMediaType() supplies
        // the multipart type with its boundary.
        Response r = RestTestClient.basic("/personnel/v2/" + c.getCompanyKey() + "/" + admin.getUserKey() + "/personnel/batch/upload", admin)
                .post(Entity.entity(form, form.getMediaType()));
        String body = r.readEntity(String.class);
        // A refused row still gets 200; the refusal is carried in the body's validationList.
        assertEquals(200, r.getStatus(), body);
        JSONObject row = new JSONObject(body).getJSONArray("validationList").getJSONObject(0);
        // excelRowNum is a 1-based string, so sheet index 2 becomes "3".
        assertEquals("3", row.getString("excelRowNum"), body);
        // Only the end of the first message is checked, so any prefix the server puts before the
        // reason is accepted.
        assertTrue(row.getJSONArray("validationMessages").getString(0).endsWith("The user ID is repeated."), body);
    }
}
