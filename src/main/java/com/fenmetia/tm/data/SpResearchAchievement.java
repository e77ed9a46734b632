/*
 * Holds one research achievement row read from an 18-column result set, whose nine generic text
 * values xda0 to xda8 are also gathered into an array by init. The achievement type selects a row
 * of AppConstants.SP_RESEARCH_ACHIEVEMENT_TYPE holding a code per value index, and that code
 * decides how getFormattedXdaValue renders the value for display. The index helpers are shortcuts
 * for value 0.
 */
package com.fenmetia.tm.data;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.app.AppConstants;
import com.fenmetia.tm.db.CtuResultSetAdapter;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * 研發成果
 *
 *
 */
public class SpResearchAchievement {

    private final int projObjKey;
    private final int achievementKey;
    private final int createdBy;
    private final String createdByID;
    private final String createdByName;
    private final java.sql.Timestamp createdAt;
    private final int achievementType;
    private final int seqNo;
    private final String isArchivedFlag;
    private final String xda0;
    private final String xda1;
    private final String xda2;
    private final String xda3;
    private final String xda4;
    private final String xda5;
    private final String xda6;
    private final String xda7;
    private final String xda8;

    /**
     * Reads columns 1 to 18 by position in field order, then calls init, which needs all nine xda
     * fields already set.
     */
    public SpResearchAchievement(ResultSet rs) throws SQLException {
        CtuResultSetAdapter _rs = new CtuResultSetAdapter(rs);

        projObjKey = _rs.getInt(1);
        achievementKey = _rs.getInt(2);
        createdBy = _rs.getInt(3);
        createdByID = _rs.getString(4);
        createdByName = _rs.getString(5);
        createdAt = _rs.getTimestamp(6);
        achievementType = _rs.getInt(7);
        seqNo = _rs.getInt(8);
        isArchivedFlag = _rs.getString(9);
        xda0 = _rs.getString(10);
        xda1 = _rs.getString(11);
        xda2 = _rs.getString(12);
        xda3 = _rs.getString(13);
        xda4 = _rs.getString(14);
        xda5 = _rs.getString(15);
        xda6 = _rs.getString(16);
        xda7 = _rs.getString(17);
        xda8 = _rs.getString(18);

        init();
    }

    /* ************************************************************************
     *
     * Below are business methods
     *
     **************************************************************************/
    private String[] _xdaArray = new String[9];

    /**
     * Copies the same references as xda0 to xda8 in index order; the array is filled only here, so
     * its slots stay null until init runs.
     */
    private void init() {
        this._xdaArray[0] = this.xda0;
        this._xdaArray[1] = this.xda1;
        this._xdaArray[2] = this.xda2;
        this._xdaArray[3] = this.xda3;
        this._xdaArray[4] = this.xda4;
        this._xdaArray[5] = this.xda5;
        this._xdaArray[6] = this.xda6;
        this._xdaArray[7] = this.xda7;
        this._xdaArray[8] = this.xda8;
    }

    //*****************************
    // To Screen
    //*****************************
    public void toFormSetting(FormSetting fs, String suffix) {
        // Writes the raw values, not the formatted ones, under xda0 to xda8 plus the suffix; seqNo
        // becomes text by string concatenation.
        fs.put("seq_no" + suffix, "" + this.seqNo);
        for (int i = 0; i < 9; i++) {
            fs.put("xda" + i + suffix, this._xdaArray[i]);
        }
    }
    
    //*****************************
    // Boolean.
    //***************************** 
    public boolean isArchived() {
        return (this.isArchivedFlag != null) 
            && (this.isArchivedFlag.equals("Y"));
    }

    //*****************************
    // Others
    //***************************** 
    public String getXdaValue(int index) {
        // Indexes outside 0 to 8 return null rather than throwing; a null stored at a valid index
        // also comes back as null, unlike the getXdaN getters, which give "".
        if (index >= 0 && index < 9) {
            return this._xdaArray[index];
        }
        return null;
    }

    public String getIndexXdaValue() {
        return this.getXdaValue(0);
    }

    public int getXdaType(int index) {
        // Any lookup failure, such as a type or index outside the table, is reported as -1 instead
        // of an exception.
        try {
            return AppConstants.SP_RESEARCH_ACHIEVEMENT_TYPE[this.achievementType][index];
        } catch (Exception _ignore) {
            return -1;
        }
    }

    public String getFormattedXdaValue(
        CtuResourceBundle rb, int index, boolean transBreakLine) {
        String value = this.getXdaValue(index);
        // Null or empty values are returned as they are without a table lookup. Otherwise the
        // table code picks the rendering: 2 goes through toHTMLString, 5 becomes a bundle label, 6
        // is converted and optionally broken into lines, 8 goes to formatDouble with true and 3,
        // and any other code leaves the value unchanged.
        if (value != null && value.length() > 0) {
            switch (AppConstants.SP_RESEARCH_ACHIEVEMENT_TYPE[this.achievementType][index]) {
                case 2:
                    value = FormSetting.toHTMLString(value);
                    break;
                case 5:
                    // The label key joins type, index and value, e.g. type 3, index 1 and value A
                    // give wm.label.sp_ra_3_1_A.
                    value = rb.getString(String.format("wm.label.sp_ra_%s_%s_%s",
                        this.achievementType, index, value));
                    break;
                case 6:
                    // With transBreakLine the converted text is also passed to addBreak; without
                    // it only toHTMLString is applied.
                    value = transBreakLine
                        ? FormSetting.addBreak(FormSetting.toHTMLString(value))
                        : FormSetting.toHTMLString(value);
                    break;
                case 8:
                    value = FormSetting.formatDouble(value, true, 3);
                    break;
                default:
            }
        }

        return value;
    }

    public String getFormattedIndexXdaValue(CtuResourceBundle rb,
        boolean transBreakLine) {
        return this.getFormattedXdaValue(rb, 0, transBreakLine);
    }

    /* ************************************************************************
     *
     * Below are original public get() methods.
     *
     **************************************************************************/
    public int getProjObjKey() {
        return projObjKey;
    }

    public int getAchievementKey() {
        return achievementKey;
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

    public int getAchievementType() {
        return achievementType;
    }

    public int getSeqNo() {
        return seqNo;
    }

    public String getIsArchivedFlag() {
        return (isArchivedFlag == null) ? "" : isArchivedFlag;
    }

    public String getXda0() {
        return (xda0 == null) ? "" : xda0;
    }

    public String getXda1() {
        return (xda1 == null) ? "" : xda1;
    }

    public String getXda2() {
        return (xda2 == null) ? "" : xda2;
    }

    public String getXda3() {
        return (xda3 == null) ? "" : xda3;
    }

    public String getXda4() {
        return (xda4 == null) ? "" : xda4;
    }

    public String getXda5() {
        return (xda5 == null) ? "" : xda5;
    }

    public String getXda6() {
        return (xda6 == null) ? "" : xda6;
    }

    public String getXda7() {
        return (xda7 == null) ? "" : xda7;
    }

    public String getXda8() {
        return (xda8 == null) ? "" : xda8;
    }

}
