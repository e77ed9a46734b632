/*
 * Checks the daily-report contract-version endpoints and the equipment and material reads; each
 * test creates its own company. The first test writes one contract version and two contracts
 * straight into the tables with JdbcTemplate. It then walks that version in order through list,
 * update, log, freeze, xls export, the contracts read and a refused blank update. The second test
 * creates an equipment category and a material category through the services and reads them back
 * over REST, with no equipment created. All calls are sent as the REST user on behalf of the
 * company's admin.
 */
package com.fenmetia.tm.ws.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collections;

import javax.sql.DataSource;
import javax.ws.rs.client.Entity;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.Response;

import org.glassfish.jersey.media.multipart.FormDataMultiPart;
import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;

import com.fenmetia.tm.TestContext;
import com.fenmetia.tm.TestWeb;
import com.fenmetia.tm.app.Application;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.EquipmentCategoryBase;
import com.fenmetia.tm.data.MaterialCategory;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.server.EquipmentIF;
import com.fenmetia.tm.server.MaterialIF;
import com.fenmetia.tm.server.UserIF;

/** Daily-report contract versions and equipment and material reads, through RestApplication (Basic, on behalf of the admin). */
class RegisterResourceJobTest {

	/** A contract version (as a contract import leaves it) is listed, renamed, logged with its time, frozen and exported, its contracts are answered each once; a blank version name is refused. */
	@Test
	void contractVersionIsUpdatedFrozenAndExported() throws Exception {
		Company company = TestWeb.newCompany("rest_dr");
		User admin = TestContext.bean(UserIF.class).getUserByUserID(company, "admin");
		int pkey = TestWeb.newProject(company, "Tunnel");
		JdbcTemplate jdbc = new JdbcTemplate(TestContext.bean(DataSource.class));
		// Version 1 of the project, starting 20240101; the contract rows below are tied to it by
		// version 1.
		jdbc.update("INSERT INTO daily_report_contract_version (company_key, proj_obj_key, start_date, version, state) VALUES (?, ?, 20240101, 1, 0)",
				company.getCompanyKey(), pkey);
		// Two contract lines, Excavation and Backfill, under ids 1 and 2; the contracts read below
		// must return each exactly once.
		jdbc.update("INSERT INTO daily_report_contract (company_key, id, proj_obj_key, item, unit, contract_quantity, unit_price, version)"
				+ " VALUES (?, 1, ?, 'Excavation', 'm3', 10, 5, 1)", company.getCompanyKey(), pkey);
		jdbc.update("INSERT INTO daily_report_contract (company_key, id, proj_obj_key, item, unit, contract_quantity, unit_price, version)"
				+ " VALUES (?, 2, ?, 'Backfill', 'm3', 4, 3, 1)", company.getCompanyKey(), pkey);
		// Every contract-version endpoint sits under
		// /{company}/{user}/{project}/dailyReportContract.
		String base = "/" + company.getCompanyKey() + "/" + admin.getUserKey() + "/" + pkey + "/dailyReportContract";

		String versions = RestTestClient.basic(base + "/versions", admin).get(String.class);
		assertTrue(versions.contains("\"isOK\":\"Y\""), versions);
		// A multipart form; version and startDate select the row inserted above.
		FormDataMultiPart form = new FormDataMultiPart().field("version", "1").field("startDate", "20240101")
				.field("version_comment", "Second issue").field("description", "Revised");
		String updated = RestTestClient.basic(base + "/version/update", admin).post(Entity.entity(form, form.getMediaType()), String.class);
		// The answer must carry the new description, not only the success flag.
		assertTrue(updated.contains("\"isOK\":\"Y\"") && updated.contains("Revised"), updated);
		// The log row is stamped when written.
		String logs = RestTestClient.basic(base + "/logs", admin).get(String.class);
		// The (?s) flag lets .* span line breaks, and \d+ requires a numeric modifiedAt value.
		assertTrue(logs.contains("Second issue") && logs.matches("(?s).*\"modifiedAt\":\\d+.*"), logs);
		// The freeze endpoint takes no body, so an empty text entity is posted.
		String frozen = RestTestClient.basic(base + "/version/frozen/1", admin).post(Entity.text(""), String.class);
		assertTrue(frozen.contains("\"isOK\":\"Y\""), frozen);
		// The untyped post returns the Response, so only the status is checked and the spreadsheet
		// body is not read.
		Response xls = RestTestClient.basic(base + "/version/xls/1", admin).post(Entity.text(""));
		assertEquals(200, xls.getStatus());
		Application app = TestContext.bean(Application.class);
		// report_date 20240105 falls after the version's start date 20240101. In the check below,
		// split with limit -1 keeps trailing empty pieces, so a length of 2 means exactly one
		// occurrence.
		String contracts = RestTestClient.target("/" + company.getCompanyKey() + "/" + admin.getUserKey() + "/dailyreport/contracts")
				.queryParam("proj_obj_key", pkey).queryParam("report_date", 20240105).request()
				.header(HttpHeaders.AUTHORIZATION, "Basic " + Base64.getEncoder().encodeToString(
						(app.getRESTUser() + ":" + app.getRESTPassword()).getBytes(StandardCharsets.UTF_8)))
				.header("login-user", admin.getUserKey()).header("login-company", admin.getCompanyKey()).get(String.class);
		// Each contract once, as a plain object (no copy of itself inside).
		assertTrue(contracts.startsWith("[{") && contracts.split("\"item\":\"Excavation\"", -1).length == 2
				&& contracts.split("\"item\":\"Backfill\"", -1).length == 2 && !contracts.contains("contractBaseBean"), contracts);

		// A comment of a single space counts as blank, and no description is sent.
		FormDataMultiPart blank = new FormDataMultiPart().field("version", "1").field("startDate", "20240101").field("version_comment", " ");
		String refused = RestTestClient.basic(base + "/version/update", admin).post(Entity.entity(blank, blank.getMediaType()), String.class);
		assertTrue(refused.contains("\"isOK\":\"N\""), refused);
	}

	/** Equipment and material categories made through the services are read back; an unknown equipment is not found. */
	@Test
	void equipmentAndMaterialsAreRead() throws Exception {
		Company company = TestWeb.newCompany("rest_em");
		User admin = TestContext.bean(UserIF.class).getUserByUserID(company, "admin");
		// The company key, passed both to the services and into every path below.
		int ck = company.getCompanyKey();
		TestContext.bean(EquipmentIF.class).createCategories(ck, admin, 0, Collections.singletonList(
				new EquipmentCategoryBase(ck, 0, -1, -1, "Pumps", "PU", "", "N", "N", "N")));
		TestContext.bean(MaterialIF.class).createCategory(new MaterialCategory(ck, -1, 0, "Sand", "", "", -1, "SA"));

		String categories = RestTestClient.basic("/equipmentCategories/" + ck, admin).get(String.class);
		assertTrue(categories.contains("Pumps"), categories);
		// Categories were created but no equipment, so the list is the empty JSON array.
		assertEquals("[]", RestTestClient.basic("/equipments/" + ck, admin).get(String.class));
		String materials = RestTestClient.basic("/materialCategories/" + ck, admin).get(String.class);
		assertTrue(materials.contains("Sand"), materials);
		// 999999 is a key this test never creates, and it must give 404, not an empty answer.
		assertEquals(404, RestTestClient.basic("/equipment/" + ck + "/999999", admin).get().getStatus());
	}
}
