package com.fenmetia.tm.data.dao;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.DaoBase;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.dao.mapper.ProjectBaseMapper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.stereotype.Repository;

/**
 * Project data access. Queries go through the inherited named-parameter JDBC template.
 */
@Repository
public class ProjectDao extends DaoBase implements ProjectDaoIF {

    /**
     * Returns the projects of the company that users in the given orgs can view, each project
     * once. Batch membership follows the iteration order of the given set.
     */
    @Override
    public List<ProjectBase> loadProjectsOfUserCanViewByOrg(final int companyKey, final Set<Integer> orgObjKeys) {
        // The builder is filled once, and its text is reused for every batch.
        StringBuilder sqlBuilder = new StringBuilder();
        // A project is returned when it belongs to the company, is enabled and is not a doc
        // holder. It must also meet one of two conditions. The first is a proj_member row that
        // matches an active user of the given orgs. The match can be on the user itself ('U'), on
        // the user's org ('O'), on the fixed group key -99999 or -88888 picked by the user's
        // org_type, or on a group whose group_member rows include such a user. The second is
        // proj_type 'P' while the orgs hold at least one active user whose user_type is not 3.
        // Active means user_status 'A' and valid_duration either 0 or not before today. Only
        // constants are concatenated into the text, and the three values are bound as named
        // parameters.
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
        // The date is taken once, so every batch compares valid_duration against the same day,
        // even if the loop runs past midnight.
        CtuDate today = new CtuDate();
        today.setToToday();
        int fromInd = 0;
        int toInd = 0;
        // Spring's named-parameter template expands a collection into one placeholder per element,
        // and :orgObjKeys occurs three times in the SQL. A full batch of 1000 keys therefore binds
        // 3000 placeholders, plus the company key and the date.
        final int defSubSize = 1000;
        // An empty org set runs no query and returns an empty list. A null set already fails when
        // the ArrayList is built from it.
        while (fromInd < orgObjKeyList.size()) {
            // Clamps the batch end to the list size. With 2500 org keys the batches are [0,1000),
            // [1000,2000) and [2000,2500), so three queries run.
            toInd = fromInd + defSubSize > orgObjKeyList.size() ? orgObjKeyList.size() : fromInd + defSubSize;
            // Each batch runs the whole query with a subList view of the key list. The list is not
            // changed while the loop runs, so the views stay valid. State_instance and cpi_params
            // are outer-joined, so projects without a matching row still come back with those
            // columns null.
            final List<ProjectBase> curProjs = this.getNamedParameterJdbcTemplate().query(
                    sqlBuilder.toString(),
                    new MapSqlParameterSource()
                    .addValue("companyKey", companyKey)
                    .addValue("orgObjKeys", orgObjKeyList.subList(fromInd, toInd))
                    .addValue("today", today.getYYYYMMDD()),
                    new ProjectBaseMapper()
            );
            // Ordering by proj_name holds only inside one batch. With several batches, projects
            // first found in an earlier batch come before those from later batches, whatever their
            // names.
            curProjs.forEach(proj -> {
                // The same project can match in several batches. Only its first occurrence is
                // kept, so each proj_obj_key appears once and keeps the position where it was
                // first seen.
                if (!projObjKey2Proj.containsKey(proj.getProjObjKey())) {
                    projObjKey2Proj.put(proj.getProjObjKey(), proj);
                }
            });

            // The next batch starts where this one ended, so each org key is sent exactly once.
            fromInd = toInd;
        }

        //返回去重后的Project
        return new ArrayList<ProjectBase>(projObjKey2Proj.values());
    }

}
