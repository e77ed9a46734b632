/*
 * Plain holder for one delivery recipient of a document. It keeps name, postcode, address, copy
 * and extra flags, process and status codes, and send and modification times. Values are set
 * through the constructor or setters and returned unchanged. The one exception is
 * getModifiedAtFormat, which renders the modification time as text.
 */
package com.fenmetia.tm.data;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;

public class DocDeliveryRecipient {
	private int companyKey;
	private int docDeliveryKey;
	private String orgId;
	private String recipientName;
	private String recipientPostcode;
	private String recipientAddress;
	private String processId;
	private String statusCode;
	private boolean isCc;
	private boolean isEx;
	private Timestamp sendAt;
	private Timestamp modifiedAt;

	/**
	 * Takes all twelve fields at once and stores them as given, without null checks.
	 */
	public DocDeliveryRecipient(int companyKey, int docDeliveryKey, String orgId, String recipientName, String recipientPostcode,
								String recipientAddress, String processId, String statusCode, boolean isCc, boolean isEx, Timestamp sendAt, Timestamp modifiedAt) {
		this.companyKey = companyKey;
		this.docDeliveryKey = docDeliveryKey;
		this.orgId = orgId;
		this.recipientName = recipientName;
		this.recipientPostcode = recipientPostcode;
		this.recipientAddress = recipientAddress;
		this.processId = processId;
		this.statusCode = statusCode;
		this.isCc = isCc;
		this.isEx = isEx;
		this.sendAt = sendAt;
		this.modifiedAt = modifiedAt;
	}

	public int getCompanyKey() {
		return companyKey;
	}

	public void setCompanyKey(int companyKey) {
		this.companyKey = companyKey;
	}

	public int getDocDeliveryKey() {
		return docDeliveryKey;
	}

	public void setDocDeliveryKey(int docDeliveryKey) {
		this.docDeliveryKey = docDeliveryKey;
	}

	public String getOrgId() {
		return orgId;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}

	public String getRecipientName() {
		return recipientName;
	}

	/**
	 * The property is recipientName even though the parameter is spelled differently.
	 */
	public void setRecipientName(String receptorName) {
		this.recipientName = receptorName;
	}

	public String getRecipientPostcode() {
		return recipientPostcode;
	}

	public void setRecipientPostcode(String recipientPostcode) {
		this.recipientPostcode = recipientPostcode;
	}

	public String getRecipientAddress() {
		return recipientAddress;
	}

	public void setRecipientAddress(String recipientAddress) {
		this.recipientAddress = recipientAddress;
	}

	public String getProcessId() {
		return processId;
	}

	public void setProcessId(String processId) {
		this.processId = processId;
	}

	public String getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(String statusCode) {
		this.statusCode = statusCode;
	}

	/**
	 * Because the getter is isCc, bean tools see this as a boolean property named cc. The same
	 * holds for isEx.
	 */
	public boolean isCc() {
		return isCc;
	}

	public void setCc(boolean cc) {
		isCc = cc;
	}

	public boolean isEx() {
		return isEx;
	}

	public void setEx(boolean ex) {
		isEx = ex;
	}

	public Timestamp getSendAt() {
		return sendAt;
	}

	public void setSendAt(Timestamp sendAt) {
		this.sendAt = sendAt;
	}

	/**
	 * Formats as year-month-day, a space, then 24-hour hours, minutes and seconds, and returns an
	 * empty string when the time is null. A new formatter is made on each call, so no formatter
	 * state is shared between threads.
	 */
	public String getModifiedAtFormat() {
		if (modifiedAt != null) {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(modifiedAt);
		}
		return "";
	}

	public Timestamp getModifiedAt() {
		return modifiedAt;
	}

	public void setModifiedAt(Timestamp modifiedAt) {
		this.modifiedAt = modifiedAt;
	}
}
