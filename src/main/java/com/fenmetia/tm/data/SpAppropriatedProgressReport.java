/*
 * Holds one progress-report row read once from a ResultSet. Every field is final and there are no
 * setters, so the object cannot change after construction. getProgressValueStr turns the stored
 * double into display text through FormSetting.
 */
package com.fenmetia.tm.data;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.db.CtuResultSetAdapter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

public class SpAppropriatedProgressReport {

	private final int projObjKey;

	private final int version;

	private final int progressKey;

	private final int createdBy;

	private final String createdByID;

	private final String createdByName;

	private final Timestamp createdAt;

	private final int progressBeginAt;

	private final double progressValue;

	/**
	 * コンストラクター
	 * @param rs ResultSet
	 * @throws SQLException 
	 */
	public SpAppropriatedProgressReport(ResultSet rs) throws SQLException {
		// Columns 1 to 9 are read by position in field order; the query must select them the same
		// way.
		CtuResultSetAdapter _rs = new CtuResultSetAdapter(rs);
		this.projObjKey = _rs.getInt(1);
		this.version = _rs.getInt(2);
		this.progressKey = _rs.getInt(3);
		this.createdBy = _rs.getInt(4);
		this.createdByID = _rs.getString(5);
		this.createdByName = _rs.getString(6);
		this.createdAt = _rs.getTimestamp(7);
		this.progressBeginAt = _rs.getInt(8);
		this.progressValue = _rs.getDouble(9);
	}

	// -99999.0 marks an unset progress value
	public String getProgressValueStr(boolean isShowThousand) {
		// An exact comparison with the marker gives "" for it. Any other value, such as 1234.5,
		// goes to formatDouble with the caller's thousands flag and 2 as the last argument.
		return this.progressValue != -99999.0 ? FormSetting.formatDouble(this.progressValue, isShowThousand, 2) : "";
	}

	/**getterメソッド**/

	public int getProjObjKey() {
		return projObjKey;
	}

	public int getVersion() {
		return version;
	}

	public int getProgressKey() {
		return progressKey;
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

	public int getProgressBeginAt() {
		return progressBeginAt;
	}

	public double getProgressValue() {
		return progressValue;
	}
}
