/*
 * Orders ScheduleStatistics by one of the twenty values sda0 to sda19, picked by sdaRefNo,
 * ascending unless descend is "D". For sdaType 1, 8 or 11 the values compare as numbers through
 * validateString, with empty or null values first. For any other type they compare as plain
 * strings. An sdaRefNo outside 0 to 19 makes every pair equal, so a stable sort keeps the input
 * order.
 */
package com.fenmetia.tm.data;

import java.util.Comparator;

/**
 * 计划工单SDA排序
 * 
 *
 */
public class PdaComparator implements Comparator<ScheduleStatistics> {

    /**
     * Chooses the comparison: 1, 8 and 11 are numeric, and every other value is lexical.
     */
    int sdaType;
    /**
     * Selects which getSdaN getter is compared; only 0 to 19 have a case.
     */
    int sdaRefNo;
    /**
     * 降序：D
     */
    String descend;

    /**
     * Leaves sdaType and sdaRefNo at 0 and descend null, giving an ascending lexical sort on sda0.
     */
    public PdaComparator() {
    }

    public PdaComparator(int sdaType, int sdaRefNo, String descend) {
        this.sdaType = sdaType;
        this.sdaRefNo = sdaRefNo;
        this.descend = descend;
    }

    @Override
    public int compare(ScheduleStatistics o1, ScheduleStatistics o2) {
        // Stays 0 when sdaRefNo matches no case.
        int compareInt = 0;
        switch (sdaRefNo) {
        case 0:
            // Each case below has the same two branches; only the getter differs.
            if (sdaType == 1 || sdaType == 8 || sdaType == 11) {
                compareInt = validateString(o1.getSda0(), o2.getSda0());
            } else {
                // Lexical order goes character by character, so "10" sorts before "9". Neither
                // value may be null on this branch, since compareTo is called on the first and
                // reads the second.
                compareInt = o1.getSda0().compareTo(o2.getSda0());
            }
            break;
        case 1:
            if (sdaType == 1 || sdaType == 8 || sdaType == 11) {
                compareInt = validateString(o1.getSda1(), o2.getSda1());
            } else {
                compareInt = o1.getSda1().compareTo(o2.getSda1());
            }
            break;
        case 2:
            if (sdaType == 1 || sdaType == 8 || sdaType == 11) {
                compareInt = validateString(o1.getSda2(), o2.getSda2());
            } else {
                compareInt = o1.getSda2().compareTo(o2.getSda2());
            }
            break;
        case 3:
            if (sdaType == 1 || sdaType == 8 || sdaType == 11) {
                compareInt = validateString(o1.getSda3(), o2.getSda3());
            } else {
                compareInt = o1.getSda3().compareTo(o2.getSda3());
            }
            break;
        case 4:
            if (sdaType == 1 || sdaType == 8 || sdaType == 11) {
                compareInt = validateString(o1.getSda4(), o2.getSda4());
            } else {
                compareInt = o1.getSda4().compareTo(o2.getSda4());
            }
            break;
        case 5:
            if (sdaType == 1 || sdaType == 8 || sdaType == 11) {
                compareInt = validateString(o1.getSda5(), o2.getSda5());
            } else {
                compareInt = o1.getSda5().compareTo(o2.getSda5());
            }
            break;
        case 6:
            if (sdaType == 1 || sdaType == 8 || sdaType == 11) {
                compareInt = validateString(o1.getSda6(), o2.getSda6());
            } else {
                compareInt = o1.getSda6().compareTo(o2.getSda6());
            }
            break;
        case 7:
            if (sdaType == 1 || sdaType == 8 || sdaType == 11) {
                compareInt = validateString(o1.getSda7(), o2.getSda7());
            } else {
                compareInt = o1.getSda7().compareTo(o2.getSda7());
            }
            break;
        case 8:
            if (sdaType == 1 || sdaType == 8 || sdaType == 11) {
                compareInt = validateString(o1.getSda8(), o2.getSda8());
            } else {
                compareInt = o1.getSda8().compareTo(o2.getSda8());
            }
            break;
        case 9:
            if (sdaType == 1 || sdaType == 8 || sdaType == 11) {
                compareInt = validateString(o1.getSda9(), o2.getSda9());
            } else {
                compareInt = o1.getSda9().compareTo(o2.getSda9());
            }
            break;
        case 10:
            if (sdaType == 1 || sdaType == 8 || sdaType == 11) {
                compareInt = validateString(o1.getSda10(), o2.getSda10());
            } else {
                compareInt = o1.getSda10().compareTo(o2.getSda10());
            }
            break;
        case 11:
            if (sdaType == 1 || sdaType == 8 || sdaType == 11) {
                compareInt = validateString(o1.getSda11(), o2.getSda11());
            } else {
                compareInt = o1.getSda11().compareTo(o2.getSda11());
            }
            break;
        case 12:
            if (sdaType == 1 || sdaType == 8 || sdaType == 11) {
                compareInt = validateString(o1.getSda12(), o2.getSda12());
            } else {
                compareInt = o1.getSda12().compareTo(o2.getSda12());
            }
            break;
        case 13:
            if (sdaType == 1 || sdaType == 8 || sdaType == 11) {
                compareInt = validateString(o1.getSda13(), o2.getSda13());
            } else {
                compareInt = o1.getSda13().compareTo(o2.getSda13());
            }
            break;
        case 14:
            if (sdaType == 1 || sdaType == 8 || sdaType == 11) {
                compareInt = validateString(o1.getSda14(), o2.getSda14());
            } else {
                compareInt = o1.getSda14().compareTo(o2.getSda14());
            }
            break;
        case 15:
            if (sdaType == 1 || sdaType == 8 || sdaType == 11) {
                compareInt = validateString(o1.getSda15(), o2.getSda15());
            } else {
                compareInt = o1.getSda15().compareTo(o2.getSda15());
            }
            break;
        case 16:
            if (sdaType == 1 || sdaType == 8 || sdaType == 11) {
                compareInt = validateString(o1.getSda16(), o2.getSda16());
            } else {
                compareInt = o1.getSda16().compareTo(o2.getSda16());
            }
            break;
        case 17:
            if (sdaType == 1 || sdaType == 8 || sdaType == 11) {
                compareInt = validateString(o1.getSda17(), o2.getSda17());
            } else {
                compareInt = o1.getSda17().compareTo(o2.getSda17());
            }
            break;
        case 18:
            if (sdaType == 1 || sdaType == 8 || sdaType == 11) {
                compareInt = validateString(o1.getSda18(), o2.getSda18());
            } else {
                compareInt = o1.getSda18().compareTo(o2.getSda18());
            }
            break;
        case 19:
            if (sdaType == 1 || sdaType == 8 || sdaType == 11) {
                compareInt = validateString(o1.getSda19(), o2.getSda19());
            } else {
                compareInt = o1.getSda19().compareTo(o2.getSda19());
            }
            break;
        default:
            break;
        }

        // Descending reverses the sign after the column compare, so in "D" order empty numeric
        // values go last.
        if ("D".equals(descend)) {
            compareInt = -1 * compareInt;
        }
        return compareInt;
    }

    /**
     * Null and "" count as empty and sort before any non-empty value: ("", "5") gives -1, ("7",
     * null) gives 1 and (null, "") gives 0. Both non-empty values must parse as doubles, or
     * NumberFormatException reaches the caller.
     */
    public int validateString(String a, String b) {
        if (a == null || a.length() <= 0) {
            return (b == null || b.length() <= 0) ? 0 : -1;
        } else if (b == null || b.length() <= 0) {
            return 1;
        }

        // Commas are removed before parsing, so "1,200.5" against "950" compares 1200.5 with 950
        // and returns 1.
        if (sdaType == 1 || sdaType == 11) {
            a = a.replace(",", "");
            b = b.replace(",", "");
            // Double.compare orders NaN above every number and -0.0 below 0.0, unlike the > and <
            // tests used for type 8.
            double aDou = Double.valueOf(a);
            double bDou = Double.valueOf(b);
            return Double.compare(aDou, bDou);
        } else if (sdaType == 8) {
            Double da = Double.valueOf(a);
            Double db = Double.valueOf(b);
            // If either value is NaN, neither test holds and the result falls through to 0.
            if (da > db) {
                return 1;
            } else if (da < db) {
                return -1;
            }
        }
        // Reached for equal type-8 values, or when called directly with an sdaType other than 1, 8
        // and 11.
        return 0;
    }

}
