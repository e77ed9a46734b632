package com.fenmetia.tm.data.dao;
import com.fenmetia.framework.common.DaoBase;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.ProjectBaseInfo;
import com.fenmetia.tm.data.ProjectBaseInfoForDocDelivery;
import com.fenmetia.tm.data.dao.mapper.ProjectBaseInfoForDocDeliveryRowMapper;
import com.fenmetia.tm.data.dao.mapper.ProjectBaseInfoMapper;
import com.fenmetia.tm.data.dao.mapper.ProjectBaseMapper;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.stereotype.Repository;

/**
 * Spring repository for project queries; every query is scoped to one company through the
 * :companyKey parameter.
 */
@Repository
public class ProjectDao extends DaoBase implements ProjectDaoIF {

	@Override
	public Set<Integer> findProjObjKeysByOrgObjKeys(int companyKey, Set<Integer> orgObjKeys) {
		StringBuilder sbCondition = new StringBuilder();
		// The org filter and the orgObjKeys parameter depend on this flag together. Spring expands
		// a collection into one placeholder per element, so an empty set could not form a valid IN
		// list.
		boolean containsOrgObjKey = orgObjKeys != null && !orgObjKeys.isEmpty();
		if (containsOrgObjKey) {
			sbCondition.append(" AND ( \n");
			sbCondition.append("     p.proj_owner_key IN ( \n");
			sbCondition.append("         SELECT user_key FROM tm_user WHERE company_key = :companyKey AND org_obj_key IN ( :orgObjKeys ) \n");
			sbCondition.append("     ) \n");
			sbCondition.append("     OR p.proj_obj_key IN ( \n");
			sbCondition.append("         SELECT m.proj_obj_key FROM proj_member m \n");
			// A member row matches a user in one of the orgs in one of three ways: the row names
			// the user (U), the row names the user's org (O), or the row has user_key -99999 with
			// type G and the user's org_type is 0.
			sbCondition.append("         LEFT JOIN tm_user u ON u.company_key=m.company_key AND u.org_obj_key IN ( :orgObjKeys ) AND ( \n");
			sbCondition.append("             ( u.user_key=m.user_key AND m.member_type='").append("U").append("' ) \n");
			sbCondition.append("             OR ( u.org_obj_key=m.user_key AND m.member_type='").append("O").append("' ) \n");
			sbCondition.append("             OR ( u.org_type=").append(0).append(" AND m.user_key=").append(-99999).append(" AND m.member_type='").append("G").append("' ) \n");
			sbCondition.append("         ) \n");
			// Group rows (G) also match when any user of the given orgs in this company belongs to
			// that group.
			sbCondition.append("         LEFT JOIN group_member g ON g.group_key=m.user_key AND m.member_type='").append("G")
					.append("' AND g.user_key IN ( \n");
			sbCondition.append("             SELECT user_key FROM tm_user WHERE company_key = :companyKey AND org_obj_key IN ( :orgObjKeys ) \n");
			sbCondition.append("         ) \n");
			sbCondition.append("         WHERE m.company_key = :companyKey AND ( \n");
			// Both joins are LEFT JOINs, so a member row is kept when at least one of them
			// matched. Duplicate project keys from several matches do not matter inside IN.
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
		sb.append(sbCondition);
		sb.append(" ORDER BY p.proj_obj_key");

		SqlParameterSource namedParam = new MapSqlParameterSource().addValue("companyKey", companyKey);

		// Bind orgObjKeys only when the clause that uses it was appended. Keep this check in step
		// with the one above.
		if (containsOrgObjKey) {
			((MapSqlParameterSource) namedParam).addValue("orgObjKeys", orgObjKeys);
		}

		// Copying into a HashSet drops the ORDER BY order and collapses duplicate keys.
		return new HashSet<Integer>(getNamedParameterJdbcTemplate().queryForList(sb.toString(), namedParam, Integer.class));
	}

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

	@Override
	public List<ProjectBaseInfoForDocDelivery> loadProjectBaseInfoForDocDelivery(int companyKey) {
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT p.proj_obj_key,");
		sql.append("  p.proj_name,");
		sql.append("  p.proj_id,");
		sql.append("  psi.display as state_name,");
		sql.append("  p.project_management_type");
		sql.append("  FROM project p");
		// LEFT JOIN keeps projects that have no state instance; their state_name is null.
		sql.append("  LEFT JOIN state_instance psi ON (psi.state_instance_key = p.state_instance_key)");
		sql.append("  WHERE p.company_key = :companyKey AND p.doc_delivery_enabled_flag = 'Y' ");
		// Rows whose project_management_type is NULL are excluded too, because NULL <> 'agile' is
		// not true in SQL.
		sql.append("      AND project_management_type <> '").append("agile").append("'");

		SqlParameterSource namedParam = new MapSqlParameterSource("companyKey", companyKey);
		return getNamedParameterJdbcTemplate().query(sql.toString(), namedParam, new ProjectBaseInfoForDocDeliveryRowMapper());
	}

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
		// These share their labels with p.warning and p.reminding. A JDBC lookup by label returns
		// the first matching column, so the cpi values can only be read by position. Reordering
		// these columns shifts that position.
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
		// LEFT JOIN keeps projects without a cpi_params row, with null cpi values. A second
		// matching row would repeat the project in the result.
		sql.append(" LEFT JOIN cpi_params cpi \n");
		sql.append("     ON (cpi.company_key=p.company_key AND \n");
		sql.append("     cpi.proj_obj_key=p.proj_obj_key) \n");
		sql.append(" WHERE p.company_key = :companyKey \n");
		sql.append("     AND p.is_enabled_flag = 'Y' \n");
		sql.append("     AND p.is_doc_holder_flag = 'N' \n");
		// A project is visible if the user matches one of its member rows, or if the project's
		// proj_type is 'P' and the user passes the user_type check below.
		sql.append("     AND ( \n");
		sql.append("         p.proj_obj_key IN ( \n");
		sql.append("             SELECT m.proj_obj_key FROM proj_member m \n");
		// The same match as the org query, narrowed to one user. It also matches the G rows with
		// user_key -88888 when the user's org_type is not 0.
		sql.append("             LEFT JOIN tm_user u ON u.company_key=m.company_key AND u.user_key = :userKey AND ( \n");
		sql.append("                 ( u.user_key=m.user_key AND m.member_type='").append("U").append("' ) \n");
		sql.append("                 OR ( u.org_obj_key=m.user_key AND m.member_type='").append("O").append("' ) \n");
		sql.append("                 OR ( u.org_type=").append(0).append(" AND m.user_key=").append(-99999).append(" AND m.member_type='").append("G").append("' ) \n");
		sql.append("                 OR ( u.org_type!=").append(0).append(" AND m.user_key=").append(-88888).append(" AND m.member_type='").append("G").append("' ) \n");
		sql.append("             ) \n");
		// Direct group membership of the user. The outer WHERE keeps a member row when either join
		// matched.
		sql.append("             LEFT JOIN group_member g ON g.user_key = :userKey AND g.group_key=m.user_key AND m.member_type='").append("G").append("' \n");
		sql.append("             WHERE m.company_key = :companyKey AND ( \n");
		sql.append("                 u.user_key IS NOT NULL OR g.group_key IS NOT NULL \n");
		sql.append("             ) \n");
		sql.append("         ) \n");
		sql.append("         OR ( \n");
		sql.append("             p.proj_type = '").append("P").append("' AND ( \n");
		// True only when the user exists in this company and user_type is not 3. A user with type
		// 3 sees 'P' projects only through a member row.
		sql.append("                 SELECT COUNT(user_key) FROM tm_user WHERE company_key = :companyKey AND user_key = :userKey AND user_type!=").append(3).append(" \n");
		sql.append("             ) > 0 \n");
		sql.append("         ) \n");
		sql.append("     ) \n");
		// proj_obj_key breaks ties between equal names, so the order is stable.
		sql.append(" ORDER BY p.proj_name, p.proj_obj_key");

		SqlParameterSource namedParam = new MapSqlParameterSource().addValue("companyKey", companyKey)
				.addValue("userKey", userKey);

		return getNamedParameterJdbcTemplate().query(sql.toString(), namedParam, new ProjectBaseMapper());
	}
}
