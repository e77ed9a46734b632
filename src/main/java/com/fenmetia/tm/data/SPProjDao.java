package com.fenmetia.tm.data;

import com.fenmetia.framework.common.DaoBase;
import com.fenmetia.framework.common.Literal;
import com.fenmetia.framework.common.SQLStatement;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.util.ArrayList;
import org.springframework.stereotype.Repository;

/*
 * Data access for special projects (SP): project base data, SP tasks and
 * SP manpower requirements.
 */
@Repository
public class SPProjDao
	extends DaoBase
	implements SPProjDaoIF {
	/**
	 * Used only to log the generated SQL when a query fails.
	 */
	/**
	 * Used only to log the generated SQL when a query fails.
	 */
	/**
	 * Used only to write out the generated SQL text when a query fails.
	 */
	/**
	 * Used only to log the generated SQL of a statement that failed.
	 */
	/**
	 * Category object for logging
	 */
	// 日志
	/**
	 * category
	 */
	/**
	 * Receives the generated SQL text of any statement that fails, just before the exception is
	 * rethrown.
	 */
	private static final Logger _cat = LoggerFactory.getLogger(SPProjDao.class);

	/**
	 * Loads one project's base record, joined with its SP attributes for the given version and
	 * with its SP settings. Returns null when any of these is missing.
	 */
	@Override
	public SPProjectBase loadSPProjectBase(Connection _conn, int companyKey,
	    int projObjKey, int version) throws SQLException
	{
		StringBuilder _sql = new StringBuilder();
		SQLStatement _sqlStmt = null;
		int _returnCode = 0;
		Statement _stmt = null;
		ResultSet _rs = null;
		try
		{
			_sql.append(" SELECT p.proj_obj_key, \n");
            _sql.append("            p.company_key, \n");
            _sql.append("            p.proj_name, \n");
            _sql.append("            p.proj_id, \n");
            _sql.append("            p.proj_desc, \n");
            _sql.append("            p.proj_owner_key, \n");
            _sql.append("            p.proj_owner_id, \n");
            _sql.append("            p.user_name, \n");
            _sql.append("            p.proj_type, \n");
            _sql.append("            p.proj_importance, \n");
            _sql.append("            p.sponsor, \n");
            _sql.append("            p.proj_office_address, \n");
            // The start and end dates come from sp_proj for the requested version, not from
            // project_view.
            _sql.append("            sp_proj.start_date, \n");
            _sql.append("            sp_proj.end_date, \n");
            _sql.append("            p.spi, \n");
            _sql.append("            p.spi_status, \n");
            _sql.append("            p.status, \n");
            _sql.append("            p.display, \n");
            _sql.append("            p.created_at, \n");
            _sql.append("            p.created_by, \n");
            _sql.append("            p.create_from_template_key, \n");
            _sql.append("            p.latest_version, \n");
            _sql.append("            p.topic_label, \n");
            _sql.append("            p.task_label, \n");
            _sql.append("            p.second_task_label, \n");
            _sql.append("            p.third_task_label, \n");
            _sql.append("            p.fourth_task_label, \n");
            _sql.append("            p.fifth_task_label, \n");
            _sql.append("            p.sixth_task_label, \n");
            _sql.append("            p.check_topic_access, \n");
            _sql.append("            p.check_task_access, \n");
            _sql.append("            p.is_three_tier, \n");
            _sql.append("            p.task_key_index, \n");
            _sql.append("            p.second_task_key_index, \n");
            _sql.append("            p.third_task_key_index, \n");
            _sql.append("            p.fourth_task_key_index, \n");
            _sql.append("            p.fifth_task_key_index, \n");
            _sql.append("            p.sixth_task_key_index, \n");
            _sql.append("            p.task_sorting_index, \n");
            _sql.append("            p.second_task_sorting_index, \n");
            _sql.append("            p.third_task_sorting_index, \n");
            _sql.append("            p.fourth_task_sorting_index, \n");
            _sql.append("            p.fifth_task_sorting_index, \n");
            _sql.append("            p.sixth_task_sorting_index, \n");
            _sql.append("            p.task_sorting_order, \n");
            _sql.append("            p.second_task_sorting_order, \n");
            _sql.append("            p.third_task_sorting_order, \n");
            _sql.append("            p.fourth_task_sorting_order, \n");
            _sql.append("            p.fifth_task_sorting_order, \n");
            _sql.append("            p.sixth_task_sorting_order, \n");
            _sql.append("            p.proj_bia_invisibility, \n");
            _sql.append("            p.prohibit_task_batch_edit, \n");
            _sql.append("            p.prohibit_task_archive, \n");
            _sql.append("            p.prohibit_task_move, \n");
            _sql.append("            p.is_enabled_flag, \n");
            _sql.append("            p.is_archived_flag, \n");
            _sql.append("            p.gantt_enabled_flag, \n");
            _sql.append("            p.docversion_enabled_flag, \n");
            _sql.append("            p.doc_security_enabled_flag, \n");
            _sql.append("            p.taskflow_enabled_flag, \n");
            _sql.append("            p.trigger_enabled_flag, \n");
            _sql.append("            p.doc_delivery_enabled_flag, \n");
            _sql.append("            p.is_proj_setting_alterable_flag, \n");
            _sql.append("            p.is_multi_decision_flag, \n");
            _sql.append("            p.use_working_day_flag, \n");
            _sql.append("            p.cp_marked_by_flag, \n");
            _sql.append("            p.cp_float_criteria, \n");
            _sql.append("            p.is_doc_holder_flag, \n");
            _sql.append("            p.is_sp_proj_flag, \n");
            
            _sql.append("            p.load_customized_rpt_flag, \n");
            _sql.append("            p.enabled_uda_sets, \n");
            _sql.append("            p.enabled_sda_sets, \n");
            _sql.append("            p.taskflow_enabled_udasets, \n");
            _sql.append("            p.enabled_udaset_constraint, \n");
            _sql.append("            p.knowledge_type, \n");
            _sql.append("            p.statistic_report_key, \n");
            _sql.append("            p.spi_option, \n");
            _sql.append("            p.warning, \n");
            _sql.append("            p.reminding, \n");
            // p.warning and cpi.warning share the label warning, and the two reminding columns
            // share a label too. A JDBC lookup by label finds the first match, so the cpi values
            // can be read only by position, and the order of this list has to stay as it is.
            _sql.append("            cpi.warning, \n");
            _sql.append("            cpi.reminding, \n");
            _sql.append("            p.spi_by_old_formula_flag, \n");
            _sql.append("            p.show_res_in_mandays_flag, \n");
            _sql.append("            p.show_res_in_manmonths_flag, \n");
            _sql.append("            p.proj_resource_enabled_flag, \n");
            _sql.append("            p.mars_enabled_flag, \n");
            _sql.append("            p.has_doc, \n");
            _sql.append("            p.has_uda_set2_task, \n");
            _sql.append("            p.has_uda_set3_task, \n");
            _sql.append("            p.has_uda_set4_task, \n");
            _sql.append("            p.has_uda_set6_task, \n");
            _sql.append("            p.has_uda_set7_task, \n");
            _sql.append("            p.has_issue, \n");
            _sql.append("            p.objective, \n");
            _sql.append("            p.deliverables, \n");
            _sql.append("            p.budget, \n");
            _sql.append("            p.resources, \n");
            _sql.append("            p.assumptions, \n");
            _sql.append("            p.constraints, \n");
            _sql.append("            p.others, \n");
            _sql.append("            p.authorized_at, \n");
            _sql.append("            p.email_notify_rules, \n");
            _sql.append("            p.udaset0_unique_constraint, \n");
            _sql.append("            p.udaset1_unique_constraint, \n");
            _sql.append("            p.udaset2_unique_constraint, \n");
            _sql.append("            p.udaset3_unique_constraint, \n");
            _sql.append("            p.udaset4_unique_constraint, \n");
            _sql.append("            p.udaset6_unique_constraint, \n");
            _sql.append("            p.udaset7_unique_constraint, \n");
            
            _sql.append("            p.defaultProjLevelProcessKey, \n");
            _sql.append("            p.defaultTopicLevelProcessKey , \n");
            _sql.append("            p.udaset0TaskLevelProcessKey, \n");
            _sql.append("            p.udaset2TaskLevelProcessKey, \n");
            _sql.append("            p.udaset3TaskLevelProcessKey, \n");
            _sql.append("            p.udaset4TaskLevelProcessKey, \n");
            _sql.append("            p.udaset6TaskLevelProcessKey, \n");
            _sql.append("            p.udaset7TaskLevelProcessKey, \n");
            _sql.append("            p.defaultDocProcessKey, \n");
            
            _sql.append("            p.process_key, \n");
            _sql.append("            p.process_id, \n");
            _sql.append("            p.process_name, \n");
            _sql.append("            p.process_instance_key, \n");
            _sql.append("            p.state_instance_key, \n");
            _sql.append("            psi.is_finished_state_flag, \n");
            _sql.append("            psi.is_rejected_state_flag, \n");
            _sql.append("            p.deadline, \n");
            _sql.append("            p.todo_owner, \n");
            _sql.append("            p.status_day, \n");
            _sql.append("            p.committed_status_day, \n");         
            _sql.append("            p.rescheduled_at, \n"); 

            _sql.append("            p.early_start, \n");
            _sql.append("            p.early_finish, \n");
            _sql.append("            p.late_start, \n");
            _sql.append("            p.late_finish, \n");
            _sql.append("            p.actual_start, \n");
            _sql.append("            p.actual_finish, \n");
            _sql.append("            p.planned_start, \n");
            _sql.append("            p.planned_finish, \n");
            _sql.append("            p.baseline_start, \n");
            _sql.append("            p.baseline_finish, \n");
            _sql.append("            p.remaining_duration, \n");
            _sql.append("            p.original_duration, \n");
            _sql.append("            p.duration_at_completion, \n");
            _sql.append("            p.actual_duration, \n");
            _sql.append("            p.baseline_duration, \n");
            _sql.append("            p.start_date_variance, \n");
            _sql.append("            p.finish_date_variance, \n");
            _sql.append("            p.percent_completion, \n");
            _sql.append("            p.proj_float, \n");
            _sql.append("            p.sp, \n"); 
            _sql.append("            p.pp, \n");
            _sql.append("            p.cost_mgt_enable_flag, \n");
            _sql.append("            p.con_daily_report_enabled_flag, \n");
            _sql.append("            p.quality_issue_enabled_flag, \n");
            _sql.append("            p.is_proj_photo_enabled_flag, \n");
            _sql.append("            p.customer_key, \n");
            _sql.append("            p.is_scheduled_flag, \n");
            
            _sql.append("            p.sda0, p.sda1, p.sda2, p.sda3, p.sda4, \n");            
            _sql.append("            p.sda5, p.sda6, p.sda7, p.sda8, p.sda9, \n");
            _sql.append("            p.sda10, p.sda11, p.sda12, p.sda13, p.sda14, \n");
            _sql.append("            p.sda15, p.sda16, p.sda17, p.sda18, p.sda19, \n");
            
            _sql.append("            p.uda40, p.uda41, p.uda42, p.uda43, p.uda44, \n");
            _sql.append("            p.uda45, p.uda46, p.uda47, p.uda48, p.uda49, \n");
            _sql.append("            p.uda50, p.uda51, p.uda52, p.uda53, p.uda54, \n");
            _sql.append("            p.uda55, p.uda56, p.uda57, p.uda58, p.uda59, \n");
            _sql.append("            p.project_management_type, p.allow_proj_info_edit_by_manager, \n");
            
            // This version is taken from sp_proj, so it always equals the version argument. The pv
            // row may be missing, which leaves its three columns null.
            _sql.append("            sp_proj.version, \n");
            _sql.append("            pv.version_type, \n");
            _sql.append("            pv.being_verified_flag as versionBeingVerifiedFlag, \n");
            _sql.append("            pv.is_archived_flag as isVersionArchivedFlag, \n");
            _sql.append("            sp_proj.valuate_type, \n");
            _sql.append("            sp_proj.during_start_date , \n");
            _sql.append("            sp_proj.during_end_date, \n");
            _sql.append("            sp_proj.participants_count, \n");
            _sql.append("            sp_proj.contact_title , \n");
            _sql.append("            sp_proj.contact_name, \n");
            _sql.append("            sp_proj.contact_phone , \n");
            _sql.append("            sp_proj.contact_phone_ext, \n");
            _sql.append("            sp_proj.contact_fax , \n");
            _sql.append("            sp_proj.contact_email , \n");
            _sql.append("            sp_proj.contact_address, \n");
            _sql.append("            sp_proj.common_bidder, \n");
            _sql.append("            sp_proj.commissioned_unit, \n");
            _sql.append("            sp_proj.commissioned_unit_ext, \n");
            _sql.append("            sp_proj.undertake_unit , \n");
            _sql.append("            sp_proj.undertaker, \n");
            _sql.append("            sp_proj.plan_type, \n");
            _sql.append("            sp_proj.contract_date, \n");
            _sql.append("            sp_proj.gov_commissioned_fund, \n");
            _sql.append("            sp_proj.gov_grants_fund, \n");
            _sql.append("            sp_proj.gov_others_fund, \n");
            _sql.append("            sp_proj.gov_owned_fund, \n");
            _sql.append("            sp_proj.ordinary_expenditure, \n");
            _sql.append("            sp_proj.capital_expenditure, \n");
            
            _sql.append("            sp_proj.counseling_units_numbers, \n");
            _sql.append("            sp_proj.counseling_units_count, \n");
            
            _sql.append("            sp_proj.plan_cost_reduced, \n");
            _sql.append("            sp_proj.plan_output_added, \n");
            _sql.append("            sp_proj.counseling_gov_fund, \n");
            _sql.append("            sp_proj.counseling_owned_fund, \n");
            
            _sql.append("            sp_proj.on_job_count, \n");
            _sql.append("            sp_proj.on_job_people, \n");
            _sql.append("            sp_proj.on_job_hours, \n");
            _sql.append("            sp_proj.on_job_material_update_rate, \n");
            
            _sql.append("            sp_proj.training_count, \n");
            _sql.append("            sp_proj.training_people, \n");
            _sql.append("            sp_proj.training_hours, \n");
            _sql.append("            sp_proj.training_material_update_rate, \n");
            _sql.append("            sp_proj.training_gov_fund, \n");
            _sql.append("            sp_proj.training_owned_fund, \n");
            
            _sql.append("            sp_proj.investment_count, \n");
            _sql.append("            sp_proj.investment_money, \n");
            _sql.append("            sp_proj.has_counseling_flag, \n");
            _sql.append("            sp_proj.has_training_flag, \n");
            _sql.append("            sp_proj.has_investment_flag, \n");
            
            _sql.append("            sp_proj.subcontract_enabled_flag, \n");
            
            _sql.append("            sp_settings.rpt_period \n");

            _sql.append("        FROM project_view p \n");
            // Left join, so a project with no cpi_params row still loads, with null cpi.warning
            // and cpi.reminding.
            _sql.append("            LEFT JOIN cpi_params cpi \n");
            _sql.append("                ON (cpi.company_key=p.company_key AND \n");
            _sql.append("                cpi.proj_obj_key=p.proj_obj_key) \n");
            // Left join, so with no matching state instance the two psi flags come back null.
            _sql.append("            LEFT OUTER JOIN state_instance psi \n");
            _sql.append("                ON (psi.state_instance_key = p.state_instance_key) \n");
        	// SP only
            _sql.append("                , sp_proj_additional_attr sp_proj \n");
        	// This explicit join must stay right after sp_proj. In standard SQL a JOIN binds
        	// tighter than the comma, so its ON clause can refer only to sp_proj, not to p or
        	// sp_settings.
        	_sql.append("            LEFT OUTER JOIN proj_version pv \n");
            _sql.append("                ON (pv.proj_obj_key = sp_proj.proj_obj_key AND \n");
            _sql.append("                pv.version = sp_proj.version) \n");
            _sql.append("                , sp_proj_settings sp_settings \n");
            _sql.append("        WHERE p.company_key = :companyKey \n");
            _sql.append("        AND p.proj_obj_key = :projObjKey \n");
            // sp_proj and sp_settings are joined as inner joins through the comma list. A project
            // with no sp_proj_additional_attr row for this version, or with no sp_proj_settings
            // row, yields no row, and the method returns null.
            _sql.append("        AND (sp_proj.proj_obj_key = p.proj_obj_key AND sp_proj.version = :version) \n");
            _sql.append("        AND sp_settings.proj_obj_key = p.proj_obj_key");

			_stmt = _conn.createStatement();
			_sqlStmt = getSQLStatement(_sql.toString());
			_sqlStmt.setParameter("companyKey", companyKey);
			_sqlStmt.setParameter("projObjKey", projObjKey);
			_sqlStmt.setParameter("version", version);

			// Statement.executeQuery takes finished SQL, so genSQLString must already carry the
			// bound companyKey, projObjKey and version. All setParameter calls must come before
			// it.
			_rs = _stmt.executeQuery(_sqlStmt.genSQLString());
			// Only the first row is read. If several rows match, for example more than one
			// sp_proj_settings row for the project, the rest are ignored.
			if (_rs.next())
			{
				return new SPProjectBase(_rs);
			}
			return null;
		}
		catch (SQLException e)
		{
			// Logs the generated SQL and then rethrows the same exception unchanged. If the
			// failure happened before getSQLStatement returned, nothing is logged.
			if (_sqlStmt != null)
				_cat.warn(_sqlStmt.genSQLString());
			throw e;
		}
		finally
		{
			// The result set is closed before its statement. Close errors are swallowed so they
			// cannot replace the exception or return value already in flight. The connection stays
			// open for the caller.
			if (_rs != null)
			{
				try
				{
					_rs.close();
				}
				catch (Exception ex)
				{
				}
			}
			if (_stmt != null)
			{
				try
				{
					_stmt.close();
				}
				catch (Exception ex)
				{
				}
			}
		}

	}

	/**
	 * Loads the tasks of one project whose sp_task row has the given version and whose uda_set is
	 * 0, one SPTaskBase per result row. The result is an empty list, never null, when nothing
	 * matches. Only the result set and statement are closed here; the connection stays open and
	 * belongs to the caller.
	 */
	@Override
	public List<SPTaskBase> loadAllSPTasksByProject(Connection _conn, int projObjKey, int companyKey, int version) throws SQLException {
		StringBuilder _sql = new StringBuilder();
		SQLStatement _sqlStmt = null;
		int _returnCode = 0;
		Statement _stmt = null;
		ResultSet _rs = null;

		try {
			// This select list is repeated in findSPTasks and both feed the same SPTaskBase
			// constructor, so a column added, removed or moved here has to change there too.
			_sql.append(" SELECT t.task_obj_key, \n");
			_sql.append("            t.company_key, \n");
			_sql.append("            t.proj_obj_key, \n");
			_sql.append("            sp_task.parent_obj_key, \n");
			_sql.append("            oref.obj_type, \n");
			_sql.append("            t.seq_no, \n");
			_sql.append("            t.state_key, \n");
			_sql.append("            t.task_owner_key, \n");
			_sql.append("            pr.proj_name, \n");
			_sql.append("            s.display, \n");
			_sql.append("            u2.user_id, \n");
			_sql.append("            u2.user_name, \n");
			_sql.append("            t.process_key, \n");
			_sql.append("            pro.process_id, \n");
			_sql.append("            pro.process_name, \n");
			_sql.append("            t.process_instance_key, \n");
			_sql.append("            t.state_instance_key, \n");
			_sql.append("            td.deadline, \n");
			_sql.append("            tow.todo_owner, \n");
			_sql.append("            p.topic_summary, \n");
			_sql.append("            t.created_at, \n");
			_sql.append("            t.last_modified_at, \n");
			_sql.append("            t.created_by, \n");
			// u (creator) repeats the user_id and user_name names already taken by u2 (owner).
			// JDBC lookup by column name returns the first match, so the creator pair is
			// reachable only by position.
			_sql.append("            u.user_id, \n");
			_sql.append("            u.user_name, \n");
			_sql.append("            sp_task.is_archived_flag, \n");
			_sql.append("            s.is_multi_decision_flag, \n");
			_sql.append("            t.task_id, \n");
			_sql.append("            t.task_desc, \n");
			_sql.append("            sp_task.access_list, \n");
			_sql.append("            sp_task.user_group_access_list, \n");
			_sql.append("            sp_task.subteam_access_list, \n");
			_sql.append("            t.org_access_list, \n");
			_sql.append("            t.has_doc, \n");
			_sql.append("            t.has_uda_set2_task, \n");
			_sql.append("            t.has_uda_set3_task, \n");
			_sql.append("            t.has_uda_set4_task, \n");
			_sql.append("            t.has_uda_set6_task, \n");
			_sql.append("            t.has_uda_set7_task, \n");
			_sql.append("            t.has_issue, \n");
			_sql.append("            t.locked, \n");
			_sql.append("            t.locked_by, \n");
			_sql.append("            pr.status, \n");
			_sql.append("            psi.is_finished_state_flag, \n");
			_sql.append("            psi.is_rejected_state_flag, \n");
			_sql.append("            t.uda_set, \n");
			_sql.append("            t.sda_set, \n");
			_sql.append("            ts.early_start, \n");
			_sql.append("            ts.early_finish, \n");
			_sql.append("            ts.late_start, \n");
			_sql.append("            ts.late_finish, \n");
			_sql.append("            ts.actual_start, \n");
			_sql.append("            ts.actual_finish, \n");
			_sql.append("            ts.planned_start, \n");
			_sql.append("            ts.planned_finish, \n");
			_sql.append("            sa.start_date, \n");
			_sql.append("            sa.finish_date, \n");
			_sql.append("            ts.estimated_finish, \n");
			_sql.append("            ts.remaining_duration, \n");
			_sql.append("            ts.original_duration, \n");
			_sql.append("            ts.duration_at_completion, \n");
			_sql.append("            ts.actual_duration, \n");
			_sql.append("            sa.duration, \n");
			_sql.append("            ts.total_float, \n");
			_sql.append("            ts.start_date_variance, \n");
			_sql.append("            ts.finish_date_variance, \n");
			_sql.append("            pp.sp, \n");
			_sql.append("            pp.pp, \n");
			_sql.append("            t.percentage_est_method, \n");
			_sql.append("            t.weight, \n");
			_sql.append("            t.abs_weight, \n");
			_sql.append("            pc.percentage, \n");
			_sql.append("            pcv.percent_completion, \n");
			_sql.append("            t.sda0, t.sda1, t.sda2, t.sda3, t.sda4, \n");
			_sql.append("            t.sda5, t.sda6, t.sda7, t.sda8, t.sda9, \n");
			_sql.append("            t.sda10, t.sda11, t.sda12, t.sda13, t.sda14, \n");
			_sql.append("            t.sda15, t.sda16, t.sda17, t.sda18, t.sda19, \n");
			_sql.append("            t.uda0, t.uda1, t.uda2, t.uda3, t.uda4, \n");
			_sql.append("            t.uda5, t.uda6, t.uda7, t.uda8, t.uda9, \n");
			_sql.append("            t.uda10, t.uda11, t.uda12, t.uda13, t.uda14, \n");
			_sql.append("            t.uda15, t.uda16, t.uda17, t.uda18, t.uda19, \n");
			_sql.append("            t.uda60, t.uda61, t.uda62, t.uda63, t.uda64, \n");
			_sql.append("            t.uda65, t.uda66, t.uda67, t.uda68, t.uda69, \n");
			_sql.append("            t.uda70, t.uda71, t.uda72, t.uda73, t.uda74, \n");
			_sql.append("            t.uda75, t.uda76, t.uda77, t.uda78, t.uda79, \n");
			_sql.append("            t.knowledge_type, \n");
			_sql.append("            t.is_milestone_flag, \n");
			_sql.append("            sp_task.has_task, \n");
			_sql.append("            t.on_cp_flag, \n");
			_sql.append("            t.mpp_task_unique_id, \n");
			_sql.append("            t.created_from_mpp_flag, \n");
			_sql.append("            t.locked_columns_ref_numbers, \n");
			_sql.append("            sp_task.contain_tasks, \n");
			_sql.append("            sp_task.version, \n");
			_sql.append("            sp_task.gov_commissioned_fund, \n");
			_sql.append("            sp_task.gov_grants_fund, \n");
			_sql.append("            sp_task.gov_others_fund, \n");
			_sql.append("            sp_task.gov_owned_fund \n");
			_sql.append("        FROM task t \n");
			_sql
					.append("            LEFT JOIN topic p ON t.parent_obj_key = p.topic_obj_key \n");
			_sql.append("            LEFT OUTER JOIN tm_user u2 ON t.task_owner_key = u2.user_key \n");
			_sql
					.append("            LEFT OUTER JOIN to_do td ON (td.obj_key = t.task_obj_key AND \n");
			_sql.append("                td.process_instance_key = t.process_instance_key) \n");
			_sql
					.append("            LEFT OUTER JOIN todo_owner tow ON (tow.company_key = t.company_key \n");
			_sql.append("                AND tow.obj_type = 3 AND tow.obj_key = t.task_obj_key) \n");
			_sql
					.append("            LEFT OUTER JOIN process pro ON pro.company_key = t.company_key \n");
			_sql.append("                AND pro.process_key = t.process_key \n");
			_sql
					.append("            LEFT OUTER JOIN state_instance s ON t.state_instance_key = s.state_instance_key \n");
			_sql.append("            LEFT OUTER JOIN task_schedule ts ON ts.task_obj_key = t.task_obj_key \n");
			_sql.append("            LEFT OUTER JOIN percent_completion pc ON (pc.obj_key = t.task_obj_key \n");
			_sql.append("                AND committed_flag='N') \n");
			_sql
					.append("            LEFT OUTER JOIN percent_completion_view pcv ON pcv.obj_key = t.task_obj_key \n");
			_sql
					.append("            LEFT OUTER JOIN proj_performance pp ON pp.task_obj_key = t.task_obj_key \n");
			_sql
					.append("            LEFT OUTER JOIN schedule_activity sa ON (sa.task_obj_key = t.task_obj_key \n");
			// Only the highest draft_key of version_type 'B' in the task's project is joined.
			// With no such draft the subquery yields null, the equality fails, and the sa
			// columns come back null while the task row stays.
			_sql
					.append("                AND sa.draft_key = (SELECT max(draft_key) FROM schedule_draft WHERE \n");
			_sql
					.append("                proj_obj_key = t.proj_obj_key AND version_type = 'B') \n");
			_sql.append("                ) \n");
			// These comma joins act as inner joins through the WHERE clause. A task with no
			// creator in tm_user, no project row, no sp_task row or no obj_ref for its parent
			// is left out entirely.
			_sql
					.append("            , tm_user u, obj_ref oref, project pr \n");
			// An explicit JOIN binds tighter than the commas, so this ON clause can only refer
			// to pr, not to t or the other tables before the comma.
			_sql
					.append("                LEFT OUTER JOIN state_instance psi ON ( \n");
			_sql
					.append("                    psi.state_instance_key = pr.state_instance_key \n");
			_sql.append("                ) \n");
			_sql
					.append("            , sp_task_additional_attr sp_task \n");
			_sql.append("        WHERE t.company_key = :companyKey \n");
			_sql.append("            AND t.proj_obj_key = :projObjKey \n");
			_sql.append("            AND t.uda_set = 0 \n");
			_sql.append("            AND t.created_by = u.user_key \n");
			_sql.append("            AND pr.proj_obj_key = t.proj_obj_key \n");
			// The version filter keeps one sp_task row per task. Without it, each stored
			// version would add a row for the task.
			_sql
					.append("            AND (sp_task.task_obj_key = t.task_obj_key AND sp_task.version = :version) \n");
			_sql.append("            AND oref.obj_key = sp_task.parent_obj_key \n");
			_sql.append("        ORDER BY t.seq_no ASC, t.task_obj_key ASC");

			// The named :parameters are filled in by SQLStatement, and the text from
			// genSQLString is what runs. The same text is logged on failure.
			_stmt = _conn.createStatement();
			_sqlStmt = this.getSQLStatement(_sql.toString());
			_sqlStmt.setParameter("projObjKey", projObjKey);
			_sqlStmt.setParameter("companyKey", companyKey);
			_sqlStmt.setParameter("version", version);

			_rs = _stmt.executeQuery(_sqlStmt.genSQLString());
			List _lis = new ArrayList();

			while (_rs.next()) {
				_lis.add(new SPTaskBase(_rs));
			}
			return _lis;

		} catch (SQLException e0) {
			// The failing SQL is logged before the exception goes on unchanged. _sqlStmt is
			// still null if building the statement itself failed, so nothing is logged then.
			if (_sqlStmt != null)
				_cat.warn(_sqlStmt.genSQLString());
			throw e0;
		} finally {
			// The result set is closed before its statement. Errors from close are dropped so
			// they cannot replace the returned list or the exception already in flight.
			if (_rs != null)
				try {
					_rs.close();
				} catch (Exception e) {
				}
			if (_stmt != null)
				try {
					_stmt.close();
				} catch (Exception e) {
				}
		}
	}

	/**
	 * Unlike loadAllSPTasksByProject, this query has no project, version or uda_set filter, so
	 * every sp_task version of every matching task in the company comes back as its own row.
	 * Narrowing is left to extraWhere.
	 */
	@Override
	public List<SPTaskBase> findSPTasks(Connection _conn, int companyKey, Literal extraWhere)
	    throws SQLException {
		StringBuilder _sql = new StringBuilder();
		SQLStatement _sqlStmt = null;
		int _returnCode = 0;
		Statement _stmt = null;
		ResultSet _rs = null;

		try {
			_sql.append(" SELECT t.task_obj_key, \n");
			_sql.append("            t.company_key, \n");
			_sql.append("            t.proj_obj_key, \n");
			_sql.append("            sp_task.parent_obj_key, \n");
			_sql.append("            oref.obj_type, \n");
			_sql.append("            t.seq_no, \n");
			_sql.append("            t.state_key, \n");
			_sql.append("            t.task_owner_key, \n");
			_sql.append("            pr.proj_name, \n");
			_sql.append("            s.display, \n");
			_sql.append("            u2.user_id, \n");
			_sql.append("            u2.user_name, \n");
			_sql.append("            t.process_key, \n");
			_sql.append("            pro.process_id, \n");
			_sql.append("            pro.process_name, \n");
			_sql.append("            t.process_instance_key, \n");
			_sql.append("            t.state_instance_key, \n");
			_sql.append("            td.deadline, \n");
			_sql.append("            tow.todo_owner, \n");
			_sql.append("            p.topic_summary, \n");
			_sql.append("            t.created_at, \n");
			_sql.append("            t.last_modified_at, \n");
			_sql.append("            t.created_by, \n");
			_sql.append("            u.user_id, \n");
			_sql.append("            u.user_name, \n");
			_sql.append("            sp_task.is_archived_flag, \n");
			_sql.append("            s.is_multi_decision_flag, \n");
			_sql.append("            t.task_id, \n");
			_sql.append("            t.task_desc, \n");
			_sql.append("            sp_task.access_list, \n");
			_sql.append("            sp_task.user_group_access_list, \n");
			_sql.append("            sp_task.subteam_access_list, \n");
			_sql.append("            t.org_access_list, \n");
			_sql.append("            t.has_doc, \n");
			_sql.append("            t.has_uda_set2_task, \n");
			_sql.append("            t.has_uda_set3_task, \n");
			_sql.append("            t.has_uda_set4_task, \n");
			_sql.append("            t.has_uda_set6_task, \n");
			_sql.append("            t.has_uda_set7_task, \n");
			_sql.append("            t.has_issue, \n");
			_sql.append("            t.locked, \n");
			_sql.append("            t.locked_by, \n");
			_sql.append("            pr.status, \n");
			_sql.append("            psi.is_finished_state_flag, \n");
			_sql.append("            psi.is_rejected_state_flag, \n");
			_sql.append("            t.uda_set, \n");
			_sql.append("            t.sda_set, \n");
			_sql.append("            ts.early_start, \n");
			_sql.append("            ts.early_finish, \n");
			_sql.append("            ts.late_start, \n");
			_sql.append("            ts.late_finish, \n");
			_sql.append("            ts.actual_start, \n");
			_sql.append("            ts.actual_finish, \n");
			_sql.append("            ts.planned_start, \n");
			_sql.append("            ts.planned_finish, \n");
			_sql.append("            sa.start_date, \n");
			_sql.append("            sa.finish_date, \n");
			_sql.append("            ts.estimated_finish, \n");
			_sql.append("            ts.remaining_duration, \n");
			_sql.append("            ts.original_duration, \n");
			_sql.append("            ts.duration_at_completion, \n");
			_sql.append("            ts.actual_duration, \n");
			_sql.append("            sa.duration, \n");
			_sql.append("            ts.total_float, \n");
			_sql.append("            ts.start_date_variance, \n");
			_sql.append("            ts.finish_date_variance, \n");
			_sql.append("            pp.sp, \n");
			_sql.append("            pp.pp, \n");
			_sql.append("            t.percentage_est_method, \n");
			_sql.append("            t.weight, \n");
			_sql.append("            t.abs_weight, \n");
			_sql.append("            pc.percentage, \n");
			_sql.append("            pcv.percent_completion, \n");
			_sql.append("            t.sda0, t.sda1, t.sda2, t.sda3, t.sda4, \n");
			_sql.append("            t.sda5, t.sda6, t.sda7, t.sda8, t.sda9, \n");
			_sql.append("            t.sda10, t.sda11, t.sda12, t.sda13, t.sda14, \n");
			_sql.append("            t.sda15, t.sda16, t.sda17, t.sda18, t.sda19, \n");
			_sql.append("            t.uda0, t.uda1, t.uda2, t.uda3, t.uda4, \n");
			_sql.append("            t.uda5, t.uda6, t.uda7, t.uda8, t.uda9, \n");
			_sql.append("            t.uda10, t.uda11, t.uda12, t.uda13, t.uda14, \n");
			_sql.append("            t.uda15, t.uda16, t.uda17, t.uda18, t.uda19, \n");
			_sql.append("            t.uda60, t.uda61, t.uda62, t.uda63, t.uda64, \n");
			_sql.append("            t.uda65, t.uda66, t.uda67, t.uda68, t.uda69, \n");
			_sql.append("            t.uda70, t.uda71, t.uda72, t.uda73, t.uda74, \n");
			_sql.append("            t.uda75, t.uda76, t.uda77, t.uda78, t.uda79, \n");
			_sql.append("            t.knowledge_type, \n");
			_sql.append("            t.is_milestone_flag, \n");
			_sql.append("            sp_task.has_task, \n");
			_sql.append("            t.on_cp_flag, \n");
			_sql.append("            t.mpp_task_unique_id, \n");
			_sql.append("            t.created_from_mpp_flag, \n");
			_sql.append("            t.locked_columns_ref_numbers, \n");
			_sql.append("            sp_task.contain_tasks, \n");
			_sql.append("            sp_task.version, \n");
			// Kept column for column in step with the select list in loadAllSPTasksByProject.
			_sql
					.append("            sp_task.gov_commissioned_fund, \n");
			_sql.append("            sp_task.gov_grants_fund, \n");
			_sql.append("            sp_task.gov_others_fund, \n");
			_sql.append("            sp_task.gov_owned_fund \n");
			_sql.append("        FROM task t \n");
			_sql
					.append("            LEFT JOIN topic p ON t.parent_obj_key = p.topic_obj_key \n");
			_sql.append("            LEFT OUTER JOIN tm_user u2 ON t.task_owner_key = u2.user_key \n");
			_sql
					.append("            LEFT OUTER JOIN to_do td ON (td.obj_key = t.task_obj_key AND \n");
			_sql.append("                td.process_instance_key = t.process_instance_key) \n");
			_sql
					.append("            LEFT OUTER JOIN todo_owner tow ON (tow.company_key = t.company_key \n");
			_sql.append("                AND tow.obj_type = 3 AND tow.obj_key = t.task_obj_key) \n");
			_sql
					.append("            LEFT OUTER JOIN process pro ON pro.company_key = t.company_key \n");
			_sql.append("                AND pro.process_key = t.process_key \n");
			_sql
					.append("            LEFT OUTER JOIN state_instance s ON t.state_instance_key = s.state_instance_key \n");
			_sql.append("            LEFT OUTER JOIN task_schedule ts ON ts.task_obj_key = t.task_obj_key \n");
			_sql.append("            LEFT OUTER JOIN percent_completion pc ON (pc.obj_key = t.task_obj_key \n");
			_sql.append("                AND committed_flag='N') \n");
			_sql
					.append("            LEFT OUTER JOIN percent_completion_view pcv ON pcv.obj_key = t.task_obj_key \n");
			_sql
					.append("            LEFT OUTER JOIN proj_performance pp ON pp.task_obj_key = t.task_obj_key \n");
			_sql
					.append("            LEFT OUTER JOIN schedule_activity sa ON (sa.task_obj_key = t.task_obj_key \n");
			_sql
					.append("                AND sa.draft_key = (SELECT max(draft_key) FROM schedule_draft WHERE \n");
			_sql
					.append("                proj_obj_key = t.proj_obj_key AND version_type = 'B') \n");
			_sql.append("                ) \n");
			// Comma joins here also drop tasks lacking a creator, project, sp_task row or
			// obj_ref parent. The psi join can only refer to pr.
			_sql
					.append("            , tm_user u, obj_ref oref, project pr \n");
			_sql
					.append("                LEFT OUTER JOIN state_instance psi ON ( \n");
			_sql
					.append("                    psi.state_instance_key = pr.state_instance_key \n");
			_sql.append("                ) \n");
			_sql
					.append("            , sp_task_additional_attr sp_task \n");
			_sql.append("        WHERE t.company_key = :companyKey \n");
			_sql.append("            AND t.created_by = u.user_key \n");
			_sql.append("            AND pr.proj_obj_key = t.proj_obj_key \n");
			_sql.append("            AND (sp_task.task_obj_key = t.task_obj_key) \n");
			_sql.append("            AND oref.obj_key = sp_task.parent_obj_key \n");
			// extraWhere follows AND directly, so it must be a complete condition. It can
			// refer only to the aliases in this query, such as t, sp_task, pr, oref, u or ts.
			_sql.append("            AND :extraWhere \n");
			_sql.append("        ORDER BY t.seq_no ASC, t.task_obj_key ASC");

			_stmt = _conn.createStatement();
			_sqlStmt = this.getSQLStatement(_sql.toString());
			_sqlStmt.setParameter("companyKey", companyKey);
			// The Literal is placed into the text by SQLStatement when genSQLString runs.
			_sqlStmt.setParameter("extraWhere", extraWhere);

			_rs = _stmt.executeQuery(_sqlStmt.genSQLString());
			List _lis = new ArrayList();

			while (_rs.next()) {
				_lis.add(new SPTaskBase(_rs));
			}
			return _lis;

		} catch (SQLException e0) {
			// Logs the generated SQL, including the extraWhere text, before the exception goes
			// on unchanged.
			if (_sqlStmt != null)
				_cat.warn(_sqlStmt.genSQLString());
			throw e0;
		} finally {
			// Closes the result set and then the statement, ignoring close errors. The
			// connection remains the caller's to close.
			if (_rs != null)
				try {
					_rs.close();
				} catch (Exception e) {
				}
			if (_stmt != null)
				try {
					_stmt.close();
				} catch (Exception e) {
				}
		}
	}

	/**
	 * Loads one manpower requirement by key, together with its version state and the creator's id
	 * and name. Returns null when the key is unknown.
	 */
	@Override
	public SpManpowerRequirement loadSpManpowerRequirement(Connection _conn,
			int manpowerKey) throws SQLException
	{
		StringBuilder _sql = new StringBuilder();
		SQLStatement _sqlStmt = null;
		int _returnCode = 0;
		Statement _stmt = null;
		ResultSet _rs = null;
		try
		{
			_sql.append(" SELECT smr.proj_obj_key, \n");
            _sql.append("            smr.parent_obj_key, \n");
            _sql.append("            smr.version, \n");
            _sql.append("            pv.version_type, \n");
            _sql.append("            pv.being_verified_flag, \n");
            _sql.append("            pv.is_archived_flag, \n");
            _sql.append("            smr.manpower_key, \n");
            _sql.append("            smr.created_by, \n");
            _sql.append("            cu.user_id, \n");
            _sql.append("            cu.user_name, \n");
            _sql.append("            smr.created_at, \n");
            _sql.append("            smr.identification_numbers, \n");
            _sql.append("            smr.nationality, \n");
            _sql.append("            smr.gender, \n");
            _sql.append("            smr.name, \n");
            _sql.append("            smr.education_qualifications, \n");
            _sql.append("            smr.graduation_year, \n");
            _sql.append("            smr.graduation_month, \n");
            _sql.append("            smr.experience, \n");
            _sql.append("            smr.working_seniority, \n");
            _sql.append("            smr.official_rank, \n");
            _sql.append("            smr.post, \n");
            _sql.append("            smr.invested_month, \n");
            _sql.append("            smr.employed_state, \n");
            _sql.append("            smr.note, \n");
            _sql.append("            smr.seq_no, \n");
            _sql.append("            smr.is_archived_flag \n");

            _sql.append("        FROM sp_manpower_requirement smr \n");
            // Both joins are outer joins. A requirement whose version has no proj_version row, or
            // whose creator has no tm_user row, still loads with those columns null.
            _sql.append("        LEFT OUTER JOIN proj_version pv ON pv.proj_obj_key = smr.proj_obj_key AND pv.version = smr.version \n");
            _sql.append("        LEFT OUTER JOIN tm_user cu ON (cu.user_key = smr.created_by) \n"); 
            // manpower_key alone selects the row. No company or version filter is applied here,
            // and only the first match is read.
            _sql.append("        WHERE smr.manpower_key = :manpowerKey");

			_stmt = _conn.createStatement();
			_sqlStmt = getSQLStatement(_sql.toString());

			_sqlStmt.setParameter("manpowerKey", manpowerKey);

			_rs = _stmt.executeQuery(_sqlStmt.genSQLString());
			if (_rs.next())
			{
				return new SpManpowerRequirement(_rs);
			}
			return null;
		}
		catch (SQLException e)
		{
			// Logs the generated SQL, if one was built, and rethrows the original exception.
			if (_sqlStmt != null)
				_cat.warn(_sqlStmt.genSQLString());
			throw e;
		}
		finally
		{
			// Same close order and swallowing as in loadSPProjectBase. The connection stays with
			// the caller.
			if (_rs != null)
			{
				try
				{
					_rs.close();
				}
				catch (Exception ex)
				{
				}
			}
			if (_stmt != null)
			{
				try
				{
					_stmt.close();
				}
				catch (Exception ex)
				{
				}
			}
		}
	}

    /**
 * Reads manpower-requirement and budget rows for a project version, each joined with its version
 * record and creating user. Every method runs on the caller's connection and never closes or
 * commits it. Only the Statement and ResultSet opened here are closed here.
 */

    /**
     * Returns live manpower rows under one parent of a project version, in seq_no order. When
     * nothing matches it returns an empty list, never null.
     */
    @Override
    public List<SpManpowerRequirement> loadSpManpowerRequirementsByParentKey(Connection _conn, int projObjKey, int parentObjKey, int version) throws SQLException {
        StringBuilder _sql = new StringBuilder();
        SQLStatement _sqlStmt = null;
        int _returnCode = 0;
        Statement _stmt = null;
        ResultSet _rs = null;
        try {
            // This column list must stay in step with the SpManpowerRequirement(ResultSet)
            // constructor. pv.is_archived_flag and smr.is_archived_flag share one label. A JDBC
            // lookup by that label returns the first match, the version's flag, so the row's own
            // flag can only be read by position.
            _sql.append(" SELECT smr.proj_obj_key, ").append("\n");
            _sql.append("            smr.parent_obj_key, ").append("\n");
            _sql.append("            smr.version, ").append("\n");
            _sql.append("            pv.version_type, ").append("\n");
            _sql.append("            pv.being_verified_flag, ").append("\n");
            _sql.append("            pv.is_archived_flag, ").append("\n");
            _sql.append("            smr.manpower_key, ").append("\n");
            _sql.append("            smr.created_by, ").append("\n");
            _sql.append("            cu.user_id, ").append("\n");
            _sql.append("            cu.user_name, ").append("\n");
            _sql.append("            smr.created_at, ").append("\n");
            _sql.append("            smr.identification_numbers, ").append("\n");
            _sql.append("            smr.nationality, ").append("\n");
            _sql.append("            smr.gender, ").append("\n");
            _sql.append("            smr.name, ").append("\n");
            _sql.append("            smr.education_qualifications, ").append("\n");
            _sql.append("            smr.graduation_year, ").append("\n");
            _sql.append("            smr.graduation_month, ").append("\n");
            _sql.append("            smr.experience, ").append("\n");
            _sql.append("            smr.working_seniority, ").append("\n");
            _sql.append("            smr.official_rank, ").append("\n");
            _sql.append("            smr.post, ").append("\n");
            _sql.append("            smr.invested_month, ").append("\n");
            _sql.append("            smr.employed_state, ").append("\n");
            _sql.append("            smr.note, ").append("\n");
            _sql.append("            smr.seq_no, ").append("\n");
            _sql.append("            smr.is_archived_flag ").append("\n");
            _sql.append("        FROM sp_manpower_requirement smr ").append("\n");
            // The outer join keeps a row whose version record is missing. In that case
            // version_type, being_verified_flag and the version's archive flag read as SQL NULL.
            _sql.append("        LEFT OUTER JOIN proj_version pv ON pv.proj_obj_key = smr.proj_obj_key AND pv.version = smr.version ").append("\n");
            // Likewise, a creator with no tm_user row yields NULL user_id and user_name instead of
            // dropping the row.
            _sql.append("        LEFT OUTER JOIN tm_user cu ON (cu.user_key = smr.created_by) ").append("\n");
            // SQLStatement replaces named markers such as :projObjKey with their values.
            // genSQLString returns the finished text that a plain Statement runs, so no value is
            // bound through JDBC.
            _sql.append("        WHERE smr.proj_obj_key = :projObjKey ").append("\n");
            _sql.append("            AND smr.parent_obj_key = :parentObjKey ").append("\n");
            _sql.append("            AND smr.version = :version ").append("\n");
            // Archived requirement rows are left out here. The extra-where finders do not apply
            // this filter.
            _sql.append("            AND smr.is_archived_flag = 'N' ").append("\n");
            // Rows with equal seq_no have no tie-break, so their relative order may differ between
            // runs.
            _sql.append("        ORDER BY smr.seq_no ASC");
            // The statement is created before the SQLStatement exists. If this call fails,
            // _sqlStmt is still null and the catch logs nothing.
            _stmt = _conn.createStatement();
            _sqlStmt = getSQLStatement(_sql.toString());
            _sqlStmt.setParameter("projObjKey", projObjKey);
            _sqlStmt.setParameter("parentObjKey", parentObjKey);
            _sqlStmt.setParameter("version", version);
            _rs = _stmt.executeQuery(_sqlStmt.genSQLString());
            List<SpManpowerRequirement> _lis = new ArrayList<SpManpowerRequirement>();
            while (_rs.next()) {
                _lis.add(new SpManpowerRequirement(_rs));
            }
            return _lis;
        } catch (SQLException sqlEx) {
            // genSQLString runs again here to log the exact SQL with its values filled in. The
            // original exception is then rethrown unchanged.
            if (_sqlStmt != null) _cat.warn(_sqlStmt.genSQLString());
            throw sqlEx;
        } finally {
            // The result set is closed before its statement. Close failures are swallowed so they
            // cannot replace an exception already in flight or the list being returned.
            if (_rs != null) try { _rs.close(); } catch (Exception e) {}
            if (_stmt != null) try { _stmt.close(); } catch (Exception e) {}
        }
    }

    /**
     * Works like the parent lookup but spans every parent in the project version. Archived rows
     * are still excluded, and an empty list comes back when none match.
     */
    @Override
    public List<SpManpowerRequirement> loadSpManpowerRequirementsByProjKey(Connection _conn, int projObjKey, int version) throws SQLException {
        StringBuilder _sql = new StringBuilder();
        SQLStatement _sqlStmt = null;
        int _returnCode = 0;
        Statement _stmt = null;
        ResultSet _rs = null;
        try {
            // This column list must match the one in the parent lookup, because both feed the same
            // constructor.
            _sql.append(" SELECT smr.proj_obj_key, ").append("\n");
            _sql.append("            smr.parent_obj_key, ").append("\n");
            _sql.append("            smr.version, ").append("\n");
            _sql.append("            pv.version_type, ").append("\n");
            _sql.append("            pv.being_verified_flag, ").append("\n");
            _sql.append("            pv.is_archived_flag, ").append("\n");
            _sql.append("            smr.manpower_key, ").append("\n");
            _sql.append("            smr.created_by, ").append("\n");
            _sql.append("            cu.user_id, ").append("\n");
            _sql.append("            cu.user_name, ").append("\n");
            _sql.append("            smr.created_at, ").append("\n");
            _sql.append("            smr.identification_numbers, ").append("\n");
            _sql.append("            smr.nationality, ").append("\n");
            _sql.append("            smr.gender, ").append("\n");
            _sql.append("            smr.name, ").append("\n");
            _sql.append("            smr.education_qualifications, ").append("\n");
            _sql.append("            smr.graduation_year, ").append("\n");
            _sql.append("            smr.graduation_month, ").append("\n");
            _sql.append("            smr.experience, ").append("\n");
            _sql.append("            smr.working_seniority, ").append("\n");
            _sql.append("            smr.official_rank, ").append("\n");
            _sql.append("            smr.post, ").append("\n");
            _sql.append("            smr.invested_month, ").append("\n");
            _sql.append("            smr.employed_state, ").append("\n");
            _sql.append("            smr.note, ").append("\n");
            _sql.append("            smr.seq_no, ").append("\n");
            _sql.append("            smr.is_archived_flag ").append("\n");
            _sql.append("        FROM sp_manpower_requirement smr ").append("\n");
            _sql.append("        LEFT OUTER JOIN proj_version pv ON pv.proj_obj_key = smr.proj_obj_key AND pv.version = smr.version ").append("\n");
            _sql.append("        LEFT OUTER JOIN tm_user cu ON (cu.user_key = smr.created_by) ").append("\n");
            _sql.append("        WHERE smr.proj_obj_key = :projObjKey ").append("\n");
            _sql.append("            AND smr.version = :version ").append("\n");
            _sql.append("            AND smr.is_archived_flag = 'N' ").append("\n");
            _sql.append("        ORDER BY smr.seq_no ASC");
            _stmt = _conn.createStatement();
            _sqlStmt = getSQLStatement(_sql.toString());
            _sqlStmt.setParameter("projObjKey", projObjKey);
            _sqlStmt.setParameter("version", version);
            _rs = _stmt.executeQuery(_sqlStmt.genSQLString());
            List<SpManpowerRequirement> _lis = new ArrayList<SpManpowerRequirement>();
            while (_rs.next()) {
                _lis.add(new SpManpowerRequirement(_rs));
            }
            return _lis;
        } catch (SQLException sqlEx) {
            if (_sqlStmt != null) _cat.warn(_sqlStmt.genSQLString());
            throw sqlEx;
        } finally {
            if (_rs != null) try { _rs.close(); } catch (Exception e) {}
            if (_stmt != null) try { _stmt.close(); } catch (Exception e) {}
        }
    }

    /**
     * Returns rows of one project narrowed by a condition from the caller. No version or archive
     * filter is applied, so archived rows and every version come back unless extraWhere excludes
     * them.
     */
    @Override
    public List<SpManpowerRequirement> findSpManpowerRequirementsByExtraWhere(Connection _conn, int projObjKey, Literal extraWhere) throws SQLException {
        StringBuilder _sql = new StringBuilder();
        SQLStatement _sqlStmt = null;
        int _returnCode = 0;
        Statement _stmt = null;
        ResultSet _rs = null;
        try {
            _sql.append(" SELECT smr.proj_obj_key, ").append("\n");
            _sql.append("            smr.parent_obj_key, ").append("\n");
            _sql.append("            smr.version, ").append("\n");
            _sql.append("            pv.version_type, ").append("\n");
            _sql.append("            pv.being_verified_flag, ").append("\n");
            _sql.append("            pv.is_archived_flag, ").append("\n");
            _sql.append("            smr.manpower_key, ").append("\n");
            _sql.append("            smr.created_by, ").append("\n");
            _sql.append("            cu.user_id, ").append("\n");
            _sql.append("            cu.user_name, ").append("\n");
            _sql.append("            smr.created_at, ").append("\n");
            _sql.append("            smr.identification_numbers, ").append("\n");
            _sql.append("            smr.nationality, ").append("\n");
            _sql.append("            smr.gender, ").append("\n");
            _sql.append("            smr.name, ").append("\n");
            _sql.append("            smr.education_qualifications, ").append("\n");
            _sql.append("            smr.graduation_year, ").append("\n");
            _sql.append("            smr.graduation_month, ").append("\n");
            _sql.append("            smr.experience, ").append("\n");
            _sql.append("            smr.working_seniority, ").append("\n");
            _sql.append("            smr.official_rank, ").append("\n");
            _sql.append("            smr.post, ").append("\n");
            _sql.append("            smr.invested_month, ").append("\n");
            _sql.append("            smr.employed_state, ").append("\n");
            _sql.append("            smr.note, ").append("\n");
            _sql.append("            smr.seq_no, ").append("\n");
            _sql.append("            smr.is_archived_flag ").append("\n");
            _sql.append("        FROM sp_manpower_requirement smr ").append("\n");
            _sql.append("        LEFT OUTER JOIN proj_version pv ON pv.proj_obj_key = smr.proj_obj_key AND pv.version = smr.version ").append("\n");
            _sql.append("        LEFT OUTER JOIN tm_user cu ON (cu.user_key = smr.created_by) ").append("\n");
            _sql.append("        WHERE smr.proj_obj_key = :projObjKey ").append("\n");
            // Whatever extraWhere renders to follows AND, so it must be a complete boolean
            // condition over the aliases smr, pv or cu.
            _sql.append("            AND :extraWhere ").append("\n");
            // ORDER BY comes after the caller's condition, so extraWhere cannot carry its own
            // ORDER BY or GROUP BY.
            _sql.append("        ORDER BY smr.seq_no ASC");
            _stmt = _conn.createStatement();
            _sqlStmt = getSQLStatement(_sql.toString());
            _sqlStmt.setParameter("projObjKey", projObjKey);
            _sqlStmt.setParameter("extraWhere", extraWhere);
            _rs = _stmt.executeQuery(_sqlStmt.genSQLString());
            List<SpManpowerRequirement> _lis = new ArrayList<SpManpowerRequirement>();
            while (_rs.next()) {
                _lis.add(new SpManpowerRequirement(_rs));
            }
            return _lis;
        } catch (SQLException sqlEx) {
            if (_sqlStmt != null) _cat.warn(_sqlStmt.genSQLString());
            throw sqlEx;
        } finally {
            if (_rs != null) try { _rs.close(); } catch (Exception e) {}
            if (_stmt != null) try { _stmt.close(); } catch (Exception e) {}
        }

    }

    /**
     * Works like the project finder but spans every project of one company. It likewise applies no
     * version or archive filter of its own.
     */
    @Override
    public List<SpManpowerRequirement> findAllSpManpowerRequirementsByExtraWhere(Connection _conn, int companyKey, Literal extraWhere) throws SQLException {
        StringBuilder _sql = new StringBuilder();
        SQLStatement _sqlStmt = null;
        int _returnCode = 0;
        Statement _stmt = null;
        ResultSet _rs = null;
        try {
            _sql.append(" SELECT smr.proj_obj_key, ").append("\n");
            _sql.append("            smr.parent_obj_key, ").append("\n");
            _sql.append("            smr.version, ").append("\n");
            _sql.append("            pv.version_type, ").append("\n");
            _sql.append("            pv.being_verified_flag, ").append("\n");
            _sql.append("            pv.is_archived_flag, ").append("\n");
            _sql.append("            smr.manpower_key, ").append("\n");
            _sql.append("            smr.created_by, ").append("\n");
            _sql.append("            cu.user_id, ").append("\n");
            _sql.append("            cu.user_name, ").append("\n");
            _sql.append("            smr.created_at, ").append("\n");
            _sql.append("            smr.identification_numbers, ").append("\n");
            _sql.append("            smr.nationality, ").append("\n");
            _sql.append("            smr.gender, ").append("\n");
            _sql.append("            smr.name, ").append("\n");
            _sql.append("            smr.education_qualifications, ").append("\n");
            _sql.append("            smr.graduation_year, ").append("\n");
            _sql.append("            smr.graduation_month, ").append("\n");
            _sql.append("            smr.experience, ").append("\n");
            _sql.append("            smr.working_seniority, ").append("\n");
            _sql.append("            smr.official_rank, ").append("\n");
            _sql.append("            smr.post, ").append("\n");
            _sql.append("            smr.invested_month, ").append("\n");
            _sql.append("            smr.employed_state, ").append("\n");
            _sql.append("            smr.note, ").append("\n");
            _sql.append("            smr.seq_no, ").append("\n");
            _sql.append("            smr.is_archived_flag ").append("\n");
            _sql.append("        FROM sp_manpower_requirement smr ").append("\n");
            // This is written as an outer join, but the WHERE on p.company_key drops requirement
            // rows that have no project row, because their company_key is NULL.
            _sql.append("        LEFT OUTER JOIN project p ON p.proj_obj_key = smr.proj_obj_key ").append("\n");
            _sql.append("        LEFT OUTER JOIN proj_version pv ON pv.proj_obj_key = smr.proj_obj_key AND pv.version = smr.version ").append("\n");
            _sql.append("        LEFT OUTER JOIN tm_user cu ON (cu.user_key = smr.created_by) ").append("\n");
            _sql.append("        WHERE p.company_key = :companyKey ").append("\n");
            // As above, this must be a full condition. Here the alias p is available as well.
            _sql.append("            AND :extraWhere ").append("\n");
            _sql.append("        ORDER BY smr.seq_no ASC");
            _stmt = _conn.createStatement();
            _sqlStmt = getSQLStatement(_sql.toString());
            _sqlStmt.setParameter("companyKey", companyKey);
            _sqlStmt.setParameter("extraWhere", extraWhere);
            _rs = _stmt.executeQuery(_sqlStmt.genSQLString());
            List<SpManpowerRequirement> _lis = new ArrayList<SpManpowerRequirement>();
            while (_rs.next()) {
                _lis.add(new SpManpowerRequirement(_rs));
            }
            return _lis;
        } catch (SQLException sqlEx) {
            if (_sqlStmt != null) _cat.warn(_sqlStmt.genSQLString());
            throw sqlEx;
        } finally {
            if (_rs != null) try { _rs.close(); } catch (Exception e) {}
            if (_stmt != null) try { _stmt.close(); } catch (Exception e) {}
        }
    }

    /**
     * Returns one budget row by its key, or null when none exists. No archive filter applies, so
     * an archived budget is returned too.
     */
    @Override
    public SpBudget loadSpBudget(Connection _conn, int budgetKey) throws SQLException {
        StringBuilder _sql = new StringBuilder();
        SQLStatement _sqlStmt = null;
        int _returnCode = 0;
        Statement _stmt = null;
        ResultSet _rs = null;
        try {
            // This column list must stay in step with the SpBudget(ResultSet) constructor. As with
            // manpower, the version's and the row's is_archived_flag share one label, and a lookup
            // by label finds the version's flag first.
            _sql.append(" SELECT sb.proj_obj_key, ").append("\n");
            _sql.append("                sb.parent_obj_key, ").append("\n");
            _sql.append("                sb.version, ").append("\n");
            _sql.append("                pv.version_type, ").append("\n");
            _sql.append("                pv.being_verified_flag, ").append("\n");
            _sql.append("                pv.is_archived_flag, ").append("\n");
            _sql.append("                sb.budget_key, ").append("\n");
            _sql.append("                sb.created_by, ").append("\n");
            _sql.append("                cu.user_id, ").append("\n");
            _sql.append("                cu.user_name, ").append("\n");
            _sql.append("                sb.created_at, ").append("\n");
            _sql.append("                sb.order_1_subject, ").append("\n");
            _sql.append("                sb.order_2_subject, ").append("\n");
            _sql.append("                sb.order_2_subject_ext, ").append("\n");
            _sql.append("                sb.order_3_subject, ").append("\n");
            _sql.append("                sb.order_3_subject_ext, ").append("\n");
            _sql.append("                sb.order_4_subject, ").append("\n");
            _sql.append("                sb.order_4_subject_ext, ").append("\n");
            _sql.append("                sb.idb_fund, ").append("\n");
            _sql.append("                sb.idb_fund_percent, ").append("\n");
            _sql.append("                sb.owned_fund, ").append("\n");
            _sql.append("                sb.owned_fund_percent, ").append("\n");
            _sql.append("                sb.fund_sum, ").append("\n");
            _sql.append("                sb.fund_sum_percent, ").append("\n");
            _sql.append("                sb.valuate_description, ").append("\n");
            _sql.append("                sb.seq_no, ").append("\n");
            _sql.append("                sb.is_archived_flag ").append("\n");
            _sql.append("            FROM    sp_budget sb ").append("\n");
            _sql.append("                        LEFT OUTER JOIN proj_version pv ON pv.proj_obj_key = sb.proj_obj_key AND pv.version = sb.version ").append("\n");
            _sql.append("                        LEFT OUTER JOIN tm_user cu ON (cu.user_key = sb.created_by) ").append("\n");
            // Only the first row is read, so if several rows match, the rest are ignored.
            _sql.append("            WHERE sb.budget_key = :budgetKey");
            _stmt = _conn.createStatement();
            _sqlStmt = getSQLStatement(_sql.toString());
            _sqlStmt.setParameter("budgetKey", budgetKey);
            _rs = _stmt.executeQuery(_sqlStmt.genSQLString());
            // The object is built from the open cursor before finally closes it. Returning from
            // inside try still runs finally.
            if (_rs.next()) {
                return new SpBudget(_rs);
            }
        } catch (SQLException sqlEx) {
            if (_sqlStmt != null) _cat.warn(_sqlStmt.genSQLString());
            throw sqlEx;
        } finally {
            if (_rs != null) try { _rs.close(); } catch (Exception e) {}
            if (_stmt != null) try { _stmt.close(); } catch (Exception e) {}
        }
        // Reached only when the query returned no row.
        return null;
    }

    /**
     * Returns every budget of a project version, archived ones included, ordered by seq_no. When
     * none match it returns an empty list, never null.
     */
    @Override
    public List<SpBudget> loadSpBudgetByProj(Connection _conn, int projObjKey, int version) throws SQLException {
        StringBuilder _sql = new StringBuilder();
        SQLStatement _sqlStmt = null;
        int _returnCode = 0;
        Statement _stmt = null;
        ResultSet _rs = null;
        try {
            _sql.append(" SELECT sb.proj_obj_key, ").append("\n");
            _sql.append("                sb.parent_obj_key, ").append("\n");
            _sql.append("                sb.version, ").append("\n");
            _sql.append("                pv.version_type, ").append("\n");
            _sql.append("                pv.being_verified_flag, ").append("\n");
            _sql.append("                pv.is_archived_flag, ").append("\n");
            _sql.append("                sb.budget_key, ").append("\n");
            _sql.append("                sb.created_by, ").append("\n");
            _sql.append("                cu.user_id, ").append("\n");
            _sql.append("                cu.user_name, ").append("\n");
            _sql.append("                sb.created_at, ").append("\n");
            _sql.append("                sb.order_1_subject, ").append("\n");
            _sql.append("                sb.order_2_subject, ").append("\n");
            _sql.append("                sb.order_2_subject_ext, ").append("\n");
            _sql.append("                sb.order_3_subject, ").append("\n");
            _sql.append("                sb.order_3_subject_ext, ").append("\n");
            _sql.append("                sb.order_4_subject, ").append("\n");
            _sql.append("                sb.order_4_subject_ext, ").append("\n");
            _sql.append("                sb.idb_fund, ").append("\n");
            _sql.append("                sb.idb_fund_percent, ").append("\n");
            _sql.append("                sb.owned_fund, ").append("\n");
            _sql.append("                sb.owned_fund_percent, ").append("\n");
            _sql.append("                sb.fund_sum, ").append("\n");
            _sql.append("                sb.fund_sum_percent, ").append("\n");
            _sql.append("                sb.valuate_description, ").append("\n");
            _sql.append("                sb.seq_no, ").append("\n");
            _sql.append("                sb.is_archived_flag ").append("\n");
            _sql.append("            FROM    sp_budget sb ").append("\n");
            _sql.append("                        LEFT OUTER JOIN proj_version pv ON pv.proj_obj_key = sb.proj_obj_key AND pv.version = sb.version ").append("\n");
            _sql.append("                        LEFT OUTER JOIN tm_user cu ON (cu.user_key = sb.created_by) ").append("\n");
            _sql.append("            WHERE sb.proj_obj_key = :projObjKey AND sb.version = :version ").append("\n");
            // budget_key breaks seq_no ties, so the order repeats across calls. For example, two
            // rows with seq_no 1 and keys 7 and 4 always come back as 4, then 7.
            _sql.append("            ORDER BY sb.seq_no ASC, sb.budget_key ASC");
            _stmt = _conn.createStatement();
            _sqlStmt = getSQLStatement(_sql.toString());
            _sqlStmt.setParameter("projObjKey", projObjKey);
            _sqlStmt.setParameter("version", version);
            _rs = _stmt.executeQuery(_sqlStmt.genSQLString());
            List<SpBudget> _lis = new ArrayList<SpBudget>();
            while (_rs.next()) {
                _lis.add(new SpBudget(_rs));
            }
            return _lis;
        } catch (SQLException sqlEx) {
            if (_sqlStmt != null) _cat.warn(_sqlStmt.genSQLString());
            throw sqlEx;
        } finally {
            if (_rs != null) try { _rs.close(); } catch (Exception e) {}
            if (_stmt != null) try { _stmt.close(); } catch (Exception e) {}
        }
    }

    /**
     * Returns budgets under one parent of a project version, archived ones included, in the same
     * order as the project-wide load.
     */
    @Override
    public List<SpBudget> loadSpBudgetsByParent(Connection _conn, int projObjKey, int parentObjKey, int version) throws SQLException {
        StringBuilder _sql = new StringBuilder();
        SQLStatement _sqlStmt = null;
        int _returnCode = 0;
        Statement _stmt = null;
        ResultSet _rs = null;
        try {
            _sql.append(" SELECT sb.proj_obj_key, ").append("\n");
            _sql.append("                sb.parent_obj_key, ").append("\n");
            _sql.append("                sb.version, ").append("\n");
            _sql.append("                pv.version_type, ").append("\n");
            _sql.append("                pv.being_verified_flag, ").append("\n");
            _sql.append("                pv.is_archived_flag, ").append("\n");
            _sql.append("                sb.budget_key, ").append("\n");
            _sql.append("                sb.created_by, ").append("\n");
            _sql.append("                cu.user_id, ").append("\n");
            _sql.append("                cu.user_name, ").append("\n");
            _sql.append("                sb.created_at, ").append("\n");
            _sql.append("                sb.order_1_subject, ").append("\n");
            _sql.append("                sb.order_2_subject, ").append("\n");
            _sql.append("                sb.order_2_subject_ext, ").append("\n");
            _sql.append("                sb.order_3_subject, ").append("\n");
            _sql.append("                sb.order_3_subject_ext, ").append("\n");
            _sql.append("                sb.order_4_subject, ").append("\n");
            _sql.append("                sb.order_4_subject_ext, ").append("\n");
            _sql.append("                sb.idb_fund, ").append("\n");
            _sql.append("                sb.idb_fund_percent, ").append("\n");
            _sql.append("                sb.owned_fund, ").append("\n");
            _sql.append("                sb.owned_fund_percent, ").append("\n");
            _sql.append("                sb.fund_sum, ").append("\n");
            _sql.append("                sb.fund_sum_percent, ").append("\n");
            _sql.append("                sb.valuate_description, ").append("\n");
            _sql.append("                sb.seq_no, ").append("\n");
            _sql.append("                sb.is_archived_flag ").append("\n");
            _sql.append("            FROM    sp_budget sb ").append("\n");
            _sql.append("                        LEFT OUTER JOIN proj_version pv ON pv.proj_obj_key = sb.proj_obj_key AND pv.version = sb.version ").append("\n");
            _sql.append("                        LEFT OUTER JOIN tm_user cu ON (cu.user_key = sb.created_by) ").append("\n");
            // This fragment ends without a trailing space. The appended newline is what keeps
            // :parentObjKey apart from ORDER BY, so dropping it would join the two tokens.
            _sql.append("            WHERE sb.proj_obj_key = :projObjKey AND sb.version = :version AND sb.parent_obj_key = :parentObjKey").append("\n");
            _sql.append("            ORDER BY sb.seq_no ASC, sb.budget_key ASC");
            _stmt = _conn.createStatement();
            _sqlStmt = getSQLStatement(_sql.toString());
            _sqlStmt.setParameter("projObjKey", projObjKey);
            _sqlStmt.setParameter("parentObjKey", parentObjKey);
            _sqlStmt.setParameter("version", version);
            _rs = _stmt.executeQuery(_sqlStmt.genSQLString());
            List<SpBudget> _lis = new ArrayList<SpBudget>();
            while (_rs.next()) {
                _lis.add(new SpBudget(_rs));
            }
            return _lis;
        } catch (SQLException sqlEx) {
            if (_sqlStmt != null) _cat.warn(_sqlStmt.genSQLString());
            throw sqlEx;
        } finally {
            if (_rs != null) try { _rs.close(); } catch (Exception e) {}
            if (_stmt != null) try { _stmt.close(); } catch (Exception e) {}
        }
    }

    /**
 * Spring repository for subprojects, modification logs, progress reports and phase reports. Every
 * method follows one pattern: it builds SQL text with :name placeholders, binds values through
 * SQLStatement, and runs the generated string on a plain Statement from the caller's connection.
 * The caller keeps ownership of the connection; only the statement and result set are closed here.
 */

	/**
	 * Returns the subproject with this key, or null when there is none. If several rows match,
	 * only the first is read.
	 */
	@Override
	public SpSubproject loadSpSubproject(Connection _conn, int subprojectKey) throws SQLException
	{
		StringBuilder _sql = new StringBuilder();
		SQLStatement _sqlStmt = null;
		int _returnCode = 0;
		Statement _stmt = null;
		ResultSet _rs = null;

		try
		{
			_sql.append(" SELECT ss.proj_obj_key, \n");
			_sql.append("            ss.parent_obj_key, \n");
			_sql.append("            ss.version, \n");
			_sql.append("            pv.version_type, \n");
			_sql.append("            pv.being_verified_flag, \n");
			// Both proj_version and sp_subproject supply a column named is_archived_flag, and the
			// version's comes first. JDBC lookup by label matches the first column with that name,
			// so reordering these two changes which flag a by-name read sees.
			_sql.append("            pv.is_archived_flag, \n");
			_sql.append("            ss.subproject_key, \n");
			_sql.append("            ss.created_by, \n");
			_sql.append("            cu.user_id, \n");
			_sql.append("            cu.user_name, \n");
			_sql.append("            ss.created_at, \n");
			_sql.append("            ss.subproject_summary, \n");
			_sql.append("            ss.subproject_unit, \n");
			_sql.append("            ss.note, \n");
			_sql.append("            ss.commissioned_fund, \n");
			_sql.append("            ss.owned_fund, \n");
			_sql.append("            ss.salary_commissioned_fund, \n");
			_sql.append("            ss.salary_owned_fund, \n");
			_sql.append("            ss.management_commissioned_fund, \n");
			_sql.append("            ss.management_owned_fund, \n");
			_sql.append("            ss.others_commissioned_fund, \n");
			_sql.append("            ss.others_owned_fund, \n");
			_sql.append("            ss.business_tax_commissioned_fund, \n");
			_sql.append("            ss.business_tax_owned_fund, \n");
			_sql.append("            ss.public_commissioned_fund, \n");
			_sql.append("            ss.public_owned_fund, \n");
			_sql.append("            ss.original_labor_task_key, \n");
			_sql.append("            ss.seq_no, \n");
			_sql.append("            ss.is_archived_flag \n");
			
			_sql.append("        FROM sp_subproject ss \n");
			// Outer joins keep the subproject even without a matching version or creating user. In
			// that case version_type, the version flags, user_id and user_name come back as SQL
			// NULL.
			_sql.append("        LEFT OUTER JOIN proj_version pv ON pv.proj_obj_key = ss.proj_obj_key AND pv.version = ss.version \n");
			_sql.append("        LEFT OUTER JOIN tm_user cu ON (cu.user_key = ss.created_by) \n");
			_sql.append("        WHERE ss.subproject_key = :subprojectKey");
			_stmt = _conn.createStatement();
			_sqlStmt = getSQLStatement(_sql.toString());
			_sqlStmt.setParameter("subprojectKey", subprojectKey);
			
			// The :name placeholders are replaced inside genSQLString, so the database receives
			// the finished text rather than bound parameters.
			_rs = _stmt.executeQuery(_sqlStmt.genSQLString());
			
			if (_rs.next())
			{
				return new SpSubproject(_rs);
			}
			return null;
		}
		catch (SQLException e0)
		{
			// _sqlStmt is still null if createStatement threw. Otherwise the exact SQL that failed
			// is logged, and the original exception is rethrown unchanged.
			if (_sqlStmt != null)
			{
				_cat.warn(_sqlStmt.genSQLString());
			}
			throw e0;
		}
		finally
		{
			// Closed in reverse order of opening: the result set first, then its statement. Close
			// errors are ignored so they cannot replace the exception being thrown or the value
			// being returned.
			if (_rs != null)
			{
				try
				{
					_rs.close();
				}
				catch (Exception e)
				{
				}
			}
			if (_stmt != null)
			{
				try
				{
					_stmt.close();
				}
				catch (Exception e)
				{
				}
			}
		}
	}

	/**
	 * Active children of one parent within a single project version. Returns an empty list, never
	 * null, when none exist.
	 */
	@Override
	public List<SpSubproject> loadSpSubprojectsByParentKey(Connection _conn, int projObjKey, int parentObjKey, int version) throws SQLException
	{
		StringBuilder _sql = new StringBuilder();
		SQLStatement _sqlStmt = null;
		int _returnCode = 0;
		Statement _stmt = null;
		ResultSet _rs = null;

		try
		{
			// The four subproject queries select the same columns in the same order, and every row
			// goes to the same SpSubproject constructor. A change to one column list must be made
			// to all four.
			_sql.append(" SELECT ss.proj_obj_key, \n");
			_sql.append("            ss.parent_obj_key, \n");
			_sql.append("            ss.version, \n");
			_sql.append("            pv.version_type, \n");
			_sql.append("            pv.being_verified_flag, \n");
			_sql.append("            pv.is_archived_flag, \n");
			_sql.append("            ss.subproject_key, \n");
			_sql.append("            ss.created_by, \n");
			_sql.append("            cu.user_id, \n");
			_sql.append("            cu.user_name, \n");
			_sql.append("            ss.created_at, \n");
			_sql.append("            ss.subproject_summary, \n");
			_sql.append("            ss.subproject_unit, \n");
			_sql.append("            ss.note, \n");
			_sql.append("            ss.commissioned_fund, \n");
			_sql.append("            ss.owned_fund, \n");
			_sql.append("            ss.salary_commissioned_fund, \n");
			_sql.append("            ss.salary_owned_fund, \n");
			_sql.append("            ss.management_commissioned_fund, \n");
			_sql.append("            ss.management_owned_fund, \n");
			_sql.append("            ss.others_commissioned_fund, \n");
			_sql.append("            ss.others_owned_fund, \n");
			_sql.append("            ss.business_tax_commissioned_fund, \n");
			_sql.append("            ss.business_tax_owned_fund, \n");
			_sql.append("            ss.public_commissioned_fund, \n");
			_sql.append("            ss.public_owned_fund, \n");
			_sql.append("            ss.original_labor_task_key, \n");
			_sql.append("            ss.seq_no, \n");
			_sql.append("            ss.is_archived_flag \n");
			
			_sql.append("        FROM sp_subproject ss \n");
			_sql.append("        LEFT OUTER JOIN proj_version pv ON pv.proj_obj_key = ss.proj_obj_key AND pv.version = ss.version \n");
			_sql.append("        LEFT OUTER JOIN tm_user cu ON (cu.user_key = ss.created_by) \n");
			_sql.append("        WHERE ss.proj_obj_key = :projObjKey \n");
			_sql.append("            AND ss.parent_obj_key = :parentObjKey \n");
			_sql.append("            AND ss.version = :version \n");
			// Archived subprojects are left out, so callers see only rows flagged 'N'.
			_sql.append("            AND ss.is_archived_flag = 'N' \n");
			// seq_no gives the display order of siblings.
			_sql.append("        ORDER BY ss.seq_no ASC");
			_stmt = _conn.createStatement();
			_sqlStmt = getSQLStatement(_sql.toString());
			_sqlStmt.setParameter("projObjKey", projObjKey);
			_sqlStmt.setParameter("parentObjKey", parentObjKey);
			_sqlStmt.setParameter("version", version);

			_rs = _stmt.executeQuery(_sqlStmt.genSQLString());			
			List<SpSubproject>_lis = new java.util.ArrayList<>();
			while (_rs.next())
			{
				_lis.add(new SpSubproject(_rs));
			}
			return _lis;
		}
		catch (SQLException e0)
		{
			if (_sqlStmt != null)
			{
				_cat.warn(_sqlStmt.genSQLString());
			}
			throw e0;
		}
		finally
		{
			if (_rs != null)
			{
				try
				{
					_rs.close();
				}
				catch (Exception e)
				{
				}
			}
			if (_stmt != null)
			{
				try
				{
					_stmt.close();
				}
				catch (Exception e)
				{
				}
			}
		}
	}
	
	/**
	 * All active subprojects of a project version, across every parent, ordered by seq_no only.
	 * Children of different parents are therefore interleaved by their seq_no values.
	 */
	@Override
	public List<SpSubproject> loadSpSubprojectsByProjKey(Connection _conn, int projObjKey, int version) throws SQLException
	{
		StringBuilder _sql = new StringBuilder();
		SQLStatement _sqlStmt = null;
		int _returnCode = 0;
		Statement _stmt = null;
		ResultSet _rs = null;

		try
		{
			_sql.append(" SELECT ss.proj_obj_key, \n");
			_sql.append("            ss.parent_obj_key, \n");
			_sql.append("            ss.version, \n");
			_sql.append("            pv.version_type, \n");
			_sql.append("            pv.being_verified_flag, \n");
			_sql.append("            pv.is_archived_flag, \n");
			_sql.append("            ss.subproject_key, \n");
			_sql.append("            ss.created_by, \n");
			_sql.append("            cu.user_id, \n");
			_sql.append("            cu.user_name, \n");
			_sql.append("            ss.created_at, \n");
			_sql.append("            ss.subproject_summary, \n");
			_sql.append("            ss.subproject_unit, \n");
			_sql.append("            ss.note, \n");
			_sql.append("            ss.commissioned_fund, \n");
			_sql.append("            ss.owned_fund, \n");
			_sql.append("            ss.salary_commissioned_fund, \n");
			_sql.append("            ss.salary_owned_fund, \n");
			_sql.append("            ss.management_commissioned_fund, \n");
			_sql.append("            ss.management_owned_fund, \n");
			_sql.append("            ss.others_commissioned_fund, \n");
			_sql.append("            ss.others_owned_fund, \n");
			_sql.append("            ss.business_tax_commissioned_fund, \n");
			_sql.append("            ss.business_tax_owned_fund, \n");
			_sql.append("            ss.public_commissioned_fund, \n");
			_sql.append("            ss.public_owned_fund, \n");
			_sql.append("            ss.original_labor_task_key, \n");
			_sql.append("            ss.seq_no, \n");
			_sql.append("            ss.is_archived_flag \n");
		
			_sql.append("        FROM sp_subproject ss \n");
			_sql.append("        LEFT OUTER JOIN proj_version pv ON pv.proj_obj_key = ss.proj_obj_key AND pv.version = ss.version \n");
			_sql.append("        LEFT OUTER JOIN tm_user cu ON (cu.user_key = ss.created_by) \n");
			_sql.append("        WHERE ss.proj_obj_key = :projObjKey \n");
			_sql.append("            AND ss.version = :version \n");
			_sql.append("            AND ss.is_archived_flag = 'N' \n");
			_sql.append("        ORDER BY ss.seq_no ASC");
			_stmt = _conn.createStatement();
			_sqlStmt = getSQLStatement(_sql.toString());
			_sqlStmt.setParameter("projObjKey", projObjKey);
			_sqlStmt.setParameter("version", version);

			_rs = _stmt.executeQuery(_sqlStmt.genSQLString());			
			List<SpSubproject>_lis = new java.util.ArrayList<>();
			while (_rs.next())
			{
				_lis.add(new SpSubproject(_rs));
			}
			return _lis;
		}
		catch (SQLException e0)
		{
			if (_sqlStmt != null)
			{
				_cat.warn(_sqlStmt.genSQLString());
			}
			throw e0;
		}
		finally
		{
			if (_rs != null)
			{
				try
				{
					_rs.close();
				}
				catch (Exception e)
				{
				}
			}
			if (_stmt != null)
			{
				try
				{
					_stmt.close();
				}
				catch (Exception e)
				{
				}
			}
		}
	}
	
	/**
	 * Unlike the two list loaders above, this one has no version or archive filter. extraWhere
	 * must add those if they are wanted.
	 */
	@Override
	public List<SpSubproject> findSpSubprojectsByExtraWhere(Connection _conn, int projObjKey, Literal extraWhere) throws SQLException
	{
		StringBuilder _sql = new StringBuilder();
		SQLStatement _sqlStmt = null;
		int _returnCode = 0;
		Statement _stmt = null;
		ResultSet _rs = null;

		try
		{
			_sql.append(" SELECT ss.proj_obj_key, \n");
			_sql.append("            ss.parent_obj_key, \n");
			_sql.append("            ss.version, \n");
			_sql.append("            pv.version_type, \n");
			_sql.append("            pv.being_verified_flag, \n");
			_sql.append("            pv.is_archived_flag, \n");
			_sql.append("            ss.subproject_key, \n");
			_sql.append("            ss.created_by, \n");
			_sql.append("            cu.user_id, \n");
			_sql.append("            cu.user_name, \n");
			_sql.append("            ss.created_at, \n");
			_sql.append("            ss.subproject_summary, \n");
			_sql.append("            ss.subproject_unit, \n");
			_sql.append("            ss.note, \n");
			_sql.append("            ss.commissioned_fund, \n");
			_sql.append("            ss.owned_fund, \n");
			_sql.append("            ss.salary_commissioned_fund, \n");
			_sql.append("            ss.salary_owned_fund, \n");
			_sql.append("            ss.management_commissioned_fund, \n");
			_sql.append("            ss.management_owned_fund, \n");
			_sql.append("            ss.others_commissioned_fund, \n");
			_sql.append("            ss.others_owned_fund, \n");
			_sql.append("            ss.business_tax_commissioned_fund, \n");
			_sql.append("            ss.business_tax_owned_fund, \n");
			_sql.append("            ss.public_commissioned_fund, \n");
			_sql.append("            ss.public_owned_fund, \n");
			_sql.append("            ss.original_labor_task_key, \n");
			_sql.append("            ss.seq_no, \n");
			_sql.append("            ss.is_archived_flag \n");
		
			_sql.append("        FROM sp_subproject ss \n");
			_sql.append("        LEFT OUTER JOIN proj_version pv ON pv.proj_obj_key = ss.proj_obj_key AND pv.version = ss.version \n");
			_sql.append("        LEFT OUTER JOIN tm_user cu ON (cu.user_key = ss.created_by) \n");
			_sql.append("        WHERE ss.proj_obj_key = :projObjKey \n");
			// extraWhere sits directly after AND, so it must render as one complete boolean
			// condition. A compound condition should be wrapped in parentheses so its OR terms
			// stay inside it.
			_sql.append("            AND :extraWhere \n");
			_sql.append("        ORDER BY ss.seq_no ASC");
			_stmt = _conn.createStatement();
			_sqlStmt = getSQLStatement(_sql.toString());
			_sqlStmt.setParameter("projObjKey", projObjKey);
			_sqlStmt.setParameter("extraWhere", extraWhere);

			_rs = _stmt.executeQuery(_sqlStmt.genSQLString());			
			List<SpSubproject>_lis = new java.util.ArrayList<>();
			while (_rs.next())
			{
				_lis.add(new SpSubproject(_rs));
			}
			return _lis;
		}
		catch (SQLException e0)
		{
			if (_sqlStmt != null)
			{
				_cat.warn(_sqlStmt.genSQLString());
			}
			throw e0;
		}
		finally
		{
			if (_rs != null)
			{
				try
				{
					_rs.close();
				}
				catch (Exception e)
				{
				}
			}
			if (_stmt != null)
			{
				try
				{
					_stmt.close();
				}
				catch (Exception e)
				{
				}
			}
		}
	}
	
	/**
	 * Modification log entries of one object, newest first.
	 */
	@Override
	public List<SpModLog> loadSpModLogs(Connection _conn, int spObjKey) throws SQLException
	{
		StringBuilder _sql = new StringBuilder();
		SQLStatement _sqlStmt = null;
		int _returnCode = 0;
		Statement _stmt = null;
		ResultSet _rs = null;
		
		try
		{
			_sql.append(" SELECT m.mod_log_key, \n");
			_sql.append("            m.sp_obj_key, \n");
			_sql.append("            m.modified_at, \n");
			_sql.append("            m.modified_by, \n");
			_sql.append("            u.user_name, \n");
			_sql.append("            u.user_id, \n");
			_sql.append("            m.reason \n");
			
			// This is an inner join. A log entry whose modified_by has no tm_user row is dropped
			// rather than returned with empty user fields.
			_sql.append("        FROM sp_mod_log m, tm_user u \n");
			_sql.append("        WHERE m.sp_obj_key = :spObjKey AND m.modified_by = u.user_key \n");
			_sql.append("        ORDER BY m.modified_at DESC");
			_stmt = _conn.createStatement();
			_sqlStmt = getSQLStatement(_sql.toString());
			_sqlStmt.setParameter("spObjKey", spObjKey);

			_rs = _stmt.executeQuery(_sqlStmt.genSQLString());			
			List<SpModLog>_lis = new java.util.ArrayList<>();
			while (_rs.next())
			{
				_lis.add(new SpModLog(_rs));
			}
			return _lis;
		}
		catch (SQLException e0)
		{
			if (_sqlStmt != null)
			{
				_cat.warn(_sqlStmt.genSQLString());
			}
			throw e0;
		}
		finally
		{
			if (_rs != null)
			{
				try
				{
					_rs.close();
				}
				catch (Exception e)
				{
				}
			}
			if (_stmt != null)
			{
				try
				{
					_stmt.close();
				}
				catch (Exception e)
				{
				}
			}
		}
	}
	
	/**
	 * Filters by company rather than by object. extraWhere narrows the company's logs and must be
	 * a complete boolean condition.
	 */
	@Override
	public List<SpModLog> findSpModLogs(Connection _conn, int companyKey, Literal extraWhere) throws SQLException
	{
		StringBuilder _sql = new StringBuilder();
		SQLStatement _sqlStmt = null;
		int _returnCode = 0;
		Statement _stmt = null;
		ResultSet _rs = null;

		try
		{
			_sql.append(" SELECT m.mod_log_key, \n");
			_sql.append("            m.sp_obj_key, \n");
			_sql.append("            m.modified_at, \n");
			_sql.append("            m.modified_by, \n");
			_sql.append("            u.user_name, \n");
			_sql.append("            u.user_id, \n");
			_sql.append("            m.reason \n");
			
			_sql.append("        FROM sp_mod_log m, tm_user u \n");
			_sql.append("        WHERE m.company_key = :companyKey \n");
			_sql.append("            AND m.modified_by = u.user_key \n");
			_sql.append("            AND :extraWhere \n");
			_sql.append("        ORDER BY m.modified_at DESC");
			_stmt = _conn.createStatement();
			_sqlStmt = getSQLStatement(_sql.toString());
			_sqlStmt.setParameter("companyKey", companyKey);
			_sqlStmt.setParameter("extraWhere", extraWhere);

			_rs = _stmt.executeQuery(_sqlStmt.genSQLString());			
			List<SpModLog>_lis = new java.util.ArrayList<>();
			while (_rs.next())
			{
				_lis.add(new SpModLog(_rs));
			}
			return _lis;
		}
		catch (SQLException e0)
		{
			if (_sqlStmt != null)
			{
				_cat.warn(_sqlStmt.genSQLString());
			}
			throw e0;
		}
		finally
		{
			if (_rs != null)
			{
				try
				{
					_rs.close();
				}
				catch (Exception e)
				{
				}
			}
			if (_stmt != null)
			{
				try
				{
					_stmt.close();
				}
				catch (Exception e)
				{
				}
			}
		}
	}
	
	/**
	 * Progress reports whose progress_begin_at lies in the range, inclusive at both ends. For
	 * example, begin 3 and finish 5 returns rows starting at 3, 4 and 5. If rangeBeginAt is
	 * greater than rangeFinishAt, the result is an empty list.
	 */
	@Override
	public List<SpAppropriatedProgressReport> loadSpAppropriatedProgressReportByRange(Connection _conn, int projObjKey, int version, int rangeBeginAt, int rangeFinishAt) throws SQLException
	{
		StringBuilder _sql = new StringBuilder();
		SQLStatement _sqlStmt = null;
		int _returnCode = 0;
		Statement _stmt = null;
		ResultSet _rs = null;
		
		try
		{
			_sql.append(" SELECT sapr.proj_obj_key, \n");
			_sql.append("            sapr.version, \n");
			_sql.append("            sapr.progress_key, \n");
			_sql.append("            sapr.created_by, \n");
			_sql.append("            cu.user_id, \n");
			_sql.append("            cu.user_name, \n");
			_sql.append("            sapr.created_at, \n");
			_sql.append("            sapr.progress_begin_at, \n");
			_sql.append("            sapr.progress_value \n");
			_sql.append("        FROM sp_app_progress_report sapr \n");
			_sql.append("        LEFT OUTER JOIN tm_user cu ON (cu.user_key = sapr.created_by) \n");
			_sql.append("        WHERE sapr.proj_obj_key = :projObjKey \n");
			_sql.append("            AND sapr.version = :version \n");
			_sql.append("            AND sapr.progress_begin_at >= :rangeBeginAt \n");
			_sql.append("            AND sapr.progress_begin_at <= :rangeFinishAt \n");
			// Ascending begin order lets callers treat the list as a time series.
			_sql.append("        ORDER BY sapr.progress_begin_at ASC");
			_stmt = _conn.createStatement();
			_sqlStmt = getSQLStatement(_sql.toString());
			
			_sqlStmt.setParameter("projObjKey", projObjKey);
			_sqlStmt.setParameter("version", version);
			_sqlStmt.setParameter("rangeBeginAt", rangeBeginAt);
			_sqlStmt.setParameter("rangeFinishAt", rangeFinishAt);

			_rs = _stmt.executeQuery(_sqlStmt.genSQLString());			
			List<SpAppropriatedProgressReport>_lis = new java.util.ArrayList<>();
			while (_rs.next())
			{
				_lis.add(new SpAppropriatedProgressReport(_rs));
			}
			return _lis;
		}
		catch (SQLException e0)
		{
			if (_sqlStmt != null)
			{
				_cat.warn(_sqlStmt.genSQLString());
			}
			throw e0;
		}
		finally
		{
			if (_rs != null)
			{
				try
				{
					_rs.close();
				}
				catch (Exception e)
				{
				}
			}
			if (_stmt != null)
			{
				try
				{
					_stmt.close();
				}
				catch (Exception e)
				{
				}
			}
		}
	}
	
	/**
	 * Returns the phase report with this key, or null when there is none.
	 */
	@Override
	public SpPhaseReport loadSpPhaseReport(Connection _conn, int reportKey) throws SQLException
	{
		StringBuilder _sql = new StringBuilder();
		SQLStatement _sqlStmt = null;
		int _returnCode = 0;
		Statement _stmt = null;
		ResultSet _rs = null;

		try
		{
			// The version column here is current_version, not version as in the subproject
			// queries.
			_sql.append(" SELECT spr.proj_obj_key, \n");
			_sql.append("            spr.current_version, \n");
			_sql.append("            spr.report_key, \n");
			_sql.append("            spr.created_by, \n");
			_sql.append("            cu.user_id, \n");
			_sql.append("            cu.user_name, \n");
			_sql.append("            spr.created_at, \n");
			_sql.append("            spr.report_begin_at, \n");
			_sql.append("            spr.report_finish_at, \n");
			_sql.append("            spr.is_formal_flag, \n");
			_sql.append("            spr.being_verified_flag, \n");
			_sql.append("            spr.report_type, \n");
			_sql.append("            spr.period_no, \n");
			_sql.append("            spr.is_archived_flag, \n");
			_sql.append("            sp_settings.rpt_period \n");
			
			_sql.append("        FROM sp_phase_report spr \n");
			_sql.append("        LEFT OUTER JOIN tm_user cu ON (cu.user_key = spr.created_by) \n");
			// Settings are joined on the project alone. rpt_period is NULL when the project has no
			// settings row. If a project has several settings rows, several rows come back and
			// only the first is read.
			_sql.append("        LEFT OUTER JOIN sp_proj_settings sp_settings ON (sp_settings.proj_obj_key = spr.proj_obj_key) \n");
			_sql.append("        WHERE spr.report_key = :reportKey");
			_stmt = _conn.createStatement();
			_sqlStmt = getSQLStatement(_sql.toString());
			
			_sqlStmt.setParameter("reportKey", reportKey);

			_rs = _stmt.executeQuery(_sqlStmt.genSQLString());			
			
			if (_rs.next())
			{
				return new SpPhaseReport(_rs);
			}
			return null;
		}
		catch (SQLException e0)
		{
			if (_sqlStmt != null)
			{
				_cat.warn(_sqlStmt.genSQLString());
			}
			throw e0;
		}
		finally
		{
			if (_rs != null)
			{
				try
				{
					_rs.close();
				}
				catch (Exception e)
				{
				}
			}
			if (_stmt != null)
			{
				try
				{
					_stmt.close();
				}
				catch (Exception e)
				{
				}
			}
		}
	}

    /**
 * Repository for phase reports, working progress and attachments. Every method runs on the
 * caller's connection and closes only the Statement and ResultSet it opens; the connection is
 * never closed here.
 */

	/**
	 * Lists the project's unarchived phase reports, oldest report_begin_at first. Returns an empty
	 * list, never null, when nothing matches.
	 */
	public @Override
	List<SpPhaseReport> loadSpPhaseReportsByProjKey(Connection _conn, int projObjKey) throws SQLException {
		StringBuilder _sql = new StringBuilder();
		SQLStatement _sqlStmt = null;
		int _returnCode = 0;
		Statement _stmt = null;
		ResultSet _rs = null;
		try {
			_sql.append(" SELECT spr.proj_obj_key, \n");
			_sql.append("            spr.current_version, \n");
			_sql.append("            spr.report_key, \n");
			_sql.append("            spr.created_by, \n");
			_sql.append("            cu.user_id, \n");
			_sql.append("            cu.user_name, \n");
			_sql.append("            spr.created_at, \n");
			_sql.append("            spr.report_begin_at, \n");
			_sql.append("            spr.report_finish_at, \n");
			_sql.append("            spr.is_formal_flag, \n");
			_sql.append("            spr.being_verified_flag, \n");
			_sql.append("            spr.report_type, \n");
			_sql.append("            spr.period_no, \n");
			_sql.append("            spr.is_archived_flag, \n");
			// rpt_period comes from a LEFT JOIN, so it is NULL when the project has no settings
			// row. If a project has several settings rows, each report appears once per settings
			// row.
			_sql.append("            sp_settings.rpt_period \n");
			_sql.append("        FROM sp_phase_report spr \n");
			// A LEFT JOIN keeps the report even if its creator has no tm_user row; user_id and
			// user_name are then NULL.
			_sql.append("        LEFT OUTER JOIN tm_user cu ON (cu.user_key = spr.created_by) \n");
			_sql.append("        LEFT OUTER JOIN sp_proj_settings sp_settings ON (sp_settings.proj_obj_key = spr.proj_obj_key) \n");
			_sql.append("        WHERE spr.proj_obj_key = :projObjKey \n");
			// Only the literal 'N' matches. Rows whose flag is NULL or any other value show up in
			// neither this list nor the archived one.
			_sql.append("            AND spr.is_archived_flag = 'N' \n");
			_sql.append("        ORDER BY spr.report_begin_at ASC");

			_stmt = _conn.createStatement();
			// The named parameters are substituted into the text by SQLStatement, and the finished
			// string goes to a plain Statement. No PreparedStatement binding is involved.
			_sqlStmt = getSQLStatement(_sql.toString());

			_sqlStmt.setParameter("projObjKey", projObjKey);

			_rs = _stmt.executeQuery(_sqlStmt.genSQLString());

			List<SpPhaseReport> _lis = new ArrayList<SpPhaseReport>();
			while (_rs.next()) {
				_lis.add(new SpPhaseReport(_rs));
			}

			return _lis;
		} catch (SQLException ex) {
			// _sqlStmt is still null if createStatement threw, so there is no SQL to log in that
			// case.
			if (_sqlStmt != null) {
				// The generated SQL is logged before rethrowing, so the failing query text shows
				// up next to the caller's stack trace.
				_cat.warn(_sqlStmt.genSQLString());
			}
			throw ex;
		} finally {
			// The ResultSet is closed before its Statement. Close errors are swallowed so they
			// cannot replace the returned value or the SQLException being rethrown.
			if (_rs != null) {
				try {
					_rs.close();
				} catch (Exception ignore) {
				}
			}
			if (_stmt != null) {
				try {
					_stmt.close();
				} catch (Exception ignore) {
				}
			}
		}
	}

	/**
	 * Same as loadSpPhaseReportsByProjKey, but returns only reports flagged 'Y'. The column list
	 * must stay identical because both feed the same SpPhaseReport constructor.
	 */
	public @Override
	List<SpPhaseReport> loadArchivedSpPhaseReportsByProjKey(Connection _conn, int projObjKey) throws SQLException {
		StringBuilder _sql = new StringBuilder();
		SQLStatement _sqlStmt = null;
		int _returnCode = 0;
		Statement _stmt = null;
		ResultSet _rs = null;
		try {
			_sql.append(" SELECT spr.proj_obj_key, \n");
			_sql.append("            spr.current_version, \n");
			_sql.append("            spr.report_key, \n");
			_sql.append("            spr.created_by, \n");
			_sql.append("            cu.user_id, \n");
			_sql.append("            cu.user_name, \n");
			_sql.append("            spr.created_at, \n");
			_sql.append("            spr.report_begin_at, \n");
			_sql.append("            spr.report_finish_at, \n");
			_sql.append("            spr.is_formal_flag, \n");
			_sql.append("            spr.being_verified_flag, \n");
			_sql.append("            spr.report_type, \n");
			_sql.append("            spr.period_no, \n");
			_sql.append("            spr.is_archived_flag, \n");
			_sql.append("            sp_settings.rpt_period \n");
			_sql.append("        FROM sp_phase_report spr \n");
			_sql.append("        LEFT OUTER JOIN tm_user cu ON (cu.user_key = spr.created_by) \n");
			_sql.append("        LEFT OUTER JOIN sp_proj_settings sp_settings ON (sp_settings.proj_obj_key = spr.proj_obj_key) \n");
			_sql.append("        WHERE spr.proj_obj_key = :projObjKey \n");
			_sql.append("            AND spr.is_archived_flag = 'Y' \n");
			_sql.append("        ORDER BY spr.report_begin_at ASC");

			_stmt = _conn.createStatement();
			_sqlStmt = getSQLStatement(_sql.toString());

			_sqlStmt.setParameter("projObjKey", projObjKey);

			_rs = _stmt.executeQuery(_sqlStmt.genSQLString());

			List<SpPhaseReport> _lis = new ArrayList<SpPhaseReport>();
			while (_rs.next()) {
				_lis.add(new SpPhaseReport(_rs));
			}

			return _lis;
		} catch (SQLException ex) {
			if (_sqlStmt != null) {
				_cat.warn(_sqlStmt.genSQLString());
			}
			throw ex;
		} finally {
			if (_rs != null) {
				try {
					_rs.close();
				} catch (Exception ignore) {
				}
			}
			if (_stmt != null) {
				try {
					_stmt.close();
				} catch (Exception ignore) {
				}
			}
		}
	}

	/**
	 * Lists unarchived progress rows for the project, ordered by report_key, and only those whose
	 * report is also unarchived.
	 */
	public @Override
	List<SpWorkingProgress> loadSpWorkingProgressesByProjKey(Connection _conn, int projObjKey) throws SQLException {
		StringBuilder _sql = new StringBuilder();
		SQLStatement _sqlStmt = null;
		int _returnCode = 0;
		Statement _stmt = null;
		ResultSet _rs = null;
		try {
			_sql.append(" SELECT swp.proj_obj_key, \n");
			_sql.append("            swp.progress_key, \n");
			_sql.append("            swp.obj_key, \n");
			_sql.append("            swp.report_key, \n");
			_sql.append("            swp.created_by, \n");
			_sql.append("            cu.user_id, \n");
			_sql.append("            cu.user_name, \n");
			_sql.append("            swp.created_at, \n");
			_sql.append("            swp.actual_start, \n");
			_sql.append("            swp.actual_finish, \n");
			_sql.append("            swp.actual_progress, \n");
			_sql.append("            swp.executive_summary, \n");
			_sql.append("            swp.note, \n");
			_sql.append("            swp.is_archived_flag \n");
			_sql.append("        FROM sp_working_progress swp \n");
			_sql.append("        LEFT OUTER JOIN tm_user cu ON (cu.user_key = swp.created_by) \n");
			_sql.append("        LEFT OUTER JOIN sp_phase_report spr ON (spr.report_key = swp.report_key) \n");
			_sql.append("        WHERE swp.proj_obj_key = :projObjKey \n");
			// This test on spr makes the LEFT JOIN act as an inner join. A progress row whose
			// report_key matches no report has a NULL flag and is dropped.
			_sql.append("            AND spr.is_archived_flag = 'N' \n");
			_sql.append("            AND swp.is_archived_flag = 'N' \n");
			_sql.append("        ORDER BY swp.report_key ASC");

			_stmt = _conn.createStatement();
			_sqlStmt = getSQLStatement(_sql.toString());

			_sqlStmt.setParameter("projObjKey", projObjKey);

			_rs = _stmt.executeQuery(_sqlStmt.genSQLString());

			List<SpWorkingProgress> _lis = new ArrayList<SpWorkingProgress>();
			while (_rs.next()) {
				_lis.add(new SpWorkingProgress(_rs));
			}

			return _lis;
		} catch (SQLException ex) {
			if (_sqlStmt != null) {
				_cat.warn(_sqlStmt.genSQLString());
			}
			throw ex;
		} finally {
			if (_rs != null) {
				try {
					_rs.close();
				} catch (Exception ignore) {
				}
			}
			if (_stmt != null) {
				try {
					_stmt.close();
				} catch (Exception ignore) {
				}
			}
		}
	}

	
	/**
	 * Like loadSpWorkingProgressesByProjKey, with one extra rule: the parent report must be formal
	 * ('Y').
	 */
	@Override
	public List<SpWorkingProgress> loadFormalSpWorkingProgressesByProjKey(Connection _conn, int projObjKey)
			throws SQLException {
		StringBuilder _sql = new StringBuilder();
		SQLStatement _sqlStmt = null;
		int _returnCode = 0;
		Statement _stmt = null;
		ResultSet _rs = null;
		try {
			_sql.append(" SELECT swp.proj_obj_key, \n");
			_sql.append("            swp.progress_key, \n");
			_sql.append("            swp.obj_key, \n");
			_sql.append("            swp.report_key, \n");
			_sql.append("            swp.created_by, \n");
			_sql.append("            cu.user_id, \n");
			_sql.append("            cu.user_name, \n");
			_sql.append("            swp.created_at, \n");
			_sql.append("            swp.actual_start, \n");
			_sql.append("            swp.actual_finish, \n");
			_sql.append("            swp.actual_progress, \n");
			_sql.append("            swp.executive_summary, \n");
			_sql.append("            swp.note, \n");
			_sql.append("            swp.is_archived_flag \n");
			_sql.append("        FROM sp_working_progress swp \n");
			_sql.append("        LEFT OUTER JOIN tm_user cu ON (cu.user_key = swp.created_by) \n");
			_sql.append("        LEFT OUTER JOIN sp_phase_report spr ON (spr.report_key = swp.report_key) \n");
			_sql.append("        WHERE swp.proj_obj_key = :projObjKey \n");
			_sql.append("            AND spr.is_archived_flag = 'N' \n");
			_sql.append("            AND spr.is_formal_flag = 'Y' \n");
			_sql.append("            AND swp.is_archived_flag = 'N' \n");
			_sql.append("        ORDER BY swp.report_key ASC");

			_stmt = _conn.createStatement();
			_sqlStmt = getSQLStatement(_sql.toString());

			_sqlStmt.setParameter("projObjKey", projObjKey);

			_rs = _stmt.executeQuery(_sqlStmt.genSQLString());

			List<SpWorkingProgress> _lis = new ArrayList<SpWorkingProgress>();
			while (_rs.next()) {
				_lis.add(new SpWorkingProgress(_rs));
			}

			return _lis;
		} catch (SQLException ex) {
			if (_sqlStmt != null) {
				_cat.warn(_sqlStmt.genSQLString());
			}
			throw ex;
		} finally {
			if (_rs != null) {
				try {
					_rs.close();
				} catch (Exception ignore) {
				}
			}
			if (_stmt != null) {
				try {
					_stmt.close();
				} catch (Exception ignore) {
				}
			}
		}
	}

	/**
	 * Unlike the project-wide loaders, this one does not join sp_phase_report. Rows are returned
	 * even when their report is archived or missing, and there is no ORDER BY, so row order is not
	 * fixed.
	 */
	public @Override
	List<SpWorkingProgress> loadSpWorkingProgressesByReportKey(Connection _conn, int projObjKey, int reportKey) throws SQLException {
		StringBuilder _sql = new StringBuilder();
		SQLStatement _sqlStmt = null;
		int _returnCode = 0;
		Statement _stmt = null;
		ResultSet _rs = null;
		try {
			_sql.append(" SELECT swp.proj_obj_key, \n");
			_sql.append("            swp.progress_key, \n");
			_sql.append("            swp.obj_key, \n");
			_sql.append("            swp.report_key, \n");
			_sql.append("            swp.created_by, \n");
			_sql.append("            cu.user_id, \n");
			_sql.append("            cu.user_name, \n");
			_sql.append("            swp.created_at, \n");
			_sql.append("            swp.actual_start, \n");
			_sql.append("            swp.actual_finish, \n");
			_sql.append("            swp.actual_progress, \n");
			_sql.append("            swp.executive_summary, \n");
			_sql.append("            swp.note, \n");
			_sql.append("            swp.is_archived_flag \n");
			_sql.append("        FROM sp_working_progress swp \n");
			_sql.append("        LEFT OUTER JOIN tm_user cu ON (cu.user_key = swp.created_by) \n");
			_sql.append("        WHERE swp.proj_obj_key = :projObjKey \n");
			_sql.append("            AND swp.report_key = :reportKey \n");
			_sql.append("            AND swp.is_archived_flag = 'N'");

			_stmt = _conn.createStatement();
			_sqlStmt = getSQLStatement(_sql.toString());

			_sqlStmt.setParameter("projObjKey", projObjKey);
			_sqlStmt.setParameter("reportKey", reportKey);

			_rs = _stmt.executeQuery(_sqlStmt.genSQLString());

			List<SpWorkingProgress> _lis = new ArrayList<SpWorkingProgress>();
			while (_rs.next()) {
				_lis.add(new SpWorkingProgress(_rs));
			}

			return _lis;
		} catch (SQLException ex) {
			if (_sqlStmt != null) {
				_cat.warn(_sqlStmt.genSQLString());
			}
			throw ex;
		} finally {
			if (_rs != null) {
				try {
					_rs.close();
				} catch (Exception ignore) {
				}
			}
			if (_stmt != null) {
				try {
					_stmt.close();
				} catch (Exception ignore) {
				}
			}
		}
	}

	/**
	 * Returns the progress row for one object in one report, or null if none matches. If several
	 * rows match, only the first one the database returns is used, and with no ORDER BY which one
	 * that is is not fixed.
	 */
	public @Override
	SpWorkingProgress loadSpWorkingProgressByObjKey(Connection _conn, int projObjKey, int reportKey, int objKey)
			throws SQLException {
		StringBuilder _sql = new StringBuilder();
		SQLStatement _sqlStmt = null;
		int _returnCode = 0;
		Statement _stmt = null;
		ResultSet _rs = null;
		try {
			_sql.append(" SELECT swp.proj_obj_key, \n");
			_sql.append("            swp.progress_key, \n");
			_sql.append("            swp.obj_key, \n");
			_sql.append("            swp.report_key, \n");
			_sql.append("            swp.created_by, \n");
			_sql.append("            cu.user_id, \n");
			_sql.append("            cu.user_name, \n");
			_sql.append("            swp.created_at, \n");
			_sql.append("            swp.actual_start, \n");
			_sql.append("            swp.actual_finish, \n");
			_sql.append("            swp.actual_progress, \n");
			_sql.append("            swp.executive_summary, \n");
			_sql.append("            swp.note, \n");
			_sql.append("            swp.is_archived_flag \n");
			_sql.append("        FROM sp_working_progress swp \n");
			_sql.append("        LEFT OUTER JOIN tm_user cu ON (cu.user_key = swp.created_by) \n");
			_sql.append("        WHERE swp.proj_obj_key = :projObjKey \n");
			_sql.append("            AND swp.report_key = :reportKey \n");
			_sql.append("            AND swp.obj_key = :objKey \n");
			_sql.append("            AND swp.is_archived_flag = 'N'");

			_stmt = _conn.createStatement();
			_sqlStmt = getSQLStatement(_sql.toString());

			_sqlStmt.setParameter("projObjKey", projObjKey);
			_sqlStmt.setParameter("reportKey", reportKey);
			_sqlStmt.setParameter("objKey", objKey);

			_rs = _stmt.executeQuery(_sqlStmt.genSQLString());
			if (_rs.next()) {
				return new SpWorkingProgress(_rs);
			} else {
				return null;
			}
		} catch (SQLException ex) {
			if (_sqlStmt != null) {
				_cat.warn(_sqlStmt.genSQLString());
			}
			throw ex;
		} finally {
			if (_rs != null) {
				try {
					_rs.close();
				} catch (Exception ignore) {
				}
			}
			if (_stmt != null) {
				try {
					_stmt.close();
				} catch (Exception ignore) {
				}
			}
		}
	}

	/**
	 * Loads a single attachment by key, or returns null. The archived flag is not checked, so
	 * archived attachments are returned too.
	 */
	public @Override
	SpAttachment loadSpAttachment(Connection _conn, int attachObjKey) throws SQLException {
		StringBuilder _sql = new StringBuilder();
		SQLStatement _sqlStmt = null;
		int _returnCode = 0;
		Statement _stmt = null;
		ResultSet _rs = null;
		try {
			_sql.append(" SELECT sa.company_key, \n");
			_sql.append("            sa.attach_obj_key, \n");
			_sql.append("            sa.root_obj_key, \n");
			_sql.append("            sa.parent_obj_key, \n");
			_sql.append("            sa.parent_type, \n");
			_sql.append("            sa.report_key, \n");
			_sql.append("            sa.created_by, \n");
			_sql.append("            u.user_id, \n");
			_sql.append("            u.user_name, \n");
			_sql.append("            sa.created_at, \n");
			_sql.append("            sa.deleteded_by, \n");
			// Both user joins produce user_id and user_name columns. A lookup by label returns the
			// first match, which is the creator, so the deleter's values can only be reached by
			// position. Reordering these columns shifts every later index.
			_sql.append("            du.user_id, \n");
			_sql.append("            du.user_name, \n");
			_sql.append("            sa.deleteded_at, \n");
			_sql.append("            sa.last_modified_at, \n");
			_sql.append("            sa.file_size, \n");
			_sql.append("            sa.attach_summary, \n");
			_sql.append("            sa.app_long_data, \n");
			_sql.append("            sa.app_short_data, \n");
			_sql.append("            sa.is_archived_flag \n");
			_sql.append("        FROM sp_attachment sa \n");
			// The deleter is LEFT JOINed so attachments that were never deleted still return a
			// row, with NULL deleter fields.
			_sql.append("        LEFT OUTER JOIN tm_user du ON (du.user_key = sa.deleteded_by) \n");
			// The creator is a plain comma join, so an attachment whose created_by has no tm_user
			// row returns null here.
			_sql.append("        , tm_user u \n");
			_sql.append("        WHERE sa.attach_obj_key = :attachObjKey \n");
			_sql.append("            AND u.user_key = sa.created_by");

			_stmt = _conn.createStatement();
			_sqlStmt = getSQLStatement(_sql.toString());

			_sqlStmt.setParameter("attachObjKey", attachObjKey);

			_rs = _stmt.executeQuery(_sqlStmt.genSQLString());
			if (_rs.next()) {
				return new SpAttachment(_rs);
			} else {
				return null;
			}
		} catch (SQLException ex) {
			if (_sqlStmt != null) {
				_cat.warn(_sqlStmt.genSQLString());
			}
			throw ex;
		} finally {
			if (_rs != null) {
				try {
					_rs.close();
				} catch (Exception ignore) {
				}
			}
			if (_stmt != null) {
				try {
					_stmt.close();
				} catch (Exception ignore) {
				}
			}
		}
	}

	/**
	 * Lists unarchived attachments that match all four keys exactly, newest created_at first.
	 * Returns an empty list when none match. The creator's tm_user row is inner joined here as
	 * well, so attachments without one are left out.
	 */
	public @Override
	List<SpAttachment> loadSpAttachmentsByCriteria(Connection _conn, int rootObjKey, int parentType, int reportKey, int parentObjKey) throws SQLException {
		StringBuilder _sql = new StringBuilder();
		SQLStatement _sqlStmt = null;
		int _returnCode = 0;
		Statement _stmt = null;
		ResultSet _rs = null;
		try {
			_sql.append(" SELECT sa.company_key, \n");
			_sql.append("            sa.attach_obj_key, \n");
			_sql.append("            sa.root_obj_key, \n");
			_sql.append("            sa.parent_obj_key, \n");
			_sql.append("            sa.parent_type, \n");
			_sql.append("            sa.report_key, \n");
			_sql.append("            sa.created_by, \n");
			_sql.append("            u.user_id, \n");
			_sql.append("            u.user_name, \n");
			_sql.append("            sa.created_at, \n");
			_sql.append("            sa.deleteded_by, \n");
			_sql.append("            du.user_id, \n");
			_sql.append("            du.user_name, \n");
			_sql.append("            sa.deleteded_at, \n");
			_sql.append("            sa.last_modified_at, \n");
			_sql.append("            sa.file_size, \n");
			_sql.append("            sa.attach_summary, \n");
			_sql.append("            sa.app_long_data, \n");
			_sql.append("            sa.app_short_data, \n");
			_sql.append("            sa.is_archived_flag \n");
			_sql.append("        FROM sp_attachment sa \n");
			_sql.append("        LEFT OUTER JOIN tm_user du ON (du.user_key = sa.deleteded_by) \n");
			_sql.append("        , tm_user u \n");
			_sql.append("        WHERE u.user_key = sa.created_by \n");
			_sql.append("            AND sa.root_obj_key = :rootObjKey \n");
			_sql.append("            AND sa.parent_type = :parentType \n");
			_sql.append("            AND sa.report_key = :reportKey \n");
            _sql.append("            AND sa.parent_obj_key = :parentObjKey \n");
			_sql.append("            AND sa.is_archived_flag = 'N' \n");
			_sql.append("        ORDER BY sa.created_at DESC");

			_stmt = _conn.createStatement();
			_sqlStmt = getSQLStatement(_sql.toString());

			_sqlStmt.setParameter("rootObjKey", rootObjKey);
			_sqlStmt.setParameter("parentType", parentType);
			_sqlStmt.setParameter("reportKey", reportKey);
			_sqlStmt.setParameter("parentObjKey", parentObjKey);

			_rs = _stmt.executeQuery(_sqlStmt.genSQLString());

			List<SpAttachment> _lis = new ArrayList<SpAttachment>();
			while (_rs.next()) {
				_lis.add(new SpAttachment(_rs));
			}

			return _lis;
		} catch (SQLException ex) {
			if (_sqlStmt != null) {
				_cat.warn(_sqlStmt.genSQLString());
			}
			throw ex;
		} finally {
			if (_rs != null) {
				try {
					_rs.close();
				} catch (Exception ignore) {
				}
			}
			if (_stmt != null) {
				try {
					_stmt.close();
				} catch (Exception ignore) {
				}
			}
		}
	}
	
	@Override
	public List<SpAttachment> findSpAttachmentsByExtraWhere( final Connection _conn, final int rootObjKey,
				final Literal extraWhere ) throws SQLException {
		final StringBuilder _sql = new StringBuilder();
		SQLStatement _sqlStmt = null;
		int _returnCode = 0;
		Statement _stmt = null;
		ResultSet _rs = null;

		try {
				_sql.append( " SELECT sa.company_key, " ).append( "\n" );
				_sql.append( "            sa.attach_obj_key, " ).append( "\n" );
				_sql.append( "            sa.root_obj_key, " ).append( "\n" );
				_sql.append( "            sa.parent_obj_key, " ).append( "\n" );
				_sql.append( "            sa.parent_type, " ).append( "\n" );
				_sql.append( "            sa.report_key, " ).append( "\n" );
				_sql.append( "            sa.created_by, " ).append( "\n" );
				_sql.append( "            u.user_id, " ).append( "\n" );
				_sql.append( "            u.user_name, " ).append( "\n" );
				_sql.append( "            sa.created_at, " ).append( "\n" );
				_sql.append( "            sa.deleteded_by, " ).append( "\n" );
				_sql.append( "            du.user_id, " ).append( "\n" );
				_sql.append( "            du.user_name, " ).append( "\n" );
				_sql.append( "            sa.deleteded_at, " ).append( "\n" );
				_sql.append( "            sa.last_modified_at, " ).append( "\n" );
				_sql.append( "            sa.file_size, " ).append( "\n" );
				_sql.append( "            sa.attach_summary, " ).append( "\n" );
				_sql.append( "            sa.app_long_data, " ).append( "\n" );
				_sql.append( "            sa.app_short_data, " ).append( "\n" );
				_sql.append( "            sa.is_archived_flag " ).append( "\n" );
				_sql.append( "        FROM sp_attachment sa " ).append( "\n" );
				_sql.append( "        LEFT OUTER JOIN tm_user du ON (du.user_key = sa.deleteded_by) " ).append( "\n" );
				_sql.append( "        , tm_user u " ).append( "\n" );
				_sql.append( "        WHERE sa.root_obj_key = :rootObjKey " ).append( "\n" );
				_sql.append( "            AND u.user_key = sa.created_by " ).append( "\n" );
				_sql.append( "            AND :extraWhere " ).append( "\n" );
				_sql.append( "        ORDER BY sa.created_at DESC" );
			_stmt = _conn.createStatement();
			_sqlStmt = getSQLStatement( _sql.toString() );
			_sqlStmt.setParameter( "rootObjKey", rootObjKey );
			_sqlStmt.setParameter( "extraWhere", extraWhere );
			_rs = _stmt.executeQuery( _sqlStmt.genSQLString() );

			List _lis = new ArrayList();
			while ( _rs.next() ) {
				_lis.add( new SpAttachment( _rs ) );
			}
			return ( _lis );
		} 
		catch ( SQLException e0 ) {
			if ( _sqlStmt != null ) {
				_cat.warn( _sqlStmt.genSQLString() );
			}
			throw e0;
		} 
		finally {
			if ( _rs != null ) {
				try {
					_rs.close();
				} 
				catch ( final Exception e ) {
				}
			}
			if ( _stmt != null ) {
				try {
					_stmt.close();
				} 
				catch ( final Exception e ) {
				}
			}
		}
	}

	@Override
	public ProjVersion loadProjVersion( final Connection _conn, final int projObjKey, final int version ) throws SQLException {
		final StringBuilder _sql = new StringBuilder();
		SQLStatement _sqlStmt = null;
		int _returnCode = 0;
		Statement _stmt = null;
		ResultSet _rs = null;

		try {
				_sql.append( " SELECT pv.proj_obj_key, " ).append( "\n" );
				_sql.append( "            pv.version_key, " ).append( "\n" );
				_sql.append( "            pv.created_by, " ).append( "\n" );
				_sql.append( "            cu.user_id, " ).append( "\n" );
				_sql.append( "            cu.user_name, " ).append( "\n" );
				_sql.append( "            pv.created_at, " ).append( "\n" );
				_sql.append( "            pv.last_modified_at, " ).append( "\n" );
				_sql.append( "            pv.version, " ).append( "\n" );
				_sql.append( "            pv.version_type, " ).append( "\n" );
				_sql.append( "            pv.being_verified_flag, " ).append( "\n" );
				_sql.append( "            pv.is_archived_flag, " ).append( "\n" );
				_sql.append( "            pv.reason, " ).append( "\n" );
				_sql.append( "            pv.reason_ext, " ).append( "\n" );
				_sql.append( "            pv.note, " ).append( "\n" );
				_sql.append( "            pv.memo " ).append( "\n" );
				_sql.append( "        FROM proj_version pv " ).append( "\n" );
				_sql.append( "        LEFT OUTER JOIN tm_user cu ON (cu.user_key = pv.created_by) " ).append( "\n" );
				_sql.append( "        WHERE pv.proj_obj_key = :projObjKey " ).append( "\n" );
				_sql.append( "            AND pv.version = :version" );
			_stmt = _conn.createStatement();
			_sqlStmt = getSQLStatement( _sql.toString() );
			_sqlStmt.setParameter( "projObjKey", projObjKey );
			_sqlStmt.setParameter( "version", version );
			_rs = _stmt.executeQuery( _sqlStmt.genSQLString() );

			if ( _rs.next() ) {
				return ( new ProjVersion( _rs ) );
			}
			return ( null );
		} 
		catch ( SQLException e0 ) {
			if ( _sqlStmt != null ) {
				_cat.warn( _sqlStmt.genSQLString() );
			}
			throw e0;
		} 
		finally {
			if ( _rs != null ) {
				try {
					_rs.close();
				} 
				catch ( final Exception e ) {
				}
			}
			if ( _stmt != null ) {
				try {
					_stmt.close();
				} 
				catch ( final Exception e ) {
				}
			}
		}
	}

	@Override
	public List<ProjVersion> loadProjVersions( final Connection _conn, final int projObjKey ) throws SQLException {
		final StringBuilder _sql = new StringBuilder();
		SQLStatement _sqlStmt = null;
		int _returnCode = 0;
		Statement _stmt = null;
		ResultSet _rs = null;

		try {
				_sql.append( " SELECT pv.proj_obj_key, " ).append( "\n" );
				_sql.append( "            pv.version_key, " ).append( "\n" );
				_sql.append( "            pv.created_by, " ).append( "\n" );
				_sql.append( "            cu.user_id, " ).append( "\n" );
				_sql.append( "            cu.user_name, " ).append( "\n" );
				_sql.append( "            pv.created_at, " ).append( "\n" );
				_sql.append( "            pv.last_modified_at, " ).append( "\n" );
				_sql.append( "            pv.version, " ).append( "\n" );
				_sql.append( "            pv.version_type, " ).append( "\n" );
				_sql.append( "            pv.being_verified_flag, " ).append( "\n" );
				_sql.append( "            pv.is_archived_flag, " ).append( "\n" );
				_sql.append( "            pv.reason, " ).append( "\n" );
				_sql.append( "            pv.reason_ext, " ).append( "\n" );
				_sql.append( "            pv.note, " ).append( "\n" );
				_sql.append( "            pv.memo " ).append( "\n" );
				_sql.append( "        FROM proj_version pv " ).append( "\n" );
				_sql.append( "        LEFT OUTER JOIN tm_user cu ON (cu.user_key = pv.created_by) " ).append( "\n" );
				_sql.append( "        WHERE pv.proj_obj_key = :projObjKey " ).append( "\n" );
				_sql.append( "        ORDER BY pv.version ASC" );
			_stmt = _conn.createStatement();
			_sqlStmt = getSQLStatement( _sql.toString() );
			_sqlStmt.setParameter( "projObjKey", projObjKey );
			_rs = _stmt.executeQuery( _sqlStmt.genSQLString() );

			final List _lis = new ArrayList();
			while ( _rs.next() ) {
				_lis.add( new ProjVersion( _rs ) );
			}
			return ( _lis );
		} 
		catch ( SQLException e0 ) {
			if ( _sqlStmt != null ) {
				_cat.warn( _sqlStmt.genSQLString() );
			}
			throw e0;
		} 
		finally {
			if ( _rs != null ) {
				try {
					_rs.close();
				} 
				catch ( final Exception e ) {
				}
			}
			if ( _stmt != null ) {
				try {
					_stmt.close();
				} 
				catch ( final Exception e ) {
				}
			}
		}
	}

	@Override
	public SpManpowerRequirementChange loadSpManpowerRequirementChange( final Connection _conn, final int manpowerKey ) throws SQLException {
		final StringBuilder _sql = new StringBuilder();
		SQLStatement _sqlStmt = null;
		int _returnCode = 0;
		Statement _stmt = null;
		ResultSet _rs = null;

		try {
				_sql.append( " SELECT smrc.proj_obj_key, " ).append( "\n" );
				_sql.append( "            smrc.manpower_key, " ).append( "\n" );
				_sql.append( "            smrc.report_key, " ).append( "\n" );
				_sql.append( "            smrc.created_by, " ).append( "\n" );
				_sql.append( "            cu.user_id, " ).append( "\n" );
				_sql.append( "            cu.user_name, " ).append( "\n" );
				_sql.append( "            smrc.created_at, " ).append( "\n" );
				_sql.append( "            smrc.identification_numbers, " ).append( "\n" );
				_sql.append( "            smrc.nationality, " ).append( "\n" );
				_sql.append( "            smrc.gender, " ).append( "\n" );
				_sql.append( "            smrc.name, " ).append( "\n" );
				_sql.append( "            smrc.education_qualifications, " ).append( "\n" );
				_sql.append( "            smrc.graduation_year, " ).append( "\n" );
				_sql.append( "            smrc.graduation_month, " ).append( "\n" );
				_sql.append( "            smrc.experience, " ).append( "\n" );
				_sql.append( "            smrc.working_seniority, " ).append( "\n" );
				_sql.append( "            smrc.official_rank, " ).append( "\n" );
				_sql.append( "            smrc.post, " ).append( "\n" );
				_sql.append( "            smrc.invested_month, " ).append( "\n" );
				_sql.append( "            smrc.employed_state, " ).append( "\n" );
				_sql.append( "            smrc.changed_month, " ).append( "\n" );
				_sql.append( "            smrc.changed_reason, " ).append( "\n" );
				_sql.append( "            smrc.changed_at, " ).append( "\n" );
				_sql.append( "            smrc.changed_note, " ).append( "\n" );
				_sql.append( "            smrc.original_manpower_key, " ).append( "\n" );
				_sql.append( "            smrc.seq_no, " ).append( "\n" );
				_sql.append( "            smrc.is_archived_flag " ).append( "\n" );
				_sql.append( "        FROM sp_manpower_requirement_change smrc " ).append( "\n" );
				_sql.append( "        LEFT OUTER JOIN tm_user cu ON (cu.user_key = smrc.created_by) " ).append( "\n" );
				_sql.append( "        WHERE smrc.manpower_key = :manpowerKey" );
			_stmt = _conn.createStatement();
			_sqlStmt = getSQLStatement( _sql.toString() );
			_sqlStmt.setParameter( "manpowerKey", manpowerKey );
			_rs = _stmt.executeQuery( _sqlStmt.genSQLString() );

			if ( _rs.next() ) {
				return ( new SpManpowerRequirementChange( _rs ) );
			}
			return ( null );
		} 
		catch ( SQLException e0 ) {
			if ( _sqlStmt != null ) {
				_cat.warn( _sqlStmt.genSQLString() );
			}
			throw e0;
		} 
		finally {
			if ( _rs != null ) {
				try {
					_rs.close();
				} 
				catch ( final Exception e ) {
				}
			}
			if ( _stmt != null ) {
				try {
					_stmt.close();
				} 
				catch ( final Exception e ) {
				}
			}
		}
	}

	@Override
	public List<SpManpowerRequirementChange> loadSpManpowerRequirementChangesByProjKey( final Connection _conn, final int projObjKey ) throws SQLException {
		final StringBuilder _sql = new StringBuilder();
		SQLStatement _sqlStmt = null;
		int _returnCode = 0;
		Statement _stmt = null;
		ResultSet _rs = null;

		try {
				_sql.append( " SELECT smrc.proj_obj_key, " ).append( "\n" );
				_sql.append( "            smrc.manpower_key, " ).append( "\n" );
				_sql.append( "            smrc.report_key, " ).append( "\n" );
				_sql.append( "            smrc.created_by, " ).append( "\n" );
				_sql.append( "            cu.user_id, " ).append( "\n" );
				_sql.append( "            cu.user_name, " ).append( "\n" );
				_sql.append( "            smrc.created_at, " ).append( "\n" );
				_sql.append( "            smrc.identification_numbers, " ).append( "\n" );
				_sql.append( "            smrc.nationality, " ).append( "\n" );
				_sql.append( "            smrc.gender, " ).append( "\n" );
				_sql.append( "            smrc.name, " ).append( "\n" );
				_sql.append( "            smrc.education_qualifications, " ).append( "\n" );
				_sql.append( "            smrc.graduation_year, " ).append( "\n" );
				_sql.append( "            smrc.graduation_month, " ).append( "\n" );
				_sql.append( "            smrc.experience, " ).append( "\n" );
				_sql.append( "            smrc.working_seniority, " ).append( "\n" );
				_sql.append( "            smrc.official_rank, " ).append( "\n" );
				_sql.append( "            smrc.post, " ).append( "\n" );
				_sql.append( "            smrc.invested_month, " ).append( "\n" );
				_sql.append( "            smrc.employed_state, " ).append( "\n" );
				_sql.append( "            smrc.changed_month, " ).append( "\n" );
				_sql.append( "            smrc.changed_reason, " ).append( "\n" );
				_sql.append( "            smrc.changed_at, " ).append( "\n" );
				_sql.append( "            smrc.changed_note, " ).append( "\n" );
				_sql.append( "            smrc.original_manpower_key, " ).append( "\n" );
				_sql.append( "            smrc.seq_no, " ).append( "\n" );
				_sql.append( "            smrc.is_archived_flag " ).append( "\n" );
				_sql.append( "        FROM sp_manpower_requirement_change smrc " ).append( "\n" );
				_sql.append( "        LEFT OUTER JOIN tm_user cu ON (cu.user_key = smrc.created_by) " ).append( "\n" );
				_sql.append( "        LEFT OUTER JOIN sp_phase_report spr ON (spr.report_key = smrc.report_key) " ).append( "\n" );
				_sql.append( "        WHERE smrc.proj_obj_key = :projObjKey " ).append( "\n" );
				_sql.append( "            AND spr.is_archived_flag = 'N' " ).append( "\n" );
				_sql.append( "            AND smrc.is_archived_flag = 'N' " ).append( "\n" );
				_sql.append( "        ORDER BY smrc.report_key, smrc.seq_no ASC" );
			_stmt = _conn.createStatement();
			_sqlStmt = getSQLStatement( _sql.toString() );
			_sqlStmt.setParameter( "projObjKey", projObjKey );
			_rs = _stmt.executeQuery( _sqlStmt.genSQLString() );

			final List _lis = new ArrayList();
			while ( _rs.next() ) {
				_lis.add( new SpManpowerRequirementChange( _rs ) );
			}
			return ( _lis );
		} 
		catch ( SQLException e0 ) {
			if ( _sqlStmt != null ) {
				_cat.warn( _sqlStmt.genSQLString() );
			}
			throw e0;
		} 
		finally {
			if ( _rs != null ) {
				try {
					_rs.close();
				} 
				catch ( final Exception e ) {
				}
			}
			if ( _stmt != null ) {
				try {
					_stmt.close();
				} 
				catch ( final Exception e ) {
				}
			}
		}
	}

	@Override
	public List<SpManpowerRequirementChange> loadFormalSpManpowerRequirementChangesByProjKey( final Connection _conn, final int projObjKey ) throws SQLException {
		final StringBuilder _sql = new StringBuilder();
		SQLStatement _sqlStmt = null;
		int _returnCode = 0;
		Statement _stmt = null;
		ResultSet _rs = null;

		try {
				_sql.append( " SELECT smrc.proj_obj_key, " ).append( "\n" );
				_sql.append( "            smrc.manpower_key, " ).append( "\n" );
				_sql.append( "            smrc.report_key, " ).append( "\n" );
				_sql.append( "            smrc.created_by, " ).append( "\n" );
				_sql.append( "            cu.user_id, " ).append( "\n" );
				_sql.append( "            cu.user_name, " ).append( "\n" );
				_sql.append( "            smrc.created_at, " ).append( "\n" );
				_sql.append( "            smrc.identification_numbers, " ).append( "\n" );
				_sql.append( "            smrc.nationality, " ).append( "\n" );
				_sql.append( "            smrc.gender, " ).append( "\n" );
				_sql.append( "            smrc.name, " ).append( "\n" );
				_sql.append( "            smrc.education_qualifications, " ).append( "\n" );
				_sql.append( "            smrc.graduation_year, " ).append( "\n" );
				_sql.append( "            smrc.graduation_month, " ).append( "\n" );
				_sql.append( "            smrc.experience, " ).append( "\n" );
				_sql.append( "            smrc.working_seniority, " ).append( "\n" );
				_sql.append( "            smrc.official_rank, " ).append( "\n" );
				_sql.append( "            smrc.post, " ).append( "\n" );
				_sql.append( "            smrc.invested_month, " ).append( "\n" );
				_sql.append( "            smrc.employed_state, " ).append( "\n" );
				_sql.append( "            smrc.changed_month, " ).append( "\n" );
				_sql.append( "            smrc.changed_reason, " ).append( "\n" );
				_sql.append( "            smrc.changed_at, " ).append( "\n" );
				_sql.append( "            smrc.changed_note, " ).append( "\n" );
				_sql.append( "            smrc.original_manpower_key, " ).append( "\n" );
				_sql.append( "            smrc.seq_no, " ).append( "\n" );
				_sql.append( "            smrc.is_archived_flag " ).append( "\n" );
				_sql.append( "        FROM sp_manpower_requirement_change smrc " ).append( "\n" );
				_sql.append( "        LEFT OUTER JOIN tm_user cu ON (cu.user_key = smrc.created_by) " ).append( "\n" );
				_sql.append( "        LEFT OUTER JOIN sp_phase_report spr ON (spr.report_key = smrc.report_key) " ).append( "\n" );
				_sql.append( "        WHERE smrc.proj_obj_key = :projObjKey " ).append( "\n" );
				_sql.append( "            AND spr.is_archived_flag = 'N' " ).append( "\n" );
				_sql.append( "            AND spr.is_formal_flag = 'Y' " ).append( "\n" );
				_sql.append( "            AND smrc.is_archived_flag = 'N' " ).append( "\n" );
				_sql.append( "        ORDER BY smrc.report_key, smrc.seq_no ASC" );
			_stmt = _conn.createStatement();
			_sqlStmt = getSQLStatement( _sql.toString() );
			_sqlStmt.setParameter( "projObjKey", projObjKey );
			_rs = _stmt.executeQuery( _sqlStmt.genSQLString() );

			final List _lis = new ArrayList();
			while ( _rs.next() ) {
				_lis.add( new SpManpowerRequirementChange( _rs ) );
			}
			return ( _lis );
		} 
		catch ( SQLException e0 ) {
			if ( _sqlStmt != null ) {
				_cat.warn( _sqlStmt.genSQLString() );
			}
			throw e0;
		} 
		finally {
			if ( _rs != null ) {
				try {
					_rs.close();
				} 
				catch ( final Exception e ) {
				}
			}
			if ( _stmt != null ) {
				try {
					_stmt.close();
				} 
				catch ( final Exception e ) {
				}
			}
		}
	}

	@Override
	public List<SpManpowerRequirementChange> loadSpManpowerRequirementChangesByReportKey( final Connection _conn, final int projObjKey, 
				final int reportKey ) throws SQLException {
		final StringBuilder _sql = new StringBuilder();
		SQLStatement _sqlStmt = null;
		int _returnCode = 0;
		Statement _stmt = null;
		ResultSet _rs = null;

		try {
				_sql.append( " SELECT smrc.proj_obj_key, " ).append( "\n" );
				_sql.append( "            smrc.manpower_key, " ).append( "\n" );
				_sql.append( "            smrc.report_key, " ).append( "\n" );
				_sql.append( "            smrc.created_by, " ).append( "\n" );
				_sql.append( "            cu.user_id, " ).append( "\n" );
				_sql.append( "            cu.user_name, " ).append( "\n" );
				_sql.append( "            smrc.created_at, " ).append( "\n" );
				_sql.append( "            smrc.identification_numbers, " ).append( "\n" );
				_sql.append( "            smrc.nationality, " ).append( "\n" );
				_sql.append( "            smrc.gender, " ).append( "\n" );
				_sql.append( "            smrc.name, " ).append( "\n" );
				_sql.append( "            smrc.education_qualifications, " ).append( "\n" );
				_sql.append( "            smrc.graduation_year, " ).append( "\n" );
				_sql.append( "            smrc.graduation_month, " ).append( "\n" );
				_sql.append( "            smrc.experience, " ).append( "\n" );
				_sql.append( "            smrc.working_seniority, " ).append( "\n" );
				_sql.append( "            smrc.official_rank, " ).append( "\n" );
				_sql.append( "            smrc.post, " ).append( "\n" );
				_sql.append( "            smrc.invested_month, " ).append( "\n" );
				_sql.append( "            smrc.employed_state, " ).append( "\n" );
				_sql.append( "            smrc.changed_month, " ).append( "\n" );
				_sql.append( "            smrc.changed_reason, " ).append( "\n" );
				_sql.append( "            smrc.changed_at, " ).append( "\n" );
				_sql.append( "            smrc.changed_note, " ).append( "\n" );
				_sql.append( "            smrc.original_manpower_key, " ).append( "\n" );
				_sql.append( "            smrc.seq_no, " ).append( "\n" );
				_sql.append( "            smrc.is_archived_flag " ).append( "\n" );
				_sql.append( "        FROM sp_manpower_requirement_change smrc " ).append( "\n" );
				_sql.append( "        LEFT OUTER JOIN tm_user cu ON (cu.user_key = smrc.created_by) " ).append( "\n" );
				_sql.append( "        WHERE smrc.proj_obj_key = :projObjKey " ).append( "\n" );
				_sql.append( "            AND smrc.report_key = :reportKey " ).append( "\n" );
				_sql.append( "            AND smrc.is_archived_flag = 'N' " ).append( "\n" );
				_sql.append( "        ORDER BY smrc.seq_no ASC" );
			_stmt = _conn.createStatement();
			_sqlStmt = getSQLStatement( _sql.toString() );
			_sqlStmt.setParameter( "projObjKey", projObjKey );
			_sqlStmt.setParameter( "reportKey", reportKey );
			_rs = _stmt.executeQuery( _sqlStmt.genSQLString() );

			final List _lis = new ArrayList();
			while ( _rs.next() ) {
				_lis.add( new SpManpowerRequirementChange( _rs ) );
			}
			return ( _lis );
		} 
		catch ( SQLException e0 ) {
			if ( _sqlStmt != null ) {
				_cat.warn( _sqlStmt.genSQLString() );
			}
			throw e0;
		} 
		finally {
			if ( _rs != null ) {
				try {
					_rs.close();
				} 
				catch ( final Exception e ) {
				}
			}
			if ( _stmt != null ) {
				try {
					_stmt.close();
				} 
				catch ( final Exception e ) {
				}
			}
		}
	}

    /**
 * Read-only queries for manpower requirement changes and subproject info. Every method runs on the
 * caller's connection and closes only the statement and result set it opens.
 */

    /**
     * Returns the manpower requirement changes of one project whose phase report is unarchived and
     * which also satisfy the caller's extra condition.
     */
    @Override
    public List<SpManpowerRequirementChange> findSpManpowerRequirementChangesByExtraWhere(Connection _conn, int projObjKey, Literal extraWhere) throws SQLException {
        StringBuilder _sql = new StringBuilder();
        SQLStatement _sqlStmt = null;
        int _returnCode = 0;
        Statement _stmt = null;
        ResultSet _rs = null;
        try {
            _sql.append(" SELECT smrc.proj_obj_key, \n");
            _sql.append("            smrc.manpower_key, \n");
            _sql.append("            smrc.report_key, \n");
            _sql.append("            smrc.created_by, \n");
            _sql.append("            cu.user_id, \n");
            _sql.append("            cu.user_name, \n");
            _sql.append("            smrc.created_at, \n");
            _sql.append("            smrc.identification_numbers, \n");
            _sql.append("            smrc.nationality, \n");
            _sql.append("            smrc.gender, \n");
            _sql.append("            smrc.name, \n");
            _sql.append("            smrc.education_qualifications, \n");
            _sql.append("            smrc.graduation_year, \n");
            _sql.append("            smrc.graduation_month, \n");
            _sql.append("            smrc.experience, \n");
            _sql.append("            smrc.working_seniority, \n");
            _sql.append("            smrc.official_rank, \n");
            _sql.append("            smrc.post, \n");
            _sql.append("            smrc.invested_month, \n");
            _sql.append("            smrc.employed_state, \n");
            _sql.append("            smrc.changed_month, \n");
            _sql.append("            smrc.changed_reason, \n");
            _sql.append("            smrc.changed_at, \n");
            _sql.append("            smrc.changed_note, \n");
            _sql.append("            smrc.original_manpower_key, \n");
            _sql.append("            smrc.seq_no, \n");
            _sql.append("            smrc.is_archived_flag \n");
            _sql.append("        FROM sp_manpower_requirement_change smrc \n");
            // Outer join so changes whose created_by matches no tm_user are still returned, with
            // user_id and user_name NULL.
            _sql.append("        LEFT OUTER JOIN tm_user cu ON (cu.user_key = smrc.created_by) \n");
            _sql.append("        LEFT OUTER JOIN sp_phase_report spr ON (spr.report_key = smrc.report_key) \n");
            _sql.append("        WHERE smrc.proj_obj_key = :projObjKey \n");
            // A row whose report_key matches no sp_phase_report gets a NULL flag here, and NULL
            // fails the = 'N' test. So despite the LEFT OUTER JOIN, only changes tied to an
            // existing, unarchived phase report are returned.
            _sql.append("            AND spr.is_archived_flag = 'N' \n");
            // extraWhere is substituted where a boolean condition is expected and ANDed with the
            // fixed filters. The caller must pass a complete condition over the smrc, cu or spr
            // aliases. No smrc.is_archived_flag filter is applied, so that choice is left to this
            // condition.
            _sql.append("            AND :extraWhere \n");
            // Rows come grouped by report, and within a report in seq_no order. Callers reading
            // the list in order depend on this.
            _sql.append("        ORDER BY smrc.report_key, smrc.seq_no ASC");            
            // The statement is created before the SQL is built. If this call throws, _sqlStmt is
            // still null and the catch block logs nothing.
            _stmt = _conn.createStatement();
            _sqlStmt = this.getSQLStatement(_sql.toString());       
            _sqlStmt.setParameter("projObjKey", projObjKey);
            _sqlStmt.setParameter("extraWhere", extraWhere);
            // The text produced by genSQLString is both what is executed and what is logged on
            // failure, so the warning shows the exact failing query.
            _rs = _stmt.executeQuery(_sqlStmt.genSQLString());
            // No matching rows yield an empty list, never null.
            List<SpManpowerRequirementChange> _lis = new ArrayList<SpManpowerRequirementChange>();
            while (_rs.next()) {
                // The constructor reads the current row, so the select list must stay in step with
                // the columns it reads.
                _lis.add(new SpManpowerRequirementChange(_rs));
            }
            return _lis;
        }
        catch (SQLException e) {
            // Logs the generated SQL and rethrows the same exception, so callers still see the
            // failure.
            if ( _sqlStmt!=null ) {
                _cat.warn(_sqlStmt.genSQLString());
            }
            throw e;
        }
        finally {
            // The result set is closed before its statement. Close errors are swallowed so they
            // neither replace the returned list nor mask an exception already being thrown. The
            // connection is never closed here; it stays owned by the caller.
            if (_rs != null) {
                try {
                    _rs.close();
                }
                catch (Exception e) {}
            }
            if (_stmt != null) {
                try {
                    _stmt.close();
                }
                catch (Exception e) {}
            }
        }        
    }   
    
    /**
     * Same as the per-project search, but spans every project of one company. Rows from several
     * projects are interleaved by report_key, then seq_no.
     */
    @Override
    public List<SpManpowerRequirementChange> findAllSpManpowerRequirementChangesByExtraWhere(Connection _conn, int companyKey, Literal extraWhere) throws SQLException {
        StringBuilder _sql = new StringBuilder();
        SQLStatement _sqlStmt = null;
        int _returnCode = 0;
        Statement _stmt = null;
        ResultSet _rs = null;
        try {
            _sql.append(" SELECT smrc.proj_obj_key, \n");
            _sql.append("            smrc.manpower_key, \n");
            _sql.append("            smrc.report_key, \n");
            _sql.append("            smrc.created_by, \n");
            _sql.append("            cu.user_id, \n");
            _sql.append("            cu.user_name, \n");
            _sql.append("            smrc.created_at, \n");
            _sql.append("            smrc.identification_numbers, \n");
            _sql.append("            smrc.nationality, \n");
            _sql.append("            smrc.gender, \n");
            _sql.append("            smrc.name, \n");
            _sql.append("            smrc.education_qualifications, \n");
            _sql.append("            smrc.graduation_year, \n");
            _sql.append("            smrc.graduation_month, \n");
            _sql.append("            smrc.experience, \n");
            _sql.append("            smrc.working_seniority, \n");
            _sql.append("            smrc.official_rank, \n");
            _sql.append("            smrc.post, \n");
            _sql.append("            smrc.invested_month, \n");
            _sql.append("            smrc.employed_state, \n");
            _sql.append("            smrc.changed_month, \n");
            _sql.append("            smrc.changed_reason, \n");
            _sql.append("            smrc.changed_at, \n");
            _sql.append("            smrc.changed_note, \n");
            _sql.append("            smrc.original_manpower_key, \n");
            _sql.append("            smrc.seq_no, \n");
            _sql.append("            smrc.is_archived_flag \n");
            _sql.append("        FROM sp_manpower_requirement_change smrc \n");
            _sql.append("        LEFT OUTER JOIN project p ON p.proj_obj_key = smrc.proj_obj_key \n");
            _sql.append("        LEFT OUTER JOIN tm_user cu ON (cu.user_key = smrc.created_by) \n");
            _sql.append("        LEFT OUTER JOIN sp_phase_report spr ON (spr.report_key = smrc.report_key) \n");
            // Rows whose proj_obj_key matches no project get a NULL company_key and fail this
            // test. So only changes of projects in the given company are returned, even though the
            // join to project is an outer join.
            _sql.append("        WHERE p.company_key = :companyKey \n");
            _sql.append("            AND spr.is_archived_flag = 'N' \n");
            // The caller's condition is ANDed after the company and report filters and may refer
            // to the smrc, p, cu or spr aliases.
            _sql.append("            AND :extraWhere \n");
            _sql.append("        ORDER BY smrc.report_key, smrc.seq_no ASC");            
            _stmt = _conn.createStatement();
            _sqlStmt = this.getSQLStatement(_sql.toString());       
            _sqlStmt.setParameter("companyKey", companyKey);
            _sqlStmt.setParameter("extraWhere", extraWhere);
            _rs = _stmt.executeQuery(_sqlStmt.genSQLString());
            List<SpManpowerRequirementChange> _lis = new ArrayList<SpManpowerRequirementChange>();
            while (_rs.next()) {
                _lis.add(new SpManpowerRequirementChange(_rs));
            }
            return _lis;
        }
        catch (SQLException e) {
            if ( _sqlStmt!=null ) {
                _cat.warn(_sqlStmt.genSQLString());
            }
            throw e;
        }
        finally {
            if (_rs != null) {
                try {
                    _rs.close();
                }
                catch (Exception e) {}
            }
            if (_stmt != null) {
                try {
                    _stmt.close();
                }
                catch (Exception e) {}
            }
        }        
    }       
    
    /**
     * Loads one subproject by key regardless of its archived flag or its report's state.
     */
    @Override
    public SpSubprojectInfo loadSpSubprojectInfo(Connection _conn, int subprojectKey) throws SQLException {
        StringBuilder _sql = new StringBuilder();
        SQLStatement _sqlStmt = null;
        int _returnCode = 0;
        Statement _stmt = null;
        ResultSet _rs = null;
        try {
            _sql.append(" SELECT ssi.proj_obj_key, \n");
            _sql.append("            ssi.subproject_key, \n");
            _sql.append("            ssi.report_key, \n");
            _sql.append("            ssi.created_by, \n");
            _sql.append("            cu.user_id, \n");
            _sql.append("            cu.user_name, \n");
            _sql.append("            ssi.created_at, \n");
            _sql.append("            ssi.plan_subproject_summary, \n");
            _sql.append("            ssi.actual_subproject_summary, \n");
            _sql.append("            ssi.status, \n");
            _sql.append("            ssi.verified_finish_season, \n");
            _sql.append("            ssi.plan_subcontract_unit, \n");
            _sql.append("            ssi.actual_subcontract_unit, \n");
            _sql.append("            ssi.subproject_budget, \n");
            _sql.append("            ssi.contract_commissioned_fund, \n");
            _sql.append("            ssi.contract_owned_fund, \n");
            _sql.append("            ssi.contract_fund_sum, \n");
            _sql.append("            ssi.note, \n");
            _sql.append("            ssi.original_labor_task_key, \n");
            _sql.append("            ssi.original_subproject_key, \n");
            _sql.append("            ssi.seq_no, \n");
            _sql.append("            ssi.is_archived_flag \n");
            _sql.append("        FROM sp_subproject_info ssi \n");
            _sql.append("        LEFT OUTER JOIN tm_user cu ON (cu.user_key = ssi.created_by) \n");
            _sql.append("        WHERE ssi.subproject_key = :subprojectKey");            
            _stmt = _conn.createStatement();
            _sqlStmt = this.getSQLStatement(_sql.toString());       
            _sqlStmt.setParameter("subprojectKey", subprojectKey);
            _rs = _stmt.executeQuery(_sqlStmt.genSQLString());
            // Only the first row is used; any further rows with the same subproject_key are
            // ignored.
            if (_rs.next()) {
                return new SpSubprojectInfo(_rs);
            }
            else {
                // Null, not an exception, signals that no subproject has this key; callers must
                // check for it.
                return null;
            }
        }
        catch (SQLException e) {
            if ( _sqlStmt!=null ) {
                _cat.warn(_sqlStmt.genSQLString());
            }
            throw e;
        }
        finally {
            if (_rs != null) {
                try {
                    _rs.close();
                }
                catch (Exception e) {}
            }
            if (_stmt != null) {
                try {
                    _stmt.close();
                }
                catch (Exception e) {}
            }
        }        
    }
    /**
     * Returns the unarchived subprojects of one project whose phase report also exists and is
     * unarchived. The result is ordered by report, then seq_no, and is empty when none match.
     */
    @Override
    public List<SpSubprojectInfo> loadSpSubprojectInfosByProjKey(Connection _conn, int projObjKey) throws SQLException {
        StringBuilder _sql = new StringBuilder();
        SQLStatement _sqlStmt = null;
        int _returnCode = 0;
        Statement _stmt = null;
        ResultSet _rs = null;
        try {
            _sql.append(" SELECT ssi.proj_obj_key, \n");
            _sql.append("            ssi.subproject_key, \n");
            _sql.append("            ssi.report_key, \n");
            _sql.append("            ssi.created_by, \n");
            _sql.append("            cu.user_id, \n");
            _sql.append("            cu.user_name, \n");
            _sql.append("            ssi.created_at, \n");
            _sql.append("            ssi.plan_subproject_summary, \n");
            _sql.append("            ssi.actual_subproject_summary, \n");
            _sql.append("            ssi.status, \n");
            _sql.append("            ssi.verified_finish_season, \n");
            _sql.append("            ssi.plan_subcontract_unit, \n");
            _sql.append("            ssi.actual_subcontract_unit, \n");
            _sql.append("            ssi.subproject_budget, \n");
            _sql.append("            ssi.contract_commissioned_fund, \n");
            _sql.append("            ssi.contract_owned_fund, \n");
            _sql.append("            ssi.contract_fund_sum, \n");
            _sql.append("            ssi.note, \n");
            _sql.append("            ssi.original_labor_task_key, \n");
            _sql.append("            ssi.original_subproject_key, \n");
            _sql.append("            ssi.seq_no, \n");
            _sql.append("            ssi.is_archived_flag \n");
            _sql.append("        FROM sp_subproject_info ssi \n");
            _sql.append("        LEFT OUTER JOIN tm_user cu ON (cu.user_key = ssi.created_by) \n");
            _sql.append("        LEFT OUTER JOIN sp_phase_report spr ON (spr.report_key = ssi.report_key) \n");
            _sql.append("        WHERE ssi.proj_obj_key = :projObjKey \n");
            // As with the other spr filters, this also drops subprojects whose report_key matches
            // no phase report.
            _sql.append("            AND spr.is_archived_flag = 'N' \n");
            _sql.append("            AND ssi.is_archived_flag = 'N' \n");
            _sql.append("        ORDER BY ssi.report_key, ssi.seq_no ASC");
            _stmt = _conn.createStatement();
            _sqlStmt = this.getSQLStatement(_sql.toString());       
            _sqlStmt.setParameter("projObjKey", projObjKey);
            _rs = _stmt.executeQuery(_sqlStmt.genSQLString());
            List<SpSubprojectInfo> _lis = new ArrayList<SpSubprojectInfo>();
            while (_rs.next()) {
                _lis.add(new SpSubprojectInfo(_rs));
            }
            return _lis;
        }
        catch (SQLException e) {
            if ( _sqlStmt!=null ) {
                _cat.warn(_sqlStmt.genSQLString());
            }
            throw e;
        }
        finally {
            if (_rs != null) {
                try {
                    _rs.close();
                }
                catch (Exception e) {}
            }
            if (_stmt != null) {
                try {
                    _stmt.close();
                }
                catch (Exception e) {}
            }
        }        
    } 
    /**
     * Same as loadSpSubprojectInfosByProjKey but limited to subprojects whose phase report is
     * marked formal.
     */
    @Override
    public List<SpSubprojectInfo> loadFormalSpSubprojectInfosByProjKey(Connection _conn, int projObjKey) throws SQLException {
        StringBuilder _sql = new StringBuilder();
        SQLStatement _sqlStmt = null;
        int _returnCode = 0;
        Statement _stmt = null;
        ResultSet _rs = null;
        try {
            _sql.append(" SELECT ssi.proj_obj_key, \n");
            _sql.append("            ssi.subproject_key, \n");
            _sql.append("            ssi.report_key, \n");
            _sql.append("            ssi.created_by, \n");
            _sql.append("            cu.user_id, \n");
            _sql.append("            cu.user_name, \n");
            _sql.append("            ssi.created_at, \n");
            _sql.append("            ssi.plan_subproject_summary, \n");
            _sql.append("            ssi.actual_subproject_summary, \n");
            _sql.append("            ssi.status, \n");
            _sql.append("            ssi.verified_finish_season, \n");
            _sql.append("            ssi.plan_subcontract_unit, \n");
            _sql.append("            ssi.actual_subcontract_unit, \n");
            _sql.append("            ssi.subproject_budget, \n");
            _sql.append("            ssi.contract_commissioned_fund, \n");
            _sql.append("            ssi.contract_owned_fund, \n");
            _sql.append("            ssi.contract_fund_sum, \n");
            _sql.append("            ssi.note, \n");
            _sql.append("            ssi.original_labor_task_key, \n");
            _sql.append("            ssi.original_subproject_key, \n");
            _sql.append("            ssi.seq_no, \n");
            _sql.append("            ssi.is_archived_flag \n");
            _sql.append("        FROM sp_subproject_info ssi \n");
            _sql.append("        LEFT OUTER JOIN tm_user cu ON (cu.user_key = ssi.created_by) \n");
            _sql.append("        LEFT OUTER JOIN sp_phase_report spr ON (spr.report_key = ssi.report_key) \n");
            _sql.append("        WHERE ssi.proj_obj_key = :projObjKey \n");
            _sql.append("            AND spr.is_archived_flag = 'N' \n");
            // Reports that are missing, or whose formal flag is anything but 'Y', are excluded.
            _sql.append("            AND spr.is_formal_flag = 'Y' \n");
            _sql.append("            AND ssi.is_archived_flag = 'N' \n");
            _sql.append("        ORDER BY ssi.report_key, ssi.seq_no ASC");
            _stmt = _conn.createStatement();
            _sqlStmt = this.getSQLStatement(_sql.toString());       
            _sqlStmt.setParameter("projObjKey", projObjKey);
            _rs = _stmt.executeQuery(_sqlStmt.genSQLString());
            List<SpSubprojectInfo> _lis = new ArrayList<SpSubprojectInfo>();
            while (_rs.next()) {
                _lis.add(new SpSubprojectInfo(_rs));
            }
            return _lis;
        }
        catch (SQLException e) {
            if ( _sqlStmt!=null ) {
                _cat.warn(_sqlStmt.genSQLString());
            }
            throw e;
        }
        finally {
            if (_rs != null) {
                try {
                    _rs.close();
                }
                catch (Exception e) {}
            }
            if (_stmt != null) {
                try {
                    _stmt.close();
                }
                catch (Exception e) {}
            }
        }        
    }   
    /**
     * Returns the unarchived subprojects of one report within one project. projObjKey is checked
     * too, so a reportKey belonging to another project yields an empty list.
     */
    @Override 
    public List<SpSubprojectInfo> loadSpSubprojectInfosByReportKey(Connection _conn, int projObjKey, int reportKey) throws SQLException {
        StringBuilder _sql = new StringBuilder();
        SQLStatement _sqlStmt = null;
        int _returnCode = 0;
        Statement _stmt = null;
        ResultSet _rs = null;
        try {
            _sql.append(" SELECT ssi.proj_obj_key, \n");
            _sql.append("            ssi.subproject_key, \n");
            _sql.append("            ssi.report_key, \n");
            _sql.append("            ssi.created_by, \n");
            _sql.append("            cu.user_id, \n");
            _sql.append("            cu.user_name, \n");
            _sql.append("            ssi.created_at, \n");
            _sql.append("            ssi.plan_subproject_summary, \n");
            _sql.append("            ssi.actual_subproject_summary, \n");
            _sql.append("            ssi.status, \n");
            _sql.append("            ssi.verified_finish_season, \n");
            _sql.append("            ssi.plan_subcontract_unit, \n");
            _sql.append("            ssi.actual_subcontract_unit, \n");
            _sql.append("            ssi.subproject_budget, \n");
            _sql.append("            ssi.contract_commissioned_fund, \n");
            _sql.append("            ssi.contract_owned_fund, \n");
            _sql.append("            ssi.contract_fund_sum, \n");
            _sql.append("            ssi.note, \n");
            _sql.append("            ssi.original_labor_task_key, \n");
            _sql.append("            ssi.original_subproject_key, \n");
            _sql.append("            ssi.seq_no, \n");
            _sql.append("            ssi.is_archived_flag \n");
            _sql.append("        FROM sp_subproject_info ssi \n");
            _sql.append("        LEFT OUTER JOIN tm_user cu ON (cu.user_key = ssi.created_by) \n");
            // No sp_phase_report join is made here, so rows are returned even when their report is
            // archived or missing. Only the subproject row's own archived flag is checked.
            _sql.append("        WHERE ssi.proj_obj_key = :projObjKey \n");
            _sql.append("            AND ssi.report_key = :reportKey \n");
            _sql.append("            AND ssi.is_archived_flag = 'N' \n");
            // All rows share one report here, so seq_no alone fixes the order.
            _sql.append("        ORDER BY ssi.seq_no ASC");            
            _stmt = _conn.createStatement();
            _sqlStmt = this.getSQLStatement(_sql.toString());       
            _sqlStmt.setParameter("projObjKey", projObjKey);
            _sqlStmt.setParameter("reportKey", reportKey);
            _rs = _stmt.executeQuery(_sqlStmt.genSQLString());
            List<SpSubprojectInfo> _lis = new ArrayList<SpSubprojectInfo>();
            while (_rs.next()) {
                _lis.add(new SpSubprojectInfo(_rs));
            }
            return _lis;
        }
        catch (SQLException e) {
            if ( _sqlStmt!=null ) {
                _cat.warn(_sqlStmt.genSQLString());
            }
            throw e;
        }
        finally {
            if (_rs != null) {
                try {
                    _rs.close();
                }
                catch (Exception e) {}
            }
            if (_stmt != null) {
                try {
                    _stmt.close();
                }
                catch (Exception e) {}
            }
        }        
    }   
    /**
     * Returns subprojects of one project whose phase report is unarchived and which also satisfy
     * the caller's extra condition over the ssi, cu or spr aliases.
     */
    @Override
    public List<SpSubprojectInfo> findSpSubprojectInfosByExtraWhere(Connection _conn, int projObjKey, Literal extraWhere) throws SQLException {
        StringBuilder _sql = new StringBuilder();
        SQLStatement _sqlStmt = null;
        int _returnCode = 0;
        Statement _stmt = null;
        ResultSet _rs = null;
        try {
            _sql.append(" SELECT ssi.proj_obj_key, \n");
            _sql.append("            ssi.subproject_key, \n");
            _sql.append("            ssi.report_key, \n");
            _sql.append("            ssi.created_by, \n");
            _sql.append("            cu.user_id, \n");
            _sql.append("            cu.user_name, \n");
            _sql.append("            ssi.created_at, \n");
            _sql.append("            ssi.plan_subproject_summary, \n");
            _sql.append("            ssi.actual_subproject_summary, \n");
            _sql.append("            ssi.status, \n");
            _sql.append("            ssi.verified_finish_season, \n");
            _sql.append("            ssi.plan_subcontract_unit, \n");
            _sql.append("            ssi.actual_subcontract_unit, \n");
            _sql.append("            ssi.subproject_budget, \n");
            _sql.append("            ssi.contract_commissioned_fund, \n");
            _sql.append("            ssi.contract_owned_fund, \n");
            _sql.append("            ssi.contract_fund_sum, \n");
            _sql.append("            ssi.note, \n");
            _sql.append("            ssi.original_labor_task_key, \n");
            _sql.append("            ssi.original_subproject_key, \n");
            _sql.append("            ssi.seq_no, \n");
            _sql.append("            ssi.is_archived_flag \n");
            _sql.append("        FROM sp_subproject_info ssi \n");
            _sql.append("        LEFT OUTER JOIN tm_user cu ON (cu.user_key = ssi.created_by) \n");
            _sql.append("        LEFT OUTER JOIN sp_phase_report spr ON (spr.report_key = ssi.report_key) \n");
            _sql.append("        WHERE ssi.proj_obj_key = :projObjKey \n");
            _sql.append("            AND spr.is_archived_flag = 'N' \n");
            // This query has no ssi.is_archived_flag filter, unlike the by-project loads. Whether
            // archived subproject rows appear is left to the caller's condition.
            _sql.append("            AND :extraWhere \n");
            _sql.append("        ORDER BY ssi.report_key, ssi.seq_no ASC");           
            _stmt = _conn.createStatement();
            _sqlStmt = this.getSQLStatement(_sql.toString());       
            _sqlStmt.setParameter("projObjKey", projObjKey);
            _sqlStmt.setParameter("extraWhere", extraWhere);
            _rs = _stmt.executeQuery(_sqlStmt.genSQLString());
            List<SpSubprojectInfo> _lis = new ArrayList<SpSubprojectInfo>();
            while (_rs.next()) {
                _lis.add(new SpSubprojectInfo(_rs));
            }
            return _lis;
        }
        catch (SQLException e) {
            if ( _sqlStmt!=null ) {
                _cat.warn(_sqlStmt.genSQLString());
            }
            throw e;
        }
        finally {
            if (_rs != null) {
                try {
                    _rs.close();
                }
                catch (Exception e) {}
            }
            if (_stmt != null) {
                try {
                    _stmt.close();
                }
                catch (Exception e) {}
            }
        }        
    }

    /**
 * Repository for the sp_research_achievement and sp_budget_expenditure tables. Every method works
 * on a connection the caller passes in and never closes or commits it, so transaction and
 * connection lifetime belong to the caller.
 */

    /**
     * Loads one achievement by its key, whether or not it is archived, and returns null when no
     * row matches.
     */
    @Override
	public SpResearchAchievement loadSpResearchAchievement(Connection _conn, int achievementKey)
    throws SQLException {
        StringBuilder _sql = new StringBuilder();
        SQLStatement _sqlStmt = null;
        int _returnCode = 0;
        Statement _stmt = null;
        ResultSet _rs = null;
        try {
            // The SpResearchAchievement constructor builds the object from the current row, so
            // every column it reads must stay in this select list. The same list is repeated in
            // the three finders below, and all four copies must change together.
            _sql.append(" SELECT sra.proj_obj_key, \n");
            _sql.append("            sra.achievement_key, \n");
            _sql.append("            sra.created_by, \n");
            _sql.append("            cu.user_id, \n");
            _sql.append("            cu.user_name, \n");
            _sql.append("            sra.created_at, \n");
            _sql.append("            sra.achievement_type, \n");
            _sql.append("            sra.seq_no, \n");
            _sql.append("            sra.is_archived_flag, \n");
            _sql.append("            sra.xda0, \n");
            _sql.append("            sra.xda1, \n");
            _sql.append("            sra.xda2, \n");
            _sql.append("            sra.xda3, \n");
            _sql.append("            sra.xda4, \n");
            _sql.append("            sra.xda5, \n");
            _sql.append("            sra.xda6, \n");
            _sql.append("            sra.xda7, \n");
            _sql.append("            sra.xda8 \n");
            _sql.append("        FROM sp_research_achievement sra \n");
            // The outer join keeps achievements whose created_by has no tm_user row. For those
            // rows user_id and user_name come back null instead of the row being dropped.
            _sql.append("        LEFT OUTER JOIN tm_user cu ON (cu.user_key = sra.created_by) \n");
            // ":achievementKey" is a named placeholder that the SQLStatement fills in. The text
            // only becomes runnable SQL after genSQLString().
            _sql.append("        WHERE sra.achievement_key = :achievementKey");

            // The statement is created before the SQLStatement is built. If createStatement fails,
            // _sqlStmt is still null and the catch block logs nothing.
            _stmt = _conn.createStatement();
            _sqlStmt = this.getSQLStatement(_sql.toString());
            _sqlStmt.setParameter("achievementKey", achievementKey);

            // A plain Statement runs the finished text from genSQLString(), so the parameter
            // values are already part of the SQL string at this point.
            _rs = _stmt.executeQuery(_sqlStmt.genSQLString());
            // Only the first row is read. If the key matched more than one row, the rest would be
            // ignored without notice.
            if (_rs.next()) {
                return new SpResearchAchievement(_rs);
            } else {
                return null;
            }
        }
        catch (SQLException e0) {
            // The full generated SQL, with its values filled in, is logged at warn level before
            // the original exception is rethrown unchanged.
            if (_sqlStmt != null) {
                _cat.warn(_sqlStmt.genSQLString());
            }
            throw e0;
        }
        finally {
            // The result set is closed before its statement. Errors from either close are
            // swallowed so they cannot replace the exception being thrown or the value being
            // returned.
            if (_rs != null) {
                try {
                    _rs.close();
                }
                catch (Exception e) {
                    ;
                };
            }
            if (_stmt != null) {
                try {
                    _stmt.close();
                }
                catch (Exception e) {
                    ;
                };
            }
        }
    }


    /**
     * Lists the unarchived achievements of one project that have the given achievement type, in
     * seq_no order. Returns an empty list, never null, when nothing matches.
     */
    @Override
	public List<SpResearchAchievement> loadSpResearchAchievementsByAchievementType(
        Connection _conn,
        int projObjKey,
        int achievementType
    ) throws SQLException {
        StringBuilder _sql = new StringBuilder();
        SQLStatement _sqlStmt = null;
        int _returnCode = 0;
        Statement _stmt = null;
        ResultSet _rs = null;
        try {
            _sql.append(" SELECT sra.proj_obj_key, \n");
            _sql.append("            sra.achievement_key, \n");
            _sql.append("            sra.created_by, \n");
            _sql.append("            cu.user_id, \n");
            _sql.append("            cu.user_name, \n");
            _sql.append("            sra.created_at, \n");
            _sql.append("            sra.achievement_type, \n");
            _sql.append("            sra.seq_no, \n");
            _sql.append("            sra.is_archived_flag, \n");
            _sql.append("            sra.xda0, \n");
            _sql.append("            sra.xda1, \n");
            _sql.append("            sra.xda2, \n");
            _sql.append("            sra.xda3, \n");
            _sql.append("            sra.xda4, \n");
            _sql.append("            sra.xda5, \n");
            _sql.append("            sra.xda6, \n");
            _sql.append("            sra.xda7, \n");
            _sql.append("            sra.xda8 \n");
            _sql.append("        FROM sp_research_achievement sra \n");
            _sql.append("        LEFT OUTER JOIN tm_user cu ON (cu.user_key = sra.created_by) \n");
            _sql.append("        WHERE sra.proj_obj_key = :projObjKey \n");
            _sql.append("            AND sra.achievement_type = :achievementType \n");
            // Only rows whose flag is exactly 'N' are returned. Any other value, including null,
            // is left out, because a comparison with null is never true in SQL.
            _sql.append("            AND sra.is_archived_flag = 'N' \n");
            // Rows with equal seq_no have no defined order among themselves.
            _sql.append("        ORDER BY sra.seq_no ASC");

            _stmt = _conn.createStatement();
            _sqlStmt = this.getSQLStatement(_sql.toString());
            _sqlStmt.setParameter("projObjKey", projObjKey);
            _sqlStmt.setParameter("achievementType", achievementType);

            _rs = _stmt.executeQuery(_sqlStmt.genSQLString());
            // The list is created only after the query succeeds, so callers get either a full list
            // or an exception.
            List<SpResearchAchievement> _lis = new ArrayList<>();
            while (_rs.next()) {
                _lis.add(new SpResearchAchievement(_rs));
            }
            return _lis;
        }
        catch (SQLException e0) {
            if (_sqlStmt != null) {
                _cat.warn(_sqlStmt.genSQLString());
            }
            throw e0;
        }
        finally {
            if (_rs != null) {
                try {
                    _rs.close();
                }
                catch (Exception e) {
                    ;
                };
            }
            if (_stmt != null) {
                try {
                    _stmt.close();
                }
                catch (Exception e) {
                    ;
                };
            }
        }
    }


    /**
     * Lists every unarchived achievement of one project, of any type, in seq_no order. Returns an
     * empty list when there are none.
     */
    @Override
	public List<SpResearchAchievement> loadSpResearchAchievementsByProjKey(
        Connection _conn,
        int projObjKey
    ) throws SQLException {
        StringBuilder _sql = new StringBuilder();
        SQLStatement _sqlStmt = null;
        int _returnCode = 0;
        Statement _stmt = null;
        ResultSet _rs = null;
        try {
            _sql.append(" SELECT sra.proj_obj_key, \n");
            _sql.append("            sra.achievement_key, \n");
            _sql.append("            sra.created_by, \n");
            _sql.append("            cu.user_id, \n");
            _sql.append("            cu.user_name, \n");
            _sql.append("            sra.created_at, \n");
            _sql.append("            sra.achievement_type, \n");
            _sql.append("            sra.seq_no, \n");
            _sql.append("            sra.is_archived_flag, \n");
            _sql.append("            sra.xda0, \n");
            _sql.append("            sra.xda1, \n");
            _sql.append("            sra.xda2, \n");
            _sql.append("            sra.xda3, \n");
            _sql.append("            sra.xda4, \n");
            _sql.append("            sra.xda5, \n");
            _sql.append("            sra.xda6, \n");
            _sql.append("            sra.xda7, \n");
            _sql.append("            sra.xda8 \n");
            _sql.append("        FROM sp_research_achievement sra \n");
            _sql.append("        LEFT OUTER JOIN tm_user cu ON (cu.user_key = sra.created_by) \n");
            _sql.append("        WHERE sra.proj_obj_key = :projObjKey \n");
            _sql.append("            AND sra.is_archived_flag = 'N' \n");
            _sql.append("        ORDER BY sra.seq_no ASC");

            _stmt = _conn.createStatement();
            _sqlStmt = this.getSQLStatement(_sql.toString());
            _sqlStmt.setParameter("projObjKey", projObjKey);

            _rs = _stmt.executeQuery(_sqlStmt.genSQLString());
            List<SpResearchAchievement> _lis = new ArrayList<>();
            while (_rs.next()) {
                _lis.add(new SpResearchAchievement(_rs));
            }
            return _lis;
        }
        catch (SQLException e0) {
            if (_sqlStmt != null) {
                _cat.warn(_sqlStmt.genSQLString());
            }
            throw e0;
        }
        finally {
            if (_rs != null) {
                try {
                    _rs.close();
                }
                catch (Exception e) {
                    ;
                };
            }
            if (_stmt != null) {
                try {
                    _stmt.close();
                }
                catch (Exception e) {
                    ;
                };
            }
        }
    }


    /**
     * Lists a project's achievements that also satisfy the caller-supplied condition. No archive
     * filter is applied here, so archived rows are included unless extraWhere excludes them.
     */
    @Override
	public List<SpResearchAchievement> findSpResearchAchievementsByExtraWhere(
        Connection _conn,
        int projObjKey,
        Literal extraWhere
    ) throws SQLException {
        StringBuilder _sql = new StringBuilder();
        SQLStatement _sqlStmt = null;
        int _returnCode = 0;
        Statement _stmt = null;
        ResultSet _rs = null;
        try {
            _sql.append(" SELECT sra.proj_obj_key, \n");
            _sql.append("            sra.achievement_key, \n");
            _sql.append("            sra.created_by, \n");
            _sql.append("            cu.user_id, \n");
            _sql.append("            cu.user_name, \n");
            _sql.append("            sra.created_at, \n");
            _sql.append("            sra.achievement_type, \n");
            _sql.append("            sra.seq_no, \n");
            _sql.append("            sra.is_archived_flag, \n");
            _sql.append("            sra.xda0, \n");
            _sql.append("            sra.xda1, \n");
            _sql.append("            sra.xda2, \n");
            _sql.append("            sra.xda3, \n");
            _sql.append("            sra.xda4, \n");
            _sql.append("            sra.xda5, \n");
            _sql.append("            sra.xda6, \n");
            _sql.append("            sra.xda7, \n");
            _sql.append("            sra.xda8 \n");
            _sql.append("        FROM sp_research_achievement sra \n");
            _sql.append("        LEFT OUTER JOIN tm_user cu ON (cu.user_key = sra.created_by) \n");
            _sql.append("        WHERE sra.proj_obj_key = :projObjKey \n");
            // Whatever replaces ":extraWhere" is joined with AND, so it must be one complete
            // boolean condition. If it contains OR, it needs its own parentheses to stay tied to
            // the project filter.
            _sql.append("            AND :extraWhere \n");
            _sql.append("        ORDER BY sra.seq_no ASC");

            _stmt = _conn.createStatement();
            _sqlStmt = this.getSQLStatement(_sql.toString());
            _sqlStmt.setParameter("projObjKey", projObjKey);
            // The Literal is placed into the SQL text as written, so its column references must
            // use the sra and cu aliases of this query.
            _sqlStmt.setParameter("extraWhere", extraWhere);

            _rs = _stmt.executeQuery(_sqlStmt.genSQLString());
            List<SpResearchAchievement> _lis = new ArrayList<>();
            while (_rs.next()) {
                _lis.add(new SpResearchAchievement(_rs));
            }
            return _lis;
        }
        catch (SQLException e0) {
            if (_sqlStmt != null) {
                _cat.warn(_sqlStmt.genSQLString());
            }
            throw e0;
        }
        finally {
            if (_rs != null) {
                try {
                    _rs.close();
                }
                catch (Exception e) {
                    ;
                };
            }
            if (_stmt != null) {
                try {
                    _stmt.close();
                }
                catch (Exception e) {
                    ;
                };
            }
        }
    }


    /**
     * Loads one budget expenditure by its key, whether or not it is archived, and returns null
     * when no row matches.
     */
    @Override
	public SpBudgetExpenditure loadSpBudgetExpenditure(Connection _conn, int expenditureKey)
    throws SQLException {
        StringBuilder _sql = new StringBuilder();
        SQLStatement _sqlStmt = null;
        int _returnCode = 0;
        Statement _stmt = null;
        ResultSet _rs = null;
        try {
            // The SpBudgetExpenditure constructor reads from this row, so the select list must
            // keep every column it uses. The same list is repeated in the three finders below.
            _sql.append(" SELECT sbe.proj_obj_key, \n");
            _sql.append("            sbe.expenditure_key, \n");
            _sql.append("            sbe.created_by, \n");
            _sql.append("            cu.user_id, \n");
            _sql.append("            cu.user_name, \n");
            _sql.append("            sbe.created_at, \n");
            _sql.append("            sbe.valuate_type, \n");
            _sql.append("            sbe.budget_subject, \n");
            _sql.append("            sbe.tree_level, \n");
            _sql.append("            sbe.tree_seq_no, \n");
            _sql.append("            sbe.plan_gov_fund, \n");
            _sql.append("            sbe.plan_owned_fund, \n");
            _sql.append("            sbe.plan_fund_sum, \n");
            _sql.append("            sbe.actual_gov_fund, \n");
            _sql.append("            sbe.actual_owned_fund, \n");
            _sql.append("            sbe.actual_fund_sum, \n");
            _sql.append("            sbe.difference_gov_fund, \n");
            _sql.append("            sbe.difference_owned_fund, \n");
            _sql.append("            sbe.difference_fund_sum, \n");
            _sql.append("            sbe.difference_description, \n");
            _sql.append("            sbe.seq_no, \n");
            _sql.append("            sbe.is_archived_flag \n");
            _sql.append("        FROM sp_budget_expenditure sbe \n");
            // As with achievements, rows whose creator is missing from tm_user are still returned,
            // with null user_id and user_name.
            _sql.append("        LEFT OUTER JOIN tm_user cu ON (cu.user_key = sbe.created_by) \n");
            _sql.append("        WHERE sbe.expenditure_key = :expenditureKey");

            _stmt = _conn.createStatement();
            _sqlStmt = this.getSQLStatement(_sql.toString());
            _sqlStmt.setParameter("expenditureKey", expenditureKey);

            _rs = _stmt.executeQuery(_sqlStmt.genSQLString());
            if (_rs.next()) {
                return new SpBudgetExpenditure(_rs);
            } else {
                return null;
            }
        }
        catch (SQLException e0) {
            if (_sqlStmt != null) {
                _cat.warn(_sqlStmt.genSQLString());
            }
            throw e0;
        }
        finally {
            if (_rs != null) {
                try {
                    _rs.close();
                }
                catch (Exception e) {
                    ;
                };
            }
            if (_stmt != null) {
                try {
                    _stmt.close();
                }
                catch (Exception e) {
                    ;
                };
            }
        }
    }


    /**
     * Lists the unarchived expenditures of one project that have the given valuate_type, in seq_no
     * order. Returns an empty list when nothing matches.
     */
    @Override
	public List<SpBudgetExpenditure> loadSpBudgetExpendituresByValuateType(
        Connection _conn,
        int projObjKey,
        int valuateType
    ) throws SQLException {
        StringBuilder _sql = new StringBuilder();
        SQLStatement _sqlStmt = null;
        int _returnCode = 0;
        Statement _stmt = null;
        ResultSet _rs = null;
        try {
            _sql.append(" SELECT sbe.proj_obj_key, \n");
            _sql.append("            sbe.expenditure_key, \n");
            _sql.append("            sbe.created_by, \n");
            _sql.append("            cu.user_id, \n");
            _sql.append("            cu.user_name, \n");
            _sql.append("            sbe.created_at, \n");
            _sql.append("            sbe.valuate_type, \n");
            _sql.append("            sbe.budget_subject, \n");
            _sql.append("            sbe.tree_level, \n");
            _sql.append("            sbe.tree_seq_no, \n");
            _sql.append("            sbe.plan_gov_fund, \n");
            _sql.append("            sbe.plan_owned_fund, \n");
            _sql.append("            sbe.plan_fund_sum, \n");
            _sql.append("            sbe.actual_gov_fund, \n");
            _sql.append("            sbe.actual_owned_fund, \n");
            _sql.append("            sbe.actual_fund_sum, \n");
            _sql.append("            sbe.difference_gov_fund, \n");
            _sql.append("            sbe.difference_owned_fund, \n");
            _sql.append("            sbe.difference_fund_sum, \n");
            _sql.append("            sbe.difference_description, \n");
            _sql.append("            sbe.seq_no, \n");
            _sql.append("            sbe.is_archived_flag \n");
            _sql.append("        FROM sp_budget_expenditure sbe \n");
            _sql.append("        LEFT OUTER JOIN tm_user cu ON (cu.user_key = sbe.created_by) \n");
            _sql.append("        WHERE sbe.proj_obj_key = :projObjKey \n");
            _sql.append("            AND sbe.valuate_type = :valuateType \n");
            // Only rows flagged exactly 'N' are returned. A null or any other flag value excludes
            // the row.
            _sql.append("            AND sbe.is_archived_flag = 'N' \n");
            _sql.append("        ORDER BY sbe.seq_no ASC");

            _stmt = _conn.createStatement();
            _sqlStmt = this.getSQLStatement(_sql.toString());
            _sqlStmt.setParameter("projObjKey", projObjKey);
            _sqlStmt.setParameter("valuateType", valuateType);

            _rs = _stmt.executeQuery(_sqlStmt.genSQLString());
            List<SpBudgetExpenditure> _lis = new ArrayList<>();
            while (_rs.next()) {
                _lis.add(new SpBudgetExpenditure(_rs));
            }
            return _lis;
        }
        catch (SQLException e0) {
            if (_sqlStmt != null) {
                _cat.warn(_sqlStmt.genSQLString());
            }
            throw e0;
        }
        finally {
            if (_rs != null) {
                try {
                    _rs.close();
                }
                catch (Exception e) {
                    ;
                };
            }
            if (_stmt != null) {
                try {
                    _stmt.close();
                }
                catch (Exception e) {
                    ;
                };
            }
        }
    }


    /**
     * Lists every unarchived expenditure of one project, of any valuate_type, in seq_no order.
     * Returns an empty list when there are none.
     */
    @Override
	public List<SpBudgetExpenditure> loadSpBudgetExpendituresByProjKey(Connection _conn, int projObjKey)
    throws SQLException {
        StringBuilder _sql = new StringBuilder();
        SQLStatement _sqlStmt = null;
        int _returnCode = 0;
        Statement _stmt = null;
        ResultSet _rs = null;
        try {
            _sql.append(" SELECT sbe.proj_obj_key, \n");
            _sql.append("            sbe.expenditure_key, \n");
            _sql.append("            sbe.created_by, \n");
            _sql.append("            cu.user_id, \n");
            _sql.append("            cu.user_name, \n");
            _sql.append("            sbe.created_at, \n");
            _sql.append("            sbe.valuate_type, \n");
            _sql.append("            sbe.budget_subject, \n");
            _sql.append("            sbe.tree_level, \n");
            _sql.append("            sbe.tree_seq_no, \n");
            _sql.append("            sbe.plan_gov_fund, \n");
            _sql.append("            sbe.plan_owned_fund, \n");
            _sql.append("            sbe.plan_fund_sum, \n");
            _sql.append("            sbe.actual_gov_fund, \n");
            _sql.append("            sbe.actual_owned_fund, \n");
            _sql.append("            sbe.actual_fund_sum, \n");
            _sql.append("            sbe.difference_gov_fund, \n");
            _sql.append("            sbe.difference_owned_fund, \n");
            _sql.append("            sbe.difference_fund_sum, \n");
            _sql.append("            sbe.difference_description, \n");
            _sql.append("            sbe.seq_no, \n");
            _sql.append("            sbe.is_archived_flag \n");
            _sql.append("        FROM sp_budget_expenditure sbe \n");
            _sql.append("        LEFT OUTER JOIN tm_user cu ON (cu.user_key = sbe.created_by) \n");
            _sql.append("        WHERE sbe.proj_obj_key = :projObjKey \n");
            _sql.append("            AND sbe.is_archived_flag = 'N' \n");
            // Rows are ordered by seq_no only. tree_level and tree_seq_no are returned but play no
            // part in the order, so callers that need tree order must sort the list themselves.
            _sql.append("        ORDER BY sbe.seq_no ASC");

            _stmt = _conn.createStatement();
            _sqlStmt = this.getSQLStatement(_sql.toString());
            _sqlStmt.setParameter("projObjKey", projObjKey);

            _rs = _stmt.executeQuery(_sqlStmt.genSQLString());
            List<SpBudgetExpenditure> _lis = new ArrayList<>();
            while (_rs.next()) {
                _lis.add(new SpBudgetExpenditure(_rs));
            }
            return _lis;
        }
        catch (SQLException e0) {
            if (_sqlStmt != null) {
                _cat.warn(_sqlStmt.genSQLString());
            }
            throw e0;
        }
        finally {
            if (_rs != null) {
                try {
                    _rs.close();
                }
                catch (Exception e) {
                    ;
                };
            }
            if (_stmt != null) {
                try {
                    _stmt.close();
                }
                catch (Exception e) {
                    ;
                };
            }
        }
    }


    /**
     * Lists a project's expenditures that also satisfy the caller-supplied condition. Archived
     * rows are not filtered out here.
     */
    @Override
	public List<SpBudgetExpenditure> findSpBudgetExpendituresByExtraWhere(
        Connection _conn,
        int projObjKey,
        Literal extraWhere
    ) throws SQLException {
        StringBuilder _sql = new StringBuilder();
        SQLStatement _sqlStmt = null;
        int _returnCode = 0;
        Statement _stmt = null;
        ResultSet _rs = null;
        try {
            _sql.append(" SELECT sbe.proj_obj_key, \n");
            _sql.append("            sbe.expenditure_key, \n");
            _sql.append("            sbe.created_by, \n");
            _sql.append("            cu.user_id, \n");
            _sql.append("            cu.user_name, \n");
            _sql.append("            sbe.created_at, \n");
            _sql.append("            sbe.valuate_type, \n");
            _sql.append("            sbe.budget_subject, \n");
            _sql.append("            sbe.tree_level, \n");
            _sql.append("            sbe.tree_seq_no, \n");
            _sql.append("            sbe.plan_gov_fund, \n");
            _sql.append("            sbe.plan_owned_fund, \n");
            _sql.append("            sbe.plan_fund_sum, \n");
            _sql.append("            sbe.actual_gov_fund, \n");
            _sql.append("            sbe.actual_owned_fund, \n");
            _sql.append("            sbe.actual_fund_sum, \n");
            _sql.append("            sbe.difference_gov_fund, \n");
            _sql.append("            sbe.difference_owned_fund, \n");
            _sql.append("            sbe.difference_fund_sum, \n");
            _sql.append("            sbe.difference_description, \n");
            _sql.append("            sbe.seq_no, \n");
            _sql.append("            sbe.is_archived_flag \n");
            _sql.append("        FROM sp_budget_expenditure sbe \n");
            _sql.append("        LEFT OUTER JOIN tm_user cu ON (cu.user_key = sbe.created_by) \n");
            _sql.append("        WHERE sbe.proj_obj_key = :projObjKey \n");
            // The condition is joined with AND and must be a single boolean expression that uses
            // the sbe or cu aliases of this query.
            _sql.append("            AND :extraWhere \n");
            _sql.append("        ORDER BY sbe.seq_no ASC");

            _stmt = _conn.createStatement();
            _sqlStmt = this.getSQLStatement(_sql.toString());
            _sqlStmt.setParameter("projObjKey", projObjKey);
            // The Literal goes into the SQL text as written, so a condition that does not parse
            // surfaces as the SQLException logged below.
            _sqlStmt.setParameter("extraWhere", extraWhere);

            _rs = _stmt.executeQuery(_sqlStmt.genSQLString());
            List<SpBudgetExpenditure> _lis = new ArrayList<>();
            while (_rs.next()) {
                _lis.add(new SpBudgetExpenditure(_rs));
            }
            return _lis;
        }
        catch (SQLException e0) {
            if (_sqlStmt != null) {
                _cat.warn(_sqlStmt.genSQLString());
            }
            throw e0;
        }
        finally {
            if (_rs != null) {
                try {
                    _rs.close();
                }
                catch (Exception e) {
                    ;
                };
            }
            if (_stmt != null) {
                try {
                    _stmt.close();
                }
                catch (Exception e) {
                    ;
                };
            }
        }
    }

    /**
 * Reads rows of sp_budget_accumulation together with the creating user's id and name. Every query
 * uses the same select list because each row goes through the SpBudgetAccumulation(ResultSet)
 * constructor; keep all the lists in step when a column is added. All methods work on the caller's
 * connection and never close it.
 */

  @Override
  public SpBudgetAccumulation loadSpBudgetAccumulation(Connection _conn,
      int budgetAccumulationKey) throws SQLException {
    StringBuilder _sql = new StringBuilder();
    SQLStatement _sqlStmt = null;
    int _returnCode = 0;
    Statement _stmt = null;
    ResultSet _rs = null;
    try {
      _sql.append(" SELECT sba.proj_obj_key, \n");
      _sql.append("            sba.budget_accumulation_key, \n");
      _sql.append("            sba.accumulation_type, \n");
      _sql.append("            sba.obj_key, \n");
      _sql.append("            sba.parent_obj_key, \n");
      _sql.append("            sba.report_key, \n");
      _sql.append("            sba.created_by, \n");
      _sql.append("            cu.user_id, \n");
      _sql.append("            cu.user_name, \n");
      _sql.append("            sba.created_at, \n");
      _sql.append("            sba.plan_gov_fund, \n");
      _sql.append("            sba.plan_owned_fund, \n");
      _sql.append("            sba.frozen_plan_gov_fund, \n");
      _sql.append("            sba.frozen_plan_owned_fund, \n");
      _sql.append("            sba.actual_gov_fund, \n");
      _sql.append("            sba.actual_owned_fund, \n");
      _sql.append("            sba.previous_actual_gov_fund, \n");
      _sql.append("            sba.previous_actual_owned_fund, \n");
      _sql.append("            sba.note, \n");
      _sql.append("            sba.is_archived_flag \n");
      _sql.append("        FROM sp_budget_accumulation sba \n");
      // Outer join, so an accumulation row whose created_by matches no user is still returned,
      // with user_id and user_name null.
      _sql.append("        LEFT OUTER JOIN tm_user cu ON (cu.user_key = sba.created_by) \n");
      _sql.append("        WHERE sba.budget_accumulation_key = :budgetAccumulationKey \n");
      // Archived rows are left out here and in every other method of this class.
      _sql.append("        AND sba.is_archived_flag = 'N'");
      _stmt = _conn.createStatement();
      _sqlStmt = this.getSQLStatement(_sql.toString());
      // Every setParameter call must come before genSQLString, because the text it produces is
      // what the statement runs.
      _sqlStmt.setParameter("budgetAccumulationKey", budgetAccumulationKey);

      _rs = _stmt.executeQuery(_sqlStmt.genSQLString());

      // Only the first matching row is read. There is no ORDER BY, so if several rows match, which
      // one is returned is not fixed.
      if (_rs.next()) {
        return new SpBudgetAccumulation(_rs);
      }
      // Returns null, not an exception, when no active row has this key.
      return null;

    } catch (SQLException e0) {
      // _sqlStmt is still null if createStatement or getSQLStatement failed, so there is no SQL to
      // log then. The original exception is rethrown unchanged after logging.
      if (_sqlStmt != null) {
        _cat.warn(_sqlStmt.genSQLString());
      }
      throw e0;
    } finally {
      // The result set is closed before its statement. Close errors are ignored so they cannot
      // replace the return value or an SQLException already in flight. The connection stays open
      // for the caller.
      if (_rs != null) {
        try {
          _rs.close();
        } catch (Exception e) {
        }
      }
      if (_stmt != null) {
        try {
          _stmt.close();
        } catch (Exception e) {
        }
      }
    }
  }

  /**
   * Looks up one active row by the full set of project, type, report, parent and object keys; null
   * when none matches.
   */
  @Override
  public SpBudgetAccumulation loadSpBudgetAccumulationByParentAndObjKey(
      Connection _conn, int projObjKey, String accumulationType, int reportKey,
      int parentObjKey, int objKey) throws SQLException {
    StringBuilder _sql = new StringBuilder();
    SQLStatement _sqlStmt = null;
    int _returnCode = 0;
    Statement _stmt = null;
    ResultSet _rs = null;
    try {
      _sql.append(" SELECT sba.proj_obj_key, \n");
      _sql.append("            sba.budget_accumulation_key, \n");
      _sql.append("            sba.accumulation_type, \n");
      _sql.append("            sba.obj_key, \n");
      _sql.append("            sba.parent_obj_key, \n");
      _sql.append("            sba.report_key, \n");
      _sql.append("            sba.created_by, \n");
      _sql.append("            cu.user_id, \n");
      _sql.append("            cu.user_name, \n");
      _sql.append("            sba.created_at, \n");
      _sql.append("            sba.plan_gov_fund, \n");
      _sql.append("            sba.plan_owned_fund, \n");
      _sql.append("            sba.frozen_plan_gov_fund, \n");
      _sql.append("            sba.frozen_plan_owned_fund, \n");
      _sql.append("            sba.actual_gov_fund, \n");
      _sql.append("            sba.actual_owned_fund, \n");
      _sql.append("            sba.previous_actual_gov_fund, \n");
      _sql.append("            sba.previous_actual_owned_fund, \n");
      _sql.append("            sba.note, \n");
      _sql.append("            sba.is_archived_flag \n");
      _sql.append("        FROM sp_budget_accumulation sba \n");
      _sql.append("        LEFT OUTER JOIN tm_user cu ON (cu.user_key = sba.created_by) \n");
      _sql.append("        WHERE sba.proj_obj_key = :projObjKey \n");
      _sql.append("        AND sba.accumulation_type = :accumulationType \n");
      _sql.append("        AND sba.report_key = :reportKey \n");
      _sql.append("        AND sba.parent_obj_key = :parentObjKey \n");
      _sql.append("        AND sba.obj_key = :objKey \n");
      _sql.append("        AND sba.is_archived_flag = 'N'");
      _stmt = _conn.createStatement();
      _sqlStmt = this.getSQLStatement(_sql.toString());
      _sqlStmt.setParameter("projObjKey", projObjKey);
      _sqlStmt.setParameter("accumulationType", accumulationType);
      _sqlStmt.setParameter("reportKey", reportKey);
      _sqlStmt.setParameter("parentObjKey", parentObjKey);
      _sqlStmt.setParameter("objKey", objKey);

      _rs = _stmt.executeQuery(_sqlStmt.genSQLString());

      if (_rs.next()) {
        return new SpBudgetAccumulation(_rs);
      }
      return null;

    } catch (SQLException e0) {
      if (_sqlStmt != null) {
        _cat.warn(_sqlStmt.genSQLString());
      }
      throw e0;
    } finally {
      if (_rs != null) {
        try {
          _rs.close();
        } catch (Exception e) {
        }
      }
      if (_stmt != null) {
        try {
          _stmt.close();
        } catch (Exception e) {
        }
      }
    }
  }

  /**
   * Same lookup without the parent key, so a row under any parent can match.
   */
  @Override
  public SpBudgetAccumulation loadSpBudgetAccumulationByObjKey(
      Connection _conn, int projObjKey, String accumulationType, int reportKey,
      int objKey) throws SQLException {
    StringBuilder _sql = new StringBuilder();
    SQLStatement _sqlStmt = null;
    int _returnCode = 0;
    Statement _stmt = null;
    ResultSet _rs = null;
    try {
      _sql.append(" SELECT sba.proj_obj_key, \n");
      _sql.append("            sba.budget_accumulation_key, \n");
      _sql.append("            sba.accumulation_type, \n");
      _sql.append("            sba.obj_key, \n");
      _sql.append("            sba.parent_obj_key, \n");
      _sql.append("            sba.report_key, \n");
      _sql.append("            sba.created_by, \n");
      _sql.append("            cu.user_id, \n");
      _sql.append("            cu.user_name, \n");
      _sql.append("            sba.created_at, \n");
      _sql.append("            sba.plan_gov_fund, \n");
      _sql.append("            sba.plan_owned_fund, \n");
      _sql.append("            sba.frozen_plan_gov_fund, \n");
      _sql.append("            sba.frozen_plan_owned_fund, \n");
      _sql.append("            sba.actual_gov_fund, \n");
      _sql.append("            sba.actual_owned_fund, \n");
      _sql.append("            sba.previous_actual_gov_fund, \n");
      _sql.append("            sba.previous_actual_owned_fund, \n");
      _sql.append("            sba.note, \n");
      _sql.append("            sba.is_archived_flag \n");
      _sql.append("        FROM sp_budget_accumulation sba \n");
      _sql.append("        LEFT OUTER JOIN tm_user cu ON (cu.user_key = sba.created_by) \n");
      _sql.append("        WHERE sba.proj_obj_key = :projObjKey \n");
      _sql.append("        AND sba.accumulation_type = :accumulationType \n");
      _sql.append("        AND sba.report_key = :reportKey \n");
      _sql.append("        AND sba.obj_key = :objKey \n");
      _sql.append("        AND sba.is_archived_flag = 'N'");
      _stmt = _conn.createStatement();
      _sqlStmt = this.getSQLStatement(_sql.toString());
      _sqlStmt.setParameter("projObjKey", projObjKey);
      _sqlStmt.setParameter("accumulationType", accumulationType);
      _sqlStmt.setParameter("reportKey", reportKey);
      _sqlStmt.setParameter("objKey", objKey);

      _rs = _stmt.executeQuery(_sqlStmt.genSQLString());

      if (_rs.next()) {
        return new SpBudgetAccumulation(_rs);
      }
      return null;

    } catch (SQLException e0) {
      if (_sqlStmt != null) {
        _cat.warn(_sqlStmt.genSQLString());
      }
      throw e0;
    } finally {
      if (_rs != null) {
        try {
          _rs.close();
        } catch (Exception e) {
        }
      }
      if (_stmt != null) {
        try {
          _stmt.close();
        } catch (Exception e) {
        }
      }
    }
  }

  /**
   * Returns active rows of one type for a project across all reports, since report_key is not
   * filtered, keeping only rows whose task passes the check below.
   */
  @Override
  public List<SpBudgetAccumulation> loadSpBudgetAccumulationsByProjKey(
      Connection _conn, int projObjKey, int version, String accumulationType)
      throws SQLException {
    StringBuilder _sql = new StringBuilder();
    SQLStatement _sqlStmt = null;
    int _returnCode = 0;
    Statement _stmt = null;
    ResultSet _rs = null;
    try {
      _sql.append(" SELECT sba.proj_obj_key, \n");
      _sql.append("            sba.budget_accumulation_key, \n");
      _sql.append("            sba.accumulation_type, \n");
      _sql.append("            sba.obj_key, \n");
      _sql.append("            sba.parent_obj_key, \n");
      _sql.append("            sba.report_key, \n");
      _sql.append("            sba.created_by, \n");
      _sql.append("            cu.user_id, \n");
      _sql.append("            cu.user_name, \n");
      _sql.append("            sba.created_at, \n");
      _sql.append("            sba.plan_gov_fund, \n");
      _sql.append("            sba.plan_owned_fund, \n");
      _sql.append("            sba.frozen_plan_gov_fund, \n");
      _sql.append("            sba.frozen_plan_owned_fund, \n");
      _sql.append("            sba.actual_gov_fund, \n");
      _sql.append("            sba.actual_owned_fund, \n");
      _sql.append("            sba.previous_actual_gov_fund, \n");
      _sql.append("            sba.previous_actual_owned_fund, \n");
      _sql.append("            sba.note, \n");
      _sql.append("            sba.is_archived_flag \n");
      _sql.append("        FROM sp_budget_accumulation sba \n");
      _sql.append("        LEFT OUTER JOIN tm_user cu ON (cu.user_key = sba.created_by) \n");
      // The version test sits in the ON clause, so it only chooses which task row joins and
      // removes no accumulation row by itself; the last WHERE condition does the removing.
      _sql.append("        LEFT OUTER JOIN sp_task_additional_attr sp_task ON (sp_task.task_obj_key = sba.parent_obj_key AND version = :version) \n");
      _sql.append("        WHERE sba.proj_obj_key = :projObjKey \n");
      _sql.append("        AND sba.accumulation_type = :accumulationType \n");
      _sql.append("        AND sba.is_archived_flag = 'N' \n");
      // A row is kept when its parent_obj_key is 0 or equals the project key, or when a task row
      // for that parent at the given version exists and is not archived. The task join is outer,
      // so a missing task row leaves is_archived_flag null, and null = 'N' is not true, so such
      // rows drop out. For example, parent_obj_key 57 with no task row at version 3 is excluded,
      // while parent_obj_key 0 is kept.
      _sql.append("        AND (sba.parent_obj_key = 0 OR sba.parent_obj_key = sba.proj_obj_key OR sp_task.is_archived_flag = 'N')");
      _stmt = _conn.createStatement();
      _sqlStmt = this.getSQLStatement(_sql.toString());
      _sqlStmt.setParameter("projObjKey", projObjKey);
      _sqlStmt.setParameter("version", version);
      _sqlStmt.setParameter("accumulationType", accumulationType);

      _rs = _stmt.executeQuery(_sqlStmt.genSQLString());

      // List methods return an empty list, never null, when nothing matches.
      List<SpBudgetAccumulation> _lis = new ArrayList<>();
      while (_rs.next()) {
        _lis.add(new SpBudgetAccumulation(_rs));
      }
      return _lis;

    } catch (SQLException e0) {
      if (_sqlStmt != null) {
        _cat.warn(_sqlStmt.genSQLString());
      }
      throw e0;
    } finally {
      if (_rs != null) {
        try {
          _rs.close();
        } catch (Exception e) {
        }
      }
      if (_stmt != null) {
        try {
          _stmt.close();
        } catch (Exception e) {
        }
      }
    }
  }

  /**
   * Active rows of one type for one report, with the same task check as the version-based list.
   */
  @Override
  public List<SpBudgetAccumulation> loadSpBudgetAccumulationsByReportKey(
      Connection _conn, int projObjKey, String accumulationType, int reportKey)
      throws SQLException {
    StringBuilder _sql = new StringBuilder();
    SQLStatement _sqlStmt = null;
    int _returnCode = 0;
    Statement _stmt = null;
    ResultSet _rs = null;
    try {
      _sql.append(" SELECT sba.proj_obj_key, \n");
      _sql.append("            sba.budget_accumulation_key, \n");
      _sql.append("            sba.accumulation_type, \n");
      _sql.append("            sba.obj_key, \n");
      _sql.append("            sba.parent_obj_key, \n");
      _sql.append("            sba.report_key, \n");
      _sql.append("            sba.created_by, \n");
      _sql.append("            cu.user_id, \n");
      _sql.append("            cu.user_name, \n");
      _sql.append("            sba.created_at, \n");
      _sql.append("            sba.plan_gov_fund, \n");
      _sql.append("            sba.plan_owned_fund, \n");
      _sql.append("            sba.frozen_plan_gov_fund, \n");
      _sql.append("            sba.frozen_plan_owned_fund, \n");
      _sql.append("            sba.actual_gov_fund, \n");
      _sql.append("            sba.actual_owned_fund, \n");
      _sql.append("            sba.previous_actual_gov_fund, \n");
      _sql.append("            sba.previous_actual_owned_fund, \n");
      _sql.append("            sba.note, \n");
      _sql.append("            sba.is_archived_flag \n");
      _sql.append("        FROM sp_budget_accumulation sba \n");
      _sql.append("        LEFT OUTER JOIN tm_user cu ON (cu.user_key = sba.created_by) \n");
      _sql.append("        LEFT OUTER JOIN sp_phase_report spr ON (spr.report_key = sba.report_key) \n");
      // Here the task version is the current_version of the report the accumulation row belongs
      // to, not a caller argument. If no sp_phase_report row matches, current_version is null, no
      // task row joins, and only rows whose parent is 0 or the project itself are kept.
      _sql.append("        LEFT OUTER JOIN sp_task_additional_attr sp_task ON (sp_task.task_obj_key = sba.parent_obj_key AND version = spr.current_version) \n");
      _sql.append("        WHERE sba.proj_obj_key = :projObjKey \n");
      _sql.append("        AND sba.accumulation_type = :accumulationType \n");
      _sql.append("        AND sba.report_key = :reportKey \n");
      _sql.append("        AND sba.is_archived_flag = 'N' \n");
      // Same keep rule as the version-based list: parent 0, parent equal to the project, or a
      // non-archived task row at the report's current version.
      _sql.append("        AND (sba.parent_obj_key = 0 OR sba.parent_obj_key = sba.proj_obj_key OR sp_task.is_archived_flag = 'N')");
      _stmt = _conn.createStatement();
      _sqlStmt = this.getSQLStatement(_sql.toString());
      _sqlStmt.setParameter("projObjKey", projObjKey);
      _sqlStmt.setParameter("accumulationType", accumulationType);
      _sqlStmt.setParameter("reportKey", reportKey);

      _rs = _stmt.executeQuery(_sqlStmt.genSQLString());

      List<SpBudgetAccumulation> _lis = new ArrayList<>();
      while (_rs.next()) {
        _lis.add(new SpBudgetAccumulation(_rs));
      }
      return _lis;

    } catch (SQLException e0) {
      if (_sqlStmt != null) {
        _cat.warn(_sqlStmt.genSQLString());
      }
      throw e0;
    } finally {
      if (_rs != null) {
        try {
          _rs.close();
        } catch (Exception e) {
        }
      }
      if (_stmt != null) {
        try {
          _stmt.close();
        } catch (Exception e) {
        }
      }
    }
  }

  /**
   * Like the other report-key list, but with no accumulation_type filter, so rows of every type
   * for the report come back.
   */
  @Override
  public List<SpBudgetAccumulation> loadSpBudgetAccumulationsByReportKey(
      Connection _conn, int projObjKey, int reportKey) throws SQLException {
    StringBuilder _sql = new StringBuilder();
    SQLStatement _sqlStmt = null;
    int _returnCode = 0;
    Statement _stmt = null;
    ResultSet _rs = null;
    try {
      _sql.append(" SELECT sba.proj_obj_key, \n");
      _sql.append("            sba.budget_accumulation_key, \n");
      _sql.append("            sba.accumulation_type, \n");
      _sql.append("            sba.obj_key, \n");
      _sql.append("            sba.parent_obj_key, \n");
      _sql.append("            sba.report_key, \n");
      _sql.append("            sba.created_by, \n");
      _sql.append("            cu.user_id, \n");
      _sql.append("            cu.user_name, \n");
      _sql.append("            sba.created_at, \n");
      _sql.append("            sba.plan_gov_fund, \n");
      _sql.append("            sba.plan_owned_fund, \n");
      _sql.append("            sba.frozen_plan_gov_fund, \n");
      _sql.append("            sba.frozen_plan_owned_fund, \n");
      _sql.append("            sba.actual_gov_fund, \n");
      _sql.append("            sba.actual_owned_fund, \n");
      _sql.append("            sba.previous_actual_gov_fund, \n");
      _sql.append("            sba.previous_actual_owned_fund, \n");
      _sql.append("            sba.note, \n");
      _sql.append("            sba.is_archived_flag \n");
      _sql.append("        FROM sp_budget_accumulation sba \n");
      _sql.append("        LEFT OUTER JOIN tm_user cu ON (cu.user_key = sba.created_by) \n");
      _sql.append("        LEFT OUTER JOIN sp_phase_report spr ON (spr.report_key = sba.report_key) \n");
      // The version again comes from the report's current_version, as in the overload that also
      // filters by type.
      _sql.append("        LEFT OUTER JOIN sp_task_additional_attr sp_task ON (sp_task.task_obj_key = sba.parent_obj_key AND version = spr.current_version) \n");
      _sql.append("        WHERE sba.proj_obj_key = :projObjKey \n");
      _sql.append("        AND sba.report_key = :reportKey \n");
      _sql.append("        AND sba.is_archived_flag = 'N' \n");
      _sql.append("        AND (sba.parent_obj_key = 0 OR sba.parent_obj_key = sba.proj_obj_key OR sp_task.is_archived_flag = 'N')");
      _stmt = _conn.createStatement();
      _sqlStmt = this.getSQLStatement(_sql.toString());
      _sqlStmt.setParameter("projObjKey", projObjKey);
      _sqlStmt.setParameter("reportKey", reportKey);

      _rs = _stmt.executeQuery(_sqlStmt.genSQLString());

      List<SpBudgetAccumulation> _lis = new ArrayList<>();
      while (_rs.next()) {
        _lis.add(new SpBudgetAccumulation(_rs));
      }
      return _lis;

    } catch (SQLException e0) {
      if (_sqlStmt != null) {
        _cat.warn(_sqlStmt.genSQLString());
      }
      throw e0;
    } finally {
      if (_rs != null) {
        try {
          _rs.close();
        } catch (Exception e) {
        }
      }
      if (_stmt != null) {
        try {
          _stmt.close();
        } catch (Exception e) {
        }
      }
    }
  }

  /**
   * All active rows directly under one parent for the given project, type and report. Unlike the
   * report-key lists, no task archive check is made here.
   */
  @Override
  public List<SpBudgetAccumulation> loadSpBudgetAccumulationsByParentKey(
      Connection _conn, int projObjKey, String accumulationType, int reportKey,
      int parentObjKey) throws SQLException {
    StringBuilder _sql = new StringBuilder();
    SQLStatement _sqlStmt = null;
    int _returnCode = 0;
    Statement _stmt = null;
    ResultSet _rs = null;
    try {
      _sql.append(" SELECT sba.proj_obj_key, \n");
      _sql.append("            sba.budget_accumulation_key, \n");
      _sql.append("            sba.accumulation_type, \n");
      _sql.append("            sba.obj_key, \n");
      _sql.append("            sba.parent_obj_key, \n");
      _sql.append("            sba.report_key, \n");
      _sql.append("            sba.created_by, \n");
      _sql.append("            cu.user_id, \n");
      _sql.append("            cu.user_name, \n");
      _sql.append("            sba.created_at, \n");
      _sql.append("            sba.plan_gov_fund, \n");
      _sql.append("            sba.plan_owned_fund, \n");
      _sql.append("            sba.frozen_plan_gov_fund, \n");
      _sql.append("            sba.frozen_plan_owned_fund, \n");
      _sql.append("            sba.actual_gov_fund, \n");
      _sql.append("            sba.actual_owned_fund, \n");
      _sql.append("            sba.previous_actual_gov_fund, \n");
      _sql.append("            sba.previous_actual_owned_fund, \n");
      _sql.append("            sba.note, \n");
      _sql.append("            sba.is_archived_flag \n");
      _sql.append("        FROM sp_budget_accumulation sba \n");
      _sql.append("        LEFT OUTER JOIN tm_user cu ON (cu.user_key = sba.created_by) \n");
      _sql.append("        WHERE sba.proj_obj_key = :projObjKey \n");
      _sql.append("        AND sba.accumulation_type = :accumulationType \n");
      _sql.append("        AND sba.report_key = :reportKey \n");
      _sql.append("        AND sba.parent_obj_key = :parentObjKey \n");
      _sql.append("        AND sba.is_archived_flag = 'N'");
      _stmt = _conn.createStatement();
      _sqlStmt = this.getSQLStatement(_sql.toString());
      _sqlStmt.setParameter("projObjKey", projObjKey);
      _sqlStmt.setParameter("accumulationType", accumulationType);
      _sqlStmt.setParameter("reportKey", reportKey);
      _sqlStmt.setParameter("parentObjKey", parentObjKey);

      _rs = _stmt.executeQuery(_sqlStmt.genSQLString());

      List<SpBudgetAccumulation> _lis = new ArrayList<>();
      while (_rs.next()) {
        _lis.add(new SpBudgetAccumulation(_rs));
      }
      return _lis;

    } catch (SQLException e0) {
      if (_sqlStmt != null) {
        _cat.warn(_sqlStmt.genSQLString());
      }
      throw e0;
    } finally {
      if (_rs != null) {
        try {
          _rs.close();
        } catch (Exception e) {
        }
      }
      if (_stmt != null) {
        try {
          _stmt.close();
        } catch (Exception e) {
        }
      }
    }
  }

    /**
 * Data access for the sp_budget_settlement, sp_report_additional_attr and sp_owned_vendor_fund
 * tables. Every method runs on the caller's Connection and never closes it, so the caller owns the
 * connection and its transaction. Each call opens its own Statement and closes it before
 * returning.
 */

	/**
	 * Loads one budget settlement by budget_settlement_key. There is no is_archived_flag filter,
	 * so an archived row is returned like any other.
	 */
	@Override
    public SpBudgetSettlement loadSpBudgetSettlement(Connection _conn, int budgetSettlementKey) throws SQLException {
        StringBuilder _sql = new StringBuilder();

        SQLStatement _sqlStmt = null;
        int _returnCode = 0;

        Statement _stmt = null;
        ResultSet _rs = null;
        try {
            // The LEFT OUTER JOIN keeps the settlement row even when created_by has no tm_user
            // match, and user_id and user_name are then null. The four budget settlement queries
            // select the same columns in the same order, because they all build rows with the one
            // SpBudgetSettlement constructor.
            _sql.append(" SELECT sbs.proj_obj_key, \n")
            .append("            sbs.budget_settlement_key, \n")
            .append("            sbs.parent_obj_key, \n")
            .append("            sbs.report_key, \n")
            .append("            sbs.created_by, \n")
            .append("            cu.user_id, \n")
            .append("            cu.user_name, \n")
            .append("            sbs.created_at, \n")
            .append("            sbs.settlement_type, \n")
            .append("            sbs.summary, \n")
            .append("            sbs.plan_fund, \n")
            .append("            sbs.actual_fund, \n")
            .append("            sbs.previous_actual_fund, \n")
            .append("            sbs.original_settlement_key, \n")
            .append("            sbs.is_archived_flag \n")
            .append("        FROM sp_budget_settlement sbs \n")
            .append("        LEFT OUTER JOIN tm_user cu ON (cu.user_key = sbs.created_by) \n")
            .append("        WHERE sbs.budget_settlement_key = :budgetSettlementKey")
            ;

            _stmt = _conn.createStatement();
            // The placeholders must match the names passed to setParameter exactly. Otherwise the
            // rendered SQL keeps a :name token and fails when executed.
            _sqlStmt = getSQLStatement(_sql.toString());
		    _sqlStmt.setParameter("budgetSettlementKey", budgetSettlementKey);

            // A plain Statement is executed with the text from genSQLString, so every :name
            // placeholder is already replaced inside the SQL string before it reaches the driver.
            // The catch block logs this same rendered text.
            _rs = _stmt.executeQuery(_sqlStmt.genSQLString());

            if(_rs.next()) {
                // The object is built while the result set is open. The finally block still closes
                // it after this return, so the constructor must take every value it needs from the
                // row at once.
                return new SpBudgetSettlement(_rs);
            }

        } catch (SQLException e0) {
            // _sqlStmt is still null when createStatement itself threw, and then nothing is
            // logged. The original exception is rethrown unchanged either way.
            if(_sqlStmt != null) {
                _cat.warn(_sqlStmt.genSQLString());
            }
            throw e0;
        } finally {
            // The result set is closed before its statement. Close failures are swallowed so they
            // cannot replace an SQLException already being thrown or the value already being
            // returned.
            if(_rs != null) {
                try {
                    _rs.close();
                } catch(Exception e) {
                    // do nothing
                }
                _rs = null;
            }

            if(_stmt != null) {
                try {
                    _stmt.close();
                } catch (Exception e) {
                    // do nothing
                }
                _stmt = null;
            }
        }
        // Returns null when no row has this key, so callers must check for null.
        return null;
    }


    /**
     * Loads the unarchived settlements under one parent within a project and report, oldest
     * created_at first. The result is an empty list, never null, when nothing matches.
     */
    @Override
    public List<SpBudgetSettlement> loadSpBudgetSettlementsByParentKey(Connection _conn, int projObjKey, int reportKey, int parentObjKey) throws SQLException {
        StringBuilder _sql = new StringBuilder();

        SQLStatement _sqlStmt = null;
        int _returnCode = 0;

        Statement _stmt = null;
        ResultSet _rs = null;
        try {
            _sql.append(" SELECT sbs.proj_obj_key, \n")
            .append("            sbs.budget_settlement_key, \n")
            .append("            sbs.parent_obj_key, \n")
            .append("            sbs.report_key, \n")
            .append("            sbs.created_by, \n")
            .append("            cu.user_id, \n")
            .append("            cu.user_name, \n")
            .append("            sbs.created_at, \n")
            .append("            sbs.settlement_type, \n")
            .append("            sbs.summary, \n")
            .append("            sbs.plan_fund, \n")
            .append("            sbs.actual_fund, \n")
            .append("            sbs.previous_actual_fund, \n")
            .append("            sbs.original_settlement_key, \n")
            .append("            sbs.is_archived_flag \n")
            .append("        FROM sp_budget_settlement sbs \n")
            .append("        LEFT OUTER JOIN tm_user cu ON (cu.user_key = sbs.created_by) \n")
            .append("        WHERE sbs.proj_obj_key = :projObjKey \n")
            .append("        AND sbs.report_key = :reportKey \n")
            .append("        AND sbs.parent_obj_key = :parentObjKey \n")
            .append("        AND sbs.is_archived_flag = 'N' \n")
            .append("        ORDER BY sbs.created_at ASC")
            ;

            _stmt = _conn.createStatement();
            _sqlStmt = getSQLStatement(_sql.toString());
		    _sqlStmt.setParameter("projObjKey", projObjKey);
		    _sqlStmt.setParameter("reportKey", reportKey);
		    _sqlStmt.setParameter("parentObjKey", parentObjKey);

            _rs = _stmt.executeQuery(_sqlStmt.genSQLString());

            List<SpBudgetSettlement> _lis = new ArrayList<SpBudgetSettlement>();
            while(_rs.next()) {
                _lis.add(new SpBudgetSettlement(_rs));
            }
            // An empty list is returned when nothing matches.
            return _lis;
        } catch (SQLException e0) {
            if(_sqlStmt != null) {
                _cat.warn(_sqlStmt.genSQLString());
            }
            throw e0;
        } finally {
            if(_rs != null) {
                try {
                    _rs.close();
                } catch(Exception e) {
                    // do nothing
                }
                _rs = null;
            }

            if(_stmt != null) {
                try {
                    _stmt.close();
                } catch (Exception e) {
                    // do nothing
                }
                _stmt = null;
            }
        }
    }

	/**
	 * Loads every unarchived settlement of a project's report whatever its parent, oldest
	 * created_at first.
	 */
	@Override
    public List<SpBudgetSettlement> loadSpBudgetSettlementsByReportKey(Connection _conn, int projObjKey, int reportKey) throws SQLException {
        StringBuilder _sql = new StringBuilder();

        SQLStatement _sqlStmt = null;
        int _returnCode = 0;

        Statement _stmt = null;
        ResultSet _rs = null;
        try {
            _sql.append(" SELECT sbs.proj_obj_key, \n")
            .append("            sbs.budget_settlement_key, \n")
            .append("            sbs.parent_obj_key, \n")
            .append("            sbs.report_key, \n")
            .append("            sbs.created_by, \n")
            .append("            cu.user_id, \n")
            .append("            cu.user_name, \n")
            .append("            sbs.created_at, \n")
            .append("            sbs.settlement_type, \n")
            .append("            sbs.summary, \n")
            .append("            sbs.plan_fund, \n")
            .append("            sbs.actual_fund, \n")
            .append("            sbs.previous_actual_fund, \n")
            .append("            sbs.original_settlement_key, \n")
            .append("            sbs.is_archived_flag \n")
            .append("        FROM sp_budget_settlement sbs \n")
            .append("        LEFT OUTER JOIN tm_user cu ON (cu.user_key = sbs.created_by) \n")
            .append("        WHERE sbs.proj_obj_key = :projObjKey \n")
            .append("        AND sbs.report_key = :reportKey \n")
            .append("        AND sbs.is_archived_flag = 'N' \n")
            .append("        ORDER BY sbs.created_at ASC")
            ;

            _stmt = _conn.createStatement();
            _sqlStmt = getSQLStatement(_sql.toString());
		    _sqlStmt.setParameter("projObjKey", projObjKey);
		    _sqlStmt.setParameter("reportKey", reportKey);

            _rs = _stmt.executeQuery(_sqlStmt.genSQLString());

            List<SpBudgetSettlement> _lis = new ArrayList<SpBudgetSettlement>();
            while(_rs.next()) {
                _lis.add(new SpBudgetSettlement(_rs));
            }
            return _lis;
        } catch (SQLException e0) {
            if(_sqlStmt != null) {
                _cat.warn(_sqlStmt.genSQLString());
            }
            throw e0;
        } finally {
            if(_rs != null) {
                try {
                    _rs.close();
                } catch(Exception e) {
                    // do nothing
                }
                _rs = null;
            }

            if(_stmt != null) {
                try {
                    _stmt.close();
                } catch (Exception e) {
                    // do nothing
                }
                _stmt = null;
            }
        }
    }

	
	/**
	 * Loads the project's settlements that also match a caller-supplied condition, oldest
	 * created_at first. Archived rows are not filtered out here.
	 */
	@Override
    public List<SpBudgetSettlement> findSpBudgetSettlementsByExtraWhere(Connection _conn, int projObjKey, Literal extraWhere) throws SQLException {
        StringBuilder _sql = new StringBuilder();

        SQLStatement _sqlStmt = null;
        int _returnCode = 0;

        Statement _stmt = null;
        ResultSet _rs = null;
        try {
            _sql.append(" SELECT sbs.proj_obj_key, \n")
            .append("            sbs.budget_settlement_key, \n")
            .append("            sbs.parent_obj_key, \n")
            .append("            sbs.report_key, \n")
            .append("            sbs.created_by, \n")
            .append("            cu.user_id, \n")
            .append("            cu.user_name, \n")
            .append("            sbs.created_at, \n")
            .append("            sbs.settlement_type, \n")
            .append("            sbs.summary, \n")
            .append("            sbs.plan_fund, \n")
            .append("            sbs.actual_fund, \n")
            .append("            sbs.previous_actual_fund, \n")
            .append("            sbs.original_settlement_key, \n")
            .append("            sbs.is_archived_flag \n")
            .append("        FROM sp_budget_settlement sbs \n")
            .append("        LEFT OUTER JOIN tm_user cu ON (cu.user_key = sbs.created_by) \n")
            .append("        WHERE sbs.proj_obj_key = :projObjKey \n")
            .append("            AND :extraWhere \n")
            .append("        ORDER BY sbs.created_at ASC")
            ;

            _stmt = _conn.createStatement();
            _sqlStmt = getSQLStatement(_sql.toString());
		    _sqlStmt.setParameter("projObjKey", projObjKey);
		    // The extraWhere value is placed straight after AND, so its rendered text must be one
		    // complete boolean condition. No archive filter is applied here, so archived rows come
		    // back unless extraWhere excludes them.
		    _sqlStmt.setParameter("extraWhere", extraWhere);

            _rs = _stmt.executeQuery(_sqlStmt.genSQLString());

            List<SpBudgetSettlement> _lis = new ArrayList<SpBudgetSettlement>();
            while(_rs.next()) {
				_lis.add(new SpBudgetSettlement(_rs));
			}

            return _lis;
        } catch (SQLException e0) {
            if(_sqlStmt != null) {
				_cat.warn(_sqlStmt.genSQLString());
            }
            throw e0;
        } finally {
            if(_rs != null) {
                try {
                    _rs.close();
                } catch(Exception e) {
                    // do nothing
                }

                _rs = null;
            }

            if(_stmt != null) {
                try {
                    _stmt.close();
                } catch (Exception e) {
                    // do nothing
                }

                _stmt = null;
            }
        }
    }


	/**
	 * Loads one report attribute row by report_attr_key, archived or not. The result is null when
	 * the key is not found.
	 */
	@Override
    public SpReportAdditionalAttr loadSpReportAdditionalAttr(Connection _conn, int reportAttrKey) throws SQLException {
        StringBuilder _sql = new StringBuilder();

        SQLStatement _sqlStmt = null;
        int _returnCode = 0;

        Statement _stmt = null;
        ResultSet _rs = null;
        try {
            // The three attribute queries select the same columns in the same order, because they
            // all build rows with the one SpReportAdditionalAttr constructor. The creator's user
            // columns are null when created_by has no tm_user row.
            _sql.append(" SELECT sraa.proj_obj_key, \n")
            .append("            sraa.report_attr_key, \n")
            .append("            sraa.report_category, \n")
            .append("            sraa.report_key, \n")
            .append("            sraa.created_by, \n")
            .append("            cu.user_id, \n")
            .append("            cu.user_name, \n")
            .append("            sraa.created_at, \n")
            .append("            sraa.range_between0, \n")
            .append("            sraa.range_between1, \n")
            .append("            sraa.accumulation_contract_fund, \n")
            .append("            sraa.note, \n")
            .append("            sraa.is_ignored_flag, \n")
            .append("            sraa.is_archived_flag \n")
            .append("        FROM sp_report_additional_attr sraa \n")
            .append("        LEFT OUTER JOIN tm_user cu ON (cu.user_key = sraa.created_by) \n")
            .append("        WHERE sraa.report_attr_key = :reportAttrKey")
            ;

            _stmt = _conn.createStatement();
            _sqlStmt = getSQLStatement(_sql.toString());
		    _sqlStmt.setParameter("reportAttrKey", reportAttrKey);

            _rs = _stmt.executeQuery(_sqlStmt.genSQLString());

            // Only one row is expected for a single report_attr_key. Any later rows are ignored.
            if(_rs.next()) {
                return new SpReportAdditionalAttr(_rs);
            }

        } catch (SQLException e0) {
            if(_sqlStmt != null) {
                _cat.warn(_sqlStmt.genSQLString());
            }
            throw e0;
        } finally {
            if(_rs != null) {
                try {
                    _rs.close();
                } catch(Exception e) {
                    // do nothing
                }
                _rs = null;
            }

            if(_stmt != null) {
                try {
                    _stmt.close();
                } catch (Exception e) {
                    // do nothing
                }
                _stmt = null;
            }
        }
        return null;
    }

    /**
     * Loads the unarchived attribute row of a project for one report category, or null when there
     * is none.
     */
    @Override
    public SpReportAdditionalAttr loadSpReportAdditionalAttrByReportCategory(Connection _conn, int projObjKey, int reportCategory) throws SQLException {
        StringBuilder _sql = new StringBuilder();

        SQLStatement _sqlStmt = null;
        int _returnCode = 0;

        Statement _stmt = null;
        ResultSet _rs = null;
        try {
            _sql.append(" SELECT sraa.proj_obj_key, \n")
            .append("            sraa.report_attr_key, \n")
            .append("            sraa.report_category, \n")
            .append("            sraa.report_key, \n")
            .append("            sraa.created_by, \n")
            .append("            cu.user_id, \n")
            .append("            cu.user_name, \n")
            .append("            sraa.created_at, \n")
            .append("            sraa.range_between0, \n")
            .append("            sraa.range_between1, \n")
            .append("            sraa.accumulation_contract_fund, \n")
            .append("            sraa.note, \n")
            .append("            sraa.is_ignored_flag, \n")
            .append("            sraa.is_archived_flag \n")
            .append("        FROM sp_report_additional_attr sraa \n")
            .append("        LEFT OUTER JOIN tm_user cu ON (cu.user_key = sraa.created_by) \n")
            .append("        WHERE sraa.proj_obj_key = :projObjKey \n")
            .append("            AND sraa.report_category = :reportCategory \n")
            .append("            AND sraa.is_archived_flag = 'N'")
            ;

            _stmt = _conn.createStatement();
            _sqlStmt = getSQLStatement(_sql.toString());
		    _sqlStmt.setParameter("projObjKey", projObjKey);
			_sqlStmt.setParameter("reportCategory", reportCategory);

            _rs = _stmt.executeQuery(_sqlStmt.genSQLString());

            // Only the first row is used and the query has no ORDER BY. If several unarchived rows
            // share the project and category, the database decides which one is returned.
            if(_rs.next()) {
                return new SpReportAdditionalAttr(_rs);
            }

        } catch (SQLException e0) {
            if(_sqlStmt != null) {
                _cat.warn(_sqlStmt.genSQLString());
            }
            throw e0;
        } finally {
            if(_rs != null) {
                try {
                    _rs.close();
                } catch(Exception e) {
                    // do nothing
                }
                _rs = null;
            }

            if(_stmt != null) {
                try {
                    _stmt.close();
                } catch (Exception e) {
                    // do nothing
                }
                _stmt = null;
            }
        }
        return null;
    }

    /**
     * Same as the category lookup, but also narrowed to a single report_key.
     */
    @Override
    public SpReportAdditionalAttr loadSpReportAdditionalAttrByReportKey(Connection _conn, int projObjKey, int reportCategory, int reportKey) throws SQLException {
        StringBuilder _sql = new StringBuilder();

        SQLStatement _sqlStmt = null;
        int _returnCode = 0;

        Statement _stmt = null;
        ResultSet _rs = null;
        try {
            _sql.append(" SELECT sraa.proj_obj_key, \n")
            .append("            sraa.report_attr_key, \n")
            .append("            sraa.report_category, \n")
            .append("            sraa.report_key, \n")
            .append("            sraa.created_by, \n")
            .append("            cu.user_id, \n")
            .append("            cu.user_name, \n")
            .append("            sraa.created_at, \n")
            .append("            sraa.range_between0, \n")
            .append("            sraa.range_between1, \n")
            .append("            sraa.accumulation_contract_fund, \n")
            .append("            sraa.note, \n")
            .append("            sraa.is_ignored_flag, \n")
            .append("            sraa.is_archived_flag \n")
            .append("        FROM sp_report_additional_attr sraa \n")
            .append("        LEFT OUTER JOIN tm_user cu ON (cu.user_key = sraa.created_by) \n")
            .append("        WHERE sraa.proj_obj_key = :projObjKey \n")
            .append("            AND sraa.report_category = :reportCategory \n")
			.append("            AND sraa.report_key = :reportKey \n")
            .append("            AND sraa.is_archived_flag = 'N'")
            ;

            _stmt = _conn.createStatement();
            _sqlStmt = getSQLStatement(_sql.toString());
		    _sqlStmt.setParameter("projObjKey", projObjKey);
			_sqlStmt.setParameter("reportCategory", reportCategory);
			_sqlStmt.setParameter("reportKey", reportKey);

            _rs = _stmt.executeQuery(_sqlStmt.genSQLString());

            // Only the first row is used and the query has no ORDER BY. If several unarchived rows
            // share the project, category and report key, the database decides which one is
            // returned.
            if(_rs.next()) {
                return new SpReportAdditionalAttr(_rs);
            }

        } catch (SQLException e0) {
            if(_sqlStmt != null) {
                _cat.warn(_sqlStmt.genSQLString());
            }
            throw e0;
        } finally {
            if(_rs != null) {
                try {
                    _rs.close();
                } catch(Exception e) {
                    // do nothing
                }
                _rs = null;
            }

            if(_stmt != null) {
                try {
                    _stmt.close();
                } catch (Exception e) {
                    // do nothing
                }
                _stmt = null;
            }
        }
        return null;
    }

	/**
	 * Loads one vendor fund by vendor_fund_key, archived or not. The result is null when the key
	 * is not found.
	 */
	@Override
    public SpOwnedVendorFund loadSpOwnedVendorFund(Connection _conn, int vendorFundKey) throws SQLException {
        StringBuilder _sql = new StringBuilder();

        SQLStatement _sqlStmt = null;
        int _returnCode = 0;

        Statement _stmt = null;
        ResultSet _rs = null;
        try {
            // Both vendor fund queries select the same columns in the same order, because they
            // build rows with the one SpOwnedVendorFund constructor.
            _sql.append(" SELECT sovf.proj_obj_key, \n")
            .append("            sovf.vendor_fund_key, \n")
            .append("            sovf.obj_key, \n")
            .append("            sovf.parent_obj_key, \n")
            .append("            sovf.report_key, \n")
            .append("            sovf.created_by, \n")
            .append("            cu.user_id, \n")
            .append("            cu.user_name, \n")
            .append("            sovf.created_at, \n")
            .append("            sovf.vendor_name, \n")
            .append("            sovf.contract_fund, \n")
            .append("            sovf.incoming_fund, \n")
            .append("            sovf.note, \n")
            .append("            sovf.seq_no, \n")
            .append("            sovf.is_archived_flag \n")
            .append("        FROM sp_owned_vendor_fund sovf \n")
            .append("        LEFT OUTER JOIN tm_user cu ON (cu.user_key = sovf.created_by) \n")
            .append("        WHERE sovf.vendor_fund_key = :vendorFundKey")
            ;

            _stmt = _conn.createStatement();
            _sqlStmt = getSQLStatement(_sql.toString());
		    _sqlStmt.setParameter("vendorFundKey", vendorFundKey);

            _rs = _stmt.executeQuery(_sqlStmt.genSQLString());

            if(_rs.next()) {
                return new SpOwnedVendorFund(_rs);
            }

        } catch (SQLException e0) {
            if(_sqlStmt != null) {
                _cat.warn(_sqlStmt.genSQLString());
            }
            throw e0;
        } finally {
            if(_rs != null) {
                try {
                    _rs.close();
                } catch(Exception e) {
                    // do nothing
                }
                _rs = null;
            }

            if(_stmt != null) {
                try {
                    _stmt.close();
                } catch (Exception e) {
                    // do nothing
                }
                _stmt = null;
            }
        }
        return null;
    }

	/**
	 * Loads the unarchived vendor funds under one parent within a project and report. The result
	 * is an empty list when nothing matches.
	 */
	@Override
    public List<SpOwnedVendorFund> loadSpOwnedVendorFundsByParentKey(Connection _conn, int projObjKey, int reportKey, int parentObjKey) throws SQLException {
        StringBuilder _sql = new StringBuilder();

        SQLStatement _sqlStmt = null;
        int _returnCode = 0;

        Statement _stmt = null;
        ResultSet _rs = null;
        try {
            // There is no ORDER BY, so the list comes back in whatever order the database returns
            // it. seq_no is selected, but rows are not sorted by it.
            _sql.append(" SELECT sovf.proj_obj_key, \n")
            .append("            sovf.vendor_fund_key, \n")
            .append("            sovf.obj_key, \n")
            .append("            sovf.parent_obj_key, \n")
            .append("            sovf.report_key, \n")
            .append("            sovf.created_by, \n")
            .append("            cu.user_id, \n")
            .append("            cu.user_name, \n")
            .append("            sovf.created_at, \n")
            .append("            sovf.vendor_name, \n")
            .append("            sovf.contract_fund, \n")
            .append("            sovf.incoming_fund, \n")
            .append("            sovf.note, \n")
            .append("            sovf.seq_no, \n")
            .append("            sovf.is_archived_flag \n")
            .append("        FROM sp_owned_vendor_fund sovf \n")
            .append("        LEFT OUTER JOIN tm_user cu ON (cu.user_key = sovf.created_by) \n")
            .append("        WHERE sovf.proj_obj_key = :projObjKey \n")
            .append("        AND sovf.report_key = :reportKey \n")
            .append("        AND sovf.parent_obj_key = :parentObjKey \n")
            .append("        AND sovf.is_archived_flag = 'N'")
            ;

            _stmt = _conn.createStatement();
            _sqlStmt = getSQLStatement(_sql.toString());
		    _sqlStmt.setParameter("projObjKey", projObjKey);
		    _sqlStmt.setParameter("reportKey", reportKey);
		    _sqlStmt.setParameter("parentObjKey", parentObjKey);

            _rs = _stmt.executeQuery(_sqlStmt.genSQLString());

            List<SpOwnedVendorFund> _lis = new ArrayList<SpOwnedVendorFund>();
            while(_rs.next()) {
                _lis.add(new SpOwnedVendorFund(_rs));
            }
            return _lis;
        } catch (SQLException e0) {
            if(_sqlStmt != null) {
                _cat.warn(_sqlStmt.genSQLString());
            }
            throw e0;
        } finally {
            if(_rs != null) {
                try {
                    _rs.close();
                } catch(Exception e) {
                    // do nothing
                }
                _rs = null;
            }

            if(_stmt != null) {
                try {
                    _stmt.close();
                } catch (Exception e) {
                    // do nothing
                }
                _stmt = null;
            }
        }
    }
	
	/**
	 * 取得指定的活動項目所有的廠商經費列表
	 * 
	 * @param _conn
	 * @param projObjKey
	 * @param reportKey
	 * @return
	 * @throws SQLException
	 */
	@Override
	public List<SpOwnedVendorFund> loadSpOwnedVendorFundsByReportKey(Connection _conn, int projObjKey, int reportKey) throws SQLException {
		StringBuilder _sql = new StringBuilder();
        SQLStatement _sqlStmt = null;
        int _returnCode = 0;
        Statement _stmt = null;
        ResultSet _rs=null;
        try {
            _sql.append(" SELECT sovf.proj_obj_key, \n")
            	.append("            sovf.vendor_fund_key, \n") 
            	.append("            sovf.obj_key, \n") 
                .append("            sovf.parent_obj_key, \n")
                .append("            sovf.report_key, \n")
                .append("            sovf.created_by, \n")
                .append("            cu.user_id, \n")
                .append("            cu.user_name, \n") 
                .append("            sovf.created_at, \n")
                .append("            sovf.vendor_name, \n") 
                .append("            sovf.contract_fund, \n") 
                .append("            sovf.incoming_fund, \n") 
                .append("            sovf.note, \n") 
                .append("            sovf.seq_no, \n") 
                .append("            sovf.is_archived_flag \n") 
                .append("        FROM sp_owned_vendor_fund sovf \n") 
                .append("        LEFT OUTER JOIN tm_user cu ON (cu.user_key = sovf.created_by) \n") 
                .append("        WHERE sovf.proj_obj_key = :projObjKey \n") 
                .append("        AND sovf.report_key = :reportKey \n") 
            	.append("        AND sovf.is_archived_flag = 'N'");
            _stmt = _conn.createStatement();
            _sqlStmt = getSQLStatement(_sql.toString());
            _sqlStmt.setParameter("projObjKey", projObjKey);
            _sqlStmt.setParameter("reportKey", reportKey);
            _rs = _stmt.executeQuery(_sqlStmt.genSQLString());
            List _lis = new ArrayList();
            while (_rs.next()) {
                _lis.add(new SpOwnedVendorFund(_rs));
            }
            return _lis;
        } 
        catch (SQLException sqlEx) {
        	if (_sqlStmt != null) {
                _cat.warn(_sqlStmt.genSQLString());
            }
            throw sqlEx;
        } 
        finally {
            if (_rs != null) {
        		try {
              _rs.close();
      		} catch (Exception e) {
      			
      		}            	
            }
            if (_stmt != null) {
        		try {
              _stmt.close();
      		} catch (Exception e) {
      			
      		}            	
            }
        }
	}
	
	/**
	 * 根據傳入的where條件 來查找廠商經費列表
	 * 
	 * @param _conn
	 * @param projObjKey
	 * @param extraWhere
	 * @return
	 * @throws SQLException
	 */
	@Override
	public List<SpOwnedVendorFund> findSpOwnedVendorFundsByExtraWhere(Connection _conn, int projObjKey, Literal extraWhere) throws SQLException {
		StringBuilder _sql = new StringBuilder();
        SQLStatement _sqlStmt = null;
        int _returnCode = 0;
        Statement _stmt = null;
        ResultSet _rs=null;
        try {
            _sql.append(" SELECT sovf.proj_obj_key, \n")
            	.append("            sovf.vendor_fund_key, \n") 
            	.append("            sovf.obj_key, \n") 
                .append("            sovf.parent_obj_key, \n")
                .append("            sovf.report_key, \n")
                .append("            sovf.created_by, \n")
                .append("            cu.user_id, \n")
                .append("            cu.user_name, \n") 
                .append("            sovf.created_at, \n")
                .append("            sovf.vendor_name, \n") 
                .append("            sovf.contract_fund, \n") 
                .append("            sovf.incoming_fund, \n") 
                .append("            sovf.note, \n") 
                .append("            sovf.seq_no, \n") 
                .append("            sovf.is_archived_flag \n") 
                .append("        FROM sp_owned_vendor_fund sovf \n") 
                .append("        LEFT OUTER JOIN tm_user cu ON (cu.user_key = sovf.created_by) \n") 
                .append("        WHERE sovf.proj_obj_key = :projObjKey \n") 
                .append("            AND :extraWhere");
            _stmt = _conn.createStatement();
            _sqlStmt = getSQLStatement(_sql.toString());
            _sqlStmt.setParameter("projObjKey", projObjKey);
            _sqlStmt.setParameter("extraWhere", extraWhere);
            _rs = _stmt.executeQuery(_sqlStmt.genSQLString());
            List _lis = new ArrayList();
            while (_rs.next()) {
                _lis.add(new SpOwnedVendorFund(_rs));
            }
            return _lis;
        } 
        catch (SQLException sqlEx) {
        	if (_sqlStmt != null) {
                _cat.warn(_sqlStmt.genSQLString());
            }
            throw sqlEx;
        } 
        finally {
            if (_rs != null) {
        		try {
              _rs.close();
      		} catch (Exception e) {
      			
      		}            	
            }
            if (_stmt != null) {
        		try {
              _stmt.close();
      		} catch (Exception e) {
      			
      		}            	
            }
        }
	}
	
	/**
	 * 取得指定的參與課程計畫經費
	 * 
	 * @param _conn
	 * @param curriculumFundKey
	 * @return
	 * @throws SQLException
	 */
	@Override
	public SpOwnedCurriculumFund loadSpOwnedCurriculumFund(Connection _conn, int curriculumFundKey) throws SQLException {
		StringBuilder _sql = new StringBuilder();
        SQLStatement _sqlStmt = null;
        int _returnCode = 0;
        Statement _stmt = null;
        ResultSet _rs=null;
        try {
            _sql.append(" SELECT socf.proj_obj_key, \n")
            	.append("            socf.curriculum_fund_key, \n") 
            	.append("            socf.obj_key, \n") 
                .append("            socf.parent_obj_key, \n")
                .append("            socf.report_key, \n")
                .append("            socf.created_by, \n")
                .append("            cu.user_id, \n")
                .append("            cu.user_name, \n") 
                .append("            socf.created_at, \n")
                .append("            socf.summary, \n") 
                .append("            socf.plan_classes_count, \n") 
                .append("            socf.plan_people_count, \n") 
                .append("            socf.actual_classes_count, \n")
                .append("            socf.actual_people_count, \n") 
                .append("            socf.actual_incoming_fund, \n") 
                .append("            socf.note, \n") 
                .append("            socf.seq_no, \n") 
                .append("            socf.is_archived_flag \n") 
                .append("        FROM sp_owned_curriculum_fund socf \n") 
                .append("        LEFT OUTER JOIN tm_user cu ON (cu.user_key = socf.created_by) \n") 
                .append("        WHERE socf.curriculum_fund_key = :curriculumFundKey");
            _stmt = _conn.createStatement();
            _sqlStmt = getSQLStatement(_sql.toString());
            _sqlStmt.setParameter("curriculumFundKey", curriculumFundKey);
            _rs = _stmt.executeQuery(_sqlStmt.genSQLString());
            if (_rs.next()) {
                return new SpOwnedCurriculumFund(_rs);
            }
            return null;
        } 
        catch (SQLException sqlEx) {
        	if (_sqlStmt != null) {
                _cat.warn(_sqlStmt.genSQLString());
            }
            throw sqlEx;
        } 
        finally {
            if (_rs != null) {
        		try {
              _rs.close();
      		} catch (Exception e) {
      			
      		}            	
            }
            if (_stmt != null) {
        		try {
              _stmt.close();
      		} catch (Exception e) {
      			
      		}            	
            }
        }
	}
	
	/**
	 * 取得指定的參與課程計畫經費列表 (指定 Parent Key)
	 * 
	 * @param _conn
	 * @param projObjKey
	 * @param reportKey
	 * @param parentObjKey
	 * @return
	 * @throws SQLException
	 */
	@Override
	public List<SpOwnedCurriculumFund> loadSpOwnedCurriculumFundsByParentKey(Connection _conn, int projObjKey, int reportKey, int parentObjKey) throws SQLException {
		StringBuilder _sql = new StringBuilder();
        SQLStatement _sqlStmt = null;
        int _returnCode = 0;
        Statement _stmt = null;
        ResultSet _rs=null;
        try {
            _sql.append(" SELECT socf.proj_obj_key, \n")
            	.append("            socf.curriculum_fund_key, \n") 
            	.append("            socf.obj_key, \n") 
                .append("            socf.parent_obj_key, \n")
                .append("            socf.report_key, \n")
                .append("            socf.created_by, \n")
                .append("            cu.user_id, \n")
                .append("            cu.user_name, \n") 
                .append("            socf.created_at, \n")
                .append("            socf.summary, \n") 
                .append("            socf.plan_classes_count, \n") 
                .append("            socf.plan_people_count, \n") 
                .append("            socf.actual_classes_count, \n")
                .append("            socf.actual_people_count, \n") 
                .append("            socf.actual_incoming_fund, \n") 
                .append("            socf.note, \n") 
                .append("            socf.seq_no, \n") 
                .append("            socf.is_archived_flag \n") 
                .append("        FROM sp_owned_curriculum_fund socf \n") 
                .append("        LEFT OUTER JOIN tm_user cu ON (cu.user_key = socf.created_by) \n") 
                .append("        WHERE socf.proj_obj_key = :projObjKey \n") 
                .append("        AND socf.report_key = :reportKey \n") 
                .append("        AND socf.parent_obj_key = :parentObjKey \n") 
            	.append("        AND socf.is_archived_flag = 'N'");
            _stmt = _conn.createStatement();
            _sqlStmt = getSQLStatement(_sql.toString());
            _sqlStmt.setParameter("projObjKey", projObjKey);
            _sqlStmt.setParameter("reportKey", reportKey);
            _sqlStmt.setParameter("parentObjKey", parentObjKey);
            _rs = _stmt.executeQuery(_sqlStmt.genSQLString());
            List _lis = new ArrayList();
            while (_rs.next()) {
                _lis.add(new SpOwnedCurriculumFund(_rs));
            }
            return _lis;
        } 
        catch (SQLException sqlEx) {
        	if (_sqlStmt != null) {
                _cat.warn(_sqlStmt.genSQLString());
            }
            throw sqlEx;
        } 
        finally {
            if (_rs != null) {
        		try {
              _rs.close();
      		} catch (Exception e) {
      			
      		}            	
            }
            if (_stmt != null) {
        		try {
              _stmt.close();
      		} catch (Exception e) {
      			
      		}            	
            }
        }
	}
	
	/**
	 * 取得指定的活動項目所有的參與課程計畫經費列表
	 * 
	 * @param _conn
	 * @param projObjKey
	 * @param reportKey
	 * @return
	 * @throws SQLException
	 */
	@Override
	public List<SpOwnedCurriculumFund> loadSpOwnedCurriculumFundsByReportKey(Connection _conn, int projObjKey, int reportKey) throws SQLException {
		StringBuilder _sql = new StringBuilder();
        SQLStatement _sqlStmt = null;
        int _returnCode = 0;
        Statement _stmt = null;
        ResultSet _rs=null;
        try {
            _sql.append(" SELECT socf.proj_obj_key, \n")
            	.append("            socf.curriculum_fund_key, \n") 
            	.append("            socf.obj_key, \n") 
                .append("            socf.parent_obj_key, \n")
                .append("            socf.report_key, \n")
                .append("            socf.created_by, \n")
                .append("            cu.user_id, \n")
                .append("            cu.user_name, \n") 
                .append("            socf.created_at, \n")
                .append("            socf.summary, \n") 
                .append("            socf.plan_classes_count, \n") 
                .append("            socf.plan_people_count, \n") 
                .append("            socf.actual_classes_count, \n")
                .append("            socf.actual_people_count, \n") 
                .append("            socf.actual_incoming_fund, \n") 
                .append("            socf.note, \n") 
                .append("            socf.seq_no, \n") 
                .append("            socf.is_archived_flag \n") 
                .append("        FROM sp_owned_curriculum_fund socf \n") 
                .append("        LEFT OUTER JOIN tm_user cu ON (cu.user_key = socf.created_by) \n") 
                .append("        WHERE socf.proj_obj_key = :projObjKey \n") 
                .append("        AND socf.report_key = :reportKey \n") 
            	.append("        AND socf.is_archived_flag = 'N'");
            _stmt = _conn.createStatement();
            _sqlStmt = getSQLStatement(_sql.toString());
            _sqlStmt.setParameter("projObjKey", projObjKey);
            _sqlStmt.setParameter("reportKey", reportKey);
            _rs = _stmt.executeQuery(_sqlStmt.genSQLString());
            List _lis = new ArrayList();
            while (_rs.next()) {
                _lis.add(new SpOwnedCurriculumFund(_rs));
            }
            return _lis;
        } 
        catch (SQLException sqlEx) {
        	if (_sqlStmt != null) {
                _cat.warn(_sqlStmt.genSQLString());
            }
            throw sqlEx;
        } 
        finally {
            if (_rs != null) {
        		try {
              _rs.close();
      		} catch (Exception e) {
      			
      		}            	
            }
            if (_stmt != null) {
        		try {
              _stmt.close();
      		} catch (Exception e) {
      			
      		}            	
            }
        }
	}
	
	/**
	 * 根據傳入的where條件 來查找參與課程計畫經費列表
	 * 
	 * @param _conn
	 * @param projObjKey
	 * @param extraWhere
	 * @return
	 * @throws SQLException
	 */
	@Override
	public List<SpOwnedCurriculumFund> findSpOwnedCurriculumFundsByExtraWhere(Connection _conn, int projObjKey, Literal extraWhere) throws SQLException {
		StringBuilder _sql = new StringBuilder();
        SQLStatement _sqlStmt = null;
        int _returnCode = 0;
        Statement _stmt = null;
        ResultSet _rs=null;
        try {
            _sql.append(" SELECT socf.proj_obj_key, \n")
            	.append("            socf.curriculum_fund_key, \n") 
            	.append("            socf.obj_key, \n") 
                .append("            socf.parent_obj_key, \n")
                .append("            socf.report_key, \n")
                .append("            socf.created_by, \n")
                .append("            cu.user_id, \n")
                .append("            cu.user_name, \n") 
                .append("            socf.created_at, \n")
                .append("            socf.summary, \n") 
                .append("            socf.plan_classes_count, \n") 
                .append("            socf.plan_people_count, \n") 
                .append("            socf.actual_classes_count, \n")
                .append("            socf.actual_people_count, \n") 
                .append("            socf.actual_incoming_fund, \n") 
                .append("            socf.note, \n") 
                .append("            socf.seq_no, \n") 
                .append("            socf.is_archived_flag \n") 
                .append("        FROM sp_owned_curriculum_fund socf \n") 
                .append("        LEFT OUTER JOIN tm_user cu ON (cu.user_key = socf.created_by) \n") 
                .append("        WHERE socf.proj_obj_key = :projObjKey \n") 
                .append("            AND :extraWhere \n")
                .append("        ORDER BY socf.seq_no ASC");
            _stmt = _conn.createStatement();
            _sqlStmt = getSQLStatement(_sql.toString());
            _sqlStmt.setParameter("projObjKey", projObjKey);
            _sqlStmt.setParameter("extraWhere", extraWhere);
            _rs = _stmt.executeQuery(_sqlStmt.genSQLString());
            List _lis = new ArrayList();
            while (_rs.next()) {
                _lis.add(new SpOwnedCurriculumFund(_rs));
            }
            return _lis;
        } 
        catch (SQLException sqlEx) {
        	if (_sqlStmt != null) {
                _cat.warn(_sqlStmt.genSQLString());
            }
            throw sqlEx;
        } 
        finally {
            if (_rs != null) {
        		try {
              _rs.close();
      		} catch (Exception e) {
      			
      		}            	
            }
            if (_stmt != null) {
        		try {
              _stmt.close();
      		} catch (Exception e) {
      			
      		}            	
            }
        }
	}

    /**
 * Spring repository for the extra-attribute rows of projects (sp_proj_additional_attr) and tasks
 * (sp_task_additional_attr). Its only field is the static logger. Every method works on the
 * Connection the caller passes in and never closes it, commits it or rolls it back, so the caller
 * owns the connection and the transaction.
 */

    // 其他屬性表：新增
    @Override
    public void createSpProjAdditionalAttr(Connection _conn, int projObjKey,
                                           int version, int startDate, int endDate, int valuateType,
                                           int duringStartDate, int duringEndDate,
                                           double participantsCount, String contactTitle, String contactName,
                                           String contactPhone, String contactPhoneExt, String contactFax,
                                           String contactEmail, String contactAddress, String commonBidder,
                                           int commissionedUnit, String commissionedUnitExt, String undertakeUnit,
                                           String undertaker, int planType, int contractDate,
                                           double govCommissionedFund, double govGrantsFund,
                                           double govOthersFund, double govOwnedFund,
                                           double ordinaryExpenditure, double capitalExpenditure,
                                           int counselingUnitsNumbers, int counselingUnitsCount,
                                           double planCostReduced, double planOutputAdded,
                                           double counselingGovFund, double counselingOwnedFund,
                                           int onJobCount, int onJobPeople, int onJobHours,
                                           double onJobMaterialUpdateRate, int trainingCount, int trainingPeople,
                                           int trainingHours, double trainingMaterialUpdateRate,
                                           double trainingGovFund, double trainingOwnedFund,
                                           int investmentCount, double investmentMoney,
                                           String hasCounselingFlag, String hasTrainingFlag,
                                           String hasInvestmentFlag, String subcontractEnabledFlag) throws SQLException {
        // Inserts one row into sp_proj_additional_attr from the given values and returns nothing.
        // Any failure, such as a duplicate key or a constraint error from the table, comes back as
        // the SQLException thrown by executeUpdate. The SQL is logged first.
        StringBuilder _sql = new StringBuilder();
        SQLStatement _sqlStmt = null;
        int _returnCode = 0;
        Statement _stmt = null;
        ResultSet _rs = null;
        try {
            // The column list and the VALUES list below are matched by position. Adding, removing
            // or reordering a column means making the same change at the same place in both lists,
            // or values land in the wrong columns. If the counts differ, the database rejects the
            // insert.
            _sql.append(" INSERT INTO sp_proj_additional_attr( \n");
            _sql.append("        proj_obj_key, \n");
            _sql.append("        version, \n");
            _sql.append("        start_date, \n");
            _sql.append("        end_date, \n");
            _sql.append("        valuate_type, \n");
            _sql.append("        during_start_date , \n");
            _sql.append("        during_end_date, \n");
            _sql.append("        participants_count, \n");
            _sql.append("        contact_title , \n");
            _sql.append("        contact_name, \n");
            _sql.append("        contact_phone , \n");
            _sql.append("        contact_phone_ext, \n");
            _sql.append("        contact_fax , \n");
            _sql.append("        contact_email , \n");
            _sql.append("        contact_address, \n");
            _sql.append("        common_bidder, \n");
            _sql.append("        commissioned_unit, \n");
            _sql.append("        commissioned_unit_ext, \n");
            _sql.append("        undertake_unit , \n");
            _sql.append("        undertaker, \n");
            _sql.append("        plan_type, \n");
            _sql.append("        contract_date, \n");
            _sql.append("        gov_commissioned_fund, \n");
            _sql.append("        gov_grants_fund, \n");
            _sql.append("        gov_others_fund, \n");
            _sql.append("        gov_owned_fund, \n");
            _sql.append("        ordinary_expenditure, \n");
            _sql.append("        capital_expenditure, \n");
            _sql.append("        counseling_units_numbers, \n");
            _sql.append("        counseling_units_count, \n");
            _sql.append("        plan_cost_reduced, \n");
            _sql.append("        plan_output_added, \n");
            _sql.append("        counseling_gov_fund, \n");
            _sql.append("        counseling_owned_fund, \n");
            _sql.append("        on_job_count, \n");
            _sql.append("        on_job_people, \n");
            _sql.append("        on_job_hours, \n");
            _sql.append("        on_job_material_update_rate, \n");
            _sql.append("        training_count, \n");
            _sql.append("        training_people, \n");
            _sql.append("        training_hours, \n");
            _sql.append("        training_material_update_rate, \n");
            _sql.append("        training_gov_fund, \n");
            _sql.append("        training_owned_fund, \n");
            _sql.append("        investment_count, \n");
            _sql.append("        investment_money, \n");
            _sql.append("        has_counseling_flag, \n");
            _sql.append("        has_training_flag, \n");
            _sql.append("        has_investment_flag, \n");
            _sql.append("        subcontract_enabled_flag \n");
            _sql.append("        ) VALUES ( \n");
            // Each :name placeholder must have a setParameter call below with exactly the same
            // name. These names follow the Java parameters, not the column names, for example
            // :projObjKey for proj_obj_key.
            _sql.append("        :projObjKey, \n");
            _sql.append("        :version, \n");
            _sql.append("        :startDate, \n");
            _sql.append("        :endDate, \n");
            _sql.append("        :valuateType, \n");
            _sql.append("        :duringStartDate, \n");
            _sql.append("        :duringEndDate, \n");
            _sql.append("        :participantsCount, \n");
            _sql.append("        :contactTitle, \n");
            _sql.append("        :contactName, \n");
            _sql.append("        :contactPhone, \n");
            _sql.append("        :contactPhoneExt, \n");
            _sql.append("        :contactFax, \n");
            _sql.append("        :contactEmail, \n");
            _sql.append("        :contactAddress, \n");
            _sql.append("        :commonBidder, \n");
            _sql.append("        :commissionedUnit, \n");
            _sql.append("        :commissionedUnitExt, \n");
            _sql.append("        :undertakeUnit, \n");
            _sql.append("        :undertaker, \n");
            _sql.append("        :planType, \n");
            _sql.append("        :contractDate, \n");
            _sql.append("        :govCommissionedFund, \n");
            _sql.append("        :govGrantsFund, \n");
            _sql.append("        :govOthersFund, \n");
            _sql.append("        :govOwnedFund, \n");
            _sql.append("        :ordinaryExpenditure, \n");
            _sql.append("        :capitalExpenditure, \n");
            _sql.append("        :counselingUnitsNumbers, \n");
            _sql.append("        :counselingUnitsCount, \n");
            _sql.append("        :planCostReduced, \n");
            _sql.append("        :planOutputAdded, \n");
            _sql.append("        :counselingGovFund, \n");
            _sql.append("        :counselingOwnedFund, \n");
            _sql.append("        :onJobCount, \n");
            _sql.append("        :onJobPeople, \n");
            _sql.append("        :onJobHours, \n");
            _sql.append("        :onJobMaterialUpdateRate, \n");
            _sql.append("        :trainingCount, \n");
            _sql.append("        :trainingPeople, \n");
            _sql.append("        :trainingHours, \n");
            _sql.append("        :trainingMaterialUpdateRate, \n");
            _sql.append("        :trainingGovFund, \n");
            _sql.append("        :trainingOwnedFund, \n");
            _sql.append("        :investmentCount, \n");
            _sql.append("        :investmentMoney, \n");
            _sql.append("        :hasCounselingFlag, \n");
            _sql.append("        :hasTrainingFlag, \n");
            _sql.append("        :hasInvestmentFlag, \n");
            _sql.append("        :subcontractEnabledFlag \n");
            _sql.append("        )");
            // The statement comes from the caller's connection, so the insert takes part in
            // whatever transaction or auto-commit mode that connection is in. The statement is
            // created before the SQL is generated. If this call fails, _sqlStmt is still null and
            // the catch block has nothing to log.
            _stmt = _conn.createStatement();
            // The text with named placeholders goes to SQLStatement. The string actually run is
            // whatever genSQLString produces after the parameters are set.
            _sqlStmt = getSQLStatement(_sql.toString());
            _sqlStmt.setParameter("projObjKey", projObjKey);
            _sqlStmt.setParameter("version", version);
            _sqlStmt.setParameter("startDate", startDate);
            _sqlStmt.setParameter("endDate", endDate);
            _sqlStmt.setParameter("valuateType", valuateType);
            _sqlStmt.setParameter("duringStartDate", duringStartDate);
            _sqlStmt.setParameter("duringEndDate", duringEndDate);
            _sqlStmt.setParameter("participantsCount", participantsCount);
            _sqlStmt.setParameter("contactTitle", contactTitle);
            _sqlStmt.setParameter("contactName", contactName);
            _sqlStmt.setParameter("contactPhone", contactPhone);
            _sqlStmt.setParameter("contactPhoneExt", contactPhoneExt);
            _sqlStmt.setParameter("contactFax", contactFax);
            _sqlStmt.setParameter("contactEmail", contactEmail);
            _sqlStmt.setParameter("contactAddress", contactAddress);
            _sqlStmt.setParameter("commonBidder", commonBidder);
            _sqlStmt.setParameter("commissionedUnit", commissionedUnit);
            _sqlStmt.setParameter("commissionedUnitExt", commissionedUnitExt);
            _sqlStmt.setParameter("undertakeUnit", undertakeUnit);
            _sqlStmt.setParameter("undertaker", undertaker);
            _sqlStmt.setParameter("planType", planType);
            _sqlStmt.setParameter("contractDate", contractDate);
            _sqlStmt.setParameter("govCommissionedFund", govCommissionedFund);
            _sqlStmt.setParameter("govGrantsFund", govGrantsFund);
            _sqlStmt.setParameter("govOthersFund", govOthersFund);
            _sqlStmt.setParameter("govOwnedFund", govOwnedFund);
            _sqlStmt.setParameter("ordinaryExpenditure", ordinaryExpenditure);
            _sqlStmt.setParameter("capitalExpenditure", capitalExpenditure);
            _sqlStmt.setParameter("counselingUnitsNumbers", counselingUnitsNumbers);
            _sqlStmt.setParameter("counselingUnitsCount", counselingUnitsCount);
            _sqlStmt.setParameter("planCostReduced", planCostReduced);
            _sqlStmt.setParameter("planOutputAdded", planOutputAdded);
            _sqlStmt.setParameter("counselingGovFund", counselingGovFund);
            _sqlStmt.setParameter("counselingOwnedFund", counselingOwnedFund);
            _sqlStmt.setParameter("onJobCount", onJobCount);
            _sqlStmt.setParameter("onJobPeople", onJobPeople);
            _sqlStmt.setParameter("onJobHours", onJobHours);
            _sqlStmt.setParameter("onJobMaterialUpdateRate", onJobMaterialUpdateRate);
            _sqlStmt.setParameter("trainingCount", trainingCount);
            _sqlStmt.setParameter("trainingPeople", trainingPeople);
            _sqlStmt.setParameter("trainingHours", trainingHours);
            _sqlStmt.setParameter("trainingMaterialUpdateRate", trainingMaterialUpdateRate);
            _sqlStmt.setParameter("trainingGovFund", trainingGovFund);
            _sqlStmt.setParameter("trainingOwnedFund", trainingOwnedFund);
            _sqlStmt.setParameter("investmentCount", investmentCount);
            _sqlStmt.setParameter("investmentMoney", investmentMoney);
            _sqlStmt.setParameter("hasCounselingFlag", hasCounselingFlag);
            _sqlStmt.setParameter("hasTrainingFlag", hasTrainingFlag);
            _sqlStmt.setParameter("hasInvestmentFlag", hasInvestmentFlag);
            _sqlStmt.setParameter("subcontractEnabledFlag", subcontractEnabledFlag);
            // The generated text is run on a plain Statement, not a PreparedStatement. The values
            // reach the database only through the text that genSQLString builds.
            _returnCode = _stmt.executeUpdate(_sqlStmt.genSQLString());
        } catch (SQLException ex) {
            // 記錄SQL語法
            if (_sqlStmt != null) {
                // Logs the text from a fresh genSQLString call, built from the same parameters
                // that were passed to executeUpdate. It is null-checked because a failure in
                // createStatement or getSQLStatement happens before _sqlStmt is set.
                _cat.warn(_sqlStmt.genSQLString());
            }
            // Rethrown unchanged after logging so the caller can decide whether to roll back the
            // connection. Only SQLException is caught here. Runtime exceptions from building the
            // SQL skip the log but still pass through the finally block.
            throw ex;
        } finally {
            if (_rs != null) {
                try {
                    _rs.close();
                } catch (Exception _ex) {
                }
            }
            // Errors from close are swallowed. This keeps a close failure from replacing the
            // original SQLException, or from turning a successful insert into a failure.
            if (_stmt != null) {
                try {
                    _stmt.close();
                } catch (Exception _ex) {
                }
            }
        }
    }

    /**
     * Sets gov_commissioned_fund on the project row identified by both projObjKey and version.
     * Rows of the same project with other versions are not touched. No other fund column changes,
     * so changing several funds takes one call per column, each its own statement.
     */
    @Override
    public void updateCommissionedFundOfSpProj(Connection _conn, int projObjKey, int version, double govCommissionedFund) throws SQLException {
        StringBuilder _sql = new StringBuilder();
        SQLStatement _sqlStmt = null;
        int _returnCode = 0;
        Statement _stmt = null;
        ResultSet _rs = null;
        try {
            _sql.append(" UPDATE sp_proj_additional_attr SET \n");
            _sql.append("        gov_commissioned_fund = :govCommissionedFund \n");
            // If no row matches this key and version, the update changes nothing and the method
            // still returns normally. The affected-row count in _returnCode is not checked or
            // returned.
            _sql.append("    WHERE proj_obj_key = :projObjKey AND version = :version");
            _stmt = _conn.createStatement();
            _sqlStmt = this.getSQLStatement(_sql.toString());
            _sqlStmt.setParameter("projObjKey", projObjKey);
            _sqlStmt.setParameter("version", version);
            _sqlStmt.setParameter("govCommissionedFund", govCommissionedFund);
            // Executed on the caller's connection. Whether this single-column change is committed
            // on its own or together with the other fund updates depends on that connection's
            // auto-commit setting.
            _returnCode = _stmt.executeUpdate(_sqlStmt.genSQLString());

        } catch (SQLException ex) {
            // 記錄SQL語法
            if (_sqlStmt != null) {
                // Logs the generated SQL for the failed update before the exception is rethrown to
                // the caller.
                _cat.warn(_sqlStmt.genSQLString());
            }
            throw ex;
        } finally {
            if (_rs != null) {
                try {
                    _rs.close();
                } catch (Exception _ex) {
                }
            }
            if (_stmt != null) {
                try {
                    // A failure while closing is ignored so it cannot hide an exception from the
                    // update itself.
                    _stmt.close();

                } catch (Exception _ex) {
                }
            }
        }
    }


    /**
     * Sets gov_grants_fund on the project row with this projObjKey and version. It follows the
     * same rules as the commissioned-fund update: one column changes, and if no row matches, the
     * call returns normally with nothing changed.
     */
    @Override
    public void updateGrantsFundOfSpProj(Connection _conn, int projObjKey, int version, double govGrantsFund) throws SQLException {
        StringBuilder _sql = new StringBuilder();
        SQLStatement _sqlStmt = null;
        int _returnCode = 0;
        Statement _stmt = null;
        ResultSet _rs = null;
        try {
            _sql.append(" UPDATE sp_proj_additional_attr SET \n");
            _sql.append("        gov_grants_fund = :govGrantsFund \n");
            _sql.append("    WHERE proj_obj_key = :projObjKey AND version = :version");
            _stmt = _conn.createStatement();
            _sqlStmt = this.getSQLStatement(_sql.toString());
            _sqlStmt.setParameter("projObjKey", projObjKey);
            _sqlStmt.setParameter("version", version);
            _sqlStmt.setParameter("govGrantsFund", govGrantsFund);
            _returnCode = _stmt.executeUpdate(_sqlStmt.genSQLString());

        } catch (SQLException ex) {
            if (_sqlStmt != null) {
                _cat.warn(_sqlStmt.genSQLString());
            }
            throw ex;
        } finally {
            if (_rs != null) {
                try {
                    _rs.close();
                } catch (Exception _ex) {
                }
            }
            if (_stmt != null) {
                try {
                    _stmt.close();

                } catch (Exception _ex) {
                }
            }
        }
    }

    /**
     * Sets gov_others_fund on the project row with this projObjKey and version. Other fund columns
     * and other versions are left as they are. If no row matches, nothing happens and no exception
     * is raised.
     */
    @Override
    public void updateOthersFundOfSpProj(Connection _conn, int projObjKey, int version, double govOthersFund) throws SQLException {
        StringBuilder _sql = new StringBuilder();
        SQLStatement _sqlStmt = null;
        int _returnCode = 0;
        Statement _stmt = null;
        ResultSet _rs = null;
        try {
            _sql.append(" UPDATE sp_proj_additional_attr SET \n");
            _sql.append("        gov_others_fund = :govOthersFund \n");
            _sql.append("    WHERE proj_obj_key = :projObjKey AND version = :version");
            _stmt = _conn.createStatement();
            _sqlStmt = this.getSQLStatement(_sql.toString());
            _sqlStmt.setParameter("projObjKey", projObjKey);
            _sqlStmt.setParameter("version", version);
            _sqlStmt.setParameter("govOthersFund", govOthersFund);
            _returnCode = _stmt.executeUpdate(_sqlStmt.genSQLString());

        } catch (SQLException ex) {
            if (_sqlStmt != null) {
                _cat.warn(_sqlStmt.genSQLString());
            }
            throw ex;
        } finally {
            if (_rs != null) {
                try {
                    _rs.close();
                } catch (Exception _ex) {
                }
            }
            if (_stmt != null) {
                try {
                    _stmt.close();

                } catch (Exception _ex) {
                }
            }
        }
    }

    /**
     * Sets gov_owned_fund on the project row with this projObjKey and version. As with the other
     * project fund updates, the row count is not checked.
     */
    @Override
    public void updateOwnedFundOfSpProj(Connection _conn, int projObjKey, int version, double govOwnedFund) throws SQLException {
        StringBuilder _sql = new StringBuilder();
        SQLStatement _sqlStmt = null;
        int _returnCode = 0;
        Statement _stmt = null;
        ResultSet _rs = null;
        try {
            _sql.append(" UPDATE sp_proj_additional_attr SET \n");
            _sql.append("        gov_owned_fund = :govOwnedFund \n");
            _sql.append("    WHERE proj_obj_key = :projObjKey AND version = :version");
            _stmt = _conn.createStatement();
            _sqlStmt = this.getSQLStatement(_sql.toString());
            _sqlStmt.setParameter("projObjKey", projObjKey);
            _sqlStmt.setParameter("version", version);
            _sqlStmt.setParameter("govOwnedFund", govOwnedFund);
            _returnCode = _stmt.executeUpdate(_sqlStmt.genSQLString());

        } catch (SQLException ex) {
            if (_sqlStmt != null) {
                _cat.warn(_sqlStmt.genSQLString());
            }
            throw ex;
        } finally {
            if (_rs != null) {
                try {
                    _rs.close();
                } catch (Exception _ex) {
                }
            }
            if (_stmt != null) {
                try {
                    _stmt.close();

                } catch (Exception _ex) {
                }
            }
        }
    }

    /**
     * Task counterpart of the project commissioned-fund update. It writes to
     * sp_task_additional_attr, and the row is selected by task_obj_key and version instead of
     * proj_obj_key.
     */
    @Override
    public void updateCommissionedFundOfSpTask(Connection _conn, int taskObjKey, int version, double govCommissionedFund) throws SQLException {
        StringBuilder _sql = new StringBuilder();
        SQLStatement _sqlStmt = null;
        int _returnCode = 0;
        Statement _stmt = null;
        ResultSet _rs = null;
        try {
            _sql.append(" UPDATE sp_task_additional_attr SET \n");
            _sql.append("        gov_commissioned_fund = :govCommissionedFund \n");
            // The key column and the placeholder here are task_obj_key and :taskObjKey. Reusing
            // the project version of this text would match the wrong column name.
            _sql.append("    WHERE task_obj_key = :taskObjKey AND version = :version");
            _stmt = _conn.createStatement();
            _sqlStmt = this.getSQLStatement(_sql.toString());
            _sqlStmt.setParameter("taskObjKey", taskObjKey);
            _sqlStmt.setParameter("version", version);
            _sqlStmt.setParameter("govCommissionedFund", govCommissionedFund);
            // If no task row has this key and version, nothing changes and the method returns
            // normally. The caller gets no sign that no row was matched.
            _returnCode = _stmt.executeUpdate(_sqlStmt.genSQLString());

        } catch (SQLException ex) {
            if (_sqlStmt != null) {
                _cat.warn(_sqlStmt.genSQLString());
            }
            throw ex;
        } finally {
            if (_rs != null) {
                try {
                    _rs.close();
                } catch (Exception _ex) {
                }
            }
            if (_stmt != null) {
                try {
                    _stmt.close();

                } catch (Exception _ex) {
                }
            }
        }
    }

    /**
     * Sets gov_grants_fund on the task row with this taskObjKey and version. Only that one column
     * changes, and if no row matches, the call returns normally with nothing changed.
     */
    @Override
    public void updateGrantsFundOfSpTask(Connection _conn, int taskObjKey, int version, double govGrantsFund) throws SQLException {
        StringBuilder _sql = new StringBuilder();
        SQLStatement _sqlStmt = null;
        int _returnCode = 0;
        Statement _stmt = null;
        ResultSet _rs = null;
        try {
            _sql.append(" UPDATE sp_task_additional_attr SET \n");
            _sql.append("        gov_grants_fund = :govGrantsFund \n");
            _sql.append("    WHERE task_obj_key = :taskObjKey AND version = :version");
            _stmt = _conn.createStatement();
            _sqlStmt = this.getSQLStatement(_sql.toString());
            _sqlStmt.setParameter("taskObjKey", taskObjKey);
            _sqlStmt.setParameter("version", version);
            _sqlStmt.setParameter("govGrantsFund", govGrantsFund);
            _returnCode = _stmt.executeUpdate(_sqlStmt.genSQLString());

        } catch (SQLException ex) {
            if (_sqlStmt != null) {
                _cat.warn(_sqlStmt.genSQLString());
            }
            throw ex;
        } finally {
            if (_rs != null) {
                try {
                    _rs.close();
                } catch (Exception _ex) {
                }
            }
            if (_stmt != null) {
                try {
                    _stmt.close();

                } catch (Exception _ex) {
                }
            }
        }
    }

    /**
     * Sets gov_others_fund on the task row with this taskObjKey and version. Other fund columns
     * and other versions of the task are untouched.
     */
    @Override
    public void updateOthersFundOfSpTask(Connection _conn, int taskObjKey, int version, double govOthersFund) throws SQLException {
        StringBuilder _sql = new StringBuilder();
        SQLStatement _sqlStmt = null;
        int _returnCode = 0;
        Statement _stmt = null;
        ResultSet _rs = null;
        try {
            _sql.append(" UPDATE sp_task_additional_attr SET \n");
            _sql.append("        gov_others_fund = :govOthersFund \n");
            _sql.append("    WHERE task_obj_key = :taskObjKey AND version = :version");
            _stmt = _conn.createStatement();
            _sqlStmt = this.getSQLStatement(_sql.toString());
            _sqlStmt.setParameter("taskObjKey", taskObjKey);
            _sqlStmt.setParameter("version", version);
            _sqlStmt.setParameter("govOthersFund", govOthersFund);
            _returnCode = _stmt.executeUpdate(_sqlStmt.genSQLString());

        } catch (SQLException ex) {
            if (_sqlStmt != null) {
                _cat.warn(_sqlStmt.genSQLString());
            }
            throw ex;
        } finally {
            if (_rs != null) {
                try {
                    _rs.close();
                } catch (Exception _ex) {
                }
            }
            if (_stmt != null) {
                try {
                    _stmt.close();

                } catch (Exception _ex) {
                }
            }
        }
    }

    /**
     * Sets gov_owned_fund on the task row with this taskObjKey and version. The statement runs on
     * the caller's connection, and that connection is left open.
     */
    @Override
    public void updateOwnedFundOfSpTask(Connection _conn, int taskObjKey, int version, double govOwnedFund) throws SQLException {
        StringBuilder _sql = new StringBuilder();
        SQLStatement _sqlStmt = null;
        int _returnCode = 0;
        Statement _stmt = null;
        ResultSet _rs = null;
        try {
            _sql.append(" UPDATE sp_task_additional_attr SET \n");
            _sql.append("        gov_owned_fund = :govOwnedFund \n");
            _sql.append("    WHERE task_obj_key = :taskObjKey AND version = :version");
            _stmt = _conn.createStatement();
            _sqlStmt = this.getSQLStatement(_sql.toString());
            _sqlStmt.setParameter("taskObjKey", taskObjKey);
            _sqlStmt.setParameter("version", version);
            _sqlStmt.setParameter("govOwnedFund", govOwnedFund);
            _returnCode = _stmt.executeUpdate(_sqlStmt.genSQLString());

        } catch (SQLException ex) {
            if (_sqlStmt != null) {
                _cat.warn(_sqlStmt.genSQLString());
            }
            throw ex;
        } finally {
            if (_rs != null) {
                try {
                    _rs.close();
                } catch (Exception _ex) {
                }
            }
            if (_stmt != null) {
                try {
                    _stmt.close();

                } catch (Exception _ex) {
                }
            }
        }
    }

    /**
 * Repository for the sp_task_additional_attr, sp_manpower_requirement and sp_budget tables. Each
 * method builds one statement with :name placeholders, fills each placeholder through setParameter
 * under the same name, and runs it on the connection the caller passes in.
 */

	/**
	 * Changes only parent_obj_key of one task version; flags, access lists and fund columns keep
	 * their values.
	 */
	@Override
	public void moveSPTask(Connection _conn, int taskObjKey, int version, int parentObjKey)
			throws SQLException {
		StringBuilder _sql = new StringBuilder();
		SQLStatement _sqlStmt = null;
		int _returnCode = 0;

		Statement _stmt = null;
		ResultSet _rs = null;

		try {
			_sql.append(" UPDATE sp_task_additional_attr SET \n");
			_sql.append("        parent_obj_key = :parentObjKey \n");
			// Only the row for this exact task key and version changes; other versions of the same
			// task keep their values. If no row matches, nothing changes and the method still
			// returns normally, because the update count is never checked.
			_sql.append("    WHERE task_obj_key = :taskObjKey AND version = :version");

			_stmt = _conn.createStatement();
			_sqlStmt = getSQLStatement(_sql.toString());

			_sqlStmt.setParameter("taskObjKey", taskObjKey);
			_sqlStmt.setParameter("version", version);
			_sqlStmt.setParameter("parentObjKey", parentObjKey);

			_returnCode = _stmt.executeUpdate(_sqlStmt.genSQLString());
		}
		catch(SQLException sqlEx){
			// createStatement runs before the SQLStatement is built, so if it fails, _sqlStmt is
			// still null. The check keeps the catch from throwing a NullPointerException in place
			// of the original error. When _sqlStmt is set, its generated SQL is logged at warn
			// level and the same exception is rethrown.
			if(_sqlStmt != null)
				_cat.warn(_sqlStmt.genSQLString());

			throw sqlEx;
		}
		finally{
			if(_rs!=null) try{_rs.close();}catch(Exception e){}
			// Close failures are swallowed so they cannot replace an exception already in flight.
			// The connection is neither closed nor committed here; the caller owns it and its
			// transaction.
			if(_stmt!=null) try{_stmt.close();}catch(Exception e){}
		}

	}

	/**
	 * Overwrites every non-key column of one task version. Each argument replaces the stored
	 * value, so callers must pass the current values for any columns they do not mean to change.
	 */
	@Override
	public void updateSpTaskAdditionalAttr(Connection _conn, int taskObjKey, int version, int parentObjKey,
			String isArchivedFlag, String hasTask, String containTasks, String accessList,
			String userGroupAccessList, String subteamAccessList, double govCommissionedFund, double govGrantsFund,
			double govOthersFund, double govOwnedFund)
			throws SQLException {
		StringBuilder _sql = new StringBuilder();
		SQLStatement _sqlStmt = null;
		int _returnCode = 0;

		Statement _stmt = null;
		ResultSet _rs = null;

		try {
			_sql.append(" UPDATE sp_task_additional_attr SET \n");
			_sql.append("        parent_obj_key = :parentObjKey, \n");
			_sql.append("        is_archived_flag = :isArchivedFlag, \n");
			_sql.append("        has_task = :hasTask, \n");
			_sql.append("        contain_tasks = :containTasks, \n");
			_sql.append("        access_list = :accessList, \n");
			_sql.append("        user_group_access_list = :userGroupAccessList, \n");
			_sql.append("        subteam_access_list = :subteamAccessList, \n");
			_sql.append("        gov_commissioned_fund = :govCommissionedFund, \n");
			_sql.append("        gov_grants_fund = :govGrantsFund, \n");
			_sql.append("        gov_others_fund = :govOthersFund, \n");
			_sql.append("        gov_owned_fund = :govOwnedFund \n");
			_sql.append("    WHERE task_obj_key = :taskObjKey AND version = :version");

			_stmt = _conn.createStatement();
			_sqlStmt = getSQLStatement(_sql.toString());

			_sqlStmt.setParameter("taskObjKey", taskObjKey);
			_sqlStmt.setParameter("version", version);
			_sqlStmt.setParameter("parentObjKey", parentObjKey);
			_sqlStmt.setParameter("isArchivedFlag", isArchivedFlag);
			_sqlStmt.setParameter("hasTask", hasTask);
			_sqlStmt.setParameter("containTasks", containTasks);
			_sqlStmt.setParameter("accessList", accessList);
			_sqlStmt.setParameter("userGroupAccessList", userGroupAccessList);
			_sqlStmt.setParameter("subteamAccessList", subteamAccessList);
			_sqlStmt.setParameter("govCommissionedFund", govCommissionedFund);
			_sqlStmt.setParameter("govGrantsFund", govGrantsFund);
			_sqlStmt.setParameter("govOthersFund", govOthersFund);
			_sqlStmt.setParameter("govOwnedFund", govOwnedFund);

			_returnCode = _stmt.executeUpdate(_sqlStmt.genSQLString());
		}
		catch(SQLException sqlEx){
			if(_sqlStmt != null)
				_cat.warn(_sqlStmt.genSQLString());

			throw sqlEx;
		}
		finally{
			if(_rs!=null) try{_rs.close();}catch(Exception e){}
			if(_stmt!=null) try{_stmt.close();}catch(Exception e){}
		}
	}

	/**
	 * Same as updateSpTaskAdditionalAttr except that the four gov_*_fund columns are not in the
	 * SET list, so the stored fund values survive the move.
	 */
	@Override
	public void moveSpTaskAndUpdateParentArchived(final Connection _conn, final int taskObjKey, final int version, final int parentObjKey,
			final String isArchivedFlag, final String hasTask, final String containTasks,
			final String accessList, final String userGroupAccessList, final String subteamAccessList)
					throws SQLException {
		StringBuilder _sql = new StringBuilder();
		SQLStatement _sqlStmt = null;
		int _returnCode = 0;

		Statement _stmt = null;
		ResultSet _rs = null;

		try {
			_sql.append(" UPDATE sp_task_additional_attr SET \n");
			_sql.append("        parent_obj_key = :parentObjKey, \n");
			_sql.append("        is_archived_flag = :isArchivedFlag, \n");
			_sql.append("        has_task = :hasTask, \n");
			_sql.append("        contain_tasks = :containTasks, \n");
			_sql.append("        access_list = :accessList, \n");
			_sql.append("        user_group_access_list = :userGroupAccessList, \n");
			_sql.append("        subteam_access_list = :subteamAccessList \n");
			_sql.append("    WHERE task_obj_key = :taskObjKey AND version = :version");

			_stmt = _conn.createStatement();
			_sqlStmt = getSQLStatement(_sql.toString());

			_sqlStmt.setParameter("taskObjKey", taskObjKey);
			_sqlStmt.setParameter("version", version);
			_sqlStmt.setParameter("parentObjKey", parentObjKey);
			_sqlStmt.setParameter("isArchivedFlag", isArchivedFlag);
			_sqlStmt.setParameter("hasTask", hasTask);
			_sqlStmt.setParameter("containTasks", containTasks);
			_sqlStmt.setParameter("accessList", accessList);
			_sqlStmt.setParameter("userGroupAccessList", userGroupAccessList);
			_sqlStmt.setParameter("subteamAccessList", subteamAccessList);

			_returnCode = _stmt.executeUpdate(_sqlStmt.genSQLString());
		}
		catch(SQLException sqlEx){
			if(_sqlStmt != null)
				_cat.warn(_sqlStmt.genSQLString());

			throw sqlEx;
		}
		finally{
			if(_rs!=null) try{_rs.close();}catch(Exception e){}
			if(_stmt!=null) try{_stmt.close();}catch(Exception e){}
		}

	}

	/**
	 * Touches only has_task and contain_tasks, leaving the parent, the archive flag, the access
	 * lists and the funds as they are.
	 */
	@Override
	public void updateSpTaskHasTaskFlag(final Connection _conn, final int taskObjKey, final int version, final String hasTask,
			final String containTasks)
					throws SQLException {
		StringBuilder _sql = new StringBuilder();
		SQLStatement _sqlStmt = null;
		int _returnCode = 0;

		Statement _stmt = null;
		ResultSet _rs = null;

		try {
			_sql.append(" UPDATE sp_task_additional_attr SET \n");
			_sql.append("        has_task = :hasTask, \n");
			_sql.append("        contain_tasks = :containTasks \n");
			_sql.append("    WHERE task_obj_key = :taskObjKey AND version = :version");

			_stmt = _conn.createStatement();

			_sqlStmt = getSQLStatement(_sql.toString());

			_sqlStmt.setParameter("taskObjKey", taskObjKey);
			_sqlStmt.setParameter("version", version);
			_sqlStmt.setParameter("hasTask", hasTask);
			_sqlStmt.setParameter("containTasks", containTasks);

			_returnCode = _stmt.executeUpdate(_sqlStmt.genSQLString());
		}
		catch(SQLException sqlEx){
			if(_sqlStmt != null)
				_cat.warn(_sqlStmt.genSQLString());

			throw sqlEx;
		}
		finally{
			if(_rs!=null) try{_rs.close();}catch(Exception e){}
			if(_stmt!=null) try{_stmt.close();}catch(Exception e){}
		}

	}

	/**
	 * Inserts the attribute row for one task version. The column list and the VALUES list pair by
	 * position and must stay in the same order; for example, gov_owned_fund is the thirteenth
	 * column and :govOwnedFund is the thirteenth value.
	 */
	@Override
	public void createSpTaskAdditionalAttr(Connection _conn, int taskObjKey, int version, int parentObjKey,
			String isArchivedFlag, String hasTask, String containTasks, String accessList,
			String userGroupAccessList, String subteamAccessList, double govCommissionedFund, double govGrantsFund,
			double govOthersFund, double govOwnedFund) throws SQLException {
		StringBuilder _sql = new StringBuilder();
		SQLStatement _sqlStmt = null;
		int _returnCode = 0;

		Statement _stmt = null;
		ResultSet _rs = null;

		try{
			_sql.append(" INSERT INTO sp_task_additional_attr( \n");
			_sql.append("        task_obj_key, \n");
			_sql.append("        version, \n");
			_sql.append("        parent_obj_key, \n");
			_sql.append("        is_archived_flag, \n");
			_sql.append("        has_task, \n");
			_sql.append("        contain_tasks, \n");
			_sql.append("        access_list, \n");
			_sql.append("        user_group_access_list, \n");
			_sql.append("        subteam_access_list, \n");
			_sql.append("        gov_commissioned_fund, \n");
			_sql.append("        gov_grants_fund, \n");
			_sql.append("        gov_others_fund, \n");
			_sql.append("        gov_owned_fund \n");
			_sql.append("    ) VALUES ( \n");
			_sql.append("        :taskObjKey, \n");
			_sql.append("        :version, \n");
			_sql.append("        :parentObjKey, \n");
			_sql.append("        :isArchivedFlag, \n");
			_sql.append("        :hasTask, \n");
			_sql.append("        :containTasks, \n");
			_sql.append("        :accessList, \n");
			_sql.append("        :userGroupAccessList, \n");
			_sql.append("        :subteamAccessList, \n");
			_sql.append("        :govCommissionedFund, \n");
			_sql.append("        :govGrantsFund, \n");
			_sql.append("        :govOthersFund, \n");
			_sql.append("        :govOwnedFund \n");
			_sql.append("    )");

			_stmt = _conn.createStatement();

			_sqlStmt = getSQLStatement(_sql.toString());

			_sqlStmt.setParameter("taskObjKey", taskObjKey);
			_sqlStmt.setParameter("version", version);
			_sqlStmt.setParameter("parentObjKey", parentObjKey);
			_sqlStmt.setParameter("isArchivedFlag", isArchivedFlag);
			_sqlStmt.setParameter("hasTask", hasTask);
			_sqlStmt.setParameter("containTasks", containTasks);
			_sqlStmt.setParameter("accessList", accessList);
			_sqlStmt.setParameter("userGroupAccessList", userGroupAccessList);
			_sqlStmt.setParameter("subteamAccessList", subteamAccessList);
			_sqlStmt.setParameter("govCommissionedFund", govCommissionedFund);
			_sqlStmt.setParameter("govGrantsFund", govGrantsFund);
			_sqlStmt.setParameter("govOthersFund", govOthersFund);
			_sqlStmt.setParameter("govOwnedFund", govOwnedFund);

			_returnCode = _stmt.executeUpdate(_sqlStmt.genSQLString());

		}catch(SQLException sqlEx){
			if(_sqlStmt != null)
				_cat.warn(_sqlStmt.genSQLString());

			throw sqlEx;
		}
		finally{
			if(_rs!=null) try{_rs.close();}catch(Exception e){}
			if(_stmt!=null) try{_stmt.close();}catch(Exception e){}
		}
	}

	/**
	 * Inserts one manpower row. The columns and VALUES entries pair by position, with 21 of each
	 * here. A new column must go into both lists at the same position and also needs a
	 * setParameter call with the placeholder's name.
	 */
	@Override
	public void createSpManpowerRequirement(final Connection _conn, final int projObjKey, final int parentObjKey,
			final int version, final int manpowerKey, final int createdBy,
			final String identificationNumbers, final int nationality, final int gender,
			final String name, final int educationQualifications,
			final int graduationYear, final int graduationMonth, final String experience, final double workingSeniority,
			final int officialRank, final String post, final double investedMonth, final int employedState, final String note,
			final int seqNo, final String isArchivedFlag)
					throws SQLException {
		StringBuilder _sql = new StringBuilder();
		SQLStatement _sqlStmt = null;
		int _returnCode = 0;

		Statement _stmt = null;
		ResultSet _rs = null;

		try{
			_sql.append(" INSERT INTO sp_manpower_requirement( \n");
			_sql.append("        proj_obj_key, \n");
			_sql.append("        parent_obj_key, \n");
			_sql.append("        version, \n");
			_sql.append("        manpower_key, \n");
			_sql.append("        created_by, \n");
			_sql.append("        identification_numbers, \n");
			_sql.append("        nationality, \n");
			_sql.append("        gender, \n");
			_sql.append("        name, \n");
			_sql.append("        education_qualifications, \n");
			_sql.append("        graduation_year, \n");
			_sql.append("        graduation_month, \n");
			_sql.append("        experience, \n");
			_sql.append("        working_seniority, \n");
			_sql.append("        official_rank, \n");
			_sql.append("        post, \n");
			_sql.append("        invested_month, \n");
			_sql.append("        employed_state, \n");
			_sql.append("        note, \n");
			_sql.append("        seq_no, \n");
			_sql.append("        is_archived_flag \n");
			_sql.append("        ) VALUES ( \n");
			_sql.append("        :projObjKey, \n");
			_sql.append("        :parentObjKey, \n");
			_sql.append("        :version, \n");
			_sql.append("        :manpowerKey, \n");
			_sql.append("        :createdBy, \n");
			_sql.append("        :identificationNumbers, \n");
			_sql.append("        :nationality, \n");
			_sql.append("        :gender, \n");
			_sql.append("        :name, \n");
			_sql.append("        :educationQualifications, \n");
			_sql.append("        :graduationYear, \n");
			_sql.append("        :graduationMonth, \n");
			_sql.append("        :experience, \n");
			_sql.append("        :workingSeniority, \n");
			_sql.append("        :officialRank, \n");
			_sql.append("        :post, \n");
			_sql.append("        :investedMonth, \n");
			_sql.append("        :employedState, \n");
			_sql.append("        :note, \n");
			_sql.append("        :seqNo, \n");
			_sql.append("        :isArchivedFlag \n");
			_sql.append("        )");


			_stmt = _conn.createStatement();

			_sqlStmt = getSQLStatement(_sql.toString());

			_sqlStmt.setParameter("projObjKey", projObjKey);
			_sqlStmt.setParameter("parentObjKey", parentObjKey);
			_sqlStmt.setParameter("version", version);
			_sqlStmt.setParameter("manpowerKey", manpowerKey);
			_sqlStmt.setParameter("createdBy", createdBy);
			_sqlStmt.setParameter("identificationNumbers", identificationNumbers);
			_sqlStmt.setParameter("nationality", nationality);
			_sqlStmt.setParameter("gender", gender);
			_sqlStmt.setParameter("name", name);
			_sqlStmt.setParameter("educationQualifications", educationQualifications);
			_sqlStmt.setParameter("graduationYear", graduationYear);
			_sqlStmt.setParameter("graduationMonth", graduationMonth);
			_sqlStmt.setParameter("experience", experience);
			_sqlStmt.setParameter("workingSeniority", workingSeniority);
			_sqlStmt.setParameter("officialRank", officialRank);
			_sqlStmt.setParameter("post", post);
			_sqlStmt.setParameter("investedMonth", investedMonth);
			_sqlStmt.setParameter("employedState", employedState);
			_sqlStmt.setParameter("note", note);
			_sqlStmt.setParameter("seqNo", seqNo);
			_sqlStmt.setParameter("isArchivedFlag", isArchivedFlag);

			_returnCode = _stmt.executeUpdate(_sqlStmt.genSQLString());

		}catch(SQLException sqlEx){
			if(_sqlStmt != null)
				_cat.warn(_sqlStmt.genSQLString());

			throw sqlEx;
		}
		finally{
			if(_rs!=null) try{_rs.close();}catch(Exception e){}
			if(_stmt!=null) try{_stmt.close();}catch(Exception e){}
		}

	}

	/**
	 * Inserts one budget row; its 21 columns and 21 values pair by position as in the other
	 * inserts. The fund, percent and sum values are stored exactly as passed. Nothing here derives
	 * fundSum or the percents from idbFund and ownedFund, or checks that they agree.
	 */
	@Override
	public void createSpBudget(final Connection _conn, final int projObjKey, final int parentObjKey,
			final int version, final int budgetKey, final int createdBy, final int order1Subject,
			final int order2Subject, final String order2SubjectExt, final int order3Subject, final String order3SubjectExt,
			final int order4Subject, final String order4SubjectExt, final double idbFund, final double idbFundPercent,
			final double ownedFund, final double ownedFundPercent, final double fundSum, final double fundSumPercent,
			final String valuateDesc, final int seqNo, final String isArchivedFlag)
					throws SQLException {
		StringBuilder _sql = new StringBuilder();
		SQLStatement _sqlStmt = null;
		int _returnCode = 0;

		Statement _stmt = null;
		ResultSet _rs = null;

		try{
			_sql.append(" INSERT INTO sp_budget ( \n");
			_sql.append("                proj_obj_key, \n");
			_sql.append("                parent_obj_key, \n");
			_sql.append("                version, \n");
			_sql.append("                budget_key, \n");
			_sql.append("                created_by, \n");
			_sql.append("                order_1_subject, \n");
			_sql.append("                order_2_subject, \n");
			_sql.append("                order_2_subject_ext, \n");
			_sql.append("                order_3_subject, \n");
			_sql.append("                order_3_subject_ext, \n");
			_sql.append("                order_4_subject, \n");
			_sql.append("                order_4_subject_ext, \n");
			_sql.append("                idb_fund, \n");
			_sql.append("                idb_fund_percent, \n");
			_sql.append("                owned_fund, \n");
			_sql.append("                owned_fund_percent, \n");
			_sql.append("                fund_sum, \n");
			_sql.append("                fund_sum_percent, \n");
			// This column is filled from the :valuateDesc placeholder; the two names differ, so
			// search by the placeholder when tracing the value.
			_sql.append("                valuate_description, \n");
			_sql.append("                seq_no, \n");
			_sql.append("                is_archived_flag \n");
			_sql.append("            ) VALUES ( \n");
			_sql.append("                :projObjKey, \n");
			_sql.append("                :parentObjKey, \n");
			_sql.append("                :version, \n");
			_sql.append("                :budgetKey, \n");
			_sql.append("                :createdBy, \n");
			_sql.append("                :order1Subject, \n");
			_sql.append("                :order2Subject, \n");
			_sql.append("                :order2SubjectExt, \n");
			_sql.append("                :order3Subject, \n");
			_sql.append("                :order3SubjectExt, \n");
			_sql.append("                :order4Subject, \n");
			_sql.append("                :order4SubjectExt, \n");
			_sql.append("                :idbFund, \n");
			_sql.append("                :idbFundPercent, \n");
			_sql.append("                :ownedFund, \n");
			_sql.append("                :ownedFundPercent, \n");
			_sql.append("                :fundSum, \n");
			_sql.append("                :fundSumPercent, \n");
			_sql.append("                :valuateDesc, \n");
			_sql.append("                :seqNo, \n");
			_sql.append("                :isArchivedFlag \n");
			_sql.append("            )");

			_stmt = _conn.createStatement();

			_sqlStmt = getSQLStatement(_sql.toString());

			_sqlStmt.setParameter("projObjKey", projObjKey);
			_sqlStmt.setParameter("parentObjKey", parentObjKey);
			_sqlStmt.setParameter("version", version);
			_sqlStmt.setParameter("budgetKey", budgetKey);
			_sqlStmt.setParameter("createdBy", createdBy);
			_sqlStmt.setParameter("order1Subject", order1Subject);
			_sqlStmt.setParameter("order2Subject", order2Subject);
			_sqlStmt.setParameter("order2SubjectExt", order2SubjectExt);
			_sqlStmt.setParameter("order3Subject", order3Subject);
			_sqlStmt.setParameter("order3SubjectExt", order3SubjectExt);
			_sqlStmt.setParameter("order4Subject", order4Subject);
			_sqlStmt.setParameter("order4SubjectExt", order4SubjectExt);
			_sqlStmt.setParameter("idbFund", idbFund);
			_sqlStmt.setParameter("idbFundPercent", idbFundPercent);
			_sqlStmt.setParameter("ownedFund", ownedFund);
			_sqlStmt.setParameter("ownedFundPercent", ownedFundPercent);
			_sqlStmt.setParameter("fundSum", fundSum);
			_sqlStmt.setParameter("fundSumPercent", fundSumPercent);
			_sqlStmt.setParameter("valuateDesc", valuateDesc);
			_sqlStmt.setParameter("seqNo", seqNo);
			_sqlStmt.setParameter("isArchivedFlag", isArchivedFlag);

			_returnCode = _stmt.executeUpdate(_sqlStmt.genSQLString());

		}catch(SQLException sqlEx){
			if(_sqlStmt != null)
				_cat.warn(_sqlStmt.genSQLString());

			throw sqlEx;
		}
		finally{
			if(_rs!=null) try{_rs.close();}catch(Exception e){}
			if(_stmt!=null) try{_stmt.close();}catch(Exception e){}
		}

	}

    /**
 * Data-access object that writes single rows into the sp_* tables and proj_version. Each method
 * builds an INSERT with named parameters, runs it through a PreparedStatement with positional
 * binds, and keeps a parallel SQLStatement only so a failing statement can be logged with its
 * values. The Connection belongs to the caller: no method here closes, commits or rolls it back,
 * so transaction boundaries are set outside this class.
 */

	/**
	 * 名前付きパラメータを位置パラメータ(?)に置き換える.
	 */
	private static String toPositional(String namedSql) {
		// Every colon followed by a letter or underscore and then word characters becomes "?", so
		// " :projObjKey, \n" turns into " ?, \n". Placeholder order is therefore the textual order
		// of the names, and the positional indexes bound later must follow that same order. The
		// SQL passed in must contain no other colon-plus-letter text, such as a colon inside a
		// quoted literal, or it becomes an extra placeholder. A name used twice yields two
		// placeholders, and each needs its own bind.
		return namedSql.replaceAll(":[A-Za-z_][A-Za-z0-9_]*", "?");
	}

	/*-------------------------------------------- SP_SUBPROJECT ---------------------------------------------*/

	
			/**
	 * 分包工作と人件費の登録を行う.<br>
	 *	
	 * @param _conn Connection
	 * @param projObjKey 案件オブジェクトキー
	 * @param parentObjKey 親オブジェクトキー
	 * @param version 版数
	 * @param subprojectKey 分包工作と人件費キー
	 * @param createdBy 登録ユーザーキーPK
	 * @param subprojectSummary 概要
	 * @param subprojectUnit 単位
	 * @param note 備考
	 * @param commissionedFund 委託資金
	 * @param ownedFund 自己資金
	 * @param salaryCommissionedFund 給与委託資金
	 * @param salaryOwnedFund 給与自己資金
	 * @param managementCommissionedFund 経費大分委託資金
	 * @param managementOwnedFund 経費大分自己資金
	 * @param othersCommissionedFund その他合計委託資金
	 * @param othersOwnedFund その他合計自己資金
	 * @param businessTaxCommissionedFund 사업税委託資金
	 * @param businessTaxOwnedFund 사업税自己資金
	 * @param publicCommissionedFund 公害負担委託資金
	 * @param publicOwnedFund 公害負担自己資金
	 * @param originalLaborTaskKey 見込労務作업ID
	 * @param seqNo 順番
	 * @param isArchivedFlag 非アクティブ
	 * @exception java.sql.SQLException
	 */
	@Override
	public void createSpSubproject(Connection _conn, 
														int projObjKey, 
														int parentObjKey, 
														int version, 
														int subprojectKey, 
														int createdBy, 
														String subprojectSummary, 
														String subprojectUnit, 
														String note, 
														double commissionedFund, 
														double ownedFund, 
														double salaryCommissionedFund, 
														double salaryOwnedFund, 
														double managementCommissionedFund, 
														double managementOwnedFund, 
														double othersCommissionedFund, 
														double othersOwnedFund, 
														double businessTaxCommissionedFund, 
														double businessTaxOwnedFund, 
														double publicCommissionedFund, 
														double publicOwnedFund, 
														int originalLaborTaskKey, 
														int seqNo, 
														String isArchivedFlag) throws SQLException {
		StringBuilder _sql = new StringBuilder(); //sql文
		SQLStatement  _sqlStmt  = null;          //sqlStatement
		int           _returnCode = 0;          //リターンコード
		Statement  _stmt    = null;          //statement
		ResultSet  _rs      = null;          //resultSet

		try {
			//登録のSQL文作成
			 _sql.append(" INSERT INTO sp_subproject( \n");
			 _sql.append("        proj_obj_key, \n");
			 _sql.append("        parent_obj_key, \n");
			 _sql.append("        version, \n");
			 _sql.append("        subproject_key, \n");
			 _sql.append("        created_by, \n");
			 _sql.append("        subproject_summary, \n");
			 _sql.append("        subproject_unit, \n");
			 _sql.append("        note, \n");
			 _sql.append("        commissioned_fund, \n");
			 _sql.append("        owned_fund, \n");
			 _sql.append("        salary_commissioned_fund, \n");
			 _sql.append("        salary_owned_fund, \n");
			 _sql.append("        management_commissioned_fund, \n");
			 _sql.append("        management_owned_fund, \n");
			 _sql.append("        others_commissioned_fund, \n");
			 _sql.append("        others_owned_fund, \n");
			 _sql.append("        business_tax_commissioned_fund, \n");
			 _sql.append("        business_tax_owned_fund, \n");
			 _sql.append("        public_commissioned_fund, \n");
			 _sql.append("        public_owned_fund, \n");
			 _sql.append("        original_labor_task_key, \n");
			 _sql.append("        seq_no, \n");
			 _sql.append("        is_archived_flag \n");
			 _sql.append("        ) VALUES ( \n");
			 // The VALUES list must name the parameters in the same order as the column list
			 // above, because the position of each name is what becomes its JDBC index.
			 _sql.append("        :projObjKey, \n");
			 _sql.append("        :parentObjKey, \n");
			 _sql.append("        :version, \n");
			 _sql.append("        :subprojectKey, \n");
			 _sql.append("        :createdBy, \n");
			 _sql.append("        :subprojectSummary, \n");
			 _sql.append("        :subprojectUnit, \n");
			 _sql.append("        :note, \n");
			 _sql.append("        :commissionedFund, \n");
			 _sql.append("        :ownedFund, \n");
			 _sql.append("        :salaryCommissionedFund, \n");
			 _sql.append("        :salaryOwnedFund, \n");
			 _sql.append("        :managementCommissionedFund, \n");
			 _sql.append("        :managementOwnedFund, \n");
			 _sql.append("        :othersCommissionedFund, \n");
			 _sql.append("        :othersOwnedFund, \n");
			 _sql.append("        :businessTaxCommissionedFund, \n");
			 _sql.append("        :businessTaxOwnedFund, \n");
			 _sql.append("        :publicCommissionedFund, \n");
			 _sql.append("        :publicOwnedFund, \n");
			 _sql.append("        :originalLaborTaskKey, \n");
			 _sql.append("        :seqNo, \n");
			 _sql.append("        :isArchivedFlag \n");
			 _sql.append("        )");

			 // The driver receives only the positional form; the named form goes to
			 // getSQLStatement for logging. If prepareStatement throws, _sqlStmt is still null, so
			 // the catch block rethrows without logging anything.
			 PreparedStatement _pstmt = _conn.prepareStatement(toPositional(_sql.toString()));
			 // Assigned straight after preparing so the finally block closes the statement even
			 // when getSQLStatement or a later bind throws.
			 _stmt   = _pstmt;
			 _sqlStmt = getSQLStatement(_sql.toString());
			 // These named values only feed the text produced by genSQLString for the warning log;
			 // they never reach the database. A column added to the INSERT needs both a
			 // setParameter here and a positional bind below, or the logged SQL will differ from
			 // what actually ran.
			 _sqlStmt.setParameter("projObjKey", projObjKey);
			 _sqlStmt.setParameter("parentObjKey", parentObjKey);
			 _sqlStmt.setParameter("version", version);
			 _sqlStmt.setParameter("subprojectKey", subprojectKey);
			 _sqlStmt.setParameter("createdBy", createdBy);
			 _sqlStmt.setParameter("subprojectSummary", subprojectSummary);
			 _sqlStmt.setParameter("subprojectUnit", subprojectUnit);
			 _sqlStmt.setParameter("note", note);
			 _sqlStmt.setParameter("commissionedFund", commissionedFund);
			 _sqlStmt.setParameter("ownedFund", ownedFund);
			 _sqlStmt.setParameter("salaryCommissionedFund", salaryCommissionedFund);
			 _sqlStmt.setParameter("salaryOwnedFund", salaryOwnedFund);
			 _sqlStmt.setParameter("managementCommissionedFund", managementCommissionedFund);
			 _sqlStmt.setParameter("managementOwnedFund", managementOwnedFund);
			 _sqlStmt.setParameter("othersCommissionedFund", othersCommissionedFund);
			 _sqlStmt.setParameter("othersOwnedFund", othersOwnedFund);
			 _sqlStmt.setParameter("businessTaxCommissionedFund", businessTaxCommissionedFund);
			 _sqlStmt.setParameter("businessTaxOwnedFund", businessTaxOwnedFund);
			 _sqlStmt.setParameter("publicCommissionedFund", publicCommissionedFund);
			 _sqlStmt.setParameter("publicOwnedFund", publicOwnedFund);
			 _sqlStmt.setParameter("originalLaborTaskKey", originalLaborTaskKey);
			 _sqlStmt.setParameter("seqNo", seqNo);
			 _sqlStmt.setParameter("isArchivedFlag", isArchivedFlag);
			 // Indexes 1 to 23 follow the column list order exactly, so inserting a column in the
			 // middle shifts every later index. Null Strings are sent as SQL NULL. The int and
			 // double parameters are primitives and can never be NULL, so an absent value arrives
			 // as whatever number the caller passed, typically 0.
			 _pstmt.setInt(1, projObjKey);
			 _pstmt.setInt(2, parentObjKey);
			 _pstmt.setInt(3, version);
			 _pstmt.setInt(4, subprojectKey);
			 _pstmt.setInt(5, createdBy);
			 _pstmt.setString(6, subprojectSummary);
			 _pstmt.setString(7, subprojectUnit);
			 _pstmt.setString(8, note);
			 _pstmt.setDouble(9, commissionedFund);
			 _pstmt.setDouble(10, ownedFund);
			 _pstmt.setDouble(11, salaryCommissionedFund);
			 _pstmt.setDouble(12, salaryOwnedFund);
			 _pstmt.setDouble(13, managementCommissionedFund);
			 _pstmt.setDouble(14, managementOwnedFund);
			 _pstmt.setDouble(15, othersCommissionedFund);
			 _pstmt.setDouble(16, othersOwnedFund);
			 _pstmt.setDouble(17, businessTaxCommissionedFund);
			 _pstmt.setDouble(18, businessTaxOwnedFund);
			 _pstmt.setDouble(19, publicCommissionedFund);
			 _pstmt.setDouble(20, publicOwnedFund);
			 _pstmt.setInt(21, originalLaborTaskKey);
			 _pstmt.setInt(22, seqNo);
			 _pstmt.setString(23, isArchivedFlag);
			// One row is inserted per call. A duplicate key or any other constraint violation
			// surfaces as an SQLException from this call and goes through the catch block below.
			_returnCode = _pstmt.executeUpdate();
		} catch (SQLException sqlex) {
			// The statement is logged with its named values before rethrowing, so the caller still
			// receives the original exception unchanged.
			if(_sqlStmt != null){
				_cat.warn(_sqlStmt.genSQLString());
			}
			throw sqlex;
		} finally {
			// Close failures are swallowed so they cannot replace an SQLException already
			// propagating from the try block.
			if (_rs   != null) try{_rs.close();}catch(Exception e){};
			if (_stmt != null) try{_stmt.close();}catch(Exception e){};
		}
	}
	
			/**
	 * 分包工作と人件費変更ログの登録を行う.<br>
	 *	
	 * @param _conn Connection
	 * @param companyKey 会社キーPK
	 * @param modLogKey 変更ログキー
	 * @param spObjKey 分包工作と人件費(SP)オブジェクトキーFK
	 * @param modifiedAt 変更타임
	 * @param modifiedBy 変更ユーザーキー
	 * @param reason 理由
	 * @exception java.sql.SQLException
	 */
	@Override
	public void createSpModLog(Connection _conn, 
														int companyKey, 
														int modLogKey, 
														int spObjKey, 
														Timestamp modifiedAt, 
														int modifiedBy, 
														String reason) throws SQLException {
		StringBuilder _sql = new StringBuilder(); //sql문
		SQLStatement  _sqlStmt  = null;          //sqlStatement
		int           _returnCode = 0;          //리턴코드
		Statement  _stmt    = null;          //statement
		ResultSet  _rs      = null;          //resultSet

		try {
			//登録のSQL文作成
			 _sql.append(" INSERT INTO sp_mod_log( \n");
			 _sql.append("        company_key, \n");
			 _sql.append("        mod_log_key, \n");
			 _sql.append("        sp_obj_key, \n");
			 _sql.append("        modified_at, \n");
			 _sql.append("        modified_by, \n");
			 _sql.append("        reason \n");
			 _sql.append("        ) VALUES ( \n");
			 _sql.append("        :companyKey, \n");
			 _sql.append("        :modLogKey, \n");
			 _sql.append("        :spObjKey, \n");
			 _sql.append("        :modifiedAt, \n");
			 _sql.append("        :modifiedBy, \n");
			 _sql.append("        :reason \n");
			 _sql.append("        )");

			 // Six placeholders, bound 1 to 6 below in column order: company_key, mod_log_key,
			 // sp_obj_key, modified_at, modified_by, reason.
			 PreparedStatement _pstmt = _conn.prepareStatement(toPositional(_sql.toString()));
			 _stmt   = _pstmt;
			 _sqlStmt = getSQLStatement(_sql.toString());
			 _sqlStmt.setParameter("companyKey", companyKey);
			 _sqlStmt.setParameter("modLogKey", modLogKey);
			 _sqlStmt.setParameter("spObjKey", spObjKey);
			 _sqlStmt.setParameter("modifiedAt", modifiedAt);
			 _sqlStmt.setParameter("modifiedBy", modifiedBy);
			 _sqlStmt.setParameter("reason", reason);
			 _pstmt.setInt(1, companyKey);
			 _pstmt.setInt(2, modLogKey);
			 _pstmt.setInt(3, spObjKey);
			 // A null Timestamp is written as SQL NULL; modified_at is not filled with the current
			 // time here, so the caller must supply it.
			 _pstmt.setTimestamp(4, modifiedAt);
			 _pstmt.setInt(5, modifiedBy);
			 _pstmt.setString(6, reason);
			_returnCode = _pstmt.executeUpdate();
		} catch (SQLException sqlex) {
			if(_sqlStmt != null){
				_cat.warn(_sqlStmt.genSQLString());
			}
			throw sqlex;
		} finally {
			if (_rs   != null) try{_rs.close();}catch(Exception e){};
			if (_stmt != null) try{_stmt.close();}catch(Exception e){};
		}
	}
	
			/**
	 * 分包工作と人件費充当進捗報告の登録を行う.<br>
	 *	
	 * @param _conn Connection
	 * @param projObjKey 　案件オブジェクトキーPK
	 * @param version 版数
	 * @param progressKey 進捗キー
	 * @param createdBy 　登録ユーザーキーPK
	 * @param progressBeginAt 　進捗時点
	 * @param progressValue 　進捗値
	 * @exception java.sql.SQLException
	 */
	@Override
	public void createSpAppropriatedProgressReport(Connection _conn, 
														int projObjKey, 
														int version, 
														int progressKey, 
														int createdBy, 
														int progressBeginAt, 
														double progressValue) throws SQLException {
		StringBuilder _sql = new StringBuilder(); //sql문
		SQLStatement  _sqlStmt  = null;          //sqlStatement
		int           _returnCode = 0;          //리턴코드
		Statement  _stmt    = null;          //statement
		ResultSet  _rs      = null;          //resultSet

		try {
			//登録のSQL文作成
			 _sql.append(" INSERT INTO sp_app_progress_report( \n");
			 _sql.append("        proj_obj_key, \n");
			 _sql.append("        version, \n");
			 _sql.append("        progress_key, \n");
			 _sql.append("        created_by, \n");
			 _sql.append("        progress_begin_at, \n");
			 _sql.append("        progress_value \n");
			 _sql.append("        ) VALUES ( \n");
			 _sql.append("        :projObjKey, \n");
			 _sql.append("        :version, \n");
			 _sql.append("        :progressKey, \n");
			 _sql.append("        :createdBy, \n");
			 _sql.append("        :progressBeginAt, \n");
			 _sql.append("        :progressValue \n");
			 _sql.append("        )");

			 // Six placeholders. progress_begin_at is bound with setInt, so the column receives an
			 // integer value rather than a Timestamp.
			 PreparedStatement _pstmt = _conn.prepareStatement(toPositional(_sql.toString()));
			 _stmt   = _pstmt;
			 _sqlStmt = getSQLStatement(_sql.toString());
			 _sqlStmt.setParameter("projObjKey", projObjKey);
			 _sqlStmt.setParameter("version", version);
			 _sqlStmt.setParameter("progressKey", progressKey);
			 _sqlStmt.setParameter("createdBy", createdBy);
			 _sqlStmt.setParameter("progressBeginAt", progressBeginAt);
			 _sqlStmt.setParameter("progressValue", progressValue);
			 _pstmt.setInt(1, projObjKey);
			 _pstmt.setInt(2, version);
			 _pstmt.setInt(3, progressKey);
			 _pstmt.setInt(4, createdBy);
			 _pstmt.setInt(5, progressBeginAt);
			 // progressValue is bound as a double with no range check, so any value the caller
			 // passes is stored as given.
			 _pstmt.setDouble(6, progressValue);
			_returnCode = _pstmt.executeUpdate();
		} catch (SQLException sqlex) {
			if(_sqlStmt != null){
				_cat.warn(_sqlStmt.genSQLString());
			}
			throw sqlex;
		} finally {
			if (_rs   != null) try{_rs.close();}catch(Exception e){};
			if (_stmt != null) try{_stmt.close();}catch(Exception e){};
		}
	}
	
			/**
	 * 分包工作と人件費仕掛報告の登録を行う.<br>
	 *	
	 * @param _conn Connection
	 * @param projObjKey 案件オブジェクトキーPK
	 * @param currentVersion 案件カレントバージョン
	 * @param reportKey 仕掛報告キー
	 * @param createdBy 登録ユーザーキーPK
	 * @param reportBeginAt 報告期間・自
	 * @param reportFinishAt 報告期間・至
	 * @param isFormalFlag 正式報告
	 * @param beingVerifiedFlag 審査中フラグ
	 * @param reportType 進捗報告類型
	 * @param periodNo 期別
	 * @param isArchivedFlag 非アクティブ
	 * @exception java.sql.SQLException
	 */
	@Override
	public void createSpPhaseReport(Connection _conn, 
														int projObjKey, 
														int currentVersion, 
														int reportKey, 
														int createdBy, 
														int reportBeginAt, 
														int reportFinishAt, 
														String isFormalFlag, 
														String beingVerifiedFlag, 
														String reportType, 
														int periodNo, 
														String isArchivedFlag) throws SQLException {
		StringBuilder _sql = new StringBuilder(); //sql문
		SQLStatement  _sqlStmt  = null;          //sqlStatement
		int           _returnCode = 0;          //리턴코드
		Statement  _stmt    = null;          //statement
		ResultSet  _rs      = null;          //resultSet

		try {
			//登録のSQL文作成
			 _sql.append(" INSERT INTO sp_phase_report( \n");
			 _sql.append("        proj_obj_key, \n");
			 _sql.append("        current_version, \n");
			 _sql.append("        report_key, \n");
			 _sql.append("        created_by, \n");
			 _sql.append("        report_begin_at, \n");
			 _sql.append("        report_finish_at, \n");
			 _sql.append("        is_formal_flag, \n");
			 _sql.append("        being_verified_flag, \n");
			 _sql.append("        report_type, \n");
			 _sql.append("        period_no, \n");
			 _sql.append("        is_archived_flag \n");
			 _sql.append("        ) VALUES ( \n");
			 _sql.append("        :projObjKey, \n");
			 _sql.append("        :currentVersion, \n");
			 _sql.append("        :reportKey, \n");
			 _sql.append("        :createdBy, \n");
			 _sql.append("        :reportBeginAt, \n");
			 _sql.append("        :reportFinishAt, \n");
			 _sql.append("        :isFormalFlag, \n");
			 _sql.append("        :beingVerifiedFlag, \n");
			 _sql.append("        :reportType, \n");
			 _sql.append("        :periodNo, \n");
			 _sql.append("        :isArchivedFlag \n");
			 _sql.append("        )");

			 // Eleven placeholders. report_begin_at and report_finish_at are ints bound with
			 // setInt, and nothing here checks that the begin value is not after the finish value.
			 PreparedStatement _pstmt = _conn.prepareStatement(toPositional(_sql.toString()));
			 _stmt   = _pstmt;
			 _sqlStmt = getSQLStatement(_sql.toString());
			 _sqlStmt.setParameter("projObjKey", projObjKey);
			 _sqlStmt.setParameter("currentVersion", currentVersion);
			 _sqlStmt.setParameter("reportKey", reportKey);
			 _sqlStmt.setParameter("createdBy", createdBy);
			 _sqlStmt.setParameter("reportBeginAt", reportBeginAt);
			 _sqlStmt.setParameter("reportFinishAt", reportFinishAt);
			 _sqlStmt.setParameter("isFormalFlag", isFormalFlag);
			 _sqlStmt.setParameter("beingVerifiedFlag", beingVerifiedFlag);
			 _sqlStmt.setParameter("reportType", reportType);
			 _sqlStmt.setParameter("periodNo", periodNo);
			 _sqlStmt.setParameter("isArchivedFlag", isArchivedFlag);
			 _pstmt.setInt(1, projObjKey);
			 _pstmt.setInt(2, currentVersion);
			 _pstmt.setInt(3, reportKey);
			 _pstmt.setInt(4, createdBy);
			 _pstmt.setInt(5, reportBeginAt);
			 _pstmt.setInt(6, reportFinishAt);
			 // The flag and type columns are Strings; a null one is stored as SQL NULL rather than
			 // a default value.
			 _pstmt.setString(7, isFormalFlag);
			 _pstmt.setString(8, beingVerifiedFlag);
			 _pstmt.setString(9, reportType);
			 _pstmt.setInt(10, periodNo);
			 _pstmt.setString(11, isArchivedFlag);
			_returnCode = _pstmt.executeUpdate();
		} catch (SQLException sqlex) {
			if(_sqlStmt != null){
				_cat.warn(_sqlStmt.genSQLString());
			}
			throw sqlex;
		} finally {
			if (_rs   != null) try{_rs.close();}catch(Exception e){};
			if (_stmt != null) try{_stmt.close();}catch(Exception e){};
		}
	}
	
			/**
	 * 分包工作と人件費仕掛進捗の登録を行う.<br>
	 *	
	 * @param _conn Connection
	 * @param projObjKey 案件オブジェクトキーPK
	 * @param progressKey 仕掛進捗キーPK
	 * @param objKey 工程作업オブジェクトキー
	 * @param reportKey 仕掛報告キー
	 * @param createdBy 登録ユーザーキーPK
	 * @param actualStart 実績-着手日
	 * @param actualFinish 実績-完成日
	 * @param actualProgress 実績-進捗率
	 * @param executiveSummary 実績-概況
	 * @param note 実績-備考
	 * @exception java.sql.SQLException
	 */
	@Override
	public void createSpWorkingProgress(Connection _conn, 
														int projObjKey, 
														int progressKey, 
														int objKey, 
														int reportKey, 
														int createdBy, 
														int actualStart, 
														int actualFinish, 
														double actualProgress, 
														String executiveSummary, 
														String note) throws SQLException {
		StringBuilder _sql = new StringBuilder(); //sql문
		SQLStatement  _sqlStmt  = null;          //sqlStatement
		int           _returnCode = 0;          //리턴코드
		Statement  _stmt    = null;          //statement
		ResultSet  _rs      = null;          //resultSet

		try {
			//登録のSQL文作成
			 _sql.append(" INSERT INTO sp_working_progress( \n");
			 _sql.append("        proj_obj_key, \n");
			 _sql.append("        progress_key, \n");
			 _sql.append("        obj_key, \n");
			 _sql.append("        report_key, \n");
			 _sql.append("        created_by, \n");
			 _sql.append("        actual_start, \n");
			 _sql.append("        actual_finish, \n");
			 _sql.append("        actual_progress, \n");
			 _sql.append("        executive_summary, \n");
			 _sql.append("        note \n");
			 _sql.append("        ) VALUES ( \n");
			 _sql.append("        :projObjKey, \n");
			 _sql.append("        :progressKey, \n");
			 _sql.append("        :objKey, \n");
			 _sql.append("        :reportKey, \n");
			 _sql.append("        :createdBy, \n");
			 _sql.append("        :actualStart, \n");
			 _sql.append("        :actualFinish, \n");
			 _sql.append("        :actualProgress, \n");
			 _sql.append("        :executiveSummary, \n");
			 _sql.append("        :note \n");
			 _sql.append("        )");

			 // Ten placeholders. actual_start and actual_finish are ints, and actualProgress is
			 // bound as a double without any range check.
			 PreparedStatement _pstmt = _conn.prepareStatement(toPositional(_sql.toString()));
			 _stmt   = _pstmt;
			 _sqlStmt = getSQLStatement(_sql.toString());
			 _sqlStmt.setParameter("projObjKey", projObjKey);
			 _sqlStmt.setParameter("progressKey", progressKey);
			 _sqlStmt.setParameter("objKey", objKey);
			 _sqlStmt.setParameter("reportKey", reportKey);
			 _sqlStmt.setParameter("createdBy", createdBy);
			 _sqlStmt.setParameter("actualStart", actualStart);
			 _sqlStmt.setParameter("actualFinish", actualFinish);
			 _sqlStmt.setParameter("actualProgress", actualProgress);
			 _sqlStmt.setParameter("executiveSummary", executiveSummary);
			 _sqlStmt.setParameter("note", note);
			 _pstmt.setInt(1, projObjKey);
			 _pstmt.setInt(2, progressKey);
			 _pstmt.setInt(3, objKey);
			 _pstmt.setInt(4, reportKey);
			 _pstmt.setInt(5, createdBy);
			 _pstmt.setInt(6, actualStart);
			 _pstmt.setInt(7, actualFinish);
			 _pstmt.setDouble(8, actualProgress);
			 // executiveSummary and note are the only nullable binds in this statement; the other
			 // eight are primitives and are always written as numbers.
			 _pstmt.setString(9, executiveSummary);
			 _pstmt.setString(10, note);
			_returnCode = _pstmt.executeUpdate();
		} catch (SQLException sqlex) {
			if(_sqlStmt != null){
				_cat.warn(_sqlStmt.genSQLString());
			}
			throw sqlex;
		} finally {
			if (_rs   != null) try{_rs.close();}catch(Exception e){};
			if (_stmt != null) try{_stmt.close();}catch(Exception e){};
		}
	}
	
			/**
	 * 分包工作と人件費添付ファイルの登録を行う.<br>
	 *	
	 * @param _conn Connection
	 * @param companyKey 会社キーPK
	 * @param attachObjKey 添付ファイルオブジェクトキー
	 * @param rootObjKey 親分包工作と人件費(SP)オブジェクトキーFK
	 * @param parentObjKey 親オブジェクトキー
	 * @param parentType 添付対象SRCコード
	 * @param reportKey 仕掛報告キー
	 * @param createdBy 登録ユーザーキー
	 * @param deletededAt 削除日時
	 * @param deletededBy 削除ユーザーキー
	 * @param fileSize ファイルサイズ
	 * @param attachSummary 添付概要
	 * @param appLongData 業務LONGデータ
	 * @param appShortData 業務SHORTデータ
	 * @param isArchivedFlag 非アクティブ
	 * @exception java.sql.SQLException
	 */
	@Override
	public void createSpAttachment(Connection _conn, 
														int companyKey, 
														int attachObjKey, 
														int rootObjKey, 
														int parentObjKey, 
														int parentType, 
														int reportKey, 
														int createdBy, 
														Timestamp deletededAt, 
														int deletededBy, 
														int fileSize, 
														String attachSummary, 
														String appLongData, 
														String appShortData, 
														String isArchivedFlag) throws SQLException {
		StringBuilder _sql = new StringBuilder(); //sql문
		SQLStatement  _sqlStmt  = null;          //sqlStatement
		int           _returnCode = 0;          //리턴코드
		Statement  _stmt    = null;          //statement
		ResultSet  _rs      = null;          //resultSet

		try {
			//登録のSQL文作成
			 _sql.append(" INSERT INTO sp_attachment( \n");
			 _sql.append("        company_key, \n");
			 _sql.append("        attach_obj_key, \n");
			 _sql.append("        root_obj_key, \n");
			 _sql.append("        parent_obj_key, \n");
			 _sql.append("        parent_type, \n");
			 _sql.append("        report_key, \n");
			 _sql.append("        created_by, \n");
			 _sql.append("        deleteded_at, \n");
			 _sql.append("        deleteded_by, \n");
			 _sql.append("        file_size, \n");
			 _sql.append("        attach_summary, \n");
			 _sql.append("        app_long_data, \n");
			 _sql.append("        app_short_data, \n");
			 _sql.append("        is_archived_flag \n");
			 _sql.append("        ) VALUES ( \n");
			 _sql.append("        :companyKey, \n");
			 _sql.append("        :attachObjKey, \n");
			 _sql.append("        :rootObjKey, \n");
			 _sql.append("        :parentObjKey, \n");
			 _sql.append("        :parentType, \n");
			 _sql.append("        :reportKey, \n");
			 _sql.append("        :createdBy, \n");
			 _sql.append("        :deletededAt, \n");
			 _sql.append("        :deletededBy, \n");
			 _sql.append("        :fileSize, \n");
			 _sql.append("        :attachSummary, \n");
			 _sql.append("        :appLongData, \n");
			 _sql.append("        :appShortData, \n");
			 _sql.append("        :isArchivedFlag \n");
			 _sql.append("        )");

			 // Fourteen placeholders. The deleteded_* columns are written when the row is created:
			 // a null deletededAt becomes SQL NULL, while deletededBy, being an int, is always
			 // written as a number.
			 PreparedStatement _pstmt = _conn.prepareStatement(toPositional(_sql.toString()));
			 _stmt   = _pstmt;
			 _sqlStmt = getSQLStatement(_sql.toString());
			 _sqlStmt.setParameter("companyKey", companyKey);
			 _sqlStmt.setParameter("attachObjKey", attachObjKey);
			 _sqlStmt.setParameter("rootObjKey", rootObjKey);
			 _sqlStmt.setParameter("parentObjKey", parentObjKey);
			 _sqlStmt.setParameter("parentType", parentType);
			 _sqlStmt.setParameter("reportKey", reportKey);
			 _sqlStmt.setParameter("createdBy", createdBy);
			 _sqlStmt.setParameter("deletededAt", deletededAt);
			 _sqlStmt.setParameter("deletededBy", deletededBy);
			 _sqlStmt.setParameter("fileSize", fileSize);
			 _sqlStmt.setParameter("attachSummary", attachSummary);
			 _sqlStmt.setParameter("appLongData", appLongData);
			 _sqlStmt.setParameter("appShortData", appShortData);
			 _sqlStmt.setParameter("isArchivedFlag", isArchivedFlag);
			 _pstmt.setInt(1, companyKey);
			 _pstmt.setInt(2, attachObjKey);
			 _pstmt.setInt(3, rootObjKey);
			 _pstmt.setInt(4, parentObjKey);
			 _pstmt.setInt(5, parentType);
			 _pstmt.setInt(6, reportKey);
			 _pstmt.setInt(7, createdBy);
			 _pstmt.setTimestamp(8, deletededAt);
			 _pstmt.setInt(9, deletededBy);
			 _pstmt.setInt(10, fileSize);
			 _pstmt.setString(11, attachSummary);
			 // appLongData and appShortData are bound with plain setString, so each is sent as one
			 // String value, whatever its length.
			 _pstmt.setString(12, appLongData);
			 _pstmt.setString(13, appShortData);
			 _pstmt.setString(14, isArchivedFlag);
			_returnCode = _pstmt.executeUpdate();
		} catch (SQLException sqlex) {
			if(_sqlStmt != null){
				_cat.warn(_sqlStmt.genSQLString());
			}
			throw sqlex;
		} finally {
			if (_rs   != null) try{_rs.close();}catch(Exception e){};
			if (_stmt != null) try{_stmt.close();}catch(Exception e){};
		}
	}
	
			/**
	 * 案件作業バージョン情報の登録を行う.<br>
	 *	
	 * @param _conn Connection
	 * @param projObjKey 案件オブジェクトキーPK
	 * @param versionKey 版数キーPK
	 * @param createdBy 登録ユーザキーPK
	 * @param version 版数
	 * @param versionType 版数区分
	 * @param beingVerifiedFlag 審査中フラグ
	 * @param reason 理由
	 * @param reasonExt その他理由
	 * @param note 備考
	 * @param memo 背景
	 * @exception java.sql.SQLException
	 */
	@Override
	public void createProjVersion(Connection _conn, 
														int projObjKey, 
														int versionKey, 
														int createdBy, 
														int version, 
														String versionType, 
														String beingVerifiedFlag, 
														int reason, 
														String reasonExt, 
														String note, 
														String memo) throws SQLException {
		StringBuilder _sql = new StringBuilder(); //sql문
		SQLStatement  _sqlStmt  = null;          //sqlStatement
		int           _returnCode = 0;          //리턴코드
		Statement  _stmt    = null;          //statement
		ResultSet  _rs      = null;          //resultSet

		try {
			//登録のSQL文作成
			 _sql.append(" INSERT INTO proj_version( \n");
			 _sql.append("        proj_obj_key, \n");
			 _sql.append("        version_key, \n");
			 _sql.append("        created_by, \n");
			 _sql.append("        version, \n");
			 _sql.append("        version_type, \n");
			 _sql.append("        being_verified_flag, \n");
			 _sql.append("        reason, \n");
			 _sql.append("        reason_ext, \n");
			 _sql.append("        note, \n");
			 _sql.append("        memo \n");
			 _sql.append("        ) VALUES ( \n");
			 _sql.append("        :projObjKey, \n");
			 _sql.append("        :versionKey, \n");
			 _sql.append("        :createdBy, \n");
			 _sql.append("        :version, \n");
			 _sql.append("        :versionType, \n");
			 _sql.append("        :beingVerifiedFlag, \n");
			 _sql.append("        :reason, \n");
			 _sql.append("        :reasonExt, \n");
			 _sql.append("        :note, \n");
			 _sql.append("        :memo \n");
			 _sql.append("        )");

			 // Ten placeholders. reason is an int bound with setInt, while reasonExt, note and
			 // memo are Strings bound with setString; their indexes 7 to 10 must stay in step with
			 // the column list.
			 PreparedStatement _pstmt = _conn.prepareStatement(toPositional(_sql.toString()));
			 _stmt   = _pstmt;
			 _sqlStmt = getSQLStatement(_sql.toString());
			 _sqlStmt.setParameter("projObjKey", projObjKey);
			 _sqlStmt.setParameter("versionKey", versionKey);
			 _sqlStmt.setParameter("createdBy", createdBy);
			 _sqlStmt.setParameter("version", version);
			 _sqlStmt.setParameter("versionType", versionType);
			 _sqlStmt.setParameter("beingVerifiedFlag", beingVerifiedFlag);
			 _sqlStmt.setParameter("reason", reason);
			 _sqlStmt.setParameter("reasonExt", reasonExt);
			 _sqlStmt.setParameter("note", note);
			 _sqlStmt.setParameter("memo", memo);
			 _pstmt.setInt(1, projObjKey);
			 _pstmt.setInt(2, versionKey);
			 _pstmt.setInt(3, createdBy);
			 _pstmt.setInt(4, version);
			 // versionType and beingVerifiedFlag are Strings, so a null one is stored as SQL NULL
			 // rather than being rejected here.
			 _pstmt.setString(5, versionType);
			 _pstmt.setString(6, beingVerifiedFlag);
			 _pstmt.setInt(7, reason);
			 _pstmt.setString(8, reasonExt);
			 _pstmt.setString(9, note);
			 _pstmt.setString(10, memo);
			_returnCode = _pstmt.executeUpdate();
		} catch (SQLException sqlex) {
			if(_sqlStmt != null){
				_cat.warn(_sqlStmt.genSQLString());
			}
			throw sqlex;
		} finally {
			if (_rs   != null) try{_rs.close();}catch(Exception e){};
			if (_stmt != null) try{_stmt.close();}catch(Exception e){};
		}
	}

    /**
 * Data access for the sp_* report tables.
 * Each insert method builds an INSERT statement, binds its parameters, runs it and logs the SQL on failure.
 */


	@Override
	public void updateSpAttachment(Connection _conn, int attachObjKey, int newParentKey, Timestamp modifiedAt,
			int fileSize, String attachSummary, String appLongData, String appShortData) throws SQLException
	{
		String sql = "UPDATE sp_attachment SET parent_obj_key = ?, last_modified_at = ?, file_size = ?, "
				+ "attach_summary = ?, app_long_data = ?, app_short_data = ? WHERE attach_obj_key = ?";
		try (PreparedStatement _ps = _conn.prepareStatement(sql)) {
			_ps.setInt(1, newParentKey);
			_ps.setTimestamp(2, modifiedAt);
			_ps.setInt(3, fileSize);
			_ps.setString(4, attachSummary);
			_ps.setString(5, appLongData);
			_ps.setString(6, appShortData);
			_ps.setInt(7, attachObjKey);
			_ps.executeUpdate();
		}
	}

	/** Updates the person fields of one manpower change row; the project, report and order stay. */
	@Override
	public void updateSpManpowerRequirementChange(Connection _conn, int manpowerKey,
			String identificationNumbers, int nationality, int gender, String name,
			int educationQualifications, int graduationYear, int graduationMonth,
			String experience, double workingSeniority, int officialRank, String post,
			double investedMonth, int employedState, double changedMonth,
			int changedReason, int changedAt, String changedNote) throws SQLException
	{
		String sql = "UPDATE sp_manpower_requirement_change SET identification_numbers = ?, nationality = ?, gender = ?, "
				+ "name = ?, education_qualifications = ?, graduation_year = ?, graduation_month = ?, experience = ?, "
				+ "working_seniority = ?, official_rank = ?, post = ?, invested_month = ?, employed_state = ?, "
				+ "changed_month = ?, changed_reason = ?, changed_at = ?, changed_note = ? WHERE manpower_key = ?";
		try (PreparedStatement _ps = _conn.prepareStatement(sql)) {
			_ps.setString(1, identificationNumbers);
			_ps.setInt(2, nationality);
			_ps.setInt(3, gender);
			_ps.setString(4, name);
			_ps.setInt(5, educationQualifications);
			_ps.setInt(6, graduationYear);
			_ps.setInt(7, graduationMonth);
			_ps.setString(8, experience);
			_ps.setDouble(9, workingSeniority);
			_ps.setInt(10, officialRank);
			_ps.setString(11, post);
			_ps.setDouble(12, investedMonth);
			_ps.setInt(13, employedState);
			_ps.setDouble(14, changedMonth);
			_ps.setInt(15, changedReason);
			_ps.setInt(16, changedAt);
			_ps.setString(17, changedNote);
			_ps.setInt(18, manpowerKey);
			_ps.executeUpdate();
		}
	}

	/** Stores the editable fields of one additional-attribute row, picked by project and version. */
	@Override
	public void updateSpProjAdditionalAttr(Connection _conn, int projObjKey, int version, int startDate, int endDate,
			int valuateType, int duringStartDate, int duringEndDate, double participantsCount, String contactTitle,
			String contactName, String contactPhone, String contactPhoneExt, String contactFax, String contactEmail,
			String contactAddress, String commonBidder, int commissionedUnit, String commissionedUnitExt,
			String undertakeUnit, String undertaker, int planType, int contractDate, double govCommissionedFund,
			double govGrantsFund, double govOthersFund, double govOwnedFund, double ordinaryExpenditure,
			double capitalExpenditure, int counselingUnitsNumbers, int counselingUnitsCount, double planCostReduced,
			double planOutputAdded, double counselingGovFund, double counselingOwnedFund, int onJobCount,
			int onJobPeople, int onJobHours, double onJobMaterialUpdateRate, int trainingCount, int trainingPeople,
			int trainingHours, double trainingMaterialUpdateRate, double trainingGovFund, double trainingOwnedFund,
			int investmentCount, double investmentMoney, String hasCounselingFlag, String hasTrainingFlag,
			String hasInvestmentFlag) throws SQLException
	{
		String sql = "UPDATE sp_proj_additional_attr SET start_date = ?, end_date = ?, valuate_type = ?, "
				+ "during_start_date = ?, during_end_date = ?, participants_count = ?, contact_title = ?, contact_name = ?, "
				+ "contact_phone = ?, contact_phone_ext = ?, contact_fax = ?, contact_email = ?, contact_address = ?, "
				+ "common_bidder = ?, commissioned_unit = ?, commissioned_unit_ext = ?, undertake_unit = ?, undertaker = ?, "
				+ "plan_type = ?, contract_date = ?, gov_commissioned_fund = ?, gov_grants_fund = ?, gov_others_fund = ?, "
				+ "gov_owned_fund = ?, ordinary_expenditure = ?, capital_expenditure = ?, counseling_units_numbers = ?, "
				+ "counseling_units_count = ?, plan_cost_reduced = ?, plan_output_added = ?, counseling_gov_fund = ?, "
				+ "counseling_owned_fund = ?, on_job_count = ?, on_job_people = ?, on_job_hours = ?, "
				+ "on_job_material_update_rate = ?, training_count = ?, training_people = ?, training_hours = ?, "
				+ "training_material_update_rate = ?, training_gov_fund = ?, training_owned_fund = ?, investment_count = ?, "
				+ "investment_money = ?, has_counseling_flag = ?, has_training_flag = ?, has_investment_flag = ? "
				+ "WHERE proj_obj_key = ? AND version = ?";
		try (PreparedStatement _ps = _conn.prepareStatement(sql)) {
			int i = 1;
			_ps.setInt(i++, startDate);
			_ps.setInt(i++, endDate);
			_ps.setInt(i++, valuateType);
			_ps.setInt(i++, duringStartDate);
			_ps.setInt(i++, duringEndDate);
			_ps.setDouble(i++, participantsCount);
			_ps.setString(i++, contactTitle);
			_ps.setString(i++, contactName);
			_ps.setString(i++, contactPhone);
			_ps.setString(i++, contactPhoneExt);
			_ps.setString(i++, contactFax);
			_ps.setString(i++, contactEmail);
			_ps.setString(i++, contactAddress);
			_ps.setString(i++, commonBidder);
			_ps.setInt(i++, commissionedUnit);
			_ps.setString(i++, commissionedUnitExt);
			_ps.setString(i++, undertakeUnit);
			_ps.setString(i++, undertaker);
			_ps.setInt(i++, planType);
			_ps.setInt(i++, contractDate);
			_ps.setDouble(i++, govCommissionedFund);
			_ps.setDouble(i++, govGrantsFund);
			_ps.setDouble(i++, govOthersFund);
			_ps.setDouble(i++, govOwnedFund);
			_ps.setDouble(i++, ordinaryExpenditure);
			_ps.setDouble(i++, capitalExpenditure);
			_ps.setInt(i++, counselingUnitsNumbers);
			_ps.setInt(i++, counselingUnitsCount);
			_ps.setDouble(i++, planCostReduced);
			_ps.setDouble(i++, planOutputAdded);
			_ps.setDouble(i++, counselingGovFund);
			_ps.setDouble(i++, counselingOwnedFund);
			_ps.setInt(i++, onJobCount);
			_ps.setInt(i++, onJobPeople);
			_ps.setInt(i++, onJobHours);
			_ps.setDouble(i++, onJobMaterialUpdateRate);
			_ps.setInt(i++, trainingCount);
			_ps.setInt(i++, trainingPeople);
			_ps.setInt(i++, trainingHours);
			_ps.setDouble(i++, trainingMaterialUpdateRate);
			_ps.setDouble(i++, trainingGovFund);
			_ps.setDouble(i++, trainingOwnedFund);
			_ps.setInt(i++, investmentCount);
			_ps.setDouble(i++, investmentMoney);
			_ps.setString(i++, hasCounselingFlag);
			_ps.setString(i++, hasTrainingFlag);
			_ps.setString(i++, hasInvestmentFlag);
			_ps.setInt(i++, projObjKey);
			_ps.setInt(i++, version);
			_ps.executeUpdate();
		}
	}

	/** Stores the summary, unit, note, funds and labor task of one subproject row. */
	@Override
	public void updateSpSubproject(Connection _conn, int subprojectKey, String subprojectSummary, String subprojectUnit,
			String note, double commissionedFund, double ownedFund, double salaryCommissionedFund,
			double salaryOwnedFund, double managementCommissionedFund, double managementOwnedFund,
			double othersCommissionedFund, double othersOwnedFund, double businessTaxCommissionedFund,
			double businessTaxOwnedFund, double publicCommissionedFund, double publicOwnedFund,
			int originalLaborTaskKey) throws SQLException
	{
		String sql = "UPDATE sp_subproject SET subproject_summary = ?, subproject_unit = ?, note = ?, "
				+ "commissioned_fund = ?, owned_fund = ?, salary_commissioned_fund = ?, salary_owned_fund = ?, "
				+ "management_commissioned_fund = ?, management_owned_fund = ?, others_commissioned_fund = ?, "
				+ "others_owned_fund = ?, business_tax_commissioned_fund = ?, business_tax_owned_fund = ?, "
				+ "public_commissioned_fund = ?, public_owned_fund = ?, original_labor_task_key = ? "
				+ "WHERE subproject_key = ?";
		try (PreparedStatement _ps = _conn.prepareStatement(sql)) {
			_ps.setString(1, subprojectSummary);
			_ps.setString(2, subprojectUnit);
			_ps.setString(3, note);
			_ps.setDouble(4, commissionedFund);
			_ps.setDouble(5, ownedFund);
			_ps.setDouble(6, salaryCommissionedFund);
			_ps.setDouble(7, salaryOwnedFund);
			_ps.setDouble(8, managementCommissionedFund);
			_ps.setDouble(9, managementOwnedFund);
			_ps.setDouble(10, othersCommissionedFund);
			_ps.setDouble(11, othersOwnedFund);
			_ps.setDouble(12, businessTaxCommissionedFund);
			_ps.setDouble(13, businessTaxOwnedFund);
			_ps.setDouble(14, publicCommissionedFund);
			_ps.setDouble(15, publicOwnedFund);
			_ps.setInt(16, originalLaborTaskKey);
			_ps.setInt(17, subprojectKey);
			_ps.executeUpdate();
		}
	}

	/** Stores the actual dates, progress, summary and note of one working progress row. */
	@Override
	public void updateSpWorkingProgress(Connection _conn, int progressKey, int actualStart, int actualFinish,
			double actualProgress, String executiveSummary, String note) throws SQLException
	{
		String sql = "UPDATE sp_working_progress SET actual_start = ?, actual_finish = ?, actual_progress = ?, "
				+ "executive_summary = ?, note = ? WHERE progress_key = ?";
		try (PreparedStatement _ps = _conn.prepareStatement(sql)) {
			_ps.setInt(1, actualStart);
			_ps.setInt(2, actualFinish);
			_ps.setDouble(3, actualProgress);
			_ps.setString(4, executiveSummary);
			_ps.setString(5, note);
			_ps.setInt(6, progressKey);
			_ps.executeUpdate();
		}
	}

	/**
	 * create manpower requirement change 人力需求與參與情況調整表單。
	 * 會直接執行資料寫入，不執行Connection.commit/rollback，連線相關操作交由外層程式直接控管。
	 * @param _conn 異動生效的Connection
	 * @param projObjKey 專案識別鍵
	 * @param manpowerKey 人力資料之key
	 * @param reportKey 報表識別鍵
	 * @param createdBy 系統人員鍵
	 * @param identificationNumbers 身分證字號
	 * @param nationality 國籍
	 * @param gender 性別
	 * @param name 姓名
	 * @param educationQualifications 教育程度
	 * @param graduationYear 畢業年度
	 * @param graduationMonth 畢業月份
	 * @param experience 相關經歷
	 * @param workingSeniority 相關年資
	 * @param officialRank 職級
	 * @param post 職稱/崗位
	 * @param investedMonth 投入月份
	 * @param employedState 參與狀態
	 * @param changedMonth 異動起始月份
	 * @param changedReason 異動原因
	 * @param changedAt 異動時間點
	 * @param changedNote 其他自訂之異動原因
	 * @param originalManpowerKey 原始sp人力需求之Key
	 * @param seqNo 序號，主要排序用
	 * @param isArchivedFlag 報表是否歸檔，Y/N
	 * @throws SQLException 在執行過程中造成例外之SQLException
	 */
	@Override
	public void createSpManpowerRequirementChange(
		Connection _conn,
		int projObjKey,
		int manpowerKey,
		int reportKey,
		int createdBy,
		String identificationNumbers,
		int nationality,
		int gender,
		String name,
		int educationQualifications,
		int graduationYear,
		int graduationMonth,
		String experience,
		double workingSeniority,
		int officialRank,
		String post,
		double investedMonth,
		int employedState,
		double changedMonth,
		int changedReason,
		int changedAt,
		String changedNote,
		int originalManpowerKey,
		int seqNo,
		String isArchivedFlag
		)
			throws SQLException
	{
		StringBuilder _sql = new StringBuilder();
		SQLStatement _sqlStmt = null;
		int _returnCode = 0;
		Statement _stmt = null;
		ResultSet _rs = null;

		try
		{
			_sql.append(" INSERT INTO sp_manpower_requirement_change( \n");
			_sql.append("        proj_obj_key, \n");
			_sql.append("        manpower_key, \n");
			_sql.append("        report_key, \n");
			_sql.append("        created_by, \n");
			_sql.append("        identification_numbers, \n");
			_sql.append("        nationality, \n");
			_sql.append("        gender, \n");
			_sql.append("        name, \n");
			_sql.append("        education_qualifications, \n");
			_sql.append("        graduation_year, \n");
			_sql.append("        graduation_month, \n");
			_sql.append("        experience, \n");
			_sql.append("        working_seniority, \n");
			_sql.append("        official_rank, \n");
			_sql.append("        post, \n");
			_sql.append("        invested_month, \n");
			_sql.append("        employed_state, \n");
			_sql.append("        changed_month, \n");
			_sql.append("        changed_reason, \n");
			_sql.append("        changed_at, \n");
			_sql.append("        changed_note, \n");
			_sql.append("        original_manpower_key, \n");
			_sql.append("        seq_no, \n");
			_sql.append("        is_archived_flag \n");
			_sql.append("        ) VALUES ( \n");
			_sql.append("        :projObjKey, \n");
			_sql.append("        :manpowerKey, \n");
			_sql.append("        :reportKey, \n");
			_sql.append("        :createdBy, \n");
			_sql.append("        :identificationNumbers, \n");
			_sql.append("        :nationality, \n");
			_sql.append("        :gender, \n");
			_sql.append("        :name, \n");
			_sql.append("        :educationQualifications, \n");
			_sql.append("        :graduationYear, \n");
			_sql.append("        :graduationMonth, \n");
			_sql.append("        :experience, \n");
			_sql.append("        :workingSeniority, \n");
			_sql.append("        :officialRank, \n");
			_sql.append("        :post, \n");
			_sql.append("        :investedMonth, \n");
			_sql.append("        :employedState, \n");
			_sql.append("        :changedMonth, \n");
			_sql.append("        :changedReason, \n");
			_sql.append("        :changedAt, \n");
			_sql.append("        :changedNote, \n");
			_sql.append("        :originalManpowerKey, \n");
			_sql.append("        :seqNo, \n");
			_sql.append("        :isArchivedFlag \n");
			_sql.append("        )");

			_stmt = _conn.createStatement();
			_sqlStmt = getSQLStatement(_sql.toString());
			_sqlStmt.setParameter("projObjKey", projObjKey);
			_sqlStmt.setParameter("manpowerKey", manpowerKey);
			_sqlStmt.setParameter("reportKey", reportKey);
			_sqlStmt.setParameter("createdBy", createdBy);
			_sqlStmt.setParameter("identificationNumbers", identificationNumbers);
			_sqlStmt.setParameter("nationality", nationality);
			_sqlStmt.setParameter("gender", gender);
			_sqlStmt.setParameter("name", name);
			_sqlStmt.setParameter("educationQualifications", educationQualifications);
			_sqlStmt.setParameter("graduationYear", graduationYear);
			_sqlStmt.setParameter("graduationMonth", graduationMonth);
			_sqlStmt.setParameter("experience", experience);
			_sqlStmt.setParameter("workingSeniority", workingSeniority);
			_sqlStmt.setParameter("officialRank", officialRank);
			_sqlStmt.setParameter("post", post);
			_sqlStmt.setParameter("investedMonth", investedMonth);
			_sqlStmt.setParameter("employedState", employedState);
			_sqlStmt.setParameter("changedMonth", changedMonth);
			_sqlStmt.setParameter("changedReason", changedReason);
			_sqlStmt.setParameter("changedAt", changedAt);
			_sqlStmt.setParameter("changedNote", changedNote);
			_sqlStmt.setParameter("originalManpowerKey", originalManpowerKey);
			_sqlStmt.setParameter("seqNo", seqNo);
			_sqlStmt.setParameter("isArchivedFlag", isArchivedFlag);

			_returnCode = _stmt.executeUpdate(_sqlStmt.genSQLString());
		}
		catch(SQLException e0)
		{
			if(_sqlStmt!=null)
			{
				_cat.warn(_sqlStmt.genSQLString());
			}
			throw e0;
		}
		finally
		{
			if (_rs != null)
			{
				try
				{
					_rs.close();
				}
				catch (Exception e0)
				{
				}
			}

			if (_stmt != null)
			{
				try
				{
					_stmt.close();
				}
				catch (Exception e0)
				{
				}
			}
		}
	}

	/**
	 * create subproject Infomation 子計畫申請基本資料表。
	 * 會直接執行資料寫入，不執行Connection.commit/rollback，連線相關操作交由外層程式直接控管。
	 * @param _conn 異動生效的Connection
	 * @param projObjKey 專案識別鍵
	 * @param subprojectKey 子計畫之key
	 * @param reportKey 報表識別鍵
	 * @param createdBy 系統人員鍵
	 * @param planSubprojectSummary 計畫執行內容摘要
	 * @param actualSubprojectSummary 實際計畫執行內容摘要
	 * @param status 狀態
	 * @param verifiedFinishSeason 驗證完成季
	 * @param planSubcontractUnit 預定委外單位
	 * @param actualSubcontractUnit 實際委外單位
	 * @param subprojectBudget 預算經費
	 * @param contractCommissionedFund 契約委託案經費
	 * @param contractOwnedFund 契約自籌經費
	 * @param contractFundSum 契約總經費
	 * @param note 備註
	 * @param originalLaborTaskKey 原始LaborTask之Key
	 * @param originalSubprojectKey 原始子計畫之Key
	 * @param seqNo 序號，主要排序用
	 * @param isArchivedFlag 報表是否歸檔，Y/N
	 * @throws SQLException 在執行過程中造成例外之SQLException
	 */
	@Override
	public void createSpSubprojectInfo(
		Connection _conn,
		int projObjKey,
		int subprojectKey,
		int reportKey,
		int createdBy,
		String planSubprojectSummary,
		String actualSubprojectSummary,
		int status,
		int verifiedFinishSeason,
		String planSubcontractUnit,
		String actualSubcontractUnit,
		double subprojectBudget,
		double contractCommissionedFund,
		double contractOwnedFund,
		double contractFundSum,
		String note,
		int originalLaborTaskKey,
		int originalSubprojectKey,
		int seqNo,
		String isArchivedFlag
		)
			throws SQLException
	{
		StringBuilder _sql = new StringBuilder();
		SQLStatement _sqlStmt = null;
		int _returnCode = 0;
		Statement _stmt = null;
		ResultSet _rs = null;

		try
		{
			_sql.append(" INSERT INTO sp_subproject_info( \n");
			_sql.append("        proj_obj_key, \n");
			_sql.append("        subproject_key, \n");
			_sql.append("        report_key, \n");
			_sql.append("        created_by, \n");
			_sql.append("        plan_subproject_summary, \n");
			_sql.append("        actual_subproject_summary, \n");
			_sql.append("        status, \n");
			_sql.append("        verified_finish_season, \n");
			_sql.append("        plan_subcontract_unit, \n");
			_sql.append("        actual_subcontract_unit, \n");
			_sql.append("        subproject_budget, \n");
			_sql.append("        contract_commissioned_fund, \n");
			_sql.append("        contract_owned_fund, \n");
			_sql.append("        contract_fund_sum, \n");
			_sql.append("        note, \n");
			_sql.append("        original_labor_task_key, \n");
			_sql.append("        original_subproject_key, \n");
			_sql.append("        seq_no, \n");
			_sql.append("        is_archived_flag \n");
			_sql.append("        ) VALUES ( \n");
			_sql.append("        :projObjKey, \n");
			_sql.append("        :subprojectKey, \n");
			_sql.append("        :reportKey, \n");
			_sql.append("        :createdBy, \n");
			_sql.append("        :planSubprojectSummary, \n");
			_sql.append("        :actualSubprojectSummary, \n");
			_sql.append("        :status, \n");
			_sql.append("        :verifiedFinishSeason, \n");
			_sql.append("        :planSubcontractUnit, \n");
			_sql.append("        :actualSubcontractUnit, \n");
			_sql.append("        :subprojectBudget, \n");
			_sql.append("        :contractCommissionedFund, \n");
			_sql.append("        :contractOwnedFund, \n");
			_sql.append("        :contractFundSum, \n");
			_sql.append("        :note, \n");
			_sql.append("        :originalLaborTaskKey, \n");
			_sql.append("        :originalSubprojectKey, \n");
			_sql.append("        :seqNo, \n");
			_sql.append("        :isArchivedFlag \n");
			_sql.append("        )");

			_stmt = _conn.createStatement();
			_sqlStmt = getSQLStatement(_sql.toString());
			_sqlStmt.setParameter("projObjKey", projObjKey);
			_sqlStmt.setParameter("subprojectKey", subprojectKey);
			_sqlStmt.setParameter("reportKey", reportKey);
			_sqlStmt.setParameter("createdBy", createdBy);
			_sqlStmt.setParameter("planSubprojectSummary", planSubprojectSummary);
			_sqlStmt.setParameter("actualSubprojectSummary", actualSubprojectSummary);
			_sqlStmt.setParameter("status", status);
			_sqlStmt.setParameter("verifiedFinishSeason", verifiedFinishSeason);
			_sqlStmt.setParameter("planSubcontractUnit", planSubcontractUnit);
			_sqlStmt.setParameter("actualSubcontractUnit", actualSubcontractUnit);
			_sqlStmt.setParameter("subprojectBudget", subprojectBudget);
			_sqlStmt.setParameter("contractCommissionedFund", contractCommissionedFund);
			_sqlStmt.setParameter("contractOwnedFund", contractOwnedFund);
			_sqlStmt.setParameter("contractFundSum", contractFundSum);
			_sqlStmt.setParameter("note", note);
			_sqlStmt.setParameter("originalLaborTaskKey", originalLaborTaskKey);
			_sqlStmt.setParameter("originalSubprojectKey", originalSubprojectKey);
			_sqlStmt.setParameter("seqNo", seqNo);
			_sqlStmt.setParameter("isArchivedFlag", isArchivedFlag);

			_returnCode = _stmt.executeUpdate(_sqlStmt.genSQLString());
		}
		catch(SQLException e0)
		{
			if(_sqlStmt!=null)
			{
				_cat.warn(_sqlStmt.genSQLString());
			}
			throw e0;
		}
		finally
		{
			if (_rs != null)
			{
				try
				{
					_rs.close();
				}
				catch (Exception e0)
				{
				}
			}

			if (_stmt != null)
			{
				try
				{
					_stmt.close();
				}
				catch (Exception e0)
				{
				}
			}
		}
	}

	/**
	 * create research achievement 學術研究成就表
	 * 會直接執行資料寫入，不執行Connection.commit/rollback，連線相關操作交由外層程式直接控管。
	 * @param _conn 異動生效的Connection
	 * @param projObjKey 專案識別鍵
	 * @param achievementKey 學術研究成就之key
	 * @param createdBy 系統人員鍵
	 * @param achievementType 學術成就型態
	 * @param seqNo 序號，主要排序用
	 * @param xda0 欄位個別說明
	 * @param xda1 欄位個別說明
	 * @param xda2 欄位個別說明
	 * @param xda3 欄位個別說明
	 * @param xda4 欄位個別說明
	 * @param xda5 欄位個別說明
	 * @param xda6 欄位個別說明
	 * @param xda7 欄位個別說明
	 * @param xda8 欄位個別說明
	 * @throws SQLException 在執行過程中造成例外之SQLException
	 */
	@Override
	public void createSpResearchAchievement(
		Connection _conn,
		int projObjKey,
		int achievementKey,
		int createdBy,
		int achievementType,
		int seqNo,
		String xda0,
		String xda1,
		String xda2,
		String xda3,
		String xda4,
		String xda5,
		String xda6,
		String xda7,
		String xda8
		)
			throws SQLException
	{
		StringBuilder _sql = new StringBuilder();
		SQLStatement _sqlStmt = null;
		int _returnCode = 0;
		Statement _stmt = null;
		ResultSet _rs = null;

		try
		{
			_sql.append(" INSERT INTO sp_research_achievement( \n");
			_sql.append("        proj_obj_key, \n");
			_sql.append("        achievement_key, \n");
			_sql.append("        created_by, \n");
			_sql.append("        achievement_type, \n");
			_sql.append("        seq_no, \n");
			_sql.append("        xda0, \n");
			_sql.append("        xda1, \n");
			_sql.append("        xda2, \n");
			_sql.append("        xda3, \n");
			_sql.append("        xda4, \n");
			_sql.append("        xda5, \n");
			_sql.append("        xda6, \n");
			_sql.append("        xda7, \n");
			_sql.append("        xda8 \n");
			_sql.append("        ) VALUES ( \n");
			_sql.append("        :projObjKey, \n");
			_sql.append("        :achievementKey, \n");
			_sql.append("        :createdBy, \n");
			_sql.append("        :achievementType, \n");
			_sql.append("        :seqNo, \n");
			_sql.append("        :xda0, \n");
			_sql.append("        :xda1, \n");
			_sql.append("        :xda2, \n");
			_sql.append("        :xda3, \n");
			_sql.append("        :xda4, \n");
			_sql.append("        :xda5, \n");
			_sql.append("        :xda6, \n");
			_sql.append("        :xda7, \n");
			_sql.append("        :xda8 \n");
			_sql.append("        )");

			_stmt = _conn.createStatement();
			_sqlStmt = getSQLStatement(_sql.toString());
			_sqlStmt.setParameter("projObjKey", projObjKey);
			_sqlStmt.setParameter("achievementKey", achievementKey);
			_sqlStmt.setParameter("createdBy", createdBy);
			_sqlStmt.setParameter("achievementType", achievementType);
			_sqlStmt.setParameter("seqNo", seqNo);
			_sqlStmt.setParameter("xda0", xda0);
			_sqlStmt.setParameter("xda1", xda1);
			_sqlStmt.setParameter("xda2", xda2);
			_sqlStmt.setParameter("xda3", xda3);
			_sqlStmt.setParameter("xda4", xda4);
			_sqlStmt.setParameter("xda5", xda5);
			_sqlStmt.setParameter("xda6", xda6);
			_sqlStmt.setParameter("xda7", xda7);
			_sqlStmt.setParameter("xda8", xda8);

			_returnCode = _stmt.executeUpdate(_sqlStmt.genSQLString());
		}
		catch(SQLException e0)
		{
			if(_sqlStmt!=null)
			{
				_cat.warn(_sqlStmt.genSQLString());
			}
			throw e0;
		}
		finally
		{
			if (_rs != null)
			{
				try
				{
					_rs.close();
				}
				catch (Exception e0)
				{
				}
			}

			if (_stmt != null)
			{
				try
				{
					_stmt.close();
				}
				catch (Exception e0)
				{
				}
			}
		}
	}

	/**
	 * create budget expenditure 經費需求表
	 * 會直接執行資料寫入，不執行Connection.commit/rollback，連線相關操作交由外層程式直接控管。
	 * @param _conn 異動生效的Connection
	 * @param projObjKey 專案識別鍵
	 * @param expenditureKey 經費需求表單展開資料之key
	 * @param createdBy 系統人員鍵
	 * @param valuateType 經費需求表單之類型
	 * @param budgetSubject 預算科目
	 * @param treeLevel 該欄位在原始報表樹狀階層的層級
	 * @param treeSeqNo 該欄位在樹狀階層的順序，主要排序用
	 * @param planGovFund 政府補助-預算
	 * @param planOwnedFund 自籌款-預算
	 * @param planFundSum 小計-預算，應為planGovFund+planOwnedFund
	 * @param actualGovFund 政府補助-實際
	 * @param actualOwnedFund 自籌款-實際
	 * @param actualFundSum 小計-實際，應為actualGovFund+actualOwnedFund
	 * @param differenceGovFund 差異-政府補助
	 * @param differenceOwnedFund 差異-自籌款
	 * @param differenceFundSum 差異-小計
	 * @param differenceDescription 增加/減少及其說明
	 * @param seqNo 序號，主要排序用
	 * @throws SQLException 在執行過程中造成例外之SQLException
	 */
	@Override
	public void createSpBudgetExpenditure(
		Connection _conn,
		int projObjKey,
		int expenditureKey,
		int createdBy,
		int valuateType,
		int budgetSubject,
		int treeLevel,
		int treeSeqNo,
		double planGovFund,
		double planOwnedFund,
		double planFundSum,
		double actualGovFund,
		double actualOwnedFund,
		double actualFundSum,
		double differenceGovFund,
		double differenceOwnedFund,
		double differenceFundSum,
		String differenceDescription,
		int seqNo
		)
			throws SQLException
	{
		StringBuilder _sql = new StringBuilder();
		SQLStatement _sqlStmt = null;
		int _returnCode = 0;
		Statement _stmt = null;
		ResultSet _rs = null;

		try
		{
			_sql.append(" INSERT INTO sp_budget_expenditure( \n");
			_sql.append("        proj_obj_key, \n");
			_sql.append("        expenditure_key, \n");
			_sql.append("        created_by, \n");
			_sql.append("        valuate_type, \n");
			_sql.append("        budget_subject, \n");
			_sql.append("        tree_level, \n");
			_sql.append("        tree_seq_no, \n");
			_sql.append("        plan_gov_fund, \n");
			_sql.append("        plan_owned_fund, \n");
			_sql.append("        plan_fund_sum, \n");
			_sql.append("        actual_gov_fund, \n");
			_sql.append("        actual_owned_fund, \n");
			_sql.append("        actual_fund_sum, \n");
			_sql.append("        difference_gov_fund, \n");
			_sql.append("        difference_owned_fund, \n");
			_sql.append("        difference_fund_sum, \n");
			_sql.append("        difference_description, \n");
			_sql.append("        seq_no \n");
			_sql.append("        ) VALUES ( \n");
			_sql.append("        :projObjKey, \n");
			_sql.append("        :expenditureKey, \n");
			_sql.append("        :createdBy, \n");
			_sql.append("        :valuateType, \n");
			_sql.append("        :budgetSubject, \n");
			_sql.append("        :treeLevel, \n");
			_sql.append("        :treeSeqNo, \n");
			_sql.append("        :planGovFund, \n");
			_sql.append("        :planOwnedFund, \n");
			_sql.append("        :planFundSum, \n");
			_sql.append("        :actualGovFund, \n");
			_sql.append("        :actualOwnedFund, \n");
			_sql.append("        :actualFundSum, \n");
			_sql.append("        :differenceGovFund, \n");
			_sql.append("        :differenceOwnedFund, \n");
			_sql.append("        :differenceFundSum, \n");
			_sql.append("        :differenceDescription, \n");
			_sql.append("        :seqNo \n");
			_sql.append("        )");

			_stmt = _conn.createStatement();
			_sqlStmt = getSQLStatement(_sql.toString());
			_sqlStmt.setParameter("projObjKey", projObjKey);
			_sqlStmt.setParameter("expenditureKey", expenditureKey);
			_sqlStmt.setParameter("createdBy", createdBy);
			_sqlStmt.setParameter("valuateType", valuateType);
			_sqlStmt.setParameter("budgetSubject", budgetSubject);
			_sqlStmt.setParameter("treeLevel", treeLevel);
			_sqlStmt.setParameter("treeSeqNo", treeSeqNo);
			_sqlStmt.setParameter("planGovFund", planGovFund);
			_sqlStmt.setParameter("planOwnedFund", planOwnedFund);
			_sqlStmt.setParameter("planFundSum", planFundSum);
			_sqlStmt.setParameter("actualGovFund", actualGovFund);
			_sqlStmt.setParameter("actualOwnedFund", actualOwnedFund);
			_sqlStmt.setParameter("actualFundSum", actualFundSum);
			_sqlStmt.setParameter("differenceGovFund", differenceGovFund);
			_sqlStmt.setParameter("differenceOwnedFund", differenceOwnedFund);
			_sqlStmt.setParameter("differenceFundSum", differenceFundSum);
			_sqlStmt.setParameter("differenceDescription", differenceDescription);
			_sqlStmt.setParameter("seqNo", seqNo);

			_returnCode = _stmt.executeUpdate(_sqlStmt.genSQLString());
		}
		catch(SQLException e0)
		{
			if(_sqlStmt!=null)
			{
				_cat.warn(_sqlStmt.genSQLString());
			}
			throw e0;
		}
		finally
		{
			if (_rs != null)
			{
				try
				{
					_rs.close();
				}
				catch (Exception e0)
				{
				}
			}

			if (_stmt != null)
			{
				try
				{
					_stmt.close();
				}
				catch (Exception e0)
				{
				}
			}
		}
	}

	/**
	 * create budget accumulation 經費需求累加表
	 * 會直接執行資料寫入，不執行Connection.commit/rollback，連線相關操作交由外層程式直接控管。
	 * @param _conn 異動生效的Connection
	 * @param projObjKey 專案識別鍵
	 * @param budgetAccumulationKey 經費需求累加表單的key
	 * @param accumulationType 累加的來源類型
	 * @param objKey 對應表單的objKey
	 * @param parentObjKey 對應表單的parentKey
	 * @param reportKey 報表識別鍵
	 * @param createdBy 系統人員鍵
	 * @param planGovFund 政府補助-預算
	 * @param planOwnedFund 自籌款-預算
	 * @param frozenPlanGovFund 用於比較的基準-政府補助-預算
	 * @param frozenPlanOwnedFund 用於比較的基準-自籌款-預算
	 * @param actualGovFund 政府補助-實際
	 * @param actualOwnedFund 自籌款-實際
	 * @param previousActualGovFund 上次結算政府經費
	 * @param previousActualOwnedFund 上次結算自籌經費
	 * @param note 註釋
	 * @throws SQLException 在執行過程中造成例外之SQLException
	 */
	@Override
	public void createSpBudgetAccumulation(
		Connection _conn,
		int projObjKey,
		int budgetAccumulationKey,
		String accumulationType,
		int objKey,
		int parentObjKey,
		int reportKey,
		int createdBy,
		long planGovFund,
		long planOwnedFund,
		long frozenPlanGovFund,
		long frozenPlanOwnedFund,
		long actualGovFund,
		long actualOwnedFund,
		long previousActualGovFund,
		long previousActualOwnedFund,
		String note
		)
			throws SQLException
	{
		StringBuilder _sql = new StringBuilder();
		SQLStatement _sqlStmt = null;
		int _returnCode = 0;
		Statement _stmt = null;
		ResultSet _rs = null;

		try
		{
			_sql.append(" INSERT INTO sp_budget_accumulation( \n");
			_sql.append("        proj_obj_key, \n");
			_sql.append("        budget_accumulation_key, \n");
			_sql.append("        accumulation_type, \n");
			_sql.append("        obj_key, \n");
			_sql.append("        parent_obj_key, \n");
			_sql.append("        report_key, \n");
			_sql.append("        created_by, \n");
			_sql.append("        plan_gov_fund, \n");
			_sql.append("        plan_owned_fund, \n");
			_sql.append("        frozen_plan_gov_fund, \n");
			_sql.append("        frozen_plan_owned_fund, \n");
			_sql.append("        actual_gov_fund, \n");
			_sql.append("        actual_owned_fund, \n");
			_sql.append("        previous_actual_gov_fund, \n");
			_sql.append("        previous_actual_owned_fund, \n");
			_sql.append("        note \n");
			_sql.append("        ) VALUES ( \n");
			_sql.append("        :projObjKey, \n");
			_sql.append("        :budgetAccumulationKey, \n");
			_sql.append("        :accumulationType, \n");
			_sql.append("        :objKey, \n");
			_sql.append("        :parentObjKey, \n");
			_sql.append("        :reportKey, \n");
			_sql.append("        :createdBy, \n");
			_sql.append("        :planGovFund, \n");
			_sql.append("        :planOwnedFund, \n");
			_sql.append("        :frozenPlanGovFund, \n");
			_sql.append("        :frozenPlanOwnedFund, \n");
			_sql.append("        :actualGovFund, \n");
			_sql.append("        :actualOwnedFund, \n");
			_sql.append("        :previousActualGovFund, \n");
			_sql.append("        :previousActualOwnedFund, \n");
			_sql.append("        :note \n");
			_sql.append("        )");

			_stmt = _conn.createStatement();
			_sqlStmt = getSQLStatement(_sql.toString());
			_sqlStmt.setParameter("projObjKey", projObjKey);
			_sqlStmt.setParameter("budgetAccumulationKey", budgetAccumulationKey);
			_sqlStmt.setParameter("accumulationType", accumulationType);
			_sqlStmt.setParameter("objKey", objKey);
			_sqlStmt.setParameter("parentObjKey", parentObjKey);
			_sqlStmt.setParameter("reportKey", reportKey);
			_sqlStmt.setParameter("createdBy", createdBy);
			_sqlStmt.setParameter("planGovFund", planGovFund);
			_sqlStmt.setParameter("planOwnedFund", planOwnedFund);
			_sqlStmt.setParameter("frozenPlanGovFund", frozenPlanGovFund);
			_sqlStmt.setParameter("frozenPlanOwnedFund", frozenPlanOwnedFund);
			_sqlStmt.setParameter("actualGovFund", actualGovFund);
			_sqlStmt.setParameter("actualOwnedFund", actualOwnedFund);
			_sqlStmt.setParameter("previousActualGovFund", previousActualGovFund);
			_sqlStmt.setParameter("previousActualOwnedFund", previousActualOwnedFund);
			_sqlStmt.setParameter("note", note);

			_returnCode = _stmt.executeUpdate(_sqlStmt.genSQLString());
		}
		catch(SQLException e0)
		{
			if(_sqlStmt!=null)
			{
				_cat.warn(_sqlStmt.genSQLString());
			}
			throw e0;
		}
		finally
		{
			if (_rs != null)
			{
				try
				{
					_rs.close();
				}
				catch (Exception e0)
				{
				}
			}

			if (_stmt != null)
			{
				try
				{
					_stmt.close();
				}
				catch (Exception e0)
				{
				}
			}
		}
	}

    @Override
    public void createSpBudgetSettlement(Connection _conn, int _projObjKey,
    		int _budgetSettlementKey, int _parentObjKey, int _reportKey,
    		int _createdBy, String _settlementType, String _summary,
    		long _planFund, long _actualFund, long _previousActualFund,
    		int _originalSettlementKey, String _isArchivedFlag)
        throws SQLException {

        StringBuilder _sql = new StringBuilder();
        SQLStatement _sqlStmt = null;
        int _returnCode = 0;

        Statement _stmt = null;
        ResultSet _rs = null;

        try {
            _sql.append(" INSERT INTO sp_budget_settlement( \n");
            _sql.append("        proj_obj_key, \n");
            _sql.append("        budget_settlement_key, \n");
            _sql.append("        parent_obj_key, \n");
            _sql.append("        report_key, \n");
            _sql.append("        created_by, \n");
            _sql.append("        settlement_type, \n");
            _sql.append("        summary, \n");
            _sql.append("        plan_fund, \n");
            _sql.append("        actual_fund, \n");
            _sql.append("        previous_actual_fund, \n");
            _sql.append("        original_settlement_key, \n");
            _sql.append("        is_archived_flag \n");
            _sql.append("        ) VALUES ( \n");
            _sql.append("        :projObjKey, \n");
            _sql.append("        :budgetSettlementKey, \n");
            _sql.append("        :parentObjKey, \n");
            _sql.append("        :reportKey, \n");
            _sql.append("        :createdBy, \n");
            _sql.append("        :settlementType, \n");
            _sql.append("        :summary, \n");
            _sql.append("        :planFund, \n");
            _sql.append("        :actualFund, \n");
            _sql.append("        :previousActualFund, \n");
            _sql.append("        :originalSettlementKey, \n");
            _sql.append("        :isArchivedFlag \n");
            _sql.append("        )");

            _stmt = _conn.createStatement();
            _sqlStmt = getSQLStatement(_sql.toString());

            _sqlStmt.setParameter("projObjKey", _projObjKey);
            _sqlStmt.setParameter("budgetSettlementKey", _budgetSettlementKey);
            _sqlStmt.setParameter("parentObjKey", _parentObjKey);
            _sqlStmt.setParameter("reportKey", _reportKey);
            _sqlStmt.setParameter("createdBy", _createdBy);
            _sqlStmt.setParameter("settlementType", _settlementType);
            _sqlStmt.setParameter("summary", _summary);
            _sqlStmt.setParameter("planFund", _planFund);
            _sqlStmt.setParameter("actualFund", _actualFund);
            _sqlStmt.setParameter("previousActualFund", _previousActualFund);
            _sqlStmt.setParameter("originalSettlementKey", _originalSettlementKey);
            _sqlStmt.setParameter("isArchivedFlag", _isArchivedFlag);

            _returnCode = _stmt.executeUpdate(_sqlStmt.genSQLString());

        }   catch (SQLException e) {
            if (_sqlStmt != null) {
                _cat.warn(_sqlStmt.genSQLString());
            }
            throw e;
        } finally {
            if (_rs != null) { try { _rs.close(); } catch (Exception _e) {} }
            if (_stmt != null) { try { _stmt.close(); } catch (Exception _e) {} }
        }
    }


    @Override
    public void createSpReportAdditionalAttr(Connection _conn, int _projObjKey,
    		int _reportAttrKey, int _reportCategory, int _reportKey,
    		int _createdBy, int _rangeBetween0, int _rangeBetween1,
    		long _accumulationContractFund, String _note, String _isIgnoredFlag)
        throws SQLException {

        StringBuilder _sql = new StringBuilder();
        SQLStatement _sqlStmt = null;
        int _returnCode = 0;

        Statement _stmt = null;
        ResultSet _rs = null;

        try {
            _sql.append(" INSERT INTO sp_report_additional_attr( \n");
            _sql.append("        proj_obj_key, \n");
            _sql.append("        report_attr_key, \n");
            _sql.append("        report_category, \n");
            _sql.append("        report_key, \n");
            _sql.append("        created_by, \n");
            _sql.append("        range_between0, \n");
            _sql.append("        range_between1, \n");
            _sql.append("        accumulation_contract_fund, \n");
            _sql.append("        note, \n");
            _sql.append("        is_ignored_flag \n");
            _sql.append("        ) VALUES ( \n");
            _sql.append("        :projObjKey, \n");
            _sql.append("        :reportAttrKey, \n");
            _sql.append("        :reportCategory, \n");
            _sql.append("        :reportKey, \n");
            _sql.append("        :createdBy, \n");
            _sql.append("        :rangeBetween0, \n");
            _sql.append("        :rangeBetween1, \n");
            _sql.append("        :accumulationContractFund, \n");
            _sql.append("        :note, \n");
            _sql.append("        :isIgnoredFlag \n");
            _sql.append("        )");

            _stmt = _conn.createStatement();
            _sqlStmt = getSQLStatement(_sql.toString());

            _sqlStmt.setParameter("projObjKey", _projObjKey);
            _sqlStmt.setParameter("reportAttrKey", _reportAttrKey);
            _sqlStmt.setParameter("reportCategory", _reportCategory);
            _sqlStmt.setParameter("reportKey", _reportKey);
            _sqlStmt.setParameter("createdBy", _createdBy);
            _sqlStmt.setParameter("rangeBetween0", _rangeBetween0);
            _sqlStmt.setParameter("rangeBetween1", _rangeBetween1);
            _sqlStmt.setParameter("accumulationContractFund", _accumulationContractFund);
            _sqlStmt.setParameter("note", _note);
            _sqlStmt.setParameter("isIgnoredFlag", _isIgnoredFlag);

            _returnCode = _stmt.executeUpdate(_sqlStmt.genSQLString());

        }   catch (SQLException e) {
            if (_sqlStmt != null) {
                _cat.warn(_sqlStmt.genSQLString());
            }
            throw e;
        } finally {
            if (_rs != null) { try { _rs.close(); } catch (Exception _e) {} }
            if (_stmt != null) { try { _stmt.close(); } catch (Exception _e) {} }
        }
    }


    @Override
    public void createSpOwnedVendorFund(Connection _conn, int _projObjKey,
    		int _vendorFundKey, int _objKey, int _parentObjKey, int _reportKey,
    		int _createdBy, String _vendorName, long _contractFund,
    		long _incomingFund, String _note, int _seqNo, String _isArchivedFlag)
        throws SQLException {

        StringBuilder _sql = new StringBuilder();
        SQLStatement _sqlStmt = null;
        int _returnCode = 0;

        Statement _stmt = null;
        ResultSet _rs = null;

        try {
            _sql.append(" INSERT INTO sp_owned_vendor_fund( \n");
            _sql.append("        proj_obj_key, \n");
            _sql.append("        vendor_fund_key, \n");
            _sql.append("        obj_key, \n");
            _sql.append("        parent_obj_key, \n");
            _sql.append("        report_key, \n");
            _sql.append("        created_by, \n");
            _sql.append("        vendor_name, \n");
            _sql.append("        contract_fund, \n");
            _sql.append("        incoming_fund, \n");
            _sql.append("        note, \n");
            _sql.append("        seq_no, \n");
            _sql.append("        is_archived_flag \n");
            _sql.append("        ) VALUES ( \n");
            _sql.append("        :projObjKey, \n");
            _sql.append("        :vendorFundKey, \n");
            _sql.append("        :objKey, \n");
            _sql.append("        :parentObjKey, \n");
            _sql.append("        :reportKey, \n");
            _sql.append("        :createdBy, \n");
            _sql.append("        :vendorName, \n");
            _sql.append("        :contractFund, \n");
            _sql.append("        :incomingFund, \n");
            _sql.append("        :note, \n");
            _sql.append("        :seqNo, \n");
            _sql.append("        :isArchivedFlag \n");
            _sql.append("        )");

            _stmt = _conn.createStatement();
            _sqlStmt = getSQLStatement(_sql.toString());

            _sqlStmt.setParameter("projObjKey", _projObjKey);
            _sqlStmt.setParameter("vendorFundKey", _vendorFundKey);
            _sqlStmt.setParameter("objKey", _objKey);
            _sqlStmt.setParameter("parentObjKey", _parentObjKey);
            _sqlStmt.setParameter("reportKey", _reportKey);
            _sqlStmt.setParameter("createdBy", _createdBy);
            _sqlStmt.setParameter("vendorName", _vendorName);
            _sqlStmt.setParameter("contractFund", _contractFund);
            _sqlStmt.setParameter("incomingFund", _incomingFund);
            _sqlStmt.setParameter("note", _note);
            _sqlStmt.setParameter("seqNo", _seqNo);
            _sqlStmt.setParameter("isArchivedFlag", _isArchivedFlag);

            _returnCode = _stmt.executeUpdate(_sqlStmt.genSQLString());

        }   catch (SQLException e) {
            if (_sqlStmt != null) {
                _cat.warn(_sqlStmt.genSQLString());
            }
            throw e;
        } finally {
            if (_rs != null) { try { _rs.close(); } catch (Exception _e) {} }
            if (_stmt != null) { try { _stmt.close(); } catch (Exception _e) {} }
        }
    }


    @Override
    public void createSpOwnedCurriculumFund(Connection _conn,
    		int _projObjKey, int _curriculumFundKey, int _objKey,
    		int _parentObjKey, int _reportKey, int _createdBy, String _summary,
    		int _planClassesCount, int _planPeopleCount, int _actualClassesCount,
    		int _actualPeopleCount, long _actualIncomingFund, String _note,
    		int _seqNo, String _isArchivedFlag)
        throws SQLException {

        StringBuilder _sql = new StringBuilder();
        SQLStatement _sqlStmt = null;
        int _returnCode = 0;

        Statement _stmt = null;
        ResultSet _rs = null;

        try {
            _sql.append(" INSERT INTO sp_owned_curriculum_fund( \n");
            _sql.append("        proj_obj_key, \n");
            _sql.append("        curriculum_fund_key, \n");
            _sql.append("        obj_key, \n");
            _sql.append("        parent_obj_key, \n");
            _sql.append("        report_key, \n");
            _sql.append("        created_by, \n");
            _sql.append("        summary, \n");
            _sql.append("        plan_classes_count, \n");
            _sql.append("        plan_people_count, \n");
            _sql.append("        actual_classes_count, \n");
            _sql.append("        actual_people_count, \n");
            _sql.append("        actual_incoming_fund, \n");
            _sql.append("        note, \n");
            _sql.append("        seq_no, \n");
            _sql.append("        is_archived_flag \n");
            _sql.append("        ) VALUES ( \n");
            _sql.append("        :projObjKey, \n");
            _sql.append("        :curriculumFundKey, \n");
            _sql.append("        :objKey, \n");
            _sql.append("        :parentObjKey, \n");
            _sql.append("        :reportKey, \n");
            _sql.append("        :createdBy, \n");
            _sql.append("        :summary, \n");
            _sql.append("        :planClassesCount, \n");
            _sql.append("        :planPeopleCount, \n");
            _sql.append("        :actualClassesCount, \n");
            _sql.append("        :actualPeopleCount, \n");
            _sql.append("        :actualIncomingFund, \n");
            _sql.append("        :note, \n");
            _sql.append("        :seqNo, \n");
            _sql.append("        :isArchivedFlag \n");
            _sql.append("        )");

            _stmt = _conn.createStatement();
            _sqlStmt = getSQLStatement(_sql.toString());

            _sqlStmt.setParameter("projObjKey", _projObjKey);
            _sqlStmt.setParameter("curriculumFundKey", _curriculumFundKey);
            _sqlStmt.setParameter("objKey", _objKey);
            _sqlStmt.setParameter("parentObjKey", _parentObjKey);
            _sqlStmt.setParameter("reportKey", _reportKey);
            _sqlStmt.setParameter("createdBy", _createdBy);
            _sqlStmt.setParameter("summary", _summary);
            _sqlStmt.setParameter("planClassesCount", _planClassesCount);
            _sqlStmt.setParameter("planPeopleCount", _planPeopleCount);
            _sqlStmt.setParameter("actualClassesCount", _actualClassesCount);
            _sqlStmt.setParameter("actualPeopleCount", _actualPeopleCount);
            _sqlStmt.setParameter("actualIncomingFund", _actualIncomingFund);
            _sqlStmt.setParameter("note", _note);
            _sqlStmt.setParameter("seqNo", _seqNo);
            _sqlStmt.setParameter("isArchivedFlag", _isArchivedFlag);

            _returnCode = _stmt.executeUpdate(_sqlStmt.genSQLString());

        }   catch (SQLException e) {
            if (_sqlStmt != null) {
                _cat.warn(_sqlStmt.genSQLString());
            }
            throw e;
        } finally {
            if (_rs != null) { try { _rs.close(); } catch (Exception _e) {} }
            if (_stmt != null) { try { _stmt.close(); } catch (Exception _e) {} }
        }
    }


    @Override
    public void createSpProjSettings(Connection _conn, int _companyKey,
    		int _projObjKey, String _rptPeriod)
        throws SQLException {

        StringBuilder _sql = new StringBuilder();
        SQLStatement _sqlStmt = null;
        int _returnCode = 0;

        Statement _stmt = null;
        ResultSet _rs = null;

        try {
            _sql.append(" INSERT INTO sp_proj_settings( \n");
            _sql.append("        company_key, \n");
            _sql.append("        proj_obj_key, \n");
            _sql.append("        rpt_period \n");
            _sql.append("        ) VALUES ( \n");
            _sql.append("        :companyKey, \n");
            _sql.append("        :projObjKey, \n");
            _sql.append("        :rptPeriod \n");
            _sql.append("        )");

            _stmt = _conn.createStatement();
            _sqlStmt = getSQLStatement(_sql.toString());

            _sqlStmt.setParameter("companyKey", _companyKey);
            _sqlStmt.setParameter("projObjKey", _projObjKey);
            _sqlStmt.setParameter("rptPeriod", _rptPeriod);

            _returnCode = _stmt.executeUpdate(_sqlStmt.genSQLString());

        }   catch (SQLException e) {
            if (_sqlStmt != null) {
                _cat.warn(_sqlStmt.genSQLString());
            }
            throw e;
        } finally {
            if (_rs != null) { try { _rs.close(); } catch (Exception _e) {} }
            if (_stmt != null) { try { _stmt.close(); } catch (Exception _e) {} }
        }
    }


    @Override
    public void updateSpManpowerRequirement(Connection _conn, int _manpowerKey,
    		String _identificationNumbers, int _nationality, int _gender,
    		String _name, int _educationQualifications, int _graduationYear,
    		int _graduationMonth, String _experience, double _workingSeniority,
    		int _officialRank, String _post, double _investedMonth,
    		int _employedState, String _note)
        throws SQLException {

        StringBuilder _sql = new StringBuilder();
        SQLStatement _sqlStmt = null;
        int _returnCode = 0;

        Statement _stmt = null;
        ResultSet _rs = null;

        try {
            _sql.append(" UPDATE sp_manpower_requirement SET \n");
            _sql.append("            identification_numbers = :identificationNumbers, \n");
            _sql.append("            nationality = :nationality, \n");
            _sql.append("            gender = :gender, \n");
            _sql.append("            name = :name, \n");
            _sql.append("            education_qualifications = :educationQualifications, \n");
            _sql.append("            graduation_year = :graduationYear, \n");
            _sql.append("            graduation_month = :graduationMonth, \n");
            _sql.append("            experience = :experience, \n");
            _sql.append("            working_seniority = :workingSeniority, \n");
            _sql.append("            official_rank = :officialRank, \n");
            _sql.append("            post = :post, \n");
            _sql.append("            invested_month = :investedMonth, \n");
            _sql.append("            employed_state = :employedState, \n");
            _sql.append("            note = :note \n");
            _sql.append("        WHERE manpower_key = :manpowerKey");

            _stmt = _conn.createStatement();
            _sqlStmt = getSQLStatement(_sql.toString());

            _sqlStmt.setParameter("manpowerKey", _manpowerKey);
            _sqlStmt.setParameter("identificationNumbers", _identificationNumbers);
            _sqlStmt.setParameter("nationality", _nationality);
            _sqlStmt.setParameter("gender", _gender);
            _sqlStmt.setParameter("name", _name);
            _sqlStmt.setParameter("educationQualifications", _educationQualifications);
            _sqlStmt.setParameter("graduationYear", _graduationYear);
            _sqlStmt.setParameter("graduationMonth", _graduationMonth);
            _sqlStmt.setParameter("experience", _experience);
            _sqlStmt.setParameter("workingSeniority", _workingSeniority);
            _sqlStmt.setParameter("officialRank", _officialRank);
            _sqlStmt.setParameter("post", _post);
            _sqlStmt.setParameter("investedMonth", _investedMonth);
            _sqlStmt.setParameter("employedState", _employedState);
            _sqlStmt.setParameter("note", _note);

            _returnCode = _stmt.executeUpdate(_sqlStmt.genSQLString());

        }   catch (SQLException e) {
            if (_sqlStmt != null) {
                _cat.warn(_sqlStmt.genSQLString());
            }
            throw e;
        } finally {
            if (_rs != null) { try { _rs.close(); } catch (Exception _e) {} }
            if (_stmt != null) { try { _stmt.close(); } catch (Exception _e) {} }
        }
    }


    @Override
    public void updateSpBudget(Connection _conn, int _budgetKey,
    		int _order1Subject, int _order2Subject, String _order2SubjectExt,
    		int _order3Subject, String _order3SubjectExt, int _order4Subject,
    		String _order4SubjectExt, double _idbFund, double _idbFundPercent,
    		double _ownedFund, double _ownedFundPercent, double _fundSum,
    		double _fundSumPercent, String _valuateDesc, int _seqNo,
    		String _isArchivedFlag)
        throws SQLException {

        StringBuilder _sql = new StringBuilder();
        SQLStatement _sqlStmt = null;
        int _returnCode = 0;

        Statement _stmt = null;
        ResultSet _rs = null;

        try {
            _sql.append(" UPDATE sp_budget SET \n");
            _sql.append("                order_1_subject = :order1Subject, \n");
            _sql.append("                order_2_subject = :order2Subject, \n");
            _sql.append("                order_2_subject_ext = :order2SubjectExt, \n");
            _sql.append("                order_3_subject = :order3Subject, \n");
            _sql.append("                order_3_subject_ext = :order3SubjectExt, \n");
            _sql.append("                order_4_subject = :order4Subject, \n");
            _sql.append("                order_4_subject_ext = :order4SubjectExt, \n");
            _sql.append("                idb_fund = :idbFund, \n");
            _sql.append("                idb_fund_percent = :idbFundPercent, \n");
            _sql.append("                owned_fund = :ownedFund, \n");
            _sql.append("                owned_fund_percent = :ownedFundPercent, \n");
            _sql.append("                fund_sum = :fundSum, \n");
            _sql.append("                fund_sum_percent = :fundSumPercent, \n");
            _sql.append("                valuate_description = :valuateDesc, \n");
            _sql.append("                seq_no = :seqNo, \n");
            _sql.append("                is_archived_flag = :isArchivedFlag \n");
            _sql.append("            WHERE budget_key = :budgetKey");

            _stmt = _conn.createStatement();
            _sqlStmt = getSQLStatement(_sql.toString());

            _sqlStmt.setParameter("budgetKey", _budgetKey);
            _sqlStmt.setParameter("order1Subject", _order1Subject);
            _sqlStmt.setParameter("order2Subject", _order2Subject);
            _sqlStmt.setParameter("order2SubjectExt", _order2SubjectExt);
            _sqlStmt.setParameter("order3Subject", _order3Subject);
            _sqlStmt.setParameter("order3SubjectExt", _order3SubjectExt);
            _sqlStmt.setParameter("order4Subject", _order4Subject);
            _sqlStmt.setParameter("order4SubjectExt", _order4SubjectExt);
            _sqlStmt.setParameter("idbFund", _idbFund);
            _sqlStmt.setParameter("idbFundPercent", _idbFundPercent);
            _sqlStmt.setParameter("ownedFund", _ownedFund);
            _sqlStmt.setParameter("ownedFundPercent", _ownedFundPercent);
            _sqlStmt.setParameter("fundSum", _fundSum);
            _sqlStmt.setParameter("fundSumPercent", _fundSumPercent);
            _sqlStmt.setParameter("valuateDesc", _valuateDesc);
            _sqlStmt.setParameter("seqNo", _seqNo);
            _sqlStmt.setParameter("isArchivedFlag", _isArchivedFlag);

            _returnCode = _stmt.executeUpdate(_sqlStmt.genSQLString());

        }   catch (SQLException e) {
            if (_sqlStmt != null) {
                _cat.warn(_sqlStmt.genSQLString());
            }
            throw e;
        } finally {
            if (_rs != null) { try { _rs.close(); } catch (Exception _e) {} }
            if (_stmt != null) { try { _stmt.close(); } catch (Exception _e) {} }
        }
    }


    @Override
    public void deleteSpBudget(Connection _conn, int _budgetKey)
        throws SQLException {

        StringBuilder _sql = new StringBuilder();
        SQLStatement _sqlStmt = null;
        int _returnCode = 0;

        Statement _stmt = null;
        ResultSet _rs = null;

        try {
            _sql.append(" DELETE FROM sp_budget \n");
            _sql.append("            WHERE budget_key = :budgetKey");

            _stmt = _conn.createStatement();
            _sqlStmt = getSQLStatement(_sql.toString());

            _sqlStmt.setParameter("budgetKey", _budgetKey);

            _returnCode = _stmt.executeUpdate(_sqlStmt.genSQLString());

        }   catch (SQLException e) {
            if (_sqlStmt != null) {
                _cat.warn(_sqlStmt.genSQLString());
            }
            throw e;
        } finally {
            if (_rs != null) { try { _rs.close(); } catch (Exception _e) {} }
            if (_stmt != null) { try { _stmt.close(); } catch (Exception _e) {} }
        }
    }

    /**
 * Writes updates to the project tables through a connection the caller supplies. Every method
 * follows one pattern. It builds an UPDATE with named placeholders, binds values through the
 * SQLStatement from DaoBase, renders it to a plain SQL string and runs it on a fresh Statement.
 * The connection is never closed, committed or rolled back here, so the caller owns the
 * transaction boundaries and the connection's lifetime.
 */

    /**
     * Overwrites every listed column of one sp_subproject_info row chosen by subprojectKey. There
     * is no partial update: a caller changing only the status still has to pass the current values
     * of the other eleven fields. contractFundSum is stored as given and is not checked against
     * contractCommissionedFund plus contractOwnedFund. For example, 300 and 200 with a sum of 600
     * would be written unchanged.
     */
    @Override
    public void updateSpSubprojectInfo(Connection _conn,
                                       int subprojectKey,
                                       String planSubprojectSummary,
                                       String actualSubprojectSummary,
                                       int status,
                                       int verifiedFinishSeason,
                                       String planSubcontractUnit,
                                       String actualSubcontractUnit,
                                       double subprojectBudget,
                                       double contractCommissionedFund,
                                       double contractOwnedFund,
                                       double contractFundSum,
                                       String note,
                                       int originalLaborTaskKey) throws SQLException {

        StringBuilder _sql = new StringBuilder();
        SQLStatement _sqlStmt = null;
        int _returnCode = 0;
        Statement _stmt = null;
        ResultSet _rs = null;

        try {
            _sql.append(" UPDATE sp_subproject_info SET \n");
            _sql.append("            plan_subproject_summary = :planSubprojectSummary, \n");
            _sql.append("            actual_subproject_summary = :actualSubprojectSummary, \n");
            _sql.append("            status = :status, \n");
            _sql.append("            verified_finish_season = :verifiedFinishSeason, \n");
            _sql.append("            plan_subcontract_unit = :planSubcontractUnit, \n");
            _sql.append("            actual_subcontract_unit = :actualSubcontractUnit, \n");
            _sql.append("            subproject_budget = :subprojectBudget, \n");
            _sql.append("            contract_commissioned_fund = :contractCommissionedFund, \n");
            _sql.append("            contract_owned_fund = :contractOwnedFund, \n");
            _sql.append("            contract_fund_sum = :contractFundSum, \n");
            _sql.append("            note = :note, \n");
            _sql.append("            original_labor_task_key = :originalLaborTaskKey \n");
            _sql.append("        WHERE subproject_key = :subprojectKey");

            // The statement is created before the SQL is bound. If createStatement fails, _sqlStmt
            // is still null and the catch block logs nothing.
            _stmt = _conn.createStatement();
            _sqlStmt = getSQLStatement(_sql.toString());
            // Binding is by name, so the order of these calls does not matter. Each name must
            // match its placeholder in the SQL text exactly.
            _sqlStmt.setParameter("subprojectKey", subprojectKey);
            _sqlStmt.setParameter("planSubprojectSummary", planSubprojectSummary);
            _sqlStmt.setParameter("actualSubprojectSummary", actualSubprojectSummary);
            _sqlStmt.setParameter("status", status);
            _sqlStmt.setParameter("verifiedFinishSeason", verifiedFinishSeason);
            _sqlStmt.setParameter("planSubcontractUnit", planSubcontractUnit);
            _sqlStmt.setParameter("actualSubcontractUnit", actualSubcontractUnit);
            _sqlStmt.setParameter("subprojectBudget", subprojectBudget);
            _sqlStmt.setParameter("contractCommissionedFund", contractCommissionedFund);
            _sqlStmt.setParameter("contractOwnedFund", contractOwnedFund);
            _sqlStmt.setParameter("contractFundSum", contractFundSum);
            _sqlStmt.setParameter("note", note);
            _sqlStmt.setParameter("originalLaborTaskKey", originalLaborTaskKey);

            // The row count is kept in a local and not returned. A subprojectKey that matches no
            // row updates nothing and raises no error, and the caller cannot tell this from a
            // successful update.
            _returnCode = _stmt.executeUpdate(_sqlStmt.genSQLString());

        } catch (SQLException sqlEx) {
            // On failure, the same rendered SQL string that was executed is logged at warn level,
            // and the original exception is rethrown unchanged. Only SQLException is handled here;
            // any other exception leaves without this log line.
            if (_sqlStmt != null) {
                _cat.warn(_sqlStmt.genSQLString());
            }
            throw sqlEx;
        } finally {
            if (_rs != null) {
                try { _rs.close(); } catch (Exception ignored) {}
            }
            // Close failures are swallowed so that an exception thrown in the finally block cannot
            // replace the SQLException being rethrown from the catch block.
            if (_stmt != null) {
                try { _stmt.close(); } catch (Exception ignored) {}
            }
        }
    }

    /**
     * Updates the metadata of one version of a project object. The row is found by the pair
     * projObjKey and version, and the version number itself is not changed. lastModifiedAt is
     * written as passed, not taken from the database clock.
     */
    @Override
    public void updateProjVersion(Connection _conn,
                                      int projObjKey,
                                      int version,
                                      Timestamp lastModifiedAt,
                                      String versionType,
                                      String beingVerifiedFlag,
                                      int reason,
                                      String reasonExt,
                                      String note,
                                      String memo) throws SQLException {

        StringBuilder _sql = new StringBuilder();
        SQLStatement _sqlStmt = null;
        int _returnCode = 0;
        Statement _stmt = null;
        ResultSet _rs = null;

        try {
            _sql.append(" UPDATE proj_version SET \n");
            _sql.append("            last_modified_at = :lastModifiedAt, \n");
            _sql.append("            version_type = :versionType, \n");
            _sql.append("            being_verified_flag = :beingVerifiedFlag, \n");
            _sql.append("            reason = :reason, \n");
            _sql.append("            reason_ext = :reasonExt, \n");
            _sql.append("            note = :note, \n");
            _sql.append("            memo = :memo \n");
            // Both conditions are needed. Without the version filter, every version of the project
            // object would receive the same values.
            _sql.append("        WHERE proj_obj_key = :projObjKey \n");
            _sql.append("            AND version = :version");

            _stmt = _conn.createStatement();
            _sqlStmt = getSQLStatement(_sql.toString());
            _sqlStmt.setParameter("projObjKey", projObjKey);
            _sqlStmt.setParameter("version", version);
            _sqlStmt.setParameter("lastModifiedAt", lastModifiedAt);
            _sqlStmt.setParameter("versionType", versionType);
            _sqlStmt.setParameter("beingVerifiedFlag", beingVerifiedFlag);
            _sqlStmt.setParameter("reason", reason);
            _sqlStmt.setParameter("reasonExt", reasonExt);
            _sqlStmt.setParameter("note", note);
            _sqlStmt.setParameter("memo", memo);

            _returnCode = _stmt.executeUpdate(_sqlStmt.genSQLString());

        } catch (SQLException sqlEx) {
            if (_sqlStmt != null) {
                _cat.warn(_sqlStmt.genSQLString());
            }
            throw sqlEx;
        } finally {
            if (_rs != null) {
                try { _rs.close(); } catch (Exception ignored) {}
            }
            if (_stmt != null) {
                try { _stmt.close(); } catch (Exception ignored) {}
            }
        }
    }

    /**
     * Updates the current version, verification flag and type of one phase report.
     * report_finish_at is left as stored; updateSpPhaseReportFinishAt is the method that sets it.
     */
    @Override
    public void updateSpPhaseReport(Connection _conn,
                                    int reportKey,
                                    int currentVersion,
                                    String beingVerifiedFlag,
                                    String reportType) throws SQLException {

        StringBuilder _sql = new StringBuilder();
        SQLStatement _sqlStmt = null;
        int _returnCode = 0;
        Statement _stmt = null;
        ResultSet _rs = null;

        try {
            _sql.append(" UPDATE sp_phase_report SET \n");
            _sql.append("            current_version = :currentVersion, \n");
            _sql.append("            being_verified_flag = :beingVerifiedFlag, \n");
            _sql.append("            report_type = :reportType \n");
            _sql.append("        WHERE report_key = :reportKey");

            _stmt = _conn.createStatement();
            _sqlStmt = getSQLStatement(_sql.toString());
            _sqlStmt.setParameter("reportKey", reportKey);
            _sqlStmt.setParameter("currentVersion", currentVersion);
            _sqlStmt.setParameter("beingVerifiedFlag", beingVerifiedFlag);
            _sqlStmt.setParameter("reportType", reportType);

            _returnCode = _stmt.executeUpdate(_sqlStmt.genSQLString());

        } catch (SQLException sqlEx) {
            if (_sqlStmt != null) {
                _cat.warn(_sqlStmt.genSQLString());
            }
            throw sqlEx;
        } finally {
            if (_rs != null) {
                try { _rs.close(); } catch (Exception ignored) {}
            }
            if (_stmt != null) {
                try { _stmt.close(); } catch (Exception ignored) {}
            }
        }
    }

    /**
     * Sets only report_finish_at of one phase report, so it can change without touching the
     * version or verification fields. The value is an int written as passed; this method does not
     * check its unit or range.
     */
    @Override
    public void updateSpPhaseReportFinishAt(Connection _conn,
                                            int reportKey,
                                            int reportFinishAt) throws SQLException {

        StringBuilder _sql = new StringBuilder();
        SQLStatement _sqlStmt = null;
        int _returnCode = 0;
        Statement _stmt = null;
        ResultSet _rs = null;

        try {
            _sql.append(" UPDATE sp_phase_report SET \n");
            _sql.append("            report_finish_at = :reportFinishAt \n");
            _sql.append("        WHERE report_key = :reportKey");

            _stmt = _conn.createStatement();
            _sqlStmt = getSQLStatement(_sql.toString());
            _sqlStmt.setParameter("reportKey", reportKey);
            _sqlStmt.setParameter("reportFinishAt", reportFinishAt);

            _returnCode = _stmt.executeUpdate(_sqlStmt.genSQLString());

        } catch (SQLException sqlEx) {
            if (_sqlStmt != null) {
                _cat.warn(_sqlStmt.genSQLString());
            }
            throw sqlEx;
        } finally {
            if (_rs != null) {
                try { _rs.close(); } catch (Exception ignored) {}
            }
            if (_stmt != null) {
                try { _stmt.close(); } catch (Exception ignored) {}
            }
        }
    }

    /**
     * Overwrites all nine xda columns of one sp_research_achievement row chosen by achievementKey.
     * Any column meant to stay as it is must be passed with its current value.
     */
    @Override
    public void updateSpResearchAchievement(Connection _conn,
                                            int achievementKey,
                                            String xda0,
                                            String xda1,
                                            String xda2,
                                            String xda3,
                                            String xda4,
                                            String xda5,
                                            String xda6,
                                            String xda7,
                                            String xda8) throws SQLException {

        StringBuilder _sql = new StringBuilder();
        SQLStatement _sqlStmt = null;
        int _returnCode = 0;
        Statement _stmt = null;
        ResultSet _rs = null;

        try {
            _sql.append(" UPDATE sp_research_achievement SET \n");
            _sql.append("            xda0 = :xda0, \n");
            _sql.append("            xda1 = :xda1, \n");
            _sql.append("            xda2 = :xda2, \n");
            _sql.append("            xda3 = :xda3, \n");
            _sql.append("            xda4 = :xda4, \n");
            _sql.append("            xda5 = :xda5, \n");
            _sql.append("            xda6 = :xda6, \n");
            _sql.append("            xda7 = :xda7, \n");
            _sql.append("            xda8 = :xda8 \n");
            _sql.append("        WHERE achievement_key = :achievementKey");

            _stmt = _conn.createStatement();
            _sqlStmt = getSQLStatement(_sql.toString());
            _sqlStmt.setParameter("achievementKey", achievementKey);
            _sqlStmt.setParameter("xda0", xda0);
            _sqlStmt.setParameter("xda1", xda1);
            _sqlStmt.setParameter("xda2", xda2);
            _sqlStmt.setParameter("xda3", xda3);
            _sqlStmt.setParameter("xda4", xda4);
            _sqlStmt.setParameter("xda5", xda5);
            _sqlStmt.setParameter("xda6", xda6);
            _sqlStmt.setParameter("xda7", xda7);
            _sqlStmt.setParameter("xda8", xda8);

            _returnCode = _stmt.executeUpdate(_sqlStmt.genSQLString());

        } catch (SQLException sqlEx) {
            if (_sqlStmt != null) {
                _cat.warn(_sqlStmt.genSQLString());
            }
            throw sqlEx;
        } finally {
            if (_rs != null) {
                try { _rs.close(); } catch (Exception ignored) {}
            }
            if (_stmt != null) {
                try { _stmt.close(); } catch (Exception ignored) {}
            }
        }
    }

    /**
     * Writes the plan, actual and difference amounts of one expenditure row as doubles. Nothing
     * here computes differenceFundSum from planFundSum and actualFundSum, or any sum from its
     * parts. All ten values are stored exactly as passed, so keeping them consistent is up to the
     * caller.
     */
    @Override
    public void updateSpBudgetExpenditure(Connection _conn,
                                          int expenditureKey,
                                          double planGovFund,
                                          double planOwnedFund,
                                          double planFundSum,
                                          double actualGovFund,
                                          double actualOwnedFund,
                                          double actualFundSum,
                                          double differenceGovFund,
                                          double differenceOwnedFund,
                                          double differenceFundSum,
                                          String differenceDescription) throws SQLException {

        StringBuilder _sql = new StringBuilder();
        SQLStatement _sqlStmt = null;
        int _returnCode = 0;
        Statement _stmt = null;
        ResultSet _rs = null;

        try {
            _sql.append(" UPDATE sp_budget_expenditure SET \n");
            _sql.append("            plan_gov_fund = :planGovFund, \n");
            _sql.append("            plan_owned_fund = :planOwnedFund, \n");
            _sql.append("            plan_fund_sum = :planFundSum, \n");
            _sql.append("            actual_gov_fund = :actualGovFund, \n");
            _sql.append("            actual_owned_fund = :actualOwnedFund, \n");
            _sql.append("            actual_fund_sum = :actualFundSum, \n");
            _sql.append("            difference_gov_fund = :differenceGovFund, \n");
            _sql.append("            difference_owned_fund = :differenceOwnedFund, \n");
            _sql.append("            difference_fund_sum = :differenceFundSum, \n");
            _sql.append("            difference_description = :differenceDescription \n");
            _sql.append("        WHERE expenditure_key = :expenditureKey");

            _stmt = _conn.createStatement();
            _sqlStmt = getSQLStatement(_sql.toString());
            _sqlStmt.setParameter("expenditureKey", expenditureKey);
            _sqlStmt.setParameter("planGovFund", planGovFund);
            _sqlStmt.setParameter("planOwnedFund", planOwnedFund);
            _sqlStmt.setParameter("planFundSum", planFundSum);
            _sqlStmt.setParameter("actualGovFund", actualGovFund);
            _sqlStmt.setParameter("actualOwnedFund", actualOwnedFund);
            _sqlStmt.setParameter("actualFundSum", actualFundSum);
            _sqlStmt.setParameter("differenceGovFund", differenceGovFund);
            _sqlStmt.setParameter("differenceOwnedFund", differenceOwnedFund);
            _sqlStmt.setParameter("differenceFundSum", differenceFundSum);
            _sqlStmt.setParameter("differenceDescription", differenceDescription);

            _returnCode = _stmt.executeUpdate(_sqlStmt.genSQLString());

        } catch (SQLException sqlEx) {
            if (_sqlStmt != null) {
                _cat.warn(_sqlStmt.genSQLString());
            }
            throw sqlEx;
        } finally {
            if (_rs != null) {
                try { _rs.close(); } catch (Exception ignored) {}
            }
            if (_stmt != null) {
                try { _stmt.close(); } catch (Exception ignored) {}
            }
        }
    }

    /**
     * Overwrites the plan, frozen plan, actual and previous actual amounts of one
     * sp_budget_accumulation row chosen by its own key. Unlike the expenditure update, these
     * amounts are long. Any conversion from a double amount therefore happens in the caller,
     * before this call.
     */
    @Override
    public void updateSpBudgetAccumulation(Connection _conn,
                                           int budgetAccumulationKey,
                                           long planGovFund,
                                           long planOwnedFund,
                                           long frozenPlanGovFund,
                                           long frozenPlanOwnedFund,
                                           long actualGovFund,
                                           long actualOwnedFund,
                                           long previousActualGovFund,
                                           long previousActualOwnedFund,
                                           String note) throws SQLException {

        StringBuilder _sql = new StringBuilder();
        SQLStatement _sqlStmt = null;
        int _returnCode = 0;
        Statement _stmt = null;
        ResultSet _rs = null;

        try {
            _sql.append(" UPDATE sp_budget_accumulation SET \n");
            _sql.append("            plan_gov_fund = :planGovFund, \n");
            _sql.append("            plan_owned_fund = :planOwnedFund, \n");
            _sql.append("            frozen_plan_gov_fund = :frozenPlanGovFund, \n");
            _sql.append("            frozen_plan_owned_fund = :frozenPlanOwnedFund, \n");
            _sql.append("            actual_gov_fund = :actualGovFund, \n");
            _sql.append("            actual_owned_fund = :actualOwnedFund, \n");
            _sql.append("            previous_actual_gov_fund = :previousActualGovFund, \n");
            _sql.append("            previous_actual_owned_fund = :previousActualOwnedFund, \n");
            _sql.append("            note = :note \n");
            _sql.append("        WHERE budget_accumulation_key = :budgetAccumulationKey");

            _stmt = _conn.createStatement();
            _sqlStmt = getSQLStatement(_sql.toString());
            _sqlStmt.setParameter("budgetAccumulationKey", budgetAccumulationKey);
            _sqlStmt.setParameter("planGovFund", planGovFund);
            _sqlStmt.setParameter("planOwnedFund", planOwnedFund);
            _sqlStmt.setParameter("frozenPlanGovFund", frozenPlanGovFund);
            _sqlStmt.setParameter("frozenPlanOwnedFund", frozenPlanOwnedFund);
            _sqlStmt.setParameter("actualGovFund", actualGovFund);
            _sqlStmt.setParameter("actualOwnedFund", actualOwnedFund);
            _sqlStmt.setParameter("previousActualGovFund", previousActualGovFund);
            _sqlStmt.setParameter("previousActualOwnedFund", previousActualOwnedFund);
            _sqlStmt.setParameter("note", note);

            _returnCode = _stmt.executeUpdate(_sqlStmt.genSQLString());

        } catch (SQLException sqlEx) {
            if (_sqlStmt != null) {
                _cat.warn(_sqlStmt.genSQLString());
            }
            throw sqlEx;
        } finally {
            if (_rs != null) {
                try { _rs.close(); } catch (Exception ignored) {}
            }
            if (_stmt != null) {
                try { _stmt.close(); } catch (Exception ignored) {}
            }
        }
    }

    /**
     * Unlike updateSpBudgetAccumulation, this matches rows by project, accumulation type, object
     * and parent object rather than by a single key. It may change any number of rows, including
     * none. Only the plan and frozen plan columns are set; the actual, previous actual and note
     * columns keep their stored values.
     */
    @Override
    public void updateAllSpBudgetAccumulationByObjKey(Connection _conn,
                                                      int projObjKey,
                                                      String accumulationType,
                                                      int objKey,
                                                      int parentObjKey,
                                                      long planGovFund,
                                                      long planOwnedFund,
                                                      long frozenPlanGovFund,
                                                      long frozenPlanOwnedFund) throws SQLException {

        StringBuilder _sql = new StringBuilder();
        SQLStatement _sqlStmt = null;
        int _returnCode = 0;
        Statement _stmt = null;
        ResultSet _rs = null;

        try {
            _sql.append(" UPDATE sp_budget_accumulation SET \n");
            _sql.append("            plan_gov_fund = :planGovFund, \n");
            _sql.append("            plan_owned_fund = :planOwnedFund, \n");
            _sql.append("            frozen_plan_gov_fund = :frozenPlanGovFund, \n");
            _sql.append("            frozen_plan_owned_fund = :frozenPlanOwnedFund \n");
            _sql.append("        WHERE proj_obj_key = :projObjKey \n");
            _sql.append("            AND accumulation_type = :accumulationType \n");
            _sql.append("            AND obj_key = :objKey \n");
            _sql.append("            AND parent_obj_key = :parentObjKey \n");
            // Archived rows are excluded. Only rows with is_archived_flag 'N' get the new plan
            // figures, and archived rows keep the figures they already had.
            _sql.append("            AND is_archived_flag = 'N'");

            _stmt = _conn.createStatement();
            _sqlStmt = getSQLStatement(_sql.toString());
            _sqlStmt.setParameter("projObjKey", projObjKey);
            _sqlStmt.setParameter("accumulationType", accumulationType);
            _sqlStmt.setParameter("objKey", objKey);
            _sqlStmt.setParameter("parentObjKey", parentObjKey);
            _sqlStmt.setParameter("planGovFund", planGovFund);
            _sqlStmt.setParameter("planOwnedFund", planOwnedFund);
            _sqlStmt.setParameter("frozenPlanGovFund", frozenPlanGovFund);
            _sqlStmt.setParameter("frozenPlanOwnedFund", frozenPlanOwnedFund);

            _returnCode = _stmt.executeUpdate(_sqlStmt.genSQLString());

        } catch (SQLException sqlEx) {
            if (_sqlStmt != null) {
                _cat.warn(_sqlStmt.genSQLString());
            }
            throw sqlEx;
        } finally {
            if (_rs != null) {
                try { _rs.close(); } catch (Exception ignored) {}
            }
            if (_stmt != null)  {
                try { _stmt.close(); } catch (Exception ignored) {}
            }
        }
    }

    /**
     * Overwrites the summary, plan, actual and previous actual fund of one settlement row chosen
     * by budgetSettlementKey. The previous actual amount is written as passed and is not copied
     * from the stored actual amount.
     */
    @Override
    public void updateSpBudgetSettlement(Connection _conn,
                                         int budgetSettlementKey,
                                         String summary,
                                         long planFund,
                                         long actualFund,
                                         long previousActualFund) throws SQLException {

        StringBuilder _sql = new StringBuilder();
        SQLStatement _sqlStmt = null;
        int _returnCode = 0;
        Statement _stmt = null;
        ResultSet _rs = null;

        try {
            _sql.append(" UPDATE sp_budget_settlement SET \n");
            _sql.append("            summary = :summary, \n");
            _sql.append("            plan_fund = :planFund, \n");
            _sql.append("            actual_fund = :actualFund, \n");
            _sql.append("            previous_actual_fund = :previousActualFund \n");
            _sql.append("        WHERE budget_settlement_key = :budgetSettlementKey");

            _stmt = _conn.createStatement();
            _sqlStmt = getSQLStatement(_sql.toString());
            _sqlStmt.setParameter("budgetSettlementKey", budgetSettlementKey);
            _sqlStmt.setParameter("summary", summary);
            _sqlStmt.setParameter("planFund", planFund);
            _sqlStmt.setParameter("actualFund", actualFund);
            _sqlStmt.setParameter("previousActualFund", previousActualFund);

            _returnCode = _stmt.executeUpdate(_sqlStmt.genSQLString());

        } catch (SQLException sqlEx) {
            if (_sqlStmt != null) {
                _cat.warn(_sqlStmt.genSQLString());
            }
            throw sqlEx;
        } finally {
            if (_rs != null) {
                try { _rs.close(); } catch (Exception ignored) {}
            }
            if (_stmt != null) {
                try { _stmt.close(); } catch (Exception ignored) {}
            }
        }
    }

    /**
     * Sets plan_fund on every settlement row of the project whose original_settlement_key matches,
     * which may be more than one row or none. The summary and actual amounts are not touched.
     * Unlike updateAllSpBudgetAccumulationByObjKey, this update has no is_archived_flag condition.
     */
    @Override
    public void updateSpBudgetSettlementByOriginalSettlementKey(Connection _conn,
                                                                int projObjKey,
                                                                int originalSettlementKey,
                                                                long planFund) throws SQLException {

        StringBuilder _sql = new StringBuilder();
        SQLStatement _sqlStmt = null;
        int _returnCode = 0;
        Statement _stmt = null;
        ResultSet _rs = null;

        try {
            _sql.append(" UPDATE sp_budget_settlement SET \n");
            _sql.append("            plan_fund = :planFund \n");
            _sql.append("        WHERE proj_obj_key = :projObjKey \n");
            _sql.append("            AND original_settlement_key = :originalSettlementKey");

            _stmt = _conn.createStatement();
            _sqlStmt = getSQLStatement(_sql.toString());
            _sqlStmt.setParameter("projObjKey", projObjKey);
            _sqlStmt.setParameter("originalSettlementKey", originalSettlementKey);
            _sqlStmt.setParameter("planFund", planFund);

            _returnCode = _stmt.executeUpdate(_sqlStmt.genSQLString());

        } catch (SQLException sqlEx) {
            if (_sqlStmt != null) {
                _cat.warn(_sqlStmt.genSQLString());
            }
            throw sqlEx;
        } finally {
            if (_rs != null) {
                try { _rs.close(); } catch (Exception ignored) {}
            }
            if (_stmt != null) {
                try { _stmt.close(); } catch (Exception ignored) {}
            }
        }
    }

    /**
 * Data access for the sp_* project tables. Every method works on the caller's Connection and never
 * commits, rolls back or closes it. Each call opens its own Statement and closes it before
 * returning, so one call's failure leaves the connection usable for the caller's own rollback.
 */

    /**
     * Overwrites every editable column of the one report row identified by project, category and
     * report key together. Callers must pass the current values for any field they do not mean to
     * change, because all five columns are always written.
     */
    @Override
    public void updateSpReportAdditionalAttr(Connection _conn,
                                             int projObjKey,
                                             int reportCategory,
                                             int reportKey,
                                             int rangeBetween0,
                                             int rangeBetween1,
                                             long accumulationContractFund,
                                             String note,
                                             String isIgnoredFlag) throws SQLException
    {
        StringBuilder _sql = new StringBuilder();
        SQLStatement _sqlStmt = null;
        int _returnCode = 0;
        Statement _stmt = null;
        ResultSet _rs = null;

        try
        {

            _sql.append(" UPDATE sp_report_additional_attr SET \n");
            _sql.append("            range_between0 = :rangeBetween0, \n");
            _sql.append("            range_between1 = :rangeBetween1, \n");
            _sql.append("            accumulation_contract_fund = :accumulationContractFund, \n");
            _sql.append("            note = :note, \n");
            _sql.append("            is_ignored_flag = :isIgnoredFlag \n");
            _sql.append("        WHERE proj_obj_key = :projObjKey \n");
            _sql.append("            AND report_category = :reportCategory \n");
            _sql.append("            AND report_key = :reportKey \n");
            // Archived rows are excluded, so an update aimed at an archived report changes nothing
            // and raises no error. This method gives the caller no way to tell a miss from a hit.
            _sql.append("            AND is_archived_flag = 'N'");

            _stmt = _conn.createStatement();

            _sqlStmt = getSQLStatement(_sql.toString());

            // set parameters
            _sqlStmt.setParameter("projObjKey", projObjKey);
            _sqlStmt.setParameter("reportCategory", reportCategory);
            _sqlStmt.setParameter("reportKey", reportKey);
            _sqlStmt.setParameter("rangeBetween0", rangeBetween0);
            _sqlStmt.setParameter("rangeBetween1", rangeBetween1);
            _sqlStmt.setParameter("accumulationContractFund", accumulationContractFund);
            _sqlStmt.setParameter("note", note);
            _sqlStmt.setParameter("isIgnoredFlag", isIgnoredFlag);

            _returnCode = _stmt.executeUpdate(_sqlStmt.genSQLString());

        }
        catch (SQLException sqlError)
        {
            // _sqlStmt is only built after createStatement succeeds, so a failure there logs
            // nothing. A failure during execution logs the text produced by genSQLString before
            // the exception leaves this method.
            if (_sqlStmt != null)
            {
                _cat.warn(_sqlStmt.genSQLString());
            }

            // The original exception is rethrown unchanged, leaving commit or rollback to the
            // caller.
            throw sqlError;
        }
        finally
        {
            // Close failures are swallowed so they cannot replace an SQLException already in
            // flight or a value being returned.
            if (_rs != null)
                try { _rs.close(); } catch (Exception e) {}
            if (_stmt != null)
                try { _stmt.close(); } catch (Exception e) {}
        }
    }

    /**
     * Overwrites name, contract and incoming amounts and note of one vendor fund row by key. No
     * archived filter applies here. Amounts are long, so they are not limited to the int range.
     */
    @Override
    public void updateSpOwnedVendorFund(Connection _conn,
                                        int vendorFundKey,
                                        String vendorName,
                                        long contractFund,
                                        long incomingFund,
                                        String note) throws SQLException
    {
        StringBuilder _sql = new StringBuilder();
        SQLStatement _sqlStmt = null;
        int _returnCode = 0;
        Statement _stmt = null;
        ResultSet _rs = null;

        try
        {

            _sql.append(" UPDATE sp_owned_vendor_fund SET \n");
            _sql.append("            vendor_name = :vendorName, \n");
            _sql.append("            contract_fund = :contractFund, \n");
            _sql.append("            incoming_fund = :incomingFund, \n");
            _sql.append("            note = :note \n");
            _sql.append("        WHERE vendor_fund_key = :vendorFundKey");

            _stmt = _conn.createStatement();

            _sqlStmt = getSQLStatement(_sql.toString());

            // set parameters
            _sqlStmt.setParameter("vendorFundKey", vendorFundKey);
            _sqlStmt.setParameter("vendorName", vendorName);
            _sqlStmt.setParameter("contractFund", contractFund);
            _sqlStmt.setParameter("incomingFund", incomingFund);
            _sqlStmt.setParameter("note", note);

            _returnCode = _stmt.executeUpdate(_sqlStmt.genSQLString());

        }
        catch (SQLException sqlError)
        {
            if (_sqlStmt != null)
            {
                _cat.warn(_sqlStmt.genSQLString());
            }

            throw sqlError;
        }
        finally
        {
            if (_rs != null)
                try { _rs.close(); } catch (Exception e) {}
            if (_stmt != null)
                try { _stmt.close(); } catch (Exception e) {}
        }
    }

    /**
     * Overwrites summary, planned and actual counts, actual incoming fund and note of one
     * curriculum fund row by key. The planned and actual counts are written independently, and no
     * relation between them is checked here.
     */
    @Override
    public void updateSpOwnedCurriculumFund(Connection _conn,
                                            int curriculumFundKey,
                                            String summary,
                                            int planClassesCount,
                                            int planPeopleCount,
                                            int actualClassesCount,
                                            int actualPeopleCount,
                                            long actualIncomingFund,
                                            String note) throws SQLException
    {
        StringBuilder _sql = new StringBuilder();
        SQLStatement _sqlStmt = null;
        int _returnCode = 0;
        Statement _stmt = null;
        ResultSet _rs = null;

        try
        {

            _sql.append(" UPDATE sp_owned_curriculum_fund SET \n");
            _sql.append("            summary = :summary, \n");
            _sql.append("            plan_classes_count = :planClassesCount, \n");
            _sql.append("            plan_people_count = :planPeopleCount, \n");
            _sql.append("            actual_classes_count = :actualClassesCount, \n");
            _sql.append("            actual_people_count = :actualPeopleCount, \n");
            _sql.append("            actual_incoming_fund = :actualIncomingFund, \n");
            _sql.append("            note = :note \n");
            _sql.append("        WHERE curriculum_fund_key = :curriculumFundKey");

            _stmt = _conn.createStatement();

            _sqlStmt = getSQLStatement(_sql.toString());

            // set parameters
            _sqlStmt.setParameter("curriculumFundKey", curriculumFundKey);
            _sqlStmt.setParameter("summary", summary);
            _sqlStmt.setParameter("planClassesCount", planClassesCount);
            _sqlStmt.setParameter("planPeopleCount", planPeopleCount);
            _sqlStmt.setParameter("actualClassesCount", actualClassesCount);
            _sqlStmt.setParameter("actualPeopleCount", actualPeopleCount);
            _sqlStmt.setParameter("actualIncomingFund", actualIncomingFund);
            _sqlStmt.setParameter("note", note);

            _returnCode = _stmt.executeUpdate(_sqlStmt.genSQLString());

        }
        catch (SQLException sqlError)
        {
            if (_sqlStmt != null)
            {
                _cat.warn(_sqlStmt.genSQLString());
            }

            throw sqlError;
        }
        finally
        {
            if (_rs != null)
                try { _rs.close(); } catch (Exception e) {}
            if (_stmt != null)
                try { _stmt.close(); } catch (Exception e) {}
        }
    }

    /**
     * Counts child task rows for a parent at one version, archived rows included.
     * countActiveSPTaskByParent is the variant that skips archived rows.
     */
    @Override
    public int countSPTaskByParent(Connection _conn,
                                   int parentObjKey,
                                   int version) throws SQLException
    {
        StringBuilder _sql = new StringBuilder();
        SQLStatement _sqlStmt = null;
        int _returnCode = 0;
        Statement _stmt = null;
        ResultSet _rs = null;

        try
        {
            _sql.append(" SELECT COUNT(1) \n");
            _sql.append("    FROM sp_task_additional_attr \n");
            _sql.append("    WHERE parent_obj_key = :parentObjKey AND \n");
            _sql.append("        version = :version");

            _stmt = _conn.createStatement();

            _sqlStmt = getSQLStatement(_sql.toString());

            // set parameters
            _sqlStmt.setParameter("parentObjKey", parentObjKey);
            _sqlStmt.setParameter("version", version);


            _rs = _stmt.executeQuery(_sqlStmt.genSQLString());

            // COUNT always yields exactly one row, so the 0 below only guards an empty result.
            // Returning from inside try still runs the finally block, which closes the ResultSet
            // and Statement.
            if (_rs.next())
            {
                return _rs.getInt(1);
            }

            return 0;
        }
        catch (SQLException sqlError)
        {
            if (_sqlStmt != null)
            {
                _cat.warn(_sqlStmt.genSQLString());
            }

            throw sqlError;
        }
        finally
        {
            if (_rs != null)
                try { _rs.close(); } catch (Exception e) {}
            if (_stmt != null)
                try { _stmt.close(); } catch (Exception e) {}
        }
    }

    /**
     * Same count as countSPTaskByParent but restricted to is_archived_flag = 'N'. For the same
     * data it is never greater than the unfiltered count.
     */
    @Override
    public int countActiveSPTaskByParent(Connection _conn,
                                         int parentObjKey,
                                         int version) throws SQLException
    {
        StringBuilder _sql = new StringBuilder();
        SQLStatement _sqlStmt = null;
        int _returnCode = 0;
        Statement _stmt = null;
        ResultSet _rs = null;

        try
        {
            _sql.append(" SELECT COUNT(1) \n");
            _sql.append("    FROM sp_task_additional_attr \n");
            _sql.append("    WHERE parent_obj_key = :parentObjKey AND \n");
            _sql.append("        version = :version AND \n");
            _sql.append("        is_archived_flag = 'N'");

            _stmt = _conn.createStatement();

            _sqlStmt = getSQLStatement(_sql.toString());

            // set parameters
            _sqlStmt.setParameter("parentObjKey", parentObjKey);
            _sqlStmt.setParameter("version", version);


            _rs = _stmt.executeQuery(_sqlStmt.genSQLString());

            if (_rs.next())
            {
                return _rs.getInt(1);
            }

            return 0;
        }
        catch (SQLException sqlError)
        {
            if (_sqlStmt != null)
            {
                _cat.warn(_sqlStmt.genSQLString());
            }

            throw sqlError;
        }
        finally
        {
            if (_rs != null)
                try { _rs.close(); } catch (Exception e) {}
            if (_stmt != null)
                try { _stmt.close(); } catch (Exception e) {}
        }
    }

    /**
     * Sets seq_no of one manpower requirement. There is no archived filter, so archived rows can
     * be renumbered too. This method does not compare seq_no with other rows, so keeping an
     * ordering consistent is up to the caller.
     */
    @Override
    public void updateSpManpowerRequirementSeqNo(Connection _conn,
                                                 int manpowerKey,
                                                 int seqNo) throws SQLException
    {
        StringBuilder _sql = new StringBuilder();
        SQLStatement _sqlStmt = null;
        int _returnCode = 0;
        Statement _stmt = null;
        ResultSet _rs = null;

        try
        {

            _sql.append(" UPDATE sp_manpower_requirement \n");
            _sql.append("        SET seq_no = :seqNo \n");
            _sql.append("        WHERE manpower_key = :manpowerKey");

            _stmt = _conn.createStatement();

            _sqlStmt = getSQLStatement(_sql.toString());

            // set parameters
            _sqlStmt.setParameter("manpowerKey", manpowerKey);
            _sqlStmt.setParameter("seqNo", seqNo);

            _returnCode = _stmt.executeUpdate(_sqlStmt.genSQLString());

        }
        catch (SQLException sqlError)
        {
            if (_sqlStmt != null)
            {
                _cat.warn(_sqlStmt.genSQLString());
            }

            throw sqlError;
        }
        finally
        {
            if (_rs != null)
                try { _rs.close(); } catch (Exception e) {}
            if (_stmt != null)
                try { _stmt.close(); } catch (Exception e) {}
        }
    }

    /**
     * Sets seq_no of one subproject by key, archived or not. sp_subproject_info carries its own
     * seq_no, which this method leaves as it is.
     */
    @Override
    public void updateSpSubprojectSeqNo(Connection _conn,
                                        int subprojectKey,
                                        int seqNo) throws SQLException
    {
        StringBuilder _sql = new StringBuilder();
        SQLStatement _sqlStmt = null;
        int _returnCode = 0;
        Statement _stmt = null;
        ResultSet _rs = null;

        try
        {

            _sql.append(" UPDATE sp_subproject \n");
            _sql.append("        SET seq_no = :seqNo \n");
            _sql.append("        WHERE subproject_key = :subprojectKey");

            _stmt = _conn.createStatement();

            _sqlStmt = getSQLStatement(_sql.toString());

            // set parameters
            _sqlStmt.setParameter("subprojectKey", subprojectKey);
            _sqlStmt.setParameter("seqNo", seqNo);

            _returnCode = _stmt.executeUpdate(_sqlStmt.genSQLString());

        }
        catch (SQLException sqlError)
        {
            if (_sqlStmt != null)
            {
                _cat.warn(_sqlStmt.genSQLString());
            }

            throw sqlError;
        }
        finally
        {
            if (_rs != null)
                try { _rs.close(); } catch (Exception e) {}
            if (_stmt != null)
                try { _stmt.close(); } catch (Exception e) {}
        }
    }

    /**
     * Writes to sp_manpower_requirement_change, a separate table from sp_manpower_requirement,
     * matched on the same manpower_key column. Renumbering one table does not touch the other.
     */
    @Override
    public void updateSpManpowerRequirementChangeSeqNo(Connection _conn,
                                                       int manpowerKey,
                                                       int seqNo) throws SQLException
    {
        StringBuilder _sql = new StringBuilder();
        SQLStatement _sqlStmt = null;
        int _returnCode = 0;
        Statement _stmt = null;
        ResultSet _rs = null;

        try
        {

            _sql.append(" UPDATE sp_manpower_requirement_change \n");
            _sql.append("        SET seq_no = :seqNo \n");
            _sql.append("        WHERE manpower_key = :manpowerKey");

            _stmt = _conn.createStatement();

            _sqlStmt = getSQLStatement(_sql.toString());

            // set parameters
            _sqlStmt.setParameter("manpowerKey", manpowerKey);
            _sqlStmt.setParameter("seqNo", seqNo);

            _returnCode = _stmt.executeUpdate(_sqlStmt.genSQLString());

        }
        catch (SQLException sqlError)
        {
            if (_sqlStmt != null)
            {
                _cat.warn(_sqlStmt.genSQLString());
            }

            throw sqlError;
        }
        finally
        {
            if (_rs != null)
                try { _rs.close(); } catch (Exception e) {}
            if (_stmt != null)
                try { _stmt.close(); } catch (Exception e) {}
        }
    }

    /**
     * Writes seq_no in sp_subproject_info, not sp_subproject. The two tables are keyed by the same
     * subproject_key but renumbered by separate calls.
     */
    @Override
    public void updateSpSubprojectInfoSeqNo(Connection _conn,
                                            int subprojectKey,
                                            int seqNo) throws SQLException
    {
        StringBuilder _sql = new StringBuilder();
        SQLStatement _sqlStmt = null;
        int _returnCode = 0;
        Statement _stmt = null;
        ResultSet _rs = null;

        try
        {

            _sql.append(" UPDATE sp_subproject_info \n");
            _sql.append("        SET seq_no = :seqNo \n");
            _sql.append("        WHERE subproject_key = :subprojectKey");

            _stmt = _conn.createStatement();

            _sqlStmt = getSQLStatement(_sql.toString());

            // set parameters
            _sqlStmt.setParameter("subprojectKey", subprojectKey);
            _sqlStmt.setParameter("seqNo", seqNo);

            _returnCode = _stmt.executeUpdate(_sqlStmt.genSQLString());

        }
        catch (SQLException sqlError)
        {
            if (_sqlStmt != null)
            {
                _cat.warn(_sqlStmt.genSQLString());
            }

            throw sqlError;
        }
        finally
        {
            if (_rs != null)
                try { _rs.close(); } catch (Exception e) {}
            if (_stmt != null)
                try { _stmt.close(); } catch (Exception e) {}
        }
    }

    /**
     * Sets seq_no of one research achievement by key. No other row is checked or shifted.
     */
    @Override
    public void updateSpResearchAchievementSeqNo(Connection _conn,
                                                 int achievementKey,
                                                 int seqNo) throws SQLException
    {
        StringBuilder _sql = new StringBuilder();
        SQLStatement _sqlStmt = null;
        int _returnCode = 0;
        Statement _stmt = null;
        ResultSet _rs = null;

        try
        {

            _sql.append(" UPDATE sp_research_achievement \n");
            _sql.append("        SET seq_no = :seqNo \n");
            _sql.append("        WHERE achievement_key = :achievementKey");

            _stmt = _conn.createStatement();

            _sqlStmt = getSQLStatement(_sql.toString());

            // set parameters
            _sqlStmt.setParameter("achievementKey", achievementKey);
            _sqlStmt.setParameter("seqNo", seqNo);

            _returnCode = _stmt.executeUpdate(_sqlStmt.genSQLString());

        }
        catch (SQLException sqlError)
        {
            if (_sqlStmt != null)
            {
                _cat.warn(_sqlStmt.genSQLString());
            }

            throw sqlError;
        }
        finally
        {
            if (_rs != null)
                try { _rs.close(); } catch (Exception e) {}
            if (_stmt != null)
                try { _stmt.close(); } catch (Exception e) {}
        }
    }

    /**
     * Physically deletes every appropriated progress report of the project version. No archived
     * flag is consulted, so archived and active rows go alike.
     */
    @Override
    public void deleteSpAppropriatedProgressReports(Connection _conn,
                                                    int projObjKey,
                                                    int version) throws SQLException
    {
        StringBuilder _sql = new StringBuilder();
        SQLStatement _sqlStmt = null;
        int _returnCode = 0;
        Statement _stmt = null;
        ResultSet _rs = null;

        try
        {

            _sql.append(" DELETE FROM sp_app_progress_report \n");
            _sql.append("    WHERE proj_obj_key = :projObjKey \n");
            _sql.append("        AND version = :version");

            _stmt = _conn.createStatement();

            _sqlStmt = getSQLStatement(_sql.toString());

            // set parameters
            _sqlStmt.setParameter("projObjKey", projObjKey);
            _sqlStmt.setParameter("version", version);

            _returnCode = _stmt.executeUpdate(_sqlStmt.genSQLString());

        }
        catch (SQLException sqlError)
        {
            if (_sqlStmt != null)
            {
                _cat.warn(_sqlStmt.genSQLString());
            }

            throw sqlError;
        }
        finally
        {
            if (_rs != null)
                try { _rs.close(); } catch (Exception e) {}
            if (_stmt != null)
                try { _stmt.close(); } catch (Exception e) {}
        }
    }

    /**
     * Trims the appropriated progress reports of one project version to a window of begin values.
     * Unlike deleteSpAppropriatedProgressReports it leaves in-window rows in place. A call that
     * matches nothing deletes nothing and raises no error.
     */
    @Override
    public void deleteSpAppropriatedProgressReportNotRangeAt(Connection _conn,
                                                             int projObjKey,
                                                             int version,
                                                             int rangeBeginAt,
                                                             int rangeFinishAt) throws SQLException
    {
        StringBuilder _sql = new StringBuilder();
        SQLStatement _sqlStmt = null;
        int _returnCode = 0;
        Statement _stmt = null;
        ResultSet _rs = null;

        try
        {

            _sql.append(" DELETE FROM sp_app_progress_report \n");
            _sql.append("    WHERE proj_obj_key = :projObjKey \n");
            _sql.append("        AND version = :version \n");
            // Rows whose progress_begin_at lies between rangeBeginAt and rangeFinishAt, both ends
            // inclusive, are kept; every other row for this project and version is deleted. With
            // rangeBeginAt 3 and rangeFinishAt 8, rows starting at 2 or 9 go and rows at 3 through
            // 8 stay. If rangeBeginAt is greater than rangeFinishAt, every non-null value
            // satisfies one side of the OR, so all such rows are deleted. Rows with a NULL
            // progress_begin_at match neither comparison and survive.
            _sql.append("        AND (progress_begin_at < :rangeBeginAt OR progress_begin_at > :rangeFinishAt)");

            _stmt = _conn.createStatement();

            _sqlStmt = getSQLStatement(_sql.toString());

            // set parameters
            _sqlStmt.setParameter("projObjKey", projObjKey);
            _sqlStmt.setParameter("version", version);
            _sqlStmt.setParameter("rangeBeginAt", rangeBeginAt);
            _sqlStmt.setParameter("rangeFinishAt", rangeFinishAt);

            _returnCode = _stmt.executeUpdate(_sqlStmt.genSQLString());

        }
        catch (SQLException sqlError)
        {
            if (_sqlStmt != null)
            {
                _cat.warn(_sqlStmt.genSQLString());
            }

            throw sqlError;
        }
        finally
        {
            if (_rs != null)
                try { _rs.close(); } catch (Exception e) {}
            if (_stmt != null)
                try { _stmt.close(); } catch (Exception e) {}
        }
    }

    /**
     * Soft delete: the row stays and only is_archived_flag becomes 'Y'. Repeating the call
     * rewrites the same value and changes nothing further.
     */
    @Override
    public void archiveSpManpowerRequirement(Connection _conn,
                                             int manpowerKey) throws SQLException
    {
        StringBuilder _sql = new StringBuilder();
        SQLStatement _sqlStmt = null;
        int _returnCode = 0;
        Statement _stmt = null;
        ResultSet _rs = null;

        try
        {

            _sql.append(" UPDATE sp_manpower_requirement \n");
            _sql.append("        SET is_archived_flag = 'Y' \n");
            _sql.append("        WHERE manpower_key = :manpowerKey");

            _stmt = _conn.createStatement();

            _sqlStmt = getSQLStatement(_sql.toString());

            // set parameters
            _sqlStmt.setParameter("manpowerKey", manpowerKey);

            _returnCode = _stmt.executeUpdate(_sqlStmt.genSQLString());

        }
        catch (SQLException sqlError)
        {
            if (_sqlStmt != null)
            {
                _cat.warn(_sqlStmt.genSQLString());
            }

            throw sqlError;
        }
        finally
        {
            if (_rs != null)
                try { _rs.close(); } catch (Exception e) {}
            if (_stmt != null)
                try { _stmt.close(); } catch (Exception e) {}
        }
    }

    /**
     * Soft delete of one subproject by key: the row stays and is_archived_flag becomes 'Y'.
     * Calling it on an already archived row has no further effect.
     */
    @Override
    public void archiveSpSubproject(Connection _conn,
                                    int subprojectKey) throws SQLException
    {
        StringBuilder _sql = new StringBuilder();
        SQLStatement _sqlStmt = null;
        int _returnCode = 0;
        Statement _stmt = null;
        ResultSet _rs = null;

        try
        {

            _sql.append(" UPDATE sp_subproject \n");
            _sql.append("        SET is_archived_flag = 'Y' \n");
            _sql.append("        WHERE subproject_key = :subprojectKey");

            _stmt = _conn.createStatement();

            _sqlStmt = getSQLStatement(_sql.toString());

            // set parameters
            _sqlStmt.setParameter("subprojectKey", subprojectKey);

            _returnCode = _stmt.executeUpdate(_sqlStmt.genSQLString());

        }
        catch (SQLException sqlError)
        {
            if (_sqlStmt != null)
            {
                _cat.warn(_sqlStmt.genSQLString());
            }

            throw sqlError;
        }
        finally
        {
            if (_rs != null)
                try { _rs.close(); } catch (Exception e) {}
            if (_stmt != null)
                try { _stmt.close(); } catch (Exception e) {}
        }
    }

    /**
     * Archives every subproject of this project version that came from the given labor task. Rows
     * with the same originalLaborTaskKey under another project or version are untouched. Zero
     * matches is not an error.
     */
    @Override
    public void archiveSpSubprojectsByOriginalLaborTaskKey(Connection _conn,
                                                           int projObjKey,
                                                           int version,
                                                           int originalLaborTaskKey) throws SQLException
    {
        StringBuilder _sql = new StringBuilder();
        SQLStatement _sqlStmt = null;
        int _returnCode = 0;
        Statement _stmt = null;
        ResultSet _rs = null;

        try
        {

            _sql.append(" UPDATE sp_subproject \n");
            _sql.append("        SET is_archived_flag = 'Y' \n");
            _sql.append("        WHERE proj_obj_key = :projObjKey \n");
            _sql.append("            AND version = :version \n");
            _sql.append("            AND original_labor_task_key = :originalLaborTaskKey");

            _stmt = _conn.createStatement();

            _sqlStmt = getSQLStatement(_sql.toString());

            // set parameters
            _sqlStmt.setParameter("projObjKey", projObjKey);
            _sqlStmt.setParameter("version", version);
            _sqlStmt.setParameter("originalLaborTaskKey", originalLaborTaskKey);

            _returnCode = _stmt.executeUpdate(_sqlStmt.genSQLString());

        }
        catch (SQLException sqlError)
        {
            if (_sqlStmt != null)
            {
                _cat.warn(_sqlStmt.genSQLString());
            }

            throw sqlError;
        }
        finally
        {
            if (_rs != null)
                try { _rs.close(); } catch (Exception e) {}
            if (_stmt != null)
                try { _stmt.close(); } catch (Exception e) {}
        }
    }

    /**
 * Each method runs one UPDATE on the connection the caller passes in. None of them commits, rolls
 * back or closes that connection, so the caller owns the transaction and its outcome. Archiving
 * here means setting is_archived_flag to 'Y'; no row is removed.
 */

    /**
     * Archive existing sp_manpower_requirement_change data
     *
     * @param _conn The database connection to be used for the operation.
     * @param manpowerKey incoming parameter
     */
    @Override
    public void archiveSpManpowerRequirementChange(Connection _conn, int manpowerKey)
        throws SQLException {
        // Marks every sp_manpower_requirement_change row with the given manpower_key as archived.
        // An unknown key matches no rows and the method returns normally, because executeUpdate
        // reports zero rows rather than throwing. Running it twice leaves the same state as
        // running it once.
        StringBuilder _sql = new StringBuilder();
        SQLStatement _sqlStmt = null;
        int _returnCode = 0;
        Statement _stmt = null;
        ResultSet _rs = null;

        try {
            _sql.append(" UPDATE sp_manpower_requirement_change \n");
            _sql.append("        SET is_archived_flag = 'Y' \n");
            _sql.append("        WHERE manpower_key = :manpowerKey");

            // The statement is created before the SQL text is built. If this call fails, _sqlStmt
            // is still null and the catch block logs nothing.
            _stmt = _conn.createStatement();
            _sqlStmt = getSQLStatement(_sql.toString());

            // The name given here has to match the :manpowerKey placeholder in the SQL text above.
            _sqlStmt.setParameter("manpowerKey", manpowerKey);
            // The plain Statement runs the text returned by genSQLString, which already carries
            // the parameter values set on the SQLStatement.
            _returnCode = _stmt.executeUpdate(_sqlStmt.genSQLString());
        }
        catch (SQLException e) {
            // The generated SQL is logged only for diagnosis. The original SQLException is
            // rethrown unchanged, so the caller can still roll back its transaction.
            if (_sqlStmt != null) {
                _cat.warn(_sqlStmt.genSQLString());
            }
            throw e;
        }
        finally {
            // Errors while closing are swallowed so they neither hide an exception from the try
            // block nor turn a completed update into a failure.
            if (_rs != null) {
                try {
                    _rs.close();
                }
                catch (Exception _e) {
                }
            }

            if (_stmt != null) {
                try {
                    _stmt.close();
                }
                catch (Exception _e) {
                }
            }
        }
    } 

    /**
     * Archive existing sp_subproject_info data
     *
     * @param _conn The database connection to be used for the operation.
     * @param subprojectKey incoming parameter
     */
    @Override
    public void archiveSpSubprojectInfo(Connection _conn, int subprojectKey)
        throws SQLException {
        // Same pattern as archiveSpManpowerRequirementChange, keyed on subproject_key. An
        // unmatched key updates nothing and raises no error, and repeating the call changes
        // nothing further.
        StringBuilder _sql = new StringBuilder();
        SQLStatement _sqlStmt = null;
        int _returnCode = 0;
        Statement _stmt = null;
        ResultSet _rs = null;

        try {
            _sql.append(" UPDATE sp_subproject_info \n");
            _sql.append("        SET is_archived_flag = 'Y' \n");
            _sql.append("        WHERE subproject_key = :subprojectKey");

            _stmt = _conn.createStatement();
            _sqlStmt = getSQLStatement(_sql.toString());

            _sqlStmt.setParameter("subprojectKey", subprojectKey);
            _returnCode = _stmt.executeUpdate(_sqlStmt.genSQLString());
        }
        catch (SQLException e) {
            if (_sqlStmt != null) {
                _cat.warn(_sqlStmt.genSQLString());
            }
            throw e;
        }
        finally {
            if (_rs != null) {
                try {
                    _rs.close();
                }
                catch (Exception _e) {
                }
            }

            if (_stmt != null) {
                try {
                    _stmt.close();
                }
                catch (Exception _e) {
                }
            }
        }
    } 

    /**
     * Archive existing sp_research_achievement data
     *
     * @param _conn The database connection to be used for the operation.
     * @param achievementKey incoming parameter
     */
    @Override
    public void archiveSpResearchAchievement(Connection _conn, int achievementKey)
        throws SQLException {
        // Same pattern, keyed on achievement_key. Only the flag changes; the achievement data
        // itself stays readable in the table.
        StringBuilder _sql = new StringBuilder();
        SQLStatement _sqlStmt = null;
        int _returnCode = 0;
        Statement _stmt = null;
        ResultSet _rs = null;

        try {
            _sql.append(" UPDATE sp_research_achievement \n");
            _sql.append("        SET is_archived_flag = 'Y' \n");
            _sql.append("        WHERE achievement_key = :achievementKey");

            _stmt = _conn.createStatement();
            _sqlStmt = getSQLStatement(_sql.toString());

            _sqlStmt.setParameter("achievementKey", achievementKey);
            _returnCode = _stmt.executeUpdate(_sqlStmt.genSQLString());
        }
        catch (SQLException e) {
            if (_sqlStmt != null) {
                _cat.warn(_sqlStmt.genSQLString());
            }
            throw e;
        }
        finally {
            if (_rs != null) {
                try {
                    _rs.close();
                }
                catch (Exception _e) {
                }
            }

            if (_stmt != null) {
                try {
                    _stmt.close();
                }
                catch (Exception _e) {
                }
            }
        }
    } 

    /**
     * Archive existing sp_budget_expenditure data
     *
     * @param _conn The database connection to be used for the operation.
     * @param expenditureKey incoming parameter
     */
    @Override
    public void archiveSpBudgetExpenditure(Connection _conn, int expenditureKey)
        throws SQLException {
        // Same pattern, keyed on expenditure_key. An unmatched key is silent.
        StringBuilder _sql = new StringBuilder();
        SQLStatement _sqlStmt = null;
        int _returnCode = 0;
        Statement _stmt = null;
        ResultSet _rs = null;

        try {
            _sql.append(" UPDATE sp_budget_expenditure \n");
            _sql.append("        SET is_archived_flag = 'Y' \n");
            _sql.append("        WHERE expenditure_key = :expenditureKey");

            _stmt = _conn.createStatement();
            _sqlStmt = getSQLStatement(_sql.toString());

            _sqlStmt.setParameter("expenditureKey", expenditureKey);
            _returnCode = _stmt.executeUpdate(_sqlStmt.genSQLString());
        }
        catch (SQLException e) {
            if (_sqlStmt != null) {
                _cat.warn(_sqlStmt.genSQLString());
            }
            throw e;
        }
        finally {
            if (_rs != null) {
                try {
                    _rs.close();
                }
                catch (Exception _e) {
                }
            }

            if (_stmt != null) {
                try {
                    _stmt.close();
                }
                catch (Exception _e) {
                }
            }
        }
    } 

    /**
     * Archive existing sp_budget_settlement data
     *
     * @param _conn The database connection to be used for the operation.
     * @param budgetSettlementKey incoming parameter
     */
    @Override
    public void archiveSpBudgetSettlement(Connection _conn, int budgetSettlementKey)
        throws SQLException {
        // Same pattern, keyed on budget_settlement_key. An unmatched key is silent.
        StringBuilder _sql = new StringBuilder();
        SQLStatement _sqlStmt = null;
        int _returnCode = 0;
        Statement _stmt = null;
        ResultSet _rs = null;

        try {
            _sql.append(" UPDATE sp_budget_settlement \n");
            _sql.append("            SET is_archived_flag = 'Y' \n");
            _sql.append("        WHERE budget_settlement_key = :budgetSettlementKey");

            _stmt = _conn.createStatement();
            _sqlStmt = getSQLStatement(_sql.toString());

            _sqlStmt.setParameter("budgetSettlementKey", budgetSettlementKey);
            _returnCode = _stmt.executeUpdate(_sqlStmt.genSQLString());
        }
        catch (SQLException e) {
            if (_sqlStmt != null) {
                _cat.warn(_sqlStmt.genSQLString());
            }
            throw e;
        }
        finally {
            if (_rs != null) {
                try {
                    _rs.close();
                }
                catch (Exception _e) {
                }
            }

            if (_stmt != null) {
                try {
                    _stmt.close();
                }
                catch (Exception _e) {
                }
            }
        }
    } 

    /**
     * Archive existing sp_owned_vendor_fund data
     *
     * @param _conn The database connection to be used for the operation.
     * @param vendorFundKey incoming parameter
     */
    @Override
    public void archiveSpOwnedVendorFund(Connection _conn, int vendorFundKey)
        throws SQLException {
        // Same pattern, keyed on vendor_fund_key. seq_no is left as it was, so an archived row
        // keeps its old sequence number. Reordering the remaining rows is done separately through
        // updateSpOwnedVendorFundSeqNo.
        StringBuilder _sql = new StringBuilder();
        SQLStatement _sqlStmt = null;
        int _returnCode = 0;
        Statement _stmt = null;
        ResultSet _rs = null;

        try {
            _sql.append(" UPDATE sp_owned_vendor_fund \n");
            _sql.append("            SET is_archived_flag = 'Y' \n");
            _sql.append("        WHERE vendor_fund_key = :vendorFundKey");

            _stmt = _conn.createStatement();
            _sqlStmt = getSQLStatement(_sql.toString());

            _sqlStmt.setParameter("vendorFundKey", vendorFundKey);
            _returnCode = _stmt.executeUpdate(_sqlStmt.genSQLString());
        }
        catch (SQLException e) {
            if (_sqlStmt != null) {
                _cat.warn(_sqlStmt.genSQLString());
            }
            throw e;
        }
        finally {
            if (_rs != null) {
                try {
                    _rs.close();
                }
                catch (Exception _e) {
                }
            }

            if (_stmt != null) {
                try {
                    _stmt.close();
                }
                catch (Exception _e) {
                }
            }
        }
    } 

    /**
     * Archive existing proj_version data
     *
     * @param _conn The database connection to be used for the operation.
     * @param projObjKey incoming parameter
     * @param version incoming parameter
     */
    @Override
    public void archiveProjVersion(Connection _conn, int projObjKey, int version)
        throws SQLException {
        // Both columns must match, so only one version of the project is archived and the other
        // versions of the same proj_obj_key keep their flag. Example: projObjKey 10 with version 3
        // archives that row and leaves version 2 of project 10 untouched.
        StringBuilder _sql = new StringBuilder();
        SQLStatement _sqlStmt = null;
        int _returnCode = 0;
        Statement _stmt = null;
        ResultSet _rs = null;

        try {
            _sql.append(" UPDATE proj_version \n");
            _sql.append("        SET is_archived_flag = 'Y' \n");
            _sql.append("        WHERE proj_obj_key = :projObjKey \n");
            _sql.append("            AND version = :version");

            _stmt = _conn.createStatement();
            _sqlStmt = getSQLStatement(_sql.toString());

            _sqlStmt.setParameter("projObjKey", projObjKey);
            _sqlStmt.setParameter("version", version);
            _returnCode = _stmt.executeUpdate(_sqlStmt.genSQLString());
        }
        catch (SQLException e) {
            if (_sqlStmt != null) {
                _cat.warn(_sqlStmt.genSQLString());
            }
            throw e;
        }
        finally {
            if (_rs != null) {
                try {
                    _rs.close();
                }
                catch (Exception _e) {
                }
            }

            if (_stmt != null) {
                try {
                    _stmt.close();
                }
                catch (Exception _e) {
                }
            }
        }
    } 

    /**
     * Update existing sp_owned_vendor_fund data
     *
     * @param _conn The database connection to be used for the operation.
     * @param vendorFundKey incoming parameter
     * @param seqNo incoming parameter
     */
    @Override
    public void updateSpOwnedVendorFundSeqNo(Connection _conn, int vendorFundKey, int seqNo)
        throws SQLException {
        // Sets seq_no on the single vendor fund identified by vendorFundKey. Other rows are not
        // renumbered, so keeping sequence numbers distinct or gap-free is up to the caller. The
        // WHERE clause does not test is_archived_flag, so an archived row is updated too.
        StringBuilder _sql = new StringBuilder();
        SQLStatement _sqlStmt = null;
        int _returnCode = 0;
        Statement _stmt = null;
        ResultSet _rs = null;

        try {
            _sql.append(" UPDATE sp_owned_vendor_fund \n");
            _sql.append("            SET seq_no = :seqNo \n");
            _sql.append("        WHERE vendor_fund_key = :vendorFundKey");

            _stmt = _conn.createStatement();
            _sqlStmt = getSQLStatement(_sql.toString());

            _sqlStmt.setParameter("vendorFundKey", vendorFundKey);
            _sqlStmt.setParameter("seqNo", seqNo);
            _returnCode = _stmt.executeUpdate(_sqlStmt.genSQLString());
        }
        catch (SQLException e) {
            if (_sqlStmt != null) {
                _cat.warn(_sqlStmt.genSQLString());
            }
            throw e;
        }
        finally {
            if (_rs != null) {
                try {
                    _rs.close();
                }
                catch (Exception _e) {
                }
            }

            if (_stmt != null) {
                try {
                    _stmt.close();
                }
                catch (Exception _e) {
                }
            }
        }
    } 

    /**
     * Archive existing sp_owned_curriculum_fund data
     *
     * @param _conn The database connection to be used for the operation.
     * @param curriculumFundKey incoming parameter
     */
    @Override
    public void archiveSpOwnedCurriculumFund(Connection _conn, int curriculumFundKey)
        throws SQLException {
        // Same pattern as the other archive methods, keyed on curriculum_fund_key. seq_no is left
        // unchanged on the archived row.
        StringBuilder _sql = new StringBuilder();
        SQLStatement _sqlStmt = null;
        int _returnCode = 0;
        Statement _stmt = null;
        ResultSet _rs = null;

        try {
            _sql.append(" UPDATE sp_owned_curriculum_fund \n");
            _sql.append("            SET is_archived_flag = 'Y' \n");
            _sql.append("        WHERE curriculum_fund_key = :curriculumFundKey");

            _stmt = _conn.createStatement();
            _sqlStmt = getSQLStatement(_sql.toString());

            _sqlStmt.setParameter("curriculumFundKey", curriculumFundKey);
            _returnCode = _stmt.executeUpdate(_sqlStmt.genSQLString());
        }
        catch (SQLException e) {
            if (_sqlStmt != null) {
                _cat.warn(_sqlStmt.genSQLString());
            }
            throw e;
        }
        finally {
            if (_rs != null) {
                try {
                    _rs.close();
                }
                catch (Exception _e) {
                }
            }

            if (_stmt != null) {
                try {
                    _stmt.close();
                }
                catch (Exception _e) {
                }
            }
        }
    } 

    /**
     * Update existing sp_owned_curriculum_fund data
     *
     * @param _conn The database connection to be used for the operation.
     * @param curriculumFundKey incoming parameter
     * @param seqNo incoming parameter
     */
    @Override
    public void updateSpOwnedCurriculumFundSeqNo(Connection _conn, int curriculumFundKey, int seqNo)
        throws SQLException {
        // Sets seq_no on one curriculum fund only; the same rules apply as in
        // updateSpOwnedVendorFundSeqNo. Archived rows are not excluded, and other rows keep their
        // numbers.
        StringBuilder _sql = new StringBuilder();
        SQLStatement _sqlStmt = null;
        int _returnCode = 0;
        Statement _stmt = null;
        ResultSet _rs = null;

        try {
            _sql.append(" UPDATE sp_owned_curriculum_fund \n");
            _sql.append("            SET seq_no = :seqNo \n");
            _sql.append("        WHERE curriculum_fund_key = :curriculumFundKey");

            _stmt = _conn.createStatement();
            _sqlStmt = getSQLStatement(_sql.toString());

            _sqlStmt.setParameter("curriculumFundKey", curriculumFundKey);
            _sqlStmt.setParameter("seqNo", seqNo);
            _returnCode = _stmt.executeUpdate(_sqlStmt.genSQLString());
        }
        catch (SQLException e) {
            if (_sqlStmt != null) {
                _cat.warn(_sqlStmt.genSQLString());
            }
            throw e;
        }
        finally {
            if (_rs != null) {
                try {
                    _rs.close();
                }
                catch (Exception _e) {
                }
            }

            if (_stmt != null) {
                try {
                    _stmt.close();
                }
                catch (Exception _e) {
                }
            }
        }
    } 

    /**
     * Update existing sp_proj_additional_attr data
     *
     * @param _conn The database connection to be used for the operation.
     * @param projObjKey incoming parameter
     * @param version incoming parameter
     */
    @Override
    public void enableSpSubproject(Connection _conn, int projObjKey, int version)
        throws SQLException {
        // Turns subcontracting on for one project version by writing 'Y' to
        // subcontract_enabled_flag. The sp_proj_additional_attr row must already exist, because
        // this method never inserts one. If the row is missing, the method returns normally and
        // nothing changes.
        StringBuilder _sql = new StringBuilder();
        SQLStatement _sqlStmt = null;
        int _returnCode = 0;
        Statement _stmt = null;
        ResultSet _rs = null;

        try {
            _sql.append(" UPDATE sp_proj_additional_attr SET \n");
            _sql.append("        subcontract_enabled_flag = 'Y' \n");
            _sql.append("    WHERE proj_obj_key = :projObjKey AND version = :version");

            _stmt = _conn.createStatement();
            _sqlStmt = getSQLStatement(_sql.toString());

            _sqlStmt.setParameter("projObjKey", projObjKey);
            _sqlStmt.setParameter("version", version);
            _returnCode = _stmt.executeUpdate(_sqlStmt.genSQLString());
        }
        catch (SQLException e) {
            if (_sqlStmt != null) {
                _cat.warn(_sqlStmt.genSQLString());
            }
            throw e;
        }
        finally {
            if (_rs != null) {
                try {
                    _rs.close();
                }
                catch (Exception _e) {
                }
            }

            if (_stmt != null) {
                try {
                    _stmt.close();
                }
                catch (Exception _e) {
                }
            }
        }
    } 

    /**
     * Update existing sp_proj_additional_attr data
     *
     * @param _conn The database connection to be used for the operation.
     * @param projObjKey incoming parameter
     * @param version incoming parameter
     */
    @Override
    public void disableSpSubproject(Connection _conn, int projObjKey, int version)
        throws SQLException {
        // Counterpart of enableSpSubproject, writing 'N' for the same project version. Only the
        // flag column is touched; this statement leaves every other table as it is.
        StringBuilder _sql = new StringBuilder();
        SQLStatement _sqlStmt = null;
        int _returnCode = 0;
        Statement _stmt = null;
        ResultSet _rs = null;

        try {
            _sql.append(" UPDATE sp_proj_additional_attr SET \n");
            _sql.append("        subcontract_enabled_flag = 'N' \n");
            _sql.append("    WHERE proj_obj_key = :projObjKey AND version = :version");

            _stmt = _conn.createStatement();
            _sqlStmt = getSQLStatement(_sql.toString());

            _sqlStmt.setParameter("projObjKey", projObjKey);
            _sqlStmt.setParameter("version", version);
            _returnCode = _stmt.executeUpdate(_sqlStmt.genSQLString());
        }
        catch (SQLException e) {
            if (_sqlStmt != null) {
                _cat.warn(_sqlStmt.genSQLString());
            }
            throw e;
        }
        finally {
            if (_rs != null) {
                try {
                    _rs.close();
                }
                catch (Exception _e) {
                }
            }

            if (_stmt != null) {
                try {
                    _stmt.close();
                }
                catch (Exception _e) {
                }
            }
        }
    } 

    /**
     * Update existing sp_attachment data
     *
     * @param _conn The database connection to be used for the operation.
     * @param attachObjKey incoming parameter
     * @param deletededBy incoming parameter
     * @param deletededAt incoming parameter
     * @param lastModifiedAt incoming parameter
     */
    @Override
    public void deleteSpAttachment(Connection _conn, int attachObjKey, int deletededBy, Timestamp deletededAt, Timestamp lastModifiedAt)
        throws SQLException {
        // Soft delete: the row stays in sp_attachment, flagged as archived and stamped with who
        // removed it and when. The caller supplies both timestamps, so the database clock is not
        // used. Passing one value for deletededAt and lastModifiedAt keeps the two columns in
        // agreement.
        StringBuilder _sql = new StringBuilder();
        SQLStatement _sqlStmt = null;
        int _returnCode = 0;
        Statement _stmt = null;
        ResultSet _rs = null;

        try {
            _sql.append(" UPDATE sp_attachment SET \n");
            _sql.append("            is_archived_flag = 'Y', \n");
            _sql.append("            deleteded_by = :deletededBy, \n");
            _sql.append("            deleteded_at = :deletededAt, \n");
            _sql.append("            last_modified_at = :lastModifiedAt \n");
            _sql.append("        WHERE attach_obj_key = :attachObjKey");

            _stmt = _conn.createStatement();
            _sqlStmt = getSQLStatement(_sql.toString());

            _sqlStmt.setParameter("attachObjKey", attachObjKey);
            _sqlStmt.setParameter("deletededBy", deletededBy);
            _sqlStmt.setParameter("deletededAt", deletededAt);
            _sqlStmt.setParameter("lastModifiedAt", lastModifiedAt);
            _returnCode = _stmt.executeUpdate(_sqlStmt.genSQLString());
        }
        catch (SQLException e) {
            if (_sqlStmt != null) {
                _cat.warn(_sqlStmt.genSQLString());
            }
            throw e;
        }
        finally {
            if (_rs != null) {
                try {
                    _rs.close();
                }
                catch (Exception _e) {
                }
            }

            if (_stmt != null) {
                try {
                    _stmt.close();
                }
                catch (Exception _e) {
                }
            }
        }
    } 

    /**
     * Update existing sp_attachment data
     *
     * @param _conn The database connection to be used for the operation.
     * @param companyKey incoming parameter
     * @param rootObjKey incoming parameter
     * @param reportKey incoming parameter
     */
    @Override
    public void archiveSpAttachmentsByReportKey(Connection _conn, int companyKey, int rootObjKey, int reportKey)
        throws SQLException {
        // Archives every attachment of one report, which can be many rows in a single statement.
        // All three keys must match, so an attachment with the same report_key under another
        // company or root object is left alone. Unlike deleteSpAttachment, this records no user or
        // time of removal and does not touch last_modified_at.
        StringBuilder _sql = new StringBuilder();
        SQLStatement _sqlStmt = null;
        int _returnCode = 0;
        Statement _stmt = null;
        ResultSet _rs = null;

        try {
            _sql.append(" UPDATE sp_attachment \n");
            _sql.append("            SET is_archived_flag = 'Y' \n");
            _sql.append("        WHERE company_key = :companyKey \n");
            _sql.append("            AND root_obj_key = :rootObjKey \n");
            _sql.append("            AND report_key = :reportKey");

            _stmt = _conn.createStatement();
            _sqlStmt = getSQLStatement(_sql.toString());

            _sqlStmt.setParameter("companyKey", companyKey);
            _sqlStmt.setParameter("rootObjKey", rootObjKey);
            _sqlStmt.setParameter("reportKey", reportKey);
            _returnCode = _stmt.executeUpdate(_sqlStmt.genSQLString());
        }
        catch (SQLException e) {
            if (_sqlStmt != null) {
                _cat.warn(_sqlStmt.genSQLString());
            }
            throw e;
        }
        finally {
            if (_rs != null) {
                try {
                    _rs.close();
                }
                catch (Exception _e) {
                }
            }

            if (_stmt != null) {
                try {
                    _stmt.close();
                }
                catch (Exception _e) {
                }
            }
        }
    } 

    /**
     * Update existing sp_proj_settings data
     *
     * @param _conn The database connection to be used for the operation.
     * @param companyKey incoming parameter
     * @param projObjKey incoming parameter
     * @param rptPeriod incoming parameter
     */
    @Override
    public void updateSpProjSettings(Connection _conn, int companyKey, int projObjKey, String rptPeriod)
        throws SQLException {
        // Overwrites rpt_period on every row for the company and project pair. No settings row is
        // created when none exists, so the call then changes nothing and still returns normally.
        StringBuilder _sql = new StringBuilder();
        SQLStatement _sqlStmt = null;
        int _returnCode = 0;
        Statement _stmt = null;
        ResultSet _rs = null;

        try {
            _sql.append(" UPDATE sp_proj_settings \n");
            _sql.append("        SET rpt_period = :rptPeriod \n");
            _sql.append("        WHERE company_key = :companyKey AND proj_obj_key = :projObjKey");

            _stmt = _conn.createStatement();
            _sqlStmt = getSQLStatement(_sql.toString());

            _sqlStmt.setParameter("companyKey", companyKey);
            _sqlStmt.setParameter("projObjKey", projObjKey);
            _sqlStmt.setParameter("rptPeriod", rptPeriod);
            _returnCode = _stmt.executeUpdate(_sqlStmt.genSQLString());
        }
        catch (SQLException e) {
            if (_sqlStmt != null) {
                _cat.warn(_sqlStmt.genSQLString());
            }
            throw e;
        }
        finally {
            if (_rs != null) {
                try {
                    _rs.close();
                }
                catch (Exception _e) {
                }
            }

            if (_stmt != null) {
                try {
                    _stmt.close();
                }
                catch (Exception _e) {
                }
            }
        }
    } 

    /**
     * Archive existing sp_phase_report data
     *
     * @param _conn The database connection to be used for the operation.
     * @param reportKey incoming parameter
     */
    @Override
    public void archiveSpPhaseReport(Connection _conn, int reportKey)
        throws SQLException {
        // Archives the sp_phase_report row or rows with this report_key. Attachments of the report
        // are not affected here; archiveSpAttachmentsByReportKey flags those in its own statement.
        StringBuilder _sql = new StringBuilder();
        SQLStatement _sqlStmt = null;
        int _returnCode = 0;
        Statement _stmt = null;
        ResultSet _rs = null;

        try {
            _sql.append(" UPDATE sp_phase_report \n");
            _sql.append("        SET is_archived_flag = 'Y' \n");
            _sql.append("        WHERE report_key = :reportKey");

            _stmt = _conn.createStatement();
            _sqlStmt = getSQLStatement(_sql.toString());

            _sqlStmt.setParameter("reportKey", reportKey);
            _returnCode = _stmt.executeUpdate(_sqlStmt.genSQLString());
        }
        catch (SQLException e) {
            if (_sqlStmt != null) {
                _cat.warn(_sqlStmt.genSQLString());
            }
            throw e;
        }
        finally {
            if (_rs != null) {
                try {
                    _rs.close();
                }
                catch (Exception _e) {
                }
            }

            if (_stmt != null) {
                try {
                    _stmt.close();
                }
                catch (Exception _e) {
                }
            }
        }
    }

    /**
 * Data access for tasks joined with their sp_task_additional_attr row of a given version. Both
 * loaders run on the caller's connection, close only the statement and result set they open, and
 * leave the connection to the caller.
 */

    @Override
    public SPTaskBase loadSPTask(Connection _conn, int task_obj_key, int company_key, int version) throws SQLException {
        StringBuilder _sql = new StringBuilder();
        SQLStatement _sqlStmt = null;
        int _returnCode = 0;
        Statement _stmt = null;
        ResultSet _rs = null;
        try {
            // The select list is read by the SPTaskBase constructor, so columns must stay in step
            // with it. The list in loadSPTasks is identical and must be changed alongside this
            // one.
            _sql.append(" SELECT t.task_obj_key, \n");
            _sql.append("            t.company_key, \n");
            _sql.append("            t.proj_obj_key, \n");
            _sql.append("            sp_task.parent_obj_key, \n");
            _sql.append("            oref.obj_type, \n");
            _sql.append("            t.seq_no, \n");
            _sql.append("            t.state_key, \n");
            _sql.append("            t.task_owner_key, \n");
            _sql.append("            pr.proj_name, \n");
            _sql.append("            s.display, \n");
            _sql.append("            u2.user_id, \n");
            _sql.append("            u2.user_name, \n");
            _sql.append("            t.process_key, \n");
            _sql.append("            pro.process_id, \n");
            _sql.append("            pro.process_name, \n");
            _sql.append("            t.process_instance_key, \n");
            _sql.append("            t.state_instance_key, \n");
            _sql.append("            td.deadline, \n");
            _sql.append("            tow.todo_owner, \n");
            _sql.append("            p.topic_summary, \n");
            _sql.append("            t.created_at, \n");
            _sql.append("            t.last_modified_at, \n");
            _sql.append("            t.created_by, \n");
            _sql.append("            u.user_id, \n");
            _sql.append("            u.user_name, \n");
            _sql.append("            sp_task.is_archived_flag, \n");
            _sql.append("            s.is_multi_decision_flag, \n");
            _sql.append("            t.task_id, \n");
            _sql.append("            t.task_desc, \n");
            _sql.append("            sp_task.access_list, \n");
            _sql.append("            sp_task.user_group_access_list, \n");
            _sql.append("            sp_task.subteam_access_list, \n");
            _sql.append("            t.org_access_list, \n");
            _sql.append("            t.has_doc, \n");
            _sql.append("            t.has_uda_set2_task, \n");
            _sql.append("            t.has_uda_set3_task, \n");
            _sql.append("            t.has_uda_set4_task, \n");
            _sql.append("            t.has_uda_set6_task, \n");
            _sql.append("            t.has_uda_set7_task, \n");
            _sql.append("            t.has_issue, \n");
            _sql.append("            t.locked, \n");
            _sql.append("            t.locked_by, \n");
            _sql.append("            pr.status, \n");
            _sql.append("            psi.is_finished_state_flag, \n");
            _sql.append("            psi.is_rejected_state_flag, \n");
            _sql.append("            t.uda_set, \n");
            _sql.append("            t.sda_set, \n");
            _sql.append("            ts.early_start, \n");
            _sql.append("            ts.early_finish, \n");
            _sql.append("            ts.late_start, \n");
            _sql.append("            ts.late_finish, \n");
            _sql.append("            ts.actual_start, \n");
            _sql.append("            ts.actual_finish, \n");
            _sql.append("            ts.planned_start, \n");
            _sql.append("            ts.planned_finish, \n");
            _sql.append("            sa.start_date, \n");
            _sql.append("            sa.finish_date, \n");
            _sql.append("            ts.estimated_finish, \n");
            _sql.append("            ts.remaining_duration, \n");
            _sql.append("            ts.original_duration, \n");
            _sql.append("            ts.duration_at_completion, \n");
            _sql.append("            ts.actual_duration, \n");
            _sql.append("            sa.duration, \n");
            _sql.append("            ts.total_float, \n");
            _sql.append("            ts.start_date_variance, \n");
            _sql.append("            ts.finish_date_variance, \n");
            _sql.append("            pp.sp, \n");
            _sql.append("            pp.pp, \n");
            _sql.append("            t.percentage_est_method, \n");
            _sql.append("            t.weight, \n");
            _sql.append("            t.abs_weight, \n");
            _sql.append("            pc.percentage, \n");
            _sql.append("            pcv.percent_completion, \n");
            // Twenty sda columns, then uda0 to uda19 and uda60 to uda79. The uda numbers skip 20
            // to 59, so adding a range means editing these lines and SPTaskBase together.
            _sql.append("            t.sda0, t.sda1, t.sda2, t.sda3, t.sda4, \n");
            _sql.append("            t.sda5, t.sda6, t.sda7, t.sda8, t.sda9, \n");
            _sql.append("            t.sda10, t.sda11, t.sda12, t.sda13, t.sda14, \n");
            _sql.append("            t.sda15, t.sda16, t.sda17, t.sda18, t.sda19, \n");
            _sql.append("            t.uda0, t.uda1, t.uda2, t.uda3, t.uda4, \n");
            _sql.append("            t.uda5, t.uda6, t.uda7, t.uda8, t.uda9, \n");
            _sql.append("            t.uda10, t.uda11, t.uda12, t.uda13, t.uda14, \n");
            _sql.append("            t.uda15, t.uda16, t.uda17, t.uda18, t.uda19, \n");
            _sql.append("            t.uda60, t.uda61, t.uda62, t.uda63, t.uda64, \n");
            _sql.append("            t.uda65, t.uda66, t.uda67, t.uda68, t.uda69, \n");
            _sql.append("            t.uda70, t.uda71, t.uda72, t.uda73, t.uda74, \n");
            _sql.append("            t.uda75, t.uda76, t.uda77, t.uda78, t.uda79, \n");
            _sql.append("            t.knowledge_type, \n");
            _sql.append("            t.is_milestone_flag, \n");
            _sql.append("            sp_task.has_task, \n");
            _sql.append("            t.on_cp_flag, \n");
            _sql.append("            t.mpp_task_unique_id, \n");
            _sql.append("            t.created_from_mpp_flag, \n");
            _sql.append("            t.locked_columns_ref_numbers, \n");
            _sql.append("            sp_task.contain_tasks, \n");
            _sql.append("            sp_task.version, \n");
            _sql.append("            sp_task.gov_commissioned_fund, \n");
            _sql.append("            sp_task.gov_grants_fund, \n");
            _sql.append("            sp_task.gov_others_fund, \n");
            _sql.append("            sp_task.gov_owned_fund \n");
            _sql.append("        FROM task t \n");
            _sql.append("            LEFT JOIN topic p ON t.parent_obj_key = p.topic_obj_key \n");
            _sql.append("            LEFT OUTER JOIN tm_user u2 ON t.task_owner_key = u2.user_key \n");
            _sql.append("            LEFT OUTER JOIN to_do td ON (td.obj_key = t.task_obj_key AND \n");
            _sql.append("                td.process_instance_key = t.process_instance_key) \n");
            _sql.append("            LEFT OUTER JOIN todo_owner tow ON (tow.company_key = t.company_key \n");
            _sql.append("                AND tow.obj_type = 3 AND tow.obj_key = t.task_obj_key) \n");
            _sql.append("            LEFT OUTER JOIN process pro ON pro.company_key = t.company_key \n");
            _sql.append("                AND pro.process_key = t.process_key \n");
            _sql.append("            LEFT OUTER JOIN state_instance s ON t.state_instance_key = s.state_instance_key \n");
            _sql.append("            LEFT OUTER JOIN task_schedule ts ON ts.task_obj_key = t.task_obj_key \n");
            _sql.append("            LEFT OUTER JOIN percent_completion pc ON (pc.obj_key = t.task_obj_key \n");
            // Only uncommitted completion rows are joined, so pc.percentage is null when all rows
            // for the task are committed.
            _sql.append("                AND committed_flag='N') \n");
            _sql.append("            LEFT OUTER JOIN percent_completion_view pcv ON pcv.obj_key = t.task_obj_key \n");
            _sql.append("            LEFT OUTER JOIN proj_performance pp ON pp.task_obj_key = t.task_obj_key \n");
            _sql.append("            LEFT OUTER JOIN schedule_activity sa ON (sa.task_obj_key = t.task_obj_key \n");
            // Uses the highest draft_key among the project's schedule drafts with version_type
            // 'B'. If there is none, the subquery is null, nothing matches, and all sa columns
            // come back null.
            _sql.append("                AND sa.draft_key = (SELECT max(draft_key) FROM schedule_draft WHERE \n");
            _sql.append("                proj_obj_key = t.proj_obj_key AND version_type = 'B') \n");
            _sql.append("                ) \n");
            // Explicit JOINs bind tighter than commas. The outer joins above attach only to task
            // t, so their ON clauses cannot refer to u, oref, pr or sp_task. Those tables are
            // matched to t in the WHERE clause instead.
            _sql.append("            , tm_user u, obj_ref oref , project pr \n");
            // This outer join attaches to project pr alone, so its ON clause may refer only to pr.
            // A project with no state instance still returns a row, with null finished and
            // rejected flags.
            _sql.append("                LEFT OUTER JOIN state_instance psi ON ( \n");
            _sql.append("                    psi.state_instance_key = pr.state_instance_key \n");
            _sql.append("                ) \n");
            _sql.append("            , sp_task_additional_attr sp_task \n");

            _sql.append("        WHERE t.company_key = :companyKey \n");
            _sql.append("            AND t.task_obj_key = :taskObjKey \n");
            _sql.append("            AND t.created_by = u.user_key \n");
            _sql.append("            AND pr.proj_obj_key = t.proj_obj_key \n");
            // The version parameter picks which additional-attribute row is joined. A task with no
            // row for that version is not returned at all.
            _sql.append("            AND (sp_task.task_obj_key = t.task_obj_key AND sp_task.version = :version) \n");
            // The obj_ref row is found through sp_task's parent key, not the task's own
            // parent_obj_key. oref.obj_type describes the sp_task parent.
            _sql.append("            AND oref.obj_key = sp_task.parent_obj_key");

            // Named placeholders are substituted into the SQL text by SQLStatement. The generated
            // string is then run through a plain Statement, so the text logged on failure is
            // exactly what was executed.
            _stmt = _conn.createStatement();
            _sqlStmt = getSQLStatement( _sql.toString() );
            _sqlStmt.setParameter("taskObjKey", task_obj_key);
            _sqlStmt.setParameter("companyKey", company_key);
            _sqlStmt.setParameter("version", version);
            _rs = _stmt.executeQuery( _sqlStmt.genSQLString() );
            // Only the first row is turned into an SPTaskBase. Any further rows caused by the
            // outer joins are ignored.
            if( _rs.next() ) {
                return new SPTaskBase(_rs);
            }
            return null;
        } catch (SQLException sqlEx) {
            // _sqlStmt is still null if createStatement failed, and then nothing is logged. The
            // original exception is rethrown either way.
            if( _sqlStmt != null )
                _cat.warn(_sqlStmt.genSQLString());
            throw sqlEx;
        } finally {
            // Close failures are swallowed so they cannot replace the returned value or the
            // SQLException being rethrown. The result set is closed before its statement.
            if( _rs != null )
                try {
                    _rs.close();
                } catch( Exception _ex ) { }
            if( _stmt != null )
                try {
                    _stmt.close();
                } catch( Exception _ex ) { }
        }
    }

    @Override
    public List<SPTaskBase> loadSPTasks(Connection _conn, int parent_obj_key, int company_key, int version) throws SQLException {
        StringBuilder _sql = new StringBuilder();
        SQLStatement _sqlStmt = null;
        int _returnCode = 0;
        Statement _stmt = null;
        ResultSet _rs = null;
        try {
            // Keep this select list identical to loadSPTask's; both feed the same SPTaskBase
            // constructor.
            _sql.append(" SELECT t.task_obj_key, \n");
            _sql.append("            t.company_key, \n");
            _sql.append("            t.proj_obj_key, \n");
            _sql.append("            sp_task.parent_obj_key, \n");
            _sql.append("            oref.obj_type, \n");
            _sql.append("            t.seq_no, \n");
            _sql.append("            t.state_key, \n");
            _sql.append("            t.task_owner_key, \n");
            _sql.append("            pr.proj_name, \n");
            _sql.append("            s.display, \n");
            _sql.append("            u2.user_id, \n");
            _sql.append("            u2.user_name, \n");
            _sql.append("            t.process_key, \n");
            _sql.append("            pro.process_id, \n");
            _sql.append("            pro.process_name, \n");
            _sql.append("            t.process_instance_key, \n");
            _sql.append("            t.state_instance_key, \n");
            _sql.append("            td.deadline, \n");
            _sql.append("            tow.todo_owner, \n");
            _sql.append("            p.topic_summary, \n");
            _sql.append("            t.created_at, \n");
            _sql.append("            t.last_modified_at, \n");
            _sql.append("            t.created_by, \n");
            _sql.append("            u.user_id, \n");
            _sql.append("            u.user_name, \n");
            _sql.append("            sp_task.is_archived_flag, \n");
            _sql.append("            s.is_multi_decision_flag, \n");
            _sql.append("            t.task_id, \n");
            _sql.append("            t.task_desc, \n");
            _sql.append("            sp_task.access_list, \n");
            _sql.append("            sp_task.user_group_access_list, \n");
            _sql.append("            sp_task.subteam_access_list, \n");
            _sql.append("            t.org_access_list, \n");
            _sql.append("            t.has_doc, \n");
            _sql.append("            t.has_uda_set2_task, \n");
            _sql.append("            t.has_uda_set3_task, \n");
            _sql.append("            t.has_uda_set4_task, \n");
            _sql.append("            t.has_uda_set6_task, \n");
            _sql.append("            t.has_uda_set7_task, \n");
            _sql.append("            t.has_issue, \n");
            _sql.append("            t.locked, \n");
            _sql.append("            t.locked_by, \n");
            _sql.append("            pr.status, \n");
            _sql.append("            psi.is_finished_state_flag, \n");
            _sql.append("            psi.is_rejected_state_flag, \n");
            _sql.append("            t.uda_set, \n");
            _sql.append("            t.sda_set, \n");
            _sql.append("            ts.early_start, \n");
            _sql.append("            ts.early_finish, \n");
            _sql.append("            ts.late_start, \n");
            _sql.append("            ts.late_finish, \n");
            _sql.append("            ts.actual_start, \n");
            _sql.append("            ts.actual_finish, \n");
            _sql.append("            ts.planned_start, \n");
            _sql.append("            ts.planned_finish, \n");
            _sql.append("            sa.start_date, \n");
            _sql.append("            sa.finish_date, \n");
            _sql.append("            ts.estimated_finish, \n");
            _sql.append("            ts.remaining_duration, \n");
            _sql.append("            ts.original_duration, \n");
            _sql.append("            ts.duration_at_completion, \n");
            _sql.append("            ts.actual_duration, \n");
            _sql.append("            sa.duration, \n");
            _sql.append("            ts.total_float, \n");
            _sql.append("            ts.start_date_variance, \n");
            _sql.append("            ts.finish_date_variance, \n");
            _sql.append("            pp.sp, \n");
            _sql.append("            pp.pp, \n");
            _sql.append("            t.percentage_est_method, \n");
            _sql.append("            t.weight, \n");
            _sql.append("            t.abs_weight, \n");
            _sql.append("            pc.percentage, \n");
            _sql.append("            pcv.percent_completion, \n");
            _sql.append("            t.sda0, t.sda1, t.sda2, t.sda3, t.sda4, \n");
            _sql.append("            t.sda5, t.sda6, t.sda7, t.sda8, t.sda9, \n");
            _sql.append("            t.sda10, t.sda11, t.sda12, t.sda13, t.sda14, \n");
            _sql.append("            t.sda15, t.sda16, t.sda17, t.sda18, t.sda19, \n");
            _sql.append("            t.uda0, t.uda1, t.uda2, t.uda3, t.uda4, \n");
            _sql.append("            t.uda5, t.uda6, t.uda7, t.uda8, t.uda9, \n");
            _sql.append("            t.uda10, t.uda11, t.uda12, t.uda13, t.uda14, \n");
            _sql.append("            t.uda15, t.uda16, t.uda17, t.uda18, t.uda19, \n");
            _sql.append("            t.uda60, t.uda61, t.uda62, t.uda63, t.uda64, \n");
            _sql.append("            t.uda65, t.uda66, t.uda67, t.uda68, t.uda69, \n");
            _sql.append("            t.uda70, t.uda71, t.uda72, t.uda73, t.uda74, \n");
            _sql.append("            t.uda75, t.uda76, t.uda77, t.uda78, t.uda79, \n");
            _sql.append("            t.knowledge_type, \n");
            _sql.append("            t.is_milestone_flag, \n");
            _sql.append("            sp_task.has_task, \n");
            _sql.append("            t.on_cp_flag, \n");
            _sql.append("            t.mpp_task_unique_id, \n");
            _sql.append("            t.created_from_mpp_flag, \n");
            _sql.append("            t.locked_columns_ref_numbers, \n");
            _sql.append("            sp_task.contain_tasks, \n");
            _sql.append("            sp_task.version, \n");
            _sql.append("            sp_task.gov_commissioned_fund, \n");
            _sql.append("            sp_task.gov_grants_fund, \n");
            _sql.append("            sp_task.gov_others_fund, \n");
            _sql.append("            sp_task.gov_owned_fund \n");
            _sql.append("        FROM task t \n");
            _sql.append("            LEFT JOIN topic p ON t.parent_obj_key = p.topic_obj_key \n");
            _sql.append("            LEFT OUTER JOIN tm_user u2 ON t.task_owner_key = u2.user_key \n");
            // When a task matches several rows in these outer joins, it appears that many times in
            // the returned list.
            _sql.append("            LEFT OUTER JOIN to_do td ON (td.obj_key = t.task_obj_key AND \n");
            _sql.append("                td.process_instance_key = t.process_instance_key) \n");
            _sql.append("            LEFT OUTER JOIN todo_owner tow ON (tow.company_key = t.company_key \n");
            _sql.append("                AND tow.obj_type = 3 AND tow.obj_key = t.task_obj_key) \n");
            _sql.append("            LEFT OUTER JOIN process pro ON pro.company_key = t.company_key \n");
            _sql.append("                AND pro.process_key = t.process_key \n");
            _sql.append("            LEFT OUTER JOIN state_instance s ON t.state_instance_key = s.state_instance_key \n");
            _sql.append("            LEFT OUTER JOIN task_schedule ts ON ts.task_obj_key = t.task_obj_key \n");
            _sql.append("            LEFT OUTER JOIN percent_completion pc ON (pc.obj_key = t.task_obj_key \n");
            _sql.append("                AND committed_flag='N') \n");
            _sql.append("            LEFT OUTER JOIN percent_completion_view pcv ON pcv.obj_key = t.task_obj_key \n");
            _sql.append("            LEFT OUTER JOIN proj_performance pp ON pp.task_obj_key = t.task_obj_key \n");
            _sql.append("            LEFT OUTER JOIN schedule_activity sa ON (sa.task_obj_key = t.task_obj_key \n");
            _sql.append("                AND sa.draft_key = (SELECT max(draft_key) FROM schedule_draft WHERE \n");
            _sql.append("                proj_obj_key = t.proj_obj_key AND version_type = 'B') \n");
            _sql.append("                ) \n");
            _sql.append("            , tm_user u, obj_ref oref , project pr \n");
            _sql.append("                LEFT OUTER JOIN state_instance psi ON ( \n");
            _sql.append("                    psi.state_instance_key = pr.state_instance_key \n");
            _sql.append("                ) \n");
            _sql.append("            , sp_task_additional_attr sp_task \n");

            _sql.append("        WHERE t.company_key = :companyKey \n");
            // Filters on the task's own parent key. The parent key returned in each row and used
            // for the obj_ref join comes from the sp_task row, and the two may differ.
            _sql.append("            AND t.parent_obj_key = :parentObjKey \n");
            // Only tasks with uda_set 0 are listed. loadSPTask has no such filter, so it can
            // return a task this method leaves out.
            _sql.append("            AND t.uda_set = 0 \n");
            _sql.append("            AND t.created_by = u.user_key \n");
            _sql.append("            AND pr.proj_obj_key = t.proj_obj_key \n");
            _sql.append("            AND (sp_task.task_obj_key = t.task_obj_key AND sp_task.version = :version) \n");
            _sql.append("            AND oref.obj_key = sp_task.parent_obj_key \n");
            // task_obj_key breaks ties between equal seq_no values, so the list order is stable
            // from call to call.
            _sql.append("        ORDER BY t.seq_no ASC, t.task_obj_key ASC");
            _stmt = _conn.createStatement();
            _sqlStmt = getSQLStatement( _sql.toString() );
            _sqlStmt.setParameter("parentObjKey", parent_obj_key);
            _sqlStmt.setParameter("companyKey", company_key);
            _sqlStmt.setParameter("version", version);
            _rs = _stmt.executeQuery( _sqlStmt.genSQLString() );
            // One entry per result row, in query order.
            List _lis = new ArrayList();
            while( _rs.next() ) {
                _lis.add(new SPTaskBase(_rs));
            }
            return _lis;
        } catch (SQLException sqlEx) {
            // Logs the generated SQL only when it was built; the exception is rethrown unchanged.
            if( _sqlStmt != null )
                _cat.warn(_sqlStmt.genSQLString());
            throw sqlEx;
        } finally {
            // Closing errors are ignored so they do not override the return value or a pending
            // SQLException.
            if( _rs != null )
                try {
                    _rs.close();
                } catch( Exception _ex ) { }
            if( _stmt != null )
                try {
                    _stmt.close();
                } catch( Exception _ex ) { }
        }
    }
}
