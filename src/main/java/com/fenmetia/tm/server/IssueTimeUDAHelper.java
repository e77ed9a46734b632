/*
 * Builds a display string for a time of day from an hour and a minute, with a localized am or pm
 * label.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuResourceBundle;

public class IssueTimeUDAHelper {
    /**
     * The table is indexed by hour % 24, so it must keep exactly 24 entries.
     */
    static final String[] hourValue = {"120 ", " 11 ", " 22 ", " 33 ", " 44 ", " 55 ", " 66 ", " 77 ", " 88 ", " 99 ", "1010", "1111", "1212",
        " 113", " 214", " 315", " 416", " 517", " 618", " 719", " 820", " 921", "1022", "1123"};

    public static String toValue(int hour, int minute, CtuResourceBundle rb) {
        final String am = rb.getString("wm.label.date_format_am");
        final String pm = rb.getString("wm.label.date_format_pm");
        String minutes = String.valueOf(minute);
        if (minutes.length() == 1) {
            minutes = "0" + minutes;
        }
        // The result joins the label, the table entry, two-digit minutes and the minutes since
        // midnight; for example, hour 13 and minute 5 give the pm label, entry 13, "05" and 785.
        return (hour >= 12 ? pm : am) + hourValue[hour % 24] + " " + minutes + " " + (hour * 60 + minute);

    }
}
