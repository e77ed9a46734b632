/*
 * Holds one budget expenditure row read from the first 22 columns of a ResultSet row, and it
 * cannot be changed after construction. Amounts are doubles where -99999.0 marks empty, and every
 * amount string getter passes its value to FormSetting.formatDouble with the caller's flag and 3.
 * Unlike SpBudgetAccumulation, the sums and differences here are stored columns rather than
 * computed from their parts. toFormSetting writes all nine amounts, the difference description and
 * the sequence number into a FormSetting under suffixed keys.
 */
package com.fenmetia.tm.data;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.db.CtuResultSetAdapter;

import java.sql.ResultSet;
import java.sql.SQLException;

public class SpBudgetExpenditure {
	private final int projObjKey;
	private final int expenditureKey;
	private final int createdBy;
	private final String createdByID;
	private final String createdByName;
	private final java.sql.Timestamp createdAt;
	private final int valuateType;
	private final int budgetSubject;
	/**
	 * The tree level and tree sequence number are read and exposed as stored; the shown code does
	 * no ordering by them.
	 */
	private final int treeLevel;
	private final int treeSeqNo;
	private final double planGovFund;
	private final double planOwnedFund;
	private final double planFundSum;
	private final double actualGovFund;
	private final double actualOwnedFund;
	private final double actualFundSum;
	private final double differenceGovFund;
	private final double differenceOwnedFund;
	private final double differenceFundSum;
	private final String differenceDescription;
	private final int seqNo;
	private final String isArchivedFlag;

	/**
	 * Columns are read by position, so the query must return these 22 columns in exactly this
	 * order.
	 */
	public SpBudgetExpenditure(ResultSet rs) throws SQLException {
		CtuResultSetAdapter adapter = new CtuResultSetAdapter(rs);
		this.projObjKey = adapter.getInt(1);
		this.expenditureKey = adapter.getInt(2);
		this.createdBy = adapter.getInt(3);
		this.createdByID = adapter.getString(4);
		this.createdByName = adapter.getString(5);
		this.createdAt = adapter.getTimestamp(6);
		this.valuateType = adapter.getInt(7);
		this.budgetSubject = adapter.getInt(8);
		this.treeLevel = adapter.getInt(9);
		this.treeSeqNo = adapter.getInt(10);
		this.planGovFund = adapter.getDouble(11);
		this.planOwnedFund = adapter.getDouble(12);
		this.planFundSum = adapter.getDouble(13);
		this.actualGovFund = adapter.getDouble(14);
		this.actualOwnedFund = adapter.getDouble(15);
		this.actualFundSum = adapter.getDouble(16);
		this.differenceGovFund = adapter.getDouble(17);
		this.differenceOwnedFund = adapter.getDouble(18);
		this.differenceFundSum = adapter.getDouble(19);
		this.differenceDescription = adapter.getString(20);
		this.seqNo = adapter.getInt(21);
		this.isArchivedFlag = adapter.getString(22);
	}

	/**
	 * Empty amounts become "" through the string getters, with false as the isShowThousand flag.
	 * The description is put raw and may be null, unlike getDifferenceDescription. seqNo becomes
	 * decimal text through string concatenation, so 5 is written as "5".
	 */
	public void toFormSetting(FormSetting fs, String suffix) {
		fs.put("plan_gov_fund" + suffix, this.getPlanGovFundStr(false));
		fs.put("plan_owned_fund" + suffix, this.getPlanOwnedFundStr(false));
		fs.put("plan_fund_sum" + suffix, this.getPlanFundSumStr(false));
		fs.put("actual_gov_fund" + suffix, this.getActualGovFundStr(false));
		fs.put("actual_owned_fund" + suffix, this.getActualOwnedFundStr(false));
		fs.put("actual_fund_sum" + suffix, this.getActualFundSumStr(false));
		fs.put("difference_gov_fund" + suffix, this.getDifferenceGovFundStr(false));
		fs.put("difference_owned_fund" + suffix, this.getDifferenceOwnedFundStr(false));
		fs.put("difference_fund_sum" + suffix, this.getDifferenceFundSumStr(false));
		fs.put("difference_description" + suffix, this.differenceDescription);
		fs.put("seq_no" + suffix, "" + this.seqNo);
	}

	/**
	 * Only an exact, case-sensitive "Y" counts as archived; null is treated as not archived.
	 */
	public boolean isArchived() {
		return this.isArchivedFlag != null && this.isArchivedFlag.equals("Y");
	}

	/**
	 * The empty test compares doubles for exact equality, so only a value stored exactly as
	 * -99999.0 becomes ""; a value such as -99999.5 is still formatted.
	 */
	public String getPlanGovFundStr(boolean isShowThousand) { return this.planGovFund != -99999.0? FormSetting.formatDouble(this.planGovFund, isShowThousand, 3) : ""; }
	public String getPlanOwnedFundStr(boolean isShowThousand) { return this.planOwnedFund != -99999.0? FormSetting.formatDouble(this.planOwnedFund, isShowThousand, 3) : ""; }
	public String getPlanFundSumStr(boolean isShowThousand) { return this.planFundSum != -99999.0? FormSetting.formatDouble(this.planFundSum, isShowThousand, 3) : ""; }
	public String getActualGovFundStr(boolean isShowThousand) { return this.actualGovFund != -99999.0? FormSetting.formatDouble(this.actualGovFund, isShowThousand, 3) : ""; }
	public String getActualOwnedFundStr(boolean isShowThousand) { return this.actualOwnedFund != -99999.0? FormSetting.formatDouble(this.actualOwnedFund, isShowThousand, 3) : ""; }
	public String getActualFundSumStr(boolean isShowThousand) { return this.actualFundSum != -99999.0? FormSetting.formatDouble(this.actualFundSum, isShowThousand, 3) : ""; }
	public String getDifferenceGovFundStr(boolean isShowThousand) { return this.differenceGovFund != -99999.0? FormSetting.formatDouble(this.differenceGovFund, isShowThousand, 3) : ""; }
	public String getDifferenceOwnedFundStr(boolean isShowThousand) { return this.differenceOwnedFund != -99999.0? FormSetting.formatDouble(this.differenceOwnedFund, isShowThousand, 3) : ""; }
	public String getDifferenceFundSumStr(boolean isShowThousand) { return this.differenceFundSum != -99999.0? FormSetting.formatDouble(this.differenceFundSum, isShowThousand, 3) : ""; }

	/**
	 * The key and audit getters return the fields as read. The string ones turn null into "".
	 */
	public int getProjObjKey() { return this.projObjKey; }
	public int getExpenditureKey() { return this.expenditureKey; }
	public int getCreatedBy() { return this.createdBy; }
	public String getCreatedByID() { return this.createdByID == null? "" : this.createdByID; }
	public String getCreatedByName() { return this.createdByName == null? "" : this.createdByName; }
	public java.sql.Timestamp getCreatedAt() { return this.createdAt; }
	public int getValuateType() { return this.valuateType; }
	public int getBudgetSubject() { return this.budgetSubject; }
	public int getTreeLevel() { return this.treeLevel; }
	public int getTreeSeqNo() { return this.treeSeqNo; }
	/**
	 * The raw double getters return -99999.0 unchanged, so callers that do arithmetic must exclude
	 * it themselves.
	 */
	public double getPlanGovFund() { return this.planGovFund; }
	public double getPlanOwnedFund() { return this.planOwnedFund; }
	public double getPlanFundSum() { return this.planFundSum; }
	public double getActualGovFund() { return this.actualGovFund; }
	public double getActualOwnedFund() { return this.actualOwnedFund; }
	public double getActualFundSum() { return this.actualFundSum; }
	public double getDifferenceGovFund() { return this.differenceGovFund; }
	public double getDifferenceOwnedFund() { return this.differenceOwnedFund; }
	public double getDifferenceFundSum() { return this.differenceFundSum; }
	/**
	 * Null becomes "" here, although toFormSetting writes the raw field.
	 */
	public String getDifferenceDescription() { return this.differenceDescription == null? "" : this.differenceDescription; }
	public int getSeqNo() { return this.seqNo; }
	public String getIsArchivedFlag() { return this.isArchivedFlag == null? "" : this.isArchivedFlag; }
}
