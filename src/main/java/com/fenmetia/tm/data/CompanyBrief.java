/*
 * Carries a summary of one company account, with identifiers, status code, plan, limits and two
 * day values rendered through CtuDate, read from a fifteen-column query row or filled by setters.
 * String getters turn null into an empty string, while isActive and isSuspended read the raw
 * status field. The FormBean methods turn every readable property, derived ones such as expDate
 * and active included, into FormSetting entries named from the property plus an optional serial
 * suffix, then mark any labels recorded earlier.
 */
package com.fenmetia.tm.data;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.servlet.FormBean;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.db.CtuResultSetAdapter;

import java.beans.PropertyDescriptor;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.beanutils.PropertyUtilsBean;

public class CompanyBrief implements FormBean {
	private int companyKey;
	private String domainId;
	private String companyId;
	private String companyName;
	private String companyHeader;
	private String companyStatus;
	private String pricePlan;
	/**
	 * Day value handed to CtuDate by getExpDate; a value CtuDate cannot handle produces an empty
	 * string there.
	 */
	private int expiration;
	private int namedUserLimit;
	private int floatingUserLimit;
	private int borrowedUserAccounts;
	private int borrowedUserAccountDueDate;
	private int eztwBorrowedCounts;
	private int diskQuota;
	private int distributedDocServerLimit;

	public CompanyBrief() {
		
	}

	/**
	 * Maps columns 1 to 15 by position in the order the fields are declared, so the query's select
	 * list must keep that order.
	 */
	public CompanyBrief(ResultSet rs) throws SQLException {
		CtuResultSetAdapter _rs = new CtuResultSetAdapter(rs);
		this.companyKey = _rs.getInt(1);
		this.domainId = _rs.getString(2);
		this.companyId = _rs.getString(3);
		this.companyName = _rs.getString(4);
		this.companyHeader = _rs.getString(5);
		this.companyStatus = _rs.getString(6);
		this.pricePlan = _rs.getString(7);
		this.expiration = _rs.getInt(8);
		this.namedUserLimit = _rs.getInt(9);
		this.floatingUserLimit = _rs.getInt(10);
		this.borrowedUserAccounts = _rs.getInt(11);
		this.borrowedUserAccountDueDate = _rs.getInt(12);
		this.eztwBorrowedCounts = _rs.getInt(13);
		this.diskQuota = _rs.getInt(14);
		this.distributedDocServerLimit = _rs.getInt(15);
	}
	
	/**
	 * Compares the raw field to the exact code "A"; a null status throws NullPointerException
	 * here, whereas getCompanyStatus would return an empty string.
	 */
	public boolean isActive() {
		return this.companyStatus.equals("A");
	}
	
	public boolean isSuspended() {
		return this.companyStatus.equals("S");
	}

	/**
	 * Any exception from building or printing the CtuDate yields an empty string instead of
	 * propagating.
	 */
	public String getExpDate() {
		try {
			return new CtuDate(this.expiration).toString();
		} catch (Exception ex) {
			return "";
		}
	}

	/**
	 * @return the companyKey
	 */
	public int getCompanyKey() {
		return companyKey;
	}

	/**
	 * @param companyKey the companyKey to set
	 */
	public void setCompanyKey(int companyKey) {
		this.companyKey = companyKey;
	}

	/**
	 * @return the domainId
	 */
	public String getDomainId() {
		// Like the other String getters, maps null to an empty string; the setters store null as
		// given.
		return domainId==null?(""):(domainId);
	}

	/**
	 * @param domainId the domainId to set
	 */
	public void setDomainId(String domainId) {
		this.domainId = domainId;
	}

	/**
	 * @return the companyId
	 */
	public String getCompanyId() {
		return companyId==null?(""):(companyId);
	}

	/**
	 * @param companyId the companyId to set
	 */
	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}

	/**
	 * @return the companyName
	 */
	public String getCompanyName() {
		return companyName==null?(""):(companyName);
	}

	/**
	 * @param companyName the companyName to set
	 */
	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	/**
	 * @return the companyHeader
	 */
	public String getCompanyHeader() {
		return companyHeader==null?(""):(companyHeader);
	}

	/**
	 * @param companyHeader the companyHeader to set
	 */
	public void setCompanyHeader(String companyHeader) {
		this.companyHeader = companyHeader;
	}

	/**
	 * @return the companyStatus
	 */
	public String getCompanyStatus() {
		return companyStatus==null?(""):(companyStatus);
	}

	/**
	 * @param companyStatus the companyStatus to set
	 */
	public void setCompanyStatus(String companyStatus) {
		this.companyStatus = companyStatus;
	}

	/**
	 * @return the pricePlan
	 */
	public String getPricePlan() {
		return pricePlan==null?(""):(pricePlan);
	}

	/**
	 * @param pricePlan the pricePlan to set
	 */
	public void setPricePlan(String pricePlan) {
		this.pricePlan = pricePlan;
	}

	/**
	 * @return the expiration
	 */
	public int getExpiration() {
		return expiration;
	}

	/**
	 * @param expiration the expiration to set
	 */
	public void setExpiration(int expiration) {
		this.expiration = expiration;
	}

	/**
	 * @return the namedUserLimit
	 */
	public int getNamedUserLimit() {
		return namedUserLimit;
	}

	/**
	 * @param namedUserLimit the namedUserLimit to set
	 */
	public void setNamedUserLimit(int namedUserLimit) {
		this.namedUserLimit = namedUserLimit;
	}

	/**
	 * @return the floatingUserLimit
	 */
	public int getFloatingUserLimit() {
		return floatingUserLimit;
	}

	/**
	 * @param floatingUserLimit the floatingUserLimit to set
	 */
	public void setFloatingUserLimit(int floatingUserLimit) {
		this.floatingUserLimit = floatingUserLimit;
	}

	/**
	 * @return the borrowedUserAccounts
	 */
	public int getBorrowedUserAccounts() {
		return borrowedUserAccounts;
	}

	/**
	 * @param borrowedUserAccounts the borrowedUserAccounts to set
	 */
	public void setBorrowedUserAccounts(int borrowedUserAccounts) {
		this.borrowedUserAccounts = borrowedUserAccounts;
	}

	/**
	 * @return the borrowedUserAccountDueDate
	 */
	public int getBorrowedUserAccountDueDate() {
		return borrowedUserAccountDueDate;
	}

	/**
	 * @param borrowedUserAccountDueDate the borrowedUserAccountDueDate to set
	 */
	public void setBorrowedUserAccountDueDate(int borrowedUserAccountDueDate) {
		this.borrowedUserAccountDueDate = borrowedUserAccountDueDate;
	}

	/**
	 * @return the eztwBorrowedCounts
	 */
	public int getEztwBorrowedCounts() {
		return eztwBorrowedCounts;
	}

	/**
	 * @param eztwBorrowedCounts the eztwBorrowedCounts to set
	 */
	public void setEztwBorrowedCounts(int eztwBorrowedCounts) {
		this.eztwBorrowedCounts = eztwBorrowedCounts;
	}

	/**
	 * @return the diskQuota
	 */
	public int getDiskQuota() {
		return diskQuota;
	}

	/**
	 * @param diskQuota the diskQuota to set
	 */
	public void setDiskQuota(int diskQuota) {
		this.diskQuota = diskQuota;
	}

	/**
	 * @return the distributedDocServerLimit
	 */
	public int getDistributedDocServerLimit() {
		return distributedDocServerLimit;
	}

	/**
	 * @param distributedDocServerLimit the distributedDocServerLimit to set
	 */
	public void setDistributedDocServerLimit(int distributedDocServerLimit) {
		this.distributedDocServerLimit = distributedDocServerLimit;
	}

	/**
	 * Same conversion as getExpDate but for borrowedUserAccountDueDate; it also appears in the
	 * form as the read-only property borrowedUserAccountExpDate.
	 */
	public String getBorrowedUserAccountExpDate() {
		try {
			return new CtuDate(this.borrowedUserAccountDueDate).toString();
		} catch (Exception ex) {
			return "";
		}
	}

// FormBean implementation
	private int beanSerialNumber = -1;
	/**
	 * Affects names built afterwards: markLabel stores raw property names and the suffix is
	 * applied only when toFormSetting runs.
	 */
	@Override
	public void setBeanSerialNumber(int serialNumber) {
		this.beanSerialNumber = serialNumber;
	}
	public int getBeanSerialNumber() {
		return beanSerialNumber;
	}

	/**
	 * Grows with every markLabel call, duplicates included, and is never emptied.
	 */
	private List<String> invalidFieldNames = new ArrayList<>();
	@Override
	public void markLabel(String name) {
		invalidFieldNames.add(name);
	}
	private void markFormSettingLabel(FormSetting fs) {
		for (String label : invalidFieldNames) {
			fs.markLabel(computeInputColumnName(label));
		}
	}

	private PropertyUtilsBean pUtil = new PropertyUtilsBean();

	@Override
	public String getValue(String name) {
		try {
			// Boolean getters are read too, so active becomes "true" or "false", or an empty
			// string when a null status makes isActive throw.
			return pUtil.getSimpleProperty(this, name).toString();
		} catch (Exception ex) {
			return "";
		}
	}

	/**
	 * Serial -1 keeps the converted name unchanged; serial 0 or more appends "_" and the number,
	 * so companyName with serial 2 becomes its converted name plus "_2".
	 */
	private String computeInputColumnName(String propertyName) {
		if (beanSerialNumber < 0)
			return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName);
		return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName) + "_" + beanSerialNumber;
	}

	@Override
	public void toFormSetting(FormSetting fs) {
		try {
			// The descriptor list includes getter-only properties such as expDate and suspended as
			// well as read-write ones such as beanSerialNumber, each written as a string.
			PropertyDescriptor[] descriptors = pUtil.getPropertyDescriptors(this);
            for (int i=0; i<descriptors.length; i++) {
            	String propertyName = descriptors[i].getName();
            	String inputColumnName = computeInputColumnName(propertyName);
            	fs.put(inputColumnName, getValue(propertyName));
            }		
		} catch (Exception ex) {}
		// Runs even when property copying fails part-way, since it sits outside the try; labels
		// are always marked after the values are put.
		markFormSettingLabel(fs);
	}
}
