/*
 * Holds a user's Gantt edit-view column choice for one project: two comma-separated column lists
 * read by position from a query row. The list getters split the stored text on commas and fall
 * back to defaults when it is null or empty. The fixed list defaults to a literal, and the normal
 * list defaults to a shared AppConstants value. As a FormBean, it writes the two raw strings into
 * a FormSetting and then marks the labels recorded through markLabel, applying the serial-number
 * suffix rule to those labels.
 */
package com.fenmetia.tm.data;

import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.servlet.FormBean;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.app.AppConstants;
import com.fenmetia.tm.db.CtuResultSetAdapter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.beanutils.PropertyUtilsBean;

public class GanttEditSettings implements FormBean {

    private int companyKey;
    private int userKey;
    private int projObjKey;
    private String fixedColumns;
    private String normalColumns;

    /**
     * Column order 1 to 5 must be company, user, project, fixed columns and normal columns.
     */
    public GanttEditSettings(ResultSet rs) throws SQLException {

        CtuResultSetAdapter _rs = new CtuResultSetAdapter(rs);

        companyKey = _rs.getInt(1);
        userKey = _rs.getInt(2);
        projObjKey = _rs.getInt(3);
        fixedColumns = _rs.getString(4);
        normalColumns = _rs.getString(5);
    }

    /**
     * Keys are literal, so a bean serial number does not suffix them, even though it does suffix
     * the marked labels; a null field is passed to put as null, unlike getFixedColumns, which
     * gives "".
     */
    public void toFormSetting(FormSetting fs) {
        fs.put("fixed_columns", fixedColumns);
        fs.put("normal_columns", normalColumns);
        markFormSettingLabel(fs);
    }

    /**
     * Null and "" both take the default, so a saved empty choice comes back as the one-item list
     * built from "1005" rather than an empty list.
     */
    public List<String> getFixedColumnList() {
        if (fixedColumns != null && fixedColumns.length() > 0) {
            return CtuUtil.makeTokens(fixedColumns, ",");
        }

        return CtuUtil.makeTokens("1005", ",");
    }

    /**
     * Same fallback rule as the fixed list, using the shared default string from AppConstants.
     */
    public List<String> getNormalColumnList() {
        if (normalColumns != null && normalColumns.length() > 0) {
            return CtuUtil.makeTokens(normalColumns, ",");
        }

        return CtuUtil.makeTokens(AppConstants.GANTT_EDIT_SETTING_NORMAL_COLUMNS_DEFAULT, ",");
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

    public int getProjObjKey() {
        return projObjKey;
    }

    public void setProjObjKey(int projObjKey) {
        this.projObjKey = projObjKey;
    }

    /**
     * Returns "" for null, while getFixedColumnList treats that same state as a reason to use the
     * default list.
     */
    public String getFixedColumns() {
        return fixedColumns == null ? "" : fixedColumns;
    }

    public void setFixedColumns(String fixedColumns) {
        this.fixedColumns = fixedColumns;
    }

    public String getNormalColumns() {
        return normalColumns == null ? "" : normalColumns;
    }

    public void setNormalColumns(String normalColumns) {
        this.normalColumns = normalColumns;
    }

    private int beanSerialNumber = -1;
    public void setBeanSerialNumber(int serialNumber) {
        this.beanSerialNumber = serialNumber;
    }
    public int getBeanSerialNumber() {
        return beanSerialNumber;
    }

    private List<String> invalidFieldNames = new ArrayList<String>();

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
     * Reads the property by reflection; any failure, including a null value, gives "".
     */
    public String getValue(String name) {

        try {
            return pUtil.getSimpleProperty(this, name).toString();
        } catch (Exception e) {
        }

        return "";
    }

    /**
     * With serial 0, a property gets "_0" appended; only negative values leave the name
     * unsuffixed.
     */
    private String computeInputColumnName(String propertyName) {
        if (beanSerialNumber < 0) {
            return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName);
        }

        return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName) + "_" + beanSerialNumber;
    }

    public GanttEditSettings() {
    }

}
