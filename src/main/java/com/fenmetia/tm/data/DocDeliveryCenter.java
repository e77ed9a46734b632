/*
 * Holds one delivery center's fields as a plain mutable bean: each private field has a getter that
 * returns it and a setter that assigns it, with no checks, conversions or defaults beyond Java's
 * own.
 */
package com.fenmetia.tm.data;

import java.sql.Timestamp;

/**
 * A delivery center of the digital record exchange, as the center synchronization reads it and
 * DocDeliveryCenterDao stores it.
 */
public class DocDeliveryCenter {

	/**
	 * Every String field starts as null and stays so until its setter runs.
	 */
	private String centerId;
	private String orgId;
	private String unitId;
	private String orgUnitName;
	/**
	 * A primitive int, so a center whose status is never set reads 0, not null.
	 */
	private int activeStatus;
	private String relatedOrgUnitId;
	private String relatedAttribute;
	private String cryptoType;
	private Timestamp modifiedTime;

	public String getCenterId() {
		return centerId;
	}

	public void setCenterId(String centerId) {
		this.centerId = centerId;
	}

	public String getOrgId() {
		return orgId;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}

	public String getUnitId() {
		return unitId;
	}

	public void setUnitId(String unitId) {
		this.unitId = unitId;
	}

	public String getOrgUnitName() {
		return orgUnitName;
	}

	public void setOrgUnitName(String orgUnitName) {
		this.orgUnitName = orgUnitName;
	}

	public int getActiveStatus() {
		return activeStatus;
	}

	public void setActiveStatus(int activeStatus) {
		this.activeStatus = activeStatus;
	}

	public String getRelatedOrgUnitId() {
		return relatedOrgUnitId;
	}

	public void setRelatedOrgUnitId(String relatedOrgUnitId) {
		this.relatedOrgUnitId = relatedOrgUnitId;
	}

	public String getRelatedAttribute() {
		return relatedAttribute;
	}

	public void setRelatedAttribute(String relatedAttribute) {
		this.relatedAttribute = relatedAttribute;
	}

	public String getCryptoType() {
		return cryptoType;
	}

	public void setCryptoType(String cryptoType) {
		this.cryptoType = cryptoType;
	}

	public Timestamp getModifiedTime() {
		return modifiedTime;
	}

	/**
	 * Keeps the caller's Timestamp object itself; Timestamp is mutable, so later changes to that
	 * object show through getModifiedTime.
	 */
	public void setModifiedTime(Timestamp modifiedTime) {
		this.modifiedTime = modifiedTime;
	}
}
