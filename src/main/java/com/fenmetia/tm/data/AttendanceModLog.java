package com.fenmetia.tm.data;

import java.sql.Timestamp;

/**
 * One change log entry of an attendance record, mapped by name from AttendanceModLogDao's select
 * list; the modifier's name and ID are null when the user row is gone.
 */
public class AttendanceModLog {

	private int attendanceObjKey;
	private Timestamp modifiedAt;
	private int modifiedBy;
	private String modifiedByName;
	private String modifiedById;
	private String log;
	private String description;

	public int getAttendanceObjKey() {
		return attendanceObjKey;
	}

	public void setAttendanceObjKey(int attendanceObjKey) {
		this.attendanceObjKey = attendanceObjKey;
	}

	public Timestamp getModifiedAt() {
		return modifiedAt;
	}

	public void setModifiedAt(Timestamp modifiedAt) {
		this.modifiedAt = modifiedAt;
	}

	public int getModifiedBy() {
		return modifiedBy;
	}

	public void setModifiedBy(int modifiedBy) {
		this.modifiedBy = modifiedBy;
	}

	public String getModifiedByName() {
		return modifiedByName;
	}

	public void setModifiedByName(String modifiedByName) {
		this.modifiedByName = modifiedByName;
	}

	public String getModifiedById() {
		return modifiedById;
	}

	public void setModifiedById(String modifiedById) {
		this.modifiedById = modifiedById;
	}

	public String getLog() {
		return log;
	}

	public void setLog(String log) {
		this.log = log;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
