/*
 * Represents a revenue entry of a finance record, with customer details and an estimated invoice
 * date, and maps the generic primary key onto revenueObjKey.
 */
package com.fenmetia.tm.data;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.sql.Timestamp;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class FinanceRevenue extends FinanceRecord {
	private int revenueObjKey;
	private int customerKey;
	private String customerId;	
	private String customerName;
	/**
	 * Stays out of the JSON while null because of NON_NULL, as do null customer strings. The int
	 * keys are always written.
	 */
	private Timestamp estimatedInvoiceDate;


	public int getRevenueObjKey() {
		return revenueObjKey;
	}
	public void setRevenueObjKey(int revenueObjKey) {
		this.revenueObjKey = revenueObjKey;
	}
	public int getCustomerKey() {
		return customerKey;
	}
	public void setCustomerKey(int customerKey) {
		this.customerKey = customerKey;
	}
	public String getCustomerId() {
		return customerId;
	}
	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}
	public String getCustomerName() {
		return customerName;
	}
	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}
	/**
	 * Marked ignored so Jackson does not write the key a second time beside revenueObjKey.
	 * setPrimaryKey updates revenueObjKey.
	 */
	@JsonIgnore
	public int getPrimaryKey() {
		return this.revenueObjKey;
	}
	@Override
	public void setPrimaryKey(int primaryKey) {
		this.revenueObjKey = primaryKey;
	}
	
	public Timestamp getEstimatedInvoiceDate() {
		return estimatedInvoiceDate;
	}
	public void setEstimatedInvoiceDate(Timestamp estimatedInvoiceDate) {
		this.estimatedInvoiceDate = estimatedInvoiceDate;
	}

}
