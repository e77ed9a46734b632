/*
 * Plain data holder for one time-sheet row tied to a report object, an issue object and a report
 * date, with amounts rt and ot stored as BigDecimal and settable from BigDecimal or double.
 */
package com.fenmetia.tm.data;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.math.BigDecimal;
import java.sql.Timestamp;

public class IssueTimeSheet {

	@JsonIgnore
	private int companyKey;
	private int reportObjKey;
	@JsonIgnore
	private int userKey;
	/**
	 * rt and ot start at zero, so a new row reads 0 rather than null; the BigDecimal setters can
	 * still store null.
	 */
	private BigDecimal rt = new BigDecimal(0);
	private BigDecimal ot = new BigDecimal(0);
	private Timestamp reportDate;
	private int issueObjKey;

	public int getCompanyKey() {
		return companyKey;
	}

	public void setCompanyKey(int companyKey) {
		this.companyKey = companyKey;
	}

	public int getReportObjKey() {
		return reportObjKey;
	}

	public void setReportObjKey(int reportObjKey) {
		this.reportObjKey = reportObjKey;
	}

	public int getUserKey() {
		return userKey;
	}

	public void setUserKey(int userKey) {
		this.userKey = userKey;
	}

	public BigDecimal getRt() {
		return rt;
	}

	public void setRt(BigDecimal rt) {
		this.rt = rt;
	}
	
	/**
	 * BigDecimal.valueOf(double) uses the double's canonical string form, so 0.1 is stored as
	 * 0.1.
	 */
	public void setRt(double rt){
		this.rt = BigDecimal.valueOf(rt);
	}

	public BigDecimal getOt() {
		return ot;
	}

	public void setOt(BigDecimal ot) {
		this.ot = ot;
	}
	
	/**
	 * Same decimal conversion as setRt(double).
	 */
	public void setOt(double ot){
		this.ot = BigDecimal.valueOf(ot);
	}

	public Timestamp getReportDate() {
		return reportDate;
	}

	public void setReportDate(Timestamp reportDate) {
		this.reportDate = reportDate;
	}

	public int getIssueObjKey() {
		return issueObjKey;
	}

	public void setIssueObjKey(int issueObjKey) {
		this.issueObjKey = issueObjKey;
	}

}
