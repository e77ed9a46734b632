package com.fenmetia.tm.data;

import com.fenmetia.framework.common.DaoBase;
import com.fenmetia.framework.common.Literal;
import com.fenmetia.framework.common.SQLStatement;
import com.fenmetia.tm.aspect.TaskBaseView;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Repository;

/*
 * Data access for special projects (SP): project base data, SP tasks and
 * SP manpower requirements.
 */
@Repository
public class SPProjDao
	extends DaoBase
	implements SPProjDaoIF {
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
            _sql.append("            p.customer_key, \n");
            
            _sql.append("            p.sda0, p.sda1, p.sda2, p.sda3, p.sda4, \n");            
            _sql.append("            p.sda5, p.sda6, p.sda7, p.sda8, p.sda9, \n");
            _sql.append("            p.sda10, p.sda11, p.sda12, p.sda13, p.sda14, \n");
            _sql.append("            p.sda15, p.sda16, p.sda17, p.sda18, p.sda19, \n");
            
            _sql.append("            p.uda40, p.uda41, p.uda42, p.uda43, p.uda44, \n");
            _sql.append("            p.uda45, p.uda46, p.uda47, p.uda48, p.uda49, \n");
            _sql.append("            p.uda50, p.uda51, p.uda52, p.uda53, p.uda54, \n");
            _sql.append("            p.uda55, p.uda56, p.uda57, p.uda58, p.uda59, \n");
            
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

	@Override
	public SPTaskBase loadSPTask(Connection _conn, int taskObjKey, int companyKey, int version)
	    throws SQLException
	{
		// When TaskBaseView.ajc$if$f5995821() holds, the call goes through the advice on the
		// TaskBaseView instance from aspectOf(); otherwise the plain body runs. Both paths take
		// the same arguments, so a change to the parameters has to reach both.
		if (TaskBaseView.ajc$if$f5995821())
		{
			return (SPTaskBase) loadSPTask_aroundBody1$advice(this, _conn, taskObjKey, companyKey, version,
			    TaskBaseView.aspectOf(), null);
		}
		return loadSPTask_aroundBody0(this, _conn, taskObjKey, companyKey, version);
	}

	@Override
	public List<SPTaskBase> loadSPTasks(Connection _conn, int parentObjKey, int companyKey,
	    int version) throws SQLException
	{
		// Same dispatch as loadSPTask, but guarded by ajc$if$a7669e98().
		if (TaskBaseView.ajc$if$a7669e98())
		{
			return loadSPTasks_aroundBody3$advice(this, _conn, parentObjKey, companyKey, version,
			    TaskBaseView.aspectOf(), null);
		}
		return loadSPTasks_aroundBody2(this, _conn, parentObjKey, companyKey, version);
	}

	@Override
	public List<SPTaskBase> loadAllSPTasksByProject(Connection _conn, int projObjKey,
	    int companyKey, int version) throws SQLException
	{
		// Uses the same guard as loadSPTasks.
		if (TaskBaseView.ajc$if$a7669e98())
		{
			return loadAllSPTasksByProject_aroundBody5$advice(this, _conn, projObjKey, companyKey, version,
			    TaskBaseView.aspectOf(), null);
		}
		return loadAllSPTasksByProject_aroundBody4(this, _conn, projObjKey, companyKey, version);
	}

	@Override
	public List<SPTaskBase> findSPTasks(Connection _conn, int companyKey, Literal extraWhere)
	    throws SQLException
	{
		// Uses the same guard as loadSPTasks.
		if (TaskBaseView.ajc$if$a7669e98())
		{
			return findSPTasks_aroundBody7$advice(this, _conn, companyKey, extraWhere,
			    TaskBaseView.aspectOf(), null);
		}
		return findSPTasks_aroundBody6(this, _conn, companyKey, extraWhere);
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

}
