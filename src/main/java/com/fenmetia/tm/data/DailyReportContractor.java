/*
 * Represents one contractor organisation on a project's daily report, built from a query row, from
 * explicit values, or as a placeholder for a user's own organisation. Organisation key 0 means the
 * internal company, and a vendor's or customer's org key is used otherwise; fetchOrgObjKey maps a
 * user to this key and canDelete relies on it. Placeholders hold -99999.0 as money, which the
 * string getters show as "". For forms, toFormSetting writes each bean property into a FormSetting
 * under names built by CtuUtil, adding the serial number as a suffix when one is set, and then
 * marks the labels gathered by markLabel.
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

public class DailyReportContractor implements FormBean {

	/**
	 * Reads columns 1 to 11 by position, so the query's column order must match these assignments.
	 * The caller must already have the cursor on the row.
	 */
	public DailyReportContractor(ResultSet rs) throws SQLException {
		CtuResultSetAdapter _rs = new CtuResultSetAdapter(rs);
		companyKey = _rs.getInt(1);
		rootObjKey = _rs.getInt(2);
		orgObjKey = _rs.getInt(3);
		orgName = _rs.getString(4);
		formNo = _rs.getString(5);
		commencementDate = _rs.getInt(6);
		scheduledCompletionDate = _rs.getInt(7);
		contractMoney = _rs.getDouble(8);
		changedContractMoney = _rs.getDouble(9);
		changedTimes = _rs.getInt(10);
		firmName = _rs.getString(11);
	}

	/**
	 * Set to true only by the placeholder constructor; the other constructors leave it false.
	 */
	private boolean isDummyData = false;

	/**
	 * An internal user gets org key 0 and the company name, and a vendor or customer gets their
	 * own org key and org name. Any other user throws IllegalArgumentException. firmName stays
	 * null, so getFirmName returns "".
	 */
	public DailyReportContractor(Company company, int projObjKey, User user) {
		this.companyKey = company.getCompanyKey();
		this.rootObjKey = projObjKey;
		this.orgObjKey = fetchOrgObjKey(user);
		if (user.isInternal()) {
			this.orgName = company.getCompanyName();
		} else if (user.isVendor() || user.isCustomer()) {
			this.orgName = user.getOrg();
		} else {
			throw new IllegalArgumentException();
		}
		this.formNo = "";
		this.commencementDate = 0;
		this.scheduledCompletionDate = 0;
		// -99999.0 is the "no amount" marker. The string getters compare against this exact
		// literal, so the exact != test matches it.
		this.contractMoney = -99999.0;
		this.changedContractMoney = -99999.0;
		this.changedTimes = 0;

		isDummyData = true;
	}

	public boolean isDummyData() {
		return isDummyData;
	}

	/**
	 * The internal check runs first, so a user who is internal and also a vendor maps to 0. A user
	 * who is none of these maps to -1.
	 */
	public static int fetchOrgObjKey(User user) {
		int orgObjKey = -1;
		if (user.isInternal()) {
			orgObjKey = 0;
		} else if (user.isVendor() || user.isCustomer()) {
			orgObjKey = user.getOrgKey();
		}
		return orgObjKey;
	}

	public boolean isInternalContractor() {
		return orgObjKey == 0;
	}

	/**
	 * Returns false for placeholders and internal contractors. Otherwise any active project member
	 * whose mapped org key equals this contractor's key blocks deletion. For example, with
	 * contractor key 42, an active vendor with org key 42 gives false, and if that vendor is
	 * inactive the result is true.
	 */
	public boolean canDelete(ProjTeam team) {
		if (isDummyData() || isInternalContractor()) {
			// 虛擬資料 與 內部人員資料皆無法刪除
			return false;
		}

		List<User> users = team.getAllUserFromProjectMembers();
		for (User u : users) {
			if (u.isActive() && (this.orgObjKey == fetchOrgObjKey(u))) {
				return false; // 包含尚為 active 成員者皆無法刪除
			}
		}
		return true;
	}

	/**
	 * Only positive values are parsed; 0, negatives, or a value whose parsing throws all fall back
	 * to new CtuDate().
	 */
	public CtuDate getCommencementCtuDate() {
		if (this.commencementDate > 0) {
			try {
				return new CtuDate(this.commencementDate);
			} catch (Exception e) {
			}
		}
		return new CtuDate();
	}

	public CtuDate getScheduledCompletionCtuDate() {
		if (this.scheduledCompletionDate > 0) {
			try {
				return new CtuDate(this.scheduledCompletionDate);
			} catch (Exception e) {
			}
		}
		return new CtuDate();
	}

	/**
	 * Gives "" for the placeholder marker; otherwise the amount is formatted by
	 * FormSetting.formatDouble with the given flag and 3.
	 */
	public String getContractMoneyStr(boolean isShowThousand) {
		return contractMoney != -99999.0
				? FormSetting.formatDouble(contractMoney, isShowThousand, 3)
				: "";
	}

	public String getChangedContractMoneyStr(boolean isShowThousand) {
		return changedContractMoney != -99999.0
				? FormSetting.formatDouble(changedContractMoney, isShowThousand, 3)
				: "";
	}

	private int companyKey;
	private int rootObjKey;
	private int orgObjKey;
	private String orgName;
	private String formNo;
	private int commencementDate;
	private int scheduledCompletionDate;
	private double contractMoney;
	private double changedContractMoney;
	private int changedTimes;
	private String firmName;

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

	public int getOrgObjKey() {
		return orgObjKey;
	}

	public void setOrgObjKey(int orgObjKey) {
		this.orgObjKey = orgObjKey;
	}

	public String getOrgName() {
		return orgName == null ? "" : orgName;
	}

	public void setOrgName(String orgName) {
		this.orgName = orgName;
	}

	public String getFormNo() {
		return formNo == null ? "" : formNo;
	}

	public void setFormNo(String formNo) {
		this.formNo = formNo;
	}

	public int getCommencementDate() {
		return commencementDate;
	}

	public void setCommencementDate(int commencementDate) {
		this.commencementDate = commencementDate;
	}

	public int getScheduledCompletionDate() {
		return scheduledCompletionDate;
	}

	public void setScheduledCompletionDate(int scheduledCompletionDate) {
		this.scheduledCompletionDate = scheduledCompletionDate;
	}

	public double getContractMoney() {
		return contractMoney;
	}

	public void setContractMoney(double contractMoney) {
		this.contractMoney = contractMoney;
	}

	public double getChangedContractMoney() {
		return changedContractMoney;
	}

	public void setChangedContractMoney(double changedContractMoney) {
		this.changedContractMoney = changedContractMoney;
	}

	public int getChangedTimes() {
		return changedTimes;
	}

	public void setChangedTimes(int changedTimes) {
		this.changedTimes = changedTimes;
	}

	public String getFirmName() {
		return firmName == null ? "" : firmName;
	}

	public void setFirmName(String firmName) {
		this.firmName = firmName;
	}

	/**
	 * -1 means input names get no serial suffix; see computeInputColumnName.
	 */
	private int beanSerialNumber = -1;

	public void setBeanSerialNumber(int serialNumber) {
		this.beanSerialNumber = serialNumber;
	}

	public int getBeanSerialNumber() {
		return this.beanSerialNumber;
	}

	/**
	 * Duplicates are kept, and each entry is marked in order when toFormSetting runs.
	 */
	private List<String> invalidFieldNames = new ArrayList<String>();

	public void markLabel(String name) {
		this.invalidFieldNames.add(name);
	}

	private void markFormSettingLabel(FormSetting fs) {
		for (String label : this.invalidFieldNames) {
			fs.markLabel(computeInputColumnName(label));
		}
	}

	private PropertyUtilsBean pUtil = new PropertyUtilsBean();

	public String getValue(String name) {
		String rv = "";
		try {
			rv = pUtil.getSimpleProperty(this, name).toString();
		} catch (Exception e) {
			// suppress any exception
			rv = "";
		}
		return rv;
	}

	/**
	 * For example, with serial 2 the converted property name gets "_2" appended. Any negative
	 * serial gives the converted name alone.
	 */
	private String computeInputColumnName(String propertyName) {
		if (this.beanSerialNumber < 0) {
			return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName);
		} else {
			return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName) + "_" + this.beanSerialNumber;
		}
	}

	/**
	 * getPropertyDescriptors returns every bean property, including derived read-only ones such as
	 * dummyData and internalContractor. Properties that cannot be read are written as "" by
	 * getValue. An exception here stops the remaining puts, but the label marking below still runs
	 * because it is outside the try.
	 */
	public void toFormSetting(FormSetting fs) {
		try {
			PropertyDescriptor[] descriptors = pUtil.getPropertyDescriptors(this);

			for (int i = 0; i < descriptors.length; i++) {
				String propertyName = descriptors[i].getName();
				String inputColumnName = computeInputColumnName(propertyName);
				fs.put(inputColumnName, getValue(propertyName));
			}
		} catch (Exception ex) {
			// suppress any exception
		}
		markFormSettingLabel(fs);
	}

	/**
	 * Takes every field directly; isDummyData stays false.
	 */
	public DailyReportContractor(int companyKey, int rootObjKey, int orgObjKey, String orgName, String formNo,
			int commencementDate, int scheduledCompletionDate, double contractMoney, double changedContractMoney,
			int changedTimes, String firmName) {
		super();
		this.companyKey = companyKey;
		this.rootObjKey = rootObjKey;
		this.orgObjKey = orgObjKey;
		this.orgName = orgName;
		this.formNo = formNo;
		this.commencementDate = commencementDate;
		this.scheduledCompletionDate = scheduledCompletionDate;
		this.contractMoney = contractMoney;
		this.changedContractMoney = changedContractMoney;
		this.changedTimes = changedTimes;
		this.firmName = firmName;
	}

	/**
	 * Leaves every field at its default, and the null strings read back as "" through their
	 * getters.
	 */
	public DailyReportContractor() {
		super();
	}
}
