/*
 * Works on organisation units through OrganizationIF and ResourceIF: creating, finding, moving,
 * archiving and resequencing departments, and giving vendor staff an account. The first two tests
 * use the fixed company keys COMPANY and COMPANY + 1, so their units stay apart. The last two
 * tests make fixture companies.
 */
package com.fenmetia.tm.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.TestContext;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Department;
import com.fenmetia.tm.data.OBSRoot;
import com.fenmetia.tm.data.OrganizationBase;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.UserDaoIF;

import java.util.List;

import javax.sql.DataSource;

import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;

/** Create organisation units, find them in the OBS tree, archive one. */
class OrganizationJobTest {
	/**
	 * A bare company key; no company is created for it in this file.
	 */
	private static final int COMPANY = 87501;

	@Test
	void departmentsAreCreatedShownInTheObsTreeAndArchived() throws Exception {
		OrganizationIF organizationIF = TestContext.bean(OrganizationIF.class);
		ResourceIF resourceIF = TestContext.bean(ResourceIF.class);
		Department rd = new Department();
		rd.setId("RD");
		rd.setName("Research");
		rd.setSeqNO(1);
		int rdKey = organizationIF.createDepartment(rd, COMPANY, 0);
		Department qa = new Department();
		qa.setId("QA");
		qa.setName("Quality");
		qa.setParentObjKey(rdKey);
		qa.setSeqNO(2);
		int qaKey = organizationIF.createDepartment(qa, COMPANY, 0);

		assertEquals("Quality", organizationIF.getDepartment(COMPANY, qaKey).getName());
		// The lookup by the id "qa" finds the unit created as "QA", so the id match ignores case.
		assertEquals(qaKey, organizationIF.getDepartmentByOrgId(COMPANY, "qa").getOrgObjKey());
		// The cached OBS tree is dropped first so that the tree read next includes the units just
		// created.
		resourceIF.removeCachedObsTree(COMPANY, 0);
		OBSRoot obs = resourceIF.getOBSTree(COMPANY, 0);
		assertEquals(rdKey, obs.getOrganization(qaKey).getTreeParentObjKey());

		organizationIF.archiveOrganizations(List.of(qaKey), COMPANY);
		// After archiving, only R&D is listed with status "A", yet getDepartments still returns
		// both units.
		assertEquals(List.of(rdKey), organizationIF.getDepartmentsIsStatus(COMPANY, "A").stream().map(Department::getOrgObjKey).toList());
		assertEquals(2, organizationIF.getDepartments(COMPANY).size());
	}

	/** The REST move of OrganizationResource: moveOrganizationsV2(orgs, companyKey, moveTo, orgType). */
	@Test
	void departmentIsMovedUnderAnother() throws Exception {
		OrganizationIF organizationIF = TestContext.bean(OrganizationIF.class);
		Department ops = new Department();
		ops.setId("OPS");
		ops.setName("Operations");
		int opsKey = organizationIF.createDepartment(ops, COMPANY + 1, 0);
		Department it = new Department();
		it.setId("IT");
		it.setName("IT");
		int itKey = organizationIF.createDepartment(it, COMPANY + 1, 0);

		ResourceIF resourceIF = TestContext.bean(ResourceIF.class);
		// The unit to move is passed as its OrganizationBase; afterwards IT has OPS as its parent.
		resourceIF.moveOrganizationsV2(List.of(organizationIF.getOrganizationBase(COMPANY + 1, itKey)), COMPANY + 1, opsKey, 0);
		assertEquals(opsKey, organizationIF.getDepartment(COMPANY + 1, itKey).getParentObjKey());

		// A Company holding only its key is all this archive call is given.
		Company company = new Company();
		company.setCompanyKey(COMPANY + 1);
		resourceIF.archiveOrganizations(List.of(itKey), company);
		assertEquals(List.of(opsKey), organizationIF.getDepartmentsIsStatus(COMPANY + 1, "A").stream().map(Department::getOrgObjKey).toList());
	}

	/** Moving a top-level department of one company before another leaves the order of another company's units as it was. */
	@Test
	void resequencingOneCompanyLeavesAnotherCompanyAlone() throws Exception {
		MarsJobFixture one = new MarsJobFixture("orgjob_seq_one");
		MarsJobFixture other = new MarsJobFixture("orgjob_seq_other");
		OrganizationIF organizationIF = TestContext.bean(OrganizationIF.class);
		int[] keys = new int[2];
		for (int i = 0; i < 2; i++) {
			Department d = new Department();
			d.setId("D" + i);
			d.setName("Unit " + i);
			d.setSeqNO(i + 1);
			keys[i] = organizationIF.createDepartment(d, one.company.getCompanyKey(), 0);
		}
		// resequenceOrganizations receives no company key, only the keys of the first company's
		// units.
		TestContext.bean(ResourceIF.class).resequenceOrganizations(0, keys[1], keys[0]);
		JdbcTemplate jdbc = new JdbcTemplate(TestContext.bean(DataSource.class));
		String sql = "SELECT seq_no FROM organization WHERE company_key = ? AND org_obj_key = ? AND type = 0";
		// The other company's unit with key 0 and type 0 must keep sequence number 0.
		assertEquals(List.of(0), jdbc.queryForList(sql, Integer.class, other.company.getCompanyKey(), 0));
		// The first unit, created with sequence 1, is expected at 3 after the move.
		assertEquals(List.of(3), jdbc.queryForList(sql, Integer.class, one.company.getCompanyKey(), keys[0]));
	}

	/** Personnel added to a vendor with a login (REST, SOAP, Q&A): an external user; the company's other users stay as they were. */
	@Test
	void vendorStaffGetsAnExternalAccount() throws Exception {
		MarsJobFixture fx = new MarsJobFixture("orgjob_vendor");
		OrganizationBase vendor = new OrganizationBase();
		// The vendor is a unit of type 1 whose key no call here creates.
		vendor.setOrgObjKey(87601);
		vendor.setType(1);
		FormSetting fs = new FormSetting();
		fs.put("user_id", "v.staff");
		fs.put("user_name", "Vendor Staff");
		fs.put("set_login", "Y");
		fs.put("passwd", "Vend0r!pass");

		ResourceIF resourceIF = TestContext.bean(ResourceIF.class);
		ValidationException ve = new ValidationException();
		// checkPersonnelData records problems in ve; an empty ve means the form passed the check.
		resourceIF.checkPersonnelData(fs, ve, vendor, fx.company, fx.admin.getResourceBundle(), 1, "");
		assertFalse(ve.hasMessage());
		int key = resourceIF.createPersonnels(fs, fx.company, fx.admin, vendor, 1);
		UserDaoIF userDao = TestContext.bean(UserDaoIF.class);
		User staff = userDao.loadUserByUserKey(fx.company.getCompanyKey(), key);
		assertEquals("v.staff", staff.getUserID());
		// The new login is expected as user type 3, while the admin's record is read again to see
		// it unchanged.
		assertEquals(3, staff.getUserType());
		assertEquals("admin", userDao.loadUserByUserKey(fx.company.getCompanyKey(), fx.admin.getUserKey()).getUserID());
	}
}
