/*
 * Carries one report entry for a user, read by position from a query row: company, user, report
 * key and name, an optional project and a customized flag. A project key of 0 marks a
 * cross-project report, and a positive key marks a project report. As a FormBean, it copies every
 * readable bean property into a FormSetting as text. Each input is named by converting the
 * property name and, when a serial number is set, appending "_" and that number. Afterwards it
 * marks the input labels recorded through markLabel.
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

public class FreqReport implements FormBean {

    private int companyKey;
    private int userKey;
    private int reportKey;
    private String reportName;
    private int projObjKey;
    private String projName;
    private String isCustomizedRptFlag;

    /**
     * Columns are read by position, so the query must select company, user, report key, report
     * name, project key, project name and customized flag in exactly that order.
     */
    public FreqReport(ResultSet rs) throws SQLException {

        CtuResultSetAdapter _rs = new CtuResultSetAdapter(rs);

        companyKey = _rs.getInt(1);
        userKey = _rs.getInt(2);
        reportKey = _rs.getInt(3);
        reportName = _rs.getString(4);
        projObjKey = _rs.getInt(5);
        projName = _rs.getString(6);
        isCustomizedRptFlag = _rs.getString(7);
    }

    public boolean isCustomizedRpt() {
        return isCustomizedRptFlag != null && isCustomizedRptFlag.equals("Y");
    }

    /**
     * A negative project key makes both this and isProjRpt false.
     */
    public boolean isCrossProjRpt() {
        return projObjKey == 0;
    }

    public boolean isProjRpt() {
        return projObjKey > 0;
    }

    public int getCompanyKey() {
        return companyKey;
    }

    public void setCompanyKey(int companyKey) {
        this.companyKey = companyKey;
    }

    public int getUserKey() {
        return userKey;
    }

    public void setUserKey(int userKey) {
        this.userKey = userKey;
    }

    public int getReportKey() {
        return reportKey;
    }

    public void setReportKey(int reportKey) {
        this.reportKey = reportKey;
    }

    public String getReportName() {
        return reportName == null ? "" : reportName;
    }

    public void setReportName(String reportName) {
        this.reportName = reportName;
    }

    public int getProjObjKey() {
        return projObjKey;
    }

    public void setProjObjKey(int projObjKey) {
        this.projObjKey = projObjKey;
    }

    public String getProjName() {
        return projName == null ? "" : projName;
    }

    public void setProjName(String projName) {
        this.projName = projName;
    }

    public String getIsCustomizedRptFlag() {
        return isCustomizedRptFlag == null ? "" : isCustomizedRptFlag;
    }

    public void setIsCustomizedRptFlag(String isCustomizedRptFlag) {
        this.isCustomizedRptFlag = isCustomizedRptFlag;
    }

    /**
     * -1 means no suffix; a value of 0 or more makes computeInputColumnName append it, e.g. serial
     * 3 gives the converted name plus "_3", so several beans can share one form.
     */
    private int beanSerialNumber = -1;
    public void setBeanSerialNumber(int serialNumber) {
        this.beanSerialNumber = serialNumber;
    }
    public int getBeanSerialNumber() {
        return beanSerialNumber;
    }

    private List<String> invalidFieldNames = new ArrayList<String>();

    /**
     * Only records the name; the label is marked on a FormSetting at the end of toFormSetting,
     * converted with the same naming rule.
     */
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
     * Returns "" when the property does not exist, when its getter throws, or when it returns
     * null, since toString then throws and is caught.
     */
    public String getValue(String name) {

        try {
            return pUtil.getSimpleProperty(this, name).toString();
        } catch (Exception e) {
        }

        return "";
    }

    private String computeInputColumnName(String propertyName) {
        if (beanSerialNumber < 0) {
            return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName);
        }

        return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName) + "_" + beanSerialNumber;
    }

    /**
     * The descriptors include derived boolean views such as customizedRpt, crossProjRpt and
     * projRpt, so these are written as "true"/"false" text alongside the stored fields. If
     * introspection or a put throws, the remaining properties are skipped, but the recorded labels
     * are still marked.
     */
    public void toFormSetting(FormSetting fs) {
        try {
            PropertyDescriptor[] descriptors = pUtil.getPropertyDescriptors(this);
            for (int i = 0; i < descriptors.length; i++) {
                String propertyName = descriptors[i].getName();
                String inputColumnName = computeInputColumnName(propertyName);
                fs.put(inputColumnName, getValue(propertyName));
            }
        } catch (Exception e) {
        }

        markFormSettingLabel(fs);
    }

    public FreqReport() {
    }

}
