/*
 * Runs one attachment round trip through the AttachmentIF bean. A company is created for a bare
 * Domain, and its admin user is loaded and given computed roles and the company's language. A link
 * attachment is then created from form fields, listed by parent key and type, and deleted. The
 * list calls and the delete all use parent 86001 with type 12. The empty list at the end therefore
 * shows that the only attachment under that parent is gone.
 */
package com.fenmetia.tm.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.TestContext;
import com.fenmetia.tm.app.Application;
import com.fenmetia.tm.data.Attachment;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Domain;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.UserDaoIF;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** Generic attachments through the calls AttachmentWIF makes. */
class AttachmentJobTest {

	/**
	 * attachment_create_attachment with a link, attachment_view_attachments, then
	 * attachment_delete_attachment: the link is stored under its parent, listed, and removed.
	 */
	@Test
	void userAttachesLinkListsAndDeletesIt() throws Exception {
		Domain domain = new Domain();
		domain.setDomainID("dom_attjob");
		FormSetting<?> cfs = new FormSetting<>();
		cfs.put("company_name", "attjob");
		CompanyIF companyIF = TestContext.bean(CompanyIF.class);
		// createCompany returns the new company key, which findCompany turns into the stored
		// Company.
		Company company = companyIF.findCompany(companyIF.createCompany(domain, cfs));
		// The new company holds a user with login id admin, which is loaded here as the acting
		// user.
		User admin = TestContext.bean(UserDaoIF.class).loadUserByUserID(company.getCompanyKey(), "admin");
		// Roles and language are filled in on the loaded user before it is passed to
		// createAttachmentCommon.
		admin.setComputedRoles(Application.getInstance().getAppRoles().computeUserRoles(admin, company));
		admin.setLanguage(company.getHttpLanguage());
		AttachmentIF attachmentIF = TestContext.bean(AttachmentIF.class);
		FormSetting fs = new FormSetting();
		fs.put("url", "https://example.org/spec");
		fs.put("urlName", "Spec link");
		// Form values are strings. Project 0, parent 86001 and type 12 place the link, and the
		// same parent and type pair lists it below.
		fs.put("projObjKey", "0");
		fs.put("parentObjKey", "86001");
		fs.put("parentType", "12");

		// The entry's value collects validation messages; having none means the link was accepted.
		Map.Entry<?, ValidationException> result = attachmentIF.createAttachmentCommon(company, admin, fs, null);

		assertFalse(result.getValue().hasMessage());
		List<Attachment> attachments = attachmentIF.getAttachments(86001, 12);
		assertEquals(1, attachments.size());
		Attachment link = attachments.get(0);
		assertEquals("Spec link", link.getAttachmentName());
		assertEquals("https://example.org/spec", link.getContentUrl());
		// The creator stored on the attachment is the user passed to createAttachmentCommon.
		assertEquals(admin.getUserKey(), link.getCreatedBy());

		attachmentIF.deleteAttachment(link.getAttachmentObjKey());
		assertNull(attachmentIF.getAttachment(link.getAttachmentObjKey()));
		assertEquals(List.of(), attachmentIF.getAttachments(86001, 12));
	}
}
