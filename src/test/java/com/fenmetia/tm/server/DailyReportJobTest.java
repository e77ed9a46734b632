package com.fenmetia.tm.server;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fenmetia.tm.TestContext;
import com.fenmetia.tm.data.DailyReportQuestionSetting;

import java.util.List;

import javax.sql.DataSource;

import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Construction daily reports, J80 p_enable_daily_report through DailyReportIF. ProjectIF.createProject reads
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
}
