/*
 * Drives the task-flow service through the calls the process admin requests make, then reads back
 * what they stored. Each test builds its own company, either through the local helper or TestWeb.
 * It then adds categories, processes, state definitions, transitions or project processes to that
 * company, and checks them through the service's load methods. One test skips the service's
 * loaders and reads a table through plain JDBC using fixed keys. The tests share only the
 * context's beans and database, and each company gets a distinct name.
 */
package com.fenmetia.tm.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.TestContext;
import com.fenmetia.tm.TestWeb;
import com.fenmetia.tm.app.Application;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Domain;
import com.fenmetia.tm.data.ProcessBase;
import com.fenmetia.tm.data.ProcessCategory;
import com.fenmetia.tm.data.StateDef;
import com.fenmetia.tm.data.StateInstance;
import com.fenmetia.tm.data.StateTransition;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.UserDaoIF;

import java.util.List;

import javax.sql.DataSource;

import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;

/** Process definitions through the calls TaskFlowWIF makes on process_* admin requests. */
class TaskFlowJobTest {

	/**
	 * Builds a Domain object in memory only, with id "dom_" plus the name, and passes a form
	 * holding nothing but company_name. The key that createCompany returns goes straight to
	 * findCompany, so the caller gets the company as the service reads it back, not an object
	 * built here.
	 */
	private static Company newCompany(String name) throws Exception {
		Domain domain = new Domain();
		domain.setDomainID("dom_" + name);
		FormSetting<?> fs = new FormSetting<>();
		fs.put("company_name", name);
		CompanyIF companyIF = TestContext.bean(CompanyIF.class);
		return companyIF.findCompany(companyIF.createCompany(domain, fs));
	}

	/**
	 * process_do_edit_category (add) then process_do_add_user_defined_process: a category, a
	 * process in it and its two states (the second one finishing) are stored and read back.
	 */
	@Test
	void adminDefinesCategoryAndProcessWithStates() throws Exception {
		TaskFlowIF taskFlowIF = TestContext.bean(TaskFlowIF.class);
		Company company = newCompany("tfjob_proc");

		// The return of createProcessCategory is not used, so the new category is found again by
		// its name in the company's list. orElseThrow fails the test if it is missing.
		taskFlowIF.createProcessCategory(company, "Approvals");
		ProcessCategory category = taskFlowIF.loadCompanyProcessCategories(company, false, true).stream()
				.filter(c -> "Approvals".equals(c.getCategoryName())).findFirst().orElseThrow();
		// The key returned here is the handle that every later call in this test uses for the
		// process.
		int processKey = taskFlowIF.createProcess(company, category.getCategoryKey(), "Sign-off", "1", "N", "", "N");
		// The names array is given twice, for both name parameters. The first per-state flag array
		// puts "Y" only on the second state, which is the state the last assertion expects to be
		// finished.
		taskFlowIF.createStateDefs(company.getCompanyKey(), processKey, 1, new String[] { "Draft", "Signed" },
				new String[] { "Draft", "Signed" }, "N", new String[] { "N", "Y" }, new String[] { "N", "N" },
				new String[] { "N", "N" }, 0);

		// Fully qualified, because the plain name Process would resolve to java.lang.Process.
		com.fenmetia.tm.data.Process process = taskFlowIF.loadProcess(company.getCompanyKey(), processKey);
		assertEquals("Sign-off", process.getProcessName());
		assertEquals(category.getCategoryKey(), process.getCategoryKey());
		List<StateDef> states = taskFlowIF.loadStateDefs(company.getCompanyKey(), processKey);
		// The list is compared element by element, so loadStateDefs must return the states in the
		// order they were given.
		assertEquals(List.of("Draft", "Signed"), states.stream().map(StateDef::getStateName).toList());
		assertTrue(states.get(1).isFinishedState());
	}

	/** deleteStateByTask's transition list: the transitions leaving the process's own states are in it. */
	@Test
	void projStateTransitionsHoldThoseLeavingTheStates() throws Exception {
		TaskFlowIF taskFlowIF = TestContext.bean(TaskFlowIF.class);
		Company company = newCompany("tfjob_trans");
		int ck = company.getCompanyKey();
		// Takes the first category the new company already has. This relies on createCompany
		// giving each company at least one category; get(0) throws on an empty list.
		int processKey = taskFlowIF.createProcess(company, taskFlowIF.loadCompanyProcessCategories(company, false, false).get(0)
				.getCategoryKey(), "Review", "1", "N", "", "N");
		taskFlowIF.createStateDefs(ck, processKey, 1, new String[] { "Draft", "Signed" }, new String[] { "Draft", "Signed" }, "N",
				new String[] { "N", "Y" }, new String[] { "N", "N" }, new String[] { "N", "N" }, 0);
		List<StateDef> states = taskFlowIF.loadStateDefs(ck, processKey);
		// One transition, named "Sign", from the first state (Draft) to the second (Signed).
		taskFlowIF.createStateTransition(ck, processKey, states.get(0).getStateKey(), states.get(1).getStateKey(), "Sign", "1", "");

		// The result is cast to a raw List and each element to StateTransition. Only one
		// transition whose first state is Draft has to be present, so any other transitions in the
		// list do not fail the check.
		assertTrue(((List<?>) taskFlowIF.loadProjStateTransitions(ck, processKey)).stream()
				.anyMatch(t -> ((StateTransition) t).getState1Key() == states.get(0).getStateKey()));
	}

	/** The process list of a project's uda set holds the processes set for it, not the "no process" entry. */
	@Test
	void projProcessListHoldsTheProjectsProcesses() throws Exception {
		TaskFlowIF taskFlowIF = TestContext.bean(TaskFlowIF.class);
		Company company = TestWeb.newCompany("tfjob_pplist");
		User admin = TestContext.bean(UserIF.class).getUserByUserID(company, "admin");
		int projKey = TestWeb.newProject(company, "Jetty");
		int processKey = taskFlowIF.createProcess(company, taskFlowIF.loadCompanyProcessCategories(company, false, false).get(0)
				.getCategoryKey(), "Inspection", "1", "N", "", "N");
		// The process list holds -999 next to the real key. The assertion below expects only the
		// real key back, so the -999 entry must not come out of getProjProcessBaseList. The same 1
		// goes to both calls, so the lookup reads the set that was written.
		taskFlowIF.createProjProcess(company, admin, TestContext.bean(ProjectIF.class).getProject(company, projKey), 1, "N",
				processKey, List.of(-999, processKey));

		assertEquals(List.of(processKey), taskFlowIF.getProjProcessBaseList(company.getCompanyKey(), projKey, 1, null).stream()
				.map(ProcessBase::getProcessKey).toList());
	}

	/**
	 * executeProcessAction's origin to-do totals: each origin to-do counts one on the transition
	 * taken from a multi-filled state, and leaving that state drops its totals.
	 */
	@Test
	void originTodoTotalsCountUpAndResetWhenTheStateIsLeft() {
		// Calls the implementation bean directly, since the two total methods are invoked without
		// any process request around them.
		TaskFlowIFImpl taskFlow = TestContext.bean(TaskFlowIFImpl.class);
		JdbcTemplate jdbc = new JdbcTemplate(TestContext.bean(DataSource.class));
		// COALESCE makes the query give 0 rather than null when no rows match, which the check
		// after the reset relies on. Keys 9101 and 9102 are used as they are; this test creates no
		// process or state instance for them.
		String total = "SELECT COALESCE(SUM(total_origin_todo), 0) FROM multi_filled_state_total_origin_todo"
				+ " WHERE process_instance_key = 9101 AND state_instance_key = 9102";
		// Two origin to-dos, 7 and 8, on the same transition 9103. Each adds one, so the sum is 2
		// whether they land in one row or two.
		taskFlow.updateMultiFilledStateTotalOriginTodo(1, 9101, 9102, 9103, 7);
		taskFlow.updateMultiFilledStateTotalOriginTodo(1, 9101, 9102, 9103, 8);
		assertEquals(2, jdbc.queryForObject(total, Integer.class));

		// Only the process-instance key and the state-instance key are set. Afterwards the sum is
		// 0, whether the rows are deleted or zeroed.
		StateInstance left = new StateInstance();
		left.setProcessInstanceKey(9101);
		left.setStateInstanceKey(9102);
		taskFlow.resetMultiFilledStateTotalOriginTodo(left);
		assertEquals(0, jdbc.queryForObject(total, Integer.class));
	}

	/**
	 * p_execute_external_process on a document: executeDocCensoringState moves the document to the
	 * censoring state, so the document read back carries that state's key.
	 */
	@Test
	void docCensoringStateIsWrittenToTheDocument() throws Exception {
		TaskFlowIF taskFlowIF = TestContext.bean(TaskFlowIF.class);
		DocIF docIF = TestContext.bean(DocIF.class);
		Company company = newCompany("tfjob_doc_censor");
		int ck = company.getCompanyKey();
		// The user comes from the DAO, then gets its computed roles and language set by hand
		// before it is passed to the document and process calls.
		User admin = TestContext.bean(UserDaoIF.class).loadUserByUserID(ck, "admin");
		admin.setComputedRoles(Application.getInstance().getAppRoles().computeUserRoles(admin, company));
		admin.setLanguage(company.getHttpLanguage());
		// A bare project row with key 87101. The same key is passed twice to createProjHref, whose
		// return value is the document key that the final read uses.
		new JdbcTemplate(TestContext.bean(DataSource.class)).update("INSERT INTO project (company_key, proj_obj_key) VALUES (?, ?)", ck, 87101);
		FormSetting hrefFs = new FormSetting();
		hrefFs.put("name", "Method statement");
		hrefFs.put("url", "https://example.org/method");
		int doc = docIF.createProjHref(admin, company, 87101, 87101, hrefFs, null);
		int processKey = taskFlowIF.createProcess(company, taskFlowIF.loadCompanyProcessCategories(company, false, false).get(0)
				.getCategoryKey(), "Outside Review", "1", "N", "", "N");
		taskFlowIF.createStateDefs(ck, processKey, 1, new String[] { "Draft", "Under review" }, new String[] { "Draft", "Under review" }, "N",
				new String[] { "N", "N" }, new String[] { "N", "N" }, new String[] { "N", "N" }, 0);
		// The second definition ("Under review") is the censoring state. Both of its flags are
		// "N", so the state is not a finishing state.
		StateDef censoring = taskFlowIF.loadStateDefs(ck, processKey).get(1);

		taskFlowIF.executeDocCensoringState(company, admin, doc, censoring, "Outside Review");

		// The document is read fresh through DocIF, so the check sees the state key as stored, not
		// a value held by this test.
		assertEquals(censoring.getStateKey(), docIF.getDoc(company, doc).getStateKey());
	}
}
