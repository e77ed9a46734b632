package com.fenmetia.tm.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenmetia.tm.data.IssueStateDef;
import com.fenmetia.tm.data.IssueType;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class IssueTypeJobTest {

	@Test
	void addedIssueTypeComesBackWithItsStatesAndPriority() throws Exception {
		MarsJobFixture fx = new MarsJobFixture("itype" + System.nanoTime() % 100000);
		int key = fx.addIssueType("Defect");

		IssueType type = fx.marsIF.getIssueType(key);
		assertEquals("Defect", type.getIssueTypeName());
		assertEquals(fx.company.getCompanyKey(), type.getCompanyKey());
		assertTrue(fx.marsIF.getIssueTypes(fx.company.getCompanyKey()).stream().anyMatch(t -> t.getIssueTypeKey() == key));
		List<IssueStateDef> states = fx.marsIF.getIssueStates(key);
		assertEquals(List.of("Open", "Done"), states.stream().map(IssueStateDef::getStateName).collect(Collectors.toList()));
		assertTrue(states.get(1).isFinishState());
		assertEquals(1, fx.marsIF.getIssuePriorities(fx.company.getCompanyKey(), key).size());
	}
}
