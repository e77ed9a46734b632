/*
 * Holds one attachment row read by position from a JDBC ResultSet into immutable fields, and
 * derives a file type and an original file name by splitting appShortData on ';'. The constructor
 * needs the columns in a fixed order from 1 to 20. The getters turn null strings into "", while
 * the two parsing methods read the raw field.
 */
package com.fenmetia.tm.data;

import com.fenmetia.tm.db.CtuResultSetAdapter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

public class SpAttachment {
    private final int companyKey;
    private final int attachObjKey;
    private final int rootObjKey;
    private final int parentObjKey;
    private final int parentType;
    private final int reportKey;
    private final int createdBy;
    private final String createdByID;
    private final String createdByName;
    private final Timestamp createdAt;
    private final int deletededBy;
    private final String deletededByID;
    private final String deletededByName;
    private final Timestamp deletededAt;
    private final Timestamp lastModifiedAt;
    private final int fileSize;
    private final String attachSummary;
    private final String appLongData;
    private final String appShortData;
    private final String isArchivedFlag;

    /**
     * Reads columns 1 to 20 by position through CtuResultSetAdapter, so the query's select list
     * must keep exactly this order; adding a column in the middle shifts every later field.
     */
    public SpAttachment(ResultSet rs) throws SQLException {
        CtuResultSetAdapter _rs = new CtuResultSetAdapter(rs);
        companyKey = _rs.getInt(1);
        attachObjKey = _rs.getInt(2);
        rootObjKey = _rs.getInt(3);
        parentObjKey = _rs.getInt(4);
        parentType = _rs.getInt(5);
        reportKey = _rs.getInt(6);
        createdBy = _rs.getInt(7);
        createdByID = _rs.getString(8);
        createdByName = _rs.getString(9);
        createdAt = _rs.getTimestamp(10);
        // Columns 11 to 14 mirror columns 7 to 10, for the deletededBy user.
        deletededBy = _rs.getInt(11);
        deletededByID = _rs.getString(12);
        deletededByName = _rs.getString(13);
        deletededAt = _rs.getTimestamp(14);
        lastModifiedAt = _rs.getTimestamp(15);
        fileSize = _rs.getInt(16);
        attachSummary = _rs.getString(17);
        appLongData = _rs.getString(18);
        appShortData = _rs.getString(19);
        isArchivedFlag = _rs.getString(20);
    }

    /**
     * Reads the raw appShortData, so it must not be null here. For "xxpdf;report.pdf;v2" the first
     * ';' is at 5 and the last at 16, giving "report.pdf". With no second ';', everything after
     * the first one is returned.
     */
    public String getOriginalFileName() {
        int firstSep = appShortData.indexOf(';', 2);
        int secondSep = -1;
        // When the first ';' sits right at index 2, the last separator is still looked for.
        if (firstSep >= 2) {
            secondSep = appShortData.lastIndexOf(';');
        }
        // Because the search starts at index 2, any index it finds is at least 2, so this test
        // only rules out -1. A string shorter than 3 characters, or one with ';' only at index 0
        // or 1, gives null.
        if (firstSep!=-1 && firstSep > 1) {
            // lastIndexOf equals firstSep when no ';' follows it, so "xxpdf;report.pdf" takes the
            // else branch and still returns "report.pdf".
            if (secondSep!=-1 && secondSep > firstSep){
                return appShortData.substring(firstSep + 1, secondSep);
            } else {
                return appShortData.substring(firstSep + 1);
            }
        } else {
            return null;
        }
    }

    /**
     * Returns the text from index 2 up to the first ';' at or after index 2, so
     * "xxpdf;report.pdf;v2" gives "pdf" and a ';' right at index 2 gives "". With no such ';' it
     * returns null. It reads the raw field, so a null appShortData throws NullPointerException
     * here too.
     */
    public String getFileType() {
        int sep = appShortData.indexOf(';', 2);
        if (sep!=-1 && sep > 1){
            return appShortData.substring(2, sep);
        } else {
            return null;
        }
    }

    /**
     * Only the exact uppercase "Y" counts; null, "N" or "y" all give false.
     */
    public boolean isArchived() {
        return isArchivedFlag != null && isArchivedFlag.equals("Y");
    }

    public int getCompanyKey() {
        return companyKey;
    }

    public int getAttachObjKey() {
        return attachObjKey;
    }

    public int getRootObjKey() {
        return rootObjKey;
    }

    public int getParentObjKey() {
        return parentObjKey;
    }

    public int getParentType() {
        return parentType;
    }

    public int getReportKey() {
        return reportKey;
    }

    public int getCreatedBy() {
        return createdBy;
    }

    /**
     * The String getters replace a null column with "", while the Timestamp getters return
     * whatever was read, which may be null.
     */
    public String getCreatedByID() {
        return createdByID == null ? "" : createdByID;
    }

    public String getCreatedByName() {
        return createdByName == null ? "" : createdByName;
    }

    public Timestamp getCreatedAt() {
        return createdAt;
    }

    public int getDeletededBy() {
        return deletededBy;
    }

    public String getDeletededByID() {
        return deletededByID == null ? "" : deletededByID;
    }

    public String getDeletededByName() {
        return deletededByName == null ? "" : deletededByName;
    }

    public Timestamp getDeletededAt() {
        return deletededAt;
    }

    public Timestamp getLastModifiedAt() {
        return lastModifiedAt;
    }

    public int getFileSize() {
        return fileSize;
    }

    public String getAttachSummary() {
        return attachSummary == null ? "" : attachSummary;
    }

    public String getAppLongData() {
        return appLongData == null ? "" : appLongData;
    }

    /**
     * The "" default applies only here; getFileType and getOriginalFileName read the field
     * directly.
     */
    public String getAppShortData() {
        return appShortData == null ? "" : appShortData;
    }

    public String getIsArchivedFlag() {
        return isArchivedFlag == null ? "" : isArchivedFlag;
    }
}
