/*
 * Static helpers for templates: date formatting, HTML and JavaScript escaping, file size display,
 * list and array access, and integer arithmetic. Most delegate to framework or library utilities.
 * toHtmlString escapes through HTMLEscaper unless the whole value is a URL-field link, then turns
 * newlines and tabs into markup.
 */
package com.fenmetia.tm.util;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.FileUtil;
import com.fenmetia.tm.app.AppUtil;

import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringEscapeUtils;
import org.webmacro.util.HTMLEscaper;

public class WebMacroHelper {

    /** The link that UdaDef, SdaDef, MarsUdaDef and BiaDef build of a URL field, its address and text escaped. */
    private static final Pattern URL_TYPE_LINK = Pattern.compile("<a name=\"url-type-~@\\$\" href=\"(?:[\\x00-\\x20]*"
            + "(?!(?i:javascript|vbscript|data):)[A-Za-z][A-Za-z0-9+.-]*://[^\"<>]*)?\" (?:target=\"_blank\")?>[^<>]*</a>");

    /**
     * Both date helpers delegate to CtuUtil with the caller's locale and time zone.
     */
    public static String toYyyymmdd(Date date, Locale locale, TimeZone timezone) {
        return CtuUtil.formatDate(date, locale, timezone);
    }

    public static String toYyyymmddaaahmm(Date date, Locale locale, TimeZone timezone) {
        return CtuUtil.formatDateTime(date, locale, timezone);
    }

    /**
     * Convert to html text, using method
     * org.webmacro.util.HTMLEscaper.escape(String); a URL field's link as built (URL_TYPE_LINK) is kept
     */
    public static String toHtmlString(String value) {
        if (value == null) {
            return "";
        }

        // matches() requires the whole value to be one link, with an empty address or one whose
        // scheme is not javascript, vbscript or data, and text without angle brackets; a link
        // inside other text gets escaped.
        if (URL_TYPE_LINK.matcher(value).matches()) {
            return value;
        }

        // Escaping runs first so the <br /> and &nbsp; added by replaceEscapeChar stay markup.
        return replaceEscapeChar(HTMLEscaper.escape(value));
    }

    public static String toReadableFileSize(long size) {
        return FileUtil.bytesToDisplaySize(size);
    }

    public static String toReadableFileSize(int size) {
        return toReadableFileSize((long) size);
    }

    public static String escapeJavaScript(String value) {
        if (value == null) {
            return "";
        }
        return StringEscapeUtils.escapeEcmaScript(value);
    }

    public static Object removeElement(List<?> list, Integer index) {
        if (list == null) {
            return null;
        }

        // intValue() selects removal by position rather than remove(Object); a null index throws
        // NullPointerException.
        return list.remove(index.intValue());
    }

    public static Object getArrayValue(Object[] array, int index) {
        if (array == null || array.length == 0) {
            return null;
        }

        // Null or empty arrays give null; any other out-of-range index throws
        // ArrayIndexOutOfBoundsException.
        return array[index];
    }

    public static int indexOfArray(Object[] array, Object obj) {
        return AppUtil.indexOfArray(array, obj);
    }

    public static int getRemainder(int value1, int value2) {
        // Java's % keeps the dividend's sign, so -7 % 3 is -1; a zero divisor throws
        // ArithmeticException.
        return value1 % value2;
    }

    public static int divideAndCeil(int value1, int value2) {
        // Dividing in double avoids integer truncation: 7 / 2 = 3.5, whose ceiling is 4.
        return (int) Math.ceil((double) value1 / value2);
    }

    public static CtuDate now() {
        CtuDate now = new CtuDate();
        now.setToToday();
        return now;
    }

    private static String replaceEscapeChar(String str) {
        StringBuilder string = new StringBuilder();
        for (char c : str.toCharArray()) {
            if (c == '\n') {
                // Each newline becomes "<br />" followed by the newline, and each tab becomes four
                // non-breaking spaces.
                string.append("<br />\n");
            } else if (c == '\t') {
                string.append("&nbsp;&nbsp;&nbsp;&nbsp;");
            } else {
                string.append(c);
            }
        }
        return string.toString();
    }
}
