package com.fenmetia.framework.common;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.regex.Pattern;

/**
 * Null-safe string tests and conversions shared by the server and servlet layers.
 */
public class StringUtil {

    private static final Pattern EMAIL_PATTERN =
            Pattern.compile("^[A-Za-z0-9._%+'-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

    /**
     * True for null, "" and a string of whitespace only.
     */
    public static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    public static boolean isEmptyOrBlank(String s) {
        return s == null || s.isEmpty() || isBlank(s);
    }

    /**
     * The capitalised form stored beside a name so that names compare without case: trimmed and
     * upper-cased, "" for null. " Acme Ltd " gives "ACME LTD".
     */
    public static String makeNameCap(String name) {
        if (name == null) {
            return "";
        }
        return name.trim().toUpperCase();
    }

    /**
     * An ASCII letter or digit.
     */
    public static boolean isAlphanum(char ch) {
        return (ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z') || (ch >= '0' && ch <= '9');
    }

    /**
     * True when the string is not empty and holds ASCII letters only.
     */
    public static boolean isAlphabetic(String s) {
        if (s == null || s.isEmpty()) {
            return false;
        }
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            if (!((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z'))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Standard Base64 text of the bytes, or null for null.
     */
    public static String encodeBase64(byte[] data) {
        if (data == null) {
            return null;
        }
        return Base64.getEncoder().encodeToString(data);
    }

    /**
     * URL-encodes the text as UTF-8 form data; null gives "".
     */
    public static String encodeUrl(String s) {
        if (s == null) {
            return "";
        }
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    /**
     * Turns full-width forms (U+FF01..U+FF5E) into their ASCII counterparts and the ideographic
     * space into a plain space, so "ＡＢＣ１２３" gives "ABC123". Null stays null.
     */
    public static String toHalfWidth(String s) {
        if (s == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            if (ch == '\u3000') {
                sb.append(' ');
            } else if (ch >= '\uFF01' && ch <= '\uFF5E') {
                sb.append((char) (ch - 0xFEE0));
            } else {
                sb.append(ch);
            }
        }
        return sb.toString();
    }

    /**
     * A single address of the form local@domain.tld; surrounding spaces are ignored.
     */
    public static boolean isValidEmailAddress(String email) {
        if (isBlank(email)) {
            return false;
        }
        return EMAIL_PATTERN.matcher(email.trim()).matches();
    }

    /**
     * The trimmed text as an int, or defaultValue when it is null or not an integer.
     */
    public static int parseInteger(String s, int defaultValue) {
        if (s == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * Writes every character outside 7-bit ASCII as an HTML numeric reference, so "台北" gives
     * "&#21488;&#21271;" and mail bodies survive any transfer charset. Null gives "".
     */
    public static String toHTMLAscii(String s) {
        if (s == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); ) {
            int cp = s.codePointAt(i);
            if (cp < 128) {
                sb.append((char) cp);
            } else {
                sb.append("&#").append(cp).append(';');
            }
            i += Character.charCount(cp);
        }
        return sb.toString();
    }
}
