package com.fenmetia.tm.data.dao;
import com.fenmetia.framework.common.DaoBase;
import com.fenmetia.tm.data.ProjecStateRej;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.dao.mapper.ProjecStateRejMapper;
import com.fenmetia.tm.data.dao.mapper.ProjectBaseMapper;

import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.stereotype.Repository;

/**
 * Project read queries. Every caller value is bound as a named parameter and never spliced into
 * the SQL text.
 */
@Repository
public class ProjectDao extends DaoBase implements ProjectDaoIF {

	/**
	 * Reads one project's key and the rejected flag of its current state instance. The company key
	 * limits the lookup to that company's projects.
	 */
	@Override
	public ProjecStateRej getProjectStateRej(int companyKey, int projObjKey) {
		// Each fragment starts with a space and ends with a newline, so adjacent pieces never run
		// together into one token.
		var sb = new StringBuilder();
		sb.append(" SELECT p.proj_obj_key, \n");
		sb.append("     s.is_rejected_state_flag \n");
		sb.append(" FROM project p LEFT JOIN state_instance s \n");
		sb.append("     ON p.state_instance_key = s.state_instance_key \n");
		sb.append(" WHERE p.proj_obj_key = :projObjKey \n");
		sb.append("     AND p.company_key = :companyKey");

		// The names given here must match the :companyKey and :projObjKey placeholders exactly. A
		// placeholder with no bound value makes the template throw before the query runs.
		SqlParameterSource params = new MapSqlParameterSource()
				.addValue("companyKey", companyKey)
				.addValue("projObjKey", projObjKey);

		// A project with this key must exist within this company, or queryForObject throws
		// EmptyResultDataAccessException. A key that belongs to another company fails the same
		// way. A project whose state_instance_key has no state_instance row still gives one row,
		// with a null rejected flag.
		ProjecStateRej data = (ProjecStateRej) getNamedParameterJdbcTemplate()
				.queryForObject(sb.toString(), params,
						new ProjecStateRejMapper());

		return data;
	}

	/*
	 * Loads the company's document-holder project; its schedule and
	 * feature columns are returned as fixed defaults.
	 */
	@Override
	public ProjectBase loadDocCenter(int companyKey) {
		var sb = new StringBuilder();
		sb.append(" SELECT p.proj_obj_key, \n");
		sb.append("     p.company_key, \n");
		sb.append("     p.proj_name, \n");
		sb.append("     p.proj_id, \n");
		sb.append("     p.proj_desc, \n");
		sb.append("     p.proj_owner_key, \n");
		sb.append("     p.proj_owner_id, \n");
		sb.append("     p.user_name, \n");
		sb.append("     p.proj_type, \n");
		sb.append("     p.proj_importance, \n");
		sb.append("     p.sponsor, \n");
		sb.append("     p.proj_office_address, \n");
		sb.append("     p.start_date, \n");
		sb.append("     p.end_date, \n");
		sb.append("     p.spi, \n");
		sb.append("     p.spi_status, \n");
		sb.append("     p.status, \n");
		sb.append("     p.display, \n");
		sb.append("     p.created_at, \n");
		sb.append("     p.created_by, \n");
		sb.append("     p.create_from_template_key, \n");
		sb.append("     p.latest_version, \n");
		sb.append("     p.topic_label, \n");
		sb.append("     p.task_label, \n");
		sb.append("     p.second_task_label, \n");
		sb.append("     p.third_task_label, \n");
		sb.append("     p.fourth_task_label, \n");
		sb.append("     p.fifth_task_label, \n");
		sb.append("     p.sixth_task_label, \n");
		sb.append("     p.check_topic_access, \n");
		sb.append("     p.check_task_access, \n");
		sb.append("     p.is_three_tier, \n");
		sb.append("     p.task_key_index, \n");
		sb.append("     p.second_task_key_index, \n");
		sb.append("     p.third_task_key_index, \n");
		sb.append("     p.fourth_task_key_index, \n");
		sb.append("     p.fifth_task_key_index, \n");
		sb.append("     p.sixth_task_key_index, \n");
		sb.append("     p.task_sorting_index, \n");
		sb.append("     p.second_task_sorting_index, \n");
		sb.append("     p.third_task_sorting_index, \n");
		sb.append("     p.fourth_task_sorting_index, \n");
		sb.append("     p.fifth_task_sorting_index, \n");
		sb.append("     p.sixth_task_sorting_index, \n");
		sb.append("     p.task_sorting_order, \n");
		sb.append("     p.second_task_sorting_order, \n");
		sb.append("     p.third_task_sorting_order, \n");
		sb.append("     p.fourth_task_sorting_order, \n");
		sb.append("     p.fifth_task_sorting_order, \n");
		sb.append("     p.sixth_task_sorting_order, \n");
		sb.append("     p.proj_bia_invisibility, \n");
		sb.append("     p.prohibit_task_batch_edit, \n");
		sb.append("     p.prohibit_task_archive, \n");
		sb.append("     p.prohibit_task_move, \n");
		sb.append("     p.is_enabled_flag, \n");
		sb.append("     p.is_archived_flag, \n");
		sb.append("     p.gantt_enabled_flag, \n");
		sb.append("     p.docversion_enabled_flag, \n");
		sb.append("     p.doc_security_enabled_flag, \n");
		sb.append("     p.taskflow_enabled_flag, \n");
		sb.append("     p.trigger_enabled_flag, \n");
		sb.append("     p.doc_delivery_enabled_flag, \n");
		sb.append("     p.is_proj_setting_alterable_flag, \n");
		sb.append("     p.is_multi_decision_flag, \n");
		sb.append("     p.use_working_day_flag, \n");
		sb.append("     p.cp_marked_by_flag, \n");
		sb.append("     p.cp_float_criteria, \n");
		sb.append("     p.is_doc_holder_flag, \n");
		sb.append("     p.is_sp_proj_flag, \n");
		sb.append("     p.load_customized_rpt_flag, \n");
		sb.append("     p.enabled_uda_sets, \n");
		sb.append("     p.enabled_sda_sets, \n");
		sb.append("     p.taskflow_enabled_udasets, \n");
		sb.append("     p.enabled_udaset_constraint, \n");
		sb.append("     p.knowledge_type, \n");
		sb.append("     p.statistic_report_key, \n");
		sb.append("     p.spi_option, \n");
		sb.append("     p.warning, \n");
		sb.append("     p.reminding, \n");
		// These names repeat p.warning and p.reminding from the line above. Only their position in
		// the select list tells the project values apart from the cpi_params ones.
		sb.append("     cpi.warning, \n");
		sb.append("     cpi.reminding, \n");
		sb.append("     p.spi_by_old_formula_flag, \n");
		sb.append("     p.show_res_in_mandays_flag, \n");
		sb.append("     p.show_res_in_manmonths_flag, \n");
		sb.append("     p.proj_resource_enabled_flag, \n");
		sb.append("     p.mars_enabled_flag, \n");
		sb.append("     p.has_doc, \n");
		sb.append("     p.has_uda_set2_task, \n");
		sb.append("     p.has_uda_set3_task, \n");
		sb.append("     p.has_uda_set4_task, \n");
		sb.append("     p.has_uda_set6_task, \n");
		sb.append("     p.has_uda_set7_task, \n");
		sb.append("     p.has_issue, \n");
		sb.append("     p.objective, \n");
		sb.append("     p.deliverables, \n");
		sb.append("     p.budget, \n");
		sb.append("     p.resources, \n");
		sb.append("     p.assumptions, \n");
		sb.append("     p.constraints, \n");
		sb.append("     p.others, \n");
		sb.append("     p.authorized_at, \n");
		sb.append("     p.email_notify_rules, \n");
		sb.append("     p.udaset0_unique_constraint, \n");
		sb.append("     p.udaset1_unique_constraint, \n");
		sb.append("     p.udaset2_unique_constraint, \n");
		sb.append("     p.udaset3_unique_constraint, \n");
		sb.append("     p.udaset4_unique_constraint, \n");
		sb.append("     p.udaset6_unique_constraint, \n");
		sb.append("     p.udaset7_unique_constraint, \n");
		sb.append("     p.defaultProjLevelProcessKey, \n");
		sb.append("     p.defaultTopicLevelProcessKey , \n");
		sb.append("     p.udaset0TaskLevelProcessKey, \n");
		sb.append("     p.udaset2TaskLevelProcessKey, \n");
		sb.append("     p.udaset3TaskLevelProcessKey, \n");
		sb.append("     p.udaset4TaskLevelProcessKey, \n");
		sb.append("     p.udaset6TaskLevelProcessKey, \n");
		sb.append("     p.udaset7TaskLevelProcessKey, \n");
		sb.append("     p.defaultDocProcessKey, \n");
		sb.append("     p.process_key, \n");
		sb.append("     p.process_id, \n");
		sb.append("     p.process_name, \n");
		sb.append("     p.process_instance_key, \n");
		sb.append("     p.state_instance_key, \n");
		sb.append("     psi.is_finished_state_flag, \n");
		sb.append("     psi.is_rejected_state_flag, \n");
		sb.append("     p.deadline, \n");
		sb.append("     p.todo_owner, \n");
		// From here on, fixed values take the slots where loadProjectBase reads schedule, progress
		// and feature columns from project_view. Dates and durations become 0, percentages 0.0 and
		// the feature flags 'N'. Each one keeps the position of the column it replaces, so both
		// queries give ProjectBaseMapper rows of the same shape. Add, drop or move a column in one
		// query only together with the other.
		sb.append("     0 AS statusDayVal, \n");
		sb.append("     0 AS committedStatusDayVal, \n");
		sb.append("     0 AS rescheduled_at, \n");
		sb.append("     0 AS early_start, \n");
		sb.append("     0 AS early_finish, \n");
		sb.append("     0 AS late_start, \n");
		sb.append("     0 AS late_finish, \n");
		sb.append("     0 AS actual_start, \n");
		sb.append("     0 AS actual_finish, \n");
		sb.append("     0 AS planned_start, \n");
		sb.append("     0 AS planned_finish, \n");
		sb.append("     0 AS baseline_start, \n");
		sb.append("     0 AS baseline_finish, \n");
		sb.append("     0 AS remaining_duration, \n");
		sb.append("     0 AS original_duration, \n");
		sb.append("     0 AS duration_at_completion, \n");
		sb.append("     0 AS actual_duration, \n");
		sb.append("     0 AS baseline_duration, \n");
		sb.append("     0 AS start_date_variance, \n");
		sb.append("     0 AS finish_date_variance, \n");
		sb.append("     0.0 AS percent_completion, \n");
		sb.append("     0 AS proj_float, \n");
		sb.append("     0.0 AS schedulePercentage, \n");
		sb.append("     0.0 AS performancePercentage, \n");
		sb.append("     'N' AS costManagementEnableFlag, \n");
		sb.append("     'N' AS dailyReportEnabledFlag, \n");
		sb.append("     'N' AS qualityIssueEnabledFlag, \n");
		sb.append("     'N' AS projPhotoEnabledFlag, \n");
		sb.append("     p.customer_key, \n");
		sb.append("     'N' AS is_scheduled_flag, \n");
		sb.append("     p.sda0, p.sda1, p.sda2, p.sda3, p.sda4, \n");
		sb.append("     p.sda5, p.sda6, p.sda7, p.sda8, p.sda9, \n");
		sb.append("     p.sda10, p.sda11, p.sda12, p.sda13, p.sda14, \n");
		sb.append("     p.sda15, p.sda16, p.sda17, p.sda18, p.sda19, \n");
		sb.append("     p.uda40, p.uda41, p.uda42, p.uda43, p.uda44, \n");
		sb.append("     p.uda45, p.uda46, p.uda47, p.uda48, p.uda49, \n");
		sb.append("     p.uda50, p.uda51, p.uda52, p.uda53, p.uda54, \n");
		sb.append("     p.uda55, p.uda56, p.uda57, p.uda58, p.uda59, \n");
		sb.append("     p.project_management_type, \n");
		sb.append("     p.allow_proj_info_edit_by_manager \n");
		sb.append(" FROM project_view p \n");
		// The LEFT JOIN keeps a project that has no state instance. In that case the finished and
		// rejected flags are null rather than the row being dropped.
		sb.append(" LEFT JOIN state_instance psi \n");
		sb.append("     ON (psi.state_instance_key = p.state_instance_key) \n");

		// cpi_params is matched on both company and project key. If that pair has more than one
		// row, the project row is repeated and queryForObject fails on the extra rows. With no
		// match, the cpi warning and reminding columns come back null, while the project's own
		// values are still read.
		sb.append(" LEFT JOIN cpi_params cpi \n");
		sb.append("     ON (cpi.company_key=p.company_key AND \n");
		sb.append("     cpi.proj_obj_key=p.proj_obj_key) \n");

		// Only the doc-holder project qualifies. The flag is compared with the literal 'Y', so any
		// other value, including null, leaves the project out.
		sb.append(" WHERE p.company_key = :companyKey AND p.is_doc_holder_flag = 'Y'");

		SqlParameterSource params = new MapSqlParameterSource()
				.addValue("companyKey", companyKey);

		// queryForObject requires exactly one row. A company with no project flagged 'Y' raises
		// EmptyResultDataAccessException, and one with two or more raises
		// IncorrectResultSizeDataAccessException. A missing doc holder shows up as an exception,
		// not as a null result.
		ProjectBase data = (ProjectBase) getNamedParameterJdbcTemplate().queryForObject(
				sb.toString(), params, new ProjectBaseMapper());

		return data;
	}

	/**
	 * Loads one project with its live schedule, progress and feature columns. The select list
	 * matches loadDocCenter column for column, and the two differ only in those values and in the
	 * filter.
	 */
	@Override
	public ProjectBase loadProjectBase(int companyKey, int projObjKey) {
		var sb = new StringBuilder();
		sb.append(" SELECT p.proj_obj_key, \n");
		sb.append("     p.company_key, \n");
		sb.append("     p.proj_name, \n");
		sb.append("     p.proj_id, \n");
		sb.append("     p.proj_desc, \n");
		sb.append("     p.proj_owner_key, \n");
		sb.append("     p.proj_owner_id, \n");
		sb.append("     p.user_name, \n");
		sb.append("     p.proj_type, \n");
		sb.append("     p.proj_importance, \n");
		sb.append("     p.sponsor, \n");
		sb.append("     p.proj_office_address, \n");
		sb.append("     p.start_date, \n");
		sb.append("     p.end_date, \n");
		sb.append("     p.spi, \n");
		sb.append("     p.spi_status, \n");
		sb.append("     p.status, \n");
		sb.append("     p.display, \n");
		sb.append("     p.created_at, \n");
		sb.append("     p.created_by, \n");
		sb.append("     p.create_from_template_key, \n");
		sb.append("     p.latest_version, \n");
		sb.append("     p.topic_label, \n");
		sb.append("     p.task_label, \n");
		sb.append("     p.second_task_label, \n");
		sb.append("     p.third_task_label, \n");
		sb.append("     p.fourth_task_label, \n");
		sb.append("     p.fifth_task_label, \n");
		sb.append("     p.sixth_task_label, \n");
		sb.append("     p.check_topic_access, \n");
		sb.append("     p.check_task_access, \n");
		sb.append("     p.is_three_tier, \n");
		sb.append("     p.task_key_index, \n");
		sb.append("     p.second_task_key_index, \n");
		sb.append("     p.third_task_key_index, \n");
		sb.append("     p.fourth_task_key_index, \n");
		sb.append("     p.fifth_task_key_index, \n");
		sb.append("     p.sixth_task_key_index, \n");
		sb.append("     p.task_sorting_index, \n");
		sb.append("     p.second_task_sorting_index, \n");
		sb.append("     p.third_task_sorting_index, \n");
		sb.append("     p.fourth_task_sorting_index, \n");
		sb.append("     p.fifth_task_sorting_index, \n");
		sb.append("     p.sixth_task_sorting_index, \n");
		sb.append("     p.task_sorting_order, \n");
		sb.append("     p.second_task_sorting_order, \n");
		sb.append("     p.third_task_sorting_order, \n");
		sb.append("     p.fourth_task_sorting_order, \n");
		sb.append("     p.fifth_task_sorting_order, \n");
		sb.append("     p.sixth_task_sorting_order, \n");
		sb.append("     p.proj_bia_invisibility, \n");
		sb.append("     p.prohibit_task_batch_edit, \n");
		sb.append("     p.prohibit_task_archive, \n");
		sb.append("     p.prohibit_task_move, \n");
		sb.append("     p.is_enabled_flag, \n");
		sb.append("     p.is_archived_flag, \n");
		sb.append("     p.gantt_enabled_flag, \n");
		sb.append("     p.docversion_enabled_flag, \n");
		sb.append("     p.doc_security_enabled_flag, \n");
		sb.append("     p.taskflow_enabled_flag, \n");
		sb.append("     p.trigger_enabled_flag, \n");
		sb.append("     p.doc_delivery_enabled_flag, \n");
		sb.append("     p.is_proj_setting_alterable_flag, \n");
		sb.append("     p.is_multi_decision_flag, \n");
		sb.append("     p.use_working_day_flag, \n");
		sb.append("     p.cp_marked_by_flag, \n");
		sb.append("     p.cp_float_criteria, \n");
		sb.append("     p.is_doc_holder_flag, \n");
		sb.append("     p.is_sp_proj_flag, \n");
		sb.append("     p.load_customized_rpt_flag, \n");
		sb.append("     p.enabled_uda_sets, \n");
		sb.append("     p.enabled_sda_sets, \n");
		sb.append("     p.taskflow_enabled_udasets, \n");
		sb.append("     p.enabled_udaset_constraint, \n");
		sb.append("     p.knowledge_type, \n");
		sb.append("     p.statistic_report_key, \n");
		sb.append("     p.spi_option, \n");
		sb.append("     p.warning, \n");
		sb.append("     p.reminding, \n");
		sb.append("     cpi.warning, \n");
		sb.append("     cpi.reminding, \n");
		sb.append("     p.spi_by_old_formula_flag, \n");
		sb.append("     p.show_res_in_mandays_flag, \n");
		sb.append("     p.show_res_in_manmonths_flag, \n");
		sb.append("     p.proj_resource_enabled_flag, \n");
		sb.append("     p.mars_enabled_flag, \n");
		sb.append("     p.has_doc, \n");
		sb.append("     p.has_uda_set2_task, \n");
		sb.append("     p.has_uda_set3_task, \n");
		sb.append("     p.has_uda_set4_task, \n");
		sb.append("     p.has_uda_set6_task, \n");
		sb.append("     p.has_uda_set7_task, \n");
		sb.append("     p.has_issue, \n");
		sb.append("     p.objective, \n");
		sb.append("     p.deliverables, \n");
		sb.append("     p.budget, \n");
		sb.append("     p.resources, \n");
		sb.append("     p.assumptions, \n");
		sb.append("     p.constraints, \n");
		sb.append("     p.others, \n");
		sb.append("     p.authorized_at, \n");
		sb.append("     p.email_notify_rules, \n");
		sb.append("     p.udaset0_unique_constraint, \n");
		sb.append("     p.udaset1_unique_constraint, \n");
		sb.append("     p.udaset2_unique_constraint, \n");
		sb.append("     p.udaset3_unique_constraint, \n");
		sb.append("     p.udaset4_unique_constraint, \n");
		sb.append("     p.udaset6_unique_constraint, \n");
		sb.append("     p.udaset7_unique_constraint, \n");
		sb.append("     p.defaultProjLevelProcessKey, \n");
		sb.append("     p.defaultTopicLevelProcessKey , \n");
		sb.append("     p.udaset0TaskLevelProcessKey, \n");
		sb.append("     p.udaset2TaskLevelProcessKey, \n");
		sb.append("     p.udaset3TaskLevelProcessKey, \n");
		sb.append("     p.udaset4TaskLevelProcessKey, \n");
		sb.append("     p.udaset6TaskLevelProcessKey, \n");
		sb.append("     p.udaset7TaskLevelProcessKey, \n");
		sb.append("     p.defaultDocProcessKey, \n");
		sb.append("     p.process_key, \n");
		sb.append("     p.process_id, \n");
		sb.append("     p.process_name, \n");
		sb.append("     p.process_instance_key, \n");
		sb.append("     p.state_instance_key, \n");
		sb.append("     psi.is_finished_state_flag, \n");
		sb.append("     psi.is_rejected_state_flag, \n");
		sb.append("     p.deadline, \n");
		sb.append("     p.todo_owner, \n");
		// These live columns sit where loadDocCenter puts its constants. The sp and pp columns
		// take the slots of its schedulePercentage and performancePercentage, so the two lists
		// have to stay aligned.
		sb.append("     p.status_day, \n");
		sb.append("     p.committed_status_day, \n");
		sb.append("     p.rescheduled_at, \n");
		sb.append("     p.early_start, \n");
		sb.append("     p.early_finish, \n");
		sb.append("     p.late_start, \n");
		sb.append("     p.late_finish, \n");
		sb.append("     p.actual_start, \n");
		sb.append("     p.actual_finish, \n");
		sb.append("     p.planned_start, \n");
		sb.append("     p.planned_finish, \n");
		sb.append("     p.baseline_start, \n");
		sb.append("     p.baseline_finish, \n");
		sb.append("     p.remaining_duration, \n");
		sb.append("     p.original_duration, \n");
		sb.append("     p.duration_at_completion, \n");
		sb.append("     p.actual_duration, \n");
		sb.append("     p.baseline_duration, \n");
		sb.append("     p.start_date_variance, \n");
		sb.append("     p.finish_date_variance, \n");
		sb.append("     p.percent_completion, \n");
		sb.append("     p.proj_float, \n");
		sb.append("     p.sp, \n");
		sb.append("     p.pp, \n");
		sb.append("     p.cost_mgt_enable_flag, \n");
		sb.append("     p.con_daily_report_enabled_flag, \n");
		sb.append("     p.quality_issue_enabled_flag, \n");
		sb.append("     p.is_proj_photo_enabled_flag, \n");
		sb.append("     p.customer_key, \n");
		sb.append("     p.is_scheduled_flag, \n");
		sb.append("     p.sda0, p.sda1, p.sda2, p.sda3, p.sda4, \n");
		sb.append("     p.sda5, p.sda6, p.sda7, p.sda8, p.sda9, \n");
		sb.append("     p.sda10, p.sda11, p.sda12, p.sda13, p.sda14, \n");
		sb.append("     p.sda15, p.sda16, p.sda17, p.sda18, p.sda19, \n");
		sb.append("     p.uda40, p.uda41, p.uda42, p.uda43, p.uda44, \n");
		sb.append("     p.uda45, p.uda46, p.uda47, p.uda48, p.uda49, \n");
		sb.append("     p.uda50, p.uda51, p.uda52, p.uda53, p.uda54, \n");
		sb.append("     p.uda55, p.uda56, p.uda57, p.uda58, p.uda59, \n");
		sb.append("     p.project_management_type, \n");
		sb.append("     p.allow_proj_info_edit_by_manager \n");
		sb.append(" FROM project_view p \n");
		sb.append(" LEFT JOIN state_instance psi \n");
		sb.append("     ON (psi.state_instance_key = p.state_instance_key) \n");

		sb.append(" LEFT JOIN cpi_params cpi \n");
		sb.append("     ON (cpi.company_key=p.company_key AND \n");
		sb.append("     cpi.proj_obj_key=p.proj_obj_key) \n");

		// Both keys are required. A proj_obj_key is only found together with the company it
		// belongs to, and a mismatch raises EmptyResultDataAccessException rather than returning
		// null.
		sb.append(" WHERE p.company_key = :companyKey \n");
		sb.append("     AND p.proj_obj_key = :projObjKey");

		SqlParameterSource params = new MapSqlParameterSource()
				.addValue("companyKey", companyKey)
				.addValue("projObjKey", projObjKey);

		ProjectBase data = (ProjectBase) getNamedParameterJdbcTemplate().queryForObject(
				sb.toString(), params, new ProjectBaseMapper());

		return data;
	}

}
