/*
 * Holds one row of construction daily report settings, keyed by companyKey and rootObjKey: a note
 * text, table title, subtitle and footer text, a holiday flag, and the column names used for
 * weather, date, contract items, materials, personnel and equipment. It is filled either from
 * columns 1 to 20 of a query row or through its setters, and the String getters turn null into an
 * empty string. As a FormBean it copies every readable bean property into a FormSetting under a
 * key built from the property name plus an optional row suffix. It then marks on that FormSetting
 * the fields flagged earlier through markLabel.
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

/**
 * 施工日誌 Schema 補充物件
 * 
 */
public class DailyReportAdditionalAttr implements FormBean {

    /**
     * companyKey and rootObjKey come from columns 1 and 2 of the query row, and the String fields
     * below follow in declaration order as columns 3 to 20.
     */
    private int companyKey;
    private int rootObjKey;
    private String reportNote; // 施工日誌注意事項
    private String weatherAmField; // 上午天氣 column name
    private String weatherPmField; // 下午天氣 column name
    private String reportDateField; // 日誌日期 column name
    private String contractItemCol; // 工程契約項目 column name
    private String contractUsageAmountCol; // 工程契約項目，本日使用數量 column name
    private String contractNoteCol; // 工程契約項目，備註 column name
    private String mtNameCol; // 工程契約材料，材料名稱 column name
    private String mtUsageAmountCol; // 工程契約材料，本日使用數量 column name
    private String mtNoteCol; // 工程契約材料，備註 column name
    private String hrNameCol; // 工程契約人員，人員名稱 column name
    private String hrUsageAmountCol; // 工程契約人員，工作時數 column name
    private String eqNameCol; // 工程契約機具，機具名稱 column name
    private String eqUsageAmountCol; // 工程契約機具，上班台數 column name
    private String tableTitle; // 表格上方標題列文字
    private String tableFooter; // 表格下方下標列文字
    private String tableSubtitle; // 表格上方小標題列文字
    /**
     * Stored as raw text. isHolidayIncluded() treats only an exact "Y" as true, so "y", "N", an
     * empty string or null all mean false.
     */
    private String isHolidayIncluded; // 施工日誌加入假日記錄? (Y/N)
    
    /**
     * Columns are read by position, so the query must select exactly these twenty values in the
     * same order as the assignments below, or values land in the wrong fields. The caller must
     * already have moved rs onto a row.
     */
    public DailyReportAdditionalAttr(ResultSet rs) throws SQLException { // 從查詢結果建立 object
        CtuResultSetAdapter _rs = new CtuResultSetAdapter(rs);
        companyKey = _rs.getInt(1);
        rootObjKey = _rs.getInt(2);
        reportNote = _rs.getString(3);
        weatherAmField = _rs.getString(4);
        weatherPmField = _rs.getString(5);
        reportDateField = _rs.getString(6);
        contractItemCol = _rs.getString(7);
        contractUsageAmountCol = _rs.getString(8);
        contractNoteCol = _rs.getString(9);
        mtNameCol = _rs.getString(10);
        mtUsageAmountCol = _rs.getString(11);
        mtNoteCol = _rs.getString(12);
        hrNameCol = _rs.getString(13);
        hrUsageAmountCol = _rs.getString(14);
        eqNameCol = _rs.getString(15);
        eqUsageAmountCol = _rs.getString(16);
        tableTitle = _rs.getString(17);
        tableFooter = _rs.getString(18);
        tableSubtitle = _rs.getString(19);
        isHolidayIncluded = _rs.getString(20);
    }
    
    /**
     * Because this boolean getter follows the is-prefix rule, JavaBeans introspection exposes it
     * as a property named holidayIncluded. toFormSetting therefore emits both this "true"/"false"
     * value and the raw isHolidayIncluded text.
     */
    public boolean isHolidayIncluded() {
        return "Y".equals(isHolidayIncluded);
    }

    public int getCompanyKey() {
        return companyKey;
    }

    public void setCompanyKey(int companyKey) {
        this.companyKey = companyKey;
    }

    public int getRootObjKey() {
        return rootObjKey;
    }

    public void setRootObjKey(int rootObjKey) {
        this.rootObjKey = rootObjKey;
    }

    public String getReportNote() {
        // Null becomes "" here and in each String getter below, so page code and getValue see an
        // empty string for a NULL column. The setters still store null as given.
        return reportNote == null ? "" : reportNote;
    }

    public void setReportNote(String reportNote) {
        this.reportNote = reportNote;
    }

    public String getWeatherAmField() {
        return weatherAmField == null ? "" : weatherAmField;
    }

    public void setWeatherAmField(String weatherAmField) {
        this.weatherAmField = weatherAmField;
    }

    public String getWeatherPmField() {
        return weatherPmField == null ? "" : weatherPmField;
    }

    public void setWeatherPmField(String weatherPmField) {
        this.weatherPmField = weatherPmField;
    }

    public String getReportDateField() {
        return reportDateField == null ? "" : reportDateField;
    }

    public void setReportDateField(String reportDateField) {
        this.reportDateField = reportDateField;
    }

    public String getContractItemCol() {
        return contractItemCol == null ? "" : contractItemCol;
    }

    public void setContractItemCol(String contractItemCol) {
        this.contractItemCol = contractItemCol;
    }

    public String getContractUsageAmountCol() {
        return contractUsageAmountCol == null ? "" : contractUsageAmountCol;
    }

    public void setContractUsageAmountCol(String contractUsageAmountCol) {
        this.contractUsageAmountCol = contractUsageAmountCol;
    }

    public String getContractNoteCol() {
        return contractNoteCol == null ? "" : contractNoteCol;
    }

    public void setContractNoteCol(String contractNoteCol) {
        this.contractNoteCol = contractNoteCol;
    }

    public String getMtNameCol() {
        return mtNameCol == null ? "" : mtNameCol;
    }

    public void setMtNameCol(String mtNameCol) {
        this.mtNameCol = mtNameCol;
    }

    public String getMtUsageAmountCol() {
        return mtUsageAmountCol == null ? "" : mtUsageAmountCol;
    }

    public void setMtUsageAmountCol(String mtUsageAmountCol) {
        this.mtUsageAmountCol = mtUsageAmountCol;
    }

    public String getMtNoteCol() {
        return mtNoteCol == null ? "" : mtNoteCol;
    }

    public void setMtNoteCol(String mtNoteCol) {
        this.mtNoteCol = mtNoteCol;
    }

    public String getHrNameCol() {
        return hrNameCol == null ? "" : hrNameCol;
    }

    public void setHrNameCol(String hrNameCol) {
        this.hrNameCol = hrNameCol;
    }

    public String getHrUsageAmountCol() {
        return hrUsageAmountCol == null ? "" : hrUsageAmountCol;
    }

    public void setHrUsageAmountCol(String hrUsageAmountCol) {
        this.hrUsageAmountCol = hrUsageAmountCol;
    }

    public String getEqNameCol() {
        return eqNameCol == null ? "" : eqNameCol;
    }

    public void setEqNameCol(String eqNameCol) {
        this.eqNameCol = eqNameCol;
    }

    public String getEqUsageAmountCol() {
        return eqUsageAmountCol == null ? "" : eqUsageAmountCol;
    }

    public void setEqUsageAmountCol(String eqUsageAmountCol) {
        this.eqUsageAmountCol = eqUsageAmountCol;
    }

    public String getTableTitle() {
        return tableTitle == null ? "" : tableTitle;
    }

    public void setTableTitle(String tableTitle) {
        this.tableTitle = tableTitle;
    }

    public String getTableFooter() {
        return tableFooter == null ? "" : tableFooter;
    }

    public void setTableFooter(String tableFooter) {
        this.tableFooter = tableFooter;
    }

    public String getTableSubtitle() {
        return tableSubtitle == null ? "" : tableSubtitle;
    }

    public void setTableSubtitle(String tableSubtitle) {
        this.tableSubtitle = tableSubtitle;
    }

    public String getIsHolidayIncluded() {
        return isHolidayIncluded == null ? "" : isHolidayIncluded;
    }

    public void setIsHolidayIncluded(String isHolidayIncluded) {
        this.isHolidayIncluded = isHolidayIncluded;
    }

    /** 以下是實作 FormBean 的部分 */

    private int beanSerialNumber = -1; // 代表這個 bean 所屬的 row id

    /**
     * The serial number picks the per-row key suffix in computeInputColumnName. Keys and labels
     * are both converted inside toFormSetting, so this must be set before that call, but it may
     * come before or after markLabel.
     */
    @Override
    public void setBeanSerialNumber(int serialNumber) {
        this.beanSerialNumber = serialNumber;
    }

    public int getBeanSerialNumber() {
        return this.beanSerialNumber;
    }

    /**
     * Property names recorded by markLabel. Duplicates are kept and the list is never cleared, so
     * each later toFormSetting call marks the same labels again.
     */
    private List<String> invalidFieldNames = new ArrayList<String>();

    @Override
    public void markLabel(String name) {
        invalidFieldNames.add(name);
    }

    /**
     * Converts each stored name with the same rule used for value keys, so a label marked for
     * reportNote lands on the same key its value was put under.
     */
    private void markFormSettingLabel(FormSetting fs) {
        for (String label : invalidFieldNames) {
            fs.markLabel(computeInputColumnName(label));
        }
    }

    private PropertyUtilsBean pUtil = new PropertyUtilsBean();

    @Override
    public String getValue(String name) {
        try {
            // getSimpleProperty reads the named property through its getter. A null result, a
            // missing property or any reflection error throws here, is swallowed, and ends as "".
            // For example, with companyKey 7, getValue("companyKey") gives "7".
            return pUtil.getSimpleProperty(this, name).toString();
        } catch (Exception e) {
        }
        return "";
    }

    private String computeInputColumnName(String propertyName) {
        // With the default serial of -1, or any negative serial, the key is just the converted
        // property name. After setBeanSerialNumber(3), the same property maps to that name
        // followed by "_3", which gives rows of this bean distinct keys.
        if (beanSerialNumber < 0) {
            return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName);
        } else {
            return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName) + "_" + beanSerialNumber;
        }
    }

    @Override
    public void toFormSetting(FormSetting fs) { // 把自己的數值附加進 form setting
        try {
            // Descriptors come from JavaBeans introspection, so each readable property gets a key,
            // including beanSerialNumber, holidayIncluded and isHolidayIncluded. Values are
            // fetched through getValue, so none of them is ever null.
            PropertyDescriptor[] descriptors= pUtil.getPropertyDescriptors(this);
            for(int i=0; i<descriptors.length; i++) {
                String propertyName= descriptors[i].getName();
                String inputColumnName= computeInputColumnName(propertyName);
                fs.put(inputColumnName, getValue(propertyName));
            }
        } catch(Exception e) {
        }
        // Runs outside the try, so marked labels are still applied when introspection throws
        // partway and some values were never put.
        markFormSettingLabel(fs);
    }
    
    /**
     * Leaves every field at its default (0 or null, with the getters showing "" for null strings)
     * so the bean can be filled through the setters.
     */
    public DailyReportAdditionalAttr() {
    }
}
