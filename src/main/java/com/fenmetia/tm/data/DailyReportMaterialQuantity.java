/*
 * Carries one material's usage on a daily report, together with that material's definition (name,
 * unit, quantity) and a total. toFormSetting writes the usage amount and the memo into a
 * FormSetting under keys built from the material key and a suffix supplied by the caller. The rest
 * is plain getters and setters over nullable boxed fields.
 */
package com.fenmetia.tm.data;

import com.fenmetia.framework.servlet.FormSetting;

public class DailyReportMaterialQuantity {
	private Integer dailyReportKey;
	private Integer materialObjKey;
	private Double usageAmount;
	private String memo;
	private Integer companyKey;
	private Integer rootObjKey;
	private String name;
	private String unit;
	private Integer quantity;
	private Double total;

	public DailyReportMaterialQuantity() {
	}

	public DailyReportMaterialQuantity(Integer dailyReportKey, Integer materialObjKey, Double usageAmount, String memo,
									   Integer companyKey, Integer rootObjKey, String name, String unit, Integer quantity,
									   Double total) {
		this.dailyReportKey = dailyReportKey;
		this.materialObjKey = materialObjKey;
		this.usageAmount = usageAmount;
		this.memo = memo;
		this.companyKey = companyKey;
		this.rootObjKey = rootObjKey;
		this.name = name;
		this.unit = unit;
		this.quantity = quantity;
		this.total = total;
	}

	/**
	 * For materialObjKey 12 and suffix _1 the keys are ma_usage_amount_12_1 and ma_note_12_1. The
	 * amount goes through String.valueOf rather than FormSetting.formatDouble, so 2.5 becomes 2.5,
	 * 3 becomes 3.0 and a null amount becomes the text null; a null material key puts null into
	 * both keys.
	 */
	public void toFormSetting(FormSetting fs, String suffix) {
		fs.put(String.format("ma_usage_amount_%s%s", materialObjKey, suffix), String.valueOf(getUsageAmount()));
		fs.put(String.format("ma_note_%s%s", materialObjKey, suffix), getMemo());
	}

	public Integer getDailyReportKey() {
		return dailyReportKey;
	}

	public void setDailyReportKey(Integer dailyReportKey) {
		this.dailyReportKey = dailyReportKey;
	}

	public Integer getMaterialObjKey() {
		return materialObjKey;
	}

	public void setMaterialObjKey(Integer materialObjKey) {
		this.materialObjKey = materialObjKey;
	}

	public Double getUsageAmount() {
		return usageAmount;
	}

	public void setUsageAmount(Double usageAmount) {
		this.usageAmount = usageAmount;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public Integer getCompanyKey() {
		return companyKey;
	}

	public void setCompanyKey(Integer companyKey) {
		this.companyKey = companyKey;
	}

	public Integer getRootObjKey() {
		return rootObjKey;
	}

	public void setRootObjKey(Integer rootObjKey) {
		this.rootObjKey = rootObjKey;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public Integer getQuantity() {
		return quantity;
	}

	public void setQuantity(Integer quantity) {
		this.quantity = quantity;
	}

	public Double getTotal() {
		return total;
	}

	public void setTotal(Double total) {
		this.total = total;
	}

	/**
	 * Lists all ten fields in declaration order and prints null for any that are unset.
	 */
	@Override
	public String toString() {
		return "DailyReportMaterialQuantity [dailyReportKey=" + dailyReportKey + ", materialObjKey=" + materialObjKey
				+ ", usageAmount=" + usageAmount + ", memo=" + memo + ", companyKey=" + companyKey + ", rootObjKey="
				+ rootObjKey + ", name=" + name + ", unit=" + unit + ", quantity=" + quantity + ", total=" + total + "]";
	}


}
