/*
 * Extends the general task with the project version and four government funds that the SP project
 * queries add after the task columns. Both constructors hand the task part to TaskBase and then
 * set the version and funds. The row constructor reads the funds through fund(), which turns SQL
 * NULL into NO_VALUE. fundText turns that mark back into blank text, so forms and lists never show
 * -99999. toFormSetting adds the funds and the project's bia values to what TaskBase writes.
 */
package com.fenmetia.tm.data;

import com.fenmetia.framework.servlet.FormSetting;

import com.fenmetia.tm.db.CtuResultSetAdapter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.DecimalFormat;

/**
 * A task of an SP project in one project version: the task row with the sp_task_additional_attr
 * columns (has_task, contain_tasks, version and the four government funds) that SPProjDao
 * selects. A fund without a value holds NO_VALUE (-99999), the mark the batch sheets and the
 * aggregation use.
 */
public class SPTaskBase extends TaskBase {

	/**
	 * fundText tests it with ==, so only this exact value counts as "no value"; any other number,
	 * 0 included, is printed.
	 */
	public static final double NO_VALUE = -99999D;

	/**
	 * Each fund holds an amount or NO_VALUE; fund() and the constructor arguments are the only
	 * sources.
	 */
	private double govCommissionedFund;
	private double govGrantsFund;
	private double govOthersFund;
	private double govOwnedFund;

	/** The task's arguments as for TaskBase (without the sheet constraint), then version and funds. */
	public SPTaskBase(int taskObjKey, int companyKey, int projObjKey, int parentObjKey, int parentObjType, int seqNo, int stateKey, int taskOwnerKey, String projName, String stateName, String taskOwnerID, String taskOwnerName, int processKey, String processID, String processName, int processInstanceKey, int stateInstanceKey, Timestamp deadline, String nextInCharge, String topicSummary, Timestamp createdAt, Timestamp lastModifiedAt, int createdBy, String createdByID, String createdByName, String isArchivedFlag, String isMultiDecisionFlag, String taskID, String taskDesc, String accessList, String userGroupAccessList, String subTeamAccessList, String orgAccessList, String hasDocFlag, String hasUdaSet2TaskFlag, String hasUdaSet3TaskFlag, String hasUdaSet4TaskFlag, String hasUdaSet6TaskFlag, String hasUdaSet7TaskFlag, String hasIssueFlag, String lockedFlag, int locked_by, int projStatus, String projIsFinishedStateFlag, String projIsRejectedStateFlag, int udaSet, int sdaSet, int earlyStart, int earlyFinish, int lateStart, int lateFinish, int actualStart, int actualFinish, int plannedStart, int plannedFinish, int baselineStart, int baselineFinish, int estimatedFinish, int remainingDuration, int originalDuration, int durationAtCompletion, int actualDuration, int baselineDuration, int totalFloat, int startDateVariance, int finishDateVariance, float schedulePercentage, float performancePercentage, int percentageEstMethod, int normalWeight, int absWeight, float percentCompletionInPeriod, float percentCompletionToDate, String sda0, String sda1, String sda2, String sda3, String sda4, String sda5, String sda6, String sda7, String sda8, String sda9, String sda10, String sda11, String sda12, String sda13, String sda14, String sda15, String sda16, String sda17, String sda18, String sda19, String uda0, String uda1, String uda2, String uda3, String uda4, String uda5, String uda6, String uda7, String uda8, String uda9, String uda10, String uda11, String uda12, String uda13, String uda14, String uda15, String uda16, String uda17, String uda18, String uda19, String uda60, String uda61, String uda62, String uda63, String uda64, String uda65, String uda66, String uda67, String uda68, String uda69, String uda70, String uda71, String uda72, String uda73, String uda74, String uda75, String uda76, String uda77, String uda78, String uda79, String knowledgeTypes, String isMilestoneFlag, String hasTaskFlag, String isOnCPFlag, int mppTaskUniqueID, String createdFromMPPFlag, String lockedColumnsRefNumbers, String containSubTaskFlag, int attachmentNumber, int version, double govCommissionedFund, double govGrantsFund, double govOthersFund, double govOwnedFund) {
		// The last two zeros fill the constraint type and date, so an SP task reports constraint
		// type "0" and, because the date is not above 0, a blank constraint date.
		super(taskObjKey, companyKey, projObjKey, parentObjKey, parentObjType, seqNo, stateKey, taskOwnerKey, projName, stateName, taskOwnerID, taskOwnerName, processKey, processID, processName, processInstanceKey, stateInstanceKey, deadline, nextInCharge, topicSummary, createdAt, lastModifiedAt, createdBy, createdByID, createdByName, isArchivedFlag, isMultiDecisionFlag, taskID, taskDesc, accessList, userGroupAccessList, subTeamAccessList, orgAccessList, hasDocFlag, hasUdaSet2TaskFlag, hasUdaSet3TaskFlag, hasUdaSet4TaskFlag, hasUdaSet6TaskFlag, hasUdaSet7TaskFlag, hasIssueFlag, lockedFlag, locked_by, projStatus, projIsFinishedStateFlag, projIsRejectedStateFlag, udaSet, sdaSet, earlyStart, earlyFinish, lateStart, lateFinish, actualStart, actualFinish, plannedStart, plannedFinish, baselineStart, baselineFinish, estimatedFinish, remainingDuration, originalDuration, durationAtCompletion, actualDuration, baselineDuration, totalFloat, startDateVariance, finishDateVariance, schedulePercentage, performancePercentage, percentageEstMethod, normalWeight, absWeight, percentCompletionInPeriod, percentCompletionToDate, sda0, sda1, sda2, sda3, sda4, sda5, sda6, sda7, sda8, sda9, sda10, sda11, sda12, sda13, sda14, sda15, sda16, sda17, sda18, sda19, uda0, uda1, uda2, uda3, uda4, uda5, uda6, uda7, uda8, uda9, uda10, uda11, uda12, uda13, uda14, uda15, uda16, uda17, uda18, uda19, uda60, uda61, uda62, uda63, uda64, uda65, uda66, uda67, uda68, uda69, uda70, uda71, uda72, uda73, uda74, uda75, uda76, uda77, uda78, uda79, knowledgeTypes, isMilestoneFlag, hasTaskFlag, isOnCPFlag, mppTaskUniqueID, createdFromMPPFlag, lockedColumnsRefNumbers, containSubTaskFlag, attachmentNumber, 0, 0);
		// version is the protected field declared in TaskBase. It is set after super() because the
		// base init() never reads it.
		this.version = version;
		this.govCommissionedFund = govCommissionedFund;
		this.govGrantsFund = govGrantsFund;
		this.govOthersFund = govOthersFund;
		this.govOwnedFund = govOwnedFund;
	}

	/** Reads the 141 task columns of SPProjDao's select list, then version and the four funds (142-146). */
	public SPTaskBase(ResultSet rs) throws SQLException {
		// With true, TaskBase reads only columns 1 to 141. Positions 142 to 144 are then free for
		// this select, and the attachment count and constraint fields keep their default 0.
		super(rs, true);
		CtuResultSetAdapter rsAdapter = new CtuResultSetAdapter(rs);
		this.version = rsAdapter.getInt(142);
		// The funds go through fund() rather than the adapter, because a JDBC getDouble returns 0
		// for NULL and only wasNull tells the two apart.
		this.govCommissionedFund = fund(rs, 143);
		this.govGrantsFund = fund(rs, 144);
		this.govOthersFund = fund(rs, 145);
		this.govOwnedFund = fund(rs, 146);
	}

	/**
	 * wasNull refers to the last column read, so it must follow getDouble for the same column
	 * directly. A NULL column gives NO_VALUE; a stored 0 stays 0.
	 */
	private static double fund(ResultSet rs, int column) throws SQLException {
		double value = rs.getDouble(column);
		return rs.wasNull() ? NO_VALUE : value;
	}

	/** A task directly under the project. */
	/**
	 * Writes the task's columns, its four funds as the edit form shows them, and the value of each
	 * bia of the task's set in the project ("bia" + ref no).
	 */
	public void toFormSetting(FormSetting fs, ProjBia projBia) {
		// The base columns go first, then the funds. For the form they are ungrouped, so 1234567.5
		// is written as "1234567.5" and not "1,234,567.5". A missing fund is written as "".
		toFormSetting(fs);
		fs.put("gov_owned_fund", getGovOwnedFundStr(false));
		fs.put("gov_grants_fund", getGovGrantsFundStr(false));
		fs.put("gov_commissioned_fund", getGovCommissionedFundStr(false));
		fs.put("gov_others_fund", getGovOthersFundStr(false));
		// Only the bias that the project lists for this task's uda set are written, in that order.
		// getFormattedBiaValue turns a null value into "".
		for (BiaDef bia : projBia.getTaskBiaOrder(getUdaSet())) {
			fs.put("bia" + bia.getRefNo(), getFormattedBiaValue(bia.getRefNo()));
		}
	}

	/**
	 * True when the parent key equals the project key, which is the same test
	 * getWorkPackageParentKey uses to report parent 0.
	 */
	public boolean isAtFirstLevel() {
		return getParentObjKey() == getProjObjKey();
	}

	public double getGovCommissionedFund() {
		return this.govCommissionedFund;
	}

	public double getGovGrantsFund() {
		return this.govGrantsFund;
	}

	public double getGovOthersFund() {
		return this.govOthersFund;
	}

	public double getGovOwnedFund() {
		return this.govOwnedFund;
	}

	/** The fund as text, with thousands separators when grouped; "" without a value. */
	public String getGovCommissionedFundStr(boolean grouped) {
		return fundText(this.govCommissionedFund, grouped);
	}

	public String getGovGrantsFundStr(boolean grouped) {
		return fundText(this.govGrantsFund, grouped);
	}

	public String getGovOthersFundStr(boolean grouped) {
		return fundText(this.govOthersFund, grouped);
	}

	public String getGovOwnedFundStr(boolean grouped) {
		return fundText(this.govOwnedFund, grouped);
	}

	private static String fundText(double fund, boolean grouped) {
		if (fund == NO_VALUE) {
			return "";
		}
		// A new DecimalFormat is built on each call, so no formatter state is shared between
		// threads. With grouping, 1234.56789 becomes "1,234.568". Without it, 3.0 becomes "3" and
		// 0.5 becomes "0.5".
		return new DecimalFormat(grouped ? "#,##0.###" : "0.###").format(fund);
	}
}
