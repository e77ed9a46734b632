/*
 * Tests for the material and material-category pages, which are driven over HTTP through TestWeb
 * while logged in as a company administrator. Each test makes its own company under a distinct
 * domain ID, calls pages under that prefix and checks HTML bodies, JSON answers and Excel
 * downloads and uploads. Some results are checked against the MaterialIF bean from TestContext,
 * read for the company held in the shared static field. Every test therefore calls browser()
 * before categoryKey or any MaterialIF lookup.
 */
package com.fenmetia.tm.servlet.asp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import com.fenmetia.tm.TestContext;
import com.fenmetia.tm.TestWeb;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.MaterialCategory;
import com.fenmetia.tm.server.MaterialIF;

/** Materials and material categories through TMServlet as a logged-in administrator. */
class MaterialWebTest {

	/**
	 * Set again by each browser() call, so categoryKey and the MaterialIF lookups always read the
	 * company of the most recent login.
	 */
	private static Company company;

	/**
	 * Creates a new company for domainID and logs in as its "admin" user; the tests then use
	 * domainID as the first path segment of every URL, as in "/mmcat/...".
	 */
	private static TestWeb browser(String domainID) throws Exception {
		company = TestWeb.newCompany(domainID);
		TestWeb browser = new TestWeb();
		browser.login(company, "admin", "12345");
		return browser;
	}

	/**
	 * Finds a category key by name through the service layer rather than a page: it scans all
	 * categories of the company's material tree root and returns the first match, or -1 when none
	 * matches. This is why "categoryKey(name) > 0" serves as an existence check.
	 */
	private static int categoryKey(String name) throws Exception {
		for (Object o : TestContext.bean(MaterialIF.class).getMaterialTreeRoot(company.getCompanyKey()).getAllCategories()) {
			MaterialCategory c = (MaterialCategory) o;
			if (name.equals(c.getName())) {
				return c.getCategoryKey();
			}
		}
		return -1;
	}

	/** A category made through mm_do_create_category is listed and renamed; an empty name gets the code's message. */
	@Test
	void categoryIsCreatedAndUpdated() throws Exception {
		TestWeb browser = browser("mmcat");
		// Key "0" stands for the root, so the create form is opened and posted against the root.
		assertTrue(browser.get("/mmcat/mm_create_category", "categoryKey", "0").body.contains("action=\"mm_do_create_category\""));
		browser.post("/mmcat/mm_do_create_category", "categoryKey", "0", "category_id", "ST", "category_name", "Steel",
				"category_note", "");
		TestWeb.Page list = browser.get("/mmcat/mm_view_categories", "categoryKey", "0");
		assertTrue(list.body.contains("Steel"), list.body);
		// The key comes from the service lookup and is sent as a string to the update form, which
		// must show the stored ID "ST".
		String key = "" + categoryKey("Steel");
		TestWeb.Page form = browser.get("/mmcat/mm_update_category", "categoryKey", key);
		assertTrue(form.body.contains("value=\"ST\""), form.body);
		browser.post("/mmcat/mm_do_update_category", "categoryKey", key, "category_id", "ST", "category_name", "Steel bars",
				"category_note", "");
		assertTrue(browser.get("/mmcat/mm_view_categories", "categoryKey", "0").body.contains("Steel bars"));

		// An empty category_name (with no category_note) must bring the create form back with a
		// validation message rather than a saved category.
		TestWeb.Page empty = browser.post("/mmcat/mm_do_create_category", "categoryKey", "0", "category_id", "X1",
				"category_name", "");
		assertTrue(empty.body.contains("class=\"validation\"") && empty.body.contains("action=\"mm_do_create_category\""), empty.body);
	}

	/** A material saved through mm_save_material is read back by mm_load_material; an attribute is added and listed. */
	@Test
	void materialIsSavedAndLoaded() throws Exception {
		TestWeb browser = browser("mat_mm");
		browser.post("/mat_mm/mm_do_create_category", "categoryKey", "0", "category_id", "CE", "category_name", "Cement");
		String cat = "" + categoryKey("Cement");
		// the category is a choice by name, filled from mm_load_categories (the root's categories under "0"), its name sent with its key
		TestWeb.Page main = browser.get("/mat_mm/material_main");
		assertTrue(main.body.contains("action=\"mm_save_material\"") && main.body.contains("<select name=\"category_key\">")
				&& main.body.contains("fetch(\"mm_load_categories\")") && !main.body.contains("<input name=\"category_key\""), main.body);
		// its script posts the form (JSON answer) and opens the saved material
		assertTrue(main.body.contains("form.onsubmit = function () { fetch(form.action") && main.body.contains("location = \"material_main?material_key=\" + (key || j.materialKey)"), main.body);
		// mm_load_categories answers with categories grouped by parent key; the new category is
		// expected as the last entry under the root "0", with its name and the same key the
		// service reports.
		JSONArray top = new JSONObject(browser.get("/mat_mm/mm_load_categories").body).getJSONArray("0");
		assertEquals("Cement", top.getJSONObject(top.length() - 1).getString("name"));
		assertEquals(cat, "" + top.getJSONObject(top.length() - 1).getInt("key"));
		// Starts from the save form's own fields as TestWeb.formFields collects them, with
		// category_name given as Cement, then appends the test's name/value pairs.
		List<String> material = new ArrayList<>(List.of(TestWeb.formFields(main.body, "mm_save_material", "category_name", "Cement")));
		material.addAll(List.of("category_key", cat, "material_name", "Portland 42.5", "unit", "t"));
		TestWeb.Page saved = browser.post("/mat_mm/mm_save_material", material.toArray(new String[0]));
		// The save answer is JSON, and its materialKey is the ID used by every later load, search
		// and BOM call.
		int materialKey = new JSONObject(saved.body).getInt("materialKey");
		TestWeb.Page loaded = browser.get("/mat_mm/mm_load_material", "material_key", "" + materialKey);
		assertTrue(loaded.body.contains("Portland 42.5"), loaded.body);
		// The search page sends the search and fetches its result (both JSON) under the fields' titles; the search finds the material
		TestWeb.Page search = browser.get("/mat_mm/mm_search_material");
		assertTrue(search.body.contains("fetch(\"mm_do_search_material\"") && search.body.contains("fetch(\"mm_get_material_search_result")
				&& search.body.contains("\"title\":\"Material ID\""), search.body);
		List<String> fields = new ArrayList<>(List.of(TestWeb.formFields(search.body, "mm_do_search_material", "", "")));
		fields.addAll(List.of("keyword", "Portland"));
		TestWeb.Page found = browser.post("/mat_mm/mm_do_search_material", fields.toArray(new String[0]));
		// Only one material exists yet, so the keyword "Portland" must give exactly one hit.
		assertEquals(1, new JSONObject(found.body).getInt("totalSize"), found.body);
		// No keyword is sent here; the result is that of the search posted just before, so these
		// two calls must stay in this order.
		TestWeb.Page result = browser.get("/mat_mm/mm_get_material_search_result", "single_page", "true");
		assertEquals("Portland 42.5", new JSONObject(result.body).getJSONArray("result").getJSONObject(0).getString("materialName"), result.body);
		// each result row opens its material, whose page loads it, offers the sub-materials of the last search that do not hold it,
		// adds one to its bill of materials as a row of the form that saves the material, shows and downloads that bill
		assertTrue(search.body.contains("view.href = \"material_main?material_key=\" + m.materialKey"), search.body);
		// A second material, Clinker, is created and then searched for, so that the next result
		// call offers it as the sub-material candidate.
		int clinker = new JSONObject(browser.post("/mat_mm/mm_save_material", "category_key", cat, "category_name", "Cement", "material_name", "Clinker",
				"unit", "t").body).getInt("materialKey");
		browser.post("/mat_mm/mm_do_search_material", ArrayUtils.addAll(TestWeb.formFields(search.body, "mm_do_search_material", "", ""), "keyword", "Clinker"));
		TestWeb.Page view = browser.get("/mat_mm/material_main", "material_key", "" + materialKey);
		assertTrue(view.body.contains("<input type=\"hidden\" name=\"do_edit\" value=\"true\">") && view.body.contains("fetch(\"mm_load_material?material_key=\" + key)")
				&& view.body.contains("fetch(\"mm_find_parent_material_keys?material_key=\" + key)") && view.body.contains("fetch(\"mm_get_material_search_result?single_page=true\")")
				&& view.body.contains("\"material_edit_generate_attr_async?material_key=\"") && view.body.contains("\"mm_export_bom_structure?instance_key=\""), view.body);
		JSONObject portland = new JSONObject(browser.get("/mat_mm/mm_load_material", "material_key", "" + materialKey).body);
		// Before any BOM link exists, a material's parent keys hold only its own key.
		assertEquals("" + materialKey, new JSONObject(browser.get("/mat_mm/mm_find_parent_material_keys", "material_key", "" + materialKey).body)
				.getString("parent_material_keys"));
		JSONObject candidate = new JSONObject(browser.get("/mat_mm/mm_get_material_search_result", "single_page", "true").body).getJSONArray("result").getJSONObject(0);
		assertEquals("Clinker", candidate.getString("materialName"));
		// The sub-item is identified by its instanceKey, not its materialKey, both in
		// instance_keys and in the row field names below.
		String sub = "" + candidate.getInt("instanceKey");
		JSONObject items = new JSONObject(browser.post("/mat_mm/mm_load_bom_items",
				ArrayUtils.addAll(TestWeb.formFields(view.body, "mm_load_bom_items", "", ""), "instance_keys", sub)).body);
		assertEquals("Clinker", items.getJSONArray("subitems").getJSONObject(0).getString("subitemName"), items.toString());
		List<String> edit = new ArrayList<>(List.of(TestWeb.formFields(view.body, "mm_save_material", "category_name", "Cement")));
		// row_indexes lists the sub's instance key, and the quantity_, desc_ and note_ fields
		// carry that key as a suffix. For example, with instance key 17 the quantity goes in
		// "quantity_17" = "2", which the BOM structure later shows as "2.00".
		edit.addAll(List.of("category_key", cat, "material_name", "Portland 42.5", "material_no", "", "revision", "", "unit", "t", "note", "",
				"row_indexes", sub, "quantity_" + sub, "2", "desc_" + sub, "", "note_" + sub, ""));
		TestWeb.Page updated = browser.post("/mat_mm/mm_save_material", edit.toArray(new String[0]));
		assertEquals("Y", new JSONObject(updated.body).getString("isOK"), updated.body);
		// The BOM is loaded by Portland's instanceKey, taken from mm_load_material; the test
		// expects the added sub-item at position 1 of bomStructure.
		JSONObject bom = new JSONObject(browser.post("/mat_mm/mm_load_bom_structure",
				ArrayUtils.addAll(TestWeb.formFields(view.body, "mm_load_bom_structure", "", ""), "instance_key", "" + portland.getInt("instanceKey"))).body);
		assertEquals("Clinker 2.00", bom.getJSONArray("bomStructure").getJSONObject(1).getString("subitemName") + " "
				+ bom.getJSONArray("bomStructure").getJSONObject(1).getString("quantity"), bom.toString());
		// Once the link is saved, Clinker's parent keys list Portland and then Clinker itself,
		// e.g. "5,6" for material keys 5 and 6.
		assertEquals(materialKey + "," + clinker, new JSONObject(browser.get("/mat_mm/mm_find_parent_material_keys", "material_key", "" + clinker).body)
				.getString("parent_material_keys"));
		TestWeb.Page sheet = browser.get("/mat_mm/mm_export_bom_structure", "instance_key", "" + portland.getInt("instanceKey"));
		// Only the status, the Excel content type prefix and a non-empty body are checked, not the
		// sheet's contents.
		assertTrue(sheet.status == 200 && sheet.contentType.startsWith("application/vnd.ms-excel") && sheet.bytes.length > 0, sheet.contentType);
		// A save with no category fields must answer isOK "N" and name category_name in its
		// message.
		TestWeb.Page noCategory = browser.post("/mat_mm/mm_save_material", "material_name", "Nothing");
		assertTrue(noCategory.body.contains("\"isOK\":\"N\"") && noCategory.body.contains("category_name"), noCategory.body);

		// Defines a data attribute "Grade" with uda_type "1"; the attribute table for Portland
		// must then offer an input for it whose name begins with "uda".
		browser.post("/mat_mm/mm_edit_data_attribute", "uda_type", "1", "uda_name", "Grade");
		assertTrue(browser.get("/mat_mm/mm_view_data_attribute").body.contains("Grade"));
		TestWeb.Page udas = browser.get("/mat_mm/material_edit_generate_attr_async", "material_key", "" + materialKey);
		assertTrue(udas.body.contains("<table class=\"material_udas\">") && udas.body.contains("<td>Grade</td><td><input name=\"uda"), udas.body);
	}

	/** The category management template is downloaded, filled and uploaded; a row without a name is refused. */
	@Test
	void categoriesAreManagedFromExcel() throws Exception {
		TestWeb browser = browser("mmb");
		TestWeb.Page page = browser.get("/mmb/mm_batch_manage_categories", "categoryKey", "0");
		assertTrue(page.body.contains("action=\"mm_batch_do_manage_categories\""), page.body);
		// The template is chosen by ref, the name of the batch page it belongs to.
		TestWeb.Page template = browser.get("/mmb/mm_download_batch_template", "ref", "mm_batch_manage_categories");
		assertEquals(200, template.status);
		// The filled file adds one root-level row named Timber; the category must then exist.
		browser.upload("/mmb/mm_batch_do_manage_categories", "file", "m.xls", filled(template.bytes, "Timber"), "categoryKey", "0");
		assertTrue(categoryKey("Timber") > 0);
		// With an empty name, filled() writes the ID "T0" and no name, and the upload must be
		// refused with a validation message.
		TestWeb.Page wrong = browser.upload("/mmb/mm_batch_do_manage_categories", "file", "m.xls", filled(template.bytes, ""),
				"categoryKey", "0");
		assertTrue(wrong.body.contains("class=\"validation\""), wrong.body);
		assertTrue(browser.get("/mmb/mm_batch_create_and_update_material").body.contains("action=\"mm_batch_do_create_material\""));
	}

	/** An existing category's row names as its parent a new category that the file lists above it; the file is taken. */
	@Test
	void existingCategoryUnderNewOneFromExcel() throws Exception {
		TestWeb browser = browser("mmn");
		browser.post("/mmn/mm_do_create_category", "categoryKey", "0", "category_id", "ST", "category_name", "Steel");
		byte[] template = browser.get("/mmn/mm_download_batch_template", "ref", "mm_batch_manage_categories").bytes;
		try (Workbook wb = WorkbookFactory.create(new ByteArrayInputStream(template))) {
			// Each row holds parent ID, category ID and name: Metal (MT) goes under the root "0",
			// and the existing Steel (ST) is moved under MT, which the same file creates one row
			// above.
			String[][] rows = {{"0", "MT", "Metal"}, {"MT", "ST", "Steel"}};
			for (int r = 0; r < rows.length; r++) {
				// Rows are written from index 8 in columns 1 to 3, the same layout that filled()
				// uses.
				Row row = wb.getSheetAt(0).createRow(8 + r);
				for (int c = 0; c < 3; c++) {
					row.createCell(c + 1).setCellValue(rows[r][c]);
				}
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			wb.write(out);
			TestWeb.Page done = browser.upload("/mmn/mm_batch_do_manage_categories", "file", "m.xls", out.toByteArray(), "categoryKey", "0");
			// The file is accepted only if both the success message appears and Metal now exists.
			assertTrue(done.body.contains("The material categories have been updated.") && categoryKey("Metal") > 0, done.body);
		}
	}

	/** Rules: a category that holds a material is kept when deleted; a material is published with a revision. */
	@Test
	void usedCategoryIsKeptAndMaterialIsPublished() throws Exception {
		TestWeb browser = browser("mmr");
		browser.post("/mmr/mm_do_create_category", "categoryKey", "0", "category_id", "GL", "category_name", "Glass");
		String cat = "" + categoryKey("Glass");
		String saved = browser.post("/mmr/mm_save_material", "category_key", cat, "category_name", "Glass", "material_name", "Float glass")
				.body;
		String materialKey = "" + new JSONObject(saved).getInt("materialKey");
		// Glass already holds Float glass, so deleting it must give a validation message and leave
		// the category in place.
		TestWeb.Page kept = browser.post("/mmr/mm_do_delete_categories", "categoryKey", "0", "selected_categories", cat);
		assertTrue(kept.body.contains("class=\"validation\"") && categoryKey("Glass") > 0, kept.body);

		// the material's page publishes it with a revision, disables it, and deletes another
		TestWeb.Page page = browser.get("/mmr/material_main", "material_key", materialKey);
		assertTrue(page.body.contains("action=\"mm_do_publish_material\"") && page.body.contains("formaction=\"mm_do_disable_material\" value=\"Disable\"")
				&& page.body.contains("formaction=\"mm_do_delete_material\" value=\"Delete\""), page.body);
		// Publishing posts the page's publish-form fields plus revision "A"; the service check
		// below confirms that the current instance is published.
		String published = browser.post("/mmr/mm_do_publish_material",
				ArrayUtils.addAll(TestWeb.formFields(page.body, "mm_do_publish_material", "", ""), "revision", "A", "desc", "First")).body;
		assertTrue(published.contains("\"isOK\":\"Y\""), published);
		MaterialIF materialIF = TestContext.bean(MaterialIF.class);
		assertTrue(materialIF.getMaterial(company.getCompanyKey(), Integer.parseInt(materialKey)).getCurrentInstance().isPublished());
		// Disable and delete send the same publish-form fields to other actions, matching the
		// page's formaction buttons, with an empty revision.
		String disabled = browser.post("/mmr/mm_do_disable_material",
				ArrayUtils.addAll(TestWeb.formFields(page.body, "mm_do_publish_material", "", ""), "revision", "", "desc", "Replaced")).body;
		assertTrue(disabled.contains("\"isOK\":\"Y\""), disabled);
		assertTrue(materialIF.getMaterial(company.getCompanyKey(), Integer.parseInt(materialKey)).getCurrentInstance().isDisabled());
		String wired = "" + new JSONObject(browser.post("/mmr/mm_save_material", "category_key", cat, "category_name", "Glass", "material_name", "Wired glass")
				.body).getInt("materialKey");
		page = browser.get("/mmr/material_main", "material_key", wired);
		String deleted = browser.post("/mmr/mm_do_delete_material",
				ArrayUtils.addAll(TestWeb.formFields(page.body, "mm_do_publish_material", "", ""), "revision", "", "desc", "")).body;
		assertTrue(deleted.contains("\"isOK\":\"Y\""), deleted);
		// Deletion is accepted whether the material is gone entirely or only has no current
		// instance.
		assertTrue(materialIF.getMaterial(company.getCompanyKey(), Integer.parseInt(wired)) == null
				|| materialIF.getMaterial(company.getCompanyKey(), Integer.parseInt(wired)).getCurrentInstance() == null);
	}

	/**
	 * Returns a copy of the template with one data row at index 8: parent "0" in column 1, an ID
	 * of "T" plus the name's length in column 2, and the name in column 3. For example "Timber"
	 * gives "T6" and "" gives "T0". The template bytes passed in are only read.
	 */
	private static byte[] filled(byte[] template, String name) throws Exception {
		try (Workbook wb = WorkbookFactory.create(new ByteArrayInputStream(template))) {
			Row row = wb.getSheetAt(0).createRow(8);
			row.createCell(1).setCellValue("0");
			row.createCell(2).setCellValue("T" + name.length());
			row.createCell(3).setCellValue(name);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			wb.write(out);
			return out.toByteArray();
		}
	}
}
