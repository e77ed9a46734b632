/*
 * Models one budget line of a project version, either loaded by position from a ResultSet or built
 * from all 27 values, and lets callers edit it before copying its amounts into a FormSetting.
 * Subjects form four levels held in the order1 to order4 fields, with -1 marking an empty level.
 * The by-order accessors map a level number onto those fields, and getRootSubjectOrder picks the
 * first filled level among 1 and 2. A non-null createdAt is what isStoredInDb reports as saved.
 */
package com.fenmetia.tm.data;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.db.CtuResultSetAdapter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

public class SpBudget {
    /**
     * The final fields (project, version, version flags, creator ID and name) keep their
     * constructed values. Parent, key, creator, timestamp, subjects, amounts and order all have
     * setters and can change later.
     */
    private final int projObjKey;
    private int parentObjKey;
    private final int version;
    private final String versionType;
    private final String versionBeingVerifiedFlag;
    private final String isVersionArchivedFlag;
    private int budgetKey;
    private int createdBy;
    private final String createdByID;
    private final String createdByName;
    private Timestamp createdAt;
    /**
     * Subject id for each level, with -1 meaning the level is empty. Level 1 has no matching ext
     * field.
     */
    private int order1Subject;
    private int order2Subject;
    private String order2SubjectExt;
    private int order3Subject;
    private String order3SubjectExt;
    private int order4Subject;
    private String order4SubjectExt;
    private double idbFund;
    private double idbFundPercent;
    private double ownedFund;
    private double ownedFundPercent;
    private double fundSum;
    private double fundSumPercent;
    private String valuateDesc;
    private int seqNo;
    private String isArchivedFlag;

    /**
     * Reads columns 1 to 27 by position, in the same order as the fields, so the query's select
     * list must match this exactly.
     */
    public SpBudget(ResultSet rs) throws SQLException {
        CtuResultSetAdapter _rs = new CtuResultSetAdapter(rs);
        projObjKey = _rs.getInt(1);
        parentObjKey = _rs.getInt(2);
        version = _rs.getInt(3);
        versionType = _rs.getString(4);
        versionBeingVerifiedFlag = _rs.getString(5);
        isVersionArchivedFlag = _rs.getString(6);
        budgetKey = _rs.getInt(7);
        createdBy = _rs.getInt(8);
        createdByID = _rs.getString(9);
        createdByName = _rs.getString(10);
        createdAt = _rs.getTimestamp(11);
        order1Subject = _rs.getInt(12);
        order2Subject = _rs.getInt(13);
        order2SubjectExt = _rs.getString(14);
        order3Subject = _rs.getInt(15);
        order3SubjectExt = _rs.getString(16);
        order4Subject = _rs.getInt(17);
        order4SubjectExt = _rs.getString(18);
        idbFund = _rs.getDouble(19);
        idbFundPercent = _rs.getDouble(20);
        ownedFund = _rs.getDouble(21);
        ownedFundPercent = _rs.getDouble(22);
        fundSum = _rs.getDouble(23);
        fundSumPercent = _rs.getDouble(24);
        valuateDesc = _rs.getString(25);
        seqNo = _rs.getInt(26);
        isArchivedFlag = _rs.getString(27);
    }

    /**
     * Builds a budget line from plain values. Passing a null createdAt makes isStoredInDb return
     * false until setCreatedAt gives it a value.
     */
    public SpBudget(int projObjKey, int parentObjKey, int version, String versionType, String versionBeingVerifiedFlag, String isVersionArchivedFlag,
            int budgetKey, int createdBy, String createdByID, String createdByName, Timestamp createdAt, int order1Subject, int order2Subject,
            String order2SubjectExt, int order3Subject, String order3SubjectExt, int order4Subject, String order4SubjectExt, double idbFund,
            double idbFundPercent, double ownedFund, double ownedFundPercent, double fundSum, double fundSumPercent, String valuateDesc, int seqNo,
            String isArchivedFlag) {
        this.projObjKey = projObjKey;
        this.parentObjKey = parentObjKey;
        this.version = version;
        this.versionType = versionType;
        this.versionBeingVerifiedFlag = versionBeingVerifiedFlag;
        this.isVersionArchivedFlag = isVersionArchivedFlag;
        this.budgetKey = budgetKey;
        this.createdBy = createdBy;
        this.createdByID = createdByID;
        this.createdByName = createdByName;
        this.createdAt = createdAt;
        this.order1Subject = order1Subject;
        this.order2Subject = order2Subject;
        this.order2SubjectExt = order2SubjectExt;
        this.order3Subject = order3Subject;
        this.order3SubjectExt = order3SubjectExt;
        this.order4Subject = order4Subject;
        this.order4SubjectExt = order4SubjectExt;
        this.idbFund = idbFund;
        this.idbFundPercent = idbFundPercent;
        this.ownedFund = ownedFund;
        this.ownedFundPercent = ownedFundPercent;
        this.fundSum = fundSum;
        this.fundSumPercent = fundSumPercent;
        this.valuateDesc = valuateDesc;
        this.seqNo = seqNo;
        this.isArchivedFlag = isArchivedFlag;
    }

    /**
     * Writes the subject and fund fields into fs, appending suffix to each fixed key; for example,
     * suffix "_3" gives "idb_fund_3". Numbers become text through string concatenation, so an
     * idbFund of 1500 is written as "1500.0" and an empty subject as "-1". The ext and description
     * strings go in as stored, without the null-to-"" default of their getters. Key, version,
     * creator and seqNo are not written.
     */
    public void toFormSetting(FormSetting fs, String suffix){
        fs.put("order_1_subject"+suffix, ""+order1Subject);
        fs.put("order_2_subject"+suffix, ""+order2Subject);
        fs.put("order_2_subject_ext"+suffix, order2SubjectExt);
        fs.put("order_3_subject"+suffix, ""+order3Subject);
        fs.put("order_3_subject_ext"+suffix, order3SubjectExt);
        fs.put("order_4_subject"+suffix, ""+order4Subject);
        fs.put("order_4_subject_ext"+suffix, order4SubjectExt);
        fs.put("idb_fund"+suffix, ""+idbFund);
        fs.put("idb_fund_percent"+suffix, ""+idbFundPercent);
        fs.put("owned_fund"+suffix, ""+ownedFund);
        fs.put("owned_fund_percent"+suffix, ""+ownedFundPercent);
        fs.put("fund_sum"+suffix, ""+fundSum);
        fs.put("fund_sum_percent"+suffix, ""+fundSumPercent);
        fs.put("valuate_description"+suffix, valuateDesc);
    }

    /**
     * This test and the two flag tests below accept only the exact string "Y"; null or any other
     * value gives false.
     */
    public boolean isArchived() {
        return isArchivedFlag != null && isArchivedFlag.equals("Y");
    }

    public boolean isVersionArchived() {
        return isVersionArchivedFlag != null && isVersionArchivedFlag.equals("Y");
    }

    public boolean isVersionBeingVerified() {
        return versionBeingVerifiedFlag != null && versionBeingVerifiedFlag.equals("Y");
    }

    /**
     * True whenever createdAt is non-null, so setCreatedAt can change the answer in either
     * direction.
     */
    public boolean isStoredInDb() {
        return createdAt != null;
    }

    /**
     * Checks only levels 1 and 2. With order1Subject 5 it returns 1. With order1Subject -1 and
     * order2Subject 17 it returns 2. With both at -1 it returns 0, even if level 3 or 4 holds a
     * subject.
     */
    public int getRootSubjectOrder(){
        if (order1Subject!=-1) return 1;
        if (order2Subject!=-1) return 2;
        return 0;
    }

    /**
     * For the example above it yields 17. A root order of 0 falls to the default case in
     * getSubjectByOrder, so a budget with no level 1 or 2 subject yields -1.
     */
    public int getRootSubject(){
        return getSubjectByOrder(getRootSubjectOrder());
    }

    /**
     * Orders outside 1 to 4 return -1, the same value that marks an empty level, so a caller
     * cannot tell the two cases apart.
     */
    public int getSubjectByOrder(int order){
        return switch (order) {
            case 1 -> order1Subject;
            case 2 -> order2Subject;
            case 3 -> order3Subject;
            case 4 -> order4Subject;
            default -> -1;
        };
    }

    /**
     * Level 1 has no ext field, so order 1 and any order outside 2 to 4 return "". Levels 2 to 4
     * return the raw field, which may be null, unlike getOrder2SubjectExt and its siblings.
     */
    public String getSubjectExtByOrder(int order){
        return switch (order) {
            case 2 -> order2SubjectExt;
            case 3 -> order3SubjectExt;
            case 4 -> order4SubjectExt;
            default -> "";
        };
    }

    /**
     * Orders outside 1 to 4 are ignored without error, so a bad order leaves every subject
     * unchanged.
     */
    public void setSubjectByOrder(int order, int subject){
        switch (order) {
            case 1 -> order1Subject = subject;
            case 2 -> order2Subject = subject;
            case 3 -> order3Subject = subject;
            case 4 -> order4Subject = subject;
            default -> {}
        }
    }

    /**
     * Only levels 2 to 4 can take an ext; order 1 or any other value is ignored without error.
     */
    public void setSubjectExtByOrder(int order, String subjectExt){
        switch (order) {
            case 2 -> order2SubjectExt = subjectExt;
            case 3 -> order3SubjectExt = subjectExt;
            case 4 -> order4SubjectExt = subjectExt;
            default -> {}
        }
    }

    public int getProjObjKey() {
        return projObjKey;
    }

    public int getParentObjKey() {
        return parentObjKey;
    }

    public void setParentObjKey(int parentObjKey) {
        this.parentObjKey = parentObjKey;
    }

    public int getVersion() {
        return version;
    }

    /**
     * The String getters turn null into "", so they never return null. The numeric getters return
     * the stored value, where a subject of -1 means an empty level.
     */
    public String getVersionType() {
        return versionType == null ? "" : versionType;
    }

    public String getVersionBeingVerifiedFlag() {
        return versionBeingVerifiedFlag == null ? "" : versionBeingVerifiedFlag;
    }

    public String getIsVersionArchivedFlag() {
        return isVersionArchivedFlag == null ? "" : isVersionArchivedFlag;
    }

    public int getBudgetKey() {
        return budgetKey;
    }

    public void setBudgetKey(int budgetKey) {
        this.budgetKey = budgetKey;
    }

    public int getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(int createdBy) {
        this.createdBy = createdBy;
    }

    public String getCreatedByID() {
        return createdByID == null ? "" : createdByID;
    }

    public String getCreatedByName() {
        return createdByName == null ? "" : createdByName;
    }

    public Timestamp getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Timestamp createdAt) {
        this.createdAt = createdAt;
    }

    public int getOrder1Subject() {
        return order1Subject;
    }

    public void setOrder1Subject(int order1Subject) {
        this.order1Subject = order1Subject;
    }

    public int getOrder2Subject() {
        return order2Subject;
    }

    public void setOrder2Subject(int order2Subject) {
        this.order2Subject = order2Subject;
    }

    public String getOrder2SubjectExt() {
        return order2SubjectExt == null ? "" : order2SubjectExt;
    }

    public void setOrder2SubjectExt(String order2SubjectExt) {
        this.order2SubjectExt = order2SubjectExt;
    }

    public int getOrder3Subject() {
        return order3Subject;
    }

    public void setOrder3Subject(int order3Subject) {
        this.order3Subject = order3Subject;
    }

    public String getOrder3SubjectExt() {
        return order3SubjectExt == null ? "" : order3SubjectExt;
    }

    public void setOrder3SubjectExt(String order3SubjectExt) {
        this.order3SubjectExt = order3SubjectExt;
    }

    public int getOrder4Subject() {
        return order4Subject;
    }

    public void setOrder4Subject(int order4Subject) {
        this.order4Subject = order4Subject;
    }

    public String getOrder4SubjectExt() {
        return order4SubjectExt == null ? "" : order4SubjectExt;
    }

    public void setOrder4SubjectExt(String order4SubjectExt) {
        this.order4SubjectExt = order4SubjectExt;
    }

    /**
     * Each amount and percent is stored exactly as given. Nothing in this class recomputes fundSum
     * or any percent when another amount changes.
     */
    public double getIdbFund() {
        return idbFund;
    }

    public void setIdbFund(double idbFund) {
        this.idbFund = idbFund;
    }

    public double getIdbFundPercent() {
        return idbFundPercent;
    }

    public void setIdbFundPercent(double idbFundPercent) {
        this.idbFundPercent = idbFundPercent;
    }

    public double getOwnedFund() {
        return ownedFund;
    }

    public void setOwnedFund(double ownedFund) {
        this.ownedFund = ownedFund;
    }

    public double getOwnedFundPercent() {
        return ownedFundPercent;
    }

    public void setOwnedFundPercent(double ownedFundPercent) {
        this.ownedFundPercent = ownedFundPercent;
    }

    public double getFundSum() {
        return fundSum;
    }

    public void setFundSum(double fundSum) {
        this.fundSum = fundSum;
    }

    public double getFundSumPercent() {
        return fundSumPercent;
    }

    public void setFundSumPercent(double fundSumPercent) {
        this.fundSumPercent = fundSumPercent;
    }

    public String getValuateDesc() {
        return valuateDesc == null ? "" : valuateDesc;
    }

    public void setValuateDesc(String valuateDesc) {
        this.valuateDesc = valuateDesc;
    }

    public int getSeqNo() {
        return seqNo;
    }

    public void setSeqNo(int seqNo) {
        this.seqNo = seqNo;
    }

    /**
     * Returns "" for null, while isArchived treats null as not archived.
     */
    public String getIsArchivedFlag() {
        return isArchivedFlag == null ? "" : isArchivedFlag;
    }

    public void setIsArchivedFlag(String isArchivedFlag) {
        this.isArchivedFlag = isArchivedFlag;
    }
}
