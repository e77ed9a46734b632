package com.fenmetia.tm.server;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.TestContext;
import com.fenmetia.tm.app.Application;
import com.fenmetia.tm.app.AppConstants;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Doc;
import com.fenmetia.tm.data.Domain;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.UserDaoIF;

import java.util.List;

import javax.sql.DataSource;

import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Project documents (J47) through the calls ProjectDocWIF makes. ProjectIF.createProject reads the
 * licence, so the project row is written directly.
 */
class DocJobTest {

	/**
	 * pd_do_add_folder, pd_do_add_href into it, then pd_do_upd_href: the link sits in the folder's
	 * listing under its name and keeps the changed address.
	 */
	@Test
	void userAddsLinkInFolderAndChangesIt() throws Exception {
		Domain domain = new Domain();
		domain.setDomainID("dom_docjob");
		FormSetting<?> cfs = new FormSetting<>();
		cfs.put("company_name", "docjob");
		CompanyIF companyIF = TestContext.bean(CompanyIF.class);
		Company company = companyIF.findCompany(companyIF.createCompany(domain, cfs));
		User admin = TestContext.bean(UserDaoIF.class).loadUserByUserID(company.getCompanyKey(), "admin");
		admin.setComputedRoles(Application.getInstance().getAppRoles().computeUserRoles(admin, company));
		admin.setLanguage(company.getHttpLanguage());
		int project = 87001;
		new JdbcTemplate(TestContext.bean(DataSource.class)).update("INSERT INTO project (company_key, proj_obj_key) VALUES (?, ?)",
				company.getCompanyKey(), project);
		DocIF docIF = TestContext.bean(DocIF.class);
		FormSetting folderFs = new FormSetting();
		folderFs.put("name", "References");
		int folder = docIF.createProjFolder(admin, company, project, project, folderFs, null);
		FormSetting hrefFs = new FormSetting();
		hrefFs.put("name", "Code of practice");
		hrefFs.put("url", "https://example.org/cop");

		int href = docIF.createProjHref(admin, company, project, folder, hrefFs, null);
		FormSetting updFs = new FormSetting();
		updFs.put("name", "Code of practice");
		updFs.put("url", "https://example.org/cop-2");
		docIF.updateProjHref(null, admin, company, docIF.getDoc(company, href), updFs);

		List<Doc> listed = docIF.getDocsByParentKey(company, folder);
		assertEquals(List.of(href), listed.stream().map(Doc::getDocObjKey).toList());
		Doc link = docIF.getDoc(company, href);
		assertEquals(AppConstants.DOC_TYPE_HREF, link.getDocType());
		assertEquals("Code of practice", link.getDocSummary());
		assertEquals("https://example.org/cop-2", link.getAppShortData());
		assertEquals(folder, link.getParentObjKey());
	}
}
