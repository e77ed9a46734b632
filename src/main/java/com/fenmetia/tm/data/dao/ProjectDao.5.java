package com.fenmetia.tm.data.dao;

import com.fenmetia.framework.common.DaoBase;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.dao.mapper.ProjectBaseMapper;
import java.util.List;

import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.stereotype.Repository;

/**
 * Read-only queries over project_view, each mapped to ProjectBase by ProjectBaseMapper. Both
 * queries select the same column list in the same order. Any column change must be made in both
 * queries and match what the mapper reads.
 */
@Repository
public class ProjectDao extends DaoBase implements ProjectDaoIF
{
	/**
	 * Returns the enabled, non-doc-holder projects of the company where the user holds role 'i' or
	 * 'm'. The role can be held directly, through the user's org, through one of the fixed G rows,
	 * or through a group the user belongs to. If nothing matches, the list is empty.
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
		// p.warning and cpi.warning, and likewise the two reminding columns, share one column
		// label. A read by label returns the first of each pair, so the mapper can only tell them
		// apart by position. Keep this column order as it is.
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
		// Because this is a LEFT JOIN, projects without a state instance are kept, and the two psi
		// flags come back null for them.
		sql.append(" LEFT JOIN state_instance psi ON ( \n");
		sql.append("     psi.state_instance_key = p.state_instance_key) \n");
		// Because this is a LEFT JOIN, a project with no cpi_params row still appears, with null
		// cpi columns. A project with more than one matching row would appear once per row.
		sql.append(" LEFT JOIN cpi_params cpi \n");
		sql.append("     ON (cpi.company_key=p.company_key AND \n");
		sql.append("     cpi.proj_obj_key=p.proj_obj_key) \n");
		// Both loaders share the company, enabled and doc-holder filters. A change here should be
		// made in both queries.
		sql.append(" WHERE p.company_key = :companyKey \n");
		sql.append("     AND p.is_enabled_flag = 'Y' \n");
		sql.append("     AND p.is_doc_holder_flag = 'N' \n");
		// The IN form returns each project once, even if the user reaches it through several
		// memberships or groups. Turning this into a plain join would repeat projects.
		sql.append("     AND p.proj_obj_key IN ( \n");
		sql.append("         SELECT m.proj_obj_key FROM proj_member m \n");
		// The ON clause matches the tm_user row only for the requested user, and only when one of
		// the membership forms below fits; otherwise u comes back null. The WHERE test on
		// u.user_key relies on exactly this, so the :userKey condition must stay in the ON clause.
		sql.append("         LEFT JOIN tm_user u ON u.company_key=m.company_key AND u.user_key = :userKey AND ( \n");
		sql.append("             ( u.user_key=m.user_key AND m.member_type='").append("U").append("' ) \n");
		sql.append("             OR ( u.org_obj_key=m.user_key AND m.member_type='").append("O").append("' ) \n");
		// The G rows with these two fixed user_key values are matched on the user's org_type: one
		// value when org_type is 0, the other for any other org_type. A null org_type fails both
		// tests under SQL null logic, so such a user never matches these rows.
		sql.append("             OR ( u.org_type=").append(0).append(" AND m.user_key=").append(-99999).append(" AND m.member_type='").append("G").append("' ) \n");
		// Keep this test the exact complement of the one above, so each user with a non-null
		// org_type matches exactly one of the two fixed G rows.
		sql.append("             OR ( u.org_type!=").append(0).append(" AND m.user_key=").append(-88888).append(" AND m.member_type='").append("G").append("' ) \n");
		sql.append("         ) \n");
		// A G membership can also be reached through group_member, when the user belongs to the
		// group named in m.user_key. This join is independent of the tm_user join, so either one
		// alone is enough.
		sql.append("         LEFT JOIN group_member g ON g.user_key = :userKey AND g.group_key=m.user_key AND m.member_type='").append("G").append("' \n");
		// Only memberships with role 'i' or 'm' in the same company qualify. These literals, and
		// the others appended above, are built into the SQL text and are not bound parameters.
		sql.append("         WHERE m.company_key = :companyKey AND m.member_proj_roles IN ('").append("i").append("','").append("m").append("') AND ( \n");
		// A membership row counts when at least one of the two joins found a match. When both are
		// null, the row is dropped.
		sql.append("             u.user_key IS NOT NULL OR g.group_key IS NOT NULL \n");
		sql.append("         ) \n");
		sql.append("     ) \n");
		// Ordering by name alone would leave projects with the same name in no fixed order. Adding
		// the key makes the order repeatable.
		sql.append(" ORDER BY p.proj_name, p.proj_obj_key");
		
		// The names must match the :companyKey and :userKey placeholders. :userKey appears in two
		// joins and :companyKey in two WHERE clauses, and each is bound once here.
		SqlParameterSource params = new MapSqlParameterSource()
			.addValue("companyKey", companyKey)
			.addValue("userKey", userKey);
		
		// The same mapper is used for both loaders, so rows from either query produce the same
		// shape of ProjectBase.
		return this.getNamedParameterJdbcTemplate().query(
			sql.toString(), params, new ProjectBaseMapper());
	}
	
	/**
	 * Returns the enabled, non-doc-holder projects of the company whose owner key equals
	 * ownerUserKey. Membership and roles are not checked here. If nothing matches, the list is
	 * empty.
	 */
	@Override
	public List<ProjectBase> loadProjectsOwnedByUser(
		int companyKey, int ownerUserKey)
	{
		// This column list must stay identical to the one in loadProjectsOfUserCanManage, because
		// both results go through the same mapper.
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
		// This is the only filter that differs from the member-based query. Ownership alone
		// qualifies a project here.
		sql.append("     AND p.proj_owner_key = :ownerUserKey \n");
		sql.append(" ORDER BY p.proj_name, p.proj_obj_key");
		
		// The names must match the :companyKey and :ownerUserKey placeholders in the query above.
		SqlParameterSource params = new MapSqlParameterSource()
			.addValue("companyKey", companyKey)
			.addValue("ownerUserKey", ownerUserKey);
		
		return this.getNamedParameterJdbcTemplate().query(
			sql.toString(), params, new ProjectBaseMapper());
	}
}
