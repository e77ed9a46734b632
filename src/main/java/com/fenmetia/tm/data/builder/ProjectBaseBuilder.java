/*
 * Collects the values for one ProjectBase through chained setter calls, then creates it with a
 * single positional constructor call. Each setter assigns one field and returns the same builder,
 * so calls can be chained in any order, and a later call for the same field replaces an earlier
 * one. build() passes the fields to the ProjectBase constructor and then calls reset(), which
 * returns the fields it lists to their declared defaults. No value stored through a setter carries
 * into the next build. Nothing here checks ranges, nulls or whether fields agree with each other;
 * the constructor gets exactly what the caller stored.
 */
package com.fenmetia.tm.data.builder;

import com.fenmetia.tm.data.ProjectBase;

import java.sql.Timestamp;

/**
 * An instance holds its values in plain, unsynchronized fields that persist between calls until
 * build() resets them. Two threads sharing one instance would mix their setter calls into the same
 * pending object, so each instance should be used by one thread at a time.
 */
public class ProjectBaseBuilder {
	/**
	 * Integer keys default to 0, and that 0 is what the constructor receives when the caller never
	 * sets them. The builder gives 0 no special meaning and never rejects it, so any "not set"
	 * handling happens in ProjectBase or its users.
	 */
	private int projObjKey = 0;
	private int companyKey = 0;
	/**
	 * Text fields default to the empty string rather than null. A build that sets none of them
	 * still hands the constructor non-null strings, unless a caller explicitly passes null to a
	 * setter.
	 */
	private String projName = "";
	private String projID = "";
	private String projDesc = "";
	private int projOwnerKey = 0;
	private String projOwnerID = "";
	private String projOwnerName = "";
	private String projType = "";
	private int projImportance = 0;
	private String projSponsor = "";
	private String projOfficeAddress = "";
	/**
	 * The project start and end are held as plain ints, unlike createdAt and deadline, which are
	 * Timestamp references. The builder neither converts nor compares them, so an end earlier than
	 * the start passes through unchanged.
	 */
	private int startDate = 0;
	private int endDate = 0;
	/**
	 * Float measures default to 0.0f. The builder stores any float it is given, including negative
	 * values or NaN, without checking.
	 */
	private float spi = 0.0f;
	private int spiStatus = 0;
	private int projStatus = 0;
	private String stateName = "";
	/**
	 * This field and deadline are the two that default to null instead of an empty or zero value.
	 * A build that never sets them passes null to the constructor.
	 */
	private Timestamp createdAt = null;
	private int createdBy = 0;
	private int createFromTemplateKey = 0;
	private int latestVersion = 0;
	private String topicLabel = "";
	private String taskLabel = "";
	/**
	 * The task labels, key indexes, sorting indexes and sorting orders below come as parallel
	 * groups of six, from first to sixth. Each field has its own setter. Nothing ties a label to
	 * the index or order at the same position, so setting one position of a group leaves the
	 * others at their defaults.
	 */
	private String secondTaskLabel = "";
	private String thirdTaskLabel = "";
	private String fourthTaskLabel = "";
	private String fifthTaskLabel = "";
	private String sixthTaskLabel = "";
	private String checkTopicAccessFlag = "";
	private String checkTaskAccessFlag = "";
	private String isThreeTierFlag = "";
	/**
	 * The key indexes default to 0 and are passed to the constructor in first-to-sixth order,
	 * straight after isThreeTierFlag.
	 */
	private int taskKeyIndex = 0;
	private int secondTaskKeyIndex = 0;
	private int thirdTaskKeyIndex = 0;
	private int fourthTaskKeyIndex = 0;
	private int fifthTaskKeyIndex = 0;
	private int sixthTaskKeyIndex = 0;
	private int taskSortingIndex = 0;
	private int secondTaskSortingIndex = 0;
	private int thirdTaskSortingIndex = 0;
	private int fourthTaskSortingIndex = 0;
	private int fifthTaskSortingIndex = 0;
	private int sixthTaskSortingIndex = 0;
	/**
	 * The sorting orders are ints with no range check here. Whatever integer the caller stores
	 * reaches the constructor unchanged.
	 */
	private int taskSortingOrder = 0;
	private int secondTaskSortingOrder = 0;
	private int thirdTaskSortingOrder = 0;
	private int fourthTaskSortingOrder = 0;
	private int fifthTaskSortingOrder = 0;
	private int sixthTaskSortingOrder = 0;
	/**
	 * The flag-like settings from here on are Strings rather than booleans. The builder accepts
	 * any text, empty or null, and leaves interpreting the value to code outside this class.
	 */
	private String projBIAInvisibility = "";
	private String prohibitTaskBatchEdit = "";
	private String prohibitTaskArchive = "";
	private String prohibitTaskMove = "";
	private String isEnabledFlag = "";
	private String isArchivedFlag = "";
	private String isGanttEnabledFlag = "";
	private String isDocVersionEnabledFlag = "";
	private String isDocSecurityEnabledFlag = "";
	private String isTaskFlowEnabledFlag = "";
	private String isTriggerEnabledFlag = "";
	private String isDocDeliveryEnabledFlag = "";
	private String isProjSettingAlterableFlag = "";
	private String isMultiDecisionFlag = "";
	private String useWorkingDayFlag = "";
	private String cpMarkedByFlag = "";
	private int cpFloatCriteria = 0;
	private String isDocHolderFlag = "";
	private String isSPProjFlag = "";
	private String loadCustomizedRptFlag = "";
	private String enabledUdaSets = "";
	private String enabledSdaSets = "";
	private String taskflowEnabledUdaSets = "";
	private String enabledUdasetConstraint = "";
	private String knowledgeType = "";
	private int statisticReportKey = 0;
	private int spiOption = 0;
	private float spiWarningFactor = 0.0f;
	private float spiRemindingFactor = 0.0f;
	private float cpiWarningFactor = 0.0f;
	private float cpiRemindingFactor = 0.0f;
	private String computeSpiByOldFormulaFlag = "";
	private String showResourceInManDaysFlag = "";
	private String showResourceInManMonthsFlag = "";
	private String projResourceEnabledFlag = "";
	private String marsEnabledFlag = "";
	private String hasDocFlag = "";
	private String hasUdaSet2TaskFlag = "";
	private String hasUdaSet3TaskFlag = "";
	private String hasUdaSet4TaskFlag = "";
	private String hasUdaSet6TaskFlag = "";
	private String hasUdaSet7TaskFlag = "";
	private String hasIssueFlag = "";
	private String objective = "";
	private String deliverables = "";
	/**
	 * Budget is the only long field. Its setter takes a long, so an int argument widens
	 * automatically and a value above the int range keeps its full magnitude.
	 */
	private long budget = 0L;
	private String resources = "";
	private String assumptions = "";
	private String constraints = "";
	private String others = "";
	private int authorizedAt = 0;
	private String emailNotifyRules = "";
	private String udaSet0UniqueConstraint = "";
	private String udaSet1UniqueConstraint = "";
	private String udaSet2UniqueConstraint = "";
	private String udaSet3UniqueConstraint = "";
	private String udaSet4UniqueConstraint = "";
	private String udaSet6UniqueConstraint = "";
	private String udaSet7UniqueConstraint = "";
	private int defaultProjLevelProcessKey = 0;
	private int defaultTopicLevelProcessKey = 0;
	private int defaultUdaset0TaskLevelProcessKey = 0;
	private int defaultUdaset2TaskLevelProcessKey = 0;
	private int defaultUdaset3TaskLevelProcessKey = 0;
	private int defaultUdaset4TaskLevelProcessKey = 0;
	private int defaultUdaset6TaskLevelProcessKey = 0;
	private int defaultUdaset7TaskLevelProcessKey = 0;
	private int defaultDocProcessKey = 0;
	private String processID = "";
	private String processName = "";
	private int processInstanceKey = 0;
	private int stateInstanceKey = 0;
	private String isFinishedStateFlag = "";
	private String isRejectedStateFlag = "";
	/**
	 * Like createdAt, this defaults to null and is passed to the constructor as whatever reference
	 * was last set.
	 */
	private Timestamp deadline = null;
	private String nextInCharge = "";
	private int statusDayVal = 0;
	private int committedStatusDayVal = 0;
	private int rescheduledAt = 0;
	/**
	 * The schedule points and durations below are all plain ints defaulting to 0. No relation such
	 * as earlyStart not exceeding earlyFinish is enforced when they are set or when build() runs.
	 */
	private int earlyStart = 0;
	private int earlyFinish = 0;
	private int lateStart = 0;
	private int lateFinish = 0;
	private int actualStart = 0;
	private int actualFinish = 0;
	private int plannedStart = 0;
	private int plannedFinish = 0;
	private int baselineStart = 0;
	private int baselineFinish = 0;
	private int remainingDuration = 0;
	private int originalDuration = 0;
	private int durationAtCompletion = 0;
	private int actualDuration = 0;
	private int baselineDuration = 0;
	private int startDateVariance = 0;
	private int finishDateVariance = 0;
	/**
	 * percentCompletion, schedulePercentage and performancePercentage are floats. No range is
	 * imposed, so a caller may store 0 to 1, 0 to 100 or anything else, and the constructor
	 * receives it as given.
	 */
	private float percentCompletion = 0f;
	private int projFloat = 0;
	private float schedulePercentage = 0f;
	private float performancePercentage = 0f;
	private String costManagementEnableFlag = "";
	private String constructionDailyReportEnabledFlag = "";
	private String qualityIssueEnabledFlag = "";
	private String projPhotoEnabledFlag = "";
	private int customerKey = 0;
	private String isScheduledFlag = "";
	private String bomEnabledFlag = "";
	
	/**
	 * Twenty sda fields, sda0 to sda19, and twenty uda fields, uda40 to uda59, follow. All are
	 * empty strings by default and are passed to the constructor in ascending index order, sda
	 * first.
	 */
	private String sda0 = "";
	private String sda1 = "";
	private String sda2 = "";
	private String sda3 = "";
	private String sda4 = "";
	private String sda5 = "";
	private String sda6 = "";
	private String sda7 = "";
	private String sda8 = "";
	private String sda9 = "";
	private String sda10 = "";
	private String sda11 = "";
	private String sda12 = "";
	private String sda13 = "";
	private String sda14 = "";
	private String sda15 = "";
	private String sda16 = "";
	private String sda17 = "";
	private String sda18 = "";
	private String sda19 = "";
	private String uda40 = "";
	private String uda41 = "";
	private String uda42 = "";
	private String uda43 = "";
	private String uda44 = "";
	private String uda45 = "";
	private String uda46 = "";
	private String uda47 = "";
	private String uda48 = "";
	private String uda49 = "";
	private String uda50 = "";
	private String uda51 = "";
	private String uda52 = "";
	private String uda53 = "";
	private String uda54 = "";
	private String uda55 = "";
	private String uda56 = "";
	private String uda57 = "";
	private String uda58 = "";
	private String uda59 = "";
	private String managementType = "";
	/**
	 * This is the only String field whose default is "N" rather than "". reset() restores "N" as
	 * well, so every fresh build starts from "N" unless the setter is called.
	 */
	private String allowProjInfoEditByManager = "N";
	

	/**
	 * Builds the object from the current field values, then clears the builder for its next use.
	 * If the ProjectBase constructor throws, reset() is never reached, so the values set before
	 * the failed call remain and feed into the next build() unless they are overwritten.
	 */
	public ProjectBase build() {
		// The arguments are purely positional and must follow the constructor's parameter order.
		// Many neighbouring parameters share a type (for example, taskKeyIndex and
		// secondTaskKeyIndex are both int). Swapping them compiles without error but silently
		// moves values between properties, so any change to the constructor's parameter list must
		// be mirrored here in the same order.
		ProjectBase pb = new ProjectBase(projObjKey, companyKey, projName, projID, projDesc, projOwnerKey, projOwnerID,
				projOwnerName, projType, projImportance, projSponsor, projOfficeAddress, startDate, endDate, spi,
				spiStatus, projStatus, stateName, createdAt, createdBy, createFromTemplateKey, latestVersion, topicLabel,
				taskLabel, secondTaskLabel, thirdTaskLabel, fourthTaskLabel, fifthTaskLabel, sixthTaskLabel,
				checkTopicAccessFlag, checkTaskAccessFlag, isThreeTierFlag, taskKeyIndex, secondTaskKeyIndex,
				thirdTaskKeyIndex, fourthTaskKeyIndex, fifthTaskKeyIndex, sixthTaskKeyIndex, taskSortingIndex,
				secondTaskSortingIndex, thirdTaskSortingIndex, fourthTaskSortingIndex, fifthTaskSortingIndex,
				sixthTaskSortingIndex, taskSortingOrder, secondTaskSortingOrder, thirdTaskSortingOrder,
				fourthTaskSortingOrder, fifthTaskSortingOrder, sixthTaskSortingOrder, projBIAInvisibility,
				prohibitTaskBatchEdit, prohibitTaskArchive, prohibitTaskMove, isEnabledFlag, isArchivedFlag,
				isGanttEnabledFlag, isDocVersionEnabledFlag, isDocSecurityEnabledFlag, isTaskFlowEnabledFlag,
				isTriggerEnabledFlag, isDocDeliveryEnabledFlag, isProjSettingAlterableFlag, isMultiDecisionFlag,
				useWorkingDayFlag, cpMarkedByFlag, cpFloatCriteria, isDocHolderFlag, isSPProjFlag, loadCustomizedRptFlag,
				enabledUdaSets, enabledSdaSets, taskflowEnabledUdaSets, enabledUdasetConstraint, knowledgeType,
				statisticReportKey, spiOption, spiWarningFactor, spiRemindingFactor, cpiWarningFactor,
				cpiRemindingFactor, computeSpiByOldFormulaFlag, showResourceInManDaysFlag, showResourceInManMonthsFlag,
				projResourceEnabledFlag, marsEnabledFlag, hasDocFlag, hasUdaSet2TaskFlag, hasUdaSet3TaskFlag,
				hasUdaSet4TaskFlag, hasUdaSet6TaskFlag, hasUdaSet7TaskFlag, hasIssueFlag, objective, deliverables,
				budget, resources, assumptions, constraints, others, authorizedAt, emailNotifyRules,
				udaSet0UniqueConstraint, udaSet1UniqueConstraint, udaSet2UniqueConstraint, udaSet3UniqueConstraint,
				udaSet4UniqueConstraint, udaSet6UniqueConstraint, udaSet7UniqueConstraint, defaultProjLevelProcessKey,
				defaultTopicLevelProcessKey, defaultUdaset0TaskLevelProcessKey, defaultUdaset2TaskLevelProcessKey,
				defaultUdaset3TaskLevelProcessKey, defaultUdaset4TaskLevelProcessKey, defaultUdaset6TaskLevelProcessKey,
				defaultUdaset7TaskLevelProcessKey, defaultDocProcessKey, defaultDocProcessKey, processID, processName,
				processInstanceKey, stateInstanceKey, isFinishedStateFlag, isRejectedStateFlag, deadline, nextInCharge,
				statusDayVal, committedStatusDayVal, rescheduledAt, earlyStart, earlyFinish, lateStart, lateFinish,
				actualStart, actualFinish, plannedStart, plannedFinish, baselineStart, baselineFinish, remainingDuration,
				originalDuration, durationAtCompletion, actualDuration, baselineDuration, startDateVariance,
				finishDateVariance, percentCompletion, projFloat, schedulePercentage, performancePercentage,
				costManagementEnableFlag, constructionDailyReportEnabledFlag, qualityIssueEnabledFlag, projPhotoEnabledFlag, customerKey, isScheduledFlag,
				sda0, sda1, sda2, sda3, sda4, sda5, sda6, sda7, sda8, sda9, sda10, sda11, sda12, sda13, sda14, sda15,
				sda16, sda17, sda18, sda19, uda40, uda41, uda42, uda43, uda44, uda45, uda46, uda47, uda48, uda49, uda50,
				uda51, uda52, uda53, uda54, uda55, uda56, uda57, uda58, uda59, managementType, allowProjInfoEditByManager);
		// Resetting after construction lets one builder produce a sequence of objects. For
		// example, after build() with projName("A"), the next build() without projName sees ""
		// again. reset() only reassigns this builder's fields; it does not alter the String or
		// Timestamp objects already handed to the constructor.
		reset();
		// The returned object is created fresh on each call, so two successive build() calls never
		// return the same instance.
		return pb;
	}
	
	/**
	 * Each setter follows this pattern: assign the argument, then return this so calls chain, e.g.
	 * new ProjectBaseBuilder().projObjKey(7).projName("A").build(). Calling a setter twice before
	 * build() keeps only the second value.
	 */
	public ProjectBaseBuilder projObjKey(int projObjKey) {
		this.projObjKey = projObjKey;
		return this;
	}

	/**
	 * Spelled companykey with a lowercase k, this setter writes the companyKey field that build()
	 * passes as the second constructor argument.
	 */
	public ProjectBaseBuilder companykey(int companykey) {
		this.companyKey = companykey;
		return this;
	}

	/**
	 * A null argument is stored as null, replacing the "" default for this build only; reset()
	 * puts "" back afterwards.
	 */
	public ProjectBaseBuilder projName(String projName) {
		this.projName = projName;
		return this;
	}

	public ProjectBaseBuilder projID(String projID) {
		this.projID = projID;
		return this;
	}

	public ProjectBaseBuilder projDesc(String projDesc) {
		this.projDesc = projDesc;
		return this;
	}

	public ProjectBaseBuilder projOwnerKey(int projOwnerKey) {
		this.projOwnerKey = projOwnerKey;
		return this;
	}

	public ProjectBaseBuilder projOwnerID(String projOwnerID) {
		this.projOwnerID = projOwnerID;
		return this;
	}

	public ProjectBaseBuilder projOwnerName(String projOwnerName) {
		this.projOwnerName = projOwnerName;
		return this;
	}

	public ProjectBaseBuilder projType(String projType) {
		this.projType = projType;
		return this;
	}

	public ProjectBaseBuilder projImportance(int projImportance) {
		this.projImportance = projImportance;
		return this;
	}

	public ProjectBaseBuilder projSponsor(String projSponsor) {
		this.projSponsor = projSponsor;
		return this;
	}

	public ProjectBaseBuilder projOfficeAddress(String projOfficeAddress) {
		this.projOfficeAddress = projOfficeAddress;
		return this;
	}

	/**
	 * Start and end are set independently, and neither setter compares them with the other.
	 */
	public ProjectBaseBuilder startDate(int startDate) {
		this.startDate = startDate;
		return this;
	}

	public ProjectBaseBuilder endDate(int endDate) {
		this.endDate = endDate;
		return this;
	}

	public ProjectBaseBuilder spi(float spi) {
		this.spi = spi;
		return this;
	}

	public ProjectBaseBuilder spiStatus(int spiStatus) {
		this.spiStatus = spiStatus;
		return this;
	}

	public ProjectBaseBuilder projStatus(int projStatus) {
		this.projStatus = projStatus;
		return this;
	}

	public ProjectBaseBuilder stateName(String stateName) {
		this.stateName = stateName;
		return this;
	}

	/**
	 * The Timestamp reference itself is stored, not a copy. If the caller changes that Timestamp
	 * with setTime() before build(), the changed value is what the constructor receives.
	 */
	public ProjectBaseBuilder createdAt(Timestamp createdAt) {
		this.createdAt = createdAt;
		return this;
	}

	public ProjectBaseBuilder createdBy(int createdBy) {
		this.createdBy = createdBy;
		return this;
	}

	public ProjectBaseBuilder createFromTemplateKey(int createFromTemplateKey) {
		this.createFromTemplateKey = createFromTemplateKey;
		return this;
	}

	public ProjectBaseBuilder latestVersion(int latestVersion) {
		this.latestVersion = latestVersion;
		return this;
	}

	public ProjectBaseBuilder topicLabel(String topicLabel) {
		this.topicLabel = topicLabel;
		return this;
	}

	/**
	 * The task label setters fill the six label positions independently. Setting secondTaskLabel
	 * without taskLabel leaves the first label as "".
	 */
	public ProjectBaseBuilder taskLabel(String taskLabel) {
		this.taskLabel = taskLabel;
		return this;
	}

	public ProjectBaseBuilder secondTaskLabel(String secondTaskLabel) {
		this.secondTaskLabel = secondTaskLabel;
		return this;
	}

	public ProjectBaseBuilder thirdTaskLabel(String thirdTaskLabel) {
		this.thirdTaskLabel = thirdTaskLabel;
		return this;
	}

	public ProjectBaseBuilder fourthTaskLabel(String fourthTaskLabel) {
		this.fourthTaskLabel = fourthTaskLabel;
		return this;
	}

	public ProjectBaseBuilder fifthTaskLabel(String fifthTaskLabel) {
		this.fifthTaskLabel = fifthTaskLabel;
		return this;
	}

	public ProjectBaseBuilder sixthTaskLabel(String sixthTaskLabel) {
		this.sixthTaskLabel = sixthTaskLabel;
		return this;
	}

	public ProjectBaseBuilder checkTopicAccessFlag(String checkTopicAccessFlag) {
		this.checkTopicAccessFlag = checkTopicAccessFlag;
		return this;
	}

	public ProjectBaseBuilder checkTaskAccessFlag(String checkTaskAccessFlag) {
		this.checkTaskAccessFlag = checkTaskAccessFlag;
		return this;
	}

	public ProjectBaseBuilder isThreeTierFlag(String isThreeTierFlag) {
		this.isThreeTierFlag = isThreeTierFlag;
		return this;
	}

	/**
	 * The key index setters take any int, including negatives. Only the value is stored; nothing
	 * checks it against a range or against the other five indexes.
	 */
	public ProjectBaseBuilder taskKeyIndex(int taskKeyIndex) {
		this.taskKeyIndex = taskKeyIndex;
		return this;
	}

	public ProjectBaseBuilder secondTaskKeyIndex(int secondTaskKeyIndex) {
		this.secondTaskKeyIndex = secondTaskKeyIndex;
		return this;
	}

	public ProjectBaseBuilder thirdTaskKeyIndex(int thirdTaskKeyIndex) {
		this.thirdTaskKeyIndex = thirdTaskKeyIndex;
		return this;
	}

	public ProjectBaseBuilder fourthTaskKeyIndex(int fourthTaskKeyIndex) {
		this.fourthTaskKeyIndex = fourthTaskKeyIndex;
		return this;
	}

	public ProjectBaseBuilder fifthTaskKeyIndex(int fifthTaskKeyIndex) {
		this.fifthTaskKeyIndex = fifthTaskKeyIndex;
		return this;
	}

	public ProjectBaseBuilder sixthTaskKeyIndex(int sixthTaskKeyIndex) {
		this.sixthTaskKeyIndex = sixthTaskKeyIndex;
		return this;
	}

	/**
	 * Sorting indexes are stored as given. Two positions holding the same index are accepted.
	 */
	public ProjectBaseBuilder taskSortingIndex(int taskSortingIndex) {
		this.taskSortingIndex = taskSortingIndex;
		return this;
	}

	public ProjectBaseBuilder secondTaskSortingIndex(int secondTaskSortingIndex) {
		this.secondTaskSortingIndex = secondTaskSortingIndex;
		return this;
	}

	public ProjectBaseBuilder thirdTaskSortingIndex(int thirdTaskSortingIndex) {
		this.thirdTaskSortingIndex = thirdTaskSortingIndex;
		return this;
	}

	public ProjectBaseBuilder fourthTaskSortingIndex(int fourthTaskSortingIndex) {
		this.fourthTaskSortingIndex = fourthTaskSortingIndex;
		return this;
	}

	public ProjectBaseBuilder fifthTaskSortingIndex(int fifthTaskSortingIndex) {
		this.fifthTaskSortingIndex = fifthTaskSortingIndex;
		return this;
	}

	public ProjectBaseBuilder sixthTaskSortingIndex(int sixthTaskSortingIndex) {
		this.sixthTaskSortingIndex = sixthTaskSortingIndex;
		return this;
	}

	/**
	 * Sorting orders, like the indexes, reach the constructor in first-to-sixth order without
	 * validation.
	 */
	public ProjectBaseBuilder taskSortingOrder(int taskSortingOrder) {
		this.taskSortingOrder = taskSortingOrder;
		return this;
	}

	public ProjectBaseBuilder secondTaskSortingOrder(int secondTaskSortingOrder) {
		this.secondTaskSortingOrder = secondTaskSortingOrder;
		return this;
	}

	public ProjectBaseBuilder thirdTaskSortingOrder(int thirdTaskSortingOrder) {
		this.thirdTaskSortingOrder = thirdTaskSortingOrder;
		return this;
	}

	public ProjectBaseBuilder fourthTaskSortingOrder(int fourthTaskSortingOrder) {
		this.fourthTaskSortingOrder = fourthTaskSortingOrder;
		return this;
	}

	public ProjectBaseBuilder fifthTaskSortingOrder(int fifthTaskSortingOrder) {
		this.fifthTaskSortingOrder = fifthTaskSortingOrder;
		return this;
	}

	public ProjectBaseBuilder sixthTaskSortingOrder(int sixthTaskSortingOrder) {
		this.sixthTaskSortingOrder = sixthTaskSortingOrder;
		return this;
	}

	public ProjectBaseBuilder projBIAInvisibility(String projBIAInvisibility) {
		this.projBIAInvisibility = projBIAInvisibility;
		return this;
	}

	public ProjectBaseBuilder prohibitTaskBatchEdit(String prohibitTaskBatchEdit) {
		this.prohibitTaskBatchEdit = prohibitTaskBatchEdit;
		return this;
	}

	public ProjectBaseBuilder prohibitTaskArchive(String prohibitTaskArchive) {
		this.prohibitTaskArchive = prohibitTaskArchive;
		return this;
	}

	public ProjectBaseBuilder prohibitTaskMove(String prohibitTaskMove) {
		this.prohibitTaskMove = prohibitTaskMove;
		return this;
	}

	/**
	 * Each flag setter stores the exact text supplied. Case, whitespace and unexpected values are
	 * preserved as given.
	 */
	public ProjectBaseBuilder isEnabledFlag(String isEnabledFlag) {
		this.isEnabledFlag = isEnabledFlag;
		return this;
	}

	public ProjectBaseBuilder isArchivedFlag(String isArchivedFlag) {
		this.isArchivedFlag = isArchivedFlag;
		return this;
	}

	public ProjectBaseBuilder isGanttEnabledFlag(String isGanttEnabledFlag) {
		this.isGanttEnabledFlag = isGanttEnabledFlag;
		return this;
	}

	public ProjectBaseBuilder isDocVersionEnabledFlag(String isDocVersionEnabledFlag) {
		this.isDocVersionEnabledFlag = isDocVersionEnabledFlag;
		return this;
	}

	public ProjectBaseBuilder isDocSecurityEnabledFlag(String isDocSecurityEnabledFlag) {
		this.isDocSecurityEnabledFlag = isDocSecurityEnabledFlag;
		return this;
	}

	public ProjectBaseBuilder isTaskFlowEnabledFlag(String isTaskFlowEnabledFlag) {
		this.isTaskFlowEnabledFlag = isTaskFlowEnabledFlag;
		return this;
	}

	public ProjectBaseBuilder isTriggerEnabledFlag(String isTriggerEnabledFlag) {
		this.isTriggerEnabledFlag = isTriggerEnabledFlag;
		return this;
	}

	public ProjectBaseBuilder isDocDeliveryEnabledFlag(String isDocDeliveryEnabledFlag) {
		this.isDocDeliveryEnabledFlag = isDocDeliveryEnabledFlag;
		return this;
	}

	public ProjectBaseBuilder isProjSettingAlterableFlag(String isProjSettingAlterableFlag) {
		this.isProjSettingAlterableFlag = isProjSettingAlterableFlag;
		return this;
	}

	public ProjectBaseBuilder isMultiDecisionFlag(String isMultiDecisionFlag) {
		this.isMultiDecisionFlag = isMultiDecisionFlag;
		return this;
	}

	public ProjectBaseBuilder useWorkingDayFlag(String useWorkingDayFlag) {
		this.useWorkingDayFlag = useWorkingDayFlag;
		return this;
	}

	public ProjectBaseBuilder cpMarkedByFlag(String cpMarkedByFlag) {
		this.cpMarkedByFlag = cpMarkedByFlag;
		return this;
	}

	public ProjectBaseBuilder cpFloatCriteria(int cpFloatCriteria) {
		this.cpFloatCriteria = cpFloatCriteria;
		return this;
	}

	public ProjectBaseBuilder isDocHolderFlag(String isDocHolderFlag) {
		this.isDocHolderFlag = isDocHolderFlag;
		return this;
	}

	public ProjectBaseBuilder isSPProjFlag(String isSPProjFlag) {
		this.isSPProjFlag = isSPProjFlag;
		return this;
	}

	public ProjectBaseBuilder loadCustomizedRptFlag(String loadCustomizedRptFlag) {
		this.loadCustomizedRptFlag = loadCustomizedRptFlag;
		return this;
	}

	/**
	 * The enabled-set strings are stored as opaque text. The builder does not split, parse or
	 * deduplicate their contents.
	 */
	public ProjectBaseBuilder enabledUdaSets(String enabledUdaSets) {
		this.enabledUdaSets = enabledUdaSets;
		return this;
	}

	public ProjectBaseBuilder enabledSdaSets(String enabledSdaSets) {
		this.enabledSdaSets = enabledSdaSets;
		return this;
	}

	public ProjectBaseBuilder taskflowEnabledUdaSets(String taskflowEnabledUdaSets) {
		this.taskflowEnabledUdaSets = taskflowEnabledUdaSets;
		return this;
	}

	public ProjectBaseBuilder enabledUdasetConstraint(String enabledUdasetConstraint) {
		this.enabledUdasetConstraint = enabledUdasetConstraint;
		return this;
	}

	public ProjectBaseBuilder knowledgeType(String knowledgeType) {
		this.knowledgeType = knowledgeType;
		return this;
	}

	public ProjectBaseBuilder statisticReportKey(int statisticReportKey) {
		this.statisticReportKey = statisticReportKey;
		return this;
	}

	public ProjectBaseBuilder spiOption(int spiOption) {
		this.spiOption = spiOption;
		return this;
	}

	/**
	 * The warning and reminding factors are separate floats. No ordering between a warning factor
	 * and its reminding factor is checked here.
	 */
	public ProjectBaseBuilder spiWarningFactor(float spiWarningFactor) {
		this.spiWarningFactor = spiWarningFactor;
		return this;
	}

	public ProjectBaseBuilder spiRemindingFactor(float spiRemindingFactor) {
		this.spiRemindingFactor = spiRemindingFactor;
		return this;
	}

	public ProjectBaseBuilder cpiWarningFactor(float cpiWarningFactor) {
		this.cpiWarningFactor = cpiWarningFactor;
		return this;
	}

	public ProjectBaseBuilder cpiRemindingFactor(float cpiRemindingFactor) {
		this.cpiRemindingFactor = cpiRemindingFactor;
		return this;
	}

	public ProjectBaseBuilder computeSpiByOldFormulaFlag(String computeSpiByOldFormulaFlag) {
		this.computeSpiByOldFormulaFlag = computeSpiByOldFormulaFlag;
		return this;
	}

	public ProjectBaseBuilder showResourceInManDaysFlag(String showResourceInManDaysFlag) {
		this.showResourceInManDaysFlag = showResourceInManDaysFlag;
		return this;
	}

	public ProjectBaseBuilder showResourceInManMonthsFlag(String showResourceInManMonthsFlag) {
		this.showResourceInManMonthsFlag = showResourceInManMonthsFlag;
		return this;
	}

	public ProjectBaseBuilder projResourceEnabledFlag(String projResourceEnabledFlag) {
		this.projResourceEnabledFlag = projResourceEnabledFlag;
		return this;
	}

	public ProjectBaseBuilder marsEnabledFlag(String marsEnabledFlag) {
		this.marsEnabledFlag = marsEnabledFlag;
		return this;
	}

	public ProjectBaseBuilder hasDocFlag(String hasDocFlag) {
		this.hasDocFlag = hasDocFlag;
		return this;
	}

	public ProjectBaseBuilder hasUdaSet2TaskFlag(String hasUdaSet2TaskFlag) {
		this.hasUdaSet2TaskFlag = hasUdaSet2TaskFlag;
		return this;
	}

	public ProjectBaseBuilder hasUdaSet3TaskFlag(String hasUdaSet3TaskFlag) {
		this.hasUdaSet3TaskFlag = hasUdaSet3TaskFlag;
		return this;
	}

	public ProjectBaseBuilder hasUdaSet4TaskFlag(String hasUdaSet4TaskFlag) {
		this.hasUdaSet4TaskFlag = hasUdaSet4TaskFlag;
		return this;
	}

	public ProjectBaseBuilder hasUdaSet6TaskFlag(String hasUdaSet6TaskFlag) {
		this.hasUdaSet6TaskFlag = hasUdaSet6TaskFlag;
		return this;
	}

	public ProjectBaseBuilder hasUdaSet7TaskFlag(String hasUdaSet7TaskFlag) {
		this.hasUdaSet7TaskFlag = hasUdaSet7TaskFlag;
		return this;
	}

	public ProjectBaseBuilder hasIssueFlag(String hasIssueFlag) {
		this.hasIssueFlag = hasIssueFlag;
		return this;
	}

	public ProjectBaseBuilder objective(String objective) {
		this.objective = objective;
		return this;
	}

	public ProjectBaseBuilder deliverables(String deliverables) {
		this.deliverables = deliverables;
		return this;
	}

	/**
	 * The single long-valued setter. Passing a negative budget is accepted as is.
	 */
	public ProjectBaseBuilder budget(long budget) {
		this.budget = budget;
		return this;
	}

	public ProjectBaseBuilder resources(String resources) {
		this.resources = resources;
		return this;
	}

	public ProjectBaseBuilder assumptions(String assumptions) {
		this.assumptions = assumptions;
		return this;
	}

	public ProjectBaseBuilder constraints(String constraints) {
		this.constraints = constraints;
		return this;
	}

	public ProjectBaseBuilder others(String others) {
		this.others = others;
		return this;
	}

	/**
	 * authorizedAt is an int, like the other date-like fields, not a Timestamp. No conversion
	 * takes place.
	 */
	public ProjectBaseBuilder authorizedAt(int authorizedAt) {
		this.authorizedAt = authorizedAt;
		return this;
	}

	public ProjectBaseBuilder emailNotifyRules(String emailNotifyRules) {
		this.emailNotifyRules = emailNotifyRules;
		return this;
	}

	/**
	 * The unique-constraint setters cover sets 0, 1, 2, 3, 4, 6 and 7, matching the seven
	 * udaSet*UniqueConstraint fields. Each stores its text unchanged.
	 */
	public ProjectBaseBuilder udaSet0UniqueConstraint(String udaSet0UniqueConstraint) {
		this.udaSet0UniqueConstraint = udaSet0UniqueConstraint;
		return this;
	}

	public ProjectBaseBuilder udaSet1UniqueConstraint(String udaSet1UniqueConstraint) {
		this.udaSet1UniqueConstraint = udaSet1UniqueConstraint;
		return this;
	}

	public ProjectBaseBuilder udaSet2UniqueConstraint(String udaSet2UniqueConstraint) {
		this.udaSet2UniqueConstraint = udaSet2UniqueConstraint;
		return this;
	}

	public ProjectBaseBuilder udaSet3UniqueConstraint(String udaSet3UniqueConstraint) {
		this.udaSet3UniqueConstraint = udaSet3UniqueConstraint;
		return this;
	}

	public ProjectBaseBuilder udaSet4UniqueConstraint(String udaSet4UniqueConstraint) {
		this.udaSet4UniqueConstraint = udaSet4UniqueConstraint;
		return this;
	}

	public ProjectBaseBuilder udaSet6UniqueConstraint(String udaSet6UniqueConstraint) {
		this.udaSet6UniqueConstraint = udaSet6UniqueConstraint;
		return this;
	}

	public ProjectBaseBuilder udaSet7UniqueConstraint(String udaSet7UniqueConstraint) {
		this.udaSet7UniqueConstraint = udaSet7UniqueConstraint;
		return this;
	}

	/**
	 * The default process keys are ints defaulting to 0. A caller that omits one gets 0 in that
	 * constructor position.
	 */
	public ProjectBaseBuilder defaultProjLevelProcessKey(int defaultProjLevelProcessKey) {
		this.defaultProjLevelProcessKey = defaultProjLevelProcessKey;
		return this;
	}

	public ProjectBaseBuilder defaultTopicLevelProcessKey(int defaultTopicLevelProcessKey) {
		this.defaultTopicLevelProcessKey = defaultTopicLevelProcessKey;
		return this;
	}

	public ProjectBaseBuilder defaultUdaset0TaskLevelProcessKey(int defaultUdaset0TaskLevelProcessKey) {
		this.defaultUdaset0TaskLevelProcessKey = defaultUdaset0TaskLevelProcessKey;
		return this;
	}

	public ProjectBaseBuilder defaultUdaset2TaskLevelProcessKey(int defaultUdaset2TaskLevelProcessKey) {
		this.defaultUdaset2TaskLevelProcessKey = defaultUdaset2TaskLevelProcessKey;
		return this;
	}

	public ProjectBaseBuilder defaultUdaset3TaskLevelProcessKey(int defaultUdaset3TaskLevelProcessKey) {
		this.defaultUdaset3TaskLevelProcessKey = defaultUdaset3TaskLevelProcessKey;
		return this;
	}

	public ProjectBaseBuilder defaultUdaset4TaskLevelProcessKey(int defaultUdaset4TaskLevelProcessKey) {
		this.defaultUdaset4TaskLevelProcessKey = defaultUdaset4TaskLevelProcessKey;
		return this;
	}

	public ProjectBaseBuilder defaultUdaset6TaskLevelProcessKey(int defaultUdaset6TaskLevelProcessKey) {
		this.defaultUdaset6TaskLevelProcessKey = defaultUdaset6TaskLevelProcessKey;
		return this;
	}

	public ProjectBaseBuilder defaultUdaset7TaskLevelProcessKey(int defaultUdaset7TaskLevelProcessKey) {
		this.defaultUdaset7TaskLevelProcessKey = defaultUdaset7TaskLevelProcessKey;
		return this;
	}

	public ProjectBaseBuilder defaultDocProcessKey(int defaultDocProcessKey) {
		this.defaultDocProcessKey = defaultDocProcessKey;
		return this;
	}

	public ProjectBaseBuilder processID(String processID) {
		this.processID = processID;
		return this;
	}

	public ProjectBaseBuilder processName(String processName) {
		this.processName = processName;
		return this;
	}

	public ProjectBaseBuilder processInstanceKey(int processInstanceKey) {
		this.processInstanceKey = processInstanceKey;
		return this;
	}

	public ProjectBaseBuilder stateInstanceKey(int stateInstanceKey) {
		this.stateInstanceKey = stateInstanceKey;
		return this;
	}

	public ProjectBaseBuilder isFinishedStateFlag(String isFinishedStateFlag) {
		this.isFinishedStateFlag = isFinishedStateFlag;
		return this;
	}

	public ProjectBaseBuilder isRejectedStateFlag(String isRejectedStateFlag) {
		this.isRejectedStateFlag = isRejectedStateFlag;
		return this;
	}

	/**
	 * Stores the Timestamp reference as given. Passing null leaves the default null, and later
	 * changes to the same object before build() are seen by the constructor.
	 */
	public ProjectBaseBuilder deadline(Timestamp deadline) {
		this.deadline = deadline;
		return this;
	}

	public ProjectBaseBuilder nextInCharge(String nextInCharge) {
		this.nextInCharge = nextInCharge;
		return this;
	}

	/**
	 * The status day values are stored as plain ints with no link to the start or end dates set
	 * elsewhere.
	 */
	public ProjectBaseBuilder statusDayVal(int statusDayVal) {
		this.statusDayVal = statusDayVal;
		return this;
	}

	public ProjectBaseBuilder committedStatusDayVal(int committedStatusDayVal) {
		this.committedStatusDayVal = committedStatusDayVal;
		return this;
	}

	public ProjectBaseBuilder rescheduledAt(int rescheduledAt) {
		this.rescheduledAt = rescheduledAt;
		return this;
	}

	/**
	 * The early, late, actual, planned and baseline start and finish setters each write one int.
	 * Callers are responsible for any ordering between a start and its finish.
	 */
	public ProjectBaseBuilder earlyStart(int earlyStart) {
		this.earlyStart = earlyStart;
		return this;
	}

	public ProjectBaseBuilder earlyFinish(int earlyFinish) {
		this.earlyFinish = earlyFinish;
		return this;
	}

	public ProjectBaseBuilder lateStart(int lateStart) {
		this.lateStart = lateStart;
		return this;
	}

	public ProjectBaseBuilder lateFinish(int lateFinish) {
		this.lateFinish = lateFinish;
		return this;
	}

	public ProjectBaseBuilder actualStart(int actualStart) {
		this.actualStart = actualStart;
		return this;
	}

	public ProjectBaseBuilder actualFinish(int actualFinish) {
		this.actualFinish = actualFinish;
		return this;
	}

	public ProjectBaseBuilder plannedStart(int plannedStart) {
		this.plannedStart = plannedStart;
		return this;
	}

	public ProjectBaseBuilder plannedFinish(int plannedFinish) {
		this.plannedFinish = plannedFinish;
		return this;
	}

	public ProjectBaseBuilder baselineStart(int baselineStart) {
		this.baselineStart = baselineStart;
		return this;
	}

	public ProjectBaseBuilder baselineFinish(int baselineFinish) {
		this.baselineFinish = baselineFinish;
		return this;
	}

	/**
	 * Duration setters store their ints without deriving one duration from another. For example,
	 * setting originalDuration to 10 and actualDuration to 4 does not change remainingDuration,
	 * which stays 0 unless set.
	 */
	public ProjectBaseBuilder remainingDuration(int remainingDuration) {
		this.remainingDuration = remainingDuration;
		return this;
	}

	public ProjectBaseBuilder originalDuration(int originalDuration) {
		this.originalDuration = originalDuration;
		return this;
	}

	public ProjectBaseBuilder durationAtCompletion(int durationAtCompletion) {
		this.durationAtCompletion = durationAtCompletion;
		return this;
	}

	public ProjectBaseBuilder actualDuration(int actualDuration) {
		this.actualDuration = actualDuration;
		return this;
	}

	public ProjectBaseBuilder baselineDuration(int baselineDuration) {
		this.baselineDuration = baselineDuration;
		return this;
	}

	public ProjectBaseBuilder startDateVariance(int startDateVariance) {
		this.startDateVariance = startDateVariance;
		return this;
	}

	public ProjectBaseBuilder finishDateVariance(int finishDateVariance) {
		this.finishDateVariance = finishDateVariance;
		return this;
	}

	/**
	 * Stored as given. A value of 150f or -1f passes through without clamping.
	 */
	public ProjectBaseBuilder percentCompletion(float percentCompletion) {
		this.percentCompletion = percentCompletion;
		return this;
	}

	public ProjectBaseBuilder projFloat(int projFloat) {
		this.projFloat = projFloat;
		return this;
	}

	public ProjectBaseBuilder schedulePercentage(float schedulePercentage) {
		this.schedulePercentage = schedulePercentage;
		return this;
	}

	public ProjectBaseBuilder performancePercentage(float performancePercentage) {
		this.performancePercentage = performancePercentage;
		return this;
	}

	/**
	 * This is the last named flag with a setter before the numbered sda and uda setters.
	 */
	public ProjectBaseBuilder costManagementEnableFlag(String costManagementEnableFlag) {
		this.costManagementEnableFlag = costManagementEnableFlag;
		return this;
	}

	/**
	 * The sda setters take their index from the method name, so sda3("x") fills the fourth sda
	 * position passed to the constructor.
	 */
	public ProjectBaseBuilder sda0(String sda0) {
		this.sda0 = sda0;
		return this;
	}

	public ProjectBaseBuilder sda1(String sda1) {
		this.sda1 = sda1;
		return this;
	}

	public ProjectBaseBuilder sda2(String sda2) {
		this.sda2 = sda2;
		return this;
	}

	public ProjectBaseBuilder sda3(String sda3) {
		this.sda3 = sda3;
		return this;
	}

	public ProjectBaseBuilder sda4(String sda4) {
		this.sda4 = sda4;
		return this;
	}

	public ProjectBaseBuilder sda5(String sda5) {
		this.sda5 = sda5;
		return this;
	}

	public ProjectBaseBuilder sda6(String sda6) {
		this.sda6 = sda6;
		return this;
	}

	public ProjectBaseBuilder sda7(String sda7) {
		this.sda7 = sda7;
		return this;
	}

	public ProjectBaseBuilder sda8(String sda8) {
		this.sda8 = sda8;
		return this;
	}

	public ProjectBaseBuilder sda9(String sda9) {
		this.sda9 = sda9;
		return this;
	}

	public ProjectBaseBuilder sda10(String sda10) {
		this.sda10 = sda10;
		return this;
	}

	public ProjectBaseBuilder sda11(String sda11) {
		this.sda11 = sda11;
		return this;
	}

	public ProjectBaseBuilder sda12(String sda12) {
		this.sda12 = sda12;
		return this;
	}

	public ProjectBaseBuilder sda13(String sda13) {
		this.sda13 = sda13;
		return this;
	}

	public ProjectBaseBuilder sda14(String sda14) {
		this.sda14 = sda14;
		return this;
	}

	public ProjectBaseBuilder sda15(String sda15) {
		this.sda15 = sda15;
		return this;
	}

	public ProjectBaseBuilder sda16(String sda16) {
		this.sda16 = sda16;
		return this;
	}

	public ProjectBaseBuilder sda17(String sda17) {
		this.sda17 = sda17;
		return this;
	}

	public ProjectBaseBuilder sda18(String sda18) {
		this.sda18 = sda18;
		return this;
	}

	public ProjectBaseBuilder sda19(String sda19) {
		this.sda19 = sda19;
		return this;
	}

	/**
	 * The uda setters start at 40 and run to 59, so uda40 fills the first of the twenty uda
	 * positions passed to the constructor.
	 */
	public ProjectBaseBuilder uda40(String uda40) {
		this.uda40 = uda40;
		return this;
	}

	public ProjectBaseBuilder uda41(String uda41) {
		this.uda41 = uda41;
		return this;
	}

	public ProjectBaseBuilder uda42(String uda42) {
		this.uda42 = uda42;
		return this;
	}

	public ProjectBaseBuilder uda43(String uda43) {
		this.uda43 = uda43;
		return this;
	}

	public ProjectBaseBuilder uda44(String uda44) {
		this.uda44 = uda44;
		return this;
	}

	public ProjectBaseBuilder uda45(String uda45) {
		this.uda45 = uda45;
		return this;
	}

	public ProjectBaseBuilder uda46(String uda46) {
		this.uda46 = uda46;
		return this;
	}

	public ProjectBaseBuilder uda47(String uda47) {
		this.uda47 = uda47;
		return this;
	}

	public ProjectBaseBuilder uda48(String uda48) {
		this.uda48 = uda48;
		return this;
	}

	public ProjectBaseBuilder uda49(String uda49) {
		this.uda49 = uda49;
		return this;
	}

	public ProjectBaseBuilder uda50(String uda50) {
		this.uda50 = uda50;
		return this;
	}

	public ProjectBaseBuilder uda51(String uda51) {
		this.uda51 = uda51;
		return this;
	}

	public ProjectBaseBuilder uda52(String uda52) {
		this.uda52 = uda52;
		return this;
	}

	public ProjectBaseBuilder uda53(String uda53) {
		this.uda53 = uda53;
		return this;
	}

	public ProjectBaseBuilder uda54(String uda54) {
		this.uda54 = uda54;
		return this;
	}

	public ProjectBaseBuilder uda55(String uda55) {
		this.uda55 = uda55;
		return this;
	}

	public ProjectBaseBuilder uda56(String uda56) {
		this.uda56 = uda56;
		return this;
	}

	public ProjectBaseBuilder uda57(String uda57) {
		this.uda57 = uda57;
		return this;
	}

	public ProjectBaseBuilder uda58(String uda58) {
		this.uda58 = uda58;
		return this;
	}

	public ProjectBaseBuilder uda59(String uda59) {
		this.uda59 = uda59;
		return this;
	}

	/**
	 * Stored as given. The default is "", and reset() restores "" after each build.
	 */
	public ProjectBaseBuilder managementType(String managementType) {
		this.managementType = managementType;
		return this;
	}

	/**
	 * Overrides the "N" default for the next build only. Passing null stores null for that build,
	 * after which reset() brings back "N".
	 */
	public ProjectBaseBuilder allowProjInfoEditByManager(String allowProjInfoEditByManager) {
		this.allowProjInfoEditByManager = allowProjInfoEditByManager;
		return this;
	}
	
	/**
	 * Called only from build(), after the object is constructed. It reassigns each listed field to
	 * the same literal used in its declaration, and because the assignments are independent, their
	 * order does not matter. A new field with a setter must be added here too, or its value would
	 * leak from one build into the next.
	 */
	private void reset() {
		projObjKey = 0;
		companyKey = 0;
		projName = "";
		projID = "";
		projDesc = "";
		projOwnerKey = 0;
		projOwnerID = "";
		projOwnerName = "";
		projType = "";
		projImportance = 0;
		projSponsor = "";
		projOfficeAddress = "";
		startDate = 0;
		endDate = 0;
		spi = 0.0f;
		spiStatus = 0;
		projStatus = 0;
		stateName = "";
		// Put back to null rather than to a new Timestamp, so the next build without createdAt()
		// passes null, as it did the first time.
		createdAt = null;
		createdBy = 0;
		createFromTemplateKey = 0;
		latestVersion = 0;
		topicLabel = "";
		taskLabel = "";
		secondTaskLabel = "";
		thirdTaskLabel = "";
		fourthTaskLabel = "";
		fifthTaskLabel = "";
		sixthTaskLabel = "";
		checkTopicAccessFlag = "";
		checkTaskAccessFlag = "";
		isThreeTierFlag = "";
		taskKeyIndex = 0;
		secondTaskKeyIndex = 0;
		thirdTaskKeyIndex = 0;
		fourthTaskKeyIndex = 0;
		fifthTaskKeyIndex = 0;
		sixthTaskKeyIndex = 0;
		taskSortingIndex = 0;
		secondTaskSortingIndex = 0;
		thirdTaskSortingIndex = 0;
		fourthTaskSortingIndex = 0;
		fifthTaskSortingIndex = 0;
		sixthTaskSortingIndex = 0;
		taskSortingOrder = 0;
		secondTaskSortingOrder = 0;
		thirdTaskSortingOrder = 0;
		fourthTaskSortingOrder = 0;
		fifthTaskSortingOrder = 0;
		sixthTaskSortingOrder = 0;
		projBIAInvisibility = "";
		prohibitTaskBatchEdit = "";
		prohibitTaskArchive = "";
		prohibitTaskMove = "";
		isEnabledFlag = "";
		isArchivedFlag = "";
		isGanttEnabledFlag = "";
		isDocVersionEnabledFlag = "";
		isDocSecurityEnabledFlag = "";
		isTaskFlowEnabledFlag = "";
		isTriggerEnabledFlag = "";
		isDocDeliveryEnabledFlag = "";
		isProjSettingAlterableFlag = "";
		isMultiDecisionFlag = "";
		useWorkingDayFlag = "";
		cpMarkedByFlag = "";
		cpFloatCriteria = 0;
		isDocHolderFlag = "";
		isSPProjFlag = "";
		loadCustomizedRptFlag = "";
		enabledUdaSets = "";
		enabledSdaSets = "";
		taskflowEnabledUdaSets = "";
		enabledUdasetConstraint = "";
		knowledgeType = "";
		statisticReportKey = 0;
		spiOption = 0;
		spiWarningFactor = 0.0f;
		spiRemindingFactor = 0.0f;
		cpiWarningFactor = 0.0f;
		cpiRemindingFactor = 0.0f;
		computeSpiByOldFormulaFlag = "";
		showResourceInManDaysFlag = "";
		showResourceInManMonthsFlag = "";
		projResourceEnabledFlag = "";
		marsEnabledFlag = "";
		hasDocFlag = "";
		hasUdaSet2TaskFlag = "";
		hasUdaSet3TaskFlag = "";
		hasUdaSet4TaskFlag = "";
		hasUdaSet6TaskFlag = "";
		hasUdaSet7TaskFlag = "";
		hasIssueFlag = "";
		objective = "";
		deliverables = "";
		// 0L restores the long default used in the declaration.
		budget = 0L;
		resources = "";
		assumptions = "";
		constraints = "";
		others = "";
		authorizedAt = 0;
		emailNotifyRules = "";
		udaSet0UniqueConstraint = "";
		udaSet1UniqueConstraint = "";
		udaSet2UniqueConstraint = "";
		udaSet3UniqueConstraint = "";
		udaSet4UniqueConstraint = "";
		udaSet6UniqueConstraint = "";
		udaSet7UniqueConstraint = "";
		defaultProjLevelProcessKey = 0;
		defaultTopicLevelProcessKey = 0;
		defaultUdaset0TaskLevelProcessKey = 0;
		defaultUdaset2TaskLevelProcessKey = 0;
		defaultUdaset3TaskLevelProcessKey = 0;
		defaultUdaset4TaskLevelProcessKey = 0;
		defaultUdaset6TaskLevelProcessKey = 0;
		defaultUdaset7TaskLevelProcessKey = 0;
		defaultDocProcessKey = 0;
		processID = "";
		processName = "";
		processInstanceKey = 0;
		stateInstanceKey = 0;
		isFinishedStateFlag = "";
		isRejectedStateFlag = "";
		// Like createdAt, reset to null instead of to an empty or zero value.
		deadline = null;
		nextInCharge = "";
		statusDayVal = 0;
		committedStatusDayVal = 0;
		rescheduledAt = 0;
		earlyStart = 0;
		earlyFinish = 0;
		lateStart = 0;
		lateFinish = 0;
		actualStart = 0;
		actualFinish = 0;
		plannedStart = 0;
		plannedFinish = 0;
		baselineStart = 0;
		baselineFinish = 0;
		remainingDuration = 0;
		originalDuration = 0;
		durationAtCompletion = 0;
		actualDuration = 0;
		baselineDuration = 0;
		startDateVariance = 0;
		finishDateVariance = 0;
		percentCompletion = 0f;
		projFloat = 0;
		schedulePercentage = 0f;
		performancePercentage = 0f;
		costManagementEnableFlag = "";
		customerKey = 0;
		isScheduledFlag = "";
		sda0 = "";
		sda1 = "";
		sda2 = "";
		sda3 = "";
		sda4 = "";
		sda5 = "";
		sda6 = "";
		sda7 = "";
		sda8 = "";
		sda9 = "";
		sda10 = "";
		sda11 = "";
		sda12 = "";
		sda13 = "";
		sda14 = "";
		sda15 = "";
		sda16 = "";
		sda17 = "";
		sda18 = "";
		sda19 = "";
		uda40 = "";
		uda41 = "";
		uda42 = "";
		uda43 = "";
		uda44 = "";
		uda45 = "";
		uda46 = "";
		uda47 = "";
		uda48 = "";
		uda49 = "";
		uda50 = "";
		uda51 = "";
		uda52 = "";
		uda53 = "";
		uda54 = "";
		uda55 = "";
		uda56 = "";
		uda57 = "";
		uda58 = "";
		uda59 = "";
		managementType = "";
		// Restores "N" instead of "", matching the field's declared default.
		allowProjInfoEditByManager = "N";
	}
}
