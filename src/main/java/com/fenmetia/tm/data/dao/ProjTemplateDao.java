/*
 * Reads and writes rows of the proj_template table using Spring's named-parameter JDBC, with one
 * SQL statement per method call. Every SELECT, UPDATE and DELETE filters on company_key, so a
 * template key is only found within the company passed in. The two loaders select the same long
 * column list and pass each row to ProjTemplateRowMapper: one expects exactly one row, and the
 * other returns a company's whole list sorted by name. createProjTemplate binds its many
 * positional arguments by name into a single INSERT. The remaining methods delete a row or change
 * one flag column, and no state is kept between calls.
 */
package com.fenmetia.tm.data.dao;

import com.fenmetia.framework.common.DaoBase;
import com.fenmetia.tm.data.ProjTemplate;
import com.fenmetia.tm.data.dao.mapper.ProjTemplateRowMapper;

import java.util.List;

import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.stereotype.Repository;

/**
 * Declares no fields of its own. Each method builds its SQL and parameter source in locals and
 * runs them through the template returned by the inherited getNamedParameterJdbcTemplate, so no
 * call depends on an earlier one.
 */
@Repository
public class ProjTemplateDao extends DaoBase implements ProjTemplateDaoIF{
	
	/**
	 * Returns the one row matching both keys. queryForObject needs exactly one result: zero rows
	 * raise Spring's EmptyResultDataAccessException and several raise
	 * IncorrectResultSizeDataAccessException, so a caller holding a possibly deleted key must
	 * expect an exception rather than null. Because company_key is part of the WHERE, a template
	 * key that exists only under another company counts as zero rows.
	 */
	@Override
	public ProjTemplate loadProjTemplate(int companyKey, int templateKey){
		// The builder only lays the statement out over many source lines. It is turned into one
		// string with toString and run once, with no conditional parts.
		StringBuilder sql = new StringBuilder();
        
        // This column list is the same as the one in loadProjTemplates, so both loaders give the
        // mapper the same row shape. The last column has no trailing comma, so a column added
        // after allow_proj_info_edit_by_manager needs a comma on that line or the statement will
        // not parse. created_at, is_xml_created_flag and is_proj_photo_enabled_flag are read here,
        // but createProjTemplate never writes them. A new row therefore holds whatever the table
        // supplies for columns left out of an INSERT.
        sql.append(" SELECT template_key, \n")
        	.append("     company_key, \n")
        	.append("     proj_obj_key, \n")
        	.append("     tmpl_name, \n")
        	.append("     tmpl_desc, \n")
        	.append("     proj_type, \n")
        	.append("     created_at, \n")
        	.append("     created_by, \n")
        	.append("     topic_label, \n")
        	.append("     task_label, \n")
        	.append("     second_task_label, \n")
        	.append("     third_task_label, \n")
        	.append("     fourth_task_label, \n")
        	.append("     fifth_task_label, \n")
        	.append("     sixth_task_label, \n")
        	.append("     check_topic_access, \n")
        	.append("     check_task_access, \n")
        	.append("     is_three_tier, \n")
        	.append("     task_key_index, \n")
        	.append("     second_task_key_index, \n")
        	.append("     third_task_key_index, \n")
        	.append("     fourth_task_key_index, \n")
        	.append("     fifth_task_key_index, \n")
        	.append("     sixth_task_key_index, \n")
        	.append("     task_sorting_index, \n")
        	.append("     second_task_sorting_index, \n")
        	.append("     third_task_sorting_index, \n")
        	.append("     fourth_task_sorting_index, \n")
        	.append("     fifth_task_sorting_index, \n")
        	.append("     sixth_task_sorting_index, \n")
        	.append("     task_sorting_order, \n")
        	.append("     second_task_sorting_order, \n")
        	.append("     third_task_sorting_order, \n")
        	.append("     fourth_task_sorting_order, \n")
        	.append("     fifth_task_sorting_order, \n")
        	.append("     sixth_task_sorting_order, \n")
        	.append("     proj_bia_invisibility, \n")
        	.append("     prohibit_task_batch_edit, \n")
        	.append("     prohibit_task_archive, \n")
        	.append("     prohibit_task_move, \n")
        	.append("     gantt_enabled_flag, \n")
        	.append("     taskflow_enabled_flag, \n")
        	.append("     docflow_enabled_flag, \n")
        	.append("     doc_delivery_enabled_flag, \n")
        	.append("     doc_security_enabled_flag, \n")
        	.append("     is_sp_proj_flag, \n")
        	.append("     rpt_period, \n")
        	.append("     load_customized_rpt_flag, \n")
        	.append("     use_working_day_flag, \n")
        	.append("     enabled_uda_sets, \n")
        	.append("     enabled_sda_sets, \n")
        	.append("     taskflow_enabled_udasets, \n")
        	.append("     ext_workflow_enabled_udasets, \n")
        	.append("     enabled_udaset_constraint, \n")
        	.append("     include_data_flag, \n")
        	.append("     proj_resource_enabled_flag, \n")
        	.append("     mars_enabled_flag, \n")
        	.append("     is_from_import, \n")
        	.append("     objective, \n")
        	.append("     deliverables, \n")
        	.append("     budget, \n")
        	.append("     resources, \n")
        	.append("     assumptions, \n")
        	.append("     constraints, \n")
        	.append("     others, \n")
        	.append("     authorized_at, \n")
        	.append("     proj_importance, \n")
        	.append("     cp_marked_by_flag, \n")
        	.append("     cp_float_criteria, \n")
        	.append("     udaset0_unique_constraint, \n")
        	.append("     udaset1_unique_constraint, \n")
        	.append("     udaset2_unique_constraint, \n")
        	.append("     udaset3_unique_constraint, \n")
        	.append("     udaset4_unique_constraint, \n")
        	.append("     udaset6_unique_constraint, \n")
        	.append("     udaset7_unique_constraint, \n")
        	.append("     sda0, sda1, sda2, sda3, sda4, \n")
        	.append("     sda5, sda6, sda7, sda8, sda9, \n")
        	.append("     sda10, sda11, sda12, sda13, sda14, \n")
        	.append("     sda15, sda16, sda17, sda18, sda19, \n")
        	.append("     uda20, uda21, uda22, uda23, uda24, \n")
        	.append("     uda25, uda26, uda27, uda28, uda29, \n")
        	.append("     uda30, uda31, uda32, uda33, uda34, \n")
        	.append("     uda35, uda36, uda37, uda38, uda39, \n")
        	.append("     is_xml_created_flag, \n")
        	.append("     trigger_enabled_flag, \n")
        	.append("     is_proj_setting_alterable_flag, \n")
        	.append("     email_notify_rules, \n")
        	.append("     cost_mgt_enable_flag, \n")
        	.append("     con_daily_report_enabled_flag, \n")
        	.append("     quality_issue_enabled_flag, \n")
        	.append("     is_proj_photo_enabled_flag, \n")
        	.append("     customer_key, \n")
        	.append("     allow_proj_info_edit_by_manager \n")
        	.append(" FROM proj_template \n")
            .append(" WHERE company_key = :companyKey AND template_key = :templateKey");
        
        // The names given to addValue must match the :companyKey and :templateKey placeholders
        // exactly, including case. A placeholder with no matching value makes Spring refuse the
        // statement before it reaches the database. Binding the ints as parameters keeps the SQL
        // text the same for every key.
        SqlParameterSource params = new MapSqlParameterSource().addValue("companyKey",companyKey).addValue("templateKey", templateKey);
        // A new mapper is created for each call. The query runs immediately, and the mapped object
        // or the result-size exception goes straight back to the caller.
        return getNamedParameterJdbcTemplate().queryForObject(sql.toString(), params, new ProjTemplateRowMapper());
        
	}
	
	/**
	 * Lists every template of one company. Unlike loadProjTemplate, finding no rows is not an
	 * error here: the caller gets an empty list, so callers can iterate the result without a size
	 * check.
	 */
	@Override
	public List<ProjTemplate> loadProjTemplates(int companyKey){
		// Same single-use builder as in loadProjTemplate. Only the tail of the statement differs:
		// there is no template_key filter, and an ORDER BY is added.
		StringBuilder sql = new StringBuilder();
        
        // Column list kept identical to loadProjTemplate. The ORDER BY sorts by name first and,
        // for equal names, puts the higher key first. For example, rows (name "A", key 3), ("B",
        // key 1) and ("A", key 7) come back as A/7, A/3, B/1. This is the only ordering applied;
        // the mapper does not sort.
        sql.append(" SELECT template_key, \n")
        	.append("     company_key, \n")
        	.append("     proj_obj_key, \n")
        	.append("     tmpl_name, \n")
        	.append("     tmpl_desc, \n")
        	.append("     proj_type, \n")
        	.append("     created_at, \n")
        	.append("     created_by, \n")
        	.append("     topic_label, \n")
        	.append("     task_label, \n")
        	.append("     second_task_label, \n")
        	.append("     third_task_label, \n")
        	.append("     fourth_task_label, \n")
        	.append("     fifth_task_label, \n")
        	.append("     sixth_task_label, \n")
        	.append("     check_topic_access, \n")
        	.append("     check_task_access, \n")
        	.append("     is_three_tier, \n")
        	.append("     task_key_index, \n")
        	.append("     second_task_key_index, \n")
        	.append("     third_task_key_index, \n")
        	.append("     fourth_task_key_index, \n")
        	.append("     fifth_task_key_index, \n")
        	.append("     sixth_task_key_index, \n")
        	.append("     task_sorting_index, \n")
        	.append("     second_task_sorting_index, \n")
        	.append("     third_task_sorting_index, \n")
        	.append("     fourth_task_sorting_index, \n")
        	.append("     fifth_task_sorting_index, \n")
        	.append("     sixth_task_sorting_index, \n")
        	.append("     task_sorting_order, \n")
        	.append("     second_task_sorting_order, \n")
        	.append("     third_task_sorting_order, \n")
        	.append("     fourth_task_sorting_order, \n")
        	.append("     fifth_task_sorting_order, \n")
        	.append("     sixth_task_sorting_order, \n")
        	.append("     proj_bia_invisibility, \n")
        	.append("     prohibit_task_batch_edit, \n")
        	.append("     prohibit_task_archive, \n")
        	.append("     prohibit_task_move, \n")
        	.append("     gantt_enabled_flag, \n")
        	.append("     taskflow_enabled_flag, \n")
        	.append("     docflow_enabled_flag, \n")
        	.append("     doc_delivery_enabled_flag, \n")
        	.append("     doc_security_enabled_flag, \n")
        	.append("     is_sp_proj_flag, \n")
        	.append("     rpt_period, \n")
        	.append("     load_customized_rpt_flag, \n")
        	.append("     use_working_day_flag, \n")
        	.append("     enabled_uda_sets, \n")
        	.append("     enabled_sda_sets, \n")
        	.append("     taskflow_enabled_udasets, \n")
        	.append("     ext_workflow_enabled_udasets, \n")
        	.append("     enabled_udaset_constraint, \n")
        	.append("     include_data_flag, \n")
        	.append("     proj_resource_enabled_flag, \n")
        	.append("     mars_enabled_flag, \n")
        	.append("     is_from_import, \n")
        	.append("     objective, \n")
        	.append("     deliverables, \n")
        	.append("     budget, \n")
        	.append("     resources, \n")
        	.append("     assumptions, \n")
        	.append("     constraints, \n")
        	.append("     others, \n")
        	.append("     authorized_at, \n")
        	.append("     proj_importance, \n")
        	.append("     cp_marked_by_flag, \n")
        	.append("     cp_float_criteria, \n")
        	.append("     udaset0_unique_constraint, \n")
        	.append("     udaset1_unique_constraint, \n")
        	.append("     udaset2_unique_constraint, \n")
        	.append("     udaset3_unique_constraint, \n")
        	.append("     udaset4_unique_constraint, \n")
        	.append("     udaset6_unique_constraint, \n")
        	.append("     udaset7_unique_constraint, \n")
        	.append("     sda0, sda1, sda2, sda3, sda4, \n")
        	.append("     sda5, sda6, sda7, sda8, sda9, \n")
        	.append("     sda10, sda11, sda12, sda13, sda14, \n")
        	.append("     sda15, sda16, sda17, sda18, sda19, \n")
        	.append("     uda20, uda21, uda22, uda23, uda24, \n")
        	.append("     uda25, uda26, uda27, uda28, uda29, \n")
        	.append("     uda30, uda31, uda32, uda33, uda34, \n")
        	.append("     uda35, uda36, uda37, uda38, uda39, \n")
        	.append("     is_xml_created_flag, \n")
        	.append("     trigger_enabled_flag, \n")
        	.append("     is_proj_setting_alterable_flag, \n")
        	.append("     email_notify_rules, \n")
        	.append("     cost_mgt_enable_flag, \n")
        	.append("     con_daily_report_enabled_flag, \n")
        	.append("     quality_issue_enabled_flag, \n")
        	.append("     is_proj_photo_enabled_flag, \n")
        	.append("     customer_key, \n")
        	.append("     allow_proj_info_edit_by_manager \n")
        	.append(" FROM proj_template \n")
            .append(" WHERE company_key = :companyKey \n")
            .append(" ORDER BY tmpl_name ASC, template_key DESC");
        
        // Only companyKey is bound, because the statement has no :templateKey placeholder. An
        // extra unused value would be ignored, but a missing one would fail.
        SqlParameterSource params = new MapSqlParameterSource().addValue("companyKey",companyKey);
        // query with a RowMapper calls the mapper once per row and collects the results in the
        // order the database returns them, which is the ORDER BY order above.
        return getNamedParameterJdbcTemplate().query(sql.toString(), params, new ProjTemplateRowMapper());
        
	}
	
	/**
	 * Inserts one row whose template_key comes from the caller, since nothing here generates a
	 * key. Whether a repeated key is rejected depends on the table's own constraints. Many
	 * neighbouring parameters share a type (runs of String flags, six key indexes, six sorting
	 * indexes), so passing two of them in swapped order compiles and stores the values in the
	 * wrong columns. Also note that the signature lists customerKey before qualityIssueEnabledFlag
	 * while the SQL lists them the other way round. This mismatch is harmless only because values
	 * are bound by name, not by position.
	 */
	@Override
	public void createProjTemplate(int templateKey, int companyKey, int projObjKey, String tmplName, String tmplDesc, String projType, int createdBy, String topicLabel, String taskLabel, String secondTaskLabel, String thirdTaskLabel, String fourthTaskLabel, String fifthTaskLabel, String sixthTaskLabel, String checkTopicAccess, String checkTaskAccess, String isThreeTier, int taskKeyIndex, int secondTaskKeyIndex, int thirdTaskKeyIndex, int fourthTaskKeyIndex, int fifthTaskKeyIndex, int sixthTaskKeyIndex, int taskSortingIndex, int secondTaskSortingIndex, int thirdTaskSortingIndex, int fourthTaskSortingIndex, int fifthTaskSortingIndex, int sixthTaskSortingIndex, int taskSortingOrder, int secondTaskSortingOrder, int thirdTaskSortingOrder, int fourthTaskSortingOrder, int fifthTaskSortingOrder, int sixthTaskSortingOrder, String projBiaInvisibility, String prohibitTaskBatchEdit, String prohibitTaskArchive, String prohibitTaskMove, String isGanttEnabledFlag, String isTaskFlowEnabledFlag, String isDocFlowEnabledFlag, String isDocDeliveryEnabledFlag, String isDocSecurityEnabledFlag, String isSPProjFlag, String reportPeriod, String loadCustomizedRptFlag, String useWorkingDayFlag, String enabledUdaSets, String enabledSdaSets, String taskflowEnabledUdasets, String includeDataFlag, String projResourceEnabledFlag, String marsEnabledFlag, String isFromImport, String objective, String deliverables, long budget, String resources, String assumptions, String constraints, String others, int authorizedAt, int projImportance, String cpMarkedByFlag, int cpFloatCriteria, String udaSet0UniqueConstraint, String udaSet1UniqueConstraint, String udaSet2UniqueConstraint, String udaSet3UniqueConstraint, String udaSet4UniqueConstraint, String udaSet6UniqueConstraint, String udaSet7UniqueConstraint, String sda0,String sda1,String sda2,String sda3,String sda4,String sda5,String sda6,String sda7,String sda8,String sda9, String sda10,String sda11,String sda12,String sda13,String sda14,String sda15,String sda16,String sda17,String sda18,String sda19, String uda20,String uda21,String uda22,String uda23,String uda24,String uda25,String uda26,String uda27,String uda28,String uda29, String uda30,String uda31,String uda32,String uda33,String uda34,String uda35,String uda36,String uda37,String uda38,String uda39, String triggerEnabledFlag, String isProjSettingAlterableFlag, String emailNotifyRules, String externalWorkflowEnabledUdasets, String enabledUdasetConstraint, String costManagementEnableFlag, String constructionDailyReportEnabledFlag, int customerKey, String qualityIssueEnabledFlag, String allowProjInfoEditByManager){
		
		// Single-use builder for the INSERT. The column list and the VALUES list are appended in
		// one chain, so their relative order lives entirely in the text below.
		StringBuilder sql = new StringBuilder();
 	    
 	    // The column list and the VALUES list are paired by position: the nth column receives the
 	    // nth placeholder. For example, taskflow_enabled_udasets, ext_workflow_enabled_udasets and
 	    // enabled_udaset_constraint line up with :taskflowEnabledUdasets,
 	    // :externalWorkflowEnabledUdasets and :enabledUdasetConstraint. Adding a column to one
 	    // list at a different spot than its placeholder in the other shifts every later value into
 	    // the wrong column. If the two counts differ, the database rejects the statement instead.
 	    // sda0 to sda19 and uda20 to uda39 are written five per line in both lists, so a change to
 	    // one of these lines must be mirrored on its partner line.
 	    sql.append(" INSERT INTO proj_template (template_key, \n")
 	    	.append("     company_key, \n")
 	    	.append("     proj_obj_key, \n")
 	    	.append("     tmpl_name, \n")
 	    	.append("     tmpl_desc, \n")
 	    	.append("     proj_type, \n")
 	    	.append("     created_by, \n")
 	    	.append("     topic_label, \n")
 	    	.append("     task_label, \n")
 	    	.append("     second_task_label, \n")
 	    	.append("     third_task_label, \n")
 	    	.append("     fourth_task_label, \n")
 	    	.append("     fifth_task_label, \n")
 	    	.append("     sixth_task_label, \n")
 	    	.append("     check_topic_access, \n")
 	    	.append("     check_task_access, \n")
 	    	.append("     is_three_tier, \n")
 	    	.append("     task_key_index, \n")
 	    	.append("     second_task_key_index, \n")
 	    	.append("     third_task_key_index, \n")
 	    	.append("     fourth_task_key_index, \n")
 	    	.append("     fifth_task_key_index, \n")
 	    	.append("     sixth_task_key_index, \n")
 	    	.append("     task_sorting_index, \n")
 	    	.append("     second_task_sorting_index, \n")
 	    	.append("     third_task_sorting_index, \n")
 	    	.append("     fourth_task_sorting_index, \n")
 	    	.append("     fifth_task_sorting_index, \n")
 	    	.append("     sixth_task_sorting_index, \n")
 	    	.append("     task_sorting_order, \n")
 	    	.append("     second_task_sorting_order, \n")
 	    	.append("     third_task_sorting_order, \n")
 	    	.append("     fourth_task_sorting_order, \n")
 	    	.append("     fifth_task_sorting_order, \n")
 	    	.append("     sixth_task_sorting_order, \n")
 	    	.append("     proj_bia_invisibility, \n")
 	    	.append("     prohibit_task_batch_edit, \n")
 	    	.append("     prohibit_task_archive, \n")
 	    	.append("     prohibit_task_move, \n")
 	    	.append("     gantt_enabled_flag, \n")
 	    	.append("     taskflow_enabled_flag, \n")
 	    	.append("     docflow_enabled_flag, \n")
 	    	.append("     doc_delivery_enabled_flag, \n")
 	    	.append("     doc_security_enabled_flag, \n")
 	    	.append("     is_sp_proj_flag, \n")
 	    	.append("     rpt_period, \n")
 	    	.append("     load_customized_rpt_flag, \n")
 	    	.append("     use_working_day_flag, \n")
 	    	.append("     enabled_uda_sets, \n")
 	    	.append("     enabled_sda_sets, \n")
 	    	.append("     taskflow_enabled_udasets, \n")
 	    	.append("     ext_workflow_enabled_udasets, \n")
 	    	.append("     enabled_udaset_constraint, \n")
 	    	.append("     include_data_flag, \n")
 	    	.append("     proj_resource_enabled_flag, \n")
 	    	.append("     mars_enabled_flag, \n")
 	    	.append("     is_from_import, \n")
 	    	.append("     objective, \n")
 	    	.append("     deliverables, \n")
 	    	.append("     budget, \n")
 	    	.append("     resources, \n")
 	    	.append("     assumptions, \n")
 	    	.append("     constraints, \n")
 	    	.append("     others, \n")
 	    	.append("     authorized_at, \n")
 	    	.append("     proj_importance, \n")
 	    	.append("     cp_marked_by_flag, \n")
 	    	.append("     cp_float_criteria, \n")
 	    	.append("     udaset0_unique_constraint, \n")
 	    	.append("     udaset1_unique_constraint, \n")
 	    	.append("     udaset2_unique_constraint, \n")
 	    	.append("     udaset3_unique_constraint, \n")
 	    	.append("     udaset4_unique_constraint, \n")
 	    	.append("     udaset6_unique_constraint, \n")
 	    	.append("     udaset7_unique_constraint, \n")
 	    	.append("     sda0, sda1, sda2, sda3, sda4, \n")
 	    	.append("     sda5, sda6, sda7, sda8, sda9, \n")
 	    	.append("     sda10, sda11, sda12, sda13, sda14, \n")
 	    	.append("     sda15, sda16, sda17, sda18, sda19, \n")
 	    	.append("     uda20, uda21, uda22, uda23, uda24, \n")
 	    	.append("     uda25, uda26, uda27, uda28, uda29, \n")
 	    	.append("     uda30, uda31, uda32, uda33, uda34, \n")
 	    	.append("     uda35, uda36, uda37, uda38, uda39, \n")
 	    	.append("     trigger_enabled_flag, \n")
 	    	.append("     is_proj_setting_alterable_flag, \n")
 	    	.append("     email_notify_rules, \n")
 	    	.append("     cost_mgt_enable_flag, \n")
 	    	.append("     con_daily_report_enabled_flag, \n")
 	    	.append("     quality_issue_enabled_flag, \n")
 	    	.append("     customer_key, \n")
 	    	.append("     allow_proj_info_edit_by_manager \n")
 	    	.append("     ) \n")
 	    	.append(" VALUES (:templateKey, \n")
 	    	.append("     :companyKey, \n")
 	    	.append("     :projObjKey, \n")
 	    	.append("     :tmplName, \n")
 	    	.append("     :tmplDesc, \n")
 	    	.append("     :projType, \n")
 	    	.append("     :createdBy, \n")
 	    	.append("     :topicLabel, \n")
 	    	.append("     :taskLabel, \n")
 	    	.append("     :secondTaskLabel, \n")
 	    	.append("     :thirdTaskLabel, \n")
 	    	.append("     :fourthTaskLabel, \n")
 	    	.append("     :fifthTaskLabel, \n")
 	    	.append("     :sixthTaskLabel, \n")
 	    	.append("     :checkTopicAccess, \n")
 	    	.append("     :checkTaskAccess, \n")
 	    	.append("     :isThreeTier, \n")
 	    	.append("     :taskKeyIndex, \n")
 	    	.append("     :secondTaskKeyIndex, \n")
 	    	.append("     :thirdTaskKeyIndex, \n")
 	    	.append("     :fourthTaskKeyIndex, \n")
 	    	.append("     :fifthTaskKeyIndex, \n")
 	    	.append("     :sixthTaskKeyIndex, \n")
 	    	.append("     :taskSortingIndex, \n")
 	    	.append("     :secondTaskSortingIndex, \n")
 	    	.append("     :thirdTaskSortingIndex, \n")
 	    	.append("     :fourthTaskSortingIndex, \n")
 	    	.append("     :fifthTaskSortingIndex, \n")
 	    	.append("     :sixthTaskSortingIndex, \n")
 	    	.append("     :taskSortingOrder, \n")
 	    	.append("     :secondTaskSortingOrder, \n")
 	    	.append("     :thirdTaskSortingOrder, \n")
 	    	.append("     :fourthTaskSortingOrder, \n")
 	    	.append("     :fifthTaskSortingOrder, \n")
 	    	.append("     :sixthTaskSortingOrder, \n")
 	    	.append("     :projBiaInvisibility, \n")
 	    	.append("     :prohibitTaskBatchEdit, \n")
 	    	.append("     :prohibitTaskArchive, \n")
 	    	.append("     :prohibitTaskMove, \n")
 	    	.append("     :isGanttEnabledFlag, \n")
 	    	.append("     :isTaskFlowEnabledFlag, \n")
 	    	.append("     :isDocFlowEnabledFlag, \n")
 	    	.append("     :isDocDeliveryEnabledFlag, \n")
 	    	.append("     :isDocSecurityEnabledFlag, \n")
 	    	.append("     :isSPProjFlag, \n")
 	    	.append("     :reportPeriod, \n")
 	    	.append("     :loadCustomizedRptFlag, \n")
 	    	.append("     :useWorkingDayFlag, \n")
 	    	.append("     :enabledUdaSets, \n")
 	    	.append("     :enabledSdaSets, \n")
 	    	.append("     :taskflowEnabledUdasets, \n")
 	    	.append("     :externalWorkflowEnabledUdasets, \n")
 	    	.append("     :enabledUdasetConstraint, \n")
 	    	.append("     :includeDataFlag, \n")
 	    	.append("     :projResourceEnabledFlag, \n")
 	    	.append("     :marsEnabledFlag, \n")
 	    	.append("     :isFromImport, \n")
 	    	.append("     :objective, \n")
 	    	.append("     :deliverables, \n")
 	    	.append("     :budget, \n")
 	    	.append("     :resources, \n")
 	    	.append("     :assumptions, \n")
 	    	.append("     :constraints, \n")
 	    	.append("     :others, \n")
 	    	.append("     :authorizedAt, \n")
 	    	.append("     :projImportance, \n")
 	    	.append("     :cpMarkedByFlag, \n")
 	    	.append("     :cpFloatCriteria, \n")
 	    	.append("     :udaSet0UniqueConstraint, \n")
 	    	.append("     :udaSet1UniqueConstraint, \n")
 	    	.append("     :udaSet2UniqueConstraint, \n")
 	    	.append("     :udaSet3UniqueConstraint, \n")
 	    	.append("     :udaSet4UniqueConstraint, \n")
 	    	.append("     :udaSet6UniqueConstraint, \n")
 	    	.append("     :udaSet7UniqueConstraint, \n")
 	    	.append("     :sda0, :sda1, :sda2, :sda3, :sda4, \n")
 	    	.append("     :sda5, :sda6, :sda7, :sda8, :sda9, \n")
 	    	.append("     :sda10, :sda11, :sda12, :sda13, :sda14, \n")
 	    	.append("     :sda15, :sda16, :sda17, :sda18, :sda19, \n")
 	    	.append("     :uda20, :uda21, :uda22, :uda23, :uda24, \n")
 	    	.append("     :uda25, :uda26, :uda27, :uda28, :uda29, \n")
 	    	.append("     :uda30, :uda31, :uda32, :uda33, :uda34, \n")
 	    	.append("     :uda35, :uda36, :uda37, :uda38, :uda39, \n")
 	    	.append("     :triggerEnabledFlag, \n")
 	    	.append("     :isProjSettingAlterableFlag, \n")
 	    	.append("     :emailNotifyRules, \n")
 	    	.append("     :costManagementEnableFlag, \n")
 	    	.append("     :constructionDailyReportEnabledFlag, \n")
 	    	.append("     :qualityIssueEnabledFlag, \n")
 	    	.append("     :customerKey, \n")
 	    	.append("     :allowProjInfoEditByManager \n")
 	    	.append("     )");
                
        // The order of addValue calls does not matter, since Spring substitutes by placeholder
        // name. That is why externalWorkflowEnabledUdasets, added near the end here, still lands
        // in the middle of the VALUES list. What does matter is that every placeholder has an
        // entry with exactly the same spelling and case, for example "isSPProjFlag" for
        // :isSPProjFlag; otherwise the statement is refused before execution. budget is bound as a
        // long, and the int keys and indexes as ints.
        SqlParameterSource params = new MapSqlParameterSource().addValue("templateKey",templateKey)
        															.addValue("companyKey",companyKey)
        															.addValue("projObjKey",projObjKey)
        															.addValue("tmplName",tmplName)
        															.addValue("tmplDesc",tmplDesc)
        															.addValue("projType",projType)
        															.addValue("createdBy",createdBy)
        															.addValue("topicLabel",topicLabel)
        															.addValue("taskLabel",taskLabel)
        															.addValue("secondTaskLabel",secondTaskLabel)
        															.addValue("thirdTaskLabel",thirdTaskLabel)
        															.addValue("fourthTaskLabel",fourthTaskLabel)
        															.addValue("fifthTaskLabel",fifthTaskLabel)
        															.addValue("sixthTaskLabel",sixthTaskLabel)
        															.addValue("checkTopicAccess",checkTopicAccess)
        															.addValue("checkTaskAccess",checkTaskAccess)
        															.addValue("isThreeTier",isThreeTier)
        															.addValue("taskKeyIndex",taskKeyIndex)
        															.addValue("secondTaskKeyIndex",secondTaskKeyIndex)
        															.addValue("thirdTaskKeyIndex",thirdTaskKeyIndex)
        															.addValue("fourthTaskKeyIndex",fourthTaskKeyIndex)
        															.addValue("fifthTaskKeyIndex",fifthTaskKeyIndex)
        															.addValue("sixthTaskKeyIndex",sixthTaskKeyIndex)
        															.addValue("taskSortingIndex",taskSortingIndex)
        															.addValue("secondTaskSortingIndex",secondTaskSortingIndex)
        															.addValue("thirdTaskSortingIndex",thirdTaskSortingIndex)
        															.addValue("fourthTaskSortingIndex",fourthTaskSortingIndex)
        															.addValue("fifthTaskSortingIndex",fifthTaskSortingIndex)
        															.addValue("sixthTaskSortingIndex",sixthTaskSortingIndex)
        															.addValue("taskSortingOrder",taskSortingOrder)
        															.addValue("secondTaskSortingOrder",secondTaskSortingOrder)
        															.addValue("thirdTaskSortingOrder",thirdTaskSortingOrder)
        															.addValue("fourthTaskSortingOrder",fourthTaskSortingOrder)
        															.addValue("fifthTaskSortingOrder",fifthTaskSortingOrder)
        															.addValue("sixthTaskSortingOrder",sixthTaskSortingOrder)
        															.addValue("projBiaInvisibility",projBiaInvisibility)
        															.addValue("prohibitTaskBatchEdit",prohibitTaskBatchEdit)
        															.addValue("prohibitTaskArchive",prohibitTaskArchive)
        															.addValue("prohibitTaskMove",prohibitTaskMove)
        															.addValue("isGanttEnabledFlag",isGanttEnabledFlag)
        															.addValue("isTaskFlowEnabledFlag",isTaskFlowEnabledFlag)
        															.addValue("isDocFlowEnabledFlag",isDocFlowEnabledFlag)
        															.addValue("isDocDeliveryEnabledFlag",isDocDeliveryEnabledFlag)
        															.addValue("isDocSecurityEnabledFlag",isDocSecurityEnabledFlag)
        															.addValue("isSPProjFlag",isSPProjFlag)
        															.addValue("reportPeriod",reportPeriod)
        															.addValue("loadCustomizedRptFlag",loadCustomizedRptFlag)
        															.addValue("useWorkingDayFlag",useWorkingDayFlag)
        															.addValue("enabledUdaSets",enabledUdaSets)
        															.addValue("enabledSdaSets",enabledSdaSets)
        															.addValue("taskflowEnabledUdasets",taskflowEnabledUdasets)
        															.addValue("includeDataFlag",includeDataFlag)
        															.addValue("projResourceEnabledFlag",projResourceEnabledFlag)
        															.addValue("marsEnabledFlag",marsEnabledFlag)
        															.addValue("isFromImport",isFromImport)
        															.addValue("objective",objective)
        															.addValue("deliverables",deliverables)
        															.addValue("budget",budget)
        															.addValue("resources",resources)
        															.addValue("assumptions",assumptions)
        															.addValue("constraints",constraints)
        															.addValue("others",others)
        															.addValue("authorizedAt",authorizedAt)
        															.addValue("projImportance",projImportance)
        															.addValue("cpMarkedByFlag",cpMarkedByFlag)
        															.addValue("cpFloatCriteria",cpFloatCriteria)
        															.addValue("udaSet0UniqueConstraint",udaSet0UniqueConstraint)
        															.addValue("udaSet1UniqueConstraint",udaSet1UniqueConstraint)
        															.addValue("udaSet2UniqueConstraint",udaSet2UniqueConstraint)
        															.addValue("udaSet3UniqueConstraint",udaSet3UniqueConstraint)
        															.addValue("udaSet4UniqueConstraint",udaSet4UniqueConstraint)
        															.addValue("udaSet6UniqueConstraint",udaSet6UniqueConstraint)
        															.addValue("udaSet7UniqueConstraint",udaSet7UniqueConstraint)
        															.addValue("sda0",sda0).addValue("sda1",sda1).addValue("sda2",sda2).addValue("sda3",sda3).addValue("sda4",sda4)
        															.addValue("sda5",sda5).addValue("sda6",sda6).addValue("sda7",sda7).addValue("sda8",sda8).addValue("sda9",sda9)
        															.addValue("sda10",sda10).addValue("sda11",sda11).addValue("sda12",sda12).addValue("sda13",sda13).addValue("sda14",sda14)
        															.addValue("sda15",sda15).addValue("sda16",sda16).addValue("sda17",sda17).addValue("sda18",sda18).addValue("sda19",sda19)
        															.addValue("uda20",uda20).addValue("uda21",uda21).addValue("uda22",uda22).addValue("uda23",uda23).addValue("uda24",uda24)
        															.addValue("uda25",uda25).addValue("uda26",uda26).addValue("uda27",uda27).addValue("uda28",uda28).addValue("uda29",uda29)
        															.addValue("uda30",uda30).addValue("uda31",uda31).addValue("uda32",uda32).addValue("uda33",uda33).addValue("uda34",uda34)
        															.addValue("uda35",uda35).addValue("uda36",uda36).addValue("uda37",uda37).addValue("uda38",uda38).addValue("uda39",uda39)
        															.addValue("triggerEnabledFlag",triggerEnabledFlag)
        															.addValue("isProjSettingAlterableFlag",isProjSettingAlterableFlag)
        															.addValue("emailNotifyRules",emailNotifyRules)
        															.addValue("externalWorkflowEnabledUdasets",externalWorkflowEnabledUdasets)
        															.addValue("enabledUdasetConstraint",enabledUdasetConstraint)
        															.addValue("costManagementEnableFlag",costManagementEnableFlag)
        															.addValue("constructionDailyReportEnabledFlag",constructionDailyReportEnabledFlag)
        															.addValue("qualityIssueEnabledFlag",qualityIssueEnabledFlag)
        															.addValue("customerKey",customerKey)
        															.addValue("allowProjInfoEditByManager",allowProjInfoEditByManager);
        
        // Runs the single INSERT. The affected-row count that update returns is discarded, so
        // success is signalled only by the absence of an exception. Any database error, such as a
        // constraint violation, propagates to the caller as Spring's DataAccessException.
        getNamedParameterJdbcTemplate().update(sql.toString(), params);
		
	}
	
	/**
	 * Removes one row, matched on both keys. If no row matches, nothing is deleted and no error is
	 * raised. Because the row count is discarded, the caller cannot tell a real delete from a
	 * missing row.
	 */
	@Override
	public void deleteProjTemplate(int companyKey, int templateKey){
		
		StringBuilder sql = new StringBuilder();
        
        // The company_key condition means a template key belonging to another company is left
        // untouched, even though template_key alone might identify a row.
        sql.append(" DELETE FROM proj_template WHERE company_key = :companyKey \n")
        		.append("     AND template_key = :templateKey");
        
        // Values are bound under the same two names used in the WHERE clause. Both keys are ints,
        // so a zero key is bound and compared like any other value.
        SqlParameterSource params = new MapSqlParameterSource().addValue("companyKey",companyKey).addValue("templateKey", templateKey);       
        // Executes the DELETE. The returned count is ignored here as well.
        getNamedParameterJdbcTemplate().update(sql.toString(), params);
		
	}

	/**
	 * Marks one template's is_xml_created_flag as 'Y'. createProjTemplate does not set this
	 * column, so a new row keeps whatever the table supplies until this runs. Calling it again
	 * rewrites the same value, and no method in this class sets the flag back. A missing company
	 * and template pair updates zero rows silently.
	 */
	@Override
	public void setXMLCreatedFlag(int companyKey, int templateKey) {
		StringBuilder sql = new StringBuilder();
        
        // 'Y' is written as a literal in the SQL rather than as a parameter, so callers have no
        // way to store any other value through this method.
        sql.append(" UPDATE proj_template SET is_xml_created_flag='Y' \n")        
        		.append(" WHERE company_key = :companyKey \n")
        		.append("     AND template_key = :templateKey");
        
        // Only the two keys are bound, because the flag value is fixed in the statement text
        // above.
        SqlParameterSource params = new MapSqlParameterSource().addValue("companyKey",companyKey).addValue("templateKey", templateKey);       
        // Executes the UPDATE. The number of rows changed is discarded.
        getNamedParameterJdbcTemplate().update(sql.toString(), params);
	}
	
	/**
	 * Sets one template's trigger_enabled_flag. A company and template pair with no row updates
	 * nothing.
	 */
	@Override
	public void updateTriggerEnabledFlag(int companyKey, int templateKey, String triggerEnabledFlag) {
		// Single-use builder, as in setXMLCreatedFlag. The difference is that the new value
		// arrives as a bound parameter instead of a literal.
		StringBuilder sql = new StringBuilder();
		// Unlike setXMLCreatedFlag, the stored value comes from the caller and is written as
		// given, with no check here against any set of allowed flag values.
		sql.append(" UPDATE proj_template SET trigger_enabled_flag = :triggerEnabledFlag \n")
				.append(" WHERE company_key = :companyKey \n")
				.append("     AND template_key = :templateKey");

		// Three names are bound, one for each placeholder: the two keys in the WHERE clause and
		// :triggerEnabledFlag in the SET clause.
		SqlParameterSource params = new MapSqlParameterSource().addValue("companyKey", companyKey)
				.addValue("templateKey", templateKey).addValue("triggerEnabledFlag", triggerEnabledFlag);
		// Runs the UPDATE. The affected-row count is dropped, matching the other write methods in
		// this class.
		getNamedParameterJdbcTemplate().update(sql.toString(), params);
	}

}
