/*
 * Tests drive the equipment breakdown pages over HTTP as the company administrator and check the
 * returned HTML for forms, names and validation messages. Each test first calls browser, which
 * creates a fresh company under its own domain and stores it in the shared static field.
 * categoryKey then reads that company's category tree straight from the server bean to find the
 * keys that later requests need. The batch test edits the downloaded template with POI in filled
 * before uploading it.
 */
package com.fenmetia.tm.servlet.asp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Workbook;
import org.junit.jupiter.api.Test;

import com.fenmetia.tm.TestContext;
import com.fenmetia.tm.TestWeb;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.EquipmentCategory;
import com.fenmetia.tm.server.EquipmentIF;

/** The equipment breakdown (EMBS) through TMServlet as a logged-in administrator. */
class EquipmentWebTest {

	/**
	 * Holds the company of the most recent browser call, so categoryKey must run after browser
	 * within the same test.
	 */
	private static Company company;

	/**
	 * Each call makes a new company and overwrites the static field, so a test only sees the
	 * categories of its own domain.
	 */
	private static TestWeb browser(String domainID) throws Exception {
		company = TestWeb.newCompany(domainID);
		TestWeb browser = new TestWeb();
		browser.login(company, "admin", "12345");
		return browser;
	}

	/**
	 * Scans every category of the company's tree and returns the key of the first whose name
	 * matches exactly.
	 */
	private static int categoryKey(String name) throws Exception {
		for (Object o : TestContext.bean(EquipmentIF.class).loadEquipmentTreeRoot(company.getCompanyKey()).getAllEquipmentCategories()) {
			EquipmentCategory c = (EquipmentCategory) o;
			if (name.equals(c.getName())) {
				return c.getKey();
			}
		}
		// A missing name yields -1, which is why the tests check for a key above 0.
		return -1;
	}

	/** A category and an equipment in it are added through the forms and shown; an empty name gets the code's message. */
	@Test
	void categoryAndEquipmentAreAddedAndShown() throws Exception {
		TestWeb browser = browser("eqp_embs");
		// A focusKey of 0 asks for the add form at the top level.
		assertTrue(browser.get("/eqp_embs/rm_embs_add_categories", "focusKey", "0").body.contains("action=\"rm_embs_do_add_categories\""));
		browser.post("/eqp_embs/rm_embs_do_add_categories", "categoryKey", "0", "row_index", "0", "category_name_0", "Cranes",
				"category_code_0", "CR");
		assertTrue(browser.get("/eqp_embs/rm_embs_show_category", "focusKey", "0").body.contains("Cranes"));
		// The key comes from the server tree, not from the page, and is turned into text for the
		// request parameters.
		String cat = "" + categoryKey("Cranes");

		TestWeb.Page form = browser.get("/eqp_embs/rm_embs_add_equipments", "focusKey", cat, "addMore", "Y");
		assertTrue(form.body.contains("name=\"equipment_name_0\""), form.body);
		browser.post("/eqp_embs/rm_embs_do_add_equipments", "categoryKey", cat, "row_indexes", "0", "equipment_name_0", "Tower crane",
				"equipment_id_0", "TC-1", "equipment_owner_hidden_0", "0", "equipment_unit_0", "h", "equipment_cost_per_hour_0", "10",
				"equipment_purchase_price_0", "100", "equipment_purchase_at_0", "", "equipment_memo_0", "", "equipment_archive_0", "N");
		TestWeb.Page shown = browser.get("/eqp_embs/rm_embs_show_category", "focusKey", cat);
		assertTrue(shown.body.contains("Tower crane") && shown.body.contains("TC-1"), shown.body);
		assertTrue(browser.get("/eqp_embs/rm_embs_show_search_result", "query", "TC").body.contains("Tower crane"));

		// "add more" gives a second row; the page sends both row indexes back in one field
		TestWeb.Page more = browser.post("/eqp_embs/rm_embs_add_equipments", "focusKey", cat, "row_indexes", "0", "addMore", "+");
		assertTrue(more.body.contains("name=\"equipment_name_1\"") && more.body.contains("value=\"0,1\""), more.body);
		// The row_indexes value "0,1" names both rows, so both sets of row fields are saved in one
		// post.
		browser.post("/eqp_embs/rm_embs_do_add_equipments", "categoryKey", cat, "row_indexes", "0,1", "equipment_name_0", "Mobile crane",
				"equipment_id_0", "MC-1", "equipment_owner_hidden_0", "0", "equipment_archive_0", "N", "equipment_name_1", "Hoist",
				"equipment_id_1", "HO-1", "equipment_owner_hidden_1", "0", "equipment_archive_1", "N");
		TestWeb.Page both = browser.get("/eqp_embs/rm_embs_show_category", "focusKey", cat);
		assertTrue(both.body.contains("Mobile crane") && both.body.contains("Hoist"), both.body);

		// An empty category name must bring back the same form with a validation block rather than
		// saving.
		TestWeb.Page empty = browser.post("/eqp_embs/rm_embs_do_add_categories", "categoryKey", "0", "row_index", "0",
				"category_name_0", "", "category_code_0", "X");
		assertTrue(empty.body.contains("class=\"validation\"") && empty.body.contains("action=\"rm_embs_do_add_categories\""), empty.body);
	}

	/** The batch template is downloaded, filled with a category and uploaded; a row without a name is refused. */
	@Test
	void categoriesAreCreatedFromTheBatchTemplate() throws Exception {
		TestWeb browser = browser("embsb");
		TestWeb.Page page = browser.get("/embsb/rm_embs_batch_create_categories", "categoryKey", "0");
		assertTrue(page.body.contains("action=\"rm_embs_batch_do_create_categories\""), page.body);
		// The ref parameter names the page whose template is wanted; only the status is checked
		// before the bytes are reused.
		TestWeb.Page template = browser.get("/embsb/rm_embs_download_batch_template", "ref", "rm_embs_batch_create_categories");
		assertEquals(200, template.status);

		browser.upload("/embsb/rm_embs_batch_do_create_categories", "file", "c.xls", filled(template.bytes, "Trucks"),
				"categoryKey", "0");
		assertTrue(categoryKey("Trucks") > 0);
		// The same template with an empty name must be refused with a message.
		TestWeb.Page wrong = browser.upload("/embsb/rm_embs_batch_do_create_categories", "file", "c.xls", filled(template.bytes, ""),
				"categoryKey", "0");
		// Row index 8 in filled is row 9 in one-based spreadsheet terms; the "{0}" check makes
		// sure the message placeholder was replaced.
		assertTrue(wrong.body.contains("class=\"validation\"") && wrong.body.contains("at row 9 ") && !wrong.body.contains("{0}"), wrong.body);
	}

	/** Rules: a category that holds equipment is kept when deleted; its equipment moves to another category. */
	@Test
	void categoryWithEquipmentIsKeptAndEquipmentMoves() throws Exception {
		TestWeb browser = browser("embsr");
		// A row_index of 1 with fields for rows 0 and 1 is expected to create both categories.
		browser.post("/embsr/rm_embs_do_add_categories", "categoryKey", "0", "row_index", "1", "category_name_0", "Mixers",
				"category_code_0", "MX", "category_name_1", "Loaders", "category_code_1", "LD");
		String mixers = "" + categoryKey("Mixers");
		String loaders = "" + categoryKey("Loaders");
		browser.post("/embsr/rm_embs_do_add_equipments", "categoryKey", mixers, "row_indexes", "0", "equipment_name_0", "Drum mixer",
				"equipment_id_0", "DM-1", "equipment_owner_hidden_0", "0", "equipment_archive_0", "N");
		// Deleting a category that still holds equipment must answer with a validation message,
		// and the category must still exist afterwards.
		TestWeb.Page kept = browser.post("/embsr/rm_embs_do_delete_category", "categoryKey", "0", "selectedCategory", mixers);
		assertTrue(kept.body.contains("class=\"validation\"") && categoryKey("Mixers") > 0, kept.body);

		// Mixers holds only the drum mixer, so the first equipment in its list is that one.
		int equipment = TestContext.bean(EquipmentIF.class).loadEquipmentTreeRoot(company.getCompanyKey()).getCategory(
				Integer.parseInt(mixers)).getEquipments().get(0).getEquipmentObjKey();
		assertTrue(browser.get("/embsr/rm_embs_move_equipments", "categoryKey", mixers, "selectedEquipment", "" + equipment).body
				.contains("action=\"rm_embs_do_move_equipments\""));
		// targetKey gives the destination category, and the move is checked by showing Loaders.
		browser.post("/embsr/rm_embs_do_move_equipments", "categoryKey", mixers, "targetKey", loaders, "selectedEquipment", "" + equipment);
		assertTrue(browser.get("/embsr/rm_embs_show_category", "focusKey", loaders).body.contains("Drum mixer"));
	}

	/**
	 * Returns a copy of the template with one data row added, leaving the template bytes
	 * unchanged.
	 */
	private static byte[] filled(byte[] template, String name) throws Exception {
		try (Workbook wb = new HSSFWorkbook(new ByteArrayInputStream(template))) {
			// createRow(8) builds the ninth row of the first sheet and replaces any row already at
			// that index.
			Row row = wb.getSheetAt(0).createRow(8);
			row.createCell(1).setCellValue("2");
			row.createCell(2).setCellValue(name);
			// The code depends on the name length, so "Trucks" gives "T6" and an empty name gives
			// "T0".
			row.createCell(3).setCellValue("T" + name.length());
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			wb.write(out);
			return out.toByteArray();
		}
	}
}
