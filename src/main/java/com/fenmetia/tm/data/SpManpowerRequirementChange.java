/*
 * Holds one manpower change row for a report key: a person's details plus how much, why and when
 * the assignment changed, read by column position from a 27-column query result. After reading the
 * columns, the constructor converts the integer changedAt into a CtuDate, and it keeps a default
 * CtuDate when that conversion throws. toFormSetting writes that date's text along with every
 * editable field under suffixed keys. Employed and vacant status are derived from changedReason,
 * where 4 means vacant, and not from employedState. Values marked with -99999 have string getters
 * that blank the marker, and the two month values also have Double getters that replace it with a
 * default supplied by the caller.
 */
package com.fenmetia.tm.data;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.app.AppUtil;
import com.fenmetia.tm.db.CtuResultSetAdapter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

public class SpManpowerRequirementChange {
    private final int projObjKey;
    private final int manpowerKey;
    private final int reportKey;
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
    private final double changedMonth;
    private final int changedReason;
    private final int changedAt;
    private final String changedNote;
    private final int originalManpowerKey;
    private final int seqNo;
    private final String isArchivedFlag;

    /**
     * Reads columns strictly by position, so the select list must follow the field order below.
     * Column 23 feeds changedAt, which init then converts into a date.
     */
    public SpManpowerRequirementChange(ResultSet rs) throws SQLException {
        CtuResultSetAdapter _rs = new CtuResultSetAdapter(rs);
        projObjKey = _rs.getInt(1);
        manpowerKey = _rs.getInt(2);
        reportKey = _rs.getInt(3);
        createdBy = _rs.getInt(4);
        createdByID = _rs.getString(5);
        createdByName = _rs.getString(6);
        createdAt = _rs.getTimestamp(7);
        identificationNumbers = _rs.getString(8);
        nationality = _rs.getInt(9);
        gender = _rs.getInt(10);
        name = _rs.getString(11);
        educationQualifications = _rs.getInt(12);
        graduationYear = _rs.getInt(13);
        graduationMonth = _rs.getInt(14);
        experience = _rs.getString(15);
        workingSeniority = _rs.getDouble(16);
        officialRank = _rs.getInt(17);
        post = _rs.getString(18);
        investedMonth = _rs.getDouble(19);
        employedState = _rs.getInt(20);
        changedMonth = _rs.getDouble(21);
        changedReason = _rs.getInt(22);
        changedAt = _rs.getInt(23);
        changedNote = _rs.getString(24);
        originalManpowerKey = _rs.getInt(25);
        seqNo = _rs.getInt(26);
        isArchivedFlag = _rs.getString(27);
        
        // init must run after all assignments because it reads changedAt; moving the call above
        // them would convert the int default 0 instead of the loaded value.
        init();
    }
    
    /**
     * The field initializer runs before the constructor body, so this default date is already in
     * place when init tries to replace it, and it stays if the conversion fails.
     */
    private CtuDate changedAtDay = new CtuDate();
    private void init() {
        // Any exception from the CtuDate constructor is swallowed and the default date is kept, so
        // a changedAt that cannot be converted never stops the row from loading.
        try {
            changedAtDay = new CtuDate(changedAt);
        } catch(Exception e) {
        }
    }
    /**
     * changed_at is written from changedAtDay rather than the raw integer, so a failed conversion
     * shows the default date's text. Invested and changed months are blanked when they hold
     * -99999.0, and string fields are written as stored and can be null.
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
        fs.put("invested_month" + suffix, "" + getInvestedMonthStr(false));
        fs.put("employed_state" + suffix, "" + employedState);
        fs.put("changed_month" + suffix, "" + getChangedMonthStr(false));
        fs.put("changed_reason" + suffix, "" + changedReason);
        fs.put("changed_at" + suffix, changedAtDay.toString());
        fs.put("changed_note" + suffix, changedNote);
        fs.put("seq_no" + suffix, "" + seqNo);
    }
    public boolean isArchived() {
        return isArchivedFlag != null && isArchivedFlag.equals("Y");
    }
    public CtuDate getChangedAtDay() {
        return changedAtDay;
    }
    /**
     * For example, changedReason 2 means employed, 4 means vacant, and 0 or a negative value means
     * neither.
     */
    public boolean isEmployed() {
        return changedReason > 0 && !isVacant();
    }
    public boolean isVacant() {
        return changedReason > 0 && changedReason == 4;
    }
    // -99999 marks a value that has not been filled in
    public String getGraduationYearStr() {
        return graduationYear != -99999? "" + graduationYear : "";
    }
    public String getWorkingSeniorityStr(boolean isShowThousand) {
        return workingSeniority != -99999.0? FormSetting.formatDouble(workingSeniority, isShowThousand, 1): "";
    }
    public String getInvestedMonthStr(boolean isShowThousand) {
        return investedMonth != -99999.0? FormSetting.formatDouble(investedMonth, isShowThousand, 2): "";
    }
    /**
     * Changed months use 2 as the last formatDouble argument, the same as invested months, and a
     * stored -99999.0 gives an empty string.
     */
    public String getChangedMonthStr(boolean isShowThousand) {
        return changedMonth != -99999.0? FormSetting.formatDouble(changedMonth, isShowThousand, 2): "";
    }
    /**
     * Example: investedMonth -99999.0 with default 0.0 returns 0.0, while 3.5 returns 3.5 boxed.
     * Passing a null default lets the caller detect the unset case.
     */
    public Double getInvestedMonthValue(Double defaultValue) {
        return investedMonth != -99999.0? Double.valueOf(investedMonth): defaultValue;
    }
    public Double getChangedMonthValue(Double defaultValue) {
        return changedMonth != -99999.0? Double.valueOf(changedMonth): defaultValue;
    }
    /**
     * With canManage true, the raw field is returned and can be null; otherwise it goes through
     * AppUtil.maskMidfix with 3, the same as in SpManpowerRequirement.
     */
    public String getIdentificationNumbers(boolean canManage) {
        if (canManage)
            return identificationNumbers;
        return AppUtil.maskMidfix(identificationNumbers, 3);
    }

    public int getProjObjKey() {
        return projObjKey;
    }
    public int getManpowerKey() {
        return manpowerKey;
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
    public int getGraduationYear() {
        return graduationYear;
    }
    public int getGraduationMonth() {
        return graduationMonth;
    }
    public String getExperience() {
        return experience == null? "": experience;
    }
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
    public double getChangedMonth() {
        return changedMonth;
    }
    public int getChangedReason() {
        return changedReason;
    }
    /**
     * Returns the raw integer from column 23; getChangedAtDay returns the converted date, or the
     * default date if conversion failed.
     */
    public int getChangedAt() {
        return changedAt;
    }
    public String getChangedNote() {
        return changedNote == null? "": changedNote;
    }
    public int getOriginalManpowerKey() {
        return originalManpowerKey;
    }
    public int getSeqNo() {
        return seqNo;
    }
    public String getIsArchivedFlag() {
        return isArchivedFlag == null? "": isArchivedFlag;
    }
}
