/*
 * Holds summary fund figures for one SpPhaseReport: plan, frozen plan, actual and cumulative
 * actual sums, a contract fund and a fund change ratio. The values come from the constructor or
 * the setters, and recalculate can replace them using a total SpBudgetAccumulation and optional
 * additional report attributes. The string getters render -99999 as "", and -99999.0 as "" for the
 * ratio.
 */
package com.fenmetia.tm.data;

import com.fenmetia.framework.servlet.FormSetting;

public class SpBudgetAccumulationPhaseReportBean {
	private final SpPhaseReport spPhaseReport;
	private long planFundSum;
	private long frozenPlanFundSum;
	private long actualFundSum;
	private long actualFundUntilSum;
	private long accumulationContractFund;
	/**
	 * A double, where -99999.0 marks empty for getFundChangeRatioStr.
	 */
	private double fundChangeRatio;

	public SpBudgetAccumulationPhaseReportBean(SpPhaseReport spPhaseReport, long planFundSum
		, long frozenPlanFundSum, long actualFundSum, long actualFundUntilSum
		, long accumulationContractFund, double fundChangeRatio
		) {
		this.spPhaseReport = spPhaseReport;
		this.planFundSum = planFundSum;
		this.frozenPlanFundSum = frozenPlanFundSum;
		this.actualFundSum = actualFundSum;
		this.actualFundUntilSum = actualFundUntilSum;
		this.accumulationContractFund = accumulationContractFund;
		this.fundChangeRatio = fundChangeRatio;
	}

	/**
	 * A null total leaves every field unchanged. Otherwise the four sums come from the total's
	 * getters, which count empty parts as zero. The contract fund and ratio change only when the
	 * attributes object is non-null; if it is null, they keep their earlier values. The ratio uses
	 * the total's actualGovFundUntilTotal, so the caller must set that total before calling this.
	 */
	public void recalculate(SpBudgetAccumulation totalSpBa, SpReportAdditionalAttr spReportAdditionalAttr) {
		if (totalSpBa == null) {
			return;
		}
		this.planFundSum = totalSpBa.getPlanFundSum();
		this.frozenPlanFundSum = totalSpBa.getFrozenPlanFundSum();
		this.actualFundSum = totalSpBa.getActualFundSum();
		this.actualFundUntilSum = totalSpBa.getActualFundUntilSum();
		if (spReportAdditionalAttr != null) {
			this.accumulationContractFund = spReportAdditionalAttr.getAccumulationContractFund();
			this.fundChangeRatio = spReportAdditionalAttr.getFundChangeRatio(totalSpBa.getActualGovFundUntilTotal());
		}
	}

	/**
	 * The empty check stays here because values set through the constructor or the setters may
	 * still be -99999.
	 */
	public String getPlanFundSumStr(boolean isShowThousand) { return this.planFundSum != -99999L? FormSetting.formatLong(this.planFundSum, isShowThousand) : ""; }
	public String getFrozenPlanFundSumStr(boolean isShowThousand) { return this.frozenPlanFundSum != -99999L? FormSetting.formatLong(this.frozenPlanFundSum, isShowThousand) : ""; }
	public String getActualFundSumStr(boolean isShowThousand) { return this.actualFundSum != -99999L? FormSetting.formatLong(this.actualFundSum, isShowThousand) : ""; }
	public String getActualFundUntilSumStr(boolean isShowThousand) { return this.actualFundUntilSum != -99999L? FormSetting.formatLong(this.actualFundUntilSum, isShowThousand) : ""; }
	public String getAccumulationContractFundStr(boolean isShowThousand) { return this.accumulationContractFund != -99999L? FormSetting.formatLong(this.accumulationContractFund, isShowThousand) : ""; }
	/**
	 * The ratio goes through formatPercent and takes no isShowThousand flag.
	 */
	public String getFundChangeRatioStr() { return this.fundChangeRatio != -99999.0? FormSetting.formatPercent(this.fundChangeRatio) : ""; }

	public SpPhaseReport getSpPhaseReport() { return this.spPhaseReport; }
	public long getPlanFundSum() { return this.planFundSum; }
	public void setPlanFundSum(long planFundSum) { this.planFundSum = planFundSum; }
	public long getFrozenPlanFundSum() { return this.frozenPlanFundSum; }
	public void setFrozenPlanFundSum(long frozenPlanFundSum) { this.frozenPlanFundSum = frozenPlanFundSum; }
	public long getActualFundSum() { return this.actualFundSum; }
	public void setActualFundSum(long actualFundSum) { this.actualFundSum = actualFundSum; }
	public long getActualFundUntilSum() { return this.actualFundUntilSum; }
	public void setActualFundUntilSum(long actualFundUntilSum) { this.actualFundUntilSum = actualFundUntilSum; }
	public long getAccumulationContractFund() { return this.accumulationContractFund; }
	public void setAccumulationContractFund(long accumulationContractFund) { this.accumulationContractFund = accumulationContractFund; }
	public double getFundChangeRatio() { return this.fundChangeRatio; }
	public void setFundChangeRatio(double fundChangeRatio) { this.fundChangeRatio = fundChangeRatio; }
}
