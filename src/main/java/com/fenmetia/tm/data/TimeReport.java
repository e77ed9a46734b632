/*
 * Holds one time report row: keys for company, report, org, user, time code, project, task and the
 * rc and sl objects, the rt and ot amounts, a report day and two notes. It is built either from
 * explicit values or from the first fifteen columns of a ResultSet. Costing needs a fixed order of
 * calls: a caller passes a project and a non-project UserProjCost to resetCost, which copies their
 * rates into fields and then calls init to pick one rate pair and fill rtCost and otCost. Until
 * resetCost runs, getRtCost and getOtCost return 0. The FormBean part writes each bean property as
 * a string into a FormSetting, under input column names that get a serial suffix when one is set,
 * and then marks the invalid fields.
 */
package com.fenmetia.tm.data;

import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.servlet.FormBean;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.db.CtuResultSetAdapter;

import java.beans.PropertyDescriptor;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.beanutils.PropertyUtilsBean;

public class TimeReport implements FormBean {

    private int companyKey;
    private int reportObjKey;
    private int orgObjKey;
    private int userKey;
    private int timecodeKey;
    private int projObjKey;
    private int taskObjKey;
    private int rcObjKey;
    private int slObjKey;
    private float rt;
    private float ot;
    private int reportDay;
    private String projId;
    private String rtNote;
    private String otNote;

    /**
     * Rates copied from the project UserProjCost. They stay 0 unless resetCost got a non-null
     * project cost while projObjKey was positive. If the first six are all 0, init uses the
     * non-project rates instead.
     */
    private float rcRTProjCost;
    private float rcOTProjCost;
    private float slRTProjCost;
    private float slOTProjCost;
    private float resRTProjCost;
    private float resOTProjCost;
    private float basicRTProjCost;
    private float basicOTProjCost;
    
    /**
     * Rates copied from the non-project UserProjCost. init reads them only when the six non-basic
     * project rates are all exactly 0.
     */
    private float rcRTCost;
    private float rcOTCost;
    private float slRTCost;
    private float slOTCost;
    private float resRTCost;
    private float resOTCost;
    private float basicRTCost;
    private float basicOTCost;

    /**
     * Results of init: the chosen rate multiplied by rt and by ot. Nothing else assigns them, so
     * they stay 0 until resetCost runs.
     */
    private float rtCost;
    private float otCost;

    /**
     * Sets identity, amounts and notes only. Every rate and cost field starts at 0, so costs need
     * a later resetCost call.
     */
    public TimeReport(int companyKey, int reportObjKey, int orgObjKey, int userKey, int timecodeKey, int projObjKey, int taskObjKey, int rcObjKey, int slObjKey, float rt, float ot, int reportDay, String projId, String rtNote, String otNote) {

        this.companyKey = companyKey;
        this.reportObjKey = reportObjKey;
        this.orgObjKey = orgObjKey;
        this.userKey = userKey;
        this.timecodeKey = timecodeKey;
        this.projObjKey = projObjKey;
        this.taskObjKey = taskObjKey;
        this.rcObjKey = rcObjKey;
        this.slObjKey = slObjKey;
        this.rt = rt;
        this.ot = ot;
        this.reportDay = reportDay;
        this.projId = projId;
        this.rtNote = rtNote;
        this.otNote = otNote;
    }

    /**
     * Reads columns 1 to 15 by position in the same order as the fields, so the query's select
     * list must keep that order. An SQLException from the adapter propagates to the caller.
     */
    public TimeReport(ResultSet rs) throws SQLException {
        CtuResultSetAdapter _rs = new CtuResultSetAdapter(rs);
        companyKey = _rs.getInt(1);
        reportObjKey = _rs.getInt(2);
        orgObjKey = _rs.getInt(3);
        userKey = _rs.getInt(4);
        timecodeKey = _rs.getInt(5);
        projObjKey = _rs.getInt(6);
        taskObjKey = _rs.getInt(7);
        rcObjKey = _rs.getInt(8);
        slObjKey = _rs.getInt(9);
        rt = _rs.getFloat(10);
        ot = _rs.getFloat(11);
        reportDay = _rs.getInt(12);
        projId = _rs.getString(13);
        rtNote = _rs.getString(14);
        otNote = _rs.getString(15);
    }

    public float getRtCost() {
        return rtCost;
    }

    public float getOtCost() {
        return otCost;
    }
    
    /**
     * Builds each BigDecimal from the float's decimal string, so the sum is exact in decimal and
     * is rounded only once, when it is converted back to float. For example, "7.5" and "1.25" give
     * 8.75.
     */
    public float getTotalTime() {
        BigDecimal bdRT = new BigDecimal("" + rt);
        BigDecimal bdOT = new BigDecimal("" + ot);
        return bdRT.add(bdOT).floatValue();
    }
    
    /**
     * True only when both the project and task keys are 0 and a time code is set. For example,
     * projObjKey 0, taskObjKey 0 and timecodeKey 5 give true; any non-zero project or task key
     * gives false.
     */
    public boolean isReportedToTimeCode() {
        return (this.projObjKey == 0) && (this.taskObjKey == 0) && (this.timecodeKey != 0);
    }

    /**
     * Project rates are copied only when the project cost is non-null and projObjKey is positive.
     * Otherwise the project fields keep what they held, which is 0 on a fresh object. A null
     * non-project cost likewise leaves those fields unchanged. init always runs at the end, so the
     * costs reflect whatever rates are now stored.
     */
    public void resetCost(UserProjCost _nonProjUserCost, UserProjCost _projUserCost) {

        if (_projUserCost != null) {
            if (this.projObjKey > 0) {
                rcRTProjCost = _projUserCost.getRcRTCost();
                rcOTProjCost = _projUserCost.getRcOTCost();
                slRTProjCost = _projUserCost.getSlRTCost();
                slOTProjCost = _projUserCost.getSlOTCost();
                resRTProjCost = _projUserCost.getResRTCost();
                resOTProjCost = _projUserCost.getResOTCost();
                basicRTProjCost = _projUserCost.getBasicRTCost();
                basicOTProjCost = _projUserCost.getBasicOTCost();
            }
        }

        // Unlike the project rates, these are copied for every report: they price the hours of a
        // report not tied to a project, and of a project report that has no project rate.
        if (_nonProjUserCost != null) {  // if apply non project rate card
            rcRTCost = _nonProjUserCost.getRcRTCost();
            rcOTCost = _nonProjUserCost.getRcOTCost();
            slRTCost = _nonProjUserCost.getSlRTCost();
            slOTCost = _nonProjUserCost.getSlOTCost();
            resRTCost = _nonProjUserCost.getResRTCost();
            resOTCost = _nonProjUserCost.getResOTCost();
            basicRTCost = _nonProjUserCost.getBasicRTCost();
            basicOTCost = _nonProjUserCost.getBasicOTCost();
        }

        init();
    }

    /**
     * Same test as the project branch of resetCost: only a positive key counts, so 0 or a negative
     * key is not a project report.
     */
    public boolean isProjectTimeReport() {
        return projObjKey > 0;
    }

    /**
     * Picks one RT/OT rate pair in a fixed priority and multiplies it by rt and ot. Example:
     * resRTProjCost 0, slRTProjCost 40, slOTProjCost 60, rt 8 and ot 2 select the project set and
     * the sl pair, giving rtCost 320 and otCost 120.
     */
    private void init() {

        boolean _reserved = true;

        // The project set is skipped only when all six of these rates are exactly 0. The basic
        // project rates are not part of this test, so basic project rates alone never select the
        // project set.
        if (rcRTProjCost == 0
                && rcOTProjCost == 0
                && slRTProjCost == 0
                && slOTProjCost == 0
                && resRTProjCost == 0
                && resOTProjCost == 0) {
            _reserved = false;
        }

        // The first positive RT rate among res, sl and rc decides, and its OT partner is used even
        // if that is 0. A set chosen because only an OT rate or a negative rate is non-zero has no
        // positive RT rate, so it falls through to the basic project pair.
        if (_reserved) {
            if (resRTProjCost > 0) {
                rtCost = resRTProjCost * rt;
                otCost = resOTProjCost * ot;
            } else if (slRTProjCost > 0) {
                rtCost = slRTProjCost * rt;
                otCost = slOTProjCost * ot;
            } else if (rcRTProjCost > 0) {
                rtCost = rcRTProjCost * rt;
                otCost = rcOTProjCost * ot;
            } else {
                rtCost = basicRTProjCost * rt;
                otCost = basicOTProjCost * ot;
            }
        } else {
            // Same priority over the non-project rates. With all of them 0, both costs come out 0.
            if (resRTCost > 0) {
                rtCost = resRTCost * rt;
                otCost = resOTCost * ot;
            } else if (slRTCost > 0) {
                rtCost = slRTCost * rt;
                otCost = slOTCost * ot;
            } else if (rcRTCost > 0) {
                rtCost = rcRTCost * rt;
                otCost = rcOTCost * ot;
            } else {
                rtCost = basicRTCost * rt;
                otCost = basicOTCost * ot;
            }
        }
    }

    public int getCompanyKey() {
        return companyKey;
    }

    public void setCompanyKey(int companyKey) {
        this.companyKey = companyKey;
    }

    public int getReportObjKey() {
        return reportObjKey;
    }

    public void setReportObjKey(int reportObjKey) {
        this.reportObjKey = reportObjKey;
    }

    public int getOrgObjKey() {
        return orgObjKey;
    }

    public void setOrgObjKey(int orgObjKey) {
        this.orgObjKey = orgObjKey;
    }

    public int getUserKey() {
        return userKey;
    }

    public void setUserKey(int userKey) {
        this.userKey = userKey;
    }

    public int getTimecodeKey() {
        return timecodeKey;
    }

    public void setTimecodeKey(int timecodeKey) {
        this.timecodeKey = timecodeKey;
    }

    public int getProjObjKey() {
        return projObjKey;
    }

    public void setProjObjKey(int projObjKey) {
        this.projObjKey = projObjKey;
    }

    public int getTaskObjKey() {
        return taskObjKey;
    }

    public void setTaskObjKey(int taskObjKey) {
        this.taskObjKey = taskObjKey;
    }

    public int getRcObjKey() {
        return rcObjKey;
    }

    public void setRcObjKey(int rcObjKey) {
        this.rcObjKey = rcObjKey;
    }

    public int getSlObjKey() {
        return slObjKey;
    }

    public void setSlObjKey(int slObjKey) {
        this.slObjKey = slObjKey;
    }

    public float getRt() {
        return rt;
    }

    public void setRt(float rt) {
        this.rt = rt;
    }

    public float getOt() {
        return ot;
    }

    public void setOt(float ot) {
        this.ot = ot;
    }

    public int getReportDay() {
        return reportDay;
    }

    public void setReportDay(int reportDay) {
        this.reportDay = reportDay;
    }

    /**
     * A null value reads as an empty string, here and in the two note getters, so callers and
     * getValue get "" instead of null.
     */
    public String getProjId() {
        return projId == null ? "" : projId;
    }

    public void setProjId(String projId) {
        this.projId = projId;
    }

    public String getRtNote() {
        return rtNote == null ? "" : rtNote;
    }

    public void setRtNote(String rtNote) {
        this.rtNote = rtNote;
    }

    public String getOtNote() {
        return otNote == null ? "" : otNote;
    }

    public void setOtNote(String otNote) {
        this.otNote = otNote;
    }

    // implement FormBean interface start
    private int beanSerialNumber = -1;

    /**
     * A negative serial, the default -1, leaves input names without a suffix. A serial of 0 or
     * above is appended as _n, so fields from beans with different serials do not share a name.
     */
    public void setBeanSerialNumber(int serialNumber) {
        this.beanSerialNumber = serialNumber;
    }

    public int getBeanSerialNumber() {
        return this.beanSerialNumber;
    }

    /**
     * Property names recorded by markLabel. Duplicates are kept, and toFormSetting passes each
     * one, converted to its input column name, to FormSetting.markLabel.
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
     * Reads the named property through commons-beanutils and returns its toString. Any failure
     * gives an empty string, including an unknown name or a null value, whose toString call throws
     * and is caught.
     */
    public String getValue(String name) {
        try {
            return this.pUtil.getSimpleProperty(this, name).toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Example: with serial 2 the result is the CtuUtil-converted property name followed by _2;
     * with serial -1 it is the converted name alone.
     */
    private String computeInputColumnName(String propertyName) {
        if (this.beanSerialNumber < 0) {
            return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName);
        } else {
            return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName) + "_" + this.beanSerialNumber;
        }
    }

    /**
     * Read-only derived properties such as totalTime, rtCost and projectTimeReport are written
     * too. Marking runs after the try block, so it still happens if listing or a put throws
     * partway; in that case the form holds only the entries written before the failure.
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
     * Leaves every field at its default, so with no rt or ot set a later resetCost yields costs of
     * 0.
     */
    public TimeReport() {
    }
    // implement FormBean interface end
}
