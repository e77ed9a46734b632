/*
 * Checks issue handling outside projects, each test on a fresh company from MarsJobFixture. A
 * reported issue keeps its summary, type, state and creator. A UDA sign empties the issue column
 * and stores a sign row. A bean without a deadline fills empty form values, and a batch update
 * ends the pool threads it starts.
 */
package com.fenmetia.tm.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.IssueBean;
import com.fenmetia.tm.TestContext;
import com.fenmetia.tm.data.IssueStateDef;

import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.sql.DataSource;

import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;

/** Report an issue (outside projects) and read it back. */
class MarsIssueJobTest {

	@Test
	void reportedIssueIsStoredWithItsTypeAndState() throws Exception {
		// The nanoTime remainder varies the company and domain name between runs that share one
		// database.
		MarsJobFixture fx = new MarsJobFixture("issue" + System.nanoTime() % 100000);
		List<IssueStateDef> states = fx.marsIF.getIssueStates(fx.addIssueType("Bug"));
		// addIssueType lists Open before Done, so the first state returned is taken as the open
		// one.
		int open = states.get(0).getStateKey();

		Issue issue = fx.marsIF.getIssue(fx.addIssue("Pump leaks", open));
		assertEquals("Pump leaks", issue.getSummary());
		assertEquals(fx.issueTypeKey, issue.getIssueTypeKey());
		assertEquals(open, issue.getIssueStateKey());
		assertEquals(fx.admin.getUserKey(), issue.getCreatedBy());
	}

	@Test
	void udaSignClearsTheImageAndKeepsTheApproval() throws Exception {
		MarsJobFixture fx = new MarsJobFixture("sign" + System.nanoTime() % 100000);
		int open = fx.marsIF.getIssueStates(fx.addIssueType("Bug")).get(0).getStateKey();
		int issueKey = fx.addIssue("Stamp", open);
		int companyKey = fx.company.getCompanyKey();

		fx.marsIF.updateIssueUdaSign(companyKey, fx.admin.getUserKey(), issueKey, "uda1", "A", "OK", "Approver");
		JdbcTemplate jdbc = new JdbcTemplate(TestContext.bean(DataSource.class));
		// After signing, the uda1 column of the issue row holds an empty string, while the
		// approval is kept in issue_uda_sign.
		assertEquals("", jdbc.queryForObject("SELECT uda1 FROM issue WHERE issue_obj_key = ?", String.class, issueKey));
		Map<String, Object> row = jdbc.queryForMap("SELECT * FROM issue_uda_sign WHERE company_key = ? AND issue_obj_key = ?", companyKey, issueKey);
		assertEquals("Approver", row.get("uda_label"));
		assertEquals(fx.admin.getUserKey(), row.get("user_key"));
		// The stored name begins with the sign code in parentheses followed by the comment passed
		// in, so "A" and "OK" give "(A)OK("; the rest of the name is not checked.
		assertTrue(((String) row.get("obsolescence_name")).startsWith("(A)OK("));
	}

	/** An issue bean with no deadline and no one next in charge fills both form fields with an empty value. */
	@Test
	void issueBeanWithoutDeadlineFillsTheFormWithEmptyValues() {
		IssueBean bean = new IssueBean();
		bean.setSummary("No deadline");
		FormSetting fs = new FormSetting();
		bean.toFormSetting(fs);
		assertEquals("No deadline", fs.getValue("summary"));
		assertEquals("", fs.getValue("deadline"));
		assertEquals("", fs.getValue("nextInCharge"));
	}

	/** The follow-up check that an issue update hands to its own thread leaves no thread behind once it is done. */
	@Test
	void batchUpdateLeavesNoThreadBehind() throws Exception {
		MarsJobFixture fx = new MarsJobFixture("thread" + System.nanoTime() % 100000);
		int open = fx.marsIF.getIssueStates(fx.addIssueType("Bug")).get(0).getStateKey();
		int issueKey = fx.addIssue("Valve", open);
		// Threads alive before the update are recorded so that only threads started by it are
		// waited on.
		Set<Thread> before = Thread.getAllStackTraces().keySet();

		FormSetting fs = new FormSetting();
		fs.put("issueObjKey", String.valueOf(issueKey));
		// An existing issue's fields carry its key as suffix, whereas addIssue uses suffix 0 for a
		// new one.
		fs.put("summary_" + issueKey, "Valve sticks");
		fs.put("issue_type_key_" + issueKey, String.valueOf(fx.issueTypeKey));
		// The fifth argument is false here, where addIssue passes true.
		fx.marsIF.separateBatchUpdateMarsIssueFormSetting(fx.company, fx.admin, fs, null, false, false, false);
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			// Only new threads with the default executor name prefix "pool-" are checked; each
			// gets up to ten seconds to finish before it must be dead.
			if (!before.contains(thread) && thread.getName().startsWith("pool-")) {
				thread.join(10000);
				assertFalse(thread.isAlive(), thread.getName());
			}
		}
	}
}
