/*
 * Declares loading, creating and deleting project templates by company and template key, plus two
 * single-flag updates on an existing template.
 */
package com.fenmetia.tm.data.dao;

import com.fenmetia.tm.data.ProjTemplate;
import java.util.List;

/**
 * Data access contract for project templates.
 */
public interface ProjTemplateDaoIF {

	ProjTemplate loadProjTemplate(int companyKey, int templateKey);

	List<ProjTemplate> loadProjTemplates(int companyKey);

	/**
	 * All template settings travel as one positional call: labels, key and sorting index and order
	 * for six task levels, many String flags, a long budget, sda0–sda19 and uda20–uda39.
	 * Unique-constraint strings are taken for uda sets 0–4, 6 and 7, with no slot for set 5.
	 * Adjacent Strings, or adjacent ints, can be swapped without a compile error.
	 */
	void createProjTemplate(int templateKey, int companyKey, int projObjKey, String tmplName, String tmplDesc, String projType, int createdBy, String topicLabel, String taskLabel, String secondTaskLabel, String thirdTaskLabel, String fourthTaskLabel, String fifthTaskLabel, String sixthTaskLabel, String checkTopicAccess, String checkTaskAccess, String isThreeTier, int taskKeyIndex, int secondTaskKeyIndex, int thirdTaskKeyIndex, int fourthTaskKeyIndex, int fifthTaskKeyIndex, int sixthTaskKeyIndex, int taskSortingIndex, int secondTaskSortingIndex, int thirdTaskSortingIndex, int fourthTaskSortingIndex, int fifthTaskSortingIndex, int sixthTaskSortingIndex, int taskSortingOrder, int secondTaskSortingOrder, int thirdTaskSortingOrder, int fourthTaskSortingOrder, int fifthTaskSortingOrder, int sixthTaskSortingOrder, String projBiaInvisibility, String prohibitTaskBatchEdit, String prohibitTaskArchive, String prohibitTaskMove, String isGanttEnabledFlag, String isTaskFlowEnabledFlag, String isDocFlowEnabledFlag, String isDocDeliveryEnabledFlag, String isDocSecurityEnabledFlag, String isSPProjFlag, String reportPeriod, String loadCustomizedRptFlag, String useWorkingDayFlag, String enabledUdaSets, String enabledSdaSets, String taskflowEnabledUdasets, String includeDataFlag, String projResourceEnabledFlag, String marsEnabledFlag, String isFromImport, String objective, String deliverables, long budget, String resources, String assumptions, String constraints, String others, int authorizedAt, int projImportance, String cpMarkedByFlag, int cpFloatCriteria, String udaSet0UniqueConstraint, String udaSet1UniqueConstraint, String udaSet2UniqueConstraint, String udaSet3UniqueConstraint, String udaSet4UniqueConstraint, String udaSet6UniqueConstraint, String udaSet7UniqueConstraint, String sda0,String sda1,String sda2,String sda3,String sda4,String sda5,String sda6,String sda7,String sda8,String sda9, String sda10,String sda11,String sda12,String sda13,String sda14,String sda15,String sda16,String sda17,String sda18,String sda19, String uda20,String uda21,String uda22,String uda23,String uda24,String uda25,String uda26,String uda27,String uda28,String uda29, String uda30,String uda31,String uda32,String uda33,String uda34,String uda35,String uda36,String uda37,String uda38,String uda39, String triggerEnabledFlag, String isProjSettingAlterableFlag, String emailNotifyRules, String externalWorkflowEnabledUdasets, String enabledUdasetConstraint, String costManagementEnableFlag, String constructionDailyReportEnabledFlag, int customerKey, String qualityIssueEnabledFlag, String allowProjInfoEditByManager);

	void deleteProjTemplate(int companyKey, int templateKey);

	/**
	 * Takes no flag value, only the company and template keys.
	 */
	void setXMLCreatedFlag(int companyKey, int templateKey);

	/**
	 * Changes only triggerEnabledFlag; createProjTemplate also sets the same flag.
	 */
	void updateTriggerEnabledFlag(int companyKey, int templateKey, String triggerEnabledFlag);
}
