/*
 * Exercises knowledge maps through the calls a web layer would make. A new company's admin is
 * loaded and given roles and language by hand, and two maps are created as parent and child. The
 * test then checks the stored map, the company tree and the refusal of a blank name.
 */
package com.fenmetia.tm.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.TestContext;
import com.fenmetia.tm.app.Application;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Domain;
import com.fenmetia.tm.data.Knowledge;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.UserDaoIF;

import java.util.List;

import org.junit.jupiter.api.Test;

/** Knowledge maps through the calls KnowledgeWIF makes. */
class KnowledgeJobTest {

	/**
	 * Builds the add-map form, with the description derived from the name. Parent 0 puts the map
	 * at the top, so mapForm("Welding", top) yields a child of the first map.
	 */
	private static FormSetting mapForm(String name, int parent) {
		FormSetting fs = new FormSetting();
		fs.put("item_name", name);
		fs.put("description", name + " maps");
		fs.put("parent_obj_key", String.valueOf(parent));
		return fs;
	}

	/**
	 * km_do_add_map for a top map and a map under it, then km_view_map: both are in the company's
	 * knowledge tree, the second one under the first; a nameless map is refused.
	 */
	@Test
	void userAddsMapsIntoTheKnowledgeTree() throws Exception {
		Domain domain = new Domain();
		domain.setDomainID("dom_kmjob");
		FormSetting<?> cfs = new FormSetting<>();
		cfs.put("company_name", "kmjob");
		CompanyIF companyIF = TestContext.bean(CompanyIF.class);
		Company company = companyIF.findCompany(companyIF.createCompany(domain, cfs));
		// The admin is read straight from the user table and given computed roles and the
		// company's language before any knowledge call uses it.
		User admin = TestContext.bean(UserDaoIF.class).loadUserByUserID(company.getCompanyKey(), "admin");
		admin.setComputedRoles(Application.getInstance().getAppRoles().computeUserRoles(admin, company));
		admin.setLanguage(company.getHttpLanguage());
		KnowledgeIF knowledgeIF = TestContext.bean(KnowledgeIF.class);

		int top = knowledgeIF.createKnowledge(admin, company, mapForm("Standards", 0));
		int child = knowledgeIF.createKnowledge(admin, company, mapForm("Welding", top));

		Knowledge stored = knowledgeIF.getKnowledge(admin, company, child);
		assertEquals("Welding", stored.getName());
		assertEquals(top, stored.getParentObjKey());
		// Unlike the other knowledge calls, getKnowledgeRoot takes the company before the user.
		List<?> children = knowledgeIF.getKnowledgeRoot(company, admin).getChildKnowledges(top);
		assertEquals(List.of("Welding"), children.stream().map(k -> ((Knowledge) k).getName()).toList());
		// A name of a single space counts as missing, so creation throws ValidationException
		// instead of returning a key.
		assertThrows(ValidationException.class, () -> knowledgeIF.createKnowledge(admin, company, mapForm(" ", 0)));
	}
}
