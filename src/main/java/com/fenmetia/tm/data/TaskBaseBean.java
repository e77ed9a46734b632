/*
 * Holds the values of one task as a mutable bean that moves them into a FormSetting and reads them
 * back by property name. The long constructor fills every field by position; toFormSetting then
 * copies a chosen subset into form keys, converting numbers to text, and finally marks the labels
 * collected through markLabel. Those marks use column names suffixed with the bean's serial number
 * once setBeanSerialNumber has given it one that is not negative. getValue reads any property
 * through its public getter with Commons BeanUtils and answers empty text when that fails. Labels
 * and the serial number are state shared by markLabel, setBeanSerialNumber and toFormSetting, so
 * both must be set before toFormSetting runs for them to show on that call.
 */
package com.fenmetia.tm.data;

import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.servlet.FormBean;
import com.fenmetia.framework.servlet.FormSetting;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.beanutils.PropertyUtilsBean;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TaskBaseBean implements FormBean{
		private static final Logger log = LoggerFactory.getLogger(TaskBaseBean.class);
		//Constructor for create and modify task
		public TaskBaseBean(
				//Tree level
				String tmpWBSCode,
				//Parent and Child
				int taskObjKey,
				int projObjKey,
				int parentObjKey,
				//Status
				int stateKey,
				int taskOwnerKey,
				String  stateName,
				String  taskOwnerID,
				//Description
				String topicSummary,
				String createdAt,
				String lastModifiedAt,
				String createdBy,
				String createdByID,
				String createdByName,
				//Access control
				String isArchivedFlag,
				String taskID,
				String taskDesc,
				String accessList,
				String userGroupAccessList,
				String subTeamAccessList,
				String orgAccessList,
				String hasDocFlag,
				String locked,
				//Data Field
				int    locked_by,
				String   earlyStart,
				String   earlyFinish,
				String   lateStart,
				String   lateFinish,
				String   actualStart,
				String   actualFinish,
	      String   plannedStart,
	      String   plannedFinish,
	      String  baselineStart,
	      String  baselineFinish,
	      String   estimatedFinish,
	      String  remainingDuration,
	      String  originalDuration,
	      String  durationAtCompletion,
	      String  actualDuration,
	      String  baselineDuration,
				String  totalFloat,
				String startDateVariance,
				String finishDateVariance,
				float   schedulePercentage,
				float   performancePercentage,
        String	percentageEstMethod,
        int     normalWeight,
        int     absWeight,
        String	percentCompletionInPeriod,
        String  percentCompletionToDate,
        int     udaSet,
        int     sdaSet,
				//Self definition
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
				//UDA
				String uda0,
				String uda1,
				String uda2,
				String uda3,
				String uda4,
				String uda5,
				String uda6,
				String uda7,
				String uda8,
				String uda9,
				String uda10,
				String uda11,
				String uda12,
				String uda13,
				String uda14,
				String uda15,
				String uda16,
				String uda17,
				String uda18,
				String uda19,
				
				String uda60,
				String uda61,
				String uda62,
				String uda63,
				String uda64,
				String uda65,
				String uda66,
				String uda67,
				String uda68,
				String uda69,
				String uda70,
				String uda71,
				String uda72,
				String uda73,
				String uda74,
				String uda75,
				String uda76,
				String uda77,
				String uda78,
				String uda79,
				
				String knowledgeType,
				//Excel other column
				String taskName,
				String isMilestoneFlag ,
				int seqNo ,
				String hasChildrenFlag,
				String hasActiveChildrenFlag ,
				String WBSCode ,
				String WBSLocation ,
				String todoOwner ,
				String lockedByMyself ,
				String lockedByOthers ,
				String isOnTheCriticalPath ,
				String predecessorsValueStr ,
				String successorsValueStr ,
				int constraintType ,
				String constraintDate ,
				int attachmentNumber ,
				String scheduleVariance
			) {
			// The constructor stores each argument as given, with no checks or conversions, so a
			// null stays null. Many neighbouring parameters are Strings, and swapping two of them
			// at a call site still compiles but puts values in the wrong fields. Callers must keep
			// the exact positional order of the parameter list.
			this.tmpWBSCode = tmpWBSCode;
			this.taskObjKey = taskObjKey;
			this.projObjKey = projObjKey;
			this.parentObjKey = parentObjKey;
			this.stateKey = stateKey;
			this.taskOwnerKey = taskOwnerKey;
			this.stateName = stateName;
			this.taskOwnerID = taskOwnerID;
			this.topicSummary = topicSummary;
			this.createdAt = createdAt;
			this.lastModifiedAt = lastModifiedAt;
			this.createdBy = createdBy;
			this.createdByID = createdByID;
			this.createdByName = createdByName;
			this.isArchivedFlag = isArchivedFlag;
			this.taskID = taskID;
			this.taskDesc = taskDesc;
			this.accessList = accessList;
			this.userGroupAccessList = userGroupAccessList;
			this.subTeamAccessList = subTeamAccessList;
			this.orgAccessList = orgAccessList;
			this.hasDocFlag = hasDocFlag;
			this.locked = locked;
			this.locked_by = locked_by;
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
      this.udaSet = udaSet;
      this.sdaSet = sdaSet;
			//Self definition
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
			//UDA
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
			
			
			this.knowledgeType = knowledgeType;
			//Excel other column
			this.taskName = taskName;
			this.isMilestoneFlag = isMilestoneFlag;
			this.seqNo = seqNo;
			this.hasChildrenFlag = hasChildrenFlag;
			this.hasActiveChildrenFlag = hasActiveChildrenFlag;
			this.WBSCode = WBSCode;
			this.WBSLocation = WBSLocation;
			this.todoOwner = todoOwner;
			this.lockedByMyself = lockedByMyself;
			this.lockedByOthers = lockedByOthers;
			this.isOnTheCriticalPath = isOnTheCriticalPath;
			this.predecessorsValueStr = predecessorsValueStr;
			this.successorsValueStr = successorsValueStr;
			this.constraintType = constraintType;
			this.constraintDate = constraintDate;
			this.attachmentNumber = attachmentNumber;
			this.scheduleVariance = scheduleVariance;
            // Only this constructor makes the bean editable; the no-argument constructor leaves
            // editable at its default of false. lockActualFinish and istaskFinishedOrRejected are
            // not set here, so they start as null and false.
            this.editable =true;
            isCounterSignToUser=false;
		}
		/**
		 * Copies part of the bean into fs under fixed snake_case or camelCase keys and marks
		 * labels last. Fields not put here never reach the form setting, among them the object
		 * keys, stateName, taskOwnerID, topicSummary, the created-by values, taskID, the sda
		 * fields, the durations, totalFloat, the variances, the two float percentages,
		 * percentCompletionToDate, udaSet, sdaSet and scheduleVariance. Values concatenated with
		 * "" are always non-null text, so a null String field becomes "null". Fields passed
		 * without concatenation, such as taskDesc, the access lists and the uda values, go in as
		 * they are and may be null.
		 */
		@Override
		public void toFormSetting(FormSetting fs) {
			//basic information
			fs.put("state_key" , "" + stateKey);
			// An int key becomes its decimal text, so a taskOwnerKey of 42 is stored as "42" and
			// an unset key as "0".
			fs.put("task_owner_key", ""+taskOwnerKey);
			fs.put("is_archived_flag", isArchivedFlag);
			fs.put("task_desc", taskDesc );
			fs.put("has_doc_flag", hasDocFlag);
			fs.put("locked", locked);
			fs.put("locked_by", ""+locked_by);
			fs.put("is_milestone_flag", isMilestoneFlag);

			// The "" + prefix turns a null date String into the literal text "null" rather than
			// leaving the entry null or empty.
			fs.put("early_start", "" + earlyStart);
			fs.put("early_finish", "" + earlyFinish);
			fs.put("late_start", "" + lateStart);
			fs.put("late_finish", "" + lateFinish);
			fs.put("actual_start", "" + actualStart);
			fs.put("actual_finish", "" + actualFinish);

			fs.put("planned_start", "" + plannedStart);
			fs.put("planned_finish", "" + plannedFinish);
			fs.put("estimated_finish", "" + estimatedFinish);
			fs.put("remaining_duration", "" + remainingDuration);
			fs.put("original_duration", "" + originalDuration);
			fs.put("percentage_est_method", "" + percentageEstMethod);
			fs.put("normal_weight", "" + normalWeight);
			fs.put("abs_weight", "" + absWeight);
			fs.put("percent_completion_in_period", "" + percentCompletionInPeriod);
			fs.put("estimated_finish", "" + estimatedFinish);
			fs.put("baseline_start", "" + baselineStart);
			fs.put("baseline_finish", "" + baselineFinish);
			fs.put("access_list", accessList);
			fs.put("user_group_access_list", userGroupAccessList);
			fs.put("subteam_access_list", subTeamAccessList);
			fs.put("org_access_list", orgAccessList);

			// Keys match the field names exactly, which covers two ranges: uda0 to uda19 and uda60
			// to uda79. Nothing between them is exported.
			fs.put("uda0", uda0);
			fs.put("uda1", uda1);
			fs.put("uda2", uda2);
			fs.put("uda3", uda3);
			fs.put("uda4", uda4);
			fs.put("uda5", uda5);
			fs.put("uda6", uda6);
			fs.put("uda7", uda7);
			fs.put("uda8", uda8);
			fs.put("uda9", uda9);
			fs.put("uda10", uda10);
			fs.put("uda11", uda11);
			fs.put("uda12", uda12);
			fs.put("uda13", uda13);
			fs.put("uda14", uda14);
			fs.put("uda15", uda15);
			fs.put("uda16", uda16);
			fs.put("uda17", uda17);
			fs.put("uda18", uda18);
			fs.put("uda19", uda19);
			
			fs.put("uda60", uda60);
			fs.put("uda61", uda61);
			fs.put("uda62", uda62);
			fs.put("uda63", uda63);
			fs.put("uda64", uda64);
			fs.put("uda65", uda65);
			fs.put("uda66", uda66);
			fs.put("uda67", uda67);
			fs.put("uda68", uda68);
			fs.put("uda69", uda69);
			fs.put("uda70", uda70);
			fs.put("uda71", uda71);
			fs.put("uda72", uda72);
			fs.put("uda73", uda73);
			fs.put("uda74", uda74);
			fs.put("uda75", uda75);
			fs.put("uda76", uda76);
			fs.put("uda77", uda77);
			fs.put("uda78", uda78);
			fs.put("uda79", uda79);
			
			// This key and the camelCase keys below differ in style from the snake_case keys
			// above, so any reader of fs must use each key exactly as written here.
			fs.put("knowledgeType", knowledgeType);
			//excel other column
			fs.put("taskName",taskName);
			// isMilestoneFlag is put twice, under "is_milestone_flag" earlier and
			// "isMilestoneFlag" here, so both keys carry the same value.
			fs.put("isMilestoneFlag",isMilestoneFlag);
			fs.put("seqNo" ,"" + seqNo );
			fs.put("hasChildrenFlag",hasChildrenFlag);
			fs.put("hasActiveChildrenFlag" ,hasActiveChildrenFlag );
			// Keys are literal strings and are not derived from property names, so renaming a
			// field leaves its key unchanged. Consumers look values up by these exact spellings.
			fs.put("wbs_code" ,WBSCode );
			fs.put("wbs_loaction" ,WBSLocation );
			fs.put("todo_owner" ,todoOwner );
			fs.put("locked_by_myself" ,lockedByMyself );
			fs.put("locked_by_others" ,lockedByOthers );
			fs.put("is_on_the_critical_path" ,isOnTheCriticalPath );
			fs.put("predecwssors_value_str" ,predecessorsValueStr );
			fs.put("successors_value_str" ,successorsValueStr );
			// The numeric constraintType and attachmentNumber become text, so 3 becomes "3";
			// constraintDate passes through unchanged.
			fs.put("constraint_type" ,""+constraintType );
			fs.put("constraint_date" ,constraintDate );
			fs.put("attachmentNumber" ,""+attachmentNumber );
			// Runs after every put, so labels are marked on a fully filled setting. Each label
			// recorded since the bean was created is marked, including those from earlier calls.
			markFormSettingLabel(fs);
		}

		/**
		 * Set by the constructor and its setter, but not exported by toFormSetting and not used
		 * elsewhere in this class.
		 */
		private String tmpWBSCode;

		public String getTmpWBSCode() {
			return tmpWBSCode;
		}

		public void setTmpWBSCode(String tmpWBSCode) {
			this.tmpWBSCode = tmpWBSCode;
		}

		/**
		 * Numeric object key of the task, kept beside projObjKey and parentObjKey; none of the
		 * three is written to the form setting.
		 */
		private int taskObjKey;

		public int getTaskObjKey() {
			return taskObjKey;
		}

		public void setTaskObjKey(int taskObjKey) {
			this.taskObjKey = taskObjKey;
		}

		/**
		 * Numeric key of the owning project; like taskObjKey it defaults to 0 when the no-argument
		 * constructor is used.
		 */
		private int projObjKey;
		public int getProjObjKey() {
			return projObjKey;
		}

		public void setProjObjKey(int projObjKey) {
			this.projObjKey = projObjKey;
		}

		/**
		 * Numeric key of the parent task; a bean built with the no-argument constructor holds 0
		 * here until the setter runs.
		 */
		private int parentObjKey;

		public int getParentObjKey() {
			return parentObjKey;
		}

		public void setParentObjKey(int parentObjKey) {
			this.parentObjKey = parentObjKey;
		}

		//Status
		private int stateKey;
		/**
		 * The int state key is exported as text under "state_key", while its companion stateName
		 * is kept only on the bean.
		 */
		public int getStateKey() {
			return stateKey;
		}

		public void setStateKey(int stateKey) {
			this.stateKey = stateKey;
		}

		private int taskOwnerKey;
		public int getTaskOwnerKey() {
			return taskOwnerKey;
		}

		public void setTaskOwnerKey(int taskOwnerKey) {
			this.taskOwnerKey = taskOwnerKey;
		}

		/**
		 * Readable only through this getter or getValue("stateName"); toFormSetting does not copy
		 * it.
		 */
		private String stateName;
		public String getStateName() {
			return stateName;
		}

		public void setStateName(String stateName) {
			this.stateName = stateName;
		}

		private String taskOwnerID;
		public String getTaskOwnerID() {
			return taskOwnerID;
		}

		public void setTaskOwnerID(String taskOwnerID) {
			this.taskOwnerID = taskOwnerID;
		}

		//Others
		private String topicSummary;
		/**
		 * topicSummary and the created-by fields below are carried only for getters and getValue,
		 * not for the form setting.
		 */
		public String getTopicSummary() {
			return topicSummary;
		}

		public void setTopicSummary(String topicSummary) {
			this.topicSummary = topicSummary;
		}

		private String createdAt;
		public String getCreatedAt() {
			return createdAt;
		}

		public void setCreatedAt(String createdAt) {
			this.createdAt = createdAt;
		}

		private String lastModifiedAt;
		public String getLastModifiedAt() {
			return lastModifiedAt;
		}

		public void setLastModifiedAt(String lastModifiedAt) {
			this.lastModifiedAt = lastModifiedAt;
		}

		private String createdBy;
		public String getCreatedBy() {
			return createdBy;
		}

		public void setCreatedBy(String createdBy) {
			this.createdBy = createdBy;
		}

		private String createdByID;
		public String getCreatedByID() {
			return createdByID;
		}

		public void setCreatedByID(String createdByID) {
			this.createdByID = createdByID;
		}

		private String createdByName;
		public String getCreatedByName() {
			return createdByName;
		}

		public void setCreatedByName(String createdByName) {
			this.createdByName = createdByName;
		}

		/**
		 * A flag held as a String rather than a boolean, passed to "is_archived_flag" as is, so a
		 * null stays null.
		 */
		private String isArchivedFlag;
		public String getIsArchivedFlag() {
			return isArchivedFlag;
		}

		public void setIsArchivedFlag(String isArchivedFlag) {
			this.isArchivedFlag = isArchivedFlag;
		}

		private String taskID;
		public String getTaskID() {
			return taskID;
		}

		public void setTaskID(String taskID) {
			this.taskID = taskID;
		}

		private String taskDesc;
		public String getTaskDesc() {
			return taskDesc;
		}

		public void setTaskDesc(String taskDesc) {
			this.taskDesc = taskDesc;
		}

		/**
		 * The four access-list Strings go into fs unconverted, so a null list reaches the form
		 * setting as null rather than as "null".
		 */
		private String	accessList;
		public String getAccessList() {
			return accessList;
		}

		public void setAccessList(String accessList) {
			this.accessList = accessList;
		}

		private String	userGroupAccessList;
		public String  getUserGroupAccessList() {
			return userGroupAccessList;
		}

		public void setUserGroupAccessList(String userGroupAccessList) {
			this.userGroupAccessList = userGroupAccessList;
		}

		private String	subTeamAccessList;
		public String getSubTeamAccessList() {
			return subTeamAccessList;
		}

		public void setSubTeamAccessList(String subTeamAccessList) {
			this.subTeamAccessList = subTeamAccessList;
		}

		private String	orgAccessList;
		public String getOrgAccessList() {
			return orgAccessList;
		}

		public void setOrgAccessList(String orgAccessList) {
			this.orgAccessList = orgAccessList;
		}

		private String hasDocFlag;
		public String getHasDocFlag() {
			return hasDocFlag;
		}

		public void setHasDocFlag(String hasDocFlag) {
			this.hasDocFlag = hasDocFlag;
		}

		/**
		 * The lock flag is a String, while locked_by is an int; the two are exported separately
		 * under "locked" and "locked_by".
		 */
		private String locked;
		public String getLocked() {
			return locked;
		}

		public void setLocked(String locked) {
			this.locked = locked;
		}

		/**
		 * The getter name keeps the underscore, so the bean property and the getValue name are
		 * "locked_by", for example getValue("locked_by") returns "0" when it is unset.
		 */
		private int locked_by;
		public int getLocked_by() {
			return locked_by;
		}
		public void setLocked_by(int locked_by) {
			this.locked_by = locked_by;
		}


		//ForepostTaskLink Attributes

		private String	earlyStart ;
		/**
		 * The date and duration values in this block are kept as Strings, so no date parsing or
		 * validation happens anywhere in the bean.
		 */
		private String	earlyFinish ;
		private String	lateStart ;
		private String	lateFinish ;
		private String	actualStart ;
		private String	actualFinish ;
		private String	plannedStart ;
		private String	plannedFinish ;
		private String	baselineStart ;
		private String	baselineFinish ;
		private String	estimatedFinish ;
		private String	remainingDuration ;
		private String	originalDuration ;
		private String	durationAtCompletion ;
		private String	actualDuration ;
		private String	baselineDuration ;
		private String	totalFloat ;
		private String startDateVariance ;
		private String finishDateVariance ;
		/**
		 * Float fields default to 0.0; through getValue a value of 12.5f becomes "12.5".
		 */
		private float   schedulePercentage;
		private float   performancePercentage;
		private String  percentageEstMethod ;
		private int     normalWeight ;
		private int     absWeight ;
		private String  percentCompletionInPeriod ;
		private String  percentCompletionToDate ;
		/**
		 * udaSet and sdaSet are ints kept only on the bean; toFormSetting does not write them.
		 */
		private int     udaSet;
		private int     sdaSet;
		/**
		 * Filled only by the constructor's final argument and this field's setter; it is not
		 * exported.
		 */
		private String  scheduleVariance;

		public String getEarlyStart() {
			return earlyStart;
		}

		public void setEarlyStart(String earlyStart) {
			this.earlyStart = earlyStart;
		}

		public String getEarlyFinish() {
			return earlyFinish;
		}

		public void setEarlyFinish(String earlyFinish) {
			this.earlyFinish = earlyFinish;
		}

		public String getLateStart() {
			return lateStart;
		}

		public void setLateStart(String lateStart) {
			this.lateStart = lateStart;
		}

		public String getLateFinish() {
			return lateFinish;
		}

		public void setLateFinish(String lateFinish) {
			this.lateFinish = lateFinish;
		}

		public String getActualStart() {
			return actualStart;
		}

		public void setActualStart(String actualStart) {
			this.actualStart = actualStart;
		}

		public String getActualFinish() {
			return actualFinish;
		}

		public void setActualFinish(String actualFinish) {
			this.actualFinish = actualFinish;
		}

		public String getPlannedStart() {
			return plannedStart;
		}

		public void setPlannedStart(String plannedStart) {
			this.plannedStart = plannedStart;
		}

		public String getPlannedFinish() {
			return plannedFinish;
		}

		public void setPlannedFinish(String plannedFinish) {
			this.plannedFinish = plannedFinish;
		}

		public String getBaselineStart() {
			return baselineStart;
		}

		public void setBaselineStart(String baselineStart) {
			this.baselineStart = baselineStart;
		}

		public String getBaselineFinish() {
			return baselineFinish;
		}

		public void setBaselineFinish(String baselineFinish) {
			this.baselineFinish = baselineFinish;
		}

		public String getEstimatedFinish() {
			return estimatedFinish;
		}

		public void setEstimatedFinish(String estimatedFinish) {
			this.estimatedFinish = estimatedFinish;
		}

		public String getRemainingDuration() {
			return remainingDuration;
		}

		public void setRemainingDuration(String remainingDuration) {
			this.remainingDuration = remainingDuration;
		}

		public String getOriginalDuration() {
			return originalDuration;
		}

		public void setOriginalDuration(String originalDuration) {
			this.originalDuration = originalDuration;
		}

		public String getDurationAtCompletion() {
			return durationAtCompletion;
		}

		public void setDurationAtCompletion(String durationAtCompletion) {
			this.durationAtCompletion = durationAtCompletion;
		}

		public String getActualDuration() {
			return actualDuration;
		}

		public void setActualDuration(String actualDuration) {
			this.actualDuration = actualDuration;
		}

		public String getBaselineDuration() {
			return baselineDuration;
		}

		public void setBaselineDuration(String baselineDuration) {
			this.baselineDuration = baselineDuration;
		}

		public String getTotalFloat() {
			return totalFloat;
		}

		public void setTotalFloat(String totalFloat) {
			this.totalFloat = totalFloat;
		}

		public String getStartDateVariance() {
			return startDateVariance;
		}

		public void setStartDateVariance(String startDateVariance) {
			this.startDateVariance = startDateVariance;
		}

		public String getFinishDateVariance() {
			return finishDateVariance;
		}

		public void setFinishDateVariance(String finishDateVariance) {
			this.finishDateVariance = finishDateVariance;
		}

		/**
		 * The float getter lets getValue("schedulePercentage") return the boxed value's text,
		 * never an empty string, because a primitive is never null.
		 */
		public float getSchedulePercentage() {
			return schedulePercentage;
		}
		public void setSchedulePercentage(float schedulePercentage) {
			this.schedulePercentage = schedulePercentage;
		}
		public float getPerformancePercentage() {
			return performancePercentage;
		}
		public void setPerformancePercentage(float performancePercentage) {
			this.performancePercentage = performancePercentage;
		}

		public String getScheduleVariance() {
			return scheduleVariance;
		}

		public void setScheduleVariance(String scheduleVariance) {
			this.scheduleVariance = scheduleVariance;
		}

		public String getPercentageEstMethod() {
			return percentageEstMethod;
		}

		public void setPercentageEstMethod(String percentageEstMethod) {
			this.percentageEstMethod = percentageEstMethod;
		}

		public int getNormalWeight() {
			return normalWeight;
		}

		public void setNormalWeight(int normalWeight) {
			this.normalWeight = normalWeight;
		}

		public int getAbsWeight() {
			return absWeight;
		}

		public void setAbsWeight(int absWeight) {
			this.absWeight = absWeight;
		}

		public String getPercentCompletionInPeriod() {
			return percentCompletionInPeriod;
		}

		public void setPercentCompletionInPeriod(String percentCompletionInPeriod) {
			this.percentCompletionInPeriod = percentCompletionInPeriod;
		}

		public String getPercentCompletionToDate() {
			return percentCompletionToDate;
		}

		public void setPercentCompletionToDate(String percentCompletionToDate) {
			this.percentCompletionToDate = percentCompletionToDate;
		}

		public int getUdaSet() {
			return udaSet;
		}

		public void setUdaSet(int udaSet) {
			this.udaSet = udaSet;
		}

		public int getSdaSet() {
			return sdaSet;
		}

		public void setSdaSet(int sdaSet) {
			this.sdaSet = sdaSet;
		}

		//Self define field


		private String sda0;
		/**
		 * The sda fields are stored and exposed through getters, but toFormSetting copies none of
		 * them, so they are reachable only through the getters or getValue("sdaN").
		 */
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
		 * Each sda getter follows the getSdaN pattern, so getValue resolves the property names
		 * "sda0" to "sda19".
		 */
		public String getSda0() {
			return sda0;
		}

		public void setSda0(String sda0) {
			this.sda0 = sda0;
		}

		public String getSda1() {
			return sda1;
		}

		public void setSda1(String sda1) {
			this.sda1 = sda1;
		}

		public String getSda2() {
			return sda2;
		}

		public void setSda2(String sda2) {
			this.sda2 = sda2;
		}

		public String getSda3() {
			return sda3;
		}

		public void setSda3(String sda3) {
			this.sda3 = sda3;
		}

		public String getSda4() {
			return sda4;
		}

		public void setSda4(String sda4) {
			this.sda4 = sda4;
		}

		public String getSda5() {
			return sda5;
		}

		public void setSda5(String sda5) {
			this.sda5 = sda5;
		}

		public String getSda6() {
			return sda6;
		}

		public void setSda6(String sda6) {
			this.sda6 = sda6;
		}

		public String getSda7() {
			return sda7;
		}

		public void setSda7(String sda7) {
			this.sda7 = sda7;
		}

		public String getSda8() {
			return sda8;
		}

		public void setSda8(String sda8) {
			this.sda8 = sda8;
		}

		public String getSda9() {
			return sda9;
		}

		public void setSda9(String sda9) {
			this.sda9 = sda9;
		}

		public String getSda10() {
			return sda10;
		}

		public void setSda10(String sda10) {
			this.sda10 = sda10;
		}

		public String getSda11() {
			return sda11;
		}

		public void setSda11(String sda11) {
			this.sda11 = sda11;
		}

		public String getSda12() {
			return sda12;
		}

		public void setSda12(String sda12) {
			this.sda12 = sda12;
		}

		public String getSda13() {
			return sda13;
		}

		public void setSda13(String sda13) {
			this.sda13 = sda13;
		}

		public String getSda14() {
			return sda14;
		}

		public void setSda14(String sda14) {
			this.sda14 = sda14;
		}

		public String getSda15() {
			return sda15;
		}

		public void setSda15(String sda15) {
			this.sda15 = sda15;
		}

		public String getSda16() {
			return sda16;
		}

		public void setSda16(String sda16) {
			this.sda16 = sda16;
		}

		public String getSda17() {
			return sda17;
		}

		public void setSda17(String sda17) {
			this.sda17 = sda17;
		}

		public String getSda18() {
			return sda18;
		}

		public void setSda18(String sda18) {
			this.sda18 = sda18;
		}

		public String getSda19() {
			return sda19;
		}

		public void setSda19(String sda19) {
			this.sda19 = sda19;
		}



		//UDA start
		private String uda0;
		/**
		 * uda fields cover the indexes 0 to 19 here and 60 to 79 below; there are no fields for
		 * the indexes in between.
		 */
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
		
		/**
		 * The second uda range starts at 60; each field in it is exported under a key equal to its
		 * own name.
		 */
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
		
		public String getUda0() {
			return uda0;
		}
		public void setUda0(String uda0) {
			this.uda0 = uda0;
		}
		public String getUda1() {
			return uda1;
		}
		public void setUda1(String uda1) {
			this.uda1 = uda1;
		}
		public String getUda2() {
			return uda2;
		}
		public void setUda2(String uda2) {
			this.uda2 = uda2;
		}
		public String getUda3() {
			return uda3;
		}
		public void setUda3(String uda3) {
			this.uda3 = uda3;
		}
		public String getUda4() {
			return uda4;
		}
		public void setUda4(String uda4) {
			this.uda4 = uda4;
		}
		public String getUda5() {
			return uda5;
		}
		public void setUda5(String uda5) {
			this.uda5 = uda5;
		}
		public String getUda6() {
			return uda6;
		}
		public void setUda6(String uda6) {
			this.uda6 = uda6;
		}
		public String getUda7() {
			return uda7;
		}
		public void setUda7(String uda7) {
			this.uda7 = uda7;
		}
		public String getUda8() {
			return uda8;
		}
		public void setUda8(String uda8) {
			this.uda8 = uda8;
		}
		public String getUda9() {
			return uda9;
		}
		public void setUda9(String uda9) {
			this.uda9 = uda9;
		}
		public String getUda10() {
			return uda10;
		}
		public void setUda10(String uda10) {
			this.uda10 = uda10;
		}
		public String getUda11() {
			return uda11;
		}
		public void setUda11(String uda11) {
			this.uda11 = uda11;
		}
		public String getUda12() {
			return uda12;
		}
		public void setUda12(String uda12) {
			this.uda12 = uda12;
		}
		public String getUda13() {
			return uda13;
		}
		public void setUda13(String uda13) {
			this.uda13 = uda13;
		}
		public String getUda14() {
			return uda14;
		}
		public void setUda14(String uda14) {
			this.uda14 = uda14;
		}
		public String getUda15() {
			return uda15;
		}
		public void setUda15(String uda15) {
			this.uda15 = uda15;
		}
		public String getUda16() {
			return uda16;
		}
		public void setUda16(String uda16) {
			this.uda16 = uda16;
		}
		public String getUda17() {
			return uda17;
		}
		public void setUda17(String uda17) {
			this.uda17 = uda17;
		}
		public String getUda18() {
			return uda18;
		}
		public void setUda18(String uda18) {
			this.uda18 = uda18;
		}
		public String getUda19() {
			return uda19;
		}
		public void setUda19(String uda19) {
			this.uda19 = uda19;
		}
		
        /**
         * For a null uda value, getValue("uda60") returns "" because calling toString on null
         * throws and the exception is caught; toFormSetting instead puts the null itself.
         */
        public String getUda60() {
			return uda60;
		}
		public void setUda60(String uda60) {
			this.uda60 = uda60;
		}
		public String getUda61() {
			return uda61;
		}
		public void setUda61(String uda61) {
			this.uda61 = uda61;
		}
		public String getUda62() {
			return uda62;
		}
		public void setUda62(String uda62) {
			this.uda62 = uda62;
		}
		public String getUda63() {
			return uda63;
		}
		public void setUda63(String uda63) {
			this.uda63 = uda63;
		}
		public String getUda64() {
			return uda64;
		}
		public void setUda64(String uda64) {
			this.uda64 = uda64;
		}
		public String getUda65() {
			return uda65;
		}
		public void setUda65(String uda65) {
			this.uda65 = uda65;
		}
		public String getUda66() {
			return uda66;
		}
		public void setUda66(String uda66) {
			this.uda66 = uda66;
		}
		public String getUda67() {
			return uda67;
		}
		public void setUda67(String uda67) {
			this.uda67 = uda67;
		}
		public String getUda68() {
			return uda68;
		}
		public void setUda68(String uda68) {
			this.uda68 = uda68;
		}
		public String getUda69() {
			return uda69;
		}
		public void setUda69(String uda69) {
			this.uda69 = uda69;
		}
		public String getUda70() {
			return uda70;
		}
		public void setUda70(String uda70) {
			this.uda70 = uda70;
		}
		public String getUda71() {
			return uda71;
		}
		public void setUda71(String uda71) {
			this.uda71 = uda71;
		}
		public String getUda72() {
			return uda72;
		}
		public void setUda72(String uda72) {
			this.uda72 = uda72;
		}
		public String getUda73() {
			return uda73;
		}
		public void setUda73(String uda73) {
			this.uda73 = uda73;
		}
		public String getUda74() {
			return uda74;
		}
		public void setUda74(String uda74) {
			this.uda74 = uda74;
		}
		public String getUda75() {
			return uda75;
		}
		public void setUda75(String uda75) {
			this.uda75 = uda75;
		}
		public String getUda76() {
			return uda76;
		}
		public void setUda76(String uda76) {
			this.uda76 = uda76;
		}
		public String getUda77() {
			return uda77;
		}
		public void setUda77(String uda77) {
			this.uda77 = uda77;
		}
		public String getUda78() {
			return uda78;
		}
		public void setUda78(String uda78) {
			this.uda78 = uda78;
		}
		public String getUda79() {
			return uda79;
		}
		public void setUda79(String uda79) {
			this.uda79 = uda79;
		}
		//UDA end
		
		//knowledgeType start
		private String knowledgeType;
		/**
		 * Exported under the camelCase key "knowledgeType", unlike most keys written before it.
		 */
		public String getKnowledgeType() {
			return knowledgeType;
		}
		public void setKnowledgeType(String knowledgeType) {
			this.knowledgeType = knowledgeType;
		}
		

		//ForepostTaskLink Attributes end

		//Excel other column

		private String	taskName;
		/**
		 * A String flag rather than a boolean; toFormSetting writes it under two keys.
		 */
		private String	isMilestoneFlag;
		private int seqNo ;
		private String	hasChildrenFlag;
		private String	hasActiveChildrenFlag;

		/**
		 * The getter getWBSCode keeps both leading capitals, so under JavaBeans naming the
		 * property is "WBSCode", not "wBSCode", and getValue must be called with "WBSCode".
		 */
		private String	WBSCode;
		private String	WBSLocation;
		private String	todoOwner;
		private String	lockedByMyself;
		private String	lockedByOthers;

		private String	isOnTheCriticalPath;
		private String	predecessorsValueStr;
		private String	successorsValueStr;
		/**
		 * An int constraint type, exported as its decimal text under "constraint_type", so 0 is
		 * written when nothing has been set.
		 */
		private int	constraintType;
		private String  constraintDate;

		//附檔
		private int attachmentNumber;

		public String getTaskName() {
			return taskName;
		}

		public void setTaskName(String taskName) {
			this.taskName = taskName;
		}

		public String getIsMilestoneFlag() {
			return isMilestoneFlag;
		}

		public void setIsMilestoneFlag(String isMilestoneFlag) {
			this.isMilestoneFlag = isMilestoneFlag;
		}

		public int getSeqNo() {
			return seqNo;
		}

		public void setSeqNo(int seqNo) {
			this.seqNo = seqNo;
		}

		public String getHasChildrenFlag() {
			return hasChildrenFlag;
		}

		public void setHasChildrenFlag(String hasChildrenFlag) {
			this.hasChildrenFlag = hasChildrenFlag;
		}

		public String getHasActiveChildrenFlag() {
			return hasActiveChildrenFlag;
		}

		public void setHasActiveChildrenFlag(String hasActiveChildrenFlag) {
			this.hasActiveChildrenFlag = hasActiveChildrenFlag;
		}

		public String getWBSCode() {
			return WBSCode;
		}

		public void setWBSCode(String WBSCode) {
			this.WBSCode = WBSCode;
		}

		public String getWBSLocation() {
			return WBSLocation;
		}

		public void setWBSLocation(String WBSLocation) {
			this.WBSLocation = WBSLocation;
		}

		public String getTodoOwner() {
			return todoOwner;
		}

		public void setTodoOwner(String todoOwner) {
			this.todoOwner = todoOwner;
		}

		public String getLockedByMyself() {
			return lockedByMyself;
		}

		public void setLockedByMyself(String lockedByMyself) {
			this.lockedByMyself = lockedByMyself;
		}

		public String getLockedByOthers() {
			return lockedByOthers;
		}

		public void setLockedByOthers(String lockedByOthers) {
			this.lockedByOthers = lockedByOthers;
		}

		public String getIsOnTheCriticalPath() {
			return isOnTheCriticalPath;
		}

		public void setIsOnTheCriticalPath(String isOnTheCriticalPath) {
			this.isOnTheCriticalPath = isOnTheCriticalPath;
		}

		public String getPredecessorsValueStr() {
			return predecessorsValueStr;
		}

		public void setPredecessorsValueStr(String predecessorsValueStr) {
			this.predecessorsValueStr = predecessorsValueStr;
		}

		public String getSuccessorsValueStr() {
			return successorsValueStr;
		}

		public void setSuccessorsValueStr(String successorsValueStr) {
			this.successorsValueStr = successorsValueStr;
		}

		public int getConstraintType() {
			return constraintType;
		}

		public void setConstraintType(int constraintType) {
			this.constraintType = constraintType;
		}

		public String getConstraintDate() {
			return constraintDate;
		}

		public void setConstraintDate(String constraintDate) {
			this.constraintDate = constraintDate;
		}

		/**
		 * -1 means no serial number; computeInputColumnName checks for a negative value and then
		 * adds no suffix.
		 */
		private int beanSerialNumber=-1;

		/**
		 * Setting any value of 0 or more makes every later label mark use the suffixed column
		 * name.
		 */
		@Override
		public void setBeanSerialNumber(int serialNumber) {
			this.beanSerialNumber = serialNumber;
		}

		public int getBeanSerialNumber() {
			return beanSerialNumber;
		}

		/**
		 * Neither constructor sets this field, and toFormSetting does not export it; it is
		 * reachable through its own getter and setter only.
		 */
		private String	lockActualFinish;

		public void setLockActualFinish(String isLockActualFinish) {
			this.lockActualFinish = isLockActualFinish;
		}

		public String getLockActualFinish( ) {
			return lockActualFinish;
		}

		/**
		 * Also exported by toFormSetting under "attachmentNumber" as text, for example 2 becomes
		 * "2".
		 */
		public int getAttachmentNumber() {
			return attachmentNumber;
		}

		public void setAttachmentNumber(int attachmentNumber) {
			this.attachmentNumber = attachmentNumber;
		}

		/**
		 * True after the full constructor and false after the no-argument one, unless setEditable
		 * changes it. Because the getter starts with "is", the bean property name for getValue is
		 * "editable".
		 */
		private boolean editable;

		public boolean isEditable() {
			return editable;
		}

		public void setEditable(boolean editable) {
			this.editable = editable;
		}

		/**
		 * The field name differs from the bean property, which the accessors define as
		 * "taskFinishedOrRejected". getValue("istaskFinishedOrRejected") finds no such property
		 * and returns "".
		 */
		private boolean istaskFinishedOrRejected;

		public boolean isTaskFinishedOrRejected() {
			return istaskFinishedOrRejected;
		}

		public void setTaskFinishedOrRejected(boolean taskFinishedOrRejected) {
			this.istaskFinishedOrRejected = taskFinishedOrRejected;
		}

		/**
		 * Labels recorded by markLabel in call order. Duplicates are kept, and nothing in this
		 * class clears the list, so marks build up over the bean's life.
		 */
		private List<String> invalidFieldNames = new ArrayList<>();

		/**
		 * Only records the name; the form setting is not touched until toFormSetting runs
		 * markFormSettingLabel.
		 */
		@Override
		public void markLabel(String name) {
			invalidFieldNames.add(name);
		}

		/**
		 * Turns each recorded property name into an input column name and marks it on fs. An empty
		 * list leaves fs unmarked.
		 */
		private void markFormSettingLabel(FormSetting fs) {
			for (String label : invalidFieldNames) {
				// A label recorded twice is marked twice; the column name takes the serial number
				// current at the time of this call, not the one current when markLabel ran.
				fs.markLabel(computeInputColumnName(label));
			}
		}

		/**
		 * Each bean holds its own PropertyUtilsBean instance, which getValue uses to call getters
		 * by reflection.
		 */
		private PropertyUtilsBean pUtil = new PropertyUtilsBean();

		/**
		 * Returns the text of a readable bean property, or "" when the lookup or the conversion
		 * fails.
		 */
		@Override
		public String getValue(String name) {
			try {
				// getSimpleProperty finds the public getter for the name through JavaBeans
				// introspection, so the name must be a property name such as "taskName", "WBSCode"
				// or "editable", not a form key like "task_desc".
				Object val = pUtil.getSimpleProperty(this, name);
				// A null property value makes toString throw, which the catch below turns into "".
				// Primitives come back boxed, so an int 0 gives "0".
				return val.toString();
			} catch (Exception ex) {
				// Any failure, including an unknown name, a nested or indexed name, or a null
				// value, returns the same empty string, so the caller cannot tell a missing
				// property from a null one.
				return "";
			}
		}

		// Appends "_<serial>" to the column name when this bean has a serial number
		private String computeInputColumnName(String propertyName) {
			// The check is strictly less than zero, so the default -1 gives the bare converted
			// name, while a serial of 0 still appends "_0".
			if (beanSerialNumber < 0)
				return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName);

			// With a serial of 3 and the label "taskName", the result is the converted column name
			// followed by "_3".
			return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName) + "_" + beanSerialNumber;
		}

        /**
         * Cleared to false by the full constructor. Because the getter is named
         * getIsCounterSignToUser, the bean property seen by getValue is "isCounterSignToUser".
         */
        private boolean isCounterSignToUser;
		/**
		 * Uses a "get" prefix on a boolean, which JavaBeans introspection still accepts as the
		 * read method.
		 */
		public boolean getIsCounterSignToUser() {
			return isCounterSignToUser;
		}

		public void setIsCounterSignToUser(boolean isCounterSignToUser) {
			this.isCounterSignToUser = isCounterSignToUser;
		}

	/**
	 * Leaves every field at its Java default, with editable false, the ints at 0 and the Strings
	 * null; only beanSerialNumber (-1), invalidFieldNames and pUtil get values from their
	 * initializers.
	 */
	public TaskBaseBean(){}

}
