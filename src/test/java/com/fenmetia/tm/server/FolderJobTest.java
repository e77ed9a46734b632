package com.fenmetia.tm.server;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.TestContext;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Domain;
import com.fenmetia.tm.data.Folder;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.DomainDaoIF;
import com.fenmetia.tm.data.dao.UserDaoIF;

import java.util.List;

import javax.sql.DataSource;

import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Project folders through the calls FolderResource makes. ProjectIF.createProject reads the
 * licence, so the project row is written directly.
 */
class FolderJobTest {

	/** POST /v9/folder then GET /v9/folder: the new folder is listed under its parent with a creation log. */
	@Test
	void userCreatesFolderAndListsIt() throws Exception {
		// UserIF's lookup reads the domain tables, so the domain row is written and loaded as CompanyJobTest does.
		TestContext.bean(DomainDaoIF.class).createDomain("dom_folderjob", "folderjob", "TM_ASP", "us", "1", "GMT", "N", "");
		DomainIF domainIF = TestContext.bean(DomainIF.class);
		domainIF.setupDomains();
		Domain domain = domainIF.getDomainByDomainID("dom_folderjob");
		FormSetting<?> cfs = new FormSetting<>();
		cfs.put("company_name", "folderjob");
		CompanyIF companyIF = TestContext.bean(CompanyIF.class);
		Company company = companyIF.findCompany(companyIF.createCompany(domain, cfs));
		User admin = TestContext.bean(UserDaoIF.class).loadUserByUserID(company.getCompanyKey(), "admin");
		int project = 88001;
		new JdbcTemplate(TestContext.bean(DataSource.class)).update("INSERT INTO project (company_key, proj_obj_key, proj_owner_key) VALUES (?, ?, ?)",
				company.getCompanyKey(), project, admin.getUserKey());
		FolderIF folderIF = TestContext.bean(FolderIF.class);
		// The posted folder carries its company and creator, as createFolderForDragAndDrop fills them.
		Folder folder = new Folder();
		folder.setCompanyKey(company.getCompanyKey());
		folder.setCreatedBy(admin.getUserKey());
		folder.setProjObjKey(project);
		folder.setParentObjKey(project);
		folder.setFolderType("Doc");
		folder.setFolderName("Drawings");
		folder.setAccessList("*");

		int key = folderIF.createFolder(company.getCompanyKey(), admin.getUserKey(), folder).getFolderObjKey();

		List<Folder> listed = folderIF.getFoldersByParent(company.getCompanyKey(), admin.getUserKey(), project, project, "Doc", 0);
		assertEquals(List.of("Drawings"), listed.stream().map(Folder::getFolderName).toList());
		assertEquals(key, listed.get(0).getFolderObjKey());
		assertEquals(1, folderIF.getFolderLogs(company.getCompanyKey(), admin.getUserKey(), key).size());
	}
}
