/*
 * Holds one reminder-log row read from a JDBC result by column position and exposes it as a form
 * bean. toFormSetting writes each readable property into a FormSetting under a name from
 * computeInputColumnName, and then flags the names recorded through markLabel. Set the serial
 * number before calling toFormSetting, or the name suffixes won't be applied.
 */
package com.fenmetia.tm.data;

import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.servlet.FormBean;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.db.CtuResultSetAdapter;

import java.beans.PropertyDescriptor;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

import org.apache.commons.beanutils.PropertyUtilsBean;

public class MeetingRemindingLog implements FormBean {

	private int meetingInstanceID;
	private int logObjKey;
	private Timestamp sentAt;
	private String sentTo;

	/**
	 * Reads columns 1 to 4 by position, so the query's select list must keep this order: instance
	 * ID, log key, sent time, recipient.
	 */
	public MeetingRemindingLog(ResultSet rs) throws SQLException {
		CtuResultSetAdapter _rs = new CtuResultSetAdapter(rs);
		meetingInstanceID = _rs.getInt(1);
		logObjKey = _rs.getInt(2);
		sentAt = _rs.getTimestamp(3);
		sentTo = _rs.getString(4);
	}

	public int getMeetingInstanceID() {
		return meetingInstanceID;
	}

	public void setMeetingInstanceID(int meetingInstanceID) {
		this.meetingInstanceID = meetingInstanceID;
	}

	public int getLogObjKey() {
		return logObjKey;
	}

	public void setLogObjKey(int logObjKey) {
		this.logObjKey = logObjKey;
	}

	public Timestamp getSentAt() {
		return sentAt;
	}

	public void setSentAt(Timestamp sentAt) {
		this.sentAt = sentAt;
	}

	public String getSentTo() {
		return (sentTo == null) ? "" : sentTo;
	}

	public void setSentTo(String sentTo) {
		this.sentTo = sentTo;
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
	 * Property names queued by markLabel. Duplicates are kept, and none of them reaches a form
	 * until toFormSetting runs.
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
			// A null property value makes toString throw, and the catch turns that into "", as it
			// does for an unknown name. So a null sentAt is written as an empty string.
			return pUtil.getSimpleProperty(this, name).toString();
		} catch (Exception ex) {
			return "";
		}
	}

	private String computeInputColumnName(String propertyName) {
		// Serial -1, the default, leaves the converted name bare. Serial 2 appends "_2", which
		// keeps several beans' fields apart on one form.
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
			for (int i = 0; i < descriptors.length; i++) {
				String propertyName = descriptors[i].getName();
				String inputColumnName = computeInputColumnName(propertyName);
				fs.put(inputColumnName, getValue(propertyName));
			}
		} catch (Exception ex) {
			//do nothing
		}
		// This runs after the try, so labels still reach the form when a put throws partway.
		// Properties after the failing one are skipped.
		markFormSettingLabel(fs);
	}

/***END: generic FormBean implementation***/

	public MeetingRemindingLog() {}

}
