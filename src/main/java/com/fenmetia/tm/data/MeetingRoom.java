/*
 * Represents a meeting room row as a form bean. The bean can be filled from a JDBC result by
 * position, and its readable properties can be copied into a FormSetting. Each property is written
 * under a converted input-column name, with a "_" plus serial number suffix once
 * setBeanSerialNumber has given a non-negative value. Field names passed to markLabel are flagged
 * on the same setting after the values are written.
 */
package com.fenmetia.tm.data;

import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.servlet.FormBean;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.db.CtuResultSetAdapter;

import java.beans.PropertyDescriptor;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.beanutils.PropertyUtilsBean;

public class MeetingRoom implements FormBean {

	private int meetingRoomKey;
	private String summary;
	private String description;
	private String isArchivedFlag;

	/**
	 * Only columns 1 to 3 are read, in the order key, summary, description. isArchivedFlag is not
	 * read here and stays null until setIsArchivedFlag is called.
	 */
	public MeetingRoom(ResultSet rs) throws SQLException {
		CtuResultSetAdapter _rs = new CtuResultSetAdapter(rs);
		meetingRoomKey = _rs.getInt(1);
		summary = _rs.getString(2);
		description = _rs.getString(3);
	}

	public int getMeetingRoomKey() {
		return meetingRoomKey;
	}

	public void setMeetingRoomKey(int meetingRoomKey) {
		this.meetingRoomKey = meetingRoomKey;
	}

	public String getSummary() {
		return (summary == null) ? "" : summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getDescription() {
		return (description == null) ? "" : description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getIsArchivedFlag() {
		// No null default here, unlike summary and description, so getValue renders a null flag as
		// "".
		return isArchivedFlag;
	}

	public void setIsArchivedFlag(String isArchivedFlag) {
		this.isArchivedFlag = isArchivedFlag;
	}

/***BEGIN: generic FormBean implementation***/

	private int beanSerialNumber = -1;

	@Override
	public void setBeanSerialNumber(int serialNumber) {
		beanSerialNumber = serialNumber;
	}

	public int getBeanSerialNumber() {
		return beanSerialNumber;
	}

	/**
	 * Names collected through markLabel. The same name added twice is flagged twice, and labels
	 * survive across repeated toFormSetting calls.
	 */
	private java.util.List<String> invalidFieldNames = new java.util.ArrayList<String>();

	@Override
	public void markLabel(String name) {
		invalidFieldNames.add(name);
	}

	private void markFormSettingLabel(FormSetting fs) {
		for (String label : invalidFieldNames){
			fs.markLabel(computeInputColumnName(label));
		}
	}

	private PropertyUtilsBean pUtil = new PropertyUtilsBean();

	@Override
	public String getValue(String name) {
		try {
			return pUtil.getSimpleProperty(this, name).toString();
		} catch (Exception ex) {
			return "";
		}
	}

	private String computeInputColumnName(String propertyName) {
		if (beanSerialNumber < 0) {
			return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName);
		} else {
			return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName) + "_" + beanSerialNumber;
		}
	}

	@Override
	public void toFormSetting(FormSetting fs) {
		try {
			PropertyDescriptor[] descriptors = pUtil.getPropertyDescriptors(this);
			// The loop covers beanSerialNumber too, because its public getter makes it a readable
			// property that is written into the form.
			for (int i = 0; i < descriptors.length; i++) {
				String propertyName = descriptors[i].getName();
				String inputColumnName = computeInputColumnName(propertyName);
				// getValue swallows its own failures, so a null or unreadable property writes ""
				// here instead of stopping the loop.
				fs.put(inputColumnName, getValue(propertyName));
			}
		} catch (Exception ex) {
			//do nothing
		}
		// This is outside the try, so invalid-field labels are applied even if reading the
		// property descriptors failed.
		markFormSettingLabel(fs);
	}

/***END: generic FormBean implementation***/

	public MeetingRoom() {}

}
