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
 * 作業統計資料。
 */
public class TaskStatistics implements FormBean {

    /** 公司識別碼 */
    private int companyKey;

    /** 專案識別碼 */
    private int projObjKey;

    /** 作業的識別碼 */
    private int taskObjKey;

    /** 作業負責人識別碼 */
    private int taskOwnerKey;

    /** 作業狀態 */
    private int state;

    /** 作業人員狀態 */
    private int workerState;

    /** PV */
    private float pv;

    /** EV */
    private float ev;

    /** AC */
    private float ac;

    /** SP */
    private float sp;

    /** PP */
    private float pp;

    /** 原先的權重 (normal) */
    private int normalWeight;

    /** 絕對權重 */
    private int absWeight;

    /** 百分率的計算方式 */
    private int percentageEstMethod;

    /** 實際開始 */
    private int actualStart;

    /** 實際完成 */
    private int actualFinish;

    /** 計畫開始 */
    private int plannedStart;

    /** 計畫完成 */
    private int plannedFinish;

    /** summary */
    private String summary;

    /** is milestone ? */
    private String isMilestoneFlag;

    /** is parent task ? */
    private String isParentTaskFlag;

    /**
     * 建構一個作業統計資料。
     */
    public TaskStatistics(ResultSet rs) throws SQLException {
        // Columns are read by position, 1 to 21, so the query behind this constructor must select
        // them in exactly this order. Inserting or reordering a column shifts every later field.
        CtuResultSetAdapter _rs = new CtuResultSetAdapter(rs);
        this.companyKey = _rs.getInt(1);
        this.projObjKey = _rs.getInt(2);
        this.taskObjKey = _rs.getInt(3);
        this.taskOwnerKey = _rs.getInt(4);
        this.state = _rs.getInt(5);
        this.workerState = _rs.getInt(6);
        this.pv = _rs.getFloat(7);
        this.ev = _rs.getFloat(8);
        this.ac = _rs.getFloat(9);
        this.sp = _rs.getFloat(10);
        this.pp = _rs.getFloat(11);
        this.normalWeight = _rs.getInt(12);
        this.absWeight = _rs.getInt(13);
        this.percentageEstMethod = _rs.getInt(14);
        this.actualStart = _rs.getInt(15);
        this.actualFinish = _rs.getInt(16);
        this.plannedStart = _rs.getInt(17);
        this.plannedFinish = _rs.getInt(18);
        this.summary = _rs.getString(19);
        this.isMilestoneFlag = _rs.getString(20);
        this.isParentTaskFlag = _rs.getString(21);
    }

    // 實際開始
    private CtuDate actualStartDay = new CtuDate();

    // 實際結束
    private CtuDate actualFinishDay = new CtuDate();

    // 計畫開始
    private CtuDate plannedStartDay = new CtuDate();

    // 計畫結束
    private CtuDate plannedFinishDay = new CtuDate();

    /**
     * @return 實際開始日期
     */
    public CtuDate getActualStartDay() {
        // Each call builds a new CtuDate from the int field, so a change through setActualStart
        // shows up at once. The other three date getters work the same way.
        return new CtuDate(actualStart);
    }

    /**
     * @return 實際結束日期
     */
    public CtuDate getActualFinishDay() {
        return new CtuDate(actualFinish);
    }

    /**
     * @return 計畫開始日期
     */
    public CtuDate getPlannedStartDay() {
        return new CtuDate(plannedStart);
    }

    /**
     * @return 計畫結束日期
     */
    public CtuDate getPlannedFinishDay() {
        return new CtuDate(plannedFinish);
    }

    /**
     * @return 絕對權重 (若無絕對權重，就是 normal weight)
     */
    public int getWeight() {
        // A positive absolute weight wins, and zero or negative falls back to the normal weight.
        // Example: absWeight 0 and normalWeight 5 gives 5, while absWeight 3 gives 3.
        return ((absWeight>0)?absWeight:normalWeight);
    }

    /**
     * @return 是否為里程碑作業
     */
    public boolean isMilestone() {
        // Null is false. Otherwise the flag is trimmed and compared ignoring case, so " y " counts
        // as a milestone.
        return (isMilestoneFlag!=null) && (isMilestoneFlag.trim().equalsIgnoreCase("Y"));
    }

    /**
     * 將字串 YYYYMMDD 轉換為 CtuDate。
     * @param date YYYYMMDD
     * @return CtuDate
     */
    private static CtuDate string2CtuDate(String date) {
        if ((date != null) && (date.trim().length() > 0))
            return new CtuDate(Integer.parseInt(date));
        else
            return new CtuDate();
    }

    /**
     * 是否為父作業
     */
    public boolean isParentTask() {
        // Unlike isMilestone, only an exact "Y" counts here: null, "y" or " Y" all give false.
        return "Y".equals(isParentTaskFlag);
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
     * @return the taskOwnerKey
     */
    public int getTaskOwnerKey() {
        return taskOwnerKey;
    }

    /**
     * @param taskOwnerKey the taskOwnerKey to set
     */
    public void setTaskOwnerKey(int taskOwnerKey) {
        this.taskOwnerKey = taskOwnerKey;
    }

    /**
     * @return the state
     */
    public int getState() {
        return state;
    }

    /**
     * @param state the state to set
     */
    public void setState(int state) {
        this.state = state;
    }

    /**
     * @return the workerState
     */
    public int getWorkerState() {
        return workerState;
    }

    /**
     * @param workerState the workerState to set
     */
    public void setWorkerState(int workerState) {
        this.workerState = workerState;
    }

    /**
     * @return the pv
     */
    public float getPv() {
        return pv;
    }

    /**
     * @param pv the pv to set
     */
    public void setPv(float pv) {
        this.pv = pv;
    }

    /**
     * @return the ev
     */
    public float getEv() {
        return ev;
    }

    /**
     * @param ev the ev to set
     */
    public void setEv(float ev) {
        this.ev = ev;
    }

    /**
     * @return the ac
     */
    public float getAc() {
        return ac;
    }

    /**
     * @param ac the ac to set
     */
    public void setAc(float ac) {
        this.ac = ac;
    }

    /**
     * @return the sp
     */
    public float getSp() {
        return sp;
    }

    /**
     * @param sp the sp to set
     */
    public void setSp(float sp) {
        this.sp = sp;
    }

    /**
     * @return the pp
     */
    public float getPp() {
        return pp;
    }

    /**
     * @param pp the pp to set
     */
    public void setPp(float pp) {
        this.pp = pp;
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

    /**
     * @return the summary
     */
    public String getSummary() {
        // Null reads as an empty string. The two flag getters below do the same, so form output
        // carries empty text rather than null.
        return (summary==null)?"":summary;
    }

    /**
     * @param summary the summary to set
     */
    public void setSummary(String summary) {
        this.summary = summary;
    }

    /**
     * @return the isMilestoneFlag
     */
    public String getIsMilestoneFlag() {
        return (isMilestoneFlag==null)?"":isMilestoneFlag;
    }

    /**
     * @param isMilestoneFlag the isMilestoneFlag to set
     */
    public void setIsMilestoneFlag(String isMilestoneFlag) {
        this.isMilestoneFlag = isMilestoneFlag;
    }

    /**
     * @return the isParentTaskFlag
     */
    public String getIsParentTaskFlag() {
        return (isParentTaskFlag==null)?"":isParentTaskFlag;
    }

    /**
     * @param isParentTaskFlag the isParentTaskFlag to set
     */
    public void setIsParentTaskFlag(String isParentTaskFlag) {
        this.isParentTaskFlag = isParentTaskFlag;
    }

    // Object Serial Number
    private int beanSerialNumber = -1;
    /**
     * Must be set before toFormSetting to take effect in column names.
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
     * Duplicates are kept, and the list is never cleared here, so every toFormSetting call marks
     * all names again.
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
     * Any failure to read the property, or a null value, yields an empty string rather than an
     * exception.
     */
    public String getValue(String name) {
        try {
            return pUtil.getSimpleProperty(this, name).toString();
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * A serial number below zero means one bean per form and an unsuffixed name. Otherwise "_"
     * plus the serial is appended, e.g. serial 0 adds "_0".
     */
    private String computeInputColumnName(String propertyName) {
        if (beanSerialNumber < 0)
            return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName);
        else
            return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName) + "_" + beanSerialNumber;
    }

    /**
     * Copies every readable property, the CtuDate getters and weight included, into the form as
     * text under its computed column name. An exception from the descriptor lookup or a put ends
     * the loop early. The marked labels are still applied afterwards.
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
     * Every number starts at zero and every string at null. The null-safe getters turn the strings
     * into empty text.
     */
    public TaskStatistics() {
    }

}
