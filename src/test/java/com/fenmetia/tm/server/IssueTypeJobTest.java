/*
 * Drives the issue tracking service through a MarsJobFixture, which supplies a company and adds
 * issue types. One test checks that a new type comes back with its name, its company, two states
 * and one priority. The other test sets up two action processes, makes one of them the default,
 * deletes the other, and checks what is left.
 */
package com.fenmetia.tm.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenmetia.tm.TestContext;
import com.fenmetia.tm.data.ActionProcess;
import com.fenmetia.tm.data.IssueStateDef;
import com.fenmetia.tm.data.IssueType;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class IssueTypeJobTest {

	@Test
	void addedIssueTypeComesBackWithItsStatesAndPriority() throws Exception {
		// The nanoTime suffix keeps the fixture's names apart across runs on one database, and %
		// 100000 keeps it between 0 and 99999.
		MarsJobFixture fx = new MarsJobFixture("itype" + System.nanoTime() % 100000);
		int key = fx.addIssueType("Defect");

		IssueType type = fx.marsIF.getIssueType(key);
		assertEquals("Defect", type.getIssueTypeName());
		assertEquals(fx.company.getCompanyKey(), type.getCompanyKey());
		assertTrue(fx.marsIF.getIssueTypes(fx.company.getCompanyKey()).stream().anyMatch(t -> t.getIssueTypeKey() == key));
		List<IssueStateDef> states = fx.marsIF.getIssueStates(key);
		assertEquals(List.of("Open", "Done"), states.stream().map(IssueStateDef::getStateName).collect(Collectors.toList()));
		// The second state, Done, is the finish state.
		assertTrue(states.get(1).isFinishState());
		assertEquals(1, fx.marsIF.getIssuePriorities(fx.company.getCompanyKey(), key).size());
	}

	/** The issue type's action processes (IssueTypeWIF's default / delete requests). */
	@Test
	void actionProcessIsMadeDefaultAndRemoved() throws Exception {
		MarsJobFixture fx = new MarsJobFixture("iproc" + System.nanoTime() % 100000);
		int key = fx.addIssueType("Audit");
		TaskFlowIF taskFlowIF = TestContext.bean(TaskFlowIF.class);
		taskFlowIF.createProcessCategory(fx.company, "Actions");
		int category = taskFlowIF.loadCompanyProcessCategories(fx.company, false, true).get(0).getCategoryKey();
		int p1 = taskFlowIF.createProcess(fx.company, category, "Check", "1", "N", "", "N");
		int p2 = taskFlowIF.createProcess(fx.company, category, "Fix", "1", "N", "", "N");
		// Both processes start as non-default, and updateActionProcess then marks the second one
		// as the default.
		fx.marsIF.createNonDefaultActionProcesses(key, List.of(p1, p2));

		fx.marsIF.updateActionProcess(key, p2, "Y");
		fx.marsIF.deleteActionProcess(key, p1);
		List<ActionProcess> left = fx.marsIF.getActionProcesses(key);
		assertEquals(1, left.size());
		assertEquals(p2, left.get(0).getProcessKey());
		assertTrue(left.get(0).isDefault());

		// Once p1 is deleted, making it the default fails with a runtime exception.
		assertThrows(RuntimeException.class, () -> fx.marsIF.updateActionProcess(key, p1, "Y"));
	}
}
