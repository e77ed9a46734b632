/*
 * These tests cover UdaIF field definitions: adding, reading, listing, renaming, deleting and name
 * validation, plus storing and removing a set pair in a project's enabled_sda_sets. The Company
 * and Project objects are built in memory with company key 1 and fixed project keys. Only the
 * set-pair test inserts a project row, and it checks the stored column with JdbcTemplate. form
 * builds the minimal definition form, and callers add keys to it where a test needs more.
 */
package com.fenmetia.tm.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.TestContext;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.UdaDef;
import com.fenmetia.tm.data.User;

import java.util.List;

import javax.sql.DataSource;

import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;

class UdaIFImplTest {
	/**
	 * This project key is shared by the first test and the name-validation test, both through
	 * project().
	 */
	private static final int PROJ = 9301;

	private static UdaIF service() {
		return TestContext.bean(UdaIF.class);
	}

	/**
	 * The ProjectBase carries only the project key and company key 1.
	 */
	private static Project project() {
		ProjectBase base = new ProjectBase();
		base.setProjObjKey(PROJ);
		base.setCompanyKey(1);
		return new Project(base);
	}

	/**
	 * The form has set 0 and level 0, with the given name and type strings.
	 */
	private static FormSetting form(String name, String type) {
		FormSetting fs = new FormSetting();
		fs.put("uda_set", "0");
		fs.put("uda_level", "0");
		fs.put("uda_name", name);
		fs.put("uda_type", type);
		return fs;
	}

	@Test
	void taskUdaDefinitionIsSetUpdatedAndReadOnAProject() throws Exception {
		UdaIF udaIF = service();
		Company company = new Company();
		company.setCompanyKey(1);
		User user = new User();
		Project project = project();

		// The form calls pass the type as a string, and the returned number is the field's
		// reference number.
		int refNo = udaIF.addUdaDef(company, user, project, form("Cost", "8"));
		int second = udaIF.addUdaDef(company, user, project, form("Vendor", "1"));

		UdaDef def = udaIF.getUdaDef(PROJ, 0, refNo);
		assertEquals("Cost", def.getUdaName());
		assertEquals(8, def.getUdaType());
		// The test expects reference numbers handed out one after another: if Cost got 3, Vendor
		// gets 4.
		assertEquals(refNo + 1, second);
		List<UdaDef> defs = udaIF.getUdaDefs(company, PROJ);
		// Definitions are expected back in creation order, Cost before Vendor.
		assertEquals(List.of("Cost", "Vendor"), defs.stream().map(UdaDef::getUdaName).toList());

		// The current definition and a new form are passed together; only the name changes and the
		// type stays 8.
		udaIF.updateUdaDef(company, user, project, def, form("Total cost", "8"));
		assertEquals("Total cost", udaIF.getUdaDef(PROJ, 0, refNo).getUdaName());

		udaIF.deleteUdaDef(company, user, project, 0, refNo);
		assertNull(udaIF.getUdaDef(PROJ, 0, refNo));
		// After Cost is deleted, Vendor is expected to hold sequence number 1, so sequence numbers
		// close the gap.
		assertEquals(1, udaIF.getUdaDef(PROJ, 0, second).getUdaSeqNo());
	}

	/** An update whose form leaves out the aggregation fields (a rename) keeps the aggregated topic attribute. */
	@Test
	void renameKeepsTheAggregation() throws Exception {
		UdaIF udaIF = service();
		Company company = new Company();
		company.setCompanyKey(1);
		ProjectBase base = new ProjectBase();
		base.setProjObjKey(9303);
		base.setCompanyKey(1);
		Project project = new Project(base);
		FormSetting fs = form("Hours", "1");
		// uda_attr3 and uda_attr4 produce the aggregation pattern; the pattern is read back, not
		// built by hand.
		fs.put("uda_attr3", "Y");
		fs.put("uda_attr4", "sum");
		int refNo = udaIF.addUdaDef(company, new User(), project, fs);
		String pattern = udaIF.getUdaDef(9303, 0, refNo).getAggregationPattern();

		// The rename form has no uda_attr3 or uda_attr4, which is the case where the stored
		// pattern must survive.
		udaIF.updateUdaDef(company, new User(), project, udaIF.getUdaDef(9303, 0, refNo), form("Work hours", "1"));
		assertEquals(pattern, udaIF.getUdaDef(9303, 0, refNo).getAggregationPattern());
	}

	/** pu_enable_sda_set then pu_disable_sda_set: the pair is stored in and taken out of enabled_sda_sets, which ProjUdaWIF reads. */
	@Test
	void sdaSetIsEnabledOnAUdaSetAndDisabledAgain() throws Exception {
		JdbcTemplate jdbc = new JdbcTemplate(TestContext.bean(DataSource.class));
		// The project row is inserted directly with one existing pair, so the test can check that
		// new pairs are appended after it.
		jdbc.update("INSERT INTO project (company_key, proj_obj_key, enabled_sda_sets) VALUES (1, 9302, '0:0')");
		ProjectBase base = new ProjectBase();
		base.setProjObjKey(9302);
		base.setCompanyKey(1);
		Company company = new Company();
		company.setCompanyKey(1);
		FormSetting fs = new FormSetting();
		fs.put("uda_set", "2");
		// uda_set 2 and viewSdaSet 4 are expected to become the pair "2:4", joined by a comma
		// after "0:0".
		fs.put("viewSdaSet", "4");
		String sql = "SELECT enabled_sda_sets FROM project WHERE proj_obj_key = 9302";

		service().setSdaSetToUdaSet(company, new User(), new Project(base), fs, List.of());
		assertEquals("0:0,2:4", jdbc.queryForObject(sql, String.class));
		// Removal takes the pair as two ints and leaves the earlier pair untouched.
		service().unsetSdaSetFromUdaSet(company, new User(), new Project(base), 2, 4);
		assertEquals("0:0", jdbc.queryForObject(sql, String.class));
	}

	@Test
	void aDuplicateOrEmptyNameIsRefused() throws Exception {
		UdaIF udaIF = service();
		Company company = new Company();
		company.setCompanyKey(1);
		Project project = project();
		udaIF.addUdaDef(company, new User(), project, form("Status", "1"));

		// A name differing only in case from the existing "Status" is refused, so the duplicate
		// check ignores case.
		assertThrows(ValidationException.class, () -> udaIF.addUdaDef(company, new User(), project, form("status", "1")));
		// A name made only of a space is refused like an empty one.
		assertThrows(ValidationException.class, () -> udaIF.addUdaDef(company, new User(), project, form(" ", "1")));
	}
}
