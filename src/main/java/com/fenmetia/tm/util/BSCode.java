/*
 * Validates dotted numeric codes such as "1.2.3", in which every segment is a digit string not
 * starting with 0, and derives a code's parent. A shared comparator sorts valid codes numerically
 * segment by segment, puts a code before its extensions, and puts invalid strings after all valid
 * ones.
 */
package com.fenmetia.tm.util;

import com.fenmetia.framework.common.StringUtil;
import com.google.common.base.Preconditions;
import com.google.common.base.Splitter;

import java.util.Comparator;

public class BSCode {
    /**
     * The only instance, since the comparator's constructor is private; it holds no state.
     */
    public static final BSCodeComparator ASCENDING = new BSCodeComparator();

    public static boolean isValid(String codeToCheck) {
        if (StringUtil.isBlank(codeToCheck)) {
            return false;
        }

        // Splitter keeps empty strings, so "1..2" or "1." yields an empty segment and fails.
        for (String segment : Splitter.on('.').split(codeToCheck)) {
            if (!isValidBsCodeSegment(segment)) {
                return false;
            }
        }

        return true;
    }

    public static String getParentCode(String code) {
        // Throws IllegalArgumentException for an invalid code; "1.2.3" gives "1.2", and a single
        // segment such as "7" gives the empty string.
        Preconditions.checkArgument(isValid(code), "%s is not a valid BSCode", code);

        int index = code.lastIndexOf('.');
        if (index == -1) {
            return "";
        }

        return code.substring(0, index);
    }

    public static boolean hasParentCode(String code) {
        Preconditions.checkArgument(isValid(code), "%s is not a valid BSCode", code);
        return (code.lastIndexOf('.') != -1);
    }

    /**
     * Determine the valid BSCode segment. It must be number and not start with 0
     */
    private static boolean isValidBsCodeSegment(String segment) {
        for (char c : segment.toCharArray()) {
            if (!Character.isDigit(c)) {
                return false;
            }
        }

        // No blank or start with 0
        return !segment.isEmpty() && !segment.startsWith("0");
    }

    public static class BSCodeComparator implements Comparator<String> {
        private BSCodeComparator() {
        }

        @Override
        public int compare(String codeA, String codeB) {
            // Valid BSCode is sorted lower
            if (!BSCode.isValid(codeA)) {
                // Two invalid strings fall back to plain String order; an invalid A against a
                // valid B returns 1, placing A last.
                return BSCode.isValid(codeB) ? 1 : codeA.compareTo(codeB);
            } else if (!BSCode.isValid(codeB)) {
                return -1;
            }

            // The validity checks above rule out empty segments, so parseInt below sees only digit
            // strings.
            String[] CharsOfCodeA = codeA.split("\\.");
            String[] CharsOfCodeB = codeB.split("\\.");
            int minLength = Math.min(CharsOfCodeA.length, CharsOfCodeB.length);

            for (int i = 0; i < minLength; i++) {
                int CodeCharA = Integer.parseInt(CharsOfCodeA[i]);
                int CodeCharB = Integer.parseInt(CharsOfCodeB[i]);
                if (CodeCharA != CodeCharB) {
                    // Both values are non-negative, so the difference cannot overflow; "1.9"
                    // against "1.10" gives 9 - 10 = -1, unlike string order.
                    return CodeCharA - CodeCharB;
                }
            }

            // Prefix of code is sorted first, e.g. 1.2 before 1.2.3
            return CharsOfCodeA.length - CharsOfCodeB.length;
        }
    }
}
