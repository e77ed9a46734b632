/*
 * Holds one budget settlement row for a project object, built either from explicit values or by
 * reading a query result by column position, and exposes it to forms and pages. Fund amounts are
 * long values in which -99999 means not filled in. The fund string getters turn that marker into
 * an empty string, and getActualFundUntil counts it as zero when adding the previous and current
 * actual funds. toFormSetting copies the summary and the three fund strings into a FormSetting
 * under keys that end with a suffix the caller chooses. Archive state comes from a flag compared
 * against "Y", and an archived settlement is never reported as having empty funds.
 */
package com.fenmetia.tm.data;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.db.CtuResultSetAdapter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

public class SpBudgetSettlement {
    private final int projObjKey;
    private final int budgetSettlementKey;
    private final int parentObjKey;
    private final int reportKey;
    private final int createdBy;
    private final String createdByID;
    private final String createdByName;
    private final Timestamp createdAt;
    private final String settlementType;
    /**
     * Summary is the only non-final field, so setSummary can replace it after construction while
     * every other value stays as loaded.
     */
    private String summary;
    private final long planFund;
    private final long actualFund;
    private final long previousActualFund;
    private final int originalSettlementKey;
    private final String isArchivedFlag;
    
    public SpBudgetSettlement(int projObjKey, int budgetSettlementKey, int parentObjKey, int reportKey, int createdBy, String createdByID,
            String createdByName, Timestamp createdAt, String settlementType, String summary, long planFund, long actualFund, long previousActualFund,
            int originalSettlementKey, String isArchivedFlag) {
        this.projObjKey = projObjKey;
        this.budgetSettlementKey = budgetSettlementKey;
        this.parentObjKey = parentObjKey;
        this.reportKey = reportKey;
        this.createdBy = createdBy;
        this.createdByID = createdByID;
        this.createdByName = createdByName;
        this.createdAt = createdAt;
        this.settlementType = settlementType;
        this.summary = summary;
        this.planFund = planFund;
        this.actualFund = actualFund;
        this.previousActualFund = previousActualFund;
        this.originalSettlementKey = originalSettlementKey;
        this.isArchivedFlag = isArchivedFlag;
    }
    /**
     * Columns are read strictly by position 1 to 15, so the query feeding this constructor must
     * select them in exactly the field order below; a shifted column fills the wrong field without
     * any error.
     */
    public SpBudgetSettlement(ResultSet rs) throws SQLException {
        CtuResultSetAdapter _rs = new CtuResultSetAdapter(rs);
        projObjKey = _rs.getInt(1);
        budgetSettlementKey = _rs.getInt(2);
        parentObjKey = _rs.getInt(3);
        reportKey = _rs.getInt(4);
        createdBy = _rs.getInt(5);
        createdByID = _rs.getString(6);
        createdByName = _rs.getString(7);
        createdAt = _rs.getTimestamp(8);
        settlementType = _rs.getString(9);
        summary = _rs.getString(10);
        planFund = _rs.getLong(11);
        actualFund = _rs.getLong(12);
        previousActualFund = _rs.getLong(13);
        originalSettlementKey = _rs.getInt(14);
        isArchivedFlag = _rs.getString(15);
    }
    /**
     * Each key is the base name plus the suffix, so suffix "_3" writes "plan_fund_3". Funds still
     * holding -99999 are written as empty strings, and summary is written as stored rather than
     * through getSummary, so it can be null.
     */
    public void toFormSetting(FormSetting fs, String suffix) {
        fs.put("summary" + suffix, summary);
        fs.put("plan_fund" + suffix, getPlanFundStr(false));
        fs.put("actual_fund" + suffix, getActualFundStr(false));
        fs.put("previous_actual_fund" + suffix, getPreviousActualFundStr(false));
    }
    /**
     * A settlement counts as saved only when it carries a creation timestamp; one built with a
     * null createdAt counts as unsaved.
     */
    public boolean isStoredInDb() {
        return createdAt != null;
    }
    public boolean isArchived() {
        return isArchivedFlag != null && isArchivedFlag.equals("Y");
    }
    // -99999 marks a fund value that has not been filled in
    public boolean isAnyFundEmpty() {
        // Archived settlements return false here before any fund is checked, so their funds are
        // never flagged as missing.
        if (isArchived())
            return false;

        // Reaching the final return means at least one of the three funds still holds the marker.
        if (planFund != -99999L && actualFund != -99999L && previousActualFund != -99999L)
            return false;

        return true;
    }
    /**
     * Unset funds add zero. For example, previousActualFund 1200 and actualFund -99999 give 1200 +
     * 0 = 1200, and two unset funds give 0.
     */
    public long getActualFundUntil() {
        return (previousActualFund != -99999L? previousActualFund : 0)
                + (actualFund != -99999L? actualFund: 0);
    }
    public String getPlanFundStr(boolean isShowThousand) {
        return planFund != -99999L? FormSetting.formatLong(planFund, isShowThousand): "";
    }
    public String getActualFundStr(boolean isShowThousand) {
        return actualFund != -99999L? FormSetting.formatLong(actualFund, isShowThousand): "";
    }
    public String getPreviousActualFundStr(boolean isShowThousand) {
        return previousActualFund != -99999L? FormSetting.formatLong(previousActualFund, isShowThousand): "";
    }
    /**
     * Unlike the other fund strings, this one is never empty, because the sum has already turned
     * unset funds into zero.
     */
    public String getActualFundUntilStr(boolean isShowThousand) {
        return FormSetting.formatLong(getActualFundUntil(), isShowThousand);
    }

    public int getProjObjKey() {
        return projObjKey;
    }

    public int getBudgetSettlementKey() {
        return budgetSettlementKey;
    }

    public int getParentObjKey() {
        return parentObjKey;
    }
    public int getReportKey() {
        return reportKey;
    }

    public int getCreatedBy() {
        return createdBy;
    }

    public String getCreatedByID() {
        return createdByID == null? "": createdByID;
    }

    public String getCreatedByName() {
        return createdByName == null? "": createdByName;
    }

    public Timestamp getCreatedAt() {
        return createdAt;
    }

    public String getSettlementType() {
        return settlementType == null? "": settlementType;
    }

    public String getSummary() {
        return summary == null? "": summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public long getPlanFund() {
        return planFund;
    }

    public long getActualFund() {
        return actualFund;
    }
    
    public long getPreviousActualFund() {
        return previousActualFund;
    }
    public int getOriginalSettlementKey() {
        return originalSettlementKey;
    }

    public String getIsArchivedFlag() {
        return isArchivedFlag == null? "": isArchivedFlag;
    }
}
