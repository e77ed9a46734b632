package com.fenmetia.tm.server;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.IssueStateDef;

import java.util.List;

import org.junit.jupiter.api.Test;

/** J35/R12: report an issue (outside projects) and read it back. */
class MarsIssueJobTest {

	@Test
	void reportedIssueIsStoredWithItsTypeAndState() throws Exception {
		MarsJobFixture fx = new MarsJobFixture("issue" + System.nanoTime() % 100000);
		List<IssueStateDef> states = fx.marsIF.getIssueStates(fx.addIssueType("Bug"));
		int open = states.get(0).getStateKey();

		Issue issue = fx.marsIF.getIssue(fx.addIssue("Pump leaks", open));
		assertEquals("Pump leaks", issue.getSummary());
		assertEquals(fx.issueTypeKey, issue.getIssueTypeKey());
		assertEquals(open, issue.getIssueStateKey());
		assertEquals(fx.admin.getUserKey(), issue.getCreatedBy());
	}
}
