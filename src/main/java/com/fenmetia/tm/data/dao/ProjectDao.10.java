package com.fenmetia.tm.data.dao;

import com.fenmetia.framework.common.DaoBase;
import com.fenmetia.tm.data.TaskCount;
import com.fenmetia.tm.data.dao.mapper.TaskCountMapper;
import java.util.List;

import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.stereotype.Repository;

/**
 * Data access for the project table and its per-project proj_task_no counter. Every statement uses
 * named parameters through the template from getNamedParameterJdbcTemplate(), so caller values are
 * bound, never spliced into the SQL text.
 */
@Repository
public class ProjectDao extends DaoBase implements ProjectDaoIF
{
	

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

		// Each fragment starts with spaces and ends in a newline, so the tokens of adjacent
		// fragments never run together when the builder is joined.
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
		
		// These five key-index columns sit after load_customized_rpt_flag rather than next to
		// task_key_index. The VALUES list repeats this order from its own :secondTaskKeyIndex
		// onward, so moving either block alone shifts every later value into the wrong column.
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
		
		// This column has no named parameter. Its value is a literal in the VALUES list, in the
		// same slot, so nothing for it is added to params.
		sql.append("     spi_by_old_formula_flag, \n");
        
        sql.append("     sda0, sda1, sda2, sda3, sda4, \n");
        sql.append("     sda5, sda6, sda7, sda8, sda9, \n");
        sql.append("     sda10, sda11, sda12, sda13, sda14, \n");
        sql.append("     sda15, sda16, sda17, sda18, sda19, \n");
        sql.append("     uda40, uda41, uda42, uda43, uda44, \n");
        sql.append("     uda45, uda46, uda47, uda48, uda49, \n");
        sql.append("     uda50, uda51, uda52, uda53, uda54, \n");
        sql.append("     uda55, uda56, uda57, uda58, uda59, \n");
        
        // This is the last column and has no trailing comma. A column appended after it needs the
        // comma moved, and so does the matching placeholder at the end of the VALUES list.
        sql.append("     allow_proj_info_edit_by_manager \n");
		
		// The VALUES list is matched to the column list by position only, not by placeholder name.
		// Swapping :taskLabel and :secondTaskLabel would silently store each label in the other's
		// column, since both are strings. Every insertion or removal must be made at the same
		// position in both lists.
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
        
        // This is the last placeholder and must pair with the last column. It also carries no
        // trailing comma, so any value appended after it needs one added here.
        sql.append("     :allowProjInfoEditByManager \n");

		sql.append(" )");
		
		// The order of these addValue calls does not matter, because values are looked up by name.
		// Every :name in the SQL needs an entry with exactly the same spelling, or execution fails
		// with no value supplied for that parameter. Entries the SQL never names are ignored. Null
		// strings are bound as SQL NULL.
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
		
		// Any failure from the database surfaces as a Spring DataAccessException. The number of
		// inserted rows is not returned.
		getNamedParameterJdbcTemplate().update(sql.toString(), params);
	}

	@Override
	public void setProjectManagementType(final int companyKey, final int projObjKey, final String projectManagementType)
	{
		StringBuilder sql = new StringBuilder();
		// These fragments have no newline. The leading spaces on each following fragment are what
		// keep "project" and "SET" apart, so they must stay.
		sql.append("UPDATE project");
		sql.append("  SET project_management_type = :projectManagementType");
		sql.append("  WHERE proj_obj_key = :projObjKey AND");
		sql.append("        company_key = :companyKey");
		
		SqlParameterSource params = new MapSqlParameterSource()
			.addValue("projectManagementType", projectManagementType)
			.addValue("projObjKey", projObjKey)
			.addValue("companyKey", companyKey);
		
		// If no row matches both keys, nothing changes and no error is raised. The affected-row
		// count is not returned.
		getNamedParameterJdbcTemplate().update(sql.toString(), params);
	}

	@Override
	public String getProjectManagementType(final int companyKey, final int projObjKey)
	{
		StringBuilder sql = new StringBuilder();
		// As with the update above, the leading spaces on the following fragments are the only
		// separators between tokens.
		sql.append("SELECT project_management_type");
		sql.append("  FROM project");
		sql.append("  WHERE proj_obj_key = :projObjKey AND");
		sql.append("        company_key = :companyKey");
		
		SqlParameterSource params = new MapSqlParameterSource()
			.addValue("projObjKey", projObjKey)
			.addValue("companyKey", companyKey);

		// queryForObject requires exactly one row. No matching row throws
		// EmptyResultDataAccessException, and two or more throw
		// IncorrectResultSizeDataAccessException. A NULL project_management_type comes back as
		// null.
		return getNamedParameterJdbcTemplate().queryForObject(sql.toString(), 
												params, 
												String.class);
	}
	
	@Override
	public void createProjTaskNo(final int companyKey, final int projObjKey, final int taskNo)
	{
		StringBuilder sql = new StringBuilder();

		// Inserts one counter row per call. Whether a second row for the same project is rejected
		// depends on the table's constraints, not on this method.
		sql.append(" INSERT INTO proj_task_no(company_key, proj_obj_key, task_no) \n");
		sql.append("     VALUES(:companyKey, :projObjKey, :taskNo)");
		
		SqlParameterSource params = new MapSqlParameterSource()
								.addValue("companyKey", companyKey)
								.addValue("projObjKey", projObjKey)
								.addValue("taskNo", taskNo);
		
		// The insert count is discarded, as in the other writes in this class.
		getNamedParameterJdbcTemplate().update(sql.toString(), params);
	}

    @Override
    public List<TaskCount> countTasks(int companyKey)
    {
        StringBuilder sql = new StringBuilder();
        sql.append(" SELECT p.proj_obj_key, t.task_no \n");
        // This is an inner join, so projects with no proj_task_no row are left out of the result.
        // A project with several proj_task_no rows appears once for each of them.
        sql.append(" FROM project p, proj_task_no t \n");
        sql.append(" WHERE p.company_key = :companyKey \n");
        sql.append("     AND p.proj_obj_key = t.proj_obj_key \n");
        // Ordering by proj_obj_key keeps all rows of one project adjacent in the returned list. If
        // the company has no matching rows, the result is an empty list, not null.
        sql.append(" ORDER BY p.proj_obj_key");
        
        SqlParameterSource params = new MapSqlParameterSource()
            .addValue("companyKey", companyKey);
        
        return getNamedParameterJdbcTemplate().query(sql.toString(), 
                                                params, 
                                                new TaskCountMapper());
    }
   
	@Override
	public int getProjTaskNo(final int projObjKey)
	{
		StringBuilder sql = new StringBuilder();
		// Only proj_obj_key filters this query, with no company_key. More than one row with this
		// key in any company makes queryForObject throw.
		sql.append(" SELECT task_no FROM proj_task_no WHERE proj_obj_key = :projObjKey");
		
		SqlParameterSource params = new MapSqlParameterSource()
									.addValue("projObjKey", projObjKey);

		// The Integer result is unboxed into the int return type. A NULL task_no therefore throws
		// NullPointerException here, and a missing row throws EmptyResultDataAccessException.
		return getNamedParameterJdbcTemplate().queryForObject(sql.toString(), params, Integer.class);
	}	

	@Override
	public void setProjTaskNo(final int projObjKey, final int taskNo)
	{
		StringBuilder sql = new StringBuilder();
		// This updates every row with this proj_obj_key whatever its company_key. If no row
		// exists, nothing is written and no error is raised, so the counter row must already have
		// been created by createProjTaskNo.
		sql.append(" UPDATE proj_task_no SET task_no = :taskNo WHERE proj_obj_key = :projObjKey");
		
		SqlParameterSource params = new MapSqlParameterSource()
									.addValue("projObjKey", projObjKey)
									.addValue("taskNo", taskNo);
		
		getNamedParameterJdbcTemplate().update(sql.toString(), params);		
	}	
	
}
