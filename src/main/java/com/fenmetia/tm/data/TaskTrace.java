package com.fenmetia.tm.data;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.servlet.FormBean;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.db.CtuResultSetAdapter;

import java.beans.PropertyDescriptor;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.beanutils.PropertyUtilsBean;

/**
 * 作業變更的歷史追蹤紀錄。
 * 紀錄使用者進度填寫的根據。
 */
public class TaskTrace implements FormBean {

    /** 公司識別碼 */
    private int companyKey;

    /** 專案識別碼 */
    private int projObjKey;

    /** 父任作業識別碼 */
    private int parentObjKey;

    /** 作業識別碼 */
    private int taskObjKey;

    /** 作業負責人員登入帳號 */
    private String ownerID;

    /** 作業負責人員識別碼 */
    private int ownerKey;

    /** 未作業分拆前的權重 */
    private int normalWeight;

    /** 作業分拆後的權重 */
    private int absWeight;

    /** 基準權重的計算方式 */
    private int percentageEstMethod;

    /** 本次更新的進度百分比 */
    private float percentCompletionInPeriod;

    /** 目前的進度百分比 */
    private float percentCompletionToDate;

    /** 基準線開始日期 */
    private int baselineStart;

    /** 基準線結束日期 */
    private int baselineFinish;

    /** 基準線工作天數 */
    private int baselineDuration;

    /** 實際開始日期 */
    private int actualStart;

    /** 實際結束日期 */
    private int actualFinish;

    /** 計畫開始日期 */
    private int plannedStart;

    /** 計畫結束日期 */
    private int plannedFinish;

    public TaskTrace(ResultSet rs) throws SQLException {
        // Columns are read by position, 1 to 18, so the query must select them in exactly this
        // order. A reordered column silently lands in the wrong field.
        CtuResultSetAdapter _rs = new CtuResultSetAdapter(rs);
        this.companyKey = _rs.getInt(1);
        this.projObjKey = _rs.getInt(2);
        this.parentObjKey = _rs.getInt(3);
        this.taskObjKey = _rs.getInt(4);
        this.ownerID = _rs.getString(5);
        this.ownerKey = _rs.getInt(6);
        this.normalWeight = _rs.getInt(7);
        this.absWeight = _rs.getInt(8);
        this.percentageEstMethod = _rs.getInt(9);
        this.percentCompletionInPeriod = _rs.getFloat(10);
        this.percentCompletionToDate = _rs.getFloat(11);
        this.baselineStart = _rs.getInt(12);
        this.baselineFinish = _rs.getInt(13);
        this.baselineDuration = _rs.getInt(14);
        this.actualStart = _rs.getInt(15);
        this.actualFinish = _rs.getInt(16);
        this.plannedStart = _rs.getInt(17);
        this.plannedFinish = _rs.getInt(18);
        // init must come after every date column is read. Called earlier, it would build the Day
        // objects from zeros.
        init();
    }

    // 基準線開始
    private CtuDate baselineStartDay = new CtuDate();

    // 基準線結束
    private CtuDate baselineFinishDay = new CtuDate();

    // 實際開始
    private CtuDate actualStartDay = new CtuDate();

    // 實際結束
    private CtuDate actualFinishDay = new CtuDate();

    // 計畫開始
    private CtuDate plannedStartDay = new CtuDate();

    // 計畫結束
    private CtuDate plannedFinishDay = new CtuDate();

    /**
     * Turns the six date ints into stored CtuDate objects. Only the two constructors call it, so a
     * later setter such as setBaselineStart leaves the matching Day object as it was. Unlike
     * TaskStatistics, the getters here return these stored objects instead of building a fresh
     * one.
     */
    private void init() {
        baselineStartDay = new CtuDate(baselineStart);
        baselineFinishDay = new CtuDate(baselineFinish);
        actualStartDay = new CtuDate(actualStart);
        actualFinishDay = new CtuDate(actualFinish);
        plannedStartDay = new CtuDate(plannedStart);
        plannedFinishDay = new CtuDate(plannedFinish);
    }

    /**
     * @return 基準線開始日期
     */
    public CtuDate getBaselineStartDay() {
        // Returns the same object on each call, as built by init.
        return baselineStartDay;
    }

    /**
     * @return 基準線結束日期
     */
    public CtuDate getBaselineFinishDay() {
        return baselineFinishDay;
    }

    /**
     * @return 實際開始日期
     */
    public CtuDate getActualStartDay() {
        return actualStartDay;
    }

    /**
     * @return 實際結束日期
     */
    public CtuDate getActualFinishDay() {
        return actualFinishDay;
    }

    /**
     * @return 計畫開始日期
     */
    public CtuDate getPlannedStartDay() {
        return plannedStartDay;
    }

    /**
     * @return 計畫結束日期
     */
    public CtuDate getPlannedFinishDay() {
        return plannedFinishDay;
    }

    /**
     * @return 絕對權重 (若無絕對權重，就是 normal weight)
     */
    public int getWeight() {
        // A positive absolute weight wins, and zero or negative falls back to the normal weight.
        // Example: absWeight 0 and normalWeight 7 gives 7, while absWeight 2 gives 2.
        return ((absWeight>0)?absWeight:normalWeight);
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
     * @return the parentObjKey
     */
    public int getParentObjKey() {
        return parentObjKey;
    }

    /**
     * @param parentObjKey the parentObjKey to set
     */
    public void setParentObjKey(int parentObjKey) {
        this.parentObjKey = parentObjKey;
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
     * @return the ownerID
     */
    public String getOwnerID() {
        // Null reads as an empty string.
        return (ownerID==null)?"":ownerID;
    }

    /**
     * @param ownerID the ownerID to set
     */
    public void setOwnerID(String ownerID) {
        this.ownerID = ownerID;
    }

    /**
     * @return the ownerKey
     */
    public int getOwnerKey() {
        return ownerKey;
    }

    /**
     * @param ownerKey the ownerKey to set
     */
    public void setOwnerKey(int ownerKey) {
        this.ownerKey = ownerKey;
    }

    /**
     * @return the normalWeight
     */
    public int getNormalWeight() {
        return normalWeight;
    }

    /**
     * @param normalWeight the normalWeight to set
     */
    public void setNormalWeight(int normalWeight) {
        this.normalWeight = normalWeight;
    }

    /**
     * @return the absWeight
     */
    public int getAbsWeight() {
        return absWeight;
    }

    /**
     * @param absWeight the absWeight to set
     */
    public void setAbsWeight(int absWeight) {
        this.absWeight = absWeight;
    }

    /**
     * @return the percentageEstMethod
     */
    public int getPercentageEstMethod() {
        return percentageEstMethod;
    }

    /**
     * @param percentageEstMethod the percentageEstMethod to set
     */
    public void setPercentageEstMethod(int percentageEstMethod) {
        this.percentageEstMethod = percentageEstMethod;
    }

    /**
     * @return the percentCompletionInPeriod
     */
    public float getPercentCompletionInPeriod() {
        return percentCompletionInPeriod;
    }

    /**
     * @param percentCompletionInPeriod the percentCompletionInPeriod to set
     */
    public void setPercentCompletionInPeriod(float percentCompletionInPeriod) {
        this.percentCompletionInPeriod = percentCompletionInPeriod;
    }

    /**
     * @return the percentCompletionToDate
     */
    public float getPercentCompletionToDate() {
        return percentCompletionToDate;
    }

    /**
     * @param percentCompletionToDate the percentCompletionToDate to set
     */
    public void setPercentCompletionToDate(float percentCompletionToDate) {
        this.percentCompletionToDate = percentCompletionToDate;
    }

    /**
     * @return the baselineStart
     */
    public int getBaselineStart() {
        return baselineStart;
    }

    /**
     * @param baselineStart the baselineStart to set
     */
    public void setBaselineStart(int baselineStart) {
        this.baselineStart = baselineStart;
    }

    /**
     * @return the baselineFinish
     */
    public int getBaselineFinish() {
        return baselineFinish;
    }

    /**
     * @param baselineFinish the baselineFinish to set
     */
    public void setBaselineFinish(int baselineFinish) {
        this.baselineFinish = baselineFinish;
    }

    /**
     * @return the baselineDuration
     */
    public int getBaselineDuration() {
        return baselineDuration;
    }

    /**
     * @param baselineDuration the baselineDuration to set
     */
    public void setBaselineDuration(int baselineDuration) {
        this.baselineDuration = baselineDuration;
    }

    /**
     * @return the actualStart
     */
    public int getActualStart() {
        return actualStart;
    }

    /**
     * @param actualStart the actualStart to set
     */
    public void setActualStart(int actualStart) {
        this.actualStart = actualStart;
    }

    /**
     * @return the actualFinish
     */
    public int getActualFinish() {
        return actualFinish;
    }

    /**
     * @param actualFinish the actualFinish to set
     */
    public void setActualFinish(int actualFinish) {
        this.actualFinish = actualFinish;
    }

    /**
     * @return the plannedStart
     */
    public int getPlannedStart() {
        return plannedStart;
    }

    /**
     * @param plannedStart the plannedStart to set
     */
    public void setPlannedStart(int plannedStart) {
        this.plannedStart = plannedStart;
    }

    /**
     * @return the plannedFinish
     */
    public int getPlannedFinish() {
        return plannedFinish;
    }

    /**
     * @param plannedFinish the plannedFinish to set
     */
    public void setPlannedFinish(int plannedFinish) {
        this.plannedFinish = plannedFinish;
    }

    // Object Serial Number
    private int beanSerialNumber = -1;
    /**
     * The default of -1 means unsuffixed column names.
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
     * Names accumulate with duplicates and are marked again on each toFormSetting call.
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
     * A missing or unreadable property, or a null value, gives an empty string.
     */
    public String getValue(String name) {
        try {
            return pUtil.getSimpleProperty(this, name).toString();
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * A negative serial number keeps the plain name. Zero or more appends "_" and the serial, e.g.
     * "_2".
     */
    private String computeInputColumnName(String propertyName) {
        if (beanSerialNumber < 0)
            return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName);
        else
            return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName) + "_" + beanSerialNumber;
    }

    /**
     * Writes each readable property, the stored CtuDate objects included, as text under its
     * computed column name. An exception from the descriptor lookup or a put stops the loop, but
     * labels are marked regardless.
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

        markFormSettingLabel(fs);
    }

    /**
     * Runs init so the Day objects come from the date fields, all zero here, the same way the
     * ResultSet constructor builds them.
     */
    public TaskTrace() {
        init();
    }

}
