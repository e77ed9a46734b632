package com.fenmetia.tm.server;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fenmetia.tm.TestContext;
import com.fenmetia.tm.data.Department;
import com.fenmetia.tm.data.OBSRoot;

import java.util.List;

import org.junit.jupiter.api.Test;

/** Job R06/J17: create organisation units, find them in the OBS tree, archive one. */
class OrganizationJobTest {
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
		assertEquals(qaKey, organizationIF.getDepartmentByOrgId(COMPANY, "qa").getOrgObjKey());
		resourceIF.removeCachedObsTree(COMPANY, 0);
		OBSRoot obs = resourceIF.getOBSTree(COMPANY, 0);
		assertEquals(rdKey, obs.getOrganization(qaKey).getTreeParentObjKey());

		organizationIF.archiveOrganizations(List.of(qaKey), COMPANY);
		assertEquals(List.of(rdKey), organizationIF.getDepartmentsIsStatus(COMPANY, "A").stream().map(Department::getOrgObjKey).toList());
		assertEquals(2, organizationIF.getDepartments(COMPANY).size());
	}
}
