/*
 * Tests iterations and work items against the database through container beans. The first test
 * builds a company on a domain row written with SQL, inserts a project row directly, creates an
 * iteration, and lists it for the project. The second test runs two work item inserts for one
 * project in overlapping transactions and checks that the project's IDs come out as 1 and 2.
 */
package com.fenmetia.tm.server;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.TestContext;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Domain;
import com.fenmetia.tm.data.Iteration;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.WorkItem;
import com.fenmetia.tm.data.dao.WorkItemDaoIF;

import java.util.List;

import javax.sql.DataSource;

import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.transaction.support.TransactionTemplate;

/** IterationResource → IterationIF: a project admin plans an iteration and reads the project's iterations. */
class IterationJobTest {

	@Test
	void adminCreatesAnIterationThatTheProjectLists() throws Exception {
		JdbcTemplate jdbc = new JdbcTemplate(TestContext.bean(DataSource.class));
		// The domain row as the admin domain's adm_add_domain stores it; its creation is licence-bound.
		jdbc.update("INSERT INTO domain (domain_id, domain_name, domain_type, domain_status, language) VALUES ('tbit', 'tbit.example', 'TM_ASP', 'A', 'us')");
		TestContext.bean(DomainIF.class).setupDomains();
		CompanyIF companyIF = TestContext.bean(CompanyIF.class);
		Domain domain = TestContext.bean(DomainIF.class).getDomainByDomainID("tbit");
		FormSetting<?> cfs = new FormSetting<>();
		cfs.put("company_name", "Iteration Job Co");
		Company company = companyIF.findCompany(companyIF.createCompany(domain, cfs));
		User admin = TestContext.bean(UserIF.class).getUserByUserID(company, "admin");
		// ProjectIF.createProject reads the licence; the project row stands in its place.
		int projKey = 930001;
		jdbc.update("INSERT INTO project (company_key, proj_obj_key, proj_name, proj_owner_key) VALUES (?, ?, 'Agile', ?)",
				company.getCompanyKey(), projKey, admin.getUserKey());

		IterationIF iterationIF = TestContext.bean(IterationIF.class);
		Iteration iteration = new Iteration();
		iteration.setCompanyKey(company.getCompanyKey());
		iteration.setProjObjKey(projKey);
		iteration.setIterationName("Sprint 1");
		iteration.setCreatedBy(admin.getUserKey());
		// The created iteration comes back with its key, and the listing is matched against that
		// key.
		int key = iterationIF.createIteration(company.getCompanyKey(), admin.getUserKey(), iteration).getIterationObjKey();

		List<Iteration> listed = iterationIF.getIteration(company.getCompanyKey(), admin.getUserKey(), projKey);
		assertEquals(List.of(key), listed.stream().map(Iteration::getIterationObjKey).toList());
		assertEquals("Sprint 1", listed.get(0).getIterationName());
	}

	/** Two requests create a work item in one project at the same time: each gets its own ID in the project. */
	@Test
	void workItemsCreatedAtOnceGetTheirOwnIds() throws Exception {
		WorkItemDaoIF dao = TestContext.bean(WorkItemDaoIF.class);
		TransactionTemplate tx = TestContext.bean(TransactionTemplate.class);
		int projKey = 930002;
		// The second insert runs on its own thread in its own transaction, and that thread is
		// started only from inside the first transaction.
		Thread second = new Thread(() -> tx.executeWithoutResult(s -> dao.createWorkItem(workItem(projKey, "Second"))));
		tx.executeWithoutResult(s -> {
			dao.createWorkItem(workItem(projKey, "First"));
			// The thread starts while the first transaction, holding its new row, is still open
			// and not committed.
			second.start();
			try {
				// If the second insert waits on a lock the first holds, an unbounded join would
				// never return, since the first commits only after this lambda ends; the two
				// seconds put a limit on that wait.
				second.join(2000);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		});
		// Waits for the second transaction to finish after the first one has committed.
		second.join();
		// Each insert gets its own ID in the project, 1 and then 2, even though the two
		// transactions overlapped.
		assertEquals(List.of(1, 2), new JdbcTemplate(TestContext.bean(DataSource.class))
				.queryForList("SELECT id FROM workitem WHERE proj_obj_key = ? ORDER BY id", Integer.class, projKey));
	}

	private static WorkItem workItem(int projKey, String summary) {
		WorkItem item = new WorkItem();
		item.setCompanyKey(93002);
		item.setProjObjKey(projKey);
		item.setSummary(summary);
		return item;
	}
}
