/*
 * Carries one contract work line of a daily report: the keys that place it, the item identity and
 * unit, usage and accumulated amounts, contract quantity, a parent link, sequence and version, and
 * a difference flag with its explanation. Beyond plain accessors, the only logic is two readers
 * that turn "Y" strings into booleans. The summary flag and the difference flag handle null
 * differently, so callers must know which reader they use.
 */
package com.fenmetia.tm.data;

public class DailyReportContractWorked {
	private int companyKey;
	private int rootObjKey;
	private int dailyReportKey;
	private int contractId;
	private int reportDate;
	private String independenceNumber;
	private String combinationNumber;
	private String item;
	private String unit;
	private double usageAmount;
	/**
	 * Stored as a string flag. It is only read back through isSummary(), which compares it with
	 * "Y".
	 */
	private String isSummary;
	private String note;
	/**
	 * The contract quantity and parentId are single precision floats, while the usage and
	 * accumulated amounts are doubles.
	 */
	private float contractQuantity;
	private double accumulateAmount;
	private float parentId;
	private int seqNo;
	private int version;
	// 差異標記
	private String abnormal;
	// 差異說明
	private String abnormalMsg;

	public int getCompanyKey() {
		return companyKey;
	}

	public void setCompanyKey(int companyKey) {
		this.companyKey = companyKey;
	}

	public int getRootObjKey() {
		return rootObjKey;
	}

	public void setRootObjKey(int rootObjKey) {
		this.rootObjKey = rootObjKey;
	}

	public int getDailyReportKey() {
		return dailyReportKey;
	}

	public void setDailyReportKey(int dailyReportKey) {
		this.dailyReportKey = dailyReportKey;
	}

	public int getContractId() {
		return contractId;
	}

	/**
	 * The parameter is named id but it sets contractId.
	 */
	public void setContractId(int id) {
		this.contractId = id;
	}

	public int getReportDate() {
		return reportDate;
	}

	public void setReportDate(int reportDate) {
		this.reportDate = reportDate;
	}

	public String getIndependenceNumber() {
		return independenceNumber;
	}

	public void setIndependenceNumber(String independenceNumber) {
		this.independenceNumber = independenceNumber;
	}

	public String getCombinationNumber() {
		return combinationNumber;
	}

	public void setCombinationNumber(String combinationNumber) {
		this.combinationNumber = combinationNumber;
	}

	public String getItem() {
		return item;
	}

	public void setItem(String item) {
		this.item = item;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public double getUsageAmount() {
		return usageAmount;
	}

	public void setUsageAmount(double usageAmount) {
		this.usageAmount = usageAmount;
	}

	/**
	 * Only the exact string "Y" gives true. equals is called on the field itself, so the flag must
	 * be set before this is called. Under JavaBeans naming this method defines a boolean property
	 * "summary", while setIsSummary defines a separate write-only property "isSummary".
	 */
	public boolean isSummary() {
		return this.isSummary.equals("Y");
	}

	public void setIsSummary(String isSummary) {
		this.isSummary = isSummary;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public float getContractQuantity() {
		return contractQuantity;
	}

	public void setContractQuantity(float contractQuantity) {
		this.contractQuantity = contractQuantity;
	}

	public double getAccumulateAmount() {
		return accumulateAmount;
	}

	public void setAccumulateAmount(double accumulateAmount) {
		this.accumulateAmount = accumulateAmount;
	}

	public int getSeqNo() {
		return seqNo;
	}

	public void setSeqNo(int seqNo) {
		this.seqNo = seqNo;
	}

	public float getParentId() {
		return parentId;
	}

	/**
	 * Takes a float to match the float field, so any integer id passed here is widened to float.
	 */
	public void setParentId(float parent_id) {
		this.parentId = parent_id;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public String getAbnormal() {
		return abnormal;
	}

	public void setAbnormal(String abnormal) {
		this.abnormal = abnormal;
	}

	/**
	 * Null-safe: a null or any value other than "Y" gives false, unlike isSummary, which needs the
	 * flag to be set.
	 */
	public boolean isAbnormal() {
		return "Y".equals(abnormal);
	}

	public String getAbnormalMsg() {
		return abnormalMsg;
	}

	public void setAbnormalMsg(String abnormalMsg) {
		this.abnormalMsg = abnormalMsg;
	}
}
