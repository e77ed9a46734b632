/*
 * Holds one custom report attribute row, read from a 14-column result set or from explicit values,
 * and formats its date range and fund figures for screens. Both constructors finish with init,
 * which converts the two integer range bounds to CtuDate days that toFormSetting and the day
 * getters expose. The value -99999 in the fund amount marks a missing value: the fund string then
 * becomes empty and the change ratio becomes 0.
 */
package com.fenmetia.tm.data;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.db.CtuResultSetAdapter;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * 送審研發計書自訂屬性
 *
 *
 */
public class SpReportAdditionalAttr {

    private final int projObjKey;
    private final int reportAttrKey;
    private final int reportCategory;
    private final int reportKey;
    private final int createdBy;
    private final String createdByID;
    private final String createdByName;
    private final java.sql.Timestamp createdAt;
    private final int rangeBetween0;
    private final int rangeBetween1;
    private final long accumulationContractFund;
    private final String note;
    private final String isIgnoredFlag;
    private final String isArchivedFlag;

    public SpReportAdditionalAttr(
        int projObjKey, int reportAttrKey, int reportCategory, 
        int reportKey, int createdBy, String createdByID, String createdByName, 
        java.sql.Timestamp createdAt, int rangeBetween0, int rangeBetween1, 
        long accumulationContractFund, String note, String isIgnoredFlag, 
        String isArchivedFlag) {
        this.projObjKey = projObjKey;
        this.reportAttrKey = reportAttrKey;
        this.reportCategory = reportCategory;
        this.reportKey = reportKey;
        this.createdBy = createdBy;
        this.createdByID = createdByID;
        this.createdByName = createdByName;
        this.createdAt = createdAt;
        this.rangeBetween0 = rangeBetween0;
        this.rangeBetween1 = rangeBetween1;
        this.accumulationContractFund = accumulationContractFund;
        this.note = note;
        this.isIgnoredFlag = isIgnoredFlag;
        this.isArchivedFlag = isArchivedFlag;

        init();
    }

    /**
     * Columns are read by position, 1 to 14, in field order, so the query must select them in
     * exactly that sequence.
     */
    public SpReportAdditionalAttr(ResultSet rs) throws SQLException {
        CtuResultSetAdapter _rs = new CtuResultSetAdapter(rs);

        projObjKey = _rs.getInt(1);
        reportAttrKey = _rs.getInt(2);
        reportCategory = _rs.getInt(3);
        reportKey = _rs.getInt(4);
        createdBy = _rs.getInt(5);
        createdByID = _rs.getString(6);
        createdByName = _rs.getString(7);
        createdAt = _rs.getTimestamp(8);
        rangeBetween0 = _rs.getInt(9);
        rangeBetween1 = _rs.getInt(10);
        accumulationContractFund = _rs.getLong(11);
        note = _rs.getString(12);
        isIgnoredFlag = _rs.getString(13);
        isArchivedFlag = _rs.getString(14);

        init();
    }

    /* ************************************************************************
     *
     * Below are business methods
     *
     **************************************************************************/
    private CtuDate rangeBetween0Day = new CtuDate();
    /**
     * Field initializers run before the constructor body, so each day starts as a no-arg CtuDate,
     * and a bound that CtuDate rejects keeps this default instead of becoming null.
     */
    private CtuDate rangeBetween1Day = new CtuDate();
    
    /**
     * Runs after every final field is assigned; exceptions from either conversion are swallowed so
     * a bad bound never stops construction.
     */
    private void init() {
        try {
            this.rangeBetween0Day = new CtuDate(this.rangeBetween0);
        } catch (Exception _ignore) {
        }
        try {
            this.rangeBetween1Day = new CtuDate(this.rangeBetween1);
        } catch (Exception _ignore) {
        }        
    }

    //*****************************
    // To Screen
    //*****************************
    public void toFormSetting(FormSetting fs) {
        fs.put("range_between0", rangeBetween0Day.toString());
        fs.put("range_between1", rangeBetween1Day.toString());
        // The fund goes out with isShowThousand false, and as "" when it holds -99999; note and
        // the ignore flag are put in unchanged.
        fs.put("accumulation_contract_fund", getAccumulationContractFundStr(false));
        fs.put("note", note);
        fs.put("is_ignored_flag", isIgnoredFlag);
    }
    
    //*****************************
    // Boolean.
    //*****************************
    public boolean isArchived() {
        return (isArchivedFlag != null) && (isArchivedFlag.equals("Y"));
    }

    public boolean isIgnored() {
        // Only an exact "Y" counts; null or anything else is false.
        return (isIgnoredFlag != null) && (isIgnoredFlag.equals("Y"));
    }

    //*****************************
    // Others
    //*****************************
    public CtuDate getRangeBetween0Day() {
        return rangeBetween0Day;
    }
    
    public CtuDate getRangeBetween1Day() {
        return rangeBetween1Day;
    }
    
    public double getFundChangeRatio(long totalActualGovFundUntil) {
        // A -99999 actual total counts as 0. A contract fund of -99999 or 0 yields 0 so it is
        // never used as a divisor; otherwise the cast forces double division, e.g. 50000 actual
        // over 200000 contract gives 0.25.
        if (totalActualGovFundUntil == -99999) totalActualGovFundUntil = 0;
        return (accumulationContractFund == -99999 
            || accumulationContractFund == 0) ? 0
                : totalActualGovFundUntil / (double) accumulationContractFund;
    }

    public String getFundChangeRatioStr(long totalActualGovFundUntil) {
        // Formats the result of getFundChangeRatio, so the same -99999 and zero rules apply.
        return FormSetting.formatPercent(
            getFundChangeRatio(totalActualGovFundUntil));
    }

    public String getAccumulationContractFundStr(boolean isShowThousand) {
        // Only -99999 gives an empty string; any other value, including 0 and negatives, goes to
        // FormSetting.formatLong with the caller's isShowThousand switch.
        return (accumulationContractFund != -99999) 
            ? FormSetting.formatLong(accumulationContractFund, isShowThousand) : "";
    }

    /* ************************************************************************
     *
     * Below are original public get() methods.
     *
     **************************************************************************/
    public int getProjObjKey() {
        return projObjKey;
    }

    public int getReportAttrKey() {
        return reportAttrKey;
    }

    public int getReportCategory() {
        return reportCategory;
    }

    public int getReportKey() {
        return reportKey;
    }

    public int getCreatedBy() {
        return createdBy;
    }

    public String getCreatedByID() {
        return (createdByID == null) ? "" : createdByID;
    }

    public String getCreatedByName() {
        return (createdByName == null) ? "" : createdByName;
    }

    public java.sql.Timestamp getCreatedAt() {
        return createdAt;
    }

    public int getRangeBetween0() {
        return rangeBetween0;
    }

    public int getRangeBetween1() {
        return rangeBetween1;
    }

    public long getAccumulationContractFund() {
        return accumulationContractFund;
    }

    public String getNote() {
        // Null text fields come back as "", while getAccumulationContractFund returns the raw
        // long, -99999 included.
        return (note == null) ? "" : note;
    }

    public String getIsIgnoredFlag() {
        return (isIgnoredFlag == null) ? "" : isIgnoredFlag;
    }

    public String getIsArchivedFlag() {
        return (isArchivedFlag == null) ? "" : isArchivedFlag;
    }
}
