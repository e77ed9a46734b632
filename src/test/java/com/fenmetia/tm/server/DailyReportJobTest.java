package com.fenmetia.tm.server;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fenmetia.tm.TestContext;
import com.fenmetia.tm.data.DailyReportQuestionSetting;

import java.util.List;

import javax.sql.DataSource;

import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Construction daily reports, p_enable_daily_report through DailyReportIF. ProjectIF.createProject reads
 * the licence, so the project row is written directly.
 */
class DailyReportJobTest {

	/** Enabling sets the project's flag and gives it the company's three default questions. */
	@Test
	void enabledProjectGetsFlagAndDefaultQuestions() throws Exception {
		MarsJobFixture fx = new MarsJobFixture("drep92003");
		int companyKey = fx.company.getCompanyKey();
		int project = 92003;
		JdbcTemplate jdbc = new JdbcTemplate(TestContext.bean(DataSource.class));
		jdbc.update("INSERT INTO project (company_key, proj_obj_key) VALUES (?, ?)", companyKey, project);
		DailyReportIF dailyReportIF = TestContext.bean(DailyReportIF.class);

		dailyReportIF.enableProjDailyReport(companyKey, project);

		assertEquals("Y", jdbc.queryForObject("SELECT con_daily_report_enabled_flag FROM project WHERE proj_obj_key = ?",
				String.class, project));
		List<DailyReportQuestionSetting> questions = dailyReportIF.getAllDailyReportQuestionSettings(companyKey, project, true);
		assertEquals(3, questions.size());
	}

	/** A daily report's default actual rate is the project's rate on the report's day: worked value over contract value. */
	@Test
	void actualRateOfAPastDayCountsTheWorkDoneUpToThatDay() throws Exception {
		int companyKey = 92004;
		int project = 92004;
		JdbcTemplate jdbc = new JdbcTemplate(TestContext.bean(DataSource.class));
		jdbc.update("INSERT INTO daily_report_contract_version (company_key, proj_obj_key, start_date, version) VALUES (?, ?, 20240101, 1)",
				companyKey, project);
		jdbc.update("INSERT INTO daily_report_contract (company_key, id, proj_obj_key, contract_quantity, unit_price, version) VALUES (?, 1, ?, 10, 10, 1)",
				companyKey, project);
		for (int[] worked : new int[][] { { 20240105, 5 }, { 20240110, 3 } }) {
			jdbc.update("INSERT INTO daily_report_contract_worked (company_key, daily_report_contract_id, root_obj_key, parent_obj_key, report_date,"
					+ " usage_amount, version) VALUES (?, 1, ?, ?, ?, ?, 1)", companyKey, project, project, worked[0], worked[1]);
		}

		assertEquals(0.5f, TestContext.bean(ProjectIF.class).getProjectFinishedRateOfCurrentProj(companyKey, project, 20240106), 0.001f);
	}
}
