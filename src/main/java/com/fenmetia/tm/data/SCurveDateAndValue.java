/*
 * Holds one dated float value with show and aggregate flags, keeping the date as a plain int in
 * YYYYMMDD form and building a CtuDate only when it is read.
 */
package com.fenmetia.tm.data;

import com.fenmetia.framework.common.CtuDate;

import java.text.DecimalFormat;

public class SCurveDateAndValue {
	private int date = 0;
	private float value = 0;
	private boolean isShow = false;
	private boolean isAggr = false;

	/**
	 * Builds a new CtuDate from the stored int on each call and returns null if that construction
	 * throws.
	 */
	public CtuDate getDate() {
		CtuDate result = null;
		try {
			result = new CtuDate(date);
		} catch (Exception ex) {
		}

		return result;
	}

	/**
	 * A null or empty date is ignored, so the earlier stored date stays.
	 */
	public void setDate(CtuDate date) {
		if (date != null && !date.isEmpty()) {
			this.date = date.getYYYYMMDD();
		}
	}

	public void setDateValue(int theDate) {
		this.date = theDate;
	}

	public int getDateValue(){
		return date;
	}
	
	public float getValue() {
		return value;
	}
	
	public String getValueStr(){
		// Always two decimals: 12.5f gives "12.50".
		DecimalFormat df = new DecimalFormat("0.00");
		return df.format(getValue());
	}

	public void setValue(float value) {

		this.value = value;
	}

	public boolean isShow() {
		return isShow;
	}

	public void setShow(boolean isShow) {
		this.isShow = isShow;
	}

	/**
	 * Returns the show flag, the same value as isShow.
	 */
	public boolean haveValue() {
		return isShow;
	}

	public void setAggr(boolean isAggr) {
		this.isAggr = isAggr;
	}

	public boolean isAggr() {
		return isAggr;
	}
}
