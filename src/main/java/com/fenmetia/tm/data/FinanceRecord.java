/*
 * Shared state of a revenue or expense record, filled in one pass by setData from a result set and
 * afterwards changeable through the setters. The amount helper turns each NULL amount column into
 * zero, and the fields start at zero, so a record read by setData has non-null amounts. The
 * primary key is left to each subclass, since setData reads only the columns named here.
 */
package com.fenmetia.tm.data;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

/**
 * The columns that finance_revenue and finance_expense share. A subclass names its own primary
 * key column and maps getPrimaryKey/setPrimaryKey onto it. The three amounts start at zero and a
 * NULL amount column reads as zero, so they are never null (FinanceDao and the finance report
 * call methods on them).
 */
public abstract class FinanceRecord {
	private int companyKey;
	private int projObjKey;
	private int parentObjKey;
	private int createdBy;
	private String createdById;
	private String createdByName;
	private Timestamp createdAt;
	private Timestamp lastModifiedAt;
	private String description;
	private Timestamp estimatedDate;
	private BigDecimal estimatedAmount = BigDecimal.ZERO;
	private Timestamp invoiceDate;
	private BigDecimal invoiceAmount = BigDecimal.ZERO;
	private String invoiceNumber;
	private Timestamp actualDate;
	private BigDecimal actualAmount = BigDecimal.ZERO;
	private String remark;
	private boolean archived;
	private int attachmentCount;

	/**
	 * A subclass maps this onto its own key column and must fill it itself, because setData never
	 * reads a primary key.
	 */
	public abstract int getPrimaryKey();

	public abstract void setPrimaryKey(int primaryKey);

	/**
	 * Reads the shared columns of FinanceDao's revenue/expense select: the table's own columns,
	 * the creator's id and name (created_by_id, created_by_name) and attachment_count. NULL keys and
	 * counts read as 0.
	 */
	public void setData(ResultSet rs) throws SQLException {
		// Each column is looked up by its label, so a select list lacking any of these names, the
		// joined created_by_id, created_by_name and attachment_count included, makes the matching
		// get call throw SQLException.
		this.companyKey = rs.getInt("company_key");
		this.projObjKey = rs.getInt("proj_obj_key");
		this.parentObjKey = rs.getInt("parent_obj_key");
		this.createdBy = rs.getInt("created_by");
		this.createdById = rs.getString("created_by_id");
		this.createdByName = rs.getString("created_by_name");
		// Timestamps are kept as the driver returns them, so a NULL date stays null; only the
		// three amounts get a zero fallback.
		this.createdAt = rs.getTimestamp("created_at");
		this.lastModifiedAt = rs.getTimestamp("last_modified_at");
		this.description = rs.getString("description");
		this.estimatedDate = rs.getTimestamp("estimated_date");
		// Without amount, a NULL column would overwrite the zero default with null.
		this.estimatedAmount = amount(rs.getBigDecimal("estimated_amount"));
		this.invoiceDate = rs.getTimestamp("invoice_date");
		this.invoiceAmount = amount(rs.getBigDecimal("invoice_amount"));
		this.invoiceNumber = rs.getString("invoice_number");
		this.actualDate = rs.getTimestamp("actual_date");
		this.actualAmount = amount(rs.getBigDecimal("actual_amount"));
		this.remark = rs.getString("remark");
		// True only for the exact string "Y"; "y", "N", NULL or any other value read as false.
		this.archived = "Y".equals(rs.getString("is_archived_flag"));
		this.attachmentCount = rs.getInt("attachment_count");
	}

	/**
	 * Returns the shared BigDecimal.ZERO constant for null; it is immutable, so no record can
	 * change it for another.
	 */
	private static BigDecimal amount(BigDecimal value) {
		return value == null ? BigDecimal.ZERO : value;
	}

	public int getCompanyKey() {
		return companyKey;
	}
	public void setCompanyKey(int companyKey) {
		this.companyKey = companyKey;
	}
	public int getProjObjKey() {
		return projObjKey;
	}
	public void setProjObjKey(int projObjKey) {
		this.projObjKey = projObjKey;
	}
	public int getParentObjKey() {
		return parentObjKey;
	}
	public void setParentObjKey(int parentObjKey) {
		this.parentObjKey = parentObjKey;
	}
	public int getCreatedBy() {
		return createdBy;
	}
	public void setCreatedBy(int createdBy) {
		this.createdBy = createdBy;
	}
	/**
	 * createdById and createdByName have no setters, so setData is the only place they get a
	 * value.
	 */
	public String getCreatedById() {
		return createdById;
	}
	public String getCreatedByName() {
		return createdByName;
	}
	public Timestamp getCreatedAt() {
		return createdAt;
	}
	public void setCreatedAt(Timestamp createdAt) {
		this.createdAt = createdAt;
	}
	public Timestamp getLastModifiedAt() {
		return lastModifiedAt;
	}
	public void setLastModifiedAt(Timestamp lastModifiedAt) {
		this.lastModifiedAt = lastModifiedAt;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public Timestamp getEstimatedDate() {
		return estimatedDate;
	}
	public void setEstimatedDate(Timestamp estimatedDate) {
		this.estimatedDate = estimatedDate;
	}
	public BigDecimal getEstimatedAmount() {
		return estimatedAmount;
	}
	/**
	 * Stores the value as given; the NULL-to-zero step of setData is not applied here.
	 */
	public void setEstimatedAmount(BigDecimal estimatedAmount) {
		this.estimatedAmount = estimatedAmount;
	}
	public Timestamp getInvoiceDate() {
		return invoiceDate;
	}
	public void setInvoiceDate(Timestamp invoiceDate) {
		this.invoiceDate = invoiceDate;
	}
	public BigDecimal getInvoiceAmount() {
		return invoiceAmount;
	}
	public void setInvoiceAmount(BigDecimal invoiceAmount) {
		this.invoiceAmount = invoiceAmount;
	}
	public String getInvoiceNumber() {
		return invoiceNumber;
	}
	public void setInvoiceNumber(String invoiceNumber) {
		this.invoiceNumber = invoiceNumber;
	}
	public Timestamp getActualDate() {
		return actualDate;
	}
	public void setActualDate(Timestamp actualDate) {
		this.actualDate = actualDate;
	}
	public BigDecimal getActualAmount() {
		return actualAmount;
	}
	public void setActualAmount(BigDecimal actualAmount) {
		this.actualAmount = actualAmount;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	/**
	 * Returns the flag setData derived from is_archived_flag, or the value of the last setArchived
	 * call.
	 */
	public boolean isArchived() {
		return archived;
	}
	public void setArchived(boolean archived) {
		this.archived = archived;
	}
	/**
	 * No setter exists; only setData fills this from attachment_count.
	 */
	public int getAttachmentCount() {
		return attachmentCount;
	}
}
