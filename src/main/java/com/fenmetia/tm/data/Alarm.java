/*
 * Holds one alarm row, made of company, alarm type, object, rule and condition keys and a date and
 * time packed as integers, built from values, from a JDBC row or empty. Every constructor ends in
 * init, which derives the alarm ID from alarm type, object key and condition key. The date and
 * time accessors split the packed integers by division and remainder. As a FormBean it copies its
 * readable properties into a FormSetting under input column names, suffixed when a serial number
 * is set, and then marks any labels recorded through markLabel.
 */
package com.fenmetia.tm.data;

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

public class Alarm implements FormBean {

    public Alarm(int companyKey,
                 int alarmType,
                 int objKey,
                 int ruleObjKey,
                 int condObjKey,
                 String companyID,
                 String domainID,
                 int alarmYYYYMMDD,
                 int alarmHHMM,
                 int earlyTime) {
        this.companyKey = companyKey;
        this.alarmType = alarmType;
        this.objKey = objKey;
        this.ruleObjKey = ruleObjKey;
        this.condObjKey = condObjKey;
        this.companyID = companyID;
        this.domainID = domainID;
        this.alarmYYYYMMDD = alarmYYYYMMDD;
        this.alarmHHMM = alarmHHMM;
        this.earlyTime = earlyTime;
        init();
    }

    public Alarm() {
        init();
    }

    /**
     * Reads columns 1 to 10 by position, so the query feeding this row must select company key,
     * alarm type, object key, rule key, condition key, company ID, domain ID, date, time and early
     * time in that order.
     */
    public Alarm(ResultSet rs) throws SQLException {
        CtuResultSetAdapter _rs = new CtuResultSetAdapter(rs);
        companyKey = _rs.getInt(1);
        alarmType = _rs.getInt(2);
        objKey = _rs.getInt(3);
        ruleObjKey = _rs.getInt(4);
        condObjKey = _rs.getInt(5);
        companyID = _rs.getString(6);
        domainID = _rs.getString(7);
        alarmYYYYMMDD = _rs.getInt(8);
        alarmHHMM = _rs.getInt(9);
        earlyTime = _rs.getInt(10);
        init();
    }

    private void init() {
        // The ID is built only here, at construction, so later calls to setAlarmType, setObjKey or
        // setCondObjKey leave getAlarmID returning the earlier value.
        _alarmID = makeAlarmID(alarmType, objKey, condObjKey);
    }

    public int getAlarmYear() {
        // Integer division by 10000 drops the last four digits, which hold month and day, leaving
        // the year digits.
        return (alarmYYYYMMDD / 10000);
    }

    public int getAlarmMonth() {
        // The remainder by 10000 keeps month and day, and dividing that by 100 drops the day,
        // leaving the month.
        return (alarmYYYYMMDD % 10000) / 100;
    }

    public int getAlarmDay() {
        return (alarmYYYYMMDD % 100);
    }

    public int getAlarmHour() {
        // For alarmHHMM 930 the hour is 930 / 100 = 9, and getAlarmMinute gives 930 % 100 = 30.
        return (alarmHHMM / 100);
    }

    public int getAlarmMinute() {
        return (alarmHHMM % 100);
    }

    public String getAlarmID() {

        return _alarmID;
    }

    public static String makeAlarmID(int alarmType, int objKey, int condObjKey) {
        // Joins the three keys with colons; alarm type 3, object key 120 and condition key 0 give
        // 3:120:0.
        return alarmType + ":" + objKey + ":" + condObjKey;
    }

    public String toString() {
        return "Alarm{" + domainID + "/" + companyID + "(" + alarmType + ":" + objKey +
                ") alarm_time=" + alarmYYYYMMDD + " " + alarmHHMM + "}";
    }

    //Property Begin
    private int companyKey;
    private int alarmType;
    private int objKey;
    private int ruleObjKey;
    private int condObjKey;
    private String companyID;
    private String domainID;
    private int alarmYYYYMMDD;
    private int alarmHHMM;
    private int earlyTime;
    private String _alarmID;
    //Property End

    //Getter Setter Begin
    public int getCompanyKey() {
        return companyKey;
    }

    public void setCompanyKey(int companyKey) {
        this.companyKey = companyKey;
    }

    public int getAlarmType() {
        return alarmType;
    }

    public void setAlarmType(int alarmType) {
        this.alarmType = alarmType;
    }

    public int getObjKey() {
        return objKey;
    }

    public void setObjKey(int objKey) {
        this.objKey = objKey;
    }

    public int getRuleObjKey() {
        return ruleObjKey;
    }

    public void setRuleObjKey(int ruleObjKey) {
        this.ruleObjKey = ruleObjKey;
    }

    public int getCondObjKey() {
        return condObjKey;
    }

    public void setCondObjKey(int condObjKey) {
        this.condObjKey = condObjKey;
    }

    public String getCompanyID() {
        // A null company ID is returned as an empty string; getDomainID does the same for the
        // domain ID.
        return companyID == null ? "" : companyID;
    }

    public void setCompanyID(String companyID) {
        this.companyID = companyID;
    }

    public String getDomainID() {
        return domainID == null ? "" : domainID;
    }

    public void setDomainID(String domainID) {
        this.domainID = domainID;
    }

    public int getAlarmYYYYMMDD() {
        return alarmYYYYMMDD;
    }

    public void setAlarmYYYYMMDD(int alarmYYYYMMDD) {
        this.alarmYYYYMMDD = alarmYYYYMMDD;
    }

    public int getAlarmHHMM() {
        return alarmHHMM;
    }

    public void setAlarmHHMM(int alarmHHMM) {
        this.alarmHHMM = alarmHHMM;
    }

    public int getEarlyTime() {
        return earlyTime;
    }

    public void setEarlyTime(int earlyTime) {
        this.earlyTime = earlyTime;
    }

    //Getter Setter End
    //bean
    private int beanSerialNumber = -1;

    public void setBeanSerialNumber(int serialNumber) {
        beanSerialNumber = serialNumber;
    }

    public int getBeanSerialNumber() {
        return beanSerialNumber;
    }

    /**
     * Property names recorded by markLabel in call order; duplicates are kept, and every entry is
     * marked again on each toFormSetting call.
     */
    private List<String> invalidFieldNames = new ArrayList<String>();

    public void markLabel(String name) {
        invalidFieldNames.add(name);
    }

    private void markFormSettingLabel(FormSetting fs) {
        for (String label : invalidFieldNames) {
            fs.markLabel(computeInputColumnName(label));
        }
    }

    private org.apache.commons.beanutils.PropertyUtilsBean pUtil = new PropertyUtilsBean();

    public String getValue(String name) {
        try {
            // Any failure, including a missing property or a null value whose toString throws,
            // yields an empty string.
            return pUtil.getSimpleProperty(this, name).toString();
        } catch (Exception e) {
            return "";
        }
    }

    private String computeInputColumnName(String propertyName) {
        if (beanSerialNumber < 0) {
            return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName);
        }
        // With serial number 2 a property becomes its converted column name followed by _2; a
        // negative serial means no suffix.
        return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName) + "_" + beanSerialNumber;
    }

    public void toFormSetting(FormSetting fs) {
        try {

            // Descriptors include read-only getters such as getAlarmID and getAlarmYear, so
            // derived values are copied alongside the stored fields.
            PropertyDescriptor[] descriptors = pUtil.getPropertyDescriptors(this);
            for (int i = 0; i < descriptors.length; i++) {
                String propertyName = descriptors[i].getName();
                String inputColumnName = computeInputColumnName(propertyName);
                fs.put(inputColumnName, getValue(propertyName));
            }
        } catch (Exception e) {
            // failures while copying properties are ignored; labels are still marked
        }

        // Runs after the try block, so labels are marked even when copying stopped early on an
        // exception.
        markFormSettingLabel(fs);
    }

}
