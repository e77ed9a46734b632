/*
 * Declares indexed value getters in three families plus a size and reference-number range.
 */
package com.fenmetia.tm.data;

public interface UdaEnabled {
    public String getBiaValue(int index);
    public String getUdaValue(int index);
    public String getSdaValue(int index);
    public int getUdaSize();
    public int getMinUdaRefNo();
    public int getMaxUdaRefNo();
}
