package com.fenmetia.tm.servlet.asp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.sql.DataSource;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.poi.hssf.extractor.ExcelExtractor;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.extractor.XSSFExcelExtractor;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.json.JSONObject;

import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.tm.TestContext;
import com.fenmetia.tm.TestMail;
import com.fenmetia.tm.TestWeb;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.DailyReport;
import com.fenmetia.tm.data.DailyReportQuestionSetting;
import com.fenmetia.tm.server.DailyReportIF;

/** Construction daily reports through TMServlet, on a project whose company has the daily-report feature. */
class DailyReportWebTest {

	private static int pkey;
	private static Company company;

	/** A company with the feature (pm_feature_supports R), its project, the administrator logged in and the project in hand. */
	private static TestWeb browser(String domainID) throws Exception {
		company = TestWeb.newCompany(domainID, "pm_feature_supports", "R");
		pkey = TestWeb.newProject(company, "Bridge");
		TestWeb browser = new TestWeb();
		browser.login(company, "admin", "12345");
		browser.get("/" + domainID + "/p_view_daily_report", "projObjKey", "" + pkey);
		return browser;
	}

	/** The module is enabled from the project configuration page, the contractor and a material are set and shown on the settings page. */
	static TestWeb enabled(String domainID) throws Exception {
		TestWeb browser = browser(domainID);
		// turned on from the configuration page, which no longer offers it then
		TestWeb.Page config = browser.get("/" + domainID + "/p_view_config");
		assertTrue(config.body.contains("<a href=\"p_enable_daily_report\">"), config.body);
		browser.get("/" + domainID + "/p_enable_daily_report");
		assertFalse(browser.get("/" + domainID + "/p_view_config").body.contains("p_enable_daily_report"));
		browser.get("/" + domainID + "/p_view_daily_report", "projObjKey", "" + pkey);
		TestWeb.Page saved = browser.post("/" + domainID + "/p_do_edit_daily_report_contractor", "projObjKey", "" + pkey,
				"contractorRowNo", "0", "orgObjKey_0", "0", "firm_name_0", "Acme Builders", "form_no_0", "F-1");
		assertTrue(saved.body.contains("\"isOK\":\"Y\""), saved.body);
		return browser;
	}

	/** The contract items are imported from an xlsx sheet (number, item, unit, quantity, price in columns A-E, rows 2-3: a heading and an item under it). */
	static TestWeb.Page importContract(TestWeb browser, String domainID) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (XSSFWorkbook wb = new XSSFWorkbook()) {
			Sheet sheet = wb.createSheet();
			sheet.createRow(0).createCell(0).setCellValue("No.");
			String[][] rows = { { "1", "Earthwork", "", "", "" }, { "1.1", "Excavation", "m3", "10", "5" } };
			for (int r = 0; r < rows.length; r++) {
				Row row = sheet.createRow(r + 1);
				for (int c = 0; c < 5; c++) {
					row.createCell(c).setCellValue(rows[r][c]);
				}
			}
			wb.write(out);
		}
		return browser.upload("/" + domainID + "/p_do_import_daily_report_contract_data_from_excel", "file", "contract.xlsx",
				out.toByteArray(), "numberCol", "A", "itemCol", "B", "unitCol", "C", "contractCol", "D", "priceCol", "E",
				"startNumber", "2", "endNumber", "3");
	}

	/** Enabling gives the default control items; the contractor, a material and the control items by their text appear on the settings page; a material without a name is refused. */
	@Test
	void settingsAreEditedAndShown() throws Exception {
		TestWeb browser = enabled("drset");
		TestWeb.Page added = browser.post("/drset/p_do_add_daily_report_material_setting", "projObjKey", "" + pkey,
				"mName", "Concrete", "mUnit", "m3", "mQuantity", "100");
		assertTrue(added.body.contains("\"isOK\":\"Y\""), added.body);
		TestWeb.Page page = browser.get("/drset/p_daily_report_setting");
		assertTrue(page.body.contains("Acme Builders") && page.body.contains("Concrete"), page.body);
		// The built-in control items by their text, the contract amount left out when none was given.
		assertTrue(page.body.contains("Construction planned and performed") && !page.body.contains("-99999"), page.body);
		TestWeb.Page noName = browser.post("/drset/p_do_add_daily_report_material_setting", "projObjKey", "" + pkey,
				"mName", "", "mUnit", "m3", "mQuantity", "1");
		assertTrue(noName.body.contains("\"isOK\":\"N\""), noName.body);
		// Issue (h6): the settings page's own forms add a control item, rename the material, delete a control item and set the table title
		List<String> ask = new ArrayList<>(List.of(TestWeb.formFields(page.body, "p_do_add_daily_report_question_setting", "", "")));
		String row = ask.get(ask.indexOf("questionRowNo") + 1);
		ask.addAll(List.of("seq_no_" + row, "1", "question_" + row, "Crane inspected", "enabled", "Y"));
		assertTrue(browser.post("/drset/p_do_add_daily_report_question_setting", ask.toArray(new String[0])).body.contains("\"isOK\":\"Y\""));
		List<String> material = new ArrayList<>(List.of(TestWeb.formFields(page.body, "p_do_update_daily_report_material_setting", "", "")));
		material.addAll(List.of("mName", "Cement", "mUnit", "t", "mQuantity", "5"));
		assertTrue(browser.post("/drset/p_do_update_daily_report_material_setting", material.toArray(new String[0])).body.contains("\"isOK\":\"Y\""));
		int questions = TestContext.bean(DailyReportIF.class).getAllDailyReportQuestionSettings(company.getCompanyKey(), pkey, false).size();
		browser.post("/drset/p_do_delete_daily_report_question_setting", TestWeb.formFields(page.body, "p_do_delete_daily_report_question_setting", "", ""));
		List<String> title = new ArrayList<>(List.of(TestWeb.formFields(page.body, "p_do_edit_daily_report_additional_attr_attr_title", "", "")));
		title.addAll(List.of("table_title", "Bridge site diary"));
		browser.post("/drset/p_do_edit_daily_report_additional_attr_attr_title", title.toArray(new String[0]));
		TestWeb.Page edited = browser.get("/drset/p_daily_report_setting");
		assertTrue(edited.body.contains("value=\"Cement\"") && !edited.body.contains("Concrete") && edited.body.contains("Crane inspected")
				&& edited.body.contains("value=\"Bridge site diary\""), edited.body);
		assertEquals(questions - 1, TestContext.bean(DailyReportIF.class).getAllDailyReportQuestionSettings(company.getCompanyKey(), pkey, false).size());
		// An equipment category picked from the equipment breakdown is deleted again from the settings page
		browser.post("/drset/rm_embs_do_add_categories", "categoryKey", "0", "row_index", "0", "category_name_0", "Cranes",
				"category_code_0", "CR");
		TestWeb.Page embs = browser.get("/drset/p_daily_report_select_embs", "projObjKey", "" + pkey);
		Matcher crane = Pattern.compile("name=\"categoryObjKeys\" value=\"(\\d+)\">CR Cranes<").matcher(embs.body);
		assertTrue(crane.find(), embs.body);
		List<String> pick = new ArrayList<>(List.of(TestWeb.formFields(embs.body, "p_join_daily_report_equipment_category_setting", "", "")));
		pick.addAll(List.of("categoryObjKeys", crane.group(1)));
		browser.post("/drset/p_join_daily_report_equipment_category_setting", pick.toArray(new String[0]));
		String withCrane = browser.get("/drset/p_daily_report_setting").body;
		assertTrue(withCrane.contains(">Cranes<"), withCrane);
		TestWeb.Page removed = browser.post("/drset/p_do_delete_daily_report_equipment_category_setting",
				TestWeb.formFields(withCrane.substring(withCrane.indexOf(">Cranes<")), "p_do_delete_daily_report_equipment_category_setting", "", ""));
		assertTrue(removed.body.contains("\"isOK\":\"Y\""), removed.body);
		assertFalse(TestContext.bean(DailyReportIF.class).getAllDailyReportEquipmentCategorySettings(company.getCompanyKey(), pkey).stream()
				.anyMatch(e -> e.getCategoryObjKey() == Integer.parseInt(crane.group(1))));
	}

	/** A question added on the settings page keeps its option type, options and attachment/default flags. */
	@Test
	void questionKeepsItsAdditionalAttributes() throws Exception {
		TestWeb browser = enabled("drq");
		TestWeb.Page added = browser.post("/drq/p_do_add_daily_report_question_setting", "projObjKey", "" + pkey, "questionRowNo", "0",
				"seq_no_0", "4", "question_0", "Safety talk", "type", "0", "option_type", "2", "options", "Yes,No",
				"need_attachment", "Y", "is_default", "Y", "enabled", "Y");
		assertTrue(added.body.contains("\"isOK\":\"Y\""), added.body);
		int refNo = new JSONObject(added.body.substring(added.body.indexOf('{'))).getInt("questionRefNo");
		DailyReportQuestionSetting q = TestContext.bean(DailyReportIF.class)
				.getDailyReportQuestionSetting(company.getCompanyKey(), pkey, refNo).orElseThrow();
		assertEquals("Safety talk|2|Yes,No|Y|Y", String.join("|", q.getQuestion(), q.getOptionType(), q.getOptions(), q.getNeedAttachment(), q.getIsDefault()));
	}

	/** A daily report written through the form (with a contract item's amount) is found, shown with its actual progress, printed (daily_report.jrxml, daily_report_xsl.jrxml) and exported to XLS with its weather and weekday named, labelled by its control items' questions, not by parameter names, mailed and frozen; a rate that is no number gets the code's message. */
	@Test
	void dailyReportIsWrittenAndShown() throws Exception {
		TestWeb browser = enabled("daily_dr");
		new JdbcTemplate(TestContext.bean(DataSource.class)).update("INSERT INTO daily_report_contract_version (company_key, proj_obj_key,"
				+ " start_date, version, state) VALUES (?, ?, 20200101, 1, 0)", company.getCompanyKey(), pkey);
		new JdbcTemplate(TestContext.bean(DataSource.class)).update("INSERT INTO daily_report_contract (company_key, id, proj_obj_key,"
				+ " combination_number, item, unit, contract_quantity, unit_price, version) VALUES (?, 1, ?, '1.1', 'Excavation', 'm3', 10, 5, 1)",
				company.getCompanyKey(), pkey);
		CtuDate today = new CtuDate();
		today.setToToday();
		String day = today.toString();
		TestWeb.Page form = browser.get("/daily_dr/p_edit_daily_report", "reportDate", day, "orgObjKey", "0");
		// The control items by their text; the contract items come in rows from /dailyreport/contracts.
		assertTrue(form.body.contains("action=\"p_do_edit_daily_report\"") && form.body.contains("Construction planned and performed")
				&& form.body.contains("/dailyreport/contracts?proj_obj_key=" + pkey), form.body);
		List<String> fields = new ArrayList<>(List.of(TestWeb.formFields(form.body, "p_do_edit_daily_report", "", "")));
		// what the user types, and the row that the page's script adds for the contract item (version 1, id 1)
		fields.addAll(List.of("report_date_0", day, "forenoon_weather_0", "1", "afternoon_weather_0", "2", "schedule_percentage_0", "12.5",
				"performance_percentage_0", "10", "contractWorkContractIds_0", "1-1", "contractWork1-1UsageAmount_0", "5"));
		browser.post("/daily_dr/p_do_edit_daily_report", fields.toArray(new String[0]));
		TestWeb.Page view = browser.get("/daily_dr/p_view_daily_report", "reportDate", day, "orgObjKey", "0");
		assertTrue(view.body.contains("12.5") && view.body.contains("Acme Builders") && view.body.contains("Morning weather / Afternoon weather</td><td>Sunny / ")
				&& view.body.contains("50.00%") && view.body.contains("Construction planned and performed"), view.body);
		TestWeb.Page again = browser.get("/daily_dr/p_edit_daily_report", "reportDate", day, "orgObjKey", "0");
		assertTrue(again.body.contains("<input type=\"hidden\" name=\"contractWorkContractIds_0\" value=\"1-1\"><input name=\"contractWork1-1UsageAmount_0\" value=\"5.0\">"), again.body);
		TestWeb.Page found = browser.get("/daily_dr/p_search_daily_report", "report_date_at_0", day, "report_date_at_1", day);
		assertTrue(found.body.contains("p_view_daily_report?reportDate=" + day), found.body);
		// The detail form's query over 31 days gives two pages (one row a day); today's report is on the second, linked to it
		TestWeb.Page details = browser.get("/daily_dr/p_view_daily_report_detail_form");
		// The detail form's log link answers the log page
		assertTrue(details.body.contains("<a href=\"p_view_daily_report_detail_form_log\">"), details.body);
		TestWeb.Page log = browser.get("/daily_dr/p_view_daily_report_detail_form_log");
		assertTrue(log.body.contains("class=\"dr_contract_log\""), log.body);
		CtuDate later = new CtuDate(today.getYYYYMMDD());
		later.addDays(30);
		List<String> query = new ArrayList<>(List.of(TestWeb.formFields(details.body, "p_view_daily_report_detail_form", "", "")));
		query.addAll(List.of("report_date_at_0", day, "report_date_at_1", later.toString(), "org_name", "-1"));
		TestWeb.Page first = browser.get("/daily_dr/p_view_daily_report_detail_form", query.toArray(new String[0]));
		assertTrue(first.body.contains("p_view_daily_report_detail_form?page=2\">2<") && !first.body.contains("reportDate=" + day + "&"), first.body);
		TestWeb.Page second = browser.get("/daily_dr/p_view_daily_report_detail_form", "page", "2");
		assertTrue(second.body.contains("p_view_daily_report?reportDate=" + day + "&orgObjKey=0\">" + day + "<"), second.body);
		TestWeb.Page wrong = browser.post("/daily_dr/p_do_edit_daily_report", "dailyReportRowNo", "0", "report_date_0", day,
				"org_obj_key_0", "0", "schedule_percentage_0", "much");
		assertTrue(wrong.body.contains("class=\"validation\"") && wrong.body.contains("action=\"p_do_edit_daily_report\""), wrong.body);
		int key = new JdbcTemplate(TestContext.bean(DataSource.class)).queryForObject(
				"SELECT daily_report_key FROM daily_report WHERE root_obj_key = ?", Integer.class, pkey);
		TestWeb.Page pdf = browser.get("/daily_dr/p_export_daily_report_pdf", "dailyReportKey", "" + key);
		assertTrue(new String(pdf.bytes, 0, 4).equals("%PDF"), pdf.contentType);
		TestWeb.Page summary = browser.get("/daily_dr/p_export_summary_daily_report_excel", "reportDate", day);
		assertTrue(new String(summary.bytes, 0, 2).equals("PK"), summary.body);
		TestWeb.Page xls = browser.get("/daily_dr/p_export_daily_report_excel", "dailyReportKey", "" + key, "reportDate", day);
		String weekday = new String[] { "Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat" }[today.getDayOfWeek()];
		try (PDDocument doc = Loader.loadPDF(pdf.bytes);
				ExcelExtractor xlsText = new ExcelExtractor(new HSSFWorkbook(new ByteArrayInputStream(xls.bytes)));
				XSSFExcelExtractor xlsxText = new XSSFExcelExtractor(new XSSFWorkbook(new ByteArrayInputStream(summary.bytes)))) {
			String[] texts = { new PDFTextStripper().getText(doc), xlsText.getText(), xlsxText.getText() };
			for (String text : texts) {
				assertTrue(text.contains("Cloudy") && text.contains(weekday) && !text.contains("wm.label.") && !text.contains("forenoonWeather")
						&& !text.contains("companyName"), text);
			}
			// The PDF and the summary label their rows by what the report is handed: each control item's question.
			assertTrue(texts[0].contains("Construction planned and performed") && texts[2].contains("Construction planned and performed"), texts[0] + texts[2]);
		}
		TestMail.start();
		assertTrue(browser.get("/daily_dr/p_send_daily_report_email_notification", "reportDate", day, "orgObjKey", "0").body
				.contains("action=\"p_do_send_daily_report_email_notification\""));
		browser.post("/daily_dr/p_do_send_daily_report_email_notification", "reportDate", day, "orgObjKey", "0", "notification_flag", "Y",
				"subject", "Bridge today", "extra_email_list", "site@daily.example");
		assertEquals(1, TestMail.messagesTo("site@daily.example").size());
		browser.get("/daily_dr/p_update_daily_report_frozen_state", "reportDate", day, "orgObjKey", "0", "isFrozen", "Y");
		assertEquals("Y", new JdbcTemplate(TestContext.bean(DataSource.class)).queryForObject(
				"SELECT is_frozen_flag FROM daily_report WHERE root_obj_key = ?", String.class, pkey));
		// with an earlier report written too, each listed report carries the latest report's date (DailyReportDao.findDailyReports)
		CtuDate earlier = new CtuDate(today.getYYYYMMDD());
		earlier.addDays(-1);
		List<String> older = new ArrayList<>(List.of(TestWeb.formFields(browser.get("/daily_dr/p_edit_daily_report", "reportDate", earlier.toString(), "orgObjKey", "0").body, "p_do_edit_daily_report", "", "")));
		older.addAll(List.of("report_date_0", earlier.toString()));
		browser.post("/daily_dr/p_do_edit_daily_report", older.toArray(new String[0]));
		List<DailyReport> listed = TestContext.bean(DailyReportIF.class).findDailyReports(company.getCompanyKey(), pkey, "");
		assertEquals(List.of(today.getYYYYMMDD(), today.getYYYYMMDD()), listed.stream().map(DailyReport::getLastReportDate).toList());
	}

	/** A file of a daily report is downloaded from the report's page, not once another project is in hand. */
	@Test
	void reportFileIsDownloadedInItsProjectOnly() throws Exception {
		TestWeb browser = enabled("drfile");
		new JdbcTemplate(TestContext.bean(DataSource.class)).update("INSERT INTO daily_report_contract_version (company_key, proj_obj_key,"
				+ " start_date, version, state) VALUES (?, ?, 20200101, 1, 0)", company.getCompanyKey(), pkey);
		CtuDate today = new CtuDate();
		today.setToToday();
		String day = today.toString();
		List<String> fields = new ArrayList<>(List.of(TestWeb.formFields(browser.get("/drfile/p_edit_daily_report", "reportDate", day, "orgObjKey", "0").body, "p_do_edit_daily_report", "", "")));
		fields.addAll(List.of("report_date_0", day));
		browser.post("/drfile/p_do_edit_daily_report", fields.toArray(new String[0]));
		java.io.File file = java.io.File.createTempFile("drfile", ".txt");
		java.nio.file.Files.writeString(file.toPath(), "crane permit");
		TestContext.bean(DailyReportIF.class).createDailyReportAttachment(company.getCompanyKey(),
				TestContext.bean(com.fenmetia.tm.server.UserIF.class).getUserByUserID(company, "admin"),
				new com.fenmetia.tm.server.file.UploadedFile(file, "text/plain", "attachment_0_1", "permit.txt"),
				TestContext.bean(DailyReportIF.class).findDailyReports(company.getCompanyKey(), pkey, "").get(0).getDailyReportKey());
		Matcher link = Pattern.compile("href=\"(p_daily_report_download_file\\?attach_key=\\d+)\"").matcher(
				browser.get("/drfile/p_view_daily_report", "reportDate", day, "orgObjKey", "0").body);
		assertTrue(link.find());
		assertEquals("crane permit", browser.get("/drfile/" + link.group(1)).body);
		browser.get("/drfile/p_view_daily_report", "projObjKey", "" + TestWeb.newProject(company, "Tunnel"));
		assertFalse(browser.get("/drfile/" + link.group(1)).body.contains("crane permit"));
	}

	/** A quantity typed as the number 12.004 is stored with its decimals, not cut to 12. */
	@Test
	void contractQuantityKeepsItsDecimals() throws Exception {
		TestWeb browser = enabled("drdec");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (XSSFWorkbook wb = new XSSFWorkbook()) {
			Sheet sheet = wb.createSheet();
			sheet.createRow(1).createCell(0).setCellValue("1");
			sheet.getRow(1).createCell(1).setCellValue("Earthwork");
			Row row = sheet.createRow(2);
			row.createCell(0).setCellValue("1.1");
			row.createCell(1).setCellValue("Excavation");
			row.createCell(2).setCellValue("m3");
			row.createCell(3).setCellValue(12.004);
			row.createCell(4).setCellValue("5");
			wb.write(out);
		}
		TestWeb.Page imported = browser.upload("/drdec/p_do_import_daily_report_contract_data_from_excel", "file", "contract.xlsx",
				out.toByteArray(), "numberCol", "A", "itemCol", "B", "unitCol", "C", "contractCol", "D", "priceCol", "E",
				"startNumber", "2", "endNumber", "3");
		assertTrue(imported.body.contains("dr_contract_done"), imported.body);
		assertEquals(12.004, new JdbcTemplate(TestContext.bean(DataSource.class)).queryForObject(
				"SELECT contract_quantity FROM daily_report_contract WHERE proj_obj_key = ? AND item = 'Excavation'", Double.class, pkey), 1e-4);
	}

	/** The import pages and the sample are served, the contract is imported; an upload that is no Excel file gets the code's message. */
	@Test
	void contractIsImportedFromExcel() throws Exception {
		TestWeb browser = enabled("drxls");
		assertTrue(browser.get("/drxls/p_import_daily_report_data_from_excel").body
				.contains("action=\"p_do_import_daily_report_data_from_excel\""));
		TestWeb.Page sample = browser.get("/drxls/p_download_daily_report_sample_excel");
		assertEquals(200, sample.status);
		assertTrue(sample.bytes.length > 0);
		assertTrue(browser.get("/drxls/p_upload_contract").body.contains("action=\"p_do_import_daily_report_contract_data_from_excel\""));
		TestWeb.Page imported = importContract(browser, "drxls");
		assertTrue(imported.body.contains("dr_contract_done"), imported.body);
		assertEquals(1, TestContext.bean(DailyReportIF.class).loadDailyReportContractVersions(company.getCompanyKey(), pkey).size());
		// Issue (h6): the detail form's freeze form freezes the imported version (version 1, as the page's list offers it)
		TestWeb.Page details = browser.get("/drxls/p_view_daily_report_detail_form");
		assertTrue(details.body.contains("/dailyReportContract/versions"), details.body);
		List<String> freeze = new ArrayList<>(List.of(TestWeb.formFields(details.body, "p_update_daily_report_freeze_contract", "", "")));
		freeze.addAll(List.of("version", "1"));
		assertTrue(browser.post("/drxls/p_update_daily_report_freeze_contract", freeze.toArray(new String[0])).body.contains("\"success\":true"));
		assertEquals(1, TestContext.bean(DailyReportIF.class).loadDailyReportContractVersions(company.getCompanyKey(), pkey).get(0).getState());
		TestWeb.Page wrong = browser.upload("/drxls/p_do_import_daily_report_contract_data_from_excel", "file", "c.txt",
				"no sheet".getBytes(), "numberCol", "A", "itemCol", "B", "unitCol", "C", "contractCol", "D", "priceCol", "E",
				"startNumber", "2", "endNumber", "3");
		assertTrue(wrong.body.contains("class=\"validation\""), wrong.body);
	}
}
