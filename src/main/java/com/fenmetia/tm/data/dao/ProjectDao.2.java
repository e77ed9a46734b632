package com.fenmetia.tm.data.dao;

import com.fenmetia.framework.common.DaoBase;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.ProjectBaseBrief;
import com.fenmetia.tm.data.ProjectBaseInfo;
import com.fenmetia.tm.data.dao.mapper.ProjectBaseBriefMapper;
import com.fenmetia.tm.data.dao.mapper.ProjectBaseInfoMapper;
import com.fenmetia.tm.data.dao.mapper.ProjectBaseMapper;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.stereotype.Repository;

/*
 * Data access methods that load project base records, briefs, and sets of project keys
 * through named-parameter JDBC queries.
 */
@Repository
public class ProjectDao extends DaoBase implements ProjectDaoIF {

	/**
	 * Loads one project's brief. Keep the column list and order in step with loadProjectBaseBriefs
	 * and loadAgileProjectBaseBriefs, because all three feed ProjectBaseBriefMapper.
	 */
	@Override
	public ProjectBaseBrief loadProjectBaseBrief(int companyKey, int projObjKey)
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
		// Here the display text comes from the project's state instance. The list loaders take it
		// from state_def by p.status, so the two paths can return different text for the same
		// project.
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
		// The comma join, together with the user_key condition in WHERE, acts as an inner join. A
		// project whose owner key has no tm_user row is not returned.
		sql.append("     ,tm_user u \n");
		sql.append(" WHERE p.company_key = :companyKey \n");
		sql.append("     AND p.proj_obj_key = :projObjKey \n");
		sql.append("     AND u.user_key = p.proj_owner_key");

		SqlParameterSource params = new MapSqlParameterSource()
				.addValue("companyKey", companyKey)
				.addValue("projObjKey", projObjKey);

		// queryForObject expects exactly one row. If no project matches the key pair, or the owner
		// has no tm_user row, it throws EmptyResultDataAccessException rather than returning null.
		return (ProjectBaseBrief) this.getNamedParameterJdbcTemplate().queryForObject(sql.toString(), params, new ProjectBaseBriefMapper());
	}

	/**
	 * Loads only the key, name, id and management type of one project.
	 */
	@Override
	public ProjectBaseInfo loadProjectBaseInfo(int companyKey, int projObjKey)
	{
		StringBuilder sql = new StringBuilder();
		// These fragments carry no newlines, so each one after the first must start with a space.
		// Without it, "p.project_management_type" and "FROM" would run together into one token.
		sql.append("SELECT p.proj_obj_key,");
		sql.append("  p.proj_name,");
		sql.append("  p.proj_id,");
		sql.append("  p.project_management_type");
		sql.append("  FROM project p");
		sql.append("  WHERE p.company_key = :companyKey AND p.proj_obj_key = :projObjKey");

		SqlParameterSource params = new MapSqlParameterSource()
				.addValue("companyKey", companyKey)
				.addValue("projObjKey", projObjKey);

		// This also throws EmptyResultDataAccessException when no project matches companyKey and
		// projObjKey.
		return (ProjectBaseInfo) this.getNamedParameterJdbcTemplate()
				.queryForObject(sql.toString(), params, new ProjectBaseInfoMapper());
	}

	/**
	 * Returns the keys of the company's projects whose state instance is finished or rejected. The
	 * set is empty when none match.
	 */
	@Override
	public Set<Integer> loadClosedOrTerminatedProjObjKeys(int companyKey) {
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT p.proj_obj_key \n");
		sql.append("FROM project p \n");
		sql.append("LEFT JOIN state_instance si ON si.state_instance_key = p.state_instance_key \n");
		sql.append("WHERE p.company_key = :companyKey AND \n");
		// These flag tests drop any row where the LEFT JOIN found no state instance, so a project
		// without one is never counted as closed.
		sql.append("    (si.is_finished_state_flag = 'Y' OR si.is_rejected_state_flag = 'Y')");

		SqlParameterSource params = new MapSqlParameterSource()
				.addValue("companyKey", companyKey);

		return new HashSet<>(this.getNamedParameterJdbcTemplate().queryForList(sql.toString(), params, Integer.class));
	}

	/**
	 * Loads full records of the company's enabled, non-doc-holder projects from project_view,
	 * ordered by name. The list is empty when none match.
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
		// cpi.warning and cpi.reminding are null when the project has no cpi_params row. They
		// carry the same column labels as p.warning and p.reminding just above.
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
		sql.append(" FROM project_view  p \n");
		sql.append(" LEFT JOIN state_instance psi ON ( \n");
		sql.append("     psi.state_instance_key = p.state_instance_key) \n");
		sql.append(" LEFT JOIN cpi_params cpi \n");
		sql.append("     ON (cpi.company_key=p.company_key AND \n");
		sql.append("     cpi.proj_obj_key=p.proj_obj_key) \n");
		sql.append(" WHERE p.company_key = :companyKey \n");
		sql.append("     AND p.is_enabled_flag = 'Y' \n");
		sql.append("     AND p.is_doc_holder_flag = 'N' \n");
		sql.append(" ORDER BY p.proj_name");

		SqlParameterSource params = new MapSqlParameterSource()
				.addValue("companyKey", companyKey);

		return this.getNamedParameterJdbcTemplate().query(sql.toString(), params, new ProjectBaseMapper());
	}

	/**
	 * Lists briefs of the company's enabled, non-doc-holder projects whose owner exists in
	 * tm_user, ordered by name.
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

		// When p.status has no state_def row for this company, display is null but the project is
		// still returned.
		sql.append(" LEFT JOIN state_def s ON (\n");
		sql.append("     s.company_key = p.company_key AND \n");
		sql.append("     s.state_key = p.status ) \n");

		// As in loadProjectBaseBrief, the owner condition in WHERE drops projects whose owner has
		// no tm_user row.
		sql.append("     ,tm_user u \n");
		sql.append(" WHERE p.company_key = :companyKey \n");
		sql.append("     AND p.is_enabled_flag = 'Y' \n");
		sql.append("     AND p.is_doc_holder_flag = 'N' \n");
		sql.append("     AND u.user_key = p.proj_owner_key \n");
		sql.append(" ORDER BY p.proj_name");

		SqlParameterSource params = new MapSqlParameterSource()
				.addValue("companyKey", companyKey);

		return this.getNamedParameterJdbcTemplate().query(sql.toString(), params, new ProjectBaseBriefMapper());
	}

	/**
	 * Load effective agile projects
	 */
	@Override
	public List<ProjectBaseBrief> loadAgileProjectBaseBriefs(int companyKey) {
		// Uses the same columns and joins as loadProjectBaseBriefs, plus a management-type filter.
		// Every fragment begins with a space because none ends with a newline.
		StringBuilder sql = new StringBuilder();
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
		// Only the exact value 'agile' matches. Rows with a null project_management_type are
		// excluded as well.
		sql.append("     AND p.project_management_type = 'agile'");
		sql.append("     AND u.user_key = p.proj_owner_key");
		sql.append(" ORDER BY p.proj_name");

		SqlParameterSource params = new MapSqlParameterSource()
				.addValue("companyKey", companyKey);

		return this.getNamedParameterJdbcTemplate().query(sql.toString(), params, new ProjectBaseBriefMapper());
	}

	/**
	 * A project is accessible when the user owns it or is listed as a member in one of three ways:
	 * directly, through the user's org, or through a group. It is also accessible when proj_type
	 * is 'P' and the user passes the user_type check below. All of this applies only to enabled,
	 * non-doc-holder projects of the company.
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
		sql.append("     AND ( \n");
		sql.append("         p.proj_owner_key = :userKey OR p.proj_obj_key IN ( \n");
		sql.append("             SELECT m.proj_obj_key FROM proj_member m \n");
		// The tm_user row joins only when the member row names this user ('U') or this user's
		// org_obj_key ('O'). Otherwise the u columns stay null.
		sql.append("             LEFT JOIN tm_user u ON u.company_key=m.company_key AND u.user_key = :userKey AND ( \n");
		sql.append("                 ( u.user_key=m.user_key AND m.member_type='").append("U").append("' ) \n");
		sql.append("                 OR ( u.org_obj_key=m.user_key AND m.member_type='").append("O").append("' ) \n");
		sql.append("             ) \n");
		// For 'G' rows m.user_key holds a group key. The join matches only when this user belongs
		// to that group.
		sql.append("             LEFT JOIN group_member g ON g.user_key = :userKey AND g.group_key=m.user_key AND m.member_type='").append("G").append("' \n");
		sql.append("             WHERE m.company_key = :companyKey AND ( \n");
		// A membership row counts when either of the two joins found a match.
		sql.append("                 u.user_key IS NOT NULL OR g.group_key IS NOT NULL \n");
		sql.append("             ) \n");
		sql.append("         ) \n");
		sql.append("         OR ( \n");
		sql.append("             p.proj_type = '").append("P").append("' AND ( \n");
		// COUNT is above zero only if the user exists in this company with a user_type other than
		// 3.
		sql.append("                 SELECT COUNT(user_key) FROM tm_user WHERE company_key = :companyKey AND user_key = :userKey AND user_type!=").append(3).append(" \n");
		sql.append("             ) > 0 \n");
		sql.append("         ) \n");
		sql.append("     ) \n");
		sql.append(" ORDER BY p.proj_obj_key ");

		SqlParameterSource params = new MapSqlParameterSource()
				.addValue("companyKey", companyKey)
				.addValue("userKey", userKey);

		// Duplicate keys collapse in the set. It is empty when the user can reach no project.
		return new HashSet<>(this.getNamedParameterJdbcTemplate().queryForList(sql.toString(), params, Integer.class));
	}

}
