/*
 * Pairs a phase report with a SpSubprojectInfo that holds the summed money totals of that phase's
 * subprojects. recalculate starts the totals from the previous phase's bean when one is given,
 * then adds every subproject in the list. It then sets the contract sum from the commissioned and
 * owned totals. Beans must therefore be recalculated in phase order for each to build on the one
 * before.
 */
package com.fenmetia.tm.data;

import com.fenmetia.framework.common.CtuUtil;

import java.util.Iterator;
import java.util.List;

public class SpSubprojectInfoPhaseReportBean {

	private final SpPhaseReport spPhaseReport;
	/**
	 * May be null, in which case recalculate does nothing.
	 */
	private SpSubprojectInfo totalSpSubprojInfo; // 每一個期別所有子計畫的經費加總

	public SpSubprojectInfoPhaseReportBean(SpPhaseReport spPhaseReport, SpSubprojectInfo totalSpSubprojInfo) {
		this.spPhaseReport = spPhaseReport;
		this.totalSpSubprojInfo = totalSpSubprojInfo;
	}

	/**
	 * Rebuilds the budget, contract commissioned and contract owned totals, then the contract sum.
	 * Absent amounts (-99999) count as zero. With a previous bean, the first three restart from
	 * its totals. Without one, the loop adds onto whatever the totals already hold, so a second
	 * call adds the list again.
	 */
	public void recalculate(List<SpSubprojectInfo> spPhaseReportSubprojInfoList, SpSubprojectInfoPhaseReportBean previousSpSubprojInfoPhaseReportBean) {
		if(totalSpSubprojInfo == null) return;
		SpSubprojectInfo spSubprojInfo = null;
		if(previousSpSubprojInfoPhaseReportBean != null && previousSpSubprojInfoPhaseReportBean.getTotalSpSubprojInfo() != null) {
			SpSubprojectInfo previousTotalSpSubprojInfo = previousSpSubprojInfoPhaseReportBean.getTotalSpSubprojInfo();
			// getXValue(0D) never returns null, so unboxing into the double setter cannot throw,
			// and a -99999 in the previous totals is carried over as 0.
			totalSpSubprojInfo.setSubprojectBudget(previousTotalSpSubprojInfo.getSubprojectBudgetValue(0D));
			totalSpSubprojInfo.setContractCommissionedFund(previousTotalSpSubprojInfo.getContractCommissionedFundValue(0D));
			totalSpSubprojInfo.setContractOwnedFund(previousTotalSpSubprojInfo.getContractOwnedFundValue(0D));
		}
		if(spPhaseReportSubprojInfoList != null) {
			for(Iterator<SpSubprojectInfo> it = spPhaseReportSubprojInfoList.iterator(); it.hasNext(); ) {
				spSubprojInfo = it.next();
				// For example, a running commissioned total of 60 and subprojects holding 10 and
				// -99999 become countDoubleAdd(countDoubleAdd(60, 10), 0).
				totalSpSubprojInfo.setSubprojectBudget(CtuUtil.countDoubleAdd(totalSpSubprojInfo.getSubprojectBudgetValue(0D), spSubprojInfo.getSubprojectBudgetValue(0D)));
				totalSpSubprojInfo.setContractCommissionedFund(CtuUtil.countDoubleAdd(totalSpSubprojInfo.getContractCommissionedFundValue(0D), spSubprojInfo.getContractCommissionedFundValue(0D)));
				totalSpSubprojInfo.setContractOwnedFund(CtuUtil.countDoubleAdd(totalSpSubprojInfo.getContractOwnedFundValue(0D), spSubprojInfo.getContractOwnedFundValue(0D)));
			}
		}
		// The sum is taken once from the totals after the loop, not added per subproject. It
		// combines only commissioned and owned; subprojectBudget is not part of it.
		totalSpSubprojInfo.setContractFundSum(CtuUtil.countDoubleAdd(totalSpSubprojInfo.getContractCommissionedFundValue(0D), totalSpSubprojInfo.getContractOwnedFundValue(0D)));
	}

	public SpPhaseReport getSpPhaseReport() {
		return this.spPhaseReport;
	}

	public SpSubprojectInfo getTotalSpSubprojInfo() {
		return this.totalSpSubprojInfo;
	}

	public void setTotalSpSubprojInfo(SpSubprojectInfo totalSpSubprojInfo) {
		this.totalSpSubprojInfo = totalSpSubprojInfo;
	}

}
