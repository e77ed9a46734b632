/*
 * Holds one dated segment of a task, keyed by company, project and task, tagged planned or actual,
 * numbered by seqNo, with its gap bounds kept as int dates. It also serves a form layer:
 * toFormSetting reads each bean property by reflection and writes it as a string under a column
 * name built from the property name and the optional serial number. It then marks the labels that
 * markLabel recorded.
 */
package com.fenmetia.tm.data;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.servlet.FormBean;
import com.fenmetia.framework.servlet.FormSetting;

import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.beanutils.PropertyUtilsBean;

/**
 * 拆分後的作業。
 */
public class TaskSplit implements FormBean {

    /** 公司識別碼 */
    private int companyKey;

    /** 專案識別碼 */
    private int projObjKey;

    /** 作業識別碼 */
    private int taskObjKey;

    /** 計畫或實際資料
                P: 計畫資料
                A: 實際資料
     */
    private String splitType;

    /** 第幾段作業 */
    private int seqNo;

    /** 作業區段開始日期 */
    private int gapStart;

    /** 作業區段結束日期 */
    private int gapFinish;

    public static final String TYPE_PLANNED = "P";
    public static final String TYPE_ACTUAL = "A";

    public TaskSplit(int companyKey,
                     int projObjKey,
                     int taskObjKey,
                     String splitType,
                     int seqNo,
                     int gapStart,
                     int gapFinish) {
        this.companyKey = companyKey;
        this.projObjKey = projObjKey;
        this.taskObjKey = taskObjKey;
        this.splitType = splitType;
        this.seqNo = seqNo;
        this.gapStart = gapStart;
        this.gapFinish = gapFinish;
    }

    /**
     * @return the gapStartDay
     */
    public CtuDate getGapStartDay() {
        // Builds a new CtuDate from the int field on every call, so changes made through
        // setGapStart show up here and callers never share an instance.
        return new CtuDate(gapStart);
    }

    /**
     * @return the gapFinishDay
     */
    public CtuDate getGapFinishDay() {
        return new CtuDate(gapFinish);
    }

    @Override
    public String toString() {
        // Formats as task_type_seq:start~finish; for example, task 12, type P, segment 2 and gap 5
        // to 9 give "12_P_2:5~9", and a null splitType prints as null.
        return taskObjKey + "_" + splitType + "_" + seqNo + ":" + gapStart + "~" + gapFinish;
    }

    /**
     * @return the companyKey
     */
    public int getCompanyKey() {
        return companyKey;
    }

    /**
     * @param companyKey the companyKey to set
     */
    public void setCompanyKey(int companyKey) {
        this.companyKey = companyKey;
    }

    /**
     * @return the projObjKey
     */
    public int getProjObjKey() {
        return projObjKey;
    }

    /**
     * @param projObjKey the projObjKey to set
     */
    public void setProjObjKey(int projObjKey) {
        this.projObjKey = projObjKey;
    }

    /**
     * @return the taskObjKey
     */
    public int getTaskObjKey() {
        return taskObjKey;
    }

    /**
     * @param taskObjKey the taskObjKey to set
     */
    public void setTaskObjKey(int taskObjKey) {
        this.taskObjKey = taskObjKey;
    }

    /**
     * @return the splitType
     */
    public String getSplitType() {
        // Substitutes an empty string for null, so this getter never returns null.
        return (splitType==null)?"":splitType;
    }

    /**
     * @param splitType the splitType to set
     */
    public void setSplitType(String splitType) {
        this.splitType = splitType;
    }

    /**
     * @return the seqNo
     */
    public int getSeqNo() {
        return seqNo;
    }

    /**
     * @param seqNo the seqNo to set
     */
    public void setSeqNo(int seqNo) {
        this.seqNo = seqNo;
    }

    /**
     * @return the gapStart
     */
    public int getGapStart() {
        return gapStart;
    }

    /**
     * @param gapStart the gapStart to set
     */
    public void setGapStart(int gapStart) {
        this.gapStart = gapStart;
    }

    /**
     * @return the gapFinish
     */
    public int getGapFinish() {
        return gapFinish;
    }

    /**
     * @param gapFinish the gapFinish to set
     */
    public void setGapFinish(int gapFinish) {
        this.gapFinish = gapFinish;
    }

    // Object Serial Number
    private int beanSerialNumber = -1;
    /**
     * The serial stays -1 unless set here; a value of zero or more makes computeInputColumnName
     * append it, so beans with different serials write to different column names.
     */
    public void setBeanSerialNumber(int serialNumber) {
        this.beanSerialNumber = serialNumber;
    }

    public int getBeanSerialNumber() {
        return beanSerialNumber;
    }

    //---- FormBean ----------------------------------
    private List<String> invalidFieldNames = new ArrayList<String>();

    /**
     * Records a property name, not a column name, and keeps duplicates; the conversion to a column
     * happens only when toFormSetting runs, using the serial number current at that time.
     */
    public void markLabel(String name) {
        invalidFieldNames.add(name);
    }

    private void markFormSettingLabel(FormSetting fs) {
        for (String label : invalidFieldNames) {
            fs.markLabel(
                computeInputColumnName(label));
        }
    }

    private PropertyUtilsBean pUtil = new PropertyUtilsBean();

    /**
     * Reads the property through its getter and returns its toString; a missing property, a
     * failing getter or a null value (whose toString throws) all end in the empty string.
     */
    public String getValue(String name) {
        try {
            return pUtil.getSimpleProperty(this, name).toString();
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * With serial 3, the column for seqNo is the converted name plus "_3"; with -1 it has no
     * suffix.
     */
    private String computeInputColumnName(String propertyName) {
        if (beanSerialNumber < 0)
            return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName);
        else
            return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName) + "_" + beanSerialNumber;
    }

    /**
     * Walks every readable property descriptor, including read-only ones such as gapStartDay, so
     * the date objects' string forms are written too.
     */
    public void toFormSetting(FormSetting fs) {
        try {
            PropertyDescriptor[] descriptors =
                    pUtil.getPropertyDescriptors(this);

            for(int i = 0; i < descriptors.length; i++) {
                String propertyName = descriptors[i].getName();
                String inputColumnName =
                        computeInputColumnName(propertyName);
                fs.put(inputColumnName, getValue(propertyName));
            }
        } catch (Exception e) {
        }

        // Runs outside the try, so recorded labels are still marked when reading the descriptors
        // fails partway and the remaining columns are skipped.
        markFormSettingLabel(fs);
    }

    /**
     * Leaves keys and gaps at zero and splitType null until the setters fill them.
     */
    public TaskSplit() {
    }

}
