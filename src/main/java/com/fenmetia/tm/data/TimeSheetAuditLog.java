/*
 * Holds one entry of a time sheet audit log: its own key, the audit key, who made the change (key,
 * id and name), when, the old and new status codes and a reason. It is built from explicit values
 * or from the first nine ResultSet columns. getResourceBundleKey turns the status change into a
 * message key. The FormBean part writes each bean property into a FormSetting under input column
 * names, suffixed with the serial number when one is set, and then marks the fields flagged
 * invalid.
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

public class TimeSheetAuditLog  implements FormBean {

    private int auditLogKey;
    private int auditKey;
    private int modifiedBy;
    private String modifiedById;
    private String modifiedByName;
    private Timestamp modifiedAt;
    private int oldStatus;
    private int newStatus;
    private String reason;
    
    /**
     * The change from 0 to 3 is checked first, so it gets its own key instead of the one new
     * status 3 gets. Otherwise the key depends only on newStatus. Examples: old 1 and new 3 give
     * time.sheet.log.status_3; old 0 and new 3 give time.sheet.log.submit_for_report; a new status
     * of 0, a negative one or one above 3 gives an empty string.
     */
    public String getResourceBundleKey() {
    	if ((oldStatus == 0) && (newStatus == 3)) {
        	return "time.sheet.log.submit_for_report";
    	} else  switch (newStatus) {
	        case 1: return "time.sheet.log.submit_for_approval";
	        case 2: return "time.sheet.log.status_2";
	        case 3: return "time.sheet.log.status_3";
	        default:
	        	return "";
    	}
    }

    public TimeSheetAuditLog(int auditLogKey, int auditKey, int modifiedBy, String modifiedById, String modifiedByName, Timestamp modifiedAt, int oldStatus, int newStatus, String reason) {
        this.auditLogKey = auditLogKey;
        this.auditKey = auditKey;
        this.modifiedBy = modifiedBy;
        this.modifiedById = modifiedById;
        this.modifiedByName = modifiedByName;
        this.modifiedAt = modifiedAt;
        this.oldStatus = oldStatus;
        this.newStatus = newStatus;
        this.reason = reason;
    }
    
    /**
     * Reads columns 1 to 9 by position in field order. An SQLException from the adapter propagates
     * to the caller.
     */
    public TimeSheetAuditLog(ResultSet rs) throws SQLException {
        CtuResultSetAdapter _rs = new CtuResultSetAdapter(rs);
        this.auditLogKey = _rs.getInt(1);
        this.auditKey = _rs.getInt(2);
        this.modifiedBy = _rs.getInt(3);
        this.modifiedById = _rs.getString(4);
        this.modifiedByName = _rs.getString(5);
        this.modifiedAt = _rs.getTimestamp(6);
        this.oldStatus = _rs.getInt(7);
        this.newStatus = _rs.getInt(8);
        this.reason = _rs.getString(9);
    }

	public int getAuditLogKey() {
		return auditLogKey;
	}

	public void setAuditLogKey(int auditLogKey) {
		this.auditLogKey = auditLogKey;
	}

	public int getAuditKey() {
		return auditKey;
	}

	public void setAuditKey(int auditKey) {
		this.auditKey = auditKey;
	}

	public int getModifiedBy() {
		return modifiedBy;
	}

	public void setModifiedBy(int modifiedBy) {
		this.modifiedBy = modifiedBy;
	}

	/**
	 * A null value reads as an empty string, here and in getModifiedByName and getReason.
	 */
	public String getModifiedById() {
		return modifiedById == null ? "" : modifiedById;
	}

	public void setModifiedById(String modifiedById) {
		this.modifiedById = modifiedById;
	}

	public String getModifiedByName() {
		return modifiedByName == null ? "" : modifiedByName;
	}

	public void setModifiedByName(String modifiedByName) {
		this.modifiedByName = modifiedByName;
	}

	/**
	 * Returned as stored, with no null substitution. For a null time, getValue yields an empty
	 * string because toString on null throws and is caught.
	 */
	public Timestamp getModifiedAt() {
		return modifiedAt;
	}

	public void setModifiedAt(Timestamp modifiedAt) {
		this.modifiedAt = modifiedAt;
	}

	public int getOldStatus() {
		return oldStatus;
	}

	public void setOldStatus(int oldStatus) {
		this.oldStatus = oldStatus;
	}

	public int getNewStatus() {
		return newStatus;
	}

	public void setNewStatus(int newStatus) {
		this.newStatus = newStatus;
	}

	public String getReason() {
		return reason == null ? "" : reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

    // implement FormBean interface start
    private int beanSerialNumber = -1;

    /**
     * The default of -1 means input names carry no suffix; a serial of 0 or above appends _n.
     */
    public void setBeanSerialNumber(int serialNumber) {
        this.beanSerialNumber = serialNumber;
    }

    public int getBeanSerialNumber() {
        return this.beanSerialNumber;
    }

    /**
     * Names recorded by markLabel, duplicates kept. toFormSetting converts each one to an input
     * column name and marks it.
     */
    private List<String> invalidFieldNames = new ArrayList<>();

    public void markLabel(String name) {
        this.invalidFieldNames.add(name);
    }

    private void markFormSettingLabel(FormSetting fs) {
        for (String label : invalidFieldNames) {
            fs.markLabel(computeInputColumnName(label));
        }
    }

    private PropertyUtilsBean pUtil = new PropertyUtilsBean();

    /**
     * Returns the property's toString, or an empty string on any failure, including an unknown
     * name or a null value.
     */
    public String getValue(String name) {
        try {
            return this.pUtil.getSimpleProperty(this, name).toString();
        } catch (Exception e) {
            return "";
        }
    }

    private String computeInputColumnName(String propertyName) {
        if (this.beanSerialNumber < 0) {
            return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName);
        } else {
            return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName) + "_" + this.beanSerialNumber;
        }
    }

    /**
     * The read-only resourceBundleKey is written as well. Label marking runs after the try block,
     * so it still happens when listing or a put fails partway.
     */
    public void toFormSetting(FormSetting fs) {
        try {
            PropertyDescriptor[] desc = pUtil.getPropertyDescriptors(this);
            for (int i = 0; i < desc.length; i++) {
                String propertyName = desc[i].getName();
                String inputColumnName = computeInputColumnName(propertyName);
                fs.put(inputColumnName, getValue(propertyName));
            }
        } catch (Exception e) {
        }
        markFormSettingLabel(fs);
    }

    /**
     * Leaves both status codes at 0, so getResourceBundleKey returns an empty string until
     * newStatus is set.
     */
    public TimeSheetAuditLog() {
    }
    // implement FormBean interface end

}
