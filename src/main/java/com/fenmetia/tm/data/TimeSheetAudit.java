/*
 * Holds one time sheet audit record: company, audit and owner keys, a start and end stored as
 * ints, a reject comment, a status code and a sheet type. It is loaded from explicit values or
 * from the first eight ResultSet columns. The date getters convert the int bounds into CtuDate
 * objects on first use and keep them. The status predicates test codes 0 to 3 for draft, pending,
 * rejected and approved. The FormBean part writes each bean property into a FormSetting under
 * input column names, with a serial suffix when one is set, and then marks the invalid fields.
 */
package com.fenmetia.tm.data;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.servlet.FormBean;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.db.CtuResultSetAdapter;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.beans.PropertyDescriptor;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.beanutils.PropertyUtilsBean;

public class TimeSheetAudit implements FormBean {

	private int companyKey;
    private int auditKey;
    private int ownerKey;
    private int timeRangeStart;
    private int timeRangeEnd;
    private String rejectComment;
    private int status;
    private String timeSheetType;
    /**
     * Date forms of the two int bounds. They are created empty and filled by their getters. The
     * setters for the int bounds do not reset them.
     */
    private CtuDate timeRangeStartDate = new CtuDate();
    private CtuDate timeRangeEndDate = new CtuDate();
    
    /**
     * Converts timeRangeStart only while the cached date is empty. If setDate throws, the
     * exception is dropped and the same object is returned; while it stays empty, later calls try
     * the conversion again. JsonIgnore keeps the property out of Jackson output.
     */
    @JsonIgnore
    public CtuDate getTimeRangeStartDate() {
        if (this.timeRangeStartDate.isEmpty()) {
            try {
                this.timeRangeStartDate.setDate(this.timeRangeStart);
            } catch (Exception e) {
            }
        }
        return this.timeRangeStartDate;
    }
    
    /**
     * Same lazy fill as the start date, from timeRangeEnd.
     */
    @JsonIgnore
    public CtuDate getTimeRangeEndDate() {
        if (this.timeRangeEndDate.isEmpty()) {
            try {
                this.timeRangeEndDate.setDate(this.timeRangeEnd);
            } catch (Exception e) {
            }
        }
        return this.timeRangeEndDate;
    }
    
    /**
     * Each predicate compares against one fixed code, so a status outside 0 to 3 makes all four
     * return false.
     */
    public boolean isDraft() {
        return this.status == 0;
    }
    
    public boolean isPendingForApproval() {
        return this.status == 1;
    }
    
    public boolean isReject() {
        return this.status == 2;
    }
    
    public boolean isApproval() {
        return this.status == 3;
    }

    public TimeSheetAudit(int companyKey, int auditKey, int ownerKey, int timeRangeStart, int timeRangeEnd, String rejectComment, int status, String timeSheetType) {
        this.companyKey = companyKey;
        this.auditKey = auditKey;
        this.ownerKey = ownerKey;
        this.timeRangeStart = timeRangeStart;
        this.timeRangeEnd = timeRangeEnd;
        this.rejectComment = rejectComment;
        this.status = status;
        this.timeSheetType = timeSheetType;
    }
    
    /**
     * Reads columns 1 to 8 by position in field order. The date objects are not set here; their
     * getters build them later.
     */
    public TimeSheetAudit(ResultSet rs) throws SQLException {
        CtuResultSetAdapter _rs = new CtuResultSetAdapter(rs);
        this.companyKey = _rs.getInt(1);
        this.auditKey = _rs.getInt(2);
        this.ownerKey = _rs.getInt(3);
        this.timeRangeStart = _rs.getInt(4);
        this.timeRangeEnd = _rs.getInt(5);
        this.rejectComment = _rs.getString(6);
        this.status = _rs.getInt(7);
        this.timeSheetType = _rs.getString(8);
    }

	public int getCompanyKey() {
		return companyKey;
	}

	public void setCompanyKey(int companyKey) {
		this.companyKey = companyKey;
	}

	public int getAuditKey() {
		return auditKey;
	}

	public void setAuditKey(int auditKey) {
		this.auditKey = auditKey;
	}

	public int getOwnerKey() {
		return ownerKey;
	}

	public void setOwnerKey(int ownerKey) {
		this.ownerKey = ownerKey;
	}

	public int getTimeRangeStart() {
		return timeRangeStart;
	}

	public void setTimeRangeStart(int timeRangeStart) {
		this.timeRangeStart = timeRangeStart;
	}

	public int getTimeRangeEnd() {
		return timeRangeEnd;
	}

	public void setTimeRangeEnd(int timeRangeEnd) {
		this.timeRangeEnd = timeRangeEnd;
	}

	/**
	 * A null reject comment or sheet type reads as an empty string, which is also what getValue
	 * and the form receive.
	 */
	public String getRejectComment() {
		return rejectComment == null ? "" : rejectComment;
	}

	public void setRejectComment(String rejectComment) {
		this.rejectComment = rejectComment;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getTimeSheetType() {
		return timeSheetType == null ? "" : timeSheetType;
	}

	public void setTimeSheetType(String timeSheetType) {
		this.timeSheetType = timeSheetType;
	}
	
	// implement FormBean interface start
	private int beanSerialNumber = -1;
    /**
     * The default of -1 means no suffix on input names; a serial of 0 or above appends _n.
     */
    public void setBeanSerialNumber(int serialNumber) {
        this.beanSerialNumber = serialNumber;
    }
    public int getBeanSerialNumber() {
        return this.beanSerialNumber;
    }
    
    /**
     * Names recorded by markLabel, duplicates included. Each is converted and marked on the
     * FormSetting at the end of toFormSetting.
     */
    private List<String> invalidFieldNames = new ArrayList<>();
    public void markLabel(String name) {
        this.invalidFieldNames.add(name);
    }
    
    private void markFormSettingLabel(FormSetting fs) {
        for(String label : invalidFieldNames) {
            fs.markLabel(computeInputColumnName(label));
        }
    }
    
    private PropertyUtilsBean pUtil = 
            new PropertyUtilsBean();
    /**
     * Any failure gives an empty string, including a null property value, because its toString
     * call throws and is caught.
     */
    public String getValue(String name) {
        try {
            return this.pUtil.getSimpleProperty(this, name).toString();
        } catch (Exception e) {
            return "";
        }
    }
    
    private String computeInputColumnName(String propertyName) {
        if(this.beanSerialNumber < 0) 
            return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName);
        else 
            return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName) + "_" + this.beanSerialNumber;
    }
    
    /**
     * Derived properties such as draft, reject and timeRangeStartDate are written too. Reading the
     * date properties here fills the cached dates as a side effect. Label marking runs after the
     * try block, so it happens even if listing properties fails.
     */
    public void toFormSetting(FormSetting fs) {
        try {
            PropertyDescriptor[] desc = pUtil.getPropertyDescriptors(this);
            for(int i=0; i<desc.length; i++) {
                String propertyName = desc[i].getName();
                String inputColumnName = computeInputColumnName(propertyName);
                fs.put(inputColumnName, getValue(propertyName));
            }
        }catch(Exception e) {
        }
        markFormSettingLabel(fs);
    }
    
    /**
     * Leaves status at 0, so a new empty audit reports isDraft as true.
     */
    public TimeSheetAudit() {}
    // implement FormBean interface end

}
