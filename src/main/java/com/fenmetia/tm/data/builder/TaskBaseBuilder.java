/*
 * Collects the values of one TaskBase through chained setter calls and creates the object in a
 * single build call. Each setter stores its argument in the field of the same name and returns
 * this builder, so calls can be chained in any order. build hands the fields to the TaskBase
 * constructor by position, applies the parent-archived flag afterwards, and then restores every
 * field that has a setter to its starting value. The same instance can then collect the next
 * object. Fields never set reach the constructor as zero, an empty string or null, depending on
 * their type.
 */
package com.fenmetia.tm.data.builder;

import com.fenmetia.tm.data.TaskBase;
import org.apache.commons.lang3.StringUtils;

import java.sql.Timestamp;

/**
 * A mutable holder for one pending TaskBase. Its state lives only in its fields. build empties
 * that state, so values given for one object never carry over to the next object built from the
 * same instance.
 */
public class TaskBaseBuilder { 
	/**
	 * Numeric keys start at 0, and reset returns them to 0. A TaskBase built without calling one
	 * of these setters receives 0 for that key.
	 */
	private int taskObjKey = 0;
	private int companyKey = 0;
	private int projObjKey = 0;
	private int parentObjKey = 0;
	private int parentObjType = 0;
	private int seqNo = 0;
	private int stateKey = 0;
	private int taskOwnerKey = 0;
	/**
	 * Text fields start as the empty string rather than null, so the constructor gets non-null
	 * text for any field left unset. A setter called with null replaces this default with null.
	 */
	private String projName = StringUtils.EMPTY;
	private String stateName = StringUtils.EMPTY;
	private String taskOwnerID = StringUtils.EMPTY;
	private String taskOwnerName = StringUtils.EMPTY;
	private int processKey = 0;
	private String processID = StringUtils.EMPTY;
	private String processName = StringUtils.EMPTY;
	private int processInstanceKey = 0;
	private int stateInstanceKey = 0;
	/**
	 * Timestamps are the only fields that default to null. build passes null through for any
	 * timestamp that was never set.
	 */
	private Timestamp deadline = null;
	private String nextInCharge = StringUtils.EMPTY;
	private String topicSummary = StringUtils.EMPTY;
	private Timestamp createdAt = null;
	private Timestamp lastModifiedAt = null;
	private int createdBy = 0;
	private String createdByID = StringUtils.EMPTY;
	private String createdByName = StringUtils.EMPTY;
	/**
	 * Flags are held as strings, not booleans, and start empty. No value is checked or normalised
	 * here; whatever text a setter receives goes to TaskBase unchanged.
	 */
	private String isArchivedFlag = StringUtils.EMPTY;
	/**
	 * Unlike the fields around it, this value is not one of the constructor's arguments. build
	 * applies it after construction.
	 */
	private String isParentArchivedFlag = StringUtils.EMPTY;
	private String isMultiDecisionFlag = StringUtils.EMPTY;
	private String taskID = StringUtils.EMPTY;
	private String taskDesc = StringUtils.EMPTY;
	private String accessList = StringUtils.EMPTY;
	private String userGroupAccessList = StringUtils.EMPTY;
	private String subTeamAccessList = StringUtils.EMPTY;
	private String orgAccessList = StringUtils.EMPTY;
	private String hasDocFlag = StringUtils.EMPTY;
	private String hasUdaSet2TaskFlag = StringUtils.EMPTY;
	private String hasUdaSet3TaskFlag = StringUtils.EMPTY;
	private String hasUdaSet4TaskFlag = StringUtils.EMPTY;
	private String hasUdaSet6TaskFlag = StringUtils.EMPTY;
	private String hasUdaSet7TaskFlag = StringUtils.EMPTY;
	private String hasIssueFlag = StringUtils.EMPTY;
	private String locked = StringUtils.EMPTY;
	/**
	 * The name is kept as it stands. Its setter uses the same underscore form.
	 */
	private int locked_by = 0;
	private int projStatus = 0;
	private String projIsFinishedStateFlag = StringUtils.EMPTY;
	private String projIsRejectedStateFlag = StringUtils.EMPTY;
	/**
	 * udaSet and sdaSet are plain ints. They are stored and passed on without any link to the uda
	 * and sda text fields below.
	 */
	private int udaSet = 0;
	private int sdaSet = 0;
	/**
	 * The schedule values from earlyStart to finishDateVariance are all ints. None is checked for
	 * range or order, so a finish below its start, or a negative value, is passed on as given.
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
	private int estimatedFinish = 0;
	private int remainingDuration = 0;
	private int originalDuration = 0;
	private int durationAtCompletion = 0;
	private int actualDuration = 0;
	private int baselineDuration = 0;
	private int totalFloat = 0;
	private int startDateVariance = 0;
	private int finishDateVariance = 0;
	/**
	 * These percentage and completion values are floats starting at 0.0f. They are interleaved
	 * with the int fields percentageEstMethod, normalWeight and absWeight.
	 */
	private float schedulePercentage = 0.0f;
	private float performancePercentage = 0.0f;
	private int percentageEstMethod = 0;
	private int normalWeight = 0;
	private int absWeight = 0;
	private float percentCompletionInPeriod = 0.0f;
	private float percentCompletionToDate = 0.0f;
	/**
	 * Twenty text slots, sda0 to sda19. They reach the constructor in numeric order, right after
	 * percentCompletionToDate.
	 */
	private String sda0 = StringUtils.EMPTY;
	private String sda1 = StringUtils.EMPTY;
	private String sda2 = StringUtils.EMPTY;
	private String sda3 = StringUtils.EMPTY;
	private String sda4 = StringUtils.EMPTY;
	private String sda5 = StringUtils.EMPTY;
	private String sda6 = StringUtils.EMPTY;
	private String sda7 = StringUtils.EMPTY;
	private String sda8 = StringUtils.EMPTY;
	private String sda9 = StringUtils.EMPTY;
	private String sda10 = StringUtils.EMPTY;
	private String sda11 = StringUtils.EMPTY;
	private String sda12 = StringUtils.EMPTY;
	private String sda13 = StringUtils.EMPTY;
	private String sda14 = StringUtils.EMPTY;
	private String sda15 = StringUtils.EMPTY;
	private String sda16 = StringUtils.EMPTY;
	private String sda17 = StringUtils.EMPTY;
	private String sda18 = StringUtils.EMPTY;
	private String sda19 = StringUtils.EMPTY;
	/**
	 * The uda slots cover 0 to 19 and then 60 to 79, forty fields in all. No field exists for the
	 * numbers between, and the constructor receives the two runs back to back.
	 */
	private String uda0 = StringUtils.EMPTY;
	private String uda1 = StringUtils.EMPTY;
	private String uda2 = StringUtils.EMPTY;
	private String uda3 = StringUtils.EMPTY;
	private String uda4 = StringUtils.EMPTY;
	private String uda5 = StringUtils.EMPTY;
	private String uda6 = StringUtils.EMPTY;
	private String uda7 = StringUtils.EMPTY;
	private String uda8 = StringUtils.EMPTY;
	private String uda9 = StringUtils.EMPTY;
	private String uda10 = StringUtils.EMPTY;
	private String uda11 = StringUtils.EMPTY;
	private String uda12 = StringUtils.EMPTY;
	private String uda13 = StringUtils.EMPTY;
	private String uda14 = StringUtils.EMPTY;
	private String uda15 = StringUtils.EMPTY;
	private String uda16 = StringUtils.EMPTY;
	private String uda17 = StringUtils.EMPTY;
	private String uda18 = StringUtils.EMPTY;
	private String uda19 = StringUtils.EMPTY;
	private String uda60 = StringUtils.EMPTY;
	private String uda61 = StringUtils.EMPTY;
	private String uda62 = StringUtils.EMPTY;
	private String uda63 = StringUtils.EMPTY;
	private String uda64 = StringUtils.EMPTY;
	private String uda65 = StringUtils.EMPTY;
	private String uda66 = StringUtils.EMPTY;
	private String uda67 = StringUtils.EMPTY;
	private String uda68 = StringUtils.EMPTY;
	private String uda69 = StringUtils.EMPTY;
	private String uda70 = StringUtils.EMPTY;
	private String uda71 = StringUtils.EMPTY;
	private String uda72 = StringUtils.EMPTY;
	private String uda73 = StringUtils.EMPTY;
	private String uda74 = StringUtils.EMPTY;
	private String uda75 = StringUtils.EMPTY;
	private String uda76 = StringUtils.EMPTY;
	private String uda77 = StringUtils.EMPTY;
	private String uda78 = StringUtils.EMPTY;
	private String uda79 = StringUtils.EMPTY;
	private String knowledgeType = StringUtils.EMPTY;
	private String isMilestoneFlag = StringUtils.EMPTY;
	private String hasTaskFlag = StringUtils.EMPTY;
	private String isOnCPFlag = StringUtils.EMPTY;
	/**
	 * The only int in this trailing group; the fields next to it are strings.
	 */
	private int mppTaskUniqueID = 0;
	private String createdFromMPPFlag = StringUtils.EMPTY;
	private String lockedColumnsRefNumbers = StringUtils.EMPTY;
	private String containSubTaskFlag = StringUtils.EMPTY;
	private int attachmentNumber = 0;
	
	/**
	 * Creates the TaskBase from the current field values, applies the separately set flag, clears
	 * the builder, and returns the new object. A second build with no setter calls between gives a
	 * TaskBase holding only the defaults.
	 */
	public TaskBase build() {
		// Arguments are matched purely by position, and many neighbours share a type. Swapping
		// taskObjKey and companyKey, or two adjacent flag strings, would still compile and
		// silently store each value in the other's slot, so this list must follow the
		// constructor's parameter order exactly. The two literal zeros after attachmentNumber are
		// passed on every build, whatever the builder holds.
		TaskBase tb = new TaskBase(
			taskObjKey, companyKey, projObjKey, parentObjKey, parentObjType, seqNo,
			stateKey, taskOwnerKey, projName, stateName, taskOwnerID,
			taskOwnerName, processKey, processID, processName,
			processInstanceKey, stateInstanceKey, deadline, nextInCharge,
			topicSummary, createdAt, lastModifiedAt, createdBy, createdByID,
			createdByName, isArchivedFlag, isMultiDecisionFlag, taskID, taskDesc,
			accessList, userGroupAccessList, subTeamAccessList, orgAccessList,
			hasDocFlag, hasUdaSet2TaskFlag, hasUdaSet3TaskFlag, hasUdaSet4TaskFlag,
			hasUdaSet6TaskFlag, hasUdaSet7TaskFlag, hasIssueFlag, 
			locked, locked_by, projStatus, projIsFinishedStateFlag, projIsRejectedStateFlag, 
			udaSet, sdaSet, earlyStart, earlyFinish,
			lateStart, lateFinish, actualStart, actualFinish, plannedStart,
			plannedFinish, baselineStart, baselineFinish, estimatedFinish,
			remainingDuration, originalDuration, durationAtCompletion,
			actualDuration, baselineDuration, totalFloat, startDateVariance,
			finishDateVariance, schedulePercentage, performancePercentage, percentageEstMethod, normalWeight, absWeight,
			percentCompletionInPeriod, percentCompletionToDate,
			sda0, sda1, sda2, sda3, sda4, sda5, 
			sda6, sda7, sda8, sda9, sda10, sda11,
			sda12, sda13, sda14, sda15, sda16, sda17,
			sda18, sda19,
			uda0, uda1, uda2, uda3, uda4, uda5, 
			uda6, uda7, uda8, uda9, uda10, 
			uda11, uda12, uda13, uda14, uda15, 
			uda16, uda17, uda18, uda19,
			uda60, uda61, uda62, uda63, uda64, 
			uda65, uda66, uda67, uda68, uda69, 
			uda70, uda71, uda72, uda73, uda74, 
			uda75, uda76, uda77, uda78, uda79,
			knowledgeType, isMilestoneFlag, hasTaskFlag, isOnCPFlag, mppTaskUniqueID, createdFromMPPFlag, lockedColumnsRefNumbers,containSubTaskFlag,
			attachmentNumber,0,0
		);
		// The constructor takes no parent-archived flag, so it is set on the built TaskBase.
		tb.setIsParentArchivedFlag(isParentArchivedFlag);
		// Must run after both the constructor call and the flag setter, since both read the
		// fields. If reset came before the setter, isParentArchivedFlag would already be empty and
		// the built object would lose its value.
		this.reset();
		// The caller receives the only reference build keeps; after reset, the builder's fields no
		// longer point at the values that went into this object.
		return tb;
	}
	
	/**
	 * Each setter overwrites the field and returns this same instance. Repeated calls keep only
	 * the last value: taskObjKey(5).taskObjKey(7).build() creates a TaskBase with 7.
	 */
	public TaskBaseBuilder taskObjKey(int taskObjKey) { this.taskObjKey = taskObjKey; return this; }
	public TaskBaseBuilder companyKey(int companyKey) { this.companyKey = companyKey; return this; }
	public TaskBaseBuilder projObjKey(int projObjKey) { this.projObjKey = projObjKey; return this; }
	public TaskBaseBuilder parentObjKey(int parentObjKey) { this.parentObjKey = parentObjKey; return this; }
	public TaskBaseBuilder parentObjType(int parentObjType) { this.parentObjType = parentObjType; return this; }
	public TaskBaseBuilder seqNo(int seqNo) { this.seqNo = seqNo; return this; }
	public TaskBaseBuilder stateKey(int stateKey) { this.stateKey = stateKey; return this; }
	public TaskBaseBuilder taskOwnerKey(int taskOwnerKey) { this.taskOwnerKey = taskOwnerKey; return this; }
	/**
	 * String setters store their argument as is. A null argument replaces the empty default and is
	 * handed to the constructor as null.
	 */
	public TaskBaseBuilder projName(String projName) { this.projName = projName; return this; }
	public TaskBaseBuilder stateName(String stateName) { this.stateName = stateName; return this; }
	public TaskBaseBuilder taskOwnerID(String taskOwnerID) { this.taskOwnerID = taskOwnerID; return this; }
	public TaskBaseBuilder taskOwnerName(String taskOwnerName) { this.taskOwnerName = taskOwnerName; return this; }
	public TaskBaseBuilder processKey(int processKey) { this.processKey = processKey; return this; }
	public TaskBaseBuilder processID(String processID) { this.processID = processID; return this; }
	public TaskBaseBuilder processName(String processName) { this.processName = processName; return this; }
	public TaskBaseBuilder processInstanceKey(int processInstanceKey) { this.processInstanceKey = processInstanceKey; return this; }
	public TaskBaseBuilder stateInstanceKey(int stateInstanceKey) { this.stateInstanceKey = stateInstanceKey; return this; }
	/**
	 * The caller's Timestamp object is stored by reference, not copied. Changes the caller makes
	 * to that object before build are therefore seen by build, and the same holds for createdAt
	 * and lastModifiedAt.
	 */
	public TaskBaseBuilder deadline(Timestamp deadline) { this.deadline = deadline; return this; }
	public TaskBaseBuilder nextInCharge(String nextInCharge) { this.nextInCharge = nextInCharge; return this; }
	public TaskBaseBuilder topicSummary(String topicSummary) { this.topicSummary = topicSummary; return this; }
	public TaskBaseBuilder createdAt(Timestamp createdAt) { this.createdAt = createdAt; return this; }
	public TaskBaseBuilder lastModifiedAt(Timestamp lastModifiedAt) { this.lastModifiedAt = lastModifiedAt; return this; }
	public TaskBaseBuilder createdBy(int createdBy) { this.createdBy = createdBy; return this; }
	public TaskBaseBuilder createdByID(String createdByID) { this.createdByID = createdByID; return this; }
	public TaskBaseBuilder createdByName(String createdByName) { this.createdByName = createdByName; return this; }
	/**
	 * isArchivedFlag goes to the constructor. The parent flag set next does not, and is applied by
	 * build after construction.
	 */
	public TaskBaseBuilder isArchivedFlag(String isArchivedFlag) { this.isArchivedFlag = isArchivedFlag; return this; }
	/**
	 * Stored like the other flags, but build applies it to the finished TaskBase through its own
	 * setter call instead of the constructor.
	 */
	public TaskBaseBuilder isParentArchivedFlag(String isParentArchivedFlag) { this.isParentArchivedFlag = isParentArchivedFlag; return this; }
	public TaskBaseBuilder isMultiDecisionFlag(String isMultiDecisionFlag) { this.isMultiDecisionFlag = isMultiDecisionFlag; return this; }
	public TaskBaseBuilder taskID(String taskID) { this.taskID = taskID; return this; }
	public TaskBaseBuilder taskDesc(String taskDesc) { this.taskDesc = taskDesc; return this; }
	public TaskBaseBuilder accessList(String accessList) { this.accessList = accessList; return this; }
	public TaskBaseBuilder userGroupAccessList(String userGroupAccessList) { this.userGroupAccessList = userGroupAccessList; return this; }
	public TaskBaseBuilder subTeamAccessList(String subTeamAccessList) { this.subTeamAccessList = subTeamAccessList; return this; }
	public TaskBaseBuilder orgAccessList(String orgAccessList) { this.orgAccessList = orgAccessList; return this; }
	public TaskBaseBuilder hasDocFlag(String hasDocFlag) { this.hasDocFlag = hasDocFlag; return this; }
	public TaskBaseBuilder hasUdaSet2TaskFlag(String hasUdaSet2TaskFlag) { this.hasUdaSet2TaskFlag = hasUdaSet2TaskFlag; return this; }
	public TaskBaseBuilder hasUdaSet3TaskFlag(String hasUdaSet3TaskFlag) { this.hasUdaSet3TaskFlag = hasUdaSet3TaskFlag; return this; }
	public TaskBaseBuilder hasUdaSet4TaskFlag(String hasUdaSet4TaskFlag) { this.hasUdaSet4TaskFlag = hasUdaSet4TaskFlag; return this; }
	public TaskBaseBuilder hasUdaSet6TaskFlag(String hasUdaSet6TaskFlag) { this.hasUdaSet6TaskFlag = hasUdaSet6TaskFlag; return this; }
	public TaskBaseBuilder hasUdaSet7TaskFlag(String hasUdaSet7TaskFlag) { this.hasUdaSet7TaskFlag = hasUdaSet7TaskFlag; return this; }
	public TaskBaseBuilder hasIssueFlag(String hasIssueFlag) { this.hasIssueFlag = hasIssueFlag; return this; }
	/**
	 * locked is a string flag, while locked_by holds an int key. The two are set independently,
	 * and nothing here keeps them consistent.
	 */
	public TaskBaseBuilder locked(String locked) { this.locked = locked; return this; }
	public TaskBaseBuilder locked_by(int locked_by) { this.locked_by = locked_by; return this; }
	public TaskBaseBuilder projStatus(int projStatus) { this.projStatus = projStatus; return this; }
	public TaskBaseBuilder projIsFinishedStateFlag(String projIsFinishedStateFlag) { this.projIsFinishedStateFlag = projIsFinishedStateFlag; return this; }
	public TaskBaseBuilder projIsRejectedStateFlag(String projIsRejectedStateFlag) { this.projIsRejectedStateFlag = projIsRejectedStateFlag; return this; }
	
	/**
	 * Set independently of the uda and sda text slots. Choosing a set number here neither fills
	 * nor clears any of those fields.
	 */
	public TaskBaseBuilder udaSet(int udaSet) { this.udaSet = udaSet; return this; }
	public TaskBaseBuilder sdaSet(int sdaSet) { this.sdaSet = sdaSet; return this; }
	
	/**
	 * Schedule setters accept any int, including negatives and zero, with no check against related
	 * values. For example, earlyStart(10) with earlyFinish(4) is built as given.
	 */
	public TaskBaseBuilder earlyStart(int earlyStart) { this.earlyStart = earlyStart; return this; }
	public TaskBaseBuilder earlyFinish(int earlyFinish) { this.earlyFinish = earlyFinish; return this; }
	public TaskBaseBuilder lateStart(int lateStart) { this.lateStart = lateStart; return this; }
	public TaskBaseBuilder lateFinish(int lateFinish) { this.lateFinish = lateFinish; return this; }
	public TaskBaseBuilder actualStart(int actualStart) { this.actualStart = actualStart; return this; }
	public TaskBaseBuilder actualFinish(int actualFinish) { this.actualFinish = actualFinish; return this; }
	public TaskBaseBuilder plannedStart(int plannedStart) { this.plannedStart = plannedStart; return this; }
	public TaskBaseBuilder plannedFinish(int plannedFinish) { this.plannedFinish = plannedFinish; return this; }
	public TaskBaseBuilder baselineStart(int baselineStart) { this.baselineStart = baselineStart; return this; }
	public TaskBaseBuilder baselineFinish(int baselineFinish) { this.baselineFinish = baselineFinish; return this; }
	public TaskBaseBuilder estimatedFinish(int estimatedFinish) { this.estimatedFinish = estimatedFinish; return this; }
	public TaskBaseBuilder remainingDuration(int remainingDuration) { this.remainingDuration = remainingDuration; return this; }
	public TaskBaseBuilder originalDuration(int originalDuration) { this.originalDuration = originalDuration; return this; }
	public TaskBaseBuilder durationAtCompletion(int durationAtCompletion) { this.durationAtCompletion = durationAtCompletion; return this; }
	public TaskBaseBuilder actualDuration(int actualDuration) { this.actualDuration = actualDuration; return this; }
	public TaskBaseBuilder baselineDuration(int baselineDuration) { this.baselineDuration = baselineDuration; return this; }
	public TaskBaseBuilder totalFloat(int totalFloat) { this.totalFloat = totalFloat; return this; }
	public TaskBaseBuilder startDateVariance(int startDateVariance) { this.startDateVariance = startDateVariance; return this; }
	public TaskBaseBuilder finishDateVariance(int finishDateVariance) { this.finishDateVariance = finishDateVariance; return this; }
	/**
	 * Float setters accept any float value, including negatives or values above 100. They are
	 * passed to the constructor unchanged.
	 */
	public TaskBaseBuilder schedulePercentage(float schedulePercentage) { this.schedulePercentage = schedulePercentage; return this; }
	public TaskBaseBuilder performancePercentage(float performancePercentage) { this.performancePercentage = performancePercentage; return this; }
	/**
	 * These three int setters sit among the float ones. Their values go to the constructor between
	 * performancePercentage and percentCompletionInPeriod.
	 */
	public TaskBaseBuilder percentageEstMethod(int percentageEstMethod) { this.percentageEstMethod = percentageEstMethod; return this; }
	public TaskBaseBuilder normalWeight(int normalWeight) { this.normalWeight = normalWeight; return this; }
	public TaskBaseBuilder absWeight(int absWeight) { this.absWeight = absWeight; return this; }
	public TaskBaseBuilder percentCompletionInPeriod(float percentCompletionInPeriod) { this.percentCompletionInPeriod = percentCompletionInPeriod; return this; }
	public TaskBaseBuilder percentCompletionToDate(float percentCompletionToDate) { this.percentCompletionToDate = percentCompletionToDate; return this; }
	
	/**
	 * The twenty sda setters write the slot whose number matches the method name. An unset slot
	 * reaches the constructor as the empty string.
	 */
	public TaskBaseBuilder sda0(String sda0) { this.sda0 = sda0; return this; }
	public TaskBaseBuilder sda1(String sda1) { this.sda1 = sda1; return this; }
	public TaskBaseBuilder sda2(String sda2) { this.sda2 = sda2; return this; }
	public TaskBaseBuilder sda3(String sda3) { this.sda3 = sda3; return this; }
	public TaskBaseBuilder sda4(String sda4) { this.sda4 = sda4; return this; }
	public TaskBaseBuilder sda5(String sda5) { this.sda5 = sda5; return this; }
	public TaskBaseBuilder sda6(String sda6) { this.sda6 = sda6; return this; }
	public TaskBaseBuilder sda7(String sda7) { this.sda7 = sda7; return this; }
	public TaskBaseBuilder sda8(String sda8) { this.sda8 = sda8; return this; }
	public TaskBaseBuilder sda9(String sda9) { this.sda9 = sda9; return this; }
	public TaskBaseBuilder sda10(String sda10) { this.sda10 = sda10; return this; }
	public TaskBaseBuilder sda11(String sda11) { this.sda11 = sda11; return this; }
	public TaskBaseBuilder sda12(String sda12) { this.sda12 = sda12; return this; }
	public TaskBaseBuilder sda13(String sda13) { this.sda13 = sda13; return this; }
	public TaskBaseBuilder sda14(String sda14) { this.sda14 = sda14; return this; }
	public TaskBaseBuilder sda15(String sda15) { this.sda15 = sda15; return this; }
	public TaskBaseBuilder sda16(String sda16) { this.sda16 = sda16; return this; }
	public TaskBaseBuilder sda17(String sda17) { this.sda17 = sda17; return this; }
	public TaskBaseBuilder sda18(String sda18) { this.sda18 = sda18; return this; }
	public TaskBaseBuilder sda19(String sda19) { this.sda19 = sda19; return this; }
	
	/**
	 * The first run of uda setters, 0 to 19. Each writes only the matching numbered field.
	 */
	public TaskBaseBuilder uda0(String uda0) { this.uda0 = uda0; return this; }
	public TaskBaseBuilder uda1(String uda1) { this.uda1 = uda1; return this; }
	public TaskBaseBuilder uda2(String uda2) { this.uda2 = uda2; return this; }
	public TaskBaseBuilder uda3(String uda3) { this.uda3 = uda3; return this; }
	public TaskBaseBuilder uda4(String uda4) { this.uda4 = uda4; return this; }
	public TaskBaseBuilder uda5(String uda5) { this.uda5 = uda5; return this; }
	public TaskBaseBuilder uda6(String uda6) { this.uda6 = uda6; return this; }
	public TaskBaseBuilder uda7(String uda7) { this.uda7 = uda7; return this; }
	public TaskBaseBuilder uda8(String uda8) { this.uda8 = uda8; return this; }
	public TaskBaseBuilder uda9(String uda9) { this.uda9 = uda9; return this; }
	public TaskBaseBuilder uda10(String uda10) { this.uda10 = uda10; return this; }
	public TaskBaseBuilder uda11(String uda11) { this.uda11 = uda11; return this; }
	public TaskBaseBuilder uda12(String uda12) { this.uda12 = uda12; return this; }
	public TaskBaseBuilder uda13(String uda13) { this.uda13 = uda13; return this; }
	public TaskBaseBuilder uda14(String uda14) { this.uda14 = uda14; return this; }
	public TaskBaseBuilder uda15(String uda15) { this.uda15 = uda15; return this; }
	public TaskBaseBuilder uda16(String uda16) { this.uda16 = uda16; return this; }
	public TaskBaseBuilder uda17(String uda17) { this.uda17 = uda17; return this; }
	public TaskBaseBuilder uda18(String uda18) { this.uda18 = uda18; return this; }
	public TaskBaseBuilder uda19(String uda19) { this.uda19 = uda19; return this; }
	
	/**
	 * The second run of uda setters, 60 to 79. Because no uda20 to uda59 exist, these are the only
	 * other uda slots this builder can fill.
	 */
	public TaskBaseBuilder uda60(String uda60) { this.uda60 = uda60; return this; }
	public TaskBaseBuilder uda61(String uda61) { this.uda61 = uda61; return this; }
	public TaskBaseBuilder uda62(String uda62) { this.uda62 = uda62; return this; }
	public TaskBaseBuilder uda63(String uda63) { this.uda63 = uda63; return this; }
	public TaskBaseBuilder uda64(String uda64) { this.uda64 = uda64; return this; }
	public TaskBaseBuilder uda65(String uda65) { this.uda65 = uda65; return this; }
	public TaskBaseBuilder uda66(String uda66) { this.uda66 = uda66; return this; }
	public TaskBaseBuilder uda67(String uda67) { this.uda67 = uda67; return this; }
	public TaskBaseBuilder uda68(String uda68) { this.uda68 = uda68; return this; }
	public TaskBaseBuilder uda69(String uda69) { this.uda69 = uda69; return this; }
	public TaskBaseBuilder uda70(String uda70) { this.uda70 = uda70; return this; }
	public TaskBaseBuilder uda71(String uda71) { this.uda71 = uda71; return this; }
	public TaskBaseBuilder uda72(String uda72) { this.uda72 = uda72; return this; }
	public TaskBaseBuilder uda73(String uda73) { this.uda73 = uda73; return this; }
	public TaskBaseBuilder uda74(String uda74) { this.uda74 = uda74; return this; }
	public TaskBaseBuilder uda75(String uda75) { this.uda75 = uda75; return this; }
	public TaskBaseBuilder uda76(String uda76) { this.uda76 = uda76; return this; }
	public TaskBaseBuilder uda77(String uda77) { this.uda77 = uda77; return this; }
	public TaskBaseBuilder uda78(String uda78) { this.uda78 = uda78; return this; }
	public TaskBaseBuilder uda79(String uda79) { this.uda79 = uda79; return this; }
	/**
	 * Each of these string setters, like the others, is one the constructor receives immediately
	 * after the uda79 value.
	 */
	public TaskBaseBuilder knowledgeType(String knowledgeType) { this.knowledgeType = knowledgeType; return this; }
	public TaskBaseBuilder isMilestoneFlag(String isMilestoneFlag) { this.isMilestoneFlag = isMilestoneFlag; return this; }
	public TaskBaseBuilder hasTaskFlag(String hasTaskFlag) { this.hasTaskFlag = hasTaskFlag; return this; }
	public TaskBaseBuilder isOnCPFlag(String isOnCPFlag) { this.isOnCPFlag = isOnCPFlag; return this; }
	
	/**
	 * The only int setter in this last group. It goes to the constructor between isOnCPFlag and
	 * createdFromMPPFlag.
	 */
	public TaskBaseBuilder mppTaskUniqueID(int mppTaskUniqueID) { this.mppTaskUniqueID = mppTaskUniqueID; return this; }
	public TaskBaseBuilder createdFromMPPFlag(String createdFromMPPFlag) { this.createdFromMPPFlag = createdFromMPPFlag; return this; }
	/**
	 * Stored as a single string, and any internal format is left to TaskBase. An unset value
	 * reaches the constructor as the empty string.
	 */
	public TaskBaseBuilder lockedColumnsRefNumbers(String lockedColumnsRefNumbers) { this.lockedColumnsRefNumbers = lockedColumnsRefNumbers; return this; }
	public TaskBaseBuilder containSubTaskFlag(String containSubTaskFlag) { this.containSubTaskFlag = containSubTaskFlag; return this; }
	
	/**
	 * Private, and called only from build. It restores each field that has a setter to the value
	 * it was declared with, so a reused builder starts every object from the same defaults as a
	 * new one.
	 */
	private void reset() {
		// Keys go back to 0. If any of these were left out, the next build would silently reuse
		// the previous task's keys.
		taskObjKey = 0;
		companyKey = 0;
		projObjKey = 0;
		parentObjKey = 0;
		parentObjType = 0;
		seqNo = 0;
		stateKey = 0;
		taskOwnerKey = 0;
		projName = StringUtils.EMPTY;
		stateName = StringUtils.EMPTY;
		taskOwnerID = StringUtils.EMPTY;
		taskOwnerName = StringUtils.EMPTY;
		processKey = 0;
		processID = StringUtils.EMPTY;
		processName = StringUtils.EMPTY;
		processInstanceKey = 0;
		stateInstanceKey = 0;
		// Timestamps go back to null, which also drops the builder's references to the caller's
		// Timestamp objects.
		deadline = null;
		nextInCharge = StringUtils.EMPTY;
		topicSummary = StringUtils.EMPTY;
		createdAt = null;
		lastModifiedAt = null;
		createdBy = 0;
		createdByID = StringUtils.EMPTY;
		createdByName = StringUtils.EMPTY;
		isArchivedFlag = StringUtils.EMPTY;
		// Must be cleared along with the others. It is applied outside the constructor, so a stale
		// value would otherwise be written onto the next TaskBase.
		isParentArchivedFlag = StringUtils.EMPTY;
		isMultiDecisionFlag = StringUtils.EMPTY;
		taskID = StringUtils.EMPTY;
		taskDesc = StringUtils.EMPTY;
		accessList = StringUtils.EMPTY;
		userGroupAccessList = StringUtils.EMPTY;
		subTeamAccessList = StringUtils.EMPTY;
		orgAccessList = StringUtils.EMPTY;
		hasDocFlag = StringUtils.EMPTY;
		hasUdaSet2TaskFlag = StringUtils.EMPTY;
		hasUdaSet3TaskFlag = StringUtils.EMPTY;
		hasUdaSet4TaskFlag = StringUtils.EMPTY;
		hasUdaSet6TaskFlag = StringUtils.EMPTY;
		hasUdaSet7TaskFlag = StringUtils.EMPTY;
		hasIssueFlag = StringUtils.EMPTY;
		locked = StringUtils.EMPTY;
		locked_by = 0;
		projStatus = 0;
		projIsFinishedStateFlag = StringUtils.EMPTY;
		projIsRejectedStateFlag = StringUtils.EMPTY;
		
		udaSet = 0;
		sdaSet = 0;
		
		// Schedule ints and percentages are zeroed. An unset value in the next build then reads as
		// 0 rather than the previous task's figure.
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
		estimatedFinish = 0;
		remainingDuration = 0;
		originalDuration = 0;
		durationAtCompletion = 0;
		actualDuration = 0;
		baselineDuration = 0;
		totalFloat = 0;
		
		startDateVariance = 0;
		finishDateVariance = 0;
		schedulePercentage = 0.0f;
		performancePercentage = 0.0f;
		
		percentageEstMethod = 0;
		normalWeight = 0;
		absWeight = 0;
		percentCompletionInPeriod = 0.0f;
		percentCompletionToDate = 0.0f;		
		
		// All sda and uda slots return to the empty string, so a slot filled for one task is blank
		// for the next unless it is set again.
		sda0 = StringUtils.EMPTY;
		sda1 = StringUtils.EMPTY;
		sda2 = StringUtils.EMPTY;
		sda3 = StringUtils.EMPTY;
		sda4 = StringUtils.EMPTY;
		sda5 = StringUtils.EMPTY;
		sda6 = StringUtils.EMPTY;
		sda7 = StringUtils.EMPTY;
		sda8 = StringUtils.EMPTY;
		sda9 = StringUtils.EMPTY;
		sda10 = StringUtils.EMPTY;
		sda11 = StringUtils.EMPTY;
		sda12 = StringUtils.EMPTY;
		sda13 = StringUtils.EMPTY;
		sda14 = StringUtils.EMPTY;
		sda15 = StringUtils.EMPTY;
		sda16 = StringUtils.EMPTY;
		sda17 = StringUtils.EMPTY;
		sda18 = StringUtils.EMPTY;
		sda19 = StringUtils.EMPTY;
		
		uda0 = StringUtils.EMPTY;
		uda1 = StringUtils.EMPTY;
		uda2 = StringUtils.EMPTY;
		uda3 = StringUtils.EMPTY;
		uda4 = StringUtils.EMPTY;
		uda5 = StringUtils.EMPTY;
		uda6 = StringUtils.EMPTY;
		uda7 = StringUtils.EMPTY;
		uda8 = StringUtils.EMPTY;
		uda9 = StringUtils.EMPTY;
		uda10 = StringUtils.EMPTY;
		uda11 = StringUtils.EMPTY;
		uda12 = StringUtils.EMPTY;
		uda13 = StringUtils.EMPTY;
		uda14 = StringUtils.EMPTY;
		uda15 = StringUtils.EMPTY;
		uda16 = StringUtils.EMPTY;
		uda17 = StringUtils.EMPTY;
		uda18 = StringUtils.EMPTY;
		uda19 = StringUtils.EMPTY;
		
		uda60 = StringUtils.EMPTY;
		uda61 = StringUtils.EMPTY;
		uda62 = StringUtils.EMPTY;
		uda63 = StringUtils.EMPTY;
		uda64 = StringUtils.EMPTY;
		uda65 = StringUtils.EMPTY;
		uda66 = StringUtils.EMPTY;
		uda67 = StringUtils.EMPTY;
		uda68 = StringUtils.EMPTY;
		uda69 = StringUtils.EMPTY;
		uda70 = StringUtils.EMPTY;
		uda71 = StringUtils.EMPTY;
		uda72 = StringUtils.EMPTY;
		uda73 = StringUtils.EMPTY;
		uda74 = StringUtils.EMPTY;
		uda75 = StringUtils.EMPTY;
		uda76 = StringUtils.EMPTY;
		uda77 = StringUtils.EMPTY;
		uda78 = StringUtils.EMPTY;
		uda79 = StringUtils.EMPTY;
		
		knowledgeType = StringUtils.EMPTY;
		isMilestoneFlag = StringUtils.EMPTY;
		hasTaskFlag = StringUtils.EMPTY;
		isOnCPFlag = StringUtils.EMPTY;
		
		// This last group mirrors the final setters: the int key returns to 0 and the three
		// strings return to empty.
		mppTaskUniqueID = 0;
		createdFromMPPFlag = StringUtils.EMPTY;
		lockedColumnsRefNumbers = StringUtils.EMPTY;
		containSubTaskFlag = StringUtils.EMPTY;
	}
}
