/*
 * Exposes values by sdaRefNo, their count and reference-number bounds.
 */
package com.fenmetia.tm.data;

public interface SdaEnabled {
	public String getSdaValue(int sdaRefNo);
	public int getSdaSize();
	public int getMaxSdaRefNo();
	public int getMinSdaRefNo();
}
