/*
 * Tests ResourceIFImpl built by hand, without a container. The environment and the DAOs over the
 * test DataSource are set by reflection, and a user with key 8801 in unit 902 is inserted once.
 * The instance and company are static and shared by all tests, and the rows the tests write stay
 * in the database. The tests cover the OBS tree and its cache, the HRBS tree with skill levels,
 * and time codes with their reports. They also cover the submit and reject steps of a time-sheet
 * audit and who may audit one.
 */
package com.fenmetia.tm.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.Roles;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.TestDatabase;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.OBSRoot;
import com.fenmetia.tm.data.Organization;
import com.fenmetia.tm.data.ResourceCategory;
import com.fenmetia.tm.data.SkillLevelBase;
import com.fenmetia.tm.data.TimeCode;
import com.fenmetia.tm.data.TimeReport;
import com.fenmetia.tm.data.TimeSheetAudit;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.OrganizationDao;
import com.fenmetia.tm.data.dao.ResourceDao;
import com.fenmetia.tm.data.dao.UserDao;
import com.fenmetia.tm.db.postgresql.PQGenKey;

import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.core.env.StandardEnvironment;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.util.ReflectionTestUtils;

class ResourceIFImplTest {
	private static final int COMPANY = 71;
	private static ResourceIFImpl resourceIF;
	private static Company company;

	@BeforeAll
	static void setUp() {
		DataSource ds = TestDatabase.dataSource();
		resourceIF = new ResourceIFImpl();
		// The environment is set before init() runs; the DAOs are only set afterwards.
		ReflectionTestUtils.setField(resourceIF, "env", new StandardEnvironment());
		resourceIF.init();
		ReflectionTestUtils.setField(resourceIF, "resourceDao", dao(new ResourceDao(), ds));
		ReflectionTestUtils.setField(resourceIF, "organizationDao", dao(new OrganizationDao(), ds));
		ReflectionTestUtils.setField(resourceIF, "genKey", dao(new PQGenKey(), ds));
		ReflectionTestUtils.setField(resourceIF, "userDao", dao(new UserDao(), ds));
		company = new Company();
		company.setCompanyKey(COMPANY);
		// User 8801 belongs to unit 902, which the OBS tree test creates, so that tree can map the
		// user to QA.
		new JdbcTemplate(ds).update("INSERT INTO tm_user (company_key, user_key, user_id, user_name, org_obj_key, is_archived_flag)"
				+ " VALUES (?, ?, ?, ?, ?, ?)", COMPANY, 8801, "amy", "Amy", 902, "N");
	}

	/**
	 * Gives a DAO its DataSource and returns it, so setField can take it in one expression.
	 */
	private static <T extends org.springframework.jdbc.core.namedparam.NamedParameterJdbcDaoSupport> T dao(T dao, DataSource ds) {
		dao.setDataSource(ds);
		return dao;
	}

	@Test
	void obsTreeIsBuiltPerOrgTypeAndCachedUntilRemoved() throws Exception {
		OrganizationDao orgDao = (OrganizationDao) ReflectionTestUtils.getField(resourceIF, "organizationDao");
		// Units 0, 901, 902 and 904 are of type 0 and 903 is of type 1; only 904 has status "S".
		orgDao.createOrganization(0, COMPANY, 0, "root", "Company", "", "", "", 0, 1, "A");
		orgDao.createOrganization(901, COMPANY, 0, "rd", "R&D", "", "", "", 0, 1, "A");
		orgDao.createOrganization(902, COMPANY, 901, "qa", "QA", "", "", "", 0, 1, "A");
		orgDao.createOrganization(903, COMPANY, 0, "v1", "Vendor", "", "", "", 1, 1, "A");
		orgDao.createOrganization(904, COMPANY, 901, "old", "Old", "", "", "", 0, 2, "S");

		OBSRoot obs = resourceIF.getOBSTree(COMPANY, 0);
		assertEquals("R&D", obs.getOrganization(901).getName());
		// The default tree leaves out 904, so only 902 is under R&D; passing true as the third
		// getOBSTree argument brings 904 in.
		assertEquals(List.of(902), keys(obs.getChildOrganizations(901)));
		// The vendor unit 903 is absent from the type 0 tree but found in the company's vendor
		// OBS.
		assertNull(obs.getOrganization(903));
		assertEquals(901, obs.getOrganization(902).getTreeParentObjKey());
		assertEquals(902, obs.getOrganizationByUserKey(8801).getKey());
		assertTrue(keys(resourceIF.getOBSTree(COMPANY, 0, true).getChildOrganizations(901)).contains(904));
		assertEquals("Vendor", resourceIF.getCompanyOBS(COMPANY).getVendorOBS().getOrganization(903).getName());

		// A second read returns the same cached object until removeCachedObsTree drops it.
		assertSame(obs, resourceIF.getOBSTree(COMPANY, 0));
		resourceIF.removeCachedObsTree(COMPANY, 0);
		assertTrue(obs != resourceIF.getOBSTree(COMPANY, 0));
	}

	/**
	 * Turns a list of Organization nodes into their keys for list comparison.
	 */
	private static List<Integer> keys(List<?> orgs) {
		List<Integer> keys = new ArrayList<>();
		for (Object o : orgs) {
			keys.add(((Organization) o).getKey());
		}
		return keys;
	}

	@Test
	void resourceCategoryWithSkillLevelAppearsInTheHrbsTree() throws Exception {
		FormSetting rc = new FormSetting();
		rc.put("name", "Engineer");
		rc.put("id", "ENG");
		rc.put("rt_cost", "100");
		// createResourceCategory writes the new key back into the form as rc_obj_key, which the
		// skill level then uses.
		resourceIF.createResourceCategory(rc, company, null, null);
		int rcKey = rc.getInt("rc_obj_key");

		FormSetting sl = new FormSetting();
		sl.put("rc_obj_key", String.valueOf(rcKey));
		sl.put("name", "Senior");
		sl.put("rt_cost", "120");
		resourceIF.createSkillLevel(sl, company, null);

		ResourceCategory node = resourceIF.getHRBSTree(COMPANY).getRC(rcKey);
		assertEquals("Engineer", node.getName());
		List<SkillLevelBase> levels = resourceIF.loadSkillLevelsByRCObjKey(COMPANY, rcKey);
		assertEquals(1, levels.size());
		assertEquals("Senior", levels.get(0).getName());
		// The tree node's skill-level list includes the level added after the category.
		assertEquals(1, node.getSkillLevels().size());
	}

	@Test
	void skillLevelNeedsACategoryAndAName() {
		FormSetting sl = new FormSetting();
		// The form has no rc_obj_key, no name and a negative rt_cost; the test expects three
		// messages in one ValidationException.
		sl.put("rt_cost", "-1");
		ValidationException e = assertThrows(ValidationException.class, () -> resourceIF.createSkillLevel(sl, company, null));
		assertEquals(3, e.getMessageSize());
	}

	@Test
	void timeReportOnANonProjectTimeCodeIsSavedAndListed() throws Exception {
		FormSetting tc = new FormSetting();
		// With timeCodeLoopCount 1, the time code fields carry the suffix _1.
		tc.put("timeCodeLoopCount", "1");
		tc.put("timecode_id_1", "TRAIN");
		tc.put("timecode_name_1", "Training");
		resourceIF.createTimeCode(company, tc, null);
		List<TimeCode> codes = resourceIF.getNonProjectTimeCodes(COMPANY);
		assertEquals(List.of("TRAIN"), codes.stream().map(TimeCode::getTimecodeID).toList());

		FormSetting dup = new FormSetting();
		dup.put("timeCodeLoopCount", "1");
		// "train" differs from "TRAIN" only in case, yet it is refused, so the id check ignores
		// case.
		dup.put("timecode_id_1", "train");
		dup.put("timecode_name_1", "Again");
		assertThrows(ValidationException.class, () -> resourceIF.createTimeCode(company, dup, null));

		User owner = new User();
		owner.setUserKey(8801);
		owner.setCompanyKey(COMPANY);
		TimeReport tr = new TimeReport();
		tr.setTimecodeKey(codes.get(0).getTimecodeKey());
		tr.setRt(6.5f);
		tr.setReportDay(20240506);
		resourceIF.createTimeReport(company, tr, owner);

		// The May range holds the 6.5 report of 6 May; the June range on the next lines counts
		// none.
		List<TimeReport> reports = resourceIF.getTimeReportsByUser(COMPANY, 8801, 20240501, 20240531);
		assertEquals(1, reports.size());
		assertEquals(6.5f, reports.get(0).getRt());
		assertEquals(0, resourceIF.getTimeReportsCount(COMPANY, 8801, 20240601, 20240630));
		// The log lookup takes its range as one "start-end" string of yyyymmdd dates.
		assertEquals(1, resourceIF.getTimeSheetLogsByDateRange(COMPANY, "20240501-20240531", 8801, 0).size());
	}

	@Test
	void timeSheetAuditIsSubmittedThenApprovedWithALogPerStep() {
		CtuDate start = new CtuDate(20240501);
		CtuDate end = new CtuDate(20240531);
		// User 8801 is both owner and editor. The new audit starts at status 1 and is the only one
		// at that status for this company.
		resourceIF.createTimeSheetAudit(COMPANY, 8801, 8801, start, end, "T");
		TimeSheetAudit audit = resourceIF.getTimeSheetAudit(COMPANY, 8801, start, end, "T");
		assertEquals(1, audit.getStatus());
		assertEquals(List.of(audit.getAuditKey()), resourceIF.getTimeSheetAuditsByState(1, COMPANY).stream().map(TimeSheetAudit::getAuditKey).toList());

		// Moving to status 2 with a comment stores the comment as the reject comment and adds a
		// second log row after the one from creation.
		resourceIF.updateTimeSheetAuditStatus(audit, 8801, 2, "hours missing");
		TimeSheetAudit rejected = resourceIF.getTimeSheetAudit(COMPANY, audit.getAuditKey());
		assertEquals(2, rejected.getStatus());
		assertEquals("hours missing", rejected.getRejectComment());
		assertEquals(2, resourceIF.getTimeSheetAuditLogs(audit.getAuditKey()).size());
		// With a null third argument, owner 8801 has exactly one audit at status 2.
		assertEquals(1, resourceIF.getTimeSheetAuditsByStatusAndOwners(List.of(8801), List.of(2), null).size());
	}

	/** TopMenu's audit_todo_timesheet asks (editUserKey, newStatus, user): the supervisor of the owner may audit, others not. */
	@Test
	void onlyTheOwnersSupervisorMayAuditATimeSheet() {
		User supervisor = new User();
		supervisor.setUserKey(8802);
		supervisor.setCompanyKey(COMPANY);
		supervisor.setComputedRoles(new Roles("usr"));
		// Both users have the same usr role; only the supervisor lists 8801 among its
		// subordinates, and that decides the result.
		supervisor.getSubordinateKeysSet().add(8801);
		User stranger = new User();
		stranger.setUserKey(8803);
		stranger.setCompanyKey(COMPANY);
		stranger.setComputedRoles(new Roles("usr"));
		assertTrue(resourceIF.checkTimeSheetAuditAuthorized(8801, 3, supervisor));
		assertFalse(resourceIF.checkTimeSheetAuditAuthorized(8801, 3, stranger));
	}
}
