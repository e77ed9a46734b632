/*
 * Mutable holder that pairs a company key with a maximum shift length, exposed only through plain
 * getters and setters that check neither value.
 */
package com.fenmetia.tm.data;

public class AttendanceSetting {
    private int companyKey;
    private int shiftMaxLength;

    public int getCompanyKey() {
        return companyKey;
    }

    public void setCompanyKey(int companyKey) {
        this.companyKey = companyKey;
    }

    public int getShiftMaxLength() {
        return shiftMaxLength;
    }

    public void setShiftMaxLength(int shiftMaxLength) {
        this.shiftMaxLength = shiftMaxLength;
    }
}
