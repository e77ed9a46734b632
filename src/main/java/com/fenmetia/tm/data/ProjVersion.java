/*
 * Holds one project version row read from a JDBC ResultSet and derives its state from three
 * one-letter flags: signed when the type is S, and under verification or archived when the
 * matching flag is Y. getVersionTitle picks a localized label from those states and the version
 * number. canArchived combines them with the latest and current version numbers to decide whether
 * archiving may start. String getters return an empty string for null columns.
 */
package com.fenmetia.tm.data;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.tm.db.CtuResultSetAdapter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

public class ProjVersion {

	private final int projObjKey;

	private final int versionKey;

	private final int createdBy;

	private final String createdByID;

	private final String createdByName;

	private final Timestamp createdAt;

	private final Timestamp lastModifiedAt;

	private final int version;

	/** S(signed) */
	private final String versionType;

	/** Y(Verifying) */
	private final String beingVerifiedFlag;

	/** Y(Archived) */
	private final String isArchivedFlag;

	private final int reason;

	private final String reasonExt;

	private final String note;

	private final String memo;

	public ProjVersion(ResultSet rs) throws SQLException {
		// Reads columns 1 to 15 by position from the current row, so the query's select list must
		// keep this order.
		CtuResultSetAdapter _rs = new CtuResultSetAdapter(rs);
		this.projObjKey = _rs.getInt(1);
		this.versionKey = _rs.getInt(2);
		this.createdBy = _rs.getInt(3);
		this.createdByID = _rs.getString(4);
		this.createdByName = _rs.getString(5);
		this.createdAt = _rs.getTimestamp(6);
		this.lastModifiedAt = _rs.getTimestamp(7);
		this.version = _rs.getInt(8);
		this.versionType = _rs.getString(9);
		this.beingVerifiedFlag = _rs.getString(10);
		this.isArchivedFlag = _rs.getString(11);
		this.reason = _rs.getInt(12);
		this.reasonExt = _rs.getString(13);
		this.note = _rs.getString(14);
		this.memo = _rs.getString(15);
	}

	public boolean isArchived() {
		// Exact, case-sensitive match; null or any other value means not archived.
		return isArchivedFlag != null && isArchivedFlag.equals("Y");
	}

	public boolean isBeingVerified() {
		return beingVerifiedFlag != null && beingVerifiedFlag.equals("Y");
	}

	public boolean isSigned() {
		return versionType != null && versionType.equals("S");
	}

	public String getVersionTitle(CtuResourceBundle rb) {
		String result = "";
		if (!isSigned()) {
			if (!isBeingVerified()) {
				result = rb.getString("wm.label.sp_version_draft");
			} else {
				result = rb.getString("wm.label.sp_version_verifying");
			}
		} else {
			// A signed version 0 gets the plain signed label; a higher number, say 2, is passed
			// through rb.getOfficialNumber and formatted into the changed label.
			if (version == 0) {
				result = rb.getString("wm.label.sp_version_signed");
			} else {
				result = String.format(rb.getString("wm.label.sp_version_changed"), rb.getOfficialNumber(version));
			}
		}

		return result;
	}

	/** 
	 * 是否可以進到歸檔作業：未歸檔、已簽核、非審核中，且不是最新或目前的版本
	 */
	public boolean canArchived(int latestVersion, int currentVersion) {
		// For a signed, unarchived, not-verifying version 3 with latest 5 and current 4 this is
		// true; if current were 3 it would be false.
		return !isArchived() && isSigned() && !isBeingVerified() 
				&& version != latestVersion 
				&& version != currentVersion;
	}

	public int getProjObjKey() {
		return projObjKey;
	}

	public int getVersionKey() {
		return versionKey;
	}

	public int getCreatedBy() {
		return createdBy;
	}

	public String getCreatedByID() {
		return createdByID == null ? "" : createdByID;
	}

	public String getCreatedByName() {
		return createdByName == null ? "" : createdByName;
	}

	public Timestamp getCreatedAt() {
		return createdAt;
	}

	public Timestamp getLastModifiedAt() {
		return lastModifiedAt;
	}

	public int getVersion() {
		return version;
	}

	public String getVersionType() {
		return versionType == null ? "" : versionType;
	}

	public String getBeingVerifiedFlag() {
		return beingVerifiedFlag == null ? "" : beingVerifiedFlag;
	}

	public String getIsArchivedFlag() {
		return isArchivedFlag == null ? "" : isArchivedFlag;
	}

	public int getReason() {
		return reason;
	}

	public String getReasonExt() {
		return reasonExt == null ? "" : reasonExt;
	}

	public String getNote() {
		return note == null ? "" : note;
	}

	public String getMemo() {
		return memo == null ? "" : memo;
	}

}
