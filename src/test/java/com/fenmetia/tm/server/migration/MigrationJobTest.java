/*
 * Runs each data migration's helper against rows written straight into the database in the old
 * form, then reads the converted values back with JdbcTemplate. Every test makes a fresh company
 * through company(), which keeps the new key at or above 100. Helpers are obtained in three ways:
 * plainly with new, through the Spring bean factory's createBean when they need injection, or by
 * reflection in invokePrivateHelper when the nested helper class is private. newIssueType and
 * newIssue build issue types and issues through MarsIF. reread and the cache-removal calls make
 * values edited by SQL visible to the services.
 */
package com.fenmetia.tm.server.migration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenmetia.tm.TestContext;
import com.fenmetia.tm.aspect.BaseClass;
import com.fenmetia.tm.TestDatabase;
import com.fenmetia.tm.TestWeb;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.MarsDaoIF;
import com.fenmetia.tm.server.CompanyIF;
import com.fenmetia.tm.server.MarsIF;
import com.fenmetia.tm.server.UserIF;
import com.fenmetia.tm.server.migration.issue_table_uda_old_to_new_json_format.UpdateIssueTableUda;
import com.fenmetia.tm.server.migration.mars_uda_def_add_showTotalOnSummary.UpdateMarsUdaDef;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The migrations, each through the helper its main runs once it has built the Spring
 * context (here TestContext's), over rows in the form the migration converts.
 */
class MigrationJobTest {
    /**
     * Plain JDBC is used both to seed rows in their pre-migration shape and to read results,
     * bypassing the services and their caches.
     */
    private final JdbcTemplate db = new JdbcTemplate(TestDatabase.dataSource());
    private final CompanyIF companyIF = TestContext.bean(CompanyIF.class);

    /** A company site whose key is at least 100: the migrations take smaller keys for admin companies. */
    private Company company(String domainID) throws Exception {
        // Raises the company key sequence so the next key is at least 101. For example, a
        // last_value of 37 becomes 100 and the new company gets 101. GREATEST keeps the sequence
        // from moving backwards if it is already past 100.
        db.queryForObject("SELECT setval('company_key_seq', GREATEST((SELECT last_value FROM company_key_seq), 100))", Long.class);
        return TestWeb.newCompany(domainID);
    }

    /**
     * Drops the cached company under its domain and company IDs, so findCompany builds it again
     * from the table and shows edits made by SQL.
     */
    private Company reread(Company c) {
        companyIF.removeCachedCompany(c.getDomainId(), c.getCompanyId());
        return companyIF.findCompany(c.getDomainId(), c.getCompanyId());
    }

    /** MigrateLegacyUserLimit: a company with only the old user limits gets them per module. */
    @Test
    void legacyUserLimitsBecomeModuleLimits() throws Exception {
        Company c = company("nucu");
        // Blanks the per-module setting, so the company holds only the old limits that the
        // migration converts.
        db.update("UPDATE company SET multi_module_setting = '' WHERE company_key = ?", c.getCompanyKey());
        // Proves the blank value is actually seen through the service before the helper runs.
        assertTrue(reread(c).getMultiModuleSetting().isEmpty());
        // run() takes no company, so the helper goes over the companies itself; the assertions
        // look only at c.
        new MigrateLegacyUserLimit.MigrateNUCUHelper().run();
        String setting = reread(c).getMultiModuleSetting();
        assertTrue(setting.startsWith("100,100,"), setting);
        // The converted setting is a comma list of 14 fields beginning with two values of 100.
        assertEquals(14, setting.split(",").length);
    }

    /** AddProcessSubstitutionIssueType and AddToDoIssueType: a company made before those types gets them. */
    @Test
    void processSubstitutionAndToDoTypesAreAdded() throws Exception {
        Company c = company("mig_types");
        MarsDaoIF marsDao = TestContext.bean(MarsDaoIF.class);
        // Deleting these rows gives the company the state of one made before the two types
        // existed, which the two finders then confirm.
        db.update("DELETE FROM issue_type WHERE company_key = ? AND (process_substitution = 'Y' OR feature_type = 'T')",
                c.getCompanyKey());
        assertFalse(marsDao.findProcessSubstitutionIssueType(c.getCompanyKey()).isPresent());
        assertFalse(marsDao.findToDoIssueType(c.getCompanyKey()).isPresent());
        new AddProcessSubstitutionIssueType.AddProcessSubstitutionIssueTypeHelper().run();
        new AddToDoIssueType.AddToDoIssueTypeHelper().run();
        assertTrue(marsDao.findProcessSubstitutionIssueType(c.getCompanyKey()).isPresent());
        assertTrue(marsDao.findToDoIssueType(c.getCompanyKey()).isPresent());
    }

    /** FixIssueTypeKey: an issue type whose key came from obj_key_seq gets a key of mars_key_seq. */
    @Test
    void issueTypeKeyFromTheObjectSequenceIsRenumbered() throws Exception {
        Company c = company("fixkey");
        // nextval uses up one mars key, so marsLast is a key already issued, and any key handed
        // out later must be larger.
        long marsLast = db.queryForObject("SELECT nextval('mars_key_seq')", Long.class);
        long wrong = marsLast + 5000;
        // The object sequence is pushed past the misplaced key, so that key looks like one drawn
        // from obj_key_seq. For example, marsLast 800 gives a wrong key of 5800 and moves
        // obj_key_seq to at least 5801.
        db.queryForObject("SELECT setval('obj_key_seq', GREATEST((SELECT last_value FROM obj_key_seq), ?))", Long.class, wrong + 1);
        db.update("INSERT INTO issue_type (company_key, issue_type_key, issue_type_name, is_archived_flag) VALUES (?, ?, 'misplaced', 'N')",
                c.getCompanyKey(), wrong);
        new FixIssueTypeKey.FixIssueTypeKeyHelper().run();
        long fixed = db.queryForObject("SELECT issue_type_key FROM issue_type WHERE company_key = ? AND issue_type_name = 'misplaced'",
                Long.class, c.getCompanyKey());
        // A key above marsLast and below the wrong one must have come from mars_key_seq after the
        // nextval, and shows the row was renumbered rather than left alone. With the numbers
        // above, 800 < fixed < 5800.
        assertTrue(fixed > marsLast && fixed < wrong, "key " + fixed);
    }

    /** UpdateMarsUdaDef: a number column of a table UDA gets showTotalOnSummary=false; other columns stay. */
    @Test
    void tableUdaNumberColumnsGetShowTotalOnSummary() throws Exception {
        Company c = company("tuda");
        // The setting holds a number column with an empty setting object and a text column with
        // none, so the test checks both the column that changes and the one that must stay as it
        // is.
        db.update("INSERT INTO mars_uda_def (company_key, parent_obj_key, uda_ref_no, uda_set, uda_type, uda_name, uda_setting) VALUES (?, 1, 0, 0, 18, 'table', ?)",
                c.getCompanyKey(), "{\"tableUda\":[{\"type\":\"number\",\"setting\":{}},{\"type\":\"text\"}]}");
        // createBean builds the helper through the context's bean factory, so its injection points
        // are filled in the way Spring would fill them for a bean.
        UpdateMarsUdaDef.UpdateMarsUdaDefHelper helper = TestContext.context().getAutowireCapableBeanFactory()
                .createBean(UpdateMarsUdaDef.UpdateMarsUdaDefHelper.class);
        helper.run();
        JSONObject setting = new JSONObject(db.queryForObject(
                "SELECT uda_setting FROM mars_uda_def WHERE company_key = ? AND uda_type = 18", String.class, c.getCompanyKey()));
        // getBoolean throws when the key is absent, so this line checks both that the flag exists
        // and that it is false.
        assertFalse(setting.getJSONArray("tableUda").getJSONObject(0).getJSONObject("setting").getBoolean("showTotalOnSummary"));
        // The text column must still have no setting object after the run.
        assertFalse(setting.getJSONArray("tableUda").getJSONObject(1).has("setting"));
    }

    /** MigrateOldDateUda: a date UDA stored as yyyy-MM-dd is rewritten as yyyyMMdd. */
    @Test
    void oldDateUdaIsRewritten() throws Exception {
        Company c = company("mig_date");
        int typeKey = newIssueType(c, "dated");
        int issueKey = newIssue(c, typeKey, "dated 1");
        // This definition is tied to the new issue type and uses ref no 1, matching the uda1
        // column written next.
        db.update("INSERT INTO mars_uda_def (company_key, parent_obj_key, uda_ref_no, uda_set, uda_type, uda_name) VALUES (?, ?, 1, 1, 3, 'due')",
                c.getCompanyKey(), typeKey);
        db.update("UPDATE issue SET uda1 = '2024-01-31' WHERE issue_obj_key = ?", issueKey);
        // The UDA definition was inserted by SQL, so the cached mars module for the company is
        // dropped so that the helper sees it.
        marsIF.removeCachedMarsModule(c.getCompanyKey());
        TestContext.context().getAutowireCapableBeanFactory().createBean(MigrateOldDateUda.MigrateHelper.class).run();
        // The dashes are removed and the digits stay in order: 2024-01-31 becomes 20240131.
        assertEquals("20240131", db.queryForObject("SELECT uda1 FROM issue WHERE issue_obj_key = ?", String.class, issueKey));
    }

    /** MigrateNonProjectIssue: the issues outside projects move, per issue type, into a new worksheet of the type's name. */
    @Test
    void nonProjectIssuesMoveIntoAWorksheet() throws Exception {
        Company c = company("nonproj");
        int typeKey = newIssueType(c, "loose");
        int issueKey = newIssue(c, typeKey, "loose 1");
        int adminKey = TestContext.bean(UserIF.class).getUserByUserID(c, "admin").getUserKey();
        // Gives the issue an owner and a manager, both the company admin.
        db.update("UPDATE issue SET owner = ?, manager = ? WHERE issue_obj_key = ?", adminKey, adminKey, issueKey);
        // PRODUCTION_MODE is static and shared by every test. Its value is saved and then restored
        // in the finally block, so a failing migrate cannot leave it changed for the tests that
        // run later.
        boolean mode = BaseClass.PRODUCTION_MODE;
        BaseClass.PRODUCTION_MODE = true; // as main sets it: the members' users are then filled in
        try {
            new MigrateNonProjectIssue.MigrationHelper().migrate(c);
        } finally {
            BaseClass.PRODUCTION_MODE = mode;
        }
        // After the move, the issue's root key points at the new worksheet, whose name must equal
        // the issue type's name.
        int root = db.queryForObject("SELECT root_obj_key FROM issue WHERE issue_obj_key = ?", Integer.class, issueKey);
        assertTrue(root > 0);
        assertEquals("loose", db.queryForObject("SELECT wsa_name FROM worksheet_app WHERE company_key = ? AND wsa_obj_key = ?",
                String.class, c.getCompanyKey(), root));
    }

    /** UpdateIssueTableUda: a table UDA value in the old form (an array of rows) becomes {"rows": [...], "total": {...}}. */
    @Test
    void tableUdaValuesGetTheObjectForm() throws Exception {
        Company c = company("tvalue");
        int typeKey = newIssueType(c, "tabled");
        int issueKey = newIssue(c, typeKey, "tabled 1");
        // The definition uses ref no 3, matching the uda3 column set below, and its setting lists
        // one text column and one number column.
        db.update("INSERT INTO mars_uda_def (company_key, parent_obj_key, uda_ref_no, uda_set, uda_type, uda_name, uda_setting) VALUES (?, ?, 3, 1, 18, 'items', ?)",
                c.getCompanyKey(), typeKey, "{\"tableUda\":[{\"type\":\"text\"},{\"type\":\"number\"}]}");
        // The old form is a bare array of rows. Here there are two rows, each with an item and an
        // amount.
        db.update("UPDATE issue SET uda3 = ? WHERE issue_obj_key = ?", "[{\"item\":\"x\",\"amount\":\"10\"},{\"item\":\"y\",\"amount\":\"5\"}]", issueKey);
        TestContext.context().getAutowireCapableBeanFactory()
                .createBean(UpdateIssueTableUda.UpdateIssueTableUdaHelper.class).run();
        JSONObject value = new JSONObject(db.queryForObject("SELECT uda3 FROM issue WHERE issue_obj_key = ?", String.class, issueKey));
        // The converted value keeps both rows in their order under "rows" and adds a "total" entry
        // beside them.
        assertEquals(2, value.getJSONArray("rows").length());
        assertEquals("x", value.getJSONArray("rows").getJSONObject(0).getString("item"));
        assertTrue(value.has("total"));
    }

    /** MigrateDailyReportContractVersion: each version of a project's contract items gets its version row. */
    @Test
    void contractVersionsGetTheirRows() throws Exception {
        Company c = company("mig_contract");
        int adminKey = TestContext.bean(UserIF.class).getUserByUserID(c, "admin").getUserKey();
        // The project is written directly with a key offset from the company key; for example,
        // company 101 gives 9_140_101.
        int projKey = 9_140_000 + c.getCompanyKey();
        db.update("INSERT INTO project (company_key, proj_obj_key, proj_id, proj_name, proj_owner_key) VALUES (?, ?, 'ROAD', 'road', ?)",
                c.getCompanyKey(), projKey, adminKey);
        // One contract item is stored at version 2, so the migration should produce exactly one
        // version row for version 2.
        db.update("INSERT INTO daily_report_contract (company_key, proj_obj_key, id, version, item, seq_no) VALUES (?, ?, 1, 2, 'paving', 1)",
                c.getCompanyKey(), projKey);
        new MigrateDailyReportContractVersion.MigrateVersionHelper().run();
        assertEquals(1, (int) db.queryForObject("SELECT count(*) FROM daily_report_contract_version WHERE company_key = ? AND proj_obj_key = ? AND version = 2",
                Integer.class, c.getCompanyKey(), projKey));
    }

    /** MigrateProjectPhotoToDoc: a project's photo becomes a document of the project (its helper class is private to the program). */
    @Test
    void projectPhotoBecomesADocument() throws Exception {
        Company c = company("mig_photo");
        int adminKey = TestContext.bean(UserIF.class).getUserByUserID(c, "admin").getUserKey();
        // The photo key is the project key plus one, and the photo row names the project as both
        // its root and its parent.
        int projKey = 9_150_000 + c.getCompanyKey();
        int photoKey = projKey + 1;
        db.update("INSERT INTO project (company_key, proj_obj_key, proj_id, proj_name, proj_owner_key) VALUES (?, ?, 'SITE', 'site', ?)",
                c.getCompanyKey(), projKey, adminKey);
        db.update("INSERT INTO tm_photo (company_key, photo_obj_key, root_obj_key, parent_obj_key, folder_obj_key, photo_name, file_name, file_type, photo_type, seq_no, created_by, photo_size, is_photo_deleted, photo_note, photo_date, photo_location) VALUES (?, ?, ?, ?, 0, 'gate', 'gate.jpg', 'JPG', 0, 1, ?, 10, 'N', '', '20240131', '')",
                c.getCompanyKey(), photoKey, projKey, projKey, adminKey);
        invokePrivateHelper(MigrateProjectPhotoToDoc.class, c);
        // The document is looked up under the photo's own key, and its summary must carry the
        // photo name.
        assertEquals("gate", db.queryForObject("SELECT doc_summary FROM tm_doc WHERE company_key = ? AND doc_obj_key = ?",
                String.class, c.getCompanyKey(), photoKey));
    }

    /**
     * MigrateDocDeliveryRecipients: an outbound delivery that names its recipients in its to/cc
     * lists gets one recipient row each (duplicates dropped) and is put in state 2.
     */
    @Test
    void deliveryRecipientsGetTheirRows() throws Exception {
        Company c = company("recip");
        int deliveryKey = 9_160_000 + c.getCompanyKey();
        // The to list repeats Alpha and the cc list holds Gamma. The postcodes and addresses are
        // comma lists that pair by position with the to names.
        db.update("INSERT INTO doc_delivery (company_key, proj_obj_key, doc_delivery_key, delivery_type, state, issued_to_names, issued_cc_names, recipient_postcode, recipient_address) VALUES (?, 0, ?, 'O', '3', 'Alpha,Beta,Alpha', 'Gamma', '100,200', 'Road 1,Road 2')",
                c.getCompanyKey(), deliveryKey);
        invokePrivateHelper(MigrateDocDeliveryRecipients.class, c);
        assertEquals("2", db.queryForObject("SELECT state FROM doc_delivery WHERE doc_delivery_key = ?", String.class, deliveryKey));
        // Tracing the row: Alpha takes the first postcode, 100, and its duplicate is dropped; Beta
        // takes 200; Gamma is flagged as a cc with an empty postcode. The result is ordered by
        // name, and the state moves from 3 to 2.
        assertEquals(List.of("Alpha|N|100", "Beta|N|200", "Gamma|Y|"), db.queryForList(
                "SELECT recipient_name || '|' || is_cc || '|' || recipient_postcode FROM doc_delivery_recipient WHERE doc_delivery_key = ? ORDER BY recipient_name",
                String.class, deliveryKey));
    }

    /** The migrate(Company) of a migration whose helper class is private to the program, as its main's run calls it per company. */
    private static void invokePrivateHelper(Class<?> migration, Company c) throws Exception {
        // The helper is the nested class named MigrationHelper, and its no-argument constructor is
        // private, so access is opened before newInstance.
        java.lang.reflect.Constructor<?> helper = Class.forName(migration.getName() + "$MigrationHelper").getDeclaredConstructor();
        helper.setAccessible(true);
        Object h = helper.newInstance();
        // getMethod finds migrate only if it is public, but the nested class itself is private.
        // Invoking it from outside therefore needs setAccessible as well.
        java.lang.reflect.Method migrate = h.getClass().getMethod("migrate", Company.class);
        migrate.setAccessible(true);
        migrate.invoke(h, c);
    }

    /**
     * Declared after the tests, but like the other fields it is set when the test instance is
     * built, so it is ready before any test or helper uses it.
     */
    private final MarsIF marsIF = TestContext.bean(MarsIF.class);

    /** A state-mode issue type with one open state, as IssueTypeWIF makes it. */
    private int newIssueType(Company c, String name) throws Exception {
        // The form gives the type a name, a detail and processing mode S for both modes, turns
        // timesheet recording off and leaves the coding number empty.
        FormSetting<?> fs = new FormSetting<>();
        fs.put("typeName", name);
        fs.put("typeDetail", "detail");
        fs.put("processing_mode", "S");
        fs.put("action_processing_mode", "S");
        fs.put("issueTypeRecordTimeSheetRadio", "N");
        fs.put("issueTypeCodingNo", "");
        // The type is made with one priority, one open state that is neither finished nor
        // terminated, and an empty third list.
        marsIF.createCompleteIssueType(c, fs, List.of(Map.of("priorityName", "High", "priorityDescription", "h", "isArchivedFlag", "N")),
                List.of(Map.of("stateName", "Open", "description", "o", "isFinishStateFlag", "N", "isTerminateStateFlag", "N")),
                List.of());
        // The key is looked up again by name, because the create call's return value is not used.
        return marsIF.getIssueTypeKeyByIssueName(c.getCompanyKey(), name);
    }

    /** An issue outside projects, through the batch path of the issue screens. */
    private int newIssue(Company c, int typeKey, String summary) throws Exception {
        User admin = TestContext.bean(UserIF.class).getUserByUserID(c, "admin");
        // The batch form suffixes each field with the row index, here row 0. issueObjKey 0 stands
        // for an issue not yet stored.
        FormSetting fs = new FormSetting();
        fs.put("issueObjKey", "0");
        fs.put("summary_0", summary);
        fs.put("description_0", "desc");
        fs.put("issue_type_key_0", String.valueOf(typeKey));
        // The issue starts in the first state that the type lists.
        fs.put("issue_state_key_0", String.valueOf(marsIF.getIssueStates(typeKey).get(0).getStateKey()));
        fs.put("mode_0", "1");
        // The single form is split into one form per row, and the batch create returns the created
        // keys, from which the first is taken.
        List<FormSetting> all = marsIF.separateBatchUpdateMarsIssueFormSetting(c, admin, fs, null, true, false, false);
        return marsIF.batchCreateMarsIssue(c, admin, null, all, 0, 0).iterator().next();
    }
}
