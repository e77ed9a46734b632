/*
 * Represents one curriculum-fund row, with plan and actual class and people counts and an actual
 * incoming fund. It is immutable and is built either from explicit values or from a ResultSet by
 * column position. toFormSetting copies the values into form fields under suffixed keys. The
 * counts and the fund use -99999 as an unset marker, and the *Str getters render that marker as an
 * empty string. isAnyFundEmpty reports a missing fund only for rows that are not archived.
 */
package com.fenmetia.tm.data;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.db.CtuResultSetAdapter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

public class SpOwnedCurriculumFund {
	private final int projObjKey;
	private final int curriculumFundKey;
	private final int objKey;
	private final int parentObjKey;
	private final int reportKey;
	private final int createdBy;
	private final String createdByID;
	private final String createdByName;
	private final Timestamp createdAt;
	private final String summary;
	private final int planClassesCount;
	private final int planPeopleCount;
	private final int actualClassesCount;
	private final int actualPeopleCount;
	private final long actualIncomingFund;
	private final String note;
	private final int seqNo;
	private final String isArchivedFlag;

	/**
	 * Takes the same values, in the same order, as the ResultSet columns 1 to 18.
	 */
	public SpOwnedCurriculumFund(int projObjKey, int curriculumFundKey, int objKey, int parentObjKey, int reportKey, int createdBy, String createdByID, String createdByName, Timestamp createdAt,
			String summary, int planClassesCount, int planPeopleCount, int actualClassesCount, int actualPeopleCount, long actualIncomingFund, String note, int seqNo, String isArchivedFlag) {

		this.projObjKey = projObjKey;
		this.curriculumFundKey = curriculumFundKey;
		this.objKey = objKey;
		this.parentObjKey = parentObjKey;
		this.reportKey = reportKey;
		this.createdBy = createdBy;
		this.createdByID = createdByID;
		this.createdByName = createdByName;
		this.createdAt = createdAt;
		this.summary = summary;
		this.planClassesCount = planClassesCount;
		this.planPeopleCount = planPeopleCount;
		this.actualClassesCount = actualClassesCount;
		this.actualPeopleCount = actualPeopleCount;
		this.actualIncomingFund = actualIncomingFund;
		this.note = note;
		this.seqNo = seqNo;
		this.isArchivedFlag = isArchivedFlag;
	}

	/**
	 * The query must return 18 columns in field declaration order, ending with the archived flag.
	 */
	public SpOwnedCurriculumFund(ResultSet rs) throws SQLException {
		CtuResultSetAdapter _rs;
		_rs = new CtuResultSetAdapter(rs);

		this.projObjKey = _rs.getInt(1);
		this.curriculumFundKey = _rs.getInt(2);
		this.objKey = _rs.getInt(3);
		this.parentObjKey = _rs.getInt(4);
		this.reportKey = _rs.getInt(5);
		this.createdBy = _rs.getInt(6);
		this.createdByID = _rs.getString(7);
		this.createdByName = _rs.getString(8);
		this.createdAt = _rs.getTimestamp(9);
		this.summary = _rs.getString(10);
		this.planClassesCount = _rs.getInt(11);
		this.planPeopleCount = _rs.getInt(12);
		this.actualClassesCount = _rs.getInt(13);
		this.actualPeopleCount = _rs.getInt(14);
		this.actualIncomingFund = _rs.getLong(15);
		this.note = _rs.getString(16);
		this.seqNo = _rs.getInt(17);
		this.isArchivedFlag = _rs.getString(18);
	}

	/**
	 * The suffix keeps keys distinct when several rows share one FormSetting; for example, suffix
	 * "_2" writes "summary_2". Numbers are written without thousands separators and unset numbers
	 * as "". summary and note are written raw, so they can be null, unlike in their getters.
	 */
	public void toFormSetting(FormSetting fs, String suffix) {
		fs.put("summary" + suffix, summary);
		fs.put("plan_classes_count" + suffix, getPlanClassesCountStr(false));
		fs.put("plan_people_count" + suffix, getPlanPeopleCountStr(false));
		fs.put("actual_classes_count" + suffix, getActualClassesCountStr(false));
		fs.put("actual_people_count" + suffix, getActualPeopleCountStr(false));
		fs.put("actual_incoming_fund" + suffix, getActualIncomingFundStr(false));
		fs.put("note" + suffix, note);
		fs.put("seq_no" + suffix, "" + seqNo);
	}

	/**
	 * Only an exact "Y" counts as archived; null, "y" or "N" all give false.
	 */
	public boolean isArchived() {
		return isArchivedFlag != null && isArchivedFlag.equals("Y");
	}

	/**
	 * A null createdAt is taken to mean the row has not been saved yet.
	 */
	public boolean isStoredInDb() {
		return createdAt != null;
	}

	/**
	 * Only actualIncomingFund is checked. Unset class or people counts never make this true.
	 */
	public boolean isAnyFundEmpty() {
		if (isArchived()) {
			return false;
		}
		// -99999 marks an unset amount
		if (actualIncomingFund == -99999L) {
			return true;
		}

		return false;
	}

	/**
	 * Gives "" for the unset marker. Otherwise FormSetting.formatInt formats the count, honouring
	 * the thousands flag. The other count getters and the fund getter behave the same.
	 */
	public String getPlanClassesCountStr(boolean isShowThousand) {
		return planClassesCount != -99999 ? FormSetting.formatInt(planClassesCount, isShowThousand) : "";
	}

	public String getPlanPeopleCountStr(boolean isShowThousand) {
		return planPeopleCount != -99999 ? FormSetting.formatInt(planPeopleCount, isShowThousand) : "";
	}

	public String getActualClassesCountStr(boolean isShowThousand) {
		return actualClassesCount != -99999 ? FormSetting.formatInt(actualClassesCount, isShowThousand) : "";
	}

	public String getActualPeopleCountStr(boolean isShowThousand) {
		return actualPeopleCount != -99999 ? FormSetting.formatInt(actualPeopleCount, isShowThousand) : "";
	}

	public String getActualIncomingFundStr(boolean isShowThousand) {
		return actualIncomingFund != -99999L ? FormSetting.formatLong(actualIncomingFund, isShowThousand) : "";
	}

	public int getProjObjKey() {
		return projObjKey;
	}

	public int getCurriculumFundKey() {
		return curriculumFundKey;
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
	 * The string getters map null to "" so callers never receive null.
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

	public String getSummary() {
		return summary == null ? "" : summary;
	}

	public int getPlanClassesCount() {
		return planClassesCount;
	}

	public int getPlanPeopleCount() {
		return planPeopleCount;
	}

	public int getActualClassesCount() {
		return actualClassesCount;
	}

	public int getActualPeopleCount() {
		return actualPeopleCount;
	}

	public long getActualIncomingFund() {
		return actualIncomingFund;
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
