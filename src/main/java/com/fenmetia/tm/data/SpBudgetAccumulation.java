/*
 * Holds one budget accumulation row, built either from explicit values or from the first 20
 * columns of a ResultSet row, read in the same order as the explicit constructor's parameters.
 * Fund amounts are longs where -99999 marks an empty value. The string getters render that value
 * as an empty string, and the sum and "until" getters count it as zero. toFormSetting copies six
 * fund amounts and the note into a FormSetting under keys that end in a caller-given suffix. A
 * separate mutable total, actualGovFundUntilTotal, is set by the caller and read by
 * SpBudgetAccumulationPhaseReportBean.recalculate when it computes the fund change ratio.
 */
package com.fenmetia.tm.data;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.db.CtuResultSetAdapter;

import java.sql.ResultSet;
import java.sql.SQLException;

public class SpBudgetAccumulation {
	private final int projObjKey;
	private final int budgetAccumulationKey;
	/**
	 * One of three mutable fields, along with objKey and note; every other field is final and
	 * fixed at construction.
	 */
	private String accumulationType;
	private int objKey;
	private final int parentObjKey;
	private final int reportKey;
	private final int createdBy;
	private final String createdByID;
	private final String createdByName;
	private final java.sql.Timestamp createdAt;
	/**
	 * Each long fund field uses -99999 to mean empty, so code that reads the raw getters must
	 * check for it before doing arithmetic.
	 */
	private final long planGovFund;
	private final long planOwnedFund;
	private final long frozenPlanGovFund;
	private final long frozenPlanOwnedFund;
	private final long actualGovFund;
	private final long actualOwnedFund;
	/**
	 * The previous actual amounts are never formatted or written to the form; they only feed the
	 * "until" totals.
	 */
	private final long previousActualGovFund;
	private final long previousActualOwnedFund;
	private String note;
	private final String isArchivedFlag;

	public SpBudgetAccumulation(int projObjKey, int budgetAccumulationKey, String accumulationType
		, int objKey, int parentObjKey, int reportKey, int createdBy, String createdByID, String createdByName
		, java.sql.Timestamp createdAt
		, long planGovFund, long planOwnedFund, long frozenPlanGovFund, long frozenPlanOwnedFund
		, long actualGovFund, long actualOwnedFund, long previousActualGovFund, long previousActualOwnedFund
		, String note, String isArchivedFlag) {
		this.projObjKey = projObjKey;
		this.budgetAccumulationKey = budgetAccumulationKey;
		this.accumulationType = accumulationType;
		this.objKey = objKey;
		this.parentObjKey = parentObjKey;
		this.reportKey = reportKey;
		this.createdBy = createdBy;
		this.createdByID = createdByID;
		this.createdByName = createdByName;
		this.createdAt = createdAt;
		this.planGovFund = planGovFund;
		this.planOwnedFund = planOwnedFund;
		this.frozenPlanGovFund = frozenPlanGovFund;
		this.frozenPlanOwnedFund = frozenPlanOwnedFund;
		this.actualGovFund = actualGovFund;
		this.actualOwnedFund = actualOwnedFund;
		this.previousActualGovFund = previousActualGovFund;
		this.previousActualOwnedFund = previousActualOwnedFund;
		this.note = note;
		this.isArchivedFlag = isArchivedFlag;
	}

	/**
	 * Columns are read by position, so the query's select list must keep this exact order of 20
	 * columns, matching the order of the other constructor's parameters.
	 */
	public SpBudgetAccumulation(ResultSet rs) throws SQLException {
		CtuResultSetAdapter adapter = new CtuResultSetAdapter(rs);
		this.projObjKey = adapter.getInt(1);
		this.budgetAccumulationKey = adapter.getInt(2);
		this.accumulationType = adapter.getString(3);
		this.objKey = adapter.getInt(4);
		this.parentObjKey = adapter.getInt(5);
		this.reportKey = adapter.getInt(6);
		this.createdBy = adapter.getInt(7);
		this.createdByID = adapter.getString(8);
		this.createdByName = adapter.getString(9);
		this.createdAt = adapter.getTimestamp(10);
		this.planGovFund = adapter.getLong(11);
		this.planOwnedFund = adapter.getLong(12);
		this.frozenPlanGovFund = adapter.getLong(13);
		this.frozenPlanOwnedFund = adapter.getLong(14);
		this.actualGovFund = adapter.getLong(15);
		this.actualOwnedFund = adapter.getLong(16);
		this.previousActualGovFund = adapter.getLong(17);
		this.previousActualOwnedFund = adapter.getLong(18);
		this.note = adapter.getString(19);
		this.isArchivedFlag = adapter.getString(20);
	}

	/**
	 * Every amount goes through its string getter with false as the isShowThousand flag, so an
	 * empty fund is written as "". With suffix "_2", for example, the first key is
	 * "plan_gov_fund_2". The note is put as the raw field, which may be null, unlike getNote. The
	 * previous actual amounts and the keys are not written.
	 */
	public void toFormSetting(FormSetting fs, String suffix) {
		fs.put("plan_gov_fund" + suffix, this.getPlanGovFundStr(false));
		fs.put("plan_owned_fund" + suffix, this.getPlanOwnedFundStr(false));
		fs.put("frozen_plan_gov_fund" + suffix, this.getFrozenPlanGovFundStr(false));
		fs.put("frozen_plan_owned_fund" + suffix, this.getFrozenPlanOwnedFundStr(false));
		fs.put("actual_gov_fund" + suffix, this.getActualGovFundStr(false));
		fs.put("actual_owned_fund" + suffix, this.getActualOwnedFundStr(false));
		fs.put("note" + suffix, this.note);
	}

	/**
	 * Only an exact, case-sensitive "Y" counts as archived; null and any other value do not.
	 */
	public boolean isArchived() {
		return this.isArchivedFlag != null && this.isArchivedFlag.equals("Y");
	}

	/**
	 * Whether the row is stored is judged only by a non-null createdAt, so a row built by hand
	 * with a null timestamp counts as not stored.
	 */
	public boolean isStoredInDb() {
		return this.createdAt != null;
	}

	/**
	 * The four plan and actual amounts are always checked, but the two frozen plan amounts are
	 * checked only when the flag is set. For example, if only frozenPlanGovFund is -99999, this
	 * returns false when the flag is false and true when it is true. The previous actual amounts
	 * are never checked.
	 */
	public boolean isAnyFundEmpty(boolean isCheckFrozenFund) {
		if (this.planGovFund == -99999L || this.planOwnedFund == -99999L
			|| this.actualGovFund == -99999L || this.actualOwnedFund == -99999L) {
			return true;
		}
		else if (isCheckFrozenFund
			&& (this.frozenPlanGovFund == -99999L || this.frozenPlanOwnedFund == -99999L)) {
			return true;
		}
		return false;
	}

	/**
	 * This is not set by either constructor and starts at 0. It must be set before
	 * SpBudgetAccumulationPhaseReportBean.recalculate reads it.
	 */
	private long actualGovFundUntilTotal = 0L;

	public void setActualGovFundUntilTotal(long actualGovFundUntilTotal) { this.actualGovFundUntilTotal = actualGovFundUntilTotal; }
	public long getActualGovFundUntilTotal() { return this.actualGovFundUntilTotal; }

	/**
	 * Adds the previous and current actual amounts, counting an empty one as zero. For example,
	 * previous 100 and actual -99999 gives 100, and both empty gives 0.
	 */
	public long getActualGovFundUntil() { return (this.previousActualGovFund != -99999L? this.previousActualGovFund : 0) + (this.actualGovFund != -99999L? this.actualGovFund : 0); }
	public long getActualOwnedFundUntil() { return (this.previousActualOwnedFund != -99999L? this.previousActualOwnedFund : 0) + (this.actualOwnedFund != -99999L? this.actualOwnedFund : 0); }

	public String getPlanGovFundStr(boolean isShowThousand) { return this.planGovFund != -99999L? FormSetting.formatLong(this.planGovFund, isShowThousand) : ""; }
	public String getPlanOwnedFundStr(boolean isShowThousand) { return this.planOwnedFund != -99999L? FormSetting.formatLong(this.planOwnedFund, isShowThousand) : ""; }

	public String getFrozenPlanGovFundStr(boolean isShowThousand) { return this.frozenPlanGovFund != -99999L? FormSetting.formatLong(this.frozenPlanGovFund, isShowThousand) : ""; }
	public String getFrozenPlanOwnedFundStr(boolean isShowThousand) { return this.frozenPlanOwnedFund != -99999L? FormSetting.formatLong(this.frozenPlanOwnedFund, isShowThousand) : ""; }

	public String getActualGovFundStr(boolean isShowThousand) { return this.actualGovFund != -99999L? FormSetting.formatLong(this.actualGovFund, isShowThousand) : ""; }
	public String getActualOwnedFundStr(boolean isShowThousand) { return this.actualOwnedFund != -99999L? FormSetting.formatLong(this.actualOwnedFund, isShowThousand) : ""; }

	/**
	 * These always produce a formatted number, never "", because the "until" values they format
	 * are plain sums.
	 */
	public String getActualGovFundUntilStr(boolean isShowThousand) { return FormSetting.formatLong(this.getActualGovFundUntil(), isShowThousand); }
	public String getActualOwnedFundUntilStr(boolean isShowThousand) { return FormSetting.formatLong(this.getActualOwnedFundUntil(), isShowThousand); }

	/**
	 * An empty part counts as zero. For example, gov 300 and owned -99999 gives 300.
	 */
	public long getPlanFundSum() { return  (this.planGovFund != -99999L? this.planGovFund : 0)
		+ (this.planOwnedFund != -99999L? this.planOwnedFund : 0); }
	public String getPlanFundSumStr(boolean isShowThousand) { return FormSetting.formatLong(this.getPlanFundSum(), isShowThousand); }

	public long getFrozenPlanFundSum() { return  (this.frozenPlanGovFund != -99999L? this.frozenPlanGovFund : 0)
		+ (this.frozenPlanOwnedFund != -99999L? this.frozenPlanOwnedFund : 0); }
	public String getFrozenPlanFundSumStr(boolean isShowThousand) { return FormSetting.formatLong(this.getFrozenPlanFundSum(), isShowThousand); }

	public long getActualFundSum() { return  (this.actualGovFund != -99999L? this.actualGovFund : 0)
		+ (this.actualOwnedFund != -99999L? this.actualOwnedFund : 0); }
	public String getActualFundSumStr(boolean isShowThousand) { return FormSetting.formatLong(this.getActualFundSum(), isShowThousand); }

	/**
	 * Both "until" parts have already replaced empty values with zero, so this just adds them.
	 */
	public long getActualFundUntilSum() { return this.getActualGovFundUntil() + this.getActualOwnedFundUntil(); }
	public String getActualFundUntilSumStr(boolean isShowThousand) { return FormSetting.formatLong(this.getActualFundUntilSum(), isShowThousand); }

	public int getProjObjKey() { return this.projObjKey; }
	public int getBudgetAccumulationKey() { return this.budgetAccumulationKey; }
	/**
	 * The string getters turn null into "". The long getters, by contrast, return -99999
	 * unchanged.
	 */
	public String getAccumulationType() { return this.accumulationType == null? "" : this.accumulationType; }
	public void setAccumulationType(String accumulationType) { this.accumulationType = accumulationType; }
	public int getObjKey() { return this.objKey; }
	public void setObjKey(int objKey) { this.objKey = objKey; }
	public int getParentObjKey() { return this.parentObjKey; }
	public int getReportKey() { return this.reportKey; }
	public int getCreatedBy() { return this.createdBy; }
	public String getCreatedByID() { return this.createdByID == null? "" : this.createdByID; }
	public String getCreatedByName() { return this.createdByName == null? "" : this.createdByName; }
	public java.sql.Timestamp getCreatedAt() { return this.createdAt; }
	public long getPlanGovFund() { return this.planGovFund; }
	public long getPlanOwnedFund() { return this.planOwnedFund; }
	public long getFrozenPlanGovFund() { return this.frozenPlanGovFund; }
	public long getFrozenPlanOwnedFund() { return this.frozenPlanOwnedFund; }
	public long getActualGovFund() { return this.actualGovFund; }
	public long getActualOwnedFund() { return this.actualOwnedFund; }
	public long getPreviousActualGovFund() { return this.previousActualGovFund; }
	public long getPreviousActualOwnedFund() { return this.previousActualOwnedFund; }
	public String getNote() { return this.note == null? "" : this.note; }
	public void setNote(String note) { this.note = note; }
	public String getIsArchivedFlag() { return this.isArchivedFlag == null? "" : this.isArchivedFlag; }
}
