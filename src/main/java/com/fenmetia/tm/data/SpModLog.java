/*
 * Represents one modification-log row read from a ResultSet by column position. All of its fields
 * are final. The plain getters turn null strings into empty strings. getReason with masking
 * arguments splits the multi-line reason text and partly masks the old and new values that follow
 * a matching "changed" header line. The header is matched in any of three locales, so a log
 * written in Taiwanese, US English or Chinese is masked the same way.
 */
package com.fenmetia.tm.data;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.servlet.HttpLanguage;
import com.fenmetia.tm.app.AppUtil;
import com.fenmetia.tm.db.CtuResultSetAdapter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

public class SpModLog {

    private final int modLogKey;
    private final int spObjKey;
    private final Timestamp modifiedAt;
    private final int modifiedBy;
    private final String modifiedByName;
    private final String modifiedById;
    private final String reason;

    /**
     * The query must return columns 1 to 7 in this order: log key, object key, timestamp, modifier
     * key, modifier name, modifier id, reason.
     */
    public SpModLog(ResultSet rs) throws SQLException {
        CtuResultSetAdapter _rs;
        _rs = new CtuResultSetAdapter(rs);

        this.modLogKey = _rs.getInt(1);
        this.spObjKey = _rs.getInt(2);
        this.modifiedAt = _rs.getTimestamp(3);
        this.modifiedBy = _rs.getInt(4);
        this.modifiedByName = _rs.getString(5);
        this.modifiedById = _rs.getString(6);
        this.reason = _rs.getString(7);
    }

    /**
     * Returns the raw reason untouched, including null, when it is null or empty or when
     * numberCharsToMask is negative. This differs from getReason(), which returns "" for null.
     */
    public String getReason(String maskLabel, int numberCharsToMask, int companyKey) {
        if (reason == null || numberCharsToMask < 0 || reason.length() <= 0) {
            return reason;
        }

        // Loads the company's "message" bundle for each of the three locales, so the log.changed
        // and maskLabel texts can be compared in every language.
        CtuResourceBundle rbTW = CtuResourceBundle.getCtuResourceBundle("message", HttpLanguage.getTAIWAN().getLocale(), companyKey);
        CtuResourceBundle rbEN = CtuResourceBundle.getCtuResourceBundle("message", HttpLanguage.getUS().getLocale(), companyKey);
        CtuResourceBundle rbCN = CtuResourceBundle.getCtuResourceBundle("message", HttpLanguage.getCHINA().getLocale(), companyKey);

        List<String> originalSubReasonList = CtuUtil.makeTokens(reason, "\n");
        List<String> resultSubReasonList = new ArrayList<>();

        int originalSubReasonListSize = originalSubReasonList.size();
        for (int i = 0; i < originalSubReasonListSize; i++) {
            String subReason = originalSubReasonList.get(i);

            // A header is masked only if two lines follow it. A header on the last or
            // second-to-last line is copied as is.
            if ((i + 2) < originalSubReasonListSize &&
                    (subReason.equals(String.format("* %s %s:", rbTW.getString("log.changed"), rbTW.getString(maskLabel)))
                            || subReason.equals(String.format("* %s %s:", rbEN.getString("log.changed"), rbEN.getString(maskLabel)))
                            || subReason.equals(String.format("* %s %s:", rbCN.getString("log.changed"), rbCN.getString(maskLabel))))) {
                String oldValue = originalSubReasonList.get(i + 1);
                String newValue = originalSubReasonList.get(i + 2);

                // The value starts after the first ": ". If a line has none, indexOf gives -1, the
                // start index becomes 1, and everything after the first character is masked.
                int oldValueStartIndex = oldValue.indexOf(": ") + 2;
                int newValueStartIndex = newValue.indexOf(": ") + 2;
                oldValue = oldValue.substring(0, oldValueStartIndex)
                        + AppUtil.maskMidfix(oldValue.substring(oldValueStartIndex), numberCharsToMask);
                newValue = newValue.substring(0, newValueStartIndex)
                        + AppUtil.maskMidfix(newValue.substring(newValueStartIndex), numberCharsToMask);

                resultSubReasonList.add(subReason);
                resultSubReasonList.add(oldValue);
                resultSubReasonList.add(newValue);
                // Skips the old and new value lines that were just added. With the loop's own i++,
                // the scan resumes on the line after the new value.
                i += 2;
            } else {
                resultSubReasonList.add(subReason);
            }
        }

        return CtuUtil.joinTokens(resultSubReasonList, "\n");
    }

    public int getModLogKey() {
        return modLogKey;
    }

    public int getSpObjKey() {
        return spObjKey;
    }

    public Timestamp getModifiedAt() {
        return modifiedAt;
    }

    public int getModifiedBy() {
        return modifiedBy;
    }

    public String getModifiedByName() {
        return (modifiedByName == null) ? "" : modifiedByName;
    }

    public String getModifiedById() {
        return (modifiedById == null) ? "" : modifiedById;
    }

    public String getReason() {
        return (reason == null) ? "" : reason;
    }
}
