/*
 * Holds one manpower requirement row for a person, with the version information it belongs to,
 * read by column position from a 27-column query result. The version flags and the row's own
 * archive flag are strings compared against "Y" to give booleans. Employment state is an integer
 * code, and only the values 1 and 2 have their own checks. Graduation year, working seniority and
 * invested months use -99999 to mean not filled in. toFormSetting writes every editable field into
 * a FormSetting under suffixed keys, and getIdentificationNumbers(boolean) decides whether
 * identification numbers come back in full or pass through AppUtil.maskMidfix.
 */
package com.fenmetia.tm.data;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.app.AppUtil;
import com.fenmetia.tm.db.CtuResultSetAdapter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

public class SpManpowerRequirement {
    private final int projObjKey;
    private final int parentObjKey;
    private final int version;
    private final String versionType;
    private final String versionBeingVerifiedFlag;
    private final String isVersionArchivedFlag;
    private final int manpowerKey;
    private final int createdBy;
    private final String createdByID;
    private final String createdByName;
    private final Timestamp createdAt;
    private final String identificationNumbers;
    private final int nationality;
    private final int gender;
    private final String name;
    private final int educationQualifications;
    private final int graduationYear;
    private final int graduationMonth;
    private final String experience;
    private final double workingSeniority;
    private final int officialRank;
    private final String post;
    private final double investedMonth;
    private final int employedState;
    private final String note;
    private final int seqNo;
    private final String isArchivedFlag;

    /**
     * Reads columns 1 through 27 strictly by position, so the query's select list must follow the
     * field order here. Nothing checks column names, so a reordered select loads wrong values
     * without any error.
     */
    public SpManpowerRequirement(ResultSet rs) throws SQLException {
        CtuResultSetAdapter _rs = new CtuResultSetAdapter(rs);
        projObjKey = _rs.getInt(1);
        parentObjKey = _rs.getInt(2);
        version = _rs.getInt(3);
        versionType = _rs.getString(4);
        versionBeingVerifiedFlag = _rs.getString(5);
        isVersionArchivedFlag = _rs.getString(6);
        manpowerKey = _rs.getInt(7);
        createdBy = _rs.getInt(8);
        createdByID = _rs.getString(9);
        createdByName = _rs.getString(10);
        createdAt = _rs.getTimestamp(11);
        identificationNumbers = _rs.getString(12);
        nationality = _rs.getInt(13);
        gender = _rs.getInt(14);
        name = _rs.getString(15);
        educationQualifications = _rs.getInt(16);
        graduationYear = _rs.getInt(17);
        graduationMonth = _rs.getInt(18);
        experience = _rs.getString(19);
        workingSeniority = _rs.getDouble(20);
        officialRank = _rs.getInt(21);
        post = _rs.getString(22);
        investedMonth = _rs.getDouble(23);
        employedState = _rs.getInt(24);
        note = _rs.getString(25);
        seqNo = _rs.getInt(26);
        isArchivedFlag = _rs.getString(27);
    }

    /**
     * Only graduation year, working seniority and invested month go through the marker-aware
     * getters, so -99999 in those fields becomes an empty string. Other integer fields are written
     * as "" + value and keep whatever number they hold. String fields are written as stored and
     * can be null. With suffix "_1", the name lands under "name_1".
     */
    public void toFormSetting(FormSetting fs, String suffix) {
        fs.put("identification_numbers" + suffix, identificationNumbers);
        fs.put("nationality" + suffix, "" + nationality);
        fs.put("gender" + suffix, "" + gender);
        fs.put("name" + suffix, name);
        fs.put("education_qualifications" + suffix, "" + educationQualifications);
        fs.put("graduation_year" + suffix, getGraduationYearStr());
        fs.put("graduation_month" + suffix, "" + graduationMonth);
        fs.put("experience" + suffix, experience);
        fs.put("working_seniority" + suffix, getWorkingSeniorityStr(false));
        fs.put("official_rank" + suffix, "" + officialRank);
        fs.put("post" + suffix, post);
        fs.put("invested_month" + suffix, getInvestedMonthStr(false));
        fs.put("employed_state" + suffix, "" + employedState);
        fs.put("note" + suffix, note);
        fs.put("seq_no" + suffix, "" + seqNo);
    }
    /**
     * Each flag check is false for null and for any value other than exactly "Y", including
     * lowercase "y".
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
    // -99999 marks a value that has not been filled in
    public String getGraduationYearStr() {
        return graduationYear != -99999? "" + graduationYear : "";
    }
    /**
     * Working seniority is formatted with 1 as the last formatDouble argument and invested month
     * with 2; a stored -99999.0 gives an empty string instead of a formatted number.
     */
    public String getWorkingSeniorityStr(boolean isShowThousand) {
        return workingSeniority != -99999.0? FormSetting.formatDouble(workingSeniority, isShowThousand, 1): "";
    }
    public String getInvestedMonthStr(boolean isShowThousand) {
        return investedMonth != -99999.0? FormSetting.formatDouble(investedMonth, isShowThousand, 2): "";
    }
    /**
     * Any employment code other than 1 or 2 makes both isEmployed and isVacant false.
     */
    public boolean isEmployed() {
        return employedState == 1;
    }
    public boolean isVacant() {
        return employedState == 2;
    }
    /**
     * With canManage true, the raw field is returned, and it can be null, unlike the no-argument
     * getIdentificationNumbers, which maps null to an empty string. Otherwise the value goes
     * through AppUtil.maskMidfix with 3.
     */
    public String getIdentificationNumbers(boolean canManage) {
        if (canManage)
            return identificationNumbers;
        return AppUtil.maskMidfix(identificationNumbers, 3);
    }

    public int getProjObjKey() {
        return projObjKey;
    }
    public int getParentObjKey() {
        return parentObjKey;
    }
    public int getVersion() {
        return version;
    }
    public String getVersionType() {
        return versionType == null? "": versionType;
    }
    public String getVersionBeingVerifiedFlag() {
        return versionBeingVerifiedFlag == null? "": versionBeingVerifiedFlag;
    }
    public String getIsVersionArchivedFlag() {
        return isVersionArchivedFlag == null? "": isVersionArchivedFlag;
    }
    public int getManpowerKey() {
        return manpowerKey;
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
    public String getIdentificationNumbers() {
        return identificationNumbers == null? "": identificationNumbers;
    }
    public int getNationality() {
        return nationality;
    }
    public int getGender() {
        return gender;
    }
    public String getName() {
        return name == null? "": name;
    }
    public int getEducationQualifications() {
        return educationQualifications;
    }
    /**
     * Returns the raw number, so callers see -99999 when the year was not filled in;
     * getGraduationYearStr hides the marker for display.
     */
    public int getGraduationYear() {
        return graduationYear;
    }
    public int getGraduationMonth() {
        return graduationMonth;
    }
    public String getExperience() {
        return experience == null? "": experience;
    }
    /**
     * Like getInvestedMonth, this returns the raw number, including -99999.0 when the value is
     * unset; use the Str getters for display.
     */
    public double getWorkingSeniority() {
        return workingSeniority;
    }
    public int getOfficialRank() {
        return officialRank;
    }
    public String getPost() {
        return post == null? "": post;
    }
    public double getInvestedMonth() {
        return investedMonth;
    }
    public int getEmployedState() {
        return employedState;
    }
    public String getNote() {
        return note == null? "": note;
    }
    public int getSeqNo() {
        return seqNo;
    }
    public String getIsArchivedFlag() {
        return isArchivedFlag == null? "": isArchivedFlag;
    }
}
