/*
 * Models one project task for the rest of the program. It answers who may see, edit, lock, unlock
 * or download from it, and what each uda, sda and built-in attribute (bia) shows. It also gives
 * the schedule dates and durations that the Gantt and scheduling code read and write. Names and
 * formatted values depend on a ProjAttribute set after loading; while none is set, the task ID
 * stands in. Process state, counter-signs, WBS codes and dependencies are fetched on demand
 * through the four services that Spring injects through @Configurable. Outside code also sets the
 * parent-archived flag, the Gantt text dates and the critical-path mark after construction.
 */
package com.fenmetia.tm.data;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.app.AppConstants;
import com.fenmetia.tm.data.dao.TaskDaoIF;
import com.fenmetia.tm.data.schedule.TaskDependencyCollection;
import com.fenmetia.tm.data.schedule.TaskDependencySlice;
import com.fenmetia.tm.db.CtuResultSetAdapter;
import com.fenmetia.tm.server.CompanyIF;
import com.fenmetia.tm.server.ProjectIF;
import com.fenmetia.tm.server.TaskFlowIF;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowire;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Configurable;

/**
 * One task row with its scheduling, access, sda/uda and flag columns, as TaskDao selects it.
 * Like TopicBase, the constructors fill the fields and then derive the uda and sda slots, the
 * date objects and the access map once through init(); setters of single uda values keep the
 * slot in step, other setters do not rebuild the derived values.
 */
@Configurable(autowire = Autowire.BY_TYPE)
public class TaskBase
  extends TimeBasedWorkPackageImpl
  implements UdaEnabled, SdaEnabled, WorkPackage, LuceneSubject, Authorization, ParentArchiveEnabled, Comparable<TaskBase>
{
	/**
	 * Used only for warnings in methods that catch a failed lookup and return a fallback instead.
	 */
	private static final Logger log = LoggerFactory.getLogger(TaskBase.class);

	/**
	 * Used only by loadProject to turn the company key into a Company. Being transient, the four
	 * services are left out of Java serialization and are null in a deserialized copy.
	 */
	@Autowired
	private transient CompanyIF companyIF;

	/**
	 * Needed by the parent access check and by the WBS code and location lookups.
	 */
	@Autowired
	private transient ProjectIF projectIF;

	/**
	 * Needed to load the current state instance and the process counter-sign.
	 */
	@Autowired
	private transient TaskFlowIF taskFlowIF;

	/**
	 * Read only in getTaskDependencyCollection, when no collection was set on the task.
	 */
	@Autowired
	private transient TaskDaoIF taskDao;

	// ---- columns, in the order of the constructor and of TaskDao's select list ----
	private int taskObjKey;
	private int companyKey;
	private int projObjKey;
	/**
	 * Equals projObjKey for a task placed directly under the project; several methods test exactly
	 * that equality.
	 */
	private int parentObjKey;
	/**
	 * Compared with AppConstants.OBJ_TYPE_TASK in isSubTask to tell a task under a task from one
	 * under something else.
	 */
	private int parentObjType;
	private int seqNo;
	private int stateKey;
	private int taskOwnerKey;
	private String projName;
	private String stateName;
	private String taskOwnerID;
	private String taskOwnerName;
	private int processKey;
	private String processID;
	private String processName;
	private int processInstanceKey;
	private int stateInstanceKey;
	private Timestamp deadline;
	/**
	 * Text of the users in charge, with each user ID in parentheses and an optional "*" after it;
	 * isAppointedTo searches it.
	 */
	private String nextInCharge;
	private String topicSummary;
	private Timestamp createdAt;
	private Timestamp lastModifiedAt;
	private int createdBy;
	private String createdByID;
	private String createdByName;
	/**
	 * "Y" marks the task itself archived; any other value, null included, does not.
	 */
	private String isArchivedFlag;
	private String isMultiDecisionFlag;
	private String taskID;
	private String taskDesc;
	/**
	 * A comma list of user IDs, or exactly "*" for everyone. It is read into the access map once,
	 * when the object is built.
	 */
	private String accessList;
	private String userGroupAccessList;
	private String subTeamAccessList;
	private String orgAccessList;
	private String hasDocFlag;
	private String hasUdaSet2TaskFlag;
	private String hasUdaSet3TaskFlag;
	private String hasUdaSet4TaskFlag;
	private String hasUdaSet6TaskFlag;
	private String hasUdaSet7TaskFlag;
	private String hasIssueFlag;
	/**
	 * "Y" means locked. locked_by holds the user key of the lock holder and is compared in
	 * canEdit, canUnlock and lockedBy.
	 */
	private String lockedFlag;
	private int locked_by;
	private int projStatus;
	private String projIsFinishedStateFlag;
	private String projIsRejectedStateFlag;
	/**
	 * Selects which uda and sda definitions and which task key index apply to this task. The same
	 * set number is also tested against the AppConstants set constants.
	 */
	private int udaSet;
	private int sdaSet;
	/**
	 * The schedule dates are yyyymmdd integers; init() turns each into the matching CtuDate field.
	 */
	private int earlyStart;
	private int earlyFinish;
	private int lateStart;
	private int lateFinish;
	private int actualStart;
	private int actualFinish;
	private int plannedStart;
	private int plannedFinish;
	private int baselineStart;
	private int baselineFinish;
	private int estimatedFinish;
	private int remainingDuration;
	private int originalDuration;
	private int durationAtCompletion;
	private int actualDuration;
	private int baselineDuration;
	private int totalFloat;
	private int startDateVariance;
	private int finishDateVariance;
	private float schedulePercentage;
	private float performancePercentage;
	private int percentageEstMethod;
	/**
	 * getWeight uses absWeight when it is zero or more, and falls back to normalWeight only for a
	 * negative absWeight.
	 */
	private int normalWeight;
	private int absWeight;
	private float percentCompletionInPeriod;
	private float percentCompletionToDate;
	/**
	 * sda0 to sda19 are mirrored in _sdaArray, where the index equals the sda ref number.
	 */
	private String sda0;
	private String sda1;
	private String sda2;
	private String sda3;
	private String sda4;
	private String sda5;
	private String sda6;
	private String sda7;
	private String sda8;
	private String sda9;
	private String sda10;
	private String sda11;
	private String sda12;
	private String sda13;
	private String sda14;
	private String sda15;
	private String sda16;
	private String sda17;
	private String sda18;
	private String sda19;
	/**
	 * uda0 to uda19 and uda60 to uda79 are mirrored in _udaArray through udaSlot.
	 */
	private String uda0;
	private String uda1;
	private String uda2;
	private String uda3;
	private String uda4;
	private String uda5;
	private String uda6;
	private String uda7;
	private String uda8;
	private String uda9;
	private String uda10;
	private String uda11;
	private String uda12;
	private String uda13;
	private String uda14;
	private String uda15;
	private String uda16;
	private String uda17;
	private String uda18;
	private String uda19;
	private String uda60;
	private String uda61;
	private String uda62;
	private String uda63;
	private String uda64;
	private String uda65;
	private String uda66;
	private String uda67;
	private String uda68;
	private String uda69;
	private String uda70;
	private String uda71;
	private String uda72;
	private String uda73;
	private String uda74;
	private String uda75;
	private String uda76;
	private String uda77;
	private String uda78;
	private String uda79;
	private String knowledgeTypes;
	private String isMilestoneFlag;
	private String hasTaskFlag;
	private String isOnCPFlag;
	private int mppTaskUniqueID;
	private String createdFromMPPFlag;
	/**
	 * Stored and returned only; no method here reads it.
	 */
	private String lockedColumnsRefNumbers;
	private String containSubTaskFlag;
	private int attachmentNumber;
	/**
	 * Constraint type and date from an imported sheet. A row read with taskColumnsOnly leaves both
	 * at 0, and getBiaValue shows a date of 0 or less as blank.
	 */
	private int constraintTypeFromXls;
	private int constraintDateFromXls;

	/**
	 * Arguments are positional and follow the column order of TaskDao's select list, with the
	 * constraint type and date (yyyymmdd) read from an imported sheet last. Many neighbours share a
	 * type, so a swapped pair still compiles.
	 */
	public TaskBase(int taskObjKey, int companyKey, int projObjKey, int parentObjKey, int parentObjType, int seqNo, int stateKey, int taskOwnerKey, String projName, String stateName, String taskOwnerID, String taskOwnerName, int processKey, String processID, String processName, int processInstanceKey, int stateInstanceKey, Timestamp deadline, String nextInCharge, String topicSummary, Timestamp createdAt, Timestamp lastModifiedAt, int createdBy, String createdByID, String createdByName, String isArchivedFlag, String isMultiDecisionFlag, String taskID, String taskDesc, String accessList, String userGroupAccessList, String subTeamAccessList, String orgAccessList, String hasDocFlag, String hasUdaSet2TaskFlag, String hasUdaSet3TaskFlag, String hasUdaSet4TaskFlag, String hasUdaSet6TaskFlag, String hasUdaSet7TaskFlag, String hasIssueFlag, String lockedFlag, int locked_by, int projStatus, String projIsFinishedStateFlag, String projIsRejectedStateFlag, int udaSet, int sdaSet, int earlyStart, int earlyFinish, int lateStart, int lateFinish, int actualStart, int actualFinish, int plannedStart, int plannedFinish, int baselineStart, int baselineFinish, int estimatedFinish, int remainingDuration, int originalDuration, int durationAtCompletion, int actualDuration, int baselineDuration, int totalFloat, int startDateVariance, int finishDateVariance, float schedulePercentage, float performancePercentage, int percentageEstMethod, int normalWeight, int absWeight, float percentCompletionInPeriod, float percentCompletionToDate, String sda0, String sda1, String sda2, String sda3, String sda4, String sda5, String sda6, String sda7, String sda8, String sda9, String sda10, String sda11, String sda12, String sda13, String sda14, String sda15, String sda16, String sda17, String sda18, String sda19, String uda0, String uda1, String uda2, String uda3, String uda4, String uda5, String uda6, String uda7, String uda8, String uda9, String uda10, String uda11, String uda12, String uda13, String uda14, String uda15, String uda16, String uda17, String uda18, String uda19, String uda60, String uda61, String uda62, String uda63, String uda64, String uda65, String uda66, String uda67, String uda68, String uda69, String uda70, String uda71, String uda72, String uda73, String uda74, String uda75, String uda76, String uda77, String uda78, String uda79, String knowledgeTypes, String isMilestoneFlag, String hasTaskFlag, String isOnCPFlag, int mppTaskUniqueID, String createdFromMPPFlag, String lockedColumnsRefNumbers, String containSubTaskFlag, int attachmentNumber, int constraintTypeFromXls, int constraintDateFromXls) {
		this.taskObjKey = taskObjKey;
		this.companyKey = companyKey;
		this.projObjKey = projObjKey;
		this.parentObjKey = parentObjKey;
		this.parentObjType = parentObjType;
		this.seqNo = seqNo;
		this.stateKey = stateKey;
		this.taskOwnerKey = taskOwnerKey;
		this.projName = projName;
		this.stateName = stateName;
		this.taskOwnerID = taskOwnerID;
		this.taskOwnerName = taskOwnerName;
		this.processKey = processKey;
		this.processID = processID;
		this.processName = processName;
		this.processInstanceKey = processInstanceKey;
		this.stateInstanceKey = stateInstanceKey;
		this.deadline = deadline;
		this.nextInCharge = nextInCharge;
		this.topicSummary = topicSummary;
		this.createdAt = createdAt;
		this.lastModifiedAt = lastModifiedAt;
		this.createdBy = createdBy;
		this.createdByID = createdByID;
		this.createdByName = createdByName;
		this.isArchivedFlag = isArchivedFlag;
		this.isMultiDecisionFlag = isMultiDecisionFlag;
		this.taskID = taskID;
		this.taskDesc = taskDesc;
		this.accessList = accessList;
		this.userGroupAccessList = userGroupAccessList;
		this.subTeamAccessList = subTeamAccessList;
		this.orgAccessList = orgAccessList;
		this.hasDocFlag = hasDocFlag;
		this.hasUdaSet2TaskFlag = hasUdaSet2TaskFlag;
		this.hasUdaSet3TaskFlag = hasUdaSet3TaskFlag;
		this.hasUdaSet4TaskFlag = hasUdaSet4TaskFlag;
		this.hasUdaSet6TaskFlag = hasUdaSet6TaskFlag;
		this.hasUdaSet7TaskFlag = hasUdaSet7TaskFlag;
		this.hasIssueFlag = hasIssueFlag;
		this.lockedFlag = lockedFlag;
		this.locked_by = locked_by;
		this.projStatus = projStatus;
		this.projIsFinishedStateFlag = projIsFinishedStateFlag;
		this.projIsRejectedStateFlag = projIsRejectedStateFlag;
		this.udaSet = udaSet;
		this.sdaSet = sdaSet;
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
		this.estimatedFinish = estimatedFinish;
		this.remainingDuration = remainingDuration;
		this.originalDuration = originalDuration;
		this.durationAtCompletion = durationAtCompletion;
		this.actualDuration = actualDuration;
		this.baselineDuration = baselineDuration;
		this.totalFloat = totalFloat;
		this.startDateVariance = startDateVariance;
		this.finishDateVariance = finishDateVariance;
		this.schedulePercentage = schedulePercentage;
		this.performancePercentage = performancePercentage;
		this.percentageEstMethod = percentageEstMethod;
		this.normalWeight = normalWeight;
		this.absWeight = absWeight;
		this.percentCompletionInPeriod = percentCompletionInPeriod;
		this.percentCompletionToDate = percentCompletionToDate;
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
		this.uda0 = uda0;
		this.uda1 = uda1;
		this.uda2 = uda2;
		this.uda3 = uda3;
		this.uda4 = uda4;
		this.uda5 = uda5;
		this.uda6 = uda6;
		this.uda7 = uda7;
		this.uda8 = uda8;
		this.uda9 = uda9;
		this.uda10 = uda10;
		this.uda11 = uda11;
		this.uda12 = uda12;
		this.uda13 = uda13;
		this.uda14 = uda14;
		this.uda15 = uda15;
		this.uda16 = uda16;
		this.uda17 = uda17;
		this.uda18 = uda18;
		this.uda19 = uda19;
		this.uda60 = uda60;
		this.uda61 = uda61;
		this.uda62 = uda62;
		this.uda63 = uda63;
		this.uda64 = uda64;
		this.uda65 = uda65;
		this.uda66 = uda66;
		this.uda67 = uda67;
		this.uda68 = uda68;
		this.uda69 = uda69;
		this.uda70 = uda70;
		this.uda71 = uda71;
		this.uda72 = uda72;
		this.uda73 = uda73;
		this.uda74 = uda74;
		this.uda75 = uda75;
		this.uda76 = uda76;
		this.uda77 = uda77;
		this.uda78 = uda78;
		this.uda79 = uda79;
		this.knowledgeTypes = knowledgeTypes;
		this.isMilestoneFlag = isMilestoneFlag;
		this.hasTaskFlag = hasTaskFlag;
		this.isOnCPFlag = isOnCPFlag;
		this.mppTaskUniqueID = mppTaskUniqueID;
		this.createdFromMPPFlag = createdFromMPPFlag;
		this.lockedColumnsRefNumbers = lockedColumnsRefNumbers;
		this.containSubTaskFlag = containSubTaskFlag;
		this.attachmentNumber = attachmentNumber;
		this.constraintTypeFromXls = constraintTypeFromXls;
		this.constraintDateFromXls = constraintDateFromXls;
		// Must stay after every assignment. init() copies the uda and sda fields into the arrays
		// and parses the date integers, so calling it earlier would capture nulls and zeros.
		init();
	}

	/**
	 * Reads the columns of TaskDao's select list by position (1 to 144), so the query must keep
	 * that order: constraint type and date come before the attachment count there.
	 */
	public TaskBase(ResultSet rs) throws SQLException {
		// false makes the shared reader also take columns 142 to 144.
		this(rs, false);
	}

	/**
	 * With taskColumnsOnly only columns 1 to 141 are read (up to contain_tasks), for selects such
	 * as SPProjDao's that go on with columns of their own.
	 */
	protected TaskBase(ResultSet rs, boolean taskColumnsOnly) throws SQLException {
		// Every read is by position, so adding or moving a column in the select shifts all later
		// fields.
		CtuResultSetAdapter rsAdapter = new CtuResultSetAdapter(rs);
		this.taskObjKey = rsAdapter.getInt(1);
		this.companyKey = rsAdapter.getInt(2);
		this.projObjKey = rsAdapter.getInt(3);
		this.parentObjKey = rsAdapter.getInt(4);
		this.parentObjType = rsAdapter.getInt(5);
		this.seqNo = rsAdapter.getInt(6);
		this.stateKey = rsAdapter.getInt(7);
		this.taskOwnerKey = rsAdapter.getInt(8);
		this.projName = rsAdapter.getString(9);
		this.stateName = rsAdapter.getString(10);
		this.taskOwnerID = rsAdapter.getString(11);
		this.taskOwnerName = rsAdapter.getString(12);
		this.processKey = rsAdapter.getInt(13);
		this.processID = rsAdapter.getString(14);
		this.processName = rsAdapter.getString(15);
		this.processInstanceKey = rsAdapter.getInt(16);
		this.stateInstanceKey = rsAdapter.getInt(17);
		this.deadline = rsAdapter.getTimestamp(18);
		this.nextInCharge = rsAdapter.getString(19);
		this.topicSummary = rsAdapter.getString(20);
		this.createdAt = rsAdapter.getTimestamp(21);
		this.lastModifiedAt = rsAdapter.getTimestamp(22);
		this.createdBy = rsAdapter.getInt(23);
		this.createdByID = rsAdapter.getString(24);
		this.createdByName = rsAdapter.getString(25);
		this.isArchivedFlag = rsAdapter.getString(26);
		this.isMultiDecisionFlag = rsAdapter.getString(27);
		this.taskID = rsAdapter.getString(28);
		this.taskDesc = rsAdapter.getString(29);
		this.accessList = rsAdapter.getString(30);
		this.userGroupAccessList = rsAdapter.getString(31);
		this.subTeamAccessList = rsAdapter.getString(32);
		this.orgAccessList = rsAdapter.getString(33);
		this.hasDocFlag = rsAdapter.getString(34);
		this.hasUdaSet2TaskFlag = rsAdapter.getString(35);
		this.hasUdaSet3TaskFlag = rsAdapter.getString(36);
		this.hasUdaSet4TaskFlag = rsAdapter.getString(37);
		this.hasUdaSet6TaskFlag = rsAdapter.getString(38);
		this.hasUdaSet7TaskFlag = rsAdapter.getString(39);
		this.hasIssueFlag = rsAdapter.getString(40);
		this.lockedFlag = rsAdapter.getString(41);
		this.locked_by = rsAdapter.getInt(42);
		this.projStatus = rsAdapter.getInt(43);
		this.projIsFinishedStateFlag = rsAdapter.getString(44);
		this.projIsRejectedStateFlag = rsAdapter.getString(45);
		this.udaSet = rsAdapter.getInt(46);
		this.sdaSet = rsAdapter.getInt(47);
		this.earlyStart = rsAdapter.getInt(48);
		this.earlyFinish = rsAdapter.getInt(49);
		this.lateStart = rsAdapter.getInt(50);
		this.lateFinish = rsAdapter.getInt(51);
		this.actualStart = rsAdapter.getInt(52);
		this.actualFinish = rsAdapter.getInt(53);
		this.plannedStart = rsAdapter.getInt(54);
		this.plannedFinish = rsAdapter.getInt(55);
		this.baselineStart = rsAdapter.getInt(56);
		this.baselineFinish = rsAdapter.getInt(57);
		this.estimatedFinish = rsAdapter.getInt(58);
		this.remainingDuration = rsAdapter.getInt(59);
		this.originalDuration = rsAdapter.getInt(60);
		this.durationAtCompletion = rsAdapter.getInt(61);
		this.actualDuration = rsAdapter.getInt(62);
		this.baselineDuration = rsAdapter.getInt(63);
		this.totalFloat = rsAdapter.getInt(64);
		this.startDateVariance = rsAdapter.getInt(65);
		this.finishDateVariance = rsAdapter.getInt(66);
		this.schedulePercentage = rsAdapter.getFloat(67);
		this.performancePercentage = rsAdapter.getFloat(68);
		this.percentageEstMethod = rsAdapter.getInt(69);
		this.normalWeight = rsAdapter.getInt(70);
		this.absWeight = rsAdapter.getInt(71);
		this.percentCompletionInPeriod = rsAdapter.getFloat(72);
		this.percentCompletionToDate = rsAdapter.getFloat(73);
		this.sda0 = rsAdapter.getString(74);
		this.sda1 = rsAdapter.getString(75);
		this.sda2 = rsAdapter.getString(76);
		this.sda3 = rsAdapter.getString(77);
		this.sda4 = rsAdapter.getString(78);
		this.sda5 = rsAdapter.getString(79);
		this.sda6 = rsAdapter.getString(80);
		this.sda7 = rsAdapter.getString(81);
		this.sda8 = rsAdapter.getString(82);
		this.sda9 = rsAdapter.getString(83);
		this.sda10 = rsAdapter.getString(84);
		this.sda11 = rsAdapter.getString(85);
		this.sda12 = rsAdapter.getString(86);
		this.sda13 = rsAdapter.getString(87);
		this.sda14 = rsAdapter.getString(88);
		this.sda15 = rsAdapter.getString(89);
		this.sda16 = rsAdapter.getString(90);
		this.sda17 = rsAdapter.getString(91);
		this.sda18 = rsAdapter.getString(92);
		this.sda19 = rsAdapter.getString(93);
		this.uda0 = rsAdapter.getString(94);
		this.uda1 = rsAdapter.getString(95);
		this.uda2 = rsAdapter.getString(96);
		this.uda3 = rsAdapter.getString(97);
		this.uda4 = rsAdapter.getString(98);
		this.uda5 = rsAdapter.getString(99);
		this.uda6 = rsAdapter.getString(100);
		this.uda7 = rsAdapter.getString(101);
		this.uda8 = rsAdapter.getString(102);
		this.uda9 = rsAdapter.getString(103);
		this.uda10 = rsAdapter.getString(104);
		this.uda11 = rsAdapter.getString(105);
		this.uda12 = rsAdapter.getString(106);
		this.uda13 = rsAdapter.getString(107);
		this.uda14 = rsAdapter.getString(108);
		this.uda15 = rsAdapter.getString(109);
		this.uda16 = rsAdapter.getString(110);
		this.uda17 = rsAdapter.getString(111);
		this.uda18 = rsAdapter.getString(112);
		this.uda19 = rsAdapter.getString(113);
		this.uda60 = rsAdapter.getString(114);
		this.uda61 = rsAdapter.getString(115);
		this.uda62 = rsAdapter.getString(116);
		this.uda63 = rsAdapter.getString(117);
		this.uda64 = rsAdapter.getString(118);
		this.uda65 = rsAdapter.getString(119);
		this.uda66 = rsAdapter.getString(120);
		this.uda67 = rsAdapter.getString(121);
		this.uda68 = rsAdapter.getString(122);
		this.uda69 = rsAdapter.getString(123);
		this.uda70 = rsAdapter.getString(124);
		this.uda71 = rsAdapter.getString(125);
		this.uda72 = rsAdapter.getString(126);
		this.uda73 = rsAdapter.getString(127);
		this.uda74 = rsAdapter.getString(128);
		this.uda75 = rsAdapter.getString(129);
		this.uda76 = rsAdapter.getString(130);
		this.uda77 = rsAdapter.getString(131);
		this.uda78 = rsAdapter.getString(132);
		this.uda79 = rsAdapter.getString(133);
		this.knowledgeTypes = rsAdapter.getString(134);
		this.isMilestoneFlag = rsAdapter.getString(135);
		this.hasTaskFlag = rsAdapter.getString(136);
		this.isOnCPFlag = rsAdapter.getString(137);
		this.mppTaskUniqueID = rsAdapter.getInt(138);
		this.createdFromMPPFlag = rsAdapter.getString(139);
		this.lockedColumnsRefNumbers = rsAdapter.getString(140);
		this.containSubTaskFlag = rsAdapter.getString(141);
		// When skipped, the three fields keep Java's default 0.
		if (!taskColumnsOnly) {
			this.constraintTypeFromXls = rsAdapter.getInt(142);
			this.constraintDateFromXls = rsAdapter.getInt(143);
			this.attachmentNumber = rsAdapter.getInt(144);
		}
		// Runs after all columns are read, for the same reason as in the other constructor.
		init();
	}

	// ---- derived in init(), like TopicBase ----
	/** Slots 0-19 hold uda0-uda19 and slots 20-39 hold uda60-uda79. */
	private String[] _udaArray = new String[40];
	/**
	 * Index equals the sda ref number. The initial arrays and empty CtuDates here exist before the
	 * constructor body runs and are replaced by init().
	 */
	private String[] _sdaArray = new String[20];
	/**
	 * init() replaces each of these with the converted date or an empty CtuDate; the matching
	 * setters such as setPS replace them later.
	 */
	private CtuDate plannedStartDay = new CtuDate();
	private CtuDate plannedFinishDay = new CtuDate();
	private CtuDate baselineStartDay = new CtuDate();
	private CtuDate baselineFinishDay = new CtuDate();
	private CtuDate earlyStartDay = new CtuDate();
	private CtuDate earlyFinishDay = new CtuDate();
	private CtuDate lateStartDay = new CtuDate();
	private CtuDate lateFinishDay = new CtuDate();
	private CtuDate actualStartDay = new CtuDate();
	private CtuDate actualFinishDay = new CtuDate();
	private CtuDate estimatedFinishDay = new CtuDate();
	/**
	 * Keys and values are equal and only containsKey is used, so the map works as a set. It is
	 * filled only by initAccess, and later calls to the list setters do not change it.
	 */
	private HashMap<String, String> _accessMap = new HashMap<>();
	/**
	 * Set only by an access list of exactly "*"; it then decides inAccessList on its own.
	 */
	private boolean _allowAll = false;

	// ---- state set from outside after loading ----
	private String isParentArchivedFlag = "N";
	/**
	 * getTmpWBSCode returns "" when this is null, so setting null is harmless for readers.
	 */
	private String tmpWBSCode = "";
	/**
	 * Starts false for every loaded row until setPersistedInDb changes it.
	 */
	private boolean persistedInDb = false;
	/**
	 * -1 until setTaskStatusCode sets a value; nothing here computes it.
	 */
	private int taskStatusCode = -1;
	private boolean onTheCriticalPath = false;
	/**
	 * Null until setProjAttribute is called. While null, getName gives the task ID and the
	 * formatted uda and sda values are the raw text.
	 */
	private ProjAttribute projAttribute;
	/**
	 * When set, getSummary returns it instead of the task's name.
	 */
	private String luceneSummary;
	/**
	 * Cache for getWBSCode and getWBSLocation; it stays null until a lookup succeeds.
	 */
	private String wbsCode;
	private String wbsLocation;
	/**
	 * Plain yyyymmdd text; the getters parse it again on each call.
	 */
	private String estBeginDate;
	private String estEndDate;
	private String beginDate;
	private String endDate;

	/** The project version the row belongs to; only SPTaskBase rows carry one. */
	protected int version;

	/**
	 * Stays 0 for a plain TaskBase, since only the SPTaskBase constructors assign it.
	 */
	public int getVersion() {
		return this.version;
	}

	private void init() {
		// Slot i holds uda i for 0 to 19, and slot 20 + j holds uda 60 + j, which is the mapping
		// udaSlot computes. For example, uda65 lands in slot 25.
		String[] udas = { uda0, uda1, uda2, uda3, uda4, uda5, uda6, uda7, uda8, uda9, uda10, uda11, uda12, uda13, uda14,
				uda15, uda16, uda17, uda18, uda19, uda60, uda61, uda62, uda63, uda64, uda65, uda66, uda67, uda68, uda69, uda70,
				uda71, uda72, uda73, uda74, uda75, uda76, uda77, uda78, uda79 };
		this._udaArray = udas;
		String[] sdas = { sda0, sda1, sda2, sda3, sda4, sda5, sda6, sda7, sda8, sda9, sda10, sda11, sda12, sda13, sda14,
				sda15, sda16, sda17, sda18, sda19 };
		this._sdaArray = sdas;
		// Each date is converted on its own; a value CtuDate rejects keeps the empty default.
		this.plannedStartDay = toDay(this.plannedStart);
		this.plannedFinishDay = toDay(this.plannedFinish);
		this.baselineStartDay = toDay(this.baselineStart);
		this.baselineFinishDay = toDay(this.baselineFinish);
		this.earlyStartDay = toDay(this.earlyStart);
		this.earlyFinishDay = toDay(this.earlyFinish);
		this.lateStartDay = toDay(this.lateStart);
		this.lateFinishDay = toDay(this.lateFinish);
		this.actualStartDay = toDay(this.actualStart);
		this.actualFinishDay = toDay(this.actualFinish);
		this.estimatedFinishDay = toDay(this.estimatedFinish);
		// Access is derived from the list fields alone, so it can run after the dates without any
		// ordering issue.
		initAccess();
	}

	/**
	 * Any exception from CtuDate yields an empty CtuDate instead of null, so the date getters
	 * never return null after init().
	 */
	private static CtuDate toDay(int yyyymmdd) {
		try {
			return new CtuDate(yyyymmdd);
		} catch (Exception e) {
			return new CtuDate();
		}
	}

	/**
	 * Same keys as TopicBase: plain user IDs, and "G#", "S#" and "O#" before group, subteam and
	 * org tokens. An access list of exactly "*" opens the task to everyone.
	 */
	private void initAccess() {
		// A null user list skips the user IDs, but the group, subteam and org lists are still
		// read.
		if (this.accessList != null) {
			// Only the exact text "*" opens the task. The return also skips the other three lists,
			// so the map stays empty. A value such as " *" is tokenized as the ID "*".
			if (this.accessList.equals("*")) {
				this._allowAll = true;
				return;
			}
			// User IDs are stored without a prefix, so they can never collide with the "G#", "S#"
			// or "O#" keys.
			putTokens(this.accessList, "");
		}
		putTokens(this.userGroupAccessList, "G#");
		putTokens(this.subTeamAccessList, "S#");
		putTokens(this.orgAccessList, "O#");
	}

	/**
	 * StringTokenizer skips empty pieces between commas, and each token is trimmed. With prefix
	 * "G#", the list "10, ,12" stores "G#10" and "G#12". A duplicate token simply overwrites its
	 * own entry.
	 */
	private void putTokens(String list, String prefix) {
		if (list == null) {
			return;
		}
		StringTokenizer tokens = new StringTokenizer(list, ",");
		while (tokens.hasMoreTokens()) {
			String token = prefix + tokens.nextToken().trim();
			this._accessMap.put(token, token);
		}
	}

	public boolean canBeAccessedByAll() {
		return this._allowAll;
	}

	/**
	 * Open to all, the owner, then the user ID, its groups, its subteams and its organization.
	 */
	@Override
	public boolean inAccessList(User user) {
		// The owner passes by key, whatever the lists say.
		if (this._allowAll || user.getUserKey() == this.taskOwnerKey) {
			return true;
		}
		// The org check builds one key from the user's org key: org key 7 matches only when "7" is
		// in orgAccessList.
		if (this._accessMap.containsKey(user.getUserID()) || this._accessMap.containsKey("O#" + user.getOrgKey())) {
			return true;
		}
		// The user's groups and subteams are comma lists, checked token by token; the subteams are
		// read only when no group matched.
		return containsToken(user.getUserGroups(), "G#") || containsToken(user.getProjSubteams(), "S#");
	}

	/**
	 * Returns true at the first token that is in the access map; a null list gives false.
	 */
	private boolean containsToken(String list, String prefix) {
		if (list == null) {
			return false;
		}
		StringTokenizer tokens = new StringTokenizer(list, ",");
		while (tokens.hasMoreTokens()) {
			if (this._accessMap.containsKey(prefix + tokens.nextToken().trim())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A task under a topic or another task may be used when the user is in the parent's access
	 * list; a task directly under the project only needs its own list.
	 */
	public boolean inParentAccessList(Company company, TaskBase taskBase, User user) {
		// A task directly under the project has no parent task to consult.
		if (taskBase.getParentObjKey() == taskBase.getProjObjKey()) {
			return taskBase.inAccessList(user);
		}
		try {
			// Either lookup may throw; the catch below then decides on the task's own list.
			Project project = projectIF.getProject(company, taskBase.getProjObjKey());
			TaskBase parent = project.getTaskByTaskObjKey(taskBase.getParentObjKey());
			// When no task is found under the parent key, only the task's own list decides,
			// through the return at the end.
			if (parent != null) {
				// The recursion climbs one parent per call, and every level must admit the user.
				// With C under B under A, and A at the top, C is allowed only when the lists of A,
				// B and C all let the user in.
				return parent.inParentAccessList(company, parent, user) && taskBase.inAccessList(user);
			}
		} catch (Exception e) {
			// After a failed lookup the method falls back to the task's own list instead of
			// refusing access.
			log.warn("cannot check parent access of task {}", taskBase.getTaskObjKey(), e);
		}
		return taskBase.inAccessList(user);
	}

	// ---- flags ----
	@Override
	public boolean isArchived() {
		// Either the task's own flag or the flag its parent set makes it archived.
		return isSelfArchived() || isParentArchived();
	}

	public boolean isSelfArchived() {
		return "Y".equals(this.isArchivedFlag);
	}

	@Override
	public boolean isParentArchived() {
		return "Y".equals(this.isParentArchivedFlag);
	}

	/**
	 * Any value other than "Y", null included, counts as not archived.
	 */
	@Override
	public void setIsParentArchivedFlag(String isParentArchivedFlag) {
		this.isParentArchivedFlag = isParentArchivedFlag;
	}

	public void setParentArchived(boolean archived) {
		this.isParentArchivedFlag = archived ? "Y" : "N";
	}

	public boolean hasDoc() {
		return "Y".equals(this.hasDocFlag);
	}

	public boolean hasTask() {
		return "Y".equals(this.hasTaskFlag);
	}

	/** True while the task holds sub-tasks that are not archived. */
	@Override
	public boolean hasActiveTask() {
		return "Y".equals(this.containSubTaskFlag);
	}

	/**
	 * True for a task placed under another task. With countUnderArchived false, a task whose
	 * parent is archived does not count.
	 */
	public boolean isSubTask(boolean countUnderArchived) {
		// With parent type task and parent archived, isSubTask(true) is true and isSubTask(false)
		// is false. A task under any other parent type gives false both ways.
		return this.parentObjType == AppConstants.OBJ_TYPE_TASK && (countUnderArchived || !isParentArchived());
	}

	@Override
	public boolean isMilestone() {
		return "Y".equals(this.isMilestoneFlag);
	}

	public boolean isLocked() {
		return "Y".equals(this.lockedFlag);
	}

	public boolean isFromMpp() {
		return "Y".equals(this.createdFromMPPFlag);
	}

	/**
	 * Either flag set to "Y" is enough; canEdit refuses all users then.
	 */
	public boolean isProjClosedOrTerminated() {
		return "Y".equals(this.projIsFinishedStateFlag) || "Y".equals(this.projIsRejectedStateFlag);
	}

	public boolean isInDefaultUdaSet() {
		return this.udaSet == AppConstants.DEFAULT_UDA_SET_FOR_TASK_LEVEL_UDA;
	}

	/** A task of another uda set (a data item, a cost item ...) hangs under a default-set task. */
	public boolean isInOtherUdaSet() {
		// Delegates the set test to ProjUda; nothing is checked here.
		return ProjUda.isNonDefaultUdaSetOfTaskLevel(this.udaSet);
	}

	/** Data items are the tasks of uda set 2, labelled with the second task label. */
	public boolean isDataItemOfTask() {
		return this.udaSet == AppConstants.SECONDARY_UDA_SET_FOR_TASK_LEVEL_UDA;
	}

	/** The flag read from the row, or the mark the Gantt pass sets in memory. */
	public boolean isOnTheCriticalPath() {
		return this.onTheCriticalPath || "Y".equals(this.isOnCPFlag);
	}

	/**
	 * Setting false here does not clear a "Y" that came with the row, since isOnTheCriticalPath
	 * ORs the two. resetIsOnCPFlagAndBia clears both.
	 */
	public void setOnTheCriticalPath(boolean onTheCriticalPath) {
		this.onTheCriticalPath = onTheCriticalPath;
	}

	/** Sets the critical-path flag, and with it the critical bia value, to the given state. */
	public void resetIsOnCPFlagAndBia(boolean isOnCP) {
		// Updates the row flag and the in-memory mark together, so the two sources cannot disagree
		// afterwards.
		this.isOnCPFlag = isOnCP ? "Y" : "N";
		this.onTheCriticalPath = isOnCP;
	}

	public boolean isPersistedInDb() {
		return this.persistedInDb;
	}

	public void setPersistedInDb(boolean persistedInDb) {
		this.persistedInDb = persistedInDb;
	}

	public String getTmpWBSCode() {
		return this.tmpWBSCode == null ? "" : this.tmpWBSCode;
	}

	public void setTmpWBSCode(String tmpWBSCode) {
		this.tmpWBSCode = tmpWBSCode;
	}

	public int getTaskStatusCode() {
		return this.taskStatusCode;
	}

	public void setTaskStatusCode(int taskStatusCode) {
		this.taskStatusCode = taskStatusCode;
	}

	public void setProjAttribute(ProjAttribute projAttribute) {
		this.projAttribute = projAttribute;
	}

	/** The absolute weight wins when it is zero or more, as in TopicBase. */
	public int getWeight() {
		// absWeight -1 with normalWeight 5 gives 5; absWeight 0 gives 0.
		return this.absWeight >= 0 ? this.absWeight : this.normalWeight;
	}

	/** The % completion to date. */
	public float getPercentCompletion() {
		return this.percentCompletionToDate;
	}

	/**
	 * A call with an int argument picks this overload over the float one; the value is widened to
	 * float.
	 */
	public void setPercentCompletionInPeriod(int percentCompletionInPeriod) {
		this.percentCompletionInPeriod = percentCompletionInPeriod;
	}

	/** Schedule performance index: performed over scheduled percentage, 0 while nothing is scheduled. */
	public double getSPI() {
		// Also covers a negative schedule, which returns 0 instead of a sign-flipped ratio.
		if (this.schedulePercentage <= 0.0F) {
			return 0.0D;
		}
		// With performance 40 and schedule 50 the result is 0.8.
		return (double) this.performancePercentage / this.schedulePercentage;
	}

	/** "M" when the task's process takes several decisions in a state, "S" otherwise. */
	public String getTaskProcessMode() {
		return "Y".equals(this.isMultiDecisionFlag) ? "M" : "S";
	}

	// ---- next in charge ----
	/**
	 * Matches userID inside parentheses, as TopicBase does; an entry marked done with "*" counts
	 * only when containsDone is true.
	 */
	public boolean isAppointedTo(String userID, boolean containsDone) {
		// A null text appoints no one; otherwise the match runs over the whole string.
		if (this.nextInCharge == null) {
			return false;
		}
		if (containsDone) {
			// \Q and \E quote the ID, so dots or brackets in it are matched literally, and the
			// parentheses keep "ann0" from matching "(ann01)". In "Ann (ann01)*, Bob (bob02)",
			// "ann01" matches here because "*" is allowed before the comma.
			return this.nextInCharge.matches(String.format(".*\\(\\Q%s\\E\\)\\*?(\\s|,|$).*", userID));
		}
		// Here ")" must be followed by whitespace, a comma or the end. So "ann01" in the example
		// above does not match, while "bob02" does.
		return this.nextInCharge.matches(String.format(".*\\(\\Q%s\\E\\)(\\s|,|$).*", userID));
	}

	/**
	 * Leaves out users who have already finished, the ones marked with "*".
	 */
	public boolean isAppointedTo(String userID) {
		return isAppointedTo(userID, false);
	}

	/** The state instance the task's process stands in, or null without one or when it cannot be loaded. */
	public StateInstance getCurrentState() {
		// A missing or zero key returns null without calling the service.
		if (this.stateInstanceKey <= 0) {
			return null;
		}
		try {
			return taskFlowIF.loadStateInstance(this.companyKey, this.stateInstanceKey);
		} catch (Exception e) {
			// A failed load looks the same as having no state; canDownloadAttachment then treats
			// the task as having no running process.
			return null;
		}
	}

	/** True while the user has an open counter-sign on the task's current process state. */
	public boolean isCanViewByCounterSignToUser(User user) {
		// Looks up the counter-sign for this task's process, process instance, state and state
		// instance.
		ProcessCounterSign counterSign = taskFlowIF.getProcessCounterSign(user.getCompanyKey(), "T", this.taskObjKey,
				this.processKey, this.processInstanceKey, this.stateKey, this.stateInstanceKey, "");
		// All three must hold: a counter-sign exists, it is addressed to this user, and this user
		// has not finished it.
		return counterSign != null && taskFlowIF.isCounterSignToUser(counterSign.getCounterSignObjKey(), user.getUserKey())
				&& !counterSign.isFinishCounterSign(user.getCompanyKey(), counterSign.getCounterSignObjKey(), user.getUserKey());
	}

	/**
	 * Without a running process anyone with access may download. While the process runs, the
	 * users in charge may, and the others only when the state grants downloads (permission bit 2).
	 */
	public boolean canDownloadAttachment(User user) {
		// Access comes first, so no rule below can let in a user without access.
		if (!inAccessList(user)) {
			return false;
		}
		StateInstance state = getCurrentState();
		// Open to all users with access when no state could be loaded, when the process has ended,
		// or when the user is in charge, finished users included.
		if (state == null || state.isFinishedOrRejectedState() || isAppointedTo(user.getUserID(), true)) {
			return true;
		}
		// Permission 6 has the bit (6 & 2 = 2) and allows the download; permission 5 does not (5 &
		// 2 = 0).
		return (state.getPermission() & 2) > 0;
	}

	// ---- authorization ----
	/** Owners and users with access edit an unarchived task of a running project; project managers always may. */
	@Override
	public boolean canEdit(User user, ProjTeam projTeam) {
		// Tested before the manager check, so an archived task or a closed project is read-only
		// even for managers.
		if (isArchived() || isProjClosedOrTerminated()) {
			return false;
		}
		// Managers return before the lock test, so they may edit a task locked by someone else.
		if (isManager(user, projTeam)) {
			return true;
		}
		// Only the lock holder goes on to the access-list check; everyone else is refused while
		// the lock lasts.
		if (isLocked() && this.locked_by != user.getUserKey()) {
			return false;
		}
		return inAccessList(user);
	}

	@Override
	public boolean canLock(User user, ProjTeam projTeam) {
		// Anyone who may edit an unlocked task may lock it.
		return !isLocked() && canEdit(user, projTeam);
	}

	/** The user who locked the task, or a project manager, unlocks it. */
	@Override
	public boolean canUnlock(User user, ProjTeam projTeam) {
		// Unlike canEdit, this does not test archiving or the project state.
		return isLocked() && (this.locked_by == user.getUserKey() || isManager(user, projTeam));
	}

	/**
	 * A null team or a user without a role is never a manager.
	 */
	private static boolean isManager(User user, ProjTeam projTeam) {
		if (projTeam == null) {
			return false;
		}
		UserProjRole role = projTeam.getUserProjRole(user.getUserKey());
		return role != null && role.canManage();
	}

	/**
	 * With the task locked by user 7, user 7 gets "Y" for myself and "N" for others, while user 3
	 * gets "N" and "Y". An unlocked task gives "N" for both.
	 */
	private String lockedBy(int userKey, boolean myself) {
		if (!isLocked()) {
			return "N";
		}
		return ((this.locked_by == userKey) == myself) ? "Y" : "N";
	}

	// ---- uda / sda / bia ----
	private static int udaSlot(int udaRefNo) {
		// Only valid for 0 to 19 and 60 to 79: 12 stays 12 and 60 becomes 20. Numbers in between
		// would give a negative index, so callers must check the range first.
		return udaRefNo < 20 ? udaRefNo : udaRefNo - 40;
	}

	/** Task udas use ref numbers 0-19 and 60-79; any other number gives null. */
	@Override
	public String getUdaValue(int udaRefNo) {
		// The range test runs before udaSlot, so 20 to 59 return null instead of indexing out of
		// range.
		if (ProjUda.isTaskUDA(udaRefNo)) {
			return this._udaArray[udaSlot(udaRefNo)];
		}
		return null;
	}

	@Override
	public String getSdaValue(int sdaRefNo) {
		// Covers negative numbers as well as numbers past the 20 slots.
		if (sdaRefNo >= 0 && sdaRefNo < this._sdaArray.length) {
			return this._sdaArray[sdaRefNo];
		}
		return null;
	}

	/**
	 * Returns the live array and not a copy. Writing into it changes what getUdaValue returns, but
	 * not the uda fields or their getters.
	 */
	public String[] getUdaArray() {
		return this._udaArray;
	}

	public String[] getSdaArray() {
		return this._sdaArray;
	}

	@Override
	public int getUdaSize() {
		// 40 slots for 20 low and 20 high ref numbers; that is why the maximum ref number is 79
		// and not 39.
		return 40;
	}

	@Override
	public int getMinUdaRefNo() {
		return 0;
	}

	@Override
	public int getMaxUdaRefNo() {
		return 79;
	}

	@Override
	public int getSdaSize() {
		return 20;
	}

	@Override
	public int getMinSdaRefNo() {
		return 0;
	}

	@Override
	public int getMaxSdaRefNo() {
		return 19;
	}

	/** The uda value as the project's definition shows it; ref numbers of bias give the bia value. */
	public String getFormattedUdaValue(int refNo) {
		// Any ref number from the bia start upward is answered by getBiaValue, so no uda lookup
		// happens.
		if (refNo >= AppConstants.TASK_BIA_REF_NO_START) {
			return getBiaValue(refNo);
		}
		String value = getUdaValue(refNo);
		// Without a project attribute, or without a definition for this set and number, the raw
		// value is returned.
		if (this.projAttribute != null) {
			UdaDef def = this.projAttribute.getProjUda().getUdaDef(this.udaSet, refNo);
			if (def != null) {
				return def.formatUda(value);
			}
		}
		// A missing value shows as "".
		return value == null ? "" : value;
	}

	/**
	 * Works like getFormattedUdaValue, but uses the sda set and sda definitions, and has no bia
	 * branch.
	 */
	public String getFormattedSdaValue(int sdaRefNo) {
		String value = getSdaValue(sdaRefNo);
		if (this.projAttribute != null) {
			SdaDef def = this.projAttribute.getProjSda().getSdaDef(this.sdaSet, sdaRefNo);
			if (def != null) {
				return def.formatSda(value);
			}
		}
		return value == null ? "" : value;
	}

	/**
	 * The value of the project's key attribute: -1 for the task ID, 10000 and above for an sda
	 * (minus 10000), anything else a uda ref number.
	 */
	public String getKeyValue(int keyIndex) {
		// For example, with an sda offset of 10000, key index 10003 returns sda3.
		if (keyIndex == AppConstants.DEFAULT_TASK_KEY_INDEX) {
			return getTaskId();
		}
		if (keyIndex >= AppConstants.SDA_UDA_OFFSET) {
			return getSdaValue(keyIndex - AppConstants.SDA_UDA_OFFSET);
		}
		return getUdaValue(keyIndex);
	}

	/** Every uda value after a space, for the full text index. */
	public String getSearchIndexData() {
		// Each of the 40 slots adds a space plus its value, with null as "". Values "a" and "b" in
		// the first two slots give " a b" followed by 38 spaces.
		StringBuilder data = new StringBuilder();
		for (String value : this._udaArray) {
			data.append(" ").append(value == null ? "" : value);
		}
		return data.toString();
	}

	/**
	 * The value of a built-in attribute (AppConstants.TASK_BIA_*). Dates are yyyymmdd text and
	 * blank when unset; ref numbers the row does not hold give null.
	 */
	@Override
	public String getBiaValue(int biaRefNo) {
		// Every case returns text; a ref number with no case falls to null.
		switch (biaRefNo) {
		case AppConstants.TASK_BIA_ID:
			return getTaskId();
		case AppConstants.TASK_BIA_TOPIC_NAME:
			return getTopicSummary();
		case AppConstants.TASK_BIA_CREATED_AT:
			// Only the day of the timestamp is kept; the time of day is dropped.
			return dateText(this.createdAt);
		case AppConstants.TASK_BIA_CREATED_BY:
			return getCreatedByID();
		case AppConstants.TASK_BIA_LAST_MODIFIED_AT:
			return dateText(this.lastModifiedAt);
		case AppConstants.TASK_BIA_SUMMARY:
			return getSummary();
		case AppConstants.TASK_BIA_ARCHIVED_FLAG:
			return getIsArchivedFlag();
		case AppConstants.TASK_BIA_OWNER:
			return getTaskOwnerID();
		case AppConstants.TASK_BIA_STATE:
			return getStateName();
		case AppConstants.TASK_BIA_DESC:
			return getTaskDesc();
		case AppConstants.TASK_BIA_MILESTONE:
			// Returned raw, so it may be null, unlike the getter-based cases above it.
			return this.isMilestoneFlag;
		case AppConstants.TASK_BIA_TODO_OWNER:
			return getNextInCharge();
		case AppConstants.TASK_BIA_OBJ_KEY:
			// Numbers are turned into text with string concatenation, so 42 becomes "42".
			return "" + this.taskObjKey;
		case AppConstants.TASK_BIA_WEIGHT:
			return "" + getWeight();
		case AppConstants.TASK_BIA_TASK_NAME:
			// Depends on the project attribute; without one this is the task ID.
			return getName();
		case AppConstants.TASK_BIA_ORIGINAL_DURATION:
			// The duration getters report 0 for milestones, whatever is stored.
			return "" + getOD();
		case AppConstants.TASK_BIA_ACTUAL_DURATION:
			return "" + getAD();
		case AppConstants.TASK_BIA_REMAINING_DURATION:
			return "" + getRD();
		case AppConstants.TASK_BIA_AT_COMPLETION_DURATION:
			return "" + this.durationAtCompletion;
		case AppConstants.TASK_BIA_TOTAL_FLOAT:
			return "" + this.totalFloat;
		case AppConstants.TASK_BIA_VARIANCE_BASELINE_START:
			// The variance is blank while no baseline start exists, even if the stored number is
			// not 0.
			return this.baselineStartDay.isEmpty() ? "" : "" + this.startDateVariance;
		case AppConstants.TASK_BIA_VARIANCE_BASELINE_FINISH:
			return this.baselineFinishDay.isEmpty() ? "" : "" + this.finishDateVariance;
		case AppConstants.TASK_BIA_START:
			return dayText(getStart());
		case AppConstants.TASK_BIA_FINISH:
			return dayText(getFinish());
		case AppConstants.TASK_BIA_ACTUAL_START:
			// For a milestone with an actual finish, this shows the finish day.
			return dayText(getActualStartDay());
		case AppConstants.TASK_BIA_ACTUAL_FINISH:
			return dayText(getActualFinishDay());
		case AppConstants.TASK_BIA_PLANNED_START:
			return dayText(this.plannedStartDay);
		case AppConstants.TASK_BIA_PLANNED_FINISH:
			return dayText(this.plannedFinishDay);
		case AppConstants.TASK_BIA_EARLY_START:
			return dayText(this.earlyStartDay);
		case AppConstants.TASK_BIA_EARLY_FINISH:
			return dayText(this.earlyFinishDay);
		case AppConstants.TASK_BIA_LATE_START:
			return dayText(this.lateStartDay);
		case AppConstants.TASK_BIA_LATE_FINISH:
			return dayText(this.lateFinishDay);
		case AppConstants.TASK_BIA_BASELINE_START:
			return dayText(this.baselineStartDay);
		case AppConstants.TASK_BIA_BASELINE_FINISH:
			return dayText(this.baselineFinishDay);
		case AppConstants.TASK_BIA_PERFORMANCE_CALCULATION_TYPE:
			return "" + this.percentageEstMethod;
		case AppConstants.TASK_BIA_DURATION_COMPLETE:
			return "" + getDC();
		case AppConstants.TASK_BIA_SCHEDULE_COMPLETE:
			// Float text, so 50 shows as "50.0".
			return "" + this.schedulePercentage;
		case AppConstants.TASK_BIA_PERFORMANCE_COMPLETE:
			return "" + this.performancePercentage;
		case AppConstants.TASK_BIA_PERCENT_COMPLETION_TO_DATE:
			return "" + this.percentCompletionToDate;
		case AppConstants.TASK_BIA_PERCENT_COMPLETION_IN_PERIOD:
			return "" + this.percentCompletionInPeriod;
		case AppConstants.TASK_BIA_PERCENT_COMPLETION:
			return "" + getPercentCompletion();
		case AppConstants.TASK_BIA_CONSTRAINT_TYPE:
			return "" + this.constraintTypeFromXls;
		case AppConstants.TASK_BIA_CONSTRAINT_DATE:
			// A constraint date of 0 or less shows as "", as in the form bean.
			return this.constraintDateFromXls > 0 ? "" + this.constraintDateFromXls : "";
		case AppConstants.TASK_BIA_CRITICAL:
			// Follows isOnTheCriticalPath, so either the row flag or the in-memory mark yields
			// "Y".
			return isOnTheCriticalPath() ? "Y" : "N";
		case AppConstants.TASK_BIA_SPI:
			// Double text, for example "0.8", or "0.0" when nothing is scheduled.
			return "" + getSPI();
		case AppConstants.TASK_BIA_BASELINE_DURATION:
			// Shown only when both baseline days are set.
			return this.baselineStartDay.isEmpty() || this.baselineFinishDay.isEmpty() ? "" : "" + this.baselineDuration;
		case AppConstants.TASK_BIA_SCHEDULE_VARIANCE:
			return "" + getBFV();
		case AppConstants.TASK_BIA_ESTIMATED_FINISH:
			return dayText(this.estimatedFinishDay);
		case AppConstants.TASK_BIA_LOCKED:
			return getLockedFlag();
		case AppConstants.TASK_BIA_ACCESS_LIST:
			return getAccessList();
		case AppConstants.TASK_BIA_KNOWLEDGEKEYS:
			return getKnowledgeTypes();
		case AppConstants.TASK_BIA_DECISION_WAY:
			return this.isMultiDecisionFlag;
		case AppConstants.TASK_BIA_PROCESS_DUEDATE:
			return dateText(this.deadline);
		case AppConstants.TASK_BIA_APPLY_PROCESS:
			return getProcessName();
		default:
			return null;
		}
	}

	/**
	 * Treats null and empty dates alike, as "".
	 */
	private static String dayText(CtuDate day) {
		return (day == null || day.isEmpty()) ? "" : day.toYYYYMMDD();
	}

	/**
	 * Any exception while converting gives "" instead of failing the whole list or form.
	 */
	private static String dateText(Timestamp time) {
		if (time == null) {
			return "";
		}
		try {
			return new CtuDate(new Date(time.getTime())).toYYYYMMDD();
		} catch (Exception e) {
			return "";
		}
	}

	// ---- dates ----
	public CtuDate getPlannedStartDay() {
		return this.plannedStartDay;
	}

	public CtuDate getPlannedFinishDay() {
		return this.plannedFinishDay;
	}

	public CtuDate getBaselineStartDay() {
		return this.baselineStartDay;
	}

	public CtuDate getBaselineFinishDay() {
		return this.baselineFinishDay;
	}

	public CtuDate getEarlyStartDay() {
		return this.earlyStartDay;
	}

	public CtuDate getEarlyFinishDay() {
		return this.earlyFinishDay;
	}

	public CtuDate getLateStartDay() {
		return this.lateStartDay;
	}

	public CtuDate getLateFinishDay() {
		return this.lateFinishDay;
	}

	/** A milestone starts on the day it finishes. */
	public CtuDate getActualStartDay() {
		// A milestone with a recorded actual finish reports that day as its start; otherwise the
		// stored start day is used.
		if (isMilestone() && this.actualFinishDay != null && !this.actualFinishDay.isEmpty()) {
			return this.actualFinishDay;
		}
		return this.actualStartDay;
	}

	public CtuDate getActualFinishDay() {
		return this.actualFinishDay;
	}

	public CtuDate getEstimatedFinishDay() {
		return this.estimatedFinishDay;
	}

	/** The four Gantt dates below are yyyymmdd text set by the Gantt pass; unset or bad text gives null. */
	public CtuDate getEstBeginDate() {
		// Each call parses the text again; nothing is cached.
		return parseDay(this.estBeginDate);
	}

	public CtuDate getEstEndDate() {
		return parseDay(this.estEndDate);
	}

	public CtuDate getBeginDate() {
		return parseDay(this.beginDate);
	}

	public CtuDate getEndDate() {
		return parseDay(this.endDate);
	}

	public void setEstBeginDate(String date) {
		this.estBeginDate = date;
	}

	public void setEstEndDate(String date) {
		this.estEndDate = date;
	}

	public void setBeginDate(String date) {
		this.beginDate = date;
	}

	public void setEndDate(String date) {
		this.endDate = date;
	}

	/**
	 * Null or non-numeric text throws NumberFormatException inside the try and yields null. This
	 * differs from toDay, which gives an empty CtuDate.
	 */
	private static CtuDate parseDay(String text) {
		try {
			return new CtuDate(Integer.parseInt(text));
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public CtuDate getAS() {
		// Same milestone rule as getActualStartDay, so after setAS a milestone may still report
		// its finish day.
		return getActualStartDay();
	}

	@Override
	public CtuDate getAF() {
		return this.actualFinishDay;
	}

	@Override
	public void setAS(CtuDate as) {
		// Keeps the CtuDate and the yyyymmdd integer in step. A null argument throws on
		// getYYYYMMDD, and each of the date setters below works the same way.
		this.actualStartDay = as;
		this.actualStart = as.getYYYYMMDD();
	}

	@Override
	public void setAF(CtuDate af) {
		this.actualFinishDay = af;
		this.actualFinish = af.getYYYYMMDD();
	}

	@Override
	public CtuDate getBS() {
		return this.baselineStartDay;
	}

	@Override
	public CtuDate getBF() {
		return this.baselineFinishDay;
	}

	@Override
	public CtuDate getES() {
		return this.earlyStartDay;
	}

	@Override
	public CtuDate getEF() {
		return this.earlyFinishDay;
	}

	@Override
	public void setES(CtuDate es) {
		// Unlike setEarlyStart, this updates both the day and the integer.
		this.earlyStartDay = es;
		this.earlyStart = es.getYYYYMMDD();
	}

	@Override
	public void setEF(CtuDate ef) {
		this.earlyFinishDay = ef;
		this.earlyFinish = ef.getYYYYMMDD();
	}

	@Override
	public CtuDate getLS() {
		return this.lateStartDay;
	}

	@Override
	public CtuDate getLF() {
		return this.lateFinishDay;
	}

	@Override
	public void setLS(CtuDate ls) {
		this.lateStartDay = ls;
		this.lateStart = ls.getYYYYMMDD();
	}

	@Override
	public void setLF(CtuDate lf) {
		this.lateFinishDay = lf;
		this.lateFinish = lf.getYYYYMMDD();
	}

	@Override
	public CtuDate getPS() {
		return this.plannedStartDay;
	}

	@Override
	public CtuDate getPF() {
		return this.plannedFinishDay;
	}

	@Override
	public void setPS(CtuDate ps) {
		this.plannedStartDay = ps;
		this.plannedStart = ps.getYYYYMMDD();
	}

	@Override
	public void setPF(CtuDate pf) {
		this.plannedFinishDay = pf;
		this.plannedFinish = pf.getYYYYMMDD();
	}

	@Override
	public CtuDate getEFD() {
		return this.estimatedFinishDay;
	}

	@Override
	public void setEFD(CtuDate efd) {
		this.estimatedFinishDay = efd;
		this.estimatedFinish = efd.getYYYYMMDD();
	}

	@Override
	public int getTF() {
		return this.totalFloat;
	}

	@Override
	public void setTF(int tf) {
		// Updates the same field getTotalFloat and the total-float bia read.
		this.totalFloat = tf;
	}

	/** Milestones have no duration; the stored values stay as they are. */
	@Override
	public int getOD() {
		// Returns 0 for a milestone without changing the stored duration, so switching the
		// milestone flag off brings the stored value back.
		return isMilestone() ? 0 : this.originalDuration;
	}

	@Override
	public void setOD(int od) {
		// Stores the value even for a milestone; getOD keeps reporting 0 while the flag is "Y".
		this.originalDuration = od;
	}

	@Override
	public int getAD() {
		return isMilestone() ? 0 : this.actualDuration;
	}

	@Override
	public void setAD(int ad) {
		this.actualDuration = ad;
	}

	@Override
	public int getRD() {
		return isMilestone() ? 0 : this.remainingDuration;
	}

	@Override
	public void setRD(int rd) {
		this.remainingDuration = rd;
	}

	@Override
	public int getACD() {
		// Not zeroed for milestones, unlike the original, actual and remaining durations.
		return this.durationAtCompletion;
	}

	@Override
	public void setACD(int acd) {
		this.durationAtCompletion = acd;
	}

	@Override
	public int getBSV() {
		return this.startDateVariance;
	}

	@Override
	public int getBFV() {
		return this.finishDateVariance;
	}

	@Override
	public void setBSV(int bsv) {
		this.startDateVariance = bsv;
	}

	@Override
	public void setBFV(int bfv) {
		this.finishDateVariance = bfv;
	}

	@Override
	public float getPercentCompletionInPeriod() {
		return this.percentCompletionInPeriod;
	}

	@Override
	public void setPercentCompletionInPeriod(float percentCompletionInPeriod) {
		this.percentCompletionInPeriod = percentCompletionInPeriod;
	}

	@Override
	public float getPercentCompletionToDate() {
		return this.percentCompletionToDate;
	}

	// ---- work package, tree node and search subject ----
	@Override
	public int getWorkPackageType() {
		// Returns the same constant as getObjType.
		return 3;
	}

	@Override
	public int getWorkPackageKey() {
		return this.taskObjKey;
	}

	/** A task directly under its project reports parent key 0, as a topic does. */
	@Override
	public int getWorkPackageParentKey() {
		// With parent key 100 and project key 100 the result is 0; a parent task with key 250
		// gives 250.
		return this.parentObjKey == this.projObjKey ? 0 : this.parentObjKey;
	}

	@Override
	public String getWorkPackageName() {
		return getName();
	}

	@Override
	public int getTreeParentObjKey() {
		// Uses the same parent rule as the work package view.
		return getWorkPackageParentKey();
	}

	@Override
	public int getKey() {
		return this.taskObjKey;
	}

	/** The value of the project's task key (its task_key_index for the task's set); the task ID while no project attribute is set. */
	@Override
	public String getName() {
		// The key index is looked up for this task's uda set, so tasks of different sets may be
		// named by different attributes.
		return this.projAttribute == null ? getTaskId() : getKeyValue(this.projAttribute.getTaskKeyIndex(this.udaSet));
	}

	@Override
	public int getObjType() {
		return 3;
	}

	@Override
	public int getRootObjKey() {
		return this.projObjKey;
	}

	@Override
	public int getObjKey() {
		return this.taskObjKey;
	}

	/** The summary the search index keeps: the one set by the indexer, else the task's name. */
	@Override
	public String getSummary() {
		// Without an indexer summary this follows getName, and so also depends on the project
		// attribute.
		return this.luceneSummary != null ? this.luceneSummary : getName();
	}

	public void setLuceneSummary(String luceneSummary) {
		this.luceneSummary = luceneSummary;
	}

	@Override
	public String getDescription() {
		return getTaskDesc();
	}

	@Override
	public boolean descIsHTML() {
		// False, so the description is handed over as plain text.
		return false;
	}

	@Override
	public String getAttributeData() {
		return getSearchIndexData();
	}

	/** The WBS code the project gives the task, looked up once. */
	public String getWBSCode() {
		// Only a successful lookup is cached; the project is loaded again on each call until then.
		if (this.wbsCode == null) {
			try {
				this.wbsCode = loadProject().getWBSCodeByObjKey(this.taskObjKey);
			} catch (Exception e) {
				log.warn("cannot compute the wbs code of task {}", this.taskObjKey, e);
				// A failure returns "" without caching, so the next call tries again.
				return "";
			}
		}
		return this.wbsCode;
	}

	/** "<wbs code> <name>" of the parent task, "" directly under a topic or the project. */
	public String getWBSLocation() {
		// Computed once and cached like the WBS code.
		if (this.wbsLocation == null) {
			try {
				Project project = loadProject();
				TaskBase parentTask = project.getTaskByTaskObjKey(this.parentObjKey);
				// For example, a parent task with code 1.2 named Design gives "1.2 Design". A
				// parent that is not a task gives "".
				this.wbsLocation = parentTask == null ? ""
						: project.getWBSCodeByObjKey(parentTask.getTaskObjKey()) + " " + parentTask.getName();
			} catch (Exception e) {
				log.warn("cannot compute the wbs location of task {}", this.taskObjKey, e);
				return "";
			}
		}
		return this.wbsLocation;
	}

	private Project loadProject() throws Exception {
		// Needs both the company lookup and the project load; either may throw to the callers
		// above.
		return projectIF.getProject(companyIF.findCompany(this.companyKey), this.projObjKey);
	}

	public TaskBaseBean getTaskBaseBean() {
		// User key 0 is used for the lock columns.
		return getTaskBaseBean(0);
	}

	/** The form bean of the task; the lock columns are seen from the given user. */
	public TaskBaseBean getTaskBaseBean(int userKey) {
		// Dates go in as yyyymmdd text or "", and most numbers as text. The WBS code and location
		// may trigger project lookups on their first use. The lock columns come from lockedBy for
		// the given user.
		return new TaskBaseBean(
				getTmpWBSCode(),
				this.taskObjKey,
				this.projObjKey,
				this.parentObjKey,
				this.stateKey,
				this.taskOwnerKey,
				this.stateName,
				this.taskOwnerID,
				this.topicSummary,
				dateText(this.createdAt),
				dateText(this.lastModifiedAt),
				"" + this.createdBy,
				this.createdByID,
				this.createdByName,
				this.isArchivedFlag,
				this.taskID,
				this.taskDesc,
				this.accessList,
				this.userGroupAccessList,
				this.subTeamAccessList,
				this.orgAccessList,
				this.hasDocFlag,
				getLockedFlag(),
				this.locked_by,
				dayText(getEarlyStartDay()),
				dayText(getEarlyFinishDay()),
				dayText(getLateStartDay()),
				dayText(getLateFinishDay()),
				dayText(getActualStartDay()),
				dayText(getActualFinishDay()),
				dayText(getPlannedStartDay()),
				dayText(getPlannedFinishDay()),
				dayText(getBaselineStartDay()),
				dayText(getBaselineFinishDay()),
				dayText(getEstimatedFinishDay()),
				"" + this.remainingDuration,
				"" + this.originalDuration,
				"" + this.durationAtCompletion,
				"" + this.actualDuration,
				"" + this.baselineDuration,
				"" + this.totalFloat,
				"" + this.startDateVariance,
				"" + this.finishDateVariance,
				this.schedulePercentage,
				this.performancePercentage,
				"" + this.percentageEstMethod,
				this.normalWeight,
				this.absWeight,
				"" + this.percentCompletionInPeriod,
				"" + this.percentCompletionToDate,
				this.udaSet,
				this.sdaSet,
				this.sda0,
				this.sda1,
				this.sda2,
				this.sda3,
				this.sda4,
				this.sda5,
				this.sda6,
				this.sda7,
				this.sda8,
				this.sda9,
				this.sda10,
				this.sda11,
				this.sda12,
				this.sda13,
				this.sda14,
				this.sda15,
				this.sda16,
				this.sda17,
				this.sda18,
				this.sda19,
				this.uda0,
				this.uda1,
				this.uda2,
				this.uda3,
				this.uda4,
				this.uda5,
				this.uda6,
				this.uda7,
				this.uda8,
				this.uda9,
				this.uda10,
				this.uda11,
				this.uda12,
				this.uda13,
				this.uda14,
				this.uda15,
				this.uda16,
				this.uda17,
				this.uda18,
				this.uda19,
				this.uda60,
				this.uda61,
				this.uda62,
				this.uda63,
				this.uda64,
				this.uda65,
				this.uda66,
				this.uda67,
				this.uda68,
				this.uda69,
				this.uda70,
				this.uda71,
				this.uda72,
				this.uda73,
				this.uda74,
				this.uda75,
				this.uda76,
				this.uda77,
				this.uda78,
				this.uda79,
				getKnowledgeTypes(),
				getName(),
				this.isMilestoneFlag,
				this.seqNo,
				getHasTaskFlag(),
				getContainSubTaskFlag(),
				getWBSCode(),
				getWBSLocation(),
				getNextInCharge(),
				lockedBy(userKey, true),
				lockedBy(userKey, false),
				getIsOnCPFlag(),
				getBiaValue(AppConstants.TASK_BIA_PREDECESSORS),
				getBiaValue(AppConstants.TASK_BIA_SUCCESSORS),
				this.constraintTypeFromXls,
				this.constraintDateFromXls > 0 ? "" + this.constraintDateFromXls : "",
				this.attachmentNumber,
				"" + getBFV());
	}

	/** Writes the columns that the aggregate and batch forms read. */
	public void toFormSetting(FormSetting fs) {
		// Numbers are written as text, while string columns go in as they are, null included.
		fs.put("task_owner_key", "" + this.taskOwnerKey);
		fs.put("state_key", "" + this.stateKey);
		fs.put("is_archived_flag", this.isArchivedFlag);
		fs.put("task_id", this.taskID);
		fs.put("task_desc", this.taskDesc);
		fs.put("access_list", this.accessList);
		fs.put("user_group_access_list", this.userGroupAccessList);
		fs.put("subteam_access_list", this.subTeamAccessList);
		fs.put("org_access_list", this.orgAccessList);
		fs.put("is_milestone_flag", this.isMilestoneFlag);
		fs.put("uda_set", "" + this.udaSet);
		fs.put("sda_set", "" + this.sdaSet);
		// The slot index is turned back into the ref number for the key: slot 5 gives "uda5" and
		// slot 25 gives "uda65".
		for (int i = 0; i < this._udaArray.length; i++) {
			fs.put("uda" + (i < 20 ? i : i + 40), this._udaArray[i]);
		}
		for (int i = 0; i < this._sdaArray.length; i++) {
			fs.put("sda" + i, this._sdaArray[i]);
		}
	}

	/** Bia values as the task list shows them; dates and numbers are already text in getBiaValue. */
	public String getFormattedBiaValue(int biaRefNo) {
		// Unknown ref numbers show as "".
		String value = getBiaValue(biaRefNo);
		return value == null ? "" : value;
	}

	/**
	 * All access lists in one text: user IDs and groups as they are, subteams as "<<<key>>>" and
	 * organizations as ">>>key<<<", each entry after a comma (the form TaskIFImpl reads).
	 */
	public String getAllAccessList() {
		// User tokens ann and bob, group dev, subteam 5 and org 12 give
		// ",ann,bob,dev,<<<5>>>,>>>12<<<", so the text starts with a comma whenever any entry
		// exists.
		StringBuilder all = new StringBuilder();
		for (String userId : CtuUtil.makeTokens(this.accessList, ",")) {
			all.append(",").append(userId.trim());
		}
		for (String group : CtuUtil.makeTokens(this.userGroupAccessList, ",")) {
			all.append(",").append(group.trim());
		}
		for (String subTeam : CtuUtil.makeTokens(this.subTeamAccessList, ",")) {
			all.append(",<<<").append(subTeam.trim()).append(">>>");
		}
		for (String org : CtuUtil.makeTokens(this.orgAccessList, ",")) {
			all.append(",>>>").append(org.trim()).append("<<<");
		}
		return all.toString();
	}

	/**
	 * The collection a TaskScheduleManager set; a task without one (as TaskDao reads it) gets its stored dependencies, read each
	 * time and sliced as the manager slices the project's: its own rows (its predecessors) as dependant, the rows naming it as
	 * dependant_obj_key as dependee.
	 */
	@Override
	public TaskDependencyCollection getTaskDependencyCollection() {
		// A collection set by a schedule manager is returned as it is; the fallback below is not
		// stored on the task.
		TaskDependencyCollection taskDC = super.getTaskDependencyCollection();
		if (taskDC == null) {
			// Loads every dependency of the project on each call and then keeps only the rows that
			// involve this task.
			List<TaskDependency> stored = this.taskDao.loadTaskDependenciesByProj(this.projObjKey);
			taskDC = new TaskDependencyCollection();
			// A row with task key 9 and dependant_obj_key 5 goes to task 9's dependant slice and
			// to task 5's dependee slice.
			taskDC.setDependenciesAsDependant(new TaskDependencySlice(stored.stream().filter(d -> d.getTaskObjKey() == this.taskObjKey).collect(Collectors.toList())));
			taskDC.setDependenciesAsDependee(new TaskDependencySlice(stored.stream().filter(d -> d.getDependantObjKey() == this.taskObjKey).collect(Collectors.toList())));
		}
		return taskDC;
	}

	/** Siblings sort as TaskDao lists them: by sequence number, then by key. */
	@Override
	public int compareTo(TaskBase other) {
		// Integer.compare cannot overflow the way subtracting two keys could. Seq 2 with key 30
		// against seq 2 with key 12 puts key 12 first.
		int bySeqNo = Integer.compare(this.seqNo, other.seqNo);
		return bySeqNo != 0 ? bySeqNo : Integer.compare(this.taskObjKey, other.taskObjKey);
	}

	// ---- list filters of the project task list ----
	/** Tasks created on the given day; a null day keeps every task. */
	public static List<TaskBase> getAllTaskListByCreateDate(List<TaskBase> tasks, Company company, CtuDate day) {
		// Passes null for the due day, so only the creation day filters.
		return getAllTaskListByCreateDateAndDueDate(tasks, company, day, null);
	}

	/** Tasks whose process is due on the given day; a null day keeps every task. */
	public static List<TaskBase> getAllTaskListByDeadLineDate(List<TaskBase> tasks, Company company, CtuDate day) {
		return getAllTaskListByCreateDateAndDueDate(tasks, company, null, day);
	}

	/**
	 * Tasks created on createDay and due on dueDay; a null day does not filter. Days are compared
	 * as yyyymmdd in the company's calendar (CtuDate).
	 */
	public static List<TaskBase> getAllTaskListByCreateDateAndDueDate(List<TaskBase> tasks, Company company, CtuDate createDay, CtuDate dueDay) {
		List<TaskBase> result = new ArrayList<>();
		for (TaskBase task : tasks) {
			// A task with a null timestamp is dropped whenever that filter is active. With both
			// days null the result is a copy of the whole list.
			if (createDay != null && !sameDay(task.getCreatedAt(), createDay)) {
				continue;
			}
			if (dueDay != null && !sameDay(task.getDeadline(), dueDay)) {
				continue;
			}
			result.add(task);
		}
		return result;
	}

	/**
	 * Compares the yyyymmdd text of both sides, so the time of day never matters.
	 */
	private static boolean sameDay(Timestamp time, CtuDate day) {
		return time != null && dateText(time).equals(day.toYYYYMMDD());
	}

	// ---- accessors ----
	public int getTaskObjKey() {
		return this.taskObjKey;
	}

	public void setTaskObjKey(int taskObjKey) {
		this.taskObjKey = taskObjKey;
	}

	public int getCompanyKey() {
		return this.companyKey;
	}

	public void setCompanyKey(int companyKey) {
		this.companyKey = companyKey;
	}

	public int getProjObjKey() {
		return this.projObjKey;
	}

	public void setProjObjKey(int projObjKey) {
		this.projObjKey = projObjKey;
	}

	public int getParentObjKey() {
		return this.parentObjKey;
	}

	public void setParentObjKey(int parentObjKey) {
		this.parentObjKey = parentObjKey;
	}

	public int getParentObjType() {
		return this.parentObjType;
	}

	public void setParentObjType(int parentObjType) {
		this.parentObjType = parentObjType;
	}

	public int getSeqNo() {
		return this.seqNo;
	}

	public void setSeqNo(int seqNo) {
		this.seqNo = seqNo;
	}

	public int getStateKey() {
		return this.stateKey;
	}

	public void setStateKey(int stateKey) {
		this.stateKey = stateKey;
	}

	public int getTaskOwnerKey() {
		return this.taskOwnerKey;
	}

	public void setTaskOwnerKey(int taskOwnerKey) {
		this.taskOwnerKey = taskOwnerKey;
	}

	public String getProjName() {
		// Like most String getters here, it turns null into "". The multi-decision, doc, lock and
		// flag getters further down return the raw value.
		return this.projName == null ? "" : this.projName;
	}

	public void setProjName(String projName) {
		this.projName = projName;
	}

	public String getStateName() {
		return this.stateName == null ? "" : this.stateName;
	}

	public void setStateName(String stateName) {
		this.stateName = stateName;
	}

	public String getTaskOwnerID() {
		return this.taskOwnerID == null ? "" : this.taskOwnerID;
	}

	public void setTaskOwnerID(String taskOwnerID) {
		this.taskOwnerID = taskOwnerID;
	}

	public String getTaskOwnerName() {
		return this.taskOwnerName == null ? "" : this.taskOwnerName;
	}

	public void setTaskOwnerName(String taskOwnerName) {
		this.taskOwnerName = taskOwnerName;
	}

	public int getProcessKey() {
		return this.processKey;
	}

	public void setProcessKey(int processKey) {
		this.processKey = processKey;
	}

	public String getProcessID() {
		return this.processID == null ? "" : this.processID;
	}

	public void setProcessID(String processID) {
		this.processID = processID;
	}

	public String getProcessName() {
		return this.processName == null ? "" : this.processName;
	}

	public void setProcessName(String processName) {
		this.processName = processName;
	}

	public int getProcessInstanceKey() {
		return this.processInstanceKey;
	}

	public void setProcessInstanceKey(int processInstanceKey) {
		this.processInstanceKey = processInstanceKey;
	}

	public int getStateInstanceKey() {
		return this.stateInstanceKey;
	}

	public void setStateInstanceKey(int stateInstanceKey) {
		this.stateInstanceKey = stateInstanceKey;
	}

	public Timestamp getDeadline() {
		return this.deadline;
	}

	public void setDeadline(Timestamp deadline) {
		// The due-day filter and the process due date bia read the field directly, so the change
		// shows at once.
		this.deadline = deadline;
	}

	public String getNextInCharge() {
		return this.nextInCharge == null ? "" : this.nextInCharge;
	}

	public void setNextInCharge(String nextInCharge) {
		// isAppointedTo reads this field on each call, so the new text applies at once.
		this.nextInCharge = nextInCharge;
	}

	public String getTopicSummary() {
		return this.topicSummary == null ? "" : this.topicSummary;
	}

	public void setTopicSummary(String topicSummary) {
		this.topicSummary = topicSummary;
	}

	public Timestamp getCreatedAt() {
		return this.createdAt;
	}

	public void setCreatedAt(Timestamp createdAt) {
		this.createdAt = createdAt;
	}

	public Timestamp getLastModifiedAt() {
		return this.lastModifiedAt;
	}

	public void setLastModifiedAt(Timestamp lastModifiedAt) {
		this.lastModifiedAt = lastModifiedAt;
	}

	public int getCreatedBy() {
		return this.createdBy;
	}

	public void setCreatedBy(int createdBy) {
		this.createdBy = createdBy;
	}

	public String getCreatedByID() {
		return this.createdByID == null ? "" : this.createdByID;
	}

	public void setCreatedByID(String createdByID) {
		this.createdByID = createdByID;
	}

	public String getCreatedByName() {
		return this.createdByName == null ? "" : this.createdByName;
	}

	public void setCreatedByName(String createdByName) {
		this.createdByName = createdByName;
	}

	public String getIsArchivedFlag() {
		return this.isArchivedFlag == null ? "" : this.isArchivedFlag;
	}

	public void setIsArchivedFlag(String isArchivedFlag) {
		// isArchived reads the flag on each call, so edit rights change at once.
		this.isArchivedFlag = isArchivedFlag;
	}

	public String getIsMultiDecisionFlag() {
		return this.isMultiDecisionFlag;
	}

	public void setIsMultiDecisionFlag(String isMultiDecisionFlag) {
		this.isMultiDecisionFlag = isMultiDecisionFlag;
	}

	public String getTaskId() {
		return this.taskID == null ? "" : this.taskID;
	}

	public void setTaskID(String taskID) {
		this.taskID = taskID;
	}

	public String getTaskDesc() {
		return this.taskDesc == null ? "" : this.taskDesc;
	}

	public void setTaskDesc(String taskDesc) {
		this.taskDesc = taskDesc;
	}

	public String getAccessList() {
		return this.accessList == null ? "" : this.accessList;
	}

	public void setAccessList(String accessList) {
		// The access map is not rebuilt. inAccessList still answers from the lists read at
		// construction, while getAllAccessList and toFormSetting use the new text.
		this.accessList = accessList;
	}

	public String getUserGroupAccessList() {
		return this.userGroupAccessList == null ? "" : this.userGroupAccessList;
	}

	public void setUserGroupAccessList(String userGroupAccessList) {
		this.userGroupAccessList = userGroupAccessList;
	}

	public String getSubTeamAccessList() {
		return this.subTeamAccessList == null ? "" : this.subTeamAccessList;
	}

	public void setSubTeamAccessList(String subTeamAccessList) {
		this.subTeamAccessList = subTeamAccessList;
	}

	public String getOrgAccessList() {
		return this.orgAccessList == null ? "" : this.orgAccessList;
	}

	public void setOrgAccessList(String orgAccessList) {
		this.orgAccessList = orgAccessList;
	}

	public String getHasDocFlag() {
		return this.hasDocFlag;
	}

	public void setHasDocFlag(String hasDocFlag) {
		this.hasDocFlag = hasDocFlag;
	}

	public String getHasUdaSet2TaskFlag() {
		return this.hasUdaSet2TaskFlag;
	}

	public void setHasUdaSet2TaskFlag(String hasUdaSet2TaskFlag) {
		this.hasUdaSet2TaskFlag = hasUdaSet2TaskFlag;
	}

	public String getHasUdaSet3TaskFlag() {
		return this.hasUdaSet3TaskFlag;
	}

	public void setHasUdaSet3TaskFlag(String hasUdaSet3TaskFlag) {
		this.hasUdaSet3TaskFlag = hasUdaSet3TaskFlag;
	}

	public String getHasUdaSet4TaskFlag() {
		return this.hasUdaSet4TaskFlag;
	}

	public void setHasUdaSet4TaskFlag(String hasUdaSet4TaskFlag) {
		this.hasUdaSet4TaskFlag = hasUdaSet4TaskFlag;
	}

	public String getHasUdaSet6TaskFlag() {
		return this.hasUdaSet6TaskFlag;
	}

	public void setHasUdaSet6TaskFlag(String hasUdaSet6TaskFlag) {
		this.hasUdaSet6TaskFlag = hasUdaSet6TaskFlag;
	}

	public String getHasUdaSet7TaskFlag() {
		return this.hasUdaSet7TaskFlag;
	}

	public void setHasUdaSet7TaskFlag(String hasUdaSet7TaskFlag) {
		this.hasUdaSet7TaskFlag = hasUdaSet7TaskFlag;
	}

	public String getHasIssueFlag() {
		return this.hasIssueFlag;
	}

	public void setHasIssueFlag(String hasIssueFlag) {
		this.hasIssueFlag = hasIssueFlag;
	}

	public String getLockedFlag() {
		return this.lockedFlag;
	}

	public void setLockedFlag(String lockedFlag) {
		// "Y" makes isLocked true at once; any other value unlocks.
		this.lockedFlag = lockedFlag;
	}

	public int getLocked_by() {
		return this.locked_by;
	}

	public void setLocked_by(int locked_by) {
		// Compared with user keys in canEdit, canUnlock and lockedBy.
		this.locked_by = locked_by;
	}

	public int getProjStatus() {
		return this.projStatus;
	}

	public void setProjStatus(int projStatus) {
		this.projStatus = projStatus;
	}

	public String getProjIsFinishedStateFlag() {
		return this.projIsFinishedStateFlag;
	}

	public void setProjIsFinishedStateFlag(String projIsFinishedStateFlag) {
		this.projIsFinishedStateFlag = projIsFinishedStateFlag;
	}

	public String getProjIsRejectedStateFlag() {
		return this.projIsRejectedStateFlag;
	}

	public void setProjIsRejectedStateFlag(String projIsRejectedStateFlag) {
		this.projIsRejectedStateFlag = projIsRejectedStateFlag;
	}

	public int getUdaSet() {
		return this.udaSet;
	}

	public void setUdaSet(int udaSet) {
		// Changes which definitions format the values and which key index getName uses. The uda
		// and sda values themselves do not move.
		this.udaSet = udaSet;
	}

	public int getSdaSet() {
		return this.sdaSet;
	}

	public void setSdaSet(int sdaSet) {
		this.sdaSet = sdaSet;
	}

	public int getEarlyStart() {
		return this.earlyStart;
	}

	public void setEarlyStart(int earlyStart) {
		// Changes only the integer; getES and getEarlyStartDay keep the old day. setES updates
		// both, and the other plain date setters here behave like this one.
		this.earlyStart = earlyStart;
	}

	public int getEarlyFinish() {
		return this.earlyFinish;
	}

	public void setEarlyFinish(int earlyFinish) {
		this.earlyFinish = earlyFinish;
	}

	public int getLateStart() {
		return this.lateStart;
	}

	public void setLateStart(int lateStart) {
		this.lateStart = lateStart;
	}

	public int getLateFinish() {
		return this.lateFinish;
	}

	public void setLateFinish(int lateFinish) {
		this.lateFinish = lateFinish;
	}

	public int getActualStart() {
		return this.actualStart;
	}

	public void setActualStart(int actualStart) {
		// The actual start day used by getAS and the bias stays as it was.
		this.actualStart = actualStart;
	}

	public int getActualFinish() {
		return this.actualFinish;
	}

	public void setActualFinish(int actualFinish) {
		this.actualFinish = actualFinish;
	}

	public int getPlannedStart() {
		return this.plannedStart;
	}

	public void setPlannedStart(int plannedStart) {
		this.plannedStart = plannedStart;
	}

	public int getPlannedFinish() {
		return this.plannedFinish;
	}

	public void setPlannedFinish(int plannedFinish) {
		this.plannedFinish = plannedFinish;
	}

	public int getBaselineStart() {
		return this.baselineStart;
	}

	public void setBaselineStart(int baselineStart) {
		this.baselineStart = baselineStart;
	}

	public int getBaselineFinish() {
		return this.baselineFinish;
	}

	public void setBaselineFinish(int baselineFinish) {
		this.baselineFinish = baselineFinish;
	}

	public int getEstimatedFinish() {
		return this.estimatedFinish;
	}

	public void setEstimatedFinish(int estimatedFinish) {
		this.estimatedFinish = estimatedFinish;
	}

	public int getRemainingDuration() {
		return this.remainingDuration;
	}

	public void setRemainingDuration(int remainingDuration) {
		// Writes the same field as setRD.
		this.remainingDuration = remainingDuration;
	}

	public int getOriginalDuration() {
		return this.originalDuration;
	}

	public void setOriginalDuration(int originalDuration) {
		this.originalDuration = originalDuration;
	}

	public int getDurationAtCompletion() {
		return this.durationAtCompletion;
	}

	public void setDurationAtCompletion(int durationAtCompletion) {
		this.durationAtCompletion = durationAtCompletion;
	}

	public int getActualDuration() {
		return this.actualDuration;
	}

	public void setActualDuration(int actualDuration) {
		this.actualDuration = actualDuration;
	}

	public int getBaselineDuration() {
		return this.baselineDuration;
	}

	public void setBaselineDuration(int baselineDuration) {
		this.baselineDuration = baselineDuration;
	}

	public int getTotalFloat() {
		return this.totalFloat;
	}

	public void setTotalFloat(int totalFloat) {
		this.totalFloat = totalFloat;
	}

	public int getStartDateVariance() {
		return this.startDateVariance;
	}

	public void setStartDateVariance(int startDateVariance) {
		this.startDateVariance = startDateVariance;
	}

	public int getFinishDateVariance() {
		return this.finishDateVariance;
	}

	public void setFinishDateVariance(int finishDateVariance) {
		this.finishDateVariance = finishDateVariance;
	}

	public float getSchedulePercentage() {
		return this.schedulePercentage;
	}

	public void setSchedulePercentage(float schedulePercentage) {
		this.schedulePercentage = schedulePercentage;
	}

	public float getPerformancePercentage() {
		return this.performancePercentage;
	}

	public void setPerformancePercentage(float performancePercentage) {
		this.performancePercentage = performancePercentage;
	}

	public int getPercentageEstMethod() {
		return this.percentageEstMethod;
	}

	public void setPercentageEstMethod(int percentageEstMethod) {
		this.percentageEstMethod = percentageEstMethod;
	}

	public int getNormalWeight() {
		return this.normalWeight;
	}

	public void setNormalWeight(int normalWeight) {
		this.normalWeight = normalWeight;
	}

	public int getAbsWeight() {
		return this.absWeight;
	}

	public void setAbsWeight(int absWeight) {
		// A negative value makes getWeight fall back to the normal weight.
		this.absWeight = absWeight;
	}

	public void setPercentCompletionToDate(float percentCompletionToDate) {
		// getPercentCompletion and the completion bias read this field.
		this.percentCompletionToDate = percentCompletionToDate;
	}

	public String getSda0() {
		return this.sda0;
	}

	public void setSda0(String sda0) {
		this.sda0 = sda0;
		// The sda ref number is the slot index, so the array mirror stays in step with the field.
		this._sdaArray[0] = sda0;
	}

	public String getSda1() {
		return this.sda1;
	}

	public void setSda1(String sda1) {
		this.sda1 = sda1;
		this._sdaArray[1] = sda1;
	}

	public String getSda2() {
		return this.sda2;
	}

	public void setSda2(String sda2) {
		this.sda2 = sda2;
		this._sdaArray[2] = sda2;
	}

	public String getSda3() {
		return this.sda3;
	}

	public void setSda3(String sda3) {
		this.sda3 = sda3;
		this._sdaArray[3] = sda3;
	}

	public String getSda4() {
		return this.sda4;
	}

	public void setSda4(String sda4) {
		this.sda4 = sda4;
		this._sdaArray[4] = sda4;
	}

	public String getSda5() {
		return this.sda5;
	}

	public void setSda5(String sda5) {
		this.sda5 = sda5;
		this._sdaArray[5] = sda5;
	}

	public String getSda6() {
		return this.sda6;
	}

	public void setSda6(String sda6) {
		this.sda6 = sda6;
		this._sdaArray[6] = sda6;
	}

	public String getSda7() {
		return this.sda7;
	}

	public void setSda7(String sda7) {
		this.sda7 = sda7;
		this._sdaArray[7] = sda7;
	}

	public String getSda8() {
		return this.sda8;
	}

	public void setSda8(String sda8) {
		this.sda8 = sda8;
		this._sdaArray[8] = sda8;
	}

	public String getSda9() {
		return this.sda9;
	}

	public void setSda9(String sda9) {
		this.sda9 = sda9;
		this._sdaArray[9] = sda9;
	}

	public String getSda10() {
		return this.sda10;
	}

	public void setSda10(String sda10) {
		this.sda10 = sda10;
		this._sdaArray[10] = sda10;
	}

	public String getSda11() {
		return this.sda11;
	}

	public void setSda11(String sda11) {
		this.sda11 = sda11;
		this._sdaArray[11] = sda11;
	}

	public String getSda12() {
		return this.sda12;
	}

	public void setSda12(String sda12) {
		this.sda12 = sda12;
		this._sdaArray[12] = sda12;
	}

	public String getSda13() {
		return this.sda13;
	}

	public void setSda13(String sda13) {
		this.sda13 = sda13;
		this._sdaArray[13] = sda13;
	}

	public String getSda14() {
		return this.sda14;
	}

	public void setSda14(String sda14) {
		this.sda14 = sda14;
		this._sdaArray[14] = sda14;
	}

	public String getSda15() {
		return this.sda15;
	}

	public void setSda15(String sda15) {
		this.sda15 = sda15;
		this._sdaArray[15] = sda15;
	}

	public String getSda16() {
		return this.sda16;
	}

	public void setSda16(String sda16) {
		this.sda16 = sda16;
		this._sdaArray[16] = sda16;
	}

	public String getSda17() {
		return this.sda17;
	}

	public void setSda17(String sda17) {
		this.sda17 = sda17;
		this._sdaArray[17] = sda17;
	}

	public String getSda18() {
		return this.sda18;
	}

	public void setSda18(String sda18) {
		this.sda18 = sda18;
		this._sdaArray[18] = sda18;
	}

	public String getSda19() {
		return this.sda19;
	}

	public void setSda19(String sda19) {
		this.sda19 = sda19;
		this._sdaArray[19] = sda19;
	}

	public String getUda0() {
		return this.uda0;
	}

	public void setUda0(String uda0) {
		this.uda0 = uda0;
		// udaSlot(0) is 0; each uda setter writes its field and its slot together.
		this._udaArray[udaSlot(0)] = uda0;
	}

	public String getUda1() {
		return this.uda1;
	}

	public void setUda1(String uda1) {
		this.uda1 = uda1;
		this._udaArray[udaSlot(1)] = uda1;
	}

	public String getUda2() {
		return this.uda2;
	}

	public void setUda2(String uda2) {
		this.uda2 = uda2;
		this._udaArray[udaSlot(2)] = uda2;
	}

	public String getUda3() {
		return this.uda3;
	}

	public void setUda3(String uda3) {
		this.uda3 = uda3;
		this._udaArray[udaSlot(3)] = uda3;
	}

	public String getUda4() {
		return this.uda4;
	}

	public void setUda4(String uda4) {
		this.uda4 = uda4;
		this._udaArray[udaSlot(4)] = uda4;
	}

	public String getUda5() {
		return this.uda5;
	}

	public void setUda5(String uda5) {
		this.uda5 = uda5;
		this._udaArray[udaSlot(5)] = uda5;
	}

	public String getUda6() {
		return this.uda6;
	}

	public void setUda6(String uda6) {
		this.uda6 = uda6;
		this._udaArray[udaSlot(6)] = uda6;
	}

	public String getUda7() {
		return this.uda7;
	}

	public void setUda7(String uda7) {
		this.uda7 = uda7;
		this._udaArray[udaSlot(7)] = uda7;
	}

	public String getUda8() {
		return this.uda8;
	}

	public void setUda8(String uda8) {
		this.uda8 = uda8;
		this._udaArray[udaSlot(8)] = uda8;
	}

	public String getUda9() {
		return this.uda9;
	}

	public void setUda9(String uda9) {
		this.uda9 = uda9;
		this._udaArray[udaSlot(9)] = uda9;
	}

	public String getUda10() {
		return this.uda10;
	}

	public void setUda10(String uda10) {
		this.uda10 = uda10;
		this._udaArray[udaSlot(10)] = uda10;
	}

	public String getUda11() {
		return this.uda11;
	}

	public void setUda11(String uda11) {
		this.uda11 = uda11;
		this._udaArray[udaSlot(11)] = uda11;
	}

	public String getUda12() {
		return this.uda12;
	}

	public void setUda12(String uda12) {
		this.uda12 = uda12;
		this._udaArray[udaSlot(12)] = uda12;
	}

	public String getUda13() {
		return this.uda13;
	}

	public void setUda13(String uda13) {
		this.uda13 = uda13;
		this._udaArray[udaSlot(13)] = uda13;
	}

	public String getUda14() {
		return this.uda14;
	}

	public void setUda14(String uda14) {
		this.uda14 = uda14;
		this._udaArray[udaSlot(14)] = uda14;
	}

	public String getUda15() {
		return this.uda15;
	}

	public void setUda15(String uda15) {
		this.uda15 = uda15;
		this._udaArray[udaSlot(15)] = uda15;
	}

	public String getUda16() {
		return this.uda16;
	}

	public void setUda16(String uda16) {
		this.uda16 = uda16;
		this._udaArray[udaSlot(16)] = uda16;
	}

	public String getUda17() {
		return this.uda17;
	}

	public void setUda17(String uda17) {
		this.uda17 = uda17;
		this._udaArray[udaSlot(17)] = uda17;
	}

	public String getUda18() {
		return this.uda18;
	}

	public void setUda18(String uda18) {
		this.uda18 = uda18;
		this._udaArray[udaSlot(18)] = uda18;
	}

	public String getUda19() {
		return this.uda19;
	}

	public void setUda19(String uda19) {
		this.uda19 = uda19;
		this._udaArray[udaSlot(19)] = uda19;
	}

	public String getUda60() {
		return this.uda60;
	}

	public void setUda60(String uda60) {
		this.uda60 = uda60;
		// udaSlot(60) is 20, the first slot of the high range.
		this._udaArray[udaSlot(60)] = uda60;
	}

	public String getUda61() {
		return this.uda61;
	}

	public void setUda61(String uda61) {
		this.uda61 = uda61;
		this._udaArray[udaSlot(61)] = uda61;
	}

	public String getUda62() {
		return this.uda62;
	}

	public void setUda62(String uda62) {
		this.uda62 = uda62;
		this._udaArray[udaSlot(62)] = uda62;
	}

	public String getUda63() {
		return this.uda63;
	}

	public void setUda63(String uda63) {
		this.uda63 = uda63;
		this._udaArray[udaSlot(63)] = uda63;
	}

	public String getUda64() {
		return this.uda64;
	}

	public void setUda64(String uda64) {
		this.uda64 = uda64;
		this._udaArray[udaSlot(64)] = uda64;
	}

	public String getUda65() {
		return this.uda65;
	}

	public void setUda65(String uda65) {
		this.uda65 = uda65;
		this._udaArray[udaSlot(65)] = uda65;
	}

	public String getUda66() {
		return this.uda66;
	}

	public void setUda66(String uda66) {
		this.uda66 = uda66;
		this._udaArray[udaSlot(66)] = uda66;
	}

	public String getUda67() {
		return this.uda67;
	}

	public void setUda67(String uda67) {
		this.uda67 = uda67;
		this._udaArray[udaSlot(67)] = uda67;
	}

	public String getUda68() {
		return this.uda68;
	}

	public void setUda68(String uda68) {
		this.uda68 = uda68;
		this._udaArray[udaSlot(68)] = uda68;
	}

	public String getUda69() {
		return this.uda69;
	}

	public void setUda69(String uda69) {
		this.uda69 = uda69;
		this._udaArray[udaSlot(69)] = uda69;
	}

	public String getUda70() {
		return this.uda70;
	}

	public void setUda70(String uda70) {
		this.uda70 = uda70;
		this._udaArray[udaSlot(70)] = uda70;
	}

	public String getUda71() {
		return this.uda71;
	}

	public void setUda71(String uda71) {
		this.uda71 = uda71;
		this._udaArray[udaSlot(71)] = uda71;
	}

	public String getUda72() {
		return this.uda72;
	}

	public void setUda72(String uda72) {
		this.uda72 = uda72;
		this._udaArray[udaSlot(72)] = uda72;
	}

	public String getUda73() {
		return this.uda73;
	}

	public void setUda73(String uda73) {
		this.uda73 = uda73;
		this._udaArray[udaSlot(73)] = uda73;
	}

	public String getUda74() {
		return this.uda74;
	}

	public void setUda74(String uda74) {
		this.uda74 = uda74;
		this._udaArray[udaSlot(74)] = uda74;
	}

	public String getUda75() {
		return this.uda75;
	}

	public void setUda75(String uda75) {
		this.uda75 = uda75;
		this._udaArray[udaSlot(75)] = uda75;
	}

	public String getUda76() {
		return this.uda76;
	}

	public void setUda76(String uda76) {
		this.uda76 = uda76;
		this._udaArray[udaSlot(76)] = uda76;
	}

	public String getUda77() {
		return this.uda77;
	}

	public void setUda77(String uda77) {
		this.uda77 = uda77;
		this._udaArray[udaSlot(77)] = uda77;
	}

	public String getUda78() {
		return this.uda78;
	}

	public void setUda78(String uda78) {
		this.uda78 = uda78;
		this._udaArray[udaSlot(78)] = uda78;
	}

	public String getUda79() {
		return this.uda79;
	}

	public void setUda79(String uda79) {
		this.uda79 = uda79;
		// udaSlot(79) is 39, the last slot.
		this._udaArray[udaSlot(79)] = uda79;
	}

	public String getKnowledgeTypes() {
		return this.knowledgeTypes == null ? "" : this.knowledgeTypes;
	}

	public void setKnowledgeTypes(String knowledgeTypes) {
		this.knowledgeTypes = knowledgeTypes;
	}

	public String getIsMilestoneFlag() {
		return this.isMilestoneFlag;
	}

	public void setIsMilestoneFlag(String isMilestoneFlag) {
		// Turning the flag on makes the duration getters report 0, and lets the actual start
		// follow the actual finish.
		this.isMilestoneFlag = isMilestoneFlag;
	}

	public String getHasTaskFlag() {
		return this.hasTaskFlag;
	}

	public void setHasTaskFlag(String hasTaskFlag) {
		this.hasTaskFlag = hasTaskFlag;
	}

	public String getIsOnCPFlag() {
		return this.isOnCPFlag;
	}

	public void setIsOnCPFlag(String isOnCPFlag) {
		// isOnTheCriticalPath reads this flag together with the in-memory mark.
		this.isOnCPFlag = isOnCPFlag;
	}

	public int getMppTaskUniqueID() {
		return this.mppTaskUniqueID;
	}

	public void setMppTaskUniqueID(int mppTaskUniqueID) {
		this.mppTaskUniqueID = mppTaskUniqueID;
	}

	public String getCreatedFromMPPFlag() {
		return this.createdFromMPPFlag;
	}

	public void setCreatedFromMPPFlag(String createdFromMPPFlag) {
		this.createdFromMPPFlag = createdFromMPPFlag;
	}

	public String getLockedColumnsRefNumbers() {
		return this.lockedColumnsRefNumbers;
	}

	public void setLockedColumnsRefNumbers(String lockedColumnsRefNumbers) {
		this.lockedColumnsRefNumbers = lockedColumnsRefNumbers;
	}

	public String getContainSubTaskFlag() {
		return this.containSubTaskFlag;
	}

	public void setContainSubTaskFlag(String containSubTaskFlag) {
		// hasActiveTask reads this flag directly.
		this.containSubTaskFlag = containSubTaskFlag;
	}

	public int getAttachmentNumber() {
		return this.attachmentNumber;
	}

	public void setAttachmentNumber(int attachmentNumber) {
		// Rows read with taskColumnsOnly start at 0 until this is set.
		this.attachmentNumber = attachmentNumber;
	}

	public int getConstraintTypeFromXls() {
		return this.constraintTypeFromXls;
	}

	public void setConstraintTypeFromXls(int constraintTypeFromXls) {
		this.constraintTypeFromXls = constraintTypeFromXls;
	}

	public int getConstraintDateFromXls() {
		return this.constraintDateFromXls;
	}

	public void setConstraintDateFromXls(int constraintDateFromXls) {
		// A value of 0 or less shows as a blank date in the bias and in the form bean.
		this.constraintDateFromXls = constraintDateFromXls;
	}
}
