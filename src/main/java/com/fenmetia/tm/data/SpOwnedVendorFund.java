/*
 * Represents one vendor-fund row: a vendor name with a contract fund and an incoming fund. It is
 * immutable and is built either from explicit values or from ResultSet columns 1 to 15 in field
 * order. toFormSetting writes suffixed form keys. Both funds use -99999 as an unset marker, and
 * the *Str getters show that marker as "". isAnyFundEmpty flags a non-archived row when either
 * fund is unset.
 */
package com.fenmetia.tm.data;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.db.CtuResultSetAdapter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

public class SpOwnedVendorFund {

	private final int projObjKey;
	private final int vendorFundKey;
	private final int objKey;
	private final int parentObjKey;
	private final int reportKey;
	private final int createdBy;
	private final String createdByID;
	private final String createdByName;
	private final Timestamp createdAt;
	private final String vendorName;
	private final long contractFund;
	private final long incomingFund;
	private final String note;
	private final int seqNo;
	private final String isArchivedFlag;

	/**
	 * The parameter order matches the ResultSet columns read by the other constructor.
	 */
	public SpOwnedVendorFund(int projObjKey, int vendorFundKey, int objKey, int parentObjKey, int reportKey, int createdBy, String createdByID, String createdByName, Timestamp createdAt, String vendorName,
			long contractFund, long incomingFund, String note, int seqNo, String isArchivedFlag) {

		this.projObjKey = projObjKey;
		this.vendorFundKey = vendorFundKey;
		this.objKey = objKey;
		this.parentObjKey = parentObjKey;
		this.reportKey = reportKey;
		this.createdBy = createdBy;
		this.createdByID = createdByID;
		this.createdByName = createdByName;
		this.createdAt = createdAt;
		this.vendorName = vendorName;
		this.contractFund = contractFund;
		this.incomingFund = incomingFund;
		this.note = note;
		this.seqNo = seqNo;
		this.isArchivedFlag = isArchivedFlag;
	}

	public SpOwnedVendorFund(ResultSet rs) throws SQLException {
		CtuResultSetAdapter _rs;
		_rs = new CtuResultSetAdapter(rs);

		this.projObjKey = _rs.getInt(1);
		this.vendorFundKey = _rs.getInt(2);
		this.objKey = _rs.getInt(3);
		this.parentObjKey = _rs.getInt(4);
		this.reportKey = _rs.getInt(5);
		this.createdBy = _rs.getInt(6);
		this.createdByID = _rs.getString(7);
		this.createdByName = _rs.getString(8);
		this.createdAt = _rs.getTimestamp(9);
		this.vendorName = _rs.getString(10);
		this.contractFund = _rs.getLong(11);
		this.incomingFund = _rs.getLong(12);
		this.note = _rs.getString(13);
		this.seqNo = _rs.getInt(14);
		this.isArchivedFlag = _rs.getString(15);
	}

	/**
	 * The suffix separates rows that share one FormSetting. Funds are written without thousands
	 * separators and unset funds as "". vendorName and note are written raw and may be null.
	 */
	public void toFormSetting(FormSetting fs, String suffix) {
		fs.put("vendor_name" + suffix, vendorName);
		fs.put("contract_fund" + suffix, getContractFundStr(false));
		fs.put("incoming_fund" + suffix, getIncomingFundStr(false));
		fs.put("note" + suffix, note);
		fs.put("seq_no" + suffix, "" + seqNo);
	}

	/**
	 * Only an exact, case-sensitive "Y" marks the row as archived.
	 */
	public boolean isArchived() {
		return isArchivedFlag != null && isArchivedFlag.equals("Y");
	}

	/**
	 * A null createdAt is read as the row not yet being stored.
	 */
	public boolean isStoredInDb() {
		return createdAt != null;
	}

	/**
	 * Archived rows never report an empty fund. Otherwise one unset fund is enough: a contract of
	 * 5000 with an unset incoming fund returns true.
	 */
	public boolean isAnyFundEmpty() {
		if (isArchived()) {
			return false;
		}

		// -99999 marks an unset amount
		if (contractFund == -99999L || incomingFund == -99999L) {
			return true;
		}

		return false;
	}

	/**
	 * Gives "" for the unset marker. Otherwise FormSetting.formatLong formats the value, honouring
	 * the thousands flag.
	 */
	public String getContractFundStr(boolean isShowThousand) {
		return contractFund != -99999L ? FormSetting.formatLong(contractFund, isShowThousand) : "";
	}

	public String getIncomingFundStr(boolean isShowThousand) {
		return incomingFund != -99999L ? FormSetting.formatLong(incomingFund, isShowThousand) : "";
	}

	public int getProjObjKey() {
		return projObjKey;
	}

	public int getVendorFundKey() {
		return vendorFundKey;
	}

	public int getObjKey() {
		return objKey;
	}

	public int getParentObjKey() {
		return parentObjKey;
	}

	public int getReportKey() {
		return reportKey;
	}

	public int getCreatedBy() {
		return createdBy;
	}

	/**
	 * Null strings come back as "" from this and the other string getters.
	 */
	public String getCreatedByID() {
		return createdByID == null ? "" : createdByID;
	}

	public String getCreatedByName() {
		return createdByName == null ? "" : createdByName;
	}

	public Timestamp getCreatedAt() {
		return createdAt;
	}

	public String getVendorName() {
		return vendorName == null ? "" : vendorName;
	}

	public long getContractFund() {
		return contractFund;
	}

	public long getIncomingFund() {
		return incomingFund;
	}

	public String getNote() {
		return note == null ? "" : note;
	}

	public int getSeqNo() {
		return seqNo;
	}

	public String getIsArchivedFlag() {
		return isArchivedFlag == null ? "" : isArchivedFlag;
	}

}
