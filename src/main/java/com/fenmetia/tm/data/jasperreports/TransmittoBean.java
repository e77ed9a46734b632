/*
 * Carries the header fields of one transmittal as strings, all null until set, together with its
 * detail lines in two forms: the TransmittoDetailBean list and a JRBeanCollectionDataSource. The
 * two are stored independently, and nothing here builds the data source from the list, so whoever
 * fills the bean must set both if the report reads both. Every accessor only reads or replaces its
 * own field.
 */
package com.fenmetia.tm.data.jasperreports;

import java.util.List;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;

/**
 * The header of a transmittal report and its lines (subBeans, also handed to the report as a data
 * source).
 */
public class TransmittoBean {

	private String transmittoSn;
	private String date;
	private String projname;
	private String projcode;
	private String organizationName;
	private String unitName;
	private String attention;
	private String attentionCC;
	private String authority;
	private String jobNo;
	private String originalSn;
	private String refNo;
	private String remarks;
	/**
	 * Filled only through setSubBase, whose name differs from its getter getSubBeans; under
	 * JavaBeans naming this makes subBeans a read-only property.
	 */
	private List<TransmittoDetailBean> subBeans;
	/**
	 * Starts null, so getTransmittalSubDS returns null until setTransmittalSubDS is called.
	 */
	private JRBeanCollectionDataSource transmittalSubDS;

	/**
	 * Keeps the caller's list reference itself, so later changes to that list show through
	 * getSubBeans.
	 */
	public void setSubBase(List<TransmittoDetailBean> subBeans) {
		this.subBeans = subBeans;
	}

	public String getTransmittoSn() {
		return transmittoSn;
	}

	public void setTransmittoSn(String transmittoSn) {
		this.transmittoSn = transmittoSn;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getProjname() {
		return projname;
	}

	public void setProjname(String projname) {
		this.projname = projname;
	}

	public String getProjcode() {
		return projcode;
	}

	public void setProjcode(String projcode) {
		this.projcode = projcode;
	}

	public String getOrganizationName() {
		return organizationName;
	}

	public void setOrganizationName(String organizationName) {
		this.organizationName = organizationName;
	}

	public String getUnitName() {
		return unitName;
	}

	public void setUnitName(String unitName) {
		this.unitName = unitName;
	}

	public String getAttention() {
		return attention;
	}

	public void setAttention(String attention) {
		this.attention = attention;
	}

	public String getAttentionCC() {
		return attentionCC;
	}

	public void setAttentionCC(String attentionCC) {
		this.attentionCC = attentionCC;
	}

	public String getAuthority() {
		return authority;
	}

	public void setAuthority(String authority) {
		this.authority = authority;
	}

	public String getOriginalSn() {
		return originalSn;
	}

	public void setOriginalSn(String originalSn) {
		this.originalSn = originalSn;
	}

	public String getJobNo() {
		return jobNo;
	}

	public void setJobNo(String jobNo) {
		this.jobNo = jobNo;
	}

	public String getRefNo() {
		return refNo;
	}

	public void setRefNo(String refNo) {
		this.refNo = refNo;
	}

	public String getRemarks() {
		return remarks;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}

	public List<TransmittoDetailBean> getSubBeans() {
		return subBeans;
	}

	public JRBeanCollectionDataSource getTransmittalSubDS() {
		return transmittalSubDS;
	}

	public void setTransmittalSubDS(JRBeanCollectionDataSource transmittalSubDS) {
		this.transmittalSubDS = transmittalSubDS;
	}
}
