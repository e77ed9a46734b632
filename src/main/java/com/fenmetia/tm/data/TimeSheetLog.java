/*
 * Holds one logged change to a timesheet entry: who made it and when, the change type, the owner,
 * task and day affected, and the Rt and Ot amounts with their notes. An instance is filled from a
 * query row in fixed column order, from explicit values, or through setters on an empty one.
 * Getters of stored String fields turn null into an empty string. As a FormBean it copies every
 * readable bean property into a FormSetting under converted input column names, which gain a
 * serial suffix once a serial number is set, and then marks any labels flagged by markLabel.
 */
package com.fenmetia.tm.data;

import com.fenmetia.framework.common.CtuDate;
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

public class TimeSheetLog implements FormBean {

    private int modifiedBy;

    private String modifiedById;

    private String modifiedByName;

    private Timestamp modifiedAt;

    private int modifiedType;

    private int targetOwnerKey;

    private int targetTaskObjKey;

    private String targetTaskName;

    /**
     * Day held as an int; getTargetDateString hands it to CtuDate for display.
     */
    private int targetDate;

    private float targetModifyRt;

    private float targetModifyOt;

    private String timeSheetType;

    private String targetModifyRtNote;

    private String targetModifyOtNote;

    public TimeSheetLog(int modifiedBy, String modifiedById, String modifiedByName, Timestamp modifiedAt, int modifiedType, int targetOwnerKey, int targetTaskObjKey, String targetTaskName, int targetDate, float targetModifyRt, float targetModifyOt, String timeSheetType, String targetModifyRtNote, String targetModifyOtNote) {
        this.modifiedBy = modifiedBy;
        this.modifiedById = modifiedById;
        this.modifiedByName = modifiedByName;
        this.modifiedAt = modifiedAt;
        this.modifiedType = modifiedType;
        this.targetOwnerKey = targetOwnerKey;
        this.targetTaskObjKey = targetTaskObjKey;
        this.targetTaskName = targetTaskName;
        this.targetDate = targetDate;
        this.targetModifyRt = targetModifyRt;
        this.targetModifyOt = targetModifyOt;
        this.timeSheetType = timeSheetType;
        this.targetModifyRtNote = targetModifyRtNote;
        this.targetModifyOtNote = targetModifyOtNote;
    }

    /**
     * Reads columns 1 to 14 by position through CtuResultSetAdapter, so the query's select list
     * must keep exactly this order; a reordered column would land in the wrong field.
     */
    public TimeSheetLog(ResultSet rs) throws SQLException {
        CtuResultSetAdapter _rs = new CtuResultSetAdapter(rs);
        this.modifiedBy = _rs.getInt(1);
        this.modifiedById = _rs.getString(2);
        this.modifiedByName = _rs.getString(3);
        this.modifiedAt = _rs.getTimestamp(4);
        this.modifiedType = _rs.getInt(5);
        this.targetOwnerKey = _rs.getInt(6);
        this.targetTaskObjKey = _rs.getInt(7);
        this.targetTaskName = _rs.getString(8);
        this.targetDate = _rs.getInt(9);
        this.targetModifyRt = _rs.getFloat(10);
        this.targetModifyOt = _rs.getFloat(11);
        this.timeSheetType = _rs.getString(12);
        this.targetModifyRtNote = _rs.getString(13);
        this.targetModifyOtNote = _rs.getString(14);
    }

    /**
     * The text is whatever CtuDate.toString produces for the stored int; toFormSetting also picks
     * this up as the read-only property targetDateString.
     */
    public String getTargetDateString() {
        CtuDate date = new CtuDate(targetDate);
        return date.toString();
    }

    public int getModifiedBy() {
        return modifiedBy;
    }

    public void setModifiedBy(int modifiedBy) {
        this.modifiedBy = modifiedBy;
    }

    /**
     * Null becomes an empty string here, as in the other getters of stored String fields, so
     * getValue and form output show blanks rather than failing.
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
     * Can return null; getValue then fails on toString and reports an empty string for modifiedAt.
     */
    public Timestamp getModifiedAt() {
        return modifiedAt;
    }

    public void setModifiedAt(Timestamp modifiedAt) {
        this.modifiedAt = modifiedAt;
    }

    public int getModifiedType() {
        return modifiedType;
    }

    public void setModifiedType(int modifiedType) {
        this.modifiedType = modifiedType;
    }

    public int getTargetOwnerKey() {
        return targetOwnerKey;
    }

    public void setTargetOwnerKey(int targetOwnerKey) {
        this.targetOwnerKey = targetOwnerKey;
    }

    public int getTargetTaskObjKey() {
        return targetTaskObjKey;
    }

    public void setTargetTaskObjKey(int targetTaskObjKey) {
        this.targetTaskObjKey = targetTaskObjKey;
    }

    public String getTargetTaskName() {
        return targetTaskName == null ? "" : targetTaskName;
    }

    public void setTargetTaskName(String targetTaskName) {
        this.targetTaskName = targetTaskName;
    }

    public int getTargetDate() {
        return targetDate;
    }

    public void setTargetDate(int targetDate) {
        this.targetDate = targetDate;
    }

    public float getTargetModifyRt() {
        return targetModifyRt;
    }

    public void setTargetModifyRt(float targetModifyRt) {
        this.targetModifyRt = targetModifyRt;
    }

    public float getTargetModifyOt() {
        return targetModifyOt;
    }

    public void setTargetModifyOt(float targetModifyOt) {
        this.targetModifyOt = targetModifyOt;
    }

    public String getTimeSheetType() {
        return timeSheetType == null ? "" : timeSheetType;
    }

    public void setTimeSheetType(String timeSheetType) {
        this.timeSheetType = timeSheetType;
    }

    public String getTargetModifyRtNote() {
        return targetModifyRtNote == null ? "" : targetModifyRtNote;
    }

    public void setTargetModifyRtNote(String targetModifyRtNote) {
        this.targetModifyRtNote = targetModifyRtNote;
    }

    public String getTargetModifyOtNote() {
        return targetModifyOtNote == null ? "" : targetModifyOtNote;
    }

    public void setTargetModifyOtNote(String targetModifyOtNote) {
        this.targetModifyOtNote = targetModifyOtNote;
    }

    // BEGIN implementation of FormBean interface 
    private int beanSerialNumber = -1;

    /**
     * Stays -1 unless set; any value of zero or more makes computeInputColumnName append an
     * underscore and the number to every input name.
     */
    public void setBeanSerialNumber(int serialNumber) {
        beanSerialNumber = serialNumber;
    }

    public int getBeanSerialNumber() {
        return beanSerialNumber;
    }

    /**
     * Names added by markLabel; the list is never cleared, so a name added twice is marked twice
     * on the next toFormSetting.
     */
    private List<String> invalidFieldNames = new ArrayList<String>();

    public void markLabel(String name) {
        invalidFieldNames.add(name);
    }

    /**
     * Uses the same name conversion as the copied values, so a marked label lines up with the key
     * its value went under; with serial 2, label modifiedBy marks the converted name plus _2.
     */
    private void markFormSettingLabel(FormSetting fs) {
        for (String label : invalidFieldNames) {
            fs.markLabel(computeInputColumnName(label));
        }
    }

    private PropertyUtilsBean pUtil = new PropertyUtilsBean();

    /**
     * Looks up a simple property by its bean name and calls toString; an unknown name, a
     * reflection failure or a null value is caught and yields an empty string.
     */
    public String getValue(String name) {
        try {
            return pUtil.getSimpleProperty(this, name).toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Example: with beanSerialNumber -1 the converted name is returned alone; with 5 it is the
     * converted name followed by _5.
     */
    private String computeInputColumnName(String propertyName) {
        if (beanSerialNumber < 0) {
            return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName);
        }
        return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName) + "_" + beanSerialNumber;
    }

    public void toFormSetting(FormSetting fs) {
        try {
            // The descriptors cover every readable property, including read-only ones such as
            // targetDateString and beanSerialNumber, so those are written too.
            PropertyDescriptor[] descriptors = pUtil.getPropertyDescriptors(this);
            for (int i = 0; i < descriptors.length; i++) {
                String propertyName = descriptors[i].getName();
                String inputColumnName = computeInputColumnName(propertyName);
                // Going through getValue means a null or unreadable property is stored as an empty
                // string and does not stop the loop.
                fs.put(inputColumnName, getValue(propertyName));
            }
        } catch (Exception ex) {
        }
        // Runs after the copy even if the descriptor lookup threw, so invalid labels are still
        // marked.
        markFormSettingLabel(fs);
    }

    /**
     * Leaves every field at its Java default, with beanSerialNumber -1 and an empty label list,
     * for callers that fill it through setters.
     */
    public TimeSheetLog() {
    }
}
