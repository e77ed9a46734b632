/*
 * Drives the project rule pages through TMServlet as the company admin: due-date and task-assigned
 * event triggers, numbering schemes and version rules, and the company's web-service triggers.
 * Each test makes a new company and logs in, adding a project where the pages need one. It posts
 * form fields as name and value pairs, then checks the rendered HTML or reads the stored state
 * back through service beans. Rule keys are read from the list page's notice_keys checkboxes
 * before the later steps that need them. newField adds a task custom field straight through UdaIF
 * so the trigger forms offer it, and formData replays an edit page's form as it stands, so an
 * unchanged save can be checked.
 */
package com.fenmetia.tm.servlet.asp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.TestContext;
import com.fenmetia.tm.TestWeb;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.ExternalService;
import com.fenmetia.tm.server.ProjectIF;
import com.fenmetia.tm.server.SnGeneratorIF;
import com.fenmetia.tm.server.TriggerIF;
import com.fenmetia.tm.server.UdaIF;
import com.fenmetia.tm.server.UserIF;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.FormElement;
import org.junit.jupiter.api.Test;

/** Project rule jobs through TMServlet: version rules, numbering schemes and event triggers. */
class ProjectRulesWebTest {

    /**
     * p_event_trigger_add_due_date offers the project's task sets and date fields; a rule is added, listed, switched
     * off, shown, saved unchanged from its edit form (it stays as it was) and deleted; a task BIA field is named by its label.
     */
    @Test
    void managerKeepsDueDateTrigger() throws Exception {
        Company company = TestWeb.newCompany("rule_trg");
        int project = TestWeb.newProject(company, "Lock");
        String pkey = String.valueOf(project);
        // The date-type field (type 3) is added before the add form is fetched, so the form lists
        // it among the fields of task set 0, shown as Level 1.
        String inspection = newField(company, project, "Inspection", "3");
        TestWeb browser = new TestWeb();
        browser.login(company, "admin", "12345");

        TestWeb.Page form = browser.get("/rule_trg/p_event_trigger_add_due_date", "pkey", pkey);
        assertTrue(form.body.contains("name=\"notice_rule_name\"") && form.body.contains("<option value=\"0\">Level 1</option>")
                && form.body.contains("<option value=\"" + inspection + "\">Inspection</option>"), form.body);
        // The field is named by the number newField returned; this response is not checked, and
        // the list page below shows the rule was stored.
        TestWeb.Page page = browser.post("/rule_trg/p_do_event_trigger_add_due_date", "notice_rule_name", "Due soon",
                "subject", "Due", "mail_to", "3", "uda_set_type", "0", "uda_field_1", inspection, "beforeorafter", "before",
                "due_days", "3", "rule_enable", "Y", "send_as_outlook", "N");
        TestWeb.Page list = browser.get("/rule_trg/p_event_trigger_config");
        assertTrue(list.body.contains("Due soon") && list.body.contains("<th>Enabled</th>") && list.body.contains("</a></td><td>Yes</td>"), list.body);
        // The greedy (?s).* keeps the last notice_keys checkbox on the page; with one rule listed,
        // that is the new rule's key.
        String key = list.body.replaceAll("(?s).*name=\"notice_keys\" value=\"(\\d+)\".*", "$1");
        // The rule is switched off first, so the edit form below is loaded and saved from its
        // disabled state.
        browser.post("/rule_trg/p_event_trigger_disable", "notice_keys", key);
        TestWeb.Page edit = browser.get("/rule_trg/p_event_trigger_edit_due_date", "rule_id", key);
        // formData posts exactly what the edit form holds, so the update receives the stored
        // values unchanged and must still report done.
        page = browser.post("/rule_trg/p_do_event_trigger_update_due_date", formData(edit.body));
        assertTrue(page.body.contains("class=\"done\""), page.body);
        TestWeb.Page detail = browser.get("/rule_trg/p_event_trigger_detail", "rule_id", key);
        // The two negative checks require that no text containing the package name or the wm.label
        // prefix reaches the detail page.
        assertTrue(detail.body.contains("Due soon") && detail.body.contains("<td>Due</td>") && detail.body.contains("Inspection")
                && detail.body.contains("<td>Owner") && detail.body.contains("p_event_trigger_edit_due_date?rule_id=" + key)
                && !detail.body.contains("com.fenmetia") && !detail.body.contains("wm.label"), detail.body);
        browser.post("/rule_trg/p_event_trigger_delete", "notice_keys", key);
        assertFalse(browser.get("/rule_trg/p_event_trigger_config").body.contains("Due soon"));

        // Field 1030 is not one made by newField; the detail page below must name it by its label,
        // Early finish.
        browser.post("/rule_trg/p_do_event_trigger_add_due_date", "notice_rule_name", "Early", "subject", "Due", "mail_to", "3",
                "uda_set_type", "0", "uda_field_1", "1030", "beforeorafter", "before", "due_days", "3", "rule_enable", "Y");
        key = browser.get("/rule_trg/p_event_trigger_config").body.replaceAll("(?s).*name=\"notice_keys\" value=\"(\\d+)\".*", "$1");
        detail = browser.get("/rule_trg/p_event_trigger_detail", "rule_id", key);
        assertTrue(detail.body.contains("Early finish"), detail.body);

        // An empty rule name, without mail_to, beforeorafter or rule_enable, must come back with
        // the required-value message.
        page = browser.post("/rule_trg/p_do_event_trigger_add_due_date", "notice_rule_name", "", "subject", "Due",
                "uda_set_type", "1", "uda_field_1", "1030", "due_days", "3");
        assertTrue(page.body.contains("A value is required."), page.body);
    }

    /**
     * A task-assigned mail rule on a user field is listed (its condition text is cut where the bundle holds
     * "being assigned or changed"), switched off, shown, saved unchanged from its edit form (made again as it was) and deleted.
     */
    @Test
    void managerKeepsTaskAssignedTrigger() throws Exception {
        Company company = TestWeb.newCompany("rule_asg");
        int project = TestWeb.newProject(company, "Gate");
        // A user-type field (type 4), which the task-assigned form must offer by name.
        String inspector = newField(company, project, "Inspector", "4");
        TestWeb browser = new TestWeb();
        browser.login(company, "admin", "12345");

        TestWeb.Page form = browser.get("/rule_asg/p_event_trigger_add_task_assigned", "pkey", String.valueOf(project));
        assertTrue(form.body.contains("<option value=\"" + inspector + "\">Inspector</option>"), form.body);
        // mail_to is sent empty and one extra address is given; uda_field names the user-type
        // field from newField.
        browser.post("/rule_asg/p_do_event_trigger_add_task_assigned", "notice_rule_name", "Inspector changed", "subject", "Yours",
                "mail_to", "", "uda_set_type", "0", "uda_field", inspector, "working_due_date", "-1",
                "extra_email_list", "gate@rules.example", "rule_enable", "Y", "send_as_outlook", "N");
        TestWeb.Page list = browser.get("/rule_asg/p_event_trigger_config");
        assertTrue(list.body.contains("Inspector changed"), list.body);
        String key = list.body.replaceAll("(?s).*name=\"notice_keys\" value=\"(\\d+)\".*", "$1");
        browser.post("/rule_asg/p_event_trigger_disable", "notice_keys", key);
        TestWeb.Page edit = browser.get("/rule_asg/p_event_trigger_edit_task_assigned", "rule_id", key);
        TestWeb.Page saved = browser.post("/rule_asg/p_do_event_trigger_update_task_assigned", formData(edit.body));
        assertTrue(saved.body.contains("class=\"done\""), saved.body);
        list = browser.get("/rule_asg/p_event_trigger_config");
        // A split length of 2 means the name occurs once on the list, so the unchanged save leaves
        // one rule rather than the old one plus a copy.
        assertEquals(2, list.body.split("Inspector changed").length, list.body);
        // The key is read again, since the saved rule may be listed under a key other than the one
        // that was edited.
        key = list.body.replaceAll("(?s).*name=\"notice_keys\" value=\"(\\d+)\".*", "$1");
        TestWeb.Page detail = browser.get("/rule_asg/p_event_trigger_detail", "rule_id", key);
        // The condition text joins the field's label with the bundle's phrase for being assigned
        // or changed.
        assertTrue(detail.body.contains("Inspector being assigned or changed") && detail.body.contains("<td>Yours</td>")
                && detail.body.contains("gate@rules.example") && detail.body.contains("p_event_trigger_edit_task_assigned?rule_id=" + key),
                detail.body);
        browser.post("/rule_asg/p_event_trigger_delete", "notice_keys", key);
        assertFalse(browser.get("/rule_asg/p_event_trigger_config").body.contains("Inspector changed"));
    }

    /** A field of the project's first task set (UdaIF.addUdaDef: 3 date, 4 user); gives its number. */
    private static String newField(Company company, int project, String name, String type) throws Exception {
        // The settings mirror the add-field form: set 0, level 0, the name and the type code.
        FormSetting<?> uda = new FormSetting<>();
        uda.put("uda_set", "0");
        uda.put("uda_level", "0");
        uda.put("uda_name", name);
        uda.put("uda_type", type);
        ProjectIF projectIF = TestContext.bean(ProjectIF.class);
        int field = TestContext.bean(UdaIF.class).addUdaDef(company, TestContext.bean(UserIF.class).getUserByUserID(company, "admin"),
                projectIF.getProject(company, project), uda);
        // The project's cached attributes are dropped after the direct service call, so later page
        // requests see the new field.
        projectIF.removeCachedProjAttribute(project);
        return String.valueOf(field);
    }

    /** What the page's form sends as it stands (its fields, checked boxes and chosen options), name and value one after the other. */
    private static String[] formData(String body) {
        List<String> fields = new ArrayList<>();
        // Only the first form on the page is used; jsoup's formData collects its submittable
        // controls with their current values, including checked boxes and selected options.
        for (Connection.KeyVal field : ((FormElement) Jsoup.parse(body).selectFirst("form")).formData()) {
            // Keys and values are flattened in pairs, the layout TestWeb.post takes.
            fields.add(field.key());
            fields.add(field.value());
        }
        return fields.toArray(new String[0]);
    }

    /** p_edit_numbering_schemes, p_do_numbering_schemes, p_enable_version_rules, p_view_version_rules. */
    @Test
    void managerSetsNumberingAndVersionRules() throws Exception {
        Company company = TestWeb.newCompany("num");
        int key = TestWeb.newProject(company, "Weir");
        TestWeb browser = new TestWeb();
        browser.login(company, "admin", "12345");

        assertTrue(browser.get("/num/p_edit_numbering_schemes", "pkey", String.valueOf(key)).body
                .contains("name=\"schemeKey1\""));
        // One scheme row and the all-documents choices are posted; the stored schemes are then
        // checked through SnGeneratorIF rather than on the page.
        browser.post("/num/p_do_numbering_schemes", "schemeKey1", "-1", "seq1", "1", "knowledgeKeyAllDoc", "0",
                "selectedSchemeKeyAllDoc", "-1");
        assertFalse(TestContext.bean(SnGeneratorIF.class).getProjSchemesByProject(company.getCompanyKey(), key).isEmpty());

        browser.get("/num/p_enable_version_rules");
        TestWeb.Page rules = browser.get("/num/p_view_version_rules");
        // The list must have the definition column and must not show the text 0,-2.
        assertTrue(rules.body.contains("<th>Version definition</th>") && !rules.body.contains("0,-2"), rules.body);
        // Only the HTTP status is checked for the edit page and the list of all version rules.
        assertEquals(200, browser.get("/num/p_edit_version_rules").status);
        assertEquals(200, browser.get("/num/p_view_all_version_rules").status);
    }

    /** The company's web services for triggers: a WSDL is required, then save, list, disable, delete. */
    @Test
    void adminKeepsWebServiceTriggers() throws Exception {
        Company company = TestWeb.newCompany("rule_ws");
        TestWeb browser = new TestWeb();
        browser.login(company, "admin", "12345");

        // A post with a service name but no WSDL file comes back with the choose-file message.
        TestWeb.Page page = browser.post("/rule_ws/p_event_trigger_system_set_Wsdl4Trigger", "service_name", "Erp");
        assertTrue(page.body.contains("Please choose a WSDL file."), page.body);
        // The mapping is saved from its location, method and namespace without any WSDL upload.
        browser.post("/rule_ws/p_event_trigger_system_set_WsTriggerMapping", "service_name", "Erp", "service_location",
                "http://erp.example.com/ws", "service_method", "notify", "service_method_namespace", "urn:erp");
        TestWeb.Page services = browser.get("/rule_ws/p_event_trigger_system_list_WsTriggers");
        assertTrue(services.body.contains("Erp") && services.body.contains("<th>URL</th>") && services.body.contains("<td>notify</td><td>No</td>"), services.body);
        // In a new company, the first service TriggerIF loads is taken to be the one just saved;
        // its key drives the view and delete steps.
        ExternalService service = TestContext.bean(TriggerIF.class).loadExternalServices(company.getCompanyKey()).get(0);
        String key = String.valueOf(service.getServiceObjKey());
        assertTrue(browser.get("/rule_ws/p_event_trigger_system_view_WsTrigger", "service_obj_key", key).body
                .contains("urn:erp"));
        // Deletion is a plain GET with the key; afterwards the list must no longer show the
        // service's name.
        browser.get("/rule_ws/p_event_trigger_system_delete_WsTrigger", "service_obj_key", key);
        assertFalse(browser.get("/rule_ws/p_event_trigger_system_list_WsTriggers").body.contains("Erp"));
    }
}
