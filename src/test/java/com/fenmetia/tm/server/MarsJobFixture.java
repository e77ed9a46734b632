package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.TestContext;
import com.fenmetia.tm.app.Application;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Domain;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.UserDaoIF;

import java.util.List;
import java.util.Map;

/**
 * A fresh company with its admin, made by CompanyIF, and its issue types. Issues stay outside projects:
 * ProjectIF.createProject reads the licence.
 */
final class MarsJobFixture {
	final MarsIF marsIF = TestContext.bean(MarsIF.class);
	final Company company;
	final User admin;
	int issueTypeKey;

	MarsJobFixture(String name) throws Exception {
		Domain domain = new Domain();
		domain.setDomainID("dom_" + name);
		FormSetting<?> cfs = new FormSetting<>();
		cfs.put("company_name", name);
		cfs.put("options", "1003,1018");
		CompanyIF companyIF = TestContext.bean(CompanyIF.class);
		company = companyIF.findCompany(companyIF.createCompany(domain, cfs));
		// UserIF's lookup ends in the domain tables that only DomainIF.start() (behind the licence) fills,
		// so the admin is loaded and given roles and language as UserIFImpl.postProcess does up to there.
		admin = TestContext.bean(UserDaoIF.class).loadUserByUserID(company.getCompanyKey(), "admin");
		admin.setComputedRoles(Application.getInstance().getAppRoles().computeUserRoles(admin, company));
		admin.setLanguage(company.getHttpLanguage());
	}

	/** Adds a state-mode issue type with states Open and Done (finish) and one priority, as IssueTypeWIF does. */
	int addIssueType(String typeName) throws Exception {
		FormSetting<?> fs = new FormSetting<>();
		fs.put("typeName", typeName);
		fs.put("typeDetail", "detail");
		fs.put("processing_mode", "S");
		fs.put("action_processing_mode", "S");
		fs.put("issueTypeRecordTimeSheetRadio", "N");
		fs.put("issueTypeCodingNo", "");
		List<Map<String, String>> priorities = List.of(Map.of("priorityName", "High", "priorityDescription", "h", "isArchivedFlag", "N"));
		List<Map<String, String>> states = List.of(
				Map.of("stateName", "Open", "description", "o", "isFinishStateFlag", "N", "isTerminateStateFlag", "N"),
				Map.of("stateName", "Done", "description", "d", "isFinishStateFlag", "Y", "isTerminateStateFlag", "N"));
		marsIF.createCompleteIssueType(company, fs, priorities, states, List.of());
		issueTypeKey = marsIF.getIssueTypeKeyByIssueName(company.getCompanyKey(), typeName);
		return issueTypeKey;
	}

	/** Creates one issue outside projects through the batch path that the issue screens and REST take. */
	int addIssue(String summary, int stateKey) throws Exception {
		FormSetting fs = new FormSetting();
		fs.put("issueObjKey", "0");
		fs.put("summary_0", summary);
		fs.put("description_0", "desc");
		fs.put("issue_type_key_0", String.valueOf(issueTypeKey));
		fs.put("issue_state_key_0", String.valueOf(stateKey));
		fs.put("mode_0", "1");
		List<FormSetting> all = marsIF.separateBatchUpdateMarsIssueFormSetting(company, admin, fs, null, true, false, false);
		return marsIF.batchCreateMarsIssue(company, admin, null, all, 0, 0).iterator().next();
	}
}
