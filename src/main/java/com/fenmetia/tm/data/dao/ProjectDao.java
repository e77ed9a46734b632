/*
 * Reads and writes project rows and a few project-scoped side tables: state lookups,
 * membership-based project lists, task counters, saved filters, status days, quick-access entries,
 * issue-type seeding, customised role names and per-user default pages. Every method follows one
 * pattern: it builds SQL text in a StringBuilder, binds named values in a MapSqlParameterSource,
 * runs the statement through the NamedParameterJdbcTemplate inherited from DaoBase, and maps rows
 * with mapper classes from the mapper package. The class keeps no state of its own, so calls share
 * only the database. Order matters where one method relies on another's rows, as saveProject does
 * when it picks updateProjectBase or createProjectBase, or updateProjectRoleName with its delete
 * and insert. Some loaders splice caller-supplied Literal text or Java constants into the SQL
 * instead of binding them.
 */
package com.fenmetia.tm.data.dao;
import com.fenmetia.framework.common.DaoBase;
import com.fenmetia.tm.data.ProjecStateRej;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.dao.mapper.ProjecStateRejMapper;
import com.fenmetia.tm.data.dao.mapper.ProjectBaseMapper;

import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.Literal;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.tm.data.CustomizedI18n;
import com.fenmetia.tm.data.ProjDiInfo;
import com.fenmetia.tm.data.ProjFilter;
import com.fenmetia.tm.data.ProjectBaseBrief;
import com.fenmetia.tm.data.ProjectBaseInfo;
import com.fenmetia.tm.data.ProjectBaseInfoForDocDelivery;
import com.fenmetia.tm.data.ProjectRef;
import com.fenmetia.tm.data.SimpleWBSItem;
import com.fenmetia.tm.data.TaskCount;
import com.fenmetia.tm.data.dao.mapper.BeanPropertyRowMapper;
import com.fenmetia.tm.data.dao.mapper.ProjectBaseBriefMapper;
import com.fenmetia.tm.data.dao.mapper.ProjectBaseInfoForDocDeliveryRowMapper;
import com.fenmetia.tm.data.dao.mapper.ProjectBaseInfoMapper;
import com.fenmetia.tm.data.dao.mapper.SimpleWBSItemMapper;
import com.fenmetia.tm.data.dao.mapper.TaskCountMapper;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.stereotype.Repository;

@Repository
public class ProjectDao extends DaoBase implements ProjectDaoIF {

	/**
	 * Fetches one project's key together with the rejected flag of its current state instance. The
	 * company key keeps a project key that belongs to another company from matching. The row comes
	 * from the base project table, not project_view. When state_instance_key is NULL, or points at
	 * no state_instance row, the LEFT JOIN still returns the project with a NULL flag, and
	 * ProjecStateRejMapper decides what that NULL means.
	 */
	@Override
	public ProjecStateRej getProjectStateRej(int companyKey, int projObjKey) {
		// The trailing newlines only split the text into lines. The database parses the statement
		// the same way without them, so they can be dropped or changed freely.
		var sb = new StringBuilder();
		sb.append(" SELECT p.proj_obj_key, \n");
		sb.append("     s.is_rejected_state_flag \n");
		sb.append(" FROM project p LEFT JOIN state_instance s \n");
		sb.append("     ON p.state_instance_key = s.state_instance_key \n");
		sb.append(" WHERE p.proj_obj_key = :projObjKey \n");
		sb.append("     AND p.company_key = :companyKey");

		// Both keys are bound by name, so their order in this chain does not matter. Each name
		// must match its :placeholder exactly, including case, or the template refuses to run the
		// statement.
		SqlParameterSource params = new MapSqlParameterSource()
				.addValue("companyKey", companyKey)
				.addValue("projObjKey", projObjKey);

		// queryForObject needs exactly one row. An unknown project, or a key that belongs to
		// another company, raises Spring's EmptyResultDataAccessException instead of returning
		// null, so a caller that only wants to test whether the project exists has to catch that
		// exception.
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
		// The full ProjectBase column list is read from project_view so that ProjectBaseMapper,
		// the same mapper the other ProjectBase loaders use, can read this row. Because the WHERE
		// clause asks for the company's row with is_doc_holder_flag 'Y', a company needs exactly
		// one such project. With none, queryForObject raises EmptyResultDataAccessException. With
		// two, it raises IncorrectResultSizeDataAccessException.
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
		// Both project_view and cpi_params supply a warning column and a reminding column, so the
		// result carries each label twice: first p's, then cpi's. The cpi pair is NULL whenever
		// cpi_params has no row for this company and project. Every ProjectBase query in this
		// class lists p's pair before cpi's, so keep that order here as well, because
		// ProjectBaseMapper reads all of these rows.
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
		// From here through is_scheduled_flag, the doc-holder row carries literal values where
		// loadProjectBase reads the live columns: 0 for day and duration columns, 0.0 for
		// percentages, and 'N' for feature flags. Some aliases do not match the real column names,
		// for example statusDayVal against status_day and schedulePercentage against sp. Any
		// change to how ProjectBaseMapper locates these columns has to be checked against this
		// query as well.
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
		// customer_key is the one real project column inside the literal block, so the doc-holder
		// project still reports its own customer while its schedule values read as zero.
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
		sb.append(" LEFT JOIN state_instance psi \n");
		sb.append("     ON (psi.state_instance_key = p.state_instance_key) \n");

		// cpi_params joins on both the company key and the project key. The LEFT JOIN keeps the
		// project when no cpi_params row exists. If two cpi_params rows matched, the project row
		// would be duplicated and queryForObject would reject the result.
		sb.append(" LEFT JOIN cpi_params cpi \n");
		sb.append("     ON (cpi.company_key=p.company_key AND \n");
		sb.append("     cpi.proj_obj_key=p.proj_obj_key) \n");

		// The doc-holder project is found by the flag alone, without a project key, so this is the
		// only loader here that needs no projObjKey. Enabled and archived states are not tested.
		sb.append(" WHERE p.company_key = :companyKey AND p.is_doc_holder_flag = 'Y'");

		// Only companyKey is bound, because the doc-holder flag is written into the text as the
		// literal 'Y'.
		SqlParameterSource params = new MapSqlParameterSource()
				.addValue("companyKey", companyKey);

		ProjectBase data = (ProjectBase) getNamedParameterJdbcTemplate().queryForObject(
				sb.toString(), params, new ProjectBaseMapper());

		return data;
	}

	/**
	 * Loads one project with every ProjectBase column, including the live schedule, performance
	 * and feature columns that loadDocCenter replaces with literals. Doc-holder and disabled
	 * projects are not filtered out, so any project of the company can be loaded by its key. The
	 * company condition stops a projObjKey from another company from matching.
	 */
	@Override
	public ProjectBase loadProjectBase(int companyKey, int projObjKey) {
		var sb = new StringBuilder();
		// The column list from here to allow_proj_info_edit_by_manager is repeated word for word
		// in loadProjectBases, the user, org and group loaders, findProjects and
		// loadInvolvedProjects, all of which hand their rows to ProjectBaseMapper. A column added
		// to one copy has to be added to every copy so that each query keeps the row shape the
		// mapper reads.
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
		// These schedule columns come straight from project_view. loadDocCenter puts literals at
		// the same positions, some under different aliases.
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
		// p.sp and p.pp sit at the positions where loadDocCenter places the literals
		// schedulePercentage and performancePercentage.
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
		// project_view supplies columns that the base table queries take from joins, such as the
		// owner's user_name and display. The state flags still come from state_instance through
		// psi.
		sb.append(" FROM project_view p \n");
		sb.append(" LEFT JOIN state_instance psi \n");
		sb.append("     ON (psi.state_instance_key = p.state_instance_key) \n");

		sb.append(" LEFT JOIN cpi_params cpi \n");
		sb.append("     ON (cpi.company_key=p.company_key AND \n");
		sb.append("     cpi.proj_obj_key=p.proj_obj_key) \n");

		// The company condition comes before the key. Together they match at most one project_view
		// row, unless the joins multiply it.
		sb.append(" WHERE p.company_key = :companyKey \n");
		sb.append("     AND p.proj_obj_key = :projObjKey");

		SqlParameterSource params = new MapSqlParameterSource()
				.addValue("companyKey", companyKey)
				.addValue("projObjKey", projObjKey);

		// queryForObject raises EmptyResultDataAccessException when the key does not exist in this
		// company. It raises IncorrectResultSizeDataAccessException when the joins produce more
		// than one row, for example when the project has two cpi_params rows. Callers never
		// receive null from this method.
		ProjectBase data = (ProjectBase) getNamedParameterJdbcTemplate().queryForObject(
				sb.toString(), params, new ProjectBaseMapper());

		return data;
	}

    /*
 * Data access methods that load project base records, briefs, and sets of project keys
 * through named-parameter JDBC queries.
 */

	@Override
	public ProjectBaseBrief loadProjectBaseBrief(int companyKey, int projObjKey)
	{
		// Builds a lighter ProjectBaseBrief row from the base project table rather than
		// project_view, taking the owner's user_name from tm_user. tm_user is listed after a
		// comma, which makes it an inner join. A project whose proj_owner_key has no tm_user row
		// therefore yields no row, and queryForObject raises EmptyResultDataAccessException even
		// though the project exists.
		StringBuilder sql = new StringBuilder();
		sql.append(" SELECT p.proj_obj_key, \n");
		sql.append("     p.proj_name, \n");
		sql.append("     p.proj_id, \n");
		sql.append("     p.proj_desc, \n");
		sql.append("     p.proj_owner_key, \n");
		sql.append("     p.proj_owner_id, \n");
		sql.append("     u.user_name, \n");
		sql.append("     p.proj_type, \n");
		sql.append("     p.start_date, \n");
		sql.append("     p.end_date, \n");
		sql.append("     p.status, \n");
		// display comes from the project's state_instance row. loadProjectBaseBriefs and
		// findProjectBaseBriefs instead take display from state_def, matched on p.status, so the
		// two sources can disagree for the same project. This one is NULL when the project has no
		// state instance.
		sql.append("     psi.display, \n");
		sql.append("     p.is_enabled_flag, \n");
		sql.append("     p.is_archived_flag, \n");
		sql.append("     p.knowledge_type, \n");
		sql.append("     p.process_key, \n");
		sql.append("     p.process_instance_key, \n");
		sql.append("     p.state_instance_key, \n");
		sql.append("     psi.is_finished_state_flag, \n");
		sql.append("     psi.is_rejected_state_flag \n");
		sql.append(" FROM project p \n");
		sql.append(" LEFT JOIN state_instance psi \n");
		sql.append("     ON (psi.state_instance_key = p.state_instance_key) \n");
		// Mixing the comma join with the LEFT JOIN above works only because the ON clause of psi
		// refers to p and psi alone. In standard SQL the comma binds more loosely than JOIN, so a
		// condition naming u inside that ON clause would not resolve.
		sql.append("     ,tm_user u \n");
		sql.append(" WHERE p.company_key = :companyKey \n");
		sql.append("     AND p.proj_obj_key = :projObjKey \n");
		sql.append("     AND u.user_key = p.proj_owner_key");

		// Both keys are bound by name. The owner condition compares two columns and needs no
		// parameter.
		SqlParameterSource params = new MapSqlParameterSource()
				.addValue("companyKey", companyKey)
				.addValue("projObjKey", projObjKey);

		// Like the other single-row readers, this raises EmptyResultDataAccessException rather
		// than returning null when the project, or its owner's user row, is missing.
		return (ProjectBaseBrief) this.getNamedParameterJdbcTemplate().queryForObject(sql.toString(), params, new ProjectBaseBriefMapper());
	}

	/**
	 * Returns only the key, name, id and project_management_type of one project from the base
	 * table. There is no enabled or doc-holder filter, so disabled projects are found as well. A
	 * missing project raises EmptyResultDataAccessException instead of returning null.
	 */
	@Override
	public ProjectBaseInfo loadProjectBaseInfo(int companyKey, int projObjKey)
	{
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT p.proj_obj_key,");
		sql.append("  p.proj_name,");
		sql.append("  p.proj_id,");
		sql.append("  p.project_management_type");
		sql.append("  FROM project p");
		// This statement is built without newlines, so each appended piece starts with spaces to
		// keep its words apart from the previous piece, for example "  FROM project p" after the
		// last column name.
		sql.append("  WHERE p.company_key = :companyKey AND p.proj_obj_key = :projObjKey");

		SqlParameterSource params = new MapSqlParameterSource()
				.addValue("companyKey", companyKey)
				.addValue("projObjKey", projObjKey);

		return (ProjectBaseInfo) this.getNamedParameterJdbcTemplate()
				.queryForObject(sql.toString(), params, new ProjectBaseInfoMapper());
	}

	/**
	 * Collects the keys of the company's projects whose current state instance is marked finished
	 * or rejected. Disabled and doc-holder projects are not excluded, so the set can contain them.
	 * getActiveProjectCountsByCompanyKey counts a similar group, but it also matches the state
	 * instance on process instance and company, so the two need not agree for a given company.
	 */
	@Override
	public Set<Integer> loadClosedOrTerminatedProjObjKeys(int companyKey) {
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT p.proj_obj_key \n");
		sql.append("FROM project p \n");
		sql.append("LEFT JOIN state_instance si ON si.state_instance_key = p.state_instance_key \n");
		sql.append("WHERE p.company_key = :companyKey AND \n");
		// Testing si columns in WHERE drops the rows that the LEFT JOIN kept without a state
		// instance, because a NULL flag equals neither 'Y'. A project with no state instance is
		// therefore never reported as closed. Either flag being 'Y' is enough.
		sql.append("    (si.is_finished_state_flag = 'Y' OR si.is_rejected_state_flag = 'Y')");

		SqlParameterSource params = new MapSqlParameterSource()
				.addValue("companyKey", companyKey);

		// The keys are copied into a HashSet, which collapses duplicates and keeps no order. The
		// result suits membership tests, not ordered iteration.
		return new HashSet<>(this.getNamedParameterJdbcTemplate().queryForList(sql.toString(), params, Integer.class));
	}

	/**
	 * Lists every enabled, non-doc-holder project of the company with full ProjectBase columns,
	 * sorted by proj_name only. Projects that share a name come back in whatever order the
	 * database chooses, unlike the membership loaders below, which add proj_obj_key as a
	 * tie-breaker. No user access check is applied.
	 */
	@Override
	public List<ProjectBase> loadProjectBases(int companyKey)
	{
		StringBuilder sql = new StringBuilder();
		sql.append(" SELECT p.proj_obj_key, \n");
		sql.append("     p.company_key, \n");
		sql.append("     p.proj_name, \n");
		sql.append("     p.proj_id, \n");
		sql.append("     p.proj_desc, \n");
		sql.append("     p.proj_owner_key, \n");
		sql.append("     p.proj_owner_id, \n");
		sql.append("     p.user_name, \n");
		sql.append("     p.proj_type, \n");
		sql.append("     p.proj_importance, \n");
		sql.append("     p.sponsor, \n");
		sql.append("     p.proj_office_address, \n");
		sql.append("     p.start_date, \n");
		sql.append("     p.end_date, \n");
		sql.append("     p.spi, \n");
		sql.append("     p.spi_status, \n");
		sql.append("     p.status, \n");
		sql.append("     p.display, \n");
		sql.append("     p.created_at, \n");
		sql.append("     p.created_by, \n");
		sql.append("     p.create_from_template_key, \n");
		sql.append("     p.latest_version, \n");
		sql.append("     p.topic_label, \n");
		sql.append("     p.task_label, \n");
		sql.append("     p.second_task_label, \n");
		sql.append("     p.third_task_label, \n");
		sql.append("     p.fourth_task_label, \n");
		sql.append("     p.fifth_task_label, \n");
		sql.append("     p.sixth_task_label, \n");
		sql.append("     p.check_topic_access, \n");
		sql.append("     p.check_task_access, \n");
		sql.append("     p.is_three_tier, \n");
		sql.append("     p.task_key_index, \n");
		sql.append("     p.second_task_key_index, \n");
		sql.append("     p.third_task_key_index, \n");
		sql.append("     p.fourth_task_key_index, \n");
		sql.append("     p.fifth_task_key_index, \n");
		sql.append("     p.sixth_task_key_index, \n");
		sql.append("     p.task_sorting_index, \n");
		sql.append("     p.second_task_sorting_index, \n");
		sql.append("     p.third_task_sorting_index, \n");
		sql.append("     p.fourth_task_sorting_index, \n");
		sql.append("     p.fifth_task_sorting_index, \n");
		sql.append("     p.sixth_task_sorting_index, \n");
		sql.append("     p.task_sorting_order, \n");
		sql.append("     p.second_task_sorting_order, \n");
		sql.append("     p.third_task_sorting_order, \n");
		sql.append("     p.fourth_task_sorting_order, \n");
		sql.append("     p.fifth_task_sorting_order, \n");
		sql.append("     p.sixth_task_sorting_order, \n");
		sql.append("     p.proj_bia_invisibility, \n");
		sql.append("     p.prohibit_task_batch_edit, \n");
		sql.append("     p.prohibit_task_archive, \n");
		sql.append("     p.prohibit_task_move, \n");
		sql.append("     p.is_enabled_flag, \n");
		sql.append("     p.is_archived_flag, \n");
		sql.append("     p.gantt_enabled_flag, \n");
		sql.append("     p.docversion_enabled_flag, \n");
		sql.append("     p.doc_security_enabled_flag, \n");
		sql.append("     p.taskflow_enabled_flag, \n");
		sql.append("     p.trigger_enabled_flag, \n");
		sql.append("     p.doc_delivery_enabled_flag, \n");
		sql.append("     p.is_proj_setting_alterable_flag, \n");
		sql.append("     p.is_multi_decision_flag, \n");
		sql.append("     p.use_working_day_flag, \n");
		sql.append("     p.cp_marked_by_flag, \n");
		sql.append("     p.cp_float_criteria, \n");
		sql.append("     p.is_doc_holder_flag, \n");
		sql.append("     p.is_sp_proj_flag, \n");
		sql.append("     p.load_customized_rpt_flag, \n");
		sql.append("     p.enabled_uda_sets, \n");
		sql.append("     p.enabled_sda_sets, \n");
		sql.append("     p.taskflow_enabled_udasets, \n");
		sql.append("     p.enabled_udaset_constraint, \n");
		sql.append("     p.knowledge_type, \n");
		sql.append("     p.statistic_report_key, \n");
		sql.append("     p.spi_option, \n");
		sql.append("     p.warning, \n");
		sql.append("     p.reminding, \n");
		sql.append("     cpi.warning, \n");
		sql.append("     cpi.reminding, \n");
		sql.append("     p.spi_by_old_formula_flag, \n");
		sql.append("     p.show_res_in_mandays_flag, \n");
		sql.append("     p.show_res_in_manmonths_flag, \n");
		sql.append("     p.proj_resource_enabled_flag, \n");
		sql.append("     p.mars_enabled_flag, \n");
		sql.append("     p.has_doc, \n");
		sql.append("     p.has_uda_set2_task, \n");
		sql.append("     p.has_uda_set3_task, \n");
		sql.append("     p.has_uda_set4_task, \n");
		sql.append("     p.has_uda_set6_task, \n");
		sql.append("     p.has_uda_set7_task, \n");
		sql.append("     p.has_issue, \n");
		sql.append("     p.objective, \n");
		sql.append("     p.deliverables, \n");
		sql.append("     p.budget, \n");
		sql.append("     p.resources, \n");
		sql.append("     p.assumptions, \n");
		sql.append("     p.constraints, \n");
		sql.append("     p.others, \n");
		sql.append("     p.authorized_at, \n");
		sql.append("     p.email_notify_rules, \n");
		sql.append("     p.udaset0_unique_constraint, \n");
		sql.append("     p.udaset1_unique_constraint, \n");
		sql.append("     p.udaset2_unique_constraint, \n");
		sql.append("     p.udaset3_unique_constraint, \n");
		sql.append("     p.udaset4_unique_constraint, \n");
		sql.append("     p.udaset6_unique_constraint, \n");
		sql.append("     p.udaset7_unique_constraint, \n");
		sql.append("     p.defaultProjLevelProcessKey, \n");
		sql.append("     p.defaultTopicLevelProcessKey , \n");
		sql.append("     p.udaset0TaskLevelProcessKey, \n");
		sql.append("     p.udaset2TaskLevelProcessKey, \n");
		sql.append("     p.udaset3TaskLevelProcessKey, \n");
		sql.append("     p.udaset4TaskLevelProcessKey, \n");
		sql.append("     p.udaset6TaskLevelProcessKey, \n");
		sql.append("     p.udaset7TaskLevelProcessKey, \n");
		sql.append("     p.defaultDocProcessKey, \n");
		sql.append("     p.process_key, \n");
		sql.append("     p.process_id, \n");
		sql.append("     p.process_name, \n");
		sql.append("     p.process_instance_key, \n");
		sql.append("     p.state_instance_key, \n");
		sql.append("     psi.is_finished_state_flag, \n");
		sql.append("     psi.is_rejected_state_flag, \n");
		sql.append("     p.deadline, \n");
		sql.append("     p.todo_owner, \n");
		sql.append("     p.status_day, \n");
		sql.append("     p.committed_status_day, \n");
		sql.append("     p.rescheduled_at, \n");
		sql.append("     p.early_start, \n");
		sql.append("     p.early_finish, \n");
		sql.append("     p.late_start, \n");
		sql.append("     p.late_finish, \n");
		sql.append("     p.actual_start, \n");
		sql.append("     p.actual_finish, \n");
		sql.append("     p.planned_start, \n");
		sql.append("     p.planned_finish, \n");
		sql.append("     p.baseline_start, \n");
		sql.append("     p.baseline_finish, \n");
		sql.append("     p.remaining_duration, \n");
		sql.append("     p.original_duration, \n");
		sql.append("     p.duration_at_completion, \n");
		sql.append("     p.actual_duration, \n");
		sql.append("     p.baseline_duration, \n");
		sql.append("     p.start_date_variance, \n");
		sql.append("     p.finish_date_variance, \n");
		sql.append("     p.percent_completion, \n");
		sql.append("     p.proj_float, \n");
		sql.append("     p.sp, \n");
		sql.append("     p.pp, \n");
		sql.append("     p.cost_mgt_enable_flag, \n");
		sql.append("     p.con_daily_report_enabled_flag, \n");
		sql.append("     p.quality_issue_enabled_flag, \n");
		sql.append("     p.is_proj_photo_enabled_flag, \n");
		sql.append("     p.customer_key, \n");
		sql.append("     p.is_scheduled_flag, \n");
		sql.append("     p.sda0, p.sda1, p.sda2, p.sda3, p.sda4, \n");
		sql.append("     p.sda5, p.sda6, p.sda7, p.sda8, p.sda9, \n");
		sql.append("     p.sda10, p.sda11, p.sda12, p.sda13, p.sda14, \n");
		sql.append("     p.sda15, p.sda16, p.sda17, p.sda18, p.sda19, \n");
		sql.append("     p.uda40, p.uda41, p.uda42, p.uda43, p.uda44, \n");
		sql.append("     p.uda45, p.uda46, p.uda47, p.uda48, p.uda49, \n");
		sql.append("     p.uda50, p.uda51, p.uda52, p.uda53, p.uda54, \n");
		sql.append("     p.uda55, p.uda56, p.uda57, p.uda58, p.uda59, \n");
		sql.append("     p.project_management_type, \n");
		sql.append("     p.allow_proj_info_edit_by_manager \n");
		// The full rows come from project_view, which supplies p.user_name and p.display directly.
		// The brief loaders take the same values from tm_user and state_def.
		sql.append(" FROM project_view  p \n");
		sql.append(" LEFT JOIN state_instance psi ON ( \n");
		sql.append("     psi.state_instance_key = p.state_instance_key) \n");
		sql.append(" LEFT JOIN cpi_params cpi \n");
		sql.append("     ON (cpi.company_key=p.company_key AND \n");
		sql.append("     cpi.proj_obj_key=p.proj_obj_key) \n");
		// The flags are compared with literals, so a row whose flag is NULL is excluded just like
		// a disabled or doc-holder row.
		sql.append(" WHERE p.company_key = :companyKey \n");
		sql.append("     AND p.is_enabled_flag = 'Y' \n");
		sql.append("     AND p.is_doc_holder_flag = 'N' \n");
		sql.append(" ORDER BY p.proj_name");

		SqlParameterSource params = new MapSqlParameterSource()
				.addValue("companyKey", companyKey);

		// query returns an empty list when nothing matches, never null, so callers can iterate
		// over the result without a null check.
		return this.getNamedParameterJdbcTemplate().query(sql.toString(), params, new ProjectBaseMapper());
	}

	/**
	 * Lists the company's enabled, non-doc-holder projects as briefs, ordered by proj_name, with
	 * no user access check. As in loadProjectBaseBrief, tm_user is inner-joined on the owner, so a
	 * project whose owner has no tm_user row is left out of the list without any error.
	 */
	@Override
	public List<ProjectBaseBrief> loadProjectBaseBriefs(int companyKey)
	{
		StringBuilder sql = new StringBuilder();
		sql.append(" SELECT p.proj_obj_key, \n");
		sql.append("     p.proj_name, \n");
		sql.append("     p.proj_id, \n");
		sql.append("     p.proj_desc, \n");
		sql.append("     p.proj_owner_key, \n");
		sql.append("     p.proj_owner_id, \n");
		sql.append("     u.user_name, \n");
		sql.append("     p.proj_type, \n");
		sql.append("     p.start_date, \n");
		sql.append("     p.end_date, \n");
		sql.append("     p.status, \n");

		//-- Fetch actual display text from state_def table
		sql.append("     s.display, \n");

		sql.append("     p.is_enabled_flag, \n");
		sql.append("     p.is_archived_flag, \n");
		sql.append("     p.knowledge_type, \n");
		sql.append("     p.process_key, \n");
		sql.append("     p.process_instance_key, \n");
		sql.append("     p.state_instance_key, \n");
		sql.append("     psi.is_finished_state_flag, \n");
		sql.append("     psi.is_rejected_state_flag \n");
		sql.append(" FROM project p \n");
		sql.append(" LEFT JOIN state_instance psi ON ( \n");
		sql.append("     psi.state_instance_key = p.state_instance_key) \n");

		// state_def is matched on the company and on state_key equal to p.status. The LEFT JOIN
		// keeps projects that have no matching definition, and display is then NULL. If two
		// state_def rows share a company and state_key, the project appears twice in the list.
		sql.append(" LEFT JOIN state_def s ON (\n");
		sql.append("     s.company_key = p.company_key AND \n");
		sql.append("     s.state_key = p.status ) \n");

		// The comma placed after the LEFT JOINs adds tm_user as an inner join. The owner condition
		// in WHERE is what links it to p. Without that condition, every project would pair with
		// every user.
		sql.append("     ,tm_user u \n");
		sql.append(" WHERE p.company_key = :companyKey \n");
		sql.append("     AND p.is_enabled_flag = 'Y' \n");
		sql.append("     AND p.is_doc_holder_flag = 'N' \n");
		sql.append("     AND u.user_key = p.proj_owner_key \n");
		sql.append(" ORDER BY p.proj_name");

		// Only companyKey is bound. The flag values and the ordering are fixed text.
		SqlParameterSource params = new MapSqlParameterSource()
				.addValue("companyKey", companyKey);

		return this.getNamedParameterJdbcTemplate().query(sql.toString(), params, new ProjectBaseBriefMapper());
	}

	/**
	 * Load effective agile projects
	 */
	@Override
	public List<ProjectBaseBrief> loadAgileProjectBaseBriefs(int companyKey) {
		StringBuilder sql = new StringBuilder();
		// These fragments carry no line breaks, so each one starts with spaces to keep keywords
		// apart. Removing the leading spaces from "  FROM project p" would glue FROM onto the
		// preceding column name and break the statement.
		sql.append("SELECT p.proj_obj_key,");
		sql.append("  p.proj_name,");
		sql.append("  p.proj_id,");
		sql.append("  p.proj_desc,");
		sql.append("  p.proj_owner_key,");
		sql.append("  p.proj_owner_id,");
		sql.append("  u.user_name,");
		sql.append("  p.proj_type,");
		sql.append("  p.start_date,");
		sql.append("  p.end_date,");
		sql.append("  p.status,");

		//-- Fetch actual display text from state_def table
		sql.append("  s.display,");

		sql.append("  p.is_enabled_flag,");
		sql.append("  p.is_archived_flag,");
		sql.append("  p.knowledge_type,");
		sql.append("  p.process_key,");
		sql.append("  p.process_instance_key,");
		sql.append("  p.state_instance_key,");
		sql.append("  psi.is_finished_state_flag,");
		sql.append("  psi.is_rejected_state_flag");
		sql.append("  FROM project p");
		sql.append("  LEFT JOIN state_instance psi ON (psi.state_instance_key = p.state_instance_key)");
		sql.append("  LEFT JOIN state_def s ON (s.company_key = p.company_key AND s.state_key = p.status)");
		sql.append("  , tm_user u");
		sql.append("  WHERE p.company_key = :companyKey");
		sql.append("     AND p.is_enabled_flag = 'Y'");
		sql.append("     AND p.is_doc_holder_flag = 'N'");
		// The management type is compared as an exact string with 'agile', and a NULL type never
		// matches. Apart from this condition and the compact formatting, the query is the same as
		// loadProjectBaseBriefs, including the inner join on the owner.
		sql.append("     AND p.project_management_type = 'agile'");
		sql.append("     AND u.user_key = p.proj_owner_key");
		sql.append(" ORDER BY p.proj_name");

		SqlParameterSource params = new MapSqlParameterSource()
				.addValue("companyKey", companyKey);

		return this.getNamedParameterJdbcTemplate().query(sql.toString(), params, new ProjectBaseBriefMapper());
	}

	/**
	 * Returns the keys of the enabled, non-doc-holder projects a user can reach. Three routes
	 * qualify: owning the project; having a proj_member row that names the user, the user's org,
	 * or a group the user belongs to; or the project having proj_type 'P' while the user exists in
	 * the company with a user_type other than 3. Unlike loadProjectsOfUserCanView, ownership alone
	 * qualifies here, and the member rows with user_key -99999 or -88888 are not consulted.
	 */
	@Override
	public Set<Integer> loadAccessibleProjectObjKeysByUser(int companyKey, int userKey)
	{
		StringBuilder sql = new StringBuilder();
		sql.append(" SELECT p.proj_obj_key ");
		sql.append(" FROM project_view p ");
		sql.append(" WHERE p.company_key = :companyKey ");
		sql.append("     AND p.is_enabled_flag = 'Y' ");
		sql.append("     AND p.is_doc_holder_flag = 'N' ");
		// The three routes are joined by OR inside one set of parentheses, so the company, enabled
		// and doc-holder filters before them still apply to all three.
		sql.append("     AND ( \n");
		sql.append("         p.proj_owner_key = :userKey OR p.proj_obj_key IN ( \n");
		sql.append("             SELECT m.proj_obj_key FROM proj_member m \n");
		// The tm_user join is restricted to this one user. u is non-NULL for a member row only
		// when that row names the user directly (member_type 'U') or names the user's org_obj_key
		// (member_type 'O'). The type letters are appended as SQL text, not bound.
		sql.append("             LEFT JOIN tm_user u ON u.company_key=m.company_key AND u.user_key = :userKey AND ( \n");
		sql.append("                 ( u.user_key=m.user_key AND m.member_type='").append("U").append("' ) \n");
		sql.append("                 OR ( u.org_obj_key=m.user_key AND m.member_type='").append("O").append("' ) \n");
		sql.append("             ) \n");
		// For member_type 'G' rows, m.user_key holds a group key. This join finds a group_member
		// row only when the user belongs to that group.
		sql.append("             LEFT JOIN group_member g ON g.user_key = :userKey AND g.group_key=m.user_key AND m.member_type='").append("G").append("' \n");
		sql.append("             WHERE m.company_key = :companyKey AND ( \n");
		// A member row survives when either outer join matched it. When both are NULL, the row
		// belongs to someone else and is dropped.
		sql.append("                 u.user_key IS NOT NULL OR g.group_key IS NOT NULL \n");
		sql.append("             ) \n");
		sql.append("         ) \n");
		sql.append("         OR ( \n");
		// Projects of type 'P' are open to any user of the company whose user_type is not 3,
		// whether or not they are a member. The correlated COUNT is above zero exactly when such a
		// tm_user row exists. For example, a user with user_type 1 sees every enabled 'P' project,
		// while the same user with user_type 3 sees only projects they own or are a member of.
		sql.append("             p.proj_type = '").append("P").append("' AND ( \n");
		sql.append("                 SELECT COUNT(user_key) FROM tm_user WHERE company_key = :companyKey AND user_key = :userKey AND user_type!=").append(3).append(" \n");
		sql.append("             ) > 0 \n");
		sql.append("         ) \n");
		sql.append("     ) \n");
		sql.append(" ORDER BY p.proj_obj_key ");

		// userKey is bound once but serves the owner test, both joins and the COUNT subquery,
		// because named parameters can repeat.
		SqlParameterSource params = new MapSqlParameterSource()
				.addValue("companyKey", companyKey)
				.addValue("userKey", userKey);

		// ORDER BY has no effect on the result once the keys land in a HashSet.
		return new HashSet<>(this.getNamedParameterJdbcTemplate().queryForList(sql.toString(), params, Integer.class));
	}


	/**
	 * Finds enabled, non-doc-holder projects tied to a set of organisations. A project matches
	 * when it is owned by a user in one of the orgs, or has a member row matching such a user, one
	 * of the orgs itself, the -99999 'G' row for such a user with org_type 0, or a group
	 * containing such a user. With a null or empty set, the extra condition is skipped and every
	 * enabled, non-doc-holder project of the company is returned, not none.
	 */
	@Override
	public Set<Integer> findProjObjKeysByOrgObjKeys(int companyKey, Set<Integer> orgObjKeys) {
		StringBuilder sbCondition = new StringBuilder();
		// This one flag decides both whether the SQL fragment is appended and whether :orgObjKeys
		// is bound below. Appending the fragment without binding the value, or binding it while
		// leaving the placeholder out, would make the two disagree.
		boolean containsOrgObjKey = orgObjKeys != null && !orgObjKeys.isEmpty();
		if (containsOrgObjKey) {
			sbCondition.append(" AND ( \n");
			sbCondition.append("     p.proj_owner_key IN ( \n");
			// NamedParameterJdbcTemplate expands a bound collection into one placeholder per
			// element, so ( :orgObjKeys ) becomes ( ?, ?, ... ). The whole set goes into a single
			// statement here, while loadProjectsOfUserCanViewByOrg splits its keys into chunks of
			// at most 1000.
			sbCondition.append("         SELECT user_key FROM tm_user WHERE company_key = :companyKey AND org_obj_key IN ( :orgObjKeys ) \n");
			sbCondition.append("     ) \n");
			sbCondition.append("     OR p.proj_obj_key IN ( \n");
			sbCondition.append("         SELECT m.proj_obj_key FROM proj_member m \n");
			// u ranges over every user of the given orgs rather than one user, so a single member
			// row can match several users. The outer IN ( SELECT ... ) collapses those repeats, so
			// each project key appears once.
			sbCondition.append("         LEFT JOIN tm_user u ON u.company_key=m.company_key AND u.org_obj_key IN ( :orgObjKeys ) AND ( \n");
			sbCondition.append("             ( u.user_key=m.user_key AND m.member_type='").append("U").append("' ) \n");
			sbCondition.append("             OR ( u.org_obj_key=m.user_key AND m.member_type='").append("O").append("' ) \n");
			// A 'G' row whose user_key is -99999 counts when some user in the orgs has org_type 0.
			// This method has no -88888 case, unlike loadProjectsOfUserCanView.
			sbCondition.append("             OR ( u.org_type=").append(0).append(" AND m.user_key=").append(-99999).append(" AND m.member_type='").append("G").append("' ) \n");
			sbCondition.append("         ) \n");
			// Group membership is tested against the users of the orgs, not against the orgs
			// themselves. A group row counts when any such user has a group_member row for that
			// group.
			sbCondition.append("         LEFT JOIN group_member g ON g.group_key=m.user_key AND m.member_type='").append("G")
					.append("' AND g.user_key IN ( \n");
			sbCondition.append("             SELECT user_key FROM tm_user WHERE company_key = :companyKey AND org_obj_key IN ( :orgObjKeys ) \n");
			sbCondition.append("         ) \n");
			sbCondition.append("         WHERE m.company_key = :companyKey AND ( \n");
			sbCondition.append("             u.user_key IS NOT NULL OR g.group_key IS NOT NULL \n");
			sbCondition.append("         ) \n");
			sbCondition.append("     ) \n");
			sbCondition.append(" ) \n");
		}

		StringBuilder sb = new StringBuilder();
		sb.append(" SELECT p.proj_obj_key  \n");
		sb.append(" FROM project_view p  \n");
		sb.append(" WHERE p.company_key = :companyKey \n");
		sb.append("     AND p.is_doc_holder_flag = 'N' \n");
		sb.append("     AND p.is_enabled_flag = 'Y' \n");
		// sbCondition is empty when no org keys were given, which leaves only the company,
		// doc-holder and enabled filters in place.
		sb.append(sbCondition);
		sb.append(" ORDER BY p.proj_obj_key");

		// companyKey is always bound because it appears in the fixed WHERE. The collection is
		// added only in the branch below.
		SqlParameterSource namedParam = new MapSqlParameterSource().addValue("companyKey", companyKey);

		// The cast holds because namedParam was created as a MapSqlParameterSource just above. The
		// collection is added only when the fragment that refers to it was appended.
		if (containsOrgObjKey) {
			((MapSqlParameterSource) namedParam).addValue("orgObjKeys", orgObjKeys);
		}

		// The keys come back as a HashSet, so the ORDER BY does not reach the caller and no key
		// appears twice.
		return new HashSet<Integer>(getNamedParameterJdbcTemplate().queryForList(sb.toString(), namedParam, Integer.class));
	}

	/**
	 * Returns the key, name, id and management type of every project of the company. There is no
	 * enabled or doc-holder filter and no ordering, so disabled projects and the doc-holder
	 * project are included and rows arrive in database order.
	 */
	@Override
	public List<ProjectBaseInfo> loadProjectBaseInfo(int companyKey) {
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT p.proj_obj_key,");
		sql.append("  p.proj_name,");
		sql.append("  p.proj_id,");
		sql.append("  p.project_management_type");
		sql.append("  FROM project p");
		sql.append("  WHERE p.company_key = :companyKey");

		SqlParameterSource namedParam = new MapSqlParameterSource().addValue("companyKey", companyKey);
		return getNamedParameterJdbcTemplate().query(sql.toString(), namedParam, new ProjectBaseInfoMapper());
	}

	/**
	 * Lists projects that have document delivery switched on and are not managed as 'agile', each
	 * with the display text of its current state instance under the alias state_name. state_name
	 * is NULL when the project has no state instance. No enabled or doc-holder filter applies.
	 */
	@Override
	public List<ProjectBaseInfoForDocDelivery> loadProjectBaseInfoForDocDelivery(int companyKey) {
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT p.proj_obj_key,");
		sql.append("  p.proj_name,");
		sql.append("  p.proj_id,");
		sql.append("  psi.display as state_name,");
		sql.append("  p.project_management_type");
		sql.append("  FROM project p");
		sql.append("  LEFT JOIN state_instance psi ON (psi.state_instance_key = p.state_instance_key)");
		sql.append("  WHERE p.company_key = :companyKey AND p.doc_delivery_enabled_flag = 'Y' ");
		// A project whose management type is NULL fails the <> test and is left out, so only
		// projects with a non-NULL type other than 'agile' are listed. Unlike the rest of the
		// query, this column name is written without the p. prefix.
		sql.append("      AND project_management_type <> '").append("agile").append("'");

		// This constructor creates the source with companyKey already bound, which has the same
		// effect as the addValue chains used elsewhere.
		SqlParameterSource namedParam = new MapSqlParameterSource("companyKey", companyKey);
		return getNamedParameterJdbcTemplate().query(sql.toString(), namedParam, new ProjectBaseInfoForDocDeliveryRowMapper());
	}

	/**
	 * Loads the enabled, non-doc-holder projects a user can view, with full ProjectBase columns. A
	 * project qualifies through a proj_member row that names the user or the user's org, through
	 * the -99999 row when the user's org_type is 0, through the -88888 row when it is not 0, or
	 * through a group the user belongs to. It also qualifies through proj_type 'P' when the user's
	 * user_type is not 3. Owning a project without a member row does not qualify, unlike
	 * loadAccessibleProjectObjKeysByUser.
	 */
	@Override
	public List<ProjectBase> loadProjectsOfUserCanView(final int companyKey, final int userKey) {
		StringBuilder sql = new StringBuilder();
		sql.append(" SELECT p.proj_obj_key, \n");
		sql.append("     p.company_key, \n");
		sql.append("     p.proj_name, \n");
		sql.append("     p.proj_id, \n");
		sql.append("     p.proj_desc, \n");
		sql.append("     p.proj_owner_key, \n");
		sql.append("     p.proj_owner_id, \n");
		sql.append("     p.user_name, \n");
		sql.append("     p.proj_type, \n");
		sql.append("     p.proj_importance, \n");
		sql.append("     p.sponsor, \n");
		sql.append("     p.proj_office_address, \n");
		sql.append("     p.start_date, \n");
		sql.append("     p.end_date, \n");
		sql.append("     p.spi, \n");
		sql.append("     p.spi_status, \n");
		sql.append("     p.status, \n");
		sql.append("     p.display, \n");
		sql.append("     p.created_at, \n");
		sql.append("     p.created_by, \n");
		sql.append("     p.create_from_template_key, \n");
		sql.append("     p.latest_version, \n");
		sql.append("     p.topic_label, \n");
		sql.append("     p.task_label, \n");
		sql.append("     p.second_task_label, \n");
		sql.append("     p.third_task_label, \n");
		sql.append("     p.fourth_task_label, \n");
		sql.append("     p.fifth_task_label, \n");
		sql.append("     p.sixth_task_label, \n");
		sql.append("     p.check_topic_access, \n");
		sql.append("     p.check_task_access, \n");
		sql.append("     p.is_three_tier, \n");
		sql.append("     p.task_key_index, \n");
		sql.append("     p.second_task_key_index, \n");
		sql.append("     p.third_task_key_index, \n");
		sql.append("     p.fourth_task_key_index, \n");
		sql.append("     p.fifth_task_key_index, \n");
		sql.append("     p.sixth_task_key_index, \n");
		sql.append("     p.task_sorting_index, \n");
		sql.append("     p.second_task_sorting_index, \n");
		sql.append("     p.third_task_sorting_index, \n");
		sql.append("     p.fourth_task_sorting_index, \n");
		sql.append("     p.fifth_task_sorting_index, \n");
		sql.append("     p.sixth_task_sorting_index, \n");
		sql.append("     p.task_sorting_order, \n");
		sql.append("     p.second_task_sorting_order, \n");
		sql.append("     p.third_task_sorting_order, \n");
		sql.append("     p.fourth_task_sorting_order, \n");
		sql.append("     p.fifth_task_sorting_order, \n");
		sql.append("     p.sixth_task_sorting_order, \n");
		sql.append("     p.proj_bia_invisibility, \n");
		sql.append("     p.prohibit_task_batch_edit, \n");
		sql.append("     p.prohibit_task_archive, \n");
		sql.append("     p.prohibit_task_move, \n");
		sql.append("     p.is_enabled_flag, \n");
		sql.append("     p.is_archived_flag, \n");
		sql.append("     p.gantt_enabled_flag, \n");
		sql.append("     p.docversion_enabled_flag, \n");
		sql.append("     p.doc_security_enabled_flag, \n");
		sql.append("     p.taskflow_enabled_flag, \n");
		sql.append("     p.trigger_enabled_flag, \n");
		sql.append("     p.doc_delivery_enabled_flag, \n");
		sql.append("     p.is_proj_setting_alterable_flag, \n");
		sql.append("     p.is_multi_decision_flag, \n");
		sql.append("     p.use_working_day_flag, \n");
		sql.append("     p.cp_marked_by_flag, \n");
		sql.append("     p.cp_float_criteria, \n");
		sql.append("     p.is_doc_holder_flag, \n");
		sql.append("     p.is_sp_proj_flag, \n");
		sql.append("     p.load_customized_rpt_flag, \n");
		sql.append("     p.enabled_uda_sets, \n");
		sql.append("     p.enabled_sda_sets, \n");
		sql.append("     p.taskflow_enabled_udasets, \n");
		sql.append("     p.enabled_udaset_constraint, \n");
		sql.append("     p.knowledge_type, \n");
		sql.append("     p.statistic_report_key, \n");
		sql.append("     p.spi_option, \n");
		sql.append("     p.warning, \n");
		sql.append("     p.reminding, \n");
		sql.append("     cpi.warning, \n");
		sql.append("     cpi.reminding, \n");
		sql.append("     p.spi_by_old_formula_flag, \n");
		sql.append("     p.show_res_in_mandays_flag, \n");
		sql.append("     p.show_res_in_manmonths_flag, \n");
		sql.append("     p.proj_resource_enabled_flag, \n");
		sql.append("     p.mars_enabled_flag, \n");
		sql.append("     p.has_doc, \n");
		sql.append("     p.has_uda_set2_task, \n");
		sql.append("     p.has_uda_set3_task, \n");
		sql.append("     p.has_uda_set4_task, \n");
		sql.append("     p.has_uda_set6_task, \n");
		sql.append("     p.has_uda_set7_task, \n");
		sql.append("     p.has_issue, \n");
		sql.append("     p.objective, \n");
		sql.append("     p.deliverables, \n");
		sql.append("     p.budget, \n");
		sql.append("     p.resources, \n");
		sql.append("     p.assumptions, \n");
		sql.append("     p.constraints, \n");
		sql.append("     p.others, \n");
		sql.append("     p.authorized_at, \n");
		sql.append("     p.email_notify_rules, \n");
		sql.append("     p.udaset0_unique_constraint, \n");
		sql.append("     p.udaset1_unique_constraint, \n");
		sql.append("     p.udaset2_unique_constraint, \n");
		sql.append("     p.udaset3_unique_constraint, \n");
		sql.append("     p.udaset4_unique_constraint, \n");
		sql.append("     p.udaset6_unique_constraint, \n");
		sql.append("     p.udaset7_unique_constraint, \n");
		sql.append("     p.defaultProjLevelProcessKey, \n");
		sql.append("     p.defaultTopicLevelProcessKey , \n");
		sql.append("     p.udaset0TaskLevelProcessKey, \n");
		sql.append("     p.udaset2TaskLevelProcessKey, \n");
		sql.append("     p.udaset3TaskLevelProcessKey, \n");
		sql.append("     p.udaset4TaskLevelProcessKey, \n");
		sql.append("     p.udaset6TaskLevelProcessKey, \n");
		sql.append("     p.udaset7TaskLevelProcessKey, \n");
		sql.append("     p.defaultDocProcessKey, \n");
		sql.append("     p.process_key, \n");
		sql.append("     p.process_id, \n");
		sql.append("     p.process_name, \n");
		sql.append("     p.process_instance_key, \n");
		sql.append("     p.state_instance_key, \n");
		sql.append("     psi.is_finished_state_flag, \n");
		sql.append("     psi.is_rejected_state_flag, \n");
		sql.append("     p.deadline, \n");
		sql.append("     p.todo_owner, \n");
		sql.append("     p.status_day, \n");
		sql.append("     p.committed_status_day, \n");
		sql.append("     p.rescheduled_at, \n");
		sql.append("     p.early_start, \n");
		sql.append("     p.early_finish, \n");
		sql.append("     p.late_start, \n");
		sql.append("     p.late_finish, \n");
		sql.append("     p.actual_start, \n");
		sql.append("     p.actual_finish, \n");
		sql.append("     p.planned_start, \n");
		sql.append("     p.planned_finish, \n");
		sql.append("     p.baseline_start, \n");
		sql.append("     p.baseline_finish, \n");
		sql.append("     p.remaining_duration, \n");
		sql.append("     p.original_duration, \n");
		sql.append("     p.duration_at_completion, \n");
		sql.append("     p.actual_duration, \n");
		sql.append("     p.baseline_duration, \n");
		sql.append("     p.start_date_variance, \n");
		sql.append("     p.finish_date_variance, \n");
		sql.append("     p.percent_completion, \n");
		sql.append("     p.proj_float, \n");
		sql.append("     p.sp, \n");
		sql.append("     p.pp, \n");
		sql.append("     p.cost_mgt_enable_flag, \n");
		sql.append("     p.con_daily_report_enabled_flag, \n");
		sql.append("     p.quality_issue_enabled_flag, \n");
		sql.append("     p.is_proj_photo_enabled_flag, \n");
		sql.append("     p.customer_key, \n");
		sql.append("     p.is_scheduled_flag, \n");
		sql.append("     p.sda0, p.sda1, p.sda2, p.sda3, p.sda4, \n");
		sql.append("     p.sda5, p.sda6, p.sda7, p.sda8, p.sda9, \n");
		sql.append("     p.sda10, p.sda11, p.sda12, p.sda13, p.sda14, \n");
		sql.append("     p.sda15, p.sda16, p.sda17, p.sda18, p.sda19, \n");
		sql.append("     p.uda40, p.uda41, p.uda42, p.uda43, p.uda44, \n");
		sql.append("     p.uda45, p.uda46, p.uda47, p.uda48, p.uda49, \n");
		sql.append("     p.uda50, p.uda51, p.uda52, p.uda53, p.uda54, \n");
		sql.append("     p.uda55, p.uda56, p.uda57, p.uda58, p.uda59, \n");
		sql.append("     p.project_management_type, \n");
		sql.append("     p.allow_proj_info_edit_by_manager \n");
		sql.append(" FROM project_view p \n");
		sql.append(" LEFT JOIN state_instance psi ON ( \n");
		sql.append("     psi.state_instance_key = p.state_instance_key) \n");
		sql.append(" LEFT JOIN cpi_params cpi \n");
		sql.append("     ON (cpi.company_key=p.company_key AND \n");
		sql.append("     cpi.proj_obj_key=p.proj_obj_key) \n");
		sql.append(" WHERE p.company_key = :companyKey \n");
		sql.append("     AND p.is_enabled_flag = 'Y' \n");
		sql.append("     AND p.is_doc_holder_flag = 'N' \n");
		// The parentheses group the membership route and the 'P' route, so both stay under the
		// company, enabled and doc-holder conditions.
		sql.append("     AND ( \n");
		sql.append("         p.proj_obj_key IN ( \n");
		sql.append("             SELECT m.proj_obj_key FROM proj_member m \n");
		sql.append("             LEFT JOIN tm_user u ON u.company_key=m.company_key AND u.user_key = :userKey AND ( \n");
		sql.append("                 ( u.user_key=m.user_key AND m.member_type='").append("U").append("' ) \n");
		sql.append("                 OR ( u.org_obj_key=m.user_key AND m.member_type='").append("O").append("' ) \n");
		// org_type 0 and every other value exclude each other, so a user matches at most one of
		// the two fixed 'G' rows for a project. A user whose org_type is NULL matches neither row,
		// because both comparisons yield unknown.
		sql.append("                 OR ( u.org_type=").append(0).append(" AND m.user_key=").append(-99999).append(" AND m.member_type='").append("G").append("' ) \n");
		sql.append("                 OR ( u.org_type!=").append(0).append(" AND m.user_key=").append(-88888).append(" AND m.member_type='").append("G").append("' ) \n");
		sql.append("             ) \n");
		// The group_member join applies only to 'G' rows. The fixed -99999 and -88888 keys are
		// also 'G' rows, so they match here too if a user has group_member rows carrying those
		// keys.
		sql.append("             LEFT JOIN group_member g ON g.user_key = :userKey AND g.group_key=m.user_key AND m.member_type='").append("G").append("' \n");
		sql.append("             WHERE m.company_key = :companyKey AND ( \n");
		sql.append("                 u.user_key IS NOT NULL OR g.group_key IS NOT NULL \n");
		sql.append("             ) \n");
		sql.append("         ) \n");
		sql.append("         OR ( \n");
		// The 'P' route does not look at proj_member, so a 'P' project with no members at all is
		// still listed for any qualifying user.
		sql.append("             p.proj_type = '").append("P").append("' AND ( \n");
		sql.append("                 SELECT COUNT(user_key) FROM tm_user WHERE company_key = :companyKey AND user_key = :userKey AND user_type!=").append(3).append(" \n");
		sql.append("             ) > 0 \n");
		sql.append("         ) \n");
		sql.append("     ) \n");
		// Sorting by name and then by key gives a stable order even when project names repeat.
		sql.append(" ORDER BY p.proj_name, p.proj_obj_key");

		// companyKey and userKey each bind several occurrences across the outer query, the joins
		// and the COUNT subquery.
		SqlParameterSource namedParam = new MapSqlParameterSource().addValue("companyKey", companyKey)
				.addValue("userKey", userKey);

		return getNamedParameterJdbcTemplate().query(sql.toString(), namedParam, new ProjectBaseMapper());
	}


    /**
     * Returns the projects that at least one active, currently valid user of the given orgs could
     * view, using the same routes as loadProjectsOfUserCanView. Users count only when user_status
     * is 'A' and valid_duration is 0 or not before today. The org keys are queried in chunks, and
     * repeats are merged by project key. A null set throws NullPointerException when it is copied
     * into a list. An empty set runs no query and returns an empty list.
     */
    @Override
    public List<ProjectBase> loadProjectsOfUserCanViewByOrg(final int companyKey, final Set<Integer> orgObjKeys) {
        StringBuilder sqlBuilder = new StringBuilder();
        // The SQL is built once and reused for every chunk; only the bound values change between
        // iterations. The literals are joined with + inside the append calls, which yields the
        // same text as the separate appends used elsewhere. A valid_duration of 0 passes whatever
        // today's date is.
        sqlBuilder
                .append(" SELECT p.proj_obj_key, \n")
                .append("     p.company_key, \n")
                .append("     p.proj_name, \n")
                .append("     p.proj_id, \n")
                .append("     p.proj_desc, \n")
                .append("     p.proj_owner_key, \n")
                .append("     p.proj_owner_id, \n")
                .append("     p.user_name, \n")
                .append("     p.proj_type, \n")
                .append("     p.proj_importance, \n")
                .append("     p.sponsor, \n")
                .append("     p.proj_office_address, \n")
                .append("     p.start_date, \n")
                .append("     p.end_date, \n")
                .append("     p.spi, \n")
                .append("     p.spi_status, \n")
                .append("     p.status, \n")
                .append("     p.display, \n")
                .append("     p.created_at, \n")
                .append("     p.created_by, \n")
                .append("     p.create_from_template_key, \n")
                .append("     p.latest_version, \n")
                .append("     p.topic_label, \n")
                .append("     p.task_label, \n")
                .append("     p.second_task_label, \n")
                .append("     p.third_task_label, \n")
                .append("     p.fourth_task_label, \n")
                .append("     p.fifth_task_label, \n")
                .append("     p.sixth_task_label, \n")
                .append("     p.check_topic_access, \n")
                .append("     p.check_task_access, \n")
                .append("     p.is_three_tier, \n")
                .append("     p.task_key_index, \n")
                .append("     p.second_task_key_index, \n")
                .append("     p.third_task_key_index, \n")
                .append("     p.fourth_task_key_index, \n")
                .append("     p.fifth_task_key_index, \n")
                .append("     p.sixth_task_key_index, \n")
                .append("     p.task_sorting_index, \n")
                .append("     p.second_task_sorting_index, \n")
                .append("     p.third_task_sorting_index, \n")
                .append("     p.fourth_task_sorting_index, \n")
                .append("     p.fifth_task_sorting_index, \n")
                .append("     p.sixth_task_sorting_index, \n")
                .append("     p.task_sorting_order, \n")
                .append("     p.second_task_sorting_order, \n")
                .append("     p.third_task_sorting_order, \n")
                .append("     p.fourth_task_sorting_order, \n")
                .append("     p.fifth_task_sorting_order, \n")
                .append("     p.sixth_task_sorting_order, \n")
                .append("     p.proj_bia_invisibility, \n")
                .append("     p.prohibit_task_batch_edit, \n")
                .append("     p.prohibit_task_archive, \n")
                .append("     p.prohibit_task_move, \n")
                .append("     p.is_enabled_flag, \n")
                .append("     p.is_archived_flag, \n")
                .append("     p.gantt_enabled_flag, \n")
                .append("     p.docversion_enabled_flag, \n")
                .append("     p.doc_security_enabled_flag, \n")
                .append("     p.taskflow_enabled_flag, \n")
                .append("     p.trigger_enabled_flag, \n")
                .append("     p.doc_delivery_enabled_flag, \n")
                .append("     p.is_proj_setting_alterable_flag, \n")
                .append("     p.is_multi_decision_flag, \n")
                .append("     p.use_working_day_flag, \n")
                .append("     p.cp_marked_by_flag, \n")
                .append("     p.cp_float_criteria, \n")
                .append("     p.is_doc_holder_flag, \n")
                .append("     p.is_sp_proj_flag, \n")
                .append("     p.load_customized_rpt_flag, \n")
                .append("     p.enabled_uda_sets, \n")
                .append("     p.enabled_sda_sets, \n")
                .append("     p.taskflow_enabled_udasets, \n")
                .append("     p.enabled_udaset_constraint, \n")
                .append("     p.knowledge_type, \n")
                .append("     p.statistic_report_key, \n")
                .append("     p.spi_option, \n")
                .append("     p.warning, \n")
                .append("     p.reminding, \n")
                .append("     cpi.warning, \n")
                .append("     cpi.reminding, \n")
                .append("     p.spi_by_old_formula_flag, \n")
                .append("     p.show_res_in_mandays_flag, \n")
                .append("     p.show_res_in_manmonths_flag, \n")
                .append("     p.proj_resource_enabled_flag, \n")
                .append("     p.mars_enabled_flag, \n")
                .append("     p.has_doc, \n")
                .append("     p.has_uda_set2_task, \n")
                .append("     p.has_uda_set3_task, \n")
                .append("     p.has_uda_set4_task, \n")
                .append("     p.has_uda_set6_task, \n")
                .append("     p.has_uda_set7_task, \n")
                .append("     p.has_issue, \n")
                .append("     p.objective, \n")
                .append("     p.deliverables, \n")
                .append("     p.budget, \n")
                .append("     p.resources, \n")
                .append("     p.assumptions, \n")
                .append("     p.constraints, \n")
                .append("     p.others, \n")
                .append("     p.authorized_at, \n")
                .append("     p.email_notify_rules, \n")
                .append("     p.udaset0_unique_constraint, \n")
                .append("     p.udaset1_unique_constraint, \n")
                .append("     p.udaset2_unique_constraint, \n")
                .append("     p.udaset3_unique_constraint, \n")
                .append("     p.udaset4_unique_constraint, \n")
                .append("     p.udaset6_unique_constraint, \n")
                .append("     p.udaset7_unique_constraint, \n")
                .append("     p.defaultProjLevelProcessKey, \n")
                .append("     p.defaultTopicLevelProcessKey , \n")
                .append("     p.udaset0TaskLevelProcessKey, \n")
                .append("     p.udaset2TaskLevelProcessKey, \n")
                .append("     p.udaset3TaskLevelProcessKey, \n")
                .append("     p.udaset4TaskLevelProcessKey, \n")
                .append("     p.udaset6TaskLevelProcessKey, \n")
                .append("     p.udaset7TaskLevelProcessKey, \n")
                .append("     p.defaultDocProcessKey, \n")
                .append("     p.process_key, \n")
                .append("     p.process_id, \n")
                .append("     p.process_name, \n")
                .append("     p.process_instance_key, \n")
                .append("     p.state_instance_key, \n")
                .append("     psi.is_finished_state_flag, \n")
                .append("     psi.is_rejected_state_flag, \n")
                .append("     p.deadline, \n")
                .append("     p.todo_owner, \n")
                .append("     p.status_day, \n")
                .append("     p.committed_status_day, \n")
                .append("     p.rescheduled_at, \n")
                .append("     p.early_start, \n")
                .append("     p.early_finish, \n")
                .append("     p.late_start, \n")
                .append("     p.late_finish, \n")
                .append("     p.actual_start, \n")
                .append("     p.actual_finish, \n")
                .append("     p.planned_start, \n")
                .append("     p.planned_finish, \n")
                .append("     p.baseline_start, \n")
                .append("     p.baseline_finish, \n")
                .append("     p.remaining_duration, \n")
                .append("     p.original_duration, \n")
                .append("     p.duration_at_completion, \n")
                .append("     p.actual_duration, \n")
                .append("     p.baseline_duration, \n")
                .append("     p.start_date_variance, \n")
                .append("     p.finish_date_variance, \n")
                .append("     p.percent_completion, \n")
                .append("     p.proj_float, \n")
                .append("     p.sp, \n")
                .append("     p.pp, \n")
                .append("     p.cost_mgt_enable_flag, \n")
                .append("     p.con_daily_report_enabled_flag, \n")
                .append("     p.quality_issue_enabled_flag, \n")
                .append("     p.is_proj_photo_enabled_flag, \n")
                .append("     p.customer_key, \n")
                .append("     p.is_scheduled_flag, \n")
                .append("     p.sda0, p.sda1, p.sda2, p.sda3, p.sda4, \n")
                .append("     p.sda5, p.sda6, p.sda7, p.sda8, p.sda9, \n")
                .append("     p.sda10, p.sda11, p.sda12, p.sda13, p.sda14, \n")
                .append("     p.sda15, p.sda16, p.sda17, p.sda18, p.sda19, \n")
                .append("     p.uda40, p.uda41, p.uda42, p.uda43, p.uda44, \n")
                .append("     p.uda45, p.uda46, p.uda47, p.uda48, p.uda49, \n")
                .append("     p.uda50, p.uda51, p.uda52, p.uda53, p.uda54, \n")
                .append("     p.uda55, p.uda56, p.uda57, p.uda58, p.uda59, \n")
                .append("     p.project_management_type, \n")
                .append("     p.allow_proj_info_edit_by_manager \n")
                .append(" FROM project_view p \n")
                .append(" LEFT JOIN state_instance psi ON ( \n")
                .append("     psi.state_instance_key = p.state_instance_key) \n")
                .append(" LEFT JOIN cpi_params cpi \n")
                .append("     ON (cpi.company_key=p.company_key AND \n")
                .append("     cpi.proj_obj_key=p.proj_obj_key) \n")
                .append(" WHERE p.company_key = :companyKey \n")
                .append("     AND p.is_enabled_flag = 'Y' \n")
                .append("     AND p.is_doc_holder_flag = 'N' \n")
                .append("     AND ( \n")
                .append("         p.proj_obj_key IN ( \n")
                .append("             SELECT m.proj_obj_key FROM proj_member m \n")
                .append("             LEFT JOIN tm_user u ON u.company_key=m.company_key AND u.org_obj_key IN ( :orgObjKeys ) AND u.user_status='"
                        + "A" + "' AND (u.valid_duration=0 OR u.valid_duration >= :today ) AND ( \n")
                .append("                 ( u.user_key=m.user_key AND m.member_type='" + "U" + "' ) \n")
                .append("                 OR ( u.org_obj_key=m.user_key AND m.member_type='" + "O" + "' ) \n")
                .append("                 OR ( u.org_type=" + 0 + " AND m.user_key=" + -99999 + " AND m.member_type='" + "G" + "' ) \n")
                .append("                 OR ( u.org_type!=" + 0 + " AND m.user_key=" + -88888 + " AND m.member_type='" + "G" + "' ) \n")
                .append("             ) \n")
                .append("             LEFT JOIN group_member g ON g.group_key=m.user_key AND m.member_type='" + "G" + "' AND g.user_key IN ( \n")
                .append("                 SELECT user_key FROM tm_user WHERE company_key = :companyKey AND org_obj_key IN ( :orgObjKeys ) AND user_status='"
                        + "A" + "' AND (valid_duration=0 OR valid_duration >= :today ) \n")
                .append("             ) \n")
                .append("             WHERE m.company_key = :companyKey AND ( \n")
                .append("                 u.user_key IS NOT NULL OR g.group_key IS NOT NULL \n")
                .append("             ) \n")
                .append("         ) \n")
                .append("         OR ( \n")
                .append("             p.proj_type = '" + "P" + "' AND ( \n")
                .append("                 SELECT COUNT(user_key) FROM tm_user \n")
                .append("                 WHERE company_key = :companyKey AND org_obj_key IN ( :orgObjKeys ) AND user_status='"
                        + "A" + "' AND (valid_duration=0 OR valid_duration >= :today ) AND user_type!=" + 3 + " \n")
                .append("             ) > 0 \n")
                .append("         ) \n")
                .append("     ) \n")
                .append(" ORDER BY p.proj_name, p.proj_obj_key");
        //查询过的Project都存入下面的集合，按proj_obj_key去重
        final Map<Integer, ProjectBase> projObjKey2Proj = new LinkedHashMap<Integer, ProjectBase>();
        //因SQL里查询用IN，这里按组织分批查询
        List<Integer> orgObjKeyList = new ArrayList<Integer>(orgObjKeys);
        // The date is read once before the loop, so every chunk is checked against the same day
        // even if the loop runs past midnight. Its getYYYYMMDD value is what :today compares
        // against valid_duration.
        CtuDate today = new CtuDate();
        today.setToToday();
        int fromInd = 0;
        int toInd = 0;
        // A chunk holds at most 1000 org keys. :orgObjKeys occurs three times in the SQL and each
        // occurrence is expanded on its own, so a full chunk binds 3000 org placeholders plus the
        // other values.
        final int defSubSize = 1000;
        while (fromInd < orgObjKeyList.size()) {
            // toInd is the smaller of fromInd + 1000 and the list size. For 2500 keys the chunks
            // are [0,1000), [1000,2000) and [2000,2500), so three queries run.
            toInd = fromInd + defSubSize > orgObjKeyList.size() ? orgObjKeyList.size() : fromInd + defSubSize;
            // subList is a view over orgObjKeyList. The template expands it while this call runs,
            // and the list is not modified before or during that time.
            final List<ProjectBase> curProjs = this.getNamedParameterJdbcTemplate().query(
                    sqlBuilder.toString(),
                    new MapSqlParameterSource()
                    .addValue("companyKey", companyKey)
                    .addValue("orgObjKeys", orgObjKeyList.subList(fromInd, toInd))
                    .addValue("today", today.getYYYYMMDD()),
                    new ProjectBaseMapper()
            );
            // A project already seen in an earlier chunk is skipped, so the first copy wins and
            // later copies are dropped. Each chunk arrives sorted by name, but the merged list is
            // not sorted again. If chunk one returns B and D and chunk two returns A and D, the
            // result is B, D, A.
            curProjs.forEach(proj -> {
                if (!projObjKey2Proj.containsKey(proj.getProjObjKey())) {
                    projObjKey2Proj.put(proj.getProjObjKey(), proj);
                }
            });

            // Moving fromInd to toInd is what ends the loop once the last partial chunk has been
            // read.
            fromInd = toInd;
        }

        //返回去重后的Project
        return new ArrayList<ProjectBase>(projObjKey2Proj.values());
    }

	/**
	 * Loads the enabled, non-doc-holder projects where the user holds member_proj_roles 'i' or
	 * 'm'. The role can be held directly, through the user's org, through the -99999 or -88888 row
	 * matching the user's org_type, or through a group the user belongs to. There is no 'P' route
	 * and no owner route, so owning a project without such a membership does not list it.
	 */
	@Override
	public List<ProjectBase> loadProjectsOfUserCanManage(
		int companyKey, int userKey)
	{
		StringBuilder sql = new StringBuilder();
		sql.append(" SELECT p.proj_obj_key, \n");
		sql.append("     p.company_key, \n");
		sql.append("     p.proj_name, \n");
		sql.append("     p.proj_id, \n");
		sql.append("     p.proj_desc, \n");
		sql.append("     p.proj_owner_key, \n");
		sql.append("     p.proj_owner_id, \n");
		sql.append("     p.user_name, \n");
		sql.append("     p.proj_type, \n");
		sql.append("     p.proj_importance, \n");
		sql.append("     p.sponsor, \n");
		sql.append("     p.proj_office_address, \n");
		sql.append("     p.start_date, \n");
		sql.append("     p.end_date, \n");
		sql.append("     p.spi, \n");
		sql.append("     p.spi_status, \n");
		sql.append("     p.status, \n");
		sql.append("     p.display, \n");
		sql.append("     p.created_at, \n");
		sql.append("     p.created_by, \n");
		sql.append("     p.create_from_template_key, \n");
		sql.append("     p.latest_version, \n");
		sql.append("     p.topic_label, \n");
		sql.append("     p.task_label, \n");
		sql.append("     p.second_task_label, \n");
		sql.append("     p.third_task_label, \n");
		sql.append("     p.fourth_task_label, \n");
		sql.append("     p.fifth_task_label, \n");
		sql.append("     p.sixth_task_label, \n");
		sql.append("     p.check_topic_access, \n");
		sql.append("     p.check_task_access, \n");
		sql.append("     p.is_three_tier, \n");
		sql.append("     p.task_key_index, \n");
		sql.append("     p.second_task_key_index, \n");
		sql.append("     p.third_task_key_index, \n");
		sql.append("     p.fourth_task_key_index, \n");
		sql.append("     p.fifth_task_key_index, \n");
		sql.append("     p.sixth_task_key_index, \n");
		sql.append("     p.task_sorting_index, \n");
		sql.append("     p.second_task_sorting_index, \n");
		sql.append("     p.third_task_sorting_index, \n");
		sql.append("     p.fourth_task_sorting_index, \n");
		sql.append("     p.fifth_task_sorting_index, \n");
		sql.append("     p.sixth_task_sorting_index, \n");
		sql.append("     p.task_sorting_order, \n");
		sql.append("     p.second_task_sorting_order, \n");
		sql.append("     p.third_task_sorting_order, \n");
		sql.append("     p.fourth_task_sorting_order, \n");
		sql.append("     p.fifth_task_sorting_order, \n");
		sql.append("     p.sixth_task_sorting_order, \n");
		sql.append("     p.proj_bia_invisibility, \n");
		sql.append("     p.prohibit_task_batch_edit, \n");
		sql.append("     p.prohibit_task_archive, \n");
		sql.append("     p.prohibit_task_move, \n");
		sql.append("     p.is_enabled_flag, \n");
		sql.append("     p.is_archived_flag, \n");
		sql.append("     p.gantt_enabled_flag, \n");
		sql.append("     p.docversion_enabled_flag, \n");
		sql.append("     p.doc_security_enabled_flag, \n");
		sql.append("     p.taskflow_enabled_flag, \n");
		sql.append("     p.trigger_enabled_flag, \n");
		sql.append("     p.doc_delivery_enabled_flag, \n");
		sql.append("     p.is_proj_setting_alterable_flag, \n");
		sql.append("     p.is_multi_decision_flag, \n");
		sql.append("     p.use_working_day_flag, \n");
		sql.append("     p.cp_marked_by_flag, \n");
		sql.append("     p.cp_float_criteria, \n");
		sql.append("     p.is_doc_holder_flag, \n");
		sql.append("     p.is_sp_proj_flag, \n");
		sql.append("     p.load_customized_rpt_flag, \n");
		sql.append("     p.enabled_uda_sets, \n");
		sql.append("     p.enabled_sda_sets, \n");
		sql.append("     p.taskflow_enabled_udasets, \n");
		sql.append("     p.enabled_udaset_constraint, \n");
		sql.append("     p.knowledge_type, \n");
		sql.append("     p.statistic_report_key, \n");
		sql.append("     p.spi_option, \n");
		sql.append("     p.warning, \n");
		sql.append("     p.reminding, \n");
		sql.append("     cpi.warning, \n");
		sql.append("     cpi.reminding, \n");
		sql.append("     p.spi_by_old_formula_flag, \n");
		sql.append("     p.show_res_in_mandays_flag, \n");
		sql.append("     p.show_res_in_manmonths_flag, \n");
		sql.append("     p.proj_resource_enabled_flag, \n");
		sql.append("     p.mars_enabled_flag, \n");
		sql.append("     p.has_doc, \n");
		sql.append("     p.has_uda_set2_task, \n");
		sql.append("     p.has_uda_set3_task, \n");
		sql.append("     p.has_uda_set4_task, \n");
		sql.append("     p.has_uda_set6_task, \n");
		sql.append("     p.has_uda_set7_task, \n");
		sql.append("     p.has_issue, \n");
		sql.append("     p.objective, \n");
		sql.append("     p.deliverables, \n");
		sql.append("     p.budget, \n");
		sql.append("     p.resources, \n");
		sql.append("     p.assumptions, \n");
		sql.append("     p.constraints, \n");
		sql.append("     p.others, \n");
		sql.append("     p.authorized_at, \n");
		sql.append("     p.email_notify_rules, \n");
		sql.append("     p.udaset0_unique_constraint, \n");
		sql.append("     p.udaset1_unique_constraint, \n");
		sql.append("     p.udaset2_unique_constraint, \n");
		sql.append("     p.udaset3_unique_constraint, \n");
		sql.append("     p.udaset4_unique_constraint, \n");
		sql.append("     p.udaset6_unique_constraint, \n");
		sql.append("     p.udaset7_unique_constraint, \n");
		sql.append("     p.defaultProjLevelProcessKey, \n");
		sql.append("     p.defaultTopicLevelProcessKey , \n");
		sql.append("     p.udaset0TaskLevelProcessKey, \n");
		sql.append("     p.udaset2TaskLevelProcessKey, \n");
		sql.append("     p.udaset3TaskLevelProcessKey, \n");
		sql.append("     p.udaset4TaskLevelProcessKey, \n");
		sql.append("     p.udaset6TaskLevelProcessKey, \n");
		sql.append("     p.udaset7TaskLevelProcessKey, \n");
		sql.append("     p.defaultDocProcessKey, \n");
		sql.append("     p.process_key, \n");
		sql.append("     p.process_id, \n");
		sql.append("     p.process_name, \n");
		sql.append("     p.process_instance_key, \n");
		sql.append("     p.state_instance_key, \n");
		sql.append("     psi.is_finished_state_flag, \n");
		sql.append("     psi.is_rejected_state_flag, \n");
		sql.append("     p.deadline, \n");
		sql.append("     p.todo_owner, \n");
		sql.append("     p.status_day, \n");
		sql.append("     p.committed_status_day, \n");
		sql.append("     p.rescheduled_at, \n");
		sql.append("     p.early_start, \n");
		sql.append("     p.early_finish, \n");
		sql.append("     p.late_start, \n");
		sql.append("     p.late_finish, \n");
		sql.append("     p.actual_start, \n");
		sql.append("     p.actual_finish, \n");
		sql.append("     p.planned_start, \n");
		sql.append("     p.planned_finish, \n");
		sql.append("     p.baseline_start, \n");
		sql.append("     p.baseline_finish, \n");
		sql.append("     p.remaining_duration, \n");
		sql.append("     p.original_duration, \n");
		sql.append("     p.duration_at_completion, \n");
		sql.append("     p.actual_duration, \n");
		sql.append("     p.baseline_duration, \n");
		sql.append("     p.start_date_variance, \n");
		sql.append("     p.finish_date_variance, \n");
		sql.append("     p.percent_completion, \n");
		sql.append("     p.proj_float, \n");
		sql.append("     p.sp, \n");
		sql.append("     p.pp, \n");
		sql.append("     p.cost_mgt_enable_flag, \n");
		sql.append("     p.con_daily_report_enabled_flag, \n");
		sql.append("     p.quality_issue_enabled_flag, \n");
		sql.append("     p.is_proj_photo_enabled_flag, \n");
		sql.append("     p.customer_key, \n");
		sql.append("     p.is_scheduled_flag, \n");
		sql.append("     p.sda0, p.sda1, p.sda2, p.sda3, p.sda4, \n");
		sql.append("     p.sda5, p.sda6, p.sda7, p.sda8, p.sda9, \n");
		sql.append("     p.sda10, p.sda11, p.sda12, p.sda13, p.sda14, \n");
		sql.append("     p.sda15, p.sda16, p.sda17, p.sda18, p.sda19, \n");
		sql.append("     p.uda40, p.uda41, p.uda42, p.uda43, p.uda44, \n");
		sql.append("     p.uda45, p.uda46, p.uda47, p.uda48, p.uda49, \n");
		sql.append("     p.uda50, p.uda51, p.uda52, p.uda53, p.uda54, \n");
		sql.append("     p.uda55, p.uda56, p.uda57, p.uda58, p.uda59, \n");
		sql.append("     p.project_management_type, \n");
		sql.append("     p.allow_proj_info_edit_by_manager \n");
		sql.append(" FROM project_view p \n");
		sql.append(" LEFT JOIN state_instance psi ON ( \n");
		sql.append("     psi.state_instance_key = p.state_instance_key) \n");
		sql.append(" LEFT JOIN cpi_params cpi \n");
		sql.append("     ON (cpi.company_key=p.company_key AND \n");
		sql.append("     cpi.proj_obj_key=p.proj_obj_key) \n");
		sql.append(" WHERE p.company_key = :companyKey \n");
		sql.append("     AND p.is_enabled_flag = 'Y' \n");
		sql.append("     AND p.is_doc_holder_flag = 'N' \n");
		sql.append("     AND p.proj_obj_key IN ( \n");
		sql.append("         SELECT m.proj_obj_key FROM proj_member m \n");
		// As in the view loaders, u is this one user, joined only when a member row names the
		// user, the user's org, or the fixed 'G' row for the user's org_type.
		sql.append("         LEFT JOIN tm_user u ON u.company_key=m.company_key AND u.user_key = :userKey AND ( \n");
		sql.append("             ( u.user_key=m.user_key AND m.member_type='").append("U").append("' ) \n");
		sql.append("             OR ( u.org_obj_key=m.user_key AND m.member_type='").append("O").append("' ) \n");
		sql.append("             OR ( u.org_type=").append(0).append(" AND m.user_key=").append(-99999).append(" AND m.member_type='").append("G").append("' ) \n");
		sql.append("             OR ( u.org_type!=").append(0).append(" AND m.user_key=").append(-88888).append(" AND m.member_type='").append("G").append("' ) \n");
		sql.append("         ) \n");
		sql.append("         LEFT JOIN group_member g ON g.user_key = :userKey AND g.group_key=m.user_key AND m.member_type='").append("G").append("' \n");
		// Only rows whose role is exactly 'i' or 'm' count. A NULL role or any other value does
		// not. The role test applies to the member row m, so a group membership must itself carry
		// role 'i' or 'm'.
		sql.append("         WHERE m.company_key = :companyKey AND m.member_proj_roles IN ('").append("i").append("','").append("m").append("') AND ( \n");
		sql.append("             u.user_key IS NOT NULL OR g.group_key IS NOT NULL \n");
		sql.append("         ) \n");
		sql.append("     ) \n");
		sql.append(" ORDER BY p.proj_name, p.proj_obj_key");
		
		// The two keys bind every occurrence in the query, including those inside the subquery
		// joins.
		SqlParameterSource params = new MapSqlParameterSource()
			.addValue("companyKey", companyKey)
			.addValue("userKey", userKey);
		
		return this.getNamedParameterJdbcTemplate().query(
			sql.toString(), params, new ProjectBaseMapper());
	}
	
	/**
	 * Returns the enabled, non-doc-holder projects of the company where the user holds any role
	 * except 'b'. It differs from loadProjectsOfUserCanManage only in that role test, as
	 * loadProjectsOfUserGroupCanWork differs from loadProjectsOfUserGroupCanManage. The role can be held directly, through the user's org, through one of the fixed G rows,
	 * or through a group the user belongs to. If nothing matches, the list is empty.
	 */
	@Override
	public List<ProjectBase> loadProjectsOfUserCanWork(
		int companyKey, int userKey)
	{
		StringBuilder sql = new StringBuilder();
		sql.append(" SELECT p.proj_obj_key, \n");
		sql.append("     p.company_key, \n");
		sql.append("     p.proj_name, \n");
		sql.append("     p.proj_id, \n");
		sql.append("     p.proj_desc, \n");
		sql.append("     p.proj_owner_key, \n");
		sql.append("     p.proj_owner_id, \n");
		sql.append("     p.user_name, \n");
		sql.append("     p.proj_type, \n");
		sql.append("     p.proj_importance, \n");
		sql.append("     p.sponsor, \n");
		sql.append("     p.proj_office_address, \n");
		sql.append("     p.start_date, \n");
		sql.append("     p.end_date, \n");
		sql.append("     p.spi, \n");
		sql.append("     p.spi_status, \n");
		sql.append("     p.status, \n");
		sql.append("     p.display, \n");
		sql.append("     p.created_at, \n");
		sql.append("     p.created_by, \n");
		sql.append("     p.create_from_template_key, \n");
		sql.append("     p.latest_version, \n");
		sql.append("     p.topic_label, \n");
		sql.append("     p.task_label, \n");
		sql.append("     p.second_task_label, \n");
		sql.append("     p.third_task_label, \n");
		sql.append("     p.fourth_task_label, \n");
		sql.append("     p.fifth_task_label, \n");
		sql.append("     p.sixth_task_label, \n");
		sql.append("     p.check_topic_access, \n");
		sql.append("     p.check_task_access, \n");
		sql.append("     p.is_three_tier, \n");
		sql.append("     p.task_key_index, \n");
		sql.append("     p.second_task_key_index, \n");
		sql.append("     p.third_task_key_index, \n");
		sql.append("     p.fourth_task_key_index, \n");
		sql.append("     p.fifth_task_key_index, \n");
		sql.append("     p.sixth_task_key_index, \n");
		sql.append("     p.task_sorting_index, \n");
		sql.append("     p.second_task_sorting_index, \n");
		sql.append("     p.third_task_sorting_index, \n");
		sql.append("     p.fourth_task_sorting_index, \n");
		sql.append("     p.fifth_task_sorting_index, \n");
		sql.append("     p.sixth_task_sorting_index, \n");
		sql.append("     p.task_sorting_order, \n");
		sql.append("     p.second_task_sorting_order, \n");
		sql.append("     p.third_task_sorting_order, \n");
		sql.append("     p.fourth_task_sorting_order, \n");
		sql.append("     p.fifth_task_sorting_order, \n");
		sql.append("     p.sixth_task_sorting_order, \n");
		sql.append("     p.proj_bia_invisibility, \n");
		sql.append("     p.prohibit_task_batch_edit, \n");
		sql.append("     p.prohibit_task_archive, \n");
		sql.append("     p.prohibit_task_move, \n");
		sql.append("     p.is_enabled_flag, \n");
		sql.append("     p.is_archived_flag, \n");
		sql.append("     p.gantt_enabled_flag, \n");
		sql.append("     p.docversion_enabled_flag, \n");
		sql.append("     p.doc_security_enabled_flag, \n");
		sql.append("     p.taskflow_enabled_flag, \n");
		sql.append("     p.trigger_enabled_flag, \n");
		sql.append("     p.doc_delivery_enabled_flag, \n");
		sql.append("     p.is_proj_setting_alterable_flag, \n");
		sql.append("     p.is_multi_decision_flag, \n");
		sql.append("     p.use_working_day_flag, \n");
		sql.append("     p.cp_marked_by_flag, \n");
		sql.append("     p.cp_float_criteria, \n");
		sql.append("     p.is_doc_holder_flag, \n");
		sql.append("     p.is_sp_proj_flag, \n");
		sql.append("     p.load_customized_rpt_flag, \n");
		sql.append("     p.enabled_uda_sets, \n");
		sql.append("     p.enabled_sda_sets, \n");
		sql.append("     p.taskflow_enabled_udasets, \n");
		sql.append("     p.enabled_udaset_constraint, \n");
		sql.append("     p.knowledge_type, \n");
		sql.append("     p.statistic_report_key, \n");
		sql.append("     p.spi_option, \n");
		sql.append("     p.warning, \n");
		sql.append("     p.reminding, \n");
		sql.append("     cpi.warning, \n");
		sql.append("     cpi.reminding, \n");
		sql.append("     p.spi_by_old_formula_flag, \n");
		sql.append("     p.show_res_in_mandays_flag, \n");
		sql.append("     p.show_res_in_manmonths_flag, \n");
		sql.append("     p.proj_resource_enabled_flag, \n");
		sql.append("     p.mars_enabled_flag, \n");
		sql.append("     p.has_doc, \n");
		sql.append("     p.has_uda_set2_task, \n");
		sql.append("     p.has_uda_set3_task, \n");
		sql.append("     p.has_uda_set4_task, \n");
		sql.append("     p.has_uda_set6_task, \n");
		sql.append("     p.has_uda_set7_task, \n");
		sql.append("     p.has_issue, \n");
		sql.append("     p.objective, \n");
		sql.append("     p.deliverables, \n");
		sql.append("     p.budget, \n");
		sql.append("     p.resources, \n");
		sql.append("     p.assumptions, \n");
		sql.append("     p.constraints, \n");
		sql.append("     p.others, \n");
		sql.append("     p.authorized_at, \n");
		sql.append("     p.email_notify_rules, \n");
		sql.append("     p.udaset0_unique_constraint, \n");
		sql.append("     p.udaset1_unique_constraint, \n");
		sql.append("     p.udaset2_unique_constraint, \n");
		sql.append("     p.udaset3_unique_constraint, \n");
		sql.append("     p.udaset4_unique_constraint, \n");
		sql.append("     p.udaset6_unique_constraint, \n");
		sql.append("     p.udaset7_unique_constraint, \n");
		sql.append("     p.defaultProjLevelProcessKey, \n");
		sql.append("     p.defaultTopicLevelProcessKey , \n");
		sql.append("     p.udaset0TaskLevelProcessKey, \n");
		sql.append("     p.udaset2TaskLevelProcessKey, \n");
		sql.append("     p.udaset3TaskLevelProcessKey, \n");
		sql.append("     p.udaset4TaskLevelProcessKey, \n");
		sql.append("     p.udaset6TaskLevelProcessKey, \n");
		sql.append("     p.udaset7TaskLevelProcessKey, \n");
		sql.append("     p.defaultDocProcessKey, \n");
		sql.append("     p.process_key, \n");
		sql.append("     p.process_id, \n");
		sql.append("     p.process_name, \n");
		sql.append("     p.process_instance_key, \n");
		sql.append("     p.state_instance_key, \n");
		sql.append("     psi.is_finished_state_flag, \n");
		sql.append("     psi.is_rejected_state_flag, \n");
		sql.append("     p.deadline, \n");
		sql.append("     p.todo_owner, \n");
		sql.append("     p.status_day, \n");
		sql.append("     p.committed_status_day, \n");
		sql.append("     p.rescheduled_at, \n");
		sql.append("     p.early_start, \n");
		sql.append("     p.early_finish, \n");
		sql.append("     p.late_start, \n");
		sql.append("     p.late_finish, \n");
		sql.append("     p.actual_start, \n");
		sql.append("     p.actual_finish, \n");
		sql.append("     p.planned_start, \n");
		sql.append("     p.planned_finish, \n");
		sql.append("     p.baseline_start, \n");
		sql.append("     p.baseline_finish, \n");
		sql.append("     p.remaining_duration, \n");
		sql.append("     p.original_duration, \n");
		sql.append("     p.duration_at_completion, \n");
		sql.append("     p.actual_duration, \n");
		sql.append("     p.baseline_duration, \n");
		sql.append("     p.start_date_variance, \n");
		sql.append("     p.finish_date_variance, \n");
		sql.append("     p.percent_completion, \n");
		sql.append("     p.proj_float, \n");
		sql.append("     p.sp, \n");
		sql.append("     p.pp, \n");
		sql.append("     p.cost_mgt_enable_flag, \n");
		sql.append("     p.con_daily_report_enabled_flag, \n");
		sql.append("     p.quality_issue_enabled_flag, \n");
		sql.append("     p.is_proj_photo_enabled_flag, \n");
		sql.append("     p.customer_key, \n");
		sql.append("     p.is_scheduled_flag, \n");
		sql.append("     p.sda0, p.sda1, p.sda2, p.sda3, p.sda4, \n");
		sql.append("     p.sda5, p.sda6, p.sda7, p.sda8, p.sda9, \n");
		sql.append("     p.sda10, p.sda11, p.sda12, p.sda13, p.sda14, \n");
		sql.append("     p.sda15, p.sda16, p.sda17, p.sda18, p.sda19, \n");
		sql.append("     p.uda40, p.uda41, p.uda42, p.uda43, p.uda44, \n");
		sql.append("     p.uda45, p.uda46, p.uda47, p.uda48, p.uda49, \n");
		sql.append("     p.uda50, p.uda51, p.uda52, p.uda53, p.uda54, \n");
		sql.append("     p.uda55, p.uda56, p.uda57, p.uda58, p.uda59, \n");
		sql.append("     p.project_management_type, \n");
		sql.append("     p.allow_proj_info_edit_by_manager \n");
		sql.append(" FROM project_view p \n");
		sql.append(" LEFT JOIN state_instance psi ON ( \n");
		sql.append("     psi.state_instance_key = p.state_instance_key) \n");
		sql.append(" LEFT JOIN cpi_params cpi \n");
		sql.append("     ON (cpi.company_key=p.company_key AND \n");
		sql.append("     cpi.proj_obj_key=p.proj_obj_key) \n");
		sql.append(" WHERE p.company_key = :companyKey \n");
		sql.append("     AND p.is_enabled_flag = 'Y' \n");
		sql.append("     AND p.is_doc_holder_flag = 'N' \n");
		sql.append("     AND p.proj_obj_key IN ( \n");
		sql.append("         SELECT m.proj_obj_key FROM proj_member m \n");
		sql.append("         LEFT JOIN tm_user u ON u.company_key=m.company_key AND u.user_key = :userKey AND ( \n");
		sql.append("             ( u.user_key=m.user_key AND m.member_type='").append("U").append("' ) \n");
		sql.append("             OR ( u.org_obj_key=m.user_key AND m.member_type='").append("O").append("' ) \n");
		sql.append("             OR ( u.org_type=").append(0).append(" AND m.user_key=").append(-99999).append(" AND m.member_type='").append("G").append("' ) \n");
		sql.append("             OR ( u.org_type!=").append(0).append(" AND m.user_key=").append(-88888).append(" AND m.member_type='").append("G").append("' ) \n");
		sql.append("         ) \n");
		// The group route applies the same role test as the direct route, because the test in the
		// WHERE clause reads the role from m whichever join matched.
		sql.append("         LEFT JOIN group_member g ON g.user_key = :userKey AND g.group_key=m.user_key AND m.member_type='").append("G").append("' \n");
		// Every membership in the same company except role 'b' qualifies; a NULL role fails the
		// "!=" test. These literals, and the others appended above, are built into the SQL text
		// and are not bound parameters.
		sql.append("         WHERE m.company_key = :companyKey AND m.member_proj_roles!='").append("b").append("' AND ( \n");
		sql.append("             u.user_key IS NOT NULL OR g.group_key IS NOT NULL \n");
		sql.append("         ) \n");
		sql.append("     ) \n");
		sql.append(" ORDER BY p.proj_name, p.proj_obj_key");
		
		// A user with no qualifying membership gets an empty list, not an exception.
		SqlParameterSource params = new MapSqlParameterSource()
			.addValue("companyKey", companyKey)
			.addValue("userKey", userKey);
		
		return this.getNamedParameterJdbcTemplate().query(
			sql.toString(), params, new ProjectBaseMapper());
	}
	
	/**
	 * Lists the enabled, non-doc-holder projects whose proj_owner_key equals the given user,
	 * ordered by name and then key. Membership rows play no part here, so a member who does not
	 * own a project never sees it in this list.
	 */
	@Override
	public List<ProjectBase> loadProjectsOwnedByUser(
		int companyKey, int ownerUserKey)
	{
		StringBuilder sql = new StringBuilder();
		sql.append(" SELECT p.proj_obj_key, \n");
		sql.append("     p.company_key, \n");
		sql.append("     p.proj_name, \n");
		sql.append("     p.proj_id, \n");
		sql.append("     p.proj_desc, \n");
		sql.append("     p.proj_owner_key, \n");
		sql.append("     p.proj_owner_id, \n");
		sql.append("     p.user_name, \n");
		sql.append("     p.proj_type, \n");
		sql.append("     p.proj_importance, \n");
		sql.append("     p.sponsor, \n");
		sql.append("     p.proj_office_address, \n");
		sql.append("     p.start_date, \n");
		sql.append("     p.end_date, \n");
		sql.append("     p.spi, \n");
		sql.append("     p.spi_status, \n");
		sql.append("     p.status, \n");
		sql.append("     p.display, \n");
		sql.append("     p.created_at, \n");
		sql.append("     p.created_by, \n");
		sql.append("     p.create_from_template_key, \n");
		sql.append("     p.latest_version, \n");
		sql.append("     p.topic_label, \n");
		sql.append("     p.task_label, \n");
		sql.append("     p.second_task_label, \n");
		sql.append("     p.third_task_label, \n");
		sql.append("     p.fourth_task_label, \n");
		sql.append("     p.fifth_task_label, \n");
		sql.append("     p.sixth_task_label, \n");
		sql.append("     p.check_topic_access, \n");
		sql.append("     p.check_task_access, \n");
		sql.append("     p.is_three_tier, \n");
		sql.append("     p.task_key_index, \n");
		sql.append("     p.second_task_key_index, \n");
		sql.append("     p.third_task_key_index, \n");
		sql.append("     p.fourth_task_key_index, \n");
		sql.append("     p.fifth_task_key_index, \n");
		sql.append("     p.sixth_task_key_index, \n");
		sql.append("     p.task_sorting_index, \n");
		sql.append("     p.second_task_sorting_index, \n");
		sql.append("     p.third_task_sorting_index, \n");
		sql.append("     p.fourth_task_sorting_index, \n");
		sql.append("     p.fifth_task_sorting_index, \n");
		sql.append("     p.sixth_task_sorting_index, \n");
		sql.append("     p.task_sorting_order, \n");
		sql.append("     p.second_task_sorting_order, \n");
		sql.append("     p.third_task_sorting_order, \n");
		sql.append("     p.fourth_task_sorting_order, \n");
		sql.append("     p.fifth_task_sorting_order, \n");
		sql.append("     p.sixth_task_sorting_order, \n");
		sql.append("     p.proj_bia_invisibility, \n");
		sql.append("     p.prohibit_task_batch_edit, \n");
		sql.append("     p.prohibit_task_archive, \n");
		sql.append("     p.prohibit_task_move, \n");
		sql.append("     p.is_enabled_flag, \n");
		sql.append("     p.is_archived_flag, \n");
		sql.append("     p.gantt_enabled_flag, \n");
		sql.append("     p.docversion_enabled_flag, \n");
		sql.append("     p.doc_security_enabled_flag, \n");
		sql.append("     p.taskflow_enabled_flag, \n");
		sql.append("     p.trigger_enabled_flag, \n");
		sql.append("     p.doc_delivery_enabled_flag, \n");
		sql.append("     p.is_proj_setting_alterable_flag, \n");
		sql.append("     p.is_multi_decision_flag, \n");
		sql.append("     p.use_working_day_flag, \n");
		sql.append("     p.cp_marked_by_flag, \n");
		sql.append("     p.cp_float_criteria, \n");
		sql.append("     p.is_doc_holder_flag, \n");
		sql.append("     p.is_sp_proj_flag, \n");
		sql.append("     p.load_customized_rpt_flag, \n");
		sql.append("     p.enabled_uda_sets, \n");
		sql.append("     p.enabled_sda_sets, \n");
		sql.append("     p.taskflow_enabled_udasets, \n");
		sql.append("     p.enabled_udaset_constraint, \n");
		sql.append("     p.knowledge_type, \n");
		sql.append("     p.statistic_report_key, \n");
		sql.append("     p.spi_option, \n");
		sql.append("     p.warning, \n");
		sql.append("     p.reminding, \n");
		sql.append("     cpi.warning, \n");
		sql.append("     cpi.reminding, \n");
		sql.append("     p.spi_by_old_formula_flag, \n");
		sql.append("     p.show_res_in_mandays_flag, \n");
		sql.append("     p.show_res_in_manmonths_flag, \n");
		sql.append("     p.proj_resource_enabled_flag, \n");
		sql.append("     p.mars_enabled_flag, \n");
		sql.append("     p.has_doc, \n");
		sql.append("     p.has_uda_set2_task, \n");
		sql.append("     p.has_uda_set3_task, \n");
		sql.append("     p.has_uda_set4_task, \n");
		sql.append("     p.has_uda_set6_task, \n");
		sql.append("     p.has_uda_set7_task, \n");
		sql.append("     p.has_issue, \n");
		sql.append("     p.objective, \n");
		sql.append("     p.deliverables, \n");
		sql.append("     p.budget, \n");
		sql.append("     p.resources, \n");
		sql.append("     p.assumptions, \n");
		sql.append("     p.constraints, \n");
		sql.append("     p.others, \n");
		sql.append("     p.authorized_at, \n");
		sql.append("     p.email_notify_rules, \n");
		sql.append("     p.udaset0_unique_constraint, \n");
		sql.append("     p.udaset1_unique_constraint, \n");
		sql.append("     p.udaset2_unique_constraint, \n");
		sql.append("     p.udaset3_unique_constraint, \n");
		sql.append("     p.udaset4_unique_constraint, \n");
		sql.append("     p.udaset6_unique_constraint, \n");
		sql.append("     p.udaset7_unique_constraint, \n");
		sql.append("     p.defaultProjLevelProcessKey, \n");
		sql.append("     p.defaultTopicLevelProcessKey , \n");
		sql.append("     p.udaset0TaskLevelProcessKey, \n");
		sql.append("     p.udaset2TaskLevelProcessKey, \n");
		sql.append("     p.udaset3TaskLevelProcessKey, \n");
		sql.append("     p.udaset4TaskLevelProcessKey, \n");
		sql.append("     p.udaset6TaskLevelProcessKey, \n");
		sql.append("     p.udaset7TaskLevelProcessKey, \n");
		sql.append("     p.defaultDocProcessKey, \n");
		sql.append("     p.process_key, \n");
		sql.append("     p.process_id, \n");
		sql.append("     p.process_name, \n");
		sql.append("     p.process_instance_key, \n");
		sql.append("     p.state_instance_key, \n");
		sql.append("     psi.is_finished_state_flag, \n");
		sql.append("     psi.is_rejected_state_flag, \n");
		sql.append("     p.deadline, \n");
		sql.append("     p.todo_owner, \n");
		sql.append("     p.status_day, \n");
		sql.append("     p.committed_status_day, \n");
		sql.append("     p.rescheduled_at, \n");
		sql.append("     p.early_start, \n");
		sql.append("     p.early_finish, \n");
		sql.append("     p.late_start, \n");
		sql.append("     p.late_finish, \n");
		sql.append("     p.actual_start, \n");
		sql.append("     p.actual_finish, \n");
		sql.append("     p.planned_start, \n");
		sql.append("     p.planned_finish, \n");
		sql.append("     p.baseline_start, \n");
		sql.append("     p.baseline_finish, \n");
		sql.append("     p.remaining_duration, \n");
		sql.append("     p.original_duration, \n");
		sql.append("     p.duration_at_completion, \n");
		sql.append("     p.actual_duration, \n");
		sql.append("     p.baseline_duration, \n");
		sql.append("     p.start_date_variance, \n");
		sql.append("     p.finish_date_variance, \n");
		sql.append("     p.percent_completion, \n");
		sql.append("     p.proj_float, \n");
		sql.append("     p.sp, \n");
		sql.append("     p.pp, \n");
		sql.append("     p.cost_mgt_enable_flag, \n");
		sql.append("     p.con_daily_report_enabled_flag, \n");
		sql.append("     p.quality_issue_enabled_flag, \n");
		sql.append("     p.is_proj_photo_enabled_flag, \n");
		sql.append("     p.customer_key, \n");
		sql.append("     p.is_scheduled_flag, \n");
		sql.append("     p.sda0, p.sda1, p.sda2, p.sda3, p.sda4, \n");
		sql.append("     p.sda5, p.sda6, p.sda7, p.sda8, p.sda9, \n");
		sql.append("     p.sda10, p.sda11, p.sda12, p.sda13, p.sda14, \n");
		sql.append("     p.sda15, p.sda16, p.sda17, p.sda18, p.sda19, \n");
		sql.append("     p.uda40, p.uda41, p.uda42, p.uda43, p.uda44, \n");
		sql.append("     p.uda45, p.uda46, p.uda47, p.uda48, p.uda49, \n");
		sql.append("     p.uda50, p.uda51, p.uda52, p.uda53, p.uda54, \n");
		sql.append("     p.uda55, p.uda56, p.uda57, p.uda58, p.uda59, \n");
		sql.append("     p.project_management_type, \n");
		sql.append("     p.allow_proj_info_edit_by_manager \n");
		sql.append(" FROM project_view p \n");
		sql.append(" LEFT JOIN state_instance psi ON ( \n");
		sql.append("     psi.state_instance_key = p.state_instance_key) \n");
		sql.append(" LEFT JOIN cpi_params cpi \n");
		sql.append("     ON (cpi.company_key=p.company_key AND \n");
		sql.append("     cpi.proj_obj_key=p.proj_obj_key) \n");
		sql.append(" WHERE p.company_key = :companyKey \n");
		sql.append("     AND p.is_enabled_flag = 'Y' \n");
		sql.append("     AND p.is_doc_holder_flag = 'N' \n");
		// ownerUserKey is compared with proj_owner_key only. The owner's tm_user row is not
		// checked, unlike in the brief loaders.
		sql.append("     AND p.proj_owner_key = :ownerUserKey \n");
		sql.append(" ORDER BY p.proj_name, p.proj_obj_key");
		
		SqlParameterSource params = new MapSqlParameterSource()
			.addValue("companyKey", companyKey)
			.addValue("ownerUserKey", ownerUserKey);
		
		return this.getNamedParameterJdbcTemplate().query(
			sql.toString(), params, new ProjectBaseMapper());
	}

    /**
 * Project data access class. Among others it builds and runs the queries that
 * load projects: those a given user is involved in, and those matching an
 * optional extra filter for a company.
 */

	@Override
	public List<ProjectBase> loadInvolvedProjects(int companyKey, int userKey) {
		// Loads the enabled, non-doc-holder projects in which the user has any proj_member route.
		// There is no role test, and none of the 'P'-type route that loadProjectsOfUserCanView
		// adds. Owning a project alone is not enough. The result is ordered by name and then key,
		// and it is empty when nothing matches.
		StringBuilder sb = new StringBuilder();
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
		sb.append(" LEFT JOIN state_instance psi ON ( \n");
		sb.append("     psi.state_instance_key = p.state_instance_key) \n");
		sb.append(" LEFT JOIN cpi_params cpi \n");
		sb.append("     ON (cpi.company_key=p.company_key AND \n");
		sb.append("     cpi.proj_obj_key=p.proj_obj_key) \n");
		sb.append(" WHERE p.company_key = :companyKey \n");
		sb.append("     AND p.is_enabled_flag = 'Y' \n");
		sb.append("     AND p.is_doc_holder_flag = 'N' \n");
		// IN with a subquery keeps each project once, even when the user matches several of its
		// member rows.
		sb.append("     AND p.proj_obj_key IN ( \n");
		sb.append("         SELECT m.proj_obj_key FROM proj_member m \n");
		sb.append("         LEFT JOIN tm_user u ON u.company_key=m.company_key AND u.user_key = :userKey AND ( \n");
		// membership as user, as organisation, or through the company-wide virtual groups
		sb.append("             ( u.user_key=m.user_key AND m.member_type='U' ) \n");
		sb.append("             OR ( u.org_obj_key=m.user_key AND m.member_type='O' ) \n");
		sb.append("             OR ( u.org_type=0 AND m.user_key=-99999 AND m.member_type='G' ) \n");
		sb.append("             OR ( u.org_type!=0 AND m.user_key=-88888 AND m.member_type='G' ) \n");
		sb.append("         ) \n");
		// A group row counts when the user appears in group_member for the group stored in
		// m.user_key. The WHERE clause below accepts a member row found by either join.
		sb.append("         LEFT JOIN group_member g ON g.user_key = :userKey AND g.group_key=m.user_key AND m.member_type='G' \n");
		sb.append("         WHERE m.company_key = :companyKey AND ( \n");
		sb.append("             u.user_key IS NOT NULL OR g.group_key IS NOT NULL \n");
		sb.append("         ) \n");
		sb.append("     ) \n");
		sb.append(" ORDER BY p.proj_name, p.proj_obj_key");

		// The literals in this method are written straight into the strings rather than appended
		// one by one, which yields the same SQL text as the sibling loaders.
		SqlParameterSource args = new MapSqlParameterSource()
				.addValue("companyKey", companyKey)
				.addValue("userKey", userKey);

		return getNamedParameterJdbcTemplate().query(sb.toString(), args, new ProjectBaseMapper());
	}

	/**
	 * Lists the company's enabled, non-doc-holder projects with full ProjectBase columns,
	 * optionally narrowed by a fragment the caller builds. A null extraWhere returns every such
	 * project. Otherwise the fragment's text is inserted after the fixed conditions and before
	 * ORDER BY.
	 */
	@Override
	public List<ProjectBase> findProjects(int companyKey, Literal extraWhere) {
		StringBuilder sb = new StringBuilder();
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
		sb.append("    FROM project_view p \n");
		sb.append("     LEFT JOIN state_instance psi ON ( \n");
		sb.append("     psi.state_instance_key = p.state_instance_key) \n");
		sb.append("     LEFT JOIN cpi_params cpi \n");
		sb.append("     ON (cpi.company_key=p.company_key AND \n");
		sb.append("     cpi.proj_obj_key=p.proj_obj_key) \n");
		sb.append("    WHERE p.company_key = :companyKey \n");
		sb.append("    AND p.is_doc_holder_flag = 'N' \n");
		// The fixed conditions end here without a trailing connective, so any fragment that
		// follows has to supply its own.
		sb.append("    AND p.is_enabled_flag = 'Y' \n");
		/********************************
		 * Optional extra where clause. *
		 ********************************/
		if (extraWhere != null) {
			sb.append(" ");
			// The fragment's toString() becomes part of the statement text and is not bound. It
			// has to start with a connective such as AND to join the fixed conditions, and it may
			// refer to p, psi and cpi. Only :companyKey is bound, so any other named parameter
			// written into the fragment has no value, and the template rejects the statement.
			sb.append(extraWhere.toString());
			sb.append("\n");
		}
		// The same ordering applies with or without a fragment, so a fragment containing its own
		// ORDER BY would clash with this one.
		sb.append("    ORDER BY p.proj_name, p.proj_obj_key");

		SqlParameterSource args = new MapSqlParameterSource()
				.addValue("companyKey", companyKey);

		return getNamedParameterJdbcTemplate().query(sb.toString(), args, new ProjectBaseMapper());
	}


	/**
	 * Brief form of findProjects. The same kind of optional fragment narrows the enabled,
	 * non-doc-holder projects, but rows come from the project table, with the owner's user_name
	 * from tm_user and display from state_def. A project whose owner has no tm_user row never
	 * appears, with or without a fragment.
	 */
	@Override
	public List<ProjectBaseBrief> findProjectBaseBriefs(int companyKey, Literal where) {
		StringBuilder sql = new StringBuilder();
		sql.append(" SELECT p.proj_obj_key, ").append("\n");
		sql.append("     p.proj_name, ").append("\n");
		sql.append("     p.proj_id, ").append("\n");
		sql.append("     p.proj_desc, ").append("\n");
		sql.append("     p.proj_owner_key, ").append("\n");
		sql.append("     p.proj_owner_id, ").append("\n");
		sql.append("     u.user_name, ").append("\n");
		sql.append("     p.proj_type, ").append("\n");
		sql.append("     p.start_date, ").append("\n");
		sql.append("     p.end_date, ").append("\n");
		sql.append("     p.status, ").append("\n");
		sql.append("     s.display, ").append("\n");
		sql.append("     p.is_enabled_flag, ").append("\n");
		sql.append("     p.is_archived_flag, ").append("\n");
		sql.append("     p.knowledge_type, ").append("\n");
		sql.append("     p.process_key, ").append("\n");
		sql.append("     p.process_instance_key, ").append("\n");
		sql.append("     p.state_instance_key, ").append("\n");
		sql.append("     psi.is_finished_state_flag, ").append("\n");
		sql.append("     psi.is_rejected_state_flag ").append("\n");
		sql.append(" FROM project p ").append("\n");
		sql.append(" LEFT JOIN state_instance psi ON ( ").append("\n");
		sql.append("     psi.state_instance_key = p.state_instance_key) ").append("\n");
		sql.append(" LEFT JOIN state_def s ON (").append("\n");
		sql.append("     s.company_key = p.company_key AND ").append("\n");
		sql.append("     s.state_key = p.status ) ").append("\n");
		sql.append("     ,tm_user u ").append("\n");
		sql.append(" WHERE p.company_key = :companyKey ").append("\n");
		sql.append("     AND p.is_enabled_flag = 'Y' ").append("\n");
		sql.append("     AND p.is_doc_holder_flag = 'N' ").append("\n");
		// ANd is only mixed case; SQL keywords are not case-sensitive. This condition is the inner
		// join to tm_user.
		sql.append("     ANd u.user_key = p.proj_owner_key ").append("\n");
		if(where!=null) {
			// As in findProjects, the fragment is appended unchanged after the owner condition, so
			// it needs a leading connective. It may use the aliases p, psi, s and u.
			sql.append(" ").append(where.toString()).append("\n");
		}
		sql.append(" ORDER BY p.proj_name, p.proj_obj_key");
		
		// Only companyKey is bound, so the fragment cannot rely on other named values.
		SqlParameterSource params = new MapSqlParameterSource().addValue("companyKey", companyKey);
		return this.getNamedParameterJdbcTemplate().query(sql.toString(), params, new ProjectBaseBriefMapper());
	}

	/**
	 * Lists the enabled, non-doc-holder projects that have a member row of type 'G' whose user_key
	 * equals groupKey, meaning the projects the group itself was added to. No role test is
	 * applied, and the group's users are not considered through any other route.
	 */
	@Override
	public List<ProjectBase> loadProjectsOfUserGroupCanView(int companyKey, int groupKey) {
		StringBuilder sql = new StringBuilder();
		sql.append(" SELECT p.proj_obj_key, ").append("\n");
		sql.append("     p.company_key, ").append("\n");
		sql.append("     p.proj_name, ").append("\n");
		sql.append("     p.proj_id, ").append("\n");
		sql.append("     p.proj_desc, ").append("\n");
		sql.append("     p.proj_owner_key, ").append("\n");
		sql.append("     p.proj_owner_id, ").append("\n");
		sql.append("     p.user_name, ").append("\n");
		sql.append("     p.proj_type, ").append("\n");
		sql.append("     p.proj_importance, ").append("\n");
		sql.append("     p.sponsor, ").append("\n");
		sql.append("     p.proj_office_address, ").append("\n");
		sql.append("     p.start_date, ").append("\n");
		sql.append("     p.end_date, ").append("\n");
		sql.append("     p.spi, ").append("\n");
		sql.append("     p.spi_status, ").append("\n");
		sql.append("     p.status, ").append("\n");
		sql.append("     p.display, ").append("\n");

		sql.append("     p.created_at, ").append("\n");
		sql.append("     p.created_by, ").append("\n");
		sql.append("     p.create_from_template_key, ").append("\n");
		sql.append("     p.latest_version, ").append("\n");

		sql.append("     p.topic_label, ").append("\n");
		sql.append("     p.task_label, ").append("\n");
		sql.append("     p.second_task_label, ").append("\n");
		sql.append("     p.third_task_label, ").append("\n");
		sql.append("     p.fourth_task_label, ").append("\n");
		sql.append("     p.fifth_task_label, ").append("\n");
		sql.append("     p.sixth_task_label, ").append("\n");
		sql.append("     p.check_topic_access, ").append("\n");
		sql.append("     p.check_task_access, ").append("\n");
		sql.append("     p.is_three_tier, ").append("\n");

		sql.append("     p.task_key_index, ").append("\n");
		sql.append("     p.second_task_key_index, ").append("\n");
		sql.append("     p.third_task_key_index, ").append("\n");
		sql.append("     p.fourth_task_key_index, ").append("\n");
		sql.append("     p.fifth_task_key_index, ").append("\n");
		sql.append("     p.sixth_task_key_index, ").append("\n");
		sql.append("     p.task_sorting_index, ").append("\n");
		sql.append("     p.second_task_sorting_index, ").append("\n");
		sql.append("     p.third_task_sorting_index, ").append("\n");
		sql.append("     p.fourth_task_sorting_index, ").append("\n");
		sql.append("     p.fifth_task_sorting_index, ").append("\n");
		sql.append("     p.sixth_task_sorting_index, ").append("\n");
		sql.append("     p.task_sorting_order, ").append("\n");
		sql.append("     p.second_task_sorting_order, ").append("\n");
		sql.append("     p.third_task_sorting_order, ").append("\n");
		sql.append("     p.fourth_task_sorting_order, ").append("\n");
		sql.append("     p.fifth_task_sorting_order, ").append("\n");
		sql.append("     p.sixth_task_sorting_order, ").append("\n");

		sql.append("     p.proj_bia_invisibility, ").append("\n");

		sql.append("     p.prohibit_task_batch_edit, ").append("\n");
		sql.append("     p.prohibit_task_archive, ").append("\n");
		sql.append("     p.prohibit_task_move, ").append("\n");

		sql.append("     p.is_enabled_flag, ").append("\n");
		sql.append("     p.is_archived_flag, ").append("\n");
		sql.append("     p.gantt_enabled_flag, ").append("\n");
		sql.append("     p.docversion_enabled_flag, ").append("\n");
		sql.append("     p.doc_security_enabled_flag, ").append("\n");
		sql.append("     p.taskflow_enabled_flag, ").append("\n");
		sql.append("     p.trigger_enabled_flag, ").append("\n");
		sql.append("     p.doc_delivery_enabled_flag, ").append("\n");
		sql.append("     p.is_proj_setting_alterable_flag, ").append("\n");
		sql.append("     p.is_multi_decision_flag, ").append("\n");

		sql.append("     p.use_working_day_flag, ").append("\n");
		sql.append("     p.cp_marked_by_flag, ").append("\n");
		sql.append("     p.cp_float_criteria, ").append("\n");
		sql.append("     p.is_doc_holder_flag, ").append("\n");
		sql.append("     p.is_sp_proj_flag, ").append("\n");
		sql.append("     p.load_customized_rpt_flag, ").append("\n");
		sql.append("     p.enabled_uda_sets, ").append("\n");
		sql.append("     p.enabled_sda_sets, ").append("\n");
		sql.append("     p.taskflow_enabled_udasets, ").append("\n");
		sql.append("     p.enabled_udaset_constraint, ").append("\n");
		sql.append("     p.knowledge_type, ").append("\n");
		sql.append("     p.statistic_report_key, ").append("\n");
		sql.append("     p.spi_option, ").append("\n");
		sql.append("     p.warning, ").append("\n");
		sql.append("     p.reminding, ").append("\n");
		sql.append("     cpi.warning, ").append("\n");
		sql.append("     cpi.reminding, ").append("\n");
		sql.append("     p.spi_by_old_formula_flag, ").append("\n");
		sql.append("     p.show_res_in_mandays_flag, ").append("\n");
		sql.append("     p.show_res_in_manmonths_flag, ").append("\n");
		sql.append("     p.proj_resource_enabled_flag, ").append("\n");
		sql.append("     p.mars_enabled_flag, ").append("\n");

		sql.append("     p.has_doc, ").append("\n");
		sql.append("     p.has_uda_set2_task, ").append("\n");
		sql.append("     p.has_uda_set3_task, ").append("\n");
		sql.append("     p.has_uda_set4_task, ").append("\n");
		sql.append("     p.has_uda_set6_task, ").append("\n");
		sql.append("     p.has_uda_set7_task, ").append("\n");
		sql.append("     p.has_issue, ").append("\n");

		sql.append("     p.objective, ").append("\n");
		sql.append("     p.deliverables, ").append("\n");
		sql.append("     p.budget, ").append("\n");
		sql.append("     p.resources, ").append("\n");
		sql.append("     p.assumptions, ").append("\n");
		sql.append("     p.constraints, ").append("\n");
		sql.append("     p.others, ").append("\n");
		sql.append("     p.authorized_at, ").append("\n");

		sql.append("     p.email_notify_rules, ").append("\n");
		sql.append("     p.udaset0_unique_constraint, ").append("\n");
		sql.append("     p.udaset1_unique_constraint, ").append("\n");
		sql.append("     p.udaset2_unique_constraint, ").append("\n");
		sql.append("     p.udaset3_unique_constraint, ").append("\n");
		sql.append("     p.udaset4_unique_constraint, ").append("\n");
		sql.append("     p.udaset6_unique_constraint, ").append("\n");
		sql.append("     p.udaset7_unique_constraint, ").append("\n");
		sql.append("     p.defaultProjLevelProcessKey, ").append("\n");
		sql.append("     p.defaultTopicLevelProcessKey , ").append("\n");
		sql.append("     p.udaset0TaskLevelProcessKey, ").append("\n");
		sql.append("     p.udaset2TaskLevelProcessKey, ").append("\n");
		sql.append("     p.udaset3TaskLevelProcessKey, ").append("\n");
		sql.append("     p.udaset4TaskLevelProcessKey, ").append("\n");
		sql.append("     p.udaset6TaskLevelProcessKey, ").append("\n");
		sql.append("     p.udaset7TaskLevelProcessKey, ").append("\n");
		sql.append("     p.defaultDocProcessKey, ").append("\n");
		sql.append("     p.process_key, ").append("\n");
		sql.append("     p.process_id, ").append("\n");
		sql.append("     p.process_name, ").append("\n");
		sql.append("     p.process_instance_key, ").append("\n");
		sql.append("     p.state_instance_key, ").append("\n");
		sql.append("     psi.is_finished_state_flag, ").append("\n");
		sql.append("     psi.is_rejected_state_flag, ").append("\n");
		sql.append("     p.deadline, ").append("\n");
		sql.append("     p.todo_owner, ").append("\n");
		sql.append("     p.status_day, ").append("\n");
		sql.append("     p.committed_status_day, ").append("\n");
		sql.append("     p.rescheduled_at, ").append("\n");

		//schedule
		sql.append("     p.early_start, ").append("\n");
		sql.append("     p.early_finish, ").append("\n");
		sql.append("     p.late_start, ").append("\n");
		sql.append("     p.late_finish, ").append("\n");
		sql.append("     p.actual_start, ").append("\n");
		sql.append("     p.actual_finish, ").append("\n");
		sql.append("     p.planned_start, ").append("\n");
		sql.append("     p.planned_finish, ").append("\n");
		sql.append("     p.baseline_start, ").append("\n");
		sql.append("     p.baseline_finish, ").append("\n");
		sql.append("     p.remaining_duration, ").append("\n");
		sql.append("     p.original_duration, ").append("\n");
		sql.append("     p.duration_at_completion, ").append("\n");
		sql.append("     p.actual_duration, ").append("\n");
		sql.append("     p.baseline_duration, ").append("\n");
		sql.append("     p.start_date_variance, ").append("\n");
		sql.append("     p.finish_date_variance, ").append("\n");
		sql.append("     p.percent_completion, ").append("\n");
		sql.append("     p.proj_float, ").append("\n");

		sql.append("     p.sp, ").append("\n");
		sql.append("     p.pp, ").append("\n");

		sql.append("     p.cost_mgt_enable_flag, ").append("\n");
		sql.append("     p.con_daily_report_enabled_flag, ").append("\n");
		sql.append("     p.quality_issue_enabled_flag, ").append("\n");
		sql.append("     p.is_proj_photo_enabled_flag, ").append("\n");
		
		sql.append("     p.customer_key, ").append("\n");
		sql.append("     p.is_scheduled_flag, ").append("\n");
		
		sql.append("     p.sda0, p.sda1, p.sda2, p.sda3, p.sda4, ").append("\n");
		sql.append("     p.sda5, p.sda6, p.sda7, p.sda8, p.sda9, ").append("\n");
		sql.append("     p.sda10, p.sda11, p.sda12, p.sda13, p.sda14, ").append("\n");
		sql.append("     p.sda15, p.sda16, p.sda17, p.sda18, p.sda19, ").append("\n");
		
		sql.append("     p.uda40, p.uda41, p.uda42, p.uda43, p.uda44, ").append("\n");
		sql.append("     p.uda45, p.uda46, p.uda47, p.uda48, p.uda49, ").append("\n");
		sql.append("     p.uda50, p.uda51, p.uda52, p.uda53, p.uda54, ").append("\n");
		sql.append("     p.uda55, p.uda56, p.uda57, p.uda58, p.uda59, ").append("\n");
		
		sql.append("     p.project_management_type, ").append("\n");
		sql.append("     p.allow_proj_info_edit_by_manager ").append("\n");
		sql.append(" FROM project_view p  ").append("\n");
		sql.append(" LEFT JOIN state_instance psi ON ( ").append("\n");
		sql.append("     psi.state_instance_key = p.state_instance_key) ").append("\n");
		sql.append(" LEFT JOIN cpi_params cpi ").append("\n");
		sql.append("     ON (cpi.company_key=p.company_key AND ").append("\n");
		sql.append("     cpi.proj_obj_key=p.proj_obj_key) ").append("\n");
		sql.append(" WHERE p.company_key = :companyKey ").append("\n");
		sql.append("     AND p.is_enabled_flag = 'Y' ").append("\n");
		sql.append("     AND p.is_doc_holder_flag = 'N' ").append("\n");
		// Unlike the per-user loaders, this subquery needs no joins, because the group key is
		// compared with m.user_key directly.
		sql.append("     AND p.proj_obj_key IN ( ").append("\n");
		sql.append("         SELECT m.proj_obj_key FROM proj_member m ").append("\n");
		// member type "G" marks a group membership
		sql.append("         WHERE m.company_key = :companyKey AND m.user_key = :groupKey AND m.member_type='").append("G").append("' ").append("\n");
		sql.append("     ) ").append("\n");
		sql.append(" ORDER BY p.proj_name, p.proj_obj_key");
		
		// groupKey binds the value compared with m.user_key. companyKey serves both the outer
		// filter and the subquery.
		SqlParameterSource params = new MapSqlParameterSource()
				.addValue("companyKey", companyKey)
				.addValue("groupKey", groupKey);
		return this.getNamedParameterJdbcTemplate().query(sql.toString(), 
				params, new ProjectBaseMapper());
	}


	/**
	 * Group counterpart of loadProjectsOfUserCanWork: the projects where the group's own 'G'
	 * member row carries a role other than 'b'. A NULL role fails the != test, so such rows do not
	 * count.
	 */
	@Override
	public List<ProjectBase> loadProjectsOfUserGroupCanWork(int companyKey, int groupKey) {
		final StringBuilder sql = new StringBuilder();
		sql
			.append(" SELECT p.proj_obj_key, \n")
		    .append("     p.company_key, \n")
		    .append("     p.proj_name, \n")
		    .append("     p.proj_id, \n")
		    .append("     p.proj_desc, \n")
		    .append("     p.proj_owner_key, \n")
		    .append("     p.proj_owner_id, \n")
		    .append("     p.user_name, \n")
		    .append("     p.proj_type, \n")
		    .append("     p.proj_importance, \n")
		    .append("     p.sponsor, \n")
		    .append("     p.proj_office_address, \n")
		    .append("     p.start_date, \n")
		    .append("     p.end_date, \n")
		    .append("     p.spi, \n")
		    .append("     p.spi_status, \n")
		    .append("     p.status, \n")
		    .append("     p.display, \n")
		    .append("     p.created_at, \n")
		    .append("     p.created_by, \n")
		    .append("     p.create_from_template_key, \n")
		    .append("     p.latest_version, \n")
		    .append("     p.topic_label, \n")
		    .append("     p.task_label, \n")
		    .append("     p.second_task_label, \n")
		    .append("     p.third_task_label, \n")
		    .append("     p.fourth_task_label, \n")
		    .append("     p.fifth_task_label, \n")
		    .append("     p.sixth_task_label, \n")
		    .append("     p.check_topic_access, \n")
		    .append("     p.check_task_access, \n")
		    .append("     p.is_three_tier, \n")
		    .append("     p.task_key_index, \n")
		    .append("     p.second_task_key_index, \n")
		    .append("     p.third_task_key_index, \n")
		    .append("     p.fourth_task_key_index, \n")
		    .append("     p.fifth_task_key_index, \n")
		    .append("     p.sixth_task_key_index, \n")
		    .append("     p.task_sorting_index, \n")
		    .append("     p.second_task_sorting_index, \n")
		    .append("     p.third_task_sorting_index, \n")
		    .append("     p.fourth_task_sorting_index, \n")
		    .append("     p.fifth_task_sorting_index, \n")
		    .append("     p.sixth_task_sorting_index, \n")
		    .append("     p.task_sorting_order, \n")
		    .append("     p.second_task_sorting_order, \n")
		    .append("     p.third_task_sorting_order, \n")
		    .append("     p.fourth_task_sorting_order, \n")
		    .append("     p.fifth_task_sorting_order, \n")
		    .append("     p.sixth_task_sorting_order, \n")
		    .append("     p.proj_bia_invisibility, \n")
		    .append("     p.prohibit_task_batch_edit, \n")
		    .append("     p.prohibit_task_archive, \n")
		    .append("     p.prohibit_task_move, \n")
		    .append("     p.is_enabled_flag, \n")
		    .append("     p.is_archived_flag, \n")
		    .append("     p.gantt_enabled_flag, \n")
		    .append("     p.docversion_enabled_flag, \n")
		    .append("     p.doc_security_enabled_flag, \n")
		    .append("     p.taskflow_enabled_flag, \n")
		    .append("     p.trigger_enabled_flag, \n")
		    .append("     p.doc_delivery_enabled_flag, \n")
		    .append("     p.is_proj_setting_alterable_flag, \n")
		    .append("     p.is_multi_decision_flag, \n")
		    .append("     p.use_working_day_flag, \n")
		    .append("     p.cp_marked_by_flag, \n")
		    .append("     p.cp_float_criteria, \n")
		    .append("     p.is_doc_holder_flag, \n")
		    .append("     p.is_sp_proj_flag, \n")
		    .append("     p.load_customized_rpt_flag, \n")
		    .append("     p.enabled_uda_sets, \n")
		    .append("     p.enabled_sda_sets, \n")
		    .append("     p.taskflow_enabled_udasets, \n")
		    .append("     p.enabled_udaset_constraint, \n")
		    .append("     p.knowledge_type, \n")
		    .append("     p.statistic_report_key, \n")
		    .append("     p.spi_option, \n")
		    .append("     p.warning, \n")
		    .append("     p.reminding, \n")
		    .append("     cpi.warning, \n")
		    .append("     cpi.reminding, \n")
		    .append("     p.spi_by_old_formula_flag, \n")
		    .append("     p.show_res_in_mandays_flag, \n")
		    .append("     p.show_res_in_manmonths_flag, \n")
		    .append("     p.proj_resource_enabled_flag, \n")
		    .append("     p.mars_enabled_flag, \n")
		    .append("     p.has_doc, \n")
		    .append("     p.has_uda_set2_task, \n")
		    .append("     p.has_uda_set3_task, \n")
		    .append("     p.has_uda_set4_task, \n")
		    .append("     p.has_uda_set6_task, \n")
		    .append("     p.has_uda_set7_task, \n")
		    .append("     p.has_issue, \n")
		    .append("     p.objective, \n")
		    .append("     p.deliverables, \n")
		    .append("     p.budget, \n")
		    .append("     p.resources, \n")
		    .append("     p.assumptions, \n")
		    .append("     p.constraints, \n")
		    .append("     p.others, \n")
		    .append("     p.authorized_at, \n")
		    .append("     p.email_notify_rules, \n")
		    .append("     p.udaset0_unique_constraint, \n")
		    .append("     p.udaset1_unique_constraint, \n")
		    .append("     p.udaset2_unique_constraint, \n")
		    .append("     p.udaset3_unique_constraint, \n")
		    .append("     p.udaset4_unique_constraint, \n")
		    .append("     p.udaset6_unique_constraint, \n")
		    .append("     p.udaset7_unique_constraint, \n")
		    .append("     p.defaultProjLevelProcessKey, \n")
		    .append("     p.defaultTopicLevelProcessKey , \n")
		    .append("     p.udaset0TaskLevelProcessKey, \n")
		    .append("     p.udaset2TaskLevelProcessKey, \n")
		    .append("     p.udaset3TaskLevelProcessKey, \n")
		    .append("     p.udaset4TaskLevelProcessKey, \n")
		    .append("     p.udaset6TaskLevelProcessKey, \n")
		    .append("     p.udaset7TaskLevelProcessKey, \n")
		    .append("     p.defaultDocProcessKey, \n")
		    .append("     p.process_key, \n")
		    .append("     p.process_id, \n")
		    .append("     p.process_name, \n")
		    .append("     p.process_instance_key, \n")
		    .append("     p.state_instance_key, \n")
		    .append("     psi.is_finished_state_flag, \n")
		    .append("     psi.is_rejected_state_flag, \n")
		    .append("     p.deadline, \n")
		    .append("     p.todo_owner, \n")
		    .append("     p.status_day, \n")
		    .append("     p.committed_status_day, \n")
		    .append("     p.rescheduled_at, \n")
		    .append("     p.early_start, \n")
		    .append("     p.early_finish, \n")
		    .append("     p.late_start, \n")
		    .append("     p.late_finish, \n")
		    .append("     p.actual_start, \n")
		    .append("     p.actual_finish, \n")
		    .append("     p.planned_start, \n")
		    .append("     p.planned_finish, \n")
		    .append("     p.baseline_start, \n")
		    .append("     p.baseline_finish, \n")
		    .append("     p.remaining_duration, \n")
		    .append("     p.original_duration, \n")
		    .append("     p.duration_at_completion, \n")
		    .append("     p.actual_duration, \n")
		    .append("     p.baseline_duration, \n")
		    .append("     p.start_date_variance, \n")
		    .append("     p.finish_date_variance, \n")
		    .append("     p.percent_completion, \n")
		    .append("     p.proj_float, \n")
		    .append("     p.sp, \n")
		    .append("     p.pp, \n")
		    .append("     p.cost_mgt_enable_flag, \n")
		    .append("     p.con_daily_report_enabled_flag, \n")
		    .append("     p.quality_issue_enabled_flag, \n")
		    .append("     p.is_proj_photo_enabled_flag, \n")
		    .append("     p.customer_key, \n")
		    .append("     p.is_scheduled_flag, \n")
		    .append("     p.sda0, p.sda1, p.sda2, p.sda3, p.sda4, \n")
		    .append("     p.sda5, p.sda6, p.sda7, p.sda8, p.sda9, \n")
		    .append("     p.sda10, p.sda11, p.sda12, p.sda13, p.sda14, \n")
		    .append("     p.sda15, p.sda16, p.sda17, p.sda18, p.sda19, \n")
		    .append("     p.uda40, p.uda41, p.uda42, p.uda43, p.uda44, \n")
		    .append("     p.uda45, p.uda46, p.uda47, p.uda48, p.uda49, \n")
		    .append("     p.uda50, p.uda51, p.uda52, p.uda53, p.uda54, \n")
		    .append("     p.uda55, p.uda56, p.uda57, p.uda58, p.uda59, \n")
		    .append("     p.project_management_type, \n")
		    .append("     p.allow_proj_info_edit_by_manager \n")
		    .append(" FROM project_view p  \n")
		    .append(" LEFT JOIN state_instance psi ON ( \n")
		    .append("     psi.state_instance_key = p.state_instance_key) \n")
		    .append(" LEFT JOIN cpi_params cpi \n")
		    .append("     ON (cpi.company_key=p.company_key AND \n")
		    .append("     cpi.proj_obj_key=p.proj_obj_key) \n")
		    .append(" WHERE p.company_key = :companyKey \n")
		    .append("     AND p.is_enabled_flag = 'Y' \n")
		    .append("     AND p.is_doc_holder_flag = 'N' \n")
		    .append("     AND p.proj_obj_key IN ( \n")
		    .append("         SELECT m.proj_obj_key FROM proj_member m \n")
		    .append("         WHERE m.company_key = :companyKey AND m.member_proj_roles!='" + "b" + "' AND m.user_key = :groupKey AND m.member_type='" + "G" + "' \n")
		    .append("     ) \n")
			.append(" ORDER BY p.proj_name, p.proj_obj_key");

		// companyKey binds both the outer company filter and the subquery's company test. groupKey
		// binds only the m.user_key comparison.
		final SqlParameterSource params = new MapSqlParameterSource()
				.addValue("companyKey", companyKey).addValue("groupKey", groupKey);
		return this.getNamedParameterJdbcTemplate().query(sql.toString(), params,
				new ProjectBaseMapper());
	}

	/**
	 * Group counterpart of loadProjectsOfUserCanManage, but stricter. The group's 'G' member row
	 * must carry role 'm' exactly, while the per-user version also accepts 'i'.
	 */
	@Override
	public List<ProjectBase> loadProjectsOfUserGroupCanManage(int companyKey, int groupKey) {
		final StringBuilder sql = new StringBuilder();
		sql
			.append(" SELECT p.proj_obj_key, \n")
		    .append("     p.company_key, \n")
		    .append("     p.proj_name, \n")
		    .append("     p.proj_id, \n")
		    .append("     p.proj_desc, \n")
		    .append("     p.proj_owner_key, \n")
		    .append("     p.proj_owner_id, \n")
		    .append("     p.user_name, \n")
		    .append("     p.proj_type, \n")
		    .append("     p.proj_importance, \n")
		    .append("     p.sponsor, \n")
		    .append("     p.proj_office_address, \n")
		    .append("     p.start_date, \n")
		    .append("     p.end_date, \n")
		    .append("     p.spi, \n")
		    .append("     p.spi_status, \n")
		    .append("     p.status, \n")
		    .append("     p.display, \n")
		    .append("     p.created_at, \n")
		    .append("     p.created_by, \n")
		    .append("     p.create_from_template_key, \n")
		    .append("     p.latest_version, \n")
		    .append("     p.topic_label, \n")
		    .append("     p.task_label, \n")
		    .append("     p.second_task_label, \n")
		    .append("     p.third_task_label, \n")
		    .append("     p.fourth_task_label, \n")
		    .append("     p.fifth_task_label, \n")
		    .append("     p.sixth_task_label, \n")
		    .append("     p.check_topic_access, \n")
		    .append("     p.check_task_access, \n")
		    .append("     p.is_three_tier, \n")
		    .append("     p.task_key_index, \n")
		    .append("     p.second_task_key_index, \n")
		    .append("     p.third_task_key_index, \n")
		    .append("     p.fourth_task_key_index, \n")
		    .append("     p.fifth_task_key_index, \n")
		    .append("     p.sixth_task_key_index, \n")
		    .append("     p.task_sorting_index, \n")
		    .append("     p.second_task_sorting_index, \n")
		    .append("     p.third_task_sorting_index, \n")
		    .append("     p.fourth_task_sorting_index, \n")
		    .append("     p.fifth_task_sorting_index, \n")
		    .append("     p.sixth_task_sorting_index, \n")
		    .append("     p.task_sorting_order, \n")
		    .append("     p.second_task_sorting_order, \n")
		    .append("     p.third_task_sorting_order, \n")
		    .append("     p.fourth_task_sorting_order, \n")
		    .append("     p.fifth_task_sorting_order, \n")
		    .append("     p.sixth_task_sorting_order, \n")
		    .append("     p.proj_bia_invisibility, \n")
		    .append("     p.prohibit_task_batch_edit, \n")
		    .append("     p.prohibit_task_archive, \n")
		    .append("     p.prohibit_task_move, \n")
		    .append("     p.is_enabled_flag, \n")
		    .append("     p.is_archived_flag, \n")
		    .append("     p.gantt_enabled_flag, \n")
		    .append("     p.docversion_enabled_flag, \n")
		    .append("     p.doc_security_enabled_flag, \n")
		    .append("     p.taskflow_enabled_flag, \n")
		    .append("     p.trigger_enabled_flag, \n")
		    .append("     p.doc_delivery_enabled_flag, \n")
		    .append("     p.is_proj_setting_alterable_flag, \n")
		    .append("     p.is_multi_decision_flag, \n")
		    .append("     p.use_working_day_flag, \n")
		    .append("     p.cp_marked_by_flag, \n")
		    .append("     p.cp_float_criteria, \n")
		    .append("     p.is_doc_holder_flag, \n")
		    .append("     p.is_sp_proj_flag, \n")
		    .append("     p.load_customized_rpt_flag, \n")
		    .append("     p.enabled_uda_sets, \n")
		    .append("     p.enabled_sda_sets, \n")
		    .append("     p.taskflow_enabled_udasets, \n")
		    .append("     p.enabled_udaset_constraint, \n")
		    .append("     p.knowledge_type, \n")
		    .append("     p.statistic_report_key, \n")
		    .append("     p.spi_option, \n")
		    .append("     p.warning, \n")
		    .append("     p.reminding, \n")
		    .append("     cpi.warning, \n")
		    .append("     cpi.reminding, \n")
		    .append("     p.spi_by_old_formula_flag, \n")
		    .append("     p.show_res_in_mandays_flag, \n")
		    .append("     p.show_res_in_manmonths_flag, \n")
		    .append("     p.proj_resource_enabled_flag, \n")
		    .append("     p.mars_enabled_flag, \n")
		    .append("     p.has_doc, \n")
		    .append("     p.has_uda_set2_task, \n")
		    .append("     p.has_uda_set3_task, \n")
		    .append("     p.has_uda_set4_task, \n")
		    .append("     p.has_uda_set6_task, \n")
		    .append("     p.has_uda_set7_task, \n")
		    .append("     p.has_issue, \n")
		    .append("     p.objective, \n")
		    .append("     p.deliverables, \n")
		    .append("     p.budget, \n")
		    .append("     p.resources, \n")
		    .append("     p.assumptions, \n")
		    .append("     p.constraints, \n")
		    .append("     p.others, \n")
		    .append("     p.authorized_at, \n")
		    .append("     p.email_notify_rules, \n")
		    .append("     p.udaset0_unique_constraint, \n")
		    .append("     p.udaset1_unique_constraint, \n")
		    .append("     p.udaset2_unique_constraint, \n")
		    .append("     p.udaset3_unique_constraint, \n")
		    .append("     p.udaset4_unique_constraint, \n")
		    .append("     p.udaset6_unique_constraint, \n")
		    .append("     p.udaset7_unique_constraint, \n")
		    .append("     p.defaultProjLevelProcessKey, \n")
		    .append("     p.defaultTopicLevelProcessKey , \n")
		    .append("     p.udaset0TaskLevelProcessKey, \n")
		    .append("     p.udaset2TaskLevelProcessKey, \n")
		    .append("     p.udaset3TaskLevelProcessKey, \n")
		    .append("     p.udaset4TaskLevelProcessKey, \n")
		    .append("     p.udaset6TaskLevelProcessKey, \n")
		    .append("     p.udaset7TaskLevelProcessKey, \n")
		    .append("     p.defaultDocProcessKey, \n")
		    .append("     p.process_key, \n")
		    .append("     p.process_id, \n")
		    .append("     p.process_name, \n")
		    .append("     p.process_instance_key, \n")
		    .append("     p.state_instance_key, \n")
		    .append("     psi.is_finished_state_flag, \n")
		    .append("     psi.is_rejected_state_flag, \n")
		    .append("     p.deadline, \n")
		    .append("     p.todo_owner, \n")
		    .append("     p.status_day, \n")
		    .append("     p.committed_status_day, \n")
		    .append("     p.rescheduled_at, \n")
		    .append("     p.early_start, \n")
		    .append("     p.early_finish, \n")
		    .append("     p.late_start, \n")
		    .append("     p.late_finish, \n")
		    .append("     p.actual_start, \n")
		    .append("     p.actual_finish, \n")
		    .append("     p.planned_start, \n")
		    .append("     p.planned_finish, \n")
		    .append("     p.baseline_start, \n")
		    .append("     p.baseline_finish, \n")
		    .append("     p.remaining_duration, \n")
		    .append("     p.original_duration, \n")
		    .append("     p.duration_at_completion, \n")
		    .append("     p.actual_duration, \n")
		    .append("     p.baseline_duration, \n")
		    .append("     p.start_date_variance, \n")
		    .append("     p.finish_date_variance, \n")
		    .append("     p.percent_completion, \n")
		    .append("     p.proj_float, \n")
		    .append("     p.sp, \n")
		    .append("     p.pp, \n")
		    .append("     p.cost_mgt_enable_flag, \n")
		    .append("     p.con_daily_report_enabled_flag, \n")
		    .append("     p.quality_issue_enabled_flag, \n")
		    .append("     p.is_proj_photo_enabled_flag, \n")
		    .append("     p.customer_key, \n")
		    .append("     p.is_scheduled_flag, \n")
		    .append("     p.sda0, p.sda1, p.sda2, p.sda3, p.sda4, \n")
		    .append("     p.sda5, p.sda6, p.sda7, p.sda8, p.sda9, \n")
		    .append("     p.sda10, p.sda11, p.sda12, p.sda13, p.sda14, \n")
		    .append("     p.sda15, p.sda16, p.sda17, p.sda18, p.sda19, \n")
		    .append("     p.uda40, p.uda41, p.uda42, p.uda43, p.uda44, \n")
		    .append("     p.uda45, p.uda46, p.uda47, p.uda48, p.uda49, \n")
		    .append("     p.uda50, p.uda51, p.uda52, p.uda53, p.uda54, \n")
		    .append("     p.uda55, p.uda56, p.uda57, p.uda58, p.uda59, \n")
		    .append("     p.project_management_type, \n")
		    .append("     p.allow_proj_info_edit_by_manager \n")
		    .append(" FROM project_view p  \n")
		    .append(" LEFT JOIN state_instance psi ON ( \n")
		    .append("     psi.state_instance_key = p.state_instance_key) \n")
		    .append(" LEFT JOIN cpi_params cpi \n")
		    .append("     ON (cpi.company_key=p.company_key AND \n")
		    .append("     cpi.proj_obj_key=p.proj_obj_key) \n")
		    .append(" WHERE p.company_key = :companyKey \n")
		    .append("     AND p.is_enabled_flag = 'Y' \n")
		    .append("     AND p.is_doc_holder_flag = 'N' \n")
		    .append("     AND p.proj_obj_key IN ( \n")
		    .append("         SELECT m.proj_obj_key FROM proj_member m \n")
		    .append("         WHERE m.company_key = :companyKey AND m.member_proj_roles='" + "m" + "' AND m.user_key = :groupKey AND m.member_type='" + "G" + "' \n")
		    .append("     ) \n")
			.append(" ORDER BY p.proj_name, p.proj_obj_key");

		// When the group holds role 'm' in no enabled, non-doc-holder project, the list is empty.
		final SqlParameterSource params = new MapSqlParameterSource()
				.addValue("companyKey", companyKey).addValue("groupKey", groupKey);
		return this.getNamedParameterJdbcTemplate().query(sql.toString(), params,
				new ProjectBaseMapper());
	}

	
	/**
	 * Returns ProjectRef entries (key, name, archived flag) for projects the user put in
	 * quick_projects and can still reach. Reach uses the owner, member and 'P'-type routes of
	 * loadAccessibleProjectObjKeysByUser, plus the -99999 and -88888 member rows. A quick-access
	 * entry for a project the user can no longer reach is left out of the result; the entry itself
	 * is not removed.
	 */
	@Override
	public List<ProjectRef> loadProjectRefListByUserKey(int companyKey, int userKey) {
		StringBuilder sql = new StringBuilder();
		sql.append(" SELECT p.proj_obj_key, \n");
		sql.append("     p.proj_name, \n");
		sql.append("     p.is_archived_flag \n");
		sql.append(" FROM project p \n");
		sql.append(" WHERE p.company_key = :companyKey \n");
		sql.append("     AND p.is_enabled_flag = 'Y' \n");
		sql.append("     AND p.is_doc_holder_flag = 'N' \n");
		// The quick_projects filter and the access test are joined by AND, so a project needs
		// both. A project the user can reach but has not added to the quick list is not returned.
		sql.append("     AND p.proj_obj_key IN ( SELECT proj_obj_key FROM quick_projects WHERE company_key = :companyKey AND user_key = :userKey ) \n");
		sql.append("     AND ( \n");
		sql.append("         p.proj_owner_key = :userKey OR p.proj_obj_key IN ( \n");
		sql.append("             SELECT m.proj_obj_key FROM proj_member m \n");
		sql.append("             LEFT JOIN tm_user u ON u.company_key=m.company_key AND u.user_key = :userKey AND ( \n");
		sql.append("                 ( u.user_key=m.user_key AND m.member_type='").append("U").append("' ) \n");
		sql.append("                 OR ( u.org_obj_key=m.user_key AND m.member_type='").append("O").append("' ) \n");
		sql.append("                 OR ( u.org_type=").append(0).append(" AND m.user_key=").append(-99999).append(" AND m.member_type='").append("G").append("' ) \n");
		sql.append("                 OR ( u.org_type!=").append(0).append(" AND m.user_key=").append(-88888).append(" AND m.member_type='").append("G").append("' ) \n");
		sql.append("             ) \n");
		sql.append("             LEFT JOIN group_member g ON g.user_key = :userKey AND g.group_key=m.user_key AND m.member_type='").append("G").append("' \n");
		sql.append("             WHERE m.company_key = :companyKey AND ( \n");
		sql.append("                 u.user_key IS NOT NULL OR g.group_key IS NOT NULL \n");
		sql.append("             ) \n");
		sql.append("         ) \n");
		sql.append("         OR ( \n");
		sql.append("             p.proj_type = '").append("P").append("' AND ( \n");
		sql.append("                 SELECT COUNT(user_key) FROM tm_user WHERE company_key = :companyKey AND user_key = :userKey AND user_type!=").append(3).append(" \n");
		sql.append("             ) > 0 \n");
		sql.append("         ) \n");
		sql.append("     ) \n");
		sql.append(" ORDER BY p.proj_name, p.proj_obj_key");

		SqlParameterSource params = new MapSqlParameterSource()
				.addValue("companyKey", companyKey)
				.addValue("userKey", userKey);
		// Rows are mapped by the BeanPropertyRowMapper from this code base's own mapper package,
		// not Spring's class of the same name, so that class defines how the three columns reach
		// ProjectRef.
		List<ProjectRef> list = getNamedParameterJdbcTemplate().query(sql.toString(), params, BeanPropertyRowMapper.newInstance(ProjectRef.class));

		return list;
	}
	
	/**
	 * Returns the quick-access projects of userKey in which at least one of the listed
	 * subordinates is a direct member (member_type 'U'). subordinates is a comma-separated list of
	 * user keys. Org, group and owner routes are not considered, and unlike the sibling methods
	 * the query has no ORDER BY.
	 */
	@Override
	public List<ProjectRef> loadProjectRefListWithSubordinates(int companyKey, int userKey, String subordinates) {
		StringBuilder sql = new StringBuilder();
		sql.append(" SELECT p.proj_obj_key, \n");
		sql.append("     p.proj_name, \n");
		sql.append("     p.is_archived_flag \n");
		sql.append(" FROM project p  \n");
		sql.append(" WHERE p.company_key = :companyKey \n");
		sql.append("     AND p.is_enabled_flag = 'Y' \n");
		sql.append("     AND p.is_doc_holder_flag = 'N' \n");
		sql.append("     AND p.proj_obj_key IN ( SELECT proj_obj_key FROM quick_projects WHERE company_key = :companyKey AND user_key = :userKey ) \n");
		sql.append("     AND p.proj_obj_key IN ( \n");
		sql.append("         SELECT m.proj_obj_key FROM proj_member m \n");
		// Spring expands the bound key list into one placeholder per subordinate, so {12, 7}
		// becomes IN (?, ?).
		sql.append("         WHERE m.company_key = :companyKey AND m.member_type='").append("U").append("' AND m.user_key IN (:subordinates) \n");
		sql.append("     ) \n");
		// Parsing happens after the SQL text is built but before any database call. A null or
		// blank string yields no keys, and the method returns an empty list at once, because an
		// empty collection bound to IN (:subordinates) would leave nothing between the
		// parentheses. A token that is not an integer throws NumberFormatException here, and no
		// query runs.
		List<Integer> subordinateKeys = parseKeyList(subordinates);
		if (subordinateKeys.isEmpty()) {
			return new ArrayList<ProjectRef>();
		}
		
		SqlParameterSource params = new MapSqlParameterSource()
				.addValue("companyKey", companyKey)
				.addValue("userKey", userKey)
				.addValue("subordinates", subordinateKeys);
		
		List<ProjectRef> list = this.getNamedParameterJdbcTemplate().query(sql.toString(), params, BeanPropertyRowMapper.newInstance(ProjectRef.class));
		return list;
	}

	/**
	 * Splits a comma-separated key string into integers, trimming each token and skipping empty
	 * ones. For example, " 12, ,7,12" gives [12, 7, 12]: duplicates are kept and blanks are
	 * dropped. A null string gives an empty list. A token such as "a" makes Integer.valueOf throw
	 * NumberFormatException, which reaches the caller.
	 */
	private static List<Integer> parseKeyList(String keys) {
		List<Integer> result = new ArrayList<Integer>();
		if (keys == null) {
			return result;
		}
		for (String token : keys.split(",")) {
			String trimmed = token.trim();
			if (!trimmed.isEmpty()) {
				// Integer.valueOf accepts a leading sign, so "-5" becomes -5. Values beyond the
				// int range throw NumberFormatException.
				result.add(Integer.valueOf(trimmed));
			}
		}
		return result;
	}
	
	/**
	 * Returns the enabled, non-doc-holder projects in superUserKey's quick list with no membership
	 * or ownership check, so any project in that list is returned.
	 */
	@Override
	public List<ProjectRef> loadProjectRefListBySuperUserKey(int companyKey, int superUserKey) {
		StringBuilder sql = new StringBuilder();
		sql.append(" SELECT p.proj_obj_key, \n");
		sql.append("     p.proj_name, \n");
		sql.append("     p.is_archived_flag \n");
		sql.append(" FROM project p \n");
		sql.append(" WHERE p.company_key = :companyKey \n");
		sql.append("     AND p.is_enabled_flag = 'Y' \n");
		sql.append("     AND p.is_doc_holder_flag = 'N' \n");
		sql.append("     AND p.proj_obj_key IN ( SELECT proj_obj_key FROM quick_projects WHERE company_key = :companyKey AND user_key = :superUserKey ) \n");
		sql.append(" ORDER BY p.proj_name, p.proj_obj_key");

		SqlParameterSource params = new MapSqlParameterSource()
				.addValue("companyKey", companyKey)
				.addValue("superUserKey", superUserKey);

		List<ProjectRef> list = this.getNamedParameterJdbcTemplate().query(sql.toString(), params, BeanPropertyRowMapper.newInstance(ProjectRef.class));
		return list;
	}

    /**
     * Loads the tasks, topics and the project itself of one project;
     * objType is 3 for tasks, 2 for topics and 1 for the project.
     */
    @Override
    public List<SimpleWBSItem> loadSimpleItems(int projObjKey) {
    	StringBuilder sql = new StringBuilder();
    	// Column labels come from the first SELECT of a UNION, so topic keys and the project key
    	// also arrive under task_obj_key, and the literal type column arrives as objType. A mapper
    	// that reads by name finds every branch's values under these labels.
    	sql.append(" SELECT task_obj_key, \n");
    	sql.append("     parent_obj_key, \n");
    	sql.append("     ").append(3).append(" AS objType, \n");
    	sql.append("     is_archived_flag \n");
    	sql.append(" FROM task \n");
    	// None of the three branches filters by company, only by projObjKey.
    	sql.append(" WHERE proj_obj_key = :projObjKey \n");
    	// UNION removes identical rows. The objType literal differs between branches, so rows from
    	// different tables never merge; only identical rows within one branch would collapse.
    	sql.append(" UNION \n");
    	sql.append(" SELECT topic_obj_key, \n");
    	sql.append("     parent_obj_key, \n");
    	sql.append("     ").append(2).append(" AS objType, \n");
    	sql.append("     is_archived_flag \n");
    	sql.append(" FROM topic \n");
    	sql.append(" WHERE proj_obj_key = :projObjKey \n");
    	sql.append(" UNION \n");
    	sql.append(" SELECT proj_obj_key, \n");
    	// The project row reports 0 as its parent_obj_key, because it has no parent column of its
    	// own.
    	sql.append("     0, \n");
    	sql.append("     ").append(1).append(" AS objType, \n");
    	sql.append("     is_archived_flag \n");
    	sql.append(" FROM project \n");
    	sql.append(" WHERE proj_obj_key = :projObjKey");
    	
    	SqlParameterSource params = new MapSqlParameterSource()
                .addValue("projObjKey", projObjKey);
    	RowMapper<SimpleWBSItem> rowMapper = new SimpleWBSItemMapper();
    	// There is no ORDER BY, so items arrive in database order. A caller that needs parents
    	// before children has to sort the list itself.
    	List<SimpleWBSItem> list = getNamedParameterJdbcTemplate().query(sql.toString(), params, rowMapper);
        return list;
    }
    
    /**
     * Persists a ProjectBase, choosing UPDATE or INSERT according to isPersistedInDb. The two
     * paths write different columns. The update leaves out the creator, the template, the enabled,
     * doc-holder, alterable, doc-version, doc-security and doc-delivery flags, BIA visibility, the
     * task prohibitions and allowProjInfoEditByManager; some of these have dedicated setters
     * below. The insert leaves out the udaset unique constraints and the process, process-instance
     * and state-instance keys, so a new row takes the table defaults for them.
     */
    @Override
    public void saveProject(ProjectBase project) {
    	// isPersistedInDb alone decides the branch. If it reports false for a project already
    	// stored, createProjectBase attempts a second INSERT with the same company and project
    	// key.
    	if(project.isPersistedInDb()) {
    		this.updateProjectBase(
    				project.getCompanyKey(),
    				project.getProjObjKey(),
    				project.getProjName(),
    				project.getProjID(),
    				project.getProjDesc(),
    				project.getProjOwnerKey(),
    				project.getProjOwnerID(),
    				project.getProjType(),
    				project.getProjImportance(),
    				project.getProjSponsor(),
    				project.getProjOfficeAddress(),
    				project.getStartDate(),
    				project.getEndDate(),
    				project.getProjStatus(),
    				project.getTopicLabel(),
    				project.getTaskLabel(),
    				project.getSecondTaskLabel(),
    				project.getThirdTaskLabel(),
    				project.getFourthTaskLabel(),
    				project.getFifthTaskLabel(),
    				project.getSixthTaskLabel(),
    				project.getCheckTopicAccessFlag(),
    				project.getCheckTaskAccessFlag(),
    				project.getIsThreeTierFlag(),
    				project.getTaskKeyIndex(),
    				project.getSecondTaskKeyIndex(),
    				project.getThirdTaskKeyIndex(),
    				project.getFourthTaskKeyIndex(),
    				project.getFifthTaskKeyIndex(),
    				project.getSixthTaskKeyIndex(),
    				project.getTaskSortingIndex(),
    				project.getSecondTaskSortingIndex(),
    				project.getThirdTaskSortingIndex(),
    				project.getFourthTaskSortingIndex(),
    				project.getFifthTaskSortingIndex(),
    				project.getSixthTaskSortingIndex(),
    				project.getTaskSortingOrder(),
    				project.getSecondTaskSortingOrder(),
    				project.getThirdTaskSortingOrder(),
    				project.getFourthTaskSortingOrder(),
    				project.getFifthTaskSortingOrder(),
    				project.getSixthTaskSortingOrder(),
    				project.getIsArchivedFlag(),
    				project.getIsGanttEnabledFlag(),
    				project.getIsTaskFlowEnabledFlag(),
    				project.getIsTriggerEnabledFlag(),
    				project.getUseWorkingDayFlag(),
    				project.getCpMarkedByFlag(),
    				project.getCpFloatCriteria(),
    				project.getEnabledUdaSets(),
    				project.getEnabledSdaSets(),
    				project.getKnowledgeTypes(),
    				project.getStatisticReportKey(),
    				project.getProjResourceEnabledFlag(),
    				project.getMarsEnabledFlag(),
    				project.getCostManagementEnableFlag(),
    				project.getDailyReportEnabledFlag(),
    				project.getQualityIssueEnabledFlag(),
    				project.getProjPhotoEnabledFlag(),
    				project.getCustomerKey(),
    				project.getObjective(),
    				project.getDeliverables(),
    				project.getBudget(),
    				project.getResources(),
    				project.getAssumptions(),
    				project.getConstraints(),
    				project.getOthers(),
    				project.getAuthorizedAt(),
    				project.getUdaSet0UniqueConstraint(),
    				project.getUdaSet1UniqueConstraint(),
    				project.getUdaSet2UniqueConstraint(),
    				project.getUdaSet3UniqueConstraint(),
    				project.getUdaSet4UniqueConstraint(),
    				project.getUdaSet6UniqueConstraint(),
    				project.getUdaSet7UniqueConstraint(),
    				project.getProcessKey(),
					project.getProcessInstanceKey(),
					project.getStateInstanceKey(),
					project.getSda0(),
    	    		project.getSda1(),
    	    		project.getSda2(),
    	    		project.getSda3(),
    	    		project.getSda4(),
    	    		project.getSda5(),
    	    		project.getSda6(),
    	    		project.getSda7(),
    	    		project.getSda8(),
    	    		project.getSda9(),
    	    		project.getSda10(),
    	    		project.getSda11(),
    	    		project.getSda12(),
    	    		project.getSda13(),
    	    		project.getSda14(),
    	    		project.getSda15(),
    	    		project.getSda16(),
    	    		project.getSda17(),
    	    		project.getSda18(),
    	    		project.getSda19(),
					project.getUda40(),
					project.getUda41(),
					project.getUda42(),
					project.getUda43(),
					project.getUda44(),
					project.getUda45(),
					project.getUda46(),
					project.getUda47(),
					project.getUda48(),
					project.getUda49(),
					project.getUda50(),
					project.getUda51(),
					project.getUda52(),
					project.getUda53(),
					project.getUda54(),
					project.getUda55(),
					project.getUda56(),
					project.getUda57(),
					project.getUda58(),
					project.getUda59()
					);
    	} else {
    		// The insert path takes projObjKey from the object, so the key must be assigned before
    		// saveProject is called. createProjectBase does not generate one.
    		this.createProjectBase(
    				project.getCompanyKey(),
    				project.getProjObjKey(),
    				project.getProjName(),
    				project.getProjID(),
    				project.getProjDesc(),
    				project.getProjOwnerKey(),
    				project.getProjOwnerID(),
    				project.getProjType(),
    				project.getProjImportance(),
    				project.getProjSponsor(),
    				project.getProjOfficeAddress(),
    				project.getStartDate(),
    				project.getEndDate(),
    				project.getProjStatus(),
    				project.getCreatedBy(),
    				project.getCreateFromTemplateKey(),
    				project.getTopicLabel(),
    				project.getTaskLabel(),
    				project.getSecondTaskLabel(),
    				project.getThirdTaskLabel(),
    				project.getFourthTaskLabel(),
    				project.getFifthTaskLabel(),
    				project.getSixthTaskLabel(),
    				project.getCheckTopicAccessFlag(),
    				project.getCheckTaskAccessFlag(),
    				project.getIsThreeTierFlag(),
    				project.getTaskKeyIndex(),
    				project.getSecondTaskKeyIndex(),
    				project.getThirdTaskKeyIndex(),
    				project.getFourthTaskKeyIndex(),
    				project.getFifthTaskKeyIndex(),
    				project.getSixthTaskKeyIndex(),
    				project.getTaskSortingIndex(),
    				project.getSecondTaskSortingIndex(),
    				project.getThirdTaskSortingIndex(),
    				project.getFourthTaskSortingIndex(),
    				project.getFifthTaskSortingIndex(),
    				project.getSixthTaskSortingIndex(),
    				project.getTaskSortingOrder(),
    				project.getSecondTaskSortingOrder(),
    				project.getThirdTaskSortingOrder(),
    				project.getFourthTaskSortingOrder(),
    				project.getFifthTaskSortingOrder(),
    				project.getSixthTaskSortingOrder(),
    				project.getProjBIAInvisibility(),
    				project.getProhibitTaskBatchEdit(),
    				project.getProhibitTaskArchive(),
    				project.getProhibitTaskMove(),
    				project.getIsEnabledFlag(),
    				project.getIsGanttEnabledFlag(),
    				project.getIsDocVersionEnabledFlag(),
    				project.getIsDocSecurityEnabledFlag(),
    				project.getIsTaskFlowEnabledFlag(),
    				project.getIsTriggerEnabledFlag(),
    				project.getIsDocDeliveryEnabledFlag(),
    				project.getIsProjSettingAlterableFlag(),
    				project.getUseWorkingDayFlag(),
    				project.getCpMarkedByFlag(),
    				project.getCpFloatCriteria(),
    				project.getIsDocHolderFlag(),
    				project.getIsSPProjFlag(),
    				project.getLoadCustomizedRptFlag(),
    				project.getEnabledUdaSets(),
    				project.getEnabledSdaSets(),
    				project.getEnabledUdasetConstraint(),
    				project.getKnowledgeTypes(),
    				project.getStatisticReportKey(),
    				project.getProjResourceEnabledFlag(),
    				project.getMarsEnabledFlag(),
    				project.getCostManagementEnableFlag(),
    				project.getDailyReportEnabledFlag(),
    				project.getQualityIssueEnabledFlag(),
    				project.getProjPhotoEnabledFlag(),
    				project.getCustomerKey(),
    				project.getObjective(),
    				project.getDeliverables(),
    				project.getBudget(),
    				project.getResources(),
    				project.getAssumptions(),
    				project.getConstraints(),
    				project.getOthers(),
    				project.getAuthorizedAt(),
    				project.getSda0(),
    	    		project.getSda1(),
    	    		project.getSda2(),
    	    		project.getSda3(),
    	    		project.getSda4(),
    	    		project.getSda5(),
    	    		project.getSda6(),
    	    		project.getSda7(),
    	    		project.getSda8(),
    	    		project.getSda9(),
    	    		project.getSda10(),
    	    		project.getSda11(),
    	    		project.getSda12(),
    	    		project.getSda13(),
    	    		project.getSda14(),
    	    		project.getSda15(),
    	    		project.getSda16(),
    	    		project.getSda17(),
    	    		project.getSda18(),
    	    		project.getSda19(),
					project.getUda40(),
					project.getUda41(),
					project.getUda42(),
					project.getUda43(),
					project.getUda44(),
					project.getUda45(),
					project.getUda46(),
					project.getUda47(),
					project.getUda48(),
					project.getUda49(),
					project.getUda50(),
					project.getUda51(),
					project.getUda52(),
					project.getUda53(),
					project.getUda54(),
					project.getUda55(),
					project.getUda56(),
					project.getUda57(),
					project.getUda58(),
					project.getUda59(),
					project.getAllowProjInfoEditByManager()
					);
    		}
    }

	

	/**
	 * Inserts a new project row. The spi_by_old_formula_flag column is always set to 'N'.
	 */
	@Override
	public void createProjectBase(final int companyKey, final int projObjKey, final String projName,
			final String projID, final String projDesc, final int projOwnerKey, final String projOwnerID,
			final String projType, final int projImportance, final String projSponsor, final String projOfficeAddress,
			final int startDate, final int endDate, final int projStatus, final int createdBy,
			final int createFromTemplateKey, final String topicLabel, final String taskLabel,
			final String secondTaskLabel, final String thirdTaskLabel, final String fourthTaskLabel,
			final String fifthTaskLabel, final String sixthTaskLabel, final String checkTopicAccess,
			final String checkTaskAccess, final String isThreeTier, final int taskKeyIndex,
			final int secondTaskKeyIndex, final int thirdTaskKeyIndex, final int fourthTaskKeyIndex,
			final int fifthTaskKeyIndex, final int sixthTaskKeyIndex, final int taskSortingIndex,
			final int secondTaskSortingIndex, final int thirdTaskSortingIndex, final int fourthTaskSortingIndex,
			final int fifthTaskSortingIndex, final int sixthTaskSortingIndex, final int taskSortingOrder,
			final int secondTaskSortingOrder, final int thirdTaskSortingOrder, final int fourthTaskSortingOrder,
			final int fifthTaskSortingOrder, final int sixthTaskSortingOrder, final String projBIAInvisibility,
			final String prohibitTaskBatchEdit, final String prohibitTaskArchive, final String prohibitTaskMove,
			final String isEnabledFlag, final String isGanttEnabledFlag, final String isDocVersionEnabledFlag,
			final String isDocSecurityEnabledFlag, final String isTaskFlowEnabledFlag, 
			final String isTriggerEnabledFlag, final String isDocDeliveryEnabledFlag, 
			final String isProjSettingAlterableFlag, final String useWorkingDayFlag, final String cpMarkedByFlag,
			final int cpFloatCriteria, final String isDocHolderFlag, final String isSPProjFlag,
			final String loadCustomizedRptFlag, final String enabledUdaSets, final String enabledSdaSets, 
			final String enabledUdasetConstraint, final String knowledgeType, final int statisticReportKey, 
			final String projResourceEnabledFlag, final String marsEnabledFlag, final String costManagementEnableFlag, 
			final String constructionDailyReportEnabledFlag, final String qualityIssueEnabledFlag,  
			final String projPhotoEnabledFlag, final int customerKey,  final String objective, 
			final String deliverables, final long budget, final String resources, final String assumptions, 
			final String constraints, final String others,  final int authorizedAt, 
			final String sda0, final String sda1, final String sda2, final String sda3, final String sda4, 
			final String sda5, final String sda6, final String sda7, final String sda8, final String sda9, 
			final String sda10, final String sda11, final String sda12, final String sda13, final String sda14, 
			final String sda15, final String sda16, final String sda17, final String sda18, final String sda19, 
			final String uda40, final String uda41, final String uda42, final String uda43, final String uda44, 
			final String uda45, final String uda46, final String uda47, final String uda48, final String uda49, 
			final String uda50, final String uda51, final String uda52, final String uda53, final String uda54, 
			final String uda55, final String uda56, final String uda57, final String uda58, final String uda59, 
			String allowProjInfoEditByManager)
	{
		StringBuilder sql = new StringBuilder();

		// The column list and the VALUES list below are matched by position, not by name. A column
		// added or moved in one list must be added or moved at the same place in the other. Their
		// order also differs from the parameter order: task_key_index comes before
		// proj_bia_invisibility, and the other key indexes follow load_customized_rpt_flag.
		sql.append(" INSERT INTO project(company_key, \n");
		sql.append("     proj_obj_key, \n");
		sql.append("     proj_name, \n");
		sql.append("     proj_id, \n");
		sql.append("     proj_desc, \n");
		sql.append("     proj_owner_key, \n");
		sql.append("     proj_owner_id, \n");
		sql.append("     proj_type, \n");
		sql.append("     proj_importance, \n");
		sql.append("     sponsor, \n");
		sql.append("     proj_office_address, \n");
		sql.append("     start_date, \n");
		sql.append("     end_date, \n");
		sql.append("     status, \n");
		sql.append("     created_by, \n");
		sql.append("     create_from_template_key, \n");
		sql.append("     topic_label, \n");
		sql.append("     task_label, \n");
		sql.append("     second_task_label, \n");
		sql.append("     third_task_label, \n");
		sql.append("     fourth_task_label, \n");
		sql.append("     fifth_task_label, \n");
		sql.append("     sixth_task_label, \n");
		sql.append("     check_topic_access, \n");
		sql.append("     check_task_access, \n");
		sql.append("     is_three_tier, \n");
		sql.append("     task_key_index, \n");
		
		sql.append("     proj_bia_invisibility, \n");
			
		sql.append("     prohibit_task_batch_edit, \n");
		sql.append("     prohibit_task_archive, \n");
		sql.append("     prohibit_task_move, \n");
		
		sql.append("     is_enabled_flag, \n");
		sql.append("     gantt_enabled_flag, \n");
		sql.append("     docversion_enabled_flag, \n");
		sql.append("     doc_security_enabled_flag, \n");
		sql.append("     taskflow_enabled_flag, \n");
		sql.append("     trigger_enabled_flag, \n");
		sql.append("     doc_delivery_enabled_flag, \n");
		sql.append("     is_proj_setting_alterable_flag, \n");
		
		sql.append("     use_working_day_flag, \n");
		sql.append("     cp_marked_by_flag, \n");
		sql.append("     cp_float_criteria, \n");
		sql.append("     is_doc_holder_flag, \n");
		sql.append("     is_sp_proj_flag, \n");		
		
		sql.append("     load_customized_rpt_flag, \n");	
		
		sql.append("     second_task_key_index, \n");
		sql.append("     third_task_key_index, \n");
		sql.append("     fourth_task_key_index, \n");
		sql.append("     fifth_task_key_index, \n");
		sql.append("     sixth_task_key_index, \n");
		
		sql.append("     task_sorting_index, \n");
		sql.append("     second_task_sorting_index, \n");
		sql.append("     third_task_sorting_index, \n");
		sql.append("     fourth_task_sorting_index, \n");
		sql.append("     fifth_task_sorting_index, \n");
		sql.append("     sixth_task_sorting_index, \n");
		sql.append("     task_sorting_order, \n");
		sql.append("     second_task_sorting_order, \n");
		sql.append("     third_task_sorting_order, \n");
		sql.append("     fourth_task_sorting_order, \n");
		sql.append("     fifth_task_sorting_order, \n");
		sql.append("     sixth_task_sorting_order, \n");
		
		sql.append("     enabled_uda_sets, \n");
		sql.append("     enabled_sda_sets, \n");
		sql.append("     enabled_udaset_constraint, \n");
		
		sql.append("     knowledge_type, \n");
		sql.append("     statistic_report_key, \n");
		
		sql.append("     proj_resource_enabled_flag, \n");		
		sql.append("     mars_enabled_flag, \n");

		sql.append("     cost_mgt_enable_flag, \n");	
		sql.append("     con_daily_report_enabled_flag, \n");	
		sql.append("     quality_issue_enabled_flag, \n");	
		
		sql.append("     is_proj_photo_enabled_flag, \n");	
		
		sql.append("     customer_key, \n");	
		
		sql.append("     objective, \n");
		sql.append("     deliverables, \n");
		sql.append("     budget, \n");
		sql.append("     resources, \n");
		sql.append("     assumptions, \n");
		sql.append("     constraints, \n");
		sql.append("     others, \n");
		
		sql.append("     authorized_at, \n");
		
		sql.append("     spi_by_old_formula_flag, \n");
        
        sql.append("     sda0, sda1, sda2, sda3, sda4, \n");
        sql.append("     sda5, sda6, sda7, sda8, sda9, \n");
        sql.append("     sda10, sda11, sda12, sda13, sda14, \n");
        sql.append("     sda15, sda16, sda17, sda18, sda19, \n");
        sql.append("     uda40, uda41, uda42, uda43, uda44, \n");
        sql.append("     uda45, uda46, uda47, uda48, uda49, \n");
        sql.append("     uda50, uda51, uda52, uda53, uda54, \n");
        sql.append("     uda55, uda56, uda57, uda58, uda59, \n");
        
        sql.append("     allow_proj_info_edit_by_manager \n");
		
		// Every named placeholder here needs a matching addValue below. A missing name makes the
		// template reject the statement before it reaches the database.
		sql.append(" ) VALUES(:companyKey, \n");
		sql.append("     :projObjKey, \n");
		sql.append("     :projName, \n");
		sql.append("     :projID, \n");
		sql.append("     :projDesc, \n");
		sql.append("     :projOwnerKey, \n");
		sql.append("     :projOwnerID, \n");
		sql.append("     :projType, \n");
		sql.append("     :projImportance, \n");
		sql.append("     :projSponsor, \n");
		sql.append("     :projOfficeAddress, \n");
		sql.append("     :startDate, \n");
		sql.append("     :endDate, \n");
		sql.append("     :projStatus, \n");
		sql.append("     :createdBy, \n");
		sql.append("     :createFromTemplateKey, \n");
		sql.append("     :topicLabel, \n");
		sql.append("     :taskLabel, \n");
		sql.append("     :secondTaskLabel, \n");
		sql.append("     :thirdTaskLabel, \n");
		sql.append("     :fourthTaskLabel, \n");
		sql.append("     :fifthTaskLabel, \n");
		sql.append("     :sixthTaskLabel, \n");
		sql.append("     :checkTopicAccess, \n");
		sql.append("     :checkTaskAccess, \n");
		sql.append("     :isThreeTier, \n");
		sql.append("     :taskKeyIndex, \n");
		sql.append("     :projBIAInvisibility, \n");
		
		sql.append("     :prohibitTaskBatchEdit, \n");
		sql.append("     :prohibitTaskArchive, \n");
		sql.append("     :prohibitTaskMove, \n");

		sql.append("     :isEnabledFlag, \n");
		sql.append("     :isGanttEnabledFlag, \n");
		sql.append("     :isDocVersionEnabledFlag, \n");
		sql.append("     :isDocSecurityEnabledFlag, \n");
		sql.append("     :isTaskFlowEnabledFlag, \n");
		sql.append("     :isTriggerEnabledFlag, \n");
		sql.append("     :isDocDeliveryEnabledFlag, \n");
		sql.append("     :isProjSettingAlterableFlag, \n");
		
		sql.append("     :useWorkingDayFlag, \n");	
		sql.append("     :cpMarkedByFlag, \n");
		sql.append("     :cpFloatCriteria, \n");
		sql.append("     :isDocHolderFlag, \n");
		sql.append("     :isSPProjFlag, \n");
		
		sql.append("     :loadCustomizedRptFlag, \n");					
				
		sql.append("     :secondTaskKeyIndex, \n");
		sql.append("     :thirdTaskKeyIndex, \n");
		sql.append("     :fourthTaskKeyIndex, \n");
		sql.append("     :fifthTaskKeyIndex, \n");
		sql.append("     :sixthTaskKeyIndex, \n");
		
		sql.append("     :taskSortingIndex, \n");
		sql.append("     :secondTaskSortingIndex, \n");
		sql.append("     :thirdTaskSortingIndex, \n");
		sql.append("     :fourthTaskSortingIndex, \n");
		sql.append("     :fifthTaskSortingIndex, \n");
		sql.append("     :sixthTaskSortingIndex, \n");
		sql.append("     :taskSortingOrder, \n");
		sql.append("     :secondTaskSortingOrder, \n");
		sql.append("     :thirdTaskSortingOrder, \n");
		sql.append("     :fourthTaskSortingOrder, \n");
		sql.append("     :fifthTaskSortingOrder, \n");
		sql.append("     :sixthTaskSortingOrder, \n");
		
		sql.append("     :enabledUdaSets, \n");
		sql.append("     :enabledSdaSets, \n");
		sql.append("     :enabledUdasetConstraint, \n");
		
		sql.append("     :knowledgeType, \n");
		sql.append("     :statisticReportKey, \n");
		
		sql.append("     :projResourceEnabledFlag, \n");		
		sql.append("     :marsEnabledFlag, \n");	
		
		sql.append("     :costManagementEnableFlag, \n");	
		sql.append("     :constructionDailyReportEnabledFlag, \n");	
		sql.append("     :qualityIssueEnabledFlag, \n");	
		
		sql.append("     :projPhotoEnabledFlag, \n");
		
		sql.append("     :customerKey, \n");	
		
		sql.append("     :objective, \n");	
		sql.append("     :deliverables, \n");
		sql.append("     :budget, \n");
		sql.append("     :resources, \n");
		sql.append("     :assumptions, \n");
		sql.append("     :constraints, \n");
		sql.append("     :others, \n");
		sql.append("     :authorizedAt, \n");
		
		// spi_by_old_formula_flag
		sql.append("     'N', \n");
        
        sql.append("     :sda0, :sda1, :sda2, :sda3, :sda4, \n");
        sql.append("     :sda5, :sda6, :sda7, :sda8, :sda9, \n");
        sql.append("     :sda10, :sda11, :sda12, :sda13, :sda14, \n");
        sql.append("     :sda15, :sda16, :sda17, :sda18, :sda19, \n");
        sql.append("     :uda40, :uda41, :uda42, :uda43, :uda44, \n");
        sql.append("     :uda45, :uda46, :uda47, :uda48, :uda49, \n");
        sql.append("     :uda50, :uda51, :uda52, :uda53, :uda54, \n");
        sql.append("     :uda55, :uda56, :uda57, :uda58, :uda59, \n");
        
        sql.append("     :allowProjInfoEditByManager \n");

		sql.append(" )");
		
		// Parameter names match the placeholders, not always the column names. projSponsor fills
		// sponsor, projStatus fills status, and constructionDailyReportEnabledFlag fills
		// con_daily_report_enabled_flag.
		SqlParameterSource params = new MapSqlParameterSource()
				.addValue("companyKey", companyKey)
				.addValue("projObjKey", projObjKey)
				.addValue("projName", projName)
				.addValue("projID", projID)
				.addValue("projDesc", projDesc)
				.addValue("projOwnerKey", projOwnerKey)
				.addValue("projOwnerID", projOwnerID)
				.addValue("projType", projType)
				.addValue("projImportance", projImportance)
				.addValue("projSponsor", projSponsor)
				.addValue("projOfficeAddress", projOfficeAddress)
				.addValue("startDate", startDate)
				.addValue("endDate", endDate)
				.addValue("projStatus", projStatus)
				.addValue("createdBy", createdBy)
				.addValue("createFromTemplateKey", createFromTemplateKey)
				.addValue("topicLabel", topicLabel)
				.addValue("taskLabel", taskLabel)
				.addValue("secondTaskLabel", secondTaskLabel)
				.addValue("thirdTaskLabel", thirdTaskLabel)
				.addValue("fourthTaskLabel", fourthTaskLabel)
				.addValue("fifthTaskLabel", fifthTaskLabel)
				.addValue("sixthTaskLabel", sixthTaskLabel)
				.addValue("checkTopicAccess", checkTopicAccess)
				.addValue("checkTaskAccess", checkTaskAccess)
				.addValue("isThreeTier", isThreeTier)
				.addValue("taskKeyIndex", taskKeyIndex)
				.addValue("secondTaskKeyIndex", secondTaskKeyIndex)
				.addValue("thirdTaskKeyIndex", thirdTaskKeyIndex)
				.addValue("fourthTaskKeyIndex", fourthTaskKeyIndex)
				.addValue("fifthTaskKeyIndex", fifthTaskKeyIndex)
				.addValue("sixthTaskKeyIndex", sixthTaskKeyIndex)
				.addValue("taskSortingIndex", taskSortingIndex)		
				.addValue("secondTaskSortingIndex", secondTaskSortingIndex)		
				.addValue("thirdTaskSortingIndex", thirdTaskSortingIndex)		
				.addValue("fourthTaskSortingIndex", fourthTaskSortingIndex)
				.addValue("fifthTaskSortingIndex", fifthTaskSortingIndex)		
				.addValue("sixthTaskSortingIndex", sixthTaskSortingIndex)		
				.addValue("taskSortingOrder", taskSortingOrder)		
				.addValue("secondTaskSortingOrder", secondTaskSortingOrder)		
				.addValue("thirdTaskSortingOrder", thirdTaskSortingOrder)		
				.addValue("fourthTaskSortingOrder", fourthTaskSortingOrder)
				.addValue("fifthTaskSortingOrder", fifthTaskSortingOrder)		
				.addValue("sixthTaskSortingOrder", sixthTaskSortingOrder)						
				.addValue("projBIAInvisibility", projBIAInvisibility)
				.addValue("prohibitTaskBatchEdit", prohibitTaskBatchEdit)
				.addValue("prohibitTaskArchive", prohibitTaskArchive)		
				.addValue("prohibitTaskMove", prohibitTaskMove)				
				.addValue("isEnabledFlag", isEnabledFlag)
				.addValue("isGanttEnabledFlag", isGanttEnabledFlag)
				.addValue("isDocVersionEnabledFlag", isDocVersionEnabledFlag)		
				.addValue("isDocSecurityEnabledFlag", isDocSecurityEnabledFlag)		
				.addValue("isTaskFlowEnabledFlag", isTaskFlowEnabledFlag)		
				.addValue("isTriggerEnabledFlag", isTriggerEnabledFlag)
				.addValue("isDocDeliveryEnabledFlag", isDocDeliveryEnabledFlag)				
				.addValue("isProjSettingAlterableFlag", isProjSettingAlterableFlag)	
				.addValue("useWorkingDayFlag", useWorkingDayFlag)
				.addValue("cpMarkedByFlag", cpMarkedByFlag)		
				.addValue("cpFloatCriteria", cpFloatCriteria)		
				.addValue("isDocHolderFlag", isDocHolderFlag)				
				.addValue("isSPProjFlag", isSPProjFlag)					
				.addValue("loadCustomizedRptFlag", loadCustomizedRptFlag)				
				.addValue("enabledUdaSets", enabledUdaSets)		
				.addValue("enabledSdaSets", enabledSdaSets)		
				.addValue("enabledUdasetConstraint", enabledUdasetConstraint)		
				.addValue("knowledgeType", knowledgeType)		
				.addValue("statisticReportKey", statisticReportKey)		
				.addValue("projResourceEnabledFlag", projResourceEnabledFlag)
				.addValue("marsEnabledFlag", marsEnabledFlag)
				.addValue("costManagementEnableFlag", costManagementEnableFlag)
				.addValue("constructionDailyReportEnabledFlag", constructionDailyReportEnabledFlag)
				.addValue("qualityIssueEnabledFlag", qualityIssueEnabledFlag)
				.addValue("projPhotoEnabledFlag", projPhotoEnabledFlag)
				.addValue("customerKey", customerKey)	
				.addValue("objective", objective)	
				.addValue("deliverables", deliverables)	
				.addValue("budget", budget)	
				.addValue("resources", resources)	
				.addValue("assumptions", assumptions)	
				.addValue("constraints", constraints)	
				.addValue("others", others)	
				.addValue("authorizedAt", authorizedAt)	
            
				.addValue("sda0", sda0).addValue("sda1", sda1).addValue("sda2", sda2).addValue("sda3", sda3).addValue("sda4", sda4)
				.addValue("sda5", sda5).addValue("sda6", sda6).addValue("sda7", sda7).addValue("sda8", sda8).addValue("sda9", sda9)
				.addValue("sda10", sda10).addValue("sda11", sda11).addValue("sda12", sda12).addValue("sda13", sda13).addValue("sda14", sda14)
				.addValue("sda15", sda15).addValue("sda16", sda16).addValue("sda17", sda17).addValue("sda18", sda18).addValue("sda19", sda19)
            
				.addValue("uda40", uda40).addValue("uda41", uda41).addValue("uda42", uda42).addValue("uda43", uda43).addValue("uda44", uda44)
				.addValue("uda45", uda45).addValue("uda46", uda46).addValue("uda47", uda47).addValue("uda48", uda48).addValue("uda49", uda49)
				.addValue("uda50", uda50).addValue("uda51", uda51).addValue("uda52", uda52).addValue("uda53", uda53).addValue("uda54", uda54)
				.addValue("uda55", uda55).addValue("uda56", uda56).addValue("uda57", uda57).addValue("uda58", uda58).addValue("uda59", uda59)
            
				.addValue("allowProjInfoEditByManager", allowProjInfoEditByManager)
				;
		
		// The update count is ignored. A constraint violation, such as a repeated key, surfaces as
		// a Spring DataAccessException thrown to the caller.
		getNamedParameterJdbcTemplate().update(sql.toString(), params);
	}

	/**
	 * Sets the management type that loadAgileProjectBaseBriefs and
	 * loadProjectBaseInfoForDocDelivery filter on. Nothing is written when the key is unknown in
	 * this company, and no error reports it.
	 */
	@Override
	public void setProjectManagementType(final int companyKey, final int projObjKey, final String projectManagementType)
	{
		StringBuilder sql = new StringBuilder();
		sql.append("UPDATE project");
		sql.append("  SET project_management_type = :projectManagementType");
		sql.append("  WHERE proj_obj_key = :projObjKey AND");
		sql.append("        company_key = :companyKey");
		
		SqlParameterSource params = new MapSqlParameterSource()
			.addValue("projectManagementType", projectManagementType)
			.addValue("projObjKey", projObjKey)
			.addValue("companyKey", companyKey);
		
		getNamedParameterJdbcTemplate().update(sql.toString(), params);
	}

	/**
	 * Returns one project's management type. queryForObject raises EmptyResultDataAccessException
	 * when the project is absent and returns null when the column is NULL.
	 */
	@Override
	public String getProjectManagementType(final int companyKey, final int projObjKey)
	{
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT project_management_type");
		sql.append("  FROM project");
		sql.append("  WHERE proj_obj_key = :projObjKey AND");
		sql.append("        company_key = :companyKey");
		
		SqlParameterSource params = new MapSqlParameterSource()
			.addValue("projObjKey", projObjKey)
			.addValue("companyKey", companyKey);

		return getNamedParameterJdbcTemplate().queryForObject(sql.toString(), 
												params, 
												String.class);
	}
	
	/**
	 * Creates the per-project counter row in proj_task_no. getProjTaskNo and setProjTaskNo read
	 * and overwrite that row by project key alone, so this insert has to run before either is used
	 * for a new project.
	 */
	@Override
	public void createProjTaskNo(final int companyKey, final int projObjKey, final int taskNo)
	{
		StringBuilder sql = new StringBuilder();

		sql.append(" INSERT INTO proj_task_no(company_key, proj_obj_key, task_no) \n");
		sql.append("     VALUES(:companyKey, :projObjKey, :taskNo)");
		
		SqlParameterSource params = new MapSqlParameterSource()
								.addValue("companyKey", companyKey)
								.addValue("projObjKey", projObjKey)
								.addValue("taskNo", taskNo);
		
		getNamedParameterJdbcTemplate().update(sql.toString(), params);
	}

    /**
     * Pairs each project of the company with its proj_task_no value, ordered by project key.
     */
    @Override
    public List<TaskCount> countTasks(int companyKey)
    {
        StringBuilder sql = new StringBuilder();
        sql.append(" SELECT p.proj_obj_key, t.task_no \n");
        // The comma join is an inner join, so projects without a counter row are missing from the
        // list. t is matched on proj_obj_key only, not on company.
        sql.append(" FROM project p, proj_task_no t \n");
        sql.append(" WHERE p.company_key = :companyKey \n");
        sql.append("     AND p.proj_obj_key = t.proj_obj_key \n");
        sql.append(" ORDER BY p.proj_obj_key");
        
        SqlParameterSource params = new MapSqlParameterSource()
            .addValue("companyKey", companyKey);
        
        return getNamedParameterJdbcTemplate().query(sql.toString(), 
                                                params, 
                                                new TaskCountMapper());
    }
   
	/**
	 * Reads the counter by project key alone. A project without a proj_task_no row raises
	 * EmptyResultDataAccessException, and two rows for the same key raise
	 * IncorrectResultSizeDataAccessException.
	 */
	@Override
	public int getProjTaskNo(final int projObjKey)
	{
		StringBuilder sql = new StringBuilder();
		sql.append(" SELECT task_no FROM proj_task_no WHERE proj_obj_key = :projObjKey");
		
		SqlParameterSource params = new MapSqlParameterSource()
									.addValue("projObjKey", projObjKey);

		return getNamedParameterJdbcTemplate().queryForObject(sql.toString(), params, Integer.class);
	}	

	/**
	 * Overwrites the counter. When no row exists, the UPDATE changes nothing and no row is
	 * created, so createProjTaskNo must have run first.
	 */
	@Override
	public void setProjTaskNo(final int projObjKey, final int taskNo)
	{
		StringBuilder sql = new StringBuilder();
		sql.append(" UPDATE proj_task_no SET task_no = :taskNo WHERE proj_obj_key = :projObjKey");
		
		SqlParameterSource params = new MapSqlParameterSource()
									.addValue("projObjKey", projObjKey)
									.addValue("taskNo", taskNo);
		
		getNamedParameterJdbcTemplate().update(sql.toString(), params);		
	}

    /**
     * Stores the email notification rules text for a project matched by key alone, with no company
     * condition.
     */
    @Override
    public void setProjEmailNotifyRules(int projObjKey, String emailNotifyRules) {
        StringBuilder sql = new StringBuilder();
        sql.append(" UPDATE project \n");
        sql.append(" SET email_notify_rules = :emailNotifyRules \n");
        sql.append(" WHERE proj_obj_key = :projObjKey") ;

        SqlParameterSource parameters = new MapSqlParameterSource()
                                            .addValue("projObjKey", projObjKey)
                                            .addValue("emailNotifyRules", emailNotifyRules);
        getNamedParameterJdbcTemplate().update(sql.toString(), parameters);
    }

    /**
     * Loads the saved filter query of one user for one project and uda set. The four-part match
     * must find exactly one row: none raises EmptyResultDataAccessException, and duplicates raise
     * IncorrectResultSizeDataAccessException.
     */
    @Override
    public ProjFilter loadProjFilter(int companyKey, int projObjKey, int userKey, int udaSet) {
        StringBuilder sql = new StringBuilder();
        sql.append(" SELECT proj_filter_key, \n");
        sql.append("     company_key, \n");
        sql.append("     user_key, \n");
        sql.append("     proj_obj_key, \n");
        sql.append("     uda_set, \n");
        sql.append("     query \n");
        sql.append(" FROM proj_filter \n");
        sql.append(" WHERE company_key = :companyKey \n");
        sql.append("     AND proj_obj_key = :projObjKey \n");
        sql.append("     AND user_key = :userKey \n");
        sql.append("     AND uda_set = :udaSet");

        SqlParameterSource parameters = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("projObjKey", projObjKey)
                .addValue("userKey", userKey)
                .addValue("udaSet", udaSet);
        // ProjFilter is mapped by this code base's own BeanPropertyRowMapper, so that class
        // defines how the six columns reach the bean.
        return getNamedParameterJdbcTemplate().queryForObject(sql.toString(),
                parameters,
                BeanPropertyRowMapper.newInstance(ProjFilter.class));
    }

    /**
     * Stores a filter. The parameter order is companyKey, userKey, projObjKey, udaSet, which
     * differs from loadProjFilter's companyKey, projObjKey, userKey, udaSet. Copying arguments
     * between the two calls without reordering swaps the user and project keys with no error.
     * Nothing here removes an older filter for the same four keys; deleteProjFilter does that.
     */
    @Override
    public void createProjFilter(int companyKey, int userKey, int projObjKey, int udaSet, String query) {
        StringBuilder sql = new StringBuilder();
        sql.append(" INSERT INTO proj_filter( \n");
        sql.append("     proj_filter_key, \n");
        sql.append("     company_key, \n");
        sql.append("     user_key, \n");
        sql.append("     proj_obj_key, \n");
        sql.append("     uda_set, \n");
        sql.append("     query \n");
        sql.append(" ) VALUES ( \n");
        // nextVal draws the new proj_filter_key from the proj_filter_key_seq database sequence
        // inside the statement, so the caller does not receive the generated key.
        sql.append("     nextVal('proj_filter_key_seq'), \n");
        sql.append("     :companyKey, \n");
        sql.append("     :userKey, \n");
        sql.append("     :projObjKey, \n");
        sql.append("     :udaSet, \n");
        sql.append("     :query \n");
        sql.append(" )") ;

        SqlParameterSource parameters = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("userKey", userKey)
                .addValue("projObjKey", projObjKey)
                .addValue("udaSet", udaSet)
                .addValue("query", query);
        getNamedParameterJdbcTemplate().update(sql.toString(), parameters);
    }

    /**
     * Removes every filter row for the four-part key, with the same parameter order as
     * createProjFilter. No error is raised when nothing matched.
     */
    @Override
    public void deleteProjFilter(int companyKey, int userKey, int projObjKey, int udaSet) {
        StringBuilder sql = new StringBuilder();
        sql.append(" DELETE FROM proj_filter \n");
        sql.append(" WHERE company_key = :companyKey \n");
        sql.append("     AND user_key = :userKey \n");
        sql.append("     AND proj_obj_key = :projObjKey \n");
        sql.append("     AND uda_set = :udaSet");

        SqlParameterSource parameters = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("userKey", userKey)
                .addValue("projObjKey", projObjKey)
                .addValue("udaSet", udaSet);
        getNamedParameterJdbcTemplate().update(sql.toString(), parameters);
    }

    /**
     * Inserts a project's status-day row. updateProjStatusDays only changes an existing row, so
     * this has to run first for a new project.
     */
    @Override
    public void createProjStatusDays(int projObjKey, int statusDay, int committedStatusDay, int rescheduledAt) {
        StringBuilder sql = new StringBuilder();
        sql.append(" INSERT INTO proj_status_days( \n");
        sql.append("     proj_obj_key, \n");
        sql.append("     status_day, \n");
        sql.append("     committed_status_day, \n");
        sql.append("     rescheduled_at \n");
        sql.append(" ) VALUES ( \n");
        sql.append("     :projObjKey, \n");
        sql.append("     :statusDay, \n");
        sql.append("     :committedStatusDay, \n");
        sql.append("     :rescheduledAt \n");
        sql.append(" )");

        SqlParameterSource parameters = new MapSqlParameterSource()
                .addValue("projObjKey", projObjKey)
                .addValue("statusDay", statusDay)
                .addValue("committedStatusDay", committedStatusDay)
                .addValue("rescheduledAt", rescheduledAt);
        getNamedParameterJdbcTemplate().update(sql.toString(), parameters);
    }

    /**
     * Overwrites the three status-day values, matched by project key alone. When no row is
     * present, nothing is written and no error is raised.
     */
    @Override
    public void updateProjStatusDays(int projObjKey, int statusDay, int committedStatusDay, int rescheduledAt) {
        StringBuilder sql = new StringBuilder();
        sql.append(" UPDATE proj_status_days \n");
        sql.append(" SET status_day = :statusDay , \n");
        sql.append("     committed_status_day = :committedStatusDay, \n");
        sql.append("     rescheduled_at = :rescheduledAt \n");
        sql.append(" WHERE proj_obj_key = :projObjKey");

        SqlParameterSource parameters = new MapSqlParameterSource()
                .addValue("projObjKey", projObjKey)
                .addValue("statusDay", statusDay)
                .addValue("committedStatusDay", committedStatusDay)
                .addValue("rescheduledAt", rescheduledAt);
        getNamedParameterJdbcTemplate().update(sql.toString(), parameters);
    }

    /**
     * Deletes every status-day row of the project. Calling it when none exist is harmless.
     */
    @Override
    public void deleteProjStatusDay(int projObjKey) {
        StringBuilder sql = new StringBuilder();
        sql.append(" DELETE FROM proj_status_days \n");
        sql.append(" WHERE proj_obj_key = :projObjKey");

        SqlParameterSource parameter = new MapSqlParameterSource()
                .addValue("projObjKey", projObjKey);
        getNamedParameterJdbcTemplate().update(sql.toString(), parameter);
    }

    /**
     * Overwrites the main editable project columns for one project of the company in a single
     * UPDATE. It leaves out created_by, create_from_template_key, the enabled, doc-holder,
     * doc-version, doc-security and doc-delivery flags, the task prohibitions, BIA visibility,
     * allow_proj_info_edit_by_manager and the schedule columns. Every listed column is written, so
     * a NULL string argument clears that column instead of keeping the stored value.
     */
    @Override
    public void updateProjectBase(int companyKey, int projObjKey, String projName, String projID, String projDesc,
            int projOwnerKey, String projOwnerID, String projType, int projImportance, String projSponsor,
            String projOfficeAddress, int startDate, int endDate, int status, String topicLabel, String taskLabel,
            String secondTaskLabel, String thirdTaskLabel, String fourthTaskLabel, String fifthTaskLabel,
            String sixthTaskLabel, String checkTopicAccess, String checkTaskAccess, String isThreeTier,
            int taskKeyIndex, int secondTaskKeyIndex, int thirdTaskKeyIndex, int fourthTaskKeyIndex,
            int fifthTaskKeyIndex, int sixthTaskKeyIndex, int taskSortingIndex, int secondTaskSortingIndex,
            int thirdTaskSortingIndex, int fourthTaskSortingIndex, int fifthTaskSortingIndex, int sixthTaskSortingIndex,
            int taskSortingOrder, int secondTaskSortingOrder, int thirdTaskSortingOrder, int fourthTaskSortingOrder,
            int fifthTaskSortingOrder, int sixthTaskSortingOrder, String isArchivedFlag, String isGanttEnabledFlag,
            String isTaskFlowEnabledFlag, String isTriggerEnabledFlag, String useWorkingDayFlag, String cpMarkedByFlag,
            int cpFloatCriteria, String enabledUdaSets, String enabledSdaSets, String knowledgeType,
            int statisticReportKey, String projResourceEnabledFlag, String marsEnabledFlag,
            String costManagementEnableFlag, String constructionDailyReportEnabledFlag, String qualityIssueEnabledFlag,
            String projPhotoEnabledFlag, int customerKey, String objective, String deliverables, long budget,
            String resources, String assumptions, String constraints, String others, int authorizedAt,
            String udaSet0UniqueConstraint, String udaSet1UniqueConstraint, String udaSet2UniqueConstraint,
            String udaSet3UniqueConstraint, String udaSet4UniqueConstraint, String udaSet6UniqueConstraint,
            String udaSet7UniqueConstraint, int processKey, int processInstanceKey, int stateInstanceKey, String sda0,
            String sda1, String sda2, String sda3, String sda4, String sda5, String sda6, String sda7, String sda8,
            String sda9, String sda10, String sda11, String sda12, String sda13, String sda14, String sda15,
            String sda16, String sda17,String sda18, String sda19, String uda40, String uda41, String uda42, String uda43,
            String uda44, String uda45, String uda46, String uda47, String uda48, String uda49, String uda50,
            String uda51, String uda52, String uda53, String uda54, String uda55, String uda56, String uda57,
            String uda58, String uda59) {

        StringBuilder sql = new StringBuilder();
        sql.append(" UPDATE project SET \n");
        sql.append("     proj_name = :projName, \n");
        sql.append("     proj_id = :projID, \n");
        sql.append("     proj_desc = :projDesc, \n");
        sql.append("     proj_owner_key = :projOwnerKey, \n");
        sql.append("     proj_owner_id = :projOwnerID, \n");
        sql.append("     proj_type = :projType, \n");
        sql.append("     proj_importance = :projImportance, \n");
        sql.append("     sponsor = :projSponsor, \n");
        sql.append("     proj_office_address = :projOfficeAddress, \n");
        sql.append("     start_date = :startDate, \n");
        sql.append("     end_date = :endDate, \n");
        sql.append("     status = :status, \n");
        sql.append("     topic_label = :topicLabel, \n");
        sql.append("     task_label = :taskLabel, \n");
        sql.append("     second_task_label = :secondTaskLabel, \n");
        sql.append("     third_task_label = :thirdTaskLabel, \n");
        sql.append("     fourth_task_label = :fourthTaskLabel, \n");
        sql.append("     fifth_task_label = :fifthTaskLabel, \n");
        sql.append("     sixth_task_label = :sixthTaskLabel, \n");
        sql.append("     check_topic_access = :checkTopicAccess, \n");
        sql.append("     check_task_access = :checkTaskAccess, \n");
        sql.append("     is_three_tier = :isThreeTier, \n");
        sql.append("     task_key_index = :taskKeyIndex, \n");
        sql.append("     second_task_key_index = :secondTaskKeyIndex, \n");
        sql.append("     third_task_key_index = :thirdTaskKeyIndex, \n");
        sql.append("     fourth_task_key_index = :fourthTaskKeyIndex, \n");
        sql.append("     fifth_task_key_index = :fifthTaskKeyIndex, \n");
        sql.append("     sixth_task_key_index = :sixthTaskKeyIndex, \n");
        sql.append("     task_sorting_index = :taskSortingIndex, \n");
        sql.append("     second_task_sorting_index = :secondTaskSortingIndex, \n");
        sql.append("     third_task_sorting_index = :thirdTaskSortingIndex, \n");
        sql.append("     fourth_task_sorting_index = :fourthTaskSortingIndex, \n");
        sql.append("     fifth_task_sorting_index = :fifthTaskSortingIndex, \n");
        sql.append("     sixth_task_sorting_index = :sixthTaskSortingIndex, \n");
        sql.append("     task_sorting_order = :taskSortingOrder, \n");
        sql.append("     second_task_sorting_order = :secondTaskSortingOrder, \n");
        sql.append("     third_task_sorting_order = :thirdTaskSortingOrder, \n");
        sql.append("     fourth_task_sorting_order = :fourthTaskSortingOrder, \n");
        sql.append("     fifth_task_sorting_order = :fifthTaskSortingOrder, \n");
        sql.append("     sixth_task_sorting_order = :sixthTaskSortingOrder, \n");
        sql.append("     is_archived_flag = :isArchivedFlag, \n");
        sql.append("     gantt_enabled_flag = :isGanttEnabledFlag, \n");
        sql.append("     taskflow_enabled_flag = :isTaskFlowEnabledFlag, \n");
        sql.append("     trigger_enabled_flag = :isTriggerEnabledFlag, \n");
        sql.append("     use_working_day_flag = :useWorkingDayFlag, \n");
        sql.append("     cp_marked_by_flag = :cpMarkedByFlag, \n");
        sql.append("     cp_float_criteria = :cpFloatCriteria, \n");
        sql.append("     enabled_uda_sets = :enabledUdaSets, \n");
        sql.append("     enabled_sda_sets = :enabledSdaSets, \n");
        sql.append("     knowledge_type = :knowledgeType, \n");
        sql.append("     statistic_report_key = :statisticReportKey, \n");
        sql.append("     proj_resource_enabled_flag = :projResourceEnabledFlag, \n");
        sql.append("     mars_enabled_flag = :marsEnabledFlag, \n");
        sql.append("     cost_mgt_enable_flag = :costManagementEnableFlag, \n");
        sql.append("     con_daily_report_enabled_flag = :constructionDailyReportEnabledFlag, \n");
        sql.append("     quality_issue_enabled_flag = :qualityIssueEnabledFlag, \n");
        sql.append("     is_proj_photo_enabled_flag = :projPhotoEnabledFlag, \n");
        sql.append("     customer_key = :customerKey, \n");
        sql.append("     objective = :objective, \n");
        sql.append("     deliverables = :deliverables, \n");
        sql.append("     budget = :budget, \n");
        sql.append("     resources = :resources, \n");
        sql.append("     assumptions = :assumptions, \n");
        sql.append("     constraints = :constraints, \n");
        sql.append("     others = :others, \n");
        sql.append("     authorized_at = :authorizedAt, \n");
        sql.append("     udaset0_unique_constraint = :udaSet0UniqueConstraint, \n");
        sql.append("     udaset1_unique_constraint = :udaSet1UniqueConstraint, \n");
        sql.append("     udaset2_unique_constraint = :udaSet2UniqueConstraint, \n");
        sql.append("     udaset3_unique_constraint = :udaSet3UniqueConstraint, \n");
        sql.append("     udaset4_unique_constraint = :udaSet4UniqueConstraint, \n");
        sql.append("     udaset6_unique_constraint = :udaSet6UniqueConstraint, \n");
        sql.append("     udaset7_unique_constraint = :udaSet7UniqueConstraint, \n");
        sql.append("     process_key = :processKey, \n");
        sql.append("     process_instance_key = :processInstanceKey, \n");
        sql.append("     state_instance_key = :stateInstanceKey, \n");
        sql.append("     sda0 = :sda0, \n");
        sql.append("     sda1 = :sda1, \n");
        sql.append("     sda2 = :sda2, \n");
        sql.append("     sda3 = :sda3, \n");
        sql.append("     sda4 = :sda4, \n");
        sql.append("     sda5 = :sda5, \n");
        sql.append("     sda6 = :sda6, \n");
        sql.append("     sda7 = :sda7, \n");
        sql.append("     sda8 = :sda8, \n");
        sql.append("     sda9 = :sda9, \n");
        sql.append("     sda10 = :sda10, \n");
        sql.append("     sda11 = :sda11, \n");
        sql.append("     sda12 = :sda12, \n");
        sql.append("     sda13 = :sda13, \n");
        sql.append("     sda14 = :sda14, \n");
        sql.append("     sda15 = :sda15, \n");
        sql.append("     sda16 = :sda16, \n");
        sql.append("     sda17 = :sda17, \n");
        sql.append("     sda18 = :sda18, \n");
        sql.append("     sda19 = :sda19, \n");
        sql.append("     uda40 = :uda40, \n");
        sql.append("     uda41 = :uda41, \n");
        sql.append("     uda42 = :uda42, \n");
        sql.append("     uda43 = :uda43, \n");
        sql.append("     uda44 = :uda44, \n");
        sql.append("     uda45 = :uda45, \n");
        sql.append("     uda46 = :uda46, \n");
        sql.append("     uda47 = :uda47, \n");
        sql.append("     uda48 = :uda48, \n");
        sql.append("     uda49 = :uda49, \n");
        sql.append("     uda50 = :uda50, \n");
        sql.append("     uda51 = :uda51, \n");
        sql.append("     uda52 = :uda52, \n");
        sql.append("     uda53 = :uda53, \n");
        sql.append("     uda54 = :uda54, \n");
        sql.append("     uda55 = :uda55, \n");
        sql.append("     uda56 = :uda56, \n");
        sql.append("     uda57 = :uda57, \n");
        sql.append("     uda58 = :uda58, \n");
        sql.append("     uda59 = :uda59 \n");
        // The UPDATE is scoped by company and key. An unknown pair updates nothing and raises no
        // error.
        sql.append(" WHERE company_key = :companyKey AND proj_obj_key = :projObjKey") ;

        SqlParameterSource parameters = new MapSqlParameterSource()
        .addValue("companyKey", companyKey)
        .addValue("projObjKey", projObjKey)
        .addValue("projName", projName)
        .addValue("projID", projID)
        .addValue("projDesc", projDesc)
        .addValue("projOwnerKey", projOwnerKey)
        .addValue("projOwnerID", projOwnerID)
        .addValue("projType", projType)
        .addValue("projImportance", projImportance)
        .addValue("projSponsor", projSponsor)
        .addValue("projOfficeAddress", projOfficeAddress)
        .addValue("startDate", startDate)
        .addValue("endDate", endDate)
        .addValue("status", status)
        .addValue("topicLabel", topicLabel)
        .addValue("taskLabel", taskLabel)
        .addValue("secondTaskLabel", secondTaskLabel)
        .addValue("thirdTaskLabel", thirdTaskLabel)
        .addValue("fourthTaskLabel", fourthTaskLabel)
        .addValue("fifthTaskLabel", fifthTaskLabel)
        .addValue("sixthTaskLabel", sixthTaskLabel)
        .addValue("checkTopicAccess", checkTopicAccess)
        .addValue("checkTaskAccess", checkTaskAccess)
        .addValue("isThreeTier", isThreeTier)
        .addValue("taskKeyIndex", taskKeyIndex)
        .addValue("secondTaskKeyIndex", secondTaskKeyIndex)
        .addValue("thirdTaskKeyIndex", thirdTaskKeyIndex)
        .addValue("fourthTaskKeyIndex", fourthTaskKeyIndex)
        .addValue("fifthTaskKeyIndex", fifthTaskKeyIndex)
        .addValue("sixthTaskKeyIndex", sixthTaskKeyIndex)
        .addValue("taskSortingIndex", taskSortingIndex)
        .addValue("secondTaskSortingIndex", secondTaskSortingIndex)
        .addValue("thirdTaskSortingIndex", thirdTaskSortingIndex)
        .addValue("fourthTaskSortingIndex", fourthTaskSortingIndex)
        .addValue("fifthTaskSortingIndex", fifthTaskSortingIndex)
        .addValue("sixthTaskSortingIndex", sixthTaskSortingIndex)
        .addValue("taskSortingOrder", taskSortingOrder)
        .addValue("secondTaskSortingOrder", secondTaskSortingOrder)
        .addValue("thirdTaskSortingOrder", thirdTaskSortingOrder)
        .addValue("fourthTaskSortingOrder", fourthTaskSortingOrder)
        .addValue("fifthTaskSortingOrder", fifthTaskSortingOrder)
        .addValue("sixthTaskSortingOrder", sixthTaskSortingOrder)
        .addValue("isArchivedFlag", isArchivedFlag)
        .addValue("isGanttEnabledFlag", isGanttEnabledFlag)
        .addValue("isTaskFlowEnabledFlag", isTaskFlowEnabledFlag)
        .addValue("isTriggerEnabledFlag", isTriggerEnabledFlag)
        .addValue("useWorkingDayFlag", useWorkingDayFlag)
        .addValue("cpMarkedByFlag", cpMarkedByFlag)
        .addValue("cpFloatCriteria", cpFloatCriteria)
        .addValue("enabledUdaSets", enabledUdaSets)
        .addValue("enabledSdaSets", enabledSdaSets)
        .addValue("knowledgeType", knowledgeType)
        .addValue("statisticReportKey", statisticReportKey)
        .addValue("projResourceEnabledFlag", projResourceEnabledFlag)
        .addValue("marsEnabledFlag", marsEnabledFlag)
        .addValue("costManagementEnableFlag", costManagementEnableFlag)
        .addValue("constructionDailyReportEnabledFlag", constructionDailyReportEnabledFlag)
        .addValue("qualityIssueEnabledFlag", qualityIssueEnabledFlag)
        .addValue("projPhotoEnabledFlag", projPhotoEnabledFlag)
        .addValue("customerKey", customerKey)
        .addValue("objective", objective)
        .addValue("deliverables", deliverables)
        .addValue("budget", budget)
        .addValue("resources", resources)
        .addValue("assumptions", assumptions)
        .addValue("constraints", constraints)
        .addValue("others", others)
        .addValue("authorizedAt", authorizedAt)
        .addValue("udaSet0UniqueConstraint", udaSet0UniqueConstraint)
        .addValue("udaSet1UniqueConstraint", udaSet1UniqueConstraint)
        .addValue("udaSet2UniqueConstraint", udaSet2UniqueConstraint)
        .addValue("udaSet3UniqueConstraint", udaSet3UniqueConstraint)
        .addValue("udaSet4UniqueConstraint", udaSet4UniqueConstraint)
        .addValue("udaSet6UniqueConstraint", udaSet6UniqueConstraint)
        .addValue("udaSet7UniqueConstraint", udaSet7UniqueConstraint)
        .addValue("processKey", processKey)
        .addValue("processInstanceKey", processInstanceKey)
        .addValue("stateInstanceKey", stateInstanceKey)
        .addValue("sda0", sda0)
        .addValue("sda1", sda1)
        .addValue("sda2", sda2)
        .addValue("sda3", sda3)
        .addValue("sda4", sda4)
        .addValue("sda5", sda5)
        .addValue("sda6", sda6)
        .addValue("sda7", sda7)
        .addValue("sda8", sda8)
        .addValue("sda9", sda9)
        .addValue("sda10", sda10)
        .addValue("sda11", sda11)
        .addValue("sda12", sda12)
        .addValue("sda13", sda13)
        .addValue("sda14", sda14)
        .addValue("sda15", sda15)
        .addValue("sda16", sda16)
        .addValue("sda17", sda17)
        .addValue("sda18", sda18)
        .addValue("sda19", sda19)
        .addValue("uda40", uda40)
        .addValue("uda41", uda41)
        .addValue("uda42", uda42)
        .addValue("uda43", uda43)
        .addValue("uda44", uda44)
        .addValue("uda45", uda45)
        .addValue("uda46", uda46)
        .addValue("uda47", uda47)
        .addValue("uda48", uda48)
        .addValue("uda49", uda49)
        .addValue("uda50", uda50)
        .addValue("uda51", uda51)
        .addValue("uda52", uda52)
        .addValue("uda53", uda53)
        .addValue("uda54", uda54)
        .addValue("uda55", uda55)
        .addValue("uda56", uda56)
        .addValue("uda57", uda57)
        .addValue("uda58", uda58)
        .addValue("uda59", uda59);
        getNamedParameterJdbcTemplate().update(sql.toString(), parameters);
    }


    /**
     * Updates only the name, id, owner, start and end dates and authorized_at of one project of
     * the company. All other columns, including the owner's name shown in project_view, come from
     * elsewhere and are left as they are.
     */
    @Override
    public void updateProjectBaseForSPProj(int companyKey, int projObjKey, String projName, String projID, int projOwnerKey, String projOwnerID, int startDate, int endDate, 
            int authorizedAt)
    {
        StringBuilder sql = new StringBuilder();
        sql.append(" UPDATE project SET \n");
        sql.append("     proj_name = :projName, \n");
        sql.append("     proj_id = :projID, \n");
        sql.append("     proj_owner_key = :projOwnerKey, \n");
        sql.append("     proj_owner_id = :projOwnerID, \n");
        sql.append("     start_date = :startDate, \n");
        sql.append("     end_date = :endDate, \n");
        sql.append("     authorized_at = :authorizedAt \n");
        sql.append(" WHERE company_key = :companyKey AND proj_obj_key = :projObjKey");
        
        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("projObjKey", projObjKey)
                .addValue("projName", projName)
                .addValue("projID", projID)
                .addValue("projOwnerKey", projOwnerKey)
                .addValue("projOwnerID", projOwnerID)
                .addValue("startDate", startDate)
                .addValue("endDate", endDate)
                .addValue("authorizedAt", authorizedAt);
        getNamedParameterJdbcTemplate().update(sql.toString(), params);
    }

    /**
     * Writes the schedule values passed in, together with is_scheduled_flag, matched by project
     * key alone, without a company condition. percent_completion is not among the written columns.
     */
    @Override
    public void updateProjectSchedule(int projObjKey, int earlyStart, int earlyFinish, int lateStart, int lateFinish,
            int actualStart, int actualFinish, int plannedStart, int plannedFinish, int baselineStart,
            int baselineFinish, int remainingDuration, int originalDuration, int durationAtCompletion,
            int actualDuration, int baselineDuration, int startDateVariance, int finishDateVariance,
            int projFloat, String isScheduledFlag)
    {
        StringBuilder sql = new StringBuilder();
        sql.append(" UPDATE project SET \n");
        sql.append("     early_start = :earlyStart, \n");
        sql.append("     early_finish = :earlyFinish, \n");
        sql.append("     late_start = :lateStart, \n");
        sql.append("     late_finish = :lateFinish, \n");
        sql.append("     actual_start = :actualStart, \n");
        sql.append("     actual_finish = :actualFinish, \n");
        sql.append("     planned_start = :plannedStart, \n");
        sql.append("     planned_finish = :plannedFinish, \n");
        sql.append("     baseline_start = :baselineStart, \n");
        sql.append("     baseline_finish = :baselineFinish, \n");
        sql.append("     remaining_duration = :remainingDuration, \n");
        sql.append("     original_duration = :originalDuration, \n");
        sql.append("     duration_at_completion = :durationAtCompletion, \n");
        sql.append("     actual_duration = :actualDuration, \n");
        sql.append("     baseline_duration = :baselineDuration, \n");
        sql.append("     start_date_variance = :startDateVariance, \n");
        sql.append("     finish_date_variance = :finishDateVariance,  \n");
        sql.append("     proj_float = :projFloat, \n");
        sql.append("     is_scheduled_flag = :isScheduledFlag \n");
        // The whole schedule is overwritten at once, so a caller changing one date must pass the
        // current values of all the others.
        sql.append(" WHERE proj_obj_key = :projObjKey");
        
        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("projObjKey", projObjKey)
                .addValue("earlyStart", earlyStart)
                .addValue("earlyFinish", earlyFinish)
                .addValue("lateStart", lateStart)
                .addValue("lateFinish", lateFinish)
                .addValue("actualStart", actualStart)
                .addValue("actualFinish", actualFinish)
                .addValue("plannedStart", plannedStart)
                .addValue("plannedFinish", plannedFinish)
                .addValue("baselineStart", baselineStart)
                .addValue("baselineFinish", baselineFinish)
                .addValue("remainingDuration", remainingDuration)
                .addValue("originalDuration", originalDuration)
                .addValue("durationAtCompletion", durationAtCompletion)
                .addValue("actualDuration", actualDuration)
                .addValue("baselineDuration", baselineDuration)
                .addValue("startDateVariance", startDateVariance)
                .addValue("finishDateVariance", finishDateVariance)
                .addValue("projFloat", projFloat)
                .addValue("isScheduledFlag", isScheduledFlag);
        getNamedParameterJdbcTemplate().update(sql.toString(), params);
    }

    /**
     * Sets is_scheduled_flag to 'N'. updateProjectHasScheduled sets it back to 'Y', and
     * updateProjectSchedule writes it together with the schedule values.
     */
    @Override
    public void setProjectNeedToScheduled(int projObjKey)
    {
        StringBuilder sql = new StringBuilder();
        sql.append(" UPDATE project SET \n");
        sql.append("     is_scheduled_flag = 'N' \n");
        sql.append(" WHERE proj_obj_key = :projObjKey");
        
        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("projObjKey", projObjKey);
        getNamedParameterJdbcTemplate().update(sql.toString(), params);
    }
    
    /**
     * Sets is_scheduled_flag to 'Y' without touching any schedule column.
     */
    @Override
    public void updateProjectHasScheduled(int projObjKey)
    {
        StringBuilder sql = new StringBuilder();
        sql.append(" UPDATE project SET \n");
        sql.append("     is_scheduled_flag = 'Y' \n");
        sql.append(" WHERE proj_obj_key = :projObjKey");
        
        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("projObjKey", projObjKey);
        getNamedParameterJdbcTemplate().update(sql.toString(), params);
    }

    /**
     * Overwrites start_date and end_date, matched by project key alone. Both are written as given,
     * with no check that the start is not after the finish.
     */
    @Override
    public void updateProjStartAndFinishDate(int projObjKey, int start, int finish)
    {
        StringBuilder sql = new StringBuilder();
        sql.append(" UPDATE project SET \n");
        sql.append("     start_date = :start, \n");
        sql.append("     end_date = :finish \n");
        sql.append(" WHERE proj_obj_key = :projObjKey");
        
        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("projObjKey", projObjKey)
                .addValue("start", start)
                .addValue("finish", finish);
        getNamedParameterJdbcTemplate().update(sql.toString(), params);
    }

    /**
     * Adds a quick-access entry, which the ref loaders read. No existence check is made, so
     * whether a repeated call fails or adds a second row depends on the constraints of
     * quick_projects.
     */
    @Override
    public void addQuickAccessProject(int companyKey, int userKey, int projObjKey)
    {
        StringBuilder sql = new StringBuilder();
        sql.append(" INSERT INTO quick_projects \n");
        sql.append("     (company_key, user_key, proj_obj_key) \n");
        sql.append("     VALUES (:companyKey, :userKey, :projObjKey)");
        
        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("userKey", userKey)
                .addValue("projObjKey", projObjKey);
        getNamedParameterJdbcTemplate().update(sql.toString(), params);
    }

    /**
     * Removes the user's quick-access entry for the project. Any duplicate rows for the same three
     * keys are removed as well.
     */
    @Override
    public void deleteQuickAccessProjects(int companyKey, int userKey, int projObjKey)
    {
        StringBuilder sql = new StringBuilder();
        sql.append(" DELETE FROM quick_projects \n");
        sql.append(" WHERE company_key = :companyKey \n");
        sql.append("     AND user_key = :userKey \n");
        sql.append("     AND proj_obj_key = :projObjKey");
        
        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("userKey", userKey)
                .addValue("projObjKey", projObjKey);
        getNamedParameterJdbcTemplate().update(sql.toString(), params);
    }

    /**
     * Sets taskflow_enabled_flag to 'Y', and disableTaskFlow below sets 'N'. Only this flag
     * changes; the per-uda-set selection written by setTaskFlowForSpecifiedUdaSet stays as it is.
     */
    @Override
    public void enableTaskFlow(int companyKey, int projObjKey)
    {
        StringBuilder sql = new StringBuilder();
        sql.append(" UPDATE project \n");
        sql.append(" SET taskflow_enabled_flag = 'Y' \n");
        sql.append(" WHERE proj_obj_key = :projObjKey \n");
        sql.append("     AND company_key = :companyKey");
        
        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("projObjKey", projObjKey);
        getNamedParameterJdbcTemplate().update(sql.toString(), params);
    }

    @Override
    public void disableTaskFlow(int companyKey, int projObjKey)
    {
        StringBuilder sql = new StringBuilder();
        sql.append(" UPDATE project \n");
        sql.append(" SET taskflow_enabled_flag = 'N' \n");
        sql.append(" WHERE proj_obj_key = :projObjKey \n");
        sql.append("     AND company_key = :companyKey");
        
        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("projObjKey", projObjKey);
        getNamedParameterJdbcTemplate().update(sql.toString(), params);
    }

    /**
     * The doc-delivery setters decide which projects loadProjectBaseInfoForDocDelivery lists: only
     * those left at 'Y' appear there.
     */
    @Override
    public void enableDocDelivery(int companyKey, int projObjKey)
    {
        StringBuilder sql = new StringBuilder();
        sql.append(" UPDATE project \n");
        sql.append(" SET doc_delivery_enabled_flag = 'Y' \n");
        sql.append(" WHERE proj_obj_key = :projObjKey \n");
        sql.append("     AND company_key = :companyKey");
        
        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("projObjKey", projObjKey);
        getNamedParameterJdbcTemplate().update(sql.toString(), params);
    }

    @Override
    public void disableDocDelivery(int companyKey, int projObjKey)
    {
        StringBuilder sql = new StringBuilder();
        sql.append(" UPDATE project \n");
        sql.append(" SET doc_delivery_enabled_flag = 'N' \n");
        sql.append(" WHERE proj_obj_key = :projObjKey \n");
        sql.append("     AND company_key = :companyKey");
        
        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("projObjKey", projObjKey);
        getNamedParameterJdbcTemplate().update(sql.toString(), params);
    }

    /**
     * The doc-security setters are scoped by company and key; an unmatched pair changes nothing.
     */
    @Override
    public void enableDocSecurity(int companyKey, int projObjKey)
    {
        StringBuilder sql = new StringBuilder();
        sql.append(" UPDATE project \n");
        sql.append(" SET doc_security_enabled_flag = 'Y' \n");
        sql.append(" WHERE proj_obj_key = :projObjKey \n");
        sql.append("     AND company_key = :companyKey");
        
        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("projObjKey", projObjKey);
        getNamedParameterJdbcTemplate().update(sql.toString(), params);
    }

    @Override
    public void disableDocSecurity(int companyKey, int projObjKey)
    {
        StringBuilder sql = new StringBuilder();
        sql.append(" UPDATE project \n");
        sql.append(" SET doc_security_enabled_flag = 'N' \n");
        sql.append(" WHERE proj_obj_key = :projObjKey \n");
        sql.append("     AND company_key = :companyKey");
        
        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("projObjKey", projObjKey);
        getNamedParameterJdbcTemplate().update(sql.toString(), params);
    }

    /**
     * Sets spi_by_old_formula_flag to 'N'. createProjectBase already writes 'N' on insert, and
     * this class has no method that sets it to 'Y'.
     */
    @Override
    public void disableComputingSpiByOldFormula(int companyKey, int projObjKey)
    {
        StringBuilder sql = new StringBuilder();
        sql.append(" UPDATE project \n");
        sql.append(" SET spi_by_old_formula_flag = 'N' \n");
        sql.append(" WHERE proj_obj_key = :projObjKey AND \n");
        sql.append("     company_key = :companyKey");
        
        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("projObjKey", projObjKey);
        getNamedParameterJdbcTemplate().update(sql.toString(), params);
    }

    /**
     * Writes both resource display flags in one statement. Both are overwritten, and nothing here
     * keeps the two values mutually exclusive.
     */
    @Override
    public void updateResourceViewInProject(int companyKey, int projObjKey, String showResourceInManDaysFlag, String showResourceInManMonthsFlag)
    {
        StringBuilder sql = new StringBuilder();
        sql.append(" UPDATE project \n");
        sql.append(" SET show_res_in_mandays_flag = :showResourceInManDaysFlag, \n");
        sql.append("     show_res_in_manmonths_flag = :showResourceInManMonthsFlag \n");
        sql.append(" WHERE company_key = :companyKey \n");
        sql.append("     AND proj_obj_key = :projObjKey");

        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("projObjKey", projObjKey)
                .addValue("showResourceInManDaysFlag", showResourceInManDaysFlag)
                .addValue("showResourceInManMonthsFlag", showResourceInManMonthsFlag);
        getNamedParameterJdbcTemplate().update(sql.toString(), params);
    }

    /**
     * Sets proj_resource_enabled_flag to 'Y'. This class has no method that sets it back.
     */
    @Override
    public void enableProjectResource(int companyKey, int projObjKey)
    {
        StringBuilder sql = new StringBuilder();
        sql.append(" UPDATE project \n");
        sql.append(" SET proj_resource_enabled_flag = 'Y' \n");
        sql.append(" WHERE proj_obj_key = :projObjKey \n");
        sql.append("     AND company_key = :companyKey");
        
        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("projObjKey", projObjKey);
        getNamedParameterJdbcTemplate().update(sql.toString(), params);
    }

    /**
     * Enables mars for a project in three steps. It sets mars_enabled_flag to 'Y'. If the project
     * has no proj_mars_enabled rows, it seeds one row per issue type of the company. If the
     * project has no issue-type menu group row, it seeds one. Repeated calls add nothing once both
     * tables hold rows for the project, and issue types created after the first seeding are not
     * added by a later call.
     */
    @Override
    public void enableMars(int companyKey, int projObjKey)
    {
        StringBuilder sql = new StringBuilder();
        sql.append(" UPDATE project \n");
        sql.append(" SET mars_enabled_flag = 'Y' \n");
        sql.append(" WHERE proj_obj_key = :projObjKey \n");
        sql.append("     AND company_key = :companyKey \n");
        
        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("projObjKey", projObjKey);
        // The flag is set before seeding. If a later step throws, the flag stays 'Y' unless a
        // transaction around the call rolls it back.
        getNamedParameterJdbcTemplate().update(sql.toString(), params);
        
        // The same params object serves both the flag update and this count, since both use only
        // companyKey and projObjKey.
        sql = new StringBuilder();
        sql.append(" SELECT COUNT(*) \n");
        sql.append(" FROM proj_mars_enabled \n");
        sql.append(" WHERE proj_obj_key = :projObjKey \n");
        sql.append("     AND company_key = :companyKey \n");
        
        // COUNT(*) always returns one non-NULL row, so queryForObject cannot fail here for an
        // unknown project, and unboxing to int is safe from null.
        int count = getNamedParameterJdbcTemplate().queryForObject(sql.toString(), params, Integer.class);
        if (count==0)
        {
            // Seeding copies every issue type of the company in one INSERT ... SELECT, with the
            // project key bound into the select list. When the company has no issue types, zero
            // rows are inserted, and the next call attempts the copy again.
            sql = new StringBuilder();
            sql.append(" INSERT INTO proj_mars_enabled( \n");
            sql.append("\tcompany_key, \n");
            sql.append("\tproj_obj_key, \n");
            sql.append("\tissue_type_key \n");
            sql.append(" ) \n");
            sql.append(" SELECT i.company_key, \n");
            sql.append("\t:projObjKey, \n");
            sql.append("\ti.issue_type_key \n");
            sql.append(" FROM issue_type i \n");
            // The unqualified company_key refers to issue_type, the only table in this SELECT.
            sql.append(" WHERE company_key = :companyKey");
            
            params = new MapSqlParameterSource()
                    .addValue("companyKey", companyKey)
                    .addValue("projObjKey", projObjKey);
            getNamedParameterJdbcTemplate().update(sql.toString(), params);
        }
        
        sql = new StringBuilder();
        sql.append(" SELECT COUNT(*) \n");
        sql.append(" FROM proj_issue_type_menu_group \n");
        sql.append(" WHERE proj_obj_key = :projObjKey \n");
        sql.append("     AND company_key = :companyKey \n");
        
        // params is rebuilt with the same two values, so it binds exactly what the earlier source
        // bound.
        params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("projObjKey", projObjKey);
        int menuGroupCount = getNamedParameterJdbcTemplate().queryForObject(sql.toString(), params, Integer.class);
        if (menuGroupCount==0)
        {
            // When no menu group exists, the project gets a single row with menu_group_key 1 and
            // sort_order 1, both written as literals. No other menu groups are created here.
            sql = new StringBuilder();
            sql.append(" INSERT INTO proj_issue_type_menu_group( \n");
            sql.append("\tcompany_key, \n");
            sql.append("\tproj_obj_key, \n");
            sql.append("\tmenu_group_key, \n");
            sql.append("\tsort_order \n");
            sql.append(" ) VALUES ( \n");
            sql.append("\t:companyKey, \n");
            sql.append("\t:projObjKey, \n");
            sql.append("\t1, \n");
            sql.append("\t1 \n");
            sql.append(" )");
            
            getNamedParameterJdbcTemplate().update(sql.toString(), params);
        }
    }

    /**
     * Returns the project keys whose proj_mars_enabled row for the issue type has the requested
     * archived state, for all projects of the company.
     */
    @Override
    public List<Integer> loadProjectObjKeysWithIssueTypeEnabled(int companyKey, int issueTypeKey, boolean enabled)
    {
        String sql = "SELECT proj_obj_key FROM proj_mars_enabled WHERE is_archived_flag = :isArchivedFlag AND issue_type_key = :issueTypeKey and company_key = :companyKey";
        
        // enabled true maps to is_archived_flag 'N', and false maps to 'Y'. For issueTypeKey 5
        // with enabled false, the query lists the projects where issue type 5 is archived.
        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("issueTypeKey", issueTypeKey)
                .addValue("isArchivedFlag", (enabled?"N":"Y"));
        
        return getNamedParameterJdbcTemplate().queryForList(sql, params, Integer.class);
    }

    /**
     * Each has-flag setter from here through setHasIssueFlag writes one caller-given value into
     * one column, scoped by company and project, and does nothing when the pair matches no row.
     * The value is stored as passed; nothing restricts it to 'Y' or 'N'.
     */
    @Override
    public void setHasDocFlag(int companyKey, int projObjKey, String flag)
    {
        StringBuilder sql = new StringBuilder();
        sql.append(" UPDATE project \n");
        sql.append(" SET has_doc = :flag \n");
        sql.append(" WHERE proj_obj_key = :projObjKey \n");
        sql.append("     AND company_key = :companyKey");
        
        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("projObjKey", projObjKey)
                .addValue("flag", flag);
        getNamedParameterJdbcTemplate().update(sql.toString(), params);
    }

    @Override
    public void setHasUdaSet2TaskFlag(int companyKey, int projObjKey, String flag)
    {
        StringBuilder sql = new StringBuilder();
        sql.append(" UPDATE project \n");
        sql.append(" SET has_uda_set2_task = :flag \n");
        sql.append(" WHERE proj_obj_key = :projObjKey \n");
        sql.append("     AND company_key = :companyKey");
        
        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("projObjKey", projObjKey)
                .addValue("flag", flag);
        getNamedParameterJdbcTemplate().update(sql.toString(), params);
    }

    @Override
    public void setHasUdaSet3TaskFlag(int companyKey, int projObjKey, String flag)
    {
        StringBuilder sql = new StringBuilder();
        sql.append(" UPDATE project \n");
        sql.append(" SET has_uda_set3_task = :flag \n");
        sql.append(" WHERE proj_obj_key = :projObjKey \n");
        sql.append("     AND company_key = :companyKey");
        
        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("projObjKey", projObjKey)
                .addValue("flag", flag);
        getNamedParameterJdbcTemplate().update(sql.toString(), params);
    }

    @Override
    public void setHasUdaSet4TaskFlag(int companyKey, int projObjKey, String flag)
    {
        StringBuilder sql = new StringBuilder();
        sql.append(" UPDATE project \n");
        sql.append(" SET has_uda_set4_task = :flag \n");
        sql.append(" WHERE proj_obj_key = :projObjKey \n");
        sql.append("     AND company_key = :companyKey");
        
        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("projObjKey", projObjKey)
                .addValue("flag", flag);
        getNamedParameterJdbcTemplate().update(sql.toString(), params);
    }

    @Override
    public void setHasUdaSet6TaskFlag(int companyKey, int projObjKey, String flag)
    {
        StringBuilder sql = new StringBuilder();
        sql.append(" UPDATE project \n");
        sql.append(" SET has_uda_set6_task = :flag \n");
        sql.append(" WHERE proj_obj_key = :projObjKey \n");
        sql.append("     AND company_key = :companyKey");
        
        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("projObjKey", projObjKey)
                .addValue("flag", flag);
        getNamedParameterJdbcTemplate().update(sql.toString(), params);
    }

    @Override
    public void setHasUdaSet7TaskFlag(int companyKey, int projObjKey, String flag)
    {
        StringBuilder sql = new StringBuilder();
        sql.append(" UPDATE project \n");
        sql.append(" SET has_uda_set7_task = :flag \n");
        sql.append(" WHERE proj_obj_key = :projObjKey \n");
        sql.append("     AND company_key = :companyKey");
        
        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("projObjKey", projObjKey)
                .addValue("flag", flag);
        getNamedParameterJdbcTemplate().update(sql.toString(), params);
    }

    @Override
    public void setHasIssueFlag(int companyKey, int projObjKey, String flag)
    {
        StringBuilder sql = new StringBuilder();
        sql.append(" UPDATE project \n");
        sql.append(" SET has_issue = :flag \n");
        sql.append(" WHERE proj_obj_key = :projObjKey \n");
        sql.append("     AND company_key = :companyKey");
        
        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("projObjKey", projObjKey)
                .addValue("flag", flag);
        getNamedParameterJdbcTemplate().update(sql.toString(), params);
    }

    /**
     * Stores the list of uda sets that use task flow as one string in taskflow_enabled_udasets.
     * Its format is set by callers and not checked here.
     */
    @Override
    public void setTaskFlowForSpecifiedUdaSet(int companyKey, int projObjKey, String udaSets)
    {
        StringBuilder sql = new StringBuilder();
        sql.append(" UPDATE project \n");
        sql.append(" SET taskflow_enabled_udasets = :udaSets \n");
        sql.append(" WHERE proj_obj_key = :projObjKey \n");
        sql.append("     AND company_key = :companyKey");
        
        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("projObjKey", projObjKey)
                .addValue("udaSets", udaSets);
        getNamedParameterJdbcTemplate().update(sql.toString(), params);
    }

    /**
     * Writes all seven unique-constraint columns at once, covering sets 0 to 4, 6 and 7; there is
     * no set 5 column. Passing NULL for a set clears its stored value.
     */
    @Override
    public void setUniqueConstraint(int companyKey, int projObjKey,
            String udaSet0UniqueConstraint, String udaSet1UniqueConstraint,
            String udaSet2UniqueConstraint, String udaSet3UniqueConstraint,
            String udaSet4UniqueConstraint, String udaSet6UniqueConstraint,
            String udaSet7UniqueConstraint) {

        StringBuilder sql = new StringBuilder();
        sql.append(" UPDATE project SET \n");
        sql.append("     udaset0_unique_constraint = :udaSet0UniqueConstraint, \n");
        sql.append("     udaset1_unique_constraint = :udaSet1UniqueConstraint, \n");
        sql.append("     udaset2_unique_constraint = :udaSet2UniqueConstraint, \n");
        sql.append("     udaset3_unique_constraint = :udaSet3UniqueConstraint, \n");
        sql.append("     udaset4_unique_constraint = :udaSet4UniqueConstraint, \n");
        sql.append("     udaset6_unique_constraint = :udaSet6UniqueConstraint, \n");
        sql.append("     udaset7_unique_constraint = :udaSet7UniqueConstraint \n");
        sql.append(" WHERE company_key = :companyKey AND proj_obj_key = :projObjKey");

        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("projObjKey", projObjKey)
                .addValue("udaSet0UniqueConstraint", udaSet0UniqueConstraint)
                .addValue("udaSet1UniqueConstraint", udaSet1UniqueConstraint)
                .addValue("udaSet2UniqueConstraint", udaSet2UniqueConstraint)
                .addValue("udaSet3UniqueConstraint", udaSet3UniqueConstraint)
                .addValue("udaSet4UniqueConstraint", udaSet4UniqueConstraint)
                .addValue("udaSet6UniqueConstraint", udaSet6UniqueConstraint)
                .addValue("udaSet7UniqueConstraint", udaSet7UniqueConstraint);

        getNamedParameterJdbcTemplate().update(sql.toString(), params);

    }

    /**
     * Sets docversion_enabled_flag to 'Y'. Unlike doc delivery and doc security, this class has no
     * disabling counterpart.
     */
    @Override
    public void enableDocVersion(int companyKey, int projObjKey) {

        StringBuilder sql = new StringBuilder();
        sql.append(" UPDATE project \n");
        sql.append(" SET docversion_enabled_flag = 'Y' \n");
        sql.append(" WHERE proj_obj_key = :projObjKey \n");
        sql.append("     AND company_key = :companyKey");

        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("projObjKey", projObjKey);

        getNamedParameterJdbcTemplate().update(sql.toString(), params);
    }

    /**
     * Sets trigger_enabled_flag to 'Y', also with no disabling counterpart here.
     * updateProjectBase, however, overwrites the same column from its isTriggerEnabledFlag
     * argument.
     */
    @Override
    public void enableTrigger(int companyKey, int projObjKey) {

        StringBuilder sql = new StringBuilder();
        sql.append(" UPDATE project \n");
        sql.append(" SET trigger_enabled_flag = 'Y' \n");
        sql.append(" WHERE proj_obj_key = :projObjKey \n");
        sql.append("     AND company_key = :companyKey");

        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("projObjKey", projObjKey);

        getNamedParameterJdbcTemplate().update(sql.toString(), params);
    }

    /**
     * Overwrites enabled_udaset_constraint, a column that createProjectBase writes but
     * updateProjectBase does not.
     */
    @Override
    public void updateEnabledUdasetConstraint(int companyKey, int projObjKey,
            String enabledUdasetConstraint) {

        StringBuilder sql = new StringBuilder();
        sql.append(" UPDATE project \n");
        sql.append(" SET enabled_udaset_constraint = :enabledUdasetConstraint \n");
        sql.append(" WHERE company_key = :companyKey \n");
        sql.append("     AND proj_obj_key = :projObjKey");

        SqlParameterSource params = new MapSqlParameterSource()
        .addValue("companyKey", companyKey)
        .addValue("projObjKey", projObjKey)
        .addValue("enabledUdasetConstraint", enabledUdasetConstraint);

        getNamedParameterJdbcTemplate().update(sql.toString(), params);
    }

    /**
     * Sets one column, named by the Literal, to NULL for a single project. The Literal's text is
     * placed in the statement as the column name rather than bound, so it must be exactly one
     * project column. Note that projObjKey comes first here and companyKey second, the reverse of
     * most methods.
     */
    @Override
    public void clearUda(int projObjKey, int companyKey, Literal uda) {
        StringBuilder sql = new StringBuilder();
        sql.append(" UPDATE project SET");
        sql.append(" ");
        sql.append(uda.toString());
        sql.append(" = null \n");
        sql.append(" WHERE proj_obj_key = :projObjKey \n");
        sql.append("     AND company_key = :companyKey");

        SqlParameterSource params = new MapSqlParameterSource()
        .addValue("projObjKey", projObjKey)
        .addValue("companyKey", companyKey);

        getNamedParameterJdbcTemplate().update(sql.toString(), params);
    }

    /**
     * Clears one column for every project of the company in a single statement. The Literal
     * supplies the column name as text, so it must name a single project column.
     */
    @Override
    public void clearSdaForAllProjs(int companyKey, Literal sda) {
        StringBuilder sql = new StringBuilder();
        sql.append(" UPDATE project SET");
        sql.append(" ").append(sda.toString());
        sql.append(" = null \n");
        sql.append(" WHERE company_key = :companyKey");

        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey);

        getNamedParameterJdbcTemplate().update(sql.toString(), params);
    }

    /**
     * Attaches a process to a project by writing the process key, process-instance key,
     * state-instance key, status and last_audited_by together, matched by project key alone.
     * last_audited_by is written nowhere else in this class.
     */
    @Override
    public void adoptProcess(int projObjKey, int processKey, int projStatus,
            int processInstanceKey, int stateInstanceKey, int lastAuditedBy){
        StringBuilder sql = new StringBuilder();
        sql.append(" UPDATE project SET \n");
        sql.append("     process_key = :processKey, \n");
        sql.append("     status = :projStatus, \n");
        sql.append("     process_instance_key = :processInstanceKey, \n");
        sql.append("     state_instance_key = :stateInstanceKey, \n");
        sql.append("     last_audited_by = :lastAuditedBy \n");
        sql.append(" WHERE proj_obj_key = :projObjKey");

        SqlParameterSource params = new MapSqlParameterSource()
        .addValue("projObjKey", projObjKey)
        .addValue("processKey", processKey)
        .addValue("projStatus", projStatus)
        .addValue("processInstanceKey", processInstanceKey)
        .addValue("stateInstanceKey", stateInstanceKey)
        .addValue("lastAuditedBy", lastAuditedBy);

        getNamedParameterJdbcTemplate().update(sql.toString(), params);
    }

    /**
     * Writes proj_bia_invisibility by project key alone. Together with
     * updateTaskManipulationLimitations, it covers columns that updateProjectBase leaves alone.
     */
    @Override
    public void updateProjBIAInvisibility(int projObjKey,
            String biaInvisibility) {

        StringBuilder sql = new StringBuilder();
        sql.append(" UPDATE project SET \n");
        sql.append("     proj_bia_invisibility = :biaInvisibility \n");
        sql.append(" WHERE proj_obj_key = :projObjKey");

        SqlParameterSource params = new MapSqlParameterSource()
        .addValue("projObjKey", projObjKey)
        .addValue("biaInvisibility", biaInvisibility);

        getNamedParameterJdbcTemplate().update(sql.toString(), params);
    }

    /**
     * Writes all three task prohibition flags together, so a caller changing one has to pass the
     * current values of the other two.
     */
    @Override
    public void updateTaskManipulationLimitations(int projObjKey,
            String prohibitTaskBatchEdit, String prohibitTaskArchive,
            String prohibitTaskMove) {

        StringBuilder sql = new StringBuilder();
        sql.append(" UPDATE project SET \n");
        sql.append("     prohibit_task_batch_edit = :prohibitTaskBatchEdit, \n");
        sql.append("     prohibit_task_archive = :prohibitTaskArchive, \n");
        sql.append("     prohibit_task_move = :prohibitTaskMove \n");
        sql.append(" WHERE proj_obj_key = :projObjKey");

        SqlParameterSource params = new MapSqlParameterSource()
        .addValue("projObjKey", projObjKey)
        .addValue("prohibitTaskBatchEdit", prohibitTaskBatchEdit)
        .addValue("prohibitTaskArchive", prohibitTaskArchive)
        .addValue("prohibitTaskMove", prohibitTaskMove);

        getNamedParameterJdbcTemplate().update(sql.toString(), params);
    }

    /**
     * Returns proj_name. An unknown key raises EmptyResultDataAccessException, and a NULL name
     * comes back as null.
     */
    @Override
    public String getProjName(int companyKey, int projObjKey) {
        StringBuilder sql = new StringBuilder();
        sql.append(" SELECT proj_name \n");
        sql.append(" FROM project \n");
        sql.append(" WHERE company_key = :companyKey AND proj_obj_key = :projObjKey");
        SqlParameterSource params = new MapSqlParameterSource()
        .addValue("companyKey", companyKey).addValue("projObjKey", projObjKey);
        return getNamedParameterJdbcTemplate().queryForObject(sql.toString(), params, String.class);
    }

    /**
     * Writes cp_marked_by_flag and cp_float_criteria together, scoped by company and key.
     */
    @Override
    public void updateProjCpSetting(int companyKey, int projObjKey, String cpMarkedByFlag, int cpFloatCriteria) {

        StringBuilder sql = new StringBuilder();
        sql.append(" UPDATE project \n");
        sql.append(" SET cp_marked_by_flag = :cpMarkedByFlag, \n");
        sql.append("     cp_float_criteria = :cpFloatCriteria \n");
        sql.append(" WHERE company_key = :companyKey \n");
        sql.append("     AND proj_obj_key = :projObjKey");

        SqlParameterSource params = new MapSqlParameterSource()
        .addValue("companyKey", companyKey)
        .addValue("projObjKey", projObjKey)
        .addValue("cpMarkedByFlag", cpMarkedByFlag)
        .addValue("cpFloatCriteria", cpFloatCriteria);

        getNamedParameterJdbcTemplate().update(sql.toString(), params);
    }

    /**
     * Sets latest_version to the given value without comparing it with the stored one, so a lower
     * number overwrites a higher one.
     */
    @Override
    public void updateProjLatestVersion(int companyKey, int projObjKey,
            int latestVersion) {

        StringBuilder sql = new StringBuilder();
        sql.append(" UPDATE project \n");
        sql.append(" SET latest_version = :latestVersion \n");
        sql.append(" WHERE company_key = :companyKey \n");
        sql.append("     AND proj_obj_key = :projObjKey");

        SqlParameterSource params = new MapSqlParameterSource()
        .addValue("companyKey", companyKey)
        .addValue("projObjKey", projObjKey)
        .addValue("latestVersion", latestVersion);

        getNamedParameterJdbcTemplate().update(sql.toString(), params);
    }

    /**
     * The flag updaters from here through updateApplySystemHolidayFlag match by project key alone,
     * with no company condition, and store the flag string as passed.
     */
    @Override
    public void updateCostManagementEnableFlag(int projObjKey, String flag) {

        StringBuilder sql = new StringBuilder();
        sql.append(" UPDATE project SET cost_mgt_enable_flag = :flag \n");
        sql.append(" WHERE proj_obj_key = :projObjKey");

        SqlParameterSource params = new MapSqlParameterSource()
        .addValue("projObjKey", projObjKey)
        .addValue("flag", flag);

        getNamedParameterJdbcTemplate().update(sql.toString(), params);
    }

    @Override
    public void updateConstructionDailyReportEnabledFlag(int projObjKey,
            String flag) {

        StringBuilder sql = new StringBuilder();
        sql.append(" UPDATE project SET con_daily_report_enabled_flag = :flag \n");
        sql.append(" WHERE proj_obj_key = :projObjKey");

        SqlParameterSource params = new MapSqlParameterSource()
        .addValue("projObjKey", projObjKey)
        .addValue("flag", flag);

        getNamedParameterJdbcTemplate().update(sql.toString(), params);
    }

    @Override
    public void updateQualityIssueEnabledFlag(int projObjKey,
            String flag) {

        StringBuilder sql = new StringBuilder();
        sql.append(" UPDATE project SET quality_issue_enabled_flag = :flag \n");
        sql.append(" WHERE proj_obj_key = :projObjKey");

        SqlParameterSource params = new MapSqlParameterSource()
        .addValue("projObjKey", projObjKey)
        .addValue("flag", flag);

        getNamedParameterJdbcTemplate().update(sql.toString(), params);
    }

    @Override
    public void updateAllowProjInfoEditByManager(int projObjKey, String flag) {

        StringBuilder sql = new StringBuilder();
        sql.append(" UPDATE project SET allow_proj_info_edit_by_manager = :flag \n");
        sql.append(" WHERE proj_obj_key = :projObjKey");

        SqlParameterSource params = new MapSqlParameterSource()
        .addValue("projObjKey", projObjKey)
        .addValue("flag", flag);

        getNamedParameterJdbcTemplate().update(sql.toString(), params);
    }

    @Override
    public void updateProjPhotoEnabledFlag(int projObjKey, String flag) {

        StringBuilder sql = new StringBuilder();
        sql.append(" UPDATE project SET is_proj_photo_enabled_flag = :flag \n");
        sql.append(" WHERE proj_obj_key = :projObjKey");

        SqlParameterSource params = new MapSqlParameterSource()
        .addValue("projObjKey", projObjKey)
        .addValue("flag", flag);

        getNamedParameterJdbcTemplate().update(sql.toString(), params);
    }

    /**
     * apply_system_holiday_flag is written here and read back by getApplySystemHolidayFlag. None
     * of the ProjectBase loaders in this class select it.
     */
    @Override
    public void updateApplySystemHolidayFlag(int projObjKey, String flag) {

        StringBuilder sql = new StringBuilder();
        sql.append(" UPDATE project SET apply_system_holiday_flag = :flag \n");
        sql.append(" WHERE proj_obj_key = :projObjKey");

        SqlParameterSource params = new MapSqlParameterSource()
        .addValue("projObjKey", projObjKey)
        .addValue("flag", flag);

        getNamedParameterJdbcTemplate().update(sql.toString(), params);
    }

    /**
     * Returns the project's is_doc_holder_flag through a mapper instance built for String.class by
     * this code base's own BeanPropertyRowMapper, unlike getProjName, which asks the template for
     * String.class directly. queryForObject still raises EmptyResultDataAccessException for an
     * unknown key.
     */
    @Override
    public String getProjIsDocHolderFlag(int companyKey, int projObjKey) {
        StringBuilder sql = new StringBuilder();
        sql.append(" SELECT is_doc_holder_flag \n");
        sql.append(" FROM project \n");
        sql.append(" WHERE company_key = :companyKey AND proj_obj_key = :projObjKey");

        SqlParameterSource params = new MapSqlParameterSource()
        .addValue("companyKey", companyKey).addValue("projObjKey", projObjKey);

        return getNamedParameterJdbcTemplate().queryForObject(
                sql.toString(),
                params,
                BeanPropertyRowMapper.newInstance(String.class)
        );
    }

    /**
     * Returns the labels, enabled uda sets, unique constraints and key indexes of one project.
     * Because query is used rather than queryForObject, an unknown key gives an empty list instead
     * of an exception. task_label, task_key_index and the udaset0 and udaset1 constraints are not
     * selected.
     */
    @Override
    public List<ProjDiInfo> getProjDiInfo(int companyKey, int projObjKey){
        StringBuilder _sql = new StringBuilder();
        _sql.append("SELECT p.company_key,\t  \n");
        _sql.append("    p.proj_obj_key\t\t, \n");
        _sql.append("    p.second_task_label, \n");
        _sql.append("    p.third_task_label,  \n");
        _sql.append("    p.fourth_task_label, \n");
        _sql.append("    p.fifth_task_label,  \n");
        _sql.append("    p.sixth_task_label,  \n");
        _sql.append("    p.enabled_uda_sets,  \n");
        _sql.append("    p.udaset2_unique_constraint,   \n");
        _sql.append("    p.udaset3_unique_constraint,   \n");
        _sql.append("    p.udaset4_unique_constraint,   \n");
        _sql.append("    p.udaset6_unique_constraint,   \n");
        _sql.append("    p.udaset7_unique_constraint,    \n");
        _sql.append("    p.second_task_key_index,    \n");
        _sql.append("    p.third_task_key_index,     \n");
        _sql.append("    p.fourth_task_key_index,    \n");
        _sql.append("    p.fifth_task_key_index,     \n");
        _sql.append("    p.sixth_task_key_index      \n");
        _sql.append("FROM project p \t\t  \n");
        _sql.append("WHERE p.company_key = :companyKey AND p.proj_obj_key = :projObjKey");
        return getNamedParameterJdbcTemplate().query(
                _sql.toString(),
                new MapSqlParameterSource("companyKey", companyKey).addValue("projObjKey", projObjKey),
                BeanPropertyRowMapper.newInstance(ProjDiInfo.class)
        );
    }

    /**
     * Reads one value from a project. With no extraCondition it returns udaset2_unique_constraint.
     * Otherwise the Literal's text replaces the whole select list, so it must produce exactly one
     * column, for example p.udaset3_unique_constraint. queryForObject with String.class fails when
     * more than one column comes back, and raises EmptyResultDataAccessException for an unknown
     * project.
     */
    @Override
    public String getUniqueConstraint(int companyKey, int projObjKey, Literal extraCondition){
        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT ");

        if(extraCondition != null){
            _sql.append(" ").append(extraCondition.toString()).append("\n");
        }else{
            _sql.append("p.udaset2_unique_constraint ").append("\n");
        }

        _sql.append(" FROM project p").append("\n");
        _sql.append(" WHERE p.company_key = :companyKey ").append("\n");
        _sql.append(" AND   p.proj_obj_key = :projObjKey ");

        SqlParameterSource params = new MapSqlParameterSource()
        .addValue("companyKey", companyKey)
        .addValue("projObjKey", projObjKey);

        return getNamedParameterJdbcTemplate().queryForObject(
                _sql.toString(),
                params,
                String.class
        );
    }

    /**
     * Same pattern as getUniqueConstraint, defaulting to second_task_key_index. The value is
     * returned as a String even though key indexes are written from int parameters elsewhere, so
     * the template converts the value to text.
     */
    @Override
    public String getDefaultIndex(int companyKey, int projObjKey, Literal extraCondition) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT ");

        if(extraCondition != null){
            _sql.append(" ").append(extraCondition.toString()).append("\n");
        }else{
            _sql.append("p.second_task_key_index ").append("\n");
        }

        _sql.append(" FROM project p").append("\n");
        _sql.append(" WHERE p.company_key = :companyKey ").append("\n");
        _sql.append(" AND   p.proj_obj_key = :projObjKey ");

        SqlParameterSource params = new MapSqlParameterSource()
        .addValue("companyKey", companyKey)
        .addValue("projObjKey", projObjKey);

        return getNamedParameterJdbcTemplate().queryForObject(
                _sql.toString(),
                params,
                String.class
        );
    }

    /**
     * Reads apply_system_holiday_flag by project key alone. A NULL column comes back as null, and
     * an unknown key raises EmptyResultDataAccessException.
     */
    @Override
    public String getApplySystemHolidayFlag(int projObjKey) {
        StringBuilder sql = new StringBuilder();
        sql.append(" SELECT apply_system_holiday_flag \n");
        sql.append(" FROM project \n");
        sql.append(" WHERE proj_obj_key = :projObjKey");

        SqlParameterSource params = new MapSqlParameterSource().addValue("projObjKey", projObjKey);

        return getNamedParameterJdbcTemplate().queryForObject(
                sql.toString(),
                params,
                String.class
        );
    }

    /**
     * Returns is_dr_contract_frozen as the stored string rather than a boolean. The same rules for
     * NULL values and missing rows apply.
     */
    @Override
    public String isDrContractFrozen(int projObjKey) {
        StringBuilder sql = new StringBuilder();
        sql.append(" SELECT is_dr_contract_frozen \n");
        sql.append(" FROM project \n");
        sql.append(" WHERE proj_obj_key = :projObjKey");

        SqlParameterSource params = new MapSqlParameterSource().addValue("projObjKey", projObjKey);

        return getNamedParameterJdbcTemplate().queryForObject(
                sql.toString(),
                params,
                String.class
        );

    }

    /**
     * Counts the proj_member rows of the task's project that name the user, name the user's org,
     * or are the -99999 or -88888 'G' row matching the user's org_type. Group membership through
     * group_member is not checked, unlike loadProjectsOfUserCanView. The result is a count rather
     * than 0 or 1: a user listed both directly and through their org gives 2.
     */
    @Override
    public int checkUserIdBelongToProj(int userKey,int taskObjKey) {
        StringBuilder sql = new StringBuilder();

        sql.append(" SELECT COUNT(m.proj_obj_key) FROM proj_member m \n");
        // The inner join with task finds the project from the task key. An unknown task key gives
        // 0.
        sql.append(" JOIN task t ON t.proj_obj_key=m.proj_obj_key \n");
        // 成員可為使用者、組織或群組（-99999 / -88888 依使用者的 org_type 區分）
        sql.append(" LEFT JOIN tm_user u ON u.company_key=m.company_key AND u.user_key = :userKey AND ( \n");
        sql.append("     ( u.user_key=m.user_key AND m.member_type='").append("U").append("' ) \n");
        sql.append("     OR ( u.org_obj_key=m.user_key AND m.member_type='").append("O").append("' ) \n");
        sql.append("     OR ( u.org_type=").append(0).append(" AND m.user_key=").append(-99999).append(" AND m.member_type='").append("G").append("' ) \n");
        sql.append("     OR ( u.org_type!=").append(0).append(" AND m.user_key=").append(-88888).append(" AND m.member_type='").append("G").append("' ) \n");
        sql.append(" ) \n");
        // u.user_key IS NOT NULL keeps only the member rows the LEFT JOIN matched, so the join
        // acts as a filter. Company scoping comes only from the join condition between u and m.
        sql.append(" WHERE t.task_obj_key = :taskObjKey AND u.user_key IS NOT NULL \n");

        SqlParameterSource params = new MapSqlParameterSource()
        .addValue("userKey", userKey)
        .addValue("taskObjKey", taskObjKey);

        // COUNT always returns one row, so this never raises for missing data, and the boxed
        // Integer is never null.
        return getNamedParameterJdbcTemplate().queryForObject(
                sql.toString(),
                params,
                Integer.class
        );
    }

    /**
     * Returns, for each requested project of the company, a map holding its key and six task
     * labels under lower-cased column names. An empty set returns an empty list without a query. A
     * null set throws NullPointerException at the size check.
     */
    @Override
    public List<Map<String, Object>> getProjTaskLabelsByProjObjKeys(int companyKey,
            Set<Integer> projObjKeys) {
        if (projObjKeys.size() == 0) {
            return new ArrayList<>();
        }

        StringBuilder sql = new StringBuilder();
        sql.append("SELECT p.proj_obj_key,\n");
        sql.append("    p.task_label, p.second_task_label, p.third_task_label, p.fourth_task_label, \n");
        sql.append("    p.fifth_task_label, p.sixth_task_label \n");
        sql.append("    FROM project p \n");
        sql.append("   \tWHERE p.company_key = :companyKey AND \n");
        // The keys are written into the SQL text as numbers joined by commas rather than bound.
        // For {7, 12} the clause reads IN (7,12) or IN (12,7), depending on set order. A null
        // element throws NullPointerException inside Object::toString.
        sql.append("   \t\tp.proj_obj_key IN (")
            .append(projObjKeys.stream().map(Object::toString).collect(Collectors.joining(",")))
            .append(")");

        SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey);

        // Each row map is copied into a LinkedHashMap with lower-cased keys, keeping column order,
        // so callers find proj_obj_key and task_label whatever case the driver reports. The
        // Map::putAll combiner is used only when a stream runs in parallel, and this one does not.
        return getNamedParameterJdbcTemplate().queryForList(sql.toString(), params).stream()
                .<Map<String, Object>>map(item -> item.keySet().stream()
                    .collect(() -> new LinkedHashMap<String, Object>(),
                            (m, k) -> m.put(k.toLowerCase(), item.get(k)), Map::putAll))
                .collect(Collectors.toList());
    }

    /**
     * 載入客製化專案角色名稱記錄
     *
     * @param companyKey 公司Key
     * @return CustomizedI18n 客製化專案角色名稱記錄
     */
    @Override
    public CustomizedI18n loadProjectRoleName(int companyKey) {
        StringBuilder sql = new StringBuilder();
        sql.append(" SELECT company_key, \n");
        sql.append("        zh_tw, \n");
        sql.append("        zh_cn, \n");
        sql.append("        en_us \n");
        sql.append(" FROM customized_i18n \n");
        sql.append(" WHERE company_key = :companyKey");

        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey);

        // queryForObject needs exactly one customized_i18n row for the company. With none it
        // raises EmptyResultDataAccessException, so a company without customised names surfaces as
        // an exception, not null.
        return getNamedParameterJdbcTemplate().queryForObject(sql.toString(), params,
                BeanPropertyRowMapper.newInstance(CustomizedI18n.class));
    }

    /**
     * 更新客製化專案角色名稱記錄
     *
     * @param customizedI18n 客製化專案角色名稱記錄
     */
    @Override
    public void updateProjectRoleName(CustomizedI18n customizedI18n) {
        //直接把原來的刪除再重新插入一筆，不做update
        deleteProjectRoleName(customizedI18n.getCompanyKey());
        // The insert runs after the delete above, so it cannot collide with the old record. The
        // cache refresh runs after both, so it only sees a record that was written. If the insert
        // throws, the refresh is skipped, and whether the delete is undone depends on the
        // transaction the caller runs in.
        createProjectRoleName(customizedI18n);
        //refresh
        CtuResourceBundle.refreshCustomizedI18nCache(customizedI18n);
    }

    /**
     * 新增客製化專案角色名稱記錄
     *
     * @param customizedI18n 客製化專案角色名稱記錄
     */
    @Override
    public void createProjectRoleName(CustomizedI18n customizedI18n) {
        // Inserts the record with the three locale columns bound from the getters. The placeholder
        // names twColumn, cnColumn and usColumn differ from the column names, and they are matched
        // to them by position in the VALUES list.
        StringBuilder sql = new StringBuilder();

        sql.append(" INSERT INTO customized_i18n \n");
        sql.append("     (company_key, zh_tw, zh_cn, en_us) \n");
        sql.append("     VALUES (:companyKey, :twColumn, :cnColumn, :usColumn)");

        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", customizedI18n.getCompanyKey())
                .addValue("twColumn", customizedI18n.getZh_tw())
                .addValue("cnColumn", customizedI18n.getZh_cn())
                .addValue("usColumn", customizedI18n.getEn_us());

        getNamedParameterJdbcTemplate().update(sql.toString(), params);
    }


    /**
     * Deletes every customized_i18n row of the company, leaving none until createProjectRoleName
     * runs.
     */
    @Override
    public void deleteProjectRoleName(int companyKey) 
    {
        StringBuilder sql = new StringBuilder();
        
        sql.append(" DELETE FROM customized_i18n \n");
        sql.append(" WHERE company_key = :companyKey");

        SqlParameterSource params = 
            new MapSqlParameterSource().addValue("companyKey", companyKey);
        getNamedParameterJdbcTemplate().update(sql.toString(), params);        
    }
    
    
    /**
     * Computes how many of the company's projects are not in a finished or rejected state. It
     * counts all projects except any named cross_proj_doc_holder, then subtracts the projects
     * whose state instance is finished or rejected. With 10 projects, one of them the holder, and
     * 3 finished or rejected, the result is 9 - 3 = 6.
     */
    @Override
    public int getActiveProjectCountsByCompanyKey(int companyKey) {
        StringBuilder sql = new StringBuilder();
        
        sql.append("SELECT \n");
        sql.append("( \n");
        sql.append("    SELECT COUNT(*) \n");
        sql.append("    FROM project \n");
        sql.append("    WHERE company_key = :companyKey \n");
        // The exclusion is by proj_name, not by is_doc_holder_flag, and disabled projects are
        // counted in both halves.
        sql.append("    AND proj_name != 'cross_proj_doc_holder' \n");
        sql.append(") - \n");
        sql.append("( \n");
        sql.append("    SELECT COUNT(*) \n");
        sql.append("    FROM project p1 \n");
        sql.append("    LEFT JOIN state_instance si \n");
        sql.append("    ON p1.state_instance_key = si.state_instance_key \n");
        // The state instance must match on its own key, the process instance and the company
        // together. Projects with a NULL or zero process_instance_key are never subtracted, and
        // the si tests in WHERE also drop projects with no matching state instance.
        sql.append("    AND p1.process_instance_key = si.process_instance_key \n");
        sql.append("    AND p1.company_key = si.company_key \n");
        sql.append("    WHERE p1.process_instance_key IS NOT null \n");
        sql.append("    AND p1.process_instance_key != 0 \n");
        sql.append("    AND (si.is_rejected_state_flag = 'Y' OR si.is_finished_state_flag = 'Y') \n");
        sql.append("    AND p1.company_key = :companyKey \n");
        sql.append(") AS diff \n");
        
        
        SqlParameterSource params = 
            new MapSqlParameterSource().addValue("companyKey", companyKey);
        
        // The difference of two COUNTs is never NULL, so unboxing the Integer into the int return
        // value cannot fail.
        return getNamedParameterJdbcTemplate().queryForObject(sql.toString(), params, 
                                                              Integer.class);
        
        
    }


    /**
     * Returns the stored external_links text wrapped in an Optional, which is empty when the
     * column is NULL. An unknown project still raises EmptyResultDataAccessException from
     * queryForObject rather than giving an empty Optional.
     */
    @Override
    public Optional<String> getProjExternalLinks(int companyKey, int projObjKey)
    {
        StringBuilder sql = new StringBuilder();
        
        sql.append("SELECT external_links");
        sql.append("  FROM project");
        sql.append("  WHERE proj_obj_key = :projObjKey AND");
        sql.append("        company_key = :companyKey");
        
        SqlParameterSource params =
            new MapSqlParameterSource()
            .addValue("projObjKey", projObjKey)
            .addValue("companyKey", companyKey);
        
        return Optional.ofNullable(
                                        getNamedParameterJdbcTemplate()
                                            .queryForObject(sql.toString(), params, 
                                                            String.class));
    }


    /**
     * Overwrites external_links with the given text. Passing null clears it, and
     * getProjExternalLinks then reports an empty Optional.
     */
    @Override
    public void updateProjExternalLinks(int companyKey, int projObjKey,
                                        String externalLinks)
    {
        StringBuilder sql = new StringBuilder();
        
        sql.append("UPDATE project");
        sql.append("  SET external_links = :externalLinks");
        sql.append("  WHERE proj_obj_key = :projObjKey AND");
        sql.append("        company_key = :companyKey");
        
        SqlParameterSource params =
            new MapSqlParameterSource()
            .addValue("externalLinks", externalLinks)
            .addValue("projObjKey", projObjKey)
            .addValue("companyKey", companyKey);
        
        getNamedParameterJdbcTemplate().update(sql.toString(), params);
    }

    /**
     * Lists the keys of the company's projects whose mars_enabled_flag is 'Y', as enableMars sets
     * it. Disabled and archived projects are not excluded.
     */
    @Override
    public List<Integer> loadProjMarsEnabledKeys(int companyKey)
    {
        StringBuilder sql = new StringBuilder(); 
        
        sql.append(" SELECT proj_obj_key \n");
        sql.append(" FROM project \n");
        sql.append(" WHERE company_key = :companyKey \n");
        sql.append(" AND mars_enabled_flag = 'Y' ");
        
        SqlParameterSource params = 
            new MapSqlParameterSource().addValue("companyKey", companyKey);
        
        // Objects.requireNonNull throws NullPointerException before the query if DaoBase has no
        // template set.
        return Objects.requireNonNull(getNamedParameterJdbcTemplate()).
               queryForList(sql.toString(), params, Integer.class);
    }

    @Override
    public void updateProjNeedsToLoadCustomizedRpt(int companyKey, int projObjKey, boolean enable)
    {
        StringBuilder sql = new StringBuilder();

        sql.append("UPDATE project");
        // The 'Y' or 'N' literal is chosen in Java from the boolean and written into the
        // statement. Only the two keys are bound.
        sql.append("   SET load_customized_rpt_flag = " + ((enable) ? "'Y'" : "'N'"));
        sql.append(" WHERE proj_obj_key = :projObjKey ");
        sql.append("   AND company_key = :companyKey");
        
        SqlParameterSource params =
                new MapSqlParameterSource()
                .addValue("projObjKey", projObjKey)
                .addValue("companyKey", companyKey);
            
        Objects.requireNonNull(getNamedParameterJdbcTemplate()).
                update(sql.toString(), params);
    }

    /**
     * Saves a user's default menu for a project in one statement: ON CONFLICT on (proj_obj_key,
     * user_key) turns a second save into an update of menu_id. This PostgreSQL upsert needs a
     * unique constraint or index on exactly those two columns. :menuId appears twice, and both
     * occurrences take the single bound value.
     */
    @Override
    public void insertOrUpdateProjectMenuAction(int projObjKey, int userKey, String menuId) throws ServerException 
    {
        StringBuilder sql = new StringBuilder();

        sql.append("INSERT INTO proj_default_page \n");
        sql.append(" (proj_obj_key, user_key, menu_id) \n");
        sql.append("VALUES (:projObjKey, :userKey, :menuId) \n");
        sql.append("ON CONFLICT (proj_obj_key, user_key) DO UPDATE \n");
        sql.append("SET menu_id = :menuId");
        
        SqlParameterSource params =
                new MapSqlParameterSource()
                    .addValue("projObjKey", projObjKey)
                    .addValue("userKey", userKey)
                    .addValue("menuId", menuId);
        
        getNamedParameterJdbcTemplate().update(sql.toString(), params);
    }

    /**
     * Removes the user's default menu for the project. loadDefaultMenuId returns null for that
     * pair afterwards.
     */
    @Override
    public void deleteProjectMenuAction(int projObjKey, int userKey) throws ServerException 
    {
        StringBuilder sql = new StringBuilder();
        
        sql.append("DELETE FROM proj_default_page \n");
        sql.append(" WHERE proj_obj_key = :projObjKey ");
        sql.append("   AND user_key = :userKey");
        
        SqlParameterSource params =
                new MapSqlParameterSource()
                    .addValue("projObjKey", projObjKey)
                    .addValue("userKey", userKey);
        
        getNamedParameterJdbcTemplate().update(sql.toString(), params);
    }


    /**
     * Returns the saved menu_id, or null both when no row exists and when any other failure
     * occurs, because every Exception is caught. A database error therefore looks the same to the
     * caller as having no saved page.
     */
    @Override
    public String loadDefaultMenuId(int projObjKey, int userKey) throws ServerException
    {
        StringBuilder sql = new StringBuilder();
        
        sql.append("SELECT menu_id \n");
        sql.append("FROM proj_default_page \n");
        sql.append("WHERE proj_obj_key = :projObjKey \n");
        sql.append(" AND user_key = :userKey");
        
        SqlParameterSource params =
                new MapSqlParameterSource()
                    .addValue("projObjKey", projObjKey)
                    .addValue("userKey", userKey);
        try 
        {
            return getNamedParameterJdbcTemplate().queryForObject(sql.toString(), params, String.class);            
        } 
        catch (Exception e) 
        {
            return null;
        }
    }

    /**
     * Updates any subset of the sda columns at once, with column numbers as map keys. {3:"x",
     * 12:"y"} produces SET  sda3 = :sda3 , sda12 = :sda12 and binds sda3 and sda12. The map must
     * hold at least one entry, or nothing stands between SET and WHERE. Keys are formatted into
     * column names, so only numbers that name an existing sdaN column work.
     */
    @Override
    public void updateSda(int companyKey, int projObjKey, Map<Integer, String> sdaRefNoToValue)
    {
        MapSqlParameterSource params = new MapSqlParameterSource();

        StringBuilder sql = new StringBuilder();
        
        sql.append("UPDATE project SET ");
        sql.append(sdaRefNoToValue.entrySet().stream()
                   .map
                   (
                       x -> 
                       {
                           int refNo = x.getKey();        
                           // The lambda adds each value to params as a side effect while the
                           // stream is collected. Collection finishes before the update runs, and
                           // params is effectively final, so the lambda may capture it.
                           params.addValue("sda" + refNo, x.getValue());
                           
                           return String.format(" sda%d = :sda%d ", refNo, refNo);
                       }
                   ).collect(Collectors.joining(",")));
        // Each assignment ends with a space, which keeps WHERE apart from the last placeholder.
        sql.append("WHERE proj_obj_key = :projObjKey AND company_key = :companyKey");
        
        params.addValue("projObjKey", projObjKey)
              .addValue( "companyKey", companyKey);
                
        // Objects.requireNonNull throws NullPointerException before the update if DaoBase has no
        // template set.
        Objects.requireNonNull(getNamedParameterJdbcTemplate()).
                update(sql.toString(), params);
        
    }


    /**
     * Returns con_daily_report_enabled_flag, falling back to "N" when the query throws for any
     * reason, including an unknown project. A NULL column does not throw, so it comes back as null
     * rather than "N".
     */
    @Override
    public String getConstructionDailyReportEnabledFlag(int companyKey, int projObjKey)
    {
        StringBuilder sql = new StringBuilder();

        sql.append(" SELECT con_daily_report_enabled_flag \n");
        sql.append(" FROM project \n");
        sql.append(" WHERE proj_obj_key = :projObjKey AND company_key = :companyKey");

        SqlParameterSource params =
            new MapSqlParameterSource()
                .addValue("projObjKey", projObjKey)
                .addValue("companyKey", companyKey);

        try {
            return getNamedParameterJdbcTemplate().queryForObject(sql.toString(), params, String.class);
        } catch (Exception e) {
            return "N"; // Default value if an exception occurs
        }
    }
}
