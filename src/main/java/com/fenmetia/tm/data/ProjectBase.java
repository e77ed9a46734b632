/*
 * Holds one project record in memory and turns it into the forms used elsewhere in the program. A
 * record is filled in one of three ways: by the all-arguments constructor, by reading one
 * result-set row column by column, or field by field through setters after the no-argument
 * constructor. The UDA, SDA and BIA values and the task-flow set list are derived lazily. Each is
 * built on its first read and cached in private arrays guarded by boolean flags, so later setter
 * calls do not show up in those values. Many small checks decode "Y" flags and comma-separated
 * setting strings (enabled sets, constraints, prohibitions, invisible BIAs, people in charge). For
 * form pages, toFormSetting writes string values into a FormSetting,
 * markLabel/markFormSettingLabel flag invalid inputs, and beanSerialNumber gives input names a
 * suffix when several beans share one form.
 */
package com.fenmetia.tm.data;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.servlet.FormBean;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.app.AppConstants;
import com.fenmetia.tm.app.AppUtil;
import com.fenmetia.tm.app.Application;
import com.fenmetia.tm.db.CtuResultSetAdapter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.commons.beanutils.PropertyUtilsBean;

/**
 * Project record that serves UDA, SDA and BIA values by reference number and can fill a
 * FormSetting. Integer date fields are exposed as CtuDate objects through reusable holder fields,
 * so every call to a date getter returns the same mutable holder for that field.
 */
public class ProjectBase
	implements UdaEnabled,SdaEnabled,
		FormBean {

	/**
	 * All-arguments constructor; parameters are positional and mirror the field list, so a caller
	 * must pass values in exactly this order.
	 */
	public ProjectBase(
			int projObjKey,
			int companyKey,
			String projName,
			String projID,
			String projDesc,
			int projOwnerKey,
			String projOwnerID,
			String projOwnerName,
			String projType,
			int projImportance,
			String projSponsor,
			String projOfficeAddress,
			int startDate,
			int endDate,
			float spi,
			int spiStatus,
			int projStatus,
			String stateName,
			java.sql.Timestamp createdAt,
			int createdBy,
			int createFromTemplateKey,
			int latestVersion,
			String topicLabel,
			String taskLabel,
			String secondTaskLabel,
			String thirdTaskLabel,
			String fourthTaskLabel,
			String fifthTaskLabel,
			String sixthTaskLabel,
			String checkTopicAccessFlag,
			String checkTaskAccessFlag,
			String isThreeTierFlag,
			int taskKeyIndex,
			int secondTaskKeyIndex,
			int thirdTaskKeyIndex,
			int fourthTaskKeyIndex,
			int fifthTaskKeyIndex,
			int sixthTaskKeyIndex,
			int taskSortingIndex,
			int secondTaskSortingIndex,
			int thirdTaskSortingIndex,
			int fourthTaskSortingIndex,
			int fifthTaskSortingIndex,
			int sixthTaskSortingIndex,
			int taskSortingOrder,
			int secondTaskSortingOrder,
			int thirdTaskSortingOrder,
			int fourthTaskSortingOrder,
			int fifthTaskSortingOrder,
			int sixthTaskSortingOrder,
			String projBIAInvisibility,
			String prohibitTaskBatchEdit,
			String prohibitTaskArchive,
			String prohibitTaskMove,
			String isEnabledFlag,
			String isArchivedFlag,
			String isGanttEnabledFlag,
			String isDocVersionEnabledFlag,
			String isDocSecurityEnabledFlag,
			String isTaskFlowEnabledFlag,
			String isTriggerEnabledFlag,
			String isDocDeliveryEnabledFlag,
			String isProjSettingAlterableFlag,
			String isMultiDecisionFlag,
			String useWorkingDayFlag,
			String cpMarkedByFlag,
			int cpFloatCriteria,
			String isDocHolderFlag,
			String isSPProjFlag,
			String loadCustomizedRptFlag,
			String enabledUdaSets,
			String enabledSdaSets,
			String taskflowEnabledUdaSets,
			String enabledUdasetConstraint,
			String knowledgeTypes,
			int statisticReportKey,
			int spiOption,
			float spiWarningFactor,
			float spiRemindingFactor,
			float cpiWarningFactor,
			float cpiRemindingFactor,
			String computeSpiByOldFormulaFlag,
			String showResourceInManDaysFlag,
			String showResourceInManMonthsFlag,
			String projResourceEnabledFlag,
			String marsEnabledFlag,
			String hasDocFlag,
			String hasUdaSet2TaskFlag,
			String hasUdaSet3TaskFlag,
			String hasUdaSet4TaskFlag,
			String hasUdaSet6TaskFlag,
			String hasUdaSet7TaskFlag,
			String hasIssueFlag,
			String objective,
			String deliverables,
			long budget,
			String resources,
			String assumptions,
			String constraints,
			String others,
			int authorizedAt,
			String emailNotifyRules,
			String udaSet0UniqueConstraint,
			String udaSet1UniqueConstraint,
			String udaSet2UniqueConstraint,
			String udaSet3UniqueConstraint,
			String udaSet4UniqueConstraint,
			String udaSet6UniqueConstraint,
			String udaSet7UniqueConstraint,
			int defaultProjLevelProcessKey,
			int defaultTopicLevelProcessKey,
			int dfUdaset0TaskLevelProcessKey,
			int dfUdaset2TaskLevelProcessKey,
			int dfUdaset3TaskLevelProcessKey,
			int dfUdaset4TaskLevelProcessKey,
			int dfUdaset6TaskLevelProcessKey,
			int dfUdaset7TaskLevelProcessKey,
			int defaultDocProcessKey,
			int processKey,
			String processID,
			String processName,
			int processInstanceKey,
			int stateInstanceKey,
			String isFinishedStateFlag,
			String isRejectedStateFlag,
			java.sql.Timestamp deadline,
			String nextInCharge,
			int statusDayVal,
			int committedStatusDayVal,
			int rescheduledAt,
			int earlyStart,
			int earlyFinish,
			int lateStart,
			int lateFinish,
			int actualStart,
			int actualFinish,
			int plannedStart,
			int plannedFinish,
			int baselineStart,
			int baselineFinish,
			int remainingDuration,
			int originalDuration,
			int durationAtCompletion,
			int actualDuration,
			int baselineDuration,
			int startDateVariance,
			int finishDateVariance,
			float percentCompletion,
			int projFloat,
			float schedulePercentage,
			float performancePercentage,
			String costManagementEnableFlag,
			String dailyReportEnabledFlag,
			String qualityIssueEnabledFlag,
			String projPhotoEnabledFlag,
			int customerKey,
			String isScheduledFlag,
			String sda0,
			String sda1,
			String sda2,
			String sda3,
			String sda4,
			String sda5,
			String sda6,
			String sda7,
			String sda8,
			String sda9,
			String sda10,
			String sda11,
			String sda12,
			String sda13,
			String sda14,
			String sda15,
			String sda16,
			String sda17,
			String sda18,
			String sda19,
			String uda40,
			String uda41,
			String uda42,
			String uda43,
			String uda44,
			String uda45,
			String uda46,
			String uda47,
			String uda48,
			String uda49,
			String uda50,
			String uda51,
			String uda52,
			String uda53,
			String uda54,
			String uda55,
			String uda56,
			String uda57,
			String uda58,
			String uda59,
			String managementType,
			String allowProjInfoEditByManager) {
		// Only the raw fields are assigned here; the CtuDate holders, cached arrays and access
		// flags keep their initial state until their getters first run.
		this.projObjKey = projObjKey;
		this.companyKey = companyKey;
		this.projName = projName;
		this.projID = projID;
		this.projDesc = projDesc;
		this.projOwnerKey = projOwnerKey;
		this.projOwnerID = projOwnerID;
		this.projOwnerName = projOwnerName;
		this.projType = projType;
		this.projImportance = projImportance;
		this.projSponsor = projSponsor;
		this.projOfficeAddress = projOfficeAddress;
		this.startDate = startDate;
		this.endDate = endDate;
		this.spi = spi;
		this.spiStatus = spiStatus;
		this.projStatus = projStatus;
		this.stateName = stateName;
		this.createdAt = createdAt;
		this.createdBy = createdBy;
		this.createFromTemplateKey = createFromTemplateKey;
		this.latestVersion = latestVersion;
		this.topicLabel = topicLabel;
		this.taskLabel = taskLabel;
		this.secondTaskLabel = secondTaskLabel;
		this.thirdTaskLabel = thirdTaskLabel;
		this.fourthTaskLabel = fourthTaskLabel;
		this.fifthTaskLabel = fifthTaskLabel;
		this.sixthTaskLabel = sixthTaskLabel;
		this.checkTopicAccessFlag = checkTopicAccessFlag;
		this.checkTaskAccessFlag = checkTaskAccessFlag;
		this.isThreeTierFlag = isThreeTierFlag;
		this.taskKeyIndex = taskKeyIndex;
		this.secondTaskKeyIndex = secondTaskKeyIndex;
		this.thirdTaskKeyIndex = thirdTaskKeyIndex;
		this.fourthTaskKeyIndex = fourthTaskKeyIndex;
		this.fifthTaskKeyIndex = fifthTaskKeyIndex;
		this.sixthTaskKeyIndex = sixthTaskKeyIndex;
		this.taskSortingIndex = taskSortingIndex;
		this.secondTaskSortingIndex = secondTaskSortingIndex;
		this.thirdTaskSortingIndex = thirdTaskSortingIndex;
		this.fourthTaskSortingIndex = fourthTaskSortingIndex;
		this.fifthTaskSortingIndex = fifthTaskSortingIndex;
		this.sixthTaskSortingIndex = sixthTaskSortingIndex;
		this.taskSortingOrder = taskSortingOrder;
		this.secondTaskSortingOrder = secondTaskSortingOrder;
		this.thirdTaskSortingOrder = thirdTaskSortingOrder;
		this.fourthTaskSortingOrder = fourthTaskSortingOrder;
		this.fifthTaskSortingOrder = fifthTaskSortingOrder;
		this.sixthTaskSortingOrder = sixthTaskSortingOrder;
		this.projBIAInvisibility = projBIAInvisibility;
		this.prohibitTaskBatchEdit = prohibitTaskBatchEdit;
		this.prohibitTaskArchive = prohibitTaskArchive;
		this.prohibitTaskMove = prohibitTaskMove;
		this.isEnabledFlag = isEnabledFlag;
		this.isArchivedFlag = isArchivedFlag;
		this.isGanttEnabledFlag = isGanttEnabledFlag;
		this.isDocVersionEnabledFlag = isDocVersionEnabledFlag;
		this.isDocSecurityEnabledFlag = isDocSecurityEnabledFlag;
		this.isTaskFlowEnabledFlag = isTaskFlowEnabledFlag;
		this.isTriggerEnabledFlag = isTriggerEnabledFlag;
		this.isDocDeliveryEnabledFlag = isDocDeliveryEnabledFlag;
		this.isProjSettingAlterableFlag = isProjSettingAlterableFlag;
		this.isMultiDecisionFlag = isMultiDecisionFlag;
		this.useWorkingDayFlag = useWorkingDayFlag;
		this.cpMarkedByFlag = cpMarkedByFlag;
		this.cpFloatCriteria = cpFloatCriteria;
		this.isDocHolderFlag = isDocHolderFlag;
		this.isSPProjFlag = isSPProjFlag;
		this.loadCustomizedRptFlag = loadCustomizedRptFlag;
		this.enabledUdaSets = enabledUdaSets;
		this.enabledSdaSets = enabledSdaSets;
		this.taskflowEnabledUdaSets = taskflowEnabledUdaSets;
		this.enabledUdasetConstraint = enabledUdasetConstraint;
		this.knowledgeTypes = knowledgeTypes;
		this.statisticReportKey = statisticReportKey;
		this.spiOption = spiOption;
		this.spiWarningFactor = spiWarningFactor;
		this.spiRemindingFactor = spiRemindingFactor;
		this.cpiWarningFactor = cpiWarningFactor;
		this.cpiRemindingFactor = cpiRemindingFactor;
		this.computeSpiByOldFormulaFlag = computeSpiByOldFormulaFlag;
		this.showResourceInManDaysFlag = showResourceInManDaysFlag;
		this.showResourceInManMonthsFlag = showResourceInManMonthsFlag;
		this.projResourceEnabledFlag = projResourceEnabledFlag;
		this.marsEnabledFlag = marsEnabledFlag;
		this.hasDocFlag = hasDocFlag;
		this.hasUdaSet2TaskFlag = hasUdaSet2TaskFlag;
		this.hasUdaSet3TaskFlag = hasUdaSet3TaskFlag;
		this.hasUdaSet4TaskFlag = hasUdaSet4TaskFlag;
		this.hasUdaSet6TaskFlag = hasUdaSet6TaskFlag;
		this.hasUdaSet7TaskFlag = hasUdaSet7TaskFlag;
		this.hasIssueFlag = hasIssueFlag;
		this.objective = objective;
		this.deliverables = deliverables;
		this.budget = budget;
		this.resources = resources;
		this.assumptions = assumptions;
		this.constraints = constraints;
		this.others = others;
		this.authorizedAt = authorizedAt;
		this.emailNotifyRules = emailNotifyRules;
		this.udaSet0UniqueConstraint = udaSet0UniqueConstraint;
		this.udaSet1UniqueConstraint = udaSet1UniqueConstraint;
		this.udaSet2UniqueConstraint = udaSet2UniqueConstraint;
		this.udaSet3UniqueConstraint = udaSet3UniqueConstraint;
		this.udaSet4UniqueConstraint = udaSet4UniqueConstraint;
		this.udaSet6UniqueConstraint = udaSet6UniqueConstraint;
		this.udaSet7UniqueConstraint = udaSet7UniqueConstraint;
		this.defaultProjLevelProcessKey = defaultProjLevelProcessKey;
		this.defaultTopicLevelProcessKey = defaultTopicLevelProcessKey;
		this.dfUdaset0TaskLevelProcessKey = dfUdaset0TaskLevelProcessKey;
		this.dfUdaset2TaskLevelProcessKey = dfUdaset2TaskLevelProcessKey;
		this.dfUdaset3TaskLevelProcessKey = dfUdaset3TaskLevelProcessKey;
		this.dfUdaset4TaskLevelProcessKey = dfUdaset4TaskLevelProcessKey;
		this.dfUdaset6TaskLevelProcessKey = dfUdaset6TaskLevelProcessKey;
		this.dfUdaset7TaskLevelProcessKey = dfUdaset7TaskLevelProcessKey;
		this.defaultDocProcessKey = defaultDocProcessKey;
		this.processKey = processKey;
		this.processID = processID;
		this.processName = processName;
		this.processInstanceKey = processInstanceKey;
		this.stateInstanceKey = stateInstanceKey;
		this.isFinishedStateFlag = isFinishedStateFlag;
		this.isRejectedStateFlag = isRejectedStateFlag;
		this.deadline = deadline;
		this.nextInCharge = nextInCharge;
		this.statusDayVal = statusDayVal;
		this.committedStatusDayVal = committedStatusDayVal;
		this.rescheduledAt = rescheduledAt;
		this.earlyStart = earlyStart;
		this.earlyFinish = earlyFinish;
		this.lateStart = lateStart;
		this.lateFinish = lateFinish;
		this.actualStart = actualStart;
		this.actualFinish = actualFinish;
		this.plannedStart = plannedStart;
		this.plannedFinish = plannedFinish;
		this.baselineStart = baselineStart;
		this.baselineFinish = baselineFinish;
		this.remainingDuration = remainingDuration;
		this.originalDuration = originalDuration;
		this.durationAtCompletion = durationAtCompletion;
		this.actualDuration = actualDuration;
		this.baselineDuration = baselineDuration;
		this.startDateVariance = startDateVariance;
		this.finishDateVariance = finishDateVariance;
		this.percentCompletion = percentCompletion;
		this.projFloat = projFloat;
		this.schedulePercentage = schedulePercentage;
		this.performancePercentage = performancePercentage;
		this.costManagementEnableFlag = costManagementEnableFlag;
		this.dailyReportEnabledFlag = dailyReportEnabledFlag;
		this.qualityIssueEnabledFlag = qualityIssueEnabledFlag;
		this.projPhotoEnabledFlag = projPhotoEnabledFlag;
		this.customerKey = customerKey;
		this.isScheduledFlag = isScheduledFlag;
		this.sda0 = sda0;
		this.sda1 = sda1;
		this.sda2 = sda2;
		this.sda3 = sda3;
		this.sda4 = sda4;
		this.sda5 = sda5;
		this.sda6 = sda6;
		this.sda7 = sda7;
		this.sda8 = sda8;
		this.sda9 = sda9;
		this.sda10 = sda10;
		this.sda11 = sda11;
		this.sda12 = sda12;
		this.sda13 = sda13;
		this.sda14 = sda14;
		this.sda15 = sda15;
		this.sda16 = sda16;
		this.sda17 = sda17;
		this.sda18 = sda18;
		this.sda19 = sda19;
		this.uda40 = uda40;
		this.uda41 = uda41;
		this.uda42 = uda42;
		this.uda43 = uda43;
		this.uda44 = uda44;
		this.uda45 = uda45;
		this.uda46 = uda46;
		this.uda47 = uda47;
		this.uda48 = uda48;
		this.uda49 = uda49;
		this.uda50 = uda50;
		this.uda51 = uda51;
		this.uda52 = uda52;
		this.uda53 = uda53;
		this.uda54 = uda54;
		this.uda55 = uda55;
		this.uda56 = uda56;
		this.uda57 = uda57;
		this.uda58 = uda58;
		this.uda59 = uda59;
		this.managementType = managementType;
		this.allowProjInfoEditByManager = allowProjInfoEditByManager;
	}
	
		
	/**
	 * Writes the editable project settings into the form as strings, keyed by snake-case input
	 * names. Numbers are turned into strings by concatenating them with an empty string, and dates
	 * are written with CtuDate.toString. Fields that are not put here keep whatever value the form
	 * already had.
	 */
	@Override
	public void toFormSetting(FormSetting fs) {
		fs.put("proj_name", projName);
		fs.put("proj_id", projID);
		fs.put("proj_desc", projDesc);
		fs.put("proj_owner_id", projOwnerID);
		fs.put("proj_type", projType);
		// An int such as 3 becomes the text "3". Floats such as spiWarningFactor below keep Java's
		// float text, so 0.8f becomes "0.8".
		fs.put("proj_importance", ""+projImportance);
		fs.put("proj_sponsor", projSponsor);
		fs.put("proj_office_address", projOfficeAddress);
		// getStartCtuDate refreshes the shared start holder from startDate before it is printed,
		// so the form sees the current int value even after setStartDate.
		fs.put("proj_start_date", getStartCtuDate().toString());
		fs.put("proj_end_date", getEndCtuDate().toString());
		fs.put("proj_status", ""+projStatus);
		
		fs.put("topic_label", topicLabel);
		fs.put("task_label", taskLabel);
		fs.put("second_task_label", secondTaskLabel);
		fs.put("third_task_label", thirdTaskLabel);
		fs.put("fourth_task_label", fourthTaskLabel);
		fs.put("task_sorting_index", ""+taskSortingIndex);
		fs.put("second_task_sorting_index", ""+secondTaskSortingIndex);
		fs.put("third_task_sorting_index", ""+thirdTaskSortingIndex);
		fs.put("fourth_task_sorting_index", ""+fourthTaskSortingIndex);
		fs.put("fifth_task_sorting_index", ""+fifthTaskSortingIndex);
		fs.put("sixth_task_sorting_index", ""+sixthTaskSortingIndex);
		fs.put("task_sorting_order", ""+taskSortingOrder);
		fs.put("second_task_sorting_order", ""+secondTaskSortingOrder);
		fs.put("third_task_sorting_order", ""+thirdTaskSortingOrder);
		fs.put("fourth_task_sorting_order", ""+fourthTaskSortingOrder);
		fs.put("fifth_task_sorting_order", ""+fifthTaskSortingOrder);
		fs.put("sixth_task_sorting_order", ""+sixthTaskSortingOrder);
		fs.put("check_topic_access", checkTopicAccessFlag);
		fs.put("check_task_access", checkTaskAccessFlag);
		fs.put("is_three_tier", isThreeTierFlag);
		fs.put("task_key_index",""+ taskKeyIndex);
		fs.put("second_task_key_index",""+ secondTaskKeyIndex);
		fs.put("third_task_key_index",""+ thirdTaskKeyIndex);
		fs.put("fourth_task_key_index", ""+ fourthTaskKeyIndex);
		fs.put("is_enabled_flag", isEnabledFlag);
		fs.put("is_archived_flag", isArchivedFlag);
		fs.put("is_gantt_enabled_flag", isGanttEnabledFlag);
		fs.put("is_doc_version_enabled_flag", isDocVersionEnabledFlag);
		fs.put("is_task_flow_enabled_flag", isTaskFlowEnabledFlag);
		fs.put("is_doc_delivery_enabled_flag", isDocDeliveryEnabledFlag);
		fs.put("is_doc_security_enabled_flag", isDocSecurityEnabledFlag);
		fs.put("use_working_day_flag", useWorkingDayFlag);
		fs.put("enabled_uda_sets", enabledUdaSets);
		fs.put("enabled_sda_sets", enabledSdaSets);
		fs.put("knowledge_type", knowledgeTypes);
		fs.put("statistic_report_key", ""+statisticReportKey);
		fs.put("spi_option", ""+ spiOption);
		fs.put("spi_warning_factor",""+ spiWarningFactor);
		fs.put("spi_reminding_factor",""+ spiRemindingFactor);
		fs.put("cpi_warning_factor",""+ cpiWarningFactor);
		fs.put("cpi_reminding_factor",""+ cpiRemindingFactor);
		fs.put("show_res_in_mandays_flag", ""+showResourceInManDaysFlag);
		fs.put("show_res_in_manmonths_flag", ""+ showResourceInManMonthsFlag);
		fs.put("proj_resource_enabled_flag", projResourceEnabledFlag);
		fs.put("mars_enabled_flag", marsEnabledFlag);
		fs.put("cost_mgt_enable_flag", costManagementEnableFlag);
		fs.put("con_daily_report_enabled_flag", dailyReportEnabledFlag);
		fs.put("quality_issue_enabled_flag", qualityIssueEnabledFlag);
		fs.put("proj_photo_enabled_flag", projPhotoEnabledFlag);
		fs.put("customer_key",""+ customerKey);
		fs.put("objective", objective);
		fs.put("deliverables", deliverables);
		fs.put("budget", ""+budget);
		fs.put("resources", resources);
		fs.put("assumptions", assumptions);
		fs.put("constraints", constraints);
		fs.put("others", others);
		// authorizedAt is an int day value as well; getAuthorizedAtCtuDate converts it through its
		// own holder before printing.
		fs.put("authorized_at", this.getAuthorizedAtCtuDate().toString());
		fs.put("email_notify_rules", emailNotifyRules);
		fs.put("udaset0_unique_constraint", udaSet0UniqueConstraint);
		fs.put("udaset1_unique_constraint", udaSet1UniqueConstraint);
		fs.put("udaset2_unique_constraint", udaSet2UniqueConstraint);
		fs.put("udaset3_unique_constraint", udaSet3UniqueConstraint);
		fs.put("udaset4_unique_constraint", udaSet4UniqueConstraint);
		fs.put("udaset6_unique_constraint", udaSet6UniqueConstraint);
		fs.put("udaset7_unique_constraint", udaSet7UniqueConstraint);
		fs.put("latest_version", ""+ latestVersion);

		fs.put("is_sp_proj_flag", isSPProjFlag);
		fs.put("is_scheduled_flag", isScheduledFlag);
		
		fs.put("management_type", this.managementType);
		// Uses the getter rather than the raw field, so a null setting becomes "" instead of null
		// in the form.
		fs.put("allow_proj_info_edit_by_manager", getAllowProjInfoEditByManager());
		// Runs after all values are put, so every name collected through markLabel is flagged on
		// the same FormSetting that now holds the values.
		markFormSettingLabel(fs);
	}

	/**
	 * Builds a record from the current row of a result set whose select list has exactly 199
	 * columns, in the order read below. Columns are read by position, not by name, so adding,
	 * removing or reordering a field means changing the query's column order in step; otherwise
	 * every later field gets a neighbour's value or a type error.
	 */
	public ProjectBase(ResultSet rs) throws SQLException {
		// JDBC columns are numbered from 1; i is incremented after each read, so each assignment
		// consumes the next column.
		int i = 1;
		// All reads go through the adapter rather than the raw ResultSet.
		CtuResultSetAdapter _rs = new  CtuResultSetAdapter(rs);
		projObjKey = _rs.getInt(i++);
		companyKey = _rs.getInt(i++);
		projName =  _rs.getString(i++);
		projID =  _rs.getString(i++);
		projDesc =  _rs.getString(i++);
		projOwnerKey =  _rs.getInt(i++);
		projOwnerID =  _rs.getString(i++);
		projOwnerName =  _rs.getString(i++);
		projType =  _rs.getString(i++);
		projImportance =  _rs.getInt(i++);
		projSponsor =  _rs.getString(i++);
		projOfficeAddress =  _rs.getString(i++);
		startDate =  _rs.getInt(i++);
		endDate =  _rs.getInt(i++);
		spi =  _rs.getFloat(i++);
		spiStatus =  _rs.getInt(i++);
		projStatus =  _rs.getInt(i++);
		stateName =  _rs.getString(i++);
		// createdAt stays whatever the adapter returns for this column; getProjectBaseBean later
		// calls getTime on it, so a project that will be turned into a bean needs a non-null
		// creation timestamp.
		createdAt =  _rs.getTimestamp(i++);
		createdBy =  _rs.getInt(i++);
		createFromTemplateKey =  _rs.getInt(i++);
		latestVersion =  _rs.getInt(i++);
		topicLabel =  _rs.getString(i++);
		taskLabel =  _rs.getString(i++);
		secondTaskLabel =  _rs.getString(i++);
		thirdTaskLabel =  _rs.getString(i++);
		fourthTaskLabel =  _rs.getString(i++);
		fifthTaskLabel =  _rs.getString(i++);
		sixthTaskLabel =  _rs.getString(i++);
		checkTopicAccessFlag =  _rs.getString(i++);
		checkTaskAccessFlag =  _rs.getString(i++);
		isThreeTierFlag =  _rs.getString(i++);
		taskKeyIndex =  _rs.getInt(i++);
		secondTaskKeyIndex =  _rs.getInt(i++);
		thirdTaskKeyIndex =  _rs.getInt(i++);
		fourthTaskKeyIndex =  _rs.getInt(i++);
		fifthTaskKeyIndex =  _rs.getInt(i++);
		sixthTaskKeyIndex =  _rs.getInt(i++);
		taskSortingIndex =  _rs.getInt(i++);
		secondTaskSortingIndex =  _rs.getInt(i++);
		thirdTaskSortingIndex =  _rs.getInt(i++);
		fourthTaskSortingIndex =  _rs.getInt(i++);
		fifthTaskSortingIndex =  _rs.getInt(i++);
		sixthTaskSortingIndex =  _rs.getInt(i++);
		taskSortingOrder =  _rs.getInt(i++);
		secondTaskSortingOrder =  _rs.getInt(i++);
		thirdTaskSortingOrder =  _rs.getInt(i++);
		fourthTaskSortingOrder =  _rs.getInt(i++);
		fifthTaskSortingOrder =  _rs.getInt(i++);
		sixthTaskSortingOrder =  _rs.getInt(i++);
		projBIAInvisibility =  _rs.getString(i++);
		prohibitTaskBatchEdit =  _rs.getString(i++);
		prohibitTaskArchive =  _rs.getString(i++);
		prohibitTaskMove =  _rs.getString(i++);
		isEnabledFlag =  _rs.getString(i++);
		isArchivedFlag =  _rs.getString(i++);
		isGanttEnabledFlag =  _rs.getString(i++);
		isDocVersionEnabledFlag =  _rs.getString(i++);
		isDocSecurityEnabledFlag =  _rs.getString(i++);
		isTaskFlowEnabledFlag =  _rs.getString(i++);
		isTriggerEnabledFlag =  _rs.getString(i++);
		isDocDeliveryEnabledFlag =  _rs.getString(i++);
		isProjSettingAlterableFlag =  _rs.getString(i++);
		isMultiDecisionFlag =  _rs.getString(i++);
		useWorkingDayFlag =  _rs.getString(i++);
		cpMarkedByFlag =  _rs.getString(i++);
		cpFloatCriteria =  _rs.getInt(i++);
		isDocHolderFlag =  _rs.getString(i++);
		isSPProjFlag =  _rs.getString(i++);
		loadCustomizedRptFlag =  _rs.getString(i++);
		enabledUdaSets =  _rs.getString(i++);
		enabledSdaSets =  _rs.getString(i++);
		taskflowEnabledUdaSets =  _rs.getString(i++);
		enabledUdasetConstraint =  _rs.getString(i++);
		knowledgeTypes =  _rs.getString(i++);
		statisticReportKey =  _rs.getInt(i++);
		spiOption =  _rs.getInt(i++);
		spiWarningFactor =  _rs.getFloat(i++);
		spiRemindingFactor =  _rs.getFloat(i++);
		cpiWarningFactor =  _rs.getFloat(i++);
		cpiRemindingFactor =  _rs.getFloat(i++);
		computeSpiByOldFormulaFlag =  _rs.getString(i++);
		showResourceInManDaysFlag =  _rs.getString(i++);
		showResourceInManMonthsFlag =  _rs.getString(i++);
		projResourceEnabledFlag =  _rs.getString(i++);
		marsEnabledFlag =  _rs.getString(i++);
		hasDocFlag =  _rs.getString(i++);
		hasUdaSet2TaskFlag =  _rs.getString(i++);
		hasUdaSet3TaskFlag =  _rs.getString(i++);
		hasUdaSet4TaskFlag =  _rs.getString(i++);
		hasUdaSet6TaskFlag =  _rs.getString(i++);
		hasUdaSet7TaskFlag =  _rs.getString(i++);
		hasIssueFlag =  _rs.getString(i++);
		objective =  _rs.getString(i++);
		deliverables =  _rs.getString(i++);
		// budget is the only long column; reading it as an int would narrow large amounts.
		budget =  _rs.getLong(i++);
		resources =  _rs.getString(i++);
		assumptions =  _rs.getString(i++);
		constraints =  _rs.getString(i++);
		others =  _rs.getString(i++);
		authorizedAt =  _rs.getInt(i++);
		emailNotifyRules =  _rs.getString(i++);
		udaSet0UniqueConstraint =  _rs.getString(i++);
		udaSet1UniqueConstraint =  _rs.getString(i++);
		udaSet2UniqueConstraint =  _rs.getString(i++);
		udaSet3UniqueConstraint =  _rs.getString(i++);
		udaSet4UniqueConstraint =  _rs.getString(i++);
		udaSet6UniqueConstraint =  _rs.getString(i++);
		udaSet7UniqueConstraint =  _rs.getString(i++);
		defaultProjLevelProcessKey =  _rs.getInt(i++);
		defaultTopicLevelProcessKey =  _rs.getInt(i++);
		dfUdaset0TaskLevelProcessKey =  _rs.getInt(i++);
		dfUdaset2TaskLevelProcessKey =  _rs.getInt(i++);
		dfUdaset3TaskLevelProcessKey =  _rs.getInt(i++);
		dfUdaset4TaskLevelProcessKey =  _rs.getInt(i++);
		dfUdaset6TaskLevelProcessKey =  _rs.getInt(i++);
		dfUdaset7TaskLevelProcessKey =  _rs.getInt(i++);
		defaultDocProcessKey =  _rs.getInt(i++);
		processKey =  _rs.getInt(i++);
		processID =  _rs.getString(i++);
		processName =  _rs.getString(i++);
		processInstanceKey =  _rs.getInt(i++);
		stateInstanceKey =  _rs.getInt(i++);
		isFinishedStateFlag =  _rs.getString(i++);
		isRejectedStateFlag =  _rs.getString(i++);
		deadline =  _rs.getTimestamp(i++);
		nextInCharge =  _rs.getString(i++);
		statusDayVal =  _rs.getInt(i++);
		committedStatusDayVal =  _rs.getInt(i++);
		rescheduledAt =  _rs.getInt(i++);
		earlyStart =  _rs.getInt(i++);
		earlyFinish =  _rs.getInt(i++);
		lateStart =  _rs.getInt(i++);
		lateFinish =  _rs.getInt(i++);
		actualStart =  _rs.getInt(i++);
		actualFinish =  _rs.getInt(i++);
		plannedStart =  _rs.getInt(i++);
		plannedFinish =  _rs.getInt(i++);
		baselineStart =  _rs.getInt(i++);
		baselineFinish =  _rs.getInt(i++);
		remainingDuration =  _rs.getInt(i++);
		originalDuration =  _rs.getInt(i++);
		durationAtCompletion =  _rs.getInt(i++);
		actualDuration =  _rs.getInt(i++);
		baselineDuration =  _rs.getInt(i++);
		startDateVariance =  _rs.getInt(i++);
		finishDateVariance =  _rs.getInt(i++);
		percentCompletion =  _rs.getFloat(i++);
		projFloat =  _rs.getInt(i++);
		schedulePercentage =  _rs.getFloat(i++);
		performancePercentage =  _rs.getFloat(i++);
		costManagementEnableFlag = _rs.getString(i++);
		dailyReportEnabledFlag = _rs.getString(i++);
		qualityIssueEnabledFlag = _rs.getString(i++);
		projPhotoEnabledFlag = _rs.getString(i++);
		customerKey = _rs.getInt(i++);
		isScheduledFlag =  _rs.getString(i++);
		// Columns for sda0 through sda19 follow in order, then uda40 through uda59; the lazy
		// arrays later copy these fields into positions 0 to 19.
		sda0 =  _rs.getString(i++);
		sda1 =  _rs.getString(i++);
		sda2 =  _rs.getString(i++);
		sda3 =  _rs.getString(i++);
		sda4 =  _rs.getString(i++);
		sda5 =  _rs.getString(i++);
		sda6 =  _rs.getString(i++);
		sda7 =  _rs.getString(i++);
		sda8 =  _rs.getString(i++);
		sda9 =  _rs.getString(i++);
		sda10 =  _rs.getString(i++);
		sda11 =  _rs.getString(i++);
		sda12 =  _rs.getString(i++);
		sda13 =  _rs.getString(i++);
		sda14 =  _rs.getString(i++);
		sda15 =  _rs.getString(i++);
		sda16 =  _rs.getString(i++);
		sda17 =  _rs.getString(i++);
		sda18 =  _rs.getString(i++);
		sda19 =  _rs.getString(i++);
		uda40 =  _rs.getString(i++);
		uda41 =  _rs.getString(i++);
		uda42 =  _rs.getString(i++);
		uda43 =  _rs.getString(i++);
		uda44 =  _rs.getString(i++);
		uda45 =  _rs.getString(i++);
		uda46 =  _rs.getString(i++);
		uda47 =  _rs.getString(i++);
		uda48 =  _rs.getString(i++);
		uda49 =  _rs.getString(i++);
		uda50 =  _rs.getString(i++);
		uda51 =  _rs.getString(i++);
		uda52 =  _rs.getString(i++);
		uda53 =  _rs.getString(i++);
		uda54 =  _rs.getString(i++);
		uda55 =  _rs.getString(i++);
		uda56 =  _rs.getString(i++);
		uda57 =  _rs.getString(i++);
		uda58 =  _rs.getString(i++);
		uda59 =  _rs.getString(i++);
		// The last two columns; any new column appended to the query must be read after these to
		// keep the positions of earlier fields.
		managementType = _rs.getString(i++);
		allowProjInfoEditByManager = _rs.getString(i++);
	}
	
	/**
	 * Cache for UDA values. Only positions 0 to 19 are filled (from uda40 to uda59); the remaining
	 * slots stay null.
	 */
	private String []	_udaArray = new String[40];
	/**
	 * Cache for SDA values sda0 to sda19, indexed directly by SDA reference number.
	 */
	private String []	_sdaArray = new String[20];
	
	/**
	 * Cache for BIA values; position i holds the value for the reference number found at position
	 * i of AppConstants.DEFAULT_PROJECT_BIAS, so the two arrays must stay the same length and in
	 * the same order.
	 */
	private String []	_biaArray = new String[AppConstants.DEFAULT_PROJECT_BIAS.length];
	
	/**
	 * Nine slots parsed from taskflowEnabledUdaSets; slots beyond the parsed entries keep -1. The
	 * -1 filler matters: containUdaSet compares against every slot, and
	 * getTaskFlowEnabledUdaSetList returns the filler too.
	 */
	private int [] _taskflowEnabledUdasets = {-1, -1, -1, -1, -1, -1, -1, -1, -1};
	
	/**
	 * Once-only guards for the lazy caches. They are never reset, so values set after the first
	 * read are not reflected in the cached arrays.
	 */
	private boolean	initializedUdaArray = false;
	private boolean	initializedSdaArray = false;
	private boolean initializedBiaArray = false;
	private boolean initializedTaskFlowEnabledUdaSets = false;
	
	/**
	 * One reusable CtuDate per int date field. The matching getter overwrites it from the int each
	 * time it is called, so callers that keep a returned date must clone it if they need it to
	 * stay unchanged.
	 */
	private CtuDate	startCtuDate = new CtuDate();
	private CtuDate	endCtuDate = new CtuDate();
	private CtuDate	authorizedAtCtuDate = new CtuDate();
	private CtuDate plannedStartDay = new CtuDate();
	private CtuDate plannedFinishDay = new CtuDate();
	private CtuDate baselineStartDay = new CtuDate();
	private CtuDate baselineFinishDay = new CtuDate();
	private CtuDate actualStartDay = new CtuDate();
	private CtuDate actualFinishDay = new CtuDate();
	private CtuDate earlyStartDay = new CtuDate();
	private CtuDate earlyFinishDay = new CtuDate();
	private CtuDate lateStartDay = new CtuDate();
	private CtuDate lateFinishDay = new CtuDate();
	private CtuDate statusDay = new CtuDate();
	private CtuDate committedStatusDay = new CtuDate();
	private CtuDate rescheduledAtCtuDate = new CtuDate();

		
	/**
	 * Copies the twenty SDA fields into the cache so getSdaValue can index them by reference
	 * number 0 to 19.
	 */
	private void initialSdaArray() {
		_sdaArray[0] = sda0 ;
		_sdaArray[1] = sda1 ;
		_sdaArray[2] = sda2 ;
		_sdaArray[3] = sda3 ;
		_sdaArray[4] = sda4 ;
		_sdaArray[5] = sda5 ;
		_sdaArray[6] = sda6 ;
		_sdaArray[7] = sda7 ;
		_sdaArray[8] = sda8 ;
		_sdaArray[9] = sda9 ;
		_sdaArray[10] = sda10 ;
		_sdaArray[11] = sda11 ;
		_sdaArray[12] = sda12 ;
		_sdaArray[13] = sda13 ;
		_sdaArray[14] = sda14 ;
		_sdaArray[15] = sda15 ;
		_sdaArray[16] = sda16 ;
		_sdaArray[17] = sda17 ;
		_sdaArray[18] = sda18 ;
		_sdaArray[19] = sda19 ;
	}

	/**
	 * Copies uda40 to uda59 into positions 0 to 19; getUdaValue maps a UDA reference number to one
	 * of these positions through ProjUda.
	 */
	private void initialUdaArray() {
		_udaArray[0] = uda40;
		_udaArray[1] = uda41;
		_udaArray[2] = uda42;
		_udaArray[3] = uda43;
		_udaArray[4] = uda44;
		_udaArray[5] = uda45;
		_udaArray[6] = uda46;
		_udaArray[7] = uda47;
		_udaArray[8] = uda48;
		_udaArray[9] = uda49;
		_udaArray[10] = uda50;
		_udaArray[11] = uda51;
		_udaArray[12] = uda52;
		_udaArray[13] = uda53;
		_udaArray[14] = uda54;
		_udaArray[15] = uda55;
		_udaArray[16] = uda56;
		_udaArray[17] = uda57;
		_udaArray[18] = uda58;
		_udaArray[19] = uda59;
	}

	// Fills the BIA values; each index matches the position in AppConstants.DEFAULT_PROJECT_BIAS.
	private void initialBiaArray() {
		// Positions 0 to 3 take text getters, which already turn null into "", so these entries
		// are never null.
		_biaArray[0] = getProjName();
		_biaArray[1] = getProjID();
		_biaArray[2] = getStateName();

		_biaArray[3] = getProjType();

		// temp is reused for each derived entry below: a date that reports empty becomes "",
		// otherwise its YYYYMMDD text.
		String temp = "";
		if(getStartCtuDate().isEmpty()){
			temp = "";				
		}else{
			temp = getStartCtuDate().toYYYYMMDD();
		}
		_biaArray[4] = temp;
		
		
		if(getPlannedFinishDay().isEmpty()){
			temp ="";
		}else{
			temp = getPlannedFinishDay().toYYYYMMDD();
		}
		_biaArray[5] = temp;
		
		// Positions 6 and 7 are always blank in this record.
		_biaArray[6] = "";
		_biaArray[7] = "";

		_biaArray[8] = getProjOwnerID();
		
		_biaArray[9] = getObjective();
		_biaArray[10] = getProjDesc();
		_biaArray[11] = getDeliverables();
		_biaArray[12] = getProjSponsor();
		// A negative budget is shown as "" instead of a number; zero and positive amounts print as
		// digits, e.g. 1500 becomes "1500".
		if(getBudget() >= 0) {
			try {
				temp = ""+getBudget();
			}catch(Exception e) {
				temp = ""; //empty if null or whatever wrong
			}
		}else {
			temp = ""; //empty if null or whatever wrong
		}
		_biaArray[13] = temp;

		_biaArray[14] = getResources();
		_biaArray[15] = getAssumptions();
		_biaArray[16] = getConstraints();
		_biaArray[17] = getOthers();
		if(getAuthorizedAtCtuDate().isEmpty()){
			temp ="";
		}else{
			temp = getAuthorizedAtCtuDate().toYYYYMMDD();
		}
		_biaArray[18] = temp;

		// Importance and object key are ints, so these entries are always numeric text and never
		// blank.
		_biaArray[19] = ""+getProjImportance();
		_biaArray[20] = "" + getProjObjKey();
		
		// getStatusDay never reports empty when a status day is missing: it returns a clone of the
		// start date moved back one day. So position 21 is blank only if that substitute date
		// itself reports empty.
		if(getStatusDay().isEmpty()){
			temp = "";
		}else{
			temp = getStatusDay().toYYYYMMDD();
		}

		_biaArray[21] = temp;
		if(getEndCtuDate().isEmpty()){
			temp = "";
		}else{
			temp = getEndCtuDate().toYYYYMMDD();
		}
		_biaArray[22] = temp;
		if(getActualStartDay().isEmpty()){
			temp = "";
		}else{
			temp = getActualStartDay().toYYYYMMDD();
		}
		_biaArray[23] = temp;
		if(getActualFinishDay().isEmpty()){
			temp = "";
		}else{
			temp = getActualFinishDay().toYYYYMMDD();
		}
		_biaArray[24] = temp; 
		// Duration entries are printed as plain ints even when they are 0, unlike the
		// baseline-based entries below that turn blank.
		_biaArray[25] =""+ getOriginalDuration();
		_biaArray[26] = ""+getActualDuration();
		_biaArray[27] = ""+getRemainingDuration();
		_biaArray[28]= "" + getDurationAtCompletion();
				
		// Baseline duration is shown only when both the baseline start and the baseline finish are
		// set; if either is empty the entry is "".
		if(getBS().isEmpty() || getBF().isEmpty()){
			temp = "";
		}else{
			temp = ""+getBaselineDuration();
		}
		_biaArray[29]= temp;
		_biaArray[30]=""+ getProjFloat();
	
		// Each variance depends on one baseline date only: start variance on the baseline start,
		// finish variance on the baseline finish.
		if(getBS().isEmpty()){
			temp = "";
		}else{
			temp = getStartDateVariance()+"";
		}
		_biaArray[31]= temp;
		if(getBF().isEmpty()){
			temp = "";
		}else{
			temp = getFinishDateVariance()+"";
		}
		_biaArray[32]=temp;
		
		// getProjStart prefers the actual start and falls back to the early start, so position 33
		// shows the early start until work has actually begun; position 34 uses the same rule for
		// finish.
		if(getProjStart().isEmpty()){
			temp = "";
		}else{
			temp = getProjStart().toYYYYMMDD();
		}
		
		_biaArray[33]= ""+temp;
		
		
		if(getProjFinish().isEmpty()){
			temp = "";
		}else{
			temp = getProjFinish().toYYYYMMDD();
		}
		_biaArray[34]= temp;
		
		if(getEarlyStartDay().isEmpty()){
			temp = "";
		}else{
			temp = getEarlyStartDay().toYYYYMMDD();
		}
		_biaArray[35]= temp;
		
		
		
		if(getEarlyFinishDay().isEmpty()){
			temp = "";
		}else{
			temp = getEarlyFinishDay().toYYYYMMDD();
		}
		_biaArray[36]= temp;
		
		
		if(getLateStartDay().isEmpty()){
			temp = "";
		}else{
			temp = getLateStartDay().toYYYYMMDD();
		}
		_biaArray[37]= temp;
		if(getLateFinishDay().isEmpty()){
			temp = "";
		}else{
			temp = getLateFinishDay().toYYYYMMDD();
		}
		_biaArray[38]=temp;
		
		// The null test is redundant in practice because the getter returns a field holder, but
		// the empty check still decides between "" and YYYYMMDD.
		if(getBaselineStartDay()==null || getBaselineStartDay().isEmpty()){
			temp = "";
		}else{
			temp = getBaselineStartDay().toYYYYMMDD();
		}
		_biaArray[39]= temp;
		if(getBaselineFinishDay().isEmpty()){
			temp = "";
		}else{
			temp = getBaselineFinishDay().toYYYYMMDD();
		}
		_biaArray[40]=temp;
		
		// Duration complete percentage from getDurationComplete, printed as float text, e.g. 60.0.
		_biaArray[41] = ""+getDurationComplete();
		
		// Raw schedule and performance percentages are read from the fields; they feed the rounded
		// entries and the difference below.
		float sp = schedulePercentage;
		float pp = performancePercentage;

		if(getBS().isEmpty() || getBF().isEmpty()){
			temp = "";
		}else{
			// Schedule percentage is rounded to two places with CtuUtil.round and shown only when
			// a full baseline exists.
			temp = ""+ CtuUtil.round(sp, 2);
		}
		_biaArray[42] = temp;
		_biaArray[43] = ""+CtuUtil.round(pp, 2); // not controlled by baseline
		// An spi of -1 is shown as ""; any other value prints as float text, e.g. 0.95f becomes
		// "0.95".
		temp = spi == -1 ? "" : ""+spi;
		_biaArray[44] = temp;
		if(getBS().isEmpty() || getBF().isEmpty()){
			temp = "";
		}else{
			// Difference of the unrounded values, e.g. performance 60.0 minus schedule 50.0 gives
			// "10.0"; blank without a full baseline, like position 42.
			temp = ""+(pp-sp);
		}
		_biaArray[45] = temp;
		
		// The getter already returns "" for null, so the concatenation never yields the text
		// "null".
		_biaArray[46] = ""+getProjOfficeAddress();
		
		if (getRescheduledAtCtuDate().isEmpty()) {
			temp = "";
		} else {
			temp = getRescheduledAtCtuDate().toYYYYMMDD();
		}
		_biaArray[47] = temp;
		
		// Position 48 is "sp" when isSPProjFlag is "Y" and "proj" for anything else, including
		// null.
		temp = "";
		if (isSPProject())
			temp = "sp";
		else
			temp = "proj";
		_biaArray[48] = temp;
		
	}

    	/**
    	 * Parses the comma list in taskflowEnabledUdaSets into the nine-slot array. With "2,x,4"
    	 * the slots become 2, -1, 4 and the rest stay -1, because a token that is not a number is
    	 * skipped but still uses up its slot. The array has nine slots, so the setting is expected
    	 * to hold at most nine entries.
    	 */
    	private void initialTaskFlowEnabledUdaSets() {
		List<String> _enabledTFUdaSets = CtuUtil.makeTokens(taskflowEnabledUdaSets,",");
			for(int i=0;i<_enabledTFUdaSets.size(); i++){
				try{
					_taskflowEnabledUdasets[i] = Integer.parseInt(_enabledTFUdaSets.get(i));
				}catch(NumberFormatException e){
				}
			}
		}

	/**
	 * Returns null for any reference number that ProjUda does not accept as a project UDA;
	 * otherwise reads the cached UDA array at the position ProjUda computes.
	 */
	@Override
	public String getUdaValue(int udaRefNo) {
		if(!ProjUda.isProjectUDA(udaRefNo))return null;
		return getUdaArray()[ProjUda.udaLevelRefNo_2_SeqBasedOnZero(udaRefNo)];
	}
	
	/**
	 * Accepts only 0 to 19, matching sda0 to sda19, and returns null outside that range; the minus
	 * 0 is the offset of getMinSdaRefNo.
	 */
	@Override
	public String getSdaValue(int sdaRefNo) {
		if (sdaRefNo>=0 && sdaRefNo<=19)return getSdaArray()[sdaRefNo-0];
		else return null;
	}

	/**
	 * The size and range getters below describe the same twenty slots: UDA reference numbers 40 to
	 * 59 and SDA reference numbers 0 to 19.
	 */
	@Override
	public int getUdaSize() {
		return 20;
	}

	@Override
	public int getSdaSize() {
		return 20;
	}

	@Override
	public int getMinUdaRefNo() {
		return 40;
	}

	@Override
	public int getMinSdaRefNo() {
		return 0;
	}

	@Override
	public int getMaxUdaRefNo() {
		return 59;
	}

	@Override
	public int getMaxSdaRefNo() {
		return 19;
	}

	/**
	 * Builds the UDA cache on the first call only. The returned array is the cache itself, so a
	 * caller that writes into it changes what getUdaValue returns.
	 */
	public String[] getUdaArray(){
		if(!initializedUdaArray){
			initialUdaArray();
			initializedUdaArray = true;
		}
		return _udaArray;
	}
	
	/**
	 * Same lazy rule as getUdaArray: the array is built once and shared, and later calls to
	 * setSda0 through setSda19 do not update it.
	 */
	public String[] getSdaArray(){
		if(!initializedSdaArray){
			initialSdaArray();
			initializedSdaArray = true;
		}
		return _sdaArray;
	}
	
	/**
	 * Built on first use by getBiaValue. Because many entries come from date holders and
	 * percentages, the snapshot reflects the field values at that first call only.
	 */
	private String[]  getBiaArray(){
		if(!initializedBiaArray){
			initialBiaArray();
			initializedBiaArray = true;
		}
		return _biaArray;
	}
	
	/**
	 * Null-safe: a null or any value other than "Y" counts as a non-SP project.
	 */
	public boolean isSPProject(){
		return isSPProjFlag!=null&&isSPProjFlag.equals("Y");
	}
	
	/**
	 * projType codes: "P", "N" and "C" each have a check; a null or other code makes all three
	 * return false.
	 */
	public boolean isPublic(){
		return projType!=null&&projType.equals("P");
	}
	
	public boolean isNormal(){
		return projType!=null&&projType.equals("N");
	}

	public boolean isClassified(){
		return projType!=null&&projType.equals("C");
	}
	
	public boolean isThreeTier(){
		return isThreeTierFlag!=null&&isThreeTierFlag.equals("Y");
	}
	
	/**
	 * Two-tier is simply not three-tier, so a null isThreeTierFlag counts as two-tier.
	 */
	public boolean isTwoTier(){
		return !isThreeTier();
	}
	
	/**
	 * True only for projects that are neither three-tier nor SP projects.
	 */
	public boolean isNonSPTwoTier(){
		return !isThreeTier() && !isSPProject();
	}

	/**
	 * Caching guards for the access checks; once computed, the result stays fixed even if the flag
	 * is later changed through a setter.
	 */
	private boolean initializedCheckTopicAccess = false;
	private boolean initializedCheckTaskAccess = false;
	/**
	 * Public cached results; they only hold a meaningful value after the matching check method has
	 * run once.
	 */
	public boolean _checkTopicAccess = false;
	public boolean _checkTaskAccess = false;
	
	/**
	 * A null or non-"Y" flag means topic access is not checked.
	 */
	public boolean checkTopicAccess(){
		if(!initializedCheckTopicAccess) {
			_checkTopicAccess = checkTopicAccessFlag!=null&&checkTopicAccessFlag.equals("Y");
			initializedCheckTopicAccess = true;
		}
		return _checkTopicAccess;
	}

	public boolean checkTaskAccess(){
		if(!initializedCheckTaskAccess) {
			_checkTaskAccess = checkTaskAccessFlag!=null&&checkTaskAccessFlag.equals("Y");
			initializedCheckTaskAccess = true;
		}
		return _checkTaskAccess;
	}
	
	/**
	 * Reads the prohibition setting as raw text and looks for the set number inside it; with a
	 * null setting every set is allowed. For example, with "3,4" a call for set 4 returns false
	 * and a call for set 2 returns true.
	 */
	public boolean allowTaskBatchEdit(int udaSet){
		if(prohibitTaskBatchEdit !=null)
			return !prohibitTaskBatchEdit.contains("" + udaSet);
		return true;
	}
	
	public boolean allowTaskArchive(int udaSet){
		if(prohibitTaskArchive!=null)
			return !prohibitTaskArchive.contains("" + udaSet);
		return true;
	}
	
	public boolean allowTaskMove(int udaSet){
		if(prohibitTaskMove!=null)
			return !prohibitTaskMove.contains("" + udaSet);
		return true;
	}


	
	/**
	 * Unlike the null-safe checks, this one calls equals on the field directly, so isEnabledFlag
	 * must be set before it is called; the same holds for the other checks written this way below.
	 */
	public boolean isEnabled(){
		return isEnabledFlag.equals("Y");
	}


	/**
	 * The two critical-path modes are exclusive codes in one flag: "P" answers true here and "F"
	 * answers true in isCPMarkedByMaxFloat; other codes make both false.
	 */
	public boolean isCPMarkedByLongestPath(){
		return cpMarkedByFlag.equals("P");
	}
	
	public boolean isCPMarkedByMaxFloat(){
		return cpMarkedByFlag.equals("F");
	}


	public boolean isArchived(){
		return isArchivedFlag.equals("Y");
	}

	/**
	 * True when the process state is flagged finished, rejected or both; either flag may be null,
	 * which counts as "not set".
	 */
	public boolean isClosedOrTerminated(){
		return (isFinishedStateFlag!=null&&isFinishedStateFlag.equals("Y"))
		|| (isRejectedStateFlag!=null&&isRejectedStateFlag.equals("Y"));
	}
	
	public boolean isTerminated(){
		return (isRejectedStateFlag!=null&&isRejectedStateFlag.equals("Y"));
	}

	public boolean isClosed(){
		return (isFinishedStateFlag!=null&&isFinishedStateFlag.equals("Y"));
	}


	/**
	 * Running means neither closed nor terminated and a project status above zero, so a status of
	 * 0 or below is never running regardless of the state flags.
	 */
	public boolean isRunning(){
		return !isTerminated() && !isClosed() && getProjStatus()>0;
	}

	
	public boolean isGanttEnabled(){
		return isGanttEnabledFlag!=null&&isGanttEnabledFlag.equals("Y");
	}

	/**
	 * A doc-holder project uses the project-wide task-flow flag; other projects treat documents as
	 * task flow of UDA set 5 and go through the per-set check.
	 */
	public boolean isDocFlowEnabled() {

		if(isDocHolder())
			return isTaskFlowEnabled();//If it is a doc holder, just check task flow option
		else
			return isTaskFlowEnabled(5);//Doc Flow ==> Special Task Flow
	}

	public boolean isDocVersionEnabled(){
	    return isDocVersionEnabledFlag.equals("Y");
	}
	
    public boolean isDocSecurityEnabled(){
        return isDocSecurityEnabledFlag.equals("Y");
    }
	/**
	 * Project-wide switch; every per-set task-flow check below also requires it, except for set
	 * -1.
	 */
	public boolean isTaskFlowEnabled(){
		return isTaskFlowEnabledFlag!=null&&isTaskFlowEnabledFlag.equals("Y");
	}

	/**
	 * Get the UDA sets which have entered into the enabled taskflow list.
	 */
	public List<Integer> getTaskFlowEnabledUdaSetList(){
		// Returns all nine slots in array order, including the -1 filler, so callers must skip -1
		// if they only want configured sets. Each call builds a new list, so changing it does not
		// affect the cache.
		if(!initializedTaskFlowEnabledUdaSets) {
			initialTaskFlowEnabledUdaSets();
			initializedTaskFlowEnabledUdaSets = true;
		}
	    List<Integer> resultList = new ArrayList<Integer>();
	    for(int taskflowEnabledUdaset : _taskflowEnabledUdasets){
	    	resultList.add(taskflowEnabledUdaset);
	    }
		return resultList;
	}
	
	/**
	 * Check whether task flow is enabled for the given UDA set.
	 * UDA set -1 is always enabled; UDA sets 103 and 104 only follow the project's task flow flag.
	 **/
	public boolean isTaskFlowEnabled(int udaSet) {
		// Set -1 is enabled unconditionally, even when the project switch is off. Sets 103 and 104
		// need only the project switch; any other set also has to appear in the parsed task-flow
		// list. For example, with the switch on and list "2,3", set 3 is true and set 4 is false.
		if (udaSet == -1)
			return true;
		if (isTaskFlowEnabled() && udaSet == 103){
			return true;
		}
		if (isTaskFlowEnabled()&&udaSet==104){
			return true;
		}
		return isTaskFlowEnabled() && containUdaSet(udaSet);
	}

	public boolean isDocDeliveryEnabled() {
		return isDocDeliveryEnabledFlag !=null && isDocDeliveryEnabledFlag.equals("Y");
	}

	/**
	 * Linear scan over all nine slots, -1 filler included; it parses the setting if the cache has
	 * not been built.
	 */
	private boolean containUdaSet(int udaSet){
		if(!initializedTaskFlowEnabledUdaSets) {
			initialTaskFlowEnabledUdaSets();
		}
		for(Integer tfEnabledUdaset : _taskflowEnabledUdasets){
	    	if(tfEnabledUdaset==udaSet)return true;
		}
		return false;
	}

    public boolean needsToLoadCustomizedRpt(){
        return loadCustomizedRptFlag != null && loadCustomizedRptFlag.equals("Y");
    }
	
	public boolean isTriggerEnabled(){
		return isTriggerEnabledFlag !=null && isTriggerEnabledFlag.equals("Y");
	}

    public boolean isProjSettingAlterable(){
        return isProjSettingAlterableFlag !=null && isProjSettingAlterableFlag.equals("Y");
    }

	public boolean isMultiDecision() {
		return isMultiDecisionFlag != null && isMultiDecisionFlag.equals("Y");
	}
	
	/**
	 * projResourceEnabledFlag must be non-null here, whereas the checks below compare from the "Y"
	 * side and treat null as false.
	 */
	public boolean isProjResourceEnabled() {
		return projResourceEnabledFlag.equals("Y");
	}

	public boolean isMarsEnabled() {
		return "Y".equals(marsEnabledFlag);
	}

	public boolean isCostManagementEnabled() {
		return "Y".equals(costManagementEnableFlag);
	}

	public boolean isConstructionDailyReportEnabled() {
		return "Y".equals(dailyReportEnabledFlag);
	}

	public boolean isQualityIssueEnabled() {
		return "Y".equals(qualityIssueEnabledFlag);
	}

	public boolean isProjPhotoEnabled() {
		return "Y".equals(projPhotoEnabledFlag);
	}

	public boolean isAllowProjInfoEditByManager() {
		return "Y".equals(allowProjInfoEditByManager);
	}

	/**
	 * The has-flags below likewise call equals on the field, so they need non-null values,
	 * typically those read from the result set.
	 */
	public boolean hasDoc(){
		return hasDocFlag.equals("Y");
	}
	
	public boolean hasUdaSet2Task(){
		return hasUdaSet2TaskFlag.equals("Y");
	}
	public boolean hasUdaSet3Task(){
		return hasUdaSet3TaskFlag.equals("Y");
	}
	public boolean hasUdaSet4Task(){
		return hasUdaSet4TaskFlag.equals("Y");
	}
	public boolean hasUdaSet6Task(){
		return hasUdaSet6TaskFlag.equals("Y");
	}
	public boolean hasUdaSet7Task(){
		return hasUdaSet7TaskFlag.equals("Y");
	}
	
	/**
	 * An issue is reported only when the MARS flag is also "Y"; both fields must be non-null.
	 */
	public boolean hasIssue(){
	return marsEnabledFlag.equals("Y")&&hasIssueFlag.equals("Y");
	}

	public boolean showResourceInManDays(){
		return showResourceInManDaysFlag!=null&&showResourceInManDaysFlag.equals("Y");
	}
    public boolean showResourceInManMonths(){
        return showResourceInManMonthsFlag!=null&&showResourceInManMonthsFlag.equals("Y");
    }
	public boolean useWorkingDay(){
		return useWorkingDayFlag.equals("Y");
	}
	
	/**
	 * Alias for the start date holder, refreshed from startDate on each call.
	 */
	public CtuDate getStart(){
		return getStartCtuDate();
	}

	/**
	 * Without Gantt the planned end date is used. With Gantt the code compares the project finish
	 * (actual, else early) with the end date: if the project finish is older, the end date is
	 * returned, otherwise the project finish.
	 */
	public CtuDate getFinish(){
		if(!isGanttEnabled()) {
			return getEndCtuDate();
		}else {
			return getProjFinish().isOlder(getEndCtuDate()) ? getEndCtuDate() : getProjFinish();
		}
	}
	/**
	 * Get the start date of the project.
 	 * @return the start date of the project.
	 */
	public CtuDate getStartCtuDate() {
		// setDate may throw for a day value it cannot accept; the exception is ignored and the
		// holder is returned anyway, so callers check isEmpty rather than catch errors. All the
		// date getters below follow this pattern.
		try {
			startCtuDate.setDate(this.startDate);
		}
		catch(Exception e) {
			
		}
		return startCtuDate;
	}
	/**
	 * Get the end date of the project.
	 * @return the end date of the project.
	 */
	public CtuDate getEndCtuDate() {
		try {
			endCtuDate.setDate(this.endDate);
		}
		catch(Exception e) {
			
		}
		return endCtuDate;
	}
	
	public CtuDate getAuthorizedAtCtuDate() {
		try {
			authorizedAtCtuDate.setDate(this.authorizedAt);
		}
		catch(Exception e) {
			
		}
		return authorizedAtCtuDate;
	}
	
	
	public CtuDate getPlannedStartDay(){
		try{
			plannedStartDay.setDate(this.plannedStart);			
		}catch(Exception e){			
		}
		return plannedStartDay;
	}
	
	public CtuDate getPlannedFinishDay(){
		try{
			plannedFinishDay.setDate(this.plannedFinish);
		}catch(Exception e){
		}
		return plannedFinishDay;
	}
	
	public CtuDate getBaselineStartDay(){
		try{
			baselineStartDay.setDate(this.baselineStart);
		}catch(Exception e){
		}
		return baselineStartDay;
	}
	
	public CtuDate getBaselineFinishDay(){
		try{
			baselineFinishDay.setDate(this.baselineFinish);
		}catch(Exception e){
		}
		return baselineFinishDay;
	}

	
	
	/**
	 * Get status day of the project.
	 * If the status day has never been set, this method returns the day before the start date.
	 * @return the status date of the project.
	 * @see #getStatusDayVal()
	 */
	public CtuDate getStatusDay() {
		// Refreshes the status holder from statusDayVal before the empty test, so a value set
		// through setStatusDayVal is picked up.
		try {
			statusDay.setDate(this.statusDayVal);
		}
		catch(Exception e) {
			
		}
		if(statusDay.isEmpty()) {
			// The start date is cloned before it is shifted back one day; moving the shared start
			// holder directly would also move the value returned by getStartCtuDate and getStart.
			CtuDate nDate = getStartCtuDate().clone();
			nDate.addDays(-1);
			return nDate;
		}
		return statusDay;
	}
	
	/**
	 * Get status date of the project which has been committed.
	 * @return the committed status date of the project.
	 */	
	public CtuDate getCommittedStatusDay() {
		// Unlike getStatusDay, there is no fallback here; an unset committed status day stays
		// empty.
		try {
			committedStatusDay.setDate(this.committedStatusDayVal);
		}
		catch(Exception e) {
			
		}
		return committedStatusDay;
	}
	
	
	/**
	 * Day when the project was rescheduled; used for BIA position 47, where an empty date becomes
	 * "".
	 */
	public CtuDate getRescheduledAtCtuDate() {
		try {
			rescheduledAtCtuDate.setDate(this.rescheduledAt);
		}catch(Exception e) {
			
		}
		return rescheduledAtCtuDate;
	}
	/**
	 * Get planned start date of the project.
	 * @return the planned start date of the project.
	 * @see #getPlannedStartDay()
	 */
	public CtuDate getPS(){
		return getPlannedStartDay();
	}
	/**
	 * Get planned finish date of the project.
	 * @return the planned finish date of the project.
	 * @see #getPlannedFinishDay()
	 */
	public CtuDate getPF(){
		return getPlannedFinishDay();
	}
	
	/**
	 * Get baseline start date of the project.
	 * @return the baseline start date of the project.
	 * @see #getBaselineStartDay()
	 */
	public CtuDate getBS(){
		return getBaselineStartDay();
	}
	
	/**
	 * Get baseline finish date of the project.
	 * @return the baseline finish date of the project.
	 * @see #getBaselineFinishDay()
	 */
	public CtuDate getBF(){
		return getBaselineFinishDay();
	}
	
	
	/**
	 * Get baseline start variance of the project.
	 * @return the baseline start variance of the project.
	 * @see #getStartDateVariance()
	 */
	public String getBSV() {
		// Example: with a baseline start set and startDateVariance of -2 the result is "-2";
		// without a baseline start it is "" even if the stored variance is 0.
		return getBS().isEmpty() ? "" : String.valueOf(getStartDateVariance());
	}

	/**
	 * Get baseline finish variance of the project.
	 * @return the baseline finish variance of the project.
	 * @see #getFinishDateVariance()
	 */
	public String getBFV() {
		return getBF().isEmpty() ? "" : String.valueOf(getFinishDateVariance());
	}

	
	/** get Duration complete as a percentage */
	public float getDurationComplete() {
		// Durations are converted to float first so the division is not integer division. Example:
		// original 10 and remaining 4 give (10 - 4) / 10 * 100 = 60.0.
		float od = this.getOriginalDuration();
		float rd = this.getRemainingDuration();
		float a = od - rd;
		// Remaining longer than original would give a negative value, so it is clamped to 0.
		if(a<0.0f)
			return 0.0f;
		// A zero original duration would divide by zero; together with "nothing done yet" it
		// returns 0.
		if(a ==0.0f||od==0.0f)
			return 0.0f;
		return a/od * 100;		
	}	
		
	public List<String> getEnabledUdaSetList(){
		// Null or empty settings give a new empty list; otherwise the comma tokens from
		// CtuUtil.makeTokens are returned as strings.
		if(enabledUdaSets!=null&&enabledUdaSets.length()>0)return CtuUtil.makeTokens(enabledUdaSets,",");
		else return new ArrayList<String>();
	}
	
	/**
	 * Always starts with the built-in sets -1, 0, 1 and 5, then appends each numeric token of
	 * enabledUdaSets in order. Tokens that do not parse are skipped, and there is no
	 * de-duplication, so a setting of "0,2" yields -1, 0, 1, 5, 0, 2.
	 */
	public List<Integer> getAllEnabledUdaSetList(){
		List<Integer> result = new ArrayList<Integer>();
        result.add(-1);
		result.add(0);
		result.add(1);
		result.add(5);
		if(enabledUdaSets!=null&&enabledUdaSets.length()>0){
			for(String str: CtuUtil.makeTokens(enabledUdaSets,",")){
				try{
				     result.add(Integer.valueOf(str));
				   } catch(Exception e) {
				   }
				}
		}
		return result;
	}

	/**
	 * Sets -1, 0, 1 and 5 are always on, cost-management sets follow the cost-management switch,
	 * and every other set must appear as a token of enabledUdaSets, e.g. set 3 is on with "2,3".
	 */
	public boolean isUdaSetEnabled(int _udaSet){
		if(_udaSet == -1 
				|| _udaSet == 0
				|| _udaSet == 1
				|| _udaSet == 5){
			//always returns true, do not need to check but just return
			return true;
		}else if(AppUtil.isCostManagementUdaSet(_udaSet)){
			// Checked before the enabled list, so a cost-management set is on or off by the
			// project switch alone, whether or not it appears in enabledUdaSets.
			return isCostManagementEnabled();
		}else{


			// Compares against string tokens, so the set number is turned into text first.
			List<String> udaSetList = getEnabledUdaSetList();
			return udaSetList.contains("" + _udaSet);
		
		}
	}

    /**
     * Reads the constraint value for one UDA set from enabledUdasetConstraint, written as
     * "set:value" pairs separated by commas; sets 0 and 1 return -1 without reading it. The field
     * is read directly, so it must be non-null for other sets. Unparsable text also gives -1.
     */
    private int getUdaSetConstraint(int seq){
        if(seq == 0 
                || seq == 1){
            return -1;
        }
        // Trace for "2:9,3:12" and set 3: "3:" is found at 4, so start is 6; no comma follows from
        // 7, so end is the length 8 and the result is 12. For set 2, start is 2, the comma is at 3
        // and the result is 9.
        int start = enabledUdasetConstraint.indexOf(seq+":") + 2;
        int end = enabledUdasetConstraint.indexOf(",", start + 1);
        if(end<0){
            end = enabledUdasetConstraint.length();
        }
        try{
            return Integer.parseInt(enabledUdasetConstraint.substring(start, end));
        } catch(Exception e){
        }
        return -1;
    }

    /**
     * The constraint acts as a bit mask: 8 for project level, 4 for topic level, 2 for work
     * package and 1 for task level. Sets 0, 1 and cost-management sets are valid at every level.
     */
    public boolean isUdaSetValidOnProjLevel(int seq){
        if(seq == 0 
                || seq == 1){
            //always returns true, do not need to check but just return
            return true;
        }else if(AppUtil.isCostManagementUdaSet(seq)){
    		return true;
    	}
        // Any value of 8 or more counts here, e.g. 13 (8+4+1) is valid on the project level; -1
        // for a missing entry is not.
        int constraint = getUdaSetConstraint(seq);
        return constraint >= 8;
    }

    public boolean isUdaSetValidOnTopicLevel(int seq){
        if(seq == 0 
                || seq == 1){
            //always returns true, do not need to check but just return
            return true;
        }else if(AppUtil.isCostManagementUdaSet(seq)){
    		return true;
    	}
        int constraint = getUdaSetConstraint(seq);
        // Bit 4 within 0 to 15: 4 to 7 have it without the project bit, 12 to 15 with it, so 13 is
        // valid and 9 is not.
        return (4 <= constraint && constraint <= 7) 
            || (12 <= constraint && constraint <= 15);
    }

    public boolean isUdaSetValidOnWorkPackage(int seq){
        if(seq == 0
                || seq == 1){
            //always returns true, do not need to check but just return
            return true;
        }else if(AppUtil.isCostManagementUdaSet(seq)){
    		return true;
    	}
        int constraint = getUdaSetConstraint(seq);
        // The listed values are exactly those from 0 to 15 with bit 2 set; 13 is not among them,
        // so a set with constraint 13 is not valid on work packages.
        return constraint == 15
                || constraint == 14
                || constraint == 11
                || constraint == 10
                || constraint == 7
                || constraint == 6
                || constraint == 3
                || constraint == 2;
    }

    public boolean isUdaSetValidOnTaskLevel(int seq){
        if(seq == 0 
                || seq == 1){
            //always returns true, do not need to check but just return
            return true;
        }else if(AppUtil.isCostManagementUdaSet(seq)){
    		return true;
    	}
        int constraint = getUdaSetConstraint(seq);
        // Outside 1 to 15, including -1 for a missing entry, the set is never task level; inside,
        // odd values have bit 1 set, e.g. 13 is valid and 12 is not.
        if(constraint > 15 || constraint < 1){
            return false;
        }else{
            return (constraint % 2 == 1);
        }
    }

	/**
	 * The sentinel -999 from getEnabledSdaSet means no SDA set is mapped to this UDA set.
	 */
	public boolean isSdaSetEnabled(int _udaSet){
		return getEnabledSdaSet(_udaSet) != -999;
	}

	/**
	 * True only when the UDA set has a mapping and it points to exactly this SDA set.
	 */
	public boolean isSdaSetEnabled(int _udaSet, int _sdaSet){
		int enabledSdaSet = getEnabledSdaSet(_udaSet); 
		return enabledSdaSet != -999 && enabledSdaSet == _sdaSet;
	}
	
	
	/**
	 * Requires a non-null isDocHolderFlag; isDocFlowEnabled calls this first.
	 */
	public boolean isDocHolder(){
		return isDocHolderFlag.equals("Y");
	}
	
	/**
	 * null gives a new empty list; otherwise the comma tokens of the rule keys, as strings.
	 */
	public List<String> getEmailNotifyRuleKeys(){
		return emailNotifyRules==null ? new ArrayList<String>() : CtuUtil.makeTokens(emailNotifyRules,",");
	}
	
	/**
	 * Finds the SDA set mapped to a UDA set in enabledSdaSets, written as "udaSet:sdaSet" pairs
	 * separated by commas. Returns -999 when the set is not task level (set -1 is let through),
	 * when no pair exists, or when nothing matches. The first matching pair wins, so with
	 * "2:4,3:5,2:7" set 2 gives 4.
	 */
	public int getEnabledSdaSet(int _udaSet){
		int noSdaSetEnabled = -999;
		// Which sets count as task level is decided by ProjUda; everything else is rejected before
		// the setting is read.
		if(!ProjUda.isUdaSetOfTaskLevel(_udaSet) && _udaSet != -1){
			return noSdaSetEnabled;
		}
		// The getter returns "" for a null field, so the next check does not end the search early;
		// the colon test then does.
		String sdaSetList = getEnabledSdaSets();
		if(sdaSetList == null)return noSdaSetEnabled;

		//if no appendix, it has not been set
		if(!sdaSetList.contains(":")) return noSdaSetEnabled;
		// Entries are split on commas, and each entry is then split on colons.
		List<String> udaSdaSetMatchList = CtuUtil.makeTokens(sdaSetList,",");
		
		for(String sdaUdaMatch : udaSdaSetMatchList){
			int idx = 0;
			String key = "";
			String value = "";
			StringTokenizer tokenizer = new StringTokenizer(sdaUdaMatch, ":");
			// An entry without exactly one key and one value, such as "2" or "2:4:1", is skipped.
			if(tokenizer.countTokens() != 2){
				continue;
			}else{
				while (tokenizer.hasMoreTokens()){
					if(idx==0)key = tokenizer.nextToken();
					if(idx==1)value = tokenizer.nextToken();
					idx++;
				}
				try{
					int keyValue = Integer.parseInt(key);
					// A non-numeric key or value throws and is caught, so that entry is skipped
					// like a non-matching one.
					if(keyValue != _udaSet){
						continue;
					}
					return Integer.parseInt(value);
				}catch(Exception e){
				}
			}
		}
		return noSdaSetEnabled;
	}


	
	/**
	 * True only when UDA set 2 maps to SDA set 4 and UDA set 3 maps to SDA set 5, e.g. with
	 * enabledSdaSets "2:4,3:5", provided ProjUda accepts sets 2 and 3 as task level.
	 */
	public boolean isMatchedCashFlowProject(){
		return getEnabledSdaSet(2) == 4 && getEnabledSdaSet(3) == 5;
	}


	
	
	/**
	 * Text that is not a number, including null (Integer.parseInt throws NumberFormatException for
	 * it), gives "" instead of a label.
	 */
	public String getTaskLabel(String udaSet){	
		try {
			return getTaskLabel(Integer.parseInt(udaSet));
		}catch(NumberFormatException e) {
			return "";
		}
	}
	/**
	 * Sets 2, 3, 4, 6 and 7 have their own labels; any other set number, such as -1, 0 or 1, falls
	 * back to the first task label. The raw field is returned, so the result can be null, unlike
	 * getTaskLabel().
	 */
	public String getTaskLabel(int _udaSet){	
		String _taskLabel = "";
		switch(_udaSet){
			case 2:
				_taskLabel = secondTaskLabel;
				break;
			case 3:
				_taskLabel = thirdTaskLabel;
				break;
			case 4:
				_taskLabel = fourthTaskLabel;
				break;
			case 6:
				_taskLabel = fifthTaskLabel;
				break;
			case 7:
				_taskLabel = sixthTaskLabel;
				break;
			// Set 5 is not listed, so it uses the first task label as well.
			default:
				_taskLabel = taskLabel;
				break;
		}
		return _taskLabel;
	}
	
	/**
	 * Only sets 0, 2, 3, 4, 6 and 7 have key indexes; every other set returns -1.
	 */
	public int getTaskKeyIndex(int _udaSet) {
		int _taskKeyIndex = -1;
		switch(_udaSet) {
			case 0:
				_taskKeyIndex = taskKeyIndex;
				break;
			case 2:
				_taskKeyIndex = secondTaskKeyIndex;
				break;
			case 3:
				_taskKeyIndex = thirdTaskKeyIndex;
				break;
			case 4:
				_taskKeyIndex = fourthTaskKeyIndex;
				break;
			case 6:
				_taskKeyIndex = fifthTaskKeyIndex;
				break;
			case 7:
				_taskKeyIndex = sixthTaskKeyIndex;
				break;
			default:
				break;			
		}
		
		return _taskKeyIndex;
	}
	
	/**
	 * Return the task key indexes, positioned at (UDA set + 1); unused positions hold -1.
	 */
	public int[] getTaskKeyIndexArray(){
		// Example: set 3 is read at position 4 and set 7 at position 8; positions 0, 2, 6 and 9 to
		// 12 always hold -1.
		return new int[]{-1, taskKeyIndex, -1, secondTaskKeyIndex, thirdTaskKeyIndex, fourthTaskKeyIndex, -1,
				fifthTaskKeyIndex, sixthTaskKeyIndex, -1, -1, -1, -1};
	}
	
	/**
	 * Same set-to-field mapping as getTaskKeyIndex; sets without a field get -1.
	 */
	public int getTaskSortingIndex(int _udaSet) {
		int _taskSortingIndex = -1;
		switch(_udaSet) {
			case 0:
				_taskSortingIndex = taskSortingIndex;
				break;
			case 2:
				_taskSortingIndex = secondTaskSortingIndex;
				break;
			case 3:
				_taskSortingIndex = thirdTaskSortingIndex;
				break;
			case 4:
				_taskSortingIndex = fourthTaskSortingIndex;
				break;
			case 6:
				_taskSortingIndex = fifthTaskSortingIndex;
				break;
			case 7:
				_taskSortingIndex = sixthTaskSortingIndex;
				break;
			default:
				break;			
		}
		
		return _taskSortingIndex;
	}
	
	/**
	 * Sets without their own field return 1 rather than -1, so callers always receive a usable
	 * sort order.
	 */
	public int getTaskSortingOrderByUdaSet(int _udaSet) {
		int _taskSortingOrder = 1;
		switch(_udaSet) {
			case 0:
				_taskSortingOrder = taskSortingOrder;
				break;
			case 2:
				_taskSortingOrder = secondTaskSortingOrder;
				break;
			case 3:
				_taskSortingOrder = thirdTaskSortingOrder;
				break;
			case 4:
				_taskSortingOrder = fourthTaskSortingOrder;
				break;
			case 6:
				_taskSortingOrder = fifthTaskSortingOrder;
				break;
			case 7:
				_taskSortingOrder = sixthTaskSortingOrder;
				break;
			default:
				break;			
		}
		
		return _taskSortingOrder;
	}
	
	// Key indexes of 10000 and above refer to SDAs, lower ones to UDAs.
	public int getTaskUdaKeyIndex(int _udaSet) {
		// Example: a key index of 45 is returned as is, while 10003 refers to an SDA and gives -1
		// here.
		int _taskKeyIndex = getTaskKeyIndex(_udaSet);
		if (_taskKeyIndex >= 10000) {
			_taskKeyIndex = -1;
		}
		return _taskKeyIndex;
	}
	
	public int getTaskSdaKeyIndex(int _udaSet) {
		// The inverse split: 10003 gives SDA index 3, and 45 gives -1; an unmapped set (-1) also
		// gives -1.
		int _taskKeyIndex = getTaskKeyIndex(_udaSet);
		if (_taskKeyIndex >= 10000) {
			_taskKeyIndex -= 10000;
		}else {
			_taskKeyIndex = -1;
		}
		return _taskKeyIndex;
	}
	
	/**
	 * Check if the knowledge module type list include knowledgeKey
	 * @param knowledgeKey
	 * @return
	 */
    public boolean containsKnowledge(int knowledgeKey){
		// Matches whole comma tokens, so with "1,12" key 1 and key 12 are found but key 2 is not.
		List<String> _keys = CtuUtil.makeTokens(knowledgeTypes,",");
		return _keys.contains("" + knowledgeKey);
    }

	/**
	 * A null or blank invisibility setting shows every BIA. Otherwise the reference number is
	 * hidden when it equals one of the comma-separated entries, e.g. "3,7" hides 7.
	 */
	public boolean showBIA(int biaRefNo){
		if(projBIAInvisibility == null || projBIAInvisibility.trim().length() == 0)return true;
		// Entries are not trimmed, so a value such as " 7" fails to parse and is skipped instead
		// of hiding BIA 7.
		String [] invisibleBIAs = projBIAInvisibility.split(",");
		for(String invisibleBIA : invisibleBIAs){
			int iBIA = 0;
			try{
				iBIA = Integer.parseInt(invisibleBIA);
			}catch(NumberFormatException nfe){
				continue;
			}
			if(biaRefNo == iBIA){
				return false;
			}
		}
		return true;
	}

    /**
     * Requires a non-null computeSpiByOldFormulaFlag; only "Y" selects the old formula.
     */
    public boolean computeSpiByOldFormula(){
 		return computeSpiByOldFormulaFlag.equals("Y");
    }




    /**
     * Actual, early and late dates follow the holder pattern: refreshed from the int field on each
     * call, and failures from setDate are ignored.
     */
    public CtuDate getActualStartDay(){
    	try{
    		actualStartDay.setDate(this.actualStart);
    	}catch(Exception e){
    	}
		return actualStartDay;    	
    }
    
    
    public CtuDate getActualFinishDay(){
    	try{
    		actualFinishDay.setDate(this.actualFinish);
    	}catch(Exception e){
    	}
		return actualFinishDay;
    }
    
    
    public CtuDate getEarlyStartDay(){
    	try{
    		earlyStartDay.setDate(earlyStart);
    	}catch(Exception e){
    	}
		return earlyStartDay;    	
    }
    
    
    public CtuDate getEarlyFinishDay(){
    	try{
    		earlyFinishDay.setDate(earlyFinish);
    	}catch(Exception e){
    	}
		return earlyFinishDay;
    }

    
    public CtuDate getLateStartDay(){
    	try{
    		lateStartDay.setDate(lateStart);
    	}catch(Exception e){
    	}
		return lateStartDay;
    }
    
    
    public CtuDate getLateFinishDay(){
    	try{
    		lateFinishDay.setDate(lateFinish);
    	}catch(Exception e){
    	}
		return lateFinishDay;
    }
    


    /**
     * Actual start when it is set, otherwise the early start; the null test is always false for
     * the holder field, so only the empty check decides.
     */
    public CtuDate getProjStart() {
		if (getActualStartDay() != null && !getActualStartDay().isEmpty())
			return getActualStartDay();
		else
			return getEarlyStartDay();
    }

    public CtuDate getProjFinish() {
		if (getActualFinishDay() != null && !getActualFinishDay().isEmpty())
			return getActualFinishDay();
		else
			return getEarlyFinishDay();
    }
    
    /**
     * nextInCharge lists people as entries like "A(u1)" separated by commas; a trailing "*" marks
     * an entry as done. The user ID is quoted with \Q...\E, so characters such as "." in it match
     * literally. The ID in parentheses must be followed by whitespace, a comma or the end of the
     * text.
     */
    public boolean isAppointedTo(String userID, boolean containsDone) {
    	if(nextInCharge == null) return false;
    	if(containsDone) {
    		// With containsDone an optional "*" may follow the parentheses, so for "A(u1),B(u2)*"
    		// user u2 matches here; without it, only u1 matches.
    		return nextInCharge.matches(String.format(".*\\(\\Q%s\\E\\)\\*?(\\s|,|$).*", userID));
    	}else {
    		return nextInCharge.matches(String.format(".*\\(\\Q%s\\E\\)(\\s|,|$).*", userID));
    	}
    }
    
    /**
     * The default leaves out entries already marked done with "*".
     */
    public boolean isAppointedTo(String userID) {
    	return isAppointedTo(userID, false);
    }
    
	/**
	 * Keeps entries without a trailing "*" and joins them with commas, e.g. "A(u1),B(u2)*" gives
	 * "A(u1)"; null gives "".
	 */
	public String getNextInChargeUnDone() {
		if (nextInCharge == null) {
			return "";
		}
		List<String> filteredNextInChargeList = new ArrayList<String>();
		for (String childNextInCharge : CtuUtil.makeTokens(nextInCharge, ",")) {
			if (childNextInCharge.endsWith("*")) {
				continue;
			}
			filteredNextInChargeList.add(childNextInCharge);
		}
		return CtuUtil.joinTokens(filteredNextInChargeList, ",");
	}
	
	/**
	 * Keeps only entries marked done and strips the trailing "*", so "A(u1),B(u2)*" gives "B(u2)".
	 */
	public String getNextInChargeDone() {
		if (nextInCharge == null) {
			return "";
		}
		List<String> filteredNextInChargeList = new ArrayList<String>();
		for (String childNextInCharge : CtuUtil.makeTokens(nextInCharge, ",")) {
			if (!childNextInCharge.endsWith("*")) {
				continue;
			}
			// Removes exactly one character, the "*" found by endsWith.
			filteredNextInChargeList.add(childNextInCharge.substring(0, childNextInCharge.length() - 1));
		}
		return CtuUtil.joinTokens(filteredNextInChargeList, ",");
	}


	/**
	 * Copies a subset of the fields into a ProjectBaseBean. The arguments are positional, so their
	 * order must match that constructor's parameters exactly. Fields not passed, such as the fifth
	 * and sixth task labels, do not reach the bean.
	 */
	public ProjectBaseBean getProjectBaseBean(){
		 // createdAt is converted with getTime, so this needs a non-null creation timestamp.
		 return new ProjectBaseBean(
				 projObjKey,
				 projName,
				 projID,
				 projDesc,
				 projOwnerKey,
				 projOwnerID,
				 projType,
				 projSponsor,
				 startDate,
				 endDate,
				 projStatus,
				 createdAt.getTime(),
				 createdBy,
				 topicLabel,
				 taskLabel,
				 secondTaskLabel,
				 thirdTaskLabel,
				 fourthTaskLabel,
				 checkTopicAccessFlag,
				 checkTaskAccessFlag,
				 isThreeTierFlag,
				 taskKeyIndex,
				 secondTaskKeyIndex,
				 thirdTaskKeyIndex,
				 fourthTaskKeyIndex,
				 taskSortingIndex,
				 secondTaskSortingIndex,
				 thirdTaskSortingIndex,
				 fourthTaskSortingIndex,
				 taskSortingOrder,
				 secondTaskSortingOrder,
				 thirdTaskSortingOrder,
				 fourthTaskSortingOrder,
				 isArchivedFlag,
				 isGanttEnabledFlag,
				 isDocVersionEnabledFlag,
				 isTaskFlowEnabledFlag,
				 isTriggerEnabledFlag,
				 useWorkingDayFlag,
				 enabledUdaSets,
				 enabledSdaSets,
				 knowledgeTypes,
				 statisticReportKey,
				 spiOption,
				 spiWarningFactor,
				 spiRemindingFactor,
				 cpiWarningFactor,
				 cpiRemindingFactor,
				 projResourceEnabledFlag,
				 objective,
				 deliverables,
				 budget,
				 resources,
				 assumptions,
				 constraints,
				 others,
				 authorizedAt,
				 earlyStart,
				 earlyFinish,
				 lateStart,
				 lateFinish,
				 actualStart,
				 actualFinish,
				 plannedStart,
				 plannedFinish,
				 baselineStart,
				 baselineFinish,
				 remainingDuration,
				 originalDuration,
				 durationAtCompletion,
				 actualDuration,
				 baselineDuration,
				 startDateVariance,
				 finishDateVariance,
				 percentCompletion,
				 projFloat,
				 schedulePercentage,
				 performancePercentage,
				 sda0,
				 sda1,
				 sda2,
				 sda3,
				 sda4,
				 sda5,
				 sda6,
				 sda7,
				 sda8,
				 sda9,
				 sda10,
				 sda11,
				 sda12,
				 sda13,
				 sda14,
				 sda15,
				 sda16,
				 sda17,
				 sda18,
				 sda19,
				 uda40,
				 uda41,
				 uda42,
				 uda43,
				 uda44,
				 uda45,
				 uda46,
				 uda47,
				 uda48,
				 uda49,
				 uda50,
				 uda51,
				 uda52,
				 uda53,
				 uda54,
				 uda55,
				 uda56,
				 uda57,
				 uda58,
				 uda59,
				 projOfficeAddress,
				 prohibitTaskBatchEdit,
				 prohibitTaskArchive,
				 prohibitTaskMove,
				 isDocSecurityEnabledFlag,
				 isDocDeliveryEnabledFlag,
				 isProjSettingAlterableFlag,
				 cpMarkedByFlag,
                 loadCustomizedRptFlag,
                 taskflowEnabledUdaSets,
                 enabledUdasetConstraint,
                 showResourceInManDaysFlag,
                 showResourceInManMonthsFlag,
                 marsEnabledFlag,
                 udaSet0UniqueConstraint,
                 udaSet1UniqueConstraint,
                 udaSet2UniqueConstraint,
                 udaSet3UniqueConstraint,
                 udaSet4UniqueConstraint,
                 udaSet6UniqueConstraint,
                 udaSet7UniqueConstraint,
                 cpFloatCriteria,
                 fifthTaskSortingIndex,
         		 sixthTaskSortingIndex,
         		 fifthTaskSortingOrder,
         		 sixthTaskSortingOrder,
         		 projImportance,
         		 latestVersion,
                 defaultProjLevelProcessKey,
                 defaultTopicLevelProcessKey,
                 dfUdaset0TaskLevelProcessKey,
                 dfUdaset2TaskLevelProcessKey,
                 dfUdaset3TaskLevelProcessKey,
                 dfUdaset4TaskLevelProcessKey,
                 dfUdaset6TaskLevelProcessKey,
                 dfUdaset7TaskLevelProcessKey,
                 defaultDocProcessKey,
                 processKey,
                 processInstanceKey,
                 stateInstanceKey);


	}
	
	/**
	 * Looks the reference number up in AppConstants.DEFAULT_PROJECT_BIAS and uses its position to
	 * index the lazily built BIA array. A reference number not in the list gives null rather than
	 * "".
	 */
	@Override
	public String getBiaValue(int _biaRefNo) {
		int index = -1;
		// Linear search that stops at the first match, so if a reference number appears twice, the
		// first position is used.
		for(int i=0; i<AppConstants.DEFAULT_PROJECT_BIAS.length; i++) {
			if(_biaRefNo == AppConstants.DEFAULT_PROJECT_BIAS[i]) {
				index = i;
				break;
			}
		}
		if(index != -1)return getBiaArray()[index];
		else return null;
	}
	
	/**
	 * These version and report-period methods return fixed values here: version 0, never signed,
	 * archived or being verified, always editable and an empty report period.
	 */
	public int getVersion(){
		return 0;
	}

	public boolean isVersionSigned(){
		return false;
	}

	public boolean isVersionArchived(){
		return false;
	}

	public boolean isVersionBeingVerified(){
		return false;
	}

	public boolean isVersionEditable(int udaSet, boolean canManage){
		return true;
	}

	public String getReportPeriod(){
		return "";
	}
    /**
     * Category 1 reads a BIA, 2 an SDA and 3 a UDA, each by reference number; any other category
     * gives "". An unknown reference number inside a valid category gives null from the delegated
     * getter, not "".
     */
    public String getAttributeValue(int category, int refNo) {
    	String attributeValue = "";
        switch(category) {
    	case 1:
            attributeValue = getBiaValue(refNo);
    		break;
    	case 2:
            attributeValue = getSdaValue(refNo);
    		break;
    	case 3:
            attributeValue = getUdaValue(refNo);
    		break;
        default:
    		break;
    	}

        return attributeValue;
    }

    /**
     * Returns the raw field, so the value can be null; sets 5 and any others not listed return "".
     */
    public String getUdaSetUniqueConstraint(int _udaSet) {
    	switch(_udaSet) {
    	case 0:
    		return udaSet0UniqueConstraint;
    	case 1:
    		return udaSet1UniqueConstraint;
    	case 2:
    		return udaSet2UniqueConstraint;
    	case 3:
    		return udaSet3UniqueConstraint;
    	case 4:
    		return udaSet4UniqueConstraint;
		case 6:
			return udaSet6UniqueConstraint;
    	case 7:
    		return udaSet7UniqueConstraint;
    	default:
    		return "";
    	}

    }
    
    /**
     * Requires a non-null isScheduledFlag; only "Y" means scheduled.
     */
    public boolean isScheduled(){
    	return isScheduledFlag.equals("Y");
    }
    
	/**
	 * Set by callers through setPersistedInDb; starts false on every constructor path, including
	 * the result-set constructor.
	 */
	private boolean persistedInDb = false;
	public boolean isPersistedInDb() {
		return persistedInDb;
	}

	public void setPersistedInDb(boolean persisted) {
		this.persistedInDb = persisted;
	}

	/**
	 * Object key of the project; also printed as BIA position 20.
	 */
	private int projObjKey;
	
	public int getProjObjKey() {
		return projObjKey;
	}
	
	public void setProjObjKey(int num) {
		projObjKey = num;
	}


	private int companyKey;

	public int getCompanyKey() {
		return companyKey;
	}
	
	public void setCompanyKey(int num) {
		companyKey = num;
	}


	private String projName ;

	/**
	 * The String getters in this block return "" for a null field, while the flag checks above
	 * read the raw fields; a null can therefore look empty here but behave differently there.
	 */
	public String getProjName() {
		return (projName==null ? "" : projName);
	}
	
	public void setProjName(String s) {
	projName = s;
	}


	private String projID ;

	public String getProjID() {
		return (projID==null ? "" : projID);
	}
	
	public void setProjID(String s) {
	projID = s;
	}

	/** The project's code in code-sync actions (the <PROJECT> of CodeSync.<action>): its project ID. */
	public String getProjCode() {
		return getProjID();
	}

	/** The base URL of the project's pages: this server's own URL. */
	public String getBaseURL() {
		// The Application bean is fetched from the application context on every call; nothing is
		// cached in this object.
		return AppUtil.getApplicationContext().getBean(Application.class).getMyURL();
	}


	private String projDesc ;

	public String getProjDesc() {
		return (projDesc==null ? "" : projDesc);
	}
	
	public void setProjDesc(String s) {
	projDesc = s;
	}


	private int projOwnerKey;

	public int getProjOwnerKey() {
		return projOwnerKey;
	}
	
	public void setProjOwnerKey(int num) {
		projOwnerKey = num;
	}


	private String projOwnerID ;

	public String getProjOwnerID() {
		return (projOwnerID==null ? "" : projOwnerID);
	}
	
	public void setProjOwnerID(String s) {
	projOwnerID = s;
	}


	private String projOwnerName ;

	public String getProjOwnerName() {
		return (projOwnerName==null ? "" : projOwnerName);
	}
	
	public void setProjOwnerName(String s) {
	projOwnerName = s;
	}


	/**
	 * Holds the project type code read by isPublic, isNormal and isClassified.
	 */
	private String projType ;

	public String getProjType() {
		return (projType==null ? "" : projType);
	}
	
	public void setProjType(String s) {
	projType = s;
	}


	private int projImportance;

	public int getProjImportance() {
		return projImportance;
	}
	
	public void setProjImportance(int num) {
		projImportance = num;
	}


	private String projSponsor ;

	public String getProjSponsor() {
		return (projSponsor==null ? "" : projSponsor);
	}
	
	public void setProjSponsor(String s) {
	projSponsor = s;
	}


	private String projOfficeAddress ;

	public String getProjOfficeAddress() {
		return (projOfficeAddress==null ? "" : projOfficeAddress);
	}
	
	public void setProjOfficeAddress(String s) {
	projOfficeAddress = s;
	}


	/**
	 * Int day value; getStartCtuDate and the BIA and form output convert it through
	 * CtuDate.setDate, the same as for endDate.
	 */
	private int startDate;

	public int getStartDate() {
		return startDate;
	}
	
	public void setStartDate(int num) {
		startDate = num;
	}


	private int endDate;

	public int getEndDate() {
		return endDate;
	}
	
	public void setEndDate(int num) {
		endDate = num;
	}


	/**
	 * A value of -1 is treated as "no SPI" and printed as "" in BIA position 44.
	 */
	private float spi;

	public float getSpi() {
		return spi;
	}
	
	public void setSpi(float num) {
		spi = num;
	}


	private int spiStatus;

	public int getSpiStatus() {
		return spiStatus;
	}
	
	public void setSpiStatus(int num) {
		spiStatus = num;
	}


	/**
	 * Must be above zero for isRunning to return true.
	 */
	private int projStatus;

	public int getProjStatus() {
		return projStatus;
	}
	
	public void setProjStatus(int num) {
		projStatus = num;
	}


	private String stateName ;

	public String getStateName() {
		return (stateName==null ? "" : stateName);
	}
	
	public void setStateName(String s) {
	stateName = s;
	}


	/**
	 * May be null; getProjectBaseBean calls getTime on it.
	 */
	private java.sql.Timestamp createdAt;

	public java.sql.Timestamp getCreatedAt() {
		return createdAt;
	}
	
	public void setCreatedAt(java.sql.Timestamp ts) {
		createdAt = ts;
	}


	private int createdBy;

	public int getCreatedBy() {
		return createdBy;
	}
	
	public void setCreatedBy(int num) {
		createdBy = num;
	}


	private int createFromTemplateKey;

	public int getCreateFromTemplateKey() {
		return createFromTemplateKey;
	}
	
	public void setCreateFromTemplateKey(int num) {
		createFromTemplateKey = num;
	}


	private int latestVersion;

	public int getLatestVersion() {
		return latestVersion;
	}
	
	public void setLatestVersion(int num) {
		latestVersion = num;
	}


	private String topicLabel ;

	public String getTopicLabel() {
		return (topicLabel==null ? "" : topicLabel);
	}
	
	public void setTopicLabel(String s) {
	topicLabel = s;
	}


	/**
	 * Default label returned by getTaskLabel(int) for every set without its own label field.
	 */
	private String taskLabel ;

	public String getTaskLabel() {
		return (taskLabel==null ? "" : taskLabel);
	}
	
	public void setTaskLabel(String s) {
	taskLabel = s;
	}


	private String secondTaskLabel ;

	public String getSecondTaskLabel() {
		return (secondTaskLabel==null ? "" : secondTaskLabel);
	}
	
	public void setSecondTaskLabel(String s) {
	secondTaskLabel = s;
	}


	private String thirdTaskLabel ;

	public String getThirdTaskLabel() {
		return (thirdTaskLabel==null ? "" : thirdTaskLabel);
	}
	
	public void setThirdTaskLabel(String s) {
	thirdTaskLabel = s;
	}


	private String fourthTaskLabel ;

	public String getFourthTaskLabel() {
		return (fourthTaskLabel==null ? "" : fourthTaskLabel);
	}
	
	public void setFourthTaskLabel(String s) {
	fourthTaskLabel = s;
	}


	private String fifthTaskLabel ;

	public String getFifthTaskLabel() {
		return (fifthTaskLabel==null ? "" : fifthTaskLabel);
	}
	
	public void setFifthTaskLabel(String s) {
	fifthTaskLabel = s;
	}


	private String sixthTaskLabel ;

	public String getSixthTaskLabel() {
		return (sixthTaskLabel==null ? "" : sixthTaskLabel);
	}
	
	public void setSixthTaskLabel(String s) {
	sixthTaskLabel = s;
	}


	private String checkTopicAccessFlag ;

	public String getCheckTopicAccessFlag() {
		return (checkTopicAccessFlag==null ? "" : checkTopicAccessFlag);
	}
	
	public void setCheckTopicAccessFlag(String s) {
	checkTopicAccessFlag = s;
	}


	private String checkTaskAccessFlag ;

	public String getCheckTaskAccessFlag() {
		return (checkTaskAccessFlag==null ? "" : checkTaskAccessFlag);
	}
	
	public void setCheckTaskAccessFlag(String s) {
	checkTaskAccessFlag = s;
	}


	private String isThreeTierFlag ;

	public String getIsThreeTierFlag() {
		return (isThreeTierFlag==null ? "" : isThreeTierFlag);
	}
	
	public void setIsThreeTierFlag(String s) {
	isThreeTierFlag = s;
	}


	/**
	 * Values of 10000 and above are read as SDA references by getTaskUdaKeyIndex and
	 * getTaskSdaKeyIndex; the other key index fields follow the same rule.
	 */
	private int taskKeyIndex;

	public int getTaskKeyIndex() {
		return taskKeyIndex;
	}
	
	public void setTaskKeyIndex(int num) {
		taskKeyIndex = num;
	}


	private int secondTaskKeyIndex;

	public int getSecondTaskKeyIndex() {
		return secondTaskKeyIndex;
	}
	
	public void setSecondTaskKeyIndex(int num) {
		secondTaskKeyIndex = num;
	}


	private int thirdTaskKeyIndex;

	public int getThirdTaskKeyIndex() {
		return thirdTaskKeyIndex;
	}
	
	public void setThirdTaskKeyIndex(int num) {
		thirdTaskKeyIndex = num;
	}


	private int fourthTaskKeyIndex;

	public int getFourthTaskKeyIndex() {
		return fourthTaskKeyIndex;
	}
	
	public void setFourthTaskKeyIndex(int num) {
		fourthTaskKeyIndex = num;
	}


	private int fifthTaskKeyIndex;

	public int getFifthTaskKeyIndex() {
		return fifthTaskKeyIndex;
	}
	
	public void setFifthTaskKeyIndex(int num) {
		fifthTaskKeyIndex = num;
	}


	private int sixthTaskKeyIndex;

	public int getSixthTaskKeyIndex() {
		return sixthTaskKeyIndex;
	}
	
	public void setSixthTaskKeyIndex(int num) {
		sixthTaskKeyIndex = num;
	}


	private int taskSortingIndex;

	public int getTaskSortingIndex() {
		return taskSortingIndex;
	}
	
	public void setTaskSortingIndex(int num) {
		taskSortingIndex = num;
	}


	private int secondTaskSortingIndex;

	public int getSecondTaskSortingIndex() {
		return secondTaskSortingIndex;
	}
	
	public void setSecondTaskSortingIndex(int num) {
		secondTaskSortingIndex = num;
	}


	private int thirdTaskSortingIndex;

	public int getThirdTaskSortingIndex() {
		return thirdTaskSortingIndex;
	}
	
	public void setThirdTaskSortingIndex(int num) {
		thirdTaskSortingIndex = num;
	}


	private int fourthTaskSortingIndex;

	public int getFourthTaskSortingIndex() {
		return fourthTaskSortingIndex;
	}
	
	public void setFourthTaskSortingIndex(int num) {
		fourthTaskSortingIndex = num;
	}


	private int fifthTaskSortingIndex;

	public int getFifthTaskSortingIndex() {
		return fifthTaskSortingIndex;
	}
	
	public void setFifthTaskSortingIndex(int num) {
		fifthTaskSortingIndex = num;
	}


	private int sixthTaskSortingIndex;

	public int getSixthTaskSortingIndex() {
		return sixthTaskSortingIndex;
	}
	
	public void setSixthTaskSortingIndex(int num) {
		sixthTaskSortingIndex = num;
	}


	/**
	 * Returned by getTaskSortingOrderByUdaSet for set 0.
	 */
	private int taskSortingOrder;

	public int getTaskSortingOrder() {
		return taskSortingOrder;
	}
	
	public void setTaskSortingOrder(int num) {
		taskSortingOrder = num;
	}


	private int secondTaskSortingOrder;

	public int getSecondTaskSortingOrder() {
		return secondTaskSortingOrder;
	}
	
	public void setSecondTaskSortingOrder(int num) {
		secondTaskSortingOrder = num;
	}


	private int thirdTaskSortingOrder;

	public int getThirdTaskSortingOrder() {
		return thirdTaskSortingOrder;
	}
	
	public void setThirdTaskSortingOrder(int num) {
		thirdTaskSortingOrder = num;
	}


	private int fourthTaskSortingOrder;

	public int getFourthTaskSortingOrder() {
		return fourthTaskSortingOrder;
	}
	
	public void setFourthTaskSortingOrder(int num) {
		fourthTaskSortingOrder = num;
	}


	private int fifthTaskSortingOrder;

	public int getFifthTaskSortingOrder() {
		return fifthTaskSortingOrder;
	}
	
	public void setFifthTaskSortingOrder(int num) {
		fifthTaskSortingOrder = num;
	}


	private int sixthTaskSortingOrder;

	public int getSixthTaskSortingOrder() {
		return sixthTaskSortingOrder;
	}
	
	public void setSixthTaskSortingOrder(int num) {
		sixthTaskSortingOrder = num;
	}


	/**
	 * Comma-separated BIA reference numbers that showBIA hides.
	 */
	private String projBIAInvisibility ;

	public String getProjBIAInvisibility() {
		return (projBIAInvisibility==null ? "" : projBIAInvisibility);
	}
	
	public void setProjBIAInvisibility(String s) {
	projBIAInvisibility = s;
	}


	/**
	 * Raw text searched by allowTaskBatchEdit; the archive and move prohibitions below are
	 * searched the same way.
	 */
	private String prohibitTaskBatchEdit ;

	public String getProhibitTaskBatchEdit() {
		return (prohibitTaskBatchEdit==null ? "" : prohibitTaskBatchEdit);
	}
	
	public void setProhibitTaskBatchEdit(String s) {
	prohibitTaskBatchEdit = s;
	}


	private String prohibitTaskArchive ;

	public String getProhibitTaskArchive() {
		return (prohibitTaskArchive==null ? "" : prohibitTaskArchive);
	}
	
	public void setProhibitTaskArchive(String s) {
	prohibitTaskArchive = s;
	}


	private String prohibitTaskMove ;

	public String getProhibitTaskMove() {
		return (prohibitTaskMove==null ? "" : prohibitTaskMove);
	}
	
	public void setProhibitTaskMove(String s) {
	prohibitTaskMove = s;
	}


	/**
	 * Must be non-null before isEnabled is called.
	 */
	private String isEnabledFlag ;

	public String getIsEnabledFlag() {
		return (isEnabledFlag==null ? "" : isEnabledFlag);
	}
	
	public void setIsEnabledFlag(String s) {
	isEnabledFlag = s;
	}


	private String isArchivedFlag ;

	public String getIsArchivedFlag() {
		return (isArchivedFlag==null ? "" : isArchivedFlag);
	}
	
	public void setIsArchivedFlag(String s) {
	isArchivedFlag = s;
	}


	private String isGanttEnabledFlag ;

	public String getIsGanttEnabledFlag() {
		return (isGanttEnabledFlag==null ? "" : isGanttEnabledFlag);
	}
	
	public void setIsGanttEnabledFlag(String s) {
	isGanttEnabledFlag = s;
	}


	private String isDocVersionEnabledFlag ;

	public String getIsDocVersionEnabledFlag() {
		return (isDocVersionEnabledFlag==null ? "" : isDocVersionEnabledFlag);
	}
	
	public void setIsDocVersionEnabledFlag(String s) {
	isDocVersionEnabledFlag = s;
	}


	private String isDocSecurityEnabledFlag ;

	public String getIsDocSecurityEnabledFlag() {
		return (isDocSecurityEnabledFlag==null ? "" : isDocSecurityEnabledFlag);
	}
	
	public void setIsDocSecurityEnabledFlag(String s) {
	isDocSecurityEnabledFlag = s;
	}


	private String isTaskFlowEnabledFlag ;

	public String getIsTaskFlowEnabledFlag() {
		return (isTaskFlowEnabledFlag==null ? "" : isTaskFlowEnabledFlag);
	}
	
	public void setIsTaskFlowEnabledFlag(String s) {
	isTaskFlowEnabledFlag = s;
	}


	private String isTriggerEnabledFlag ;

	public String getIsTriggerEnabledFlag() {
		return (isTriggerEnabledFlag==null ? "" : isTriggerEnabledFlag);
	}
	
	public void setIsTriggerEnabledFlag(String s) {
	isTriggerEnabledFlag = s;
	}


	private String isDocDeliveryEnabledFlag ;

	public String getIsDocDeliveryEnabledFlag() {
		return (isDocDeliveryEnabledFlag==null ? "" : isDocDeliveryEnabledFlag);
	}
	
	public void setIsDocDeliveryEnabledFlag(String s) {
	isDocDeliveryEnabledFlag = s;
	}


	private String isProjSettingAlterableFlag ;

	public String getIsProjSettingAlterableFlag() {
		return (isProjSettingAlterableFlag==null ? "" : isProjSettingAlterableFlag);
	}
	
	public void setIsProjSettingAlterableFlag(String s) {
	isProjSettingAlterableFlag = s;
	}


	private String isMultiDecisionFlag ;

	public String getIsMultiDecisionFlag() {
		return (isMultiDecisionFlag==null ? "" : isMultiDecisionFlag);
	}
	
	public void setIsMultiDecisionFlag(String s) {
	isMultiDecisionFlag = s;
	}


	private String useWorkingDayFlag ;

	public String getUseWorkingDayFlag() {
		return (useWorkingDayFlag==null ? "" : useWorkingDayFlag);
	}
	
	public void setUseWorkingDayFlag(String s) {
	useWorkingDayFlag = s;
	}


	/**
	 * Holds "P" or "F" for the two critical-path modes; must be non-null before either check is
	 * called.
	 */
	private String cpMarkedByFlag ;

	public String getCpMarkedByFlag() {
		return (cpMarkedByFlag==null ? "" : cpMarkedByFlag);
	}
	
	public void setCpMarkedByFlag(String s) {
	cpMarkedByFlag = s;
	}


	private int cpFloatCriteria;

	public int getCpFloatCriteria() {
		return cpFloatCriteria;
	}
	
	public void setCpFloatCriteria(int num) {
		cpFloatCriteria = num;
	}


	private String isDocHolderFlag ;

	public String getIsDocHolderFlag() {
		return (isDocHolderFlag==null ? "" : isDocHolderFlag);
	}
	
	public void setIsDocHolderFlag(String s) {
	isDocHolderFlag = s;
	}


	/**
	 * "Y" makes this an SP project, which also changes BIA position 48 and isNonSPTwoTier.
	 */
	private String isSPProjFlag ;

	public String getIsSPProjFlag() {
		return (isSPProjFlag==null ? "" : isSPProjFlag);
	}
	
	public void setIsSPProjFlag(String s) {
	isSPProjFlag = s;
	}


	private String loadCustomizedRptFlag ;

	public String getLoadCustomizedRptFlag() {
		return (loadCustomizedRptFlag==null ? "" : loadCustomizedRptFlag);
	}
	
	public void setLoadCustomizedRptFlag(String s) {
	loadCustomizedRptFlag = s;
	}


	/**
	 * Comma list of UDA set numbers used by isUdaSetEnabled and getAllEnabledUdaSetList.
	 */
	private String enabledUdaSets ;

	public String getEnabledUdaSets() {
		return (enabledUdaSets==null ? "" : enabledUdaSets);
	}
	
	public void setEnabledUdaSets(String s) {
	enabledUdaSets = s;
	}


	/**
	 * Comma list of "udaSet:sdaSet" pairs parsed by getEnabledSdaSet; without any colon it counts
	 * as unset.
	 */
	private String enabledSdaSets ;

	public String getEnabledSdaSets() {
		return (enabledSdaSets==null ? "" : enabledSdaSets);
	}
	
	public void setEnabledSdaSets(String s) {
	enabledSdaSets = s;
	}


	/**
	 * Comma list parsed once into the nine-slot cache; changes made through the setter after the
	 * first task-flow check are not seen.
	 */
	private String taskflowEnabledUdaSets ;

	public String getTaskflowEnabledUdaSets() {
		return (taskflowEnabledUdaSets==null ? "" : taskflowEnabledUdaSets);
	}
	
	public void setTaskflowEnabledUdaSets(String s) {
	taskflowEnabledUdaSets = s;
	}


	/**
	 * Comma list of "set:value" pairs whose values are bit masks decoded by the isUdaSetValidOn...
	 * checks.
	 */
	private String enabledUdasetConstraint ;

	public String getEnabledUdasetConstraint() {
		return (enabledUdasetConstraint==null ? "" : enabledUdasetConstraint);
	}
	
	public void setEnabledUdasetConstraint(String s) {
	enabledUdasetConstraint = s;
	}


	/**
	 * Comma list of knowledge keys tested by containsKnowledge.
	 */
	private String knowledgeTypes ;

	public String getKnowledgeTypes() {
		return (knowledgeTypes==null ? "" : knowledgeTypes);
	}
	
	public void setKnowledgeTypes(String s) {
	knowledgeTypes = s;
	}


	private int statisticReportKey;

	public int getStatisticReportKey() {
		return statisticReportKey;
	}
	
	public void setStatisticReportKey(int num) {
		statisticReportKey = num;
	}


	private int spiOption;

	public int getSpiOption() {
		return spiOption;
	}
	
	public void setSpiOption(int num) {
		spiOption = num;
	}


	private float spiWarningFactor;

	public float getSpiWarningFactor() {
		return spiWarningFactor;
	}
	
	public void setSpiWarningFactor(float num) {
		spiWarningFactor = num;
	}


	private float spiRemindingFactor;

	public float getSpiRemindingFactor() {
		return spiRemindingFactor;
	}
	
	public void setSpiRemindingFactor(float num) {
		spiRemindingFactor = num;
	}


	private float cpiWarningFactor;

	public float getCpiWarningFactor() {
		return cpiWarningFactor;
	}
	
	public void setCpiWarningFactor(float num) {
		cpiWarningFactor = num;
	}


	private float cpiRemindingFactor;

	public float getCpiRemindingFactor() {
		return cpiRemindingFactor;
	}
	
	public void setCpiRemindingFactor(float num) {
		cpiRemindingFactor = num;
	}


	private String computeSpiByOldFormulaFlag ;

	public String getComputeSpiByOldFormulaFlag() {
		return (computeSpiByOldFormulaFlag==null ? "" : computeSpiByOldFormulaFlag);
	}
	
	public void setComputeSpiByOldFormulaFlag(String s) {
	computeSpiByOldFormulaFlag = s;
	}


	private String showResourceInManDaysFlag ;

	public String getShowResourceInManDaysFlag() {
		return (showResourceInManDaysFlag==null ? "" : showResourceInManDaysFlag);
	}
	
	public void setShowResourceInManDaysFlag(String s) {
	showResourceInManDaysFlag = s;
	}


	private String showResourceInManMonthsFlag ;

	public String getShowResourceInManMonthsFlag() {
		return (showResourceInManMonthsFlag==null ? "" : showResourceInManMonthsFlag);
	}
	
	public void setShowResourceInManMonthsFlag(String s) {
	showResourceInManMonthsFlag = s;
	}


	private String projResourceEnabledFlag ;

	public String getProjResourceEnabledFlag() {
		return (projResourceEnabledFlag==null ? "" : projResourceEnabledFlag);
	}
	
	public void setProjResourceEnabledFlag(String s) {
	projResourceEnabledFlag = s;
	}


	/**
	 * Read by isMarsEnabled without a null check; hasIssue also needs it to be non-null.
	 */
	private String marsEnabledFlag ;

	public String getMarsEnabledFlag() {
		return (marsEnabledFlag==null ? "" : marsEnabledFlag);
	}
	
	public void setMarsEnabledFlag(String s) {
	marsEnabledFlag = s;
	}


	private String hasDocFlag ;

	public String getHasDocFlag() {
		return (hasDocFlag==null ? "" : hasDocFlag);
	}
	
	public void setHasDocFlag(String s) {
	hasDocFlag = s;
	}


	private String hasUdaSet2TaskFlag ;

	public String getHasUdaSet2TaskFlag() {
		return (hasUdaSet2TaskFlag==null ? "" : hasUdaSet2TaskFlag);
	}
	
	public void setHasUdaSet2TaskFlag(String s) {
	hasUdaSet2TaskFlag = s;
	}


	private String hasUdaSet3TaskFlag ;

	public String getHasUdaSet3TaskFlag() {
		return (hasUdaSet3TaskFlag==null ? "" : hasUdaSet3TaskFlag);
	}
	
	public void setHasUdaSet3TaskFlag(String s) {
	hasUdaSet3TaskFlag = s;
	}


	private String hasUdaSet4TaskFlag ;

	public String getHasUdaSet4TaskFlag() {
		return (hasUdaSet4TaskFlag==null ? "" : hasUdaSet4TaskFlag);
	}
	
	public void setHasUdaSet4TaskFlag(String s) {
	hasUdaSet4TaskFlag = s;
	}


	private String hasUdaSet6TaskFlag ;

	public String getHasUdaSet6TaskFlag() {
		return (hasUdaSet6TaskFlag==null ? "" : hasUdaSet6TaskFlag);
	}
	
	public void setHasUdaSet6TaskFlag(String s) {
	hasUdaSet6TaskFlag = s;
	}


	private String hasUdaSet7TaskFlag ;

	public String getHasUdaSet7TaskFlag() {
		return (hasUdaSet7TaskFlag==null ? "" : hasUdaSet7TaskFlag);
	}
	
	public void setHasUdaSet7TaskFlag(String s) {
	hasUdaSet7TaskFlag = s;
	}


	private String hasIssueFlag ;

	public String getHasIssueFlag() {
		return (hasIssueFlag==null ? "" : hasIssueFlag);
	}
	
	public void setHasIssueFlag(String s) {
	hasIssueFlag = s;
	}


	private String objective ;

	public String getObjective() {
		return (objective==null ? "" : objective);
	}
	
	public void setObjective(String s) {
	objective = s;
	}


	private String deliverables ;

	public String getDeliverables() {
		return (deliverables==null ? "" : deliverables);
	}
	
	public void setDeliverables(String s) {
	deliverables = s;
	}


	/**
	 * Negative amounts are shown as "" in BIA position 13 but written as digits to the form.
	 */
	private long budget;

	public long getBudget() {
		return budget;
	}
	
	public void setBudget(long num) {
		budget = num;
	}


	private String resources ;

	public String getResources() {
		return (resources==null ? "" : resources);
	}
	
	public void setResources(String s) {
	resources = s;
	}


	private String assumptions ;

	public String getAssumptions() {
		return (assumptions==null ? "" : assumptions);
	}
	
	public void setAssumptions(String s) {
	assumptions = s;
	}


	private String constraints ;

	public String getConstraints() {
		return (constraints==null ? "" : constraints);
	}
	
	public void setConstraints(String s) {
	constraints = s;
	}


	private String others ;

	public String getOthers() {
		return (others==null ? "" : others);
	}
	
	public void setOthers(String s) {
	others = s;
	}


	private int authorizedAt;

	public int getAuthorizedAt() {
		return authorizedAt;
	}
	
	public void setAuthorizedAt(int num) {
		authorizedAt = num;
	}


	/**
	 * Comma list split by getEmailNotifyRuleKeys.
	 */
	private String emailNotifyRules ;

	public String getEmailNotifyRules() {
		return (emailNotifyRules==null ? "" : emailNotifyRules);
	}
	
	public void setEmailNotifyRules(String s) {
	emailNotifyRules = s;
	}


	/**
	 * One unique-constraint setting per UDA set 0, 1, 2, 3, 4, 6 and 7, returned raw by
	 * getUdaSetUniqueConstraint.
	 */
	private String udaSet0UniqueConstraint ;

	public String getUdaSet0UniqueConstraint() {
		return (udaSet0UniqueConstraint==null ? "" : udaSet0UniqueConstraint);
	}
	
	public void setUdaSet0UniqueConstraint(String s) {
	udaSet0UniqueConstraint = s;
	}


	private String udaSet1UniqueConstraint ;

	public String getUdaSet1UniqueConstraint() {
		return (udaSet1UniqueConstraint==null ? "" : udaSet1UniqueConstraint);
	}
	
	public void setUdaSet1UniqueConstraint(String s) {
	udaSet1UniqueConstraint = s;
	}


	private String udaSet2UniqueConstraint ;

	public String getUdaSet2UniqueConstraint() {
		return (udaSet2UniqueConstraint==null ? "" : udaSet2UniqueConstraint);
	}
	
	public void setUdaSet2UniqueConstraint(String s) {
	udaSet2UniqueConstraint = s;
	}


	private String udaSet3UniqueConstraint ;

	public String getUdaSet3UniqueConstraint() {
		return (udaSet3UniqueConstraint==null ? "" : udaSet3UniqueConstraint);
	}
	
	public void setUdaSet3UniqueConstraint(String s) {
	udaSet3UniqueConstraint = s;
	}


	private String udaSet4UniqueConstraint ;

	public String getUdaSet4UniqueConstraint() {
		return (udaSet4UniqueConstraint==null ? "" : udaSet4UniqueConstraint);
	}
	
	public void setUdaSet4UniqueConstraint(String s) {
	udaSet4UniqueConstraint = s;
	}


	private String udaSet6UniqueConstraint ;

	public String getUdaSet6UniqueConstraint() {
		return (udaSet6UniqueConstraint==null ? "" : udaSet6UniqueConstraint);
	}
	
	public void setUdaSet6UniqueConstraint(String s) {
	udaSet6UniqueConstraint = s;
	}


	private String udaSet7UniqueConstraint ;

	public String getUdaSet7UniqueConstraint() {
		return (udaSet7UniqueConstraint==null ? "" : udaSet7UniqueConstraint);
	}
	
	public void setUdaSet7UniqueConstraint(String s) {
	udaSet7UniqueConstraint = s;
	}


	private int defaultProjLevelProcessKey;

	public int getDefaultProjLevelProcessKey() {
		return defaultProjLevelProcessKey;
	}
	
	public void setDefaultProjLevelProcessKey(int num) {
		defaultProjLevelProcessKey = num;
	}


	private int defaultTopicLevelProcessKey;

	public int getDefaultTopicLevelProcessKey() {
		return defaultTopicLevelProcessKey;
	}
	
	public void setDefaultTopicLevelProcessKey(int num) {
		defaultTopicLevelProcessKey = num;
	}


	private int dfUdaset0TaskLevelProcessKey;

	public int getDfUdaset0TaskLevelProcessKey() {
		return dfUdaset0TaskLevelProcessKey;
	}
	
	public void setDfUdaset0TaskLevelProcessKey(int num) {
		dfUdaset0TaskLevelProcessKey = num;
	}


	private int dfUdaset2TaskLevelProcessKey;

	public int getDfUdaset2TaskLevelProcessKey() {
		return dfUdaset2TaskLevelProcessKey;
	}
	
	public void setDfUdaset2TaskLevelProcessKey(int num) {
		dfUdaset2TaskLevelProcessKey = num;
	}


	private int dfUdaset3TaskLevelProcessKey;

	public int getDfUdaset3TaskLevelProcessKey() {
		return dfUdaset3TaskLevelProcessKey;
	}
	
	public void setDfUdaset3TaskLevelProcessKey(int num) {
		dfUdaset3TaskLevelProcessKey = num;
	}


	private int dfUdaset4TaskLevelProcessKey;

	public int getDfUdaset4TaskLevelProcessKey() {
		return dfUdaset4TaskLevelProcessKey;
	}
	
	public void setDfUdaset4TaskLevelProcessKey(int num) {
		dfUdaset4TaskLevelProcessKey = num;
	}


	private int dfUdaset6TaskLevelProcessKey;

	public int getDfUdaset6TaskLevelProcessKey() {
		return dfUdaset6TaskLevelProcessKey;
	}
	
	public void setDfUdaset6TaskLevelProcessKey(int num) {
		dfUdaset6TaskLevelProcessKey = num;
	}


	private int dfUdaset7TaskLevelProcessKey;

	public int getDfUdaset7TaskLevelProcessKey() {
		return dfUdaset7TaskLevelProcessKey;
	}
	
	public void setDfUdaset7TaskLevelProcessKey(int num) {
		dfUdaset7TaskLevelProcessKey = num;
	}


	private int defaultDocProcessKey;

	public int getDefaultDocProcessKey() {
		return defaultDocProcessKey;
	}
	
	public void setDefaultDocProcessKey(int num) {
		defaultDocProcessKey = num;
	}


	private int processKey;

	public int getProcessKey() {
		return processKey;
	}
	
	public void setProcessKey(int num) {
		processKey = num;
	}


	private String processID ;

	public String getProcessID() {
		return (processID==null ? "" : processID);
	}
	
	public void setProcessID(String s) {
	processID = s;
	}


	private String processName ;

	public String getProcessName() {
		return (processName==null ? "" : processName);
	}
	
	public void setProcessName(String s) {
	processName = s;
	}


	private int processInstanceKey;

	public int getProcessInstanceKey() {
		return processInstanceKey;
	}
	
	public void setProcessInstanceKey(int num) {
		processInstanceKey = num;
	}


	private int stateInstanceKey;

	public int getStateInstanceKey() {
		return stateInstanceKey;
	}
	
	public void setStateInstanceKey(int num) {
		stateInstanceKey = num;
	}


	/**
	 * "Y" means the process is in a finished state; together with isRejectedStateFlag it drives
	 * isClosed, isTerminated and isRunning.
	 */
	private String isFinishedStateFlag ;

	public String getIsFinishedStateFlag() {
		return (isFinishedStateFlag==null ? "" : isFinishedStateFlag);
	}
	
	public void setIsFinishedStateFlag(String s) {
	isFinishedStateFlag = s;
	}


	private String isRejectedStateFlag ;

	public String getIsRejectedStateFlag() {
		return (isRejectedStateFlag==null ? "" : isRejectedStateFlag);
	}
	
	public void setIsRejectedStateFlag(String s) {
	isRejectedStateFlag = s;
	}


	private java.sql.Timestamp deadline;

	public java.sql.Timestamp getDeadline() {
		return deadline;
	}
	
	public void setDeadline(java.sql.Timestamp ts) {
		deadline = ts;
	}


	/**
	 * Entries like "A(u1)" separated by commas, with a trailing "*" for done; parsed by
	 * isAppointedTo and the next-in-charge filters.
	 */
	private String nextInCharge ;

	public String getNextInCharge() {
		return (nextInCharge==null ? "" : nextInCharge);
	}
	
	public void setNextInCharge(String s) {
	nextInCharge = s;
	}


	/**
	 * Int day value; when it leaves the status holder empty, getStatusDay substitutes the day
	 * before the start date.
	 */
	private int statusDayVal;

	public int getStatusDayVal() {
		return statusDayVal;
	}
	
	public void setStatusDayVal(int num) {
		statusDayVal = num;
	}


	private int committedStatusDayVal;

	public int getCommittedStatusDayVal() {
		return committedStatusDayVal;
	}
	
	public void setCommittedStatusDayVal(int num) {
		committedStatusDayVal = num;
	}


	private int rescheduledAt;

	public int getRescheduledAt() {
		return rescheduledAt;
	}
	
	public void setRescheduledAt(int num) {
		rescheduledAt = num;
	}


	private int earlyStart;

	public int getEarlyStart() {
		return earlyStart;
	}
	
	public void setEarlyStart(int num) {
		earlyStart = num;
	}


	private int earlyFinish;

	public int getEarlyFinish() {
		return earlyFinish;
	}
	
	public void setEarlyFinish(int num) {
		earlyFinish = num;
	}


	private int lateStart;

	public int getLateStart() {
		return lateStart;
	}
	
	public void setLateStart(int num) {
		lateStart = num;
	}


	private int lateFinish;

	public int getLateFinish() {
		return lateFinish;
	}
	
	public void setLateFinish(int num) {
		lateFinish = num;
	}


	private int actualStart;

	public int getActualStart() {
		return actualStart;
	}
	
	public void setActualStart(int num) {
		actualStart = num;
	}


	private int actualFinish;

	public int getActualFinish() {
		return actualFinish;
	}
	
	public void setActualFinish(int num) {
		actualFinish = num;
	}


	private int plannedStart;

	public int getPlannedStart() {
		return plannedStart;
	}
	
	public void setPlannedStart(int num) {
		plannedStart = num;
	}


	private int plannedFinish;

	public int getPlannedFinish() {
		return plannedFinish;
	}
	
	public void setPlannedFinish(int num) {
		plannedFinish = num;
	}


	/**
	 * Baseline start and finish decide whether the baseline-based BIA entries and getBSV/getBFV
	 * are shown or blank.
	 */
	private int baselineStart;

	public int getBaselineStart() {
		return baselineStart;
	}
	
	public void setBaselineStart(int num) {
		baselineStart = num;
	}


	private int baselineFinish;

	public int getBaselineFinish() {
		return baselineFinish;
	}
	
	public void setBaselineFinish(int num) {
		baselineFinish = num;
	}


	/**
	 * Used with originalDuration by getDurationComplete.
	 */
	private int remainingDuration;

	public int getRemainingDuration() {
		return remainingDuration;
	}
	
	public void setRemainingDuration(int num) {
		remainingDuration = num;
	}


	private int originalDuration;

	public int getOriginalDuration() {
		return originalDuration;
	}
	
	public void setOriginalDuration(int num) {
		originalDuration = num;
	}


	private int durationAtCompletion;

	public int getDurationAtCompletion() {
		return durationAtCompletion;
	}
	
	public void setDurationAtCompletion(int num) {
		durationAtCompletion = num;
	}


	private int actualDuration;

	public int getActualDuration() {
		return actualDuration;
	}
	
	public void setActualDuration(int num) {
		actualDuration = num;
	}


	private int baselineDuration;

	public int getBaselineDuration() {
		return baselineDuration;
	}
	
	public void setBaselineDuration(int num) {
		baselineDuration = num;
	}


	private int startDateVariance;

	public int getStartDateVariance() {
		return startDateVariance;
	}
	
	public void setStartDateVariance(int num) {
		startDateVariance = num;
	}


	private int finishDateVariance;

	public int getFinishDateVariance() {
		return finishDateVariance;
	}
	
	public void setFinishDateVariance(int num) {
		finishDateVariance = num;
	}


	private float percentCompletion;

	public float getPercentCompletion() {
		return percentCompletion;
	}
	
	public void setPercentCompletion(float num) {
		percentCompletion = num;
	}


	private int projFloat;

	public int getProjFloat() {
		return projFloat;
	}
	
	public void setProjFloat(int num) {
		projFloat = num;
	}


	/**
	 * Shown in BIA position 42 only with a full baseline, while performancePercentage in position
	 * 43 is shown always.
	 */
	private float schedulePercentage;

	public float getSchedulePercentage() {
		return schedulePercentage;
	}
	
	public void setSchedulePercentage(float num) {
		schedulePercentage = num;
	}


	private float performancePercentage;

	public float getPerformancePercentage() {
		return performancePercentage;
	}
	
	public void setPerformancePercentage(float num) {
		performancePercentage = num;
	}


	private String costManagementEnableFlag ;

	public String getCostManagementEnableFlag() {
		return (costManagementEnableFlag==null ? "" : costManagementEnableFlag);
	}
	
	public void setCostManagementEnableFlag(String s) {
	costManagementEnableFlag = s;
	}


	private String dailyReportEnabledFlag ;

	public String getDailyReportEnabledFlag() {
		return (dailyReportEnabledFlag==null ? "" : dailyReportEnabledFlag);
	}
	
	public void setDailyReportEnabledFlag(String s) {
	dailyReportEnabledFlag = s;
	}


	private String qualityIssueEnabledFlag ;

	public String getQualityIssueEnabledFlag() {
		return (qualityIssueEnabledFlag==null ? "" : qualityIssueEnabledFlag);
	}
	
	public void setQualityIssueEnabledFlag(String s) {
	qualityIssueEnabledFlag = s;
	}


	private String projPhotoEnabledFlag ;

	public String getProjPhotoEnabledFlag() {
		return (projPhotoEnabledFlag==null ? "" : projPhotoEnabledFlag);
	}
	
	public void setProjPhotoEnabledFlag(String s) {
	projPhotoEnabledFlag = s;
	}


	private int customerKey;

	public int getCustomerKey() {
		return customerKey;
	}
	
	public void setCustomerKey(int num) {
		customerKey = num;
	}


	/**
	 * Must be non-null before isScheduled is called.
	 */
	private String isScheduledFlag ;

	public String getIsScheduledFlag() {
		return (isScheduledFlag==null ? "" : isScheduledFlag);
	}
	
	public void setIsScheduledFlag(String s) {
	isScheduledFlag = s;
	}


	/**
	 * SDA fields sda0 to sda19 are copied into the SDA cache on first read of getSdaArray or
	 * getSdaValue.
	 */
	private String sda0 ;

	public String getSda0() {
		return (sda0==null ? "" : sda0);
	}
	
	/**
	 * Like every setter here, this only replaces the field; if the SDA cache was already built,
	 * getSdaValue keeps returning the old value.
	 */
	public void setSda0(String s) {
	sda0 = s;
	}


	private String sda1 ;

	public String getSda1() {
		return (sda1==null ? "" : sda1);
	}
	
	public void setSda1(String s) {
	sda1 = s;
	}


	private String sda2 ;

	public String getSda2() {
		return (sda2==null ? "" : sda2);
	}
	
	public void setSda2(String s) {
	sda2 = s;
	}


	private String sda3 ;

	public String getSda3() {
		return (sda3==null ? "" : sda3);
	}
	
	public void setSda3(String s) {
	sda3 = s;
	}


	private String sda4 ;

	public String getSda4() {
		return (sda4==null ? "" : sda4);
	}
	
	public void setSda4(String s) {
	sda4 = s;
	}


	private String sda5 ;

	public String getSda5() {
		return (sda5==null ? "" : sda5);
	}
	
	public void setSda5(String s) {
	sda5 = s;
	}


	private String sda6 ;

	public String getSda6() {
		return (sda6==null ? "" : sda6);
	}
	
	public void setSda6(String s) {
	sda6 = s;
	}


	private String sda7 ;

	public String getSda7() {
		return (sda7==null ? "" : sda7);
	}
	
	public void setSda7(String s) {
	sda7 = s;
	}


	private String sda8 ;

	public String getSda8() {
		return (sda8==null ? "" : sda8);
	}
	
	public void setSda8(String s) {
	sda8 = s;
	}


	private String sda9 ;

	public String getSda9() {
		return (sda9==null ? "" : sda9);
	}
	
	public void setSda9(String s) {
	sda9 = s;
	}


	private String sda10 ;

	public String getSda10() {
		return (sda10==null ? "" : sda10);
	}
	
	public void setSda10(String s) {
	sda10 = s;
	}


	private String sda11 ;

	public String getSda11() {
		return (sda11==null ? "" : sda11);
	}
	
	public void setSda11(String s) {
	sda11 = s;
	}


	private String sda12 ;

	public String getSda12() {
		return (sda12==null ? "" : sda12);
	}
	
	public void setSda12(String s) {
	sda12 = s;
	}


	private String sda13 ;

	public String getSda13() {
		return (sda13==null ? "" : sda13);
	}
	
	public void setSda13(String s) {
	sda13 = s;
	}


	private String sda14 ;

	public String getSda14() {
		return (sda14==null ? "" : sda14);
	}
	
	public void setSda14(String s) {
	sda14 = s;
	}


	private String sda15 ;

	public String getSda15() {
		return (sda15==null ? "" : sda15);
	}
	
	public void setSda15(String s) {
	sda15 = s;
	}


	private String sda16 ;

	public String getSda16() {
		return (sda16==null ? "" : sda16);
	}
	
	public void setSda16(String s) {
	sda16 = s;
	}


	private String sda17 ;

	public String getSda17() {
		return (sda17==null ? "" : sda17);
	}
	
	public void setSda17(String s) {
	sda17 = s;
	}


	private String sda18 ;

	public String getSda18() {
		return (sda18==null ? "" : sda18);
	}
	
	public void setSda18(String s) {
	sda18 = s;
	}


	private String sda19 ;

	public String getSda19() {
		return (sda19==null ? "" : sda19);
	}
	
	public void setSda19(String s) {
	sda19 = s;
	}


	/**
	 * UDA fields uda40 to uda59 fill positions 0 to 19 of the UDA cache on first read; setters
	 * afterwards do not change that cache.
	 */
	private String uda40 ;

	public String getUda40() {
		return (uda40==null ? "" : uda40);
	}
	
	public void setUda40(String s) {
	uda40 = s;
	}


	private String uda41 ;

	public String getUda41() {
		return (uda41==null ? "" : uda41);
	}
	
	public void setUda41(String s) {
	uda41 = s;
	}


	private String uda42 ;

	public String getUda42() {
		return (uda42==null ? "" : uda42);
	}
	
	public void setUda42(String s) {
	uda42 = s;
	}


	private String uda43 ;

	public String getUda43() {
		return (uda43==null ? "" : uda43);
	}
	
	public void setUda43(String s) {
	uda43 = s;
	}


	private String uda44 ;

	public String getUda44() {
		return (uda44==null ? "" : uda44);
	}
	
	public void setUda44(String s) {
	uda44 = s;
	}


	private String uda45 ;

	public String getUda45() {
		return (uda45==null ? "" : uda45);
	}
	
	public void setUda45(String s) {
	uda45 = s;
	}


	private String uda46 ;

	public String getUda46() {
		return (uda46==null ? "" : uda46);
	}
	
	public void setUda46(String s) {
	uda46 = s;
	}


	private String uda47 ;

	public String getUda47() {
		return (uda47==null ? "" : uda47);
	}
	
	public void setUda47(String s) {
	uda47 = s;
	}


	private String uda48 ;

	public String getUda48() {
		return (uda48==null ? "" : uda48);
	}
	
	public void setUda48(String s) {
	uda48 = s;
	}


	private String uda49 ;

	public String getUda49() {
		return (uda49==null ? "" : uda49);
	}
	
	public void setUda49(String s) {
	uda49 = s;
	}


	private String uda50 ;

	public String getUda50() {
		return (uda50==null ? "" : uda50);
	}
	
	public void setUda50(String s) {
	uda50 = s;
	}


	private String uda51 ;

	public String getUda51() {
		return (uda51==null ? "" : uda51);
	}
	
	public void setUda51(String s) {
	uda51 = s;
	}


	private String uda52 ;

	public String getUda52() {
		return (uda52==null ? "" : uda52);
	}
	
	public void setUda52(String s) {
	uda52 = s;
	}


	private String uda53 ;

	public String getUda53() {
		return (uda53==null ? "" : uda53);
	}
	
	public void setUda53(String s) {
	uda53 = s;
	}


	private String uda54 ;

	public String getUda54() {
		return (uda54==null ? "" : uda54);
	}
	
	public void setUda54(String s) {
	uda54 = s;
	}


	private String uda55 ;

	public String getUda55() {
		return (uda55==null ? "" : uda55);
	}
	
	public void setUda55(String s) {
	uda55 = s;
	}


	private String uda56 ;

	public String getUda56() {
		return (uda56==null ? "" : uda56);
	}
	
	public void setUda56(String s) {
	uda56 = s;
	}


	private String uda57 ;

	public String getUda57() {
		return (uda57==null ? "" : uda57);
	}
	
	public void setUda57(String s) {
	uda57 = s;
	}


	private String uda58 ;

	public String getUda58() {
		return (uda58==null ? "" : uda58);
	}
	
	public void setUda58(String s) {
	uda58 = s;
	}


	private String uda59 ;

	public String getUda59() {
		return (uda59==null ? "" : uda59);
	}
	
	public void setUda59(String s) {
	uda59 = s;
	}


	/**
	 * Written to the form unchanged under "management_type".
	 */
	private String managementType ;

	public String getManagementType() {
		return (managementType==null ? "" : managementType);
	}

	public void setManagementType(String s) {
		managementType = s;
	}


	/**
	 * Only "Y" makes isAllowProjInfoEditByManager true; the form gets the getter's value, so null
	 * becomes "".
	 */
	private String allowProjInfoEditByManager ;

	public String getAllowProjInfoEditByManager() {
		return (allowProjInfoEditByManager==null ? "" : allowProjInfoEditByManager);
	}
	
	public void setAllowProjInfoEditByManager(String s) {
	allowProjInfoEditByManager = s;
	}

	

	/**
	 * -1 means the bean stands alone on its form; a value of 0 or more is appended to input names
	 * by computeInputColumnName.
	 */
	private int beanSerialNumber = -1;
	public void setBeanSerialNumber(int serialNumber){
		beanSerialNumber = serialNumber;
	}
	
	public int getBeanSerialNumber(){
		return beanSerialNumber;
	}

	
	/**
	 * Property names flagged as invalid, in call order; duplicates are kept, and the list is
	 * applied to the form by toFormSetting.
	 */
	private List<String> invalidFieldNames = new ArrayList<String>();	
	public void markLabel(String name) {
		invalidFieldNames.add(name);
	}

	/**
	 * Converts each stored property name to its input name before marking, so the marked name
	 * carries the same serial suffix as the other inputs of this bean.
	 */
	private void markFormSettingLabel(FormSetting fs) {
		for(String label : invalidFieldNames) {
			fs.markLabel(computeInputColumnName(label));
		}
	}
	/**
	 * Reads bean properties through their getters for getValue.
	 */
	private PropertyUtilsBean pUtil = new PropertyUtilsBean();
	
	/**
	 * Reads a property by name through its getter and returns its text. Any failure, including an
	 * unknown name or a getter that returns null, gives "". Int properties come back as digits,
	 * e.g. "5".
	 */
	public String getValue(String name) {

		try {
			return pUtil.getSimpleProperty(this,name).toString();
		}catch (Exception e) {
			return "";
		}
	}
	
	/**
	 * With serial number 2 the result is the converted column name followed by "_2", which keeps
	 * inputs of several beans on one form apart; with -1 no suffix is added.
	 */
	private String computeInputColumnName(String propertyName){
		if(beanSerialNumber < 0){
			return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName);
		}else{
			return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName)+"_"+beanSerialNumber;
		}
	}

	/**
	 * Leaves every field at its Java default (null, 0 or false), so the checks that call equals on
	 * a flag need that flag set first.
	 */
	public ProjectBase() {
	}
}
