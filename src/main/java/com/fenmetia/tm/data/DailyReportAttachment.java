/*
 * Represents one attachment row linked to a parent object, read from columns 1 to 9 of a query row
 * or filled through setters. appShortData packs a file type and the original file name separated
 * by semicolons. getFileType and getOriginalFileName slice these out by searching for ';' from
 * index 2 onward. The FormBean part writes every readable property, including these two derived
 * names, into a FormSetting under a key built from the property name and an optional row suffix.
 * It then marks the labels recorded by markLabel.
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

/**
 * 代表一筆施工日誌附檔資料
 * 
 */
public class DailyReportAttachment implements FormBean {

    private int attachObjKey;
    private int parentObjKey;
    private Timestamp createdAt;
    private int createdBy;
    private String createdByID;
    private String createdByName;
    private int fileSize;
    private String appLongData; // 存放檔案資料庫存取路徑
    private String appShortData; // 第一個欄位代表檔案類型，從第二個欄位開始表達原始檔案名稱

    /**
     * The query must select these nine values in exactly this order, and rs must already be on a
     * row.
     */
    public DailyReportAttachment(ResultSet rs) throws SQLException { // 從 object select 的結果建立 object
        CtuResultSetAdapter _rs = new CtuResultSetAdapter(rs);
        this.attachObjKey = _rs.getInt(1);
        this.parentObjKey = _rs.getInt(2);
        this.createdAt = _rs.getTimestamp(3);
        this.createdBy = _rs.getInt(4);
        this.createdByID = _rs.getString(5);
        this.createdByName = _rs.getString(6);
        this.fileSize = _rs.getInt(7);
        this.appLongData = _rs.getString(8);
        this.appShortData = _rs.getString(9);
    }

    public String getOriginalFileName() {
        // Searching from index 2 ignores a ';' at index 0 or 1, so fStart is either -1 or at least
        // 2. For example, "A;pdf;plan;" gives fStart 5, fEnd 10 and the name "plan". "A;pdf;a;b;"
        // gives "a;b", because the end is the last ';'. The field is read directly, so
        // appShortData must not be null here.
        int fStart = appShortData.indexOf(';', 2);
        int fEnd = -1;
        // The end is looked for after any separator found, including one right at index 2.
        if (fStart > 1) { // 原始檔名的結尾
            fEnd = appShortData.lastIndexOf(';');
        }
        // Without a trailing separator, as in "A;pdf;plan", lastIndexOf finds fStart itself, so
        // the name runs to the end of the string. With no ';' at or after index 2, the method
        // returns null.
        if (fStart != -1 && fStart > 1) {
            if (fEnd != -1 && fEnd > fStart) {
                return appShortData.substring(fStart + 1, fEnd);
            } else {
                return appShortData.substring(fStart + 1);
            }
        }
        return null;
    }

    public String getFileType() {
        // The type is the text from index 2 up to the first ';' at or after index 2. "A;pdf;plan;"
        // yields "pdf", and a ';' right at index 2 yields an empty type.
        int fStart = appShortData.indexOf(';', 2);
        if (fStart != -1 && fStart > 1) {
            return appShortData.substring(2, fStart);
        }
        return null;
    }

    public int getAttachObjKey() {
        return attachObjKey;
    }

    public void setAttachObjKey(int attachObjKey) {
        this.attachObjKey = attachObjKey;
    }

    public int getParentObjKey() {
        return parentObjKey;
    }

    public void setParentObjKey(int parentObjKey) {
        this.parentObjKey = parentObjKey;
    }

    public Timestamp getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Timestamp createdAt) {
        this.createdAt = createdAt;
    }

    public int getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(int createdBy) {
        this.createdBy = createdBy;
    }

    public String getCreatedByID() {
        // Null becomes "" here and in the other String getters. createdAt has no such guard and
        // may return null.
        return createdByID == null ? "" : createdByID;
    }

    public void setCreatedByID(String createdByID) {
        this.createdByID = createdByID;
    }

    public String getCreatedByName() {
        return createdByName == null ? "" : createdByName;
    }

    public void setCreatedByName(String createdByName) {
        this.createdByName = createdByName;
    }

    public int getFileSize() {
        return fileSize;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    public String getAppLongData() {
        return appLongData == null ? "" : appLongData;
    }

    public void setAppLongData(String appLongData) {
        this.appLongData = appLongData;
    }

    public String getAppShortData() {
        return appShortData == null ? "" : appShortData;
    }

    public void setAppShortData(String appShortData) {
        this.appShortData = appShortData;
    }

    /** 以下是實作 FormBean 的部分 */

    private int beanSerialNumber = -1; // 代表這個 bean 所屬的 row id

    /**
     * Selects the "_serial" key suffix applied in computeInputColumnName. It takes effect at the
     * next toFormSetting call.
     */
    @Override
    public void setBeanSerialNumber(int serialNumber) {
        this.beanSerialNumber = serialNumber;
    }

    public int getBeanSerialNumber() {
        return this.beanSerialNumber;
    }

    private List<String> invalidFieldNames = new ArrayList<String>();

    @Override
    public void markLabel(String name) {
        // Names are only stored here and turned into keys during toFormSetting. Repeated names are
        // marked repeatedly.
        invalidFieldNames.add(name);
    }

    private void markFormSettingLabel(FormSetting fs) {
        for (String label : invalidFieldNames) {
            fs.markLabel(computeInputColumnName(label));
        }
    }

    private PropertyUtilsBean pUtil = new PropertyUtilsBean();

    @Override
    public String getValue(String name) {
        try {
            // A null property, such as an unset createdAt, makes toString throw. That case, a
            // missing property, and an exception from getOriginalFileName on a null appShortData
            // are all swallowed and yield "".
            return pUtil.getSimpleProperty(this, name).toString();
        } catch (Exception e) {
        }
        return "";
    }

    private String computeInputColumnName(String propertyName) {
        // This key rule is shared with markFormSettingLabel. A negative serial gives the converted
        // property name alone; otherwise the name is followed by "_" and the serial, for example
        // "_0" for row 0.
        if (beanSerialNumber < 0) {
            return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName);
        } else {
            return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName) + "_" + beanSerialNumber;
        }
    }

    @Override
    public void toFormSetting(FormSetting fs) { // 把自己的數值附加進 form setting
        try {
            // Includes the derived originalFileName and fileType properties, which are computed
            // from appShortData at this moment rather than stored.
            PropertyDescriptor[] descriptors = pUtil.getPropertyDescriptors(this);
            for (int i = 0; i < descriptors.length; i++) {
                String propertyName = descriptors[i].getName();
                String inputColumnName = computeInputColumnName(propertyName);
                fs.put(inputColumnName, getValue(propertyName));
            }
        } catch (Exception e) {
        }
        // Outside the try, so labels are marked even if reading property values stopped early.
        markFormSettingLabel(fs);
    }

    public DailyReportAttachment() {
    }

}
