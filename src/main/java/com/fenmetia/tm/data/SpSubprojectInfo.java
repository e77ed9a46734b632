/*
 * Carries one subproject's planned and actual data for a phase report. It is built either from a
 * ResultSet in a fixed 22-column order or from explicit values. Most fields are final, but the
 * four money fields (budget, contract commissioned, contract owned and contract sum) can be
 * changed, which lets SpSubprojectInfoPhaseReportBean use an instance as a running total. Money
 * fields and verifiedFinishSeason use -99999 as the no-value marker: *Str getters turn it into an
 * empty string, *Value getters into the caller's default, and the Double setters store it for
 * null. toFormSetting copies the editable fields into a FormSetting under suffixed keys.
 */
package com.fenmetia.tm.data;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.db.CtuResultSetAdapter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

public class SpSubprojectInfo {

	private final int projObjKey;
	private final int subprojectKey;//子計畫key
	private final int reportKey;
	private final int createdBy;
	private final String createdByID;
	private final String createdByName;
	private final Timestamp createdAt;
	private final String planSubprojectSummary;
	private final String actualSubprojectSummary;
	private final int status;
	private final int verifiedFinishSeason;
	private final String planSubcontractUnit;
	private final String actualSubcontractUnit;
	/**
	 * Not final: this and the next three money fields can be changed after construction through
	 * either setter family.
	 */
	private double subprojectBudget;//子計畫一年預計總計畫經費
	private double contractCommissionedFund;//契約委辦費(委外金額)
	private double contractOwnedFund;//契約自辦費(自辦金額)
	private double contractFundSum;//契約費用(契約總經費)
	private final String note;
	/**
	 * Zero or a negative value means no linked task; see getOriginalLaborTaskName.
	 */
	private final int originalLaborTaskKey; // 對應到人力表任務的計畫 / 子計畫
	private final int originalSubprojectKey;
	private final int seqNo;
	private final String isArchivedFlag;

	/**
	 * Reads columns 1 to 22 by position, so the query's select list must keep this order;
	 * inserting a column shifts every later field.
	 */
	public SpSubprojectInfo(ResultSet rs) throws SQLException {
    	CtuResultSetAdapter _rs = new CtuResultSetAdapter(rs);

        this.projObjKey = _rs.getInt(1);
        this.subprojectKey = _rs.getInt(2);//子計畫key
        this.reportKey = _rs.getInt(3);
        this.createdBy = _rs.getInt(4);
        this.createdByID = _rs.getString(5);
        this.createdByName = _rs.getString(6);
        this.createdAt = _rs.getTimestamp(7);
        this.planSubprojectSummary = _rs.getString(8);
        this.actualSubprojectSummary = _rs.getString(9);
        this.status = _rs.getInt(10);
        this.verifiedFinishSeason = _rs.getInt(11);
        this.planSubcontractUnit = _rs.getString(12);
        this.actualSubcontractUnit = _rs.getString(13);
        this.subprojectBudget = _rs.getDouble(14);//子計畫一年預計總計畫經費
        this.contractCommissionedFund = _rs.getDouble(15);//契約委辦費(委外金額)
        this.contractOwnedFund = _rs.getDouble(16);//契約自辦費(自辦金額)
        this.contractFundSum = _rs.getDouble(17);//契約費用(契約總經費)
        this.note = _rs.getString(18);
        this.originalLaborTaskKey = _rs.getInt(19);
        this.originalSubprojectKey = _rs.getInt(20);
        this.seqNo = _rs.getInt(21);
        this.isArchivedFlag = _rs.getString(22);
    }

	/**
	 * Stores each argument as given, with no null-to-marker conversion. To make the *Str and
	 * *Value getters treat an amount or the season as empty, pass -99999.
	 */
	public SpSubprojectInfo(
		int projObjKey,
		int subprojectKey,
		int reportKey,
		int createdBy,
		String createdByID,
		String createdByName,
		Timestamp createdAt,
		String planSubprojectSummary,
		String actualSubprojectSummary,
		int status,
		int verifiedFinishSeason,
		String planSubcontractUnit,
		String actualSubcontractUnit,
		double subprojectBudget,
		double contractCommissionedFund,
		double contractOwnedFund,
		double contractFundSum,
		String note,
		int originalLaborTaskKey,
		int originalSubprojectKey,
		int seqNo,
	    String isArchivedFlag
	) {
		this.projObjKey = projObjKey;
		this.subprojectKey = subprojectKey;
		this.reportKey = reportKey;
		this.createdBy = createdBy;
		this.createdByID = createdByID;
		this.createdByName = createdByName;
		this.createdAt = createdAt;
		this.planSubprojectSummary = planSubprojectSummary;
		this.actualSubprojectSummary = actualSubprojectSummary;
		this.status = status;
		this.verifiedFinishSeason = verifiedFinishSeason;
		this.planSubcontractUnit = planSubcontractUnit;
		this.actualSubcontractUnit = actualSubcontractUnit;
		this.subprojectBudget = subprojectBudget;
		this.contractCommissionedFund = contractCommissionedFund;
		this.contractOwnedFund = contractOwnedFund;
		this.contractFundSum = contractFundSum;
		this.note = note;
		this.originalLaborTaskKey = originalLaborTaskKey;
		this.originalSubprojectKey = originalSubprojectKey;
		this.seqNo = seqNo;
		this.isArchivedFlag = isArchivedFlag;
	}

	/**
	 * Each key is a base name plus the suffix, so several rows can share one FormSetting; for
	 * example, suffix "_3" yields "status_3". status is written as a plain number. The verified
	 * season and money amounts become empty strings when they hold -99999, and text fields are put
	 * as stored and may be null.
	 */
	public void toFormSetting(FormSetting fs, String suffix) {
		fs.put("plan_subproject_summary" + suffix, this.planSubprojectSummary);
		fs.put("actual_subproject_summary" + suffix, this.actualSubprojectSummary);
		fs.put("status" + suffix, "" + this.status);
		fs.put("verified_finish_season" + suffix, this.getVerifiedFinishSeasonStr());
		fs.put("plan_subcontract_unit" + suffix, this.planSubcontractUnit);
		fs.put("actual_subcontract_unit" + suffix, this.actualSubcontractUnit);
		fs.put("subproject_budget" + suffix, this.getSubprojectBudgetStr(false));
		fs.put("contract_commissioned_fund" + suffix, this.getContractCommissionedFundStr(false));
		fs.put("contract_owned_fund" + suffix, this.getContractOwnedFundStr(false));
		fs.put("note" + suffix, this.note);
		fs.put("original_labor_task_key" + suffix, "" + this.originalLaborTaskKey);
		fs.put("seq_no" + suffix, "" + this.seqNo);
	}

	/**
	 * True only for an exact "Y"; null or any other text gives false.
	 */
	public boolean isArchived() {
		return isArchivedFlag != null && isArchivedFlag.equals("Y");
	}

	/**
	 * Returns the season number as text, or an empty string for the -99999 marker; zero stays "0".
	 */
	public String getVerifiedFinishSeasonStr() {
		return this.verifiedFinishSeason != -99999?"" + this.verifiedFinishSeason:"";
	}

	/**
	 * Looks up originalLaborTaskKey among the project's tasks. A null project, a non-positive key
	 * or an unknown task all give an empty string. The assignment inside the condition runs only
	 * after the first two checks pass.
	 */
	public String getOriginalLaborTaskName(Project spPhaseReportProj) {
		TaskBase taskBase = null;
		if(spPhaseReportProj != null && this.originalLaborTaskKey > 0 && (taskBase = spPhaseReportProj.getTaskByTaskObjKey(this.originalLaborTaskKey)) != null) {
			return taskBase.getName();
		}
		return "";
	}

	/**
	 * An amount of -99999 becomes an empty string; anything else, zero included, goes to
	 * FormSetting.formatDouble with isShowThousand passed through. The next three getters follow
	 * the same rule.
	 */
	public String getSubprojectBudgetStr(boolean isShowThousand) {
		return subprojectBudget != -99999?FormSetting.formatDouble(this.subprojectBudget, isShowThousand, 3):"";
	}

	public String getContractCommissionedFundStr(boolean isShowThousand) {
		return contractCommissionedFund != -99999?FormSetting.formatDouble(this.contractCommissionedFund, isShowThousand, 3):"";
	}

	public String getContractOwnedFundStr(boolean isShowThousand) {
		return contractOwnedFund != -99999?FormSetting.formatDouble(this.contractOwnedFund, isShowThousand, 3):"";
	}

	public String getContractFundSumStr(boolean isShowThousand) {
		return contractFundSum != -99999?FormSetting.formatDouble(this.contractFundSum, isShowThousand, 3):"";
	}

	/**
	 * Gives the boxed amount, or defaultValue for -99999. SpSubprojectInfoPhaseReportBean passes
	 * 0D so an absent amount counts as zero in its sums.
	 */
	public Double getSubprojectBudgetValue(Double defaultValue) {
		return subprojectBudget != -99999?Double.valueOf(subprojectBudget):defaultValue;
	}

	public Double getContractCommissionedFundValue(Double defaultValue) {
		return contractCommissionedFund != -99999?Double.valueOf(contractCommissionedFund):defaultValue;
	}

	public Double getContractFundSumValue(Double defaultValue) {
		return contractFundSum != -99999?Double.valueOf(contractFundSum):defaultValue;
	}

	public Double getContractOwnedFundValue(Double defaultValue) {
		return contractOwnedFund != -99999?Double.valueOf(contractOwnedFund):defaultValue;
	}

	/**
	 * Reverse of the *Value getters: null stores -99999. For example,
	 * setSubprojectBudgetValue(getSubprojectBudgetValue(null)) leaves the field as it was, whether
	 * it held 5.0 or the marker.
	 */
	public void setSubprojectBudgetValue(Double subprojectBudget) {
		this.subprojectBudget = subprojectBudget != null?subprojectBudget.doubleValue():-99999;
	}

	public void setContractCommissionedFundValue(Double contractCommissionedFund) {
		this.contractCommissionedFund = contractCommissionedFund != null?contractCommissionedFund.doubleValue():-99999;
	}

	public void setContractOwnedFundValue(Double contractOwnedFund) {
		this.contractOwnedFund = contractOwnedFund != null?contractOwnedFund.doubleValue():-99999;
	}

	public void setContractFundSumValue(Double contractFundSum) {
		this.contractFundSum = contractFundSum != null?contractFundSum.doubleValue():-99999;
	}

	public int getProjObjKey() {
		return this.projObjKey;
	}

	public int getSubprojectKey() {
		return this.subprojectKey;
	}

	public int getReportKey() {
		return this.reportKey;
	}

	public int getCreatedBy() {
		return this.createdBy;
	}

	public String getCreatedByID() {
		return this.createdByID == null?"":this.createdByID;
	}

	public String getCreatedByName() {
		return this.createdByName == null?"":this.createdByName;
	}

	public Timestamp getCreatedAt() {
		return this.createdAt;
	}

	public String getPlanSubprojectSummary() {
		return this.planSubprojectSummary == null?"":this.planSubprojectSummary;
	}

	public String getActualSubprojectSummary() {
		return this.actualSubprojectSummary == null?"":this.actualSubprojectSummary;
	}

	public int getStatus() {
		return this.status;
	}

	public int getVerifiedFinishSeason() {
		return this.verifiedFinishSeason;
	}

	public String getPlanSubcontractUnit() {
		return this.planSubcontractUnit == null?"":this.planSubcontractUnit;
	}

	public String getActualSubcontractUnit() {
		return this.actualSubcontractUnit == null?"":this.actualSubcontractUnit;
	}

	public double getSubprojectBudget() {
		return this.subprojectBudget;
	}

	/**
	 * Stores the value as given, with no null handling; passing -99999 here also marks the amount
	 * absent.
	 */
	public void setSubprojectBudget(double subprojectBudget) {
		this.subprojectBudget = subprojectBudget;
	}

	public double getContractCommissionedFund() {
		return this.contractCommissionedFund;
	}

	public void setContractCommissionedFund(double contractCommissionedFund) {
		this.contractCommissionedFund = contractCommissionedFund;
	}

	public double getContractOwnedFund() {
		return this.contractOwnedFund;
	}

	public void setContractOwnedFund(double contractOwnedFund) {
		this.contractOwnedFund = contractOwnedFund;
	}

	public double getContractFundSum() {
		return this.contractFundSum;
	}

	public void setContractFundSum(double contractFundSum) {
		this.contractFundSum = contractFundSum;
	}

	public String getNote() {
		return this.note == null?"":this.note;
	}

	public int getOriginalLaborTaskKey() {
		return this.originalLaborTaskKey;
	}

	public int getOriginalSubprojectKey() {
		return this.originalSubprojectKey;
	}

	public int getSeqNo() {
		return this.seqNo;
	}

	/**
	 * Returns the raw flag, or an empty string for null; isArchived gives the boolean form.
	 */
	public String getIsArchivedFlag() {
		return isArchivedFlag == null?"":isArchivedFlag;
	}

}
