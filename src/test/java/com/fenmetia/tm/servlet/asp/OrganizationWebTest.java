/*
 * Exercises organisation management through TMServlet as a logged-in admin: it adds and renames
 * departments through the forms the organisation page links, and adds and updates a vendor. It
 * checks how a batch template numbers customers, and how the personal-information access log is
 * recorded and reported. It also builds in-memory XLS department sheets with unitSheet and imports
 * them, then checks the outcome through OrganizationIF rather than only through the HTML. Each
 * test makes its own company, and that domain prefixes every path.
 */
package com.fenmetia.tm.servlet.asp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenmetia.tm.TestContext;
import com.fenmetia.tm.TestWeb;
import com.fenmetia.tm.app.AppConstants;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Department;
import com.fenmetia.tm.data.Vendor;
import com.fenmetia.tm.server.OrganizationIF;
import com.fenmetia.tm.server.ResourceIF;
import com.fenmetia.tm.server.batchprocess.ExternalOrganizationBatchCreateTemplateParser;
import com.fenmetia.tm.server.batchprocess.TemplateRow;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.jupiter.api.Test;

/** Organisation units and the personal-information access report through TMServlet. */
class OrganizationWebTest {

    /** Departments added under the root through the form that the organisation page links, then renamed through the edit form; an empty form is refused; the page links the import. */
    @Test
    void adminAddsAndEditsDepartments() throws Exception {
        Company c = TestWeb.newCompany("obs_dep");
        TestWeb admin = new TestWeb();
        admin.login(c, "admin", "12345");

        TestWeb.Page tree = admin.get("/obs_dep/rm_obs_show");
        // The parent key and organisation type are captured from the Add organizations link, so
        // the form is reached the way the page offers it rather than by hardcoded values.
        Matcher link = Pattern.compile("href=\"rm_obs_add_organizations\\?parentKey=(\\d+)&orgType=(\\d)\">Add organizations<").matcher(tree.body);
        assertTrue(link.find() && tree.body.contains("href=\"r_upload_excel?orgType=0\">Import<"), tree.body);
        TestWeb.Page form = admin.get("/obs_dep/rm_obs_add_organizations", "parentKey", link.group(1), "orgType", link.group(2));
        // The add form has at least an org_id_5 row, while the posts below fill only rows 1 and 2,
        // so unfilled rows are part of every submission.
        assertTrue(form.body.contains("action=\"rm_obs_do_add_internal_org\"") && form.body.contains("name=\"org_id_5\""), form.body);
        String[] fields = TestWeb.formFields(form.body, "rm_obs_do_add_internal_org", "", "");
        // Submitting the form's own fields unchanged fills no row, and the page must answer with
        // the at-least-one-value message instead of adding anything.
        TestWeb.Page none = admin.post("/obs_dep/rm_obs_do_add_internal_org", fields);
        assertTrue(none.body.contains("Please fill in at least one value."), none.body);
        // Two id/name pairs are appended to the untouched form fields, which gives two
        // departments; only rd is read back.
        admin.post("/obs_dep/rm_obs_do_add_internal_org", ArrayUtils.addAll(fields,
                "org_id_1", "rd", "org_name_1", "Research", "org_id_2", "qa", "org_name_2", "Quality"));
        OrganizationIF organizationIF = TestContext.bean(OrganizationIF.class);
        Department rd = organizationIF.getDepartmentByOrgId(c.getCompanyKey(), "rd");
        assertEquals("Research", rd.getName());

        // orgCheck carries the selected department key, and the edit form must show that
        // department's current name as a field value.
        TestWeb.Page edit = admin.post("/obs_dep/rm_obs_edit_organizations", "orgType", "0", "orgCheck", "" + rd.getOrgObjKey());
        assertTrue(edit.body.contains("action=\"rm_obs_do_edit_organizations\"") && edit.body.contains("value=\"Research\""), edit.body);
        // rowNum 1 with org_key_1 tells the handler which stored department row 1 edits; the id
        // stays rd and only the name and short name change.
        admin.post("/obs_dep/rm_obs_do_edit_organizations", "orgType", "0", "rowNum", "1", "org_key_1", "" + rd.getOrgObjKey(),
                "org_id_1", "rd", "org_name_1", "Research and Development", "org_short_name_1", "R&D");
        assertEquals("Research and Development", organizationIF.getDepartment(c.getCompanyKey(), rd.getOrgObjKey()).getName());
    }

    /** A vendor added through the external-organisation form, shown in its edit form and updated. */
    @Test
    void adminAddsAndUpdatesVendor() throws Exception {
        Company c = TestWeb.newCompany("obs_ven");
        TestWeb admin = new TestWeb();
        admin.login(c, "admin", "12345");

        // parentKey 0 with orgType 1 opens the external-organisation form, which shows its address
        // field instead of the internal rows.
        TestWeb.Page form = admin.get("/obs_ven/rm_obs_add_organizations", "parentKey", "0", "orgType", "1");
        assertTrue(form.body.contains("action=\"rm_obs_do_add_external_org\"") && form.body.contains("name=\"address\""), form.body);
        admin.post("/obs_ven/rm_obs_do_add_external_org", "orgType", "1", "maxSeq", "0", "org_id", "acme",
                "org_name", "Acme Parts", "vat_number", "", "email", "sales@acme.example", "address", "1 Main St");
        // The new vendor is looked up by its id in the company's vendor list, because the post
        // does not return its key.
        Vendor vendor = TestContext.bean(OrganizationIF.class).getVendors(c.getCompanyKey()).stream()
                .filter(v -> v.getId().equals("acme")).findFirst().get();
        assertEquals("Acme Parts", vendor.getName());

        TestWeb.Page edit = admin.get("/obs_ven/rm_obs_update_external_org", "orgType", "1", "org_key", "" + vendor.getOrgObjKey());
        assertTrue(edit.body.contains("value=\"1 Main St\"") && edit.body.contains("action=\"rm_obs_do_update_external_org\""), edit.body);
        // The update post leaves out the address field; only the stored name is checked
        // afterwards.
        admin.post("/obs_ven/rm_obs_do_update_external_org", "orgType", "1", "org_key", "" + vendor.getOrgObjKey(),
                "org_id", "acme", "org_name", "Acme Supplies", "vat_number", "", "email", "sales@acme.example");
        assertEquals("Acme Supplies", TestContext.bean(OrganizationIF.class).getVendors(c.getCompanyKey()).stream()
                .filter(v -> v.getId().equals("acme")).findFirst().get().getName());
    }

    /** A customer of a batch template is numbered after the customers, not after the vendors. */
    @Test
    void batchCustomerIsNumberedAmongCustomers() throws Exception {
        Company c = TestWeb.newCompany("obs_cus");
        TestWeb admin = new TestWeb();
        admin.login(c, "admin", "12345");
        // A vendor exists before the template is parsed, so a shared count would give the customer
        // number 2. The expected 1 shows customers are counted on their own.
        admin.post("/obs_cus/rm_obs_do_add_external_org", "orgType", "1", "maxSeq", "0", "org_id", "acme",
                "org_name", "Acme Parts", "vat_number", "", "email", "sales@acme.example", "address", "1 Main St");
        TemplateRow row = new TemplateRow(9);
        row.putValue(AppConstants.OBS_ORG_SUMMARY_NUMBER, "Harbour Trust");
        row.putValue(AppConstants.OBS_ORG_CODE_NUMBER, "trust");
        // One header list of the two column constants and one row go into parseCustomers, and the
        // first parsed customer must get sequence number 1.
        assertEquals(1, new ExternalOrganizationBatchCreateTemplateParser(TestContext.bean(ResourceIF.class).getCompanyOBS(c.getCompanyKey()))
                .parseCustomers(List.of(AppConstants.OBS_ORG_SUMMARY_NUMBER, AppConstants.OBS_ORG_CODE_NUMBER), List.of(row)).get(0).getSeqNO());
    }

    /** A logged access (rm_pip_logging_ajax) is listed in the report; a negative day count gets the code's message. */
    @Test
    void accessToPersonalInformationIsReported() throws Exception {
        Company c = TestWeb.newCompany("pip");
        // The returned personnel key is what the report row must show and what the report form
        // selects as target below.
        int key = UserWebTest.newPersonnel(c, "Pat Person");
        TestWeb admin = new TestWeb();
        admin.login(c, "admin", "12345");

        assertTrue(admin.get("/pip/rm_pip_person_select", "person_type", "target").body.contains("Pat Person"));
        // the personnel list logs that the people it shows were seen, through its form that its script posts
        TestWeb.Page list = admin.get("/pip/rm_obs_list_personnel");
        assertTrue(list.body.contains("Pat Person") && list.body.contains("action=\"rm_pip_logging_ajax\""), list.body);
        // Posting the fields of the list's logging form records that the admin viewed the listed
        // people, which is the entry the report must show.
        TestWeb.Page logged = admin.post("/pip/rm_pip_logging_ajax", TestWeb.formFields(list.body, "rm_pip_logging_ajax", "", ""));
        assertEquals(200, logged.status);
        // A day count of 1 (report_date_at_2) and the person key as target select the log entry
        // just written.
        TestWeb.Page report = admin.post("/pip/show_rm_pip_report", "report_date_at_2", "1", "target_select_hidden", "" + key);
        // The row must name the viewer's id and name, the person's key and name, the action and
        // the page the view came from.
        assertTrue(report.body.contains("<td>admin</td><td>Administrator</td><td>" + key + "</td><td>Pat Person</td><td>View summary</td><td>Personnel list</td>"),
                report.body);

        // A negative day count must produce the validation block and no log table.
        TestWeb.Page bad = admin.post("/pip/show_rm_pip_report", "report_date_at_2", "-1");
        assertTrue(bad.body.contains("class=\"validation\"") && !bad.body.contains("class=\"logs\""), bad.body);
    }

    /** A department sheet as the import reads it: column numbers (BS code, ID, name) in row 10, data from row 12. */
    private static byte[] unitSheet(String[]... rows) throws Exception {
        try (HSSFWorkbook book = new HSSFWorkbook(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            Sheet sheet = book.createSheet();
            // Two extra lines sit in front of the caller's rows: the column-number header and an
            // empty spacer row.
            String[][] lines = new String[rows.length + 2][];
            lines[0] = new String[] { "10101010", "1002", "1001" };
            lines[1] = new String[0];
            System.arraycopy(rows, 0, lines, 2, rows.length);
            for (int r = 0; r < lines.length; r++) {
                // Line r goes to sheet row index 9 + r: the header lands at index 9 (row 10), the
                // empty spacer at 10, and the first data row at 11 (row 12), as the import
                // expects.
                Row row = sheet.createRow(9 + r);
                for (int c = 0; c < lines[r].length; c++) {
                    row.createCell(c).setCellValue(lines[r][c]);
                }
            }
            // Both the workbook and the stream are closed when the try block ends, after the bytes
            // have been taken.
            book.write(out);
            return out.toByteArray();
        }
    }

    /** Import: a department sheet adds a department and its child (by BS code) under the root, then renames one (isUpdate); a row without a name gets the code's message. */
    @Test
    void departmentsAreImportedFromSheet() throws Exception {
        Company c = TestWeb.newCompany("obs_xls");
        TestWeb admin = new TestWeb();
        admin.login(c, "admin", "12345");
        assertTrue(admin.get("/obs_xls/r_upload_excel").body.contains("action=\"import_unit_data_from_excel\""));

        // BS code 1.1 makes lab a child of qa, which has code 1, and the parent check below
        // compares their keys.
        admin.upload("/obs_xls/import_unit_data_from_excel", "upload_file", "units.xls",
                unitSheet(new String[] { "1", "qa", "Quality" }, new String[] { "1.1", "lab", "Test lab" }), "org_type", "0");
        OrganizationIF organizationIF = TestContext.bean(OrganizationIF.class);
        Department lab = organizationIF.getDepartmentByOrgId(c.getCompanyKey(), "lab");
        assertEquals("Test lab", lab.getName());
        assertEquals(organizationIF.getDepartmentByOrgId(c.getCompanyKey(), "qa").getOrgObjKey(), lab.getParentObjKey());
        assertTrue(admin.get("/obs_xls/rm_obs_show").body.contains("Test lab"));
        // The same id with isUpdate Y renames the existing department in place, so its key from
        // the first import still finds it.
        admin.upload("/obs_xls/import_unit_data_from_excel", "upload_file", "units.xls",
                unitSheet(new String[] { "1.1", "lab", "Test laboratory" }), "org_type", "0", "isUpdate", "Y");
        assertEquals("Test laboratory", organizationIF.getDepartment(c.getCompanyKey(), lab.getOrgObjKey()).getName());

        // An empty name cell gets the required-name message, and the upload form is shown again.
        TestWeb.Page bad = admin.upload("/obs_xls/import_unit_data_from_excel", "upload_file", "units.xls",
                unitSheet(new String[] { "2", "hr", "" }), "org_type", "0");
        assertTrue(bad.body.contains("The organization name is required.") && bad.body.contains("action=\"import_unit_data_from_excel\""), bad.body);
    }
}
