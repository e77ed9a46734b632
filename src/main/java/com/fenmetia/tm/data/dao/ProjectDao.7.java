package com.fenmetia.tm.data.dao;
import com.fenmetia.framework.common.DaoBase;
import com.fenmetia.framework.common.Literal;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.ProjectBaseBrief;
import com.fenmetia.tm.data.dao.mapper.ProjectBaseBriefMapper;
import com.fenmetia.tm.data.dao.mapper.ProjectBaseMapper;
import java.util.List;

import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.stereotype.Repository;

/**
 * Repository of project queries run through the named-parameter JDBC template from DaoBase. Each
 * query is scoped to one company and returns only enabled projects whose is_doc_holder_flag is
 * 'N'.
 */
@Repository
public class ProjectDao extends DaoBase implements ProjectDaoIF {

	/**
	 * Lists brief project rows for a company, with the owner's user name and the status display
	 * text. where is an optional extra filter; when it is null, only the fixed conditions apply.
	 */
	@Override
	public List<ProjectBaseBrief> findProjectBaseBriefs(int companyKey, Literal where) {
		StringBuilder sql = new StringBuilder();
		// Each fragment starts with a space and ends with a newline so that adjacent pieces never
		// run together. The newlines are only whitespace to SQL.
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
		// This is a LEFT JOIN, so a project with no matching state instance is still returned,
		// with both state flags null.
		sql.append(" LEFT JOIN state_instance psi ON ( ").append("\n");
		sql.append("     psi.state_instance_key = p.state_instance_key) ").append("\n");
		// The status is looked up within the project's own company. A status with no definition
		// leaves display null instead of dropping the row.
		sql.append(" LEFT JOIN state_def s ON (").append("\n");
		sql.append("     s.company_key = p.company_key AND ").append("\n");
		sql.append("     s.state_key = p.status ) ").append("\n");
		// tm_user comes in through the comma join, and its condition is in WHERE. It therefore
		// acts as an inner join: a project whose owner key has no tm_user row is left out.
		sql.append("     ,tm_user u ").append("\n");
		sql.append(" WHERE p.company_key = :companyKey ").append("\n");
		sql.append("     AND p.is_enabled_flag = 'Y' ").append("\n");
		sql.append("     AND p.is_doc_holder_flag = 'N' ").append("\n");
		// This links the comma-joined tm_user to the project owner. Without it, every project
		// would be repeated once per user.
		sql.append("     ANd u.user_key = p.proj_owner_key ").append("\n");
		// The where text is added after the fixed conditions and before ORDER BY. It must
		// therefore be a fragment that carries on the WHERE clause, for example one starting with
		// AND. It is added as written, not bound as a parameter.
		if(where!=null) {
			sql.append(" ").append(where.toString()).append("\n");
		}
		// proj_obj_key breaks ties between projects with the same name, so the order stays the
		// same from one call to the next.
		sql.append(" ORDER BY p.proj_name, p.proj_obj_key");
		
		// Only companyKey is bound. Any filter values must already be inside the where text.
		SqlParameterSource params = new MapSqlParameterSource().addValue("companyKey", companyKey);
		// If no project matches, the result is an empty list.
		return this.getNamedParameterJdbcTemplate().query(sql.toString(), params, new ProjectBaseBriefMapper());
	}

	/**
	 * Loads the full project rows for every project in which the given group is recorded as a
	 * member. The rows are read from project_view.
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
		// cpi.warning and cpi.reminding come from the LEFT JOIN on cpi_params below. They are null
		// when the project has no cpi_params row.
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
		// Here too a missing state instance leaves the finished and rejected flags null instead of
		// dropping the project.
		sql.append(" LEFT JOIN state_instance psi ON ( ").append("\n");
		sql.append("     psi.state_instance_key = p.state_instance_key) ").append("\n");
		// cpi_params is matched on both company and project. A project therefore picks up at most
		// the rows stored under its own company.
		sql.append(" LEFT JOIN cpi_params cpi ").append("\n");
		sql.append("     ON (cpi.company_key=p.company_key AND ").append("\n");
		sql.append("     cpi.proj_obj_key=p.proj_obj_key) ").append("\n");
		sql.append(" WHERE p.company_key = :companyKey ").append("\n");
		sql.append("     AND p.is_enabled_flag = 'Y' ").append("\n");
		sql.append("     AND p.is_doc_holder_flag = 'N' ").append("\n");
		// This subquery limits the result to projects in which the group appears in proj_member.
		sql.append("     AND p.proj_obj_key IN ( ").append("\n");
		sql.append("         SELECT m.proj_obj_key FROM proj_member m ").append("\n");
		// member type "G" marks a group membership
		sql.append("         WHERE m.company_key = :companyKey AND m.user_key = :groupKey AND m.member_type='").append("G").append("' ").append("\n");
		sql.append("     ) ").append("\n");
		// proj_obj_key breaks ties between projects with the same name.
		sql.append(" ORDER BY p.proj_name, p.proj_obj_key");
		
		// The named parameter :companyKey appears both in the outer query and in the subquery.
		// Binding it once here fills both places.
		SqlParameterSource params = new MapSqlParameterSource()
				.addValue("companyKey", companyKey)
				.addValue("groupKey", groupKey);
		// If the group is a member of no enabled project, the result is an empty list.
		return this.getNamedParameterJdbcTemplate().query(sql.toString(), 
				params, new ProjectBaseMapper());
	}
}
