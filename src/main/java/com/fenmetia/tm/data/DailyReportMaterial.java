/*
 * Plain holder for one material definition of a company and root object: its key, name, unit,
 * quantity and sequence number.
 */
package com.fenmetia.tm.data;

public class DailyReportMaterial {
	/**
	 * Every field is a boxed type and stays null until set; the no-argument constructor leaves all
	 * of them null, so callers that unbox a getter result must allow for that.
	 */
	private Integer companyKey;
	private Integer rootObjKey;
	private Integer materialObjKey;
	private String name;
	private String unit;
	private Double quantity;
	private Integer seqNo;

	public DailyReportMaterial() {
	}

	/**
	 * Stores each argument as given, without checks, so nulls are kept.
	 */
	public DailyReportMaterial(Integer companyKey, Integer rootObjKey, Integer materialObjKey, String name, String unit,
							   Double quantity, Integer seqNo) {
		this.companyKey = companyKey;
		this.rootObjKey = rootObjKey;
		this.materialObjKey = materialObjKey;
		this.name = name;
		this.unit = unit;
		this.quantity = quantity;
		this.seqNo = seqNo;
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

	public Integer getMaterialObjKey() {
		return materialObjKey;
	}

	public void setMaterialObjKey(Integer materialObjKey) {
		this.materialObjKey = materialObjKey;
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

	public Double getQuantity() {
		return quantity;
	}

	public void setQuantity(Double quantity) {
		this.quantity = quantity;
	}

	public Integer getSeqNo() {
		return seqNo;
	}

	public void setSeqNo(Integer seqNo) {
		this.seqNo = seqNo;
	}


}
