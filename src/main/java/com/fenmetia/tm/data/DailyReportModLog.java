/*
 * Holds one modification-log entry of a daily report, read from a seven-column result set: when
 * the report was changed, the user key, that user's name and id, and the reason. toFormSetting
 * copies every readable property into a FormSetting by reflection. It uses the same serial-number
 * column naming and deferred label marking as the other form beans here.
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
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.beanutils.PropertyUtilsBean;

public class DailyReportModLog implements FormBean {
	private int modLogKey;
	private int dailyReportKey;
	private Timestamp modifiedAt;
	private int modifiedBy;
	private String modifiedByName;
	private String modifiedById;
	private String reason;

	/**
	 * Columns are read by position 1 to 7 in field order: log key, report key, timestamp, user
	 * key, user name, user id and reason.
	 */
	public DailyReportModLog(ResultSet rs) throws SQLException {
		CtuResultSetAdapter _rs = new CtuResultSetAdapter(rs);

		modLogKey = _rs.getInt(1);
		dailyReportKey = _rs.getInt(2);
		modifiedAt = _rs.getTimestamp(3);
		modifiedBy = _rs.getInt(4);
		modifiedByName = _rs.getString(5);
		modifiedById = _rs.getString(6);
		reason = _rs.getString(7);
	}

	public int getModLogKey() {
		return modLogKey;
	}

	public void setModLogKey(int modLogKey) {
		this.modLogKey = modLogKey;
	}

	public int getDailyReportKey() {
		return dailyReportKey;
	}

	public void setDailyReportKey(int dailyReportKey) {
		this.dailyReportKey = dailyReportKey;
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

	/**
	 * Because getValue reads through these getters, a null name, id or reason reaches the form as
	 * "" from the getter itself, not through the exception path.
	 */
	public String getModifiedByName() {
		return (modifiedByName == null) ? "" : modifiedByName;
	}

	public void setModifiedByName(String modifiedByName) {
		this.modifiedByName = modifiedByName;
	}

	public String getModifiedById() {
		return (modifiedById == null) ? "" : modifiedById;
	}

	public void setModifiedById(String modifiedById) {
		this.modifiedById = modifiedById;
	}

	public String getReason() {
		return (reason == null) ? "" : reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	// FormBean
	private int beanSerialNumber = -1;
	public void setBeanSerialNumber(int serialNumber) {
		beanSerialNumber = serialNumber;
	}
	public int getBeanSerialNumber() {
		return beanSerialNumber;
	}

	private List<String> invalidFieldNames = new ArrayList<String>();
	public void markLabel(String name) {
		invalidFieldNames.add(name);
	}

	private void markFormSettingLabel(FormSetting fs) {
		for (String label : invalidFieldNames) {
			fs.markLabel(computeInputColumnName(label));
		}
	}

	private PropertyUtilsBean pUtil = new PropertyUtilsBean();
	/**
	 * modifiedAt is rendered by Timestamp.toString as yyyy-mm-dd hh:mm:ss.fffffffff; a null
	 * timestamp makes toString throw, so it comes back as "".
	 */
	public String getValue(String name) {
		try {
			return pUtil.getSimpleProperty(this, name).toString();
		} catch (Exception e) {
			return "";
		}
	}
	/**
	 * A negative serial gives the converted name alone; a serial of 0 or more is appended after an
	 * underscore.
	 */
	private String computeInputColumnName(String propertyName) {
		if (beanSerialNumber < 0) {
			return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName);
		}
		return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName) + "_" + beanSerialNumber;
	}

	@Override
	public void toFormSetting(FormSetting fs) {
		// A failure while reading the property descriptors is swallowed, leaving in the form any
		// entries already put.
		try {
			PropertyDescriptor[] descriptors = pUtil.getPropertyDescriptors(this);
			for (int i = 0; i < descriptors.length; i++) {
				String propertyName = descriptors[i].getName();
				String inputColumnName = computeInputColumnName(propertyName);
				fs.put(inputColumnName, getValue(propertyName));
			}
		} catch (Exception e) {
			//ignore
		}

		// Kept outside the try so that labels recorded through markLabel are marked even when
		// copying the properties failed.
		markFormSettingLabel(fs);
	}

	public DailyReportModLog() {
	}
}
