/*
 * A flat record of one master-data row. It holds four keys, two timestamps, ownership, lock, flag
 * and access-list text, a settings string, and forty free-text fields uda0 to uda39. An instance
 * is built in one of three ways: from a positioned JDBC ResultSet, from a constructor taking all
 * 63 values in the same order as the result columns, or empty and then filled by setters. The
 * column order is the contract: the ResultSet constructor reads strictly by position, so any query
 * feeding it must select exactly these 63 columns in this order. Beyond that, the class only
 * stores and returns values, with no validation or conversion.
 */
package com.fenmetia.tm.data;

import com.fenmetia.tm.db.CtuResultSetAdapter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

/**
 * Has three constructors, and the no-argument one sits at the end of the class.
 */
public class WorkSheetMasterDataBase {

    /**
     * The int keys default to 0 when the no-argument constructor is used.
     */
    private int masterDataObjKey;
    private int companyKey;
    private int worksheetObjKey;
    private int parentObjKey;
    /**
     * Timestamps are stored by reference in both value constructors and the setters. Because
     * java.sql.Timestamp is mutable, a caller that changes the passed object also changes this
     * record.
     */
    private java.sql.Timestamp createdAt;
    private java.sql.Timestamp lastModifiedAt;
    private int createdBy;
    /**
     * Yes/no style values such as this one, locked, hasWsaMasterData, containWsaMasterData and
     * hasIssue stay as raw strings. Any comparison elsewhere must match the exact stored text,
     * including case and nulls.
     */
    private String isArchivedFlag;
    private String masterDataId;
    private String masterDataName;
    private String masterDataDesc;
    private int masterDataOwnerKey;
    private String locked;
    private int lockedBy;
    private int seqNo;
    private String hasWsaMasterData;
    private String containWsaMasterData;
    private String hasIssue;
    /**
     * The four access lists are single strings. Splitting them into entries is left to the code
     * that reads them.
     */
    private String accessList;
    private String userGroupAccessList;
    private String subTeamAccessList;
    private String orgAccessList;
    private String masterDataSetting;
    /**
     * uda0 through uda39 are forty uniform string slots, with slot n mapped to result column n +
     * 24.
     */
    private String uda0;
    private String uda1;
    private String uda2;
    private String uda3;
    private String uda4;
    private String uda5;
    private String uda6;
    private String uda7;
    private String uda8;
    private String uda9;
    private String uda10;
    private String uda11;
    private String uda12;
    private String uda13;
    private String uda14;
    private String uda15;
    private String uda16;
    private String uda17;
    private String uda18;
    private String uda19;
    private String uda20;
    private String uda21;
    private String uda22;
    private String uda23;
    private String uda24;
    private String uda25;
    private String uda26;
    private String uda27;
    private String uda28;
    private String uda29;
    private String uda30;
    private String uda31;
    private String uda32;
    private String uda33;
    private String uda34;
    private String uda35;
    private String uda36;
    private String uda37;
    private String uda38;
    private String uda39;

    /**
     * Parameters follow the same order as the result-set columns, positions 1 to 63. Many
     * neighbouring parameters are Strings, especially the uda run, so swapping two of them still
     * compiles and silently stores values in the wrong fields.
     */
    public WorkSheetMasterDataBase(int masterDataObjKey, int companyKey, int worksheetObjKey, int parentObjKey, java.sql.Timestamp createdAt, java.sql.Timestamp lastModifiedAt, int createdBy, String isArchivedFlag, String masterDataId, String masterDataName, String masterDataDesc, int masterDataOwnerKey, String locked, int lockedBy, int seqNo, String hasWsaMasterData, String containWsaMasterData, String hasIssue, String accessList, String userGroupAccessList, String subTeamAccessList, String orgAccessList, String masterDataSetting, String uda0, String uda1, String uda2, String uda3, String uda4, String uda5, String uda6, String uda7, String uda8, String uda9, String uda10, String uda11, String uda12, String uda13, String uda14, String uda15, String uda16, String uda17, String uda18, String uda19, String uda20, String uda21, String uda22, String uda23, String uda24, String uda25, String uda26, String uda27, String uda28, String uda29, String uda30, String uda31, String uda32, String uda33, String uda34, String uda35, String uda36, String uda37, String uda38, String uda39) {
        this.masterDataObjKey = masterDataObjKey;
        this.companyKey = companyKey;
        this.worksheetObjKey = worksheetObjKey;
        this.parentObjKey = parentObjKey;
        this.createdAt = createdAt;
        this.lastModifiedAt = lastModifiedAt;
        this.createdBy = createdBy;
        this.isArchivedFlag = isArchivedFlag;
        this.masterDataId = masterDataId;
        this.masterDataName = masterDataName;
        this.masterDataDesc = masterDataDesc;
        this.masterDataOwnerKey = masterDataOwnerKey;
        this.locked = locked;
        this.lockedBy = lockedBy;
        this.seqNo = seqNo;
        this.hasWsaMasterData = hasWsaMasterData;
        this.containWsaMasterData = containWsaMasterData;
        this.hasIssue = hasIssue;
        this.accessList = accessList;
        this.userGroupAccessList = userGroupAccessList;
        this.subTeamAccessList = subTeamAccessList;
        this.orgAccessList = orgAccessList;
        this.masterDataSetting = masterDataSetting;
        this.uda0 = uda0;
        this.uda1 = uda1;
        this.uda2 = uda2;
        this.uda3 = uda3;
        this.uda4 = uda4;
        this.uda5 = uda5;
        this.uda6 = uda6;
        this.uda7 = uda7;
        this.uda8 = uda8;
        this.uda9 = uda9;
        this.uda10 = uda10;
        this.uda11 = uda11;
        this.uda12 = uda12;
        this.uda13 = uda13;
        this.uda14 = uda14;
        this.uda15 = uda15;
        this.uda16 = uda16;
        this.uda17 = uda17;
        this.uda18 = uda18;
        this.uda19 = uda19;
        this.uda20 = uda20;
        this.uda21 = uda21;
        this.uda22 = uda22;
        this.uda23 = uda23;
        this.uda24 = uda24;
        this.uda25 = uda25;
        this.uda26 = uda26;
        this.uda27 = uda27;
        this.uda28 = uda28;
        this.uda29 = uda29;
        this.uda30 = uda30;
        this.uda31 = uda31;
        this.uda32 = uda32;
        this.uda33 = uda33;
        this.uda34 = uda34;
        this.uda35 = uda35;
        this.uda36 = uda36;
        this.uda37 = uda37;
        this.uda38 = uda38;
        this.uda39 = uda39;
    }

    /**
     * Reads the row the ResultSet currently points at. This constructor does not advance the
     * cursor itself, so the caller is expected to have moved it onto a row first.
     */
    public WorkSheetMasterDataBase(ResultSet rs) throws SQLException {
        // All reads go through the adapter wrapping rs, not rs directly, so how nulls and type
        // conversions come back depends on that adapter.
        CtuResultSetAdapter _rs = new CtuResultSetAdapter(rs);

        // Positions 1 to 4 are the four integer keys, in the same order as the fields.
        this.masterDataObjKey = _rs.getInt(1);
        this.companyKey = _rs.getInt(2);
        this.worksheetObjKey = _rs.getInt(3);
        this.parentObjKey = _rs.getInt(4);
        // Positions 5 and 6 are the two timestamps. Positions 7, 12, 14 and 15 are the other int
        // reads, and every remaining position is read as a string.
        this.createdAt = _rs.getTimestamp(5);
        this.lastModifiedAt = _rs.getTimestamp(6);
        this.createdBy = _rs.getInt(7);
        // Positions 8 to 11 hold the archive flag, id, name and description.
        this.isArchivedFlag = _rs.getString(8);
        this.masterDataId = _rs.getString(9);
        this.masterDataName = _rs.getString(10);
        this.masterDataDesc = _rs.getString(11);
        this.masterDataOwnerKey = _rs.getInt(12);
        this.locked = _rs.getString(13);
        this.lockedBy = _rs.getInt(14);
        // seqNo is read as an int at position 15, between lockedBy and the three has/contain flags
        // at 16 to 18.
        this.seqNo = _rs.getInt(15);
        this.hasWsaMasterData = _rs.getString(16);
        this.containWsaMasterData = _rs.getString(17);
        this.hasIssue = _rs.getString(18);
        // Positions 19 to 22 are the user, user-group, sub-team and org access lists, followed by
        // the setting string at 23.
        this.accessList = _rs.getString(19);
        this.userGroupAccessList = _rs.getString(20);
        this.subTeamAccessList = _rs.getString(21);
        this.orgAccessList = _rs.getString(22);
        this.masterDataSetting = _rs.getString(23);
        // From here the offset is fixed at 24. For example, uda10 is read from 10 + 24 = 34 and
        // uda39 from 39 + 24 = 63, the last column this constructor touches.
        this.uda0 = _rs.getString(24);
        this.uda1 = _rs.getString(25);
        this.uda2 = _rs.getString(26);
        this.uda3 = _rs.getString(27);
        this.uda4 = _rs.getString(28);
        this.uda5 = _rs.getString(29);
        this.uda6 = _rs.getString(30);
        this.uda7 = _rs.getString(31);
        this.uda8 = _rs.getString(32);
        this.uda9 = _rs.getString(33);
        this.uda10 = _rs.getString(34);
        this.uda11 = _rs.getString(35);
        this.uda12 = _rs.getString(36);
        this.uda13 = _rs.getString(37);
        this.uda14 = _rs.getString(38);
        this.uda15 = _rs.getString(39);
        this.uda16 = _rs.getString(40);
        this.uda17 = _rs.getString(41);
        this.uda18 = _rs.getString(42);
        this.uda19 = _rs.getString(43);
        this.uda20 = _rs.getString(44);
        this.uda21 = _rs.getString(45);
        this.uda22 = _rs.getString(46);
        this.uda23 = _rs.getString(47);
        this.uda24 = _rs.getString(48);
        this.uda25 = _rs.getString(49);
        this.uda26 = _rs.getString(50);
        this.uda27 = _rs.getString(51);
        this.uda28 = _rs.getString(52);
        this.uda29 = _rs.getString(53);
        this.uda30 = _rs.getString(54);
        this.uda31 = _rs.getString(55);
        this.uda32 = _rs.getString(56);
        this.uda33 = _rs.getString(57);
        this.uda34 = _rs.getString(58);
        this.uda35 = _rs.getString(59);
        this.uda36 = _rs.getString(60);
        this.uda37 = _rs.getString(61);
        this.uda38 = _rs.getString(62);
        // Column 63 is the highest position read, so the select list needs at least 63 columns.
        // Any extra columns are ignored.
        this.uda39 = _rs.getString(63);
    }

    /**
     * The getters and setters that follow read or replace one field each, with no checks. A setter
     * can therefore leave the record out of step with the database row it came from.
     */
    public int getMasterDataObjKey() {
        return masterDataObjKey;
    }

    public void setMasterDataObjKey(int masterDataObjKey) {
        this.masterDataObjKey = masterDataObjKey;
    }

    public int getCompanyKey() {
        return companyKey;
    }

    public void setCompanyKey(int companyKey) {
        this.companyKey = companyKey;
    }

    public int getWorksheetObjKey() {
        return worksheetObjKey;
    }

    public void setWorksheetObjKey(int worksheetObjKey) {
        this.worksheetObjKey = worksheetObjKey;
    }

    public int getParentObjKey() {
        return parentObjKey;
    }

    public void setParentObjKey(int parentObjKey) {
        this.parentObjKey = parentObjKey;
    }

    /**
     * Returns the stored Timestamp object itself, so changing it in place also changes this
     * record.
     */
    public Timestamp getCreatedAt() {
        return createdAt;
    }

    /**
     * Keeps the caller's Timestamp reference rather than a copy.
     */
    public void setCreatedAt(Timestamp createdAt) {
        this.createdAt = createdAt;
    }

    public Timestamp getLastModifiedAt() {
        return lastModifiedAt;
    }

    public void setLastModifiedAt(Timestamp lastModifiedAt) {
        this.lastModifiedAt = lastModifiedAt;
    }

    public int getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(int createdBy) {
        this.createdBy = createdBy;
    }

    /**
     * Returns the flag text exactly as read or set. A null here means no value was supplied, which
     * is not the same as a negative flag.
     */
    public String getIsArchivedFlag() {
        return isArchivedFlag;
    }

    public void setIsArchivedFlag(String isArchivedFlag) {
        this.isArchivedFlag = isArchivedFlag;
    }

    public String getMasterDataId() {
        return masterDataId;
    }

    public void setMasterDataId(String masterDataId) {
        this.masterDataId = masterDataId;
    }

    public String getMasterDataName() {
        return masterDataName;
    }

    public void setMasterDataName(String masterDataName) {
        this.masterDataName = masterDataName;
    }

    public String getMasterDataDesc() {
        return masterDataDesc;
    }

    public void setMasterDataDesc(String masterDataDesc) {
        this.masterDataDesc = masterDataDesc;
    }

    public int getMasterDataOwnerKey() {
        return masterDataOwnerKey;
    }

    public void setMasterDataOwnerKey(int masterDataOwnerKey) {
        this.masterDataOwnerKey = masterDataOwnerKey;
    }

    /**
     * The lock state and lockedBy are independent fields. Setting one does not update the other.
     */
    public String getLocked() {
        return locked;
    }

    public void setLocked(String locked) {
        this.locked = locked;
    }

    public int getLockedBy() {
        return lockedBy;
    }

    public void setLockedBy(int lockedBy) {
        this.lockedBy = lockedBy;
    }

    /**
     * seqNo is an int here, unlike the double sequence number kept on WorkSheetIssueType.
     */
    public int getSeqNo() {
        return seqNo;
    }

    public void setSeqNo(int seqNo) {
        this.seqNo = seqNo;
    }

    public String getHasWsaMasterData() {
        return hasWsaMasterData;
    }

    public void setHasWsaMasterData(String hasWsaMasterData) {
        this.hasWsaMasterData = hasWsaMasterData;
    }

    public String getContainWsaMasterData() {
        return containWsaMasterData;
    }

    public void setContainWsaMasterData(String containWsaMasterData) {
        this.containWsaMasterData = containWsaMasterData;
    }

    public String getHasIssue() {
        return hasIssue;
    }

    public void setHasIssue(String hasIssue) {
        this.hasIssue = hasIssue;
    }

    /**
     * Access-list text is returned as stored. Any delimiters inside it are interpreted by callers,
     * not here.
     */
    public String getAccessList() {
        return accessList;
    }

    public void setAccessList(String accessList) {
        this.accessList = accessList;
    }

    public String getUserGroupAccessList() {
        return userGroupAccessList;
    }

    public void setUserGroupAccessList(String userGroupAccessList) {
        this.userGroupAccessList = userGroupAccessList;
    }

    public String getSubTeamAccessList() {
        return subTeamAccessList;
    }

    public void setSubTeamAccessList(String subTeamAccessList) {
        this.subTeamAccessList = subTeamAccessList;
    }

    public String getOrgAccessList() {
        return orgAccessList;
    }

    public void setOrgAccessList(String orgAccessList) {
        this.orgAccessList = orgAccessList;
    }

    /**
     * The setting string is held as opaque text, and this class never parses it.
     */
    public String getMasterDataSetting() {
        return masterDataSetting;
    }

    public void setMasterDataSetting(String masterDataSetting) {
        this.masterDataSetting = masterDataSetting;
    }

    /**
     * Each uda accessor pair touches exactly one slot. There is no indexed access, so looping over
     * the forty slots means calling each getter by name.
     */
    public String getUda0() {
        return uda0;
    }

    public void setUda0(String uda0) {
        this.uda0 = uda0;
    }

    public String getUda1() {
        return uda1;
    }

    public void setUda1(String uda1) {
        this.uda1 = uda1;
    }

    public String getUda2() {
        return uda2;
    }

    public void setUda2(String uda2) {
        this.uda2 = uda2;
    }

    public String getUda3() {
        return uda3;
    }

    public void setUda3(String uda3) {
        this.uda3 = uda3;
    }

    public String getUda4() {
        return uda4;
    }

    public void setUda4(String uda4) {
        this.uda4 = uda4;
    }

    public String getUda5() {
        return uda5;
    }

    public void setUda5(String uda5) {
        this.uda5 = uda5;
    }

    public String getUda6() {
        return uda6;
    }

    public void setUda6(String uda6) {
        this.uda6 = uda6;
    }

    public String getUda7() {
        return uda7;
    }

    public void setUda7(String uda7) {
        this.uda7 = uda7;
    }

    public String getUda8() {
        return uda8;
    }

    public void setUda8(String uda8) {
        this.uda8 = uda8;
    }

    public String getUda9() {
        return uda9;
    }

    public void setUda9(String uda9) {
        this.uda9 = uda9;
    }

    public String getUda10() {
        return uda10;
    }

    public void setUda10(String uda10) {
        this.uda10 = uda10;
    }

    public String getUda11() {
        return uda11;
    }

    public void setUda11(String uda11) {
        this.uda11 = uda11;
    }

    public String getUda12() {
        return uda12;
    }

    public void setUda12(String uda12) {
        this.uda12 = uda12;
    }

    public String getUda13() {
        return uda13;
    }

    public void setUda13(String uda13) {
        this.uda13 = uda13;
    }

    public String getUda14() {
        return uda14;
    }

    public void setUda14(String uda14) {
        this.uda14 = uda14;
    }

    public String getUda15() {
        return uda15;
    }

    public void setUda15(String uda15) {
        this.uda15 = uda15;
    }

    public String getUda16() {
        return uda16;
    }

    public void setUda16(String uda16) {
        this.uda16 = uda16;
    }

    public String getUda17() {
        return uda17;
    }

    public void setUda17(String uda17) {
        this.uda17 = uda17;
    }

    public String getUda18() {
        return uda18;
    }

    public void setUda18(String uda18) {
        this.uda18 = uda18;
    }

    /**
     * uda19 matches result column 43 under the 24 offset used by the ResultSet constructor.
     */
    public String getUda19() {
        return uda19;
    }

    public void setUda19(String uda19) {
        this.uda19 = uda19;
    }

    public String getUda20() {
        return uda20;
    }

    public void setUda20(String uda20) {
        this.uda20 = uda20;
    }

    public String getUda21() {
        return uda21;
    }

    public void setUda21(String uda21) {
        this.uda21 = uda21;
    }

    public String getUda22() {
        return uda22;
    }

    public void setUda22(String uda22) {
        this.uda22 = uda22;
    }

    public String getUda23() {
        return uda23;
    }

    public void setUda23(String uda23) {
        this.uda23 = uda23;
    }

    public String getUda24() {
        return uda24;
    }

    public void setUda24(String uda24) {
        this.uda24 = uda24;
    }

    public String getUda25() {
        return uda25;
    }

    public void setUda25(String uda25) {
        this.uda25 = uda25;
    }

    public String getUda26() {
        return uda26;
    }

    public void setUda26(String uda26) {
        this.uda26 = uda26;
    }

    public String getUda27() {
        return uda27;
    }

    public void setUda27(String uda27) {
        this.uda27 = uda27;
    }

    public String getUda28() {
        return uda28;
    }

    public void setUda28(String uda28) {
        this.uda28 = uda28;
    }

    public String getUda29() {
        return uda29;
    }

    public void setUda29(String uda29) {
        this.uda29 = uda29;
    }

    public String getUda30() {
        return uda30;
    }

    public void setUda30(String uda30) {
        this.uda30 = uda30;
    }

    public String getUda31() {
        return uda31;
    }

    public void setUda31(String uda31) {
        this.uda31 = uda31;
    }

    public String getUda32() {
        return uda32;
    }

    public void setUda32(String uda32) {
        this.uda32 = uda32;
    }

    public String getUda33() {
        return uda33;
    }

    public void setUda33(String uda33) {
        this.uda33 = uda33;
    }

    public String getUda34() {
        return uda34;
    }

    public void setUda34(String uda34) {
        this.uda34 = uda34;
    }

    public String getUda35() {
        return uda35;
    }

    public void setUda35(String uda35) {
        this.uda35 = uda35;
    }

    public String getUda36() {
        return uda36;
    }

    public void setUda36(String uda36) {
        this.uda36 = uda36;
    }

    public String getUda37() {
        return uda37;
    }

    public void setUda37(String uda37) {
        this.uda37 = uda37;
    }

    public String getUda38() {
        return uda38;
    }

    public void setUda38(String uda38) {
        this.uda38 = uda38;
    }

    /**
     * uda39 is the last slot, matching the final column read at position 63.
     */
    public String getUda39() {
        return uda39;
    }

    public void setUda39(String uda39) {
        this.uda39 = uda39;
    }

    /**
     * Leaves every field at its Java default: int keys 0 and all strings and timestamps null.
     * Callers must set the needed fields before use.
     */
    public WorkSheetMasterDataBase() {
    }

}
